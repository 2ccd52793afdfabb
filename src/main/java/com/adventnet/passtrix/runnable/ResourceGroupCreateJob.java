/*
 * Creates a resource group from values in its properties, unless a group with that name already
 * exists for the user. It resolves the policy, falling back to the default rule, and finds the
 * parent and its level for nested groups. It then adds the group, records a replication entry, and
 * stores the criteria when the group is criteria-based. A resourceGroupAdded audit, carrying the
 * reason set during policy resolution, is written last.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupCreateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceGroupCreateJob.class.getName());

	public ResourceGroupCreateJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			Object criQuery = properties.opt("CRITERIA_QUERY");
			// The criteria object is stored in the properties as is and cast here. A value of
			// another type throws ClassCastException, which the catch logs, and the job ends.
			Criteria criteriaQuery = (Criteria) criQuery;
			String resourceGroupName = properties.optString("RESOURCE_GROUP_NAME", null);
			String description = properties.optString("DESCRIPTION", null);
			String policyName = properties.optString("POLICY_NAME", null);
			long userID = properties.optLong("USER_ID");
			long parentID = properties.optLong("PARENT_ID");
			boolean isCriResGroup = properties.optBoolean("IS_CRITERIA_RESOURCE_GROUP");
			String parentName = properties.optString("PARENT_NAME", null);
			String criExpression = properties.optString("CRITERIA_EXPRESSION", null);
			Long groupTypeId = properties.optLongObject("GROUP_TYPE_ID", null);
			ArrayList tableNamesList = properties.getArrayList("TABLE_NAME_LIST", String.class);
			ArrayList critList = properties.getArrayList("CRITERIA_LIST", String.class);
			ArrayList valuesList = properties.getArrayList("CRITERIA_VALUE_LIST", String.class);
			
			// A duplicate name is skipped silently: no group is added and no audit is written.
			boolean isExists = PersistenceHandler.ResourceGroupCheck(resourceGroupName, userID);
			if (!isExists) {
				Long parent_Id = 0L;
				Long level_Id = 0L;
				String defPolicy = policyName;
				String reason = "REASON_TBC";
				
				boolean isPolicyExists = PersistenceHandler.isPolicyExists(policyName);
				// A missing policy does not stop creation; the reason text records the
				// substitution so the audit explains it.
				if(!isPolicyExists) {
					defPolicy = PersistenceHandler.getDefaultRule();
					reason = I18NUserUtil.getMsg("java.admin.ClientReplication_ResourceGroup_Sync_Policy_NotExist", policyName);
				}
				// PARENT_ID is read with optLong, so an absent key gives 0 and a top-level group
				// with parent and level at 0. Otherwise the parent id is looked up by PARENT_NAME,
				// not taken from PARENT_ID.
				if (parentID != 0) {
					parent_Id = MSPUtil.getResourceGroupId(parentName);
					level_Id = NestedGroupUtils.getParentLevel(parent_Id);
				}
				Long groupId = PersistenceHandler.addGroup(resourceGroupName, description, defPolicy, userID,
						parent_Id, level_Id, groupTypeId);
				// The replication entry is added for every new group, before the criteria are
				// stored.
				MSPUtil.addResourceGroupReplicationEntry(groupId);
				if (isCriResGroup) {
					PersistenceHandler.addGroupByCriteriaSerialized(groupId, tableNamesList, critList, valuesList,
							criExpression, criteriaQuery);
				}
				PersistenceHandler.resourceAudit(
						resourceGroupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"),
						I18NUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost",
						AuditConstants.resourceGroupAdded, reason);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
