/*
 * Serves a logged-in user's personal password store over REST: passphrase status, setup and
 * verification, categories, accounts, search, website URLs, stored passwords, favourites, account
 * add and edit, and TOTP codes and secrets. Each handler reads the user id from the injected
 * request, runs PMPAPIPersonalUtil.personalPreValidationChecks before any other work, and returns
 * an error response as soon as a check yields a nonzero code. Most handlers then decode the
 * PASSPHRASE header and validate it, check that the category or account belongs to the user (with
 * an audit entry on refusal), and hand the work to PMPAPIPersonalUtil. The results are formatted
 * by PMPAPIJSONUtil, PMPAPIUtil or JSONOutputUtils. The only state kept across requests is the
 * HTTP session attributes noOfAttempt and captchaID, which the passphrase check uses to demand a
 * captcha after repeated failures.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPersonalUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Every route lives under /{outputformat}/v1/personal, and the outputformat segment reaches each
 * handler as a path parameter. Most handlers turn it into the isJson flag, but several responses
 * pass true for that flag regardless, and the two TOTP handlers ignore the segment entirely.
 */
@Path("/{outputformat}/v1/personal")
public class PersonalPasswords {

    /**
     * The logger is used only by editPersonalAccounts, which logs JSON parse failures at INFO
     * level.
     */
    private static Logger logger = Logger.getLogger(PersonalPasswords.class.getName());
    
    /**
     * JAX-RS injects the current request here, and every handler reads the user id attribute,
     * headers, query and form parameters, and session data through it. Handlers expect
     * LOGGEDINUSERID to hold a decimal user id; if the attribute is absent, new Long(null) throws
     * NumberFormatException before any check runs.
     */
    @Context 
    HttpServletRequest request;

