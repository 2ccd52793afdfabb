/*
 * Applies a submitted access-control form to one account or one resource. It reads the request
 * parameters, checks the auto-approval time windows and the number of distinct valid approval
 * admins, and saves a new access control record through AccessControlUtils. The id held before the
 * update is read first and the id held after it is read second, so child rows (mappings,
 * auto-approval windows, admins, users and groups) can be carried from the old id to the new one.
 * For Windows and WindowsDomain resources it also stores JIT elevation settings through
 * PAMConnector. It then audits the change with a reason built from the auto-approval choice,
 * notifies AccessControlHook and sends a success or failure response.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AccessControlHook;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View controller whose only handler rewrites access control for the asset named in the request;
 * its only field is the static logger, so all request data lives in local variables.
 */
public class AccessControlAction extends DefaultViewController implements WebConstants
{

	/**
	 * Used only for the two caught exceptions, both logged at INFO so the request still completes.
	 */
	private static Logger log = Logger.getLogger(AccessControlAction.class.getName());

	/**
	 * Every exit returns WebViewAPI.sendResponse: a failure for a bad time window, a failure for
	 * too few approval admins, or success. eventType is not read.
	 */
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception
	{

		String resourceId = request.getParameter("RESOURCEID");
		String accountId = request.getParameter("ACCOUNTID");
		Long accContConfiguredAssetId = 0L;
		String accountName = null;
		String resourceName = null;
		String configureAccessTableName = null;
		// ACCOUNTID takes priority over RESOURCEID when both are sent, and the literal text "null"
		// counts as absent. If neither is usable, the asset id stays 0 and the table name stays
		// null.
		if (Optional.ofNullable(accountId).isPresent() && !"null".equals(accountId)) {
			accContConfiguredAssetId = new Long(accountId);
			accountName = PMPUtils.getAccountName(accContConfiguredAssetId);
			// The account's parent resource name is looked up only so the audit entries can name
			// it.
			resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accContConfiguredAssetId));
			configureAccessTableName = "Ptrx_AccountAccessControl";
		}
		else if (Optional.ofNullable(resourceId).isPresent() && !"null".equals(resourceId)) {
			accContConfiguredAssetId = new Long(request.getParameter("RESOURCEID"));
			resourceName = PersistenceHandler.getResourceName(accContConfiguredAssetId);
			configureAccessTableName = "Ptrx_ResourceAccessControl";
		} 
		// This must run before updateAccessControlDetails, because the same lookup is repeated
		// after the update to get the new id. A value of 0 means no control existed yet, which
		// later selects the "configured" message instead of "changed".
		Long oldAccessControlId = AccessControlUtils.getTableSpecificAccessControlId(configureAccessTableName, accContConfiguredAssetId);
		String checkoutTimeout = request.getParameter("CHECKOUT_TIMEOUT");
		String reminderMins = request.getParameter("REMINDER_MINUTES");
		String graceTime = request.getParameter("GRACE_TIME");
		String dual_approval = request.getParameter("IS_DUAL");
		String reasonChecked = request.getParameter("IS_REASON");
		String remindChecked = request.getParameter("IS_REMIND");
		String graceTimeChecked = request.getParameter("IS_GRACETIME");
		String helpdesk_approval = null;
		String helpdesk_approval_SDP = null;
		String autoApprove = request.getParameter("AUTOAPPROVE");
		String is_Ephemeral = request.getParameter("IS_EPHEMERAL");
		String isADMPVaild = request.getParameter("isADMPVaild");
		String elevateOption = request.getParameter("elevate-option");
		String jitSelectedGroups = request.getParameter("jitSelectedGroups");
		// An empty JSON array stands in for no selection, so addJITSelectedGroupInDB always gets
		// array text.
		if (!StringUtil.isValid(jitSelectedGroups)) {
			jitSelectedGroups = "[]";
		}
		// Any org other than the MSP org counts as a client org; later on, such orgs have their
		// elevation option forced to PAM.
		boolean isClientOrg = !MSPUtil.getOrgIdFromThreadLocal().equals(MSPUtil.getMSPOrgId().toString());
		int approvalAdminCount;
		// A missing numAdmin means one approver is required; text that is not a number throws
		// NumberFormatException out of the method before anything is saved.
		if (request.getParameter("numAdmin") == null) {
			approvalAdminCount = 1;
		}
		else {
			approvalAdminCount = Integer.parseInt(request.getParameter("numAdmin"));
		}
		int fromTimerHours = 0;
		int toTimerHours = 0;
		int fromTimerMins = 0;
		int toTimerMins = 0;
		int autoapprovalday = 0;
		boolean isAutoApprove = false;
		boolean isAlltimeAutoApprove = false;
		String loginUser = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		HashMap<Integer, JSONArray> autoApprovalDayTime = new HashMap<>();
		// Checkbox fields send "on" when ticked; any other value leaves auto-approval off, and the
		// option-specific flags then stay unset.
		if (autoApprove != null && autoApprove.equals("on")) {

			isAutoApprove = true;
			String autoApproveOption = request.getParameter("autoapprove_option");
			// The "time" option scans rows k from 0 to 7 with up to four slots j in each. The
			// parameter name joins the digits, so k=2 and j=1 reads "timesOfTheDay_21". The value
			// has the form "HH:MM|HH:MM", so "09:30|17:00" gives a window from 9:30 to 17:00.
			if (autoApproveOption != null && autoApproveOption.equals("time")) {
				/* To get the autoapproval day value  */
				for (int k = 0; k < 8; k++) {
					// A fresh array is made for each row, but it is only stored when that row's
					// day has not been seen before.
					JSONArray autoApprovalTimeConfPerDay = new JSONArray();
					for (int j = 0; j < 4; j++) {
						if (request.getParameter("timesOfTheDay_" + k + j
								) != null) {
							String timeConfiguration = request.getParameter("timesOfTheDay_" + k + j);
							String[] timeConfig = timeConfiguration.split("\\|");
							String[] fromTime = timeConfig[0].split(":");
							String[] toTime = timeConfig[1].split(":");
							fromTimerHours = Integer.parseInt(fromTime[0]);
							toTimerHours = Integer.parseInt(toTime[0]);
							fromTimerMins = Integer.parseInt(fromTime[1]);
							toTimerMins = Integer.parseInt(toTime[1]);
							// A slot is skipped when its row has no dayOfWeek. The day value is
							// the map key, so two rows with the same day merge their slots into
							// one array.
							if (request.getParameter("dayOfWeek_" + k) != null) {
								autoapprovalday = Integer.parseInt(request.getParameter("dayOfWeek_" + k));
								// Hours must be 0-23 and minutes 0-59. One bad value rejects the
								// whole request before anything is saved or audited.
								if (!isValidTime(fromTimerHours, true) || !isValidTime(toTimerHours, true) || !isValidTime(fromTimerMins, false) || !isValidTime(toTimerMins, false)) {
									return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("jsp.ViewError.An_error_when_processing_the"), null);
								}
								JSONObject autoApprovalMultipleTime = new JSONObject();
								autoApprovalMultipleTime.put("FROM_HRS", fromTimerHours);
								autoApprovalMultipleTime.put("FROM_MINS", fromTimerMins);
								autoApprovalMultipleTime.put("TO_HRS", toTimerHours);
								autoApprovalMultipleTime.put("TO_MINS", toTimerMins);
								if (autoApprovalDayTime.containsKey(autoapprovalday)) {
									autoApprovalDayTime.get(autoapprovalday).put(autoApprovalMultipleTime);
								}
								else {
									// JSONArray.put returns the array it was called on, so this
									// stores the new row array with its first slot already inside.
									autoApprovalDayTime.put(autoapprovalday, autoApprovalTimeConfPerDay.put(autoApprovalMultipleTime));
								}
							}
						}
					}
				}
			}
			else if ("helpdesk".equals(autoApproveOption) && autoApproveOption != null) {

				helpdesk_approval = "on";
			}
			else if (autoApproveOption != null && "day".equals(autoApproveOption)) {
				// "day" means requests are approved at any time, with no windows collected.
				isAlltimeAutoApprove = true;
			}
			else if ("helpdesk_SDP".equals(autoApproveOption) && autoApproveOption != null) {

				helpdesk_approval_SDP = "on";
			}
		}
		// An unticked checkbox is not sent at all, so the mere presence of each parameter turns
		// its flag on, whatever its value.
		boolean isDual = false;
		if (dual_approval != null) {
			isDual = true;
		}
		boolean isReason = false;
		if (reasonChecked != null) {
			isReason = true;
		}
		boolean isRemind = false;
		if (remindChecked != null) {
			isRemind = true;
		}
		boolean isGraceTime = false;
		if (graceTimeChecked != null) {
			isGraceTime = true;
		}
		boolean isHelpDesk = false;
		if (helpdesk_approval != null) {

			isHelpDesk = true;
		}
		boolean isHelpDeskSDP = false;
		if (helpdesk_approval_SDP != null) {
			isHelpDeskSDP = true;
		}
		boolean isEphemeral = (is_Ephemeral != null);
		String reset = request.getParameter("IS_RESET");
		boolean isReset = false;
		if (reset != null) {
			isReset = true;
		}
		
		// The reset flag is forced off for certificate types and "Web Site Accounts". This check
		// only runs when RESOURCEID is valid, so account-level requests keep the submitted value.
		if(StringUtil.isValid(resourceId)) {
		  String osType = PersistenceHandler.getOSType(new Long(resourceId));
		  if(ResourceUtils.isCertificateType(osType) || "Web Site Accounts".equalsIgnoreCase(osType)) {
		    isReset = false;
		  }
		}

		String admins[] = AuthorizationUtil.getParameterValues(request, "ADMINS");
		String users[] = AuthorizationUtil.getParameterValues(request, "USERS");
		String groups[] = AuthorizationUtil.getParameterValues(request, "ExcludePasswordUserGroup1");
		String admingroup[] = AuthorizationUtil.getParameterValues(request, "ADMINGROUP");

		// These are only the admins picked directly; admins who come in through admin groups are
		// added below.
		Set<Long> apprAdminsFromUserConfig = AccessControlUtils.checkValidAdmins(admins);
		Set<Long> allApprAdmins = new HashSet<>();
		// Group membership is read from the groups tied to the old access control id, keyed by
		// group id.
		HashMap<Long, ArrayList> allGroups = AccessControlUtils.getAllUserGroups(oldAccessControlId);
		int totalApprovalConfAdmins = 0;
		int actualAdmins = 0;
		int validAdmins = 0;
		Long[] adminGroupIds = null;

		// The valid members of each selected admin group are joined with the direct admins in one
		// set, so a person counted both ways counts once. For example, a group with 3 valid
		// members plus 2 direct admins, one of whom is in the group, gives 4.
		if (admingroup != null) {
			adminGroupIds = new Long[admingroup.length];
			for (int i = 0; i < admingroup.length; i++) {
				long id = Long.valueOf(admingroup[i]);
				adminGroupIds[i] = id;
				// A selected group that is missing from the map adds no admins, but its id is
				// still kept in adminGroupIds.
				ArrayList grpAdmins = allGroups.get(id);
				if (grpAdmins != null) {
					String adminArr[] = new String[grpAdmins.size()];
					for (int j = 0; j < grpAdmins.size(); j++) {
						adminArr[j] = String.valueOf(grpAdmins.get(j));
					}
					actualAdmins += adminArr.length;
					Set<Long> valid = AccessControlUtils.checkValidAdmins(adminArr);
					if (valid != null) {
						allApprAdmins.addAll(valid);
					}
				}
			}
			if (apprAdminsFromUserConfig != null) {
				allApprAdmins.addAll(apprAdminsFromUserConfig);
			}
			totalApprovalConfAdmins = allApprAdmins.size();

		}
		else {
			totalApprovalConfAdmins = apprAdminsFromUserConfig.size();
		}

		// For example, numAdmin=3 with only 2 distinct valid admins fails here. It is audited as a
		// failed change, and no table is touched.
		if (totalApprovalConfAdmins < approvalAdminCount) {
			PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.accessControlChangeFailed, 
				I18NUtil.getMsg("java.AccessControlAction.No_valid_authorize_admins"), I18NUtil.getMsg("java.AddAccountAction.NA"));
			return WebViewAPI.sendResponse(request, response, false,
					I18NUserUtil.getMsg("java.BulkAccessControlAction.Access_Control_Change_failed"), null);
		}
		
		// Client orgs always use PAM elevation, whatever the form sent.
		if(isClientOrg) {
		  elevateOption = "PAM";
		}

		// The old circuit details are captured before the update and passed later to
		// addCircuitDetailsForAccessControl.
		JSONObject oldAccessControlObject = PAMConnector.pamAccess.getCircuitDetailsForAccessControl(oldAccessControlId, false);

		// This saves the scalar settings. The new id is read right after it, and every later call
		// below uses it.
		AccessControlUtils.updateAccessControlDetails(oldAccessControlId, accContConfiguredAssetId, configureAccessTableName, checkoutTimeout, reminderMins, isReset, isDual,
				isReason, isRemind, isGraceTime, graceTime, isAutoApprove, isHelpDesk, approvalAdminCount, isAlltimeAutoApprove, isHelpDeskSDP, isEphemeral);
		Long newAccessControlId = AccessControlUtils.getTableSpecificAccessControlId(configureAccessTableName, accContConfiguredAssetId);

		// Every JIT and elevation step sits inside this try. Any exception is only logged, so the
		// mapping, admin and audit steps after it still run and the response still reports
		// success.
		try {
			// The sync type comes from the resource itself, or from the account's parent resource
			// when only an account was given.
			String resSyncType = PersistenceHandler.getSyncType((resourceId != null && !"null".equalsIgnoreCase(resourceId)) ? Long.valueOf(resourceId) : ResourceUtils.getResourceIdFromAccountId(accContConfiguredAssetId));
			boolean isJITPermissionsEnabled = (null != request.getParameter("EnableJitPermissions") && Boolean.parseBoolean(request.getParameter("EnableJitPermissions")));

			// Check-in and check-out circuit ids are only stored for Windows resources, and only
			// when both ids are present.
			if("Windows".equalsIgnoreCase(resSyncType) && StringUtil.isValid(request.getParameter("checkInCircuitIdValue")) && StringUtil.isValid(request.getParameter("checkOutCircuitIdValue")) ){
				Long userID = PersistenceHandler.getUserId(request);
				PAMConnector.pamAccess.addCircuitDetailsForAccessControl(newAccessControlId, oldAccessControlId, Long.valueOf(request.getParameter("checkInCircuitIdValue")), Long.valueOf(request.getParameter("checkOutCircuitIdValue")), userID, isJITPermissionsEnabled, oldAccessControlObject);
			}
			// Elevation settings apply only to Windows or WindowsDomain resources, and only when
			// the AccessControl_LSP feature is supported in this edition.
			boolean isJITAllowed =  "Windows".equalsIgnoreCase(resSyncType) || "WindowsDomain".equalsIgnoreCase(resSyncType);
			if(Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported() && isJITAllowed){
				HashMap<String, Boolean> admpFeaturesList = new HashMap<>();
				Long eleRiD = 0l;
				// Account-level requests carry their resource id in ACC_RESCID instead of
				// RESOURCEID.
				eleRiD = (resourceId != null && !"null".equalsIgnoreCase(resourceId)) ? Long.valueOf(resourceId) : Long.valueOf(request.getParameter("ACC_RESCID"));
				String elevationRequired = request.getParameter("AddtoGroup");
				String admpGrpElevationList = request.getParameter("selectedGroupNames");
				// Domain resources also get a generated id for the selected-group list and a
				// product mapping that records elevateOption.
				if("WindowsDomain".equalsIgnoreCase(resSyncType)){
					Long JITSelectedGroupsId = PAMConnector.pamAccess.generateJITSelectedGroupListId(oldAccessControlId, newAccessControlId);
					PAMConnector.pamAccess.updateJITProductMappingTable(oldAccessControlId, newAccessControlId, elevateOption);
					PAMConnector.pamAccess.addJITSelectedGroupInDB(jitSelectedGroups, JITSelectedGroupsId);
				}
				if(StringUtil.isValid(admpGrpElevationList)){
					PAMConnector.pamAccess.addADMPSelectedGRoups(admpGrpElevationList, eleRiD, newAccessControlId);
				}
				// GroupElevation is true only when AddtoGroup is exactly "on".
				admpFeaturesList.put("GroupElevation", (elevationRequired != null && "on".equals(elevationRequired))? true : false);
				PAMConnector.pamAccess.addADMPFeatures(admpFeaturesList, newAccessControlId);

				/* To Save Local group in Pmp */
				HashMap<String, Boolean> LocalGroupFeaturesList = new HashMap<>();

				String isLocalGrpElevation = request.getParameter("AddtoLocalGroup");
				String localGrpElevationList = request.getParameter("selectedLocalGroupNames");

				// Local group settings are written in both branches. When the option is off, an
				// empty list is stored for the new id, so no local groups stay selected.
				if (isLocalGrpElevation != null && "on".equals(isLocalGrpElevation)) {
					LocalGroupFeaturesList.put("GroupElevation", true);
					PAMConnector.pamAccess.addLocalGroupFeatures(LocalGroupFeaturesList, newAccessControlId);
					PAMConnector.pamAccess.addLocalSelectedGroups(localGrpElevationList, newAccessControlId);
				}
				else {
					LocalGroupFeaturesList.put("GroupElevation", false);
					PAMConnector.pamAccess.addLocalGroupFeatures(LocalGroupFeaturesList, newAccessControlId);
					PAMConnector.pamAccess.addLocalSelectedGroups("", newAccessControlId);
				}
			}
		}catch(Exception exception){
			log.log(Level.INFO,"Exception while handling jit Elevation in configure access control",exception);
		}


		// The mapping table follows the level chosen at the top: resource-level or account-level.
		if (configureAccessTableName.equals("Ptrx_ResourceAccessControl")) {
			AccessControlUtils.updateAccessControlResourceMappingTable(newAccessControlId, accContConfiguredAssetId);
		}
		else {
			AccessControlUtils.updateAccessControlAccountMappingTable(newAccessControlId, accContConfiguredAssetId);
		}
		// Each child table is moved from the old id to the new one. Only the directly picked
		// admins go to updateAccessControlAdmins; admin groups are stored as ids by the last call.
		AccessControlUtils.updateAccessControlAutoApprovalDetails(oldAccessControlId, newAccessControlId, autoApprovalDayTime);
		AccessControlUtils.updateAccessControlAdmins(oldAccessControlId, newAccessControlId, apprAdminsFromUserConfig);
		AccessControlUtils.updateAccessControlUsers(oldAccessControlId, newAccessControlId, users);
		AccessControlUtils.updateAccessControlGroups(oldAccessControlId, newAccessControlId, groups);
		AccessControlUtils.updateAccessControlAdminGroups(oldAccessControlId, newAccessControlId, adminGroupIds);

		// The reason stays "NA" unless auto-approval is on; the helpdesk and any-time options each
		// get a fixed phrase.
		StringBuilder auditReason = new StringBuilder(I18NUtil.getMsg("java.AddAccountAction.NA"));

		if (isAutoApprove) {
			if (isHelpDesk) {
				auditReason = new StringBuilder(I18NUtil.getMsg("java.AccessControlAction.Access_control_workflow_configuration_raised")).append(" ").append(I18NUtil.getMsg("java.AccessControlAction.helpdesk"));
			}
			else if (isHelpDeskSDP) {
				auditReason = new StringBuilder(I18NUtil.getMsg("java.AccessControlAction.Access_control_workflow_configuration_raised")).append(" ")
						.append(I18NUtil.getMsg("java.AccessControlAction.helpdeskSDP"));
			}
			else if (isAlltimeAutoApprove) {
				auditReason = new StringBuilder(I18NUtil.getMsg("java.AccessControlAction.Access_control_workflow_configuration_raised")).append(" ")
						.append(I18NUtil.getMsg("java.AccessControAction.any_time.audit"));
			}
			else {
				// Index 0 is "Everyday" and 1-7 are Sunday to Saturday. The dayOfWeek value is
				// used directly as the index, so it must lie between 0 and 7.
				String daytodisplay[] = {"jsp.resource.AccessControlView.Everyday", "jsp.resource.AccessControlView.Sunday", "jsp.resource.AccessControlView.Monday", "jsp.resource.AccessControlView.Tuesday", "jsp.resource.AccessControlView.Wednesday", "jsp.resource.AccessControlView.Thursday", "jsp.resource.AccessControlView.Friday", "jsp.resource.AccessControlView.Saturday"};

				int count = 0;
				// Days appear in the HashMap's iteration order, not in the order of the form rows.
				for (Map.Entry<Integer, JSONArray> entry : autoApprovalDayTime.entrySet()) {
					JSONArray multipleTimeConfForDay = entry.getValue();
					int length = multipleTimeConfForDay.length();
					int timeconf = 0;
					for (int i = 0; i < length; i++) {

						JSONObject timeConf = (JSONObject) multipleTimeConfForDay.get(i);
						fromTimerHours = timeConf.getInt("FROM_HRS");
						fromTimerMins = timeConf.getInt("FROM_MINS");
						toTimerHours = timeConf.getInt("TO_HRS");
						toTimerMins = timeConf.getInt("TO_MINS");
						int autoday = entry.getKey();
						String fromHrStr = String.format("%02d", fromTimerHours);
						String toHrStr = String.format("%02d", toTimerHours);
						String toMinsStr = String.format("%02d", toTimerMins);
						String fromMinsStr = String.format("%02d", fromTimerMins);
						// An end of 00:00 is shown as 24:00, so a window from 18:00 to 00:00 reads
						// 18:00 to 24:00.
						if (toTimerHours == 0 && toTimerMins == 0) {
							toHrStr = "24";
						}
						String and = I18NUtil.getMsg("and");
						// The first slot of the first day starts the sentence. Later slots of the
						// same day are joined with "and", and the first slot of each later day
						// adds "and on".
						if (count == 0 && timeconf == 0) {
							auditReason = new StringBuilder(I18NUtil.getMsg("java.AccessControlAction.Access_control_workflow_configuration_raised")).append(" ")
									.append(I18NUtil.getMsg("on")).append(" ").append(I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
											"java.AccessControlAction.between__0__1.audit", new String[]{I18NUtil.getMsg(daytodisplay[autoday]), "" + fromHrStr, fromMinsStr,
											("" + toHrStr), toMinsStr})).append(" ");
						}
						else if (timeconf > 0) {
							auditReason.append(and).append(" ").append(I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
									"java.AccessControlAction.between__0__1.audit", new String[]{I18NUtil.getMsg(daytodisplay[autoday]), "" + fromHrStr, fromMinsStr, "" + toHrStr, toMinsStr}))
									.append(" ");

						}
						else {
							auditReason.append(" ").append(and).append(" ").append(I18NUtil.getMsg("on")).append(" ")
									.append(I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.AccessControlAction.between__0__1.audit", new String[]{I18NUtil.getMsg(daytodisplay[autoday]),
											"" + fromHrStr, fromMinsStr, "" + toHrStr, toMinsStr}))
									.append(" ");
						}
						timeconf++;
					}
					count++;
				}
			}

		}

		PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.accessControlChanged, auditReason.toString(),
				I18NUtil.getMsg("java.AddAccountAction.NA"));
		// A zero old id means nothing was set up before, so the "configured" message is used
		// instead of "changed".
		String message = oldAccessControlId.longValue() != 0L
				? I18NUserUtil.getMsg("java.BulkAccessControlAction.Access_Control_has_been_changed")
				: I18NUserUtil.getMsg("java.BulkAccessControlAction.Access_Control_has_been_Configured");
		// A failure in the change hook is only logged. The change is already saved and audited, so
		// the response still reports success.
		try {
			boolean isAccountLvl = configureAccessTableName.equals("Ptrx_AccountAccessControl");
			org.json.simple.JSONObject jsonObject = new org.json.simple.JSONObject();
			jsonObject.put("oldAccessControlId", oldAccessControlId);
			jsonObject.put("newAccessControlId", newAccessControlId);
			jsonObject.put("isAccountLvl", isAccountLvl);
			jsonObject.put("resourceName", resourceName);
			jsonObject.put("accountName", accountName);
			jsonObject.put("oldAccessControlId", oldAccessControlId);
			jsonObject.put("loginUser", loginUser);
			jsonObject.put("ipAddress", ipAddress);
			AccessControlHook.onAccessControlChange(jsonObject);
		} catch (Exception exception) {
			log.log(Level.INFO, "Exception while executing onAccessControlChange",exception);
		}
		return WebViewAPI.sendResponse(request, response, true, message, null);
	}

	/**
	 * Returns true for hours 0-23 or minutes 0-59. For example, an hour of 24 gives false and a
	 * minute of 59 gives true.
	 */
	public boolean isValidTime(int entry, boolean isHours)
	{
		if (isHours && (entry >= 0 && entry <= 23)) {
			return true;
		}
		else if (!isHours && (entry >= 0 && entry <= 59)) {
			return true;
		}
		return false;
	}
}
