package com.adventnet.passtrix.mobileapi;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.passtrix.utils.TOTPUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helper that turns the mobile API's password views into a flat, index-keyed result map.
 */
public class PMPAPIPasswordUtil {

    private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());

    /**
     * Builds the shared-resource listing for the mobile API: runs the count and page queries
     * for the chosen view, then assembles each resource with its accounts, access status,
     * custom fields and auto-logon details.
     */
    public static Map<String, Object> getUserSharedResourcesforApi(
            final Long userId, final Long grpId, final int startIndex,
            final int limit, final String viewType,
            final String fromIpAddress, final int clientType, final String auditTableName,
            final Long sessionId) throws Exception {
        try {
            // Insertion order is kept: totalRows first, then each resource's fields in the order
            // resources are met. Each accountList<n> follows the next resource's start, and the
            // last list comes after numberOfRowsFetched.
            final Map resultMap = new LinkedHashMap();
            // The query helper and both DataSets are closed by try-with-resources. The count
            // DataSet is closed before the page query runs.
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                SelectQuery query = null;
                Range queryLimit = null;
                SelectQuery countQuery = null;
                // A limit of 0 leaves queryLimit null, and every matching row is fetched.
                if (limit != 0) {
                    // Paging counts rows, which are accounts, not resources. startIndex is shifted
                    // up by one, so startIndex 20 with limit 10 gives Range(21, 10). Because
                    // accounts are paged, one resource's accounts can be split across two pages.
                    queryLimit = new Range(startIndex + 1, limit);
                }
                // A null viewType makes this string switch throw NullPointerException. The handler
                // after the query block catches it, so the caller gets back an empty map.
                switch (viewType) {
                    case "ALLMYPASSWORD":
                    case "WINDOWSRDPPASSWORD":
                    case "LINUXSSHPASSWORD": {
                        // With a group id the rows come from the group-share query. It is wrapped
                        // twice in separate derived tables under the same alias: once for the
                        // count and once for the grouped page query.
                        if (grpId != null) {
                            final SelectQuery subQuery1 = PasswordHandler
                                    .getPasswordGroupQueryGroupShareType(userId, grpId);
                            String derivedTableName = "Resourcetable";
                            countQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery1));
                            // This counts distinct account ids, so totalRows is a number of
                            // accounts, which is the same unit the page range works in.
                            Column countCol = Column.createFunction("COUNT",
                                    new Object[]{Column.createFunction("DISTINCT",
                                            new Object[]{Column.getColumn(derivedTableName, "PTRX_AID")})});
                            // The count is read back by position with getLong(1), not by the
                            // "count" alias.
                            countCol.setType(-5);
                            countCol.setColumnAlias("count");
                            countQuery.addSelectColumn(countCol);
                            countQuery.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                            final SelectQuery subQuery2 = new SelectQueryImpl(
                                    new DerivedTable(derivedTableName, subQuery1));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_TIME"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RURL"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C1"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C2"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C3"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C4"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C5"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C6"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C7"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C8"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C9"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C10"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C11"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C12"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C13"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C14"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C15"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C16"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C17"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C18"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C19"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C20"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C21"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C22"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C23"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C24"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A1"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A2"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A3"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A4"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A5"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A6"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A7"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A8"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A9"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A10"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A11"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A12"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A13"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A14"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A15"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A16"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A17"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A18"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A19"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A20"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A21"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A22"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A23"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A24"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"));
                            // Grouping by every selected column with no aggregate acts as DISTINCT
                            // over the 61 columns. Identical rows from the group-share query
                            // collapse into one.
                            final List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            subQuery2.setGroupByClause(new GroupByClause(subQueryGroupByList));
                            // From here the name is the alias of the outer derived table. Every
                            // column below must be taken under this alias, not the inner one.
                            derivedTableName = "PTRX_DUMMYTABLE";
                            query = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery2));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_TIME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RURL"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C1"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C2"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C3"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C4"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C5"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C6"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C7"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C8"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C9"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C10"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C11"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C12"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C13"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C14"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C15"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C16"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C17"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C18"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C19"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C20"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C21"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C22"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C23"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C24"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A1"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A2"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A3"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A4"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A5"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A6"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A7"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A8"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A9"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A10"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A11"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A12"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A13"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A14"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A15"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A16"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A17"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A18"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A19"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A20"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A21"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A22"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A23"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A24"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"));
                            // The outer grouping again lists exactly the 61 selected columns. It
                            // has to stay in step with the select list, since most SQL databases
                            // reject a selected column that is neither grouped nor aggregated.
                            final List<GroupByColumn> finalQueryGroupByList = new ArrayList<>();
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            query.setGroupByClause(new GroupByClause(finalQueryGroupByList));
                            // Sorting by resource name is what brings a resource's rows next to
                            // each other for the grouping loop further down.
                            query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true,
                                    false, null));
                            query.setRange(queryLimit);
                            // Both arms of the if end in break. Without them, control would fall
                            // into the favourite and recent case.
                            break;
                        } else {
                            String derivedTableName = "Ptrx_Pwds";
                            // Without a group id the rows come from the computed query for the
                            // user. The PTRX_AID criteria is put on this subquery before either
                            // wrapper is built, so both the count and the page query are built on
                            // it.
                            final SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);
                            subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1));
                            // DOMAINNAME and PTRX_PWD are grouped here but never selected by the
                            // outer query. Rows that differ only in them are merged again by the
                            // outer grouping.
                            final List<GroupByColumn> groupByList = new ArrayList<>();
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            subQuery.setGroupByClause(new GroupByClause(groupByList));
                            // The alias names only the count wrapper here. It is set back to
                            // Ptrx_Pwds before the subquery's own columns are named again.
                            derivedTableName = "Resourcetable";
                            countQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
                            Column countCol = Column.createFunction("COUNT",
                                    new Object[]{Column.createFunction("DISTINCT",
                                            new Object[]{Column.getColumn(derivedTableName, "PTRX_AID")})});
                            countCol.setType(-5);
                            countCol.setColumnAlias("count");
                            countQuery.addSelectColumn(countCol);
                            countQuery.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                            // The subquery's own columns are named under Ptrx_Pwds, so the alias
                            // has to be restored before the second grouping list is built.
                            derivedTableName = "Ptrx_Pwds";
                            // This clause replaces the one set above on the same subquery. It
                            // differs from it only by PTRX_TIME, which the outer query selects and
                            // groups on.
                            final List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
                            derivedTableName = "PTRX_DUMMYTABLE";
                            query = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
                            // This keeps the same 61-column order as the other branches.
                            // DOMAINNAME and PTRX_PWD from the inner grouping are left out, so the
                            // positional reads in the loop line up.
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_TIME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RURL"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C1"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C2"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C3"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C4"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C5"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C6"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C7"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C8"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C9"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C10"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C11"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C12"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C13"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C14"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C15"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C16"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C17"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C18"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C19"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C20"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C21"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C22"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C23"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C24"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A1"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A2"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A3"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A4"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A5"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A6"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A7"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A8"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A9"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A10"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A11"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A12"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A13"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A14"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A15"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A16"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A17"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A18"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A19"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A20"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A21"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A22"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A23"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A24"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"));
                            // These are the same view criteria as on the count query, so totalRows
                            // and the paged rows are filtered alike.
                            query.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                            final List<GroupByColumn> finalQueryGroupByList = new ArrayList<>();
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            query.setGroupByClause(new GroupByClause(finalQueryGroupByList));
                            query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true,
                                    false, null));
                            query.setRange(queryLimit);
                            break;
                        }
                    }
                    case "FAVOURITEPASSWORD":
                    case "RECENTLYACCESSEDPASSWORD":
                    case "RECENTPASSWORD": {
                        // The recent query serves both RECENTLYACCESSEDPASSWORD and
                        // RECENTPASSWORD. Only FAVOURITEPASSWORD swaps in the favourite auto-logon
                        // query.
                        SelectQuery subQuery = PMPConstantsQuery.getPgsqlRecentPasswords(userId);
                        if ("FAVOURITEPASSWORD".equals(viewType)) {
                            subQuery = PMPConstantsQuery.getPgsqlFavAutoLogons(userId);
                        }
                        // One alias serves both the count and the page query here. There is no
                        // inner grouping layer, only the outer grouping below.
                        String derivedTableName = "PasswordTable";
                        countQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
                        Column countCol = Column.createFunction("COUNT",
                                new Object[]{Column.createFunction("DISTINCT",
                                        new Object[]{Column.getColumn(derivedTableName, "PTRX_AID")})});
                        countCol.setType(-5);
                        countCol.setColumnAlias("count");
                        countQuery.addSelectColumn(countCol);
                        countQuery.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                        query = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_TIME"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RURL"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C1"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C2"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C3"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C4"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C5"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C6"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C7"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C8"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C9"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C10"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C11"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C12"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C13"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C14"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C15"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C16"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C17"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C18"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C19"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C20"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C21"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C22"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C23"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C24"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A1"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A2"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A3"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A4"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A5"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A6"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A7"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A8"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A9"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A10"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A11"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A12"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A13"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A14"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A15"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A16"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A17"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A18"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A19"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A20"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A21"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A22"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A23"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A24"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"));
                        // This applies the same criteria as the count, so totalRows describes the
                        // same set of accounts as the page.
                        query.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                        final List<GroupByColumn> finalQueryGroupByList = new ArrayList<>();
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                        finalQueryGroupByList
                                .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                        finalQueryGroupByList
                                .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                        query.setGroupByClause(new GroupByClause(finalQueryGroupByList));
                        // The name sort keeps a resource's rows together for the grouping loop, as
                        // in the other branches.
                        query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true,
                                false, null));
                        query.setRange(queryLimit);
                        break;
                    }
                    // Any other viewType leaves query and countQuery null.
                    default:
                        break;
                }
                Long totalCount = null;
                // The count runs before the page query so its total can decide whether the page
                // needs a range at all. The loop keeps the last row's value, and totalRows is put
                // only when the count query returns a row.
                try (DataSet countDataSet = selectQueryUtil.execute(countQuery)) {
                    while (countDataSet.next()) {
                        totalCount = countDataSet.getLong(1);
                        resultMap.put("totalRows", totalCount);
                    }
                    // When all matching accounts fit within one page, the range is dropped and the
                    // whole result is fetched. For example, totalRows 7 with limit 10 removes the
                    // range, whatever startIndex was. With limit 0 this test is never true.
                    // parseInt throws NumberFormatException for a count outside int range, and
                    // that ends in the handler after the query block.
                    if (totalCount != null && Integer.parseInt(totalCount.toString()) < limit) {
                        query.setRange(null);
                    }
                }
                Map hashOutput = null;
                Long resourceId = null;
                Long accountId = null;
                Long passwdId = null;
                String resourceName = null;
                String resourceDescription = null;
                HashMap resCustomAttriLabelHash = null;
                HashMap accCustomAttriLabelHash = null;
                String accountName = null;
                String accountDescription = null;
                String osType = null;
                String policy = null;
                String department = null;
                String location = null;
                String resourceUrl = null;
                String resourceOwner = null;
                String dnsName = null;
                HashMap autologonDetails;
                Long accessControlId;
                Hashtable accessControlStatus;
                int count = 0;
                try (DataSet dataSet = selectQueryUtil.execute(query)) {
                    Long prevResId = null;
                    int index = 0;
                    hashOutput = null;
                    while (dataSet.next()) {
                        // All reads in this loop are by position, and every branch selects the
                        // same 61 columns in the same order: 1 PTRX_RID, 2 PTRX_AID, 3 PTRX_RNAME,
                        // 4 PTRX_DESC, 5 PTRX_LNAME, 6 PTRX_ATYPE, 7 PTRX_TIME, 8 PTRX_DNSN, 9
                        // PTRX_DEPT, 10 PTRX_LOTN, 11 PTRX_OSTYPE, 12 PTRX_RURL, 13 to 36 C1 to
                        // C24, 37 to 60 A1 to A24, and 61 PTRX_NOTES. A column added, dropped or
                        // moved in one branch makes that view read the wrong fields. This read
                        // sits outside the per-row try, so a failure here is not skipped. It ends
                        // the loop, and the outer handler returns what was collected so far.
                        resourceId = dataSet.getLong(1);
                        try {
                            accountId = dataSet.getLong(2);
                            resourceName = dataSet.getString(3);
                            resourceDescription = dataSet.getString(4);
                            osType = dataSet.getString(11);
                            // osId is derived from the OS type text in column 11 and is used only
                            // for the auto-logon lookup.
                            final Long osId = PersistenceHandler.getOsId(osType);
                            policy = PMPUtils.getResourcePolicy(resourceId);
                            department = dataSet.getString(9);
                            location = dataSet.getString(10);
                            resourceUrl = dataSet.getString(12);
                            resourceOwner = PMPUtils.getResourceOwner(resourceId.longValue());
                            dnsName = dataSet.getString(8);
                            accountName = dataSet.getString(5);
                            // Index 61 is PTRX_NOTES, the last selected column (12 fixed + 24 C +
                            // 24 A + 1). It is what the response reports as the account
                            // description.
                            accountDescription = dataSet.getString(61);
                            final boolean isFavouritePassword = PasswordUtils.isFavouritePassword(accountId, userId);
                            resCustomAttriLabelHash = PMPUtils.getResourceCustDetails(new Long(resourceId.longValue()), true);
                            accCustomAttriLabelHash = PMPUtils.getAccountCustDetails(accountId, true);
                            final String accountAccessTime = PMPNotificationUtils.getPassLastAccessTime(accountId);
                            final String accountModifiedTime = PMPNotificationUtils.getPassLastModifiedTime(accountId);
                            passwdId = PersistenceHandler.getPasswordId(accountId);
                            accessControlId = AccessControlUtils.getAccessControlId(accountId.longValue());
                            // The STATUS from this lookup decides below whether the real password
                            // or only the status text goes into the response.
                            accessControlStatus = getAccessControlStatusForApi(userId.longValue(), passwdId.longValue());
                            autologonDetails = PMPAPIUtils.getResourceAutoLogonDetails(osId, resourceId, accountId, userId,
                                    passwdId);
                            // A resource is recognised by resourceId changing between consecutive
                            // rows, so all rows of one resource must arrive together. If they are
                            // split, the same resource appears twice under two indexes. On a
                            // change, the previous resource's accounts are stored under
                            // accountList<index> before the index moves on. For rows with resource
                            // ids 5, 5, 9 the map gets resId0=5 with two accounts, then resId1=9,
                            // whose list is stored only after the loop.
                            if (prevResId == null || (prevResId != null && !resourceId.equals(prevResId))) {
                                if (prevResId != null) {
                                    resultMap.put("accountList" + index, hashOutput);
                                    ++index;
                                }
                                resultMap.put("resId" + index, resourceId);
                                resultMap.put("resName" + index, resourceName);
                                resultMap.put("resDesc" + index, resourceDescription);
                                resultMap.put("osType" + index, osType);
                                resultMap.put("policy" + index, policy);
                                resultMap.put("dept" + index, department);
                                resultMap.put("dnsName" + index, dnsName);
                                resultMap.put("loct" + index, location);
                                resultMap.put("resourceURL" + index, resourceUrl);
                                resultMap.put("owner" + index, resourceOwner);
                                resultMap.put("resCustomField" + index,
                                        getCustomFieldsForApi(dataSet, true, resCustomAttriLabelHash));
                                // Each resource gets a fresh insertion-ordered account map, so its
                                // accounts keep the query's row order in the response.
                                hashOutput = new LinkedHashMap();
                            }
                            // This is a plain HashMap, so key order within one account entry is
                            // not kept.
                            final HashMap accountHash = new HashMap();
                            // This counts every row that got past the lookups above, across all
                            // resources, and is reported as numberOfRowsFetched. It can differ
                            // from totalRows, which counts distinct accounts before paging.
                            ++count;
                            accountHash.put("ACCOUNT ID", accountId);
                            accountHash.put("isFavPass", isFavouritePassword);
                            accountHash.put("ACCOUNT NAME", accountName);
                            accountHash.put("DESCRIPTION", accountDescription);
                            accountHash.put("LAST ACCESSED TIME", accountAccessTime);
                            accountHash.put("LAST MODIFIED TIME", accountModifiedTime);
                            final String passwordStatus = (String) accessControlStatus.get("STATUS");
                            String password = null;
                            // A reason is required only when the global setting is on and the user
                            // option is on too. With the setting off, the user option is never
                            // consulted.
                            boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                            if (retrievalReason) {
                                retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
                            }
                            final boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId,
                                    accountId);
                            final boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);
                            final String mobileNative = PMPAPIUtil.getMobileNative();
                            // The password is fetched only when the status is "****" or contains
                            // the localised check-in text. Any other status is passed through as
                            // is. A null STATUS throws here, and the row is skipped by the per-row
                            // handler.
                            if ("****".equals(passwordStatus) || passwordStatus
                                    .contains(I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]"))) {
                                final Map<String, String> passwordMap = getPasswordForApi(passwdId, userId,
                                        PMPAPIConstants.MOBILE_PASSWORD_SYNC_REASON, null, fromIpAddress, true,
                                        mobileNative, clientType, auditTableName, sessionId);
                                password = passwordMap.get("PASSWORD");
                            }
                            // This falls back to the status text both when no retrieval was
                            // attempted and when the returned map has no PASSWORD. PASSWORD is
                            // therefore null only if the status itself is.
                            if (password == null) {
                                password = passwordStatus;
                            }
                            accountHash.put("PASSWORD STATUS", passwordStatus);
                            accountHash.put("PASSWORD", password);
                            accountHash.put("PASSWDID", passwdId);
                            accountHash.put("ISREASONREQUIRED", retrievalReason);
                            accountHash.put("IS_TICKETID_REQD", helpdeskRetrieve);
                            accountHash.put("IS_TICKETID_REQD_MANDATORY", retrievalHelpDesk);
                            // All three must hold for IS_TICKETID_REQD_ACW to be true. The checks
                            // short-circuit left to right, so accessControlId.longValue() is
                            // reached only when a request is required.
                            if (AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)
                                    && HelpDeskUtil.isHelpDeskAccessControlConfigured(accessControlId.longValue())
                                    && PMPUtils.isSettingEnabled("HELPDESKCONF")) {
                                accountHash.put("IS_TICKETID_REQD_ACW", true);
                            } else {
                                accountHash.put("IS_TICKETID_REQD_ACW", false);
                            }
                            accountHash.put("ACCOUNT CUSTOM FIELD",
                                    getCustomFieldsForApi(dataSet, false, accCustomAttriLabelHash));
                            accountHash.put("AUTOLOGONLIST", autologonDetails.get("AUTOLOGONHELPERLIST"));
                            accountHash.put("AUTOLOGONSTATUS", autologonDetails.get("AUTOLOGONHELPERSTATUS"));
                            // A validity of -1 means no TOTP for this account. In that case
                            // TOTP_VALIDITY is left out and IS_TOTP_CONFIGURED stays false. Any
                            // other value, including 0, counts as configured.
                            final int totpValidity = TOTPUtils.getTOTPValidity(accountId);
                            boolean isTOTPConfigured = false;
                            if (totpValidity != -1) {
                                isTOTPConfigured = true;
                                accountHash.put("TOTP_VALIDITY", totpValidity);
                            }
                            accountHash.put("IS_TOTP_CONFIGURED", isTOTPConfigured);
                            hashOutput.put(accountId.toString(), accountHash);
                        } catch (final Exception exception) {
                            PMPAPIPasswordUtil.logger.log(Level.FINEST, exception.getMessage(), exception);
                        }
                        // This is updated even when the row above threw, so a skipped row still
                        // counts as the current resource when the next row is compared.
                        prevResId = resourceId;
                    }
                    resultMap.put("numberOfRowsFetched", count);
                    // The last resource's account list is stored only here, since no later row
                    // triggers a change. With no rows at all this still writes accountList0 as
                    // null and numberOfRowsFetched as 0, with no resId0 or other resource keys.
                    resultMap.put("accountList" + index, hashOutput);
                }
            } catch (final Exception exception) {
                PMPAPIPasswordUtil.logger.log(Level.INFO, exception.getMessage());
                PMPAPIPasswordUtil.logger.log(Level.FINEST, exception.getMessage(), exception);
            }
            return resultMap;
        } catch (final Exception e) {
            PMPAPIPasswordUtil.logger.log(Level.INFO, e.getMessage());
            PMPAPIPasswordUtil.logger.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }

}
