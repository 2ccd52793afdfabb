/*
 * Rewrites audit table cells after the default rendering has run. renderCell reads the view's
 * unique id, the cell's column alias and the render type, then picks a display value and an
 * optional tooltip from the row's associated properties. The OwnershipChangedAudit, TaskAudit and
 * ACWebsiteRecordedSession views have their own branches, and every other view goes through one
 * shared chain keyed on the column alias. A final pass reformats certain timestamp columns of
 * certain views using the configured audit date format. The result is written back into the
 * rendered-attribute map, and a non-null tooltip changes which keys are set.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.sessionrecording.utils.SessionRecordingUtil;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class AuditTransformer extends DefaultTransformer
{
	@Override
	public void renderCell(TransformerContext context) throws Exception
	{
		// The rendered-attribute map is changed in place. The VALUE, TRIMMED_VALUE, ACTUAL_VALUE
		// and MESSAGE_DISPLAYER keys written below are what the table finally shows.
		HashMap<String, Object> columnProperties = context.getRenderedAttributes();
		String viewName = context.getViewContext().getUniqueId();
		boolean isEmberView = context.getViewContext().isCSRComponent();
		String columnAlias = context.getPropertyName();
		
        // In the cloud entitlements view the alias carries a CIEM_AUDIT. prefix. Stripping it lets
        // the generic alias checks below match, so CIEM_AUDIT.REASON becomes REASON.
        if("CloudEntitlementsAudit".equals(viewName)) {
            columnAlias = columnAlias.replace("CIEM_AUDIT.","");
        }
		String tip = null;
		String colValue = null;
		String org_ColValue = null;
		int renderType = context.getViewContext().getRenderType();

		String reason = null;
		String operationType = null;
		// The default rendering must run first so that columnProperties already holds VALUE, which
		// several branches read back.
		super.renderCell(context);
		
		if("OwnershipChangedAudit".equals(viewName))
		{
			String resourceTransferedFrom = I18NUserUtil.getMsg("java.ChangeOwner.Resources_transfered_from_oldUser_0");
			// VALUE is expected to begin with the localized "resources transferred from" message,
			// and dropping that many leading characters keeps only the rest of the text. A VALUE
			// shorter than the message would throw.
			colValue = ((String) columnProperties.get("VALUE")).substring(resourceTransferedFrom.length());
		}
		else if("TaskAudit".equals(viewName))
		{
			String schName = (String)(context.getAssociatedPropertyValue("TaskAudit.TASKNAME"));
			if("TaskAudit.TASKNAME".equals(columnAlias))
			{
				colValue = schName;
				if (schName.contains(I18NUserUtil.getMsg("java.LDAPUserSyncTask.LDAP_Sync_for_Provider_URL")))
				{
					String[] split = schName.split("URL:");
					String[] split1 = split[1].split(",");
					String displayMsg = I18NUserUtil.getMsg("java.LDAPUserSyncTask.LDAP_Sync_for_Provider_URL") + ":" + split1[0];
					if (renderType != 4)
					{
						colValue = schName;
					}
					else
					{
						tip = schName;
						colValue = displayMsg;
					}
				}
				String schSchedName = (String)(context.getAssociatedPropertyValue("TaskAudit.SCHEDULENAME"));
			}
			if("TaskAudit.STATUS".equals(columnAlias))
			{
				org_ColValue = (String)(context.getAssociatedPropertyValue("TaskAudit.STATUS"));
				colValue = org_ColValue;
				tip = org_ColValue;
				// Password reset tasks keep their raw status text, but with render type 4 a fixed
				// explanatory tooltip replaces the status tooltip.
				if(schName.equals(I18NUserUtil.getMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset")) || ((schName.indexOf(I18NUserUtil.getMsg("java.AuditUtils.Password_Reset_for_Group"))) != -1))
				{
					if(renderType == 4)tip=I18NUserUtil.getMsg("java.GeneralTransformer.TaskAudit.status_tool_tip");
				}
				else if((schName.equals(I18NUserUtil.getMsg("java.AuditUtils.Scheduled_Backup")) || schName.equals(I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Instant_Database_Backup"))) && org_ColValue.equals(I18NUserUtil.getMsg("java.EventLoggingUtils.Failure")))
				{
					// A failed scheduled or instant backup gets its failure reason appended
					// inline. With render type 4 the reason goes to the tooltip and the cell just
					// reads Failure.
					if(renderType != 4) 
					{
						colValue = I18NUserUtil.getMsg("java.EventLoggingUtils.Failure") + ".  " + I18NUserUtil.getMsg("java.GeneralTransformer.InstantBackup_Failure_Reason");
					}
					else
					{
						tip=I18NUserUtil.getMsg("java.GeneralTransformer.InstantBackup_Failure_Reason");
						colValue=I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
					}
				}
			}
		}
       	else if("ACWebsiteRecordedSession".equals(viewName)) {
	    	if("AMP_WebsiteRecordedSessionInfo.ACCOUNTNAME".equals(columnAlias))
	        {
	        	String accountName = (String)(context.getAssociatedPropertyValue("AMP_WebsiteRecordedSessionInfo.ACCOUNTNAME"));
	        	if(!StringUtil.isValid(accountName)) {
	        		colValue = "N/A";
        		}
        		else {
        			colValue = accountName;
        		}
        	}
        	else if("AMP_WebsiteRecordedSessionInfo.RESOURCE_NAME".equals(columnAlias))
	    	{
	       		String resourceName = (String)(context.getAssociatedPropertyValue("AMP_WebsiteRecordedSessionInfo.RESOURCE_NAME"));
	       		if(!StringUtil.isValid(resourceName)) {
	       			colValue="N/A";
				}
				else {
					colValue = resourceName;
				}
           	}
       		if("AMP_WebsiteRecordedSessionInfo.IS_ALIVE".equals(columnAlias))
	       	{
             	// A false IS_ALIVE means the session has ended. It reads Success, or Processing
             	// while DURATION is still "-".
             	if(!(Boolean)(context.getAssociatedPropertyValue("AMP_WebsiteRecordedSessionInfo.IS_ALIVE")))
             	{
             		colValue = "Success";
             		if("-".equals((String)(context.getAssociatedPropertyValue("AMP_WebsiteRecordedSessionInfo.DURATION")))) {
             			colValue = "Processing";
           			}
             	}
	          	else if((Boolean)(context.getAssociatedPropertyValue("AMP_WebsiteRecordedSessionInfo.IS_ALIVE"))) {
	           		colValue = "Active";
	          	}
	           	else {
	           		colValue = "Failure";
	          	}
	       	}
    	}
	    else
		{
	    	// Ember views and the LENGTH column take the value produced by the default renderer,
	    	// and most other columns take the raw property value.
	    	if(isEmberView || "LENGTH".equals(columnAlias))
			{
				org_ColValue = (String) columnProperties.get("VALUE");
			}
			else
			{
				if(!isEmberView && "CLIENTTYPE".equals(columnAlias))
				{
					// In the three MSP dashboard views, CLIENTTYPE and LASTACCESSEDTIME also come
					// from the rendered VALUE. In any other view org_ColValue stays null for these
					// two columns.
					if("MSPResourceAuditDashBoard".equals(viewName) || "MSPUserAuditDashBoard".equals(viewName) || "MSPConnectionAuditDashBoard".equals(viewName))
						org_ColValue = (String) columnProperties.get("VALUE");
				}
				else if(!isEmberView && "LASTACCESSEDTIME".equals(columnAlias))
				{
					if("MSPResourceAuditDashBoard".equals(viewName) || "MSPUserAuditDashBoard".equals(viewName) || "MSPConnectionAuditDashBoard".equals(viewName))
						org_ColValue = (String) columnProperties.get("VALUE");
				}
				else
				{
					org_ColValue = (String) context.getPropertyValue();
				}
			}
			// Operation type and reason are looked up under the UserAudit-qualified name first and
			// then under the bare name, so differently aliased audit views share this code. A
			// missing operation type becomes an empty string.
			operationType =	(String)(context.getAssociatedPropertyValue("UserAudit.OPERATIONTYPE"));
			colValue = org_ColValue;
			if(operationType==null){
				operationType = (context.getAssociatedPropertyValue("OPERATIONTYPE")!=null)? context.getAssociatedPropertyValue("OPERATIONTYPE").toString():"";
			}
			reason = (String) (context.getAssociatedPropertyValue("UserAudit.REASON"));
            if("CloudEntitlementsAudit".equals(viewName)) {
                reason = (String) (context.getAssociatedPropertyValue("CIEM_AUDIT.REASON"));
            }
			if(reason == null) {
				reason = (String) (context.getAssociatedPropertyValue("REASON"));
			}
		
			if("OPERATEDBY".equals(columnAlias))
			{
				String loginUser = (String) (context.getAssociatedPropertyValue("LUSER"));

				// In the MSP user audit views a null or empty login user counts as N/A. In other
				// views a null login user falls back to the cell value itself.
				if((viewName.equals("MSPUserAudit") || viewName.equals("MSPUserAuditDashBoard")) && (loginUser == null || loginUser.equals(""))){
					loginUser = "N/A";
				}
				if(loginUser == null) {
					loginUser = org_ColValue;
				}
				if(renderType != 4) 
				{		
					// N/A users and the SYSTEM operator show the localized Not Applicable text.
					// Otherwise the cell reads "operator - loginUser".
					if((loginUser != null && (loginUser.equals("N/A") || loginUser.equals("Not Applicable"))) || "SYSTEM".equalsIgnoreCase(org_ColValue))
					{
						colValue = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
					}
					else
					{
						colValue = org_ColValue+" - "+loginUser;
					}
				}
				else
				{
					// With render type 4 the cell keeps the operator name. The login name, plus
					// the client type when CLIENTTYPE is present, goes into the tooltip.
					if(loginUser != null && !loginUser.equals("N/A"))
					{ 
						columnProperties.put("TRIMMED_VALUE", colValue);     
						tip =  I18NUserUtil.getMsg("java.GeneralTransformer.Login_name_")+loginUser;
						Integer clientType = (Integer) context.getAssociatedPropertyValue("CLIENTTYPE");
						if(clientType != null)
						{     
							tip = tip +", "+ I18NUserUtil.getMsg("java.AuditTransformer.accessed_from")+ " " + PMPAPIUtil.getClientType(clientType);
						}
					}
				}
			}			
			if("RESOURCENAME".equals(columnAlias))
			{
	       		String accountName = (String)(context.getAssociatedPropertyValue("RESOURCENAME"));
	       		if(!StringUtil.isValid(accountName)) {
	       			colValue="N/A";
				}
				else {
					colValue = accountName;
				}
           }
			// LOGINNAME, like RESOURCENAME above, shows N/A when its value fails
			// StringUtil.isValid.
			if("LOGINNAME".equals(columnAlias))
			{
	       		String accountName = (String)(context.getAssociatedPropertyValue("LOGINNAME"));
	       		if(!StringUtil.isValid(accountName)) {
	       			colValue="N/A";
				}
				else {
					colValue = accountName;
				}
           }
			else if("USERNAME".equals(columnAlias) || "NAME".equals(columnAlias))
			{
				String user =  (String) (context.getAssociatedPropertyValue("UserAudit.USERNAME"));
				if(user == null)
				{
					user = (String) (context.getAssociatedPropertyValue("USERNAME"));
				}
				if(renderType != 4)  
				{	
					// A real user is appended as "value - user", and a null, N/A or Not Applicable
					// user shows the localized Not Applicable text.
					if(user != null && !user.equals("N/A") && !user.equals("Not Applicable"))
					{     
						colValue = org_ColValue+" - "+user;
					}
					else
					{
						colValue = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"); 
					}
				}
				else
				{
					// User-group-added entries get no tooltip and keep their plain value.
					if(user != null && !user.equals("N/A") && !user.equals("Not Applicable") && !operationType.equals(AuditConstants.userGroupAdded)) {
						columnProperties.put("TRIMMED_VALUE", colValue);        
						tip = I18NUserUtil.getMsg("java.GeneralTransformer.Login_name_")+user;
					}
				}
			}
			else if("SERVER_DNS".equals(columnAlias))
			{
				String server =  (String) (context.getAssociatedPropertyValue("SERVER_DNS"));
				if(server == null)
				{
					colValue =I18NUserUtil.getMsg("java.AddAccountAction.NA");
				}
			}
			else if("LUSER".equals(columnAlias))
			{
				// Status starts as Failure, and a session recorded on the other server is
				// relabelled (secondary seen from the primary, or the reverse). A positive LENGTH
				// then overrides this with Success. When LENGTH is zero or less, a non-empty file
				// at FILENAME means Processing; otherwise the earlier label stays.
				colValue = I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
				String auditID = (context.getAssociatedPropertyValue("AUDITID")).toString();
				if (!ClientUtil.isSlaveServer() && PMPUtils.isSecondarySession(auditID))
				{
					colValue = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.secondaryserver");
				}
				if (ClientUtil.isSlaveServer() && !PMPUtils.isSecondarySession(auditID))
				{
					colValue = I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.primaryserver");
				}
				long contentLen =(Long) (context.getAssociatedPropertyValue("LENGTH"));
				if(contentLen>0)
				{
					colValue = I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success");
				}
				else
				{
					String fileName = (String) (context.getAssociatedPropertyValue("FILENAME"));
					if(fileName != null)
					{
						File file = new File(fileName);
						if(file.exists())
						{
							if(file.length() > 0)
							{
								colValue = I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Processing");
							}
						}
					}
				}
				// The chosen status is also passed to PMPUtils.setSessionStatus, so this branch
				// does more than fill the cell.
				PMPUtils.setSessionStatus(colValue);
			}
			else if("OPERATIONTYPE".equals(columnAlias))
			{
				colValue = ProductUtil.getProdDetailsUpdatedProperty(colValue);
				// A null, empty or "-" reason adds nothing. Otherwise the reason is appended
				// inline, or with render type 4 it becomes the tooltip with newlines turned into
				// spaces.
				if(!(reason== null || reason.isEmpty() || reason.equals("-")))
				{
					if(renderType == 4)  
					{
						reason = reason.replaceAll("\n", " ");
						columnProperties.put("TRIMMED_VALUE", colValue);
						tip = reason;
					}
					else   
					{
						colValue = org_ColValue+" - "+reason;
					}
				}
			}
			else if("REASON".equals(columnAlias))
			{
				 // Null reasons and user-deleted entries show N/A. With render type 4 a real
				 // reason becomes the tooltip. Outside Ember views, a reason over 20 characters is
				 // cut to its first 21 characters plus "...", so a 30-character reason shows 21
				 // characters and the ellipsis.
				 colValue = reason;
				 if(reason == null) {
					colValue = "N/A";
				 }
				 else if(AuditConstants.userDeleted.equals(operationType)) {
					 colValue = "N/A";
				 }
				  else if(!(reason.isEmpty() || reason.equals("-")) && renderType == 4) {
				 	tip = reason;
				 	if(!isEmberView && reason.length() > 20) {
				 		String trimMsg = reason.substring(0,21)+"...";
						columnProperties.put("TRIMMED_VALUE",trimMsg);
					}
				 	else {
				 		columnProperties.put("TRIMMED_VALUE", colValue);
					}
				}
			}
			else if("CLIENTTYPE".equals(columnAlias))
			{
				Integer clientType = (Integer)(context.getAssociatedPropertyValue("CLIENTTYPE"));
				colValue = PMPAPIUtil.getClientType(clientType);
			}
			else if("HELPDESKREQUESTID".equals(columnAlias))
			{
					if(colValue == null || "".equals(colValue))
					colValue = I18NUserUtil.getMsg("java.AddAccountAction.NA");
			}
			else if("LENGTH".equals(columnAlias))
			{
				long contentLen =(Long) (context.getAssociatedPropertyValue("LENGTH")) ;
				// Ember views at render type 4 keep the default VALUE. Other renderings say the
				// recording is available only when LENGTH is above zero.
				if(renderType == 4 && isEmberView)
				{

				}
				else
				{
					colValue = I18NUserUtil.getMsg("java.ChartController.RecordedFileAvailable");
					if(contentLen <=0 )
					{
						colValue = I18NUserUtil.getMsg("java.ChartController.RecordedFileUnavailable");
					}
				}
			}
			else if("ChatHistory".equals(columnAlias))
			{
				if(renderType == 4 && isEmberView)
				{

				}
				else
				{
					Long msgId =  (Long) ((context.getAssociatedPropertyValue("MSGID")));
					String type =  (String)(context.getAssociatedPropertyValue("TYPE"));
					HttpServletRequest request = context.getViewContext().getRequest();
					// Message availability is shown only for SSH, Telnet and SQL sessions, and
					// only to users in the RemoteSessionActive feature role. A null or zero MSGID
					// means no messages, and users without the role see "-".
					boolean isFeatureEnabled1 = request.isUserInRole(Roles.FeatureRole.get("RemoteSessionActive").roleName);
					if("SSH".equals(type) ||  "Telnet".equals(type) || "SQL".equals(type)) 
					{
						if(msgId == null || msgId == 0)
						{
							colValue = "-";
							if(isFeatureEnabled1) colValue = I18NUserUtil.getMsg("java.ChartController.NoMessagesAvailable");
						}
						else
						{
							colValue = "-";
							if(isFeatureEnabled1) colValue = I18NUserUtil.getMsg("java.ChartController.MessagesAvailable");
						}
					}
				}
			}
			else if("ShadowSession".equals(columnAlias)){
				String type =  (String)(context.getAssociatedPropertyValue("TYPE"));
				// The shadow action shows "-" for any render type other than 4 and for
				// remote-connect session types.
				if(renderType != 4 || SessionRecordingUtil.isRemoteConnectType(type)){
					colValue = "-";
				}
			}
			else if("TerminateSession".equals(columnAlias)){
				String type =  (String)(context.getAssociatedPropertyValue("TYPE"));
				// Terminate shows "-" for website, HTTPS gateway and remote-connect sessions.
				if("Website Session".equals(type) || "HTTPS Gateway Session".equals(type) || SessionRecordingUtil.isRemoteConnectType(type)){
					colValue = "-";
				}
			}
			else if("DONE_VIA".equals(columnAlias))
			{
				// DONE_VIA follows the same rule as OPERATIONTYPE: it is appended inline, or with
				// render type 4 it becomes the tooltip with newlines flattened.
				colValue = ProductUtil.getProdDetailsUpdatedProperty(colValue);
				String done_via = (String)(context.getAssociatedPropertyValue("DONE_VIA"));
				if(!(done_via == null || "".equals(done_via)))
				{
					if(renderType == 4)  
					{
						done_via = done_via.replaceAll("\n", " ");
						columnProperties.put("TRIMMED_VALUE", colValue);
						tip = done_via;
					}
					else   
					{
						colValue = org_ColValue+" - "+done_via;
					}
				}
			}
			else if("TYPE".equals(columnAlias)){
				String type =  (String)(context.getAssociatedPropertyValue("TYPE"));
				String auditID = (context.getAssociatedPropertyValue("AUDITID")).toString();
				// Types prefixed with RC_ get a readable label. For RC_APP, the auto-logon type is
				// looked up per session from the audit id, and other RC_ values keep the default
				// text.
				if(type != null && type.startsWith("RC_")){
					if(type.equals("RC_SSH"))
				    colValue = "SSH - Remote Connect";
					else if(type.equals("RC_RDP"))
					colValue = "RDP - Remote Connect";
					else if(type.equals("RC_APP"))
					colValue = SessionRecordingUtil.getNativeConnectionAutoLogonType(PAMConnector.pamAccess.getRemoteConnectAutoLogonTypeForSession(Long.valueOf(auditID))) + " - Remote Connect";
				}
			}
		}
		
		// Timestamp columns in the listed views are reformatted with the date format configured
		// for the matching audit category. The ResourceAudit category is the default.
		if(("LASTACCESSEDTIME".equals(columnAlias) || "TaskAudit.SCHEDULE_START_TIME".equals(columnAlias) || "TaskAudit.SCHEDULE_FINISH_TIME".equals(columnAlias) || "AMP_WebsiteRecordedSessionInfo.START_TIME".equals(columnAlias) ) && ("MSPResourceAudit".equals(viewName) || "MSPUserAudit".equals(viewName) || "TaskAudit".equals(viewName) || "ACRecordedSession".equals(viewName) || "ACWebsiteRecordedSession".equals(viewName))) {
			String audit = "ResourceAudit";
			if (viewName != null && "MSPResourceAudit".equals(viewName) ) {
				audit = "ResourceAudit";
			}
			else if (viewName != null && "MSPUserAudit".equals(viewName)) {
				audit = "UserAudit";
			}
			else if (viewName != null && "TaskAudit".equals(viewName)) {
				audit = "TaskAudit";
			}
			else if (viewName != null && ("ACRecordedSession".equals(viewName) || "ACWebsiteRecordedSession".equals(viewName))) {
				audit = "RecordedSessionsAudit";
			}
			Timestamp date = (Timestamp) (context.getAssociatedPropertyValue(columnAlias));
			if(date != null && !date.toString().isEmpty()) {
				String dateformatNo = AuditUtils.getAuditPurgeDateFormat(audit, false);
				// The stored setting is a 1-based index into AUDIT_DATE_FORMAT, so a setting of
				// "2" picks the second pattern.
				String date_format = AuditConstants.AUDIT_DATE_FORMAT[(int) (Long.valueOf(dateformatNo) - 1)];
				SimpleDateFormat formatter = new SimpleDateFormat(date_format);
				colValue = formatter.format(date);
			}
			else {
				// A null timestamp renders as an empty cell.
				colValue = "";
			}
		}
		// Ember views get VALUE and the tooltip side by side. Other views with a tooltip blank
		// VALUE to a single space and show ACTUAL_VALUE on mouse-over through the pmp displayer.
		if(isEmberView) {
			columnProperties.put("VALUE", colValue);
			if(tip != null){
				columnProperties.put("ACTUAL_VALUE", tip);
				columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
			}
		}
		else if(tip == null)
		{
			columnProperties.put("VALUE", colValue);
		}
		else
		{
			columnProperties.put("ACTUAL_VALUE", tip);
			columnProperties.put("VALUE", " ");
			columnProperties.put("MESSAGE_DISPLAYER", "pmpShowMessageOnTextMouseOver");
		}
	}
}
