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
 * Saves edits to the label, description and default value of user-defined field rows, and records
 * what changed in one audit entry.
 */
public class UserDefinedFields {

    /**
     * Rewrites LABELNAME, DESCRIPTION and DEFAULTVALUE of every matching row in tableName from
     * request parameters named after the row's COLUMNNAME. For example, COLUMN_CHAR3 reads
     * labelname_char3, description_char3 and defaultvalue_char3. Old and new values are collected
     * into five JSON objects, one per field type, and turned into a single audit reason. Returns
     * the localized "modified" text when some stored label differed from the submitted one,
     * otherwise the "added" text.
     */
    public static String updateCustomFieldTableForResourceAccount(String tableName,HttpServletRequest requestMap,boolean isUserSpecific, Long accountId) throws Exception{
		boolean isResourceAdditionalField = false;
		// This is a substring test, so any table name containing the resource table name gets the
		// resource audit type. The file-field check further down uses exact names instead.
		if(tableName.contains("Ptrx_ResCustAtri")) {
			isResourceAdditionalField = true;
		}
		String operationType;
		if(isResourceAdditionalField) {
			operationType = AuditConstants.resAdditionalFieldModified;
		} else {
			operationType = AuditConstants.accAdditionalFieldModified;
		}
		JSONObject characterJson = new JSONObject();
		JSONObject numericJson = new JSONObject();
		JSONObject passwordJson = new JSONObject();
		JSONObject dateJson = new JSONObject();
		JSONObject fileJson = new JSONObject();

		Criteria crit = null;
		// Starts as the "added" text. Only a stored, non-null label that differs from the request
		// switches it to "modified". A change to a description or default value alone leaves it as
		// "added".
		String message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_added_successfully");
		Long userId = null;
                // When isUserSpecific is false, userId stays null and is still passed to the getCF
                // helpers for every column.
                if(isUserSpecific){
                    userId = PasstrixliteUtil.getUserId();
                    Column col1 = new Column(tableName,"USERID");
                    crit = new Criteria(col1,userId,0);
                }
                // The two filters are ANDed when both apply. When isUserSpecific is false and
                // accountId is null, crit stays null and getObjects is called with no criteria.
                if(accountId!=null){
                    Column col2 = new Column(tableName,"UDFACCOUNTID");
                    Criteria crit1 = new Criteria(col2,accountId,0);
                    crit = (crit == null) ? crit1 : crit.and(crit1);
                }
		// These are read before any row changes and are used only for the audit entry.
		String userName = PasstrixliteUtil.getUserName(requestMap);
		String ipAddress = ClientUtil.getRemoteHost(requestMap);
                // The same crit is handed to every enrichment call after the loop, so it must keep
                // describing the row set loaded here.
                DataObject dataObj = PersistenceHandler.getObjects(tableName, crit);
		// When the result holds no rows for the table, nothing is changed or audited and the
		// message stays "added". The update at the end still runs.
		if(dataObj.containsTable(tableName)){
			Iterator it = dataObj.getRows(tableName);
			while(it.hasNext()){
				Row row = (Row)it.next();
				// Each row describes one field slot, and COLUMNNAME picks the branch that handles
				// it and the request parameters it reads. A row whose column name matches no
				// branch is passed to updateRow unchanged.
				String col = (String)row.get("COLUMNNAME");
				String description = (String)row.get("DESCRIPTION");
				String defaultValue = (String)row.get("DEFAULTVALUE");
				if("COLUMN_CHAR1".equals(col)){
					// The stored label, description and default value are fetched through the
					// getCF helpers with the same user, account and table as the query. These are
					// the old values the request is compared against.
					String columnValue1 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue1 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue1 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					// The same rule holds for each of the three values. When nothing is stored,
					// the pair is always recorded, with "" as the old value. When something is
					// stored, the pair is recorded only if it differs from the request. A missing
					// request parameter never equals a stored value, so it counts as a change, and
					// null is then written to the row.
					if(columnValue1 != null){
						if(!columnValue1.equals(requestMap.getParameter("labelname_char1"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							// Example: stored label "Owner" and submitted labelname_char1 "Team"
							// give characterJson {"columnValue1":"Owner","labelname_char1":"Team"}
							// and the "modified" message.
							characterJson.put("columnValue1", columnValue1);
							characterJson.put("labelname_char1", (String)requestMap.getParameter("labelname_char1"));
						}    
					}    
					else {
						characterJson.put("columnValue1", "");
						characterJson.put("labelname_char1", (String)requestMap.getParameter("labelname_char1"));
					}    

					// Description differences are recorded for the audit but never change the
					// returned message.
					if(descValue1 != null) {
						if(!descValue1.equals(requestMap.getParameter("description_char1"))) {
							characterJson.put("descValue1", descValue1);
							characterJson.put("description_char1", requestMap.getParameter("description_char1"));
						} 
					} else {
						characterJson.put("descValue1", "");
						characterJson.put("description_char1", requestMap.getParameter("description_char1"));
					}

					// Default values are compared and written only for the char and long slots.
					if(defaultValue1 != null) {
						if(!defaultValue1.equals(requestMap.getParameter("defaultvalue_char1"))) {
							characterJson.put("defaultValue1", defaultValue1);
							characterJson.put("defaultvalue_char1", requestMap.getParameter("defaultvalue_char1"));
						} 
					} else {
						characterJson.put("defaultValue1", "");
						characterJson.put("defaultvalue_char1", requestMap.getParameter("defaultvalue_char1"));
					}
					// The row is overwritten with the request values whether or not anything
					// differed, so every handled slot is rewritten on each save.
					row.set("DESCRIPTION",requestMap.getParameter("description_char1"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char1"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char1"));
				}else if("COLUMN_CHAR2".equals(col)){
					// CHAR2 to CHAR9 repeat the CHAR1 pattern. For char slots the number in the
					// JSON keys equals the request suffix, which is not true of the later types.
					String columnValue2 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue2 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue2 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue2 != null){
						if(!columnValue2.equals(requestMap.getParameter("labelname_char2"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue2", columnValue2);
							characterJson.put("labelname_char2", requestMap.getParameter("labelname_char2"));
						} 
					} 
					else {
						characterJson.put("columnValue2", "");
						characterJson.put("labelname_char2", requestMap.getParameter("labelname_char2"));
					}
					if(descValue2 != null) {
						if(!descValue2.equals(requestMap.getParameter("description_char2"))) {
							characterJson.put("descValue2", descValue2);
							characterJson.put("description_char2", requestMap.getParameter("description_char2"));
						} 
					} else {
						characterJson.put("descValue2", "");
						characterJson.put("description_char2", requestMap.getParameter("description_char2"));
					}

					if(defaultValue2 != null) {
						if(!defaultValue2.equals(requestMap.getParameter("defaultvalue_char2"))) {
							characterJson.put("defaultValue2", defaultValue2);
							characterJson.put("defaultvalue_char2", requestMap.getParameter("defaultvalue_char2"));
						} 
					} else {
						characterJson.put("defaultValue2", "");
						characterJson.put("defaultvalue_char2", requestMap.getParameter("defaultvalue_char2"));
					}	
					row.set("DESCRIPTION",requestMap.getParameter("description_char2"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char2"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char2"));
				}else if("COLUMN_CHAR3".equals(col)){
					String columnValue3 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue3 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue3 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue3 != null){
						if(!columnValue3.equals(requestMap.getParameter("labelname_char3"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue3", columnValue3);
							characterJson.put("labelname_char3", requestMap.getParameter("labelname_char3"));
						} 
					} 
					else {
						characterJson.put("columnValue3", "");
						characterJson.put("labelname_char3", requestMap.getParameter("labelname_char3"));
					}
					if(descValue3 != null) {
						if(!descValue3.equals(requestMap.getParameter("description_char3"))) {
							characterJson.put("descValue3", descValue3);
							characterJson.put("description_char3", requestMap.getParameter("description_char3"));
						} 
					} else {
						characterJson.put("descValue3", "");
						characterJson.put("description_char3", requestMap.getParameter("description_char3"));
					}

					if(defaultValue3 != null) {
						if(!defaultValue3.equals(requestMap.getParameter("defaultvalue_char3"))) {
							characterJson.put("defaultValue3", defaultValue3);
							characterJson.put("defaultvalue_char3", requestMap.getParameter("defaultvalue_char3"));
						} 
					} else {
						characterJson.put("defaultValue3", "");
						characterJson.put("defaultvalue_char3", requestMap.getParameter("defaultvalue_char3"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char3"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char3"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char3"));
				}else if("COLUMN_CHAR4".equals(col)){
					String columnValue4 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue4 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue4 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue4 != null){
						if(!columnValue4.equals(requestMap.getParameter("labelname_char4"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue4", columnValue4);
							characterJson.put("labelname_char4", requestMap.getParameter("labelname_char4"));
						}
					} 
					else {
						characterJson.put("columnValue4", "");
						characterJson.put("labelname_char4", requestMap.getParameter("labelname_char4"));
					}
					if(descValue4 != null) {
						if(!descValue4.equals(requestMap.getParameter("description_char4"))) {
							characterJson.put("descValue4", descValue4);
							characterJson.put("description_char4", requestMap.getParameter("description_char4"));
						}
					} else {
						characterJson.put("descValue4", "");
						characterJson.put("description_char4", requestMap.getParameter("description_char4"));
					}

					if(defaultValue4 != null) {
						if(!defaultValue4.equals(requestMap.getParameter("defaultvalue_char4"))) {
							characterJson.put("defaultValue4", defaultValue4);
							characterJson.put("defaultvalue_char4", requestMap.getParameter("defaultvalue_char4"));
						}
					} else {
						characterJson.put("defaultValue4", "");
						characterJson.put("defaultvalue_char4", requestMap.getParameter("defaultvalue_char4"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char4"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char4"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char4"));
				}else if("COLUMN_CHAR5".equals(col)){
					String columnValue5 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue5 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue5 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue5 != null){
						if(!columnValue5.equals(requestMap.getParameter("labelname_char5"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue5", columnValue5);
							characterJson.put("labelname_char5", requestMap.getParameter("labelname_char5"));
						}
					} 
					else {
						characterJson.put("columnValue5", "");
						characterJson.put("labelname_char5", requestMap.getParameter("labelname_char5"));
					}
					if(descValue5 != null) {
						if(!descValue5.equals(requestMap.getParameter("description_char5"))) {
							characterJson.put("descValue5", descValue5);
							characterJson.put("description_char5", requestMap.getParameter("description_char5"));
						}
					} else {
						characterJson.put("descValue5", "");
						characterJson.put("description_char5", requestMap.getParameter("description_char5"));
					}

					if(defaultValue5 != null) {
						if(!defaultValue5.equals(requestMap.getParameter("defaultvalue_char5"))) {
							characterJson.put("defaultValue5", defaultValue5);
							characterJson.put("defaultvalue_char5", requestMap.getParameter("defaultvalue_char5"));
						}
					} else {
						characterJson.put("defaultValue5", "");
						characterJson.put("defaultvalue_char5", requestMap.getParameter("defaultvalue_char5"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char5"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char5"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char5"));
				}
				else if("COLUMN_CHAR6".equals(col)){
					String columnValue6 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue6 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue6 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue6 != null){
						if(!columnValue6.equals(requestMap.getParameter("labelname_char6"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue6", columnValue6);
							characterJson.put("labelname_char6", requestMap.getParameter("labelname_char6"));
						}
					} 
					else {
						characterJson.put("columnValue6", "");
						characterJson.put("labelname_char6", requestMap.getParameter("labelname_char6"));
					}

					if(descValue6 != null) {
						if(!descValue6.equals(requestMap.getParameter("description_char6"))) {
							characterJson.put("descValue6", descValue6);
							characterJson.put("description_char6", requestMap.getParameter("description_char6"));
						}
					} else {
						characterJson.put("descValue6", "");
						characterJson.put("description_char6", requestMap.getParameter("description_char6"));
					}

					if(defaultValue6 != null) {
						if(!defaultValue6.equals(requestMap.getParameter("defaultvalue_char6"))) {
							characterJson.put("defaultValue6", defaultValue6);
							characterJson.put("defaultvalue_char6", requestMap.getParameter("defaultvalue_char6"));
						}
					} else {
						characterJson.put("defaultValue6", "");
						characterJson.put("defaultvalue_char6", requestMap.getParameter("defaultvalue_char6"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char6"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char6"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char6"));
				}
				else if("COLUMN_CHAR7".equals(col)){
					String columnValue7 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue7 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue7 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue7 != null){
						if(!columnValue7.equals(requestMap.getParameter("labelname_char7"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue7", columnValue7);
							characterJson.put("labelname_char7", requestMap.getParameter("labelname_char7"));
						}
					} 
					else {
						characterJson.put("columnValue7", "");
						characterJson.put("labelname_char7", requestMap.getParameter("labelname_char7"));
					}
					if(descValue7 != null) {
						if(!descValue7.equals(requestMap.getParameter("description_char7"))) {
							characterJson.put("descValue7", descValue7);
							characterJson.put("description_char7", requestMap.getParameter("description_char7"));
						}
					} else {
						characterJson.put("descValue7", "");
						characterJson.put("description_char7", requestMap.getParameter("description_char7"));
					}

					if(defaultValue7 != null) {
						if(!defaultValue7.equals(requestMap.getParameter("defaultvalue_char7"))) {
							characterJson.put("defaultValue7", defaultValue7);
							characterJson.put("defaultvalue_char7", requestMap.getParameter("defaultvalue_char7"));
						}
					} else {
						characterJson.put("defaultValue7", "");
						characterJson.put("defaultvalue_char7", requestMap.getParameter("defaultvalue_char7"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char7"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char7"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char7"));
				}
				else if("COLUMN_CHAR8".equals(col)){
					String columnValue8 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue8 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue8 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue8 != null){
						if(!columnValue8.equals(requestMap.getParameter("labelname_char8"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue8", columnValue8);
							characterJson.put("labelname_char8", requestMap.getParameter("labelname_char8"));
						}
					} 
					else {
						characterJson.put("columnValue8", "");
						characterJson.put("labelname_char8", requestMap.getParameter("labelname_char8"));
					}
					if(descValue8 != null) {
						if(!descValue8.equals(requestMap.getParameter("description_char8"))) {
							characterJson.put("descValue8", descValue8);
							characterJson.put("description_char8", requestMap.getParameter("description_char8"));
						}
					} else {
						characterJson.put("descValue8", "");
						characterJson.put("description_char8", requestMap.getParameter("description_char8"));
					}

					if(defaultValue8 != null) {
						if(!defaultValue8.equals(requestMap.getParameter("defaultvalue_char8"))) {
							characterJson.put("defaultValue8", defaultValue8);
							characterJson.put("defaultvalue_char8", requestMap.getParameter("defaultvalue_char8"));
						}
					} else {
						characterJson.put("defaultValue8", "");
						characterJson.put("defaultvalue_char8", requestMap.getParameter("defaultvalue_char8"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char8"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char8"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char8"));
				}
				else if("COLUMN_CHAR9".equals(col)){
					String columnValue9 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue9 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue9 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue9 != null){
						if(!columnValue9.equals(requestMap.getParameter("labelname_char9"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue9", columnValue9);
							characterJson.put("labelname_char9", requestMap.getParameter("labelname_char9"));
						}
					} 
					else {
						characterJson.put("columnValue9", "");
						characterJson.put("labelname_char9", requestMap.getParameter("labelname_char9"));
					}
					if(descValue9 != null) {
						if(!descValue9.equals(requestMap.getParameter("description_char9"))) {
							characterJson.put("descValue9", descValue9);
							characterJson.put("description_char9", requestMap.getParameter("description_char9"));
						}
					} else {
						characterJson.put("descValue9", "");
						characterJson.put("description_char9", requestMap.getParameter("description_char9"));
					}

					if(defaultValue9 != null) {
						if(!defaultValue9.equals(requestMap.getParameter("defaultvalue_char9"))) {
							characterJson.put("defaultValue9", defaultValue9);
							characterJson.put("defaultvalue_char9", requestMap.getParameter("defaultvalue_char9"));
						}
					} else {
						characterJson.put("defaultValue9", "");
						characterJson.put("defaultvalue_char9", requestMap.getParameter("defaultvalue_char9"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char9"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char9"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char9"));
				}
				else if("COLUMN_LONG1".equals(col)){
					// Numeric slots are keyed by a running number. COLUMN_LONG1 reads
					// labelname_long1 but stores its pair under columnValue10 and
					// labelname_long10, and LONG2 to LONG4 use 11 to 13. The enrichment and reason
					// calls below receive these keys, so renumbering here changes what they see.
					String columnValue10 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue10 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue10 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue10 != null){
						if(!columnValue10.equals(requestMap.getParameter("labelname_long1"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							numericJson.put("columnValue10", columnValue10);
							// Example: stored label "Port" and submitted labelname_long1 "Port no"
							// give numericJson {"columnValue10":"Port","labelname_long10":"Port
							// no"}.
							numericJson.put("labelname_long10", requestMap.getParameter("labelname_long1"));
						}
					} 
					else {
						numericJson.put("columnValue10", "");
						numericJson.put("labelname_long10", requestMap.getParameter("labelname_long1"));
					}
					if(descValue10 != null) {
						if(!descValue10.equals(requestMap.getParameter("description_long1"))) {
							numericJson.put("descValue10", descValue10);
							numericJson.put("description_long10", requestMap.getParameter("description_long1"));
						}
					} else {
						numericJson.put("descValue10", "");
						numericJson.put("description_long10", requestMap.getParameter("description_long1"));
					}

					if(defaultValue10 != null) {
						if(!defaultValue10.equals(requestMap.getParameter("defaultvalue_long1"))) {
							numericJson.put("defaultValue10", defaultValue10);
							numericJson.put("defaultvalue_long10", requestMap.getParameter("defaultvalue_long1"));
						}
					} else {
						numericJson.put("defaultValue10", "");
						numericJson.put("defaultvalue_long10", requestMap.getParameter("defaultvalue_long1"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_long1"));
					row.set("LABELNAME",requestMap.getParameter("labelname_long1"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_long1"));
				}
				else if("COLUMN_LONG2".equals(col)){
					String columnValue11 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue11 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue11 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue11 != null){
						if(!columnValue11.equals(requestMap.getParameter("labelname_long2"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							numericJson.put("columnValue11", columnValue11);
							numericJson.put("labelname_long11", requestMap.getParameter("labelname_long2"));
						}
					} 
					else {
						numericJson.put("columnValue11", "");
						numericJson.put("labelname_long11", requestMap.getParameter("labelname_long2"));
					}
					if(descValue11 != null) {
						if(!descValue11.equals(requestMap.getParameter("description_long2"))) {
							numericJson.put("descValue11", descValue11);
							numericJson.put("description_long11", requestMap.getParameter("description_long2"));
						}
					} else {
						numericJson.put("descValue11", "");
						numericJson.put("description_long11", requestMap.getParameter("description_long2"));
					}

					if(defaultValue11 != null) {
						if(!defaultValue11.equals(requestMap.getParameter("defaultvalue_long2"))) {
							numericJson.put("defaultValue11", defaultValue11);
							numericJson.put("defaultvalue_long11", requestMap.getParameter("defaultvalue_long2"));
						}
					} else {
						numericJson.put("defaultValue11", "");
						numericJson.put("defaultvalue_long11", requestMap.getParameter("defaultvalue_long2"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_long2"));
					row.set("LABELNAME",requestMap.getParameter("labelname_long2"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_long2"));
				}
				else if("COLUMN_LONG3".equals(col)){
					String columnValue12 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue12 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue12 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue12 != null){
						if(!columnValue12.equals(requestMap.getParameter("labelname_long3"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							numericJson.put("columnValue12", columnValue12);
							numericJson.put("labelname_long12", requestMap.getParameter("labelname_long3"));
						}
					} 
					else {
						numericJson.put("columnValue12", "");
						numericJson.put("labelname_long12", requestMap.getParameter("labelname_long3"));
					}
					if(descValue12 != null) {
						if(!descValue12.equals(requestMap.getParameter("description_long3"))) {
							numericJson.put("descValue12", descValue12);
							numericJson.put("description_long12", requestMap.getParameter("description_long3"));
						}
					} else {
						numericJson.put("descValue12", "");
						numericJson.put("description_long12", requestMap.getParameter("description_long3"));
					}

					if(defaultValue12 != null) {
						if(!defaultValue12.equals(requestMap.getParameter("defaultvalue_long3"))) {
							numericJson.put("defaultValue12", defaultValue12);
							numericJson.put("defaultvalue_long12", requestMap.getParameter("defaultvalue_long3"));
						}
					} else {
						numericJson.put("defaultValue12", "");
						numericJson.put("defaultvalue_long12", requestMap.getParameter("defaultvalue_long3"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_long3"));
					row.set("LABELNAME",requestMap.getParameter("labelname_long3"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_long3"));
				}
				else if("COLUMN_LONG4".equals(col)){
					String columnValue13 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue13 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue13 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue13 != null){
						if(!columnValue13.equals(requestMap.getParameter("labelname_long4"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							numericJson.put("columnValue13", columnValue13);
							numericJson.put("labelname_long13", requestMap.getParameter("labelname_long4"));
						}
					} 
					else {
						numericJson.put("columnValue13", "");
						numericJson.put("labelname_long13", requestMap.getParameter("labelname_long4"));
					}
					if(descValue13 != null) {
						if(!descValue13.equals(requestMap.getParameter("description_long4"))) {
							numericJson.put("descValue13", descValue13);
							numericJson.put("description_long13", requestMap.getParameter("description_long4"));
						}
					} else {
						numericJson.put("descValue13", "");
						numericJson.put("description_long13", requestMap.getParameter("description_long4"));
					}

					if(defaultValue13 != null) {
						if(!defaultValue13.equals(requestMap.getParameter("defaultvalue_long4"))) {
							numericJson.put("defaultValue13", defaultValue13);
							numericJson.put("defaultvalue_long13", requestMap.getParameter("defaultvalue_long4"));
						}
					} else {
						numericJson.put("defaultValue13", "");
						numericJson.put("defaultvalue_long13", requestMap.getParameter("defaultvalue_long4"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_long4"));
					row.set("LABELNAME",requestMap.getParameter("labelname_long4"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_long4"));
				}
				else if("COLUMN_SCHAR1".equals(col)){
					// The schar slots are collected in passwordJson under keys 14 to 16. Unlike
					// the char and long slots, they never compare or write DEFAULTVALUE.
					String columnValue14 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue14 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue14 != null){
						if(!columnValue14.equals(requestMap.getParameter("labelname_schar1"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							passwordJson.put("columnValue14", columnValue14);
							passwordJson.put("labelname_schar14", requestMap.getParameter("labelname_schar1"));
						}
					} 
					else {
							passwordJson.put("columnValue14", "");
							passwordJson.put("labelname_schar14", requestMap.getParameter("labelname_schar1"));
					}
					if(descValue14 != null) {
						if(!descValue14.equals(requestMap.getParameter("description_schar1"))) {
							passwordJson.put("descValue14", descValue14);
							passwordJson.put("description_schar14", requestMap.getParameter("description_schar1"));
						}
					} else {
							passwordJson.put("descValue14", "");
							passwordJson.put("description_schar14", requestMap.getParameter("description_schar1"));
					}
					row.set("DESCRIPTION",requestMap.getParameter("description_schar1"));
					row.set("LABELNAME",requestMap.getParameter("labelname_schar1"));
				}
				else if("COLUMN_SCHAR2".equals(col)){
					String columnValue15 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue15 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue15 != null){
						if(!columnValue15.equals(requestMap.getParameter("labelname_schar2"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							passwordJson.put("columnValue15", columnValue15);
							passwordJson.put("labelname_schar15", requestMap.getParameter("labelname_schar2"));
						}
					} 
					else {
							passwordJson.put("columnValue15", "");
							passwordJson.put("labelname_schar15", requestMap.getParameter("labelname_schar2"));
					}
					if(descValue15 != null) {
						if(!descValue15.equals(requestMap.getParameter("description_schar2"))) {
							passwordJson.put("descValue15", descValue15);
							passwordJson.put("description_schar15", requestMap.getParameter("description_schar2"));
						}
					} else {
							passwordJson.put("descValue15", "");
							passwordJson.put("description_schar15", requestMap.getParameter("description_schar2"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_schar2"));
					row.set("LABELNAME",requestMap.getParameter("labelname_schar2"));
				}
				else if("COLUMN_SCHAR3".equals(col)){
					String columnValue16 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue16 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue16 != null){
						if(!columnValue16.equals(requestMap.getParameter("labelname_schar3"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							passwordJson.put("columnValue16", columnValue16);
							passwordJson.put("labelname_schar16", requestMap.getParameter("labelname_schar3"));
						}
					} 
					else {
							passwordJson.put("columnValue16", "");
							passwordJson.put("labelname_schar16", requestMap.getParameter("labelname_schar3"));
					}
					if(descValue16 != null) {
						if(!descValue16.equals(requestMap.getParameter("description_schar3"))) {
							passwordJson.put("descValue16", descValue16);
							passwordJson.put("description_schar16", requestMap.getParameter("description_schar3"));
						}
					} else {
							passwordJson.put("descValue16", "");
							passwordJson.put("description_schar16", requestMap.getParameter("description_schar3"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_schar3"));
					row.set("LABELNAME",requestMap.getParameter("labelname_schar3"));
				}
				else if("COLUMN_DATE1".equals(col)){
					// Date slots use keys 17 to 20 and also leave DEFAULTVALUE untouched.
					String columnValue17 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue17 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue17 != null){
						if(!columnValue17.equals(requestMap.getParameter("labelname_date1"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							dateJson.put("columnValue17", columnValue17);
							dateJson.put("labelname_date17", requestMap.getParameter("labelname_date1"));
						}
					} 
					else {
							dateJson.put("columnValue17", "");
							dateJson.put("labelname_date17", requestMap.getParameter("labelname_date1"));
					}
					if(descValue17 != null) {
						if(!descValue17.equals(requestMap.getParameter("description_date1"))) {
							dateJson.put("descValue17", descValue17);
							dateJson.put("description_date17", requestMap.getParameter("description_date1"));
						}
					} else {
							dateJson.put("descValue17", "");
							dateJson.put("description_date17", requestMap.getParameter("description_date1"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_date1"));
					row.set("LABELNAME",requestMap.getParameter("labelname_date1"));
				}
				else if("COLUMN_DATE2".equals(col)){
					String columnValue18 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue18 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue18 != null){
						if(!columnValue18.equals(requestMap.getParameter("labelname_date2"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							dateJson.put("columnValue18", columnValue18);
							dateJson.put("labelname_date18", requestMap.getParameter("labelname_date2"));
						}
					} 
					else {
							dateJson.put("columnValue18", "");
							dateJson.put("labelname_date18", requestMap.getParameter("labelname_date2"));
					}
					if(descValue18 != null) {
						if(!descValue18.equals(requestMap.getParameter("description_date2"))) {
							dateJson.put("descValue18", descValue18);
							dateJson.put("description_date18", requestMap.getParameter("description_date2"));
						}
					} else {
							dateJson.put("descValue18", "");
							dateJson.put("description_date18", requestMap.getParameter("description_date2"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_date2"));
					row.set("LABELNAME",requestMap.getParameter("labelname_date2"));
				}
				else if("COLUMN_DATE3".equals(col)){
					String columnValue19 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue19 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue19 != null){
						if(!columnValue19.equals(requestMap.getParameter("labelname_date3"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							dateJson.put("columnValue19", columnValue19);
							dateJson.put("labelname_date19", requestMap.getParameter("labelname_date3"));
						}
					} 
					else {
							dateJson.put("columnValue19", "");
							dateJson.put("labelname_date19", requestMap.getParameter("labelname_date3"));
					}
					if(descValue19 != null) {
						if(!descValue19.equals(requestMap.getParameter("description_date3"))) {
							dateJson.put("descValue19", descValue19);
							dateJson.put("description_date19", requestMap.getParameter("description_date3"));
						}
					} else {
							dateJson.put("descValue19", "");
							dateJson.put("description_date19", requestMap.getParameter("description_date3"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_date3"));
					row.set("LABELNAME",requestMap.getParameter("labelname_date3"));
				}
				else if("COLUMN_DATE4".equals(col)){
					String columnValue20 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue20 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue20 != null){
						if(!columnValue20.equals(requestMap.getParameter("labelname_date4"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							dateJson.put("columnValue20", columnValue20);
							dateJson.put("labelname_date20", requestMap.getParameter("labelname_date4"));
						}
					} 
					else {
							dateJson.put("columnValue20", "");
							dateJson.put("labelname_date20", requestMap.getParameter("labelname_date4"));
					}
					if(descValue20 != null) {
						if(!descValue20.equals(requestMap.getParameter("description_date4"))) {
							dateJson.put("descValue20", descValue20);
							dateJson.put("description_date20", requestMap.getParameter("description_date4"));
						}
					} else {
							dateJson.put("descValue20", "");
							dateJson.put("description_date20", requestMap.getParameter("description_date4"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_date4"));
					row.set("LABELNAME",requestMap.getParameter("labelname_date4"));

				}
				// File slots are handled only for these two exact table names. This is a separate
				// if, not part of the chain above. Because no file column name matches an earlier
				// branch, at most one branch still runs per row.
				if(tableName.equals("Ptrx_ResCustAtri") || tableName.equals("Ptrx_AccountCustomAttribute")) {
					if("COLUMN_FILE1".equals(col)){
						// File slots use keys 21 to 24 and leave DEFAULTVALUE untouched.
						String columnValue21 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
						String descValue21 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
						if(columnValue21 != null){
							if(!columnValue21.equals(requestMap.getParameter("labelname_file1"))) {
								message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
								fileJson.put("columnValue21", columnValue21);
								fileJson.put("labelname_file21", requestMap.getParameter("labelname_file1"));
							}
						} 
						else {
								fileJson.put("columnValue21", "");
								fileJson.put("labelname_file21", requestMap.getParameter("labelname_file1"));
						}
						if(descValue21 != null) {
							if(!descValue21.equals(requestMap.getParameter("description_file1"))) {
								fileJson.put("descValue21", descValue21);
								fileJson.put("description_file21", requestMap.getParameter("description_file1"));
							}
						} else {
								fileJson.put("descValue21", "");
								fileJson.put("description_file21", requestMap.getParameter("description_file1"));
						}

						row.set("DESCRIPTION",requestMap.getParameter("description_file1"));
						row.set("LABELNAME",requestMap.getParameter("labelname_file1"));
					}
					else if("COLUMN_FILE2".equals(col)){
						String columnValue22 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
						String descValue22 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
						if(columnValue22 != null){
							if(!columnValue22.equals(requestMap.getParameter("labelname_file2"))) {
								message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
								fileJson.put("columnValue22", columnValue22);
								fileJson.put("labelname_file22", requestMap.getParameter("labelname_file2"));
							}
						} 
						else {
								fileJson.put("columnValue22", "");
								fileJson.put("labelname_file22", requestMap.getParameter("labelname_file2"));
						}
						if(descValue22 != null) {
							if(!descValue22.equals(requestMap.getParameter("description_file2"))) {
								fileJson.put("descValue22", descValue22);
								fileJson.put("description_file22", requestMap.getParameter("description_file2"));
							}
						} else {
								fileJson.put("descValue22", "");
								fileJson.put("description_file22", requestMap.getParameter("description_file2"));
						}

						row.set("DESCRIPTION",requestMap.getParameter("description_file2"));
						row.set("LABELNAME",requestMap.getParameter("labelname_file2"));
					}					
					else if("COLUMN_FILE3".equals(col)){
						String columnValue23 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
						String descValue23 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
						if(columnValue23 != null){
							if(!columnValue23.equals(requestMap.getParameter("labelname_file3"))) {
								message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
								fileJson.put("columnValue23", columnValue23);
								fileJson.put("labelname_file23", requestMap.getParameter("labelname_file3"));
							}
						} 
						else {
								fileJson.put("columnValue23", "");
								fileJson.put("labelname_file23", requestMap.getParameter("labelname_file3"));
						}
						if(descValue23 != null) {
							if(!descValue23.equals(requestMap.getParameter("description_file3"))) {
								fileJson.put("descValue23", descValue23);
								fileJson.put("description_file23", requestMap.getParameter("description_file3"));
							}
						} else {
								fileJson.put("descValue23", "");
								fileJson.put("description_file23", requestMap.getParameter("description_file3"));
						}

						row.set("DESCRIPTION",requestMap.getParameter("description_file3"));
						row.set("LABELNAME",requestMap.getParameter("labelname_file3"));
					}					
					else if("COLUMN_FILE4".equals(col)){
						String columnValue24 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
						String descValue24 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
						if(columnValue24 != null){
							if(!columnValue24.equals(requestMap.getParameter("labelname_file4"))) {
								message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
								fileJson.put("columnValue24", columnValue24);
								fileJson.put("labelname_file24", requestMap.getParameter("labelname_file4"));
							}
						} 
						else {
								fileJson.put("columnValue24", "");
								fileJson.put("labelname_file24", requestMap.getParameter("labelname_file4"));
						}
						if(descValue24 != null) {
							if(!descValue24.equals(requestMap.getParameter("description_file4"))) {
								fileJson.put("descValue24", descValue24);
								fileJson.put("description_file24", requestMap.getParameter("description_file4"));
							}
						} else {
								fileJson.put("descValue24", "");
								fileJson.put("description_file24", requestMap.getParameter("description_file4"));
						}

						row.set("DESCRIPTION",requestMap.getParameter("description_file4"));
						row.set("LABELNAME",requestMap.getParameter("labelname_file4"));
					}
				}
				// Every loaded row is marked for update, including rows no branch matched. Nothing
				// is saved until PersistenceHandler.update at the end.
				dataObj.updateRow(row);
			}
			//Enrich Json object with current Column Name
			enrichJsonWithCurrentColName(characterJson, "char", dataObj, tableName, crit);
			// These calls run after every row has been set, so dataObj already holds the submitted
			// values. Each JSON object is paired with the type suffix whose keys it was filled
			// with above.
			enrichJsonWithCurrentColName(numericJson, "long", dataObj, tableName, crit);
			enrichJsonWithCurrentColName(passwordJson, "schar", dataObj, tableName, crit);
			enrichJsonWithCurrentColName(dateJson, "date", dataObj, tableName, crit);
			enrichJsonWithCurrentColName(fileJson, "file", dataObj, tableName, crit);
			//End enrichment of JSON

			//Create Print Reason from all the JSON data
			String reason = printReasonForAllTypes(new JSONObject[]{characterJson, numericJson, passwordJson, dateJson, fileJson}, new String[]{"char","long","schar","date","file"});
			// No audit entry is written when the reason is null or empty. The audit call comes
			// before the rows are persisted, so it has already been made if the update below
			// throws.
			if(reason != null && !reason.isEmpty()) {
				// The first two arguments are always the fixed "Not Applicable" text. Which table
				// was edited shows only through operationType.
				PersistenceHandler.resourceAudit("Not Applicable","Not Applicable",userName,ipAddress,operationType,reason); //No I18N
			}

		}
        // Runs on every path, including when no rows were loaded. All changes marked by updateRow
        // are saved here in a single call.
        PersistenceHandler.update(dataObj);
        return message;
    }

}
