/*
 * Defines fixed string constants with no state or behaviour: every member is a public static final
 * String, so code that uses them compares against or emits exactly these values. Some are lower
 * camel-case keys, some contain spaces ("Resource Groups", "Default Group"), and some are all
 * upper case. Because values are compared character for character, picking the wrong one of two
 * similar constants silently fails to match.
 */
package com.adventnet.passtrix;

public class AjaxTreeConstant {
    public static final String RESOURCE = "resource";
    public static final String SELECTED_RESOURCE = "celectedResource";
    public static final String DISABLED_RESOURCE = "disabledResource";
    public static final String RESOURCE_GROUP = "resourcegroup";
    public static final String FOREIGN_RESOURCE = "foreignresource";
    public static final String IS_OWNED = "isOwned";
    public static final String IS_FULL_ACCESS = "isFullAccess";
    public static final String IS_DEFAULT_GROUP = "isDefaultGroup";
    public static final String IS_RESOURCE_GROUP = "isResourceGroup";
    public static final String IS_CRITERIA_GROUP = "isCriteriaGroup";
    public static final String RESOURCE_GROUPS="Resource Groups";
    public static final String COMPLETE="complete";
    public static final String DEFAULT_GROUPS="Default Groups";
    public static final String DEFAULT_GROUP="Default Group";
    public static final String A_ATTR = "a_attr";
    public static final String TITLE = "title";
    /**
     * RESOURCE_TAB_VIEW and RESOURCE_TAB_VIEW_ALT differ only in letter case, so a case-sensitive
     * comparison matches just one of them.
     */
    public static final String RESOURCE_TAB_VIEW = "ResourceTabView";
    public static final String LS_RES_ASSOCIATION_VIEW = "LSResAssociationView";
    public static final String ADD_GROUP_PARENT_VIEW = "AddGroupParentView";
    public static final String PREDEFINED = "predefined";
    public static final String SHOW_TREE_VIEW = "SHOWTREEVIEW";
    public static final String AUTO_LOGON_TAB = "AutoLogonTab";
    public static final String IS_UNSHARED = "isUnshared";
    public static final String PASSWORD_TAB = "PasswordTab";
    public static final String RESOURCE_TAB_VIEW_ALT = "RESOURCETABVIEW";
    public static final String HOME_TAB_VIEW = "HOMETABVIEW";
    public static final String NAME = "name";
    public static final String PARAM = "param";
    public static final String ARG = "arg";
    public static final String SUBMENU = "subMenu";
    public static final String ICON = "icon";
    public static final String ISPARENT = "isParent";
    public static final String LABEL = "label";
    public static final String URL = "url";
}
