package com.adventnet.passtrix;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.notification.types.bellnotification.ConcurrentSessionUsersCount;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickey.ds.Records;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * Static helpers that build session audit headers, count a session's audit entries and terminate
 * user sessions, writing the matching audit and close-time records.
 */
public class AuditUtils {

	private static Logger log = Logger.getLogger(AuditUtils.class.getName());
	/**
	 * The first five labels match case-sensitively and the last three ignore case. Any other label
	 * is lowercased and HTML-encoded, so it can be shown directly.
	 */
	public static String parseBrowserName(String userClient){
		String client = "UNKNOWN";
		if("INTERNET EXPLORER".equals(userClient))				client = "IE";
		else if("Chrome Addon".equals(userClient)){						client = "chrome-addon";
		}else if("Firefox Addon".equals(userClient)){						client = "firefox-addon";
		}else if("IE Addon".equals(userClient)){							client = "IE-addon";
		}else if("Edge Addon".equals(userClient)){						client = "edge-addon";
		}else if("Mobile App".equals(userClient))							client = "mobile-app";								
		else if("Android Device".equalsIgnoreCase(userClient))			client = "android-device";
		else if("ios Device".equalsIgnoreCase(userClient))			client = "ios-device";
		else if("remote connect".equalsIgnoreCase(userClient))		client = "remote-connect";
		else client = PasstrixliteUtil.encodeHTML(userClient.toLowerCase());
		return client;
	}

