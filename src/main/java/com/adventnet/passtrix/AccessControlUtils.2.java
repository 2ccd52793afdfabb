package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlUtils {

	// Copies the access control configuration of sourceAssetId onto the account in user, adding the rows to dataObj
	public static DataObject updateAccessControlTables(long accessControlId, long sourceAssetId, Row user, String configureTableName, DataObject dataObj) {

		try {
			DataObject accessControlDO = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);

			Row accessControlRow = null;

			if (accessControlDO.containsTable("Ptrx_AccessControl")) {

				Iterator accessControlIt = accessControlDO.getRows("Ptrx_AccessControl");

				while (accessControlIt.hasNext()) {

					accessControlRow = (Row) accessControlIt.next();

					// A fresh generated id replaces the source id, so the copied row is saved as a
					// new access control instead of overwriting the one it was read from.
					UniqueValueHolder uvh = PersistenceUtil.getUVHValueForColumn("Ptrx_AccessControl","ACCESSCONTROL_ID");
					accessControlRow.set("ACCESSCONTROL_ID", uvh);
					dataObj.addRow(accessControlRow);
				}
			}

			// Only Ptrx_ResourceAccessControl is keyed by RESOURCEID. Any other table name is
			// treated as keyed by ACCOUNTID.
			String columnName = configureTableName.equals("Ptrx_ResourceAccessControl") ? "RESOURCEID" : "ACCOUNTID";

			DataObject accountAccessControlDO = PersistenceHandler.getObjects(configureTableName, columnName, sourceAssetId);

			if (accountAccessControlDO.containsTable(configureTableName)) {

				Iterator accessControlIt = accountAccessControlDO.getRows(configureTableName);

				while (accessControlIt.hasNext()) {
					Row acccountAccessControlRow = (Row) accessControlIt.next();
					// Every later table copies this id from accessControlRow, so those steps
					// depend on at least one Ptrx_AccessControl row having been read above. If
					// several were read, the last one is used.
					acccountAccessControlRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
					acccountAccessControlRow.set(columnName, user.get("ACCOUNTID"));
					dataObj.addRow(acccountAccessControlRow);
				}
			}

			//Password mapping table
			DataObject acessControlMappingDO = PersistenceHandler.getObjects("Ptrx_AccessControlMapping", "ACCOUNTID", sourceAssetId);
			if (acessControlMappingDO.containsTable("Ptrx_AccessControlMapping")) {

				Iterator accessControlIt = acessControlMappingDO.getRows("Ptrx_AccessControlMapping");

				while (accessControlIt.hasNext()) {
					Row accessControlMappingRow = (Row) accessControlIt.next();
					accessControlMappingRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
					accessControlMappingRow.set("ACCOUNTID", user.get("ACCOUNTID"));
					dataObj.addRow(accessControlMappingRow);
				}
			}

			DataObject accessControlAutoApprovalDO = PersistenceHandler.getObjects("Ptrx_AccessControlAutoApproval", "ACCESSCONTROL_ID", accessControlId);

			if (accessControlAutoApprovalDO.containsTable("Ptrx_AccessControlAutoApproval")) {

				Iterator accessControlAutoApproval = accessControlAutoApprovalDO.getRows("Ptrx_AccessControlAutoApproval");

				while (accessControlAutoApproval.hasNext()) {
					// Each copied auto-approval row needs its own generated AUTOAPPROVAL_ID, so a
					// new holder is taken on every pass rather than once before the loop.
					UniqueValueHolder uvh = PersistenceUtil.getUVHValueForColumn("Ptrx_AccessControlAutoApproval", "AUTOAPPROVAL_ID");

					Row accessControlAutoApprovalRow = (Row) accessControlAutoApproval.next();

					accessControlAutoApprovalRow.set("AUTOAPPROVAL_ID", uvh);

					accessControlAutoApprovalRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));

					dataObj.addRow(accessControlAutoApprovalRow);
				}
			}

			DataObject accessControlAdminDO = PersistenceHandler.getObjects("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID", accessControlId);

			if (accessControlAdminDO.containsTable("Ptrx_AccessControlAdmin")) {

				Iterator accessControlAdminIt = accessControlAdminDO.getRows("Ptrx_AccessControlAdmin");

				while (accessControlAdminIt.hasNext()) {

					Row accessControlAdminRow = (Row) accessControlAdminIt.next();

					accessControlAdminRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));

					dataObj.addRow(accessControlAdminRow);
				}
			}

			DataObject accessControlAdminGroupDO = PersistenceHandler.getObjects("Ptrx_AccessControlAdminGroup","ACCESSCONTROL_ID", accessControlId);

			if (accessControlAdminGroupDO.containsTable("Ptrx_AccessControlAdminGroup")) {

				Iterator accessControlAdminGroupIt = accessControlAdminGroupDO.getRows("Ptrx_AccessControlAdminGroup");

				while (accessControlAdminGroupIt.hasNext()) {

					Row accessControlAdminGroupRow = (Row) accessControlAdminGroupIt.next();

					accessControlAdminGroupRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));

					dataObj.addRow(accessControlAdminGroupRow);
				}
			}
			
			DataObject accessControlUsersDO = PersistenceHandler.getObjects("Ptrx_AccessControlUsers","ACCESSCONTROL_ID", accessControlId);
			if (accessControlUsersDO.containsTable("Ptrx_AccessControlUsers")) {
				Iterator accessControlUsersIt = accessControlUsersDO.getRows("Ptrx_AccessControlUsers");
				while (accessControlUsersIt.hasNext()) {
					Row accessControlUsersRow = (Row) accessControlUsersIt.next();
					accessControlUsersRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
					dataObj.addRow(accessControlUsersRow);
				}
			}
			
			DataObject accessControlGroupsDO = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID", accessControlId);
			if (accessControlGroupsDO.containsTable("Ptrx_AccessControlGroups")) {
				Iterator accessControlGroupsIt = accessControlGroupsDO.getRows("Ptrx_AccessControlGroups");
				while (accessControlGroupsIt.hasNext()) {
					Row accessControlGroupsRow = (Row) accessControlGroupsIt.next();
					accessControlGroupsRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
					dataObj.addRow(accessControlGroupsRow);
				}
			}
			
			return dataObj;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObj;
	}

	public static void updateAccessControlAdmins(long oldAccessControlId, Long newAccessControlId, Collection<Long> adminIds) throws Exception {

		Criteria criteria = new Criteria(new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), oldAccessControlId, 0);

		// The old id's rows are removed before the new id's rows are written. With a null adminIds
		// only the delete takes effect, and update runs on an empty DataObject.
		PersistenceHandler.delete(criteria);

		DataObject dataObj = PersistenceHandler.getNewDO();
		if (adminIds != null) {
			for (Long adminId : adminIds) {
				Row row = new Row("Ptrx_AccessControlAdmin");
				row.set("ACCESSCONTROL_ID", newAccessControlId);
				row.set("USER_ID", adminId);
				dataObj.addRow(row);
			}
		}
		PersistenceHandler.update(dataObj);
	}
	
	public static void updateAccessControlUsers(long oldAccessControlId, Long newAccessControlId, String[] userIds) throws Exception {
		
		Criteria criteria = new Criteria(new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"), oldAccessControlId, 0);
		PersistenceHandler.delete(criteria);
		ArrayList <Long> userIdsL = new ArrayList<Long>();
		if (userIds != null) {
			  for(String userId:userIds){
					 // A non-numeric id throws NumberFormatException after the delete has run, and
					 // no new rows are saved.
					 Long userID = Long.valueOf(userId.toString());
			         userIdsL.add(userID);
			     }
		}
		DataObject dataObj = PersistenceHandler.getNewDO();
		if (userIdsL != null) {
			for (int i=0;i<userIdsL.size();i++) {
				Row r1 =new Row("Ptrx_AccessControlUsers");		
				r1.set("ACCESSCONTROL_ID", newAccessControlId);
				r1.set("USER_ID", userIdsL.get(i));
				dataObj.addRow(r1);	
			}
		}
		PersistenceHandler.update(dataObj);
	}
		
	public static void updateAccessControlGroups(long oldAccessControlId, Long newAccessControlId, String[] groupIds) throws Exception {
		
		Criteria criteria = new Criteria(new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"),oldAccessControlId, 0);
		PersistenceHandler.delete(criteria);
		DataObject dataObj = PersistenceHandler.getNewDO();
		if (groupIds != null) {
			  for(String groupId:groupIds){
					 // Ids are parsed inside the loop, so one bad entry stops the call before
					 // update runs, and none of the new group rows are saved.
					 Long groupID = Long.valueOf(groupId.toString());
					 Row r1 =new Row("Ptrx_AccessControlGroups");
					 r1.set("ACCESSCONTROL_ID", newAccessControlId);
					 r1.set("USERGROUPID", groupID);
					 dataObj.addRow(r1);
			     }
		}
		PersistenceHandler.update(dataObj);
	}
	
	
	public static void updateAccessControlAutoApprovalDetails(Long oldAccessControlId, Long newAccessControlId, HashMap<Integer, JSONArray> autoApprovalDayTime) throws Exception {

		Criteria cr1 = new Criteria(new Column("Ptrx_AccessControlAutoApproval", "ACCESSCONTROL_ID"), oldAccessControlId, 0);

		PersistenceHandler.delete(cr1);

		int fromHrs = 0;
		int fromMins = 0;
		int toHrs = 0;
		int toMins = 0;
		int autoapprovalday = -1;
		DataObject dataObj = PersistenceHandler.getNewDO();

		// A null map throws here. An empty map still writes one row, with all times 0 and
		// AUTOAPPROVAL_DAY -1.
		if (!autoApprovalDayTime.isEmpty()) {

			for (Map.Entry<Integer, JSONArray> entry : autoApprovalDayTime.entrySet()) {

				JSONArray multipleTimeConfForDay = entry.getValue();
				int length = multipleTimeConfForDay.length();
				int timeconf = 0;
				// Each JSON object in a day's array becomes its own row, so one day can hold
				// several time windows. getInt throws if any of the four keys is missing.
				for (timeconf = 0; timeconf < length; timeconf++) {

					JSONObject timeConf = (JSONObject) multipleTimeConfForDay.get(timeconf);

					fromHrs = timeConf.getInt("FROM_HRS");
					fromMins = timeConf.getInt("FROM_MINS");
					toHrs = timeConf.getInt("TO_HRS");
					toMins = timeConf.getInt("TO_MINS");
					autoapprovalday = entry.getKey();

					Row autoApprovalRow = new Row("Ptrx_AccessControlAutoApproval");

					autoApprovalRow.set("ACCESSCONTROL_ID", newAccessControlId);
					autoApprovalRow.set("FROM_HRS", fromHrs);
					autoApprovalRow.set("FROM_MINS", fromMins);
					autoApprovalRow.set("TO_HRS", toHrs);
					autoApprovalRow.set("TO_MINS", toMins);
					autoApprovalRow.set("AUTOAPPROVAL_DAY", autoapprovalday);

					dataObj.addRow(autoApprovalRow);
				}
			}
		} else {

			Row autoApprovalRow = new Row("Ptrx_AccessControlAutoApproval");

			autoApprovalRow.set("ACCESSCONTROL_ID", newAccessControlId);
			autoApprovalRow.set("FROM_HRS", fromHrs);
			autoApprovalRow.set("FROM_MINS", fromMins);
			autoApprovalRow.set("TO_HRS", toHrs);
			autoApprovalRow.set("TO_MINS", toMins);
			autoApprovalRow.set("AUTOAPPROVAL_DAY", autoapprovalday);

			dataObj.addRow(autoApprovalRow);
		}
		PersistenceHandler.update(dataObj);
	}
	
	public static void updateAccessControlDetails(Long accessControlId, Long accContConfiguredAssetId, String configureAccessTableName, 
			String checkoutTimeout, String reminderMins, boolean isReset, boolean isDual, boolean isReason, boolean isRemind, 
			boolean isGraceTime,String graceTime,boolean isAutoApprove,boolean isHelpDesk, int approvalAdminCount, boolean isAlltimeAutoApprove, boolean isHelpDeskSDP) throws Exception{
		// Keeps the older signature working; access controls saved through it are never ephemeral.
		updateAccessControlDetails(accessControlId,accContConfiguredAssetId,configureAccessTableName,checkoutTimeout,reminderMins,isReset,isDual,isReason,
		                    isRemind,isGraceTime,graceTime,isAutoApprove,isHelpDesk,approvalAdminCount,isAlltimeAutoApprove,isHelpDeskSDP,false);
	}

	public static void updateAccessControlDetails(Long accessControlId, Long accContConfiguredAssetId, String configureAccessTableName, 
			String checkoutTimeout, String reminderMins, boolean isReset, boolean isDual, boolean isReason, boolean isRemind, 
			boolean isGraceTime,String graceTime,boolean isAutoApprove,boolean isHelpDesk, int approvalAdminCount, boolean isAlltimeAutoApprove, boolean isHelpDeskSDP, boolean isEphemeral) throws Exception{

		String columnName = configureAccessTableName.equals("Ptrx_ResourceAccessControl") ? "RESOURCEID" : "ACCOUNTID";

		// The old access control row and its config row are deleted and then rebuilt from the
		// arguments below, rather than edited in place.
		Criteria accessCntDelete = new Criteria(new Column("Ptrx_AccessControl", "ACCESSCONTROL_ID"), accessControlId, 0);

		PersistenceHandler.delete(accessCntDelete);

		Criteria mappingTableDelete = new Criteria(new Column(configureAccessTableName, "ACCESSCONTROL_ID"), accessControlId, 0);

		PersistenceHandler.delete(mappingTableDelete);

		// A null or non-digit checkoutTimeout falls back to 0. For example, "30" gives 30, and
		// both "-5" and "abc" give 0. A digit string beyond int range still throws from parseInt.
		int chkTime =0;
		if(checkoutTimeout != null && ClientUtil.validateInput("[0-9]+", checkoutTimeout))
			chkTime=Integer.parseInt(checkoutTimeout);
		DataObject dataObj = PersistenceHandler.getNewDO();

		Row accessCntRow = new Row("Ptrx_AccessControl");

		accessCntRow.set("CHECKOUT_TIMEOUT", new Long(chkTime));

		// reminderMins and graceTime are not validated. A null or non-numeric value throws here,
		// after the two deletes above have already run.
		accessCntRow.set("REMINDER_MINUTES", new Long(reminderMins));

		accessCntRow.set("RESET_ALLOWED", isReset);

		accessCntRow.set("DUAL_APPROVAL", isDual);

		accessCntRow.set("Approval_Count", approvalAdminCount);

		accessCntRow.set("IS_REASON", isReason);
		
		accessCntRow.set("IS_REMIND", isRemind);
		
		accessCntRow.set("IS_GRACETIME", isGraceTime);
		
		accessCntRow.set("GRACE_TIME", new Long(graceTime));
		
		accessCntRow.set("HELPDESK_APPROVAL", isHelpDesk);

		accessCntRow.set("HELPDESK_APPROVAL_SDP", isHelpDeskSDP);
		
		// A rebuilt access control is always saved with STATUS true.
		accessCntRow.set("STATUS",true);

		accessCntRow.set("AUTO_APPROVE", isAutoApprove);

		accessCntRow.set("IS_ALLDAY_AUTOAPPROVED", isAlltimeAutoApprove);

		accessCntRow.set("IS_EPHEMERAL",isEphemeral);

		dataObj.addRow(accessCntRow);

		Row accCntConfRow = new Row(configureAccessTableName);

		// The new access control row never has accessControlId set on it, so the config row links
		// to whatever id that new row holds, not to the deleted one.
		accCntConfRow.set("ACCESSCONTROL_ID", accessCntRow.get("ACCESSCONTROL_ID"));

		accCntConfRow.set(columnName, accContConfiguredAssetId);

		dataObj.addRow(accCntConfRow);

		PersistenceHandler.update(dataObj);
	}

	public static void updateAccessControlResourceMappingTable(Long accessControlId, Long accContConfiguredAssetId) throws Exception {

		// The resource's accounts that already have their own active account-level mapping
		// (CONFIG_TYPE 0) are left out, so the resource setting never replaces them. For example,
		// accounts [5, 6, 7] with 6 configured directly map only 5 and 7.
		List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(accContConfiguredAssetId);

		if(null != accountIds) {
			List<Long> alreadyConfiguredAccountIds = getAccessControlConfiguredAccountIds(accountIds);
			accountIds.removeAll(alreadyConfiguredAccountIds);
			// Mappings written from a resource carry CONFIG_TYPE 1, and account-level ones carry
			// 0. getAccessControlConfiguredAccountIds relies on this split.
			updateAccessControlMappingTable(accessControlId, accountIds, 1l);
		}

	}

	public static void updateAccessControlAccountMappingTable(Long accessControlId, Long accContConfiguredAssetId) throws Exception {
		List<Long> accountIds = new ArrayList<Long>();
		accountIds.add(accContConfiguredAssetId);
		updateAccessControlMappingTable(accessControlId, accountIds, 0l);
	}

	public static void updateAccessControlMappingTable(Long accessControlId, List<Long> accountIds, Long configType) throws Exception {

		// Every existing mapping for these accounts is removed first, whatever its access control
		// or config type. Each account then ends with the single row written below.
		Criteria accessCntDelete = new Criteria(new Column("Ptrx_AccessControlMapping", "ACCOUNTID"), accountIds.toArray(), 8);

		PersistenceHandler.delete(accessCntDelete);

		DataObject dataObj = PersistenceHandler.getNewDO();

		for(Long accountId : accountIds) {
			Row accountRow = new Row("Ptrx_AccessControlMapping");
			accountRow.set("ACCESSCONTROL_ID", accessControlId);
			accountRow.set("ACCOUNTID", accountId);
			accountRow.set("CONFIG_TYPE",configType);
			dataObj.addRow(accountRow);
		}
		PersistenceHandler.update(dataObj);
	}
	
	public static List<Long> getAccessControlConfiguredAccountIds(List<Long> accountIds) throws Exception{
		List<Long> alreadyConfiguredAccountIds = new ArrayList<Long>();
		
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_AccessControlMapping"));
		query.addSelectColumn(Column.getColumn("Ptrx_AccessControlMapping", "*"));
		query.addSelectColumn(Column.getColumn("Ptrx_AccessControl", "*"));
		query.addJoin(new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControl",new String[] {"ACCESSCONTROL_ID" }, new String[] {"ACCESSCONTROL_ID" }, 2));
		// Only account-level (CONFIG_TYPE 0) mappings whose access control has STATUS true count
		// as already configured. Disabled ones do not block a resource-level mapping.
		Criteria commonIdcriteria = new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"), accountIds.toArray(), 8).and(new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "CONFIG_TYPE"), 0, 0));
		commonIdcriteria = commonIdcriteria.and(new Criteria(new Column("Ptrx_AccessControl", "STATUS"), true, 0));
		query.setCriteria(commonIdcriteria);
		
		DataObject dobj = PersistenceHandler.persistence.get(query);
		if (!dobj.isEmpty()) {
			Iterator<Row> itr = dobj.getRows("Ptrx_AccessControlMapping");
			while(itr.hasNext()) {
				alreadyConfiguredAccountIds.add((Long)itr.next().get("ACCOUNTID"));
			}
		}
		return alreadyConfiguredAccountIds;
	}

	public static Long getResourceAccessControlId(long resourceId) throws Exception {
		return getTableSpecificAccessControlId("Ptrx_ResourceAccessControl",resourceId);
	}

	public static Long getAccountsAccessControlId(long accountID) throws Exception {
		return getTableSpecificAccessControlId("Ptrx_AccountAccessControl",accountID);
	}

	public static Long getTableSpecificAccessControlId(String tablename, long commonId) throws Exception {
		String columnName = tablename.equals("Ptrx_ResourceAccessControl") ? "RESOURCEID" : "ACCOUNTID";

		SelectQueryImpl accessQueryImpl = new SelectQueryImpl(new Table(tablename));

		Column column = new Column(tablename, "*");

		accessQueryImpl.addSelectColumn(column);

		Criteria commonIdcriteria = new Criteria(new Column(tablename, columnName), commonId, 0);

		accessQueryImpl.setCriteria(commonIdcriteria);

		DataObject accessDO = PersistenceHandler.persistence.get(accessQueryImpl);

		// Returns 0, never null, when the asset has no row. If several rows match, only the one
		// getRow returns is used.
		Long accessControlId = 0l;

		if (accessDO.containsTable(tablename)) {

			Row row = accessDO.getRow(tablename);

			// The value is read through toString, so any numeric column type parses to a Long.
			accessControlId = Long.parseLong(row.get("ACCESSCONTROL_ID").toString());
		}

		return accessControlId;
	}

	public static Long getAccessControlId(long accountID) throws Exception {
		return getAccessControlId(accountID, false);
	}
	
	public static Long getAccessControlId(long accountID, boolean isActiveCheck) throws Exception {
		
		SelectQueryImpl accessQueryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControlMapping"));

		Column column = new Column("Ptrx_AccessControlMapping", "*");

		accessQueryImpl.addSelectColumn(column);

		Criteria commonIdcriteria = new Criteria(new Column("Ptrx_AccessControlMapping", "ACCOUNTID"), accountID, 0);
		// Without the active check, a mapping to an access control whose STATUS is false is still
		// returned.
		if (isActiveCheck) {
			accessQueryImpl.addJoin(new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControl",new String[] {"ACCESSCONTROL_ID" }, new String[] {"ACCESSCONTROL_ID" }, 2));
			commonIdcriteria = commonIdcriteria.and(new Criteria(new Column("Ptrx_AccessControl", "STATUS"), true, 0));
		}
		accessQueryImpl.setCriteria(commonIdcriteria);

		DataObject accessDO = PersistenceHandler.persistence.get(accessQueryImpl);

		// Returns 0 when the account has no mapping, or when its access control is inactive and
		// the active check is on.
		Long accessControlId = 0l;

		if (accessDO.containsTable("Ptrx_AccessControlMapping")) {

			Row row = accessDO.getRow("Ptrx_AccessControlMapping");

			accessControlId = Long.parseLong(row.get("ACCESSCONTROL_ID").toString());
		}

		return accessControlId;
	}

}
