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

public class HelpDeskUtil {

    private static final String DEFAULTGROUP = "Default Group";
    private static final String SDPOD_SCOPES = "SDPOnDemand.requests.READ,SDPOnDemand.changes.READ,SDPOnDemand.general.READ";
    private static final String JIRA_SCOPES = "read%3Aservicedesk-request offline_access";
    public static final String SDPOD_REDIRECT_URL = "/sdpodAuth/saveSDPODRefreshAndAccessTokens";

    private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());

    /**
     * validationName equals the constant's own name. validationLevel rises from 0 to 2 with how
     * much helpdesk validation applies.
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
     * The global ENFORCERESETHELPDESK setting gates everything. When it is on, the group rules
     * decide. Any error treats helpdesk as required.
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
     * Helpdesk is required only when both the user-level and the account-level checks require it.
     * A null ID or any error treats it as required.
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
     * Returns true when helpdesk is required for the account. Membership in any group that is not
     * disabled wins over membership in a disabled one, so both "enforce" checks must run before
     * the "disable" checks. An account in no disabled group also ends up true.
     */
    public static boolean helpdeskResGroupDisableCheck(Long accountId) throws Exception{
        
        boolean staticGroupEnforce      = false;
        boolean criteriaGroupEnforce    = false;
        
        ArrayList<Long> disabledStaticResGrpList = getHelpDeskDisabledResGroupIds(true);
        
        ArrayList<Long> disabledCriteriaResGrpList = getHelpDeskDisabledResGroupIds(false);
        
        // With nothing disabled anywhere, no group lookup is needed. Past this point either list
        // may still be empty, since only one kind of group may have disabled entries.
        if(disabledStaticResGrpList.size() == 0 && disabledCriteriaResGrpList.size() == 0 ) { //Ticketing is not disabled for any resource group
            return true;
        }
        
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
        
        
        staticGroupDisable      = isStaticGroupDisabledContains(accountId, disabledStaticResGrpList);
        
        if( staticGroupDisable ) {
            return false;
        }
        
        criteriaGroupDisable    = isCriteriaGroupDisabledContains(accountId, disabledCriteriaResGrpList);
        
        return !criteriaGroupDisable;
        
        
    }
    
    /**
     * Looks for a static group membership of the account's resource outside Default Group, checked
     * against the disabled IDs. Returns true only if such a row exists.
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
        Long[] columnIdArray = disabledResGrpList.toArray(new Long[0]);
        Column col3  = new Column("Ptrx_ResourceGroupMembers", "GROUPID");
        Criteria crit3 = new Criteria(col3, columnIdArray, 9);
        Criteria crit = crit1.and(crit2).and(crit3);
        queryImpl.setCriteria(crit);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);

        return obj.containsTable("Ptrx_ResourceGroupMembers");
    }
    
    /**
     * The casts and removeAll rely on both lists holding Long values. removeAll matches by equals,
     * so an Integer ID would never be removed.
     */
    public static boolean isCriteriaGroupTicketingEnabled(Long accountId, ArrayList disabledResGrpList) throws Exception {
        
        ArrayList globalList    = PMPUtils.getCriteriaGroupID();
        
        // removeAll changes globalList itself, so the loop below sees only the criteria groups
        // that are not disabled.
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
     * True when the account's resource belongs to any group with a helpdesk-disabled row.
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
     * True as soon as the account is shared through any disabled criteria group. An empty list
     * gives false.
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
     * A null userId fails inside the try and returns false, as does any other error. This differs
     * from isRetrievalHelpDeskEnabled, which returns true on errors.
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
     * Super admins are always exempt. Other users need RETRIEVALHELPDESK on and
     * NORETRIEVALHELPDESK off. A null ID or an error returns true.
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

            return (PMPUtils.isUserHelpDeskOptionEnabled(userId,"RETRIEVALHELPDESK") &&
                    !PMPUtils.isUserHelpDeskOptionEnabled(userId, "NORETRIEVALHELPDESK"));
        }catch(Exception ex){
            log.log(Level.INFO, ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
            return true;
        }
    }

    /**
     * Checks only RETRIEVALHELPDESK. It ignores NORETRIEVALHELPDESK and the super admin exemption.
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
     * A null accountId or an error treats helpdesk as required for the account.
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
     * Super admins always count as not requiring retrieval helpdesk. A null userId or an error
     * returns false.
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
     * The presence of a row for the group is what marks helpdesk as disabled for that group.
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
     * A row in Ptrx_HelpDeskResGroupDetails for a group means helpdesk is disabled for it. Default
     * Group never gets a row, so it can never be disabled here.
     */
    public static void updateResGroupHelpDeskDisable(Long groupId, boolean noHelpDeskRetrieval,boolean isStaticResGroup,boolean isReplication,String userName,String ipAddress){

        try{
            if(DEFAULTGROUP.equals(PMPUtils.getGroupName(groupId))){
                return;
            }
            
            boolean dataAvailCheck = false;
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskResGroupDetails", "GROUPID"), groupId, 0);
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskResGroupDetails", crit);
            if(dobj.containsTable("Ptrx_HelpDeskResGroupDetails")){
                dataAvailCheck = true;
            }

            // A row is written or deleted, and an audit entry added, only when the stored state
            // actually changes. Repeating the same request does nothing.
            if(noHelpDeskRetrieval && !dataAvailCheck){
                Row r = new Row("Ptrx_HelpDeskResGroupDetails");
                r.set("GROUPID", groupId);
                r.set("IS_STATIC_RES_GROUP", isStaticResGroup);
                dobj.addRow(r);
                PersistenceHandler.persistence.update(dobj);
                if(!isReplication){
                	PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.HelpDeskUtil.Reason.ResGrpDisable",new String[]{UserSharingUtil.getResourceGroupName(groupId),I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.disabled")}));
                }else{
                	PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),"System","localhost",com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.HelpDeskUtil.Reason.ResGrpDisable",new String[]{UserSharingUtil.getResourceGroupName(groupId),I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.disabled")}));
                }
            }else if(!noHelpDeskRetrieval && dataAvailCheck){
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
     * "is_disable" is parsed with Boolean.parseBoolean, so null or anything but "true" (any case)
     * means enable. "GROUPID" must be a String[], and that cast runs before the try.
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
    		// A non-numeric ID throws, ends the loop and returns false. Groups handled before it
    		// stay updated.
    		Long grpId    = new Long(groupId[i]);
    		
    		// Only a super admin, the group owner or a user allowed to share the group may change
    		// it. Refused groups are skipped and make the result false, but the remaining groups
    		// are still processed.
    		if(!((ResourceUtils.isSuperAdmin(userId .longValue())) || (userId .equals(PMPNotificationUtils.getResGrpOwnerId(grpId))) || UserSharingUtil.isResGrpShareAllowed(userName, grpId.toString()))){
    		    result = false;
    		    continue;
    		}
    		boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(grpId);
    		// Any group that is not a criteria group is stored as static.
    		updateResGroupHelpDeskDisable(grpId, noRetrievalHelpDesk,!isCriteriaGroup,false,userName,ipAddress);
    	}
	    }catch(Exception ex){
	    	log.log(Level.FINEST,ex.getMessage(),ex);
	    	return false;
	    }
	    return result;
    }

   

    /**
     * Unknown names give an empty string. "Others" shows the name configured under
     * HELPDESKOTHERSNAME, so that value may change without code changes.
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
     * Names of 15 characters or fewer are kept whole. Longer ones keep the part after the last
     * dot, which may itself be longer than 15. Without a dot, the result is 12 characters plus
     * "...": "ABCDEFGHIJKLMNOP" (16) becomes "ABCDEFGHIJKL...", 15 characters long.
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

    public static boolean enableHelpDeskAdvancedConf(String appName,String userName, String ipAddress) throws Exception{

        // When the edition does not support helpdesk integration, nothing is changed and nothing
        // is audited.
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
           // The update and the audit entry run whether or not an app with this name was found.
           // The method returns true in both cases.
           PersistenceHandler.persistence.update(data);
           PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,com.adventnet.passtrix.AuditConstants.helpdeskSettings,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.utils.HelpDeskUtil.HelpDesk_enabled_advanced_conf",new String[] { getAppDisplayName(appName) }));
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
            return false;
        }
        
        return true;
    }
    
    /**
     * Only rows with ISADVANCEDIMPLCONF still false are matched, so a repeat call writes no audit
     * entry. Unlike the name-based overload, this one has no edition check. It returns true even
     * when no app matched.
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

    public static boolean disableHelpDeskAdvancedConf(String appName,String userName, String ipAddress) throws Exception{
        String otherApps = "Others";
        try{
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps","APP_NAME"), appName, 0);
            // The "Others" app is excluded, so its advanced configuration is never turned off
            // here. It returns true when nothing matched.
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

  
}
