/*
 * Builds, without running it, a query that lists Active Directory sync schedules for one domain
 * and import type, merging schedules stored per group with schedules stored per organisational
 * unit. Two branch queries with the same column layout are built: one over
 * Ptrx_ActiveDirectoryGroupSyncDetails, one over Ptrx_ActiveDirectoryOUSyncDetails. Each branch
 * adds the owner's login name, the role's translated language name and a group name. The two are
 * joined by a union and wrapped in an outer query that applies the domain and import-type filter
 * to the merged rows. Both parameters and languageId end up only as criteria values, so nothing is
 * read from the database here.
 */
package com.adventnet.passtrix.entity.activedirectory;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class ADUserSyncScheduleDetailView 
 */

public class ADUserSyncScheduleDetailView{

	/**
	 * Used only by the catch block, which logs at SEVERE when building the query fails.
	 */
	private static final Logger LOGGER = Logger.getLogger(ADUserSyncScheduleDetailView.class.getName());

	/**
	 * This method creates SelectQuery to list the AD User Sync Schedule Details
	 * @param languageId, language Id
	 * @param domainId, domain Id
	 * @param importType, import Type
	 * @return Sync Schedule Details
	 */
	public static SelectQuery getADUserSyncScheduleDetailViewSQLQuery(String languageId, Long domainId, String importType)
	{
		// Any exception raised while building is caught below and turned into a null return, so
		// callers must check for null rather than expect an exception.
		try
		{
			SelectQuery query = null;
			// The first branch reads group-based schedules; Ptrx_Role, Ptrx_SupportedLanguages,
			// Ptrx_LanguageMapping and AaaLogin are joined onto it.
			Table ptrx_ActiveDirectoryGroupSyncDetails = new Table("Ptrx_ActiveDirectoryGroupSyncDetails", "Ptrx_ActiveDirectoryGroupSyncDetails");
			SelectQuery query1 = new SelectQueryImpl(ptrx_ActiveDirectoryGroupSyncDetails);
			query1.addJoin(new Join(ptrx_ActiveDirectoryGroupSyncDetails, 
					new Table("Ptrx_Role", "Ptrx_Role"), new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "ROLEID"), 0), 1));
			query1.addJoin(new Join(ptrx_ActiveDirectoryGroupSyncDetails, 
					new Table("Ptrx_SupportedLanguages", "Ptrx_SupportedLanguages"), new Criteria(Column.getColumn("Ptrx_SupportedLanguages", "LANGUAGEID"), Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "LANGUAGEID"), 0), 1));
			// This join condition refers to Ptrx_Role.ROLENAME, so it depends on the Ptrx_Role
			// join added above; the matching mapping row supplies the translated DISPLAYNAME for
			// the role name.
			query1.addJoin(new Join(ptrx_ActiveDirectoryGroupSyncDetails, 
					new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), Column.getColumn("Ptrx_Role", "ROLENAME"), 0), 2));
			query1.addJoin(new Join(ptrx_ActiveDirectoryGroupSyncDetails, 
					new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID"), 0), 2));
			// Columns are added in a fixed order that query2 repeats exactly, because a union
			// lines up its branches by position; adding or moving a column in one branch only
			// would shift every later column in the merged result.
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "DUMMY_ID"));
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"));
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"));
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "DAYS"));
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "HOURS"));
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "MINS"));
			// NAMEINPMP turns GROUP_ID into a group name through correlated subqueries. Rows whose
			// IMPORTTYPE is tested against 0 take the name from Ptrx_UserGroup, and all other rows
			// take it from Ptrx_ResourceGroup. For example, a row with IMPORTTYPE 0 and GROUP_ID 5
			// shows the Ptrx_UserGroup name whose USERGROUPID is 5.
			CaseExpression nameInPMPCaseExp = new CaseExpression("NAMEINPMP");
			SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"));
			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), 0));
			nameInPMPCaseExp.addWhen(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), Integer.valueOf(0), 0), new DerivedColumn("NAMEINPMP", subQuery));
			SelectQuery subQuery2 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
			subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"));
			subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), 0));
			nameInPMPCaseExp.elseVal(new DerivedColumn("NAMEINPMP", subQuery2));
			// Declared as CHAR, with the same type settings as query2's case column, so both
			// branches give NAMEINPMP the same settings.
			nameInPMPCaseExp.setType(1);
			nameInPMPCaseExp.setDataType("CHAR");
			query1.addSelectColumn(nameInPMPCaseExp);
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"));
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"));
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID"));
			query1.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));
			// ISFROMOU is a constant built through the DUMMY_COL function: "false" here and "true"
			// in query2. This is how a merged row tells whether it came from the group table or
			// the OU table.
			Column condition = Column.createFunction("DUMMY_COL", new Object[] {"false"});
			condition.setType(1);
			condition.setDataType("CHAR");
			condition.setColumnAlias("ISFROMOU");
			query1.addSelectColumn(condition);
			query1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "ISTFAENABLED"));
			query1.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "DISPLAYNAME"));
			query1.addSelectColumn(Column.getColumn("Ptrx_SupportedLanguages", "LANGUAGECODE"));
			// The language filter is applied inside each branch because Ptrx_LanguageMapping is
			// visible only there; the outer query reads just the union's columns.
			query1.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));
			// The second branch mirrors query1 over Ptrx_ActiveDirectoryOUSyncDetails, with the
			// same joins, column order and NAMEINPMP logic; a change to one branch needs the same
			// change in the other.
			SelectQuery query2 = new SelectQueryImpl(new Table("Ptrx_ActiveDirectoryOUSyncDetails", "Ptrx_ActiveDirectoryOUSyncDetails"));
			query2.addJoin(new Join(new Table("Ptrx_ActiveDirectoryOUSyncDetails", "Ptrx_ActiveDirectoryOUSyncDetails"), 
					new Table("Ptrx_Role", "Ptrx_Role"), new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "ROLEID"), 0), 1));
			query2.addJoin(new Join(new Table("Ptrx_ActiveDirectoryOUSyncDetails", "Ptrx_ActiveDirectoryOUSyncDetails"), 
					new Table("Ptrx_SupportedLanguages", "Ptrx_SupportedLanguages"), new Criteria(Column.getColumn("Ptrx_SupportedLanguages", "LANGUAGEID"), Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "LANGUAGEID"), 0), 1));
			query2.addJoin(new Join(new Table("Ptrx_ActiveDirectoryOUSyncDetails", "Ptrx_ActiveDirectoryOUSyncDetails"), 
					new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), Column.getColumn("Ptrx_Role", "ROLENAME"), 0), 2));
			query2.addJoin(new Join(new Table("Ptrx_ActiveDirectoryOUSyncDetails", "Ptrx_ActiveDirectoryOUSyncDetails"), 
					new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "USERID"), 0), 2));
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DUMMY_ID"));
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"));
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"));
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DAYS"));
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "HOURS"));
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "MINS"));
			CaseExpression nameInPMPCaseExpression = new CaseExpression("NAMEINPMP");
			SelectQuery subQueryLang2 = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
			subQueryLang2.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"));
			subQueryLang2.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), 0));
			nameInPMPCaseExpression.addWhen(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), Integer.valueOf(0), 0), new DerivedColumn("NAMEINPMP", subQueryLang2));
			SelectQuery subQueryLang3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
			subQueryLang3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"));
			subQueryLang3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"),  Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), 0));
			// The type settings are applied before the else value here and after it in query1;
			// both case columns end with the same settings.
			nameInPMPCaseExpression.setType(1);
			nameInPMPCaseExpression.setDataType("CHAR");
			nameInPMPCaseExpression.elseVal(new DerivedColumn("NAMEINPMP", subQueryLang3));
			query2.addSelectColumn(nameInPMPCaseExpression);
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"));
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"));
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "USERID"));
			query2.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));
			Column condition2 = Column.createFunction("DUMMY_COL", new Object[] {"true"});
			condition2.setType(1);
			condition2.setDataType("CHAR");
			condition2.setColumnAlias("ISFROMOU");
			query2.addSelectColumn(condition2);
			query2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "ISTFAENABLED"));
			query2.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "DISPLAYNAME"));
			query2.addSelectColumn(Column.getColumn("Ptrx_SupportedLanguages", "LANGUAGECODE"));
			query2.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));
			// Merges the two branches. The union is then wrapped as a derived table named
			// Ptrx_ActiveDirectoryOUSyncDetails, so the outer query addresses every column,
			// including those of group rows, under that one alias.
			UnionQuery unionQuery = new UnionQueryImpl(query1, query2, false);
			query = new SelectQueryImpl(new DerivedTable("Ptrx_ActiveDirectoryOUSyncDetails", unionQuery));
			// The outer select lists 14 of the 15 branch columns by their union names, leaving out
			// USERID, so callers of this query never see USERID.
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DUMMY_ID", "DUMMY_ID"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID", "DOMAIN_ID"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE", "IMPORTTYPE"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DAYS", "DAYS"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "HOURS", "HOURS"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "MINS", "MINS"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "NAMEINPMP", "NAMEINPMP"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DISPLAYNAME", "DISPLAYNAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "LANGUAGECODE", "LANGUAGECODE"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "ISTFAENABLED", "ISTFAENABLED"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH", "ADSPATH"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "LOGINNAME", "LOGINNAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "ISFROMOU", "ISFROMOU"));
			query.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID", "GROUP_ID"));
			// domainId and importType are applied once to the merged rows, so group and OU
			// schedules are narrowed by the same domain and import type. Note that importType
			// arrives as a String while the case expressions test IMPORTTYPE against an Integer.
			query.setCriteria(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), domainId, 0).and(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), importType, 0)));
			return query;

		} 

		catch (Exception exception)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred at getADUserSyncScheduleDetailViewSQLQuery(): ", exception.getMessage());
		}
		// Reached only after an exception; the caller gets null instead of a query.
		return null;

	}
}
