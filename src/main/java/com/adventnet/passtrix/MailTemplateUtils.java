/*
 * Stores, reads, resets and fills in mail templates. Callers identify templates by a dummy ID,
 * which getTemplateId maps to the TEMPLATEID in Ptrx_MailTemplate, and customized subject and
 * message are kept per TEMPLATEID in Ptrx_MailTemplateDetails. addMailTemplateDetails updates or
 * inserts that row and resetMailTemplateDetails deletes it, with both writing an audit entry,
 * while getDefaultTemplateDetails reads the built-in text from MailTemplateDataEngine.
 * replaceMessagePlaceHolder and the two replaceTemplateWith methods substitute runtime or sample
 * values into template text.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.MailTemplate.data.MailTemplateDataEngine;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.regex.Matcher;

import org.json.JSONObject;

/** 
 * This class contains utility for adding and deleting mail template details
 * with template id and template description from the database.
 */
public class MailTemplateUtils 
{   
    private static final Logger LOGGER = Logger.getLogger(MailTemplateUtils.class.getName());

	/** 
     * This method is used to add the template details
	 * @param dummyTemplateId
	 * @param subject
	 * @param message
	 * @param templateName
	 * @throws Exception
	 */

	public static void addMailTemplateDetails(Long dummyTemplateId, String subject, String message, String templateName) throws Exception
	{
		// When the edition lacks the MailTemplate feature, the method returns silently without
		// saving or auditing.
		if(!Roles.FeatureRole.get("MailTemplate").isEditionSupported())
		{
			return;
		}
		try
		{
			String userName=PasstrixliteUtil.getLoginName();
			String ipAddress=ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            Long templateId = getTemplateId(dummyTemplateId);
			Column column =  new Column("Ptrx_MailTemplateDetails", "TEMPLATEID");
		    Criteria crit = new Criteria(column, templateId, 0);
		    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailTemplateDetails", crit);
		    // An existing customization row is updated in place. Otherwise a new row is inserted,
		    // with its description taken from MailTemplateDataEngine.
		    if(dataObj.containsTable("Ptrx_MailTemplateDetails"))
		    {
		      	UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MailTemplateDetails");
				query.setCriteria(crit);
				query.setUpdateColumn("SUBJECT", subject);
				query.setUpdateColumn("MESSAGE", message);		
				PersistenceHandler.persistence.update(query);
		    }
            else
            {
                String templateDesc = MailTemplateDataEngine.getTemplateDesc(dummyTemplateId).get();
                DataObject dobj = PersistenceHandler.getNewDO();
                Row actionRow  = new Row("Ptrx_MailTemplateDetails");
                actionRow.set("TEMPLATEID",templateId );
                actionRow.set("TEMPLATEDESC",templateDesc );
                actionRow.set("SUBJECT",subject);
                actionRow.set("MESSAGE",message);
                dobj.addRow(actionRow);
                PersistenceHandler.persistence.update(dobj);
            }
            // The audit runs only after the update or insert has succeeded.
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.eMailTemplateModified, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle() ,"java.MailTemplateUtils.Mail_Template_Modified_for_templateName", new String[]{templateName}));
		}   
		catch(Exception e){
			// Failures are printed and passed on, so callers do not take the template as saved.
			e.printStackTrace();
			throw e;
		}
	}  
	
	/** 
     * This method is used to get details of template 
     */
	public static Hashtable getTemplateDetails(Long templateDummyId) throws Exception
	{
		Hashtable templateDetails = new Hashtable();		
		String message=null;
		String subject=null;
		 try
		 {
            Long templateId = getTemplateId(templateDummyId);
			Column column =  new Column("Ptrx_MailTemplateDetails", "TEMPLATEID");
			Criteria crit = new Criteria(column, templateId, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailTemplateDetails", crit);
		    // If several rows match, the last one wins. When none exists, or an exception is
		    // printed, the returned table is empty, so callers can tell "no customization" by the
		    // missing keys.
		    if(dataObj.containsTable("Ptrx_MailTemplateDetails"))
		    {
		    	Iterator it = dataObj.getRows("Ptrx_MailTemplateDetails");
			   	while(it.hasNext()){
			   		Row rw = (Row)it.next();
		   			message= (String) rw.get("MESSAGE");
		   			subject=(String) rw.get("SUBJECT");
			   	}
			    templateDetails.put("MESSAGE",message);
			    templateDetails.put("SUBJECT",subject);
		    }	  
		}
		catch(Exception e){
				e.printStackTrace();
		}	 			
		return templateDetails;
		
	}
	
	/** 
     * This method is used to replace mail template place holders with the values. 
     * @param message
     * @param userId
     * @param resourceName
     * @param accountName
     * @param passwdId
     * @param dnsName
     * @param groupName
     * @return message
     * @throws Exception
     */
	public static String replaceMessagePlaceHolder(String message, Long userId, String resourceName, String accountName, Long passwdId, String dnsName, String groupName) throws Exception {
	    String userName = PMPUtils.getUserName(userId);
		// Each placeholder is replaced only if it occurs and its value is non-null, so missing
		// values leave the placeholder text visible. Both user placeholders depend on the user
		// name lookup succeeding.
		if(message.indexOf("%USERFULLNAME%")!=-1 && userName!=null){
			String userFullName = PMPUtils.getUserAuditName(userId);
			// quoteReplacement keeps '$' and '\' in names from being read as regex replacement
			// syntax.
			message = message.replaceAll("\\%USERFULLNAME\\%",Matcher.quoteReplacement(userFullName));	
		}
		if(message.indexOf("%USERNAME%")!=-1 && userName!=null){
			message = message.replaceAll("\\%USERNAME\\%",Matcher.quoteReplacement(userName));	
		}
		if(message.indexOf("%RESOURCENAME%")!=-1 && resourceName!=null){
			message=message.replaceAll("\\%RESOURCENAME\\%",Matcher.quoteReplacement(resourceName));	
		}
		if(message.indexOf("%ACCOUNTNAME%")!=-1 && accountName!=null){
			message=message.replaceAll("\\%ACCOUNTNAME\\%",Matcher.quoteReplacement(accountName));			
		}
		// This placeholder is filled with the same resourceName argument.
		if(message.indexOf("%TRANSFEREDRESOURCES%")!=-1 && resourceName!=null){
			message=message.replaceAll("\\%TRANSFEREDRESOURCES\\%",Matcher.quoteReplacement(resourceName));			
		}
		if(message.indexOf("%GROUPNAME%")!=-1 && groupName!=null){
			message=message.replaceAll("\\%GROUPNAME\\%",Matcher.quoteReplacement(groupName));			
		}
		if(    passwdId!=null && message.indexOf("%PASSWORD%")!=-1 )
		{
		    /*
		      * Check to find whether requestable password of the account is assigned to user 
		      * If yes, user can view the password. else user cannot view the password 
		      */    
		    int status = AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber;
			try {
                status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
            } catch (Exception e) {
				e.printStackTrace();
            }
			String password="";			
			// Only status 0 reveals the stored password. Any other status substitutes an empty
			// string, which removes the placeholder.
			if(status == 0 ) {
				password = PersistenceHandler.getPassword(passwdId);
				if(password==null) {
			    	password="";
			    }
			}
			// Backslashes must be doubled before '$' is escaped, or the escape backslashes would
			// be doubled too. For example, p$1\ becomes p$1\\ and then p\$1\\, which the
			// replacement writes out as p$1\.
			password = password.replaceAll("\\\\","\\\\\\\\");
			// '$' would otherwise be read as a group reference in the replacement
			password = password.replace("$","\\$");
			message=message.replaceAll("\\%PASSWORD\\%",password);	
		}
		if(message.indexOf("%DNSNAME%")!=-1){
			// Only backslashes are escaped here, so the DNS name is inserted with its backslashes
			// intact.
			dnsName = dnsName.replaceAll("\\\\", "\\\\\\\\");
			message=message.replaceAll("\\%DNSNAME\\%",dnsName);	
		}
		if(MSPUtil.isMSPEnabled && message.indexOf("%ORGANIZATIONNAME%")!=-1)
		{
			// The placeholder receives the login URL of the thread's organization, and only in MSP
			// mode.
			String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
			message = message.replaceAll("\\%ORGANIZATIONNAME\\%", orgName);
		}
		// All newline characters are removed from the result, not just those around placeholders.
		message = message.replaceAll("\n","");
		return message;
		
	}
		
	/** 
     * This method is used to get details of default template. 
     */
	public static Hashtable getDefaultTemplateDetails(Long templateId) throws Exception
	{
		// Same as the two-argument form with isEditView false, so the normal message text is
		// returned.
		return getDefaultTemplateDetails(templateId, false);
	}

	/** 
     * This method is used to get details of default template. 
     */
	public static Hashtable getDefaultTemplateDetails(Long dummyTemplateId, boolean isEditView) throws Exception
	{
		Hashtable templateDetails = new Hashtable();
		String templateMess = null;
		String templateSubj = null;
		templateSubj = MailTemplateDataEngine.getTemplateSubject(dummyTemplateId).get();
		// The edit-view description applies only to IDs 17 to 22 with isEditView true. For
		// example, ID 18 in edit view reads getTemplateDescEdit, while ID 18 otherwise, or ID 5 in
		// any view, reads getTemplateMessage.
		if(MailTemplateConstants.ISEDITTEMPLATEID.contains(dummyTemplateId) && isEditView){
			templateMess = MailTemplateDataEngine.getTemplateDescEdit(dummyTemplateId).get();
		}else {
			templateMess = MailTemplateDataEngine.getTemplateMessage(dummyTemplateId).get();
		}
		templateDetails.put("MESSAGE",templateMess);
		templateDetails.put("SUBJECT",templateSubj);
		return templateDetails;
	}

	public static Long getTemplateId(Long dummyId) throws Exception
	{
		// Despite the throws clause, failures are printed and null is returned. Null is also
		// returned when no Ptrx_MailTemplate row has this DUMMYID, and with several matches the
		// last row wins.
		Long templateId = null;
		try{
			Column column = new Column("Ptrx_MailTemplate", "DUMMYID");
			Criteria crit = new Criteria(column, dummyId, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailTemplate", crit);
		    if(dataObj.containsTable("Ptrx_MailTemplate"))
		    {
		    	Iterator it = dataObj.getRows("Ptrx_MailTemplate");
			   	while(it.hasNext()){
			   		Row rw = (Row)it.next();
			   		templateId = (Long)rw.get("TEMPLATEID");
			   	}
		    }
			return templateId;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getTemplateName(Long dummyTemplateId) throws Exception
	{
		// Uses the same DUMMYID lookup as getTemplateId, but reads TEMPLATENAME. It returns null
		// when nothing matches or on error.
		String tempName = null;
		try{
			Column column = new Column("Ptrx_MailTemplate", "DUMMYID");
			Criteria crit = new Criteria(column, dummyTemplateId, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailTemplate", crit);
		    if(dataObj.containsTable("Ptrx_MailTemplate"))
		    {
		    	Iterator it = dataObj.getRows("Ptrx_MailTemplate");
			   	while(it.hasNext()){
			   		Row rw = (Row)it.next();
			   		tempName = (String)rw.get("TEMPLATENAME");
			   	}
		    }
			return tempName;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

    /** 
     * This method replaces templates with real-time data for mail generation
     * from other programs through function call.
     */
	public static String replaceTemplateWithData(String message, MailTemplateDetails mailTempDetails, Long dummyTemplateId, Boolean isSubject) throws Exception 
	{
		// Each dummy ID selects its own substitution function from MailTemplateDataEngine.
		BiFunction<String, MailTemplateDetails, String> replaceTempData = MailTemplateDataEngine.replaceTemplateWithData(dummyTemplateId);
		// Sets the flag on the caller's object before apply, so the function can treat subject and
		// body differently. The flag stays set after the method returns.
		mailTempDetails.isSubject = isSubject;
		message = replaceTempData.apply(message, mailTempDetails);
		// Subject lines cannot hold markup, so upper- and lower-case BR tags become spaces.
		// Mixed-case forms such as <Br> are left as they are.
		if(isSubject) 
		{
			message = message.replaceAll("\\<BR\\>"," ");
			message = message.replaceAll("\\<br\\>"," ");
		}
		return message;
	}

	public static String replaceTemplateWithDummyData(String message, String url,Long dummyTemplateId)
	{
		// Fills the template with sample values and the given URL instead of live data.
		BiFunction<String, String, String> replaceTempData = MailTemplateDataEngine.replaceTemplateWithDummyData(dummyTemplateId);
		message = replaceTempData.apply(message, url);
		return message;
	}

	public static JSONObject resetMailTemplateDetails(Long dummyTemplateId) throws Exception
	{
		JSONObject responseJson = new JSONObject();
		// Stays "FAILURE" if the feature is unsupported or any step throws. It becomes "updated"
		// only after the audit succeeds.
		String message = "FAILURE";
		if(!Roles.FeatureRole.get("MailTemplate").isEditionSupported())
		{
			responseJson.put("message",message);
			return responseJson;
		}
		try
		{
			String userName=PasstrixliteUtil.getLoginName();
			String ipAddress=ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            Long templateId = getTemplateId(dummyTemplateId);
			Column column =  new Column("Ptrx_MailTemplateDetails", "TEMPLATEID");
		    Criteria crit = new Criteria(column, templateId, 0);
		    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailTemplateDetails", crit);
		    // Deleting the customization row means later getTemplateDetails calls find nothing for
		    // this template. The audit entry is still written when no row existed.
		    if(dataObj.containsTable("Ptrx_MailTemplateDetails"))
		    {
				DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_MailTemplateDetails");
				deleteQuery.setCriteria(crit);		
				PersistenceHandler.persistence.delete(deleteQuery);
		    }
			String templateName = getTemplateName(dummyTemplateId);
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.eMailTemplateModified, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle() ,"java.MailTemplateUtils.Mail_Template_Reset_for_templateName", new String[]{templateName}));
			message = "updated";
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception in resetMailTemplateDetails ",e);
		}
		responseJson.put("message",message);
		return responseJson;
	}

}
