/*
 * Builds the JSON model of an administration page and stores each user's layout choices for it.
 * getAdminTabData reads the user's saved container order, runs the builder mapped to each name,
 * keeps only containers whose builder produced items, and adds the saved view mode. Each builder
 * checks role and deployment flags on the shared adminTabDetails field, turns every permitted
 * action into an item through createItem, and wraps the list with createContainer, so builders
 * work only after getAdminTabData has set that field. The remaining methods read, write or delete
 * per-user, per-organization rows of Ptrx_UserConfiguration under the keys ADMIN_VIEW_NAME and
 * GRID_ORDER.
 */
package com.adventnet.passtrix.admintab;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.productupdate.WhatsNewUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance carries one request's AdminTabDetails from getAdminTabData to the container
 * builders. The view-name helpers, deleteCustomGrid and getLastUpgradeStartVersion are static and
 * touch no instance state. setCustomLayout and getGridOrder are instance methods but read no
 * instance field; setCustomLayout uses the instance only to reach getContainerList.
 */
public class AdminTabUtils {

    private static final Logger LOGGER = Logger.getLogger(AdminTabUtils.class.getName());
    /**
     * JSON key names written into each item and container. The client reads the response by these
     * names, so changing a value changes the response format. getAdminTabData and createContainer
     * also write "containersData", "items", "status" and "id" as literals, so editing
     * CONTAINER_DATA or CONTAINER_ITEMS alone does not change the output.
     */
    private static final String LIST_ITEM_TEXT = "text";
    private static final String LIST_ITEM_ACTION_NAME = "action_name";
    private static final String CONTAINER_TEXT = "title_text";
    private static final String CONTAINER_ICON = "icon";
    private static final String LIST_ITEM_JS_FUNC = "js_func";
    private static final String LIST_ITEM_ACTION_IS_LINK = "islink";
    private static final String LIST_ITEM_ROUTER_NAME = "router_name";
    private static final String LIST_ITEM_HAS_PARAMS = "hasparams";
    private static final String CONTAINER_DATA = "containersData";
    private static final String CONTAINER_ITEMS = "items";
    private static final String SEARCH_KEYS = "search_keys";
    /**
     * These match the CONFKEY values and the request parameter name. The queries and inserts below
     * spell the same text as literals, so a rename has to touch both the constant and every
     * literal.
     */
    private static final String ADMIN_VIEW_NAME = "ADMIN_VIEW_NAME";
    private static final String GRID_ORDER = "GRID_ORDER";
    /**
     * The three names getAdminTabViewName can return. DEFAULT_VIEW_NAME is the answer when no row
     * is stored or the lookup fails, and getAdminTabData also uses it when the key is missing from
     * that answer.
     */
    private static final String GRID_VIEW_NAME = "grid_view";
    private static final String LIST_VIEW_NAME = "list_view";
    private static final String DEFAULT_VIEW_NAME = "default_list_view";
    private static final String LIST_ITEM_NAME= "name";
    private static final String ACCESS_COUNT = "accessCount";
    /**
     * The integers stored in CONFVALUE for ADMIN_VIEW_NAME. getAdminTabViewName compares the
     * stored text with the literal "1", which matches GRID_VIEW. Changing GRID_VIEW without that
     * literal would make every saved grid choice read back as list_view.
     */
    private static final int GRID_VIEW = 1;
    private static final int LIST_VIEW = 2;

    /**
     * Process-wide cache shared by every instance and request, filled on the first call to
     * getLastUpgradeStartVersion and never refreshed afterwards. A fetched 0 is cached as well;
     * createItem then falls back to PMPUtils.getLastMajorVersion on every call.
     */
    private static long lastUpgradeStartVersion = 0L;
    private static boolean isLastUpgradeStartVersionFetched = false;
    /**
     * Set anew by each getAdminTabData call and dereferenced by every builder. Calling a builder,
     * directly or through a getContainerList supplier, on an instance where getAdminTabData has
     * not run throws NullPointerException on the first flag check.
     */
    private AdminTabDetails adminTabDetails;

    public AdminTabUtils() {
    }

    /**
     * Builds the full page model: the builder map, then the order string, then one builder call
     * per listed name. Names with no builder are skipped, and containers that come back Failed are
     * dropped. For example, an order "Password,Agent,Unknown" calls the Password and Agent
     * builders and ignores Unknown; if the user has no agent roles, only the Password container is
     * returned. The result holds containersData, an array in order-string order, and
     * ADMIN_VIEW_NAME.
     */
    public JSONObject getAdminTabData(Long userId) throws Exception {
        // A fresh AdminTabDetails per call, so flag and role checks reflect the current request.
        // This assignment has to come before any supplier from getContainerList is invoked,
        // because those suppliers read the field when they run, not when they are created.
        adminTabDetails = new AdminTabDetails();
        JSONObject resultObj;

        Map<String, Supplier<JSONObject>> functionMap = this.getContainerList();
        List<JSONObject> containers = new ArrayList();
        // getGridOrder returns null when there is no user, no saved row or a lookup error. Any of
        // these falls back to AdminTabDetails.DEFAULT_GRID_ORDER. A container missing from that
        // default only shows for users who have saved a layout, because setCustomLayout appends
        // every known container name.
        String orderList = this.getGridOrder(userId);
        orderList = orderList != null ? orderList : AdminTabDetails.DEFAULT_GRID_ORDER;
        // The regex removes whitespace around each comma, so "Password , Agent" and "Password,
        // Agent" give the same keys, and the ", " separator written by setCustomLayout
        // round-trips. Whitespace at the very start or end of the whole string is not removed, so
        // " Password" keeps its space and finds no builder.
        String[] desiredOrder = orderList.split("\\s*,\\s*");
        String[] keys = desiredOrder;
        int keyCount = desiredOrder.length;

        // A name listed twice runs its builder twice and adds two identical containers. Order of
        // the output array follows the order string exactly, not the map.
        for(int index = 0; index < keyCount; ++index) {
            String key = keys[index];
            // HashMap.get returns null for names that are not container keys, including stale
            // names kept in a saved order after a container was removed.
            Supplier<JSONObject> func = (Supplier)functionMap.get(key);
            if (func != null) {
                JSONObject result = func.get();
                // Only containers with at least one item pass, because createContainer marks empty
                // ones Failed. This keeps sections where the user holds no relevant roles out of
                // the page entirely.
                if (isSuccess(result)) {
                    containers.add(result);
                }
            }
        }

        resultObj = new JSONObject();
        // JSONArray wraps the list of container objects; the list stays in the same order the loop
        // added them.
        resultObj.put("containersData", new JSONArray(containers));
        // A separate lookup from getGridOrder, using the same user and the thread's organization.
        // getAdminTabViewName always sets viewName, so the optString fallback applies only if that
        // ever changes.
        JSONObject viewDetails = getAdminTabViewName(userId);
        resultObj.put("ADMIN_VIEW_NAME", viewDetails.optString("viewName", DEFAULT_VIEW_NAME));
        return resultObj;
    }

    /**
     * Maps each ContainersList enum name to a bound method reference; nothing is built until a
     * supplier's get() runs. The key set is the full list of valid container names:
     * getAdminTabData uses it to resolve order entries, and setCustomLayout uses it to append
     * unlisted containers. Adding a container needs both an enum constant and a line here; without
     * the line, its name in an order string is silently ignored. HashMap iteration order is
     * unspecified, so appended names do not follow this listing order.
     */
    public Map<String, Supplier<JSONObject>> getContainerList() {
        Map<String, Supplier<JSONObject>> functionMap = new HashMap();
        functionMap.put(AdminTabDetails.ContainersList.Authentication.name(), this::getCloudDirectoriesDetails);
        functionMap.put(AdminTabDetails.ContainersList.Resource.name(), this::getResourceConfigDetails);
        functionMap.put(AdminTabDetails.ContainersList.Password.name(), this::getPasswordManagementDetails);
        functionMap.put(AdminTabDetails.ContainersList.Agent.name(), this::getAgentDetails);
        functionMap.put(AdminTabDetails.ContainersList.Session.name(), this::getPrivilegedSessionDetails);
        functionMap.put(AdminTabDetails.ContainersList.Elevation.name(), this::getPrivilegeElevationDetails);
        functionMap.put(AdminTabDetails.ContainersList.SSLConfig.name(), this::getSSLConfiguration);
        functionMap.put(AdminTabDetails.ContainersList.PKI.name(), this::getPkiManagementDetails);
        functionMap.put(AdminTabDetails.ContainersList.SSLIntegration.name(), this::getSSLIntegration);
        functionMap.put(AdminTabDetails.ContainersList.SSLTool.name(), this::getSSLTools);
        functionMap.put(AdminTabDetails.ContainersList.ZeroTrust.name(), this::getZeroTrustDetails);
        functionMap.put(AdminTabDetails.ContainersList.DevSecOps.name(), this::geDevSecOpsDetails);
        functionMap.put(AdminTabDetails.ContainersList.DevSpace.name(), this::getDeveloperSpaceDetails);
        functionMap.put(AdminTabDetails.ContainersList.GateWay.name(), this::getGatewayDetails);
        functionMap.put(AdminTabDetails.ContainersList.Business.name(), this::getBusinessContinuityDetails);
        functionMap.put(AdminTabDetails.ContainersList.AccessReview.name(), this::getAccessReviewDetails);
        functionMap.put(AdminTabDetails.ContainersList.Integration.name(), this::getIntegrationDetails);
        functionMap.put(AdminTabDetails.ContainersList.Manage.name(), this::getManageDetails);
        functionMap.put(AdminTabDetails.ContainersList.Customization.name(), this::getCustomizationDetails);
        functionMap.put(AdminTabDetails.ContainersList.ServerHardening.name(), this::getServerHardeningDetails);
        functionMap.put(AdminTabDetails.ContainersList.Settings.name(), this::getServerSettingsDetails);
        functionMap.put(AdminTabDetails.ContainersList.WorkFlow.name(), this::getWorkFlowDetails);
        functionMap.put(AdminTabDetails.ContainersList.Organization.name(), this::getOrganizationDetails);
        return functionMap;
    }

    /**
     * Builds one action entry. text and searchKeys are message keys translated here; name is the
     * enum constant's name, and accessCount is stored as given. A valid routerName makes a link
     * item: router_name, hasparams and, when actionURL is valid, action_name. Otherwise it is a
     * dialog item: js_func and action_name as passed. Callers pass empty strings for unused
     * arguments. Every item also gets isNew, built from the action's release version, and an id
     * derived from the translated text.
     */
    public static JSONObject createItem(AdminTabDetails.AdminActionList action, String text, String searchKeys, String routerName, String actionURL, String jsFunction, long accessCount) {
        JSONObject itemDetails = new JSONObject();
        itemDetails.put(LIST_ITEM_TEXT, I18NUserUtil.getI18NMsg(text));
        itemDetails.put(LIST_ITEM_NAME, action.name());
        itemDetails.put(ACCESS_COUNT, accessCount);
        itemDetails.put(SEARCH_KEYS, I18NUserUtil.getI18NMsg(searchKeys));
        // The release version comes from the AdminActionList constant, so marking an action new
        // only needs that constant changed, not any caller.
        int releaseVersion = action.getReleaseVersion();
        boolean isNew = false;
        // Goes through the static cache, so the update source is consulted at most once per
        // process rather than once per item.
        long lastUpgradeStartVersion = getLastUpgradeStartVersion();
        // A cached 0 means no upgrade start version is known, and the last major version from
        // PMPUtils is used as the cut-off instead.
        long lastMajor = lastUpgradeStartVersion != 0L ? lastUpgradeStartVersion : PMPUtils.getLastMajorVersion();
        // The int release version is widened to long for the comparison, and equality counts as
        // new. For example, with a cut-off of 4900, an action released at 4900 or 5000 is flagged
        // new, while one at 4800 is not.
        if (releaseVersion >= lastMajor) {
            isNew = true;
        }
        itemDetails.put("isNew", isNew);
        // newText is present only on new items; clients must treat a missing key as "not new"
        // rather than expect an empty string.
        if (isNew) {
            itemDetails.put("newText", I18NUserUtil.getI18NMsg("NEW"));
        }
        // Link mode. Callers pass "" as routerName for dialog and placeholder items, and a router
        // name such as "subAdmin" or "subAdminHtmlView" for navigable ones.
        if (AdminTabDetails.isValid(routerName)) {
            itemDetails.put(LIST_ITEM_ACTION_IS_LINK, true);
            itemDetails.put(LIST_ITEM_ROUTER_NAME, routerName);
            // hasparams tells the client whether action_name exists. A link such as the LDAP item,
            // with router "LdapHomeView" and an empty actionURL, gets hasparams false and no
            // action_name key.
            if (AdminTabDetails.isValid(actionURL)) {
                itemDetails.put(LIST_ITEM_HAS_PARAMS, true);
                itemDetails.put(LIST_ITEM_ACTION_NAME, actionURL);
            } else {
                itemDetails.put(LIST_ITEM_HAS_PARAMS, false);
            }
        } else {
            // Dialog mode. jsFunction names the client function to call, and actionURL is handed
            // over unparsed. For placeholder items both router and actionURL are empty, and only
            // the function name, for example showSlaveMessage, matters.
            itemDetails.put(LIST_ITEM_ACTION_IS_LINK, false);
            itemDetails.put(LIST_ITEM_JS_FUNC, jsFunction);
            itemDetails.put(LIST_ITEM_ACTION_NAME, actionURL);
        }

        // The id is built from the translated text with spaces replaced by underscores, so it
        // depends on the user's language. For example, text translating to "Mail Server Setting"
        // gives "Mail_Server_Setting". Other characters are kept, and two items whose translations
        // match get the same id.
        itemDetails.put("id", I18NUserUtil.getI18NMsg(text).replace(" ", "_"));
        return itemDetails;
    }

