package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlUtils 
{
    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

/**
 * Returns an empty string when no group has this ID; if several rows match, the last one wins.
 */
public static String getUserGroupName(Long grpId) throws Exception
{
    Column col = new Column("Ptrx_UserGroup", "USERGROUPID");
    Criteria crit = new Criteria(col, grpId, 0);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
    Iterator it = dataObj.getRows("Ptrx_UserGroup");
    String grpName = "";
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        grpName = (String)rw.get("GROUPNAME");
    }
    return grpName;
}

// Returns the members of the given user group whose role implies the AccessControl_Authorize feature role
public static ArrayList getAdminsInGroup(Long adminGroupId) throws Exception
{
    try
    {
        try (SelectQueryUtil selectQuery = new SelectQueryUtil())
        {
            SelectQuery queryImpl = new SelectQueryImpl(Table.getTable("Ptrx_UserGroupMembers"));
            Column confColumn = new Column("Ptrx_UserGroupMembers", "*");
            queryImpl.addSelectColumn(confColumn);
            queryImpl.addJoin(new Join("Ptrx_UserGroupMembers", "AaaLogin", new String[]{"USERID"},
                    new String[]{"USER_ID"}, 2));
            queryImpl.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"},
                    2));
            queryImpl.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"},
                    new String[]{"ACCOUNT_ID"}, 2));
            queryImpl.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"},
                    new String[]{"ROLE_ID"}, 2));
            queryImpl.addJoin(new Join("AaaRole", "AaaImpliedRole", new String[]{"ROLE_ID"},
                    new String[]{"ROLE_ID"}, 2));
            SelectQuery accessControlAuthorize_RolesubQuery = new SelectQueryImpl(Table.getTable("AaaRole"));
            accessControlAuthorize_RolesubQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
            accessControlAuthorize_RolesubQuery.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"),
                    Roles.FeatureRole.get("AccessControl_Authorize").roleName, 0));
            Criteria criteria = new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), adminGroupId, 0);
            // A member qualifies when any role implied by their role is the
            // AccessControl_Authorize feature role, whose ID the subquery looks up by name.
            criteria = criteria.and(new Criteria(new Column("AaaImpliedRole", "IMPLIEDROLE_ID"),
                    new DerivedColumn("ROLE_ID", accessControlAuthorize_RolesubQuery), 0));
            queryImpl.setCriteria(criteria);
            // The organization filter is turned off only for this fetch and set back to "false"
            // after it; if the fetch throws, the flag is not reset here.
            PMPThreadLocal.setSkipOrganizationFilter("true");
            DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            PMPThreadLocal.setSkipOrganizationFilter("false");
            Iterator userGroupIterator = dataObj.getRows("Ptrx_UserGroupMembers");
            ArrayList adminList = new ArrayList<>();
            while(userGroupIterator.hasNext())
            {
                Row userIdRow = (Row)userGroupIterator.next();
                Long userId = (Long)userIdRow.get("USERID");
                adminList.add(userId);
            }
            return adminList;
        }
    }
    catch(Exception e)
    {
        e.printStackTrace();
        // Any failure, not only a missing group, yields null rather than an empty list, so callers
        // must check for null.
        return null;
    }
}

/**
 * With isUserIdBasedHandle the list holds group IDs as Long, otherwise group names; either way it
 * is sorted in natural order.
 */
public static ArrayList getAccessControlAdminGroups(long accessControlId, boolean isUserIdBasedHandle) throws Exception
{
    Column col = new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID");
    Criteria crit = new Criteria(col, Long.valueOf(accessControlId), 0);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlAdminGroup", crit);
    Iterator it = dataObj.getRows("Ptrx_AccessControlAdminGroup");
    ArrayList al = new ArrayList<>();
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        long groupId = (Long)rw.get("USERGROUPID");
        String grpName = getUserGroupName(groupId);
        // The group name is looked up even when only the ID is kept.
        if(isUserIdBasedHandle)
        {
            al.add(Long.valueOf(groupId));
            continue;
        }
        al.add(grpName);
    }
    Collections.sort(al);
    return al;
}

/**
 * Reads the admin groups of every access control, so a group assigned to several access controls
 * appears once per assignment.
 */
public static ArrayList getAccessControlAdminGroupIds() throws Exception
{
    Column col = new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID");
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlAdminGroup", null);
    Iterator it = dataObj.getRows("Ptrx_AccessControlAdminGroup");
    ArrayList al = new ArrayList<>();
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        long groupId = (Long)rw.get("USERGROUPID");
        al.add(Long.valueOf(groupId));
    }
    return al;
}

