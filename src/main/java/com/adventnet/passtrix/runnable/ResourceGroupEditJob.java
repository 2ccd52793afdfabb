/*
 * Rebuilds the criteria membership of the existing resource group named by
 * RESOURCE_GROUP_OLD_NAME. The group is changed only if its id is among the groups USER_ID
 * manages. Its criteria members are then deleted, the criteria are stored again from the property
 * lists, and a replication entry is added. Name, policy and parent stay unchanged, and no audit is
 * written.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupEditJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceGroupEditJob.class.getName());

	public ResourceGroupEditJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			String resGrpOldName = properties.optString("RESOURCE_GROUP_OLD_NAME");
			String logic = properties.optString("CRITERIA_EXPRESSION");
			Long userID = properties.optLongObject("USER_ID", null);
			Object criGroupQuery = getProperties().opt("CRITERIA_QUERY");
			Criteria criteria = (Criteria) criGroupQuery;
			ArrayList criteriaList = properties.getArrayList("CRITERIA_LIST", String.class);
			ArrayList tableNamesList = properties.getArrayList("TABLE_NAME_LIST", String.class);
			ArrayList valuesList = properties.getArrayList("CRITERIA_VALUE_LIST", String.class);
			
			ArrayList manGroupIds = NestedGroupUtils.getManageGroupIds(userID);
			Long resGroupId = MSPUtil.getResourceGroupId(resGrpOldName);
			
			// If the group is not among the user's managed groups, nothing is changed and nothing
			// is logged.
			if(manGroupIds.contains(resGroupId))
			{
				// Clearing the members first means the re-add replaces the old criteria members
				// rather than merging with them.
				PersistenceHandler.deleteCriteriaGroupMembers(String.valueOf(resGroupId));
				PersistenceHandler.addGroupByCriteriaSerialized(resGroupId, tableNamesList, criteriaList, valuesList, logic,
						criteria);
				MSPUtil.addResourceGroupReplicationEntry(resGroupId);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}
}
