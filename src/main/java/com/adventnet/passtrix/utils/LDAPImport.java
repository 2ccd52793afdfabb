/*
 * Imports directory users into local accounts and keeps them in step with the directory, both from
 * a web view event and from static helpers that other code can call for syncs. processViewEvent
 * copies connection and attribute-mapping fields into an LDAPDetails, then either stores that
 * configuration in AaaLDAPAdapter or runs ldapImportTask. The task binds to the primary URL or to
 * one of the secondaries, pages through the search results and turns each entry into an
 * LDAPUserDetails. Each entry then becomes a new account through addLDAPUser or refreshes an
 * existing one through updateLDAPUser. After the last page it disables accounts that are no longer
 * found and reconciles the optional user group. The static pagingUnsupportedUrl map is shared by
 * every call and records servers that rejected paging.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.SmartCardUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.ldap.util.LDAPConnectors;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the configuration form's view event and hosts the static import, sync and lookup
 * routines that the event and other callers use.
 */
public class LDAPImport extends DefaultViewController implements WebConstants
{
    private static Logger log = Logger.getLogger(LDAPImport.class.getName());
    /**
     * Read once when the class loads. A non-numeric ldap.pagesize value makes Integer.parseInt
     * throw inside the static initializer, so the class then fails to initialise at all.
     */
    private static final int PAGE_SIZE = Integer.parseInt(PasstrixliteUtil.getSystemProperty("ldap.pagesize", "1000"));
    /**
     * Keyed by the exact provider URL string passed to getLdapContext, after trimming. A true
     * value means the server refused the critical paging control, so later contexts for that URL
     * are built without it. The map is static and never cleared, so the mark lasts as long as the
     * class is loaded.
     */
    private static HashMap<String, Boolean> pagingUnsupportedUrl = new HashMap<String, Boolean>();
    
