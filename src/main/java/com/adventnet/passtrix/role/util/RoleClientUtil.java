/*
 * Builds the JSON menu for the Change Roles action. It emits an administrator heading with one
 * entry per role from index 1 of RoleUtil.getUserRoleNames, then a separator, then a user heading
 * with one entry per role from index 0. Each entry carries a ChangeRole URL naming the role and
 * every selected user id. Each entry is enabled or disabled, with a tooltip message, based on the
 * available admin count and, in the PAM edition, the allowed connection-user count. When exactly
 * one user is selected, the entry also depends on feature-role constraint checks and on whether
 * the role maps to an AAA role.
 */
package com.adventnet.passtrix.role.util;

import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleClientUtil {
	/**
	 * To get the Roles data for the Change Roles menu
	 * @param userIdArray ids of the users whose role is to be changed
	 * @return menu entries for the administrator and user roles
	 */
	public static JSONArray getChangeRolesRoleListMenu(String[] userIdArray){
		JSONArray rolesArray = new JSONArray();
		JSONObject rolesObject = new JSONObject();
		try {
			List<Map<Long,String[]>> roles =  RoleUtil.getUserRoleNames();
			String url = "";
			Long availableAdmins = Long.valueOf(MSPUtil.getAvailableAdminCount());
			Long[] userIds = PMPUtils.getValidLongArrayFromStringArray(userIdArray);
			// Counts the selected users already among admins; when RAM-only, every valid parsed id
			// is counted.
			Long adminsInChangeList = FeatureEditionMapper.isRAMOnly()?(long) userIds.length:(long) PMPUserUtil.getAdminCount(userIds); /* In RAM */
			// The number of selected users compared with the available admin count. Example: 5
			// selected, 2 already admins gives 3; with availableAdmins 2, every administrator
			// entry is disabled with the Not_enough_admins message.
			Long usersToCheck = (userIdArray.length - adminsInChangeList);
			rolesObject = new JSONObject();
			rolesObject.put("roleType", I18NUserUtil.getMsg("java.role.type.administrator"));
			rolesArray.put(rolesObject);
			// canUpdateRole and helpMsg are shared by every entry of both loops, so each iteration
			// resets them before its own checks run.
			boolean canUpdateRole = true;
			String helpMsg="";
			for(Map.Entry<Long,String[]> role  : roles.get(1).entrySet()){
			    rolesObject = new JSONObject();
			    rolesObject.put("title",role.getValue()[0]);
			    rolesObject.put("roleKey", role.getKey());
			    // Neither operand changes inside the loop, so this check gives the same outcome
			    // for every administrator role.
			    if(availableAdmins < usersToCheck){
				canUpdateRole = false;
				helpMsg=I18NUserUtil.getMsg("java.role.ChangeRoles.Not_enough_admins",availableAdmins);
			    }
			    else{
				canUpdateRole = true;
				helpMsg=role.getValue()[0];
			    }
			    // Each selected id is URL-encoded and appended as a repeated USER_ID parameter.
			    // Example: role key 3 with users 7 and 9 gives
			    // ...ChangeRole&userRoles=3&USER_ID=7&USER_ID=9.
			    url = "/jsp/xmlhttp/AjaxResponse.jsp?RequestType=ChangeRole&userRoles="+String.valueOf(role.getKey());
                            Long ptrx_RoleId = role.getKey();
                            String newRoleName=RoleUtil.getUserRoleDisplayName(ptrx_RoleId);
                            for(String userId:userIdArray){
                                url=url+"&USER_ID="+PasstrixliteUtil.encodeURL(userId);
                            }
                            // The per-user checks only run when exactly one user is selected; with
                            // several users, only the count check decides the entry.
                            if(userIdArray.length==1){
                                String userId=userIdArray[0];
                                Long userIdLong=new Long(userId);
                                 Map.Entry<Long,String[]> oldRoleData = PMPUserUtil.getUserRoleProperties(userIdLong);
                                 String oldRole = oldRoleData.getValue()[0];
                                 // The current role name is mapped back to its role id; when no id
                                 // is found, -1 is passed so the constraint check still runs.
                                 Long oldPtrx_RoleId=RoleUtil.getUserRoleIds(Arrays.asList(oldRole)).get(oldRole);
                                 if(oldPtrx_RoleId==null){
                                     oldPtrx_RoleId=-1L;
                                 }
                                // Feature-role names are returned for the current role id and
                                // user. If any exist, the target role must contain them (flag
                                // true) or the entry is disabled. The message names the new role,
                                // and a suffix is added only when the first violated name is
                                // Resource, AccessControl_Authorize, MSPOrg or SSHKey_Manage.
                                List<String> violatedFeatureRoles=PMPRoleUtil.violatedPMPContraintFeatureRole(oldPtrx_RoleId,userIdLong);
                                if(!violatedFeatureRoles.isEmpty()){
                                    boolean avoidsCollision=PMPRoleUtil.doesRoleContainFeatureRoleGivenPtrxRoleId(ptrx_RoleId,violatedFeatureRoles.toArray(new String[violatedFeatureRoles.size()]),true);
                                    if(!avoidsCollision){
                                        String featureRole=violatedFeatureRoles.get(0);
                                        String violateReason=I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation",new String[]{newRoleName});
                                        if(Roles.FeatureRole.get("Resource").roleName.equals(featureRole)){
                                            violateReason=violateReason+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_Resource");
                                        }else if(Roles.FeatureRole.get("AccessControl_Authorize").roleName.equals(featureRole)){
                                            violateReason=violateReason+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_Access_Control");
                                        }else if(Roles.FeatureRole.get("MSPOrg").roleName.equals(featureRole)){
                                            violateReason=violateReason+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_MSP");
                                        }else if(Roles.FeatureRole.get("SSHKey_Manage").roleName.equals(featureRole)){
                                            violateReason=violateReason+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_Key");
                                        }
                                        canUpdateRole=false;
                                        helpMsg=violateReason;
                                    }
                                }
            
		    // Runs after the constraint check, so a role with no mapped AAA role id always ends
		    // disabled with this message, replacing any earlier one.
		    Long aaaRoleId=RoleUtil.getMappedAAARoleId(ptrx_RoleId);
                            if(aaaRoleId==null){
                                canUpdateRole=false;
                                helpMsg=I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used");
                            }
                        }
			    // In demo mode every entry is disabled whatever the checks found; disabled entries
			    // still carry the URL but have empty actions and the disable CSS class.
			    if(!ClientUtil.isDemo && canUpdateRole){
				    rolesObject.put("action", "invokeMenuAction");
				    rolesObject.put("emberAction", "getUrlAndExecuteWithLoading");
				    rolesObject.put("cssClass", "roltype");
			    }
			    else{
				    rolesObject.put("cssClass", "roltype disable");
				    rolesObject.put("action", "");
				    rolesObject.put("emberAction", "");
			    }
			    rolesObject.put("url", url);
			    // The message is JavaScript-escaped because it is placed inside a single-quoted
			    // string argument of the Tip call.
			    rolesObject.put("onMouseOverMethod", "Tip('"+PasstrixliteUtil.encodeJavaScript(helpMsg)+"',this);");
			    rolesObject.put("onMouseOutMethod", "UnTip(this);");
			    rolesObject.put("loadingComponentName", "changeRoles");
			    rolesObject.put("loadingText", I18NUserUtil.getMsg("java.RoleClientUtil.changeroles.Changing_Role"));
			    rolesArray.put(rolesObject);
			}
			
			// The separator and the user-role heading are added once, between the two groups of
			// entries.
			rolesObject = new JSONObject();
			rolesObject.put("isSeperator", true);
			rolesArray.put(rolesObject);
			
			rolesObject = new JSONObject();
			rolesObject.put("roleType", I18NUserUtil.getMsg("java.role.type.user"));
			rolesArray.put(rolesObject);
			// Only the keys of this map are consulted; a role id present as a key is treated as a
			// connection-type role below.
			HashMap<Long,Boolean> isConnTypeUserMap = AMPPMPIntegUtil.isConnectionTypeRoleMap();
			 boolean isConnectionUserAllowed = false;
			// Outside the PAM edition both counts are 0, so usersToChangeToConnUsers equals the
			// number of selected ids.
			Long allowedConnectionUserCount = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() :0L; /* PAM Edition */	
			Long connUserInChangeList = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getUsersInConnectionRole(userIds).longValue() : 0L; /* PAM Edition */	
			Long usersToChangeToConnUsers = userIdArray.length - connUserInChangeList;	
			// Example: with PAM, allowed 2 and 3 selected of which 1 is already in a connection
			// role, 2 >= 2 permits it. The second clause also permits the case where all selected
			// users are already connection users while the allowed count is negative.
			if(allowedConnectionUserCount >= usersToChangeToConnUsers || (usersToChangeToConnUsers == 0L && allowedConnectionUserCount < 0L)){
				isConnectionUserAllowed = true;
			}
			for(Map.Entry<Long,String[]> role  : roles.get(0).entrySet()){
			    rolesObject = new JSONObject();
			    rolesObject.put("title",role.getValue()[0]);
			    rolesObject.put("roleKey", role.getKey());
			    rolesObject.put("cssClass", "roltype");
			    helpMsg=role.getValue()[0];
			    if(FeatureEditionMapper.isPAM()){	
				// In effect, a connection-type role is blocked only when isConnectionUserAllowed
				// is false; every other role starts enabled.
				if(isConnTypeUserMap.containsKey(role.getKey()) && !(isConnTypeUserMap.containsKey(role.getKey()) && isConnectionUserAllowed)){	
				    canUpdateRole = false;	
				    helpMsg=I18NUserUtil.getMsg("java.role.ChangeRoles.Not_enough_connetionuser",allowedConnectionUserCount);	
				}	
				else{	
				    canUpdateRole = true;	
				}
			    }
			    else{
				canUpdateRole = true;	
			    }
			    url = "/jsp/xmlhttp/AjaxResponse.jsp?RequestType=ChangeRole&userRoles="+String.valueOf(role.getKey());
                            Long ptrx_RoleId = role.getKey();
                            String newRoleName=RoleUtil.getUserRoleDisplayName(ptrx_RoleId);
                            for(String userId:userIdArray){
                                url=url+"&USER_ID="+PasstrixliteUtil.encodeURL(userId);
                            }
                            if(userIdArray.length==1){
                                String userId=userIdArray[0];
                                Long userIdLong=new Long(userId);
                                 Map.Entry<Long,String[]> oldRoleData = PMPUserUtil.getUserRoleProperties(userIdLong);
                                 String oldRole = oldRoleData.getValue()[0];
                                 Long oldPtrx_RoleId=RoleUtil.getUserRoleIds(Arrays.asList(oldRole)).get(oldRole);
                                 if(oldPtrx_RoleId==null){
                                     oldPtrx_RoleId=-1L;
                                 }
				 // For a single user blocked from a connection-type role by the count, the entry
				 // is re-enabled when the user's current role id is also a connection-type key.
				 // Otherwise it stays disabled with the count message.
				 if(FeatureEditionMapper.isPAM()){
				    if(isConnTypeUserMap.containsKey(role.getKey())){
					if(!canUpdateRole){	
					    if(isConnTypeUserMap.containsKey(oldPtrx_RoleId)){	
						canUpdateRole = true;	
					    }else{	
						canUpdateRole = false;	
						helpMsg=I18NUserUtil.getMsg("java.role.ChangeRoles.Not_enough_connetionuser",allowedConnectionUserCount);	
					    }	
					}
				    }
				}
				 // Same constraint and AAA checks as in the administrator loop, applied after the
				 // connection-user decision, so they can still disable an entry it allowed.
				 List<String> violatedFeatureRoles=PMPRoleUtil.violatedPMPContraintFeatureRole(oldPtrx_RoleId,userIdLong);
                                if(!violatedFeatureRoles.isEmpty()){
                                    boolean avoidsCollision=PMPRoleUtil.doesRoleContainFeatureRoleGivenPtrxRoleId(ptrx_RoleId,violatedFeatureRoles.toArray(new String[violatedFeatureRoles.size()]),true);
                                    if(!avoidsCollision){
                                        String featureRole=violatedFeatureRoles.get(0);
                                        String violateReason=I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation",new String[]{newRoleName});
                                        if(Roles.FeatureRole.get("Resource").roleName.equals(featureRole)){
                                            violateReason=violateReason+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_Resource");
                                        }else if(Roles.FeatureRole.get("AccessControl_Authorize").roleName.equals(featureRole)){
                                            violateReason=violateReason+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_Access_Control");
                                        }else if(Roles.FeatureRole.get("MSPOrg").roleName.equals(featureRole)){
                                            violateReason=violateReason+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_MSP");
                                        }else if(Roles.FeatureRole.get("SSHKey_Manage").roleName.equals(featureRole)){
                                            violateReason=violateReason+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_Key");
                                        }
                                        canUpdateRole=false;
                                        helpMsg=violateReason;
                                    }
                                }
                                Long aaaRoleId=RoleUtil.getMappedAAARoleId(ptrx_RoleId);
                                if(aaaRoleId==null){
                                    canUpdateRole=false;
                                    helpMsg=I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used");
                                }
                            }
			    if(!ClientUtil.isDemo && canUpdateRole){
				    rolesObject.put("action", "invokeMenuAction");
				    rolesObject.put("emberAction", "getUrlAndExecuteWithLoading");
				    rolesObject.put("cssClass", "roltype");
				    // Enabled user-role entries always show the role title as the tooltip,
				    // replacing any message set during the checks.
				    helpMsg=role.getValue()[0];
			    }
			    else{
				    rolesObject.put("cssClass", "roltype disable");
				    rolesObject.put("action", "");
				    rolesObject.put("emberAction", "");
			    }
			    rolesObject.put("url", url);
			    rolesObject.put("loadingComponentName", "changeRoles");
			    rolesObject.put("loadingText", I18NUserUtil.getMsg("java.RoleClientUtil.changeroles.Changing_Role"));
			    rolesObject.put("onMouseOverMethod", "Tip('"+PasstrixliteUtil.encodeJavaScript(helpMsg)+"',this);");
			    rolesObject.put("onMouseOutMethod", "UnTip(this);");
			    rolesArray.put(rolesObject);
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rolesArray;
	}
}
