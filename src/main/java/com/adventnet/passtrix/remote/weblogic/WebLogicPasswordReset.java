/*
 * Resets and verifies WebLogic user passwords over JMX. changeRemotePassword reads the resource's
 * sync row and, for the "root" account type, loads an admin login and stored password.
 * getInitConnectionJson then turns these into a JSON of connection details, and the job either
 * goes to an app gateway or runs locally through WebLogicPasswordActions. verifyRemotePassword
 * builds the same JSON from the account's own name and new password and only tests a connection.
 * getAuthprovider and getUsereditor share the static JMX fields; getAuthprovider must run first,
 * on an open connection, so that getUsereditor has providers to walk.
 */
package com.adventnet.passtrix.remote.weblogic;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.WebLogicPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.persistence.DataObject;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;

import org.json.JSONObject;

public class WebLogicPasswordReset implements RemotePasswordReset
{
	/**
	 * changeRemotePassword, getAuthprovider and getUsereditor overwrite this with the last
	 * exception's message, and getErrorMessage returns it; until one of them fails it keeps this
	 * default text.
	 */
	String errorMessage = "No error occurred.";
	private static Logger log = Logger.getLogger(WebLogicPasswordReset.class.getName());
	private static final String RESETPASSWORD = "resetUserPassword";
	/**
	 * Shared by getAuthprovider and getUsereditor, which both call through it, so it must hold an
	 * open connection before either is called.
	 */
	private static MBeanServerConnection connection = null;
	private static JMXConnector connector = null;
	/**
	 * Filled by getAuthprovider and read by getUsereditor; while it is null, getUsereditor's loop
	 * throws a NullPointerException that its own catch absorbs, so it returns null.
	 */
	static ObjectName[] atnProviders = null;
	static ObjectName mBeanTypeService = null;
	static WebLogicPasswordReset  wls = new WebLogicPasswordReset();
	
