package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessControlUtils {
	
	private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());
	
	/**
	 * Parses the given time, or, when it is absent and an end time is wanted, computes the end
	 * time from now using the checkout timeout (capped by the password duration) plus the
	 * configured allowance.
	 */
	private static Date parseDate(Long accessControlId, String time, boolean isEndTime) throws Exception{
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		
		// The literal string "null" counts as absent too, so it falls through to the end-time
		// calculation instead of failing to parse.
		if(time != null && !"null".equals(time)){
			// A time not in dd/MM/yyyy HH:mm:ss format throws a ParseException to the caller.
			date  = simpleDateFormat.parse(time);
		}else if(isEndTime) {
			int accessTime = getCheckoutTimeout(accessControlId);
			int passwordDurLim = Integer.parseInt(PMPUtils.getPasswordDur()) * 60;
			// Caps the timeout at the password duration. Both are in minutes here, so a duration
			// of "2" gives a 120-minute cap and a 180-minute timeout becomes 120.
			accessTime = accessTime > passwordDurLim ?  passwordDurLim : accessTime;
			int allowanceTime  =  0 ;
			try {
				//Control date/time allowances to show count down time for now cases. 
				String allowaneTimeString =  PasstrixliteUtil.getSystemProperty("now.case.access.time.allowance.from.request", "0");
				// A non-numeric allowance is only logged, and the allowance stays 0.
				allowanceTime  = Integer.parseInt(allowaneTimeString);
			} catch (Exception e) {
				log.log(Level.FINEST, "inValied System property ");
			}
				accessTime = accessTime+allowanceTime;
			// Date rolls minutes past 59 into hours and days, so 14:50 plus 30 gives 15:20.
			date.setMinutes(date.getMinutes()+accessTime);
			}
		
		
		return date;
	}
	
	/**
	 * Builds the in-use message, naming the current password holder when that is enabled and known.
	 */
	public static String getDisplayTextForInUseUser(Long passwordId,String keyWithoutUserName,String keyWithUserNAme){
		String inUseMsg = "";
		if(keyWithoutUserName == null){
			return inUseMsg;
		}
		try {
			inUseMsg = I18NUserUtil.getMsg(keyWithoutUserName);
			String keyToUse = StringUtil.isValid(keyWithUserNAme) ? keyWithUserNAme : keyWithoutUserName;
			if(passwordId != null && PMPUtils.showCurrentPasswordHolderInfo()){

			Long activeUser= AccessControlUtils.getActivePasswordHolder(passwordId);
			String userAuditName= PMPUtils.getUserAuditName(activeUser);
			if(StringUtil.isValid(userAuditName)) { 
				inUseMsg = I18NUserUtil.getMsg(keyToUse,userAuditName);
			}
			}
		}catch (Exception e) {
		}
		return inUseMsg;

	}
	
	public static void deletePasswordRequest(Long passwordId, Long userId) throws Exception
	{
		DataObject dataObject = null;
		dataObject = getRequestReleaseDataObject(passwordId, userId);
			
			// When no request matches, nothing is deleted. Only the first matching row's request
			// is removed.
			if(dataObject.containsTable("Ptrx_RequestRelease")){
				Row row = dataObject.getFirstRow("Ptrx_RequestRelease");
				Long requestId = (Long)row.get("REQUESTID");
				deletePasswordRequest(requestId);
			}
			
	}
	
	public static void deletePasswordRequest(Long requestId) throws DataAccessException
	{
		Criteria criteria = new Criteria(Column.getColumn("Ptrx_RequestRelease", "REQUESTID"),requestId,0);
		DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_RequestRelease");
		deleteQuery.setCriteria(criteria);
		PersistenceHandler.persistence.delete(deleteQuery);
	}

	public static int getDefaultDomainAccessOption() 
	{
		int defaultDomainOption = 1;
		try
		{
			defaultDomainOption=Integer.parseInt(PasstrixliteUtil.getSystemProperty("access.control.default.domain.selection.option","1"));
			// Values outside 1 to 2, and non-numeric values, fall back to 1.
			if(defaultDomainOption<1||defaultDomainOption>2)
				defaultDomainOption = 1;
		}
		catch(Exception ex)
		{
			defaultDomainOption = 1;
			log.log(Level.SEVERE,"Invalid System Property - default.domain.selection.option",ex);
		}
		return defaultDomainOption;
	}

	
	
	
}