    /**
     * Every value comes straight from request parameters. The single entry point then either saves
     * the configuration (importSave=save) or runs a full import with isSync false, and it maps the
     * task's integer result to a response message.
     */
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request,
            HttpServletResponse response, String eventType) throws Exception
    {
        String providerUrl = request.getParameter("PROVIDERURL");
        String secondaryProviderUrl = request.getParameter("SECONDARYPROVIDERURL");
        
        String principal = "";
        String credentials = "";
        Long resourceId = 0L;
        Long accountId = 0L;
        
        String baseDN = request.getParameter("SEARCHSUBCONTEXT");
        String searchFilter = request.getParameter("SEARCHFILTER");
        String samAccountName = request.getParameter("LOGINATTRIBUTE");
        String mail = request.getParameter("MAILATTRIBUTE");
        String distinguishedname = request.getParameter("DNATTRIBUTE");
        String telephoneNumber = request.getParameter("TELNOATTRIBUTE");
        String mobile = request.getParameter("MOBNOATTRIBUTE");
        String prefix = request.getParameter("PREFIX");
        String groupName = request.getParameter("GROUPNAME");
        
        String ldapType = request.getParameter("ldapType");
        String connectionmode = request.getParameter("connectionmode");
        String firstNameAttribute = request.getParameter("FIRSTNAME");
        String lastNameAttribute = request.getParameter("LASTNAME");
        
        String operation = request.getParameter("importSave");
        
        String edit  = request.getParameter("ISEDIT");
        
        String authOption = request.getParameter("authOptions");
        
        // authOptions must be present. Any value other than manual means the bind identity comes
        // from a stored account, so SysName and accName must then parse as longs, and principal
        // and credentials stay empty strings.
        if(authOption.equals("manual"))
        {
            principal = request.getParameter("SECURITYPRINCIPAL");
            credentials = request.getParameter("SECURITYCREDENTIAL");
        }
        else
        {
            // Non-zero resourceId and accountId later make ldapImportTask bind with that account's
            // stored distinguished name and password instead of the typed principal and
            // credentials.
            resourceId = Long.parseLong(request.getParameter("SysName"));
            accountId = Long.parseLong(request.getParameter("accName"));
        }
        
        
        boolean isEdit = false;
        if(edit != null)
        {
            // Boolean.valueOf gives true only for the text true, ignoring case. Any other text,
            // such as yes or 1, leaves isEdit false.
            isEdit = Boolean.valueOf(edit);
        }
        
        // A missing LDAPID leaves 0. updateLDAPDetails and the import code treat 0 as a
        // configuration that is not yet known by id.
        Long ldapId = 0L;
        if(request.getParameter("LDAPID") != null)
        {
            ldapId = Long.valueOf(request.getParameter("LDAPID"));
        }
        
        
        int serverPort = request.getServerPort();
        String loginUser = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        
        log.log(Level.INFO, "Ldap Type : " + ldapType);
        
        LDAPDetails ldap = new LDAPDetails();
        
        ldap.providerUrl = providerUrl;
        ldap.secondaryProviderUrl = secondaryProviderUrl;
        ldap.connectionMode = connectionmode;
        ldap.userName = principal;
        ldap.password = credentials;
        
        ldap.resourceId = resourceId;
        ldap.accountId = accountId;
                
        ldap.baseDN = baseDN;
        ldap.searchFilter = searchFilter;
        ldap.prefix = prefix;
        ldap.groupName = groupName;
        ldap.ldapType = ldapType;
        ldap.firstNameAttribute = firstNameAttribute;
        ldap.lastNameAttribute = lastNameAttribute;
        ldap.loginAttribute = samAccountName;
        ldap.mailAttribute = mail;
        ldap.dnAttribute = distinguishedname;
        ldap.telAttribute = telephoneNumber;
        ldap.mobAttribute = mobile;
        ldap.serverPort = serverPort;
        ldap.loginUser = loginUser;
        ldap.ipAddress = ipAddress;
        ldap.ldapId = ldapId;
        
        // The check runs before both save and import. A null password, which happens only in
        // manual mode when SECURITYCREDENTIAL is absent, is reported as a connection failure
        // without any server contact.
        if(!isLdapPasswordValid(ldap.password))
        {
            return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.LDAPImport.LDAP_server_connection_failed"), null);
        }
        
        // Saving stores the configuration without contacting the directory. An edit, or an
        // existing row with the same URL, base DN and filter, is updated; otherwise a new adapter
        // row is added and the success message changes to the added text.
        if("save".equals(operation))
        {
            String message = I18NUserUtil.getMsg("java.LDAPImport.LDAP_Details_modifed");
            if(isEdit)
            {
                updateLDAPDetails(ldap);
                
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.ldapServerConfigured, I18NUtil.getMsg("java.LDAPImport.LDAP_Details_modifed"));
            }
            else if(isLDAPSetExists(providerUrl, baseDN, searchFilter))
            {
                updateLDAPDetails(ldap);
                
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.ldapServerConfigured, I18NUtil.getMsg("java.LDAPImport.LDAP_Details_modifed"));
            }
            else
            {
                addLDAPDetails(ldap);
                
                message = I18NUserUtil.getMsg("java.LDAPImport.LDAP_Details_added");
                
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.ldapServerConfigured, I18NUtil.getMsg("java.LDAPImport.LDAP_Details_added"));
            }
            return WebViewAPI.sendResponse(request, response, true, message, null);
        }
        
        // errorCode of the import operation is set in ldapImportTask()
        int errorCode = ldapImportTask(ldap, false, isEdit);
        
        // Only 1 and 2 are failures. Any other code, including 0, produces the completion message,
        // which also covers imports where existing users were only updated.
        if(errorCode == 1)
        {
            return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.LDAPImport.LDAP_server_connection_failed"), null);
        }
        else if(errorCode == 2)
        {
            return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.LDAPImport.No_users_added_Check_your"), null);
        }
        return WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.LDAPImport.User_import_operation_completed_Check"), null);

    }

    /**
     * Returns false for null and for any control character found by the loop. The empty string,
     * which the stored-account mode passes, is accepted.
     */
    public static boolean isLdapPasswordValid(String password)
    {
        if (password == null)
        {
            return false;
        }
        for (char ch : password.toCharArray())
        {
            int asciiCode = (int) ch;
            // The range is 1 to 31 inclusive. A tab (9) or newline (10) makes the password
            // invalid, while a space (32) or any character at 127 or above passes.
            if ((0 < asciiCode) && (asciiCode < 32))
            {
                return false;
            }
        }
        return true;

    }
    
    /**
     * The caller's env is changed in place. Its provider URL afterwards names the server that was
     * last tried, and the import code reads that URL back to know which server answered and which
     * key to mark in pagingUnsupportedUrl.
     */
    public static LdapContext getLdapContext(Hashtable<String, Object> env, String providerUrl) throws Exception {
        LdapContext context = null;
        env.put("java.naming.provider.url", providerUrl);
        context = new InitialLdapContext(env, null);
        // A URL that is absent from the map, or mapped to false, gets a critical
        // PagedResultsControl of PAGE_SIZE entries. Because the control is critical, a server that
        // cannot page rejects the search instead of ignoring the control.
        if (!pagingUnsupportedUrl.containsKey(providerUrl) || !pagingUnsupportedUrl.get(providerUrl)) {
            context.setRequestControls(new Control[] { new PagedResultsControl(PAGE_SIZE, Control.CRITICAL) });
        }
        return context;
    }

    /**
     * Returns PROVIDER_URL of the first adapter row with this id, or null when no row exists.
     */
    public static String getProviderUrl(long ldapId) throws Exception
    {
        String providerUrl = null;
        DataObject ldapObj = PersistenceHandler.getObjects("AaaLDAPAdapter", "LDAP_ID", ldapId);
        if(ldapObj.containsTable("AaaLDAPAdapter"))
        {
            Row row = ldapObj.getFirstRow("AaaLDAPAdapter");
            providerUrl = (String) row.get("PROVIDER_URL");    
        }
        return providerUrl;
    }
    
    /**
     * Returns null when the id has no adapter row.
     */
    public static Row getLDAPRow(long ldapId) throws Exception
    {
        DataObject dataObj = PersistenceHandler.getObjects("AaaLDAPAdapter", "LDAP_ID", ldapId);
        Row ldapRow = null;
        if(dataObj.containsTable("AaaLDAPAdapter"))
        {
            ldapRow = dataObj.getRow("AaaLDAPAdapter");  //Only one row of LDAP details would be present
        }
        return ldapRow;
    }
    
    /**
     * Changes the group first, then overwrites every column of the adapter row keyed by
     * ldap.ldapId with the values in ldap. Passing a blank groupName skips the group step but
     * still stores the blank value in GROUPNAME.
     */
    public static void updateLDAPDetails(LDAPDetails ldap) throws Exception
    {
        // The group change must run before the row is overwritten, because updateUserGroup reads
        // the old GROUPNAME from this same row to find the group to rename.
        if(ldap.groupName!=null && !ldap.groupName.trim().isEmpty())
        {
            updateUserGroup(ldap.ldapId,ldap.groupName);
        }
        Column column = new Column("AaaLDAPAdapter", "LDAP_ID");
        Criteria crit = new Criteria(column, ldap.ldapId, QueryConstants.EQUAL);
        DataObject dobj = PersistenceHandler.getObjects("AaaLDAPAdapter", crit);
        Row row = dobj.getRow("AaaLDAPAdapter");

        // No row for this id ends the method quietly. Any group change made above is kept.
        if(row == null)
        {
            return;
        }

        row.set("PROVIDER_URL", ldap.providerUrl);
        row.set("SECONDARY_PROVIDER_URL", ldap.secondaryProviderUrl);
        row.set("SECURITY_AUTHENTICATION", ldap.connectionMode);
        row.set("SECURITY_PRINCIPAL", ldap.userName);
        // The password is stored encrypted and rewritten on every update, even when it did not
        // change. With a stored account the password is an empty string.
        row.set("SECURITY_CREDENTIAL", PasstrixCryptoUtil.encrypt(ldap.password));
        row.set("SEARCH_SUB_CONTEXT", ldap.baseDN);
        row.set("SEARCH_FILTER", ldap.searchFilter);
        row.set("PREFIX", ldap.prefix);
        row.set("GROUPNAME", ldap.groupName);
        // ldapType must be numeric text, such as 1. A null or non-numeric value throws
        // NumberFormatException before anything is written.
        row.set("LDAPTYPE", Long.parseLong(ldap.ldapType));
        row.set("LOGIN_ATTRIBUTE", ldap.loginAttribute);
        row.set("MAIL_ATTRIBUTE", ldap.mailAttribute);
        row.set("DN_ATTRIBUTE", ldap.dnAttribute);
        row.set("TELNO_ATTRIBUTE", ldap.telAttribute);
        row.set("MOBNO_ATTRIBUTE", ldap.mobAttribute);
        row.set("FIRST_NAME", ldap.firstNameAttribute);
        row.set("LAST_NAME", ldap.lastNameAttribute);
        row.set("RESOURCEID", ldap.resourceId);
        row.set("ACCOUNTID", ldap.accountId);


        dobj.updateRow(row);
        try
        {
            // The failure is printed and then rethrown unchanged, so callers still see the
            // persistence exception.
            PersistenceHandler.persistence.update(dobj);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * @return errorCode this code correspnding to some errors.
     *          errorCode generally are 
     *          <ul> 
     *              <li> -> 1 LDAP server connection failed </li>
     *              <li> -> 2 No users added. Check your LDAP details </li>
     *          </ul>
     * @throws Exception
     */
    public static int ldapImportTask(LDAPDetails ldap, boolean isSync, boolean isEdit) throws Exception
    {
        // 0 means success. The method returns 1 for connection or bind failure and for any failure
        // while paging, and 2 when nothing was imported or updated, or when the default role is a
        // connection-type role.
        int errorCode = 0;
        // A ldapType of 1 turns on the directory-specific path below: userPrincipalName becomes
        // the default mapping attribute, and entries are kept only when objectCategory names
        // person and objectClass contains user.
        boolean isMSActiveDirectoryLDAPType = "1".equals(ldap.ldapType);
        
        // May be null. It is then filled on the first search result from ldapType, and that value
        // is kept for the rest of the run.
        String ldapMappingAttribute = SmartCardUtils.getLDAPMappingAttribute();
        
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, ldap.userName);
        env.put(Context.SECURITY_CREDENTIALS, ldap.password);
        // SSL mode asks JNDI for an ssl transport and ignores referrals. Any other mode, including
        // null, takes the else branch.
        if(ldap.connectionMode != null && "SSL".equals(ldap.connectionMode))
        {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            env.put(Context.REFERRAL, "ignore");
        }else
        {
            // The four javax.net.ssl entries are removed from the JVM-wide system properties, not
            // only for this bind, so later SSL connections anywhere in the process no longer see
            // them.
            Properties prop = System.getProperties();
            prop.remove("javax.net.ssl.keyStore");
            prop.remove("javax.net.ssl.keyStorePassword");
            prop.remove("javax.net.ssl.trustStore");
            prop.remove("javax.net.ssl.trustStorePassword");
            System.setProperties(prop);
        }

        // Both ids must be non-zero for the stored account to replace the principal and
        // credentials. With only one set, the typed values, which are empty strings in that mode,
        // stay in place.
        if(ldap.resourceId != 0L && ldap.accountId != 0L)
        {
           String distinguishedName = ResourceUtils.getLdapDistName(ldap.accountId);
           String pwd = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(ldap.accountId));
           env.put(Context.SECURITY_PRINCIPAL, distinguishedName);
           env.put(Context.SECURITY_CREDENTIALS, pwd);
        }
        
        log.finest("LDAP Server Type :" + ldap.ldapType);

        //Hiding LDAPImport password
        Hashtable<String, Object> forPrintingLog_env_clone  = (Hashtable) env.clone();
        // Hashtable.clone is shallow, so putting the mask into the clone leaves the real
        // credential in env for the bind.
        forPrintingLog_env_clone.put(Context.SECURITY_CREDENTIALS, "*****");
        log.finest("env_clone :"+forPrintingLog_env_clone.toString());

        LdapContext context = null;

        try
        {
            // The primary URL is trimmed before use. A null providerUrl throws here, and the catch
            // below treats that like any other failure and goes on to the secondaries.
            context = getLdapContext(env, ldap.providerUrl.trim());
        }
        catch(Exception e)
        {
            log.log(Level.SEVERE, "LDAP Exception from primaray LDAP server: " + e.getMessage(), e);

            String exception = e.toString();
            // A bind rejected for bad credentials returns 1 at once and writes a failure audit
            // with a reason built by getFailedReason. The secondaries are not tried, because they
            // would receive the same credentials.
            if(exception.contains("AuthenticationException"))
            {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), ldap.loginUser, ldap.ipAddress, AuditConstants.ldapServerConfigurationFailed, getFailedReason(exception));

                log.finest("exception.contains(\"AuthenticationException\") is true so returning 1");
                return 1;
            }
            
            if(context == null && ldap.secondaryProviderUrl != null && !ldap.secondaryProviderUrl.trim().isEmpty())
            {
                String[] urls = ldap.secondaryProviderUrl.split(",");
                
                for(String url : urls)
                {
                    try
                    {
                        context = getLdapContext(env, url.trim());
                    }
                    catch(Exception ex)
                    {
                        exception = ex.toString();
                        log.log(Level.SEVERE, "LDAP Exception from secondary LDAP server: " + ex.getMessage(), ex);

                        if(exception.contains("AuthenticationException"))
                        {
                            log.finest("exception.contains(\"AuthenticationException\") is true so returning 1");
                            return 1;
                        }
                    }
                    
                    if(context != null)
                    {
                        break;
                    }
                }
            }
        }

        // Reached when every URL failed for reasons other than authentication. The import status
        // has not been changed yet, so nothing needs resetting.
        if(context == null)
        {
            return 1;
        }

        if(!isSync)
        {
            PersistenceHandler.resetImportUserStatus("RUNNING");
        }

        int count = 0;
        boolean isAudited = false;
        NamingEnumeration answer = null;
        try
        {
            SearchControls controls = new SearchControls();

            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(null);
            // Regular expression for any string without \ # + < > , ; "
            final String INVALID_CHARS_REGEX = "^[^\\\\#\\+<>,;\"]*$";

            // Throwing here, or from validateLdapSearchParams, escapes ldapImportTask entirely
            // because the catch below handles only OperationNotSupportedException, so the caller
            // gets the exception instead of an error code. A filter such as
            // (&(objectClass=user)(cn=a*)) passes, while (cn=a,b) fails on the comma.
            if(!ldap.searchFilter.matches(INVALID_CHARS_REGEX))
            {
                throw new Exception("Invalid characters in search filter: "+ ldap.searchFilter);
            }
            
            LDAPConnectors.validateLdapSearchParams(ldap.baseDN, ldap.searchFilter);
            
            // This first search runs outside the paging loop so that a server refusing the
            // critical paging control can be detected here. If it succeeds, the loop's first pass
            // reuses this answer.
            answer = context.search(ldap.baseDN, ldap.searchFilter, new Object[]{}, controls);

            log.finest("baseDN : "+ldap.baseDN+" searchFilter : "+ldap.searchFilter+" controls : "+controls);
        }
        catch(OperationNotSupportedException excep)
        {
            log.log(Level.SEVERE, excep.getMessage(), excep);
            
            // Only a message containing error code 12, the LDAP result for an unavailable critical
            // extension, is treated as a paging refusal. Any other message is wrapped and thrown
            // to the caller.
            if(!excep.getMessage().contains("error code 12 "))
            {
                throw new Exception(excep);
            }

            // The URL that actually answered is read back from env, marked as paging-unsupported
            // and reconnected without the control. answer stays null, so the loop's first pass
            // issues the search again on the new context.
            pagingUnsupportedUrl.put((String) env.get(Context.PROVIDER_URL), true);
            context = getLdapContext(env, (String)env.get(Context.PROVIDER_URL));
        }
        
        try
        {
            SearchControls controls = new SearchControls();

            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(null);

            log.finest("baseDN : "+ldap.baseDN+" searchFilter : "+ldap.searchFilter+" controls : "+controls);
            
            // Collects every login name kept from the directory across all pages, including names
            // later skipped as manually added local users. It feeds the deletion check and the
            // group sync.
            List<String> currentSyncUserList = new ArrayList<String>();
            
            // Holds the login names of users already linked to this adapter before the run.
            // getDeletedUserInLDAP and syncUserGroup both change it in place.
            List<String> userListFromPMP = new ArrayList<String>();

            // The loop repeats while the server returns a paging cookie. Without paging no
            // response control arrives, cookie stays null, and the loop runs exactly once.
            byte[] cookie = null;
            int pageNumber = 1;
            do
            {
                List<String> userListInCurrentPagination = new ArrayList<String>();

                if(answer == null)
                {
                    answer = context.search(ldap.baseDN, ldap.searchFilter, new Object[]{}, controls);
                }

                // Evaluated at the start of each page, so on a later page it reflects an adapter
                // row added earlier in the run. isAudited keeps the add from happening twice
                // either way.
                boolean isLDAPSetExists = isLDAPSetExists(ldap.providerUrl, ldap.baseDN, ldap.searchFilter);

                Criteria availableUserListLDAPCr = new Criteria(new Column("Ptrx_LDAPUsers", "LDAP_ID"), ldap.ldapId, QueryConstants.EQUAL);

                DataObject availableUserListDob = PersistenceHandler.getObjects("Ptrx_LDAPUsers", availableUserListLDAPCr);

                // The existing-user snapshot is taken only on the first page, before any user from
                // this run is linked, so users added during the run never appear as previously
                // present.
                if(pageNumber == 1 && availableUserListDob.containsTable("Ptrx_LDAPUsers"))
                {
                    Iterator ir = availableUserListDob.getRows("Ptrx_LDAPUsers");
                    while (ir.hasNext()) 
                    {
                        Row availableUserRow = (Row) ir.next();
                        Long userId = (Long) availableUserRow.get("USERID");

                        Criteria userListCr = new Criteria(new Column("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL);
                        DataObject userListDob = PersistenceHandler.getObjects("AaaUser", userListCr);

                        if(userListDob.containsTable("AaaUser"))
                        {
                            // AaaUser.FIRST_NAME holds the login name, as written by addLDAPUser
                            // and createLDAPUserDataobject, so these entries are comparable with
                            // the names collected from the directory.
                            userListFromPMP.add((String) userListDob.getFirstValue("AaaUser", "FIRST_NAME"));
                        }
                    }
                }

                // The label lets a white or black list hit inside the nested attribute loops drop
                // the whole entry at once.
                searchResults:
                while (answer.hasMoreElements())
                {
                    String user = null;
                    String newDn = null;
                    String cn = null;
                    String firstName = null;
                    String lastName = null;
                    String ldapMappingValue = null;

                    SearchResult sr = (SearchResult)answer.next();
                    
                    log.finest("SearchResult : "+sr.toString());

                    String dName = sr.getNameInNamespace();

                    Attributes attribs = sr.getAttributes();
                    NamingEnumeration en = attribs.getIDs();

                    // A configured mapping attribute always wins. Otherwise ldapType 1 uses
                    // userPrincipalName and every other type uses the login attribute, for example
                    // uid. When ldapType is null the attribute stays null.
                    if(ldapMappingAttribute == null && ldap.ldapType != null)
                    {
                        if(isMSActiveDirectoryLDAPType)
                        {
                            ldapMappingAttribute = "userPrincipalName";
                        }
                        else
                        {
                            ldapMappingAttribute = ldap.loginAttribute;
                        }
                    }

                    // The mappings are rebuilt for every entry. Properties rejects null values, so
                    // a null attribute name in ldap, or a still-null ldapMappingAttribute, throws
                    // NullPointerException, and the catch at the end reports that as error 1.
                    Properties ldapAttributes = ldap.getAttributes();

                    ldapAttributes.setProperty("ldapMappingAttribute", ldapMappingAttribute);
                    // Adding these two names to the value set means objectCategory and objectClass
                    // values also go through the white or black list check below. The match is
                    // case-sensitive, so an attribute returned as objectClass does not match
                    // ObjectClass here.
                    ldapAttributes.setProperty("ObjectCategory","ObjectCategory");
                    ldapAttributes.setProperty("ObjectClass","ObjectClass");

                    Collection<Object> ldapAttributesValues = ldapAttributes.values();

                    // Maps each directory attribute name, ignoring case, to the logical keys that
                    // use it. For example, mailAttribute=mail and loginAttribute=uid give
                    // {mail=[mailAttribute], uid=[loginAttribute]}, and two keys both set to cn
                    // would both be filled from cn.
                    Map<String, List<String>> valueVsKey = ldap.getAttributeMappings();
                    log.finest("ldap.getAttributeMappings valueVsKey : "+valueVsKey);

                    boolean isObjectCategoryPerson = false;
                    boolean doesObjectClassHasUser = false;
                    LDAPUserDetails ldapUser = new LDAPUserDetails();

                    while (en.hasMore())
                    {
                        Attribute attrib = attribs.get((String)en.next());

                        log.finest("attrib : "+attrib.toString());

                        String attributeID = attrib.getID();

                        log.finest("attributeID : "+attributeID);

                        // Attributes without an id are skipped, so their values are neither
                        // checked nor mapped.
                        if(attributeID == null)
                        {
                            continue;
                        }

                        NamingEnumeration values = attrib.getAll();

                        while (values.hasMore())
                        {
                            Object attributeCurrentIterationValue = values.next();
                            
                            log.finest("attributeCurrentIterationValue : "+attributeCurrentIterationValue);

                            // Only String values of configured attribute names are checked; binary
                            // values such as byte arrays never are. One listed value discards the
                            // whole entry, so it is neither imported nor counted as present in
                            // this run.
                            if(attributeID != null && ldapAttributesValues.contains(attributeID) && (attributeCurrentIterationValue != null) && (attributeCurrentIterationValue instanceof String) &&  (ActiveDirectoryUtil.isWhiteOrBlackListed((String) attributeCurrentIterationValue, ldap.loginUser, ldap.ipAddress)))
                            {
                                log.finest("ActiveDirectoryUtil.isWhiteOrBlackListed returned true - so skipping the current iteration");
                                continue searchResults;
                            }
                            
                            // Checking particular user is person or not?
                            if(isMSActiveDirectoryLDAPType && attributeID.equalsIgnoreCase("ObjectCategory"))
                            {
                                 // Lower-cases the value and looks for cn = person with optional
                                 // spaces around the equals sign. For example,
                                 // CN=Person,CN=Schema,CN=Configuration becomes
                                 // cn=person,cn=schema,... and matches.
                                 if(((String)attributeCurrentIterationValue).toLowerCase().matches("^.*cn(( )*)=(( )*)person.*$"))
                                 {
                                    log.finest("isObjectCategoryPerson is true");
                                    isObjectCategoryPerson = true;
                                 }
                                 // objectCategory values are used only for this test and never
                                 // reach the mapping step, on every branch.
                                 continue;
                            }
                            
                            // Checking particular user have user class or not?
                            if(isMSActiveDirectoryLDAPType && attributeID.equalsIgnoreCase("ObjectClass") && ((String) attributeCurrentIterationValue).equalsIgnoreCase("user"))
                            {
                                 log.finest("doesObjectClassHasUser is true");
                                 doesObjectClassHasUser = true;
                                 continue;
                            }
                            
                            // The mapping attribute may match even when no logical key uses it,
                            // which happens when it is userPrincipalName. In that case listData
                            // below is null and only ldapMappingValue is captured.
                            if(valueVsKey.containsKey(attributeID) || attributeID.equalsIgnoreCase(ldapMappingAttribute))
                            {
                                List<String>  listData  = valueVsKey.get(attributeID);
                                if(listData != null)
                                {
                                    for(String addUserAttribute : listData)
                                    {
                                        log.finest("addUserAttribute,attributeID,attributeCurrentIterationValue : "+addUserAttribute+","+attributeID+","+attributeCurrentIterationValue);
                                        // A multi-valued attribute calls buildLDAPUser once per
                                        // value, so the last value returned overwrites the earlier
                                        // ones.
                                        buildLDAPUser(ldapUser, addUserAttribute, (String) attributeCurrentIterationValue);
                                    }
                                }
                                
                                if(attributeID.equalsIgnoreCase(ldapMappingAttribute))
                                {
                                    // Like the mapped fields, a multi-valued mapping attribute
                                    // keeps its last value.
                                    ldapMappingValue = (String) attributeCurrentIterationValue;
                                }
                            }
                           
                        }
                    }
                    
                    // user is null when the entry has no value for the login attribute. Such an
                    // entry still passes through the lookups below, but the null checks keep it
                    // from being added.
                    user = ldapUser.samAccountName;
                    newDn = ldapUser.dn;
                    
                    // Builds a fallback DN from PREFIX, or from the attribute name before the
                    // first = in the bind user, plus the login name and base DN. For example, a
                    // bind user of cn=admin,dc=x with login jdoe and base ou=people,dc=x gives
                    // cn=jdoe,ou=people,dc=x.
                    if(ldap.ldapType != null && !isMSActiveDirectoryLDAPType)
                    {
                        String[] mes = ldap.userName.split("=");
                        if(mes != null)
                        {
                            log.log(Level.FINEST, "prefix : " + mes[0]);

                            if(cn == null)
                            {
                                cn = user;
                            }

                            if(ldap.prefix != null && !ldap.prefix.trim().isEmpty())
                            {
                                newDn = ldap.prefix + "=" + cn + "," + ldap.baseDN;
                            }
                            else
                            {
                                newDn = mes[0] + "=" + cn + "," + ldap.baseDN;
                            }
                        }
                    }

                    // getNameInNamespace supplies the entry's full name, so whenever it is
                    // non-null it replaces both the dnAttribute value and the fallback built
                    // above.
                    if(dName != null)
                    {
                        newDn = dName;
                    }
                    
                    // Without a mapping attribute value, the login name itself is stored as the
                    // mapping value.
                    if(ldapMappingValue == null)
                    {
                        ldapMappingValue = user;
                    }
                    // Both markers must be present. Entries such as computer accounts, which lack
                    // objectCategory person, are dropped before they are recorded as present in
                    // this run.
                    if(isMSActiveDirectoryLDAPType && (!isObjectCategoryPerson || !doesObjectClassHasUser))
                    {
                         log.finest("isMSActiveDirectoryLDAPType is true and the check user object check (isObjectCategoryPerson || doesObjectClassHasUser) failed, so skipping user");
                         continue;
                    }
                    
                    // A name lands in both lists before the local checks below, so skipped or
                    // failed users still count as present for the deletion check and the group
                    // sync.
                    currentSyncUserList.add(user); //storing the current users
                    userListInCurrentPagination.add(user);
                    
                    
                    // The lookup covers every adapter that shares this adapter's provider URL, not
                    // only this ldapId, so a user linked through a sibling configuration is
                    // updated rather than added again.
                    Long ldapUserId = isLDAPUserExists(user, ldap.ldapId);
                    boolean isLdapUserExists = ldapUserId != null;
                    
                    // A local account with the same name that is not linked to this directory is
                    // left alone, and no audit entry is written for it.
                    if(!isLdapUserExists && PersistenceHandler.isUserExists(user))
                    {
                        //Not importing if it is a manually added user
                        log.finest("User already exists");
                        continue;
                    }
                    
                    
                    ldapUser.dn = newDn;
                    // The default role is read once per entry, and the same value feeds the
                    // license and connection-role checks as well as the account's authorised role.
                    String defRole = RoleUtil.getDefaultRole();

                    ldapUser.serverPort = ldap.serverPort;
                    ldapUser.providerUrl = ldap.providerUrl;
                    ldapUser.secondaryProviderUrl = ldap.secondaryProviderUrl;
                    ldapUser.isSSL = ldap.connectionMode;
                    ldapUser.ldapUserPrincipal = ldap.userName;
                    ldapUser.ldapPassword = ldap.password;
                    ldapUser.baseDn = ldap.baseDN;
                    ldapUser.searchFilter = ldap.searchFilter;
                    ldapUser.prefix = ldap.prefix;
                    ldapUser.groupName = ldap.groupName;
                    ldapUser.ldapType = ldap.ldapType;
                    ldapUser.firstNameAttribute = ldap.firstNameAttribute;
                    ldapUser.lastNameAttribute = ldap.lastNameAttribute;
                    ldapUser.loginAttribute = ldap.loginAttribute;
                    ldapUser.mailAttribute = ldap.mailAttribute;
                    ldapUser.dnAttribute = ldap.dnAttribute;
                    ldapUser.telAttribute = ldap.telAttribute;
                    ldapUser.mobAttribute = ldap.mobAttribute;
                    ldapUser.ldapId = ldap.ldapId;
                    ldapUser.defRole = defRole;

                    log.finest("LDAP USER : "+ldapUser);

                    // New users need both a login name and a DN. Otherwise the entry is passed
                    // over without an audit entry.
                    if(!isLdapUserExists)
                    {
                        if((user != null) && (newDn != null))
                        {
                            log.log(Level.FINER, "Adding user into LDAP");
                            if(user != null)
                            {
                                // The first successful entry of the run records the configuration
                                // exactly once. A known id updates the stored row; an unknown
                                // combination adds a row and its group; an id of 0 with a matching
                                // stored row only writes the audit entry.
                                if((ldap.ldapId != 0L) && !isAudited)
                                {
                                    updateLDAPDetails(ldap);
                                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), ldap.loginUser, ldap.ipAddress, AuditConstants.ldapServerConfigured, I18NUtil.getMsg("java.LDAPImport.LDAP_Details_modifed"));
                                    isAudited = true;
                                }
                                else if(!isLDAPSetExists && !isAudited)
                                {
                                    addLDAPDetails(ldap);
                                    if(ldap.groupName!=null && !ldap.groupName.trim().isEmpty())
                                    {
                                        addUserGroup(ldap.groupName);
                                    }
                                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), ldap.loginUser, ldap.ipAddress, AuditConstants.ldapServerConfigured, I18NUtil.getMsg("java.LDAPImport.LDAP_Details_added"));
                                    isAudited = true;
                                }
                                else if((ldap.ldapId == 0L) && !isAudited)
                                {
                                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), ldap.loginUser, ldap.ipAddress, AuditConstants.ldapServerConfigured, I18NUtil.getMsg("java.LDAPImport.LDAP_Details_modifed"));
                                    isAudited = true;
                                }
                                
                                String isSuccess = null;

                                // A role counted for licensing needs at least one free admin slot.
                                // A role that is not counted imports regardless of the count.
                                int availableAdminCount = MSPUtil.getAvailableAdminCount();
                                
                                boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(defRole);

                                boolean isConnTypeRole = AMPPMPIntegUtil.isConnectionTypeRole(PMPRoleUtil.getPtrxRoleId(defRole));
                                
                                // A connection-type default role stops the whole run with error 2.
                                // Users imported on earlier entries stay in place, and the
                                // deletion check and group sync are skipped.
                                if (isConnTypeRole) 
                                {
                                    log.finest("connection Role type has been set as Default Role in LDAPImport.");
                                    PersistenceHandler.userAudit(user, ldap.loginUser, ldap.ipAddress, AuditConstants.userimportfromLDAPFailed, I18NUserUtil.getMsg("java.user.AuditReason.No_More_Connection_Users_Can_be_Added"));
                                    PersistenceHandler.resetImportUserStatus("NOTSTARTED");
                                    errorCode = 2;
                                    return errorCode; 
                                }
                                
                                // isSuccess stays null when the role is missing or no license slot
                                // is free, which leads to the failure branch below.
                                if((defRole != null) && (!roleCountedForLicense || availableAdminCount > 0))
                                {
                                    
                                    isSuccess = addLDAPUser(ldapUser);
                                    log.finest("calling addLDAPUser success");
                                }

                                log.log(Level.FINER, "Result for adding LDAP User into PMP::{0}", new Object[]{isSuccess});

                                // Only the exact text SUCCESS triggers the follow-up steps. These
                                // run as separate persistence calls after the account exists: the
                                // import mapping, default language, enabled status, smart-card
                                // mapping value, names and audit.
                                if((isSuccess != null) && (isSuccess.equals("SUCCESS")))
                                {
                                    // loginUserId is null when the thread carries no logged-in
                                    // credential, as in a background sync, and is passed on to
                                    // updateUserStatus as null.
                                    Long loginUserId = PasstrixliteUtil.isCredentialAvailable() ? PasstrixliteUtil.getUserId() : null;

                                    long userId = MSPUtil.getUserId(user, MSPUtil.getOrgIdLongFromThreadLocal());
                                    PMPUserUtil.addUpdateImportedUserMapping(userId, 2L);

                                    String langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
                                    I18NUtil.addLanguageCode(userId, langCode);

                                    UserUtils.updateUserStatus(userId, true, loginUserId);

                                    SmartCardUtils.updateLDAPMappingValue(ldap.ldapId, user, ldapMappingValue, null, null, null, null);
                                    // The user id is looked up by name within the thread's
                                    // organisation, so the account must already be visible there.
                                    updateFirstAndLastName(user, ldapUser.firstName, ldapUser.lastName);

                                    PersistenceHandler.userAudit(user, ldap.loginUser, ldap.ipAddress, AuditConstants.userImportedfromLDAP);
                                    count++;
                                }
                                else
                                {
                                    // isSuccess holds either null or the exception message
                                    // returned by addLDAPUser.
                                    log.log(Level.INFO, "User Import Failed Reason:", isSuccess);
                                    PersistenceHandler.userAudit(user, ldap.loginUser, ldap.ipAddress, AuditConstants.userimportfromLDAPFailed);
                                }
                            }
                            else
                            {
                                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.LDAPImport.Not_Available"), ldap.loginUser, ldap.ipAddress, AuditConstants.userimportfromLDAPFailed, I18NUtil.getMsg("java.LDAPImport.sAMAccountName"));
                            }
                        }
                    }
                    else
                    {
                        // Existing linked users are refreshed from the directory. Their stored
                        // credentials, email and DN are also pushed into the smart-card mapping.
                        log.log(Level.FINER, "Updating user into LDAP");
                        
                        count = 1; // an updated existing user also counts as a success
                        
                        SmartCardUtils.updateLDAPMappingValue(ldap.ldapId, ldapUser.samAccountName, ldapMappingValue, ldap.userName, ldap.password, ldapUser.emailAddress, ldapUser.dn);

                        if((ldap.ldapId != 0L) && !isAudited)
                        {
                            updateLDAPDetails(ldap);
                            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), ldap.loginUser, ldap.ipAddress, AuditConstants.ldapServerConfigured, I18NUtil.getMsg("java.LDAPImport.LDAP_Details_modifed"));
                            isAudited = true;
                        }
                        else if(!isLDAPSetExists && !isAudited)
                        {
                            addLDAPDetails(ldap);
                            if(ldap.groupName!=null && !ldap.groupName.trim().isEmpty())
                            {
                                addUserGroup(ldap.groupName);
                            }
                            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), ldap.loginUser, ldap.ipAddress, AuditConstants.ldapServerConfigured, I18NUtil.getMsg("java.LDAPImport.LDAP_Details_added"));
                            // The same once-per-run recording of the configuration as on the add
                            // path. Whichever path reaches it first sets isAudited.
                            isAudited = true;
                        }
                        else if((ldap.ldapId == 0L) && !isAudited)
                        {
                            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), ldap.loginUser, ldap.ipAddress, AuditConstants.ldapServerConfigured, I18NUtil.getMsg("java.LDAPImport.LDAP_Details_modifed"));
                            isAudited = true;
                        }
                        
                        ldapUser.userId = ldapUserId; //Storing user ID from LDAP Users table for updating user
                        // Writes only the columns that differ from the stored rows. See
                        // updateLDAPUser.
                        updateLDAPUser(ldapUser);
                        if(!isSync)
                        {
                            // Interactive imports log each existing user under the import-failed
                            // action with the already-exists message. Syncs skip that audit entry.
                            PersistenceHandler.userAudit(user, ldap.loginUser, ldap.ipAddress,AuditConstants.userimportfromLDAPFailed, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.LDAPImport.User_User_already_exists", new String[] {user}));
                        }
                    }
                }

                // Response controls are read only after the page's results are exhausted, because
                // the server sends the paging cookie with the end of the page.
                Control[] resControls = context.getResponseControls();

                if(resControls != null)
                {
                    for(Control response : resControls)
                    {
                        if(response instanceof PagedResultsResponseControl)
                        {
                            PagedResultsResponseControl pageResponse = (PagedResultsResponseControl) response;
                            // JNDI returns a null cookie when the server has no more entries,
                            // which ends the do-while loop.
                            cookie = pageResponse.getCookie();
                            log.info("Page Number : "+pageNumber+" Cookie : "+cookie+" Result Size (0 if unknown) : "+ pageResponse.getResultSize()+" "+"Users Size : "+userListInCurrentPagination.size());
                        }
                    }
                }

                log.log(Level.FINEST, "Users In Current Page : "+userListInCurrentPagination.toString());

                // The next page repeats the same page size with the server's cookie, again marked
                // critical. A URL marked as paging-unsupported keeps its control-free context, and
                // its null cookie ends the loop.
                if (!pagingUnsupportedUrl.containsKey(env.get(Context.PROVIDER_URL)) || !pagingUnsupportedUrl.get(env.get(Context.PROVIDER_URL))) {
                    context.setRequestControls(new Control[] { new PagedResultsControl(PAGE_SIZE, cookie, true) });
                }
                pageNumber++;
                // Clearing answer makes the next pass search again, and that search sends the new
                // cookie.
                answer = null;
            }while(cookie != null);

            // gets the users' list which were removed
            getDeletedUserInLDAP(currentSyncUserList, userListFromPMP, ldap.ldapId, ldap.baseDN, context, ldap.loginUser, ldap.ipAddress);
            // getDeletedUserInLDAP has already removed every name found in this run from
            // userListFromPMP. syncUserGroup therefore maps every current name to the group and
            // removes only the names absent from this run.
            if(ldap.groupName!=null && !ldap.groupName.trim().isEmpty())
            {
                syncUserGroup(ldap.groupName,currentSyncUserList,userListFromPMP);
            }
            if(count == 0) // no user imported or updated, so the response is changed from 0 to 2
            {
                errorCode = 2;
            }
        }
        catch(Exception exceptn)
        {
            // Any failure while paging, mapping or persisting is reported as 1, the same code as a
            // failed connection. The message is logged, not returned.
            errorCode  = 1;
            log.log(Level.SEVERE,I18NUserUtil.getMsg("java.LDAPImport.LDAP_server_connection_failed"));
            log.log(Level.SEVERE, exceptn.getMessage(), exceptn);
        }
        
        // Runs on every path through the method that does not throw or return early.
        PersistenceHandler.resetImportUserStatus("NOTSTARTED");
        return errorCode;
    }
    
    /**
     * Assigns one attribute value to the field named by the logical key and returns the same
     * object. Keys not listed, such as ldapMappingAttribute, ObjectCategory or ObjectClass, leave
     * it unchanged.
     */
    private static LDAPUserDetails buildLDAPUser(LDAPUserDetails ldapUser,String processingAttribute, String attributeData)
    {
        switch(processingAttribute)
        {
            case "loginAttribute":
                ldapUser.samAccountName = attributeData;
                break;
                
                
            case "firstNameAttribute":
                ldapUser.firstName = attributeData;
                break;
                
            case "lastNameAttribute":
                ldapUser.lastName = attributeData;
                break;
                
            case "mailAttribute":
                ldapUser.emailAddress = attributeData;
                break;
                
            case "dnAttribute":
                ldapUser.dn = attributeData;
                break;
                
            case "telAttribute":
                ldapUser.landline = attributeData;
                break;
                
            case "departmentAttribute":
                ldapUser.department = attributeData;
                break;
                
            case "locationAttribute":
                ldapUser.location = attributeData;
                break;
                
                
            case "mobAttribute":
                ldapUser.mobile = attributeData;
                break;
                
        }
        return ldapUser;
    }
    
    /**
     * Builds an audit reason from the bind exception text. It takes the three characters just
     * before the last comma, lower-cases them and looks up a message key ending in that code.
     */
    private static String getFailedReason(String exception)
    {
        int lastIndex = exception.lastIndexOf(",");
        // For text ending in data XyZ, v2 the last comma follows XyZ, so code is xyz and the key
        // ends in _code_xyz. With no comma, or a comma before index 3, code is empty.
        String code = lastIndex >= 3 ? exception.substring(lastIndex - 3, lastIndex).toLowerCase() : "";
        
        String key = "java.LDAPImport.LDAP_server_connection_failed_code_" + code;
        String message = I18NUtil.getMsg(key);
        
        // A lookup that returns the key unchanged counts as missing, so the generic unknown-code
        // message is used with the extracted code appended.
        if(key.equals(message))
        {
            return I18NUtil.getMsg("java.LDAPImport.LDAP_server_connection_failed_code_unknown") + code;
        }
        
        return message;
    }

    /**
     * Adds an adapter row and its sync-details row in one persistence update. The id generated for
     * the new row is not copied back into ldap.ldapId, so later lookups for it go through
     * getProviderID.
     */
    public static void addLDAPDetails(LDAPDetails ldap) throws Exception
    {
        DataObject dObj = PersistenceHandler.getNewDO();
        
        Row ldapRow = new Row("AaaLDAPAdapter");

        ldapRow.set("INITIAL_CONTEXT_FACTORY", "com.sun.jndi.ldap.LdapCtxFactory");
        ldapRow.set("PROVIDER_URL", ldap.providerUrl);
        ldapRow.set("SECONDARY_PROVIDER_URL", ldap.secondaryProviderUrl);
        ldapRow.set("SEARCH_FILTER", ldap.searchFilter);
        ldapRow.set("SEARCH_SUB_CONTEXT", ldap.baseDN);
        ldapRow.set("SECURITY_CREDENTIAL", PasstrixCryptoUtil.encrypt(ldap.password));
        ldapRow.set("SECURITY_PRINCIPAL", ldap.userName);
        ldapRow.set("SECURITY_AUTHENTICATION", ldap.connectionMode);
        ldapRow.set("PREFIX", ldap.prefix);
        ldapRow.set("GROUPNAME", ldap.groupName);
        // ldapType must parse as a long, otherwise NumberFormatException is thrown before anything
        // is stored.
        ldapRow.set("LDAPTYPE", Long.parseLong(ldap.ldapType));
        ldapRow.set("LOGIN_ATTRIBUTE", ldap.loginAttribute);
        ldapRow.set("MAIL_ATTRIBUTE", ldap.mailAttribute);
        ldapRow.set("DN_ATTRIBUTE", ldap.dnAttribute);
        ldapRow.set("TELNO_ATTRIBUTE", ldap.telAttribute);
        ldapRow.set("MOBNO_ATTRIBUTE", ldap.mobAttribute);
        ldapRow.set("FIRST_NAME", ldap.firstNameAttribute);
        ldapRow.set("LAST_NAME", ldap.lastNameAttribute);
        ldapRow.set("RESOURCEID", ldap.resourceId);
        ldapRow.set("ACCOUNTID", ldap.accountId);

        dObj.addRow(ldapRow);

        Row ldapSyncRow = new Row("Ptrx_LDAPSyncDetails");
        // The sync row copies whatever LDAP_ID value the new adapter row holds before persistence,
        // so both rows must go out in the same update.
        ldapSyncRow.set("LDAP_ID", ldapRow.get("LDAP_ID"));

        dObj.addRow(ldapSyncRow);

        PersistenceHandler.persistence.update(dObj);
    }

    /**
     * Rewrites the stored given name and surname of a user found by login name within the thread's
     * organisation.
     */
    public static void updateFirstAndLastName(String user, String firstName, String lastName) throws Exception
    {
        long userId = MSPUtil.getUserId(user, MSPUtil.getOrgIdLongFromThreadLocal());

        Column column = new Column("AaaUser", "USER_ID");
        Criteria crit = new Criteria(column, userId, QueryConstants.EQUAL);
        DataObject dobj = PersistenceHandler.getObjects("AaaUser", crit);

        Row row = dobj.getRow("AaaUser");
        // FIRST_NAME keeps the login name, so the directory's given name goes into MIDDLE_NAME.
        // getDeletedUserInLDAP later searches the directory by this value.
        row.set("MIDDLE_NAME", firstName);
        row.set("LAST_NAME", lastName);

        dobj.updateRow(row);
        PersistenceHandler.persistence.update(dobj);
    }
    
    /**
     * Keeps the group that belongs to an adapter in line with a new group name. A changed name
     * renames the existing group in place, so its members are kept, and audits and replicates it.
     * A missing old group, or an unchanged name, falls back to addUserGroup.
     */
    public static void updateUserGroup(Long id, String groupName)throws Exception
    {
        Criteria crit = new Criteria(new Column("AaaLDAPAdapter", "LDAP_ID"), id, QueryConstants.EQUAL);
        DataObject obj = PersistenceHandler.getObjects("AaaLDAPAdapter", crit);
    
        if(obj.containsTable("AaaLDAPAdapter"))
        {
            Row row = obj.getFirstRow("AaaLDAPAdapter");
            String oldName = (String)row.get("GROUPNAME");
            
            // groupName must be non-null here; both callers check it first. For example, an old
            // name Sales and a new name SalesTeam renames the Sales group.
            if(!groupName.equals(oldName))
            {      
                Criteria cr = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), oldName, QueryConstants.EQUAL);
                DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);

                if(dObj.containsTable("Ptrx_UserGroup"))
                {
                    Row userGrpRow = dObj.getFirstRow("Ptrx_UserGroup");
                    Long groupId = (Long) userGrpRow.get("USERGROUPID");
                    
                    userGrpRow.set("GROUPNAME", groupName);
                    dObj.updateRow(userGrpRow);
                    PersistenceHandler.update(dObj);
                    
                    String loginUser = PasstrixliteUtil.getLoginName();
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                    String loginName = groupName+" (Group Name)";
                    PersistenceHandler.userAudit(loginName, loginUser, ipAddress, AuditConstants.userGroupModified);

                    // Replication runs only for groups whose id lies in an organisation range
                    // while MSP is enabled.
                    if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgRangeId(groupId))
                    {
                        MSPReplicator.getInstance().modifyUserGroup(oldName,groupName,groupId,null,false);
                    }
                }
                else if(groupName!=null && !groupName.trim().equals(""))
                {
                    addUserGroup(groupName);
                }
            }
            else if(groupName!=null && !groupName.trim().equals(""))
            {
                // With an unchanged name, addUserGroup creates the group only if it is missing and
                // otherwise does nothing.
                addUserGroup(groupName);
            }
        }
    }
     
    /**
     * Splits the two name lists into names to add and names to remove. Both lists passed in are
     * changed in place, and any failure is logged at INFO and swallowed, so the import still
     * completes.
     */
    private static void syncUserGroup(String groupName, List<String> currentSyncUserList, List<String> userListFromPMP)
    {
        // The copy is needed because the first removeAll changes currentSyncUserList. For example,
        // current [a,b,c] and stored [b,d] leave current as [a,c] to add and stored as [d] to
        // remove.
        List<String> currentSyncUserList_deepClone = new ArrayList<String>(currentSyncUserList);
        currentSyncUserList.removeAll(userListFromPMP);
        userListFromPMP.removeAll(currentSyncUserList_deepClone);
        try
        {
            mapUsersToUserGroup(currentSyncUserList,groupName);
            removeUsersFromUserGroup(userListFromPMP,groupName);
        }
        catch(Exception e)
        {
            log.log(Level.INFO,e.getMessage(),e);
        }
    }

    /**
     * Removes the named users' memberships from the group with this name. Names that resolve to no
     * id are ignored, and an empty or null list returns at once.
     */
    public static void removeUsersFromUserGroup(List<String> oldUsers, String groupName) throws Exception
    {
        if(oldUsers == null || oldUsers.isEmpty())
        {
            return;
        }
        
        Long groupId = 0L;
        Set<Long> userIdList = new HashSet<>();

        for(String user : oldUsers)
        {
            // Resolves names within the thread's organisation. mapUsersToUserGroup resolves them
            // through PersistenceHandler.getUserId instead.
            Long userId = MSPUtil.getUserId(user, MSPUtil.getOrgIdLongFromThreadLocal());

            if((userId != null) && !userId.equals(new Long(0L)))
            {
                userIdList.add(userId);
            }
        }
        Criteria cr = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), groupName, QueryConstants.EQUAL);

        DataObject obj = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);

        if(obj.containsTable("Ptrx_UserGroup"))
        {
            Row usrGrpRow = obj.getFirstRow("Ptrx_UserGroup");
            groupId = (Long) usrGrpRow.get("USERGROUPID");

            if((groupId == null) || (groupId == 0L))
            {
                return;
            }

            // Deletes only rows that match both the group id and one of the resolved user ids, in
            // a single delete.
            PersistenceHandler.delete(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), groupId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userIdList.toArray(new Long[0]), QueryConstants.IN)));
            
            if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgRangeId(groupId) && !userIdList.isEmpty())
            {
                long[] orgIds = null;
                SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_OrgUserGroup"));
                query.addSelectColumn(Column.getColumn(null, "*"));

                query.setCriteria(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "USERGROUPID"), groupId, QueryConstants.EQUAL));
                DataObject dataObject = PersistenceHandler.persistence.get(query);

                if(dataObject.containsTable("Ptrx_OrgUserGroup"))
                {
                    Iterator<Row> itr;
                    int l = dataObject.size("Ptrx_OrgUserGroup");
                    orgIds = new long[l];
                    itr = dataObject.getRows("Ptrx_OrgUserGroup");

                    while(itr.hasNext())
                    {
                       Row r = itr.next();
                       l--;
                       orgIds[l] = (Long) r.get("ORGANIZATIONID");
                    }
                }
               
                // Each removed member is replicated on its own, with the flag false marking a
                // removal; mapUsersToUserGroup passes true.
                for(Long userId : userIdList)
                {
                    MSPReplicator.getInstance().mapUsersToGroup(new Long[] {userId}, groupId, false);
                }
            }
        }
    }
    
    /**
     * Adds the named users to the group with this name, skipping names that do not resolve and
     * users who are already members. Nothing happens when the list is empty or the group is
     * missing.
     */
    public static void mapUsersToUserGroup(List<String> newUser, String groupName) throws Exception
    {
        if(newUser == null || newUser.isEmpty())
        {
            return;
        }
        Long groupId = 0L;
        Set<Long> userIdList = new HashSet<>();

        for(String user : newUser)
        {
            Long userId = PersistenceHandler.getUserId(user);

            if((userId != null) && (userId > 0L))
            {
                userIdList.add(userId);
            }
        }
        Criteria usergroupCriteria = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), groupName, QueryConstants.EQUAL);
        DataObject obj = PersistenceHandler.getObjects("Ptrx_UserGroup", usergroupCriteria);

        if(obj.containsTable("Ptrx_UserGroup"))
        {
            Row usrGrpRow = obj.getFirstRow("Ptrx_UserGroup");
            groupId = (Long) usrGrpRow.get("USERGROUPID");

            if((groupId == null) || (groupId == 0L))
            {
                return;
            }

            // Fetches the current memberships for these ids so that existing members can be
            // dropped from the set before any rows are inserted.
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), groupId, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userIdList.toArray(new Long[0]), QueryConstants.IN)));
            
            if(dobj.containsTable("Ptrx_UserGroupMembers"))
            {
                Iterator<Row> rows = dobj.getRows("Ptrx_UserGroupMembers");

                while(rows.hasNext())
                {
                    Row row = rows.next();
                    Long userId = (Long) row.get("USERID");
                    userIdList.remove(userId);
                }
            }

            // New member rows are added to the same DataObject that was loaded, so one update call
            // inserts them all.
            for(Long userId : userIdList)
            {
                Row usrGrpMemRow = new Row("Ptrx_UserGroupMembers");
                usrGrpMemRow.set("USERGROUPID", groupId);
                usrGrpMemRow.set("USERID", userId);
                dobj.addRow(usrGrpMemRow);
            }

            PersistenceHandler.update(dobj);
            
            if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgRangeId(groupId) && !userIdList.isEmpty())
            {
                long[] orgIds = null;
                SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_OrgUserGroup"));
                query.addSelectColumn(Column.getColumn(null, "*"));

                query.setCriteria(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "USERGROUPID"), groupId, QueryConstants.EQUAL));
                DataObject dataObject = PersistenceHandler.persistence.get(query);

                if(dataObject.containsTable("Ptrx_OrgUserGroup"))
                {
                    Iterator<Row> itr;

                    int length = dataObject.size("Ptrx_OrgUserGroup");
                    orgIds = new long[length];
                    itr = dataObject.getRows("Ptrx_OrgUserGroup");

                    while(itr.hasNext())
                    {
                        Row row = itr.next();
                        length--;
                        orgIds[length] = (Long) row.get("ORGANIZATIONID");
                    }
                }
               
                for(Long userId : userIdList)
                {
                    MSPReplicator.getInstance().mapUsersToGroup(new Long[] {userId}, groupId, true);
                }
            }
        }
    }
    
    /**
     * Creates a group with this name only when none exists, and audits and replicates it. An
     * existing group makes the call do nothing.
     */
    public static void addUserGroup(String groupName) throws Exception
    {
        Criteria grpCrit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), groupName, QueryConstants.EQUAL);
        DataObject grpObj = PersistenceHandler.getObjects("Ptrx_UserGroup", grpCrit);
        if(!grpObj.containsTable("Ptrx_UserGroup"))
        {
            DataObject dObj = PersistenceHandler.getNewDO();
            Long currentTime = System.currentTimeMillis();
            String desc = I18NUserUtil.getMsg("User Group added from LDAP Sync");
            Row userGrpRow = new Row("Ptrx_UserGroup");
            userGrpRow.set("GROUPNAME", groupName);
            userGrpRow.set("GROUPDESC", desc);
            userGrpRow.set("TIMESTAMP", new Timestamp(currentTime));
            userGrpRow.set("GROUPORIGINTYPE", Integer.valueOf(2));
            dObj.addRow(userGrpRow);
            PersistenceHandler.persistence.update(dObj);
            String loginUser = "System";
            String ipAddress = "localhost";
            // Without a logged-in credential in the thread, as in a background sync, the audit
            // entry names System from localhost.
            if(PasstrixliteUtil.isCredentialAvailable())
            {
                loginUser = PasstrixliteUtil.getLoginName();
                ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            }
            String loginName = groupName+" (Group Name)";
            PersistenceHandler.userAudit(loginName, loginUser, ipAddress, AuditConstants.userGroupAdded,desc);
            if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
            {
                MSPReplicator.getInstance().replicateAddUserGroupsInClient(groupName,desc, null);
            }
        }
    }

    /**
     * True when any adapter row matches all three values through LIKE comparisons.
     */
    public static boolean isLDAPSetExists(String providerUrl, String baseDN, String searchFilter) throws Exception
    {
        boolean isAvailable = false;
        // Each asterisk in the filter is escaped before the LIKE comparison, so (objectClass=*)
        // becomes (objectClass=\*) and the asterisk is matched as written. The URL and base DN are
        // passed unchanged.
        searchFilter=searchFilter.replace("*", "\\*");
        Criteria cr = new Criteria(new Column("AaaLDAPAdapter", "PROVIDER_URL"), providerUrl, QueryConstants.LIKE);
        cr = cr.and(new Column("AaaLDAPAdapter", "SEARCH_SUB_CONTEXT"), baseDN, QueryConstants.LIKE);
        cr = cr.and(new Column("AaaLDAPAdapter", "SEARCH_FILTER"), searchFilter, QueryConstants.LIKE);
        DataObject ldapObj = PersistenceHandler.getObjects("AaaLDAPAdapter", cr);
        if(ldapObj.containsTable("AaaLDAPAdapter"))
        {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Builds an HTML list of the stored values for this suggestion type that start with letter,
     * ignoring case, with each value HTML-encoded.
     */
    public static String getSearchString(String letter, int type) throws Exception
    {
        String searchString = "";

        ArrayList attributes = getSuggestValues(type);
        if((letter != null) && (attributes != null && (!attributes.isEmpty())))
        {
            String value = "";
            for(int i = 0; i < attributes.size(); i++)
            {
                String string = (String)attributes.get(i);
                if(string.toLowerCase().startsWith(letter.toLowerCase()))
                {
                    value = value + "<li>" + PasstrixliteUtil.encodeHTML(string) + "</li>";
                }
            }
            // Values present but none matching give an empty <ul></ul>. A null letter or no stored
            // values give the empty string.
            searchString = "<ul>" + value + "</ul>";
        }

        return searchString;
    }

    /**
     * Builds an HTML list whose items, when chosen, call replaceAutoCompleteText with the field id
     * and the value. Each part is encoded for the context it lands in.
     */
    public static String getJSONSearchString(int type, String id, String searchValue) throws Exception
    {
        String searchString = "";

        if(searchValue == null)
        {
            return "";
        }
        
       ArrayList attributes = getSuggestValues(type);
        if((attributes != null && (!attributes.isEmpty())))
        {
            String value = "";
            for(int i = 0; i < attributes.size(); i++)
            {
                String string = (String)attributes.get(i);
                if((string!=null) &&(string.toLowerCase().startsWith(searchValue.toLowerCase())))
                {
                    // Each value is JavaScript-encoded inside the action attribute and
                    // HTML-encoded as the visible text. Null stored values are skipped.
                    value = value + "<li pam-data-action=\"replaceAutoCompleteText('"+PasstrixliteUtil.encodeJavaScript(id)+"','"+PasstrixliteUtil.encodeJavaScript(string)+"')\">" + PasstrixliteUtil.encodeHTML(string) + "</li>";
                }
            }
            // The list's element id is the field id plus List, encoded as an attribute value. For
            // example, a field named url gives urlList.
            searchString = searchString = "<ul style=\"max-height:300px; overflow-y:auto;overflow-x:hidden;\"id=\""+PasstrixliteUtil.encodeHTMLAttribute(id)+"List\">" + value + "</ul>";
        }
        return searchString;
    }

    /**
     * Type 1 selects provider URLs, 2 bind principals, 3 base DNs and 4 search filters. Values are
     * collected from every adapter row, deduplicated and kept in row order.
     */
    public static ArrayList getSuggestValues(int type) throws Exception
    {
        ArrayList attributes = new ArrayList();
        String columnName = null;
        if(type == 1)
        {
            columnName = "PROVIDER_URL";
        }
        else if(type == 2)
        {
            columnName = "SECURITY_PRINCIPAL";
        }
        else if(type == 3)
        {
            columnName = "SEARCH_SUB_CONTEXT";
        }
        else if(type == 4)
        {
            columnName = "SEARCH_FILTER";
        }
        DataObject dObj = PersistenceHandler.getObjects("AaaLDAPAdapter", columnName, null);
        Iterator it = dObj.getRows("AaaLDAPAdapter");

        while(it.hasNext())
        {
            Row rw = (Row)it.next();
            String val = (String)rw.get(columnName);
            // Deduplication is a linear contains check, so the first occurrence of each value
            // keeps its position.
            if(!attributes.contains(val))
            {
                attributes.add(val);
            }
        }
        return attributes;
    }

    /**
     * Returns SEARCH_SUB_CONTEXT of the adapter with this id, or null when the adapter is absent.
     */
    public static String getBaseDN(long ldapId) throws Exception
    {
        String baseDN = null;
        DataObject ldapObj = PersistenceHandler.getObjects("AaaLDAPAdapter", "LDAP_ID", ldapId);
        if(ldapObj.containsTable("AaaLDAPAdapter"))
        {
            Row row = ldapObj.getFirstRow("AaaLDAPAdapter");
            baseDN = (String) row.get("SEARCH_SUB_CONTEXT");    
        }
        return baseDN;
    }
    
    /**
     * Returns SEARCH_FILTER of the adapter with this id, or null when the adapter is absent.
     */
    public static String getSearchFilter(long ldapId) throws Exception
    {
        String searchFilter = null;
        DataObject ldapObj = PersistenceHandler.getObjects("AaaLDAPAdapter", "LDAP_ID", ldapId);
        if(ldapObj.containsTable("AaaLDAPAdapter"))
        {
            Row row = ldapObj.getFirstRow("AaaLDAPAdapter");
            searchFilter = (String) row.get("SEARCH_FILTER");    
        }
        return searchFilter;
    }
    
    /**
     * Builds the desired state of an existing imported user as new rows, for updateLDAPUser to
     * diff against the stored rows. The keys come from ldap.userId and ldap.contactId so that
     * matching rows line up.
     */
    private static DataObject createLDAPUserDataobject(LDAPUserDetails ldap, DataObject dobjFromDB) throws Exception
    {
        DataObject dobj = PersistenceHandler.getNewDO();
        Row userRow = new Row("AaaUser");
        // A null userId leaves the key unset, and the rows below then link through whatever
        // USER_ID the new row holds.
        if(ldap.userId != null)
        {
            userRow.set("USER_ID", ldap.userId);
        }
        userRow.set("FIRST_NAME", ldap.samAccountName);
        userRow.set("MIDDLE_NAME", ldap.firstName);
        userRow.set("LAST_NAME", ldap.lastName);

        dobj.addRow(userRow);

        if(ldap.emailAddress == null)
        {
            // A missing email becomes the localised Not_Available text, and ldap.emailAddress
            // itself is changed.
            ldap.emailAddress = I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
        }
        Row aciRow = new Row("AaaContactInfo");
        if(ldap.contactId != null)
        {
            aciRow.set("CONTACTINFO_ID", ldap.contactId);
        }
        aciRow.set("EMAILID", ldap.emailAddress.trim());
        dobj.addRow(aciRow);

        Row auciRow = new Row("AaaUserContactInfo");
        auciRow.set("USER_ID", userRow.get("USER_ID"));
        auciRow.set("CONTACTINFO_ID", aciRow.get("CONTACTINFO_ID"));
        dobj.addRow(auciRow);

        Row userDtlRow =  new Row("Ptrx_UserDetails");
        userDtlRow.set("USERID",userRow.get("USER_ID"));
        userDtlRow.set("DEPT",ldap.department);
        userDtlRow.set("LOCATION",ldap.location);
        // With the property absent or set to true, all four second-factor user names are reset to
        // the login name on each update. Any other value keeps the stored names from dobjFromDB.
        if("true".equals(PasstrixliteUtil.getSystemProperty("system.ldap.addldapuser.includeDetails","true"))){
            userDtlRow.set("RSAUSERNAME",ldap.samAccountName);
            userDtlRow.set("PHONEFACTORUSERNAME",ldap.samAccountName);
            userDtlRow.set("RADIUSUSERNAME",ldap.samAccountName);
            userDtlRow.set("DUOUSERNAME",ldap.samAccountName);
        }else{
            Row userDetailsRow = dobjFromDB.getRow("Ptrx_UserDetails");
            userDtlRow.set("RSAUSERNAME",userDetailsRow.get("RSAUSERNAME"));
            userDtlRow.set("PHONEFACTORUSERNAME",userDetailsRow.get("PHONEFACTORUSERNAME"));
            userDtlRow.set("RADIUSUSERNAME",userDetailsRow.get("RADIUSUSERNAME"));
            userDtlRow.set("DUOUSERNAME",userDetailsRow.get("DUOUSERNAME"));
        }
        userDtlRow.set("ISIMPORTEDUSER",Long.valueOf(3));
        userDtlRow.set("WEBACCESSSTATUS",Long.valueOf(1));
        dobj.addRow(userDtlRow);

        Row contactRow = new Row("Ptrx_AaaContactInfo");
        contactRow.set("USERID",userRow.get("USER_ID"));
        contactRow.set("LANDLINE_COUNTRYCODE", null);
        contactRow.set("LANDLINE", ldap.landline);
        contactRow.set("EXTENSION", null);
        contactRow.set("MOBILE_COUNTRYCODE", null);
        contactRow.set("MOBILE", ldap.mobile);
        // Landline takes priority over mobile as the primary contact. Only when both are null does
        // the column become null.
        if(ldap.landline != null)
        {
            contactRow.set("PRIMARYCONTACT", "landline");
        }
        else if(ldap.mobile != null)
        {
            contactRow.set("PRIMARYCONTACT", "mobile");
        }
        else
        {
            contactRow.set("PRIMARYCONTACT", null);
        }
        dobj.addRow(contactRow);

        // An id of 0 is resolved by URL, base DN and filter. If that also yields 0, no
        // Ptrx_LDAPUsers row is built, so the diff leaves that table untouched.
        if(ldap.ldapId == 0L)
        {
            ldap.ldapId = getProviderID(ldap.providerUrl, ldap.baseDn, ldap.searchFilter);
        }

        if(ldap.ldapId != 0L)
        {
            Row ldapMap = new Row("Ptrx_LDAPUsers");
            ldapMap.set("LDAP_ID", ldap.ldapId);
            ldapMap.set("USERID", userRow.get("USER_ID"));
            ldapMap.set("DN", ldap.dn);
            dobj.addRow(ldapMap);
        }
        return dobj;
    }

    /**
     * Loads the user row together with its contact, details, directory link and phone rows in one
     * query. It returns null for a null id.
     */
    private static DataObject getLDAPUserDetailsDataobject(Long userId) throws DataAccessException
    {
        if(userId == null)
        {
            return null;
        }

        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUser"));
        query.addSelectColumn(Column.getColumn("AaaUser","FIRST_NAME"));
        query.addSelectColumn(Column.getColumn("AaaUser","LAST_NAME"));
        query.addSelectColumn(Column.getColumn("AaaUser","MIDDLE_NAME"));
        query.addSelectColumn(Column.getColumn("AaaUser","USER_ID"));

        query.addSelectColumn(Column.getColumn("AaaUserContactInfo","*"));
        query.addSelectColumn(Column.getColumn("AaaContactInfo","*"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserDetails","*"));
        query.addSelectColumn(Column.getColumn("Ptrx_LDAPUsers","*"));
        query.addSelectColumn(Column.getColumn("Ptrx_AaaContactInfo","*"));

        // Every join is an inner join, so a user who lacks any one of these rows comes back with
        // no data. updateLDAPUser then stops at its Ptrx_LDAPUsers check.
        query.addJoin(new Join("AaaUser","AaaUserContactInfo", new String[]{"USER_ID"},new String[]{"USER_ID"}, Join.INNER_JOIN));

        query.addJoin(new Join("AaaUserContactInfo","AaaContactInfo", new String[]{"CONTACTINFO_ID"},new String[]{"CONTACTINFO_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaUser","Ptrx_UserDetails", new String[]{"USER_ID"},new String[]{"USERID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaUser","Ptrx_LDAPUsers", new String[]{"USER_ID"},new String[]{"USERID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaUser","Ptrx_AaaContactInfo", new String[]{"USER_ID"},new String[]{"USERID"}, Join.INNER_JOIN));

        query.setCriteria(new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL));

        return PersistenceHandler.persistence.get(query);
    }

    /**
     * Pushes changed directory values onto an existing imported user. It returns without changes
     * when userId is null or when the stored rows cannot be loaded together.
     */
    public static void updateLDAPUser(LDAPUserDetails ldap) throws Exception
    {
        if(ldap.userId == null)
        {
            return;
        }

        DataObject dobjfromDB = getLDAPUserDetailsDataobject(ldap.userId);
        log.finest("dobjfromDB : "+dobjfromDB);

        if(!dobjfromDB.containsTable("Ptrx_LDAPUsers"))
        {
            return;
        }
        
        // The stored contact id is copied in so the rebuilt AaaContactInfo row has the same key
        // and is compared as a change, not as a new row.
        ldap.contactId = (Long)dobjfromDB.getFirstValue("AaaContactInfo", "CONTACTINFO_ID");

        DataObject dobjFromCurrentSync = createLDAPUserDataobject(ldap, dobjfromDB);
        
        log.finest("dobjFromCurrentSync : "+dobjFromCurrentSync);

        ((WritableDataObject) dobjFromCurrentSync).clearOperations();
        // clearOperations on the line above removes the insert operations recorded while the rows
        // were built, so the diff against the stored object yields only updates to columns whose
        // values differ.
        DataObject diffObject = dobjfromDB.diff(dobjFromCurrentSync);

        log.finest("diffObject to be updated: "+diffObject);

        PersistenceHandler.persistence.update(diffObject);
        
        // Runs after every refresh, even when the diff was empty.
        PMPUserUtil.addUpdateImportedUserMapping(ldap.userId, 2L);
    }

    /**
     * Creates a full local account for a directory user and returns SUCCESS or the failure
     * message. It generates a password from the default policy and writes every row in one
     * createUserAccount call, then sets the root group, forces a password change and optionally
     * sends mail.
     */
    public static String addLDAPUser(LDAPUserDetails ldap) throws Exception
    {
        Long defPolicyId = PersistenceHandler.getDefaultPasswordRuleId();
        String password = PasswordGenerator.generatePassword(defPolicyId);

        // Creates the System service row when it is missing, because the account below is bound to
        // that service by name.
        Criteria c = new Criteria(new Column("AaaService", "NAME"), "System", QueryConstants.EQUAL);
        DataObject dataobj = DataAccess.get("AaaService", c);
        if(dataobj.isEmpty())
        {
            DataObject data = new WritableDataObject();
            Row service = new Row("AaaService");
            service.set("NAME", "System");
            data.addRow(service);
            DataAccess.add(data);
        }

        DataObject dobj = PersistenceHandler.getNewDO();
        Row userRow = new Row("AaaUser");
        userRow.set("FIRST_NAME", ldap.samAccountName);
        userRow.set("MIDDLE_NAME", ldap.firstName);
        userRow.set("LAST_NAME", ldap.lastName);

        dobj.addRow(userRow);

        if(ldap.emailAddress == null)
        {
            ldap.emailAddress = I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
        }
        Row aciRow = new Row("AaaContactInfo");
        aciRow.set("EMAILID", ldap.emailAddress.trim());

        dobj.addRow(aciRow);

        Row auciRow = new Row("AaaUserContactInfo");
        auciRow.set("USER_ID", userRow.get("USER_ID"));
        auciRow.set("CONTACTINFO_ID", aciRow.get("CONTACTINFO_ID"));
        dobj.addRow(auciRow);

        Row userDtlRow =  new Row("Ptrx_UserDetails");
        userDtlRow.set("USERID",userRow.get("USER_ID"));
        userDtlRow.set("DEPT",ldap.department);
        userDtlRow.set("LOCATION",ldap.location);
        userDtlRow.set("RSAUSERNAME",ldap.samAccountName);
        userDtlRow.set("PHONEFACTORUSERNAME",ldap.samAccountName);
        userDtlRow.set("RADIUSUSERNAME",ldap.samAccountName);
        userDtlRow.set("DUOUSERNAME",ldap.samAccountName);
        userDtlRow.set("ISIMPORTEDUSER",Long.valueOf(3));
        userDtlRow.set("WEBACCESSSTATUS",Long.valueOf(1));
        userDtlRow.set("PASSWDRULE_ID", defPolicyId);
        dobj.addRow(userDtlRow);

        Long organizationId = MSPUtil.getOrgIdLongFromThreadLocal();
        String orgLoginUrl = OrganizationUtil.getInstance().getOrgLoginUrl(organizationId);

        Row loginRow = new Row("AaaLogin");
        // The login domain is @ followed by the organisation's login URL, trimmed and upper-cased.
        String domainName = "@" + orgLoginUrl;
        loginRow.set("DOMAINNAME", domainName.trim().toUpperCase());
        loginRow.set("NAME", ldap.samAccountName);
        dobj.addRow(loginRow);

        Row accRow = new Row("AaaAccount");
        accRow.set("SERVICE_ID", AuthUtil.getServiceId("System"));
        accRow.set("ACCOUNTPROFILE_ID", AuthUtil.getAccountProfileId("Profile 1"));
        dobj.addRow(accRow);

        Row authRoleRow1 = new Row("AaaAuthorizedRole");
        authRoleRow1.set("ACCOUNT_ID", accRow.get("ACCOUNT_ID"));
        authRoleRow1.set("ROLE_ID", AuthUtil.getRoleId(ldap.defRole));
        dobj.addRow(authRoleRow1);

        Row passwordRow = new Row("AaaPassword");
        passwordRow.set("PASSWORD", password);
        passwordRow.set("PASSWDPROFILE_ID", AuthUtil.getPasswordProfileId("Profile 1"));
        passwordRow.set("PASSWDRULE_ID", defPolicyId);
        passwordRow.set("ALGORITHM", "SHA-512");
        dobj.addRow(passwordRow);

        Row contactRow = new Row("Ptrx_AaaContactInfo");
        contactRow.set("USERID",userRow.get("USER_ID"));
        contactRow.set("LANDLINE_COUNTRYCODE",null);
        contactRow.set("LANDLINE",ldap.landline);
        contactRow.set("EXTENSION",null);
        contactRow.set("MOBILE_COUNTRYCODE",null);
        contactRow.set("MOBILE",ldap.mobile);
        if(ldap.landline != null)
        {
            contactRow.set("PRIMARYCONTACT","landline");
        }
        else if(ldap.mobile != null)
        {
            contactRow.set("PRIMARYCONTACT","mobile");
        }
        else
        {
            contactRow.set("PRIMARYCONTACT",null);
        }
        dobj.addRow(contactRow);

        // When a second-factor method is enabled, the user is enrolled in it. Otherwise a disabled
        // mail-based entry is written so that every user has a second-factor row.
        Long twoFactorEnabledId = TwoFactorAuthUtils.twoFactorEnabledId();
        String twoFactorEnabledClassName = TwoFactorAuthUtils.twoFactorEnabledClassName();
        if(twoFactorEnabledId != null)
        {
            Row twoFactorRow = new Row("Ptrx_UsersTwoFactorAuth");
            twoFactorRow.set("USER_ID",userRow.get("USER_ID"));
            twoFactorRow.set("TWOFACTORID",twoFactorEnabledId);
            dobj.addRow(twoFactorRow);

            Row twoFactorRow2 = new Row("AaaUserTwoFactorDetails");
            twoFactorRow2.set("USER_ID",userRow.get("USER_ID"));
            String twoFactorEnabledName = TwoFactorAuthUtils.twoFactorAuthName();
            // SMS enrolment is enabled only when the contact row built above has a non-empty
            // mobile number; every other method is enabled unconditionally.
            if((twoFactorEnabledName != null) && ("SMSPASSWORD_AUTH".equals(twoFactorEnabledName)))
            {
                Row infoRow = dobj.getFirstRow("Ptrx_AaaContactInfo");
                String mobiledata = (String)infoRow.get("MOBILE");
                if((mobiledata != null) && (!"".equals(mobiledata)))
                {
                    twoFactorRow2.set("ENABLED", Boolean.valueOf(true));
                }
                else
                {
                    twoFactorRow2.set("ENABLED", Boolean.valueOf(false));
                }
            }
            else
            {
                twoFactorRow2.set("ENABLED", Boolean.valueOf(true));
            }
            twoFactorRow2.set("TWOFACTORAUTHIMPL", twoFactorEnabledClassName);
            twoFactorRow2.set("TWOFACTORPASSWORD", "");
            dobj.addRow(twoFactorRow2);
        }
        else
        {
            Row twoFactorRow2 = new Row("AaaUserTwoFactorDetails");
            twoFactorRow2.set("USER_ID",userRow.get("USER_ID"));
            twoFactorRow2.set("ENABLED", Boolean.valueOf(false));
            twoFactorRow2.set("TWOFACTORAUTHIMPL", "com.adventnet.passtrix.twofactor.MailTwoFactorPassword");
            twoFactorRow2.set("TWOFACTORPASSWORD", "");
            dobj.addRow(twoFactorRow2);
        }
        Row userCertRow = new Row("Ptrx_UserCert");
        userCertRow.set("USERID",userRow.get("USER_ID"));
        userCertRow.set("USERCERT",null);
        dobj.addRow(userCertRow);

        String[] toAddress = new String[1];
        toAddress[0] = ldap.emailAddress;

        String serverName = PasstrixliteUtil.getServerName();
        String url = PersistenceHandler.getAccessURL();

        // Without a configured access URL, the link falls back to https, the server name and the
        // request's server port.
        if(url == null)
        {
            url = "https://" + serverName + ":" + ldap.serverPort;
        }

        // This text is replaced below whenever mail is sent. If no mail is sent it goes unused.
        String message = I18NUserUtil.getMsg("java.PersistenceHandler.You_can_use_your_LDAP", ldap.samAccountName, password, url);

        Row accPassRow = new Row("AaaAccPassword");
        accPassRow.set("ACCOUNT_ID",accRow.get("ACCOUNT_ID"));
        accPassRow.set("PASSWORD_ID", passwordRow.get("PASSWORD_ID"));
        dobj.addRow(accPassRow);

        int noOfSubAccounts = -1;
        Row accOwnerProfileRow = new Row("AaaAccOwnerProfile");
        accOwnerProfileRow.set("ACCOUNT_ID", accRow.get("ACCOUNT_ID"));
        accOwnerProfileRow.set("ALLOWED_SUBACCOUNT", new Integer(noOfSubAccounts));
        dobj.addRow(accOwnerProfileRow);

        Long currentTime = System.currentTimeMillis();

        Row r2 = new Row("Ptrx_ResourceGroup");
        r2.set("GROUPNAME", "Default Group");
        r2.set("GROUPDESC", I18NUserUtil.getMsg("java.PersistenceHandler.All_the_resources_created_by"));
        r2.set("PARENT_ID", Long.valueOf(0));
        r2.set("NO_OF_PARENTS", Long.valueOf(0));
        r2.set("GLOBAL_PARENT_ID", Long.valueOf(0));
        r2.set("NO_OF_GLOBAL_PARENTS", Long.valueOf(0));
        r2.set("PASSWDRULEID", defPolicyId);
        r2.set("USERID",  userRow.get("USER_ID"));
        r2.set("TIMESTAMP",  new Timestamp(currentTime));

        dobj.addRow(r2);

        // The adapter id is resolved here when the import started without one, for example right
        // after addLDAPDetails. A result of 0 leaves the user without a directory link row.
        if(ldap.ldapId == 0L)
        {
            ldap.ldapId = getProviderID(ldap.providerUrl, ldap.baseDn, ldap.searchFilter);
        }

        if(ldap.ldapId != 0L)
        {
            Row ldapMap = new Row("Ptrx_LDAPUsers");
            ldapMap.set("LDAP_ID", ldap.ldapId);
            ldapMap.set("USERID", userRow.get("USER_ID"));
            ldapMap.set("DN", ldap.dn);
            dobj.addRow(ldapMap);
        }


        // Once createUserAccount returns, later failures in mail, organisation mapping or group
        // setup still report SUCCESS, because the account already exists and the import should
        // count it.
        boolean isAccountCreated = false;
        try
        {
            boolean isEmail = false;
            if("true".equals(PasstrixliteUtil.getSystemProperty("importuser.sendemail")))
            {
                isEmail = true;
            }

            // In MSP mode the account is created with the organisation filter switched off. The
            // finally block makes sure the filter is switched back on even when creation throws.
            if(MSPUtil.isMSPEnabled)
            {
                try
                {
                    PMPThreadLocal.setSkipOrganizationFilter("true");
                    AuthUtil.createUserAccount(dobj);
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                }
                finally
                {
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                }
            }
            else
            {
                AuthUtil.createUserAccount(dobj);
            }

            isAccountCreated = true;
            String secURL = PersistenceHandler.verifySecondaryServerExists();

            String haMessage = "";
            if(secURL != null)
            {
                haMessage = I18NUserUtil.getMsg("java.PersistenceHandler.High_availability_is_enabled_in", secURL);
            }

            Long uId = (Long) userRow.get("USER_ID");

            // The organisation link uses the USER_ID that the persisted row now holds.
            if((organizationId != null) && (uId != null))
            {
                OrganizationUtil.getInstance().addUserToOrganizationMapping(uId, organizationId);
            }

            // Mail needs three things: the importuser.sendemail property set to true, an address
            // that passes the pattern, and email notification turned on. The pattern wants a
            // letter or digit first, then an @, a domain, and a two-to-five-letter suffix
            // optionally followed by up to two two-letter parts.
            if(isEmail && (ldap.emailAddress != null) && (ClientUtil.validateInput("(?i)[a-z0-9]([a-z0-9_\\-\\.]*)@([a-z0-9_\\-\\.]*)(\\.[a-z]{2,5}(\\.[a-z]{2}){0,2})$",ldap.emailAddress)))
            {
                boolean isEmailNotification = PMPUtils.isSettingEnabled("EMAILNOTIFICATION");
                String subject = I18NUserUtil.getMsg("java.PersistenceHandler.Your_Password_Manager_Pro_account");

                String tempmessage = I18NUserUtil.getMsg("java.PersistenceHandler.You_can_use_your_Windows",ldap.samAccountName,password);
                Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(1));
                // A stored template with id 1 supplies both subject and body, filled from the new
                // user's details. Without it, the built-in text plus a link paragraph is used.
                if(templateDetails.size()!= 0){
                    tempmessage = (String) templateDetails.get("MESSAGE");
                    subject = (String) templateDetails.get("SUBJECT");

                    MailTemplateDetails mailTempDetails = MailTemplateDetails.UserAddTemplate(uId, password, url);
                    tempmessage = MailTemplateUtils.replaceTemplateWithData(tempmessage, mailTempDetails, 1L, false);
                    subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 1L, true);
                }

                message = tempmessage;

                if(ldap.isTwoFactorEnabled)
                {
                    message = message + "<br><br>" + TwoFactorAuthUtils.twoFactorEnabledMailMessage((Long) userRow.get("USER_ID"));
                }
                if(templateDetails.size() == 0){
                    message = message + I18NUserUtil.getMsg("java.PersistenceHandler.BRBRClick_a_hrefurl_", url, haMessage);
                }
                
                if(isEmailNotification)
                {
                    ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
                }
            }
            // Each new user gets a root resource node named after the user's audit name plus 's
            // Group.
            ResourceUtils.setRootNode((Long) loginRow.get("USER_ID"), PMPUtils.getUserAuditName((Long) loginRow.get("USER_ID")) + "'s Group");


            // The generated password must be changed at first login.
            ResourceUtils.setCompulsoryPassChange(uId, "FIRST_LOGIN");

            if(FeatureEditionMapper.isRAMOnly())
            {
                UserSharingUtil.performGlobalOwnership(uId);
            }

            return "SUCCESS";
        }
        catch(Exception ep)
        {
            log.log(Level.FINEST,  ep.getMessage(),ep);
            // Returns the exception message as the failure reason. The caller compares it with
            // SUCCESS, and it may be null.
            if(isAccountCreated)
            {
                return "SUCCESS";
            }
            return ep.getMessage();
        }
    }

    /**
     * Returns LDAP_ID of the first adapter whose URL, base DN and filter all match through LIKE
     * comparisons, or 0 when none matches. The filter is passed without the asterisk escaping that
     * isLDAPSetExists adds.
     */
    public static Long getProviderID(String providerURL, String baseDN, String searchFilter) throws Exception
    {
        Long id = 0L;
        Criteria cr = new Criteria(new Column("AaaLDAPAdapter", "PROVIDER_URL"), providerURL, QueryConstants.LIKE);
        cr = cr.and(new Column("AaaLDAPAdapter", "SEARCH_SUB_CONTEXT"), baseDN, QueryConstants.LIKE);
        cr = cr.and(new Column("AaaLDAPAdapter", "SEARCH_FILTER"), searchFilter, QueryConstants.LIKE);
        DataObject dataObj = PersistenceHandler.getObjects("AaaLDAPAdapter", cr);
        if(dataObj.containsTable("AaaLDAPAdapter"))
        {
            Row rw = dataObj.getRow("AaaLDAPAdapter");
            id = (Long) rw.get("LDAP_ID");
        }

        return id;
    }

    /**
     * Returns the USER_ID of the login named userName that is linked to any adapter sharing this
     * adapter's provider URL, or null. For example, adapters 5 and 7 on the same URL both find a
     * user imported through 5.
     */
    public static Long isLDAPUserExists(String userName, Long ldapId) throws Exception
    {
        SelectQuery subSubQuery = new SelectQueryImpl(Table.getTable("AaaLDAPAdapter"));
        subSubQuery.addSelectColumn(Column.getColumn("AaaLDAPAdapter", "PROVIDER_URL"));
        subSubQuery.setCriteria(new Criteria(Column.getColumn("AaaLDAPAdapter", "LDAP_ID"), ldapId, QueryConstants.EQUAL));

        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("AaaLDAPAdapter"));
        subQuery.addSelectColumn(Column.getColumn("AaaLDAPAdapter", "LDAP_ID"));
        subQuery.setCriteria(new Criteria(Column.getColumn("AaaLDAPAdapter", "PROVIDER_URL"), new DerivedColumn("PROVIDER_URL", subSubQuery), QueryConstants.EQUAL));

        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addJoin(new Join("AaaLogin","AaaUser", new String[]{"USER_ID"},new String[]{"USER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AaaUser","Ptrx_LDAPUsers", new String[]{"USER_ID"},new String[]{"USERID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Ptrx_LDAPUsers", "LDAP_ID"), new DerivedColumn("LDAP_ID", subQuery), QueryConstants.IN)));

        DataObject dobj = PersistenceHandler.persistence.get(query);

        if(dobj.containsTable("AaaLogin"))
        {
            return (Long)dobj.getFirstValue("AaaLogin", "USER_ID");
        }
        return null;
    }

    /**
     * Disables local users linked to this adapter who were not in this run and cannot be found
     * again by a cn search. It then mails one notice to every holder of the User_Import_LDAP
     * feature role, but only if someone was disabled. userListFromPMP is changed in place.
     */
    public static void getDeletedUserInLDAP(List<String> userListFromLDAP, List<String> userListFromPMP, Long ldapId, String baseDN, LdapContext context, String loginUser, String ipAddress) throws Exception
    {
        // users having the User_Import_LDAP feature role
        Map<Long, String[]> users = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Import_LDAP").roleName);
        // toAddress for storing the email IDs to which email have to be sent
        String[] toAddress = new String[users.size()];
        // m refers index value of toAddress
        int m = 0;

        //retrieving the emailIds of those users
        SelectQueryImpl queryImp = new SelectQueryImpl(new Table("AaaUserContactInfo"));
        queryImp.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, Join.INNER_JOIN));
        // Recipients are found by user id in the contact tables. toAddress is sized by the number
        // of role holders, so holders without a contact row leave null slots at the end.
        Criteria cr = new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), users.keySet().toArray(new Long[0]), QueryConstants.IN);
        queryImp.setCriteria(cr);
        queryImp.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
        queryImp.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));

        DataObject retrievedUsersDo = PersistenceHandler.persistence.get(queryImp);
        if(!retrievedUsersDo.isEmpty())
        {
            Iterator itr=retrievedUsersDo.getRows("AaaContactInfo");
            Row temp= null;
            while(itr.hasNext())
            {
                temp=(Row)itr.next();
                toAddress[m] = (String) temp.get("EMAILID");
                m++;
            }
        }


        //mail content used to view the users the are deleted in LDAP

        String subject = I18NUserUtil.getMsg("java.user.disabled_user_mail_subject");
        String message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content");
        // In MSP mode the mail body names the thread's organisation, or an empty name when it has
        // no details row.
        if(MSPUtil.isMSPEnabled)
        {
            String orgName = "";
            Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();

            Criteria cr1 = new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId, QueryConstants.EQUAL);
            DataObject orgNameDob = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr1);

            if(orgNameDob.containsTable("Ptrx_OrganizationDetails"))
            {
                orgName = (String) orgNameDob.getFirstValue("Ptrx_OrganizationDetails", "ORGANIZATIONNAME");
            }
            message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content_org", new String[]{orgName });

        }

        // Removing every name seen in this run leaves only previously linked users absent from it.
        // The caller relies on this change when it calls syncUserGroup next.
        if((userListFromLDAP.size() > 0) || (!userListFromLDAP.isEmpty()))
        {

            // removing all the common users from PMP users list , remaining users will be the deleted users merged with new users
            for(int i = 0; i < userListFromLDAP.size(); i++)
            {
                if(userListFromPMP.contains(userListFromLDAP.get(i)))
                {
                    userListFromPMP.remove(userListFromLDAP.get(i));
                }
            }
        }

        //checking for any new user is deleted or not
        boolean isNewUserDeleted = false;

        ArrayList<String> listOfUser = new ArrayList<String>();
        //checking the users does not exist if they does not add them to disable them
        if(userListFromPMP.size() > 0)
        {
            // Subtree scope with all attributes, as in the import search.
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(null);
            for(Object userList : userListFromPMP)
            {
                listOfUser.add((String) userList);
            }

            String status1 = "DISABLED";
            Long currentTime = System.currentTimeMillis();
            NamingEnumeration answer = null;

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaUser"));
            queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserStatus", new String[]{"USER_ID"}, new String[]{"USERID"}, Join.LEFT_JOIN));
            // Matches the remaining login names against AaaUser.FIRST_NAME. The left join keeps
            // users who have no status row yet.
            Criteria c1 =  new Criteria(Column.getColumn("AaaUser", "FIRST_NAME"), listOfUser.toArray(new String[0]), QueryConstants.IN);
            queryImpl.setCriteria(c1);
            queryImpl.addSelectColumn(Column.getColumn("AaaUser", "*"));
            queryImpl.addSelectColumn(Column.getColumn("Ptrx_UserStatus", "*"));

            DataObject retrievedUsersDob = PersistenceHandler.persistence.get(queryImpl);



            Long userId = new Long(0);
            if(!retrievedUsersDob.isEmpty())
            {
                Iterator itr = retrievedUsersDob.getRows("AaaUser");
                Row temp= null;
                while(itr.hasNext())
                {
                    temp=(Row)itr.next();
                    userId = (Long) temp.get("USER_ID");
                    String middleName = (String) temp.get("MIDDLE_NAME");
                    // The given name from MIDDLE_NAME is passed as a filter argument, so JNDI
                    // escapes it. For example, a user jdoe with MIDDLE_NAME John is looked up as
                    // (cn=John) and is disabled only when that search finds nothing.
                    String filter = "(cn={0})";
                    Object[] filterArgs = new Object[] {middleName};
                    answer = context.search(baseDN, filter, filterArgs, controls);
                    if(!answer.hasMoreElements())
                    {
                        String status = null;
                        Row statusRow = retrievedUsersDob.getRow("Ptrx_UserStatus", new Criteria(Column.getColumn("Ptrx_UserStatus", "USERID"), userId, QueryConstants.EQUAL));
                        if(statusRow != null)
                        {
                            status = (String)statusRow.get("STATUS");
                            // A null status or any value other than DISABLED counts as active.
                            // Users who are already disabled are neither changed nor audited
                            // again.
                            boolean isActiveUser = (status == null || !"DISABLED".equals(status));

                            if(isActiveUser)
                            {
                                statusRow.set("STATUS", status1);
                                statusRow.set("UPDATEDTIME",  new Timestamp(currentTime));
                                statusRow.set("UPDATEDUSER", Integer.valueOf(-1));
                                retrievedUsersDob.updateRow(statusRow);
                                isNewUserDeleted = true;
                                String reason = I18NUserUtil.getMsg("java.user.AD_user_disabled_reason");
                                PersistenceHandler.userAudit(middleName, loginUser, ipAddress, AuditConstants.userLoginDisabled, reason);
                            }
                        }
                        else
                        {
                            // A user without a status row gets a new DISABLED row. UPDATEDUSER is
                            // -1, the same value used when an existing row is updated.
                            Row actionRow = new Row("Ptrx_UserStatus");
                            actionRow.set("USERID", userId);
                            actionRow.set("STATUS", status1);
                            actionRow.set("UPDATEDTIME",  new Timestamp(currentTime));
                            actionRow.set("UPDATEDUSER", Integer.valueOf(-1));
                            retrievedUsersDob.addRow(actionRow);
                            isNewUserDeleted = true;
                            String reason = I18NUserUtil.getMsg("java.user.AD_user_disabled_reason");
                            PersistenceHandler.userAudit(middleName, loginUser, ipAddress, AuditConstants.userLoginDisabled, reason);
                        }
                    }
                }
                // All status changes for the batch are written in one update after the loop.
                PersistenceHandler.update(retrievedUsersDob);
            }
            if(isNewUserDeleted)
            {
                // At most one mail is sent per run, listing no users, and only when at least one
                // user was newly disabled.
                ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8",false);
            }
        }
    }
    
    /**
     * Mutable holder for one adapter configuration plus the request context, namely the acting
     * user, IP address and server port. It is filled by processViewEvent or by other callers and
     * passed to the import and persistence helpers.
     */
    public static class LDAPDetails
    {
        public String providerUrl;
        public String secondaryProviderUrl;
        public String connectionMode;
        public String userName;
        public String password;
        
        /**
         * 0 in both fields means the bind uses userName and password. Non-zero values in both make
         * ldapImportTask bind with the stored account instead.
         */
        public long resourceId;
        public long accountId;
        
        public String baseDN;
        public String searchFilter;
        public String prefix;
        public String groupName;
        public String ldapType;
        public String firstNameAttribute;
        public String lastNameAttribute;
        public String loginAttribute;
        public String mailAttribute;
        public String dnAttribute;
        public String telAttribute;
        public String mobAttribute;
        public int serverPort;
        public String loginUser;
        public String ipAddress;
        /**
         * A boxed Long, so code that compares it with 0L unboxes it and would throw if it were
         * left null. processViewEvent always sets it, defaulting to 0.
         */
        public Long ldapId;
        
        /**
         * Read when each instance is created, falling back to department and location when the
         * properties are unset.
         */
        public String departmentAttribute  = PasstrixliteUtil.getSystemProperty("ldap.department.attribute","department");
        public String locationAttribute = PasstrixliteUtil.getSystemProperty("ldap.location.attribute","location");
        
        /**
         * Maps each logical key to the directory attribute name configured for it. Properties
         * rejects null values, so every attribute field must be set before calling.
         */
        public Properties getAttributes()
        {
            Properties config = new Properties();
         
            config.setProperty("firstNameAttribute", firstNameAttribute);
            config.setProperty("lastNameAttribute", lastNameAttribute);
            config.setProperty("loginAttribute", loginAttribute);
            config.setProperty("mailAttribute", mailAttribute);
            config.setProperty("dnAttribute", dnAttribute);
            config.setProperty("telAttribute", telAttribute);
            config.setProperty("mobAttribute", mobAttribute);
            config.setProperty("departmentAttribute", departmentAttribute);
            config.setProperty("locationAttribute", locationAttribute);
            
            return config;
        }

        /**
         * Inverts getAttributes into directory attribute name to logical keys, ignoring case. For
         * example, loginAttribute=cn and firstNameAttribute=CN share one entry,
         * {cn=[loginAttribute, firstNameAttribute]}, with the key order following Properties
         * iteration.
         */
        public Map<String, List<String>> getAttributeMappings()
        {
            Map<String, List<String>> mapping = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

            for (Map.Entry<Object, Object> attribute : getAttributes().entrySet())
            {
                List<String> list = mapping.get(attribute.getValue());
                if (list == null)
                {
                    list = new ArrayList<String>();
                }

                list.add((String) attribute.getKey());
                mapping.put((String) attribute.getValue(), list);
            }

            return mapping;
        }
    }

    /**
     * Per-entry values read from the directory plus a copy of the adapter settings, passed to
     * addLDAPUser, createLDAPUserDataobject and updateLDAPUser.
     */
    public static class LDAPUserDetails
    {
        public String samAccountName;
        public String firstName;
        public String lastName;
        public String emailAddress;

        public int serverPort;
        public String providerUrl;
        public String secondaryProviderUrl;
        public String dn;
        public String isSSL;
        public boolean isTwoFactorEnabled = false;
        
        public String landline;
        public String mobile;
        
        public String ldapUserPrincipal;
        public String ldapPassword;
        public String baseDn;
        public String searchFilter;        
        public String prefix;
        public String groupName;        
        public String ldapType;        
        public String firstNameAttribute;
        public String lastNameAttribute;  
        public String loginAttribute;
        public String mailAttribute;
        public String dnAttribute;
        public String telAttribute;
        public String mobAttribute;
        public Long ldapId;
        
        public String defRole;
        
        public String department;
        public String location;
        
        /**
         * Both stay null for a new user. The update path sets userId from the directory link
         * lookup, and updateLDAPUser fills contactId before the rows are rebuilt.
         */
        public Long userId = null;
        public Long contactId = null;

        @Override
        public String toString() 
        {
            // ldapPassword is left out, so the log line that prints this object at finest level
            // does not carry the bind password.
            return "LDAPUserDetails [samAccountName=" + samAccountName + ", firstName=" + firstName + ", lastName=" + lastName + ", emailAddress=" + emailAddress + ", serverPort=" + serverPort + ", providerUrl=" + providerUrl + ", secondaryProviderUrl=" + secondaryProviderUrl + ", dn=" + dn + ", isSSL=" + isSSL + ", isTwoFactorEnabled=" + isTwoFactorEnabled + ", landline=" + landline + ", mobile=" + mobile + ", ldapUserPrincipal=" + ldapUserPrincipal + ", baseDn=" + baseDn + ", searchFilter=" + searchFilter + ", prefix=" + prefix + ", groupName=" + groupName + ", ldapType=" + ldapType + ", firstNameAttribute=" + firstNameAttribute + ", lastNameAttribute=" + lastNameAttribute + ", loginAttribute=" + loginAttribute + ", mailAttribute=" + mailAttribute + ", dnAttribute=" + dnAttribute + ", telAttribute=" + telAttribute + ", mobAttribute=" + mobAttribute + ", ldapId=" + ldapId + ", defRole=" + defRole + ", department=" + department + ", location=" + location + ", userId=" + userId + ", contactId=" + contactId + "]";
        }
        
        
    }
}
