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
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * The first path segment picks the response format; only "json" after trimming gives JSON, any
 * other value gives the other format.
 */
@Path("/{outputformat}/v1/resources")
public class Resources {

    private static Logger logger = Logger.getLogger(Resources.class.getName());

    @Context
    HttpServletRequest request;

    /**
     * Creates a resource and its first account from the INPUT_DATA JSON, with an optional uploaded
     * file. Write operations run only on a server that is not a slave or an MSSQL slave.
     */
    @POST
    @Consumes("multipart/form-data")
    public String createResource(@PathParam("outputformat") String outputFormat, @FormDataParam("INPUT_DATA") String inputData, @FormDataParam("file") InputStream uploadedInputStream, @FormDataParam("file") FormDataContentDisposition fileDetail) throws PMPAPIException, Exception {
        String operationName = "CREATE RESOURCE";
		Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));//Login user ID
		Long loggedinuserid = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));//Similar to userid
		String ipAddress = ClientUtil.getRemoteHost(request);//Client's IP address
		String requestFrom = request.getHeader("requestFrom");//Request from source name
		String message = "";//Success or Failure message
		int clientType = PMPAPIUtil.getClientType(request);
		JSONObject jsonObj = null;
		String userName = PMPUtils.getUserName(userId);
		Properties detailsProp = new Properties();

		Element inputXML = null;
		
		boolean isSlave = ClientUtil.isSlave();
		boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
		String fileName=null;
		if(fileDetail != null){
			fileName = fileDetail.getFileName();
		}
		// On a slave or MSSQL slave server the whole body is skipped and the request is refused at
		// the end.
		if(!isSlave && !isMSSQLSlave){
		if (inputData != null) {
			try {
				// The XSS check runs on the raw text before parsing. Any exception from the check
				// or the parse becomes an input-format error.
				boolean isXssInput = PMPAPIUtil.getInstance().validateXSSInput(inputData, userName, ipAddress);
				if (isXssInput) {
					return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
				}
				jsonObj = new JSONObject(inputData.trim());
			} catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}		
		}
		
		if((jsonObj != null)|| (inputXML != null)){
			 detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
		}
		// A missing INPUT_DATA ends here. Errors up to this point always answer in JSON, because
		// the requested format is only read below.
		if(jsonObj == null){
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
		}
			boolean isJson = false;
			if(outputFormat.trim().equals("json")){
				isJson = true;
			}

				// The permission check uses the logged-in caller, before any owner substitution.
				if(PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("Resource_Add").roleName)){
					detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));

					String resourceName = detailsProp.getProperty("RESOURCENAME");
					String accName = detailsProp.getProperty("ACCOUNTNAME");
					String resType = detailsProp.getProperty("RESOURCETYPE");
					String resTypeId = detailsProp.getProperty("RESOURCETYPEID");

					// A type name is looked up from RESOURCETYPEID only when no name is given and
					// the id is numeric. If the lookup fails it is logged and resType stays unset.
					if(!StringUtil.isValid(resType) && MSPUtil.isNumeric(resTypeId)) {
						try {
							resType = PMPUtils.getOSName(Long.valueOf(resTypeId));
						} catch(Exception exception) {
							logger.log(Level.SEVERE, "Invalid Resource type Id");
						}
					}
					String newPassword = detailsProp.getProperty("PASSWORD");
					String description = detailsProp.getProperty("NOTES");
					String location = detailsProp.getProperty("LOCATION");
					String dnsName = detailsProp.getProperty("DNSNAME");

					String resourceUrl = detailsProp.getProperty("RESOURCEURL");

					// The URL pattern is enforced only when a non-blank URL is supplied.
					if(resourceUrl != null && !"".equals(resourceUrl.trim())) {
						boolean isUrlValid = ClientUtil.validateInput("^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&amp;%\\$#_@]*)?$", resourceUrl);
						if(!isUrlValid) {
							return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.urlPatternMissmatch, false);
						}
					}

					// Kubernetes resources cannot be added through this call, whatever their
					// letter case.
					if("Kubernetes".equalsIgnoreCase(resType)) {
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+ I18NUserUtil.getMsg("java.admin.Integrations.Container_Platforms.Kubernetes_NO_API_Resource");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}

					String dept = detailsProp.getProperty("DEPARTMENT");
					String resourceDesc = detailsProp.getProperty("RESOURCEDESCRIPTION");
					String resourceGroupName = detailsProp.getProperty("RESOURCEGROUPNAME");
					String domainName = detailsProp.getProperty("DOMAINNAME");
					String isPrivateKeyEnabled = detailsProp.getProperty("ENABLEPRIVATEKEY");

					Long ownerId = null;
					boolean isOwnerTransfer = false;
					String ownerName = detailsProp.getProperty("OWNERNAME");

					// getJSONObject throws if "operation" or "Details" is absent, and that
					// exception leaves this method uncaught.
					JSONObject operationObj = jsonObj.getJSONObject("operation");
					JSONObject detailsObj = operationObj.getJSONObject("Details");

					Map resCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "RESOURCECUSTOMFIELD");
					Map accountCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "ACCOUNTCUSTOMFIELD");
					HashMap additionalResDetails = new HashMap();
					// LOCATION, DEPARTMENT and RESOURCEURL are always present, defaulting to an
					// empty string. The other keys are added only when supplied.
					if (location != null){
						 additionalResDetails.put("LOCATION", location);
					}
					else
					{
						 additionalResDetails.put("LOCATION", "");  //No I18N
					}
					if (dept != null){
						 additionalResDetails.put("DEPARTMENT", dept);
					}
					else
					{
						 additionalResDetails.put("DEPARTMENT", "");  //No I18N
					}
					if (dnsName != null){
						 additionalResDetails.put("DNSNAME", dnsName);
					}
					if (domainName != null){
					 	additionalResDetails.put("DOMAINNAME", domainName); //No I18N
					}
					if (resourceUrl != null){
						 additionalResDetails.put("RESOURCEURL", resourceUrl);  //No I18N
					}
					else
					{
						 additionalResDetails.put("RESOURCEURL", "");  //No I18N
					}
					if (resourceDesc != null){
						   additionalResDetails.put("RESOURCEDESCRIPTION", resourceDesc); //No I18N
					}
					// Custom field maps are passed on only when they hold at least one entry.
					if (resCustFieldMap != null && resCustFieldMap.size() != 0){
						additionalResDetails.put("RESOURCECUSTOMFIELD", resCustFieldMap); //No I18N
					}
					if (accountCustFieldMap != null && accountCustFieldMap.size() != 0){
						additionalResDetails.put("ACCOUNTCUSTOMFIELD", accountCustFieldMap); //No I18N
					}

					if (isPrivateKeyEnabled != null) {
						additionalResDetails.put("ISPRIVATEKEYENABLED", isPrivateKeyEnabled);
					}

					// A named owner must resolve to a non-zero user id and must hold Resource_Add
					// itself, otherwise the request fails.
					if (ownerName != null && !ownerName.trim().equals(""))
					{
						ownerId = PersistenceHandler.getUserId(ownerName);
						if (ownerId == null || ownerId.equals(new Long(0)))
						{
							message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists",ownerName);
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
						if (!(PMPUserUtil.isUserWithFeatureRole(ownerId,Roles.FeatureRole.get("Resource_Add").roleName)))
						{
							message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists_Action",ownerName);
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}
					// From here userId and userName refer to the owner. APIUSERNAME keeps the
					// calling API user so messages can name both, and loggedinuserid still holds
					// the caller.
					if (ownerId != null) {
						request.setAttribute("OWNERNAMEUSERID", ownerId);
						additionalResDetails.put("APIUSERNAME", userName); //No I18N
						isOwnerTransfer = true;
						userName = ownerName;
						userId = ownerId;
					}

					Map resultMap = new HashMap();

					// For an existing resource, the request is accepted only if the account check
					// passes, the stored OS type equals resType, and the current user has complete
					// access.
					boolean isResourceExists = PersistenceHandler.isResourceExists(resourceName);

					if(resourceName != null && !"".equals(resourceName.trim()) && isResourceExists){
						boolean isAccountValid = PersistenceHandler.getAccountStatus(resourceName, accName);
						if(!isAccountValid || !resType.equals(PersistenceHandler.getOSType(resourceName)) || !AuthorizationUtil.isResourceAccessible(userId, "complete", PersistenceHandler.getResourceId(resourceName, null))){
							message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+I18NUserUtil.getMsg("java.AddResourceAction.Resource_already_Exists");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}

					// Certificate types need an uploaded file.
					if(ResourceUtils.isCertificateType(resType) && uploadedInputStream == null) {
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+I18NUserUtil.getMsg("java.AddResourceAction.File_Not_Uploaded");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					// A null or empty password is passed as an empty string.
					if (newPassword != null && !newPassword.equals(""))
					{
						resultMap = PMPAPIUtils.createResource(resourceName, resType, accName, newPassword, description, userName, ipAddress, additionalResDetails, uploadedInputStream, fileName,requestFrom,clientType);

					}
					else		
					{
						resultMap = PMPAPIUtils.createResource(resourceName, resType, accName, "", description, userName, ipAddress, additionalResDetails, uploadedInputStream, fileName,requestFrom,clientType); //No I18N
					}
					message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
					// A non-zero resultCode means the creation failed. The failure is audited,
					// under the API user when there was an owner transfer.
					if (((Integer)resultMap.get("resultCode")).intValue() != 0) {
						message = PMPAPIConstants.RESOURCE_ADDITION_FAILED_MESSAGE + " - " + (String)resultMap.get("message");
						if (isOwnerTransfer) {
							message = message + " " + I18NUtil.getMsg("to") + " " + PMPUtils.getUserAuditName(userName) + "(" + I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + userName + ")";
							// userName is switched back to the API user here, so the audit below
							// records the caller and not the owner.
							userName = (String) additionalResDetails.get("APIUSERNAME");
							message = message + " " + I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user")+" " + PMPUtils.getUserAuditName(userName) + "(" + userName + ")";
						}
						PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceAdditionFailed,message);
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					message = (String)resultMap.get("message");
					if (isOwnerTransfer) {
						message = message + " " + I18NUtil.getMsg("to") + " " + PMPUtils.getUserAuditName(userName) + "(" + I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + userName + ")";
						userName = (String) additionalResDetails.get("APIUSERNAME");
						message = message + " " + I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user")+" " + PMPUtils.getUserAuditName(userName) + "(" + userName + ")";
					}
					// For a new resource, the message also reports the added account.
					if(!isResourceExists)
					{
						message = message + ". " + I18NUserUtil.getMsg("java.PMPAPIutils.Resource_User_Account_Addition",new String[]{accName,resourceName});
					}
					// Add the resource to StaticGroup
					boolean isStaticGroupAllowed = true;

					// When PICKINDIVIDUALLY is "criteria", groups are built by criteria and static
					// group addition is skipped.
					String isPickIndividually = PMPUtils.getConfiguration("PICKINDIVIDUALLY");
					if (isPickIndividually != null && "criteria".equals(isPickIndividually)) {
						isStaticGroupAllowed = false;
					}

					if (isStaticGroupAllowed && (resourceGroupName != null && !"".equals(resourceGroupName))) {
						// At this point userId may be the owner while userName is already the API
						// user again. loggedinuserid is always the caller.
						String retStr = PMPAPIUtils.addResourceToStaticResourceGroup(resourceName, userId, resourceGroupName, userName, ipAddress, loggedinuserid);

						// The resource is already created at this point; this only reports the
						// group step as failed.
						if (retStr != null && retStr.equals("GROUP_ALREADY_EXISTS")) {
							message = PMPAPIConstants.CREATE_RESOURCE_RESOURCEGROUP_ADDITION_FAILURE_MESSAGE;
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
						message = message + ". " + I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ResourceAddedSuccessfully", resourceGroupName);
					}
					// When a resourceId comes back, the response carries it, plus ACCOUNTID when
					// present.
					if(resultMap.containsKey("resourceId") && resultMap.get("resourceId")!=null){
						HashMap resourceIdDetailMap =  new HashMap();
						resourceIdDetailMap.put("resourceId", resultMap.get("resourceId"));
						if(resultMap.containsKey("ACCOUNTID")){
							resourceIdDetailMap.put("ACCOUNTID", resultMap.get("ACCOUNTID"));
						}
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, resourceIdDetailMap, resourceUrl, message);
					}
					return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, true);
				}
					// Reached only when the caller lacks Resource_Add. The refusal is audited as
					// forbidden access.
					message= PMPAPIConstants.USER_NOT_PERMITTED +" - "+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
					return PMPAPIUtil.getInstance().getResponse(isJson,operationName , message, false);
 		}
		// Answer for slave servers, always in JSON.
		return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
    }

	
}