public static ArrayList getAccessControlAdminGroupUsers(Long accessControlId, boolean isUserIdBasedHandle) throws Exception
{
    ArrayList userIds = new ArrayList<>();
    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers"));
    Column column = new Column("Ptrx_UserGroupMembers", "*");
    queryImpl.addSelectColumn(column);
    Join join = new Join("Ptrx_UserGroupMembers", "Ptrx_AccessControlAdminGroup", new String[]{"USERGROUPID"},
            new String[]{"USERGROUPID"}, 2);
    queryImpl.addJoin(join);
    Criteria cri = new Criteria(new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), accessControlId, 0);
    queryImpl.setCriteria(cri);
    PMPThreadLocal.setSkipOrganizationFilter("true");
    DataObject dob = PersistenceHandler.persistence.get(queryImpl);
    PMPThreadLocal.setSkipOrganizationFilter("false");
    Iterator it = dob.getRows("Ptrx_UserGroupMembers");
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        Long userId = (Long)rw.get("USERID");
        String.valueOf(userId);
        PMPUtils.getUserName(userId).toString();
        String role = PMPUserUtil.getUserRole(userId);
        // Members without a role, or whose role lacks the AccessControl_Authorize feature role,
        // are skipped even though they belong to an admin group.
        if(role != null && PMPRoleUtil.doesRoleContainFeatureRole(role,
                Roles.FeatureRole.get("AccessControl_Authorize").roleName))
        {
            // The ID-based form returns IDs as Strings and the other form returns Long values,
            // which is the reverse of the flag's use in getAccessControlAdminGroups.
            if(isUserIdBasedHandle)
            {
                userIds.add(String.valueOf(userId));
                continue;
            }
            userIds.add(userId);
        }
    }
    return userIds;
}

/**
 * Same member selection as getAccessControlAdminGroupUsers, but it returns user names.
 */
public static ArrayList getAccessControlGroupAdminNames(Long accessControlId) throws Exception
{
    ArrayList users = new ArrayList<>();
    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers"));
    Column column = new Column("Ptrx_UserGroupMembers", "*");
    queryImpl.addSelectColumn(column);
    Join join = new Join("Ptrx_UserGroupMembers", "Ptrx_AccessControlAdminGroup", new String[]{"USERGROUPID"},
            new String[]{"USERGROUPID"}, 2);
    queryImpl.addJoin(join);
    Criteria cri = new Criteria(new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), accessControlId, 0);
    queryImpl.setCriteria(cri);
    PMPThreadLocal.setSkipOrganizationFilter("true");
    DataObject dob = PersistenceHandler.persistence.get(queryImpl);
    PMPThreadLocal.setSkipOrganizationFilter("false");
    Iterator it = dob.getRows("Ptrx_UserGroupMembers");
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        Long userId = (Long)rw.get("USERID");
        String role = PMPUserUtil.getUserRole(userId);
        if(role != null && PMPRoleUtil.doesRoleContainFeatureRole(role,
                Roles.FeatureRole.get("AccessControl_Authorize").roleName))
        {
            String user = PMPUtils.getUserName(userId).toString();
            users.add(user);
        }
    }
    return users;
}

/**
 * Builds the UI data for the request that userId made on passwdId, as seen by the admin uId. If
 * several request rows match, later rows overwrite the same keys. Any exception leaves whatever
 * was filled in so far and sets success to false.
 */
