package com.adventnet.passtrix.restapi;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIResourceUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Handles sharing of whole resources and of single accounts. The {outputformat} segment is
 * compared to "json" only; several error responses below pass true for the format regardless of
 * it.
 */
@Path("/{outputformat}/v1/resources")
public class Resources
{

	/**
	 * Injected per request by JAX-RS. It supplies the caller's host and the LOGGEDINUSERID
	 * attribute.
	 */
	@Context
	HttpServletRequest request;

	@PUT //No I18N
	@Path("/{resourceid}/accounts/{accountid}/share") //No I18N
	@Consumes("application/x-www-form-urlencoded") //No I18N
	public String shareAccount(
			@PathParam("outputformat") String outputFormat, //NO i18N
			@PathParam("resourceid") Long resId,
			@PathParam("accountid") Long accId,
			@FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception //No I18N
	{
		String operationName = "SHARE ACCOUNT"; //No I18N
		Properties detailsProp = new Properties();
		Element inputXML = null;
		JSONObject jsonObj = null;
		String user = null;
		String usergroup = null;
		String message = "";
		String ownerName = "";
		String ipAddress = ClientUtil.getRemoteHost(request);
		// LOGGEDINUSERID must already be set on the request as a numeric string. Otherwise
		// parseLong throws and the exception leaves the method.
		Long ownerId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		ownerName = PMPUtils.getUserName(ownerId);
		boolean isUserShare = false;
		boolean isUserGroupShare = false;
		boolean isJson = false;
		boolean isValidAccessType = false;
		boolean isSlave = ClientUtil.isSlave();
		boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();

		// Runs before any input is read, so nothing is parsed or changed on a slave or MSSQL slave
		// server.
		if (isSlave || isMSSQLSlave) {
			return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
		}
		if(inputData != null)
		{
			// The XSS check sees the raw input before it is parsed as JSON. Any exception from the
			// check or from parsing gives the same input-format error.
			try
			{
				//XSS validation
				boolean isXssInput = PMPAPIUtil.getInstance().validateXSSInput(inputData, ownerName, ipAddress);
				if(isXssInput)
				{
					return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
				}
				jsonObj = new JSONObject(inputData.trim());
			} 
			catch (Exception ex) 
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
			}
		}
		// Reached when INPUT_DATA was absent from the form.
		if(jsonObj == null)
		{
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
		}
		if(jsonObj != null || inputXML != null)
		{
			// The fields below are read from the "Details" object of the input.
			detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details"); //No I18N
		}
		if("json".equals(outputFormat.trim()))
		{
			isJson = true;
		}
		String accessType = detailsProp.getProperty("ACCESSTYPE").toLowerCase();
		// The checks below compare against "readonly", "readwrite" and "remove". The converted
		// value must use those spellings to pass.
		accessType = UserSharingUtil.convertAccessType(accessType);
		user = detailsProp.getProperty("USERID");
		usergroup = detailsProp.getProperty("USERGROUPID");
		// An ID that is blank or only whitespace counts as not given.
		isUserShare = user != null && !"".equals(user.trim());
		isUserGroupShare = usergroup != null && !"".equals(usergroup.trim());
		// Revoke uses the same update path as a grant. It only changes which failure message is
		// returned.
		boolean isRevoke = "remove".equalsIgnoreCase(accessType);
		// Account sharing accepts readonly, readwrite or remove. "complete" is accepted only by
		// shareResource.
		isValidAccessType = !"".equals(accessType) && 
				(accessType.equals("readonly") || 
						accessType.equals("readwrite") ||isRevoke);
		boolean isNotifyUponShare = PMPUtils.isSettingEnabled("NOTIFYUPONSHARE");
		if(!isValidAccessType)
		{
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.InvalidAccessType"), false); 
		}
		// Exactly one of USERID or USERGROUPID must be given. This is checked after the access
		// type, so a bad access type is reported first.
		if (!isUserShare && !isUserGroupShare) 
		{
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.Share_UserIdOrUserGroupId"), false); 

		}
		if (isUserShare && isUserGroupShare) 
		{
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.Share_EitherUserIdOrUserGroupId"), false); 

		}
		String auditTableName = MSPUtil.getAuditTableName();
		ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
		// An account not listed under the given resource gets the not-found response. This happens
		// before any permission check or audit entry.
		if(resAccountIds != null && !resAccountIds.contains(accId))
		{
			return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		else
		{
			// The feature role needed depends on the kind of recipient. The caller also needs
			// "complete" access to the account itself.
			String role = (isUserShare) ? "UserAccount_Share_WithUser" : "UserAccount_Share_WithUserGroup"; //No I18N
			role = Roles.FeatureRole.get(role).roleName;
			if (!PMPUserUtil.isUserWithFeatureRole(ownerId, role)||!AuthorizationUtil.isAccountAccessible(ownerId, "complete", accId)) //No I18N
			{
				// A refusal is written to the audit table with the resource and account names. The
				// caller only gets the generic not-permitted response.
				message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{ownerName}) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") +" : "+I18NUtil.getMsg("java.role.language.category.SHARE_ACCOUNTS"); //No I18N
				String accountName = PMPUtils.getAccountName(accId);
				String resourceName = PersistenceHandler.getResourceName(resId);
				PersistenceHandler.resourceAudit(resourceName, accountName, ownerName, ipAddress, AuditConstants.accessForbidden, message, null, null, auditTableName, 3); 
				return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
			}
			else
			{
				// Sharing across organisations is refused. The recipient's org is compared with
				// the caller's org.
				Long ownerOrgId = MSPUtil.getOrgIdForGivenId(ownerId);
				if(isUserShare)
				{
					try
					{
						// A non-numeric USERID throws here and is reported through the
						// share-failure message in the catch below.
						Long userId = Long.parseLong(user);
						Long userOrgId = MSPUtil.getOrgIdForGivenId(userId);
						String[] userIds = new String[1];
						userIds[0] = user;
						Long resourceOwnerId = PMPUtils.getResourceOwnerId(resId);
						if(!(ownerOrgId.equals(userOrgId)))
						{
							message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_Other_Org");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, false);
						}
						else if(userId.equals(resourceOwnerId))
						{
							message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_owner");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, false);
						}
						else
						{
							// The result of the update becomes the success message text.
							message = UserSharingUtil.updateShareAction(accId.toString(), "ALLUSERS", ownerName, ownerId, ipAddress, userIds, accessType, "accountUserShare", String.valueOf(isNotifyUponShare), false); //No I18N
							JSONObject resultObject = new JSONObject();
							// The access type in the response is read back from storage after the
							// update, so it shows the stored state rather than the requested one.
							String givenAccessType = PersistenceHandler.getAccessType(userId, accId, "accountUserShare"); //No I18N
							resultObject.put("accessType", PMPAPIResourceUtil.convertAccessType(givenAccessType));
							JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", message); //No I18N
							resultObj.put("Details", resultObject); //No I18N	
							PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
							return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
						}
					}
					catch (Exception ex) 
					{
						// Any exception in this branch ends in a failure response, never a thrown
						// error. Revokes get their own message.
						message = isRevoke?PMPAPIConstants.REVOKE_FAILURE_MESSAGE:PMPAPIConstants.USER_ACCOUNT_SHARE_FAILURE;
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
				}
				else if(isUserGroupShare)
				{
					try
					{
						// A non-numeric USERGROUPID throws here and ends in the group
						// share-failure message.
						Long userGroupId = Long.parseLong(usergroup);
						Long userGrpOrgId = MSPUtil.getOrgIdForGivenId(userGroupId);
						String[] userGroupIds = new String[1];
						userGroupIds[0] = usergroup;
						if(!(ownerOrgId.equals(userGrpOrgId)))
						{
							message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_Other_Org");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, false);
						}
						else
						{
							message = UserSharingUtil.updateShareAction(accId.toString(), "ALLUSERS", ownerName, ownerId, ipAddress,userGroupIds, accessType, "accountUserGroupShare", String.valueOf(isNotifyUponShare),false); //No I18N

							JSONObject resultObject = new JSONObject();
							String givenAccessType = PersistenceHandler.getAccessType(userGroupId, accId, "accountUserGroupShare"); //No I18N
							resultObject.put("accessType", PMPAPIResourceUtil.convertAccessType(givenAccessType));
							JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", message); //No I18N
							resultObj.put("Details", resultObject); //No I18N
							PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
							return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
						}	
					}
					catch (Exception ex) 
					{
						message = isRevoke?PMPAPIConstants.REVOKE_FAILURE_MESSAGE:PMPAPIConstants.USERGROUP_ACCOUNT_SHARE_FAILURE;
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
				}else
				{
					return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
				}
			}
		}
		
	}	

	/**
	 * Same flow as shareAccount, but at resource level. The resource must exist, the caller needs
	 * "complete" access to the resource, and "complete" is allowed as an access type.
	 */
	@PUT //No I18N
	@Path("/{resourceid}/share") //No I18N
	@Consumes("application/x-www-form-urlencoded") //No I18N
	public String shareResource(
			@PathParam("outputformat") String outputFormat, //NO I18N
			@PathParam("resourceid") Long resId,
			@FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception
			{
			String operationName = "SHARE RESOURCE"; //No I18N
			Properties detailsProp = new Properties();
			Element inputXML = null;
			JSONObject jsonObj = null;
			String user = null;
			String usergroup = null;
			String message = "";
			String ownerName = "";
			String ipAddress = ClientUtil.getRemoteHost(request);
			boolean status = false;
			boolean isUserShare = false;
			boolean isUserGroupShare = false;
			boolean isValidAccessType = false;
			Long ownerId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
			ownerName = PMPUtils.getUserName(ownerId);
			boolean isJson = false;
			boolean isSlave = ClientUtil.isSlave();
			boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();

			if (isSlave || isMSSQLSlave) {
				return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
			}
			if(inputData != null)
			{
				try
				{
					//XSS validation
					boolean isXssInput = PMPAPIUtil.getInstance().validateXSSInput(inputData, ownerName, ipAddress);
					if(isXssInput)
					{
						return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
					}
					jsonObj = new JSONObject(inputData.trim());
				} 
				catch (Exception ex) 
				{
					return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
				}
			}
			if(jsonObj == null)
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
			}
			if(jsonObj != null || inputXML != null)
			{
				detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details"); //No I18N
			}
			if("json".equals(outputFormat.trim()))
			{
				isJson = true;
			}
			String accessType = detailsProp.getProperty("ACCESSTYPE").toLowerCase();
			accessType = UserSharingUtil.convertAccessType(accessType);
			user = detailsProp.getProperty("USERID");
			usergroup = detailsProp.getProperty("USERGROUPID");
			isUserShare = user != null && !"".equals(user.trim());
			isUserGroupShare = usergroup != null && !"".equals(usergroup.trim());
			boolean isRevoke = "remove".equalsIgnoreCase(accessType);
			boolean isNotifyUponShare = PMPUtils.isSettingEnabled("NOTIFYUPONSHARE");
			// "complete" is valid only here, and it adds a role check on the recipient further
			// down.
			isValidAccessType = !"".equals(accessType) && 
					(accessType.equals("readonly") || 
							accessType.equals("readwrite") || 
							accessType.equals("complete") || isRevoke);
			message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
			if(!isValidAccessType)
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.InvalidAccessType"), false); 
			}
			if (!isUserShare && !isUserGroupShare) 
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.Share_UserIdOrUserGroupId"), false); 

			}
			if (isUserShare && isUserGroupShare) 
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.Share_EitherUserIdOrUserGroupId"), false); 

			}
			String auditTableName = MSPUtil.getAuditTableName();
			String resourceName = PersistenceHandler.getResourceName(resId);
			// A resource with no name, or an empty one, is treated as not found.
			if(resourceName == null || "".equals(resourceName))
			{
				return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
			}
			else
			{
				String role = (isUserShare) ? "Resource_Share_WithUser" : "Resource_Share_WithUserGroup"; //No I18N
				role = Roles.FeatureRole.get(role).roleName;
				// The role name checked here is reused below for the recipient when "complete" is
				// requested.
				if (!PMPUserUtil.isUserWithFeatureRole(ownerId, role)||!AuthorizationUtil.isResourceAccessible(ownerId, "complete", resId)) //No I18N
				{
					// The refusal is audited with the resource name only, since no account is
					// involved.
					message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{ownerName}) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") +" : "+I18NUtil.getMsg("java.role.language.category.SHARE_RESOURCES"); //No I18N
					PersistenceHandler.resourceAudit(resourceName, null, ownerName, ipAddress, AuditConstants.accessForbidden, message, null, null, auditTableName,3); 
					return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
				}
				else
				{
					Long ownerOrgId = MSPUtil.getOrgIdForGivenId(ownerId);
					if(isUserShare)
					{
						try
						{
							// The owner is looked up before USERID is parsed. Either failure lands
							// in the catch below.
							Long resourceOwnerId = PMPUtils.getResourceOwnerId(resId);
							Long userId = Long.parseLong(user);
							Long userOrgId = MSPUtil.getOrgIdForGivenId(userId);
							String[] userIds = new String[1];
							userIds[0] = user;
							status = true;
							if(!(ownerOrgId.equals(userOrgId)))
							{
								status = false;
								message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_Other_Org");
								return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, status);
							}
							else if(userId.equals(resourceOwnerId))
							{
								status = false;
								message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_owner");
								return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, status);
							}
							else
							{
								// Granting "complete" to a user requires the recipient to hold the
								// same share feature role and the "Resource" feature role. Other
								// access types skip this check.
								boolean isSharedUserValid = accessType.equals("complete")?PMPUserUtil.isUserWithFeatureRole(userId, role) && PMPUserUtil.isUserWithFeatureRole(userId, "Resource"):true;//Check for Resource User Role 
								if(isSharedUserValid)
								{
								    message = UserSharingUtil.updateShareAction(resId.toString(), "ALLUSERS", ownerName, ownerId, ipAddress, userIds, accessType, "resourceUserShare", String.valueOf(isNotifyUponShare), false); //No I18N
									JSONObject resultObject = new JSONObject();
									String givenAccessType = PersistenceHandler.getAccessType(userId, resId, "resourceUserShare"); //No I18N
									resultObject.put("accessType", PMPAPIResourceUtil.convertAccessType(givenAccessType));
									JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", message); //No I18N
									resultObj.put("Details", resultObject); //No I18N
									PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
									return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
								}else 
								{
									status = false;
									// A recipient who fails the role check gets a failure
									// response, and no share is written.
									message= I18NUtil.getMsg("java.PMPAPI.Share_Recepient_Not_Valid");
									return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, status);
								}
							}
						}catch (Exception ex) 
						{
							message = isRevoke?PMPAPIConstants.REVOKE_FAILURE_MESSAGE:PMPAPIConstants.USER_RESOURCE_SHARE_FAILURE;
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}
					else if(isUserGroupShare)
					{
						try
						{
							Long userGroupId = Long.parseLong(usergroup);
							Long userGrpOrgId = MSPUtil.getOrgIdForGivenId(userGroupId);
							String[] userGroupIds = new String[1];
							userGroupIds[0] = usergroup;
							if(!(ownerOrgId.equals(userGrpOrgId)))
							{
								message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_Other_Org");
								return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, false);
							}
							else
							{
								// Group shares have no owner check or recipient role check. This
								// holds even for "complete".
								message = UserSharingUtil.updateShareAction(resId.toString(), "ALLUSERS", ownerName, ownerId, ipAddress, userGroupIds, accessType, "resourceUserGroupShare", String.valueOf(isNotifyUponShare), false); //No I18N
								JSONObject resultObject = new JSONObject();
								String givenAccessType = PersistenceHandler.getAccessType(userGroupId, resId, "resourceUserGroupShare"); //No I18N
								resultObject.put("accessType", PMPAPIResourceUtil.convertAccessType(givenAccessType));
								JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", message); //No I18N
								resultObj.put("Details", resultObject); //No I18N
								PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
								return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
							}	
						}
						catch (Exception ex) 
						{
							// Any exception in this branch ends in a failure response. Revokes get
							// their own message.
							message = isRevoke?PMPAPIConstants.REVOKE_FAILURE_MESSAGE:PMPAPIConstants.USERGROUP_RESOURCE_SHARE_FAILURE;
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}else
					{
						return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
					}
				}
			}
			}

	
}
