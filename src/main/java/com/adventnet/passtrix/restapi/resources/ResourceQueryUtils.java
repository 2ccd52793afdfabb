/*
 * An instance holds one query for one user. One of the three view methods builds it in the query
 * field, and addSearchCriteria, getTotalRowsCount, addRange and addSortColumns then change or read
 * that same query, so a view method must run first or they fail on a null query. Calling
 * addSearchCriteria before getTotalRowsCount makes the count reflect the search. Every view starts
 * from baseQuery, which joins the detail tables and limits the accounts to the user's computed
 * password list through an IN subquery.
 */
package com.adventnet.passtrix.restapi.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the query of the accounts list of the REST API (ResourceAPIUtils): the accounts the user
 * can reach, with their resource, owner, resource type, access control, favourite and TOTP rows,
 * for one of three views (all shared accounts, favourites, recently used), then narrowed by the
 * request's search, counted, cut to the requested page and sorted.
 */
public class ResourceQueryUtils {

    /** The columns a search may name, and "ALL" for any of them. */
    private static final Map<String, Column> SEARCH_COLUMNS = new LinkedHashMap<>();

    static {
        // The LinkedHashMap keeps insertion order, so an ALL search ORs the columns in this order.
        // Keys are upper case because the request's column is upper-cased before lookup;
        // ACCOUNTNAME searches LOGINNAME and DNSNAME searches IPADDRESS.
        SEARCH_COLUMNS.put("RESOURCENAME", Column.getColumn("Ptrx_Resource", "RESOURCENAME")); //No I18N
        SEARCH_COLUMNS.put("ACCOUNTNAME", Column.getColumn("Ptrx_Account", "LOGINNAME")); //No I18N
        SEARCH_COLUMNS.put("DNSNAME", Column.getColumn("Ptrx_Resource", "IPADDRESS")); //No I18N
        SEARCH_COLUMNS.put("DESCRIPTION", Column.getColumn("Ptrx_Resource", "RESOURCEDESC")); //No I18N
        SEARCH_COLUMNS.put("RESOURCETYPE", Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM")); //No I18N
        SEARCH_COLUMNS.put("DEPARTMENT", Column.getColumn("Ptrx_Resource", "DEPARTMENT")); //No I18N
        SEARCH_COLUMNS.put("LOCATION", Column.getColumn("Ptrx_Resource", "LOCATION")); //No I18N
    }

    private final long userId;
    /**
     * Holds the query of the last view method called; the other public methods change it in place.
     */
    private SelectQuery query;
    /**
     * Set only by getRecentPasswordsQuery; addSortColumns reads it to put access time first.
     */
    private boolean isRecentView;

    public ResourceQueryUtils(long userId) {
        this.userId = userId;
    }

    /** Every account the user can reach: owned, or shared directly, by resource or by group. */
    public SelectQuery getSharedAccountsQuery() throws Exception {
        // The left join on favourites keeps the accounts the user has not marked.
        query = baseQuery(Join.LEFT_JOIN);
        return query;
    }

    /** The reachable accounts the user marked as favourite. */
    public SelectQuery getFavouritePasswordsQuery() throws Exception {
        // The inner join on favourites drops every account without a favourite row for this user.
        query = baseQuery(Join.INNER_JOIN);
        return query;
    }

    /** The reachable accounts the user has used, the latest first. */
    public SelectQuery getRecentPasswordsQuery() throws Exception {
        query = baseQuery(Join.LEFT_JOIN);
        // The USERID test sits in the join condition, so only this user's access rows match. Since
        // the join is inner, accounts the user never used drop out.
        Criteria accessed = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), QueryConstants.EQUAL) //No I18N
                .and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), userId, QueryConstants.EQUAL)); //No I18N
        query.addJoin(new Join(Table.getTable("Ptrx_Account"), Table.getTable("Ptrx_AccessedTime"), accessed, Join.INNER_JOIN)); //No I18N
        // The access columns are selected so that each row carries its TIMESTAMP, which
        // addSortColumns orders by.
        query.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "*")); //No I18N
        isRecentView = true;
        return query;
    }

    /**
     * The accounts of the user's lists with the rows the details need; favourites joined as
     * favouriteJoin (inner for the favourites view, else left so that each account shows whether it
     * is one).
     */
    private SelectQuery baseQuery(int favouriteJoin) throws Exception {
        SelectQuery select = new SelectQueryImpl(Table.getTable("Ptrx_Resource")); //No I18N
        // These are inner joins: an account lacking an owner row, a login row for that owner or a
        // resource type row is left out of every view.
        select.addJoin(new Join("Ptrx_Resource", "Ptrx_Account", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN)); //No I18N
        select.addJoin(new Join("Ptrx_Resource", "Ptrx_Owner", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN)); //No I18N
        select.addJoin(new Join("Ptrx_Owner", "AaaLogin", new String[] {"USERID"}, new String[] {"USER_ID"}, Join.INNER_JOIN)); //No I18N
        select.addJoin(new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN)); //No I18N
        select.addJoin(new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] {"OSID"}, new String[] {"OSID"}, Join.INNER_JOIN)); //No I18N
        // These are left joins: accounts without access control or TOTP rows stay in the list,
        // with nulls in those columns.
        select.addJoin(new Join("Ptrx_Account", "Ptrx_AccessControlMapping", new String[] {"ACCOUNTID"}, new String[] {"ACCOUNTID"}, Join.LEFT_JOIN)); //No I18N
        select.addJoin(new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControl", new String[] {"ACCESSCONTROL_ID"}, new String[] {"ACCESSCONTROL_ID"}, Join.LEFT_JOIN)); //No I18N
        // The user filter sits in the join condition and not in the WHERE clause. Under a left
        // join, accounts marked only by other users therefore still appear, with empty favourite
        // columns; a WHERE condition would drop them.
        Criteria favourite = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_FavouritePasswords", "ACCOUNTID"), QueryConstants.EQUAL) //No I18N
                .and(new Criteria(Column.getColumn("Ptrx_FavouritePasswords", "USERID"), userId, QueryConstants.EQUAL)); //No I18N
        select.addJoin(new Join(Table.getTable("Ptrx_Account"), Table.getTable("Ptrx_FavouritePasswords"), favourite, favouriteJoin)); //No I18N
        select.addJoin(new Join("Ptrx_Account", "Ptrx_TOTP_Details", new String[] {"ACCOUNTID"}, new String[] {"ACCOUNTID"}, Join.LEFT_JOIN)); //No I18N
        for (String table : new String[] {"Ptrx_Resource", "Ptrx_Account", "Ptrx_Owner", "AaaLogin", "Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", //No I18N
            "Ptrx_AccessControlMapping", "Ptrx_AccessControl", "Ptrx_FavouritePasswords", "Ptrx_TOTP_Details"}) { //No I18N
            select.addSelectColumn(Column.getColumn(table, "*"));
        }
        // Every view is bounded by this IN subquery, and later criteria are ANDed onto it.
        select.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), reachableAccounts(), QueryConstants.IN)); //No I18N
        return select;
    }

    /** The IDs of the accounts of the user's password list. */
    private SelectQuery reachableAccounts() throws Exception {
        // The user's computed password query is wrapped as a derived table named Reachable_Pwds so
        // that its PTRX_AID column can be the single column of the IN list.
        SelectQuery accounts = new SelectQueryImpl(new DerivedTable("Reachable_Pwds", PasswordHandler.getComputedSelectQuery(userId, false))); //No I18N
        accounts.addSelectColumn(Column.getColumn("Reachable_Pwds", "PTRX_AID")); //No I18N
        return accounts;
    }

    /**
     * Narrows the list to the accounts whose searchColumn (RESOURCENAME, ACCOUNTNAME, DNSNAME,
     * DESCRIPTION, RESOURCETYPE, DEPARTMENT, LOCATION, or ALL for any) holds searchValue: equal to it
     * with searchType "equals", else containing it, case ignored. Without a searchValue nothing
     * changes.
     */
    public void addSearchCriteria(JSONObject details) {
        // A missing or all-space searchValue leaves the query unchanged; otherwise the trimmed
        // value is matched.
        String searchValue = details.optString("searchValue", "").trim(); //No I18N
        if (searchValue.isEmpty()) {
            return;
        }
        String searchColumn = details.optString("searchColumn", "ALL").toUpperCase(); //No I18N
        // Any searchType other than equals, including none at all, gives a case-insensitive
        // contains.
        int comparator = "equals".equalsIgnoreCase(details.optString("searchType")) ? QueryConstants.EQUAL : QueryConstants.CONTAINS_IGNORE_CASE; //No I18N
        Criteria search = null;
        // With searchColumn location, only the LOCATION column gets a criterion; with all, seven
        // criteria are ORed together. An unknown name such as OWNER matches none, so search stays
        // null and the method throws below.
        for (Map.Entry<String, Column> column : SEARCH_COLUMNS.entrySet()) {
            if ("ALL".equals(searchColumn) || column.getKey().equals(searchColumn)) { //No I18N
                Criteria match = new Criteria(column.getValue(), searchValue, comparator, false);
                search = search == null ? match : search.or(match);
            }
        }
        if (search == null) {
            throw new IllegalArgumentException("Unknown search column " + searchColumn); //No I18N
        }
        // The search is ANDed with the reachable-accounts criteria, so it only narrows the user's
        // list.
        query.setCriteria(query.getCriteria().and(search));
    }

    /** How many accounts the list holds (all pages). */
    public int getTotalRowsCount() throws Exception {
        // The count is built as a separate query on the same base table, with the same Join
        // objects and criteria but no select columns, range or sort, so it covers every page.
        SelectQuery count = new SelectQueryImpl(Table.getTable("Ptrx_Resource")); //No I18N
        for (Join join : query.getJoins()) {
            count.addJoin(join);
        }
        // COUNT(DISTINCT ACCOUNTID) counts each account once even when the joined rows repeat it.
        Column accounts = Column.createFunction("COUNT", new Object[] {Column.createFunction("DISTINCT", new Object[] {Column.getColumn("Ptrx_Account", "ACCOUNTID")})}); //No I18N
        accounts.setDataType("BIGINT"); //No I18N
        accounts.setColumnAlias("count"); //No I18N
        count.addSelectColumn(accounts);
        count.setCriteria(query.getCriteria());
        return PersistenceHandler.getIntValue(count);
    }

    /** The page: startIndex (from 0) and limit of the request. */
    public void addRange(JSONObject details) {
        // Range counts from 1, hence the +1: startIndex 0 starts at row 1, and startIndex 20 with
        // limit 10 gives rows 21 to 30.
        query.setRange(new Range(details.optInt("startIndex", 0) + 1, details.optInt("limit", 0))); //No I18N
    }

    /** The order of the list: the latest used first in the recent view, then by resource and account name. */
    public void addSortColumns() {
        // Sort columns apply in the order they are added, so in the recent view access time
        // decides first and names only break ties. Calling this method twice adds the columns
        // again.
        if (isRecentView) {
            query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP"), false)); //No I18N
        }
        query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), true)); //No I18N
        query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), true)); //No I18N
    }
}