    /**
     * Tells the client whether a passphrase must be set up, must be supplied, or is not needed. It
     * gets the answer from the stored key type alone and does not read a PASSPHRASE header.
     */
    @GET
    public String getPersonalPassphraseInfo(@PathParam("outputformat") String outputFormat) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "PASSPHRASE INFO";
        // The path segment only selects the error format here; the success response is always
        // built as JSON by getJSONResponse.
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        // A null passphrase is passed at this stage, so only the user-level checks run. Any
        // nonzero code becomes an operation-specific error response.
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        // The empty request URL is passed through to the JSON builder, as in the other handlers
        // that use getJSONResponse.
        String requestUrl = "";
        String keyType = PMPAPIPersonalUtil.getInstance().getPersonalPassphraseInfo(new Long(userId));
        String message = null;
        String passphraseStatus = null;
        // A null key type means the user has no passphrase yet. The exact string "OwnKey" means
        // the user keeps their own key, so the passphrase must accompany later calls. Any other
        // non-null value, for example "PMPKey", maps to PASSPHRASE_NOT_NEED. The comparison is
        // case-sensitive, so "OWNKEY" would also fall into the not-needed branch.
        if (keyType == null) {
            message = PMPAPIConstants.PASSPHRASE_SETUP;
            passphraseStatus = "PASSPHRASE_NOT_SET";
        } else if (keyType.equals("OwnKey")) {
            message = PMPAPIConstants.PASSPHRASE_NEED;
            passphraseStatus = "PASSPHRASE_NEED";
        } else {
            message = PMPAPIConstants.PASSPHRASE_NOT_NEED;
            passphraseStatus = "PASSPHRASE_NOT_NEED";
        }
        Map<String, String> outputDataHash = new HashMap<String, String>();
        outputDataHash.put("PASSPHRASESTATUS", passphraseStatus);
        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
    }

    /**
     * Lists the key types a user without a passphrase may choose from. The list is derived from
     * two server settings, and the request is refused once a passphrase exists.
     */
    @GET
    @Path("/passphrase")
    public String getPersonalPassphraseTypes(@PathParam("outputformat") String outputFormat) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "PASSPHRASE TYPES";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        // This check comes after the pre-validation step, so a user who already has any key type
        // gets PASSPHRASE_ALREADY_SET instead of a list.
        String keyType = PMPAPIPersonalUtil.getInstance().getPersonalPassphraseInfo(new Long(userId));
        if (keyType != null) {
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.PASSPHRASE_ALREADY_SET, false);
        }
        // The enforcement setting counts only when personal encryption keys are allowed. With
        // PERSONALENCRYPTIONKEY off, ENFORCEPERSONALENCRYPTIONKEY is never consulted.
        boolean isEncKeyAllowed = PMPUtils.isSettingEnabled("PERSONALENCRYPTIONKEY");
        boolean isOwnKeyEnforced = isEncKeyAllowed && PMPUtils.isSettingEnabled("ENFORCEPERSONALENCRYPTIONKEY");
        ArrayList<String> keyTypes = new ArrayList();
        // Worked cases: allowed and enforced gives [OWNKEY]; not allowed gives [PMPKEY]; allowed
        // but not enforced gives [OWNKEY, OWNKEYSTORE, PMPKEY], in that order.
        if (isOwnKeyEnforced) {
            keyTypes.add("OWNKEY");
        } else if (!isEncKeyAllowed) {
            keyTypes.add("PMPKEY");
        } else {
            keyTypes.add("OWNKEY");
            keyTypes.add("OWNKEYSTORE");
            keyTypes.add("PMPKEY");
        }
        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, keyTypes, PMPAPIConstants.PASSPHRASE_TYPES);
    }

    /**
     * Stores a new passphrase from the INPUT_DATA form field, which must hold a JSON object. The
     * order is: XSS screening, then JSON parsing, then conversion to Properties, then an
     * already-set check, and only then the write.
     */
    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Path("/passphrase")
    public String setPersonalPassphrase(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "PASSPHRASE SETUP";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        Properties detailsProp = new Properties();
        JSONObject jsonObj = null;
        Element inputXML = null;
        // The client address and user name are gathered before parsing because validateXSSInput
        // takes them together with the raw input.
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        if (inputData != null) {
             // The XSS check sits inside the try block, so an exception it throws is also reported
             // as INPUT_FORMAT_ERROR. When harmful content is found, the response uses
             // INPUT_FORMAT_ERROR as its operation name and is forced to JSON.
             try {
            boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
            if (isXssInput) {
            	return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
            }
                // The input is trimmed before parsing, so surrounding whitespace is accepted. Text
                // that is not a JSON object throws and lands in the catch block.
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
            if (jsonObj != null || inputXML != null) {
                // The parsed JSON is flattened into detailsProp, with "Details" passed as the last
                // argument. These properties are what setPersonalPassphrase receives.
                detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
            }
            // The existing key type is rechecked after parsing. As a result, malformed input is
            // reported as a format error even for a user who already has a passphrase.
            String keyType = PMPAPIPersonalUtil.getInstance().getPersonalPassphraseInfo(new Long(userId));
            if (keyType != null) {
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.PASSPHRASE_ALREADY_SET, false);
            }
            // The helper returns the literal "SUCCESS" on success. Any other string is returned to
            // the client as the failure message.
            String message = PMPAPIPersonalUtil.getInstance().setPersonalPassphrase(userIdLong, detailsProp);
            if (message.equals("SUCCESS")) {
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.PASSPHRASE_SET, true);
            } else {
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            }
        }
        // A request without an INPUT_DATA field ends here with the generic format error, forced to
        // JSON.
        return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
    }

    /**
     * Checks the PASSPHRASE header against a user whose key type is their own key. For requests
     * from a browser add-on client, it also counts failed attempts in the session attribute
     * noOfAttempt, and from five attempts on it requires a captcha whose id was stored in the
     * session attribute captchaID.
     */
    @GET
    @Path("/passphrasecheck")
    public String isPersonalPassphraseValid(@PathParam("outputformat") String outputFormat) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "PASSPHRASE VALIDITY CHECK";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        // This variant takes an extra true argument compared with the other handlers' first check.
        // The passphrase itself is not examined yet.
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null, true);
        // The client type decides whether failures are counted. Only add-on requests touch the
        // attempt counter in the failure branch.
        int clientType = PMPAPIUtil.getClientType(request);
        boolean isRequestFromAddon = PMPAPIUtil.isClientRequestFromAddon(clientType);
        String requestUrl = "";
        // isAuthenticate starts true and becomes false only during the captcha stage, so requests
        // below the threshold are judged on the passphrase alone.
        boolean isAuthenticate = true;
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
      	String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        // Only users whose stored key type counts as an own key may use this check. Everyone else
        // gets a not-permitted message and an accessForbidden audit entry, and the response is
        // forced to JSON.
        if (!PMPAPIPersonalUtil.getInstance().isPersonalPassphraseOwnKey(PMPAPIPersonalUtil.getInstance().getPersonalPassphraseInfo(userIdLong))) {
            String message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        // The passphrase result is kept and not returned yet, because the captcha state must be
        // evaluated before the method decides which failure response to send.
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        // The captcha payload is rebuilt on every call. A fresh id comes from
        // SecureRandom.nextLong, may be negative, is kept as its decimal string, and is stored in
        // the session only when a failure reaches the threshold.
        LinkedHashMap showCaptchaMap=new LinkedHashMap();
        showCaptchaMap.put("SHOWCAPTCHA","true");
        SecureRandom srand = new SecureRandom();
        String captchaId = new Long(srand.nextLong()).toString();
        showCaptchaMap.put("CAPTCHAID", captchaId);
        String attempts =null;
        // The attempt count is read from the session as a string, and stays null if the attribute
        // was never set.
        attempts =PasstrixliteUtil.getSessionDataTypeAttribute(request, "noOfAttempt") !=null ? PasstrixliteUtil.getSessionDataTypeAttribute(request, "noOfAttempt").toString() : attempts;
        // After five failed attempts the request must carry a valid captcha
            if(attempts != null && Long.valueOf(attempts)>=5 ){
                    // The submitted captcha id and typed characters come from the request
                    // parameters hidCaptchaID and inCaptchaChars.
                    String CaptchaID = request.getParameter("hidCaptchaID");
                String CaptchaChars = request.getParameter("inCaptchaChars");
                //Validating captcha image.
                String sessionCaptchaId = null;
                // The captcha is validated only when the id in the session equals the submitted
                // id. A missing or different id sets isAuthenticate to false without calling the
                // validator.
                sessionCaptchaId =PasstrixliteUtil.getSessionDataTypeAttribute(request, "captchaID") !=null ? PasstrixliteUtil.getSessionDataTypeAttribute(request, "captchaID").toString() : sessionCaptchaId;
                if(sessionCaptchaId !=null && CaptchaID !=null && sessionCaptchaId.equals(CaptchaID))
                {
                        // On a correct captcha, noOfAttempt is removed so that counting restarts
                        // from nothing. The captchaID attribute stays in the session. On a wrong
                        // captcha, the counter is left as it is.
                        isAuthenticate=PMPCaptchaUtil.validateCaptcha(CaptchaID, CaptchaChars);
                        if(isAuthenticate){
                                    PasstrixliteUtil.removeSessionDataTypeAttribute(request, "noOfAttempt");
                    } 
                                  
    
            } else {
                     isAuthenticate = false;
             }
     }
        // This branch is entered when the passphrase check failed, the captcha stage failed, or
        // both. Counting happens only for add-on requests whose passphrase result is code 1 or
        // whose captcha failed.
        if(responseCode!=0 || !isAuthenticate)
        {
                    if(isRequestFromAddon && responseCode==1 || (isRequestFromAddon && !isAuthenticate))
                    {        
                            attempts = null; 
                            // The counter is read again because a successful captcha may have just
                            // removed it. In that case the counter restarts at "1" below.
                            attempts =PasstrixliteUtil.getSessionDataTypeAttribute(request, "noOfAttempt") !=null ? PasstrixliteUtil.getSessionDataTypeAttribute(request, "noOfAttempt").toString() : attempts;
                                if(attempts != null )
                                    {
                                            // Worked example: with the counter at "4", a wrong
                                            // passphrase (code 1) from an add-on stores "5".
                                            // Because 5 is at least 5, a new captchaID is saved
                                            // and the captcha-request response is returned. With
                                            // the counter already at "5" and no captcha sent, the
                                            // captcha stage fails, the counter becomes 6, and a
                                            // new captcha is requested again.
                                            Long noOfAttempt =  Long.valueOf(attempts) +1L;
                                            PasstrixliteUtil.setSessionDataTypeAttribute(request, "noOfAttempt", noOfAttempt.toString());
                                    if(noOfAttempt >=5 ){
                                            PasstrixliteUtil.setSessionDataTypeAttribute(request, "captchaID", captchaId);
                            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, showCaptchaMap, requestUrl, PMPAPIConstants.PASSPHRASE_INCORRECT, true, "Failed");
                                    }
                                     
                            }
                         else{
                                     // When no counter exists yet, the first counted failure
                                     // stores "1"; no captcha can be demanded on that call.
                                     String attmpt = "1";
                                     PasstrixliteUtil.setSessionDataTypeAttribute(request, "noOfAttempt", attmpt);
                            }
                    } 
                        // Below the threshold, and for all clients other than add-ons, the method
                        // returns the standard error response for whatever passphrase code was
                        // obtained.
                        return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
            }
        if(!isAuthenticate){
            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, showCaptchaMap, requestUrl, PMPAPIConstants.PASSPHRASE_INCORRECT, true, "Failed");
            
        }
        // The passphrase is reported correct only when both the passphrase code is zero and the
        // captcha stage, if it ran, succeeded.
        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.PASSPHRASE_CORRECT, true);
    }

    /**
     * Returns one page of the user's personal categories. Paging comes from the LIMIT and
     * STARTINDEX query parameters, and the passphrase header must be valid.
     */
    @GET
    @Path("/categories")
    public String getCategories(@PathParam("outputformat") String outputFormat) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "PERSONAL CATEGORIES";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        String limit = request.getParameter("LIMIT");
        // The maximum is enforced before the passphrase is validated, and it fails with code
        // 40017. A LIMIT that is not a number makes Integer.parseInt throw NumberFormatException
        // out of the handler.
        if(limit!=null && Integer.parseInt(limit)>RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS), false, 40017);
        }
        String startIndex = request.getParameter("STARTINDEX");
        // Defaults apply only when both parameters are absent; LIMIT=10 alone leaves startIndex
        // null. The default and maximum limits come from RestAPIConstants.
        if (limit == null && startIndex == null) {
            limit = String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS);
            startIndex = "0";
        }
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        // Categories take no sort order, so null is passed as the third argument of the shared
        // paging check.
        responseCode = PMPAPIPersonalUtil.getInstance().personalLimitStartIndexSortOrderCheck(limit, startIndex, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        String requestUrl = "";
        Map outputDataHash = PMPAPIPersonalUtil.getInstance().getCategories(userIdLong, limit, startIndex);
        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.PERSONAL_CATEGORY_FETCHED);
    }

    /**
     * Returns the custom-field layout of one category, provided the passphrase is valid and the
     * category belongs to the user.
     */
    @GET
    @Path("/categories/{categoryId}/fields")
    public String getCategoryCustomFields(@PathParam("outputformat") String outputFormat, @PathParam("categoryId") Long categoryId) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "PERSONAL CATEGORY FIELDS";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
      	// The address and user name are used only for the audit entry written when the ownership
      	// check fails.
      	String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        // A category the user does not own is audited as accessForbidden and answered with code 5.
        // The ownership test runs after the passphrase check, so a wrong passphrase is reported
        // first.
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryOwned(userIdLong, categoryId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 5);
        }
        String requestUrl = "";
        Map outputDataHash = PMPAPIPersonalUtil.getInstance().getCategoryAccountCustomFieldDetails(userIdLong, categoryId);
        // If the helper's map has no CUSTOM FIELD entry, a placeholder string is stored under that
        // key, so the response always carries it.
        if (!outputDataHash.containsKey("CUSTOM FIELD")) {
            outputDataHash.put("CUSTOM FIELD", "CUSTOM_FIELDS_NOT_PRESENT");
        }
        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.PERSONAL_CATEGORY_DEFAULT_CUSTOM_FIELDS_FETCHED);
    }

    /**
     * Lists the accounts in one owned category, with paging and an optional SORTORDER. This
     * handler has no upper-limit check of its own; the limit goes straight to the shared paging
     * check.
     */
    @GET
    @Path("/categories/{categoryId}/accounts")
    public String getCategoryAccountValues(@PathParam("outputformat") String outputFormat, @PathParam("categoryId") Long categoryId) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "PERSONAL CATEGORY ACCOUNTS";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
      	String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        String limit = request.getParameter("LIMIT");
        String startIndex = request.getParameter("STARTINDEX");
        String sortOrder = request.getParameter("SORTORDER");
        if (limit == null && startIndex == null) {
            limit = String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS);
            startIndex = "0";
        }
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryOwned(userIdLong, categoryId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 5);
        }
        responseCode = PMPAPIPersonalUtil.getInstance().personalLimitStartIndexSortOrderCheck(limit, startIndex, sortOrder);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        String requestUrl = "";
        // The trailing null means no search filter, which is what separates this listing from the
        // search handler.
        Map outputDataHash = PMPAPIPersonalUtil.getInstance().getCategoryAccountDetails(userIdLong, categoryId, passphrase, limit, startIndex, sortOrder,null);
        // An empty result is reported with the ACCOUNTS_NOT_PRESENT placeholder and its own
        // message, not with the fetched message.
        if (!outputDataHash.containsKey("ACCOUNT LIST")) {
            outputDataHash.put("ACCOUNT LIST", "ACCOUNTS_NOT_PRESENT");
            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.PERSONAL_CATEGORY_ACCOUNTS_NOT_PRESENT);
        }
        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.PERSONAL_CATEGORY_ACCOUNTS_FETCHED);
    }
    
    /**
     * Same flow as the account listing, but it filters by the SEARCHVALUE parameter and applies
     * the maximum-limit check before the passphrase is validated.
     */
    @GET
    @Path("/categories/{categoryId}/search")
    public String getCategorySearchAccountValues(@PathParam("outputformat") String outputFormat, @PathParam("categoryId") Long categoryId) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "PERSONAL CATEGORY SEARCH";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        String searchValue = request.getParameter("SEARCHVALUE");
        String limit = request.getParameter("LIMIT");
        if(limit!=null && Integer.parseInt(limit)>RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS), false, 40017);
        }
        String startIndex = request.getParameter("STARTINDEX");
        String sortOrder = request.getParameter("SORTORDER");
        if (limit == null && startIndex == null) {
            limit = String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS);
            startIndex = "0";
        }
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryOwned(userIdLong, categoryId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 5);
        }
        // A missing or blank search value (whitespace only counts as blank after trim) is audited
        // as accessForbidden and answered with code 6. The paging check never runs in that case.
        if (searchValue == null || searchValue.trim().equals(""))
        {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 6);
        }
        else
        {
	        responseCode = PMPAPIPersonalUtil.getInstance().personalLimitStartIndexSortOrderCheck(limit, startIndex, sortOrder);
	        if (responseCode != 0) {
	            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
	        }
	        String requestUrl = "";
	        // The raw, untrimmed search value is passed as the filter, so surrounding spaces reach
	        // the lookup.
	        Map outputDataHash = PMPAPIPersonalUtil.getInstance().getCategoryAccountDetails(userIdLong, categoryId, passphrase, limit, startIndex, sortOrder, searchValue );
	        if (!outputDataHash.containsKey("ACCOUNT LIST")) {
	            outputDataHash.put("ACCOUNT LIST", "ACCOUNTS_NOT_PRESENT");
	            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.PERSONAL_CATEGORY_ACCOUNTS_NOT_PRESENT);
	        }
	        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.PERSONAL_CATEGORY_ACCOUNTS_FETCHED);
        }
    }
    
    /**
     * Returns the website URLs stored in the user's personal categories. The optional filterUrl
     * query parameter is passed through unchanged and may be null.
     */
    @GET
    @Path("/websiteurls")
    public String getWebsiteUrls(@PathParam("outputformat") String outputFormat,@QueryParam("filterUrl") String filter) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "GET PERSONAL WEBSITE URLS";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        String requestUrl = "";
        // The result maps keys to per-entry maps, which is why it goes through
        // iterateAndGetJSONResponse and not the flat getJSONResponse.
        Map<Object,Map> outputDataHash = PMPAPIPersonalUtil.getInstance().getPersonalCategoryWebisteUrls(userIdLong, passphrase,filter);
        if (!outputDataHash.isEmpty()) {
        	return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.PERSONAL_CATEGORY_URL_FETCHED);
        }
    // An empty result is reported as a failure with URL_NOT_PRESENT, forced to JSON.
    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.PERSONAL_CATEGORY_URL_NOT_PRESENT, false);
   }

    /**
     * Returns the decrypted password of one account. Four checks run in order: a valid passphrase,
     * category ownership (code 5), the account belonging to that category (code 7), and the
     * category's English name being "Web Accounts" (code 13).
     */
    @GET
    @Path("/categories/{categoryId}/accounts/{accountId}/password")
    public String getPersonalPassword(@PathParam("outputformat") String outputFormat, @PathParam("categoryId") Long categoryId, @PathParam("accountId") Long accountId) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "GET PERSONAL PASSWORD";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryOwned(userIdLong, categoryId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 5);
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryAccountOwned(userIdLong, categoryId, accountId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 7);
        }
        // The constant is on the left of equals, so a null category name counts as a mismatch.
        // Each refusal writes the same accessForbidden audit entry.
        if (!"Web Accounts".equals(PMPAPIPersonalUtil.getInstance().getPersonalCategoryEngName(userIdLong, categoryId))) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 13);
        }
        String requestUrl = "";
        // The passphrase is passed into the lookup, and the result is returned under the PASSWORD
        // key.
        String password = PMPAPIPersonalUtil.getInstance().getPersonalPassword(userIdLong, categoryId, accountId, passphrase);
        Map<String, String> outputDataHash = new HashMap();
        outputDataHash.put("PASSWORD", password);
        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.PERSONAL_PASSWORD_RETRIEVED);
    }

    /**
     * Marks an account as a favourite through a GET request, after the same passphrase and
     * ownership checks used for reading a password, without the Web Accounts restriction. Both
     * outcomes are forced to JSON.
     */
    @GET
    @Path("/categories/{categoryId}/accounts/{accountId}/setfavourite")
    public String setFavouritePassword(@PathParam("outputformat") String outputFormat, @PathParam("categoryId") Long categoryId, @PathParam("accountId") Long accountId) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "SET FAVOURITE PERSONAL PASSWORD";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryOwned(userIdLong, categoryId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 5);
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryAccountOwned(userIdLong, categoryId, accountId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 7);
        }
        // Passing true sets the favourite flag; the helper's boolean result only selects which
        // message is sent.
        boolean result = PMPAPIPersonalUtil.getInstance().setPersonalFavouritePassword(userIdLong, categoryId, accountId, true);
        if (result) {
            return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.PERSONAL_FAVOURITE_SUCCESS, true);
        }
        return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.PERSONAL_FAVOURITE_NOT_SUCCESS, false);
    }

    /**
     * Mirrors the favourite handler but passes false, which clears the flag. The same checks run
     * in the same order.
     */
    @GET
    @Path("/categories/{categoryId}/accounts/{accountId}/removefavourite")
    public String removeFavouritePassword(@PathParam("outputformat") String outputFormat, @PathParam("categoryId") Long categoryId, @PathParam("accountId") Long accountId) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "REMOVE FAVOURITE PERSONAL PASSWORD";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
      	String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryOwned(userIdLong, categoryId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 5);
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryAccountOwned(userIdLong, categoryId, accountId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 7);
        }
        boolean result = PMPAPIPersonalUtil.getInstance().setPersonalFavouritePassword(userIdLong, categoryId, accountId, false);
        if (result) {
            return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.PERSONAL_REM_FAVOURITE_SUCCESS, true);
        }
        return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.PERSONAL_REM_FAVOURITE_NOT_SUCCESS, false);
    }

    /**
     * Adds accounts to an owned category from the INPUT_DATA JSON. Parsing and XSS screening run
     * after the passphrase and ownership checks, and then the shared add-or-edit helper is called
     * in add mode.
     */
    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Path("/categories/{categoryId}/accounts")
    public String addPersonalAccounts(@PathParam("outputformat") String outputFormat, @PathParam("categoryId") Long categoryId, @FormParam("INPUT_DATA") String inputData) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "ADD PERSONAL ACCOUNTS";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
      	String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryOwned(userIdLong, categoryId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 5);
        }
        Properties detailsProp = new Properties();
        JSONObject jsonObj = null;
        Element inputXML = null;
        if (inputData != null) {
             try {
                boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
                 if (isXssInput) {
                 	return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
                 }
                 jsonObj = new JSONObject(inputData.trim());
             } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
              }
            if (jsonObj != null || inputXML != null) {
                detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
            }
            // A null account id and a false flag select adding. A null message from the helper
            // fails the "SUCCESS" comparison and is sent back as a failure.
            String message = PMPAPIPersonalUtil.getInstance().addOrEditPersonalAccounts(userIdLong, categoryId, detailsProp, null, false);
            if ("SUCCESS".equals(message)) {
                message = PMPAPIConstants.PERSONAL_CATEGORY_ADD_ACCOUNTS_SUCCESS;
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, true);
            }
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
        }
        return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
    }

    /**
     * Edits one account. Unlike the other handlers, it returns a JAX-RS Response with an HTTP
     * status: 403 for failed pre-validation or passphrase checks, 401 for ownership failures, 400
     * for missing input, harmful content, parse errors or a rejected edit, and 200 on success.
     */
    @PUT
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Path("/categories/{categoryId}/accounts/{accountId}")
    public Response editPersonalAccounts(@PathParam("outputformat") String outputFormat, @PathParam("categoryId") Long categoryId, @PathParam("accountId") Long accountId, @FormParam("INPUT_DATA") String inputData) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "EDIT PERSONAL ACCOUNTS";
        boolean isJson = PMPAPIPersonalUtil.isJsonResponse(outputFormat);
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            String output = PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
            return Response.status(Response.Status.FORBIDDEN).entity((Object) output).build();
        }
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userIdLong);
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            String output = PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, responseCode);
            return Response.status(Response.Status.FORBIDDEN).entity((Object) output).build();
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryOwned(userIdLong, categoryId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            String output = PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 5);
            return Response.status(Response.Status.UNAUTHORIZED).entity((Object) output).build();
        }
        if (!PMPAPIPersonalUtil.getInstance().isPersonalCategoryAccountOwned(userIdLong, categoryId, accountId)) {
        	//For audit
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            String output = PMPAPIPersonalUtil.getInstance().getPersonalErrorResponse(isJson, operationName, 7);
            return Response.status(Response.Status.UNAUTHORIZED).entity((Object) output).build();
        }
        Properties detailsProp = new Properties();
        JSONObject jsonObj = null;
        Element inputXML = null;
        if (inputData != null) {
            try {
            	boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
            	 if (isXssInput) {
                 	String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
                 	return Response.status(Response.Status.BAD_REQUEST).entity((Object) output).build();
                 }
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                String message = PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE;
                        // Only this handler logs the parse exception, at INFO level, before
                        // answering 400.
                        logger.log(Level.INFO, message+" :: "+ex);
                String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                return Response.status(Response.Status.BAD_REQUEST).entity((Object) output).build();
            }
            if (jsonObj != null || inputXML != null) {
                detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
            }
            // The account id is passed as a string, and the true flag puts the shared helper in
            // edit mode for that account.
            String message = PMPAPIPersonalUtil.getInstance().addOrEditPersonalAccounts(userIdLong, categoryId, detailsProp, accountId.toString(), true);
            if ("SUCCESS".equals(message)) {
            	// On success the helper's "SUCCESS" is replaced by a localised message that comes
            	// from I18NUserUtil.
            	message = I18NUserUtil.getMsg("java.api.Edit_Personal_Account_Success");
                String output = PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, true);
                return Response.status(Response.Status.OK).entity((Object) output).build();
            }
            String output = PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            return Response.status(Response.Status.BAD_REQUEST).entity((Object) output).build();
        }
        String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
        return Response.status(Response.Status.BAD_REQUEST).entity((Object) output).build();
    }
    
    /**
     * Returns the current TOTP code for a web account. Errors are built as a JSONObject by
     * getPersonalErrorMessage and wrapped by JSONOutputUtils.getResponse, so the outputformat
     * segment plays no part here.
     */
    @GET
    @Path("/webaccounts/{accountId}/totp")
    public Response generatePersonalCurrentTOTP(@PathParam("outputformat") String outputFormat, @PathParam("accountId") Long accountId) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "FETCH_CURRENT_TOTP";
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            JSONObject result = PMPAPIPersonalUtil.getPersonalErrorMessage(responseCode);
            return JSONOutputUtils.getResponse(result,operationName);
        }
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            JSONObject result =PMPAPIPersonalUtil.getPersonalErrorMessage(responseCode);
            return JSONOutputUtils.getResponse(result, operationName);
        }
        // This handler runs no category or account ownership check of its own. It passes the user
        // id and the account id straight to TOTPUtils.
        JSONObject result = TOTPUtils.generatePersonalCurrentTOTP(userIdLong, accountId);
        return JSONOutputUtils.getResponse(result, operationName);
    }

    /**
     * Returns the stored TOTP secret for a web account, using the same two-stage check and JSON
     * wrapping as the current-code handler.
     */
    @GET
    @Path("/webaccounts/{accountId}/totp/secret")
    public Response generatePersonalTOTPSecretKey(@PathParam("outputformat") String outputFormat, @PathParam("accountId") Long accountId) throws Exception {
        String userId = (String) request.getAttribute("LOGGEDINUSERID");
        Long userIdLong = new Long(userId);
        String operationName = "FETCH_TOTP_SECRET";
        int responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, null);
        if (responseCode != 0) {
            JSONObject result = PMPAPIPersonalUtil.getPersonalErrorMessage(responseCode);

            return JSONOutputUtils.getResponse(result,operationName);
        }
        String passphrase = PMPAPIUtils.decodePassphrase(request.getHeader("PASSPHRASE"));
        responseCode = PMPAPIPersonalUtil.getInstance().personalPreValidationChecks(userIdLong, passphrase, true, true);
        if (responseCode != 0) {
            JSONObject result =PMPAPIPersonalUtil.getPersonalErrorMessage(responseCode);
            return JSONOutputUtils.getResponse(result, operationName);
        }
        // The secret comes from the static PMPAPIPersonalUtil.getTOTPSecretKey, which receives
        // only the user id and the account id.
        JSONObject result = PMPAPIPersonalUtil.getTOTPSecretKey(userIdLong, accountId);
        return JSONOutputUtils.getResponse(result, operationName);
    }
}
