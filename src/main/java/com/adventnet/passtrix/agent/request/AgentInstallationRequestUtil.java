/*
 * Serves agent installation requests and returns each result as a JAX-RS Response whose body is
 * JSON built by PMPAPIUtil or PMPAPIJSONUtil. register, getPolicyURL and registerDevice check
 * their input in the same order: installation key, user name, organization access, then
 * AgentUtil.validateInstallKey, and the first failed check sets the status. register then returns
 * the installation links, and getPolicyURL returns the agent policy map. registerDevice also
 * checks the device JSON, refuses duplicates unless reinstalling, and commits an Agent and its
 * unique identity. It then maps the agent to a resource or a user, stores its port, schedules,
 * configuration and features, audits each step and revokes the user's installation key. The policy
 * map is built with AgentUtil.constructAgentPolicyMap(2) before any code reads it.
 */
package com.adventnet.passtrix.agent.request;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.agent.entity.AgentConfiguration;
import com.adventnet.passtrix.agent.entity.AgentFeature;
import com.adventnet.passtrix.agent.entity.AgentUniqueIdentity;
import com.adventnet.passtrix.agent.entity.AgentUsageType;
import com.adventnet.passtrix.agent.utils.AgentBatchScheduler;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.agent.utils.AgentUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static request handlers and a logger, so no state is kept between calls apart from
 * what the called utilities keep.
 */
public class AgentInstallationRequestUtil {

    private static final Logger LOGGER = Logger.getLogger(AgentInstallationRequestUtil.class.getName());

