package com.adventnet.passtrix.remote.sybase;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.SQLPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.dbconf.SQLConnectionHandler;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.sqlPasswords.SqlPasswords;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;


public class SyBasePasswordReset implements RemotePasswordReset {
	
    /**
     * This field is shared by every call on the instance. Failure paths overwrite it, and no call
     * clears it first, so after a success it still holds the previous text.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.SyBasePasswordReset.No_error_occurred");
    private static Logger log = Logger.getLogger(SyBasePasswordReset.class.getName());
    /**
     * Allows 1 to 30 characters: a letter or underscore, then up to 29 letters, digits or
     * underscores. "sales_db1" matches; "1db" and any 31-character name do not. Because of the
     * anchors, find() behaves like a full match.
     */
    public static final Pattern DB_NAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]{0,29}$");
    
    /**
     * <p>
     * Change password of remote resource.
     * </p>
     * This method is invoked to change the password of remote enterprise applications 
     * in passtirx.
     * 
     * @param props   Properties<br>
     * This contains information of the remote resource which 
     * includes DNSNAME and RESOURCEID.
     * @return boolean 
     * This method returns true if password has been changed successfully or else it returns false.
     * @throws Exception 
     */
    
    @Override
    public boolean changeRemotePassword(Properties props) throws Exception{
        return changeSyBasePassword(props);
    }
    
    
    /**
    * <p>
    * Change Sybase password of a remote resource.
    * </p>
    * This method is invoked to change the password of remote enterprise applications 
    * in passtirx.
    * 
    * @param props   Properties<br>
    * This contains information of the remote resource which 
    * includes DNSNAME and RESOURCEID.
    * @return boolean 
    * This method returns true if password has been changed successfully or else it returns false.
    */
    private boolean changeSyBasePassword(Properties props) throws Exception {
    	log.log(Level.INFO, "Going to change the password for sybase type");
    	
    	boolean isResetDone = false;
        String dnsName = (String)props.get("DNSNAME");
        Long resourceId  = (Long) props.get("RESOURCEID");
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col,props.get("RESOURCEID"),0);
    
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        // With no Ptrx_ResourceSync row, no remote reset credentials are configured for the
        // resource, so nothing is attempted.
        if(!dataObj.containsTable("Ptrx_ResourceSync"))
        {
		   errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
		   return false;
        }
        
        Properties property = System.getProperties();
        Pattern pattern = Pattern.compile(SqlPasswords.hostNameRegex);
        Matcher matcher = pattern.matcher(dnsName);

        if (!matcher.find()) {
            log.log(Level.INFO, "Error occurred while resetting the password. Please give a valid Hostname");
            errorMessage = I18NUserUtil.getMsg("java.PasswordReset.Hostname_Error");
            return false;
        }
        
    	JSONObject resetJson = SQLConnectionHandler.getConnectionCredentials(props, "sybase", 0);	

	// The credential lookup reports problems through an "errorMessage" key rather than by
	// throwing.
	if (resetJson.has("errorMessage")) {
            errorMessage = resetJson.getString("errorMessage");
            return false;
        }
	
	// A resource mapped to an app gateway gets the job dispatched, and true is returned at once.
	// Here true means dispatched, not that the password was changed.
	if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
        {
        	AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetJson, props, "PasswordResetSql", AppGatewayJobType.CHANGE_PASSWORD);
        	return true;
        }
    	
    	// A missing "isResetDone" key throws here. The reset is then reported as not done, and
    	// errorMessage holds the exception text.
    	try {
    		SQLPasswordActions passwordActions = new SQLPasswordActions(resetJson);
    		JSONObject result=passwordActions.resetPassword();
    		isResetDone = (result.getBoolean("isResetDone"));
        }
        catch(Exception ex) {
        	log.log(Level.SEVERE, "Exception occurred while resetting the password ",ex);
        	errorMessage = ex.getMessage();
        }

        log.log(Level.FINEST, "Sybase change password completed");
        
        return isResetDone;
    }
        
    /**
     * <p>
     * Error message of the password reset operation, if any.
     * </p>
     * This method is invoked to retrieve the error message for 
     * change password and check password sync for 
     * remote resources in passtrix.
     * 
     * @return string String<br>Error message.
     * @throws Exception 
     */
    
    @Override
    public String getErrorMessage() throws Exception{
        return errorMessage;
    }
   
    /**
     * <p>
     * Check to see if remote password is same as that of private DB.
     * </p>
     * This method is invoked to check to the password in the remote resource 
     * is insyn with password in private DB in passtirx.
     * 
     * @param checkType "connection" to check connectivity, otherwise the password sync is checked.
     * @param props   Properties<br>
     * This contains information of the remote resource which 
     * includes DNSNAME and RESOURCEID.
     * @return boolean 
     * This method returns true if password is in sync or else it returns false.
     * @throws Exception 
     */
    
    
	public boolean checkSyBasePasswordSync(final String checkType, Properties props) throws Exception{
		log.log(Level.INFO, "Going to verify the password for sybase type");

		boolean isSync = false;
		String dnsName = (String) props.get("DNSNAME");
		Long resourceId  = (Long) props.get("RESOURCEID");

		Properties property = System.getProperties();
		Pattern pattern = Pattern.compile(SqlPasswords.hostNameRegex);
		Matcher matcher = pattern.matcher(dnsName);
		if (!matcher.find()){
			log.log(Level.INFO, "Error occurred while verifying the password. Please give a valid Hostname");
			errorMessage = I18NUserUtil.getMsg("java.PasswordReset.Hostname_Error");
			return false;
		}

		JSONObject userCredentials = new JSONObject();
		// "connection" asks for credentials in a different mode from a sync check. Any other
		// checkType is treated as a sync check.
		if("connection".equals(checkType)) {
			userCredentials = SQLConnectionHandler.getConnectionCredentials(props, "sybase", 2);
		}else {
			userCredentials = SQLConnectionHandler.getConnectionCredentials(props, "sybase", 1);
		}

		if (userCredentials.has("errorMessage")) {
			errorMessage = userCredentials.getString("errorMessage");
			return false;
		}
		// As in the reset path, a gateway-mapped resource returns true once the verify job is
		// dispatched, before any result is known.
		if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
			AGTaskDispatcher.getInstance().dispatchJobToAppGateway(userCredentials, props, "PasswordVerifySql", AppGatewayJobType.VERIFY);
			return true;
		}

		// Any exception from the action or from a missing "isSync" key leaves isSync false, with
		// errorMessage holding the exception text.
		try {
			SQLPasswordActions passwordActions = new SQLPasswordActions(userCredentials);
			JSONObject result=passwordActions.isPasswordInSync();
			isSync = (result.getBoolean("isSync"));
		}
		catch (Exception exception) {
			log.log(Level.SEVERE, "Exception occurred while verifying the password ",exception);
			errorMessage = exception.getMessage();
			if(errorMessage.indexOf("Login failed for user")==-1 && "connection".equals(checkType)){
				isSync = false;
			}    			
			if(errorMessage.indexOf("Login failed for user")!=-1 && "sync".equals(checkType)){
				isSync = false;
			}    			
		}

		log.log(Level.FINEST, "Sybase verify password completed");

		return isSync;
	}
    
    /**
     * <p>
     * Check to see if remote resource is available.
     * </p>
     * This method is invoked to check to see if remote resource is available 
     * in passtrix.
     * 
     * @param props   Properties<br>
     * This contains information of the remote resource which 
     * includes DNSNAME and RESOURCEID.
     * @return boolean 
     * This method returns true if remote resource is available or else it returns false.
     * @throws Exception 
     */
    
    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception{
		boolean isDeviceAvailable =  false;        
		try{
			// Exceptions are logged and turned into false. Callers see only that the device was
			// not available.
			isDeviceAvailable = checkSyBasePasswordSync("connection", props);
		}
		catch(Exception ex){
			log.log(Level.SEVERE, "Exception occurred while checking for remote connection ",ex);
		}
		
		log.log(Level.FINEST, "isDeviceAvailable : {0}",isDeviceAvailable); 
		
		return isDeviceAvailable;
   }
   
    /**
     * <p>
     * Password verification of a remote resource.
     * </p>
     * 
     * This method is invoked to verify the passwords in remote resources in passtrix.
     * 
     * @param props   Properties<br>
     * This contains information of the remote resource which 
     * includes DNSNAME and RESOURCEID.
     * @return boolean 
     * This method returns true if password has been verified. 
     * @throws Exception 
     */
    
    @Override
    public boolean verifyRemotePassword(Properties props)  throws Exception{
		boolean isPasswordSync =  false;
		try{
			// Exceptions are reduced to false here, and only their message is logged.
			isPasswordSync = checkSyBasePasswordSync("sync", props);
		}
		catch(Exception ex)
		{
			log.log(Level.SEVERE, "Error during password verification : {0}",ex.getMessage()); 
		}
		return isPasswordSync;
   }
    
    /**
     * <p>
     * Fetch all user accounts of a remote resource.
     * </p> 
     *
     * This method is invoked to fetch all the user accounts that exists in a resource.
     * @param props   Properties<br>
     * This contains information of the remote resource which 
     * includes DNSNAME,LOGINUSER,OSTYPE,IPADDRESS,RESOURCEID,
     * ISPASSWDRESET.
     * @return Hashtable 
     * <br><br>SUCCESS <br>{
     * <br> "STATUS" : SUCCESS or ACCOUNTS_ALREADY_EXISTS,
     * <br> "SUCCESSMESSAGE" : discovery message,
     * <br> "RESETSUCCESS" / "RESETFAILED" : reset status, when passwords are reset
     * <br>}
     * <br><br>FAILURE <br>{
     * <br> "STATUS" : FAILURE,
     * <br> "ERRORTEXT" : error text
     * <br> "ERRORMESSAGE" : error message for the resource
     * <br>}
     * <br><br>For a resource mapped with an app gateway only "appGateway" : "true" is returned.
     * @throws Exception 
     */
    
    public Hashtable fetchSyBaseAccounts(Properties props) throws Exception{
    	
    	log.log(Level.FINEST, "Going to fetch Sybase user Accounts of a resource");

    	Hashtable responsehash = new Hashtable();
		Long resourceId  = (Long) props.get("RESOURCEID");
		String dnsName = (String) props.get("DNSNAME");
		String loginUser = (String) props.get("LOGINUSER");
		String ipAddress = (String) props.get("IPADDRESS");
		String osType= (String) props.get("OSTYPE");
		// ISPASSWDRESET must be present. A missing value makes the unboxing throw
		// NullPointerException before any check runs.
		boolean isPasswdReset = ((Boolean)props.get("ISPASSWDRESET")).booleanValue();
        String resourceName = PersistenceHandler.getResourceName(resourceId);

        

        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col,resourceId,0);
    
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        if(!dataObj.containsTable("Ptrx_ResourceSync"))
        {
		   errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
		   responsehash.put("STATUS","FAILURE");
		   responsehash.put("ERRORTEXT",errorMessage);
		   responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName,errorMessage));
		   return responsehash;
        }
		Properties property = System.getProperties();
		Pattern pattern = Pattern.compile(SqlPasswords.hostNameRegex); 
		Matcher matcher = pattern.matcher(dnsName);
		if (!matcher.find()){
			log.log(Level.INFO, "Error occurred while fetching accounts due to invalid Hostname/DNS name");
			errorMessage = I18NUtil.getMsg("java.AccountDiscovery.Hostname_Error");
            responsehash.put("STATUS","FAILURE");
		    responsehash.put("ERRORTEXT",errorMessage);
		    responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
		    return responsehash;
		}
		
		// The return value is ignored. The checks below read "Default Database", "ACCOUNTNAME" and
		// "User Pass" from props, so this call stays before them.
		SQLConnectionHandler.getUserCredentials(props,"sybase", 2);
		String db_name = props.getProperty("Default Database",null);
		// A missing or empty database name skips validation. Only a supplied name must match
		// DB_NAME_PATTERN.
		if(db_name != null && !"".equals(db_name)) {		    
		    Matcher matcher1 = DB_NAME_PATTERN.matcher(db_name);
		    if (!matcher1.find()){
		      log.log(Level.INFO, "Error occurred while resetting the password. Please give a valid Database Name");
			  errorMessage = I18NUserUtil.getMsg("java.AccountDiscovery.DBname_Error");
              responsehash.put("STATUS","FAILURE");
		      responsehash.put("ERRORTEXT",errorMessage);
		      responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
			  return responsehash;
		    }
		}
        // Missing credentials end discovery, and the returned FAILURE table carries this message.
        if (props.getProperty("ACCOUNTNAME", null) == null || props.getProperty("User Pass", null) == null){
            log.log(Level.FINEST, "Error while discovering Sybase accounts. Remote password reset not configured");
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
            responsehash.put("STATUS","FAILURE");
            responsehash.put("ERRORTEXT",errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
		}
        // As in the reset and verify paths, an "errorMessage" key in this result ends discovery
        // with a FAILURE table.
        JSONObject userCredentials = SQLConnectionHandler.getConnectionCredentials(props,"sybase", 2);
        if (userCredentials.has("errorMessage")) {
            errorMessage = userCredentials.getString("errorMessage");
            responsehash.put("STATUS","FAILURE");
            responsehash.put("ERRORTEXT",errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }
		
		if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
		{
			userCredentials.put("isPasswdReset", isPasswdReset);
			// The gateway path needs DISCOVERYINSTANCEID in props. The caller then gets only
			// "appGateway" and no STATUS key.
			AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway(((Long) props.get("DISCOVERYINSTANCEID")), userCredentials, "AccountDiscoverySql");
			responsehash.put("appGateway","true");
    		return responsehash;
		}
		
        SQLPasswordActions passwordActions = new SQLPasswordActions(userCredentials);    		
    	// discoverAccountsforSQL runs outside the try block, so its exceptions reach the caller
    	// instead of producing a FAILURE table.
    	JSONObject discovery_result = passwordActions.discoverAccountsforSQL();

        int count = 0;
		StringBuffer msg = new StringBuffer();
		ArrayList<String> successAccounts = new ArrayList<String>();
        ArrayList<String> failedAccounts = new ArrayList<String>();
        // One policy lookup serves every password generated in this discovery run.
        Long resPolicyId = PersistenceHandler.getResourcePolicyId(resourceId);
		try{
		
		    JSONArray accountList = discovery_result.getJSONArray("accountList");
		
		    Iterator accountsList = accountList.iterator();
		
		    while(accountsList.hasNext()){
		        String accountName = (String) accountsList.next();
	            // Only accounts not yet stored are added, reset and listed. Accounts already known
	            // are skipped entirely.
	            if(!DiscoveryUtils.isAccountExists(resourceId, accountName)){
	                AgentPasswordResetHandler.addAccount(resourceId,accountName,loginUser,ipAddress,null);
	                if(isPasswdReset)
	                {              
	                    String newPassword = PasswordGenerator.generatePassword(resPolicyId);
	                    String status = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"),"remote",loginUser,ipAddress,"false");
	                    // entries are joined with "##___##" for the reset status
	                    if("SUCCESS".equals(status))
	                     {
	                         // For resource "db01" and account "sa" this gives "db01##___##sa".
	                         // Failed entries also append "##___##" and the returned status.
	                         successAccounts.add(resourceName+"##___##"+accountName);
	                     }
	                     else
	                     {
	                         failedAccounts.add(resourceName+"##___##"+accountName+
	                        		 "##___##"+status);
	                     }                                 
	  
	                }							
	                // This builds a comma-separated list of new accounts. For "a", "b" and "c" it
	                // gives "a, b, c".
	                if(count == 0) {
						msg.append(accountName);					
					}
					else {
						msg.append(", ");
						msg.append(accountName);
					}
					
					count++;

			    }
		    }
		  
		    responsehash.put("STATUS","SUCCESS");
		    // With no new accounts, STATUS is overwritten, and the message becomes the
		    // no-new-accounts text instead of a list.
		    if(count == 0) {
		    	responsehash.put("STATUS","ACCOUNTS_ALREADY_EXISTS");
		    	msg.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
		    }
            responsehash.put("SUCCESSMESSAGE", DiscoveryUtils.getSuccessMessage(resourceName,osType, msg.toString()));
            if(isPasswdReset )
            {
                    // The reset keys are added only when their list is non-empty, so a caller may
                    // find neither key.
                    if(successAccounts != null && successAccounts.size() > 0)
                    responsehash.put("RESETSUCCESS", DiscoveryUtils.constructResetStatus(successAccounts,true));
                if(failedAccounts != null && failedAccounts.size() > 0)
                    responsehash.put("RESETFAILED", DiscoveryUtils.constructResetStatus(failedAccounts,false));
            }
		    return responsehash;
		} catch(Exception ex){
			
			// An exception part way through the loop leaves the accounts already added, and any
			// passwords already reset, in place. The table then reports only FAILURE, with no
			// RESETSUCCESS entry for them.
			log.log(Level.SEVERE, "Exception occurred while fetching accounts",ex);

			errorMessage = ex.getMessage();
            responsehash.put("STATUS","FAILURE");
		    responsehash.put("ERRORTEXT",errorMessage);
		    responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName,errorMessage));
		    log.log(Level.FINEST, "Sybase discover accounts completed");
		
		    return responsehash;
		
		}
		
	}
    
    /**
     * <p>
     * Get the Pattern for the remote DB name
     * </p>
     * 
     * @return Pattern
     * This method returns the Pattern for Database name.
     */
    
	@Override
	public Pattern getDbNamePattern(){
		// This is the same pattern that fetchSyBaseAccounts uses to validate database names.
		return DB_NAME_PATTERN;
	}
}
