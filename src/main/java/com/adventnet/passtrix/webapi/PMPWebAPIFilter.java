/*
 * Answers the application's JSON web-API calls from inside the servlet filter chain. The
 * requestType parameter picks one handler, whatever JSONObject that handler yields is printed as
 * the response body, and the rest of the filter chain is never invoked. doFilter is the only
 * working path: it fixes the content type and UTF-8 encoding, resolves the caller's name and
 * remote host once, then runs a single switch. Each case either delegates to a static utility or
 * builds a small object from settings, roles and request parameters, and any request type the
 * switch does not name goes to RequestToJSONParser.executeASJSON. Every exception is logged and
 * swallowed, so the client gets only what was written before the failure.
 */
package com.adventnet.passtrix.webapi;

import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AjaxTreeUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PMPWebAPIRequestMethods;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.UserConnectionSettings.UserConnectionRequestUtil;
import com.adventnet.passtrix.UserConnectionSettings.entity.UserConnectionSettingsInfo;
import com.adventnet.passtrix.admintab.AdminTabUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.azuread.AzureADAPIHandler;
import com.adventnet.passtrix.client.controller.CiemAuditController;
import com.adventnet.passtrix.client.controller.ConnectionTabController;
import com.adventnet.passtrix.client.usertag.UserFoldersController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.discovery.AzureDiscoveryUtils;
import com.adventnet.passtrix.discovery.DiscoveryAws;
import com.adventnet.passtrix.domainaccounts.DiscoverDomainAccounts;
import com.adventnet.passtrix.domainaccounts.DomainAccountSchedule;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.productupdate.WhatsNewUtil;
import com.adventnet.passtrix.reports.complaincereports.pciqueryreports.PciReportsUtils;
import com.adventnet.passtrix.resource.UserPersonalizedResourceInfoUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.securityAdvisories.SecurityAdvDataController;
import com.adventnet.passtrix.securityAdvisories.SecurityAdvReqUtil;
import com.adventnet.passtrix.server.SingleDBMultiServer;
import com.adventnet.passtrix.sessionsummary.summaryhandlers.SessionSummaryHandler;
import com.adventnet.passtrix.sessionsummary.utils.SessionSummaryUtils;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.ConcurrentLoginUtil;
import com.adventnet.passtrix.utils.ConnectionTabUtils;
import com.adventnet.passtrix.utils.ExpiryViolatedConflictPasswordsResetUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.passtrix.utils.MessageBoardUtils;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.passtrix.virtualterminal.UploadSCP;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PassTrix Web API Filter
 *
 */
public class PMPWebAPIFilter implements Filter {

    /**
     * The only field. It is static and shared by every request thread, so the filter keeps no
     * per-request or per-instance state that would need locking or cleanup.
     */
    private static Logger logger = Logger.getLogger(PMPWebAPIFilter.class.getName());

    /**
     * Only logs that the filter started; the FilterConfig is never read, so init-params in the
     * deployment descriptor have no effect on this filter.
     */
    public void init(FilterConfig filterConfig) {
        logger.log(Level.INFO, "PassTrix WEB API Filter initialized");

    }

