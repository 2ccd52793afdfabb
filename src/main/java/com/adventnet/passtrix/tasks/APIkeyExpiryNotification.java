package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Notify the user creator of the API key if the api key reach its about to expiry(1 week) or reached validity.
 */
public class APIkeyExpiryNotification extends PMPTask
{
	private Logger log= Logger.getLogger(APIkeyExpiryNotification.class.getName());
	
	/**
	 * This Method will Notify the user creator of the API key if the api key reach its about to expiry(1 week) or reached validity.
	 */
	@Override
	public boolean executePMPTask(Long instanceId) throws Exception
	{
		// Runs only when the scheduler passes a non-null instance id; a null id does no work and
		// still returns true.
		log.log(Level.INFO,"Calling APIkeyExpiryNotification Task .....");
		try
		{
			if(instanceId!=null)
			{
				//getting the user details of api enabled users.
				HashMap uDet=PMPAPIUtil.getInstance().getRestAPIEnabledUserDetail();
				Set keySet=uDet.keySet();
				Iterator it=keySet.iterator();
				while(it.hasNext())
				{
					//if the current date  is nearer to required api key validity days send notification message to api key generated user.
					HashMap userDetailHash=new HashMap();
					String key=(String)it.next();
					userDetailHash=(HashMap)uDet.get(key);
					Long uId=Long.valueOf(key);
					Long validity=(Long)userDetailHash.get("VALIDITY");
					// A validity of -1 is never checked or notified. Any other value is an epoch
					// time in milliseconds, compared against today's midnight below.
					if(validity != -1L){

						// Formatting and re-parsing the date drops the time of day, so curDate is
						// local midnight today and the day count does not shift with the hour the
						// task runs.
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
						Date date = new Date();
						String currentDate = dateFormat.format(date);
						Date curDate = dateFormat.parse(currentDate);
						long dateDiff=validity-curDate.getTime();
						// Integer division truncates toward zero: 7.6 days ahead gives 7, and 0.4
						// days past expiry gives 0, which counts as expired.
						dateDiff=dateDiff/(24*60*60*1000);

						// Only two cases go on: exactly 7 days left (reminder) or 0 and below
						// (expired, sent again on every run).
						if(dateDiff>0 && (dateDiff > 0 && dateDiff!=7))continue;
						
						Long orgId=MSPUtil.getOrgIdForGivenId(uId);
						Boolean isSettingEnabled=PMPUtils.isSettingEnabled("APIKEY_EXPIRY_NOTIFICATION",orgId);
						if(isSettingEnabled)
						{
							String auditTableName=MSPUtil.getAuditTableName();
							String createdUserName=PMPAPIUtil.getInstance().getAPIKeyCreatedUser(uId,auditTableName);
							if(createdUserName!=null){
								//send notification to the created user of the token.
								String apiUserName=PMPUtils.getUserName(uId);	
								Long createdUserId=null;
								if(!MSPUtil.isMSPEnabled){
									createdUserId=PersistenceHandler.getUserId(createdUserName);
								}else{
								    createdUserId=MSPUtil.getUserId(createdUserName,orgId);
								    // If the MSP lookup finds no user (null or 0),
								    // the lookup is tried once more under the org id returned by
								    // MSPUtil.getMSPOrgId().
								    if(createdUserId==null||createdUserId==0L){
										 orgId=MSPUtil.getMSPOrgId(); 
										 createdUserId=MSPUtil.getUserId(createdUserName,orgId);
								   }
								}
								String emailId=PersistenceHandler.getEmail(createdUserId);
								String toAddress[]=new String[1];
								toAddress[0]=emailId;
								//Reminder messsage.
								String mess=I18NUserUtil.getMsg("java.APIKeyExpiryNotification.Alert_Message1",PasstrixliteUtil.encodeHTML(createdUserName),PasstrixliteUtil.encodeHTML(apiUserName));
								//Expired message.
								if(dateDiff <= 0)
									mess=I18NUserUtil.getMsg("java.APIKeyExpiryNotification.Alert_Message2",PasstrixliteUtil.encodeHTML(createdUserName),PasstrixliteUtil.encodeHTML(apiUserName));
								ClientUtil.sendMail(toAddress,I18NUserUtil.getMsg("java.APIKeyExpiryNotification.Alert_Subject"),mess,null,"text/html;charset=UTF-8");
						  }
						}
					}
				}
			}	
		}
		catch(Exception ex)
		{
			// Any failure ends the loop, so users after the failing one get no mail on this run.
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	

	@Override
	public String getTaskOperationType() {
			return I18NUserUtil.getI18NMsg("jsp.ViewScheduleDetails.API_KEY_EXPIRY");
	}


	@Override
	public String getTaskName() {
		return "";
	}


	@Override
	public Call_Execute_Task_For getExecutionOrgMode() {
		return Call_Execute_Task_For.SKIP_ORG_FILTER;
		
	}

	@Override
	public boolean recordTaskAudit() {
		return true;
	}
	/**
	 * This method stop this task called;
	 */
	@Override
	public void stopTask()throws Exception
	{
		log.log(Level.INFO,"stopTask called");
	}

}
