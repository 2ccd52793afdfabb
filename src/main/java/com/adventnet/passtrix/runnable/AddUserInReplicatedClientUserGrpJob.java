/*
 * Adds an organization admin to each client-organization user group whose name matches one of the
 * admin's groups, and audits each change. It first sets the thread-local context with the MSP org
 * id and reads the admin's group names. It then sets the context with the client org id before
 * checking which groups exist, looking up their ids and adding the user. Groups missing from the
 * client are skipped. Any exception ends the loop and is logged by message only.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.fw.thread.Threads;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddUserInReplicatedClientUserGrpJob extends DefaultPMPRunnable
{
    public AddUserInReplicatedClientUserGrpJob(PMPJSON properties)
    {
        super(properties);
    }
    
    private static final Logger LOGGER=Logger.getLogger(AddUserInReplicatedClientUserGrpJob.class.getName());
    
    public void run()
    {
        try
        {
            Long clientOrgId = properties.optLongObject("CLIENT_ORG_ID", null);
            Long userId = properties.optLongObject("ORG_ADMIN_ID", null);
            String mspOrgId = properties.optString("MSP_ORG_ID", null);
            // The group names are read under this MSP-org context, before the next call sets the
            // client org id with the CLIENT_REPLICATION_THREAD marker.
            Threads.setThreadLocal("true", "false", mspOrgId, null);

            ArrayList<String> userGroupNamesList = PMPUtils.getUserGroupNames(userId);

            // If CLIENT_ORG_ID is absent, clientOrgId is null and the concatenation yields the
            // string "null", which is what gets passed on.
            String cliOrgId = clientOrgId + ""; 
            Threads.setThreadLocal("true", "false", cliOrgId, "CLIENT_REPLICATION_THREAD");

            String userGroupName = null;
            Long userGroupId = null;

            if (userGroupNamesList != null) 
            {
                for (int i = 0; i < userGroupNamesList.size(); i++) 
                {
                    userGroupName = userGroupNamesList.get(i);
                    // The existence check runs under the client-org context, so only groups of the
                    // same name already present there are updated.
                    boolean isGroupExists = PMPUtils.isUserGroupExists(userGroupName);

                    if (isGroupExists) 
                    {
                        userGroupId = PersistenceHandler.getUserGroupId(userGroupName);
                        // The user id is passed as a one-element string array, for example 42
                        // becomes {"42"}.
                        PersistenceHandler.addUserInUserGroup(userGroupId, new String[] { userId + "" });

                        String name = userGroupName + " (Group Name)";
                        String reason = I18NUserUtil.getMsg("java.admin.ClientReplication_modify_existing_client_usergroup_reason");
                        // The audit names the group with a " (Group Name)" suffix and records the
                        // actor as "System" from "localhost".
                        PersistenceHandler.userAudit(name, "System", "localhost", AuditConstants.userGroupModified, reason);
                    }
                }
            }
        }
        catch(Exception exception)
        {
            LOGGER.log(Level.SEVERE, exception.getMessage());
        }
    }
}
