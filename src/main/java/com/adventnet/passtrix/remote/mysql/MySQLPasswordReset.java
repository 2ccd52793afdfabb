/*
 * Performs remote password operations against a MySQL server for one stored resource: changing a
 * password, verifying that a stored password still works, checking that the server is reachable,
 * and discovering its user accounts. Each operation reads values such as RESOURCEID and DNSNAME
 * from the given Properties and checks its inputs. It then builds a JSON credential set through
 * SQLConnectionHandler. If the resource is mapped to an app gateway, the job is dispatched there
 * and the method returns at once; otherwise SQLPasswordActions runs the work locally. Failures
 * write their text into the shared errorMessage field, which callers read through getErrorMessage
 * after a call fails, so one instance should serve one call at a time.
 */
package com.adventnet.passtrix.remote.mysql;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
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

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySQLPasswordReset implements RemotePasswordReset {

	/**
	 * Nothing resets this field, so it keeps the latest failure text across later calls, including
	 * successful ones.
	 */
	String errorMessage = "No error occurred.";
	private static Logger log =	Logger.getLogger(MySQLPasswordReset.class.getName());
	/**
	 * The anchors make find() act as a full match: "sales_db" passes, while "sales-db" or a
	 * 129-character name fails.
	 */
	public static final Pattern DB_NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_][a-zA-Z0-9_]{0,127}$"); // Matches 1 to 128 letters, digits and underscores

	public String getType()
	{
		return "MYSQL";
	}

	/**
	 * Checks run in a fixed order: stored sync row, then credentials, then gateway dispatch, then
	 * a local reset. A gateway dispatch returns true as soon as the job is handed off, before the
	 * outcome is known.
	 */
	@Override
	public boolean changeRemotePassword(Properties props) throws Exception 
	{				
		log.log(Level.FINEST, "Going to change the password for mysql type");	

		boolean isResetDone = false ; 
		Long resourceId  = (Long) props.get( "RESOURCEID" );

		Column col = new Column( "Ptrx_ResourceSync", "RESOURCEID" );
		Criteria crit = new Criteria( col,props.get( "RESOURCEID" ),0 );		
		DataObject dataObj = PersistenceHandler.getObjects( "Ptrx_ResourceSync", crit );

		// A missing Ptrx_ResourceSync row means no remote-reset credentials are stored for this
		// resource, so nothing is attempted.
		if ( !dataObj.containsTable( "Ptrx_ResourceSync" ) )
		{
			this.errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
			return false;
		}

		// The last argument differs by operation: 0 for change, 1 for verify and 2 for discovery.
		JSONObject resetJson  = SQLConnectionHandler.getConnectionCredentials(props, "mysql", 0);

		// Credential problems come back inside the JSON rather than as an exception, so they are
		// checked here before any dispatch.
		if(resetJson.has("errorMessage"))
		{
			this.errorMessage = resetJson.getString("errorMessage");
			return false;
		}

		if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) 
		{
			AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetJson,props,"PasswordResetSql",AppGatewayJobType.CHANGE_PASSWORD);
			return true;
		}


		try
		{				
			// Any exception from the local reset is caught below, its message is stored and false
			// is returned. The exception is not passed to the caller.
			SQLPasswordActions passwordActions  = new SQLPasswordActions(resetJson);

			JSONObject result = passwordActions.resetPassword();
			isResetDone = result.getBoolean("isResetDone");
		}
		catch(Exception ex)
		{
			log.log(Level.INFO,"Exception occurred while resetting the password ",ex );
			errorMessage=ex.getMessage();
		}

		log.log(Level.FINEST, "Mysql change password completed");
		return  isResetDone ;
	}

	@Override
	public String getErrorMessage() throws Exception
	{
		return this.errorMessage;
	}

	/**
	 * Unlike changeRemotePassword, this method does not check for a Ptrx_ResourceSync row, and
	 * exceptions from the local check reach the caller.
	 */
	public boolean isAccountSync(Properties props) throws Exception
	{
		log.log(Level.INFO, "Going to verify the password for mysql type");

		boolean isAccountSync=false;		
		Connection con = null;	

		String dnsName = (String) props.get( "DNSNAME" );
		Long resourceId  = (Long)  props.get( "RESOURCEID" );		

		System.getProperties();
		// A missing DNSNAME makes matcher throw NullPointerException. An invalid one fails before
		// any credential lookup or connection.
		if(!Pattern.compile(SqlPasswords.hostNameRegex).matcher(dnsName).find())
		{
			log.log(Level.FINEST,"Error occurred while reseting the password. Please give a valid Hostname");
			this.errorMessage = I18NUserUtil.getMsg("java.PasswordReset.Hostname_Error");
			return false;
		}

		JSONObject userCredentials = SQLConnectionHandler.getConnectionCredentials(props, "mysql", 1);				

		// As with change, true here only means the verify job was handed to the gateway.
		if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) 
		{
			AGTaskDispatcher.getInstance().dispatchJobToAppGateway(userCredentials,props,"PasswordVerifySql",AppGatewayJobType.VERIFY);
			return true;
		}

		SQLPasswordActions passwordActions = new SQLPasswordActions(userCredentials); 
		JSONObject result = passwordActions.isPasswordInSync();
		isAccountSync = result.getBoolean("isSync");
		// If the result carries no errorMessage, the previous text is kept.
		this.errorMessage =  result.has("errorMessage")?result.getString("errorMessage"):errorMessage;

		log.log(Level.FINEST, "Mysql verify password completed");
		return isAccountSync;		
	}


	/**
	 * Probes the server port: 3306, the standard MySQL port, unless the sync row holds a PORT. For
	 * example, PORT 3307 probes 3307, while a missing row or a null PORT probes 3306.
	 */
	@Override
	public boolean isDeviceAvailable(Properties props) throws Exception 
	{		

		boolean isDeviceAvailable = false;

		String dnsName = (String)props.get("DNSNAME");
		Long resourceId  = (Long) props.get("RESOURCEID");
		int port = 3306;

		DataObject dataObj = (PersistenceHandler.getObjects( "Ptrx_ResourceSync", "RESOURCEID",resourceId ));
		log.log(Level.FINEST,"DataObject : {0}",dataObj);

		if (dataObj.containsTable("Ptrx_ResourceSync")) 
		{				
			Long portLong = (Long) dataObj.getFirstValue( "Ptrx_ResourceSync", "PORT" );	

			if(portLong != null)
			{
				port = portLong.intValue();				
			}

		}				

		isDeviceAvailable = SQLPasswordActions.isDeviceAvailable(port, dnsName);
		log.log(Level.FINEST,"isDeviceAvailable : {0}",isDeviceAvailable);
		return isDeviceAvailable;
	}		


	/**
	 * Returns a Hashtable keyed by STATUS, ERRORTEXT, ERRORMESSAGE, SUCCESSMESSAGE, RESETSUCCESS,
	 * RESETFAILED or appGateway. Validation runs in order: sync row, hostname, database name,
	 * account credentials. A null ISPASSWDRESET throws NullPointerException on unboxing.
	 */
	public Hashtable fetchMySQLAccounts (Properties props)throws Exception
	{	
		log.log(Level.FINEST, "Going to fetch user accounts from mysql server");	

		Hashtable responsehash = new Hashtable();

		Long resourceId = (Long) props.get("RESOURCEID");
		String dnsName = (String) props.get("DNSNAME");
		String loginUser = (String) props.get("LOGINUSER");
		String ipAddress = (String) props.get("IPADDRESS");
		String osType = (String) props.get("OSTYPE");
		boolean isPasswdReset=(Boolean) props.get("ISPASSWDRESET");

		String resourceName = PersistenceHandler.getResourceName(resourceId);	

		Column col   = new Column("Ptrx_ResourceSync", "RESOURCEID");
		Criteria crit = new Criteria(col, resourceId, 0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);

		if (!dataObj.containsTable("Ptrx_ResourceSync"))
		{				
			this.errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
			responsehash.put("STATUS", "FAILURE");
			responsehash.put("ERRORTEXT", this.errorMessage);
			responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, this.errorMessage));
			return responsehash;
		}

		if(!Pattern.compile(SqlPasswords.hostNameRegex).matcher(dnsName).find())
		{
			log.log(Level.INFO,"Error occurred while fetching accounts due to invalid Hostname/DNS name");
			this.errorMessage = I18NUtil.getMsg("java.AccountDiscovery.Hostname_Error");
			responsehash.put("STATUS", "FAILURE");
			responsehash.put("ERRORTEXT", this.errorMessage);
			responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, this.errorMessage));
			return responsehash;
		}

		// The checks below read Default Database, ACCOUNTNAME and User Pass from props after this
		// call.
		SQLConnectionHandler.getUserCredentials(props, "mysql", 2);						
		String db_name = props.getProperty("Default Database",null);
		// An absent or empty database name skips the pattern check. Only a non-empty name that
		// fails DB_NAME_PATTERN is rejected.
		if (db_name!=null && !"".equals(db_name) && !DB_NAME_PATTERN.matcher(db_name).find())
		{
			log.log(Level.INFO,"Error occurred while fetching accounts. Please give a valid Database Name");
			this.errorMessage = I18NUserUtil.getMsg("java.AccountDiscovery.DBname_Error");
			responsehash.put("STATUS", "FAILURE");
			responsehash.put("ERRORTEXT", this.errorMessage);
			responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, this.errorMessage));
			return responsehash;
		}
		// Discovery needs both a login account and its password. If either is absent, the method
		// stops with the same message as a missing sync row.
		if (props.getProperty("ACCOUNTNAME",null)==null||props.getProperty("User Pass",null)==null)
		{
			log.log(Level.FINEST,"Error while discovering Mysql accounts. Remote password reset not configured");					
			this.errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
			responsehash.put("STATUS", "FAILURE");
			responsehash.put("ERRORTEXT", this.errorMessage);
			responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, this.errorMessage));
			return responsehash;
		}

		JSONObject userCredentialjson = SQLConnectionHandler.getConnectionCredentials(props, "mysql", 2);

		if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) 
		{
			// The reset flag travels with the job so the gateway can reset the passwords of new
			// accounts. The returned table holds only appGateway and no STATUS.
			userCredentialjson.put("isPasswdReset", isPasswdReset);
			AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway((Long) props.get( "DISCOVERYINSTANCEID"), userCredentialjson,"AccountDiscoverySql");
			responsehash.put("appGateway", "true");
			return responsehash;
		}

		SQLPasswordActions passwordActions = new SQLPasswordActions(userCredentialjson);  

		JSONObject discovery_result = passwordActions.discoverAccountsforSQL();

		int count = 0;
		StringBuffer msg = new StringBuffer();
		ArrayList<String> successAccounts=new ArrayList<String>();
		ArrayList<String> failedAccounts=new ArrayList<String>();

		// The resource's policy drives password generation for each new account when isPasswdReset
		// is set.
		Long resPolicyId=PersistenceHandler.getResourcePolicyId(resourceId);

		try
		{
			JSONArray accountList = discovery_result.getJSONArray("accountList");
			for(Object accountName : accountList)
			{
				// Accounts already stored for the resource are skipped and not counted. Only new
				// ones are added, optionally reset, and listed in the message.
				if (!DiscoveryUtils.isAccountExists(resourceId, (String) accountName))
				{
					AgentPasswordResetHandler.addAccount(resourceId, (String) accountName, loginUser, ipAddress,null);

					if(isPasswdReset)
					{
						String newPassword= PasswordGenerator.generatePassword(resPolicyId);

						// Any status other than "SUCCESS" is kept as the failure reason for that
						// account.
						String status= ChangePassword.ChangeRemotePassword(resourceName, (String) accountName,newPassword,I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"),"remote",loginUser,ipAddress,"false");	

						if("SUCCESS".equals(status))
						{
							// Entries are joined with "##___##": a success is
							// resource##___##account, and a failure appends ##___##status.
							successAccounts.add(resourceName+"##___##"+(String)accountName);				
						}
						else
						{
							failedAccounts.add(resourceName+"##___##"+(String)accountName+"##___##"+status);										
						}								
					}
					// Builds a comma-separated list; new accounts a and b give "a, b".
					if (count == 0)
					{
						msg.append((String) accountName);

					}
					else
					{
						msg.append(", ");
						msg.append((String) accountName);
					}
					count++;
				}
			}
			responsehash.put("STATUS", "SUCCESS");
			// With no new accounts, STATUS is replaced by ACCOUNTS_ALREADY_EXISTS and the message
			// holds only the no-new-accounts text.
			if (count == 0)
			{
				responsehash.put("STATUS", "ACCOUNTS_ALREADY_EXISTS");
				msg.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
			}
			responsehash.put("SUCCESSMESSAGE", DiscoveryUtils.getSuccessMessage(resourceName, osType, msg.toString()));	

			if(isPasswdReset)
			{					
				if(successAccounts!=null&&successAccounts.size()>0)
				{
					responsehash.put("RESETSUCCESS", DiscoveryUtils.constructResetStatus(successAccounts,true));
				}
				if(failedAccounts!=null&&failedAccounts.size()>0)
				{
					responsehash.put("RESETFAILED", DiscoveryUtils.constructResetStatus(failedAccounts,false));
				}				
			}											
		}
		catch(Exception ex)
		{
			log.log(Level.FINEST, "Exception occurred while discovering accounts {0}",(ex));

			this.errorMessage = ex.getMessage();
			responsehash.put("STATUS","FAILURE");
			responsehash.put("ERRORTEXT", this.errorMessage);
			responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, this.errorMessage));
			log.log(Level.FINEST, "Mysql discover accounts completed");
		}

		return responsehash;
	}	


	/**
	 * Exceptions from isAccountSync are logged and reported as false. For those, errorMessage is
	 * not updated, so getErrorMessage returns older text.
	 */
	@Override
	public boolean verifyRemotePassword(Properties resource) throws Exception
	{			
		boolean isPasswordSync =false;
		try
		{
			isPasswordSync=isAccountSync(resource);
		}
		catch(Exception ex)
		{
			log.log(Level.SEVERE,"Error during password verification : {0}",ex.getMessage());			
		}
		return isPasswordSync;
	}

	@Override
	public Pattern getDbNamePattern() 
	{
		// Gives callers the same pattern that fetchMySQLAccounts uses to validate the Default
		// Database name.
		return DB_NAME_PATTERN;
	}	
}
