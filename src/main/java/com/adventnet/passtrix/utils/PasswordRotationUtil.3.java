package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.AjaxTreeUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordRotationUtil {

    private static Logger log = Logger.getLogger(PasswordRotationUtil.class.getName());

	public static ThreadLocal userSharedPassReset = new ThreadLocal();


    /**
     * Builds the HTML body of the password rotation notification mail: the result
     * report after a rotation, or the list of passwords due before one.
     */
    private static String constructMailMessage(PasswordRotationDetails pwdRotDetails, boolean isCriteriaGroup, boolean isPwdRotation, Long groupId) throws Exception
    {
    Object isUserSharedPassReset = userSharedPassReset.get(); 
    boolean isOneClickUserPasswordsReset = ((isUserSharedPassReset != null) && (isUserSharedPassReset.equals("TRUE")));	
	String ownerName = PMPUtils.getUserAuditName( pwdRotDetails.getOwnerId() ) +" ( " + pwdRotDetails.getOwner() + " )";
    ArrayList notSupCriteriaResourceList = pwdRotDetails.getNotSupportedResources_CriteriaGroup();

	ArrayList changeResourceList = pwdRotDetails.getChangedResources();
	ArrayList notSupportedResourceList = pwdRotDetails.getNotSupportedAccounts();
	ArrayList failedResources    = pwdRotDetails.getFailedResources();
	String message = "";
	StringBuffer sb = new StringBuffer();
    String isAddIpAddress = PasstrixliteUtil.getSystemProperty("periodicpassword_ipaddress");
    boolean allowIpToAdd = false;
    String dnsName = "";
	if(isAddIpAddress !=null && !("".equals(isAddIpAddress)))
	{
		  allowIpToAdd = Boolean.parseBoolean(isAddIpAddress);
	}
	if( isPwdRotation ) {
		long postNotifyStartTime=System.currentTimeMillis();
		int pPassed = pwdRotDetails.getTotalPassedAccounts().size();
		int pFailed = pwdRotDetails.getTotalFailedAccounts().size();
		int totalAttempted = pPassed + pFailed;
		double perSuccess = 0;
		double perFailed = 0;
		String title = "";
		if(totalAttempted > 0){
			perFailed = pFailed * 100.0 / totalAttempted;
			perFailed = BigDecimal.valueOf(perFailed).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
			perSuccess = 100-perFailed;
		}
		if(isOneClickUserPasswordsReset){
			title = I18NUserUtil.getMsg("jsp.admin.users.reset.mail.title", ownerName);
		}else{
			title = I18NUserUtil.getMsg("java.PasswordRotationUtil.Results_from_the_scheduled_password");
		}
		String nextSchMessage = "";
		String nextRetryAttemptTime = "";
		if(isOneClickUserPasswordsReset){
			nextSchMessage = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
			nextRetryAttemptTime = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
		}else{
			nextSchMessage = getNextScheduleExecTime(pwdRotDetails.getNextScheduleExecTime());
			nextRetryAttemptTime = getNextScheduleExecTime(pwdRotDetails.getEndTime().getTime() + TimeUnit.MILLISECONDS.convert(pwdRotDetails.getRetryTimePeriod(), TimeUnit.HOURS));
		}

            message = "";
			int retryCount = pwdRotDetails.getRetryCount();
			int retryAttempt = pwdRotDetails.getRetryAttempt();
			if(retryAttempt > 0){
				String suffix = "th";
				switch (retryAttempt) {
				case 1:
					suffix = "st";
					break;
				case 2:
					suffix = "nd";
					break;
				case 3:
					suffix = "rd";
					break;
				default:
					break;
				}
				String retryAttemptString = retryAttempt+suffix;
				sb.append("<div style='margin-top:20px;margin-bottom:20px;'>"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Retry_Info", pwdRotDetails.getCurrentScheduleTime(), pwdRotDetails.getTotalNumberOfPasswords().size(), retryCount, retryAttemptString)+"</div>");
			}

            sb.append("<table width=\"100%\"  border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"border:1px solid #90c4f4\">");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td colspan=\"3\" style=\"font:Bold 12px  Open Sans;color:#000000;background:#dde8f1; line-height:25px;\">"+title+"</td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Task_scheduled_by")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + PMPUtils.getUserAuditName( pwdRotDetails.getUserId() ) +" ( " + pwdRotDetails.getUserName() +" )</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Task_started_at")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + pwdRotDetails.getStartTime().toString()+ "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Task_finished_at")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + pwdRotDetails.getEndTime().toString()+ "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Time_taken")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + pwdRotDetails.getTimeTaken() + "</strong></td>");
            sb.append("  </tr>");
			if(!isOneClickUserPasswordsReset){
            if(retryCount > 0 && retryAttempt < retryCount){
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Next_retry_attempt_at")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + nextRetryAttemptTime + "</strong></td>");
            sb.append("  </tr>");
            }
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Next_schedule_at")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + nextSchMessage + "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Resource_Group")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;font-weight:bold;\">"+(pwdRotDetails.getGroupId() != null ? AjaxTreeUtils.getGroupName(pwdRotDetails.getGroupId()) : I18NUserUtil.getMsg("java.AddAccountAction.NA") )+"</td>");
            sb.append("  </tr>");
			}
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.ReportUtil.Owner")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>"+ ownerName+"</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td nowrap  style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_resources")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\"  style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + pwdRotDetails.getTotalResources().size() + "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td nowrap style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\"  style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + pwdRotDetails.getTotalNumberOfPasswords().size() + "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td width=\"300\"  style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords_on")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\"  style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + ( pwdRotDetails.getTotalFailedAccounts().size() + pwdRotDetails.getTotalPassedAccounts().size() ) + "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td  style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Passwords_successfully_updated")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\"  style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>"+pPassed+" <span style=\"font:11px Open Sans;line-height:20px;color:#999999;\">( "+perSuccess+"% )</span></strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td  style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Passwords_failed_to_update")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#FF0000;background:#f1f7fd;\"><strong>"+pFailed+" <span style=\"font:11px Open Sans;line-height:20px;color:#FF0000;\">( "+perFailed+"% )</span></strong></td>");
            sb.append("  </tr>");
            sb.append("</table>");
		int size = changeResourceList.size();
		if(size > 0){
			sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Passwords_successfully_updated")+"</span>");
			sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
			if(allowIpToAdd){
				sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
			}
			sb.append("</tr>");
			for (int i = 0; i < size; i++ )
			{
				Long resourceId = (Long) changeResourceList.get( i );
				String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId));
				ArrayList accList = pwdRotDetails.getChangedAccounts( resourceId );
				int s = accList.size();
				for (int j = 0; j < s; j++ )
				{
					Long accountId = (Long) accList.get( j );
					String accName = encodeText(PMPUtils.getAccountName( accountId ));
					if(accName != null){
						sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
					    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>");
					    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>");
						if(allowIpToAdd){
							dnsName = ResourceUtils.getDNSName(resourceId);
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>");
						}
						sb.append("</tr>");
					}
				}
			}
			sb.append("</table>");
		}
		size = failedResources.size();
		if(size > 0){
			sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Passwords_failed_to_update_0")+"</span>");
			sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td>");
			if(allowIpToAdd){
				sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
			}
			sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason")+"</td></tr>");
			for (int i = 0; i < size; i++ )
			{
				Long resourceId = (Long) failedResources.get( i );
				String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId ));
				ArrayList accList = pwdRotDetails.getFailedAccounts( resourceId );
				int s = accList.size();
				for (int j = 0; j < s; j++ )
				{
					Long accountId = (Long) accList.get( j );
					String accName = encodeText(PMPUtils.getAccountName( accountId ));
					if( accName != null){
						sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
						sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >"+ resourceName + "</td>");
						sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >" + accName + "</td>");
						if(allowIpToAdd){
							dnsName = ResourceUtils.getDNSName(resourceId);
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>");
						}
						sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#FF0000;border-bottom:1px solid #cccccc;\" valign=\"top\" >" + encodeText(pwdRotDetails.getReasonForFailure( accountId )) + "</td>");
						sb.append("</tr>");
					}
				}
			}
			sb.append("</table>");
		}
		if(isCriteriaGroup)
		{
			size = notSupCriteriaResourceList.size();
			if(size > 0){
				sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+ I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported") +"</span><br>");
				sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">");
				sb.append("       <tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
				if(allowIpToAdd){
					sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
				}
				sb.append("</tr>");
				for(int i = 0;i<size;i++)
				{
					Long resourceId = (Long) notSupCriteriaResourceList.get(i);
					String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId));
					ArrayList accList = pwdRotDetails.getNotSupportedAccounts_CriteriaGroup(resourceId);
					int s = accList.size();
					for(int j=0;j<s;j++)
					{
						String accName = encodeText(PMPUtils.getAccountName((Long)accList.get(j) ));
						if(accName!=null){
							sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>");
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >"+ PasstrixliteUtil.encodeHTML(dnsName) +"</td>");
							}
							sb.append("</tr>");
						}
					}
				}
				sb.append("</table><br>");
			}
		}
		else
		{
			size = notSupportedResourceList.size();
			if(size > 0){
				sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+ I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported") +"</span><br>");
				sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">");
				sb.append("       <tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
				if(allowIpToAdd){
					sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
				}
				sb.append("</tr>");
				String resourceName=null;
				String accName=null;
				for(int i = 0;i<size;i++)
				{
					Long resourceId = (Long) notSupportedResourceList.get(i);
					resourceName = encodeText(PersistenceHandler.getResourceName(resourceId ));
					ArrayList accList = PasswordRotationDetails.getAccountNames( resourceId );
					int s = accList.size();
					for(int j=0;j<s;j++)
					{
						accName = encodeText((String)accList.get(j));
						if(accName != null){
							sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>");
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>");
							}
							sb.append("</tr>");
						}
					}
				}
				sb.append("</table><br>");

			}
		}
		long postNotifyEndTime=System.currentTimeMillis();
		log.log(Level.FINEST, "PostNotification Total Time = {0}", (postNotifyEndTime-postNotifyStartTime));
	}
	else
	{
		long preNotifyStartTime=System.currentTimeMillis();
         if(!isCriteriaGroup)
         {
        var resIds=PMPNotificationUtils.getResIdsOfGroups(pwdRotDetails.getGroupId());
        ArrayList syncResList = new ArrayList();
        ArrayList<Long> windowsDomainList = new ArrayList<Long>();
        for(int i=0;i<resIds.size();i++){
            Long resourceId = (Long) resIds.get(i);
            boolean isSyncAvailable = isResourceSyncAvailable(resourceId);
            boolean isWindowsDomain = isWindowsDomain(resourceId); 
            if(isSyncAvailable){
                syncResList.add(resourceId);
            }
            if(isWindowsDomain){
                windowsDomainList.add(resourceId);
            }
        }
        var accIds=PMPNotificationUtils.getAccofResList(resIds);
        ArrayList syncAccList =PMPNotificationUtils.getAccofResList(syncResList);
		message = "";
		sb.append("<table width=\"100%\"  border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"border:1px solid #90c4f4\">");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td colspan=\"3\" style=\"font:Bold 12px  Open Sans;color:#000000;background:#dde8f1; line-height:22px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.The_following_passwords_will_be", pwdRotDetails.getNextScheduleTime())+"</td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\" width=\"50%\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Resource_Group")+"</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\" width=\"5%\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\" width=\"*\"><strong>" + pwdRotDetails.getGroupName()+"</strong></td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.ReportUtil.Owner")+"</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + PMPUtils.getUserAuditName( pwdRotDetails.getOwnerId() ) +" ( " + pwdRotDetails.getOwner() +" )"+" </strong></td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">Total number of resources</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + resIds.size() + "</strong></td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords")+"</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + accIds.size() + "</strong></td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords_which")+"</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + syncAccList.size() + "</strong></td>");
        sb.append("  </tr>");
		sb.append("</table>");
             ArrayList list = PMPUtils.getResourceIds(groupId);
			if(!list.isEmpty())
			{
				int size = list.size();
				String nmessage ="";
				if(size > 0){
					sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_supported_for")+"</span>");
					sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
					if(allowIpToAdd){
						sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
					}
					sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Service_Accounts_host_nameservice")+"</td>");
					sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_Scheduled_Tasks_host_namescheduled")+"</td>");
					sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_AppPool_host_nameappppool")+"</td>");
					sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_iiswebsite")+"</td></tr>");
					for (int i=0;i<size;i++)
					{
						try{
						Long resourceId = (Long)list.get(i);
						String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId));
						boolean isSync = false;
                        boolean isWindowsDomain = false;
                        boolean isWindows = false;
						if(isResourceSyncAvailable(resourceId)){
							isSync = true;
						}
                        if(isWindowsDomain(resourceId)){
                            isWindowsDomain = true;
                        }
                        else if(isWindows(resourceId)){
                        	isWindows = true;
                        }
						ArrayList accList = PMPNotificationUtils.getResAccountIds(resourceId);
						int count = accList.size();
						for(int j=0;j<count;j++)
						{
							Long accountId = (Long) accList.get(j);
							String accName = encodeText(PMPUtils.getAccountName( accountId ));
							if(accName!=null && isSync)
							{
							sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ resourceName +"</td>");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ accName +"</td>");
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">"+ PasstrixliteUtil.encodeHTML(dnsName) +"</td>");
							} 
                            if(isWindowsDomain){
                            	try {
                                    if (Boolean.valueOf(PasstrixliteUtil.getSystemProperty("schedule.service.apppool.account", "true")))
                                    {
                                    	if(isResetServiceTaskConfigForAccount(accountId))
                                    		sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+getServiceAccountMessage(resourceId,accountId)+"</td>");
                                    	if(isResetScheduledTaskConfigForAccount(accountId))
                                    		sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ScheduledTaskUtil.getScheduledTaskMessage(resourceId,accountId)+"</td>");
                                    	if(isResetAPPPoolConfigForAccount(accountId))
                                    		sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ServiceAccountUtils.getAppPoolAccountMessage(resourceId,accountId)+"</td>"); 
                                    }
                                    }catch (Exception exp) {
                                    log.log(Level.INFO, "Exception while constructing periodic reset mail notification in windows domain - static group", exp);
                                  }
                            }
                            else if(isWindows){
                            	try {
                                    if (Boolean.valueOf(PasstrixliteUtil.getSystemProperty("schedule.service.apppool.account", "true"))){
                                    	if(isLocalResetServiceTaskConfigForAccount(accountId))
                                    		sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+getLocalServiceAccountMessage(resourceId,accountId,pwdRotDetails.getInstanceId())+"</td>");
                                    	sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">Not Applicable</td>");
                                    }
                                    }catch (Exception exp) {
                                    log.log(Level.INFO, "Exception while constructing periodic reset mail notification in windows - static group", exp);
                                  }
                            }
                            else
                                sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">Not Applicable</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">Not Applicable</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">Not Applicable</td>");

                            sb.append("</tr>");
							}
							else if( accName != null )
							{
								nmessage = nmessage + "<tr style=\"font:11px Open Sans;line-height:20px;\">";
								nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>";
								nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>";

								if(allowIpToAdd){
									dnsName = ResourceUtils.getDNSName(resourceId);
									nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>";
								}

								nmessage = nmessage + "</tr>";
							}
						}
					}catch (Exception exp) {
                      log.log(Level.INFO, "Exception while constructing periodic reset mail notification", exp);
                    }
					}
					sb.append("</table><br>");
				if(!"".equals(nmessage))
				{
					sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported_for")+"</span>");
					sb.append(I18NUserUtil.getMsg("java.PasswordRotationUtil.brThese_passwords_can_not_be"));
					sb.append("<span style=\"color:#3366FF;\">"+ pwdRotDetails.getNextScheduleTime() +"</span> ");
					sb.append(I18NUserUtil.getMsg("java.PasswordRotationUtil._to_avoid_passwords_expiring"));
					sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
					if(allowIpToAdd){
						sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
					}
					sb.append("</tr>");
					sb.append(nmessage);
					sb.append("</table><br>");
				}
				}
         }
     }
         else
            {
                message = "";
                sb.append("<table width=\"100%\"  border=\"0\" cellpadding=\"5\" cellspacing=\"0\"  style=\"border:1px solid #90c4f4\">");
                sb.append("  <tr align=\"left\" valign=\"top\">");
                sb.append("    <td colspan=\"3\" style=\"font:Bold 12px  Open Sans;color:#000000;background:#dde8f1; line-height:22px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.The_following_passwords_will_be", pwdRotDetails.getNextScheduleTime())+"</td>");
                sb.append("  </tr>");
                sb.append("  <tr align=\"left\" valign=\"top\">");
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\" width=\"50%\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Resource_Group")+"</td>");
                sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\" width=\"5%\"> :</td>");
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\" width=\"*\"><strong>" + pwdRotDetails.getGroupName()+"</strong></td>");
                sb.append("  </tr>");
                sb.append("  <tr align=\"left\" valign=\"top\">");
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;background:#f1f7fd;\">"+I18NUserUtil.getMsg("java.ReportUtil.Owner")+"</td>");
                sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + PMPUtils.getUserAuditName( pwdRotDetails.getOwnerId() ) +" ( " + pwdRotDetails.getOwner() +" )</strong></td>");
                sb.append("  </tr>");
                var userId=getOwnerForGroup(groupId);
                var accList = PMPNotificationUtils.getCriGrpAccIds(userId, groupId);
                int accSize = accList.size();
		Hashtable hash = new Hashtable();
		for (int k = 0; k < accSize; k++ )
		{
			Long accountId = (Long) accList.get( k );
			Long resourceId = PMPNotificationUtils.getResourceId(accountId);
			hash.put( accountId, resourceId );
		}
                ArrayList resIdList =getResourceIdListFromHash( hash );
                int resSize = resIdList.size();
                String smessage="";
                String nmessage="";
                if(resSize > 0){
                	sb.append("  <tr align=\"left\" valign=\"top\">");
                	sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_resources")+"</td>");
                	sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
                	sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + resSize + "</strong></td>");
                	sb.append("  </tr>");
                	sb.append("  <tr align=\"left\" valign=\"top\">");
                	sb.append("    <td style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords")+"</td>");
                	sb.append("    <td align=\"center\" valign=\"top\" style=\"background:#f1f7fd;font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
                	sb.append("    <td style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#336699;\"><strong>" + accSize + "</strong></td>");
                	sb.append("  </tr>");
                	int iCount=0;
                	int nCount=0;
    			for (int m=0;m<resSize;m++)
    			{
                            try{
				Long resourceId = (Long)resIdList.get(m);
				String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId));
				boolean isSync = false;
                                boolean isWindowsDomain = false;
                                boolean isWindows = false;
				if(isResourceSyncAvailable(resourceId)){
					isSync = true;
				}
                                if(isWindowsDomain(resourceId)){
                                    isWindowsDomain = true;
                                }
                                else if(isWindows(resourceId)){
                                	isWindows = true;
                                }
				ArrayList accList1 = getAccountIdList(hash, resourceId);
				int aSize = accList1.size();
				for(int n = 0;n<aSize;n++)
				{
						Long accountId = (Long)accList1.get(n);
						String accName = encodeText(PMPUtils.getAccountName( accountId ));
						if(isSync)
						{
							smessage = smessage + "<tr style=\"font:11px Open Sans;line-height:20px;\">";
							smessage = smessage + "    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>";
							smessage = smessage + "    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>";
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>";
							}
                          if(isWindowsDomain){
                              try {
                                  if (Boolean.valueOf(PasstrixliteUtil.getSystemProperty("schedule.service.apppool.account", "true"))){
                                      if(isResetServiceTaskConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ getServiceAccountMessage(resourceId,accountId) +"</td>";
                                      if(isResetScheduledTaskConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ ScheduledTaskUtil.getScheduledTaskMessage(resourceId,accountId) +"</td>";
                                      if(isResetAPPPoolConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ ServiceAccountUtils.getAppPoolAccountMessage(resourceId,accountId) +"</td>";
                                      if(isResetIISWebConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ ServiceAccountUtils.getIISWebconfigAccountMessage(accountId) +"</td>";
                                  }
                              }catch (Exception exp) {
                                  log.log(Level.INFO, "Exception while constructing periodic reset mail notification in windows domain - criteria group", exp);
                                }
                          }
                          else if(isWindows){
                        	  try {
                                  if (Boolean.valueOf(PasstrixliteUtil.getSystemProperty("schedule.service.apppool.account", "true"))){
                                      if(isLocalResetServiceTaskConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ getLocalServiceAccountMessage(resourceId,accountId,pwdRotDetails.getInstanceId()) +"</td>";
                                      smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
                                      smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
                                  }
                              }catch (Exception exp) {
                                  log.log(Level.INFO, "Exception while constructing periodic reset mail notification in windows - criteria group", exp);
                                }
                          }
                          else{
                              smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
                          }
							smessage = smessage + "</tr>";
							iCount++;
						}
						else
						{
							nmessage = nmessage + "<tr style=\"font:11px Open Sans;line-height:20px;\">";
							nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>";
							nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>";
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								nmessage = nmessage + "  <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>";
							}
							nmessage = nmessage + "\t<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
							nmessage = nmessage + "\t<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
							nmessage = nmessage + "</tr>";
							nCount++;
						}
					
				}
                            }catch (Exception exp) {
                            log.log(Level.INFO, "Exception while constructing periodic reset mail notification", exp);
                          }
                        }
                    sb.append("  <tr align=\"left\" valign=\"top\">");
                    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords_which")+"</td>");
                    sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
                    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + iCount + "</strong></td>");
                    sb.append("  </tr>");
                    sb.append("</table><br>");
                    sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_supported_for")+"</span>");
                    sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
                    if(allowIpToAdd){
                        sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
                    }
                    sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Service_Accounts_host_nameservice")+"</td>");
                    sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_Scheduled_Tasks_host_namescheduled")+"</td>");
                    sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_AppPool_host_nameappppool")+"</td>");
                    sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_iiswebsite")+"</td></tr>");
                    sb.append(smessage);
                    sb.append("</table><br>");
                    if(nCount > 0)
                    {
                        sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported_for")+"</span>");
                        sb.append(I18NUserUtil.getMsg("java.PasswordRotationUtil.brThese_passwords_can_not_be"));
                        sb.append("<span style=\"color:#3366FF;\">"+ pwdRotDetails.getNextScheduleTime() +"</span> ");
                        sb.append(I18NUserUtil.getMsg("java.PasswordRotationUtil._to_avoid_passwords_expiring"));
                        sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
                        if(allowIpToAdd){
                        	sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
                        }
                        sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Service_Accounts_host_nameservice")+"</td>");
                        sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_Scheduled_Tasks_host_namescheduled")+"</td></tr>");
                        sb.append(nmessage);
                        sb.append("</table><br>");
                    }
                }
            }
		long preNotifyEndTime=System.currentTimeMillis();
		log.log(Level.FINEST, "PreNotification constructMailMessage Total Time = {0}", (preNotifyEndTime-preNotifyStartTime));
	}

	message = sb.toString();
        return message;
    }

    private static String encodeText(Object value)
    {
        return value == null ? null : PasstrixliteUtil.encodeHTML(String.valueOf(value));
    }


}
