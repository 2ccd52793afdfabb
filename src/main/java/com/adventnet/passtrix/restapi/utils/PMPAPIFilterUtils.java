/*
 * Authenticates an incoming REST, mobile, add-on, SDK or SCIM API request and, on success, binds
 * the caller's identity and organization to the request and the current thread. filter runs
 * filterOperations, which reads an auth token, app token or SDK bearer token from headers or
 * parameters and resolves it to a user through validateAuthToken or sdkChecks. It then runs a
 * chain of checks, each of which throws PMPAPIFilterException to reject the request. Any rejection
 * or unexpected exception becomes a null user id, so filter reports status false. Results are
 * shared through request attributes such as LOGGEDINUSERID and userId, through PMPThreadLocal
 * organization values, and through an IsThreadClear flag that filter returns as IS_THREAD_CLEAR.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.integrations.me.SDPODIntegrationUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.scim.utils.ScimUtils;
import com.adventnet.passtrix.sdk.SDKTokenHelper;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.user.handler.UserLoginActivityHandler;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Has only static members. Per-request state travels as parameters, request attributes and
 * PMPThreadLocal values, so the helpers below rely on the call order set by filterOperations.
 */
public class PMPAPIFilterUtils {

    private static Logger logger = Logger.getLogger(PMPAPIFilterUtils.class.getName());

    /**
     * The status key is true only when filterOperations produced a user id. userName, role and the
     * login-activity record are added only in that case, while IS_THREAD_CLEAR is always present.
     * sendResponseToApi is handed to every PMPAPIFilterException and to the generic error reply in
     * filterOperations, which sends that reply only when the flag is true.
     */
    public static Map<String, Object> filter(ServletRequest request, ServletResponse response, boolean sendResponseToApi) throws Exception {
        HashMap<String, Object> userDetails = new HashMap<String, Object>();
        // Starts false. sdkChecks and setThreadValues set it to true when they put organization
        // values on the thread from the user or the SDK policy, and its final value is returned to
        // the caller.
        IsThreadClear isThreadClear = new IsThreadClear();
        isThreadClear.setThreadClear(false);
        Long userId = filterOperations(request, response, isThreadClear, sendResponseToApi);
        if (userId != null) {
            userDetails.put("status", true);
            // Both lookups run only for an authenticated id, so userName and role are absent from
            // the map when status is false.
            userDetails.put("userName", PMPUtils.getUserName(userId));
            userDetails.put("role", PMPUserUtil.getUserRole(userId));
            //Adding last logged in details
            UserLoginActivityHandler.getInstance().addAPIUserLoginActivity(userId);
        } else {
            userDetails.put("status", false);
        }
        userDetails.put("IS_THREAD_CLEAR", isThreadClear.isThreadClear());
        return userDetails;
    }

