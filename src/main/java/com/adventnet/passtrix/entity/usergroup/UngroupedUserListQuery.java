/*
 * Builds a query listing users who have no matched row in Ptrx_UserGroupMembers, each with the
 * role name translated for languageId, login name, e-mail and a composed full name. An inner query
 * rooted at AaaLogin does all joins and filtering. That query is then wrapped as the derived table
 * UnGroupedUserList, and an outer query selects its four aliased columns. On any exception the
 * message is logged and null is returned.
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

public class UngroupedUserListQuery {
	
	private static final Logger LOGGER = Logger.getLogger(UngroupedUserListQuery.class.getName());

	public static SelectQuery getUnGroupedUserListViewSQLQuery(Long languageId) {
		try {
			// Every join names AaaLogin as its left table; contact info and group membership use
			// join type 1, and the rest use join type 2.
			SelectQuery query = new SelectQueryImpl(new Table("AaaLogin","AaaLogin"));
			query.addJoin(new Join(new Table("AaaLogin","AaaLogin"),new Table("AaaAccount","AaaAccount"),new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"),Column.getColumn("AaaAccount", "LOGIN_ID"),0),2));
			query.addJoin(new Join(new Table("AaaLogin","AaaLogin"),new Table("AaaAuthorizedRole","AaaAuthorizedRole"),new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"),Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"),0),2));
			query.addJoin(new Join(new Table("AaaLogin","AaaLogin"),new Table("AaaRole","AaaRole"),new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"),Column.getColumn("AaaRole", "ROLE_ID"),0),2));
			query.addJoin(new Join(new Table("AaaLogin","AaaLogin"),new Table("Ptrx_LanguageMapping","Ptrx_LanguageMapping"),new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"),0),2));
			query.addJoin(new Join(new Table("AaaLogin","AaaLogin"),new Table("AaaUserContactInfo","AaaUserContactInfo"),new Criteria(Column.getColumn("AaaLogin", "USER_ID"),Column.getColumn("AaaUserContactInfo","USER_ID"),0),1));
			query.addJoin(new Join(new Table("AaaLogin","AaaLogin"),new Table("AaaContactInfo","AaaContactInfo"),new Criteria(Column.getColumn("AaaUserContactInfo","CONTACTINFO_ID"),Column.getColumn("AaaContactInfo","CONTACTINFO_ID"),0),1));
			query.addJoin(new Join(new Table("AaaLogin","AaaLogin"),new Table("AaaUser","AaaUser"),new Criteria(Column.getColumn("AaaLogin", "USER_ID"),Column.getColumn("AaaUser", "USER_ID"),0),2));
			// Membership rows are matched on USERID alone, with no group condition, so membership
			// in any group counts.
			query.addJoin(new Join(new Table("AaaLogin","AaaLogin"),new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"),new Criteria(Column.getColumn("AaaLogin", "USER_ID"),Column.getColumn("Ptrx_UserGroupMembers","USERID"),0),1));
			query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE","ROLENAME"));
			query.addSelectColumn(Column.getColumn("AaaLogin", "NAME","USERNAME" ));
			query.addSelectColumn(Column.getColumn("AaaContactInfo","EMAILID","EMAILID"));
			// COALESCE yields MIDDLE_NAME when it is not null and FIRST_NAME otherwise; this
			// column and the CONCAT_WS below are both given the NCHAR data type and a matching
			// type code.
			Column coalesce1 = Column.createFunction("COALESCE", new Object[]{Column.getColumn("AaaUser","MIDDLE_NAME"),Column.getColumn("AaaUser","FIRST_NAME")});
			coalesce1.setDataType("NCHAR");//No I18N
			coalesce1.setType(-15);//No I18N
			// FULLNAME joins the COALESCE result and LAST_NAME with one space: FIRST_NAME Ann,
			// MIDDLE_NAME null and LAST_NAME Lee give Ann Lee, while MIDDLE_NAME Marie gives Marie
			// Lee.
			Column concat = Column.createFunction("CONCAT_WS", new Object[]{" ", coalesce1, Column.getColumn("AaaUser","LAST_NAME")});//No I18N
			concat.setDataType("NCHAR");//No I18N
			concat.setType(-15);
			concat.setColumnAlias("FULLNAME");//No I18N
			query.addSelectColumn(concat);
			// Keeps the languageId translation and only rows where no membership row supplied a
			// USERID.
			query.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"),languageId,0).and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers","USERID"),null,0)));
			String tableName="UnGroupedUserList";
			// The outer query reads the inner aliases by name, so ROLENAME, USERNAME, EMAILID and
			// FULLNAME must stay in step with the aliases set above.
			SelectQuery derivedQuery = new SelectQueryImpl(new DerivedTable(tableName,query));
			derivedQuery.addSelectColumn(Column.getColumn(tableName, "ROLENAME","ROLENAME"));
			derivedQuery.addSelectColumn(Column.getColumn(tableName, "USERNAME","USERNAME"));
			derivedQuery.addSelectColumn(Column.getColumn(tableName, "EMAILID","EMAILID"));
			derivedQuery.addSelectColumn(Column.getColumn(tableName, "FULLNAME","FULLNAME"));
			return derivedQuery;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getUnGroupedUserListViewSQLQuery(): ",e.getMessage());
		}
		return null;
	}
}
