/*
 * Reads and writes the SAP logon settings kept for a resource and its accounts through the
 * persistence layer. getSapConnectionDetails builds a JSON object of system, client and
 * system-number values, plus a logon language that falls back to "EN". saveSapAccountDetails
 * inserts or updates an account's user-type code and language, and getSapUserType reads that code
 * back, either raw or as a localized label. Every method logs and swallows its exceptions, so
 * callers get partial or default results rather than errors.
 */
package com.adventnet.passtrix.remote.sap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SAPDBUtils {
    
    /**
     * These key names equal the string literals that getSapConnectionDetails puts into its JSON
     * result, so callers can read the result with them.
     */
    public static final String SYSTEM_ID = "SYSTEM_ID";
    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String SYSTEM_NUMBER = "SYSTEM_NUMBER";
    public static final String LANGUAGE = "LANGUAGE";
    
    /**
     * Localized labels, resolved once when the class loads; getSapUserType returns them when a
     * full type name is requested.
     */
    public static final String UNKNOWN = AuditConstants.getI18NMsg("java.ImportResourcesAction.Unknown");
    public static final String DIALOG_USER = AuditConstants.getI18NMsg("java.account_discovery.sap.choose_user_type.dialog");
    public static final String SYSTEM_USER = AuditConstants.getI18NMsg("java.account_discovery.sap.choose_user_type.system");
    public static final String COMMUNICATION_USER = AuditConstants.getI18NMsg("java.account_discovery.sap.choose_user_type.communication");
    public static final String SERVICE_USER = AuditConstants.getI18NMsg("java.account_discovery.sap.choose_user_type.service");
    public static final String REFERENCE_USER = AuditConstants.getI18NMsg("java.account_discovery.sap.choose_user_type.reference");
    
    private static Logger log = Logger.getLogger(SAPDBUtils.class.getName());
    
    /**
     * The result is never null; if the query throws, it holds whatever keys were set before the
     * failure, possibly none.
     */
    public static JSONObject getSapConnectionDetails(Long resourceId, Long accountId){
        JSONObject sapConnDetails = new JSONObject();
       
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_SAPLogonResourceAttribute"));
        query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "*"));
        // The account join and columns are added only when an account is given. Without them the
        // account attribute table is never fetched, so LANGUAGE is always "EN".
        if(accountId != null) {
            query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonAccountAttribute", "*"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
            query.addJoin(new Join("Ptrx_SAPLogonResourceAttribute", "Ptrx_Account",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
            query.addJoin(new Join("Ptrx_Account", "Ptrx_SAPLogonAccountAttribute",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},1));
        }
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "RESOURCEID"), resourceId, 0);
        if(accountId != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
        }
        query.setCriteria(criteria);
        
        try {
            DataObject sapObject = PersistenceHandler.persistence.get(query);
            
            // The resource table may be absent when no row matches resourceId, leaving the three
            // system keys out of the result.
            if(sapObject.containsTable("Ptrx_SAPLogonResourceAttribute")) {
                Row sapResAttrRow = sapObject.getRow("Ptrx_SAPLogonResourceAttribute");
                sapConnDetails.put("SYSTEM_ID",  sapResAttrRow.get("SID"));
                sapConnDetails.put("CLIENT_ID",  sapResAttrRow.get("CLIENT"));
                sapConnDetails.put("SYSTEM_NUMBER",  sapResAttrRow.get("SYSTEM_NUMBER"));
            }
            if(sapObject.containsTable("Ptrx_SAPLogonAccountAttribute")) {
                Row sapAccAttrRow = sapObject.getRow("Ptrx_SAPLogonAccountAttribute");
                sapConnDetails.put("LANGUAGE",  sapAccAttrRow.get("SAPLanguage"));
            } else {
                sapConnDetails.put("LANGUAGE",  "EN");
            }
           
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        
        return sapConnDetails;
    }
    
    /**
     * Upsert keyed on ACCOUNTID: an existing row is modified in place, otherwise a new row is
     * created. Either way, ACCOUNTID, USER_TYPE and SAPLanguage are all set before the single
     * PersistenceHandler.update call. Errors are logged, not thrown, so a failed save is silent to
     * the caller.
     */
    public static void saveSapAccountDetails(Object accountId, String user_type, String language){
        try {
        boolean isUpdate = false;
        DataObject sapUserTypeObj = PersistenceHandler.getObjects("Ptrx_SAPLogonAccountAttribute", new Criteria(Column.getColumn("Ptrx_SAPLogonAccountAttribute", "ACCOUNTID"), accountId, 0));
        Row sapUserTypeRow;
        if(sapUserTypeObj.containsTable("Ptrx_SAPLogonAccountAttribute")) {
            sapUserTypeRow = sapUserTypeObj.getFirstRow("Ptrx_SAPLogonAccountAttribute");
            isUpdate = true;
        } else {
            sapUserTypeRow = new Row("Ptrx_SAPLogonAccountAttribute");
        }
        sapUserTypeRow.set("ACCOUNTID", accountId);
        sapUserTypeRow.set("USER_TYPE",user_type);
        // A language that MSPUtil.isValid rejects is stored as "EN", matching the read-side
        // default in getSapConnectionDetails.
        if (!MSPUtil.isValid(language)) {
            language = "EN";
        }
        sapUserTypeRow.set("SAPLanguage",language);
        
        // The row must be marked as updated or added according to where it came from, so the data
        // object knows which database operation to run.
        if(isUpdate) {
            sapUserTypeObj.updateRow(sapUserTypeRow);
        } else {
            sapUserTypeObj.addRow(sapUserTypeRow);
        }
        PersistenceHandler.update(sapUserTypeObj);
        
        } catch(Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }
    
    /**
     * Returns UNKNOWN when the account has no row or when any exception is caught. With
     * isFullTypeName false, the stored code is returned as is.
     */
    public static String getSapUserType(Long accountId, boolean isFullTypeName){
        String userType = UNKNOWN;
        try {
            DataObject sapObj = PersistenceHandler.getObjects("Ptrx_SAPLogonAccountAttribute", new Criteria(Column.getColumn("Ptrx_SAPLogonAccountAttribute", "ACCOUNTID"), accountId, 0));
            if(sapObj.isEmpty()){
                return userType;
            }
            String user_type = sapObj.getRow("Ptrx_SAPLogonAccountAttribute").getString("USER_TYPE");
            if(isFullTypeName){
                    // Only the codes A, B, C, S and L map to labels; any other code leaves
                    // UNKNOWN. A null USER_TYPE makes the String switch throw
                    // NullPointerException, which the catch below turns into UNKNOWN.
                    switch(user_type){
                        case "A":
                                userType = DIALOG_USER;
                                break;
                        case "B":
                                userType = SYSTEM_USER;
                                break;
                        case "C":
                                userType = COMMUNICATION_USER;
                                break;
                        case "S":
                                userType = SERVICE_USER;
                                break;
                        case "L":
                                userType = REFERENCE_USER;
                                break;
                    }
            } else {
                userType = user_type;
            }
        } catch(Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return userType;
    }
}
