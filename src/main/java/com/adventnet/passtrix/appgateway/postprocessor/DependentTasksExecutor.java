/*
 * Runs follow-up work recorded for a finished gateway task. executeDependentTasks loads the
 * Ptrx_AppGatewayDependentTasks rows whose PARENT_TASKID matches the given id and parses each
 * row's stored PARENT_TASKJSON. Rows whose JSON reports isResetDone are dispatched on
 * PARENT_TASKNAME: a Windows local reset updates local service accounts and scheduled tasks
 * through ProcessUtil, and a Windows domain reset changes service accounts through
 * ServiceAccountReset. Rows are handled one after another with no catch, so an exception from any
 * row stops the rest and reaches the caller.
 */
package com.adventnet.passtrix.appgateway.postprocessor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.shared.utils.CommonUtils;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class DependentTasksExecutor {
	
	public static void executeDependentTasks(Long taskId) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("Ptrx_AppGatewayDependentTasks", "PARENT_TASKID"), taskId, 0);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_AppGatewayDependentTasks", criteria);
		
		String taskName = null;
		Long accountId = null;
		JSONObject taskJson = new JSONObject();
		// When no row matches, the table is absent from the DataObject and the method does
		// nothing.
		if(dobj.containsTable("Ptrx_AppGatewayDependentTasks")) {
			Iterator iterator = dobj.getRows("Ptrx_AppGatewayDependentTasks");
			while(iterator.hasNext()) {
				Row row = (Row) iterator.next();
				
				taskName = row.getString("PARENT_TASKNAME");
				accountId = row.getLong("ACCOUNTID");
				InputStream dbWorkStream = (InputStream) row.get("PARENT_TASKJSON");
				// The stored stream is read into text and parsed; content that is not valid JSON
				// throws and aborts the remaining rows.
				taskJson = new JSONObject(CommonUtils.getStringInputStreamReader(dbWorkStream));
				// accountId is only tested for null here and is not passed to either task.
				if(taskJson.optBoolean("isResetDone") && taskName != null && accountId != null) {
					//only run dependent tasks when the parent reset succeeded
					
					//windows dependent tasks
					//1) local service account reset  2) local scheduled task updation
					//3) domains service account updation
					if(taskName.equalsIgnoreCase("WindowsPasswordReset")) {
						
						// getString and getLong throw when a key is missing, so a parent JSON
						// without these fields stops the whole run.
						String accountName = taskJson.getString("accountName");
						String resourceName = taskJson.getString("resourceName");
						Long resourceId = taskJson.getLong("resourceId");
						String dnsName = taskJson.getString("dnsName");
						String adminLoginName = taskJson.getString("adminLoginName");
						String ipAddress = taskJson.getString("ipAddress");
						
						String domainName = taskJson.optString("domainName");
						// optString gives "" for a missing key, so with no domainName the DNS name
						// is used instead; for example, an absent domainName and dnsName
						// "host.corp" passes "host.corp".
						domainName = (domainName == null || domainName.isEmpty()) ? dnsName:domainName;						
						
						// Service accounts are updated before scheduled tasks; a failure in the
						// first call skips the second.
						ProcessUtil.resetLocalServiceAccount(resourceName, accountName, dnsName, null,  null, adminLoginName, ipAddress, null, domainName);
						ProcessUtil.resetLocalScheduleTasks(resourceName, accountName, dnsName,null, null, adminLoginName, ipAddress,null);
						
					}
					
					if(taskName.equalsIgnoreCase("WindowsDomainPasswordReset")) {
						String domainName = taskJson.optString("domainName");
						String accountName = taskJson.getString("accountName");
						String newPassword = taskJson.getString("newPassword");
						String accPrincipalName = taskJson.optString("accountPrincipalName");
						String loginUser = taskJson.getString("loginUser");
						String ipAddress = taskJson.getString("ipAddress");
						
						String userName = taskJson.getString("userName");
						String userPass = taskJson.getString("userPass");
						// For example, domainName "corp" and userName "svc" give "corp\svc"; a
						// missing domainName gives "\svc".
						String dnPrincipalName = domainName+"\\"+userName;
						
						ServiceAccountReset.changeServiceAccounts(domainName, accountName, accPrincipalName, newPassword, "", loginUser, ipAddress, userName, userPass, dnPrincipalName, null);
					
					}
					
				}
				
			}
		}
		
	}

}
