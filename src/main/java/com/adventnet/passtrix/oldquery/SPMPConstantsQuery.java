/*
 * Builds SelectQuery objects that list resources, accounts and password rows for a user, using the
 * query library's Table, Join, Criteria and Column types. Most builders share one pattern: a base
 * table, joins whose ON conditions use only tables joined earlier, a DUMMY_COL column that copies
 * the user id into each row as USERID, then aliased columns and a criteria. Two builders make one
 * SELECT per route by which a user reaches a resource, union the five and read the union through a
 * derived table named ResTable. Short builders return account id, access type and resource id rows
 * for each sharing table. No state is kept between calls.
 */
package com.adventnet.passtrix.oldquery;

import java.sql.Types;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.ds.query.QueryConstants;

/**
 * Static methods that build PostgreSQL select queries for resources, joining the
 * account, password, system and owner tables and selecting resource and user columns.
 */



/**
 * Builds the super-admin select query for PostgreSQL, joining the resource,
 * account, password and access-time tables and adding the columns to return.
 */


public class SPMPConstantsQuery
{

    /**
     * Returns resources with their accounts, system data and password notes, and sets no criteria,
     * so the rows are not limited to any user; userid shows up only in the USERID column.
     * Ptrx_Resource is the base. Account and Password are left joins (1). ResourceSystemMembers,
     * ResourceSystem and Owner are inner joins (2), so a resource appears only when it has a
     * system-member row, a matching system row and at least one owner row.
     */
    public static SelectQuery getPgsqlAddEditCriteriaGroupQuery(long userid)
    {
        // table1 stays the left side of every join, while table2 is pointed at a new Table object
        // for each joined table. Reassigning table2 after an addJoin call leaves the joins already
        // added unchanged, because the variable then names a different object and the earlier Join
        // still holds the one it was given.
        Table table2 = null;
        Table table1 = null;

        table1 = new Table("Ptrx_Resource","Ptrx_Resource");
        SelectQuery query = (SelectQuery) new SelectQueryImpl(table1);
        table2 = new Table("Ptrx_Account","Ptrx_Account");
        // A left join keeps a resource that has no account, with null account columns. A resource
        // with three accounts yields three rows from this join, one per account, and every later
        // join multiplies from there.
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Account","RESOURCEID"), 0), 1));
        table2 = new Table("Ptrx_Password","Ptrx_Password");
        // The ON condition reads Ptrx_Account.PASSWDID, so this join has to stay after the Account
        // join; an SQL ON clause can only use tables joined before it. Being a left join, it keeps
        // an account with no password row, whose PTRX_NOTES is then null.
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn("Ptrx_Password","PASSWDID"), 0), 1));
        table2 = new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers");
        // Inner join: a resource without a Ptrx_ResourceSystemMembers row is dropped from the
        // whole result, and so is one whose OSID has no Ptrx_ResourceSystem row after the next
        // join, even if it has accounts.
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"), 0), 2));
        table2 = new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"), Column.getColumn("Ptrx_ResourceSystem","OSID"), 0), 2));
        table2 = new Table("Ptrx_Owner","Ptrx_Owner");
        // The inner Owner join drops resources that have no owner row and repeats each
        // resource-account pair once per owner row; two owner rows and three accounts give six
        // rows. No Owner column is selected or filtered in this method.
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Owner","RESOURCEID"), 0), 2));
        // DUMMY_COL wraps userid as a function column, so every row carries the caller's id under
        // USERID whatever the tables hold; with userid 501 each row has USERID 501. Its type is
        // declared BIGINT through java.sql.Types.
        Column usridColumn = Column.createFunction("DUMMY_COL", new Object[]{userid});
        usridColumn.setType(Types.BIGINT);
        usridColumn.setColumnAlias("USERID");

        query.addSelectColumn(usridColumn);

        // Aliases give readers stable names. The plain fields keep their own names, and the custom
        // fields COLUMN_LONG1..4, CHAR1..9, SCHAR1..3, DATE1..4 and FILE1..4 become UDF_LONG1..4,
        // UDF_CHAR1..9 and so on, for example COLUMN_DATE3 is read as UDF_DATE3.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID", "RESOURCEID"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "RESOURCENAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC", "RESOURCEDESC"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME", "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS", "IPADDRESS"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1", "UDF_LONG1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2", "UDF_LONG2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3", "UDF_LONG3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4", "UDF_LONG4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1", "UDF_CHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2", "UDF_CHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3", "UDF_CHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4", "UDF_CHAR4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5", "UDF_CHAR5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6", "UDF_CHAR6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7", "UDF_CHAR7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8", "UDF_CHAR8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9", "UDF_CHAR9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1", "UDF_SCHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2", "UDF_SCHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3", "UDF_SCHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1", "UDF_DATE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2", "UDF_DATE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3", "UDF_DATE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4", "UDF_DATE4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1", "UDF_FILE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2", "UDF_FILE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3", "UDF_FILE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4", "UDF_FILE4"));

        // DEPARTMENT is the one plain resource field whose alias differs from its column name;
        // readers find it as DEPT.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT", "DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION", "LOCATION"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL", "RESOURCEURL"));

        // OSID was the equality key of the inner ResourceSystem join, so it is never null in a row
        // that survives the joins; OPERATINGSYSTEM and ICON are whatever that system row holds.
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID", "OSID"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON", "ICON"));

        // LOGINNAME comes from the left-joined Ptrx_Account, so PTRX_LNAME is null for a resource
        // that has no account.
        query.addSelectColumn(Column.getColumn("Ptrx_Account","LOGINNAME","PTRX_LNAME"));

        // Account custom fields get aliases A1 to A24 in this order: CHAR1..9 are A1..A9, LONG1..4
        // are A10..A13, DATE1..4 are A14..A17, SCHAR1..3 are A18..A20 and FILE1..4 are A21..A24.
        // For example COLUMN_DATE2 is 13 + 2 = A15. The password queries further down use the same
        // numbering, so both give the same alias for the same field.
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9"));
        
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13"));
        
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17"));
        
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR1","A18"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR2","A19"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR3","A20"));
        
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE1","A21"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE2","A22"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE3","A23"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE4","A24"));

        // Password DESCRIPTION closes the list as PTRX_NOTES. It reaches the row through
        // Ptrx_Account.PASSWDID and two left joins, so it is null when either the account or its
        // password row is missing.
        query.addSelectColumn(Column.getColumn("Ptrx_Password","DESCRIPTION","PTRX_NOTES"));
        return query;
    }
    
    /**
     * Uses the same five joins as getPgsqlAddEditCriteriaGroupQuery but selects only resource and
     * system columns, and its criteria keeps rows whose owner row has USERID equal to userid.
     * Account and Password are still joined although none of their columns are read, so a resource
     * comes back once for each account it has.
     */
    public static SelectQuery getPgsqlResourceTabQuery(long userid) {
        Table table2 = null;
        Table table1 = null;

        table1 = new Table("Ptrx_Resource","Ptrx_Resource");
        SelectQuery query = (SelectQuery) new SelectQueryImpl(table1);
        table2 = new Table("Ptrx_Account","Ptrx_Account");
        // The account join adds no selected column here, yet it still multiplies rows: a resource
        // with two accounts is listed twice with identical values in every column.
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Account","RESOURCEID"), 0), 1));
        table2 = new Table("Ptrx_Password","Ptrx_Password");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn("Ptrx_Password","PASSWDID"), 0), 1));
        table2 = new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"), 0), 2));
        table2 = new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem");
        // The system join reads Ptrx_ResourceSystemMembers.OSID, so it must follow the member join
        // added on the line before.
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"), Column.getColumn("Ptrx_ResourceSystem","OSID"), 0), 2));
        table2 = new Table("Ptrx_Owner","Ptrx_Owner");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Owner","RESOURCEID"), 0), 2));
        // The id becomes the BIGINT USERID column in front of the resource columns. Because the
        // criteria filters Ptrx_Owner.USERID on the same userid, the USERID column and the owner
        // row agree in every returned row.
        Column usridColumn = Column.createFunction("DUMMY_COL", new Object[]{userid});
        usridColumn.setType(Types.BIGINT);
        usridColumn.setColumnAlias("USERID");

        query.addSelectColumn(usridColumn);

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID", "RESOURCEID"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "RESOURCENAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC", "RESOURCEDESC"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME", "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS", "IPADDRESS"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1", "UDF_LONG1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2", "UDF_LONG2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3", "UDF_LONG3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4", "UDF_LONG4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1", "UDF_CHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2", "UDF_CHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3", "UDF_CHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4", "UDF_CHAR4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5", "UDF_CHAR5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6", "UDF_CHAR6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7", "UDF_CHAR7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8", "UDF_CHAR8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9", "UDF_CHAR9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1", "UDF_SCHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2", "UDF_SCHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3", "UDF_SCHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1", "UDF_DATE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2", "UDF_DATE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3", "UDF_DATE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4", "UDF_DATE4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1", "UDF_FILE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2", "UDF_FILE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3", "UDF_FILE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4", "UDF_FILE4"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT", "DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION", "LOCATION"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL", "RESOURCEURL"));

        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID", "OSID"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON", "ICON"));

        // Comparator 0 is the equality test that the builders also use for their join conditions.
        // With userid 42 only resources that have an owner row with USERID 42 remain; a resource
        // listed under other owners only is not returned.
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner","USERID"), userid, 0));
        
        return query;
    }

    /**
     * Same joins and columns as getPgsqlResourceTabQuery but with no criteria, so every resource
     * that survives the inner joins is returned, each tagged with userId in USERID. The
     * unchecked-warning suppression only affects compilation and changes nothing at run time.
     */
    @SuppressWarnings("unchecked")
	public static SelectQuery getPgsqlSuperResourceQuery(long userId) {
		Table tb1 = new Table("Ptrx_Resource","Ptrx_Resource");
		SelectQuery query = new SelectQueryImpl(tb1);
		// Here each join builds its joined Table inline and tb1 is only the left side. The ON
		// conditions name tables by alias, and every alias equals its table name, so
		// Column.getColumn("Ptrx_Account", ...) refers to the table joined on this line.
		query.addJoin(new Join(tb1, new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		query.addJoin(new Join(tb1, new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		// System members and system are inner joins as in the builders above, so resources with no
		// system-member row are absent from this super view too.
		query.addJoin(new Join(tb1, new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
		query.addJoin(new Join(tb1, new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
		query.addJoin(new Join(tb1, new Table("Ptrx_Owner","Ptrx_Owner"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Owner","RESOURCEID"),0),2));
		Column userid=Column.createFunction("DUMMY_COL", new Object[] { userId });
		// -5 is the value of java.sql.Types.BIGINT, the same type getPgsqlResourceTabQuery sets by
		// name, so USERID is declared the same way in both.
		userid .setType(-5);
		userid.setColumnAlias("USERID");
		query.addSelectColumn(userid);
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		return query;
	}
	/**
	 * Builds the getPgsqlSuperResourceQuery shape but takes its where clause entirely from cri.
	 * Nothing here adds an owner or user test, so any limit by user has to be part of cri; because
	 * Ptrx_Owner is joined, cri may name Ptrx_Owner.USERID.
	 */
	@SuppressWarnings("unchecked")
	public static SelectQuery getPgsqlCriteriaGroupQuery(long userId,Criteria cri) {
		Table tb2 = new Table("Ptrx_Resource","Ptrx_Resource");
		SelectQuery query2 = new SelectQueryImpl(tb2);
		query2.addJoin(new Join(tb2, new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		query2.addJoin(new Join(tb2, new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		query2.addJoin(new Join(tb2, new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
		query2.addJoin(new Join(tb2, new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
		query2.addJoin(new Join(tb2, new Table("Ptrx_Owner","Ptrx_Owner"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Owner","RESOURCEID"),0),2));
		// userId is only copied into the USERID column; cri decides which rows come back, so
		// USERID can differ from the owner of a returned resource.
		Column userid=Column.createFunction("DUMMY_COL", new Object[] { userId });
		userid .setType(-5);
		userid.setColumnAlias("USERID");
		query2.addSelectColumn(userid);
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		query2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		query2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		query2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// cri becomes the whole filter. It is set after all five joins, so it may use columns of
		// Ptrx_Resource, Account, Password, ResourceSystemMembers, ResourceSystem or Owner.
		query2.setCriteria(cri);
		return query2;
	}

	/**
	 * Lists disabled resources for the super view: the joins match getPgsqlSuperResourceQuery,
	 * ISDISABLED is added to the columns, and the only filter is ISDISABLED equal to true. No
	 * owner or user test applies, and userId reaches the rows only through USERID.
	 */
	@SuppressWarnings("unchecked")
	public static SelectQuery getPgsqlResTabSuperDisabledQuery(long userId) {
		Table tb1 = new Table("Ptrx_Resource","Ptrx_Resource");
		SelectQuery query = new SelectQueryImpl(tb1);
		query.addJoin(new Join(tb1, new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		query.addJoin(new Join(tb1, new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		query.addJoin(new Join(tb1, new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
		query.addJoin(new Join(tb1, new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
		query.addJoin(new Join(tb1, new Table("Ptrx_Owner","Ptrx_Owner"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Owner","RESOURCEID"),0),2));
		Column userid=Column.createFunction("DUMMY_COL", new Object[] { userId });
		userid .setType(-5);
		userid.setColumnAlias("USERID");
		query.addSelectColumn(userid);
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		// ISDISABLED sits right after IPADDRESS, the seventh position it also holds in the
		// disabled-resource builders below, so rows from these queries share the same column
		// order.
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// true is boxed to Boolean and compared with comparator 0; resources whose ISDISABLED is
		// false or null are excluded, since an SQL comparison with null is not true.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"),true, 0));
		return query;
	}

    /**
     * Lists disabled resources owned by the session user, combined with a caller-supplied search
     * criteria. searchOperation decides whether searchCriteria is ANDed or ORed with the owner
     * test, and in both recognised cases the disabled test is added on top. Joins and the 37
     * columns match the first branch of getPgsqlResTabDisabledQuery.
     */
    public static SelectQuery getPgsqlResTabDisabledQuery1(final long sessionuserId, final Criteria searchCriteria, final String searchOperation) {
        Table resourceTable = new Table("Ptrx_Resource", "Ptrx_Resource");
        final SelectQuery optdisabledResTabQuery = (SelectQuery)new SelectQueryImpl(resourceTable);
        optdisabledResTabQuery.addJoin(new Join(resourceTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object)Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        optdisabledResTabQuery.addJoin(new Join(resourceTable, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), (Object)Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        // System member and system joins are inner, as in the owned branch of
        // getPgsqlResTabDisabledQuery, so owned resources without a system-member row are not
        // listed.
        optdisabledResTabQuery.addJoin(new Join(resourceTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object)Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        optdisabledResTabQuery.addJoin(new Join(resourceTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), (Object)Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        
        optdisabledResTabQuery.addJoin(new Join(resourceTable, new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object)Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
        // The session user id becomes the USERID column; -5 is the value of java.sql.Types.BIGINT.
        final Column dummyCols = Column.createFunction("DUMMY_COL", new Object[] { sessionuserId });
        dummyCols.setType(-5);
        dummyCols.setColumnAlias("USERID");
        optdisabledResTabQuery.addSelectColumn(dummyCols);
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        // ISDISABLED is selected even though the criteria already requires true, so each returned
        // row shows the flag the filter tested.
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID","OSID"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","OPERATINGSYSTEM"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON","ICON"));
        
        // The operation strings are matched with equals, spaces included. "AND" without the
        // spaces, lowercase text or null matches neither branch, setCriteria is never called, and
        // the query then returns every resource that survives the joins, disabled or not, owned by
        // anyone.
        if (" AND ".equals(searchOperation)) {
            // AND case: the owner USERID equals sessionuserId, searchCriteria holds, and
            // ISDISABLED is true. A disabled resource owned by the session user that fails the
            // search is left out.
            optdisabledResTabQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), (Object)sessionuserId, 0).and(searchCriteria).and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), (Object)true, 0)));
        }
        else if (" OR ".equals(searchOperation)) {
            // OR case: the or() result is passed to and(), so the disabled test applies to the
            // combined owner-or-search result. A disabled resource owned by another user that
            // matches the search is returned, while an enabled resource owned by the session user
            // is not.
            optdisabledResTabQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), (Object)sessionuserId, 0).or(searchCriteria).and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), (Object)true, 0)));
        }
        return optdisabledResTabQuery;
    }

	/**
	 * Unions five SELECTs of disabled resources for userID: owned ones filtered by resCri, those
	 * whose Ptrx_ResourceUser row names the user, those reached through the user's
	 * Ptrx_UserGroupMembers and Ptrx_ResUserGroup rows, those in resource groups whose
	 * Ptrx_ResGrpUser row names the user, and those in groups linked through Ptrx_ResGrpUserGroup
	 * to the user's user groups. Every branch selects the same 37 columns in the same order,
	 * because a union pairs columns by position, and the outer query reads them back from
	 * ResTable.
	 */
	public static SelectQuery getPgsqlResTabDisabledQuery(long userID, Criteria resCri, String operation){

		// Resources(Direct) to Which User has full permission
		SelectQuery resource1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
		// Every join in this branch builds a fresh Ptrx_Resource table as its left side. The
		// Account join comes first because the Password condition reads Ptrx_Account.PASSWDID.
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 
				1));
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 
				1));
		// Branch one keeps inner joins for system members and system, so an owned disabled
		// resource without a system-member row is missing from this branch.
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
				2));
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
				2));
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 
				2));
		Column uid = Column.createFunction("DUMMY_COL", new Object[]{userID});
		uid.setType(Types.BIGINT);
		uid.setColumnAlias("USERID");
		// USERID is the first column of every branch and is declared BIGINT each time, so the
		// first union column has one declared type in all five SELECTs.
		resource1.addSelectColumn(uid);
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// resCri and operation affect only this first branch; branches two to five always use
		// their fixed criteria. If operation is neither " AND " nor " OR ", this branch gets no
		// criteria at all and adds every resource that survives its joins, enabled or disabled,
		// owned by anyone.
		if(" AND ".equals(operation)){
			resource1.setCriteria(
					new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userID, 0)
					.and(resCri)
					.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
					);//Resource Filter Criteria
		}else if(" OR ".equals(operation)){
			// The or() result is passed to and(), so the disabled test still restricts the
			// combined owner-or-resCri rows; a disabled resource of another owner that matches
			// resCri is included here.
			resource1.setCriteria(
					new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userID, 0)
					.or(resCri)
					.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
					);//Resource Filter Criteria
		}


		//Resources which presented to user Directly by other user  with shared User ID

		SelectQuery resource2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
		// Branch two repeats branch one's resource, account, password and system joins and
		// replaces the owner join with a share-table join.
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 
				1));
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 
				1));
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
				2));
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
				2));
		// Ptrx_ResourceUser is inner joined on RESOURCEID, so only resources with at least one
		// share row reach the criteria; a resource shared with several users repeats until the
		// criteria keeps the rows naming userID.
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 
				2));
		// uid1 is a separate Column built from the same userID; each branch gets its own object
		// rather than sharing uid.
		Column uid1 = Column.createFunction("DUMMY_COL", new Object[]{userID});
		uid1.setType(Types.BIGINT);
		uid1.setColumnAlias("USERID");
		resource2.addSelectColumn(uid1);//Dummy Select Column to add the user id for which Account is presented
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// The OR of the two ACCESSTYPE values is built inside the and() argument, so it stays
		// grouped: SHAREDUSERID = userID AND (ACCESSTYPE 'complete' OR 'group') AND ISDISABLED =
		// true. A share row with any other ACCESSTYPE value is left out.
		resource2.setCriteria(
				new Criteria(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), userID, 0)
				.and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "complete",0)
						.or(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "group",0)))
						.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
						);//Resource Filter Criteria

		//Resources presented via User Group with User ID

		SelectQuery resource3 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
		// Branch three starts from Ptrx_UserGroupMembers and walks to the resource: member to user
		// group on USERGROUPID, user group to Ptrx_ResUserGroup, then Ptrx_ResUserGroup.RESOURCEID
		// to the resource. All three are inner joins, so a member whose groups link no resource
		// produces no row.
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"),
				new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0)
				, 2));
		// The condition reads Ptrx_UserGroup, joined on the line before, so these two joins must
		// keep their order.
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"),
				new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0)
				, 2));
		// The resource arrives only through Ptrx_ResUserGroup.RESOURCEID; this join has to follow
		// the Ptrx_ResUserGroup join that supplies that column.
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Resource", "Ptrx_Resource"),
				new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0)
				, 2));
		// Account and Password are left joins, as in the first two branches, so a reached resource
		// without accounts still yields one row.
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 
				1));
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 
				1));
		// In this branch ResourceSystemMembers and ResourceSystem are left joins (1), while
		// branches one and two use inner joins (2). A resource without a system-member row is
		// therefore kept here with null OSID, OPERATINGSYSTEM and ICON, but dropped by the first
		// two branches.
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
				1));
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
				1));
		Column uid3 = Column.createFunction("DUMMY_COL", new Object[]{userID});
		uid3.setType(Types.BIGINT);
		uid3.setColumnAlias("USERID");
		resource3.addSelectColumn(uid3);//Dummy Select Column to add the user id for which Account is presented
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// Only ACCESSTYPE 'complete' on the user-group link qualifies, unlike branch two, which
		// also accepts 'group'. A user in two user groups that both link the same resource gets
		// that resource twice from this branch.
		resource3.setCriteria(
				new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userID, 0)
				.and(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "complete",0))
				.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
				);//Resource Filter Criteria

		// Resources under a group  to Which User has full permission

		SelectQuery resource4 = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"));
		// Branch four starts from Ptrx_ResourceGroupMembers: each member resource is paired with
		// the Ptrx_ResGrpUser rows of its group, then with the resource itself. Both are inner
		// joins, so a group with no Ptrx_ResGrpUser row adds nothing.
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),
				new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 
				2));
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Resource", "Ptrx_Resource"),
				new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
				2));
		// From here the joins hang off Ptrx_Resource columns, so they must follow the resource
		// join above; all four are left joins.
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
				1));
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0),
				1));
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
				1));
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
				1));
		Column uid4 = Column.createFunction("DUMMY_COL", new Object[]{userID});
		uid4.setType(Types.BIGINT);
		uid4.setColumnAlias("USERID");
		resource4.addSelectColumn(uid4);//Dummy Select Column to add the user id for which Account is presented
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// Keeps resources whose group has a Ptrx_ResGrpUser row naming userID with ACCESSTYPE
		// 'complete' and that are disabled; a resource that sits in two such groups appears once
		// per group.
		resource4.setCriteria(
				new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userID, 0)
				.and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete",0))
				.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
				);//Resource Filter Criteria

		// Resources under a group presented to User Groups

		SelectQuery resource5 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
		// Branch five chains user-group membership to Ptrx_ResGrpUserGroup, then to that group's
		// member resources, then to the resource. Each condition reads the table added by the join
		// before it, and all three are inner joins.
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
				new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 
				2));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
				new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
				2));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Resource", "Ptrx_Resource"),
				new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
				2));
		// The remaining joins mirror branches three and four: account, password and both system
		// tables are left joins.
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 
				1));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 
				1));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
				1));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
				1));
		Column uid5 = Column.createFunction("DUMMY_COL", new Object[]{userID});
		uid5.setType(Types.BIGINT);
		uid5.setColumnAlias("USERID");
		resource5.addSelectColumn(uid5);//Dummy Select Column to add the user id for which Account is presented
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// Requires membership of userID in the user group, a 'complete' link from that user group
		// to the resource group, and the disabled flag.
		resource5.setCriteria(
				new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userID, 0)
				.and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete",0))
				.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
				);//Resource Filter Criteria

		//Now will Union all the queries:

		UnionQuery union = new UnionQueryImpl(resource1, resource2, true);
		union = union.union(resource3, true);
		union = union.union(resource4, true);
		union = union.union(resource5, true);

		//Now we will create the complete Query for the PassTrix 

		String tableName = "ResTable";
		SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(tableName, union));
		// The outer SELECT lists the same 37 aliases in the same order as the branches, so callers
		// see one row shape whichever branch a row came from.
		finalQuery.addSelectColumn(Column.getColumn(tableName, "USERID"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEID"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCENAME"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEDESC"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "IPADDRESS"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "ISDISABLED"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG4"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR4"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR5"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR6"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR7"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR8"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR9"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE4"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE4"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "DEPT"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "LOCATION"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEURL"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "OSID"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "OPERATINGSYSTEM"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "ICON"));
		return finalQuery;
	}
	
	/**
	 * Returns account id, access type and resource id rows for resources with an owner row for
	 * loginID, combined with criteria through critFilters. ACCESSTYPE is the constant 'complete'
	 * in every row, and the aliases PTRX_AID, ACCESSTYPE and PTRX_RID match those of the sharing
	 * queries below, so their rows carry the same named columns.
	 */
	public static SelectQuery getOwnedManagedQuery(long loginID , Criteria criteria ,String critFilters){
		Table ownerTable = new Table("Ptrx_Owner","Ptrx_Owner");
		SelectQuery query = new SelectQueryImpl(ownerTable);
		// Owner is the base and Resource is inner joined, so each owner row yields its resource.
		// Account is left joined, so a resource with no account gives one row with a null
		// PTRX_AID.
		query.addJoin(new Join(ownerTable,new Table("Ptrx_Resource","Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
		query.addJoin(new Join(ownerTable,new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		query.addJoin(new Join(ownerTable,new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		// No column from Password, ResourceSystemMembers or ResourceSystem is selected, so these
		// left joins matter only for a criteria that names them and for repeated rows when a
		// resource has several system-member rows.
		query.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),1));
		query.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),1));
		
		query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
		// DUMMY_COL carries the string 'complete'; setType(1) declares it as java.sql.Types.CHAR,
		// and the alias gives it the ACCESSTYPE name that the sharing-table queries read from real
		// columns.
		Column col = Column.createFunction("DUMMY_COL", new Object[] {"complete"});
		col.setType(1);
		col.setColumnAlias("ACCESSTYPE");
		query.addSelectColumn(col);
		query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","PTRX_RID"));
		
		// With " AND " the owner test and criteria must both hold; with " OR " either may. Any
		// other critFilters value sets no criteria and returns every owner row in the table,
		// whoever the owner is.
		if(" AND ".equals(critFilters)) {
		query.setCriteria((new Criteria(Column.getColumn("Ptrx_Owner","USERID"),loginID,0)).and(criteria));
		}
		else if(" OR ".equals(critFilters)) {
			query.setCriteria((new Criteria(Column.getColumn("Ptrx_Owner","USERID"),loginID,0)).or(criteria));
			}
		return query;
	}
	
    /**
     * Reads Ptrx_AccountUser alone. critFilters is compared here with ACCESSTYPE rather than used
     * to pick AND or OR as in getOwnedManagedQuery: with loginID 42 and 'complete', the rows are
     * the Ptrx_AccountUser entries for user 42 with that access type. Only two columns come back,
     * PTRX_AID and ACCESSTYPE, with no resource id.
     */
    public static SelectQuery getAccountUserQuery(long loginID ,String critFilters){
    	Table accountUser = new Table("Ptrx_AccountUser","Ptrx_AccountUser");
    	SelectQuery query = new SelectQueryImpl(accountUser);
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUser","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUser","ACCESSTYPE","ACCESSTYPE"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser","SHAREDUSERID"),loginID,0).and(new Criteria(Column.getColumn("Ptrx_AccountUser","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    /**
     * Same as getAccountUserQuery but keyed by user group: comparator 8 takes the whole
     * userGroupArray as its value, matching USERGROUPID against the listed group ids, and
     * critFilters is again the ACCESSTYPE value. An account linked to two of the listed groups
     * appears twice.
     */
    public static SelectQuery getAccountUsrGrpQuery(Long[] userGroupArray ,String critFilters){
    	Table accountUserGrp = new Table("Ptrx_AccountUserGroup","Ptrx_AccountUserGroup");
    	SelectQuery query = new SelectQueryImpl(accountUserGrp);
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE","ACCESSTYPE"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","USERGROUPID"),userGroupArray,8).and(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    /**
     * Adds the resource id to getAccountUserQuery's rows by left joining Ptrx_Account on
     * ACCOUNTID. An AccountUser row whose account row is missing still comes back, with a null
     * PTRX_RID.
     */
    public static SelectQuery getAccountUserQueryWithResourceData(long loginID ,String critFilters){
    	Table accountUser = new Table("Ptrx_AccountUser","Ptrx_AccountUser");
    	SelectQuery query = new SelectQueryImpl(accountUser);
    	query.addJoin(new Join(new Table("Ptrx_AccountUser","Ptrx_AccountUser"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_AccountUser","ACCOUNTID"),Column.getColumn("Ptrx_Account","ACCOUNTID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUser","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUser","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser","SHAREDUSERID"),loginID,0).and(new Criteria(Column.getColumn("Ptrx_AccountUser","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    /**
     * User-group form of getAccountUserQueryWithResourceData: the same comparator 8 array test on
     * USERGROUPID, critFilters as the ACCESSTYPE value, and the same left join to Ptrx_Account to
     * supply PTRX_RID.
     */
    public static SelectQuery getAccountUsrGrpQueryWithResourceData(Long[] userGroupArray ,String critFilters){
    	Table accountUserGrp = new Table("Ptrx_AccountUserGroup","Ptrx_AccountUserGroup");
    	SelectQuery query = new SelectQueryImpl(accountUserGrp);
    	query.addJoin(new Join(new Table("Ptrx_AccountUserGroup","Ptrx_AccountUserGroup"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_AccountUserGroup","ACCOUNTID"),Column.getColumn("Ptrx_Account","ACCOUNTID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","USERGROUPID"),userGroupArray,8).and(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    /**
     * Expands resource-level share rows to accounts: each Ptrx_ResourceUser row for loginID with
     * ACCESSTYPE equal to critFilters is left joined to every account of its resource. A resource
     * with three accounts gives three rows, one with none gives a single row with null PTRX_AID.
     * PTRX_RID comes from Ptrx_ResourceUser, so it is set even then.
     */
    public static SelectQuery getResUserQuery(long loginID ,String critFilters){
    	Table resUser = new Table("Ptrx_ResourceUser","Ptrx_ResourceUser");
    	SelectQuery query = new SelectQueryImpl(resUser);
    	query.addJoin(new Join(new Table("Ptrx_ResourceUser","Ptrx_ResourceUser"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_ResourceUser","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResourceUser","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResourceUser","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceUser","SHAREDUSERID"),loginID,0).and(new Criteria(Column.getColumn("Ptrx_ResourceUser","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    /**
     * User-group form of getResUserQuery: Ptrx_ResUserGroup rows whose USERGROUPID matches
     * userGroupArray through comparator 8 and whose ACCESSTYPE equals critFilters, each expanded
     * to the accounts of the resource. A resource linked to two listed groups repeats its accounts
     * twice.
     */
    public static SelectQuery getResUsrGrpQuery(Long[] userGroupArray ,String critFilters){
    	Table resUserGrp = new Table("Ptrx_ResUserGroup","Ptrx_ResUserGroup");
    	SelectQuery query = new SelectQueryImpl(resUserGrp);
    	query.addJoin(new Join(new Table("Ptrx_ResUserGroup","Ptrx_ResUserGroup"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_ResUserGroup","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResUserGroup","USERGROUPID"),userGroupArray,8).and(new Criteria(Column.getColumn("Ptrx_ResUserGroup","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    /**
     * Starts from resource-group members, inner joins the group's Ptrx_ResGrpUser rows on GROUPID
     * and left joins the accounts of each member resource. PTRX_RID is the member's RESOURCEID; a
     * resource in two groups both shared with loginID at the same access type appears twice per
     * account.
     */
    public static SelectQuery getResGrpUsrQuery(long loginID ,String critFilters){
    	Table resGrpMem = new Table("Ptrx_ResourceGroupMembers","Ptrx_ResourceGroupMembers");
    	SelectQuery query = new SelectQueryImpl(resGrpMem);
    	query.addJoin(new Join(resGrpMem,new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers","GROUPID"),Column.getColumn("Ptrx_ResGrpUser","GROUPID"),0),2));
    	query.addJoin(new Join(resGrpMem,new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID"),loginID,0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    /**
     * Counterpart of getResGrpUsrQuery for user groups: the base is Ptrx_ResGrpUserGroup, matched
     * on USERGROUPID against userGroupArray with comparator 8, then expanded to member resources
     * and their accounts. The Account join reads Ptrx_ResourceGroupMembers.RESOURCEID, so it has
     * to stay after the member join.
     */
    public static SelectQuery getResGrpUsrGrpQuery(Long[] userGroupArray ,String critFilters){
    	Table resGrpUsrGrp = new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup");
    	SelectQuery query = new SelectQueryImpl(resGrpUsrGrp);
    	query.addJoin(new Join(resGrpUsrGrp,new Table("Ptrx_ResourceGroupMembers","Ptrx_ResourceGroupMembers"),new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),Column.getColumn("Ptrx_ResourceGroupMembers","GROUPID"),0),2));
    	query.addJoin(new Join(resGrpUsrGrp,new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"),userGroupArray,8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    
    /**
     * Returns the same three columns as getOwnedManagedQuery over the same owner-based joins, but
     * value becomes the ACCESSTYPE string of every row, whatever text the caller passes, and the
     * owner test is replaced by the constant comparisons below.
     */
    public static SelectQuery getReadOnlyModifyCriGrpQuery(String value ,Criteria criteria ,String critFilters){
    	SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Owner","Ptrx_Owner"));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_Resource","Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),1));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),1));
		
		query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
		// setType(1) declares value as java.sql.Types.CHAR, matching the ACCESSTYPE constant of
		// getOwnedManagedQuery.
		Column col = Column.createFunction("DUMMY_COL", new Object[] {value});
		col.setType(1);
		col.setColumnAlias("ACCESSTYPE");
		query.addSelectColumn(col);
		query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","PTRX_RID"));
		// crit5 compares a constant column with the literal 1 and names no table. It gives or a
		// left operand, and the AND case uses an equal test on the same column, so these rows are
		// limited only by the caller's criteria and not by any owner.
		Column col0=Column.createFunction("DUMMY_COL", new Object[] {1});
		// -5 declares the constant as java.sql.Types.BIGINT, the type of the integer 1 used in
		// both criteria below.
		col0.setType(-5);
		Criteria crit5 = new Criteria(col0,1,1);
		// If critFilters is neither " AND " nor " OR ", no criteria is set and every owner row
		// with its accounts comes back; crit5 is then built but not used.
		if(" AND ".equals(critFilters)) {
			query.setCriteria(new Criteria(col0,1,0).and(criteria));
			}
			else if(" OR ".equals(critFilters)) {
			query.setCriteria(crit5.or(criteria));
			}
		return query;
    }
    

	/**
	 * Delegates with isGlobalSearchView false. Arguments pass by position: critFilters becomes
	 * actionStr, xCriteria1 becomes resCri, xCriteria2 becomes accCri, returnIDs becomes
	 * isConnectionTabView and listAllAccounts becomes isFolderView. The global-search join and its
	 * three columns are never added through this overload.
	 */
	public static SelectQuery getPgsqlPasswordQuery(long userID, String critFilters, Criteria xCriteria1, Criteria xCriteria2, boolean returnIDs,
                                                    boolean listAllAccounts, Long xFolderID) {
		return getPgsqlPasswordQuery(userID, critFilters, xCriteria1, xCriteria2, returnIDs, listAllAccounts, xFolderID, false);
	}
	/*
	 * Builds the query used to fetch PostgreSQL password records, joining the resource, account,
	 * password and access-time tables and adding the columns to select.
	 */
	public static SelectQuery getPgsqlPasswordQuery(long userId, String actionStr, Criteria resCri, Criteria accCri, boolean isConnectionTabView, boolean isFolderView, Long folderId, boolean isGlobalSearchView) {
		// Owner is the base and Resource is inner joined, so a resource appears once per owner row
		// and resources without one are absent. No USERID test is added here; which rows belong to
		// userId is decided by resCri and accCri at the end.
		Table ownerTab = new Table("Ptrx_Owner", "Ptrx_Owner");
		SelectQuery selectQuery = new SelectQueryImpl(ownerTab);
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Owner",
				"RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
		// The connection-tab join is a left join and selects nothing, so it removes no rows; it
		// adds Ptrx_LSResAssociation columns that the criteria can test, and a resource with
		// several association rows repeats.
		if (isConnectionTabView) {
			selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_LSResAssociation",
					"RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 1));
		}
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource",
				"RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
		// Folder view adds left joins from resource and account to their folder mapper tables,
		// then an inner join to Ptrx_UserFolders. The folder join must follow both mapper joins
		// because its condition reads both.
		if (isFolderView) {
			selectQuery.addJoin(new Join("Ptrx_Resource", "Ptrx_UserFolderResourceMapper", new String[] { "RESOURCEID" },
					new String[] { "RESOURCEID" }, 1));
			selectQuery.addJoin(new Join("Ptrx_Account", "Ptrx_UserFolderAccountMapper", new String[] { "ACCOUNTID" },
					new String[] { "ACCOUNTID" }, 1));
			// The folder condition is (account mapper FOLDERID = ID OR resource mapper FOLDERID =
			// ID) AND ID = folderId, and the join is inner, so a row survives only when its
			// account or its resource is mapped to folderId. With folderId 7, an account mapped to
			// folder 3 whose resource is mapped to 7 is kept.
			selectQuery.addJoin(new Join(new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper"), new Table("Ptrx_UserFolders", "Ptrx_UserFolders"), new Criteria(Column.getColumn(
					"Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0).or(new Criteria(
					Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0)).and(
					new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderId, 0)), 2));
		}
		// Ptrx_PassBasedAuthen is left joined on PASSWDID although none of its columns are
		// selected in this query; it removes no rows, and an account matching several of its rows
		// would repeat.
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account",
				"PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account",
				"PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource",
				"RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers",
				"OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
		// userId sits in the ON condition rather than the where clause. With a left join this
		// keeps accounts the user never accessed, with a null PTRX_TIME, instead of dropping them;
		// moving that test into setCriteria would remove those rows.
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"), new Criteria(Column.getColumn("Ptrx_Account",
				"ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn(
				"Ptrx_AccessedTime", "USERID"), userId, 0)), 1));
		// Every row begins with userId as a BIGINT USERID column, followed by the resource and
		// account ids as PTRX_RID and PTRX_AID.
		Column userIdCol = Column.createFunction("DUMMY_COL", new Object[] { userId });
		userIdCol.setType(-5);
		userIdCol.setColumnAlias("USERID");
		selectQuery.addSelectColumn(userIdCol);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
		// Resource URL, description and name take PTRX_ aliases in this family, unlike the plain
		// names of the resource-tab queries above.
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
		// PTRX_PWD is always the empty string here; getPgsqlPasswordGroupQuery uses the same alias
		// for Ptrx_PassBasedAuthen.PASSWORD. setType(1) declares the constant as
		// java.sql.Types.CHAR.
		Column passCol = Column.createFunction("DUMMY_COL", new Object[] { "" });
		passCol.setType(1);
		passCol.setColumnAlias("PTRX_PWD");
		selectQuery.addSelectColumn(passCol);
		// actionStr is copied into PTRX_ATYPE for every row; it tags rows and filters nothing.
		Column userActionCol = Column.createFunction("DUMMY_COL", new Object[] { actionStr });
		userActionCol.setType(1);
		userActionCol.setColumnAlias("PTRX_ATYPE");
		selectQuery.addSelectColumn(userActionCol);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
		// TIMESTAMP comes from the access row of this userId only, since the join condition names
		// the user; it is null when the user has no access row for the account.
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
		// IPADDRESS, DEPARTMENT and LOCATION get the PTRX_DNSN, PTRX_DEPT and PTRX_LOTN aliases in
		// this family.
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
		// Resource custom fields are numbered C1 to C24 in the same order as the account A
		// aliases: CHAR1..9 are C1..C9, LONG1..4 are C10..C13, DATE1..4 are C14..C17, SCHAR1..3
		// are C18..C20 and FILE1..4 are C21..C24. For example COLUMN_LONG3 is 9 + 3 = C12.
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "C10"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "C11"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "C12"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "C13"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "C14"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "C15"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "C16"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "C17"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "C18"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "C19"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "C20"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "C21"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "C22"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "C23"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "C24"));
		// Account custom fields follow with the A1 to A24 numbering also used by
		// getPgsqlAddEditCriteriaGroupQuery; COLUMN_SCHAR2 is 17 + 2 = A19.
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1", "A18"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2", "A19"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3", "A20"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1", "A21"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2", "A22"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3", "A23"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4", "A24"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES"));
		// The global-search join and its three columns are added after every other column, so all
		// earlier columns keep their positions with or without the flag. The join is a left join,
		// so SAP_RES_ID is null for resources without an attribute row.
		if (isGlobalSearchView) {
			selectQuery.addJoin(new Join("Ptrx_Resource", "Ptrx_SAPLogonResourceAttribute", new String[] { "RESOURCEID" },
					new String[] { "RESOURCEID" }, 1));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "RESOURCEID", "SAP_RES_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "SID", "SAP_SYSTEM_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "CLIENT", "SAP_CLIENT"));
		}
		// Rows pass when accCri or resCri holds; an account that fails accCri is still listed when
		// its row satisfies resCri. accCri must not be null, because or() is called on it.
		selectQuery.setCriteria(accCri.or(resCri));
		return selectQuery;
	}
	// Builds the select query used to fetch AMP PostgreSQL password rows for a user.
	public static SelectQuery getAmpPgsqlPasswordQuery(long userId, String a_type, Criteria resCri, Criteria accCri, Criteria ampConDetCriteria, boolean isConnection, boolean isUserFolderSelectionMode, Long folderId)
	{
		// Same layout as getPgsqlPasswordQuery plus connection details: Ptrx_Owner is the base,
		// the Resource join is inner, the folder join is inner, and the rest are left joins.
		// a_type fills PTRX_ATYPE, and the criteria gains a third part that every row must
		// satisfy.
		Table res = new Table("Ptrx_Owner", "Ptrx_Owner");
		SelectQuery accPwdQry = new SelectQueryImpl(res);
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_Resource", "Ptrx_Resource" ), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL ), Join.INNER_JOIN));
		if(isConnection)
		{
			// The connection join selects no columns and is a left join, so it only adds columns
			// for the criteria and may repeat resources that have several association rows.
			accPwdQry.addJoin(new Join(res , new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL), Join.LEFT_JOIN ));
		}
		// The connection-details table links on its RESOURCE_ID column rather than RESOURCEID. As
		// a left join it keeps resources with no detail row, whose CONNECTION_TYPE is then null,
		// unless ampConDetCriteria rejects them.
		accPwdQry.addJoin(new Join(res, new Table( "AMP_CONNECTION_DETAILS", "AMP_CONNECTION_DETAILS"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("AMP_CONNECTION_DETAILS", "RESOURCE_ID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_Account", "Ptrx_Account" ), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		
		if ( isUserFolderSelectionMode )
		{
			// The mapper joins use the column-name form of Join: the first table's RESOURCEID or
			// ACCOUNTID is matched to the same-named column of the mapper table, as a left join.
			accPwdQry.addJoin(new Join("Ptrx_Resource","Ptrx_UserFolderResourceMapper",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.LEFT_JOIN));
			accPwdQry.addJoin(new Join("Ptrx_Account","Ptrx_UserFolderAccountMapper",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},Join.LEFT_JOIN));
			
			// Restrict to the selected folder, matched through either the account or the resource mapping
			Criteria resACCriteria = new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"),Column.getColumn("Ptrx_UserFolders", "ID"),QueryConstants.EQUAL);
			// The OR is built first and the folder-id test is then ANDed onto it, so the id test
			// applies to both mapping paths; folderId 7 keeps accounts mapped to 7 directly or
			// through their resource.
			resACCriteria = resACCriteria.or(new Criteria(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"),Column.getColumn("Ptrx_UserFolders", "ID"),QueryConstants.EQUAL));
			resACCriteria = resACCriteria.and(new Criteria(Column.getColumn("Ptrx_UserFolders","ID"),folderId,QueryConstants.EQUAL));
			
			Table tbl1 = new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper");
			Table tbl2 = new Table("Ptrx_UserFolders", "Ptrx_UserFolders");
			// tbl1 and tbl2 are fresh Table objects for the account mapper and the folder table.
			// The join is inner, so rows outside folderId drop out, and it must stay after both
			// mapper joins because resACCriteria reads both.
			accPwdQry.addJoin(new Join(tbl1,tbl2,resACCriteria,Join.INNER_JOIN));
		}
		
		// PassBasedAuthen and Password both key on Ptrx_Account.PASSWDID, so they must follow the
		// Account join; only Password.DESCRIPTION is selected from them.
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen" ), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_Password", "Ptrx_Password" ), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn( "Ptrx_Password", "PASSWDID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		
		
		
		
		
		// Both system joins are left joins here, so a resource without a system-member row is
		// still listed, with a null PTRX_OSTYPE.
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers" ), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_ResourceSystem", "Ptrx_ResourceSystem" ), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		// Long.valueOf boxes userId explicitly. As in getPgsqlPasswordQuery, the user test is part
		// of the left join, so accounts never accessed by this user keep a null PTRX_TIME instead
		// of being dropped.
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_AccessedTime", "Ptrx_AccessedTime" ), new Criteria( Column.getColumn("Ptrx_Account","ACCOUNTID"), Column.getColumn( "Ptrx_AccessedTime", "ACCOUNTID" ), QueryConstants.EQUAL ).and(new Criteria( Column.getColumn( "Ptrx_AccessedTime", "USERID" ), Long.valueOf(userId), QueryConstants.EQUAL )), Join.LEFT_JOIN));
		
		
		// Constant-valued columns: user id, empty password and access type
		Column usrCol = Column.createFunction("DUMMY_COL", new Object[]{userId});
		// USERID is declared with the named Types.BIGINT, the value -5 that getPgsqlPasswordQuery
		// passes as a number.
		usrCol.setType(Types.BIGINT);
		usrCol.setColumnAlias("USERID");
		accPwdQry.addSelectColumn(usrCol);
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","PTRX_RID"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID","PTRX_AID"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","PTRX_RNAME"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL","PTRX_RURL"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC","PTRX_DESC"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME","DOMAINNAME"));
		
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","PTRX_LNAME"));
		// The empty-string PTRX_PWD and the a_type PTRX_ATYPE columns are constants declared CHAR;
		// neither reads table data.
		Column pwdCol = Column.createFunction("DUMMY_COL", new Object[]{""});
		pwdCol.setType(Types.CHAR);
		pwdCol.setColumnAlias("PTRX_PWD");
		accPwdQry.addSelectColumn(pwdCol);
		Column atypeCol = Column.createFunction("DUMMY_COL", new Object[]{a_type});
		atypeCol.setType(Types.CHAR);
		atypeCol.setColumnAlias("PTRX_ATYPE");
		accPwdQry.addSelectColumn(atypeCol);
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","PTRX_OSTYPE"));

		//for accessed time.
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP","PTRX_TIME"));		
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS","PTRX_DNSN"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT","PTRX_DEPT"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION","PTRX_LOTN"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1","C1"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2","C2"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3","C3"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4","C4"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5","C5"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6","C6"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7","C7"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8","C8"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9","C9"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1","C10"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2","C11"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3","C12"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4","C13"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1","C14"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2","C15"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3","C16"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4","C17"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1","C18"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2","C19"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3","C20"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1","C21"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2","C22"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3","C23"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4","C24"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1","A1"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2","A2"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3","A3"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4","A4"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5","A5"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6","A6"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7","A7"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8","A8"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9","A9"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1","A10"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2","A11"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3","A12"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4","A13"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1","A14"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2","A15"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3","A16"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4","A17"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1","A18"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2","A19"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3","A20"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1","A21"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2","A22"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3","A23"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4","A24"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION","PTRX_NOTES"));
		// CONNECTION_TYPE comes last, after PTRX_NOTES, so every earlier alias keeps the position
		// it has in getPgsqlPasswordQuery's column list without global search.
		accPwdQry.addSelectColumn(Column.getColumn("AMP_CONNECTION_DETAILS", "CONNECTION_TYPE_ID","CONNECTION_TYPE"));		
		// The result is (accCri OR resCri) AND ampConDetCriteria: a row matching accCri is still
		// dropped when ampConDetCriteria fails. accCri must be non-null, since or() is called on
		// it.
		accPwdQry.setCriteria((accCri.or(resCri)).and(ampConDetCriteria));
		return accPwdQry;
	}

    /**
     * Same joins as getPgsqlPasswordQuery without global search, but the column list stops after
     * the resource custom fields C1 to C24, with no account custom fields or PTRX_NOTES.
     * accessType fills PTRX_ATYPE, and rows pass when appCriteria or criteria holds.
     */
    public static SelectQuery getPgsqlResourceQuery(long userId, String accessType, Criteria criteria, Criteria appCriteria, boolean isSSHTab, boolean isUserFolderAccount, Long userFolderCriteriaValue) {
        Table ownerTab = new Table("Ptrx_Owner", "Ptrx_Owner");
        SelectQuery query = new SelectQueryImpl(ownerTab);
        query.addJoin(new Join(ownerTab, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        if (isSSHTab) {
            // isSSHTab adds the same left join to Ptrx_LSResAssociation that the connection-tab
            // flag adds in the password query; it filters nothing by itself.
            query.addJoin(new Join(ownerTab, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 1));
        }
        query.addJoin(new Join(ownerTab, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        if (isUserFolderAccount) {
            query.addJoin(new Join("Ptrx_Resource", "Ptrx_UserFolderResourceMapper", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
            query.addJoin(new Join("Ptrx_Account", "Ptrx_UserFolderAccountMapper", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" }, 1));
            // The inner folder join keeps rows whose account or resource is mapped to
            // userFolderCriteriaValue; it comes after both mapper joins because its condition
            // reads both.
            query.addJoin(new Join(new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper"), new Table("Ptrx_UserFolders", "Ptrx_UserFolders"), new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0).or(new Criteria(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0)).and(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), userFolderCriteriaValue, 0)), 2));
        }
        query.addJoin(new Join(ownerTab, new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
        query.addJoin(new Join(ownerTab, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        query.addJoin(new Join(ownerTab, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        query.addJoin(new Join(ownerTab, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        // The user test sits in the ON clause of this left join, so PTRX_TIME is the user's own
        // access time or null, and no account is dropped for lacking one.
        query.addJoin(new Join(ownerTab, new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userId), 0)), 1));
        // Constant columns carry the user id, an empty password and the access type into every row
        final Column userIdColumn = Column.createFunction("DUMMY_COL", new Object[] { userId });
        userIdColumn.setType(-5);
        userIdColumn.setColumnAlias("USERID");
        query.addSelectColumn(userIdColumn);
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        // passStr is always empty and acNameStr copies accessType; both are CHAR constants that
        // give these rows the PTRX_PWD and PTRX_ATYPE aliases of the other password queries.
        final Column passStr = Column.createFunction("DUMMY_COL", new Object[] { "" });
        passStr.setType(1);
        passStr.setColumnAlias("PTRX_PWD");
        query.addSelectColumn(passStr);
        final Column acNameStr = Column.createFunction("DUMMY_COL", new Object[] { accessType });
        acNameStr.setType(1);
        acNameStr.setColumnAlias("PTRX_ATYPE");
        query.addSelectColumn(acNameStr);
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
        query.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
        // The C1 to C24 numbering matches getPgsqlPasswordQuery, so C14 is COLUMN_DATE1 in both.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "C10"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "C11"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "C12"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "C13"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "C14"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "C15"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "C16"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "C17"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "C18"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "C19"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "C20"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "C21"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "C22"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "C23"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "C24"));
        // appCriteria must be non-null, since or() is called on it. A row passes when either
        // criteria holds, so one matching only criteria is still returned.
        query.setCriteria(appCriteria.or(criteria));
        return query;
    }

    /**
     * Delegates with isGlobalSearch false, so the global-search join and its three columns are
     * left out.
     */
    public static SelectQuery getPgsqlSuperAdminQuery(long userId, boolean isSSHTab, boolean isUserFolderAccount, Long userFolderCriteriaValue) {
        return getPgsqlSuperAdminQuery(userId, isSSHTab, isUserFolderAccount, userFolderCriteriaValue, false);
    }

    /**
     * Lists every owned resource and account for the super view with no criteria at all: rows are
     * limited only by the joins, PTRX_ATYPE is always 'complete', and userID serves only as the
     * USERID column and to pick that user's access time.
     */
    public static SelectQuery getPgsqlSuperAdminQuery(long userID, boolean connTabView, boolean userFolderView, Long folderID, boolean isGlobalSearch) {
        // Join types: 2 = inner join, 1 = left join; criteria comparator 0 = equal
        // Owner table
        Table ownerTable = new Table("Ptrx_Owner", "Ptrx_Owner");
        SelectQuery query = new SelectQueryImpl(ownerTable);
        // Join Owner to Resource
        Join ResOwnJoin = new Join(ownerTable, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
        // Inner join: a resource with no owner row never appears, and a resource with two owner
        // rows lists each of its accounts twice.
        query.addJoin(ResOwnJoin);

        // connTabView adds a left join that selects nothing; it can repeat a resource with several
        // association rows but removes none.
        if (connTabView) {
            Join connJoin = new Join(ownerTable, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 1);
            query.addJoin(connJoin);
        }

        Join AccOwnJoin = new Join(ownerTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
        query.addJoin(AccOwnJoin);

        // Folder view: both mapper joins are left joins, and the inner join to Ptrx_UserFolders
        // below then discards rows not mapped to folderID through either path.
        if(userFolderView) {
            Join mapperResJoin = new Join("Ptrx_Resource", "Ptrx_UserFolderResourceMapper", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            query.addJoin(mapperResJoin);

            Join mapperAccJoin = new Join("Ptrx_Account", "Ptrx_UserFolderAccountMapper", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 1);
            query.addJoin(mapperAccJoin);

            // ufRescri is built as (account mapper FOLDERID = ID OR resource mapper FOLDERID = ID)
            // and then ANDed with ID = folderID, so the id test covers both paths.
            Criteria ufRescri = new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0).or(new Criteria(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0));
            ufRescri = ufRescri.and(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderID, 0));

            // The folder join is inner (2); for folderID 7, an account whose own mapping is folder
            // 3 but whose resource is mapped to 7 is kept.
            Join folderJoin = new Join(new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper"), new Table("Ptrx_UserFolders", "Ptrx_UserFolders"), ufRescri, 2);
            query.addJoin(folderJoin);
        }

        // PassBasedAuthen and Password are left joined on the account's PASSWDID, so an account
        // without those rows still appears; they come after the Account join because their
        // conditions read it.
        Join PassAccJoin = new Join(ownerTable, new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1);
        query.addJoin(PassAccJoin);
        Join pwdJoin = new Join(ownerTable, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
        query.addJoin(pwdJoin);
        // Join to Resource - ResourceSystemMembers
        Join resSysMembJoin = new Join(ownerTable,new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),0),1);
        query.addJoin(resSysMembJoin);

        // Join to ResourceSystemMembers - ResourceSystem
        Join sysMembSysJoin = new Join(ownerTable,new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),Column.getColumn("Ptrx_ResourceSystem", "OSID"),0),1);
        query.addJoin(sysMembSysJoin);

        // timeCri puts the user test in the join condition; with the left join this yields the
        // user's access time or null rather than filtering accounts out.
        Criteria timeCri = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0);
        timeCri = timeCri.and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userID), 0));
        Join accTimeJoin = new Join(ownerTable, new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"), timeCri, 1);
        query.addJoin(accTimeJoin);

        // USERID, PTRX_PWD and PTRX_ATYPE are constants; PTRX_PWD is the empty string and
        // PTRX_ATYPE is 'complete' in every row, whatever the account.
        Column dummyCol = Column.createFunction("DUMMY_COL", new Object[]{userID});
        dummyCol.setType(Types.BIGINT);
        dummyCol.setColumnAlias("USERID");
        query.addSelectColumn(dummyCol);
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        Column pwdDummyCol = Column.createFunction("DUMMY_COL", new Object[]{""});
        pwdDummyCol.setType(Types.CHAR);
        pwdDummyCol.setColumnAlias("PTRX_PWD");
        query.addSelectColumn(pwdDummyCol);
        Column authTypeDummy = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        authTypeDummy.setType(Types.CHAR);
        authTypeDummy.setColumnAlias("PTRX_ATYPE");
        query.addSelectColumn(authTypeDummy);
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
        query.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));

        //SelectCustomFields for Resource table.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "C10"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "C11"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "C12"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "C13"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "C14"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "C15"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "C16"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "C17"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "C18"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "C19"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "C20"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "C21"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "C22"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "C23"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "C24"));

        //SelectCustomFields for Account table.
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1", "A18"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2", "A19"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3", "A20"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1", "A21"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2", "A22"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3", "A23"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4", "A24"));

        // PTRX_NOTES closes the common column list; the global-search columns, when requested,
        // follow it.
        query.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES"));

        // isGlobalSearch select SAP columns
        if(isGlobalSearch) {
            // This is the last join added and its condition reads only Ptrx_Resource, so no later
            // table is needed; SAP_RES_ID is null for resources without an attribute row.
            Join sapJoin = new Join("Ptrx_Resource","Ptrx_SAPLogonResourceAttribute",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
            query.addJoin(sapJoin);
            query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "RESOURCEID","SAP_RES_ID"));
            query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "SID","SAP_SYSTEM_ID"));
            query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "CLIENT","SAP_CLIENT"));
        }
        return query;
    }
	/**
	 * Returns the PostgreSQL super-admin resource list query.
	 * 
	 * @param userId user id that is set for each row and used to pick the accessed time
	 * @param isConnectionTabView joins the resource associations
	 * @param isUserFolderView applies UserFolder scoping
	 * @param folderId UserFolder id
	 * @return PostgreSQL super-admin resource list as <code>SelectQuery</code>
	 */
	public static SelectQuery getPgsqlSuperAdminResourceQuery(long userId, boolean isConnectionTabView, boolean isUserFolderView, Long folderId)
	{
		// Super-view resource list in the password-row shape: the joins match
		// getPgsqlSuperAdminQuery without global search, but ACCOUNTID, LOGINNAME and TIMESTAMP
		// are wrapped in maximum(), so each is the largest value among the rows it is computed
		// over. No account custom fields or notes are selected.
		Table ownerTable = new Table("Ptrx_Owner", "Ptrx_Owner");
		SelectQuery selectQuery =new SelectQueryImpl(ownerTable);
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Resource", "Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),QueryConstants.EQUAL),Join.INNER_JOIN));
		if (isConnectionTabView)
		{
			selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"),new Criteria(Column.getColumn("Ptrx_LSResAssociation","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		}
		// Account is a left join, so a resource without accounts still yields a row, with a null
		// maximum for PTRX_AID and PTRX_LNAME.
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Account", "Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		if(isUserFolderView)
		{
			selectQuery.addJoin(new Join("Ptrx_Resource", "Ptrx_UserFolderResourceMapper", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },  Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("Ptrx_Account", "Ptrx_UserFolderAccountMapper", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" },  Join.LEFT_JOIN));
			selectQuery.addJoin(new Join(new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper"), new Table("Ptrx_UserFolders", "Ptrx_UserFolders"), new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), QueryConstants.EQUAL).or((new Criteria(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), QueryConstants.EQUAL))).and(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderId, QueryConstants.EQUAL)),Join.INNER_JOIN));
		}
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_PassBasedAuthen","PASSWDID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Password", "Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"),new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID"),Column.getColumn("Ptrx_AccessedTime","ACCOUNTID"),QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Ptrx_AccessedTime","USERID"),Long.valueOf(userId),QueryConstants.EQUAL)),Join.LEFT_JOIN));

		// The column variable is reused: each Column is added before the variable is pointed at
		// the next one, so reassigning it does not alter columns already added.
		Column column = Column.createFunction("DUMMY_COL", new Object[]{userId});
		column.setType(Types.BIGINT);
		column.setColumnAlias("USERID");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID", "PTRX_RID"));
		// maximum() turns ACCOUNTID into an aggregate, declared BIGINT; among accounts 10 and 12
		// of one resource it yields 12.
		column = Column.getColumn("Ptrx_Account","ACCOUNTID").maximum();
		column.setType(Types.BIGINT);
		column.setColumnAlias("PTRX_AID");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "PTRX_RNAME"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL", "PTRX_RURL"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC", "PTRX_DESC"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME","DOMAINNAME"));
		// LOGINNAME is maximised on its own, by string order, so 'admin' and 'root' give 'root';
		// PTRX_LNAME is therefore not tied to the account chosen for PTRX_AID and may come from a
		// different account.
		column = Column.getColumn("Ptrx_Account","LOGINNAME").maximum();
		column.setType(Types.CHAR);
		column.setColumnAlias("PTRX_LNAME");
		selectQuery.addSelectColumn(column);
		column = Column.createFunction("DUMMY_COL", new Object[]{""});
		column.setType(Types.CHAR);
		column.setColumnAlias("PTRX_PWD");
		selectQuery.addSelectColumn(column);
		// PTRX_ATYPE is the constant 'complete', as in getPgsqlSuperAdminQuery.
		column = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
		column.setType(Types.CHAR);
		column.setColumnAlias("PTRX_ATYPE");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM", "PTRX_OSTYPE"));
		// The latest access time of userId across the joined accounts; SQL MAX ignores nulls, so
		// it is null only when none of the accounts has an access row for that user.
		column = Column.getColumn("Ptrx_AccessedTime","TIMESTAMP").maximum();
		column.setType(Types.TIMESTAMP);
		column.setColumnAlias("PTRX_TIME");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS", "PTRX_DNSN"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT", "PTRX_DEPT"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION", "PTRX_LOTN"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1", "C1"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2", "C2"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3", "C3"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4", "C4"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5", "C5"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6", "C6"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7", "C7"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8", "C8"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9", "C9"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1", "C10"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2", "C11"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3", "C12"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4", "C13"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1", "C14"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2", "C15"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3", "C16"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4", "C17"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1", "C18"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2", "C19"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3", "C20"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1", "C21"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2", "C22"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3", "C23"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4", "C24"));
		// No criteria is set, so every owner row that survives the joins contributes.
		return selectQuery;
	}
	
	/**
	 * Returns the PostgreSQL password group list query.
	 * 
	 * @return PostgreSQL password group list as <code>SelectQuery</code>
	 */
	public static SelectQuery getPgsqlPasswordGroupQuery(long userId, String accessType, Criteria accountCriteria)
	{
		// Returns password rows with the stored password: unlike the other password queries,
		// PTRX_PWD comes from Ptrx_PassBasedAuthen.PASSWORD, and the Account join is inner, so
		// resources without accounts are left out. accountCriteria is the only filter; userId only
		// tags rows and picks access times.
		Table ownerTable = new Table("Ptrx_Owner", "Ptrx_Owner");
		SelectQuery selectQuery =new SelectQueryImpl(ownerTable);
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Resource", "Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),QueryConstants.EQUAL),Join.INNER_JOIN));
		// Inner join here, where the sibling queries use a left join; a resource with no account
		// produces no row.
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Account", "Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),QueryConstants.EQUAL),Join.INNER_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_PassBasedAuthen","PASSWDID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Password", "Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		// The access time of userId is kept in the ON clause, so accounts without an access row
		// still appear with a null PTRX_TIME.
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"),new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID"),Column.getColumn("Ptrx_AccessedTime","ACCOUNTID"),QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Ptrx_AccessedTime","USERID"),Long.valueOf(userId),QueryConstants.EQUAL)),Join.LEFT_JOIN));

		Column column = Column.createFunction("DUMMY_COL", new Object[]{userId});
		column.setType(Types.BIGINT);
		column.setColumnAlias("USERID");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID", "PTRX_RID"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID", "PTRX_AID"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "PTRX_RNAME"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL", "PTRX_RURL"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC", "PTRX_DESC"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","LOGINNAME", "PTRX_LNAME"));
		// The stored PASSWORD column fills PTRX_PWD; it is null when the account has no
		// Ptrx_PassBasedAuthen row, because that join is a left join.
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_PassBasedAuthen","PASSWORD", "PTRX_PWD"));
		// accessType becomes a CHAR PTRX_ATYPE constant. The columns follow
		// getPgsqlPasswordQuery's order without DOMAINNAME, so every position after PTRX_DESC is
		// one lower than in that query.
		column = Column.createFunction("DUMMY_COL", new Object[]{accessType});
		column.setType(Types.CHAR);
		column.setColumnAlias("PTRX_ATYPE");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM", "PTRX_OSTYPE"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime","TIMESTAMP", "PTRX_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS", "PTRX_DNSN"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT", "PTRX_DEPT"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION", "PTRX_LOTN"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1", "C1"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2", "C2"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3", "C3"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4", "C4"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5", "C5"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6", "C6"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7", "C7"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8", "C8"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9", "C9"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1", "C10"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2", "C11"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3", "C12"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4", "C13"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1", "C14"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2", "C15"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3", "C16"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4", "C17"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1", "C18"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2", "C19"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3", "C20"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1", "C21"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2", "C22"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3", "C23"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4", "C24"));

		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1", "A1"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2", "A2"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3", "A3"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4", "A4"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5", "A5"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6", "A6"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7", "A7"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8", "A8"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9", "A9"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1", "A10"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2", "A11"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3", "A12"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4", "A13"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1", "A14"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2", "A15"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3", "A16"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4", "A17"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR1", "A18"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR2", "A19"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR3", "A20"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE1", "A21"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE2", "A22"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE3", "A23"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE4", "A24"));
		
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Password","DESCRIPTION", "PTRX_NOTES"));

		// accountCriteria is the whole where clause; any limit by user or account has to come from
		// it, since no owner test is added here.
		selectQuery.setCriteria(accountCriteria);
		return selectQuery;
	}

    //Postgres
    public static SelectQuery getPgsqlResQueryWithOutCriGrp(long userId, Criteria UDFCriteria, String userSelectedConStr) {
	// Unions five SELECTs of resources for userId, one per access route, like
	// getPgsqlResTabDisabledQuery but without the ISDISABLED column or test, so each branch has 36
	// columns. The query, join and criteria variables are declared here and reused across
	// branches; each is reassigned before its next use.
	SelectQuery selectQuery1 = null;
	SelectQuery selectQuery2 = null;
	SelectQuery selectQuery3 = null;
	SelectQuery selectQuery4 = null;
	SelectQuery selectQuery5 = null;

	Join joinPasswordResourceAccount = null;
	Join joinResourceResourceSystemMembers = null;
	Join joinResourceSystemResourceSystemMembers = null;
	Join joinResourceOwner = null;

	// The UDFCriteria locals are scratch slots: UDFCriteria3, 4 and 6 are rebuilt for branches
	// three, four and five before being set, so a value from one branch never reaches another.
	Criteria UDFCriteria1 = null;
	Criteria UDFCriteria2 = null;
	Criteria UDFCriteria3 = null;
	Criteria UDFCriteria4 = null;
	Criteria UDFCriteria5 = null;
	Criteria UDFCriteria6 = null;

	//User as Owner
	//Table
	Table resourceTable1 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable1 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordDetailTable1 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable1 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourceSystemTable1 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
	Table ownerTable = new Table("Ptrx_Owner", "Ptrx_Owner");

	//SelectQuery
	selectQuery1 = new SelectQueryImpl(resourceTable1);

	//Join
	joinPasswordResourceAccount = new Join(resourceTable1, accountTable1, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	// joinAccountDetailPassword is added after the Account join because its condition reads
	// Ptrx_Account.PASSWDID.
	Join joinAccountDetailPassword = new Join(resourceTable1, passwordDetailTable1, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	// System member, system and owner joins are inner (2) in this branch, so an owned resource
	// without a system-member row does not appear.
	joinResourceResourceSystemMembers = new Join(resourceTable1, resourceSystemMembersTable1, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
	joinResourceSystemResourceSystemMembers = new Join(resourceTable1, resourceSystemTable1, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
	joinResourceOwner = new Join(resourceTable1, ownerTable, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);

	selectQuery1.addJoin(joinPasswordResourceAccount);
	selectQuery1.addJoin(joinAccountDetailPassword);
	selectQuery1.addJoin(joinResourceResourceSystemMembers);
	selectQuery1.addJoin(joinResourceSystemResourceSystemMembers);
	selectQuery1.addJoin(joinResourceOwner);

	//select column
	Column dummyColUserId = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	// USERID is declared BIGINT in every branch, which keeps the first union column's declared
	// type the same across all five.
	dummyColUserId.setType(Types.BIGINT);
	dummyColUserId.setColumnAlias("USERID");
	selectQuery1.addSelectColumn(dummyColUserId);
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	// The owner test alone is the default criteria for branch one; it stays in place when
	// userSelectedConStr is neither " AND " nor " OR ".
	UDFCriteria1 = new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Long.valueOf(userId), 0); //No I18N

	// Set first and then replaced by either branch below: with " AND " the owner test and
	// UDFCriteria must both hold, with " OR " either may, and otherwise only owned resources come
	// back and UDFCriteria is ignored.
	selectQuery1.setCriteria(UDFCriteria1);

	if(" AND ".equals(userSelectedConStr)) {
	    // Reassigning the UDFCriteria parameter changes only the local reference; the caller's
	    // variable still names the object it passed.
	    UDFCriteria = (new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Long.valueOf(userId), 0)).and(UDFCriteria);
	    selectQuery1.setCriteria(UDFCriteria);
	}
	else if(" OR ".equals(userSelectedConStr)) {
	    // Here a resource of another owner that satisfies UDFCriteria also enters branch one, and
	    // since nothing else filters this branch it is returned with USERID set to userId.
	    UDFCriteria = (new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Long.valueOf(userId), 0)).or(UDFCriteria);
	    selectQuery1.setCriteria(UDFCriteria);
	}

	//User as shared user
	//Table
	Table resourceTable2 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable2 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordDetailTable2 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable2 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourceSystemTable2 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
	Table resourceUserTable = new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser");

	//SelectQuery
	selectQuery2 = new SelectQueryImpl(resourceTable2);

	//Join
	joinPasswordResourceAccount = new Join(resourceTable2, accountTable2, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	// Reusing the join variables for branch two does not touch branch one: selectQuery1 already
	// holds the earlier Join objects, and the variables now name new ones.
	joinAccountDetailPassword = new Join(resourceTable2, passwordDetailTable2, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	joinResourceResourceSystemMembers = new Join(resourceTable2, resourceSystemMembersTable2, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
	joinResourceSystemResourceSystemMembers = new Join(resourceTable2, resourceSystemTable2, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
	// Ptrx_ResourceUser is inner joined, so only resources with a share row enter branch two; the
	// criteria then keeps the rows that name userId.
	Join joinResourceResourceUser = new Join(resourceTable2, resourceUserTable, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 2);

	selectQuery2.addJoin(joinPasswordResourceAccount);
	selectQuery2.addJoin(joinAccountDetailPassword);
	selectQuery2.addJoin(joinResourceResourceSystemMembers);
	selectQuery2.addJoin(joinResourceSystemResourceSystemMembers);
	selectQuery2.addJoin(joinResourceResourceUser);

	//select column
	Column dummyColUserId2 = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	dummyColUserId2.setType(Types.BIGINT);
	dummyColUserId2.setColumnAlias("USERID");
	selectQuery2.addSelectColumn(dummyColUserId2);
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	UDFCriteria2 = new Criteria(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), Long.valueOf(userId), 0); //No I18N
	UDFCriteria3 = new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "complete", 0); //No I18N
	UDFCriteria4 = new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "group", 0); //No I18N
	// Groups as SHAREDUSERID = userId AND (ACCESSTYPE 'complete' OR 'group'), because the OR is
	// built before it is passed to and().
	UDFCriteria5 = UDFCriteria2.and(UDFCriteria3.or(UDFCriteria4));

	selectQuery2.setCriteria(UDFCriteria5);

	//User as UserGroup member
	Table userGroupMembersTable = new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
	Table userGroupTable = new Table("Ptrx_UserGroup", "Ptrx_UserGroup");
	Table resourceUserGroupTable = new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup");
	Table resourceTable3 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable3 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordDetailTable3 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable3 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourceSystemTable3 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");

	//SelectQuery
	selectQuery3 = new SelectQueryImpl(userGroupMembersTable);

	//Join
	Join joinUserGroupMembersUserGroup = new Join(userGroupMembersTable, userGroupTable, new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2);
	// Branch three walks member to user group to Ptrx_ResUserGroup to resource with inner joins;
	// each condition reads the table joined just before, so this order must be kept.
	Join joinUserGroupResourceUserGroup = new Join(userGroupMembersTable, resourceUserGroupTable, new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2);
	Join joinResourceUserGroupResource = new Join(userGroupMembersTable, resourceTable3, new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
	joinPasswordResourceAccount = new Join(userGroupMembersTable, accountTable3, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	joinAccountDetailPassword = new Join(userGroupMembersTable, passwordDetailTable3, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	// System joins are left (1) from branch three on, so a reached resource without a
	// system-member row is kept with null OSID, OPERATINGSYSTEM and ICON, unlike in branches one
	// and two.
	joinResourceResourceSystemMembers = new Join(userGroupMembersTable, resourceSystemMembersTable3, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
	joinResourceSystemResourceSystemMembers = new Join(userGroupMembersTable, resourceSystemTable3, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);

	selectQuery3.addJoin(joinUserGroupMembersUserGroup);
	selectQuery3.addJoin(joinUserGroupResourceUserGroup);
	selectQuery3.addJoin(joinResourceUserGroupResource);
	selectQuery3.addJoin(joinPasswordResourceAccount);
	selectQuery3.addJoin(joinAccountDetailPassword);
	selectQuery3.addJoin(joinResourceResourceSystemMembers);
	selectQuery3.addJoin(joinResourceSystemResourceSystemMembers);

	//select column
	Column dummyColUserId3 = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	dummyColUserId3.setType(Types.BIGINT);
	dummyColUserId3.setColumnAlias("USERID");
	selectQuery3.addSelectColumn(dummyColUserId3);
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	// UDFCriteria3, 4 and 6 are rebuilt here for branch three; branch two's criteria is already
	// set on selectQuery2, so reusing the names does not change it.
	UDFCriteria3 = new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Long.valueOf(userId), 0); //No I18N
	UDFCriteria6 = new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "complete", 0); //No I18N
	// A user in two user groups linked to the same resource with 'complete' access gets that
	// resource twice from this branch.
	UDFCriteria4 = UDFCriteria3.and(UDFCriteria6);

	selectQuery3.setCriteria(UDFCriteria4);

	//User as group member
	Table resourceGroupMembersTable = new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
	Table resourceGroupUserTable = new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser");
	Table resourceTable4 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable4 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordDetailTable4 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable4 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourceSystemTable4 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");

	//SelectQuery
	selectQuery4 = new SelectQueryImpl(resourceGroupMembersTable);

	//Join
	Join joinResourceGroupMembersResourceGroupUser = new Join(resourceGroupMembersTable, resourceGroupUserTable, new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2);
	// Branch four pairs each resource-group member with the group's Ptrx_ResGrpUser rows, then
	// joins the member resource; both joins are inner, and the account and system joins after them
	// are left joins.
	Join joinResourceGroupMembersResource = new Join(resourceGroupMembersTable, resourceTable4, new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
	joinPasswordResourceAccount = new Join(resourceGroupMembersTable, accountTable4, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	joinAccountDetailPassword = new Join(resourceGroupMembersTable, passwordDetailTable4, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	joinResourceResourceSystemMembers = new Join(resourceGroupMembersTable, resourceSystemMembersTable4, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
	joinResourceSystemResourceSystemMembers = new Join(resourceGroupMembersTable, resourceSystemTable4, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);

	selectQuery4.addJoin(joinResourceGroupMembersResourceGroupUser);
	selectQuery4.addJoin(joinResourceGroupMembersResource);
	selectQuery4.addJoin(joinPasswordResourceAccount);
	selectQuery4.addJoin(joinAccountDetailPassword);
	selectQuery4.addJoin(joinResourceResourceSystemMembers);
	selectQuery4.addJoin(joinResourceSystemResourceSystemMembers);

	//select column
	Column dummyColUserId4 = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	dummyColUserId4.setType(Types.BIGINT);
	dummyColUserId4.setColumnAlias("USERID");
	selectQuery4.addSelectColumn(dummyColUserId4);
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	// Only Ptrx_ResGrpUser rows for userId with ACCESSTYPE 'complete' qualify; other access types
	// on resource groups are not listed by this union.
	UDFCriteria3 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), Long.valueOf(userId), 0); //No I18N
	UDFCriteria6 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0); //No I18N
	UDFCriteria4 = UDFCriteria3.and(UDFCriteria6);

	selectQuery4.setCriteria(UDFCriteria4);

	//User as Group member based on UserGroup
	Table resUserGrpTable = new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
	// userGroupMembersTable and resourceGroupMembersTable are pointed at new Table objects;
	// selectQuery3 and selectQuery4 keep the objects they were built with.
	userGroupMembersTable = new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
	resourceGroupMembersTable = new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
	Table resourceTable5 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable5 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordTable5 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable5 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourcesystemTable5 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");

	//SelectQuery
	selectQuery5 = new SelectQueryImpl(userGroupMembersTable);

	//Join
	Join joinUserGroupMembersResUserGrp = new Join(userGroupMembersTable, resUserGrpTable, new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2);
	// Branch five links user-group membership to Ptrx_ResGrpUserGroup, then to the group's member
	// resources and the resource itself, all inner; each condition reads the table from the join
	// before.
	Join joinResUserGrpResourceGroupMembers = new Join(userGroupMembersTable, resourceGroupMembersTable, new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
	Join joinResourceGroupResource = new Join(userGroupMembersTable, resourceTable5, new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
	joinPasswordResourceAccount = new Join(userGroupMembersTable, accountTable5, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	joinAccountDetailPassword = new Join(userGroupMembersTable, passwordTable5, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	joinResourceResourceSystemMembers = new Join(userGroupMembersTable, resourceSystemMembersTable5, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
	joinResourceSystemResourceSystemMembers = new Join(userGroupMembersTable, resourcesystemTable5, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);

	selectQuery5.addJoin(joinUserGroupMembersResUserGrp);
	selectQuery5.addJoin(joinResUserGrpResourceGroupMembers);
	selectQuery5.addJoin(joinResourceGroupResource);
	selectQuery5.addJoin(joinPasswordResourceAccount);
	selectQuery5.addJoin(joinAccountDetailPassword);
	selectQuery5.addJoin(joinResourceResourceSystemMembers);
	selectQuery5.addJoin(joinResourceSystemResourceSystemMembers);

	//select column
	Column dummyColUserId5 = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	dummyColUserId5.setType(Types.BIGINT);
	dummyColUserId5.setColumnAlias("USERID");
	selectQuery5.addSelectColumn(dummyColUserId5);
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	// Needs membership of userId in the user group and a 'complete' link from that user group to
	// the resource group.
	UDFCriteria3 = new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Long.valueOf(userId), 0); //No I18N
	UDFCriteria6 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0); //No I18N
	UDFCriteria4 = UDFCriteria3.and(UDFCriteria6);

	selectQuery5.setCriteria(UDFCriteria4);

	//Union
	UnionQuery bufUnionQuery = new UnionQueryImpl(selectQuery1,selectQuery2,true);
	bufUnionQuery = bufUnionQuery.union(selectQuery3,true);
	bufUnionQuery = bufUnionQuery.union(selectQuery4,true);
	bufUnionQuery = bufUnionQuery.union(selectQuery5,true);

	String tableName = "ResTable";
	// The union is read through the derived table ResTable, and the outer SELECT names its columns
	// by the branch aliases, so an alias renamed in the branches must be renamed here too.
	DerivedTable derivedResTable = new DerivedTable(tableName, bufUnionQuery);
	SelectQuery resGrpQuery = new SelectQueryImpl(derivedResTable);
	// The outer list has the same 36 names as each branch, USERID first and ICON last.
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "USERID"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEID"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCENAME"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEDESC"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "DOMAINNAME"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "IPADDRESS"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG4"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR4"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR5"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR6"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR7"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR8"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR9"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE4"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE4"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "DEPT"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "LOCATION"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEURL"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "OSID"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "OPERATINGSYSTEM"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "ICON"));

	return resGrpQuery;
    }
	// Builds the PostgreSQL resource-group query: joins the resource tables and selects
	// the resource, system and user-defined columns of the given group, tagged with the user id.
	public static SelectQuery getPgsqlResourceGroupQuery1(long userId,long groupId)
    {
    	// Ptrx_Resource is the base; the joins match getPgsqlResourceTabQuery plus an inner join
    	// to Ptrx_ResourceGroupMembers, so only resources that belong to some group can appear.
    	Table resourceTable = new Table("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery SQ = new SelectQueryImpl(resourceTable);
		
		Join accountJoin = new Join(resourceTable, new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
		SQ.addJoin(accountJoin);
		
		// passwordJoin reads Ptrx_Account.PASSWDID, so it is added after accountJoin; both are
		// left joins.
		Join passwordJoin = new Join(resourceTable, new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
		SQ.addJoin(passwordJoin);
		
		Join systemMembersJoin = new Join(resourceTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
		SQ.addJoin(systemMembersJoin);
			
		Join systemJoin = new Join(resourceTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
		SQ.addJoin(systemJoin);
		
		// The Owner join is inner and no owner column is read or filtered, so a resource with no
		// owner row is dropped and one with two owner rows appears twice.
		Join ownerJoin = new Join(resourceTable, new Table("Ptrx_Owner", "Ptrx_Owner"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);
		SQ.addJoin(ownerJoin);
		
		Join groupMembersJoin = new Join(resourceTable, new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2);
		// Group membership is joined last on RESOURCEID; a resource in several groups has one
		// membership row per group, and the GROUPID criteria keeps only groupId's row.
		SQ.addJoin(groupMembersJoin);
		
		//Load Data
    	Column userIdColumn = Column.createFunction("DUMMY_COL", new Object[]{userId});
    	// userId is only copied into USERID; unlike getPgsqlResourceTabQuery it does not filter
    	// the rows.
    	userIdColumn.setType(Types.BIGINT);
    	userIdColumn.setColumnAlias("USERID");	
    	SQ.addSelectColumn(userIdColumn);
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));		
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		
		// GROUPID equal to groupId is the whole filter: with groupId 9, every resource in group 9
		// that survives the joins is returned, whoever owns it.
		Criteria resource = new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Long.valueOf(groupId), 0);
		
		SQ.setCriteria(resource);
		return SQ;
    }
}