    /**
     * Returns the authenticated user id or null. The steps run in a fixed order: extract
     * credentials, reject unexpected requestFrom values and handshake calls, resolve the
     * credentials to a user, set organization thread values, then run the authorization, validity
     * and path checks that need the user id. Rejections arrive as PMPAPIFilterException and are
     * mapped to null. Any other exception is logged and, when sendResponseToApi is true, answered
     * with a generic 50000 error.
     */
    private static Long filterOperations(ServletRequest request, ServletResponse response, IsThreadClear isThreadClear, boolean sendResponseToApi) throws Exception {
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;
        String loginUserName = null;
        Long userId = null;

        // Computed before the try so that both catch blocks can pass it to error replies.
        boolean isScim = isScimCheck(httpRequest);
        try {
            String requestFrom = httpRequest.getHeader("requestFrom");
            // This value is compared against fixed codes below. Code 18 takes the SDK path, 7 and
            // 8 force the remote-access scope, and 19 triggers the remote-connect access check.
            int clientType = PMPAPIUtil.getClientType(httpRequest);
            String mobileNative = PMPAPIUtil.getMobileNative();
            String reqPath = httpRequest.getPathInfo();
            // A request with no path info makes checkIfRequestIsJson throw here, which ends in the
            // generic 50000 branch.
            Boolean isJson = checkIfRequestIsJson(reqPath, request);
            String authKey = getAuthKeyFromRequest(request, httpRequest, httpResponse, clientType, sendResponseToApi);
            // Runs before any token lookup, so a request with an unexpected requestFrom header is
            // rejected with 40018 without touching the token store.
            checkRequestProductCorrectness(httpRequest, httpResponse, sendResponseToApi, isScim);
            String remoteHost = ClientUtil.getRemoteHost(httpRequest);
            logger.log(Level.FINEST, "remoteHost in api filter   =  {0}", remoteHost);
            // The scope decides which authenticate call validateAuthToken uses and whether
            // checkValidityAndHostName applies its REST API user rules.
            String scope = setScope(httpRequest, requestFrom, clientType);
            // A request that carries HANDSHAKE_KEY never gets past this line, because
            // validateHsKey always throws for it and filterOperations then returns null.
            validateHsKey(request, httpResponse, remoteHost, sendResponseToApi, isScim);
            // appToken is read only when authKey is missing or blank, so an auth token always wins
            // over an app token.
            String appToken = getAppToken(request, httpRequest, authKey);
            String appUserName = getAppUserName(httpRequest);
            String appUserEmail = getAppUserEmail(httpRequest, request);
            String rpaAppType = httpRequest.getHeader("APP_TYPE"); //when APP_TYPE is present only we set the rpa app name, else null
            String rpaAppName = null;
            // rpaAppName must be known before validateAuthToken, which uses it to choose between
            // the app-token lookup and the app-name lookup.
            if (rpaAppType != null) {
               rpaAppName = PAMConnector.pamAccess.getRPAAppNameWithId(rpaAppType);
            }
            Long appId = null;
            // Each branch of validateAuthToken assigns at most one object, so at most one of the
            // three results is non-null; the keys for the others hold null.
            HashMap<String, DataObject> resultMap = validateAuthToken(scope, authKey, requestFrom, rpaAppName, isJson, httpResponse, appToken, rpaAppType, sendResponseToApi, isScim);
            DataObject appTokenDO = resultMap.get("appTokenDO");
            DataObject appTokenDOWithAppName = resultMap.get("appTokenDOWithAppName");
            DataObject authTokenDO = resultMap.get("authTokenDO");
            // No credential matched. SDK clients (type 18) still get a chance through bearer
            // tokens or policy keys, and every other client is rejected with 40000.
            if (((authTokenDO == null || authTokenDO.isEmpty()) && (appTokenDO == null || appTokenDO.isEmpty())) && (appTokenDOWithAppName == null || appTokenDOWithAppName.isEmpty())) {
                if (clientType == 18) {
                    // On this path none of the authorization, validity or path checks further down
                    // run. userId may come back null for SDK URLs that need neither an auth header
                    // nor registration, and filter then reports status false.
                    userId = sdkChecks(userId, httpRequest, httpResponse, sendResponseToApi, isScim, reqPath, request, remoteHost, isThreadClear);
                } else {
                    throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", "Authentication failed.", httpResponse, 40000, isScim);
                }
            } else {
                // Tried in the same priority as validateAuthToken: auth token, then app token,
                // then RPA app name.
                if (authTokenDO != null && !authTokenDO.isEmpty()) {
                    PMPAPIUtil.getInstance().loadUserCredentials(authTokenDO);
                    // The user id is read from the AaaLogin row of the token lookup result, after
                    // the credentials from that same object are loaded.
                    userId = (Long) authTokenDO.getFirstValue("AaaLogin", "USER_ID");
                } else if (appTokenDO != null && !appTokenDO.isEmpty()) {
                    HashMap<String, Long> integrationForAppsResultMap = integrationForApps(reqPath, isJson, appTokenDO, httpResponse, httpRequest, appUserName, appUserEmail, sendResponseToApi, isScim, remoteHost);
                    appId = integrationForAppsResultMap.get("appId");
                    userId = integrationForAppsResultMap.get("userId");
                } else if (appTokenDOWithAppName != null && !appTokenDOWithAppName.isEmpty()) {
                    HashMap<String, Object> integrationMap = integrationForAppNames(appTokenDOWithAppName, isJson, httpResponse, userId, loginUserName, appToken, remoteHost, rpaAppName, rpaAppType, sendResponseToApi, isScim);
                    userId = (Long) integrationMap.get("userId");
                }
                // With an appId from an integration app, the organization comes from that id.
                // Otherwise it comes from the user and the orgId/orgName headers.
                setThreadValues(userId, appId, httpRequest, isJson, isThreadClear, httpResponse, sendResponseToApi, isScim);
                // Stored here as a string; the numeric id is also stored under userId just before
                // returning.
                httpRequest.setAttribute("LOGGEDINUSERID", userId.toString());
                String userName = PMPUtils.getUserName(userId);
                if (appTokenDO != null) {
                    // The ternary yields null when APPNAME is absent, so APP_NAME is set only for
                    // an app that has a name.
                    String integratedAppName=appTokenDO.getFirstValue("Ptrx_IntegrationAppDetails", "APPNAME") != null ? (String) appTokenDO.getFirstValue("Ptrx_IntegrationAppDetails", "APPNAME") : null;
                    if (integratedAppName != null) {
                        request.setAttribute("APP_NAME", integratedAppName);
                    }
                }
                httpRequest.setAttribute("loggedInUserName", userName);
                // Holds null when no SSO cookie with a non-zero max age is present.
                httpRequest.setAttribute("JSESSIONIDSSO", getJSessionIdSSOCookie(httpRequest));
                //For rest API user update the last accessed time
                if (appToken == null && requestFrom == null && "PMP_REST_API".equals(scope)) {
                    // Runs before the authorization checks, so the access time is updated even if
                    // a later check rejects the call. App-token and requestFrom calls never update
                    // it.
                    PMPAPIUtil.updateLastAccessedTimeOfApiUser(userId);
                }
                // Disabled-user, SCIM role, client-type and edition checks run first.
                // checkValidityAndHostName then applies the token validity, host and invalidation
                // rules.
                checkUserAuthorization(userId, clientType, isJson, httpResponse, appTokenDO, requestFrom, mobileNative, sendResponseToApi, isScim, httpRequest);
                checkValidityAndHostName(userId, clientType, httpResponse, requestFrom, mobileNative, appToken, scope, sendResponseToApi, isScim, remoteHost, reqPath, request);
                // Path-specific checks run last. A path containing /personal takes precedence over
                // the regenerate-token check.
                if (reqPath.indexOf("/personal") != -1) {
                    personalChecks(userId, httpRequest, isJson, httpResponse, sendResponseToApi, isScim);
                } else if(reqPath.contains("/user/regenerateAuthtoken")) {
                	regenerateAuthtokenChecks(userId, httpRequest, isJson, httpResponse, sendResponseToApi, isScim);
                }
            }
            // Also reached on the SDK path, where userId can still be null.
            request.setAttribute("userId", userId);
            return userId;
        } catch (PMPAPIFilterException pmpapiFilterException) {
            // Rejections return null here without further logging or a reply from this method; the
            // error details travel in the exception.
            return null;
        } catch (Exception ex) {
            // Logged at FINER, so these failures appear only when fine-grained logging is enabled.
            logger.log(Level.FINER, ex.getMessage(), ex);
            if (sendResponseToApi) {
                PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", "Exception occurred", httpResponse, 50000, isScim);
            }
            return null;
        }
    }

