/*
 * Authorizes one servlet request against the rule matched to it. The steps run in a fixed order
 * (scope, role, parameter, then asset checks), and the first denial throws PMPSecurityException.
 * authorizationWorkFlow is the entry point; it reads the rule, user, request and response from an
 * AuthorizationInputData. That object also carries state between steps: entity-name maps filled
 * from parameter custom attributes, a cached super-admin flag and the set of parameters whose
 * values were narrowed. Asset checks turn ids (or names, resolved through database queries) into
 * authorized and unauthorized groups, deny single-item requests outright and cut bulk requests
 * down to the authorized subset in a request attribute. Denials are audited, answered with a 400
 * response unless partial, and for access control and helpdesk the per-item statuses are stored as
 * request attributes instead.
 */
package com.adventnet.passtrix.security;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.ParameterRule;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.controller.UserTableView.core.UserTableRoleManager;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.AuthKeyLoginUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.pki.admin.usermgmt.UserManagementUtil;
import com.manageengine.pki.pmp.PKIIntegrationUtil;
import com.manageengine.pki.security.PKIAuthorizationEntityUtil;
import com.manageengine.pki.util.PKIClientUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONTokener;

/**
 * Holds no instance fields; every method works only on its AuthorizationInputData argument, the
 * request, the response and the two static role lists, so any instance behaves like any other.
 */
public class AuthorizationWorkFlow
{
    private static final Logger LOG = Logger.getLogger(AuthorizationWorkFlow.class.getName());

    /**
     * Declared final and null, so getInstance never returns it and builds a fresh object on each
     * call instead.
     */
    private static final AuthorizationWorkFlow AUTHWORKFLOW = null;

    /**
     * Custom-attribute names that paramLevelValidation tests on every parameter present in the
     * request before collecting its entity data; ORG_ACCESS_CHECK is the only entry, and
     * directingParamBasedAuthOperation acts only on that name, so a new entry also needs a branch
     * there.
     */
    private static String[] paramBasedAuthOperations = {
        AuthorizationUtil.EntityName.ORG_ACCESS_CHECK.name,
    };

    /**
     * Feature roles refused by roleAuthorization when MSP mode is on but the current thread is not
     * in an MSP organization; filled once by the static block and read-only afterwards.
     */
    private static List<String> restrictedClientFeatureRoles = new ArrayList<>();
    /**
     * Feature roles refused by roleAuthorization whenever MSP mode is off; filled once by the
     * static block.
     */
    private static List<String> restrictedMSPFeatureRolesForNonMSPBuild = new ArrayList<>();

    static {
        // If a lookup throws, the lists not yet assigned stay as the empty modifiable lists above,
        // so roleAuthorization restricts none of their roles; when only the second lookup fails,
        // the first list is already filled.
        try {
            // Helper feature roles are removed before wrapping, so a rule naming a helper role is
            // never refused because of its category.
            restrictedClientFeatureRoles = Collections.unmodifiableList(RoleUtil.removeHelperFeatureRolesFromList(RoleUtil.getFeatureRolesMappedToGivenCategories(RoleConstants.CATEGORIES_DISABLED_IN_CLIENT_ORG)));
            restrictedMSPFeatureRolesForNonMSPBuild = Collections.unmodifiableList(RoleUtil.removeHelperFeatureRolesFromList(RoleUtil.getFeatureRolesMappedToGivenCategories(RoleConstants.CATEGORIES_DISABLED_IN_NON_MSP_BUILD)));
        } catch (Exception e) {
            LOG.log(Level.INFO,"Exception in static block : ",e.getMessage());
        }
    }

    /**
     * Per-request carrier handed to every step. Callers fill rule, user, request, response and the
     * three entity maps; the steps then fill or rewrite entityParamValues, the cached super-admin
     * flag and alteredParamHavingAuthorizedValue as they run, so the same instance must be used
     * for the whole flow.
     */
    public static class AuthorizationInputData {
        public PMPActionRule rule = null;
        public Long loggedInUserId = null;
        public String loggedInUserName = null;

        /**
         * Entity name (from a parameter's entity-name attribute) to the string values sent for it.
         * Some asset checks overwrite an entry with ids resolved from names, and later checks read
         * the rewritten values. Must be non-null before paramLevelValidation runs, because it is
         * written without a null check.
         */
        public HashMap<String, String[]> entityParamValues = null;
        /**
         * Entity name to the request parameter that supplied it; setAuthorizedAttribute uses this
         * name so narrowed values replace the right parameter. An entity with no entry here yields
         * a null name, and then no attribute is set.
         */
        public HashMap<String, String> entityParamNames = null;
        /**
         * Only the key Type is ever written, from a parameter's entity-type attribute, so the last
         * such parameter wins; the map is passed on to the certificate check.
         */
        public HashMap<String, String> entityTypeValues = null;

        public HttpServletRequest currentRequest = null;
        public HttpServletResponse currentResponse = null;

        /**
         * Three states: null means not yet known or the lookup failed, and isUserASuperAdmin
         * repeats the lookup while it stays null; TRUE or FALSE is reused for the rest of the
         * request.
         */
        public Boolean isUserASuperAdmin = null;

        /**
         * Names of parameters whose authorized subset now lives in a request attribute of the same
         * name. retrievingEntityData reads those attributes instead of the raw parameter, and
         * authorizationWorkFlow publishes the set at the end; it starts empty for each new input
         * object.
         */
        public final Set<String> alteredParamHavingAuthorizedValue = new HashSet<>(1);
    }

    /**
     * Prefixes each message with the rule path and, when the rule has one, its operation value,
     * for example [/some/path][delete], so log lines can be traced back to the URL rule that
     * produced them.
     */
    private void printLog(PMPActionRule rule, Level level, String message) {
        String operationValue = rule.getOperationValue();
        String logMessage = "";

        if (operationValue != null) {
            logMessage = "[" +  rule.getPath() + "][" + operationValue + "]" + message;
        }
        else {
            logMessage = "[" + rule.getPath() + "]" + message;
        }

        LOG.log(level,logMessage);
    }

    /**
     * Expects rule, loggedInUserId and currentRequest to be set in authInput.
     */
    public void authorizationWorkFlow(final AuthorizationInputData authInput) throws PMPSecurityException {
        // Scope comes first so that app-token and auth-key requests outside their scope are
        // refused before any role or database lookup. Passing nulls makes scopeAuthorization take
        // request, response and rule from authInput.
        scopeAuthorization(authInput, null, null, null);

        // Role check precedes all parameter work, so a user lacking the role never triggers the
        // entity queries below.
        roleAuthorization(authInput);

        // Must precede assestAccessibility: it fills entityParamValues and entityParamNames, which
        // every asset check reads, and its org access check may already narrow parameters into
        // request attributes.
        paramLevelValidation(authInput);

        // Asset checks and extra checks either throw, narrow bulk parameters through
        // setAuthorizedAttribute, or store result maps as request attributes while letting the
        // request continue.
        assestAccessibility(authInput);

        // Reached only when no step threw; publishes the names of narrowed parameters so later
        // code knows which request attributes hold the authorized values.
        authInput.currentRequest.setAttribute(AuthorizationUtil.EntityName.AUTHORIZED_PARAMS.name, authInput.alteredParamHavingAuthorizedValue);
    }

