package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Holds a static builder for a query over owners, resources, accounts and their custom fields.
 */
public class SPMPConstantsQuery {
	/*
	 * Builds the query used to fetch PostgreSQL password records, joining the resource, account,
	 * password and access-time tables and adding the columns to select.
	 */
	public static SelectQuery getPgsqlPasswordQuery(long userId, String actionStr, Criteria resCri, Criteria accCri, boolean isConnectionTabView, boolean isFolderView, Long folderId, boolean isGlobalSearchView) {
		Table ownerTab = new Table("Ptrx_Owner", "Ptrx_Owner");
		SelectQuery selectQuery = new SelectQueryImpl(ownerTab);
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Owner",
				"RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
		if (isConnectionTabView) {
			// The criteria refer to Ptrx_Resource, so this join depends on the Ptrx_Resource join
			// above it.
			selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_LSResAssociation",
					"RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 1));
		}
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource",
				"RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
		if (isFolderView) {
			selectQuery.addJoin(new Join("Ptrx_Resource", "Ptrx_UserFolderResourceMapper", new String[] { "RESOURCEID" },
					new String[] { "RESOURCEID" }, 1));
			selectQuery.addJoin(new Join("Ptrx_Account", "Ptrx_UserFolderAccountMapper", new String[] { "ACCOUNTID" },
					new String[] { "ACCOUNTID" }, 1));
			// This join's criteria use Ptrx_UserFolderAccountMapper and
			// Ptrx_UserFolderResourceMapper, so it must stay after the two mapper joins above. A
			// row links to the folder through either mapper, and only the folder whose ID equals
			// folderId is matched, so folderId should be set whenever isFolderView is true.
			selectQuery.addJoin(new Join(new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper"), new Table("Ptrx_UserFolders", "Ptrx_UserFolders"), new Criteria(Column.getColumn(
					"Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0).or(new Criteria(
					Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0)).and(
					new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderId, 0)), 2));
		}
		// This join and the next compare against Ptrx_Account columns, so they must come after the
		// Ptrx_Account join.
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account",
				"PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account",
				"PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource",
				"RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
		// This join uses OSID from Ptrx_ResourceSystemMembers, so it must follow that table's
		// join.
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers",
				"OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
		// The userId test sits in the join condition, not in the final criteria. It limits which
		// access-time row is attached to an account instead of filtering accounts in the WHERE
		// clause.
		selectQuery.addJoin(new Join(ownerTab, new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"), new Criteria(Column.getColumn("Ptrx_Account",
				"ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn(
				"Ptrx_AccessedTime", "USERID"), userId, 0)), 1));
		// The caller's userId is added to every row as a constant column aliased USERID. -5 is the
		// java.sql.Types code for BIGINT, which matches the long value.
		Column userIdCol = Column.createFunction("DUMMY_COL", new Object[] { userId });
		userIdCol.setType(-5);
		userIdCol.setColumnAlias("USERID");
		selectQuery.addSelectColumn(userIdCol);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
		// PTRX_PWD is a constant column, not a value read from Ptrx_Password, so this query
		// returns no stored password. Type 1 is the java.sql.Types code for CHAR.
		Column passCol = Column.createFunction("DUMMY_COL", new Object[] { "" });
		passCol.setType(1);
		passCol.setColumnAlias("PTRX_PWD");
		selectQuery.addSelectColumn(passCol);
		// actionStr is repeated as a constant on every row under PTRX_ATYPE.
		Column userActionCol = Column.createFunction("DUMMY_COL", new Object[] { actionStr });
		userActionCol.setType(1);
		userActionCol.setColumnAlias("PTRX_ATYPE");
		selectQuery.addSelectColumn(userActionCol);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
		// Callers read these columns by alias, so renaming an alias changes the result for them.
		// The numbering runs in blocks: CHAR1-9 become C1-C9, LONG1-4 become C10-C13, DATE1-4
		// become C14-C17, SCHAR1-3 become C18-C20 and FILE1-4 become C21-C24. For example,
		// COLUMN_DATE2 is C15. The Ptrx_Account columns follow the same pattern with A1-A24.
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
		// The SAP_* columns exist only when isGlobalSearchView is true. Code reading those aliases
		// must only do so for global-search results.
		if (isGlobalSearchView) {
			selectQuery.addJoin(new Join("Ptrx_Resource", "Ptrx_SAPLogonResourceAttribute", new String[] { "RESOURCEID" },
					new String[] { "RESOURCEID" }, 1));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "RESOURCEID", "SAP_RES_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "SID", "SAP_SYSTEM_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "CLIENT", "SAP_CLIENT"));
		}
		// accCri and resCri are joined with OR, so a row is returned when it matches either one.
		// accCri must not be null, because or() is called on it.
		selectQuery.setCriteria(accCri.or(resCri));
		return selectQuery;
	}
}
