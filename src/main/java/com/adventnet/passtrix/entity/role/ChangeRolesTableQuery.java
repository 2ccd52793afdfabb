/*
 * Builds a query of user login details, each with the user's role name and its translation into
 * one language. Starting from AaaLogin, it inner-joins the user, user details, account, authorized
 * role, role, language mapping and contact tables in a chain. It selects name, login, role,
 * domain, department, location and email columns, and filters the translations by languageId.
 * Duplicate rows are removed, and any exception during construction is logged and yields null.
 */
package com.adventnet.passtrix.entity.role;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangeRolesTableQuery {

	private static final Logger LOGGER = Logger.getLogger(ChangeRolesTableQuery.class.getName());

	/**
	 * Returns null instead of throwing when query construction fails, so callers must test the
	 * result.
	 */
	public static SelectQuery getChangeRolesTableViewSQLQuery(Long languageId) {
		
		try {
			SelectQuery userList = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
		
			// Each join below names AaaLogin as its left table, while its criteria carry the real
			// link columns. Each criteria uses only tables joined earlier, so keep the join order
			// when adding or moving joins. Comparison 0 is an equality test.
			Column cl1 = Column.getColumn("AaaUser", "USER_ID");
			Column cl2 = Column.getColumn("AaaLogin", "USER_ID");
			Criteria cr1 = new Criteria(cl1, cl2, 0);
			Join authorizedRoleJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), cr1, Join.INNER_JOIN);
			userList.addJoin(authorizedRoleJoin);
			
			// Ptrx_UserDetails is matched through AaaUser.USER_ID. Because this is an inner join,
			// a user with no details row is left out of the result entirely.
			Column aaaUserLoginCol = Column.getColumn("AaaUser", "USER_ID");
			Column ptrxUserDetailsLoginCol = Column.getColumn("Ptrx_UserDetails", "USERID");
			Criteria userRoleCriteria = new Criteria(aaaUserLoginCol, ptrxUserDetailsLoginCol, 0);
			Join userDetailsJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserDetails", "Ptrx_UserDetails"), userRoleCriteria, Join.INNER_JOIN);
			userList.addJoin(userDetailsJoin);

			Column aaaLoginLoginCol = Column.getColumn("AaaAccount", "LOGIN_ID");
			Column ptrxLoginCol = Column.getColumn("AaaLogin", "LOGIN_ID");
			Criteria loginCriteria = new Criteria(aaaLoginLoginCol, ptrxLoginCol, 0);
			Join loginJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), loginCriteria, Join.INNER_JOIN);
			userList.addJoin(loginJoin);

			Column aaaAccAccCol = Column.getColumn("AaaAccount", "ACCOUNT_ID");
			Column ptrxAccAccCol = Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID");
			Criteria accIDCriteria = new Criteria(aaaAccAccCol, ptrxAccAccCol, 0);
			Join accIDJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), accIDCriteria, Join.INNER_JOIN);
			userList.addJoin(accIDJoin);

			Column aaaAuthRoleCol = Column.getColumn("AaaAuthorizedRole", "ROLE_ID");
			Column ptrxLanguageMapRoleCol = Column.getColumn("AaaRole", "ROLE_ID");
			Criteria roleIDCriteria = new Criteria(aaaAuthRoleCol, ptrxLanguageMapRoleCol, 0);
			Join roleIDJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), roleIDCriteria, Join.INNER_JOIN);
			userList.addJoin(roleIDJoin);

			// Roles are matched to translations by comparing the role NAME with BASELANGUAGE, so a
			// role without a mapping row drops all of its users from the list.
			Column aaaRoleNameCol = Column.getColumn("AaaRole", "NAME");
			Column ptrxLanguageMapBaseLangCol = Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE");
			Criteria roleNameCriteria = new Criteria(aaaRoleNameCol, ptrxLanguageMapBaseLangCol, 0);
			Join baseLanguageJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), roleNameCriteria, Join.INNER_JOIN);
			userList.addJoin(baseLanguageJoin);
			
			// join AaaUserContactInfo
			Column userCol = Column.getColumn("AaaUser", "USER_ID");
	        Column userconCol = Column.getColumn("AaaUserContactInfo", "USER_ID");
	        Criteria userconCri = new Criteria(userCol, userconCol, 0);
	        Join userconJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), userconCri, Join.INNER_JOIN);
	        userList.addJoin(userconJoin);
	        
	        // Contact info is reached through two inner joins. Users without a contact record are
	        // excluded, and a user with several contact records returns one row for each distinct
	        // email.
	        Column userconinfoCol = Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID");
	        Column coninfoCol = Column.getColumn("AaaContactInfo", "CONTACTINFO_ID");
	        Criteria coninfoCri = new Criteria(userconinfoCol, coninfoCol, 0);
	        Join coninfoJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), coninfoCri, Join.INNER_JOIN);
	        userList.addJoin(coninfoJoin);        

			// DISTINCT removes rows that repeat every selected value, such as duplicates from the
			// join chain. A user who holds two roles still yields two rows, because ROLENAME
			// differs between them.
			userList.setDistinct(true);
			Column c1 =  Column.getColumn("AaaUser", "FIRST_NAME","FIRST_NAME");
			userList.addSelectColumn(c1);
			
			Column c2 =  Column.getColumn("AaaUser", "MIDDLE_NAME","MIDDLE_NAME");
			userList.addSelectColumn(c2);
			
			Column c3 =  Column.getColumn("AaaUser", "LAST_NAME","LAST_NAME");
			userList.addSelectColumn(c3);

			Column c12 =  Column.getColumn("AaaUser", "DESCRIPTION","DESCRIPTION");
			userList.addSelectColumn(c12);
			
			Column c4 =  Column.getColumn("AaaLogin", "USER_ID","USER_ID");
			userList.addSelectColumn(c4);
					
			// The third argument is the result alias. AaaLogin.NAME and AaaRole.NAME are aliased
			// LOGINNAME and ROLENAME, so the two NAME columns stay separate in the result.
			Column c5 =  Column.getColumn("AaaLogin", "NAME","LOGINNAME");
			userList.addSelectColumn(c5);
			
			Column c6 =  Column.getColumn("AaaRole", "NAME","ROLENAME");
			userList.addSelectColumn(c6);
			
			Column c7 =  Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE","ROLEDISPLAYNAME");
			userList.addSelectColumn(c7);
			
			Column c8 =  Column.getColumn("AaaLogin", "DOMAINNAME","DOMAINNAME");
			userList.addSelectColumn(c8);
			
			Column c9 =  Column.getColumn("Ptrx_UserDetails", "DEPT","DEPT");
			userList.addSelectColumn(c9);
			
			Column c10 =  Column.getColumn("Ptrx_UserDetails", "LOCATION","LOCATION");
			userList.addSelectColumn(c10);
			
			Column c11 =  Column.getColumn("AaaContactInfo", "EMAILID","EMAILID");
			userList.addSelectColumn(c11);
			
			Column ptrxLanguageMapLangCol = Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID");
			// The language filter is the only criteria, so each role contributes only its
			// translation rows for this language id. A language id with no mapping rows makes the
			// query return nothing.
			Criteria languageCriteria = new Criteria(ptrxLanguageMapLangCol, languageId, 0);
			userList.setCriteria(languageCriteria);
			
			return userList;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getChangeRolesTableViewSQLQuery(): ", e.getMessage());
			return null;
		}
	}
}
