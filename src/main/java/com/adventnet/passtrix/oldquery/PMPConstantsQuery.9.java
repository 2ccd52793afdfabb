package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;

// Builds the PostgreSQL select queries over resources, their accounts and passwords.
public class PMPConstantsQuery
{

    /**
     * Returns resource rows with their OS, account and password-note columns for one user. A
     * resource with several accounts yields one row per account, so every resource column repeats
     * on each of those rows. Nothing is run here; the caller executes the returned query.
     */
    public static SelectQuery getPgsqlSuperResourceQuery1(long userId){
		Table resTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery query = new SelectQueryImpl(resTable);

		// criteria comparison 0 is equality; join types 1 and 2 as the query API defines them
		Join joinAcc = new Join(resTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
		query.addJoin(joinAcc);
		
		// Added after joinAcc because its criteria read Ptrx_Account.PASSWDID, so the account
		// table is already part of the query when this join is added.
		Join joinPass = new Join(resTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
		query.addJoin(joinPass);

		Join joinSystemMembers = new Join(resTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
		query.addJoin(joinSystemMembers);

		// Added after joinSystemMembers because its criteria read Ptrx_ResourceSystemMembers.OSID.
		Join joinSystem = new Join(resTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
		query.addJoin(joinSystem);

		Join joinOwner = new Join(resTable, Table.getTable("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);
		query.addJoin(joinOwner);


		// userId is not a filter here. It goes into a DUMMY_COL function column and comes back as
		// the same constant on every row, under the alias USERID.
		Column userIdCol = Column.createFunction("DUMMY_COL",new Object[]{userId});
		// The function column is not backed by a table column, so its SQL type is set explicitly
		// to BIGINT to match the long passed in.
		userIdCol.setType(Types.BIGINT);
		userIdCol.setColumnAlias("USERID");
		query.addSelectColumn(userIdCol);

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","RESOURCEID"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC","RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME","DOMAINNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS","IPADDRESS"));

		// Each resource custom column is renamed COLUMN_<kind><n> to UDF_<kind><n>, so the alias,
		// not the table column name, is what the result exposes. For example, COLUMN_LONG1 becomes
		// UDF_LONG1.
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1","UDF_LONG1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2","UDF_LONG2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3","UDF_LONG3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4","UDF_LONG4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1","UDF_CHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2","UDF_CHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3","UDF_CHAR3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4","UDF_CHAR4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5","UDF_CHAR5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6","UDF_CHAR6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7","UDF_CHAR7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8","UDF_CHAR8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9","UDF_CHAR9"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1","UDF_SCHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2","UDF_SCHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3","UDF_SCHAR3"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1","UDF_DATE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2","UDF_DATE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3","UDF_DATE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4","UDF_DATE4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1","UDF_FILE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2","UDF_FILE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3","UDF_FILE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4","UDF_FILE4"));

		// Aliased DEPT, not DEPARTMENT; readers of the result must use the short name.
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT","DEPT"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION","LOCATION"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL","RESOURCEURL"));

		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID","OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON","ICON"));

		// Aliased PTRX_LNAME so it does not collide with any resource column name in the flat
		// result.
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","PTRX_LNAME"));

		// Account custom columns take positional aliases A1 to A24 in a fixed order: CHAR1-9 are
		// A1-A9, LONG1-4 are A10-A13, DATE1-4 are A14-A17, SCHAR1-3 are A18-A20 and FILE1-4 are
		// A21-A24. Inserting a column in the middle shifts every later alias.
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1","A1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2","A2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3","A3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4","A4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5","A5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6","A6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7","A7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8","A8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9","A9"));

		// Numbering continues from the CHAR block, so COLUMN_LONG1 is A10, not A1.
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1","A10"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2","A11"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3","A12"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4","A13"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1","A14"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2","A15"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3","A16"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4","A17"));
		// A18 onward (the SCHAR and FILE columns) appear only in this method, not in
		// getPgsqlSuperResourceQuery2.
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1","A18"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2","A19"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3","A20"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1","A21"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2","A22"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3","A23"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4","A24"));
		// The only column taken from Ptrx_Password. It is aliased PTRX_NOTES, and
		// getPgsqlSuperResourceQuery2 does not select it.
		query.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION","PTRX_NOTES"));
		return query;
	}

	/**
	 * Same joins, USERID column and resource, OS and login columns as getPgsqlSuperResourceQuery1.
	 * The account aliases stop at A17, and neither the SCHAR or FILE account columns nor
	 * PTRX_NOTES are selected. Any change to the shared part must be made in both methods to keep
	 * the aliases aligned.
	 */
	public static SelectQuery getPgsqlSuperResourceQuery2(long userId){
		Table resTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery query = new SelectQueryImpl(resTable);

		Join joinAcc = new Join(resTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
		query.addJoin(joinAcc);

		// Ptrx_Password is joined here as in getPgsqlSuperResourceQuery1, though no column from it
		// is selected in this method.
		Join joinPass = new Join(resTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
		query.addJoin(joinPass);

		Join joinSystemMembers = new Join(resTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
		query.addJoin(joinSystemMembers);

		Join joinSystem = new Join(resTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
		query.addJoin(joinSystem);

		Join joinOwner = new Join(resTable, Table.getTable("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);
		query.addJoin(joinOwner);


		// As in getPgsqlSuperResourceQuery1, userId only becomes the constant USERID column typed
		// BIGINT.
		Column userIdCol = Column.createFunction("DUMMY_COL",new Object[]{userId});
		userIdCol.setType(Types.BIGINT);
		userIdCol.setColumnAlias("USERID");
		query.addSelectColumn(userIdCol);

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","RESOURCEID"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC","RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME","DOMAINNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS","IPADDRESS"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1","UDF_LONG1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2","UDF_LONG2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3","UDF_LONG3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4","UDF_LONG4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1","UDF_CHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2","UDF_CHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3","UDF_CHAR3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4","UDF_CHAR4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5","UDF_CHAR5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6","UDF_CHAR6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7","UDF_CHAR7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8","UDF_CHAR8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9","UDF_CHAR9"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1","UDF_SCHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2","UDF_SCHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3","UDF_SCHAR3"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1","UDF_DATE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2","UDF_DATE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3","UDF_DATE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4","UDF_DATE4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1","UDF_FILE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2","UDF_FILE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3","UDF_FILE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4","UDF_FILE4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT","DEPT"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION","LOCATION"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL","RESOURCEURL"));

		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID","OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON","ICON"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","PTRX_LNAME"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1","A1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2","A2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3","A3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4","A4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5","A5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6","A6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7","A7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8","A8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9","A9"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1","A10"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2","A11"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3","A12"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4","A13"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1","A14"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2","A15"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3","A16"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4","A17"));
		// Ends at A17 (COLUMN_DATE4). A caller expecting A18 to A24 or PTRX_NOTES must use
		// getPgsqlSuperResourceQuery1.
		return query;
	}

}
