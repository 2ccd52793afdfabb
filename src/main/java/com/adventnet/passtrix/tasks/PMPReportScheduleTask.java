/*
 * Runs one scheduled report job for the schedule instance id it is given. It first works out the
 * recipients from the schedule's notification settings, then picks the PDF view, Excel view, title
 * and mail texts that match the report type. It renders the report to PDF, XLSX or both under the
 * server's reports folder, can wrap each file in a password-protected zip, and mails each file
 * separately. In MSP mode it loads the instance's organization into PMPThreadLocal first, and the
 * outer finally clears those settings again. The creator's credential is set before rendering and
 * flushed at the end, and taskAudit_Start and taskAudit_Finish bracket the successful path.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.client.xls.PMPExportAsExcel;
import com.adventnet.passtrix.client.xls.PasswordsInventoryAsExcel;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Scheduled task whose executePMPTask builds and mails one report per call; the remaining
 * overrides return fixed values, and stopTask only logs.
 */
public class PMPReportScheduleTask extends PMPTask
{
	private Logger log = Logger.getLogger(PMPReportScheduleTask.class.getName());

	/**
	 * Returns true when instanceId is null, since nothing is done, or when every step through
	 * taskAudit_Finish succeeds. It returns false when any exception escapes, after printing its
	 * stack trace; the inner catches rethrow, so every failure ends here. The outer finally clears
	 * MSP thread settings whenever MSP is enabled and flushes credentials once one was obtained,
	 * so a failure midway does not leave the thread carrying the organization or the user.
	 */
	@Override
	public boolean executePMPTask(Long instanceId) throws Exception
	{
		log.info("Calling PMPScheduleReport Task .....");
		Long currentTime = System.currentTimeMillis();
		Credential cr = null;
		
		Timestamp currentTimestamp = new Timestamp(currentTime.longValue());
		try
		{
			if(instanceId != null)
			{
				/* Params to create a report based on report type(pdf or xls) */
				String subject = "";
				// These defaults, and subject above, stay empty strings when no report-type branch
				// below matches; the file names then start with "-" and an empty view name reaches
				// the renderers.
				String message = "";
				String viewName = "";
				String xlsViewName = "";
				String title = "";
				String tempActionType = "";
				// Stays false outside MSP mode, which keeps the organization-filter skip further
				// down from being applied.
				Boolean isMSPAdmin = false;
				
				// The default company name is replaced by the instance's organization name in MSP
				// mode; several mail messages below insert it.
				String companyName = PMPUtils.getCompanyName();
				Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
				String reportType =  PMPNotificationUtils.getReportTypeForScheduleFromTask(instanceId);

				// In MSP mode the thread is marked as a client call scoped to the instance's
				// organization, with the organization filter on. These values are set before the
				// notification and report lookups below and are cleared only in the outer finally.
				if(MSPUtil.isMSPEnabled)
				{
					Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
					companyName = OrganizationUtil.getInstance().getOrganizationName(orgId);
					Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);
					// True only for an MSP user who also holds the Report_Utils feature role.
					isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId, Roles.FeatureRole.get("Report_Utils").roleName);
					
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter("false");
					PMPThreadLocal.setOrganization(orgId.toString());
					PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
					PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
				}

				// The schedule name is used both for the task audit entries and to derive
				// taskName.
				String scheduleName = PMPNotificationUtils.getScheduleName(instanceId);

				String type = AuditConstants.reportSchedule;
				String taskName = AuditUtils.getTaskAuditNameForReport(scheduleName);

				ArrayList resGrpNotifyId = new ArrayList();
				ArrayList notifiedUserId = new ArrayList();
				ArrayList resNotifyId = new ArrayList();
				ArrayList notifiedUserGrpId = new ArrayList();
				ArrayList usersIdToNotify = null;

				// The single group id 1 is the only entry handed to getResNotifiedID; the
				// notification rows it returns are then tested with the codes below.
				resGrpNotifyId.add(new Long(1));

				tempActionType = reportType;
				/*
				 * In MSP mode the report type carries an '_' separated suffix;
				 * the segment before the last one is used as the action type
				 * for the notification lookup.
				 */
				if(MSPUtil.isMSPEnabled)
				{
					// With no '_' in reportType, checkSize is 0 and the loop never assigns, so
					// tempActionType stays the whole reportType. For "A_B_C" the loop assigns "A"
					// and then "B", leaving "B".
					String[] temp = reportType.split("_");
					int tmpVarSize = temp.length;
					int checkSize = tmpVarSize - 1;
					for(int i = 0; i < tmpVarSize; i++)
					{
						if(i != checkSize)
						{
							tempActionType = temp[i];
						}
					}
				}

				resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, tempActionType);

