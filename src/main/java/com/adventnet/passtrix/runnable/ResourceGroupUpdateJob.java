/*
 * Updates an existing resource group, found by its old name, with a new name, description, policy
 * and parent. It proceeds only when the group exists and is among the groups USER_ID manages. The
 * policy and parent are resolved as in group creation and the group row is updated. For criteria
 * groups, the members are then rebuilt and a replication entry is added. A resourceGroupModified
 * audit under the new name ends the run, and exceptions are logged by message.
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

public class ResourceGroupUpdateJob extends DefaultPMPRunnable
{
	private static final Logger LOGGER = Logger.getLogger(ResourceGroupUpdateJob.class.getName());
	public ResourceGroupUpdateJob(PMPJSON properties)
	{
		super(properties);
	}

	@Override
	public void run()
	{
		try
		{
			String resGrpOldName = properties.optString("RESOURCE_GROUP_OLD_NAME", null);
			String resGrpNewName = properties.optString("RESOURCE_GROUP_NEW_NAME", null);
			String description = properties.optString("DESCRIPTION", null);
			String policyName = properties.optString("POLICY_NAME", null);
			String logic = properties.optString("CRITERIA_EXPRESSION", null);
			Long userID = properties.optLongObject("USER_ID", null);
			Long parentID = properties.optLongObject("PARENT_ID", null);
			boolean isCriResGroup = properties.optBoolean("IS_CRITERIA_RESOURCE_GROUP");
			String parentName = properties.optString("PARENT_NAME", null);
			Object criGroupQuery = properties.opt("CRITERIA_QUERY");
			Criteria criteriaQuery = (Criteria) criGroupQuery;
			ArrayList criteriaList = properties.getArrayList("CRITERIA_LIST", String.class);
			ArrayList tableNamesList = properties.getArrayList("TABLE_NAME_LIST", String.class);
			ArrayList valuesList = properties.getArrayList("CRITERIA_VALUE_LIST", String.class);
			
			ArrayList manGroupIds = NestedGroupUtils.getManageGroupIds(userID);
			Long resGroupId = MSPUtil.getResourceGroupId(resGrpOldName);
			
			// The null check covers an old name that matches no group. If either condition fails,
			// the update and audit are skipped with no log entry.
			if(resGroupId!=null && manGroupIds.contains(resGroupId))
			{
				Long parent_Id = 0L;
				Long level_Id = 0L;
				String defPolicy = policyName; 
				String reason = "REASON_TBC";
				
				boolean isPolicyExists = PersistenceHandler.isPolicyExists(policyName);
				// A missing policy is replaced by the default rule, and the reason text carries
				// that substitution into the audit.
				if(!isPolicyExists) {
					reason = I18NUserUtil.getMsg("java.admin.ClientReplication_ResourceGroup_Sync_Policy_NotExist", policyName);
					defPolicy = PersistenceHandler.getDefaultRule();
				}
				// PARENT_ID is a nullable Long here, so an absent key and 0 both keep parent and
				// level at 0. Otherwise the parent is looked up by PARENT_NAME.
				if (parentID != null && parentID != 0)
				{
					parent_Id = MSPUtil.getResourceGroupId(parentName);
					level_Id = NestedGroupUtils.getParentLevel(parent_Id);
				}
				
				PersistenceHandler.updateGroup(resGrpNewName, description, defPolicy, resGroupId, parent_Id, level_Id);
				
				if(isCriResGroup==true)
				{
					PersistenceHandler.deleteCriteriaGroupMembers(String.valueOf(resGroupId));
					PersistenceHandler.addGroupByCriteriaSerialized(resGroupId, tableNamesList, criteriaList, valuesList, logic,
							criteriaQuery);
					// The replication entry is added only in the criteria branch, so a plain
					// change of name or policy adds none here.
					MSPUtil.addResourceGroupReplicationEntry(resGroupId);
				}
				PersistenceHandler.resourceAudit(resGrpNewName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), "System", "System", AuditConstants.resourceGroupModified, reason);
			}
		}
		catch (Exception exception)
		{
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
