/*
 * Builds the JSON description of one account for the resource REST API by filling the single
 * accountDetails object through a chain of collectors that each add keys to it. Later steps read
 * keys that earlier steps wrote, so the call order matters. getAccessControlStatus reads
 * passwordId, accessControlId, isRequestRequired and isRemoteAppOnly from the same object. The
 * integration path builds a reduced set, computes the password status, and then strips the helper
 * keys it no longer needs.
 */
package com.adventnet.passtrix.restapi.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the details of an account in a resource
 */
class AccountDetailsClass {
	/**
	 * Supplies the calling user's id, role flags, general and user settings, and the preloaded
	 * resourceAccountsDataObj that favourite, access-control and TOTP lookups read instead of
	 * querying again.
	 */
	private final ResourceAPIUtils resourceAPIUtils;
	/**
	 * Shared output that every collector writes into; calling getAllAccountDetails again on the
	 * same instance overwrites keys in this same object rather than starting fresh.
	 */
	JSONObject accountDetails = new JSONObject();
	/**
	 * Must hold resourceOwnerId, isCertificate, resourceId and autoLogonList (resourceUrl is
	 * optional), otherwise the getLong/getBoolean/getJSONArray reads below throw JSONException.
	 */
	JSONObject resourceDetails;
	Long accountId;
	Row accountRow;

	private AccountDetailsClass(ResourceAPIUtils resourceAPIUtils) {
		this.resourceAPIUtils = resourceAPIUtils;
	}

	/**
	 * The row must carry ACCOUNTID, LOGINNAME, PASSWDID, PASSWDRULEID and both recording flag
	 * columns, all of which are read later without null checks.
	 */
	public AccountDetailsClass(ResourceAPIUtils resourceAPIUtils, Row accRow, JSONObject resDetails) {
		this.resourceAPIUtils = resourceAPIUtils;
		accountRow = accRow;
		accountId = accountRow.getLong("ACCOUNTID");
		resourceDetails = resDetails;
	}

	/**
	 * All account details
	 */
	public JSONObject getAllAccountDetails() throws Exception {
		return getAllAccountDetails(null);
	}

	/**
	 * All account details, or the filtered set when called from an integration
	 */
	public JSONObject getAllAccountDetails(JSONObject details) throws Exception {
		// A null argument, or one without isFromIntegration set to true, falls through to the full
		// detail set.
		if(details != null) {
			boolean isFromIntegration = details.optBoolean("isFromIntegration", false);
			if(isFromIntegration) {
				getAccountDetailsForSDP();
				return accountDetails;
			}
		}
			// Basic details must come first because they put passwordId, and remote-app details
			// must precede access control because they put isRemoteAppOnly; getAccessControlStatus
			// and getPasswordStatus read both keys.
			getBasicAccountDetails();
			getFavouriteDetails();
			getRemoteAppDetails();
			getHelpDeskDetails();
			getAllAccessControlDetails();
			getTOTPDetails();
			return accountDetails;
	}

