/*
 * Builds the JSON descriptors that drive the forms for associating resources with user folders and
 * for listing selected resources. Both form builders look up display names through
 * getResourceNamesList, a query on Ptrx_Resource by id. The association form also embeds the
 * folder list from UserFoldersController for the given user, ids and bulk flag.
 * getAccountNamesList does the same name lookup against Ptrx_Account using the LOGINNAME column.
 */
package com.adventnet.passtrix.userfolder;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.usertag.UserFoldersController;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UserResourceAssociateDisassociateFolders {

	private static final Logger LOGGER = Logger.getLogger(UserResourceAssociateDisassociateFolders.class.getName());

	public static JSONObject getAssociateDisassociateResFolderDetails(Long userId,String[] resourceIds, Boolean isBulk) {
		JSONObject formDetails = new JSONObject();
		formDetails.put("viewName", "AssociateDisassociateResFolders");
		formDetails.put("templateName", "associate-resource-to-folders-template");
		formDetails.put("layoutName", "components/associate-resource-to-folders");
		formDetails.put("resourceIdsSet", resourceIds);
		formDetails.put("isBulk", isBulk);
		// The names come from a separate query, so this list may be shorter than resourceIds and
		// does not line up with it by index.
		formDetails.put("resourceName",getResourceNamesList(resourceIds));
		UserFoldersController.Result<ArrayList<JSONObject>> folderDataResult = UserFoldersController.Actions.listFoldersCreatedByUserWithResourceMappedStatus(userId,resourceIds,isBulk);
		// The controller's result is serialized and tagged with the same id array under
		// resourceId, so the folder data carries the ids it was computed for.
		formDetails.put("folderData", folderDataResult.toJSON().put("resourceId", resourceIds));
		return formDetails;
	}

	public static JSONObject getSelectedResourceFolderDetails(String[] resourceIds) throws  Exception {
		JSONObject formDetails = new JSONObject();
		formDetails.put("templateName", "components/subForm");
		formDetails.put("layoutName", "components/selected-resources-list");
		formDetails.put("resourceDetails", getResourceNamesList(resourceIds));
		// Unlike the name lookup, nothing here catches exceptions, so a failing message lookup
		// reaches the caller.
		formDetails.put("description",I18NUserUtil.getMsg("java.userfolder.resource.selectedDescription"));
		return formDetails;
	}

	public static ArrayList<String> getResourceNamesList(String[] resourceIds)
	{
		ArrayList<String> resourceNameList = new ArrayList<String>();
		try {
			// One query matches all the given ids at once. Ids with no resource row add nothing,
			// and names follow the order in which rows come back rather than the order of
			// resourceIds.
			Criteria criteria = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceIds, 8);
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Resource", criteria);
			if (dataObject.containsTable("Ptrx_Resource")) {
				Iterator iterator = dataObject.getRows("Ptrx_Resource");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					String resourceName = (String)row.get("RESOURCENAME");
					resourceNameList.add(resourceName);
				}
			}
		}catch(Exception e){
			// On any failure the names gathered so far are returned, possibly an empty list. The
			// exception itself is not passed to the logger.
			LOGGER.log(Level.FINEST, "Exception occurred while getting the resource names list");
		}
		return resourceNameList;
	}

	public static ArrayList<String> getAccountNamesList(String[] accountIds)
	{
		ArrayList<String> accountNameList = new ArrayList<String>();
		try {
			// Same lookup as getResourceNamesList but against Ptrx_Account, returning login names;
			// a failure yields a partial or empty list.
			Criteria criteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountIds, 8);
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Account", criteria);
			if (dataObject.containsTable("Ptrx_Account")) {
				Iterator iterator = dataObject.getRows("Ptrx_Account");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					String accountName = (String)row.get("LOGINNAME");
					accountNameList.add(accountName);
				}
				}
			}catch(Exception e){
				LOGGER.log(Level.FINEST, "Exception occurred while getting the account names list");
			}
		return accountNameList;
	}

}
