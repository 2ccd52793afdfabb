package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MSPUtil 
{
	private static Logger log = Logger.getLogger(MSPUtil.class.getName());
	/**
	 * Gates replication in updateUserGroupSettings; this class only reads it and never assigns it.
	 */
	public static boolean isMSPEnabled;
	
	public static void addUpdateMSPConfigValue(String confKey, boolean value, String desc, Long loginUserId) {
		// Booleans are stored as the text "true" or "false", the exact form getMSPConfiguration
		// compares against.
		String confValue= value ? "true" : "false";
		addUpdateMSPConfigValue(confKey, confValue, desc, loginUserId);
	}
	
	/**
	 * Upserts one MSP setting keyed by confKey. Failures are logged at FINEST only, so the caller
	 * never learns that a write was lost.
	 */
	public static void addUpdateMSPConfigValue(String confKey, String confValue, String desc, Long loginUserId)
	{
	    try
	    {
	        // Falls back to user id 1 when isValid rejects loginUserId; the id is only written
	        // when a new row is created.
	        String userId = MSPUtil.isValid(loginUserId) ? String.valueOf(loginUserId) : "1";
	        
	        Column column = new Column("Ptrx_MSPConfiguration", "CONFKEY");
	        Criteria crit = new Criteria(column, confKey, 0);
	        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MSPConfiguration",crit);
	        
	        // A matching row exists, so only CONFVALUE changes; the stored USERID and CONFMESSAGE
	        // are kept and desc is ignored.
	        if(dataObj.containsTable("Ptrx_MSPConfiguration")) {
	        	UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MSPConfiguration");
	        	Criteria crit1 = new Criteria(column, confKey, 0);
	        	query.setCriteria(crit1);
	        	query.setUpdateColumn("CONFVALUE", confValue);
	        	PersistenceHandler.persistence.update(query);
	        }
	        else {
	        	DataObject dobj = PersistenceHandler.getNewDO();
	        	Row actionRow = new Row("Ptrx_MSPConfiguration");
		        		        
	        	actionRow.set("USERID", userId);
		        actionRow.set("CONFKEY",confKey);
		        actionRow.set("CONFVALUE",confValue);
		        actionRow.set("CONFMESSAGE",desc);
		        
		        dobj.addRow(actionRow);
		        PersistenceHandler.persistence.update(dobj);
	        }
	    } 
	    catch(Exception e)
	    { log.log(Level.FINEST,e.getMessage(),e);}  	    
	}

	
	
	/**
	 * True only when the stored value is exactly "true". A missing row, any other text or a read
	 * error all give false.
	 */
	public static boolean getMSPConfiguration(String confKey)
	{
		boolean isSettingEnabled = false;
		try
		{
			Column column = new Column("Ptrx_MSPConfiguration", "CONFKEY");
	        Criteria crit = new Criteria(column, confKey, 0);
	        DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_MSPConfiguration",crit);
	        String key = (String)dataObj.getValue("Ptrx_MSPConfiguration", "CONFVALUE", (Criteria)null);
	        if(MSPUtil.isValid(key) && key.equals("true")) {
	        	isSettingEnabled = true;
	        }			
		} catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(),e);
		}
		
		return isSettingEnabled;
	}
	
	/**
	 * A missing or rejected value gives "OVERWRITE", but a read error gives "", so callers can
	 * tell the two cases apart.
	 */
	public static String getMSPConfigurationValue(String confKey)
	{
		String isSettingEnabled = "";
		try
		{
			Column column = new Column("Ptrx_MSPConfiguration", "CONFKEY");
	        Criteria crit = new Criteria(column, confKey, 0);
	        DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_MSPConfiguration",crit);
	        String key = (String)dataObj.getValue("Ptrx_MSPConfiguration", "CONFVALUE", (Criteria)null);
	        if(MSPUtil.isValid(key)) {
	        	isSettingEnabled = key;
	        }
	        else {
	        	isSettingEnabled = "OVERWRITE";
	        }
	        
		} catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(),e);
		}
		
		return isSettingEnabled;
	}
	
   public static void mapUserToGroup(Long userId, Long userGroupId) {
		mapUserToGroup(userId, userGroupId, false);
	}
   
   public static void mapUserToGroup(Long userId, Long userGroupId, boolean mspUsersOnly) {
	   mapUserToGroup(userId, userGroupId, false, null, 1);
   }
   
    /**
     * Does nothing if either id is null. When mspUsersOnly is set, the user must manage the
     * organization that owns the group.
     */
    public static void mapUserToGroup(Long userId, Long userGroupId, boolean mspUsersOnly, String ipAddress, int clientType) {
        if(userGroupId != null && userId != null) {
            try {
            	Long clientOrgId = MSPUtil.getOrgIdForGivenId(userGroupId);
            	boolean isManagingClientOrg = mspUsersOnly ? OrganizationUtil.isUserManagingOrg(userId, clientOrgId) : true;
            	if(isManagingClientOrg) {
            		Criteria criteria = new Criteria( new Column( "Ptrx_UserGroupMembers", "USERID" ), userId, 0);
            		criteria = criteria.and( new Criteria( new Column( "Ptrx_UserGroupMembers", "USERGROUPID" ), userGroupId, 0 ) );
            		DataObject userGroupDo = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", criteria);
            		// An existing membership is left as it is, and no audit entry or
            		// post-processing happens for it.
            		if( !userGroupDo.containsTable("Ptrx_UserGroupMembers") ) {
            			DataObject dObj = PersistenceHandler.getNewDO();
            			Row usrGrpMemRow = new Row("Ptrx_UserGroupMembers");

            			usrGrpMemRow.set("USERGROUPID", userGroupId);
            			usrGrpMemRow.set("USERID", userId);

            			dObj.addRow(usrGrpMemRow);
            			// The membership row is written before the audit, so an audit failure
            			// still leaves the user in the group.
            			PersistenceHandler.update(dObj);
            			//Audit begins
            			
            			String groupName = PersistenceHandler.getUserGroupName(userGroupId);
            			String loginUser = "System";
            			// The caller's address is kept aside because ipAddress is reused below for
            			// the address that gets audited.
            			String passedIpAddress = ipAddress;
            			// Without a login credential the audit records user "System" from
            			// "localhost".
            			ipAddress="localhost";
            			if(PasstrixliteUtil.isCredentialAvailable()){
            				loginUser = PasstrixliteUtil.getLoginName();
            				//Adding remote host info in the audit table
            				ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());	 	
            					// The caller's address is used only when the remote host lookup
            					// returns "unknown" and an address was passed in.
            					if("unknown".equalsIgnoreCase(ipAddress) && passedIpAddress != null) {
            						ipAddress = passedIpAddress;
            					}
            			}

            			String userName = PMPUtils.getUserName(userId);
            			String userGroupAuditName = groupName+" ("+I18NUtil.getMsg("java.ReportUtil.Group_Name")+")";
            			String reason = I18NUtil.getMsg("java.usergroup.user_added_to_group", new String[]{userName, groupName});
            			
            			String auditTableName = getAuditTableName();
            			PersistenceHandler.userAudit(userGroupAuditName, loginUser, ipAddress, AuditConstants.userGroupModified, reason, null, auditTableName, clientType);
            			// Runs only for newly created memberships, after the audit entry is
            			// written.
            			OrganizationUtil.doPostProcessingForNewUserGroupOrgAccess(clientOrgId, userGroupId, userId);
            		}
            	}
            }
            catch (Exception e) {
                log.log(Level.FINEST,e.getMessage(),e);
            }
        }
    }
    
    /**
     * Flattens request parameters to their first value; a null value array maps to "". For
     * example, {a:["x","y"]} gives {a:"x"}.
     */
    public static HashMap<String, String> getParametersString( Map<String, String[]> mapParametersArray )
    {
        HashMap<String, String> mapParametersString = new HashMap<String, String>();
        
        if ( mapParametersArray != null && mapParametersArray.size() > 0 )
        {
            String key = null, value;
            String[] valuesArray = null;
            // put sits in the loop's update clause, so it runs after the body has set key and
            // value for this entry.
            for ( Iterator iterator = mapParametersArray.keySet().iterator(); iterator.hasNext(); mapParametersString.put( key, value ) )
            {
                key = (String) iterator.next();
                valuesArray = mapParametersArray.get( key );
                value = ( valuesArray != null ) ? valuesArray[0] : "";
            }
        }
        
        return mapParametersString;
    }
    
    public static void updateUserGroupSettings( HttpServletRequest request, boolean isAjax ) 
    {
    	HashMap<String, String> mapParameters = new HashMap<String, String>();
        mapParameters = getParametersString( request.getParameterMap() );
        
        updateUserGroupSettings( mapParameters, isAjax );
    }
    
    /**
     * Parameters missing from the map reach UserGroupSetting as null. If groupName resolves to no
     * group, no setting is written.
     */
    public static void updateUserGroupSettings( HashMap<String, String> mapParameters, boolean isAjax ) 
    {
        try
        {
            String groupName = mapParameters.get("groupName");
        	String exportPersonalPass = mapParameters.get("exportPersonalPass");
            String personalTab = mapParameters.get("personalTab");
            String passRetForAutoLogon = mapParameters.get("passRetForAutoLogon");
            String isCriteriaAdmin = mapParameters.get("isCriteriaAdmin");
            String retrievalReason = mapParameters.get("retrievalReason");
            String retrievalHelpDesk = mapParameters.get("retrievalHelpDesk");
            String noRetrievalHelpDesk = mapParameters.get("noRetrievalHelpDesk");
            String isMobileOfflineAllowed = mapParameters.get("isOfflineMobileAllowed");
            String isMobileOpenConnAllowed = mapParameters.get("isMobileOpenConnAllowed");
            String isMobileFingerPrintAuthAllowed = mapParameters.get("isMobileFingerPrintAuthAllowed");
            String isMobileAutoFillAllowed = mapParameters.get("isMobileAutoFillAllowed");
            String isMobileAutoLogonAllowed = mapParameters.get("isMobileAutoLogonAllowed");
            String isPreventAddAccount = mapParameters.get("isPreventAddAccount");
            String allowAutologonForAllResTypes = mapParameters.get("allowAutologonForAllResTypes");
            
            String exportPersonalPassMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Export_Personal_Password");            
            String personalTabMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Manage_Personal_Password");            
            String passRetForAutoLogonMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Manage_Password_Retrievel");            
            String criteriaGroupMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Criteria_Group_Share_Permission");            
            String retrievalReasonMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Password_Retrival_Reason_Enforcement");
            String retrievalHelpDeskMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Password_Retrival_Valid_HelpDeskID_Enforcement");
            String noRetrievalHelpDeskMess = I18NUserUtil.getMsg("pmp.config.HelpDeskValidOrInvalidID_for_password_retrieval");
            String mobileOfflineAccessMessage = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.Mobile_Offline_Access");
            String mobOpenConnAccessMessage = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.Mobile_OpenConnection_Access");
            String mobileFingerPrintAuthMess = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.mobFingerPrintAuthAllowed");
            String mobileAutoFillMess = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.mobAutoFillAllowed");
            String mobileAutoLogonMess = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.mobAutoLogonAllowed");
            String preventExtAddAccountMess = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.preventExtAddAccount");
            String allowAutologonForAllResTypesMsg = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.Autologon_For_All_Resource_Types");
            
            Long groupID = PersistenceHandler.getUserGroupId(groupName);
            if (groupID != null)
            {
	        	PMPUtils.UserGroupSetting("EXPORTPERSONALPASSWORD", exportPersonalPass, groupID, groupName, exportPersonalPassMess);
	            PMPUtils.UserGroupSetting("PERSONALTAB", personalTab, groupID, groupName,personalTabMess);
	            PMPUtils.UserGroupSetting("PASSRETRIVEDFORAUTOLOGON", passRetForAutoLogon, groupID, groupName,passRetForAutoLogonMess);
	            PMPUtils.UserGroupSetting("CRITERIAADMIN", isCriteriaAdmin, groupID, groupName,criteriaGroupMess);
	            PMPUtils.UserGroupSetting("RETRIEVALREASON", retrievalReason, groupID, groupName,retrievalReasonMess);            
	            PMPUtils.UserGroupSetting("RETRIEVALHELPDESK", retrievalHelpDesk, groupID, groupName,retrievalHelpDeskMess);
	            PMPUtils.UserGroupSetting("NORETRIEVALHELPDESK", noRetrievalHelpDesk, groupID, groupName,noRetrievalHelpDeskMess);
	            PMPUtils.UserGroupSetting("MOBILEOFFLINEACCESS",isMobileOfflineAllowed, groupID, groupName,mobileOfflineAccessMessage);
	            PMPUtils.UserGroupSetting("MOBILEOPENCONNECTIONACCESS",isMobileOpenConnAllowed, groupID, groupName,mobOpenConnAccessMessage);
	            PMPUtils.UserGroupSetting("MOBILEFINGERPRINTAUTHACCESS",isMobileFingerPrintAuthAllowed, groupID, groupName,mobileFingerPrintAuthMess);
	            PMPUtils.UserGroupSetting("MOBILEAUTOFILLACCESS",isMobileAutoFillAllowed, groupID, groupName,mobileAutoFillMess);
	            PMPUtils.UserGroupSetting("MOBILEAUTOLOGONACCESS",isMobileAutoLogonAllowed, groupID, groupName,mobileAutoLogonMess);
	            PMPUtils.UserGroupSetting("PREVENT_EXTENSION_ADD_ACCOUNT",isPreventAddAccount, groupID, groupName,preventExtAddAccountMess);
	            PMPUtils.UserGroupSetting("AUTOLOGON_URL_CONF_RESTYPES",allowAutologonForAllResTypes, groupID, groupName,allowAutologonForAllResTypesMsg);
            }
            
            // Replication is limited to ajax calls with MSP enabled and a passing isMSPOrgInThread
            // check. It runs whether or not groupID was found.
            if (isAjax && isMSPEnabled && MSPUtil.isMSPOrgInThread())
            {
                MSPReplicator.getInstance().updateUserGroupSettings( mapParameters );
            }
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }
	
	/**
	 * Returns the GROUPID of the first group with this name owned by userId, or null if there is
	 * none.
	 */
	public static Long getResourceGroupId(String resourceGroupName, Long userId) throws Exception
	{
	    Long groupId = null;
	    
	    Criteria criteria = new Criteria( new Column( "Ptrx_ResourceGroup", "GROUPNAME" ), resourceGroupName, 0 );
	    criteria = criteria.and( new Criteria( new Column( "Ptrx_ResourceGroup", "USERID" ), userId, 0 ) );
	    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
	    if( dataObj.containsTable("Ptrx_ResourceGroup") )
	    {
	        Row row = dataObj.getFirstRow("Ptrx_ResourceGroup");
	        groupId =(Long)row.get("GROUPID");
	    }
	    
	    return groupId;
	}
	
	/**
	 * Matches on name alone across all owners, so if names repeat, the first row returned wins.
	 */
	public static Long getResourceGroupId(String resourceGroupName) throws Exception
	{
	    Long groupId = null;
	    
	    Criteria criteria = new Criteria( new Column( "Ptrx_ResourceGroup", "GROUPNAME" ), resourceGroupName, 0 );
	    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
	    if( dataObj.containsTable("Ptrx_ResourceGroup") )
	    {
	        Row row = dataObj.getFirstRow("Ptrx_ResourceGroup");
	        groupId =(Long)row.get("GROUPID");
	    }
	    
	    return groupId;
	}
	
	/**
	 * Each entry must be a numeric id. A non-numeric entry throws NumberFormatException out to the
	 * caller, since nothing here catches it.
	 */
	public static ArrayList<String> getResGroupNames(ArrayList<String> groupIds)
	{
	    ArrayList<String> resourceGroupNames = new ArrayList<String>();
	    
        int gIdSize = groupIds.size();
        if (gIdSize > 0) 
        {
            for( int i=0; i < groupIds.size(); i++ ){
                Long grpId = new Long(groupIds.get(i));
                String groupName = PMPUtils.getGroupName(grpId);
                resourceGroupNames.add(groupName);
            }
        }
	    
	    return resourceGroupNames;
	}
	
	/**
	 * Keeps only groups in the user's manageable set, in input order. Any exception stops the loop
	 * and returns the ids gathered so far.
	 */
	public static ArrayList<String> getResGroupIds(ArrayList<String> groupNames, Long userId)
	{
        ArrayList<String> resourceGroupIds = new ArrayList<String>();
        try
        {
            ArrayList manGroupIds = NestedGroupUtils.getManageGroupIds(userId);
            int gIdSize = groupNames.size();
            if (gIdSize > 0) 
            {
                for (int i=0; i < gIdSize; i++) {
                    Long grpId = getResourceGroupId(groupNames.get(i));                    
                    if (manGroupIds.contains(grpId)){
                        resourceGroupIds.add(grpId.toString());
                    }
                }
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return resourceGroupIds;
	}
	
	/**
	 * A null list gives null, not an empty array.
	 */
	public static Long[] getUserGroupIdsArray( ArrayList<String> userGroupNames )
	{
		Long[] userGroupIds = null;
		
		if( userGroupNames != null )
		{
			String[] userGrpNamesArray = userGroupNames.toArray(new String[0]);
			ArrayList<Long> userGroupIdsList = getUserGroupIds(userGrpNamesArray);
			userGroupIds = userGroupIdsList.toArray( new Long[0] );
		}		
		
		return userGroupIds;
	}

	/**
	 * The result has one slot per name. If an exception stops the loop, that slot and all later
	 * slots stay null.
	 */
	public static String[] getUserGroupIds(ArrayList<String> groupNames)
	{
		int grpSize = groupNames.size();
		String[] userGroupIds =new String[grpSize];
        try
        {
    		if (grpSize > 0)
    		{
    			for (int i = 0; i < grpSize; i++)
    			{
    				Long userGroupId = PersistenceHandler.getUserGroupId(groupNames.get(i));
    				userGroupIds[i] = userGroupId.toString();			            		
    			}
    		}
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
		return userGroupIds;
	}
	
	/**
	 * A name that resolves to null adds null, so positions match the input until an exception
	 * stops the loop.
	 */
	public static ArrayList<Long> getUserGroupIds(String[] userGroupNames)
	{
	    ArrayList<Long> userGroupIds = new ArrayList<Long>();
        try
        {
	        if( userGroupNames != null )
	        {
    			List<String> addList = Arrays.asList(userGroupNames);
    			Long userGroupId = null;
    			for(String userGroupName : addList)
    			{
    				userGroupId = PersistenceHandler.getUserGroupId(userGroupName);
    	            userGroupIds.add(userGroupId);
    			}
	        }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
            log.log(Level.INFO,ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
        }
	    return userGroupIds;
	}
	
	/**
	 * Ids are parsed with Long.parseLong. A non-numeric id ends the loop, and only the names
	 * resolved before it are returned.
	 */
	public static ArrayList<String> getUserGroupNames(String[] userGroupIds)
	{
	    ArrayList<String> userGroupNamesList = new ArrayList<String>();
        try
        {
        	if( userGroupIds != null )
	        {
    			List<String> addList = Arrays.asList(userGroupIds);
    			String userGroupName = null;
    			for(String grId : addList)
    			{
    				userGroupName = PersistenceHandler.getUserGroupName(Long.parseLong(grId));
    				userGroupNamesList.add(userGroupName);
    			}
	        }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
            log.log(Level.INFO,ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
        }
	    return userGroupNamesList;
	}
	
	/**
	 * Unlike the String[] overload, ids are passed through without parsing. A null array gives an
	 * empty list.
	 */
	public static ArrayList<String> getUserGroupNames(Long[] userGroupIds)
	{
	    ArrayList<String> userGroupNames = new ArrayList<String>();
        try
        {
        	if( userGroupIds != null )
	        {
    			List<Long> usrGrpIdList = Arrays.asList(userGroupIds);
    			String userGroupName = null;
    			for(Long grId : usrGrpIdList)
    			{
    				userGroupName = PersistenceHandler.getUserGroupName(grId);
    				userGroupNames.add(userGroupName);
    			}
	        }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
            log.log(Level.INFO,ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
        }
	    return userGroupNames;
	}
}