    /**
     * Handles every request that reaches this filter and ends it here, because chain.doFilter is
     * never called. The body is written only after a case finishes, by the single println at the
     * end of the switch (one case prints and returns early). A request with no requestType, or one
     * whose handling throws, therefore gets an empty body with the JSON content type already set.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            // The casts assume an HTTP container. A non-HTTP request would throw
            // ClassCastException here, which the catch at the bottom logs without writing
            // anything.
            HttpServletRequest httpRequest  = (HttpServletRequest) request;
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            // Content type and character encoding must be set before getWriter is called, or the
            // servlet container picks the writer's charset without them and non-ASCII text in the
            // JSON may be mis-encoded.
            httpResponse.setContentType("application/json");
            httpResponse.setCharacterEncoding("UTF-8");
            // The writer is taken once and is shared by the normal println at the end and by the
            // one case that prints its own result and returns early.
            PrintWriter out = httpResponse.getWriter();
            // The dispatch key. getParameter returns null when the parameter is absent, and that
            // null is tested before the switch.
            String reqType = httpRequest.getParameter("requestType");
            Properties conf = new Properties();
            String appName = "";
            // Resolved once for every request, even for cases that never use them. The
            // folder-audit cases, ApproveEditDBAttributes and subscribeSecurityAdv read these
            // shared values; two JDBC cases resolve them again from the same request before
            // auditing.
            String loginUser = PasstrixliteUtil.getUserName(httpRequest);
            String ipAddress = ClientUtil.getRemoteHost(httpRequest);
            // Starts at 0 and is overwritten only by the cases that need the caller's id, each
            // calling PersistenceHandler.getUserId itself, so no case can see another case's
            // value.
            Long userId = new Long(0L);
            // Starts empty. Cases that only put keys build on this object, while delegating cases
            // replace it, so a case that writes nothing leaves "{}" as the printed body.
            JSONObject json = new JSONObject();
            // Needed because a switch on a null String throws NullPointerException; with the
            // guard, a missing requestType simply produces an empty response.
            if (reqType != null) {
                // Labels are matched exactly and case-sensitively, so a misspelt requestType is
                // not rejected but falls through to the default handler. Cases without braces
                // share one scope: locals declared in an earlier case are reused by later ones,
                // which must assign them before reading, so moving or deleting the declaring case
                // breaks compilation of those later cases.
                switch (reqType) {
                    // The command and command-set cases all pass the whole request on and take its
                    // JSON result unchanged; validation, parameters and permissions are left to
                    // PMPWebAPIRequestMethods.
                    case "AddCommandSubmit":
                        json = PMPWebAPIRequestMethods.addCommandSubmit(httpRequest);
                        break;
                    case "AddCommandSetSubmit":
                        json = PMPWebAPIRequestMethods.AddCommandSetSubmit(httpRequest);
                        break;
                    case "getCmds":
                        json = PMPWebAPIRequestMethods.getCmds(httpRequest);
                        break;
                    case "isCmdExists":
                        json = PMPWebAPIRequestMethods.isCmdExists(httpRequest);
                        break;
                    case "isCmdSetExists":
                        json = PMPWebAPIRequestMethods.isCmdSetExists(httpRequest);
                        break;
                    case "getCmdSetName":
                        json = PMPWebAPIRequestMethods.getCmdSetName(httpRequest);
                        break;
                    case "getPrivacySettings":
                        json = PMPWebAPIRequestMethods.getPrivacySettings(httpRequest);
                        break;
                    case "BulkCmdSetAddToAccount":
                        json = PMPWebAPIRequestMethods.BulkCmdSetAddToAccount(httpRequest);
                        break;
                    // Unlike its neighbours this call receives nothing from the request, so its
                    // result cannot vary with any request parameter.
                    case "getAllCmds":
                        json = PMPWebAPIRequestMethods.getAllCmds();
                        break;
                    case "generateExternalAuthToken":
                        json = PMPWebAPIRequestMethods.generateExternalAuthToken(httpRequest);
                        break;
                    // Each integration type has its own enable method; the matching disable case
                    // for these is the shared disableExternalIntegration further down, which
                    // decides from the request which integration to turn off.
                    case "enableJenkinsIntegration":
                        json = PMPWebAPIRequestMethods.enableJenkinsIntegration(httpRequest);
                        break;
                    case "enableITOMIntegration":
                        json = PMPWebAPIRequestMethods.enableITOMIntegration(httpRequest);
                        break;
                    case "getUserListData":
                        json = PMPWebAPIRequestMethods.getUserListData();
                        break;
                    case "updateSyncStatusITOMIntegration":
                        json = PMPWebAPIRequestMethods.updateSyncStatusITOMIntegration(httpRequest);
                        break;
                    // Deletion is handed to IntegrationDataHandler rather than
                    // PMPWebAPIRequestMethods, and it looks the integration up by the application
                    // id carried in the request.
                    case "deleteITOMIntegration":
                        json = IntegrationDataHandler.deleteIntegrationByAppID(httpRequest);
                        break;
                    case "enableAnsibleIntegration":
                        json = PMPWebAPIRequestMethods.enableAnsibleIntegration(httpRequest);
                        break;
                    case "enableChefIntegration":
                        json = PMPWebAPIRequestMethods.enableChefIntegration(httpRequest);
                        break;
                    case "enablePuppetIntegration":
                        json = PMPWebAPIRequestMethods.enablePuppetIntegration(httpRequest);
                        break;
                    // The request type name differs from the method it calls; saveBulkEdit is
                    // routed to saveBulkAccounts.
                    case "saveBulkEdit":
                        json = PMPWebAPIRequestMethods.saveBulkAccounts(httpRequest);
                        break;
                    case "disableExternalIntegration":
                        json = PMPWebAPIRequestMethods.disableExternalIntegration(httpRequest);
                        break;
                    case "enableADSSPIntegration":
                        json = PMPWebAPIRequestMethods.enableADSSPIntegration(httpRequest);
                        break;
                    case "disableADSSPIntegration":
                        json = PMPWebAPIRequestMethods.disableADSSPIntegration(httpRequest);
                        break;
                    case "saveADSSPDomainDetails":
                        json = PMPWebAPIRequestMethods.saveADSSPDomainDetails(httpRequest);
                        break;
                    case "saveADMPDomainDetails":
                        json = PMPWebAPIRequestMethods.saveADMPDomainDetails(httpRequest);
                        break;
                    case "fetchADSSPDomainDetails":
                        json = PMPWebAPIRequestMethods.fetchADSSPDomainDetails(httpRequest);
                        break;
                    case "fetchAdmpDomainDetails":
                        json = PMPWebAPIRequestMethods.fetchAdmpDomainDetails(httpRequest);
                        break;
                    case "saveSDPIntegration":
                        json = PMPWebAPIRequestMethods.saveSDPAuthtokenChanges(httpRequest);
                        break;
                    // This case and saveSDPODAuthToken below call the same method, so a change to
                    // saveSDPonDemandIntegrations affects both request types.
                    case "saveSDPOnDemandIntegration":
                        json = PMPWebAPIRequestMethods.saveSDPonDemandIntegrations(httpRequest);
                        break;
                    case "saveSDPODAuthToken":
                        json = PMPWebAPIRequestMethods.saveSDPonDemandIntegrations(httpRequest);
                        break;      
                    case "saveAnalyticsIntegration":
                        json = PMPWebAPIRequestMethods.saveAnalyticsPlusAuthtokenChanges(httpRequest);
                        break;
                    case "clearADSSPDomainDetails":
                        json = PMPWebAPIRequestMethods.clearADSSPDomainDetails(httpRequest);
                        break;
                    case "clearADMPDomainDetails":
                        json = PMPWebAPIRequestMethods.clearADMPDomainDetails(httpRequest);
                        break;
                    case "isCmdPromptExists":
                        json = PMPWebAPIRequestMethods.isCmdPromptExists(httpRequest);
                        break;
                    case "cmdDelete":
                        json = PMPWebAPIRequestMethods.deleteCmds(httpRequest);
                        break;
                    case "isCmdCanDelete":
                        break;
                    case "isCmdSetCanDelete":
                        break;
                    // Only stores the OSTYPE parameter through PMPUtils.setClientOS; json is left
                    // empty, so the caller always receives "{}" whether or not the parameter was
                    // present.
                    case "setClientOS":
                        String osType = httpRequest.getParameter("OSTYPE");
                        PMPUtils.setClientOS(httpRequest, osType);
                        break;
                    case "VerifyTotp":
                        json = TwoFactorAuthUtils.verifyTotp(httpRequest);
                        break;
                    case "validPasswordBasedOnRule":
                        json = PasswordPolicyUtil.validPasswordBasedOnRule(httpRequest);
                        break;
                    // getSession() creates a session when none exists. status reflects
                    // PMPUtils.isSAMLEnabled() only when the session holds a SAMLUserName
                    // attribute, and is false otherwise, even when the setting itself is on.
                    case "isSAMLEnabled":
                        String SAMLUserName = (String) (httpRequest.getSession().getAttribute("SAMLUserName"));
                        if (SAMLUserName != null) {
                            json = new JSONObject().put("status", PMPUtils.isSAMLEnabled());
                        } else {
                            json = new JSONObject().put("status", false);
                        }
                        break;
                    // The session is invalidated through PMPUtils with both request and response,
                    // and the organisation name it returns is sent back under orgName.
                    case "InvalidateSession":
                        String orgName = PMPUtils.invalidateSession(httpRequest, httpResponse);
                        json = new JSONObject().put("orgName", orgName);
                        break;
                    case "isSystemPropertyForSamlLogoutRedirectEnabled":
                        json = PMPUtils.isSystemPropertyForSamlLogoutRedirectEnabled(httpRequest);
                        break;
                    case "getSamlLogoutURL":
                        json = new JSONObject().put("samlLogoutURL", PMPUtils.getSAMLLogoutURL(httpRequest));
                        break;
                    // The agent-key cases each pass the whole request to PMPWebAPIRequestMethods,
                    // and the result is returned unchanged.
                    case "agentKeyAdd":
                        json = PMPWebAPIRequestMethods.agentKeyRequest(httpRequest);
                        break;
                    case "checkAgentKey":
                        json = PMPWebAPIRequestMethods.checkAgentKey(httpRequest);
                        break;
                    case "agentKeyAudit":
                        json = PMPWebAPIRequestMethods.agentKeyAudit(httpRequest);
                        break;
                    case "generateAgentKey":
                        json = PMPWebAPIRequestMethods.generateAgentKey(httpRequest);
                        break;
                    // confirmDeletesdbmsServer and deletesdbmsServer call the same method, as do
                    // confirmDisableSingleDBMultiServer and disableSingleDBMultiServer, so each
                    // pair behaves identically here.
                    case "confirmDeletesdbmsServer":
                        json = SingleDBMultiServer.deleteSecondarySDMServer(httpRequest);
                        break;
                    case "confirmDisableSingleDBMultiServer":
                        json = SingleDBMultiServer.enableSingleDBMultiServer(false, httpRequest);
                        break;
                    case "deletesdbmsServer":
                        json = SingleDBMultiServer.deleteSecondarySDMServer(httpRequest);
                        break;
                    case "restoredeletednode":
                        json = SingleDBMultiServer.restoreDeletedAppNode(httpRequest);
                        break;
                    case "savenewnodename":
                        json = SingleDBMultiServer.changeNodeName(httpRequest);
                        break;
                    case "disableSingleDBMultiServer":
                        json = SingleDBMultiServer.enableSingleDBMultiServer(false, httpRequest);
                        break;
                    // Enabling and disabling share one method selected by the boolean flag; the
                    // same pattern is used for the two app-scaling node cases that follow.
                    case "enableSingleDBMultiServer":
                        json = SingleDBMultiServer.enableSingleDBMultiServer(true, httpRequest);
                        break;
                    case "enableAppScalingNode":
                        json = SingleDBMultiServer.enableDisableNode(true, httpRequest);
                        break;
                    case "disableAppScalingNode":
                        json = SingleDBMultiServer.enableDisableNode(false, httpRequest);
                        break;
                    // The fixed false passed as the first argument is the only thing
                    // distinguishing this call from other uses of getManagedOwnedResourceJson.
                    case "getManagedOwnedResourceData":
                        json = ResourceUtils.getManagedOwnedResourceJson(false, httpRequest);
                        break;
                    case "getManagedOwnedResTypeData":
                        json = ResourceUtils.getManagedOwnedResTypeData(httpRequest);
                        break;
                    case "getResAccountList":
                        json = PMPReportUtils.getResAccJson(httpRequest);
                        break;
                    case "getExpiryViolationConflictingPasswords":
                        // viewName is passed through unchecked, so an absent parameter reaches the
                        // utility as null.
                        String viewName = httpRequest.getParameter("viewName");
                        json = ExpiryViolatedConflictPasswordsResetUtil.getCountForExpiryViolationConflictingPasswords(viewName);
                        break;
                    case "getSharedResourceData":
                        json = PMPNotificationUtils.getSharedResourceNameJson(httpRequest);
                        break;
                    case "AddPasswordRule":
                        // The edit path is taken only when isEditPage parses as true, ignoring
                        // case; an absent value or any other text, such as "yes", selects
                        // addPasswordRule.
                        if (request.getParameter("isEditPage") != null && Boolean.parseBoolean(request.getParameter("isEditPage"))) {
                            json = PasswordPolicyUtil.editPasswordRule(request);
                        } else {
                            json = PasswordPolicyUtil.addPasswordRule(request);
                        }
                        break;
                    case "TestPasswordPolicy":
                        json = PasswordPolicyUtil.testGeneratePassword(request);
                        break;
                    case "AddDictionary":
                        json = PasswordPolicyUtil.addDictionary(request);
                        break;
                    case "getDictionaries":
                        json = PasswordPolicyUtil.getDictionaries();
                        break;
                    case "changeDictionaryFile":
                        json = PasswordPolicyUtil.changeDictionary(request);
                        break;
                    case "deleteDictionary":
                        json = PasswordPolicyUtil.deleteDictionary(request);
                        break;
                    case "getPolicyDetails":
                        json = PasswordPolicyUtil.getpolicyDetails(request);
                        break;
                    case "getAddPolicyModel":
                        json = PasswordPolicyUtil.getAddPolicyModel();
                        break;
                    // The password-reset listener cases go to ListenerUtil; the add and edit
                    // detail models are separate lookups, and AddPasswordResetListenerDetails
                    // performs the actual save.
                    case "getAddResetListenerDetails":
                        json = ListenerUtil.getAddPasswordResetListenerDetails(httpRequest);
                        break;
                    case "getEditResetListenerDetails":
                        json = ListenerUtil.getEditPasswordResetListenerDetails(httpRequest);
                        break;
                    case "AddPasswordResetListenerDetails":
                        json = ListenerUtil.AddListener(httpRequest);
                        break;
                    case "getEditPolicyModel":
                        json = PasswordPolicyUtil.getEditPolicyModel(request);
                        break;
                    case "getPolicyModel":
                        json = PasswordPolicyUtil.getPolicyModel(request);
                        break;
                    case "updateNewPolicyChanges":
                        json = PasswordPolicyUtil.handleUpdateNewPolicyChanges(request);
                        break;
                    case "previewPasswordPolicy":
                        json = PasswordPolicyUtil.getPreviewDetails(request);
                        break;
                    case "addLandingServer":
                        json = PMPWebAPIRequestMethods.addLandingServer(httpRequest);
                        break;
                    // Builds the navigator model by hand from global settings, the caller's roles
                    // and the request, instead of delegating. The keys are isGlobalTree,
                    // isTreeManager, isNotSlave, landingServerId, gatewayServer, gatewayServerPort
                    // and agServerUrl.
                    case "getNavigatorModel":
                        boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
                        // The tree-manager flag is the container role check for the role name
                        // registered under "ResourceGroup" in Roles.FeatureRole.
                        boolean isTreeManager = ((HttpServletRequest) request).isUserInRole(Roles.FeatureRole.get("ResourceGroup").roleName);
                        // Reads the static ClientUtil.isSlave flag directly, while
                        // subscribeSecurityAdv below calls ClientUtil.isSlave() as a method.
                        boolean isNotSlave = !ClientUtil.isSlave;
                        String lsId = request.getParameter("LANDINGSERVERID");
                        Long landingServerId = 0L;
                        // Absent, empty or whitespace-only LANDINGSERVERID leaves the default 0;
                        // "12" gives 12. A non-numeric value throws NumberFormatException, which
                        // the outer catch swallows, so nothing is printed.
                        if (lsId != null && !"".equals(lsId.trim())) {
                            landingServerId = Long.parseLong(lsId);
                        }

                        // The caller's id is needed only to pick the locale code appended to the
                        // gateway URL.
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        // RAM-only editions use the amp-rdp page and every other edition uses rdp;
                        // CDNServerUtil.getFilePath resolves the chosen page path.
                        String htmlFileName = FeatureEditionMapper.isRAMOnly() ? CDNServerUtil.getFilePath("/amp-rdp.html") : CDNServerUtil.getFilePath("/rdp.html");
                        // Composed as https, the host name the client used for this request, the
                        // sparkGatewayPort, the resolved page path and a locale query parameter.
                        // Reusing the request's server name keeps the gateway on the same host
                        // name the browser already used.
                        String gatewayserver = "https://" + request.getServerName() + ":" + PersistenceHandler.sparkGatewayPort
                                + htmlFileName + "?locale=" + I18NUtil.getUserLanguageCode(userId);
                        json.put("isGlobalTree", isGlobalTree);
                        json.put("isTreeManager", isTreeManager);
                        json.put("isNotSlave", isNotSlave);
                        json.put("landingServerId", landingServerId);
                        json.put("gatewayServer", gatewayserver);
                        json.put("gatewayServerPort", PersistenceHandler.sparkGatewayPort);
                        // Same host name again, but with the port from
                        // AppgatewayUIUtils.getNettyPort and the fixed accept-cert path.
                        String agUrl = "https://" + request.getServerName() + ":" + AppgatewayUIUtils.getNettyPort() + "/accept-cert";
                        json.put("agServerUrl", agUrl);
                        break;
                    // The two help-desk flags and the retrieval-reason flag are all evaluated for
                    // the calling user only.
                    case "getIsHelpdeskRetrival":
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        boolean isHelpDeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);
                        boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabled(userId);
                        json.put("isHelpDeskRetrieve", isHelpDeskRetrieve);
                        json.put("retrivalHelpDesk", retrievalHelpDesk);
                        // retrievalReason is true only when the user option and the global setting
                        // are both on; the && short-circuits, so the global setting is not read
                        // when the user option is off.
                        json.put("retrievalReason", PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON") && PMPUtils.isSettingEnabled("RETRIEVALREASON"));
                        break;
                    case "getResourceList":
                        // The system property defaults to "false", and Boolean.parseBoolean treats
                        // any value other than case-insensitive "true" as off.
                        boolean enablePersonalDescription = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("enable.personal.resource.description", "false"));
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        JSONObject resourceListObj = ConnectionTabController.getResourceListForConnectionSubTab(httpRequest);
                        // The personalised descriptions are applied to the list already fetched
                        // for the connection sub-tab, so the same resources are returned, only
                        // with adjusted descriptions.
                        if(enablePersonalDescription) {
                            resourceListObj = UserPersonalizedResourceInfoUtil.personalDescriptionModifiedResourceList(userId, resourceListObj);
                        }
                        json.put("resources", resourceListObj);
                        // Assigns the variables declared in the getIsHelpdeskRetrival case. Note
                        // the key here is spelt retrievalHelpDesk, while that case uses
                        // retrivalHelpDesk for the same value.
                        isHelpDeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);
                        retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabled(userId);
                        json.put("isHelpDeskRetrieve", isHelpDeskRetrieve);
                        json.put("retrievalHelpDesk", retrievalHelpDesk);
                        json.put("loginUserId", userId);
                        json.put("enablePersonalDescription", enablePersonalDescription);
                        break;
                    case "getAccountList":
                        // The account list is added first; the extra flags below all depend on the
                        // resourceid parameter, which must be present and numeric or
                        // Long.parseLong throws and nothing is printed.
                        json.put("accounts", ConnectionTabController.getAccountListForResourceId(httpRequest));
                        boolean isCommandControlConfigured = false;
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        String userName = PMPUtils.getUserName(userId);
                        // The first argument is always the fixed value -1, and the resource id is
                        // parsed again from the request. Commands are computed for the user name
                        // looked up from the caller's id.
                        JSONObject commandsObj = AMPConnector.ampAccess.getLevelComputedCommands(Long.parseLong("-1"), Long.parseLong(httpRequest.getParameter("resourceid")), userName);
                        // Command control counts as configured only when the returned object is
                        // non-null and has at least one key; a null or empty object leaves the
                        // flag false.
                        if (commandsObj != null && !commandsObj.isEmpty()) {
                            isCommandControlConfigured = true;
                        }
                        // In this case isOldSSHTerminal comes from resource-group membership of
                        // the requested resource; the isADUser case reuses the same variable with
                        // a different, edition-based rule.
                        boolean isOldSSHTerminal = AutoLogonHelperUtil.isResourceInGroup(Long.parseLong(httpRequest.getParameter("resourceid")));
                        json.put("isOldSSHTerminal", isOldSSHTerminal);
                        json.put("isResCommandControlConfigured", isCommandControlConfigured);
                        json.put("file_transfer_limit", UploadSCP.getSFTPFileSizeLimitInMB());
                        json.put("isCustomLoggedInAccountAllowed", PMPUtils.isCustomLoginAllowedForUser(userId));
                        break;
                    case "getAccountModel":
                        json.put("account", ConnectionTabController.getAccountByAccountId(httpRequest));
                        break;
                    case "getAllowedAccountsForFileTransfer":
                        // RAM-only editions reuse the report utility's resource-account JSON;
                        // other editions list accounts for the resource filtered by connect
                        // permission.
                        json =  FeatureEditionMapper.isRAMOnly() ? PMPReportUtils.getResAccJson(httpRequest) : ConnectionTabController.getAccountListForResourceIdAndConnectPermission(httpRequest);
                        break;
                    case "getIsPKIAuthenticationEnabled":
                        // The accountId parameter is required; a missing or non-numeric value
                        // throws NumberFormatException and the request gets no body.
                        Long accountId = Long.parseLong(request.getParameter("accountId"));
                        json.put("isPKIAuthEnabled", ResourceUtils.isPrivateKeyEnabledForAccount(accountId));
                        break;
                    case "getSharedRemoteAppForDoaminAccount":
                        Long resourceId = Long.parseLong(request.getParameter("resId"));
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        String calculatedAccessType = request.getParameter("accessType");
                        // A blank or whitespace-only accessType falls back to the two-argument
                        // overload, which receives no access type.
                        if (calculatedAccessType != null && !calculatedAccessType.trim().isEmpty()) {
                            json = AMPPMPIntegUtil.getSharedRemoteAppForDomainAuthentication(resourceId, userId, calculatedAccessType);
                        } else {
                            json = AMPPMPIntegUtil.getSharedRemoteAppForDomainAuthentication(resourceId, userId);
                        }
                        break;
                    case "isCleanMessage":
                        // Always answers status true without reading the request.
                        json.put("status", true);
                        break;
                    case "getaccesscontrolTemplateDetails":
                        json = PMPWebAPIRequestMethods.getaccesscontrolTemplateDetails(httpRequest);
                        break;
                    case "updateAccesscontrolTemplate":
                        json = PMPWebAPIRequestMethods.updateAccesscontrolTemplateDetails(httpRequest);
                        break;
                    // Adding and editing a discovery schedule share one method; deletion and the
                    // availability check are separate cases.
                    case "DiscoverySchedule":
                        json = PMPWebAPIRequestMethods.addOrEditDiscoveryScheduleDetails(httpRequest);
                        break;
                    case "isDiscoveryScheduleAvailable":
                        json = PMPWebAPIRequestMethods.isDiscoveryScheduleAvailable(httpRequest);
                        break;
                    case "deleteDiscoverySchedule":
                        json = PMPWebAPIRequestMethods.deleteDiscoverySchedule(httpRequest);
                        break;
                    case "GET_DOMAIN_RESOURCES":
                        json = ConnectionTabController.getDomainResources(httpRequest);
                        break;
                    case "isADUser":
                        boolean isADUser = false;
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        // The user type decides whether the caller is reported as an AD user, but
                        // the system property session.disable_logged_in_account set to exactly
                        // "true" forces isADUser to false for every user type.
                        Long userType = UserUtils.getUserType(userId);
                        // user types 1, 2 and 3 are directory-backed users
                        if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.disable_logged_in_account", "false")) && (userType.equals(1L) || userType.equals(2L) || userType.equals(3L))) {
                            isADUser = true;
                        }
                        // The global setting is checked first and the per-user option only when
                        // the global setting is on; both must be true for retrievalReason to be
                        // true.
                        boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                        if (retrievalReason) {
                            retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
                        }
                        boolean isSparkSSHTerminal = PMPUtils.isSparkSSHTerminal();
                        // Here the flag means a PMP-only edition that is not using the spark SSH
                        // terminal, unlike the resource-group test in getAccountList.
                        isOldSSHTerminal = FeatureEditionMapper.isPMPOnly() && !isSparkSSHTerminal;
                        // Besides the flags, the response carries the user's default connections
                        // tab, user type, user name and whether a custom logged-in account is
                        // allowed.
                        String defaultTabName = ConnectionTabUtils.getConnectionsDefaultTabName(userId);
                        json.put("isADUser", isADUser);
                        json.put("userName", PasstrixliteUtil.getUserName(httpRequest));
                        json.put("isWindows", ClientUtil.isWindows);
                        json.put("isDemo", ClientUtil.isDemo);
                        json.put("retrievalReason", retrievalReason);
                        json.put("isOldSSHTerminal", isOldSSHTerminal);
                        json.put("defaultTabName", defaultTabName);
                        json.put("userType", userType);
                        json.put("isCustomLoggedInAccountAllowed", PMPUtils.isCustomLoginAllowedForUser(userId));
                        break;
                    case "updateConnectionTabPin":
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        String pinTabName = request.getParameter("pin");
                        // Only "local", "domain" and "loggedin" are stored, matched
                        // case-sensitively; anything else, including a missing pin, returns
                        // isSuccess false with an "Invalid tab name" message and changes nothing.
                        if (pinTabName != null && ("local".equals(pinTabName) || "domain".equals(pinTabName) || "loggedin".equals(pinTabName))) {
                            ConnectionTabController.updateTabPin(userId, pinTabName);
                            json.put("isSuccess", true);
                        } else {
                            json.put("isSuccess", false);
                            json.put("message", "Invalid tab name");
                        }
                        break;
                    case "createNewUserTag":
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        String tagName = httpRequest.getParameter("NAME");
                        // The folder is created for the caller's id with the NAME parameter; the
                        // Result carries both the JSON reply and the reason text used in the
                        // audit.
                        UserFoldersController.Result result = UserFoldersController.Actions.createNewFolder(userId, tagName);
                        json = result.toJSON();
                        // The audit entry is written whatever the outcome, with the result's
                        // reason as its text, so failed creations are also audited.
                        UserFoldersController.addUserAudit(loginUser, ipAddress, AuditConstants.userFolderCreated, result.reason());
                        break;
                    case "renameNewUserTag":
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        tagName = httpRequest.getParameter("NAME");
                        String oldName = httpRequest.getParameter("OLDNAME");
                        // The rename is keyed on the old folder name, and the audit is written
                        // with the result's reason whether or not the rename succeeded.
                        result = UserFoldersController.Actions.renameFolder(oldName, tagName);
                        json = result.toJSON();
                        UserFoldersController.addUserAudit(loginUser, ipAddress, AuditConstants.userFolderModify, result.reason());
                        break;
                    case "deleteUserTag":
                        // ID is parsed before any ownership check; a missing or non-numeric value
                        // throws and nothing is printed.
                        Long folderId = Long.valueOf(httpRequest.getParameter("ID"));
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        // Ownership is compared as text: an ID of "007" parses to 7 and is looked
                        // up as "7". When the caller does not own the folder, nothing is deleted
                        // or audited and "{}" is returned.
                        if (UserFoldersController.getOwnedFoldersBasedOnUserId(userId).contains(String.valueOf(folderId))) {
                            result = UserFoldersController.Actions.deleteFolder(folderId);
                            json = result.toJSON();
                            UserFoldersController.addUserAudit(loginUser, ipAddress, AuditConstants.userFolderDelete, result.reason());
                        }
                        break;
                    case "pinTreeNode":
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        // NODEID is the node to pin and VIEWNAME the preferred view; the message
                        // from AjaxTreeUtils is returned under message.
                        String usrPrefView = request.getParameter("VIEWNAME");
                        String nodeId = request.getParameter("NODEID");
                        String parentId = request.getParameter("PARENTID");
                        // The "UserFolders" root node is stored as a null node id rather than
                        // under its own name.
                        if ("UserFolders".equals(nodeId)) {
                            nodeId = null;
                        }
                        json.put("message", AjaxTreeUtils.updateUserPreferedView(nodeId, usrPrefView, userId));
                        break;
                    case "mapFolders":
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        // The caller's owned folder ids are loaded once and used as the permission
                        // check for the mapping below.
                        ArrayList<String> ownedFolderIdsList = UserFoldersController.getOwnedFoldersBasedOnUserId(userId);
                        String[] accountIds = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
                        String[] selectedFolderIds = AuthorizationUtil.getParameterValues(request, "SELECTEDFOLDERID");
                        String[] unSelectedFolderIds = AuthorizationUtil.getParameterValues(request, "UNSELECTEDFOLDERID");
                        // && binds tighter than ||, so the mapping runs when the first selected
                        // folder id is owned or the first unselected folder id is owned. Only the
                        // first element of each array is compared; if neither matches, "{}" is
                        // returned and nothing changes.
                        if ((selectedFolderIds != null) && (ownedFolderIdsList.contains(selectedFolderIds[0])) || (unSelectedFolderIds != null) && (ownedFolderIdsList.contains(unSelectedFolderIds[0]))) {
                            json = UserFoldersController.Actions.configureMapping(userId, accountIds, selectedFolderIds, unSelectedFolderIds).toJSON();
                        }
                        break;
                    // The access-policy model, condition and approval cases pass the whole request
                    // to PMPWebAPIRequestMethods and return its JSON unchanged.
                    case "getAddAccessPolicyModel":
                        json = PMPWebAPIRequestMethods.getAddAccessPolicyModel(httpRequest);
                        break;
                    case "getAddAccessPolicyConditionModel":
                        json = PMPWebAPIRequestMethods.getAddAccessPolicyConditionModel(httpRequest);
                        break;
                    case "getAccessPolicyConflictModel":
                        json = PMPWebAPIRequestMethods.getAccessPolicyConflictModel(httpRequest);
                        break;
                    case "getAccessPolicyUserGroups":
                        json = PMPWebAPIRequestMethods.getAccessPolicyUserGroup(httpRequest);
                        break;
                    case "isSessionTerminatedViaZeroTrust":
                        json = PMPWebAPIRequestMethods.isSessionTerminatedViaZeroTrust(httpRequest);
                        break;
                    case "getJsonForZeroTrustChart":
                        json = PMPWebAPIRequestMethods.getJsonForZeroTrustChart(httpRequest);
                        break;
                    case "getZeroTrustResourceGroupJson":
                        json = PMPWebAPIRequestMethods.getZeroTrustResourceGroupJson(httpRequest);
                        break;
                    case "getZeroTrustUserResourceGroupJson":
                        json = PMPWebAPIRequestMethods.getZeroTrustUserResourceGroupJson(httpRequest);
                        break;
                    case "getEditAccessPolicyModel":
                        json = PMPWebAPIRequestMethods.getEditAccessPolicyModel(httpRequest);
                        break;
                    case "RestoreAccessPolicy":
                        json = PMPWebAPIRequestMethods.restoreAccessPolicy(httpRequest);
                        break;
                    case "getEditAccessPolicyConditionModel":
                        json = PMPWebAPIRequestMethods.getEditAccessPolicyConditionModel(httpRequest);
                        break;
                    case "getTemplatePolicyModel":
                        // getTemplatePolicyModel is served by the same method as
                        // getEditAccessPolicyConditionModel, so both request types always return
                        // the same model for the same request.
                        json = PMPWebAPIRequestMethods.getEditAccessPolicyConditionModel(httpRequest);
                        break;
                    case "getViewAccessPolicyModel":
                        json = PMPWebAPIRequestMethods.getViewAccessPolicyModel(httpRequest);
                        break;
                    case "ApproveAccessPolicy":
                        json = PMPWebAPIRequestMethods.approveAccessPolicy(httpRequest);
                        break;
                    case "RejectAccessPolicy":
                        json = PMPWebAPIRequestMethods.rejectAccessPolicy(httpRequest);
                        break;
                    case "updateNewAccountAccessPolicy":
                        json = PMPWebAPIRequestMethods.updateNewAccountAccessPolicy(httpRequest);
                        break;
                    // The zero-trust weight, time and configuration updates are all handled by
                    // ZeroTrustUtil, which reads the request itself.
                    case "updateUserTrustWeight":
                        json = ZeroTrustUtil.updateUserTrustWeight(httpRequest);
                        break;
                    case "updateDeviceTrustWeight":
                        json = ZeroTrustUtil.updateDeviceTrustWeight(httpRequest);
                        break;
                    case "updateUserDeviceTrustWeight":
                        json = ZeroTrustUtil.updateUserDeviceTrustWeight(httpRequest);
                        break;
                    case "updateNetworkTrustWeight":
                        json = ZeroTrustUtil.updateNetworkTrustWeight(httpRequest);
                        break;
                    case "addManageTime":
                        json = ZeroTrustUtil.addManageTime(httpRequest);
                        break;
                    case "editManageTime":
                        json = ZeroTrustUtil.editManageTime(httpRequest);
                        break;
                    case "updateUserAuthConf":
                        json = ZeroTrustUtil.updateUserAuthConf(httpRequest);
                        break;
                    case "updateUserDeviceConf":
                        json = ZeroTrustUtil.updateUserDeviceConf(httpRequest);
                        break;
                    case "updateDeviceConf":
                        json = ZeroTrustUtil.updateDeviceConf(httpRequest);
                        break;
                    case "getZTConfigurationModel":
                        json = ZeroTrustUtil.getZTConfigurationModel(httpRequest);
                        break;
                    case "getZTConfUserGroups":
                        json = ZeroTrustUtil.getZTConfUserGroups();
                        break;
                    case "AddAccessPolicyCondition":
                        // Same add-or-edit rule as AddPasswordRule: only a case-insensitive "true"
                        // in isEditPage selects the edit method.
                        if (httpRequest.getParameter("isEditPage") != null && Boolean.parseBoolean(httpRequest.getParameter("isEditPage"))) {
                            json = PMPWebAPIRequestMethods.editAccessPolicyCondition(httpRequest);
                        } else {
                            json = PMPWebAPIRequestMethods.addAccessPolicyCondition(httpRequest);
                        }
                        break;
                    case "AddAccessPolicy":
                        if (httpRequest.getParameter("isEditPage") != null && Boolean.parseBoolean(httpRequest.getParameter("isEditPage"))) {
                            json = PMPWebAPIRequestMethods.editAccessPolicy(httpRequest);
                        } else {
                            json = PMPWebAPIRequestMethods.addAccessPolicy(httpRequest);
                        }
                        break;
                    // Agent association, menu items and deletion are each one call to
                    // PMPWebAPIRequestMethods with the request.
                    case "associateAgent":
                        json = PMPWebAPIRequestMethods.associateAgent(httpRequest);
                        break;
                    case "disassociateAgent":
                        json = PMPWebAPIRequestMethods.disassociateAgent(httpRequest);
                        break;
                    case "agentActionsMenuItems":
                        json = PMPWebAPIRequestMethods.agentActionsMenuItems(httpRequest);
                        break;
                    case "deleteAgent":
                        json = PMPWebAPIRequestMethods.deleteAgent(httpRequest);
                        break;
                    case "isListenerAvailable":
                        json = PMPWebAPIRequestMethods.isListenerAvailable(httpRequest);
                        break;
                    case "menuActionAudit":
                        // Recording the menu-action audit is delegated to PMPUtils, and whatever
                        // JSON it returns is sent back.
                        json = PMPUtils.addMenuActionAudit(httpRequest);
                        break;
                    case "testRemoteHost":
                        json = PMPWebAPIRequestMethods.testRemoteHost(httpRequest);
                        break;
                    case "saveRemoteHost":
                        json = PMPWebAPIRequestMethods.saveRemoteHost(httpRequest);
                        break;
                    case "clearRemoteHost":
                        // clearRemoteHost is routed to deleteRemoteHost.
                        json = PMPWebAPIRequestMethods.deleteRemoteHost(httpRequest);
                        break;
                    case "isUserGroupPresent":
                        json = PMPWebAPIRequestMethods.doesUserGroupExists(httpRequest);
                        break;
                    // The braces give isEdit and resourceIdStr their own scope, so these names do
                    // not leak into later cases. is_edit parses to false when absent, and
                    // resource_id is passed on as text, possibly null.
                    case "getCategorizedResourceTypes": {
                        boolean isEdit = Boolean.parseBoolean(httpRequest.getParameter("is_edit"));
                        String resourceIdStr = httpRequest.getParameter("resource_id");
                        json = new JSONObject().put("resourceTypeData", ResourceTypeUtil.getCategorisedResourceTypesAsJSON(isEdit, resourceIdStr));
                        break;
                    }
                    // The SDK policy and client cases delegate to SDKUtil; searchSDKClient is
                    // routed to getClientsList.
                    case "saveSdkPolicy":
                        json = SDKUtil.saveSdkPolicy(httpRequest);
                        break;
                    case "deleteSdkPolicy":
                        json = SDKUtil.deleteSdkPolicy(httpRequest);
                        break;
                    case "deleteSdkClient":
                        json = SDKUtil.deleteSdkClient(httpRequest);
                        break;
                    case "getSDKClientAuditModel":
                        json = SDKUtil.getSDKClientAuditViewModel(httpRequest);
                        break;
                    case "searchSDKClient":
                        json = SDKUtil.getClientsList(httpRequest);
                        break;
                    case "saveSdkClientName":
                        json = SDKUtil.saveClientName(httpRequest);
                        break;
                    case "saveSdkClientNotes":
                        json = SDKUtil.saveClientNotes(httpRequest);
                        break;
                    // The AzureADAPIHandler cases receive the plain ServletRequest, except
                    // getAllAzureAdInfo, which takes no input at all.
                    case "getAllAzureAdInfo":
                        json = AzureADAPIHandler.getAllAzureAdInfo();
                        break;
                    case "getAzureAdInfo":
                        json = AzureADAPIHandler.getAzureAdInfo(request);
                        break;
                    case "updateAzureAdInfo":
                        json = AzureADAPIHandler.updateAzureAdInfo(request);
                        break;
                    case "getAzureAdSchedule":
                        json = AzureADAPIHandler.getAzureAdSchedule(request);
                        break;
                    case "getAllAzureResources":
                        json = AzureADAPIHandler.getAllAzureResources(request);
                        break;
                    case "getAllResourceAccounts":
                        json = AzureADAPIHandler.getAllResourceAccounts(request);
                        break;
                    case "updateAzureAdSchedule":
                        json = AzureADAPIHandler.updateAzureAdSchedule(request);
                        break;
                    case "deleteAzureAdInfo":
                        json = AzureADAPIHandler.deleteAzureAdInfo(request);
                        break;
                    case "deleteAzureAdSchedule":
                        json = AzureADAPIHandler.deleteAzureAdSchedule(request);
                        break;
                    case "runAzureSchedule":
                        json = AzureADAPIHandler.runAzureSchedules(request);
                        break;
                    case "updateAzureAdScheduleTfaStatus":
                        json = AzureADAPIHandler.updateAzureAdScheduleTfaStatus(request);
                        break;
                    case "resourceGroupTransferOwnership":
                        // Single and bulk ownership transfer are separate methods in
                        // PMPWebAPIRequestMethods.
                        json = PMPWebAPIRequestMethods.resourceGroupTransferOwnership(httpRequest);
                        break;
                    case "bulkResourceGroupTransferOwnership":
						json = PMPWebAPIRequestMethods.bulkResourceGroupTransferOwnership(httpRequest);
						break;
                    case "resetMailTemplate":
                        // DUMMYTEMPLATEID must be a number; otherwise the parse throws and nothing
                        // is returned.
                        Long dummyTemplateId = Long.parseLong(request.getParameter("DUMMYTEMPLATEID"));
                        json = MailTemplateUtils.resetMailTemplateDetails(dummyTemplateId);
                        break;
                    case "generateTOTP":
                        json = PMPWebAPIRequestMethods.generateTOTP(httpRequest);
                        break;
                    case "generatePersonalTOTP":
                        json = PMPWebAPIRequestMethods.generatePersonalTOTP(httpRequest);
                        break;
                    case "saveCiemAuditConf":
                        json = CiemAuditController.saveAuditConf(httpRequest);
                        break;
                    case "deleteWebRecordSession":
                        // deleteWebRecordSession goes to the approve/reject handler, while
                        // deleteWebRecordSessionPermission raises the playback-delete request.
                        json = PMPWebAPIRequestMethods.handleApproveRejectStatusOfDelete(httpRequest);
                        break;
                    case "deleteWebRecordSessionPermission":
                        json = PMPWebAPIRequestMethods.raiseDeleteSessionPlayBackRequest(httpRequest);
                        break;
                    case "getWebSessionRecordingViewPermissions":
                        json = PMPWebAPIRequestMethods.getWebSessionRecordingViewPermissions(httpRequest);
                        break;
                    case "getAgentInfo":
                        json = PMPWebAPIRequestMethods.getAgentInfo(httpRequest);
                        break;
                    case "saveAgentInfo":
                        json = PMPWebAPIRequestMethods.saveAgentInfo(httpRequest);
                        break;
                    case "DiscoverDomainAccounts":
                        // DiscoverDomainAccounts fetches AD groups and imports the chosen
                        // accounts; the schedule cases go to DomainAccountSchedule.
                        json = DiscoverDomainAccounts.getADGroups(httpRequest);
                        break;
                    case "ImportDomainAccounts":
                        json = DiscoverDomainAccounts.importDomainAccounts(httpRequest);
                        break;
                    case "updateDomainAccountSchedule":
                        json = DomainAccountSchedule.updateScheduleDetails(httpRequest);
                        break;
                    case "enableOrDisableDomainAccountsSchedule":
                        json = DomainAccountSchedule.enableOrDisableDomainAccountsSchedule(httpRequest);
                        break;
                    case "deleteDomainAccountSchedule":
                        json = DomainAccountSchedule.deleteDomainAccountSchedule(httpRequest);
                        break;
                    case "SchReport":
                        // SchReport is routed to ScheduleReportDetails.
                        json = PMPWebAPIRequestMethods.ScheduleReportDetails(httpRequest);
                        break;
                    case "resGroupNameCheck":
                        json = PMPWebAPIRequestMethods.resGroupNameCheck(httpRequest);
                        break;
                    case "SaveResGroup":
                        json = PMPWebAPIRequestMethods.saveResGroup(httpRequest);
                        break;
                    case "updateDynamicGrp":
                        json = PMPWebAPIRequestMethods.updateDynamicGrp(httpRequest);
                        break;
                    case "updateResGroupInfo":
                        json = PMPWebAPIRequestMethods.updateResGroupInfo(httpRequest);
                        break;
                    case "getDynamicGroupTemplateDetails":
                        json = PMPWebAPIRequestMethods.getDynamicGroupTemplateDetails(httpRequest);
                        break;
                    case "updateUserConnSettings":
                        // The checks run in order and the first match wins: a read-only server
                        // refuses, then demo mode refuses, then the User_Connection_Settings role
                        // is required. The role check is reached only on a writable, non-demo
                        // server, and the save happens only when it passes.
                        if (ClientUtil.isROServer()) {
                            json.put("status", false);
                            json.put("message", I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
                        } else if (ClientUtil.isDemo) {
                            json.put("status", false);
                            json.put("message", ClientUtil.demoMessage);
                        } else if (httpRequest.isUserInRole(Roles.FeatureRole.get("User_Connection_Settings").roleName)) {
                            // Settings are read from the request into a UserConnectionSettingsInfo
                            // before saving, so request parsing and the update stay separate
                            // steps.
                            UserConnectionSettingsInfo userConnectionSettingsInfo = UserConnectionRequestUtil.getDetailsFromRequest(httpRequest);
                            json = UserConnectionRequestUtil.updateUserConnSettings(userConnectionSettingsInfo);
                        } else {
                            json.put("status", false);
                            json.put("message", I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"));
                        }
                        break;
                    case "disableResources":
                        json = PMPWebAPIRequestMethods.disablePMPResources(httpRequest);
                        break;
                    case "enableResources":
                        json = PMPWebAPIRequestMethods.enablePMPResources(httpRequest);
                        break;
                    case "editAuthorInfo":
                        // The Report, createdby and createdfor parameters are passed unchecked, so
                        // absent ones arrive as null.
                        String reportName = request.getParameter("Report");
                        String createdBy = request.getParameter("createdby");
                        String createdFor = request.getParameter("createdfor");
                        json = PciReportsUtils.updateAuthorInfoDetails(reportName, createdBy, createdFor);
                        break;
                    case "transferUserAccountabilities":
                        json = PMPWebAPIRequestMethods.getTransferAccountabilitiesDetails(httpRequest);
                        break;
                    case "updateUserAccountabilities":
                        json = PMPWebAPIRequestMethods.updateUserAccountabilities(httpRequest);
                        break;
                    case "ApproveEditDBAttributes":
                        // Approval needs REQUESTID, the caller's id and the remote host resolved
                        // at the top of the method.
                        Long requestID = Long.valueOf(httpRequest.getParameter("REQUESTID"));
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        json = DBConfigurationUtil.approveEditDBAttributes(requestID, userId, ipAddress);
                        break;
                    case "RejectEditDBAttribute":
                        // Name and host are resolved again from the same request, giving the same
                        // values as at the top of doFilter.
                        loginUser = PasstrixliteUtil.getUserName((HttpServletRequest) request);
                        ipAddress = ClientUtil.getRemoteHost(httpRequest);
                        Long typeId = Long.valueOf(request.getParameter("TYPEID"));
                        Long requesterID = Long.valueOf(request.getParameter("REQUESTER_ID"));
                        // A caller cannot reject a request they raised themselves: IS_SUCCESS is
                        // false, and no deletion, audit or mail takes place.
                        if (requesterID.equals(PersistenceHandler.getUserId(httpRequest))) {
                            json.put("IS_SUCCESS", false);
                        } else {
                            // The type name is looked up before deletion so it can appear in the
                            // audit entry and in the mail.
                            String type_name = PMPUtils.getOSName(typeId);
                            boolean isRequestRejected;
                            // Deletion is by type: every request of this type id is removed,
                            // passed as a single-element string array, for example typeId 5
                            // becomes {"5"}.
                            if (DBConfigurationUtil.deleteRequestsOfType(new String[]{Long.toString(typeId.longValue())})) {
                                isRequestRejected = true;
                                PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.ReportUtil.Resource_Type") + " : " + type_name, I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceTypeDBConfigurationRejected, AuditConstants.resourceTypeDBConfigurationRejected);
                                String mailSubject = I18NUserUtil.getMsg("java.ResourceType.UpdateJDBC_Attributes_Request__Rejected");
                                String toAddress = PersistenceHandler.getEmail(requesterID);
                                String mailMessage = I18NUserUtil.getMsg("java.ResourceType.Hi_USERNAMEBRBRYour_request_for_Edit_JDBC_Attributes_rejected");
                                // String.replace substitutes every occurrence of each placeholder:
                                // the requester's name, the resource type name and the rejecting
                                // user.
                                mailMessage = mailMessage.replace("%USERNAME%", PersistenceHandler.getUserName(requesterID));
                                mailMessage = mailMessage.replace("%RES_TYPE%", type_name);
                                mailMessage = mailMessage.replace("%REJECTED_BY%", loginUser);
                                DBConfigurationUtil.sendMail(toAddress, mailSubject, mailMessage);
                            } else {
                                isRequestRejected = false;
                            }
                            // On success the result follows the audit and mail; when deletion
                            // fails, IS_SUCCESS is false and no audit or mail is sent.
                            json.put("IS_SUCCESS", isRequestRejected);
                        }
                        break;
                    case "updateJDBCProperties":
                        json = PMPWebAPIRequestMethods.updateJDBCProperty(httpRequest);
                        break;
                    case "addJDBCProperties":
                        json = PMPWebAPIRequestMethods.addJDBCProperties(httpRequest);
                        break;
                    case "deleteJDBCProperties":
                        loginUser = PasstrixliteUtil.getUserName((HttpServletRequest) request);
                        ipAddress = ClientUtil.getRemoteHost(httpRequest);
                        // Every PROPERTY_ID value is passed, so several properties can be deleted
                        // in one request.
                        String[] property_ids = AuthorizationUtil.getParameterValues(request, "PROPERTY_ID");
                        // Success and failure are both audited, with different audit constants and
                        // messages, and status reports which one happened.
                        if (DBConfigurationUtil.deleteJDBCProperties(property_ids)) {
                            PersistenceHandler.resourceAudit(I18NUtil.getMsg("jsp.adminTab.JDBC_properties"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.allowedConnectedPropertiesDeleted, I18NUtil.getMsg("java.admin.Allowed_Connection_Properties_Deleted_successfully"));
                            json.put("status", true);
                            json.put("message", I18NUserUtil.getMsg("java.admin.Allowed_Connection_Properties_Deleted_successfully"));
                        } else {
                            PersistenceHandler.resourceAudit(I18NUtil.getMsg("jsp.adminTab.JDBC_properties"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.allowedConnectedPropertiesDeleteFailed, I18NUtil.getMsg("java.admin.Allowed_Connection_Properties_Deletion_failed"));
                            json.put("status", false);
                            json.put("message", I18NUserUtil.getMsg("java.admin.Allowed_Connection_Properties_Deletion_failed"));
                        }
                        break;
                    case "JDBCPropertiesAction":
                        // The only case that writes its own output: the result is printed with
                        // print, and the return skips the shared println, so no JSON object from
                        // this method is added.
                        out.print(PAMConnector.homeTab.getJDBCPropertiesActions(httpRequest));
                        return;
                    case "getSecAdvData":
                        // Callers without the SecurityAdvisories role get "{}" and no data.
                        if (httpRequest.isUserInRole(Roles.FeatureRole.get("SecurityAdvisories").roleName)) {
                            String secAdvView = httpRequest.getParameter("secAdvView");
                            String secAdvData = httpRequest.getParameter("secAdvData");
                            json = SecurityAdvDataController.getSecAdvData(secAdvView, secAdvData);
                        }
                        break;
                    case "subscribeSecurityAdv":
                        // Subscribing requires all four: not read-only, not a slave, not demo, and
                        // the SecurityAdvisories role. If any fails, "{}" is returned and nothing
                        // is sent.
                        if ((!ClientUtil.isROServer()) && (!ClientUtil.isSlave()) && (!ClientUtil.isDemo) && (httpRequest.isUserInRole(Roles.FeatureRole.get("SecurityAdvisories").roleName))) {
                            String orginzationName = httpRequest.getParameter("orgName");
                            String primaryEmailId = httpRequest.getParameter("primaryEmailId");
                            // secondaryEmailId must be JSON array text, for example ["x","y"];
                            // malformed text makes JSONArray throw, and the outer catch drops the
                            // request.
                            JSONArray secondaryEmailId = new JSONArray(httpRequest.getParameter("secondaryEmailId"));
                            String phoneNo = httpRequest.getParameter("phoneNo");
                            String country = httpRequest.getParameter("country");
                            // state is optional and becomes an empty string when absent; the other
                            // fields are passed as given.
                            String state = Optional.ofNullable(httpRequest.getParameter("state")).orElse("");
                            json = SecurityAdvReqUtil.subscribeSecurityAdv(orginzationName, primaryEmailId, secondaryEmailId, phoneNo, country, state, ipAddress);
                        }
                        break;
                    case "isShareInheritEnable":
                        Long resourceGroup = Long.valueOf(request.getParameter("RESOURCEGROUPID"));
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        // The && short-circuits, so the sub-group map is fetched only when
                        // SHARING_INHERIT is on. Inheritance is reported true only when that map,
                        // built with the "complete" option for the caller and group, has at least
                        // one entry.
                        boolean isInheritanceEnable = PMPUtils.isSettingEnabled("SHARING_INHERIT") && !NestedGroupUtils.getSubResGrpMap(userId, resourceGroup, "complete").isEmpty();
                        json.put("isInheritanceEnable", isInheritanceEnable);
                        break;
                    case "ShareConfirmInfo":
                        json = PMPWebAPIRequestMethods.getShareGroupInfo((HttpServletRequest) request);
                        break;
                    case "saveResPersonalDescription":
                        json = PMPWebAPIRequestMethods.saveResourcePersonalDescription((HttpServletRequest) request);
                        break;
                    case "getAllResourceTypes":
                        json = PMPWebAPIRequestMethods.getAllResourceTypes(httpRequest);
                        break;
                    case "getAllAccessibleResources":
                        json = PMPWebAPIRequestMethods.getAllAccessibleResources(httpRequest);
                        break;
                    case "getAllAccessibleAccounts":
                        json = PMPWebAPIRequestMethods.getAllAccessibleAccounts(httpRequest);
                        break;
                    case "getLocalServiceAccountsDetails": {
                        // The braces scope resId; accountId is not redeclared but reuses the
                        // variable declared in the getIsPKIAuthenticationEnabled case, assigned
                        // here before use.
                        Long resId = Long.valueOf(httpRequest.getParameter("resId"));
                        accountId  = Long.valueOf(httpRequest.getParameter("accId"));
                        // The service list from the database is placed under serviceList in a new
                        // object that replaces json.
                        java.util.ArrayList serviceList = ServiceAccountReset.getLocalServiceAccountDetailsFromDB(resId, accountId);
                        JSONObject list = new JSONObject().put("serviceList", serviceList);
                        json = list;
                        break;
                    }
                    case "getAdminTabDetails":
                        userId = PersistenceHandler.getUserId(httpRequest);
                        // A fresh AdminTabUtils instance is created per request for the caller's
                        // admin-tab data.
                        AdminTabUtils adminTabUtils = new AdminTabUtils();
                        json = adminTabUtils.getAdminTabData(userId);
                        break;
                    case "setAdminTabView":
                        json = AdminTabUtils.setCustomAdminTabView(httpRequest);
                        break;
                    case "resetGridLayout":
                        json = PMPWebAPIRequestMethods.resetCustomGridLayout(httpRequest);
                        break;
                    case "saveCustomGrid":
                        // Reuses the variable declared in getAdminTabDetails but creates a new
                        // instance, so no layout state carries over between requests.
                        adminTabUtils = new AdminTabUtils();
                        json = adminTabUtils.setCustomLayout(httpRequest);
                        break;
                    case "getSessionSummary":
                        // SessionSummaryHandler is reached through getInstance and handles the
                        // request as a whole.
                        json = SessionSummaryHandler.getInstance().handle((HttpServletRequest) request);
                        break;
                    case "summaryCopyAudit":
                        // Records the copy audit only; json is not set, so the reply is always
                        // "{}".
                        SessionSummaryUtils.addResourceAudit((HttpServletRequest) request);
                        break;
                    case "AssociateDisassociateResFolders":
                        json = PMPWebAPIRequestMethods.getAssociateDisassociateResFolderDetails((HttpServletRequest) request);
                        break;
                    case "SelectedResources":
                        json = PMPWebAPIRequestMethods.getSelectedResourceFolderDetails((HttpServletRequest) request);
                        break;
                    case "mapResourceToFolders":
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        ownedFolderIdsList = UserFoldersController.getOwnedFoldersBasedOnUserId(userId);
                        String[] resourceIds = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
                        selectedFolderIds = AuthorizationUtil.getParameterValues(request, "SELECTEDFOLDERID");
                        unSelectedFolderIds = AuthorizationUtil.getParameterValues(request, "UNSELECTEDFOLDERID");
                        // Same ownership rule as mapFolders: only the first selected or first
                        // unselected folder id is checked against the caller's owned folders. If
                        // neither is owned, "{}" is returned and no mapping changes.
                        if ((selectedFolderIds != null) && (ownedFolderIdsList.contains(selectedFolderIds[0])) || (unSelectedFolderIds != null) && (ownedFolderIdsList.contains(unSelectedFolderIds[0]))) {
                            json = UserFoldersController.Actions.configureResourceFolderMapping(userId, resourceIds, selectedFolderIds, unSelectedFolderIds).toJSON();
                        }
                        break;
                    case "exportPasswordsAsExcel":
                        json = PMPWebAPIRequestMethods.exportPasswordsAsExcel(httpRequest);
                        break;  
                    case "saveUserLocalStorageData":
                        // Stores the data without producing a reply, so the caller receives "{}".
                        PMPWebAPIRequestMethods.saveUserLocalStorageInDB(httpRequest);
                        break;
                    case "getUserLocalStorageData":
                        // Like the notification, what's-new, message-board and side-panel cases
                        // below, this takes nothing from the request.
                        json = PMPWebAPIRequestMethods.getUserLocalStorageFromDB();
                        break;
                    case "getEmergencyMessages":
                        json = PushNotificationUtil.getEmergencyMessages();
                        break;
                    case "getWhatsNew":
                        json = WhatsNewUtil.getRecentUpdate();
                        break;
                    case "getMessageBoard":
                        // The utility both fetches the message-board details and marks them as
                        // read, so repeated calls may return different results.
                        json = MessageBoardUtils.getMsgBoardDetailsAndMarkAsRead();
                        break;
                    case "getBellNotification":
                        json = PushNotificationUtil.getAllBellNotifications();
                        break;
                    case "getSidePanelObject":
                        json = PMPWebAPIRequestMethods.getSidePanelObject();
                        break;
                     case "getProfileInfo":
                        json = PMPWebAPIRequestMethods.getProfileObject();
                        break;
                    case "updatePersonalize":
                        json = PMPWebAPIRequestMethods.updateUserPersonalize(httpRequest);
                        break;
                    case "updateUserSetting":
                        json = PMPWebAPIRequestMethods.updateUserSetting(httpRequest);
                        break;
                    case "getTrialUrls":
                        json = PMPWebAPIRequestMethods.getTrailUrls();
                        break;
                    case "closePMPPAMMessage":
                        userId = PersistenceHandler.getUserId((HttpServletRequest) request);
                        // The closePMPPAMMessage result for the caller's id is returned under
                        // IS_SUCCESS.
                        json.put("IS_SUCCESS", PMPUtils.closePMPPAMMessage(userId));
                        break;
                    case "getAccessRequestsWorkFlowDetails":
                        json = PMPWebAPIRequestMethods.getAccessRequestsWorkFlowDetails(httpRequest);
                        break;
                    case "getAccessControlAdminGroupsOfUser":
                        json = PMPWebAPIRequestMethods.getAccessControlAdminGroupsOfUser(httpRequest);
                        break;
                    case "cancelPasswordRequest":
                        json = PMPWebAPIRequestMethods.cancelPasswordRequest(httpRequest);
                        break;
                    case "getManagedSessionViewPermissions":
                        json = PMPWebAPIRequestMethods.getManagedSessionViewPermissions((HttpServletRequest) request);
                        break;
                    case "getUnmanagedSessionViewPermissions":
                        json = PMPWebAPIRequestMethods.getUnmanagedSessionViewPermissions();
                        break;
                    case "getConcurrentSessionCount":
                        String scope = request.getParameter("concurrentLoginScope");
                        // Only PER_PLATFORM, ignoring case, selects the per-platform count; an
                        // absent or any other value returns the global count. For example
                        // "per_platform" gives perPlatformConcurrentUsers, while "GLOBAL" gives
                        // globalConcurrentUsers.
                        if (!"PER_PLATFORM".equalsIgnoreCase(scope)) {
                            json.put("globalConcurrentUsers", ConcurrentLoginUtil.getGlobalConcurrentSessionUserCount());
                        } else {
                            json.put("perPlatformConcurrentUsers", ConcurrentLoginUtil.getPerPlatformConcurrentSessionUserCount());
                        }
                        break;
                    case "AzureValidation":
                        // Cloud-discovery credentials are checked by the matching discovery
                        // utility, and the validation result is returned as is.
                        json = AzureDiscoveryUtils.isDataValid((HttpServletRequest) request);
                        break;
                    case "AwsValidation":
                        json = DiscoveryAws.isValid((HttpServletRequest) request);
                        break;    
                    default:
                        // Every requestType not listed above, including misspelt ones, ends here,
                        // so adding a case above takes that name away from RequestToJSONParser.
                        json = RequestToJSONParser.executeASJSON(httpRequest);
                        break;
                }
                // One write for every case except JDBCPropertiesAction. If a delegate returned
                // null, PrintWriter prints the text "null".
                out.println(json);
            }
        } catch (Exception ex) {
            // Every exception is logged at INFO with its stack trace and swallowed, including
            // parse errors from bad parameters. Because the body is written only after the switch,
            // a failing request normally gets an empty body with a JSON content type.
            logger.log(Level.INFO, ex.getMessage(), ex);
        }

    }

    /**
     * Nothing to release; the filter's only field is the static logger.
     */
    public void destroy() {
    }

}
