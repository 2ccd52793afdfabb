package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for report export views and mail setting lookup; the class holds no state besides
 * its logger.
 */
public class PMPReportUtils{

	/**
	 * Both methods log their failures only at FINEST, so they stay hidden unless that level is
	 * enabled for this logger.
	 */
	private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());
	
	/**
	 * Maps a report view name to the list of view names exported for it, in the order they are
	 * added. Names are matched case-sensitively and the first matching branch wins. The request is
	 * read only for the user and organization reports, so other names do not use it.
	 */
	public static ArrayList getXlsSubView(String viewName, HttpServletRequest request) throws Exception
	{
		ArrayList viewAl = new ArrayList();
		try
		{
			if("XlsPassDashBrdUnsharedDetails".equals(viewName))
			{
				viewAl.add("XlsPassDashBrdUnsharedDetails");
			}
			else if("RoleReport".equals(viewName))
			{
				viewAl.add("UserListForRole");
				viewAl.add("XlsRoleFeaturesList");
			}
			else if("XlsPasswordCompliance".equals(viewName))
			{
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsPassComplianceReports");
			}
			else if("XlsUserAccessReport".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsUserResGrpShared");
				viewAl.add("XlsUserGroupMemberList");
				viewAl.add("XlsUsrGrpResGrpList");
			}
			else if("XlsResourceReport".equals(viewName))
			{
				viewAl.add("XlsResAccessPasswordList");
				viewAl.add("ResourceSharedUsers");
				viewAl.add("XlsResSharedUserGrpList");
				viewAl.add("XlsResourceAuditForReport");
			}
			else if("XlsAccountReport".equals(viewName))
			{
				viewAl.add("XlsCurrentAccountAccessControlEnabledList");
				viewAl.add("XlsCurrentAccAccessControlAdmins");
				viewAl.add("XlsCurrentAccountAccessControlAdminGroups");
				viewAl.add("XlsCurrAccountAccessControlExcludedUsers");
				viewAl.add("XlsCurrAccAccessControlExcludedGroups");
				viewAl.add("XlsCurrAccAccessControlAutoApproveList");
			}
			else if("XlsUserReport".equals(viewName))
			{
				viewAl.add("UserGroupListOfUser");
				viewAl.add("XlsUserAccessPasswordList");
				// A missing or non-numeric USERID makes parseLong throw after two views are
				// already in the list. The catch below swallows the error, so the caller gets just
				// those two views.
				Long userId = Long.parseLong(request.getParameter("USERID"));
				// Super admins get a different shared-resource-group view. The views before and
				// after this choice are the same for both kinds of user.
				boolean isSuperAdmin= ResourceUtils.isSuperAdmin(userId.longValue());
				if(!isSuperAdmin){
					viewAl.add("XlsResGrpSharedToUser");
				}
				else{
					viewAl.add("XlsResGrpSharedToSuperUser");
				}
				viewAl.add("XlsUsersAccessControlList");
				viewAl.add("XlsUserAccControlResShared");
				viewAl.add("UsersResourceAuditForReport");
				viewAl.add("UserAuditForReport");
				
			}
			else if("XlsOrganizationReport".equals(viewName))
			{
				// The ID is parsed before anything is added, so a missing or non-numeric ID yields
				// an empty list rather than a partial one.
				Long orgId=Long.parseLong(request.getParameter("ID"));
				Long mspOrgId=MSPUtil.getMSPOrgId();
				viewAl.add("UsersWithOrganizationAccess");
				// Long.equals compares values, while == would compare references and could treat
				// two equal boxed IDs as different. When the report is for the MSP organization
				// itself, only the first view is exported.
				if(!mspOrgId.equals(orgId))
				{
					viewAl.add("UsersWithUserLevelOrganizationAccess");
					viewAl.add("UserGroupsWithOrganizationAccess");
				}
			}
			else if("XlsResourceGroupReport".equals(viewName))
			{
				viewAl.add("ResGroupPasswords");
				viewAl.add(MSPUtil.getViewName("XlsResGrpPasswordList"));
				viewAl.add("XlsResGrpSharedUsersList");
				viewAl.add("XlsResGrpSharedUserGrpList");
				viewAl.add("XlsResourceGroupAudit");
				viewAl.add("XlsRecordedSessionsAudit");
				viewAl.add("XlsResGrpAccessControlList");
				viewAl.add("XlsResGrpAccessControlAdmins");
				viewAl.add("XlsResGrpAccessControlExcludedUsers");
			}
			else if("XlsUserGroupReport".equals(viewName))
			{
				viewAl.add("XlsUserGroupMembers");
				viewAl.add("XlsUserGrpResShared");
				viewAl.add("XlsUsrGrpResGrp");
			}
			else if("XlsExpiry".equals(viewName))
			{
				viewAl.add("XlsPassExpiryReports");
			}
			else if("XlsIntegrity".equals(viewName))
			{
				viewAl.add("XlsPassOutOfSyncReports");
			}
			else if(viewName.startsWith("XlsPassActivity"))
			{
				viewAl.add("XlsPassActivityView");
			}
			else if("XlsUserActivity".equals(viewName))
			{
				viewAl.add("UserActivityUserList");
			}
			else if("XlsInventory".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
			}
			else if("XlsRequirement3".equals(viewName))
			{
				viewAl.add("CeritificateListView");
			}
			else if("XlsRequirement2".equals(viewName))
			{
				viewAl.add("XlsPasswordNotChangedList");
				viewAl.add("XlsPasswordSecureChangeList");
				viewAl.add("XlsTelnetPasswordChangeList");
				viewAl.add("XlsPciLandingServerReport");
			}
			else if("XlsRequirement7".equals(viewName))
			{
				viewAl.add("XlsAllUserAccesedResource");
				viewAl.add("XlsAdminUserList");
				viewAl.add("XlsSuperAdminUserList");
			}
			else if("XlsRequirement8".equals(viewName))
			{
				viewAl.add("XlsPasswdNotWithHistoryFour");
				viewAl.add("XlsNonAlphaNumericPasswds");
				viewAl.add("XlsPasswordLengthBelowLimit");
				viewAl.add(MSPUtil.getViewName("XlsInactiveUserList"));
			}
			else if("XlsRequirement10".equals(viewName))
			{
				viewAl.add("XlsAuditUserList");
			}
			else if("XlsRequirement12".equals(viewName))
			{
				viewAl.add("XlsPasswordAuditForPci");
				viewAl.add("XlsPasswordDeletedAuditForPci");
				viewAl.add("XlsPasswordModifiedAuditForPci");
				viewAl.add("XlsConfigurationApprovalList");
				viewAl.add("XlsAlertListFor7Days");
			}	
			else if("XlsPciReport".equals(viewName))
			{
				viewAl.add("XlsAccountListForPCI");
			}
			else if("XlsISO27001Requirement".equals(viewName))
			{
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsPassComplianceReports");
			}
			else if("XlsISO27001Requirement9_1".equals(viewName))
			{
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsUsersPasswordList");
				
			}
			else if("XlsISO27001Requirement9_2".equals(viewName))
			{
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsUsersPasswordList");

			}
			else if("XlsISO27001Requirement9_3".equals(viewName))
			{
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
			}
			else if("XlsISO27001Requirement9_4".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsPassComplianceReports");
			}
			else if("XlsNERCRequirement".equals(viewName))
			{        
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsUserResGrpShared");
				viewAl.add("XlsUserGroupMemberList");
				viewAl.add("XlsUsrGrpResGrpList");
				
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				
			}
			else if("XlsNERC_CIP-004-3a".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				
			}
			else if("XlsNERC_CIP-005-3a".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				
			}
			else if("XlsNERC_CIP-007-3a".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsUserResGrpShared");
				viewAl.add("XlsUserGroupMemberList");
				viewAl.add("XlsUsrGrpResGrpList");
			}
			else if("XlsGroupResourceExport".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("XlsGroupPasswords"));
			}
			else if("XlsAllResourceExport".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("XlsAllResources"));
			}
			else if("XlsExportPasswordView".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("ExportPasswordView"));
			}
			else if("XlsExportFavPasswords".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("ExportFavouritePasswords"));
			}
			else if("XlsExportRecPasswords".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("ExportRecentPasswords"));
			}
			else if("XlsResGrpPassCompliance".equals(viewName))
			{
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsResGrpPassComplianceView");
			}
			else if("XlsResGrpPassExpiry".equals(viewName))
			{
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsResGrpPassExpiryView");
			}
			else if("XlsAccessControlReport".equals(viewName))
			{
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsCurrentAccountAccessControlEnabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
			}	
			else if("XlsAccountAccessControlReport".equals(viewName))
			{
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
			}
			else if("XlsLandingServerReport".equals(viewName))
			{
				viewAl.add("XlsLSReportResources");
				viewAl.add("XlsLSReportResAssociation");
			}
			else if("XlsAccessControlReport".equals(viewName))
			{
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
			}
			else if("XlsAccountAccessControlReport".equals(viewName))
			{
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
			}
			else if("SXlsUsersPasswordList".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
			}
			else if("SXlsResourceNotInResourceGroup".equals(viewName))
			{
				viewAl.add("XlsResourceNotInResourceGroup");
			}
			else if("SXlsResGrpUsersPasswordList".equals(viewName))
			{
				viewAl.add("XlsResGrpUsersPasswordList");
			}
			else if("ExportXLSUserFolderView".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("ExportPasswordView"));
			}
			else
			{
				// Unrecognised names are not rejected: the name itself becomes the only entry.
				viewAl.add(viewName);
			}
		}
		catch(Exception e)
		{
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return viewAl;
	}
	/**
	 * Looks up the MAILID of the Ptrx_MailSettings row whose MAILSERVER equals mailServer.
	 */
	public static Long getMailSettingId(String mailServer) throws Exception
	{
		// 0 is returned both when no row matches and when the lookup fails. Callers cannot tell a
		// missing setting from an error by the result alone.
		Long mailSettingId = new Long(0);
		try
		{
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_MailSettings"));
			Column column = new Column("Ptrx_MailSettings","*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			// 0 is the equality comparator
			criteria = new Criteria(new Column("Ptrx_MailSettings","MAILSERVER"),mailServer,0);
			queryImpl.setCriteria(criteria);

			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			for(Iterator iterator=obj.getRows("Ptrx_MailSettings");iterator.hasNext();)
			{
				Row row = (Row) iterator.next();
				// If several rows share this mail server, the MAILID of the last row iterated is
				// the one returned. A failed cast is caught below and leaves the value from the
				// previous row, or 0.
				mailSettingId = (Long)row.get("MAILID");
			}
			return mailSettingId;
		}
		catch (Exception e)
		{
			// The exception is logged at FINEST and swallowed, and the ID found so far is returned
			// instead.
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return mailSettingId;
	}

}
