/*
 * Carries one resource discovery request, with its IP range, profiles, task details and target
 * gateway, to AGResourceDiscoveryHandler.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import com.adventnet.passtrix.discovery.DiscoveryTaskDetails;

import java.util.ArrayList;
import java.util.logging.Logger;

public class AGResourceDiscoveryData {

    private static Logger log = Logger.getLogger(AGResourceDiscoveryData.class.getName());

    public String start_ipAddress;
    public String end_ipAddress;
    public Long disc_taskId;
    public ArrayList<Long> profileId;
    public DiscoveryTaskDetails taskDetails;
    /**
     * The constructor does not set orgId, so it stays null unless assigned directly.
     */
    public Long orgId;
    public Long appGatewayId;
    public Long totalIps;
    public int profileType;
    public Long instanceId;

    /**
     * The ipscount argument is stored as totalIps.
     */
    public AGResourceDiscoveryData(String start_ipAddress, String end_ipAddress, Long disc_taskId, ArrayList<Long> profileId, DiscoveryTaskDetails taskDetails, Long appGatewayId, Long ipscount, int profileType, Long instanceId) {
        this.start_ipAddress = start_ipAddress;
        this.end_ipAddress = end_ipAddress;
        this.disc_taskId = disc_taskId;
        this.profileId = profileId;
        this.taskDetails = taskDetails;
        this.appGatewayId = appGatewayId;
        this.totalIps = ipscount;
        this.profileType = profileType;
        this.instanceId = instanceId;
    }
}
