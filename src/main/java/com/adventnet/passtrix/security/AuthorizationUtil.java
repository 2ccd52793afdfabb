/*
 * Answers authorization questions for the logged-in user and reads back results of earlier
 * authorization steps that were stored on the servlet request. Resource, account and
 * resource-group checks grant a super admin every id up front and otherwise hand off to AuthUtil;
 * each returns a map of AUTHORIZED and UNAUTHORIZED id arrays. Helpdesk and access-control lookups
 * read a nested map from a request attribute, choose the first entity kind present in a fixed
 * order, and look up the caller's id in it. Parameter getters return request attributes instead of
 * raw parameters for names listed in the AUTHORIZED_PARAMS set. Account-level access-control
 * checks map account ids to password ids through a Ptrx_Account query and back again.
 */
package com.adventnet.passtrix.security;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class AuthorizationUtil
{

	/**
	 * Holds the string keys shared by the authorization code: request attribute names, keys inside
	 * stored result maps, and markers such as SUPERADMIN or NOTSUPPORTED. The public name field
	 * holds that string, which can differ from the enum's own name(): NOT_SUPPORTED.name is
	 * "NOTSUPPORTED" while NOT_SUPPORTED.name() returns "NOT_SUPPORTED", so comparisons in this
	 * class always use the field.
	 */
	public static enum EntityName {

		RESOURCE_ID("resource-id"), ACCOUNT_ID("account-id"), PASSWORD_ID("password-id"), AGENT_ID("agent-id"), PASSWORD_HISTORY_ID("password-history-id"), RESOURCE_GROUP_ID("resource-group-id"), ORGANIZATION_ID("organization-id"), USER_ID("user-id"), USER_GROUP_ID("user-group-id"),

		RESOURCE_NAME("resource-name"), ACCOUNT_NAME("account-name"), RESOURCE_GROUP_NAME("resource-group-name"), ORGANIZATION_NAME("organization-name"), USER_NAME("user-name"), USER_GROUP_NAME("user-group-name"), CERTIFICATE_ID("certificate_id"),CERTIFICATE_VERSION_ID("certificate_version_id"),
		CONNECTION_GROUP_ID("connection-group-id"), 
		ACTION_TYPE("action-type"),
		VIEW_TYPE("view-type"), 
		ASSETS_UNDER_INSPEECTION("assets-under-inspection"),
		CHECKS_TO_INCLUDE("checks-to-include"),
		CHECKS_TO_EXCLUDE("checks-to-exclude"),
		ACCESS_PERMISSION_LEVEL("access-permission-level"),
		URL_OBJECTIVE("url-objective"),
		ORG_ACCESS_CHECK("org-access-check"),
		NULLABLE("nullable"),

		/**
		 * These upper-case values are compared against the keys of the stored helpdesk and
		 * access-control maps; SUPERADMIN and NOTSUPPORTED act as markers that end the lookup
		 * before any id is checked.
		 */
		RESOURCE("RESOURCE"), ACCOUNT("ACCOUNT"), RESOURCEGROUP(
				"RESOURCEGROUP"), ORGANIZATION("ORGANIZATION"), USER("USER"), USERGROUP("USERGROUP") , CERTIFICATE("CERTIFICATE"), AGENT("AGENT"), CONNECTIONGROUP("CONNECTIONGROUP"), SUPERADMIN("SUPERADMIN"), NOT_SUPPORTED("NOTSUPPORTED"), 

		/**
		 * AUTHORIZED_PARAMS, ACCESS_CONTROL_AUTHORIZATION and HELPDESK_AUTHORIZATION are the
		 * request attribute names read by the parameter getters and the two parse methods below.
		 */
		ROLE("ROLE"), AUTHORIZED_PARAMS("AUTHORIZED_PARAMS"), SECURITY_EXCEPTION("SECURITY_EXCEPTION"), ACCESS_CONTROL_AUTHORIZATION("access-control-authorization"), ACCESS_CONTROL_AUTHORIZED_ADMIN("is-access-control-authorized-admin"), HELPDESK_AUTHORIZATION("helpdesk-authorization"), SUPER_ADMIN_AUTHORIZATION("isSuperAdmin"), 
		
		MSP_ONLY_URL("URL-allowed-only-in-MSP"),
		
		MUST_NOT_CONTAIN_LOGGED_IN_USER("must-not-contain-logged-in-user"),
		
		ROLE_AUTHORIZATION_V2("role-authorization-v2"),
		
		BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL("bypass-asset-check-if-data-null"),
		BYPASS_RESOURCE_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL("bypass-resource-asset-check-if-data-null"),
		BYPASS_ACCOUNT_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL("bypass-account-asset-check-if-data-null"),
		BYPASS_RESOURCEGROUP_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL("bypass-resourcegroup-asset-check-if-data-null"),
		BYPASS_ORGANIZATION_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL("bypass-organization-asset-check-if-data-null"),
		BYPASS_USER_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL("bypass-user-asset-check-if-data-null"),
		BYPASS_USERGROUP_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL("bypass-usergroup-asset-check-if-data-null"),
		BYPASS_AGENT_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL("bypass-agent-asset-check-if-data-null"),
		
		ALLOW_EPHEMERAL_ACCOUNTS("allow-ephemeral-account");

		/**
		 * The string key used everywhere in place of the constant's Java identifier.
		 */
		public final String name;

		EntityName(String name) // contructor
		{
			this.name = name; 
		}
	}

	private static final Logger LOG = Logger.getLogger(AuthorizationUtil.class
			.getName());

	/**
	 * Single-id form: wraps the id in a one-element array and returns true only when the
	 * AUTHORIZED array exists and is non-empty. For a super admin that array is the one-element
	 * input, so the answer is true whatever the id is.
	 */
	public static boolean isResourceAccessible(Long loggedInUserId,
			String accessPermission, Long resourceId) throws Exception {

		HashMap<String, Long[]> result = isResourceAccessible(loggedInUserId,
				accessPermission, new Long[] { resourceId });

		return (result != null && result.get("AUTHORIZED") != null && result
				.get("AUTHORIZED").length != 0);
	}

	/**
	 * Super admins get back the caller's own array as AUTHORIZED and an empty UNAUTHORIZED array,
	 * with no lookup at all; everyone else is decided by AuthUtil.
	 */
	public static HashMap<String, Long[]> isResourceAccessible(
			Long loggedInUserId, String accessPermission, Long[] resourceIds)
			throws Exception {
		if (ResourceUtils.isSuperAdmin(loggedInUserId)) {
			HashMap<String, Long[]> result = new HashMap<String, Long[]>(2);
			result.put("AUTHORIZED", resourceIds);
			result.put("UNAUTHORIZED", new Long[0]);
			return result;
		}
		return AuthUtil.isResourceAccessible(loggedInUserId, accessPermission,
				resourceIds);
	}

	/**
	 * Same single-id pattern as isResourceAccessible, using the two-argument array form, so
	 * ephemeral accounts are not filtered.
	 */
	public static boolean isAccountAccessible(Long loggedInUserId,
			String accessPermission, Long accountId) throws Exception {
		HashMap<String, Long[]> result = isAccountAccessible(loggedInUserId,
				accessPermission, new Long[] { accountId });
		return (result != null && result.get("AUTHORIZED") != null && result
				.get("AUTHORIZED").length != 0);
	}

	public static HashMap<String, Long[]> isAccountAccessible(
			Long loggedInUserId, String accessPermission, Long[] accountIds)
			throws Exception {
		return isAccountAccessible(loggedInUserId, accessPermission,
				accountIds, false);
	}

	/**
	 * With checkEphemeral set, the ids are first split by AuthUtil.getEphemeralForGivenAccounts:
	 * index 0 is the list still checked, and index 1 is merged into UNAUTHORIZED after the check.
	 * If index 0 is empty, the ids become null rather than an empty array. For example, with ids
	 * {1,2,3} split as [1,3] and [2], and AuthUtil rejecting 3, UNAUTHORIZED ends up holding 2 and
	 * 3.
	 */
	public static HashMap<String, Long[]> isAccountAccessible(
			Long loggedInUserId, String accessPermission, Long[] accountIds,
			boolean checkEphemeral) throws Exception {
		List<Long>[] ephemeral = null;
		if (checkEphemeral) {
			ephemeral = AuthUtil.getEphemeralForGivenAccounts(accountIds);
			accountIds = ephemeral[0].isEmpty() ? null : ephemeral[0]
					.toArray(new Long[0]);
		}
		// The super-admin branch returns before the merge below, so it reports only the remaining
		// ids as AUTHORIZED and none as UNAUTHORIZED.
		if (ResourceUtils.isSuperAdmin(loggedInUserId)) {
			HashMap<String, Long[]> result = new HashMap<String, Long[]>(2);
			result.put("AUTHORIZED", accountIds);
			result.put("UNAUTHORIZED", new Long[0]);
			return result;
		}
		HashMap<String, Long[]> result = AuthUtil.isAccountAccessible(
				loggedInUserId, accessPermission, accountIds);
		if (checkEphemeral) {
			// Assumes AuthUtil always returns an UNAUTHORIZED array; a null one would make
			// Arrays.asList throw.
			ephemeral[1].addAll(Arrays.asList(result.get("UNAUTHORIZED")));
			result.put("UNAUTHORIZED", ephemeral[1].isEmpty() ? new Long[0]
					: ephemeral[1].toArray(new Long[0]));
		}
		return result;
	}

	public static boolean isResourceGroupAccessible(Long loggedInUserId,
			String accessPermission, Long resourceGroupId) throws Exception {
		HashMap<String, Long[]> result = isResourceGroupAccessible(
				loggedInUserId, accessPermission,
				new Long[] { resourceGroupId });
		return (result != null && result.get("AUTHORIZED") != null && result
				.get("AUTHORIZED").length != 0);
	}

	/**
	 * Mirrors the resource check: the super-admin shortcut, then AuthUtil for everyone else.
	 */
	public static HashMap<String, Long[]> isResourceGroupAccessible(
			Long loggedInUserId, String accessPermission,
			Long[] resourceGroupIds) throws Exception {
		if (ResourceUtils.isSuperAdmin(loggedInUserId)) {
			HashMap<String, Long[]> result = new HashMap<String, Long[]>(2);
			result.put("AUTHORIZED", resourceGroupIds);
			result.put("UNAUTHORIZED", new Long[0]);
			return result;
		}
		return AuthUtil.isResourceGroupAccessible(loggedInUserId,
				accessPermission, resourceGroupIds);
	}

	/**
	 * Unlike the other checks there is no super-admin shortcut here; every call is decided by
	 * AuthUtil.isOrganizationAccessible.
	 */
	public static boolean isOrganizationAccessible(Long loggedInUserId,
			Long orgIds) throws Exception {
		Map<String, Long[]> result = AuthUtil.isOrganizationAccessible(
				loggedInUserId, new Long[] { orgIds });
		return (result != null && result.get("AUTHORIZED") != null && result
				.get("AUTHORIZED").length != 0);

	}

	/**
	 * Gathers the user name and remote host from the request and logs the Ajax RequestType when
	 * one is present. Any exception is logged briefly at INFO and with its stack trace at FINEST,
	 * so auditing never throws to the caller.
	 */
	public static void unauthorizedAccessAudit(HttpServletRequest request) {
		try {
			String userName = PasstrixliteUtil.getUserName(request);
			String ipAddress = ClientUtil.getRemoteHost(request);
			String reqType = request.getParameter("RequestType");
			if (isValid(reqType)) {
				LOG.info("Ajax Request Type : " + reqType);
			}
			unauthorizedAccessAudit(userName, ipAddress);
		} catch (Exception e) {
			LOG.log(Level.INFO,
					"Exception while auditing Unauthorized Access....");
			LOG.log(Level.FINEST,
					"Exception while auditing Unauthorized Access.", e);
		}
	}

	/**
	 * Writes an access-forbidden user audit record with localized messages, then prints the
	 * current thread's stack trace to standard error. Failures are logged and swallowed.
	 */
	public static void unauthorizedAccessAudit(String userName, String ipAddress) {
		try {
			PersistenceHandler
					.userAudit(
							I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
							userName,
							ipAddress,
							AuditConstants.accessForbidden,
							I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			Thread.dumpStack();
		} catch (Exception e) {
			LOG.log(Level.INFO, "Exception while auditing Unauthorized Access.", e);
		}
	}
	
    /**
     * Treats null, blank, and the literal text "null" (after trimming) as missing, so " null " is
     * invalid while "0" is valid.
     */
    public static boolean isValid(String value) {
		return (value != null && (!value.trim().equals("null")) && (!value.trim().equals("")));
	}
    
	/**
	 * Returns the helpdesk validation level for one account or password. With no accountId, no
	 * passwordId and an incomplete name pair, it returns the mandatory level at once. A SUPERADMIN
	 * or NOTSUPPORTED marker gives the not-configured level. Otherwise the key matching the chosen
	 * entity kind is looked up in the stored map, and the result is null when that map has no
	 * entry for it.
	 */
	public static Byte retrievingHelpdeskAuthorizationResult(HttpServletRequest request,String accountId, String passwordId, String accountName, String resourceName) {
		if(accountId == null && passwordId == null && (accountName==null || resourceName==null)){
	    	return HelpDeskUtil.HelpDeskEntities.HELPDESK_REQUIRED_VALIDATION_MANDATORY.validationLevel;
	    }
		AbstractMap.SimpleEntry<String, HashMap<String, Byte>> helpDeskAuthorizationResult = parseHelpdeskAuthorizationResult(request);
		String entityToBeUsed = null;
    	// The assignment inside the condition records which entity kind the stored result was
    	// keyed by; the parse step yields null when the attribute is missing or is not a HashMap.
    	if (helpDeskAuthorizationResult != null && (entityToBeUsed = helpDeskAuthorizationResult.getKey()) != null) {
    		if(entityToBeUsed.equals(EntityName.SUPERADMIN.name) || entityToBeUsed.equals(EntityName.NOT_SUPPORTED.name)) {
    			return HelpDeskUtil.HelpDeskEntities.HELPDESK_NOT_CONFIGURED.validationLevel;	
    		}
		HashMap<String, Byte> helpdeskStatus = helpDeskAuthorizationResult.getValue();
		String[] authorizeParameter = new String[1];
		if (entityToBeUsed != null) {
			if (entityToBeUsed.equals(EntityName.ACCOUNT_ID.name)) {
				authorizeParameter[0] = accountId;
			}
			else if (entityToBeUsed.equals(EntityName.ACCOUNT_NAME.name)) {
				// Name-based results are keyed by the combined account-and-resource string, so the
				// same helper must build the lookup key.
				authorizeParameter[0] = getUniqueStringIdentifierFromGivenStrings(accountName, resourceName);
			} 
			else if (entityToBeUsed.equals(EntityName.PASSWORD_ID.name)) {
				authorizeParameter[0] = passwordId;
			}
			Byte helpdeskStatusValue = helpdeskStatus.get(authorizeParameter[0]);
			return helpdeskStatusValue;
		}
    	}
    	// Fall back to the strict validation level when no authorization result is available
    	return HelpDeskUtil.HelpDeskEntities.HELPDESK_REQUIRED_VALIDATION_MANDATORY.validationLevel;
	}
	
	/**
	 * Access-control counterpart of the helpdesk lookup. Missing identifiers and a missing or
	 * unusable stored result both give RAISE_REQUEST, and a NOTSUPPORTED marker gives
	 * PASSWORD_CAN_BE_USED. Otherwise the state stored for the matching key is returned, or null
	 * if the map has no entry for that key.
	 */
	public static Byte retrievingAccessControlAuthorizationResult(HttpServletRequest request, String accountId, String passwordId, String accountName, String resourceName) {
		if(accountId == null && passwordId == null && (accountName==null || resourceName==null)){
	    	return AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber;
	    }
		AbstractMap.SimpleEntry<String, HashMap<String, Byte>> accessControlAuthorizationResult = parseAccessControlAuthorizationResult(request);
		String entityToBeUsed = null;
    	if (accessControlAuthorizationResult != null && (entityToBeUsed = accessControlAuthorizationResult.getKey()) != null) {
    		if(entityToBeUsed.equals(EntityName.NOT_SUPPORTED.name)) {//No Super Admin Check
    			return AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;	
    		}
		HashMap<String, Byte> accessControlStatus = accessControlAuthorizationResult.getValue();
		String[] authorizeParameter = new String[1];
		if (entityToBeUsed != null) {
			if (entityToBeUsed.equals(EntityName.ACCOUNT_ID.name)) {
				authorizeParameter[0] = accountId;
			}
			else if (entityToBeUsed.equals(EntityName.ACCOUNT_NAME.name)) {
				authorizeParameter[0] = getUniqueStringIdentifierFromGivenStrings(accountName, resourceName);
			} 
			else if (entityToBeUsed.equals(EntityName.PASSWORD_ID.name)) {
				authorizeParameter[0] = passwordId;
			}
			Byte accessControlStatusValue = accessControlStatus.get(authorizeParameter[0]);
			return accessControlStatusValue;
		}
    	}
    	return AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber;
	}
		
	@SuppressWarnings("unchecked")
	private static AbstractMap.SimpleEntry<String, HashMap<String, Byte>> parseHelpdeskAuthorizationResult(HttpServletRequest request) {
		AbstractMap.SimpleEntry<String, HashMap<String, Byte>> entry = null;
		String entityProcessed = null;
		 Object helpDeskAuthorizationResult = request.getAttribute(EntityName.HELPDESK_AUTHORIZATION.name);
		 HashMap<String, Byte> helpdeskStatus = null;
		 if(helpDeskAuthorizationResult instanceof HashMap) {
			 if (((HashMap<String, HashMap<String, Byte>>) helpDeskAuthorizationResult).containsKey(EntityName.SUPERADMIN.name)) {
				 entry = new AbstractMap.SimpleEntry<String, HashMap<String, Byte>>(EntityName.SUPERADMIN.name, null);
				 return entry;
			 }
			 else if (((HashMap<String, HashMap<String, Byte>>) helpDeskAuthorizationResult).containsKey(EntityName.NOT_SUPPORTED.name)) {
				 entry = new AbstractMap.SimpleEntry<String, HashMap<String, Byte>>(EntityName.NOT_SUPPORTED.name, null);
				 return entry;
			 }
			 String[] entitiesUsedByHelpdeskAuthorizer = new String[]{EntityName.ACCOUNT_ID.name, EntityName.ACCOUNT_NAME.name, EntityName.PASSWORD_ID.name};//Order does matter
			 for (String entityUsedByHelpdeskAuthorizer: entitiesUsedByHelpdeskAuthorizer) {
				 if(((HashMap<String, HashMap<String, Byte>>) helpDeskAuthorizationResult).containsKey(entityUsedByHelpdeskAuthorizer)) {
					 entityProcessed =entityUsedByHelpdeskAuthorizer;
					 helpdeskStatus = ((HashMap<String, HashMap<String, Byte>>) helpDeskAuthorizationResult).get(entityUsedByHelpdeskAuthorizer);
					 entry = new AbstractMap.SimpleEntry<String, HashMap<String, Byte>>(entityProcessed, helpdeskStatus);
					 return entry; //Since Order is important, stop processing and return the first authorization result available
				 }
			 }
		 }
		 return entry;
	}
	
	@SuppressWarnings("unchecked")
	private static AbstractMap.SimpleEntry<String, HashMap<String, Byte>> parseAccessControlAuthorizationResult(HttpServletRequest request) {
		AbstractMap.SimpleEntry<String, HashMap<String, Byte>> entry = null;
		String entityProcessed = null;
		 Object accessControlAuthorizationResult = request.getAttribute(EntityName.ACCESS_CONTROL_AUTHORIZATION.name);
		 HashMap<String, Byte> accessControlStatus = null;
		 if(accessControlAuthorizationResult instanceof HashMap) {
			 if (((HashMap<String, HashMap<String, Byte>>) accessControlAuthorizationResult).containsKey(EntityName.NOT_SUPPORTED.name)) {
				 entry = new AbstractMap.SimpleEntry<String, HashMap<String, Byte>>(EntityName.NOT_SUPPORTED.name, null);
				 return entry;
			 }
			 String[] entitiesUsedByAccessControlAuthorizer = new String[]{EntityName.ACCOUNT_ID.name, EntityName.ACCOUNT_NAME.name, EntityName.PASSWORD_ID.name};//Order does matter
			 for (String entityUsedByAccessControlkAuthorizer: entitiesUsedByAccessControlAuthorizer) {
				 if(((HashMap<String, HashMap<String, Byte>>) accessControlAuthorizationResult).containsKey(entityUsedByAccessControlkAuthorizer)) {
					 entityProcessed =entityUsedByAccessControlkAuthorizer;
					 accessControlStatus = ((HashMap<String, HashMap<String, Byte>>) accessControlAuthorizationResult).get(entityUsedByAccessControlkAuthorizer);
					 entry = new AbstractMap.SimpleEntry<String, HashMap<String, Byte>>(entityProcessed, accessControlStatus);
					 return entry; //Since Order is important, stop processing and return the first authorization result available
				 }
			 }
		 }
		 return entry;
	}
	
	/**
	 * Builds the key that name-based results are stored under: each string followed by its
	 * hashCode, joined by "@". For example ("ab", "x") gives "ab_3105@x_120", since
	 * "ab".hashCode() is 97*31+98 = 3105 and "x".hashCode() is 120. Either argument being null
	 * gives null.
	 */
	public static String getUniqueStringIdentifierFromGivenStrings(String string1, String string2) {
		return string1==null || string2==null ? null : string1+"_"+string1.hashCode()+"@"+string2+"_"+string2.hashCode();
	}
	
	  /**
	   * Names in the AUTHORIZED_PARAMS set are served from the request attribute of the same name,
	   * which must hold a String[]. Other names come from the raw request. A ClassCastException,
	   * whether from the set or from the attribute, is logged and gives null.
	   */
	  public static String[] getParameterValues(ServletRequest request, String paramName) {
		    try {
		      Set<String> authorizedParams = (Set) request.getAttribute(EntityName.AUTHORIZED_PARAMS.name);
		      if ((authorizedParams != null) && (authorizedParams.contains(paramName))) {
		        return (String[]) request.getAttribute(paramName);
		      }
		      return request.getParameterValues(paramName);
		    } catch (ClassCastException cce) {
		      LOG.log(Level.INFO, cce.getMessage());
		    }
		    return null;
		  }
	
		  /**
		   * Single-value form: an authorized name must have a String attribute, and a wrong type
		   * is logged and returns null rather than falling back to the raw parameter.
		   */
		  public static String getParameter(ServletRequest request, String paramName)
		  {
		    try {
		      Set<String> authorizedParams = (Set) request.getAttribute(EntityName.AUTHORIZED_PARAMS.name);

		      if ((authorizedParams != null) && (authorizedParams.contains(paramName))) {
		        return (String) request.getAttribute(paramName);
		      }
		      return request.getParameter(paramName);
		    } catch (ClassCastException cce) {
		      LOG.log(Level.INFO, cce.getMessage());
		    }

		    return null;
		  }
	
		  /**
		   * Without an AUTHORIZED_PARAMS set, the container's own parameter map is returned
		   * unchanged. Otherwise a new map is built over the raw parameter names, and authorized
		   * names take their attribute values instead. Names that exist only as attributes are not
		   * added.
		   */
		  public static Map<String, String[]> getParameterMap(ServletRequest request)
		  {
		    Set<String> authorizedParams = null;
		    try {
		      authorizedParams = (Set) request.getAttribute(EntityName.AUTHORIZED_PARAMS.name);
		    } catch (ClassCastException cce) {
		      LOG.log(Level.INFO, cce.getMessage());
		      return null;
		    }
		    if (authorizedParams == null) {
		      return request.getParameterMap();
		    }

		    Map paramMap = request.getParameterMap();
		    HashMap<String, String[]> returnParamMap = new HashMap<String, String[]>(paramMap.size());

		    Iterator it = paramMap.keySet().iterator();
		    String paramName = null;
		    String[] paramValues = null;
		    while (it.hasNext()) {
		      paramName = (String) it.next();
		      paramValues = null;
		      try {
		        // The first attribute that is not a String[] makes the whole map null, not just
		        // that entry.
		        if (authorizedParams.contains(paramName))
		          paramValues = (String[]) request.getAttribute(paramName);
		        else {
		          paramValues = request.getParameterValues(paramName);
		        }
		      }
		      catch (ClassCastException cce) {
		        LOG.log(Level.INFO, cce.getMessage());
		        return null;
		      }
		      returnParamMap.put(paramName, paramValues);
		    }
		    return returnParamMap;
		  }
		  
		   /**
		    * Looks up each account's password id, asks AuthUtil which password ids may be used,
		    * and maps the usable ones back to account ids. Output order follows HashMap iteration,
		    * not the input order.
		    */
		   public static List<Long> isAccessControlAuthorized(Long loggedInUserId, Long[] accountIds) throws Exception {
			ArrayList<HashMap<Long, Long>> ret = getPasswdIdsAccountIdsResourceIdsMap(accountIds);
			// Index 1 of the query result is the password-id to account-id map; index 0, the
			// resource map, is not used here.
			List<Long> accessiblePasswdIds = isAccessControlAuthorized(loggedInUserId, ret.get(1));
			HashMap<Long, Long> passwdIdsAccountIdsMap = ret.get(1);//Key = PasswdId, Value = AccountId
			List<Long> accessibleAccountIds = new ArrayList<Long>();
			for (Long accessiblePasswdId: accessiblePasswdIds) {
				accessibleAccountIds.add(passwdIdsAccountIdsMap.get(accessiblePasswdId));
			}
			return accessibleAccountIds;
		}
		   
		/**
		 * Keeps only the password ids whose state equals PASSWORD_CAN_BE_USED. When no entry has
		 * that state, it returns the immutable empty list without scanning the entries.
		 */
		private static List<Long> isAccessControlAuthorized(Long loggedInUserId, HashMap<Long, Long> passwdIdsAccountIdsMap) throws Exception {
			HashMap<Long, Byte> result = AuthUtil.isAccessControlAuthorized(loggedInUserId, passwdIdsAccountIdsMap);
			if (!result.containsValue(AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber)) {
				return Collections.emptyList();
			}
			List<Long> accessibleIds = new ArrayList<Long>();
			for (Map.Entry<Long, Byte> entry : result.entrySet()) {
				if (entry.getValue().equals(AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber)) {
					accessibleIds.add(entry.getKey());
				}
			}
			return accessibleIds;
		}
		
		/**
		 * Loads RESOURCEID, PASSWDID and ACCOUNTID from Ptrx_Account for the given account ids and
		 * returns two maps keyed by password id: index 0 maps to resource ids and index 1 to
		 * account ids. Null or empty input returns null, and a query with no rows returns a list
		 * holding two null maps.
		 */
		private static ArrayList<HashMap<Long, Long>> getPasswdIdsAccountIdsResourceIdsMap(Long[] accountIds) throws DataAccessException {
			Criteria inCriteria = null;
			if (accountIds != null && accountIds.length > 0) {
				// The operator code 8 is passed through as given; the criteria limit the rows to
				// the supplied ACCOUNTID values.
				inCriteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountIds, 8);
				SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account"));
				query.addSelectColumn(new Column("Ptrx_Account", "RESOURCEID"));
				query.addSelectColumn(new Column("Ptrx_Account", "PASSWDID"));
				query.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
				query.addSortColumn(new SortColumn((new Column("Ptrx_Account", "PASSWDID")), true));
				query.setCriteria(inCriteria);
				DataObject dobj = PersistenceHandler.persistence.get(query);
				int size = dobj.size("Ptrx_Account");
				ArrayList<HashMap<Long, Long>> result = new ArrayList<HashMap<Long, Long>>(2);
				HashMap<Long, Long> passwdIdsResourceIdsMap = null;
				HashMap<Long, Long> passwdIdsAccountIdsMap = null;
				if (size > 0) {
					// Both maps are sized to the row count, and a repeated password id would keep
					// only the last row read.
					passwdIdsResourceIdsMap = new HashMap<Long, Long>(size);
					passwdIdsAccountIdsMap = new HashMap<Long, Long>(size);
					Row rw = null;
					for (Iterator<Row> it = dobj.getRows("Ptrx_Account"); it.hasNext();) {
						rw = it.next();
						Long passwdId = (Long) rw.get("PASSWDID");
						passwdIdsResourceIdsMap.put(passwdId, (Long) rw.get("RESOURCEID"));
						passwdIdsAccountIdsMap.put(passwdId, (Long) rw.get("ACCOUNTID"));
					}
				}
				result.add(passwdIdsResourceIdsMap);
				result.add(passwdIdsAccountIdsMap);
	            return result;
			}
			return null;
		}
}
