/*
 * Decides how each sharing menu entry on the grant/share tables is shown. getExtraOptions starts
 * from the superclass JSON and sets cssClass ("hand", "disable" or "hide") and action
 * ("invokeMenuAction" or empty) for each entry. It decides from the menu id, the view's unique id,
 * request parameters, the row's USER_ID, and checks on groups, user options, feature roles and the
 * PAM edition. getRenderingAttrForMenu separately labels the entry "Change" when the row already
 * has an access type and "Grant" otherwise. handleMenuItem and initMenuHandler add no behaviour of
 * their own.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import org.json.JSONObject;

public class GrantShareMenuHandler extends PMPEmberMenuHandler
{
    public int handleMenuItem(String menuItemId, ViewContext vc, TransformerContext tc){
        // The result always equals the superclass value; the branch below only separates out 1,
        // which is returned unchanged as well.
        int superHandleMenuItemReturnValue = super.handleMenuItem(menuItemId,  vc, tc);

        if (superHandleMenuItemReturnValue != 1)
        {
            return superHandleMenuItemReturnValue;
        }

        int result = 1;

        return result;
    }
    
    public JSONObject getExtraOptions(String menuItemId, ViewContext vc, TransformerContext tc) throws Exception
    {

        JSONObject menuDetails = super.getExtraOptions(menuItemId, vc, tc);
        // Client style hooks are derived from the id, e.g. "CompleteShareMenu" gives
        // "CompleteShareMenuclass" and "CompleteShareMenuwidth".
        menuDetails.put("menuClass", menuItemId + "class");
        menuDetails.put("menuWidth", menuItemId + "width");
        String viewName = vc.getUniqueId();


        // Any exception below is printed and the JSON is returned with whatever keys were set
        // before the failure.
        try{
     	   // Full access is checked in two stages: a resource-group stage for group share
     	   // operations, then a user-role stage that runs only if the first stage did not disable
     	   // the entry.
     	   if( "CompleteShareMenu".equals(menuItemId) 
     			   || "RGCompleteShareMenu".equals(menuItemId))
     	   {
     		   boolean fullAccessDisabled=false;
     		   if( "ResourceGroupToUserGroupSharedFilterTable".equals(viewName) || "ResourceGroupToUserSharedFilterTable".equals(viewName)
     				   || "BulkResourceGroupToUserGroupSharedTable".equals(viewName) || "BulkResourceGroupToUserSharedTable".equals(viewName) ){
     			   String operationType=vc.getRequest().getParameter("OPERATIONTYPE");
     			   if("groupUserGroupShare".equals(operationType) || "groupUserShare".equals(operationType)) {
     				   String resGrpId = vc.getRequest().getParameter("RESOURCEGROUPID");
                   		// Without RESOURCEGROUPID this stage sets nothing. A non-numeric id makes
                   		// new Long throw, which the outer catch handles.
                   		if(resGrpId != null)
                   		{
                   			boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(resGrpId));
                   			String userName = PasstrixliteUtil.getUserName(vc.getRequest());
                   			Long gId = PersistenceHandler.getDefaultGroupId(userName);
                   			// Compares as strings, e.g. RESOURCEGROUPID "5" against a default
                   			// group id of 5 counts as the default group.
                   			boolean isDefaultGroup = resGrpId.equals(gId.toString()); 
                   			userName = PasstrixliteUtil.getUserName(vc.getRequest());
                   			boolean isCriteriaAdmin = PMPUtils.isUserOptionEnabled(userName, "CRITERIAADMIN");
                   			// The default-group check comes first, so a default group is disabled
                   			// whatever its criteria status.
                   			if(isDefaultGroup)
                   			{
                   				menuDetails.put("cssClass","disable");
                   				menuDetails.put("action","");
        	   					String title = I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToCriteriaDefaultGroupAndAccounts",I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Default_Group"));
        	   					menuDetails.put("title",title);
        	   					fullAccessDisabled=true;
                   			}
                   			else if(isCriteriaGroup)
                   			{
                   				// For a criteria group, full access is disabled only when the
                   				// current user has the CRITERIAADMIN option enabled.
                   				if(isCriteriaAdmin)
                   				{
                   					menuDetails.put("cssClass","disable");
                       				menuDetails.put("action","");
            	   					String title = I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToCriteria");
                       				menuDetails.put("title",title);
            	   					fullAccessDisabled=true;
                   				}
                   				else
                   				{
                   					menuDetails.put("cssClass","hand");
                       				menuDetails.put("action","invokeMenuAction");
                   				}
                   			}
                   			else
                   			{
                   				menuDetails.put("cssClass","hand");
			                    menuDetails.put("action","invokeMenuAction");
                   			}
                   		}
     			   }
     		   }
     		   // fullAccessDisabled keeps the group-stage denial from being overwritten by the
     		   // view checks below.
     		   if(!fullAccessDisabled){
     		   // For views whose targets are users, full access needs the row's user to hold the
     		   // Resource feature role. If USER_ID is not associated, any keys from the group
     		   // stage stand.
     		   if( "ResourceToUserSharedFilterTable".equals(viewName) || "ResourceGroupToUserSharedFilterTable".equals(viewName)
     				   || "BulkResourceToUserSharedTable".equals(viewName) || "BulkResourceGroupToUserSharedTable".equals(viewName) ){
     			   	Long userId= (Long) tc.getAssociatedPropertyValue("USER_ID") ;
          		  if( userId != null){
	     			   	boolean isFullAccessAllowed=  PMPUserUtil.isUserWithFeatureRole (userId, Roles.FeatureRole.get("Resource").roleName );   
	     				if(!isFullAccessAllowed)
	     				{
	    					menuDetails.put("cssClass", "disable");
	     					String title = I18NUserUtil.getMsg("java.UserSharingUtil.java.UserSharingUtil.FullAccessCannotBeGivenToThisUser");
	     					menuDetails.put("title", title);
	                    	menuDetails.put("action", "");
	     				}else{
	     					menuDetails.put("cssClass", "hand");
	                    	menuDetails.put("action", "invokeMenuAction");
	     				} 
          		  }
     		   }else {
     			   // Remaining views: complete share on account tables is always disabled, and all
     			   // other views, including the user-group tables, are enabled.
     			   if( "AccountToUserSharedFilterTable".equals(viewName) || "BulkAccountToUserSharedTable".equals(viewName) ){
     				   //Disable the complete share option for Account share
     	        	   menuDetails.put("cssClass", "disable");
     	        	   menuDetails.put("action", "");
     			   } else {
    	        	   menuDetails.put("cssClass", "hand");
    	        	   menuDetails.put("action", "invokeMenuAction");
     			   }   
     		   }
     		   }
     	   }
     	   else if( "ReadOnlyShareMenu".equals(menuItemId)
     			   || "RGReadOnlyShareMenu".equals(menuItemId))
     	   {
         	   // Read-only, read-write and remove entries are always enabled, whatever the view.
         	   menuDetails.put("cssClass", "hand");
         	   menuDetails.put("action", "invokeMenuAction");
     		   
     	   }
     	   else if( "ReadWriteShareMenu".equals(menuItemId)
     			   || "RGReadWriteShareMenu".equals(menuItemId))
     	   {
         	   menuDetails.put("cssClass", "hand");
         	   menuDetails.put("action", "invokeMenuAction");
     		   
     	   }
     	   else if( "RemoveShareMenu".equals(menuItemId)
     			   || "RGRemoveShareMenu".equals(menuItemId))
     	   {     		   
         	   menuDetails.put("cssClass", "hand");
         	   menuDetails.put("action", "invokeMenuAction");
     		   
     	   }
     	   else if (FeatureEditionMapper.isPAM() && "RemoteAppOnly".equals(menuItemId)) {
     		  String resIdString =  tc.getRequest().getParameter("RESOURCEID");
     		  String accIdString = tc.getRequest().getParameter("ACCOUNTID");
     		  Long userId= (Long) tc.getAssociatedPropertyValue("USER_ID");
     		  boolean isRemoteAppAllowed = true;
     		  // Without a USER_ID on the row, remote apps count as allowed and only the sync type
     		  // decides.
     		  if( userId != null){
     		  isRemoteAppAllowed=  AMPPMPIntegUtil.isRemoteAppAllowed(userId); 
     		  }

     		 // ACCOUNTID takes precedence, and the resource is looked up from the account. With
     		 // neither parameter, new Long(null) throws NumberFormatException and the catch prints
     		 // it.
     		 Long accountId = accIdString != null ? new Long(accIdString) : null;
     		 Long resourceId = accountId == null ? new Long(resIdString) : ResourceUtils.getResourceIdFromAccountId(accountId);
     		 String syncType = PersistenceHandler.getSyncType(resourceId);
			  // The entry is shown only for Windows-type resources ("windows" or "windowsdomain")
			  // and only when remote apps are allowed; otherwise it is hidden, not just disabled.
			  if (isRemoteAppAllowed && ("windows".equals(syncType)||"windowsdomain".equals(syncType))) {
				  menuDetails.put("cssClass", "hand");
           	      menuDetails.put("action", "invokeMenuAction");
			  }else {
				  menuDetails.put("cssClass", "hide");
           	      menuDetails.put("action", "");
			  }
     	   }
     	  
        }
	     	   catch(Exception ex) {
	                ex.printStackTrace();
	            }
        return menuDetails;
    }
    
   
    public void initMenuHandler(ViewContext viewContext){
    }

    public JSONObject getRenderingAttrForMenu(ViewContext vc,TransformerContext transCntxt) throws Exception
    {
        JSONObject menuDetails = new JSONObject();
        String accessPermission = (String) transCntxt.getAssociatedPropertyValue("ACCESSTYPE");
        
        // A null ACCESSTYPE is mapped to "dummy" because a switch on a null String throws
        // NullPointerException. It then takes the default branch.
        switch(accessPermission == null ? "dummy" : accessPermission){
        // Any existing permission level labels the entry "Change".
        case "readonly":
        case "readwrite":
        case "complete":
            menuDetails.put("displayName",I18NUserUtil.getMsg("pmp.usersharing.Change"));
            menuDetails.put("accessPermission",accessPermission);
            break;
        default:
            menuDetails.put("displayName",I18NUserUtil.getMsg("pmp.usersharing.Grant"));
            menuDetails.put("accessPermission",accessPermission);
            // On the bulk sharing tables accessPermission is overwritten with boolean true in
            // place of the row's value.
            if("BulkResourceToUserSharedTable".equals(vc.getUniqueId()) || "BulkResourceToUserGroupSharedTable".equals(vc.getUniqueId()) || 
            	"BulkAccountToUserSharedTable".equals(vc.getUniqueId()) || "BulkAccountToUserGroupSharedTable".equals(vc.getUniqueId()) ||
            		"BulkResourceGroupToUserSharedTable".equals(vc.getUniqueId()) || "BulkResourceGroupToUserGroupSharedTable".equals(vc.getUniqueId()) ){
            	menuDetails.put("displayName",I18NUserUtil.getMsg("pmp.usersharing.Grant"));
            	menuDetails.put("accessPermission",true);
            }
        }
        return menuDetails;
    }


}
