/*
 * Builds one mail from the subject, recipients, body and sender stored in the job's properties and
 * sends it through ClientUtil.sendMail as UTF-8 HTML, logging any failure at SEVERE instead of
 * throwing.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SendMailJob is the PMPRunnable used for asynchronous mail sending.
 */
public class SendMailJob extends NotificationPMPRunnable
{
    private static final Logger LOGGER = Logger.getLogger(SendMailJob.class.getName());

    public SendMailJob(PMPJSON threadPersistProps) {
        super(threadPersistProps);
    }

    @Override
    public void run()
    {
        try
        {
            LOGGER.log(Level.INFO, "Going to send mail....");
            // Subject, body and sender default to null when their keys are absent; recipients are
            // read from the key MAIL_ADDRESS, which is the value of MAIL_TO_ADDRESS.
            final String mailSubject = this.getProperties().optString(RunnableConstants.MAIL_SUBJECT,null);
            final String[] mailToAddress = this.getProperties().getStringArray(RunnableConstants.MAIL_TO_ADDRESS);
            final String mailContents = this.getProperties().optString(RunnableConstants.MAIL_CONTENT,null);
            final String fromAddress = this.getProperties().optString(RunnableConstants.MAIL_FROM_ADDRESS,null);
            // The content type is fixed, so a plain-text body is sent as HTML too.
            ClientUtil.sendMail(fromAddress, mailToAddress, mailSubject, mailContents, null, "text/html;charset=utf-8", true);
        }
        catch(final Exception exception)
        {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }
}
