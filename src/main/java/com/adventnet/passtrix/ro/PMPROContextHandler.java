/*
 * Carries the caller's organization and MSP flags across a read-only server call. getContext
 * copies the organization id and the MSP user and admin flags from thread-local state into a
 * JSONObject. setContext writes such an object back into the thread-locals on the receiving
 * thread. It also marks the call as a client call and sets the skip-organization-filter flag to
 * "false".
 */
package com.adventnet.passtrix.ro;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.zoho.mickey.server.readonly.ContextHandler;

import java.util.logging.Logger;

import org.json.JSONObject;

public class PMPROContextHandler implements ContextHandler
{
    private static Logger log = Logger.getLogger(PMPROContextHandler.class.getName());
    
    public Object getContext(final Object data) {
        PMPROContextHandler.log.finest("Inside PMPROContextHandler.getContext() method....");
        final JSONObject contextObj = new JSONObject();
        final String organizationId = MSPUtil.getOrgIdFromThreadLocal();
        final String isMSPUser = PMPThreadLocal.getIsMSPUser();
        final String isMSPAdmin = PMPThreadLocal.getIsMSPAdmin();
        // org.json does not store null values. A null id or flag leaves its key absent, and
        // setContext then applies its defaults.
        contextObj.put("organizationId", (Object)organizationId);
        contextObj.put("isMSPUser", (Object)isMSPUser);
        contextObj.put("isMSPAdmin", (Object)isMSPAdmin);
        return contextObj;
    }
    
    public void setContext(final Object data, final Object context) {
        PMPROContextHandler.log.finest("Inside PMPROContextHandler.setContext() method....");
        // Contexts that are not JSONObject are ignored, and the thread-locals stay as they were.
        if (context instanceof JSONObject) {
            final JSONObject contextObj = (JSONObject)context;
            String organizationId = null;
            // Absent keys give a null organization and "false" for both MSP flags.
            String isMSPUser = "false";
            String isMSPAdmin = "false";
            if (contextObj.has("organizationId"))
                organizationId = contextObj.getString("organizationId");
            if (contextObj.has("isMSPUser"))
                isMSPUser = contextObj.getString("isMSPUser");
            if (contextObj.has("isMSPAdmin"))
                isMSPAdmin = contextObj.getString("isMSPAdmin");
            // Set for every JSON context, so the receiving thread is always treated as a client
            // call with the organization filter applied.
            PMPThreadLocal.setIsClientCall("true");
            PMPThreadLocal.setSkipOrganizationFilter("false");
            PMPThreadLocal.setOrganization(organizationId);
            PMPThreadLocal.setIsMSPUser(isMSPUser);
            PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
        }
    }
}
