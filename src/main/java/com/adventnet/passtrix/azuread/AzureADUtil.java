/*
 * Imports users and groups from Azure AD into the local user store, and manages the saved domain
 * connections and the scheduled group syncs that repeat those imports. There are two import paths
 * with the same shape. importUsers signs in with a user's name and password through ADAL and calls
 * the Azure AD Graph endpoint. importUsersUsingAppOnlyToken gets a client-credentials token and
 * calls Microsoft Graph. Both pass each Azure user object to addUser, which creates or refreshes
 * the local account and its group memberships. A Ptrx_AzureADInfo row keeps a domain's connection
 * settings, each Ptrx_AzureADSyncDetails row keeps one group with its interval and import
 * properties, and createSyncSchedule registers a scheduler entry named after the SYNC_ID.
 * runAzureSchedules reads both tables back to replay an import, and the remaining methods read,
 * update, delete and audit these rows and check role, language and two-factor inputs against what
 * the server currently allows.
 */
package com.adventnet.passtrix.azuread;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TrashHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.ActiveDirectoryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.microsoft.aad.adal4j.AuthenticationContext;
import com.microsoft.aad.adal4j.AuthenticationResult;
import com.zoho.mickey.ds.Records;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collector;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members; the only state it keeps is the logger and the fixed endpoint strings
 * below, so every method can be called without an instance.
 */
public class AzureADUtil{

	/**
	 * Authority base for ADAL sign-in; authenticateAzureAD appends the domain and a trailing
	 * slash, so the domain takes the place of the tenant segment.
	 */
	private static final String AUTHORITY = "https://login.microsoftonline.com/";
    /**
     * Scheme, host and api-version query used to build each Azure AD Graph request through the
     * multi-argument URI constructor, which percent-encodes characters that are not legal in the
     * path or query.
     */
    private static final String PROTOCOL = "https";
    private static final String HOST = "graph.windows.net";
    /**
     * Always the first query parameter; the paging helpers add the skiptoken after it, joined with
     * an ampersand.
     */
    private static final String APIVERSION = "api-version=1.6";
    private static Logger log = Logger.getLogger(AzureADUtil.class.getName());

    /**
     * Token endpoint template; getAppOnlyAccessToken replaces the ${TENET_ID} placeholder with the
     * tenant id before it posts the client-credentials form.
     */
    private static String azure_oauthURL = "https://login.microsoftonline.com/"+"${TENET_ID}"+"/oauth2/v2.0/token";
    /**
     * Scope sent with the client-credentials grant; the .default form requests the application
     * permissions already granted to the app in the tenant.
     */
    private static String scope = "https://graph.microsoft.com/.default";

	/**
	 * Signs in with a user name and password through ADAL and returns the access token string for
	 * the Azure AD Graph resource. Each call builds its own one-thread executor for the
	 * AuthenticationContext and shuts it down in finally. Any failure is rethrown as a plain
	 * Exception that carries only the original message, and importUsers searches that message for
	 * error codes such as invalid_grant to choose the reason it reports.
	 */
	public static String authenticateAzureAD(final String userName, final String passWord, final String clientId, final String domain) throws Exception{
		ExecutorService exeService =null;
		try{
                        // Applies the configured proxy settings before the token request, so
                        // ADAL's own connection uses them as the Graph calls do.
                        ProxyServerUtil.setProxySettingProperties();
			exeService = PasstrixAPIFactory.getThreadsApi().getExecutorService(1, "Azure_Ad_Authentication_Executor");
                        AuthenticationContext authContext = new AuthenticationContext(AUTHORITY + domain + "/", false, exeService);

			// The final null is the optional callback, so the result is only available through the
			// future; get blocks until sign-in completes and, on failure, throws an
			// ExecutionException whose message includes the cause's text.
			Future<AuthenticationResult> future = authContext.acquireToken( "https://graph.windows.net", clientId, userName, passWord, null);
            AuthenticationResult result = future.get();
            return result.getAccessToken();
		}catch(final Exception e){
                           e.printStackTrace();
			throw new Exception(e.getMessage());
		}finally{
			// Runs whether or not sign-in succeeds, so the worker thread does not outlive the
			// call.
			exeService.shutdown();
		}
	}