				boolean notifyUserTypeStat = false;
				// Each flag asks getNotifyUserStat whether one code is set in the fetched rows.
				// The code "7" flag is also required for the individual-user list and the
				// user-group list below, so neither list is loaded without it.
				notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
				boolean notifyUserOtherStat = false;
				notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
				boolean notifyUserGrpTypeStat = false;
				notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
				boolean notifyUserMailStat = false;
				notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
				boolean notifyAdminTypeStat = false;
				notifyAdminTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "10");
				boolean notifyAuditorTypeStat = false;
				notifyAuditorTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "11");
				// The output format comes from the full reportType, not from the trimmed action
				// type.
				String reportFormat = PMPReportUtils.getReportFormatType(reportType);

				if (notifyUserTypeStat && notifyUserOtherStat)
				{
					notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
				}
				if (notifyUserGrpTypeStat && notifyUserOtherStat)
				{
					notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
				}
				// Group ids are appended to the user-id list as they are, with no duplicate check.
				// Every entry later goes through the same id-to-mail lookup and is cast to Long.
				if ((notifiedUserGrpId.size()) != 0)
				{
					int j = 0;
					for (j = 0; j < notifiedUserGrpId.size(); j++)
					{
						notifiedUserId.add(notifiedUserGrpId.get(j));
					}
				}

				// Report_Utils holders are added only when not already present, so a user listed
				// directly and also holding the role gets one slot from this pass. The auditor
				// pass below differs only in the last argument.
				if (notifyAdminTypeStat)
				{
					Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Report_Utils", false, MSPUtil.isMSPEnabled, true);
					for (Long adminId : admins.keySet()) {

						if (!notifiedUserId.contains(adminId))
						{
							notifiedUserId.add(adminId);
						}
					}
				}

				if (notifyAuditorTypeStat)
				{
					Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Report_Utils", false, MSPUtil.isMSPEnabled, false);
					for (Long adminId : auditors.keySet()) {

						if (!notifiedUserId.contains(adminId))
						{
							notifiedUserId.add(adminId);
						}
					}
				}

				// This is the same list object, not a copy, so both names see the ids added above.
				usersIdToNotify = notifiedUserId;
				ArrayList notifyMailId = new ArrayList();

				if (notifyUserMailStat)
				{
					notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
				}

				// Plain copy of notifyMailId; when the mail flag is off, both lists stay empty.
				ArrayList userMailId = new ArrayList();
				int k = 0;
				for (k = 0; k < notifyMailId.size(); k++)
				{
					userMailId.add(notifyMailId.get(k));
				}

				// Direct addresses fill toAddress first, then one looked-up address per user id at
				// offset mailidsize + m. With 2 mail ids and 3 users the array has 5 slots, and
				// the users fill indexes 2, 3 and 4. Duplicates between the two parts are kept.
				int toAddressSize = userMailId.size() + usersIdToNotify.size();
				String[] toAddress = new String[toAddressSize];

				String emailAddress = "";
				int l = 0;
				for (l = 0; l < userMailId.size(); l++)
				{
					emailAddress = (String) userMailId.get(l);
					toAddress[l] = emailAddress;
				}
				int mailidsize = userMailId.size();
				for (int m = 0; m < usersIdToNotify.size(); m++)
				{
					Long userId = (Long) usersIdToNotify.get(m);
					int n = mailidsize + m;
					emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
					toAddress[n] = emailAddress;
				}

				// Branch order matters because most tests use startsWith: each longer prefix, such
				// as ISO27001Requirement91 or NERCRequirement004, is tested before its shorter
				// form, which would otherwise capture it. viewName selects the PDF view,
				// xlsViewName the Excel export, and title the file-name prefix.
				if (reportType.startsWith("PASSDISTRIBUTION"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Password_Inventory_Report");
					viewName = "PasswordDistributionReport";
					xlsViewName = "XlsInventory";
					title = "PasswordInventory";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing_0", companyName);
				}

				else if (reportType.startsWith("DisabledResource"))
				{
					subject = I18NUserUtil.getMsg("java.AuditUtils.Disable_Resources_Report");
					viewName = "DisabledResourcePdf";
					xlsViewName = "XlsDisabledResourceReportDetails";
					title = "DisabledResource";
					message = I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_disabled_resources", companyName);
				}

				else if (reportType.startsWith("PASSCOMPLIANCE"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Password_Compliance_Report");
					viewName = "PasswordComplianceReport";
					xlsViewName = "XlsPasswordCompliance";
					title = "ComplianceReport";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing_0", companyName);
				}

				else if (reportType.startsWith("PASSEXPIRY"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Password_Expiry_Report");
					viewName = "PasswordExpiryReport";
					xlsViewName = "XlsExpiry";
					title = "PasswordExpiry";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing_0", companyName);
				}

				else if (reportType.startsWith("PASSINTEGRITY"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Password_Integrity_Report");
					viewName = "PasswordIntegrityReport";
					xlsViewName = "XlsIntegrity";
					title = "PasswordIntegrity";
					message = I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_password_integrity", companyName);
				}

				else if (reportType.startsWith("PASSACTIVITY"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Password_Activity_Report");
					viewName = "PasswordActivityReport";
					xlsViewName = "XlsPassActivity";
					title = "PasswordActivity";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing_0");
				}

				else if (reportType.startsWith("USERACCESS") && !reportType.equals("USERACCESSCTRLRESLIST"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.User_Access_Report");
					viewName = "UserAccessReport";
					xlsViewName = "XlsUserAccessReport";
					title = "UserAccess";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing_0");
				}

				else if (reportType.startsWith("USERACTIVITY"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.User_Activity_Report");
					viewName = "UserActivityReport";
					xlsViewName = "XlsUserActivity";
					title = "UserActivity";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing_0");
				}
				else if (reportType.startsWith("EXECUTIVEREPORT"))
				{
					subject = I18NUserUtil.getMsg("java.AuditUtils.Executive_Report");
					viewName = "ExecutiveReport";
					xlsViewName = "UserActivityUserList";
					title = "ExecutiveReport";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing");
				}

				else if (reportType.startsWith("SECTION2"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.PCI_Compliance_Report_for_Requirement_2");
					viewName = "PciRequirement2";
					xlsViewName = "XlsRequirement2";
					title = "Pci Requirement 2 Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_PCI_Compliance_2");
				}

				else if (reportType.startsWith("SECTION3"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.PCI_Compliance_Report_for_Requirement_3");
					viewName = "PciRequirement3";
					xlsViewName = "XlsRequirement3";
					title = "PciRequirement3Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_PCI_Compliance_3");
				}

				else if (reportType.startsWith("SECTION8"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.PCI_Compliance_Report_for_Requirement_8");
					viewName = "PciRequirement8";
					xlsViewName = "XlsRequirement8";
					title = "PciRequirement8Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_PCI_Compliance_8");
				}

				else if (reportType.startsWith("SECTION10"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.PCI_Compliance_Report_for_Requirement_10");
					viewName = "PciRequirement10";
					xlsViewName = "XlsRequirement10";
					title = "PciRequirement10Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_PCI_Compliance_10");
				}

				else if (reportType.startsWith("SECTION12"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.PCI_Compliance_Report_for_Requirement_12");
					viewName = "PciRequirement12";
					xlsViewName = "XlsRequirement12";
					title = "PciRequirement12Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_PCI_Compliance_12");
				}

				else if (reportType.startsWith("SECTION7"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.PCI_Compliance_Report_for_Requirement_7");
					viewName = "PciRequirement7";
					xlsViewName = "XlsRequirement7";
					title = "PciRequirement7Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_PCI_Compliance_7");
				}

				else if (reportType.startsWith("ALLSECTION"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.PCI_Compliance_Report_for_All");
					viewName = "PciReport";
					xlsViewName = "XlsPciReport";
					title = "PciReport";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_PCI_Compliance");
				}

				else if (reportType.startsWith("ISO27001Requirement91"))
				{
					subject = I18NUserUtil.getMsg("jsp.reports.report_header.ISO27001_Compliance_Report_for_Requirement_9_1");
					viewName = "ISO27001Requirement9_1";
					xlsViewName = "XlsISO27001Requirement9_1";
					title = "ISO27001Requirement9_1Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_ISO27001_Compliance_9_1");
				}

				else if (reportType.startsWith("ISO27001Requirement92"))
				{
					subject = I18NUserUtil.getMsg("jsp.reports.report_header.ISO27001_Compliance_Report_for_Requirement_9_2");
					viewName = "ISO27001Requirement9_2";
					xlsViewName = "XlsISO27001Requirement9_2";
					title = "ISO27001Requirement9_2Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_ISO27001_Compliance_9_2");
				}

				else if (reportType.startsWith("ISO27001Requirement93"))
				{
					subject = I18NUserUtil.getMsg("jsp.reports.report_header.ISO27001_Compliance_Report_for_Requirement_9_3");
					viewName = "ISO27001Requirement9_3";
					xlsViewName = "XlsISO27001Requirement9_3";
					title = "ISO27001Requirement9_3Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_ISO27001_Compliance_9_3");
				}

				else if (reportType.startsWith("ISO27001Requirement94"))
				{
					subject = I18NUserUtil.getMsg("jsp.reports.report_header.ISO27001_Compliance_Report_for_Requirement_9_4");
					viewName = "ISO27001Requirement9_4";
					xlsViewName = "XlsISO27001Requirement9_4";
					title = "ISO27001Requirement9_4Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_ISO27001_Compliance_9_4");
				}

				else if (reportType.startsWith("ISO27001Requirement"))
				{
					subject = I18NUserUtil.getMsg("java.ISO27001ReportUtil.ISO/IEC_27001_Compliance_Report");
					viewName = "ISO27001Requirement";
					xlsViewName = "XlsISO27001Requirement";
					title = "ISO27001RequirementReport";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_ISO27001_Compliance");
				}

				else if (reportType.startsWith("NERCRequirement004"))
				{
					subject = I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_004");
					viewName = "NERCRequirement_004";
					xlsViewName = "XlsNERC_CIP-004-3a";
					title = "NERCRequirement_004Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_NERC_Compliance_004");
				}

				else if (reportType.startsWith("NERCRequirement005"))
				{
					subject = I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_005");
					viewName = "NERCRequirement_005";
					xlsViewName = "XlsNERC_CIP-005-3a";
					title = "NERCRequirement_005Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_NERC_Compliance_005");
				}

				else if (reportType.startsWith("NERCRequirement007"))
				{
					subject = I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_007");
					viewName = "NERCRequirement_007";
					xlsViewName = "XlsNERC_CIP-007-3a";
					title = "NERCRequirement_007Report";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_NERC_Compliance_007");
				}

				else if (reportType.startsWith("NERCRequirement"))
				{
					subject = I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report");
					viewName = "NERCRequirement";
					xlsViewName = "XlsNERCRequirement";
					title = "NERCRequirementReport";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_NERC_Compliance");
				}
				else if (reportType.startsWith("ACCESSCONTROLREPORT"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Access_Control_Report_Resource");
					viewName = "AccessControlReport";
					xlsViewName = "XlsAccessControlReport";
					title = "ResourceAccessControlReport";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing_details_for_access_control");
				}

				else if (reportType.startsWith("ACCOUNTACCESSCONTROLREPORT"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Access_Control_Report_Account");
					viewName = "AccountAccessControlReport";
					xlsViewName = "XlsAccountAccessControlReport";
					title = "AccountAccessControlReport";
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing_details_for_access_control");
				}
				else if (reportType.equals("USERRESOURCEACCESS"))
				{
					subject = I18NUserUtil.getMsg("java.PMPReportScheduleTask.User_Access_Report");
					viewName = "ChooseUserReport";
					xlsViewName = "ChooseUserReport";
					title = I18NUserUtil.getMsg("java.PMPReportScheduleTask.User_Access_Report");
					message = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_report_for_user_resource_access_control"); 
				}
				else if (reportType.equals("USERRESOURCEGROUPACCESS"))
				{
					subject = I18NUserUtil.getMsg("");
					viewName = "ChooseUserReport";
					xlsViewName = "ChooseUserReport";
					title = I18NUserUtil.getMsg("");
					message = I18NUserUtil.getMsg(""); 
				}
				else if (reportType.equals("USERGROUPMEMBERS"))
				{
					subject = I18NUserUtil.getMsg("");
					viewName = "ChooseUserReport";
					xlsViewName = "ChooseUserReport";
					title = I18NUserUtil.getMsg("");
					message = I18NUserUtil.getMsg("");  
				}
				else if (reportType.equals("USERGROUPRESOURCEGROUP"))
				{
					subject = I18NUserUtil.getMsg("");
					viewName = "ChooseUserReport";
					xlsViewName = "ChooseUserReport";
					title = I18NUserUtil.getMsg("");
					message = I18NUserUtil.getMsg("");  
				}
				else if (reportType.equals("USERACCESSCTRLRESLIST"))
				{
					subject = I18NUserUtil.getMsg("");
					viewName = "ChooseUserReport";
					xlsViewName = "ChooseUserReport";
					title = I18NUserUtil.getMsg("");
					message = I18NUserUtil.getMsg("");    
				}
				else if (reportType.equals("USERACCCONTROLLEDRES"))
				{
					subject = I18NUserUtil.getMsg("");
					viewName = "ChooseUserReport";
					xlsViewName = "ChooseUserReport";
					title = I18NUserUtil.getMsg("");
					message = I18NUserUtil.getMsg("");   
				}
				else if (reportType.equals("USERRESOURCEOPERATION"))
				{
					subject = I18NUserUtil.getMsg("");
					viewName = "ChooseUserReport";
					xlsViewName = "ChooseUserReport";
					title = I18NUserUtil.getMsg("");
					message = I18NUserUtil.getMsg("");   
				}
				else if (reportType.equals("USERAUDITTENDAYS"))
				{
					subject = I18NUserUtil.getMsg("");
					viewName = "ChooseUserReport";
					xlsViewName = "ChooseUserReport";
					title = I18NUserUtil.getMsg("");
					message = I18NUserUtil.getMsg("");     
				}
				else if (reportType.startsWith("UnsharedPassword"))
				{
					subject = I18NUserUtil.getMsg("java.ReportUtil.Unshared_passowords_Report");
					viewName = "PasswordNotShared";
					xlsViewName = "XlsPassDashBrdUnsharedDetails";
					title = I18NUserUtil.getMsg("UnsharedPasswords");
					message = I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_unshared_password_report", companyName);
				}
				// Reports are written to the reports folder under the server.dir system property;
				// mkdirs leaves an existing folder as it is.
				String home = PasstrixliteUtil.getSystemProperty("server.dir");
				File ftmp = new File(home + "/reports");
				ftmp.mkdirs();

				// Domain and login name identify the creator when the credential is set below.
				String domainName = ResourceUtils.getUserDomainName(createdByUserId);
				String createdByUserLoginName = PMPUtils.getUserName(createdByUserId);
				String createdByUserAudiName = PMPUtils.getUserAuditName(createdByUserId);
				
				// Falls back to the name stored with the schedule when the user's audit name fails
				// MSPUtil.isValid.
				createdByUserAudiName = (MSPUtil.isValid(createdByUserAudiName) ? createdByUserAudiName : AuditUtils.getScheduleCreatedUserName(instanceId));

				// This audit entry is closed only by taskAudit_Finish at the end of the success
				// path, so an exception after this line leaves it without a finish entry from this
				// method.
				Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAudiName, type, taskName);

				String oldSkipFlagValue = null;

				try
				{
					// For an MSP admin the organization filter is switched off only while the
					// credential is set, and the finally writes the prior value back. For anyone
					// else oldSkipFlagValue stays null, and null is written.
					if (MSPUtil.isMSPEnabled && isMSPAdmin)
					{
						oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
						PMPThreadLocal.setSkipOrganizationFilter(String.valueOf("true"));
					}
					PasstrixliteUtil.getAuthUtilAccessAPIImpl().setUserCredential(createdByUserLoginName, "PassTrix", domainName, createdByUserId);
					// cr is kept so the outer finally knows a credential was set and must be
					// flushed.
					cr = AuthUtil.getUserCredential();
				}
				finally
				{
					PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
				}

				// The pattern gives a month abbreviation, an unpadded day and hour, then minutes
				// and seconds joined by '_'. A PasswordExpiry run at 9:05:07 on the 3rd is named
				// PasswordExpiry-<month>_3_9_05_07.pdf. Each file name formats the time
				// separately.
				SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
				String fname = title + "-" + df.format(new Date()) + ".pdf";
				String fname1 = title + "-" + df.format(new Date()) + ".xlsx";

				// parameterMap becomes the request parameters of the HttpReqWrapper given to both
				// renderers; userId is always present.
				HashMap parameterMap = new HashMap();
				parameterMap.put("userId", createdByUserId);

				// A view name such as "View;a=1,b=2" is split into the view "View" and the
				// parameters a="1" and b="2". A token with no '=' makes substring(0, -1) throw,
				// which ends the run with false.
				int index = viewName.indexOf(";");
				if (index != -1)
				{
					String paramString = viewName.substring(index + 1, viewName.length());
					viewName = viewName.substring(0, index);
					StringTokenizer strTok = new StringTokenizer(paramString, ",");
					String tempStr = null;
					int index1 = -1;
					String key = null;
					String value = null;
					while (strTok.hasMoreTokens())
					{
						tempStr = strTok.nextToken();
						index1 = tempStr.indexOf("=");
						key = tempStr.substring(0, index1);
						value = tempStr.substring((index1 + 1), tempStr.length());
						parameterMap.put(key, value);
					}
				}
				// A run on the 10th gives 3rd 00:00:00 to 10th 23:59:59, so the start day and
				// today are both included in full.
				if (reportType.startsWith("SECTION12"))
				{
					/* Report period: the last seven days up to today */
					Calendar now = Calendar.getInstance();
					SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd");
					Calendar working = (Calendar) now.clone();
					working.add(Calendar.DAY_OF_YEAR, -7);
					String stDate = formatter.format(working.getTime());
					String enDate = formatter.format(now.getTime());
					stDate = stDate + " 00:00:00";
					enDate = enDate + " 23:59:59";
					parameterMap.put("START_DATE", stDate);
					parameterMap.put("END_DATE", enDate);

				}
				if (reportType.startsWith("UnsharedPassword"))
				{
					parameterMap.put("VIEWNAME", "PasswordNotShared");
				}
				// NERC types get three localized operation labels, each passed through
				// checkAndEscapeSQLValueString before it goes into the parameters.
				if (reportType.startsWith("NERCRequirement") || reportType.startsWith("NERCRequirement004") || reportType.startsWith("NERCRequirement005") || reportType.startsWith("NERCRequirement007") )
				{
					parameterMap.put("OPRTYPEAD", ClientUtil.checkAndEscapeSQLValueString(I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_Imported_from_Active_Directory")));
					parameterMap.put("OPRTYPELDAP", ClientUtil.checkAndEscapeSQLValueString(I18NUserUtil.getMsg("java.LDAPImport.User_Imported_from_LDAP")));
					parameterMap.put("OPRTYPEDELETED", ClientUtil.checkAndEscapeSQLValueString(I18NUserUtil.getMsg("java.ReportUtil.User_Deleted")));
				}
				
				// contextDIR is a JVM-wide system property, so it changes for every thread, not
				// just this task, and it is set before the renderers run.
				if(FeatureEditionMapper.isPAM())
				{
					System.setProperty("contextDIR", "PAM360");
				}
				else
				{
					System.setProperty("contextDIR", "PassTrix");
				}
				// The wrapper uses path "/" and an empty second map; the same instance feeds both
				// the Excel export and the PDF.
				HttpReqWrapper requestWrapper = new HttpReqWrapper("/", parameterMap, new HashMap());
				File f = new File(ftmp, fname);
				File f1 = new File(ftmp, fname1);
				FileOutputStream fos = null;
				FileOutputStream fos1 = null ;
				try
				{
					fos = new FileOutputStream(f);
					// The encryption setting and the password are read once and applied to both
					// outputs. The password is looked up for MSPUtil.getLoggedInUserId() after the
					// credential above has been set.
					boolean isEncryptExport = PrivacySettingUtil.isEncryptExportEnabled();
					String password = PrivacySettingUtil.getPasswordForEncryptedExport(MSPUtil.getLoggedInUserId());

					// A reportFormat of "both" or "xls" produces the workbook, and any value other
					// than "xls" produces the PDF. So "both" yields two files, while "pdf" yields
					// only the PDF.
					if (reportFormat.equals("both") || reportFormat.equals("xls"))
					{
						try
						{
							fos1 = new FileOutputStream(f1);
							// The inventory export builds its own streaming workbook, passing null
							// for userIds. Zip64Mode.AsNeeded lets POI use Zip64 only when the
							// file exceeds classic zip limits.
							if ("XlsInventory".equals(xlsViewName))
							{
								ArrayList userIds = null;
								PasswordsInventoryAsExcel exportxls = new PasswordsInventoryAsExcel();
								SXSSFWorkbook wb = new SXSSFWorkbook();
								wb.setZip64Mode(Zip64Mode.AsNeeded);
								wb = exportxls.generateWorkBook(wb, xlsViewName, userIds, null, null);
								wb.write(fos1);
							}
							else
							{
								PMPExportAsExcel exportxls = new PMPExportAsExcel();
								exportxls.generateXLS(xlsViewName, requestWrapper, fos1);
							}
							// With encryption on, f1 is pointed at the zip, so the mail step
							// attaches the zip instead of the raw workbook; the zip is named from
							// viewName, not title.
							if(isEncryptExport)
							{
								String zipFileName = ftmp + File.separator + viewName + "_xls_-" + df.format(new Date()) + ".zip";
								PrivacySettingUtil.getPwdProtectedZipFile(f1, password, zipFileName, true);
								f1 = new File(zipFileName);
							}
						}
						catch(Exception exception)
						{
							// The error is logged at INFO and rethrown, so an Excel failure also
							// skips the PDF and both mails.
							log.log(Level.INFO, "Expection while generating xls", exception);
							throw exception;
						}
					}

					if (!reportFormat.equals("xls"))
					{
						PDFUtil.generatePDF(viewName, requestWrapper, fos);
						if(isEncryptExport)
						{
							String zipFileName = ftmp + File.separator + viewName + "_pdf_-" + df.format(new Date()) + ".zip";
							PrivacySettingUtil.getPwdProtectedZipFile(f, password, zipFileName, true);
							f = new File(zipFileName);
						}
					}

				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					throw ex;
				}
				finally
				{
					// Both streams are closed here, before any mail is sent; a failure while
					// closing propagates to the outer catch.
					if (fos != null)
					{
						fos.close();
					}
					if (fos1 != null)
					{
						fos1.close();
					}
				}
				// Each format goes out as a separate mail to the same toAddress array, with its
				// own subject and message suffix.
				if (reportFormat.equals("both") || reportFormat.equals("xls"))
				{
					ClientUtil.sendMail(toAddress, subject + I18NUserUtil.getMsg("java.PMPReportScheduleTask.__XLS"), message + I18NUserUtil.getMsg("java.PMPReportScheduleTask._in_XLS_format"), f1, "text/html;charset=UTF-8", true);
				}
				if (!reportFormat.equals("xls"))
				{
					ClientUtil.sendMail(toAddress, subject + I18NUserUtil.getMsg("java.PMPReportScheduleTask.__PDF"), message + I18NUserUtil.getMsg("java.PMPReportScheduleTask._in_PDF_format"), f, "text/html;charset=UTF-8", true);
				}

				// Success is recorded only after every mail call returned without an exception.
				AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), scheduleName, type, taskName);
			}
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		finally
		{
			// Thread settings are cleared only in MSP mode, where they were set.
			if(MSPUtil.isMSPEnabled)
			{
				PMPThreadLocal.clearClientThreadSettings();
			}
			if(cr != null)
			{
				AuthUtil.flushCredentials();
			}
		}

	}
	/**
	 * Returns an empty operation type.
	 */
	@Override
	public String getTaskOperationType()
	{
		return "";
	}

	/**
	 * Returns an empty task name.
	 */
	@Override
	public String getTaskName()
	{
		return "";
	}

	/**
	 * Declares CURRENT_ORG_FROM_INSTANCE_ID, which matches executePMPTask's own organization
	 * lookup from the instance id.
	 */
	@Override
	public Call_Execute_Task_For getExecutionOrgMode() {
		return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
	}

	/**
	 * Returns false; executePMPTask writes its own start and finish entries through AuditUtils.
	 */
	@Override
	public boolean recordTaskAudit()
	{
		return false;
	}

	/**
	 * Only logs, through both the logger and standard output; nothing here interrupts a run
	 * already under way.
	 */
	@Override
	public void stopTask() throws Exception
	{
		log.log(Level.INFO,"stopTask called");
		System.out.println("StopTask Called");
	}

}
