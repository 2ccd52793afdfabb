package com.adventnet.passtrix;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.helpdesk.CriteriaDataPojo;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.runnable.ResourceAuditJob;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.PasswordAccessReminder;
import com.adventnet.passtrix.tasks.PasswordCheckout;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlUtils {

	private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());
	
	/**
	 * Creates a password access request and sets its status from helpdesk, auto-approval or manual
	 * approval. It then schedules reminder and expiry tasks and mails each admin id in admins.
	 * Returns the access-control status text, a helpdesk denial token, or null on any exception.
	 */
	public static String sendPasswordRequest(long passwdId, long userId, String startTime, String endTime, String reason, String[] admins, int userReminderMins, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isMobileRequest,String helpdeskRequestId) {

		boolean isHelpDeskApprove=false;
		
		try {
			long resourceId = ResourceUtils.getResourceId(passwdId);
			long accountId = ResourceUtils.getAccountId(passwdId);
			String sysName = PersistenceHandler.getResourceName(resourceId);
			String accountName = ResourceUtils.getAccountName(passwdId);
			PersistenceHandler.getOSType(resourceId);
			boolean noRetrievalHelpDesk = PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK");

			String userName = PMPUtils.getUserName(userId);
			String appName = (String) request.getAttribute("APP_NAME");
			boolean isSDPAccessTemplate = StandAloneUtils.isSDPAccessTemplateEnabled();
			
			long accessControlId = AccessControlUtils.getAccessControlId(accountId);
			String url = PersistenceHandler.getAccessURL();
			// mailUrl keeps the raw access URL. url is then replaced by an HTML link that goes
			// only into the "login to approve" message.
			String mailUrl = url;
			url = getAccessUrlHrefTagForMailContent();
			// Helpdesk approval applies only when both the per-control flag and the global
			// HELPDESKCONF setting are on.
			isHelpDeskApprove= HelpDeskUtil.isHelpDeskApproveEnabledOnRequest(accessControlId) && PMPUtils.isSettingEnabled("HELPDESKCONF");

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date startDate = parseDate(accessControlId,
					startTime, false);
			Date endDate = parseDate(accessControlId,
					endTime, true);

			boolean isAutoApprove = isAutoApproveEnabledOnStartTime(
					accessControlId, startDate);

			boolean isAutoApproveAllTime = isAutoApproveAllTimeEnabled(accessControlId);

			String[] daytodisplay = { "jsp.resource.AccessControlView.Everyday",
					"jsp.resource.AccessControlView.Sunday",
					"jsp.resource.AccessControlView.Monday",
					"jsp.resource.AccessControlView.Tuesday",
					"jsp.resource.AccessControlView.Wednesday",
					"jsp.resource.AccessControlView.Thursday",
					"jsp.resource.AccessControlView.Friday",
					"jsp.resource.AccessControlView.Saturday" };

			boolean HelpDeskApproved = false;
			boolean HelpDeskDenied = false;
			boolean result = false;
			boolean noHelpDeskCheck = false;

			String auditReason="";
			
			String windowsDomainMailContent = "";
			String res_syncType = PersistenceHandler.getSyncType(resourceId);
			boolean isWinDomain = (res_syncType != null && "windowsdomain".equals(res_syncType));
			
		    int domainAccOption = 0;
		    String[] selectedDomainIds = null;
		    
		    try {
		        if(isWinDomain) {
		            // A missing or non-numeric DOMAINACCOPTION, or a missing DOMAINACCRESIDS, is
		            // only logged. The option then stays 0 and the selected ids may stay null.
		            domainAccOption = new Integer(request.getParameter("DOMAINACCOPTION"));
		            
		            String selectedDomainIdString = request.getParameter("DOMAINACCRESIDS");
		            
		            selectedDomainIds = selectedDomainIdString.split(",");
		        }
		    }
		    catch(Exception numberFormatException) {
		        log.log(Level.FINE,"Exception while prasing select domain options", numberFormatException);
		    }
		    
			// In Multiple times access control permission
			HashMap<Integer, JSONArray> autoApprovalDayTime = getAutoApprovalTime(accessControlId);

			int fromHour = 0;
			int fromMins = 0;
			int toHour = 0;
			int toMins = 0;
			int day = 0;
            Map.Entry<Integer,JSONArray> entry;
			for (Iterator<Map.Entry<Integer, JSONArray>> iterator = autoApprovalDayTime.entrySet()
					.iterator(); iterator.hasNext();) {
				entry = iterator.next();
				JSONArray multipleTimeConfForDay = entry.getValue();

				Calendar currentCal = Calendar.getInstance();
				currentCal.clear();
				currentCal.setTime(startDate);
				int currentday = currentCal.get(Calendar.DAY_OF_WEEK);
                JSONObject timeConf;
				int length = multipleTimeConfForDay.length();
				// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching indexes 1 to
				// 7 of daytodisplay. Because day starts at 0, a key of 0 ("Everyday") also
				// matches. The outer loop stops at the first matching key. If no key matches,
				// every bound stays 0 and day stays 0.
				if ((currentday == entry.getKey()) || (day == entry.getKey())) {
					for (int i = 0; i < length; i++) {
						timeConf = (JSONObject) multipleTimeConfForDay.get(i);
						fromHour = timeConf.getInt("FROM_HRS");
						fromMins = timeConf.getInt("FROM_MINS");
						toHour = timeConf.getInt("TO_HRS");
						toMins = timeConf.getInt("TO_MINS");
						day = entry.getKey();

						// stop at the configuration whose hours include the start hour
						if (fromHour <= currentCal.get(Calendar.HOUR_OF_DAY)
								&& toHour >= currentCal.get(Calendar.HOUR_OF_DAY)) {
							break;
						}
					}
					break;
				}

			}

			Boolean isRemindAdmin = isRemindChecked(accessControlId);
			int adminReminderMins = getReminderMins(accessControlId);

			// Pads minutes to two digits, so 5 becomes "05". This matches the
			// String.format("%02d") used in the audit text.
			String fromMinsStr = (fromMins < 10) ? ("0" + fromMins) : "" + fromMins;
			String toMinsStr = (toMins < 10) ? ("0" + toMins) : "" + toMins;

			// Any earlier request for this password and user is removed before the new row is
			// built.
			deletePasswordRequest(passwdId, userId);

			/* Request Creation Process */

			Long currentTime = System.currentTimeMillis();
			
			int clientType = PMPAPIUtil.getClientType(request);
			// Outside the mobile path, client type 2 is recorded as 1.
			if (!isMobileRequest && clientType == 2) {
				clientType = 1;
			}
			final int fclientType = clientType;

			DataObject dataObj = PersistenceHandler.getNewDO();
			Row requestReleaseRow = new Row("Ptrx_RequestRelease");
			requestReleaseRow.set("PASSWDID", passwdId);
			requestReleaseRow.set("USER_ID", userId);
			requestReleaseRow.set("SERVERID", ServerUtil.getServerId());
			requestReleaseRow.set("HELPDESKREQUESTID", helpdeskRequestId);
			requestReleaseRow.set("REMINDERTIME", userReminderMins);
			requestReleaseRow.set("STARTTIME", new Timestamp(startDate.getTime()));
			requestReleaseRow.set("ENDTIME", new Timestamp(endDate.getTime()));
			requestReleaseRow.set("REASON", reason);

			// This runs after REASON has been stored, so the row keeps the raw value, possibly
			// null or blank. The message and the audit text get the localized "NA" instead.
			reason = StringUtil.isValid(reason) ? reason : I18NUserUtil
					.getMsg("java.AddAccountAction.NA");

			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
					"dd/MM/yyyy hh:mm a");

			String message = I18NUserUtil
					.getMsg("java.AccessControlUtils._userName_has_made_a",
							PMPUtils.getUserAuditName(userId),
							accountName, sysName,
							simpleDateFormat1.format(startDate),
							simpleDateFormat1.format(endDate),
							escapeHtml(reason));
			final String resName = sysName;
			final String accName = accountName;
			final String ipAddress = ClientUtil.getRemoteHost(request);
			MSPUtil.getOrgIdFromThreadLocal();
			PMPThreadLocal.getIsMSPUser();
			PMPThreadLocal.getIsMSPAdmin();

			if (isHelpDeskApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
				
				// With no helpdesk request id and NORETRIEVALHELPDESK on, the helpdesk is never
				// queried and the request counts as approved. The id is replaced by the localized
				// "not entered" text so that the audit and mail still show something.
				if ((helpdeskRequestId == null || helpdeskRequestId.trim().isEmpty()) && noRetrievalHelpDesk) {
					noHelpDeskCheck = true;
					result = true;
				helpdeskRequestId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
				}
				
				message += I18NUserUtil
						.getMsg("java.AccessControlUtils._BRBR_HelpDesk_Request_Id_") + escapeHtml(helpdeskRequestId);
				
						boolean hdAccess=true;
                        String hdReason="";
					if (!noHelpDeskCheck) {
					HashMap resultMap = null;
					log.log(Level.FINEST,"-----Domain accresids--- {0}",request.getParameter("DOMAINACCRESIDS"));
					log.log(Level.FINEST,"-------is system enabled {0}",Boolean.valueOf(System.getProperty("sdpod.timemanagemet.on","false")));
					boolean implementTimemgnt = Boolean.valueOf(System.getProperty("sdpod.timemanagemet.on","false"));
					if(implementTimemgnt) {
						// startTime and endTime may arrive as the literal text "null". The time
						// criteria are only set when both are real values.
						if(!"null".equals(startTime) && !"null".equals(endTime)) {
							CriteriaDataPojo.getInstance().setStartTime(startTime);
							CriteriaDataPojo.getInstance().setEndTime(endTime);
							CriteriaDataPojo.getInstance().setTimeSysPropEnabled(true);
						}else {
							log.log(Level.FINEST,"---start time or end time is being null startTime {0} ,endTime {1}",new Object[]{startTime,endTime});
							CriteriaDataPojo.getInstance().setTimeSysPropEnabled(false);
						}
					}
					boolean implementTargetBox = Boolean.valueOf(System.getProperty("enable.targetbox.point","false"));
					// selectedDomainIds is passed only when the target-box property is on and the
					// request names domain resources.
					if(implementTargetBox && StringUtil.isValid(request.getParameter("DOMAINACCRESIDS"))) {
						resultMap =HelpDeskUtil.checkViewHelpDesk(helpdeskRequestId, passwdId, userId,"PASSWORDREQUEST", selectedDomainIds);
					}else {
						resultMap =HelpDeskUtil.checkViewHelpDesk(helpdeskRequestId, passwdId, userId,"PASSWORDREQUEST");
					}
						// These casts unbox directly, so a missing RESULT or HDACCESS key throws
						// and the outer catch returns null.
						result =(boolean) resultMap.get("RESULT");
						hdAccess =(boolean) resultMap.get("HDACCESS");
						hdReason =(String) resultMap.get("AUDITREASON");
					

				}
				if (result) {
					requestReleaseRow.set("STATUS", Integer.valueOf(2));
					HelpDeskApproved = true;
					if (!noHelpDeskCheck) {
			
						auditReason = I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_approved_by_helpdesk");
						auditReason += " - "+hdReason+" - ";
					}
					auditReason += I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")+":"+helpdeskRequestId;
					auditReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
					PersistenceHandler.resourceAudit(resName, accName, "System",ipAddress, AuditConstants.passwordApproved, auditReason,userName,null,clientType,helpdeskRequestId);
					requestReleaseRow.set("ADMIN_REASON", auditReason);
				} else {
				    // With NORETRIEVALHELPDESK on, a failed helpdesk check still approves the
				    // request.
				    if(noRetrievalHelpDesk) {
	                    requestReleaseRow.set("STATUS", Integer.valueOf(2));
	                    HelpDeskApproved = true;
	                    auditReason = I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_approved_by_helpdesk");
	                    auditReason += " - "+hdReason;
	                    auditReason += " - "+I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")+":"+helpdeskRequestId;
	                    auditReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
	                    PersistenceHandler.resourceAudit(resName, accName, "System",ipAddress, AuditConstants.passwordApproved, auditReason,userName,null,clientType,helpdeskRequestId);
	                    requestReleaseRow.set("ADMIN_REASON", auditReason);
			}
			    else if(hdAccess){
                    	requestReleaseRow.set("STATUS", Integer.valueOf(0));
                    	HelpDeskDenied = true;
					    auditReason = I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_rejected_by_helpdesk");
					    auditReason += " - "+hdReason;
                        auditReason += " - "+I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")+":"+helpdeskRequestId;
                        auditReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
                        PersistenceHandler.resourceAudit(resName, accName, "System",ipAddress, AuditConstants.passwordRejected, auditReason,userName,null,clientType,helpdeskRequestId);
                        requestReleaseRow.set("ADMIN_REASON", auditReason);
                    }
			    else{
					requestReleaseRow.set("STATUS", Integer.valueOf(0));
					auditReason = I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_rejected_by_helpdesk");
					auditReason += " - "+hdReason;
					auditReason += " - "+I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")+":"+helpdeskRequestId;
					auditReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
					PersistenceHandler.resourceAudit(resName, accName, "System",ipAddress, AuditConstants.passwordRejected, auditReason,userName,null,clientType,helpdeskRequestId);
					requestReleaseRow.set("ADMIN_REASON", auditReason);
				}
					}
			
			} else if (isAutoApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
				requestReleaseRow.set("STATUS", Integer.valueOf(2));
				StringBuilder auditReason1 = new StringBuilder("");
				if (isAutoApproveAllTime) {
				auditReason1 = new StringBuilder(I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_approved_automatically_all_times"));
			} else {
				String toMinsStr1 = String.format("%02d", toMins);
				String fromMinsStr1 = String.format("%02d", fromMins);
				String fromHrStr1 = String.format("%02d", fromHour);
				String toHrStr1 = String.format("%02d", toHour);
				// A 00:00 end bound is shown as 24:00, so a slot reads 09:00 to 24:00 rather than
				// ending before it starts.
				if ((toHour == 0) && (toMins == 0)) {
					toHrStr1 = "24";
				}
auditReason1 = new StringBuilder(I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_approved_automatically")).append(" ").append(I18NUserUtil.getMsg("on")).append(" ").append(I18NUserUtil.getMsg("java.AccessControlAction.between__0__1", new String[] { I18NUserUtil.getMsg(daytodisplay[day]), "" + fromHrStr1, fromMinsStr1, "" + toHrStr1, toMinsStr1 }));
				}
String finalAuditReason = auditReason1.toString();
// The stored admin reason is plain text, so <br> becomes a newline and bold tags are dropped.
finalAuditReason = finalAuditReason.replaceAll("<br>", "\n");
finalAuditReason = finalAuditReason.replaceAll("<b>", "");
finalAuditReason = finalAuditReason.replaceAll("</b>", "");

				requestReleaseRow.set("ADMIN_REASON", finalAuditReason);
final String autoApprovalAuditReason = finalAuditReason;
				final String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
			PMPJSON jobProperties = new PMPJSON();
			jobProperties.put("RESOURCE_NAME", resName);
			jobProperties.put("USER_NAME", accName);
			jobProperties.put("LOGIN_USER", "System");
			jobProperties.put("IPADDRESS", ipAddress);
			jobProperties.put("TYPE", AuditConstants.passwordApproved);
			jobProperties.put("REASON", autoApprovalAuditReason);
			jobProperties.put("SHARED_USER_NAME", userName);
			ResourceAuditJob resourceAuditJob = new ResourceAuditJob(jobProperties);
			// The auto-approval audit is posted as a background job. The helpdesk branches write
			// their audit inline before the row is saved.
			PasstrixAPIFactory.getThreadsApi().postNewJob(resourceAuditJob, 1L);
			}
			
			else {
				requestReleaseRow.set("STATUS", Integer.valueOf(1));
			}

			if (isAutoApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
				message += I18NUserUtil
						.getMsg("java.AccessControlUtils.BRBR_This_request_is_to_be_automatically_approved");
				if (isHelpDeskApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
					
					message += I18NUserUtil
							.getMsg("java.AccessControlUtils.BRBR_This_request_is_to_be_automatically_approved_helpdesk");
					
				} else if (isAutoApproveAllTime) {
					message += I18NUserUtil
							.getMsg("java.AccessControAction.any_time");
				} else {
					message += I18NUserUtil.getMsg(
							"java.AccessControlAction.between__0__1",
							I18NUserUtil.getMsg(daytodisplay[day]), fromHour,
							fromMinsStr, toHour, toMinsStr);
				}
			} else {
				message += I18NUserUtil.getMsg(
						"java.AccessControlUtils.BRBRLogin_to_url_to_approve",
						url);
			}

			requestReleaseRow.set("TIMESTAMP", new Timestamp(currentTime));
			requestReleaseRow.set("CREATEDTIME", new Timestamp(currentTime));
			dataObj.addRow(requestReleaseRow);

			PersistenceHandler.update(dataObj);
			int finalStatus = (Integer) requestReleaseRow.get("STATUS");

			VoidPasswordRequest.addPasswordVoidTask(passwdId, userId, endDate);
			
			// Status codes used here are 0 rejected, 1 pending and 2 approved. The void task added
			// just above is swapped for a checkout task once the request is approved.
			if (finalStatus >= 2) {
				VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);
				PasswordCheckout.addPasswordCheckoutTask(passwdId, userId,
						endDate);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(startDate);
				// The user reminder fires userReminderMins before the start. For example, a 10:00
				// start with 15 minutes gives 09:45.
				calendar.add(Calendar.MINUTE, -userReminderMins);
				Date userReminderDate = calendar.getTime();
				PasswordAccessReminder.addUserReminderTask(passwdId, userId,
						resourceId, userReminderDate);
				
				PasswordAccessReminder.addStartTimeReminderTask(passwdId, userId,
                        resourceId, startDate);
			} else if ((finalStatus == 1) && isRemindAdmin) {
				Date adminRemDate = new Date(startDate.getTime());
				// Date is lenient, so a negative minute value rolls back into the previous hour.
				// For example, 10:05 minus 15 minutes becomes 09:50.
				adminRemDate.setMinutes(adminRemDate.getMinutes()
						- adminReminderMins);
				PasswordAccessAdminReminder.addAdminReminderTask(passwdId,
						userId, resourceId, admins, 1, adminRemDate);
			}

			/* Request Creation Process */

			String status = null;

			if (!isMobileRequest) {
				status = getAccessControlStatus(userId, accountId, rowIdx,
						isResourceDetails, request, HelpDeskApproved);
			} else {
				Hashtable accessControlStatus = PMPAPIPasswordUtil
						.getAccessControlStatusForApi(userId, passwdId);
				status = (String) accessControlStatus.get("STATUS");
			}
			
			
			// A request not approved by the helpdesk is deleted and recorded in the request audit table.
			if (!HelpDeskApproved && isHelpDeskApprove && (!"SDP".equals(appName) || !isSDPAccessTemplate)) {
				deletePasswordRequest(passwdId, userId);
				updateRequestAuditTablePMPReject(dataObj);
				
			}
			
			// This holds when the helpdesk path applied, did not approve, and was not an explicit
			// helpdesk denial.
			boolean accessDeniedHelpDeskAccessControl = !HelpDeskApproved && !HelpDeskDenied && isHelpDeskApprove && !("SDP".equals(appName) && isSDPAccessTemplate); 
			boolean accessDeniedHelpDesk = HelpDeskDenied;
			boolean winDomainMailUpdateCheck = isWinDomain && !accessDeniedHelpDeskAccessControl && !accessDeniedHelpDesk;
			// One exception anywhere in the loop stops mail to every remaining admin. The request
			// itself is already saved and the method still returns normally.
			try {
				if (admins != null) {
					for (String admin : admins) {
						Long userID = Long.valueOf(admin.toString());
						String subject = "";
						String message1 = I18NUserUtil.getMsg("java.AccessControlUtils.Hi") + PMPNotificationUtils.getFirstNameFrmUsrId(userID) + message;
						// Helpdesk and auto-approved requests use template 16. Requests awaiting
						// manual approval use template 9, and only template 9 is filled with the
						// plain access URL (mailUrl).
						Long dummyTemplateId = 16L;
						Hashtable templateDetails = new Hashtable();
						if (isHelpDeskApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
							templateDetails = MailTemplateUtils.getTemplateDetails(new Long(16L));
							if (HelpDeskApproved)
								subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_helpdesk_approved");
							else
								subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_helpdesk_disapproved");
						} else if (isAutoApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
							templateDetails = MailTemplateUtils.getTemplateDetails(new Long(16L));
							subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_auto_approved");
						} else {
							templateDetails = MailTemplateUtils.getTemplateDetails(new Long(9L));
							subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request");
							dummyTemplateId = 9L;
						}
						// With no stored template, the subject and the "Hi" message built above
						// are sent as they are.
						if (templateDetails.size() != 0) {
							message1 = (String) templateDetails.get("MESSAGE");
							subject = (String) templateDetails.get("SUBJECT");

							String accessTime = I18NUserUtil.getMsg("java.AccessControlUtils._BRBR_Access_time_from_to", simpleDateFormat.format(startDate), simpleDateFormat.format(endDate));
							MailTemplateDetails mailTempDetails;
							if (dummyTemplateId.longValue() == 9L) {
								mailTempDetails = MailTemplateDetails.accessReqByUserTemplate(userID, PMPUtils.getUserAuditName(Long.valueOf(userId)), userName,

										accountName, sysName, accessTime, reason, mailUrl);
							} else {
								mailTempDetails = MailTemplateDetails.autoApproveAccessReqTemplate(userID, PMPUtils.getUserAuditName(userId), userName, accountName, sysName, accessTime, reason);
							}

							message1 = MailTemplateUtils.replaceTemplateWithData(message1, mailTempDetails, dummyTemplateId, false);

							subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, dummyTemplateId, true);
						}
						// This sits inside the admin loop, so the domain table update runs once
						// per admin. If it fails, the content from the previous admin, or an empty
						// string, is appended.
						if(winDomainMailUpdateCheck) {
							try {
								Long passwdReqID = getPasswdReqID(passwdId,userId);
								   updateDomainAccTable(passwdReqID,domainAccOption,selectedDomainIds);		        
							        String selectedresNames = getPasswdReqDomainAccountResNames(passwdReqID);
							        windowsDomainMailContent = I18NUtil.getMsg("jsp.admin.passwordrequests.Domain_Password_Request_Audit")+" : "+selectedresNames;
							       							        
							    }
							    catch(Exception exception) {
							        log.log(Level.FINE,"Exception while attaching mail content for Windows domain type",exception);
							    }
						}
						message1+= windowsDomainMailContent;
						
						String[] toAddress = new String[1];
						toAddress[0] = PersistenceHandler.getEmail(userID);

						PMPJSON jsonProperties = new PMPJSON();
						jsonProperties.put("MAIL_CONTENT", message1);
						jsonProperties.put("MAIL_SUBJECT", subject);
						jsonProperties.putArray("MAIL_ADDRESS", toAddress);
						SendMailJob sendMailjob = new SendMailJob(jsonProperties);
						PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
					}
				}
			} catch (Exception exception) {
				log.log(Level.INFO, "Exception while sending mail", exception);
			}
			
			// The denial tokens are returned instead of the status, and AccessControlHook is not
			// called for them.
			if(accessDeniedHelpDeskAccessControl) {
				return "_Access_Denied_HelpDesk_Access_Control_";
			}
			
			if(accessDeniedHelpDesk) {
				return "_Access_Denied_HelpDesk_";
			}
			
			AccessControlHook.onPasswordRequest(passwdId, userId);
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Escapes the five HTML-special characters in a single pass, so an existing "&lt;" becomes
	 * "&amp;lt;". Null returns null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
