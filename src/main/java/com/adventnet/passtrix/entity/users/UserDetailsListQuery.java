/*
 * Builds, without running it, a query for one login's details in one language: login name,
 * translated role name, a composed full name, user id, creation time and email. Inner joins walk
 * from AaaLogin through account, authorized role and role to the language mapping keyed by the
 * role name, and also to AaaUser. Contact tables are left-joined so a user without contact info
 * still appears. The filtered query is wrapped as a derived table whose six aliases the outer
 * select re-exposes; on any exception the method logs and returns null.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserDetailsListQuery {

	private static final Logger LOGGER = Logger.getLogger(UserDetailsListQuery.class.getName());

	public static SelectQuery getQuery(Long languageId, Long userId) {
		try {

			Table loginTable = new Table("AaaLogin", "AaaLogin");
			SelectQuery query = new SelectQueryImpl(loginTable);
			// Each of these joins uses in its condition the table joined just before it (account,
			// then authorized role, then role, then language mapping), so this order must be kept.
			query.addJoin(new Join(loginTable, new Table("AaaAccount", "AaaAccount"),
					new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"),
							QueryConstants.EQUAL),
					Join.INNER_JOIN));
			// One row is produced per authorized role of the account, so a user with two roles
			// yields two rows.
			query.addJoin(new Join(loginTable, new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),
					new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"),
							Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), QueryConstants.EQUAL),
					Join.INNER_JOIN));
			query.addJoin(new Join(loginTable, new Table("AaaRole", "AaaRole"),
					new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"),
							Column.getColumn("AaaRole", "ROLE_ID"), QueryConstants.EQUAL),
					Join.INNER_JOIN));
			// Role NAME is matched to BASELANGUAGE, so ROLE comes out as the role name translated
			// into languageId.
			query.addJoin(new Join(loginTable, new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
					new Criteria(Column.getColumn("AaaRole", "NAME"),
							Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), QueryConstants.EQUAL),
					Join.INNER_JOIN));
			query.addJoin(new Join(loginTable, new Table("AaaUser", "AaaUser"),
					new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"),
							QueryConstants.EQUAL),
					Join.INNER_JOIN));
			// These are left joins: when a user has no contact rows, EMAILID is null but the
			// user's row is kept.
			query.addJoin(new Join(loginTable, new Table("AaaUserContactInfo", "AaaUserContactInfo"),
					new Criteria(Column.getColumn("AaaLogin", "USER_ID"),
							Column.getColumn("AaaUserContactInfo", "USER_ID"), QueryConstants.EQUAL),
					Join.LEFT_JOIN));
			query.addJoin(new Join(loginTable, new Table("AaaContactInfo", "AaaContactInfo"),
					new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"),
							Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), QueryConstants.EQUAL),
					Join.LEFT_JOIN));
			query.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
			// Uses MIDDLE_NAME when it is non-null, otherwise FIRST_NAME.
			Column firstName = Column.createFunction("COALESCE",
					new Object[] { Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME") });
			firstName.setType(1);
			Column lastName = Column.createFunction("COALESCE",
					new Object[] { Column.getColumn("AaaUser", "LAST_NAME"), "" });
			lastName.setType(1);
			// For example, MIDDLE_NAME null, FIRST_NAME "A" and LAST_NAME null give "A" + "" =
			// "A". With MIDDLE_NAME "B" and LAST_NAME "C" the result is "BC".
			Column fullName = Column.createFunction("CONCAT", new Object[] { firstName, lastName });
			fullName.setType(1);
			fullName.setColumnAlias("FULLNAME");
			query.addSelectColumn(fullName);
			query.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
			query.addSelectColumn(Column.getColumn("AaaUser", "CREATEDTIME", "CREATEDTIME"));
			query.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAILID"));

			// Both filters are ANDed: the requested language and the single login USER_ID.
			Criteria criteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId,
					QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, QueryConstants.EQUAL));
			query.setCriteria(criteria);
			String alias = "Ptrx_UsrGrpResGrp";
			// Outer columns refer to the inner aliases NAME, ROLE, FULLNAME, USERID, CREATEDTIME
			// and EMAILID, so renaming one inside requires renaming it here too.
			SelectQuery derivedQuery = new SelectQueryImpl(new DerivedTable(alias, query));
			derivedQuery.addSelectColumn(Column.getColumn(alias, "NAME", "NAME"));
			derivedQuery.addSelectColumn(Column.getColumn(alias, "ROLE", "ROLE"));
			derivedQuery.addSelectColumn(Column.getColumn(alias, "FULLNAME", "FULLNAME"));
			derivedQuery.addSelectColumn(Column.getColumn(alias, "USERID", "USERID"));
			derivedQuery.addSelectColumn(Column.getColumn(alias, "CREATEDTIME", "CREATEDTIME"));
			derivedQuery.addSelectColumn(Column.getColumn(alias, "EMAILID", "EMAILID"));

			return derivedQuery;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", ex.getMessage());
			return null;
		}
	}
}
