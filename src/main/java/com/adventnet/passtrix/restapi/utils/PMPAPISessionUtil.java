/*
 * Terminates a user's active sessions for an API request and reports the outcome of each session
 * as JSON. terminateUserSessions checks the target user and the mandatory reason, then gets
 * candidate session IDs from getActiveUserSessionsList. That method runs a union of a web query
 * and a mobile query, both built by getActiveUserSessionsQuery. The caller's own session is
 * dropped, each remaining session is terminated through AuditUtils, and the per-session results
 * are gathered into one response. Error responses also use HTTP status OK, with the failure
 * carried in the JSON code.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.UserUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAPISessionUtil {

    private static Logger log = Logger
            .getLogger(PMPAPISessionUtil.class.getName());

    private static PMPAPISessionUtil pmpapiSessionUtil = null;

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * an instance.
     */
    public synchronized static PMPAPISessionUtil getInstance() {
        if (pmpapiSessionUtil == null) {
            pmpapiSessionUtil = new PMPAPISessionUtil();
        }
        return pmpapiSessionUtil;
    }

    public static JSONObject terminateUserSessions(final JSONObject requestParams)
            throws Exception {
        // The user check runs before the reason check; a missing userId reads as 0 through optLong
        // and is rejected with 40014 unless a user with that ID exists.
        if (!UserUtils.isUserExists(requestParams.optLong("userId"))) {
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.userId_notFound"),
                    40014, Response.Status.OK);
        }
        final String reason = requestParams.optString("reason");
        final String userNameToBeTerminate = PersistenceHandler
                .getUserName(requestParams.optLong("userId"));
        boolean successStatus =true;
        Set<Long> sessionIds;
        Long loggedInSessionId= null;

        // A missing or invalid reason is rejected with 40010 before any session lookup or
        // termination is done.
        if (!StringUtil.isValid(reason)) {
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.sessions.reason_mandatory"),
                    40010,
                    Response.Status.OK);
        }
        final JSONArray sessionIdListFromUser = requestParams
                .optJSONArray("sessionIds");

        // When sessionIds is given, only the IDs kept by getValidIds narrow the query; without it,
        // every active session of the user becomes a candidate.
        if (sessionIdListFromUser != null) {
            final Set<String> validIdsList = PMPAPIResourceGroupUtil
                    .getValidIds(sessionIdListFromUser);
            final String[] validIdsArray = validIdsList.toArray(new String[0]);
            sessionIds = getActiveUserSessionsList(userNameToBeTerminate, validIdsArray);
        } else {
            sessionIds = getActiveUserSessionsList(userNameToBeTerminate, null);
        }
        // The caller's own session is never terminated
        if(MSPUtil.isNumeric(requestParams.optString("sessionId"))){
        	// getLong runs only after isNumeric has accepted the value, and the same ID is passed
        	// to every termination call as the acting session.
        	loggedInSessionId = requestParams.getLong("sessionId");
        	// For example, with candidates {11, 12} and a caller session of 12, only session 11 is
        	// terminated.
        	sessionIds.remove(loggedInSessionId);
        }
        
        if (!sessionIds.isEmpty()) {
            HashMap<Long, JSONObject> resultObject = new HashMap<Long, JSONObject>();
            // Each session is terminated on its own, and a failure does not stop the loop; once
            // any session fails, successStatus stays false.
            for (long sessionId : sessionIds) {
                String terminationStatus = AuditUtils.terminateUserSession(sessionId, reason,
                        requestParams.optString("loggedInUserName"),
                        requestParams.optString("IPADDRESS"), requestParams.optLong("LOGGEDINUSERID"),
                        loggedInSessionId, true);
                // Success depends on an exact match of the returned message text; any other text
                // is recorded as a failure with code 45026.
                if ("User Session terminated successfully.".equals(terminationStatus)) {
                    resultObject.put(sessionId, JSONOutputUtils.getResultJSONObject(
                            true, 45025,
                            terminationStatus));
                } else {
                    successStatus=false;
                    resultObject.put(sessionId, JSONOutputUtils.getResultJSONObject(
                            false, 45026,
                            terminationStatus));
                }
            }
            // The overall result is 20000 only if every session succeeded; with two sessions where
            // one fails, the response is 45026 and still includes both per-session results.
            if(successStatus) {
                return JSONOutputUtils.setSuccessStatus(I18NUserUtil.getMsg("java.api.sessions.terminate_session_success"),
                        20000, Response.Status.OK, resultObject);
            } else{
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.api.sessions.terminate_session_failed"),
                            45026,
                            Response.Status.OK, resultObject);
            }

        } else {
            // Reached when no candidates remain, for example when the only requested ID was the
            // caller's own session or none of the IDs are active.
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.sessions.invalid_ids_to_terminate"),
                    40014, Response.Status.OK);
        }
    }

    /**
     * Errors while running the query are logged at INFO and swallowed, so a failure returns an
     * empty or partial set, which the caller treats as no valid IDs. The declared SQLException can
     * only come from the close calls in finally. The HashSet keeps each session ID once, even if
     * both branches of the union return it.
     */
    public static Set<Long> getActiveUserSessionsList(String userNameToBeTerminate, String[] validIdsArray) throws SQLException {
        Set<Long> activeSessionIds = new HashSet();
        SelectQuery webSession = getActiveUserSessionsQuery(userNameToBeTerminate, true, validIdsArray);
        SelectQuery mobileSession = getActiveUserSessionsQuery(userNameToBeTerminate, false, validIdsArray);

        final UnionQuery unionQuery = new UnionQueryImpl(webSession, mobileSession, false);
        Connection connection = null;
        DataSet activeValidSessionIds = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            activeValidSessionIds = RelationalAPI.getInstance().executeQuery(unionQuery, connection);
            while (activeValidSessionIds.next()) {
                activeSessionIds.add(activeValidSessionIds.getAsLong("SESSION_ID"));
            }
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage(), ex);
        } finally {
            // The result set is closed before the connection it was read from.
            if (activeValidSessionIds != null) {
                activeValidSessionIds.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return activeSessionIds;
    }

    /**
     * Selects SESSION_ID from the user-sessions table for one username, joined on SESSION_ID to
     * the HTTP session table for web or to AaaAccSession for mobile.
     */
    private static SelectQuery getActiveUserSessionsQuery(String userName, boolean isWeb, String[] validIdsArray) {
        final String userSessionsTableName = MSPUtil.getUserSessionsTableName();
        SelectQuery selQuery = new SelectQueryImpl(new Table(userSessionsTableName));
        Column sessionIdColumn = Column.getColumn(userSessionsTableName, "SESSION_ID", "SESSION_ID");
        selQuery.addSelectColumn(sessionIdColumn);
        Criteria criteria = new Criteria(Column.getColumn(userSessionsTableName, "USERNAME"), userName,
                0);
        Join join;
        if (isWeb) {
            join = new Join(userSessionsTableName, "AaaAccHttpSession", new String[]{"SESSION_ID"},
                    new String[]{"SESSION_ID"}, 2);
        } else {
        	join = new Join(userSessionsTableName, "AaaAccSession", new String[]{"SESSION_ID"},
                    new String[]{"SESSION_ID"}, 2);
        	// Only the mobile branch filters on STATUS ACTIVE; a web row qualifies only by having
        	// a matching row in AaaAccHttpSession through the join.
        	criteria = criteria.and(new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0));
        }
        // A null array means no ID restriction, which is the path terminateUserSessions takes when
        // no sessionIds are supplied.
        if (validIdsArray != null) {
            criteria = criteria.and(new Criteria(Column.getColumn(userSessionsTableName, "SESSION_ID"),
                    validIdsArray, 8));
        }
        selQuery.setCriteria(criteria);
        selQuery.addJoin(join);
        return selQuery;
    }
}
