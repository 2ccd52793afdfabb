/*
 * Turns an HTTP method and an SDK REST endpoint into a localized operation name for audit records.
 * Known endpoints are stored when the class loads, keyed by the method followed by a normalized
 * path in which every run of digits becomes 1 and anything after resourcename/ is dropped.
 * getApiName normalizes the incoming endpoint the same way before the lookup. An endpoint with no
 * entry is returned instead, with its numbers masked as ***.
 */
package com.adventnet.passtrix.sdk;

import com.adventnet.passtrix.I18NUserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApiNameResolver {

    public static Logger logger = Logger.getLogger(ApiNameResolver.class.getName());
    /**
     * Filled only by loadApiNames from the static initializer and read afterwards by getApiName;
     * several keys share one message.
     */
    private static Map<String,String>  apiNames = new HashMap<String,String>();
    
    static {
         loadApiNames();
    }

    /**
     * Falls back to the key itself when the message lookup throws, so a missing translation is
     * logged but does not stop class initialization.
     */
    private static String getMessage(String key) {

        try {
            return I18NUserUtil.getMsg(key);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error loading SDK Operation names ", ex);//No I18N
        }

        return key;

    }
    private static void loadApiNames() {
        // Each key is the upper-case method joined without a separator to the path as
        // replaceEntityIds and replaceEntityNames leave it, for example
        // GET/json/v1/resources/1/accounts/1.
        apiNames.put("GET/json/v1/resources",getMessage("java.admin.sdk.audit.getOwnedResources"));
        apiNames.put("GET/json/v1/resources/1/accounts",getMessage("java.admin.sdk.audit.getResourceAccounts"));
        apiNames.put("GET/json/v1/resources/1/accounts/1",getMessage("java.admin.sdk.audit.getAccountDetails"));
        apiNames.put("GET/json/v1/resources/1/accounts/1/password",getMessage("java.admin.sdk.audit.getAccountPassword"));
        apiNames.put("PUT/json/v1/resources/1/accounts/1/password",getMessage("java.admin.sdk.audit.changeAccountPassword"));
        apiNames.put("POST/json/v1/resources",getMessage("java.admin.sdk.audit.createResource"));
        apiNames.put("GET/json/v1/resources/getResourceIdAccountId",getMessage("java.admin.sdk.audit.getAccAndResId"));
        // Matches any resource-name lookup, because replaceEntityNames cuts the path so that it
        // ends at resourcename/.
        apiNames.put("GET/json/v1/resources/resourcename/",getMessage("java.admin.sdk.audit.getResourceId"));
        apiNames.put("DELETE/json/v1/resources/",getMessage("jsp.resources.ResourceView.Delete_Resource"));
        apiNames.put("POST/json/v1/accounts/1/requestpassword",getMessage("java.admin.sdk.audit.accessApproval"));
        apiNames.put("GET/json/v1/accounts/passwordaccessrequests",getMessage("java.admin.sdk.audit.getPasswordRequests"));
        apiNames.put("POST/json/v1/accounts/1/requester/1/reject",getMessage("java.admin.sdk.audit.rejectPassRequest"));
        apiNames.put("POST/json/v1/accounts/1/requester/1/approve",getMessage("java.admin.sdk.audit.approvePassRequest"));
        apiNames.put("POST/json/v1/accounts/1/requester/1/checkin",getMessage("java.admin.sdk.audit.checkinPass"));
        apiNames.put("POST/json/v1/accounts/1/checkout",getMessage("java.admin.sdk.audit.checkoutPass"));
        apiNames.put("GET/json/v1/passwords/generate",getMessage("jsp.EditMailAccount.Generate_Password"));
        apiNames.put("POST/json/v1/user",getMessage("java.admin.sdk.audit.createNewUser"));
        apiNames.put("PUT/json/v1/resources/1",getMessage("jsp.resources.ResourceView.Edit_Resource"));
        apiNames.put("DELETE/json/v1/resources/1/accounts/1",getMessage("java.admin.sdk.audit.deleteAccount"));
        apiNames.put("POST/json/v1/resources/1/accounts",getMessage("java.admin.sdk.audit.createAccount"));
        apiNames.put("PUT/json/v1/resources/1/accounts/1",getMessage("java.GeneralTransformer.Edit_Account"));
        apiNames.put("DELETE/json/v1/user",getMessage("pmp.mid.Delete_User"));
        apiNames.put("DELETE/json/v1/user/1",getMessage("pmp.mid.Delete_User"));
        apiNames.put("GET/json/v1/user/getUserId",getMessage("java.admin.sdk.audit.getUserId"));
        apiNames.put("POST/json/v1/user/addUserToUserGroup",getMessage("java.admin.sdk.audit.addUserToGroup"));
        apiNames.put("PUT/json/v1/user/lock",getMessage("java.UseTransformer.lock_user"));
        apiNames.put("PUT/json/v1/user/unlock",getMessage("java.UseTransformer.unlock_user"));
        apiNames.put("POST/json/v1/resourcegroup",getMessage("java.admin.sdk.audit.createDynamicGroup"));
        apiNames.put("GET/json/v1/audit",getMessage("java.admin.sdk.audit.getAuditDetails"));
        apiNames.put("PUT/json/v1/resources/1/share",getMessage("java.admin.sdk.audit.shareResourceToUser"));
        apiNames.put("PUT/json/v1/resources/1/accounts/1/share",getMessage("java.admin.sdk.audit.shareAccountToUser"));
        apiNames.put("DELETE/json/v1/resources/1",getMessage("jsp.resources.ResourceView.Delete_Resource"));
        apiNames.put("PUT/json/v1/user/regenerateAuthtoken",getMessage("java.admin.sdk.audit.regenerateAuthtoken"));
        apiNames.put("POST/json/v1/resourcegroup/1/associateResources",getMessage("java.admin.sdk.audit.associateResourceToResourceGroup"));
        apiNames.put("POST/json/v1/resourcegroup/1/disassociateResources",getMessage("java.admin.sdk.audit.disassociateResourceToResourceGroup"));
        apiNames.put("DELETE/json/v1/resourcegroup",getMessage("java.admin.sdk.audit.deleteAResourceGroup"));
        apiNames.put("GET/json/v1/resourcegroup/getResourceGroupId",getMessage("java.admin.sdk.audit.fetchResourceGroupId"));
        apiNames.put("GET/json/v1/resources/1/associatedGroups",getMessage("java.admin.sdk.audit.FetchResourceGroupAssociatedToResource"));
        apiNames.put("GET/json/v1/resourcegroup",getMessage("java.admin.sdk.audit.FetchAllResourceGroups"));
        apiNames.put("GET/json/v1/user/getUserGroupId",getMessage("java.admin.sdk.audit.getUserGroupId"));
        apiNames.put("POST/json/v1/user/removeUserFromUserGroup",getMessage("java.admin.sdk.audit.removeUserFromUserGroup"));
        apiNames.put("DELETE/json/v1/userGroup",getMessage("java.admin.sdk.audit.deleteUserGroup"));
        apiNames.put("PUT/json/v1/user/1",getMessage("java.admin.sdk.audit.editUser"));
        apiNames.put("GET/json/v1/passwords/policies",getMessage("java.admin.sdk.audit.getPasswordPolicies"));
    }
    
    private static String replaceEntityNames(String endpoint){
        // The greedy .+ removes everything after resourcename/, including later segments:
        // /json/v1/resources/resourcename/web01/accounts becomes /json/v1/resources/resourcename/.
        endpoint = endpoint.replaceAll("resourcename/.+","resourcename/");
        return endpoint;
    }
    
    private static String maskNumericEntityIds(String endpoint){
        String versionStr="/json/v1/";
        String versionRemoved = endpoint.replace(versionStr,"");
        return versionStr + versionRemoved.replaceAll("\\d+","***");
    }
    
     /**
      * Uses the same scheme as maskNumericEntityIds but writes 1 for each digit run so the result
      * matches the keys in apiNames; here the prefix lacks the trailing slash, which stays on the
      * rest of the path. Example: /json/v1/resources/42/accounts/7/password becomes
      * /json/v1/resources/1/accounts/1/password.
      */
     private static String replaceEntityIds(String endpoint){
        String versionStr="/json/v1";
        String versionRemoved = endpoint.replace(versionStr,"");
        return versionStr + versionRemoved.replaceAll("\\d+","1");
    }
    
    public static String getApiName(String method, String endpoint){
        // Only the method is upper-cased and trimmed; the endpoint is matched as given, so a
        // different letter case or an extra trailing slash misses its entry.
        method = method.toUpperCase().trim();
        String replacedEndpoint = replaceEntityIds(endpoint);
        replacedEndpoint = replaceEntityNames(replacedEndpoint);
        return apiNames.getOrDefault(method+replacedEndpoint,maskNumericEntityIds(endpoint));
    }
    
}
