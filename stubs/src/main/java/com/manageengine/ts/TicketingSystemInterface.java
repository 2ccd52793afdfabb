// Stand-in for the maker's help-desk integration contract: the interface each ticketing-system client of the program implements.
package com.manageengine.ts;

import java.util.Properties;

import org.json.simple.JSONObject;

public interface TicketingSystemInterface {

    String getErrorMsg();

    Properties getRequestProperties();

    JSONObject helpdeskCheck(String helpdeskType, String helpdeskUrl, String authToken, String ticketId, String operation) throws Exception;

    boolean checkViewHelpDeskRequest(String ticketId, Properties productColumns, Properties credentialDetails, JSONObject criteriaDetails) throws Exception;

    boolean checkViewHelpDeskRequest(String ticketId, Properties productColumns, Properties credentialDetails, JSONObject criteriaDetails, String helpdeskAppName, Long passwordId, Long userId) throws Exception;

    /** All fields of the ticket; clients that cannot read them give an empty object. */
    default JSONObject helpdeskCheckGetAllAttributes(String ticketId) {
        return new JSONObject();
    }
}
