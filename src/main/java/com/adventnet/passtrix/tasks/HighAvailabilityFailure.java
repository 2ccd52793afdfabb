/*
 * When given an instance id, gathers everyone to alert about replication health, compares the
 * current IO and SQL replication statuses with the last stored pair for this node, and sends mail
 * only when either status has changed. Recipients come from three places: the HIGH_AVAILABILITY
 * notification settings (user ids, group ids and plain addresses), plus holders of the
 * HighAvailability feature role when HAUtils enables admins or auditors. In MSP mode the
 * organisation is placed in PMPThreadLocal before any lookup and cleared in the finally block. Any
 * exception is printed and turns into a false result.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.HAUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HighAvailabilityFailure extends PMPTask{

	private Logger log = Logger.getLogger(HighAvailabilityFailure.class.getName());
	
	@Override
	public boolean executePMPTask(Long instanceId) throws Exception {
		try{
			log.log(Level.FINE, "~~~~~~~High availability failure notification task started~~~~~~~~");
			if (instanceId != null) {

				if (MSPUtil.isMSPEnabled) {
					// The org id is derived from the instance id, so every lookup below runs
					// scoped to that organisation while MSP is on.
					Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter("false");
					PMPThreadLocal.setOrganization(orgId.toString());
					PMPThreadLocal.setIsMSPUser("true");
				}
				ArrayList resGrpNotifyId = new ArrayList();

				ArrayList<Long> notifiedUserId = new ArrayList();
				ArrayList<Long> resNotifyId = new ArrayList();

				ArrayList<Long> notifiedUserGrpId = new ArrayList();
				ArrayList notifyMailId = new ArrayList();
                boolean notifyUserMailStat=false;

				// The notification lookup is keyed on a single resource group id of 1.
				resGrpNotifyId.add(new Long(1));
				resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, "HIGH_AVAILABILITY");

				boolean notifyUserTypeStat=false;
                notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
				
				boolean notifyUserOtherStat=false;
                notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
				
				boolean notifyUserGrpTypeStat=false;
                notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
				
				notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
				
				// Per-user recipients are read only when both the "3" and "7" flags hold for the
				// notification ids; group recipients likewise need "4" together with "7".
				if(notifyUserTypeStat && notifyUserOtherStat){
					notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
				}
				
				if(notifyUserGrpTypeStat && notifyUserOtherStat){
					notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
				}
				// Ids from getNotifiedUserGrpId join the same list, so the user loop below mails
				// them exactly like user ids.
				if(notifiedUserGrpId.size() != 0){
					notifiedUserId.addAll(notifiedUserGrpId);
				}
				if(notifyUserMailStat){
					notifyMailId  = PMPNotificationUtils.getNotifyMailId(resNotifyId);
				}
				ArrayList userMailId = new ArrayList();
				
				// Copies the extra addresses into userMailId; the list stays empty when the "5"
				// flag is off.
				int k = 0;
				for(k = 0; k < notifyMailId.size(); k++){
					userMailId.add(notifyMailId.get(k));
				}

				boolean isNotifyAdmins = HAUtils.isNotifyAdmins();
				boolean isNotifyAuditors = HAUtils.isNotifyAuditors();

				if (isNotifyAdmins) {
					Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("HighAvailability", false, MSPUtil.isMSPEnabled, true);
					// Role holders are added only when absent, so a user already chosen through
					// the settings gets a single mail.
					for (Long adminId : admins.keySet()) {
						if (!notifiedUserId.contains(adminId)) {
							notifiedUserId.add(adminId);
						}
					}
				}

				if (isNotifyAuditors) {
					Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("HighAvailability", false, MSPUtil.isMSPEnabled, false);
					for (Long adminId:auditors.keySet()) {
						if (!notifiedUserId.contains(adminId)) {
							notifiedUserId.add(adminId);
						}
					}
				}

				// The flag pairs (true,false) and (false,true) select the two statuses; each is
				// compared with the stored value for the same role.
				long io_status = HAUtils.getSlaveStatus(true,false);
				long sql_status = HAUtils.getSlaveStatus(false, true);

				boolean isMaster = true;
				// The node counts as master unless ClientUtil.isSlave is set, and that choice
				// selects which stored pair is read and later written.
				if (ClientUtil.isSlave) {
					isMaster = false;
				}

				long prev_io_status = HAUtils.getPrevIOStatus(isMaster);
				long prev_sql_status = HAUtils.getPrevSQLStatus(isMaster);

				String message = I18NUserUtil.getMsg("java.HighAvailabilityFailure._High_availability_is_not");

				// With both statuses unchanged nothing is mailed or stored, so one change produces
				// one alert rather than one per run. Example: previous io 1 and sql 1, now io 0
				// and sql 1, so only the _0 connection text is appended. A changed status other
				// than 0 or 1 appends no text but still sends the base message.
				if (!(io_status == prev_io_status && sql_status == prev_sql_status)) {
					if (io_status != prev_io_status) {
						if (io_status == 0) {
							message = message + I18NUserUtil.getMsg("java.HighAvailabilityFailure._The_connection_between_the_0");
						} else if (io_status == 1) {
							message = message + I18NUserUtil.getMsg("java.HighAvailabilityFailure._The_connection_between_the");
						}
					}
					if (sql_status != prev_sql_status) {
						if (sql_status == 0) {
							message = message + I18NUserUtil.getMsg("java.HighAvailabilityFailure._Error_occurred_while_updating");
						} else if (sql_status == 1) {
							message = message + I18NUserUtil.getMsg("java.HighAvailabilityFailure._The_SQL_replication_is");
						}
					}
					// The new statuses are stored before mailing, so if a send throws, the next
					// run sees no change and does not resend.
					HAUtils.updatePrevStatus(io_status, sql_status, isMaster);
					ArrayList usersIdToNotify = notifiedUserId;
					String emailAddress = "";
					
					String emailUserName = "";
					
					String[] toAddress = new String[1];
					for (int m = 0; m < usersIdToNotify.size(); m++) {
						String mess = "";
						
						long userId = (Long) usersIdToNotify.get(m);
						emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
						emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
						String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);
						mess = message;
						mess = message1 + mess;
						toAddress[0] = emailAddress;
						// The greeting is built first, but users whose address is "Not Applicable"
						// are skipped before any mail goes out.
						if(emailAddress.equals("Not Applicable")){
							continue;
						}
						ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.High_availability_alert_from_Password"), mess, null, "text/html;charset=UTF-8");
					}
					
					for(int l = 0; l < userMailId.size(); l++){
						String mess = "";
						emailAddress = (String) userMailId.get(l);
						emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
						// Without a stored user name the greeting uses the text before the first
						// "@" of the address.
						if (emailUserName == null || (emailUserName != null && "".equals(emailUserName))) {
							String[] val2 = emailAddress.split("@");
							emailUserName = val2[0];
						}
						String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);
						mess = message;
						mess = message1 + mess;
						toAddress[0] = emailAddress;
						if(emailAddress != null && !("").equals(emailAddress) && !("Not Applicable").equals(emailAddress)){
							// This loop sends with a different subject key than the user loop
							// above.
							ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.High_availability_alert_from_PasswordManager"), mess, null, "text/html;charset=UTF-8");
						}
					}
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}finally{
			// Clearing happens only in MSP mode, matching where the thread-local values were set.
			if(MSPUtil.isMSPEnabled){
	            PMPThreadLocal.clearClientThreadSettings();
	        }
		}
		return true;
	}

	@Override
	public String getTaskOperationType() {
		return AuditConstants.highAvailabilityFailed;
	}

	@Override
	public String getTaskName() {
		return "";
	}

	@Override
	public Call_Execute_Task_For getExecutionOrgMode() {
		return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
	}

	@Override
	public boolean recordTaskAudit() {
		return true;
	}

	@Override
	public void stopTask() throws Exception {
		log.log(Level.FINE, "High availability failure notification task stopped");
	}
}