	/**
	 * Account details filtered for SDP
	 */
	public void getAccountDetailsForSDP() throws Exception {
		String accountName = accountRow.getString("LOGINNAME");
		Long passwordId = accountRow.getLong("PASSWDID");

		accountDetails.put("accountId", accountId);
		accountDetails.put("accountName", accountName);
		accountDetails.put("passwordId", passwordId);
		// On non-PAM editions this returns before access control, so the result keeps passwordId
		// and isRemoteAppOnly and carries no passwordStatus; the removals at the end never run.
		if(!FeatureEditionMapper.isPAM()) {
			accountDetails.put("isRemoteAppOnly", false);
			return;
		}

		JSONObject remoteAppObject = AMPPMPIntegUtil.getSharedRemoteApp(accountId, resourceAPIUtils.userId);
		// The integration result must contain IS_REMOTE_APP_ONLY, since getBoolean throws when the
		// key is absent.
		boolean isRemoteAppOnly = remoteAppObject.getBoolean("IS_REMOTE_APP_ONLY");
		accountDetails.put("isRemoteAppOnly", isRemoteAppOnly);

		if(remoteAppObject.has("REMOTE_APP_LIST")) {
			JSONObject remoteAppList = remoteAppObject.getJSONObject("REMOTE_APP_LIST");
			JSONArray remoteAppArray = new JSONArray();
			// Keys are remote-app ids held as strings and values are names, so {"101":"Calc"}
			// becomes [{"remoteAppId":101,"remoteAppName":"Calc"}]; a non-numeric key throws
			// NumberFormatException.
			for(String remoteAppId : remoteAppList.keySet()) {
				String remoteAppName = remoteAppList.getString(remoteAppId);

				JSONObject remoteAppDetails = new JSONObject();
				remoteAppDetails.put("remoteAppId", Long.parseLong(remoteAppId));
				remoteAppDetails.put("remoteAppName", remoteAppName);

				remoteAppArray.put(remoteAppDetails);
			}
			accountDetails.put("remoteAppList", remoteAppArray);
		}

		// Puts accessControlId, which is read right after; passwordId and isRequestRequired must
		// still be present when getAccessControlStatus runs.
		getBasicAccessControlDetails();
		long accessControlId = accountDetails.getLong("accessControlId");
		long resourceOwnerId = resourceDetails.getLong("resourceOwnerId");
		boolean isRequestRequired = isRequestRequired(accessControlId, resourceOwnerId);
		accountDetails.put("isRequestRequired", isRequestRequired);
		JSONObject accessControlStatus = getAccessControlStatus(resourceDetails, accountDetails);
		accountDetails.put("passwordStatus", accessControlStatus.get("passwordStatus"));
		accountDetails.put("passwordStatusCode", accessControlStatus.get("passwordStatusCode"));

		// Helper keys are removed only after the status has been computed from them, so the
		// integration response keeps just the id, name, remote-app list and status fields.
		accountDetails.remove("passwordId");
		accountDetails.remove("isAccessControlHelpdeskConfigure");
		accountDetails.remove("isReasonRequiredForPasswordRequest");
		accountDetails.remove("isAccessControlHelpdeskConfigure");
		accountDetails.remove("isReasonRequired");
		accountDetails.remove("accessControlId");
		accountDetails.remove("isRemoteAppOnly");
		accountDetails.remove("isRequestRequired");
	}

	/**
	 * Basic details of an account
	 */
	private void getBasicAccountDetails() throws Exception {
		String accountName = accountRow.getString("LOGINNAME");
		Long passwordId = accountRow.getLong("PASSWDID");
		Long accountPasswordRuleId = accountRow.getLong("PASSWDRULEID");
		String accountPasswordPolicy = PersistenceHandler.getPasswordRule(accountPasswordRuleId);

		accountDetails.put("accountId", accountId);
		accountDetails.put("accountName", accountName);
		accountDetails.put("passwordId", passwordId);
		accountDetails.put("accountPasswordPolicy", accountPasswordPolicy);
		// Each recording flag is true only when both the global setting and the account's own
		// column are enabled.
		accountDetails.put("isWebsiteRecordingEnabled",
				PMPUtils.isSettingEnabled("WEB_SESSION_RECORDING") && accountRow.getBoolean("WEB_SESSION_RECORDING"));
		accountDetails.put("isGatewayRecordingEnabled",
				PMPUtils.isSettingEnabled("HTTPS_GATEWAY_RECORDING") && accountRow.getBoolean("HTTPS_GATEWAY_RECORDING"));
	}

	/**
	 * Obtaining Favourite details for the account
	 */
	private void getFavouriteDetails() throws Exception {
		boolean isFavourite = false;
		// The preloaded data object has no favourites table when nothing was loaded for it, so the
		// account then reports false without a row lookup.
		if (resourceAPIUtils.resourceAccountsDataObj.containsTable("Ptrx_FavouritePasswords")) {
			Criteria favouriteCriteria = new Criteria(Column.getColumn("Ptrx_FavouritePasswords", "ACCOUNTID"),
					accountId, 0);
			Row favouriteRow = resourceAPIUtils.resourceAccountsDataObj.getRow("Ptrx_FavouritePasswords",
					favouriteCriteria);
			isFavourite = (favouriteRow != null);
		}
		accountDetails.put("isFavouritePassword", isFavourite);
	}

