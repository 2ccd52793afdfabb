package com.manageengine.passtrix.framework.mailservice;

import java.io.File;

/**
 * Sends the program's mails; the install's implementation is com.adventnet.passtrix.mail.OPMailService.
 */
public interface MailAPI {

	/**
	 * Sends the message with the optional attachment, on this thread or a mail thread.
	 */
	boolean mailService(String fromAddress, String[] toAddress, String[] ccAddress, String[] bccAddres, String subject, String message, File file, String mimetype, boolean sendInSameThread) throws Exception;
}
