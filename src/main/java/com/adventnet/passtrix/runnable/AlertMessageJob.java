/*
 * Emails a message board post to every admin address or to every user address, chosen by
 * IS_NOTIFY_ADMIN. Each recipient gets a separate HTML mail whose body is the message followed by
 * localized "posted by" and "posted on" text with the user name and timestamp. A null or empty
 * message sends nothing. Any failure is logged and ends the job, so the remaining recipients get
 * no mail.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.MessageBoardUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Trigger mail alerts for password manager messages
 *
 */
public class AlertMessageJob extends NotificationPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(AlertMessageJob.class.getName());

	public AlertMessageJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			// An absent IS_NOTIFY_ADMIN reads as false, which sends the mail to all users rather
			// than to admins.
			boolean isNotifyAdmin = properties.optBoolean("IS_NOTIFY_ADMIN");
			String msg = properties.optString("MESSAGE", null);
			String userName = properties.optString("USER_NAME", null);
			String timeStamp = properties.optString("TIME_STAMP", null);

			LOGGER.log(Level.INFO, "Going to send mail alerts....");

			ArrayList mails;
			// send mail to admins if notifyAdmins is true else to users
			if(isNotifyAdmin) {
				mails = MessageBoardUtils.getAllAdminEmailIds();
			} else {
				mails = MessageBoardUtils.getAllEmailIds();
			}

			if(msg != null && !msg.isEmpty()){
				for (Object email : mails) {
					// Each mail carries a single address, so one mail is sent per recipient.
					String[] toAddress = new String[1]; 
					// The cast expects String elements; any other element type throws, and the
					// catch below ends the loop for the rest of the list.
					toAddress[0] = (String)email;

					String mailContents = msg + I18NUserUtil.getMsg("java.MessageBoardUtils.BRBR_Posted_by_") + userName + I18NUserUtil.getMsg("java.MessageBoardUtils.BR_Posted_on_") + timeStamp;

					//sending mail alerts
					ClientUtil.sendMail(null, toAddress,I18NUserUtil.getMsg("java.MessageBoardUtils.Message_alert_from_Password_Manager"), mailContents, null, "text/html;charset=utf-8", true);
				} 
			}
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE,exception.getMessage(), exception);
		}
	}
}
