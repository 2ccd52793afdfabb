/*
 * Stores, reads and merges one user's own description for a resource, kept in
 * Ptrx_UserPersonalizedResourceInfo and keyed by user ID and resource ID. getPersonalDescription
 * runs a select for that pair. personalDescriptionModifiedResourceList calls it once for each
 * entry of a resource list and puts any valid description into the entry's "description" field.
 * saveResourcePersonalDescription checks that the user can read the resource, inserts or updates
 * the row using the same user/resource criteria, writes a resource audit entry and returns a JSON
 * status with a flash message.
 */
package com.adventnet.passtrix.resource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPersonalizedResourceInfoUtil
{
private static final Logger LOGGER = Logger.getLogger(UserPersonalizedResourceInfoUtil.class.getName());

	public static String getPersonalDescription(Long resId, Long userId) throws Exception
	{
		// Stays "" when no row matches, so callers get an empty string rather than null for a pair
		// with no description.
		String personalDesc = "";
		SelectQuery personalDescQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserPersonalizedResourceInfo"));
		personalDescQuery.addSelectColumn(new Column("Ptrx_UserPersonalizedResourceInfo", "RESOURCEID"));
		personalDescQuery.addSelectColumn(new Column("Ptrx_UserPersonalizedResourceInfo", "USERID"));
		personalDescQuery.addSelectColumn(new Column("Ptrx_UserPersonalizedResourceInfo", "DESCRIPTION"));
		
		Criteria criteria = new Criteria(new Column("Ptrx_UserPersonalizedResourceInfo", "USERID"), userId, 0).and(new Criteria(new Column("Ptrx_UserPersonalizedResourceInfo", "RESOURCEID"), resId, 0));
		personalDescQuery.setCriteria(criteria);
		DataObject dataObject = PersistenceHandler.persistence.get(personalDescQuery);

		// The table is absent from the result when no row matched; with several matches only the
		// first row's text is used.
		if(dataObject.containsTable("Ptrx_UserPersonalizedResourceInfo")){
			Row personalDescRow = dataObject.getFirstRow("Ptrx_UserPersonalizedResourceInfo");
			personalDesc = personalDescRow.getString("DESCRIPTION");

		}
		return personalDesc;
	}

	public static JSONObject saveResourcePersonalDescription(Long resId, Long userId, String personalDescription, String loginUser, String ipAddress) throws Exception
	{
		JSONObject menuDetails = new JSONObject();
		// The name is fetched before the permission check because every audit call below needs it.
		String resourceName=PersistenceHandler.getResourceName(resId);
		// Needs at least "readonly" access; on refusal a user audit entry is written and null is
		// returned instead of a JSON object, so callers must handle null.
		if(!AuthorizationUtil.isResourceAccessible(userId,"readonly", resId) ){
			String message=I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
			PersistenceHandler.userAudit("System", loginUser, ipAddress, AuditConstants.accessForbidden,message);
			return null;
		}
		try{
			Criteria criteria = new Criteria(new Column("Ptrx_UserPersonalizedResourceInfo", "USERID"), userId, 0).and(new Criteria(new Column("Ptrx_UserPersonalizedResourceInfo", "RESOURCEID"), resId, 0));
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserPersonalizedResourceInfo", criteria);
			// No stored row for this user and resource, so a new row is built and inserted.
			if(dataObject.isEmpty() && !dataObject.containsTable("Ptrx_UserPersonalizedResourceInfo")) {
				Row personalDescRow = new Row("Ptrx_UserPersonalizedResourceInfo");
				personalDescRow.set("RESOURCEID", resId);
				personalDescRow.set("USERID", userId);
				// A null description throws here; the catch below turns that into a "Failure"
				// response.
				personalDescRow.set("DESCRIPTION", personalDescription.trim());
				dataObject.addRow(personalDescRow);
				// The row is saved even when the description is not valid, so clearing a
				// description still leaves a row, audited as a clear.
				PersistenceHandler.update(dataObject);
				if (StringUtil.isValid(personalDescription)) {
					PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceModified, I18NUtil.getMsg("java.resource.personal.description.added"));
					menuDetails.put("Message", "Success");
					menuDetails.put("FlashMessage", I18NUserUtil.getMsg("java.edit.success.personal.description.flash.message"));
				} else {
					PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceModified, I18NUtil.getMsg("java.clear.resource.personal.description"));
					menuDetails.put("Message", "Success");
					menuDetails.put("FlashMessage", I18NUserUtil.getMsg("java.clear.personal.description"));
				}
			}else{
				Row personalDescRow = dataObject.getRow("Ptrx_UserPersonalizedResourceInfo");
				// The old text is read before it is overwritten so the audit can say "modified"
				// (old text was valid) or "added" (it was not).
				String oldPersonalDescription = (String) personalDescRow.get("DESCRIPTION");
				personalDescRow.set("DESCRIPTION", personalDescription.trim());		
				// This only stages the change in the DataObject; it reaches the database at the
				// update call after the audit branches.
				dataObject.updateRow(personalDescRow);
				if (StringUtil.isValid(personalDescription)) {
					if(StringUtil.isValid(oldPersonalDescription)) {
						PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceModified, I18NUtil.getMsg("java.resource.personal.description.modified"));
					}else {
						PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceModified,I18NUtil.getMsg("java.resource.personal.description.added") );
					}
					menuDetails.put("Message", "Success");
					menuDetails.put("FlashMessage", I18NUserUtil.getMsg("java.edit.success.personal.description.flash.message"));
				}else {
					PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"),loginUser,ipAddress,AuditConstants.resourceModified,I18NUtil.getMsg("java.clear.resource.personal.description"));
					menuDetails.put("Message", "Success");
					menuDetails.put("FlashMessage", I18NUserUtil.getMsg("java.clear.personal.description"));
				}
				// Saved after the audit entry, so if this update throws, the audit entry already
				// exists while the caller gets "Failure".
				PersistenceHandler.update(dataObject);
			}
		}catch(Exception e) {
			// Any exception on either path ends here, replacing earlier keys with "Failure" and
			// the failure flash message.
			menuDetails.put("FlashMessage", I18NUserUtil.getMsg("java.edit.failed.personal.description.flash.message"));
			menuDetails.put("Message", "Failure");
			LOGGER.log(Level.SEVERE, "Exception occurred while saving resource personal description");
		}
		return menuDetails;	
	}

	/**
	 * Changes the entries of resourceListObj's "data" array in place and returns the same object,
	 * running one query per entry; "description" is replaced only when the stored personal text is
	 * valid, otherwise the entry is left as is.
	 */
	public static JSONObject  personalDescriptionModifiedResourceList(Long userId, JSONObject resourceListObj) throws Exception
	{
		JSONArray resourceListJSONArray = new JSONArray();
		try {
			// A missing "data" key, a non-array value or an entry without "id" throws into the
			// catch, which returns the object with any earlier entries already changed.
			resourceListJSONArray = (JSONArray) resourceListObj.get("data");
			if (null != resourceListJSONArray && !resourceListJSONArray.isEmpty()) {
				for (int i = 0; i < resourceListJSONArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) resourceListJSONArray.get(i);
					Long resId = jsonObject.getLong("id");
					String personalResDesc = getPersonalDescription(resId, userId);
					if (StringUtil.isValid(personalResDesc))
						jsonObject.put("description", personalResDesc);

				}
			}
		}catch(Exception exp) {
			LOGGER.log(Level.SEVERE, "Exception occurred while modifying the resource personal description");
		}
		return resourceListObj;		
	}
}
