/*
 * Helpers for the SCIM 2.0 endpoints: they build SCIM Error messages as JSON strings, turn a
 * single attribute-operator-value filter into search parameters, build resource location URLs,
 * screen request values for harmful content and load the SCIM configuration file. The filter and
 * screening helpers report their outcome through a JSON object whose "status" boolean callers
 * check, as getScimFilterValues does with convertFilterOperator. getScimFilterValues writes its
 * real output into the caller's requestParams rather than into the object it returns.
 */
package com.adventnet.passtrix.scim.utils;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class ScimUtils {
    /**
     * Schema URNs that SCIM payloads list in their "schemas" array; the two below are extension
     * schemas for users.
     */
    public static final String CORE_USER_SCHEMA = "urn:ietf:params:scim:schemas:core:2.0:User";
    public static final String CORE_GROUP_SCHEMA = "urn:ietf:params:scim:schemas:core:2.0:Group";
    public static final String LIST_RESPONSE_SCHEMA = "urn:ietf:params:scim:api:messages:2.0:ListResponse";
    
    public static final String EXTENSION_USER_DOMAIN_SCHEMA = "urn:ietf:params:scim:schemas:extension:pam360_domain:2.0:User";
    public static final String EXTENSION_USER_PARAMS_SCHEMA = "urn:ietf:params:scim:schemas:extension:pam360_params:2.0:User";;
    
    /**
     * Builds a SCIM Error message: "schemas" holds the single Error URN, "detail" holds the
     * message and "status" holds the HTTP status as a string; org.json leaves out the scimType key
     * when scimType is null.
     */
    public static String scimErrorResponse(String errorMessage, String httpStatus,  String scimType) {
        JSONObject errorResponse = new JSONObject();
        ArrayList schemas = new ArrayList();
        schemas.add("urn:ietf:params:scim:api:messages:2.0:Error");
        errorResponse.put("schemas", schemas);
        errorResponse.put("detail", errorMessage);
        errorResponse.put("status", httpStatus);
        errorResponse.put("scimType", scimType);
        return errorResponse.toString();
    }
    
    /**
     * Same Error message without a scimType member, used where no SCIM error type applies, as in
     * get404ScimResponse.
     */
    public static String scimErrorResponse(String errorMessage, String httpStatus) {
        JSONObject errorResponse = new JSONObject();
        ArrayList schemas = new ArrayList();
        schemas.add("urn:ietf:params:scim:api:messages:2.0:Error");
        errorResponse.put("schemas", schemas);
        errorResponse.put("detail", errorMessage);
        errorResponse.put("status", httpStatus);
        return errorResponse.toString();
    }
    
    public static JSONObject getScimFilterValues(String filter, JSONObject requestParams) {
        // Matches an attribute made of letters, one of four operators and a quoted value,
        // separated by single spaces; matching ignores case, and find() lets the match start
        // anywhere in the filter text.
        String filterRegex = "([a-zA-Z]+) (eq|co|sw|ew) (\".+\")";
        
        Pattern pattern = Pattern.compile(filterRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(filter);
        
        if (matcher.find() && matcher.groupCount() == 3) {
            String filterColumn = matcher.group(1);
            String filterOperator = matcher.group(2);
            // Every double quote is stripped. Example: userName eq "john" sets searchColumn to
            // userName, searchOperator to equals and searchValue to john.
            String filterValue = matcher.group(3).replaceAll("\"", "");
            
            JSONObject filterParams = new JSONObject();
            requestParams.put("searchColumn", filterColumn);
            JSONObject result = convertFilterOperator(requestParams, filterOperator);
            // A failed operator conversion returns here before searchValue is written, but
            // searchColumn has already been set on requestParams.
            if (!result.getBoolean("status")) {
                return result;
            }
            requestParams.put("searchValue", filterValue);
            // The returned success object carries no filter data; callers read searchColumn,
            // searchOperator and searchValue from requestParams.
            return JSONOutputUtils.setSuccessStatus(filterParams);
        }
        String errMsg =I18NUserUtil.getI18NMsg("java.scim.api.invalid_filter_value");
        return JSONOutputUtils.setErrorStatus(errMsg);
    }
    
    /**
     * Lowercases the SCIM operator so that EQ and eq map alike, translates it to the search
     * operator name and stores it as searchOperator; the regex in getScimFilterValues lets only
     * these four operators through.
     */
    private static JSONObject convertFilterOperator(JSONObject requestParams, String filterOperator) {
        filterOperator = filterOperator.toLowerCase();
        String convertedFilterOp;
        switch (filterOperator) {
            case "eq":
                convertedFilterOp = "equals";
                break;
            case "co":
                convertedFilterOp = "contains";
                break;
            case "sw":
                convertedFilterOp = "startsWith";
                break;
            case "ew":
                convertedFilterOp = "endsWith";
                break;
            default:
                return JSONOutputUtils.setErrorStatus("Filter operator is not supported");
        }
        requestParams.put("searchOperator", convertedFilterOp);
        return JSONOutputUtils.setSuccessStatus();
    } 
    
    public static String get404ScimResponse() {
        String errMsg = I18NUserUtil.getI18NMsg("java.404.scim.endpoint_not_implemented");
        return scimErrorResponse(errMsg, "404");
    }
    
    public static String getScimURILocation(String endpoint, String resourceId) {
        // Always builds an https URL from the server name and port; for endpoint Users and
        // resource id 5 the result ends in /scim/v2/Users/5.
        String serverUrl =   "https://"+ClientUtil.getServerName() + ":" + ClientUtil.getServerPort() + "/" + "scim/v2";
        serverUrl += "/" + endpoint + "/" + resourceId;
        return serverUrl;
    }
    
    /**
     * Checks each top-level value against the white-list and black-list tests, using toString so
     * that nested objects and arrays are checked as their JSON text. The first flagged value is
     * written to the user audit and ends the scan with an error status naming that value; a key
     * named password, in any letter case, is not checked.
     */
    public static JSONObject validateXSSInput(JSONObject requestObj, String loggedInUserName , String ipAddress) throws Exception{
        Iterator iter = requestObj.keys();
        String key = null;

        while (iter.hasNext()) {
            key = (String) iter.next();

            if (! "PASSWORD".equalsIgnoreCase(key)) { //No I18N
                String value = requestObj.get(key).toString();
                boolean xssWhiteListError = ClientUtil.isWhiteListed(value);
                boolean xssBlackListError = ClientUtil.isBlackListed(value);
                if(xssWhiteListError || xssBlackListError) {
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loggedInUserName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+ value, null, 20);
                    return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+ value);
                }
            }
        }        
        return JSONOutputUtils.setSuccessStatus();
    }
    
    /**
     * Reads conf/scim-config.json under the server.dir system property, or under server.home when
     * server.dir is unset. Any failure, such as a missing file or invalid JSON, is swallowed and
     * an empty JSONObject is returned, so callers get {} rather than null.
     */
    public static JSONObject loadSCIMConfigJSON() {
        
        JSONObject config = new JSONObject();
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");//NO I18N
        homeDir = homeDir == null ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String scimConfigJsonPath = homeDir + File.separator + "conf" + File.separator + "scim-config.json"; //NO I18N
        try (InputStream fis = new FileInputStream(scimConfigJsonPath)) {
            String jsonTxt = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(fis, 4111111L), "UTF-8");
            config =  new JSONObject(jsonTxt);
        } catch (Exception e) {
        }
        return config;
    }
}
