package com.adventnet.passtrix.oldquery;

import java.sql.Types;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

public class SPMPConstantsQuery
{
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
		// Every join passes the owner table as its left side, even where the ON clause compares
		// other tables. Join order still counts, because each ON clause may only use tables joined
		// before it.
		Table ownerTable = new Table("Ptrx_Owner", "Ptrx_Owner");
		SelectQuery selectQuery =new SelectQueryImpl(ownerTable);
		// INNER join: owner rows whose resource is gone are left out.
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Resource", "Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),QueryConstants.EQUAL),Join.INNER_JOIN));
		if (isConnectionTabView)
		{
			// Kept as a LEFT join, so resources with no association still show. No column from it
			// is selected, but each matching association can add another row.
			selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"),new Criteria(Column.getColumn("Ptrx_LSResAssociation","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		}
		// In this query the account join is LEFT, so resources with no account are still listed.
		// The password group query uses an INNER join here instead.
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Account", "Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		if(isUserFolderView)
		{
			selectQuery.addJoin(new Join("Ptrx_Resource", "Ptrx_UserFolderResourceMapper", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },  Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("Ptrx_Account", "Ptrx_UserFolderAccountMapper", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" },  Join.LEFT_JOIN));
			// Both mapper joins above must come before this one, since its ON clause reads
			// Ptrx_UserFolderResourceMapper as well as Ptrx_UserFolderAccountMapper. It is an
			// INNER join, so a row survives only if its account or its resource maps to the folder
			// whose ID equals folderId; everything outside that folder is dropped. folderId is
			// read only on this path.
			selectQuery.addJoin(new Join(new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper"), new Table("Ptrx_UserFolders", "Ptrx_UserFolders"), new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), QueryConstants.EQUAL).or((new Criteria(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), QueryConstants.EQUAL))).and(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderId, QueryConstants.EQUAL)),Join.INNER_JOIN));
		}
		// This join and the next are LEFT, so accounts with no stored password row stay in the
		// result with nulls.
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_PassBasedAuthen","PASSWDID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Password", "Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		// Reads Ptrx_ResourceSystemMembers.OSID, so it has to stay after the members join. The OS
		// type is null when a resource has no member row.
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		// The USERID test sits in the ON clause of a LEFT join, not in the WHERE criteria, so
		// accounts this user never accessed still appear, with a null time. Moving it to the WHERE
		// clause would drop them.
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"),new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID"),Column.getColumn("Ptrx_AccessedTime","ACCOUNTID"),QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Ptrx_AccessedTime","USERID"),Long.valueOf(userId),QueryConstants.EQUAL)),Join.LEFT_JOIN));

		// As the Javadoc says, the given userId is put on every row as a BIGINT under the USERID
		// alias, so rows still carry the user without a user table join.
		Column column = Column.createFunction("DUMMY_COL", new Object[]{userId});
		column.setType(Types.BIGINT);
		column.setColumnAlias("USERID");
		selectQuery.addSelectColumn(column);
		// The result is read by these aliases. Renaming one changes the column name the result
		// exposes; the C1 to C24 numbering maps the custom resource columns in a fixed order.
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID", "PTRX_RID"));
		// MAX over account columns means one value is picked across the joined accounts. In SQL
		// the plain select columns then need a GROUP BY before the query can run. The type and
		// alias are set by hand because an aggregate column has no table type of its own.
		column = Column.getColumn("Ptrx_Account","ACCOUNTID").maximum();
		column.setType(Types.BIGINT);
		column.setColumnAlias("PTRX_AID");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "PTRX_RNAME"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL", "PTRX_RURL"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC", "PTRX_DESC"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME","DOMAINNAME"));
		column = Column.getColumn("Ptrx_Account","LOGINNAME").maximum();
		column.setType(Types.CHAR);
		column.setColumnAlias("PTRX_LNAME");
		selectQuery.addSelectColumn(column);
		// PTRX_PWD is filled with a constant, not read from Ptrx_PassBasedAuthen, so this list
		// keeps the alias the password group query uses without selecting a password.
		column = Column.createFunction("DUMMY_COL", new Object[]{""});
		column.setType(Types.CHAR);
		column.setColumnAlias("PTRX_PWD");
		selectQuery.addSelectColumn(column);
		// The access type is the fixed "complete" here, while the password group query takes it
		// from the caller.
		column = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
		column.setType(Types.CHAR);
		column.setColumnAlias("PTRX_ATYPE");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM", "PTRX_OSTYPE"));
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
		return selectQuery;
	}
	
	/**
	 * Returns the PostgreSQL password group list query.
	 * 
	 * @return PostgreSQL password group list as <code>SelectQuery</code>
	 */
	public static SelectQuery getPgsqlPasswordGroupQuery(long userId, String accessType, Criteria accountCriteria)
	{
		// Same base joins as the super-admin query, but Resource and Account are both INNER joins,
		// so only resources that have at least one account are returned. It yields one row per
		// joined account, without aggregation. accessType is echoed on each row, and
		// accountCriteria is the only filter applied.
		Table ownerTable = new Table("Ptrx_Owner", "Ptrx_Owner");
		SelectQuery selectQuery =new SelectQueryImpl(ownerTable);
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Resource", "Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),QueryConstants.EQUAL),Join.INNER_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Account", "Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),QueryConstants.EQUAL),Join.INNER_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_PassBasedAuthen","PASSWDID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_Password", "Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		selectQuery.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),QueryConstants.EQUAL),Join.LEFT_JOIN));
		// As in the super-admin query, the user test stays in the ON clause so accounts the user
		// never opened are kept.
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
		// Unlike the super-admin query, this takes PTRX_PWD from the stored password column.
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_PassBasedAuthen","PASSWORD", "PTRX_PWD"));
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

		// The account custom columns follow the same order as C1 to C24, under an A prefix so they
		// don't clash with the resource aliases.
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

		// The caller's criteria is the only WHERE filter set here. All earlier conditions live in
		// the join clauses.
		selectQuery.setCriteria(accountCriteria);
		return selectQuery;
	}

}
