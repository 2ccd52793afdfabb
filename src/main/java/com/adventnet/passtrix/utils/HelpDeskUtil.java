/*
 * Static helpers that connect the password access and reset flows to the help desk (ticketing)
 * integration tables and to the ticketing handlers. They read and write each app's row in
 * Ptrx_HelpDeskApps, its three criteria tables, its column catalogue and its custom implementation
 * row. They decide per user, account and resource group whether a ticket must be checked, and they
 * build a TicketingSystemInterface handler for the app whose ISCONF flag is set. A ticket check
 * runs through checkViewHelpDesk: PMP values, user details, credentials and criteria are gathered
 * here, passed to the handler, and its verdict and any error become an audit reason. Column
 * discovery stores field names taken from a sample ticket, and the OAuth helpers cache access
 * tokens in the app row and refresh them in synchronized methods.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.helpdesk.HelpDeskIntegrationUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import java.util.Iterator;
import org.json.simple.JSONArray;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.ts.TicketingSystemInterface;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Properties;
import java.util.Enumeration;
import com.adventnet.persistence.DataAccessException;
import java.util.LinkedHashMap;
import com.adventnet.passtrix.ProxyServerUtil;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.adventnet.passtrix.organization.OrganizationUtil;
import java.nio.charset.StandardCharsets;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.helpdesk.HelpDeskExceptionConstants;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.StringTokenizer;
import org.json.simple.parser.ParseException;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;



/**
 * Help desk utility methods: reading help desk settings and credentials, building
 * PMP column values, translating column keys into labels, and creating the
 * ticketing handler for the configured help desk application.
 */

/**
 * Util class to perform common activity while process with Help Desk requests.
 */

// Helper routines for reading help desk metadata and registering the columns of a
// help desk application.


public class HelpDeskUtil {

