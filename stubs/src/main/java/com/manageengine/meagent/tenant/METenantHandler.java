// Stand-in for the maker's endpoint agent server: no agent framework runs here, so no application agent is registered; tenants are kept in memory.
package com.manageengine.meagent.tenant;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Tenants of the agent server, by name and type.
 */
public class METenantHandler {
    private static final METenantHandler INSTANCE = new METenantHandler();
    private final Map<String, JSONObject> tenants = new ConcurrentHashMap<>();

    public static METenantHandler getInstance() {
        return INSTANCE;
    }

    /** Returns the tenant's UUID, making the tenant on first call. */
    public String addTenantDetails(String name, String type) {
        return tenants.computeIfAbsent(type + ":" + name, key -> new JSONObject()
                .put("TENANT_NAME", name).put("TENANT_TYPE", type).put("TENANT_UUID", UUID.randomUUID().toString()))
                .getString("TENANT_UUID");
    }

    /** The tenant, or null when none has this name and type. */
    public JSONObject getTenantDetailsByName(String name, String type) {
        JSONObject tenant = tenants.get(type + ":" + name);
        return tenant == null ? null : new JSONObject(tenant.toString());
    }

    public void deleteTenantDirectory(String tenantUUID) {
        tenants.values().removeIf(tenant -> tenant.getString("TENANT_UUID").equals(tenantUUID));
    }
}
