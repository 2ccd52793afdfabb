/*
 * Sends an email over SMTP for the MailAPI contract. The one public method reads the stored mail
 * settings row and may take credentials from a linked account record instead. It then chooses
 * password or OAuth bearer-token authentication and hands the send to one of two executors. The
 * caller gets true once the task is queued, not when the message is delivered, and errors inside
 * the task are only logged. After a successful send, deleteReportsAfterMailSent removes an
 * attached file only if it lies under the reports directory; otherwise it records an audit entry
 * and throws.
 */
package com.adventnet.passtrix.mail;

import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.azuread.MSAzureADApp;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MailProviderUtils;
import com.adventnet.passtrix.client.util.SmtpMailer;
import com.adventnet.passtrix.fw.thread.Threads;
import com.adventnet.passtrix.oauthexternal.MSGraphBearerToken;
import com.adventnet.passtrix.oauthexternal.OAuthAppUtils;
import com.adventnet.passtrix.oauthexternal.OAuthBearerToken;
import com.adventnet.passtrix.oauthexternal.PMPIntegrationClientApp;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.tasks.NotificationExecutor;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.mailservice.MailAPI;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OPMailService implements MailAPI {

	/**
	 * Read once at class load, so changing log.maildetails only affects subject and recipient
	 * logging after a restart.
	 */
	private static final boolean PRINTMAILLOG = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("log.maildetails", "false"));

	private static Logger log = Logger.getLogger(ClientUtil.class.getName());

	public boolean mailService(String fromAddress, String[] toAddress, String[] ccAddress, String[] bccAddres, final String subject, final String message, final File file, final String mimetype, boolean sendInSameThread) throws Exception {
		// Errors while setting up the token are only logged here, and bearerToken stays null. The
		// method then reaches the token lookup below, where the null token raises an exception
		// that turns into "access token not present" and a false return.
		boolean mailOAuth = MailProviderUtils.doesMailUseOAuth();
		String accessToken = "";
		OAuthBearerToken bearerToken = null;
		if (mailOAuth) {
			try {
				Long moduleId = MailProviderUtils.getMailModuleId();
				Long appId = OAuthAppUtils.getIntegAppIdForModuleId(moduleId);
				if (!OAuthAppUtils.getOAuthAppDetailsStatus(appId)) {
					throw new Exception("Mail OAuth is not configured properly. please check if OAuth flow has been completed");
				}
				PMPIntegrationClientApp mailAppDetails = MailProviderUtils.getMailAppDetails(appId);
				if (mailAppDetails != null) {
					// Only the one app name case builds a bearer token, requesting the SMTP send
					// scope plus offline_access; any other app name leaves bearerToken null.
					switch(mailAppDetails.getAppName()) {
						case "MicrosoftEO": 
							String[] scopes = new String[]{"https://outlook.office.com/SMTP.Send", "offline_access"};
							bearerToken = new MSGraphBearerToken(scopes, (MSAzureADApp) mailAppDetails);
							break;
					}
				}
			} catch (Exception exception) {
				log.severe("Error in Mail server settings: " + exception.getMessage());
			}
		}
		// Only the first Ptrx_MailSettings row is read, and its sender address replaces the
		// fromAddress argument. If the table is absent, every field stays empty and mailSettingId
		// stays 0.
		DataObject mailSettingsObj = PersistenceHandler.getObjects("Ptrx_MailSettings", (Criteria) null);
		String mailServer = "";
		String port = "";
		String userName = "";
		String passWord = "";
		String sconnectype = "";
		Long mailSettingId = new Long(0);
		boolean isPMPAccount = false;
		if (mailSettingsObj.containsTable("Ptrx_MailSettings")) {
			Row confRow = mailSettingsObj.getFirstRow("Ptrx_MailSettings");
			mailServer = (String) confRow.get("MAILSERVER");
			mailSettingId = (Long) confRow.get("MAILID");
			port = confRow.get("MAILPORT").toString();
			fromAddress = (String) confRow.get("SENDERMAIL");
			userName = (String) confRow.get("USERNAME");
			passWord = (String) confRow.get("PASSWORD");
			// The stored password is encrypted and must be decrypted before it is handed to the
			// SMTP mailer.
			passWord = PasstrixCryptoUtil.decrypt(passWord);
			sconnectype = PMPUtils.getSconnectType();
			isPMPAccount = PMPReportUtils.isPMPAccountForMail(mailSettingId);
		}
		// The literal NOTAPPLICABLE marks an unconfigured server, so nothing is queued and the
		// caller gets false.
		if (MSPUtil.isValid(mailServer) && "NOTAPPLICABLE".equals(mailServer)) {
			log.info("Mail Server Settings Not Configured...");
			return false;
		}
		// When the settings point to a stored account, that account's login name and password
		// override the ones from the settings row, each only if its table is present.
		if (isPMPAccount) {
			Hashtable credetialDetails = PMPReportUtils.getMailSettingCredential(mailSettingId);
			DataObject accData = PersistenceHandler.getPassWordDetails((Long) credetialDetails.get("ACCOUNTID"));
			if (accData.containsTable("Ptrx_Account")) {
				Row accDataRow = accData.getFirstRow("Ptrx_Account");
				userName = (String) accDataRow.get("LOGINNAME");
			}
			if (accData.containsTable("Ptrx_PassBasedAuthen")) {
				Row passRow = accData.getFirstRow("Ptrx_PassBasedAuthen");
				passWord = (String) passRow.get("PASSWORD");
				passWord = PasstrixCryptoUtil.decrypt(passWord);
			}
		}
		// Used when the settings row held no sender address.
		if (fromAddress == null) {
			fromAddress = "admin@mailsender.example";
		}
		
		try {
			// The server name is resolved together with the port before the task captures it.
			mailServer = MSPUtil.getValidDevice(mailServer, port);
			if (sendInSameThread) {
				String smtpMailServer = mailServer;
				String smtpPort = port;
				String fromAdd = fromAddress;
				// The address arrays are copied so the queued task does not see later changes the
				// caller makes to its own arrays; null arrays pass through as null.
				String[] toAdd = toAddress != null ? Arrays.copyOf(toAddress, toAddress.length) : null;
				String[] ccAddr = ccAddress != null ? Arrays.copyOf(ccAddress, ccAddress.length): null;
				String[] bccAddr = bccAddres != null ? Arrays.copyOf(bccAddres, bccAddres.length): null;
				String sub = subject;
				String user = userName;
				String password = passWord;
				String connectType = sconnectype;
				File attachFile = file;
				String msg = message;
				String mimeType = mimetype;
				String acToken = null;
				// The token is fetched on the calling thread, so a missing token makes this method
				// return false instead of failing quietly inside the executor.
				try {
					if (mailOAuth) {
						acToken = bearerToken.getAccessToken().getTokenValue();
					}
				} catch (Exception exception) {
					throw new Exception("access token not present");
				}
				
				final String accTokenFinal = acToken;
				
				// Both branches queue the same task. sendInSameThread only picks this foreground
				// executor rather than the background one, and in both cases the method returns
				// before the send runs.
				NotificationExecutor.FOREGROUNDMAILEXECUTIOR.submit(Threads.createRunnable(() -> {
					try {
						SmtpMailer smtp;
						if (mailOAuth) {
							// The OAuth constructor takes the access token in place of the user
							// name, password and connection type.
							smtp = new SmtpMailer(smtpMailServer, smtpPort, fromAdd, toAdd, sub, ccAddr, bccAddr, accTokenFinal);
						} else {
							smtp = new SmtpMailer(smtpMailServer, smtpPort, fromAdd, toAdd, sub, ccAddr, bccAddr, user, password, connectType);
						}
						if (PRINTMAILLOG) {
							if(toAdd != null)
								log.info("PMP_SERVER_SENT_MAIL :: Subject :: " + sub + " Recipients :: "+ Arrays.asList(toAdd));
						}
						if (attachFile != null) {
							// When there is no attachment, an empty path is passed instead.
							smtp.sendMessage(msg, attachFile.getAbsolutePath(), mimetype);
						} else {
							log.finest("Going to send mail");
							smtp.sendMessage(msg, "",mimetype);
						}
						// Reached only after sendMessage returns without throwing, so a failed
						// send keeps the file. A file outside the reports directory makes this
						// throw, and the catch below logs that.
						deleteReportsAfterMailSent(file);
						
					} catch(Exception ex) {
						// The foreground task logs failures at SEVERE, while the background task
						// logs them at INFO.
						log.log(Level.SEVERE, ex.getMessage());
					}
				}));
			} else {
				String smtpMailServer = mailServer;
				String smtpPort = port;
				String fromAdd = fromAddress;
				String[] toAdd = toAddress != null ? Arrays.copyOf(toAddress, toAddress.length) : null;
				String[] ccAddr = ccAddress != null ? Arrays.copyOf(ccAddress, ccAddress.length): null;
				String[] bccAddr = bccAddres != null ? Arrays.copyOf(bccAddres, bccAddres.length): null;
				String sub = subject;
				String user = userName;
				String password = passWord;
				String connectType = sconnectype;
				File attachFile = file;
				String msg = message;
				String mimeType = mimetype;
				String acToken = null;
				try {
					if (mailOAuth) {
						acToken = bearerToken.getAccessToken().getTokenValue();
					}
				} catch (Exception exception) {
					throw new Exception("access token not present");
				}
				final String accTokenFinal = acToken;
				
				NotificationExecutor.BACKGROUNDMAILEXECUTIOR.submit(Threads.createRunnable(() -> {
					try {
						SmtpMailer smtp;
						if (mailOAuth) {
							smtp = new SmtpMailer(smtpMailServer, smtpPort, fromAdd, toAdd, sub, ccAddr, bccAddr, accTokenFinal);
						} else {
							smtp = new SmtpMailer(smtpMailServer, smtpPort, fromAdd, toAdd, sub, ccAddr, bccAddr, user, password, connectType);
						}
						if (PRINTMAILLOG) {
							if(toAdd != null)
								log.info("PMP_SERVER_SENT_MAIL :: Subject :: " + sub + " Recipients :: "+ Arrays.asList(toAdd));
						}
						if (attachFile != null) {
							smtp.sendMessage(msg, attachFile.getAbsolutePath(), mimeType);
						} else {
							log.finest("Going to send mail");
							smtp.sendMessage(msg, "", mimeType);
						}
						deleteReportsAfterMailSent(file);
					} catch(Exception ex) {
						log.info(ex.getMessage());
					}
				}));
			}
			// Means the task was queued; delivery success is known only inside the task.
			return true;
		} catch (Exception e) {
			// Reached when the token is missing or server resolution fails, so nothing was queued.
			log.info(e.getMessage());
			return false;
		}
	}
	
	// Deletes the mailed report only if it lies inside the server's reports directory; otherwise audits and fails.
	private static void deleteReportsAfterMailSent(File file) throws Exception {
		// A null file, meaning no attachment, does nothing.
		if (file != null) {
			// The allowed root is server.dir plus a separator plus "reports", e.g. a server.dir of
			// /opt/srv gives /opt/srv/reports.
			String homeDir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "reports";
			if (PMPCodeViolationCheck.isFileAccessAllowed(homeDir, file.getAbsolutePath(), false)) {
				file.delete();
			} else {
				// The audit records the login name and remote host before throwing, so the
				// rejected path is kept even though the caller's catch only logs the message.
				String loginUser = PasstrixliteUtil.getLoginName();
				String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
				PersistenceHandler.userAudit("System", loginUser, ipAddress, AuditConstants.accessForbidden, I18NUserUtil.getMsg("java.mail.report.unauthorized.file.access", file.getPath()));
				throw new Exception("Tried to access to unauthorized file " + file.getPath() + " while deleting repots after emailing report.");
			}
		}
	}
	
}