public static JSONObject getPasswordRequestDetails(Long passwdId, Long userId, Long resId, Long uId)
{
    JSONObject menuDetails = new JSONObject();
    boolean success = true;
    try
    {
    	Column col1 = new Column("Ptrx_RequestRelease", "PASSWDID");
        Column col2 = new Column("Ptrx_RequestRelease", "USER_ID");
        Criteria crit1 = new Criteria(col1, passwdId, 0);
        Criteria crit2 = new Criteria(col2, userId, 0);
        crit1 = crit1.and(crit2);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease",crit1);
        Iterator it = dataObj.getRows("Ptrx_RequestRelease");
        JSONArray result = new JSONArray();
		Long status = null;
	    Long userID = uId ;
		JSONObject item1 = new JSONObject();
		JSONObject item2 = new JSONObject();
		boolean isSlave = false;
		String userName  = PMPUtils.getUserName(userId);
	    String resourceName = PersistenceHandler.getResourceName(resId);
		Long accountId = ResourceUtils.getAccountId(passwdId);
		long accessControlId = getAccessControlId(accountId.longValue());
		String userAccName = getUserAccountName(resId, passwdId);
		boolean isMSSQLSlave=ClientUtil.isMSSQLSlave();
	       while(it.hasNext())
			   {
	    	     Row rw = (Row)it.next();
	     	    String reqTime = "";
	    	    Timestamp requestedTime = (Timestamp)rw.get("CREATEDTIME");
	    	    if(requestedTime != null)
	    	    {
	    	        SimpleDateFormat simpleDateFormat = new  SimpleDateFormat("MMM d, yyyy hh:mm aaa");
	    	        reqTime = simpleDateFormat.format(requestedTime);
	    	    }
	    	    Long passwdreqId = (Long)rw.get("REQUESTID");
	    	    String res_syncType = PersistenceHandler.getSyncType(resId);
	    	    boolean isWinDomain = res_syncType != null && "windowsdomain".equals(res_syncType); 
	    	    menuDetails.put("isWinDomain", isWinDomain);
	    	    if(isWinDomain){
	    	    	 boolean isallresource=false;
	    	    	 boolean iscurrentresource=false;
	    	    	 boolean ismultiselect=false;
	    	    	 HashMap<Long,ArrayList<Long>> passwdReqDomainDet = getPasswdReqDomainDetails(passwdreqId);
					ArrayList <Long> selectedResId = new ArrayList<>();
					// Option 1 means the current resource and 2 means all resources; any other key
					// is treated as multi-select. The flags build up across entries, while the
					// option, IDs and names keep the last entry's values.
					for (Map.Entry<Long, ArrayList<Long>> domainEntry : passwdReqDomainDet.entrySet()) {
						Long domainOption = domainEntry.getKey();
						selectedResId = domainEntry.getValue();
						if (domainOption == 1) {
							iscurrentresource = true;
						} else if (domainOption == 2) {
							isallresource = true;
						}else{
							ismultiselect = true;
						}
						menuDetails.put("isallresource", isallresource);
						menuDetails.put("iscurrentresource", iscurrentresource);
						menuDetails.put("ismultiselect", ismultiselect);
						menuDetails.put("DOMAINACCOPTION", domainOption);
						menuDetails.put("DOMAINACCRESIDS", selectedResId);
						String selectedResourceName = null;
						String selectedResourceNameTitle = null;
						for (Long resourceId : selectedResId) {
							String resName = PasstrixliteUtil.encodeHTML(PersistenceHandler.getResourceName(resourceId));
							selectedResourceName = selectedResourceName != null ? selectedResourceName.concat(" , ").concat(resName) : resName;
							// The title text is the already HTML-encoded name, attribute-encoded a
							// second time for use inside a tag attribute.
							String resNameForTite = PasstrixliteUtil.encodeHTMLAttribute(resName);
							selectedResourceNameTitle = selectedResourceNameTitle != null ? selectedResourceNameTitle.concat(" , ").concat(resNameForTite) : resNameForTite;
						}
						menuDetails.put("DOMAINACCRENAMES", selectedResourceName);
						menuDetails.put("DOMAINACCRENAMESTITLE", selectedResourceNameTitle);
					}
	    	    }
				boolean showNoExtendMes = false;
				Timestamp startTime = (Timestamp) rw.get("STARTTIME");
				Timestamp endTime = (Timestamp) rw.get("ENDTIME");
				Timestamp currentTime = new Timestamp(System.currentTimeMillis());
				try {
					long timeDiff = endTime.getTime() - startTime.getTime();
					long requestedAccessTimeMinutes = timeDiff / (60 * 1000);
					// Integer division truncates, so any positive gap under a minute is raised to
					// 1. Example: 30 s gives 1 minute, 90 s gives 1, and 0 s stays 0.
					requestedAccessTimeMinutes = (timeDiff > 0 && requestedAccessTimeMinutes == 0) ? 1 : requestedAccessTimeMinutes;
					String requestedAccessTime = convertMinutes(requestedAccessTimeMinutes);
					menuDetails.put("requestedAccessTime", requestedAccessTime);
				} catch (Exception exception) {
					log.log(Level.SEVERE, "Exception while calculating time diff", exception);
				}
				// When extension is on and the booked window has already started, the window is
				// moved to begin now with the same length, but only if the slot validation allows
				// it. Example: booked 10:00 to 11:00, opened at 10:20, becomes 10:20 to 11:20.
				if (PMPUtils.getPassRequestAccessTimeExtendOption()) {
					long requestedAccessTime = endTime.getTime() - startTime.getTime();
					if (currentTime.after(startTime)) {
						Timestamp extendedTime = new Timestamp(currentTime.getTime()+requestedAccessTime);
						JSONObject validatedTimeSlotJson = timeSlotValidation(passwdId, currentTime, extendedTime);
						boolean extendPossible = (Boolean)validatedTimeSlotJson.get("STATUS");
						if (extendPossible) {
							startTime = currentTime;
							endTime = extendedTime;
		    			} else {
							showNoExtendMes = true;
						}
					}
				}
	    	    String helpdeskRequestId = (String)rw.get("HELPDESKREQUESTID");
	    	    status = (Long)rw.get("STATUS");
	    	    menuDetails.put("userId", (Object)rw.get("USER_ID"));
	    	    menuDetails.put("resId", resId);
	    	    menuDetails.put("passwdId", (Object)rw.get("PASSWDID"));
			    menuDetails.put("reason",PasstrixliteUtil.encodeHTML((String)rw.get("REASON")));
	    	    menuDetails.put("starttime", startTime);
	    	    menuDetails.put("endtime", endTime);
	    	    menuDetails.put("remtime", (Object)rw.get("REMINDERTIME"));
	    	    // The user name is JavaScript-encoded because it is placed inside a single-quoted
	    	    // string in the Tip call.
	    	    menuDetails.put("onMouseOver", "Tip('"+PasstrixliteUtil.encodeJavaScript(userName)+"',this);");
	    	    menuDetails.put("onMouseOutMethod", "UnTip(this);");
	    	    menuDetails.put("requestedTime", reqTime);
			    menuDetails.put("helpdeskRequestId",helpdeskRequestId);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");
				String reason = (String)rw.get("REASON");
				reason = reason != null ? reason : I18NUtil.getMsg("java.AddAccountAction.NA");
				menuDetails.put("reasonWithNoEncode",reason);
				String formattedStartTime = simpleDateFormat.format(startTime);
				String formattedEndTime = simpleDateFormat.format(endTime);
				menuDetails.put("formattedStartTime",formattedStartTime);
				menuDetails.put("formattedEndTime",formattedEndTime);
				menuDetails.put("showNoExtendMes",showNoExtendMes);
				// The reason is JavaScript-encoded first and then attribute-encoded, because it
				// ends up in an inline handler attribute.
				String onMouseOverReason = PasstrixliteUtil.encodeHTMLAttribute(PasstrixliteUtil.encodeJavaScript((String)rw.get("REASON")));
				menuDetails.put("onMouseOverReason",onMouseOverReason);
				try {
					// Time left is measured from now once the window has started, else over the
					// whole window. Example: 10:20 to 11:20 viewed at 10:50 gives 30 minutes.
					long timeDiff = currentTime.after(startTime) ? endTime.getTime() - currentTime.getTime() : endTime.getTime() - startTime.getTime();
					long totalAccessTimeMinutes = timeDiff / (60 * 1000);
					totalAccessTimeMinutes = (timeDiff > 0 && totalAccessTimeMinutes == 0) ? 1 : totalAccessTimeMinutes;
					String totalAccessedTime = convertMinutes(totalAccessTimeMinutes);
					menuDetails.put("totalAccessedTime",totalAccessedTime);
					// The extension was refused, so the remaining time runs from now to the
					// unchanged original end.
					if (showNoExtendMes) {
						timeDiff = endTime.getTime() - currentTime.getTime();
						totalAccessTimeMinutes = timeDiff / (60 * 1000);
						totalAccessTimeMinutes = (timeDiff > 0 && totalAccessTimeMinutes == 0) ? 1 : totalAccessTimeMinutes;
						String remainingAccessTime = convertMinutes(totalAccessTimeMinutes);
						menuDetails.put("remainingAccessTime",remainingAccessTime);
					}
				} catch (Exception exception) {
					log.log(Level.SEVERE, "Exception while calculating time diff", exception);
				}
			   }
		   	   menuDetails.put("userName", PasstrixliteUtil.encodeHTML(userName));
			   menuDetails.put("resourceName", PasstrixliteUtil.encodeHTML(resourceName));
			   menuDetails.put("userAccName", PasstrixliteUtil.encodeHTML(userAccName));
			   menuDetails.put("accessControlId", accessControlId);
			// Elevation groups are stored as comma-separated strings and sent to the UI as arrays;
			// a null or empty value leaves the flag unset.
			if (FeatureEditionMapper.isPAM() && Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {
				String admpSelGroups = PAMConnector.pamAccess.getADMPSelectedGroups(accessControlId);
				if (admpSelGroups != null && !"".equals(admpSelGroups)) {
					menuDetails.put("isADMPElevate", true);
					menuDetails.put("admpGroups", admpSelGroups.split(","));
				}
				String elevatedSelectedGroups = PAMConnector.pamAccess.getLocalSelectedGroups(accessControlId);
				if (elevatedSelectedGroups != null && !"".equals(elevatedSelectedGroups)) {
					menuDetails.put("isLocalGroupElevate", true);
					menuDetails.put("elevatedLocalGroups", elevatedSelectedGroups.split(","));
				}
			}
		       // Request states 2 and 3 get no approve or reject actions, so item1 and item2 stay
		       // empty; status comes from the last request row read, and a null status makes this
		       // comparison throw, which ends in success false.
		       if(status != 3 && status != 2 )
		            {
		    	    	// Under dual approval, an admin whose ID (uId) is already on the approved
		    	    	// list gets an approve label with no methodName, so only reject is
		    	    	// actionable; otherwise approve calls passwordAdminApprove instead of
		    	    	// passwordApprove.
		    	    	if(AccessControlUtils.isDualApproved(accessControlId))
		                {
		    	    		Long requestId = AccessControlUtils.getPasswdReqID(passwdId,userId);
		    	        	ArrayList approvedlist = AccessControlUtils.getApprovedAdminIdList(requestId);
		    	        	// userID is the viewing admin (uId), not the requester.
		    	        	if(!approvedlist.contains(userID))
		    	        	{
		    	            	item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
		    	            	item1.put("methodName","passwordAdminApprove("+passwdId+","+userId+")");
		    	            	item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
		    	            	item2.put("methodName","adminPasswordReject("+passwdId+","+userId+")");
	    	            	 if(isSlave || isMSSQLSlave)
			     	          {
			     		      item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
			     		      item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
			     		   }
		    	           }else{
		    	            	item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
		    	            	item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
		    	            	item2.put("methodName","adminPasswordReject("+passwdId+","+userId+")");
			    	            if(isSlave || isMSSQLSlave)
			     	            {
			     		        item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
			     		        item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
			     		    	}		    	        		
	    	        		}
		                }
		            else
		            {
		               	item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
		            	item1.put("methodName","passwordApprove("+passwdId+","+userId+")");
		            	item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
		            	item2.put("methodName","adminPasswordReject("+passwdId+","+userId+")");
		            	if(isSlave || isMSSQLSlave)
		     	         {
		     		      item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
		     		      item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
		     		    }
		                     }
		             }
			String resSyncType = PersistenceHandler.getSyncType(resId.longValue());
			// Circuit details come from the request's approval mapping and, when there is none,
			// from the access control's own settings.
			if (IntegrationDataHandler.isJITViaPTAEnabled() && "Windows".equalsIgnoreCase(resSyncType)) {
				JSONObject object4 = PAMConnector.pamAccess.getCircuitDetailsForApprovalMapping(passwdId, userId);
				object4 = object4 == null ? PAMConnector.pamAccess.getCircuitDetailsForAccessControl(Long.valueOf(accessControlId), true)
						: object4;
				menuDetails.put("isCircuitCheckInFlow", true);
				JSONObject accessibleCircuits = PAMConnector.pamAccess.getAccessibleCircuits(uId);
				menuDetails.put("isCircuitAccessible", accessibleCircuits != null ? true : false);
				// Editing is offered when the viewer can reach any circuit or a mapping already
				// exists.
				menuDetails.put("isCircuitEditApplicable", (accessibleCircuits != null || object4 != null) ? true : false);
				menuDetails.put("CircuitMappingDetails", object4);
			}
			   menuDetails.put("item1", item1);
	           menuDetails.put("item2", item2);
			   JSONObject accessControlBookedSlotUIDetails = getRequestNowAndLaterCaseUIData(passwdId);
			   menuDetails.put("accessControlBookedSlotUIDetails", accessControlBookedSlotUIDetails);
    }
    catch(Exception exception)
    {
        success = false;
        log.log( Level.SEVERE, exception.getMessage(), exception);
    }
    menuDetails.put("success", success);
    return menuDetails;
 }
}
