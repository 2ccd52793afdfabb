/*
 * Stores and reads integration settings for external applications in two tables. One table holds a
 * row per app name, with an encrypted token, salt, user id, URL and port. The other holds named
 * parameters for each product. The write methods load the matching rows into a DataObject, change
 * or add rows, and write them back through PersistenceHandler. Most app-setting writes also record
 * an audit entry with a localized reason. The readers return JSON or strings, and give null or an
 * empty string when nothing matches. validateExternalAppUserName turns a login name into the user
 * id that updateExternalAppIntegrationDetails stores, and updateUEBAIntegrationDetails calls them
 * in that order.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalIntegrationUtil
{
    /**
     * The logger is the class's only static state; every other value is passed in or read from
     * persistence on each call.
     */
    private static Logger logger = Logger.getLogger(ExternalIntegrationUtil.class.getName());

    /**
     * Validates that the login name belongs to an existing user who is not the super admin.
     *
     * @return JSON with the validation status, message and, on success, the user id
     * @throws Exception
     */
    public static JSONObject validateExternalAppUserName(String loginName, String appName) throws JSONException, Exception
    {
        // Each early return leaves out "userId", so callers must check "status" before reading it,
        // as updateUEBAIntegrationDetails does.
        JSONObject json = new JSONObject();
        if(loginName==null || loginName.isEmpty()){
            logger.log(Level.FINE,"Jenkins UserName cannot be empty");
            json.put("message", I18NUserUtil.getMsg("java.webAPI.App_userName_empty",new String[] {appName}));
            json.put("status", false);
            return json;
        }
        Long userId = PersistenceHandler.getUserId(loginName);
        // A null id and a zero id are both treated as the login name not matching any user.
        if(userId==null || userId.equals(new Long(0L))){
            logger.log(Level.FINEST,"java.webAPI.userName_not_exists", new String[]{loginName});
            json.put("message", I18NUserUtil.getMsg("java.webAPI.userName_not_exists", new String[]{loginName}));
            json.put("status", false);
            return json;
        }
        // This runs only after the user is known to exist, so the super admin message is never
        // given for an unknown name.
        if(ResourceUtils.isSuperAdmin(userId)){
            json.put("message", I18NUserUtil.getMsg("java.admin.ME_Integration.user_status"));
            json.put("status", false);
            return json;
        }
        json.put("userId", userId);
        json.put("message", I18NUserUtil.getMsg("java.webAPI.userName_validation_success"));
        json.put("status", true);
        json.put("", true);
        return json;
    }

    /**
     * Creates or updates the single row for appName and audits only when something changed. For an
     * existing row, a non-null authToken replaces the encrypted token and salt, and a different
     * userId replaces the user. A missing row is added only when authToken is non-null. For
     * example, an existing row with the same user and a null token leaves reason null, so nothing
     * is written or audited, yet true is returned. jenkinsUserName is used only in the audit text.
     * Any exception is logged, audited as a failed update and returns false.
     */
    public static boolean updateExternalAppIntegrationDetails(String authToken, Long userId, String jenkinsUserName, String loginUser, String ipAddress, String appName) throws Exception
    {
        // reason also acts as the "something changed" flag, so it must stay null unless a row was
        // modified or added.
        String reason = null;
        try
        {
            Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", crit);
            if (dataObj.containsTable("Ptrx_IntegrationAppDetails"))
            {
                Row jenkinsRow = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
                // The old user id is read before USERID is overwritten, so the previous user's
                // name can be put into the audit reason.
                Long oldUserId = (Long) jenkinsRow.get("USERID");
                if(authToken != null){
                    jenkinsRow.set("APPTOKEN", PMPAPIUtil.getEncryptedAuthToke(authToken));
                    jenkinsRow.set("SALT", PMPAPIUtil.getDBSaltValue());
                    reason = I18NUserUtil.getMsg("java.AuditConstants.Reason_External_Integration_Authtoken", new String[] {appName});
                }
                // When the token and the user both change, the combined message replaces the
                // token-only reason set above, so only one audit entry is written.
                if(!oldUserId.equals(userId)){
                    jenkinsRow.set("USERID", userId);
                    String oldUserName = PMPUtils.getUserName(oldUserId);
                    if(reason == null){
                        reason = I18NUserUtil.getMsg("java.AuditConstants.Reason_External_Integration_UserName_updated", new String[] {appName,oldUserName,jenkinsUserName});
                    }
                    else {
                        reason = I18NUserUtil.getMsg("java.AuditConstants.Reason_External_Integration_AuthToken_UserName_updated", new String[] {appName,oldUserName,jenkinsUserName});
                    }
                }
                // This changes only the loaded DataObject; the database is written later at the
                // update call, and only if reason was set.
                dataObj.updateRow(jenkinsRow);
            }
            else if(authToken != null){
                Row jenkinsRow = new Row("Ptrx_IntegrationAppDetails");
                jenkinsRow.set("APPTOKEN", PMPAPIUtil.getEncryptedAuthToke(authToken));
                jenkinsRow.set("SALT", PMPAPIUtil.getDBSaltValue());
                jenkinsRow.set("APPNAME", appName);
                jenkinsRow.set("USERID", userId);
                dataObj.addRow(jenkinsRow);
                reason = I18NUserUtil.getMsg("java.AuditConstants.Reason_External_Integration_Enabled", new String[] {appName});
            }
            // The write and the audit entry are done together, and only after a change or an
            // addition.
            if(reason != null){
                PersistenceHandler.update(dataObj);
                PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.cICDSettingsUpdated, reason);
            }
            return true;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception occured while updating "+ appName +"  details : " + e.getMessage(), e);
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.cICDSettingsUpdateFailed, I18NUserUtil.getMsg("java.AuditConstants.Reason_External_Integration_Update_Failed"));
            return false;
        }
    }

    /**
     * Deletes the first row matching appName, persists the deletion and writes a "disabled" audit
     * entry. It returns true whether or not a row existed. It has no catch, so any exception goes
     * to the caller.
     */
    public static boolean disableExternalIntegrationDetails(String loginUser, String ipAddress, String appName) throws Exception
    {
         Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, 0);
         DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", crit);
         if (dataObj.containsTable("Ptrx_IntegrationAppDetails"))
         {
             Row jenkinsRow = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
             dataObj.deleteRow(jenkinsRow);
             PersistenceHandler.update(dataObj);
             String audit = AuditConstants.cICDSettingsUpdated;
             // The four app names listed here are audited under mESettingsUpdated; every other
             // name stays under cICDSettingsUpdated.
             if("SDP".equals(appName) || "SDPOnDemand".equals(appName) || "Analytics Plus".equals(appName) || "LOG360UEBA".equals(appName)){
                 audit = AuditConstants.mESettingsUpdated;
             }
             PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, audit, I18NUserUtil.getMsg("java.AuditConstants.Reason_External_Integration_Disabled",new String[] {appName}));
         }
        return true;
    }

    /**
     * Copies selected columns of the app's first row into JSON, including APPTOKEN as stored; SALT
     * is not copied. It returns null when no row matches, and also when the lookup throws, in
     * which case the failure is only logged.
     */
    public static JSONObject getIntegrationAppDetailsAsJson(String appName) throws Exception
    {
        JSONObject appDetails = null;
        try
        {
            Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", crit);
            if(dataObj.containsTable("Ptrx_IntegrationAppDetails"))
            {
                Row appRow = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
                appDetails = new JSONObject();
                appDetails.put("APPNAME", appRow.get("APPNAME"));
                // The port is left out only for this one app name; every other app gets APPPORT.
                if(!appName.equals("SDPOnDemand"))
                {
                    appDetails.put("APPPORT", appRow.get("APPPORT"));
                }
                appDetails.put("APPTOKEN", appRow.get("APPTOKEN"));
                appDetails.put("EXTERNALAPPTOKEN", appRow.get("EXTERNALAPPTOKEN"));
                appDetails.put("APPURL", appRow.get("APPURL"));
                appDetails.put("USERID", appRow.get("USERID"));
                appDetails.put("USERNAME", appRow.get("USERNAME"));
            }
        }catch (Exception e){
            logger.log(Level.SEVERE, "Exception while getting app details : "+e.getMessage(), e);
        }
        return appDetails;
    }
    
    /**
     * Replaces the token of an existing row only and never creates a row. It returns false when no
     * row matches appName. It returns true when the row exists, even if authToken is null and
     * nothing is written. Exceptions are logged, audited as mESettingsUpdateFailed, and return
     * false.
     */
    public static boolean updateSDPIntegrationDetailsViaPMP(String authToken, String loginUser, String ipAddress, String appName) throws Exception
    {
        String reason = null;
        try
        {
            Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", crit);
            if(!dataObj.containsTable("Ptrx_IntegrationAppDetails")){
                return false;
            }
            Row sdpRow = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
            if(authToken != null){
                sdpRow.set("APPTOKEN", PMPAPIUtil.getEncryptedAuthToke(authToken));
                sdpRow.set("SALT", PMPAPIUtil.getDBSaltValue());
                // The row update, the persist call and the audit entry all sit inside the token
                // check, so a null token leaves both the database and the audit trail untouched.
                dataObj.updateRow(sdpRow);
                reason = I18NUserUtil.getMsg("java.AuditConstants.Reason_External_Integration_SDP_Authtoken", new String[] {appName});
                PersistenceHandler.update(dataObj);
                PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.mESettingsUpdated, reason);
            }
            return true;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception occured while updating SDP details : " + e);
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.mESettingsUpdateFailed, I18NUserUtil.getMsg("java.AuditConstants.Reason_External_Integration_Update_Failed"));
            return false;
        }
    }
    
    /**
     * Inserts a new row through a fresh DataObject without looking for an existing one. Whether a
     * second row with the same app name is accepted therefore depends on the table's constraints.
     * USERNAME and EXTERNALAPPTOKEN are not set. It returns false and logs if anything throws.
     */
    public static boolean saveMEIntegration(String appName, String authToken, Long userId, String host, String port) {
    	try {
    		DataObject dataObject = PersistenceHandler.getNewDO();
    		Row actionRow = new Row("Ptrx_IntegrationAppDetails");
    		actionRow.set("APPNAME", appName);
    		actionRow.set("APPPORT", port);
    		actionRow.set("APPURL", host);
    		actionRow.set("APPTOKEN", PMPAPIUtil.getEncryptedAuthToke(authToken));
    		actionRow.set("SALT", PMPAPIUtil.getDBSaltValue());
    		actionRow.set("USERID", userId);
    		dataObject.addRow(actionRow);
    		PersistenceHandler.persistence.add(dataObject);
    		return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getting app details : "+e.getMessage(), e);
		}
    	return false;
    }
    
    /**
     * Upserts one parameter keyed by both product name and parameter name. isEncrypted only
     * chooses the column; paramValue is stored exactly as given, with no encryption done here. It
     * returns false after logging any exception.
     */
    public static boolean updateIntegratedProductParamValue(String productName, String paramName, String paramValue,
                                                            boolean isEncrypted)
    {
        try
        {
            Criteria crit = new Criteria(new Column("Ptrx_IntegratedProductParams", "PRODUCT_NAME"),
                                         productName, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_IntegratedProductParams", "PARAM_NAME"), paramName, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegratedProductParams", crit);
            if (dataObj.containsTable("Ptrx_IntegratedProductParams"))
            {
                Row productParamRow = dataObj.getFirstRow("Ptrx_IntegratedProductParams");
                if (isEncrypted)
                {
                    // Only the chosen column is written, so the other column keeps any earlier
                    // value. getIntegratedProductParamValues reads PARAM_VALUE first whenever it
                    // is non-null.
                    productParamRow.set("PARAM_ENCRYPTED_VALUE", paramValue);
                }
                else
                {
                    productParamRow.set("PARAM_VALUE", paramValue);
                }
                dataObj.updateRow(productParamRow);
            }
            else
            {
                Row productParamRow = new Row("Ptrx_IntegratedProductParams");
                productParamRow.set("PRODUCT_NAME", productName);
                productParamRow.set("PARAM_NAME", paramName);
                if (isEncrypted)
                {
                    productParamRow.set("PARAM_ENCRYPTED_VALUE", paramValue);
                }
                else
                {
                    productParamRow.set("PARAM_VALUE", paramValue);
                }
                dataObj.addRow(productParamRow);
            }
            // This one write follows both branches, so it persists either the changed row or the
            // newly added row.
            PersistenceHandler.persistence.update(dataObj);
            return true;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception occured while updating " + paramName + " of " + productName, e);
            return false;
        }
    }

    /**
     * Builds a map from parameter name to value for every row of the product. Each value is
     * PARAM_VALUE when it is non-null, and PARAM_ENCRYPTED_VALUE otherwise. The result is null
     * when the product has no rows or the read fails. If two rows share a name, the later row
     * overwrites the earlier one.
     */
    public static JSONObject getIntegratedProductParamValues(String productName)
    {
        JSONObject productValueJson = null;
        try
        {
            Criteria crit = new Criteria(new Column("Ptrx_IntegratedProductParams", "PRODUCT_NAME"),
                                         productName, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegratedProductParams", crit);
            if (dataObj.containsTable("Ptrx_IntegratedProductParams"))
            {
                Iterator it = dataObj.getRows("Ptrx_IntegratedProductParams");
                productValueJson = new JSONObject();
                while (it.hasNext())
                {
                    Row productParamRow = (Row) it.next();
                    String value = (String)productParamRow.get("PARAM_VALUE");
                    if(value==null)
                    {
                        // With org.json, putting a null value removes the key, so a parameter with
                        // both columns null does not appear in the result.
                        productValueJson.put((String) productParamRow.get("PARAM_NAME"), (String) productParamRow.get("PARAM_ENCRYPTED_VALUE"));
                    }
                    else
                    {
                        productValueJson.put((String) productParamRow.get("PARAM_NAME"), value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while getting product details : " + e.getMessage(), e);
        }
        return productValueJson;
    }

    /**
     * Loads the product's whole parameter map on each call and picks out one entry. It returns
     * null when the product has no rows, the name is absent, or an exception occurs.
     */
    public static String getIntegratedProductParamValue(String productName,String paramName)
    {
        try
        {
            JSONObject productValueJson = getIntegratedProductParamValues(productName);
            if(productValueJson==null || !productValueJson.has(paramName))
            {
                return null;
            }else{
                // The cast holds because the only values placed in this JSON are the String column
                // values read above.
                return (String) productValueJson.get(paramName);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while getting product details : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Removes every parameter row of the product with a single delete query. No audit entry is
     * written, and errors are only logged.
     */
    public static void removeIntegratedProductParamValues(String productName) {
        try
        {
            DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_IntegratedProductParams");
            deleteQuery.setCriteria(new Criteria(new Column("Ptrx_IntegratedProductParams", "PRODUCT_NAME"), productName, 0));
            PersistenceHandler.persistence.delete(deleteQuery);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception in   removeAnalyticsPlusReports : " + e.getMessage(), e);
        }
    }

    /*
    * get product URL and port for REST API connection
     */
    public static String getProductURLForIntegrationApps(String productName)
    {
        try
        {
            StringBuilder productURL = new StringBuilder();
            // When MSP is enabled and no organization is set in the current thread, the lookup is
            // skipped and an empty string is returned.
            if (!(MSPUtil.isMSPEnabled) || (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())) {
                Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), productName, 0);
                // This reads through the cached persistence, unlike the other lookups in this
                // class.
                DataObject dataObj = ((ReadOnlyPersistence) PersistenceHandler.cachedPersistence).get("Ptrx_IntegrationAppDetails", crit);
                if (dataObj.containsTable("Ptrx_IntegrationAppDetails")) {
                    Row rw = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
                    productURL.append("https://");
                    productURL.append((String) rw.get("APPURL"));
                    productURL.append(":");
                    productURL.append(rw.get("APPPORT"));
                }
            }
            // An empty builder gives "", which is the same result as the not-found, skipped and
            // exception cases.
            return productURL.toString();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception in  getProductURLForIntegrationApps : " + ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * loginUser is both the name checked by validateExternalAppUserName, whose user id gets
     * stored, and the actor in the audit entry. adsfUsername only reaches the audit message text.
     * The app name is fixed to "LOG360UEBA".
     */
    public static String updateUEBAIntegrationDetails(String loginUser, String ipAddress, String appToken, String adsfUsername) throws Exception {
        Long loginUserId=null;
        org.json.JSONObject validateUserJson = ExternalIntegrationUtil.validateExternalAppUserName(loginUser, "LOG360UEBA");
        // Nothing is updated when validation fails. The update's
        // boolean result is not used, and "" is always returned.
        if(validateUserJson.getBoolean("status")){
            loginUserId = (Long)validateUserJson.get("userId");
        }
        else {
            return "";
        }
        // A null appToken with no existing row creates nothing, and with an existing row it can
        // change only the user.
        ExternalIntegrationUtil.updateExternalAppIntegrationDetails(appToken, loginUserId, adsfUsername, loginUser, ipAddress, "LOG360UEBA");
        return "";
    }
}
