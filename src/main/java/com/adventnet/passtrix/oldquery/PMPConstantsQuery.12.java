package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

public class PMPConstantsQuery {

	/**
	 * Builds a query for the recent password accesses of the given user on the given resource,
	 * with resource, account and custom column details.
	 */
	public static SelectQuery getPgsqlRecentAutoLogons(long userid, long resourceid)
	{
		// The alias equals the table name, so the joins and columns below can refer to this table
		// by name.
		Table RESOURCETABLE = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery finalQuery = new SelectQueryImpl(RESOURCETABLE);

		// join types: 2 = inner join, 1 = left join; criteria comparator 0 = equal
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_Account", "Ptrx_Account"),
									new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
												 Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
									2));
		// This inner join keeps only accounts that have a recent-password row. Each matching row
		// yields its own result row, so one account can appear more than once.
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_RecentPasswords", "Ptrx_RecentPasswords"),
									new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),
												 Column.getColumn("Ptrx_RecentPasswords", "ACCOUNTID"), 0),
									2));
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),
									new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
												 Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0),
									1));
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_Password", "Ptrx_Password"),
									new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
												 Column.getColumn("Ptrx_Password", "PASSWDID"), 0),
									1));
		// Both system joins are left joins, so a resource with no member row still appears, with a
		// null PTRX_OSTYPE.
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
									new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
												 Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
									1));
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
									new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
												 Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
									1));
		// The user filter sits in this left join's condition rather than in the WHERE clause, so
		// accounts this user never opened still come back, with a null PTRX_TIME. Moving it to the
		// criteria at the end would drop those rows.
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_AccessedTime", "Ptrx_AccessedTime"),
									new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),
												 Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and((new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userid), 0))),
									1));

		Column column= null;
		// This echoes the userid argument as a constant column aliased USERID, so every row
		// carries the requesting user without reading it from a table.
		column = Column.createFunction("DUMMY_COL",new Object[]{userid});
		column.setType(-5);
		column.setColumnAlias("USERID");
		finalQuery.addSelectColumn(column);
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"RESOURCEID" ,"PTRX_RID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account" ,"ACCOUNTID" ,"PTRX_AID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"RESOURCENAME" ,"PTRX_RNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"RESOURCEURL" ,"PTRX_RURL"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"RESOURCEDESC" ,"PTRX_DESC"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"DOMAINNAME" ,"DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account" ,"LOGINNAME" ,"PTRX_LNAME"));

		// The password column is always an empty constant. This query never selects a stored
		// password value.
		Column pwdColumn = Column.createFunction("DUMMY_COL",new Object[]{""});
		pwdColumn.setType(1);
		pwdColumn.setColumnAlias("PTRX_PWD");
		finalQuery.addSelectColumn(pwdColumn);

		// Every row gets the constant 1 as PTRX_ATYPE.
		column = Column.createFunction("DUMMY_COL",new Object[]{1});
		column.setType(-5);
		column.setColumnAlias("PTRX_ATYPE");
		finalQuery.addSelectColumn(column);

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem" ,"OPERATINGSYSTEM" ,"PTRX_OSTYPE"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime" ,"TIMESTAMP" ,"PTRX_TIME"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"IPADDRESS" ,"PTRX_DNSN"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"DEPARTMENT" ,"PTRX_DEPT"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"LOCATION" ,"PTRX_LOTN"));

		// Ptrx_Resource and Ptrx_Account share the COLUMN_* names. The C and A alias prefixes keep
		// the two sets apart in the result, so each alias must stay unique.
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","C1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","C2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","C3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","C4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","C5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","C6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","C7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","C8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","C9"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","C10"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","C11"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","C12"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","C13"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","C14"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","C15"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","C16"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","C17"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","C18"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","C19"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","C20"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","C21"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","C22"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","C23"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","C24"));



		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR1","A18"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR2","A19"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR3","A20"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE1","A21"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE2","A22"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE3","A23"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE4","A24"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Password" ,"DESCRIPTION" ,"PTRX_NOTES"));


		// Both conditions must hold. The user check applies to Ptrx_RecentPasswords, and the
		// resource check restricts results to the single given resource.
		Criteria c1 = new Criteria(Column.getColumn("Ptrx_RecentPasswords","USERID"),Long.valueOf(userid),0);
		Criteria c2 = new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Long.valueOf(resourceid),0);
		finalQuery.setCriteria(c1.and(c2));

		return finalQuery;
	}

}