    /**
     * Returns 404 for a missing key or user name, 401 when the organization check fails or the key
     * does not validate, and 200 with the map from AgentUtil.getInstallationLinksAsMap otherwise.
     * Only the missing-key and invalid-key outcomes are logged, at INFO.
     */
    protected static Response register(String installationKey, String username, Long orgId, Long userId) throws Exception {
        String response = "";
        PMPAPIUtil pmpApiUtil = PMPAPIUtil.getInstance();
        String operationName = "REGISTER_AGENT";
        String message = I18NUserUtil.getMsg("agent.register.fail");
        response = pmpApiUtil.getResponse(true, operationName, message, false);
        if (installationKey == null || "".equals(installationKey)) {
            LOGGER.log(Level.INFO, "Installation Key not found");
            return Response.status(Response.Status.NOT_FOUND).entity(pmpApiUtil.getResponse(true, operationName, I18NUserUtil.getMsg("agent.installationkey.notfound"), false)).build();
        } else if (username == null || "".equals(username)) {
            response = pmpApiUtil.getResponse(true, operationName, PMPAPIConstants.INVALIDUSERNAME, false);
            LOGGER.log(Level.INFO, "Username not found");
            return Response.status(Response.Status.NOT_FOUND).entity(response).build();
        } else if (!OrganizationUtil.isOrganizationAccessible(userId, orgId) && MSPUtil.getOrgIdForGivenId(userId).longValue() != orgId.longValue()) {
            response = pmpApiUtil.getResponse(true, operationName, PMPAPIConstants.INVALIDUSERNAME, false);
            return Response.status(Response.Status.UNAUTHORIZED).entity(response).build();
        } else {
            // The cheap presence checks run first, so the key lookup happens only for requests
            // that carry both a key and a user name.
            if (!AgentUtil.validateInstallKey(installationKey, username, false)) {
                message = I18NUserUtil.getMsg("agent.installationkey.invalid");
                LOGGER.log(Level.INFO, message);
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.UNAUTHORIZED).entity(response).build();
            } else {
                message = I18NUserUtil.getMsg("agent.register.success");
                HashMap<String, String> map = AgentUtil.getInstallationLinksAsMap();
                LOGGER.log(Level.FINEST, message);
                // Uses the overload that takes a map, with an empty string in the fourth position,
                // so the links are sent as the details of a successful response.
                return Response.status(Response.Status.OK).entity(pmpApiUtil.getResponse(true, operationName, map, "", message)).build();
            }
        }
    }

    /**
     * Uses the same gate as register and the same operation name, but logs nothing. On success it
     * returns the agent policy map instead of the installation links.
     */
    protected static Response getPolicyURL(String installationKey, String username, Long orgId, Long userId) throws Exception {
        String response = "";
        PMPAPIUtil pmpApiUtil = PMPAPIUtil.getInstance();
        String operationName = "REGISTER_AGENT";
        String message = I18NUserUtil.getMsg("agent.policy.fail");
        response = pmpApiUtil.getResponse(true, operationName, message, false);
        if (installationKey == null || "".equals(installationKey)) {
            return Response.status(Response.Status.NOT_FOUND).entity(pmpApiUtil.getResponse(true, operationName, I18NUserUtil.getMsg("agent.installationkey.notfound"), false)).build();
        } else if (username == null || "".equals(username)) {
            response = pmpApiUtil.getResponse(true, operationName, PMPAPIConstants.INVALIDUSERNAME, false);
            return Response.status(Response.Status.NOT_FOUND).entity(response).build();
        } else if (!OrganizationUtil.isOrganizationAccessible(userId, orgId) && MSPUtil.getOrgIdForGivenId(userId).longValue() != orgId.longValue()) {
            response = pmpApiUtil.getResponse(true, operationName, PMPAPIConstants.INVALIDUSERNAME, false);
            return Response.status(Response.Status.UNAUTHORIZED).entity(response).build();
        } else {
            if (!AgentUtil.validateInstallKey(installationKey, username, false)) {
                message = I18NUserUtil.getMsg("agent.installationkey.invalid");
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.UNAUTHORIZED).entity(response).build();
            } else {
                message = I18NUserUtil.getMsg("agent.policy.success");
                // Builds the policy map with argument 2 just before getAgentPolicyAsMap reads it,
                // so the response carries the map in its rebuilt state.
                AgentUtil.constructAgentPolicyMap(2);
                HashMap<String, String> map = AgentUtil.getAgentPolicyAsMap();
                return Response.status(Response.Status.OK).entity(pmpApiUtil.getResponse(true, operationName, map, "", message)).build();
            }
        }
    }

    /**
     * Takes no input and reads no state. It answers 200 with a fixed text body.
     */
    protected static Response requestSecurityToken() {
        return Response.status(Response.Status.OK).entity("test success").build();
    }

    /**
     * Registers an agent device after validating the installation key and the device details.
     */
    public static Response registerDevice(String installationKey, String username, Long orgId, Long userId, Long associatedUserId, JSONObject inputData, String ipaddress, boolean isReinstall) throws Exception {
        // Runs the same four-step gate as register. It then checks required device fields, detects
        // an existing registration, creates the Agent, maps it to a resource (DEVICE) or a user
        // (USER), and persists its settings. Most failures are audited before the error status is
        // returned.
        String response = "";
        PMPAPIUtil pmpApiUtil = PMPAPIUtil.getInstance();
        String operationName = "REGISTER_AGENT";
        String message = I18NUserUtil.getMsg("agent.registerdevice.fail");
        response = pmpApiUtil.getResponse(true, operationName, message, false);
        // All later field reads use this extracted JSON rather than inputData itself.
        JSONObject dataJSON = PMPAPIJSONUtil.getInstance().getDetails(inputData);
        // Built here because isAgentPolicyEnabled is consulted below to decide whether serviceTag
        // and uuid are mandatory.
        AgentUtil.constructAgentPolicyMap(2);
        // Fills in domainName before validation: it takes the deviceName value when present,
        // otherwise an empty string. A device that sends only "deviceName":"pc1" is stored with
        // domain "pc1".
        if(!dataJSON.has("domainName")){
        	String domainName = "";
        	if (dataJSON.has("deviceName")) {
                domainName = dataJSON.getString("deviceName");
            }
        	dataJSON.put("domainName", domainName);
        }
        // A missing key is audited with the caller's IP in the resource slot. Missing user names
        // and failed organization checks return without an audit entry.
        if (installationKey == null || "".equals(installationKey)) {
            message = I18NUserUtil.getMsg("agent.installationkey.notfound");
            response = pmpApiUtil.getResponse(true, operationName, message, false);
            AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
            return Response.status(Response.Status.NOT_FOUND).entity(response).build();
        } else if (username == null || "".equals(username)) {
            response = pmpApiUtil.getResponse(true, operationName, PMPAPIConstants.INVALIDUSERNAME, false);
            return Response.status(Response.Status.NOT_FOUND).entity(response).build();
        } else if (!OrganizationUtil.isOrganizationAccessible(userId, orgId) && MSPUtil.getOrgIdForGivenId(userId).longValue() != orgId.longValue()) {
            response = pmpApiUtil.getResponse(true, operationName, PMPAPIConstants.INVALIDUSERNAME, false);
            return Response.status(Response.Status.UNAUTHORIZED).entity(response).build();
        } else {
            if (!AgentUtil.validateInstallKey(installationKey, username, false)) {
                message = I18NUserUtil.getMsg("agent.installationkey.invalid");
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.UNAUTHORIZED).entity(response).build();
            }
            // Each required field is checked for presence only, in a fixed order, and the first
            // one absent yields an audited 404 with its own message. The type of each value is
            // read later with getString or getJSONArray.
            if (!dataJSON.has("deviceName")) {
                message = I18NUserUtil.getMsg("agent.devicename.notfound");
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.NOT_FOUND).entity(response).build();
            }
            if (!dataJSON.has("domainName")) {
                message = I18NUserUtil.getMsg("agent.domainame.notfound");
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.NOT_FOUND).entity(response).build();
            }
            // serviceTag is mandatory only when the agent policy enables it. uuid follows the same
            // rule below, and otherwise both fall back to empty strings through optString.
            if (!dataJSON.has("serviceTag") && AgentUtil.isAgentPolicyEnabled("serviceTag")) {
                message = I18NUserUtil.getMsg("agent.servicetag.notfound");
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.NOT_FOUND).entity(response).build();
            }
            if (!dataJSON.has("uuid") && AgentUtil.isAgentPolicyEnabled("uuid")) {
                message = I18NUserUtil.getMsg("agent.uuid.notfound");
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.NOT_FOUND).entity(response).build();
            }
            if (!dataJSON.has("os")) {
                message = I18NUserUtil.getMsg("agent.os.notfound");
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.NOT_FOUND).entity(response).build();
            }
            if (!dataJSON.has("agentType")) {
                message = I18NUserUtil.getMsg("agent.agenttype.notfound");
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.NOT_FOUND).entity(response).build();
            }
            if (!dataJSON.has("featuresEnabled")) {
                message = I18NUserUtil.getMsg("agent.featuresenabled.notfound");
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.NOT_FOUND).entity(response).build();
            }
            if (!dataJSON.has("agentUsageType")) {
                message = I18NUserUtil.getMsg("agent.agentusagetype.notfound");
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                response = pmpApiUtil.getResponse(true, operationName, message, false);
                return Response.status(Response.Status.NOT_FOUND).entity(response).build();
            }
            // Defaults used when the request omits the matching key: job interval 60, discovery
            // interval 24, listener timeout 15, SSL off, disabled accounts included, no account
            // filter, and the host of the server access URL as serverName.
            int jobScheduledInterval = 60;
            int accountDiscoveryScheduleInterval = 24;
            long listenerTimeout = 15;
            boolean sslCertificateEnabled = false;
            boolean includeDisabledAccounts = true;
            String serverName = ClientUtil.getHostFromAccessUrl();
            String accountFilter = "";
            // to check for multiple agent registration
            String deviceName = dataJSON.getString("deviceName");
            // Only the device name is lower-cased, so the existence check and the stored Agent use
            // "pc1" for an input of "PC1". The domain name keeps its case.
            deviceName = deviceName.toLowerCase();
            String domainName = dataJSON.getString("domainName");
            // optString returns an empty string for an absent key, so these four values are never
            // null when passed to isExists or getResourceForAgentMapping.
            String serviceTag = dataJSON.optString("serviceTag");
            String uuid = dataJSON.optString("uuid");
            String fqdn = dataJSON.optString("FQDN");
            String machineIp = dataJSON.optString("ipAddress");
            String osType = dataJSON.getString("os");
            String agentType = dataJSON.getString("agentType");
            String agentUsageType = dataJSON.getString("agentUsageType");
            // version is not among the checked fields. getString throws JSONException if it is
            // absent, and that escapes to the caller because it occurs before the try block.
            String version = dataJSON.getString("version");
            JSONArray featureList = dataJSON.getJSONArray("featuresEnabled");
            // The port stays the string "7272" unless the request supplies agentPort.
            String agentPort = "7272";
            if (dataJSON.has("agentPort")) {
                agentPort = dataJSON.getString("agentPort");
            }
            // The pair's key tells whether a matching identity exists by device name, domain,
            // service tag and uuid. Its value is used both as the reported agentId below and,
            // through setAgentId, as the id of the Agent created here.
            AbstractMap.SimpleEntry<Boolean, Long> agentAlreadyExists = AgentUniqueIdentity.isExists(deviceName, domainName, serviceTag, uuid);
            // A match without the reinstall flag ends with 406 and the existing agentId in the
            // details. A reinstall carries on and reuses that id.
            if (agentAlreadyExists.getKey() && !isReinstall) {
                message = I18NUserUtil.getMsg("agent.registerdevice.fail.alreadyexists");
                LOGGER.log(Level.SEVERE, message);
                HashMap<String, String> details = new HashMap<String, String>();
                AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                details.put("agentId", agentAlreadyExists.getValue().toString());
                response = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, details, "", message, true, "Failed");
                return Response.status(Response.Status.NOT_ACCEPTABLE).entity(response).build();
            } else {
                // The number is read as a long, turned into text and parsed as an int. For
                // example, 30 becomes "30" and then 30, while a value above the int range, such as
                // 3000000000, makes parseInt throw NumberFormatException to the caller.
                if (dataJSON.has("jobScheduleInterval")) {
                    String jobScheduledIntervalString = String.valueOf(dataJSON.getLong("jobScheduleInterval"));
                    if (jobScheduledIntervalString != null) {
                        jobScheduledInterval = Integer.parseInt(jobScheduledIntervalString);
                    }
                }
                if (dataJSON.has("accountDiscoveryScheduleInterval")) {
                    String accountDiscoveryScheduleIntervalString = String.valueOf(dataJSON.getLong("accountDiscoveryScheduleInterval"));
                    if (accountDiscoveryScheduleIntervalString != null) {
                        accountDiscoveryScheduleInterval = Integer.parseInt(accountDiscoveryScheduleIntervalString);
                    }
                }
                // Unlike the two intervals, the timeout stays a long, so large values are kept as
                // sent.
                if (dataJSON.has("listenerTimeout")) {
                    String listenerTimeoutString = String.valueOf(dataJSON.getLong("listenerTimeout"));
                    if (listenerTimeoutString != null) {
                        listenerTimeout = Long.parseLong(listenerTimeoutString);
                    }
                }
                // Only the exact string "true" enables this. "TRUE" or "yes" set it to false, and
                // a JSON boolean value is read through getString.
                if (dataJSON.has("includeDisabledAccounts")) {
                    String includeDisabledAccountsString = dataJSON.getString("includeDisabledAccounts");
                    if (includeDisabledAccountsString != null) {
                        includeDisabledAccounts = "true".equals(includeDisabledAccountsString);
                    }
                }
                // Accepts either a JSON boolean or any value whose text equals "true" ignoring
                // case. For example, "True" gives true, while 1 or "yes" give false.
                if (dataJSON.has("sslCertificateEnabled")) {
                    Object sslCertificateEnabledValue = dataJSON.get("sslCertificateEnabled");
                    if (sslCertificateEnabledValue instanceof Boolean) {
                        sslCertificateEnabled = (Boolean) sslCertificateEnabledValue;
                    } else {
                        sslCertificateEnabled = "true".equalsIgnoreCase(sslCertificateEnabledValue.toString());
                    }
                }
                if (dataJSON.has("accountFilter")) {
                    accountFilter = dataJSON.getString("accountFilter");
                    // The one-argument decode uses the platform default charset, and it turns "+"
                    // into a space. For example, "a%2Bb+c" becomes "a+b c".
                    accountFilter = URLDecoder.decode(accountFilter);
                }
                if (dataJSON.has("serverName")) {
                    serverName = dataJSON.getString("serverName");
                }

                // The usage type is checked after the optional settings are parsed but before
                // anything is created or persisted, so an invalid type leaves no stored state
                // behind.
                if (!AgentUtil.validateAgentUsageType(agentUsageType)) {
                    message = I18NUserUtil.getMsg("agent.agentusagetype.invalid");
                    response = pmpApiUtil.getResponse(true, operationName, message, false);
                    AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    return Response.status(Response.Status.NOT_FOUND).entity(response).build();
                }
                // 64 random bits from a secure random source, written in lower-case hex without
                // leading zeros. The token has at most 16 digits and can be shorter, for example
                // "3fa9" when the high bits are zero.
                String authtoken = new BigInteger(64, com.adventnet.passtrix.agent.AgentUtil.pki_SECURE_RANDOM).toString(16);
                Long installedTime = System.currentTimeMillis();
                Agent agent = null;
                // The comparison against the enum names ignores case. If neither DEVICE nor USER
                // matches, agent stays null and the request ends in the 500 branch further down.
                if (agentUsageType.equalsIgnoreCase(AgentUsageType.DEVICE.toString())) {
                    agent = new Agent(deviceName, deviceName, username, username, osType, installedTime.toString(), authtoken, agentType, AgentUsageType.DEVICE, version);
                } else if (agentUsageType.equalsIgnoreCase(AgentUsageType.USER.toString())) {
                    if (!dataJSON.has("associatedUser")) {
                        message = I18NUserUtil.getMsg("agent.associateduser.notfound");
                        response = pmpApiUtil.getResponse(true, operationName, message, false);
                        AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                        return Response.status(Response.Status.NOT_FOUND).entity(response).build();
                    }
                    dataJSON.getString("associatedUser");
                    // The associated user's organization is resolved from the associatedUserId
                    // argument and must equal orgId. Otherwise the request is audited and answered
                    // as if the user were not found.
                    if (MSPUtil.getOrgIdForGivenId(associatedUserId).longValue() != orgId.longValue()) {
                        message = I18NUserUtil.getMsg("agent.associateduser.notfound");
                        response = pmpApiUtil.getResponse(true, operationName, message, false);
                        AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                        return Response.status(Response.Status.NOT_FOUND).entity(response).build();
                    }
                    agent = new Agent(deviceName, deviceName, username, username, osType, installedTime.toString(), authtoken, agentType, AgentUsageType.USER, version);
                }
                // Built with the same Agent reference, so the identity commit below relates to the
                // agent configured in the following lines.
                AgentUniqueIdentity agentUniqueIdentity = new AgentUniqueIdentity(deviceName, domainName, uuid, serviceTag, agent);
                // Any exception during persistence is logged, audited and answered with 500
                // carrying the generic failure message.
                try {
                    if (agent != null) {
                        // Features, port, job interval and the id from the existence check are set
                        // before commit. Later steps read them back through agent getters.
                        agent.addFeatures(featureList);
                        agent.setPort(agentPort);
                        agent.setJobScheduleTime(jobScheduledInterval);
                        agent.setAgentId(agentAlreadyExists.getValue());
                        // The && means the identity is committed only when the agent commit
                        // returns true. Either returning false leads to the 500 branch.
                        if (agent.commit() && agentUniqueIdentity.commit()) {
                            if (agentUsageType.equalsIgnoreCase(AgentUsageType.DEVICE.toString())) {
                                StringBuilder resourceNameBuilder;
                                String resourceName = deviceName;
                                String resourceType = osType;
                                if ("true".equals(PasstrixliteUtil.getSystemProperty("agent.resourcename.includedomain"))) {
                                    resourceNameBuilder = new StringBuilder(deviceName);
                                    resourceNameBuilder.append("@");
                                    resourceNameBuilder.append(domainName);
                                    resourceName = resourceNameBuilder.toString();
                                }
                                AbstractMap.SimpleEntry<Boolean, Long> resourceIdPair = null;
                                int i = 1;
                                boolean isCreateNewAgentResource = PMPUtils.isSettingEnabled("CREATE_NEW_AGENT_RESOURCE");
                                Long resourceId = agent.getResourceId();
                                String newResourceName;
                                Long existingMappingResourceId = -1l;
                                // A resource id other than -1 means the agent already has a
                                // resource, so no new one is named or added and the existing id is
                                // reused.
                                if (resourceId != -1) {
                                    resourceIdPair = new AbstractMap.SimpleEntry<>(true, resourceId);
                                } else {
                                    newResourceName = resourceName;
                                    // With the setting on, a free name is found by suffixing the
                                    // base name. If "pc1" and "pc1 - Agent1" both exist, the loop
                                    // tries "pc1 - Agent1" and settles on "pc1 - Agent2". The
                                    // suffix is always built on the original name, not on the
                                    // previous attempt.
                                    if (isCreateNewAgentResource) {
                                        while (PersistenceHandler.isResourceExists(newResourceName)) {
                                            newResourceName = resourceName + " - Agent" + i;
                                            i++;
                                        }
                                        resourceName = newResourceName;
                                    } else {
                                        // With the setting off, an existing resource matching the
                                        // name, user, FQDN, IP or OS is looked up first. When one
                                        // is found, its stored name is adopted and no new resource
                                        // is added.
                                        existingMappingResourceId = AgentUtil.getResourceForAgentMapping(resourceName, userId, fqdn, machineIp, osType);
                                        if (existingMappingResourceId != -1) {
                                            resourceName = PersistenceHandler.getResourceName(existingMappingResourceId);
                                        } else {
                                            while (PersistenceHandler.isResourceExists(newResourceName)) {
                                                newResourceName = resourceName + " - Agent" + i;
                                                i++;
                                            }
                                            resourceName = newResourceName;
                                        }
                                    }
                                }
                                // Still null only when the agent had no resource. A resource is
                                // added here unless an existing mapping was found, and the
                                // resource-added audit is written in either case.
                                if (resourceIdPair == null) {
                                    String auditConstant = AuditConstants.agentResourceAdded;
                                    PersistenceHandler.getResourceId(deviceName, null);
                                    if (isCreateNewAgentResource) {
                                        resourceIdPair = PersistenceHandler.addAgent(resourceName, deviceName, "", resourceType, userId);
                                    } else if (existingMappingResourceId == -1) {
                                        resourceIdPair = PersistenceHandler.addAgent(resourceName, deviceName, "", resourceType, userId);
                                    }
                                    AgentUtil.addAgentResourceAudit(ipaddress, username, auditConstant, I18NUserUtil.getMsg("java.AddAccountAction.NA"), resourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                                } else {
                                    AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, I18NUserUtil.getMsg("java.AddAccountAction.NA"), deviceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                                }
                                // The id is looked up by the final resource name in every branch,
                                // and the pair is rebuilt with a true key, so resourceId is always
                                // included in the details below.
                                Long agentResourceId = PersistenceHandler.getResourceId(resourceName, null);
                                resourceIdPair = new AbstractMap.SimpleEntry<>(true, agentResourceId);
                                // The success of the agent-to-resource mapping is reported to the
                                // client as isMapped, not treated as a failure.
                                Boolean isMappingSuccess = AgentDBUtil.addAgentIdResourceIdMapping(agent.getAgentId(), resourceIdPair.getValue());
                                message = I18NUserUtil.getMsg("agent.registerdevice.success");
                                HashMap<String, String> details = new HashMap<String, String>();
                                details.put("agentId", agent.getAgentId().toString());
                                details.put("isMapped", isMappingSuccess.toString());
                                if (resourceIdPair.getKey()) {
                                    details.put("resourceId", resourceIdPair.getValue().toString());
                                }
                                // The generated token is returned only in the success details.
                                // Both usage types include it.
                                details.put("authtoken", authtoken);
                                response = pmpApiUtil.getResponse(true, operationName, details, "", message);
                            } else {
                                // USER agents are mapped to the associated user instead of a
                                // resource. The user-configured audit is written only when that
                                // mapping succeeds.
                                Boolean isMappingSuccess = AgentDBUtil.addAgentIdUserIdMapping(agent.getAgentId(), associatedUserId);
                                if (isMappingSuccess) {
                                    String associatedUser = PersistenceHandler.getUserName(associatedUserId);
                                    AgentUtil.addAgentUserAudit(ipaddress, username, AuditConstants.agentUserConfigured, I18NUserUtil.getMsg("java.AddAccountAction.NA"), associatedUser);
                                }
                                message = I18NUserUtil.getMsg("agent.registerdevice.success");
                                // Called with true only on the USER path, after the mapping. Its
                                // result is not checked.
                                AgentUtil.validateInstallKey(installationKey, username, true);
                                HashMap<String, String> details = new HashMap<String, String>();
                                details.put("agentId", agent.getAgentId().toString());
                                details.put("isMapped", isMappingSuccess.toString());
                                details.put("userId", associatedUserId.toString());
                                details.put("authtoken", authtoken);
                                response = pmpApiUtil.getResponse(true, operationName, details, "", message);
                            }
                            // Runs for both usage types after mapping. Port, job schedule and
                            // discovery interval are stored under the ids the Agent reports.
                            AgentDBUtil.addAgentPort(agent.getResourceId(), agent.getAgentId(), agent.getUserId(), agent.getPort());
                            AgentDBUtil.addAgentScheduleTime(agent.getAgentId(), agent.getResourceId(), agent.getUserId(), agent.getJobScheduleTime());
                            AgentUtil.modifyUserAddScheduleTime(agent.getResourceId(), accountDiscoveryScheduleInterval, false);
                            // Combines the parsed request settings with feature flags from the
                            // committed agent. The int job interval is widened to Long here.
                            AgentConfiguration agentConfiguration = new AgentConfiguration(agent.getAgentId(), serverName, Long.valueOf(agent.getJobScheduleTime()),
                                    accountDiscoveryScheduleInterval, listenerTimeout, sslCertificateEnabled, includeDisabledAccounts,
                                    accountFilter, agent.isFeatureEnabled(AgentFeature.CERTIFICATE_MANAGEMENT));
                            agentConfiguration.setSensorAgentEnabled(agent.isFeatureEnabled(AgentFeature.SENSOR_AGENT));
                            agentConfiguration.setSensorKeyLoggingEnabled(agent.isFeatureEnabled(AgentFeature.SENSOR_KEY_LOGGING));
                            agentConfiguration.commit();
                            AgentDBUtil.updateAgentActivityTime(agent.getAgentId(), agent.getResourceId());
                            AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstalled, I18NUserUtil.getMsg("java.AddAccountAction.NA"), deviceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                            // Features are stored first. The loop below then lists the same
                            // enabled set in the audit text.
                            AgentDBUtil.addAgentFeatures(agent.getAgentId(), agent.getEnabledFeatures());
                            // Features are appended in the order getEnabledFeatures returns them.
                            // For example, MANAGE_PASSWORDS then SENSOR_AGENT give "Enabled
                            // Modules Password Management System Event Logging". A feature missing
                            // from the switch adds nothing.
                            StringBuilder auditReason = new StringBuilder("Enabled Modules");
                            for (AgentFeature feature : agent.getEnabledFeatures()) {
                                switch (feature) {
                                    case MANAGE_PASSWORDS:
                                        auditReason.append(" Password Management");
                                        break;
                                    case SSPE:
                                        auditReason.append(" SSPE");
                                        break;
                                    case ZERO_TRUST:
                                        auditReason.append(" Zero Trust");
                                        break;
                                    case CERTIFICATE_MANAGEMENT:
                                        auditReason.append(" Certificate Management");
                                        break;
                                    case SENSOR_AGENT:
                                        auditReason.append(" System Event Logging");
                                        break;
                                    case SENSOR_KEY_LOGGING:
                                        auditReason.append(" Keystroke Logging");
                                }
                            }
                            AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentModulesModified, auditReason.toString(), deviceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                            // Finishing steps run in this order: owner mapping, removal of session
                            // mappings for the agent id, and revocation of the caller's
                            // installation key. The batch count is incremented only when a batch
                            // configuration exists.
                            AgentDBUtil.addAgentOwnerMapping(agent, userId);
                            PAMConnector.pamSensor.deleteAgentSessionMapping(agent.getAgentId());
                            AgentDBUtil.revokeAgentInstallKey(username);
                            if (AgentBatchScheduler.batchConfig != null) {
                                AgentBatchScheduler.incrementCurrentAgentCount();
                            }
                            return Response.status(Response.Status.OK).entity(response).build();
                        } else {
                            LOGGER.log(Level.SEVERE, "error in committing agent unique identity or agent");
                            AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                            response = pmpApiUtil.getResponse(true, operationName, message, false);
                            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(response).build();
                        }
                    } else {
                        LOGGER.log(Level.SEVERE, message);
                        AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                        response = pmpApiUtil.getResponse(true, operationName, message, false);
                        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(response).build();
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, message, ex);
                    AgentUtil.addAgentResourceAudit(ipaddress, username, AuditConstants.agentInstallationFailed, message, ipaddress, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    response = pmpApiUtil.getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(response).build();
                }
            }
        }
    }
}
