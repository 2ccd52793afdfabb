/*
 * Builds the JSON node arrays that the password, connection, resource, landing-server and
 * add-to-group screens render as trees, and stores per-user tree and report-node state in the
 * database. A request enters through getChildrenOfNode or getChildrenOfNodeForAdminTree. These
 * hand off to the global-tree or explorer-tree builder. Each builder chooses one of three cases
 * from the parent id: a real group, the Default Groups node (-10001), or the top level. Each case
 * gathers rows from persistence or NestedGroupUtils and turns every visible entry into a node
 * through constructJson, with URLs and table details from the constructUrl and
 * constructJsonForNode helpers. The instance field isNewAutoLogonView is written by the entry
 * points and read when the predefined connection nodes are chosen, so it must be set before
 * populateDefaultNodes runs.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.client.usertag.UserFoldersController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.resourcegroup.entity.ResourceGroup;
import com.adventnet.passtrix.resourcegroup.entity.ResourceGroupTree;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.tree.TreeNodeMenu;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mixes instance methods that build tree nodes with static helpers that read and write opened-node
 * state, report-node state and group lookups. The static helpers touch no instance state. The
 * instance methods share only isNewAutoLogonView, so one instance reused across requests carries
 * the last value written to that field.
 */
public class AjaxTreeUtils {

    /**
     * Shared logger for all methods here. Most catch blocks log through it and then return a
     * neutral value (false, null, an empty list, "" or "FAILED") instead of rethrowing, so callers
     * must read those values as a possible failure.
     */
    private static Logger log = Logger.getLogger(NestedGroupUtils.class.getName());
    /**
     * Used both as the tree id of the SQL node and as its GROUP_TYPE value in the URL and node
     * JSON, so the two always stay equal.
     */
    public static final String SQLPASSWORDS = "SQLPASSWORDS";
    /**
     * Written by the 11-argument getChildrenOfNode and by getChildrenOfNodeForAdminTree, and read
     * only in populateDefaultNodes. When false, the AutoLogonTab shows the Windows RDP, Linux and
     * SQL nodes and hides the HTTPS Proxy and Transfer Files nodes. Its initial value of true
     * holds until one of those writers runs.
     */
    private boolean isNewAutoLogonView = true;

