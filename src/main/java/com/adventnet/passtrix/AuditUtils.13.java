package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p> <code>AuditUtils </code> has all the methods related to audit section.
 * </p>
 */

public class AuditUtils 
{

	//---------------return same JSONObject with Search and filters using coming from UI---------------------------------

	 public static JSONObject getSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray,String username) throws Exception
		{

			// No search and no status or concurrency filter.
			return getSessionList(fromDateLong, toDateLong, offSet,lastDateInArray,false,null,username,null,null);
		}

     public static JSONObject getSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray, String username, String status, String concurrency) throws Exception
        {
                // Status and concurrency filters without search.
                return getSessionList(fromDateLong, toDateLong, offSet,lastDateInArray,false,null,username, status, concurrency);
        }

    public static JSONObject getSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray,Boolean searchTrue,String searchValue,String username)throws Exception{

            // Search without status or concurrency filters.
            return getSessionList(fromDateLong, toDateLong, offSet, lastDateInArray, searchTrue, searchValue, username, null, null);
        }

    public static JSONObject getSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray,Boolean searchTrue,String searchValue,String username,String status, String concurrency)throws Exception{

		String UserSessionsTable = MSPUtil.getUserSessionsTableName();
		
		// Stale sessions are updated only when the first page is requested, so later pages read
		// the same state.
		if(offSet == 0)
		{
		    UserSessionManager.getInstance().updateInactiveSessions(UserSessionsTable);
        }
        
		Timestamp fromDate = new Timestamp(fromDateLong);
		Timestamp toDate = new Timestamp(toDateLong);
		JSONObject listObj = new JSONObject();
		JSONArray listArray = new JSONArray();
		Long rowCount = 0L;
		DateFormat dateFormatFromTimestamp = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dateFormatFinal = new SimpleDateFormat("MMM dd, yyy");
		DateFormat timeFormatFinal = new SimpleDateFormat("hh:mm aaa");
		String lastDate;

		// With no carried-over date, the start of the range is used as the current day.
		if(lastDateInArray == null)
			lastDate = dateFormatFromTimestamp.format(fromDate).toString().substring(0,10);
		else
			lastDate = lastDateInArray;

		String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
		// The caller's own session id, resolved from the SSO cookie of the current request. It is
		// used to stop the caller from terminating their own session.
		Long sessionId=getSessionIdFromSSO(sessionSSO);
		String strQuery = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection conn = null;
		RelationalAPI relApi = null;
		String langID = I18NUtil.getLanguageId(username); 	 
		Long userID = PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessionId));	
		// Computed once for the caller. Terminating any listed session needs both the
		// UserSessionsTermination and Audit feature roles.
		Boolean terminateEnabled = PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("UserSessionsTermination").roleName) && PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("Audit").roleName);
		try
		{
			relApi = RelationalAPI.getInstance();
			conn = relApi.getConnection();

			String statusClause = "";
			String concurrencyClause = "";

			if(status != null && "active".equals(status)) {
				statusClause = " AND " +UserSessionsTable+ ".CLOSETIME IS NULL";
			}
			else if(status != null && "ended".equals(status)) {
				statusClause = " AND " +UserSessionsTable+ ".CLOSETIME IS NOT NULL";
			}

			// Detection logic changes as per concurrency scope
			// GLOBAL (or unset) = count all sessions regardless of type, add-ons excluded
			// any other scope = count web-to-web, mobile-to-mobile, RC-to-RC separately
			String mobileAgentString = "'" + I18NUserUtil.getMsg("java.GeneralTransformer.MobileApp") + "','" + "Android Device" + "','" + "iOS Device" + "'";
			String addonAgentString = "'" + I18NUserUtil.getMsg("java.GeneralTransformer.ChromeAddon") + "','" + I18NUserUtil.getMsg("java.GeneralTransformer.FirefoxAddon") + "','" + I18NUserUtil.getMsg("java.GeneralTransformer.IEAddon") + "','" + I18NUserUtil.getMsg("java.GeneralTransformer.EdgeAddon") + "'";
			String rcAgentString = "'" + I18NUserUtil.getMsg("java.clienttype.RemoteConnect") + "'";
			String nonWebAgents = mobileAgentString + "," + addonAgentString + "," + rcAgentString;
			String concurrentLoginScope = PMPUtils.getConfiguration("CONCURRENT_LOGIN_SCOPE");

			// A null, blank or GLOBAL scope (case-insensitive) selects global counting. Any other
			// value selects per-type counting.
			boolean isGlobal = concurrentLoginScope == null || concurrentLoginScope.trim().isEmpty() || "GLOBAL".equalsIgnoreCase(concurrentLoginScope);

			if(isGlobal) {
				// Global logic - concurrent = totalCount > 1
				String dupSubQuery = "(SELECT USERNAME FROM "+UserSessionsTable+" WHERE CLOSETIME IS NULL AND USER_AGENT NOT IN ("+addonAgentString+") GROUP BY USERNAME HAVING COUNT(*) > 1)";

				// The concurrency filter is applied only when the status is active or unset. With
				// "ended" it is ignored. The subqueries count only open sessions, so a closed
				// session never makes a user concurrent.
				if(concurrency != null && "yes".equals(concurrency) && ("active".equals(status) || status == null)) {
					concurrencyClause = " AND " +UserSessionsTable+ ".USERNAME IN " +dupSubQuery;
				}
				else if(concurrency != null && "no".equals(concurrency) && ("active".equals(status) || status == null)) {
					concurrencyClause = " AND " +UserSessionsTable+ ".USERNAME NOT IN " +dupSubQuery;
				}
			}
			else {
				// Type-wise logic - concurrent = webCount > 1 OR mobileCount > 1 OR rcCount > 1
				// Sessions from different device types (web, mobile, RC) are NOT considered concurrent
				String webDupSubQuery = "(SELECT USERNAME FROM "+UserSessionsTable+" WHERE CLOSETIME IS NULL AND USER_AGENT NOT IN ("+nonWebAgents+") GROUP BY USERNAME HAVING COUNT(*) > 1)";
				String mobileDupSubQuery = "(SELECT USERNAME FROM "+UserSessionsTable+" WHERE CLOSETIME IS NULL AND USER_AGENT IN ("+mobileAgentString+") GROUP BY USERNAME HAVING COUNT(*) > 1)";
				String rcDupSubQuery = "(SELECT USERNAME FROM "+UserSessionsTable+" WHERE CLOSETIME IS NULL AND USER_AGENT IN ("+rcAgentString+") GROUP BY USERNAME HAVING COUNT(*) > 1)";

				if(concurrency != null && "yes".equals(concurrency) && ("active".equals(status) || status == null)) {
					// A user counts as concurrent if any one type has two or more open sessions.
					// One web session plus one mobile session does not count.
					concurrencyClause = " AND (" +UserSessionsTable+ ".USERNAME IN " +webDupSubQuery+ " OR " +UserSessionsTable+ ".USERNAME IN " +mobileDupSubQuery+ " OR " +UserSessionsTable+ ".USERNAME IN " +rcDupSubQuery+ ")";
				}
				else if(concurrency != null && "no".equals(concurrency) && ("active".equals(status) || status == null)) {
					// "no" requires the user to be absent from all three duplicate lists.
					concurrencyClause = " AND " +UserSessionsTable+ ".USERNAME NOT IN " +webDupSubQuery+ " AND " +UserSessionsTable+ ".USERNAME NOT IN " +mobileDupSubQuery+ " AND " +UserSessionsTable+ ".USERNAME NOT IN " +rcDupSubQuery;
				}
			}

			String filterClauses = statusClause + concurrencyClause;

			if(searchTrue){
				// Wraps the value for a substring match on full name or username. For example,
				// "adm" becomes "%adm%".
				searchValue = "%"+searchValue+"%";

				if(PersistenceHandler.isPGSQL) {
					// PostgreSQL sorts NULLs first under DESC, so open sessions come before closed
					// ones. MSSQL uses a CASE expression and the other databases use "CLOSETIME IS
					// NULL DESC" for the same order.
					strQuery = "SELECT "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? AND ("+UserSessionsTable+".FULLNAME LIKE ? OR "+UserSessionsTable+".USERNAME LIKE ?) ORDER BY "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC NULLS FIRST LIMIT 25 OFFSET ?";
				}
				else if(PersistenceHandler.isMSSQL) {
					strQuery = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY (CASE WHEN "+UserSessionsTable+".CLOSETIME IS NULL THEN 0 ELSE 1 END), "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC  ) AS rowNum, "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? AND ("+UserSessionsTable+".FULLNAME LIKE ? OR "+UserSessionsTable+".USERNAME LIKE ?) ) AS SESSIONLIST WHERE SESSIONLIST.rowNum BETWEEN ? AND ?";
				}else {
					strQuery = "SELECT "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? AND ("+UserSessionsTable+".FULLNAME LIKE ? OR "+UserSessionsTable+".USERNAME LIKE ?) ORDER BY "+UserSessionsTable+".CLOSETIME IS NULL DESC, "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC LIMIT 25 OFFSET ?";
				}

			}
			else {
				if(PersistenceHandler.isPGSQL) {
					strQuery = "SELECT "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? ORDER BY "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC NULLS FIRST LIMIT 25 OFFSET ?";
				}
				else if(PersistenceHandler.isMSSQL) {
					strQuery = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY (CASE WHEN "+UserSessionsTable+".CLOSETIME IS NULL THEN 0 ELSE 1 END), "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC  ) AS rowNum, "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ?) AS SESSIONLIST WHERE SESSIONLIST.rowNum BETWEEN ? AND ?";
				}else{

					strQuery = "SELECT "+UserSessionsTable+".SESSION_ID, "+UserSessionsTable+".USERNAME, "+UserSessionsTable+".FULLNAME, "+UserSessionsTable+".OPENTIME, "+UserSessionsTable+".CLOSETIME, OUTPUT.TRANSLATEDLANGUAGE AS ROLE FROM "+UserSessionsTable+" INNER JOIN (SELECT * FROM Ptrx_LanguageMapping WHERE LANGUAGEID="+langID+") OUTPUT ON "+UserSessionsTable+".ROLENAME=OUTPUT.BASELANGUAGE WHERE "+UserSessionsTable+".OPENTIME BETWEEN ? AND ? ORDER BY "+UserSessionsTable+".CLOSETIME IS NULL DESC, "+UserSessionsTable+".CLOSETIME DESC, "+UserSessionsTable+".OPENTIME DESC LIMIT 25 OFFSET ?";

				}

			}
			// Append status/concurrency filter to actual data fetch
			if(filterClauses.length() > 0 && strQuery != null) {
				if(searchTrue) {
					// Each replace target must match the query text above exactly, down to
					// spacing; if a query is reworded so the target no longer appears, replace()
					// changes nothing and the status and concurrency filters are silently dropped.
					// In search queries the filters go between the date range and the name match.
					strQuery = strQuery.replace("BETWEEN ? AND ? AND (" +UserSessionsTable+ ".FULLNAME", "BETWEEN ? AND ?" +filterClauses+ " AND (" +UserSessionsTable+ ".FULLNAME");
				}
				else if(PersistenceHandler.isMSSQL) {
					// The MSSQL non-search query ends its inner WHERE with "BETWEEN ? AND ?)", so
					// the filters go inside the subquery, before ROW_NUMBER paging is applied.
					strQuery = strQuery.replace("BETWEEN ? AND ?)", "BETWEEN ? AND ?" +filterClauses+ ")");
				}
				else {
					// The PostgreSQL and other non-search queries go straight from the date range
					// to ORDER BY, so the filters are inserted before it.
					strQuery = strQuery.replace("BETWEEN ? AND ? ORDER", "BETWEEN ? AND ?" +filterClauses+ " ORDER");
				}
			}

			if(strQuery != null)
			{ 
				ps = conn.prepareStatement(strQuery);	
				// Parameters 1 and 2 are always the date range. Search adds the two LIKE values at
				// 3 and 4, which pushes the paging values to 5 (and 6 on MSSQL).
				ps.setTimestamp(1,fromDate);
				ps.setTimestamp(2,toDate);
				if(searchTrue)
				{
					ps.setString(3,searchValue);
					ps.setString(4,searchValue);
					if(PersistenceHandler.isMSSQL)
					{
						// MSSQL pages by 1-based row numbers instead of LIMIT/OFFSET, so offset 50
						// gives rows 51 to 75, the same 25 rows as LIMIT 25 OFFSET 50.
						ps.setLong(5,offSet+1);
						ps.setLong(6,offSet+25);
					}
					else
					{
						ps.setLong(5,offSet);
					}
				}
				else
				{
					if(PersistenceHandler.isMSSQL)
					{
						ps.setLong(3,offSet+1);
						ps.setLong(4,offSet+25);
					}
					else
					{
						ps.setLong(3,offSet);
					}
				}
				rs = ps.executeQuery();
				if (rs.next()) 
				{
					do 
					{
						String userName;
						String fullName;
						Timestamp openTime;
						Timestamp closeTime;
						Long sessoinid;
						String role;

						// MSSQL results carry the extra rowNum column first
						if(PersistenceHandler.isMSSQL)
						{
							// On MSSQL, SELECT * returns rowNum as column 1, so every field shifts
							// right by one.
							sessoinid = rs.getLong(2);
							userName = rs.getString(3);
							fullName = rs.getString(4);
							openTime = rs.getTimestamp(5);							
							closeTime = rs.getTimestamp(6);
							role = rs.getString(7);
						}
						else
						{
							sessoinid = rs.getLong(1);
							userName = rs.getString(2);
							fullName = rs.getString(3);
							openTime = rs.getTimestamp(4);							
							closeTime = rs.getTimestamp(5);
							role = rs.getString(6);
						}
						JSONObject sessionObj=new JSONObject();
						// Timestamp.toString() starts with yyyy-MM-dd, the same form as lastDate.
						// When the day changes, a header row with only the date is added before
						// the session row. lastDate is returned to the client and sent back as
						// lastDateInArray, so a day that spans two pages gets only one header.
						if(openTime.toString().substring(0,10).equals(lastDate))
						{
							sessionObj.put("isNewDate",false);
							sessionObj.put("sessionid",sessoinid);
							sessionObj.put("username",PasstrixliteUtil.encodeHTML(userName));
							// Names and roles longer than 30 characters are cut to 30 characters
							// plus "..." before HTML encoding, so an encoded entity is never
							// split.
							sessionObj.put("fullName", (fullName.length() > 30)?PasstrixliteUtil.encodeHTML(fullName.substring(0,30) +"..."):PasstrixliteUtil.encodeHTML(fullName));
							sessionObj.put("role", (role.length() > 30)?PasstrixliteUtil.encodeHTML(role.substring(0,30) +"..."):PasstrixliteUtil.encodeHTML(role));
							sessionObj.put("openDate",dateFormatFinal.format(openTime));
							sessionObj.put("opentime",timeFormatFinal.format(openTime).toString());
							// A session is shown as ACTIVE only if CLOSETIME is null and
							// checkSessionAvailability also confirms it. A null CLOSETIME without
							// that confirmation is shown as "NA".
							if((closeTime == null || closeTime.toString().isEmpty()) && isSessionActive(sessoinid)){
                              Long currentUserOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userID);
                              Long sessionUserOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessoinid)));
                              sessionObj.put("closetime","ACTIVE");
                              sessionObj.put("isActiveClass","sesactive");
                              sessionObj.put("closetimeStyle","sesactive-color");
                              // Even with both roles, the caller cannot terminate their own
                              // current session or a session of a user in another organization.
                              sessionObj.put("terminateEnabled", terminateEnabled?(!sessoinid.equals(sessionId) && currentUserOrgId.equals(sessionUserOrgId)):false);	
							} else {
								sessionObj.put("closetime", (closeTime != null && !closeTime.toString().isEmpty())?timeFormatFinal.format(closeTime).toString():"NA");
								sessionObj.put("isActiveClass","sesdisable");
								sessionObj.put("closetimeStyle","");
								sessionObj.put("terminateEnabled", false);	
							}
						}
						else
						{					
							JSONObject sessionCatObj=new JSONObject();
							sessionCatObj.put("isNewDate",true);
							lastDate = openTime.toString().substring(0,10);
							sessionCatObj.put("sessionid","");
							sessionCatObj.put("username","");
							sessionCatObj.put("fullName", "");
							sessionCatObj.put("role", "");
							sessionCatObj.put("openDate",dateFormatFinal.format(openTime));
							sessionCatObj.put("opentime","");
							sessionCatObj.put("closetime","");
							listArray.put(sessionCatObj);
							sessionObj.put("isNewDate",false);
							sessionObj.put("sessionid",sessoinid);
                            sessionObj.put("username",PasstrixliteUtil.encodeHTML(userName));
                            sessionObj.put("fullName",(fullName.length() > 30)?PasstrixliteUtil.encodeHTML(fullName.substring(0,30) +"..."):PasstrixliteUtil.encodeHTML(fullName));
                            sessionObj.put("role",(role.length() > 30)?PasstrixliteUtil.encodeHTML(role.substring(0,30) +"..."):PasstrixliteUtil.encodeHTML(role));
							sessionObj.put("openDate",dateFormatFinal.format(openTime));
							sessionObj.put("opentime",timeFormatFinal.format(openTime).toString());
							if((closeTime == null || closeTime.toString().isEmpty()) && isSessionActive(sessoinid))
							{
								Long currentUserOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userID);
								Long sessionUserOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(PersistenceHandler.getUserIdFromAccountId(getAccIdFromSessionId(sessoinid)));								
								sessionObj.put("closetime","ACTIVE");
								sessionObj.put("isActiveClass","sesactive");
								sessionObj.put("closetimeStyle","sesactive-color");
								sessionObj.put("terminateEnabled", terminateEnabled?(!sessoinid.equals(sessionId) && currentUserOrgId.equals(sessionUserOrgId)):false);
							}
							else
							{  
								sessionObj.put("closetime", (closeTime != null && !closeTime.toString().isEmpty())?timeFormatFinal.format(closeTime).toString():"NA");
								sessionObj.put("isActiveClass","sesdisable");
								sessionObj.put("closetimeStyle","");
								sessionObj.put("terminateEnabled", false);								
							}
						}						
						listArray.put(sessionObj);
						rowCount++;
					}while (rs.next());

					listObj.put("rowCount",rowCount);
					// URL-encoded so the date can be sent back as lastDateInArray for the next
					// page.
					listObj.put("lastDateInArray",PasstrixliteUtil.encodeURL(lastDate));
					listObj.put("listArray",listArray);
				}
				else
				{
					// A page with no rows returns null rather than an empty list, the same result
					// as a query error, so callers must handle null.
					return null;
				}
			}
			else
			{

				return null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure is printed and reported as null. The finally block still closes the
			// result set, statement and connection.
			return null;
		} 
		finally 
		{
			if(rs!=null)
			{
				rs.close();
			}
			if(ps!=null)
			{
				ps.close();
			}
			if(conn!=null)
			{
				conn.close();
			}
		}	
		return listObj;
	}	



	public static Boolean isSessionActive(Long sessionId) throws Exception{

		return checkSessionAvailability(sessionId);

	}
	
	
	public static JSONObject getSearchSessionList(Long fromDateLong, Long toDateLong, Long offSet, String lastDateInArray,String searchValue, String username) throws Exception
	{

		// Search variant of the full overload, with no status or concurrency filter.
		return getSessionList(fromDateLong, toDateLong, offSet,lastDateInArray,true,searchValue,username,null,null);
	}
}
