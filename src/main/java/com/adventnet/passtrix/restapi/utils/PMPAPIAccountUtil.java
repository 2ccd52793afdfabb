/*
 * Handles the account operations of the REST API: sharing accounts with users or user groups (or
 * revoking that sharing), adding accounts to a resource and editing one account. Each entry point
 * reads a request JSONObject, runs a fixed sequence of checks and returns at the first one that
 * fails. Once the checks pass, the work goes to UserSharingUtil or PersistenceHandler. Most
 * outcomes, including validation errors, come back as JSON built by JSONOutputUtils with HTTP OK
 * and a numeric code; only the exception path in shareAccounts uses HTTP 500. Every method is
 * static and no state is shared between calls.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAPIAccountUtil
{
	/**
	 * Written to only by the exception handler in shareAccounts, at FINER level.
	 */
	private static Logger log = Logger.getLogger(PMPAPIAccountUtil.class.getName());

	/**
	 * Created lazily by getInstance. Since every method is static, the instance carries no state
	 * of its own.
	 */
	private static PMPAPIAccountUtil pmpapiAccountUtil = null;

	  /**
	   * Synchronized so that concurrent first calls cannot create two instances.
	   */
	  public static synchronized PMPAPIAccountUtil getInstance()
	  {
		    if (pmpapiAccountUtil == null) {
		      pmpapiAccountUtil = new PMPAPIAccountUtil();
		    }
		    return pmpapiAccountUtil;
		  }
	  
	    /**
		 * To share accounts with users or user groups, or to revoke the sharing.
		 */

    public static JSONObject shareAccounts(JSONObject requestParams) {
		// The checks run in a fixed order and each one returns at once. The first failing check
		// therefore fixes the error code: 44000, then 42003, then the remote-app codes, 40014 for
		// unknown ids, 44002 or 44003, the role result, 40016, and finally 40013 for a partial
		// bulk result.
		try {
			int clientType = requestParams.optInt("clientType");
		    String accessType = requestParams.optString("accessType");
		    long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
		    // The raw access type is normalised first, so the literal comparisons below see only
		    // the converted values: readonly, readwrite, remove (revoke) or remoteapp.
		    accessType = UserSharingUtil.convertAccessType(accessType);
		    boolean isRevoke = "remove".equalsIgnoreCase(accessType);
		    boolean isRemoteApp = "remoteapp".equalsIgnoreCase(accessType);
		    boolean isValidAccessType = MSPUtil
					.isValid(accessType)
					&& (accessType.equals("readonly") || accessType.equals("readwrite") || isRevoke || isRemoteApp);
			// Remote-app sharing passes only in the PAM edition; in any other edition it fails
			// with the same code as an unknown access type.
			if (!isValidAccessType || (isRemoteApp && !FeatureEditionMapper.isPAM())) {
				return JSONOutputUtils.setErrorStatus(
						I18NUserUtil.getMsg("java.api.resourceGroups.invalid_accessType"),
						44000, Response.Status.OK);
			}
			JSONArray accountIdsJsonArray = requestParams.optJSONArray("accountIds");
			if (accountIdsJsonArray == null || accountIdsJsonArray.isEmpty()) {
				return JSONOutputUtils.setErrorStatus(
						I18NUserUtil.getMsg("java.api.resourceGroups.resourceGroupId_isMandatory"),
						42003, Response.Status.OK);
			}
			// The ids are collected into a Set, so duplicates collapse; for example, [5,5] counts
			// as one account. This set's size is compared later against the ids confirmed by the
			// database.
			Set<String> validAccountIdsList = PMPAPIResourceGroupUtil.getValidIds(accountIdsJsonArray);
			String[] validAccountIdsArray = validAccountIdsList.toArray(new String[0]);

			String[] remoteAppIds = null;
			// Read in every case, but used only on the remote-app path, where it also restricts
			// which accounts count as valid.
			long resourceId = requestParams.optLong("resourceId");
			if (isRemoteApp) {
				JSONArray remoteAppIdsArray = requestParams.optJSONArray("remoteAppIds");
				// For remote-app access, the resource must exist and have remote apps associated
				// with it before the remote-app ids are examined at all.
				if (!ResourceUtils.isResourceExists(resourceId)
						|| !AMPConnector.ampAccess.isRemoteAppAssociated(resourceId)) {
					return JSONOutputUtils.setErrorStatus(
							I18NUserUtil.getMsg("java.api.remoteapps.getRemoteAppsAssociatedWithResource.invalidId_or_notAssociated"),
							42002, Response.Status.OK);
				}
				if (remoteAppIdsArray == null || remoteAppIdsArray.isEmpty()) {
					return JSONOutputUtils.setErrorStatus(I18NUserUtil
							.getMsg("java.api.resourceGroups.remoteAppIds_mandatory_remoteAppAccess"),
							42005, Response.Status.OK);
				}
				Set<String> remoteAppIdsList = PMPAPIResourceGroupUtil.getValidIds(remoteAppIdsArray);
				String[] remoteAppIdsStringArray = remoteAppIdsList.toArray(new String[0]);
				// Keeps only the requested remote-app ids that exist for this resource. If the
				// sizes differ, removeAll leaves just the unknown ids to report. For example, if
				// {1,2,3} is requested and {1,3} is valid, the error lists [2] with code 40014.
				Set<String> validExistingRemoteAppIdsSet = AMPConnector.ampAccess.getValidRemoteAppIds(remoteAppIdsStringArray, resourceId);
				remoteAppIds = validExistingRemoteAppIdsSet.toArray(new String[0]);
				if (remoteAppIdsList.size() != validExistingRemoteAppIdsSet.size()) {
					remoteAppIdsList.removeAll(validExistingRemoteAppIdsSet);
					String message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided", new String[] { "remoteAppIds", remoteAppIdsList.toString() });
					return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
				}
			}

			Set<String> validExistingAccountIdsSet;
			// With remote-app access, each account must belong to resourceId; otherwise any
			// existing account id is accepted.
			if (isRemoteApp) {
				validExistingAccountIdsSet = getValidAccountIds(validAccountIdsArray, resourceId);
			} else {
				validExistingAccountIdsSet = getValidAccountIds(validAccountIdsArray, null);
			}
			String[] validAccountIds = validExistingAccountIdsSet.toArray(new String[0]);
			// The same size-difference technique as for remote apps. The requested set is mutated
			// only on this path, which returns immediately.
			if (validAccountIdsList.size() != validExistingAccountIdsSet.size()) {
				validAccountIdsList.removeAll(validExistingAccountIdsSet);
				String message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided", new String[] { "accountIds", validAccountIdsList.toString() });
				return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
			}
		    JSONArray userGroupIdsJsonArray = requestParams.optJSONArray("userGroupIds");
		    JSONArray userIdsJsonArray = requestParams.optJSONArray("userIds");
		    // Exactly one of userIds and userGroupIds must be non-empty. Supplying both gives
		    // 44002 and supplying neither gives 44003, with the same message text.
		    boolean isUserShare = userIdsJsonArray != null && !userIdsJsonArray.isEmpty();
			boolean isUserGroupShare = userGroupIdsJsonArray != null && !userGroupIdsJsonArray.isEmpty();
			if (isUserShare && isUserGroupShare) {
				return JSONOutputUtils.setErrorStatus(
						I18NUserUtil.getMsg("java.api.resourceGroups.provide_userGroupId_or_userId"),
						44002, Response.Status.OK);
			} else if (!isUserShare && !isUserGroupShare) {
				return JSONOutputUtils.setErrorStatus(
						I18NUserUtil.getMsg("java.api.resourceGroups.provide_userGroupId_or_userId"),
						44003, Response.Status.OK);
			}
			String operationType;
			String filter;
			String[] validIds;
			if (isUserGroupShare) {
				// The caller needs the feature role for sharing with user groups. A failed role
				// check is returned unchanged, so its code and message come from RestAPIUtils.
				JSONObject result = RestAPIUtils.checkUserRoleForAPI(loggedInUserId,
						Roles.FeatureRole.get("UserAccount_Share_WithUserGroup").roleName);
				if (!result.optBoolean("status")) {
					return result;
				}
				// operationType and filter tell updateBulkShareAction whether validIds holds
				// user-group ids or user ids.
				operationType = "accountUserGroupShare";
				Set<String> validIdsList = PMPAPIResourceGroupUtil.getValidIds(userGroupIdsJsonArray);
				filter = "ALLUSERGROUPS";
				String[] validIdsArray = validIdsList.toArray(new String[0]);
				Set<String> validUserGroupIds = PMPAPIResourceGroupUtil.getValidUserGroupIds(validIdsArray);
				validIds = validUserGroupIds.toArray(new String[0]);
				if (validIdsList.size() != validUserGroupIds.size()) {
					validIdsList.removeAll(validUserGroupIds);
					String message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided", new String[] { "userGroupIds", validIdsList.toString() });
					return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
				}
			} else {
				// Sharing with individual users needs a separate feature role from group sharing.
				JSONObject result = RestAPIUtils.checkUserRoleForAPI(loggedInUserId,
						Roles.FeatureRole.get("UserAccount_Share_WithUser").roleName);
				if (!result.optBoolean("status")) {
					return result;
				}
				operationType = "accountUserShare";
			    Set<String> validIdsList = PMPAPIResourceGroupUtil.getValidIds(userIdsJsonArray);
				// The ids are strings, so the caller's numeric id is converted before the lookup.
				// Naming yourself among the targets is rejected with 40016 before the other ids
				// are checked.
				if (validIdsList.contains(String.valueOf(loggedInUserId))) {
					return JSONOutputUtils.setErrorStatus(
							I18NUserUtil.getMsg("java.api.accounts.self_is_not_allowed"),
							40016, Response.Status.OK);
				}
				filter = "ALLUSERS";
				String[] validIdsArray = validIdsList.toArray(new String[0]);
				Set<String> validUserIds = PMPAPIResourceGroupUtil.getValidUserIds(validIdsArray);
				validIds = validUserIds.toArray(new String[0]);
				if (validIdsList.size() != validUserIds.size()) {
					validIdsList.removeAll(validUserIds);
					String message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided", new String[] { "userIds", validIdsList.toString() });
					return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
				}
			}
			// Catches inputs where nothing valid survived filtering, even though each size
			// comparison above passed.
			if (validIds.length == 0 || validAccountIds.length == 0) {
				return JSONOutputUtils.setErrorStatus(
						I18NUserUtil.getMsg("java.api.accounts.invalid_id"),
						40014, Response.Status.OK);
			}
		    // Returns how many accounts the bulk action completed. This is compared with the
		    // number requested, which at this point equals the validated account count.
		    int numberOfAccountsSuccessful = UserSharingUtil.updateBulkShareAction(validAccountIds, filter,
					requestParams.optString("loggedInUserName"), loggedInUserId,
					requestParams.optString("IPADDRESS"), validIds, accessType, operationType, "false",
					Boolean.valueOf(true), remoteAppIds, clientType);
		    // Any shortfall, even a single account, produces error 40013 and no success message.
		    if (numberOfAccountsSuccessful < validAccountIdsList.size()) {
		    	return JSONOutputUtils
		    			.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.failed_reason",
		    			"account"), 40013,
		    			Response.Status.OK);
			}
		    String successMessage;
		    // The message depends only on revoke versus share; readonly, readwrite and remoteapp
		    // all use the share message.
		    if (isRevoke) {
		    	successMessage = I18NUserUtil.getMsg("java.api.resourceGroups.revoke_success");
			}
			else {
				successMessage = I18NUserUtil.getMsg("java.api.resourceGroups.share_success");
			}
			return JSONOutputUtils.setSuccessStatus(successMessage, 20001,
					Response.Status.OK);
		} catch (Exception exception) {
			// Any exception raised by the lookups or the bulk action ends here as code 50000 with
			// HTTP 500.
			log.log(Level.FINER, "Exception occurred in sharing resource groups: ", exception);
			return JSONOutputUtils.setErrorStatus(PMPAPIConstants.SHARE_ACCOUNT_FAILURE_MESSAGE,
					50000, Response.Status.INTERNAL_SERVER_ERROR);
		}
	}
	

  /**
   * Looks up which of the given account ids exist in Ptrx_Account, narrowed to one resource when
   * resourceId is non-null. Ids are returned as strings so the caller can compare and removeAll
   * them against its request sets. No matches gives an empty set, not null.
   */
  public static Set<String> getValidAccountIds(String[] validAccountIdsArray, Long resourceId) throws DataAccessException {
	  Set<String> validAccountIds = new HashSet<>();
	  SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_Account"));
	  selQuery.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
	  Criteria crit = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), 
	    validAccountIdsArray, 8);
	  if (resourceId != null) {
		  // Adds the RESOURCEID condition so that an account on another resource is left out of
		  // the result and later reported as invalid.
		  crit = crit.and(new Criteria(new Column("Ptrx_Account", "RESOURCEID"), 
			    resourceId, 0));
		  }
	  selQuery.setCriteria(crit);
	  DataObject dObj = PersistenceHandler.persistence.get(selQuery);
	  // When no row matches, the table may be absent from the DataObject, so it is checked before
	  // the rows are read.
	  if (dObj.containsTable("Ptrx_Account")) {
		  Iterator<Row> itr = dObj.getRows("Ptrx_Account");
		  while (itr.hasNext()) {
			  Row row = itr.next();
			  // The long is converted to its decimal string so that equals works against the
			  // string ids taken from the request.
			  validAccountIds.add(String.valueOf(row.getLong("ACCOUNTID")));
		  }
	  } 
	  return validAccountIds;
  }
  
  /**
   * The checks run in order: the resource exists (42002), the caller has complete access to it
   * (40003), its OS type is not Kubernetes (40025), and it is not a key, file or license store
   * (40025). The request is then parsed into PMPAPIAddAccountData, and a failed parse returns that
   * object's message with code 40000.
   */
  public static JSONObject addAaccountAPIAction(JSONObject requestParams, HttpServletRequest request) throws Exception {
	    // optLong yields 0 when resourceId is missing, and 0 is what the existence check then
	    // receives.
	    Long resourceId = Long.valueOf(requestParams.optLong("resourceId"));
	    if (!ResourceUtils.isResourceExists(resourceId)) {
			return JSONOutputUtils.setErrorStatus(PMPAPIConstants.RESOURCENOTFOUND_MESSAGE,
					42002, Response.Status.OK);
	    }
	    Long userId = Long.valueOf(requestParams.optLong("LOGGEDINUSERID"));
	    boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "complete", resourceId);
	    if (!isResourceAccessible) {
	      return JSONOutputUtils.setErrorStatus(
						I18NUserUtil.getMsg("java.PMPAPIConstants.Account_Addition_Failed") + " - "
								+ I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found"),
						40003, Response.Status.OK);
	    }
	    String osType = PersistenceHandler.getOSType(resourceId);
	    // Compared case-insensitively against a constant, so a null osType falls through to the
	    // next test.
	    if ("Kubernetes".equalsIgnoreCase(osType)) {
			return JSONOutputUtils
					.setErrorStatus(
							I18NUserUtil.getMsg("java.PMPAPIConstants.Account_Addition_Failed") + " - "
									+ I18NUserUtil.getMsg(
											"java.admin.Integrations.Container_Platforms.Kubernetes_NO_API_Account"),
									40025, Response.Status.OK);
	    }
	    // The store types are compared exactly, which is why the null check has to come first.
	    if ((osType != null) && ((osType.equals("Key Store")) || (osType.equals("File Store")) || (osType.equals("License Store")))) {
		      return JSONOutputUtils
						.setErrorStatus(
								I18NUserUtil.getMsg("java.PMPAPIConstants.Account_Addition_Failed") + " - "
										+ I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Not_Permitted__Resource"),
								40025, Response.Status.OK);
	    }
	    PMPAPIAddAccountData addAccountData = new PMPAPIAddAccountData(requestParams, request);
	    if (addAccountData.status) {
	      // loggedInUserName and ipAddress are read with getString, so a missing key throws out of
	      // this method. Note that the key here is ipAddress, whereas shareAccounts and
	      // editAccountAPIAction read IPADDRESS.
	      String message = PersistenceHandler.addAccounts(resourceId.toString(), addAccountData.resourceName, addAccountData.pviewStatus, addAccountData.userLists, 
	        addAccountData.password, addAccountData.accPolicy, addAccountData.notes, addAccountData.defaultDB, addAccountData.domain, 
	        requestParams.getString("loggedInUserName"), requestParams.getString("ipAddress"), addAccountData.udfHash, addAccountData.accountRestartServiceMap, 
	        addAccountData.localAccountResetMap, addAccountData.accountResGrpMap, addAccountData.userAccVsCLOptions, null, addAccountData.ldapDn, addAccountData.accFileHash, 
	        addAccountData.recordRDPMap, addAccountData.oldrecordRDPMap, addAccountData.recordCLIMap, addAccountData.oldrecordCLIMap, addAccountData.accountRestartAppPoolMap, 
	  	    addAccountData.isRestApi, addAccountData.accountResetServiceMap, addAccountData.accountResetAppPoolMap, addAccountData.accountResetSchTaskMap, 
			addAccountData.acccountResetIisWebconfMap, addAccountData.customFields, addAccountData.dormantAccount,addAccountData.clientID, addAccountData.totpDetailsArr, addAccountData.webSessionRecordingMap, addAccountData.gatewaySessionRecordingMap,
			addAccountData.sap_user_type_map);
	      // message is the JSON text returned by addAccounts; the per-account compliance results
	      // are merged into it.
	      return constructOutputForAddAccount(message, addAccountData.complianceMap);
	    }
		return JSONOutputUtils.setErrorStatus(addAccountData.message, 40000,
				Response.Status.OK);
	  }
  
  /**
   * Parses message as a JSON object and, for each complianceMap entry, appends {"STATUS": value}
   * under that key; org.json append wraps the value in an array when the key is new. The object is
   * then placed in a one-element array. For example, the entry acc1→"ok" adds
   * "acc1":[{"STATUS":"ok"}].
   */
  private static JSONObject constructOutputForAddAccount(String message, HashMap complianceMap) throws Exception {
		JSONObject outJsonObj = new JSONObject(message);
		JSONArray jsonArray = new JSONArray();
		Set kSet = complianceMap.keySet();
		Iterator iterator = kSet.iterator();
		String keyVal = null;
		String mapKey = null;
		JSONObject compStatObj = null;
		while (iterator.hasNext()) {
			mapKey = (String) iterator.next();
			keyVal = (String) complianceMap.get(mapKey);
			compStatObj = new JSONObject();
			compStatObj.put("STATUS", keyVal);
			outJsonObj.append(mapKey, compStatObj);
		}
		jsonArray.put(outJsonObj);
		boolean finalStatus = false;
		if (message != null) {
			// Success is decided by matching text in the raw message. Only a message containing
			// the exact quoted phrase counts as added; any other wording takes the failure branch.
			finalStatus = message.contains(":\"Account added successfully\"");
		}
		if (finalStatus) {
			return JSONOutputUtils.setSuccessStatus(
					I18NUserUtil.getMsg("java.PMPAPIConstants.Accounts_Added_Success"),
					20000, Response.Status.OK, jsonArray);
		} else {
			// Both branches use code 20000 and carry the same data array; only the status and
			// message tell them apart.
			return JSONOutputUtils.setErrorStatus(
					I18NUserUtil.getMsg("java.PMPAPIConstants.Account_Addition_Failed"),
					20000, Response.Status.OK, jsonArray);
		}
	}
  
	/**
	 * The checks run in order: the account belongs to the resource (40026), the caller has
	 * complete access to the account (40003, audited), the OS type is not Kubernetes (40025), the
	 * owner checks pass, and the new name does not clash (40027, audited). After that come the
	 * request parse, SAP user-type handling, the update itself, then command-set linking and an
	 * audit entry.
	 */
	public static JSONObject editAccountAPIAction(JSONObject requestParams, HttpServletRequest request) throws Exception {
		Long resourceId = Long.valueOf(requestParams.optLong("resourceId"));
		Long accountId = Long.valueOf(requestParams.optLong("ACCOUNTID"));
		Long loggedInUserId = Long.valueOf(requestParams.optLong("LOGGEDINUSERID"));
		String loggedInUserName = requestParams.optString("loggedInUserName");
		String ipAddress = requestParams.optString("IPADDRESS");
		String osType = PersistenceHandler.getOSType(resourceId);
		MSPUtil.getAuditTableName();
		int client = PMPAPIUtil.getClientType(request);
		// The client type combines the request's client with its requestFrom header, and it is
		// passed to several of the error outputs below.
		int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
		ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resourceId);
		// When getResAccountIds returns null, this membership check is skipped and access control
		// below is the next gate.
		if ((resAccountIds != null) && (!resAccountIds.contains(accountId))) {
			 return JSONOutputUtils.setErrorStatus(PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, 40026, Response.Status.OK);
		}
		boolean isAccountAccessible = AuthorizationUtil.isAccountAccessible(loggedInUserId, "complete", accountId);
		if (!isAccountAccessible) {
			// A denied request is written to the user audit before the error is returned.
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loggedInUserName, ipAddress,
					AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			return JSONOutputUtils.setErrorStatus(PMPAPIConstants.USER_NOT_PERMITTED
					+ " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"),
					40003, Response.Status.OK, clientType);
		}
		if ("Kubernetes".equalsIgnoreCase(osType)) {
			 return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed") + " - "
					+ I18NUserUtil.getMsg("java.admin.Integrations.Container_Platforms.Kubernetes_NO_API_Edit_Account"),
							40025, Response.Status.OK);
		}
		// Returns either {"status":true} or a ready-made error object, which is passed back
		// unchanged.
		JSONObject ownerNameCheck = ownerNameCheck(requestParams, clientType);
		if (!ownerNameCheck.optBoolean("status")) {
			return ownerNameCheck;
		}
		// Read with getString, so ACCOUNTNAME is mandatory here and a missing key throws.
		String accountName = requestParams.getString("ACCOUNTNAME");
		boolean isAccount = PersistenceHandler.getAccountStatus(PersistenceHandler.getResourceName(resourceId), accountName);
		// The rename is refused only when the id looked up for the new name differs from this
		// account's id. Keeping the current name therefore passes: if account 12 keeps a name that
		// resolves to 12, it is allowed.
		if ((accountName != null) && (!"".equals(accountName.trim())) && (!isAccount) && (!PersistenceHandler.getAccountId(resourceId, accountName).equals(accountId))) {
			PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(resourceId), PMPUtils.getAccountName(accountId), loggedInUserName,
					ipAddress, AuditConstants.accountModificationFailed,
					I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed") + " - "
							+ I18NUserUtil.getMsg("java.PMPAPIUtils.User_account___accountName", accountName));
			return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed")
					+ " - "
					+ I18NUserUtil.getMsg("java.PMPAPIUtils.User_account___accountName",
							accountName), 40027,
					Response.Status.OK, clientType);
		}
		// Parses the edit fields. When parsing fails, its prepared error object is returned at the
		// end of the method.
		PMPAPIEditAccountData editAccountData = new PMPAPIEditAccountData(requestParams, request);
		if (editAccountData.status) {
			String systemName;
			// SAP handling applies only to resources whose sync type is sap. A valid SAP_USER_TYPE
			// must be exactly one of A, B, C, S or L, matched case-sensitively and in full, so "a"
			// or "AB" is rejected with 40000.
			if ("sap".equalsIgnoreCase(PersistenceHandler.getSyncType(resourceId))) {
				if (requestParams.has("SAP_USER_TYPE") && MSPUtil.isValid(requestParams.get("SAP_USER_TYPE")) &&
						 !requestParams.getString("SAP_USER_TYPE").matches("^(A|B|C|S|L)$")) {
					return JSONOutputUtils
							.setErrorStatus(
									I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed") + " - "
											+ I18NUserUtil.getMsg("java.addresource.sapresource.sap_user_type_invalid"),
									40000, Response.Status.OK,
									clientType);
				}
				// Saved whenever the key is present, including values the format test skipped
				// because isValid returned false. It is also saved before updateAccount runs, so
				// it stays saved even if the update later fails.
				if (requestParams.has("SAP_USER_TYPE")) {
					SAPDBUtils.saveSapAccountDetails(accountId, requestParams.getString("SAP_USER_TYPE"), null);
				}
			}
			String message = PersistenceHandler.updateAccount(accountId, editAccountData.accountName, editAccountData.accPasswordPolicy,
					editAccountData.description, editAccountData.domain, editAccountData.defaultDb, editAccountData.udfHash, ipAddress,
					loggedInUserName, editAccountData.resourceName, editAccountData.accountResGrpMap, editAccountData.accountRestartServiceMap,
					editAccountData.userAccVsCLOptions, editAccountData.localAccountResetMap, editAccountData.ldapDn, editAccountData.accFileHash,
					editAccountData.recordRDPMap, editAccountData.recordCLIMap, editAccountData.accountRestartAppPoolMap,
					editAccountData.accountResetServiceMap, editAccountData.accountResetAppPoolMap, editAccountData.accountResetSchTaskMap,
					editAccountData.acccountResetIisWebconfMap, editAccountData.dormantAccount, editAccountData.clientId,
					editAccountData.totpDetails, editAccountData.webSessionRecording, editAccountData.gatewaySessionRecording);
			// updateAccount signals success with the text Success, in any case; any other text is
			// the failure reason and is both audited and returned.
			if ("Success".equalsIgnoreCase(message)) {
				// A command-set id of 0 means none is linked. The account is attached to the
				// command set only after a successful update.
				if (editAccountData.commandSetId.longValue() != 0L) {
					CLICommandsUtil.editAccountForCmdSet(new Long[] { accountId }, resourceId,
							editAccountData.commandSetId);
				}
				systemName = I18NUserUtil.getMsg("java.EditAccount.Account__sysName_modified_successfuly",
						editAccountData.accountName);
				PersistenceHandler.resourceAudit(editAccountData.resourceName, editAccountData.accountName, loggedInUserName,
						ipAddress, AuditConstants.accountModified, systemName);
				return JSONOutputUtils.setSuccessStatus(systemName, 20000,
						Response.Status.OK);
			}
			// A failed update is audited with the returned message, which is then sent back with
			// code 40000.
			PersistenceHandler.resourceAudit(editAccountData.resourceName, editAccountData.accountName, loggedInUserName, ipAddress,
					AuditConstants.accountModificationFailed, message, clientType);
			return JSONOutputUtils.setErrorStatus(message, 40000, Response.Status.OK);
		}
		return editAccountData.error;
	}

	/**
	 * A request without OWNERNAME passes at once. Otherwise, in order, the owner name must not be
	 * blank (40026), and the caller must be allowed to act for other users both by the system
	 * property and by their REST API settings (40003, audited). The owner must then exist with a
	 * non-zero id (40026) and hold the Resource_Add feature role (40025).
	 */
	private static JSONObject ownerNameCheck(JSONObject requestParams, int clientType) throws Exception {
		JSONObject result = new JSONObject();
		if (!requestParams.has("OWNERNAME")) {
			return result.put("status", true);
		}
		String ownerName = requestParams.getString("OWNERNAME");
		Long loggedInUserId = Long.valueOf(requestParams.optLong("LOGGEDINUSERID"));
		String loggedInUserName = requestParams.optString("loggedInUserName");
		String ipAddress = requestParams.optString("IPADDRESS");
		if ("".equals(ownerName.trim())) {
			return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed") + " - "
					+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists", ownerName),
					40026, Response.Status.OK);
		}
		if ((ownerName != null) && (!"".equals(ownerName.trim()))) {
			// Only the exact string "true" enables this; a missing property or any other value
			// counts as off.
			boolean isEditResAllowedBasedOnSetting = "true".equals(PasstrixliteUtil
					.getSystemProperty("allow.editresourceforotheruser"));
			HashMap restApiDetail = UserUtil.getRestAPIDetailsOfUser(loggedInUserId);
			// getOrDefault treats a missing ALLOWADDRESFOROTHERUSERS entry as not allowed. Both
			// this flag and the system setting must be true.
			if (!((Boolean) restApiDetail.getOrDefault("ALLOWADDRESFOROTHERUSERS", Boolean.valueOf(false)))
					.booleanValue() || !isEditResAllowedBasedOnSetting) {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
						loggedInUserName, ipAddress, AuditConstants.accessForbidden,
						I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
				return JSONOutputUtils.setErrorStatus(PMPAPIConstants.USER_NOT_PERMITTED
						+ " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"),
						40003, Response.Status.OK, clientType);
			}
			Long ownerId = PersistenceHandler.getUserId(ownerName);
			// A lookup result of either null or 0 is treated as "no such user".
			if ((ownerId == null) || (ownerId.equals(Long.valueOf(0L)))) {
				return JSONOutputUtils.setErrorStatus(
						I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed") + " - "
								+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists",
										ownerName), 40026,
						Response.Status.OK);
			}
			if (!PMPUserUtil.isUserWithFeatureRole(ownerId, Roles.FeatureRole.get("Resource_Add").roleName)) {
				return JSONOutputUtils.setErrorStatus(
						I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed") + " - "
								+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists_Action",
										ownerName), 40025,
						Response.Status.OK);
			}
		}
		// Reached once every owner check has passed; the caller tests only the status field.
		return result.put("status", true);
	}
}
