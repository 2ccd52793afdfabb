/*
 * Task data object for one account. The constructor looks up the account's resource, then looks up
 * the gateway mapped to that resource, and overwrites what the parent constructor set.
 */
package com.adventnet.passtrix.appgateway.task;

import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.manageengine.appgateway.shared.constants.task.AgJobStyle;

import org.json.JSONObject;

public class AgTaskAccountDO extends AgTaskResourceDO {
    private final Long accountId;


    public AgTaskAccountDO(Long accountId, String taskHeader, JSONObject workFullData, AgJobStyle jobStyle) throws Exception {
        super(0L, taskHeader, workFullData, jobStyle);
        this.accountId = accountId;
        super.setResourceId(ResourceUtils.getResourceIdFromAccountId(accountId));
        // Must run after setResourceId, because resourceId() has to return the looked-up resource
        // before the mapping is read.
        super.setAppGatewayServerId(AppGatewayMappingUtils.getGatewayIdMappedWithResource(resourceId()));
    }

    public Long accountId() {
        return this.accountId;
    }
}