    /**
     * Passes when the rule lists no roles. Otherwise roles are tried in order and the first
     * decisive one wins, because each branch breaks. A role in a restricted list denies at once
     * even if a later role would match. Example: roles [A, B] with A in
     * restrictedClientFeatureRoles, in MSP mode outside an MSP org, is denied although the user
     * holds B.
     */
    private void roleAuthorization(final AuthorizationInputData authInput) throws PMPSecurityException {
        PMPActionRule rule = authInput.rule;
        HttpServletRequest request = authInput.currentRequest;
        String[] roles = rule.getRoles();

        if (roles != null) {
            boolean allow = false;
            for (String r : roles) {
                // In MSP mode outside an MSP organization, roles from categories disabled for
                // client organizations are refused.
                if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && restrictedClientFeatureRoles.contains(r)) {
                    allow = false;
                    break;
                } else if(!MSPUtil.isMSPEnabled && restrictedMSPFeatureRolesForNonMSPBuild.contains(r)) { 
                    allow = false;
                    break;
                } else if (PasstrixliteUtil.isUserInRole(r)) {
                    allow = true;
                    break;
                }
            }
            // A denial is audited and answered with a 400 before the exception, so callers only
            // need to stop processing.
            if (!allow) {
                printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + authInput.loggedInUserId + " doesn't have role permission");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ROLE.name);
                throw new PMPSecurityException(authInput);
            }
        }
    }

    /**
     * Callable in two ways. With authInput, its request, response and rule override the explicit
     * arguments. With null authInput, the three arguments are used and any thrown exception
     * carries no input data. The app-token test runs before the REST path return, so
     * /restapi/json/ paths still need PMP_APPTOKEN_ACCESS when a token is sent; only after that
     * return are auth-key sessions limited to their scope.
     */
    public void scopeAuthorization(final AuthorizationInputData authInput, HttpServletRequest request, HttpServletResponse response, PMPActionRule rule) throws PMPSecurityException {
        if (authInput != null) {
            request = authInput.currentRequest;
            response = authInput.currentResponse;
            rule = authInput.rule;
        }

        Set<String> scopes = rule.getScope();

        // Sends the 400 response when a token is present but the scope is missing, without
        // throwing; the next statement then raises the exception for the same condition.
        appTokenScopeCheck(request, response, rule, scopes);
        if (hasAppToken(request) && !scopes.contains("PMP_APPTOKEN_ACCESS")) {
            throw newScopeException(authInput);
        }

        // Paths under /restapi/json/ skip the auth-key scope test below.
        if (rule.getPath().startsWith("/restapi/json/")) {
            return;
        }
        // Applies to sessions flagged as auth-key logins and to requests whose auth token the
        // utility accepts; any other request passes this step with no scope test.
        if (PasstrixliteUtil.getSessionDataTypeAttribute(request, "IS_AUTH_KEY_LOGIN") != null || AuthKeyLoginUtil.validateSecurityAuthorizationAuthToken(request)) {
            boolean allow = false;
            // These two paths stay reachable for every auth-key login, whatever its scope.
            if (rule.getPath() != null && ("/webapi/isSAMLEnabled".equals(rule.getPath()) || "/webapi/InvalidateSession".equals(rule.getPath()))) {
                allow = true;
            }

            // Allowed when any scope of the rule equals the scope stored in the session; with no
            // scopes on the rule, only the two fixed paths pass.
            if (scopes != null) {
                for (String scope : scopes) {
                    if (scope.equals(PasstrixliteUtil.getSessionDataTypeAttribute(request, "AUTH_KEY_LOGIN_SCOPE"))) {
                        allow = true;
                    }
                }
            }

            if (!allow) {
                // Logs the path, operation param and operation value as message parameters before
                // sending the scope error.
                LOG.log(Level.INFO,"Exception in scope authorization for  : {0} {1} {2}",new String[]{rule.getPath(),rule.getOperationParam(),rule.getOperationValue()});
                securityProviderScopeUnauthorizedAccess(request, response, rule);
                throw newScopeException(authInput);
            }
        }
    }

    /**
     * Keeps the request context in the exception when it is available; the explicit-argument form
     * of scopeAuthorization has none.
     */
    private PMPSecurityException newScopeException(final AuthorizationInputData authInput) {
        return authInput != null ? new PMPSecurityException(authInput) : new PMPSecurityException();
    }

    /**
     * The header wins and the request parameter is read only when the header is missing or empty;
     * appTokenScopeCheck uses the same lookup, so both agree on whether a token was sent.
     */
    private boolean hasAppToken(final HttpServletRequest request) {
        String appToken = request.getHeader("APP_AUTHTOKEN");
        if (appToken == null || "".equals(appToken)) {
            appToken = request.getParameter("APP_AUTHTOKEN");
        }
        return appToken != null && !"".equals(appToken);
    }

    /**
     * Walks the rule's declared parameters and skips any not present in the request map, so absent
     * parameters add no entity data and trigger no org check.
     */
    private void paramLevelValidation(AuthorizationInputData authInput) throws PMPSecurityException {
        PMPActionRule rule = authInput.rule;
        HttpServletRequest request = authInput.currentRequest;

        Collection<ParameterRule> params = rule.getParameterRules().values();
        Map map = request.getParameterMap();

        for (ParameterRule param : params) {
            if (!map.containsKey(param.getParamName())) {
                continue;
            }
            // Param-based operations run first for each parameter because the org check may store
            // a narrowed value that retrievingEntityData must then read instead of the raw one.
            for (String paramBasedAuthOperation : paramBasedAuthOperations) {
                directingParamBasedAuthOperation(authInput, paramBasedAuthOperation, param);
            }

            retrievingEntityData(authInput, param);
        }
    }

    /**
     * Runs the org access check only when this parameter's custom attribute for the operation is
     * exactly the string true; null, blank or any other value skips it.
     */
    private void directingParamBasedAuthOperation(AuthorizationInputData authInput, String paramBasedAuthOperation, ParameterRule param) throws PMPSecurityException {
        if (paramBasedAuthOperation.equals(AuthorizationUtil.EntityName.ORG_ACCESS_CHECK.name)) {
            String orgAccessCheck = param.getCustomAttribute(paramBasedAuthOperation);

            if (orgAccessCheck != null && !"".equals(orgAccessCheck.trim()) && "true".equals(orgAccessCheck)) {
                orgAccessCheck(authInput, param);
            }
        }
    }

    /**
     * Records, per entity name, which parameter supplied it and what values it carries, reading a
     * narrowed request attribute when an earlier step already replaced the parameter.
     */
    private void retrievingEntityData(AuthorizationInputData authInput, ParameterRule param) throws PMPSecurityException {
        Set<String> paramLevelAuthorizedData = authInput.alteredParamHavingAuthorizedValue;
        HttpServletRequest request = authInput.currentRequest;

        String entityName = param.getCustomAttribute("entity-name");
        String entityType = param.getCustomAttribute("entity-type");

        // The entity type is stored even when the parameter has no entity name.
        if (entityType != null && !"".equals(entityType.trim())) {
            authInput.entityTypeValues.put("Type", entityType);
        }

        // A parameter without an entity-name attribute, or without a name of its own, adds nothing
        // further.
        if (entityName == null || entityName.trim().isEmpty()) {
            return;
        }
        String paramName = param.getParamName();
        if (paramName == null || paramName.trim().isEmpty()) {
            return;
        }
        String[] paramValues = null;

        // A narrowed value sits in a request attribute of the same name; reading the raw parameter
        // here would bring back the ids that were removed.
        if (paramLevelAuthorizedData != null && paramLevelAuthorizedData.contains(paramName)) {
            paramValues = (String[])request.getAttribute(paramName);
        } 
        else {
            paramValues = request.getParameterValues(paramName);
        }

        // An empty value only fills an empty slot. If two parameters map to the same entity and
        // the later one is empty, the earlier values stay. Example: first parameter gives [5],
        // second gives nothing, so the entity keeps [5] and its parameter name stays the first
        // one.
        if( paramValues == null || paramValues.length == 0 ){
            String[] paramValuesAlreadtPresent = authInput.entityParamValues.get(entityName);
            if( paramValuesAlreadtPresent == null || paramValuesAlreadtPresent.length == 0 ){
                authInput.entityParamValues.put(entityName, paramValues);
                authInput.entityParamNames.put(entityName, paramName);
            }
        } else{
            authInput.entityParamValues.put(entityName, paramValues);
            authInput.entityParamNames.put(entityName, paramName);
        }
    }

    /**
     * Runs the rule's asset inspections first, then its extra checks, each in the iteration order
     * of its set; a rule with neither set skips this step entirely.
     */
    private void assestAccessibility(AuthorizationInputData authInput) throws PMPSecurityException {
        PMPActionRule rule = authInput.rule;

        Set<String> assetsUnderInspection = rule.getAssetsUnderInspection();
        Set<String> checksToInclude = rule.getChecksToInclude();

        if (assetsUnderInspection == null && checksToInclude == null) {
            return;
        }
        // An asset name with no matching branch is ignored without any log.
        if (assetsUnderInspection != null) {
            printLog(rule, Level.FINEST, "Performing Asset check ...");
            for (String assetUnderInspection : assetsUnderInspection) {
                if (AuthorizationUtil.EntityName.RESOURCE.name.equals(assetUnderInspection)) {
                    resourceAssetInspector(authInput);
                } 
                else if (AuthorizationUtil.EntityName.ACCOUNT.name.equals(assetUnderInspection)) {
                    accountAssetInspector(authInput);
                } 
                else if (AuthorizationUtil.EntityName.RESOURCEGROUP.name.equals(assetUnderInspection)) {
                    resourceGroupAssetInspector(authInput);
                } 
                else if (AuthorizationUtil.EntityName.ORGANIZATION.name.equals(assetUnderInspection)) {
                    organizationAssetInspector(authInput);
                }
                
                else if (AuthorizationUtil.EntityName.CERTIFICATE.name.equals(assetUnderInspection)) {
                    certificateAssetInspector(authInput);  
                } 
                else if (AuthorizationUtil.EntityName.AGENT.name.equals(assetUnderInspection)) {
                    agentAssetInspector(authInput);
                } 
                else if (AuthorizationUtil.EntityName.CONNECTIONGROUP.name.equals(assetUnderInspection) && FeatureEditionMapper.isRAMOnly()) {
                    connectionGroupAssetInspector(authInput);            
                }

                // Tested independently of the chain above, on every asset name.
                // kmpResourceAssetInspector calls kmpResourceUserAssetInspector itself, so a rule
                // listing both KMP assets runs the user check twice.
                if(PKIClientUtil.isKMP){
                    if (PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE.name.equals(assetUnderInspection)) {
                        kmpResourceAssetInspector(authInput);
                    }
                    else if (PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_USER.name.equals(assetUnderInspection)) {
                        kmpResourceUserAssetInspector(authInput);
                    }
                }
            }
        }
        // Each extra check either denies, narrows parameters, or, for access control and helpdesk,
        // stores per-item statuses as request attributes without denying individual items.
        if (checksToInclude != null) {
            for (String checkToInclude : checksToInclude) {
                if (AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name.equals(checkToInclude)) {
                    accessControlAuthorization(authInput);
                } 
                else if (AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name.equals(checkToInclude)) {
                    accessControlAuthorizedAdmin(authInput);
                } 
                else if (AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name.equals(checkToInclude)) {
                    helpdeskAuthorization(authInput);
                } 
                else if (AuthorizationUtil.EntityName.SUPER_ADMIN_AUTHORIZATION.name.equals(checkToInclude)) {
                    superAdminAuthorization(authInput);
                } 
                else if (AuthorizationUtil.EntityName.MSP_ONLY_URL.name.equals(checkToInclude)) {
                    urlAccessOnlyAllowedInMSPOrgAuthorization(authInput);
                }
                else if (AuthorizationUtil.EntityName.MUST_NOT_CONTAIN_LOGGED_IN_USER.name.equals(checkToInclude)) {
                    removeLoggedInUserFromRequest(authInput);
                }
                else if(AuthorizationUtil.EntityName.ROLE_AUTHORIZATION_V2.name.equals(checkToInclude)){
                    roleAuthorizationOnUsersAndGrps(authInput);
                }
            }
        }
    }

    /**
     * Verifies that the numeric ids in one parameter belong to the current organization; it does
     * nothing outside MSP mode. A single id must be authorized. With several ids, at least one
     * must be; the parameter is then narrowed to the authorized ones and the rest are audited
     * without an error page.
     */
    private void orgAccessCheck(AuthorizationInputData authInput, ParameterRule param) throws PMPSecurityException {
        if (!MSPUtil.isMSPEnabled) {
            return;
        }
        HttpServletRequest request = authInput.currentRequest;
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;

        String paramName = param.getParamName();
        if (paramName == null || paramName.trim().isEmpty()) {
            return;
        }
        printLog(rule, Level.FINEST, "Performing Org Access Check ...");
        // Values come through AuthorizationUtil.getParameterValues; for JSONARRAY-typed parameters
        // they are replaced by the elements parsed from the raw parameter text.
        String[] paramValuesString = AuthorizationUtil.getParameterValues(request, paramName);

        String paramDataType = param.getDataType();
        // Example: a JSONARRAY parameter sent as [12,"34"] becomes the strings 12 and 34 before
        // parsing to numbers.
        if (paramDataType != null && !"".equals(paramDataType.trim()) && "JSONARRAY".equals(paramDataType.toUpperCase())) {
            paramValuesString = getStringArrayFromJSONArray(authInput, authInput.currentRequest.getParameter(paramName));
        }

        // Entries that are not numbers are dropped, so ["12","x"] becomes [12] and is then handled
        // as a single id.
        Long[] paramValues = getValidLongArrayFromStringArray(authInput, paramValuesString);
        // Nothing parsable passes only for parameters marked nullable; otherwise the request is
        // refused after a log, with no audit entry and no 400 response from here.
        if (paramValues == null || paramValues.length <= 0) {
            if (isParamNullable(param)) {
                return;
            }

            printLog(rule, Level.SEVERE, "Data cannot be empty while performing Org Access Check for the param " + paramName);
            throw new PMPSecurityException(authInput);
        }
        HashMap<String, Long[]> authorizedResult = null;

        try {
            // Any lookup error denies the request instead of skipping the check.
            authorizedResult = AuthUtil.isIdsBoundedToCurrentOrg(authInput.loggedInUserId, paramValues);
        } catch (Exception e) {
            printLog(rule, Level.SEVERE, "Exception while performing Org Access Check :" + e.getMessage());
            throw new PMPSecurityException(authInput);
        }
        // A null or empty result means the ids could not be classified at all, which counts as no
        // access.
        if (authorizedResult == null || authorizedResult.size() == 0) {
            printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the ids");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORG_ACCESS_CHECK.name);
            throw new PMPSecurityException(authInput);
        }
        Long[] authorizedIds = authorizedResult.get("AUTHORIZED");
        Long[] unAuthorizedIds = authorizedResult.get("UNAUTHORIZED");

        // Branches on the count of parsed ids, not on the count of raw values sent.
        switch (paramValues.length) {
        case 1:
            if (authorizedIds == null || authorizedIds.length == 0) {
                printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the id " + paramValues[0]);
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORG_ACCESS_CHECK.name);
                throw new PMPSecurityException(authInput);
            }
            break;
        default:
            if (authorizedIds == null || authorizedIds.length == 0) {
                printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the ids :" + Arrays.toString(unAuthorizedIds));
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORG_ACCESS_CHECK.name);
                throw new PMPSecurityException(authInput);
            }
            // Authorized ids replace the parameter. Example: [5,7,9] with 7 unauthorized stores
            // ["5","9"] under the parameter name and the request continues.
            setAuthorizedAttribute(authInput, paramName, getStringArrayFromLongArray(authorizedIds));
            if(unAuthorizedIds != null && unAuthorizedIds.length > 0){
                // The partial denial is audited with throw400ErrorPage false, so no error response
                // is sent for a request that goes on.
                securityProviderUnauthorizedAccess(authInput,AuthorizationUtil.EntityName.ORG_ACCESS_CHECK.name,false);
                printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the ids :" + Arrays.toString(unAuthorizedIds));
            }
           
            break;
        }
    }

    /**
     * Default form: audits the denial and also sends the 400 response.
     */
    private void securityProviderUnauthorizedAccess(final AuthorizationInputData authInput, final String authorizationModule) {
        securityProviderUnauthorizedAccess(authInput, authorizationModule, true);
    }

    /**
     * Builds two texts for a denial: one through I18NUtil for the audit entry and the 400 body,
     * and one through I18NUserUtil for the AUTHORIZATION_ERROR request attribute. The message key
     * depends on the module; modules with no branch, such as RESOURCE, ACCOUNT, AGENT or
     * CERTIFICATE, get the generic message. Any exception, including one from sendError, is only
     * logged, so callers still throw their own exception afterwards.
     */
    private void securityProviderUnauthorizedAccess(final AuthorizationInputData authInput, final String authorizationModule, boolean throw400ErrorPage) {
        HttpServletRequest request = authInput.currentRequest;
        HttpServletResponse response = authInput.currentResponse;
        PMPActionRule rule = authInput.rule;
        String userName = authInput.loggedInUserName;
        String urlObjective = rule.getURLObjective();
        // The rule's URL objective is itself a message key, resolved here before it is inserted
        // into the operation text.
        urlObjective = I18NUtil.getMsg(urlObjective);

        String i18nMessage = null;
        String i18NUtilMessage = null;

        try {
            // The remote host is recorded in the audit entry.
            String ipAddress = ClientUtil.getRemoteHost(request);

            if (AuthorizationUtil.EntityName.ROLE.name.equals(authorizationModule)) {
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_role_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_role_message", userName);
            }

            else if (AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name.equals(authorizationModule)) {
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_access_control_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_access_control_message", userName);
            }

            else if (AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name.equals(authorizationModule)) {
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_access_control_admin_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_access_control_admin_message", userName);
            }

            else if (AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name.equals(authorizationModule)) {
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_helpdesk_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_helpdesk_message", userName);
            }

            else if(AuthorizationUtil.EntityName.MSP_ONLY_URL.name.equals(authorizationModule)){
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_msp_only_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_msp_only_message", userName);
            }
            
            else if(AuthorizationUtil.EntityName.MUST_NOT_CONTAIN_LOGGED_IN_USER.name.equals(authorizationModule)){
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_must_not_be_logged_in_user_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_must_not_be_logged_in_user_message", userName);
            }

            else if (AuthorizationUtil.EntityName.SUPER_ADMIN_AUTHORIZATION.name.equals(authorizationModule)) {
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_superadmin_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_superadmin_message", userName);
            }

            else if (AuthorizationUtil.EntityName.ORG_ACCESS_CHECK.name.equals(authorizationModule)) {
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_org_access_check_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_org_access_check_message", userName);
            }

            /**
             * RBAv2
             */
            else if (AuthorizationUtil.EntityName.ACTION_TYPE.name.equals(authorizationModule)) {
                // Action-type and view-type denials reuse the role message rather than having
                // their own.
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_role_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_role_message", userName);
            }

            else if (AuthorizationUtil.EntityName.VIEW_TYPE.name.equals(authorizationModule)) {
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_role_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_role_message", userName);
            }
            /**
             * It has to be at last.
             */
            else {
                // Fallback for every module not matched above, so it has to stay last in the
                // chain.
                i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.unauthorized_message", new String[]{userName});
                i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.unauthorized_message", userName);
            }
            // Both texts end with the operation that was attempted, taken from the resolved URL
            // objective.
            i18nMessage = i18nMessage + I18NUserUtil.getMsg("pmpsecurityprovider.operation_performed", urlObjective);
            i18NUtilMessage = i18NUtilMessage + I18NUtil.getMsg("pmpsecurityprovider.operation_performed", new String[]{urlObjective});

            // The audit entry is written before the optional error page, so partial denials with
            // throw400ErrorPage false still leave an audit record.
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, i18NUtilMessage);
            // Partial bulk denials pass false here because the request continues with the
            // authorized subset and its response must not already carry an error.
            if (throw400ErrorPage) {
                request.setAttribute("AUTHORIZATION_ERROR", i18nMessage);
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, i18NUtilMessage);
            }

        } catch (Exception e) {
            printLog(rule, Level.SEVERE, "Exception while auditing Unauthorized Access." + e.getMessage());
        }
    }

    /**
     * Scope denial for auth-key logins: the message names the session's user and scope; unlike
     * securityProviderUnauthorizedAccess it writes no audit entry.
     */
    private void securityProviderScopeUnauthorizedAccess(HttpServletRequest request, HttpServletResponse response, final PMPActionRule rule) {
        try {
            String userName = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "AUTH_KEY_LOGIN_USERNAME");
            String scope = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "AUTH_KEY_LOGIN_SCOPE");
            String i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.scope_unauthorized_message", userName, scope);
            String i18NUtilMessage = I18NUtil.getMsg("pmpsecurityprovider.scope_unauthorized_message", new String[]{userName, scope});
            request.setAttribute("SCOPE_AUTHORIZATION_ERROR", i18nMessage);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, i18NUtilMessage);
        } catch (Exception e) {
            printLog(rule, Level.SEVERE, "Exception in securityProviderScopeUnauthorizedAccess " + e.getMessage());
        }
    }

    /**
     * One-line delegate so assestAccessibility has a single entry per asset name; the same holds
     * for the account and resource group delegates below.
     */
    private void resourceAssetInspector(AuthorizationInputData authInput) throws PMPSecurityException {
        resourceAccessibility(authInput);
    }

    private void accountAssetInspector(AuthorizationInputData authInput) throws PMPSecurityException {
        accountAccessibility(authInput);
    }

    private void resourceGroupAssetInspector(AuthorizationInputData authInput) throws PMPSecurityException {
        resourceGroupAccessibility(authInput);
    }

    /**
     * Organization assets exist only in MSP mode; outside it the request is refused using the role
     * message rather than an organization message.
     */
    private void organizationAssetInspector(AuthorizationInputData authInput) throws PMPSecurityException {
        PMPActionRule rule = authInput.rule;
        if (!MSPUtil.isMSPEnabled) {
            printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + authInput.loggedInUserId + " is not allowed to perform MSP related operations in a non MSP environement");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ROLE.name);
            throw new PMPSecurityException(authInput);
        }
        organizationAccessibility(authInput);
    }

    /**
     * Runs only when isKMP is set, and holders of the Administrator role skip it. Resource ids
     * come from entityParamValues; when none were sent nothing is checked here and control goes
     * straight to the resource-user check. Single and bulk ids follow the same rules as the other
     * asset checks.
     */
    public void  kmpResourceAssetInspector(AuthorizationInputData authInput) throws PMPSecurityException{

        Long loggedInUserId = authInput.loggedInUserId;

        PMPActionRule rule = authInput.rule;

        if (!PKIClientUtil.isKMP) {
            return;
        }

        if( PasstrixliteUtil.isUserInRole("Administrator") ){
            return;
        }

        printLog(rule, Level.FINEST, "Performing KMP Resource Accessibility check ...");

        String[] resIdsStr = authInput.entityParamValues.get(PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_ID.name);

        Long[] resIdArr = null;
        String initialEntityGiven = PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_ID.name;
        int initialSizeOfAssests = -1;

        long loginId=0;

        try {
            // The integration check works on login ids, so failing to map the user id denies the
            // request.
            loginId = UserManagementUtil.getInstance().getLoginID(loggedInUserId);
        } catch(Exception ex) {
            printLog(rule, Level.SEVERE, "Exception in getting login id from userid");
            throw new PMPSecurityException(authInput);
        }

        if(resIdsStr != null && resIdsStr.length>0){
            
            // The raw count picks the branch below; the parsed array can be shorter when some
            // entries were not numbers.
            initialSizeOfAssests = resIdsStr.length;
            resIdArr = getValidLongArrayFromStringArray(authInput,resIdsStr);
            
            HashMap<String,Long[]> authorizedResult=null;

            try {
                
                // An exception here is logged and leaves the result null, which the next test
                // turns into a denial.
                authorizedResult = PKIIntegrationUtil.getInstance().isKMPResourceAccessible(loginId, resIdArr,authInput.currentRequest);

            }catch(Exception e) {
                printLog(rule, Level.SEVERE, "Exception in getting authorizedResult from KMP "+e);
            }

            if(authorizedResult == null || authorizedResult.size() == 0) {
                printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the resource ids");
                securityProviderUnauthorizedAccess(authInput, PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE.name);
                throw new PMPSecurityException(authInput);
            }

            Long[] authorizedIds = authorizedResult.get("AUTHORIZED");
            Long[] unAuthorizedIds = authorizedResult.get("UNAUTHORIZED");

            switch (initialSizeOfAssests) {

                case 0:
                    printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - KMP_RESOURCE");
                    securityProviderUnauthorizedAccess(authInput, PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE.name);
                    throw new PMPSecurityException(authInput);

                // A single id must be authorized; nothing is narrowed in this case, so the raw
                // parameter stays as sent.
                case 1:
                    if(authorizedIds == null || authorizedIds.length ==0){
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the resource id "+resIdArr[0]);
                        securityProviderUnauthorizedAccess(authInput, PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE.name);
                        throw new PMPSecurityException(authInput);
                    }
                    break;

                default:
                    if(authorizedIds == null || authorizedIds.length ==0){
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the resource ids :"+Arrays.toString(unAuthorizedIds));
                        securityProviderUnauthorizedAccess(authInput, PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE.name);
                        throw new PMPSecurityException(authInput);
                    }
                    
                    // Narrowed values go to the parameter recorded for the KMP resource id entity;
                    // with no recorded parameter nothing is set.
                    setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(authorizedIds));
                    if(unAuthorizedIds != null && unAuthorizedIds.length > 0){
                        securityProviderUnauthorizedAccess(authInput,PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE.name,false);
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the resource ids :"+Arrays.toString(unAuthorizedIds));
                    }    
            }
        }

        // Runs after the resource part on every path that reaches this line, including when no
        // resource ids were sent.
        kmpResourceUserAssetInspector(authInput);

    }

    /**
     * Same pattern as kmpResourceAssetInspector for KMP resource user ids, also passing the login
     * user name; Administrator role holders and builds without isKMP skip it, and no ids means
     * nothing is checked.
     */
    public void  kmpResourceUserAssetInspector(AuthorizationInputData authInput) throws PMPSecurityException{

        Long loggedInUserId = authInput.loggedInUserId;
        String loginUserName = authInput.loggedInUserName;
        PMPActionRule rule = authInput.rule;

        if (!PKIClientUtil.isKMP) {
            return;
        }

        if( PasstrixliteUtil.isUserInRole("Administrator") ){
            return;
        }

        printLog(rule, Level.FINEST, "Performing KMP Resource User Accessibility check ...");

        String[] resUserIdsStr = authInput.entityParamValues.get(PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_USER_ID.name);

        Long[] resUserIdArr = null;
        String initialEntityGiven = PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_USER_ID.name;
        int initialSizeOfAssests = -1;

        long loginId=0;

        try {
            loginId = UserManagementUtil.getInstance().getLoginID(loggedInUserId);
        } catch(Exception ex) {
            printLog(rule, Level.SEVERE, "Exception in getting login id from userid");
            throw new PMPSecurityException(authInput);
        }

        if(resUserIdsStr != null && resUserIdsStr.length>0){

            initialSizeOfAssests = resUserIdsStr.length;
            resUserIdArr = getValidLongArrayFromStringArray(authInput,resUserIdsStr);
            HashMap<String,Long[]> authorizedResult=null;

            try {

                // The login name is passed alongside the login id; an exception is logged and
                // leads to denial below.
                authorizedResult = PKIIntegrationUtil.getInstance().isKMPResourceUserAccessible(loginId, loginUserName, resUserIdArr,authInput.currentRequest);

            }catch(Exception e) {
                printLog(rule, Level.SEVERE, "Exception in getting authorized result "+e);
            }

            if(authorizedResult == null || authorizedResult.size() == 0) {
                printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the kmp resource user ids");
                securityProviderUnauthorizedAccess(authInput, PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_USER.name);
                throw new PMPSecurityException(authInput);
            }

            Long[] authorizedIds = authorizedResult.get("AUTHORIZED");
            Long[] unAuthorizedIds = authorizedResult.get("UNAUTHORIZED");

            switch (initialSizeOfAssests) {

                case 0:
                    printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - KMP_RESOURCE_USER");
                    securityProviderUnauthorizedAccess(authInput, PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_USER.name);
                    throw new PMPSecurityException(authInput);

                case 1:
                    if(authorizedIds == null || authorizedIds.length ==0){
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the resource user id "+resUserIdArr[0]);
                        securityProviderUnauthorizedAccess(authInput, PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_USER.name);
                        throw new PMPSecurityException(authInput);
                    }
                    break;

                default:
                    if(authorizedIds == null || authorizedIds.length ==0){
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the resource user ids :"+Arrays.toString(unAuthorizedIds));
                        securityProviderUnauthorizedAccess(authInput, PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_USER.name);
                        throw new PMPSecurityException(authInput);
                    }

                    // Narrowed values go to the parameter recorded for the KMP resource user id
                    // entity.
                    setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(authorizedIds));
                    if(unAuthorizedIds != null && unAuthorizedIds.length > 0){
                        securityProviderUnauthorizedAccess(authInput,PKIAuthorizationEntityUtil.EntityName.KMP_RESOURCE_USER.name,false);
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the resource user ids :"+Arrays.toString(unAuthorizedIds));
                    }    
            }
        }
    }
    
    /**
     * Certificate access check. Without isKMP, super admins skip it, and Administrator or
     * Privileged Administrator holders skip it unless certificates are admin-specific. With isKMP,
     * only the Administrator role skips it. Certificate ids are checked when present, otherwise
     * certificate version ids; if neither was sent the method returns without denying.
     */
    public void  certificateAssetInspector(AuthorizationInputData authInput) throws PMPSecurityException{

        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;

        if (!PKIClientUtil.isKMP) {
            if(isUserASuperAdmin(authInput)){
                return;
            }
            if( PasstrixliteUtil.isUserInRole("Administrator") || PasstrixliteUtil.isUserInRole("Privileged Administrator") ){    
                // Only in this case do administrators go through the per-certificate check.
                boolean isCertAdminSpecific = PKIIntegrationUtil.getInstance().isCertificatesAdminSpecific();
                if(!isCertAdminSpecific){
                    return;
                }
            }
        }
        else{
            if( PasstrixliteUtil.isUserInRole("Administrator") ){
                return;
            }
        }
        printLog(rule, Level.FINEST, "Performing certificate Accessibility check ...");
        
        String[] certIdsStr = authInput.entityParamValues.get(AuthorizationUtil.EntityName.CERTIFICATE_ID.name);
        
        Long[] certIdArr = null;
        String initialEntityGiven = AuthorizationUtil.EntityName.CERTIFICATE_ID.name;
        int initialSizeOfAssests = -1;

        long loginId=0;

        try {
            // Login id is resolved before knowing whether any ids were sent, so a mapping failure
            // denies even a request with no certificate data.
            loginId = UserManagementUtil.getInstance().getLoginID(loggedInUserId);
        } catch(Exception ex) {
            printLog(rule, Level.SEVERE, "Exception in getting login id from userid");
            throw new PMPSecurityException(authInput);
        }

        if(certIdsStr != null && certIdsStr.length>0){
            
            initialSizeOfAssests = certIdsStr.length;
            certIdArr = getValidLongArrayFromStringArray(authInput,certIdsStr);
            HashMap<String,Long[]> authorizedResult=null;

            try {

                // Also passes entityTypeValues, which carries the Type taken from parameters'
                // entity-type attributes.
                authorizedResult = PKIIntegrationUtil.getInstance().isCertificateAccessible(loginId, certIdArr,authInput.currentRequest,authInput.entityTypeValues);

            }catch(Exception e) {
                printLog(rule, Level.SEVERE, "Exception in getting authorizedResult "+e);
            }

            if(authorizedResult == null || authorizedResult.size() == 0) {
                printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the certificate ids");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CERTIFICATE.name);
                throw new PMPSecurityException(authInput);
            }

            Long[] authorizedCertIds = authorizedResult.get("AUTHORIZED");
            Long[] unAuthorizedCertIds = authorizedResult.get("UNAUTHORIZED");

            switch (initialSizeOfAssests) {

                case 0:
                    printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - CERTIFICATE");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CERTIFICATE.name);
                    throw new PMPSecurityException(authInput);

                // A single certificate id must be authorized; the parameter is not rewritten.
                case 1:
                    if(authorizedCertIds == null || authorizedCertIds.length ==0){
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the certificate id "+certIdArr[0]);
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CERTIFICATE.name);
                        throw new PMPSecurityException(authInput);
                    }
                    break;

                default:
                    if(authorizedCertIds == null || authorizedCertIds.length ==0){
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the certificate ids :"+Arrays.toString(unAuthorizedCertIds));
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CERTIFICATE.name);
                        throw new PMPSecurityException(authInput);
                    }
                    
                    // Authorized certificate ids replace the parameter recorded for
                    // CERTIFICATE_ID; unauthorized ones are audited below without an error page.
                    setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(authorizedCertIds));
                    if(unAuthorizedCertIds != null && unAuthorizedCertIds.length > 0){
                        securityProviderUnauthorizedAccess(authInput,AuthorizationUtil.EntityName.CERTIFICATE.name,false);
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the certificate ids :"+Arrays.toString(unAuthorizedCertIds));
                    }    
            }
        }
        else {
        
            // Fallback when no certificate ids are present; the same single and bulk rules apply,
            // and narrowed values go to the parameter recorded for the version id.
            String[] certVerIdsStr = authInput.entityParamValues.get(AuthorizationUtil.EntityName.CERTIFICATE_VERSION_ID.name);
        
            Long[] certVerIdArr = null;
            initialEntityGiven = AuthorizationUtil.EntityName.CERTIFICATE_VERSION_ID.name;
            initialSizeOfAssests = -1;

            if(certVerIdsStr != null && certVerIdsStr.length>0 ){
            
                initialSizeOfAssests = certVerIdsStr.length;
                certVerIdArr = getValidLongArrayFromStringArray(authInput,certVerIdsStr);
                HashMap<String,Long[]> authorizedResult=null;

                try {

                    // Version ids go through their own accessibility query, without the entity
                    // type map.
                    authorizedResult = PKIIntegrationUtil.getInstance().isCertificateVersionAccessible(loginId, certVerIdArr,authInput.currentRequest);

                }catch(Exception e) {
                    printLog(rule, Level.SEVERE, "Exception in getting authorizedResult "+e);
                }

                if(authorizedResult == null || authorizedResult.size() == 0) {
                    printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the certificate version ids");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CERTIFICATE.name);
                    throw new PMPSecurityException(authInput);
                }

                Long[] authorizedCertIds = authorizedResult.get("AUTHORIZED");
                Long[] unAuthorizedCertIds = authorizedResult.get("UNAUTHORIZED");

                switch (initialSizeOfAssests) {

                    case 0:
                        printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - CERTIFICATE");
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CERTIFICATE.name);
                        throw new PMPSecurityException(authInput);

                    case 1:
                        if(authorizedCertIds == null || authorizedCertIds.length ==0){
                            printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the certificate id "+certVerIdArr[0]);
                            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CERTIFICATE.name);
                            throw new PMPSecurityException(authInput);
                        }
                        break;

                    default:
                        if(authorizedCertIds == null || authorizedCertIds.length ==0){
                            printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the certificate ids :"+Arrays.toString(unAuthorizedCertIds));
                            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CERTIFICATE.name);
                            throw new PMPSecurityException(authInput);
                        }
                        
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(authorizedCertIds));
                        if(unAuthorizedCertIds != null && unAuthorizedCertIds.length > 0){
                            securityProviderUnauthorizedAccess(authInput,AuthorizationUtil.EntityName.CERTIFICATE.name,false);
                            printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the certificate ids :"+Arrays.toString(unAuthorizedCertIds));
                        }    
                }
            }
        }    


    }

    /**
     * Computes an access-control status per password and stores the result as a request attribute
     * instead of denying per item. It throws only when ids cannot be resolved or the status lookup
     * returns nothing. Input precedence: password ids, then account ids, then the account-name and
     * resource-name lists.
     */
    private void accessControlAuthorization(AuthorizationInputData authInput) throws PMPSecurityException {
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;
        HttpServletRequest request = authInput.currentRequest;
        printLog(rule, Level.FINEST, "Performing Access Control Authorization check ...");

        // Editions without AccessControl get a marker map keyed NOT_SUPPORTED so later readers of
        // the attribute can tell the feature is absent; the request is not refused.
        if (!Roles.FeatureRole.get("AccessControl").isEditionSupported()) {
            HashMap<String, HashMap<String, Byte>> notSupported = new HashMap<String, HashMap<String, Byte>>(1);
            notSupported.put(AuthorizationUtil.EntityName.NOT_SUPPORTED.name, new HashMap<String, Byte>(1));
            request.setAttribute(AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name, notSupported);
            return;
        }
        String[] passwdIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.PASSWORD_ID.name);

        String[] accountIdsString = null;
        Long[] passwdIds = null;
        String[] accountNames = null;
        String[] resourceNames = null;
        HashMap<Long, String[]> accountIdsMap = null;
        HashMap<Long, Long> passwdIdsResourceIdsMap = null;
        HashMap<Long, Long> passwdIdsAccounIdsMap = null;
        String initialEntityGiven = AuthorizationUtil.EntityName.PASSWORD_ID.name;

        // Without password ids, they are derived from account ids or names through a database
        // query and written back under PASSWORD_ID for checks that run later.
        if (passwdIdsString == null || passwdIdsString.length == 0) {
            accountIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ACCOUNT_ID.name);
            initialEntityGiven = AuthorizationUtil.EntityName.ACCOUNT_ID.name;
            if (accountIdsString == null || accountIdsString.length == 0) {
                accountNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ACCOUNT_NAME.name);
                resourceNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.RESOURCE_NAME.name);
                initialEntityGiven = AuthorizationUtil.EntityName.ACCOUNT_NAME.name;
                if (accountNames == null || accountNames.length == 0 || resourceNames == null || resourceNames.length == 0) {
                    printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Password -Access Control");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name);
                    throw new PMPSecurityException(authInput);
                }
                // The two name lists act as separate filters, so the map holds every account whose
                // name and resource name each occur in their lists.
                accountIdsMap = getAccountIds(authInput, resourceNames, accountNames);
                if (accountIdsMap == null) {
                    printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Password -Access Control");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name);
                    throw new PMPSecurityException(authInput);
                }
                // Account ids found by the name lookup feed the same password query as account ids
                // sent directly.
                accountIdsString = getStringArrayFromLongArray(accountIdsMap.keySet().toArray(new Long[accountIdsMap.size()]));
            }

            ArrayList<HashMap<Long, Long>> result = getPasswdIdsAccountIdsResourceIdsMap(authInput, passwdIdsString, accountIdsString);
            // Index 0 maps password to resource and index 1 password to account, as built by
            // getPasswdIdsAccountIdsResourceIdsMap.
            passwdIdsResourceIdsMap = result.get(0);
            passwdIdsAccounIdsMap = result.get(1);
            if (passwdIdsResourceIdsMap == null || passwdIdsResourceIdsMap.isEmpty()) {
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Password -Access Control");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name);
                throw new PMPSecurityException(authInput);
            }
            passwdIds = passwdIdsResourceIdsMap.keySet().toArray(new Long[passwdIdsResourceIdsMap.size()]);
            authInput.entityParamValues.put(AuthorizationUtil.EntityName.PASSWORD_ID.name, getStringArrayFromLongArray(passwdIds));
        }
        else {
            // With password ids sent, only ids found in the account table survive, because
            // passwdIds is taken from the query result rather than from the request.
            ArrayList<HashMap<Long, Long>> result = getPasswdIdsAccountIdsResourceIdsMap(authInput, passwdIdsString, accountIdsString);
            passwdIdsResourceIdsMap = result.get(0);
            passwdIdsAccounIdsMap = result.get(1);
            passwdIds = passwdIdsResourceIdsMap == null ? null : passwdIdsResourceIdsMap.keySet().toArray(new Long[passwdIdsResourceIdsMap.size()]);
        }

        if (passwdIds == null || passwdIds.length <= 0) {
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Password");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name);
            throw new PMPSecurityException(authInput);
        }

        HashMap<Long, Byte> passwdIdsAccessControlStatus = null;
        HashMap<String, Byte> accountIdsAccessControlStatus = null;

        try {
            // Status is computed from the password-to-account map; an exception leaves it null and
            // causes the denial below.
            passwdIdsAccessControlStatus = AuthUtil.isAccessControlAuthorized(loggedInUserId, passwdIdsAccounIdsMap);
        } catch (Exception e) {
            printLog(rule, Level.SEVERE, "Exception in getting authorizedResult " + e);
        }

        if ((passwdIdsAccessControlStatus == null || passwdIdsAccessControlStatus.size() == 0)) {
            printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the passwd ids");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name);
            throw new PMPSecurityException(authInput);
        }

        /**
         * The final Result
         * 1. Password Based Final Access
         * 2. AccountName-ResourceName Based Final Access
         * 3. AccountId Based Final Access
         */
        HashMap<String, HashMap<String, Byte>> accessControlAuthorizationResult = new HashMap<String, HashMap<String, Byte>>();

        // Result keys follow the form the client sent, so readers can look up by their own values:
        // password id strings in this branch.
        if (initialEntityGiven.equals(AuthorizationUtil.EntityName.PASSWORD_ID.name)) {
            accountIdsAccessControlStatus = new HashMap<String, Byte>();
            Iterator<Map.Entry<Long, Byte>> iterator = passwdIdsAccessControlStatus.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Byte> entry = iterator.next();
                accountIdsAccessControlStatus.put("" + String.valueOf(entry.getKey()), entry.getValue());
            }
            accessControlAuthorizationResult.put(initialEntityGiven, accountIdsAccessControlStatus);
        }

        else if (initialEntityGiven.equals(AuthorizationUtil.EntityName.ACCOUNT_ID.name)) {
            // Each password's status is stored under its account id string; when two passwords
            // share an account, the one iterated later overwrites the other.
            accountIdsAccessControlStatus = new HashMap<String, Byte>();
            Iterator<Map.Entry<Long, Byte>> iterator = passwdIdsAccessControlStatus.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Byte> entry = iterator.next();
                accountIdsAccessControlStatus.put("" + String.valueOf(passwdIdsAccounIdsMap.get(entry.getKey())), entry.getValue());
            }
            accessControlAuthorizationResult.put(initialEntityGiven, accountIdsAccessControlStatus);
        }

        else if (initialEntityGiven.equals(AuthorizationUtil.EntityName.ACCOUNT_NAME.name)) {
            // Keys are the identifier AuthorizationUtil builds from account name and resource
            // name, the same form accountAccessibility uses when narrowing account-name
            // parameters.
            accountIdsAccessControlStatus = new HashMap<String, Byte>();
            if (accountIdsMap != null) {
                Iterator<Map.Entry<Long, Byte>> iterator = passwdIdsAccessControlStatus.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Byte> entry = iterator.next();
                    Long accountId = passwdIdsAccounIdsMap.get(entry.getKey());
                    String[] accountNameAndResourceName = accountIdsMap.get(accountId);
                    String accountResourceHashcodeMixKey = AuthorizationUtil.getUniqueStringIdentifierFromGivenStrings(accountNameAndResourceName[0], accountNameAndResourceName[1]);
                    accountIdsAccessControlStatus.put(accountResourceHashcodeMixKey, entry.getValue());
                }
            }
            accessControlAuthorizationResult.put(initialEntityGiven, accountIdsAccessControlStatus);
        }
        // Stored regardless of the status values; this method does not act on individual status
        // bytes.
        request.setAttribute(AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name, accessControlAuthorizationResult);
    }

    /**
     * Computes a helpdesk status per account and stores it as a request attribute. Editions
     * without HelpDeskIntegration get a NOT_SUPPORTED marker and super admins a SUPERADMIN marker,
     * both without denial. Precedence differs from access control: sent account names override
     * account ids, account ids come next, and password ids are the last resort.
     */
    private void helpdeskAuthorization(AuthorizationInputData authInput) throws PMPSecurityException {
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;
        HttpServletRequest request = authInput.currentRequest;
        printLog(rule, Level.FINEST, "Performing HelpDesk Authorization check ...");

        if (!Roles.FeatureRole.get("HelpDeskIntegration").isEditionSupported()) {
            HashMap<String, HashMap<String, Byte>> notSupported = new HashMap<String, HashMap<String, Byte>>(1);
            notSupported.put(AuthorizationUtil.EntityName.NOT_SUPPORTED.name, new HashMap<String, Byte>(1));
            request.setAttribute(AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name, notSupported);
            return;
        }

        if (isUserASuperAdmin(authInput)) {
            HashMap<String, HashMap<String, Byte>> superAdmin = new HashMap<String, HashMap<String, Byte>>(1);
            superAdmin.put(AuthorizationUtil.EntityName.SUPERADMIN.name, new HashMap<String, Byte>(1));
            request.setAttribute(AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name, superAdmin);
            return;
        }

        String[] accountIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ACCOUNT_ID.name);
        String[] passwdIdsString = null;

        Long[] accountIds = null;
        String[] accountNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ACCOUNT_NAME.name);
        String[] resourceNames = null;
        HashMap<Long, String[]> accountIdsMap = null;
        HashMap<Long, Long> passwdIdsAccounIdsMap = null;
        String initialEntityGiven = AuthorizationUtil.EntityName.ACCOUNT_ID.name;

        // Takes the name path when account ids are missing or account names were sent. Example:
        // account ids [4] plus account names but no resource names falls through to password ids,
        // and the account ids are not used.
        if ((accountIdsString == null || accountIdsString.length == 0) || (accountNames != null)) {
            accountNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ACCOUNT_NAME.name);
            resourceNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.RESOURCE_NAME.name);
            initialEntityGiven = AuthorizationUtil.EntityName.ACCOUNT_NAME.name;
            if (accountNames == null || accountNames.length == 0 || resourceNames == null || resourceNames.length == 0) {
                passwdIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.PASSWORD_ID.name);
                initialEntityGiven = AuthorizationUtil.EntityName.PASSWORD_ID.name;
                if (passwdIdsString == null || passwdIdsString.length == 0) {
                    printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account - HelpDesk");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name);
                    throw new PMPSecurityException(authInput);
                }
                // Password ids take priority in the query, so account ids passed alongside play no
                // part here.
                ArrayList<HashMap<Long, Long>> result = getPasswdIdsAccountIdsResourceIdsMap(authInput, passwdIdsString, accountIdsString);
                if (result == null || result.size() == 0) {
                    printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account - HelpDesk");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name);
                    throw new PMPSecurityException(authInput);
                }
                passwdIdsAccounIdsMap = result.get(1);
                if (passwdIdsAccounIdsMap == null || passwdIdsAccounIdsMap.size() == 0) {
                    printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account - HelpDesk");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name);
                    throw new PMPSecurityException(authInput);
                }
                // The accounts behind the given passwords; an account appears more than once when
                // several of the passwords belong to it.
                accountIds = passwdIdsAccounIdsMap.values().toArray(new Long[passwdIdsAccounIdsMap.size()]);
            }
            else {
                accountIdsMap = getAccountIds(authInput, resourceNames, accountNames);
                if (accountIdsMap == null || accountIdsMap.size() == 0) {
                    printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account - HelpDesk");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name);
                    throw new PMPSecurityException(authInput);
                }
                accountIds = accountIdsMap.keySet().toArray(new Long[accountIdsMap.size()]);
            }
        }
        else {
            // Only the direct account-id path parses strings; entries that are not numbers are
            // dropped.
            accountIds = getValidLongArrayFromStringArray(authInput, accountIdsString);
        }

        HashMap<Long, Byte> accounIdsHelpdeskStatus = null;
        HashMap<String, Byte> accountIdsAccessControlStatus = null;

        if (accountIds == null || accountIds.length <= 0) {
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account - Helpdesk");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name);
            throw new PMPSecurityException(authInput);
        }
        try {
            // Returns a status per account id; an exception leaves it null and the request is
            // denied.
            accounIdsHelpdeskStatus = AuthUtil.isHelpdeskAuthorized(loggedInUserId, accountIds);
        } catch (Exception e) {
            printLog(rule, Level.SEVERE, "Exception in getting helpDeskAuthorized method " + e);
        }
        if (accounIdsHelpdeskStatus == null || accounIdsHelpdeskStatus.size() == 0) {
            printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the passwd ids");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name);
            throw new PMPSecurityException(authInput);
        }

        /**
         * The following will hold in the end all HelpDesk Based Case - Final Result
         *
         * 1. Account Name-Resource Name or
         * 2. Account ID or
         * 3. Password Id Case
         */
        HashMap<String, HashMap<String, Byte>> helpdeskAuthorizationResult = new HashMap<String, HashMap<String, Byte>>();

        // Result keys follow the input form: account id strings, name-pair identifiers, or
        // password id strings.
        if (initialEntityGiven.equals(AuthorizationUtil.EntityName.ACCOUNT_ID.name)) {
            accountIdsAccessControlStatus = new HashMap<String, Byte>();
            Iterator<Map.Entry<Long, Byte>> iterator = accounIdsHelpdeskStatus.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Byte> entry = iterator.next();
                accountIdsAccessControlStatus.put("" + String.valueOf(entry.getKey()), entry.getValue());
            }
            helpdeskAuthorizationResult.put(initialEntityGiven, accountIdsAccessControlStatus);
        }

        else if (initialEntityGiven.equals(AuthorizationUtil.EntityName.ACCOUNT_NAME.name)) {
            accountIdsAccessControlStatus = new HashMap<String, Byte>();
            if (accountIdsMap != null) {
                Iterator<Map.Entry<Long, Byte>> iterator = accounIdsHelpdeskStatus.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Byte> entry = iterator.next();
                    String[] accountNameAndResourceName = accountIdsMap.get(entry.getKey());
                    String accountResourceHashcodeMixKey = AuthorizationUtil.getUniqueStringIdentifierFromGivenStrings(accountNameAndResourceName[0], accountNameAndResourceName[1]);
                    accountIdsAccessControlStatus.put(accountResourceHashcodeMixKey, entry.getValue());
                }
            }
            helpdeskAuthorizationResult.put(initialEntityGiven, accountIdsAccessControlStatus);
        }

        else if (initialEntityGiven.equals(AuthorizationUtil.EntityName.PASSWORD_ID.name)) {
            // Each password gets its account's status; passwords whose account has no status are
            // left out of the map.
            accountIdsAccessControlStatus = new HashMap<String, Byte>();
            if (passwdIdsAccounIdsMap != null) {
                Iterator<Map.Entry<Long, Long>> iterator = passwdIdsAccounIdsMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Long> entry = iterator.next();
                    Long accountId = entry.getValue();
                    Byte accountStatus = accounIdsHelpdeskStatus.get(accountId);
                    if (accountStatus != null) {
                        accountIdsAccessControlStatus.put("" + String.valueOf(entry.getKey()), accountStatus);
                    }
                }
                helpdeskAuthorizationResult.put(initialEntityGiven, accountIdsAccessControlStatus);
            }
        }
        // Stored after any successful path, even when the inner map ends up empty.
        request.setAttribute(AuthorizationUtil.EntityName.HELPDESK_AUTHORIZATION.name, helpdeskAuthorizationResult);
    }

    /**
     * Requires that the user administers access control for exactly one password. Unlike
     * accessControlAuthorization, an edition without AccessControl is a denial here, and any bulk
     * input is refused. Input precedence is the same: password ids, then account ids, then name
     * lists.
     */
    private void accessControlAuthorizedAdmin(AuthorizationInputData authInput) throws PMPSecurityException {
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;
        printLog(rule, Level.FINEST, "Performing Access Control Authorized Admin check ...");

        if (!Roles.FeatureRole.get("AccessControl").isEditionSupported()) {
            printLog(rule, Level.SEVERE, "Feature Not available : Access Control - Access Control Admin Check");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZATION.name);
            throw new PMPSecurityException(authInput);
        }

        String[] passwdIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.PASSWORD_ID.name);

        String[] accountIdsString = null;
        Long[] passwdIds = null;
        String[] accountNames = null;
        String[] resourceNames = null;
        HashMap<Long, String[]> accountIdsMap = null;
        HashMap<Long, Long> passwdIdsResourceIdsMap = null;
        HashMap<Long, Long> passwdIdsAccountIdsMap = null;

        if (passwdIdsString == null || passwdIdsString.length == 0) {
            accountIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ACCOUNT_ID.name);
            if (accountIdsString == null || accountIdsString.length == 0) {
                accountNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ACCOUNT_NAME.name);
                resourceNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.RESOURCE_NAME.name);
                if (accountNames == null || accountNames.length == 0 || resourceNames == null || resourceNames.length == 0) {
                    printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Password -Access Control - Admin Check");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name);
                    throw new PMPSecurityException(authInput);
                }
                accountIdsMap = getAccountIds(authInput, resourceNames, accountNames);
                if (accountIdsMap == null) {
                    printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Password -Access Control - Admin Check");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name);
                    throw new PMPSecurityException(authInput);
                }
                accountIdsString = getStringArrayFromLongArray(accountIdsMap.keySet().toArray(new Long[accountIdsMap.size()]));
            }
            // Tested after name resolution, so names that match two accounts count as bulk and are
            // refused.
            if (accountIdsString.length > 1) {
                printLog(rule, Level.SEVERE, "Bulk operation is not supported : Entity - Password -Access Control - Admin Check");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name);
                throw new PMPSecurityException(authInput);
            }
            ArrayList<HashMap<Long, Long>> result = getPasswdIdsAccountIdsResourceIdsMap(authInput, passwdIdsString, accountIdsString);
            passwdIdsResourceIdsMap = result.get(0);
            passwdIdsAccountIdsMap = result.get(1);
            if (passwdIdsResourceIdsMap == null || passwdIdsResourceIdsMap.isEmpty()) {
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Password -Access Control - Admin check");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name);
                throw new PMPSecurityException(authInput);
            }
            passwdIds = passwdIdsResourceIdsMap.keySet().toArray(new Long[passwdIdsResourceIdsMap.size()]);
            authInput.entityParamValues.put(AuthorizationUtil.EntityName.PASSWORD_ID.name, getStringArrayFromLongArray(passwdIds));
        }
        else {
            if (passwdIdsString.length > 1) {
                printLog(rule, Level.SEVERE, "Bulk operation is not supported : Entity - Password -Access Control - Admin Check");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name);
                throw new PMPSecurityException(authInput);
            }
            ArrayList<HashMap<Long, Long>> result = getPasswdIdsAccountIdsResourceIdsMap(authInput, passwdIdsString, accountIdsString);
            passwdIdsResourceIdsMap = result.get(0);
            passwdIdsAccountIdsMap = result.get(1);
            passwdIds = passwdIdsResourceIdsMap == null ? null : passwdIdsResourceIdsMap.keySet().toArray(new Long[passwdIdsResourceIdsMap.size()]);
        }

        // Exactly one known password must remain; zero means the sent id did not exist in the
        // account table.
        if (passwdIds == null || passwdIds.length != 1) {
            printLog(rule, Level.SEVERE, "Error Insufficient data /Bulk operation not supported : Entity - Password");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name);
            throw new PMPSecurityException(authInput);
        }
        // The access-control id comes from the password's account; the user passes as a direct
        // admin or as a group admin of it.
        Long accountId = passwdIdsAccountIdsMap.get(passwdIds[0]);
        try {
            long accessControlId = AccessControlUtils.getAccessControlId(accountId.longValue());
            if (!AuthUtil.isAccessControlAuthorizedAdmin(loggedInUserId, accessControlId) && !AuthUtil.isAccessControlAuthorizedGroupAdmin(loggedInUserId, accessControlId)) {
                printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access control authorization over the assets");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name);
                throw new PMPSecurityException(authInput);
            }
        } catch (Exception e1) {
            printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access control authorization over the assets - Exception occurred");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCESS_CONTROL_AUTHORIZED_ADMIN.name);
            throw new PMPSecurityException(authInput);
        }
    }

    /**
     * Relies on the cached super-admin flag; a failed lookup counts as not super admin.
     */
    private void superAdminAuthorization(AuthorizationInputData authInput) throws PMPSecurityException {
        PMPActionRule rule = authInput.rule;
        if (!isUserASuperAdmin(authInput)) {
            printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + authInput.loggedInUserId + " is not allowed to perform Super admin operations");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.SUPER_ADMIN_AUTHORIZATION.name);
            throw new PMPSecurityException(authInput);
        }
    }

    /**
     * Tests only the thread's organization context, not whether MSP mode is enabled.
     */
    private void urlAccessOnlyAllowedInMSPOrgAuthorization(AuthorizationInputData authInput) throws PMPSecurityException {
        PMPActionRule rule = authInput.rule;
        if (!MSPUtil.isMSPOrgInThread()) {
            printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + authInput.loggedInUserId + " is not allowed to perform MSP operations in non MSP Org session");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.MSP_ONLY_URL.name);
            throw new PMPSecurityException(authInput);
        }
    }

    /**
     * Stops a user from acting on their own account. User ids, or user names resolved to ids, are
     * checked. A single value equal to the logged-in id is refused; in bulk the logged-in id is
     * removed and the rest are kept as narrowed values. Missing data passes only when the rule
     * excludes the general or the user bypass check.
     */
    private void removeLoggedInUserFromRequest(AuthorizationInputData authInput) throws PMPSecurityException{
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;
        printLog(rule, Level.FINEST, "Performing Must Not Contain Logged In User Check ...");

        String[] userIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.USER_ID.name);

        Long[] userIds = null;
        String[] userNames = null;
        HashMap<Long, String> userIdsMap = null;

        String initialEntityGiven = AuthorizationUtil.EntityName.USER_ID.name;
        int initialSizeOfAssests = -1;

        if (userIdsString == null || userIdsString.length == 0) {
            userNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.USER_NAME.name);
            initialEntityGiven = AuthorizationUtil.EntityName.USER_NAME.name;
            if (userNames == null || userNames.length == 0) {
                // Bypass names are read from the rule's checks-to-exclude set; the general flag
                // and the user-specific flag both count.
                Set<String> checksToExclude = rule.getChecksToExclude();
                if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_USER_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                    printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                    return;
                }
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - User");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.MUST_NOT_CONTAIN_LOGGED_IN_USER.name);
                throw new PMPSecurityException(authInput);
            }
            // The raw name count decides single versus bulk, even when fewer names resolve to ids.
            initialSizeOfAssests = userNames.length;
            // Names that resolve to no id are dropped, and two names resolving to one id collapse
            // into a single entry.
            userIdsMap = getUserIds(authInput, userNames);
            if (userIdsMap == null || userIdsMap.isEmpty()) {
                Set<String> checksToExclude = rule.getChecksToExclude();
                if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_USER_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                    printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                    return;
                }
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - User");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.MUST_NOT_CONTAIN_LOGGED_IN_USER.name);
                throw new PMPSecurityException(authInput);
            }
            userIds = userIdsMap.keySet().toArray(new Long[userIdsMap.size()]);
            // Resolved ids are written back under USER_ID for any later check.
            authInput.entityParamValues.put(AuthorizationUtil.EntityName.USER_ID.name, getStringArrayFromLongArray(userIds));
        }
        else {
            initialSizeOfAssests = userIdsString.length;
            userIds = getValidLongArrayFromStringArray(authInput, userIdsString);
        }
        
        if(userIds != null && userIds.length > 0){
            switch(initialSizeOfAssests) {
                case 0:
                    printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - User");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.MUST_NOT_CONTAIN_LOGGED_IN_USER.name);
                    throw new PMPSecurityException(authInput);

                case 1:
                    // In the single case the request parameter is left untouched when it differs
                    // from the logged-in user.
                    if(userIds[0].equals(loggedInUserId)){    
                        printLog(rule, Level.SEVERE, "Logged In User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" cannot perform the authorization action which was meant to authorize him.");
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.MUST_NOT_CONTAIN_LOGGED_IN_USER.name);
                        throw new PMPSecurityException(authInput);
                    }
                    break;    

                default:
                    // The set also drops duplicate ids. Example: [3,8,12,8] with user 8 logged in
                    // leaves {3,12} as the narrowed value, while a list holding only 8 empties the
                    // set and is refused.
                    Set<Long> bulkUserIds = new HashSet<Long>(userIds.length);
                    Collections.addAll(bulkUserIds,userIds);

                    bulkUserIds.remove(loggedInUserId);

                    if(bulkUserIds == null || bulkUserIds.size() == 0){
                        printLog(rule, Level.SEVERE, "Logged In User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" cannot perform the authorization action which was meant to authorize him.");
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.MUST_NOT_CONTAIN_LOGGED_IN_USER.name);
                        throw new PMPSecurityException(authInput);
                    }
                    
                    // Name input is narrowed back to names through the id-to-name map, so the
                    // parameter keeps the form the client sent; order follows the set, not the
                    // request.
                    if(AuthorizationUtil.EntityName.USER_NAME.name.equals(initialEntityGiven)){
                        String[] authorizedUserNames = new String[bulkUserIds.size()];
                        int index = 0;
                        for(Long authorizedUserId:bulkUserIds){
                            authorizedUserNames[index++] = userIdsMap.get(authorizedUserId);
                        }
                        setAuthorizedAttribute(authInput,authInput.entityParamNames.get(initialEntityGiven),authorizedUserNames);
                    }
                    else{
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(bulkUserIds.toArray(new Long[bulkUserIds.size()])));
                    }
            }
        }
        else{
            Set<String> checksToExclude = rule.getChecksToExclude();
            if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_USER_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                return;
            }
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - User");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.MUST_NOT_CONTAIN_LOGGED_IN_USER.name);
            throw new PMPSecurityException(authInput);
        }
    }

    /**
     * Null input gives null. Otherwise each entry is parsed and failures, including null entries,
     * are dropped with a FINEST log. Example: ["12","abc","7"] gives [12,7], and input with no
     * valid entry gives an empty array, which callers treat like missing data.
     */
    private Long[] getValidLongArrayFromStringArray(AuthorizationInputData authInput, String[] inputs) {
        PMPActionRule rule = authInput.rule;
        if (inputs == null) {
            return null;
        }
        ArrayList<Long> output = new ArrayList<>(inputs.length);
        for (String input : inputs) {
            try {
                output.add(Long.parseLong(input));
            }catch( NumberFormatException nfe ){
                printLog(rule, Level.FINEST, "Invalid Number data ");
            }
        }

        return output.toArray(new Long[output.size()]);
    }

    /**
     * Null elements become empty strings, so the output keeps the input's length and order.
     */
    private String[] getStringArrayFromLongArray(Long[] inputs) {
        String[] output = new String[inputs.length];
        int value = 0;
        for (Long input : inputs) {
            output[value++] = input == null ? "" : "" + input;
        }

        return output;
    }

    /**
     * Replaces a parameter's effective value: the authorized data goes into a request attribute
     * named after the parameter, and the name is recorded so retrievingEntityData and later
     * readers use the attribute. A null name, from an entity with no recorded parameter, changes
     * nothing.
     */
    private void setAuthorizedAttribute(AuthorizationInputData authInput, String paramName, String[] authorizedData) {
        if(paramName == null){
            return;
        }
        authInput.alteredParamHavingAuthorizedValue.add(paramName);
        authInput.currentRequest.setAttribute(paramName, authorizedData);
    }

    /**
     * Only the exact string true marks a parameter nullable; any other value or a missing
     * attribute does not.
     */
    private boolean isParamNullable(ParameterRule param) {
        return "true".equals(param.getCustomAttribute(AuthorizationUtil.EntityName.NULLABLE.name)) ? Boolean.TRUE : Boolean.FALSE;
    }


    /**
     * Checks that the user can reach the resources at the rule's permission level; super admins
     * skip it. Resource ids are used when sent; otherwise resource names are resolved to ids and
     * written back under RESOURCE_ID. Missing or unresolvable data is refused unless the rule
     * excludes the general or the resource bypass check.
     */
    private void resourceAccessibility(AuthorizationInputData authInput) throws PMPSecurityException {
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;

        if (isUserASuperAdmin(authInput)) {
            return;
        }

        printLog(rule, Level.FINEST, "Performing Resorce Accessibility check ...");

        String[] resourceIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.RESOURCE_ID.name);
        Long[] resourceIds = null;
        String[] resourceNames = null;
        HashMap<Long, String> resourceIdsMap = null;
        String initialEntityGiven = AuthorizationUtil.EntityName.RESOURCE_ID.name;
        int initialSizeOfAssests = -1;

        if (resourceIdsString == null || resourceIdsString.length == 0) {
            resourceNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.RESOURCE_NAME.name);
            initialEntityGiven = AuthorizationUtil.EntityName.RESOURCE_NAME.name;
            if (resourceNames == null || resourceNames.length == 0) {
                Set<String> checksToExclude = rule.getChecksToExclude();
                if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_RESOURCE_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                    printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                    return;
                }
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Resource");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCE.name);
                throw new PMPSecurityException(authInput);
            }
            // The raw name count decides single versus bulk below.
            initialSizeOfAssests = resourceNames.length;
            resourceIdsMap = getResourceIds(authInput, resourceNames);
            if (resourceIdsMap == null || resourceIdsMap.isEmpty()) {
                Set<String> checksToExclude = rule.getChecksToExclude();
                if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_RESOURCE_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                    printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                    return;
                }
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Resource");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCE.name);
                throw new PMPSecurityException(authInput);
            }
            resourceIds = resourceIdsMap.keySet().toArray(new Long[resourceIdsMap.size()]);
            authInput.entityParamValues.put(AuthorizationUtil.EntityName.RESOURCE_ID.name, getStringArrayFromLongArray(resourceIds));
        }
        else {
            initialSizeOfAssests = resourceIdsString.length;
            resourceIds = getValidLongArrayFromStringArray(authInput, resourceIdsString);
        }
        
        if(resourceIds != null && resourceIds.length > 0){
            // The permission level comes from the rule and is passed to the access query together
            // with the ids.
            String accessPermission = rule.getAccessPermissionLevel();
            HashMap<String, Long[]> authorizedResult = null;

            try {
                authorizedResult = AuthUtil.isResourceAccessible(loggedInUserId, accessPermission, resourceIds);
            }
            catch (Exception e) {
                printLog(rule, Level.SEVERE, "Exception in getting isResourceAccessible check " + e);
            }

            // An exception in the query leaves the result null, which is refused here like an
            // explicit no.
            if (authorizedResult == null || authorizedResult.size() == 0) {
                printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the resource ids");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCE.name);
                throw new PMPSecurityException(authInput);
            }
            
            Long[] authorizedResourceIds = authorizedResult.get("AUTHORIZED");
            Long[] unAuthorizedResourceIds = authorizedResult.get("UNAUTHORIZED");

            switch (initialSizeOfAssests) {
                case 0:
                    printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - Resource");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCE.name);
                    throw new PMPSecurityException(authInput);

                // A single resource must be authorized; the parameter is not rewritten.
                case 1:
                    if (authorizedResourceIds == null || authorizedResourceIds.length == 0) {
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the resource id " + resourceIds[0]);
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCE.name);
                        throw new PMPSecurityException(authInput);
                    }
                    break;

                default:
                    if (authorizedResourceIds == null || authorizedResourceIds.length == 0) {
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the resource ids :" + Arrays.toString(unAuthorizedResourceIds));
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCE.name);
                        throw new PMPSecurityException(authInput);
                    }

                    // Name input is narrowed back to names through the id-to-name map, so the
                    // parameter keeps the form the client sent.
                    if(AuthorizationUtil.EntityName.RESOURCE_NAME.name.equals(initialEntityGiven)){
                        String[] authorizedResourceNames = new String[authorizedResourceIds.length];
                        int index = 0;
                        for(Long authorizedResourceId:authorizedResourceIds){
                            authorizedResourceNames[index++] = resourceIdsMap.get(authorizedResourceId);
                        }
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), authorizedResourceNames);
                    }
                    else {
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(authorizedResourceIds));
                    }
                    
                    if(unAuthorizedResourceIds != null && unAuthorizedResourceIds.length > 0){
                        securityProviderUnauthorizedAccess(authInput,AuthorizationUtil.EntityName.RESOURCE.name,false);
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the resource ids :"+Arrays.toString(unAuthorizedResourceIds));
                    }
            }
            return;
        }
        else{
            // Reached when every sent id failed to parse; the bypass flags still decide whether
            // that passes.
            Set<String> checksToExclude = rule.getChecksToExclude();
            if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_RESOURCE_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                return;
            }
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Resource");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCE.name);
            throw new PMPSecurityException(authInput);
        }
    }

    /**
     * Account access check at the rule's permission level, skipped for super admins. Input
     * precedence: account ids, then account-name plus resource-name lists, then password ids, then
     * password history ids; resolved account ids are written back under ACCOUNT_ID. Missing or
     * unresolvable input is refused unless the general or the account bypass check is excluded.
     */
    private void accountAccessibility(AuthorizationInputData authInput) throws PMPSecurityException {
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;

        if (isUserASuperAdmin(authInput)) {
            return;
        }
        
        printLog(rule, Level.FINEST, "Performing Account Accessibility check ...");

        String[] accountIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ACCOUNT_ID.name);
        Long[] accountIds = null;
        String[] accountNames = null;
        String[] resourceNames = null;
        String[] passwdIdsString = null;
        String[] passwdHistoryIdsString = null;

        HashMap<Long, String[]> accountIdsMap = null;
        HashMap<Long, Long> accountIdsPasswdIdsMap = null;
        HashMap<Long, Long> accountIdsPasswdHistoryIdsMap = null;
        String initialEntityGiven = AuthorizationUtil.EntityName.ACCOUNT_ID.name;
        int initialSizeOfAssests = -1;

        if (accountIdsString == null || accountIdsString.length == 0) {
            accountNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ACCOUNT_NAME.name);
            resourceNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.RESOURCE_NAME.name);
            initialEntityGiven = AuthorizationUtil.EntityName.ACCOUNT_NAME.name;
            if(accountNames == null || accountNames.length == 0 || resourceNames == null || resourceNames.length == 0) {
                passwdIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.PASSWORD_ID.name);
                initialEntityGiven = AuthorizationUtil.EntityName.PASSWORD_ID.name;
                if (passwdIdsString == null || passwdIdsString.length == 0) {
                    passwdHistoryIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.PASSWORD_HISTORY_ID.name);
                    initialEntityGiven = AuthorizationUtil.EntityName.PASSWORD_HISTORY_ID.name;
                    if (passwdHistoryIdsString == null || passwdHistoryIdsString.length == 0) {
                        Set<String> checksToExclude = rule.getChecksToExclude();
                        if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ACCOUNT_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                            printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                            return;
                        }
                        printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account");
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name);
                        throw new PMPSecurityException(authInput);
                    }
                    initialSizeOfAssests = passwdHistoryIdsString.length;
                    // Each account keeps one history id; see getAccountIdsPasswdHistoryIdsMap for
                    // which one.
                    accountIdsPasswdHistoryIdsMap = getAccountIdsPasswdHistoryIdsMap(authInput, passwdHistoryIdsString, accountIdsString);
                    if (accountIdsPasswdHistoryIdsMap == null || accountIdsPasswdHistoryIdsMap.isEmpty()) {
                        Set<String> checksToExclude = rule.getChecksToExclude();
                        if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ACCOUNT_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                            printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                            return;
                        }
                        printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account");
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name);
                        throw new PMPSecurityException(authInput);
                    }
                    accountIds = accountIdsPasswdHistoryIdsMap.keySet().toArray(new Long[accountIdsPasswdHistoryIdsMap.size()]);
                    authInput.entityParamValues.put(AuthorizationUtil.EntityName.ACCOUNT_ID.name, getStringArrayFromLongArray(accountIds));
                }
                else {
                    initialSizeOfAssests = passwdIdsString.length;
                    // accountIdsString is empty on this path, so the query filters on the password
                    // ids alone.
                    accountIdsPasswdIdsMap = getAccountIdsPasswdIdsMap(authInput, passwdIdsString, accountIdsString);
                    if (accountIdsPasswdIdsMap == null || accountIdsPasswdIdsMap.isEmpty()) {
                        Set<String> checksToExclude = rule.getChecksToExclude();
                        if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ACCOUNT_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                            printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                            return;
                        }
                        printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account");
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name);
                        throw new PMPSecurityException(authInput);
                    }
                    accountIds = accountIdsPasswdIdsMap.keySet().toArray(new Long[accountIdsPasswdIdsMap.size()]);
                    authInput.entityParamValues.put(AuthorizationUtil.EntityName.ACCOUNT_ID.name, getStringArrayFromLongArray(accountIds));
                }
            }
            else {
                // The raw count of account names decides single versus bulk, whatever the number
                // of accounts they match.
                initialSizeOfAssests = accountNames.length;
                accountIdsMap = getAccountIds(authInput, resourceNames, accountNames);
                if (accountIdsMap == null || accountIdsMap.isEmpty()) {
                    Set<String> checksToExclude = rule.getChecksToExclude();
                    if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ACCOUNT_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                        printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                        return;
                    }
                    printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name);
                    throw new PMPSecurityException(authInput);
                }
                accountIds = accountIdsMap.keySet().toArray(new Long[accountIdsMap.size()]);
                authInput.entityParamValues.put(AuthorizationUtil.EntityName.ACCOUNT_ID.name, getStringArrayFromLongArray(accountIds));
            }
        }
        else {
            initialSizeOfAssests = accountIdsString.length;
            accountIds = getValidLongArrayFromStringArray(authInput, accountIdsString);
        }
            
        if (accountIds != null && accountIds.length > 0) {
            String accessPermission = rule.getAccessPermissionLevel();
            HashMap<String, Long[]> authorizedResult = null;
            /* Ephamaral Account handlings removing from authorized ids */
            Long[] ephemeralAccountIds = null;
            Set<String> checksToExclude = rule.getChecksToExclude();
            // Unless the rule excludes allow-ephemeral-account, ephemeral accounts are split off:
            // element 0 holds the other accounts and element 1 the ephemeral ones. If every
            // account is ephemeral, the access query receives null.
            if(checksToExclude == null || !checksToExclude.contains("allow-ephemeral-account")){
                List<Long> ephemeralAcc[] = AuthUtil.getEphemeralForGivenAccounts(accountIds);
                accountIds = ephemeralAcc[0].isEmpty() ? null : ephemeralAcc[0].toArray(new Long[0]);
                if(!ephemeralAcc[1].isEmpty()){
                    ephemeralAccountIds = ephemeralAcc[1].toArray(new Long[0]);
                }
            }
            try {
                // An exception is logged and leaves the result null, which is refused just below.
                authorizedResult = AuthUtil.isAccountAccessible(loggedInUserId, accessPermission, accountIds);
            }
            catch (Exception e) {
                printLog(rule, Level.SEVERE, "Exception in getting isAccountAccessible check " + e);
            }

            if (authorizedResult == null || authorizedResult.size() == 0) {
                printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the account ids");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name);
                throw new PMPSecurityException(authInput);
            }

            Long[] authorizedAccountIds = authorizedResult.get("AUTHORIZED");
            Long[] unAuthorizedAccountIds = authorizedResult.get("UNAUTHORIZED");

            switch (initialSizeOfAssests) {
                case 0:
                    printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - Account");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name);
                    throw new PMPSecurityException(authInput);
    
                case 1:
                    if (authorizedAccountIds == null || authorizedAccountIds.length == 0) {
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the account id " + accountIds[0]);
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name);
                        throw new PMPSecurityException(authInput);
                    }
                    break;
    
                default:
                    if (authorizedAccountIds == null || authorizedAccountIds.length == 0) {
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the account ids :" + Arrays.toString(unAuthorizedAccountIds));
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name);
                        throw new PMPSecurityException(authInput);
                    }
    
                    // Authorized account ids are translated back into the sent form (name-pair
                    // identifiers, password ids or history ids), so the original parameter is
                    // narrowed in its own format.
                    if(AuthorizationUtil.EntityName.ACCOUNT_NAME.name.equals(initialEntityGiven)){
                        String[] authorizedAccountNames = new String[authorizedAccountIds.length];
                        int index = 0;
                        for (Long authorizedAccountId : authorizedAccountIds) {
                            String[] accountResourceName = accountIdsMap.get(authorizedAccountId);
                            authorizedAccountNames[index++] = AuthorizationUtil.getUniqueStringIdentifierFromGivenStrings(accountResourceName[0], accountResourceName[1]);
                        }
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), authorizedAccountNames);
                    }
                    else if(AuthorizationUtil.EntityName.PASSWORD_ID.name.equals(initialEntityGiven)){
                        String[] authorizedPasswdIds = new String[authorizedAccountIds.length];
                        int index = 0;
                        for (Long authorizedAccountId : authorizedAccountIds) {
                            // A missing mapping leaves a null entry in the narrowed array rather
                            // than shortening it.
                            Long authorizedPasswdId = accountIdsPasswdIdsMap.get(authorizedAccountId);
                            authorizedPasswdIds[index++] = authorizedPasswdId == null ? null : (""+authorizedPasswdId);
                        }
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), authorizedPasswdIds);
                    }
                    else if(AuthorizationUtil.EntityName.PASSWORD_HISTORY_ID.name.equals(initialEntityGiven)){
                        String[] authorizedHistoryPasswdIds = new String[authorizedAccountIds.length];
                        int index = 0;
                        for (Long authorizedAccountId : authorizedAccountIds) {
                            Long authorizedPasswdId = accountIdsPasswdHistoryIdsMap.get(authorizedAccountId);
                            authorizedHistoryPasswdIds[index++] = authorizedPasswdId == null ? null : (""+authorizedPasswdId);
                        }
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), authorizedHistoryPasswdIds);
                    }
                    else{
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(authorizedAccountIds));
                    }
                    if (unAuthorizedAccountIds != null && unAuthorizedAccountIds.length > 0) {
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name, false);
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the account ids :" + Arrays.toString(unAuthorizedAccountIds));
                    }
                    // Ephemeral accounts removed earlier are audited here without an error page,
                    // and only in the bulk branch.
                    if(ephemeralAccountIds != null && ephemeralAccountIds.length > 0){
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name, false);
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to Ephemeral accounts ids :" + Arrays.toString(ephemeralAccountIds));
                    }
            }
            return;
        }
        else {
            Set<String> checksToExclude = rule.getChecksToExclude();
            if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ACCOUNT_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                return;
            }
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Account");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACCOUNT.name);
            throw new PMPSecurityException(authInput);
        }
    }

    /**
     * Resource group access check in the same pattern as resourceAccessibility: ids or names
     * resolved through getResourceGroupIds, permission level from the rule, super-admin skip, and
     * the general or resource-group bypass flags for missing data.
     */
    private void resourceGroupAccessibility(AuthorizationInputData authInput) throws PMPSecurityException {
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;

        if (isUserASuperAdmin(authInput)) {
            return;
        }

        printLog(rule, Level.FINEST, "Performing Resorce Group Accessibility check ...");

        String[] resourceGroupIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.RESOURCE_GROUP_ID.name);
        Long[] resourceGroupIds = null;
        String[] resourceGroupNames = null;
        HashMap<Long, String> resourceGroupIdsMap = null;
        String initialEntityGiven = AuthorizationUtil.EntityName.RESOURCE_GROUP_ID.name;
        int initialSizeOfAssests = -1;

        if (resourceGroupIdsString == null || resourceGroupIdsString.length == 0) {
            resourceGroupNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.RESOURCE_GROUP_NAME.name);
            initialEntityGiven = AuthorizationUtil.EntityName.RESOURCE_GROUP_NAME.name;
            if (resourceGroupNames == null || resourceGroupNames.length == 0) {
                Set<String> checksToExclude = rule.getChecksToExclude();
                if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_RESOURCEGROUP_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                    printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                    return;
                }
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Resource Group");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCEGROUP.name);
                throw new PMPSecurityException(authInput);
            }
            initialSizeOfAssests = resourceGroupNames.length;
            resourceGroupIdsMap = getResourceGroupIds(authInput, resourceGroupNames);
            if (resourceGroupIdsMap == null || resourceGroupIdsMap.isEmpty()) {
                Set<String> checksToExclude = rule.getChecksToExclude();
                if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_RESOURCEGROUP_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                    printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                    return;
                }
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Resource Group");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCEGROUP.name);
                throw new PMPSecurityException(authInput);
            }
            resourceGroupIds = resourceGroupIdsMap.keySet().toArray(new Long[resourceGroupIdsMap.size()]);
            // Resolved group ids are written back under RESOURCE_GROUP_ID for later checks.
            authInput.entityParamValues.put(AuthorizationUtil.EntityName.RESOURCE_GROUP_ID.name, getStringArrayFromLongArray(resourceGroupIds));
        }
        else {
            initialSizeOfAssests = resourceGroupIdsString.length;
            resourceGroupIds = getValidLongArrayFromStringArray(authInput, resourceGroupIdsString);
        }

        if(resourceGroupIds != null && resourceGroupIds.length > 0){
            String accessPermission = rule.getAccessPermissionLevel();
            HashMap<String, Long[]> authorizedResult = null;

            try {
                authorizedResult = AuthUtil.isResourceGroupAccessible(loggedInUserId, accessPermission, resourceGroupIds);
            }
            catch (Exception e) {
                printLog(rule, Level.SEVERE, "Exception in getting isResourceGroupAccessible check " + e);
            }

            if (authorizedResult == null || authorizedResult.size() == 0) {
                printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the resource group ids");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCEGROUP.name);
                throw new PMPSecurityException(authInput);
            }
            
            Long[] authorizedResourceGroupIds = authorizedResult.get("AUTHORIZED");
            Long[] unAuthorizedResourceGroupIds = authorizedResult.get("UNAUTHORIZED");

            switch (initialSizeOfAssests) {
                case 0:
                    printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - Resource Group");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCEGROUP.name);
                    throw new PMPSecurityException(authInput);
    
                case 1:
                    if (authorizedResourceGroupIds == null || authorizedResourceGroupIds.length == 0) {
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the resource group id " + resourceGroupIds[0]);
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCEGROUP.name);
                        throw new PMPSecurityException(authInput);
                    }
                    break;
    
                default:
                    if (authorizedResourceGroupIds == null || authorizedResourceGroupIds.length == 0) {
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the resource group ids :" + Arrays.toString(unAuthorizedResourceGroupIds));
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCEGROUP.name);
                        throw new PMPSecurityException(authInput);
                    }
    
                    // Name input is narrowed back to group names, so the parameter keeps the form
                    // the client sent.
                    if(AuthorizationUtil.EntityName.RESOURCE_GROUP_NAME.name.equals(initialEntityGiven)){
                        String[] authorizedResourceGroupNames = new String[authorizedResourceGroupIds.length];
                        int index = 0;
                        for(Long authorizedResourceGroupId:authorizedResourceGroupIds){
                            authorizedResourceGroupNames[index++] = resourceGroupIdsMap.get(authorizedResourceGroupId);
                        }
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), authorizedResourceGroupNames);
                    }
                    else {
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(authorizedResourceGroupIds));
                    }
    
                    if (unAuthorizedResourceGroupIds != null && unAuthorizedResourceGroupIds.length > 0) {
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCEGROUP.name,false);
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the resource group ids :" + Arrays.toString(unAuthorizedResourceGroupIds));
                    }
            }
            return;
        }
        else {
            Set<String> checksToExclude = rule.getChecksToExclude();
            if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_RESOURCEGROUP_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                return;
            }
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Resource Group");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.RESOURCEGROUP.name);
            throw new PMPSecurityException(authInput);
        }
    }

    /**
     * Organization access check with ids, or names resolved through OrganizationUtil. Unlike the
     * other asset checks it has no super-admin skip and passes no permission level;
     * organizationAssetInspector has already required MSP mode before calling it.
     */
    private void organizationAccessibility(AuthorizationInputData authInput) throws PMPSecurityException {
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;

        printLog(rule, Level.FINEST, "Performing Organization Accessibility check ...");

        String[] organizationIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ORGANIZATION_ID.name);
        Long[] organizationIds = null;
        String[] organizationNames = null;
        HashMap<Long, String> organizationIdsMap = null;
        String initialEntityGiven = AuthorizationUtil.EntityName.ORGANIZATION_ID.name;
        int initialSizeOfAssests = -1;

        if (organizationIdsString == null || organizationIdsString.length == 0) {
            organizationNames = authInput.entityParamValues.get(AuthorizationUtil.EntityName.ORGANIZATION_NAME.name);
            initialEntityGiven = AuthorizationUtil.EntityName.ORGANIZATION_NAME.name;
            if (organizationNames == null || organizationNames.length == 0) {
                Set<String> checksToExclude = rule.getChecksToExclude();
                if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ORGANIZATION_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                    printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                    return;
                }
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Organization");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORGANIZATION.name);
                throw new PMPSecurityException(authInput);
            }
            initialSizeOfAssests = organizationNames.length;
            organizationIdsMap = OrganizationUtil.getInstance().getOrganizationIdsFromOrgNames(organizationNames);
            if (organizationIdsMap == null || organizationIdsMap.isEmpty()) {
                Set<String> checksToExclude = rule.getChecksToExclude();
                if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ORGANIZATION_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                    printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                    return;
                }
                printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Organization");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORGANIZATION.name);
                throw new PMPSecurityException(authInput);
            }
            organizationIds = organizationIdsMap.keySet().toArray(new Long[organizationIdsMap.size()]);
            authInput.entityParamValues.put(AuthorizationUtil.EntityName.ORGANIZATION_ID.name, getStringArrayFromLongArray(organizationIds));
        }
        else {
            initialSizeOfAssests = organizationIdsString.length;
            organizationIds = getValidLongArrayFromStringArray(authInput, organizationIdsString);
        }

        if(organizationIds != null && organizationIds.length > 0){
           Map<String,Long[]> authorizedResult =null;
            try {
                // An exception is logged and leaves the result null, which is refused below.
                authorizedResult = AuthUtil.isOrganizationAccessible(loggedInUserId, organizationIds);
            }
            catch (Exception e) {
                printLog(rule, Level.SEVERE, "Exception in getting isOrganizationAccessible check " + e);
            }

            if (authorizedResult == null || authorizedResult.size() == 0) {
                printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the organization ids");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORGANIZATION.name);
                throw new PMPSecurityException(authInput);
            }

            Long[] authorizedOrganizationIds = authorizedResult.get("AUTHORIZED");
            Long[] unAuthorizedOrganizationIds = authorizedResult.get("UNAUTHORIZED");

            switch (initialSizeOfAssests) {
                case 0:
                    printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - Resource");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORGANIZATION.name);
                    throw new PMPSecurityException(authInput);
    
                case 1:
                    if (authorizedOrganizationIds == null || authorizedOrganizationIds.length == 0) {
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the organization id " + organizationIds[0]);
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORGANIZATION.name);
                        throw new PMPSecurityException(authInput);
                    }
                    break;
    
                default:
                    if (authorizedOrganizationIds == null || authorizedOrganizationIds.length == 0) {
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the organization ids :" + Arrays.toString(unAuthorizedOrganizationIds));
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORGANIZATION.name);
                        throw new PMPSecurityException(authInput);
                    }
    
                    // Name input is narrowed back to organization names through the id-to-name
                    // map.
                    if(AuthorizationUtil.EntityName.ORGANIZATION_NAME.name.equals(initialEntityGiven)){
                        String[] authorizedOrganizationNames = new String[authorizedOrganizationIds.length];
                        int index = 0;
                        for(Long authorizedOrganizationId:authorizedOrganizationIds){
                            authorizedOrganizationNames[index++] = organizationIdsMap.get(authorizedOrganizationId);
                        }
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), authorizedOrganizationNames);
                    }
                    else {
                        setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(authorizedOrganizationIds));
                    }

                    if (unAuthorizedOrganizationIds != null && unAuthorizedOrganizationIds.length > 0) {
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORGANIZATION.name,false);
                        printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the organization ids :" + Arrays.toString(unAuthorizedOrganizationIds));
                    }
            }
            return;
        }
        else{
            Set<String> checksToExclude = rule.getChecksToExclude();
            if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ORGANIZATION_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                return;
            }
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Organization");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ORGANIZATION.name);
            throw new PMPSecurityException(authInput);
        }
    }

    /**
     * Looks the answer up once and caches it in authInput. A null user id or a failed lookup
     * leaves the cache null, so the method returns false and tries again on the next call.
     */
    private boolean isUserASuperAdmin(AuthorizationInputData authInput) {
        if (authInput.isUserASuperAdmin == null) {
            try {
                if(authInput.loggedInUserId != null){
                    authInput.isUserASuperAdmin = ResourceUtils.isSuperAdmin(authInput.loggedInUserId);
                }
            } catch (Exception e) {
                printLog(authInput.rule, Level.FINEST, "Cannot retrieve info whether user is a Super admin or not. (Probable cause : Request doesn't have user principal (eg., request like API calls))");
            }
        }
        return Boolean.TRUE.equals(authInput.isUserASuperAdmin);
    }

    /**
     * Maps account id to [login name, resource name] for accounts matching both name lists.
     * Returns null for empty input, a result without the account table, or a database error.
     */
    private HashMap<Long, String[]> getAccountIds(AuthorizationInputData authInput, String[] resourceNames, String[] accountNames) {
        PMPActionRule rule = authInput.rule;
        if (resourceNames == null || resourceNames.length == 0 || accountNames == null || accountNames.length == 0) {
            return null;
        }
        HashMap<Long, String[]> accountIdsMap = new HashMap<>(accountNames.length);
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account"));
        Column column = new Column("Ptrx_Account", "ACCOUNTID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_Account", "ACCOUNTID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_Account", "RESOURCEID");
        query.addSelectColumn(column);
        Column accountNameCol = new Column("Ptrx_Account", "LOGINNAME");
        query.addSelectColumn(accountNameCol);
        column = new Column("Ptrx_Resource", "RESOURCEID");
        query.addSelectColumn(column);
        Column resourceNameCol = new Column("Ptrx_Resource", "RESOURCENAME");
        query.addSelectColumn(resourceNameCol);
        // Joins each account to its resource so the resource name can be filtered on and returned.
        Join join = new Join("Ptrx_Account", "Ptrx_Resource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
        query.addJoin(join);
        // The two name lists are separate filters joined with and, not position-wise pairs, so
        // accounts [a1,a2] with resources [r1,r2] also match a1 on r2.
        Criteria crit = new Criteria(accountNameCol, accountNames, 8);
        crit = crit.and(new Criteria(resourceNameCol, resourceNames, 8));
        query.setCriteria(crit);
        try {
            DataObject dobj = PersistenceHandler.persistence.get(query);
            if (!dobj.containsTable("Ptrx_Account")) {
                return null;
            }
            Iterator<Row> iterator = dobj.getRows("Ptrx_Account");
            while (iterator.hasNext()) {
                Row row = iterator.next();
                // The resource name is taken from the joined resource rows using this account's
                // resource id.
                String resourceName = (String) dobj.getValue("Ptrx_Resource", "RESOURCENAME", new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), row.get("RESOURCEID"), 0));
                accountIdsMap.put((Long) row.get("ACCOUNTID"), new String[] { (String) row.get("LOGINNAME"), resourceName });
            }
        }
        catch (DataAccessException e) {
            printLog(rule, Level.SEVERE, e.getMessage());
            return null;
        }

        return accountIdsMap;
    }

    /**
     * Maps group id to group name for the given names; returns null for empty input, a result
     * without the group table, or a database error.
     */
    private HashMap<Long, String> getResourceGroupIds(AuthorizationInputData authInput, String[] resourceGroupNames) {
        DataObject dobj = null;
        PMPActionRule rule = authInput.rule;
        if (resourceGroupNames == null || resourceGroupNames.length == 0) {
            return null;
        }
        HashMap<Long, String> resourceGroupIdsMap = new HashMap<>(resourceGroupNames.length);
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
        query.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPID"));
        query.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPNAME"));
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), resourceGroupNames, 8, false);
        query.setCriteria(criteria);
        try {
            dobj = PersistenceHandler.persistence.get(query);
            if (!dobj.containsTable("Ptrx_ResourceGroup")) {
                return null;
            }
            Iterator<Row> iterator = dobj.getRows("Ptrx_ResourceGroup");
            while (iterator.hasNext()) {
                Row row = iterator.next();
                resourceGroupIdsMap.put((Long) row.get("GROUPID"), (String) row.get("GROUPNAME"));
            }
        }
        catch (DataAccessException e) {
            printLog(rule, Level.SEVERE, e.getMessage());
            return null;
        }

        return resourceGroupIdsMap;
    }

    /**
     * Password ids take precedence; account ids are used only when no password ids are given, and
     * with neither the result is null. A database error is logged and also yields null. Rows are
     * sorted by password id ascending, which decides the winner when map builders see a key twice.
     */
    private DataObject getPasswdIdsAccountIdsResourceIdsDataObject(AuthorizationInputData authInput, String[] passwdIds, String[] accountIds) {
        PMPActionRule rule = authInput.rule;
        Criteria inCriteria = null;
        if (passwdIds != null && passwdIds.length > 0) {
            inCriteria = new Criteria(new Column("Ptrx_Account", "PASSWDID"), passwdIds, 8);
        }
        else {
            if (accountIds == null || accountIds.length <= 0) {
                return null;
            }
            inCriteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountIds, 8);
        }
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account"));
        query.addSelectColumn(new Column("Ptrx_Account", "RESOURCEID"));
        query.addSelectColumn(new Column("Ptrx_Account", "PASSWDID"));
        query.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
        query.addSortColumn(new SortColumn(new Column("Ptrx_Account", "PASSWDID"), true));
        query.setCriteria(inCriteria);
        DataObject dobj = null;
        try {
            dobj = PersistenceHandler.persistence.get(query);
        }
        catch (DataAccessException e) {
            printLog(rule, Level.SEVERE, e.getMessage());
        }

        return dobj;
    }

    /**
     * Keyed by account id, so an account matched by several password ids keeps the last one read,
     * the largest given the ascending sort. Example: passwords 10 and 15 on account 3 leave
     * {3:15}. Returns null when no rows match.
     */
    private HashMap<Long, Long> getAccountIdsPasswdIdsMap(AuthorizationInputData authInput, String[] passwdIds, String[] accountIds) {
        PMPActionRule rule = authInput.rule;
        DataObject dobj = getPasswdIdsAccountIdsResourceIdsDataObject(authInput, passwdIds, accountIds);
        int size = dobj.size("Ptrx_Account");
        HashMap<Long, Long> accountIdsPasswdIdsMap = null;
        if (size > 0) {
            accountIdsPasswdIdsMap = new HashMap<>(size);
            Iterator<Row> iterator = null;

            try {
                iterator = dobj.getRows("Ptrx_Account");
            }
            catch (DataAccessException e) {
                printLog(rule, Level.SEVERE, e.getMessage());
                return null;
            }
            while (iterator.hasNext()) {
                Row row = iterator.next();
                accountIdsPasswdIdsMap.put((Long) row.get("ACCOUNTID"), (Long) row.get("PASSWDID"));
            }
        }
        return accountIdsPasswdIdsMap;
    }

    /**
     * Same idea as getAccountIdsPasswdIdsMap over the password history table, filtered on its
     * PASSWDID column; no history ids means null. Ascending sort plus account-id keys keep the
     * largest matching history id per account.
     */
    private HashMap<Long, Long> getAccountIdsPasswdHistoryIdsMap(AuthorizationInputData authInput, String[] passwdHistroyIds, String[] accountIds) {
        PMPActionRule rule = authInput.rule;
        Criteria inCriteria = null;
        if (passwdHistroyIds != null && passwdHistroyIds.length > 0) {
            inCriteria = new Criteria(new Column("Ptrx_PasswordHistory", "PASSWDID"), passwdHistroyIds, 8);
        } 
        else {
            return null;
        }

        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_PasswordHistory"));
        query.addSelectColumn(new Column("Ptrx_PasswordHistory", "RESOURCEID"));
        query.addSelectColumn(new Column("Ptrx_PasswordHistory", "PASSWDID"));
        query.addSelectColumn(new Column("Ptrx_PasswordHistory", "ACCOUNTID"));
        query.addSortColumn(new SortColumn(new Column("Ptrx_PasswordHistory", "PASSWDID"), true));
        query.setCriteria(inCriteria);
        DataObject dobj = null;
        try {
            dobj = PersistenceHandler.persistence.get(query);
        } catch (DataAccessException e) {
            printLog(rule, Level.SEVERE, e.getMessage());
        }
        if (dobj == null) {
            return null;
        } 

        int size = dobj.size("Ptrx_PasswordHistory");
        HashMap<Long, Long> accountIdsPasswdHistoryIdsMap = null;
        if (size > 0) {
            accountIdsPasswdHistoryIdsMap = new HashMap<>(size);
            Iterator<Row> iterator = null;

            try {
                iterator = dobj.getRows("Ptrx_PasswordHistory");
            } catch (DataAccessException e) {
                printLog(rule, Level.SEVERE, e.getMessage());
                return null;
            }
            while (iterator.hasNext()) {
                Row row = iterator.next();
                accountIdsPasswdHistoryIdsMap.put((Long) row.get("ACCOUNTID"), (Long) row.get("PASSWDID"));
            }
        }
        return accountIdsPasswdHistoryIdsMap;
    } 

    /**
     * Returns a two-element list: index 0 maps password id to resource id, index 1 password id to
     * account id; both are null when nothing matched, and callers read both indexes directly.
     * Returns null when rows cannot be read.
     */
    private ArrayList<HashMap<Long, Long>> getPasswdIdsAccountIdsResourceIdsMap(AuthorizationInputData authInput, final String[] passwdIds, final String[] accountIds) {
        PMPActionRule rule = authInput.rule;
        DataObject dobj = getPasswdIdsAccountIdsResourceIdsDataObject(authInput, passwdIds, accountIds);
        int size = dobj.size("Ptrx_Account");
        ArrayList<HashMap<Long, Long>> result = new ArrayList<HashMap<Long, Long>>(2);

        HashMap<Long, Long> passwdIdsResourceIdsMap = null;
        HashMap<Long, Long> passwdIdsAccountIdsMap = null;
        if (size > 0) {
            passwdIdsResourceIdsMap = new HashMap<>(size);
            passwdIdsAccountIdsMap = new HashMap<>(size);
            Iterator<Row> iterator = null;

            try {
                iterator = dobj.getRows("Ptrx_Account");

            }
            catch (DataAccessException e) {
                printLog(rule, Level.SEVERE, e.getMessage());
                return null;
            }
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long passwdId = (Long) row.get("PASSWDID");
                passwdIdsResourceIdsMap.put(passwdId, (Long) row.get("RESOURCEID"));
                passwdIdsAccountIdsMap.put(passwdId, (Long) row.get("ACCOUNTID"));
            }
        }
        result.add(passwdIdsResourceIdsMap);
        result.add(passwdIdsAccountIdsMap);
        return result;
    }

    /**
     * Resolves names one at a time; names giving a null or zero id are skipped, and duplicate
     * names leave a single entry.
     */
    private HashMap<Long, String> getUserIds(AuthorizationInputData authInput, String[] userNames) {

        if (userNames == null || userNames.length == 0) {
            return null;
        }
        HashMap<Long, String> userIdsMap = new HashMap<>(userNames.length);
        Long userId;
        for (String userName : userNames) {
            userId = PersistenceHandler.getUserId(userName);
            if (userId != null && userId != 0) {
                userIdsMap.put(userId, userName);
            }
        }

        return userIdsMap;
    }

    /**
     * Sends the app-token scope error when a token is present and the rule lacks
     * PMP_APPTOKEN_ACCESS; it does not throw, so scopeAuthorization raises the exception right
     * after it.
     */
    private void appTokenScopeCheck(final HttpServletRequest request, final HttpServletResponse response, final PMPActionRule rule, final Set<String> scopes) {
        String appToken = request.getHeader("APP_AUTHTOKEN");
        if (appToken == null || "".equals(appToken)) {
            appToken = request.getParameter("APP_AUTHTOKEN");
        }
        if (appToken != null && !"".equals(appToken)) {
            if(!scopes.contains("PMP_APPTOKEN_ACCESS")){
                LOG.log(Level.INFO,"Exception in scope authorization. ");
                securityProviderAppTokenScopeUnauthorizedAccess(request, response, rule);
            }
            
        }
    }

    /**
     * The message carries no user details, and no audit entry is written for this denial.
     */
    private void securityProviderAppTokenScopeUnauthorizedAccess(HttpServletRequest request, HttpServletResponse response, final PMPActionRule rule) {
        try {
            String i18nMessage = I18NUserUtil.getMsg("pmpsecurityprovider.apptoken.scope_unauthorized_message");
            request.setAttribute("SCOPE_AUTHORIZATION_ERROR", i18nMessage);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, i18nMessage);
        } catch (Exception e) {
            printLog(rule, Level.SEVERE, "Exception in securityProviderScopeUnauthorizedAccess " + e.getMessage());
        }
    }

    /**
     * Maps resource id to resource name. Empty input or a result without the resource table gives
     * null; after a database error the map is returned as filled so far, possibly empty.
     */
    private HashMap<Long, String> getResourceIds(AuthorizationInputData authInput, String[] resourceNames) {
        PMPActionRule rule = authInput.rule;
        if (resourceNames == null || resourceNames.length == 0) {
            return null;
        }
        DataObject dobj = null;
        HashMap<Long, String> resourceIdsMap = new HashMap<>(resourceNames.length);
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Resource"));
        query.addSelectColumn(new Column("Ptrx_Resource", "RESOURCEID"));
        query.addSelectColumn(new Column("Ptrx_Resource", "RESOURCENAME"));
        Criteria criteria = new Criteria(new Column("Ptrx_Resource", "RESOURCENAME"), resourceNames, 8, false);
        query.setCriteria(criteria);

        try {
            dobj = PersistenceHandler.persistence.get(query);
            if (!dobj.containsTable("Ptrx_Resource")) {
                return null;
            }
            Iterator<Row> iterator = dobj.getRows("Ptrx_Resource");
            while (iterator.hasNext()) {
                Row row = iterator.next();
                resourceIdsMap.put((Long) row.get("RESOURCEID"), (String) row.get("RESOURCENAME"));
            }
        }
        catch (DataAccessException e) {
            printLog(rule, Level.SEVERE, e.getMessage());
        }
        return resourceIdsMap;
    }

    /**
     * Returns a new object on every call because AUTHWORKFLOW stays null; this works since the
     * class keeps no per-instance state.
     */
    public static AuthorizationWorkFlow getInstance() {
        if (AUTHWORKFLOW == null) {
            return new AuthorizationWorkFlow();
        }
        return AUTHWORKFLOW;
    }

    /**
     * Null or blank text gives null; text that fails to parse or is not a JSON array gives an
     * empty array. Elements are converted with toString, so [12,"34"] becomes ["12","34"].
     */
    private String[] getStringArrayFromJSONArray(AuthorizationInputData authInput, String jsonArrayString){
        PMPActionRule rule = authInput.rule;
        if(jsonArrayString == null || jsonArrayString.trim().isEmpty()){
            return null;
        }
        try{
            JSONArray jsonArray = (JSONArray)new JSONTokener(jsonArrayString).nextValue();
            String[] stringArray = jsonArray.toList().stream().map(Object::toString).toArray(String[]::new);
            return stringArray;
        } catch(Exception e){
            printLog(rule, Level.FINEST, "Exception while parsing JSONData");
            return new String[0];
        }  
    }


    private void agentAssetInspector(AuthorizationInputData authInput) throws PMPSecurityException {
        agentAccessibility(authInput);
    }

    /**
     * Agent access check by id only; super admins skip it. Parsed ids overwrite the AGENT_ID
     * entry, so invalid strings disappear for later checks. No usable ids are refused unless the
     * general or the agent bypass check is excluded.
     */
    private void agentAccessibility(AuthorizationInputData authInput) throws PMPSecurityException{
        Long loggedInUserId = authInput.loggedInUserId;
        PMPActionRule rule = authInput.rule;

        if (isUserASuperAdmin(authInput)) {
            return;
        }

        printLog(rule, Level.FINEST, "Performing Agent Accessibility check ...");

        String[] agentIdsString = authInput.entityParamValues.get(AuthorizationUtil.EntityName.AGENT_ID.name);
        Long[] agentIds = null;
        String initialEntityGiven = AuthorizationUtil.EntityName.AGENT_ID.name;

        int initialSizeOfAssests = -1;
        if(agentIdsString == null || agentIdsString.length == 0){
            Set<String> checksToExclude = rule.getChecksToExclude();
            if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_AGENT_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                return;
            }
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - AGENT");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.AGENT.name);
            throw new PMPSecurityException(authInput);
        }

        // The raw count picks single versus bulk below, even if some entries fail to parse.
        initialSizeOfAssests = agentIdsString.length;
        agentIds = getValidLongArrayFromStringArray(authInput, agentIdsString);
        authInput.entityParamValues.put(AuthorizationUtil.EntityName.AGENT_ID.name, getStringArrayFromLongArray(agentIds));

        if(agentIds == null || agentIds.length <= 0){
            Set<String> checksToExclude = rule.getChecksToExclude();
            if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_AGENT_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                return;
            }
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Agent");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.AGENT.name);
            throw new PMPSecurityException(authInput);
        }

        String accessPermission = rule.getAccessPermissionLevel();
        HashMap<String, Long[]> authorizedResult = null;

        try {
            // An exception is logged without the rule prefix and leaves the result null, which is
            // refused below.
            authorizedResult = AuthUtil.isAgentAccessible(loggedInUserId, accessPermission, agentIds);
        }catch (Exception e) {
            LOG.log(Level.SEVERE,e.getMessage());
        }

        if (authorizedResult == null || authorizedResult.size() == 0) {
            printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the agent ids");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.AGENT.name);
            throw new PMPSecurityException(authInput);
        }
            
        Long[] authorizedAgentIds = authorizedResult.get("AUTHORIZED");
        Long[] unAuthorizedAgentIds = authorizedResult.get("UNAUTHORIZED");

        switch (initialSizeOfAssests) {
            case 0:
                printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - Account");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.AGENT.name);
                throw new PMPSecurityException(authInput);

            case 1:
                if (authorizedAgentIds == null || authorizedAgentIds.length == 0) {
                    printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the agent id " + agentIds[0]);
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.AGENT.name);
                    throw new PMPSecurityException(authInput);
                }
                break;

            default:
                if (authorizedAgentIds == null || authorizedAgentIds.length == 0) {
                    printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the agent ids :" + Arrays.toString(unAuthorizedAgentIds));
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.AGENT.name);
                    throw new PMPSecurityException(authInput);
                }
    
                // Authorized agent ids replace the parameter recorded for AGENT_ID; unauthorized
                // ones are audited without an error page.
                setAuthorizedAttribute(authInput, authInput.entityParamNames.get(initialEntityGiven), getStringArrayFromLongArray(authorizedAgentIds));
                if (unAuthorizedAgentIds != null && unAuthorizedAgentIds.length > 0) {
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.AGENT.name, false);
                    printLog(rule, Level.SEVERE, "User " + authInput.loggedInUserName + " with user id :" + loggedInUserId + " doesn't have access to the any of the agent ids :" + Arrays.toString(unAuthorizedAgentIds));
                }
        }
    }

    /**
     * Connection group check by id, run only when isRAMOnly reports true; it has no super-admin
     * skip. When no ids are sent it passes only if the rule excludes the general or the
     * resource-group bypass check.
     */
    private void connectionGroupAssetInspector(AuthorizationInputData authInput){
     
        Long loggedInUserId = authInput.loggedInUserId;        
        
        PMPActionRule rule = authInput.rule;
        printLog(rule, Level.FINEST, "Performing connecion group Accessibility check ...");

        String[] connGrpIdsStr = authInput.entityParamValues.get(AuthorizationUtil.EntityName.CONNECTION_GROUP_ID.name);
        
        Long[] connGrpIdArr = null;
        String initialEntityGiven = AuthorizationUtil.EntityName.CONNECTION_GROUP_ID.name;
        int initialSizeOfAssests = -1;

        long loginId=0;        

        if(connGrpIdsStr != null && connGrpIdsStr.length>0){

            initialSizeOfAssests = connGrpIdsStr.length;
            connGrpIdArr = getValidLongArrayFromStringArray(authInput,connGrpIdsStr );
            HashMap<String,Long[]> authorizedResult=null;

            try{
                // The result uses the same AUTHORIZED and UNAUTHORIZED keys as the other checks;
                // an exception leaves it null and leads to refusal.
                authorizedResult = AMPPMPIntegUtil.isConnectionGroupAccesible(loggedInUserId,connGrpIdArr);
            }catch (Exception e) {
                LOG.log(Level.SEVERE,e.getMessage());
            }

            if(authorizedResult == null || authorizedResult.size() == 0){
                printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the certificate version ids");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CONNECTIONGROUP.name);
                throw new PMPSecurityException(authInput);
            }

            Long[] authorizedConnGrpIds = authorizedResult.get("AUTHORIZED");
            Long[] unAuthorizedConnGrpIds = authorizedResult.get("UNAUTHORIZED");

            switch (initialSizeOfAssests) {

                case 0:
                    printLog(rule, Level.SEVERE, "Invalid case - No data provided : Entity - CONNECTIONGROUP");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CONNECTIONGROUP.name);
                    throw new PMPSecurityException(authInput);

                case 1:
                    if(authorizedConnGrpIds == null || authorizedConnGrpIds.length ==0)
                    {
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the Connection Group id "+connGrpIdArr[0]);
                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CONNECTIONGROUP.name);
                        throw new PMPSecurityException(authInput);
                    }
                    break;

                default:
                    if(authorizedConnGrpIds == null || authorizedConnGrpIds.length ==0)
                    {
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the Connection Group ids :"+Arrays.toString(unAuthorizedConnGrpIds));

                        securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CONNECTIONGROUP.name);
                        throw new PMPSecurityException(authInput);
                    }

                    // Authorized connection group ids replace the parameter recorded for
                    // CONNECTION_GROUP_ID.
                    setAuthorizedAttribute(authInput,authInput.entityParamNames.get(initialEntityGiven),getStringArrayFromLongArray(authorizedConnGrpIds));
                    if(unAuthorizedConnGrpIds != null && unAuthorizedConnGrpIds.length > 0){
                        securityProviderUnauthorizedAccess(authInput,AuthorizationUtil.EntityName.CONNECTIONGROUP.name,false);
                        printLog(rule, Level.SEVERE, "User "+authInput.loggedInUserName+" with user id :"+loggedInUserId+" doesn't have access to the any of the Connection Group ids :"+Arrays.toString(unAuthorizedConnGrpIds));
                    }
                    break;
            }

        }
        else
        {
            Set<String> checksToExclude = rule.getChecksToExclude();
            if(checksToExclude != null && (checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name) || checksToExclude.contains(AuthorizationUtil.EntityName.BYPASS_RESOURCEGROUP_ASSET_AUTHORIZATION_IF_DATUM_IS_NULL.name))){
                printLog(rule, Level.FINEST, "URL is configured to Bypass asset check if data are NULL - Here the Data are NUll");
                return;
            }
            printLog(rule, Level.SEVERE, "Error Insufficient data : Entity - Connection Group");
            securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.CONNECTIONGROUP.name);
            throw new PMPSecurityException(authInput);
        }
    }
    /**
     * Checks the action type and view type sent with the request, using only the first value of
     * each. Without an action type, the user must hold the role for the view type. With one, the
     * user must hold the role for the action type, a view type must also be sent, and that view
     * type must be one for which isViewCheckRestrictedAndActionCheckEnforced holds.
     */
    private void roleAuthorizationOnUsersAndGrps(AuthorizationInputData authInput) throws PMPSecurityException{
        PMPActionRule rule = authInput.rule;
        printLog(rule, Level.FINEST, "Performing actionType and viewType role check of user and userGroup ...");

        String[] actionTypeArr =  authInput.entityParamValues.getOrDefault(AuthorizationUtil.EntityName.ACTION_TYPE.name,null);
        String[] viewTypeArr =  authInput.entityParamValues.getOrDefault(AuthorizationUtil.EntityName.VIEW_TYPE.name,null);
        
        // With neither an action type nor a view type there is nothing to check against, so the
        // request is refused.
        if(actionTypeArr == null || actionTypeArr.length == 0){
            if(viewTypeArr == null || viewTypeArr.length == 0){
                printLog(rule, Level.SEVERE, "Error Insufficient data:Entity - View Type");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.VIEW_TYPE.name);
                throw new PMPSecurityException();
            }
            String viewType = viewTypeArr[0];
            boolean allowUserAndGrp = UserTableRoleManager.isUserInRoleForViewType.apply(authInput.currentRequest,viewType);
            if(!allowUserAndGrp){
                // When the view role is missing, the audit message depends on whether the view
                // requires an action type instead; both cases refuse.
                if(UserTableRoleManager.isViewCheckRestrictedAndActionCheckEnforced.test(viewType)){
                    printLog(rule, Level.SEVERE, "User is not authorized with the required role without the actionType");
                    securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACTION_TYPE.name);
                    throw new PMPSecurityException();
                }
                printLog(rule, Level.SEVERE, "User is not authorized with the required role for viewType");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.VIEW_TYPE.name);
                throw new PMPSecurityException();
            }
        }
        else{
            String actionType = actionTypeArr[0];
            boolean allowUserAndGrp = UserTableRoleManager.isUserInRoleForActionType.apply(authInput.currentRequest,actionType);
            if(!allowUserAndGrp){
                printLog(rule, Level.SEVERE, "User is not authorized with the required role of action type");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.ACTION_TYPE.name);
                throw new PMPSecurityException();
            }
            // An action type alone is not enough: a view type has to come with it.
            if(viewTypeArr == null || viewTypeArr.length == 0){
                printLog(rule, Level.SEVERE, "User is not authorized with the required role of action type for viewType not specified");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.VIEW_TYPE.name);
                throw new PMPSecurityException();
            }

            String viewType = viewTypeArr[0];
            if(!UserTableRoleManager.isViewCheckRestrictedAndActionCheckEnforced.test(viewType)){
                printLog(rule, Level.SEVERE, "User is not authorized with the required role of view type for action type");
                securityProviderUnauthorizedAccess(authInput, AuthorizationUtil.EntityName.VIEW_TYPE.name);
                throw new PMPSecurityException();
            }
        } 
       
    }
}
