package com.adventnet.passtrix.restapi;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import org.json.JSONObject;
import org.w3c.dom.Element;

@Path("/{outputformat}/v1/resources")
public class Resources {

    private static Logger logger = Logger.getLogger(Resources.class.getName());

    @Context
    HttpServletRequest request;
    
   /**
     * addResource REST API call accepts the following parameters.
     * INPUT_DATA:{
     *            "operation":{
     *              "Details":{
                        "RESOURCENAME":"String",
                        "ACCOUNTNAME":"String",
                        "RESOURCETYPE":"String", [Optional] Required if RESOURCETYPEID is not passed
                        "RESOURCETYPEID":"String", [Optional] Required if RESOURCETYPE is not passed
                        "PASSWORD":"String", [Optional]
                        "NOTES":"String", //description [Optional]
                        "LOCATION":"String", [Optional]
                        "DNSNAME":"String", [Optional]
                        "RESOURCEURL":"String", [Optional]
                        "DEPARTMENT":"String", [Optional]
                        "DOMAINNAME":"String", [Optional]
                        "SAPSYSTEMID":"String", [Optional]
                        "SAPCLIENT":"String", [Optional]
                        "SAP_USER_TYPE":"String", [Optional]
                        "RESOURCEGROUPNAME":"String", [Optional]
                        "OWNERNAME":"String", [Optional]
                        "ENABLEPRIVATEKEY":String,
                        "RESOURCEDESCRIPTION":"String", //resourcedesc [Optional]
                        "RESOURCEPASSWORDPOLICY":"String", [Optional]
                        "RESOURCEPASSWORDPOLICYID":"String", [Optional]
                        "ACCOUNTPASSWORDPOLICY":"String", [Optional]
                        "ACCOUNTPASSWORDPOLICYID":"String", [Optional]
                        "RESOURCECUSTOMFIELD":
                         [
                            {
                                "FIELDNAME":"String",
                                "FIELDVALUE":"String"
                            }
                         ], [Optional]
                        "ACCOUNTCUSTOMFIELD":
                         [
                            {
                                "FIELDNAME":"String",
                                "FIELDVALUE":"String"
                            }
                         ] [Optional]
     *              }
     *            }
     * }
    */
    @POST
    @Consumes("application/x-www-form-urlencoded")
    public String createResource(@PathParam("outputformat") String outputFormat,
            @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
    	String operationName = "CREATE RESOURCE";
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        String requestFrom = request.getHeader("requestFrom");
        int clientType = PMPAPIUtil.getClientType(request);
        String userName = PMPUtils.getUserName(userId);
        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;
        // Writes are refused on a slave or MSSQL slave node, and that refusal is always sent as
        // JSON whatever the output format.
        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
		if(!(isSlave || isMSSQLSlave))
		{
			if (inputData != null) {
				try {
					PMPAPIUtil.getInstance();
					// The raw input is screened for harmful content before it is parsed. A hit
					// returns a format error and nothing is created.
					boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
					if (isXssInput) {
						return PMPAPIUtil.getInstance().getResponse(true,
								PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered,
								false);
					}
					jsonObj = new JSONObject(inputData.trim());
				} catch (Exception ex) {
					return PMPAPIUtil.getInstance().getResponse(true,
							PMPAPIConstants.INPUT_FORMAT_ERROR,
							PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
				}
			}
	
			if (jsonObj != null || inputXML != null) {
				detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
			}
	
			// When INPUT_DATA is missing, jsonObj stays null and the call stops here. The earlier
			// property read is skipped in that case.
			if (jsonObj == null) {
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,
						PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
			boolean isJson = false;
			// Only the exact trimmed value "json" (case-sensitive) selects JSON for the responses
			// from here on. The earlier error responses always use JSON.
			if (outputFormat.trim().equals("json")) {
				isJson = true;
			}
			// The caller must hold the Resource_Add feature role. Otherwise the request is audited
			// and refused.
			if (PMPUserUtil.isUserWithFeatureRole(userId,
					Roles.FeatureRole.get("Resource_Add").roleName)) {
				detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
				String resourceName = detailsProp.getProperty("RESOURCENAME");
				String accName = detailsProp.getProperty("ACCOUNTNAME");

				String resType = detailsProp.getProperty("RESOURCETYPE");
				String resTypeId = detailsProp.getProperty("RESOURCETYPEID");
				// RESOURCETYPE wins over RESOURCETYPEID. The id is looked up only when the name is
				// absent and the id is numeric. A failed lookup is only logged, and resType keeps
				// its value.
				if (!StringUtil.isValid(resType) && MSPUtil.isNumeric(resTypeId)) {
					try {
						resType = PMPUtils.getOSName(Long.valueOf(resTypeId));
					} catch (Exception exception) {
						logger.log(Level.SEVERE, "Invalid Resource type Id");
					}
				}
				String newPassword = detailsProp.getProperty("PASSWORD");
				String description = detailsProp.getProperty("NOTES");
				String location = detailsProp.getProperty("LOCATION");
				String dnsName = detailsProp.getProperty("DNSNAME");
				String resourceUrl = detailsProp.getProperty("RESOURCEURL");
				// The URL is checked only when it is not blank. It must start with http, https,
				// ftp or ftps followed by "://".
				if (resourceUrl != null && !"".equals(resourceUrl.trim())) {
					if (!ClientUtil.validateInput(
							"^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&amp;%\\$#_@]*)?$",
							resourceUrl)) {
						return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,
								AuditConstants.urlPatternMissmatch, false);
					}
				}
				// Kubernetes resources are rejected through this API, matched case-insensitively
				// against the resolved type.
				if("Kubernetes".equalsIgnoreCase(resType)) {
					String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
							+ I18NUserUtil.getMsg("java.admin.Integrations.Container_Platforms.Kubernetes_NO_API_Resource");
					return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
				}
				String sapSystemId = detailsProp.getProperty("SAPSYSTEMID");
				String sapClient = detailsProp.getProperty("SAPCLIENT");
				String sap_user_type = detailsProp.getProperty("SAP_USER_TYPE");
				String synctype = ResourceUtils.getSyncType(resType);
				// Resource types whose sync type is SAP need both a system id and a client, in a
				// valid pattern. SAP_USER_TYPE is optional, but if given it must be exactly one of
				// A, B, C, S or L.
				if ("SAP".equalsIgnoreCase(synctype)) {
					if (sapSystemId == null) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.addresource.sapresource.mandatoryfieldSapIDerror");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					if (sapClient == null) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.addresource.sapresource.mandatoryfieldSapClienterror");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					if (!ResourceUtils.CheckValidSapresource(sapSystemId, sapClient)) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.addresource.sapresource.PatternMismatcherror");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					if (MSPUtil.isValid(sap_user_type) && !(sap_user_type.matches("^(A|B|C|S|L)$"))) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.addresource.sapresource.sap_user_type_invalid");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
				}
				String dept = detailsProp.getProperty("DEPARTMENT");
				String resourceDesc = detailsProp.getProperty("RESOURCEDESCRIPTION");
				String resourceGroupName = detailsProp.getProperty("RESOURCEGROUPNAME");
				String domainName = detailsProp.getProperty("DOMAINNAME");
				String isPrivateKeyEnabled = detailsProp.getProperty("ENABLEPRIVATEKEY");
				String resPasswordPolicy = detailsProp.getProperty("RESOURCEPASSWORDPOLICY");
				String resPasswordPolicyId = detailsProp.getProperty("RESOURCEPASSWORDPOLICYID");
				// The policy id is used only when no policy name is given. A lookup that returns
				// null leaves the name as it was. The account policy below takes the lookup result
				// even when it is null, and a null is then left out of the map.
				if (!StringUtil.isValid(resPasswordPolicy) && MSPUtil.isNumeric(resPasswordPolicyId)) {
					String passwordPolicyName = PMPUtils.getPolicyName(Long.parseLong(resPasswordPolicyId));
					if (passwordPolicyName != null) {
						resPasswordPolicy = passwordPolicyName;
					}
				}
				String accPasswordPolicy = detailsProp.getProperty("ACCOUNTPASSWORDPOLICY");
				String accPasswordPolicyId = detailsProp.getProperty("ACCOUNTPASSWORDPOLICYID");
				if (!StringUtil.isValid(accPasswordPolicy) && MSPUtil.isNumeric(accPasswordPolicyId)) {
					accPasswordPolicy = PMPUtils.getPolicyName(Long.parseLong(accPasswordPolicyId));
				}
				Long ownerId = null;
				boolean isOwnerTransfer = false;
				String ownerName = detailsProp.getProperty("OWNERNAME");
				JSONObject operationObj = jsonObj.getJSONObject("operation");
				JSONObject detailsObj = operationObj.getJSONObject("Details");
				Map resCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj,
						"RESOURCECUSTOMFIELD");
				Map accountCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj,
						"ACCOUNTCUSTOMFIELD");
				HashMap additionalResDetails = new HashMap();
				if (location != null) {
					additionalResDetails.put("LOCATION", location);
				}
				if (dept != null) {
					additionalResDetails.put("DEPARTMENT", dept);
				}
				// DNSNAME and RESOURCEURL are always put, as "" when absent. The other optional
				// keys are put only when present.
				if (dnsName != null) {
					additionalResDetails.put("DNSNAME", dnsName);
				} else {
					additionalResDetails.put("DNSNAME", "");
				}
				if (domainName != null) {
					additionalResDetails.put("DOMAINNAME", domainName);
				}
				// SAP ids are stored only as a pair.
				if (sapSystemId != null && sapClient != null) {
					additionalResDetails.put("SAPSYSTEMID", sapSystemId);
					additionalResDetails.put("SAPCLIENT", sapClient);
				}
				if (null != sap_user_type) {
					additionalResDetails.put("SAP_USER_TYPE", sap_user_type);
				}
				if (resourceUrl != null) {
					additionalResDetails.put("RESOURCEURL", resourceUrl);
					if (StringUtil.isValid(resourceUrl)) {
						// Recording flags are set only for a non-blank URL. A value given in the
						// request is stored as its string. Otherwise a Boolean default is stored:
						// false, true, false, false in that order.
						additionalResDetails.put("RECORD_CONFIGURED_RESOURCE_URL",
								detailsProp.getOrDefault("RECORD_CONFIGURED_RESOURCE_URL", false));
						additionalResDetails.put("DISABLE_TAB_DUPLICATION",
								detailsProp.getOrDefault("DISABLE_TAB_DUPLICATION", true));
	
						additionalResDetails.put("WEBSITE_SESSION_RECORDING",
								detailsProp.getOrDefault("WEBSITE_SESSION_RECORDING", false));
						additionalResDetails.put("GATEWAY_SESSION_RECORDING",
								detailsProp.getOrDefault("GATEWAY_SESSION_RECORDING", false));
	
					}
				} else {
					additionalResDetails.put("RESOURCEURL", "");
				}
				if (resourceDesc != null) {
					additionalResDetails.put("RESOURCEDESCRIPTION", resourceDesc);
				}
				// Empty custom-field maps are left out rather than stored empty.
				if (resCustFieldMap != null && resCustFieldMap.size() != 0) {
					additionalResDetails.put("RESOURCECUSTOMFIELD", resCustFieldMap);
				}
				if (accountCustFieldMap != null && accountCustFieldMap.size() != 0) {
					additionalResDetails.put("ACCOUNTCUSTOMFIELD", accountCustFieldMap);
				}
				if (isPrivateKeyEnabled != null) {
					additionalResDetails.put("ISPRIVATEKEYENABLED", isPrivateKeyEnabled);
				}
				if (resPasswordPolicy != null) {
					additionalResDetails.put("RESOURCEPASSWORDPOLICY", resPasswordPolicy);
				}
				if (accPasswordPolicy != null) {
					additionalResDetails.put("ACCOUNTPASSWORDPOLICY", accPasswordPolicy);
				}
				// Naming an owner needs ALLOWADDRESFOROTHERUSERS on the caller's REST API
				// settings. A refusal is audited as forbidden access.
				if (ownerName != null && !ownerName.trim().equals("")) {
					HashMap restAPIDetail = UserUtil.getRestAPIDetailsOfUser(userId);
					boolean allowedToAddResOfOtherUsers = (Boolean) restAPIDetail
							.getOrDefault("ALLOWADDRESFOROTHERUSERS", false);
					if (!allowedToAddResOfOtherUsers) {
						String message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
								+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
						PersistenceHandler.userAudit(
								I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName,
								ipAddress, AuditConstants.accessForbidden, I18NUtil
										.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					ownerId = PersistenceHandler.getUserId(ownerName);
					// An id of 0 is treated the same as an unknown owner.
					if (ownerId == null || ownerId.equals(new Long(0L))) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists", ownerName);
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					// The owner must hold Resource_Add as well, not just the caller.
					if (!PMPUserUtil.isUserWithFeatureRole(ownerId,
							Roles.FeatureRole.get("Resource_Add").roleName)) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists_Action", ownerName);
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
				}
				// loggedInUserId keeps the caller. From here on, userId and userName refer to the
				// owner when one is given. APIUSERNAME keeps the caller's name for the audit text.
				Long loggedInUserId = userId;
				if (ownerId != null) {
					request.setAttribute("OWNERNAMEUSERID", ownerId);
					additionalResDetails.put("APIUSERNAME", userName);
					isOwnerTransfer = true;
					userName = ownerName;
					userId = ownerId;
				}
	
				Map resultMap = new HashMap();
				// This is checked before creation, so that the success message below can tell a
				// new resource from an existing one.
				boolean isResourceExists = PersistenceHandler.isResourceExists(resourceName);
				if (resourceName != null && !"".equals(resourceName.trim())) {
					// Adding an account to an existing resource requires three things: a valid
					// account status, the same resource type, and complete access for the
					// effective user (the owner if one is set).
					if (isResourceExists) {
						boolean isAccountValid = PersistenceHandler.getAccountStatus(resourceName, accName);
						if (!isAccountValid || !resType.equals(PersistenceHandler.getOSType(resourceName)) || !AuthorizationUtil
								.isResourceAccessible(userId, "complete", PersistenceHandler.getResourceId(resourceName, null))) {
							String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
									+ I18NUserUtil.getMsg("java.AddResourceAction.Resource_already_Exists");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}
				}
				// A null or empty password is passed on as "".
				if (newPassword != null && !newPassword.equals("")) {
					resultMap = PMPAPIUtils.createResource(resourceName, resType, accName, newPassword, description,
							userName, ipAddress, additionalResDetails, requestFrom, clientType);
				} else {
					resultMap = PMPAPIUtils.createResource(resourceName, resType, accName, "", description, userName,
							ipAddress, additionalResDetails, requestFrom, clientType);
				}
				String message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
				// A non-zero resultCode means failure. With an owner, the message reads "... to
				// <owner audit name>(Login name: <owner>) Added through API user <caller audit
				// name>(<caller>)". The audit is then recorded under the caller's name.
				if ((Integer) resultMap.get("resultCode") != 0) {
					message = PMPAPIConstants.RESOURCE_ADDITION_FAILED_MESSAGE + " - " + (String) resultMap.get("message");
					if (isOwnerTransfer) {
						message = message + " " + I18NUtil.getMsg("to") + " " + PMPUtils.getUserAuditName(userName) + "("
								+ I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + userName + ")";
						userName = (String) additionalResDetails.get("APIUSERNAME");
						message = message + " " + I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user") + " "
								+ PMPUtils.getUserAuditName(userName) + "(" + userName + ")";
					}
					PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,
							AuditConstants.resourceAdditionFailed, message);
					return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
				}
				message = (String) resultMap.get("message");
				// After this block, userName is the caller again while userId is still the owner.
				// The group step below receives that mix, plus the caller's id as loggedInUserId.
				if (isOwnerTransfer) {
					message = message + " " + I18NUtil.getMsg("to") + " " + PMPUtils.getUserAuditName(userName) + "("
							+ I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + userName + ")";
					userName = (String) additionalResDetails.get("APIUSERNAME");
					message = message + " " + I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user") + " "
							+ PMPUtils.getUserAuditName(userName) + "(" + userName + ")";
				}
				// The account-addition note is appended only when the resource did not exist
				// before this call.
				if (!isResourceExists) {
					message = message + ". " + I18NUserUtil.getMsg("java.PMPAPIutils.Resource_User_Account_Addition",
							accName, resourceName);
				}
				boolean isStaticGroupAllowed = true;
				String isPickIndividually = PMPUtils.getConfiguration("PICKINDIVIDUALLY");
				// Static group assignment is skipped when resources are picked by "criteria". A
				// blank group name also skips it, though a name of only spaces is still passed on.
				if (isPickIndividually != null && "criteria".equals(isPickIndividually)) {
					isStaticGroupAllowed = false;
				}
				if (isStaticGroupAllowed && resourceGroupName != null && !"".equals(resourceGroupName)) {
					String retStr = null;
					// Adding this resource and account to specified Resource Group to which current
					// user has access to.
					retStr = PMPAPIUtils.addResourceToStaticResourceGroup(resourceName, userId, resourceGroupName,
							userName, ipAddress, loggedInUserId);
					// These two results return a failure response even though the resource was
					// already created above. Any other non-null string falls through to the
					// success message.
					if (retStr != null) {
						if ("GROUP_ALREADY_EXISTS".equals(retStr)) {
							message = PMPAPIConstants.CREATE_RESOURCE_RESOURCEGROUP_ADDITION_FAILURE_MESSAGE;
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						} else if ("UNAUTHORIZED".equals(retStr)) {
							message = AuditConstants.getI18NMsg("java.api.resources.create.resourcegroup_add_failure_role");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}
					message = message + ". " + I18NUserUtil
							.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ResourceAddedSuccessfully",
									resourceGroupName);
				}
				// When an id is returned, the response carries resourceId, ACCOUNTID if present,
				// and the URL.
				if (resultMap.containsKey("resourceId") && resultMap.get("resourceId") != null) {
					HashMap resourceIdDetailMap = new HashMap();
					resourceIdDetailMap.put("resourceId", resultMap.get("resourceId"));
					if (resultMap.containsKey("ACCOUNTID")) {
						resourceIdDetailMap.put("ACCOUNTID", resultMap.get("ACCOUNTID"));
					}
					return PMPAPIUtil.getInstance().getResponse(isJson, operationName, resourceIdDetailMap, resourceUrl,
							message);
				}
				return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, true);
			}
			// Reached only when the caller lacks Resource_Add.
			String message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
					+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress,
					AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
		}
		else
		{
			return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
		} 
        
    }

    /**
     * This method returns Resource ID and Account ID of specified Resource name
     * and Account name.
     */
    @GET
    @Path("/resourcename/{resourcename}/accounts/accountname/{accountname}")
    public String getResourceIdAccountId(@PathParam("outputformat") String outputFormat, @PathParam("resourcename") String resName, @PathParam("accountname") String accName,
            @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        // The resource and account names come from the path here. The endpoint below takes them
        // from query parameters, and both share the same lookup.
        return getResIdAccId(inputData, outputFormat, resName, accName);
    }

    @GET
    @Path("/getResourceIdAccountId")
    public String getResourceIdAndAccountId(@PathParam("outputformat") String outputFormat, @QueryParam("RESOURCENAME") String resName, @QueryParam("ACCOUNTNAME") String accName,
            @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        return getResIdAccId(inputData, outputFormat, resName, accName);
    }
}
