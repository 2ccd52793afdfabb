package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Static methods that build PostgreSQL select queries for resources, joining the
 * account, password, system and owner tables and selecting resource and user columns.
 */
public class SPMPConstantsQuery {

    /**
     * Builds the resource listing with no filter at all. The userId is not used to restrict rows.
     * It only comes back as a constant column on every row.
     */
    @SuppressWarnings("unchecked")
	public static SelectQuery getPgsqlSuperResourceQuery(long userId) {
		Table tb1 = new Table("Ptrx_Resource","Ptrx_Resource");
		SelectQuery query = new SelectQueryImpl(tb1);
		// Join order matters. The Ptrx_Password join below compares against Ptrx_Account.PASSWDID,
		// so Ptrx_Account has to be joined before it.
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		// No Ptrx_Password column is selected. This join only shapes which rows come back.
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		// This join and the two after it use join type 2, while the account and password joins use
		// type 1. Keep each type as it is when editing, because it decides which resources survive
		// a missing match.
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
		// This join depends on Ptrx_ResourceSystemMembers.OSID, so it must stay after the members
		// join.
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
		// No owner column is selected, and no distinct is set. A resource matching several owner
		// or account rows is returned once per match.
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_Owner","Ptrx_Owner"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Owner","RESOURCEID"),0),2));
		// The user id goes into the result as a function column. The same value is repeated on
		// every row, and callers read it back through the USERID alias.
		Column userid=Column.createFunction("DUMMY_COL", new Object[] { userId });
		// -5 is java.sql.Types.BIGINT, which matches the long that userId holds.
		userid .setType(-5);
		userid.setColumnAlias("USERID");
		query.addSelectColumn(userid);
		// Callers read the result by these aliases, not by the physical column names. Renaming an
		// alias breaks them even if the query still runs.
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		// The COLUMN_* columns are exposed under UDF_* aliases, so the alias differs from the
		// column name from here through UDF_FILE4.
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

		// DEPARTMENT is read back under the shorter alias DEPT.
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		// These three come from Ptrx_ResourceSystem, which is reached only through
		// Ptrx_ResourceSystemMembers.
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		return query;
	}
	/**
	 * Builds the same joins and columns as getPgsqlSuperResourceQuery, then applies the caller's
	 * criteria. The two lists are written out separately, so a column added to one must be added
	 * to the other to keep results alike.
	 */
	@SuppressWarnings("unchecked")
	public static SelectQuery getPgsqlCriteriaGroupQuery(long userId,Criteria cri) {
		Table tb2 = new Table("Ptrx_Resource","Ptrx_Resource");
		SelectQuery query2 = new SelectQueryImpl(tb2);
		query2.addJoin((Join)new Join(tb2, new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		query2.addJoin((Join)new Join(tb2, new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		query2.addJoin((Join)new Join(tb2, new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
		query2.addJoin((Join)new Join(tb2, new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
		query2.addJoin((Join)new Join(tb2, new Table("Ptrx_Owner","Ptrx_Owner"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Owner","RESOURCEID"),0),2));
		// As in the unfiltered query, userId is only projected as the USERID column and plays no
		// part in the criteria.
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
		// Nothing sets criteria on this query before this line, so cri is the entire filter. Any
		// restriction by user has to be part of cri.
		query2.setCriteria(cri);
		return query2;
	}

	/**
	 * Same joins as getPgsqlSuperResourceQuery, but it adds ISDISABLED to the columns and keeps
	 * only rows whose ISDISABLED matches true.
	 */
	@SuppressWarnings("unchecked")
	public static SelectQuery getPgsqlResTabSuperDisabledQuery(long userId) {
		Table tb1 = new Table("Ptrx_Resource","Ptrx_Resource");
		SelectQuery query = new SelectQueryImpl(tb1);
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
		query.addJoin((Join)new Join(tb1, new Table("Ptrx_Owner","Ptrx_Owner"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Owner","RESOURCEID"),0),2));
		// userId again only fills the USERID column and does not limit which resources are
		// returned.
		Column userid=Column.createFunction("DUMMY_COL", new Object[] { userId });
		userid .setType(-5);
		userid.setColumnAlias("USERID");
		query.addSelectColumn(userid);
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		// This is the one extra column compared with the other two queries. It sits right after
		// IPADDRESS, so every later column is one position further along. Code reading by position
		// rather than alias must allow for that.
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
		// This is the only criteria on the query. Ptrx_Resource.ISDISABLED is compared with true
		// using comparison 0, and the comparison is not narrowed by user.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"),true, 0));
		return query;
	}

}
