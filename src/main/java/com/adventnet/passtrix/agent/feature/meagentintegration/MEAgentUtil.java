/*
 * Helpers for the ME agent integration: they look up agent mappings, build the server registration
 * JSON, and add, find or remove a tenant through METenantHandler.
 */
package com.adventnet.passtrix.agent.feature.meagentintegration;

import com.adventnet.passtrix.agent.meagent.AppAgentProvisioning;
import com.manageengine.meagent.tenant.METenantHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MEAgentUtil {

    private static final Logger LOGGER = Logger.getLogger(MEAgentUtil.class.getName());
    
    /**
     * Unboxes the Long from MEAgentDBUtil, which never returns null because its result comes from
     * a primitive that defaults to -1.
     */
    public static long getAssociatedAgentIdForMeAgentId(String meAgentId){
        return MEAgentDBUtil.getAssociatedAgentIdForMeAgentId(meAgentId);
    }

    /**
     * Builds the application server registration JSON for the ME agent.
     * @return JSON         registerJson
     */
    public static String getMEAgentServerInfoJSON(String me_tenant_uuid, String serveripaddress, String serversecipaddress, 
                                                    String serverflatname, String servername, int serversecureport){             
        // Only the tenant id and server fields vary; the protocol, base URL, server_uuid and
        // configuration block are fixed. The port is formatted with %d but sits inside quotes, so
        // it is emitted as a JSON string.
        String jsonTemplate = "{\"meagent\":{\"application_server_register\":{\"me_tenant_id\":\"%s\",\"server_base_url\":\"client-data\",\"serverinfo\":{\"serveripaddress\":\"%s\",\"serversecipaddress\":\"%s\",\"serverflatname\":\"%s\",\"servername\":\"%s\",\"serverprotocol\":\"https\",\"serversecureport\":\"%d\"},\"server_uuid\":\"SVR-02-PAMOP1\"},\"configuration\":{\"samplekey\":\"sample value\"}}}";
        return String.format(jsonTemplate, me_tenant_uuid, serveripaddress, serversecipaddress, serverflatname, servername, serversecureport);
    }

    /**
     * Any exception, including a null tenant from the lookup, is logged at FINEST and swallowed,
     * so callers cannot tell whether removal happened.
     */
    public static void removeMETenant(long orgId) {
        try {
            String orgIdString = String.valueOf(orgId);
            JSONObject tenant = METenantHandler.getInstance().getTenantDetailsByName(orgIdString, "CUSTOMER");
            String tenantUUID = (String) tenant.get("TENANT_UUID");
            METenantHandler.getInstance().deleteTenantDirectory(tenantUUID);
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Exception in Deleting Tenant" + ex.getMessage(), ex);
        }
    }

    
    /**
     * Returns "" if tenant creation throws. If creation succeeds but enableAppAgent throws, the
     * new UUID is still returned.
     */
    public static String registerOrgInMEAgent(String orgId, String tenantType) {
        String meTenantUUID = "";
        try {
            meTenantUUID = METenantHandler.getInstance().addTenantDetails(orgId, tenantType);
            AppAgentProvisioning.enableAppAgent(meTenantUUID);
        } catch (Exception exception) {
            LOGGER.log(Level.FINEST, "Exception in Creating Tenant" + exception.getMessage(), exception);
        }
        return meTenantUUID;
    }

    /**
     * Has no try block, so lookup exceptions reach the caller; a missing tenant yields "".
     */
    public static String getTenantUUID(String orgId, String orgType) {
        JSONObject tenant = METenantHandler.getInstance().getTenantDetailsByName(orgId, orgType);
        String tenantUUID = tenant == null ? "" : (String) tenant.get("TENANT_UUID");
        return tenantUUID;
    }
    
}
