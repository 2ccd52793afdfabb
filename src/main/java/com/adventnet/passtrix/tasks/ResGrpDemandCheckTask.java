/*
 * Runs a scheduled password integrity check for one resource group, and provides static helpers
 * that email the integrity report as a PDF and that bundle a task audit into a zip. executePMPTask
 * reads the group id from the schedule name, starts a task audit, sets the MSP thread settings for
 * the schedule's organization, fills a PasswordVerificationDetails and passes it to
 * PasswordVerificationUtil. The report helpers first call setAuthCredential so the report views
 * are rendered as the schedule's creator, and they flush that credential in their finally blocks.
 * MSP thread settings set by the task are cleared when it ends.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.components.table.csv.TableCSVRenderer;
import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import com.adventnet.passtrix.verifypassword.PasswordVerificationUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionMethod;

public class ResGrpDemandCheckTask extends PMPTask
{
	private static Logger log = Logger.getLogger(ResGrpDemandCheckTask.class.getName());


	@Override
	public boolean executePMPTask(Long instanceId) throws Exception {
		String scheduleName = null;
		log.info("Executing Resource Group Integrity Check Task .....");
		// Both objects are built before the try, so they exist even when instanceId is null and
		// the check is skipped.
		PasswordVerificationDetails pwdVerifyDetails =new PasswordVerificationDetails();
		PasswordVerificationUtil  pwdVerifyUtil = new PasswordVerificationUtil();

		try{
			if(instanceId != null){

				Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
				String createdByUserAuditName = PMPUtils.getUserAuditName(createdByUserId);
				scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId);
				// The group id is taken from the second underscore-separated part of the name:
				// "RESGRPINTEGRITYCHECK_42" and "RESGRPINTEGRITYCHECK_42_weekly" both give 42. A
				// name without an underscore or with a non-numeric second part throws, and the
				// catch below logs it.
				String[] nameParts = scheduleName.split("_");
				Long groupId = Long.parseLong(nameParts[1]);
				String groupName = PMPUtils.getGroupName(groupId);

				// The task audit is opened with a not-yet-started status, and its id is stored in
				// the details below so the verification can refer back to this audit.
				Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAuditName, AuditConstants.passwordIntegrityCheck, AuditConstants.passwordIntegrityCheck+" - "+groupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.yet.to.started"));

				if(MSPUtil.isMSPEnabled){
					Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
					Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);
					// A user counts as an MSP admin only when they are an MSP user and also hold
					// the PasswordReset_Basic feature role.
					Boolean isMSPAdmin=isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId,Roles.FeatureRole.get("PasswordReset_Basic").roleName);
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter(String.valueOf(false));
					// The organization comes from the instance id, so the check runs against the
					// organization that owns the schedule.
					PMPThreadLocal.setOrganization(orgId.toString());
					PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
					PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
				}

				pwdVerifyDetails.setOwnerId(createdByUserId);
				pwdVerifyDetails.setCreatedRelatedAuditTableId(2L);
				pwdVerifyDetails.setCreatedRelatedAuditId(taskAuditId);
				pwdVerifyDetails.setScheduleName(scheduleName);
				pwdVerifyDetails.setCreatedByUserName(createdByUserAuditName);
				pwdVerifyDetails.setInstanceId(instanceId);
				pwdVerifyDetails.setGroupId(groupId);
				pwdVerifyDetails.setGroupName(groupName);
				pwdVerifyDetails.setTaskName(AuditConstants.passwordIntegrityCheck+" - "+groupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"));

				// Only a name that is exactly the prefix plus the group id counts as on-demand.
				// Any longer name, such as one with a further suffix, is treated as a regular
				// group-level schedule.
				if(("RESGRPINTEGRITYCHECK_"+groupId).equals(scheduleName))
				{
					pwdVerifyDetails.setScheduleType(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType);
					pwdVerifyUtil.updatePasswordSynchronizationStatus(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND, groupId, pwdVerifyDetails);
				}
				else
				{
					pwdVerifyDetails.setScheduleType(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType);
					pwdVerifyUtil.updatePasswordSynchronizationStatus(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL, groupId, pwdVerifyDetails);
				}
			}
		}catch(Exception ex){
			// Failures are only logged; the method returns true in every case.
			log.log(Level.SEVERE,ex.getMessage(),ex);
		}finally {
			if(MSPUtil.isMSPEnabled){
				PMPThreadLocal.clearClientThreadSettings();
			}
		}
		return true;
	}

	@Override
	public String getTaskOperationType() {
		return "";
	}

	@Override
	public String getTaskName() {
		return "";
	}

	@Override
	public PMPTask.Call_Execute_Task_For getExecutionOrgMode()
	{
		return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
	}

	@Override
	public boolean recordTaskAudit()
	{
		return false;
	}

	@Override
	public void stopTask() throws Exception {
		log.log(Level.INFO,"stopTask called");
	}

	/**
	 * Does the same thread setup as the inline block in executePMPTask, but the caller supplies
	 * the MSP user and admin flags. It does nothing when MSP is disabled.
	 */
	private static void handleMSPThreadLocalSet(Long instanceId, boolean isMSPUser, boolean isMSPAdmin) {
		// if msp is not enabled then return
		if (!(MSPUtil.isMSPEnabled)) {
			return;
		}
		// get orgId using instanceId
		Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
		// set client call
		PMPThreadLocal.setIsClientCall("true");
		// set skip org filter to false
		PMPThreadLocal.setSkipOrganizationFilter(String.valueOf(false));
		// set org id
		PMPThreadLocal.setOrganization(String.valueOf(orgId));
		// set is msp user flag
		PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
		// set is msp admin flag
		PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
	}

	/**
	 * Set the AuthCredential to perform action as user
	 *
	 * @param createdByUserId
	 * @param isMSPAdmin
	 * @throws Exception
	 */
	public static void setAuthCredential(Long createdByUserId, boolean isMSPAdmin) throws Exception 
	{
		// Both lookups run before the try, so if either fails, the skip-filter flag is not
		// touched.
		String domainName = ResourceUtils.getUserDomainName(createdByUserId);
		String createdByUserLoginName = PMPUtils.getUserName(createdByUserId);
		String oldSkipFlagValue = null; // Value written back in the finally block
		try
		{
			// While the credential is built for an MSP admin, the organization filter is switched
			// off, and the previous flag value is saved first.
			if (MSPUtil.isMSPEnabled && isMSPAdmin) 
			{
				oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
				PMPThreadLocal.setSkipOrganizationFilter(String.valueOf(true));
			}

			// The credential is built from the user's login name and domain, and AuthUtil then
			// holds it as the current user's credential until it is flushed.
			Credential credential = AuthDBUtil.constructCredential(createdByUserLoginName,"PassTrix", domainName);
			AuthUtil.setUserCredential(credential);
		}finally
		{
			// Writes back the saved value. That value is null whenever the MSP-admin branch did
			// not run.
			PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
		}
	}

	/**
	 * Renders the password integrity report as the schedule creator and mails it to that creator's
	 * single email address. Failures are logged and not rethrown.
	 */
	public static void sendPasswordVerificationReportThroughMail(Long groupId, String groupName,Long createdByUserId, String scheduleType) 
	{
		Credential credential = null;
		try
		{
			String[] toAddress= new String[1];
			toAddress[0] = PersistenceHandler.getEmail(createdByUserId);
			String home = PasstrixliteUtil.getSystemProperty("server.dir");
			File reportDir = new File(home + "/reports");
			reportDir.mkdirs();
			// The pattern gives month abbreviation, day, hour, minute and second, so report names
			// generated within the same second collide.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM_d_H_mm_ss");
			Long currentTime = System.currentTimeMillis();
			Timestamp startTime = new Timestamp(currentTime.longValue());
			SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
			String mailTime = formatTime.format(startTime);
			String mailDate = dayFormat.format(startTime);
			String createdByUserAuditName = PersistenceHandler.getUserName(createdByUserId);

			setAuthCredential(createdByUserId, MSPUtil.isMSPAdminOnOtherOrg());
			// The credential is captured so the finally block flushes it only if setAuthCredential
			// succeeded.
			credential = AuthUtil.getUserCredential();

			String fileName = null;
			String title = "";
			String subject = "";
			String message = "";
			Map<String,String> parameterMap = new HashMap<>();
			parameterMap.put("userId", String.valueOf(createdByUserId));
			// The global report is chosen when the schedule type is neither group-level nor
			// group-level on-demand, or when the group id or name is missing. Otherwise the title
			// names the group and RESGRPID limits the report to that group.
			if((!scheduleType.equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType) 
							&& !scheduleType.equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType))
							|| groupId == null || groupName == null)
			{
				title = I18NUserUtil.getMsg("java.password.integrity.report.global.name");
				subject = I18NUserUtil.getMsg("java.password.integrity.report.global.name");
				message = I18NUserUtil.getMsg("java.DemandCheckTask.Hi_brbr_The_password_integrity", mailTime, mailDate,createdByUserAuditName);
			}else 
			{
				title = I18NUserUtil.getMsg("java.password.integrity.report.resource.group.name",groupName);
				parameterMap.put("RESGRPID", String.valueOf(groupId));
				subject = I18NUserUtil.getMsg("java.password.integrity.report.resource.group.name",groupName);
				message = I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_password_integrity",groupName);
			}
			fileName = title + "-" + dateFormat.format(new Date()) + ".pdf";

			// This sets a JVM-wide system property, not a per-request value, before the request
			// wrapper is built.
			System.setProperty("contextDIR","PAM360");
			HttpReqWrapper requestWrapper = new HttpReqWrapper("/", parameterMap, new HashMap());

			File file = new File(reportDir,fileName);
			// The stream is closed before sendMail, so the attached PDF is fully written when it
			// is mailed.
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) 
			{
				PDFUtil.generatePDF("PasswordIntegrityReport", requestWrapper, fileOutputStream);
			}

			ClientUtil.sendMail(toAddress, subject, message, file, "text/html;charset=UTF-8",false);
		}catch(Exception exp)
		{
			log.log(Level.INFO,"Exception occurred while generating a mail report");
			log.log(Level.INFO,exp.getMessage(),exp);
		}
		finally {
			// The credential is flushed only when one was obtained, so an early failure does not
			// clear credentials this method never set.
			if (credential != null) {
				// clear the credential of AuthUtil
				AuthUtil.flushCredentials();
			}
		}
	}

	/**
	 * Builds a zip holding a PDF and a CSV of the task audit named by pwdDetails.getTaskId(),
	 * rendered as the schedule's creator. Returns the zip file, or null when it does not exist or
	 * any step fails.
	 */
	public static File generatePDFCSV(PasswordRotationDetails pwdDetails, Long groupId)
	{
		File file = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM_d_H_mm_ss");
		ArrayList<File> filesToAdd = new ArrayList<File>();

		String home = PasstrixliteUtil.getSystemProperty("server.dir")+"/reports/";
		ZipFile zipFile = null;
		boolean credentialSet = false;
		String resourceGrpName=PMPUtils.getGroupName(groupId);
		try {
			String zipFileName=null;
			String fileNames=null;
			zipFileName=I18NUserUtil.getMsg("java.filename.reset.related.details", resourceGrpName);
			fileNames = I18NUserUtil.getMsg("java.related.audit.report.name", resourceGrpName);

			// The zip path is under server.dir/reports and is stamped with the same second-level
			// date pattern used for the entries.
			zipFile = new ZipFile(home + zipFileName + "_" + dateFormat.format(new Date()) + ".zip");
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(CompressionMethod.DEFLATE);
			java.util.Map<String, String> parameterMap = null;
			HttpReqWrapper requestWrapper = null;
			Long instanceId = pwdDetails.getInstanceId();
			Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
			setAuthCredential(createdByUserId, MSPUtil.isMSPAdminOnOtherOrg());
			// This flag tells the finally block that a credential was set and must be flushed.
			credentialSet = true;

			File reportDir= new File(home);
			reportDir.mkdirs();
			parameterMap = new HashMap();

			parameterMap.put("REPORTTYPE","TaskAudit");
			parameterMap.put("auditId",pwdDetails.getTaskId().toString());

			System.setProperty("contextDIR","PAM360");
			requestWrapper = new HttpReqWrapper("/",parameterMap, new HashMap());
			File relatedAuditPdfFile = new File(reportDir, fileNames + "_" + dateFormat.format(new Date()) + ".pdf");
			// A PDF failure is logged here and does not stop the CSV. A missing file is dropped
			// later by removeIf.
			try (FileOutputStream relatedAuditPdfStream = new FileOutputStream(relatedAuditPdfFile);) 
			{
				PDFUtil.generatePDF("ResourceTaskAuditDetails", requestWrapper, relatedAuditPdfStream);
			}catch(Exception ex)
			{
				log.log(Level.INFO,"Exception occurred while generating reset report pdf");
			}
			filesToAdd.add(relatedAuditPdfFile);
			parameterMap = new java.util.HashMap<>();
			parameterMap.put("server","primary");
			parameterMap.put("TASKAUDITID" , pwdDetails.getTaskId().toString());
			parameterMap.put("SELFILTER", "ALL");
			parameterMap.put("PARENTVIEWNAME","TaskAudit");
			requestWrapper = new HttpReqWrapper("/",parameterMap, new HashMap());

			// The view context is built from the task audit parameters and pre-rendered before the
			// CSV renderer uses the same request wrapper.
			ViewContext viewCtx = ViewContext.getViewContext("ViewResourceTaskAuditDetails", requestWrapper);
			viewCtx.getModel().getController().processPreRendering(viewCtx, requestWrapper, null, null);
			viewCtx.setRenderType(5);
			String workingDir = PasstrixliteUtil.getSystemProperty("user.dir");
			// The CSV goes to user.dir/../reports, which is not the server.dir/reports directory
			// used for the PDF and the zip.
			String tmpDirPath = workingDir + File.separator + ".." + File.separator + "reports";
			if (!new File(tmpDirPath).isDirectory()) {
				new File(tmpDirPath).mkdirs();
			}
			String fileNameWithPath = tmpDirPath + File.separator + fileNames + "_" + dateFormat.format(new Date()) + ".csv";
			try (FileOutputStream relatedAuditCSVFile = new FileOutputStream(fileNameWithPath);) 
			{
				((TableCSVRenderer)WebClientUtil.createInstance("com.adventnet.client.components.table.csv.TableCSVRenderer")).generateCSVInOutputStream("ViewResourceTaskAuditDetails", requestWrapper, relatedAuditCSVFile);
			}catch(Exception ex)
			{
				log.log(Level.INFO,"Exception occurred while generating reset report csv");
			}
			file = new File(fileNameWithPath);
			filesToAdd.add(file);
			// Drops files that were never written. If both are missing, nothing is added and the
			// zip file never appears on disk, so null is returned.
			filesToAdd.removeIf(f -> f == null || !f.exists());
			if (!filesToAdd.isEmpty()) {
				zipFile.addFiles(filesToAdd, parameters);
			} else {
				log.log(Level.INFO, "No valid files to add to zip; skipping zip creation");
			}
			// The source PDF and CSV are deleted after the zip step, so only the zip remains.
			for(File f:filesToAdd)
			{
				f.delete();
			}
			File result = zipFile.getFile();
			return (result != null && result.exists()) ? result : null;
		} catch (Exception e) 
		{
			log.log(Level.INFO, "Exception occurred while generating reset report or csv", e);
			return null;
		} finally {
			if (credentialSet) {
				// clear the credential of AuthUtil
				AuthUtil.flushCredentials();
			}
			// The zip is closed on every path, and a close failure is only logged at FINE.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
					log.log(Level.FINE, "Failed to close zip file", e);
				}
			}
		}
	}
}
