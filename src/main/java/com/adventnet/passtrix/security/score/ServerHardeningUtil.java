/*
 * Builds the queries behind the security-score checks on local users, stale logins, two-factor
 * status, directory sync and password-rule strength. Each check takes an isCount flag: when it is
 * true the query goes through tablesCount and an Integer count (or null) comes back; when it is
 * false the unexecuted SelectQuery is returned for the caller to run as a detail list. Listing
 * queries for local users and stale logins also join a translated role name in the requesting
 * user's language. The score JSON entry points hand off to OrgScore and ServerScore, and
 * setCountDays stores a check's day threshold in Ptrx_Configuration.
 */
package com.adventnet.passtrix.security.score;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickey.ds.Records;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ServerHardeningUtil extends ServerHardening{
	/**
	 * Used only by tablesCount, to log failed count queries.
	 */
	private static final Logger LOGGER = Logger.getLogger(ServerHardeningUtil.class.getName());
	
	public static void addMspJson(long orgId) {
		// Builds a fresh ServerHardening for the given org and passes null as the second argument
		// of setScoreJson.
		new ServerHardening().setScoreJson(orgId, null);
	}

	public static JSONObject mspScore(boolean ref, HttpServletRequest req) {
        // Builds a new OrgScore for each call and passes ref and the request straight through.
        return new OrgScore(ref, req).getJson();
    }

	public static JSONObject serverScore(boolean ref,HttpServletRequest req) {
		return new ServerScore(ref, req).getJson();
	}
	
	/**
	 * Returns an Integer count when isCount is true, otherwise the SelectQuery itself, so callers
	 * must cast by the flag they passed.
	 */
	public static Object localUserCount(boolean isCount,HttpServletRequest req) {
		List<Long> userIdList = new LinkedList<>();
		// Imported-user ids and super-admin ids are read first into userIdList, so the main query
		// filters on a literal id list rather than a nested subquery.
		SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Ptrx_ImportedUsersMapping"));
		subQuery.addSelectColumn(Column.getColumn("Ptrx_ImportedUsersMapping", "USERID"));
		
		SelectQuery subQueryAdmin = new SelectQueryImpl(Table.getTable("Ptrx_SuperAdmin"));
		subQueryAdmin.addSelectColumn(Column.getColumn("Ptrx_SuperAdmin", "USERID"));
		// Only rows whose ISSUPERADMIN matches true are taken from the super-admin table.
		subQueryAdmin.setCriteria(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), Boolean.valueOf(true), 0));
		
		UnionQuery unionQuery = new UnionQueryImpl(subQuery, subQueryAdmin, false);
		
		try (Stream<com.zoho.mickey.ds.Record> rec = Records.query(unionQuery).stream()) {
			rec.forEach(record -> userIdList.add(record.getLong(1)));
		}
		
		// Local users are those neither imported nor super admins
		SelectQuery sq = new SelectQueryImpl(Table.getTable("AaaUser"));
		sq.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
		sq.addJoin(new Join("AaaUser", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
		// The role columns are needed only for the detail list; counting skips the extra joins.
		if (!isCount) {
			roleLanguageQuery(sq, req);
		}
		sq.setCriteria(new Criteria(Column.getColumn("AaaUser", "USER_ID"),userIdList.toArray(),9));
		return isCount ? tablesCount(sq) : sq;
	}
	
	public static Object lastLoginCount(boolean isCount, int days, HttpServletRequest req) {
		// The cutoff is epoch milliseconds, days whole days back; for example, days = 30 gives a
		// cutoff 2,592,000,000 ms before now.
		Long lastLogin = System.currentTimeMillis() - (86400000L * days);
		
		// Collapses sessions to one row per account holding its latest OPENTIME, aliased OPENTIME
		// so the outer query can address it through the derived table named AaaAccSession.
		SelectQuery subquery = new SelectQueryImpl(Table.getTable("AaaAccSession"));
		subquery.addSelectColumn(Column.getColumn("AaaAccSession", "ACCOUNT_ID"));
		subquery.addSelectColumn(Column.getColumn("AaaAccSession", "OPENTIME").maximum());
		subquery.getSelectColumn(1).setColumnAlias("OPENTIME");
		GroupByColumn groupByColumn = new GroupByColumn(Column.getColumn("AaaAccSession", "ACCOUNT_ID"),true);
		GroupByClause groupByclause = new GroupByClause(Collections.singletonList(groupByColumn));
		subquery.setGroupByClause(groupByclause);
		DerivedTable dt=new DerivedTable("AaaAccSession", subquery);
		
		SelectQuery sq = new SelectQueryImpl(Table.getTable("AaaAccount"));
		sq.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
		sq.addSelectColumn(Column.getColumn("AaaAccSession", "OPENTIME","OPENTIME"));
		sq.addJoin(new Join("AaaAccount", "AaaLogin",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"},2));
		sq.addJoin(new Join("AaaLogin", "AaaUser",new String[]{"USER_ID"},new String[]{"USER_ID"},2));
		sq.addJoin(new Join(Table.getTable("AaaAccount"),dt,new String[]{"ACCOUNT_ID"},new String[]{"ACCOUNT_ID"},1));
		// The chained calls give (latest OPENTIME against the cutoff, or OPENTIME against null)
		// and CREATEDTIME against the cutoff, so accounts that have never opened a session are
		// also caught, through the null comparison.
		sq.setCriteria(new Criteria(Column.getColumn("AaaAccSession", "OPENTIME"),lastLogin, 6).or(new Criteria(Column.getColumn("AaaAccSession", "OPENTIME"),null, 0))
				.and(new Criteria(Column.getColumn("AaaAccount", "CREATEDTIME"), lastLogin, 6)));
		
		if (!isCount) {
			// These joins start from AaaAccount, which this query already joins, so
			// roleLanguageQuery is not called; it would add the AaaLogin to AaaAccount join a
			// second time.
			sq.addJoin(new Join("AaaAccount", "AaaAuthorizedRole",new String[]{"ACCOUNT_ID"},new String[]{"ACCOUNT_ID"},2));
			sq.addJoin(new Join("AaaAuthorizedRole", "AaaRole",new String[]{"ROLE_ID"},new String[]{"ROLE_ID"},2));		
			sq.addSelectColumn(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "RoleName"));
			SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_LanguageMapping"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"));
			String userName= PasstrixliteUtil.getUserName(req);
			String languageId = I18NUtil.getLanguageId(userName);
			subQuery.setCriteria(new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));
			DerivedTable dt2=new DerivedTable("Ptrx_LanguageMapping", subQuery);
			// Joins each role name to its BASELANGUAGE entry, so RoleName carries the name
			// translated for the language of the user in the request.
			sq.addJoin(new Join(Table.getTable("AaaRole"), dt2, new String[] { "NAME" }, new String[] { "BASELANGUAGE" }, 2));

		}
		
		return isCount ? tablesCount(sq) : sq;
	}

	public static Object twoFactorAuthCount(boolean isCount) {
		SelectQueryImpl sq1 = new SelectQueryImpl(new Table("AaaLogin"));
		sq1.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
		// Joins login names to their two-factor details row and keeps those whose ENABLED value
		// matches false.
		sq1.addJoin(new Join("AaaLogin", "AaaUserTwoFactorDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));
		sq1.setCriteria(new Criteria(new Column("AaaUserTwoFactorDetails", "ENABLED"), Boolean.valueOf(false), 0));
		return isCount ? tablesCount(sq1) : sq1;
	}

	public static Object notSyncCount(boolean isCount, int days) throws Exception {
		SelectQuery notsyncQuery = new SelectQueryImpl(Table.getTable("Ptrx_ImportedUsersMapping"));
		notsyncQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
		
		notsyncQuery.addJoin(new Join("Ptrx_ImportedUsersMapping", "AaaLogin",new String[]{"USERID"}, new String[]{"USER_ID"}, 2));
		// Turns the numeric IMPORTTYPEID into a localized source label under the alias IMPORTTYPE;
		// ids without a WHEN branch get no label.
		CaseExpression importType = new CaseExpression("Ptrx_ImportedUsersMapping","IMPORTTYPEID","IMPORTTYPEID");
		importType.addWhen(1, I18NUserUtil.getMsg("java.securityscore.NotSync.AD"));
		importType.addWhen(2, I18NUserUtil.getMsg("java.securityscore.NotSync.LDAP"));
		importType.addWhen(3, I18NUserUtil.getMsg("java.securityscore.NotSync.Azure"));
		importType.setColumnAlias("IMPORTTYPE");
		notsyncQuery.addSelectColumn(importType);
		notsyncQuery.addSelectColumn(Column.getColumn("Ptrx_ImportedUsersMapping", "LASTSYNCTIME"));
		// The cutoff here is a Timestamp; days = 7 puts it 604,800,000 ms before now. The null
		// branch includes users with no LASTSYNCTIME recorded.
		notsyncQuery.setCriteria(
				new Criteria(Column.getColumn("Ptrx_ImportedUsersMapping", "LASTSYNCTIME"), new Timestamp(System.currentTimeMillis() - (86400000L * days)), 6)
						.or(new Criteria(Column.getColumn("Ptrx_ImportedUsersMapping", "LASTSYNCTIME"), null, 0)));
		return isCount ? tablesCount(notsyncQuery) : notsyncQuery;
	}
	
	public static Object weakPasswordPolicyCount(boolean isCount) {
		// Walks user, login, account, account password, password and password rule out to
		// Ptrx_PasswordRule, so each listed login shows the name of the rule its password uses.
		SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUser"));
		query.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
		query.addSelectColumn(new Column("AaaPasswordRule","NAME","RULENAME"));
		query.addJoin(new Join("AaaUser", "AaaLogin", new String[] { "USER_ID" }, new String[] { "USER_ID" }, 2));
		query.addJoin(new Join("AaaLogin", "AaaAccount", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 2));
		query.addJoin(new Join("AaaAccount", "AaaAccPassword", new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, 2));
		query.addJoin(new Join("AaaAccPassword", "AaaPassword", new String[] { "PASSWORD_ID" }, new String[] { "PASSWORD_ID" }, 2));
		query.addJoin(new Join("AaaPassword", "AaaPasswordRule", new String[] { "PASSWDRULE_ID" }, new String[] { "PASSWDRULE_ID" }, 2));
		query.addJoin(new Join("AaaPasswordRule", "Ptrx_PasswordRule", new String[] { "PASSWDRULE_ID" }, new String[] { "PASSWDRULEID" }, 2));
		// Rows are kept by comparing the Ptrx_PasswordRule STRENGTH against 52.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_PasswordRule", "STRENGTH"), Integer.valueOf(52), 7));
		return isCount ? tablesCount(query) : query;
	}
	
	// Replaces the select columns with a count of the first one and runs the query
	private static Object tablesCount(SelectQuery query) {
		// The count column must be built before the loop, because the loop removes the column it
		// is derived from.
		Column col = query.getSelectColumn(0).count();
		// Removes index 0 once for each original column, which empties the select list; the loop
		// variable itself is not used.
		for(Column c: query.getSelectColumns()) {
			query.removeSelectColumn(0);
		}
		query.addSelectColumn(col);
		try(SelectQueryUtil util = new SelectQueryUtil()) {
			try (com.adventnet.ds.query.DataSet ds = util.execute(query)) {
				// Only the first row is read. Null is returned when there are no rows or when
				// execution throws; the exception is logged at INFO.
				while(ds.next()) {
					return ds.getResultSetAdapter().getInt(1);
				}
			}
		} catch(Exception e ) {
			LOGGER.log(Level.INFO, e.getMessage(), e);
		}
		return null;
	}
	
	private static void roleLanguageQuery(SelectQuery query, HttpServletRequest req) {
		// The joins begin at AaaLogin, so the query must already contain AaaLogin before this is
		// called.
		query.addSelectColumn(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "RoleName"));
		query.addJoin(new Join("AaaLogin", "AaaAccount",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"},2));		
		query.addJoin(new Join("AaaAccount", "AaaAuthorizedRole",new String[]{"ACCOUNT_ID"},new String[]{"ACCOUNT_ID"},2));
		query.addJoin(new Join("AaaAuthorizedRole", "AaaRole",new String[]{"ROLE_ID"},new String[]{"ROLE_ID"},2));
		SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_LanguageMapping"));
		subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"));
		subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"));
		// The language comes from the user who made the request, so the same query lists different
		// role names for users with different languages.
		String userName= PasstrixliteUtil.getUserName(req);
		String languageId= I18NUtil.getLanguageId(userName);
		subQuery.setCriteria(new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"),languageId, 0));
		DerivedTable dt=new DerivedTable("Ptrx_LanguageMapping", subQuery);
		query.addJoin(new Join(Table.getTable("AaaRole"),dt,new String[]{"NAME"},new String[]{"BASELANGUAGE"},2));	
	}

	public static void setCountDays(String confKey, int days) throws Exception {
		// In MSP mode, when isMSPOrgInThread is false, the key is qualified with the thread's org
		// id; for example, key K and org 12 become K_12.
		if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
			String orgId = MSPUtil.getOrgIdFromThreadLocal();
		    confKey = confKey + "_" + orgId;
		}
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", "CONFKEY",confKey);
		Row row = dataObj.getFirstRow("Ptrx_Configuration");
		String dbDays = (String)row.get("CONFVALUE");
	    // Only a row whose CONFVALUE is not null is updated; nothing is inserted when the value is
	    // missing. days is written as an int although the existing value is read as a String.
	    if (dbDays != null) {
	        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
	        Criteria cri = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"),confKey, 0);
	        query.setUpdateColumn("CONFVALUE",days);
	        query.setCriteria(cri);
	        PersistenceHandler.persistence.update(query);
	    } 
	}
}
