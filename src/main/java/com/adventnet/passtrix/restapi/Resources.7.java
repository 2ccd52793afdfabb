package com.adventnet.passtrix.restapi;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIAccountUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import org.json.JSONObject;
import org.w3c.dom.Element;

@Path("/{outputformat}/v1/resources")
public class Resources {

    private static Logger logger = Logger.getLogger(Resources.class.getName());

    @Context
    HttpServletRequest request;

    @PUT
    @Consumes("application/x-www-form-urlencoded")
    @Path("/{resourceid}")
    public String editResource(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId,
                               @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String operationName = "EDIT RESOURCE";
        String message = null;
        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); //No i18n
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
        boolean isOwner = false;
        Long ownerId = null;
        ArrayList resourceList = null;
        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
        if(!isSlave && !isMSSQLSlave){
            if(inputData != null){
                try{
                    PMPAPIUtil.getInstance();
                    boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
                    if(isXssInput){
                        return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
                    }
                    jsonObj = new JSONObject(inputData.trim());
                }catch(Exception  ex){
                    return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                }
            }
            if (jsonObj != null || inputXML != null) {
                detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
            }

            if (jsonObj == null) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }

            boolean isJson = false;
            if(outputFormat.trim().equals("json")){
                isJson = true;
            }

            String resName = PersistenceHandler.getResourceName(resId);
            if(resName == null){
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
            }
            if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource_Edit").roleName)) {
                detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID")); //NO I18N
                String resourceName = detailsProp.getProperty("RESOURCENAME");
                String location = detailsProp.getProperty("LOCATION");
                String dnsName = detailsProp.getProperty("DNSNAME");
                String ownerName = detailsProp.getProperty("OWNERNAME");
                String resourceUrl = detailsProp.getProperty("RESOURCEURL");
                String sapSystemId = detailsProp.getProperty("SAPSYSTEMID");
                String sapClient = detailsProp.getProperty("SAPCLIENT");
                if ((resourceUrl != null && !"".equals(resourceUrl.trim()))) {
                    if (!ClientUtil.validateInput("^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&amp;%\\$#_@]*)?$", resourceUrl)) {//No I18N
                        return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.urlPatternMissmatch, false);
                    }
                }
                String dept = detailsProp.getProperty("DEPARTMENT"); //NO I18N
                String resourceDesc = detailsProp.getProperty("RESOURCEDESCRIPTION");
                String resourceType = detailsProp.getProperty("RESOURCETYPE");
                String synctype = ResourceUtils.getSyncType(resourceType);
                String resTypeId = detailsProp.getProperty("RESOURCETYPEID");
                JSONObject sessionRecordingFields = new JSONObject();

                if (StringUtil.isValid(resourceUrl) || (resourceUrl == null && AMPConnector.ampAccess.isResourceUrlConfiguredForResource(resId))) {
                    sessionRecordingFields.put("WEBSITE_SESSION_RECORDING", detailsProp.getOrDefault("WEBSITE_SESSION_RECORDING", null));
                    sessionRecordingFields.put("DISABLE_TAB_DUPLICATION", detailsProp.getOrDefault("DISABLE_TAB_DUPLICATION", null));
                    sessionRecordingFields.put("RECORD_CONFIGURED_RESOURCE_URL", detailsProp.getOrDefault("RECORD_CONFIGURED_RESOURCE_URL", null));
                    sessionRecordingFields.put("GATEWAY_SESSION_RECORDING", (detailsProp.getOrDefault("GATEWAY_SESSION_RECORDING", null)));
                }
                if(!StringUtil.isValid(resourceType) && MSPUtil.isNumeric(resTypeId)){
                    try{
                        resourceType = PMPUtils.getOSName(Long.valueOf(resTypeId));
                    }catch(Exception exception){
                        logger.log(Level.SEVERE, "Invalid Resource type Id");
                    }
                }
                String resPasswordPolicy = detailsProp.getProperty("RESOURCEPASSWORDPOLICY");
                String resPasswordPolicyId = detailsProp.getProperty("RESOURCEPASSWORDPOLICYID");
                if(!StringUtil.isValid(resPasswordPolicy) && MSPUtil.isNumeric(resPasswordPolicyId)){
                    String passwordPolicyName = PMPUtils.getPolicyName(Long.parseLong(resPasswordPolicyId));
                    if(passwordPolicyName != null){
                        resPasswordPolicy = passwordPolicyName;
                    }
                }
                String newSyncType = "none";
                boolean isSuperAdmin = false;
                JSONObject operationObj = jsonObj.getJSONObject("operation");
                JSONObject detailsObj = operationObj.getJSONObject("Details");
                Map resCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "RESOURCECUSTOMFIELD");

                if(ownerName != null && "".equals(ownerName.trim())) {
                    message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_modification_failed") + " - " + I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists", ownerName);
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                }
                if(ownerName != null && !"".equals(ownerName.trim())) {
                    isOwner = true;
                    boolean isEditResAllowedBasedOnSetting = "true".equals(PasstrixliteUtil.getSystemProperty("allow.editresourceforotheruser"));
                    HashMap restApiDetail = UserUtil.getRestAPIDetailsOfUser(userId);
                    if(!((boolean) restApiDetail.getOrDefault("ALLOWADDRESFOROTHERUSERS", false)) || !isEditResAllowedBasedOnSetting) {
                        message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
                        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                    }
                    ownerId = PersistenceHandler.getUserId(ownerName);
                    if (ownerId == null || ownerId.equals(new Long(0))) {
                        message = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " + I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists", ownerName);
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                    }
                    if (!PMPUserUtil.isUserWithFeatureRole(ownerId, Roles.FeatureRole.get("Resource_Add").roleName)) {
                        message = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed")+" - "+I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists_Action",ownerName);
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                    }
                }
                if(ownerId != null){
                    userId = ownerId;
                }

                if (ResourceUtils.isSuperAdmin(userId)) {
                    isSuperAdmin = true;
                }
                boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "complete", resId);
                if (isSuperAdmin || isResourceAccessible) {
                    if (resourceName != null && !resourceName.trim().equals("")) {
                        if (PersistenceHandler.isResourceExists(resourceName) && !PersistenceHandler.getResourceId(resourceName, null).equals(resId)) {
                            message = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " + I18NUserUtil.getMsg("java.AddResourceAction.Resource_already_Exists");
                            PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModificationFailed, message);
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else {
                            String oldOsType = PersistenceHandler.getOSType(resId);
                            if (resourceType != null) {
                                if (ResourceUtils.isCertificateType(oldOsType)) {
                                    message = I18NUtil.getMsg("java.api.edit_resource.Certificate_type_not_allowed");
                                    PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModified, message);
                                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                                }
                                if (ResourceUtils.isCertificateType(resourceType)) {
                                    message = I18NUtil.getMsg("java.api.edit_resource.cannot_change_type");
                                    PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModified, message);
                                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                                }
                                newSyncType =ResourceUtils.getSyncType(resourceType);
                                if("none".equals(newSyncType) || oldOsType.equals(resourceType)){
                                    newSyncType=null;
                                }
                            }
                            HashMap<String, String> osDetails = new HashMap<String, String>();
                            osDetails.put("OSTYPE", resourceType);
                            osDetails.put("OLDOSTYPE", oldOsType);
                            osDetails.put("SYNCTYPE", newSyncType);
                            if("SAP".equalsIgnoreCase(synctype)){
                                if ((sapSystemId != null && sapClient != null)) {
                                    if (!ResourceUtils.CheckValidSapresource(sapSystemId, sapClient)) {
                                        String sapmessage = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " +  I18NUserUtil.getMsg("java.addresource.sapresource.PatternMismatcherror");
                                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, sapmessage, false);
                                    } else {
                                        osDetails.put("SAPSYSTEMID", sapSystemId);
                                        osDetails.put("SAPCLIENT", sapClient);
                                    }
                                } else if (sapSystemId == null) {
                                    String sapmessage = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " +  I18NUserUtil.getMsg("java.addresource.sapresource.mandatoryfieldSapIDerror");
                                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, sapmessage, false);
                                } else if (sapClient == null) {
                                    String sapmessage = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " +  I18NUserUtil.getMsg("java.addresource.sapresource.mandatoryfieldSapClienterror");
                                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, sapmessage, false);
                                }

                            }
                            message = PMPAPIUtils.editResource(resId, resourceName, resourceDesc, dnsName, location, dept, resourceUrl, ipAddress, isOwner, osDetails, resPasswordPolicy ,(HashMap)resCustFieldMap, userName, sessionRecordingFields);
                            if (message == null) {
                                message = I18NUserUtil.getMsg("java.EditResource.Resource__sysName_modified_successfuly", new String[]{resourceName});
                                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModified, message);
                                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, true);
                            } else {
                                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,AuditConstants.resourceModificationFailed, message);
                                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                            }
                        }
                    } else {
                        message = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " + I18NUserUtil.getMsg("java.PMPAPIUtils.Resource_name");
                        PersistenceHandler.resourceAudit("", I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModificationFailed, message);
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                    }
                } else {
                    message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.Resources.resources_doesn't_exist" ) + " " + I18NUserUtil.getMsg("jsp.admin.users.CreateAPIUser.or") + " " + I18NUserUtil.getMsg("java.Resources.user_doesn't_have_permission");
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, message);
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                }
            } else {
                message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            }
        } else {
            message = I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in");
            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }
    }

    @PUT
    @Consumes("application/x-www-form-urlencoded")
    @Path("/{resourceid}/accounts/{accountid}")
    public Response editAccount(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId,
            @PathParam("accountid") Long accId, @FormParam("INPUT_DATA") String inputData) throws PMPAPIException {
        String operationName = "ADD ACCOUNTS";
        String message = PMPAPIConstants.ADD_ACCOUNTS_FAILURE;
        try {
            JSONObject requestParams = new JSONObject();
            Long loggedInUserId = Long.parseLong(((String) request.getAttribute("LOGGEDINUSERID"))); //No i18n
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int client = PMPAPIUtil.getClientType(request);
            int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
            requestParams.put("LOGGEDINUSERID", loggedInUserId);
            requestParams.put("loggedInUserName", loggedInUserName);
            requestParams.put("ipAddress", ipAddress);
            requestParams.put("inputData", inputData);
            requestParams.put("clientType", clientType);
            requestParams.put("featureRoleName", "UserAccount_Edit");
            requestParams.put("resourceId", resId);
            requestParams.put("ACCOUNTID", accId);
            requestParams.put("isOperationAllowedInSlave", false);
            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if (!result.getBoolean("status")) {
                return JSONOutputUtils.getResponse(result, operationName);
            }
            result = PMPAPIAccountUtil.editAccountAPIAction(requestParams, request);
            return JSONOutputUtils.getResponse(result, operationName);
        } catch (Exception exception) {
            logger.log(Level.FINER, "Exception occurred in edit accounts: ", exception);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }
}
