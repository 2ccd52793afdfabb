package com.adventnet.passtrix.sdk;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and a logger, so no state is kept between calls; every result comes
 * from the tables read in that call and from the arguments.
 */
public class SDKUtil {

    private static final Logger LOGGER = Logger.getLogger(SDKUtil.class.getName());

    /**
     * Deletes the Ptrx_SdkClient rows for the given ids in one criteria-based delete;
     * deleteSdkClient reads the names and policy ids it needs for auditing before calling this,
     * since the rows are gone afterwards.
     */
    public static void deleteSdkClients(String[] clientsIds) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_SdkClient" , "CLIENTID"),clientsIds,8);
        PersistenceHandler.persistence.delete(criteria);
    }

    /**
     * Reads the clients registered from the given machine, sorted by CLIENTNAME with the sort flag
     * false, and derives a count from the name of the first row only. For a first row named app(3)
     * the split on "(" gives "app" and "3)", the ")" is removed and 3 is returned; a name without
     * "(" gives 1.
     */
    private static int getClientMachineRowCount(String machineName) throws Exception{
        int count = 0;
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_SdkClient"));
        query.addSelectColumn(new Column("Ptrx_SdkClient", "CLIENTID"));
        query.addSelectColumn(new Column("Ptrx_SdkClient", "CLIENTNAME"));
        query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_SdkClient", "CLIENTNAME"), false));
        Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTMACHINE"), machineName, 2);
        query.setCriteria(criteria);
        DataObject dObj = PersistenceHandler.persistence.get(query);
        // Only the first row in the sort order is inspected; with no matching rows the count stays
        // 0.
        if(dObj.containsTable("Ptrx_SdkClient")){
            Row row = dObj.getFirstRow("Ptrx_SdkClient");
            String name = (String) row.get("CLIENTNAME");
            // Names are either plain or suffixed with "(n)"; the suffix holds the count
            if(!name.contains("(")){
                count = 1;
            }else{
                String[] parts = name.split("\\(");
                String numberStr = parts[1].replace(")", "");
                count = Integer.parseInt(numberStr);
            }
        }
        return count;
    }

    private static int getClientMachineCount(String machineName) throws Exception{
        return getClientMachineRowCount(machineName);
    }

    /**
     * Builds one new Ptrx_SdkClient row from the clientName and policyId keys that addSdkClient
     * puts in, plus the caller's MACHINE, PATH, TYPE, ip and remoteHost keys; any missing key
     * makes getString or getLong throw before anything is written. CLIENTID is not set here, and
     * addSdkClient reads it from the returned DataObject.
     */
    private static DataObject addSdkClientToDB(JSONObject clientDetails,JSONObject secretDetails) throws Exception{
        DataObject dObj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_SdkClient");
        row.set("CLIENTNAME", clientDetails.getString("clientName"));
        row.set("CLIENTMACHINE", clientDetails.getString("MACHINE"));
        row.set("CLIENTPATH", clientDetails.getString("PATH"));
        String clientSecret =secretDetails.getString("secret");
        row.set("CLIENTSECRET", clientSecret);
        row.set("CLIENTTYPE", clientDetails.getString("TYPE"));
        // CREATEDTIME is epoch milliseconds; getClientDetails formats it and shows NA for zero or
        // less.
        row.set("CREATEDTIME",System.currentTimeMillis());
        row.set("IP", clientDetails.getString("ip"));
        row.set("REGISTEREDREMOTEHOST",clientDetails.getString("remoteHost"));
        row.set("POLICYID",clientDetails.getLong("policyId"));
        dObj.addRow(row);
        return PersistenceHandler.persistence.update(dObj);
    }

    /**
     * Registers a client under the policy whose plain registration key arrives in POLICY and
     * returns a ValidationResult whose data holds the encrypted config on success. The name checks
     * and the shared key check both return before any row is written, so those failures leave
     * nothing behind.
     */
    public static ValidationResult addSdkClient(JSONObject clientDetails) throws Exception{
        // Starts with a generic failure message; valid is set to true only inside the
        // containsTable branch below, so any other path keeps this message.
        ValidationResult response = new ValidationResult("Error adding SDK client");
        String clientName = clientDetails.has("CLIENTNAME") ? clientDetails.getString("CLIENTNAME") : null;
        // When StringUtil.isValid rejects the name, the tail of a random UUID from index 16 is
        // used: the 36-character text 8f1c2a7e-4b3d-4e21-9a6f-0c5d7e8b9f10 becomes
        // 21-9a6f-0c5d7e8b9f10, 20 characters. Generated names skip the length and uniqueness
        // checks below.
        if(!StringUtil.isValid(clientName)) {
            String uuid = UUID.randomUUID().toString();
            clientName = uuid.substring(16);
        }else {
            // Names over 255 characters are refused; exactly 255 passes.
            if(clientName.length() > 255) {
                response.setValid(false);
                response.setReason("Application Name should not be more than 255 characters length");
                return response;
            }
            // Uniqueness is an exact match on CLIENTNAME through isClientNameInUse.
            boolean isNameInUse = isClientNameInUse(clientName);
            if(isNameInUse) {
                response.setValid(false);
                response.setReason("Client name is already in use");
                return response;
            }
        }
        // getPolicyIdFromKey applies the same key transform used when the policy was stored and
        // returns -1 when no policy matches.
        String policy = clientDetails.getString("POLICY");
        // clientName and policyId are written back into clientDetails because addSdkClientToDB
        // reads them under these keys.
        clientDetails.put("clientName", clientName);

        long policyId = getPolicyIdFromKey(policy);

        clientDetails.put("policyId", policyId);



        // The shared key from the NOTESFORSDK row encrypts the credentials handed to the client;
        // when that row is absent the method returns a failure reason and registers nothing.
        String credentialKey = fetchClientIdSecret();
        if(credentialKey == null) {
            response.setValid(false);
            response.setReason("Failed to register SDK application");
            return response;
        }
        
        // A fresh random secret per registration; the same value is stored in CLIENTSECRET and
        // returned inside the encrypted config, and validateClientCredentials compares the two.
        JSONObject secretDetails = generateClientIdentificationContent();
        DataObject dObj = addSdkClientToDB(clientDetails,secretDetails);

        // After the insert the row carries the database-assigned CLIENTID, which goes into the
        // credentials so later calls can locate this row.
        if(dObj.containsTable("Ptrx_SdkClient")){
            Row row = dObj.getRow("Ptrx_SdkClient");
            long clientID = (Long) row.get("CLIENTID");
            JSONObject clientCredentials = new JSONObject();
            String clientSecret = secretDetails.getString("secret");
            clientCredentials.put("clientSecret", clientSecret);
            clientCredentials.put("clientID", clientID);
            // The JSON {clientSecret, clientID} is encrypted by the crypto class loaded from
            // configuration with the shared key, then Base64-encoded below;
            // validateClientCredentials reverses both steps with the same key.
            byte[] responseInBytes = PassTrixOnPremUtil.loadCryptographyClassFromConf().encrypt(clientCredentials.toString(),credentialKey);
            // With no userId in the details the audit gets -1, which addSDKClientAudit records
            // with the not-applicable text.
            addClientAudit(clientID, clientDetails.optLong("userId", -1), clientDetails.getString("ip"), "Client Registration");
            updateSDKLastAccessedTime(clientID);
            response.setValid(true);
            response.getData().put("config",Base64.encodeBase64String(responseInBytes));
        }
        return response;

    }

    /**
     * Returns the decrypted value of the NOTESFORSDK configuration row, or null when
     * generateClientIdSecret has not created it. Registration, updateClient and
     * validateClientCredentials all use this single key, so every config already issued depends on
     * the row keeping its value.
     */
    private static String fetchClientIdSecret() throws Exception{
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), "NOTESFORSDK", 0);

        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Configuration",criteria);

        if(dataObject.containsTable("Ptrx_Configuration")){
            Row detailsRow = dataObject.getRow("Ptrx_Configuration");
            return PasstrixCryptoUtil.decrypt((String) detailsRow.get("CONFENCVALUE"));
        }
        return null;
    }

    /**
     * Creates the NOTESFORSDK row only when it is missing; an existing row is left untouched, so
     * repeated calls keep the key that issued configs depend on. The generated key is stored
     * encrypted by PasstrixCryptoUtil and decrypted by fetchClientIdSecret. Failures are logged
     * and swallowed, and later registrations then fail on the missing row.
     */
    public static void generateClientIdSecret(){
        try{

            DataObject dObj = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), "NOTESFORSDK", 0));

            if(!dObj.containsTable("Ptrx_Configuration")) {
                dObj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_Configuration");
                row.set("CONFKEY", "NOTESFORSDK");
                row.set("CONFENCVALUE", PasstrixCryptoUtil.encrypt(PasswordGenerator.generate32BitPasswordKey()));
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
            }

        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception in generateClientIdSecret {0}",e.getMessage());
        }

    }

    /**
     * Issues new credentials for an existing client: a fresh secret replaces CLIENTSECRET,
     * POLICYID is set to policyId, and ISREGISTRATIONTOKENUPDATED is cleared so
     * validateClientCredentials stops rejecting the client after a key change. The previous config
     * stops matching because its secret is replaced.
     */
    public static String updateClient(long clientId,long policyId,String ipAddress,Long userId) throws Exception{
        
        JSONObject secretDetails = generateClientIdentificationContent();
        String clientSecret = secretDetails.getString("secret");
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_SdkClient");
        Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTID"), clientId, 0);
        query.setUpdateColumn("CLIENTSECRET", clientSecret);
        query.setUpdateColumn("POLICYID", policyId);
        query.setUpdateColumn("ISREGISTRATIONTOKENUPDATED", false);
        query.setCriteria(criteria);
        PersistenceHandler.persistence.update(query);

        JSONObject clientCredentials = new JSONObject();
        clientCredentials.put("clientSecret", clientSecret);
        clientCredentials.put("clientID", clientId);
        // Same encoding as addSdkClient: the {clientSecret, clientID} JSON encrypted with the
        // shared key and then Base64-encoded.
        byte[] responseInBytes = PassTrixOnPremUtil.loadCryptographyClassFromConf().encrypt(clientCredentials.toString(),fetchClientIdSecret());
        String response = Base64.encodeBase64String(responseInBytes);

        addClientAudit(clientId,userId, ipAddress , I18NUserUtil.getMsg("java.admin.sdk.audit.updateSDKClient"));
        updateSDKLastAccessedTime(clientId);
        return response;

    }

    /**
     * Returns null when no row matches or when the lookup throws; errors are only logged.
     */
    public static String getClientName(long clientId){
        String clientName = null;
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_SdkClient", "CLIENTID"), clientId, 0);
        try{
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_SdkClient",criteria);
            if(dObj.containsTable("Ptrx_SdkClient")){
                Row row = dObj.getRow("Ptrx_SdkClient");
                clientName = (String) row.get("CLIENTNAME");
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,e.getMessage(),e);
        }
        return clientName;
    }

    /**
     * Exact match on POLICYNAME; validateAddSDKPolicy uses it to refuse duplicate names.
     */
    public static boolean isPolicyExist(String policyName) throws Exception{
        boolean isExists = false;
        Criteria criteria = new Criteria(new Column("Ptrx_SdkPolicies", "POLICYNAME"), policyName, 0);
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SdkPolicies",criteria);
        if(dataObject.containsTable("Ptrx_SdkPolicies")){
            isExists = true;
        }
        return isExists;
    }

    /**
     * Reads through getObjectsSkipMSPCriteria rather than getObjects; returns null for an unknown
     * id.
     */
    public static String getPolicyName(long policyId) throws Exception{
        String policyName = null;
        Criteria crit = new Criteria(Column.getColumn("Ptrx_SdkPolicies", "POLICYID"), policyId, 0);
        DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_SdkPolicies", crit);
        if(dObj.containsTable("Ptrx_SdkPolicies")){
            Row row = dObj.getRow("Ptrx_SdkPolicies");
            policyName = (String) row.get("POLICYNAME");
        }
        return policyName;
    }

    /**
     * Policies store only the transformed key, so the plain key is passed through
     * getAPIEncryptedAuthToken with the SHA-512 argument, exactly as addPolicyToDB and
     * updateExistingPolicy do when storing it, and the result is matched against POLICYKEY.
     * Returns -1 when nothing matches.
     */
    public static long getPolicyIdFromKey(String key) throws Exception{
        String hashedKey = PMPAPIUtil.getAPIEncryptedAuthToken(key, "SHA-512");
        Criteria criteria = new Criteria(new Column("Ptrx_SdkPolicies", "POLICYKEY"), hashedKey, 2);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_SdkPolicies", criteria);
        if(dObj.containsTable("Ptrx_SdkPolicies")){
            Row policyRows = dObj.getRow("Ptrx_SdkPolicies");
            return (long)policyRows.get("POLICYID");
        }
        return -1;
    }

    /**
     * The key sits in the POLICY field of the CLIENT_DETAILS request parameter, a JSON string; a
     * missing parameter or field makes the JSON handling throw.
     */
    public static long getPolicyIdFromKey(HttpServletRequest request) throws Exception{
        String clientDetails = request.getParameter("CLIENT_DETAILS");
		JSONObject detailsJson = new JSONObject(clientDetails);
		String registrationToken = detailsJson.getString("POLICY");
        return getPolicyIdFromKey(registrationToken);
    }

    /**
     * Deletes the policy rows for the given ids in one call; deleteSdkPolicy(request) collects the
     * owner and name pairs for auditing before calling this.
     */
    public static void deleteSdkPolicy(String[] policyIds) throws Exception{
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_SdkPolicies", "POLICYID"), policyIds, 8);
        PersistenceHandler.persistence.delete(criteria);
    }

    /**
     * Changes only ENABLEDBYUSER and only on an existing row for the user; unlike the
     * four-argument form it never inserts.
     */
    public static void updateSDKUserStatus(long userId,boolean isEnabled) throws DataAccessException{
        UpdateQueryImpl accessQuery = new UpdateQueryImpl("Ptrx_UserSDKAcessDetails");
        Criteria updateCrit = new Criteria(new Column("Ptrx_UserSDKAcessDetails", "USER_ID"), userId, 0);
        accessQuery.setUpdateColumn("ENABLEDBYUSER", isEnabled);
        accessQuery.setCriteria(updateCrit);
        PersistenceHandler.persistence.update(accessQuery);
    }

    /**
     * Upserts the user's access row: an existing row is updated, otherwise a new one is inserted.
     * byAdmin and byUser choose which of ENABLEDBYADMIN and ENABLEDBYUSER receive status; with
     * both false a new row carries only USER_ID.
     */
    public static void updateSDKUserStatus(long userId,boolean status,boolean byAdmin,boolean byUser) throws Exception{

        Criteria updateCrit = new Criteria(new Column("Ptrx_UserSDKAcessDetails", "USER_ID"), userId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserSDKAcessDetails", updateCrit);

        if(dataObj.containsTable("Ptrx_UserSDKAcessDetails")){
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_UserSDKAcessDetails");
            query.setCriteria(updateCrit);
            if(byAdmin) query.setUpdateColumn("ENABLEDBYADMIN", status);
            if(byUser) query.setUpdateColumn("ENABLEDBYUSER", status);
            PersistenceHandler.persistence.update(query);
        }else{
            DataObject newDO = PersistenceHandler.getNewDO();
            Row accessDetailsRow = new Row("Ptrx_UserSDKAcessDetails");
            accessDetailsRow.set("USER_ID", userId);
            if(byAdmin) accessDetailsRow.set("ENABLEDBYADMIN", status);
            if(byUser) accessDetailsRow.set("ENABLEDBYUSER", status);
            newDO.addRow(accessDetailsRow);
            PersistenceHandler.persistence.update(newDO);
        }
    }



    /**
     * Renames a policy and, when a non-empty policyKey is supplied, replaces its stored key. The
     * policy and its clients are read in one joined query so the client rows can be flagged and
     * written in the same update.
     */
    public static void updateExistingPolicy(long policyId, JSONObject policyDetails)throws Exception{
        boolean hasKeyChanged = false;
        Long userId = 0l;
        String policyKey = policyDetails.has("policyKey") ? policyDetails.getString("policyKey") : null;
        String policyName = policyDetails.getString("policyName");

        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_SdkPolicies"));
        query.addJoin(new Join("Ptrx_SdkPolicies", "Ptrx_SdkClient", new String[]{"POLICYID"}, new String[]{"POLICYID"}, 1));
        query.addSelectColumn(new Column("Ptrx_SdkPolicies", "POLICYID"));
        query.addSelectColumn(new Column("Ptrx_SdkPolicies", "POLICYNAME"));
        query.addSelectColumn(new Column("Ptrx_SdkPolicies", "POLICYKEY"));
        query.addSelectColumn(new Column("Ptrx_SdkPolicies", "USER_ID"));
        query.addSelectColumn(new Column("Ptrx_SdkClient", "CLIENTID"));
        query.addSelectColumn(new Column("Ptrx_SdkClient", "ISREGISTRATIONTOKENUPDATED"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_SdkPolicies", "POLICYID"), policyId, 0));
        DataObject dobj = PersistenceHandler.persistence.get(query);

        if(dobj.containsTable("Ptrx_SdkPolicies")){
            Row sdkPolicyRow = dobj.getFirstRow("Ptrx_SdkPolicies");
            userId = (Long) sdkPolicyRow.get("USER_ID");
            // Every policy row returned for the id gets the new name and, when a key was supplied,
            // the key transformed the same way addPolicyToDB stores it.
            Iterator<?> iter = dobj.getRows("Ptrx_SdkPolicies");
            while(iter.hasNext()){
                Row row = (Row) iter.next();
                row.set("POLICYNAME", policyName);
                if(policyKey != null && !"".equals(policyKey)) {
                    hasKeyChanged = true;
                    String hashedKey = PMPAPIUtil.getAPIEncryptedAuthToken(policyKey, "SHA-512");
                    row.set("POLICYKEY", hashedKey);
                }
                dobj.updateRow(row);
            }

            // A new key invalidates registrations made with the old one: each client of the policy
            // is flagged, and validateClientCredentials rejects flagged clients until updateClient
            // clears the flag.
            if(hasKeyChanged && dobj.containsTable("Ptrx_SdkClient")){
                Iterator<?> iter1 = dobj.getRows("Ptrx_SdkClient");
                while(iter1.hasNext()) {
                    Row row1 = (Row) iter1.next();
                    row1.set("ISREGISTRATIONTOKENUPDATED", true);
                    dobj.updateRow(row1);
                }
            }
            // All changed policy and client rows go to the database in this one update.
            PersistenceHandler.persistence.update(dobj);
        }

        // The mail carries the plain new key, the only place it appears since the table holds its
        // transform; it is sent only when the policy row was found, because hasKeyChanged is set
        // inside that branch.
        if(hasKeyChanged) sendRegistrationKeyAsMail(userId, policyName, policyKey, true);
    }

    /**
     * Inserts one policy for associatedUser with the transformed key, then turns on both access
     * flags for that user and mails them the plain key with SDK download links. Returns the
     * generated POLICYID, or -1 when the result holds no policy row.
     */
    public static long addPolicyToDB(JSONObject policyDetails) throws Exception{

        String policyName = policyDetails.getString("policyName");

        DataObject dObj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_SdkPolicies");
        row.set("POLICYNAME", policyName);
        String policyKey = policyDetails.getString("policyKey");
        long userId = policyDetails.getLong("associatedUser");

        String hashedKey = PMPAPIUtil.getAPIEncryptedAuthToken(policyKey, "SHA-512");
        row.set("POLICYKEY", hashedKey);
        row.set("USER_ID", userId);
        dObj.addRow(row);
        DataObject resultDobj = PersistenceHandler.persistence.update(dObj);
        if(resultDobj.containsTable("Ptrx_SdkPolicies")) {
            Row rows = resultDobj.getFirstRow("Ptrx_SdkPolicies");
            // The owner is read back through getAssociatedUserID from the new POLICYID, and the
            // upsert sets both ENABLEDBYADMIN and ENABLEDBYUSER to true.
            updateSDKUserStatus(getAssociatedUserID(((Long)rows.get("POLICYID")).longValue()), true, true, true);

            // Errors while queuing the mail job are logged inside sendRegistrationKeyAsMail; an
            // exception while building the message propagates after the policy row is already
            // stored.
            sendRegistrationKeyAsMail(userId, policyName, policyKey, false);

            return (long)rows.get("POLICYID");
        }
        return -1l;

    }

    /**
     * Checks a create or edit request and returns {isValid:false, reasonForFailure} at the first
     * failed rule, or {isValid:true, details} holding policyKey, policyName and associatedUser.
     * The order is: a non-blank name; for creation a chosen user who owns no policy yet and has
     * SDK access enabled by the admin; a name not used by another policy; for creation a key of at
     * least 30 characters.
     */
    public static JSONObject validateAddSDKPolicy(HttpServletRequest request) throws Exception{

        JSONObject result = new JSONObject();
        boolean isEdit = Boolean.parseBoolean(request.getParameter("isEdit"));
        String policyName = request.getParameter("policyName");
        String associatedUser = request.getParameter("associatedUser");
        String policyToken = request.getParameter("policyKey");

        // The trimmed name is what gets checked and stored, so " x " and "x" are the same name for
        // the duplicate check.
        if(policyName != null){
            policyName = policyName.trim();
        }
        if(policyName == null || "".equals(policyName.trim())){
            result.put("isValid", false);
            result.put("reasonForFailure",I18NUserUtil.getMsg("java.admin.sdk.enterValidPolicyName"));
            return result;
        }

        if(!isEdit) {
            // The value -1 is refused like an empty choice.
            if(associatedUser == null || "".equals(associatedUser.trim()) || "-1".equals(associatedUser.trim())){
            result.put("isValid", false);
            result.put("reasonForFailure",I18NUserUtil.getMsg("java.admin.sdk.chooseValidUser"));
            return result;
            }
        }


        Long userId = null;
        if(!isEdit) {
            // A non-numeric user id makes parseLong throw NumberFormatException, which
            // saveSdkPolicy turns into the generic error message.
            userId = Long.parseLong(associatedUser);
            boolean isApiEnabled = false;
            // Creation is refused when isUserAlreadyAssociated finds a policy owned by the user or
            // when the admin flag for the user is off.
            if(userId == null || isUserAlreadyAssociated(userId) || !SDKUtil.isSDKAccessEnabledByAdmin(userId)) {
                result.put("isValid", false);
                result.put("reasonForFailure",I18NUserUtil.getMsg("java.admin.sdk.chooseValidUser"));
                return result;
            }
        }


        boolean isDuplicateName = false;
        // On edit the duplicate check runs only when the name changed, so saving a policy under
        // its own name passes: renaming A to B checks B, saving A as A skips the check.
        if(isEdit){
            long policyId = Long.parseLong(request.getParameter("policyId"));
            String oldPolicyName = getPolicyName(policyId);
            if(!policyName.equals(oldPolicyName)){
                isDuplicateName = isPolicyExist(policyName);
            }
        }else{
            isDuplicateName = isPolicyExist(policyName);
        }



        if(isDuplicateName){
            result.put("isValid", false);
            result.put("reasonForFailure",I18NUserUtil.getMsg("java.admin.sdk.nameAlreadyExists"));
            return result;
        }
        if(!isEdit) {
            // The key is checked only on creation; on edit policyKey may be absent or empty and
            // updateExistingPolicy then keeps the stored key. A 29-character key is refused, 30
            // passes.
            if(policyToken == null || "".equals(policyToken.trim()) || policyToken.length() < 30) {
                result.put("isValid", false);
                result.put("reasonForFailure",I18NUserUtil.getMsg("java.admin.sdk.generateToken"));
                return result;
            }
        }

        JSONObject details = new JSONObject();
        details.put("policyKey", policyToken);
        details.put("policyName", policyName);
        // On edit userId is null, and JSONObject.put with null removes the key;
        // updateExistingPolicy does not read it.
        details.put("associatedUser", userId);

        result.put("isValid", true);
        result.put("details", details);
        return result;
    }

    /**
     * Validation, insert and user audit run in that order; the audit names the associated user as
     * the one operated on and the logged-in user as the actor.
     */
    private static JSONObject addSdkPolicy(HttpServletRequest request) throws Exception{
        JSONObject response = new JSONObject();
        JSONObject validationResult = validateAddSDKPolicy(request);

        if(validationResult.getBoolean("isValid")) {
            JSONObject policyDetails = validationResult.getJSONObject("details");
            long policyId = addPolicyToDB(policyDetails);
            if(policyId != -1l){
                String loginUser = PasstrixliteUtil.getLoginName();
                String operatedOnUser = PMPUtils.getUserName(policyDetails.getLong("associatedUser"));
                String policyName = policyDetails.getString("policyName");
                String ipAddress = ClientUtil.getRemoteHost(request);
                PersistenceHandler.userAudit(operatedOnUser, loginUser, ipAddress, AuditConstants.sdkPolicyAdded, I18NUserUtil.getMsg("java.admin.sdk.audit.addedSDKPolicy", policyName));

                response.put("isSuccess", true);
                response.put("message", I18NUserUtil.getMsg("java.admin.sdk.policyCreatedSuccess"));

            }else{
                response.put("isSuccess", false);
                response.put("message", I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred"));
            }
        }else {
            String reason = validationResult.getString("reasonForFailure");
            response.put("isSuccess", false);
            response.put("message", reason);
        }
        return response;
    }

    /**
     * The policyId request parameter selects the policy; after the update the owner is resolved
     * again through getAssociatedUserID for the audit.
     */
    private static JSONObject editSdkPolicy(HttpServletRequest request) throws Exception{
        JSONObject response = new JSONObject();
        JSONObject validationResult = validateAddSDKPolicy(request);

        if(validationResult.getBoolean("isValid")){
            JSONObject policyDetails = validationResult.getJSONObject("details");
            long policyId = Long.parseLong(request.getParameter("policyId"));

            updateExistingPolicy(policyId,policyDetails);

            String ipAddress = ClientUtil.getRemoteHost(request);
            String loginUser = PasstrixliteUtil.getLoginName();
            String operatedOnUser = PMPUtils.getUserName(SDKUtil.getAssociatedUserID(policyId));
            String policyName = policyDetails.getString("policyName");
            response.put("isSuccess", true);
            response.put("message", I18NUserUtil.getMsg("java.admin.sdk.policyUpdatedSucess"));
            PersistenceHandler.userAudit(operatedOnUser, loginUser, ipAddress, AuditConstants.sdkPolicyModified, I18NUserUtil.getMsg("java.admin.sdk.audit.modifiedSDKPolicy", policyName));

        }else {
            String reason = validationResult.getString("reasonForFailure");
            response.put("isSuccess", false);
            response.put("message", reason);
        }
        return response;
    }

    /**
     * Entry point for the policy form: isEdit selects edit or create, and any exception becomes
     * {isSuccess:false, message} with the localized generic error. errMsg stays "Error" only when
     * reading that localized message itself throws.
     */
    public static JSONObject saveSdkPolicy(HttpServletRequest request){
        JSONObject response = new JSONObject();
        String errMsg = "Error";
        boolean isEdit = Boolean.parseBoolean(request.getParameter("isEdit"));
        try{
            errMsg = I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred");
            if(isEdit){
                response = editSdkPolicy(request);
            }else{
                response = addSdkPolicy(request);
            }

        }catch(Exception e){
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            response.put("isSuccess", false);
            response.put("message", errMsg);
        }
        return response;
    }

    /**
     * Returns NAME of the first AaaLogin row for the user, or null when there is none.
     */
    public static String getLoginName(long user_id) throws Exception {
        String name = null;
        Criteria criteria = new Criteria(new Column("AaaLogin", "USER_ID"), user_id, 0);
        DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", criteria);
        if(dObj.containsTable("AaaLogin")){
            Row row = dObj.getFirstRow("AaaLogin");
            name = (String)row.get("NAME");
        }
    return name;
    }

    /**
     * Returns an empty object for an unknown id, so callers reading it with optString get empty
     * strings. accessEnabled reflects only the admin flag, while sdkAccessStatus needs both the
     * admin and the user flag.
     */
    public static JSONObject getPolicyDetails(long policyID) throws Exception{
        JSONObject details = new JSONObject();
        Criteria criteria = new Criteria(new Column("Ptrx_SdkPolicies", "POLICYID"), policyID, 0);

        DataObject dObj = PersistenceHandler.getObjects("Ptrx_SdkPolicies",criteria);
        if(dObj.containsTable("Ptrx_SdkPolicies")){
            Row policyRows = dObj.getRow("Ptrx_SdkPolicies");
            String policyName = (String) policyRows.get("POLICYNAME");
            long userId = (long) policyRows.get("USER_ID");
            String userName = getLoginName(userId);

            details.put("policyName", policyName);
            details.put("policyId", policyID);
            details.put("associatedUser", userName);
            details.put("associatedUserId", userId);
            details.put("accessEnabled", isSDKAccessEnabledByAdmin(userId));
            details.put("sdkAccessStatus", isSDKAccessEnabled(userId));
        }
        return details;
    }

    /**
     * Keyed by the owner's USER_ID, so a later row for the same user replaces the earlier name;
     * the LinkedHashMap keeps row order for the audits written afterwards.
     */
    public static Map<Long,String> getUsersAndPolicyName(String[] policyIds) throws Exception{
        Map<Long, String> policyNames = new LinkedHashMap<>();
        Criteria crit = new Criteria(Column.getColumn("Ptrx_SdkPolicies", "POLICYID"), policyIds, 8);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_SdkPolicies", crit);
        java.util.Iterator policyItr = dObj.getRows("Ptrx_SdkPolicies");
        while(policyItr.hasNext()){
            Row policiesRow = (Row) policyItr.next();
            Long user = (Long) policiesRow.get("USER_ID");
            String policyName = (String) policiesRow.get("POLICYNAME");
            policyNames.put(user, policyName);
        }
        return policyNames;
    }

    /**
     * Owners and names are read before the delete because the rows are gone afterwards, then one
     * user audit entry per owner is written. Any failure returns status false with the generic
     * message.
     */
    public static JSONObject deleteSdkPolicy(HttpServletRequest request){
        JSONObject response = new JSONObject();
        String errMsg = "Error";
        try{
            errMsg = I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred");
            String[] policyIds = request.getParameterValues("POLICYIDS");
            Map<Long, String> usersAndPolicyName = getUsersAndPolicyName(policyIds);
            deleteSdkPolicy(policyIds);

            
            String ipAddress = ClientUtil.getRemoteHost(request);
            String loginUser = PasstrixliteUtil.getLoginName();
            for (Map.Entry<Long, String> entry : usersAndPolicyName.entrySet()) {
                String policyName = entry.getValue();
                String operatedOnUser = PMPUtils.getUserName(entry.getKey());

                PersistenceHandler.userAudit(operatedOnUser, loginUser, ipAddress, AuditConstants.sdkPolicyDeleted, I18NUserUtil.getMsg("java.admin.sdk.audit.removedSDKPolicy", policyName));
            }
            response.put("status", true);
            response.put("message", I18NUserUtil.getMsg("java.admin.sdk.policyDeleteSuccess"));
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            response.put("status", false);
            response.put("message", errMsg);
        }
        return response;
    }

    /**
     * Maps each client id to {clientName, policyId}; the declared type is HashMap but the instance
     * is a LinkedHashMap, so iteration follows row order.
     */
    public static HashMap<Long,Object> getClientAndPolicyNames(String[] clientIds) throws Exception{
        HashMap<Long,Object> clientAndPolicyNames = new LinkedHashMap<>();
        Criteria crit = new Criteria(Column.getColumn("Ptrx_SdkClient", "CLIENTID"), clientIds, 8);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_SdkClient", crit);
        java.util.Iterator resultItr = dObj.getRows("Ptrx_SdkClient");
        while(resultItr.hasNext()){
            Row clientsRow = (Row) resultItr.next();
            String clientName = (String)clientsRow.get("CLIENTNAME");
            Long clientId = (Long)clientsRow.get("CLIENTID");
            Long policyId = (Long)clientsRow.get("POLICYID");
            JSONObject details = new JSONObject();
            details.put("clientName", clientName);
            details.put("policyId", policyId);
            clientAndPolicyNames.put(clientId, details);
        }
        return clientAndPolicyNames;
    }

    /**
     * Client names and policy ids are captured before deletion; each deleted client then gets a
     * user audit under the policy owner and a row in the SDK client audit table.
     */
    public static JSONObject deleteSdkClient(HttpServletRequest request){
        JSONObject response = new JSONObject();
        String errMsg = "Error";
        try{
            errMsg  = I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred");
            String[] clientIds = request.getParameterValues("CLIENTIDS");
            HashMap<Long, Object> clientAndPolicyNames = getClientAndPolicyNames(clientIds);
            deleteSdkClients(clientIds);

            // The remote host is resolved from PasstrixliteUtil.getHostName rather than from the
            // request.
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            Long loginUser = PasstrixliteUtil.getUserId();
            String loginUserName = PasstrixliteUtil.getUserName(request);

            for (Map.Entry<Long, Object> entry : clientAndPolicyNames.entrySet()) {
                Long clientId = entry.getKey();
                JSONObject details = (JSONObject)entry.getValue();
                String clientName = (String)details.get("clientName");
                Long policyId = (Long)details.get("policyId");
                // The policy still exists at this point, so getPolicyDetails supplies its name and
                // owner; for a missing policy optString yields empty strings.
                JSONObject policyDetails = getPolicyDetails(policyId);
                String policyName = policyDetails.optString("policyName");
                String operatedOnUser = policyDetails.optString("associatedUser");
                PersistenceHandler.userAudit(operatedOnUser, loginUserName, ipAddress, AuditConstants.sdkApplicationDeleted,I18NUserUtil.getMsg("java.admin.sdk.audit.sdkClientDeleted", policyName));
                addSDKClientAudit(clientName, policyName, loginUser, ipAddress, I18NUserUtil.getMsg("java.admin.sdk.audit.sdkClientDeleted"), clientId);
            }
            response.put("status", true);
            response.put("message", I18NUserUtil.getMsg("java.admin.sdk.clientDeleteSuccess"));
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Error deleting client",e);
            response.put("status", false);
            response.put("message", errMsg);
        }
        return response;
    }

    /**
     * True only when a single policy row carries both the given id and the given owner.
     */
    public static boolean isUserAssociatedWithPolicy(long userId,long policyId) throws Exception{
        Criteria criteria = new Criteria(new Column("Ptrx_SdkPolicies", "POLICYID"), policyId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_SdkPolicies", "USER_ID"), userId, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_SdkPolicies", criteria);
        return dObj.containsTable("Ptrx_SdkPolicies");
    }

    /**
     * With skipUserAssociation true the result is always valid; otherwise the user must own the
     * policy or the accessUnauthorized reason is returned.
     */
    private static ValidationResult validatePolicyToken(long policyId,long userId, String remoteHostName, boolean skipUserAssociation) throws Exception{

        ValidationResult response = new ValidationResult();

        if(!skipUserAssociation && !SDKUtil.isUserAssociatedWithPolicy(userId, policyId)){
            response.setValid(false);
            response.setReason(I18NUserUtil.getMsg("java.admin.sdk.accessUnauthorized"));
            return response;
        }

        response.setValid(true);
        return response;
    }

    /**
     * Passes -1 as the user, which the skip flag makes irrelevant.
     */
    public static ValidationResult validatePolicyTokenSkipUserAssociation(long policyId,String remoteHostName) throws Exception{
        return validatePolicyToken(policyId, -1, remoteHostName,true);
    }
    public static ValidationResult validatePolicyToken(long policyId,long userId, String remoteHostName) throws Exception{

        return validatePolicyToken(policyId,userId,remoteHostName,false);
    }


    /**
     * Used at registration: a key that matches no policy gets a fixed reason, and a matching key
     * is accepted without any user check.
     */
    public static ValidationResult validatePolicyToken(String policyKey,String remoteHostName) throws Exception{
        ValidationResult response = new ValidationResult();
        long policyId = getPolicyIdFromKey(policyKey);

        if(policyId == -1) {
            response.setValid(false);
            response.setReason("Invalid registration key");
        }else {
            response = validatePolicyTokenSkipUserAssociation(policyId, remoteHostName);
        }
        return response;
    }

    /**
     * Wraps a new PasswordGenerator key as {secret}; each call yields a fresh value, used as the
     * per-client secret by addSdkClient and updateClient.
     */
    public static JSONObject generateClientIdentificationContent() throws Exception{

        String key = PasswordGenerator.generate32BitPasswordKey();

        JSONObject response = new JSONObject();
        response.put("secret", key);
        return response;

    }

    /**
     * Default form: both the user association and the regenerated-key flag are checked.
     */
    public static ValidationResult validateClientCredentials(long userId, String clientCredentials,String clientDetails, String remoteMachineName) throws Exception{
        return validateClientCredentials(userId,clientCredentials,clientDetails,remoteMachineName,false,false);
    }
    /**
     * Authenticates an SDK call: clientCredentials is the Base64 config issued at registration,
     * decrypted with the shared NOTESFORSDK key to get clientID and clientSecret, and
     * clientDetails is a JSON string whose TYPE must equal the stored CLIENTTYPE. On success the
     * data holds associatedPolicy and clientId.
     */
    public static ValidationResult validateClientCredentials(long userId, String clientCredentials,String clientDetails, String remoteMachineName, boolean skipUserCheck,boolean skipTokenUpdateCheck) throws Exception{
        ValidationResult response = new ValidationResult();
        JSONObject clientDetailsJSON = new JSONObject(clientDetails);
        boolean isKeyValid = false;
        boolean isValid = true;
        boolean isRegTokenUpdated = false;
        Base64 codec = new Base64();
        byte[] encryptedContent = codec.decode(clientCredentials);
        byte[] decryptedContent = PassTrixOnPremUtil.loadCryptographyClassFromConf().decrypt(encryptedContent,SDKUtil.fetchClientIdSecret());
        JSONObject credentialJSON = new JSONObject(new String(decryptedContent));
        long clientId = credentialJSON.getLong("clientID");

        Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTID"), clientId, 0);
        // The client is read through getObjectsSkipMSPCriteria; no row means a deleted or unknown
        // client and gives the clientBlockedOrInvalid reason.
        DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_SdkClient", criteria);
        if(dObj.containsTable("Ptrx_SdkClient")){
            Row clientRow = dObj.getRow("Ptrx_SdkClient");
            long policyId = (long) clientRow.get("POLICYID");
            String actualSecret = (String) clientRow.get("CLIENTSECRET");
            String secretFromClient = credentialJSON.getString("clientSecret");
            String type = (String) clientRow.get("CLIENTTYPE");
            if(!skipTokenUpdateCheck){
                // The flag is set by updateExistingPolicy when the policy key changes and cleared
                // by updateClient; skipTokenUpdateCheck leaves it false.
                isRegTokenUpdated = (boolean) clientRow.get("ISREGISTRATIONTOKENUPDATED");
            }

            ValidationResult policyValidation;

            // Policy validation is computed here but consulted only after the flag check, so a
            // flagged client gets the regenerate message first.
            if(!skipUserCheck){
                policyValidation = SDKUtil.validatePolicyToken(policyId,userId,remoteMachineName); 
            }else{
                policyValidation = SDKUtil.validatePolicyTokenSkipUserAssociation(policyId,remoteMachineName);
            }

            

            // Checked before the policy, secret and type, so a client holding an outdated key is
            // told to update even if its secret would also fail.
            if(isRegTokenUpdated){
                isValid = false;
                response.setReason("Registration token is regenerated by the user,kindly update it");
                LOGGER.log(Level.FINEST,"SDK Client Authentication failed: Registration token is regenerated");
                return response;
            }

            if(!policyValidation.isValid()){
               return policyValidation;
            }

            // Plain String.equals of the decrypted secret against CLIENTSECRET.
            isKeyValid = secretFromClient.equals(actualSecret);

            // Type and secret failures both end with the same Invalid client reason; only the
            // FINEST log lines tell them apart.
            if(!type.equals(clientDetailsJSON.getString("TYPE"))){
                isValid = false;
                response.setReason("Invalid client");
                LOGGER.log(Level.FINEST,"SDK Client Authentication failed: Invalid SDK client runtime");
            }

            if(!isKeyValid){
                isValid = false;
                response.setReason("Invalid client");
                LOGGER.log(Level.FINEST,"SDK Client Authentication failed: Invalid SDK client key");
            }

            response.setValid(isValid);
            if(!isValid){
                response.setReason("Invalid client");
            }else{
                // On success the data carries the policy and client ids taken from the stored row.
                JSONObject data = new JSONObject();
                data.put("associatedPolicy", policyId);
                data.put("clientId", clientId);
                response.setData(data);
            }
        }else{
            response.setValid(false);
            response.setReason(I18NUserUtil.getMsg("java.admin.sdk.clientBlockedOrInvalid"));
        }
        return response;
    }

    /**
     * Joins the client with its policy to build the details view; an unknown id gives an empty
     * object. Times are epoch milliseconds rendered with the pattern MMM d, yyyy hh:mm aaa in the
     * default locale and time zone.
     */
    public static JSONObject getClientDetails(long clientId) throws Exception {
        JSONObject clientDetails = new JSONObject();

        SelectQueryImpl sdkClientDetails = new SelectQueryImpl(new Table("Ptrx_SdkClient"));
        sdkClientDetails.addSelectColumn(new Column("Ptrx_SdkClient", "*"));
        sdkClientDetails.addSelectColumn(new Column("Ptrx_SdkPolicies", "*"));

        Join join = new Join("Ptrx_SdkClient", "Ptrx_SdkPolicies", new String[] { "POLICYID" },
                new String[] { "POLICYID" }, 2);

        sdkClientDetails.addJoin(join);

        Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTID"), clientId, 0);
        sdkClientDetails.setCriteria(criteria);
        DataObject dObj = PersistenceHandler.persistence.get(sdkClientDetails);

        if (dObj.containsTable("Ptrx_SdkClient")) {
            Row clientRows = dObj.getRow("Ptrx_SdkClient");
            String registeredIp = (String) clientRows.get("IP");
            String clientName = (String) clientRows.get("CLIENTNAME");
            String registeredMachine = (String) clientRows.get("CLIENTMACHINE");
            long createdTime = (long) clientRows.get("CREATEDTIME");
            String clientType = (String) clientRows.get("CLIENTTYPE");
            String registeredPath = (String) clientRows.get("CLIENTPATH");
            // LASTACCESSEDTIME is stamped at registration and by each updateSDKLastAccessedTime
            // call.
            long lastAccessedTime = (long) clientRows.get("LASTACCESSEDTIME");
            String notes = (String) clientRows.get("NOTES");
            String policyName = "";
            if (dObj.containsTable("Ptrx_SdkPolicies")) {
                Row sdkPolicies = dObj.getRow("Ptrx_SdkPolicies");
                policyName = (String) sdkPolicies.get("POLICYNAME");
            }
            // NA marks a time of zero or less; N/A marks a formatting failure.
            String createdOn = "NA";
            String lastAccessOn = "NA";
            DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
            try {
                if (createdTime > 0) {
                    createdOn = dateFormat.format(createdTime);
                }
            }catch (Exception e) {
                createdOn = "N/A";
            }
            try {
                if (lastAccessedTime > 0) {
                    lastAccessOn = dateFormat.format(lastAccessedTime);
                }
            } catch (Exception e) {
                lastAccessOn = "N/A";
            }
            clientDetails.put("clientName", clientName);
            clientDetails.put("clientId", clientId);
            clientDetails.put("IP", registeredIp);
            clientDetails.put("LastAccessed", lastAccessOn);
            clientDetails.put("machine", registeredMachine);
            clientDetails.put("createdOn", createdOn);
            clientDetails.put("runtimeEnvironment", clientType);
            clientDetails.put("registeredPath", registeredPath);
            clientDetails.put("policyName", policyName);
            clientDetails.put("clientDescription", notes);
        }
        return clientDetails;
    }

    /**
     * Both names fall back to Unknown when the client row is gone, so audits about deleted clients
     * still write a row.
     */
    private static JSONObject getClientAndPolicyName(long clientId) throws Exception{
        JSONObject clientDetail = new JSONObject();
        String clientName = "Unknown";
        String policyName = "Unknown";
        Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTID"), clientId, 0);
        DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_SdkClient",criteria);
        if(dObj.containsTable("Ptrx_SdkClient")){
            Row clientRows = dObj.getRow("Ptrx_SdkClient");
            clientName = (String) clientRows.get("CLIENTNAME");
            policyName = SDKUtil.getPolicyName((long)clientRows.get("POLICYID"));
        }
        clientDetail.put("clientName", clientName);
        clientDetail.put("policyName", policyName);
        return clientDetail;
    }

    /**
     * Turns the HTTP method and endpoint into an operation label through ApiNameResolver, then
     * records it like the four-argument form.
     */
    public static void addClientAudit(long clientId,long userId,String ipAddress,String method,String endpoint) throws Exception
    {
        String operation = ApiNameResolver.getApiName(method, endpoint);
        addClientAudit(clientId, userId, ipAddress, operation);
    }
    /**
     * Looks up the current client and policy names so each audit row keeps the names as they were
     * at the time of the call.
     */
    public static void addClientAudit(long clientId,long userId,String ipAddress,String operation) throws Exception { 

        JSONObject clientDetail = getClientAndPolicyName(clientId);
        String clientName = clientDetail.getString("clientName");
        String policyName = clientDetail.getString("policyName");

        addSDKClientAudit(clientName, policyName, userId, ipAddress, operation, clientId);

    }

    /**
     * Writes one Ptrx_SdkClientAudit row. userId -1 skips the user lookups; that case and any
     * lookup returning null store the localized not-applicable text in LOGINNAME and OPERATEDBY.
     * The policy name is stored as text, so later policy renames leave old rows unchanged, while
     * saveClientName does rewrite CLIENTNAME here.
     */
    public static void addSDKClientAudit(String clientName, String policyName, long userId, String ipAddress,String operation,Long clientId) throws Exception{
        long currentTimeinMs = System.currentTimeMillis();
        Timestamp timestamp = new Timestamp(currentTimeinMs);

        String userName = null;
        String auditName = null;
        if(userId != -1l) {
            userName = PMPUtils.getUserName(userId);
            auditName = PMPUtils.getUserAuditName(userId);
        }
        

        if(userName == null) userName = I18NUserUtil.getMsg("java.AddAccountAction.NA"); 
        if(auditName == null) auditName = I18NUserUtil.getMsg("java.AddAccountAction.NA");

        DataObject dObj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_SdkClientAudit");
        row.set("CLIENTNAME", clientName);
        row.set("CLIENTID", clientId);
        row.set("IPADDRESS", ipAddress);
        row.set("ASSOCIATEDRULE", policyName);
        row.set("OPERATION", operation);
        row.set("TIMESTAMP", timestamp);
        row.set("LOGINNAME", userName);
        row.set("OPERATEDBY", auditName);
        dObj.addRow(row);
        PersistenceHandler.persistence.update(dObj);
    }

    /**
     * Returns the policy owner, or -1 when the policy does not exist.
     */
    public static long getAssociatedUserID(long policyID) throws Exception {
        long userId = -1;
        Criteria criteria = new Criteria(new Column("Ptrx_SdkPolicies", "POLICYID"), policyID, 0);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_SdkPolicies", criteria);
        if(dObj.containsTable("Ptrx_SdkPolicies")){
            Row policyRows = dObj.getRow("Ptrx_SdkPolicies");
            userId = (long) policyRows.get("USER_ID");
        }
        return userId;
    }

    /**
     * False both for an unknown client and for a client registered under a different policy.
     */
    public static boolean isClientValidForPolicy(long clientId,long policyId) throws Exception {
        boolean isValid = false;
        Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTID"), clientId, 0);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_SdkClient", criteria);
        if(dObj.containsTable("Ptrx_SdkClient")){
            Row row = dObj.getRow("Ptrx_SdkClient");
            long clientPolicy = (long) row.get("POLICYID");
            if(clientPolicy == policyId) isValid = true;
        }
        return isValid;
    }

    private static Long[] getSDKEnabledUsers() throws Exception{
        return getSDKEnabledUsers((Criteria) null);
    }

    /**
     * Collects USER_ID from every access row matching the criteria; with no rows the array is
     * empty.
     */
    private static Long[] getSDKEnabledUsers(Criteria criteria) throws Exception {
        List<Long> ids = new ArrayList<>();
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_UserSDKAcessDetails", criteria);
        java.util.Iterator iterator = dobj.getRows("Ptrx_UserSDKAcessDetails");
        while(iterator.hasNext()){
            Row row = (Row) iterator.next();
            ids.add((long)row.get("USER_ID"));
        }
        return ids.toArray(new Long[0]);
    }

    /**
     * Lists the owners of all policies, one entry per policy row.
     */
    private static Long[] getSDKPolicyEnabledUsers() throws Exception {
        List<Long> ids = new ArrayList<>();
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_SdkPolicies",(Criteria)null);
        java.util.Iterator iterator = dobj.getRows("Ptrx_SdkPolicies");
        while(iterator.hasNext()){
            Row row = (Row) iterator.next();
            ids.add((long)row.get("USER_ID"));
        }
        return ids.toArray(new Long[0]);

    }

    /**
     * Counts the user's policies; any count above zero blocks creating another in
     * validateAddSDKPolicy.
     */
    private static boolean isUserAlreadyAssociated(long userId) throws Exception {
        Criteria userIdCriteria = new Criteria(
                new Column("Ptrx_SdkPolicies", "USER_ID"), userId, 0);

        return PersistenceHandler.getRowCount("Ptrx_SdkPolicies", "USER_ID", userIdCriteria) > 0;
    }

    /**
     * Stamps LASTACCESSEDTIME with the current epoch milliseconds; called after registration and
     * after updateClient.
     */
    public static void updateSDKLastAccessedTime(long clientId) throws DataAccessException {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_SdkClient");
        Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTID"), clientId, 0);
        query.setUpdateColumn("LASTACCESSEDTIME", System.currentTimeMillis());
        query.setCriteria(criteria);
        PersistenceHandler.persistence.update(query);
    }
    
    /**
     * Builds one criteria from three parts, the ids of users who already own a policy,
     * ENABLEDBYADMIN set to true, and the USER_ID range MSPUtil returns for the current
     * organisation, and returns each matching access row's user as {id, name}.
     */
    public static JSONArray getEligibleUsers() throws Exception{
        JSONArray users  = new JSONArray();

        Long[] usedIds = SDKUtil.getSDKPolicyEnabledUsers();
        Criteria criteria = new Criteria(new Column("Ptrx_UserSDKAcessDetails", "USER_ID"), usedIds,9);
        criteria = criteria.and(new Criteria(new Column("Ptrx_UserSDKAcessDetails", "ENABLEDBYADMIN"), true, 0));
        Long[] idRange = MSPUtil.getIdRangeForOrg(MSPUtil.getOrgIdLongFromThreadLocal());
        criteria = criteria
				.and(new Criteria(Column.getColumn("Ptrx_UserSDKAcessDetails", "USER_ID"), idRange, 14));
        Long[] ids = SDKUtil.getSDKEnabledUsers(criteria);
        for (long userId : ids) {
            String name = PMPUtils.getUserName(userId);
            JSONObject detail = new JSONObject();
            detail.put("id", userId);
            detail.put("name", name);
            users.put(detail);
        }
        return users;
    }

    /**
     * True whenever the user has an access row, whatever its flags; lookup errors are logged and
     * reported as false.
     */
    public static boolean isSDKAvailableForUser(long userId){
        try{
           DataObject object = PersistenceHandler.getObjects("Ptrx_UserSDKAcessDetails","USER_ID",userId);
           return object.containsTable("Ptrx_UserSDKAcessDetails");
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,e.getMessage(),e);
            return false;
        }
    }

    /**
     * Returns the first policy owned by the user, or -1.
     */
    private static long getPolicyId(long userId) throws Exception{
        long policyId = -1;
        Criteria criteria = new Criteria(new Column("Ptrx_SdkPolicies", "USER_ID"), userId, 0);
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_SdkPolicies", criteria);
        if(dobj.containsTable("Ptrx_SdkPolicies")) {
            Row row = dobj.getFirstRow("Ptrx_SdkPolicies");
            policyId = (long)row.get("POLICYID");
        }
        return policyId;
    }

    /**
     * False when the user has no access row.
     */
    public static boolean isSDKAccessEnabledByUser(long userId) throws Exception{
        boolean isAccessEnabled =  false;
        DataObject object = PersistenceHandler.getObjects("Ptrx_UserSDKAcessDetails", "USER_ID", userId);
        if(object.containsTable("Ptrx_UserSDKAcessDetails")){
            Row row = object.getFirstRow("Ptrx_UserSDKAcessDetails");
            isAccessEnabled = (boolean)row.get("ENABLEDBYUSER");
        }
        return isAccessEnabled;
    }

    public static boolean isSDKAccessEnabledByAdmin(long userId) throws Exception{
        boolean isAccessEnabled =  false;
        DataObject object = PersistenceHandler.getObjects("Ptrx_UserSDKAcessDetails", "USER_ID", userId);
        if(object.containsTable("Ptrx_UserSDKAcessDetails")){
            Row row = object.getFirstRow("Ptrx_UserSDKAcessDetails");
            isAccessEnabled = (boolean)row.get("ENABLEDBYADMIN");
        }
        return isAccessEnabled;
    }

    /**
     * Access needs both flags; the admin flag is read first and a false value skips the second
     * query.
     */
    public static boolean isSDKAccessEnabled(long userId) throws Exception{
        return isSDKAccessEnabledByAdmin(userId) && isSDKAccessEnabledByUser(userId);
    }

    /**
     * True when the user owns at least one policy.
     */
    public static boolean isSDKAuthTokenAvailable(long userId) throws Exception{
        long policyId = getPolicyId(userId);
        return policyId != -1;
    }

    /**
     * The SDK counts as off when either the SDK_DISABLED or the SDK_ALLORGS_DISABLED setting is
     * enabled.
     */
    public static boolean isSDKDisabled() throws Exception {
        return PMPUtils.isSettingEnabled("SDK_DISABLED") || PMPUtils.isSettingEnabled("SDK_ALLORGS_DISABLED");
    }

    /**
     * Uses contains, so a path that includes one of the three registration or token endpoints
     * anywhere is exempt from the auth header, unlike isUrlForSDKRegistration which needs an exact
     * match.
     */
    public static boolean doesUrlRequireAuthHeader(String reqPath){
        return (!reqPath.contains("/json/v1/sdk/register") &&  !reqPath.contains("/json/v1/sdk/updateConfiguration") && !reqPath.contains("/json/v1/sdk/auth/accesstoken"));
    }

    public static boolean isUrlForSDKRegistration(String reqPath){
        return ("/json/v1/sdk/register".equals(reqPath) || "/json/v1/sdk/updateConfiguration".equals(reqPath));
    }

    public static void sendRegistrationKeyAsMail(long userId, String policyName, String registrationKey, boolean isUpdateAction) throws Exception {
        String emailId = PersistenceHandler.getEmail(userId);
        String userName = PMPUtils.getUserName(userId);
        String[] toAddress = new String[1];
        toAddress[0] = emailId;
        String url = PersistenceHandler.getAccessURLWithOutOrg();
        if(url == null){
            url = "https://"+ClientUtil.getServerName().toLowerCase()+":"+ClientUtil.getServerPort()+"/";
        }else{
            url+="/";
        }
        String message;
        if(isUpdateAction){
            // The policy name is HTML-encoded because the message body is HTML, joined with <br>
            // below.
            message = I18NUserUtil.getMsg("java.admin.sdk.registrationKeyUpdateMail", userName, PasstrixliteUtil.encodeHTML(policyName), registrationKey);
        }else{
            message = I18NUserUtil.getMsg("java.admin.sdk.registrationKeyMail", userName, PasstrixliteUtil.encodeHTML(policyName), registrationKey);
            // Each new-policy mail rebuilds both SDK archives under the web application folder
            // before linking to them.
            message = message+"<br>"+I18NUserUtil.getMsg("java.admin.sdk.DownloadSDK", url+SDKUtil.createSdkZip("PAM360-JavaSDK.zip"), url+SDKUtil.createSdkZip("PAM360-PythonSDK.zip"));
        }
        String subject = I18NUserUtil.getMsg("java.admin.sdk.registrationKeyMailSubject");

        try {
            PMPJSON jobProperties = new PMPJSON();
            jobProperties.put("MAIL_CONTENT", message);
            jobProperties.put("MAIL_SUBJECT", subject);
            jobProperties.putArray("MAIL_ADDRESS", toAddress);
            SendMailJob job = new SendMailJob(jobProperties);
            // Posting failures are logged and not rethrown, so the policy save that triggered the
            // mail still completes.
            PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Error sending SDK registration key as mail", exception);
        }
    }

    /**
     * Exact CLIENTNAME match across all clients.
     */
    public static boolean isClientNameInUse(String clientName) throws Exception{
        Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTNAME"), clientName, 0);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_SdkClient", criteria);
        return dObj.containsTable("Ptrx_SdkClient");
    }

    /**
     * Lists clients joined to their policies, optionally filtered by a criteria over either table,
     * as {clientId, clientName, policyName, listItemId}, where listItemId is clientItem followed
     * by the id, e.g. clientItem42.
     */
    public static JSONArray getAllClientDetails(Criteria criteria) throws Exception {
        JSONArray clientDetails = new JSONArray();

        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_SdkClient"));
        query.addSelectColumn(new Column("Ptrx_SdkClient", "*"));
        query.addSelectColumn(new Column("Ptrx_SdkPolicies", "POLICYID"));
        query.addSelectColumn(new Column("Ptrx_SdkPolicies", "POLICYNAME"));
        Criteria joinCriteria = new Criteria(Column.getColumn("Ptrx_SdkClient", "POLICYID"),
                Column.getColumn("Ptrx_SdkPolicies", "POLICYID"), 0);
        Join join = new Join("Ptrx_SdkClient", "Ptrx_SdkPolicies", joinCriteria, 2);
        query.addJoin(join);

        if (criteria != null) {
            query.setCriteria(criteria);
        }

        DataObject clientsDO = PersistenceHandler.persistence.get(query);
        java.util.Iterator clientsItr = clientsDO.getRows("Ptrx_SdkClient");

        while (clientsItr.hasNext()) {
            Row clientRows = (Row) clientsItr.next();
            // getRow with the client row picks the policy row joined to that client.
            Row policyRows = clientsDO.getRow("Ptrx_SdkPolicies", clientRows);
            Long clientId = (Long) clientRows.get("CLIENTID");
            String clientName = (String) clientRows.get("CLIENTNAME");
            String policyName = (String) policyRows.get("POLICYNAME");

            JSONObject client = new JSONObject();
            client.put("clientId", clientId);
            client.put("clientName", clientName);
            client.put("policyName", policyName);
            client.put("listItemId", "clientItem" + clientId);
            clientDetails.put(client);
        }

        return clientDetails;
    }

    /**
     * Lists distinct client id, name and policy name combinations from the audit table rather than
     * the live client table, so deleted clients and old policy names still appear. listItemId
     * appends the policy name, e.g. clientItem42Default, so one client audited under two policy
     * names yields two items.
     */
    public static JSONArray getAllClientDetails() {
        JSONArray clientDetails = new JSONArray();
        SelectQuery query = new SelectQueryImpl(new Table("PTRX_SDKCLIENTAUDIT", "PTRX_SDKCLIENTAUDIT"));
        query.setDistinct(true);
        query.addSelectColumn(Column.getColumn("PTRX_SDKCLIENTAUDIT", "CLIENTID"));
        query.addSelectColumn(Column.getColumn("PTRX_SDKCLIENTAUDIT", "CLIENTNAME"));
        query.addSelectColumn(Column.getColumn("PTRX_SDKCLIENTAUDIT", "ASSOCIATEDRULE"));

        // Both resources close in reverse order when the loop ends or fails; an exception is
        // logged and the rows gathered so far are returned.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
                DataSet dataSet = selectQueryUtil.execute(query)) {

            while (dataSet.next()) {
                Long clientId = dataSet.getLong("CLIENTID");
                JSONObject client = new JSONObject();
                String policyName = dataSet.getString("ASSOCIATEDRULE");
                client.put("clientId", clientId);
                client.put("clientName", dataSet.getString("CLIENTNAME"));
                client.put("policyName", policyName);
                client.put("listItemId", "clientItem" + clientId + policyName);
                clientDetails.put(client);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }

        return clientDetails;
    }

    /**
     * View model for the audit page; when clients exist, sdkAuditViewParams preselects the first
     * one by id and policy name.
     */
    public static JSONObject getSDKClientAuditViewModel(HttpServletRequest request) throws Exception {
        JSONObject response = new JSONObject();

        JSONArray clientsList = getAllClientDetails();
        response.put("clients", clientsList);
        response.put("isNoClientsFound", clientsList.isEmpty());
        response.put("title", "SDK Client Audits");
        response.put("searchField", "clientName");

        if (!clientsList.isEmpty()) {
            long firstClientId = clientsList.getJSONObject(0).getLong("clientId");
            String policyName = clientsList.getJSONObject(0).getString("policyName");
            response.put("sdkAuditViewParams",
                    "&originView=sdkClients&clientId=" + firstClientId + "&policyName=" + policyName);
        }

        return response;
    }

    /**
     * fieldName chooses the searched column; an unknown value leaves the filter off and lists
     * every client, while a null fieldName makes the switch throw NullPointerException.
     */
    public static JSONObject getClientsList(HttpServletRequest request) throws Exception {
        JSONObject response = new JSONObject();
        String fieldName = request.getParameter("fieldName");
        String searchValue = request.getParameter("searchValue");
        Column columnInTable;
        Criteria matchCriteria = null;

        switch (fieldName) {
            case "clientName":
                columnInTable = new Column("Ptrx_SdkClient", "CLIENTNAME");
                break;
            case "policyName":
                columnInTable = new Column("Ptrx_SdkPolicies", "POLICYNAME");
                break;
            default:
                columnInTable = null;
                break;
        }

        if (columnInTable != null) {
            // The search value goes into a criteria on the chosen column, which
            // getAllClientDetails applies to the joined query, so searching by policy name works
            // too.
            matchCriteria = new Criteria(columnInTable, searchValue, 12);
        }

        JSONArray clientsList = getAllClientDetails(matchCriteria);
        response.put("clients", clientsList);
        response.put("isNoClientsFound", clientsList.isEmpty());

        if (!clientsList.isEmpty()) {
            long firstClientId = clientsList.getJSONObject(0).getLong("clientId");
            String policyName = clientsList.getJSONObject(0).getString("policyName");
            response.put("sdkAuditViewParams",
                    "&originView=sdkClients&clientId=" + firstClientId + "&policyName=" + policyName);
        }

        return response;
    }

    /**
     * Renames the client in Ptrx_SdkClient and in all its audit rows, so the audit list built from
     * Ptrx_SdkClientAudit shows the new name. The two updates are separate calls; if the second
     * fails the first stays applied and status is false.
     */
    public static JSONObject saveClientName(HttpServletRequest request) throws Exception {
        JSONObject response = new JSONObject();
        try {
            Long clientId = Long.valueOf(request.getParameter("clientId"));
            String clientName = request.getParameter("clientName");

            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_SdkClient");
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_SdkClient", "CLIENTID"), clientId,
                    0);
            query.setUpdateColumn("CLIENTNAME", clientName);
            query.setCriteria(criteria);
            PersistenceHandler.persistence.update(query);

            query = new UpdateQueryImpl("Ptrx_SdkClientAudit");
            criteria = new Criteria(Column.getColumn("Ptrx_SdkClientAudit", "CLIENTID"), clientId,
                    0);
            query.setUpdateColumn("CLIENTNAME", clientName);
            query.setCriteria(criteria);
            PersistenceHandler.persistence.update(query);

            response.put("status", true);
            response.put("message", I18NUserUtil.getMsg("java.admin.sdk.clientNameUpdatedSuccessfully"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            response.put("status", false);
            response.put("message", I18NUserUtil.getMsg("java.admin.sdk.failedToUpdateClientName"));
        }
        return response;
    }

    /**
     * Stores free text in NOTES, which getClientDetails returns as clientDescription; the success
     * and failure messages are the client-name ones.
     */
    public static JSONObject saveClientNotes(HttpServletRequest request) throws Exception {
        JSONObject response = new JSONObject();
        try {
            Long clientId = Long.valueOf(request.getParameter("clientId"));
            String clientNotes = request.getParameter("clientNotes");

            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_SdkClient");
            Criteria criteria = new Criteria(new Column("Ptrx_SdkClient", "CLIENTID"), clientId,
                    0);
            query.setUpdateColumn("NOTES", clientNotes);
            query.setCriteria(criteria);
            PersistenceHandler.persistence.update(query);

            response.put("status", true);
            response.put("message", I18NUserUtil.getMsg("java.admin.sdk.clientNameUpdatedSuccessfully"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            response.put("status", false);
            response.put("message", I18NUserUtil.getMsg("java.admin.sdk.failedToUpdateClientName"));
        }
        return response;
    }

    /**
     * Joins policies to their clients under the optional criteria; clientCount is the number of
     * client rows in the result and userId the owner of the first policy row, absent when no
     * policy matched.
     */
    public static JSONObject getClientCount(Criteria criteria) throws Exception {
        JSONObject details = new JSONObject();
        int count = 0;
        Long userId = 0L;

        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_SdkPolicies"));
        query.addSelectColumn(new Column("Ptrx_SdkPolicies", "POLICYID"));
        query.addSelectColumn(new Column("Ptrx_SdkPolicies", "USER_ID"));
        query.addSelectColumn(new Column("Ptrx_SdkClient", "CLIENTID"));

        Join join = new Join("Ptrx_SdkPolicies", "Ptrx_SdkClient", new String[]{"POLICYID"}, new String[]{"POLICYID"}, 1);
        query.addJoin(join);

        if (criteria != null) {
            query.setCriteria(criteria);
        }

        DataObject clientsDO = PersistenceHandler.persistence.get(query);

        count = clientsDO.size("Ptrx_SdkClient");
        details.put("clientCount", count);

        if(clientsDO.containsTable("Ptrx_SdkPolicies")) {
            Row row = clientsDO.getFirstRow("Ptrx_SdkPolicies");
            userId = (long)row.get("USER_ID");
            details.put("userId", userId);
        }

        return details;
    }

    /**
     * Builds webapps/<home directory>/<fileName> under server.dir from agent/sdk/<fileName>. The
     * source is itself a zip, so its entries are copied one by one into the new archive instead of
     * nesting the file. Returns fileName on success, or FAILURE after logging at FINEST; the
     * output stream is closed in either case.
     */
    public static String createSdkZip(String fileName) throws Exception{
		ZipOutputStream out = null;
		try {
			String home = PasstrixliteUtil.getSystemProperty("server.dir");
			String zipFileName =  home+File.separator+"webapps"+File.separator+ProductUtil.getHomeDirectory()+File.separator+fileName;
			ArrayList<String> files = new ArrayList<String>();
			files.add(home+File.separator+"agent"+File.separator+"sdk"+File.separator+fileName);
			
			// A 1024-byte copy buffer reused for every file.
			byte[] buf = new byte[1024];

			out = new ZipOutputStream(new FileOutputStream(zipFileName));
			int size = files.size();

			for (int i=0; i < size; i++) {
				FileInputStream inputStream = null;
				try {
					String filePath = files.get(i);
					File file = new File(filePath);
					inputStream = new FileInputStream(file);
					// Files ending in .zip are unpacked into the output; any other file is stored
					// as a single entry under its own name.
					if (file.getName().endsWith(".zip")) {
						addZipContentsToOuterZip(out, inputStream);
					} else {

						out.putNextEntry(new ZipEntry(file.getName()));

						int len;
						while ((len = inputStream.read(buf)) > 0) {
							out.write(buf, 0, len);
						}

					}

				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
			return fileName;

		}  catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			return "FAILURE";
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

    /**
     * Copies each entry of the inner archive into the outer one under the same name, carrying over
     * only names and data. Closing the ZipInputStream also closes the passed FileInputStream,
     * which createSdkZip closes again in its finally block.
     */
    private static void addZipContentsToOuterZip(ZipOutputStream outerZip, FileInputStream innerZipStream)
			throws IOException {
		ZipInputStream  innerZip = new ZipInputStream(innerZipStream);
		byte[] buf = new byte[1024];
		ZipEntry entry;

		while ((entry = innerZip.getNextEntry()) != null) {
			outerZip.putNextEntry(new ZipEntry(entry.getName()));
			int len;
			while ((len = innerZip.read(buf)) > 0) {
				outerZip.write(buf, 0, len);
			}
			outerZip.closeEntry();
		}

		innerZip.close();
	}
}
