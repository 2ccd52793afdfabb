/*
 * Builds, without running it, a two-level query that lists the users currently logged in under one
 * role, with names and role shown in a chosen language. The inner query joins login, account,
 * session, user, role and language-mapping tables, keeps only ACTIVE sessions, and groups them so
 * each user yields one row with their latest session open time and session count. The outer query
 * wraps that result as the derived table PTRX_LOGEDINDETAIL and re-exposes its six aliased
 * columns. Any exception during construction is logged and turns into a null return.
 */
package com.adventnet.passtrix.entity.role;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoleBasedUserLoggedInListQuery {
	
	private static final Logger LOGGER =  Logger.getLogger(RoleBasedUserLoggedInListQuery.class.getName());
	
	/**
	 * This method will be used to construct SelectQuery for listing the logged in
	 * users of a role
	 * @param baseLanguageId
	 * @param baseLanguageName
	 * @return SelectQuery
	 */
	public static SelectQuery getRoleBasedUserLoggedInViewSQLQuery(Long baseLanguageId, String baseLanguageName) {
		// A null role name skips this step entirely. Otherwise every plus sign becomes a space, so
		// "a+b" becomes "a b", and the result goes through ClientUtil escaping before it is used
		// as the role-name filter value.
		if(baseLanguageName!=null) {
			baseLanguageName=baseLanguageName.replace("+", " ");
			baseLanguageName=ClientUtil.checkAndEscapeSQLValueString(baseLanguageName);//No I18N
			}
		try {
			// Each join condition refers to a table added by an earlier join, so the order of
			// these joins matters. AaaAccSession and AaaAuthorizedRole both match on AaaAccount,
			// AaaRole needs AaaAuthorizedRole, and the language mapping matches AaaRole.NAME
			// against BASELANGUAGE.
			SelectQuery innerQry = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
			innerQry.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), 
					new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 
					 0), 2));
			innerQry.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccSession", "AaaAccSession"), 
					new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), Column.getColumn("AaaAccount", "ACCOUNT_ID"), 
					 0), 2));
			innerQry.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), 
					new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"),
					 0), 2));
			innerQry.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), 
					new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 
					 0), 2));
			innerQry.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), 
					new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"),
					 0), 2));
			innerQry.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), 
					new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 
					 0), 2));
			
			// MAX over session open times leaves one value per grouped user. For example, three
			// ACTIVE sessions opened at 100, 250 and 180 give LOGEDINTIME 250. The explicit BIGINT
			// type tells the query layer what the aggregate returns.
			Column loggedintimeCol = Column.getColumn("AaaAccSession","OPENTIME");
			loggedintimeCol = loggedintimeCol.maximum();
			loggedintimeCol.setDataType("BIGINT"); //No I18N
			loggedintimeCol.setType(Types.BIGINT);
			loggedintimeCol.setColumnAlias("LOGEDINTIME"); //No I18N
			
			innerQry.addSelectColumn(loggedintimeCol);
			innerQry.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID","USERID")); //No I18N
			innerQry.addSelectColumn(Column.getColumn("AaaLogin", "NAME","USERNAME")); //No I18N
			
			Column midname = Column.getColumn("AaaUser", "MIDDLE_NAME"); //No I18N
			Column firstnamecol = Column.getColumn("AaaUser","FIRST_NAME"); //No I18N
			// The first part of FULLNAME is MIDDLE_NAME when it is not null, otherwise FIRST_NAME,
			// and it is joined to LAST_NAME with a space. With first "Ann", no middle name and
			// last "Lee", this gives "Ann Lee"; with middle name "B" it gives "B Lee".
			midname = Column.createFunction("COALESCE", new Object[]{midname,firstnamecol}); //No I18N
			midname.setDataType("NCHAR"); //No I18N
			midname.setType(Types.NCHAR);
			Column lastName = Column.getColumn("AaaUser", "LAST_NAME"); //No I18N
			Column requestername = Column.createFunction("CONCAT_WS", new Object[]{" ",midname,lastName}); //No I18N
			requestername.setDataType("NCHAR"); //No I18N
			requestername.setType(Types.NCHAR);
			requestername.setColumnAlias("FULLNAME"); //No I18N
	
			innerQry.addSelectColumn(requestername);
			innerQry.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping",
					"TRANSLATEDLANGUAGE", "ROLE")); //No I18N
		
			// Counting SESSION_ID per group gives SESSIONCOUNT, the number of ACTIVE sessions that
			// survive the filters; the three sessions in the example above give 3.
			Column sessioncolumn = Column.getColumn("AaaAccSession", "SESSION_ID");
			sessioncolumn = sessioncolumn.count();
			sessioncolumn.setDataType("BIGINT"); //No I18N
			sessioncolumn.setType(Types.BIGINT);
			sessioncolumn.setColumnAlias("SESSIONCOUNT");//No I18N
			innerQry.addSelectColumn(sessioncolumn);
			
			// All three conditions must hold: the mapping row belongs to the requested language,
			// the session is ACTIVE, and the role's base name equals the prepared
			// baseLanguageName.
			Criteria crit = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), baseLanguageId, 0);
			Criteria stsCriteria = new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0);
			Criteria roleCriteria= new Criteria(Column.getColumn("AaaRole", "NAME"), baseLanguageName, 0);
            crit=crit.and(stsCriteria).and(roleCriteria);
			innerQry.setCriteria(crit);
			
			// Every selected column that is not an aggregate must appear here. Both MIDDLE_NAME
			// and FIRST_NAME are listed because the FULLNAME expression reads both. With this
			// grouping, the aggregates collapse each user's sessions into one row.
			List<GroupByColumn> groupByColumnList = new ArrayList<GroupByColumn>();
			groupByColumnList.add(new GroupByColumn(Column.getColumn("AaaLogin", "USER_ID"),false));
			groupByColumnList.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"),false));
			groupByColumnList.add(new GroupByColumn(Column.getColumn("AaaUser", "MIDDLE_NAME"),false));
			groupByColumnList.add(new GroupByColumn(Column.getColumn("AaaUser", "FIRST_NAME"),false));
			groupByColumnList.add(new GroupByColumn(Column.getColumn("AaaUser", "LAST_NAME"),false));
			groupByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"),false));
			innerQry.setGroupByClause(new GroupByClause(groupByColumnList));
			
			String tablealiasName = "PTRX_LOGEDINDETAIL";
			// Wrapping the grouped query as a derived table lets the outer query, and anything
			// later added to it, refer to LOGEDINTIME, FULLNAME and the other aliases as plain
			// columns.
			SelectQuery sQuery = new SelectQueryImpl(new DerivedTable(tablealiasName, innerQry));
			
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "LOGEDINTIME","LOGEDINTIME"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "USERID","USERID")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "USERNAME","USERNAME")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "FULLNAME","FULLNAME")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "ROLE","ROLE")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "SESSIONCOUNT","SESSIONCOUNT"));
			return sQuery;
		} catch (Exception e) {
			// Only the exception message is logged. The method then returns null, so callers have
			// to handle a null query.
			LOGGER.log(Level.SEVERE, "Exception occurred at getRoleBasedUserLoggedInViewSQLQuery(): ", e.getMessage());
			return null;
		}

	}
}