	/**
	 * Get all remote App details
	 */
	private void getRemoteAppDetails() throws Exception {
		// Non-PAM editions still put isRemoteAppOnly=false, because getPasswordStatus later reads
		// that key with getBoolean.
		if(!FeatureEditionMapper.isPAM()) {
			accountDetails.put("isRemoteAppOnly", false);
			return;
		}

		JSONObject remoteAppObject = AMPPMPIntegUtil.getSharedRemoteApp(accountId, resourceAPIUtils.userId);
		boolean isRemoteAppOnly = remoteAppObject.getBoolean("IS_REMOTE_APP_ONLY");
		accountDetails.put("isRemoteAppOnly", isRemoteAppOnly);

		if(remoteAppObject.has("REMOTE_APP_LIST")) {
			JSONObject remoteAppList = remoteAppObject.getJSONObject("REMOTE_APP_LIST");
			JSONArray remoteAppArray = new JSONArray();
			for(String remoteAppId : remoteAppList.keySet()) {
				String remoteAppName = remoteAppList.getString(remoteAppId);

				JSONObject remoteAppDetails = new JSONObject();
				remoteAppDetails.put("remoteAppId", Long.parseLong(remoteAppId));
				remoteAppDetails.put("remoteAppName", remoteAppName);

				remoteAppArray.put(remoteAppDetails);
			}
			accountDetails.put("remoteAppList", remoteAppArray);
		}
	}

	/**
	 * Helpdesk details in account
	 */
	private void getHelpDeskDetails() {
		// The account-level retrieval flag becomes isTicketIdRequiredMandatory, while the
		// user-level helpdesk retrieve flag becomes isTickedIdRequired.
		boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(resourceAPIUtils.userId, accountId);
		boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(resourceAPIUtils.userId);
		accountDetails.put("isTickedIdRequired", helpdeskRetrieve);
		accountDetails.put("isTicketIdRequiredMandatory", retrievalHelpDesk);
	}

	/**
	 * Get Accesscontrol details for each account
	 */
	private void getAllAccessControlDetails() throws Exception {
		getBasicAccessControlDetails();
		long accessControlId = accountDetails.getLong("accessControlId");
		long resourceOwnerId = resourceDetails.getLong("resourceOwnerId");
		// Written by getBasicAccessControlDetails just above; it is false when the account has no
		// active access control.
		boolean isAccessControlHelpdeskConfigure = accountDetails.getBoolean("isAccessControlHelpdeskConfigure");

		// The setting map holds Boolean values, so a missing HELPDESKCONF entry throws
		// NullPointerException on unboxing.
		boolean helpDeskConfiguredSetting = resourceAPIUtils.generalSettings.get("HELPDESKCONF").booleanValue();
		boolean isRequestRequired = isRequestRequired(accessControlId, resourceOwnerId);
		accountDetails.put("isRequestRequired", isRequestRequired);
		// All three conditions are needed; for example, a request is required and the control asks
		// for helpdesk approval, but with the global helpdesk setting off the result is false.
		boolean isTicketIdRequiredForAccessControl = isRequestRequired && isAccessControlHelpdeskConfigure
				&& helpDeskConfiguredSetting;
		accountDetails.put("isTicketIdRequiredForAccessControl", isTicketIdRequiredForAccessControl);

		JSONObject accessControlStatus = getAccessControlStatus(resourceDetails, accountDetails);
		accountDetails.put("passwordStatus", accessControlStatus.get("passwordStatus"));
		accountDetails.put("passwordStatusCode", accessControlStatus.get("passwordStatusCode"));
	}

	/**
	 * Access control details for each account
	 */
	private void getBasicAccessControlDetails() throws Exception {
		// These defaults are what is reported when no active control is mapped to the account; an
		// id of 0 later means "no access control" to isRequestRequired and getAccessControlStatus.
		long accessControlId = 0;
		boolean helpDeskApproval = false;
		boolean isReasonChecked = false;

		Criteria accountCriteria = new Criteria(
				Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"), accountId,
				0);
		Criteria joinCriteria = new Criteria(
				Column.getColumn("Ptrx_AccessControlMapping", "ACCESSCONTROL_ID"),
				Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"),
				0);
		// only active access controls
		Criteria activeCriteria = new Criteria(
				Column.getColumn("Ptrx_AccessControl", "STATUS"), true,
				0);
		// The STATUS condition sits inside the join, so a mapping to an inactive control yields no
		// row and the defaults stay.
		joinCriteria = joinCriteria.and(activeCriteria);
		Join mapJoin = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControl",
				joinCriteria, 2);
		// Reads only the first matching row from the preloaded data object, so an account is
		// treated as having at most one active control.
		Row accessRow = resourceAPIUtils.resourceAccountsDataObj.getRow("Ptrx_AccessControl",
				accountCriteria, mapJoin);
		if (accessRow != null) {
			accessControlId = accessRow.getLong("ACCESSCONTROL_ID");
			helpDeskApproval = accessRow.getBoolean("HELPDESK_APPROVAL");
			isReasonChecked = accessRow.getBoolean("IS_REASON");
		}

