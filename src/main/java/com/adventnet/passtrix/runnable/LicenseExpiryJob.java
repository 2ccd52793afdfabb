/*
 * Sends license-expiry, trial follow-up and AMS renewal emails when the expiry notification
 * setting is on, then writes an audit entry on the day AMS expires and clears scheduled recorded
 * play data. run reads every expiry figure from the job properties once, then walks two recipient
 * sets in turn: users whose role grants the License feature, greeted by audit name, and a
 * comma-separated list of configured addresses, greeted with an empty name. For each valid
 * address, trial types T and F go to the before- or after-expiry trial mailers, other licenses get
 * a summary at 15 or 30 days left, and perpetual licenses may also get an AMS mail. Any exception
 * ends the run and is only logged.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.tasks.LicenseExpiryTask;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.ShareNotificationUtil;
import com.adventnet.tools.prevalent.Wield;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseExpiryJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(LicenseExpiryJob.class.getName());

	public LicenseExpiryJob(final PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			long idays = properties.optLong("NO_OF_DAYS");
			long amsExpiryDays = properties.optLong("AMS_EXPIRY_REMAINING_DAYS");
			// String properties are null when absent, which makes every "…".equals test below
			// false rather than throwing.
			String isPerpetualLic = properties.optString("IS_PERPETUAL_LICENSE", null);
			String iType = properties.optString("TYPE", null);
			String trailExpiryStatus = properties.optString("TRIAL_EXPIRY_STATUS", null);
			String trailDays = properties.optString("TRIAL_DAYS", null);
			// Only the mail is gated on this setting; the AMS audit and the cleanup at the end run
			// either way.
			boolean isLicenseExpiryNotify = PMPUtils.isSettingEnabled("LICENSEEXPIRYNOTIFY");
			if (isLicenseExpiryNotify) {
				boolean isAdminNotified = PMPReportUtils.isNotifiedonLicenseExp("ADMIN");
				boolean isEmailIdsNotified = PMPReportUtils.isNotifiedonLicenseExp("EMAILIDS");
				ShareNotificationUtil.getPMPURL();
				// mailMessage is shared across recipients but reassigned before each send, so no
				// text carries over from one mail to the next.
				String mailMessage = "";
				if (isAdminNotified) {
					Map<Long, String[]> usersWithLicensePermision = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("License").roleName);
					HashMap<String, String> userEmailMap = PMPUserUtil.getUserEmailMapFromUserIdUserName(usersWithLicensePermision);
					if (!userEmailMap.isEmpty()) {
						// The map is keyed by user name with the email address as value, which is
						// how the loop below reads it.
						Object[] userNames = userEmailMap.keySet().toArray();
						if (userNames != null) {
							for (int i = 0, size = userNames.length; i < size; i++) {
								String[] to = new String[1];
								String name = (String) userNames[i];
								String mail = userEmailMap.get(name);
								// fname is the user's audit display name and is the greeting in
								// every mail sent to this user.
								String fname = PMPUtils.getUserAuditName(name);
								// A null address or one failing this email pattern is skipped, and
								// that user gets no mail of any kind.
								if (mail != null && ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", mail)) {
									to[0] = mail;
									// Types T and F take only the trial path and other types only
									// the 15/30-day summary; a trial status other than the two
									// handled values sends nothing.
									if ("T".equals(iType) || "F".equals(iType)) {
										if ("Not Expired".equals(trailExpiryStatus)) {
											// new Long(trailDays) throws if TRIAL_DAYS is absent
											// or not numeric; the outer catch then logs it and no
											// later recipient is mailed in this run.
											LicenseExpiryTask.sendContextSensitiveEvalEmailsBeforeTrialExpires(new Long(trailDays), to, fname);
										} else if ("Expired".equals(trailExpiryStatus)) {
											sendContextSensitiveEvalEmailsAfterTrialExpires(new Long(trailDays), to, fname);
										}
									} else if ((idays == 15L) || (idays == 30L)) {
										mailMessage = I18NUserUtil.getMsg("java.LicenseExpiryTask.HibrbrYour_Password_Manager_Pro_license", fname, idays);
										mailMessage += "<br><br>" + I18NUserUtil.getMsg("jsp.admin.License.License_Type") + " : " + PMPLicenseUtil.getLicenseTypeDisplayName();
										mailMessage += "<br><br>" + I18NUserUtil.getMsg("jsp.admin.License.Registered_To") + " : " + Wield.getInstance().getUserName();
										mailMessage += "<br><br>" + I18NUserUtil.getMsg("jsp.admin.License.Number_of_Administrators") + " : " + PMPLicenseUtil.getLicenseAdminCount();
										mailMessage += "<br><br>" + I18NUserUtil.getMsg("jsp.admin.License.Multi_Language") + " : " + PMPLicenseUtil.isMultiLanguage();
										ClientUtil.sendMail(to, I18NUserUtil.getMsg("java.LicenseExpiryTask.License_expiry_alert_from_PasswordManager"), mailMessage, null, "text/html;charset=UTF-8");
									}
									//send AMS remaining days notification
									if (("never".equals(isPerpetualLic)) && (amsExpiryDays <= 7 || amsExpiryDays == 15L || amsExpiryDays == 30L)) {
										// Zero or negative remaining days use the already-expired
										// wording, which carries no day count.
										if (amsExpiryDays <= 0) {
											mailMessage = I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Message_Expired_Part1", fname);
										} else {
											mailMessage = I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Message_Part1", fname, amsExpiryDays);
										}
										mailMessage = mailMessage + I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Message_Part2") + I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Message_Part3");
										ClientUtil.sendMail(to, I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Subject"), mailMessage, null, "text/html;charset=UTF-8");
									}
								}
							}
						}
					}
				}
				// Configured addresses get the same mails as admins, with an empty string in place
				// of the name.
				if (isEmailIdsNotified) {
					String notifyEmailId = PMPReportUtils.getLicenseNotifiedMailIds();
					// Entries are not trimmed, so each one must pass the pattern check below
					// exactly as written.
					String val[] = notifyEmailId.split(",");
					for (int k = 0, valLength = val.length; k < valLength; k++) {
						String[] to = new String[1];
						String mail = val[k];
						if (mail != null && ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", mail)) {
							to[0] = mail;
							if ("T".equals(iType) || "F".equals(iType)) {
								if ("Not Expired".equals(trailExpiryStatus)) {
									LicenseExpiryTask.sendContextSensitiveEvalEmailsBeforeTrialExpires(new Long(trailDays), to, "");
								} else if ("Expired".equals(trailExpiryStatus)) {
									sendContextSensitiveEvalEmailsAfterTrialExpires(new Long(trailDays), to, "");
								}
							} else if ((idays == 15L) || (idays == 30L)) {
								mailMessage = I18NUserUtil.getMsg("java.LicenseExpiryTask.HibrbrYour_Password_Manager_Pro_license", "", idays);
								mailMessage += "<br><br>" + I18NUserUtil.getMsg("jsp.admin.License.License_Type") + " : " + PMPLicenseUtil.getLicenseTypeDisplayName();
								mailMessage += "<br><br>" + I18NUserUtil.getMsg("jsp.admin.License.Registered_To") + " : " + Wield.getInstance().getUserName();
								mailMessage += "<br><br>" + I18NUserUtil.getMsg("jsp.admin.License.Number_of_Administrators") + " : " + PMPLicenseUtil.getLicenseAdminCount();
								mailMessage += "<br><br>" + I18NUserUtil.getMsg("jsp.admin.License.Multi_Language") + " : " + PMPLicenseUtil.isMultiLanguage();
								ClientUtil.sendMail(to, I18NUserUtil.getMsg("java.LicenseExpiryTask.License_expiry_alert_from_PasswordManager"), mailMessage, null, "text/html;charset=UTF-8");
							}
							//send AMS remaining days notification
							if (("never".equals(isPerpetualLic)) && (amsExpiryDays <= 30)) {
								if (amsExpiryDays <= 0) {
									mailMessage = I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Message_Expired_Part1", "");
								} else {
									mailMessage = I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Message_Part1", "", amsExpiryDays);
								}
								mailMessage = mailMessage + I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Message_Part2") + I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Message_Part3");
								ClientUtil.sendMail(to, I18NUserUtil.getMsg("java.LicenseExpiryTask.AMS_Expiry_Mail_Subject"), mailMessage, null, "text/html;charset=UTF-8");
							}
						}
					}
				}
			}
			// This sits outside the notification gate, so the audit is written even when mails are
			// off; it fires only when the count is exactly zero, not on later negative values.
			if ("never".equals(isPerpetualLic) && amsExpiryDays == 0) {
				//add user audit
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUserUtil.getMsg("java.PMPPDFTheme.System"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.amsLicenseExpired, I18NUserUtil.getMsg("java.AuditConstants.Ams_License_Expired_Reason"));
			}
			// Runs after all mail, so an exception anywhere above skips it.
			RecordingAutoLogonUtil.deleteRecordedPlayOnSchedule();
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}

	/**
	 * Send context sensitive emails after Trial Expiry
	 *
	 * @param days
	 * @param toAddress
	 * @param fname
	 * @throws Exception
	 */
	public void sendContextSensitiveEvalEmailsAfterTrialExpires(final Long days, final String[] toAddress, final String fname) throws Exception {
		// Unboxing throws NullPointerException if days is null. Only counts of exactly 35, 60 or
		// 75 send a mail; any other value, such as 36, does nothing.
		final long expiredDays = days;
		// Trial expired 35 days earlier
		if (expiredDays == 35) {
			LOGGER.log(Level.INFO, "Going to send trial expired mail with next steps...");
			ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.license.task.thirty.five.day.subject", fname), I18NUserUtil.getMsg("java.license.task.thirty.five.day.message"), null, "text/html;charset=UTF-8");
		}
		//Trial expired 60 days earlier
		else if (expiredDays == 60) {
			LOGGER.log(Level.INFO, "Going to send follow up with pre-sales questions and demo CTA mail...");
			ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.license.task.sixty.day.subject", fname), I18NUserUtil.getMsg("java.license.task.sixty.day.message"), null, "text/html;charset=UTF-8");
		}
		//Trial expired 75 days earlier
		else if (expiredDays == 75) {
			LOGGER.log(Level.INFO, "Going to send final mail, asking for feedback about trial and quote...");
			ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.license.task.seventy.fifth.day.subject", fname), I18NUserUtil.getMsg("java.license.task.seventy.fifth.day.message"), null, "text/html;charset=UTF-8");
		}
	}

}
