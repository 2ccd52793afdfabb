package com.adventnet.passtrix.restapi;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.BulkSyncDetailsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * REST resource; outputformat is taken from the path but the responses built here do not use it.
 */
@Path("/{outputformat}/v1/resources")
public class Resources {

    private static Logger logger = Logger.getLogger(Resources.class.getName());

	@Context HttpServletRequest request;


    /**
     * Configure remote password reset
     *
     * @param inputData input data
     * @return the response text
     */
    @POST
    @Consumes("application/x-www-form-urlencoded")
	@Path("/configureremotepasswordreset")
    public String configureRemotePasswordReset(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws Exception
        {
            String operationName = "CONFIGURE REMOTE PASSWORD RESET";
            
    // The attribute must hold a numeric user ID; null or non-numeric text throws
    // NumberFormatException.
    Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            String ipAddress = ClientUtil.getRemoteHost(request);
    String userName = PMPUtils.getUserName(loggedinUserId);
    String auditTableName = MSPUtil.getAuditTableName();
    
            Properties detailsProp = new Properties();
            Element inputXML = null;
            JSONObject jsonObj = null;
    boolean isSlave = ClientUtil.isSlave();
    boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
            ArrayList<String> supportedSyncTypes = new ArrayList<String>();
            supportedSyncTypes.add("linux");
            supportedSyncTypes.add("windowsdomain");
            supportedSyncTypes.add("windows");
            supportedSyncTypes.add("mssql");
            
    // Slave and MSSQL slave instances refuse this write before any input is read.
    if (isSlave || isMSSQLSlave) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
            }

            if (inputData != null) {
                try {
                    PMPAPIUtil.getInstance();
                    // The XSS check runs on the raw text before JSON parsing, and harmful content
                    // is rejected outright.
                    boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
        if (isXssInput) {
                        return PMPAPIUtil.getInstance().getResponse(true, operationName, AuditConstants.harmfulContentEntered, false);
                    }
                    // Malformed JSON throws here and is reported by the catch below as an input
                    // format error.
                    jsonObj = new JSONObject(inputData.trim());
                    if (jsonObj == null) {
                        return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                    }
                    if (jsonObj != null || inputXML != null) {
                        // Flattens the "Details" object into Properties. All scalar fields below
                        // are read from detailsProp as strings.
                        detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
                    }
                } catch (Exception ex) {
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                }

                // Only users holding the remote password reset feature role get past this. Others
                // are audited as forbidden.
                if (PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("PasswordReset_Remote").roleName)) {
                   // Both "operation" and "Details" must be present. This is outside the try
                   // above, so a missing key throws JSONException out of the method. detailsObj is
                   // kept because RESOURCEIDS is an array and cannot be read from the flattened
                   // properties.
                   JSONObject operationObj = jsonObj.getJSONObject("operation");
                   JSONObject detailsObj = operationObj.getJSONObject("Details");
                    String resType = detailsProp.getProperty("RESOURCETYPE");
                    detailsProp.setProperty("ipAddress", ipAddress);

                    String message = "";
                    if ((resType != null) && (!"".equals(resType))) {
                        // linux is configured inline, the other supported types are delegated to
                        // syncAction, sap has its own helper, and anything else is rejected.
                        String syncType = ResourceUtils.getSyncType(resType);
                        boolean isSuccess = false;
                        Map output = new LinkedHashMap();
                        if ((syncType != null) && ("linux".equals(syncType))) {
                            // A RESOURCEIDENTIFIER of "others" means logging in with a Windows
                            // domain account held in this product, instead of a local login
                            // account name.
                            boolean isWDAccount = "others".equalsIgnoreCase(detailsProp.getProperty("RESOURCEIDENTIFIER"));
                            String wdUserAccount = null;
                            Long wdUserAccountId = null;
                            String wdResourceId = null;
                            String userAccount = null;
                            if (isWDAccount) {
                                wdResourceId = detailsProp.getProperty("WDRESOURCEID");
                                String accountId = detailsProp.getProperty("WDACCOUNTID");
                                if ((wdResourceId == null) || ("".equals(wdResourceId)) || (accountId == null) || ("".equals(accountId))) {
                                    message = I18NUserUtil.getMsg("java.api.Missing_Remote_Login_Details");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                                }
                                
                                // The domain resource must itself map to the windowsdomain sync
                                // type. A non-numeric WDRESOURCEID throws NumberFormatException
                                // out of the method.
                                String osType = PersistenceHandler.getOSType(Long.valueOf(Long.parseLong(wdResourceId)));
                                syncType = ResourceUtils.getSyncType(osType);
                                if (!"windowsdomain".equals(syncType)) {
                                    message = I18NUserUtil.getMsg("java.api.Sync_Type_Not_Windows_Domain");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                                }
                                wdUserAccountId = Long.parseLong(accountId);
                                // Read-only access to both the domain resource and its account is
                                // enough to use it as the login account.
                                if ((!AuthorizationUtil.isResourceAccessible(loggedinUserId, "readonly", Long.valueOf(Long.parseLong(wdResourceId)))) || (!AuthorizationUtil.isAccountAccessible(loggedinUserId, "readonly", wdUserAccountId))) {
                                    message = I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                                }
                                wdUserAccount = PMPUtils.getAccountName(wdUserAccountId);
                                if (wdUserAccount == null) {
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
                                }
                            } else {
                                userAccount = detailsProp.getProperty("REMOTELOGINACCOUNT");
                                if ((userAccount == null) || ("".equals(userAccount))) {
                                    message = I18NUserUtil.getMsg("java.api.Missing_Remote_Login_Details");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                }
            }

                            // Anything other than ssh or telnet, in any case, silently becomes
                            // "ssh" rather than being rejected.
                            String remoteMode = detailsProp.getProperty("REMOTEMODE");
                            if (("ssh".equalsIgnoreCase(remoteMode)) || ("telnet".equalsIgnoreCase(remoteMode))) {
                                remoteMode = remoteMode.toLowerCase(Locale.ROOT);
        } else {
                                remoteMode = "ssh";
                            }
                            // An explicit port wins; otherwise it is 22 for ssh and 23 for telnet.
                            // A non-numeric port throws NumberFormatException.
                            long linux_sshTelnetPort = 0;
                            String port = detailsProp.getProperty("LINUX_SSHTELNETPORT");
                            if ((port != null) && (!"".equals(port))) {
                                linux_sshTelnetPort = Long.parseLong(port);
                            } else if ("ssh".equals(remoteMode)) {
                                linux_sshTelnetPort = 22L;
                            } else {
                                linux_sshTelnetPort = 23L;
                            }
                            String linux_userPrompt = detailsProp.getProperty("LINUX_USERPROMPT");
                            if ((linux_userPrompt == null) || ("".equals(linux_userPrompt))) {
                                linux_userPrompt = "$";
                            }
                            String landingServerName = detailsProp.getProperty("LINUX_LANDINGSERVER");
                            // 0 means no landing server and is tested before associating
                            // resources.
                            Long linux_landingServerId = 0L;
                            if ((landingServerName != null) && (!"".equals(landingServerName))) {
                                try {
                                    // An unknown name and a lookup failure both produce the same
                                    // invalid-name message.
                                    if (!LandingServerUtils.isLandingServerNameExists(landingServerName)) {
                                        message = I18NUserUtil.getMsg("jsp.admin.landingserver.AddLandingServer.please_enter_valid_landing_server_name");
                                        return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                                    }
                                    linux_landingServerId = LandingServerUtils.getLandingServerId(landingServerName);
                                } catch (Exception e) {
                                    message = I18NUserUtil.getMsg("jsp.admin.landingserver.AddLandingServer.please_enter_valid_landing_server_name");
                                    logger.log(Level.INFO, message + " :: " + e);
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                }
            }

                            String authType = detailsProp.getProperty("AUTHENTICATION");
                            // A missing or unrecognised authentication type falls back to
                            // passauth.
                            if ((!"passauth".equalsIgnoreCase(authType)) && (!"keyauth".equalsIgnoreCase(authType))) {
                                authType = "passauth";
        } else {
                                authType = authType.toLowerCase(Locale.ROOT);
                            }
                            // Domain-account logins are allowed only with password authentication.
                            if ((isWDAccount) && ("keyauth".equals(authType))) {
                                message = I18NUserUtil.getMsg("jsp.CreateResource.Supported_for_SSH2_only_The");
                                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }

                            // A missing or blank elevation type becomes "sudo". Any other value is
                            // kept as trimmed and is not validated against a list.
                            String elevationType = detailsProp.getProperty("ELEVATIONTYPE");
                            if (elevationType != null) {
                                elevationType = elevationType.trim();
                            }
                            if ((elevationType == null) || ("".equals(elevationType))) {
                                elevationType = "sudo";
        }

                            String rootAccount = null;
                            String linux_rootUserPrompt = null;
                            // This check is case-insensitive, so "SU" still requires ROOTACCOUNT
                            // here. The sync mode comparison below is case-sensitive, though.
                            if ("su".equalsIgnoreCase(elevationType)) {
                                rootAccount = detailsProp.getProperty("ROOTACCOUNT");
                                if ((rootAccount == null) || ("".equals(rootAccount))) {
                                    message = I18NUserUtil.getMsg("java.api.Missing_Root_Account");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                }
                                linux_rootUserPrompt = detailsProp.getProperty("LINUXROOTUSERPROMPT");
                                if ((linux_rootUserPrompt == null) || ("".equals(linux_rootUserPrompt))) {
                                    linux_rootUserPrompt = "#";
        }
    }

                            boolean isRemoteLinuxSync = PMPUtils.isSettingEnabled("REMOTELINUXSYNC");
                            // Only applies to local login accounts, since userAccount is null for
                            // domain accounts. With sudo, rootAccount is null and
                            // equalsIgnoreCase(null) is false, so the check passes. Example:
                            // "Root" and "root" are rejected as the same account.
                            if ((!isWDAccount) && (isRemoteLinuxSync) && (userAccount.equalsIgnoreCase(rootAccount))) {
                                message = I18NUserUtil.getMsg("jsp.resources.CreateResource.Root_and_remote_login_accounts");
                                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }

                            // Only the string "true", in any case, enables it; anything else,
                            // including absence, is false.
                            Boolean removeEnter = "true".equalsIgnoreCase(detailsProp.getProperty("REMOVEENTER"));

                            // Any non-numeric element, or a RESOURCEIDS value that is not an
                            // array, fails the whole request with the Not_List message.
                            ArrayList<Long> resArr = new ArrayList<Long>();
                            try {
                                if (detailsObj.has("RESOURCEIDS")) {
                                    JSONArray jsonArray = detailsObj.getJSONArray("RESOURCEIDS");
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        resArr.add(Long.valueOf(jsonArray.getLong(index)));
                                    }
                                }
                            } catch (Exception e) {
                                message = I18NUserUtil.getMsg("java.api.Not_List");
                                logger.log(Level.INFO, message + "  :: " + e);
                                
                                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            }

                            // The HashSet drops duplicate IDs but does not keep input order. The
                            // per-resource output map therefore follows the set's iteration order,
                            // not the order of RESOURCEIDS.
                            HashSet<String> resourceIdList = new HashSet<String>();

                            for (Long resId : resArr) {
                                resourceIdList.add(String.valueOf(resId));
            }

                            // A missing RESOURCEIDS key and an empty array are both rejected here.
                            if (resourceIdList.isEmpty()) {
                                message = I18NUserUtil.getMsg("java.api.Resource_List_Empty");
                                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                            }

                            // Sync mode is derived from the authentication and elevation types
                            Long syncMode = Long.valueOf(200L);
                            // authType is always passauth or keyauth by this point. Mapping:
                            // passauth+sudo 600, passauth+su 700, keyauth+sudo 800, keyauth+su
                            // 900. Any other elevation value, such as "pbrun" or "SU" (this
                            // comparison is case-sensitive), keeps 200.
                            if ((authType != null) && (elevationType != null)) {
                                if (("passauth".equals(authType)) && ("sudo".equals(elevationType))) {
                                    syncMode = Long.valueOf(600L);
                                } else if (("passauth".equals(authType)) && ("su".equals(elevationType))) {
                                    syncMode = Long.valueOf(700L);
                                } else if (("keyauth".equals(authType)) && ("sudo".equals(elevationType))) {
                                    syncMode = Long.valueOf(800L);
                                } else if (("keyauth".equals(authType)) && ("su".equals(elevationType))) {
                                    syncMode = Long.valueOf(900L);
        }
    }

                            // Failures are recorded per resource in output and never stop the
                            // loop. Only RESOURCENAME is added for resources that were found and
                            // accessible.
                            for (String resrcId : resourceIdList) {
                                Map resultOutput = new LinkedHashMap();
                                Long resourceId = Long.valueOf(resrcId);
                                resultOutput.put("RESOURCEID", resourceId);
                                String result;
                                try {
                                    if (!ResourceUtils.isResourceExists(resourceId)) {
                                        result = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
                                    } else {
                                        String resourceName = PersistenceHandler.getResourceName(resourceId);
                                        if (AuthorizationUtil.isResourceAccessible(loggedinUserId, "complete", resourceId)) {
                                            // With remote Linux sync enabled, each resource needs
                                            // at least two accounts. Otherwise it is skipped with
                                            // its own status and the loop continues.
                                            if ((isRemoteLinuxSync) && (ResourceUtils.getNoOfAccounts(resourceId) < 2L)) {
                                                String result1 = I18NUserUtil.getMsg("jsp.general.AtleastRequiredForLinux", new Object[] {Integer.valueOf(2)});
                                                resultOutput.put("STATUS", result1);
                                                output.put(resourceId, resultOutput);
                                                continue;
                                            }
                                            // For a domain-account login userAccount is null, and
                                            // the lookup uses that as given.
                                            Long uaccountId = BulkSyncDetailsUtil.getAccountId(resourceId, userAccount);
                                            // Key authentication needs a private key that is
                                            // either available or enabled for the login account.
                                            // Only when both are false is the resource skipped.
                                            if ((("keyauth".equals(authType))) && (!ResourceUtils.isPrivateKeyAvailableForAccount(uaccountId)) && (!ResourceUtils.isPrivateKeyEnabledForAccount(uaccountId))) {
                                                String result1 = I18NUserUtil.getMsg("jsp.resources.CreateResource.Please_choose_private_key_file");
                                                resultOutput.put("STATUS", result1);
                                                output.put(resourceId, resultOutput);
                                                continue;
                                            }
                                            String osType = PersistenceHandler.getOSType(resourceId);
                                            // Each resource's own OS type must map to linux,
                                            // independent of the RESOURCETYPE that chose this
                                            // branch. This overwrites syncType, which is not read
                                            // again afterwards.
                                            syncType = ResourceUtils.getSyncType(osType);
                                            if ((syncType != null) && ("linux".equals(syncType))) {
                                                result = BulkSyncDetailsUtil.updateLinuxSyncDetails(resourceId, userAccount, rootAccount, authType, elevationType, remoteMode, syncMode, linux_sshTelnetPort, linux_userPrompt, linux_rootUserPrompt, wdResourceId, wdUserAccount, removeEnter);
                                                // Association runs whenever a landing server was
                                                // named, regardless of whether the sync update
                                                // returned SUCCESS.
                                                if (linux_landingServerId.longValue() != 0L) {
                                                    LandingServerUtils.associateResources(resourceId, linux_landingServerId, loggedinUserId);
                                                }
                                            } else {
                                                result = I18NUserUtil.getMsg("java.api.Synctype_Not_Linux");
                                            }
                                            // A null result from the update is reported as an
                                            // update failure.
                                            if (result == null) {
                                                result = I18NUserUtil.getMsg("pki.dashboardsetting.updatefailed");
                                            }
                  // isSuccess becomes true once any single resource returns exactly "SUCCESS". The
                  // response is therefore marked "Failed" only when no resource in the batch
                  // succeeded.
                  if ((!isSuccess) && ("SUCCESS".equals(result))) {
                                                isSuccess = true;
                                            }
                                            resultOutput.put("RESOURCENAME", resourceName);
                                        } else {
                                            result = I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception from one resource is logged and reported as an
                                    // update failure for that resource alone.
                                    result = I18NUserUtil.getMsg("pki.dashboardsetting.updatefailed");
                                    logger.log(Level.INFO, result + " " + resourceId + "  :: " + e);
                                }
                                resultOutput.put("STATUS", result);
                                output.put(resourceId, resultOutput);
                            }
                        } else if ((syncType != null) && (supportedSyncTypes.contains(syncType))) {
                            output = PMPAPIUtils.syncAction(detailsObj, detailsProp, loggedinUserId, syncType, userName);
                            // The helper's map must carry OVERALL_SUCCESS as a Boolean; a missing
                            // key fails the unboxing. Removing it keeps the flag out of the
                            // reported configuration result.
                            isSuccess = ((Boolean) output.remove("OVERALL_SUCCESS")).booleanValue();
                        } else if ((syncType != null) && ("sap".equalsIgnoreCase(syncType))) {
                            output = PMPAPIUtils.updateSAPRemoteReset(detailsObj,loggedinUserId);
                            // isSuccess stays false on this branch whatever the helper returns.
                            // When the status key is present, the helper's MESSAGE replaces the
                            // default message below.
                            Object successStatus = output.remove("IS_SUCESS");
                            if (successStatus != null) {
                                isSuccess = false;
                                message = (String) output.remove("MESSAGE");
                            }
                        } else {
                            message = I18NUserUtil.getMsg("java.api.Other_Resource_Types_yet_to_be_Supported");
                            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    }
                    // The default confirmation message is used only when no branch set one.
                    message = (MSPUtil.isValid(message)) ? message : I18NUserUtil.getMsg("java.BulkSyncDetails.Password_reset_details_configured_for");
                        Map outputHash = new LinkedHashMap();
                        outputHash.put("CONFIGURATION RESULT", output);
                        // Both responses carry the same per-resource payload and differ only in
                        // the failure status.
                        if (!isSuccess) {
                            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputHash, "", message, true, "Failed");
        }
                        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputHash, "", message);
                    } else {
                        message = I18NUserUtil.getMsg("java.api.Resource_Type_Should_Not_be_Empty");
                        return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    }
                }else{
                    // The forbidden attempt is audited before the error response is returned.
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
            }
        }

    // Reached only when INPUT_DATA is absent.
    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
    }

}