    /**
     * Authenticates SDK clients (type 18) that sent no auth token or app token. URLs that need an
     * auth header use an Authorization bearer token checked by SDKTokenHelper. SDK registration
     * URLs are tied to a policy found from the request and to that policy's associated user. Any
     * other URL returns the incoming userId unchanged, which filterOperations passes as null.
     */
    private static Long sdkChecks(Long userId, HttpServletRequest httpRequest, HttpServletResponse httpResponse,
            boolean sendResponseToApi, boolean isScim, String reqPath,
            ServletRequest request, String remoteHost,
            IsThreadClear isThreadClear) throws Exception {
        if (SDKUtil.doesUrlRequireAuthHeader(reqPath)) {
            String authorizationHeader = httpRequest.getHeader("Authorization");
            // The scheme match is case-insensitive and only needs the text bearer somewhere in the
            // header. The token is the second space-separated part, so "Bearer abc123" yields
            // "abc123", while a header with no space fails with 40037.
            if (authorizationHeader != null && authorizationHeader.toLowerCase().contains("bearer")) {
                // clientId stays -1 only until it is read from the token. Every failure in this
                // block throws, so the audit below always receives the client id from the token.
                long clientId = -1l;
                try {
                    String token = authorizationHeader.split(" ")[1];
                    JSONObject clientDetails = SDKTokenHelper.validateSDKToken(token);
                    userId = clientDetails.getLong("userId");
                    /* SDK user authtoken needs to be changed for the first time */
                    HashMap<String, Object> restApiDetail = UserUtil.getRestAPIDetailsOfUser(userId);
                    // A user with no stored FIRSTTIMEAUTHTOKENCHANGE value is treated as needing
                    // the change, so only the regenerate-token URL is open to them.
                    boolean enforceAuthtokenChange = (Boolean) restApiDetail.getOrDefault("FIRSTTIMEAUTHTOKENCHANGE", true);
                    if (enforceAuthtokenChange && !reqPath.contains("/user/regenerateAuthtoken")) {
                        throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.Users.RegenerateAuthtokenMust"), httpResponse, 40035, isScim);
                    }
                    String userName = PMPUtils.getUserName(userId);
                    // Credentials are loaded only after the first-time-change rule has passed.
                    PMPAPIUtil.getInstance().loadSdkUserCredentials(userId);
                    clientId = clientDetails.getLong("clientId");
                    httpRequest.setAttribute("LOGGEDINUSERID", userId.toString());
                    httpRequest.setAttribute("loggedInUserName", userName);
                    PMPAPIUtil.updateLastAccessedTimeOfApiUser(userId);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.SdkAuthorizationFailed"), httpResponse, 40037, isScim);
                }
                // Checked outside the try, so this 40034 rejection is not replaced by the generic
                // 40037 token error.
                boolean isSDKAccessEnabled = SDKUtil.isSDKAccessEnabled(userId);
                if (!isSDKAccessEnabled) {
                    throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.sdkAccessIsDisabled"), httpResponse, 40034, isScim);
                }
                String orgLoginUrlName = httpRequest.getHeader("orgName");
                // With an orgName header, the organization is set from that header after
                // confirming the user may use it; without the header, the user's own organization
                // is used. When MSP is off, neither branch runs and no organization is set on the
                // thread.
                if (MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
                    try {
                        boolean isOrgSet = PMPAPIUtil.setorgFromHeader(userId, orgLoginUrlName);
                        if (!isOrgSet) {
                            throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization"), httpResponse, 40032, isScim);
                        }
                    } catch (Exception e) {
                        String message = I18NUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
                        logger.log(Level.INFO, message, e);
                        throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", message, httpResponse, 40025, isScim);
                    }
                    Long mspOrgId = MSPUtil.getMSPOrgId();
                    Long orgId = Long.parseLong(PMPThreadLocal.getOrganization());
                    // An MSP user may regenerate the token only inside the MSP organization
                    // itself. orgId is read back from the thread value after setorgFromHeader has
                    // run.
                    if (reqPath.contains("/user/regenerateAuthtoken") && "true".equalsIgnoreCase(PMPThreadLocal.getIsMSPUser()) && MSPUtil.isValid(orgId) && (!(orgId.equals(mspOrgId)))) {
                        throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUtil.getMsg("java.API.youAreNotAllowedToAccessThisOrganization"), httpResponse, 40032, isScim);
                    }
                } else if (MSPUtil.isMSPEnabled && userId != null) {
                    // Marks the thread as holding organization values derived from the user;
                    // filter reports this as IS_THREAD_CLEAR.
                    isThreadClear.setThreadClear(true);
                    Long orgId = OrganizationUtil.getInstance().getOrganizationIdForUser(userId);
                    String organizationId = orgId.toString();
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(organizationId);
                    String mspOgrId = OrganizationUtil.getMSPOrgId();
                    boolean isMSPOrg = organizationId.equals(mspOgrId);
                    String isMSPUser = String.valueOf(isMSPOrg);
                    PMPThreadLocal.setIsMSPUser(isMSPUser);
                }
                //Audit the request send by client
                SDKUtil.addClientAudit(clientId, userId.longValue(), ClientUtil.getRemoteIPAddress((HttpServletRequest) request), httpRequest.getMethod(), reqPath);
                // Reached only after every check has passed, so rejected calls leave the client's
                // audit trail and last-access time unchanged.
                SDKUtil.updateSDKLastAccessedTime(clientId);
            } else {
                // A missing Authorization header, or one without the bearer text, is rejected with
                // 40038 before any token work.
                throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.AuthorizationBearerNotFound"), httpResponse, 40038, isScim);
            }
        } else if (SDKUtil.isUrlForSDKRegistration(reqPath)) {
            //Can't authenticate using Auth Key.So authenticate through policy Id and Policy Key. Then get associated user id and get his details.
            request.setAttribute("REMOTEHOSTNAME", remoteHost);
            // Registration cannot use an auth key, so only the global SDK switch and the policy
            // are checked. The switch is tested before the policy is looked up.
            boolean isSDKDisabled = SDKUtil.isSDKDisabled();
            if (isSDKDisabled) {
                throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.sdkIsDisabled"), httpResponse, 40034, isScim);
            }

            // Both branches resolve the policy the same way. Only the MSP branch also derives the
            // organization from the policy id and sets it on the thread.
            if (MSPUtil.isMSPEnabled) {
                isThreadClear.setThreadClear(true);
                long policyId = SDKUtil.getPolicyIdFromKey((HttpServletRequest) request);
                JSONObject policyDetails = SDKUtil.getPolicyDetails(policyId);
                // An empty policy result passes without error and leaves userId null, which makes
                // filter report status false.
                if (!policyDetails.isEmpty()) {
                    if (!policyDetails.getBoolean("sdkAccessStatus")) {
                        throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.sdkAccessIsDisabled"), httpResponse, 40034, isScim);
                    }
                    if (policyDetails.has("associatedUserId")) {
                        // LOGGEDINUSERID is set only when the policy names a user.
                        httpRequest.setAttribute("LOGGEDINUSERID", String.valueOf(policyDetails.getLong("associatedUserId")));
                        userId = policyDetails.getLong("associatedUserId");
                    }
                }
                // The organization comes from the policy id itself rather than from the associated
                // user, so it is set even when the policy has no user.
                boolean isMSPOrgId = MSPUtil.isMSPOrgRangeId(policyId);
                long orgId = MSPUtil.getOrgIdForGivenId(policyId);
                PMPThreadLocal.setIsClientCall("true");
                PMPThreadLocal.setSkipOrganizationFilter("false");
                PMPThreadLocal.setOrganization(String.valueOf(orgId));
                PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPOrgId));
            } else {
                long policyId = SDKUtil.getPolicyIdFromKey((HttpServletRequest) request);
                JSONObject policyDetails = SDKUtil.getPolicyDetails(policyId);
                if (!policyDetails.isEmpty()) {
                    if (!policyDetails.getBoolean("sdkAccessStatus")) {
                        throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.sdkAccessIsDisabled"), httpResponse, 40034, isScim);
                    }
                    if (policyDetails.has("associatedUserId")) {
                        httpRequest.setAttribute("LOGGEDINUSERID", String.valueOf(policyDetails.getLong("associatedUserId")));
                        userId = policyDetails.getLong("associatedUserId");
                    }
                }
            }
        }
        return userId;
    }

	/**
	 * Limits token regeneration for MSP users. The target organization comes from the orgId
	 * header, or from orgName when orgId is missing or empty. An MSP user naming any valid
	 * organization other than the MSP one is rejected with 40032, and a non-numeric orgId fails
	 * with 40025.
	 */
	private static void regenerateAuthtokenChecks(Long userId, HttpServletRequest httpRequest, Boolean isJson,
			HttpServletResponse httpResponse, boolean sendResponseToApi, boolean isScim) throws Exception {
		boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
        Long orgId = null;
		String orgLoginUrlId = httpRequest.getHeader("orgId");
		if (orgLoginUrlId != null && !("".equals(orgLoginUrlId))) {
			try {
				orgId = Long.valueOf(orgLoginUrlId);
			} catch (Exception ex) {
				logger.log(Level.FINER, ex.getMessage(), ex);
				throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication",
						I18NUserUtil.getMsg("java.api.organization.enter_a_valid_orgId"), httpResponse, 40025, isScim);
			}
		} else {
			String orgLoginUrlName = httpRequest.getHeader("orgName");
			orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
		}
		Long mspOrgId = MSPUtil.getMSPOrgId();
		if (isMSPUser && MSPUtil.isValid(orgId) && (!(orgId.equals(mspOrgId)))) {
			throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication",
					I18NUtil.getMsg("java.API.youAreNotAllowedToAccessThisOrganization"), httpResponse, 40032, isScim);
		}
	}



    /**
     * Applies only to direct REST API calls: no app token, scope PMP_REST_API, and no
     * mobile-native requestFrom. Any other call returns at once without checks.
     */
    private static void checkValidityAndHostName(Long userId, int clientType, HttpServletResponse httpResponse, String requestFrom, String mobileNative, String appToken, String scope, boolean sendResponseToApi, boolean isScim, String remoteHost, String reqPath, ServletRequest request) throws PMPAPIFilterException, Exception {
        // For example, a REST call whose requestFrom equals mobileNative skips every rule below,
        // while one with no requestFrom always enters.
        if (appToken == null && "PMP_REST_API".equals(scope) && (requestFrom == null || (requestFrom != null && (!mobileNative.equals(requestFrom))))) {
             //Validating the Rest_Api users with user level privilege , validity and Host-Check
            //checking whether the log in user is Rest Api user or not
            boolean restApiAccessStatus=false;
            boolean restApiUserAccessStatus=false;
            boolean authtokenInvalidateStatus =false;
            boolean firstTimeAuthtokenChange=false;
            // These defaults apply when the user has no REST API details. expiryTime 0 lies in the
            // past, so such a user always fails the validity check with 40026.
            Long expiryTime=0L;
            Boolean hostCheck =false;
            HashMap<String,Object> restApiDetail= UserUtil.getRestAPIDetailsOfUser(userId);
            if(restApiDetail!=null && restApiDetail.size()!=0){
                restApiAccessStatus= (Boolean)restApiDetail.get("RESTAPIACCESS");
                restApiUserAccessStatus=(Boolean)restApiDetail.get("RESTAPIUSERSTATUS");
                authtokenInvalidateStatus = (Boolean)restApiDetail.get("INVALIDATEAUTHTOKEN");
                firstTimeAuthtokenChange=(Boolean)restApiDetail.get("FIRSTTIMEAUTHTOKENCHANGE");
                expiryTime = (Long) restApiDetail.get("AUTHTOKENVALIDITY");
                hostCheck = (Boolean)restApiDetail.get("HOSTCHECK");
            }
            Long currentTime = System.currentTimeMillis();
            // -1 marks a validity that was never set and is rejected like an expired one. For
            // example, AUTHTOKENVALIDITY 1000 with the clock at 2000 fails, while any future time
            // passes.
            if (currentTime > expiryTime  || expiryTime.equals(-1L)) {
                throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.Users.ValidityNotSetOrExpired"), httpResponse, 40026, isScim);
            }
            boolean enforce_apiuser_hostname_check = PMPUtils.isSettingEnabled("ENFORCE_APIUSER_HOSTNAME_CHECK");
            // The host check runs when either the global ENFORCE_APIUSER_HOSTNAME_CHECK setting or
            // the user's own HOSTCHECK flag is on.
            if ((enforce_apiuser_hostname_check  || hostCheck) && appToken == null && !"PMP_MOBILE_API".equals(scope)) {
                boolean hostValidationStatus = PMPAPIUtils.verifyRestApiUserHostname(userId, remoteHost);
                // Mobile-native callers, and remote-access callers with web access allowed, pass
                // whatever the hostname verification returned.
                if((requestFrom != null && mobileNative.equals(requestFrom)) || (scope.equals("PMP_REMOTE_ACCESS") && UserUtil.isWebAccessAllowed(userId))) {
                    hostValidationStatus=true;
                }
                if (!hostValidationStatus) {
                    throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", PMPAPIConstants.APIACCESS_HOST_CHECK_MESSAGE, httpResponse, 40030, isScim);
                }
            }
            /* If a Server administrator has Authtoken Invalidate the access for the requested password management solution user,
                 then only we throws the this exception Message.  */
            if (authtokenInvalidateStatus && !reqPath.contains("/user/regenerateAuthtoken")) {
                throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.Users.AuthtokenInvalidated"), httpResponse, 40036, isScim);
            }
            // A token that must still be changed allows only the regenerate call and the SDK
            // access-token call; everything else fails with 40035.
            if (firstTimeAuthtokenChange && (!reqPath.contains("/user/regenerateAuthtoken") && !reqPath.contains("/sdk/auth/accesstoken"))) {
                throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.Users.RegenerateAuthtokenMust"), httpResponse, 40035, isScim);
            }
            // SDK clients are gated by the global SDK switch and then the per-user SDK flag. Other
            // clients are gated by the super-admin rule, then RESTAPIACCESS, then
            // RESTAPIUSERSTATUS, each failing with 40022.
            if (clientType == 18) {
                if (reqPath.contains("/json/v1/sdk/register") || reqPath.contains("/json/v1/sdk/updateConfiguration")
                        || reqPath.contains("/json/v1/sdk/auth/accesstoken")) {
                    // The client host is recorded only for the register, update-configuration and
                    // access-token SDK paths.
                    request.setAttribute("REMOTEHOSTNAME", remoteHost);
                }
                boolean isSDKDisabled = SDKUtil.isSDKDisabled();
                if (isSDKDisabled) {
                    throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.sdkIsDisabled"), httpResponse, 40034, isScim);
                }
                boolean isSDKAccessEnabledForUser = SDKUtil.isSDKAccessEnabled(userId);
                if (!isSDKAccessEnabledForUser) {
                    throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.sdkAccessIsDisabled"), httpResponse, 40034, isScim);
                }
            } else {
                boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                // A super admin gets REST API access only when the system property
                // allow.restapiaccessforsuperadmin is exactly "true". Any other value, including
                // "TRUE", denies it.
                boolean isSuperAdminAccessAllowed = "true".equals(PasstrixliteUtil.getSystemProperty("allow.restapiaccessforsuperadmin"));
                if (isSuperAdmin && !isSuperAdminAccessAllowed) {
                    throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", I18NUserUtil.getMsg("java.Users.RestApiDisabledForSuperAdmin"), httpResponse, 40022,isScim);
                } else if (!restApiAccessStatus) {
                throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication",I18NUserUtil.getMsg("java.Users.RestApiAccessDisabled"), httpResponse, 40022,isScim);
            } else if (!restApiUserAccessStatus) {
                throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication",I18NUserUtil.getMsg("java.Users.RestApiAccessDisabledByUser"), httpResponse, 40022,isScim);
                }
            }
       }
    }

    /**
     * True when the servlet path contains /scim anywhere. getAuthKeyFromRequest repeats the same
     * test to decide its SCIM handling.
     */
    private static boolean isScimCheck(HttpServletRequest httpRequest) {
        String servletPath = httpRequest.getServletPath();
        return servletPath.indexOf("/scim") != -1;
    }

    /**
     * The request parameter wins over the header of the same name; the result is null when neither
     * is present.
     */
    private static String getAppUserEmail(HttpServletRequest httpRequest, ServletRequest request) {
        String appUserEmail = request.getParameter("APP_USEREMAIL");
        if (appUserEmail == null) {
            appUserEmail = httpRequest.getHeader("APP_USEREMAIL");
        }
        return appUserEmail;
    }

    /**
     * Uses the same precedence as getAppUserEmail: parameter first, then header.
     */
    private static String getAppUserName(HttpServletRequest request) {
        String userName = request.getParameter("APP_USERNAME");
        if (userName == null) {
            userName = request.getHeader("APP_USERNAME");
        }
        return userName;
    }

    /**
     * The AUTHTOKEN header is preferred and URL-decoded, so a header value a%2Bb becomes a+b, and
     * a literal + becomes a space. The parameter fallback is used as the container returns it. For
     * SDK clients a USER_TOKEN header replaces whatever was found.
     */
    private static String getAuthKeyFromRequest(ServletRequest request, HttpServletRequest httpRequest, HttpServletResponse httpResponse, int clientType, boolean sendResponseToApi) throws Exception {
        String authKey = httpRequest.getHeader("AUTHTOKEN");
        if (authKey == null) {
            authKey = request.getParameter("AUTHTOKEN");
        } else {
            authKey = URLDecoder.decode(authKey, StandardCharsets.UTF_8.name());
        }
        if (clientType == 18) {
            String token = httpRequest.getHeader("USER_TOKEN");
            if (token != null) {
                authKey = token;
            }
        }
        String servletPath = httpRequest.getServletPath();
        if (servletPath.indexOf("/scim") != -1) {
            if (PrivacySettingUtil.isSCIMBlocked) {
                String errMessage = ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), "403");
                // SCIM blocking is checked before any token lookup and answers with a SCIM-format
                // 403 body.
                throw new PMPAPIFilterException(errMessage, httpResponse, Response.Status.FORBIDDEN.getStatusCode(), sendResponseToApi);
            }
            if (authKey == null) {
                String authHeader = httpRequest.getHeader("Authorization");
                if (authHeader != null) {
                    // "Bearer abc" yields "abc", since 7 is the length of "Bearer ". Any other
                    // scheme or format is used whole as the key.
                    if (authHeader.startsWith("Bearer ")) {
                        authKey = authHeader.substring(7, authHeader.length());
                    } else {
                        authKey = authHeader;
                    }
                }
            }
        }
        return authKey;
    }

    /**
     * Only a missing requestFrom, or the mobile-native value for the running edition, is accepted:
     * "pammobilenative" under isPAM(), otherwise "pmpmobilenative". Any other value, for example
     * "web", is rejected with 40018.
     */
    private static void checkRequestProductCorrectness(HttpServletRequest httpRequest, HttpServletResponse httpResponse, boolean sendResponseToApi, boolean isScim) throws Exception {
        String requestFrom = httpRequest.getHeader("requestFrom");
        if (FeatureEditionMapper.isPAM() && requestFrom != null && !(requestFrom != null && "pammobilenative".equals(requestFrom))) {
            throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", "API key received is not associated to any user. Authentication failed.", httpResponse, 40018, isScim);
        }
        if (!FeatureEditionMapper.isPAM() && requestFrom != null && !(requestFrom != null && "pmpmobilenative".equals(requestFrom))) {
            throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", "API key received is not associated to any user. Authentication failed.", httpResponse, 40018, isScim);
        }
    }

    /**
     * A REST API client without requestFrom is forced to PMP_REST_API. Otherwise client types 7
     * and 8 are forced to PMP_REMOTE_ACCESS. Otherwise the SCOPE parameter is used, defaulting to
     * PMP_MOBILE_API. So a type 8 client that sends requestFrom gets PMP_REMOTE_ACCESS whatever
     * SCOPE says.
     */
    private static String setScope(HttpServletRequest httpRequest, String requestFrom, int clientType) {
        String scope = httpRequest.getParameter("SCOPE");

        if (requestFrom == null && PMPAPIUtil.isRestApiCall(clientType)) {
            scope = "PMP_REST_API";
        } else if (clientType == 8 || clientType == 7) {
            scope = "PMP_REMOTE_ACCESS";
        }
        if (scope == null) {
            scope = "PMP_MOBILE_API";
        }
        return scope;
    }

    /**
     * The APP_AUTHTOKEN parameter wins over the header. The result is always null when a valid
     * auth key exists.
     */
    private static String getAppToken(ServletRequest request, HttpServletRequest httpRequest, String authKey) {
        String appToken = null;
        if (!StringUtil.isValid(authKey)) {
            appToken = request.getParameter("APP_AUTHTOKEN");
            if (appToken == null) {
                appToken = httpRequest.getHeader("APP_AUTHTOKEN");
            }
        }
        return appToken;
    }

    /**
     * Does nothing unless HANDSHAKE_KEY is present. When it is, the request never proceeds as a
     * normal API call. For the one accepted PRODUCT_NAME the handshake is validated and processing
     * then stops with a flag-only exception; any other product gets 40033.
     */
    private static void validateHsKey(ServletRequest request, HttpServletResponse httpResponse, String remoteHost, boolean sendResponseToApi, boolean isScim) throws Exception {
        String hsKey = request.getParameter("HANDSHAKE_KEY");
        String productName = request.getParameter("PRODUCT_NAME");
        if (StringUtil.isValid(hsKey)) {
            if (productName.equals("ManageEngine ADManager Plus")) {
                PMPAPIUtil.getInstance().validateADMPHandShake(remoteHost, hsKey, httpResponse);
                throw new PMPAPIFilterException(sendResponseToApi);
            } else {
                throw new PMPAPIFilterException(sendResponseToApi, true, "Failed", "Authentication", "No HandShakeKey Found", httpResponse, 40033, isScim);
            }
        }
    }

    /**
     * The request counts as JSON when the path contains json/ or scim/ (for example
     * /json/v1/user), or when the format parameter equals json in any letter case.
     */
    private static boolean checkIfRequestIsJson(String reqPath, ServletRequest request) {
        boolean isJson = false;
        if (reqPath.indexOf("json/") != -1 || reqPath.indexOf("scim/") != -1) {
            isJson = true;
        } else if (request.getParameter("format") != null && "json".equalsIgnoreCase(request.getParameter("format"))) {
            isJson = true;
        }
        return isJson;
    }

    /**
     * Resolves the credentials into at most one data object. An auth key goes to the mobile or the
     * general authenticate call depending on scope. Without a key, an app token is looked up,
     * unless APP_TYPE names one of two fixed RPA apps, in which case the app is looked up by name.
     * A PMPAPIException becomes a PMPAPIFilterException with code 40018 for the unassociated-key
     * message and 0 otherwise. Any other failure is rethrown as a plain Exception, which
     * filterOperations answers with 50000.
     */
    private static HashMap<String, DataObject> validateAuthToken(String scope, String authKey, String requestFrom, String rpaAppName, boolean isJson, HttpServletResponse httpResponse, String appToken, String rpaAppType, boolean sendResponseToApi, boolean isScim) throws Exception {
        HashMap<String, DataObject> resultMap = new HashMap<String, DataObject>();
        try {
            DataObject authTokenDO = null;
            DataObject appTokenDO = null;
            DataObject appTokenDOWithAppName = null;
            if (authKey != null) {
                if ("PMP_MOBILE_API".equals(scope)) {
                    authTokenDO = PMPAPIUtil.getInstance().authenticateMobileAuthToken(authKey, requestFrom);
                } else {
                    authTokenDO = PMPAPIUtil.getInstance().authenticateAuthToken(authKey, requestFrom, scope);
                }
            } else if (!("Automation Anywhere".equals(rpaAppName) || "Cortex XSOAR".equals(rpaAppName)) || rpaAppType == null) {
                if (appToken != null) {
                    appTokenDO = PMPAPIUtil.getIntegrationAppDO(appToken);
                }
            } else {
                appTokenDOWithAppName = PMPAPIUtil.getIntegrationAppDOWithAppName(rpaAppName);
            }
            resultMap.put("authTokenDO", authTokenDO);
            resultMap.put("appTokenDOWithAppName", appTokenDOWithAppName);
            resultMap.put("appTokenDO", appTokenDO);
            return resultMap;
        } catch (PMPAPIException pmpapiex) {
            logger.log(Level.SEVERE, "Exception in Filter", pmpapiex);
            int statusCode = 0;
            if ("API key received is not associated to any user. Authentication failed.".equalsIgnoreCase(pmpapiex.getMessage())) {
                statusCode = 40018;
            }
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", pmpapiex.getMessage(), httpResponse, statusCode, isScim);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in Filter", ex);
            throw new Exception();
        }
    }

    /**
     * Resolves the user behind a matched integration app token. Path rules come first: the PTA
     * password path is reserved for one app name, and helpdesk paths need
     * isSDPAccessTemplateEnabled. Known integration apps carry their own USERID and APPID, while
     * any other app finds its user through APP_USERNAME or APP_USEREMAIL. The user must exist, be
     * unique and be active before credentials are loaded and APP_NAME and APP_ID are set on the
     * request.
     */
    private static HashMap<String, Long> integrationForApps(String reqPath, boolean isJson, DataObject appTokenDO, HttpServletResponse httpResponse, HttpServletRequest httpRequest, String appUserName, String appUserEmail, boolean sendResponseToApi, boolean isScim, String remoteHost) throws Exception {
        HashMap<String, Long> resultMap = new HashMap<String, Long>();
        Long userId = null;
        Long appId = null;
        boolean isSDPAccessTemplate = StandAloneUtils.isSDPAccessTemplateEnabled();
        String appName = (String) appTokenDO.getFirstValue("Ptrx_IntegrationAppDetails", "APPNAME");
        if (reqPath != null && reqPath.indexOf("/integrations/pta/password") != -1) {
            if (!"QNTRL".equals(appName)) {
                throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", I18NUtil.getMsg("java.AuditConstants.Access_Forbidden"), httpResponse, 40032, isScim);
            }
        }
        if ((reqPath.indexOf("helpdeskgetpassword") != -1 || reqPath.indexOf("get_otpforhelpdeskremotesession") != -1) && !isSDPAccessTemplate) {
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", I18NUtil.getMsg("java.AuditConstants.Access_Forbidden"), httpResponse, 40032, isScim);
        } else {
            if (appName != null && PMPAPIConstants.INTEGRATION_APP_NAMES.contains(appName)) {
                userId = (Long) appTokenDO.getFirstValue("Ptrx_IntegrationAppDetails", "USERID");
                appId = (Long) appTokenDO.getFirstValue("Ptrx_IntegrationAppDetails", "APPID");
                if("QNTRL".equals(appName)){
                    // For the app allowed on the PTA password path, the caller's host is also
                    // checked by the PAM connector.
                    PAMConnector.pamAccess.checkHostNameForAPICallsFromQntrl(appTokenDO, remoteHost);
                }
            } else {
                // appId stays null here, so setThreadValues later takes its user-based
                // organization branch.
                userId = getUserIdFromAppUserName(appUserName, appUserEmail);
            }
        }
        // One named app is refused when MSP is enabled or when the user is a super admin. These
        // rejections throw PMPAPIException instead of the filter exception used elsewhere.
        if ("ITOM".equals(appName)) {
            if (MSPUtil.isMSPEnabled) {
                logger.log(Level.INFO, "ITOM integration is not available for MSP edition.");
                throw new PMPAPIException("ITOM integration is not available for MSP edition.");
            }
            if (ResourceUtils.isSuperAdmin(userId.longValue())) {
                logger.log(Level.INFO, "The super admin is unable to integrate ITOM.");
                throw new PMPAPIException("The super admin is unable to integrate ITOM.");
            }
        }
        // Checked in this order: a missing or 0 id gives 46001, PMP_INVALID_USERID (an email
        // mapped to several users) gives 60003, and an inactive user gives 40020.
        if (userId == null || userId == 0L) {
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", "User with the given name doesn't exist in PMP", httpResponse, 46001, isScim);
        } else if (userId.equals(PMPAPIUtil.PMP_INVALID_USERID)) {
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", PMPAPIConstants.EMAIL_MAPPED_WITH_MULTIPLE_USER, httpResponse, 60003, isScim);
        } else if (!(UserUtils.isActiveUser(userId))) {
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", PMPAPIConstants.USER_LOGIN_DISABLED, httpResponse, 40020, isScim);
        } else {
            DataObject userDataObj = PersistenceHandler.persistence.get("AaaLogin", new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0));
            PMPAPIUtil.getInstance().loadUserCredentials(userDataObj);
            httpRequest.setAttribute("APP_NAME", appTokenDO.getFirstValue("Ptrx_IntegrationAppDetails", "APPNAME"));
            // APP_ID is null for apps whose user was resolved by name or email.
            httpRequest.setAttribute("APP_ID", appId);
            resultMap.put("userId", userId);
            resultMap.put("appId", appId);
            return resultMap;
        }
    }

    /**
     * The name lookup wins, and the email lookup runs only when no APP_USERNAME was given. The
     * result is null when neither is present.
     */
    private static Long getUserIdFromAppUserName(String appUserName, String appUserEmail) {
        Long userId = null;
        if (appUserName != null) {
            userId = PersistenceHandler.getUserId(appUserName);
        }
        if (appUserName == null && appUserEmail != null && !appUserEmail.equals(appUserName)) {
            userId = SDPODIntegrationUtil.getUserIdFromEmail(appUserEmail);
        }
        return userId;
    }

    /**
     * Authenticates a request by RPA app name. The app must have integration enabled, and the PAM
     * connector then checks the app token against the app and supplies the user, the allowed host
     * and the validity. The user must be active, the host must match for the two fixed RPA names,
     * and the validity must not have passed. Connector failures are audited as unauthorized access
     * and become 40003. The userId and loginUserName parameters are overwritten; the returned map
     * carries the new values.
     */
    private static HashMap<String, Object> integrationForAppNames(DataObject appTokenDOWithAppName,boolean isJson,HttpServletResponse httpResponse,Long userId,String loginUserName,String appToken,String remoteHost,String rpaAppName,String rpaAppType, boolean sendResponseToApi, boolean isScim) throws Exception{
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        String rpaHostName = null;
        Long appTokenValidity=0L;
        try {
            Long rpaAppId = (Long) appTokenDOWithAppName.getFirstValue("Ptrx_IntegrationAppDetails", "APPID");
            boolean integrationStatus = (Boolean) appTokenDOWithAppName.getFirstValue("Ptrx_IntegrationAppDetails", "ISINTEGRATIONENABLED");
            if (!integrationStatus) {
                throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", "RPA Integration is not enabled", httpResponse, 40031, isScim);
            } else {
                JSONObject resultDetail = PAMConnector.pamAccess.validateRPAAppTokenInfo(rpaAppId, appToken);
                userId = (Long) resultDetail.get("USER_ID");
                rpaHostName = (String) resultDetail.get("HOSTNAME");
                appTokenValidity = (Long) resultDetail.get("VALIDITY");
                loginUserName = PMPUtils.getUserName(userId);
            }
            if (!(UserUtils.isActiveUser(userId))) {
                throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", PMPAPIConstants.USER_LOGIN_DISABLED, httpResponse, 40020, isScim);
            } else if (appToken != null && rpaAppType != null && ("Automation Anywhere".equals(rpaAppName) || "Cortex XSOAR".equals(rpaAppName))) {
                boolean isValidHost = PAMConnector.pamAccess.validateRPAHostInfo(rpaHostName, remoteHost);
                if(!isValidHost){
                    PersistenceHandler.resourceAudit(PMPAPIConstants.NOT_APPLICABLE_NA, PMPAPIConstants.NOT_APPLICABLE, loginUserName, remoteHost, AuditConstants.rpaHostCheckFailed, I18NUserUtil.getMsg("java.AuditConstants.RPA_Host_Check_Failed", rpaAppName));
                    throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", PMPAPIConstants.APIACCESS_HOST_CHECK_MESSAGE, httpResponse, 40030, isScim);
                }
            }
            Long currentTime = System.currentTimeMillis();
            // -1 means the app token never expires. Otherwise, for example, VALIDITY 5000 with the
            // clock at 6000 is audited and rejected with 40026.
            if(currentTime > appTokenValidity && appTokenValidity.longValue() != -1L ){
                PersistenceHandler.resourceAudit(PMPAPIConstants.NOT_APPLICABLE_NA, PMPAPIConstants.NOT_APPLICABLE, loginUserName, remoteHost, AuditConstants.rpaValidityFailed, I18NUserUtil.getMsg("java.AuditConstants.RPA_Validity_Failed", rpaAppName));
                throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", "Your App Token is expired. Please Re-generate.", httpResponse, 40026, isScim);
            }
        } 
            catch (PMPAPIException pmpapiex) {
            logger.log(Level.SEVERE, "Exception in Filter", pmpapiex);
            // loginUserName still holds the caller's value, which is null from filterOperations,
            // when the failure happens before the connector has returned.
            PersistenceHandler.resourceAudit(PMPAPIConstants.NOT_APPLICABLE_NA, PMPAPIConstants.NOT_APPLICABLE, loginUserName, remoteHost, AuditConstants.rpaUnauthorizedAccess, I18NUserUtil.getMsg("java.AuditConstants.RPA_Unauthorised_Access", rpaAppName));
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", pmpapiex.getMessage(), httpResponse, 40003, isScim);
        }
        resultMap.put("userId", userId);
        resultMap.put("loginUserName", loginUserName);
        return resultMap;
    }

    /**
     * Acts only under MSP. With an appId, the organization comes from the id itself and
     * isThreadClear is left unchanged. Otherwise the thread is marked, and the organization comes
     * from the orgId header (converted to a login URL name), else the orgName header, else the
     * user's own organization.
     */
    private static void setThreadValues(Long userId,Long appId,HttpServletRequest httpRequest,boolean isJson,IsThreadClear isThreadClear,HttpServletResponse httpResponse, boolean sendResponseToApi, boolean isScim) throws Exception{
        if (MSPUtil.isMSPEnabled && (userId != null || appId != null)) {
            if (appId != null) {
                Long orgId = MSPUtil.getOrgIdForGivenId(appId);
                // A null organization for the app id leaves the thread values untouched.
                if (orgId != null) {
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(orgId.toString());
                    String mspOgrId = OrganizationUtil.getMSPOrgId();
                    boolean isMSPOrg = orgId.equals(new Long(mspOgrId));
                    String isMSPUser = String.valueOf(isMSPOrg);
                    PMPThreadLocal.setIsMSPUser(isMSPUser);
                }
            } else {
                isThreadClear.setThreadClear(true);
                String orgLoginUrlName;
                String orgLoginUrlId = httpRequest.getHeader("orgId");
                // orgId takes precedence over orgName when it holds a valid string; a non-numeric
                // orgId fails with 40025.
                if (!StringUtil.isValid(orgLoginUrlId)) { 
                    orgLoginUrlName= httpRequest.getHeader("orgName");
                } else {
                    try {
                        Long orgId = Long.valueOf(orgLoginUrlId);
                        orgLoginUrlName = String.valueOf(OrganizationUtil.getInstance().getOrgLoginUrl(orgId));
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", I18NUserUtil.getMsg("java.api.organization.enter_a_valid_orgId"), httpResponse, 40025, isScim);
                    }
                }
                if (MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
                    try { 
                        boolean isOrgSet = PMPAPIUtil.setorgFromHeader(userId, orgLoginUrlName);
                        if (!isOrgSet) {
                            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization"), httpResponse, 40025, isScim);
                        }
                    } catch (Exception e) {
                        String message = I18NUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
                        logger.log(Level.SEVERE, message, e);
                        throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", message, httpResponse, 40025, isScim);
                    }
                } else {
                    String organizationId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId).toString();
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(organizationId);
                    boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
                    PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                }
            }
        }
    }

    /**
     * Runs once the user is known. Disabled users fail first (40020), then SCIM callers without
     * the ScimProvisioning feature role (403). Client-specific access comes next: add-on callers
     * need a live add-on session, an SSO cookie and add-on access; mobile callers need mobile
     * access; type 19 callers without an app token need remote-connect access. Finally, without
     * API_REST_API edition support only mobile-native callers pass (40027).
     */
    private static void checkUserAuthorization(Long userId, int clientType, boolean isJson, HttpServletResponse httpResponse, DataObject appTokenDO, String requestFrom, String mobileNative, boolean sendResponseToApi, boolean isScim, HttpServletRequest httpRequest) throws Exception {
        // SESSIONID is used only when it is all digits: "123" becomes 123, while "-5", an empty
        // value or a missing header give null.
        Long sessionID = StringUtils.isNumeric(httpRequest.getHeader("SESSIONID"))?Long.valueOf(Long.parseLong(httpRequest.getHeader("SESSIONID"))):null;
    	if (UserUtils.isDisabledUser(userId)) {
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", PMPAPIConstants.USER_LOGIN_DISABLED, httpResponse, 40020, isScim);
        }
        if (isScim && !PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ScimProvisioning").roleName)) {
            String errMessage = ScimUtils.scimErrorResponse(I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), "403");
            throw new PMPAPIFilterException(errMessage, httpResponse, Response.Status.FORBIDDEN.getStatusCode(), sendResponseToApi);
        }
        if (PMPAPIUtil.isClientRequestFromAddon(clientType)) {
            if (!PMPUtils.isAddonSessionActive(sessionID) || getJSessionIdSSOCookie(httpRequest)==null) { // unauthorized if addon session is clear or sso cookie is clear
                // This branch writes the 40018 reply itself and then throws a flag-only exception,
                // while the other rejections carry their details inside the exception.
                PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", "API key received is not associated to any user. Authentication failed.", httpResponse, 40018);
                throw new PMPAPIFilterException(sendResponseToApi);
            } else if (!PMPAPIUtil.isAddonAccessAllowed(userId) || !UserUtils.isActiveUser(userId)) {
                throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED_ADDON, httpResponse, 40028, isScim);
            }
            // Sets the add-on logout cookie to "1" on every accepted add-on request.
            PMPAPIUtils.setLogoutCookieForAddon(httpRequest, httpResponse, "1");
        } else if (PMPAPIUtil.isClientRequestFromMobile(clientType)) {
            if (!PMPAPIUtil.isMobileAccessAllowed(userId) || !UserUtils.isActiveUser(userId)) {
                throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED, httpResponse, 40019, isScim);
            }
        } else if (clientType == 19) {
            if ((appTokenDO == null || appTokenDO.isEmpty())) {
                if (!PAMConnector.pamAccess.isRemoteConnectAccessAllowed(userId) || !UserUtils.isActiveUser(userId)) {
                    throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED_REMOTECONNECT, httpResponse, 40029, isScim);
                }
            }
        }
        boolean isFeatureEnabled = Roles.FeatureRole.get("API_REST_API").isEditionSupported();
        if (!isFeatureEnabled && (requestFrom == null || !mobileNative.equals(requestFrom))) {
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", PMPAPIConstants.APIACCESS_EDITION_MESSAGE, httpResponse, 40027, isScim);
        }
    }

    /**
     * Personal password paths are refused in two cases. The first is an MSP user working in a
     * valid organization other than the MSP one (40024), with the organization taken from orgId or
     * orgName as in regenerateAuthtokenChecks. The second is a user whose personal tab is not
     * enabled (51001).
     */
    private static void personalChecks(Long userId, HttpServletRequest httpRequest, boolean isJson, HttpServletResponse httpResponse, boolean sendResponseToApi, boolean isScim) throws Exception {
        boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
        Long orgId = null;
        String orgLoginUrlId = httpRequest.getHeader("orgId");
        if (orgLoginUrlId != null && !("".equals(orgLoginUrlId))) {
            try {
                orgId = Long.valueOf(orgLoginUrlId);
            } catch (Exception ex) {
                logger.log(Level.FINER, ex.getMessage(), ex);
                throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", I18NUserUtil.getMsg("java.api.organization.enter_a_valid_orgId"), httpResponse, 40025, isScim);
            }
        } else {
            String orgLoginUrlName = httpRequest.getHeader("orgName");
            orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
        }
        Long mspOrgId = MSPUtil.getMSPOrgId();
        if (isMSPUser && MSPUtil.isValid(orgId) && (!(orgId.equals(mspOrgId)))) {
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", "Personal password management is organization specific. Try again from your organization to view your personal passwords.", httpResponse, 40024, isScim);
        }
        boolean isPersonalTabEnabledForUser = isPersonalTabEnabledForUser(userId);
        if (!isPersonalTabEnabledForUser) {
            throw new PMPAPIFilterException(sendResponseToApi, isJson, "Failed", "Authentication", I18NUserUtil.getMsg("java.api.filter.personalTab_disabled"), httpResponse, 51001, isScim);
        }
    }

    /**
     * True only when the global PERSONALTAB setting is on, the user has the Personal feature role,
     * and the user's own PERSONALTAB option is on. Evaluation stops at the first false.
     */
    public static boolean isPersonalTabEnabledForUser(Long userId) throws Exception {
        if ((PMPUtils.isSettingEnabled("PERSONALTAB") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Personal").roleName)) && PMPUtils.isUserOptionEnabled(userId, "PERSONALTAB")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns true for two request kinds. The first is mobile OTP calls under /tfa/otp, which
     * under MSP with an orgName header also get their organization set on the thread. The second
     * is add-on url-status calls whose SSO cookie resolves to a web session.
     */
    public static boolean isUrlNeedTobeSkipped(ServletRequest request, ServletResponse response) {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String reqPath = httpRequest.getPathInfo();
        int clientType = PMPAPIUtil.getClientType(httpRequest);
        String SSOFromCookie = PMPAPIFilterUtils.getJSessionIdSSOCookie((HttpServletRequest) request);
        // The session lookup runs for every request, including mobile OTP calls that return before
        // it is used.
        Long webSessionId = AuditUtils.getSessionIdFromSSO(SSOFromCookie);
        if ((reqPath != null && reqPath.contains("/tfa/otp")) && PMPAPIUtil.isClientRequestFromMobile(clientType)) {
            String orgLoginUrlName = httpRequest.getHeader("orgName");
            if (MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
                Long orgId= OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
                PMPThreadLocal.setOrganization(String.valueOf(orgId));
                PMPThreadLocal.setIsClientCall("true");
                PMPThreadLocal.setSkipOrganizationFilter("false");
            }
            return true;
        }
        if (webSessionId != null && (reqPath.contains("/server/url-status")) && PMPAPIUtil.isClientRequestFromAddon(clientType)) {
            return true;
        }
        return false;
    }
    /**
     * Returns the value of the first cookie whose name matches the configured SSO cookie name
     * (default JSESSIONIDSSO), skipping cookies whose max age is 0. Returns null when nothing
     * matches or the request has no cookies.
     */
    public static String getJSessionIdSSOCookie(HttpServletRequest request) {
  	  
  	  Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                Cookie cookie = cookies[i];
                // The configured name is read from the system property on each comparison.
                if (cookie.getName().equals(PasstrixliteUtil.getSystemProperty("org.apache.catalina.authenticator.Constants.SSO_SESSION_COOKIE_NAME", "JSESSIONIDSSO"))) {
                    if(cookie.getMaxAge()!=0) {
					return cookie.getValue();}
                    
                }
            }
        }
        
        return null;
  	  
    }
}