	public boolean changeRemotePassword (Properties resetProps) throws Exception
    {
        try
        {           
            String newPassword = (String) resetProps.get("NEWPASSWORD");
            String userName = (String) resetProps.get("ACCOUNTNAME");
            String hostaddress = (String) resetProps.get("DNSNAME");
            Long resId = (Long) resetProps.get("RESOURCEID");
            Long accountId = (Long) resetProps.get("ACCOUNTID");
            String adminUsername = null; 
            String adminPassword = null;
            // Selects the Ptrx_ResourceSync row for this resource; getInitConnectionJson runs the
            // same query again.
            Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
            Criteria crit = new Criteria(col, resId, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
            // With no sync row the reset fails without touching errorMessage.
            if (!dataObj.containsTable("Ptrx_ResourceSync")) {
                return false;
            }
            String acc = (String) dataObj.getFirstValue("Ptrx_ResourceSync", "ACCOUNTTYPE");
            // Read by column position rather than by name; the value serves as the id of the
            // account whose login and stored password are used as admin credentials.
            Long accid = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", 2);
            // Admin credentials are loaded only for the "root" account type; for any other type
            // both stay null when they go into the connection JSON.
            if ("root".equals(acc)) {
                Column c = new Column("Ptrx_Account", "ACCOUNTID");
                Criteria cr = new Criteria(c, accid, 0);
                DataObject data = PersistenceHandler.getObjects("Ptrx_Account", cr);
                adminUsername = (String) data.getFirstValue("Ptrx_Account", "LOGINNAME");
                adminPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accid));
            }
            JSONObject resetData = new JSONObject();
            boolean check = getInitConnectionJson(adminUsername, adminPassword, hostaddress, resId, resetData);
            resetData.put("userName", userName);
            if (!check){
                return false ;
            }
            // For a gateway-mapped resource the job is handed off and true is returned at once, so
            // true here means dispatched, not reset; newPassword is not added to resetData on this
            // path, only resetProps travels with the job.
            if (AppGatewayMappingUtils.isResourceMappedwithGateway(resId)) {
            	AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetData, resetProps, "PasswordResetWebLogic", AppGatewayJobType.CHANGE_PASSWORD);
            	return true;
            }
            resetData.put("newPassword", newPassword);  
            JSONObject result = WebLogicPasswordActions.changeRemotePasswordForWebLogic(resetData);
            // The outcome comes from the isResetDone flag; if that key is missing, getBoolean
            // throws and the catch below returns false.
            return result.getBoolean("isResetDone");
        }
        catch (Exception ce)
        {
            // Any failure, including a wrong type in resetProps or a failed lookup, ends here; the
            // message is kept for getErrorMessage and the method returns false.
            log.log(Level.SEVERE,  "Password Reset for WebLogic Server failed ", ce);        
            errorMessage = ce.getMessage();
        }
        return false;
    }   
	
	public String getErrorMessage() throws Exception{
		return errorMessage;
	}
	/**
	 * Connects using the account's own name and new password as the login credentials, so a
	 * successful connection shows the password is in effect; exceptions are not caught here and
	 * reach the caller.
	 */
	public boolean verifyRemotePassword(Properties resetProps) throws Exception{
		String userName = (String)resetProps.get("ACCOUNTNAME");
	    String newPassword = (String)resetProps.get("NEWPASSWORD");
	    String hostaddress = (String)resetProps.get("DNSNAME");
	    Long resourceId = (Long)resetProps.get("RESOURCEID");
	    Long accountId = (Long)resetProps.get("ACCOUNTID");
	    JSONObject verifyJson = new JSONObject();
	    boolean chk = getInitConnectionJson(userName, newPassword, hostaddress, resourceId, verifyJson);
	    if(chk)
	    {
	       boolean result;
	       if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
	       {
	           // Returns true once the job is dispatched, before any check has run.
	           AGTaskDispatcher.getInstance().dispatchJobToAppGateway(verifyJson, resetProps, "PasswordVerifyWebLogic", AppGatewayJobType.VERIFY);
	           return true;
	       }
	       else
	       {
	           result = WebLogicPasswordActions.initConnection(verifyJson);
	           if(result)
	           {
	               return true;
	           }
	           else
	           {
	               return false;
	           } 
	       }  
	    }
	    return false;
    }

	public boolean isDeviceAvailable(Properties prop) throws Exception{
		return true;
	}

	/**
	 * Returns false only when the resource has no sync row. Otherwise it fills resetData with
	 * fixed t3/t3s protocol names, the JNDI root and the domain-runtime MBean server name, plus
	 * the stored port and the PROMPTS column as connectionType. From these the consumer can
	 * assemble a JMX service URL.
	 */
	public boolean getInitConnectionJson(String username, String password, String hostname, Long resId, JSONObject resetData) throws Exception{
        String protocol = "t3";
        String secureProtocol = "t3s";
        String jndiroot = "/jndi/";
        String mserver = "weblogic.management.mbeanservers.domainruntime";
        JMXServiceURL serviceURL = null;

        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);

        Long portL = null;
        String connectionType = null;

        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
            return false;
        }

        portL = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", "PORT");
        connectionType = (String) dataObj.getFirstValue("Ptrx_ResourceSync", "PROMPTS");
        
        resetData.put("protocol", protocol);
        resetData.put("secureProtocol", secureProtocol);
        resetData.put("jndiroot", jndiroot);
        resetData.put("mserver", mserver);
        resetData.put("portL", portL);
        resetData.put("connectionType", connectionType);
        resetData.put("adminusername", username);

        // The password is left out of the JSON for gateway-mapped resources, so the JSON itself
        // never carries the secret on that path.
        if(!AppGatewayMappingUtils.isResourceMappedwithGateway(resId))
        {
        resetData.put("password", password);
        }
        
        resetData.put("hostName", hostname);
        return true;
    }
    
    /**
     * Walks DomainRuntimeService, then DomainConfiguration, SecurityConfiguration and DefaultRealm
     * to the realm's AuthenticationProviders. Results go into the static fields. On failure the
     * message is recorded and atnProviders keeps whatever it held before.
     */
    void getAuthprovider() {
        try {
            mBeanTypeService = new ObjectName("com.bea:Name=MBeanTypeService,Type=weblogic.management.mbeanservers.MBeanTypeService");
            ObjectName service = new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
            ObjectName domainMBean = (ObjectName) connection.getAttribute(service, "DomainConfiguration");
            ObjectName securityConfiguration = (ObjectName) connection.getAttribute(domainMBean, "SecurityConfiguration");
            ObjectName defaultRealm = (ObjectName) connection.getAttribute(securityConfiguration, "DefaultRealm");
            atnProviders = (ObjectName[]) connection.getAttribute(defaultRealm, "AuthenticationProviders");
        } catch (Exception ce) {
            log.log(Level.SEVERE, "Exception occurred while getting Authprovider ", ce);
            errorMessage = ce.getMessage();
        }
    }

    /**
     * Matches each provider's descriptor interfaceClassName against the subtypes of
     * UserEditorMBean listed by MBeanTypeService. For example, with providers [A, B] where only
     * B's interface class is in that list, B is returned. Once a match is found, later providers
     * are skipped, and null is returned when none match or a call fails.
     */
    ObjectName getUsereditor() {
        ObjectName getUserEditor = null;
        try {
            for (ObjectName provider : atnProviders) {
                if (getUserEditor == null) {
                    ModelMBeanInfo info = (ModelMBeanInfo) connection.getMBeanInfo(provider);
                    String className = (String) info.getMBeanDescriptor().getFieldValue("interfaceClassName");
                    if (className != null) {
                        String[] beans = (String[]) connection.invoke(mBeanTypeService, "getSubtypes", new Object[]{"weblogic.management.security.authentication.UserEditorMBean"}, new String[]{"java.lang.String"});
                        for (String bean : beans) {
                            if (bean.equals(className)) {
                                getUserEditor = provider;
                            }
                        }
                    }
                }
            }
        } catch (Exception ce) {
            log.log(Level.SEVERE, "Exception occurred while getting Users from Server ", ce);
            errorMessage = ce.getMessage();
        }
        return getUserEditor;
    }
    
    /**
     * Always returns null, since no database name pattern applies to WebLogic resources.
     */
    public Pattern getDbNamePattern() {
        return null;
    }

}
