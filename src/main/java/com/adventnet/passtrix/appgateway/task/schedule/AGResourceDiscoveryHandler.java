/*
 * Turns each resource discovery request into discovery rows and one MANY_TO_MANY gateway task. The
 * handler marks the task as started and looks up the target gateway's version. Gateways below 5.0
 * get every IP in the range recorded as failed, with the upgrade reason, and nothing is pushed.
 * Otherwise profileType picks the task name and base payload, the IP range is walked to build one
 * host entry per address, the task is pushed, and the sent rows are marked status 4. Any exception
 * is wrapped in a RuntimeException, which abandons the remaining requests.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskUtils;
import com.adventnet.passtrix.appgateway.utils.cli.GatewayDiscoveryUtils;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.manageengine.appgateway.cli.components.task.AgTaskPersistence;
import com.manageengine.appgateway.cli.components.versioning.AgCLIVersioning;
import com.manageengine.appgateway.shared.constants.task.AgJobStyle;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AGResourceDiscoveryHandler extends AGScheduleTaskHandler<AGResourceDiscoveryData> {

    @Override
    void handle(List<AGResourceDiscoveryData> resData) {
        try {
            // Consolidate all the job entities and send it in batch
            for (AGResourceDiscoveryData discoveryData: resData) {
                JSONArray hostDetailsArray = new JSONArray();
                HashMap<Long, String> discIds = new HashMap<>();
                JSONArray subJobIds = new JSONArray();
                String startIpAddress = discoveryData.start_ipAddress;
                String endIpAddress = discoveryData.end_ipAddress;
                // Converting the addresses to longs lets the range be walked by incrementing. The
                // walk includes both ends, and it runs no times when the start address is above
                // the end address.
                long startIp = IpUtil.getAddrLong(startIpAddress);
                long endIp = IpUtil.getAddrLong(endIpAddress);
                Long orgId = null;

                // Status 1 is set before the version check, so it is also set for gateways that
                // are turned away.
                DiscoveryUtils.updateDiscoveryStatus(discoveryData.disc_taskId, 1);

                // Flag to determine if the status has been updated from 1 to 2
                boolean taskStatusUpdatedTo2 = false;
                JSONObject parentData = new JSONObject();
                String taskName = "";

                // Versions are keyed by gateway id and fetched again for each request.
                Map<Long, Double> versionDetails = AgTaskPersistence.fetchAgVersionDetails();
                //Checking the old app-gateway version
                if (versionDetails.get(discoveryData.appGatewayId) < Double.parseDouble("5.0")) {
                    // Each address still gets a discovery row, created and immediately marked
                    // failed (status 3) with the upgrade reason.
                    while (startIp <= endIp) {
                        String ipaddr = IpUtil.convertAddr(startIp++);
                        Long discId = DiscoveryUtils.addDiscoveryDetails(discoveryData.disc_taskId, discoveryData.taskDetails.createdTime, ipaddr, discoveryData.taskDetails.profiles, discoveryData.taskDetails.discoveryType,discoveryData.taskDetails.timeOut, discoveryData.taskDetails.retries, discoveryData.taskDetails.telnetPort, (byte) 2);
                        DiscoveryUtils.updateResourceDiscoveryStatus(discId, ipaddr, "-", "-", 3, I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Failure_Reason_AppGateway_upgrade"));
                    }
                    // Skips the push for this request.
                    continue;
                } else if (discoveryData.profileType == 4) {
                    // orgId is still null here, so the payload gets it later from the first host
                    // when MSP is enabled.
                    parentData = GatewayDiscoveryUtils.getDataForResDiscovery(null, discoveryData.profileId, null, discoveryData.disc_taskId, discoveryData.appGatewayId, discoveryData.taskDetails, orgId);
                    taskName = "ResourceDiscoveryLinux";
                } else if (discoveryData.profileType == 3) {
                    parentData = GatewayDiscoveryUtils.getVmwareDataForResDiscovery(null, discoveryData.profileId, null, discoveryData.disc_taskId, discoveryData.appGatewayId, discoveryData.taskDetails, orgId);
                    taskName ="VMWareResourceDiscovery";
                } else if(discoveryData.profileType == 2) {
                    parentData = GatewayDiscoveryUtils.getDataForResDiscoveryForSnmp(null, discoveryData.profileId, null, discoveryData.disc_taskId, discoveryData.appGatewayId, discoveryData.taskDetails, orgId);
                    taskName = "SnmpResourceDiscovery";
                }

                Long iterator = 1L;
                while (startIp <= endIp) {
                    JSONObject hostData = new JSONObject();
                    String ipaddr = IpUtil.convertAddr(startIp++);
                    Long discId = DiscoveryUtils.addDiscoveryDetails(discoveryData.disc_taskId, discoveryData.taskDetails.createdTime, ipaddr, discoveryData.taskDetails.profiles, discoveryData.taskDetails.discoveryType,discoveryData.taskDetails.timeOut, discoveryData.taskDetails.retries, discoveryData.taskDetails.telnetPort, (byte) 2);
                    // Gateways at or above 5.0 but below the current CLI version have each address
                    // marked failed. Because continue comes before iterator++, no sub-task id is
                    // used up, and the loop still ends in a push with empty hostDetails and
                    // subJobIds.
                    if (versionDetails.get(discoveryData.appGatewayId) < AgCLIVersioning.getVersion()) {
                        DiscoveryUtils.updateResourceDiscoveryStatus(discId, ipaddr, "-", "-", 3, I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Failure_Reason_AppGateway_upgrade"));
                        continue;
                    }
                    discIds.put(discId, ipaddr);

                    // Only the first address sent to the gateway moves the task to status 2 and,
                    // with MSP enabled, takes the orgId from that address's discovery row.
                    if (!taskStatusUpdatedTo2) {
                        DiscoveryUtils.updateDiscoveryStatus(discoveryData.disc_taskId, 2);
                        if (MSPUtil.isMSPEnabled) {
                            orgId = MSPUtil.getOrgIdForGivenId(discId);
                            parentData.put("orgId", orgId);
                        }
                        taskStatusUpdatedTo2 = true;
                    }
                    String subTaskId = "" + discoveryData.disc_taskId + "_" + iterator;
                    subJobIds.put(subTaskId);
                    hostData.put("subTaskId", discoveryData.disc_taskId + "_" + iterator);
                    hostData.put("ipAddress", ipaddr);
                    hostData.put("discoveryId", discId);
                    iterator++;
                    hostDetailsArray.put(hostData);
                }
                parentData.put("hostDetails", hostDetailsArray);
                parentData.put("subJobIds", subJobIds); //MANY TO MANY
                parentData.put("instanceId", discoveryData.instanceId);
                // The subJobIds list is passed both inside the payload and to the task object,
                // matching the MANY_TO_MANY job style.
                AgTaskDataObject data = new AgTaskDataObject(discoveryData.appGatewayId, taskName, parentData, AgJobStyle.MANY_TO_MANY, subJobIds);
                AppGatewayTaskUtils.pushWorkToGateway(data);
                // Rows are marked sent (status 4) only after the push returns without an
                // exception.
                for (Long key : discIds.keySet()) {
                    DiscoveryUtils.updateResourceDiscoveryStatus(key, discIds.get(key), "-", "-", 4, "Sent to application gateway .");
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