		accountDetails.put("accessControlId", accessControlId);
		accountDetails.put("isAccessControlHelpdeskConfigure", helpDeskApproval);
		accountDetails.put("isReasonRequiredForPasswordRequest", isReasonChecked);
	}

	/**
	 * To check whether request is required to get password of the account
	 */
	public boolean isRequestRequired(long accessControlId, long resourceOwnerId) throws Exception {
		boolean isRequest = false;

		// The checks run in order and the first match returns false: super admin or non-REST user,
		// then resource owner unless the system property includes owners, then no control, then a
		// control that is not allowed, then direct user membership, then group membership. Only a
		// user who passes all of them must raise a request.
		boolean isNonRestApiUser = UserUtil.isOnlyNonRestUser(resourceAPIUtils.userId);
		if (resourceAPIUtils.isSuperAdmin || isNonRestApiUser) {
			return false;
		}

		if (resourceAPIUtils.userId == resourceOwnerId) {
			boolean includeResOwner = false;
			// A failure reading the property leaves includeResOwner false, so owners are then
			// exempt from requests.
			try {
				includeResOwner = Boolean.parseBoolean(
						PasstrixliteUtil.getSystemProperty("include.res.owner.for.accesscontrol", "false"));
			} catch (Exception e) {
			}

			if (!includeResOwner) {
				return false;
			}
		}

		if (accessControlId == 0) {
			return false;
		}

		// When the control is not allowed, isRequest stays false and no membership query runs.
		if (AccessControlUtils.isAccessControlAllowed(accessControlId)) {
			Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
			Criteria crit = new Criteria(col, accessControlId, 0);
			crit = crit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "USER_ID"), resourceAPIUtils.userId, 0));
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers", crit);
			if (dataObj.containsTable("Ptrx_AccessControlUsers")) {
				return false;
			}

			// Membership through any one of the user's groups is enough to skip the request.
			ArrayList<Long> userGroup = PMPUtils.getUserGroupId(resourceAPIUtils.userId);
			Column col1 = new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID");
			Criteria crit1 = new Criteria(col1, accessControlId, 0);
			crit1 = crit1.and(new Criteria(new Column("Ptrx_AccessControlGroups", "USERGROUPID"), userGroup.toArray(), 8));

			DataObject dataObj1 = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", crit1);
			if (dataObj1.containsTable("Ptrx_AccessControlGroups")) {
				return false;
			}
			isRequest = true;
		}

		return isRequest;
	}

	/**
	 * To get status of the password
	 */
	public JSONObject getAccessControlStatus(JSONObject resourceDetails, JSONObject accountDetails) throws Exception {
		JSONObject result = new JSONObject();
		String accessControlStatus;
		int statusCode;

		// The status codes are 21001–21004 from requestStatus, 21005 when the password is in use
		// without a needed request, and 21006 for the plain mask or certificate name.
		long accessControlId = accountDetails.getLong("accessControlId");
		long passwordId = accountDetails.getLong("passwordId");
		boolean isRequestRequired = accountDetails.getBoolean("isRequestRequired");

		if (isRequestRequired) {
			JSONObject passwordStatus = requestStatus(resourceAPIUtils.userId, resourceDetails, accountDetails);
			accessControlStatus = passwordStatus.getString("passwordStatus");
			statusCode = passwordStatus.getInt("passwordStatusCode");
		} else if (accessControlId != 0 && AccessControlUtils.isPasswordInUse(passwordId)) {
			accessControlStatus = I18NUserUtil.getMsg("java.AccessControlUtils.In_Use");
			statusCode = 21005;

		} else {
			accessControlStatus = getPasswordStatus(resourceDetails, accountDetails);
			statusCode = 21006;

		}
		result.put("passwordStatus", accessControlStatus);
		result.put("passwordStatusCode", statusCode);
		return result;
	}

	/**
	 * Gives the password's status
	 */
	public String getPasswordStatus(JSONObject resourceDetails, JSONObject accountDetails) throws Exception {
		String passwordStatus;

		// Certificate resources show the certificate file name for the password id instead of a
		// mask.
		boolean isCertificate = resourceDetails.getBoolean("isCertificate");
		long resourceId = resourceDetails.getLong("resourceId");

		if (isCertificate) {
			long passwordId = accountDetails.getLong("passwordId");
			passwordStatus = ResourceUtils.getCertificateFileName(passwordId);
		} else {
			String resourceURL = resourceDetails.optString("resourceUrl");
			JSONArray autoLogonList = resourceDetails.getJSONArray("autoLogonList");
			boolean isRemoteAppOnlyShare = accountDetails.getBoolean("isRemoteAppOnly");

			boolean isUserCheck = !resourceAPIUtils.isAdminTypeRole;
			boolean isAutoLogon = autoLogonList.length() > 0
					|| ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL);
			passwordStatus = getPasswordStatus(resourceId, isUserCheck, isAutoLogon, isRemoteAppOnlyShare);
		}

		return passwordStatus;
	}

	/**
	 * Status of password based on various condition
	 */
	public String getPasswordStatus(long resourceId, boolean isUserCheck, boolean isAutoLogon,
			boolean isRemoteAppOnlyShare) throws Exception {
		// Returns "####" for non-admin roles on auto-logon resources when the user setting
		// disallows retrieval or the share is remote-app only, and for any role on auto-logon
		// resources whose password is masked. For example, an admin on an unmasked auto-logon
		// resource gets "****".
		if ((isUserCheck && isAutoLogon && (!resourceAPIUtils.userGeneralSettings.get("PASSRETRIVEDFORAUTOLOGON")
				|| isRemoteAppOnlyShare)) || (isAutoLogon && resourceAPIUtils.isPasswordMasked(resourceId))) {
			return "####";
		}
		return "****";
	}

	/**
	 * Returns the password's request status
	 */
	public JSONObject requestStatus(long userId, JSONObject resourceDetails, JSONObject accountDetails) throws Exception {
		// Stays 0 when the user has no release row for this password, which the switch maps to the
		// Request status 21001.
		int status = 0;
		String message;
		int statusCode;

		long passwordId = accountDetails.getLong("passwordId");

		Column col = new Column("Ptrx_RequestRelease", "PASSWDID");
		Criteria crit = new Criteria(col, passwordId, 0);
		crit = crit.and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), userId, 0));

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit);
		if (dataObj.containsTable("Ptrx_RequestRelease")) {
			// Only the first row is read if several release rows match.
			Row requestRow = dataObj.getRow("Ptrx_RequestRelease");
			status = Integer.parseInt(requestRow.get("STATUS").toString());
		}

		switch (status) {
			case 1:
				message = I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval");
				statusCode = 21002;
				break;
			case 2:
				message = I18NUserUtil.getMsg("java.AccessControlUtils.Check_Out");
				statusCode = 21003;
				// checked out password is currently in use
				if (AccessControlUtils.isPasswordInUse(passwordId)) {
					message = I18NUserUtil.getMsg("java.AccessControlUtils.In_Use");
					statusCode = 21005;
				}
				break;
			case 3:
				// The check-in status joins the mask with localized check-in text, so "****"
				// becomes "****" followed by that text, with code 21004.
				message = getPasswordStatus(resourceDetails, accountDetails) + I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]");
				statusCode = 21004;
				break;
			default:
				message = I18NUserUtil.getMsg("java.AccessControlUtils.Request");
				statusCode = 21001;
		}
		JSONObject result = new JSONObject();
		result.put("passwordStatus", message);
		result.put("passwordStatusCode", statusCode);
		return result;
	}

	/**
	 * Puts isTOTPConfigured on every call, and puts totpValidity only when a TOTP row exists for
	 * the account.
	 */
	public void getTOTPDetails() throws Exception {
		boolean isTOTPConfigured = false;

		if (resourceAPIUtils.resourceAccountsDataObj.containsTable("Ptrx_TOTP_Details")) {
			Criteria totpCriteria = new Criteria(Column.getColumn("Ptrx_TOTP_Details", "ACCOUNTID"),
					accountId, 0);
			Row totpRow = resourceAPIUtils.resourceAccountsDataObj.getRow("Ptrx_TOTP_Details",
					totpCriteria);
			if (totpRow != null) {
				isTOTPConfigured = true;
				// The validity is parsed from the column value's string form, so a null column
				// throws NullPointerException.
				int totpValidity = Integer.parseInt(totpRow.get("TOTP_VALIDITY").toString());
				accountDetails.put("totpValidity", totpValidity);
			}
		}
		accountDetails.put("isTOTPConfigured", isTOTPConfigured);
	}
}