    /**
     * Name of the built-in resource group. updateResGroupHelpDeskDisable returns early for it, so
     * it is never marked as help desk disabled, and isStaticGroupTicketingEnabled puts a
     * group-name condition on it.
     */
    private static final String DEFAULTGROUP = "Default Group";
    /**
     * Read scopes for the SDPOD OAuth flow. The authorization and refresh URL builders below
     * append a literal with the same text, so a scope change has to be made in both places.
     */
    private static final String SDPOD_SCOPES = "SDPOnDemand.requests.READ,SDPOnDemand.changes.READ,SDPOnDemand.general.READ";
    /**
     * Already URL-encoded scope text for the JiraServiceDesk OAuth flow.
     * getJiraAuthURLCallFunction appends an identical literal rather than this constant.
     */
    private static final String JIRA_SCOPES = "read%3Aservicedesk-request offline_access";
    /**
     * Path appended to the stored redirect base to form the SDPOD OAuth redirect URI. The same
     * text appears as a literal in the SDPOD URL builders.
     */
    public static final String SDPOD_REDIRECT_URL = "/sdpodAuth/saveSDPODRefreshAndAccessTokens";
    private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());

    /**
     * Three help desk validation states. Each holds a name string identical to its constant's name
     * and a byte level of 0, 1 or 2 in declaration order; the constructor stores its apiName
     * argument as validationName.
     */
    public enum HelpDeskEntities{
        HELPDESK_NOT_CONFIGURED("HELPDESK_NOT_CONFIGURED",(byte)0),
        HELPDESK_NOT_REQUIRED("HELPDESK_NOT_REQUIRED",(byte)1),
        HELPDESK_REQUIRED_VALIDATION_MANDATORY("HELPDESK_REQUIRED_VALIDATION_MANDATORY",(byte)2);

        public final String validationName;
        public final byte validationLevel;
        HelpDeskEntities(String apiName,byte validationlevel){
            this.validationName = apiName;
            this.validationLevel = validationlevel;
        }
    }

    /**
     * Answers whether resetting this account's password needs a ticket. It is false when the
     * global ENFORCERESETHELPDESK setting is off; otherwise helpdeskResGroupDisableCheck decides
     * from the account's resource groups. Any failure while reading the setting or the groups
     * returns true, so an error keeps the ticket demand in place instead of dropping it.
     */
    public static boolean isResetHelpDeskEnabledOnAccount(Long accountId){

        try{

            boolean isHelpDeskEnforcementRequired = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");

            if(!isHelpDeskEnforcementRequired) { // enforce reset ticketing is not enabled
                return false;
            }
            return helpdeskResGroupDisableCheck(accountId);
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
            return true;
        }
    }

    /**
     * Retrieval needs a ticket only when the user-level check and the account's group check both
     * hold. A null user or account id, or any exception, returns true, so missing input still
     * leads to a ticket check.
     */
    public static boolean isRetrievalHelpDeskEnabledOnAccount(Long userId, Long accountId){

        if(userId == null || accountId == null){
           return true;
        }

        try{
            return isRetrievalHelpDeskEnabled(userId) && helpdeskResGroupDisableCheck(accountId);
        }catch(Exception ex){
            log.log(Level.INFO,ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
            return true;
        }
    }
    
    
    /**
     * Decides from group membership whether ticketing applies to an account, and the order of the
     * checks sets the precedence. Rows in Ptrx_HelpDeskResGroupDetails mark groups as help desk
     * disabled, split into static and dynamic (criteria) groups. With no marked groups at all the
     * answer is true. Otherwise a positive result from either "ticketing enabled" check returns
     * true before disabled membership is examined. Only an account reached through disabled groups
     * and no enabled one gets false. An account in no group passes both disable checks and also
     * gets true.
     */
    public static boolean helpdeskResGroupDisableCheck(Long accountId) throws Exception{
        
        boolean staticGroupEnforce      = false;
        boolean criteriaGroupEnforce    = false;
        
        // true asks for static groups and false for dynamic groups; getHelpDeskDisabledResGroupIds
        // selects between them by the group type stored in Ptrx_ResourceGroup.
        ArrayList<Long> disabledStaticResGrpList = getHelpDeskDisabledResGroupIds(true);
        
        ArrayList<Long> disabledCriteriaResGrpList = getHelpDeskDisabledResGroupIds(false);
        
        // getHelpDeskDisabledResGroupIds swallows its own errors and returns an empty list, so a
        // failed lookup of both lists also ends here with true.
        if(disabledStaticResGrpList.size() == 0 && disabledCriteriaResGrpList.size() == 0 ) { //Ticketing is not disabled for any resource group
            return true;
        }
        
        // The enabled checks run before the disabled checks. An account that belongs to both a
        // disabled group and an enabled one therefore keeps the ticket requirement.
        staticGroupEnforce = isStaticGroupTicketingEnabled(accountId, disabledStaticResGrpList);
        
        if( staticGroupEnforce ) {
            return true;
        }
        
        criteriaGroupEnforce  = isCriteriaGroupTicketingEnabled(accountId, disabledCriteriaResGrpList);
        
        if( criteriaGroupEnforce ) {
            return true;
        }
        
        boolean staticGroupDisable      = false;
        boolean criteriaGroupDisable    = false;
        
        
        // Reached only when no enabled group claimed the account. A matching disabled static group
        // now settles the answer as false.
        staticGroupDisable      = isStaticGroupDisabledContains(accountId, disabledStaticResGrpList);
        
        if( staticGroupDisable ) {
            return false;
        }
        
        // Criteria groups have no membership rows, so isCriteriaGroupDisabledContains tests
        // sharing through ResourceUtils.isCritGroupShared for each disabled id. No match in either
        // disabled set leaves the answer true.
        criteriaGroupDisable    = isCriteriaGroupDisabledContains(accountId, disabledCriteriaResGrpList);
        
        return !criteriaGroupDisable;
        
        
    }
    
    /**
     * Resolves the account's resource and queries its rows in Ptrx_ResourceGroupMembers joined to
     * Ptrx_ResourceGroup. The query filters on that resource id, on GROUPNAME compared with
     * DEFAULTGROUP, and on GROUPID compared with the disabled id list. The answer is only whether
     * any row survives, which is what containsTable reports.
     */
    public static boolean isStaticGroupTicketingEnabled(Long accountId, ArrayList<Long> disabledResGrpList) throws Exception {
        Long resourceId = PMPNotificationUtils.getResourceId(accountId);
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers"));
        Column column = new Column("Ptrx_ResourceGroupMembers", "*");
        queryImpl.addSelectColumn(column);
        Join columnJoin = new Join("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroup", new String[] { "GROUPID" },
                new String[] { "GROUPID" }, 2);
        queryImpl.addJoin(columnJoin);
        Column col1 = new Column("Ptrx_ResourceGroupMembers", "RESOURCEID");
        Criteria crit1 = new Criteria(col1, resourceId, 0);
        Column col2 = new Column("Ptrx_ResourceGroup", "GROUPNAME");
        Criteria crit2 = new Criteria(col2, DEFAULTGROUP, 1);
        // toArray with a zero-length Long array produces the typed array that the list criterion
        // needs; an empty disabled list gives an empty array.
        Long[] columnIdArray = disabledResGrpList.toArray(new Long[0]);
        Column col3  = new Column("Ptrx_ResourceGroupMembers", "GROUPID");
        Criteria crit3 = new Criteria(col3, columnIdArray, 9);
        Criteria crit = crit1.and(crit2).and(crit3);
        queryImpl.setCriteria(crit);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);

        return obj.containsTable("Ptrx_ResourceGroupMembers");
    }
    
    /**
     * Starts from the full list of criteria group ids from PMPUtils, removes the disabled ones,
     * and returns true at the first remaining group shared with the account. Each candidate costs
     * one isCritGroupShared call, so the work grows with the number of criteria groups.
     */
    public static boolean isCriteriaGroupTicketingEnabled(Long accountId, ArrayList disabledResGrpList) throws Exception {
        
        ArrayList globalList    = PMPUtils.getCriteriaGroupID();
        
        // removeAll compares Long values with equals, so every occurrence of a disabled id leaves
        // the candidate list, not only the first one.
        globalList.removeAll(disabledResGrpList);
        
        for(int i=0; i<globalList.size(); i++) {
           Long groupId   = (Long) globalList.get(i);
           if(ResourceUtils.isCritGroupShared(accountId, groupId)) {
               return true;
           }
        }
           return false;
    }
    
    /**
     * Joins the disabled-group table to group membership and keeps rows whose group id is compared
     * with the disabled ids and whose resource id is the account's. Any surviving row means the
     * account sits in a disabled static group. The resource id comes from ResourceUtils here,
     * while the enabled check uses PMPNotificationUtils for the same lookup.
     */
    public static boolean isStaticGroupDisabledContains(Long accountId,ArrayList<Long> disabledResGrpList) throws Exception {
        
        Long resourceId = ResourceUtils.getResourceId(accountId);
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskResGroupDetails"));
        Column column = new Column("Ptrx_HelpDeskResGroupDetails", "*");
        queryImpl.addSelectColumn(column);
        Join columnJoin = new Join("Ptrx_HelpDeskResGroupDetails", "Ptrx_ResourceGroupMembers", new String[] { "GROUPID" },
                new String[] { "GROUPID" }, 2);
        queryImpl.addJoin(columnJoin);
        Long[] columnIdArray = disabledResGrpList.toArray(new Long[0]);
        Column col1 = new Column("Ptrx_ResourceGroupMembers", "GROUPID");
        Criteria crit1 = new Criteria(col1, columnIdArray, 8);
        Column col2 = new Column("Ptrx_ResourceGroupMembers", "RESOURCEID");
        Criteria crit2 = new Criteria(col2, resourceId, 0);
        Criteria crit = crit1.and(crit2);
        queryImpl.setCriteria(crit);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        
        return obj.containsTable("Ptrx_HelpDeskResGroupDetails");
    }
    
    /**
     * Linear scan over the disabled criteria group ids: the first one shared with the account
     * returns true, and an empty list returns false without any lookup.
     */
    public static boolean isCriteriaGroupDisabledContains(Long accountId, ArrayList disabledResGrpList) throws Exception {
        
        for(int i=0; i<disabledResGrpList.size(); i++) {
            Long groupId = (Long) disabledResGrpList.get(i);
            if(ResourceUtils.isCritGroupShared(accountId, groupId)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Reports only the per-user RETRIEVALHELPDESK option and ignores NORETRIEVALHELPDESK. Super
     * admins get false. Errors, including a null userId failing on longValue, also give false,
     * which is the opposite default to isRetrievalHelpDeskEnabled.
     */
    public static boolean isHelpDeskRetrieve(Long userId){

        try{

            if(ResourceUtils.isSuperAdmin(userId.longValue())){
            	return false;
            }

            boolean retrievalHelpDesk    = PMPUtils.isUserHelpDeskOptionEnabled(userId,"RETRIEVALHELPDESK");
            return retrievalHelpDesk;
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
            return false;
        }
    }

    /**
     * A ticket is needed for retrieval when the user has RETRIEVALHELPDESK and does not have
     * NORETRIEVALHELPDESK. Super admins are excluded first. Example: both options on gives false,
     * since the second overrides the first; only the first on gives true. A null user or any
     * failure returns true, so errors keep the requirement.
     */
    public static boolean isRetrievalHelpDeskEnabled(Long userId){

        if(userId == null){
            return true;
        }

        try{

            if(ResourceUtils.isSuperAdmin(userId.longValue())){
                return false;
            }

            return (PMPUtils.isUserHelpDeskOptionEnabled(userId,"RETRIEVALHELPDESK") &&
                    !PMPUtils.isUserHelpDeskOptionEnabled(userId, "NORETRIEVALHELPDESK"));
        }catch(Exception ex){
            log.log(Level.INFO, ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
            return true;
        }
    }

    public static boolean isRetrievalHelpDeskEnabledForNonSuperUser(Long userId){   // same as isRetrievalHelpDeskEnabled without the super admin check
    
        if(userId == null){
            return true;
        }

        try{

            // Example: RETRIEVALHELPDESK on and NORETRIEVALHELPDESK off gives true; both on gives
            // false. A super admin id is treated like any other user here.
            return (PMPUtils.isUserHelpDeskOptionEnabled(userId,"RETRIEVALHELPDESK") &&
                    !PMPUtils.isUserHelpDeskOptionEnabled(userId, "NORETRIEVALHELPDESK"));
        }catch(Exception ex){
            log.log(Level.INFO, ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
            return true;
        }
    }

    /**
     * Reads only the user's RETRIEVALHELPDESK option; no app row is consulted. A null user or any
     * failure returns true.
     */
    public  static boolean isHelpDeskConfigured(Long userId){
        if(userId == null){
            return true;
        }

        try{

            return (PMPUtils.isUserHelpDeskOptionEnabled(userId,"RETRIEVALHELPDESK"));
        }catch(Exception ex){
            log.log(Level.INFO, ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
            return true;
        }
    
    }
    
    /**
     * Reports the user's NORETRIEVALHELPDESK option with no super admin check. A null user or an
     * error returns true.
     */
    public static boolean isHelpDeskNotRequiredForNonSuperUser(Long userId){
            if(userId == null){
            return true;
        }

        try{

            return  PMPUtils.isUserHelpDeskOptionEnabled(userId, "NORETRIEVALHELPDESK");
        }catch(Exception ex){
            log.log(Level.INFO, ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
            return true;
        }
    }

    /**
     * Account-only form of the group test: a null account or an error returns true; otherwise
     * helpdeskResGroupDisableCheck decides.
     */
    public static boolean isHelpDeskRequiredForAccount(Long accountId){
            if(accountId == null){
            return true;
        }

        try{

            return  helpdeskResGroupDisableCheck(accountId);
        }catch(Exception ex){
            log.log(Level.INFO, ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
            return true;
        }
    }

    /**
     * Super admins count as exempt and get true; other users get their NORETRIEVALHELPDESK option.
     * Failures, including a null userId, return false.
     */
    public static boolean isNoRetrievalHelpDeskEnabled(Long userId){

        try{
            if(ResourceUtils.isSuperAdmin(userId.longValue())){
                return true;
            }

            return PMPUtils.isUserHelpDeskOptionEnabled(userId, "NORETRIEVALHELPDESK");
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
            return false;
        }
    }

    /**
     * A row for the group in Ptrx_HelpDeskResGroupDetails is the entire marker of a disabled
     * group. Lookup errors are reported as not disabled.
     */
    public static boolean isNoRetrievalHelpDeskEnabledOnResGroup(Long groupId){

        try{
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskResGroupDetails", "GROUPID"), groupId, 0);
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskResGroupDetails", crit);
            return dobj.containsTable("Ptrx_HelpDeskResGroupDetails");
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
            return false;
        }
    }

    /**
     * Keeps the disabled-group table in step with the requested flag. It inserts a row only when
     * disabling a group that is not yet marked, deletes only when enabling a marked group, and
     * does nothing when the table already matches, so repeat calls neither duplicate rows nor
     * audit twice. Replicated changes are audited under a fixed System user and host instead of
     * the caller. Errors are logged and swallowed.
     */
    public static void updateResGroupHelpDeskDisable(Long groupId, boolean noHelpDeskRetrieval,boolean isStaticResGroup,boolean isReplication,String userName,String ipAddress){

        try{
            // The comparison is on the group's name, so DEFAULTGROUP can never be inserted here or
            // removed here.
            if(DEFAULTGROUP.equals(PMPUtils.getGroupName(groupId))){
                return;
            }
            
            boolean dataAvailCheck = false;
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskResGroupDetails", "GROUPID"), groupId, 0);
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskResGroupDetails", crit);
            if(dobj.containsTable("Ptrx_HelpDeskResGroupDetails")){
                dataAvailCheck = true;
            }

            if(noHelpDeskRetrieval && !dataAvailCheck){
                Row r = new Row("Ptrx_HelpDeskResGroupDetails");
                r.set("GROUPID", groupId);
                // The group kind is stored with the marker row; the bulk overload passes the
                // negation of isCriteriaGroup.
                r.set("IS_STATIC_RES_GROUP", isStaticResGroup);
                dobj.addRow(r);
                PersistenceHandler.persistence.update(dobj);
                // Both audit branches use the same reason key with the group name and the
                // localized disabled word; only the user and host passed to userAudit differ.
                if(!isReplication){
                	PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.HelpDeskUtil.Reason.ResGrpDisable",new String[]{UserSharingUtil.getResourceGroupName(groupId),I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.disabled")}));
                }else{
                	PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),"System","localhost",com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.HelpDeskUtil.Reason.ResGrpDisable",new String[]{UserSharingUtil.getResourceGroupName(groupId),I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.disabled")}));
                }
            }else if(!noHelpDeskRetrieval && dataAvailCheck){
                // Deletion uses the same GROUPID criteria, so every marker row for the group goes
                // at once.
                crit = new Criteria(new Column("Ptrx_HelpDeskResGroupDetails", "GROUPID"), groupId, 0);
                PersistenceHandler.delete(crit);
                if(!isReplication){
                	PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.HelpDeskUtil.Reason.ResGrpDisable",new String[]{UserSharingUtil.getResourceGroupName(groupId),I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.enabled")}));
                }else{
                	PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),"System","localhost",com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.HelpDeskUtil.Reason.ResGrpDisable",new String[]{UserSharingUtil.getResourceGroupName(groupId),I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.enabled")}));
                }
            }
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
        }
    }
    
    /**
     * Handles a form post whose GROUPID value is a String array and whose is_disable value goes
     * through Boolean.parseBoolean, so anything other than a case-insensitive true enables
     * ticketing. A group is changed only when the caller is a super admin, owns the group, or may
     * share it. Refused groups are skipped and make the overall result false while the remaining
     * groups still go ahead. A missing GROUPID array or any exception returns false.
     */
    public static boolean updateResGroupHelpDeskDisable(Hashtable requestParams, String userName,String ipAddress,Long userId){

    	String isDisable = (String)requestParams.get("is_disable");
    	String[] groupId = (String[])requestParams.get("GROUPID");

    	boolean noRetrievalHelpDesk = Boolean.parseBoolean(isDisable);
		if(groupId == null){
			return false;
		}
	    boolean result = true;
	    try{
    	for(int i=0;i<groupId.length;i++){
    		// new Long throws on a non-numeric id; the catch then returns false, and the groups
    		// handled before it in the array stay changed.
    		Long grpId    = new Long(groupId[i]);
    		
    		// Permission is checked per group: super admin, group owner from PMPNotificationUtils,
    		// or share rights by user name. One refused group does not stop the others.
    		if(!((ResourceUtils.isSuperAdmin(userId .longValue())) || (userId .equals(PMPNotificationUtils.getResGrpOwnerId(grpId))) || UserSharingUtil.isResGrpShareAllowed(userName, grpId.toString()))){
    		    result = false;
    		    continue;
    		}
    		boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(grpId);
    		updateResGroupHelpDeskDisable(grpId, noRetrievalHelpDesk,!isCriteriaGroup,false,userName,ipAddress);
    	}
	    }catch(Exception ex){
	    	log.log(Level.FINEST,ex.getMessage(),ex);
	    	return false;
	    }
	    return result;
    }

   

    /**
     * Maps stored app keys to display labels with case-sensitive matching. The Others key returns
     * the configurable HELPDESKOTHERSNAME value, any unknown key returns an empty string, and a
     * null appName throws on the first equals call.
     */
    public static String getAppDisplayName(String appName){
        if(appName.equals("SDPOD")){
            return "ServiceDesk Plus Cloud";
        }else if(appName.equals("SDPOP")){
            return "ServiceDesk Plus";
        }else if(appName.equals("SDPMSP")){
            return "ServiceDesk Plus MSP";
        }else if(appName.equals("ServiceNow")){
            return "ServiceNow";
        }else if(appName.equals("JiraServiceDesk")){
            return "Jira Service Desk";
        }else if(appName.equals("JiraOP")){
            return "Jira On-Premise";
        }else if(appName.equals("BMC")){
            return "BMC Helix RemedyForce";
        }else if(appName.equals("BMCHelix")){
            return "BMC Helix ITSM";
        }else if(appName.equals("SalesforceITSM")){
            return "Salesforce ITSM";
        }else if(appName.equals("TopDesk")){
        	return "TopDesk";
        }else if(appName.equals("GLPI")){
        	return "GLPI";
        }else if(appName.equals("Others")){
            return PMPUtils.getConfiguration("HELPDESKOTHERSNAME");
        }

        return "";
    }

    /**
     * Shortens an implementation class name for display. Names of 15 characters or fewer return
     * unchanged. Longer names return the part after the last dot, and only a long name with no dot
     * is cut to its first 12 characters plus three dots. Examples: pkg.ShortImpl stays as it is;
     * org.sample.pkg.CustomTicketImpl becomes CustomTicketImpl; ABCDEFGHIJKLMNOPQRST becomes
     * ABCDEFGHIJKL followed by three dots.
     */
    public static String getTrimmedImplClass(String implClass){
        if(implClass.length() <= 15){
            return implClass;
        }
        int lasIndexDot = implClass.lastIndexOf('.');
        if (lasIndexDot != -1) {
            return implClass.substring(lasIndexDot+1);
        }
        return (implClass.substring(0, 12) + "...");
    }

    /**
     * Sets ISADVANCEDIMPLCONF on the app row found by name, but only when the edition supports the
     * HelpDeskIntegration feature; otherwise it returns false before any database work. The update
     * and the audit run even when no row matched. Database errors return false.
     */
    public static boolean enableHelpDeskAdvancedConf(String appName,String userName, String ipAddress) throws Exception{

        if(!Roles.FeatureRole.get("HelpDeskIntegration").isEditionSupported()){
            return false;
        }
        try{
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps","APP_NAME"), appName, 0);
            DataObject data = PersistenceHandler.persistence.get("Ptrx_HelpDeskApps",crit);
            if(data.containsTable("Ptrx_HelpDeskApps")){
                Row r = data.getFirstRow("Ptrx_HelpDeskApps");
                r.set("ISADVANCEDIMPLCONF",true);
                data.updateRow(r);
            }
           // The persistence update is called whether or not a row was changed, so an unknown app
           // name still yields true and an audit entry.
           PersistenceHandler.persistence.update(data);
           PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.utils.HelpDeskUtil.HelpDesk_enabled_advanced_conf",new String[] { getAppDisplayName(appName) }));
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
            return false;
        }
        
        return true;
    }
    
    /**
     * Sets ISADVANCEDIMPLCONF to true only for an app whose flag is currently false, so an already
     * enabled app is neither written nor audited again, and the method still returns true. There
     * is no edition check in this overload. changeCustomImplStatus uses its result as the status
     * of an approval.
     */
    public static boolean enableHelpDeskAdvancedConf(Long appId,String userName,String ipAddress){
        String appName = "";
         try{
             Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps","APP_ID"), appId, 0);
             crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskApps","ISADVANCEDIMPLCONF"), false, 0));
             DataObject data = PersistenceHandler.persistence.get("Ptrx_HelpDeskApps",crit);
             if(data.containsTable("Ptrx_HelpDeskApps")){
                 Row r = data.getFirstRow("Ptrx_HelpDeskApps");
                 r.set("ISADVANCEDIMPLCONF",true);
                 appName = (String)r.get("APP_NAME");
                 data.updateRow(r);
                 PersistenceHandler.persistence.update(data);
                 PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.utils.HelpDeskUtil.HelpDesk_enabled_advanced_conf",new String[] { getAppDisplayName(appName) }));
             }

         }catch(Exception ex){
             log.log(Level.FINEST,ex.getMessage(),ex);
             return false;
         }
         return true;
    }

    /**
     * Clears ISADVANCEDIMPLCONF on the named app. The query adds a second APP_NAME condition
     * against Others, so whether the Others row is touched depends on that comparison. Only a
     * returned row is written and audited; errors return false.
     */
    public static boolean disableHelpDeskAdvancedConf(String appName,String userName, String ipAddress) throws Exception{
        String otherApps = "Others";
        try{
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps","APP_NAME"), appName, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskApps","APP_NAME"), otherApps, 1));
            DataObject data = PersistenceHandler.persistence.get("Ptrx_HelpDeskApps",crit);
            if(data.containsTable("Ptrx_HelpDeskApps")){
                Row r = data.getFirstRow("Ptrx_HelpDeskApps");
                r.set("ISADVANCEDIMPLCONF",false);
                data.updateRow(r);
                PersistenceHandler.persistence.update(data);
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.utils.HelpDeskUtil.HelpDesk_disabled_advanced_conf",new String[] { getAppDisplayName(appName) }));
            }
           
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
            return false;
        }
        return true;
    }

    
    /**
     * Id-based clear, used when an implementation is replaced, transferred or suspended. The
     * NOT_EQUAL condition on APP_NAME keeps the Others app's flag untouched, and the audit names
     * the app read from the matched row.
     */
    public static boolean disableHelpDeskAdvancedConf(Long appId, String userName,String ipAddress)
    {
    	String otherApps = "Others";
    	String appName = "";
        try{
            
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId,QueryConstants.EQUAL);
            crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), otherApps,QueryConstants.NOT_EQUAL));
            DataObject data = PersistenceHandler.persistence.get("Ptrx_HelpDeskApps", crit);
            if(data.containsTable("Ptrx_HelpDeskApps")){
            	Row r = data.getFirstRow("Ptrx_HelpDeskApps");
            	r.set("ISADVANCEDIMPLCONF", false);
            	 appName = (String) r.get("APP_NAME");
            	data.updateRow(r);
            	PersistenceHandler.persistence.update(data);
            	PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.helpdeskSettings,
            	        I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.utils.HelpDeskUtil.HelpDesk_disabled_advanced_conf",new String[]{ HelpDeskUtil.getAppDisplayName(appName)}));
            }
        

        return true;
        }catch(Exception ex){
        	log.log(Level.FINEST,ex.getMessage(),ex);
        	return false;
        }
    }

    
    /**
     * Delegates to HelpDeskIntegrationUtil with an empty third argument and true as the fourth.
     * helpdeskClassConfigSetting stops with false when this returns false.
     */
    public static boolean forceDisableHelpDesk(String userName,String ipAddress) throws Exception
    {
        return HelpDeskIntegrationUtil.forceDisableHelpDesk(userName,ipAddress,"",true);
    	
    }
    
    
    /**
     * Flattens the app's PMP-to-ticket criteria rows, sorted by DISPLAY_ORDER, into indexed keys
     * such as SELECTCOLUMN_0, MATCHTYPE_0, PMPCOLUMN_0, HELPDESKCOLUMNID_0, HELPDESKCOLUMN_0 and
     * CRITDISPLAYID_0. The suffix is the row's position after sorting, not its stored order value.
     * Errors are logged and whatever was filled so far is returned.
     */
    public static Hashtable getHelpDeskCriteriaDetails(String appName) throws Exception
    {
        Hashtable helpdeskCriteria = new Hashtable();
        try
        {
        	Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
			Column col2 = new Column("Ptrx_HelpDeskCriteriaDetails","DISPLAY_ORDER");
	        SortColumn sc = new SortColumn(col2,true);
			queryImpl.addSortColumn(sc);			
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
           
            // Only the app's rows are read, so the index restarts at 0 on every call; a form
            // rebuilt from these keys numbers rows 0, 1, 2 and so on.
            Iterator it = obj.getRows("Ptrx_HelpDeskCriteriaDetails");
            int i = 0;
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                Long columnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                getHelpDeskColumnName(columnId);
                // The label is the catalogue's DISPLAY_NAME for the column id. Hashtable rejects
                // null values, so a column id missing from the catalogue ends the filling through
                // the catch, and the rows after it are not returned.
                String displayName = getHelpDeskColumnDisplayName(columnId);
                helpdeskCriteria.put ("SELECTCOLUMN_"+i,rw.get("CRITERIATYPE"));
                helpdeskCriteria.put ("MATCHTYPE_"+i,rw.get("LOGICALOPERATOR"));
                helpdeskCriteria.put ("PMPCOLUMN_"+i,rw.get("PMP_COLUMN"));
                helpdeskCriteria.put ("HELPDESKCOLUMNID_"+i,columnId);
                helpdeskCriteria.put ("HELPDESKCOLUMN_"+i,displayName);
                // DISPLAY_ORDER is stored as Integer and widened to Long for CRITDISPLAYID; e.g.
                // stored 3 becomes 3L.
                helpdeskCriteria.put ("CRITDISPLAYID_"+i,new Long(((Integer)rw.get("DISPLAY_ORDER")).intValue()));               
                i++;
            }           
            
            
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        }      
        return helpdeskCriteria;
        
    }

    public static Hashtable getHelpDeskPmpCriteriaDetails(String appName) throws Exception
    {
        Hashtable helpdeskCriteria = new Hashtable();
        try
        {
            Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskPmpCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskPmpCriteriaDetails", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskPmpCriteriaDetails", "APP_ID"), appId, QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            Column col2 = new Column("Ptrx_HelpDeskPmpCriteriaDetails","DISPLAY_ORDER");
            SortColumn sortColumn = new SortColumn(col2,true);
            queryImpl.addSortColumn(sortColumn);            
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);           
            Iterator detailsItr = obj.getRows("Ptrx_HelpDeskPmpCriteriaDetails");
            int nextVal=0;
            while(detailsItr.hasNext())
            {
                Row nextRow = (Row) detailsItr.next();
                Long columnId = (Long)nextRow.get("HELPDESK_COLUMN_ID");               
                getHelpDeskColumnName(columnId);                
                String displayName = getHelpDeskColumnDisplayName(columnId);
                helpdeskCriteria.put ("SELECTCOLUMN_"+nextVal,nextRow.get("CRITERIATYPE"));
                helpdeskCriteria.put ("MATCHTYPE_"+nextVal,nextRow.get("LOGICALOPERATOR"));
                helpdeskCriteria.put ("PMPCOLUMN_"+nextVal,nextRow.get("PMP_COLUMN"));
                helpdeskCriteria.put ("HELPDESKCOLUMNID_"+nextVal,columnId);
                helpdeskCriteria.put ("HELPDESKCOLUMN_"+nextVal,displayName);
                helpdeskCriteria.put ("CRITDISPLAYID_"+nextVal,new Long(((Integer)nextRow.get("DISPLAY_ORDER")).intValue()));               
                nextVal++;
            }               
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        }      
        return helpdeskCriteria;        
    }
    
    /**
     * Value-criteria variant. Each row compares a help desk column with a fixed VALUE instead of a
     * PMP column, so VALUE_n takes the place of PMPCOLUMN_n among the flattened keys.
     */
    public static Hashtable getHelpDeskCnCriteriaDetails(String appName) throws Exception
    {
        Hashtable helpdeskCriteria = new Hashtable();
        try
        {
        	Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCnCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
			Column col2 = new Column("Ptrx_HelpDeskCnCriteriaDetails","DISPLAY_ORDER");
	        SortColumn sc = new SortColumn(col2,true);
			queryImpl.addSortColumn(sc);			
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
           
            Iterator it = obj.getRows("Ptrx_HelpDeskCnCriteriaDetails");
            int i = 0;
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                Long columnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                getHelpDeskColumnName(columnId);
                String displayName = getHelpDeskColumnDisplayName(columnId);
                helpdeskCriteria.put ("SELECTCOLUMN_"+i,rw.get("CRITERIATYPE"));
                helpdeskCriteria.put ("MATCHTYPE_"+i,rw.get("LOGICALOPERATOR"));
                helpdeskCriteria.put ("VALUE_"+i,rw.get("VALUE"));
                helpdeskCriteria.put ("HELPDESKCOLUMNID_"+i,columnId);
                helpdeskCriteria.put ("HELPDESKCOLUMN_"+i,displayName);
                helpdeskCriteria.put ("CRITDISPLAYID_"+i,new Long(((Integer)rw.get("DISPLAY_ORDER")).intValue()));               
                i++;
            }           
            
            
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        }      
        return helpdeskCriteria;
        
    }
    
    
    /**
     * Collects every help desk column id referenced by the app's PMP criteria rows and then by its
     * value criteria rows, in that order and with duplicates kept. getHelpDeskColumns and
     * getSelectiveHelpDeskColumns use the list so that a column used by a criterion stays visible
     * even when it is not enabled. Errors return what was gathered so far.
     */
    public static ArrayList<Long> getHelpDeskChoosedColumnIds(String appName) throws Exception
    {
        ArrayList<Long>  columnIds = new ArrayList<Long>();
        try
        {
        	Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null; 
            criteria = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if(obj.containsTable("Ptrx_HelpDeskCriteriaDetails")){
                obj = PersistenceHandler.persistence.get(queryImpl);           
                Iterator it = obj.getRows("Ptrx_HelpDeskCriteriaDetails");
                
                while(it.hasNext())
                {
                    Row rw = (Row) it.next();
                    Long columnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                    columnIds.add(columnId);
                }
            }
            // The help desk-to-PMP criteria table is not read here; only PMP criteria and value
            // criteria ids are collected.
            queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
            column = new Column("Ptrx_HelpDeskCnCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            obj = PersistenceHandler.persistence.get(queryImpl);
            if(obj.containsTable("Ptrx_HelpDeskCnCriteriaDetails")){
                obj = PersistenceHandler.persistence.get(queryImpl);           
                Iterator it = obj.getRows("Ptrx_HelpDeskCnCriteriaDetails");
                while(it.hasNext())
                {
                    Row rw = (Row) it.next();
                    Long columnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                    columnIds.add(columnId);
                }
            }
            return columnIds;
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        	  return columnIds;
        }      
    }
    /**
     * Returns the ids of groups marked as help desk disabled, limited by a join on
     * Ptrx_ResourceGroup to the static or the dynamic group type. The list is empty when nothing
     * is marked and also when the query fails, since the exception is only logged.
     */
    public static ArrayList<Long> getHelpDeskDisabledResGroupIds( boolean isStaticResGrp) throws Exception{
        
        ArrayList<Long>  columnIds = new ArrayList<Long>();
        try{
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_HelpDeskResGroupDetails"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_HelpDeskResGroupDetails", "RESGROUPDETAILSID"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_HelpDeskResGroupDetails", "GROUPID"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPTYPE"));
                selectQuery.addJoin(new Join("Ptrx_HelpDeskResGroupDetails", "Ptrx_ResourceGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
                
                // The flag picks between the two group-type constants, and the criterion keeps
                // only marker rows whose joined group has that type.
                Long groupType = isStaticResGrp?ResourceGroupConstants.STATIC_GROUP_TYPE:ResourceGroupConstants.DYNAMIC_GROUP_TYPE;
                Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPTYPE"),groupType, QueryConstants.EQUAL);
                selectQuery.setCriteria(crit);
                DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
                if(dobj.containsTable("Ptrx_HelpDeskResGroupDetails")){
                    Iterator<?> it = dobj.getRows("Ptrx_HelpDeskResGroupDetails");
                    while(it.hasNext())
                    {
                        Row rw = (Row) it.next();
                        Long groupId = (Long) rw.get("GROUPID");
                        columnIds.add(groupId);
                    }
                }
            
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
        } 
        return columnIds;
    }
    

    /**
     * Builds the criteria list handed to the ticketing handler for the configured app: one
     * four-element array per row in DISPLAY_ORDER. The elements are a generated name, the readable
     * PMP column label from renamePMPColumn, the help desk COLUMN_NAME and the criteria type. The
     * counter increments before use, so names run C1, C2 and so on, following sort order rather
     * than stored ids.
     */
    public static JSONArray getHelpDeskCriteriaColumns()
    {   
        JSONArray crColumns = new JSONArray();
        try
        {
             Long appId =  HelpDeskUtil.getConfiguredHelpDeskApp();
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskCriteriaDetails","DISPLAY_ORDER"),true));
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskCriteriaDetails");
            int i = 0;
            while(it.hasNext())
            {
            	i++;
                Row rw = (Row) it.next();
                String criteriaName = "C"+i;
                String pmpColumn = (String) rw.get("PMP_COLUMN");
                String criteriaType = (String) rw.get("CRITERIATYPE");
                Long helpdeskColumnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                JSONArray crit = new JSONArray();
                crit.add(0,criteriaName);
                // renamePMPColumn turns a stored key such as Ptrx_Resource@LOCATION into the same
                // localized label that getPMPColumnValues uses as its property name, so the
                // handler can look up the PMP value under this label.
                crit.add(1,HelpDeskUtil.renamePMPColumn(pmpColumn));
                crit.add(2,HelpDeskUtil.getHelpDeskColumnName(helpdeskColumnId));
                crit.add(3,criteriaType);
               
                crColumns.add(crit);   
            }
            return crColumns;
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        	  return crColumns;
        }     
    }

    /**
     * Same shape as getHelpDeskCriteriaColumns, built over Ptrx_HelpDeskPmpCriteriaDetails;
     * checkViewHelpDesk sends it as HDTICKETCRITERIACOLUMNS.
     */
    public static JSONArray getHelpDeskPmpCriteriaColumns()
    {   
        JSONArray crColumns = new JSONArray();
        try
        {
            Long appId =  HelpDeskUtil.getConfiguredHelpDeskApp();
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskPmpCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskPmpCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskPmpCriteriaDetails","DISPLAY_ORDER"),true));
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskPmpCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = obj.getRows("Ptrx_HelpDeskPmpCriteriaDetails");
            int incVal=0;
            while(iterator.hasNext())
            {
                incVal++;
                Row nextRow = (Row) iterator.next();
                String criteriaName = "C"+incVal;
                String pmpColumn = (String)nextRow.get("PMP_COLUMN");
                String criteriaType = (String) nextRow.get("CRITERIATYPE");
                Long helpdeskColumnId = (Long) nextRow.get("HELPDESK_COLUMN_ID");
                JSONArray crit = new JSONArray();
                crit.add(0,criteriaName);
                crit.add(1,HelpDeskUtil.renamePMPColumn(pmpColumn));
                crit.add(2,HelpDeskUtil.getHelpDeskColumnName(helpdeskColumnId));
                crit.add(3,criteriaType);               
                crColumns.add(crit);   
            }
            return crColumns;
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        	  return crColumns;
        }     
    }
    
    /**
     * For value criteria the element order differs: position 1 is the help desk column name and
     * position 2 the fixed value, since there is no PMP column. checkViewHelpDesk sends this list
     * as TICKETVALUECRITERIACOLUMNS.
     */
    public static JSONArray getHelpDeskCnCriteriaColumns()
    {   
        JSONArray crColumns = new JSONArray();
        try
        {
             Long appId =  HelpDeskUtil.getConfiguredHelpDeskApp();
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCnCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskCnCriteriaDetails","DISPLAY_ORDER"),true));
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskCnCriteriaDetails");
            int i = 0;
            while(it.hasNext())
            {
            	i++;
                Row rw = (Row) it.next();
                String criteriaName = "C"+i;
                String value = (String) rw.get("VALUE");
                String criteriaType = (String) rw.get("CRITERIATYPE");
                Long helpdeskColumnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                JSONArray crit = new JSONArray();
                crit.add(0,criteriaName);
                crit.add(1,HelpDeskUtil.getHelpDeskColumnName(helpdeskColumnId));
                crit.add(2,value);
                crit.add(3,criteriaType);
               
                crColumns.add(crit);   
            }
            return crColumns;
        }
        catch(Exception e)
        {
          log.log(Level.FINEST,e.getMessage(),e);
          return crColumns;
        }     
    }
    
    

    /**
     * Looks up APP_ID by APP_NAME. When several rows share a name the last one iterated wins, and
     * no match returns null rather than throwing.
     */
    public static Long getHelpDeskAppId(String appName) throws Exception
    {
        Long appId = null;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps","APP_ID");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps","APP_NAME"),appName,QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Iterator it = obj.getRows("Ptrx_HelpDeskApps");
        while(it.hasNext())
        {
            Row rw = (Row) it.next();
            appId = (Long) rw.get("APP_ID");           
        }
        return appId;
    }

    /**
     * Reverse lookup by APP_ID: returns the name of the last row iterated, or null when no row
     * matches.
     */
    public static String getHelpDeskAppName(Long appId) throws Exception
    {
        String appName = null;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps","*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps","APP_ID"),appId,QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Iterator it = obj.getRows("Ptrx_HelpDeskApps");
        while(it.hasNext())
        {
            Row rw = (Row) it.next();
            appName = (String) rw.get("APP_NAME");           
        }
        return appName;
    }


    /**
     * Removes an app's custom implementation. It first clears the advanced flag through the id
     * overload of disableHelpDeskAdvancedConf, then deletes every Ptrx_HelpDeskCustomImplDetails
     * row of the app. helpdeskClassConfigSetting calls this before inserting the replacement row,
     * so the app keeps at most the new row.
     */
    public static void clearOldHelpDeskClassConfig(Long appId, String userName,String ipAddress) throws Exception
    {
    	disableHelpDeskAdvancedConf(appId, userName,ipAddress);
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails","APP_ID"),appId,QueryConstants.EQUAL);
        PersistenceHandler.delete(crit);
    }

    /**
     * Resets the app's PMP criteria: blanks PMPHELPDESKCRITERIA and turns
     * ISPMPHELPDESKCRITERIACONF off on the app row, then deletes its Ptrx_HelpDeskCriteriaDetails
     * rows. helpdeskCustomConfigSetting relies on this so saved criteria replace the old ones
     * rather than being appended.
     */
    public static void clearOldHelpDeskCriteriaConfig(Long appId) throws Exception
    {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps","*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps","APP_ID"),appId,QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if(obj.containsTable("Ptrx_HelpDeskApps")){
            Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
            r.set("PMPHELPDESKCRITERIA","");
            r.set("ISPMPHELPDESKCRITERIACONF",false);
            obj.updateRow(r);
        }
        PersistenceHandler.persistence.update(obj);
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails", "APP_ID"), appId, QueryConstants.EQUAL);
        PersistenceHandler.delete(crit);
    }

    /**
     * Deletes the help desk-to-PMP criteria rows but resets the same two app-row fields as
     * clearOldHelpDeskCriteriaConfig, PMPHELPDESKCRITERIA and ISPMPHELPDESKCRITERIACONF.
     * helpdeskCustomConfigSetting writes HELPDESKPMPCRITERIA and its flag itself right afterwards.
     */
    public static void clearOldHelpDeskPmpCriteriaConfig(Long appId) throws Exception {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if (obj.containsTable("Ptrx_HelpDeskApps")) {
            Row firstRow = obj.getFirstRow("Ptrx_HelpDeskApps");
            firstRow.set("PMPHELPDESKCRITERIA", "");
            firstRow.set("ISPMPHELPDESKCRITERIACONF", Boolean.valueOf(false));
            obj.updateRow(firstRow);
        }
        PersistenceHandler.persistence.update(obj);
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskPmpCriteriaDetails", "APP_ID"), appId,
                0);
        PersistenceHandler.delete(crit);
    }

    /**
     * Resets the value-criteria pair HELPDESKCRITERIA and ISHELPDESKCRITERIACONF, then deletes the
     * app's Ptrx_HelpDeskCnCriteriaDetails rows.
     */
    public static void clearOldHelpDeskCnCriteriaConfig(Long appId) throws Exception {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if (obj.containsTable("Ptrx_HelpDeskApps")) {
            Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
            r.set("HELPDESKCRITERIA", "");
            r.set("ISHELPDESKCRITERIACONF", Boolean.valueOf(false));
            obj.updateRow(r);
        }
        PersistenceHandler.persistence.update(obj);
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails", "APP_ID"), appId,
                0);
        PersistenceHandler.delete(crit);
    }

    /**
     * True when at least one PMP criteria row exists for the app; only the id column is selected,
     * because only existence matters.
     */
    public static boolean isHelpDeskCriteriaConfig(Long appId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails", "APP_ID"), appId,
                0);
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCriteriaDetails"));
        Column column = new Column("Ptrx_HelpDeskCriteriaDetails", "HELPDESKCRITERIA_ID");
        queryImpl.addSelectColumn(column);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if (obj.containsTable("Ptrx_HelpDeskCriteriaDetails")) {
            return true;
        }
        return false;
    }

    /**
     * True when at least one value-criteria row exists for the app.
     */
    public static boolean isHelpDeskCnCriteriaConfig(Long appId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails", "APP_ID"), appId,
                0);
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
        Column column = new Column("Ptrx_HelpDeskCnCriteriaDetails", "HELPDESKCOLUMNCRITERIA_ID");
        queryImpl.addSelectColumn(column);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if (obj.containsTable("Ptrx_HelpDeskCnCriteriaDetails")) {
            return true;
        }
        return false;
    }

    /**
     * True when the app has any custom implementation row, approved or not.
     */
    public static boolean isHelpDeskCustomImplConfig(Long appId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), appId,
                0);
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
        Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
        queryImpl.addSelectColumn(column);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if (obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
            return true;
        }
        return false;
    }

    /**
     * Name-based form: an unknown name gives a null id, and the query then finds no row.
     */
    public static boolean isHelpDeskAdvancedImplConfig(String appName) throws Exception {
        Long appId = getHelpDeskAppId(appName);
        return isHelpDeskAdvancedImplConfig(appId);
    }

    /**
     * True when the app row has ISADVANCEDIMPLCONF set. It says nothing about approval of the
     * implementation row, which isHelpDeskAdvancedImplApproved checks.
     */
    public static boolean isHelpDeskAdvancedImplConfig(Long appId) throws Exception {
        Criteria criteria1 = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_HelpDeskApps", "ISADVANCEDIMPLCONF"), Boolean.valueOf(true),
                0);
        Criteria criteria = criteria1.and(criteria2);
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
        if (dobj.containsTable("Ptrx_HelpDeskApps")) {
            return true;
        }
        return false;
    }

    public static boolean isHelpDeskAdvancedImplApproved(String appName) throws Exception {
        Long appId = getHelpDeskAppId(appName);
        return isHelpDeskAdvancedImplApproved(appId);
    }

    /**
     * True when the app's implementation row is flagged ISAPPROVED.
     */
    public static boolean isHelpDeskAdvancedImplApproved(Long appId) throws Exception {
        Criteria criteria1 = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), appId,
                0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "ISAPPROVED"),
                Boolean.valueOf(true), 0);
        Criteria criteria = criteria1.and(criteria2);
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskCustomImplDetails", criteria);
        if (dobj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
            return true;
        }
        return false;
    }

    /**
     * Global form used by getHelpDeskHandler: true when the configured app (ISCONF) also has
     * ISADVANCEDIMPLCONF, which switches handler creation to the stored custom class.
     */
    public static boolean isHelpDeskAdvancedImplConfig() throws Exception {
        Criteria criteria1 = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), Boolean.valueOf(true),
                0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_HelpDeskApps", "ISADVANCEDIMPLCONF"), Boolean.valueOf(true),
                0);
        Criteria criteria = criteria1.and(criteria2);
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
        if (dobj.containsTable("Ptrx_HelpDeskApps")) {
            return true;
        }
        return false;
    }

    /**
     * Registers a custom implementation class for an app, and the order of the steps matters.
     * First the edition check, the owner parse and the app lookup. For the Others app, when it is
     * also the configured app, the integration is forced off. Then the old implementation is
     * removed and the new row inserted as unapproved, with OWNER and APPROVEDBY both set to the
     * owner. The Others label is updated if changed, the action is audited, and an approval mail
     * goes out when an approval owner was given. Any exception returns false.
     */
    public static boolean helpdeskClassConfigSetting(String appName, String className, String description, String owner,
            String approvalOwner, String customHelpDeskName, String userName, String ipAddress)
            throws Exception {
        try {
            if (!Roles.FeatureRole.get("HelpDeskIntegration").isEditionSupported()) {
                return false;
            }
            // Long.parseLong throws on a blank or non-numeric owner, and the catch turns that into
            // false before anything is written.
            Long ownerId = Long.parseLong(owner);
            Long approvalOwnerId = null;
            // An empty approval owner means no approval mail is sent; any other value must parse
            // as a user id.
            if (!"".equals(approvalOwner)) {
                approvalOwnerId = Long.parseLong(approvalOwner);
            }
            DataObject data = PersistenceHandler.persistence.get("Ptrx_HelpDeskCustomImplDetails", (Criteria) null);
            PersistenceHandler.persistence.update(data);
            DataObject dobj = PersistenceHandler.getNewDO();
            Row actionRow = new Row("Ptrx_HelpDeskCustomImplDetails");
            Long appId = getHelpDeskAppId(appName);
            if (appId.equals(null)) {
                return false;
            }
            // When the Others app is both the target and the configured app, the integration is
            // forced off before its class is replaced, and a failed disable stops the whole change
            // with false.
            if (appName.equals("Others") && appId.equals(HelpDeskUtil.getConfiguredHelpDeskApp())) {
                boolean disableCheck = HelpDeskUtil.forceDisableHelpDesk(userName, ipAddress);
                if (!disableCheck) {
                    return false;
                }
            }
            clearOldHelpDeskClassConfig(appId, userName, ipAddress);
            actionRow.set("APP_ID", appId);
            actionRow.set("IMPLEMENTATION_CLASS", className);
            actionRow.set("DESCRIPTION", description);
            actionRow.set("OWNER", ownerId);
            actionRow.set("APPROVEDBY", ownerId);
            // New rows start unapproved. changeCustomImplStatus with Approve sets ISAPPROVED and
            // turns the advanced flag back on.
            actionRow.set("ISAPPROVED", Boolean.valueOf(false));
            dobj.addRow(actionRow);
            PersistenceHandler.persistence.update(dobj);
            // The Others label is written only when a name was supplied, it differs from the
            // stored HELPDESKOTHERSNAME, and the target is the Others app.
            if ((customHelpDeskName != null) && (!customHelpDeskName.equals(PMPUtils.getConfiguration("HELPDESKOTHERSNAME")))
                    && appName.equals("Others")) {
                PMPUtils.updateConfiguration("HELPDESKOTHERSNAME", customHelpDeskName);
            }
            PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName,
                    ipAddress, AuditConstants.helpdeskSettings,
                    I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
                            "java.AccessControlUtils.HelpDesk_Integration_Class_Impl_Added",
                            new String[] { HelpDeskUtil.getAppDisplayName(appName), className, description }));
            // The approval mail goes to the chosen approval owner, not to the implementation owner
            // stored in the row.
            if (approvalOwnerId != null) {
                sendMailNotification(userName, appName, approvalOwnerId, className, description);
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Changes only the description of the app's existing implementation row, keeping its class
     * name, owner and approval state. It then updates the Others label if changed, audits with the
     * same message key as a fresh registration, and mails the approval owner if one was given.
     * Without an existing row the row access fails into the catch and the method returns false.
     */
    public static boolean helpdeskClassConfigSettingUpdate(String appName, String description, String owner,
            String approvalOwner, String customHelpDeskName, String userName, String ipAddress)
            throws Exception {
        if (!Roles.FeatureRole.get("HelpDeskIntegration").isEditionSupported()) {
            return false;
        }
        try {
            Long approvalOwnerId = null;
            if (!"".equals(approvalOwner)) {
                approvalOwnerId = Long.parseLong(approvalOwner);
            }
            Long appId = getHelpDeskAppId(appName);
            if (appId.equals(null)) {
                return false;
            }
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), appId,
                    0);
            DataObject data = PersistenceHandler.getObjects("Ptrx_HelpDeskCustomImplDetails", crit);
            Row actionRow = data.getFirstRow("Ptrx_HelpDeskCustomImplDetails");
            // The class name is read from the stored row for the audit and the mail, since this
            // path cannot change it.
            String implClass = (String) actionRow.get("IMPLEMENTATION_CLASS");
            actionRow.set("DESCRIPTION", description);
            data.updateRow(actionRow);
            PersistenceHandler.persistence.update(data);
            if ((customHelpDeskName != null) && (!customHelpDeskName.equals(PMPUtils.getConfiguration("HELPDESKOTHERSNAME")))
                    && appName.equals("Others")) {
                PMPUtils.updateConfiguration("HELPDESKOTHERSNAME", customHelpDeskName);
            }
            PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName,
                    ipAddress, AuditConstants.helpdeskSettings,
                    I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
                            "java.AccessControlUtils.HelpDesk_Integration_Class_Impl_Added",
                            new String[] { HelpDeskUtil.getAppDisplayName(appName), implClass, description }));
            if (approvalOwnerId != null) {
                sendMailNotification(userName, appName, approvalOwnerId, implClass, description);
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Builds and sends the approval request mail to one recipient, the stored email address of
     * userId. A localized default body is assembled piece by piece. If the stored template fetched
     * with id 23 has any details, its MESSAGE and SUBJECT replace both, filled with the
     * ticketing-system template data.
     */
    public static void sendMailNotification(String userName, String helpdeskName, Long userId, String implClass,
            String description) throws Exception {
        // A null user id sends nothing; callers pass null when no approval owner was chosen.
        if (userId == null) {
            return;
        }
        String serverName = PasstrixliteUtil.getServerName();
        String auditName = PMPUtils.getUserAuditName(userId);
        String auditUserName = PMPUtils.getUserAuditName(userName);
        String url = PersistenceHandler.getAccessURL();
        String serverPort = ClientUtil.getServerPort();
        String emailAddress = PersistenceHandler.getEmail(userId);
        String[] toAddress = { emailAddress };
        // Without a configured access URL the link falls back to https on this server's name and
        // port.
        if (url == null) {
            url = "https://" + serverName + ":" + serverPort;
        }
        String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Request_for_approval_from_Password");
        String message = I18NUserUtil.getMsg("java.HelpDeskUtil.Hi_auditNamebrbrauditUserName_has_added",
                new String[] { auditName, auditUserName });
        message = message + I18NUserUtil.getMsg("java.HelpDeskUtil.brbrstrongHelpDesk_name__stronghelpdeskNamebr",
                new String[] { helpdeskName });
        message = message + I18NUserUtil.getMsg("java.ListenerUtil.strongImplementation_class",
                new String[] { implClass });
        message = message + I18NUserUtil.getMsg("java.HelpDeskUtil.strongDescription", new String[] { description });
        message = message + I18NUserUtil.getMsg("java.ListenerUtil.brbrPlease__a_hrefurl_0", new String[] { url });
        Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(23L));
        // An empty template table keeps the assembled default subject and body; the template path
        // replaces the body entirely rather than appending to it.
        if (templateDetails.size() != 0) {
            message = (String) templateDetails.get("MESSAGE");
            subject = (String) templateDetails.get("SUBJECT");
            MailTemplateDetails mailTempDetails = MailTemplateDetails.ticketingSystemTemplate(userId, auditUserName,
                    implClass, description, helpdeskName, url);
            message = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 23L, false);
            subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 23L, true);
        }
        ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
    }

    /**
     * Returns ClassName and Description from the app's implementation row. With more than one row
     * the last one iterated overwrites the earlier values, and with none the table is empty.
     * Hashtable rejects null values, so a row with a null description ends in the catch after
     * ClassName was already stored.
     */
    public static Hashtable getHelpDeskCustomImplSettings(String appName) throws Exception {
        Long appId = getHelpDeskAppId(appName);
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
            Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), appId,
                    0);
            queryImpl.addSelectColumn(column);
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
                Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails");
                while (it.hasNext()) {
                    Row rw = (Row) it.next();
                    String className = (String) rw.get("IMPLEMENTATION_CLASS");
                    String description = (String) rw.get("DESCRIPTION");
                    helpdeskCred.put("ClassName", className);
                    helpdeskCred.put("Description", description);
                }
            }
            return helpdeskCred;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * Same as the named form but for the app flagged ISCONF; getHelpDeskHandler reads the class
     * name from here.
     */
    public static Hashtable getHelpDeskCustomImplSettings() throws Exception {
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
            Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"),
                    HelpDeskUtil.getConfiguredHelpDeskApp(), 0);
            queryImpl.addSelectColumn(column);
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
                Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails");
                while (it.hasNext()) {
                    Row rw = (Row) it.next();
                    String className = (String) rw.get("IMPLEMENTATION_CLASS");
                    String description = (String) rw.get("DESCRIPTION");
                    helpdeskCred.put("ClassName", className);
                    helpdeskCred.put("Description", description);
                }
            }
            return helpdeskCred;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * The configured app is the first row with ISCONF set. The result is null when no row is set
     * or the lookup fails. updateHelpDeskGeneralSetting clears ISCONF on every row when ticketing
     * is turned off.
     */
    public static Long getConfiguredHelpDeskApp() throws Exception {
        Long appId = null;
        try {
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), Boolean.valueOf(true),
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);
            if (dataObj.containsTable("Ptrx_HelpDeskApps")) {
                Row r = dataObj.getFirstRow("Ptrx_HelpDeskApps");
                appId = (Long) r.get("APP_ID");
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return appId;
    }

    /**
     * True only when the access control row exists and both HELPDESK_APPROVAL and STATUS are true.
     * A null flag counts as false, and errors give false.
     */
    public static boolean isHelpDeskApproveEnabledOnRequest(long accessControlId) {
        try {
            DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID",
                    Long.valueOf(accessControlId));
            boolean helpdeskapprovalval = false;
            boolean statusval = false;
            if (!obj.containsTable("Ptrx_AccessControl")) {
                return false;
            }
            // getRow takes a row of the table from the result of the id lookup.
            Row rw = obj.getRow("Ptrx_AccessControl");
            Boolean isHelpDeskApprove = (Boolean) rw.get("HELPDESK_APPROVAL");
            Boolean status = (Boolean) rw.get("STATUS");
            if (isHelpDeskApprove != null) {
                helpdeskapprovalval = isHelpDeskApprove.booleanValue();
            }
            if (status != null) {
                statusval = status.booleanValue();
            }
            if ((statusval == false) || (helpdeskapprovalval == false)) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * True when any access control row has both help desk approval and STATUS on.
     */
    public static boolean isHelpDeskAccessControlConfigured() throws Exception {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_AccessControl", "HELPDESK_APPROVAL"),
                    Boolean.valueOf(true), 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_AccessControl", "STATUS"), Boolean.valueOf(true),
                    0);
            criteria = criteria.and(criteria2);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControl", criteria);
            if (!dataObj.containsTable("Ptrx_AccessControl")) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Per-row version of the check above: the id is added to the same two conditions.
     */
    public static boolean isHelpDeskAccessControlConfigured(long accessControlId) throws Exception {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_AccessControl", "HELPDESK_APPROVAL"),
                    Boolean.valueOf(true), 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_AccessControl", "ACCESSCONTROL_ID"),
                    Long.valueOf(accessControlId), 0);
            Criteria criteria3 = new Criteria(new Column("Ptrx_AccessControl", "STATUS"), Boolean.valueOf(true),
                    0);
            criteria = criteria.and(criteria2.and(criteria3));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControl", criteria);
            if (!dataObj.containsTable("Ptrx_AccessControl")) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * True when any app row carries ISCONF.
     */
    public static boolean isHelpDeskIntegrateConfigured() throws Exception {
        try {
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), Boolean.valueOf(true),
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);
            if (!dataObj.containsTable("Ptrx_HelpDeskApps")) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * An app counts as set up only when its row exists and both the decrypted auth token and help
     * desk URL are non-empty. Decryption or lookup errors count as not configured.
     */
    public static boolean isHelpDeskSettingsConfigured(String appName) throws Exception{
        try {
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0); //HelpDeskApp.No-I18n
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);//HelpDeskApp.No-I18n
            if (!dataObj.containsTable("Ptrx_HelpDeskApps")) {//HelpDeskApp.No-I18n
                return false;
            }
            Row r = dataObj.getFirstRow("Ptrx_HelpDeskApps");//HelpDeskApp.No-I18n
            String authtoken = PasstrixCryptoUtil.decrypt((String)r.get("AUTH_TOKEN"));
            String hdurl = PasstrixCryptoUtil.decrypt((String)r.get("HELPDESK_URL"));
            // A null or empty value in either field returns false.
            if(authtoken == null || authtoken.equals("") || hdurl == null || hdurl.equals("")){
                return false;
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    ///////for generating pmp columns -- start ////////

    /**
     * Gets PMP Column value and returns Properties
     */
    public static Properties getPMPColumnValues(Long passId, Long resourceId) throws Exception {
        // Builds the property set of PMP values that a ticket check compares against. Keys take
        // the form table@column: the fixed resource, account and OS keys come first, then the
        // custom columns that have labels for resources and accounts, with nine text, four numeric
        // and four date slots each. For each key the owning row is read, the value is turned into
        // text, and the key is converted by renamePMPColumn into its localized label, which
        // becomes the property name.
        ArrayList<String> keys = new ArrayList<String>();
        //Ptrx_Resource
        keys.add("Ptrx_Resource@RESOURCENAME");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@IPADDRESS");//HelpDeskApp.No-I18n
        //Ptrx_Account
        keys.add("Ptrx_Account@LOGINNAME");//HelpDeskApp.No-I18n
        //Ptrx_ResourceSystem
        keys.add("Ptrx_ResourceSystem@OPERATINGSYSTEM");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@RESOURCEDESC");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@DEPARTMENT");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@LOCATION");//HelpDeskApp.No-I18n
        keys.add("Ptrx_Resource@DOMAINNAME");//HelpDeskApp.No-I18n

        // Custom column labels are read with the literal arguments 1L and true. A slot without a
        // label is left out of the key list, so unused custom columns never reach the handler.
        HashMap resourceCustLabels = PMPUtils.getResourceCustDetails(1L,true);
        HashMap accountCustLabels = PMPUtils.getAccountCustDetails(1L,true);

        for (int i = 1; i <= 9; i++) {
            if ((String) resourceCustLabels.get("COLUMN_CHAR" + i) != null) {
                keys.add("Ptrx_Resource@COLUMN_CHAR" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 4; i++) {
            if ((String) resourceCustLabels.get("COLUMN_LONG" + i) != null) {
                keys.add("Ptrx_Resource@COLUMN_LONG" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 4; i++) {
            if ((String) resourceCustLabels.get("COLUMN_DATE" + i) != null) {
                keys.add("Ptrx_Resource@COLUMN_DATE" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 9; i++) {
            if ((String) accountCustLabels.get("COLUMN_CHAR" + i) != null) {
                keys.add("Ptrx_Account@COLUMN_CHAR" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 4; i++) {
            if ((String) accountCustLabels.get("COLUMN_LONG" + i) != null) {
                keys.add("Ptrx_Account@COLUMN_LONG" + i);//HelpDeskApp.No-I18n
            }
        }
        for (int i = 1; i <= 4; i++) {
            if ((String) accountCustLabels.get("COLUMN_DATE" + i) != null) {
                keys.add("Ptrx_Account@COLUMN_DATE" + i);//HelpDeskApp.No-I18n
            }
        }
        Properties pmpColumns = new Properties();
        String pmpTableName = "";//HelpDeskApp.No-I18n
        String pmpColumnName = "";//HelpDeskApp.No-I18n
        for (int i = 0; i < keys.size(); i++) {
            String keyValue = keys.get(i);
            // Each key has one @ separating table from column; e.g. Ptrx_Resource@LOCATION gives
            // table Ptrx_Resource and column LOCATION.
            String temp[] = keyValue.split("@");
            pmpTableName = temp[0];
            pmpColumnName = temp[1];
            String val = "";//HelpDeskApp.No-I18n
            // The account id is derived from the password id and is used only by the Ptrx_Account
            // keys.
            Long accountId = ResourceUtils.getAccountId(passId);
            Criteria crit = null;
            if (pmpTableName.equals("Ptrx_Resource")) {//HelpDeskApp.No-I18n
                crit = new Criteria(new Column(pmpTableName, "RESOURCEID"), resourceId, 0);//HelpDeskApp.No-I18n
            } else if (pmpTableName.equals("Ptrx_Account")) {//HelpDeskApp.No-I18n
                crit = new Criteria(new Column(pmpTableName, "ACCOUNTID"), accountId, 0);//HelpDeskApp.No-I18n
            } else if (pmpTableName.equals("Ptrx_ResourceSystem")) {//HelpDeskApp.No-I18n
                crit = new Criteria(new Column("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceId, 0);//HelpDeskApp.No-I18n
                DataObject doj = PersistenceHandler.getObjects("Ptrx_ResourceSystemMembers", crit);//HelpDeskApp.No-I18n
                Row r = doj.getFirstRow("Ptrx_ResourceSystemMembers");//HelpDeskApp.No-I18n
                Long osId = (Long) r.get("OSID");//HelpDeskApp.No-I18n
                crit = new Criteria(new Column("Ptrx_ResourceSystem", "OSID"), osId, 0);//HelpDeskApp.No-I18n
            }
            DataObject dObj = PersistenceHandler.getObjects(pmpTableName, crit);
            // When the owning row is missing the key is skipped entirely. So the handler sees no
            // property for a missing row, and an empty one for a null column.
            if (dObj.containsTable(pmpTableName)) {//HelpDeskApp.No-I18n
                Row r = dObj.getFirstRow(pmpTableName);//HelpDeskApp.No-I18n
                try {
                    // Date custom columns are sent as epoch milliseconds in text, e.g. a Timestamp
                    // 2,000 ms after the epoch becomes 2000. A null date stays an empty string.
                    if (pmpColumnName.indexOf("COLUMN_DATE") != -1) {//HelpDeskApp.No-I18n
                        Timestamp ts = (Timestamp) r.get(pmpColumnName);
                        if (ts != null) {
                            val = Long.toString(ts.getTime());
                            val = val == null ? "" : val;//HelpDeskApp.No-I18n
                        }
                    } else {
                        // Other columns use toString of the stored value, and null becomes an
                        // empty string.
                        val = r.get(pmpColumnName) == null ? "" : r.get(pmpColumnName).toString();//HelpDeskApp.No-I18n
                    }
                } catch (Exception ex) {
                    log.log(Level.SEVERE, ex.getMessage());//HelpDeskApp.No-I18n
                    log.log(Level.FINEST, ex.getMessage(), ex);
                }
                String key = keys.get(i);
                key = renamePMPColumn(key);
                pmpColumns.setProperty(key, val);
            }
        }
        return pmpColumns;
    }

    /**
     * Returns actual name of PMP Column
     */
    public static String renamePMPColumn(String key) throws Exception{
        // Turns a stored PMP column key into the localized label used as the property name in
        // getPMPColumnValues and in the criteria arrays. The three LOGGEDINUSER keys are not
        // table@column keys and return before any split. Fixed keys map to report labels. For
        // custom columns the slot name is replaced by the configured label and the table prefix
        // shortened, so Ptrx_Resource@COLUMN_CHAR1 with label Owner becomes Resource@Owner. Other
        // keys come back unchanged.
        if("LOGGEDINUSER".equals(key)) {//HelpDeskApp.No-I18n
            return I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.PMPLoginName");
        } else if("LOGGEDINUSER_EMAIL".equals(key)) {//HelpDeskApp.No-I18n
            return I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.User_Email");
        } else if("LOGGEDINUSER_FULLNAME".equals(key)) {//HelpDeskApp.No-I18n
            return I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.Full_Name");
        }
        HashMap resourceCustLabels = PMPUtils.getResourceCustDetails(1L,true);
        HashMap accountCustLabels = PMPUtils.getAccountCustDetails(1L,true);
        // Any key that reaches the custom-column tests must contain @, because temp[1] is read
        // there.
        String temp[] = key.split("@");
        if (key.equals("Ptrx_Resource@RESOURCENAME")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Resource_Name");
        } else if (key.equals("Ptrx_Resource@IPADDRESS")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.DNS_Name");
        } else if (key.equals("Ptrx_Account@LOGINNAME")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.CriteriaGroup.User_Account");
        } else if (key.equals("Ptrx_ResourceSystem@OPERATINGSYSTEM")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Resource_Type");
        } else if (key.equals("Ptrx_Resource@RESOURCEDESC")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Resource_Description");
        } else if (key.equals("Ptrx_Resource@DEPARTMENT")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Department");
        } else if (key.equals("Ptrx_Resource@LOCATION")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.ReportUtil.Location");
        } else if (key.equals("Ptrx_Resource@DOMAINNAME")) {//HelpDeskApp.No-I18n
            key = I18NUtil.getMsg("java.PciReportUtil.Domain_Name");
        } else if (temp[1].indexOf("COLUMN_") != -1 && temp[0].equals("Ptrx_Resource")) {//HelpDeskApp.No-I18n
            // replace with a null label throws; getPMPColumnValues only emits slots that have
            // labels, which keeps its keys on the working path.
            key = key.replace(temp[1], (String) resourceCustLabels.get(temp[1]));
            key = key.replace("Ptrx_Resource", "Resource");//HelpDeskApp.No-I18n
        } else if (temp[1].indexOf("COLUMN_") != -1 && temp[0].equals("Ptrx_Account")) {//HelpDeskApp.No-I18n
            key = key.replace(temp[1], (String) accountCustLabels.get(temp[1]));
            key = key.replace("Ptrx_Account", "Account");//HelpDeskApp.No-I18n
        }
        return key;
    }
    ///////for generating pmp columns -- end  ////////

    /**
     * This method returns the authentication token, helpdesk url and app name
     * of the configured helpdesk application.
     * @return Hashtable object containing auth token, helpdesk url and app name
     * @throws Exception
     */
    public static Hashtable getHelpDeskSettingCredential() throws Exception {//HelpDeskApp.No-I18n
        // Reads the configured app's decrypted auth token and URL, and its name, under AuthToken,
        // HDUrl and HDName. Null decrypted values become empty strings, and with no configured app
        // the table is empty.
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps")); //HelpDeskApp.No-I18n
            Column column = new Column("Ptrx_HelpDeskApps", "*"); //HelpDeskApp.No-I18n
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), true, 0); //HelpDeskApp.No-I18n
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskApps"); //HelpDeskApp.No-I18n
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String authtoken = PasstrixCryptoUtil.decrypt((String)rw.get("AUTH_TOKEN"));
                String hdurl = PasstrixCryptoUtil.decrypt((String)rw.get("HELPDESK_URL"));
                String appName = (String)rw.get("APP_NAME");
                authtoken = authtoken == null ? "" : authtoken;//HelpDeskApp.No-I18n
                hdurl = hdurl == null ? "" : hdurl;//HelpDeskApp.No-I18n
                helpdeskCred.put("AuthToken", authtoken);//HelpDeskApp.No-I18n
                helpdeskCred.put("HDUrl", hdurl);//HelpDeskApp.No-I18n
                helpdeskCred.put("HDName", appName);//HelpDeskApp.No-I18n
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * Name-based lookup that returns only the help desk URL and the redirect URL. Each is included
     * only when non-empty, so callers must treat a missing key as unset.
     */
    public static Hashtable getHelpDeskSettingCredential(String appName) throws Exception {//HelpDeskApp.No-I18n
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps")); //HelpDeskApp.No-I18n
            Column column = new Column("Ptrx_HelpDeskApps", "*"); //HelpDeskApp.No-I18n
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName , 0); //HelpDeskApp.No-I18n
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_HelpDeskApps")) {
                Row r = obj.getFirstRow("Ptrx_HelpDeskApps");//HelpDeskApp.No-I18n
                String hdurl = PasstrixCryptoUtil.decrypt((String)r.get("HELPDESK_URL"));
                String redirectUrl = PasstrixCryptoUtil.decrypt((String)r.get("REDIRECT_URL"));
                if (hdurl != null && !"".equals(hdurl)) {//HelpDeskApp.No-I18n
                    helpdeskCred.put("HDUrl", hdurl);//HelpDeskApp.No-I18n
                }
                if (redirectUrl != null && !"".equals(redirectUrl)) {//HelpDeskApp.No-I18n
                    helpdeskCred.put("redirectUrl", redirectUrl);//HelpDeskApp.No-I18n
                }
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * Returns every decrypted credential an app needs. AuthToken and HDUrl apply to all apps,
     * ClientID and Client_Secret are added for TopDesk, and ClientID alone for GLPI, BMCHelix and
     * SalesforceITSM. Each entry appears only when its decrypted value is non-empty.
     */
    public static Hashtable getHelpDeskSettingAllCredential(String appName) throws Exception {//HelpDeskApp.No-I18n
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps")); //HelpDeskApp.No-I18n
            Column column = new Column("Ptrx_HelpDeskApps", "*"); //HelpDeskApp.No-I18n
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0); //HelpDeskApp.No-I18n
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_HelpDeskApps")) {//HelpDeskApp.No-I18n
                Row r = obj.getFirstRow("Ptrx_HelpDeskApps");//HelpDeskApp.No-I18n
                String authtoken = PasstrixCryptoUtil.decrypt((String)r.get("AUTH_TOKEN"));
                if (authtoken != null && !authtoken.equals("")) {//HelpDeskApp.No-I18n
                    helpdeskCred.put("AuthToken", authtoken);//HelpDeskApp.No-I18n
                }
                String hdurl = PasstrixCryptoUtil.decrypt((String)r.get("HELPDESK_URL"));
                if (hdurl != null && !hdurl.equals("")) {//HelpDeskApp.No-I18n
                    helpdeskCred.put("HDUrl", hdurl);//HelpDeskApp.No-I18n
                }
                // The app name is matched case-sensitively, so a differently cased name gets only
                // token and URL.
                if ("TopDesk".equals(appName)) {//HelpDeskApp.No-I18n
                    String clientId = PasstrixCryptoUtil.decrypt((String)r.get("CLIENT_ID"));
                    if (clientId != null && !clientId.equals("")) {//HelpDeskApp.No-I18n
                        helpdeskCred.put("ClientID", clientId);//HelpDeskApp.No-I18n
                    }
                    String client_secret = PasstrixCryptoUtil.decrypt((String)r.get("CLIENT_SECRET"));
                    if (client_secret != null && !client_secret.equals("")) {//HelpDeskApp.No-I18n
                        helpdeskCred.put("Client_Secret", client_secret);//HelpDeskApp.No-I18n
                    }
                }
                if ("GLPI".equals(appName) || "BMCHelix".equals(appName) || "SalesforceITSM".equals(appName)) { //HelpDeskApp.No-I18n
                    String clientId = PasstrixCryptoUtil.decrypt((String)r.get("CLIENT_ID"));
                    if (clientId != null && !clientId.equals("")) { //HelpDeskApp.No-I18n
                        helpdeskCred.put("ClientID", clientId);//HelpDeskApp.No-I18n
                    }
                }
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * Exposes the implementation row for the approval screen: Owner, IsApproved, ImplClass,
     * Description and ImplId. The last row wins when several exist. Hashtable rejects nulls, so a
     * row with a null column stops the filling at that entry.
     */
    public static Hashtable getHelpDeskImplApprovalSettingCredential(String appName) throws Exception{
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails")); //HelpDeskApp.No-I18n
            Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*"); //HelpDeskApp.No-I18n
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), getHelpDeskAppId(appName), 0); //HelpDeskApp.No-I18n
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails"); //HelpDeskApp.No-I18n
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Long owner = (Long)rw.get("OWNER");
                Boolean isApproved = (Boolean)rw.get("ISAPPROVED");
                String implClass = (String)rw.get("IMPLEMENTATION_CLASS");
                String description = (String)rw.get("DESCRIPTION");
                Long helpdeskCustomImplId  = (Long)rw.get("HELPDESKCUSTOMIMPL_ID");
                helpdeskCred.put("Owner", owner); //HelpDeskApp.No-I18n
                helpdeskCred.put("IsApproved", isApproved); //HelpDeskApp.No-I18n
                helpdeskCred.put("ImplClass", implClass); //HelpDeskApp.No-I18n
                helpdeskCred.put("Description", description); //HelpDeskApp.No-I18n
                helpdeskCred.put("ImplId", helpdeskCustomImplId);
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * Returns ISAPPROVED of the last implementation row for the app, or false when there is none.
     * A null flag cannot be unboxed and ends in the catch, also returning false.
     */
    public static boolean isHelpDeskOthersImplApproved(String appName)
    {
        try {
            boolean result = false;
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
            Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
            queryImpl.addSelectColumn(column);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), getHelpDeskAppId(appName), 0);
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails");//HelpDeskApp.No-I18n
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                result = (Boolean) rw.get("ISAPPROVED");
            }
            return result;
        }
        catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Verifies that the stored implementation class for the app can be instantiated through
     * AuthUtil.createInstance and used as a TicketingSystemInterface. changeCustomImplStatus
     * refuses an approval when this is false. A class of another type fails at the cast, which the
     * catch also turns into false.
     */
    public static boolean checkApprove(String appName)
    {
        try
        {
            TicketingSystemInterface helpdeskHandler = null;
            Hashtable implDetails = getHelpDeskCustomImplSettings(appName);
            String implementationClass = (String) implDetails.get("ClassName");//HelpDeskApp.No-I18n
            helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance(implementationClass);
            if(helpdeskHandler == null || !(helpdeskHandler instanceof TicketingSystemInterface)){
                return false;
            }
        }
        catch (Exception ex)
        {
            log.log(Level.FINEST, ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    /**
     * Builds a new handler for the configured app on every call. If that app has the advanced
     * flag, the stored custom class is used whatever the app; otherwise the app name, compared
     * case-insensitively, picks a built-in implementation. An unknown name or no configured app
     * returns null, which checkViewHelpDesk turns into a ClassNotFoundException.
     */
    public static TicketingSystemInterface getHelpDeskHandler() throws Exception {
        TicketingSystemInterface helpdeskHandler = null;
        //provision to custom implement TicketingSystemInterface implementation
        if(isHelpDeskAdvancedImplConfig()){
            Hashtable implDetails = getHelpDeskCustomImplSettings();
            String implementationClass = (String)implDetails.get("ClassName");//HelpDeskApp.No-I18n
            // The class name comes from the configured app's implementation row; approval is not
            // checked on this path, only the advanced flag.
            helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance(implementationClass);
        } else {
            String helpdeskName = getHelpDeskAppName(getConfiguredHelpDeskApp());
            if(helpdeskName != null) {
                if(helpdeskName.equalsIgnoreCase("SDPOD")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusOnDemandImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("SDPOP")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusOnPremiseImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("SDPMSP")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusMSPImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("ServiceNow")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceNowImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("JiraServiceDesk")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.JiraServiceDeskImpl");//HelpDeskApp.No-I18n
                } else if("BMC".equalsIgnoreCase(helpdeskName)) {//NO OUTPUTLEN
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.manageengine.pam360.helpdesk.BMCImpl");//No OUTPUTLEN
                } else if(helpdeskName.equalsIgnoreCase("JiraOP")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.JiraOnPremiseImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("TopDesk")) {//HelpDeskApp.No-I18n
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.TopDeskImpl");//HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("GLPI")) { //NO OUTPUTLEN
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.GLPIImpl"); //NO OUTPUTLEN //HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("BMCHelix")) { //NO OUTPUTLEN
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.BMCHelixImpl"); //NO OUTPUTLEN //HelpDeskApp.No-I18n
                } else if(helpdeskName.equalsIgnoreCase("SalesforceITSM")) { //NO OUTPUTLEN
                    helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.SalesforceITSMImpl"); //NO OUTPUTLEN //HelpDeskApp.No-I18n
                }
            }
        }
        return helpdeskHandler;
    }

	/**
	 * Same mapping for a named app, used to test or populate columns before the app is the
	 * configured one. A null name returns null. The advanced check comes first, so an app with its
	 * advanced flag set gets the custom class rather than the built-in handler.
	 */
	public static TicketingSystemInterface getHelpDeskHandler(String helpdeskName) throws Exception {
		if (helpdeskName == null) {
			return null;
		}
		TicketingSystemInterface helpdeskHandler = null;
		if (isHelpDeskAdvancedImplConfig(helpdeskName)) {
			Hashtable implDetails = getHelpDeskCustomImplSettings(helpdeskName);
			String implementationClass = (String) implDetails.get("ClassName");
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance(implementationClass);
			return helpdeskHandler;
		} else if (helpdeskName.equalsIgnoreCase("SDPOD")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusOnDemandImpl");
		} else if (helpdeskName.equalsIgnoreCase("SDPOP")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusOnPremiseImpl");
		} else if (helpdeskName.equalsIgnoreCase("SDPMSP")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceDeskPlusMSPImpl");
		} else if (helpdeskName.equalsIgnoreCase("ServiceNow")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.ServiceNowImpl");
		} else if (helpdeskName.equalsIgnoreCase("JiraServiceDesk")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.JiraServiceDeskImpl");
		} else if ("BMC".equalsIgnoreCase(helpdeskName)) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.manageengine.pam360.helpdesk.BMCImpl");
		} else if (helpdeskName.equalsIgnoreCase("JiraOP")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.JiraOnPremiseImpl");
		} else if (helpdeskName.equalsIgnoreCase("TopDesk")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.TopDeskImpl");
		} else if (helpdeskName.equalsIgnoreCase("GLPI")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.GLPIImpl");
		} else if (helpdeskName.equalsIgnoreCase("BMCHelix")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.BMCHelixImpl");
		} else if (helpdeskName.equalsIgnoreCase("SalesforceITSM")) {
			helpdeskHandler = (TicketingSystemInterface) AuthUtil.createInstance("com.adventnet.passtrix.helpdesk.SalesforceITSMImpl");
		}
		return helpdeskHandler;
	}

	/**
	 * Returns the help desk columns sorted by display name. The display name
	 * of each column is stored under COLUMNNAME_[index] and its column id under
	 * COLUMNID_[index], with the index starting from 0.
	 *
	 * @return Hashtable
	 * @throws Exception
	 */
	public static Hashtable getHelpDeskColumns(String helpdeskName) throws Exception {
		// Builds the columns offered for an app's criteria, sorted by DISPLAY_NAME. With the
		// column filter on, only columns that are enabled or already used by a criterion are kept.
		// For SDPOP an extra COLUMN_NAME condition on the PMP_SDP_CHANGE$_ prefix is added, with a
		// different comparison depending on whether change tickets are enabled;
		// populateHelpDeskColumns stores change-ticket fields under that prefix.
		Hashtable helpdeskColumns = new Hashtable();
		try {
			Long appId = getHelpDeskAppId(helpdeskName);
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
			Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
			queryImpl.addSelectColumn(column);

			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), appId, 0);
			/**
			 * Filter the column.
			 **/
			if (isHelpDeskColumnFilterEnabled(helpdeskName)) {
				// A column passes the filter when it is enabled or its id is among the criteria
				// column ids; the app id condition is then added on top.
				Criteria enableCriteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "IS_ENABLED"), true, 0);
				ArrayList<Long> selectedColumnIdList = getHelpDeskChoosedColumnIds(helpdeskName);
				Long[] columnIdArray = selectedColumnIdList.toArray(new Long[0]);
				Criteria selectedCriteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), columnIdArray, 8);
				Criteria criteria = enableCriteria.or(selectedCriteria);
				crit = crit.and(criteria);
			}
			if (helpdeskName.equals("SDPOP") && isChangeEnabledforApp(helpdeskName)) {
				crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), "PMP_SDP_CHANGE$_", 10));
			} else if (helpdeskName.equals("SDPOP")) {
				crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), "PMP_SDP_CHANGE$_*", 3));
			}
			queryImpl.setCriteria(crit);
			queryImpl.addSortColumn(new SortColumn("Ptrx_HelpDeskAppColumns", "DISPLAY_NAME", true));
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Iterator it = obj.getRows("Ptrx_HelpDeskAppColumns");
			// Indexes restart at 0 and follow display-name order.
			int i = 0;
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				String displayColumnName = (String) rw.get("DISPLAY_NAME");
				Long columnId = (Long) rw.get("APPCOLUMN_ID");
				helpdeskColumns.put("COLUMNNAME_" + i, displayColumnName);
				helpdeskColumns.put("COLUMNID_" + i, columnId);
				i++;
			}
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return helpdeskColumns;
	}

	public static ArrayList<String> getHelpDeskAbsoluteColumns(String helpdeskName) throws Exception {
		return getHelpDeskAbsoluteColumns(helpdeskName, false);
	}

	/**
	 * Returns stored column names, or display names when isDisplayName is set, ordered by
	 * APPCOLUMN_ID. populateHelpDeskColumns uses the list to find which discovered names are
	 * already stored. For SDPOP the prefix condition depends on the change flag and on
	 * isDisplayName.
	 */
	public static ArrayList<String> getHelpDeskAbsoluteColumns(String helpdeskName, boolean isDisplayName) throws Exception {
		ArrayList<String> helpdeskColumns = new ArrayList<String>();
		try {
			Long appId = getHelpDeskAppId(helpdeskName);
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
			Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
			queryImpl.addSelectColumn(column);

			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), appId, 0);

			if ("SDPOP".equals(helpdeskName)) {
				Hashtable credentialDetails = getHelpDeskAdvancedConfigDetails("SDPOP");
				// getHelpDeskAdvancedConfigDetails(String) stores false for this key when the row
				// or flag is missing, so the cast gets a Boolean unless that method itself failed,
				// in which case the catch here returns an empty list.
				boolean isChangeEnabled= (Boolean)credentialDetails.get("ISHELPDESKCHANGEIDSTATUS");
				if (!isDisplayName && !isChangeEnabled) {
					crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), "PMP_SDP_CHANGE$_*" , 3));
				} else {
					crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), "PMP_SDP_CHANGE$_" , 10));
				}
			}
			queryImpl.setCriteria(crit);
			queryImpl.addSortColumn(new SortColumn("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID", true));
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Iterator it = obj.getRows("Ptrx_HelpDeskAppColumns");
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				if (isDisplayName) {
					helpdeskColumns.add((String) rw.get("DISPLAY_NAME"));
				} else {
					helpdeskColumns.add((String) rw.get("COLUMN_NAME"));
				}
			}
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return helpdeskColumns;
	}

	public static boolean helpdeskCustomConfigSetting(Hashtable requestParams, String userName, String ipAddress) {
		try {
			String param = null;
			ArrayList rowIdList = new ArrayList();
			ArrayList rowIdHdList = new ArrayList();
			ArrayList rowIdCnList = new ArrayList();
			Enumeration reqParam = requestParams.keys();
			while (reqParam.hasMoreElements()) {
				param = (String) reqParam.nextElement();
				// Example: selectCriteria_3 yields row id 3 for the PMP set, matchType@hd_5 yields
				// 5 for the help desk set, and valuefield@_2 yields 2 for the value set. The list
				// check keeps each id once although several fields share it.
				if (param.indexOf("_") != -1 && param.indexOf("@_") == -1 && param.indexOf("@hd_") == -1) {
					String[] tmpparams = param.split("_");
					if (!rowIdList.contains(tmpparams[1])) {
						rowIdList.add(tmpparams[1]);
					}
				}
				if (param.indexOf("@_") != -1) {
					String[] tmpparams = param.split("@_");
					if (!rowIdCnList.contains(tmpparams[1])) {
						rowIdCnList.add(tmpparams[1]);
					}
				}
				if (param.indexOf("@hd_") != -1) {
					String[] tmpparams = param.split("@hd_");
					if (!rowIdHdList.contains(tmpparams[1])) {
						rowIdHdList.add(tmpparams[1]);
					}
				}
			}
			int rowIdListSize;
			int rowIdHdListSize;
			int rowIdCnListSize;
			String appName = (String) requestParams.get("hdName");
			Long appId = getHelpDeskAppId(appName);
			// Each flag is parsed leniently: only the text true, in any case, turns a set on, and
			// a missing parameter means off.
			Boolean isPmpHelpDeskCriteria = Boolean.parseBoolean((String) requestParams.get("ispmphelpdeskconf"));
			Boolean isHelpDeskPmpCriteria = Boolean.parseBoolean((String) requestParams.get("ishelpdeskpmpconf"));
			Boolean isHelpDeskValueCriteria = Boolean.parseBoolean((String) requestParams.get("ishelpdeskvalueconf"));
			Boolean isHelpDeskChangeIdCriteria = Boolean.parseBoolean((String) requestParams.get("ishelpdeskchangeidconf"));

			// A set whose flag is off keeps its detail rows, but its flag on the app row is still
			// overwritten below.
			if (isPmpHelpDeskCriteria) {
				clearOldHelpDeskCriteriaConfig(appId);
				DataObject data = PersistenceHandler.getObjects("Ptrx_HelpDeskCriteriaDetails", null);
				String rowId;
				rowIdListSize = rowIdList.size();
				for (int i = 0; i < rowIdListSize; i++) {
					rowId = (String) rowIdList.get(i);
					Row row = new Row("Ptrx_HelpDeskCriteriaDetails");
					row.set("CRITERIATYPE", (String) requestParams.get("selectCriteria_" + rowId));
					row.set("LOGICALOPERATOR", (String) requestParams.get("matchType_" + rowId));
					row.set("PMP_COLUMN", (String) requestParams.get("pmpColumn_" + rowId));
					// parseLong and parseInt throw on missing or non-numeric fields; the catch
					// then returns false, while the clear above has already removed the old rows.
					row.set("HELPDESK_COLUMN_ID", Long.parseLong((String) requestParams.get("helpdeskColumn_" + rowId)));
					row.set("DISPLAY_ORDER", Integer.parseInt(((String) requestParams.get("critDisplayId_" + rowId)).trim()));
					row.set("APP_ID", appId);
					data.addRow(row);
				}
				PersistenceHandler.persistence.update(data);
			}
			if (isHelpDeskPmpCriteria) {
				clearOldHelpDeskPmpCriteriaConfig(appId);
				DataObject data = PersistenceHandler.getObjects("Ptrx_HelpDeskPmpCriteriaDetails", null);
				String rowId;
				rowIdHdListSize = rowIdHdList.size();
				for (int i = 0; i < rowIdHdListSize; i++) {
					rowId = (String) rowIdHdList.get(i);
					Row row = new Row("Ptrx_HelpDeskPmpCriteriaDetails");
					row.set("CRITERIATYPE", (String) requestParams.get("selectCriteria@hd_" + rowId));
					row.set("LOGICALOPERATOR", (String) requestParams.get("matchType@hd_" + rowId));
					row.set("PMP_COLUMN", (String) requestParams.get("pmpColumn@hd_" + rowId));
					row.set("HELPDESK_COLUMN_ID", Long.parseLong((String) requestParams.get("helpdeskColumn@hd_" + rowId)));
					row.set("DISPLAY_ORDER", Integer.parseInt(((String) requestParams.get("critDisplayId@hd_" + rowId)).trim()));
					row.set("APP_ID", appId);
					data.addRow(row);
				}
				PersistenceHandler.persistence.update(data);
			}
			if (isHelpDeskValueCriteria) {
				clearOldHelpDeskCnCriteriaConfig(appId);
				DataObject data = PersistenceHandler.getObjects("Ptrx_HelpDeskCnCriteriaDetails", null);
				String rowId;
				rowIdCnListSize = rowIdCnList.size();
				for (int i = 0; i < rowIdCnListSize; i++) {
					rowId = (String) rowIdCnList.get(i);
					Row row = new Row("Ptrx_HelpDeskCnCriteriaDetails");
					row.set("CRITERIATYPE", (String) requestParams.get("selectCriteria@_" + rowId));
					row.set("LOGICALOPERATOR", (String) requestParams.get("matchType@_" + rowId));
					row.set("VALUE", (String) requestParams.get("valuefield@_" + rowId));
					row.set("HELPDESK_COLUMN_ID", Long.parseLong((String) requestParams.get("helpdeskColumn@_" + rowId)));
					row.set("DISPLAY_ORDER", Integer.parseInt(((String) requestParams.get("critDisplayId@_" + rowId)).trim()));
					row.set("APP_ID", appId);
					data.addRow(row);
				}
				PersistenceHandler.persistence.update(data);
			}

			DataObject dataObj = null;
			Row r = new Row();
			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
			dataObj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);
			r = dataObj.getFirstRow("Ptrx_HelpDeskApps");
			// The expressions are copied from the request as they are, including null when a field
			// is absent.
			r.set("PMPHELPDESKCRITERIA", requestParams.get("advancecriteria"));
			r.set("HELPDESKCRITERIA", requestParams.get("advancecncriteria"));
			r.set("HELPDESKPMPCRITERIA", requestParams.get("advanceHelpdeskCriteria"));
			r.set("CHANGEIDSTATUS", requestParams.get("changeIdStatus"));
			r.set("ISCHANGEIDSTATUSCONF", isHelpDeskChangeIdCriteria);
			r.set("ISPMPHELPDESKCRITERIACONF", isPmpHelpDeskCriteria);
			r.set("ISHELPDESKPMPCRITERIACONF", isHelpDeskPmpCriteria);
			r.set("ISHELPDESKCRITERIACONF", isHelpDeskValueCriteria);
			dataObj.updateRow(r);
			PersistenceHandler.persistence.update(dataObj);
			PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.utils.HelpDeskUtil.HelpDesk_criteria_configuration", new String[] { getAppDisplayName(appName) }));
			return true;
		} catch (Exception ex) {
			log.log(Level.FINEST, ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * Maps a column id to its stored COLUMN_NAME; null when the id is unknown or the lookup fails.
	 */
	public static String getHelpDeskColumnName(Long columnID) throws Exception {
		try {
			DataObject obj = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID", columnID);
			Iterator it = obj.getRows("Ptrx_HelpDeskAppColumns");
			String columnName = null;
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				columnName = (String) rw.get("COLUMN_NAME");
			}
			return columnName;
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Same lookup as getHelpDeskColumnName, returning DISPLAY_NAME instead.
	 */
	public static String getHelpDeskColumnDisplayName(Long columnID) throws Exception {
		try {
			DataObject obj = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID", columnID);
			Iterator it = obj.getRows("Ptrx_HelpDeskAppColumns");
			String columnName = null;
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				columnName = (String) rw.get("DISPLAY_NAME");
			}
			return columnName;
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Finds a column id by app and exact COLUMN_NAME; a missing column is caught and reported as
	 * null.
	 */
	public static Long getHelpDeskColumnId(String appName, String columnName) throws Exception {
		try {
			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), getHelpDeskAppId(appName), 0);
			crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), columnName, 0));
			DataObject obj = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", crit);
			Row rw = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
			return (Long) rw.get("APPCOLUMN_ID");
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Reads the criteria expressions and flags of a named app under the keys the callers expect.
	 * Two stored names are renamed on the way: HELPDESKCRITERIA comes back as
	 * HELPDESKVALUECRITERIA and ISCHANGEIDSTATUSCONF as ISHELPDESKCHANGEIDSTATUS. Null strings
	 * become empty and null flags false. An unknown app yields the same keys with empty and false
	 * values, so callers can unbox the flags directly.
	 */
	public static Hashtable getHelpDeskAdvancedConfigDetails(String appName) throws Exception {
		SelectQueryImpl queryImpl;
		String temp;
		Row r;
		Hashtable result = new Hashtable();
		DataObject obj;
		try {
			queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
			Column column = new Column("Ptrx_HelpDeskApps", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0);
			queryImpl.setCriteria(criteria);
			obj = PersistenceHandler.persistence.get(queryImpl);
			temp = "";
			if (obj.containsTable("Ptrx_HelpDeskApps")) {
				r = obj.getFirstRow("Ptrx_HelpDeskApps");
				temp = (String) r.get("PMPHELPDESKCRITERIA");
				if (temp == null) {
					result.put("PMPHELPDESKCRITERIA", "");
				} else {
					result.put("PMPHELPDESKCRITERIA", temp);
				}
				/** Criteria for pmp,helpdesk **/
				temp = (String) r.get("HELPDESKPMPCRITERIA");
				if (temp == null) {
					result.put("HELPDESKPMPCRITERIA", "");
				} else {
					result.put("HELPDESKPMPCRITERIA", temp);
				}
				/** Criteria for Helpdesk, Constant Value **/
				temp = (String) r.get("HELPDESKCRITERIA");
				if (temp == null) {
					result.put("HELPDESKVALUECRITERIA", "");
				} else {
					result.put("HELPDESKVALUECRITERIA", temp);
				}
				/*Criteria for Change Id status */
				temp = (String) r.get("CHANGEIDSTATUS");
				if (temp == null) {
					result.put("HELPDESKCHANGEIDSTATUS", "");
				} else {
					result.put("HELPDESKCHANGEIDSTATUS", temp);
				}

				Boolean isPmpHdCriteria = (Boolean) r.get("ISPMPHELPDESKCRITERIACONF");
				// The false default matters because getHelpDeskAbsoluteColumns and metaInfoFetch
				// unbox these flags without a null check.
				result.put("ISPMPHELPDESKCRITERIA",(isPmpHdCriteria != null) ? isPmpHdCriteria : false);
				Boolean isHdValueCriteria = (Boolean) r.get("ISHELPDESKCRITERIACONF");
				result.put("ISHELPDESKVALUECRITERIA",(isHdValueCriteria != null) ? isHdValueCriteria : false);
				Boolean isHdPmpCriteria = (Boolean) r.get("ISHELPDESKPMPCRITERIACONF");
				result.put("ISHELPDESKPMPCRITERIA",(isHdPmpCriteria != null) ? isHdPmpCriteria : false);
				Boolean isChangeIdStatus = (Boolean) r.get("ISCHANGEIDSTATUSCONF");
				result.put("ISHELPDESKCHANGEIDSTATUS",(isChangeIdStatus != null) ? isChangeIdStatus : false);
			} else {
				result.put("PMPHELPDESKCRITERIA", "");
				result.put("HELPDESKPMPCRITERIA", "");
				result.put("HELPDESKVALUECRITERIA", "");
				result.put("HELPDESKCHANGEIDSTATUS", "");
				result.put("ISPMPHELPDESKCRITERIA", false);
				result.put("ISHELPDESKVALUECRITERIA", false);
				result.put("ISHELPDESKPMPCRITERIA", false);
				result.put("ISHELPDESKCHANGEIDSTATUS", false);
			}
		} catch (Exception ex) {
			log.log(Level.FINEST, ex.getMessage(), ex);
		}
		return result;
	}
	
	/**
	 * Configured-app version used by checkViewHelpDesk. Unlike the named form, the flags are
	 * copied without a false default, and the help desk-to-PMP flag keeps the key
	 * ISHELPDESKPMPCRITERIACONF. Hashtable refuses null, so a null flag stops the filling and the
	 * partly filled table is returned; with no configured app the table is empty.
	 */
	public static Hashtable getHelpDeskAdvancedConfigDetails() throws Exception {
		Hashtable result = new Hashtable();
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
			Column column = new Column("Ptrx_HelpDeskApps", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), Boolean.valueOf(true), 0);
			queryImpl.setCriteria(criteria);
			String temp = "";
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			if(obj.containsTable("Ptrx_HelpDeskApps")) {
				Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
				temp = (String) r.get("PMPHELPDESKCRITERIA");                        
				if(temp == null) {
					result.put("PMPHELPDESKCRITERIA","");
				}else {
					result.put("PMPHELPDESKCRITERIA",temp);
				}
				temp = (String) r.get("HELPDESKPMPCRITERIA");
				if(temp == null) {
					result.put("HELPDESKPMPCRITERIA","");
				}else {
					result.put("HELPDESKPMPCRITERIA",temp);
				}
				temp = (String) r.get("HELPDESKCRITERIA");
				if(temp == null) {
					result.put("HELPDESKVALUECRITERIA","");
				}
				else {
					result.put("HELPDESKVALUECRITERIA",temp);
				}

				temp = (String) r.get("CHANGEIDSTATUS");
				if(temp == null) {
					result.put("HELPDESKCHANGEIDSTATUS","");
				}
				else {
					result.put("HELPDESKCHANGEIDSTATUS",temp);
				}
				result.put("ISPMPHELPDESKCRITERIA",r.get("ISPMPHELPDESKCRITERIACONF"));
				result.put("ISHELPDESKPMPCRITERIACONF",r.get("ISHELPDESKPMPCRITERIACONF"));
				result.put("ISHELPDESKVALUECRITERIA",r.get("ISHELPDESKCRITERIACONF"));
				result.put("ISHELPDESKCHANGEIDSTATUS",r.get("ISCHANGEIDSTATUSCONF"));
			}
			return result;
		}
		catch(Exception ex) {                
			log.log(Level.FINEST,ex.getMessage(),ex);
			return result;
		}
	}

	/**
	 * This method is used to get the first column ID from the column list
         * of help desk app.
	 *
	 * @param Long appId help desk application id to get the columns
	 * @return columnId the first column id from the column list
	 */
	public static Long getHelpDeskFirstColumnId(Long appId) {
		// Returns the lowest APPCOLUMN_ID of the app, thanks to the ascending sort; null when the
		// app has no columns or on error.
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
			Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"),appId, 0);
			queryImpl.setCriteria(criteria);
			queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), true));
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			if(!obj.containsTable("Ptrx_HelpDeskAppColumns")) {
				return null;
			}
			Row r = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
			return (Long) r.get("APPCOLUMN_ID");      
		}
		catch(Exception ex) {                
			log.log(Level.FINEST,ex.getMessage(),ex);
			return null;
		}
	}

	/**
	 * This method is used to get the name of the first column of help desk app.
	 *
	 * @param String appName help desk application name
	 * @return the name of the help desk app's first column
	 */
	public static String getHelpDeskAppColumnName(String appName) {
		// Name-based counterpart of getHelpDeskFirstColumnId that returns the COLUMN_NAME of the
		// lowest-id column instead of its id.
		try {
			Long appId = getHelpDeskAppId(appName);
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
			Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"),appId, 0);
			queryImpl.setCriteria(criteria);
			queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), true));
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			if(!obj.containsTable("Ptrx_HelpDeskAppColumns")) {
				return null;
			}
			Row r = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
			return (String) r.get("COLUMN_NAME");      
		}
		catch(Exception ex) {                
			log.log(Level.FINEST,ex.getMessage(),ex);
			return null;
		}
	}

	/**
	 * This method is used to update default help desk criteria
	 *
	 * @param appName
	 * @return true/false returns the status of updating default criteria
	 */
	public static boolean updateHelpDeskDefaultCriteria(String appName,String changeStatus) {
		// Points the first value-criteria row of the app at its status column, found through
		// getHelpDeskStatusColumnId. It returns true also when the app has no value criteria, and
		// false when the status column cannot be found.
		try {
			Long appId = getHelpDeskAppId(appName);
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
			Column column = new Column("Ptrx_HelpDeskCnCriteriaDetails", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails", "APP_ID"),appId, 0);
			queryImpl.setCriteria(criteria);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			// Only the first row is changed; other value-criteria rows keep their columns.
			if(obj.containsTable("Ptrx_HelpDeskCnCriteriaDetails")) {
				Row r = obj.getFirstRow("Ptrx_HelpDeskCnCriteriaDetails");
				r.set("HELPDESK_COLUMN_ID",getHelpDeskStatusColumnId(appName));
				obj.updateRow(r);
			PersistenceHandler.persistence.update(obj);
			}
		return true;
		} catch(Exception e) {
			e.printStackTrace(); 
		}
		return false;
	}

	/**
	 * Picks the stored column holding the ticket requester for each app type and returns its id.
	 * The SDP-family apps use name@requester, the two Jira apps displayName@reporter, and the
	 * others their own field names, in the child@parent form that populateHelpDeskColumns stores.
	 * An app with no mapped name, or whose column was never populated, gets no row and the method
	 * throws.
	 */
	public static Long getHelpDeskRequesterColumnId(Long appId,String appName) throws Exception {
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
		Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
		queryImpl.addSelectColumn(column);

		String temp = null;
		if(appName.equals("ServiceNow")) {
			temp = "sys_created_by";
		} else if("SDPOD".equals(appName)) {
			temp = "name@requester";                
		} if("SDPOP".equals(appName)) {
			temp = "name@requester";
		} else if(appName.equals("SDPMSP")) {
			temp = "name@requester";
		} else if(appName.equals("JiraServiceDesk")) {
			temp = "displayName@reporter";
		} else if(appName.equals("JiraOP")) {
			temp = "displayName@reporter";
		}
		else if ("BMC".equals(appName)) {
			temp = "requestedBy";
		}
		else if ("TopDesk".equals(appName)) {
			temp = "dynamicName@caller";
		}
		else if ("GLPI".equals(appName)) {
			temp = "users_id_recipient";
		}
		else if ("BMCHelix".equals(appName)) {
			temp = "Status";
		}
		else if ("SalesforceITSM".equals(appName)) {
			temp = "ContactEmail";
		}

		Criteria criteria = null;
		criteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"),appId, 0);
		criteria = criteria.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"),temp, 0));
		queryImpl.setCriteria(criteria);
		DataObject obj = PersistenceHandler.persistence.get(queryImpl);
		Row r = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
		Long columnId = (Long) r.get("APPCOLUMN_ID");
		return columnId;
	}

	public static Long getHelpDeskStatusColumnId(String appName) throws Exception {
		return getHelpDeskStatusColumnId(getHelpDeskAppId(appName),appName);
	}


	/**
	 * Get the appColumnId of the status column for the given help desk app.
         *
	 * @param Long appId help desk app id
         * @param String appName help desk app name
	 * @return Long the app column id of the status column
	 */
	public static Long getHelpDeskStatusColumnId(Long appId, String appName) throws Exception {
		// Picks the stored status column for each app type and returns its id. SDPOP has two
		// candidates: name@status for request tickets, and the PMP_SDP_CHANGE$_ prefixed one when
		// change tickets are enabled, matching how populateHelpDeskColumns names change columns.
		// The column must exist, or the method throws.
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
		Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
		queryImpl.addSelectColumn(column);

		String temp = null;
		if(appName.equals("ServiceNow")) {
			temp = "state";
		} else if("SDPOD".equals(appName)) {
			temp = "internal_name@status";
		} else if("SDPOP".equals(appName)) {
			temp = "name@status";
                        if (appName.equals("SDPOP") && isChangeEnabledforApp(appName)) {
				temp = "PMP_SDP_CHANGE$_name@status";
			}
		} else if(appName.equals("SDPMSP")) {
			temp = "name@status";
		} else if(appName.equals("JiraServiceDesk")) {
			temp = "status@currentStatus";
		} else if(appName.equals("JiraOP")) {
			temp = "name@status";
		} else if ("BMC".equals(appName)) {
			temp = "status";
		} else if ("TopDesk".equals(appName)) {
			temp = "status";
		} else if ("GLPI".equals(appName)) {
			temp = "status";
		} else if ("BMCHelix".equals(appName)) {
			temp = "Status";
		}
		else if ("SalesforceITSM".equals(appName)) {
			temp = "Status";
		}
		Criteria criteria = null;
		criteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"),appId, 0);
		criteria = criteria.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"),temp, 0));
		queryImpl.setCriteria(criteria);
		DataObject obj = PersistenceHandler.persistence.get(queryImpl);
		Row r = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
		Long columnId = (Long) r.get("APPCOLUMN_ID");
		return columnId;
	}

        /**
         * Stores on the named app's row the change-ticket flag, true only for the exact text true,
         * and the RDP-session flag. The row must exist, and the method returns true whenever it
         * does not throw.
         */
        public static boolean enableSDPOPChange(String appName,String status,boolean rdpStatus) throws DataAccessException {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"),appName, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
        if("true".equals(status)){
            r.set("ISCHANGEIDSTATUSCONF",true);
        }else{
            r.set("ISCHANGEIDSTATUSCONF",false);
        }
        r.set("IS_SENDRDPSESSION_ENABLED",rdpStatus);
        obj.updateRow(r);
        PersistenceHandler.persistence.update(obj);
        return true;
    }
    
    /**
     * Reads ISCHANGEIDSTATUSCONF from the named app's row through Row.getBoolean; the row must
     * exist.
     */
    public static boolean isChangeEnabledforApp(String appName) throws DataAccessException{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"),appName, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
        return r.getBoolean("ISCHANGEIDSTATUSCONF");
    }
    
    /**
     * A null RDP-session flag counts as false; the row itself must exist.
     */
    public static boolean isRDPRecordEnabledforApp(String appName) throws DataAccessException{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"),appName, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
        return (r.get("IS_SENDRDPSESSION_ENABLED") != null) ? (Boolean) r.get("IS_SENDRDPSESSION_ENABLED") : false;
    }

	/**
	 * This method is used to get the number of unapproved HelpDesk implementation
	 * requests owned by other users
	 *
	 * @param Long userId Loggedin admin user id
	 * @return Integer number of HelpDesk implementation requests
	 */
	public static int getAdminHelpDeskAlerts(Long userId) {
		// Counts unapproved implementation rows whose OWNER is compared against the user with the
		// same condition getHelpDeskImplApprovalApp uses. Errors leave the count at whatever was
		// reached, normally zero.
		int noOfPendingRequests = 0;

		try {
			// check whether the request for approval
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
			Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
			queryImpl.addSelectColumn(column);
			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "ISAPPROVED"),false, 0);
			crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "OWNER"),userId, 1));
			queryImpl.setCriteria(crit);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			// The loop body only counts; it.next() in the update clause moves past each row.
			for(Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails");it.hasNext();it.next()) {
				noOfPendingRequests++;
			}
		}catch(Exception ex) {
			log.log(Level.SEVERE,ex.getMessage(),ex);
		}
		return noOfPendingRequests;
	}

	/**
	 * This method is used to implementation requests pending approval for the user
	 *
	 * @param Long userId Loggedin user id
	 * @param Boolean admin is logged in user admin or not
	 * @return String appName encoded app name to display
	 */
	public static String getHelpDeskImplApprovalApp(Long userId, Boolean admin) {
		// Finds an app with a pending implementation to point the user at. The configured app is
		// checked first. Failing that, an admin gets the first implementation row of any app, with
		// the name prefixed as appName=, while other users get the first pending row under the
		// same owner condition. The name is URL-encoded, and an empty string means nothing was
		// found.
		String appName = "";
		try {
			// check whether the request for approval
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
			Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
			queryImpl.addSelectColumn(column);
			// unapproved requests of other users for the configured app
			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "OWNER"),userId, 1);
			crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "ISAPPROVED"),false, 0));
			crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"),getConfiguredHelpDeskApp(), 0));
			queryImpl.setCriteria(crit);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			if(obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
				Row r  = obj.getFirstRow("Ptrx_HelpDeskCustomImplDetails");
				appName = PasstrixliteUtil.encodeURL(getHelpDeskAppName((Long)r.get("APP_ID")));
			} else {
				queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
				column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
				queryImpl.addSelectColumn(column);
				crit = null;
				// For admins the criteria stay null, so the second query reads every
				// implementation row, approved or not.
				if(!admin) {
					crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "OWNER"),userId, 1);
					crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "ISAPPROVED"),false, 0));
				} 
				queryImpl.setCriteria(crit);
				obj = PersistenceHandler.persistence.get(queryImpl);
				if(obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
					Row r  = obj.getFirstRow("Ptrx_HelpDeskCustomImplDetails");
					appName = PasstrixliteUtil.encodeURL(getHelpDeskAppName((Long)r.get("APP_ID")));
					if(admin) {
						appName = "appName="+appName;
					}
				}
			}
		}catch(Exception ex) {
			log.log(Level.SEVERE,ex.getMessage(),ex);
		}
		return appName;
	}

	/**
	 * True when the app row has ISCOLUMNFILTER set.
	 */
	public static boolean isHelpDeskColumnFilterEnabled(String appName) throws Exception{
		Criteria criteria1 = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), getHelpDeskAppId(appName), 0);
		Criteria criteria2 = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCOLUMNFILTER"), true, 0);
		Criteria criteria = criteria1.and(criteria2);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
		return dobj.containsTable("Ptrx_HelpDeskApps");
	}

    /**
     * Splits an app's columns into the visible set (isSelect true: enabled or used by a criterion)
     * and its complement (isSelect false), keyed by column id in DISPLAY_NAME order. The
     * LinkedHashMap keeps that order for getSelectiveHelpDeskColumnsAsJson. Errors return null.
     */
    public static HashMap<String, Properties> getSelectiveHelpDeskColumns(String appName, boolean isSelect) {
    	try {
    		Long appId = getHelpDeskAppId(appName);
    		HashMap<String, Properties> selectedColumns = new LinkedHashMap<>();
    		SelectQuery query = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
	        Column selectCols = new Column("Ptrx_HelpDeskAppColumns", "*");
	        Criteria enableCriteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "IS_ENABLED"), true, 0);
	        SortColumn sortCol = new SortColumn("Ptrx_HelpDeskAppColumns", "DISPLAY_NAME", true);
	        ArrayList<Long> selectedColumnIdList = getHelpDeskChoosedColumnIds(appName);
	        Long[] columnIdArray = selectedColumnIdList.toArray(new Long[0]);
	        Criteria selectedCriteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), columnIdArray, 8);
	        Criteria criteria = enableCriteria.or(selectedCriteria);
	        Criteria selColumnCri;
	        if (isSelect) {
	            selColumnCri = criteria;
	        } else {
	            // negate inverts the whole enabled-or-used condition; the app id condition is
	            // added after it, so it applies in both modes.
	            selColumnCri = criteria.negate();
	        }
	        selColumnCri = selColumnCri.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), appId, 0));
            query.addSelectColumn(selectCols);
            query.setCriteria(selColumnCri);
            query.addSortColumn(sortCol);
	        DataObject typeDO = PersistenceHandler.persistence.get(query);
	        Iterator rowItr = typeDO.getRows("Ptrx_HelpDeskAppColumns");
	        String columnName = " ";
	        String columnId = "";
	        while (rowItr.hasNext()) {
	            Row rw = (Row) rowItr.next();
	            columnName = (String) rw.get("DISPLAY_NAME");
	            columnId = String.valueOf(rw.get("APPCOLUMN_ID"));
	            Properties prop = new Properties();
	            // The string concatenation turns a null display name into the text null.
	            prop.setProperty("columnname",""+columnName);
	            selectedColumns.put(columnId, prop);
	        }
	        return selectedColumns;
    	}catch (Exception e) {
			log.log(Level.INFO,e.getMessage(),e);
		}
    	return null;
    }

    /**
     * Turns the column filter on for the named app; an unknown name changes nothing.
     */
    public static void enableColumnFilter(String appName) throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), getHelpDeskAppId(appName), 0);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
		if(dobj.containsTable("Ptrx_HelpDeskApps")) {
			Row r  = dobj.getFirstRow("Ptrx_HelpDeskApps");
			r.set("ISCOLUMNFILTER", true);
			dobj.updateRow(r);
			PersistenceHandler.persistence.update(dobj);
		}
	}

	/**
	 * Turns the column filter off for the named app; an unknown name changes nothing.
	 */
	public static void disableColumnFilter(String appName) throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), getHelpDeskAppId(appName), 0);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
		if(dobj.containsTable("Ptrx_HelpDeskApps")) {
			Row r  = dobj.getFirstRow("Ptrx_HelpDeskApps");
			r.set("ISCOLUMNFILTER", false);
			dobj.updateRow(r);
			PersistenceHandler.persistence.update(dobj);
		}
	}

	/**
	 * This method is used to move the impl requests owned or approved by a user
         * to the login user.
         *
	 * @param userIdLong
	 * @param loginUser
	 * @param ipAddress
	 */
	public static void updateImplOwner(Long userIdLong, String loginUser, String ipAddress) throws Exception {
		// Hands every implementation row owned or approved by a user over to the user named
		// loginUser, setting both OWNER and APPROVEDBY to the new id. Rows that were approved
		// become unapproved and their app's advanced flag is cleared, so a transferred
		// implementation must be approved again before it is used.
		Long newOwnerId = PersistenceHandler.getUserId(loginUser);
		Criteria crit1 = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "OWNER"), userIdLong, 0);
		Criteria crit2 = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APPROVEDBY"), userIdLong, 0);
		Criteria crit = crit1.or(crit2);
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_HelpDeskCustomImplDetails", crit);
		if(dObj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
			Iterator itr = dObj.getRows("Ptrx_HelpDeskCustomImplDetails");
			while(itr.hasNext()) {
				Row row = (Row) itr.next();
				row.set("OWNER", newOwnerId);
				row.set("APPROVEDBY", newOwnerId);
				Long appId = (Long)row.get("APP_ID");
				Boolean isApproved = (Boolean) row.get("ISAPPROVED");
				// A null ISAPPROVED cannot be unboxed and stops the method with an exception
				// before any row is saved.
				if(isApproved) {
					row.set("ISAPPROVED", false);
					disableHelpDeskAdvancedConf(appId, loginUser, ipAddress);
				}
				dObj.updateRow(row);
			}
			PersistenceHandler.persistence.update(dObj);
		}
	}
    
    /**
     * Lists the leaf keys of a JSON object, each followed by its ancestors with the nearest parent
     * first. Example: {a: {b: 1, c: {d: 2}}, e: 3} gives b@a, d@c@a and e. Objects nested in
     * arrays are not entered, and a non-object input gives an empty list. json-simple objects are
     * hash maps, so the order is not that of the source text.
     */
    public static ArrayList<String> getKeysRecursive(Object obj, String parentKey) throws Exception
    {
        ArrayList<String> keyList = new ArrayList<>();
        if (obj instanceof JSONObject jobj)
        {
            Set keys = jobj.keySet();
            Iterator jIter = keys.iterator();
            while (jIter.hasNext())
            {
                String key = (String) jIter.next();
                Object obj1 = jobj.get(key);
                if (obj1 instanceof JSONObject)
                {
                    keyList.addAll(getKeysRecursive(obj1,
                            "".equals(parentKey) ? key : key + "@" + parentKey));
                }
                else
                {
                    keyList.add("".equals(parentKey) ? key : key + "@" + parentKey);
                }
            }
        }
        return keyList;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static HashMap<String, String> getUserDefinedFields(JSONObject object)
            throws Exception
    {
        HashMap<String, String> displayKeyMap = new HashMap<>();
        JSONObject metaInfo = (JSONObject) object.get("metainfo");
        if (metaInfo instanceof JSONObject)
        {
            JSONObject fields = (JSONObject) metaInfo.get("fields");
            if (fields instanceof JSONObject)
            {
                JSONObject udfFields = (JSONObject) fields.get("udf_fields");
                JSONObject udfFieldsObj = (JSONObject) udfFields.get("fields");
                Set keys = udfFieldsObj.keySet();
                Iterator keyIterator = keys.iterator();
                while (keyIterator.hasNext())
                {
                    String key = (String) keyIterator.next();
                    JSONObject udfField = (JSONObject) udfFieldsObj.get(key);
                    String displayName = (String) udfField.get("display_name");
                    displayKeyMap.put(key + "@udf_fields", displayName);
                }
            }
        }
        return displayKeyMap;
    }

    /**
     * Inverse map from display_name to field key, without the suffix; when two fields share a
     * display name, the one iterated last wins.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static HashMap<String, String> getDefinedFieldsAttributeName(JSONObject object)
            throws Exception
    {
        HashMap<String, String> displayKeyMap = new HashMap<>();
        JSONObject metaInfo = (JSONObject) object.get("metainfo");
        if (metaInfo instanceof JSONObject)
        {
            JSONObject fields = (JSONObject) metaInfo.get("fields");
            if (fields instanceof JSONObject)
            {
                JSONObject udfFields = (JSONObject) fields.get("udf_fields");
                JSONObject udfFieldsObj = (JSONObject) udfFields.get("fields");
                Set keys = udfFieldsObj.keySet();
                Iterator keyIterator = keys.iterator();
                while (keyIterator.hasNext())
                {
                    String key = (String) keyIterator.next();
                    JSONObject udfField = (JSONObject) udfFieldsObj.get(key);
                    String displayName = (String) udfField.get("display_name");
                    displayKeyMap.put(displayName, key);
                }
            }
        }
        return displayKeyMap;
    }

    /**
     * Downloads the metainfo document for change or request tickets, chosen by the app's change
     * flag, and sends the token in an authtoken header. https URLs use the proxy-aware HTTPS
     * connection and others a plain HTTP connection. An error status surfaces as an IOException
     * from getInputStream, which propagates to the caller.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static JSONObject metaInfoFetch(String hdUrl, String authToken, String appName)
            throws Exception
    {
        JSONObject metaJObj = null;
        String output = null;
        String request = null;
        Hashtable credentialDetails = getHelpDeskAdvancedConfigDetails(appName);
        // The change flag comes from getHelpDeskAdvancedConfigDetails(String), which defaults it
        // to false.
        boolean isChangeEnabled = (Boolean) credentialDetails.get("ISHELPDESKCHANGEIDSTATUS");
        if (isChangeEnabled)
        {
            request = hdUrl + "/api/v3/changes/metainfo";
        }
        else
        {
            request = hdUrl + "/api/v3/requests/metainfo";
        }
        BufferedReader reader = null;
        log.log(Level.FINEST, "Going to Fetch Metainfo on columns : " + appName);
        URL url = new URL(request);
        if (hdUrl.startsWith("https"))
        {
            HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestProperty("authtoken", authToken);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        }
        else
        {
            HttpURLConnection connection = ProxyServerUtil.getHTTPURLConnection(url);
            connection.setRequestProperty("authtoken", authToken);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        }
        JSONParser jParser = new JSONParser();
        Object metaObj = jParser.parse(reader);
        reader.close();
        metaJObj = (JSONObject) metaObj;
        return metaJObj;
    }

    /**
     * Finds the field names of a sample ticket and adds any not yet stored to the app's column
     * catalogue, all new columns disabled. The handler's helpdeskCheck fetches the ticket, and
     * each app type has its own parser that turns the JSON into names, nested fields as
     * child@parent. Return codes: 0 new columns stored, 1 nothing new, 2 the help desk reported
     * failure or gave no usable data, 3 bad URL or SSL failure, 4 connection refused, 5 any other
     * error.
     */
    public static int populateHelpDeskColumns(Hashtable requestParams) throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        String url = (String) requestParams.get("url");
        String authtoken = (String) requestParams.get("authToken");
        String operation = (String) requestParams.get("Operation");
        String HDType = (String) requestParams.get("HDType");
        String inputId = (String) requestParams.get("inputId");
        String authtokenAvail = (String) requestParams.get("authtokenAvail");
        Hashtable helpdeskCred = getHelpDeskSettingAllCredential(HDType);
        // When the form says a token is already stored, the stored token and URL replace the
        // submitted ones; authtokenAvail must be present, since equals is called on it.
        if (authtokenAvail.equals("true"))
        {
            authtoken = (String) helpdeskCred.get("AuthToken");
            url = (String) helpdeskCred.get("HDUrl");
        }
        try
        {
            TicketingSystemInterface helpdeskHandler = getHelpDeskHandler(HDType);
            jsonObject = helpdeskHandler.helpdeskCheck(HDType, url, authtoken, inputId, operation);
        }
        catch (MalformedURLException ex)
        {
            // MalformedURLException and SSLException are IOException subclasses, so they must be
            // caught before IOException to get their own codes; the broad Exception and Error
            // handlers come last.
            log.log(Level.SEVERE, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            return 3;
        }
        catch (ConnectException ex)
        {
            log.log(Level.WARNING, ex.getMessage(), ex);
            return 4;
        }
        catch (SSLException ex)
        {
            log.log(Level.WARNING, ex.getMessage(), ex);
            log.log(Level.SEVERE, "\nERROR HELPDESK : SSL Handshake Exception\n");
            return 3;
        }
        catch (IOException ex)
        {
            log.log(Level.SEVERE, "\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : Server not responding to the Request\n");
            return 5;
        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            return 5;
        }
        catch (Error er)
        {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
            return 5;
        }
        String appName = HDType;
        boolean isChangeEnabled = false;
        Long appId = getHelpDeskAppId(appName);
        ArrayList<String> newHelpDeskColumns = new ArrayList<>();
        // For SDPOD only operation 0 with a response that has no change key is parsed; a change
        // response or any other operation returns 2. Nested objects and arrays in the request are
        // flattened one level by the two private helpers.
        if (appName.equals("SDPOD"))
        {
            boolean isChange = false;
            if (jsonObject.containsKey("change"))
            {
                isChange = true;
            }
            if (!isChange && operation != null && !"".equals(operation)
                    && "0".equals(operation))
            {
                // A Failed response_status, in any case, returns 2 before any name is collected.
                JSONObject result = (JSONObject) jsonObject.get("response_status");
                String status = (String) result.get("status");
                if ("Failed".equalsIgnoreCase(status))
                {
                    return 2;
                }
                if (jsonObject.containsKey("request"))
                {
                    JSONObject requestData = (JSONObject) jsonObject.get("request");
                    Set keys = requestData.keySet();
                    Iterator j = keys.iterator();
                    while (j.hasNext())
                    {
                        String key = (String) j.next();
                        Object keyValue = requestData.get(key);
                        if (keyValue instanceof JSONObject)
                        {
                            getInnerJsonObject(newHelpDeskColumns, key, keyValue);
                        }
                        else if (keyValue instanceof JSONArray)
                        {
                            getInnerJsonArray(newHelpDeskColumns, key, keyValue);
                        }
                        else
                        {
                            newHelpDeskColumns.add(key);
                        }
                    }
                }
            }
            else
            {
                return 2;
            }
        }
        else if (appName.equals("SDPOP"))
        {
            // For SDPOP the change flag decides whether the change or the request object is read,
            // and later whether stored names get the PMP_SDP_CHANGE$_ prefix.
            isChangeEnabled = isChangeEnabledforApp(appName);
            if (jsonObject.containsKey("response_status"))
            {
                JSONObject responseStatus = (JSONObject) jsonObject.get("response_status");
                String status = (String) responseStatus.get("status");
                if ("failed".equals(status))
                {
                    return 2;
                }
                JSONObject details;
                if (isChangeEnabled)
                {
                    details = (JSONObject) jsonObject.get("change");
                }
                else
                {
                    details = (JSONObject) jsonObject.get("request");
                }
                ArrayList<String> allKeys = getKeysRecursive(details, "");
                // User defined fields are added separately from the metainfo below
                Iterator<String> keyIterator = allKeys.iterator();
                while (keyIterator.hasNext())
                {
                    if (keyIterator.next().contains("@udf_fields"))
                    {
                        keyIterator.remove();
                    }
                }
                newHelpDeskColumns.addAll(allKeys);
                JSONObject metaJO = new JSONObject();
                metaJO = metaInfoFetch(url, authtoken, "SDPOP");
                HashMap<String, String> columnDisplayMap = getUserDefinedFields(metaJO);
                ArrayList<String> keyList = new ArrayList<>(columnDisplayMap.keySet());
                ArrayList<String> newUDFHelpDeskColumns = new ArrayList<String>();
                newUDFHelpDeskColumns.addAll(keyList);
                ArrayList<String> oldUDFHelpdeskColumns = null;
                // In change mode the stored names carry the prefix, so it is stripped before
                // comparing with raw metainfo keys; String.replace never returns null, so each
                // name is added.
                if (isChangeEnabled && "SDPOP".equals(appName))
                {
                    oldUDFHelpdeskColumns = new ArrayList<String>();
                    ArrayList<String> helpdeskColumnsWithPrefix = getHelpDeskAbsoluteColumns(appName);
                    for (String string : helpdeskColumnsWithPrefix)
                    {
                        String tempStr = string.replace("PMP_SDP_CHANGE$_", "");
                        if (tempStr != null)
                        {
                            oldUDFHelpdeskColumns.add(tempStr);
                        }
                    }
                }
                else
                {
                    oldUDFHelpdeskColumns = getHelpDeskAbsoluteColumns(appName);
                }
                // Only UDF keys not already stored are inserted, in their own batch, disabled and
                // labelled with their metainfo display names.
                newUDFHelpDeskColumns.removeAll(oldUDFHelpdeskColumns);
                if (!newUDFHelpDeskColumns.isEmpty())
                {
                    DataObject dudfObj = PersistenceHandler.getNewDO();
                    for (String newUDFHelpDeskColumn : newUDFHelpDeskColumns)
                    {
                        Row row = new Row("Ptrx_HelpDeskAppColumns");
                        row.set("APP_ID", appId);
                        String udfHelpdeskColumnName = newUDFHelpDeskColumn;
                        if (isChangeEnabled)
                        {
                            row.set("COLUMN_NAME", "PMP_SDP_CHANGE$_" + udfHelpdeskColumnName);
                        }
                        else
                        {
                            row.set("COLUMN_NAME", udfHelpdeskColumnName);
                        }
                        row.set("DISPLAY_NAME", columnDisplayMap.get(udfHelpdeskColumnName));
                        // New columns start disabled; saveFilterColumns is what enables them.
                        row.set("IS_ENABLED", Boolean.valueOf(false));
                        dudfObj.addRow(row);
                    }
                    PersistenceHandler.persistence.update(dudfObj);
                }
            }
        }
        else if (appName.equals("SDPMSP"))
        {
            if (jsonObject.containsKey("response_status"))
            {
                JSONObject responseStatus = (JSONObject) jsonObject.get("response_status");
                String status = (String) responseStatus.get("status");
                if ("failed".equals(status))
                {
                    return 2;
                }
                // SDPMSP follows the SDPOP path without change mode, so no prefix is ever added.
                JSONObject details = (JSONObject) jsonObject.get("request");
                ArrayList<String> allKeys = getKeysRecursive(details, "");
                Iterator<String> keyIterator = allKeys.iterator();
                while (keyIterator.hasNext())
                {
                    if (keyIterator.next().contains("@udf_fields"))
                    {
                        keyIterator.remove();
                    }
                }
                newHelpDeskColumns.addAll(allKeys);
                JSONObject metaJO = new JSONObject();
                metaJO = metaInfoFetch(url, authtoken, "SDPMSP");
                HashMap<String, String> columnDisplayMap = getUserDefinedFields(metaJO);
                ArrayList<String> keyList = new ArrayList<>(columnDisplayMap.keySet());
                ArrayList<String> newUDFHelpDeskColumns = new ArrayList<String>();
                newUDFHelpDeskColumns.addAll(keyList);
                ArrayList<String> oldUDFHelpdeskColumns = null;
                oldUDFHelpdeskColumns = getHelpDeskAbsoluteColumns(appName);
                newUDFHelpDeskColumns.removeAll(oldUDFHelpdeskColumns);
                if (!newUDFHelpDeskColumns.isEmpty())
                {
                    DataObject dudfObj = PersistenceHandler.getNewDO();
                    for (String newUDFHelpDeskColumn : newUDFHelpDeskColumns)
                    {
                        Row row = new Row("Ptrx_HelpDeskAppColumns");
                        row.set("APP_ID", appId);
                        String udfHelpdeskColumnName = newUDFHelpDeskColumn;
                        row.set("COLUMN_NAME", udfHelpdeskColumnName);
                        row.set("DISPLAY_NAME", columnDisplayMap.get(udfHelpdeskColumnName));
                        row.set("IS_ENABLED", Boolean.valueOf(false));
                        dudfObj.addRow(row);
                    }
                    PersistenceHandler.persistence.update(dudfObj);
                }
            }
        }
        else if (appName.equals("ServiceNow"))
        {
            // ServiceNow results are flattened one level: a nested object adds child@parent names
            // and the parent key itself is still added. Example: result {number: x, caller_id:
            // {value: y}} gives number, value@caller_id and caller_id.
            String key = null;
            if (jsonObject.containsKey("result"))
            {
                JSONObject details = (JSONObject) jsonObject.get("result");
                Set keys = details.keySet();
                Iterator j = keys.iterator();
                while (j.hasNext())
                {
                    key = (String) j.next();
                    Object keyValue = details.get(key);
                    if (keyValue instanceof JSONObject)
                    {
                        JSONObject obj = (JSONObject) keyValue;
                        Set keys2 = obj.keySet();
                        Iterator k = keys2.iterator();
                        while (k.hasNext())
                        {
                            String value = (String) k.next() + "@" + key;
                            newHelpDeskColumns.add(value);
                        }
                    }
                    newHelpDeskColumns.add(key);
                }
            }
            else if (jsonObject.containsKey("error"))
            {
                return 2;
            }
        }
        else if (appName.equals("JiraServiceDesk"))
        {
            // A response with issueId is flattened the same one-level way, then each
            // requestFieldValues label is added as a column. An empty requestFieldValues array
            // returns 2 and discards the names already gathered.
            String key = null;
            if (jsonObject.containsKey("issueId"))
            {
                Set keys = jsonObject.keySet();
                Iterator j = keys.iterator();
                while (j.hasNext())
                {
                    key = (String) j.next();
                    Object keyValue = jsonObject.get(key);
                    if (keyValue instanceof JSONObject)
                    {
                        JSONObject obj = (JSONObject) keyValue;
                        Set keys2 = obj.keySet();
                        Iterator k = keys2.iterator();
                        while (k.hasNext())
                        {
                            String value = (String) k.next() + "@" + key;
                            newHelpDeskColumns.add(value);
                        }
                    }
                    newHelpDeskColumns.add(key);
                }
                JSONArray requestFieldValues = (JSONArray) jsonObject.get("requestFieldValues");
                if (requestFieldValues.size() <= 0)
                {
                    return 2;
                }
                for (int count = 0; count < requestFieldValues.size(); count++)
                {
                    JSONObject obj = (JSONObject) requestFieldValues.get(count);
                    key = (String) obj.get("label");
                    newHelpDeskColumns.add(key);
                }
            }
            else if (jsonObject.containsKey("error"))
            {
                return 2;
            }
        }
        else if ("BMC".equals(appName))
        {
            // BMC returns field definitions rather than a ticket: Success must be true, and each
            // Fields entry adds its Name. A missing Success key cannot be unboxed, so the method
            // throws to its caller.
            String key = null;
            boolean isSuccess = (Boolean) jsonObject.get("Success");
            if (!isSuccess)
            {
                return 2;
            }
            JSONObject resultObj = (JSONObject) jsonObject.get("Result");
            JSONArray fieldsArray = (JSONArray) resultObj.get("Fields");
            if (fieldsArray.size() <= 0)
            {
                return 2;
            }
            for (int count = 0; count < fieldsArray.size(); count++)
            {
                JSONObject obj = (JSONObject) fieldsArray.get(count);
                key = (String) obj.get("Name");
                newHelpDeskColumns.add(key);
            }
        }
        else if ("JiraOP".equals(appName))
        {
            // JiraOP accepts a search result, using the first element of issues, or a single issue
            // carrying fields. All nested field names are taken recursively, plus key, id and self
            // when present.
            JSONObject issueObj = null;
            if (jsonObject.containsKey("issues"))
            {
                JSONArray issuesArray = (JSONArray) jsonObject.get("issues");
                if (issuesArray == null || issuesArray.size() <= 0)
                {
                    return 2;
                }
                issueObj = (JSONObject) issuesArray.get(0);
            }
            else if (jsonObject.containsKey("fields"))
            {
                issueObj = jsonObject;
            }
            else
            {
                return 2;
            }
            if (issueObj.containsKey("fields"))
            {
                JSONObject fieldsObj = (JSONObject) issueObj.get("fields");
                ArrayList<String> allKeys = getKeysRecursive(fieldsObj, "");
                newHelpDeskColumns.addAll(allKeys);
            }
            if (issueObj.containsKey("key"))
            {
                newHelpDeskColumns.add("key");
            }
            if (issueObj.containsKey("id"))
            {
                newHelpDeskColumns.add("id");
            }
            if (issueObj.containsKey("self"))
            {
                newHelpDeskColumns.add("self");
            }
        }
        else if ("TopDesk".equals(appName))
        {
            // TopDesk: any error key returns 2; otherwise top-level keys and one level of
            // child@parent names are added.
            String key = null;
            if (jsonObject.containsKey("error"))
            {
                return 2;
            }
            Set keys = jsonObject.keySet();
            Iterator keyIterator = keys.iterator();
            while (keyIterator.hasNext())
            {
                key = (String) keyIterator.next();
                Object keyValue = jsonObject.get(key);
                if (keyValue instanceof JSONObject)
                {
                    JSONObject obj = (JSONObject) keyValue;
                    Set keys2 = obj.keySet();
                    Iterator subKeyIterator = keys2.iterator();
                    while (subKeyIterator.hasNext())
                    {
                        String value = (String) subKeyIterator.next() + "@" + key;
                        newHelpDeskColumns.add(value);
                    }
                }
                newHelpDeskColumns.add(key);
            }
        }
        else if ("GLPI".equals(appName))
        {
            // GLPI uses the same one-level flattening as TopDesk.
            String glpiKey = null;
            if (jsonObject.containsKey("error"))
            {
                return 2;
            }
            Set glpiKeys = jsonObject.keySet();
            Iterator glpiKeyIterator = glpiKeys.iterator();
            while (glpiKeyIterator.hasNext())
            {
                glpiKey = (String) glpiKeyIterator.next();
                Object glpiValue = jsonObject.get(glpiKey);
                if (glpiValue instanceof JSONObject)
                {
                    JSONObject subObj = (JSONObject) glpiValue;
                    Set subKeys = subObj.keySet();
                    Iterator subKeyIterator = subKeys.iterator();
                    while (subKeyIterator.hasNext())
                    {
                        String subValue = (String) subKeyIterator.next() + "@" + glpiKey;
                        newHelpDeskColumns.add(subValue);
                    }
                }
                newHelpDeskColumns.add(glpiKey);
            }
        }
        else if ("BMCHelix".equals(appName))
        {
            // A responseCode, when present, of 400 or more returns 2; otherwise the keys of the
            // first entry's values object become columns without nesting.
            long responseCode = jsonObject.containsKey("responseCode")
                    ? ((Long) jsonObject.get("responseCode")).longValue() : 200L;
            if (responseCode >= 400L)
            {
                return 2;
            }
            if (!jsonObject.containsKey("entries"))
            {
                return 2;
            }
            JSONArray entries = (JSONArray) jsonObject.get("entries");
            if (entries == null || entries.isEmpty())
            {
                return 2;
            }
            JSONObject entry = (JSONObject) entries.get(0);
            JSONObject values = (JSONObject) entry.get("values");
            if (values == null)
            {
                return 2;
            }
            Set helixKeys = values.keySet();
            Iterator helixKeyIterator = helixKeys.iterator();
            while (helixKeyIterator.hasNext())
            {
                String helixKey = (String) helixKeyIterator.next();
                newHelpDeskColumns.add(helixKey);
            }
        }
        else if ("SalesforceITSM".equals(appName))
        {
            // Uses the same responseCode rule; the keys of the first record become columns, except
            // attributes.
            long responseCode = jsonObject.containsKey("responseCode")
                    ? ((Long) jsonObject.get("responseCode")).longValue() : 200L;
            if (responseCode >= 400L)
            {
                return 2;
            }
            if (!jsonObject.containsKey("records"))
            {
                return 2;
            }
            JSONArray records = (JSONArray) jsonObject.get("records");
            if (records == null || records.isEmpty())
            {
                return 2;
            }
            JSONObject record = (JSONObject) records.get(0);
            Set sfKeys = record.keySet();
            Iterator sfKeyIterator = sfKeys.iterator();
            while (sfKeyIterator.hasNext())
            {
                String sfKey = (String) sfKeyIterator.next();
                if (!"attributes".equals(sfKey))
                {
                    newHelpDeskColumns.add(sfKey);
                }
            }
        }
        // For SDPOD this also refreshes the display names of stored udf_ columns and returns
        // labels for unseen ones; for other apps the Properties object is empty.
        Properties helpdeskProp = getProperHelpDeskColumn(appName, inputId, authtoken, url);
        ArrayList helpdeskColumns = null;
        // In SDPOP change mode the comparison uses display names; for ticket-derived columns these
        // equal the unprefixed names, because only COLUMN_NAME carries the prefix.
        if (isChangeEnabled && appName.equals("SDPOP"))
        {
            helpdeskColumns = getHelpDeskAbsoluteColumns(appName, true);
        }
        else
        {
            helpdeskColumns = getHelpDeskAbsoluteColumns(appName);
        }
        // Names already stored are removed, so a repeated population only inserts new fields; an
        // empty remainder returns 1 without writing.
        newHelpDeskColumns.removeAll(helpdeskColumns);
        if (newHelpDeskColumns.isEmpty())
        {
            return 1;
        }
        DataObject dobj = PersistenceHandler.getNewDO();
        for (String newHelpDeskColumn : newHelpDeskColumns)
        {
            Row r = new Row("Ptrx_HelpDeskAppColumns");
            r.set("APP_ID", appId);
            String helpdeskColumnName = newHelpDeskColumn;
            if (isChangeEnabled && appName.equals("SDPOP"))
            {
                r.set("COLUMN_NAME", "PMP_SDP_CHANGE$_" + helpdeskColumnName);
            }
            else
            {
                r.set("COLUMN_NAME", helpdeskColumnName);
            }
            // For SDPOD, udf_ keys take the display name gathered by getProperHelpDeskColumn;
            // other keys, and every other app, use the raw name as display name.
            if (appName.equals("SDPOD"))
            {
                String displayName = (String) helpdeskProp.get(helpdeskColumnName);
                if (helpdeskColumnName.startsWith("udf_"))
                {
                    r.set("DISPLAY_NAME", displayName);
                }
                else
                {
                    r.set("DISPLAY_NAME", helpdeskColumnName);
                }
            }
            else
            {
                r.set("DISPLAY_NAME", helpdeskColumnName);
            }
            r.set("IS_ENABLED", Boolean.valueOf(false));
            dobj.addRow(r);
        }
        PersistenceHandler.persistence.update(dobj);
        return 0;
    }

    /**
     * For SDPOD only, finds the ticket whose display id equals the input through a search query,
     * loads its metainfo by internal id, and walks the request UDF definitions. Keys are
     * name@udf_fields. Unseen ones are returned with their display names, while stored udf_ ones
     * get their display name refreshed in the database. Other apps and any error give an empty
     * Properties.
     */
    public static Properties getProperHelpDeskColumn(String appName, String input, String authToken, String helpdeskUrl) {

        Properties helpdeskProp = new Properties();
        try {
            if (appName.equals("SDPOD")) {
                ArrayList helpdeskColumns = getHelpDeskAbsoluteColumns(appName);
                getHelpDeskSettingAllCredential(appName);
                StringBuilder requestUrl = new StringBuilder();
                requestUrl.append(helpdeskUrl);
                requestUrl.append("/api/v3/requests?input_data=");
                requestUrl.append(getSDPODSearchCriteria(input));
                URL url = new URL(requestUrl.toString());
                HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
                connection.setRequestMethod("GET");
                // The OAuth token comes from getOAuthAccessToken, which refreshes it when needed,
                // not from the authToken argument.
                connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + getOAuthAccessToken("SDPOD"));
                connection.setRequestProperty("Accept", "application/v3+json");
                BufferedReader reader = null;
                // Error bodies are parsed like successes; a response without metainfo falls into
                // the INVALID_TICKET branch below.
                if (connection.getResponseCode() >= 400) {
                    reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                } else {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                }
                
                JSONParser jp = new JSONParser();
                
                Object o = jp.parse(reader);
                reader.close();
                
                JSONObject jo = (JSONObject) o;
                String internalReqId = "";
                if(jo.containsKey("requests")) {
                    JSONArray requestArray = (JSONArray)jo.get("requests");
                    // When the search finds nothing, jo stays the search response, which has no
                    // metainfo, so no labels are produced.
                    if(requestArray.size() > 0) {
                        JSONObject requestObj = (JSONObject) requestArray.get(0);
                        internalReqId = (String)requestObj.get("id");
                        jo = getSDPODTicketDataUsingInternalReqID(internalReqId, "0", helpdeskUrl,true);
                    } 
                }
                
                JSONObject requestFields = new JSONObject();
                String entity = "";
                if(jo.containsKey("metainfo")) {
                    JSONObject requestMetaInfo = (JSONObject) jo.get("metainfo");
                    entity  = (String) requestMetaInfo.get("entity");
                    requestFields = (JSONObject) requestMetaInfo.get("fields");
                    requestFields.put("status", "Success");
                } else {
                    requestFields.put("message", "INVALID_TICKET");
                    requestFields.put("status", "Failed");
                }
                
                String status = (String) requestFields.get("status");
                if(!("Failed".equalsIgnoreCase(status)) && "request".equalsIgnoreCase(entity) && requestFields.containsKey("udf_fields")) {
                    JSONObject udfFields = (JSONObject) requestFields.get("udf_fields");
                    JSONObject innerUdfFields = (JSONObject) udfFields.get("fields");
                    Set keys = innerUdfFields.keySet();
                    Iterator iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        JSONObject fieldData = (JSONObject) innerUdfFields.get(name);
                        String displayName = (String) fieldData.get("name");
                        // A blank display name falls back to the field key.
                        displayName = (displayName == null || displayName.equals("") ? name : displayName);
                        name += "@udf_fields";
                        if (!helpdeskColumns.contains(name)) {
                            helpdeskProp.setProperty(name, displayName);
                        } else if (name.startsWith("udf_")) {
                            updateHelpDeskColumnName(appName, name, displayName);
                        }
                    }
                }
            } 
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return helpdeskProp;
    }

    /**
     * Writes a new DISPLAY_NAME onto the app's column with the given name. The query also compares
     * DISPLAY_NAME with the new value, and only a row returned by that query is updated.
     */
    public static void updateHelpDeskColumnName(String appName, String name, String displayName) throws Exception {
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), getHelpDeskAppId(appName), 0);
        crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), name, 0));
        crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "DISPLAY_NAME"), displayName, 1));
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", crit);
        if (dobj.containsTable("Ptrx_HelpDeskAppColumns")) {
            Row r = dobj.getFirstRow("Ptrx_HelpDeskAppColumns");
            r.set("DISPLAY_NAME", displayName);
            dobj.updateRow(r);
            PersistenceHandler.persistence.update(dobj);
        }
    }

    /**
     * Applies the global ticketing switch to the configuration keys of one organization or, in MSP
     * mode, of every organization. Turning it off also clears ISCONF on every app row, with MSP
     * filtering skipped so that all organizations' rows are reached. Errors are printed and
     * swallowed.
     */
    public static void updateHelpDeskGeneralSetting(boolean isMSP, String updateValue) {
        try {
            if (!isMSP) {
                updateHelpDeskConfiguration("1", updateValue);
            } else {
                ArrayList orgIdList = OrganizationUtil.getOrganizationIdList();
                if (orgIdList != null) {
                    for (int i = 0; i < orgIdList.size(); i++) {
                        String orgIdStr = String.valueOf(orgIdList.get(i));
                        updateHelpDeskConfiguration(orgIdStr, updateValue);
                    }
                }
            }
            if (updateValue.equals("false")) {
                Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), true, 0);
                DataObject data = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_HelpDeskApps", crit);
                if (data.containsTable("Ptrx_HelpDeskApps")) {
                    Iterator it = data.getRows("Ptrx_HelpDeskApps");
                    while (it.hasNext()) {
                        Row r = (Row) it.next();
                        r.set("ISCONF", false);
                        data.updateRow(r);
                    }
                }
                // The update runs even when no app was configured, writing an unchanged object.
                PersistenceHandler.updateSkipMSPCriteria(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Organization 1 uses bare keys and any other id appends an underscore and the id, so
     * HELPDESKCONF for organization 7 becomes HELPDESKCONF_7. Enabling touches only HELPDESKCONF;
     * disabling writes false to all five related settings. Rows are read with a CONFVALUE
     * condition against the new value and only returned rows are written; a missing key row is not
     * created.
     */
    public static void updateHelpDeskConfiguration(String orgIdStr, String updateValue) throws Exception {
        if (updateValue.equals("true")) {
            String orgKey = "HELPDESKCONF";
            if ((orgIdStr != null) && (!orgIdStr.equals("1"))) {
                orgKey += ("_" + orgIdStr);
            }
            Criteria crit = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), orgKey, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_Configuration", "CONFVALUE"), updateValue, 1));
            DataObject configDO = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
            if (configDO.containsTable("Ptrx_Configuration")) {
                Row prow = configDO.getFirstRow("Ptrx_Configuration");
                prow.set("CONFVALUE", updateValue);
                configDO.updateRow(prow);
                PersistenceHandler.persistence.update(configDO);
            }
        } else {
            String[] keys = {"RETRIEVALHELPDESK", "NORETRIEVALHELPDESK", "ENFORCERESETHELPDESK", "ENFORCERESETNOHELPDESK", "HELPDESKCONF"};
            String key = "", orgKey = "";
            for (int i = 0; i < keys.length; i++) {
                key = keys[i];
                if ((orgIdStr != null) && (!orgIdStr.equals("1"))) {
                    orgKey = key + "_" + orgIdStr;
                } else {
                    orgKey = key;
                }

                Criteria crit = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), orgKey, 0);
                crit = crit.and(new Criteria(new Column("Ptrx_Configuration", "CONFVALUE"), updateValue, 1));
                DataObject configDO = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
                if (configDO.containsTable("Ptrx_Configuration")) {
                    Row prow = configDO.getFirstRow("Ptrx_Configuration");
                    prow.set("CONFVALUE", updateValue);
                    configDO.updateRow(prow);
                    PersistenceHandler.persistence.update(configDO);
                }
            }
        }
    }

    /*
     * This method checks whether the HelpDesk configuration is proper or not.
     */
    public static JSONObject testHelpDeskConfig(Hashtable requestParams) {
        // Runs the handler's helpdeskCheck with the submitted or the stored credentials and
        // returns its JSON, or an object with only error_message. Unlike populateHelpDeskColumns,
        // each failure becomes a localized or fixed message rather than a code. An unknown HDType
        // gives a null handler, whose call throws and is reported as invalid credentials.
        JSONObject result = new JSONObject();

        String url = (String) requestParams.get("url");
        String authtoken = (String) requestParams.get("authToken");
        String operation = (String) requestParams.get("Operation");
        String HDType = (String) requestParams.get("HDType");
        String inputId = (String) requestParams.get("inputId");
        String authtokenAvail = (String) requestParams.get("authtokenAvail");

        try {
            Hashtable helpdeskCred = getHelpDeskSettingAllCredential(HDType);
            if (authtokenAvail.equals("true")) {
                authtoken = (String) helpdeskCred.get("AuthToken");
                url = (String) helpdeskCred.get("HDUrl");
            }
            TicketingSystemInterface helpdeskHandler = getHelpDeskHandler(HDType);
            result = helpdeskHandler.helpdeskCheck(HDType, url, authtoken, inputId, operation);
        } catch (MalformedURLException ex) {
            log.log(Level.SEVERE, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            result.put("error_message", I18NUtil.getMsg("java.integrations.UEBA.hostNotFound",new String[]{HDType}));
            log.log(Level.SEVERE, ex.getMessage());
        } catch (ConnectException ex) {
            log.log(Level.WARNING, ex.getMessage(), ex);
            result.put("error_message", I18NUtil.getMsg("java.integrations.UEBA.hostNotFound",new String[]{HDType}));
        } catch (SSLException ex) {
            log.log(Level.WARNING, ex.getMessage(), ex);
            log.log(Level.SEVERE, "\nERROR HELPDESK : SSL Handshake Exception\n");
            result.put("error_message", I18NUtil.getMsg("java.integrations.UEBA.sslNotfound",new String[]{HDType}));
        } catch (IOException ex) {
            log.log(Level.SEVERE, "\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.SEVERE, ex.getMessage());
            result.put("error_message", "<--- Invalid Credentials --->");
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            result.put("error_message", "<--- Invalid Credentials --->");
        } catch (Error er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
            result.put("error_message", "<--- Invalid Credentials --->");
        }
        return result;
    }

    /**
     * Super admins get false. Otherwise both the global and the user RETRIEVALHELPDESK options
     * must be on. If the global and user NORETRIEVALHELPDESK options are also both on, the answer
     * is false; otherwise the account check of isRetrievalHelpDeskEnabledOnAccount decides.
     */
    public static boolean isExportPasswordHelpDeskAllowed(Long userId, Long accountId) throws Exception {
        if (ResourceUtils.isSuperAdmin(userId)) {
            return false;
        } else if (PMPUtils.isSettingEnabled("RETRIEVALHELPDESK") && PMPUtils.isUserHelpDeskOptionEnabled(userId, "RETRIEVALHELPDESK")) {
            if (PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK") && PMPUtils.isUserHelpDeskOptionEnabled(userId, "NORETRIEVALHELPDESK")) {
                return false;
            } else {
                return isRetrievalHelpDeskEnabledOnAccount(userId, accountId);
            }
        }
        return false;
    }

    /**
     * Builds the audit text for a ticket check. Example: approved, with properties {Status: Open}
     * and no error, gives the approved label, a dash, the comments label, two spaces and Status
     * Open. Several properties are joined with a spaced comma in Properties enumeration order,
     * which is not sorted. A non-null error appends a dash, the error label and the message.
     */
    public static String getAuditReason(boolean result, Properties requestProperties, String errorMsg) {

        String auditReason = "";
        auditReason = result ? I18NUtil.getMsg("jsp.admin.helpdesk.HelpDeskApproved") : I18NUtil.getMsg("jsp.admin.helpdesk.HelpDeskRejected");

        if (requestProperties != null) {
            auditReason = auditReason + " - " + I18NUtil.getMsg("jsp.resources.PasswordRequest.Comments") + "  ";

            Enumeration e = requestProperties.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                auditReason = auditReason + key + " " + requestProperties.getProperty(key);
                if (e.hasMoreElements()) {
                    auditReason = auditReason + " , ";
                }
            }
        }

        auditReason = auditReason + (errorMsg == null ? "" : (" - " + I18NUtil.getMsg("java.util.HelpDeskUtil.errorMsg") + errorMsg));
        return auditReason;

    }

    /**
     * Checks the ticket against each resource in turn and stops at the first rejection, returning
     * that resource's map; when all pass, the last resource's map is returned. An empty array
     * returns an empty map without a RESULT entry. A non-numeric id makes Long.parseLong throw out
     * of the method.
     */
    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message, String[] resIds) {

        log.log(Level.INFO, "came into string array method from access control");

        HashMap result = new HashMap();

        for (String ids : resIds) {
            log.log(Level.FINEST, "--------------------------------------");
            log.log(Level.FINEST, "resid = " + ids);

            result = checkViewHelpDesk(helpdeskRequestId, passwdId, userId, message, Long.valueOf(Long.parseLong(ids)));

            log.log(Level.FINEST, "--------------------------------------");
            log.log(Level.FINEST, "result = " + result.get("RESULT"));
            log.log(Level.FINEST, "AUDITREASON = " + result.get("AUDITREASON"));
            log.log(Level.FINEST, "HDACCESS = " + result.get("HDACCESS"));
            log.log(Level.FINEST, "--------------------------------------");
            if (!((Boolean) result.get("RESULT"))) {
                break;
            }
        }

        return result;
    }

    /**
     * Resource overload: passes an empty app name, so the handler is consulted.
     */
    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message, Long resourceID) {
        return checkViewHelpDesk(helpdeskRequestId, passwdId, userId, message, "", resourceID);
    }

    /**
     * Overload without a resource: the resource is later derived from the password's account.
     */
    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message) {
        return checkViewHelpDesk(helpdeskRequestId, passwdId, userId, message, "");
    }

    /**
     * Named overload without a resource; the name SDP skips the handler call below and leaves
     * RESULT false.
     */
    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message, String helpdeskAppName) {
        return checkViewHelpDesk(helpdeskRequestId, passwdId, userId, message, helpdeskAppName, (Long) null);
    }

    /**
     * Central ticket check. It builds a handler for the configured app and collects the PMP values
     * of the password's account and resource, the user's login name, full name and email, the
     * request type and, in MSP mode, the user's home and current organization names. Credentials
     * and the three criteria sets go with them to checkViewHelpDeskRequest. Each failure class
     * maps to its own error string. The map holds RESULT (ticket accepted), HDACCESS (no error at
     * all) and AUDITREASON.
     */
    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message, String helpdeskAppName, Long resourceID) {
        HashMap output = new HashMap();
        boolean result = false;
        boolean hdAccess = false;
        String errorMsg = null;
        Properties requestProperties = null;
        TicketingSystemInterface helpdeskHandler = null;
        try {
            helpdeskHandler = getHelpDeskHandler();
            // A missing handler is turned into ClassNotFoundException so it is reported with the
            // same message index as an unloadable class.
            if (helpdeskHandler == null) {
                throw new ClassNotFoundException();
            }
            // Without an explicit resource, the account of the password is looked up and its
            // resource used.
            if (resourceID == null) {
                Long accountId = ResourceUtils.getAccountId(passwdId);
                resourceID = PMPNotificationUtils.getResourceId(accountId);
            }

            Properties pmpColumns = getPMPColumnValues(passwdId, resourceID);
            addLoginUserValues(userId, pmpColumns);

            // The request type, such as RESET from helpDeskResetCheckCertificate, is added under a
            // localized label so criteria can refer to it like a PMP column.
            pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.RequestType"), message);  //No I18N

            // MSP related changes
            if(MSPUtil.isMSPEnabled){
                OrganizationUtil orgInstance = OrganizationUtil.getInstance();
                Long userOrgId = orgInstance.getOrganizationIdWhereUserBelongs(userId);
                Long userCurrentOrgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                String userOrgName = OrganizationUtil.getOrganizationName(userOrgId);
                String userCurrentOrgName = OrganizationUtil.getOrganizationName(userCurrentOrgId);
                pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.MSPOrgName"), userOrgName);
                pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.MSPCurrentOrgName"), userCurrentOrgName);
            }

            Properties credentials = new Properties();
            Hashtable credentialDetails = getHelpDeskSettingCredential();
            Hashtable helpdeskAdvancedDetails = getHelpDeskAdvancedConfigDetails();
            credentials.setProperty("TICKETINGSYSTEMURL", (String) credentialDetails.get("HDUrl")); //No I18N
            credentials.setProperty("AUTHTOKEN", (String) credentialDetails.get("AuthToken")); //No I18N

            String appName = (String) credentialDetails.get("HDName");
            // If BMC Helix selected, get and set clientId if available
            if ("BMCHelix".equals(appName)) { //No I18N
                Hashtable bhAllCreds = getHelpDeskSettingAllCredential("BMCHelix");
                String bhClientId = (String) bhAllCreds.get("ClientID");
                if (bhClientId != null && !bhClientId.isEmpty()) {
                    credentials.setProperty("CLIENTID", bhClientId); //No I18N
                }
            }
            // If Salesforce ITSM selected, get and set clientId if available
            else if ("SalesforceITSM".equals(appName)) { //No I18N
                Hashtable sfAllCreds = getHelpDeskSettingAllCredential("SalesforceITSM");
                String sfClientId = (String) sfAllCreds.get("ClientID");
                if (sfClientId != null && !sfClientId.isEmpty()) {
                    credentials.setProperty("CLIENTID", sfClientId); //No I18N
                }
            }

            JSONObject criteriaDetails = new JSONObject();
            JSONArray pmphelpdeskCriteriaColumns = getHelpDeskCriteriaColumns();
            JSONArray helpdeskPmpCriteriaColumns = getHelpDeskPmpCriteriaColumns();
            JSONArray helpdeskvalueCriteriaColumns = getHelpDeskCnCriteriaColumns();
            // No criteria sets are sent for the Others app, whose custom handler receives an empty
            // criteria object; SDPOD also receives the change-id status settings.
            if(!appName.equals("Others")){
                criteriaDetails.put("PMPTICKETCRITERIA", helpdeskAdvancedDetails.get("PMPHELPDESKCRITERIA")); //No I18N
                criteriaDetails.put("ISPMPTICKETCRITERIA", helpdeskAdvancedDetails.get("ISPMPHELPDESKCRITERIA")); //No I18N
                criteriaDetails.put("PMPTICKETCRITERIACOLUMNS", pmphelpdeskCriteriaColumns); //No I18N
                criteriaDetails.put("TICKETVALUECRITERIA", helpdeskAdvancedDetails.get("HELPDESKVALUECRITERIA")); //No I18N
                criteriaDetails.put("ISTICKETVALUECRITERIA", helpdeskAdvancedDetails.get("ISHELPDESKVALUECRITERIA")); //No I18N
                criteriaDetails.put("TICKETVALUECRITERIACOLUMNS", helpdeskvalueCriteriaColumns); //No I18N
                criteriaDetails.put("HDTICKETCRITERIA", helpdeskAdvancedDetails.get("HELPDESKPMPCRITERIA")); //No I18N
                criteriaDetails.put("ISHDTICKETCRITERIA", helpdeskAdvancedDetails.get("ISHELPDESKPMPCRITERIACONF")); //No I18N
                criteriaDetails.put("HDTICKETCRITERIACOLUMNS", helpdeskPmpCriteriaColumns); //No I18N
            }
            if(appName.equals("SDPOD")){
                criteriaDetails.put("TICKETCHANGEIDSTATUS", helpdeskAdvancedDetails.get("HELPDESKCHANGEIDSTATUS")); //No I18N
                criteriaDetails.put("ISTICKETCHANGEIDSTATUS", helpdeskAdvancedDetails.get("ISHELPDESKCHANGEIDSTATUS")); //No I18N
            }
            if (!"SDP".equals(helpdeskAppName)) {
                result = helpdeskHandler.checkViewHelpDeskRequest(helpdeskRequestId, pmpColumns, credentials, criteriaDetails);
            }
        } catch (NoClassDefFoundError er) {
            // NoClassDefFoundError is caught before Error, ClassNotFoundException and
            // ClassCastException before the broader types, and MalformedURLException before
            // IOException, so each case gets its own message index.
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(11);
        } catch (Error er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(12);
        } catch (ClassNotFoundException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(3);
        } catch (ClassCastException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(4);
        } catch (RuntimeException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(5);
        } catch (NoSuchAlgorithmException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(6);
        } catch (KeyManagementException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(6);
        } catch (MalformedURLException ex) {
            log.log(Level.SEVERE, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n"); //No I18N
            log.log(Level.FINEST, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n"); //No I18N
            errorMsg = HelpDeskExceptionConstants.getExceptionString(7);
        } catch (IOException ex) {
            log.log(Level.SEVERE, "\nERROR HELPDESK : Server not responding to the Request\n"); //No I18N
            log.log(Level.FINEST, "\nERROR HELPDESK : Server not responding to the Request\n"); //No I18N
            log.log(Level.SEVERE, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(8);
        } catch (ParseException ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(9);
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            errorMsg = HelpDeskExceptionConstants.getExceptionString(10);
        }
        try {
            // Handler errors are appended after any exception message. These calls are wrapped so
            // a null handler or a failing custom class cannot prevent the map from being built.
            if (helpdeskHandler.getErrorMsg() != null) {
                errorMsg = errorMsg == null ? helpdeskHandler.getErrorMsg() : errorMsg + helpdeskHandler.getErrorMsg();
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
        } catch (Error er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
        }

        try {
            // The handler's request properties feed the audit reason; they stay null if the
            // handler is missing or throws.
            requestProperties = helpdeskHandler.getRequestProperties();
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
        } catch (Error er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
        }

        // HDACCESS is true only when no error of any kind was recorded, so false RESULT with true
        // HDACCESS means the ticket was reached but rejected. helpDeskResetCheckCertificate uses
        // this to choose between its two denial statuses.
        hdAccess = errorMsg == null;

        output.put("RESULT", result); //No I18N
        output.put("HDACCESS", hdAccess); //No I18N
        output.put("AUDITREASON", getAuditReason(result, requestProperties, errorMsg)); //No I18N
        return output;
    }

    /**
     * Converts the column map into objects with columnId and columnName, in display-name order. If
     * getSelectiveHelpDeskColumns returned null, iterating it throws and this returns null as
     * well.
     */
    public static org.json.JSONArray getSelectiveHelpDeskColumnsAsJson(String appName, boolean isSelect) {
        org.json.JSONArray json = new org.json.JSONArray();
        HashMap<String, Properties> selectedColumnMap = getSelectiveHelpDeskColumns(appName, isSelect);
        try {
            for (Map.Entry<String, Properties> list : selectedColumnMap.entrySet()) {
                org.json.JSONObject responseJson = new org.json.JSONObject();
                String columnId = list.getKey();
                Properties columnName = list.getValue();
                responseJson.put("columnId", columnId); //No I18N
                responseJson.put("columnName", columnName.getProperty("columnname")); //No I18N
                json.put(responseJson);
            }
            return json;
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in getting getSelectiveHelpDeskColumns for Ticketing system view");
            return null;
        }
    }

    /**
     * Saves the column choice: ids from the comma list that pass MSPUtil.isValid become enabled,
     * and every other column of the app is disabled. The filter flag changes when isSelected
     * differs from the stored flag, and the audit says enabled, disabled or modified accordingly.
     * Errors return status false with a localized message.
     */
    public static org.json.JSONObject saveFilterColumns(String appName, String selectedColumnIds, String isSelected, String loginUser, String ipAddress) {
        String message = "";
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            Long appId = getHelpDeskAppId(appName);
            boolean isHelpDeskColumnFilterOld = isHelpDeskColumnFilterEnabled(appName);
            boolean isHelpDeskColumnFilterNew = false;
            if (isSelected != null && "true".equals(isSelected.trim())) { //No I18N
                isHelpDeskColumnFilterNew = true;
            }
            ArrayList<Long> selectedColumnIdList = new ArrayList<>();
            String columnid = "";
            // Example: 12,15 enables columns 12 and 15 and disables the rest of the app's columns
            // in the second update.
            StringTokenizer stoken = new StringTokenizer(selectedColumnIds, ","); //No I18N
            while (stoken.hasMoreTokens()) {
                columnid = stoken.nextToken();
                if (MSPUtil.isValid(columnid)) {
                    selectedColumnIdList.add(Long.valueOf(columnid));
                }
            }
            Long selectedIdArray[] = selectedColumnIdList.toArray(new Long[0]);
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), appId, QueryConstants.EQUAL); //No I18N
            // Both criteria share the app id condition, so columns of other apps are never
            // touched.
            Criteria columnIdCri = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), selectedIdArray, QueryConstants.IN)); //No I18N
            Criteria otherColumnCri = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), selectedIdArray, QueryConstants.NOT_IN)); //No I18N
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", columnIdCri); //No I18N
            if (columnDo != null && columnDo.containsTable("Ptrx_HelpDeskAppColumns")) { //No I18N
                Iterator<Row> columnRowItr = columnDo.getRows("Ptrx_HelpDeskAppColumns"); //No I18N
                while (columnRowItr.hasNext()) {
                    Row row = columnRowItr.next();
                    row.set("IS_ENABLED", true); //No I18N
                    columnDo.updateRow(row);
                }
                PersistenceHandler.update(columnDo);
            }
            DataObject otherColumnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", otherColumnCri); //No I18N
            if (otherColumnDo != null && otherColumnDo.containsTable("Ptrx_HelpDeskAppColumns")) { //No I18N
                Iterator<Row> columnRowItr = otherColumnDo.getRows("Ptrx_HelpDeskAppColumns"); //No I18N
                while (columnRowItr.hasNext()) {
                    Row row = columnRowItr.next();
                    row.set("IS_ENABLED", false); //No I18N
                    otherColumnDo.updateRow(row);
                }
                PersistenceHandler.update(otherColumnDo);
            }
            message = I18NUtil.getMsg("java.SelectiveHelpDeskColumn.updated_successfully");
            json.put("message", message);
            json.put("status", true);
            String reason = "";
            // The filter flag is written only on a change; an unchanged flag still audits the
            // column edit as modified.
            if (!isHelpDeskColumnFilterOld && (isHelpDeskColumnFilterNew)) {
                reason = "java.HelpDeskUtil.Reason.ColumnFilter_enabled";
                enableColumnFilter(appName);
            } else if (
                    (isHelpDeskColumnFilterOld) && (!isHelpDeskColumnFilterNew)) {
                disableColumnFilter(appName);
                reason = "java.HelpDeskUtil.Reason.ColumnFilter_disabled";
            } else {
                reason = "java.HelpDeskUtil.Reason.ColumnFilter_modified";
            }
            if (MSPUtil.isValid(reason)) {
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), reason, new String[]{getAppDisplayName(appName)}));
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception while saving selective helpdesk columns", ex);
            message = I18NUtil.getMsg("java.SelectiveHelpDeskColumn.Error_while_saving");
            json.put("message", message);
            json.put("status", false);
        }
        return json;
    }

    /**
     * Wraps testHelpDeskConfig for the UI: result holds the error message alone when there is one,
     * otherwise the whole handler response as text.
     */
    public static org.json.JSONObject testTSConfig(Hashtable requestParams) {
        org.json.JSONObject json = new org.json.JSONObject();
        String jsonStr = null;
        try {
            JSONObject testResponse = testHelpDeskConfig(requestParams);
            if (testResponse.containsKey("error_message")) { //No I18N
                jsonStr = testResponse.get("error_message").toString(); //No I18N
            } else {
                jsonStr = testResponse.toString();
            }
            json.put("result", jsonStr);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception while testing helpdesk integration", ex);
        }
        return json;
    }

    /**
     * Tests the connection, then populates columns, and merges both into one JSON object. Codes 0
     * and 1 count as populated, 3 and 4 get the SSL and host messages, and 2 and 5 the generic
     * failure with isPopulated false. Both steps call helpdeskCheck, so the help desk is contacted
     * twice.
     */
    public static org.json.JSONObject populateHelpDeskColumnsAsJson(Hashtable requestParams) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json = testTSConfig(requestParams); 
            int populateResult = populateHelpDeskColumns(requestParams);
            String message = "";
            String HDType = (String) requestParams.get("HDType"); //No I18N
            json.put("populate", true); //No I18N
            boolean isPopulated = false;
            if (populateResult == 0) {
                message = I18NUserUtil.getMsg(".index.HelpDesk_Column_Populate"); //No I18N
                isPopulated = true;
            } else if (populateResult == 1) {
                message = I18NUserUtil.getMsg(".index.HelpDesk_Column_Populate_Prob"); //No I18N
                isPopulated = true;
            } else if (populateResult == 3) {
                message = I18NUtil.getMsg("java.integrations.UEBA.sslNotfound", new String[]{HDType});
                isPopulated = false;
            } else if (populateResult == 4) {
                message = I18NUtil.getMsg("java.integrations.UEBA.hostNotFound", new String[]{HDType});
                isPopulated = false;
            } else {
                message = I18NUserUtil.getMsg(".index.HelpDesk_Column_Populate_Fail"); //No I18N
            }
            json.put("columnMessage", message); //No I18N
            json.put("isPopulated", isPopulated); //No I18N
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception while testing helpdesk integration", ex);
        }
        return json;
    }

    /**
     * Compares a PMP value with a help desk value. The text match types ignore case; e.g. Server01
     * CONTAINS ver is true and ENDS_WITH 01 is true. Any other match type goes to the numeric
     * path, where only the four LESS and GREATER names can give true; e.g. LESS_THAN with 5 and 10
     * is true.
     */
    public static boolean checkValid(String value1, String matchType, String value2) {
        log.log(Level.FINEST, "Value 1 : PMP Col : " + value1);
        log.log(Level.FINEST, "Value 2 : Helpdesk Col : " + value2);
        log.log(Level.FINEST, "MatchType : " + matchType);
        boolean output = false;
        if ("EQUAL".equals(matchType)) {
            output = value1.equalsIgnoreCase(value2);
        } else if ("NOT_EQUAL".equals(matchType)) {
            output = !value1.equalsIgnoreCase(value2);
        } else if ("CONTAINS".equals(matchType)) {
            output = value1.toLowerCase().contains(value2.toLowerCase());
        } else if ("NOT_CONTAINS".equals(matchType)) {
            output = !value1.toLowerCase().contains(value2.toLowerCase());
        } else if ("STARTS_WITH".equals(matchType)) {
            output = value1.toLowerCase().startsWith(value2.toLowerCase());

        } else if ("ENDS_WITH".equals(matchType)) {
            output = value1.toLowerCase().endsWith(value2.toLowerCase());
        } else {
            //for Integer matchTypes
            Long column1 = null;
            Long column2 = null;
            int result = 0;
            try {
                // An empty first value, or a second value that is 0, -1 or empty, makes every
                // numeric comparison false; e.g. GREATER_THAN with 5 and 0 returns false instead
                // of comparing.
                if ("".equals(value1) || "0".equals(value2) || "-1".equals(value2) || "".equals(value2)) {   //No I18N
                    log.log(Level.FINEST, "Output : inputs are not valid for comparison"); //No I18N
                    return false;
                }
                column1 = Long.parseLong(value1);
                column2 = Long.parseLong(value2);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Output : error in parsing inputs for comparison"); //No I18N
                return false;
            }
            // A non-numeric value has already returned false above, so compareTo only sees two
            // parsed longs.
            result = column1.compareTo(column2);
            if ("LESS_THAN".equals(matchType)) { //No I18N
                if (result < 0) {
                    output = true;
                }
            } else if ("GREATER_THAN".equals(matchType)) { //No I18N
                if (result > 0) {
                    output = true;
                }
            } else if ("LESS_THAN_EQUAL".equals(matchType)) { //No I18N
                if (result <= 0) {
                    output = true;
                }
            } else if ("GREATER_THAN_EQUAL".equals(matchType)) { //No I18N
                if (result >= 0) {
                    output = true;
                }
            }
        }
        log.log(Level.FINEST, "Ouput : " + output);
        return output;
    }
    
    /**
     * Change Approve/Reject/Suspend for Custom Implementation of any helpdesk apps (any one)
     *
     * @param implId ID of the custom implementation entry.
     * @param approverId ID of the user approving the change; must not be the owner of the implementation.
     * @param approveType one of three states: 1) "Approve" - for approving the class file of helpdesk app,
     * 2) "Reject" - for reject the class file which added by user as implementation class 3) "Suspend" - for suspend class file for status updation.
     * @param userName user performing the change, used for auditing.
     * @param ipAddress IP address of the user, used for auditing.
     * @return JSONObject
     */
    public static org.json.JSONObject changeCustomImplStatus(Long implId, Long approverId, String approveType, String userName, String ipAddress){
     // Moves an implementation row between approved, rejected and suspended. The owner may not act
     // on their own implementation, and approval also requires checkApprove to load the class;
     // both refusals return status false with the class error message. Approve sets APPROVEDBY and
     // ISAPPROVED and then enables the advanced flag, whose result becomes the status. Reject
     // deletes the row and clears the Others label. Suspend unapproves and clears the advanced
     // flag for apps other than Others.
     org.json.JSONObject responseJson = new org.json.JSONObject();
     boolean isStateChangeSuccess = false;
     String status = "";
     try{
        SelectQueryImpl queryImpl=new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
        Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
        queryImpl.addSelectColumn(column);
        Criteria crit=new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "HELPDESKCUSTOMIMPL_ID"), implId,0);
        queryImpl.setCriteria(crit);
        DataObject obj=PersistenceHandler.persistence.get(queryImpl);
        // An unknown implId yields no row, and the next access fails into the catch with the
        // generic failure message.
        Row firstRow = obj.getFirstRow("Ptrx_HelpDeskCustomImplDetails");
        Long appId = (Long)firstRow.get("APP_ID");
        String appName = HelpDeskUtil.getHelpDeskAppName(appId);
        Long ownerId = (Long)firstRow.get("OWNER");
        if(approverId.equals(ownerId) || ("Approve".equals(approveType) && !HelpDeskUtil.checkApprove(appName))){
          status = I18NUserUtil.getMsg("java.admin.HelpDeskIntegrate.implClassJarError");
          responseJson.put("status", isStateChangeSuccess);
          responseJson.put("message", status);
          return responseJson;
        }
        String className = (String) firstRow.get("IMPLEMENTATION_CLASS");
        if("Approve".equals(approveType)){
          firstRow.set("APPROVEDBY", approverId);
          firstRow.set("ISAPPROVED", true);
          obj.updateRow(firstRow);
          PersistenceHandler.persistence.update(obj);
          status = I18NUtil.getMsg("java.GeneralTransformer.Approved");
        } else if("Reject".equals(approveType)){
            // Rejection deletes by implementation id, so the class must be registered again before
            // another approval.
            PersistenceHandler.delete(crit);
            status = I18NUtil.getMsg("java.utils.HelpDeskUtil.Rejected");
            PMPUtils.updateConfiguration("HELPDESKOTHERSNAME", ""); 
            isStateChangeSuccess = true;
        } else if("Suspend".equals(approveType)){
            firstRow.set("ISAPPROVED", false);
            obj.updateRow(firstRow);
            PersistenceHandler.persistence.update(obj);
            queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
            queryImpl.addSelectColumn(new Column("Ptrx_HelpDeskApps", "*"));
            crit=new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
            // Suspend clears the advanced flag only when it is set and the app is not Others, so
            // the handler falls back to the built-in class.
            crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskApps", "ISADVANCEDIMPLCONF"), true, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), "Others", 1));
            queryImpl.setCriteria(crit);
            obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_HelpDeskApps")) {
                firstRow = obj.getFirstRow("Ptrx_HelpDeskApps");
                firstRow.set("ISADVANCEDIMPLCONF", false); // Marking helpdesk app as not advance implementation
                obj.updateRow(firstRow);
                PersistenceHandler.persistence.update(obj);
            }
          status = I18NUtil.getMsg("java.utils.HelpDeskUtil.Suspended");
          isStateChangeSuccess = true;
        }
        // The audit runs for any approveType, including unknown ones that change nothing.
        PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.utils.HelpDeskUtil.HelpDesk_implementation_class_status" , new String[]{getAppDisplayName(appName), className,status}));
        if("Approve".equals(approveType)){
          isStateChangeSuccess = HelpDeskUtil.enableHelpDeskAdvancedConf(appId, userName, ipAddress);
        }
        responseJson.put("type", PasstrixliteUtil.encodeJavaScript(approveType));
        responseJson.put("status", isStateChangeSuccess);
        responseJson.put("appName", appName);
        responseJson.put("message", "Custom Implementation of helpdesk has been successfully " + status);
     } catch(Exception ex){
       log.log(Level.SEVERE,ex.getMessage(),ex);
       responseJson.put("status", false);
       responseJson.put("message", "Failed to update the status");
     }
     return responseJson;
    }

    /**
     * Get ServiceDesk Plus OnDemand Auth OAuth URL to perform Auth Operations
     * @return the string SDPOD Auth URL for getting OAuth Token
     */
    public static String getSDPODAuthURLCallFunction() {
        // Builds a JavaScript call, openOAuthForSDPOD with the URL as its argument, for the
        // authorization button. The URL holds the stored client id, the read scopes and the
        // redirect path appended to the stored redirect base. Missing stored values leave empty
        // parts in the URL; errors return an empty string.
        StringBuilder sdpodAuthUrl = new StringBuilder();
        String onClickMethod = "", redirectUrl = "";
        try {
            String clientID = "";
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), "SDPOD", 0);
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskApps",crit);
            if (columnDo.containsTable("Ptrx_HelpDeskApps")) {
                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                String tempClientID = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_ID"));
                if(tempClientID != null && !"".equals(tempClientID)) {
                    clientID = tempClientID;
                }
                String tempRedirect = PasstrixCryptoUtil.decrypt((String) getClient.get("REDIRECT_URL"));
                if(tempRedirect != null && !"".equals(tempRedirect)) {
                    redirectUrl = tempRedirect;
                }
            }
            String redirectURI = redirectUrl + "/sdpodAuth/saveSDPODRefreshAndAccessTokens";                
            sdpodAuthUrl.append("https://accounts.zoho.com/oauth/v2/auth?response_type=code&client_id=");
            sdpodAuthUrl.append(clientID);
            sdpodAuthUrl.append("&scope=");
            sdpodAuthUrl.append("SDPOnDemand.requests.READ,SDPOnDemand.changes.READ,SDPOnDemand.general.READ");
            sdpodAuthUrl.append("&access_type=offline&redirect_uri=");
            sdpodAuthUrl.append(redirectURI);
            onClickMethod = "openOAuthForSDPOD('"+ sdpodAuthUrl.toString() + "')";
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in getting SDPOD Oauth URL",ex);
        }
        return onClickMethod;
    }

    /**
     * Refresh Access Token for ServiceDesk Plus OnDemand
     *
     * @param columnDo data object holding the ServiceDesk Plus OnDemand app row with its credentials
     * @return status of refreshing Access Token, with the access token on success
     */
    public static synchronized org.json.JSONObject refreshSDPODAccessToken(DataObject columnDo) {
        // Synchronized on the class, a lock shared with refreshJiraAccessToken, so only one
        // refresh request runs at a time. It first re-checks the token in the given row and
        // returns it while still valid. On success the new token is encrypted into the row with
        // its lifetime and creation time. Example: expires_in 3600 saved at time T is accepted by
        // checkTokenValidity until T plus 3,300,000 ms.
        log.log(Level.FINEST, "In refreshSDPODAccessToken method to refresh SDPOD token as it is expired..."); // NO I18N
        org.json.JSONObject responseJson = new org.json.JSONObject();
        String clientID = "";
        String clientSecret = "";
        String accountsDC = "";
        String refreshToken = "";
        String redirectUrl = "";
        try {
            JSONObject responseData = new JSONObject();
            if(columnDo.containsTable("Ptrx_HelpDeskApps")) { 

                String accessToken = checkTokenValidity(columnDo);
                if(!"EXPIRED".equals(accessToken)) {
                    // Loading data from DB column (when different threads call refreshing method, only first thread will refresh and others will load from DB)
                    log.log(Level.FINEST, "Loading data from DB column during synchronization... "); // NO I18N
                    responseJson.put("status", true);
                    responseJson.put("access_token", accessToken);
                    return responseJson;
                }

                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                String tempClientID = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_ID"));
                if(tempClientID != null && !"".equals(tempClientID)) {
                    clientID = tempClientID;
                }
                String tempClientSecret = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_SECRET"));
                if(tempClientSecret != null && !"".equals(tempClientSecret)) {
                    clientSecret = tempClientSecret;
                }
                String tempAccountsDC = PasstrixCryptoUtil.decrypt((String) getClient.get("ZOHO_ACCOUNTS_DC"));
                if(tempAccountsDC != null && !"".equals(tempAccountsDC)) {
                    accountsDC = tempAccountsDC;
                }
                String tempRefreshToken = PasstrixCryptoUtil.decrypt((String) getClient.get("REFRESH_TOKEN"));
                if(tempRefreshToken != null && !"".equals(tempRefreshToken)) {
                    refreshToken = tempRefreshToken;
                }
                String tempRedirect = PasstrixCryptoUtil.decrypt((String) getClient.get("REDIRECT_URL"));
                if(tempRedirect != null && !"".equals(tempRedirect)) {
                    redirectUrl = tempRedirect;
                }
            }
            // The refresh request carries the secret and refresh token as query parameters of a
            // POST to the stored accounts domain; scope and redirect match the authorization URL.
            String redirectURI = redirectUrl + "/sdpodAuth/saveSDPODRefreshAndAccessTokens";
    
            StringBuilder accessURL = new StringBuilder();
            accessURL.append(accountsDC);
            accessURL.append("/oauth/v2/token?refresh_token=");
            accessURL.append(refreshToken);
            accessURL.append("&grant_type=refresh_token&client_id=");
            accessURL.append(clientID);
            accessURL.append("&client_secret=");
            accessURL.append(clientSecret);
            accessURL.append("&redirect_uri=");
            accessURL.append(redirectURI);
            accessURL.append("&scope=");
            accessURL.append("SDPOnDemand.requests.READ,SDPOnDemand.changes.READ,SDPOnDemand.general.READ");
            URL url = new URL(accessURL.toString());
            HttpsURLConnection connection =  ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestMethod("POST");
            BufferedReader reader = null;
            // Error responses are still parsed as JSON; an error key leaves the stored token
            // unchanged and returns status false.
            if (connection.getResponseCode() >= 400) {
                // Error in refreshing token
                log.log(Level.FINEST, "Issue in refreshing access token..."); // NO I18N
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(),"UTF-8"));
            } else {
                log.log(Level.FINEST, "Access Token refreshed successfully..."); // NO I18N
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
            }
            JSONParser jsonParser = new JSONParser();
            Object parseObj = jsonParser.parse(reader);
            reader.close();
            responseData = (JSONObject) parseObj;
            Long currentTime = System.currentTimeMillis();
            if(!responseData.containsKey("error")) {
                if(columnDo.containsTable("Ptrx_HelpDeskApps")) { 
                    Row saveClientData = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                    saveClientData.set("ACCESS_TOKEN", PasstrixCryptoUtil.encrypt((String)responseData.get("access_token")));
                    // json-simple parses integers as Long, which checkTokenValidity casts back
                    // when computing the expiry.
                    saveClientData.set("ACCESS_TOKEN_VALIDITY", responseData.get("expires_in"));
                    saveClientData.set("ACCESS_TOKEN_CREATED_TIME", currentTime);
                    columnDo.updateRow(saveClientData);
                }
                // The new token is written only through the DataObject passed in, so the caller's
                // copy of the row also holds the fresh token.
                PersistenceHandler.persistence.update(columnDo);
                responseJson.put("access_token", responseData.get("access_token"));
                responseJson.put("status", true);
                log.log(Level.FINEST, "Access Token successfully stored in DB and returned for API call..."); // NO I18N
            } else {
                log.log(Level.SEVERE, "Error in refreshing access token for SDPOD"); // NO I18N
                responseJson.put("status", false);
            }
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in refreshing access token for SDPOD",ex); // NO I18N
            responseJson.put("status", false);
        }
        return responseJson;
    }
       
    /**
     * Get Inner Json Object
     * @param helpdeskColumns get columns list from inner json object
     * @param key get key name and key value of outer Json
     * @param keyValue get key value which should be Json Object
     */
    private static void getInnerJsonObject(ArrayList helpdeskColumns,String key, Object keyValue) {
        // Adds one name per key of a nested object, in child@parent form; e.g. key requester with
        // {id, name} adds id@requester and name@requester. A value that is not a JSONObject fails
        // the cast and is only logged.
        try {
            JSONObject reqInnerData = (JSONObject) keyValue;
            Set keys2 = reqInnerData.keySet();
            Iterator iterator = keys2.iterator();
            while(iterator.hasNext()){
               String key2 = (String) iterator.next();
               String key2key1 = key2 + "@" +key;
               helpdeskColumns.add(key2key1);
           }
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Error in getInnerJsonObject " +ex); // NO I18N
        }
    }

    /**
     * Get Inner Json Array
     * @param helpdeskColumns get columns list from inner json array
     * @param key get key name and key value of outer Json
     * @param keyValue get key value which should be Json Array
     */
    private static void getInnerJsonArray(ArrayList helpdeskColumns,String key, Object keyValue) {
        // Adds one name per distinct key found in the objects of an array, in child@parent form.
        // Example: key tags with [{id: 1, name: x}, {id: 2}] adds id@tags and name@tags once each.
        // The map also merges values such as 1,2, but only its keys reach the column list.
        // Non-object elements are skipped.
        try {
            JSONArray reqInnerData = (JSONArray) keyValue;
            HashMap<String,String> arrayMap = new HashMap();
            int size =reqInnerData.size();
            if(size>0) {                
                for(int count = 0; count<size;count++) {
                    Object innerArray = reqInnerData.get(count);
                    if(innerArray instanceof JSONObject) {
                        JSONObject arrayObj = (JSONObject) reqInnerData.get(count);
                        Set keys2 = arrayObj.keySet();
                        Iterator iterator = keys2.iterator();
                        while(iterator.hasNext()){
                           String innerKey = (String) iterator.next();
                           String newKey = innerKey + "@" +key;
                           String newKeyValue = arrayObj.get(innerKey) == null ? "null" : arrayObj.get(innerKey).toString();
                           if(arrayMap.containsKey(newKey)) {
                              String existingValue = arrayMap.get(newKey);
                              arrayMap.put(newKey, existingValue+","+newKeyValue);
                           } else {
                              arrayMap.put(newKey, newKeyValue);
                           }
                        }
                    }
                }
                for(String mainKey : arrayMap.keySet()) {
                    helpdeskColumns.add(mainKey);
                }
            }
            
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Error in getInnerJsonArray "+ex); // NO I18N
        }
    }

    /**
     * Get Ticket Data Using Internal Request ID to fetch the newly created Ticket details.
     *
     * @param internalID Internal Request ID of New Request
     * @param operation "0" to get Data for a Request, "1" for a Change
     * @param hdUrl base URL of the ServiceDesk Plus OnDemand instance
     * @param getMetaInfo For _metainfo api
     * @return Response Data, or null if the operation is unknown or the call fails
     */
    public static JSONObject getSDPODTicketDataUsingInternalReqID(String internalID, String operation, String hdUrl, boolean  getMetaInfo) {
        // Fetches one ticket by internal id, or its metainfo when getMetaInfo is set, from the
        // requests or changes path chosen by operation. Error bodies are parsed like successes, so
        // callers must inspect the JSON. An unknown operation or any exception returns null.
        JSONObject responseJson = null;
        try {
            String output = null;
            StringBuilder request = new StringBuilder();
            request.append(hdUrl);
            if("0".equals(operation)) {
                request.append("/api/v3/requests/");
            } else if("1".equals(operation)) {
                request.append("/api/v3/changes/");
            } else {
                return responseJson;
            }
            request.append(internalID);
            if(getMetaInfo) {
                request.append("/_metainfo");
            }
            log.log(Level.FINEST, "Going to  get Ticket Data Using Internal Request ID : ServiceDeskPlusOnDemand"); // NO I18N
            URL url = new URL(request.toString());
            
            HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + HelpDeskUtil.getOAuthAccessToken("SDPOD"));
            connection.setRequestProperty("Accept", "application/v3+json");
            BufferedReader reader = null;
            if (connection.getResponseCode() >= 400) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            }
            JSONParser jsonParser = new JSONParser();
            Object obj = jsonParser.parse(reader);
            reader.close();
            responseJson = (JSONObject) obj;
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Error in getTicketDataUsingReqID " + ex); // NO I18N
        }
        return responseJson;
    }
    
    /**
     * Get Search Criteria For SDP OD Instance to filter the request data.
     *
     * @param ticketID display id of ticket
     * @return URL Encoded SearchCriteria.
     */
    public static String getSDPODSearchCriteria(String ticketID) {
        // Builds a list_info search for display_id equal to the ticket id, escaping the id for
        // JSON and URL-encoding the whole text for the input_data parameter. Example: ticket 42
        // gives the encoded form of one search_criteria entry with field display_id, condition is
        // and value 42. Errors return an empty string.
        String responseStr = "";
        try {
            responseStr = "{\"list_info\": {"
                        +     "\"search_criteria\": ["
                        +          "{"
                        +     "\"field\": \"display_id\","
                        +    "\"condition\": \"is\","
                        +  "\"value\": \""+JSONObject.escape(ticketID)+"\""
                        +     "}"
                        +   "]"
                        +"}}";
            //encode the json URL in UTF-8
            responseStr = PasstrixliteUtil.encodeURL(responseStr, false);
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in getSearchCriteria " + ex); // NO I18N
        }
        return responseStr;
    }

    /**
     * Checks whether Access Token is valid or expired based on created time and validity
     * @param columnDo dataobject from db
     * @return If token is valid, then returns access token. else expired
     */
    public static String checkTokenValidity(DataObject columnDo) {
        // A token counts as expired five minutes before its real end: expiry is creation time plus
        // validity seconds times 1000, minus 300,000 ms. Example: created at 1,000,000 ms with
        // validity 3600 gives 4,300,000; at 4,299,999 the stored token is returned, at 4,300,000
        // EXPIRED. Missing times, a missing row or a blank token also give EXPIRED.
        String accessToken = "EXPIRED";
        try {
                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                Long createdTime = (Long)getClient.get("ACCESS_TOKEN_CREATED_TIME");
                Long accessTokenValidity = (Long)getClient.get("ACCESS_TOKEN_VALIDITY");
                Long validity = createdTime+((accessTokenValidity * 1000L) - Long.parseLong("300000"));
                Long currentTime =  System.currentTimeMillis();
                int isValid = currentTime.compareTo(validity);
                if(isValid < 0) {
                    // Current time is before the validity end so existing Token is valid
                    log.log(Level.FINEST,"Token has validity so using existing token..."); // NO I18N
                    String tempAccessToken = PasstrixCryptoUtil.decrypt((String) getClient.get("ACCESS_TOKEN"));
                    if(tempAccessToken != null && !"".equals(tempAccessToken)) {
                        accessToken = tempAccessToken;
                    }
                }
        } catch(Exception exception) {
            log.log(Level.SEVERE,exception.getMessage(),exception);
        } 
        return accessToken;
    }

    /**
     * Get Access Token for API Call functions (How it Works: Get refresh token from DB and creates access token and returned it)
     *
     * @return String which contain Access Token for API Call
     * @param appName App Name for giving access token
     */
    public static String getOAuthAccessToken(String appName) {
        // Returns a usable access token for SDPOD or JiraServiceDesk: the cached one while
        // checkTokenValidity accepts it, otherwise a refreshed one. Other app names, a missing app
        // row or a failed refresh return an empty string.
        log.log(Level.FINEST, "In getOAuthAccessToken method to get access token for API call..."); // NO I18N

        String accessToken = "";
        try {
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0);
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskApps",crit);
            if(columnDo.containsTable("Ptrx_HelpDeskApps")) {
                accessToken = checkTokenValidity(columnDo);
                if(!"EXPIRED".equals(accessToken)) {
                     return accessToken;
                }
                log.log(Level.FINEST, "Token validity has expired so generating new token..."); // NO I18N
                org.json.JSONObject tokenJson = new org.json.JSONObject();
                switch (appName) {
                    case "SDPOD" : tokenJson = HelpDeskUtil.refreshSDPODAccessToken(columnDo);
                    break;
                    case "JiraServiceDesk" : tokenJson = HelpDeskUtil.refreshJiraAccessToken(columnDo);
                    break;
                    default : tokenJson.put("status", false);
                }
                // Both refresh methods put status on every path, and the default branch puts
                // false, so the cast always receives a Boolean.
                boolean isRefreshed = (boolean) tokenJson.get("status");
                if(isRefreshed) {
                    accessToken = (String) tokenJson.get("access_token");
                }

            }
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in getting access token for SDPOD " + ex); // NO I18N
        }
        log.log(Level.FINEST, "Access Token successfully returned for API call..."); // NO I18N
        return accessToken;
    }

    /**
     * Get Jira Server Auth OAuth URL to perform Auth Operations
     * @return the string Jira Server Auth URL for getting OAuth Token
     */
    public static String getJiraAuthURLCallFunction() {
        // Counterpart of getSJiraAuthURLCallFunction for JiraServiceDesk: produces an
        // openOAuthForJira call with the stored client id, the read and offline scopes, a consent
        // prompt and the jiraAuth redirect path. Errors return an empty string.
        StringBuilder jiraAuthUrl = new StringBuilder();
        String onClickMethod = "", redirectUrl = "";
        try {
            String clientID = "";
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), "JiraServiceDesk", 0);
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskApps",crit);
            if (columnDo.containsTable("Ptrx_HelpDeskApps")) {
                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                String tempClientID = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_ID"));
                if(tempClientID != null && !"".equals(tempClientID)) {
                    clientID = tempClientID;
                }
                String tempRedirect = PasstrixCryptoUtil.decrypt((String) getClient.get("REDIRECT_URL"));
                if(tempRedirect != null && !"".equals(tempRedirect)) {
                    redirectUrl = tempRedirect;
                }
            }
            String redirectURI = redirectUrl + "/jiraAuth/saveJiraAccessToken";
            jiraAuthUrl.append("https://auth.atlassian.com/authorize?audience=api.atlassian.com&client_id=");
            jiraAuthUrl.append(clientID);
            jiraAuthUrl.append("&scope=");
            jiraAuthUrl.append("read%3Aservicedesk-request offline_access"); // NO I18N
            jiraAuthUrl.append("&state=offline_access&response_type=code&prompt=consent&redirect_uri="); // NO I18N
            jiraAuthUrl.append(redirectURI);
            onClickMethod = "openOAuthForJira('"+ jiraAuthUrl.toString() + "')";
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in getting JIRA Oauth URL",ex); // NO I18N
        }
        return onClickMethod;
    }

    /**
     * Gatekeeper before a password reset; super admins skip ticketing. With enforcement on, a
     * typed ticket id, or strict mode, is checked through checkViewHelpDesk with RESET as request
     * type. An accepted ticket, or no ticket in relaxed mode, allows the reset and audits it as
     * approved. A rejected ticket is still allowed in relaxed mode; otherwise the reset is dropped
     * with HELPDESK_DENIED when the help desk answered or HELPDESK_DENIED_ADMIN when it could not
     * be used.
     */
    public static org.json.JSONObject helpDeskResetCheckCertificate(Hashtable requestParams, String userName, String ipAddress, Long userId) throws Exception {
        org.json.JSONObject resultJson=new org.json.JSONObject();
        String accId = (String) requestParams.get("ACCOUNTID");
        String helpdeskReqId = (String) requestParams.get("HELPDESKREQUESTID");
        String notes = (String) requestParams.get("REASON");
        String reason="";
        Long passwdId = PersistenceHandler.getPasswordId(new Long(accId));
        String account = ResourceUtils.getAccountName(passwdId);
        String hostName = ResourceUtils.getResourceName(passwdId);
        boolean enforceReason = PMPUtils.isSettingEnabled("ENFORCEREASON");
        boolean enforceResetHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");
        boolean enforceResetNoHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK");
        //allow the super user to reset without ticket no.
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        if(isSuperAdmin) {
            enforceResetHelpDesk = false;
            enforceResetNoHelpDesk = false;
        }

        // When both enforcement settings are on, the strict one is switched off so the relaxed
        // rule decides: a ticket is then checked only if one was typed.
        boolean helpdeskReset = enforceResetHelpDesk | enforceResetNoHelpDesk;
        if (enforceResetHelpDesk && enforceResetNoHelpDesk) {
            enforceResetHelpDesk = false;
        }
        // Blank notes become the Not Entered label unless reasons are enforced, in which case they
        // stay blank.
        if ((notes == null || "".equals(notes.trim())) && !enforceReason) {
            notes = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
        }
        boolean helpdeskResult = true;
        try {
            if (helpdeskReset) {
                helpdeskResult = false;
                boolean noHelpDeskCheck = false;
                HashMap resultMap = null;
                boolean result = false;
                boolean hdAccess = false;
                String auditReason = null;
                if ((helpdeskReqId!=null && !"".equals(helpdeskReqId.trim())) || enforceResetHelpDesk) {
                    helpdeskReqId = helpdeskReqId.trim();
                    resultMap = checkViewHelpDesk(helpdeskReqId, passwdId, userId, "RESET");
                    result = (boolean) resultMap.get("RESULT");
                    hdAccess = (boolean) resultMap.get("HDACCESS");
                    auditReason = (String) resultMap.get("AUDITREASON");
                }else{
                    noHelpDeskCheck = true;
                    result = true;
                    helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                }
                
                if (result) {
                    helpdeskResult = true;
                    if (!noHelpDeskCheck ) {
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + notes;
                    }else{
                        reason = notes;
                    }
                    PersistenceHandler.resourceAudit(hostName, account, userName, ipAddress, AuditConstants.credentialResetApproved, reason, null, helpdeskReqId);
                } else if (enforceResetNoHelpDesk) {
                    helpdeskResult = true;
                    reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + notes;
                    PersistenceHandler.resourceAudit(hostName, account, userName, ipAddress, AuditConstants.credentialResetApproved, reason, null, helpdeskReqId);
                } else {
                    // HDACCESS from checkViewHelpDesk separates a ticket that was read and refused
                    // from a check that failed with an error.
                    if (hdAccess) {
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + notes;
                        PersistenceHandler.resourceAudit(hostName, account, userName, ipAddress, AuditConstants.credentialResetDropped, reason, null, helpdeskReqId);
                        resultJson.put("status","HELPDESK_DENIED");
                    } else {
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + notes;
                        PersistenceHandler.resourceAudit(hostName, account, userName, ipAddress, AuditConstants.credentialResetDropped, reason, null, helpdeskReqId);
                        resultJson.put("status","HELPDESK_DENIED_ADMIN");
                    }
                }
            }
            // status becomes SUCCESS whenever the reset is allowed, including when no enforcement
            // applies at all.
            if (helpdeskResult) {
                resultJson.put("success",helpdeskResult);
                resultJson.put("status","SUCCESS");
            }
            resultJson.put("success",helpdeskResult);
        } catch (Exception ex) {
            resultJson.put("success",false);
            log.log(Level.SEVERE, "Error in helpDeskResetCheckCertificate", ex);
        }
        return resultJson;

    }

     /**
      * Routes the advanced settings form by its type field. customClassConfig registers or updates
      * a custom class and, when asked, enables the Others app once its implementation is approved.
      * customConfig saves the criteria. Unknown types return an empty JSON object.
      */
     public static org.json.JSONObject addAdvancedHelpDeskConfig(Hashtable requestParams,String userName,String ipAddress)throws Exception{
         org.json.JSONObject response = new org.json.JSONObject();
         String subReqType = (String)requestParams.get("type");
         if("customClassConfig".equals(subReqType)){
            String helpdeskOwner = (String) requestParams.get("helpdeskOwner");
            String helpdeskName = (String) requestParams.get("helpdeskName");
            String helpdeskClass = (String) requestParams.get("helpdeskClass");
            String helpdeskClassDesc = (String) requestParams.get("helpdeskClassDesc");
            String helpdeskApprovalOwner = (String) requestParams.get("helpdeskApprovalOwner");
            Boolean helpdeskUpdate = Boolean.parseBoolean((String)requestParams.get("helpdeskUpdate"));
            Boolean helpdeskEnableOthers = Boolean.parseBoolean((String)requestParams.get("helpdeskEnableOthers"));
            String customHelpDeskName = (String) requestParams.get("customHelpDeskName");
            String message = "";
            boolean result;
            if (helpdeskUpdate) {
                result = helpdeskClassConfigSettingUpdate(helpdeskName, helpdeskClassDesc, helpdeskOwner, helpdeskApprovalOwner,customHelpDeskName, userName, ipAddress);
            } else {
                result = helpdeskClassConfigSetting(helpdeskName, helpdeskClass, helpdeskClassDesc, helpdeskOwner, helpdeskApprovalOwner,customHelpDeskName, userName, ipAddress);
            }   
            // Approval is read for the Others app specifically, yet the app enabled is the one
            // named in the form.
            if(helpdeskEnableOthers) { 
                boolean isApproved = isHelpDeskOthersImplApproved("Others");
                if (isApproved) {
                    HelpDeskIntegrationUtil.enableHelpDeskApp(helpdeskName,userName, ipAddress);
                }
                response.put("othersApproved", isApproved);
            }

            response.put("message", message);
            response.put("status",result);

         }else if("customConfig".equals(subReqType)){
            boolean result = helpdeskCustomConfigSetting(requestParams,userName, ipAddress);
            String appName = (String) requestParams.get("hdName");
            response.put("status",result);
         }
         return response;
     }

     /**
      * Refreshes the JiraServiceDesk token by posting a JSON body with grant type, client
      * credentials and refresh token to the fixed token endpoint. It holds the same class lock as
      * the SDPOD refresh and re-checks validity first. A rotated refresh token in the response
      * replaces the stored one; without one the old token stays and only a log notes it.
      */
     public static synchronized org.json.JSONObject refreshJiraAccessToken(DataObject columnDo){
        log.log(Level.FINEST,"In refreshJiraAccessToken method to refresh SDPOD token as it is expired...");
        org.json.JSONObject responseJson = new org.json.JSONObject();

        String clientID = "";
        String clientSecret ="";
        String refreshToken ="";
        
        try{
             JSONObject responseData = new JSONObject();
             
             if(columnDo.containsTable("Ptrx_HelpDeskApps")){
                 String accessToken = checkTokenValidity(columnDo);
                 if(!"EXPIRED".equals(accessToken)){
                     log.log(Level.FINEST,"Loading data from JIRA DB column during synchronization... ");
                     responseJson.put("status", true);
                     responseJson.put("access_token", accessToken);
                     return responseJson;
                 }

                 Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                             
                 String tempClientID =PasstrixCryptoUtil.decrypt((String)getClient.get("CLIENT_ID"));
                    if(tempClientID != null && !"".equals(tempClientID)){
                        clientID = tempClientID;
                    }

                 String tempClientSecret =PasstrixCryptoUtil.decrypt((String)getClient.get("CLIENT_SECRET"));
                    if(tempClientSecret != null && !"".equals(tempClientSecret)){
                        clientSecret = tempClientSecret;
                    }

                 String tempRefreshToken =PasstrixCryptoUtil.decrypt((String)getClient.get("REFRESH_TOKEN"));
                    if(tempRefreshToken != null && !"".equals(tempRefreshToken)){
                        refreshToken = tempRefreshToken;
                    }

             }
            
            org.json.JSONObject bodyObject = new org.json.JSONObject();
            bodyObject.put("grant_type","refresh_token");
            bodyObject.put("client_id",clientID);
            bodyObject.put("client_secret",clientSecret);
            bodyObject.put("refresh_token",refreshToken);
            
            
            URL url = new URL("https://auth.atlassian.com/oauth/token");
            HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            BufferedWriter writer = null;
            // The body is written and the writer closed before getResponseCode, which sends the
            // request and reads the status.
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(bodyObject.toString());
            writer.close();
            BufferedReader reader = null;
            if (connection.getResponseCode()>=400) {
                log.log(Level.FINEST,"Issue in refreshing access token...");
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(),"UTF-8"));
            }else{
                log.log(Level.FINEST,"Access Token refreshed successfully...");
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            }

            JSONParser jsonParser = new JSONParser();
            Object parseObj = jsonParser.parse(reader);
            reader.close();
            responseData = (JSONObject)parseObj;
            
            Long currentTime = System.currentTimeMillis();

            if(!responseData.containsKey("error")){
             
                if(columnDo.containsTable("Ptrx_HelpDeskApps")){
                    Row saveClientData = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                    saveClientData.set("ACCESS_TOKEN", PasstrixCryptoUtil.encrypt((String)responseData.get("access_token")));
                    if(responseData.containsKey("refresh_token")){
                    saveClientData.set("REFRESH_TOKEN", PasstrixCryptoUtil.encrypt((String)responseData.get("refresh_token")));
                    }else{
                        log.log(Level.SEVERE,"Refresh token cannot be found in the response, so new Client ID and Secret must be used...");
                    }
                    saveClientData.set("ACCESS_TOKEN_VALIDITY", responseData.get("expires_in"));
                    saveClientData.set("ACCESS_TOKEN_CREATED_TIME", currentTime);
                    columnDo.updateRow(saveClientData);
                }

                PersistenceHandler.persistence.update(columnDo);

                responseJson.put("access_token", responseData.get("access_token"));
                responseJson.put("status", true);
                log.log(Level.FINEST,"Access Token successfully stored in DB and returned for API call...");
            }else{
                log.log(Level.SEVERE, "Error in refreshing access token for JIRA");
                responseJson.put("status", false);
            }
        }catch(Exception ex){
            log.log(Level.SEVERE, "Error in refreshing access token for JIRA", ex);
            responseJson.put("status", false);
        }
       return responseJson;
     }
     
     
     /**
      * Adds login name, full name and email under the same localized labels that renamePMPColumn
      * returns for the LOGGEDINUSER keys, so criteria on those keys find their values.
      */
     private static void addLoginUserValues(Long userId,Properties pmpColumns) throws Exception{
         pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.PMPLoginName"),PMPUtils.getUserName(userId));
         pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.Full_Name"),PMPUtils.getUserAuditName(userId));
         pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.User_Email"),UserUtils.getUserEmailId(userId));
     }
