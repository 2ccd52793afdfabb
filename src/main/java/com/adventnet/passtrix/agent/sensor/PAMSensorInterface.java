/*
 * Sensor hooks that a session-recording implementation overrides as needed. Unless overridden,
 * each table-name getter returns an empty string, each request handler returns 200 OK with no
 * body, the Windows-events summary hook returns null, agent session mapping deletion does nothing,
 * and remote-connect recording is reported as enabled globally.
 */
package com.adventnet.passtrix.agent.sensor;

import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.sessionsummary.entity.SummaryInfo;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

public interface PAMSensorInterface {

    default String getSessionEventMappingsTableName() {
        return "";
    }

    default String getOrgSessionEventMappingsTableName() {
        return "";
    }

    default String getAgentSessionMappingsTableName() {
        return "";
    }

    default String getOrgAgentSessionMappingsTableName() {
        return "";
    }

    default String getSessionEventsTableName() {
        return "";
    }

    default String getOrgSessionEventsTableName() {
        return "";
    }

    /**
     * The default does nothing, so an agent id passed here is ignored unless an implementation
     * overrides it.
     */
    default void deleteAgentSessionMapping(Long agentId) {
    }

    default Response addNewSession(HttpServletRequest request, Agent agent) throws Exception {
        return Response.ok().build();
    }

    default Response remapSession(HttpServletRequest request) {
        return Response.ok().build();
    }

    default Response handleServerTime() {
        return Response.ok().build();
    }

    default Response sessionEnded(HttpServletRequest request, Agent agent) {
        return Response.ok().build();
    }

    default Response handleAddEvents(HttpServletRequest request) {
        return Response.ok().build();
    }

    /**
     * The default returns null, not the summary that was passed in, so callers must handle a null
     * result.
     */
    default SummaryInfo handleWinEventsReadInputData(SummaryInfo summaryInfo) {
        return null;
    }
   
    /**
     * The default is true, meaning recording counts as enabled unless an implementation says
     * otherwise.
     */
    default boolean isRemoteConnectRecordingEnabledGlobally() {
        return true;
    }
}
