/*
 * Scheduled task, run for every organization, that reads the evaluation expiry, license type,
 * evaluation days and AMS remaining days, and posts a LicenseExpiryJob carrying them to the
 * threads API when the license is time-limited of type R, T or F or the AMS period is close to
 * ending. executePMPTask first calls checkExpiryStatusAndDaysForTrialLicense, which turns an
 * expiry or installation date into an ExpiryStatus and a day count, and adds those to the job.
 * sendContextSensitiveEvalEmailsBeforeTrialExpires maps a trial day number to one localized mail.
 * The private helpers each report whether one persistence table, or any two-factor method, is in
 * use.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.runnable.LicenseExpiryJob;
import com.adventnet.passtrix.utils.LicenseUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.license.LicenseManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class LicenseExpiryTask extends PMPTask
{
    private static Logger log=Logger.getLogger(LicenseExpiryTask.class.getName());

    /**
     * Returns true without doing anything when instanceId is null, and true after a normal run
     * whether or not a job was posted. Any exception is printed and turned into false rather than
     * rethrown.
     */
    @Override
    public boolean executePMPTask(Long instanceId) throws Exception
    {
        try
        {
            if (instanceId != null)
            {
                log.info("Going to execute License Expiry task...");
                // The value is compared with "never" below, and for type T it is parsed with the
                // "yyyy MM dd" pattern, so a non-date value there ends the run with false.
                String isPerpetual = LicenseManager.evalExpiryDate();
                long days = LicenseManager.getEvaluationDays();
                String type = LicenseManager.userType();

                long amsExpiryRemainingDays = PMPLicenseUtil.getAMSExpiryRemainingDays();

                // Called on every run, even when no job ends up posted; for types other than T and
                // F it returns an empty object, so trialDays stays 0 and trialExpStatus stays
                // null.
                JSONObject jObj = checkExpiryStatusAndDaysForTrialLicense(isPerpetual, type);
                long trialDays = 0L;
                String trialExpStatus = null;
                if (! jObj.isEmpty())
                {
                    trialDays = jObj.getLong("Days");
                    trialExpStatus = jObj.getString("ExpiryStatus");
                }
                // Posts when the expiry is not "never" and the type is R, T or F, or, whatever the
                // type, when AMS remaining days are exactly 30 or 15 or at most 7. With a "never"
                // expiry, 20 days posts nothing while 7, 0 or a negative count does.
                if ((isPerpetual != null && ! "never".equals(isPerpetual) && type != null && ("R".equals(type) || "T".equals(type) || "F".equals(type)))
                        || amsExpiryRemainingDays == 30L || amsExpiryRemainingDays == 15L || amsExpiryRemainingDays <= 7L) {
                    // All six values reach LicenseExpiryJob under these keys, including a null
                    // TRIAL_EXPIRY_STATUS when the trial object was empty.
                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.put("NO_OF_DAYS",days);
                    jobProperties.put("TYPE",type);
                    jobProperties.put("AMS_EXPIRY_REMAINING_DAYS",amsExpiryRemainingDays);
                    jobProperties.put("IS_PERPETUAL_LICENSE",isPerpetual);
                    jobProperties.put("TRIAL_DAYS", trialDays);
                    jobProperties.put("TRIAL_EXPIRY_STATUS", trialExpStatus);
                    LicenseExpiryJob licenseExpiryJob = new LicenseExpiryJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(licenseExpiryJob,Long.valueOf(1L));
                }
            }

            return true;
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
           return false;
        }
        finally
        {
            // Runs on success and on failure, so with MSP enabled the per-thread client settings
            // are cleared on every exit path of the task.
            if (MSPUtil.isMSPEnabled)
            {
                PMPThreadLocal.clearClientThreadSettings();
            }
        }
    }

    @Override
    public String getTaskOperationType()
    {
        return I18NUserUtil.getI18NMsg("jsp.ViewScheduleDetails.License_Expiry_Schedule");
    }

    @Override
    public String getTaskName() 
    {
        return "";
    }
    
    @Override
    public Call_Execute_Task_For getExecutionOrgMode()
    {
        return Call_Execute_Task_For.EVERY_ORG;
    }

    @Override
    public boolean recordTaskAudit()
    {
        return true;
    }

    @Override
    public void stopTask() throws Exception
    {
        // Only logs; executePMPTask keeps no loop or resource that this could stop.
        log.log(Level.INFO,"Expiry");
    }

    /**
     * Loads every row of the table with no criteria and returns true only when the returned
     * DataObject contains that table. The helpers below repeat this pattern, each for its own
     * table.
     */
    private boolean isADSyncConfigured() throws Exception
    {
        boolean isADSyncConfigured=false;
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_ADSyncDetails", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_ADSyncDetails"))
        {
            isADSyncConfigured=true;
        }
        return isADSyncConfigured;
    }

    private boolean isUserGroupCreated() throws Exception
    {
        boolean isUserGroupCreated=false;
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_UserGroup", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_UserGroup"))
        {
            isUserGroupCreated=true;
        }
        return isUserGroupCreated;
    }
   
    private boolean isHighAvailabilityConfigured() throws Exception
    {
        boolean isHAConfigured=false;
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_HighAvailability", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_HighAvailability"))
        {
            isHAConfigured=true;
        }
        return isHAConfigured;
    }

    private boolean isServiceAccountConfigured() throws Exception
    {
        boolean isServiceAccountConfigured=false;
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_AccountResGroup", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_AccountResGroup"))
        {
            isServiceAccountConfigured=true;
        }
        return isServiceAccountConfigured;
    }

    /**
     * Unlike the other table probes, this one filters on ISSUPERADMIN = true, so rows with the
     * flag false do not count.
     */
    private boolean isSuperAdminEnabled() throws Exception
    {
        boolean isSuperAdminEnabled=false; 
        Criteria crit=new Criteria(new Column("Ptrx_SuperAdmin", "ISSUPERADMIN"), true,QueryConstants.EQUAL);
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_SuperAdmin",crit );        
        if(dataObj.containsTable("Ptrx_SuperAdmin"))
        {
            isSuperAdminEnabled=true;
        }
        return isSuperAdminEnabled;
    }

    private boolean isAccountUserSharingConfigured() throws Exception
    {
        boolean isAUShareConfigured=false; 
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_AccountUser", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_AccountUser"))
        {
            isAUShareConfigured=true;
        }
        return isAUShareConfigured;
    }

    private boolean isAccountUserGroupSharingConfigured() throws Exception
    {
        boolean isAUGroupShareConfigured=false; 
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_AccountUserGroup", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_AccountUserGroup"))
        {
            isAUGroupShareConfigured=true;
        }
        return isAUGroupShareConfigured;
    }

    private boolean isResourceUserSharingConfigured() throws Exception
    {
        boolean isResourceUserConfigured=false; 
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_ResourceUser", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_ResourceUser"))
        {
            isResourceUserConfigured=true;
        }
        return isResourceUserConfigured;
    }

    private boolean isResourceUserGroupSharingConfigured() throws Exception
    {
        boolean isResourceUserGroupConfigured=false; 
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_ResUserGroup", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_ResUserGroup"))
        {
            isResourceUserGroupConfigured=true;
        }
        return isResourceUserGroupConfigured;
    }
   
    private boolean isResGroupUserSharingConfigured() throws Exception
    {
        boolean isResGroupUserConfigured=false; 
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_ResGrpUser", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_ResGrpUser"))
        {
            isResGroupUserConfigured=true;
        }
        return isResGroupUserConfigured;
    }

    private boolean isResGroupUserGroupSharingConfigured() throws Exception
    {
        boolean isResGrpUserGroupConfigured=false; 
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_ResGrpUserGroup"))
        {
            isResGrpUserGroupConfigured=true;
        }
        return isResGrpUserGroupConfigured;
    }
  
    /**
     * All eleven methods are looked up before the check, so each lookup runs even when an earlier
     * one is already enabled. The result is true if at least one is enabled.
     */
    private boolean isTwoFactorAuthConfigured() throws Exception
    {
        boolean isEmailAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("EMAILPASSWORD_AUTH");
        boolean isRSAAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("RSA_AUTH");
        boolean isPhoneAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("PHONE_AUTH");
        boolean isGoogleAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("GOOGLE_AUTH");
        boolean isVascoAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("VASCO_AUTH");
        boolean isDuoAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("DUO_AUTH");
        boolean isYubiKeyAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("YUBIKEY_AUTH");
        boolean isMicrosoftAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("MICROSOFT_AUTH");
        boolean isOneAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("ONE_AUTH");
        boolean isOracleAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("ORACLE_AUTH");
        boolean isOktaVerifyAuthChecked=TwoFactorAuthUtils.isTwoFactorEnabled("OKTAVERIFY_AUTH");
        
        boolean isTFAEnabled=false;

        if(isEmailAuthChecked || isRSAAuthChecked || isPhoneAuthChecked || isGoogleAuthChecked || isVascoAuthChecked || isDuoAuthChecked || isYubiKeyAuthChecked || isMicrosoftAuthChecked || isOneAuthChecked || isOracleAuthChecked || isOktaVerifyAuthChecked)
            isTFAEnabled = true;

        return isTFAEnabled;
    }

    private boolean isAccessControlConfigured() throws Exception
    {
        boolean isACLConfigured=false; 
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_AccessControl", (Criteria)null);        
        if(dataObj.containsTable("Ptrx_AccessControl"))
        {
            isACLConfigured=true;
        }
        return isACLConfigured;
    }

    private boolean isActiveDirectoryConfigured() throws Exception
    {
        boolean isADConfigured=false; 
        DataObject dataObj=PersistenceHandler.getObjects("ActiveDirectoryInfo", (Criteria)null);        
        if(dataObj.containsTable("ActiveDirectoryInfo"))
        {
            isADConfigured=true;
        }
        return isADConfigured;
    }

    /**
     * Returns ExpiryStatus and Days for license types T and F, and an empty object for any other
     * type, including null. Both branches compare whole days between dates truncated to midnight.
     */
    public static JSONObject checkExpiryStatusAndDaysForTrialLicense(String licenseExpiryDate,String licenseType) throws Exception {
        JSONObject jsonObject = new JSONObject();

        if("T".equals(licenseType)){
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        Locale userLocale = AuthUtil.getUserCredential().getUserLocale();
        // Uses the user's locale when the credential provides one, otherwise the JVM default.
        SimpleDateFormat sdf = userLocale != null ? new SimpleDateFormat("yyyy MM dd", userLocale) : new SimpleDateFormat("yyyy MM dd");
        String formattedCurrentDate = sdf.format(date);
        // Formatting now and parsing it back drops the time of day, so currentDate is midnight and
        // the subtraction below counts whole days.
        Date currentDate = sdf.parse(formattedCurrentDate);
        Date expiryDate = sdf.parse(licenseExpiryDate);

            long timeDifference = expiryDate.getTime() - currentDate.getTime();
            // One day is 86,400,000 ms. Integer division truncates toward zero and % 365 keeps the
            // sign, so 400 days ahead gives 35 and 10 days behind gives -10.
            long daysDifference = (timeDifference / (1000 * 60 * 60 * 24)) % 365;

            // When the two dates are equal neither branch runs and the object stays empty, which
            // executePMPTask reads as trialDays 0 and a null status.
            if (expiryDate.before(currentDate)) {
                jsonObject.put("ExpiryStatus", "Expired");
                // Days is negative here, for example -5 for an expiry five days ago.
                jsonObject.put("Days", daysDifference);
            } else if (expiryDate.after(currentDate)) {
                jsonObject.put("ExpiryStatus", "Not Expired");
                // Converts days remaining into days used of a 30-day trial, so an expiry 10 days
                // away gives 30 - 10 = 20.
                daysDifference=30-daysDifference;
                jsonObject.put("Days", daysDifference);
            }
        }else if("F".equals(licenseType)){
            JSONObject productAndLicenseDetails=LicenseUtil.getProductInstallationAndLicenseDetails();

            // Must be a String in the "MMM d, yyyy" form, parsed with the JVM default locale;
            // anything else throws to the caller.
            String installationDate=(String) productAndLicenseDetails.get("ProductInstallationDate");
            Calendar cal = Calendar.getInstance();
            Date date = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
            String formattedCurrentDate = sdf.format(date);
            Date currentDate = sdf.parse(formattedCurrentDate);
            Date productInstallationDate=sdf.parse(installationDate);

            // The difference is installation minus now, the reverse order of the T branch.
            long timeDifference = productInstallationDate.getTime() - currentDate.getTime();
            long daysDifference = (timeDifference / (1000 * 60 * 60 * 24)) % 365;

            // An installation in the past gives a negative difference, and abs turns it into days
            // since installation: installed 12 days ago gives -12, then 12.
            if(daysDifference<0)
                daysDifference=Math.abs(daysDifference);
            // Type F is always reported as Expired; only the day count varies.
            jsonObject.put("ExpiryStatus", "Expired");
            jsonObject.put("Days", daysDifference);
        }


        return  jsonObject;
    }

    /**
     * Sends at most one mail per call, chosen by the trial day: 0, 3, 7, 14 or 28, and any other
     * value sends nothing. days is unboxed, so null throws NullPointerException. fname fills only
     * the subject message. The whole toAddress array is passed with each mail, as UTF-8 HTML.
     */
    public static void sendContextSensitiveEvalEmailsBeforeTrialExpires(Long days,String[] toAddress,String fname) throws Exception {
        long trailDay = days;
        if(trailDay == 0)
        {
            /*
           On the first day of the trial, a thanks and push for demo email is sent
           */
            log.log(Level.INFO,"Going to send Instant, push from thanks to demo email ...");
            ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.license.task.instant.mail.subject",fname),I18NUserUtil.getMsg("java.license.task.instant.mail.message"),null,"text/html;charset=UTF-8");
        }
        else if(trailDay == 3)
        {
            /*
            Third day of the trial, feature highlights and push for demo email
           */
            log.log(Level.INFO,"Going to send feature highlights and push for demo email ...");
            ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.license.task.third.day.subject",fname),I18NUserUtil.getMsg("java.license.task.third.day.message"),null,"text/html;charset=UTF-8");
        }
        else if(trailDay == 7)
        {
            /*
            Seventh day of the trial, security highlights and push for demo email
           */
            log.log(Level.INFO,"Going to send security highlights and push for demo email ...");
            ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.license.task.seventh.day.subject",fname),I18NUserUtil.getMsg("java.license.task.seventh.day.message"),null,"text/html;charset=UTF-8");
        }
        else if(trailDay == 14)
        {
            /*
           Fourteenth day of the trial, mid-way through trial and push for demo email
           */
            log.log(Level.INFO,"Going to send mid way through trail and push for demo email ...");
            ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.license.task.fourteenth.day.subject",fname),I18NUserUtil.getMsg("java.license.task.fourteenth.day.message"),null,"text/html;charset=UTF-8");
        }
        else if(trailDay == 28)
        {
            /*
            Last mail before trial expiry, gentle push for demo or purchase decision email
           */
            log.log(Level.INFO,"Going to send last mail before trial expires, push for demo or purchase decision email ...");
            ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.license.task.twenty.eighth.day.subject",fname),I18NUserUtil.getMsg("java.license.task.twenty.eighth.day.message"),null,"text/html;charset=UTF-8");
        }

    }
}
