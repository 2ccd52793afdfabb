/*
 * Builds two member-list queries over the user-group, membership, login, account, role,
 * language-mapping, user and contact tables: one for exporting members of every group and one for
 * viewing a single group's members. Both chain joins from group membership through login and
 * account to role, translate the role name for one language, and build a display name from the
 * user's name columns. The export query wraps its inner select in a derived table and re-selects
 * the aliased columns, while the single-group query returns its select directly. Each call builds
 * a new query, and any exception is logged and turned into a null return.
 */
package com.adventnet.passtrix.entity.usergroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGroupMemberListQuery {
	private static final Logger LOGGER = Logger.getLogger(UserGroupMemberListQuery.class.getName());
	
	/**
	 * Returns one row per membership and role across all groups, with ROLE taken from
	 * Ptrx_LanguageMapping for languageId. Type 2 joins drop a member whose role name has no
	 * mapping row in that language, or who lacks a login, account or user row.
	 */
	public static SelectQuery getXlsUserGroupMemberListViewSQLQuery(final Long languageId) {
		try {
			SelectQuery mainSelectQuery = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
			// Every join here names Ptrx_UserGroup as its left table, but each criterion links the
			// new table to one joined earlier. The joins must therefore keep this order: members,
			// login, account, authorized role, role, language mapping, user, contact.
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"),Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("AaaLogin", "AaaLogin"),new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"),Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("AaaAccount", "AaaAccount"),new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"),Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"),Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("AaaRole", "AaaRole"),new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"),Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),new Criteria(Column.getColumn("AaaRole", "NAME"),Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("AaaUser", "AaaUser"),new Criteria(Column.getColumn("AaaLogin", "USER_ID"),Column.getColumn("AaaUser", "USER_ID"), 0), 2));
			// Type 1 is used here and on the next join, unlike type 2 above, so members without
			// contact rows are kept and their EMAILID comes back null instead of the row
			// disappearing.
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("AaaUserContactInfo", "AaaUserContactInfo"),new Criteria(Column.getColumn("AaaLogin", "USER_ID"),Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 1));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("AaaContactInfo", "AaaContactInfo"),new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"),Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 1));
			mainSelectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME","GNAME"));
			mainSelectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC","GDESC"));
			mainSelectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME","NAME"));
			mainSelectQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE","ROLE"));
			// COALESCE takes MIDDLE_NAME when it is not null and FIRST_NAME otherwise, so FULLNAME
			// never holds both. With MIDDLE_NAME null, FIRST_NAME 'A' and LAST_NAME 'C', CONCAT_WS
			// gives 'A C'; with MIDDLE_NAME 'B' it gives 'B C'.
			final Column middleName = Column.createFunction("COALESCE", new Object[]{ Column.getColumn("AaaUser", "MIDDLE_NAME"),Column.getColumn("AaaUser", "FIRST_NAME"),});
			middleName.setDataType("NCHAR");
			// -15 is java.sql.Types.NCHAR, which matches the NCHAR data type set above so the
			// function result is typed as a national character string.
			middleName.setType(-15);
			final Column fullName = Column.createFunction("CONCAT_WS", new Object[]{" ", middleName,Column.getColumn("AaaUser", "LAST_NAME")});
			fullName.setDataType("NCHAR");
			fullName.setType(-15);
			fullName.setColumnAlias("FULLNAME");
			mainSelectQuery.addSelectColumn(fullName);
			mainSelectQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID","USERID"));
			mainSelectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID","EMAILID"));
			mainSelectQuery.addSelectColumn(Column.getColumn("AaaUser", "CREATEDTIME","CREATEDDATE"));
			// Only the language filter applies, so the export covers every group. Because the
			// language mapping is joined on role name, a member holding several roles yields one
			// row per role.
			mainSelectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));
			// The inner select becomes a derived table aliased Ptrx_UserGroupMembers. The outer
			// columns refer to the inner aliases GNAME, GDESC, NAME, ROLE, FULLNAME, USERID,
			// EMAILID and CREATEDDATE, so renaming an alias above needs the same change below.
			Table derTable = new DerivedTable("Ptrx_UserGroupMembers", mainSelectQuery);
			SelectQuery completeQuery = new SelectQueryImpl(derTable);
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "GNAME","GNAME"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "GDESC","GDESC"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "NAME","NAME"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "ROLE","ROLE"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "FULLNAME","FULLNAME"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID","USERID"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "EMAILID","EMAILID"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "CREATEDDATE","CREATEDDATE"));
			return completeQuery;
		}
		catch (Exception ex) {
			// Callers receive null instead of a query here and must check for it before running
			// anything.
			LOGGER.log(Level.SEVERE,"Exception occurred at getXlsUserGroupMemberListViewSQLQuery(): ",ex.getMessage());
			return null;
		}
	}
	/**
	 * Returns the members of one group, userGroupId, without group name or description columns.
	 * Unlike the export query, it starts from Ptrx_UserGroupMembers, and each join names as its
	 * left table the table its criterion connects to.
	 */
	public static SelectQuery getUserGroupMemberListViewSQLQuery(final Long languageId, final Long userGroupId) {
		try {
			SelectQuery mainSelectQuery = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"),Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("AaaLogin", "AaaLogin"),new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"),Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"),new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"),Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("AaaAccount", "AaaAccount"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"),Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Table("AaaRole", "AaaRole"),new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"),Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("AaaRole", "AaaRole"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),new Criteria(Column.getColumn("AaaRole", "NAME"),Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"),new Criteria(Column.getColumn("AaaLogin", "USER_ID"),Column.getColumn("AaaUser", "USER_ID"), 0), 2));
			// As in the export query, type 1 keeps users without contact rows, leaving EMAILID
			// null for them.
			mainSelectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"),new Criteria(Column.getColumn("AaaLogin", "USER_ID"),Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 1));
			mainSelectQuery.addJoin(new Join(new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Table("AaaContactInfo", "AaaContactInfo"),new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"),Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 1));
			mainSelectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME","NAME"));
			mainSelectQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE","ROLE"));
			final Column middleName = Column.createFunction("COALESCE", new Object[]{ Column.getColumn("AaaUser", "MIDDLE_NAME"),Column.getColumn("AaaUser", "FIRST_NAME"),});
			middleName.setDataType("NCHAR");
			middleName.setType(-15);
			final Column fullName = Column.createFunction("CONCAT_WS", new Object[]{" ", middleName,Column.getColumn("AaaUser", "LAST_NAME")});
			fullName.setDataType("NCHAR");
			fullName.setType(-15);
			fullName.setColumnAlias("FULLNAME");
			mainSelectQuery.addSelectColumn(fullName);
			mainSelectQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID","USERID"));
			mainSelectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID","EMAILID"));
			mainSelectQuery.addSelectColumn(Column.getColumn("AaaUser", "CREATEDTIME","CREATEDDATE"));
			// Both filters are joined with AND: languageId selects the role translation, and
			// userGroupId limits the rows to that group's members.
			mainSelectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), userGroupId, 0)));
			return mainSelectQuery;
		}
		catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception occurred at getUserGroupMemberListViewSQLQuery(): ",ex.getMessage());
			return null;
		}
	}
}