	/**
	 * Returns an empty object when no row for the session is found in the session table.
	 */
	public static JSONObject getHeaderInfo(Long sessionId, String userSessionTableName) throws Exception{
		JSONObject headerInfo = new JSONObject();
		String auditTableName =  MSPUtil.getAuditTableName();
		DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyy hh:mm aaa");
		String email = null, userAgent = null;
		String userHost = "", serverName = "", serverAlias = "";

		Table t = new Table(userSessionTableName);
		SelectQuery sq = new SelectQueryImpl(t);

		Column c = new Column(userSessionTableName, "EMAILID");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "USER_AGENT");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "USER_HOST");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "OPENTIME");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "CLOSETIME");
		sq.addSelectColumn(c);

		c = new Column(userSessionTableName, "SESSION_ID");
		sq.addSelectColumn(c);

		c = new Column("Ptrx_ServerInfo", "SERVER_DNS");
		sq.addSelectColumn(c);
		
		c = new Column("Ptrx_ServerInfo", "SERVER_ALIAS");
		sq.addSelectColumn(c);
		
		c = new Column("Ptrx_ServerInfo", "SERVERID");
		sq.addSelectColumn(c);
		
		c = new Column(auditTableName, "SERVER_ID");
		sq.addSelectColumn(c);

		c = new Column(auditTableName, "SESSION_ID");
		sq.addSelectColumn(c);
		
		sq.addJoin(new Join(userSessionTableName,auditTableName,new String[]{"SESSION_ID"},new String[]{"SESSION_ID"},2));
		sq.addJoin(new Join(auditTableName,"Ptrx_ServerInfo",new String[]{"SERVER_ID"},new String[]{"SERVERID"},1));
		// At this point c is the audit table's SESSION_ID column, so the session filter is applied
		// to the joined audit rows, not to the session table column.
		Criteria cr = new Criteria(c, sessionId, 0);
		sq.setCriteria(cr);
		DataObject db = PersistenceHandler.persistence.get(sq);
		// Only one row is read from each table, so a single server name and alias is reported.
		Row r = db.getRow(userSessionTableName);
		Row serRow = db.getRow("Ptrx_ServerInfo");

		if( r != null){
			email = (String) r.get("EMAILID");
			Timestamp opentime = (Timestamp) r.get("OPENTIME");
			Timestamp closetime = (Timestamp) r.get("CLOSETIME");
			userAgent = (String) r.get("USER_AGENT");
			userHost = (String)r.get("USER_HOST");
			 if(serRow != null)
			 { 
				 serverName = (String)serRow.get("SERVER_DNS");
				 if(serRow.get("SERVER_ALIAS") != null){ 
					 serverAlias = (String)serRow.get("SERVER_ALIAS");
				 }
			 }
						
			// The placeholder has three parts, so the split below still gives browser, os and
			// platform. The browser part then shows as "unknown".
			if(userAgent == null){
				userAgent = "UNKNOWN_UNKNOWN_UNKNOWN";
			}
			// Example: "Chrome_Windows_Desktop" gives browser "chrome", os "windows" and platform
			// "desktop". A value with any other number of parts gives "N/A" for os and platform.
			String[] userAgentInfo = userAgent.split("_"); //NO I18N
			int agentLength = userAgentInfo.length;

			headerInfo.put("emailId", (email != null && !email.isEmpty()) ? PasstrixliteUtil.encodeHTML(email) : "N/A" ); //NO I18N
			// A missing time is stored as boolean false, not a string, so readers must handle both
			// types.
			headerInfo.put("opentime", (opentime == null) ? false : dateFormat.format(opentime) );	//NO I18N
			headerInfo.put("closetime", (closetime == null) ? false : dateFormat.format(closetime) ); //NO I18N
			headerInfo.put("browser", parseBrowserName(userAgentInfo[0])); //NO I18N
			headerInfo.put("host", PasstrixliteUtil.encodeHTML(userHost)); //NO I18N
			headerInfo.put("os",(agentLength == 3) ? PasstrixliteUtil.encodeJavaScript(userAgentInfo[1].toLowerCase()) : "N/A" ); //NO I18N
			headerInfo.put("platform",(agentLength == 3) ?  PasstrixliteUtil.encodeHTML(userAgentInfo[2].toLowerCase()) : "N/A" ); //NO I18N
			headerInfo.put("servername", serverName != "" && serverName != null ? PasstrixliteUtil.encodeHTML(serverName) : "N/A");
			// The alias gets a leading "/" so it can be appended to the server name. Without an
			// alias this is empty.
			headerInfo.put("serveralias", serverAlias != ""&& serverAlias != null ?  "/"+ PasstrixliteUtil.encodeHTML(serverAlias) :"");
		}
		return headerInfo;
	}

	/**
	 * Counts the audit entries, terminations and PKI audit entries made in the given session.
	 *
	 * @param sessionId
	 * @return the total count, or null if the query fails
	 * @throws Exception
	 */
	public static Long getSessionAuditCount(Long sessionId) throws Exception{
		Long count = null;
		String query ="";
		String auditTableName = MSPUtil.getAuditTableName();
		String userSessionsTableName = MSPUtil.getUserSessionsTableName();
		// Total of three counts: audit rows made in the session, sessions this session terminated
		// (TERMINATEDBY), and PKI audit rows made in the session.
		query = "SELECT ( (SELECT COUNT("+auditTableName+".SESSION_ID) from "+auditTableName+" where "+auditTableName+".SESSION_ID="+sessionId+") + (SELECT COUNT("+userSessionsTableName+".TERMINATEDBY) FROM "+userSessionsTableName+" where "+userSessionsTableName+".TERMINATEDBY="+sessionId+") + (SELECT COUNT(PKIAudit.SESSION_ID) FROM PKIAudit WHERE PKIAudit.SESSION_ID="+sessionId+" ) ) AS TOTAL";
		if(query != null){
			QueryUtil qObj=new QueryUtil();
			ResultSet dataSet=null;
			try{
				dataSet=qObj.executeQuery(query);
				if(dataSet.next()){
					count=dataSet.getLong(1);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				qObj.safeClose(dataSet);
			}
		}
		return count;
	}

	public static Boolean isExtensionOrMobileClient(Long sessionId) throws Exception{
		String userAgent = getUserAgentFromSessionID(sessionId);
		boolean isMobileOrExtension = false;
		int clientTypeNo = PMPAPIUtil.getClientTypeNoFromString(userAgent);
		// Client types 2, 4 to 8, 10, 11 and 24 count as extension or mobile.
		// checkSessionAvailability repeats this set, so both must change together.
		if (clientTypeNo == 2 || (clientTypeNo > 3 && clientTypeNo < 9) || (clientTypeNo == 24) || clientTypeNo == 10 || clientTypeNo == 11 ){
			isMobileOrExtension = true;
		}
		return isMobileOrExtension;
	}

	public static String getUserAgentFromSessionID(Long sessionId) throws Exception{
		return getUserAgentFromSessionID(sessionId,null);
	}

	/**
	 * A null table name uses the session table of the current organization. Returns "" when no row
	 * matches, and the last row read when there are several.
	 */
	public static String getUserAgentFromSessionID(Long sessionId,String userSessionsTableName) throws Exception{
		String userAgent = "";

		if(userSessionsTableName == null){
		    userSessionsTableName = MSPUtil.getUserSessionsTableName();
		}
		Table baseTable = new Table(userSessionsTableName);
		SelectQuery sq = new SelectQueryImpl(baseTable);

		Column c = new Column(userSessionsTableName,"USER_AGENT");
		sq.addSelectColumn(c);

		c = new Column(userSessionsTableName,"SESSION_ID");
		sq.addSelectColumn(c);

		Criteria cr = new Criteria(c,sessionId,0);
		sq.setCriteria(cr);

		DataObject dob = PersistenceHandler.persistence.get(sq);
		Iterator rows = dob.getRows(userSessionsTableName);
		Row r;
		while(rows.hasNext()){
			r = (Row) rows.next();
			userAgent =  (String) r.get("USER_AGENT");
		}
		return userAgent;
	}

	/**
	 * A session counts as live only if it still has a row in the login session table for its
	 * client type and its user-session CLOSETIME is null.
	 */
	public static boolean checkSessionAvailability(Long sessionId) throws Exception{
		String tableName = "AaaAccHttpSession";
		String sessionIdCol = "SESSION_ID";
		String userAgent = AuditUtils.getUserAgentFromSessionID(sessionId);
		int clientTypeNo = PMPAPIUtil.getClientTypeNoFromString(userAgent);
		if (clientTypeNo == 2 || (clientTypeNo > 3 && clientTypeNo < 9) || (clientTypeNo == 24) || clientTypeNo == 10 || clientTypeNo == 11 ){
		    tableName = "AaaAccSession";
		    sessionIdCol = "SESSION_ID";
		}
		Table baseTable = new Table(tableName);
		SelectQuery sq = new SelectQueryImpl(baseTable);

		Column c = new Column(tableName,sessionIdCol);

		Long orgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessionId)));
		String userSessionTable = "Ptrx_UserSessions";
		// Organization 1 or no organization uses the shared table. Any other organization uses its
		// own table with the id as suffix. terminateUserSession applies the same rule.
		if (orgId != null && orgId != 1) {
			userSessionTable = "Ptrx_OrgUserSessions_" +orgId ;
		}

		sq.addSelectColumn(c);

		c = new Column(userSessionTable,"SESSION_ID");
		sq.addSelectColumn(c);

		c = new Column(userSessionTable,"CLOSETIME");
		sq.addSelectColumn(c);

		sq.addJoin(new Join(tableName,userSessionTable,new String[]{sessionIdCol},new String[]{"SESSION_ID"},2));

		Criteria cr = new Criteria(new Column(tableName,sessionIdCol),sessionId,0);
		sq.setCriteria(cr);
		DataObject dob = PersistenceHandler.persistence.get(sq);
		Row rw = dob.getRow(tableName);
		return rw != null && rw.get(sessionIdCol).equals(sessionId) && dob.getRow(userSessionTable,rw).get("CLOSETIME") == null;
	}

	/**
	 * Returns the open sessions of the account. Sessions whose user agent is exactly one of the
	 * four add-on labels are left out.
	 */
	public static List<Long> getSessionIdListForAccId(long accountId) {
		List<Long> sessionIds = new LinkedList<>();
		String userSessionTable = MSPUtil.getUserSessionsTableName();
		SelectQuery sessionIdQuery = new SelectQueryImpl(Table.getTable(userSessionTable));
		sessionIdQuery.addSelectColumn(new Column(userSessionTable, "SESSION_ID"));//NO I18N
		sessionIdQuery.addSelectColumn(new Column("AaaAccSession", "SESSION_ID"));//NO I18N
		sessionIdQuery.addSelectColumn(new Column("AaaAccSession", "ACCOUNT_ID"));//NO I18N
		sessionIdQuery.addJoin(new Join(userSessionTable, "AaaAccSession", new String[]{"SESSION_ID"}, new String[]{"SESSION_ID"}, 2));//NO I18N
		// open sessions of the account, excluding browser add-on sessions
		sessionIdQuery.setCriteria(new Criteria(new Column("AaaAccSession", "ACCOUNT_ID"), accountId, 0)
										.and(new Criteria(new Column(userSessionTable, "CLOSETIME"), null, 0))//NO I18N
										.and(new Criteria(new Column(userSessionTable, "USER_AGENT"), "Chrome Addon", 1)) //NO I18N
										.and(new Criteria(new Column(userSessionTable, "USER_AGENT"), "Firefox Addon", 1))//NO I18N
										.and(new Criteria(new Column(userSessionTable, "USER_AGENT"), "Edge Addon", 1))	//NO I18N
										.and(new Criteria(new Column(userSessionTable, "USER_AGENT"), "IE Addon", 1))	//NO I18N
						);
		try(Stream<com.zoho.mickey.ds.Record> recordStream = Records.query(sessionIdQuery).stream()) {
			recordStream.forEach(record -> sessionIds.add(record.getAsLong("SESSION_ID"))); //NO I18N
		}
		
		return sessionIds;
	}

	public static void terminateAllUserSessions(Long sessionId, String reason, HttpServletRequest req) throws Exception{
		String loginUser = req.getUserPrincipal().getName();
		String ipAddr = ClientUtil.getRemoteHost(req);
		long loggedInuserId = PersistenceHandler.getUserId(req);
		Long sessionIdFromSSO = getSessionId(req);
		// Each session goes through the full single-session path. That path catches its own
		// exceptions, so one failure does not stop the rest, and the results are not checked.
		List<Long> sessionIdsForAccount = getSessionIdListForAccId(getAccIdFromSessionId(sessionId));
		for (long session : sessionIdsForAccount) {
			terminateUserSession(session, reason, loginUser, ipAddr, loggedInuserId, sessionIdFromSSO, false);
		}
	}

	public static String terminateUserSession(Long sessionId, String reason , HttpServletRequest req) throws Exception{
		String loginUser = PasstrixliteUtil.getUserName(req);
		String ipAddr = ClientUtil.getRemoteHost(req);
		long loggedInuserId = PersistenceHandler.getUserId(req);
		Long sessionIdFromSSO = getSessionId(req);
		// An add-on session is swapped for its web session, and the web session is terminated
		// instead. A result of 0 means there is no linked web session.
		long webSessionIdIfAddon = PMPUtils.getWebSessionFromAddonSession(sessionId);
		return terminateUserSession(webSessionIdIfAddon == 0 ? sessionId:webSessionIdIfAddon,reason,loginUser,ipAddr,loggedInuserId,sessionIdFromSSO,false);
	}

	/**
	 * Returns a status message and never throws. Any exception is logged and reported as
	 * "failure".
	 */
	public static String terminateUserSession(Long sessionId, String reason , String loginUser,String ipAddr,long loggedInuserId,Long sessionIdFromSSO, boolean isFromApi) throws Exception{
		try{
			String ssoId = null;
			 if (!canUserTerminateSession(loggedInuserId, sessionId)){
				 PersistenceHandler.userAudit("System", loginUser, ipAddr, AuditConstants.accessForbidden, I18NUserUtil.getMsg("java.user_audit.unauthorized_access.user_session_terminate"));
				 return "failure";
			 }
		
			
			// A null reason throws here and ends in "failure".
			if (reason.isEmpty()) {
				reason = "REASON_TBC";
			}
		
			if(!checkSessionAvailability(sessionId)){
				return "Failed! Session may be expired already.";
			}

			// The SSO id must be read before the delete below removes this row. It is needed at
			// the end to remove the SSO session.
			Criteria criteria = new Criteria(new Column("AaaAccHttpSession", "SESSION_ID"), sessionId, 0);
			DataObject dboj = PersistenceHandler.getObjects("AaaAccHttpSession", criteria);
			
			if(dboj.containsTable("AaaAccHttpSession")){
				
				ssoId = (String)dboj.getFirstRow("AaaAccHttpSession").getString("SSO_ID");
			}			
			PersistenceHandler.persistence.delete(criteria);
			Long currentTime = System.currentTimeMillis();

			String orgId = MSPUtil.getOrgIdFromThreadLocal();
			String auditTableName = "Ptrx_UserAudit";
			String userSessionsTableName = "Ptrx_UserSessions";


			// The table choice follows the organization in the thread-local context, not the
			// organization of the terminated session.
			if (orgId != null && !"1".equals(orgId)) {
				userSessionsTableName = "Ptrx_OrgUserSessions"+"_"+orgId;
				auditTableName = "Ptrx_OrgUserAudit"+"_"+orgId;
			}


			UpdateQueryImpl qObj = new UpdateQueryImpl(userSessionsTableName);
			Criteria c=new Criteria(new Column(userSessionsTableName,"SESSION_ID"),sessionId,0);
			qObj.setCriteria(c);

			// 0 is stored when the terminating session is unknown. getSessionAuditCount counts
			// rows by this column.
			if (sessionIdFromSSO != null) {
				qObj.setUpdateColumn("TERMINATEDBY", sessionIdFromSSO);
			}
			else {
				qObj.setUpdateColumn("TERMINATEDBY", 0);
			}


			PersistenceHandler.persistence.update(qObj);
			String type = AuditConstants.userSessionTerminated;
			String luser = "N/A";
			String userName = "N/A";

			Table basetable = new Table(userSessionsTableName);
			SelectQuery sqObj = new SelectQueryImpl(basetable);

			Column cObj = new Column(userSessionsTableName,"USERNAME");
			sqObj.addSelectColumn(cObj);  

			cObj = new Column(userSessionsTableName,"SESSION_ID");
			sqObj.addSelectColumn(cObj);

			// The first lookup names the terminating user (luser). The second, on the same column,
			// names the owner of the terminated session.
			Criteria cr = new Criteria(cObj,sessionIdFromSSO,0);
			sqObj.setCriteria(cr);
			DataObject dObj = PersistenceHandler.persistence.get(sqObj);
			Row r = dObj.getRow(userSessionsTableName);

			if( r!= null && r.get("SESSION_ID").equals(sessionIdFromSSO))
					luser = (String) r.get("USERNAME");



			cr = new Criteria(cObj, sessionId, 0);
			sqObj.setCriteria(cr);
			dObj = PersistenceHandler.persistence.get(sqObj);
			r = dObj.getRow(userSessionsTableName);
			if( r!= null && r.get("SESSION_ID").equals(sessionId))
				userName = (String)r.get("USERNAME");


			basetable = new Table("AaaAccSession");
			sqObj = new SelectQueryImpl(basetable);

			cObj = new Column("AaaAccSession","USER_HOST");
			sqObj.addSelectColumn(cObj);  

			cObj = new Column("AaaAccSession","SESSION_ID");
			sqObj.addSelectColumn(cObj);  

			cr = new Criteria(cObj,sessionId,0);
			sqObj.setCriteria(cr);

			dObj = PersistenceHandler.persistence.get(sqObj);
			r = dObj.getRow("AaaAccSession");
			String ipAddress = ClientUtil.getRemoteHost((String)r.get("USER_HOST"));

			Long userId = PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessionId));
			// For mobile and extension sessions, the auth key is also marked inactive so it stops
			// being treated as logged in.
			if(isExtensionOrMobileClient(sessionId)){
				Criteria crit = new Criteria(Column.getColumn("Ptrx_MobileAuthKey", "SESSION_ID"), sessionId, 0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MobileAuthKey", crit);  //No I18N
				if (dataObj.containsTable("Ptrx_MobileAuthKey")) {
					UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MobileAuthKey");
					query.setCriteria(crit);
					query.setUpdateColumn("LOGINSTATUS", "Inactive");
					PersistenceHandler.persistence.update(query);
				}
			}


			PersistenceHandler.userAudit(userName, luser, ipAddress, type, reason, null, auditTableName ,1 ,sessionId);

			UpdateQueryImpl query =  new UpdateQueryImpl("AaaAccSession");
			Criteria crit = new Criteria(new Column("AaaAccSession", "SESSION_ID"), sessionId, 0);
			query.setCriteria(crit);
			query.setUpdateColumn("CLOSETIME", currentTime);
			query.setUpdateColumn("STATUS", "CLOSED");

			// The thread-local context is captured before the update and written back after it.
			// The remaining steps then run with the same organization settings, including orgId.
			String isMspUser = PMPThreadLocal.getIsMSPUser();
			String isSetSkipOrg = PMPThreadLocal.getSkipOrganizationFilter();
			String isClientCall =  PMPThreadLocal.getIsClientCall();

			PersistenceHandler.persistence.update(query);

			PMPThreadLocal.setOrganization(orgId);
			PMPThreadLocal.setSkipOrganizationFilter(isSetSkipOrg);
			PMPThreadLocal.setIsMSPUser(isMspUser);
			PMPThreadLocal.setIsClientCall(isClientCall);

			updateUserSession(sessionId, userSessionsTableName);

			Boolean isManagingOrg = OrganizationUtil.isUserManagingAnyOrg(userId);
			if (isManagingOrg) {
				AuditUtils.closeOrgManagerUserSessions(sessionId);
			}
			AutologonUtils.terminateAllUserRemoteSessions(sessionId, false);

			PMPAPIUtil.inactivateAddonSession(sessionId, userSessionsTableName, userName, ipAddress, null, auditTableName, userId, true, luser, reason);
			// ssoId stays null when no login session row was found.
			AuthDBUtil.removeSession(ssoId);
			// The badge count is refreshed last, after all closing steps have run.
			ConcurrentSessionUsersCount.updateBadgeCount();
			return "User Session terminated successfully.";
		}catch(Exception e){
			log.log(Level.INFO, "Exception during termination", e);
		    return "failure";
		}

	}
}
