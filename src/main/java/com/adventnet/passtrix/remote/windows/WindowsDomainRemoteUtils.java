/*
 * Builds the JSON payloads that describe a Windows domain resource and one of its accounts for
 * password verify and reset jobs. windowsDomainDetails reads the account fields from a Properties
 * map and the stored domain login from the database, and fills a JSONObject that the caller
 * supplies. windowsDomainVerifyDetails and windowsDomainResetDetails each create a JSONObject,
 * pass it through windowsDomainDetails, and add the secondary domain controller list and reset
 * limit; the reset variant also adds the new password and the history and instance ids. Passwords
 * are left out whenever the resource is mapped to an app gateway. fetchAndStoreWdTasks walks a
 * user's accounts on a resource and refreshes the service, app pool and scheduled task data for
 * each.
 */
package com.adventnet.passtrix.remote.windows;

import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ScheduledTaskUtil;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Utility to fetch and prepare password reset for Domain accounts 
 *
 */
public class WindowsDomainRemoteUtils {

  private static Logger log = Logger.getLogger(WindowsDomainRemoteUtils.class.getName());
  
  /**
   * Writes into the JSONObject the caller passes and returns nothing. RESOURCEID and ACCOUNTID
   * must be Long values. Any failure, including a wrong type in props, is logged at INFO and then
   * surfaces as a RuntimeException with no cause attached.
   */
  public static void windowsDomainDetails(Properties props ,JSONObject JSONObject) {
    try {
      String dnsName = (String) props.get("DNSNAME");
      String account = (String) props.get("ACCOUNTNAME");
      String password = (String) props.get("OLDPASSWORD");
      String IPAddress = (String) props.get("IPADDRESS");
      Long ResourceId = (Long) props.get("RESOURCEID");
      String ResourceName = (String) props.get("RESOURCENAME");
      Long AccountId = (Long) props.get("ACCOUNTID");
      String loginName = (String) props.get("LOGINNAME");
      String adPort = PasstrixliteUtil.getSystemProperty("windowsdomainreset.ping.port");
      //Get Login credentials from DB
      HashMap winProps = PersistenceHandler.getWindowsDomainProperties(ResourceId);
      String userName = (String) winProps.get("USERNAME");
      String userPass = (String) winProps.get("USERPASSWORD");
      String authMech = (String) winProps.get("MSSQL_CONNECTION");
      boolean isXSSWhiteListEnabled = PMPUtils.isSettingEnabled("XSSWHITELIST");
      boolean isXSSBlackListEnabled = PMPUtils.isSettingEnabled("XSSBLACKLIST");
      
      Object[] logArgs = new Object[] { winProps.get("USERNAME"), winProps.get("MSSQL_CONNECTION") };
      log.log(Level.FINEST, "Windows Domain Properties : UserName - {0}, Password - ****, Authentication - {1}", logArgs);
      boolean isSSL = false;
      
      // isSSL becomes true only when the stored value is exactly "SSL"; null, or any other
      // spelling such as "ssl", leaves it false.
      if(authMech != null && "SSL".equals(authMech)) {
        isSSL = true;
      }
      
      // Copied only when the caller supplied it, so plain reset calls carry no verifyInstanceId
      // key.
      if(props.containsKey("verifyInstanceId")){
    	  JSONObject.put("verifyInstanceId", props.get("verifyInstanceId"));
	  }
   
      JSONObject.put("dnsName", dnsName);
      JSONObject.put("accountName", account);
      boolean isMappedWithAG = AppGatewayMappingUtils.isResourceMappedwithGateway(ResourceId);
      // When the resource is gateway mapped, fromAG is set and both the admin password and the
      // account's old password are left out; otherwise both are included and fromAG is absent.
      // userName is sent in either case.
      if(isMappedWithAG){
    	  JSONObject.put("fromAG", true);
      }
      if(!isMappedWithAG) {
    	  JSONObject.put("userPass", userPass);
    	  JSONObject.put("password", password);
      }
      JSONObject.put("userName", userName);
      JSONObject.put("isSSL", isSSL);
      JSONObject.put("ipAddress", IPAddress);
      JSONObject.put("loginName", loginName);
      JSONObject.put("accountId", AccountId);
      JSONObject.put("resourceId", ResourceId);
      JSONObject.put("resourceName", ResourceName);
	  // org.json drops a key that is put with a null value, so adPort is absent from the payload
	  // when the system property is unset.
	  JSONObject.put("adPort", adPort);
      JSONObject.put("isXSSWhiteListEnabled", isXSSWhiteListEnabled);
      JSONObject.put("isXSSBlackListEnabled", isXSSBlackListEnabled);
 
    } catch (Exception exception) {
      log.log(Level.INFO, "Exception occurred while fetching windowsdomain details", exception.getMessage());
      throw new RuntimeException();
    }
      
  }
  
  
  /**
   * Unlike the reset variant, this looks up the secondary DCs and the reset limit before it fills
   * the base details. Any failure is rethrown wrapped in a RuntimeException, including the one
   * that windowsDomainDetails throws.
   */
  public static JSONObject windowsDomainVerifyDetails(Properties props){
	  JSONObject JSONObject = new JSONObject();
	  try {
		  Long resourceId =  (Long) props.get("RESOURCEID");
		  ArrayList<String> secondaryDCs = ResourceUtils.getSecondaryDCList(resourceId);
		  String resetLimitStr = PasstrixliteUtil.getSystemProperty("windowsdomain.secondarydc.resetlimit");
		 
		  windowsDomainDetails(props, JSONObject);
		  
		  JSONObject.put("secondaryDCs", secondaryDCs);
		  JSONObject.put("resetLimitStr", resetLimitStr);
		  
	  } catch(Exception e){
		  throw new RuntimeException(e);
	  }
	  return JSONObject;
	  
  }
  
