/*
 * Resets the password that Windows services use on each member resource of an account, after
 * deleting that account's earlier reset status and service detail rows. For each resource ID in
 * RESOURCE_ID_LIST, control goes one of three ways. An eligible agent gets the work and the job
 * returns. A gateway-mapped resource gets the service details dispatched and the job returns.
 * Otherwise a shared serviceDetails JSON is filled and passed to WindowsDomainResetUtils, and the
 * outcome is recorded through ServiceAccountReset.populateResult. Results are cached per DNS name
 * in dnsNameMap, so later members with the same DNS name reuse the first result. When rotation
 * details were supplied, a mail about associated service accounts follows the loop.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.remote.windowsdomain.WindowsDomainResetUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Job driven entirely by its PMPJSON properties; run reads every input from them at the start and
 * keeps no state between runs.
 */
public class ServiceAccountResetJob extends DefaultPMPRunnable {
    private static final Logger LOGGER = Logger.getLogger(ServiceAccountResetJob.class.getName());

    public ServiceAccountResetJob(PMPJSON properties) {
        super(properties);
    }

    public void run() {
        JSONObject serviceDetails = new JSONObject();
        // accountId keys the status and detail rows that are cleared below, and is passed to every
        // reset path.
        final Long accountId = getProperties().optLongObject("ACCOUNT_ID", null);
        final Long resourceId = getProperties().optLongObject("RESOURCE_ID", null);
        // The loop below iterates this set and casts each element to Long; each element is one
        // member resource to reset.
        final HashSet iResourceSet = getProperties().getHashSet("RESOURCE_ID_LIST", Long.class);
        final String iIpAddress = getProperties().optString("IPADDRESS", null);
        final String iloginName = getProperties().optString("loginName", null);
        final String iUserPass = getProperties().optString("PASSWORD", null);
        final String inewPassword = getProperties().optString("NEW_PASSWORD", null);
        final String iaccountName = getProperties().optString("ACCOUNT_NAME", null);
        final String iresourceName = getProperties().optString("RESOURCE_NAME", null);
        String ipAddress = getProperties().optString("IPADDRESS", null);
        String accountName = getProperties().optString("ACCOUNT_NAME", null);
        String domainName = getProperties().optString("DOMAIN_NAME", null);
        int satimeout = getProperties().optInt("START_TIME");
        int timeout = getProperties().optInt("TIME_OUT");
        final boolean isRestartService = getProperties().optBoolean("IS_RESTART_SERVICE", false);
        final String iAccPrincipalName = getProperties().optString("accPrincipalName", null);
        final String iDnPrincipalName = getProperties().optString("domaincPrincipalName", null);
        final String iDnsName = getProperties().optString("DNS_NAME", null);
        // cmdId starts at 1410 and is incremented once per member that reaches the end of the loop
        // body.
        Long cmdId = 1410L;
        final String fileName = "serviceaccountreset.vbs";
        // Maps a member's DNS name to the result string of its reset, so a host shared by several
        // members is reset only once per run.
        final HashMap<String, String> dnsNameMap = new HashMap<String, String>();
        final String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + fileName;
        try {
        	PasswordRotationDetails iPwdDetails = null;
            // Optional; when present it is copied into serviceDetails and, after the loop,
            // receives this account and drives the notification mail.
            if (getProperties().has("pwdDetails")) {
                iPwdDetails = (PasswordRotationDetails) getProperties().get("pwdDetails");
            }

            // Deleting all fetched rows with a null criteria clears only this account's rows, so
            // the results written by populateResult in this run are not mixed with older ones.
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SAResetStatus", "ACCOUNTID", accountId);
            dataObj.deleteRows("Ptrx_SAResetStatus", (Criteria) null);
            PersistenceHandler.update(dataObj);

            dataObj = PersistenceHandler.getObjects("Ptrx_ServiceDetails", "ACCOUNTID", accountId);
            dataObj.deleteRows("Ptrx_ServiceDetails", (Criteria) null);
            PersistenceHandler.update(dataObj);

            // The agent and gateway branches return from run, so any remaining members and the
            // post-loop mail are then left to those paths.
            final Iterator iter = iResourceSet.iterator();
            while (iter.hasNext()) {
                final Long memberResId = (Long) iter.next();
                String memberDnsName = PersistenceHandler.getDNSName(memberResId);
                Long scheduleTime = AgentPasswordResetHandler.getAgentScheduleTime(memberDnsName, memberResId);
                boolean agentType = AgentPasswordResetHandler.getIsOneWayAgent(memberDnsName, memberResId);
                boolean isAgentActive = AgentPasswordResetHandler.isAgentActive(memberResId);
                // Agent mode is tried here unless the system property
                // agent.serviceaccountreset.disabled is "true", compared ignoring case, with
                // "false" as the default. A one-way agent with a schedule time that is active
                // takes the whole job.
                if (!"true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("agent.serviceaccountreset.disabled", "false"))) {
                    if (agentType && scheduleTime != null && isAgentActive) {
                        AgentPasswordResetHandler.initiateAgentSAOperation(memberResId, accountId, iloginName, iIpAddress, domainName, false, isRestartService);
                        return;
                    }
                } else {
                    LOGGER.log(Level.FINEST, "Skipping agent mode and proceeding with native method for the dnsname {0}", memberDnsName);
                }
                // This second check adds the disassociation test and applies whatever the property
                // says. So with agent mode disabled, an active, scheduled one-way agent still gets
                // the job unless AgentUtil reports it disassociated. With no agent ID,
                // isDisassociated stays false.
                Long agentId = AgentPasswordResetHandler.getAgentIDFromResourceID(memberResId);
                boolean isDisassociated = false;
                if (agentId != null) {
                    isDisassociated = AgentUtil.getInstance().isAgentDisassociated(agentId, null);
                }
                if (agentType && scheduleTime != null && isAgentActive && !isDisassociated) {
                    AgentPasswordResetHandler.initiateAgentSAOperation(memberResId, accountId, iloginName, iIpAddress, domainName, false, isRestartService);
                    return;
                }
                LOGGER.log(Level.FINEST, "Going to get the sync properties for the dnsname {0}", memberDnsName);
                // Windows domain sync credentials for the member. When they are present the reset
                // logs in with them; when the map is empty, the job's own PASSWORD is used
                // instead.
                HashMap winProps = PersistenceHandler.getWindowsDomainProperties(memberResId);
                LOGGER.log(Level.FINEST, "Remote Sync Properties  : {0}", winProps.keySet());
                String wUserName = null;
                String wPassword = null;
                if (!winProps.isEmpty()) {
                    wUserName = (String) winProps.get("LOGINNAME");
                    String syncDomainName = memberDnsName;
                    // For a windowsdomain account type, the prefix comes from the domain of the
                    // resource ID returned at index 1 by isWinPasswordSyncConfigured, not from the
                    // member's DNS name.
                    if ("windowsdomain".equals((String) winProps.get("ACCOUNTTYPE"))) {
                        Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(memberResId, true);
                        String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
                        syncDomainName = (syncDomainName.equals(tempDomainName)) ? syncDomainName : tempDomainName;
                    }
                    wUserName = syncDomainName + "\\" + wUserName;
                    wPassword = (String) winProps.get("PASSWORD");
                }
                String resultStr = "";
                // The service account whose password is changed, in DOMAIN\name form from the
                // job's own DOMAIN_NAME and ACCOUNT_NAME, for example "CORP\svc_sql".
                final String resetUserName = domainName + "\\" + iaccountName;
                String command = null;
                String cmdWoPwd = null;
                String einewPassword = null;
                String eiUserPass = null;
                // Only the credentials of the path being taken are escaped. With sync credentials,
                // these are the sync password and the new password. Otherwise only the job's login
                // password is escaped, and einewPassword stays null.
                if (wUserName != null && wPassword != null) {
                    wPassword = ServiceAccountReset.escapeSpecialChar(wPassword);
                    einewPassword = ServiceAccountReset.escapeSpecialChar(inewPassword);
                } else {
                    eiUserPass = ServiceAccountReset.escapeSpecialChar(iUserPass);
                }
                LOGGER.log(Level.FINEST, "Going to execute the command to reset the service account");
                boolean isResetPwd = false;
                // isResetPwd mirrors isRestartService and is written into serviceDetails again in
                // the block below.
                if (isRestartService) {
                    isResetPwd = true;
                    serviceDetails.put("isResetPwd", isResetPwd);
                }
                // serviceDetails is one object reused across members, so each first-seen DNS name
                // overwrites its keys. The int satimeout put later replaces the string form put
                // before it.
                if (!dnsNameMap.containsKey(memberDnsName)){
                	serviceDetails.put("wUserName", wUserName);
                	serviceDetails.put("memberDnsName", memberDnsName);
                	serviceDetails.put("accountPrincipalName", iAccPrincipalName);
                	serviceDetails.put("satimeout", Integer.toString(satimeout));
                	serviceDetails.put("resetUserName", resetUserName);
                	serviceDetails.put("idnsName", iDnsName);
                	serviceDetails.put("iDnPrincipalName", iDnPrincipalName);
                	serviceDetails.put("isRestartService", isRestartService);
                	serviceDetails.put("iloginName", iloginName);
                	serviceDetails.put("pwdDetails", iPwdDetails);
                	serviceDetails.put("resourceName", iresourceName);
                	serviceDetails.put("accountName", accountName);
                	serviceDetails.put("ipAddress", ipAddress);	
                	serviceDetails.put("isResetPwd", isResetPwd);	
                	serviceDetails.put("satimeout", satimeout);	
                	serviceDetails.put("memberResId", memberResId);	
                                    
                                    
                	
                    LOGGER.log(Level.FINEST, "wUserName ", wUserName);
                    LOGGER.log(Level.FINEST, "wPassword ");
                    
                    // The gateway check uses the job's RESOURCE_ID rather than the member ID.
                    // Because the password entries are added only after this point, the dispatched
                    // details carry no passwords from this member.
                    if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
                    		LOGGER.log(Level.FINEST, "changing service account password via appgateway" + "-- "); 
                    		AGTaskDispatcher.getInstance().dispatchJobToAppGatewayWithoutProp(accountId, resourceId, serviceDetails, "ServiceAccountPasswordReset");
                    		return;
                    }
                    
                    
                    
                    // Catching Error as well as Exception keeps a failing reset from ending the
                    // job. resultStr then stays "", and that empty result is cached and recorded
                    // like any other.
                    try {
                    	serviceDetails.put("wPassword", wPassword);
                    	serviceDetails.put("inewPassword", einewPassword);
                    	// Falls back to the unescaped login password when escaping produced null,
                    	// which is the case on the sync-credential path.
                    	serviceDetails.put("iUserPass", eiUserPass != null ? eiUserPass : iUserPass);
                        if (wUserName != null && wPassword != null) {
                            // When this dotNetVersion check does not pass, no reset call is made
                            // and resultStr remains "".
                            if(PMPConstants.dotNetVersion!=""){
                            	JSONObject result = WindowsDomainResetUtils.resetServiceAccountPassword(serviceDetails);
                            	
                            	resultStr = result.getString("resultStr");
                            }            
                            LOGGER.log(Level.FINEST, "resultStr ", resultStr);
                          
                        } else {
                        	if(PMPConstants.dotNetVersion!=""){
                        		 // Without sync credentials, the new password is sent unescaped,
                        		 // replacing the null escaped value put above.
                        		 serviceDetails.put("inewPassword", inewPassword);
                        		 JSONObject result = WindowsDomainResetUtils.resetServiceAccountPassword(serviceDetails);
                                 resultStr = result.getString("resultStr");
                        	}
                        }

                        LOGGER.log(Level.INFO,"Calling serviceAccountReset function in CppCsharpConnect.dll ");
                    } catch (Exception ex) {
                        LOGGER.log(Level.INFO,"Exception occured in serviceAccountReset dll {0}",ex.getMessage());
                    } catch (Error er) {
                        LOGGER.log(Level.INFO,"Error occured in serviceAccountReset dll {0}",er.getMessage());
                    }
                    // Stores the result, even an empty one, under this DNS name so later members
                    // on the same host take the else branch.
                    dnsNameMap.put(memberDnsName, resultStr);
                } else {
                    resultStr = dnsNameMap.get(memberDnsName);
                }
                LOGGER.log(Level.FINEST, "Result of the command : {0}", resultStr);
                // Records the outcome for this member, whether it came from a fresh reset or from
                // the cache.
                ServiceAccountReset.populateResult(memberResId, resultStr, accountId, isRestartService, iloginName, iIpAddress, iresourceName);
                ++cmdId;
            }
            // Reached only when no member took the agent or gateway path, since those return
            // first.
            if (iPwdDetails != null) {
                iPwdDetails.addServiceAccountDetails(iresourceName, iaccountName);
                ServiceAccountReset.sendAssociatedServiceAccountsMail(iPwdDetails, iresourceName, iaccountName);
            }
        } catch (Exception exception) {
            // An exception outside the inner try, for example from persistence or the agent
            // lookups, ends the loop and skips the mail.
            LOGGER.log(Level.SEVERE, "Exception occurred ", exception);
        }
    }
}
