/*
 * Wraps a task name and its JSON payload as a gateway task for one resource. The constructors call
 * the parent with id 0, keep the resource id, look up the gateway server mapped to that resource,
 * and set the job style.
 */
package com.adventnet.passtrix.appgateway.task;

import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.manageengine.appgateway.shared.constants.task.AgJobStyle;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import org.json.JSONObject;

public class AgTaskResourceDO extends AgTaskDataObject {
    private Long resourceId;

    public AgTaskResourceDO(Long resourceId, String taskHeader, JSONObject workFullData, AgJobStyle jobStyle) {
        super(0L, taskHeader, workFullData);
        this.resourceId = resourceId;
        super.setAppGatewayServerId(AppGatewayMappingUtils.getGatewayIdMappedWithResource(resourceId));
        super.setJobStyle(jobStyle);
    }

    /**
     * Used when no job style is given; the style defaults to ONE_TO_ONE.
     */
    public AgTaskResourceDO(Long resourceId, String taskHeader, JSONObject workFullData) {
        super(0L, taskHeader, workFullData);
        this.resourceId = resourceId;
        super.setAppGatewayServerId(AppGatewayMappingUtils.getGatewayIdMappedWithResource(resourceId));
        super.setJobStyle(AgJobStyle.ONE_TO_ONE);
    }

    /**
     * Sets only the field and does not look up the gateway again. Callers that change the resource
     * must set the gateway server id themselves, as AgTaskAccountDO does.
     */
    protected void setResourceId(Long resId) {
        this.resourceId = resId;
    }

    public Long resourceId() {
        return this.resourceId;
    }
}
