package com.adventnet.passtrix.resourcegroup.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.resourcegroup.TransferOwnershipManager;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TransferResourceGroupUtil {

	private static Logger logger = Logger.getLogger(TransferResourceGroupUtil.class.getName());
	// Excludes the "Default Group" (comparator 1: not equal)
	private static Criteria defaultGroupCriteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"),"Default Group", 1);
	/**
	 * Used as the operation label in both the success and the failure result JSON.
	 */
	private static final String RESOURCE_GROUP_TRANSFER = "Resource Group Transfer";

	/*
	 * Transfers the ownership of a single resource group to the new user.
	 */
	public static JSONObject doSingleTransferOwnership( Long groupID, Long loginUserId, Long newUserId) throws Exception 
	{
		// Wraps the single ID in a one-element array so both paths share transferOwnership. The
		// single path writes no bulk audits.
		Long []groupIds = new Long[1];
		groupIds[0] = groupID;
		return transferOwnership(groupIds, loginUserId, newUserId);
	}
	/**
	 * Writes the "triggered" audit before the transfer starts, so every bulk attempt is recorded
	 * even when it fails. No bulk audit is written on success.
	 */
	public static JSONObject doBulkTransferOwnership( Long []groupIds, Long loginUserId, Long newUserId) throws Exception
	{
		String userName = PMPUtils.getUserAuditName(loginUserId);
		doBulkResourceGroupTriggeredAudit(userName);
		JSONObject result = transferOwnership(groupIds, loginUserId, newUserId);
		// Only the "Failed" status triggers the failure audit. transferOwnership turns any
		// exception into a result JSON, so a failure shows up here as a status rather than an
		// exception.
		if("Failed".equals(result.getJSONObject("result").getString("status")))
		{
			doBulkResourceGroupFailedAudit(userName);
		}
		return result;
	}

	
	
	/**
	 * Principal method to transfer the ownership of a bunch of resource groups
	 * 
	 * @param groupIds : All resource groups to be moved over to the new owner
	 * @param loginUserId : Current user that is performing the operation
	 * @param newUserId : User to be made the owner of the resource groups
	 * 
	 * @return fills into JSON with messages based on the result of the transfer operation
	 * 
	 * @throws Exception
	 */
	public static JSONObject transferOwnership(Long []groupIds, Long loginUserId, Long newUserId)
			throws Exception 
	{
		try
		{
			// Any exception from these steps is logged at INFO level and returned as the failure
			// JSON, so callers must check the status.
			TransferOwnershipManager transferRGObj = new TransferOwnershipManager(loginUserId, newUserId, groupIds, false);

			transferRGObj.filterGroupIds(); // All resource group IDs that match the criteria are stored internally
			transferRGObj.constructUserMap(); // Internally creates a map of user IDs to user names
			transferRGObj.validateGroups(); // Checks if given groups are valid or not
			// This check must follow validateGroups. Returning here means no resource or account
			// lookup or ownership change runs when no group qualifies.
			if(transferRGObj.getFilteredGroups().isEmpty()) { //If no group is valid to be transferred
				return getTransferOwnershipFailureJSON();
			}

			transferRGObj.fetchResourcesAndAccounts(); // Collect the resources and account ids that need to be transferred
			transferRGObj.doTransferOwnership();

			return getTransferOwnershipSuccessJSON();	
		}
		catch(Exception ex) {
			logger.log(Level.INFO,ex.getMessage(),ex);
			return getTransferOwnershipFailureJSON();
		}
	}

		

	/**
     * Function to transfer ownership of the resource group to a new user
     * method is gateway for transferring ownership at various levels.
     * - resource group level
     * - resource level
     * - account level
     * 
     * @param allResourceGroupids   : list of all resource group id's that need a change in user.
     * @param criteriaResourceGroupids : list of resource group id's that have criteria
     * @param groupOwnerId  : Group owner of the resource groups. (Also the current owner of the resources)
     * @param newUserId     : New user to whom the ownership of resource group is transferred
     * @param resourceIds   : Resources that need transfer of ownership
     * @param accountIds    : Account's that need change of ownership.
     * 
     * @throws DataAccessException 
     */
    public static void doResourceGroupTransferOwnership(
    		List<Long> allResourceGroupids, List<Long> criteriaResourceGroupids, Long groupOwnerId, Long newUserId,
    		Set<Long> resourceIds, HashSet<Long> accountIds
    		) throws DataAccessException 
    {
        // Group ownership changes first. Resources and accounts then move only from groupOwnerId
        // to newUserId. Last, groupOwnerId receives the full share on the criteria groups.
        ResourceGroupDBUtil.doDBResourceGroupOwnerChange(allResourceGroupids, newUserId);
        ResourceGroupDBUtil.doDBResourceOwnerChange(resourceIds, groupOwnerId, newUserId);
        ResourceGroupDBUtil.doDBAccountOwnerChange(accountIds, groupOwnerId, newUserId);
        ResourceGroupDBUtil.doFullShareToOldOwnerResGroups(criteriaResourceGroupids, groupOwnerId, newUserId);
    }
    
	public static SelectQueryImpl getBasicResourceGroupSelectQuery() {
		SelectQueryImpl queryImpl = getAllResourceGroupSelectQuery();
		// setCriteria replaces any criteria on the query, so callers add further conditions after
		// this call, not before.
		queryImpl.setCriteria(defaultGroupCriteria);
		return queryImpl;
	}

	public static SelectQueryImpl getAllResourceGroupSelectQuery() {
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceGroup","GROUPID"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceGroup","GROUPNAME"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceGroup","USERID"));

		queryImpl.addSelectColumn(new Column("Ptrx_CriteriaGroup","CRITERIAID"));
		queryImpl.addSelectColumn(new Column("Ptrx_CriteriaGroup","GROUPID"));

		queryImpl.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_CriteriaGroup",
				new String[]{"GROUPID"},
				new String[]{"GROUPID"},
				1
				));
		return queryImpl;
	}

	public static SelectQueryImpl setSelectedGroupIDCriteria(
			SelectQueryImpl selectQuery, Long []groupIds) 
	{

		Criteria existingCriteria = selectQuery.getCriteria();
		// Precondition: the query must already carry a criteria, such as the one set by
		// getBasicResourceGroupSelectQuery. Otherwise and() is called on null.
		selectQuery.setCriteria(existingCriteria.and(
				new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),
						groupIds,8)
				));
		return selectQuery;
	}
	

	public static SelectQueryImpl setResourceGroupOwnerCriteria(
			SelectQueryImpl selectQuery, Long loginUserId) 
	{
		Criteria existingCriteria = selectQuery.getCriteria();
		// Same precondition as setSelectedGroupIDCriteria: the query must already have a criteria
		// to combine with.
		selectQuery.setCriteria(existingCriteria.and(
				new Criteria(new Column("Ptrx_ResourceGroup","USERID"),loginUserId
						,0)
				));
		return selectQuery;
	}
	
	public static SelectQueryImpl getResourceIdsOfRGOwner(List<Long> groupIds, Long groupOwnerId) {
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceGroupMembers","GROUPID"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceGroupMembers","RESOURCEID"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceGroupMembers","USERID"));
		
		queryImpl.addSelectColumn(new Column("Ptrx_Owner","RESOURCEID"));
		queryImpl.addSelectColumn(new Column("Ptrx_Owner","USERID"));
		
		queryImpl.addJoin(new Join("Ptrx_ResourceGroupMembers","Ptrx_Owner",
				new String[]{"RESOURCEID"},
				new String[]{"RESOURCEID"},
				2
				));
		
		Criteria groupIdCrit = new Criteria(new Column("Ptrx_ResourceGroupMembers","GROUPID"),groupIds.toArray(), 8);
		// Keeps only member resources still owned by the group owner. Members owned by anyone else
		// are left out of the transfer.
		Criteria resOwnercrit = new Criteria(new Column("Ptrx_Owner","USERID"), groupOwnerId , 0);
		queryImpl.setCriteria(groupIdCrit.and(resOwnercrit));
		return queryImpl;
	}
	
	public static SelectQueryImpl getAccountIdsOfResList(Set<Long> resourcesAffected) {
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
		queryImpl.addSelectColumn(new Column("Ptrx_Account","ACCOUNTID"));
		queryImpl.addSelectColumn(new Column("Ptrx_Account","RESOURCEID"));
		queryImpl.setCriteria(new Criteria(new Column("Ptrx_Account","RESOURCEID"),
				resourcesAffected.toArray(), 8));
		return queryImpl;
	}

	public static boolean doesContainDynamicGroup(Long[] groupIds) {
		int count = getNumberOfDynamicGroupsInList(groupIds);
		return count > 0;
	}
	/**
	 * Any failure of the count query returns 0, so doesContainDynamicGroup reports false rather
	 * than throwing.
	 */
	public static int getNumberOfDynamicGroupsInList(Long[] groupIds) { // Simple DB operation to fetch count of IDs of type dynamic
		try {
			return PersistenceHandler.getRowCount("Ptrx_CriteriaGroupLogic","GROUPID",
					new Criteria(new Column("Ptrx_CriteriaGroupLogic","GROUPID"),groupIds,8)); 
		} catch (Exception ex) {
			return 0;
		}
	}

	public static JSONObject getTransferOwnershipFailureJSON() throws Exception 
	{
		return PMPAPIJSONUtil.getInstance().getResultElement(RESOURCE_GROUP_TRANSFER, "Failed", I18NUserUtil.getMsg("java.Resource_group.Transfer_ownership_failure_message"));
	}

	public static JSONObject getTransferOwnershipSuccessJSON() throws Exception
	{
		return PMPAPIJSONUtil.getInstance().getResultElement(RESOURCE_GROUP_TRANSFER, "Success", I18NUserUtil.getMsg("java.Resource_group.Transfer_ownership_success_message"));
	}



	public static void doGroupTransferredAudit(String groupName,
			String fromUserName, String toUserName, String ipAddress,
			String performedUserName) throws Exception {
		// The audited name is the group name followed by a localized suffix, so it differs from
		// the raw group name.
		PersistenceHandler.resourceAudit(groupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"),
				I18NUtil.getMsg("java.AddAccountAction.NA"),
				performedUserName, ipAddress,
				AuditConstants.resourceGroupTransfered,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ChangeResourceGroupOwner.ResourceGroup_Transfered_from_oldUser",new String[]{fromUserName,toUserName}));
	}

	public static void doGroupTransferFailedAudit(String groupName,
			String userName, String ipAddress) throws Exception {
		PersistenceHandler.resourceAudit(groupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"),
				I18NUtil.getMsg("java.AddAccountAction.NA"),
				userName, ipAddress,
				AuditConstants.resourceGroupTransferFailed,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.AuditReason.GroupTransfer.Resource_transfer_failed",new String[]{groupName}));
	}

	public static void doFullAccessShareToDynamicGroupAudit(String groupName,
			String fromUserName, String toUserName, String ipAddress) throws Exception {
		// This share is recorded as done by the localized "System" user, not the person who ran
		// the transfer. The receiving user goes in the second field.
		PersistenceHandler.resourceAudit(groupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"),
				toUserName,
				I18NUserUtil.getMsg("java.PMPPDFTheme.System"),ipAddress,AuditConstants.manageShareGiven,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.audit_reason.group.manage_share_given_to_user.in_transfer_ownership_for_criteria_group",new String[]{fromUserName}));
	}

	/**
	 * Writes audit log for resource transfer.
	 * @param resourceName
	 * @param toUserName
	 * @param ipAddress
	 * @param performedUserName
	 * @param resgroupNames 
	 * @throws Exception
	 */
	public static void doResourceTransferredAudit(String resourceName,
			String toUserName, String ipAddress,
			String performedUserName, Set<String> resgroupNames) throws Exception {
		// The performer's name is appended after the localized reason, followed by a period. Group
		// names are joined with "," and no space, e.g. {"A","B"} becomes "A,B", in the set's
		// iteration order.
		PersistenceHandler.resourceAudit(resourceName,
				null,
				performedUserName, ipAddress,
				AuditConstants.resourceTransfered,
				I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.AuditReason.GroupTransfer.Resource_transferred",new String[]{toUserName,String.join(",",resgroupNames)})+" "+performedUserName+".");
	}
	
	/**
	 * Writes audit for full_access share 
	 * @param resourceName
	 * @param toUserName
	 * @param ipAddress
	 * @param performedUserName
	 * @throws Exception
	 */
	public static void doFullAccessToResourceAudit(String resourceName,
			String toUserName, String ipAddress,
			String performedUserName) throws Exception {
		PersistenceHandler.resourceAudit(resourceName,
				null,
				I18NUserUtil.getMsg("java.PMPPDFTheme.System"), ipAddress,
				AuditConstants.manageShareGiven,
				I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.audit_reason.group.manage_share_given_to_user.in_transfer_ownership",new String[]{resourceName,toUserName,performedUserName}));
	}

	/**
	 * Writes audit for when bulk resource group transfer operation is failed
	 */
	private static void doBulkResourceGroupFailedAudit(String userName)throws Exception {
		// The IP address is resolved from this server's host name, so both bulk audits record the
		// same host.
		String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"),
				I18NUtil.getMsg("java.AddAccountAction.NA"),
				userName,
				ipAddress,
				AuditConstants.bulkResourceGroupTransferFailed,
				I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.AuditReason.resource_group.bulk_transfer_failed")
				);
	}

	/**
	 * Writes audit for when a bulk resource group transfer operation was triggered
	 */
	private static void doBulkResourceGroupTriggeredAudit(String userName)throws Exception {
		String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"),
				I18NUtil.getMsg("java.AddAccountAction.NA"),
				userName,
				ipAddress,
				AuditConstants.bulkResourceGroupTransferTriggered,
				I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.AuditReason.resource_group.bulk_transfer_triggered")
				);		
	}

	public static String checkForNoneInEmail(String computedValue) throws Exception {
		// Null or empty input becomes the localized "None", so the mail never shows a blank list.
		if(computedValue == null || computedValue.isEmpty()) {
			return I18NUserUtil.getMsg("jsp.resources.resourcegroups.AddGroup.None");
		}
		return computedValue;
	}	
	
	public static void sendMailToOldOwnerAfterGroupTransfer(String groupNames, String userEmail, Long groupOwnerId, String resources, String toUserName) throws Exception
	{
		String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Resource_ownership_in_Password_Manager");
		String mailMessage = I18NUserUtil.getMsg("java.MailTemplateConstants.The_following_resource_group_owned");
		
		resources = checkForNoneInEmail(resources);
		groupNames = checkForNoneInEmail(groupNames);		
		Hashtable templateDetails=MailTemplateUtils.getTemplateDetails(new Long(6L));//For Resource Group transfer to previous owner
		// An empty template keeps the default localized subject and message. A non-empty one
		// replaces both with its own MESSAGE and SUBJECT.
		if(templateDetails.size() !=0) {//template is not empty
			mailMessage=(String)templateDetails.get("MESSAGE");
			subject = (String)templateDetails.get("SUBJECT");
		}
		MailTemplateDetails mailTemplateDetails = MailTemplateDetails.ResGrpTransToPastOwnerTemplate(groupOwnerId, toUserName, groupNames, resources);								
		// The template ID passed here must match the one used to load the template above.
		mailMessage=MailTemplateUtils.replaceTemplateWithData(mailMessage, mailTemplateDetails, 6L,false);
		subject=MailTemplateUtils.replaceTemplateWithData(subject,mailTemplateDetails, 6L,true);
		// Newlines become <br> after placeholder substitution, so line breaks in the substituted
		// data also render in this text/html mail.
		mailMessage=mailMessage.replaceAll("\n","<br>");
		ClientUtil.sendMail(new String[]{userEmail},subject, mailMessage, null, "text/html;charset=UTF-8", false);
	}
	
	public static void sendMailToNewOwnerAfterGroupTransfer(String groupNames, String userEmail, Long newUserId, String resources, String newUserName) throws Exception
	{
		String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Resource_ownership_in_Password_Manager");
		String mailMessage = I18NUserUtil.getMsg("java.MailTemplateConstants.The_following_resource_group_owned_newuser");
		
		resources = checkForNoneInEmail(resources);
		groupNames = checkForNoneInEmail(groupNames);
		// The new-owner mail uses template 5. Its message is sent without newline conversion.
		Hashtable templateDetails=MailTemplateUtils.getTemplateDetails(new Long(5L));//For Resource Group transfer to new owner
		if(templateDetails.size() != 0) {// template is not empty					
			mailMessage=(String)templateDetails.get("MESSAGE");
			subject = (String)templateDetails.get("SUBJECT");
		}
		MailTemplateDetails mailTemplateDetails = MailTemplateDetails.ResGrpTransToNewOwnerTemplate(newUserId, groupNames, resources);						
		mailMessage=MailTemplateUtils.replaceTemplateWithData(mailMessage, mailTemplateDetails, 5L,false);
		subject=MailTemplateUtils.replaceTemplateWithData(subject,mailTemplateDetails, 5L,true);
		ClientUtil.sendMail(new String[]{userEmail}, subject, mailMessage, null, "text/html;charset=UTF-8", false);

	}
}