  /**
   * Unlike the verify variant, exceptions from the lookups here reach the caller unwrapped.
   */
  public static JSONObject windowsDomainResetDetails(Properties prop) throws Exception {
	  
	  JSONObject JSONObject = new JSONObject();
	  String newPassword = (String) prop.get("NEWPASSWORD");
	  Long resourceId = (Long) prop.get("RESOURCEID");
	  windowsDomainDetails(prop, JSONObject);
	  ArrayList<String> secondaryDCs = ResourceUtils.getSecondaryDCList(resourceId);
	 
	  String resetLimitStr = PasstrixliteUtil.getSystemProperty("windowsdomain.secondarydc.resetlimit");

	  JSONObject.put("secondaryDCs", secondaryDCs);
	  JSONObject.put("resetLimitStr", resetLimitStr);
	  boolean isMappedWithAG = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId);
	  // Follows the same rule as the old password: a gateway-mapped resource never gets the new
	  // password in its payload.
	  if(!isMappedWithAG) {
		  JSONObject.put("newPassword", newPassword);
	  }
	  JSONObject.put("passwdHistoryId", prop.get("passwdHistoryId"));
	  // instanceId is added only when rotation details are present, and that value must be a
	  // PasswordRotationDetails.
	  if (prop.containsKey("PWDDETAILS")) {
		  PasswordRotationDetails passwordRotationDetails = (PasswordRotationDetails) prop.get("PWDDETAILS");
		  JSONObject.put("instanceId", passwordRotationDetails.getInstanceId());
      }
	  return JSONObject;
  }
  
  /**
   * Copies each top-level key into a new map, reading every value through getString. An empty
   * object gives an empty map.
   */
  public static HashMap<String, String> toHashMap(JSONObject jsonObject) {  
      HashMap<String, String> map = new HashMap<String, String>();
      Iterator<String> keys = jsonObject.keys();
      while(keys.hasNext()) {
          String key = keys.next();
          String value = jsonObject.getString(key);       
          map.put(key, value);
      }
      return map;
  }
  
  public static void fetchAndStoreWdTasks(Long wdResId, String wdresName,String userName, String domainName, String syncType, Long userId) throws Exception{
		Hashtable accountMap = PMPReportUtils.getUserResAccDetails(userId , new Long(wdResId.longValue()));
		String accountKey;
		Long wdaccId;
		// The map holds three entries per account, with keys suffixed by the index. For example, 9
		// entries give accId0 to accId2. Because the division is integer, any leftover entries are
		// ignored.
		for (int i=0; i < (accountMap.size()/3); i++) {
			accountKey = "accId" +i;
			wdaccId = (Long) accountMap.get(accountKey);
			// For each account, services are refreshed first, then app pools, then scheduled
			// tasks.
			ServiceAccountUtils.fetchAndUpdateServiceAccount(wdaccId, userName, wdresName, domainName, syncType);
			ServiceAccountUtils.fetchAndUpdateAppPoolAccount(wdaccId, userName, wdresName, domainName);
			ScheduledTaskUtil.fetchScheduleTasks(wdaccId, wdResId);
		}
	}
  
}