    /**
     * Wraps a builder's items. An empty array yields only {"status":"Failed"}, with no title, icon
     * or id, and getAdminTabData drops it. Otherwise the container gets Success, its translated
     * title, the icon class string, the items and container_id. Every builder passes its
     * ContainersList name as container_id, the same string used as its key in getContainerList.
     */
    public static JSONObject createContainer(String titleText, String icon, JSONArray items, String container_id) {
        JSONObject container = new JSONObject();
        if (items.isEmpty()) {
            container.put("status", "Failed");
            return container;
        } else {
            container.put("status", "Success");
            container.put(CONTAINER_TEXT, I18NUserUtil.getI18NMsg(titleText));
            container.put(CONTAINER_ICON, icon);
            container.put("items", items);
            container.put("id", container_id);
            return container;
        }
    }

    /**
     * optString yields "" for a missing key, so an object without status counts as not successful.
     * The match is exact and case-sensitive. A null argument throws, but createContainer never
     * returns null.
     */
    public static boolean isSuccess(JSONObject result) {
        return result.optString("status").equals("Success");
    }

    /**
     * Authentication section. The first block picks cloud or on-premise values for the AD link,
     * the two-factor item and the title. Each later block adds one item when its role is present.
     * On a server where isSlave() is true, most items become placeholders that call
     * showSlaveMessage. Item order in the result follows the order of these blocks.
     */
    public JSONObject getCloudDirectoriesDetails() {
        JSONArray cloudDirectoriesItems = new JSONArray();
        String ad_actionName;
        String ad_routerName;
        String tfa_routerName = "";
        String tfa_actionParam;
        String title;
        String tfa_title;
        String tfa_jsFunction = "";
        // In cloud mode tfa_routerName stays "", so the two-factor item becomes a dialog item
        // calling showAdminDialog with the multi-factor action string. On-premise it is a subAdmin
        // link to TwoFactorConfig, and the empty tfa_jsFunction is ignored because link items do
        // not store js_func.
        if (this.adminTabDetails.isCloud()) {
            ad_actionName = "AdServer";
            ad_routerName = "subAdminHtmlView";
            tfa_actionParam = "/MultiFactorAuthentication.ec,800,Multi Factor Authentication";
            tfa_title = "java.admin.multi_factor_authendication";
            tfa_jsFunction = "showAdminDialog";
            title = "java.admin.Pam360Cloud.cloud_directories";
        } else {
            ad_actionName = "ADServerList";
            ad_routerName = "subAdmin";
            tfa_routerName = "subAdmin";
            tfa_title = "java.PciReportUtil.Twofactor_Authentication";
            tfa_actionParam = "TwoFactorConfig";
            title = "java.adminTab.Authentication";
        }

        if (this.adminTabDetails.isRoleAvailable("ActiveDirectory")) {
            if (!this.adminTabDetails.isSlave()) {
                // On a non-slave server, only the combination "not Windows and not demo" shows the
                // Linux error dialog instead of the AD link. Tracing the cases: Windows gets the
                // link, a non-Windows demo also gets the link, and a non-Windows non-demo server
                // gets the error dialog.
                if (!this.adminTabDetails.isWindows() && !this.adminTabDetails.isDemo()) {
                    cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.ACTIVE_DIRECTORY, "java.PciReportUtil.Active_Directory", "java.adminTab.ActiveDirectoryKeyTerms", "", "/LinuxADError.ec?isFromViewSch=false,500,jsp.admin.admin.titleAD_not_supported_in_Linux", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACTIVE_DIRECTORY)));
                } else {
                    cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.ACTIVE_DIRECTORY, "java.PciReportUtil.Active_Directory", "java.adminTab.ActiveDirectoryKeyTerms",  ad_routerName, ad_actionName, "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACTIVE_DIRECTORY)));
                }
            } else {
                // Placeholder pattern used throughout: no router and no action, only
                // showSlaveMessage. The item stays visible and searchable on such servers, and its
                // access count is still read, but it opens a message instead of the setting.
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.ACTIVE_DIRECTORY, "java.PciReportUtil.Active_Directory", "java.adminTab.ActiveDirectoryKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACTIVE_DIRECTORY)));
            }
        }
        if (this.adminTabDetails.isRoleAvailable("AzureAD")) {
            if (!this.adminTabDetails.isSlave()) {
                // Azure AD is a subAdmin link to the AzureAD page on the primary and a placeholder
                // on a slave; unlike Active Directory, it has no platform check.
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.AZURE_AD, "java.PciReportUtil.Azure_AD", "java.adminTab.AzureKeyTerms", "subAdmin", "AzureAD", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.AZURE_AD)));
            } else {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.AZURE_AD, "java.PciReportUtil.Azure_AD", "java.adminTab.AzureKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.AZURE_AD)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("LDAPServer")) {
            if (!this.adminTabDetails.isSlave()) {
                // LDAP and SAML use a dedicated router name with no action, so createItem writes
                // hasparams false and no action_name.
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.LDAP_SERVER, "java.PciReportUtil.LDAP", "java.adminTab.LDAPKeyTerms", "LdapHomeView", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.LDAP_SERVER)));
            } else {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.LDAP_SERVER, "java.PciReportUtil.LDAP", "java.adminTab.LDAPKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.LDAP_SERVER)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("SAMLSingleSignOn")) {
            if (!this.adminTabDetails.isSlave()) {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.SAML_SSO, "java.PciReportUtil.SAML_SSO", "java.adminTab.SAMLSSOKeyTerms", "saml-sso-landing", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SAML_SSO)));
            } else {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.SAML_SSO, "java.PciReportUtil.SAML_SSO", "java.adminTab.SAMLSSOKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SAML_SSO)));
            }
        }
        if (this.adminTabDetails.isRoleAvailable("RadiusServer")) {
            if (!this.adminTabDetails.isSlave()) {
                // RADIUS and smart card follow the subAdmin link form, with the page name in
                // actionURL, so both get hasparams true.
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.RADIUS_SERVER, "java.PciReportUtil.Radius", "java.adminTab.RadiusKeyTerms", "subAdmin", "RadiusSettingsView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.RADIUS_SERVER)));
            } else {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.RADIUS_SERVER, "java.PciReportUtil.Radius", "java.adminTab.RadiusKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.RADIUS_SERVER)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("SmartCard")) {
            if (!this.adminTabDetails.isSlave()) {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.SMART_CARD, "pmp.vct.Smart_Card_Authentication", "java.adminTab.smartCardKeyTerms", "subAdmin", "SmartCardAuth", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SMART_CARD)));
            } else {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.SMART_CARD, "pmp.vct.Smart_Card_Authentication", "java.adminTab.smartCardKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SMART_CARD)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("TwoFactor")) {
            if (!this.adminTabDetails.isSlave()) {
                // The two-factor item uses the mode-dependent title, router, action and function
                // chosen at the top of the method. Only the slave placeholder is the same in both
                // modes.
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.TWO_FACTOR_AUTH, tfa_title, "java.adminTab.TwoFactorKeyTerms", tfa_routerName, tfa_actionParam, tfa_jsFunction, this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.TWO_FACTOR_AUTH)));
            } else {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.TWO_FACTOR_AUTH, tfa_title, "java.adminTab.TwoFactorKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.TWO_FACTOR_AUTH)));
            }
        }

        // Domain management is offered only in cloud mode and has no slave variant, so it stays a
        // working link regardless of isSlave().
        if (this.adminTabDetails.isCloud() && this.adminTabDetails.isRoleAvailable("Domain_Add")) {
            cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.DOMAIN_ADD, "java.admin.Pam360Cloud.cloud_directories.domain_management", "java.admin.Pam360Cloud.cloud_directories.domain_management", "subAdminHtmlView", "DomainMainView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DOMAIN_ADD)));
        }

        // Needs both isSuperAdmin() and the User role. The non-slave item is a dialog through
        // centreDialog rather than showAdminDialog.
        if (this.adminTabDetails.isSuperAdmin() && this.adminTabDetails.isRoleAvailable("User")) {
            if (!this.adminTabDetails.isSlave()) {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.CHANGE_ACCESS_SCOPE, "jsp.admin.admin.ChangeAccessScope", "java.adminTab.authentication.super_administrator", "", "/ChangeAccessScope.ec,500,js.admin.admin.ChangeAccessScope", "centreDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CHANGE_ACCESS_SCOPE)));
            } else {
                cloudDirectoriesItems.put(createItem(AdminTabDetails.AdminActionList.CHANGE_ACCESS_SCOPE, "jsp.admin.admin.ChangeAccessScope", "java.adminTab.authentication.super_administrator", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CHANGE_ACCESS_SCOPE)));
            }
        }

        // The title key differs between cloud and on-premise, but the container id is always the
        // Authentication enum name, so saved orders work in both modes.
        return createContainer(title, "setting-list-icon icon-user-account-approve", cloudDirectoriesItems, AdminTabDetails.ContainersList.Authentication.name());
    }

    /**
     * Resource section: network discovery, resource types, connection properties, and extra fields
     * for resources and accounts. Discovery and resource types have no slave branch, so they are
     * identical on every server, while the other three switch to placeholders on a slave.
     */
    public JSONObject getResourceConfigDetails() {
        JSONArray resourceConfigItems = new JSONArray();
        // Discovery needs both the role and isPAM(); if either is false, no item is added at all,
        // not even a placeholder.
        if (this.adminTabDetails.isRoleAvailable("Discovery") && this.adminTabDetails.isPAM()) {
            resourceConfigItems.put(createItem(AdminTabDetails.AdminActionList.DISCOVER_NETWORK_DEVICES, "jsp.resources.ResourceView.Discover_Network_Devices", "java.adminTab.Resource_Management.Discover_Resources_keyterms", "subAdminHtmlView", "OnboardingResource", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DISCOVER_NETWORK_DEVICES)));
        }

        if (this.adminTabDetails.isRoleAvailable("ResourceType")) {
            resourceConfigItems.put(createItem(AdminTabDetails.AdminActionList.RESOURCE_TYPES, ".index.Resource_Types", "java.adminTab.resourceTypeKeyTerms", "subAdmin", "ResourceTypeView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.RESOURCE_TYPES)));
        }

        // JDBC properties use the HTML view router on the primary; on a slave the same entry
        // becomes a showSlaveMessage placeholder.
        if (this.adminTabDetails.isRoleAvailable("Manage_JDBC_Properties")) {
            if (!this.adminTabDetails.isSlave()) {
                resourceConfigItems.put(createItem(AdminTabDetails.AdminActionList.JDBC_PROPERTIES, "jsp.adminTab.JDBC_properties", "jsp.adminTab_searchTerm_allowed_connection_properties", "subAdminHtmlView", "JDBCProperties", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.JDBC_PROPERTIES)));
            } else {
                resourceConfigItems.put(createItem(AdminTabDetails.AdminActionList.JDBC_PROPERTIES, "jsp.adminTab.JDBC_properties", "jsp.adminTab_searchTerm_allowed_connection_properties", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.JDBC_PROPERTIES)));
            }
        }

        // The resource and account extra-field items are separate blocks, so a user with only one
        // of the two customize roles sees only that one.
        if (this.adminTabDetails.isRoleAvailable("Resource_Customize")) {
            if (!this.adminTabDetails.isSlave()) {
                resourceConfigItems.put(createItem(AdminTabDetails.AdminActionList.RESOURCE_CUSTOMIZE, "jsp.admin.admin.Resource_brAdditional_Fields", "java.adminTab.resourceAddFieldsKeyTerms", "subAdmin", "CustomizeResource", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.RESOURCE_CUSTOMIZE)));
            } else {
                resourceConfigItems.put(createItem(AdminTabDetails.AdminActionList.RESOURCE_CUSTOMIZE, "jsp.admin.admin.Resource_brAdditional_Fields", "java.adminTab.resourceAddFieldsKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.RESOURCE_CUSTOMIZE)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("UserAccount_Customize")) {
            if (!this.adminTabDetails.isSlave()) {
                resourceConfigItems.put(createItem(AdminTabDetails.AdminActionList.ACCOUNT_CUSTOMIZE, "jsp.admin.admin.Account_brAdditional_Fields", "java.adminTab.AccAddFieldsKeyTerms", "subAdmin", "CustomizeAccount", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACCOUNT_CUSTOMIZE)));
            } else {
                resourceConfigItems.put(createItem(AdminTabDetails.AdminActionList.ACCOUNT_CUSTOMIZE, "jsp.admin.admin.Account_brAdditional_Fields", "java.adminTab.AccAddFieldsKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACCOUNT_CUSTOMIZE)));
            }
        }

        return createContainer("java.admin_tab.resource_management", "setting-list-icon icon-res-general", resourceConfigItems, AdminTabDetails.ContainersList.Resource.name());
    }

    /**
     * Password section. Password policies depend only on the role. The listener, reset handler and
     * command sets appear only when isAMP() is false, so under isAMP() the section holds at most
     * the policy item.
     */
    public JSONObject getPasswordManagementDetails() {
        JSONArray passwordManagementDetails = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable("PasswordPolicy")) {
            passwordManagementDetails.put(createItem(AdminTabDetails.AdminActionList.PASSWORD_POLICIES, "jsp.admin.admin.PasswordbrPolicies","java.adminTab.passwdPoliciesKeyTerm", "subAdminHtmlView", "PasswordPolicy", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PASSWORD_POLICIES)));
        }
        if (!this.adminTabDetails.isAMP()) {
            // The reset listener uses the subAdmin router while the reset handler uses the HTML
            // view router; both collapse to the same placeholder form on a slave.
            if (this.adminTabDetails.isRoleAvailable("PasswordResetListener")) {
                if (!this.adminTabDetails.isSlave()) {
                    passwordManagementDetails.put(createItem(AdminTabDetails.AdminActionList.PASSWORD_RESET_LISTENER, "jsp.admin.admin.Password_Reset_Listener", "java.adminTab.passwdResetListener", "subAdmin", "ListenerDetailsView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PASSWORD_RESET_LISTENER)));
                } else {
                    passwordManagementDetails.put(createItem(AdminTabDetails.AdminActionList.PASSWORD_RESET_LISTENER, "jsp.admin.admin.Password_Reset_Listener", "java.adminTab.passwdResetListener", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PASSWORD_RESET_LISTENER)));
                }
            }

            if (this.adminTabDetails.isRoleAvailable("PasswordResetPlugin")) {
                if (!this.adminTabDetails.isSlave()) {
                    passwordManagementDetails.put(createItem(AdminTabDetails.AdminActionList.PASSWORD_RESET_HANDLER, "jsp.admin.admin.Password_Reset_Handler", "java.adminTab.passwordResetHandlerKeyTerms", "subAdminHtmlView", "ResetHandlerDetailsView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PASSWORD_RESET_HANDLER)));
                } else {
                    passwordManagementDetails.put(createItem(AdminTabDetails.AdminActionList.PASSWORD_RESET_HANDLER, "jsp.admin.admin.Password_Reset_Handler", "java.adminTab.passwordResetHandlerKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PASSWORD_RESET_HANDLER)));
                }
            }

            // Command sets have no slave branch and stay a working link on every server.
            if (this.adminTabDetails.isRoleAvailable("ViewCommand")) {
                passwordManagementDetails.put(createItem(AdminTabDetails.AdminActionList.COMMAND_SETS, ".index.Command_sets", "java.adminTab.CommandSetKeyTerms", "subAdminHtmlView", "CommandSetFullView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.COMMAND_SETS)));
            }
        }

        return createContainer("java.admin_tab.password_management", "setting-list-icon icon-password-management", passwordManagementDetails, AdminTabDetails.ContainersList.Password.name());
    }

    /**
     * Agents section. The whole section needs both agent roles. With them, the manage item is
     * always added, and the download items depend on the server type.
     */
    public JSONObject getAgentDetails() {
        JSONArray agentItems = new JSONArray();
        // The second argument is the operator string passed through to isRoleAvailable; this
        // section passes "&&", other sections pass "||" and then test each role again inside.
        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("PasswordReset_Remote", "PasswordAgent"), "&&")) {
            agentItems.put(createItem(AdminTabDetails.AdminActionList.MANAGE_AGENTS, "java.admin.ManageAgents", "java.admin.ManageAgents", "subAdminHtmlView", "ManageAgents", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MANAGE_AGENTS)));
            // Both isSlave() and isMSSQLSlave() must be false for the four download dialogs. On
            // either kind of secondary, three placeholders are added and the Mac item is not
            // listed at all.
            if (!this.adminTabDetails.isSlave() && !this.adminTabDetails.isMSSQLSlave()) {
                agentItems.put(createItem(AdminTabDetails.AdminActionList.WINDOWS_AGENT, "jsp.admin.admin.Windows_Agent", "java.adminTab.windowAgentKeyTerms", "", "/agentKeySetting.ec?OS=Windows&BIT=Csharp,800,js.agent.csharp_Windows_Agent", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.WINDOWS_AGENT)));
                agentItems.put(createItem(AdminTabDetails.AdminActionList.WINDOWS_DOMAIN_AGENT, "jsp.admin.admin.WindowsDomain_BRAgent", "java.adminTab.WindowsdomainagentKeyTerms", "", "/agentKeySetting.ec?OS=WindowsDomain&BIT=Csharp,800,js.agent.csharp_Windows_Domain_Agent", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.WINDOWS_DOMAIN_AGENT)));
                agentItems.put(createItem(AdminTabDetails.AdminActionList.LINUX_AGENT, "jsp.admin.admin.Linux_Agent", "java.adminTab.linuxAgentKeyTerms", "", "/agentKeySetting.ec?OS=Linux&BIT=Go,800,js.agent.go_Linux_Agent", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.LINUX_AGENT)));
                agentItems.put(createItem(AdminTabDetails.AdminActionList.MAC_AGENT, "jsp.admin.admin.Mac_Agent", "java.adminTab.MacAgentKeyTerms", "", "/agentKeySetting.ec?OS=Mac&BIT=SWIFT,800,js.agent.Mac_Agent", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MAC_AGENT)));
            } else {
                agentItems.put(createItem(AdminTabDetails.AdminActionList.WINDOWS_AGENT, "jsp.admin.admin.Windows_Agent", "java.adminTab.windowAgentKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.WINDOWS_AGENT)));
                agentItems.put(createItem(AdminTabDetails.AdminActionList.WINDOWS_DOMAIN_AGENT, "jsp.admin.admin.WindowsDomain_BRAgent", "java.adminTab.WindowsdomainagentKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.WINDOWS_DOMAIN_AGENT)));
                agentItems.put(createItem(AdminTabDetails.AdminActionList.LINUX_AGENT, "jsp.admin.admin.Linux_Agent", "java.adminTab.linuxAgentKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.LINUX_AGENT)));
            }
        }

        return createContainer("jsp.admin.admin.Agents", "setting-list-icon icon-admin-agents", agentItems, AdminTabDetails.ContainersList.Agent.name());
    }

    /**
     * Privileged session section. Nothing is added unless isPAM() is true. Inside it, the session
     * gateway and remote app items depend on isROServer(), while recording and auto logon depend
     * on isSlave(), so the two server flags can disable different items.
     */
    public JSONObject getPrivilegedSessionDetails() {
        JSONArray privilegedSessionItems = new JSONArray();
        if (this.adminTabDetails.isPAM()) {
            // The gateway item needs isMSPOrgInThread() together with the PMPSettings role.
            if (this.adminTabDetails.isMSPOrgInThread() && this.adminTabDetails.isRoleAvailable("PMPSettings")) {
                if (!this.adminTabDetails.isROServer()) {
                    privilegedSessionItems.put(createItem(AdminTabDetails.AdminActionList.SESSION_GATEWAY_SERVER, "java.admin_tab.privileged_session.session_gateway_server", "java.adminTab.GateWayTerms", "", "/GatewaySettingView.ec,600,jsp.admin.admin.Gateway_Settings", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SESSION_GATEWAY_SERVER)));
                } else {
                    privilegedSessionItems.put(createItem(AdminTabDetails.AdminActionList.SESSION_GATEWAY_SERVER, "java.admin_tab.privileged_session.session_gateway_server", "java.adminTab.GateWayTerms", "", "", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SESSION_GATEWAY_SERVER)));
                }
            }

            if (this.adminTabDetails.isRoleAvailable("RemoteSessionRecording_Configure_Global")) {
                if (!this.adminTabDetails.isSlave()) {
                    privilegedSessionItems.put(createItem(AdminTabDetails.AdminActionList.SESSION_RECORDING, "jsp.admin.admin.Session_Recording", "java.adminTab.sessionRecKeyTerms", "", "/ConfigureSessionRecording_Global.ec?isFromJsp=true&isGlobal=true,875,jsp.admin.admin.Configure_Session_Recording", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SESSION_RECORDING)));
                } else {
                    privilegedSessionItems.put(createItem(AdminTabDetails.AdminActionList.SESSION_RECORDING, "jsp.admin.admin.Session_Recording", "java.adminTab.sessionRecKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SESSION_RECORDING)));
                }
            }

            // Remote app needs isRAMLicensed() as well as the ManageRemoteApp role. A read-only
            // server gets the placeholder.
            if (this.adminTabDetails.isRAMLicensed() && this.adminTabDetails.isRoleAvailable("ManageRemoteApp")) {
                if (!this.adminTabDetails.isROServer()) {
                    privilegedSessionItems.put(createItem(AdminTabDetails.AdminActionList.REMOTE_APP, "jsp.admin.admin.remoteApp", "java.adminTab.RemoteAppTerms", "subAdminHtmlView", "remoteAppView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.REMOTE_APP)));
                } else {
                    privilegedSessionItems.put(createItem(AdminTabDetails.AdminActionList.REMOTE_APP, "jsp.admin.admin.remoteApp", "java.adminTab.RemoteAppTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.REMOTE_APP)));
                }
            }

            if (this.adminTabDetails.isRoleAvailable("AutoLogonHelper")) {
                if (!this.adminTabDetails.isSlave()) {
                    // Reads the isPAM field directly instead of calling isPAM(). When it is true,
                    // the item opens the AppConnection HTML view; otherwise it opens the subAdmin
                    // AutoLogonHelperView page.
                    if (this.adminTabDetails.isPAM) {
                        privilegedSessionItems.put(createItem(AdminTabDetails.AdminActionList.AUTO_LOGON_HELPER, "jsp.admin.admin.Auto_LogonBR_Helper", "java.adminTab.autologonHelperKeyTerms", "subAdminHtmlView", "AppConnection", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.AUTO_LOGON_HELPER)));
                    } else {
                        privilegedSessionItems.put(createItem(AdminTabDetails.AdminActionList.AUTO_LOGON_HELPER, "jsp.admin.admin.Auto_LogonBR_Helper", "java.adminTab.autologonHelperKeyTerms", "subAdmin", "AutoLogonHelperView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.AUTO_LOGON_HELPER)));
                    }
                } else {
                    privilegedSessionItems.put(createItem(AdminTabDetails.AdminActionList.AUTO_LOGON_HELPER, "jsp.admin.admin.Auto_LogonBR_Helper", "java.adminTab.autologonHelperKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.AUTO_LOGON_HELPER)));
                }
            }
        }
        return createContainer("java.admin_tab.privileged_session", "setting-list-icon icon-admin-connection", privilegedSessionItems, AdminTabDetails.ContainersList.Session.name());
    }

    /**
     * Privilege elevation section. The outer "||" check skips all work unless at least one of the
     * three roles is held, and each inner block then checks its own role. Command modification has
     * no slave branch.
     */
    public JSONObject getPrivilegeElevationDetails() {
        JSONArray privilegeElevationItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("CommandsListManage", "ManageApplicationList", "ACP_Integration"), "||")) {
            if (this.adminTabDetails.isRoleAvailable("CommandsListManage")) {
                privilegeElevationItems.put(createItem(AdminTabDetails.AdminActionList.COMMAND_MODIFICATION, "java.admin.admin.command_modification", "admin.connection.search.command_control_terms", "commandsControl", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.COMMAND_MODIFICATION)));
            }

            if (this.adminTabDetails.isRoleAvailable("ManageApplicationList")) {
                if (!this.adminTabDetails.isSlave()) {
                    privilegeElevationItems.put(createItem(AdminTabDetails.AdminActionList.MANAGE_APPLICATION_LIST, "java.admin.manageApplicationList", "java.admintab.Privilege_Elevation.Allowed_Apps_Scripts_keyterms", "subAdminHtmlView", "ManageApplicationListDetailsView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MANAGE_APPLICATION_LIST)));
                } else {
                    privilegeElevationItems.put(createItem(AdminTabDetails.AdminActionList.MANAGE_APPLICATION_LIST, "java.admin.manageApplicationList", "java.admintab.Privilege_Elevation.Allowed_Apps_Scripts_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MANAGE_APPLICATION_LIST)));
                }
            }

            // The clause "!isMSP() || isMSP() && isMSPOrgInThread()" reduces to "not MSP, or an
            // organization is set in the thread". The same scope test recurs in later sections.
            if (this.adminTabDetails.isRoleAvailable("ACP_Integration") && (!this.adminTabDetails.isMSP() || this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread())) {
                if (!this.adminTabDetails.isSlave()) {
                    privilegeElevationItems.put(createItem(AdminTabDetails.AdminActionList.ACP_INTEGRATION, "java.admin.acp", "java.admintab.Privilege_Elevation.Application_Control_keyterms", "ACPQuickView", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACP_INTEGRATION)));
                } else {
                    privilegeElevationItems.put(createItem(AdminTabDetails.AdminActionList.ACP_INTEGRATION, "java.admin.acp", "java.admintab.Privilege_Elevation.Application_Control_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACP_INTEGRATION)));
                }
            }
        }

        return createContainer("java.role.privilege_elevation", "setting-list-icon icon-privilege-elevation", privilegeElevationItems, AdminTabDetails.ContainersList.Elevation.name());
    }

    /**
     * SSL configuration section. No slave checks are made here. Dialog items open with
     * openmodalInJsp and a page name as the action, and IIS binding is a direct link.
     * SSLCertificate is checked in three separate blocks, which sets the display order: history,
     * sharing permission, rejected certificates, fingerprint settings, sync status, IIS binding.
     */
    public JSONObject getSSLConfiguration() {
        JSONArray sslConfigurationItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable("SSLCertificate")) {
            sslConfigurationItems.put(createItem(AdminTabDetails.AdminActionList.SSL_CERTIFICATE_HISTORY, "pki.ssl.certificate.history", "java.admintab.SSL_Configuration.Certificate_Sharing_keyterms", "", "KMPGlobalSSLMgmtSettings", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SSL_CERTIFICATE_HISTORY)));
        }

        // Sharing permission needs all three roles, and fingerprint settings need both of theirs,
        // passed with "&&".
        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("SSHKey_Manage", "Settings", "SSLSharePermission"), "&&")) {
            sslConfigurationItems.put(createItem(AdminTabDetails.AdminActionList.CERTIFICATE_SHARING_PERMISSION, "jsp.adminpage.certificate_sharing_permission.title", "jsp.adminpage.certificate_sharing_permission.SSHSSLKeyTems", "", "CertificateSharePermission", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CERTIFICATE_SHARING_PERMISSION)));
        }

        if (this.adminTabDetails.isRoleAvailable("SSLCertificate")) {
            sslConfigurationItems.put(createItem(AdminTabDetails.AdminActionList.REJECT_CERTIFICATES, "operationtype.audit.title.rejectCerts", "java.admintab.SSL_Configuration.Exculude_Certificate_keyTerms", "", "KMPSSLRejectedResources", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.REJECT_CERTIFICATES)));
        }

        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("SSHKey_Manage", "Global_SSLMgmtSettings"), "&&")) {
            sslConfigurationItems.put(createItem(AdminTabDetails.AdminActionList.SSL_FINGERPRINT_SETTINGS, "jsp.js.fingerprint.settings", "java.admintab.SSL_Configuration.SSL_FingerPrint_keyTerms", "", "KMPSslFingerprint", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SSL_FINGERPRINT_SETTINGS)));
        }

        if (this.adminTabDetails.isRoleAvailable("SSLCertificate")) {
            sslConfigurationItems.put(createItem(AdminTabDetails.AdminActionList.CERTIFICATE_SYNC_STATUS, "pki.ssl.certificate.syncstatus", "java.admintab.SSL_Configuration.Certificate_Sync_Status_keyTerms", "", "KMPAutoSyncCheckSettings", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CERTIFICATE_SYNC_STATUS)));
            sslConfigurationItems.put(createItem(AdminTabDetails.AdminActionList.IIS_BINDING, "pki.audit.operationType.iisBinding", "java.admintab.SSL_Configuration.IIS_Binding_keyTerms", "IISBinding", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.IIS_BINDING)));
        }

        return createContainer("java.admin_tab.ssl_configuration", "setting-list-icon icon-certificate-group", sslConfigurationItems, AdminTabDetails.ContainersList.SSLConfig.name());
    }

    /**
     * PKI section. PGP keys and the schedule link each need every listed role. Vulnerability
     * settings need only SSLCertificate, and CA renewal needs both certificate roles.
     */
    public JSONObject getPkiManagementDetails() {
        JSONArray pkiManagementItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("SSHKey_Manage", "Settings", "PGP"), "&&")) {
            pkiManagementItems.put(createItem(AdminTabDetails.AdminActionList.PGP_KEYS, "jsp.UsersInAdminTab.sshSslContainer.pgpkeys", "java.admintab.PKI_Management.PGP_keys_keyterms", "PGPKeys", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PGP_KEYS)));
        }

        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("View_schedule", "SSHKey_Manage"), "&&")) {
            pkiManagementItems.put(createItem(AdminTabDetails.AdminActionList.SSH_SSL_SCHEDULE, "jsp.UsersInAdminTab.sshSslContainer.sshSslSchedule", "java.adminTab.SSHSSLKeyTems.Schedule", "Schedule", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SSH_SSL_SCHEDULE)));
        }

        if (this.adminTabDetails.isRoleAvailable("SSLCertificate")) {
            pkiManagementItems.put(createItem(AdminTabDetails.AdminActionList.SSL_VULNERABILITY, "jsp.UsersInAdminTab.sshSslContainer.SSLVulnerability", "java.adminTab.SSHSSLKeyTems.SSLVulnerability", "", "KMPVulnerabilitiesSettings", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SSL_VULNERABILITY)));
        }

        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("SSLCertificate", "MSCAAutoRenewal"), "&&")) {
            pkiManagementItems.put(createItem(AdminTabDetails.AdminActionList.CA_RENEWAL, "pki.jsp.settings.admin.CaRenewal", "java.admintab.PKI_Management.Certificate_Renewal_keyTerms", "", "KMPMSCAAutoRenewalSettings", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CA_RENEWAL)));
        }

        // Policy configuration also needs isSSHLicensed(), so it can be missing when the other PKI
        // items are shown.
        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("SSHKey_Manage", "Settings"), "&&") && this.adminTabDetails.isSSHLicensed()) {
            pkiManagementItems.put(createItem(AdminTabDetails.AdminActionList.POLICY_CONFIGURATION, "jsp.UsersInAdminTab.sshSslContainer.PolicyConfiguration", "java.adminTab.SSHSSLKeyTems.PolicyConfiguration", "", "PolicyConfig", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.POLICY_CONFIGURATION)));
        }

        // With both management roles, the notification item is always added; the additional-fields
        // item further needs CustomColumn and becomes a placeholder on a slave.
        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("SSHKey_Manage", "Settings"), "&&")) {
            if (this.adminTabDetails.isRoleAvailable("CustomColumn")) {
                if (!this.adminTabDetails.isSlave()) {
                    pkiManagementItems.put(createItem(AdminTabDetails.AdminActionList.PKI_ADDITIONAL_FIELDS, "pki.jsp.settings.additionalFields", "pki.jsp.settings.additionalFields", "CustomColumn", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PKI_ADDITIONAL_FIELDS)));
                } else {
                    pkiManagementItems.put(createItem(AdminTabDetails.AdminActionList.PKI_ADDITIONAL_FIELDS, "pki.jsp.settings.additionalFields", "java.admintab.PKI_Management.Additional_Fields_keyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PKI_ADDITIONAL_FIELDS)));
                }
            }

            pkiManagementItems.put(createItem(AdminTabDetails.AdminActionList.PKI_NOTIFICATION, "pmp.adminTab.NotificationSetting", "java.adminTab.SSHSSLKeyTems.Notification", "", "KMPNotification", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PKI_NOTIFICATION)));
        }

        return createContainer("java.admin_tab.pki_management", "setting-list-icon icon-key", pkiManagementItems, AdminTabDetails.ContainersList.PKI.name());
    }

    /**
     * SSL integration section: three items, each needing every role in its list. None of them
     * checks the server type.
     */
    public JSONObject getSSLIntegration() {
        JSONArray sslIntegrationItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("SDPIntegrationSettings", "SSLCertificate"), "&&")) {
            sslIntegrationItems.put(createItem(AdminTabDetails.AdminActionList.CMDB_INTEGRATION, "jsp.UsersInAdminTab.sshSslContainer.CMDB_int", "java.admintab.SSL_Integrations.CMDB_Integration_keyterms", "", "KMPSDPSettings", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CMDB_INTEGRATION)));
        }

        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("Settings_ACME_Manage", "SSLCertificate"), "&&")) {
            sslIntegrationItems.put(createItem(AdminTabDetails.AdminActionList.ACME_PROVIDERS, "js.title.acme.ServerName", "java.admintab.SSL_Integrations.ACME_Providers_keyterms", "ACMEServersList", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACME_PROVIDERS)));
        }

        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("SSHKey_Manage", "Settings", "Ticketing"), "&&")) {
            sslIntegrationItems.put(createItem(AdminTabDetails.AdminActionList.TICKETING_INTEGRATION, "jsp.UsersInAdminTab.sshSslContainer.tickets_int", "jsp.UsersInAdminTab.sshSslContainer.tickets_int", "", "KMPPMPTicketing", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.TICKETING_INTEGRATION)));
        }

        return createContainer("java.admin_tab.ssl_integration", "setting-list-icon icon-setting-two", sslIntegrationItems, AdminTabDetails.ContainersList.SSLIntegration.name());
    }

    /**
     * SSL tools section. One role adds both the CSR tool link, routed as "Tool.CSR", and the
     * domain expiry dialog; without it, the container is dropped.
     */
    public JSONObject getSSLTools() {
        JSONArray sslToolsItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable("SSLCertificate")) {
            sslToolsItems.put(createItem(AdminTabDetails.AdminActionList.CERTIFICATE_TOOLS, "js.tool.title", "java.admintab.SSL_Tools.Certificate_Tools_keyterms", "Tool.CSR", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CERTIFICATE_TOOLS)));
            sslToolsItems.put(createItem(AdminTabDetails.AdminActionList.DOMAIN_EXPIRY_DATA, "jsp.UsersInAdminTab.sshSslContainer.domainexpiryData", "jsp.UsersInAdminTab.sshSslContainer.domainexpiryData", "", "KMPDomainExpiryData", "openmodalInJsp", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DOMAIN_EXPIRY_DATA)));
        }

        return createContainer("java.admin_tab.ssl_tools", "setting-list-icon icon-ssl-ssh", sslToolsItems, AdminTabDetails.ContainersList.SSLTool.name());
    }

    /**
     * Zero trust section, gated by isPAM() and either role. Each role adds a pair of items. The
     * tests read "isSlave() then placeholders", the reverse of the other sections, but give the
     * same result: placeholders on a slave, HTML view links otherwise.
     */
    public JSONObject getZeroTrustDetails() {
        JSONArray zeroTrustItems = new JSONArray();
        if (this.adminTabDetails.isPAM() && this.adminTabDetails.isRoleAvailable(Arrays.asList("Zero_Trust", "AccessPolicy"), "||")) {
            if (this.adminTabDetails.isRoleAvailable("Zero_Trust")) {
                if (this.adminTabDetails.isSlave()) {
                    zeroTrustItems.put(createItem(AdminTabDetails.AdminActionList.ZERO_TRUST_CONFIGURATION, "java.adminTab.Configuration", "java.admintab.Zero_Trust.Configuration_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ZERO_TRUST_CONFIGURATION)));
                    zeroTrustItems.put(createItem(AdminTabDetails.AdminActionList.TRUST_SCORE, "java.adminTab.Trust_Score", "java.admintab.Zero_Trust.Trust_Score_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.TRUST_SCORE)));
                } else {
                    zeroTrustItems.put(createItem(AdminTabDetails.AdminActionList.ZERO_TRUST_CONFIGURATION, "java.adminTab.Configuration", "java.admintab.Zero_Trust.Configuration_keyterms", "subAdminHtmlView", "ZTConfiguration", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ZERO_TRUST_CONFIGURATION)));
                    zeroTrustItems.put(createItem(AdminTabDetails.AdminActionList.TRUST_SCORE, "java.adminTab.Trust_Score", "java.admintab.Zero_Trust.Trust_Score_keyterms", "subAdminHtmlView", "TrustScore", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.TRUST_SCORE)));
                }
            }

            if (this.adminTabDetails.isRoleAvailable("AccessPolicy")) {
                if (this.adminTabDetails.isSlave()) {
                    zeroTrustItems.put(createItem(AdminTabDetails.AdminActionList.ACCESS_POLICY, "java.adminTab.AccessPolicy", "java.adminTab.AccessPolicyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACCESS_POLICY)));
                    zeroTrustItems.put(createItem(AdminTabDetails.AdminActionList.ACCESS_POLICY_CONFLICT_RESOLVER, "java.adminTab.AccessPolicyConflictResolver", "java.admintab.Zero_Trust.Conflict_Resolver_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACCESS_POLICY_CONFLICT_RESOLVER)));
                } else {
                    zeroTrustItems.put(createItem(AdminTabDetails.AdminActionList.ACCESS_POLICY, "java.adminTab.AccessPolicy", "java.adminTab.AccessPolicyTerms", "subAdminHtmlView", "AccessPolicy", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACCESS_POLICY)));
                    zeroTrustItems.put(createItem(AdminTabDetails.AdminActionList.ACCESS_POLICY_CONFLICT_RESOLVER, "java.adminTab.AccessPolicyConflictResolver", "java.admintab.Zero_Trust.Conflict_Resolver_keyterms", "subAdminHtmlView", "AccessPolicyConflict", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ACCESS_POLICY_CONFLICT_RESOLVER)));
                }
            }
        }

        return createContainer("java.adminTab.ZeroTrust", "setting-list-icon icon-zero-trust", zeroTrustItems, AdminTabDetails.ContainersList.ZeroTrust.name());
    }

    /**
     * DevSecOps section. The outer check also accepts RPA_Integration, which adds no item here. A
     * user holding only that role therefore gets an empty, Failed container that getAdminTabData
     * drops.
     */
    public JSONObject geDevSecOpsDetails() {
        JSONArray devSecOpsItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("CICD_Integration", "RPA_Integration", "Container_Platforms"), "||")) {
            if (this.adminTabDetails.isRoleAvailable("CICD_Integration")) {
                if (!this.adminTabDetails.isSlave()) {
                    devSecOpsItems.put(createItem(AdminTabDetails.AdminActionList.EXTERNAL_INTEGRATIONS, "jsp.admin.External_Integrations", "jsp.admin.External_Integrations.KeyTerms", "subAdminHtmlView", "ExternalIntegrations", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.EXTERNAL_INTEGRATIONS)));
                } else {
                    devSecOpsItems.put(createItem(AdminTabDetails.AdminActionList.EXTERNAL_INTEGRATIONS, "jsp.admin.External_Integrations", "jsp.admin.External_Integrations.KeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.EXTERNAL_INTEGRATIONS)));
                }
            }

            // Container platforms need the role, isPAM() and the organization-scope test; external
            // integrations need only CICD_Integration.
            if (this.adminTabDetails.isRoleAvailable("Container_Platforms") && this.adminTabDetails.isPAM() && (!this.adminTabDetails.isMSP() || this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread())) {
                if (!this.adminTabDetails.isSlave()) {
                    devSecOpsItems.put(createItem(AdminTabDetails.AdminActionList.CONTAINER_PLATFORMS, "java.admin.Integrations.Container_Platforms", "java.admin.Integrations.Container_Platforms.Keyterms", "ContainerPlatforms", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CONTAINER_PLATFORMS)));
                } else {
                    devSecOpsItems.put(createItem(AdminTabDetails.AdminActionList.CONTAINER_PLATFORMS, "java.admin.Integrations.Container_Platforms", "java.admin.Integrations.Container_Platforms.Keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CONTAINER_PLATFORMS)));
                }
            }
        }
        return createContainer("java.adminTab.DevSecOps", " setting-list-icon icon-devsecops",  devSecOpsItems, AdminTabDetails.ContainersList.DevSecOps.name());
    }

    /**
     * Developer section. SDK client management and the API page are independent blocks, each with
     * the usual slave placeholder.
     */
    public JSONObject getDeveloperSpaceDetails() {
        JSONArray developerSpaceItems = new JSONArray();

        if (this.adminTabDetails.isRoleAvailable("SDK_Client_Management")) {
            if (!this.adminTabDetails.isSlave()) {
                developerSpaceItems.put(createItem(AdminTabDetails.AdminActionList.SDK_MANAGEMENT, "java.role.language.category.SDK", "java.admintab.Developer_Space.SDK_Management_keyterms", "subAdminHtmlView", "ManageSDKClients", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SDK_MANAGEMENT)));
            } else {
                developerSpaceItems.put(createItem(AdminTabDetails.AdminActionList.SDK_MANAGEMENT, "java.role.language.category.SDK", "java.admintab.Developer_Space.SDK_Management_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SDK_MANAGEMENT)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("PasswordManagementAPI")) {
            if (!this.adminTabDetails.isSlave()) {
                developerSpaceItems.put(createItem(AdminTabDetails.AdminActionList.SSH_API, "java.admin_tab.developer_space.ssh_api", "java.adminTab.PasswdManagementKeyTerms", "subAdmin", "ApplicationAPI", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SSH_API)));
            } else {
                developerSpaceItems.put(createItem(AdminTabDetails.AdminActionList.SSH_API, "java.admin_tab.developer_space.ssh_api", "java.adminTab.PasswdManagementKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SSH_API)));
            }
        }

        return createContainer("java.admin_tab.developer_space", "setting-list-icon icon-developer-space",  developerSpaceItems, AdminTabDetails.ContainersList.DevSpace.name());
    }

    /**
     * Gateway section: landing servers, the application gateway, the HTTPS proxy and remote
     * connect proxy servers. These mostly check isROServer() rather than isSlave().
     */
    public JSONObject getGatewayDetails() {
        JSONArray gateWayServerItems = new JSONArray();

        if (this.adminTabDetails.isRoleAvailable("LandingServer")) {
            // With isPAM(), landing servers use the newer text key and become a placeholder on a
            // read-only server. Without it, a different text key is used and the link is offered
            // regardless of server type.
            if (this.adminTabDetails.isPAM()) {
                if (!this.adminTabDetails.isROServer()) {
                    gateWayServerItems.put(createItem(AdminTabDetails.AdminActionList.LANDING_SERVERS, "jsp.admin.landingserver.LandingServers.pam", "java.adminTab.LandingServerKeyTerms", "subAdmin", "LandingServer", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.LANDING_SERVERS)));

                } else {
                    gateWayServerItems.put(createItem(AdminTabDetails.AdminActionList.LANDING_SERVERS, "jsp.admin.landingserver.LandingServers.pam", "java.adminTab.LandingServerKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.LANDING_SERVERS)));
                }
            } else {
                gateWayServerItems.put(createItem(AdminTabDetails.AdminActionList.LANDING_SERVERS, "jsp.admin.admin.Landing_servers_for_SSH__Telnet", "java.adminTab.LandingServerKeyTerms", "subAdmin", "LandingServer", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.LANDING_SERVERS)));
            }
        }

        // The application gateway is listed here only off cloud; in cloud mode
        // getServerSettingsDetails adds the same action under Settings instead.
        if (!this.adminTabDetails.isCloud() && this.adminTabDetails.isPAM() && this.adminTabDetails.isRoleAvailable("ApplicationGateway")) {
            gateWayServerItems.put(createItem(AdminTabDetails.AdminActionList.APPLICATION_GATEWAY, "java.role.language.category.application_gateway", "jsp.admin_tab.application_gateway.search_key_terms", "AppGateway", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.APPLICATION_GATEWAY)));
        }

        // The HTTPS proxy placeholder calls showROSlaveMessage, unlike the showSlaveMessage used
        // by the other placeholders.
        if (this.adminTabDetails.isMSPOrgInThread() && this.adminTabDetails.isRoleAvailable("HttpsProxyServerSettings")) {
            if (!this.adminTabDetails.isROServer()) {
                gateWayServerItems.put(createItem(AdminTabDetails.AdminActionList.HTTPS_PROXY_SERVER, "jsp.admin.admin.httpsProxyServer", "java.adminTab.httpsProxyServer", "", "/HttpsProxyServer.ec,800,js.admin.admin.httpsProxyServer", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.HTTPS_PROXY_SERVER)));
            } else {
                gateWayServerItems.put(createItem(AdminTabDetails.AdminActionList.HTTPS_PROXY_SERVER, "jsp.admin.admin.httpsProxyServer", "java.adminTab.httpsProxyServer", "", "", "showROSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.HTTPS_PROXY_SERVER)));
            }
        }

        if (this.adminTabDetails.isPAM() && this.adminTabDetails.isRoleAvailable("ManageRemoteConnectProxyServer")) {
            // A demo server gets the same placeholder as a read-only server for the remote connect
            // proxy dialog.
            if (!this.adminTabDetails.isROServer() && !this.adminTabDetails.isDemo()) {
                gateWayServerItems.put(createItem(AdminTabDetails.AdminActionList.PROXY_SERVER_SETTING, "jsp.admin.remote_connect.proxy_servers", "java.admintab.PAM360_Gateways.SSH_Proxy_Remote_Connect_keyterms", "", "/RemoteConnectProxyServer.ec,600,js.admin.remote_connect.proxy_servers", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PROXY_SERVER_SETTING)));
            } else {
                gateWayServerItems.put(createItem(AdminTabDetails.AdminActionList.PROXY_SERVER_SETTING, "jsp.admin.remote_connect.proxy_servers", "java.admintab.PAM360_Gateways.SSH_Proxy_Remote_Connect_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PROXY_SERVER_SETTING)));
            }
        }
        return createContainer("java.admin_tab.gateways", "setting-list-icon icon-pam360-gateways",  gateWayServerItems, AdminTabDetails.ContainersList.GateWay.name());
    }

    /**
     * Business continuity section. Most blocks need isMSPOrgInThread() and one or more database
     * checks. Since each block is separate, a server for which both isPGSQL() and isMSSQL() are
     * true would get both high-availability entries.
     */
    public JSONObject getBusinessContinuityDetails() {
        JSONArray businessContinuityItems = new JSONArray();
        // Under isPGSQL(), high availability is an HTML view link, and the read-only server item
        // is offered too.
        if (this.adminTabDetails.isRoleAvailable("HighAvailability") && this.adminTabDetails.isMSPOrgInThread() && this.adminTabDetails.isPGSQL()) {
            businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.HIGH_AVAILABILITY, "jsp.admin.admin.High_Availability", "java.adminTab.HighAvailabilityKeyTerms", "subAdminHtmlView", "HighAvailability", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.HIGH_AVAILABILITY)));
        }

        // Under isMSSQL(), high availability uses the subAdmin HighAvailabilityMYSQL page; the
        // read-only server item is not offered.
        if (this.adminTabDetails.isRoleAvailable("HighAvailability") && this.adminTabDetails.isMSPOrgInThread() && this.adminTabDetails.isMSSQL()) {
            businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.HIGH_AVAILABILITY, "jsp.admin.admin.High_Availability", "java.adminTab.HighAvailabilityKeyTerms", "subAdmin", "HighAvailabilityMYSQL", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.HIGH_AVAILABILITY)));
        }

        if (this.adminTabDetails.isRoleAvailable("HighAvailability") && this.adminTabDetails.isMSPOrgInThread() && this.adminTabDetails.isPGSQL()) {
            if (!this.adminTabDetails.isSlave()) {
                businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.READ_ONLY_SERVER, "java.admin.admin.roserver", "java.adminTab.roserverKeyTerms", "subAdminHtmlView", "ROServer", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.READ_ONLY_SERVER)));
            } else {
                businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.READ_ONLY_SERVER, "java.admin.admin.roserver", "java.adminTab.roserverKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.READ_ONLY_SERVER)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("SingleDBMultiServer") && this.adminTabDetails.isMSPOrgInThread()) {
            businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.APP_SCALING, "jsp.admin.singledbmultiserver.name", "jsp.adminTab.SingleDBMultiServerKeyTerms", "subAdminHtmlView", "SingleDBMultiServer", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.APP_SCALING)));
        }

        // Failover is considered only on Windows with isMSSQL(), an organization set and
        // isMSSQLSlave() false. With the role, it is a link. Without the role, an error dialog
        // appears only when the edition does not support the feature. Without the role on a
        // supporting edition, nothing is added.
        if (this.adminTabDetails.isWindows() && this.adminTabDetails.isMSPOrgInThread() && !this.adminTabDetails.isMSSQLSlave() && this.adminTabDetails.isMSSQL()) {
            if (this.adminTabDetails.isRoleAvailable("FailoverService")) {
                businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.FAILOVER_SERVICE, "jsp.admin.admin.Failover_Service", "java.adminTab.FOSKeyTerms", "subAdmin", "FailoverService", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.FAILOVER_SERVICE)));
            } else if (!Roles.FeatureRole.get("FailoverService").isEditionSupported()) {
                if (!this.adminTabDetails.isMSSQLSlave()) {
                    businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.FAILOVER_SERVICE, "jsp.admin.admin.Failover_Service", "java.adminTab.FOSKeyTerms", "", "/FailoverServiceError.ec,500,jsp.admin.admin.Failover_Service", "centreMiniDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.FAILOVER_SERVICE)));
                } else {
                    businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.FAILOVER_SERVICE, "jsp.admin.admin.Failover_Service", "java.adminTab.FOSKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.FAILOVER_SERVICE)));
                }
            }
        }

        // Database backup also needs isMSPOrgInThread(); on the primary it opens the backup dialog
        // with isFromViewSch=false in the action string.
        if (this.adminTabDetails.isRoleAvailable("DBBackUp") && this.adminTabDetails.isMSPOrgInThread()) {
            if (!this.adminTabDetails.isSlave()) {
                businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.DATABASE_BACKUP, "jsp.admin.admin.DatabasebrBackup", "java.adminTab.DBBackUpKeyTerms", "", "/DBBackUpView.ec?isFromViewSch=false,750,jsp.admin.admin.DatabasebrBackup", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DATABASE_BACKUP)));
            } else {
                businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.DATABASE_BACKUP, "jsp.admin.admin.DatabasebrBackup", "java.adminTab.DBBackUpKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DATABASE_BACKUP)));
            }
        }

        // The conflict resolver needs isMSSQL() and both MssqlDB and HighAvailability roles.
        if (this.adminTabDetails.isMSSQL() && this.adminTabDetails.isRoleAvailable(Arrays.asList("MssqlDB", "HighAvailability"), "&&")) {
            if (!this.adminTabDetails.isSlave()) {
                businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.CONFLICT_RESOLVER, "jsp.admin.admin.Conflict_Resolver", "java.adminTab.sqlConflictKeyTerms", "subAdmin", "SQLConflictDetails", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CONFLICT_RESOLVER)));
            } else {
                businessContinuityItems.put(createItem(AdminTabDetails.AdminActionList.CONFLICT_RESOLVER, "jsp.admin.admin.Conflict_Resolver", "java.adminTab.sqlConflictKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CONFLICT_RESOLVER)));
            }
        }
        return createContainer("java.admin_tab.business_continuity", "setting-list-icon icon-business-continuity", businessContinuityItems, AdminTabDetails.ContainersList.Business.name());
    }

    /**
     * Access review section: password access requests, organization access requests, role
     * requests, database type configuration requests and recording deletion approvals. All except
     * the database type item, which has no slave branch, go through the requestsView router on the
     * primary.
     */
    public JSONObject getAccessReviewDetails() {
        JSONArray accessReviewItems = new JSONArray();

        if (this.adminTabDetails.isRoleAvailable("AccessControl_Authorize")) {
            if (!this.adminTabDetails.isSlave()) {
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.PASSWORD_ACCESS_REVIEW, "java.admin_tab.access_review.password_access", "java.adminTab.AccessRequestsKeyTerms", "requestsView", "RequestReleaseView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PASSWORD_ACCESS_REVIEW)));
            } else {
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.PASSWORD_ACCESS_REVIEW, "java.admin_tab.access_review.password_access", "java.adminTab.AccessRequestsKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PASSWORD_ACCESS_REVIEW)));
            }
        }

        // Organization access needs isMSP(), an organization in the thread and MSPOrg_Approve. It
        // adds two items, one for users and one for user groups.
        if (this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread() && this.adminTabDetails.isRoleAvailable("MSPOrg_Approve") && (!this.adminTabDetails.isMSP() || this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread())) {
            if (!this.adminTabDetails.isSlave()) {
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.USER_ORGANIZATION_ACCESS, "jsp.admin.request.manage_Requests", "java.admintab.Access_Review.User_Organization_Access_keyterms", "requestsView", "OrganizationRequestList", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.USER_ORGANIZATION_ACCESS)));
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.USER_GROUP_ORGANIZATION_ACCESS, "jsp.admin.request.manage_Requests_ug", "java.admintab.Access_Review.User_Group_Organization_Access_keyterms", "requestsView", "UserGroupOrganizationRequestList", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.USER_GROUP_ORGANIZATION_ACCESS)));
            } else {
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.USER_ORGANIZATION_ACCESS, "jsp.admin.request.manage_Requests", "java.admintab.Access_Review.User_Organization_Access_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.USER_ORGANIZATION_ACCESS)));
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.USER_GROUP_ORGANIZATION_ACCESS, "jsp.admin.request.manage_Requests_ug", "java.admintab.Access_Review.User_Group_Organization_Access_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.USER_GROUP_ORGANIZATION_ACCESS)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("RoleCustomization")) {
            if (!this.adminTabDetails.isSlave()) {
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.ROLE_REQUESTS, "jsp.admin.admin.Role_Requests", "java.adminTab.orgRequestsKeyTerms", "requestsView", "CustomRoleRequest", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ROLE_REQUESTS)));
            } else {
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.ROLE_REQUESTS, "jsp.admin.admin.Role_Requests", "java.adminTab.orgRequestsKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ROLE_REQUESTS)));
            }
        }

        // Database resource-type configuration requests are a link on every server, with no slave
        // variant.
        if (this.adminTabDetails.isRoleAvailable("Approve_Edit_DBAttributes_ResourceType")) {
            accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.DB_RESOURCETYPE_CONFIG_REQUESTS, "jsp.admin.resource_config.db_resourcetype_configuration_requests", "java.adminTab.dbTypeConfKeyTerms", "requestsView", "ViewDBTypeConfRequest", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DB_RESOURCETYPE_CONFIG_REQUESTS)));
        }

        // One role adds three deletion approval views, for chat logs, recorded sessions and
        // website recordings. A slave gets three placeholders with the same texts.
        if (this.adminTabDetails.isRoleAvailable("RemoteSessionRecording_Delete")) {
            if (!this.adminTabDetails.isSlave()) {
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.DELETE_CHAT_LOG, "java.Player.Delete_Chat", "java.adminTab.AccessRequestsKeyTerms", "requestsView", "DeleteChatRecordedSession", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DELETE_CHAT_LOG)));
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.DELETE_REC_SESSION, "java.Player.Delete_Play", "java.adminTab.AccessRequestsKeyTerms", "requestsView", "DeletePlayRecordedSession", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DELETE_REC_SESSION)));
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.DELETE_REC_SESSION, "java.website.Player.Delete_Play", "java.adminTab.AccessRequestsKeyTerms", "requestsView", "WebsiteRecordedSessionDeleteApproval", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DELETE_WEB_SESSION_RECORDS)));
            } else {
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.DELETE_CHAT_LOG, "java.Player.Delete_Chat", "java.adminTab.AccessRequestsKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DELETE_CHAT_LOG)));
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.DELETE_REC_SESSION, "java.Player.Delete_Play", "java.adminTab.AccessRequestsKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DELETE_REC_SESSION)));
                accessReviewItems.put(createItem(AdminTabDetails.AdminActionList.DELETE_REC_SESSION, "java.website.Player.Delete_Play", "java.adminTab.AccessRequestsKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.DELETE_WEB_SESSION_RECORDS)));
            }
        }

        return createContainer("java.DashboardUtil.Password_Operation.Access_Requests", "setting-list-icon icon-access-review",  accessReviewItems, AdminTabDetails.ContainersList.AccessReview.name());
    }

    /**
     * Integration section. The outer "||" check lists eight roles. Web session storage and the AI
     * item check roles outside that list, so a user holding only those roles sees neither item.
     */
    public JSONObject getIntegrationDetails() {
        JSONArray integrationItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable(Arrays.asList("EventLogging", "ExportPassword_Settings", "HelpDeskIntegration", "CICD_Integration", "ME_Integration", "Vulnerability_Integration", "SIEM_Integration", "RPA_Integration"), "||")) {
            // This block reads the isMSP and isMSPOrgInThread fields directly, and isMSP() once as
            // a method, for the same scope test used elsewhere through methods.
            if (this.adminTabDetails.isRoleAvailable("ME_Integration") && (!this.adminTabDetails.isMSP || this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread)) {
                if (!this.adminTabDetails.isSlave()) {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.ME_INTEGRATIONS, "jsp.admin.ME_Integrations", "jsp.admin.ME_Integrations.KeyTerms", "subAdminHtmlView", "MEIntegrations", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ME_INTEGRATIONS)));
                } else {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.ME_INTEGRATIONS, "jsp.admin.ME_Integrations", "jsp.admin.ME_Integrations.KeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ME_INTEGRATIONS)));
                }
            }
            if (this.adminTabDetails.isRoleAvailable("HelpDeskIntegration")) {
                if (!this.adminTabDetails.isSlave()) {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.HELPDESK_INTEGRATION, "jsp.admin.HelpDesk_Integrate", "java.ticketSysKeyTerms", "subAdminHtmlView", "TicketingSystemMainView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.HELPDESK_INTEGRATION)));
                } else {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.HELPDESK_INTEGRATION, "jsp.admin.HelpDesk_Integrate", "java.ticketSysKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.HELPDESK_INTEGRATION)));
                }
            }
            // SIEM integration needs isPAM() in addition to its role.
            if (this.adminTabDetails.isRoleAvailable("SIEM_Integration") && this.adminTabDetails.isPAM()) {
                if (!this.adminTabDetails.isSlave()) {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.SIEM_INTEGRATION, "java.admin_tab.integration.siem", "jsp.admin.SIEM_Integrations.Keyterms", "subAdminHtmlView", "SIEMIntegrations", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SIEM_INTEGRATION)));
                } else {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.SIEM_INTEGRATION, "java.admin_tab.integration.siem", "jsp.admin.SIEM_Integrations.Keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SIEM_INTEGRATION)));
                }
            }
            if (this.adminTabDetails.isRoleAvailable("ExportPassword_Settings")) {
                if (!this.adminTabDetails.isSlave()) {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.EXPORT_OFFLINE, "jsp.admin.Export_Offline", "java.ExportOfflineTerms", "subAdminHtmlView", "ExportOfflineView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.EXPORT_OFFLINE)));
                } else {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.EXPORT_OFFLINE, "jsp.admin.Export_Offline", "java.ExportOfflineTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.EXPORT_OFFLINE)));
                }
            }
            if (this.adminTabDetails.isRoleAvailable("Vulnerability_Integration") && this.adminTabDetails.isPAM()) {
                // Vulnerability scanners, traced: inside the MSP scope, a slave gets the
                // placeholder and a primary gets the link. Outside the scope, neither branch
                // matches and no item is added, on any server.
                if (this.adminTabDetails.isSlave() && (!this.adminTabDetails.isMSP() || this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread())) {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.VULNERABILITY_INTEGRATION, "jsp.admin.Vulnerability_Scanner_Integrations", "jsp.admin.Vulnerability_Scanner_Integrations.Keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.VULNERABILITY_INTEGRATION)));
                } else if (!this.adminTabDetails.isMSP() || this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread()) {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.VULNERABILITY_INTEGRATION, "jsp.admin.Vulnerability_Scanner_Integrations", "jsp.admin.Vulnerability_Scanner_Integrations.Keyterms", "subAdminHtmlView", "VulnerabilityScannerIntegrations", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.VULNERABILITY_INTEGRATION)));
                }
            }
            if (this.adminTabDetails.isRoleAvailable("EventLogging")) {
                // The same SNMP_TRAP action uses a plain trap title when isPAM() is true, and a
                // trap-plus-syslog title and dialog key otherwise. Both share one access count.
                if (this.adminTabDetails.isPAM()) {
                    if (!this.adminTabDetails.isSlave()) {
                        integrationItems.put(createItem(AdminTabDetails.AdminActionList.SNMP_TRAP, "jsp.admin.admin.SNMP_Trap", "java.adminTab.syslogKeyTerms", "", "/EventLoggingConfig.ec,960,js.admin_tab.integration.snmp_trap", "centreDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SNMP_TRAP)));
                    } else {
                        integrationItems.put(createItem(AdminTabDetails.AdminActionList.SNMP_TRAP, "jsp.admin.admin.SNMP_Trap", "java.adminTab.syslogKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SNMP_TRAP)));
                    }
                } else if (!this.adminTabDetails.isSlave()) {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.SNMP_TRAP, "jsp.admin.admin.SNMP_Trap_BR_Syslog_Settings", "java.adminTab.syslogKeyTerms", "", "/EventLoggingConfig.ec,960,js.admin_tab.integration.SNMP_Trap_Syslog_Settings", "centreDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SNMP_TRAP)));
                } else {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.SNMP_TRAP, "jsp.admin.admin.SNMP_Trap_BR_Syslog_Settings", "java.adminTab.syslogKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SNMP_TRAP)));
                }
            }
            // Needs the system property upload.configured to equal exactly "true". A missing
            // property defaults to "false" and hides the item, and so does "TRUE".
            if (this.adminTabDetails.isRoleAvailable("RemoteSessionRecording") && "true".equals(PasstrixliteUtil.getSystemProperty("upload.configured", "false"))) {
                if (!this.adminTabDetails.isSlave()) {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.WEB_SESSION_STORAGE, "jsp.admin.WebSession_storage_Integrate", "java.webSessionStorageKeyTerms", "subAdminHtmlView", "WebSessionRecording", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.WEB_SESSION_STORAGE)));
                } else {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.WEB_SESSION_STORAGE, "jsp.admin.WebSession_storage_Integrate", "java.webSessionStorageKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.WEB_SESSION_STORAGE)));
                }
            }
            // The AI item needs disable.ai.integrations to equal exactly "false", the default when
            // unset. Any other value, including "False", hides it. It also needs the role, isPAM()
            // and the MSP scope. The slave test reads the isSlave field directly.
            if (this.adminTabDetails.isRoleAvailable("Manage_Artificial_Intelligence") && this.adminTabDetails.isPAM() && "false".equals(PasstrixliteUtil.getSystemProperty("disable.ai.integrations", "false")) && (!this.adminTabDetails.isMSP() || this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread())) {
                if (!this.adminTabDetails.isSlave) {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.ARTIFICIAL_INTELLIGENCE, "jsp.adminTab.Artificial_Intelligence", "java.adminTab.AIKeyTerms", "subAdminHtmlView", "AIIntegrations", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ARTIFICIAL_INTELLIGENCE)));
                } else {
                    integrationItems.put(createItem(AdminTabDetails.AdminActionList.ARTIFICIAL_INTELLIGENCE, "jsp.adminTab.Artificial_Intelligence", "java.adminTab.AIKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ARTIFICIAL_INTELLIGENCE)));
                }
            }
        }

        return createContainer("java.adminTab.Integration", "setting-list-icon icon-integration", integrationItems, AdminTabDetails.ContainersList.Integration.name());
    }

    /**
     * Manage section. Schedules need ScheduleManagement, and the unmapped email dialog needs
     * PMPSettings plus an organization in the thread.
     */
    public JSONObject getManageDetails() {
        JSONArray manageItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable("ScheduleManagement")) {
            if (!this.adminTabDetails.isSlave()) {
                manageItems.put(createItem(AdminTabDetails.AdminActionList.VIEW_SCHEDULES, "jsp.admin.view_schedules", "java.adminTab.manageSchedules", "UserCreatedQuickView", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.VIEW_SCHEDULES)));
            } else {
                manageItems.put(createItem(AdminTabDetails.AdminActionList.VIEW_SCHEDULES, "jsp.admin.view_schedules", "java.adminTab.manageSchedules", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.VIEW_SCHEDULES)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("PMPSettings") && this.adminTabDetails.isMSPOrgInThread()) {
            if (!this.adminTabDetails.isSlave()) {
                manageItems.put(createItem(AdminTabDetails.AdminActionList.UNMAPPED_EMAIL, "jsp.user.unmapped_email", "java.user.unmapped_email_data_search", "", "/UnmappedEmail.ec,800,js.user.unmapped_email_title", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.UNMAPPED_EMAIL)));
            } else {
                manageItems.put(createItem(AdminTabDetails.AdminActionList.UNMAPPED_EMAIL, "jsp.user.unmapped_email", "java.user.unmapped_email_data_search", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.UNMAPPED_EMAIL)));
            }
        }

        return createContainer("java.adminTab.Manage", "setting-list-icon icon-manage", manageItems, AdminTabDetails.ContainersList.Manage.name());
    }

    /**
     * Customization section. General settings and role customization depend only on their roles.
     * Rebrand, the message board and both template items are skipped when isAMP() is true.
     */
    public JSONObject getCustomizationDetails() {
        JSONArray customContainerItems = new JSONArray();

        if (this.adminTabDetails.isRoleAvailable("PMPSettings")) {
            if (!this.adminTabDetails.isSlave()) {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.GENERAL_SETTINGS, "jsp.admin.admin.General_Settings", "java.adminTab.generalSettingsKeyTerms", "subAdmin", "GeneralSettings", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.GENERAL_SETTINGS)));
            } else {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.GENERAL_SETTINGS, "jsp.admin.admin.General_Settings", "java.adminTab.generalSettingsKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.GENERAL_SETTINGS)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("RoleCustomization")) {
            if (!this.adminTabDetails.isSlave()) {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.ROLE_CUSTOMIZATION, "jsp.role.role_customization", "java.admintab.Customization.roles_keyterms", "subAdmin", "RoleCustomization", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ROLE_CUSTOMIZATION)));
            } else {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.ROLE_CUSTOMIZATION, "jsp.role.role_customization", "java.admintab.Customization.roles_keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ROLE_CUSTOMIZATION)));
            }
        }

        if (!this.adminTabDetails.isAMP() && this.adminTabDetails.isRoleAvailable("PMPSettings")) {
            if (!this.adminTabDetails.isSlave()) {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.REBRAND, "jsp.admin.admin.Rebrand", "java.adminTab.rebrandKeyTerms", "", "/rebrand.ec,725,jsp.admin.admin.Rebrand", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.REBRAND)));
            } else {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.REBRAND, "jsp.admin.admin.Rebrand", "java.adminTab.rebrandKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.REBRAND)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("MessageBoard") && !this.adminTabDetails.isAMP()) {
            if (!this.adminTabDetails.isSlave()) {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.MESSAGE_BOARD, "jsp.admin.admin.Message_Board", "java.adminTab.messageBoard", "", "/MessageBoard.ec,800,jsp.admin.admin.Message_Board", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MESSAGE_BOARD)));
            } else {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.MESSAGE_BOARD, "jsp.admin.admin.Message_Board", "java.adminTab.messageBoard", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MESSAGE_BOARD)));
            }
        }

        // One role adds two items, message template and email templates, through different
        // routers; a slave gets two placeholders.
        if (!this.adminTabDetails.isAMP() && this.adminTabDetails.isRoleAvailable("MailTemplate")) {
            if (!this.adminTabDetails.isSlave()) {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.MESSAGE_TEMPLATE, "java.AccessControlTemplateConstants.Message_Template", "java.adminTab.accessControlTemplateKeyTerms", "subAdminHtmlView", "AccesscontrolTemplate", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MESSAGE_TEMPLATE)));
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.EMAIL_TEMPLATES, "jsp.admin.admin.EMail_Templates", "java.adminTab.emailTemplateKeyTerms", "subAdmin", "MailTemplate", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.EMAIL_TEMPLATES)));
            } else {
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.MESSAGE_TEMPLATE, "java.AccessControlTemplateConstants.Message_Template", "java.adminTab.accessControlTemplateKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MESSAGE_TEMPLATE)));
                customContainerItems.put(createItem(AdminTabDetails.AdminActionList.EMAIL_TEMPLATES, "jsp.admin.admin.EMail_Templates", "java.adminTab.emailTemplateKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.EMAIL_TEMPLATES)));
            }
        }
        return createContainer("java.adminTab.Customization", "setting-list-icon icon-customization", customContainerItems, AdminTabDetails.ContainersList.Customization.name());
    }

    /**
     * Server hardening section. The encryption type item needs the License role, an organization
     * in the thread and edition support for the feature role named in the call. Breach settings
     * need SecuritySettings and an organization; security settings need SecuritySettings alone, so
     * without an organization only the latter shows.
     */
    public JSONObject getServerHardeningDetails() {
        JSONArray settingsItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable("License") && this.adminTabDetails.isMSPOrgInThread() && Roles.FeatureRole.get("Safenet_HSM").isEditionSupported()) {
            if (!this.adminTabDetails.isSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.ENCRYPTION_TYPE, "jsp.admin.admin.Manage_brEncryption_Type", "java.adminTab.encryptionKey", "subAdminHtmlView", "EncryptionKeyType", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ENCRYPTION_TYPE)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.ENCRYPTION_TYPE, "jsp.admin.admin.Manage_brEncryption_Type", "java.adminTab.encryptionKey", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ENCRYPTION_TYPE)));
            }
        }
        if (this.adminTabDetails.isRoleAvailable("SecuritySettings") && this.adminTabDetails.isMSPOrgInThread()) {
            if (!this.adminTabDetails.isSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.BREACH_SETTINGS, "jsp.admin.Breach_Settings", "jsp.adminTab_searchTerm_breach_settings", "subAdminHtmlView", "BreachSettings", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.BREACH_SETTINGS)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.BREACH_SETTINGS, "jsp.admin.Breach_Settings", "jsp.adminTab_searchTerm_breach_settings", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.BREACH_SETTINGS)));
            }
        }
        if (this.adminTabDetails.isRoleAvailable("PrivacySettings")) {
            if (!this.adminTabDetails.isSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.PRIVACY_SETTINGS, "jsp.admin.Privacy_Setting", "jsp.adminTab_searchTerm_privacy_settings", "subAdminHtmlView", "PrivacySettings", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PRIVACY_SETTINGS)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.PRIVACY_SETTINGS, "jsp.admin.Privacy_Setting", "jsp.adminTab_searchTerm_privacy_settings", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PRIVACY_SETTINGS)));
            }
        }
        if (this.adminTabDetails.isRoleAvailable("SecuritySettings")) {
            if (!this.adminTabDetails.isSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.SECURITY_SETTINGS, "jsp.admin.Security_Setting", "jsp.adminTab_searchTerm_security_settings", "subAdminHtmlView", "SecuritySettings", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SECURITY_SETTINGS)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.SECURITY_SETTINGS, "jsp.admin.Security_Setting", "jsp.adminTab_searchTerm_security_settings", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SECURITY_SETTINGS)));
            }
        }
        // The offline export dialog uses the same ExportPassword_Settings role as the Export
        // Offline item in the integration section, so both appear together.
        if (this.adminTabDetails.isRoleAvailable("ExportPassword_Settings")) {
            if (!this.adminTabDetails.isSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.EXPORT_PASSWORDS_OFFLINE_ACCESS, "jsp.admin.admin.Export_Passwords_Offline_Access", "java.adminTab.exportPasswdOfflineKeyTerms", "", "/ConfigureOffline.cc,1050, js.admin.admin.Export_Passwords_Offline_Access", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.EXPORT_PASSWORDS_OFFLINE_ACCESS)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.EXPORT_PASSWORDS_OFFLINE_ACCESS, "jsp.admin.admin.Export_Passwords_Offline_Access", "java.adminTab.exportPasswdOfflineKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.EXPORT_PASSWORDS_OFFLINE_ACCESS)));
            }
        }
        return createContainer("java.admin_tab.server_hardening", "setting-list-icon icon-server-hardening", settingsItems, AdminTabDetails.ContainersList.ServerHardening.name());
    }

    /**
     * Server settings section. Log level and remote host need both isSlave() and isMSSQLSlave() to
     * be false for their dialogs; the other items check isSlave() only.
     */
    public JSONObject getServerSettingsDetails() {
        JSONArray settingsItems = new JSONArray();
        if (this.adminTabDetails.isRoleAvailable("ConfigureSSLSetting") && this.adminTabDetails.isMSPOrgInThread()) {
            if (!this.adminTabDetails.isSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.SERVER_SETTINGS, "jsp.admin.admin.Server_Settings", "java.adminTab.serverSettings", "", "/ConfigureSSL.ec,600,jsp.admin.admin.Server_Settings", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SERVER_SETTINGS)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.SERVER_SETTINGS, "jsp.admin.admin.Server_Settings", "java.adminTab.serverSettings", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.SERVER_SETTINGS)));
            }
        }

        // PROXY_SERVER_SETTING is also used in the gateway section for a different dialog, so both
        // items share one access count.
        if (this.adminTabDetails.isRoleAvailable("ProxySetting") && this.adminTabDetails.isMSPOrgInThread()) {
            if (!this.adminTabDetails.isSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.PROXY_SERVER_SETTING, "jsp.admin.admin.Proxy_ServerBR_Setting", "java.adminTab.proxyServerKeyTerms", "", "/ProxySettingsView.ec,600,jsp.admin.admin.Proxy_Server_Setting", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PROXY_SERVER_SETTING)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.PROXY_SERVER_SETTING, "jsp.admin.admin.Proxy_ServerBR_Setting", "java.adminTab.proxyServerKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PROXY_SERVER_SETTING)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("Mail_Server_Settings")) {
            if (!this.adminTabDetails.isSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.MAIL_SERVER_SETTING, "jsp.admin.admin.Mail_ServerBR_Setting", "java.adminTab.mailServerKeyTerms", "", "/MailServerSettings.ec,750,js.admin.admin.Mail_Server_Settings", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MAIL_SERVER_SETTING)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.MAIL_SERVER_SETTING, "jsp.admin.admin.Mail_ServerBR_Setting", "java.adminTab.mailServerKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.MAIL_SERVER_SETTING)));
            }
        }

        if (this.adminTabDetails.isMSPOrgInThread() && this.adminTabDetails.isRoleAvailable("PMPSettings")) {
            if (!this.adminTabDetails.isSlave() && !this.adminTabDetails.isMSSQLSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.LOG_LEVEL, "jsp.admin.admin.Log_Level", "java.adminTab.logLevelKeyTerms", "", "/LogLevel.ec,800,js.admin.admin.Log_Level", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.LOG_LEVEL)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.LOG_LEVEL, "jsp.admin.admin.Log_Level", "java.adminTab.logLevelKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.LOG_LEVEL)));
            }
        }

        if (this.adminTabDetails.isRoleAvailable("Remote_Host")) {
            if (!this.adminTabDetails.isSlave() && !this.adminTabDetails.isMSSQLSlave()) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.REMOTE_HOST, "jsp.admin.admin.Remote_Host", "java.adminTab.remotehostKeyTerms", "", "/RemoteHost.ec,800,js.admin.remote_Host.tile", "showAdminDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.REMOTE_HOST)));
            } else {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.REMOTE_HOST, "jsp.admin.admin.Remote_Host", "java.adminTab.remotehostKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.REMOTE_HOST)));
            }
        }

        // In cloud mode, this container also carries the application gateway, with either role
        // accepted, and command modification. Command modification can therefore appear both here
        // and under privilege elevation for the same user.
        if (this.adminTabDetails.isCloud()) {
            if (this.adminTabDetails.isPAM() && this.adminTabDetails.isRoleAvailable(Arrays.asList("ApplicationGateway", "Resource_Add"), "||")) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.APPLICATION_GATEWAY, "java.role.language.category.application_gateway", "jsp.admin_tab.application_gateway.search_key_terms", "AppGateway", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.APPLICATION_GATEWAY)));
            }
            if (this.adminTabDetails.isRoleAvailable("CommandsListManage")) {
                settingsItems.put(createItem(AdminTabDetails.AdminActionList.COMMAND_MODIFICATION, "java.admin.admin.command_modification", "admin.connection.search.command_control_terms", "commandsControl", "", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.COMMAND_MODIFICATION)));
            }
        }

        return createContainer("java.admin_tab.server_settings", "setting-list-icon icon-server-settings", settingsItems, AdminTabDetails.ContainersList.Settings.name());
    }

    /**
     * Organization section, only when isMSP() is true and an organization is set in the thread.
     * Its title key matches the organizations item's own text.
     */
    public JSONObject getOrganizationDetails() {
        JSONArray organizationItems = new JSONArray();
        if (this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread()) {
            if (this.adminTabDetails.isRoleAvailable("MSPOrg")) {
                // The organizations link is blocked by isROServer(), while client replication
                // further down is blocked by isSlave().
                if (!this.adminTabDetails.isROServer()) {
                    organizationItems.put(createItem(AdminTabDetails.AdminActionList.ORGANIZATIONS, "title.Organizations", "java.admintab.organizationsKeyTerms", "subAdmin", "OrganizationView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ORGANIZATIONS)));
                } else {
                    organizationItems.put(createItem(AdminTabDetails.AdminActionList.ORGANIZATIONS, "title.Organizations", "java.admintab.organizationsKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.ORGANIZATIONS)));
                }
            }

            if (this.adminTabDetails.isRoleAvailable("MSPOrg_ReplicateSettings")) {
                if (!this.adminTabDetails.isSlave()) {
                    organizationItems.put(createItem(AdminTabDetails.AdminActionList.CLIENT_REPLICATION, "jsp.admin.organization.Configure_Client_Replication", "java.replicateOrgKeyTerms", "", "/ConfigureClientReplication.ec,650,js.admin_tab.organization.Configure_Client_Replication", "centreDialog", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CLIENT_REPLICATION)));
                } else {
                    organizationItems.put(createItem(AdminTabDetails.AdminActionList.CLIENT_REPLICATION, "jsp.admin.organization.Configure_Client_Replication", "java.replicateOrgKeyTerms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.CLIENT_REPLICATION)));
                }
            }
        }

        return createContainer("title.Organizations", "setting-list-icon icon-organization", organizationItems, AdminTabDetails.ContainersList.Organization.name());
    }

    /**
     * Workflow section. It needs isPAM(), either role and the MSP scope test. Task automation has
     * no slave branch; RPA integration gets the usual placeholder.
     */
    public JSONObject getWorkFlowDetails() {
        JSONArray workflowItems = new JSONArray();
        if (this.adminTabDetails.isPAM() && this.adminTabDetails.isRoleAvailable(Arrays.asList("ManagePTAProcess", "RPA_Integration"), "||") && (!this.adminTabDetails.isMSP() || this.adminTabDetails.isMSP() && this.adminTabDetails.isMSPOrgInThread())) {
            if (this.adminTabDetails.isRoleAvailable("ManagePTAProcess")) {
                workflowItems.put(createItem(AdminTabDetails.AdminActionList.PRIVILEGE_TASK_AUTOMATION, "java.privilege_task_automation.title", "java.privilege_task_automation.title", "subAdminHtmlView", "ZohoCircuitsConfigureView", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.PRIVILEGE_TASK_AUTOMATION)));
            }

            if (this.adminTabDetails.isRoleAvailable("RPA_Integration")) {
                if (!this.adminTabDetails.isSlave()) {
                    workflowItems.put(createItem(AdminTabDetails.AdminActionList.RPA_INTEGRATION, "java.role.language.category.RPA_Integration", "jsp.admin.RPA_Integration.Keyterms", "subAdminHtmlView", "RPAIntegration", "", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.RPA_INTEGRATION)));
                } else {
                    workflowItems.put(createItem(AdminTabDetails.AdminActionList.RPA_INTEGRATION, "java.role.language.category.RPA_Integration", "jsp.admin.RPA_Integration.Keyterms", "", "", "showSlaveMessage", this.adminTabDetails.getMostAccessCountByKey(AdminTabDetails.AdminActionList.RPA_INTEGRATION)));
                }
            }
        }
        return createContainer("jsp.workflowautomation.admin.category.title", "setting-list-icon icon-workflow-automation", workflowItems, AdminTabDetails.ContainersList.WorkFlow.name());
    }

    /**
     * Returns {"viewName": ...} with exactly one of three values. A stored CONFVALUE of "1" gives
     * grid_view; any other stored text gives list_view. No user, no row, a null value (the equals
     * call throws) or any failure gives default_list_view. Errors are logged, not thrown.
     */
    public static JSONObject getAdminTabViewName(Long userId) {
        JSONObject result = new JSONObject();
        try {
            if (userId != null) {
                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                // Filters on the user, the ADMIN_VIEW_NAME key and the organization taken from the
                // thread, so one user keeps a separate setting in each organization context.
                Criteria criteria = (new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0)).and((new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "ADMIN_VIEW_NAME", 0)).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), orgId, 0)));
                DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria);
                if (dataObject.containsTable("Ptrx_UserConfiguration")) {
                    // Only the first matching row is read; any further rows for the same user, key
                    // and organization are ignored.
                    Row row = dataObject.getFirstRow("Ptrx_UserConfiguration");
                    String viewType = row.getString("CONFVALUE");
                    result.put("viewName", viewType.equals("1") ? "grid_view" : "list_view");
                    return result;
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception, () -> {
                return "Getting Exception when getAdminTabViewName";
            });
        }

        result.put("viewName", "default_list_view");
        return result;
    }

    /**
     * Request entry point: reads the ADMIN_VIEW_NAME parameter and the current user. If either is
     * missing, it returns Failed with a fixed message and writes nothing.
     */
    public static JSONObject setCustomAdminTabView(HttpServletRequest request) {
        JSONObject result = new JSONObject();
        String viewName = request.getParameter("ADMIN_VIEW_NAME");
        Long userId = PersistenceHandler.getUserId(request);
        if (userId != null && viewName != null) {
            return setCustomAdminTabView(userId, viewName);
        } else {
            result.put("status", "Failed");
            result.put("message", "UserId or ViewName is null");
            return result;
        }
    }

    /**
     * Starts from a Failed result and switches it to Success only after a read, and a write when
     * needed, finish. A thrown exception keeps Failed and replaces the message. A null userId
     * skips all work and returns the initial Failed.
     */
    private static JSONObject setCustomAdminTabView(Long userId, String viewName) {
        JSONObject result = new JSONObject();
        result.put("status", "Failed");
        result.put("message", "Failed to setCustomAdminTabView");

        try {
            // Only the exact text "grid_view" maps to GRID_VIEW. Every other name, for example
            // "GRID_VIEW" or "default_list_view", is saved as LIST_VIEW, that is 2.
            int viewType = viewName.equals("grid_view") ? GRID_VIEW : LIST_VIEW;
            if (userId != null) {
                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                Criteria criteria = (new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0)).and((new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "ADMIN_VIEW_NAME", 0)).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), orgId, 0)));
                DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria);
                if (dataObject.containsTable("Ptrx_UserConfiguration")) {
                    Row row = dataObject.getFirstRow("Ptrx_UserConfiguration");
                    String oldViewType = row.getString("CONFVALUE");
                    // The stored text is compared with the new integer as text, for example "2"
                    // against 2. An unchanged choice skips the update and still reports Success.
                    if (!oldViewType.equals(String.valueOf(viewType))) {
                        row.set("CONFVALUE", viewType);
                        dataObject.updateRow(row);
                        PersistenceHandler.update(dataObject);
                    }

                    result.put("status", "Success");
                    result.put("message", "Successfully Configure the custom view");
                } else {
                    // First save for this user and organization: a new row with all four columns
                    // is added to the fetched DataObject and then persisted.
                    Row row = new Row("Ptrx_UserConfiguration");
                    row.set("USERID", userId);
                    row.set("CONFKEY", "ADMIN_VIEW_NAME");
                    row.set("CONFVALUE", viewType);
                    row.set("ORGANIZATIONID", orgId);
                    dataObject.addRow(row);
                    PersistenceHandler.update(dataObject);
                    result.put("status", "Success");
                    result.put("message", "Successfully Configure the custom view");
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception, () -> {
                return "Getting exception when setCustomGrid";
            });
            result.put("message", "Getting exception when setCustomGrid");
        }

        return result;
    }

    /**
     * Request entry point for the container order. The GRIDS_DETAILS parameter must hold a JSON
     * array of container names. If the user or parameter is missing, the result is an empty object
     * with no status key, which isSuccess reads as failure.
     */
    public JSONObject setCustomLayout(HttpServletRequest request) {
        Long userId = PersistenceHandler.getUserId(request);
        JSONObject result = new JSONObject();
        String orderJson = request.getParameter("GRIDS_DETAILS");
        if (userId != null && orderJson != null) {
            result = this.setCustomLayout(userId, orderJson);
        }

        return result;
    }

    /**
     * Saves a full container order. Submitted names come first in their given order, then every
     * other key of getContainerList is appended. For example, submitting ["Password","Agent"]
     * stores "Password, Agent, " followed by the remaining names. Duplicates and unknown names in
     * the input are saved as given. The JSON is parsed before the try block, so malformed input
     * throws to the caller instead of returning Failed.
     */
    public JSONObject setCustomLayout(Long userId, String orderJson) {
        JSONObject response = new JSONObject();
        JSONArray array = new JSONArray(orderJson);
        ArrayList<String> orderList = new ArrayList<>();

        for(int i = 0; i < array.length(); ++i) {
            orderList.add(array.getString(i));
        }

        Map<String, Supplier<JSONObject>> functionMap = this.getContainerList();
        // Built from the submitted names only to make the membership test fast; the list itself
        // keeps the saved order.
        Set<String> currentOrderSet = new LinkedHashSet<>(orderList);
        Set<String> allAvailableContainers = functionMap.keySet();
        boolean updated = false;
        Iterator containerIterator = allAvailableContainers.iterator();

        // containers missing from the saved order are appended at the end
        while(containerIterator.hasNext()) {
            String container = (String)containerIterator.next();
            if (!currentOrderSet.contains(container)) {
                orderList.add(container);
            }
        }

        // Joined with ", ", which the split in getAdminTabData accepts because it trims whitespace
        // around each comma.
        String joinedIds = String.join(", ", orderList);

        try {
            if (userId != null) {
                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                // Same filter shape as the view-name lookup, keyed by GRID_ORDER instead.
                Criteria criteria = (new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0)).and((new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "GRID_ORDER", 0)).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), orgId, 0)));
                DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria);
                if (dataObject.containsTable("Ptrx_UserConfiguration")) {
                    Row row = dataObject.getFirstRow("Ptrx_UserConfiguration");
                    // The order is always rewritten, even when unchanged; the view-name setter
                    // skips that write.
                    row.set("CONFVALUE", joinedIds);
                    dataObject.updateRow(row);
                    PersistenceHandler.update(dataObject);
                    response.put("status", "Success");
                    response.put("message", "Successfully Update the custom view");
                } else {
                    Row row = new Row("Ptrx_UserConfiguration");
                    row.set("USERID", userId);
                    row.set("CONFKEY", "GRID_ORDER");
                    row.set("CONFVALUE", joinedIds);
                    row.set("ORGANIZATIONID", orgId);
                    dataObject.addRow(row);
                    PersistenceHandler.update(dataObject);
                    response.put("status", "Success");
                    response.put("message", "Successfully Configure the custom view");
                }

                // Success returns from inside the try. A null userId or an exception falls through
                // to the Failed status below, and only the exception path also sets a message.
                return response;
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception, () -> {
                return "Exception occurs when setCustomLayout";
            });
            response.put("message", "Exception occurs when setCustomLayout");
        }

        response.put("status", "Failed");
        return response;
    }

    /**
     * Returns the stored GRID_ORDER text for the user and thread organization, or null. The query
     * also matches ADMIN_VIEW_NAME rows, which the loop skips. If more than one GRID_ORDER row
     * exists, the first one met wins. Failures, including a null CONFKEY that makes equals throw,
     * are logged and give null.
     */
    public String getGridOrder(Long userId) {
        try {
            if (userId != null) {
                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                Criteria criteria = (new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0)).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), orgId, 0));
                Criteria criteria2 = (new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "ADMIN_VIEW_NAME", 0)).or(new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "GRID_ORDER", 0));
                Criteria crit = criteria.and(criteria2);
                DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserConfiguration", crit);
                if (dataObject.containsTable("Ptrx_UserConfiguration")) {
                    Iterator rowIterator = dataObject.getRows("Ptrx_UserConfiguration");

                    while(rowIterator.hasNext()) {
                        Row row = (Row)rowIterator.next();
                        String confKey = row.getString("CONFKEY");
                        String value = row.getString("CONFVALUE");
                        if (confKey.equals("GRID_ORDER")) {
                            return value;
                        }
                    }
                }
            }

            return null;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurs getGridOrder", exception);
            return null;
        }
    }

    /**
     * Deletes only the GRID_ORDER rows for this user and organization; the view-name row stays.
     * getAdminTabData then falls back to the default order. Returns true whenever the delete call
     * does not throw, even if no row matched, and false for a null user or an exception.
     */
    public static boolean deleteCustomGrid(Long userId) {
        try {
            if (userId == null) {
                return false;
            } else {
                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                Criteria criteria = (new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0)).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), orgId, 0).and(new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "GRID_ORDER", 0)));
                PersistenceHandler.delete(criteria);
                return true;
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurs deleteCustomGrid", exception);
            return false;
        }
    }

    /**
     * Lazy process-wide cache. The first call asks WhatsNewUtil for the latest update start
     * version, stores it and sets the flag. Later calls return the stored value, even 0, until the
     * class is reloaded. createItem treats 0 as "use the last major version".
     */
    public static long getLastUpgradeStartVersion() {
        if (isLastUpgradeStartVersionFetched) {
            return lastUpgradeStartVersion;
        } else {
            lastUpgradeStartVersion = WhatsNewUtil.getLatestUpdateStartVersion();
            isLastUpgradeStartVersionFetched = true;
            return lastUpgradeStartVersion;
        }
    }
}