	/**
	 * Signs in with the supplied (or vaulted) user credentials and then branches on importType.
	 * "users" looks up each principal name and imports the match. "usergroups" finds groups by
	 * display name, imports their members and records a sync. "all" only lists group ids and
	 * names. Any other value treats the userGroups entries as group object ids, imports their
	 * members and, in scheduled runs, disables members who no longer exist in Azure. The result
	 * JSON always has "result"; a sign-in error returns a specific reason, and any later exception
	 * gives a generic failure reason.
	 */
	public static JSONObject importUsers(final String domain, String userName, String passWord, final String clientId, 
                                        final String []users, final String[] userGroups, final String importType, final int serverPort, long days, long hours, long mins, Long userId, boolean isSchedule, final String loginName,final String ipAddress,final String tenantId, final String clientSecret, final boolean authByUserToken, long resId, long accId, Iterator<AzureImportProperties> azureImportPropertiesIterator){
		JSONObject output = new JSONObject();
		try{
            // When both a resource id and an account id are given, the stored account name and
            // password replace the userName and passWord arguments. If the account has no password
            // entry, the method returns failure with the invalid-client-id reason before any
            // network call.
            if (resId != 0 && accId != 0) {
                final Long passwdId = PersistenceHandler.getPasswordId(accId);
                if (passwdId == null) {
                    output.put("result", "failure");
                    output.put("reason", I18NUserUtil.getMsg("java.AzureADUtil.Invalid_client_id"));
                    return output;
                }
                userName = ResourceUtils.getAccountName(passwdId);
                passWord = PersistenceHandler.getPassword(passwdId);
            }
	    	String accessToken = null;
		try{
                    // The login name is built as userName@domain; for example "admin" with domain
                    // "corp" becomes "admin@corp", which is also the form the principal-name
                    // filters below use.
                    accessToken = authenticateAzureAD( userName + "@" + domain, passWord, clientId, domain);
                } catch (final Exception exception) {
                	final String message = exception.getMessage();
                	// The reason is chosen from the first of these substrings found in the
                	// rethrown message, checked in this order; an unmatched message falls through
                	// to the generic error reason. Each branch returns before any database write.
                	if (message.indexOf("unauthorized_client") != -1) {
                        output.put("result", "failure");
                        output.put("reason", I18NUserUtil.getMsg("java.AzureADUtil.Invalid_client_id"));
                        return output;
                	} else if (message.indexOf("invalid_grant") != -1) {
                        output.put("result", "failure");
                        output.put("reason", I18NUserUtil.getMsg("login.secondlogin.Invalid_User_Name__Password"));
                        return output;
                	} else if (message.indexOf("invalid_request") != -1) {
                        output.put("result", "failure");
                        output.put("reason", I18NUserUtil.getMsg("jsp.admin.activedirectory.ImportFromAD.Enter_valid_domain_name"));
                        return output;
                	}  else if (message.indexOf("user_password_expired") != -1) {
                        output.put("result", "failure");
                        output.put("reason", I18NUserUtil.getMsg("java.AzureADUtil.User_password_expired"));
                        return output;
                	} else {
                        output.put("result", "failure");
                        output.put("reason", I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred"));
                        return output;	
                	}
                }
			
			// Single-user mode: each entry in users is resolved to one Azure user by principal
			// name.
			if(importType.equals("users")){
                    // Only one properties object is taken for the whole batch; when the iterator
                    // is empty, the defaults for userId are used.
                    AzureImportProperties currentAzureImportProperties = azureImportPropertiesIterator.hasNext() ? azureImportPropertiesIterator.next() : AzureImportProperties.getDefaultAzureImportProperties(userId);
                    output.put("importType",importType);
						
                    final ArrayList<String> successUsers = new ArrayList<String>();
					final ArrayList<String> existUser = new ArrayList<String>();
					final ArrayList<String> failUsers = new ArrayList<String>();
					// The domain's Ptrx_AzureADInfo row is refreshed if it exists and inserted
					// otherwise. Either way azureId ends up as the row key, and addUser links
					// every imported user to it in Ptrx_AzureADUsers.
					Long azureId = getAzureId(domain);
					
					if(azureId != null){
						updateAzureInfo(azureId, clientId, userName, passWord, tenantId, clientSecret, authByUserToken, resId, accId);
					}else{
						azureId = addAzureInfo(clientId, userName, passWord, domain, tenantId, clientSecret, authByUserToken, resId, accId);
					}
					
					for(String user: users){
						// Appends the domain when the trimmed entry lacks it: "jdoe" with domain
						// "corp" becomes "jdoe@corp", while "jdoe@corp" is left unchanged apart
						// from the trim.
						if(!user.trim().endsWith("@"+domain)){
							user=user.trim()+"@"+domain;
						}
						
						// Single quotes are doubled to form an OData string literal, so O'Neil
						// becomes O''Neil inside the filter; the URI constructor then
						// percent-encodes spaces and other characters in the query.
						final URI uriAzureUser = new URI(PROTOCOL, HOST, "/myorganization"+"/users","$filter=userPrincipalName eq '"+user.replace("'", "''")+"'&" + APIVERSION, null);
                        final URL urlAzureUser = uriAzureUser.toURL();
                        final HttpURLConnection conAzureUser = ProxyServerUtil.getHTTPURLConnection(urlAzureUser);
                        conAzureUser.setRequestProperty("Authorization", accessToken);
						conAzureUser.setRequestProperty("Accept","application/json");
						final BufferedReader reader = new BufferedReader(new InputStreamReader(conAzureUser.getInputStream()));
						final StringBuffer buffer = new StringBuffer();			
						String line;
						while ((line = reader.readLine()) != null) {
							buffer.append(line);
						}
						final String response = buffer.toString();
						// Only the first response page is read in this branch; a principal-name
						// filter is expected to return at most a handful of entries.
						final JSONArray usersObj = new JSONObject(response).getJSONArray("value");
						
						for (int i = 0; i < usersObj.length(); ++i) {
							final JSONObject userObj = usersObj.getJSONObject(i);
							// Only an exact, case-insensitive principal-name match is imported,
							// and the break after handling it stops at the first such match.
							if(!userObj.getString("userPrincipalName").equalsIgnoreCase(user)){
								continue;
							}
							final String result = addUser(userObj, serverPort, null,  null, azureId, loginName, ipAddress, isSchedule, currentAzureImportProperties);
							// A JSON null name renders as the string "null" through String.valueOf
							// and is blanked here, so a user with no given name and surname "Doe"
							// is reported as " Doe".
							String firstName = userObj.has("givenName") ? (String.valueOf(userObj.get("givenName"))) : "";
							firstName = firstName.equals("null") ? "" : firstName;
                            String lastName = userObj.has("surname") ? (String.valueOf(userObj.get("surname"))) : "";
                            lastName = lastName.equals("null") ? "" : lastName;
							// The outcome bucket follows the exact strings addUser returns; in
							// this branch only names in the failure list are HTML-encoded.
							if(result.equals("success")){
								successUsers.add(firstName+" "+lastName);
							}else if(result.equals("User already exists")){
								existUser.add(firstName+" "+lastName);
							}else{
								failUsers.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
							}
						    break;
						}
					}
			
                    output.put("result", "success");
                    output.put("successUsers", successUsers);
                    output.put("existsUsers", existUser);
                    output.put("failureUsers", failUsers);

            } else if(importType.equals("usergroups")){
				
                    AzureImportProperties currentAzureImportProperties = azureImportPropertiesIterator.hasNext() ? azureImportPropertiesIterator.next() : AzureImportProperties.getDefaultAzureImportProperties(userId);
                    // The counters and failure list run across all requested groups, while
                    // usersList is rebuilt for each requested name.
                    long successUserCount = 0;
                    long existsUserCount = 0;
                    final ArrayList<String> failUsers = new ArrayList<String>();

                    output.put("importtype", importType);
                    final ArrayList<JSONObject> userGroupsList=new ArrayList<JSONObject>();
								
                    Long azureId = getAzureId(domain);
					if(azureId != null){
						updateAzureInfo(azureId, clientId, userName, passWord, tenantId, clientSecret, authByUserToken, resId, accId);
					}else{
						azureId = addAzureInfo(clientId, userName, passWord, domain, tenantId, clientSecret, authByUserToken, resId, accId);
					}

                    for (final String userGroup2 : userGroups){
                            final JSONObject userGroup = new JSONObject();
                            final ArrayList<String> usersList = new ArrayList<String>();
                            // The display name is trimmed and its quotes are doubled for the OData
                            // filter, in the same way as the principal-name lookup above.
                            final URI uri = new URI(PROTOCOL, HOST, "/myorganization"+"/groups","$filter=displayName eq '"+userGroup2.trim().replace("'", "''")+"'&" + APIVERSION, null);
                            final URL url = uri.toURL();
                            final HttpURLConnection con = ProxyServerUtil.getHTTPURLConnection(url);
                            con.setRequestProperty("Authorization", accessToken);
                            con.setRequestProperty("Accept","application/json");
                            final BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            StringBuffer buffer = new StringBuffer();			
                            String line;
                                    while ((line = reader.readLine()) != null) {
                                            buffer.append(line);
                                    }
                            final String response = buffer.toString();
                            final JSONArray usersGroupsObj = new JSONObject(response).getJSONArray("value");
                            for (int j = 0; j < usersGroupsObj.length(); ++j) {
                                    // The report uses the name as requested, untrimmed, not the
                                    // displayName returned by Azure.
                                    userGroup.put("groupName", userGroup2);
                                    final JSONObject userGroupObj = usersGroupsObj.getJSONObject(j);
                                    final String objId = String.valueOf(userGroupObj.get("objectId"));
                                    String description = String.valueOf(userGroupObj.get("description"));
                                    // A description that trips the whitelist or blacklist check is
                                    // dropped, and createUserGroup then writes its generated
                                    // "Users from ... Azure AD" text instead.
                                    if(ClientUtil.isWhiteListed(description) || ClientUtil.isBlackListed(description)){
                                    	description = null;
                                    }
                                    // The members request uses the group's objectId from the
                                    // lookup response, not its display name.
                                    final URI memuri = new URI(PROTOCOL, HOST, "/myorganization"+"/groups/"+objId+"/members",APIVERSION, null);                   			
                                    final URL memurl = memuri.toURL();          
                                    final HttpURLConnection conn = ProxyServerUtil.getHTTPURLConnection(memurl);
                                    conn.setRequestProperty("Authorization", accessToken);
                                    conn.setRequestProperty("Accept","application/json");
                                    final BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                    final StringBuffer strBuffer = new StringBuffer();        
                                    String readLine;
                                    while ((readLine = bufReader.readLine()) != null) {
                                      strBuffer.append(readLine);
                                    }
                                    final String responseStr = strBuffer.toString();
                                    // Pages are kept as an array of whole response objects, each
                                    // holding a "value" array; getNextUserObjects appends each
                                    // following page while the last one still carries
                                    // odata.nextLink.
                                    JSONArray usersObjArray = new JSONArray().put(new JSONObject(responseStr));
                                    if(new JSONObject(responseStr).has("odata.nextLink")) {
                                    	usersObjArray = getNextUserObjects(usersObjArray, accessToken, objId);
                                    }
                                    for(int l = 0; l < usersObjArray.length(); l++) {
                                        final JSONArray usersArray = usersObjArray.getJSONObject(l).getJSONArray("value");    			
                                        for (int k = 0; k < usersArray.length(); ++k) {
                                            final JSONObject userObj = usersArray.getJSONObject(k);
                                            // Members join the local group named by the requested
                                            // display name, which createUserGroup creates on first
                                            // use.
                                            final String result = addUser(userObj, serverPort, userGroup2, description, azureId, loginName, ipAddress, isSchedule, currentAzureImportProperties);
                                            String firstName = userObj.has("givenName") ? (String.valueOf(userObj.get("givenName"))) : "";
                                            firstName = firstName.equals("null") ? "" : firstName;
                                            String lastName = userObj.has("surname") ? (String.valueOf(userObj.get("surname"))) : "";
                                            lastName = lastName.equals("null") ? "" : lastName;
                                            if(result.equals("success")){
                                            	successUserCount++;
                                            	usersList.add(firstName+" "+lastName);
                                            } else if(result.equals("User already exists")){
                                            	existsUserCount++;
                                            	usersList.add(firstName+" "+lastName);
                                            } else {
                                            	failUsers.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                            }
                                        }
                                     }

                                    // Only interactive imports create or refresh the sync record
                                    // and its schedule; scheduled runs leave both as they are. The
                                    // record is found by the group's objectId.
                                    if(!isSchedule) {
                                        final Long syncId = getAzureSyncId(objId);
                                        if(syncId != null){
                                            updateSyncDetails(syncId, days, hours, mins, userId, currentAzureImportProperties);
                                            // createSyncSchedule removes any existing schedule for
                                            // this id first and creates none when days, hours and
                                            // minutes are all zero or less, so a zero interval
                                            // simply stops the schedule.
                                            createSyncSchedule(days, hours, mins, syncId, userId, userGroup2);
                                        } else {
                                            final Long newSyncId = addSyncDetails(azureId, userGroup2, objId, days, hours, mins, userId, currentAzureImportProperties);
                                            createSyncSchedule(days, hours, mins, newSyncId, userId, userGroup2);
                                        }
                                    }
                                    userGroup.put("usersList", usersList);
                                    userGroupsList.add(userGroup);
                                }
                    }
                    output.put("result", "success");
                    output.put("successCount", successUserCount);
                    output.put("existsCount", existsUserCount);
                    output.put("userGroups", userGroupsList);
                    output.put("failedUsers", failUsers);

            } else if(importType.equals("all")){
                        final URI uri = new URI(PROTOCOL, HOST, "/myorganization"+"/groups",APIVERSION, null);			
                        final URL url = uri.toURL();
                        final HttpURLConnection con = ProxyServerUtil.getHTTPURLConnection(url);
                        con.setRequestProperty("Authorization", accessToken);
                        con.setRequestProperty("Accept","application/json");
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuffer buffer = new StringBuffer();			
                        String line;
                        while ((line = reader.readLine()) != null) {
                              buffer.append(line);
                        }
                        final String response = buffer.toString();
                        JSONArray usersGroupsObj = new JSONArray().put(new JSONObject(response));
                        if(new JSONObject(response).has("odata.nextLink")) {
                        	usersGroupsObj = getNextUserGroupObjects(usersGroupsObj, accessToken);
                        }
                        for (int j = 0; j < usersGroupsObj.length(); ++j) {
                            final JSONArray groupObj = usersGroupsObj.getJSONObject(j).getJSONArray("value"); 
                            for (int k = 0; k < groupObj.length(); ++k) {
                                final JSONObject userGroupObj = groupObj.getJSONObject(k);
                                final String objId = String.valueOf(userGroupObj.get("objectId"));
                                final String displayName = String.valueOf(userGroupObj.get("displayName"));
                                if(ClientUtil.isWhiteListed(displayName) || ClientUtil.isBlackListed(displayName)){
                                	continue;
                                }
                                output.put(objId, displayName);
                            }
                        }
           } else {
                    long successUserCount = 0;
                    long existsUserCount = 0;
                    final ArrayList<String> failUsers = new ArrayList<String>();
       
                    output.put("importtype", importType);
                    final ArrayList<JSONObject> userGroupsList = new ArrayList<JSONObject>();
			
                    Long azureId = getAzureId(domain);
                    // Mail recipients for the disabled-user notice are the users holding the
                    // User_Import_AzureAD feature role; their addresses come from joining
                    // AaaUserContactInfo to AaaContactInfo on CONTACTINFO_ID.
                    Map<Long, String[]> authUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Import_AzureAD").roleName);
                    // The array has one slot per authorised user, and slots fill in row order of
                    // the contact rows returned.
                    String[] toAddress = new String[authUsers.size()];
                    int i=0;
                    SelectQueryImpl queryImp = new SelectQueryImpl(new Table("AaaUserContactInfo"));
                    queryImp.addJoin(new Join("AaaUserContactInfo","AaaContactInfo",new String[] {"CONTACTINFO_ID"},new String[] {"CONTACTINFO_ID"},2));
                    Criteria cr=new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), authUsers.keySet().toArray(new Long[0]), 8);
                    queryImp.setCriteria(cr);
                    queryImp.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
                    queryImp.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
                    DataObject retrievedUsersDo = PersistenceHandler.persistence.get(queryImp);
                    if(!retrievedUsersDo.isEmpty()) {
                        Iterator itr = retrievedUsersDo.getRows("AaaContactInfo");
                        Row temp = null;
                        while(itr.hasNext()) {
                            temp = (Row) itr.next();
                            toAddress[i] = (String) temp.get("EMAILID");
                            i=i+1;
                        }
                    }
                    // The default subject and body are used unless MSP is enabled, in which case
                    // the body names the organisation taken from the thread's organisation id, or
                    // an empty name if no row is found.
                    String subject = I18NUserUtil.getMsg("java.user.disabled_user_mail_subject");
                    String message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content");
                    
                    if(MSPUtil.isMSPEnabled) {
                        String orgName = "";
                        Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                        Criteria crit = new Criteria(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId, 0);
                        DataObject orgNameDob = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", crit);

                        if(orgNameDob.containsTable("Ptrx_OrganizationDetails")){
                                orgName = (String)orgNameDob.getFirstValue("Ptrx_OrganizationDetails", "ORGANIZATIONNAME");
                        }
                        message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content_org", new String[]{orgName});
                    }
                    
                    if(azureId != null){
                            updateAzureInfo(azureId, clientId, userName, passWord, tenantId, clientSecret, authByUserToken, resId, accId);
                    }else{
                            azureId = addAzureInfo(clientId, userName, passWord, domain, tenantId, clientSecret, authByUserToken, resId, accId);
                    }
    
                    for (final String userGroup2 : userGroups){
                            // The properties iterator is advanced once per group here, so a
                            // one-element iterator gives its properties to the first group and
                            // defaults for userId to every later group.
                            AzureImportProperties currentAzureImportProperties = azureImportPropertiesIterator.hasNext() ? azureImportPropertiesIterator.next() : AzureImportProperties.getDefaultAzureImportProperties(userId);
                            final JSONObject userGroup = new JSONObject();
                            final ArrayList<String> usersList = new ArrayList<String>();
                            // The group itself is fetched by objectId to get its displayName and
                            // description, because the entries in this mode carry ids only.
                            final URI grpNameUri = new URI(PROTOCOL, HOST, "/myorganization"+"/groups/"+userGroup2,APIVERSION, null);
                            final URL grpNameUrl = grpNameUri.toURL();
                            final HttpURLConnection con = ProxyServerUtil.getHTTPURLConnection(grpNameUrl);
                            con.setRequestProperty("Authorization", accessToken);
                            con.setRequestProperty("Accept","application/json"); 
                            final BufferedReader buffReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            StringBuffer buffer = new StringBuffer();           
                            String read;
                            while ((read = buffReader.readLine()) != null) {
                                 buffer.append(read);
                            }
                            final String response = buffer.toString();
                            final JSONObject responseObj = new JSONObject(response);
                            final String groupName = String.valueOf(responseObj.get("displayName"));
								
                            // A group whose name trips the input filters is skipped completely: no
                            // members are imported and no sync record is touched.
                            if(ClientUtil.isWhiteListed(groupName) || ClientUtil.isBlackListed(groupName)){
                            	continue;
                            }
								
                            userGroup.put("groupName", groupName);
                            String description = String.valueOf(responseObj.get("description"));							
                            if(ClientUtil.isWhiteListed(description) || ClientUtil.isBlackListed(description)){
                                 description = null;
                            }
              
                            final URI uri = new URI(PROTOCOL, HOST, "/myorganization"+"/groups/"+userGroup2+"/members",APIVERSION, null);
                            final URL url = uri.toURL();
                            final HttpURLConnection conn = ProxyServerUtil.getHTTPURLConnection(url);
                            conn.setRequestProperty("Authorization", accessToken);
                            conn.setRequestProperty("Accept","application/json");

                            final BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            final StringBuffer strBuffer = new StringBuffer();        
                            String readLine;
                            while ((readLine = bufReader.readLine()) != null) {
                                strBuffer.append(readLine);
                            }
                            final String responseStr = strBuffer.toString();
                            JSONArray usersObjArray = new JSONArray().put(new JSONObject(responseStr));
                            if(new JSONObject(responseStr).has("odata.nextLink")) {
                                usersObjArray = getNextUserObjects(usersObjArray, accessToken, userGroup2);
                            }
                            // In scheduled runs, deleteUserGroupMembers first clears the local
                            // group of the same name and returns its former members' names. Each
                            // Azure member re-added below is struck from that list, so what
                            // remains is the set of names that dropped out of the Azure group.
                            ArrayList userList = new ArrayList();
                            if(isSchedule) {
                                Long grpId = PersistenceHandler.getUserGroupId(groupName);
                                if(grpId != null) {
                                	userList = PersistenceHandler.deleteUserGroupMembers(grpId.toString());
                                }
                            }
                            boolean isNewUserDeleted = false;
                            for(int j = 0; j < usersObjArray.length(); j++) {
                                final JSONArray usersArray = usersObjArray.getJSONObject(j).getJSONArray("value");    			
                                for (int k = 0; k < usersArray.length(); ++k) {
                                    final JSONObject userObj = usersArray.getJSONObject(k);
                                    final String result = addUser(userObj, serverPort, groupName, description, azureId, loginName, ipAddress, isSchedule, currentAzureImportProperties);  
                                    String firstName = userObj.has("givenName") ? (String.valueOf(userObj.get("givenName"))) : "";
                                    firstName = firstName.equals("null") ? "" : firstName;
                                    String lastName = userObj.has("surname") ? (String.valueOf(userObj.get("surname"))) : "";
                                    lastName = lastName.equals("null") ? "" : lastName;
                                    String userPrincipalName = userObj.has("userPrincipalName") ? (String.valueOf(userObj.get("userPrincipalName"))) : "";
                                    // ArrayList.remove(Object) drops only the first equal entry,
                                    // and names are compared with case-sensitive String.equals.
                                    if(userList.contains(userPrincipalName)) {
                                        userList.remove(userPrincipalName);
                                    }
                                    
                                    if(result.equals("success")) {
                                        successUserCount++;
                                        usersList.add(firstName+" "+lastName);
                                    } else if(result.equals("User already exists")) {
                                        existsUserCount++;
                                        usersList.add(firstName+" "+lastName);
                                    } else {
                                        failUsers.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                    }
                                }
                                // This check sits inside the page loop, so it runs after each page
                                // over whatever names are still left. Only a name whose Azure
                                // lookup fails is disabled.
                                for(int k = 0; k < userList.size(); k++) {
                                        boolean isUserAvailable = disableUsersDeletedFromAzureAD((String) userList.get(k), accessToken);
                                        if(!isUserAvailable) {
                                            // The leftover name is resolved to a local user id in
                                            // the current thread's organisation. The user is
                                            // disabled and audited only if not already disabled,
                                            // and only then is the mail flag set.
                                            long orgID = new Long(MSPUtil.getOrgIdFromThreadLocal());
                                            long deletedUserId = MSPUtil.getUserId((String)userList.get(k), orgID);
                                            if(!UserUtils.isDisabledUser(deletedUserId)) {
                                                UserUtils.updateUserStatus(deletedUserId, false, new Long(-1));
                                                String reason = I18NUserUtil.getMsg("java.user.azureAD_user_disabled_reason");
                                                isNewUserDeleted = true;
                                                PersistenceHandler.userAudit((String) userList.get(k), loginName, ipAddress, AuditConstants.userLoginDisabled, reason);
                                            }
                                        }
                                }
                            }
                            // At most one notice is sent per group, however many of its members
                            // were disabled.
                            if(isNewUserDeleted){
                                ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
                            }
                            // The sync record is found by the group objectId, while the schedule
                            // display text uses the group's display name.
                            if(!isSchedule) {
                                final Long syncId = getAzureSyncId(userGroup2);
                                if(syncId != null) {
                                    updateSyncDetails(syncId, days, hours, mins, userId, currentAzureImportProperties);
                                    createSyncSchedule(days, hours, mins, syncId, userId, groupName);
                                } else {
                                        final Long newSyncId = addSyncDetails(azureId, groupName, userGroup2, days, hours, mins, userId, currentAzureImportProperties);
                                        createSyncSchedule(days, hours, mins, newSyncId, userId, groupName);
                                }
                            }
                            userGroup.put("usersList", usersList);
                            userGroupsList.add(userGroup);
                    }
                    output.put("result", "success");
                    output.put("successCount", successUserCount);
                    output.put("existsCount", existsUserCount);
                    output.put("userGroups", userGroupsList);
                    output.put("failedUsers", failUsers);
            }
				
		}catch(final Exception e){
                    output.put("result", "failure");
				try{
                    output.put("reason", I18NUserUtil.getMsg("java.AzureADUtil.Exception_Occured_while_user_import"));
                }catch(Exception ex){
                    ex.printStackTrace();
                }
				e.printStackTrace();
		}
		return output;
	}

    /**
     * Adds a user to a local group and creates the group first when no group of that name exists;
     * the 3 passed to addUserGroup is forwarded unchanged. A null description, or the literal text
     * "null" that String.valueOf produces for JSON null, is replaced by a generated "Users from
     * <group> Azure AD" text. When MSP is on and an organisation is bound to the thread, the
     * membership is also replicated to the client.
     */
    public static void createUserGroup(String userName, String groupName, String description) throws Exception{
        if(description == null || description.equalsIgnoreCase("null")){
            description = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Users_from_groupName_of", groupName)+" "+I18NUserUtil.getMsg("java.PciReportUtil.Azure_AD");
        }
        boolean isGroupExists = PMPUtils.isUserGroupExists(groupName);
        if(isGroupExists) {
            ActiveDirectoryUtil.addUserToUserGroup(groupName, userName);
        }else{
            PersistenceHandler.addUserGroup(groupName, description, null, Integer.valueOf(3));
            ActiveDirectoryUtil.addUserToUserGroup(groupName, userName);
        }
        if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() ){
            MSPReplicator.getInstance().importADUserGroupsInClient(groupName,description,userName);
        }
    }
	/**
	 * Creates or refreshes one local user from an Azure user object and returns "success", "User
	 * already exists" or "failure". Existing users get their group memberships, contact details,
	 * department and location refreshed and a Ptrx_AzureADUsers link if it is missing. New users
	 * are created only when the configured role resolves and passes the connection-user and
	 * license checks. Interactive runs (isSchedule false) are audited on failure and on the
	 * already-exists path, while a successful creation is always audited. Any exception is logged
	 * and yields "failure".
	 */
	public static String addUser(JSONObject userObj, int serverPort, String groupName, String groupDesc, Long azureId, String loginName, String ipAddress, boolean isSchedule, AzureImportProperties azureImportProperties){
		String result = "failure";
		
		try{
            // If any top-level attribute value trips the harmful-content checks, the user is
            // rejected outright; validateXSSInput has already written the audit entry.
            if(validateXSSInput(userObj, loginName, ipAddress)){
            	
                return result;
            }
			
            String firstName = userObj.has("givenName") ? (String.valueOf(userObj.get("givenName"))) : "";
            firstName = firstName.equals("null") ? "" : firstName;
            String lastName = userObj.has("surname") ? (String.valueOf(userObj.get("surname"))) : "";
            lastName = lastName.equals("null") ? "" : lastName;
                       
            String userName = null;
            // The userPrincipalName becomes the local user name, so a user object without it
            // cannot be imported.
            if(userObj.has("userPrincipalName")){
                userName = String.valueOf(userObj.get("userPrincipalName"));
            }else{
                return result;
            }
			
            // A random password is generated against the default password policy; it is only used
            // when a new account is created.
            final String policy = PersistenceHandler.getDefaultRule();
            final String passWord = PasswordGenerator.generatePassword(policy);
			
            String role = I18NUserUtil.getMsg("java.CustomImportUsersAction.Password_User");
            String dept = userObj.has("department") ? (String.valueOf(userObj.get("department"))) : "";
            dept = dept.equals("null") ? "" : dept;
            String location = userObj.has("city") ? (String.valueOf(userObj.get("city"))) : "";
            location = location.equals("null") ? "" : location;
            String mail = userObj.has("mail") ? String.valueOf(userObj.get("mail")) : "";
            // The principal name replaces the mail only when the mail key is present with a JSON
            // null. An absent mail key leaves the mail empty, so "jdoe@corp" with mail null is
            // stored with the email "jdoe@corp".
            mail = "null".equals(mail) ? userName : mail;
            String mobile = userObj.has("mobilePhone") ? (String.valueOf(userObj.get("mobilePhone"))) : "";
            mobile = mobile.equals("null") ? "" : mobile;

            
            final String twoFactorUser = TwoFactorAuthUtils.getTwoFactorName(userName);
            // Users already present are never re-created; their memberships and profile fields are
            // updated from Azure instead.
            if(PersistenceHandler.isUserExists(userName)) {
                if(groupName != null){
                    createUserGroup(userName, groupName, groupDesc);
                }
                // Extra groups come from the import properties. When
                // isAddUserToGroupOnlyIfGroupExists is set, groups that do not yet exist are
                // skipped instead of created, and each group actually joined is recorded back on
                // the properties object.
                if (!azureImportProperties.getAdditionalGroups().isEmpty()) {
                    for (String additionalGroupName : azureImportProperties.getAdditionalGroups()) {
                        if ((azureImportProperties.isAddUserToGroupOnlyIfGroupExists()) && (!PMPUtils.isUserGroupExists(additionalGroupName))) {
                            continue;
                        }
                        createUserGroup(userName, additionalGroupName, additionalGroupName);
                        azureImportProperties.addUserAddedToGroupName(additionalGroupName);
                    }
                }

                // The local user id is resolved within the organisation bound to the current
                // thread.
                long orgID = new Long(MSPUtil.getOrgIdFromThreadLocal());
                long userId = MSPUtil.getUserId(userName, orgID);
                Criteria criteria=new Criteria(new Column("AaaUserContactInfo","USER_ID"),userId,0);
                Join join=new Join("AaaUserContactInfo","AaaContactInfo",new String[]{"CONTACTINFO_ID"},new String[]{"CONTACTINFO_ID"},2);
                // The email and mobile in AaaContactInfo are overwritten with the Azure values,
                // including blanks when Azure has none.
                DataObject dob = TrashHandler.getProcessedDataObject("AaaUserContactInfo", new String[]{"AaaContactInfo"}, criteria, new Join[]{join});
                
                if(dob!=null){
                    Row row = dob.getFirstRow("AaaContactInfo");
                    row.set("EMAILID",mail);
                    row.set("MOBILE",mobile);
                    dob.updateRow(row);
                    PersistenceHandler.update(dob);
                }
                // The mobile number is mirrored into Ptrx_AaaContactInfo, and department and
                // location are refreshed in Ptrx_UserDetails below.
                dob=PersistenceHandler.getObjects("Ptrx_AaaContactInfo",new Criteria(Column.getColumn("Ptrx_AaaContactInfo", "USERID"),userId, 0));
                if(dob!=null){
                    Row row=dob.getFirstRow("Ptrx_AaaContactInfo");
                    row.set("MOBILE",mobile);
                    dob.updateRow(row);
                    PersistenceHandler.update(dob);
                }
                dob = PersistenceHandler.getObjects("Ptrx_UserDetails", new Criteria(Column.getColumn("Ptrx_UserDetails", "USERID"), userId, 0));
                Row azureADUser = dob.getFirstRow("Ptrx_UserDetails");
                azureADUser.set("DEPT",dept);
                azureADUser.set("LOCATION",location);
                dob.updateRow(azureADUser);
                PersistenceHandler.update(dob);
                // The link row is added only when the user has none, so repeated imports do not
                // duplicate it.
                int rowCount = PersistenceHandler.getRowCount("Ptrx_AzureADUsers", "USERID", userId, false);
                if (rowCount <= 0) {
                    dob = PersistenceHandler.getNewDO();
                    Row azureADUserRow = new Row("Ptrx_AzureADUsers");
                    azureADUserRow.set("USERID",userId);
                    azureADUserRow.set("AzureAD_ID",azureId);
                    dob.addRow(azureADUserRow);
                    PersistenceHandler.update(dob);
                }
                // The already-exists audit is written under the import-failed operation with an
                // "already exists" reason, and only for interactive runs.
                if(!isSchedule){
                    PersistenceHandler.userAudit(ClientUtil.encodeToHtmlAlone(userName), loginName, ipAddress, AuditConstants.userimportfromAzureADFailed, I18NUtil.getMsg("java.ImportUsersAction.User_Already_Exists"));
                        
                }
                PMPUserUtil.addUpdateImportedUserMapping(userId, 3L);
                result = "User already exists";
			}else{
                // The role name comes from the role id in the import properties, replacing the
                // default password-user role read above.
                role = RoleUtil.getUserRoleName(Long.valueOf(azureImportProperties.getRoleId()));
                int availableAdminCount = MSPUtil.getAvailableAdminCount();
                boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(role);
                boolean isConnTypeRole = AMPPMPIntegUtil.isConnectionTypeRole(PMPRoleUtil.getPtrxRoleId(role));

                // The connection-user allowance is read only in the PAM edition. Elsewhere it
                // stays null, so isConnUserAllowed is false and any connection-type role is
                // refused.
                Long allowedConnectionUserCount = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getAllowedConnectionUserCount() : null;
                boolean isConnUserAllowed = allowedConnectionUserCount != null && allowedConnectionUserCount > 0;
                if(isConnTypeRole && !isConnUserAllowed){
                    log.finest("No more Connection users can be added");
                    if(!isSchedule){
                        PersistenceHandler.userAudit(ClientUtil.encodeToHtmlAlone(userName), loginName, ipAddress, AuditConstants.userimportfromAzureADFailed, I18NUserUtil.getMsg("java.user.AuditReason.No_More_Connection_Users_Can_be_Added"));
                    }
                    return result;
                }
				
                // The role must resolve to a name, and a role counted for licensing needs at least
                // one free admin slot; for example, with availableAdminCount 0 only roles not
                // counted for licensing can be assigned.
                if(role != null && (!roleCountedForLicense || availableAdminCount > 0)) {
                    // Two-factor is enabled only when both the import properties and the global
                    // setting allow it; the principal name is passed as both login and display
                    // name.
                    String response = PersistenceHandler.addNewUser(userName, null, userName, mail, passWord,
                        policy, role, dept, location, serverPort,firstName,lastName, azureImportProperties.isTfaEnabled() && TwoFactorAuthUtils.isTwoFactorEnabledGlobaly(), twoFactorUser, Boolean.valueOf(true),null,
                        null, null, null, mobile, null, userName,
                        null, null,twoFactorUser, false, null,new Long(2));
                    // Only the exact reply "SUCCESS" counts as created; any other reply leads to a
                    // failure audit in interactive runs.
                    if(response.equals("SUCCESS")){
                        PMPUserUtil.addImportedUserMapping(userName, new Long(3));
                        // The acting user recorded when enabling the account comes from the
                        // current credential when one is available and is null otherwise, as in
                        // scheduled runs.
                        Long loginUserId = PasstrixliteUtil.isCredentialAvailable() ? PasstrixliteUtil.getUserId() : null;	
                        long userId = MSPUtil.getUserId(userName,Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
                        PMPUserUtil.addUpdateImportedUserMapping(userId, 3L);
                        // The language code is taken from the supported-locale map entry for the
                        // language id in the import properties and stored for the new user.
                        String langCode = I18NUtil.getSupportedLocaleMap().get(azureImportProperties.getLanguageId()).getLanguage();
                        I18NUtil.addLanguageCode(userId, langCode);
                        UserUtils.updateUserStatus(userId, true, loginUserId);
                        PersistenceHandler.userAudit(userName, loginName, ipAddress, AuditConstants.userImportedfromAzureAD); 
                        
                        if(groupName != null){
                            createUserGroup(userName, groupName, groupDesc);
                        }

                	 if (!azureImportProperties.getAdditionalGroups().isEmpty()) {
                		for (String additionalGroupName : azureImportProperties.getAdditionalGroups()) {
                                    if ((azureImportProperties.isAddUserToGroupOnlyIfGroupExists()) && (!PMPUtils.isUserGroupExists(additionalGroupName))) {
                                        continue;
                                    }
                                    createUserGroup(userName, additionalGroupName, additionalGroupName);
                                    azureImportProperties.addUserAddedToGroupName(additionalGroupName);
                                }
                            }
                        
                        // In the RAM-only edition, the new user is given global ownership through
                        // UserSharingUtil.
                        if(FeatureEditionMapper.isRAMOnly()) {
                            UserSharingUtil.performGlobalOwnership(userId);
                        }
		
                        DataObject azureADObj = PersistenceHandler.getNewDO();
                        Row azureADUserRow = new Row("Ptrx_AzureADUsers");
                        azureADUserRow.set("USERID",userId);
                        azureADUserRow.set("AzureAD_ID",azureId);
                        azureADObj.addRow(azureADUserRow);
                        PersistenceHandler.update(azureADObj);
                	// Returns early so the fall-through return below only ever sees "failure".
                	result = "success";
			return result;
                    }else{
                        if(!isSchedule){
                            PersistenceHandler.userAudit(ClientUtil.encodeToHtmlAlone(userName), loginName, ipAddress, AuditConstants.userimportfromAzureADFailed);
                        }
                    }
                }else{
                    if(!isSchedule){
                        PersistenceHandler.userAudit(ClientUtil.encodeToHtmlAlone(userName), loginName, ipAddress, AuditConstants.userimportfromAzureADFailed);
                    }
                }
			}
		}catch(final Exception e){
                  e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the AzureAD_ID of the first Ptrx_AzureADInfo row whose DOMAIN equals the argument,
	 * or null when there is none or the lookup throws; callers treat null as "insert a new row".
	 */
	public static Long getAzureId(String domain){
		try{
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AzureADInfo","DOMAIN",domain);
            if(!dataObj.containsTable("Ptrx_AzureADInfo")){
                return null;
            }
            Row row = dataObj.getFirstRow("Ptrx_AzureADInfo");
            return (Long)row.get("AzureAD_ID");
        }catch(final Exception e){
             e.printStackTrace();
             return null;
        }
	}

	/**
	 * Inserts one sync row for a group and returns the SYNC_ID read back from the persisted data
	 * object, or null on any error. The two-factor flag is stored true only when both the
	 * properties and the global setting enable it.
	 */
	public static Long addSyncDetails(Long azureId, String groupName, String groupId, long days, long hours, long mins, Long userId, AzureImportProperties azureImportProperties){
		try{
            DataObject syncObj = PersistenceHandler.getNewDO();
            Row syncRow = new Row("Ptrx_AzureADSyncDetails");
            syncRow.set("AZURE_ID",azureId);
            syncRow.set("GROUPNAME",groupName);
            syncRow.set("GROUPID",groupId);
            syncRow.set("ROLEID", Long.valueOf(azureImportProperties.getRoleId()));
            syncRow.set("LANGUAGEID", Long.valueOf(azureImportProperties.getLanguageId()));
            syncRow.set("IS_TFA_ENABLED", Boolean.valueOf(azureImportProperties.isTfaEnabled() && TwoFactorAuthUtils.isTwoFactorEnabledGlobaly()));
            syncRow.set("USERID", userId);
            syncRow.set("DAYS",days);
            syncRow.set("HOURS",hours);
            syncRow.set("MINS", mins);
            syncObj.addRow(syncRow);
            DataObject resultObj = PersistenceHandler.update(syncObj);
            return (Long) resultObj.getRow("Ptrx_AzureADSyncDetails").get("SYNC_ID");
        }catch(final Exception e){
             e.printStackTrace();
             return null;
        }
	}
	
	/**
	 * Finds a sync row by the Azure group object id stored in GROUPID and returns its SYNC_ID, or
	 * null when there is none or the lookup fails; only the first matching row is used.
	 */
	public static Long getAzureSyncId(String groupId){
		try{
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails","GROUPID",groupId);
            if(!dataObj.containsTable("Ptrx_AzureADSyncDetails")){
                return null;
            }
            Row row = dataObj.getFirstRow("Ptrx_AzureADSyncDetails");
            return (Long)row.get("SYNC_ID");
        }catch(final Exception e){
             e.printStackTrace();
             return null;
        }
	}
	
	/**
	 * Overwrites the owner, interval and import properties of one sync row. The stored two-factor
	 * flag again needs the global setting on, and errors are only logged.
	 */
	public static void updateSyncDetails(long syncId, long days, long hours, long mins, Long userId, AzureImportProperties azureImportProperties){
		try{
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AzureADSyncDetails");
            final Column column = new Column("Ptrx_AzureADSyncDetails", "SYNC_ID");
            final Criteria criteria = new Criteria(column, syncId, 0);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("USERID", userId);
            updateQuery.setUpdateColumn("DAYS", days);
            updateQuery.setUpdateColumn("HOURS", hours);
            updateQuery.setUpdateColumn("MINS", mins);
            updateQuery.setUpdateColumn("ROLEID", azureImportProperties.getRoleId());
            updateQuery.setUpdateColumn("LANGUAGEID", azureImportProperties.getLanguageId());
            updateQuery.setUpdateColumn("IS_TFA_ENABLED", azureImportProperties.isTfaEnabled() && TwoFactorAuthUtils.isTwoFactorEnabledGlobaly());
            PersistenceHandler.persistence.update(updateQuery);
        }catch(final Exception e){
             e.printStackTrace();
        }
	}
	
	/**
	 * Rewrites every connection column of a domain's info row. The password and client secret are
	 * encrypted before storage, and AUTHMODE stores authByUserToken, which runAzureSchedules later
	 * reads to choose the import path.
	 */
	public static void updateAzureInfo(Long azureId, String clientId, String userName, String passWord, String tenantId, String clientSecret, boolean authByUserToken, Long resourceId, Long accountId){
		try{
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AzureADInfo");
            final Column column = new Column("Ptrx_AzureADInfo","AzureAD_ID");
            final Criteria criteria = new Criteria(column, azureId, 0);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("CLIENTID", clientId);
            updateQuery.setUpdateColumn("USERNAME", userName);
            updateQuery.setUpdateColumn("PASSWORD", PasstrixCryptoUtil.encrypt(passWord));
            updateQuery.setUpdateColumn("TENEANTID", tenantId);
            updateQuery.setUpdateColumn("APPCLIENTSECRET", PasstrixCryptoUtil.encrypt(clientSecret));
            updateQuery.setUpdateColumn("AUTHMODE", authByUserToken);
            updateQuery.setUpdateColumn("RESOURCEID", resourceId);
            updateQuery.setUpdateColumn("ACCOUNTID", accountId);
            PersistenceHandler.persistence.update(updateQuery);
        }catch(final Exception e){
             e.printStackTrace();
        }
	}
	
	/**
	 * Inserts a domain's connection row with the password and client secret encrypted, and returns
	 * the generated AzureAD_ID, or null on any error.
	 */
	public static Long addAzureInfo(String clientid, String username, String password, String domain, String tenantId, String clientSecret, boolean authByUserToken, Long resourceId, Long accountId){
		try{
            DataObject dobj = PersistenceHandler.getNewDO();
            Row row = new Row("Ptrx_AzureADInfo");
            row.set("CLIENTID",clientid);
            row.set("USERNAME",username);
            row.set("PASSWORD",PasstrixCryptoUtil.encrypt(password));
            row.set("DOMAIN",domain);
            row.set("TENEANTID",tenantId);
            row.set("APPCLIENTSECRET",PasstrixCryptoUtil.encrypt(clientSecret));
            row.set("AUTHMODE",authByUserToken);
            row.set("RESOURCEID",resourceId);
            row.set("ACCOUNTID",accountId);
            dobj.addRow(row);
            DataObject resultObj = PersistenceHandler.update(dobj);
            return (Long) resultObj.getRow("Ptrx_AzureADInfo").get("AzureAD_ID");
        }catch(final Exception e){
             e.printStackTrace();
             return null;
        }
	}

	/**
	 * Narrower update that rewrites only the client id, user name and encrypted password, leaving
	 * tenant, secret, auth mode and resource columns as they are.
	 */
	public static void updateAzureInfo(Long azureId, String clientId, String userName, String passWord){
		try{
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AzureADInfo");
            final Column column = new Column("Ptrx_AzureADInfo","AzureAD_ID");
            final Criteria criteria = new Criteria(column, azureId, 0);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("CLIENTID", clientId);
            updateQuery.setUpdateColumn("USERNAME", userName);
            updateQuery.setUpdateColumn("PASSWORD", PasstrixCryptoUtil.encrypt(passWord));
            PersistenceHandler.persistence.update(updateQuery);
        }catch(final Exception e){
             e.printStackTrace();
        }
	}
	
    /**
     * Deletes the Azure AD Domain information
     *
     * @param requestParameters the request parameters to operate upon
     * @return the boolean status of deletion operation
     */
    public static boolean deleteAzureInfo(JSONObject requestParameters) {
        // Returns false while any of the domain's sync rows matches the interval criteria built
        // from DAYS, HOURS and MINS compared with 0. Otherwise it deletes all sync rows of the
        // domain, then the info row, and audits the deletion with the domain name. It also returns
        // true when the info row was already gone, and returns false when any exception occurs.
        try {
            final long azureAdId = requestParameters.optLong("azureAdId");
            final String userName = requestParameters.optString("username");
            final String ipAddress = requestParameters.optString("ipAddress");
            // The domain filter is kept separately because the same criteria is reused to delete
            // all of the domain's sync rows below.
            final Criteria respectiveAzureAdInfo = new Criteria(new Column("Ptrx_AzureADSyncDetails", "AZURE_ID"), azureAdId, 0);
            final Criteria daysGreaterThanZero = new Criteria(new Column("Ptrx_AzureADSyncDetails", "DAYS"), 0, 5);
            final Criteria hoursGreaterThanZero = new Criteria(new Column("Ptrx_AzureADSyncDetails", "HOURS"), 0, 5);
            final Criteria minutesGreaterThanZero = new Criteria(new Column("Ptrx_AzureADSyncDetails", "MINS"), 0, 5);
            final Criteria searchCriteria = respectiveAzureAdInfo.and(daysGreaterThanZero.or(hoursGreaterThanZero).or(minutesGreaterThanZero));
            final DataObject azureAdSync = PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails", searchCriteria);
            if (!azureAdSync.containsTable("Ptrx_AzureADSyncDetails")) {
                PersistenceHandler.persistence.delete(respectiveAzureAdInfo);
                final DataObject azureAd = PersistenceHandler.getObjects("Ptrx_AzureADInfo", "AzureAD_ID", azureAdId);
                if (!azureAd.containsTable("Ptrx_AzureADInfo")) {
                    return true;
                }
                // The domain name is read before the row is deleted, because the audit text needs
                // it.
                final Row azureAdRow = azureAd.getRow("Ptrx_AzureADInfo");
                final String domainName = azureAdRow.getString("DOMAIN");
                final Column azureAdIdColumn = new Column("Ptrx_AzureADInfo", "AzureAD_ID");
                final Criteria deleteAzureInfoCriteria = new Criteria(azureAdIdColumn, azureAdId, 0);
                PersistenceHandler.persistence.delete(deleteAzureInfoCriteria);
                PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.admin.azureAd.Azure_AD_Domain_Info", new String[]{domainName}), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.domianDetailsDeleted);
                return true;
            }
            return false;
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("delete azure ad domain failed due to the following exception: " + exception);
            return false;
        }
    }
    
    /**
     * Deletes the Azure AD schedule sync operation specified
     *
     * @param requestJson the json with information on the operation
     * @return the json indicating the status of operation
     */
    public static JSONObject deleteAzureSchedule(final JSONObject requestJson) {
        // Deletes the schedules and sync rows for the given ids and returns the deleted groups'
        // names for auditing. Each id is mapped to its schedule name, so 42 becomes
        // "42__PMP__AzureADGroupSync", and duplicates are removed before the scheduler call. The
        // scheduler deletion sits outside the try block, so an exception there reaches the caller
        // instead of being reported as error data.
        final JSONArray syncIds = requestJson.optJSONArray("syncIds");
        final JSONObject result = new JSONObject();
        final long[] syncIdsLongArr = IntStream.range(0, syncIds.length()).mapToLong(syncIds::optLong).toArray();
        final String[] syncIdNames = Arrays.stream(syncIdsLongArr).mapToObj(id -> id + "__PMP__AzureADGroupSync").distinct().toArray(String[]::new);
        PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchNames(new ArrayList<String>(Arrays.asList(syncIdNames)), false, 12);
        try {
            final Criteria compareSyncId = new Criteria(new Column("Ptrx_AzureADSyncDetails", "SYNC_ID"), syncIdsLongArr, 8);
            // Group names are collected before the rows are deleted, since afterwards they can no
            // longer be read.
            final JSONArray deletedGroupNames = PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails", compareSyncId).getRowsAsStream("Ptrx_AzureADSyncDetails").map(row -> row.getString("GROUPNAME")).collect(Collector.of(JSONArray::new, (finalResult, group) -> finalResult.put(group), (subGroup1, subGroup2) -> subGroup1.put(subGroup2), new Collector.Characteristics[0]));
            PersistenceHandler.delete(compareSyncId);
            result.put("groupNames", deletedGroupNames);
            AzureADAPIHelper.loadSuccessData(result, "", null);
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("deleting azure ad schedules failed, due to: " + exception);
            AzureADAPIHelper.loadErrorData(result, "");
        }
        return result;
    }
	
	/**
	 * Older insert form that stores only client id, user name, encrypted password and domain,
	 * leaving tenant, secret, auth mode and resource columns unset.
	 */
	public static Long addAzureInfo(String clientid, String username, String password, String domain){
		try{
          DataObject dobj = PersistenceHandler.getNewDO();
          Row row = new Row("Ptrx_AzureADInfo");
          row.set("CLIENTID",clientid);
          row.set("USERNAME",username);
          row.set("PASSWORD",PasstrixCryptoUtil.encrypt(password));
          row.set("DOMAIN",domain);
          dobj.addRow(row);
          DataObject resultObj = PersistenceHandler.update(dobj);
          return (Long) resultObj.getRow("Ptrx_AzureADInfo").get("AzureAD_ID");
        }catch(final Exception e){
             e.printStackTrace();
             return null;
        }
	}
    
    /**
     * True when the given user owns at least one sync row, whatever its interval; false when none
     * exists or the query fails.
     */
    public static boolean isScheduleAvailable(Long userId){
		try{
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails", new Criteria(new Column("Ptrx_AzureADSyncDetails", "USERID"), userId, 0));
            if(!dobj.containsTable("Ptrx_AzureADSyncDetails")){
                return false;
            }
            return true;
        }catch(final Exception e){
            e.printStackTrace();
            return false;
        }
	}
	
	/**
	 * Replaces the schedule for one sync id. Any existing schedule is deleted first, and no new
	 * one is created when days, hours and minutes are all zero or less. The interval is converted
	 * to minutes: 1 day, 2 hours and 30 minutes gives 1440 + 120 + 30 = 1590. The new instance is
	 * mapped to the user for auditing and given a display name built from the escaped group name.
	 */
	public static void createSyncSchedule(long days, long hours, long mins, Long syncId, Long userId , String groupName) throws Exception{
        log.log(Level.INFO,"Calling createSyncSchedule.....");
        AzureADUtil.deleteSyncSchedule(syncId);
        if(days <= 0 && hours <= 0 && mins <= 0){
            return;
        }
        log.log(Level.INFO,"Day : "+days+" Hour : "+hours+" Mins : "+mins);

        // The schedule name is the same "<syncId>__PMP__AzureADGroupSync" pattern that
        // deleteSyncSchedule and deleteAzureSchedule look up, so all three must stay in step.
        String scheduleName = syncId + "__PMP__AzureADGroupSync";
        ScheduleUtil scheduleUtil = new ScheduleUtil();
        ScheduleContext scheduleContext = scheduleUtil.constructScheduleContextForADSync();

        // Despite its name, the value is a count of minutes; it goes into setHourlyInterval
        // together with the "Minutes" schedule type below.
        long hourlyInterval = (days * 24 * 60 ) + (hours * 60) + (mins);
        log.log(Level.INFO,"Hourly Interval : "+hourlyInterval);

        scheduleContext.setScheduleType("Minutes");
        scheduleContext.setScheduleName(scheduleName);
        scheduleContext.setWorkFlowName("AzureADSyncWorkFlow");
        scheduleContext.setHourlyInterval(""+hourlyInterval);
        
        Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
        AuditUtils.addScheduleUserMapping(instanceID, userId, scheduleName);
        String msg = "jsp.ViewScheduleDetails.Azure_Ad_sync";
        groupName = ClientUtil.escapeString(groupName);
        ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 207, true, groupName, true);   	
    }

	/**
	 * Deletes the schedule without an audit entry, because there is no request to take the user
	 * and host from.
	 */
	public static void deleteSyncSchedule(long syncId) throws Exception{
		deleteSyncSchedule(syncId, null);
	}
	
	/**
	 * Looks up the scheduler instance by the sync id's schedule name and does nothing when none
	 * exists. With a request, the schedule's display name is read before deletion and a
	 * schedule-deleted audit is written; the user name falls back to the session user's audit name
	 * when the request gives an empty one.
	 */
	public static void deleteSyncSchedule(long syncId, HttpServletRequest request) throws Exception{
        Long instanceID = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(syncId + "__PMP__AzureADGroupSync");

        if(instanceID != null){
            log.log(Level.INFO,"Going to delete sync schedule");
            if(request !=null){
	                String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);

	                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceID,false);

	                String userName = PasstrixliteUtil.getUserName(request);
	                if(userName.isEmpty()) {
	                    Long userId = PMPUtils.getUserIdFromSession(request);
	                    userName = PMPUtils.getUserAuditName(userId);
	                }

	                String ipAddress = ClientUtil.getRemoteHost(request);
	                PersistenceHandler.resourceAudit(resAudName,
	                                I18NUtil.getMsg("java.AddAccountAction.NA"),
	                                userName,
	                                ipAddress,
	                                AuditConstants.scheduleDeleted);
            }
            else{
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceID,false);
            }
        }
    }

	/**
	 * Returns every non-null DOMAIN from Ptrx_AzureADInfo in sorted order, as a raw list; an error
	 * leaves the list with whatever had been read, or empty.
	 */
	public static ArrayList getAzureDomains(){
		final ArrayList arrayList = new ArrayList();
		try{
            final SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AzureADInfo"));
            selectQuery.addSelectColumn(new Column("Ptrx_AzureADInfo", "*"));
            final SortColumn sortColumn = new SortColumn(new Column("Ptrx_AzureADInfo", "DOMAIN"),true);
            selectQuery.addSortColumn(sortColumn);
            final DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
            if (dataObject.containsTable("Ptrx_AzureADInfo")) {
                final Iterator iter = dataObject.getRows("Ptrx_AzureADInfo");
                while (iter.hasNext()) {
                    final Row row = (Row)iter.next();
                    final String domainName = (String)row.get("DOMAIN");
                    if (domainName != null) {
                        arrayList.add(domainName);
                    }
                }
            }
        }catch(final Exception e){
             e.printStackTrace();
        }
        return arrayList;
    }
    
    /**
     * Returns the list of domains which has Azure AD authorized
     *
     * @return the JSON array of Azure AD domains present
     */
    public static JSONArray getAllAzureAdInfo() {
        // Returns one JSON entry per domain with its id, its name and totalSchedules, the count of
        // joined sync rows, grouped by id and domain and sorted by id.
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AzureADInfo"));
            selectQuery.addSelectColumn(new Column("Ptrx_AzureADInfo", "AzureAD_ID"));
            selectQuery.addSelectColumn(new Column("Ptrx_AzureADInfo", "DOMAIN"));
            selectQuery.addSelectColumn(new Column("Ptrx_AzureADSyncDetails", "SYNC_ID").count());
            // The join condition also carries the DAYS, HOURS and MINS criteria compared with 0,
            // so only sync rows meeting them are counted.
            final Criteria azureInfoEqualsAzureSync = new Criteria(Column.getColumn("Ptrx_AzureADInfo", "AzureAD_ID"), (Object)Column.getColumn("Ptrx_AzureADSyncDetails", "AZURE_ID"), 0);
            final Criteria daysGreaterThanZero = new Criteria(new Column("Ptrx_AzureADSyncDetails", "DAYS"), 0, 5);
            final Criteria hoursGreaterThanZero = new Criteria(new Column("Ptrx_AzureADSyncDetails", "HOURS"), 0, 5);
            final Criteria minutesGreaterThanZero = new Criteria(new Column("Ptrx_AzureADSyncDetails", "MINS"), 0, 5);
            final Criteria joinCriteria = azureInfoEqualsAzureSync.and(daysGreaterThanZero.or(hoursGreaterThanZero).or(minutesGreaterThanZero));
            final Join leftJoinAzureInfoAndAzureSyncDetails = new Join("Ptrx_AzureADInfo", "Ptrx_AzureADSyncDetails", joinCriteria, 1);
            selectQuery.addJoin(leftJoinAzureInfoAndAzureSyncDetails);
            final ArrayList<Column> groupList = new ArrayList<Column>();
            groupList.add(new Column("Ptrx_AzureADInfo", "AzureAD_ID"));
            groupList.add(new Column("Ptrx_AzureADInfo", "DOMAIN"));
            final GroupByClause groupBy = new GroupByClause((List)groupList);
            selectQuery.setGroupByClause(groupBy);
            final SortColumn sortColumn = new SortColumn(new Column("Ptrx_AzureADInfo", "AzureAD_ID"), true);
            selectQuery.addSortColumn(sortColumn);
            return Records.query(selectQuery).stream().map(mapping -> {
                final JSONObject azureAdDomainJson = new JSONObject();
                azureAdDomainJson.put("azureAdId", mapping.getLong("AzureAD_ID"));
                azureAdDomainJson.put("domainName", mapping.getString("DOMAIN"));
                // Read by position because the count column has no plain name; it is the third
                // selected column after AzureAD_ID and DOMAIN.
                azureAdDomainJson.put("totalSchedules", mapping.getLong(3));
                return azureAdDomainJson;
            }).collect(Collector.of(JSONArray::new, (finalResult, azureAdMap) -> finalResult.put((Object)azureAdMap), (mapping1, mapping2) -> mapping1.put(mapping2), new Collector.Characteristics[0]));
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("fetching all azure ad domain failed due to the following exception: " + exception);
            return new JSONArray();
        }
    }
    
    /**
     * Returns the domain's stored connection fields for form display, HTML-encoded, with empty
     * strings for null values, or null when the domain is unknown or the read fails. The client id
     * goes under the key "clienId" exactly as spelled.
     */
    public static JSONObject getClientIdUserName(String domain){
		final JSONObject jsonObj = new JSONObject();
		
		try{
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AzureADInfo","DOMAIN",domain);
            if(!dataObj.containsTable("Ptrx_AzureADInfo")){
                return null;
            }
            final Row row = dataObj.getFirstRow("Ptrx_AzureADInfo");
            final String clientId = (String)row.get("CLIENTID");
            if(clientId != null){
            	jsonObj.put("clienId", PasstrixliteUtil.encodeHTML(clientId));
            }else{
            	jsonObj.put("clienId", "");
            }
            
            final String userName = (String)row.get("USERNAME");
            if(userName!=null){
            	jsonObj.put("username", PasstrixliteUtil.encodeHTMLAttribute(userName));
            }else{
            	jsonObj.put("username", "");
            }

            final String tenantId = (String)row.get("TENEANTID");
            if(tenantId != null){
                jsonObj.put("tenantId", PasstrixliteUtil.encodeHTMLAttribute(tenantId));
            }else{
            	jsonObj.put("tenantId", "");
            }

            final long resId = (Long)row.get("RESOURCEID");
            final long accId = (Long)row.get("ACCOUNTID");
            // The resource and account ids are reported only when both are non-zero; otherwise
            // both are sent as empty strings, marking the manual tenant and client mode.
            if (accId != 0 && resId != 0) {
                jsonObj.put("RESOURCEID", Long.toString(resId));
                jsonObj.put("ACCOUNTID", Long.toString(accId));
            } else {
                jsonObj.put("RESOURCEID", "");
                jsonObj.put("ACCOUNTID", "");
            }
            return jsonObj;
            
        }catch(final Exception e){
             e.printStackTrace();
             return null;
        }
	}
	
	/**
	 * Scans every top-level value of the object, converted with String.valueOf so nested objects
	 * are checked as their JSON text, and stops at the first one that trips either check. That
	 * value is written into a harmful-content audit under the caller's name and host. The method
	 * returns true on a hit, and false when nothing matches or when an exception is thrown before
	 * a hit.
	 */
	public static boolean validateXSSInput(final JSONObject inputData, final String userName, final String ipAddress) throws Exception{
		boolean isXssInput = false;
		boolean xssWhiteListError = false, xssBlackListError = false;
		
		try{
			Iterator it = inputData.keys();
                    String key = null, auditVal = null;
                    while(it.hasNext()){
                    key = (String)it.next();
                    final String value = String.valueOf(inputData.get(key));
                    xssWhiteListError = ClientUtil.isWhiteListed(value);
                    xssBlackListError = ClientUtil.isBlackListed(value);
                    if(xssWhiteListError || xssBlackListError){
                        isXssInput = true;
                        auditVal = value;
                        break;
                    }
		}  
			
                    if(isXssInput){
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+auditVal, null, 3);
                }
                        
                return isXssInput;
                }catch(final Exception ex){
                    ex.printStackTrace();
                }
                        
                return isXssInput;
		
		}
		
		
		
	/**
	 * Deletes the sync row first and then its schedule, passing the request so the deletion is
	 * audited; the id arrives as a string and must parse as a long for the second step.
	 */
	public static void deleteSync(String syncId, HttpServletRequest request) throws Exception{
		
        Criteria crit1 = new Criteria(new Column("Ptrx_AzureADSyncDetails", "SYNC_ID"),syncId, 0);
        PersistenceHandler.delete(crit1);
        AzureADUtil.deleteSyncSchedule(Long.parseLong(syncId), request);
    }
    
    /**
     * Follows group-member paging recursively by appending each next page to the same array and
     * returning it. The skiptoken part is cut from the last page's odata.nextLink, so a link
     * ending in "...members?api-version=1.6&$skiptoken=X" becomes "$skiptoken=X", which is added
     * after the api-version for the same group.
     */
    public static JSONArray getNextUserObjects(JSONArray object, String accessToken, String userGroup) throws Exception {
    	int objLen = object.length();
    	final JSONObject jsonObj = object.getJSONObject(objLen-1);
    	String nextPage = jsonObj.getString("odata.nextLink");
    	nextPage = nextPage.substring(nextPage.indexOf("$skiptoken"));
    	final URI uri = new URI(PROTOCOL, HOST, "/myorganization"+"/groups/"+userGroup+"/members",APIVERSION+"&"+nextPage, null);			
        final URL url = uri.toURL();
        final HttpURLConnection conn = ProxyServerUtil.getHTTPURLConnection(url);
        conn.setRequestProperty("Authorization", accessToken);
        conn.setRequestProperty("Accept","application/json");

        final BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        final StringBuffer strBuffer = new StringBuffer();        
        String readLine;
            while ((readLine = bufReader.readLine()) != null) {
                strBuffer.append(readLine);
            }
        final String responseStr = strBuffer.toString();
        object.put(new JSONObject(responseStr));
        if(new JSONObject(responseStr).has("odata.nextLink")) {
            AzureADUtil.getNextUserObjects(object, accessToken, userGroup);
        }
        return object;
	}

        /**
         * Does the same paging for the full group list: it takes the skiptoken from the last
         * page's odata.nextLink, fetches the next page of /groups and recurses until no link is
         * left.
         */
        public static JSONArray getNextUserGroupObjects(JSONArray object, String accessToken) throws Exception {
    	int objLen = object.length();
    	final JSONObject jsonObj = object.getJSONObject(objLen-1);
    	String nextPage = jsonObj.getString("odata.nextLink");
    	nextPage = nextPage.substring(nextPage.indexOf("$skiptoken"));
    	final URI uri = new URI(PROTOCOL, HOST, "/myorganization"+"/groups",APIVERSION+"&"+nextPage, null);			
        final URL url = uri.toURL();
        final HttpURLConnection con = ProxyServerUtil.getHTTPURLConnection(url);
        con.setRequestProperty("Authorization", accessToken);
        con.setRequestProperty("Accept","application/json");
        final BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
        StringBuffer buffer = new StringBuffer();			
        String line;
            while ((line = reader.readLine()) != null) {
                    buffer.append(line);
            }
        final String response = buffer.toString();
        object.put(new JSONObject(response));
        
        if(new JSONObject(response).has("odata.nextLink")) {
            AzureADUtil.getNextUserGroupObjects(object, accessToken);
        }
        return object;
        
    }
        
    /**
     * Checks by principal name against the Azure AD Graph users path, through the overload below
     * with no custom URL.
     */
    public static boolean disableUsersDeletedFromAzureAD(String userPrincipalName, String accessToken) throws Exception {
    	return AzureADUtil.disableUsersDeletedFromAzureAD(null,userPrincipalName, accessToken);
    }    
    
    /**
     * Despite its name, this only checks whether the user can still be read, and callers do the
     * disabling. It returns true when the GET completes. Any exception, including the IOException
     * that HttpURLConnection raises on an error status such as 404, gives false, which callers
     * take to mean the user is gone. With customURL set, the URL-encoded principal name is
     * appended directly to it; otherwise an Azure AD Graph users path is built.
     */
    public static boolean disableUsersDeletedFromAzureAD(String customURL, String userPrincipalName, String accessToken) throws Exception {
    	try {
    		URL url = null;
    		if(customURL != null) {
				url = new URL(customURL + PasstrixliteUtil.encodeURL(userPrincipalName));	
				HttpURLConnection con = ProxyServerUtil.getHTTPURLConnection(url);
				
				con.setRequestProperty("Authorization", accessToken);
				con.setRequestProperty("Accept","application/json");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer buffer = new StringBuffer();			
                String line;
                while ((line = reader.readLine()) != null) {
                	buffer.append(line);
                }
                String response = buffer.toString();
                return true;
    		
    		} else {
                final URI uri = new URI(PROTOCOL, HOST, "/myorganization"+"/users/"+userPrincipalName,APIVERSION, null);			
                url = uri.toURL();
                
                final HttpURLConnection con = ProxyServerUtil.getHTTPURLConnection(url);
                con.setRequestProperty("Authorization", accessToken);
                con.setRequestProperty("Accept","application/json");
                
                final BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer buffer = new StringBuffer();			
                String line;
                while ((line = reader.readLine()) != null) {
                	buffer.append(line);
                }
                final String response = buffer.toString();
                return true;
    		}
                
                
            } catch (Exception e) {
				return false;
			}
    }
    
	/**
	 * Gets an app-only token through the OAuth client-credentials grant and returns the parsed
	 * token response with status "success". The form fields are URL-encoded in insertion order,
	 * for example "grant_type=client_credentials&client_id=...". A non-200 reply is read from the
	 * error stream and thrown with its "error" field, so callers see codes such as
	 * unauthorized_client. The catch marks the JSON as failed, then rethrows with the same
	 * message.
	 */
	private static JSONObject getAppOnlyAccessToken(String client_id, String client_serect, String tenet_id ) throws Exception {
    	
    	JSONObject OAuthTokenJson = new JSONObject();
    	try {
    	String azureOauthURL = azure_oauthURL.replace("${TENET_ID}", tenet_id);
    	URL url = new URL(azureOauthURL);

    	Map<String,Object> params = new LinkedHashMap<>();
    	params.put("grant_type", "client_credentials");
    	params.put("client_id", client_id);
    	params.put("client_secret", client_serect);
    	params.put("scope", scope);

    	StringBuilder postData = new StringBuilder();
    	for (Map.Entry<String,Object> param : params.entrySet()) {
    	    if (postData.length() != 0) postData.append('&');
    	    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
    	    postData.append('=');
    	    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
    	}
    	byte[] postDataBytes = postData.toString().getBytes("UTF-8");

    	HttpURLConnection conn = ProxyServerUtil.getHTTPURLConnection(url);
    	conn.setRequestMethod("POST");
    	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    	conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
    	conn.setDoOutput(true);
    	conn.getOutputStream().write(postDataBytes);

    	// The status is checked before reading because HttpURLConnection's input stream throws on
    	// error statuses, while the error stream carries the JSON error body.
    	int reponseCode= conn.getResponseCode();
    	BufferedReader in;
    	if(reponseCode != 200) {
    		in = new BufferedReader( new InputStreamReader(conn.getErrorStream(),"UTF-8"));
    	} else {
    		in = new BufferedReader( new InputStreamReader(conn.getInputStream(),"UTF-8"));
    	}
    	
    	StringBuilder stringBuilder = new StringBuilder();
    	int currData;
	    while ((currData = in.read()) >= 0) {
	        stringBuilder.append((char) currData);
	    }
        
	    String response = stringBuilder.toString();
	    OAuthTokenJson = new JSONObject(response);
	    if(reponseCode != 200) {
	    	throw new Exception(OAuthTokenJson.getString("error"));
	    }
	    OAuthTokenJson.put("reponseCode",reponseCode);
	    OAuthTokenJson.put("status", "success");
    }catch (Exception e) {
    	OAuthTokenJson.put("status","failed");
    	if(e.toString().contains("UnknownHostException")){
    		OAuthTokenJson.put("error", "Could not establish connection with Azure. Please check your network settings.");
    	}else{
    		OAuthTokenJson.put("error", e.getLocalizedMessage());
    	}
    	e.printStackTrace();
    	throw new Exception(e.getMessage());
	}
		return OAuthTokenJson;
    }
    
    public static JSONObject importUsersUsingAppOnlyToken(String domain, String userName, String passWord, String clientId, String[] users, String[] userGroups, String importType, int serverPort, long days, long hours, long mins, Long userId, boolean isSchedule, String loginName, String ipAddress, String tenantId, String clientSecret, boolean authByUserToken, long resId, long accId, Iterator<AzureImportProperties> listOfAzureImportProperties) {
        
    	JSONObject output = new JSONObject();
        try {
        	
        	String accessToken = null;
        	try {
        		// A non-null tenantId means manual credentials; otherwise the client id, tenant id
        		// and secret come from the stored resource and its account's password, and both
        		// ids must be non-zero for a token to be requested.
        		if(tenantId != null){
        			accessToken =  AzureADUtil.getAppOnlyAccessToken(clientId, clientSecret, tenantId).getString("access_token");
        		}
        		else{
        			String resClientId = null; 
                String resTenantId = null;
                String resClientSecret = null;
                
                if (resId != 0 && accId != 0) {
	                Long passwdId = PersistenceHandler.getPasswordId(accId);
	                if(passwdId != null){
	                	resClientSecret = PersistenceHandler.getPassword(passwdId);
	                }
	                resClientId = ResourceUtils.getClientId(resId);
	                resTenantId = ResourceUtils.getTenantId(resId);
	                accessToken =  AzureADUtil.getAppOnlyAccessToken(resClientId, resClientSecret, resTenantId).getString("access_token");
                }
        	    }
        	} catch (final Exception exception) {
              	 // The same substring-to-reason mapping as the user-credential path, applied to
              	 // the OAuth error code that getAppOnlyAccessToken throws.
              	 String message = exception.getMessage();
              	 if (message.indexOf("unauthorized_client")!= -1) {
                      output.put("result", "failure");
                      output.put("reason", I18NUserUtil.getMsg("java.AzureADUtil.Invalid_client_id"));
                      return output;
              	} else if (message.indexOf("invalid_grant") != -1) {
                      output.put("result", "failure");
                      output.put("reason", I18NUserUtil.getMsg("login.secondlogin.Invalid_User_Name__Password"));
                      return output;
              	} else if (message.indexOf("invalid_request") != -1) {
                      output.put("result", "failure");
                      output.put("reason", I18NUserUtil.getMsg("jsp.admin.activedirectory.ImportFromAD.Enter_valid_domain_name"));
                      return output;
              	} else if (message.indexOf("user_password_expired") != -1) {
                      output.put("result", "failure");
                      output.put("reason", I18NUserUtil.getMsg("java.AzureADUtil.User_password_expired"));
                      return output;
              	} else {
                      output.put("result", "failure");
                      output.put("reason", I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred"));
                      return output;	
              	}
              }
        	    
        	if ("users".equals(importType)) {
                    AzureImportProperties currentAzureImportProperties = listOfAzureImportProperties.hasNext() ? listOfAzureImportProperties.next() : AzureImportProperties.getDefaultAzureImportProperties(userId);
                    output.put("importType", PasstrixliteUtil.encodeJavaScript(importType));
                        
                    final ArrayList<String> successUsers = new ArrayList<String>();
                    final ArrayList<String> existUser = new ArrayList<String>();
                    final ArrayList<String> failUsers = new ArrayList<String>();
                    Long azureId = AzureADUtil.getAzureId(domain);
                    
                    if(azureId != null){
                        updateAzureInfo(azureId, clientId, userName, passWord, tenantId, clientSecret, authByUserToken, resId, accId);
                    }else{
                        azureId = addAzureInfo(clientId, userName, passWord, domain, tenantId, clientSecret, authByUserToken, resId, accId);
                    }
                    
                    for(String user: users){
                        if(!user.trim().endsWith("@"+domain)){
                            user = user.trim() + "@" + domain;
                        }
                        
                        // $select limits the reply to the fields addUser reads. The principal
                        // name's quotes are doubled for OData and then URL-encoded, and "+" stands
                        // for the spaces around eq.
                        String userURL = "https://graph.microsoft.com/v1.0/users"+"?$select=givenName,surname,userPrincipalName,city,department,mail,mobilePhone&$filter=userPrincipalName+eq+'"+PasstrixliteUtil.encodeURL(user.replace("'", "''"))+"'";
                        
                        // The result is an array of pages, each with a "value" array, so the loops
                        // below walk pages and then entries.
                        JSONArray usersObjArray = AzureADUtil.getAPIWithAppOnly(accessToken, userURL);
                        
                        for(int l = 0; l < usersObjArray.length(); l++) {
                            
                            final JSONArray usersObj = usersObjArray.getJSONObject(l).getJSONArray("value");
                            for (int i = 0; i < usersObj.length(); ++i) {
                                final JSONObject userObj = usersObj.getJSONObject(i);
                                if(!userObj.getString("userPrincipalName").equalsIgnoreCase(user)){
                                	continue;
                                }
                                final String result = AzureADUtil.addUser(userObj, serverPort, null,  null, azureId, loginName, ipAddress, isSchedule, currentAzureImportProperties);
                                String firstName = userObj.has("givenName") ? (String.valueOf(userObj.get("givenName"))) : "";
                                firstName = "null".equals(firstName) ? "" : firstName;
                                String lastName = userObj.has("surname") ? (String.valueOf(userObj.get("surname"))) : "";
                                lastName = "null".equals(lastName) ? "" : lastName;
                                
                                if ("success".equals(result)) {
                                    successUsers.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                } else if ("User already exists".equals(result)) {
                            	    existUser.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                } else {
                                    failUsers.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                }
                                break;
                            }
                        }
                        
                    }
                    
                    output.put("result", "success");
                    output.put("successUsers", successUsers);
                    output.put("existsUsers", existUser);
                    output.put("failureUsers", failUsers);
            } else if ("usergroups".equals(importType)) {
                        
                    AzureImportProperties currentAzureImportProperties = listOfAzureImportProperties.hasNext() ? listOfAzureImportProperties.next() : AzureImportProperties.getDefaultAzureImportProperties(userId);
                    long successUserCount = 0;
                    long existsUserCount = 0;
                    final ArrayList<String> failUsers = new ArrayList<String>();

                    output.put("importtype", PasstrixliteUtil.encodeJavaScript(importType));
                    final ArrayList<JSONObject> userGroupsList=new ArrayList<JSONObject>();
                                    
                    Long azureId = AzureADUtil.getAzureId(domain);
                    if(azureId != null){
                         updateAzureInfo(azureId, clientId, userName, passWord, tenantId, clientSecret, authByUserToken, resId, accId);
                    }else{
                         azureId = addAzureInfo(clientId, userName, passWord, domain, tenantId, clientSecret, authByUserToken, resId, accId);
                    }

                    for (final String userGroup2 : userGroups){
                        
                            final JSONObject userGroup = new JSONObject();
                            final ArrayList<String> usersList = new ArrayList<String>();
                            
                            // The group is found by display name, with the same quote doubling and
                            // URL encoding as the user filter.
                            String getGroupUrl = "https://graph.microsoft.com/v1.0/groups?$filter=displayName+eq+'"+PasstrixliteUtil.encodeURL(userGroup2.trim().replace("'", "''"))+"'";
                            
                    		JSONArray usersGroupsObject = AzureADUtil.getAPIWithAppOnly(accessToken, getGroupUrl);
                    		
                    		 for(int li = 0; li < usersGroupsObject.length(); li++) {
                    			 final JSONArray usersGroupsObj = usersGroupsObject.getJSONObject(li).getJSONArray("value");
                                 for (int j = 0; j < usersGroupsObj.length(); ++j) {
                                	 userGroup.put("groupName", PasstrixliteUtil.encodeHTML(userGroup2));
                                	 final JSONObject userGroupObj = usersGroupsObj.getJSONObject(j);
                                	 // Microsoft Graph names the object identifier "id"; it is
                                	 // used both for the members request and as the GROUPID key of
                                	 // the sync record.
                                	 final String objId = String.valueOf(userGroupObj.get("id"));
                                	 String description = String.valueOf(userGroupObj.get("description"));
                                	 if(ClientUtil.isWhiteListed(description) || ClientUtil.isBlackListed(description)){
                                		 description = null;
                                     }
                                	 
                                	 // Only the fields addUser reads are selected for members;
                                	 // every page is fetched before the loop below starts.
                                	 String groupMemberUrl = "https://graph.microsoft.com/v1.0/groups/"+objId+"/members"+ "?$select=givenName,surname,userPrincipalName,city,department,mail,mobilePhone";
                                     JSONArray groupMemberObject = AzureADUtil.getAPIWithAppOnly(accessToken, groupMemberUrl);
                            
                                     for(int limit = 0; limit < groupMemberObject.length(); limit++) {
                                         final JSONArray usersArray = groupMemberObject.getJSONObject(limit).getJSONArray("value");    			
                                         for (int k = 0; k < usersArray.length(); ++k) {
                                            final JSONObject userObj = usersArray.getJSONObject(k);
                                            final String result = AzureADUtil.addUser(userObj, serverPort, userGroup2, description, azureId, loginName, ipAddress, isSchedule, currentAzureImportProperties);
                                            String firstName = userObj.has("givenName") ? (String.valueOf(userObj.get("givenName"))) : "";
                                            firstName = "null".equals(firstName) ? "" : firstName;
                                            String lastName = userObj.has("surname") ? (String.valueOf(userObj.get("surname"))) : "";
                                            lastName = "null".equals(lastName) ?"" : lastName;
                                            
                                            if ("success".equals(result)) {
                                                successUserCount++;
                                                usersList.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                            } else if ("User already exists".equals(result)) {
                                                existsUserCount++;
                                                usersList.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                            } else {
                                                failUsers.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                            }
                                        }   
                                     }
                                        
                                    // As in the user-credential path, only interactive runs create
                                    // or refresh the sync record and its schedule.
                                    if(!isSchedule) {
                                        final Long syncId = AzureADUtil.getAzureSyncId(objId);
                                        if(syncId != null){
                                            AzureADUtil.updateSyncDetails(syncId, days, hours, mins, userId, currentAzureImportProperties);
                                            AzureADUtil.createSyncSchedule(days, hours, mins, syncId, userId, userGroup2);
                                        } else {
                                               final Long newSyncId = AzureADUtil.addSyncDetails(azureId, userGroup2, objId, days, hours, mins, userId, currentAzureImportProperties);
                                               AzureADUtil.createSyncSchedule(days, hours, mins, newSyncId, userId, userGroup2);
                                        }
                                    }
                                    userGroup.put("usersList", usersList);
                                    userGroupsList.add(userGroup);
                                 }
                               }
                   }
                    
                    output.put("result", "success");
                    output.put("successCount", successUserCount);
                    output.put("existsCount", existsUserCount);
                    output.put("userGroups", userGroupsList);
                    output.put("failedUsers", failUsers);
                        
            } else if ("all".equals(importType)) {
            	
            	// Lists every group page by page; as in the other listing mode, nothing is saved
            	// and no "result" key is added.
            	String getGroupUrl = "https://graph.microsoft.com/v1.0/groups";
				
				JSONArray usersGroupsObject = AzureADUtil.getAPIWithAppOnly(accessToken, getGroupUrl);
				
				 for(int li = 0; li < usersGroupsObject.length(); li++) {
					 final JSONArray groupObj = usersGroupsObject.getJSONObject(li).getJSONArray("value"); 
	                 for (int k = 0; k < groupObj.length(); ++k) {
	                   final JSONObject userGroupObj = groupObj.getJSONObject(k);
	                   final String objId = String.valueOf(userGroupObj.get("id"));
	                   final String displayName = String.valueOf(userGroupObj.get("displayName"));
	                   if(ClientUtil.isWhiteListed(displayName) || ClientUtil.isBlackListed(displayName)){
	                	   continue;
	                   }
	                   output.put(PasstrixliteUtil.encodeHTML(objId), PasstrixliteUtil.encodeHTML(displayName));
	               }  
			    }  
            } else {
                        long successUserCount = 0;
                        long existsUserCount = 0;
                        final ArrayList<String> failUsers = new ArrayList<String>();

                        output.put("importtype", PasstrixliteUtil.encodeJavaScript(importType));
                        final ArrayList<JSONObject> userGroupsList = new ArrayList<JSONObject>();

                        Long azureId = AzureADUtil.getAzureId(domain);
                        // Recipients for the disabled-user notice are found the same way as in the
                        // user-credential path: holders of the User_Import_AzureAD feature role
                        // and their contact emails.
                        Map<Long, String[]> authUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Import_AzureAD").roleName);
                        String[] toAddress = new String[authUsers.size()];
                        int index=0;
                        SelectQueryImpl queryImp = new SelectQueryImpl(new Table("AaaUserContactInfo"));
                        queryImp.addJoin(new Join("AaaUserContactInfo","AaaContactInfo",new String[] {"CONTACTINFO_ID"},new String[] {"CONTACTINFO_ID"},2));
                        Criteria criteria = new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), authUsers.keySet().toArray(new Long[0]), 8);
                        queryImp.setCriteria(criteria);
                        queryImp.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
                        queryImp.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
                        DataObject retrievedUsersDo = PersistenceHandler.persistence.get(queryImp);
                        if(!retrievedUsersDo.isEmpty()) {
                            Iterator itr = retrievedUsersDo.getRows("AaaContactInfo");
                            Row temp = null;
                            while(itr.hasNext()) {
                                temp = (Row) itr.next();
                                toAddress[index] = (String) temp.get("EMAILID");
                                index=index+1;
                            }
                        }
                        String subject = I18NUserUtil.getMsg("java.user.disabled_user_mail_subject");
                        String message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content");
    
                        if(MSPUtil.isMSPEnabled) {
		            String orgName = "";
	                    Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                            Criteria crit = new Criteria(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId,
			    0);
			    DataObject orgNameDob = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", crit);
			    if (orgNameDob.containsTable("Ptrx_OrganizationDetails")) {
                                orgName = (String) orgNameDob.getFirstValue("Ptrx_OrganizationDetails",
                                                            "ORGANIZATIONNAME");
			    }
		            message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content_org",
				    new String[] { orgName });
		
                        }
                        if(azureId != null){
                            updateAzureInfo(azureId, clientId, userName, passWord, tenantId, clientSecret, authByUserToken, resId, accId);
                        }else{
                            azureId = addAzureInfo(clientId, userName, passWord, domain, tenantId, clientSecret, authByUserToken, resId, accId);
                        }
						
                        for (final String userGroup2 : userGroups) {
                        	AzureImportProperties currentAzureImportProperties = listOfAzureImportProperties.hasNext() ? listOfAzureImportProperties.next() : AzureImportProperties.getDefaultAzureImportProperties(userId);
                            final JSONObject userGroup = new JSONObject();
                            final ArrayList<String> usersList = new ArrayList<String>();
                            
                            // The group is fetched by object id through a direct connection, not
                            // getAPIWithAppOnly, because the reply is a single object rather than
                            // a paged list.
                            String getGroupUrl = "https://graph.microsoft.com/v1.0/groups/"+userGroup2;
                            final URL grpNameUrl = new URL(getGroupUrl);
                            final HttpURLConnection con = ProxyServerUtil.getHTTPURLConnection(grpNameUrl);
                            con.setRequestProperty("Authorization", accessToken);
                            con.setRequestProperty("Accept","application/json"); 
                            final BufferedReader buffReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            StringBuffer buffer = new StringBuffer();           
                            String read;
                            while ((read = buffReader.readLine()) != null) {
                                buffer.append(read);
                            }
                            final String response = buffer.toString();
                            final JSONObject responseObj = new JSONObject(response);
                            final String groupName = String.valueOf(responseObj.get("displayName"));
								
                            if(ClientUtil.isWhiteListed(groupName) || ClientUtil.isBlackListed(groupName)){
                                 continue;
                            }
								
                            userGroup.put("groupName", PasstrixliteUtil.encodeHTML(groupName));
                            String description = String.valueOf(responseObj.get("description"));							
                            if(ClientUtil.isWhiteListed(description) || ClientUtil.isBlackListed(description)){
                                 description = null;
                            }
              
                            String getGroupUrlMember = "https://graph.microsoft.com/v1.0/groups/"+userGroup2+"/members"+ "?$select=givenName,surname,userPrincipalName,city,department,mail,mobilePhone";
                            
                            // All member pages are gathered before processing, so the
                            // removed-member check below runs once, after every current member has
                            // been struck from userList.
                            JSONArray usersObjArray = AzureADUtil.getAPIWithAppOnly(accessToken, getGroupUrlMember);
                        
                            ArrayList userList = new ArrayList();
                            // In scheduled runs, the local group's members are cleared first and
                            // their names kept, so that names not re-added below are the ones to
                            // check in Azure.
                            if(isSchedule) {
                                Long grpId = PersistenceHandler.getUserGroupId(groupName);
                                if(grpId != null) {
                                	userList = PersistenceHandler.deleteUserGroupMembers(grpId.toString());
                                }
                            }
                            boolean isNewUserDeleted = false;
							
                                for(int j = 0; j < usersObjArray.length(); j++) {
                                    final JSONArray usersArray = usersObjArray.getJSONObject(j).getJSONArray("value");    			
                                    for (int k = 0; k < usersArray.length(); ++k) {
                                        final JSONObject userObj = usersArray.getJSONObject(k);
                                        final String result = AzureADUtil.addUser(userObj, serverPort, groupName, description, azureId, loginName, ipAddress, isSchedule, currentAzureImportProperties);    
                                        String firstName = userObj.has("givenName") ? (String.valueOf(userObj.get("givenName"))) : "";
                                        firstName = "null".equals(firstName) ? "" : firstName;
                                        String lastName = userObj.has("surname") ? (String.valueOf(userObj.get("surname"))) : "";
                                        lastName = "null".equals(lastName) ? "" : lastName;
                                        String userPrincipalName = userObj.has("userPrincipalName") ? (String.valueOf(userObj.get("userPrincipalName"))) : "";
                                        if(userList.contains(userPrincipalName)) {
                                              userList.remove(userPrincipalName);
                                        }
                                        
                                        if ("success".equals(result)) {
                                            successUserCount++;
                                            usersList.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                        } else if ("User already exists".equals(result)) {
                                            existsUserCount++;
                                            usersList.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                        } else {
                                            failUsers.add(PasstrixliteUtil.encodeHTML(firstName+" "+lastName));
                                        }
                                    }
                                }
                                // With microsoft.userimport.lock set to "true", which is the
                                // default, each leftover name is looked up in Microsoft Graph.
                                // With any other value every name counts as available, and nobody
                                // is disabled.
                                for(int k = 0; k < userList.size(); k++) {
                                	boolean isUserAvailable = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("microsoft.userimport.lock", "true"))
                                						? AzureADUtil.disableUsersDeletedFromAzureAD("https://graph.microsoft.com/v1.0/users/" ,(String)userList.get(k), accessToken)
                                						:true;
                                	if(!isUserAvailable) {
                                		long orgID = new Long(MSPUtil.getOrgIdFromThreadLocal());
                                		long deletedUserId = MSPUtil.getUserId((String)userList.get(k), orgID);
                                		if(!UserUtils.isDisabledUser(deletedUserId)) {
                                			UserUtils.updateUserStatus(deletedUserId, false, new Long(-1));
                                			String reason = I18NUserUtil.getMsg("java.user.azureAD_user_disabled_reason");
                                			isNewUserDeleted = true;
                                			PersistenceHandler.userAudit((String) userList.get(k), loginName, ipAddress, AuditConstants.userLoginDisabled, reason);
                                		}
                                	}
                                }
                            
                            
                            if(isNewUserDeleted){
                                ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
                            }
							
                            if(!isSchedule) {
                            	final Long syncId = AzureADUtil.getAzureSyncId(userGroup2);
                                if(syncId != null) {
                                   AzureADUtil.updateSyncDetails(syncId, days, hours, mins, userId, currentAzureImportProperties);
                                   AzureADUtil.createSyncSchedule(days, hours, mins, syncId, userId, groupName);
                                } else {
                                     final Long newSyncId = AzureADUtil.addSyncDetails(azureId, groupName, userGroup2, days, hours, mins, userId, currentAzureImportProperties);
                                     AzureADUtil.createSyncSchedule(days, hours, mins, newSyncId, userId, groupName);
                                }
                            }
                            userGroup.put("usersList", usersList);
                            userGroupsList.add(userGroup);
                          }

                        output.put("result", "success");
                        output.put("successCount", successUserCount);
                        output.put("existsCount", existsUserCount);
                        output.put("userGroups", userGroupsList);
                        output.put("failedUsers", failUsers);
                }
        } catch (final Exception e) {
              output.put("result", "failure");
              try {
                  output.put("reason", I18NUserUtil.getMsg("java.AzureADUtil.Exception_Occured_while_user_import"));
              } catch (Exception ex) {
                   ex.printStackTrace();
              }
              e.printStackTrace();
        }
        return output;
	}

      private static JSONArray getAPIWithAppOnly(String accessToken, String apiURL) throws Exception {
    	  try
          {
    	  URL url =  new URL(apiURL);
    	  HttpURLConnection con = ProxyServerUtil.getHTTPURLConnection(url);
    	  con.setRequestProperty("Authorization", accessToken);
          con.setRequestProperty("Accept","application/json");
          final BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
          StringBuffer buffer = new StringBuffer();			
          String line;
          while ((line = reader.readLine()) != null) {
          	buffer.append(line);
          }
          final String response = buffer.toString();
    	  JSONArray usersObjArray = new JSONArray().put(new JSONObject(response));
          if(new JSONObject(response).has("@odata.nextLink")) {
          	usersObjArray = AzureADUtil.getAPIWithAppOnlyNextLink(usersObjArray, accessToken, apiURL);
          }
          
          return usersObjArray;
          }
          catch(Exception ex)
          {
        	  throw new Exception(ex.getMessage());
          }
      }
      

      private static JSONArray getAPIWithAppOnlyNextLink(JSONArray object, String accessToken, String apiURL ) throws Exception {
        	int objLen = object.length();
        	final JSONObject jsonObj = object.getJSONObject(objLen-1);
        	String nextPage = jsonObj.getString("@odata.nextLink");
        	nextPage = nextPage.substring(nextPage.indexOf("$skiptoken"));
        	String uri = null;
        	if(apiURL.contains("?")) {
        		uri = apiURL+"&"+nextPage;
        	} else {
        		uri = apiURL+"?"+nextPage;
        	}
        	
            URL url = new URL(uri);
            final HttpURLConnection con = ProxyServerUtil.getHTTPURLConnection(url);
            con.setRequestProperty("Authorization", accessToken);
            con.setRequestProperty("Accept","application/json");
            final BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuffer buffer = new StringBuffer();			
            String line;
                while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                }
            final String responseStr = buffer.toString();
            object.put(new JSONObject(responseStr));
            if(new JSONObject(responseStr).has("@odata.nextLink")) {
                AzureADUtil.getAPIWithAppOnlyNextLink(object, accessToken, apiURL);
            }
            return object;
            
        }
    
    /**
     * Updates a domain's connection settings from an API request. A non-empty tenantId selects
     * manual mode, which stores tenant and client id, replaces the secret only when a non-blank
     * one is sent, and zeroes the resource and account ids. Otherwise the tenant, client and
     * secret are cleared and the resource and account ids are stored. A non-blank domainName is
     * stored upper-cased, so "corp.local" becomes "CORP.LOCAL".
     */
    public static void updateAzureAdInfo(final JSONObject requestJson, final JSONObject responseJson) {
        final long azureId = requestJson.optLong("azureAdId");
        final String tenantId = requestJson.optString("tenantId");
        final String domainName = requestJson.optString("domainName");
        final String clientId = requestJson.optString("clientId");
        final String clientSecret = requestJson.optString("clientSecret");
        final long resourceId = requestJson.optLong("resourceId");
        final long accountId = requestJson.optLong("accountId");
        // optString returns an empty string for a missing key, so a request without tenantId is
        // treated as resource mode.
        final boolean isManualInput = !tenantId.isEmpty();
        try {
            final UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AzureADInfo");
            final Column column = new Column("Ptrx_AzureADInfo", "AzureAD_ID");
            final Criteria criteria = new Criteria(column, azureId, 0);
            updateQuery.setCriteria(criteria);
            if (requestJson.has("domainName") && !domainName.trim().isEmpty()) {
                updateQuery.setUpdateColumn("DOMAIN", (Object) domainName.toUpperCase());
            }
            if (isManualInput) {
                updateQuery.setUpdateColumn("TENEANTID", (Object) tenantId);
                updateQuery.setUpdateColumn("CLIENTID", (Object) clientId);
                if (clientSecret != null && !clientSecret.trim().isEmpty()) {
                    updateQuery.setUpdateColumn("APPCLIENTSECRET", (Object) PasstrixCryptoUtil.encrypt(clientSecret));
                }
                updateQuery.setUpdateColumn("RESOURCEID", (Object) 0);
                updateQuery.setUpdateColumn("ACCOUNTID", (Object) 0);
            }
            else {
                updateQuery.setUpdateColumn("TENEANTID", (Object) null);
                updateQuery.setUpdateColumn("CLIENTID", (Object) null);
                updateQuery.setUpdateColumn("APPCLIENTSECRET", (Object) null);
                updateQuery.setUpdateColumn("RESOURCEID", (Object) resourceId);
                updateQuery.setUpdateColumn("ACCOUNTID", (Object) accountId);
            }
            PersistenceHandler.persistence.update(updateQuery);
            AzureADAPIHelper.loadSuccessData(responseJson, "", null);
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("Update azure ad domain info failed due to, error: " + exception);
            AzureADAPIHelper.loadErrorData(responseJson, "");
        }
    }
    
    /**
     * Reads the domain name stored at the time of the call, so calling it after updateAzureAdInfo
     * records the updated name in the modified-domain audit.
     */
    public static void updateAzureAdDomainChangeAudit(final HttpServletRequest request, final JSONObject requestJson, final JSONObject responseJson) {
        try {
            final String domainName = PersistenceHandler.getObjects("Ptrx_AzureADInfo", "AzureAD_ID", requestJson.getLong("azureAdId")).getFirstRow("Ptrx_AzureADInfo").getString("DOMAIN");
            final String userName = PasstrixliteUtil.getUserName(request);
            final String ipAddress = ClientUtil.getRemoteHost(request);
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.admin.azureAd.Azure_AD_Domain_Info", new String[] { domainName }), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.domianDetailsModified);
            AzureADAPIHelper.loadSuccessData(responseJson, "", null);
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("Audit not recorded for azure ad domain info update, error: " + exception.getMessage());
            AzureADAPIHelper.loadErrorData(responseJson, "");
        }
    }
    
    /**
     * Collects the shared resources whose sync type is "azureapp" (compared ignoring case) as id
     * and name pairs. The loop runs over the table size divided by four, so a table of 12 entries
     * reads resId0 to resId2 and resName0 to resName2. On error the entries gathered so far are
     * returned.
     */
    public static JSONArray getSharedAzureResourceOfUser(final long userId) {
        final JSONArray azureAppResources = new JSONArray();
        try {
            final Hashtable sharedResources = PMPNotificationUtils.getSharedResourceName(Long.valueOf(userId), null);
            final int sharedResourcesSize = sharedResources.size();
            for (int j = 0; j < sharedResourcesSize / 4; ++j) {
                final long resourceId = (Long)sharedResources.get("resId" + j);
                final String resourceName = (String)sharedResources.get("resName" + j);
                final String syncType = PersistenceHandler.getSyncType(resourceId);
                if ("azureapp".equalsIgnoreCase(syncType)) {
                    final JSONObject azureAppResource = new JSONObject();
                    azureAppResource.put("resourceId", resourceId);
                    azureAppResource.put("resourceName", (Object) resourceName);
                    azureAppResources.put((Object) azureAppResource);
                }
            }
            return azureAppResources;
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("fetching of azureapp resource failed, " + exception);
            return azureAppResources;
        }
    }
    
    /**
     * Lists the user's accounts on one resource. The loop runs over the table size divided by
     * three, so 9 entries read accName0 to accName2 and accId0 to accId2; an error returns what
     * was gathered so far.
     */
    public static JSONArray getAzureResourceAccounts(final long userId, final long azureResourceId) {
        final JSONArray accounts = new JSONArray();
        try {
            final Hashtable accountList = PMPReportUtils.getUserResAccDetails(userId, azureResourceId);
            for (int accountListSize = accountList.size() / 3, i = 0; i < accountListSize; ++i) {
                final String accountName = (String)accountList.get("accName" + i);
                final Long accountId = (Long)accountList.get("accId" + i);
                final JSONObject account = new JSONObject();
                account.put("accountId", accountId);
                account.put("accountName", accountName);
                accounts.put(account);
            }
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("fetching of azureapp account failed, " + exception);
        }
        return accounts;
    }
    
    /**
     * Returns 1 when per-user languages are not allowed or the user name cannot be read; otherwise
     * the user's stored language id is parsed, and a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public static long getDefaultLanguageId(final Long userId) {
        if (!I18NUtil.isLanguageAllowed) {
            return 1L;
        }
        String userName = null;
        try {
            userName = PMPUtils.getUserName(userId);
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("fetching username to find user's default language failed, so returning 1 (english)" + exception);
            return 1L;
        }
        final Long defaultLanguageId = Long.parseLong(I18NUtil.getLanguageId(userName));
        return defaultLanguageId;
    }
    
    /**
     * Lists each supported locale as a key and display-name pair, or an empty array when per-user
     * languages are not allowed; azureAdLanguageIdChecker uses these keys as the set of valid ids.
     */
    public static JSONArray getAzureLanguages() {
        final JSONArray languages = new JSONArray();
        try {
            if (I18NUtil.isLanguageAllowed) {
                final Map<Long, Locale> allLanguages = I18NUtil.getSupportedLocaleMap();
                for (final Map.Entry<Long, Locale> lang : allLanguages.entrySet()) {
                    final JSONObject langJson = new JSONObject();
                    final long langKey = (long)lang.getKey();
                    final String langName = I18NUtil.getLanguage(lang.getValue().getLanguage());
                    langJson.put("key", langKey);
                    langJson.put("value", (Object) langName);
                    languages.put((Object) langJson);
                }
            }
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("fetching of languages for azureAd is failed, " + exception);
        }
        return languages;
    }
    
    /**
     * The default role for imported users, used whenever a role id is missing or not currently
     * offered.
     */
    public static long getDefaultRoleId() {
        return RoleUtil.getUserDefaultRoleId();
    }
    
    public static long getDefaultRoleId(final long userId) {
        return RoleUtil.getUserDefaultRoleId();
    }
    
    /**
     * Lists the roles an import may assign. Administrator roles, the second map, are listed only
     * while free admin license slots remain. User roles, the first map, leave out connection-type
     * roles unless the PAM edition allows more than zero connection users. Because the role
     * checkers validate against this list, an admin role id falls back to the default once admin
     * slots run out.
     */
    public static JSONArray getAzureRoles() {
        final JSONArray allRoles = new JSONArray();
        try {
            final List<Map<Long, String[]>> roles = RoleUtil.getUserRoleNames();
            final HashMap<Long, Boolean> connectionTypeUserMap = AMPPMPIntegUtil.isConnectionTypeRoleMap();
            // Outside the PAM edition the allowance is 0, so connection-type user roles are always
            // hidden there.
            final Long connectionUserCount = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getAllowedConnectionUserCount() : 0L;
            final boolean showConnectionTypeUser = connectionUserCount != null && connectionUserCount > 0L;
            if (PMPLicenseUtil.getAvailableAdminCount() > 0L && !roles.get(1).isEmpty()) {
                final Iterator iterator = roles.get(1).entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<Long, String[]> role = (Map.Entry)iterator.next();
                    final JSONObject objJson = new JSONObject();
                    final long roleKey = (long)role.getKey();
                    final String[] roleName = role.getValue();
                    objJson.put("key", roleKey);
                    objJson.put("value", (Object) roleName[0]);
                    objJson.put("group", (Object)I18NUserUtil.getMsg("java.role.type.administrator"));
                    allRoles.put((Object) objJson);
                }
            }
            if (!roles.get(0).isEmpty()) {
                final Iterator iterator = roles.get(0).entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<Long, String[]> role = (Map.Entry)iterator.next();
                    final long roleKey2 = (long)role.getKey();
                    if (!showConnectionTypeUser && connectionTypeUserMap.containsKey(roleKey2)) {
                        continue;
                    }
                    final JSONObject objJson2 = new JSONObject();
                    final String[] roleName2 = role.getValue();
                    objJson2.put("key", roleKey2);
                    objJson2.put("value", (Object) roleName2[0]);
                    objJson2.put("group", (Object)I18NUserUtil.getMsg("java.role.type.user"));
                    allRoles.put((Object) objJson2);
                }
            }
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("fetching of roles for azureAd is failed, " + exception);
        }
        return allRoles;
    }
    
    /**
     * Reports the global two-factor setting, and false if it cannot be read.
     */
    public static boolean getIsAzureTfaEnabled() {
        try {
            return TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("fetching of tfa status for azureAd is failed, " + exception);
            return false;
        }
    }
    
    /**
     * Bulk-updates interval and import properties on every listed sync row, with minutes always
     * stored as 0. Only the rows change here; changeAzureAdSchedulesSyncTiming rebuilds the
     * scheduler entries. A missing required key throws from getLong or getBoolean and is reported
     * as error data.
     */
    public static void updateAzureAdSchedulesDetails(final HttpServletRequest request, final JSONObject requestJson, final JSONObject responseJson) {
        final long userId = PersistenceHandler.getUserId(request);
        try {
            final UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AzureADSyncDetails");
            final Column column = new Column("Ptrx_AzureADSyncDetails", "SYNC_ID");
            final Criteria criteria = new Criteria(column, requestJson.getJSONArray("syncIds").toList().toArray(), 8);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("DAYS", (Object)requestJson.getLong("days"));
            updateQuery.setUpdateColumn("HOURS", (Object)requestJson.getLong("hours"));
            updateQuery.setUpdateColumn("MINS", (Object)0L);
            updateQuery.setUpdateColumn("ROLEID", (Object)requestJson.getLong("roleId"));
            updateQuery.setUpdateColumn("LANGUAGEID", (Object)requestJson.getLong("languageId"));
            updateQuery.setUpdateColumn("IS_TFA_ENABLED", (Object)requestJson.getBoolean("isTfaEnabled"));
            PersistenceHandler.persistence.update(updateQuery);
            AzureADAPIHelper.loadSuccessData(responseJson, "", null);
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("updating azureAd schedules failed due to following exception: " + exception);
            AzureADAPIHelper.loadErrorData(responseJson, "");
        }
    }
    
    /**
     * Rebuilds the schedule of each listed sync id with the requested days and hours and zero
     * minutes, taking the group name from the already-fetched rows. Ids without a row are skipped.
     * A scheduling failure stops the loop with error data, leaving earlier ids already
     * rescheduled. On success the processed ids and group names are written back into requestJson,
     * replacing the incoming syncIds.
     */
    public static void changeAzureAdSchedulesSyncTiming(final HttpServletRequest request, final JSONObject requestJson, final JSONObject responseJson) {
        final long userId = PersistenceHandler.getUserId(request);
        final JSONArray syncIds = requestJson.optJSONArray("syncIds");
        final long days = requestJson.getLong("days");
        final long hours = requestJson.getLong("hours");
        final long minutes = 0L;
        final Criteria matchSyncIds = new Criteria(new Column("Ptrx_AzureADSyncDetails", "SYNC_ID"), toLongArray(syncIds), 8);
        DataObject azureSyncTableDataObject;
        try {
            azureSyncTableDataObject = PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails", matchSyncIds);
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("update schedule failed, due to following exception, " + exception);
            AzureADAPIHelper.loadErrorData(responseJson, "");
            return;
        }
        final JSONArray updatedSyncIds = new JSONArray();
        final JSONArray updatedGroupNames = new JSONArray();
        for (int index = 0; index < syncIds.length(); ++index) {
            final long syncId = syncIds.getLong(index);
            String groupName;
            try {
                final Row azureSyncRow = azureSyncTableDataObject.getRow("Ptrx_AzureADSyncDetails", new Criteria(new Column("Ptrx_AzureADSyncDetails", "SYNC_ID"), syncId, 0));
                groupName = azureSyncRow.getString("GROUPNAME");
            }
            catch (final Exception exception) {
                AzureADUtil.log.warning(syncId + " is skipped from updating, due to following exception");
                continue;
            }
            try {
                AzureADUtil.createSyncSchedule(days, hours, minutes, syncId, userId, groupName);
            }
            catch (final Exception exception) {
                AzureADAPIHelper.loadErrorData(responseJson, "");
                return;
            }
            updatedSyncIds.put(syncId);
            updatedGroupNames.put((Object) groupName);
        }
        requestJson.put("syncIds", (Object) updatedSyncIds);
        requestJson.put("groupNames", (Object) updatedGroupNames);
        AzureADAPIHelper.loadSuccessData(responseJson, "", null);
    }
    
    /**
     * A null array gives an empty result, and optLong turns a non-numeric entry into 0.
     */
    private static long[] toLongArray(final JSONArray array) {
        if (array == null) {
            return new long[0];
        }
        final long[] arr = new long[array.length()];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = array.optLong(i);
        }
        return arr;
    }
    
    /**
     * Replays the import for each listed sync id and returns per-id results plus success and
     * failure counts; ids of -1 are ignored. Each run loads the sync row joined with its domain
     * row, decrypts the stored password and secret, revalidates role, language and two-factor
     * against current settings, and wraps the import in a task audit. It then calls the import
     * path selected by AUTHMODE as a scheduled run by SYSTEM with zero interval. Exceptions only
     * raise the failure count, and in that case the task audit is not finished.
     */
    public static JSONObject runAzureSchedules(final JSONObject request) {
        final JSONArray syncIds = request.optJSONArray("syncIds");
        final long userId = request.getLong("userId");
        final JSONObject azureSchedulesResults = new JSONObject();
        azureSchedulesResults.put("updateResults", (Object) new JSONObject());
        int totalSyncSuccess = 0;
        int totalSyncFailed = 0;
        for (int i = 0; i < syncIds.length(); ++i) {
            final long syncId = syncIds.optLong(i);
            if (syncId != -1L) {
                try {
                    final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("Ptrx_AzureADSyncDetails"));
                    selectQuery.addSelectColumn(Column.getColumn((String)null, "*"));
                    selectQuery.addJoin(new Join(Table.getTable("Ptrx_AzureADSyncDetails"), Table.getTable("Ptrx_AzureADInfo"), new Criteria(Column.getColumn("Ptrx_AzureADSyncDetails", "AZURE_ID"), Column.getColumn("Ptrx_AzureADInfo", "AzureAD_ID"), 0), 2));
                    selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AzureADSyncDetails", "SYNC_ID"), syncId, 0));
                    final DataObject azureDataObj = DataAccess.get(selectQuery);
                    final Row row = azureDataObj.getFirstRow("Ptrx_AzureADSyncDetails");
                    final String[] userGroups = { (String)row.get("GROUPID") };
                    final String groupName = (String)row.get("GROUPNAME");
                    final Row azureRow = azureDataObj.getFirstRow("Ptrx_AzureADInfo");
                    final String clientId = (String)azureRow.get("CLIENTID");
                    String userName = (String)azureRow.get("USERNAME");
                    final String domain = (String)azureRow.get("DOMAIN");
                    final String passWord = PasstrixCryptoUtil.decrypt((String)azureRow.get("PASSWORD"));
                    final String tenantId = (String)azureRow.get("TENEANTID");
                    final String clientSecret = PasstrixCryptoUtil.decrypt((String)azureRow.get("APPCLIENTSECRET"));
                    final Boolean authByUserToken = (Boolean)azureRow.get("AUTHMODE");
                    final long resId = (long)azureRow.get("RESOURCEID");
                    final long accId = (long)azureRow.get("ACCOUNTID");
                    // Stored values are passed through the checkers, so a role or language no
                    // longer offered falls back to the default, and two-factor stays off unless it
                    // is enabled globally.
                    final Long roleId = azureAdRoleIdChecker().apply(row.getLong("ROLEID").toString());
                    final Long languageId = azureAdLanguageIdChecker(userId).apply(row.getLong("LANGUAGEID").toString());
                    final Boolean isTfaEnabled = azureAdTwoFactorAuthenticationInputChecker().apply(row.getBoolean("IS_TFA_ENABLED").toString());
                    final AzureImportProperties azureImportProperties = AzureImportProperties.getBuilder().setRoleId(roleId).setLanguageId(languageId).setIsTfaEnabled(isTfaEnabled).build().orElseGet(() -> AzureImportProperties.getDefaultAzureImportProperties(userId));
                    final ArrayList<AzureImportProperties> azureImportPropertiesList = new ArrayList<AzureImportProperties>();
                    azureImportPropertiesList.add(azureImportProperties);
                    final String scheduleName = syncId + "__PMP__AzureADGroupSync";
                    final String createdByUserAuditName = PMPUtils.getUserAuditName(userId);
                    final String taskName = I18NUserUtil.getMsg("java.AzureADGroupsSyncTask.Azure_AD_User_Schedule_for_Group") + groupName + " - " + I18NUtil.getMsg("jsp.admin.ldap.Import_Now");
                    final String type = AuditConstants.azureADUserSyncSchedule;
                    final Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAuditName, type, taskName);
                    JSONObject importResult;
                    if (authByUserToken) {
                        // "importGroups" matches none of the named modes, so the import takes the
                        // group-id branch with this row's GROUPID, and isSchedule true makes it
                        // clear and re-add local members and disable users removed from Azure.
                        importResult = importUsers(domain, userName, passWord, clientId, null, userGroups, "importGroups", 7272, 0L, 0L, 0L, userId, true, "SYSTEM", "localhost", tenantId, clientSecret, authByUserToken, resId, accId, azureImportPropertiesList.iterator());
                    }
                    else {
                        importResult = importUsersUsingAppOnlyToken(domain, userName, passWord, clientId, null, userGroups, "importGroups", 7272, 0L, 0L, 0L, userId, true, "SYSTEM", "localhost", tenantId, clientSecret, authByUserToken, resId, accId, azureImportPropertiesList.iterator());
                    }
                    // Results are keyed by the sync id as a string, and success is counted only
                    // when the import's result is exactly "success".
                    azureSchedulesResults.getJSONObject("updateResults").put(String.valueOf(syncId), (Object) importResult);
                    if ("success".equals(importResult.optString("result"))) {
                        ++totalSyncSuccess;
                    }
                    else {
                        ++totalSyncFailed;
                    }
                    final String taskStatus = "success".equals(importResult.optString("result")) ? I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success") : I18NUserUtil.getMsg("java.PMPAPIConstants.Failed");
                    AuditUtils.taskAudit_Finish(taskAuditId, taskStatus, scheduleName, type, taskName);
                }
                catch (final Exception exception) {
                    ++totalSyncFailed;
                }
            }
        }
        return azureSchedulesResults.put("totalSyncSuccess", totalSyncSuccess).put("totalSyncFailed", totalSyncFailed);
    }
    
    /**
     * Returns a domain's stored connection fields without HTML encoding, with empty strings for
     * nulls, or null when the id is unknown or the read fails. Unlike getClientIdUserName, it
     * checks the resource and account ids for null before reporting them, and reports them only
     * when both are non-zero.
     */
    public static JSONObject getAzureDomainInfo(final Long azureAdId) {
        final JSONObject jsonObj = new JSONObject();
        try {
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AzureADInfo", "AzureAD_ID", azureAdId);
            if (!dataObj.containsTable("Ptrx_AzureADInfo")) {
                return null;
            }
            final Row row = dataObj.getFirstRow("Ptrx_AzureADInfo");
            final String domainName = (String)row.get("DOMAIN");
            jsonObj.put("azureAdId", azureAdId);
            jsonObj.put("domainName", (Object) domainName);
            final String clientId = (String)row.get("CLIENTID");
            if (clientId != null) {
                jsonObj.put("clientId", (Object) clientId);
            }
            else {
                jsonObj.put("clientId", (Object) "");
            }
            final String userName = (String)row.get("USERNAME");
            if (userName != null) {
                jsonObj.put("username", (Object) userName);
            }
            else {
                jsonObj.put("username", (Object) "");
            }
            final String tenantId = (String)row.get("TENEANTID");
            if (tenantId != null) {
                jsonObj.put("tenantId", (Object) tenantId);
            }
            else {
                jsonObj.put("tenantId", (Object) "");
            }
            final Object resId = row.get("RESOURCEID");
            final Object accId = row.get("ACCOUNTID");
            if (resId != null && accId != null && (long)accId != 0L && (long)resId != 0L) {
                jsonObj.put("resourceId", Long.toString((long)resId));
                jsonObj.put("accountId", Long.toString((long)accId));
            }
            else {
                jsonObj.put("resourceId", (Object) "");
                jsonObj.put("accountId", (Object) "");
            }
            return jsonObj;
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("fetching of azure ad domain details failed due to following exception " + exception);
            return null;
        }
    }
    
    /**
     * Returns the given role id only when it is in the current getAzureRoles list; null or an id
     * no longer offered gives the default user role.
     */
    private static long verifyAzureDomainRoleId(final Long roleId) {
        final long defaultRoleId = getDefaultRoleId();
        if (roleId == null) {
            return defaultRoleId;
        }
        final JSONArray availableRoles = getAzureRoles();
        final boolean isPresent = IntStream.range(0, availableRoles.length()).mapToObj(availableRoles::optJSONObject).mapToLong(json -> json.optLong("key")).anyMatch(roleId::equals);
        if (!isPresent) {
            return defaultRoleId;
        }
        return roleId;
    }
    
    /**
     * Moves every sync row on fromRoleId to the target role, after replacing a target not
     * currently offered with the default role. It returns false only when the update throws
     * DataAccessException.
     */
    public static boolean changeAzureAdScheduleRoleId(final Long fromRoleId, final Long toRoleId) {
        final long verifiedRoleId = verifyAzureDomainRoleId(toRoleId);
        final UpdateQuery updateQuery = (UpdateQuery)new UpdateQueryImpl("Ptrx_AzureADSyncDetails");
        updateQuery.setUpdateColumn("ROLEID", (Object)verifiedRoleId);
        updateQuery.setCriteria(new Criteria(new Column("Ptrx_AzureADSyncDetails", "ROLEID"), (Object)fromRoleId, 0));
        try {
            PersistenceHandler.persistence.update(updateQuery);
            return true;
        }
        catch (final DataAccessException dataAccessException) {
            AzureADUtil.log.log(Level.WARNING, dataAccessException.getMessage(), (Throwable)dataAccessException);
            return false;
        }
    }
    
    /**
     * Builds a validator that maps a role id string to a usable role id. Null, non-numeric or
     * unlisted input gives the default; for example "abc" and an id missing from getAzureRoles
     * both give the default. The role list and default are read once, when the function is built.
     */
    public static Function<String, Long> azureAdRoleIdChecker() {
        final long defaultRoleId = getDefaultRoleId();
        final JSONArray availableRoles = getAzureRoles();
        return roleIdString -> {
            if (roleIdString == null) {
                return defaultRoleId;
            }
            else {
                Long roleId;
                try {
                    roleId = Long.parseLong(roleIdString);
                }
                catch (final Exception exception) {
                    return defaultRoleId;
                }
                final boolean isPresent = IntStream.range(0, availableRoles.length()).mapToObj(availableRoles::optJSONObject).mapToLong(json -> json.optLong("key")).anyMatch(roleId::equals);
                if (!isPresent) {
                    return defaultRoleId;
                }
                else {
                    return roleId;
                }
            }
        };
    }
    
    /**
     * Validates language ids against the requesting user's defaults, with the user id taken from
     * the request.
     */
    public static Function<String, Long> azureAdLanguageIdChecker(final HttpServletRequest request) {
        final long userId = PersistenceHandler.getUserId(request);
        return azureAdLanguageIdChecker(userId);
    }
    
    /**
     * Builds a validator like the role checker, but for languages. Null, non-numeric or
     * unsupported input gives this user's default language. The supported list is read when the
     * function is built, and it is empty when per-user languages are not allowed, so any input
     * then gives the default.
     */
    public static Function<String, Long> azureAdLanguageIdChecker(final Long userId) {
        final long defaultLanguageId = getDefaultLanguageId(userId);
        final JSONArray availableLanguages = getAzureLanguages();
        return languageIdString -> {
            if (languageIdString == null) {
                return defaultLanguageId;
            }
            else {
                Long languageId;
                try {
                    languageId = Long.parseLong(languageIdString);
                }
                catch (final Exception exception) {
                    return defaultLanguageId;
                }
                final boolean isPresent = IntStream.range(0, availableLanguages.length()).mapToObj(availableLanguages::optJSONObject).mapToLong(json -> json.optLong("key")).anyMatch(languageId::equals);
                if (!isPresent) {
                    return defaultLanguageId;
                }
                else {
                    return languageId;
                }
            }
        };
    }
    
    /**
     * Builds a coercion for two-factor input that is true only when the global setting is on and
     * the string parses as true (only "true", ignoring case). If the global setting cannot be
     * read, every input gives false.
     */
    public static Function<String, Boolean> azureAdTwoFactorAuthenticationInputChecker() {
        try {
            final boolean isTwoFactorEnabledGlobal = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
            return isTfaEnabled -> isTwoFactorEnabledGlobal && Boolean.parseBoolean(isTfaEnabled);
        }
        catch (final Exception exception) {
            return isTfaEnabled -> false;
        }
    }
    
    /**
     * The requested flag is coerced through the checker and written back into requestParameters
     * before the update, so the caller sees the value actually stored; it returns false on any
     * update error.
     */
    public static boolean updateAzureAdScheduleTfaStatus(final JSONObject requestParameters) {
        final long syncId = requestParameters.optLong("syncId");
        final boolean isTfaEnabled = azureAdTwoFactorAuthenticationInputChecker().apply(String.valueOf(requestParameters.optBoolean("isTfaEnabled")));
        requestParameters.put("isTfaEnabled", isTfaEnabled);
        try {
            final UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AzureADSyncDetails");
            final Column column = new Column("Ptrx_AzureADSyncDetails", "SYNC_ID");
            final Criteria criteria = new Criteria(column, syncId, 0);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("IS_TFA_ENABLED", (Object) requestParameters.optBoolean("isTfaEnabled"));
            PersistenceHandler.persistence.update(updateQuery);
            return true;
        }
        catch (final Exception exception) {
            return false;
        }
    }
    
    /**
     * Reads the listed sync rows and gathers each field into parallel arrays, so index i of every
     * array describes the same row; the language ids go under the singular key "languageId". The
     * reduce identity is a pre-filled object that the accumulator fills in place, which yields one
     * result for this sequential stream. Success or error data is then loaded into that same
     * object.
     */
    public static JSONObject getAzureAdScheduleImportProperties(final JSONObject requestParameters) {
        final JSONArray syncIds = requestParameters.optJSONArray("syncIds");
        final long[] syncIdsArr = IntStream.range(0, syncIds.length()).mapToLong(syncIds::optLong).toArray();
        final Criteria matchSyncIds = new Criteria(new Column("Ptrx_AzureADSyncDetails", "SYNC_ID"), syncIdsArr, 8);
        JSONObject result = new JSONObject();
        try {
            result = PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails", matchSyncIds).getRowsAsStream("Ptrx_AzureADSyncDetails").map(row -> {
            	final JSONObject jsonObject = new JSONObject();
            	jsonObject.put("syncId", row.getLong("SYNC_ID"));
            	jsonObject.put("groupName", (Object) row.getString("GROUPNAME"));
            	jsonObject.put("groupId", (Object) row.getString("GROUPID"));
            	jsonObject.put("roleId", row.getLong("ROLEID"));
            	jsonObject.put("languageId", row.getLong("LANGUAGEID"));
            	jsonObject.put("isTfaEnabled", (Object) row.getBoolean("IS_TFA_ENABLED"));
            	jsonObject.put("days", row.getLong("DAYS"));
            	jsonObject.put("hours", row.getLong("HOURS"));
            	jsonObject.put("minutes", row.getLong("MINS"));
                return jsonObject;
            }).reduce(new JSONObject() {
                {
                    this.put("syncIds", new JSONArray());
                    this.put("groupNames", new JSONArray());
                    this.put("groupIds", new JSONArray());
                    this.put("roleIds", new JSONArray());
                    this.put("languageId", new JSONArray());
                    this.put("isTfaEnabled", new JSONArray());
                    this.put("days", new JSONArray());
                    this.put("hours", new JSONArray());
                    this.put("minutes", new JSONArray());
                }
            }, (subResult, queryResult) -> {
                subResult.getJSONArray("syncIds").put(queryResult.getLong("syncId"));
                subResult.getJSONArray("groupNames").put((Object)queryResult.getString("groupName"));
                subResult.getJSONArray("groupIds").put((Object)queryResult.getString("groupId"));
                subResult.getJSONArray("roleIds").put(queryResult.getLong("roleId"));
                subResult.getJSONArray("languageId").put(queryResult.getLong("languageId"));
                subResult.getJSONArray("isTfaEnabled").put(queryResult.getBoolean("isTfaEnabled"));
                subResult.getJSONArray("days").put(queryResult.getLong("days"));
                subResult.getJSONArray("hours").put(queryResult.getLong("hours"));
                subResult.getJSONArray("minutes").put(queryResult.getLong("minutes"));
                return subResult;
            });
            AzureADAPIHelper.loadSuccessData(result, "", null);
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("can't fetch azure ad properties");
            AzureADAPIHelper.loadErrorData(result, "");
        }
        return result;
    }
    
    /**
     * Runs only when per-user languages are not allowed. It sets every sync row's language to the
     * id of the given language code, which stays 1 when no data object comes back for that code,
     * so scheduled imports follow the single server language.
     */
    public static void updateAllAzureAdScheduleLanguageIdWhenSingleLanguage(final String langCode) {
        try {
            if (!I18NUtil.isLanguageAllowed) {
                long languageId = 1L;
                Criteria matchLanguageCode = new Criteria(new Column("Ptrx_SupportedLanguages", "LANGUAGECODE"), (Object)langCode, 0);
                DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", matchLanguageCode);
                if (dataObject != null) {
                    final Row row = dataObject.getRow("Ptrx_SupportedLanguages");
                    languageId = (long)row.get("LANGUAGEID");
                }
                // A null criteria fetches every sync row, which is then updated in one persistence
                // call.
                dataObject = PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails", (Criteria)null);
                if (dataObject.containsTable("Ptrx_AzureADSyncDetails")) {
                    final Iterator iterator = dataObject.getRows("Ptrx_AzureADSyncDetails");
                    while (iterator.hasNext()) {
                        final Row row = (Row) iterator.next();
                        row.set("LANGUAGEID", (Object)languageId);
                        dataObject.updateRow(row);
                    }
                    PersistenceHandler.persistence.update(dataObject);
                }
            }
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("updating language id of AzureAd schedules when single language, failed because of following exception: " + exception);
        }
    }
    
    /**
     * Returns the GROUPNAME of each listed sync row in query order, or an empty array when the
     * query fails.
     */
    public static JSONArray getGroupNames(final JSONArray syncIds) {
        try {
            final Criteria matchSyncId = new Criteria(new Column("Ptrx_AzureADSyncDetails", "SYNC_ID"), IntStream.range(0, syncIds.length()).mapToLong(syncIds::optLong).toArray(), 8);
            return PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails", matchSyncId).getRowsAsStream("Ptrx_AzureADSyncDetails").map(row -> row.getString("GROUPNAME")).collect(Collector.of(JSONArray::new, (finalResult, group) -> finalResult.put((Object)group), (subGroup1, subGroup2) -> subGroup1.put(subGroup2), new Collector.Characteristics[0]));
        }
        catch (final Exception exception) {
            return new JSONArray();
        }
    }
    
    /**
     * Builds the same parallel-array shape as getAzureAdScheduleImportProperties, but without
     * success data and with an empty object on any error.
     */
    public static JSONObject getAzureAdSchedule(final JSONArray syncIds) {
        try {
            final Criteria matchSyncId = new Criteria(new Column("Ptrx_AzureADSyncDetails", "SYNC_ID"), IntStream.range(0, syncIds.length()).mapToLong(syncIds::optLong).toArray(), 8);
            final JSONObject resultArray = new JSONObject();
            resultArray.put("syncIds", new JSONArray());
            resultArray.put("groupNames", new JSONArray());
            resultArray.put("groupIds", new JSONArray());
            resultArray.put("roleIds", new JSONArray());
            resultArray.put("languageId", new JSONArray());
            resultArray.put("isTfaEnabled", new JSONArray());
            resultArray.put("days", new JSONArray());
            resultArray.put("hours", new JSONArray());
            resultArray.put("minutes", new JSONArray());
            PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails", matchSyncId).getRowsAsStream("Ptrx_AzureADSyncDetails").forEach(row -> {
                resultArray.getJSONArray("syncIds").put(row.getLong("SYNC_ID"));
                resultArray.getJSONArray("groupNames").put((Object)row.getString("GROUPNAME"));
                resultArray.getJSONArray("groupIds").put((Object)row.getString("GROUPID"));
                resultArray.getJSONArray("roleIds").put(row.getLong("ROLEID"));
                resultArray.getJSONArray("languageId").put(row.getLong("LANGUAGEID"));
                resultArray.getJSONArray("isTfaEnabled").put(row.getBoolean("IS_TFA_ENABLED"));
                resultArray.getJSONArray("days").put(row.getLong("DAYS"));
                resultArray.getJSONArray("hours").put(row.getLong("HOURS"));
                resultArray.getJSONArray("minutes").put(row.getLong("MINS"));
            });
            return resultArray;
        }
        catch (final Exception exception) {
            return new JSONObject();
        }
    }
    
    /**
     * Writes one resource audit per non-blank group name, for at most the first 100 names. The
     * user name falls back to the session user's audit name when the request's name fails
     * MSPUtil.isValid. Errors are only logged.
     */
    public static void recordAzureAdScheduleAudit(final HttpServletRequest request, final JSONArray groupNames, final String operation) {
        try {
            String userName = PasstrixliteUtil.getUserName(request);
            if (!MSPUtil.isValid(userName)) {
                final Long userId = PMPUtils.getUserIdFromSession(request);
                userName = PMPUtils.getUserAuditName(userId);
            }
            final String ipAddress = ClientUtil.getRemoteHost(request);
            for (int loopTillCount = Math.min(groupNames.length(), 100), index = 0; index < loopTillCount; ++index) {
                final String groupName = groupNames.getString(index);
                if (groupName != null) {
                    if (!groupName.trim().isEmpty()) {
                        PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.admin.azureAd.Azure_AD_Schedule", new String[] { groupName }), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, operation);
                    }
                }
            }
        }
        catch (final Exception exception) {
            AzureADUtil.log.warning("audit is not recorded for azure ad schedules: " + exception);
        }
    }
}
