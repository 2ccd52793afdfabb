package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.Iterator;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds the update path for custom field definitions. Each definition row stores a label, a
 * description and, for some field types, a default value for one fixed column slot.
 */
public class UserDefinedFields {

     /**
     * Updates the custom field rows of the given table from the submitted request. For each custom field
     * it compares the stored label, description and default value with the submitted ones, collects the
     * changes into JSON objects grouped by field type, audits them and writes the rows back.
     *
     * @param tablename the custom field table
     * @param requestMap the request holding the submitted labels, descriptions and default values
     * @param isUserSpecific whether the rows are restricted to the requesting user
     * @param accountId the account the fields belong to, or null
     * @return the localized result message
     * @throws Exception
     */
    public static String updateCustomFieldTable(String tablename, HttpServletRequest requestMap, boolean isUserSpecific,Long accountId) throws Exception {
    	// Chooses the audit operation from the table name. The check is a substring match, while
    	// the file-field block further down matches the exact names "Ptrx_ResCustAtri" and
    	// "Ptrx_AccountCustomAttribute".
    	boolean isResourceAdditionalField = false;
    	if(tablename.contains("Ptrx_ResCustAtri")) {
    		isResourceAdditionalField = true;
    	}
    	// Only two outcomes exist. Any table whose name does not contain "Ptrx_ResCustAtri" is
    	// audited as an account field change.
    	String operationType = null;
    	if(isResourceAdditionalField) {
    		operationType = AuditConstants.resAdditionalFieldModified;
    	}
    	else {
    		operationType = AuditConstants.accAdditionalFieldModified;
    	}
    	// Changes are collected per field type so each group can be enriched and rendered
    	// separately. The order of these five objects must match the type keys passed to
    	// printReasonForAllTypes below.
    	JSONObject characterJson = new JSONObject();
    	JSONObject numericJson = new JSONObject();
    	JSONObject passwordJson = new JSONObject();
    	JSONObject dateJson = new JSONObject();
    	JSONObject fileJson = new JSONObject();
        Criteria crit = null;
        // The result stays "added" unless at least one stored label is non-null and differs from
        // the submitted label. Description-only or default-only changes never switch it to
        // "modified". A slot with no stored label also leaves it as "added".
        String message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_added_successfully");
        // Stays null when the fields are not user-specific. It is still passed to every getCF*
        // lookup below in that state.
        Long userId = null;
        // The user filter and the account filter are independent. Either, both or neither may
        // apply.
        if (isUserSpecific) {
          userId = PersistenceHandler.getUserId(requestMap);
          Column col1 = new Column(tablename, "USERID");
          crit = new Criteria(col1, userId, 0);
        }
        if(accountId != null){
            Column col2 = new Column(tablename, "UDFACCOUNTID");
            Criteria crit1 = new Criteria(col2, accountId, 0);
            // Combines with AND when both filters apply. When neither applies, crit stays null and
            // is passed on as null both to getObjects and to every enrichJsonWithCurrentColName
            // call.
            crit = crit == null ? crit1 : crit.and(crit1);
        }
        // The user name and remote host are captured up front and used only for the audit entry
        // written after the loop.
        String userName = PasstrixliteUtil.getUserName(requestMap);
        String ipAddress = ClientUtil.getRemoteHost(requestMap);
        DataObject dataObj = PersistenceHandler.getObjects(tablename, crit);

        // When the lookup returns no rows for this table, nothing is compared or audited and the
        // message stays "added". PersistenceHandler.update below still runs.
        if (dataObj.containsTable(tablename)) {
          Iterator i = dataObj.getRows(tablename);
          while (i.hasNext()) {
            Row row = (Row) i.next();
            // Every branch below is keyed on this slot name. A row whose COLUMNNAME matches none
            // of them is still passed to updateRow unchanged.
            String col = (String)row.get("COLUMNNAME");
            if ("COLUMN_CHAR1".equals(col)) {
              // The stored label, description and default are fetched with the same filters used
              // to load the rows. They are read before this branch sets new values on the row, so
              // the comparisons see the values that were in place before the changes below.
              String columnValue1 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue1 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue1 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              // A non-null stored label is recorded only when it differs from the request
              // parameter. Because equals(null) is false, a missing request parameter always
              // counts as a change.
              if (columnValue1 != null) {
                if (!columnValue1.equals(requestMap.getParameter("labelname_char1"))) {
                   // Reached only for an existing label that differs from the submitted one. This
                   // is the only condition that switches the result message, and the same rule
                   // repeats in every slot below.
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue1", columnValue1);
                   characterJson.put("labelname_char1",requestMap.getParameter("labelname_char1"));
                }
              }
              else{
                   // With no stored label, the slot is always recorded, with "" as the old value
                   // and the submitted label as the new one, even when the submitted label is
                   // empty or missing.
                   characterJson.put("columnValue1", "");
                   characterJson.put("labelname_char1",requestMap.getParameter("labelname_char1"));
               }
              if (descValue1 != null) {
                if (!descValue1.equals(requestMap.getParameter("description_char1"))){
                   characterJson.put("descValue1", descValue1);
                   characterJson.put("description_char1",requestMap.getParameter("description_char1"));
                }
              }
              else{
                   characterJson.put("descValue1", "");
                   characterJson.put("description_char1",requestMap.getParameter("description_char1"));
               }
              if (defaultValue1 != null) {
                if (!defaultValue1.equals(requestMap.getParameter("defaultvalue_char1"))){
                   characterJson.put("defaultValue1", defaultValue1);
                   characterJson.put("defaultvalue_char1",requestMap.getParameter("defaultvalue_char1"));
                   
                   // The current label is added only when the label itself did not change. That
                   // way the group still carries the field's name when only its default moved. If
                   // the stored label was null, "columnValue1" is already set to "", so this key
                   // is skipped. Only slot 1 of the character type does this here, and other
                   // groups are left to enrichJsonWithCurrentColName.
                   if(!characterJson.has("columnValue1")){ 
                     characterJson.put("currentColName1", columnValue1 != null ? columnValue1 : "");
                   }
                }
              }
              else{
                   characterJson.put("defaultValue1", "");
                   characterJson.put("defaultvalue_char1",requestMap.getParameter("defaultvalue_char1"));
                   
                    // The same rule as above, applied when the stored default was null. Reaching
                    // the put means the stored label was non-null and unchanged, so the null
                    // fallback "" is not taken on this path.
                    if(!characterJson.has("columnValue1")){ 
                     characterJson.put("currentColName1", columnValue1 != null ? columnValue1 : "");
                   }
               }
              // The row always receives the submitted values, whether or not anything was recorded
              // as changed. A missing request parameter sets the column to whatever getParameter
              // returns, which is null for an absent parameter.
              row.set("DESCRIPTION", requestMap.getParameter("description_char1"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char1"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char1"));
            }
            else if ("COLUMN_CHAR2".equals(col)) {
              // Character slots 2 to 9 follow the slot 1 pattern. Old and new values are keyed by
              // the slot number, for example "columnValue2" and "labelname_char2". No
              // "currentColName" key is added in these branches.
              String columnValue2 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue2 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue2 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue2 != null) {
                if (!columnValue2.equals(requestMap.getParameter("labelname_char2"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue2", columnValue2);
                   characterJson.put("labelname_char2",requestMap.getParameter("labelname_char2"));
                }
              }
              else{
                   characterJson.put("columnValue2", "");
                   characterJson.put("labelname_char2",requestMap.getParameter("labelname_char2"));
               }
              if (descValue2 != null) {
                if (!descValue2.equals(requestMap.getParameter("description_char2")) && !(("").equals(descValue2.trim()))){
                   characterJson.put("descValue2", descValue2);
                   characterJson.put("description_char2",requestMap.getParameter("description_char2"));
                }
              }
              else{
                   characterJson.put("descValue2", "");
                   characterJson.put("description_char2",requestMap.getParameter("description_char2"));
               }
              if (defaultValue2 != null) {
                if (!defaultValue2.equals(requestMap.getParameter("defaultvalue_char2"))){
                   characterJson.put("defaultValue2", defaultValue2);
                   characterJson.put("defaultvalue_char2",requestMap.getParameter("defaultvalue_char2"));
                }
              }
              else{
                   characterJson.put("defaultValue2", "");
                   characterJson.put("defaultvalue_char2",requestMap.getParameter("defaultvalue_char2"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char2"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char2"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char2"));
            }
            else if ("COLUMN_CHAR3".equals(col)) {
              String columnValue3 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue3 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue3 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue3 != null) {
                if (!columnValue3.equals(requestMap.getParameter("labelname_char3"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue3", columnValue3);
                   characterJson.put("labelname_char3",requestMap.getParameter("labelname_char3"));
                }
              }
              else{
                   characterJson.put("columnValue3", "");
                   characterJson.put("labelname_char3",requestMap.getParameter("labelname_char3"));
               }
              if (descValue3 != null) {
                if (!descValue3.equals(requestMap.getParameter("description_char3"))){
                   characterJson.put("descValue3", descValue3);
                   characterJson.put("description_char3",requestMap.getParameter("description_char3"));
                }
              }
              else{
                   characterJson.put("descValue3", "");
                   characterJson.put("description_char3",requestMap.getParameter("description_char3"));
               }
              if (defaultValue3 != null) {
                if (!defaultValue3.equals(requestMap.getParameter("defaultvalue_char3"))){
                   characterJson.put("defaultValue3", defaultValue3);
                   characterJson.put("defaultvalue_char3",requestMap.getParameter("defaultvalue_char3"));
                }
              }
              else{
                   characterJson.put("defaultValue3", "");
                   characterJson.put("defaultvalue_char3",requestMap.getParameter("defaultvalue_char3"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char3"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char3"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char3"));
            }
            else if ("COLUMN_CHAR4".equals(col)) {
              String columnValue4 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue4 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue4 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue4 != null) {
                if (!columnValue4.equals(requestMap.getParameter("labelname_char4"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue4", columnValue4);
                   characterJson.put("labelname_char4",requestMap.getParameter("labelname_char4"));
                }
              }
              else{
                   characterJson.put("columnValue4", "");
                   characterJson.put("labelname_char4",requestMap.getParameter("labelname_char4"));
               }
              if (descValue4 != null) {
                if (!descValue4.equals(requestMap.getParameter("description_char4"))){
                   characterJson.put("descValue4", descValue4);
                   characterJson.put("description_char4",requestMap.getParameter("description_char4"));
                }
              }
              else{
                   characterJson.put("descValue4", "");
                   characterJson.put("description_char4",requestMap.getParameter("description_char4"));
               }
              if (defaultValue4 != null) {
                if (!defaultValue4.equals(requestMap.getParameter("defaultvalue_char4"))){
                   characterJson.put("defaultValue4", defaultValue4);
                   characterJson.put("defaultvalue_char4",requestMap.getParameter("defaultvalue_char4"));
                }
              }
              else{
                   characterJson.put("defaultValue4", "");
                   characterJson.put("defaultvalue_char4",requestMap.getParameter("defaultvalue_char4"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char4"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char4"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char4"));
            }
            else if ("COLUMN_CHAR5".equals(col)) {
              String columnValue5 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue5 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue5 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue5 != null) {
                if (!columnValue5.equals(requestMap.getParameter("labelname_char5"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue5", columnValue5);
                   characterJson.put("labelname_char5",requestMap.getParameter("labelname_char5"));
                }
              }
              else{
                   characterJson.put("columnValue5", "");
                   characterJson.put("labelname_char5",requestMap.getParameter("labelname_char5"));
               }
              if (descValue5 != null) {
                if (!descValue5.equals(requestMap.getParameter("description_char5"))){
                   characterJson.put("descValue5", descValue5);
                   characterJson.put("description_char5",requestMap.getParameter("description_char5"));
                }
              }
              else{
                   characterJson.put("descValue5", "");
                   characterJson.put("description_char5",requestMap.getParameter("description_char5"));
               }
              if (defaultValue5 != null) {
                if (!defaultValue5.equals(requestMap.getParameter("defaultvalue_char5"))){
                   characterJson.put("defaultValue5", defaultValue5);
                   characterJson.put("defaultvalue_char5",requestMap.getParameter("defaultvalue_char5"));
                }
              }
              else{
                   characterJson.put("defaultValue5", "");
                   characterJson.put("defaultvalue_char5",requestMap.getParameter("defaultvalue_char5"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char5"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char5"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char5"));
            }
            else if ("COLUMN_CHAR6".equals(col)) {
              String columnValue6 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue6 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue6 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue6 != null) {
                if (!columnValue6.equals(requestMap.getParameter("labelname_char6"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue6", columnValue6);
                   characterJson.put("labelname_char6",requestMap.getParameter("labelname_char6"));
                }
              }
              else{
                   characterJson.put("columnValue6", "");
                   characterJson.put("labelname_char6",requestMap.getParameter("labelname_char6"));
               }
              if (descValue6 != null) {
                if (!descValue6.equals(requestMap.getParameter("description_char6"))){
                   characterJson.put("descValue6", descValue6);
                   characterJson.put("description_char6",requestMap.getParameter("description_char6"));
                }
              }
              else{
                   characterJson.put("descValue6", "");
                   characterJson.put("description_char6",requestMap.getParameter("description_char6"));
               }
              if (defaultValue6 != null) {
                if (!defaultValue6.equals(requestMap.getParameter("defaultvalue_char6"))){
                   characterJson.put("defaultValue6", defaultValue6);
                   characterJson.put("defaultvalue_char6",requestMap.getParameter("defaultvalue_char6"));
                }
              }
              else{
                   characterJson.put("defaultValue6", "");
                   characterJson.put("defaultvalue_char6",requestMap.getParameter("defaultvalue_char6"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char6"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char6"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char6"));
            }
            else if ("COLUMN_CHAR7".equals(col)) {
              String columnValue7 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue7 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue7 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue7 != null) {
                if (!columnValue7.equals(requestMap.getParameter("labelname_char7"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue7", columnValue7);
                   characterJson.put("labelname_char7",requestMap.getParameter("labelname_char7"));
                }
              }
              else{
                   characterJson.put("columnValue7", "");
                   characterJson.put("labelname_char7",requestMap.getParameter("labelname_char7"));
               }
              if (descValue7 != null) {
                if (!descValue7.equals(requestMap.getParameter("description_char7"))){
                   characterJson.put("descValue7", descValue7);
                   characterJson.put("description_char7",requestMap.getParameter("description_char7"));
                }
              }
              else{
                   characterJson.put("descValue7", "");
                   characterJson.put("description_char7",requestMap.getParameter("description_char7"));
               }
              if (defaultValue7 != null) {
                if (!defaultValue7.equals(requestMap.getParameter("defaultvalue_char7"))){
                   characterJson.put("defaultValue7", defaultValue7);
                   characterJson.put("defaultvalue_char7",requestMap.getParameter("defaultvalue_char7"));
                }
              }
              else{
                   characterJson.put("defaultValue7", "");
                   characterJson.put("defaultvalue_char7",requestMap.getParameter("defaultvalue_char7"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char7"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char7"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char7"));
            }
            else if ("COLUMN_CHAR8".equals(col)) {
              String columnValue8 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue8 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue8 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue8 != null) {
                if (!columnValue8.equals(requestMap.getParameter("labelname_char8"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue8", columnValue8);
                   characterJson.put("labelname_char8",requestMap.getParameter("labelname_char8"));
                }
              }
              else{
                   characterJson.put("columnValue8", "");
                   characterJson.put("labelname_char8",requestMap.getParameter("labelname_char8"));
               }
              if (descValue8 != null) {
                if (!descValue8.equals(requestMap.getParameter("description_char8"))){
                   characterJson.put("descValue8", descValue8);
                   characterJson.put("description_char8",requestMap.getParameter("description_char8"));
                }
              }
              else{
                   characterJson.put("descValue8", "");
                   characterJson.put("description_char8",requestMap.getParameter("description_char8"));
               }
              if (defaultValue8 != null) {
                if (!defaultValue8.equals(requestMap.getParameter("defaultvalue_char8"))){
                   characterJson.put("defaultValue8", defaultValue8);
                   characterJson.put("defaultvalue_char8",requestMap.getParameter("defaultvalue_char8"));
                }
              }
              else{
                   characterJson.put("defaultValue8", "");
                   characterJson.put("defaultvalue_char8",requestMap.getParameter("defaultvalue_char8"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char8"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char8"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char8"));
            }
            else if ("COLUMN_CHAR9".equals(col)) {
              String columnValue9 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue9 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue9 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue9 != null) {
                if (!columnValue9.equals(requestMap.getParameter("labelname_char9"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue9", columnValue9);
                   characterJson.put("labelname_char9",requestMap.getParameter("labelname_char9"));
                }
              }
              else{
                   characterJson.put("columnValue9", "");
                   characterJson.put("labelname_char9",requestMap.getParameter("labelname_char9"));
               }
              if (descValue9 != null) {
                if (!descValue9.equals(requestMap.getParameter("description_char9"))){
                   characterJson.put("descValue9", descValue9);
                   characterJson.put("description_char9",requestMap.getParameter("description_char9"));
                }
              }
              else{
                   characterJson.put("descValue9", "");
                   characterJson.put("description_char9",requestMap.getParameter("description_char9"));
               }
              if (defaultValue9 != null) {
                if (!defaultValue9.equals(requestMap.getParameter("defaultvalue_char9"))){
                   characterJson.put("defaultValue9", defaultValue9);
                   characterJson.put("defaultvalue_char9",requestMap.getParameter("defaultvalue_char9"));
                }
              }
              else{
                   characterJson.put("defaultValue9", "");
                   characterJson.put("defaultvalue_char9",requestMap.getParameter("defaultvalue_char9"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char9"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char9"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char9"));
            }
            else if ("COLUMN_LONG1".equals(col)) {
              // Numeric slots use a running index across all field types rather than the slot
              // number. COLUMN_LONG1 maps to 10, so the request parameter "labelname_long1" is
              // recorded under "labelname_long10". LONG2 to LONG4 map to 11 to 13.
              String columnValue10 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue10 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue10 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
                if (columnValue10 != null) {
                  if (!columnValue10.equals(requestMap.getParameter("labelname_long1"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   numericJson.put("columnValue10", columnValue10);
                   // The JSON key and the request parameter name differ here: "labelname_long10"
                   // is the key, and "labelname_long1" is the parameter read. Consumers of
                   // numericJson must use the indexed keys.
                   numericJson.put("labelname_long10",requestMap.getParameter("labelname_long1"));
                  }
                }
                else{
                   numericJson.put("columnValue10", "");
                   numericJson.put("labelname_long10",requestMap.getParameter("labelname_long1"));
               }
                if (descValue10 != null) {
                  if (!descValue10.equals(requestMap.getParameter("description_long1"))){
                   numericJson.put("descValue10", descValue10);
                   numericJson.put("description_long10",requestMap.getParameter("description_long1"));
                  }
                }
                else{
                   numericJson.put("descValue10", "");
                   numericJson.put("description_long10",requestMap.getParameter("description_long1"));
               }
                if (defaultValue10 != null) {
                  if (!defaultValue10.equals(requestMap.getParameter("defaultvalue_long1"))){
                   numericJson.put("defaultValue10", defaultValue10);
                   numericJson.put("defaultvalue_long10",requestMap.getParameter("defaultvalue_long1"));
                  }
                }
                else{
                   numericJson.put("defaultValue10", "");
                   numericJson.put("defaultvalue_long10",requestMap.getParameter("defaultvalue_long1"));
               }
                // As with the character slots, all three columns are overwritten unconditionally
                // from the request.
                row.set("DESCRIPTION", requestMap.getParameter("description_long1"));
                row.set("LABELNAME", requestMap.getParameter("labelname_long1"));
                row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_long1"));
            }
            else if ("COLUMN_LONG2".equals(col)) {
              String columnValue11 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue11 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue11 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
                if (columnValue11 != null) {
                  if (!columnValue11.equals(requestMap.getParameter("labelname_long2"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   numericJson.put("columnValue11", columnValue11);
                   numericJson.put("labelname_long11",requestMap.getParameter("labelname_long2"));
                  }
                }
                else{
                   numericJson.put("columnValue11", "");
                   numericJson.put("labelname_long11",requestMap.getParameter("labelname_long2"));
               }
                if (descValue11 != null) {
                  if (!descValue11.equals(requestMap.getParameter("description_long2"))){
                   numericJson.put("descValue11", descValue11);
                   numericJson.put("description_long11",requestMap.getParameter("description_long2"));
                  }
                }
                else{
                   numericJson.put("descValue11", "");
                   numericJson.put("description_long11",requestMap.getParameter("description_long2"));
               }
                if (defaultValue11 != null) {
                  if (!defaultValue11.equals(requestMap.getParameter("defaultvalue_long2"))){
                   numericJson.put("defaultValue11", defaultValue11);
                   numericJson.put("defaultvalue_long11",requestMap.getParameter("defaultvalue_long2"));
                  }
                }
                else{
                   numericJson.put("defaultValue11", "");
                   numericJson.put("defaultvalue_long11",requestMap.getParameter("defaultvalue_long2"));
               }
                row.set("DESCRIPTION", requestMap.getParameter("description_long2"));
                row.set("LABELNAME", requestMap.getParameter("labelname_long2"));
                row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_long2"));
            }
            else if ("COLUMN_LONG3".equals(col)) {
              String columnValue12 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue12 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue12 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
                if (columnValue12 != null) {
                  if (!columnValue12.equals(requestMap.getParameter("labelname_long3"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   numericJson.put("columnValue12", columnValue12);
                   numericJson.put("labelname_long12",requestMap.getParameter("labelname_long3"));
                  }
                }
                else{
                   numericJson.put("columnValue12", "");
                   numericJson.put("labelname_long12",requestMap.getParameter("labelname_long3"));
               }
                if (descValue12 != null) {
                  if (!descValue12.equals(requestMap.getParameter("description_long3"))){
                   numericJson.put("descValue12", descValue12);
                   numericJson.put("description_long12",requestMap.getParameter("description_long3"));
                  }
                }
                else{
                   numericJson.put("descValue12", "");
                   numericJson.put("description_long12",requestMap.getParameter("description_long3"));
               }
                if (defaultValue12 != null) {
                  if (!defaultValue12.equals(requestMap.getParameter("defaultvalue_long3"))){
                   numericJson.put("defaultValue12", defaultValue12);
                   numericJson.put("defaultvalue_long12",requestMap.getParameter("defaultvalue_long3"));
                  }
                }
                else{
                   numericJson.put("defaultValue12", "");
                   numericJson.put("defaultvalue_long12",requestMap.getParameter("defaultvalue_long3"));
               }
                row.set("DESCRIPTION", requestMap.getParameter("description_long3"));
                row.set("LABELNAME", requestMap.getParameter("labelname_long3"));
                row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_long3"));
            }
            else if ("COLUMN_LONG4".equals(col)) {
              String columnValue13 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue13 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue13 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
                if (columnValue13 != null) {
                  if (!columnValue13.equals(requestMap.getParameter("labelname_long4"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   numericJson.put("columnValue13", columnValue13);
                   numericJson.put("labelname_long13",requestMap.getParameter("labelname_long4"));
                  }
                }
                else{
                   numericJson.put("columnValue13", "");
                   numericJson.put("labelname_long13",requestMap.getParameter("labelname_long4"));
               }
                if (descValue13 != null) {
                  if (!descValue13.equals(requestMap.getParameter("description_long4"))){
                   numericJson.put("descValue13", descValue13);
                   numericJson.put("description_long13",requestMap.getParameter("description_long4"));
                  }
                }
                else{
                   numericJson.put("descValue13", "");
                   numericJson.put("description_long13",requestMap.getParameter("description_long4"));
               }
                if (defaultValue13 != null) {
                  if (!defaultValue13.equals(requestMap.getParameter("defaultvalue_long4"))){
                   numericJson.put("defaultValue13", defaultValue13);
                   numericJson.put("defaultvalue_long13",requestMap.getParameter("defaultvalue_long4"));
                  }
                }
                else{
                   numericJson.put("defaultValue13", "");
                   numericJson.put("defaultvalue_long13",requestMap.getParameter("defaultvalue_long4"));
               }
                row.set("DESCRIPTION", requestMap.getParameter("description_long4"));
                row.set("LABELNAME", requestMap.getParameter("labelname_long4"));
                row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_long4"));
            }
            else if ("COLUMN_SCHAR1".equals(col)) {
              // Slots of this type continue the running index. COLUMN_SCHAR1 to SCHAR3 map to 14
              // to 16, for example "labelname_schar14". These rows carry no default value, so
              // DEFAULTVALUE is neither compared nor written.
              String columnValue14 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue14 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue14 != null) {
                if (!columnValue14.equals(requestMap.getParameter("labelname_schar1"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  passwordJson.put("columnValue14", columnValue14);
                  passwordJson.put("labelname_schar14",requestMap.getParameter("labelname_schar1"));
                }
              }
              else{
                   passwordJson.put("columnValue14", "");
                   passwordJson.put("labelname_schar14",requestMap.getParameter("labelname_schar1"));
               }
              if (descValue14 != null) {
                if (!descValue14.equals(requestMap.getParameter("description_schar1"))){
                   passwordJson.put("descValue14", descValue14);
                   passwordJson.put("description_schar14",requestMap.getParameter("description_schar1"));
                }
              }
              else{
                   passwordJson.put("descValue14", "");
                   passwordJson.put("description_schar14",requestMap.getParameter("description_schar1"));
               }
              // Only the description and label are written for this type. Any existing
              // DEFAULTVALUE on the row is left as it was.
              row.set("DESCRIPTION", requestMap.getParameter("description_schar1"));
              row.set("LABELNAME", requestMap.getParameter("labelname_schar1"));
            }
            else if ("COLUMN_SCHAR2".equals(col)) {
              String columnValue15 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue15 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue15 != null) {
                if (!columnValue15.equals(requestMap.getParameter("labelname_schar2"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  passwordJson.put("columnValue15", columnValue15);
                  passwordJson.put("labelname_schar15",requestMap.getParameter("labelname_schar2"));
                }
              }
              else{
                   passwordJson.put("columnValue15", "");
                   passwordJson.put("labelname_schar15",requestMap.getParameter("labelname_schar2"));
               }
              if (descValue15 != null) {
                if (!descValue15.equals(requestMap.getParameter("description_schar2"))){
                   passwordJson.put("descValue15", descValue15);
                   passwordJson.put("description_schar15",requestMap.getParameter("description_schar2"));
                }
              }
              else{
                   passwordJson.put("descValue15", "");
                   passwordJson.put("description_schar15",requestMap.getParameter("description_schar2"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_schar2"));
              row.set("LABELNAME", requestMap.getParameter("labelname_schar2"));
            }
            else if ("COLUMN_SCHAR3".equals(col)) {
              String columnValue16 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue16 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue16 != null) {
                if (!columnValue16.equals(requestMap.getParameter("labelname_schar3"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  passwordJson.put("columnValue16", columnValue16);
                  passwordJson.put("labelname_schar16",requestMap.getParameter("labelname_schar3"));
                }
              }
              else{
                   passwordJson.put("columnValue16", "");
                   passwordJson.put("labelname_schar16",requestMap.getParameter("labelname_schar3"));
               }
              if (descValue16 != null) {
                if (!descValue16.equals(requestMap.getParameter("description_schar3"))){
                   passwordJson.put("descValue16", descValue16);
                   passwordJson.put("description_schar16",requestMap.getParameter("description_schar3"));
                }
              }
              else{
                   passwordJson.put("descValue16", "");
                   passwordJson.put("description_schar16",requestMap.getParameter("description_schar3"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_schar3"));
              row.set("LABELNAME", requestMap.getParameter("labelname_schar3"));
            }
            else if ("COLUMN_DATE1".equals(col)) {
              // Date slots continue the index. COLUMN_DATE1 to DATE4 map to 17 to 20, for example
              // "labelname_date17". Like the previous type, they handle only the label and
              // description.
              String columnValue17 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue17 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue17 != null) {
                if (!columnValue17.equals(requestMap.getParameter("labelname_date1"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  dateJson.put("columnValue17", columnValue17);
                  dateJson.put("labelname_date17",requestMap.getParameter("labelname_date1"));
                }
              }
              else{
                   dateJson.put("columnValue17", "");
                   dateJson.put("labelname_date17",requestMap.getParameter("labelname_date1"));
               }
              if (descValue17 != null) {
                if (!descValue17.equals(requestMap.getParameter("description_date1"))){
                   dateJson.put("descValue17", descValue17);
                   dateJson.put("description_date17",requestMap.getParameter("description_date1"));
                }
              }
              else{
                   dateJson.put("descValue17", "");
                   dateJson.put("description_date17",requestMap.getParameter("description_date1"));
               }
              // DEFAULTVALUE is not touched for date slots.
              row.set("DESCRIPTION", requestMap.getParameter("description_date1"));
              row.set("LABELNAME", requestMap.getParameter("labelname_date1"));
            }
            else if ("COLUMN_DATE2".equals(col)) {
              String columnValue18 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue18 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue18 != null) {
                if (!columnValue18.equals(requestMap.getParameter("labelname_date2"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  dateJson.put("columnValue18", columnValue18);
                  dateJson.put("labelname_date18",requestMap.getParameter("labelname_date2"));
                }
              }
              else{
                   dateJson.put("columnValue18", "");
                   dateJson.put("labelname_date18",requestMap.getParameter("labelname_date2"));
               }
              if (descValue18 != null) {
                if (!descValue18.equals(requestMap.getParameter("description_date2"))){
                   dateJson.put("descValue18", descValue18);
                   dateJson.put("description_date18",requestMap.getParameter("description_date2"));
                }
              }
              else{
                   dateJson.put("descValue18", "");
                   dateJson.put("description_date18",requestMap.getParameter("description_date2"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_date2"));
              row.set("LABELNAME", requestMap.getParameter("labelname_date2"));
            }
            else if ("COLUMN_DATE3".equals(col)) {
              String columnValue19 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue19 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue19 != null) {
                if (!columnValue19.equals(requestMap.getParameter("labelname_date3"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  dateJson.put("columnValue19", columnValue19);
                  dateJson.put("labelname_date19",requestMap.getParameter("labelname_date3"));
                }
              }
              else{
                   dateJson.put("columnValue19", "");
                   dateJson.put("labelname_date19",requestMap.getParameter("labelname_date3"));
               }
              if (descValue19 != null) {
                if (!descValue19.equals(requestMap.getParameter("description_date3"))){
                   dateJson.put("descValue19", descValue19);
                   dateJson.put("description_date19",requestMap.getParameter("description_date3"));
                }
              }
              else{
                   dateJson.put("descValue19", "");
                   dateJson.put("description_date19",requestMap.getParameter("description_date3"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_date3"));
              row.set("LABELNAME", requestMap.getParameter("labelname_date3"));
            }
            else if ("COLUMN_DATE4".equals(col)) {
              String columnValue20 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue20 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue20 != null) {
                if (!columnValue20.equals(requestMap.getParameter("labelname_date4"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  dateJson.put("columnValue20", columnValue20);
                  dateJson.put("labelname_date20",requestMap.getParameter("labelname_date4"));
                }
              }
              else{
                   dateJson.put("columnValue20", "");
                   dateJson.put("labelname_date20",requestMap.getParameter("labelname_date4"));
               }
              if (descValue20 != null) {
                if (!descValue20.equals(requestMap.getParameter("description_date4"))){
                   dateJson.put("descValue20", descValue20);
                   dateJson.put("description_date20",requestMap.getParameter("description_date4"));
                }
              }
              else{
                   dateJson.put("descValue20", "");
                   dateJson.put("description_date20",requestMap.getParameter("description_date4"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_date4"));
              row.set("LABELNAME", requestMap.getParameter("labelname_date4"));
            }
         	// This is a separate if, not part of the else-if chain above. It runs for every row,
         	// but it only acts on file slot names, which match no earlier branch. File fields are
         	// handled only for these two exact table names. Other tables' file rows get no label
         	// or description update and are still passed to updateRow.
         	if(tablename.equals("Ptrx_ResCustAtri") || tablename.equals("Ptrx_AccountCustomAttribute")){
               if ("COLUMN_FILE1".equals(col)){
               	// File slots finish the index. COLUMN_FILE1 to FILE4 map to 21 to 24, for example
               	// "labelname_file21". Only the label and description are compared and written.
               	String columnValue21 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific);
               	String descValue21 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific);
               	if (columnValue21 != null){
               		if (!columnValue21.equals(requestMap.getParameter("labelname_file1"))){
               			// Changes here count toward the "modified" message under the same rule as
               			// the other types.
               			message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
               			fileJson.put("columnValue21", columnValue21);
                                fileJson.put("labelname_file21",requestMap.getParameter("labelname_file1"));
               		}
               	}
               	else{
                           fileJson.put("columnValue21", "");
                           fileJson.put("labelname_file21",requestMap.getParameter("labelname_file1"));
                       }
               	if (descValue21 != null){
               		if (!descValue21.equals(requestMap.getParameter("description_file1"))){
               			fileJson.put("descValue21", descValue21);
                                fileJson.put("description_file21",requestMap.getParameter("description_file1"));
               		}
               	}
                        else{
                           fileJson.put("descValue21", "");
                           fileJson.put("description_file21",requestMap.getParameter("description_file1"));
                       }
               	// As elsewhere, the row takes the submitted values even when nothing differed.
               	row.set("DESCRIPTION",requestMap.getParameter("description_file1"));
               	row.set("LABELNAME",requestMap.getParameter("labelname_file1"));
               	}
                else if ("COLUMN_FILE2".equals(col)){
               	String columnValue22 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific);
               	String descValue22 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific);
               	if (columnValue22 != null){
               		if (!columnValue22.equals(requestMap.getParameter("labelname_file2"))){
               			message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
               			fileJson.put("columnValue22", columnValue22);
                                fileJson.put("labelname_file22",requestMap.getParameter("labelname_file2"));
               		}
               	}
                        else{
                           fileJson.put("columnValue22", "");
                           fileJson.put("labelname_file22",requestMap.getParameter("labelname_file2"));
                       }
               	if (descValue22 != null){
               		if (!descValue22.equals(requestMap.getParameter("description_file2"))){
               			fileJson.put("descValue22", descValue22);
                                fileJson.put("description_file22",requestMap.getParameter("description_file2"));
               		}
               	}
                        else{
                           fileJson.put("descValue22", "");
                           fileJson.put("description_file22",requestMap.getParameter("description_file2"));
                       }
               	row.set("DESCRIPTION",requestMap.getParameter("description_file2"));
               	row.set("LABELNAME",requestMap.getParameter("labelname_file2"));
               	}
                 else if ("COLUMN_FILE3".equals(col)){
               	String columnValue23 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific);
               	String descValue23 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific);
               	if (columnValue23 != null){
               		if (!columnValue23.equals(requestMap.getParameter("labelname_file3"))){
               			message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
               			fileJson.put("columnValue23", columnValue23);
                                fileJson.put("labelname_file23",requestMap.getParameter("labelname_file3"));
               		}
               	}
                        else{
                           fileJson.put("columnValue23", "");
                           fileJson.put("labelname_file23",requestMap.getParameter("labelname_file3"));
                       }
               	if (descValue23 != null){
               		if (!descValue23.equals(requestMap.getParameter("description_file3"))){
               			fileJson.put("descValue23", descValue23);
                                fileJson.put("description_file23",requestMap.getParameter("description_file3"));
               		}
               	}
                        else{
                           fileJson.put("descValue23", "");
                           fileJson.put("description_file23",requestMap.getParameter("description_file3"));
                       }
               	row.set("DESCRIPTION",requestMap.getParameter("description_file3"));
               	row.set("LABELNAME",requestMap.getParameter("labelname_file3"));
               	}
               else if ("COLUMN_FILE4".equals(col)){
               	String columnValue24 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific);
               	String descValue24 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific);
               	if (columnValue24 != null){
               		if (!columnValue24.equals(requestMap.getParameter("labelname_file4"))){
               			message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
               			fileJson.put("columnValue24", columnValue24);
                                fileJson.put("labelname_file24",requestMap.getParameter("labelname_file4"));
               		}
               	}
                        else{
                           fileJson.put("columnValue24", "");
                           fileJson.put("labelname_file24",requestMap.getParameter("labelname_file4"));
                       }
               	if (descValue24 != null){
               		if (!descValue24.equals(requestMap.getParameter("description_file4"))){
               			fileJson.put("descValue24", descValue24);
                                fileJson.put("description_file24",requestMap.getParameter("description_file4"));
               		}
               	}
                        else{
                           fileJson.put("descValue24", "");
                           fileJson.put("description_file24",requestMap.getParameter("description_file4"));
                       }
               	row.set("DESCRIPTION",requestMap.getParameter("description_file4"));
               	row.set("LABELNAME",requestMap.getParameter("labelname_file4"));
               	}
            }     
               	// Every row from the lookup is passed here, including rows whose COLUMNNAME
               	// matched no branch. Nothing is persisted until PersistenceHandler.update after
               	// the loop.
               	dataObj.updateRow(row);	
            }
            
            // These calls run once per type group after all rows have been processed. They use the
            // same table, DataObject and criteria that loaded the rows, and they are called even
            // when a group recorded no changes.
            enrichJsonWithCurrentColName(characterJson, "char", dataObj, tablename, crit);
            enrichJsonWithCurrentColName(numericJson, "long", dataObj, tablename, crit);
            enrichJsonWithCurrentColName(passwordJson, "schar", dataObj, tablename, crit);
            enrichJsonWithCurrentColName(dateJson, "date", dataObj, tablename, crit);
            enrichJsonWithCurrentColName(fileJson, "file", dataObj, tablename, crit);
                       
            // The two arrays are parallel. Each JSON group is paired with the type key at the same
            // position, so reordering one without the other mislabels the audit text.
            String reason = UserDefinedFields.printReasonForAllTypes(
                new JSONObject[]{characterJson, numericJson, passwordJson, dateJson, fileJson},
                new String[]{"char", "long", "schar", "date", "file"}
            );
                  
                  // An audit entry is written only when the rendered reason is non-null and
                  // non-empty. If no group produced text, the rows are still written but nothing
                  // is audited.
                  if(reason!= null && !reason.isEmpty())
                        PersistenceHandler.resourceAudit("Not Applicable", "Not Applicable", userName, ipAddress, operationType, reason);
                  
        }
        // This runs whether or not the table was present in the DataObject. All row changes made
        // in the loop become persistent only here.
        PersistenceHandler.update(dataObj);
        
        // The message is either the "added" or the "modified" text, chosen by the label rule
        // described at the start of the method.
        return message;
        
    }

}