// Returns the elevation time in minutes (at most one day) from the helpdesk ticket, or -1 if the ticket does not match
    public static int checkViewHelpDeskForAgentElevate(String helpdeskRequestId,String elevateAccount,String elevateResource) {
        int time=-1;
        TicketingSystemInterface helpdeskHandler=null;
        
        // Blank or null account or resource returns -1 without contacting the help desk.
        if(elevateAccount!=null&&!elevateAccount.isEmpty()&&elevateResource!=null&&!elevateResource.isEmpty()){
            try
            {
                helpdeskHandler=getHelpDeskHandler();
                if(helpdeskHandler == null) {
                    throw new ClassNotFoundException();
                }
                JSONObject ticketJson=helpdeskHandler.helpdeskCheckGetAllAttributes(helpdeskRequestId);
                // The ticket must name the same account and device, compared case-sensitively, and
                // carry TIME. Example: TIME 2000 is capped to 1440 minutes and TIME 30 stays 30. A
                // non-numeric TIME throws before time is set, so the result stays -1.
                if(ticketJson.containsKey("ACCOUNTNAME")&&elevateAccount.equals(ticketJson.get("ACCOUNTNAME"))&&ticketJson.containsKey("DEVICENAME")&&elevateResource.equals(ticketJson.get("DEVICENAME"))&&ticketJson.containsKey("TIME")){
                String timeStr=(String)ticketJson.get("TIME");
                time = Integer.parseInt(timeStr);
                if(time > 24*60){
                    time = (24*60);
                }

                                
              }     
         
             }   
          catch(MalformedURLException ex){  
            log.log(Level.SEVERE,"\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            log.log(Level.FINEST,"\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            }
            catch(IOException ex){
            log.log(Level.SEVERE,"\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.FINEST,"\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.SEVERE, ex.getMessage(), ex);
            }
            catch(Error | Exception er){
            log.log(Level.SEVERE,er.getMessage());
            log.log(Level.FINEST,er.getMessage(),er);
            }
          return time;
        }
        return time;    
     }
    public static JSONObject getmetaInfoFetchFromSDPOD(String appName, String helpdeskUrl) {
        JSONObject helpdeskProp = new JSONObject();
        try {
            if(!appName.equals("SDPOD")) {
                return helpdeskProp;
            }
            String requestUrl = helpdeskUrl+"/api/v3/requests/_metainfo";
            URL url = new URL(requestUrl);
            HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + getOAuthAccessToken("SDPOD"));
            connection.setRequestProperty("Accept", "application/v3+json");
            BufferedReader reader = null;
            // Error bodies are parsed too; without metainfo the Failed branch below leaves the
            // result empty.
            if (connection.getResponseCode()>=400) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
            }else{
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            }
            JSONParser jsonparse = new JSONParser();
            Object obj=jsonparse.parse(reader);
            reader.close();
            JSONObject jsonobj = (JSONObject)obj;
            JSONObject requestFields = new JSONObject();
            String entity = "";
            if(jsonobj.containsKey("metainfo")){
                JSONObject requestMetaInfo = (JSONObject)jsonobj.get("metainfo");
                entity =(String) requestMetaInfo.get("entity");
                requestFields = (JSONObject)requestMetaInfo.get("fields");
                requestFields.put("status","Success");   
            }else{
                requestFields.put("message","INVALID_TICKET");
                requestFields.put("status","Failed");
            }
            String status = (String) requestFields.get("status");
            if (!("Failed".equalsIgnoreCase(status)) && "request".equalsIgnoreCase(entity) && requestFields.containsKey("udf_fields")) {
                JSONObject udfFields = (JSONObject) requestFields.get("udf_fields");
                JSONObject innerUdfFields = (JSONObject) udfFields.get("fields");
                Set keys = innerUdfFields.keySet();
                Iterator iterator = keys.iterator();
                while (iterator.hasNext()) {
                String name = (String) iterator.next();
                JSONObject fieldData = (JSONObject)innerUdfFields.get(name);
                String displayName = (String)fieldData.get("name");
                helpdeskProp.put(displayName, name);
                }
            }           
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return helpdeskProp;
    }

  
}
