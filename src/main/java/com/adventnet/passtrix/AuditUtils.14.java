package com.adventnet.passtrix;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditUtils {

	/* utilities to provide search list of sessions */
	public static JSONObject getSearchSessionList(Long startDate, Long endDate, Long offSet, String lastDateInArray, String searchValue, String userName, String status, String concurrency) throws Exception {
		// Search is the only difference from the plain session list.
		return getSessionList(startDate, endDate, offSet, lastDateInArray, true, searchValue, userName, status,concurrency);
	}
	/* gets icon for the operation type
	 * audit icons
	 */
	public static String getOperationTypeIcon(String operationType) throws Exception {		
		String icon = null;
		try {
			Table t = new Table("Ptrx_AuditConfiguration");
			SelectQuery sq = new SelectQueryImpl(t);
			Column c = new Column("Ptrx_AuditConfiguration", "ICON");
			sq.addSelectColumn(c);
			c = new Column("Ptrx_AuditConfiguration", "CONF_ID");
			sq.addSelectColumn(c);
			c = new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE");
			sq.addSelectColumn(c);
			Criteria cr = new Criteria(c,operationType,2);	
			sq.setCriteria(cr);
			DataObject dob = PersistenceHandler.persistence.get(sq);
			Row rw = dob.getRow("Ptrx_AuditConfiguration");
			// Only one row is read. An operation type without a configured row gets the default
			// icon.
			if(rw!=null)
				icon = (String)rw.get("ICON");
			else
				icon = "icon-audit";
		} catch(Exception e) {
			// On a query failure the exception is printed and null is returned.
			e.printStackTrace();
		}
		return icon;
	}

	/* generates the audit */
	public static String parseUserSessionAudit(String operationType, String userName, String loginName, String resourceName, String reason, String name) throws Exception {
		// operationType must not be null. A type not matched below keeps its own text, and then
		// only the reason is appended.
		String audit = operationType;
		if(operationType.equals(AuditConstants.userSessionTerminated))  {
			if(name != null) {							
				audit = name + " " + audit;				
			}
		}else if(operationType.equals(AuditConstants.passwordRetrieved)){
			audit += " - Account: "+loginName ;
		}else if(operationType.equals(AuditConstants.resourceAdded)){
			audit = resourceName + " - "+ operationType;
		}else if(operationType.equals(AuditConstants.accountAdded)){
			audit = loginName + " - "+ operationType + " - Resource: "+resourceName;
		}else if(operationType.equals(AuditConstants.passwordChanged)){
			// Without a real resource name, the password change text stays unchanged.
			if (resourceName!=null && !"N/A".equals(resourceName)) {
				audit = audit + " - Account: " + loginName + " (" + resourceName + ")";
			}
		}else if(operationType.equals(AuditConstants.userAdded)){
			audit = userName + " - "+ operationType ;
		}else if(operationType.equals(AuditConstants.userDeleted)){
			audit = userName + " - "+ operationType ;
		}else if(operationType.equals(AuditConstants.passwordChangeFailed)){
			audit += " - Account: "+loginName + " (" + resourceName + ")";
		}else if(operationType.equals(AuditConstants.offlineAccessConfigured)){
			audit += " for "+userName;
		}else if(operationType.equals(AuditConstants.roleChanged)){
			audit = userName + " - "+audit;
		}else if(operationType.equals(AuditConstants.readWriteShareGiven)){
			if (resourceName!=null && !"N/A".equals(resourceName)) {
            audit += " - Resource:  "+resourceName+" - User: "+ name;
         }
		}else if(operationType.equals(AuditConstants.readOnlyShareGiven) || operationType.equals(AuditConstants.remoteAppOnlyShareGiven)){
			if (resourceName!=null && !"N/A".equals(resourceName)) {
            audit += " - Resource: "+resourceName+" - User: "+ name;
          }
		}else if(operationType.equals(AuditConstants.readOnlyShareRevoked)|| operationType.equals(AuditConstants.remoteAppOnlyShareRevoked)){
			if(resourceName != null && !"N/A".equals(resourceName)){
				audit+=" - Resource: "+resourceName+ " - User: "+ name;
			}
		}else if(operationType.equals(AuditConstants.resourceModified)){
			audit = resourceName + " - "+ audit;
		}else if(operationType.equals(AuditConstants.accountModified)){
			audit=  loginName+ " - "+operationType + " - Resource: "+resourceName;
		}
		// A reason containing anything shaped like an HTML tag is replaced by N/A.
		boolean containsHTMLString = reason!=null? reason.matches(".*\\<[^>]+>.*"):false;
		if(containsHTMLString) {
			reason = "N/A";
		}
		// A null reason, an empty reason or the literal text "null" all become N/A.
		return audit.concat(" - Reason: ").concat((reason!=null && !"".equals(reason) && !"null".equals(reason)) ? reason : "N/A");
	}

	/* gets audits for the session */
	public static JSONObject getUserSessionAudits(long loggedInUserId, Long sessionId, int curPage, int pageLength, String isHeaderReq, Boolean isSearch, String searchVal) throws Exception {
		// Returns one page of a session's audits together with the paging and action flags.
		// Returns null for an empty search or after a failure.
		String userSessionTableName = MSPUtil.getUserSessionsTableName();
		JSONObject resultObj = new JSONObject(), navigConfig = new JSONObject();
		JSONArray jArray = new JSONArray(), rangeList = new JSONArray();
		String userName, loginName, operationType, name, resourceName, reason, audit, query = null,iconName = null;
		DateFormat auditTime = new SimpleDateFormat("MMM dd, yyy hh:mm aaa");
		Timestamp accessedTime;
		int count = 0;
		String userAuditTableName = MSPUtil.getAuditTableName();
		// Rows to skip before this page. For example, page 3 with 25 rows per page gives 3*25-25 =
		// 50; page 1 always gives 0.
		Long offset = ((long)curPage * pageLength)-pageLength;
		Boolean showPrevPage = !(curPage==1);

		PreparedStatement ps = null;
		ResultSet dataSet = null;
		Connection conn = null;
		RelationalAPI relApi = null;

		// one extra row is fetched to tell whether a next page exists
		pageLength++ ;
		// Every variant includes the session's own audits. It also includes "User Session
		// Terminated" entries by the session's user on sessions that this session terminated, plus
		// PKIAudit rows filled with 'N/A'. All are ordered newest first.
		if(isSearch) {
			// Wrapping the value in % makes each LIKE a substring match. The value is bound as a
			// parameter, not spliced into the SQL.
			searchVal="%"+searchVal+"%";
			if(PersistenceHandler.isMSSQL){
				query = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY SESSIONAUDITS.LASTACCESSEDTIME DESC) AS rowNum, * FROM (("
						+ "SELECT Ptrx_AuditConfiguration.OPERATION_TYPE,"+userAuditTableName+".USERNAME,"+userAuditTableName+".LOGINNAME,"+userAuditTableName+".RESOURCENAME, "
						+ userAuditTableName+".LASTACCESSEDTIME, "+userAuditTableName+".REASON,"+userAuditTableName+".NAME FROM "+ userAuditTableName + " INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID="+ userAuditTableName + ".OPERATIONTYPE "
						+ "WHERE "+userAuditTableName+".SESSION_ID=? OR ( "+userAuditTableName+".LUSER IN ( "
						+ "SELECT "+userSessionTableName+".USERNAME FROM "+userSessionTableName+"  WHERE "+ userSessionTableName+ ".SESSION_ID=?) AND Ptrx_AuditConfiguration.OPERATION_TYPE IN "
						+ "('User Session Terminated') AND "+userAuditTableName+".SESSION_ID IN ( "
						+ "SELECT DISTINCT "+userSessionTableName+".SESSION_ID FROM "+userSessionTableName+" WHERE "+userSessionTableName+".TERMINATEDBY=? ))) "
						+ "UNION ALL (SELECT PKIAudit.OPERATIONTYPE, PKIAudit.USERNAME, 'N/A' AS LOGINNAME, 'N/A' AS RESOURCENAME, PKIAudit.OPERATIONAUDITTIME, 'N/A' AS REASON, 'N/A' AS NAME "
						+ "FROM PKIAudit WHERE PKIAudit.SESSION_ID=?  AND $msp_criteria )) AS SESSIONAUDITS WHERE "
						+ "SESSIONAUDITS.OPERATION_TYPE LIKE ? OR SESSIONAUDITS.USERNAME LIKE ? OR SESSIONAUDITS.LOGINNAME LIKE ? OR SESSIONAUDITS.RESOURCENAME LIKE ? "
						+ "OR SESSIONAUDITS.NAME LIKE ? OR SESSIONAUDITS.REASON LIKE ? ) AS Audits WHERE Audits.rowNum BETWEEN ? AND ?";
			} else {
				query = "SELECT * FROM (("
						+ "SELECT Ptrx_AuditConfiguration.OPERATION_TYPE,"+userAuditTableName+".USERNAME,"+userAuditTableName+".LOGINNAME,"+userAuditTableName+".RESOURCENAME, "
						+ userAuditTableName+".LASTACCESSEDTIME, "+userAuditTableName+".REASON,"+userAuditTableName+".NAME FROM "+ userAuditTableName + " INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID="+ userAuditTableName + ".OPERATIONTYPE "
						+ "WHERE "+userAuditTableName+".SESSION_ID=? OR ( "+userAuditTableName+".LUSER IN ( "
						+ "SELECT "+userSessionTableName+".USERNAME FROM "+userSessionTableName+"  WHERE "+ userSessionTableName+ ".SESSION_ID=?) AND Ptrx_AuditConfiguration.OPERATION_TYPE IN "
						+ "('User Session Terminated') AND "+userAuditTableName+".SESSION_ID IN ( "
						+ "SELECT DISTINCT "+userSessionTableName+".SESSION_ID FROM "+userSessionTableName+" WHERE "+userSessionTableName+".TERMINATEDBY=? ))) "
						+ "UNION ALL (SELECT PKIAudit.OPERATIONTYPE, PKIAudit.USERNAME, 'N/A' AS LOGINNAME, 'N/A' AS RESOURCENAME, PKIAudit.OPERATIONAUDITTIME, 'N/A' AS REASON, 'N/A' AS NAME "
						+ "FROM PKIAudit WHERE PKIAudit.SESSION_ID=? AND $msp_criteria )) AS SESSIONAUDITS WHERE "
						+ "SESSIONAUDITS.OPERATION_TYPE LIKE ? OR SESSIONAUDITS.USERNAME LIKE ? OR SESSIONAUDITS.LOGINNAME LIKE ? OR SESSIONAUDITS.RESOURCENAME LIKE ? "
						+ "OR SESSIONAUDITS.NAME LIKE ? OR SESSIONAUDITS.REASON LIKE ? ORDER BY SESSIONAUDITS.LASTACCESSEDTIME DESC LIMIT ? OFFSET ?";
			}
		} else {
			if(PersistenceHandler.isMSSQL){
				query = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY SESSIONAUDITS.LASTACCESSEDTIME DESC) AS rowNum, * FROM (("
						+ "SELECT Ptrx_AuditConfiguration.OPERATION_TYPE,"+userAuditTableName+".USERNAME,"+userAuditTableName+".LOGINNAME,"+userAuditTableName+".RESOURCENAME, "
						+ userAuditTableName+".LASTACCESSEDTIME, "+userAuditTableName+".REASON,"+userAuditTableName+".NAME FROM "+ userAuditTableName + " INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID="+ userAuditTableName + ".OPERATIONTYPE "
						+ "WHERE "+userAuditTableName+".SESSION_ID=? OR ( "+userAuditTableName+".LUSER IN ( "
						+ "SELECT "+userSessionTableName+".USERNAME FROM "+userSessionTableName+"  WHERE "+ userSessionTableName+ ".SESSION_ID=?) AND Ptrx_AuditConfiguration.OPERATION_TYPE IN "
						+ "('User Session Terminated') AND "+userAuditTableName+".SESSION_ID IN ( "
						+ "SELECT DISTINCT "+userSessionTableName+".SESSION_ID FROM "+userSessionTableName+" WHERE "+userSessionTableName+".TERMINATEDBY=? ))) "
						+ "UNION ALL (SELECT PKIAudit.OPERATIONTYPE, PKIAudit.USERNAME, 'N/A' AS LOGINNAME, 'N/A' AS RESOURCENAME, PKIAudit.OPERATIONAUDITTIME, 'N/A' AS REASON, 'N/A' AS NAME "
						+ "FROM PKIAudit WHERE PKIAudit.SESSION_ID=?  AND $msp_criteria)) AS SESSIONAUDITS) AS Audits WHERE "
						+ "Audits.rowNum BETWEEN ? AND ?";
			} else {
				query = "SELECT * FROM (("
						+ "SELECT Ptrx_AuditConfiguration.OPERATION_TYPE,"+userAuditTableName+".USERNAME,"+userAuditTableName+".LOGINNAME,"+userAuditTableName+".RESOURCENAME, "
						+ userAuditTableName+".LASTACCESSEDTIME, "+userAuditTableName+".REASON,"+userAuditTableName+".NAME FROM "+ userAuditTableName + " INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID="+ userAuditTableName + ".OPERATIONTYPE  "
						+ "WHERE "+userAuditTableName+".SESSION_ID=? OR ( "+userAuditTableName+".LUSER IN ( "
						+ "SELECT "+userSessionTableName+".USERNAME FROM "+userSessionTableName+"  WHERE "+ userSessionTableName+ ".SESSION_ID=?) AND Ptrx_AuditConfiguration.OPERATION_TYPE IN "
						+ "('User Session Terminated') AND "+userAuditTableName+".SESSION_ID IN ( "
						+ "SELECT DISTINCT "+userSessionTableName+".SESSION_ID FROM "+userSessionTableName+" WHERE "+userSessionTableName+".TERMINATEDBY=? ))) "
						+ "UNION ALL (SELECT PKIAudit.OPERATIONTYPE, PKIAudit.USERNAME, 'N/A' AS LOGINNAME, 'N/A' AS RESOURCENAME, PKIAudit.OPERATIONAUDITTIME, 'N/A' AS REASON, 'N/A' AS NAME "
						+ "FROM PKIAudit WHERE PKIAudit.SESSION_ID=? AND $msp_criteria)) AS SESSIONAUDITS ORDER BY SESSIONAUDITS.LASTACCESSEDTIME DESC LIMIT ? OFFSET ?";
			}
		}
		String tableColumn = "PKIAudit.AUDITID";
		Long orgId =null;
		orgId = MSPUtil.getOrgIdFromThreadLocal();
		HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
		Long[] idRange = orgIdRangeMap.get(orgId);
		Long startId = idRange[0];
		Long endId = idRange[1];
		// PKIAudit rows are limited to the current organization's AUDITID range. The org id must
		// have an entry in the range map, because idRange is read without a check.
		String mspCriteria = " ("+tableColumn+" BETWEEN '"+startId+"' AND '" +endId+"')";
		String mspCriteriaVariable = "$msp_criteria";
		// This substitution must run after a query variant is chosen, since every variant holds
		// the placeholder.
		query=query.replace(mspCriteriaVariable, mspCriteria);
		
		int i, tmp;
		long currSessionId = getSessionIdFromSSO(PassTrixFilter.sessionIDSSOFromCookie.get());
		// Terminating needs both feature roles and canUserTerminateSession. Locking needs all of
		// that plus the lock role. The activity check runs only when termination is allowed.
		boolean isTerminateAllowed = PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("UserSessionsTermination").roleName)&& 
				PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("Audit").roleName)&&
				canUserTerminateSession(loggedInUserId, sessionId);
		boolean isLockAllowed = isTerminateAllowed&& PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("User_Lock_UnLock").roleName);
		boolean isSessionActive = isTerminateAllowed&&isSessionActive(sessionId);
		boolean isAddonSessionOfCurrSession = (isSessionActive && PMPUtils.getWebSessionFromAddonSession(sessionId) == currSessionId);
		// Termination is not offered for the viewer's own web session or for an addon session tied
		// to it.
		resultObj.put("terminateEnabled", (isSessionActive&&!isAddonSessionOfCurrSession&&!sessionId.equals(currSessionId)));
		// Locking is not offered when the session's account belongs to the viewer.
		resultObj.put("lockEnabled", (isLockAllowed&&isSessionActive && loggedInUserId != PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessionId))));
		if(query != null) {
			try {
				relApi=RelationalAPI.getInstance();
				conn=relApi.getConnection();
				ps = conn.prepareStatement(query);
				// The four session-id placeholders, in query order, are: the audit row's session,
				// the lookup of that session's user, the TERMINATEDBY match, and the PKIAudit
				// session.
				ps.setLong(1, sessionId);
				ps.setLong(2, sessionId);
				ps.setLong(3, sessionId);
				ps.setLong(4, sessionId);
				// The six LIKE placeholders take positions 5 to 10, which pushes the two paging
				// parameters to 11 and 12.
				if(isSearch) {
					ps.setString(5, searchVal);
					ps.setString(6, searchVal);
					ps.setString(7, searchVal);
					ps.setString(8, searchVal);
					ps.setString(9, searchVal);
					ps.setString(10, searchVal);
					if(PersistenceHandler.isMSSQL){
						// ROW_NUMBER starts at 1, so the window is offset+1 to offset+pageLength.
						// Here pageLength still includes the extra row. For example, offset 50 and
						// size 26 select rows 51 to 76.
						ps.setLong(11, offset+1);
						ps.setLong(12, offset+pageLength);
					} else {
						// LIMIT comes before OFFSET in the query text, so the page size is bound
						// before the offset.
						ps.setInt(11, pageLength);
						ps.setLong(12, offset);
					}
				} else {
					if(PersistenceHandler.isMSSQL){
						ps.setLong(5, offset+1);
						ps.setLong(6, offset+pageLength);						
					} else {
						ps.setInt(5, pageLength);
						ps.setLong(6, offset);
					}
				}
				dataSet = ps.executeQuery();
				// Restores the page size the caller asked for. Everything after this point uses
				// it, so the one row fetched beyond it only signals that a next page exists.
				pageLength-- ;
				if(dataSet.next()) {
					// When the extra row exists, the loop exits with count = pageLength + 1.
					// Otherwise the break leaves count at the number of rows shown. For example,
					// 26 rows fetched for a page of 25 gives count 26.
					while (++count <= pageLength) {
						if(PersistenceHandler.isMSSQL){
							// On SQL Server, SELECT * also returns rowNum as the first column, so
							// every field sits one index later than in the other branch.
							operationType = dataSet.getString(2);
							userName = dataSet.getString(3);
							loginName = dataSet.getString(4);
							resourceName = dataSet.getString(5);
							accessedTime = dataSet.getTimestamp(6);
							reason = dataSet.getString(7);
							name = dataSet.getString(8);
						}else{
							operationType = dataSet.getString(1);
							userName = dataSet.getString(2);
							loginName = dataSet.getString(3);
							resourceName = dataSet.getString(4);
							accessedTime = dataSet.getTimestamp(5);
							reason = dataSet.getString(6);
							name = dataSet.getString(7);
						}
						iconName = getOperationTypeIcon(operationType);
						audit = parseUserSessionAudit(operationType, userName, loginName, resourceName, reason, name);
						JSONObject row = new JSONObject();
						row.put("iconName",PasstrixliteUtil.encodeHTML(iconName));
						row.put("audit", PasstrixliteUtil.encodeHTML(audit));
						row.put("auditTitle", PasstrixliteUtil.encodeHTMLAttribute(audit));
						row.put("timestamp", auditTime.format(accessedTime));
						jArray.put(row);
						if(!dataSet.next()) {
							break;
						}
					}
					Boolean showNextPage = count>pageLength;
					// Offers page sizes of 25, 50, 75 and 100. One is marked active only when the
					// current size equals it exactly.
					for(i=0,tmp=25;i<4;i++,tmp+=25) {
						JSONObject range = new JSONObject();
						range.put("pageLength", tmp);
						range.put("isActive", pageLength==tmp);
						range.put("isDisabled", false);
						rangeList.put(range);
					}
					navigConfig.put("from", offset+1);
					// For example, offset 50, pageLength 25 and count 26 give "to" = 75, because
					// the extra row is not shown.
					navigConfig.put("to", count>pageLength?offset+count-1:offset+count);
					navigConfig.put("showPrevPage", showPrevPage);
					navigConfig.put("currentPage", curPage);
					navigConfig.put("showNextPage", showNextPage);
					navigConfig.put("rangeList", rangeList);
					// The header is added only for the exact string "true". The empty non-search
					// result below always includes it.
					if("true".equals(isHeaderReq)) {
						resultObj.put("miscellaneous", getHeaderInfo(sessionId, userSessionTableName));
					}
					resultObj.put("navigConfig", navigConfig);
					resultObj.put("dataSet", jArray);
					return resultObj;
				} else {
					// With no rows and no search, a single placeholder row is shown and all page
					// sizes are disabled. An empty search result returns null instead.
					if(!isSearch) {
						JSONObject row = new JSONObject();
						row.put("iconName", "");
						row.put("audit", I18NUserUtil.getMsg("java.UserSessions.NoAuditFilesFoundOnServer"));
						row.put("timestamp", I18NUserUtil.getMsg("java.UserSessions.AuditsPurgedForThisSession"));
						jArray.put(row);
						for(i=0,tmp=25;i<4;i++,tmp+=25) {
							JSONObject range = new JSONObject();
							range.put("pageLength",tmp);
							range.put("isActive", false);
							range.put("isDisabled", true);
							rangeList.put(range);
						}
						navigConfig.put("from", 1);
						navigConfig.put("to", 1);
						navigConfig.put("showPrevPage", false);
						navigConfig.put("currentPage", 1);
						navigConfig.put("showNextPage", false);
						navigConfig.put("rangeList", rangeList);
						resultObj.put("miscellaneous", getHeaderInfo(sessionId, userSessionTableName));
						resultObj.put("navigConfig", navigConfig);
						resultObj.put("dataSet", jArray);
						return resultObj;
					} else {
						return null;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in reverse order of opening, each only if it was created.
				if(dataSet!=null) {
					dataSet.close();
				}
				if(ps!=null) {
					ps.close();
				}
				if(conn!=null) {
					conn.close();
				}
			}
		}
		// Reached only after an exception, which is printed and swallowed.
		return null;
	}		
	
}