    /**
     * Builds, without running it, a query for the Default Groups visible to a user in the global
     * tree. It unions three sources: groups owned by userId, groups shared directly to userId
     * through Ptrx_ResGrpUser.SHAREDUSERID, and groups shared to any of the user's user groups
     * through Ptrx_ResGrpUserGroup.USERGROUPID. Every source carries the same condition on
     * GROUPNAME against "Default Group". The caller runs the query and reads USERID,
     * GLOBAL_PARENT_ID, GROUPID and GROUPNAME by those names.
     */
    private static SelectQuery getGlobalTreeDefaultGroups(Long userId, Long[] userGroupIdArr) {
        SelectQuery subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
        subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
        subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID", "GLOBAL_PARENT_ID"));
        subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
        subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
        // The first source filters Ptrx_ResourceGroup directly: the GROUPNAME condition together
        // with USERID equal to the given user.
        subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 2)
                .and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0)));

        // The second source joins the share table to Ptrx_ResourceGroup on GROUPID so that the
        // selected columns come from the group row, not from the share row.
        SelectQuery subQuery2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
        subQuery2.addJoin(new Join(Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), 0), 2));
        subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
        subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID", "GLOBAL_PARENT_ID"));
        subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
        subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
        subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0)
                .and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 2)));

        // The third source tests USERGROUPID against the whole userGroupIdArr array in one
        // criterion, so the caller must pass every user group id of the user at once.
        SelectQuery subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
        subQuery3.addJoin(new Join(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), 0), 2));
        subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
        subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID", "GLOBAL_PARENT_ID"));
        subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
        subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
        subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupIdArr, 8)
                .and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 2)));

        // The three sources select the same four columns in the same order, because a SQL union
        // matches columns by position. Adding or reordering a column in one subquery requires the
        // same change in the other two.
        UnionQuery unionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
        unionQuery = unionQuery.union(subQuery3, false);
        String derivedTableName = "t1";
        // The union is wrapped as derived table "t1" so the outer query can select the aliased
        // columns and sort on GROUPNAME. Every column reference after this point must use the
        // table name "t1".
        SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, unionQuery));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GLOBAL_PARENT_ID"));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPID"));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPNAME"));
        finalQuery.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "GROUPNAME"), true, false, null));

        return finalQuery;
    }

    /**
     * Counts the Ptrx_ResourceGroup rows whose PARENT_ID equals parentId and reports true when the
     * count is nonzero. The explorer-tree builders call it once per listed group to set the node's
     * "children" flag. Any exception is logged and yields false, so a failed query shows the group
     * as a leaf.
     */
    public boolean hasChildren(Long parentId) {
        boolean hasChildren = false;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), parentId, 0);
            selectQuery.setCriteria(criteria);
            hasChildren = PersistenceUtil.getRowCount(selectQuery) != 0;
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
        }
        return hasChildren;
    }

    /**
     * The global-tree counterpart of hasChildren. It looks at GLOBAL_PARENT_ID instead of
     * PARENT_ID and leaves out rows by name, id and owner before deciding. It answers false when
     * nothing qualifies or when either try block catches an error.
     */
    public boolean nodeHasChildren(Long globalParentId) {
        boolean nodeHasChildren = false;
        try {

            // The four conditions are joined into one criterion: GLOBAL_PARENT_ID equals
            // globalParentId, plus conditions on GROUPNAME against "Default Group" and "Resource
            // Groups" and on GROUPID against -2.
            Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), globalParentId, 0);
            Criteria cr2 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1);
            Criteria cr31 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Resource Groups", 1);
            Criteria cr32 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), -2L, 1);
            Criteria cr3 = cr31.and(cr32);
            Criteria cr4 = cr1.and(cr2);
            Criteria cr5 = cr3.and(cr4);
            try {
                DataObject dObj1 = PersistenceHandler.persistence.get("Ptrx_ResourceGroup", cr5);
                Iterator it = dObj1.getRows("Ptrx_ResourceGroup");
                // Stops at the first matching row whose USERID is not -2. For example, rows with
                // USERID -2 and 7 give true on the second row, while rows with only USERID -2 give
                // false.
                while (it.hasNext()) {
                    Row r = (Row) it.next();
                    Long cId = (Long) r.get("USERID");
                    if (cId != -2) {
                        nodeHasChildren = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                log.log(Level.ALL, ex.getMessage(), ex);
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return nodeHasChildren;
    }

    /**
     * Records isNewConnectionTab in the shared field before delegating, so that
     * populateDefaultNodes, reached further down the call chain, picks the matching set of
     * connection nodes.
     */
    public JSONArray getChildrenOfNode(Long userId, Long parentId, Long editGroupId, Long selectedGroup, String viewName, boolean isGlobalTree, Long landingServerId, boolean isSuperAdmin, Long loginId, String groupIdFromSubTree, boolean isNewConnectionTab) {
        this.isNewAutoLogonView = isNewConnectionTab;
        return getChildrenOfNode(userId, parentId, editGroupId, selectedGroup, viewName, isGlobalTree, landingServerId, isSuperAdmin, loginId, groupIdFromSubTree);
    }

    /**
     * Returns the child nodes of the given parent node for the global or the explorer tree.
     */
    public JSONArray getChildrenOfNode(Long userId, Long parentId, Long editGroupId, Long selectedGroup, String viewName, boolean isGlobalTree, Long landingServerId, boolean isSuperAdmin, Long loginId, String groupIdFromSubTree) {
        JSONArray jsonarr = null;
        try {
            if (isGlobalTree) {
                jsonarr = getChildrenOfNodeForGlobalTree(userId, parentId, viewName, landingServerId, loginId);
            } else {
                jsonarr = getChildrenOfNodeForExplorerTree(userId, parentId, editGroupId, selectedGroup, viewName, landingServerId, loginId);
            }
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return jsonarr;
    }

    /**
     * Adds the predefined password views (All My Passwords, Favorites,
     * Recently accessed, Owned and managed, Linux and Windows passwords) to the tree.
     */
    public void populateDefaultNodes(Long userId, String viewName, JSONArray jsonArray, Long landingServerId) {

        // Loaded once and passed to every constructJson call below, so each predefined node's
        // opened state is checked against the same snapshot of Ptrx_ResourceState.
        ArrayList openedNodes = new ArrayList();
        openedNodes = getOpenedNodes(userId);
        try {
            String passType = ResourceUtils.getHomeView();
            String gId, gName, pId = "", url = "";
            JSONObject nodeJson = null;
            String userRole = PMPUserUtil.getUserRole(userId);
            boolean isFeatureEnabled = PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("AutoLogon_SQL").roleName);
			// Holds the user's preferred default view only for PasswordTab (RESOURCETABVIEW) and
			// AutoLogonTab (HOMETABVIEW). For other views it stays "", which matches none of the
			// node ids used below, so every node there gets the plain pin icon. A node whose id
			// equals this value gets the default-pin icon instead.
			String defaultViewInTree = "";
			if ("PasswordTab".equals(viewName)) {
				defaultViewInTree = AutoLogonHelperUtil.getUserPreferredView("RESOURCETABVIEW", userId);
			}
			else if ("AutoLogonTab".equals(viewName)) {
				defaultViewInTree = AutoLogonHelperUtil.getUserPreferredView("HOMETABVIEW", userId);
			}
            // Resource tab nodes use the AjaxResponse.jsp URL built by constructUrlForResourceTab
            // and carry no table-details JSON, so their "data" value is the bare URL string.
            if ("ResourceTabView".equals(viewName)) {
                gId = "all resources";
                gName = I18NUserUtil.getMsg("jsp.resources.ResourceView.All_Resources");
                url = constructUrlForResourceTab(viewName, userId, gId, passType);
				String icon = "icon-pin tr-icons treePin";
				if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
					icon = "icon-default-pin tr-icons treePinDefault";
				}
                jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes));

                gId = "all owned resources";
                gName = I18NUserUtil.getMsg("jsp.resources.ResourceView.All_Owned_Resources");
                url = constructUrlForResourceTab(viewName, userId, gId, passType);
				icon = "icon-pin tr-icons treePin";
				if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
					icon = "icon-default-pin tr-icons treePinDefault";
				}
                jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes));
                // Disabled Resources is shown in this view only when ClientUtil.isWindows is set.
                // It uses an icon file path resolved through CDNServerUtil instead of the pin CSS
                // classes.
                if (ClientUtil.isWindows) {
                    gId = "disabled resources";
                    gName = I18NUserUtil.getMsg("jsp.resources.ResourceView.Disabled_Resources");
                    url = constructUrlForResourceTab(viewName, userId, gId, passType);
                    String iconPath = "/themes/passtrix/images/csh_vista/leaf.gif";
                    jsonArray.put(constructJson(gId, pId, gName, false, CDNServerUtil.getFilePath(iconPath), url, false, "predefined", userId, openedNodes));
                }
            } else if (!("LSResAssociationView".equals(viewName))) {
                gId = "All My Passwords";
                gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.All_My_Passwords");
                if ("AutoLogonTab".equals(viewName)) {
                    gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.All_My_Connections"); 
                }
                // The final true argument sets isShowResourcesPasswords in the node JSON. The URL
                // is built separately with the same group type and title so that the "data" object
                // pairs it with these details.
                nodeJson = constructJsonForNode(viewName, userId, passType, "All My Passwords", gName, true);
                url = constructUrlForPredefined(viewName, userId, passType, "All My Passwords", gName);
                String icon = "icon-pin tr-icons treePin";
                if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                    icon = "icon-default-pin tr-icons treePinDefault";
                }
                jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));

                // Owned and managed is offered only to users whose role includes the "Resource"
                // feature role, and its URL gains "&isManagedOwned=true" after the common
                // parameters.
                if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource").roleName)) {

                    gName = I18NUserUtil.getMsg("jsp.passwordView.owned_and_managed");
                    nodeJson = constructJsonForNode(viewName, userId, passType, "Owned and managed", gName, true);
                    url = constructUrlForPredefined(viewName, userId, passType, "Owned and managed", gName) + "&isManagedOwned=true";
                    gId = "Owned And Managed Passwords";
                    icon = "icon-pin tr-icons treePin";
                    if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                        icon = "icon-default-pin tr-icons treePinDefault";
                    }
                    jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
                }
                // From this node on, the six-argument helpers pass a target view name such as
                // "FavouritePasswords". That name becomes tableViewName in the URL and
                // "components/FavouritePasswords" as the child table layout.
                gId = "My Favourite Passwords";
                gName = I18NUserUtil.getMsg("java.AjaxTreeUtils.FavoritePasswords.Favorites");
                nodeJson = constructJsonForNode(viewName, userId, passType, "My Favourite Passwords", gName, "FavouritePasswords");
                url = constructUrlForPredefined(viewName, userId, passType, "My Favourite Passwords", gName, "FavouritePasswords");
                gName = I18NUserUtil.getMsg("java.AjaxTreeUtils.FavoritePasswords.Favorites");
                icon = "icon-pin tr-icons treePin";
                if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                    icon = "icon-default-pin tr-icons treePinDefault";
                }
                jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
                gId = "My Recent Passwords";
                gName = I18NUserUtil.getMsg("java.AjaxTreeUtils.FavoritePasswords.RecentlyAccessed");
                url = constructUrlForPredefined(viewName, userId, passType, "My Recent Passwords", gName, "RecentPasswords");
                nodeJson = constructJsonForNode(viewName, userId, passType, "My Recent Passwords", gName, "RecentPasswords");
                icon = "icon-pin tr-icons treePin";
                if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                    icon = "icon-default-pin tr-icons treePinDefault";
                }
                jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));

                // Here Disabled Resources needs PasswordTab and the "Resource" feature role, plus
                // either the Windows flag or at least one disabled resource.
                // containDisableResource runs its count query only when ClientUtil.isWindows is
                // false, because the || stops at the first true operand.
                if ((ClientUtil.isWindows || containDisableResource()) && "PasswordTab".equals(viewName) && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource").roleName)) {
                    gId = "disabled resources";
                    gName = I18NUserUtil.getMsg("jsp.resources.ResourceView.Disabled_Resources");
                    url = constructUrlForResourceTab(viewName, userId, gId, passType);
                    icon = "icon-pin tr-icons treePin";
                    nodeJson = constructJsonForNode(viewName, userId, passType, "disabled resources", gName, true);
                    if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                        icon = "icon-default-pin tr-icons treePinDefault";
                    }
                    jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
                }

                // The trash feature is checked against the role name loaded once at the top, and
                // the Trash node appears only on PasswordTab.
                boolean isTrashFeatureEnabled = PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("ResourceTrash").roleName);
                if (isTrashFeatureEnabled && "PasswordTab".equals(viewName)) {
                    gId = "Trash";
                    gName = I18NUserUtil.getMsg("jsp.trash");
                    icon = "icon-pin tr-icons treePin";
                    url = constructUrlForPredefined(viewName, userId, passType, "Trash", gName, "Trash");
                    nodeJson = constructJsonForNode(viewName, userId, passType, "Trash", gName, "Trash");
                    jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
                }

                // The connection-specific nodes follow and apply only to AutoLogonTab, so the
                // inner viewName checks in this block always find AutoLogonTab.
                if ("AutoLogonTab".equals(viewName)) {
                    // The Windows RDP, Linux and SQL nodes appear when the edition is PMP-only or
                    // the new connection view is off. The SQL node additionally needs the
                    // AutoLogon_SQL feature role computed at the top. Their table view names come
                    // from MSPUtil.getViewName.
                    if (FeatureEditionMapper.isPMPOnly() || !isNewAutoLogonView) {
                        gId = "WINDOWSRDP";
                        gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.Windows_RDP_Passwords");
                        if ("AutoLogonTab".equals(viewName)) {
                            gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.Windows_RDP_Connections"); 
                        }
                        url = constructUrlForPredefined(viewName, userId, passType, "WINDOWSRDP", gName, MSPUtil.getViewName("WindowsRDP"));
                        nodeJson = constructJsonForNode(viewName, userId, passType, "WINDOWSRDP", gName, MSPUtil.getViewName("WindowsRDP"));
                        icon = "icon-pin tr-icons treePin";
                        if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                            icon = "icon-default-pin tr-icons treePinDefault";
                        }
                        jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));

                        gId = "LINUXSSH";
                        gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.Linux_Passwords");
                        if ("AutoLogonTab".equals(viewName)) {
                            gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.Linux_Connections"); 
                        }
                        url = constructUrlForPredefined(viewName, userId, passType, "LINUXSSH", gName, MSPUtil.getViewName("LinuxSSH"));
                        nodeJson = constructJsonForNode(viewName, userId, passType, "LINUXSSH", gName, MSPUtil.getViewName("LinuxSSH"));
                        icon = "icon-pin tr-icons treePin";
                        if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                            icon = "icon-default-pin tr-icons treePinDefault";
                        }
                        jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
                        if (isFeatureEnabled) {
                            gId = SQLPASSWORDS;
                            gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.Sql_Passwords");
                            if ("AutoLogonTab".equals(viewName)) {
                                gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.Sql_Connections"); 
                            }
                            url = constructUrlForPredefined(viewName, userId, passType, SQLPASSWORDS, gName, "SqlPasswords");
                            nodeJson = constructJsonForNode(viewName, userId, passType, SQLPASSWORDS, gName, "SqlPasswords");
                            icon = "icon-pin tr-icons treePin";
                            if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                                icon = "icon-default-pin tr-icons treePinDefault";
                            }
                            jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
                        }
                    }
                    // Show Bookmarklet view
                    gId = "PMP Bookmarklet";
                    // The bookmarklet node is added on AutoLogonTab whatever the edition or view
                    // flag. It uses the five-argument URL helper, so its tableViewName parameter
                    // is empty.
                    gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.Bookmarklet_Passwords");
                    if ("AutoLogonTab".equals(viewName)) {
                        gName = I18NUserUtil.getMsg("jsp.home.PasswordLinks.Bookmarklet_Connections"); 
                    }
                    url = constructUrlForPredefined(viewName, userId, passType, "PMP Bookmarklet", gName);
                    nodeJson = constructJsonForNode(viewName, userId, passType, "PMP Bookmarklet", gName);
                    icon = "icon-pin tr-icons treePin";
                    if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                        icon = "icon-default-pin tr-icons treePinDefault";
                    }
                    jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));

                    // HTTPS Proxy needs both the HttpsProxyConnection feature role and the new
                    // connection view. With isNewAutoLogonView false, it is hidden even for users
                    // who hold the role.
                    if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("HttpsProxyConnection").roleName) && this.isNewAutoLogonView) {
                        gId = "HTTPS Proxy";
                        gName = I18NUserUtil.getMsg("java.pam.connections_tab.https_proxy_connection");
                        url = constructUrlForPredefined(viewName, userId, passType, "HTTPS Proxy", gName);
                        nodeJson = constructJsonForNode(viewName, userId, passType, "HTTPS Proxy", gName);
                        icon = "icon-pin tr-icons treePin";
                        if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                            icon = "icon-default-pin tr-icons treePinDefault";
                        }
                        jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
                    }

                    // Transfer Files needs the PAM edition, the new connection view and the
                    // TransferFileLinux feature role, all three at once.
                    if (FeatureEditionMapper.isPAM() && this.isNewAutoLogonView && PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("TransferFileLinux").roleName)) {
                        gId = "Transfer Files";
                        gName = I18NUserUtil.getMsg("amp.sftp.transfer_files");
                        if ("AutoLogonTab".equals(viewName)) {
                            gName = I18NUserUtil.getMsg("amp.sftp.transfer_files"); 
                        }
                        url = constructUrlForPredefined(viewName, userId, passType, "Transfer Files", gName, "transferfiles");
                        nodeJson = constructJsonForNode(viewName, userId, passType, "Transfer Files", gName, "transferfiles");
                        icon = "icon-pin tr-icons treePin";
                        if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
                            icon = "icon-default-pin tr-icons treePinDefault";
                        }
                        jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
                    }
                }
            } else if (("LSResAssociationView".equals(viewName))) {
                gId = "Associated_Resources";
                gName = I18NUserUtil.getMsg("jsp.admin.landingserver.Associated_Resources");
                if (FeatureEditionMapper.isRAMOnly()) {
                    gName = I18NUserUtil.getMsg("amp.admin.landingserver.Associated_Connections"); 
                }
                // For example, landingServerId 9 and userId 5 give
                // "LSResAssociationView.ec?USER_ID=5&TYPE=associated&LANDINGSERVERID=9&GROUPID=all
                // resources".
                url = constructUrlForPredefinedWithLandingServer(viewName, userId, "associated", "all resources", landingServerId);
                String icon = "icon-pin tr-icons treePin";
                jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes));

                gId = "Dissociated_Resources";
                gName = I18NUserUtil.getMsg("jsp.admin.landingserver.Dissociated_Resources");
                if (FeatureEditionMapper.isRAMOnly()) {
                    gName = I18NUserUtil.getMsg("amp.admin.landingserver.Dissociated_Connections"); 
                }
                url = constructUrlForPredefinedWithLandingServer(viewName, userId, "dissociated", "all resources", landingServerId);
                icon = "icon-pin tr-icons treePin";
                jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes));

                // The third node is added only outside the RAM-only edition and uses TYPE=all with
                // the group id "all owned resources".
                if (!FeatureEditionMapper.isRAMOnly()) {
                    gId = "all owned resources";
                    gName = I18NUserUtil.getMsg("jsp.resources.ResourceView.All_Owned_Resources");
                    if (FeatureEditionMapper.isRAMOnly()) {
                        gName = I18NUserUtil.getMsg("amp.resources.ResourceView.All_Owned_Connections"); 
                    }
                    url = constructUrlForPredefinedWithLandingServer(viewName, userId, "all", "all owned resources", landingServerId);
                    icon = "icon-pin tr-icons treePin";
                    jsonArray.put(constructJson(gId, pId, gName, false, icon, url, false, "predefined", userId, openedNodes));
                }

            }
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    /**
     * Records the opened nodes of a user in the table.
     * This is to remove the children of closed nodes during initial load.
     */
    public static void setOpenedNodes(Long groupId, Long userId) {
        try {
            DataObject dObj1 = PersistenceHandler.persistence.constructDataObject();

            Criteria cr1 = new Criteria(new Column("Ptrx_ResourceState", "GROUPID"), groupId, 0);
            Criteria cr2 = new Criteria(new Column("Ptrx_ResourceState", "USERID"), userId, 0);
            Criteria cr3 = cr1.and(cr2);

            // The organization filter is turned off only around the read, so the lookup sees the
            // user's rows across organizations, and it is set back to "false" right after.
            PMPThreadLocal.setSkipOrganizationFilter("true");
            DataObject dObj2 = PersistenceHandler.persistence.get("Ptrx_ResourceState", cr3);
            PMPThreadLocal.setSkipOrganizationFilter("false");

            // The insert goes through PasstrixliteUtil.getROPersistenceBean(), while
            // setRootOpenedNodes writes through PersistenceHandler.persistence.
            if (dObj2.isEmpty()) {
                Row r1 = new Row("Ptrx_ResourceState");
                r1.set("GROUPID", groupId);
                r1.set("USERID", userId);
                dObj1.addRow(r1);
                PasstrixliteUtil.getROPersistenceBean().add(dObj1);
            }
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the list of opened nodes for a user.
     */
    public static ArrayList getOpenedNodes(Long userId) {
        ArrayList openedNodes = new ArrayList();
        try {
            DataObject dObj = PersistenceHandler.persistence.constructDataObject();

            Criteria cr = new Criteria(new Column("Ptrx_ResourceState", "USERID"), userId, 0);

            PMPThreadLocal.setSkipOrganizationFilter("true");
            dObj = PersistenceHandler.persistence.get("Ptrx_ResourceState", cr);
            PMPThreadLocal.setSkipOrganizationFilter("false");

            Iterator it = dObj.getRows("Ptrx_ResourceState");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long gId = (Long) r.get("GROUPID");
                openedNodes.add(gId);
            }
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return openedNodes;
    }

    /**
     * Records the opened root nodes.
     */
    public static void setRootOpenedNodes(Long groupId, Long userId) {
        try {
            DataObject dObj1 = PersistenceHandler.persistence.constructDataObject();

            Criteria cr1 = new Criteria(new Column("Ptrx_RootNodeResourceState", "GROUPID"), groupId, 0);
            Criteria cr2 = new Criteria(new Column("Ptrx_RootNodeResourceState", "USERID"), userId, 0);
            Criteria cr3 = cr1.and(cr2);

            PMPThreadLocal.setSkipOrganizationFilter("true");
            DataObject dObj2 = PersistenceHandler.persistence.get("Ptrx_RootNodeResourceState", cr3);
            PMPThreadLocal.setSkipOrganizationFilter("false");

            if (dObj2.isEmpty()) {
                Row r1 = new Row("Ptrx_RootNodeResourceState");
                r1.set("GROUPID", groupId);
                r1.set("USERID", userId);
                dObj1.addRow(r1);

                PersistenceHandler.persistence.add(dObj1);
            }
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the closed node from the table.
     */
    public static void closeOpenedNode(Long groupId, Long userId) {
        try {
            Criteria cr1 = new Criteria(new Column("Ptrx_ResourceState", "GROUPID"), groupId, 0);
            Criteria cr2 = new Criteria(new Column("Ptrx_ResourceState", "USERID"), userId, 0);
            Criteria cr3 = cr1.and(cr2);
            PMPThreadLocal.setSkipOrganizationFilter("true");
            // The delete is driven by the criterion alone, with the organization filter off, and
            // removes every row matching both group and user.
            PersistenceHandler.persistence.delete(cr3);
            PMPThreadLocal.setSkipOrganizationFilter("false");

        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the closed root node from the table.
     */
    public static void closeRootOpenedNode(Long groupId, Long userId) {
        try {
            Criteria cr1 = new Criteria(new Column("Ptrx_RootNodeResourceState", "GROUPID"), groupId, 0);
            Criteria cr2 = new Criteria(new Column("Ptrx_RootNodeResourceState", "USERID"), userId, 0);
            Criteria cr3 = cr1.and(cr2);
            PMPThreadLocal.setSkipOrganizationFilter("true");
            PersistenceHandler.persistence.delete(cr3);
            PMPThreadLocal.setSkipOrganizationFilter("false");

        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the list of opened report nodes in the audit tab.
     */
    public static String getReportNodeOpen(Long userId) {
        try {
            Long orgId = null;
            // The organization id comes from the thread-local context, so this must run on a
            // request thread where that context is set. Otherwise Long.valueOf fails and the
            // method returns "".
            orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());            
            Criteria cr1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0).and  (new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "REPORTOPENNODELIST", 0).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), orgId, 0)));
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", cr1);
            // An empty result has no Ptrx_UserConfiguration table at all, so containsTable is the
            // test for whether a row was found.
            if (!dObj.containsTable("Ptrx_UserConfiguration")) {
                return "";
            } else {
                Row row = dObj.getFirstRow("Ptrx_UserConfiguration");
                String reportArrayStr = (String) row.get("CONFVALUE");
                return reportArrayStr;
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            return "";
        }
    }

    /**
     * Records the opened report nodes in the audit tab.
     */
    public static String setReportNodeOpen(Long userId, String reportId) {
        try {
            Long orgId = null;
            orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());            
            Criteria cr1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0).and(	new Criteria	(new Column("Ptrx_UserConfiguration", "CONFKEY"), "REPORTOPENNODELIST", 0).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), orgId, 0)));

            DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", cr1);
            if (dObj.containsTable("Ptrx_UserConfiguration")) {
                //row existing, update row and send success                
                Row row = dObj.getFirstRow("Ptrx_UserConfiguration");
                String reportArrayStr = (String) row.get("CONFVALUE");
				// The id is appended with a trailing comma only when the stored string does not
				// already contain it. For example, "12," with reportId "15" becomes "12,15,", and
				// calling again with "15" leaves it unchanged.
				if (!reportArrayStr.contains(reportId)) {
					reportArrayStr = reportArrayStr.concat(reportId + ",");
					row.set("CONFVALUE", reportArrayStr);
					dObj.updateRow(row);
					PersistenceHandler.update(dObj);
				}
            } else {
                //row does not exists, add row and send success
                Row row = new Row("Ptrx_UserConfiguration");
                // A new row starts the list as reportId plus a comma, for example "15,", and
                // records the organization so the three-part lookup above finds it next time.
                row.set("USERID", userId);
                row.set("CONFKEY", "REPORTOPENNODELIST");                
                row.set("CONFVALUE", reportId+",");
                row.set("ORGANIZATIONID", orgId);                
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
            }
            return "SUCCESS";
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            return "FAILED";
        }
    }

    /**
     * Removes the closed report node from the stored list.
     */
    public static String setReportNodeClose(Long userId, String reportId) {

        try {
            Long orgId = null;
            orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());            
            Criteria cr1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0).and(	new Criteria	(new Column("Ptrx_UserConfiguration", "CONFKEY"), "REPORTOPENNODELIST", 0).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), orgId, 0)));
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", cr1);
            if (dObj.containsTable("Ptrx_UserConfiguration")) {
                //row existing, update row and send success
                Row row = dObj.getFirstRow("Ptrx_UserConfiguration");
                String reportArrayStr = (String) row.get("CONFVALUE");
                if (reportArrayStr.contains(reportId)) {
					// Removes the id together with its trailing comma. For example, "12,15," with
					// reportId "15" becomes "12,".
					reportArrayStr = reportArrayStr.replace(reportId + ",", "");
					row.set("CONFVALUE", reportArrayStr);
					dObj.updateRow(row);
					PersistenceHandler.update(dObj);
                }

            } 
            // "SUCCESS" is also returned when the user has no configuration row, since there is
            // nothing to remove.
            return "SUCCESS";
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            return "FAILED";
        }

    }

    /**
     * Checks whether the string consists of digits only.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each shorter overload passes null for the next optional argument, ending in the 14-argument
     * version: table details, then context menu, then root node id, then collapse flag.
     */
    public JSONObject constructJson(String gId, String pId, String gName, boolean hasChildren, String icon, String url, boolean isDisabled, String type, Long userId, ArrayList openedNodes) {
        return constructJson(gId, pId, gName, hasChildren, icon, url, isDisabled, type, userId, openedNodes, null);
    }

    public JSONObject constructJson(String gId, String pId, String gName, boolean hasChildren, String icon, String url, boolean isDisabled, String type, Long userId, ArrayList openedNodes, JSONObject tableViewDetails) {
        return constructJson(gId, pId, gName, hasChildren, icon, url, isDisabled, type, userId, openedNodes, tableViewDetails, null);
    }

    public JSONObject constructJson(String gId, String pId, String gName, boolean hasChildren, String icon, String url, boolean isDisabled, String type, Long userId, ArrayList openedNodes, JSONObject tableViewDetails, JSONObject menuDetail) {
        return constructJson(gId, pId, gName, hasChildren, icon, url, isDisabled, type, userId, openedNodes, tableViewDetails, menuDetail, null);
    }

    public JSONObject constructJson(String gId, String pId, String gName, boolean hasChildren, String icon, String url, boolean isDisabled, String type, Long userId, ArrayList openedNodes, JSONObject tableViewDetails, JSONObject menuDetail, Long rootNodeId) {
        return constructJson(gId, pId, gName, hasChildren, icon, url, isDisabled, type, userId, openedNodes, tableViewDetails, menuDetail, rootNodeId, null);
    }

    /**
     * Assembles one tree node from id, parent id, label, icon, URL, disabled flag, type and
     * optional extras. The "opened" state depends on the collapse setting, fixed root ids, the org
     * root id and the opened-node list. A null result means the build failed, and callers still
     * put that null into their arrays.
     */
    public JSONObject constructJson(String gId, String pId, String gName, boolean hasChildren, String icon, String url, boolean isDisabled, String type, Long userId, ArrayList openedNodes, JSONObject tableViewDetails, JSONObject menuDetail, Long rootNodeId, Boolean isTreeCollapsed) {
        JSONObject jObj = null;
        try {

            // The collapse flag and the root node id fall back to a setting lookup and to MSPUtil
            // when passed as null. Loops that build many nodes can compute both once and pass them
            // in.
            boolean treeCollapsed = isTreeCollapsed != null ? isTreeCollapsed.booleanValue() : PMPUtils.isSettingEnabled("ISHOMETREECOLLAPSED");
            // Ids that are not numeric keep the value 0 here. A label-style id such as "Trash" is
            // therefore looked up in openedNodes as 0L.
            Long tempGId = new Long("0");

            jObj = new JSONObject();
            jObj.put("id", gId);
            jObj.put("parent_id", pId);
            // The displayed text is HTML-encoded, while the anchor title below gets the raw name,
            // which is what updateTitle later replaces.
            jObj.put("text", PasstrixliteUtil.encodeHTML(gName));

            JSONObject jObj2 = new JSONObject();

            if (isDisabled) {
                jObj2.put("disabled", true);
            }
            // isNumeric rejects a leading minus, so negative ids such as "-100001" and "-10001"
            // are never parsed. They can be opened only through the literal checks in the next
            // condition.
            if (this.isNumeric(gId)) {
                tempGId = new Long(gId);
            }

            rootNodeId = rootNodeId != null ? rootNodeId : MSPUtil.getRootNodeIdForOrg();

            // With the collapse setting off, a node opens when it is "0", "-100001", the org root
            // id or a recorded opened group. For example, gId "42" with openedNodes holding 42L
            // opens, while "43" does not. With collapse on, none of these open.
            if (!treeCollapsed && ("0".equals(gId) || "-100001".equals(gId) || gId.equals(String.valueOf(rootNodeId)) || openedNodes.contains(tempGId))) {
                jObj2.put("opened", true);
            }
            // "Admin Actions" opens whatever the collapse setting or the opened-node list says.
            if (gId.equals("Admin Actions")) {
                jObj2.put("opened", true);
            }
            jObj.put("state", jObj2);
            // Holds the caller's hasChildren boolean as given. Builders pass the result of
            // hasChildren or nodeHasChildren, or a constant.
            jObj.put("children", hasChildren);
            // A null icon is written as the boolean false, not omitted, so the node is sent with
            // an explicit "no icon" value.
            if (icon != null) {
                jObj.put("icon", icon);
            } else {
                jObj.put("icon", false);
            }
            String className = "treetooltip";

            // The types "foreignresource" and "disabledResource" add a greyed-node CSS class, and
            // "celectedResource" adds "jstree-clicked". Any other type keeps just "treetooltip".
            if ("foreignresource".equals(type) || "disabledResource".equals(type)) {
                className += " disabled_global_tree_node";
            }

            if ("celectedResource".equals(type)) {
                className += " jstree-clicked";
            }

            JSONObject attributesForAtag = new JSONObject();
            attributesForAtag.put("title", gName);
            attributesForAtag.put("class", className);

            // Every node carries this same literal JSON text under "g_has". No value here depends
            // on the node.
            jObj.put("g_has", "{\"key1\":\"key 1\",\"key2\":\"key 2\"}");
            jObj.put("a_attr", attributesForAtag);

            // "data" is the bare URL unless table details are given. In that case it is replaced
            // by an object holding the URL and the details under "table_details".
            jObj.put("data", url);
            jObj.put("aria-label", gId); //accessibility
            if (null != tableViewDetails) {
                JSONObject dataObject = new JSONObject();
                dataObject.put("url", url);
                dataObject.put("table_details", tableViewDetails);
                jObj.put("data", dataObject);
            }
            if (null != menuDetail) {
                jObj.put("contextMenu", menuDetail);
            }
            // The type string is sent unchanged. Some callers use "resourcegroup" both as the type
            // and as the URL value.
            jObj.put("type", type);
            return jObj;
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Only viewName is URL-encoded. For example, ("ResourceTabView", 5, "all resources", "P")
     * gives "jsp/xmlhttp/AjaxResponse.jsp?RequestType=ResourceTabViewPref&USER_ID=5&GROUPID=all
     * resources&VIEWNAME=P".
     */
    private String constructUrlForResourceTab(String viewName, Long userId, String groupId, String passType) throws Exception {
        String url = "jsp/xmlhttp/AjaxResponse.jsp";
        url = url + "?RequestType=" + PasstrixliteUtil.encodeURL(viewName) + "Pref&USER_ID=" + userId + "&GROUPID=" + groupId + "&VIEWNAME=" + passType;
        return url;
    }

    /**
     * Same AjaxResponse.jsp request as constructUrlForResourceTab without the VIEWNAME parameter,
     * used for individual groups in the resource and explorer trees.
     */
    private String constructUrlForResourceTabGroups(String viewName, Long userId, String groupId) throws Exception {
        String url = "jsp/xmlhttp/AjaxResponse.jsp";
        url = url + "?RequestType=" + PasstrixliteUtil.encodeURL(viewName) + "Pref&USER_ID=" + userId + "&GROUPID=" + groupId;
        return url;
    }

    /**
     * Builds a ".cc" URL from the encoded view name. For example, ("PasswordTab", 5, "42", "P",
     * ...) gives "PasswordTab.cc?USERID=5&GROUPID=42&PASSTYPE=P". The last argument is not placed
     * in the URL.
     */
    private String constructUrlForGroups(String viewName, Long userId, String groupId, String passType, String groupType) throws Exception {
        String url = "";
        url = url + PasstrixliteUtil.encodeURL(viewName) + ".cc?USERID=" + userId + "&GROUPID=" + groupId + "&PASSTYPE=" + passType;
        return url;
    }

    /**
     * Passes "" as the target view, so the URL ends with "&tableViewName=" and no value after it.
     */
    public String constructUrlForPredefined(String viewName, Long userId, String passType, String groupType, String viewTitle) throws Exception {
        return constructUrlForPredefined(viewName, userId, passType, groupType, viewTitle, "");
    }

    /**
     * Public entry that keeps the toggle flag false and the group id null.
     */
    public JSONObject constructJsonForNode(String viewName, Long userId, String passType, String groupType, String viewTitle, String targetViewName) throws Exception {
        return constructJsonForNode(viewName, userId, passType, groupType, viewTitle, targetViewName, false, null);
    }

    /**
     * Target view name null means no childTableLayoutName key is added.
     */
    private JSONObject constructJsonForNode(String viewName, Long userId, String passType, String groupType, String viewTitle) throws Exception {
        return constructJsonForNode(viewName, userId, passType, groupType, viewTitle, null, false, null);
    }

    /**
     * Used for predefined nodes that need the resources/passwords toggle but have no fixed table
     * view.
     */
    private JSONObject constructJsonForNode(String viewName, Long userId, String passType, String groupType, String viewTitle, boolean isTogglePasswordsResources) throws Exception {
        return constructJsonForNode(viewName, userId, passType, groupType, viewTitle, null, isTogglePasswordsResources, null);
    }

    /**
     * Used for group nodes: toggle on plus the numeric group id, with no target view.
     */
    private JSONObject constructJsonForNode(String viewName, Long userId, String passType, String groupType, String viewTitle, boolean isTogglePasswordsResources, Long groupId) throws Exception {
        return constructJsonForNode(viewName, userId, passType, groupType, viewTitle, null, isTogglePasswordsResources, groupId);
    }

    /**
     * Collects the parameters a table view needs for a node into one object, which constructJson
     * nests under data.table_details. The group types "Expired Passwords", "Policy Violated
     * Passwords" and "Conflicting Passwords" each add their own icon flag and a localized
     * mouse-over text built from the group type.
     */
    private JSONObject constructJsonForNode(String viewName, Long userId, String passType, String groupType, String viewTitle, String targetViewName, boolean isTogglePasswordResources, Long groupId) throws Exception {
        JSONObject nodeJson = new JSONObject();
        nodeJson.put("userId", userId);
        nodeJson.put("passType", passType);
        nodeJson.put("groupType", groupType);
        nodeJson.put("viewTitle", viewTitle);
        nodeJson.put("tableViewName", targetViewName);
        // For example, targetViewName "ExpiredPasswords" gives childTableLayoutName
        // "components/ExpiredPasswords".
        if (null != targetViewName) {
            nodeJson.put("childTableLayoutName", "components/" + targetViewName);
        }
        // The three group types are mutually exclusive branches, so a node gets at most one of
        // showIconExp, showIconPol or showIconCon.
        if ("Expired Passwords".equals(groupType)) {
            nodeJson.put("showIconExp", true);
            nodeJson.put("mouseOverText", I18NUserUtil.getMsg("java.reset.ResourceTab.InfoIconMessage", groupType));
        } else if ("Policy Violated Passwords".equals(groupType)) {
            nodeJson.put("showIconPol", true);
            nodeJson.put("mouseOverText", I18NUserUtil.getMsg("java.reset.ResourceTab.InfoIconMessage", groupType));
        } else if ("Conflicting Passwords".equals(groupType)) {
            nodeJson.put("showIconCon", true);
            nodeJson.put("mouseOverText", I18NUserUtil.getMsg("java.reset.ResourceTab.InfoIconMessage", groupType));
        }
        nodeJson.put("isShowResourcesPasswords", isTogglePasswordResources);
        nodeJson.put("groupId", groupId);
        return nodeJson;
    }

    /**
     * Builds a ".ec" URL with only viewName encoded. For example, ("PasswordTab", 5, "P", "Trash",
     * "Trash", "Trash") gives
     * "PasswordTab.ec?USERID=5&PASSTYPE=P&GROUP_TYPE=Trash&viewTitle=Trash&tableViewName=Trash".
     */
    public String constructUrlForPredefined(String viewName, Long userId, String passType, String groupType, String viewTitle, String targetViewName) throws Exception {
        String url = "";
        url = url + PasstrixliteUtil.encodeURL(viewName) + ".ec?USERID=" + userId + "&PASSTYPE=" + passType + "&GROUP_TYPE=" + groupType + "&viewTitle=" + viewTitle + "&tableViewName=" + targetViewName;

        return url;
    }

    /**
     * Landing-server URL with the parameter order USER_ID, TYPE, LANDINGSERVERID, GROUPID. TYPE
     * carries "associated", "dissociated" or "all".
     */
    private String constructUrlForPredefinedWithLandingServer(String viewName, Long userId, String groupType, String groupId, Long landingServerId) throws Exception {
        String url = "";
        url = url + PasstrixliteUtil.encodeURL(viewName) + ".ec?USER_ID=" + userId + "&TYPE=" + groupType + "&LANDINGSERVERID=" + landingServerId + "&GROUPID=" + groupId;

        return url;
    }

    /**
     * Same parameters as the predefined landing-server URL but with GROUPID before
     * LANDINGSERVERID. It is used for real group ids, for example
     * "LSResAssociationView.ec?USER_ID=5&TYPE=all&GROUPID=42&LANDINGSERVERID=9".
     */
    private String constructUrlForLandingServerGroups(String viewName, Long userId, String groupType, String groupId, Long landingServerId) throws Exception {
        String url = "";
        url = url + PasstrixliteUtil.encodeURL(viewName) + ".ec?USER_ID=" + userId + "&TYPE=" + groupType + "&GROUPID=" + groupId + "&LANDINGSERVERID=" + landingServerId;
        return url;
    }

    /**
     * Builds the children of the "Admin Actions" node, each with parent id "Admin Actions" and
     * type "predefined". Every child requires PasswordTab, and all but Trash also require the
     * "Resource" feature role. Unlike populateDefaultNodes, an error here discards the partial
     * array and returns null.
     */
    public JSONArray getChildrenOfNodeForAdminActions(Long userId, String parentId, String viewName, Long landingServerId, boolean isSuperAdmin, Long loginId, String groupIdFromSubTree) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            String passType = ResourceUtils.getHomeView();
            String userRole = PMPUserUtil.getUserRole(userId);
			String defaultViewInTree = "";
			if ("PasswordTab".equals(viewName)) {
				defaultViewInTree = AutoLogonHelperUtil.getUserPreferredView("RESOURCETABVIEW", userId);
			}
			else if ("AutoLogonTab".equals(viewName)) {
				defaultViewInTree = AutoLogonHelperUtil.getUserPreferredView("HOMETABVIEW", userId);
			}
            // The list holds only the parentId string. constructJson looks up Long values in it,
            // so these children open only through the fixed-id rules.
            ArrayList openedNodes = new ArrayList();
            openedNodes.add(parentId);

            // The next three nodes share the same guard and use the three group types that
            // constructJsonForNode decorates with icon flags and mouse-over text.
            if ("PasswordTab".equals(viewName) && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource").roleName)) {
                String gId = "Expired Passwords";
                String gName = I18NUserUtil.getMsg("jsp.reports.PasswordExpiry.Expired_Passwords");
                String icon = "icon-pin tr-icons treePin";
				if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
					icon = "icon-default-pin tr-icons treePinDefault";
				}
                JSONObject nodeJson = constructJsonForNode(viewName, userId, passType, "Expired Passwords", gName, "ExpiredPasswords");
                // Each of these URLs comes from the five-argument helper, so tableViewName is
                // empty, and "&isManagedOwned=true" is appended at the end.
                String url = constructUrlForPredefined(viewName, userId, passType, "Expired Passwords", gName) + "&isManagedOwned=true";
                jsonArray.put(constructJson(gId, "Admin Actions", gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
            }

            if ("PasswordTab".equals(viewName) && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource").roleName)) {
                String gId = "Conflicting Passwords";
                String gName = I18NUserUtil.getMsg("jsp.dialog.dashboard.integrity_password");
                String icon = "icon-pin tr-icons treePin";
				if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
					icon = "icon-default-pin tr-icons treePinDefault";
				}
                JSONObject nodeJson = constructJsonForNode(viewName, userId, passType, "Conflicting Passwords", gName, "ConflictingPasswords");
                String url = constructUrlForPredefined(viewName, userId, passType, "Conflicting Passwords", gName) + "&isManagedOwned=true";
                jsonArray.put(constructJson(gId, "Admin Actions", gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
            }

            if ("PasswordTab".equals(viewName) && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource").roleName)) {
                String gId = "Policy Violated Passwords";
                String gName = I18NUserUtil.getMsg("jsp.maindashboard.Non_Compliant_Passwords");
                String icon = "icon-pin tr-icons treePin";
				if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
					icon = "icon-default-pin tr-icons treePinDefault";
				}
                JSONObject nodeJson = constructJsonForNode(viewName, userId, passType, "Policy Violated Passwords", gName, "ViolatedPasswords");
                String url = constructUrlForPredefined(viewName, userId, passType, "Policy Violated Passwords", gName) + "&isManagedOwned=true";
                jsonArray.put(constructJson(gId, "Admin Actions", gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
            }

            // Same condition as the Disabled Resources node in populateDefaultNodes; the count
            // query runs only when ClientUtil.isWindows is false.
            if ((ClientUtil.isWindows || containDisableResource()) && "PasswordTab".equals(viewName) && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource").roleName)) {
                String gId = "disabled resources";
                String gName = I18NUserUtil.getMsg("jsp.resources.ResourceView.Disabled_Resources");
                String url = constructUrlForResourceTab(viewName, userId, gId, passType);
                String icon = "icon-pin tr-icons treePin";
				if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
					icon = "icon-default-pin tr-icons treePinDefault";
				}
                JSONObject nodeJson = constructJsonForNode(viewName, userId, passType, "disabled resources", gName, true);
                jsonArray.put(constructJson(gId, "Admin Actions", gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
            }

            boolean isTrashFeatureEnabled = PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("ResourceTrash").roleName);

            if (isTrashFeatureEnabled && "PasswordTab".equals(viewName)) {
                String gId = "Trash";
                String gName = I18NUserUtil.getMsg("jsp.trash");
                String icon = "icon-pin tr-icons treePin";
				if(defaultViewInTree != null && defaultViewInTree.equals(gId)){
					icon = "icon-default-pin tr-icons treePinDefault";
				}
                String url = constructUrlForPredefined(viewName, userId, passType, "Trash", gName, "Trash");
                JSONObject nodeJson = constructJsonForNode(viewName, userId, passType, "Trash", gName, "Trash");
                jsonArray.put(constructJson(gId, "Admin Actions", gName, false, icon, url, false, "predefined", userId, openedNodes, nodeJson));
            }

        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
            // Returning null instead of the partly built array tells the caller the whole Admin
            // Actions list failed.
            return null;
        }
        return jsonArray;
    }

    /**
     * Entry point that also accepts non-numeric parent ids. It records isNewConnectionTab in the
     * shared field, then routes to the global tree or to the Admin Actions children.
     */
    public JSONArray getChildrenOfNodeForAdminTree(Long userId, String parentId, String viewName, boolean isGlobalTree, Long landingServerId, boolean isSuperAdmin, Long loginId, String groupIdFromSubTree, boolean isNewConnectionTab) {
        JSONArray jsonArray = null;
        try {
            this.isNewAutoLogonView = isNewConnectionTab;
            if (isGlobalTree) {
                // The global tree needs a numeric id, so a parent such as "Admin Actions" makes
                // parseLong throw. The exception is logged and the method returns null.
                jsonArray = getChildrenOfNodeForGlobalTree(userId, Long.parseLong(parentId), viewName, landingServerId, loginId);
            } else {
                jsonArray = getChildrenOfNodeForAdminActions(userId, parentId, viewName, landingServerId, isSuperAdmin, loginId, groupIdFromSubTree);
            }
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Saves the chosen node as the user's preferred view of type userPrefView (for example
     * RESOURCETABVIEW) only when nodeId is non-empty, which is what turns that node's pin into the
     * default-pin icon. Errors are logged at INFO, with the stack trace at FINEST.
     */
    public static String updateUserPreferedView(String nodeId, String userPrefView, Long userId) {
        String result = "Failed";
        try {
			if (nodeId != null && !nodeId.isEmpty()) {
				AutoLogonHelperUtil.updateUserPreference(userId, nodeId, userPrefView);
			}
        } catch (Exception exception) {
            log.log(Level.INFO, exception.getMessage());
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return result;
    }

    /**
     * Builds children for the explorer tree in three cases chosen by parentId: a real group, the
     * Default Groups node (-10001), or the top level, reached with -1000. Any exception returns
     * null.
     */
    private JSONArray getChildrenOfNodeForExplorerTree(Long userId, Long parentId, Long editGroupId, Long selectedGroup, String viewName, Long landingServerId, Long loginId) {
        try {
            JSONArray jsonArray = new JSONArray();
            ArrayList openedNodes = getOpenedNodes(userId);
            Boolean isWCAGEnable = PMPUtils.isUserEnabledAccessibility(userId);
            // Ids other than -1000 and -10001 are treated as real groups, and their expansion is
            // recorded first.
            if (parentId != -1000 && parentId != -10001) {
                // Recording happens before the children are built, so the expanded parent already
                // counts as opened in this request's lookups.
                setOpenedNodes(parentId, userId);
                // Picks the child builder by view. ResourceTabView and LSResAssociationView list
                // manageable groups, PasswordTab and the default case list accessible groups, and
                // AddGroupParentView marks which groups can be chosen.
                if (viewName.equals("ResourceTabView")) {
                    jsonArray = getResourceTabParentTree(userId, parentId, viewName, loginId);
                } else if (viewName.equals("LSResAssociationView")) {
                    jsonArray = getLsAssociationViewParentTree(userId, parentId, viewName, loginId, landingServerId);
                } else if ("PasswordTab".equals(viewName)) {//In password tab
                    jsonArray = getPasswordTabParentTree(userId, parentId, viewName, loginId);
                } else if ("AddGroupParentView".equals(viewName)) {
                    jsonArray = this.getAddGroupViewParentTree(userId, parentId, viewName, loginId, selectedGroup, editGroupId);
                } else {
                    jsonArray = getDefaultParentTree(userId, parentId, viewName, loginId);

                }
            } else if (parentId == -10001) {
                JSONObject jobj = null;
                String gName, icon, url = "";
                String passType = ResourceUtils.getHomeView();

                DataObject dataObject = NestedGroupUtils.getDefaultGroups(userId);
                Iterator<Row> iterator = dataObject.getRows("Ptrx_ResourceGroup");
                JSONObject tableDetailsJson = null;
                icon = "icon-pin tr-icons treePin";
                url = "";
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    long groupId = row.getLong("GROUPID");
                    long ownerId = row.getLong("USERID");
                    String userName = PMPUtils.getUserName(ownerId);
                    gName = row.getString("GROUPNAME");
                    // For example, an owner named "admin" and a group named "Default Group" give
                    // the label "admin's Default Group".
                    gName = userName + "'s " + gName;

                    // Landing-server and resource-tab views get plain URLs without table details.
                    // Other views get a ".cc" URL with encoded pass type and label, plus table
                    // details carrying the group id.
                    if ("LSResAssociationView".equals(viewName)) {
                        url = constructUrlForLandingServerGroups(viewName, userId, "all", String.valueOf(groupId), landingServerId);
                    } else if (viewName.equals("ResourceTabView")) {
                        url = constructUrlForResourceTabGroups(viewName, userId, String.valueOf(groupId));
                    } else {
                        url = constructUrlForGroups(viewName, userId, String.valueOf(groupId), PasstrixliteUtil.encodeURL(passType), PasstrixliteUtil.encodeURL(gName));
                        tableDetailsJson = constructJsonForNode(viewName, userId, passType, "", gName, true, Long.valueOf(groupId));
                    }
                    jobj = constructJson(String.valueOf(groupId), String.valueOf(parentId), gName, false, icon, url, false, "predefined", userId, openedNodes, tableDetailsJson);
                    jsonArray.put(jobj);
                }
            } else {
                // Top-level build. It adds the predefined nodes, Admin Actions, the folder header,
                // the "Resource Groups" root "-100001" and, when applicable, the Default Groups
                // root. The order of these steps is the order they appear in the tree.
                String rootNodeName, rootNodeId;

                // SHOWTREEVIEW and AddGroupParentView get no predefined view nodes, only group
                // roots.
                if (!"SHOWTREEVIEW".equals(viewName) && !"AddGroupParentView".equals(viewName)) {
					populateDefaultNodes(userId, viewName, jsonArray, landingServerId);
                }

                boolean isResourceRole = PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource").roleName);

                // The Admin Actions node is built disabled, with hasChildren true and the user id
                // as its data. Its children arrive later through getChildrenOfNodeForAdminActions.
                if (isResourceRole && !"AutoLogonTab".equals(viewName) && !"SHOWTREEVIEW".equals(viewName) && !"AddGroupParentView".equals(viewName)) { //creating Admin Action parent node
                    jsonArray.put(constructJson("Admin Actions", "", "Admin Actions", true, null, String.valueOf(userId), true, "predefined", userId, openedNodes));
                }
                
                // The user-folder header is added only when the folders feature is on and the view
                // is in the handler's allowed list.
                if(UserFoldersController.isFeatureEnabled() && UserFoldersController.JSTreeHandler.allowedViews.contains(viewName)) {
                    jsonArray.put(UserFoldersController.JSTreeHandler.getNodeJSONForFolderHeader(userId, viewName, isWCAGEnable));
                }
              
                rootNodeName = new String("Resource Groups");
                rootNodeId = new String("-100001");

				// On PasswordTab the root gets a context menu built from a placeholder
				// ResourceGroupTree with the root's id and name and an empty access type, so
				// isResourceGroup is true and isFullAccess false. AddGroupParentView leaves the
				// root enabled, while every other view disables it.
				if (viewName.equals("PasswordTab")) {
					Map<String, Boolean> menuConditions = AjaxTreeUtils.getResourceGroupTreeMenus(loginId, new ResourceGroupTree(Long.valueOf(rootNodeId), rootNodeName, -1L, -1L, -1L, ""), "");
					jsonArray.put(constructJson(rootNodeId, "", rootNodeName, true, null, "resourcegroup", true, "resourcegroup", userId, openedNodes, null, TreeNodeMenu.getMenuData(userId.longValue(), viewName, Long.valueOf(rootNodeId).longValue(), rootNodeName, menuConditions)));
                } else if (viewName.equals("AddGroupParentView")) {
					jsonArray.put(constructJson(rootNodeId, "", rootNodeName, true, null, "resourcegroup", false, "resourcegroup", userId, openedNodes));
				} else {
					jsonArray.put(constructJson(rootNodeId, "", rootNodeName, true, null, "resourcegroup", true, "resourcegroup", userId, openedNodes));
				}
                
                // Default Groups root node is shown only if the user has default groups to list
                if (!"AddGroupParentView".equals(viewName) && NestedGroupUtils.isUserHasDefaultGroups(userId)) {
					// The Default Groups root is added disabled, with hasChildren true, and is
					// skipped in AddGroupParentView.
					jsonArray.put(constructJson("-10001", "", "Default Groups", true, null, "", true, "predefined", userId, openedNodes));
                }
            }
            return jsonArray;
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            return null;
        }
    }
	/**
     * Returns the child nodes of the given parent node for the global tree.
     */
    private JSONArray getChildrenOfNodeForGlobalTree(Long userId, Long parentId, String viewName, Long landingServerId, Long loginId) {
        try {
            JSONArray jsonArray = new JSONArray();

            ArrayList openedNodes = new ArrayList();

            openedNodes = getOpenedNodes(userId);
           
            Boolean isWCAGEnable = PMPUtils.isUserEnabledAccessibility(userId);
            // Ids other than -1000 and -10001 are treated as real groups, and the expansion is
            // recorded before the children are built.
            if (parentId != -1000 && parentId != -10001) {
                setOpenedNodes(parentId, userId);
                Criteria cr5;
                ArrayList accessibleGroups = new ArrayList();
                ArrayList groupNodes = new ArrayList();
                ArrayList manageGroups = new ArrayList();

                // accessibleGroups decides visibility in most views and manageGroups in the
                // resource and landing-server views. groupNodes marks the ids drawn as container
                // nodes instead of resource groups.
                accessibleGroups = NestedGroupUtils.getAccessibleGroups(loginId);
                groupNodes = NestedGroupUtils.getGroupNodes();
                manageGroups = NestedGroupUtils.getManageGroupIds(loginId);

                DataObject dObj = PersistenceHandler.persistence.constructDataObject();
                SelectQuery sq1 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
				String defaultViewInTree = null;
				if ("PasswordTab".equals(viewName)) {
					defaultViewInTree = AutoLogonHelperUtil.getUserPreferredView("RESOURCETABVIEW", userId);
				}
				else if ("AutoLogonTab".equals(viewName)) {
					defaultViewInTree = AutoLogonHelperUtil.getUserPreferredView("HOMETABVIEW", userId);
				}
				String url;
				String icon;
                sq1.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPID"));
                sq1.addSelectColumn(new Column("Ptrx_ResourceGroup", "USERID"));
                sq1.addSelectColumn(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"));
                sq1.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPNAME"));

                sq1.addSortColumn(new SortColumn("Ptrx_ResourceGroup", "GROUPNAME", true, false, false));

                // Children of the org root are taken from both global parent 0 and the root id
                // itself, so groups attached to either appear under the root.
                Long[] gPId = new Long[2];
                Long rootNodeId = MSPUtil.getRootNodeIdForOrg();
                gPId[0] = new Long(0);
                gPId[1] = new Long(rootNodeId);

                // The root criterion also includes a condition on GROUPNAME against "Default
                // Group", while both branches carry a condition on USERID against -2.
                if (parentId.equals(rootNodeId)) {
                    if (MSPUtil.isMSPEnabled) {
                        Long orgId = null;
                        orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                        HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                        Long[] idRange = orgIdRangeMap.get(orgId);

                        // With MSP enabled, the query is further limited by a GROUPID criterion
                        // built from the id range stored for the current organization.
                        Criteria cr11 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), idRange, 14);
                        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1);
                        Criteria cr2 = new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), gPId, 8);
                        Criteria cr3 = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), -2, 1);
                        Criteria cr4 = cr1.and(cr2);
                        Criteria cr12 = cr4.and(cr3);
                        cr5 = cr11.and(cr12);
                    } else {
                        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1);
                        Criteria cr2 = new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), gPId, 8);
                        Criteria cr3 = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), -2, 1);
                        Criteria cr4 = cr1.and(cr2);
                        cr5 = cr4.and(cr3);
                    }
                } else {
                    if (MSPUtil.isMSPEnabled) {
                        Long orgId = null;
                        orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                        HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                        Long[] idRange = orgIdRangeMap.get(orgId);

                        Criteria cr11 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), idRange, 14);
                        Criteria cr3 = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), -2, 1);
                        Criteria cr4 = new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), parentId, 0);
                        Criteria cr12 = cr4.and(cr3);
                        cr5 = cr11.and(cr12);
                    } else {
                        Criteria cr3 = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), -2, 1);
                        Criteria cr4 = new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), parentId, 0);
                        cr5 = cr4.and(cr3);
                    }
                }
                // Sorting on GROUPNAME was added above, so nodes are produced in the order the
                // query returns them.
                sq1.setCriteria(cr5);

                dObj = PersistenceHandler.persistence.get(sq1);
                url = "";
                String passType = ResourceUtils.getHomeView();

				// When this setting is on, users with the ResourceGroup feature role also see
				// groups outside their lists as greyed "foreignresource" nodes.
				boolean isUnsharedGroupsVisible = PMPUtils.isSettingEnabled("UNSHAREDGROUPSVISIBLEGLOBALTREE");

                Iterator it = dObj.getRows("Ptrx_ResourceGroup");

                while (it.hasNext()) {
                    url = "";

                    Row r = (Row) it.next();

                    Long gId1 = (Long) r.get("GROUPID");
                    Long globalPId = (Long) r.get("GLOBAL_PARENT_ID");
                    String gName1 = (String) r.get("GROUPNAME");

                    // Container nodes get no URL data ("node"), no icon and a children flag from
                    // nodeHasChildren. They are disabled except in AddGroupParentView.
                    if (groupNodes.contains(gId1)) {

                        // Group id -1 is left out of the list of container nodes.
                        if (gId1 == -1) {
                            continue;
                        }
						boolean hasChildren = nodeHasChildren(gId1);
						icon = null;
						if ("AddGroupParentView".equals(viewName)) {
							jsonArray.put(constructJson(String.valueOf(gId1), String.valueOf(globalPId), gName1, hasChildren, icon, "node", false, "node", userId,openedNodes));
						}
						else {
							jsonArray.put(constructJson(String.valueOf(gId1), String.valueOf(globalPId), gName1, hasChildren, icon, "node", true, "node", userId,openedNodes));
						}
                    } else {
						// The default-pin icon marks the group the user chose as preferred view.
						// Unshared nodes below switch to the bare "treePin" class.
						icon = "icon-pin tr-icons treePin";
						if(defaultViewInTree != null && defaultViewInTree.equals(String.valueOf(gId1))){
							icon = "icon-default-pin tr-icons treePinDefault";
						}
						// Resource and landing-server views show managed groups as "resource" and,
						// if allowed, other groups as "foreignresource". The landing-server view
						// builds its URL only for managed groups, so its foreign nodes carry an
						// empty URL.
						if ("ResourceTabView".equals(viewName)) {
							url = constructUrlForResourceTabGroups(viewName, userId, String.valueOf(gId1));
							if(manageGroups.contains(gId1)) {
								jsonArray.put(constructJson(String.valueOf(gId1), String.valueOf(globalPId), gName1, false,
													icon, url, false, "resource", userId, openedNodes));
							}
							else if (isUnsharedGroupsVisible && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup").roleName)) {
								icon = "treePin";
								jsonArray.put(constructJson(String.valueOf(gId1), String.valueOf(globalPId), gName1, false,
													icon, url, false, "foreignresource", userId, openedNodes));
							}
						}
						else if ("LSResAssociationView".equals(viewName)) {
							if(manageGroups.contains(gId1)) {
								url = constructUrlForLandingServerGroups(viewName, userId, "all", String.valueOf(gId1),
										landingServerId);
								jsonArray.put(constructJson(String.valueOf(gId1), String.valueOf(globalPId), gName1, false,
													icon, url, false, "resource", userId, openedNodes));
							}
							else if (isUnsharedGroupsVisible && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup").roleName)) {
								icon = "treePin";
								jsonArray.put(constructJson(String.valueOf(gId1), String.valueOf(globalPId), gName1, false,
													icon, url, false, "foreignresource", userId, openedNodes));
							}

						}
						else if ("AddGroupParentView".equals(viewName)) {
							url = constructUrlForGroups(viewName, userId, String.valueOf(gId1), PasstrixliteUtil.encodeURL(passType), gName1);
						}
						else {
							// Every remaining view shows accessible groups with table details.
							// Other groups are shown only when the unshared setting and the
							// ResourceGroup role both allow it.
							url = constructUrlForGroups(viewName, userId, String.valueOf(gId1), PasstrixliteUtil.encodeURL(passType), gName1);
							JSONObject tableDetailsJson = constructJsonForNode(viewName, userId, PasstrixliteUtil.encodeHTML(passType), "", gName1, true, gId1);
							if (accessibleGroups.contains(gId1)) {
								jsonArray.put(constructJson(String.valueOf(gId1), String.valueOf(globalPId), gName1, false,
													icon, url, false, "resource", userId, openedNodes, tableDetailsJson));
							}
							else if(isUnsharedGroupsVisible && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup").roleName)) {
								icon = "treePin";
								// The flag is added to the same table-details object that this
								// node's JSON will carry, marking it as unshared for the table
								// view.
								tableDetailsJson.put("isUnshared", true);
								jsonArray.put(constructJson(String.valueOf(gId1), String.valueOf(globalPId), gName1, false,
												icon, url, false, "foreignresource", userId, openedNodes, tableDetailsJson));
							}
						}
                    }
                }
            } else if (parentId == -10001) {
				JSONObject jobj = null;
				String gName, icon, url;
				String passType = ResourceUtils.getHomeView();
				// Default groups for the global tree come from the three-way union query, using
				// every user group id of the user.
				List<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
				SelectQuery query = getGlobalTreeDefaultGroups(userId, userGroupIds.toArray(new Long[0]));
				url = "";
				// Both the query helper and the result set are closed by try-with-resources. A
				// failure is logged at WARNING and the nodes added so far are still returned.
				try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)) {
					JSONObject tableDetailsJson = null;
					while (dataSet.next()) {
						Long gId = dataSet.getLong("GROUPID");
						Long globalPId = dataSet.getLong("GLOBAL_PARENT_ID");
						Long ownerId = dataSet.getLong("USERID");
						String userName = PMPUtils.getUserName(ownerId);
						gName = dataSet.getString("GROUPNAME");
						gName = userName + "'s " + gName;
						icon = "icon-pin tr-icons treePin";
						if ("LSResAssociationView".equals(viewName)) {
							url = constructUrlForLandingServerGroups(viewName, userId, "all", String.valueOf(gId), landingServerId);
						} else {
							url = constructUrlForGroups(viewName, userId, String.valueOf(gId), PasstrixliteUtil.encodeURL(passType),
									PasstrixliteUtil.encodeURL(gName));
							tableDetailsJson = constructJsonForNode(viewName, userId, passType, "", gName,
									true, gId);
						}
						jobj = constructJson(String.valueOf(gId), String.valueOf(globalPId), gName, false, icon, url, false,
								"predefined", userId, openedNodes, tableDetailsJson);
						jsonArray.put(jobj);
					}
				} catch (Exception exception) {
					log.log(Level.WARNING, exception.getMessage());
				}
			} else {

                // Top-level build for the global tree. Predefined nodes, Admin Actions and the
                // folder header come first, then the org root and the Default Groups root when
                // they qualify.
                String rootNodeName, rootNodeId, icon = null;
                JSONObject jobj = null;
                String pId = "";

                if (!"SHOWTREEVIEW".equals(viewName) && !"AddGroupParentView".equals(viewName)) {

                    populateDefaultNodes(userId, viewName, jsonArray, landingServerId);
                }
                boolean isResourceRole = PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource").roleName);

                if (isResourceRole && !"AutoLogonTab".equals(viewName) && !"SHOWTREEVIEW".equals(viewName) && !"AddGroupParentView".equals(viewName)) { //creating Admin Action parent node
                    jsonArray.put(constructJson("Admin Actions", pId, "Admin Actions", true, null, String.valueOf(userId), true, "predefined", userId, openedNodes));
                }

                if (UserFoldersController.isFeatureEnabled() && UserFoldersController.JSTreeHandler.allowedViews.contains(viewName)) {
                    jsonArray.put(UserFoldersController.JSTreeHandler.getNodeJSONForFolderHeader(userId, viewName, isWCAGEnable));
                }

                // Without MSP the root row is group -1, and with MSP it is the organization's root
                // group. Its stored GROUPNAME becomes the root label.
                Long rootNodeId1 = new Long(-1L);

                Criteria cr1;

                if (MSPUtil.isMSPEnabled) {
                    rootNodeId1 = MSPUtil.getRootNodeIdForOrg();
                    cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), rootNodeId1, 0);
                } else {
                    cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), rootNodeId1, 0);
                }

                // The organization filter is off only while the root row is read, then set back to
                // "false".
                PMPThreadLocal.setSkipOrganizationFilter("true");
                DataObject dObj1 = PersistenceHandler.persistence.get("Ptrx_ResourceGroup", cr1);
                PMPThreadLocal.setSkipOrganizationFilter("false");
                Row r1 = dObj1.getFirstRow("Ptrx_ResourceGroup");
                rootNodeName = (String) r1.get("GROUPNAME");
                rootNodeId = Long.toString(rootNodeId1);

                icon = null;
                // The root counts as having children if any group sits under global parent 0, -1
                // or the root id, matching the parent set used when it is expanded.
                boolean hasChildren = nodeHasChildren(new Long(0)) || nodeHasChildren(new Long(-1)) || nodeHasChildren(rootNodeId1);

                // SHOWTREEVIEW always shows the root, disabled, and AddGroupParentView always
                // shows it enabled. Every other view shows the root only when it has children.
                if (viewName.equals("SHOWTREEVIEW")) {
                    jobj = constructJson(rootNodeId, pId, rootNodeName, hasChildren, icon, "node", true, "resourcegroup", userId, openedNodes);
                    jsonArray.put(jobj);
                } else if ("AddGroupParentView".equals(viewName)) {
                    jsonArray.put(constructJson(rootNodeId, pId, rootNodeName, hasChildren, icon, "node", false, "resourcegroup", userId, openedNodes));
                } else {
                    if (hasChildren) {
                        jobj = constructJson(rootNodeId, pId, rootNodeName, hasChildren, icon, "node", true, "resourcegroup", userId, openedNodes);
                        jsonArray.put(jobj);
                    }
                }

                // There will be Default Groups as a root node only if the user has a feature to access the Default groups of other users

                if (!"SHOWTREEVIEW".equals(viewName) && !"ResourceTabView".equals(viewName) && !"LSResAssociationView".equals(viewName) && !"AddGroupParentView".equals(viewName)) {
                    rootNodeId = new String("-10001");
                    rootNodeName = new String("Default Groups");
                    icon = null;
                    // The Default Groups root is added only for users who are resource group tree
                    // viewers, and never in SHOWTREEVIEW, ResourceTabView, LSResAssociationView or
                    // AddGroupParentView.
                    if (PMPUser.isUserAResourceGroupTreeViewer(userId)) {
                        jobj = constructJson(rootNodeId, pId, rootNodeName, true, icon, "", true, "predefined", userId, openedNodes);
                        jsonArray.put(jobj);
                    }
                }
            }
            return jsonArray;
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Get the parent group id of the child group.
     */
    public static Long getParent(Long groupId) throws Exception {
        boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
        Long parentId = null;
        try {
            Criteria cr1;
            cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);

            DataObject dObj;
            dObj = PersistenceHandler.persistence.get("Ptrx_ResourceGroup", cr1);
            if (!dObj.isEmpty()) {
                Row r = dObj.getFirstRow("Ptrx_ResourceGroup");
                if (!isGlobalTree) {
                    parentId = (Long) r.get("PARENT_ID");
                } else {
                    parentId = (Long) r.get("GLOBAL_PARENT_ID");
                }
            }
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return parentId;
    }

    /**
     * Return the group name of the given group id
     */
    public static String getGroupName(Long groupId) {
        String groupName = null;
        try {
            Criteria cr1;
            cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
            DataObject dObj;
            dObj = PersistenceHandler.persistence.get("Ptrx_ResourceGroup", cr1);
            if (!dObj.isEmpty()) {
                Row r = dObj.getFirstRow("Ptrx_ResourceGroup");
                groupName = (String) r.get("GROUPNAME");
            }
        } catch (Exception ex) {
            log.log(Level.ALL, ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return groupName;
    }

    /**
     * Returns whether any disabled resource exists.
     */
    private Boolean containDisableResource() throws Exception {
        try {
            long totalPasswords = 0;
            SelectQuery accIdsCount = new SelectQueryImpl(new Table("Ptrx_Resource"));
            Column countCol = new Column("Ptrx_Resource", "ISDISABLED").count();

            // The count column is typed as BIGINT so its value is read through
            // PersistenceHandler.getLongValue.
            countCol.setType(Types.BIGINT);
            countCol.setDataType("BIGINT");
            accIdsCount.addSelectColumn(countCol);

            if (MSPUtil.isMSPEnabled) {
                Long orgId = null;
                orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                Long[] idRange = orgIdRangeMap.get(orgId);
                accIdsCount.setCriteria(new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), idRange, 14));
            }

            accIdsCount.setCriteria(new Criteria(new Column("Ptrx_Resource", "ISDISABLED"), true, 0));
            // getLongValue returns the single count value. For example, 3 disabled rows give true
            // and 0 gives false.
            totalPasswords = PersistenceHandler.getLongValue(accIdsCount);
            if (totalPasswords > 0) {
                return true;
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Replaces the tooltip title of the node's anchor attributes.
     */
    public static void updateTitle(JSONObject jsonObject, String titleInfo) {
		if (jsonObject.has("a_attr")) {
			JSONObject jsonObject1 = jsonObject.getJSONObject("a_attr");
			if (jsonObject1.has("title")) {
				jsonObject1.put("title", titleInfo);
			}
		}
	}
	/**
	 * Reads groups with conditions on USERID against {-2, -1} and on GROUPNAME against {"Default
	 * Group", "resourcegroup"}, sorted by GROUPNAME.
	 */
	public static DataObject getAllResGroupOnly(long parentId) throws DataAccessException {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
		selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPID"));
		selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroup", "USERID"));
		selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroup", "PARENT_ID"));
		selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPNAME"));
		selectQuery.addSortColumn(new SortColumn("Ptrx_ResourceGroup", "GROUPNAME", true, false));
		Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), new Long[] { -2L, -1L },
				9);
		criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), new String[] { "Default Group", "resourcegroup" }, 9));
		// Passing -1 leaves out the PARENT_ID condition, so groups under every parent are
		// returned. Any other value limits the result to that parent's direct children.
		if (parentId != -1) {
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), parentId, 0));
		}
		selectQuery.setCriteria(criteria);
		return PersistenceHandler.persistence.get(selectQuery);
	}

	/**
	 * Computes five flags for a group's context menu from the login user and the access type. For
	 * example, accessType "complete" gives isFullAccess true and "" gives false. A group named
	 * "Resource Groups" gives isResourceGroup true, and group type 2 gives isCriteriaGroup true.
	 */
	public static Map<String, Boolean> getResourceGroupTreeMenus(long loginId, ResourceGroupTree resourceGroupTree, String accessType) {
		Map<String, Boolean> menuCondition = new HashMap<>();

		String[] menuCheckKeys = {"isOwned", "isFullAccess", "isDefaultGroup", "isResourceGroup", "isCriteriaGroup"};
		// Every key starts as false, and each flag is then set from its own test below.
		Arrays.stream(menuCheckKeys).forEach(menuKey -> {menuCondition.put(menuKey, false);});

		menuCondition.put(menuCheckKeys[0], resourceGroupTree.getOwnerId() == loginId);
		// A plain substring test on the access type, so any value containing "complete" counts as
		// full access.
		menuCondition.put(menuCheckKeys[1], accessType.contains("complete"));
		menuCondition.put(menuCheckKeys[2], "Default Group".equals(resourceGroupTree.getGroupName()));
		menuCondition.put(menuCheckKeys[3], "Resource Groups".equals(resourceGroupTree.getGroupName()));
		menuCondition.put(menuCheckKeys[4], resourceGroupTree.getGroupType() == 2);

		return menuCondition;
	}

    /**
     * Returns child nodes of a password tab parent node.
     */
    private JSONArray getPasswordTabParentTree(Long userId, Long parentId, String viewName, Long loginId) throws Exception {
        JSONArray jsonArray = new JSONArray();
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        Set<ResourceGroupTree> resourceGroupTrees = NestedGroupUtils.getAccessibleResourceGroups(loginId, parentId);
        if (!resourceGroupTrees.isEmpty()) {
            String url;
            JSONObject jobj = null;
            // The id set is used to keep a group out when its own parent is also in the returned
            // set.
            Set<Long> groupIds = resourceGroupTrees.stream().map(ResourceGroup::getGroupId).collect(Collectors.toSet());
            String passType = ResourceUtils.getHomeView();
            ArrayList openedNodes = AjaxTreeUtils.getOpenedNodes(userId);
            JSONObject tableDetailsJson = null;
            // These values are computed once before the loop and passed to constructJson, so that
            // method skips its own lookups for each node.
            Long rootNodeId = MSPUtil.getRootNodeIdForOrg();
            boolean treeCollapsed = PMPUtils.isSettingEnabled("ISHOMETREECOLLAPSED");
            String defaultViewInTree = AutoLogonHelperUtil.getUserPreferredView("RESOURCETABVIEW", userId);
            Map<Long, String> groupAccessType = PMPUtils.getResourceGroupAccessType(groupIds, userId);
            for (ResourceGroupTree resourceGroupTree : resourceGroupTrees) {
                Long groupId = resourceGroupTree.getGroupId();
				Long globalPId = resourceGroupTree.getParentId();
				String groupName = resourceGroupTree.getGroupName();
                // One PARENT_ID count query runs for each group, even for groups that the next
                // check leaves out.
                boolean hasChildren = this.hasChildren(groupId);
                // If the set holds group 10 with parent 5 and group 11 with parent 10, only 10 is
                // emitted, because 11's parent is in the set.
                if (!groupIds.contains(globalPId)) {
					String icon = "icon-pin tr-icons treePin";
					if (defaultViewInTree != null && defaultViewInTree.equals(String.valueOf(groupId))) {
						icon = "icon-default-pin tr-icons treePinDefault";
					}
					// Super admins get the access type stored at index 2 of SHARE_ACCESS_PRIORITY.
					// Everyone else gets the type looked up per group for the user, which feeds
					// both the menu flags and the tooltip.
					String accessType = isSuperAdmin ? ResourceGroupConstants.SHARE_ACCESS_PRIORITY.get(2) : groupAccessType.get(groupId);
					Map<String, Boolean> menus = AjaxTreeUtils.getResourceGroupTreeMenus(loginId, resourceGroupTree, accessType);
					url = constructUrlForGroups(viewName, userId, String.valueOf(groupId), PasstrixliteUtil.encodeURL(passType), groupName);
					tableDetailsJson = constructJsonForNode(viewName, userId, PasstrixliteUtil.encodeHTML(passType), "", groupName, true, groupId);
					// The tooltip combines the localized labels for group name and access type,
					// with a line break between them.
					String titleInfo = I18NUserUtil.getMsg("java.ReportUtil.Group_Name") + ": " + groupName + ".\n" + I18NUserUtil.getMsg("pmp.acd.Access_Type") + ": " + PMPUtils.getAccessType(accessType);
					jobj = constructJson(String.valueOf(groupId), String.valueOf(globalPId), groupName, hasChildren, icon, url, false,
						"resource", userId, openedNodes, tableDetailsJson,
						TreeNodeMenu.getMenuData(loginId, viewName, resourceGroupTree, menus), rootNodeId, treeCollapsed);
					// Runs after constructJson because that method sets the title to the group
					// name, which this replaces with the richer tooltip.
					updateTitle(jobj, titleInfo);
                    jsonArray.put(jobj);
                }
            }
        }
        return jsonArray;
    }
	 /**
     * Returns child nodes of a parent node for the remaining views.
     */
    private JSONArray getDefaultParentTree(Long userId, Long parentId, String viewName, Long loginId) throws Exception {
        JSONArray jsonArray = new JSONArray();
        Set<ResourceGroupTree> resourceGroupTrees = NestedGroupUtils.getAccessibleResourceGroups(loginId, parentId);
        if (!resourceGroupTrees.isEmpty()) {
            String url;
            JSONObject jobj = null;
            String defaultViewInTree = null;
            Set<Long> groupIds = resourceGroupTrees.stream().map(ResourceGroup::getGroupId).collect(Collectors.toSet());
            // Preferred-view lookup covers PasswordTab and AutoLogonTab. For other views
            // defaultViewInTree stays null and every node gets the plain pin.
            if (viewName.equals("PasswordTab")) {
				defaultViewInTree = AutoLogonHelperUtil.getUserPreferredView("RESOURCETABVIEW", userId);
			}
            if (viewName.equals("AutoLogonTab")) {
				defaultViewInTree = AutoLogonHelperUtil.getUserPreferredView("HOMETABVIEW", userId);
			}
            String passType = ResourceUtils.getHomeView();
            ArrayList openedNodes = AjaxTreeUtils.getOpenedNodes(userId);
            JSONObject tableDetailsJson = null;
            for (ResourceGroupTree resourceGroupTree : resourceGroupTrees) {
                Long groupId = resourceGroupTree.getGroupId();
                Long globalPId = resourceGroupTree.getParentId();
                String groupName = resourceGroupTree.getGroupName();
                boolean hasChildren = this.hasChildren(groupId);
                if (!groupIds.contains(globalPId)) {
					String icon = "icon-pin tr-icons treePin";
					if (defaultViewInTree != null && defaultViewInTree.equals(String.valueOf(groupId))) {
						icon = "icon-default-pin tr-icons treePinDefault";
					}
					url = constructUrlForGroups(viewName, userId, String.valueOf(groupId), PasstrixliteUtil.encodeURL(passType), groupName);
					tableDetailsJson = constructJsonForNode(viewName, userId, PasstrixliteUtil.encodeHTML(passType), "", groupName, true, groupId);
					jobj = constructJson(String.valueOf(groupId), String.valueOf(globalPId), groupName, hasChildren, icon, url, false, "resource",
							userId, openedNodes, tableDetailsJson);
					jsonArray.put(jobj);
                }
            }
        }
        return jsonArray;
    }
	/**
     * Returns child nodes of a resource tab parent node.
     */
	private JSONArray getResourceTabParentTree(Long userId, Long parentId, String viewName, Long loginId) throws Exception {
        JSONArray jsonArray = new JSONArray();
        Set<ResourceGroupTree> resourceGroupTrees = NestedGroupUtils.getManageResourceGroups(loginId, parentId);
        if (!resourceGroupTrees.isEmpty()) {
            String url, icon;
            JSONObject jobj = null;
            Set<Long> groupIds = resourceGroupTrees.stream().map(ResourceGroup::getGroupId).collect(Collectors.toSet());
            ArrayList openedNodes = AjaxTreeUtils.getOpenedNodes(userId);
            icon = "icon-pin tr-icons treePin";
            for (ResourceGroupTree resourceGroupTree : resourceGroupTrees) {
                Long groupId = resourceGroupTree.getGroupId();
				Long globalPId = resourceGroupTree.getParentId();
				String groupName = resourceGroupTree.getGroupName();
                boolean hasChildren = this.hasChildren(groupId);
                if (!groupIds.contains(globalPId)) {
					url = constructUrlForResourceTabGroups(viewName, userId, String.valueOf(groupId));
					jobj = constructJson(String.valueOf(groupId), String.valueOf(globalPId), groupName, hasChildren, icon, url, false, "resource",
							userId, openedNodes);
					jsonArray.put(jobj);
                }
            }
        }
        return jsonArray;
    }
	/**
     * Returns child nodes of a landing server parent node.
     */
	private JSONArray getLsAssociationViewParentTree(Long userId, Long parentId, String viewName, Long loginId, long landingServerId) throws Exception {
        JSONArray jsonArray = new JSONArray();
        Set<ResourceGroupTree> resourceGroupTrees = NestedGroupUtils.getManageResourceGroups(loginId, parentId);
        if (!resourceGroupTrees.isEmpty()) {
            String url, icon;
            JSONObject jobj = null;
            Set<Long> groupIds = resourceGroupTrees.stream().map(ResourceGroup::getGroupId).collect(Collectors.toSet());
            ArrayList openedNodes = AjaxTreeUtils.getOpenedNodes(userId);
            icon = "icon-pin tr-icons treePin";
            for (ResourceGroupTree resourceGroupTree : resourceGroupTrees) {
                Long groupId = resourceGroupTree.getGroupId();
				Long globalPId = resourceGroupTree.getParentId();
				String groupName = resourceGroupTree.getGroupName();
                boolean hasChildren = this.hasChildren(groupId);
                if (!groupIds.contains(globalPId)) {
					url = constructUrlForLandingServerGroups(viewName, userId, "all", String.valueOf(groupId), landingServerId);
					jobj = constructJson(String.valueOf(groupId), String.valueOf(globalPId), groupName, hasChildren, icon, url, false, "resource",
								userId, openedNodes);
					jsonArray.put(jobj);
                }
            }
        }
        return jsonArray;
    }
	/**
     * Returns child nodes of an add to group tree parent node.
     */
	private JSONArray getAddGroupViewParentTree(Long userId, Long parentId, String viewName, Long loginId, Long selectedGroup, Long editGroupId) throws Exception {
        JSONArray jsonArray = new JSONArray();
        Set<ResourceGroupTree> resourceGroupTrees = NestedGroupUtils.getAccessibleResourceGroups(loginId, parentId);
        if (!resourceGroupTrees.isEmpty()) {
            String url, icon;
            JSONObject jobj = null;
            Set<ResourceGroupTree> managedGroupTree = NestedGroupUtils.getManageResourceGroups(loginId, parentId);
            Set<Long> groupIds = resourceGroupTrees.stream().map(ResourceGroup::getGroupId).collect(Collectors.toSet());
            Set<Long> manageGroupIds = managedGroupTree.stream().map(ResourceGroup::getGroupId).collect(Collectors.toSet());
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            ArrayList openedNodes = AjaxTreeUtils.getOpenedNodes(userId);
            String passType = ResourceUtils.getHomeView();
            Map<Long, String> groupAccessType = PMPUtils.getResourceGroupAccessType(resourceGroupTrees.stream().map(ResourceGroup::getGroupId).collect(Collectors.toSet()), userId);
            icon = "icon-pin tr-icons treePin";
            for (ResourceGroupTree resourceGroupTree : resourceGroupTrees) {
                Long groupId = resourceGroupTree.getGroupId();
				Long globalPId = resourceGroupTree.getParentId();
				String groupName = resourceGroupTree.getGroupName();
                boolean hasChildren = this.hasChildren(groupId);
                // The group being edited is left out, and so is any group whose parent also
                // appears in the set.
                if (!editGroupId.equals(groupId) && !groupIds.contains(globalPId)) {
					String accessType = isSuperAdmin ? ResourceGroupConstants.SHARE_ACCESS_PRIORITY.get(2) : groupAccessType.get(groupId);
					String titleInfo = I18NUserUtil.getMsg("java.ReportUtil.Group_Name") + ": " + groupName + ".\n" + I18NUserUtil.getMsg("pmp.acd.Access_Type") + ": " + PMPUtils.getAccessType(accessType);
					url = constructUrlForGroups(viewName, userId, String.valueOf(groupId), PasstrixliteUtil.encodeURL(passType), groupName);
					JSONObject tableDetailsJson = constructJsonForNode(viewName, userId, PasstrixliteUtil.encodeHTML(passType), "", groupName, true, groupId);
					// Managed groups can be chosen, and the currently selected one gets type
					// "celectedResource", which adds the "jstree-clicked" class. Groups that are
					// accessible but not managed are shown disabled as "disabledResource".
					if (manageGroupIds.contains(groupId)) {
                        if (selectedGroup.equals(groupId)) {
                            jobj = constructJson(String.valueOf(groupId), String.valueOf(globalPId), groupName, hasChildren, icon, url, false, "celectedResource", userId, openedNodes, tableDetailsJson);
                        } else {
                            jobj = constructJson(String.valueOf(groupId), String.valueOf(globalPId), groupName, hasChildren, icon, url, false, "resource", userId, openedNodes, tableDetailsJson);
                        }
					}
					else {
						jobj = constructJson(String.valueOf(groupId), String.valueOf(globalPId), groupName, hasChildren, icon, url, true, "disabledResource", userId, openedNodes, tableDetailsJson);
					}
					updateTitle(jobj, titleInfo);
					jsonArray.put(jobj);
				}
			}
		}
		return jsonArray;
	}
}
