/*
 * Exposes four form-encoded POST endpoints under /json/v1/sdk that register an SDK client against
 * a policy token, update or replace its configuration, unregister it, and issue it an access
 * token. Every endpoint first checks FeatureEditionMapper.isPAM(), then parses its JSON form
 * fields, validates credentials or policy tokens through SDKUtil, and returns a response string
 * built by PMPAPIUtil or PMPAPIJSONUtil. The register and update endpoints share
 * registerNewClient, which reports back through a small JSON object with isSuccess and either
 * content or message. The LOGGEDINUSERID and REMOTEHOSTNAME request attributes are read from the
 * injected request, so they must already be set when a method runs. Exceptions are logged and
 * turned into error response strings instead of propagating.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.sdk.SDKTokenHelper;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.sdk.ValidationResult;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

@Path("/json/v1/sdk")
public class SDKApi {

	Logger logger = Logger.getLogger(SDKApi.class.getName());

	/**
	 * Injected per request; the endpoints read request attributes from it and pass it to
	 * ClientUtil.getRemoteIPAddress.
	 */
	@Context
    HttpServletRequest request;
	

    /**
     * Unregisters the client whose stored credential validates, given CONFIGURATION_DETAILS
     * holding a CREDENTIALS key and the raw CLIENT_DETAILS JSON string.
     */
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/removeClient")
    public String removeClient(
        @FormParam("CONFIGURATION_DETAILS") String configurationDetails,
        @FormParam("CLIENT_DETAILS") String clientDetails
    ) throws PMPAPIException {
        
        final String operationName = "REMOVE CLIENT";
       
        try {
            // The edition check runs before any input is looked at, so unsupported editions get
            // the EDITION_CHECK response even for malformed input.
            if (!FeatureEditionMapper.isPAM()) {
                return PMPAPIUtil.getInstance().getResponse(true, "Failed", "EDITION_CHECK","Feature not supported in current Edition. ",false);
            }
            JSONObject existingCredential = null;
            JSONObject details = null;
            // Null and whitespace-only values are both rejected with the same input format error.
            if (configurationDetails == null || clientDetails == null ||
                "".equals(configurationDetails.trim()) ||
                "".equals(clientDetails.trim())
            ) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
            
            // CLIENT_DETAILS is parsed only to confirm it is JSON; the untrimmed original string
            // is what validateClientCredentials receives.
            try {
                existingCredential = new JSONObject(configurationDetails.trim());
                details = new JSONObject(clientDetails.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }

            // getString throws if CREDENTIALS is absent, which reaches the outer catch and yields
            // the generic server error response.
            String clientCredentials = existingCredential.getString("CREDENTIALS");
            ClientUtil.getRemoteIPAddress(request);
            String remoteHostName = (String) request.getAttribute("REMOTEHOSTNAME");
            // Long.parseLong throws NumberFormatException when the attribute is missing or not
            // numeric, which also ends in the generic server error.
            Long userId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
            ValidationResult result = SDKUtil.validateClientCredentials(userId, clientCredentials, clientDetails, remoteHostName, true, true);
            boolean isCredentialValid = result.isValid();
            if (isCredentialValid) {
                JSONObject validationData = result.getData();
                // The validated client id is turned into a one-element string array because
                // deleteSdkClients takes an array of string ids.
                long clientId = validationData.getLong("clientId");
				String[] clients = new String[]{String.valueOf(clientId)};
                SDKUtil.deleteSdkClients(clients);
                JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", "Unregistered Successfully");
                PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
                return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
            } else {
                // The validation reason is returned as-is so the caller learns why the credential
                // was refused.
                return PMPAPIUtil.getInstance().getResponse(true, operationName, result.getReason(), false);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return PMPAPIUtil.getInstance().getResponse(true, operationName, "server error occured ", false);
        }
    }

    /**
     * Validates the CLIENT credential from EXISTING_CONFIG; if it is valid, the client is renamed
     * and moved to the policy named by POLICY, and if it is not, the CLIENT_DETAILS are registered
     * as a new client instead.
     */
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/updateConfiguration")
    public String updateClientConfiguration(
        @FormParam("EXISTING_CONFIG") String existingConfig,
        @FormParam("CLIENT_DETAILS") String clientDetails
    ) throws PMPAPIException {
        
        final String operationName = "UPDATE CLIENT CONFIGURATION";
       
        try {
            // The session user id is read before the edition check and copied into details as
            // "userId", which updateClient later reads with optLong and which registerNewClient
            // passes on to addSdkClient.
            String userIdFromSession = (String) request.getAttribute("LOGGEDINUSERID"); 
            if (!FeatureEditionMapper.isPAM()) {
                return PMPAPIUtil.getInstance().getResponse(true, "Failed", "EDITION_CHECK","Feature not supported in current Edition. ",false);
            }
            JSONObject existingCredential=null;
            JSONObject details =null;
            if(existingConfig==null || clientDetails==null 
                ||  "".equals(existingConfig.trim()) 
                ||  "".equals(clientDetails.trim())
            ){
                    return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
            
            try{
                existingCredential= new JSONObject(existingConfig.trim());
                details = new JSONObject(clientDetails.trim());
            }catch(Exception ex){
                return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
            if(StringUtil.isValid(userIdFromSession)){
                details.put("userId",userIdFromSession);
            }            
            // getString throws if CLIENT is missing, ending in the generic server error response.
            String existingClient         = existingCredential.getString("CLIENT");
            String ipAddress              = ClientUtil.getRemoteIPAddress(request);
            String remoteHostName         = (String) request.getAttribute("REMOTEHOSTNAME");
            // Unlike removeClient and authorize, the user id passed here is -1L rather than the
            // session user.
            ValidationResult result = SDKUtil.validateClientCredentials(-1L, existingClient, clientDetails, remoteHostName, true, true);
            boolean isCredentialValid = result.isValid();
            if(isCredentialValid){
                JSONObject validationData = result.getData();
                long clientId = validationData.getLong("clientId");
                // The old policy id is kept so the new policy can be checked against it for the
                // MSP org range below.
                long oldPolicyId = validationData.getLong("associatedPolicy");
                // POLICY is read before any rename, so a request without it fails even if it only
                // wants a new name.
                String newPolicyToken = details.getString("POLICY");
                if(details.has("CLIENTNAME")){
                    String clientName = details.getString("CLIENTNAME");
                    String existingClientName = SDKUtil.getClientName(clientId);
                    // A rename happens only when the new name is non-empty and differs from the
                    // stored one; an identical name skips both checks and the update.
                    if(StringUtil.isValid(clientName) && !existingClientName.equals(clientName)){
                        // Uniqueness is checked before length, so a 300-character name already in
                        // use reports the name-exists message rather than the size message.
                        boolean isNameInUse = SDKUtil.isClientNameInUse(clientName);
                        if(isNameInUse){
                            return PMPAPIUtil.getInstance().getResponse(true, "Failed", I18NUserUtil.getMsg("java.admin.sdk.ClientNameAlreadyExists"), false);
                        }
                        if(clientName.length() > 255){
                            return PMPAPIUtil.getInstance().getResponse(true, "Failed", I18NUserUtil.getMsg("java.admin.sdk.ApplicationNameSizeShouldNotExceed"), false);
                        }
                        // The rename is written immediately, before the new policy token is
                        // validated, so it stays in place even if the token check below fails.
                        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_SdkClient");
                        Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTID"), clientId, 0);
                        query.setUpdateColumn("CLIENTNAME", clientName);
                        query.setCriteria(criteria);
                        PersistenceHandler.persistence.update(query);
                    }
                }
                JSONObject response = new JSONObject();
                // The new policy token is validated against the caller's remote host name before
                // its id is looked up.
                ValidationResult isNewTokenValid = SDKUtil.validatePolicyToken(newPolicyToken, remoteHostName);
                if(isNewTokenValid.isValid()){
                    long newPolicyId = SDKUtil.getPolicyIdFromKey(newPolicyToken);
                    boolean newPolicyMspOrgRange = MSPUtil.isMSPOrgRangeId(newPolicyId);
                    boolean oldPolicyMspOrgRange = MSPUtil.isMSPOrgRangeId(oldPolicyId);
                    // Both policies must fall on the same side of MSPUtil.isMSPOrgRangeId; for
                    // example, an old policy in the org range and a new one outside it returns the
                    // org-differs failure without updating.
                    if(oldPolicyMspOrgRange != newPolicyMspOrgRange){
                        return PMPAPIUtil.getInstance().getResponse(true, "Failed",I18NUserUtil.getMsg("java.sdk.failedToRegisterOrUpdateSinceOrgDiffers"),false); 
                    }
                    // updateClient returns the configuration content that is sent back to the
                    // caller under Details.content.
                    String content = SDKUtil.updateClient(clientId, newPolicyId, ipAddress, details.optLong("userId",-1L));
                    response.put("updateConfiguration", true);
                    response.put("content", content);
                    JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", "Registered Successfully");
                    resultObj.put("Details", response);
                    PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
                    return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
                }
                return PMPAPIUtil.getInstance().getResponse(true, "Failed", isNewTokenValid.getReason(),false);
            }else{
                // When the existing credential does not validate, the same details object,
                // including any userId added above, goes through the full new-client registration.
                JSONObject addClientResult = registerNewClient(details);
                if(addClientResult.getBoolean("isSuccess")) {
                    JSONObject response = new JSONObject();
                    response.put("updateConfiguration", true);
                    response.put("content", addClientResult.getString("content"));

                    JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", "Registered Successfully");
                    resultObj.put("Details", response);
                    PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
                    return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
                }
                return PMPAPIUtil.getInstance().getResponse(true, "Failed", addClientResult.getString("message") ,false);
            }
            
        }catch(Exception e){
            logger.log(Level.SEVERE, "error while registering sdk client", e);
            return PMPAPIUtil.getInstance().getResponse(true, operationName, "server error occured ", false);
        }
    }

    /**
     * Registers a client from details and returns {isSuccess, content} or {isSuccess, message}; it
     * adds "ip" and "remoteHost" to the caller's details object, so those values reach
     * SDKUtil.addSdkClient.
     */
    private JSONObject registerNewClient(JSONObject details) throws Exception{

        final String operationName = "REGISTER SDK CLIENT";
            
        // PATH, MACHINE, TYPE and POLICY are read with getString, which throws when a key is
        // absent, so a missing key propagates to the calling endpoint's catch.
        String path              = details.getString("PATH");
        String clientMachineName = details.getString("MACHINE");
        String clientType        = details.getString("TYPE");
        String policy            = details.getString("POLICY");
        String clientName        = details.has("CLIENTNAME") ? details.getString("CLIENTNAME") : null;
        String ipAddress         = ClientUtil.getRemoteIPAddress(request);

        details.put("ip", ipAddress);

        JSONObject response = new JSONObject();
        // isSuccess starts false; when the policy lookup returns an empty object, neither message
        // nor content is set, and the callers' getString("message") then throws into their generic
        // server error path.
        response.put("isSuccess", false);

        if (path == null || clientMachineName == null || clientType == null) {
            response.put("message", "Input format error");
            return response;
        }
        // The same 255-character limit as the update endpoint, checked only for a non-empty name.
        if (StringUtil.isValid(clientName) && clientName.length() > 255) {
            response.put("message", "Application Name should not be more than 255 characters length");
            return response;
        }

        String remoteHostName = (String) request.getAttribute("REMOTEHOSTNAME");
        details.put("remoteHost", remoteHostName);
        ValidationResult tokenValidation = SDKUtil.validatePolicyToken(policy, remoteHostName);

        if (tokenValidation.isValid()) {
            // The policy token is hashed with SHA-512 before being matched against the stored
            // POLICYKEY column.
            String hashedKey = PMPAPIUtil.getAPIEncryptedAuthToken(policy, "SHA-512");
            Criteria criteria = new Criteria(new Column("Ptrx_SdkPolicies", "POLICYKEY"), hashedKey, 2);
            // The returned object supplies the userId whose role decides the limit and the
            // clientCount already registered under the matching policy.
            JSONObject clientDetails = SDKUtil.getClientCount(criteria);
            if (!clientDetails.isEmpty()) {
                boolean isUserWithAdminTypeRole = PMPUserUtil.isUserWithAdminTypeRole(clientDetails.getLong("userId"));
                // The limits come from system properties, defaulting to 3 clients when that user
                // has an admin-type role and 10 otherwise; for example, an admin-type owner with
                // clientCount 3 fails 3 < 3 and gets the ClientAlreadyExists message, while a
                // non-admin owner with 9 is allowed.
                Long sdkApplicationCountForAdminTypeRole = Long.valueOf(PasstrixliteUtil.getSystemProperty("sdk.admin.applicationcount", "3"));
                Long sdkApplicationCountForUserTypeRole = Long.valueOf(PasstrixliteUtil.getSystemProperty("sd.enduser.applicationcount", "10"));
                int clientCount = clientDetails.getInt("clientCount");
                if ((isUserWithAdminTypeRole && clientCount < sdkApplicationCountForAdminTypeRole) || (!isUserWithAdminTypeRole && clientCount < sdkApplicationCountForUserTypeRole)) {
                    ValidationResult result = SDKUtil.addSdkClient(details);
                    if (result != null && result.isValid()) {
                        response.put("isSuccess", true);
                        // The "config" value from addSdkClient's data becomes the content returned
                        // to the endpoint.
                        response.put("content", result.getData().get("config"));
                    } else {
                        response.put("isSuccess", false);
                        response.put("message", result.getReason());
                    }
                } else {
                    response.put("isSuccess", false);
                    response.put("message", I18NUserUtil.getMsg("java.admin.sdk.ClientAlreadyExists"));
                }
            }
        } else {
            response.put("message", tokenValidation.getReason());
        }
        return response;
    }
    /*
     * CLIENT_DETAILS is a JSON object with the keys POLICY, PATH, MACHINE, TYPE
     * and, optionally, CLIENTNAME.
     */
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/register")
    public String registerClient(
        @FormParam("CLIENT_DETAILS") String clientDetails
    ) throws PMPAPIException {
        
        // CLIENT_DETAILS is only checked for null; a blank string fails JSON parsing and gets the
        // same input format error.
        final String operationName = "REGISTER SDK CLIENT";
       
        try {
            String userIdFromSession = (String) request.getAttribute("LOGGEDINUSERID"); 
            if (!FeatureEditionMapper.isPAM()) {
                return PMPAPIUtil.getInstance().getResponse(true, "Failed", "EDITION_CHECK","Feature not supported in current Edition. ",false);
            }
            JSONObject details =null;
            if(clientDetails==null){
                    return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
            
            try{
                details = new JSONObject(clientDetails.trim());
            }catch(Exception ex){
                return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
            
            // The session user id is attached so registerNewClient and addSdkClient see who is
            // registering.
            if(StringUtil.isValid(userIdFromSession)){
                details.put("userId",userIdFromSession);
            }            
            
            JSONObject response = registerNewClient(details);
            
            if (response.getBoolean("isSuccess")) {
                JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", "Registered Successfully");
                // The whole registerNewClient result, including its isSuccess flag and content, is
                // returned as Details.
                resultObj.put("Details", response);
                PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
                return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
            }
            return PMPAPIUtil.getInstance().getResponse(true, "Failed", response.getString("message") ,false);

        } catch(Exception e){
            logger.log(Level.SEVERE, "Error while registering sdk client " + e.getMessage(), e);
            return PMPAPIUtil.getInstance().getResponse(true, operationName, "server error occured ", false);
        }
    }
        
    /**
     * Issues an SDK access token for the client_credentials grant, matched case-insensitively,
     * after validating CLIENT_TOKEN against CLIENT_DETAILS for the session user.
     */
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("auth/accesstoken")
    public String authorize(
        @FormParam("GRANT_TYPE") String grantType,
        @FormParam("CLIENT_TOKEN") String clientCredentials,
        @FormParam("CLIENT_DETAILS") String clientDetails
    ) throws PMPAPIException {
        
        final String operationName = "OAUTH_SDK_ACCESSTOKEN";
       
        try {
            if (!FeatureEditionMapper.isPAM()) {
                return PMPAPIUtil.getInstance().getResponse(true, "Failed", "EDITION_CHECK","Feature not supported in current Edition. ",false);
            }
            if (!"client_credentials".equalsIgnoreCase(grantType)) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, "invalid grant type", false);
            }
            if (clientCredentials == null || clientDetails == null ||
                "".equals(clientCredentials.trim()) ||
                "".equals(clientDetails.trim())
            ) {
                // Null or blank credentials get a specific "invalid client credentials" message
                // rather than the generic input format message.
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, "invalid client credentials", false);
            }
            
            // Failures inside this block, such as a missing or non-numeric user id attribute, are
            // reported as AUTHENTICATION_FAILURE without logging, while the outer catch covers
            // only errors raised before it.
            try {
                String currentUser = (String) request.getAttribute("LOGGEDINUSERID");
                Long userId = Long.parseLong(currentUser);
                String remoteHostName = (String) request.getAttribute("REMOTEHOSTNAME");
                // This call uses the four-argument overload, unlike removeClient and
                // updateClientConfiguration, which pass two extra true flags.
                ValidationResult clientValidationResult = SDKUtil.validateClientCredentials(userId, clientCredentials, clientDetails, remoteHostName);
                boolean isCredentialValid = clientValidationResult.isValid();
                if (isCredentialValid) {
                    JSONObject validationData = clientValidationResult.getData();
                    long policyId = validationData.getLong("associatedPolicy");
                    long clientId = validationData.getLong("clientId");                    
                    // The token is built from the validated client id, that client's associated
                    // policy and the session user id, then returned as Details.
                    JSONObject token = SDKTokenHelper.getSDKToken(clientId, policyId, userId);
                    JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", "Authorized Successfully");
                    resultObj.put("Details", token);
                    PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
                    return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
                } else {
                    return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.AUTHENTICATION_FAILURE, clientValidationResult.getReason(), false);
                }
            } catch (Exception e) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.AUTHENTICATION_FAILURE, "Server error while authorizing", false);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while fetching access token ", e);
            return PMPAPIUtil.getInstance().getResponse(true, operationName, "server error occured ", false);
        }
    }   
}
