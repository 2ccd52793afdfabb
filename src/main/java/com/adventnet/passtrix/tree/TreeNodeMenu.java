/*
 * Builds the context-menu JSON for a resource-group tree node, with one candidate entry per enum
 * constant whose view name matches the requested view. getMenuData walks every constant and calls
 * its getMenu with the user id, the group and a map of boolean checks. It keeps only non-empty
 * results, each keyed by the constant's name. Each constant overrides getMenu to return an empty
 * object when the user lacks a listed feature role or fails its access checks. Otherwise it takes
 * the icon, parent flag, localized label and sub-menu from the shared base method and adds an
 * "arg" object carrying the dialog, URL or parameters its action needs. Child constants named in a
 * parent's sub-menu are also emitted as separate top-level entries when they pass their own
 * checks.
 */
package com.adventnet.passtrix.tree;

import com.adventnet.passtrix.HomeTabViewUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.resourcegroup.entity.ResourceGroupTree;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import lombok.Getter;

import org.json.JSONObject;

/**
 * Constants are declared in dependency order: a parent's sub-menu list names child constants, and
 * Java rejects a reference to an enum constant declared later from another constant's arguments.
 * So STATIC_GROUP and DYNAMIC_GROUP must precede NEW_GROUP, and both share children must precede
 * SHARE_GROUP.
 */
public enum TreeNodeMenu {
    

    /**
     * Leaf entry listed under NEW_GROUP; its empty sub-menu list makes the base method omit the
     * subMenu key.
     */
    STATIC_GROUP ("PasswordTab",false,"icon-add","jsp.resources.GroupView.Add_Static_Group",new ArrayList<TreeNodeMenu>(),Arrays.asList(Roles.FeatureRole.get("ResourceGroup_Add").roleName)) 
    {
        public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
        {            
            JSONObject jsonObject = new JSONObject();
            // Shown only when the user holds the add role and either has full access or the node
            // is a resource group. Every checks key read here must be present, because unboxing a
            // missing Boolean throws NullPointerException.
            if (!isRole(userId)||(!checks.get("isFullAccess") && !checks.get("isResourceGroup")))
            {
                return jsonObject;
            }                        
            jsonObject = super.getMenu(userId, resourceGroupTree, checks);
                     
            JSONObject jsonExtraOption = new JSONObject();
                // The title is stored as a message key, whereas the label is resolved to text by
                // the base method.
                jsonExtraOption.put("title", "js.resources.GroupView.Add_Static_Group");
                jsonExtraOption.put("url", "AddResGroup.ec?resGrpType=static");
                jsonExtraOption.put("width", "580");
                jsonExtraOption.put("height", "auto");            
                jsonObject.put("arg", jsonExtraOption);
            return jsonObject;
        }
    },

    /**
     * Same gate and dialog size as STATIC_GROUP; only the label, the title key and
     * resGrpType=dynamic in the URL differ.
     */
    DYNAMIC_GROUP ("PasswordTab",false,"icon-add","jsp.resources.GroupView.Add_Criteria_Group",new ArrayList<TreeNodeMenu>(),Arrays.asList(Roles.FeatureRole.get("ResourceGroup_Add").roleName)) 
    {
        public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
        {            
            JSONObject jsonObject = new JSONObject();
            if (!isRole(userId)||(!checks.get("isFullAccess") && !checks.get("isResourceGroup")))
            {
                return jsonObject;
            }            
                jsonObject = super.getMenu(userId, resourceGroupTree, checks);
                                        
                JSONObject jsonExtraOption = new JSONObject();
                jsonExtraOption.put("title", "js.resources.GroupView.Add_Criteria_Group");
                jsonExtraOption.put("url", "AddResGroup.ec?resGrpType=dynamic");
                jsonExtraOption.put("width", "580");
                jsonExtraOption.put("height", "auto");            
                jsonObject.put("arg", jsonExtraOption);
            return jsonObject;
        }
    },

    /**
     * Parent entry with no arg of its own; its subMenu lists STATIC_GROUP and DYNAMIC_GROUP, which
     * the base method includes because the list is non-empty.
     */
    NEW_GROUP ("PasswordTab",true,"icon-add","pmp.vct.Add_Group",Arrays.asList(STATIC_GROUP,DYNAMIC_GROUP),Arrays.asList(Roles.FeatureRole.get("ResourceGroup_Add").roleName)) 
    {
        public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
        {            
           
            JSONObject jsonObject = new JSONObject();
            // Uses the same gate as both children, so the parent and its children are shown or
            // hidden together.
            if (!isRole(userId)||(!checks.get("isFullAccess") && !checks.get("isResourceGroup")))
            {
                return jsonObject;
            }                               
            return super.getMenu(userId, resourceGroupTree, checks);            
        }
    },

    EDIT_GROUP ("PasswordTab",true,"icon-edit","jsp.resources.resourcegroups.EditGroup.Edit_Group",Collections.emptyList(),Arrays.asList(Roles.FeatureRole.get("ResourceGroup_Edit").roleName)) 
    {
        public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
        {            
            JSONObject jsonObject = new JSONObject();
            // Editing needs full access outright, so ownership alone is not enough, and a node
            // flagged as the default group never gets this entry.
            if (!isRole(userId) || !checks.get("isFullAccess") || checks.get("isDefaultGroup"))
            {
                return jsonObject;
            } 
            jsonObject = super.getMenu(userId, resourceGroupTree, checks);                        
            JSONObject jsonExtraOption = new JSONObject();
            long groupType = resourceGroupTree.getGroupType();
            // A group type of 2 marks a criteria group and switches the form to dynamic; any other
            // type edits as static. For group 15 of type 2, the URL becomes
            // /EditResGroup.ec?resGrpType=dynamic&resGrpID=15.
            boolean isCriteriaGroup = groupType == 2;            
            long groupId = resourceGroupTree.getGroupId();                        
            String resGrpType = "static";
            if(isCriteriaGroup)
            {
                resGrpType = "dynamic";
            }
       
            // roleName here is the literal key, while the share entries put the resolved role name
            // from Roles.FeatureRole.
            jsonExtraOption.put("roleName", "ResourceGroup_Edit");
            jsonExtraOption.put("category","resGrpEdit");
            jsonExtraOption.put("src", "/themes/passtrix/images/editicon.gif");
            jsonExtraOption.put("title", I18NUserUtil.getMsg("java.ResGrpTransformer.Edit_Resource_Group"));
            jsonExtraOption.put("url","/EditResGroup.ec?resGrpType="+resGrpType+"&resGrpID="+groupId);
            jsonExtraOption.put("emberAction", "showUserActionInDialog");
            jsonExtraOption.put("width", "580");
            
            jsonObject.put("arg", jsonExtraOption);
            
            return jsonObject;
        }
    },

    USER_SHARE_GROUP ("PasswordTab",false,"icon-user","java.role.language.category.With_Users",Collections.emptyList(),Arrays.asList(Roles.FeatureRole.get("ResourceGroup_Share_WithUser").roleName)) 
    {
        public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
        {            
           
            JSONObject jsonObject = new JSONObject();
            // Owners or full-access users may share, provided they also hold the share-with-user
            // role.
            if (!isRole(userId) || (!checks.get("isOwned") && !checks.get("isFullAccess")))
            {
                return jsonObject;
            }                               
            jsonObject = super.getMenu(userId, resourceGroupTree, checks);                        
            JSONObject jsonExtraOption = new JSONObject();
            long groupId = resourceGroupTree.getGroupId();
            // Name and owner are passed through encodeHTMLAttribute before being placed into the
            // dialog title and the grant message.
            String resGrpName = PasstrixliteUtil.encodeHTMLAttribute(resourceGroupTree.getGroupName());
            String resourceGrpOwner = PasstrixliteUtil.encodeHTMLAttribute(resourceGroupTree.getOwnerName());
            long groupType = resourceGroupTree.getGroupType();
            boolean isCriteriaGroup = groupType == 2;            
            
            // url and params carry the same query string; params omits the page path.
            jsonExtraOption.put("url","ResourceGroupToUserSharedFilterTable.ec?OPERATIONTYPE=groupUserShare&RESOURCEGROUPID="+groupId);
            jsonExtraOption.put("params","OPERATIONTYPE=groupUserShare&RESOURCEGROUPID="+groupId);
            jsonExtraOption.put("emberAction", "UserPerfShare");
            JSONObject dialogConfig = HomeTabViewUtils.getUserPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_Users", resGrpName, resourceGrpOwner));
            jsonExtraOption.put("dialogConfig", dialogConfig);
            String childDialogTitle = I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
            // Criteria groups embed a showCriteriaGroupEntitiesJsp action taking the group and
            // user ids, and static groups embed getListOfAccounts. For static group 7 the inserted
            // text reads {{action "getListOfAccounts" 7 "complete" "<title>" "RESOURCEGROUPID"}},
            // with <title> being the resolved child dialog title.
            if(isCriteriaGroup)
            {   
                jsonExtraOption.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resourcegroups",resGrpName,"{{action \"showCriteriaGroupEntitiesJsp\" "+groupId+" "+userId+" \""+childDialogTitle+"\"}}"));
            }
            else
            {
                jsonExtraOption.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resourcegroups",resGrpName,"{{action \"getListOfAccounts\" "+groupId +" \"complete\" \""+childDialogTitle+"\" \"RESOURCEGROUPID\"}}"));
            }
            jsonExtraOption.put("src", "/themes/passtrix/images/change_password.gif");
            jsonExtraOption.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
            jsonExtraOption.put("width", "700");
            jsonExtraOption.put("roleName", Roles.FeatureRole.get("ResourceGroup_Share_WithUser").roleName);
            jsonExtraOption.put("category","share");
            
            jsonObject.put("arg", jsonExtraOption);
            
            return jsonObject;
        }
    },

    /**
     * Visibility is gated by the share-with-user-group role, which is also the roleName placed in
     * "arg".
     */
    UG_SHARE_GROUP ("PasswordTab",false,"icon-user-group","java.role.language.category.With_User_Groups",Collections.emptyList(),Arrays.asList(Roles.FeatureRole.get("ResourceGroup_Share_WithUserGroup").roleName)) 
    {
        // Mirrors USER_SHARE_GROUP with an identical gate, but uses the user-group share table,
        // dialog config and message keys.
        public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
        {            
            JSONObject jsonObject = new JSONObject();
            if ( !isRole(userId) || (!checks.get("isOwned") && !checks.get("isFullAccess")))
            {
                return jsonObject;
            }                  
            jsonObject = super.getMenu(userId, resourceGroupTree, checks);            
            JSONObject jsonExtraOption = new JSONObject();
            long groupId = resourceGroupTree.getGroupId();
            String groupName = PasstrixliteUtil.encodeHTMLAttribute(resourceGroupTree.getGroupName());
            String resourceGrpOwner = PasstrixliteUtil.encodeHTMLAttribute(resourceGroupTree.getOwnerName());

            long groupType = resourceGroupTree.getGroupType();
            boolean isCriteriaGroup = groupType == 2;            
            jsonExtraOption.put("url","ResourceGroupToUserGroupSharedFilterTable.ec?OPERATIONTYPE=groupUserGroupShare&RESOURCEGROUPID="+groupId);
            jsonExtraOption.put("params","OPERATIONTYPE=groupUserGroupShare&RESOURCEGROUPID="+groupId);
            jsonExtraOption.put("emberAction", "UserPerfShare");
            JSONObject dialogConfig = HomeTabViewUtils.getUserGroupPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_User_Groups", groupName, resourceGrpOwner));
            jsonExtraOption.put("dialogConfig", dialogConfig);
            String childDialogTitle = I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
            if(isCriteriaGroup)
            {   
                jsonExtraOption.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resourcegroups_usergroup",groupName,"{{action \"showCriteriaGroupEntitiesJsp\" "+groupId+" "+userId+" \""+childDialogTitle+"\"}}"));
            }
            else
            {
                jsonExtraOption.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resourcegroups_usergroup",groupName,"{{action \"getListOfAccounts\" "+groupId +" \"complete\" \""+childDialogTitle+"\" \"RESOURCEGROUPID\"}}"));
            }            
            jsonExtraOption.put("src", "/themes/passtrix/images/change_password.gif");
            jsonExtraOption.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
            jsonExtraOption.put("width", "700");
            jsonExtraOption.put("category","share");
            jsonExtraOption.put("roleName", Roles.FeatureRole.get("ResourceGroup_Share_WithUserGroup").roleName);
            
            jsonObject.put("arg", jsonExtraOption);
            
            return jsonObject;            
        }
    },

    /**
     * Its role list holds both share roles, and isRole passes when the user has either. Combined
     * with the same ownership gate as the children, the parent therefore shows whenever at least
     * one child can.
     */
    SHARE_GROUP ("PasswordTab",true,"icon-share-pwd","pmp.acd.Share",Arrays.asList(USER_SHARE_GROUP, UG_SHARE_GROUP),Arrays.asList(Roles.FeatureRole.get("ResourceGroup_Share_WithUserGroup").roleName,Roles.FeatureRole.get("ResourceGroup_Share_WithUser").roleName)) 
    {
        public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
        {            
            JSONObject jsonObject = new JSONObject();
            if (!isRole(userId) || (!checks.get("isOwned") && !checks.get("isFullAccess")))
            {
                return jsonObject;
            }                               
            jsonObject =  super.getMenu(userId, resourceGroupTree, checks);
            long groupId = resourceGroupTree.getGroupId();                    
            String resGrpName = PasstrixliteUtil.encodeHTMLAttribute(resourceGroupTree.getGroupName());
            
            JSONObject jsonExtraOption = new JSONObject();
            // arg carries only the group id and its encoded name; the share dialogs themselves
            // come from the child entries.
            jsonExtraOption.put("id",groupId);
            jsonExtraOption.put("name",resGrpName);
            
            jsonObject.put("arg", jsonExtraOption);
            
            return jsonObject;
        }
    },

    REFRESH ("PasswordTab",true,"icon-refresh","jsp.button.refresh",Collections.emptyList(),Collections.emptyList()) 
    {
        public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
        {            
            JSONObject jsonObject = new JSONObject();
            // REFRESH has no role list and never calls isRole, so it appears on any resource-group
            // node. Only the isResourceGroup key must exist in checks for this entry.
            if (!checks.get("isResourceGroup"))
            {
                return jsonObject;
            }                               
            return super.getMenu(userId, resourceGroupTree, checks);
            
        }
    },

    DELETE_GROUP ("PasswordTab",true,"icon-delete","java.resourceGroup.delete_group.form.menu",Collections.emptyList(),Arrays.asList(Roles.FeatureRole.get("ResourceGroup_Delete").roleName)) 
    {
        public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
        {            
            JSONObject jsonObject = new JSONObject();
            // Deletion is allowed to owners or full-access users who hold the delete role.
            if (!isRole(userId) ||(!checks.get("isOwned") && !checks.get("isFullAccess")) )
            {
                return jsonObject;
            }                               
            jsonObject = super.getMenu(userId, resourceGroupTree, checks);
            JSONObject jsonExtraOption = new JSONObject();
            long groupId = resourceGroupTree.getGroupId();            
            // Unlike the dialog entries, delete sends a URL with a separate param string plus a
            // confirmation text resolved through I18NUtil. For group 42 the param is
            // ACTION_SOURCE=GroupView&GROUPID=42.
            String url = "DeleteGroupMenu.mx";
            jsonExtraOption.put("confirmMsg",I18NUtil.getMsg("pmp.midc.Do_you_really_want_to_delete_this_group"));
            jsonExtraOption.put("url", url);
            jsonExtraOption.put("param", "ACTION_SOURCE=GroupView&GROUPID="+groupId);            
            jsonObject.put("arg", jsonExtraOption);
            
            return jsonObject;
        }
    };
        
    
    /**
     * Ties a constant to one view; getMenuData matches it against the requested name with equals.
     */
    @Getter private final String treeViewName;
    @Getter private final String icon;
    @Getter private final String labelName;
    /**
     * Feature role names checked by isRole, where any single match is enough.
     */
    @Getter private final List<String> role;
    /**
     * Child constants sent to the client; an empty list suppresses the subMenu key.
     */
    @Getter private final List<TreeNodeMenu> subMenu;    
    /**
     * Sent to the client as isParent.
     */
    @Getter private final boolean parent;

    private final static Logger LOG = Logger.getLogger(TreeNodeMenu.class.getName());    
  
    /**
     * Stores the given lists by reference without copying them. The Arrays.asList lists are
     * fixed-size and Collections.emptyList is immutable.
     */
    TreeNodeMenu(String treeViewName,boolean parent,String icon,String labelName,List<TreeNodeMenu> subMenu,List<String> role) 
    {
        this.treeViewName = treeViewName;
        this.icon = icon;
        this.labelName = labelName;
        this.role = role;
        this.subMenu = subMenu;
        this.parent = parent;
    }
    
    /**
     * Builds the fields common to every visible entry. Overrides call it only after their own
     * checks pass, then add "arg" on top. The label is resolved through I18NUtil, so for REFRESH
     * it is the text for jsp.button.refresh rather than the key.
     */
    public JSONObject getMenu(long userId, ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("icon", icon);
        jsonObject.put("isParent", parent);
        jsonObject.put("label", I18NUtil.getMsg(labelName));
        if(!subMenu.isEmpty())
        {
            jsonObject.put("subMenu", subMenu);
        }
        return  jsonObject;
    }

    /**
     * Returns an empty object whenever ClientUtil.isSlave() reports true. Otherwise it visits
     * constants in declaration order and keys each kept entry by its constant name, such as
     * EDIT_GROUP. Empty results, meaning hidden entries, are dropped, so a view name matching no
     * constant yields an empty object.
     */
    public static JSONObject getMenuData(long userId, String treeViewName,ResourceGroupTree resourceGroupTree,Map<String, Boolean> checks) throws Exception
    {
        JSONObject json = new JSONObject();
        if (ClientUtil.isSlave())
        {
            return json;
        }
        for (TreeNodeMenu menu : TreeNodeMenu.values())
        {
            if (menu.treeViewName.equals(treeViewName))
            {
                JSONObject jsonObject = menu.getMenu(userId, resourceGroupTree,checks);
                if (jsonObject.length() > 0)
                {
                    json.put(String.valueOf(menu), jsonObject);
                }
            }
        }
        return json;
    }

    /**
     * Wraps the id and name in a ResourceGroupTree, passing null for its last two constructor
     * arguments, and delegates to the overload above. Entries that read the group type or owner
     * get whatever that tree returns for them.
     */
    public static JSONObject getMenuData(long userId, String treeViewName,long groupId,String groupName,Map<String, Boolean> checks) throws Exception
    {
        ResourceGroupTree resourceGroupTree = new ResourceGroupTree(groupId, groupName,null,null);
        return getMenuData(userId, treeViewName,resourceGroupTree, checks);    
    }
    
    /**
     * True when PasstrixliteUtil.isUserInRole accepts any listed role name. An empty role list
     * gives false, since anyMatch on an empty stream is false.
     */
    public boolean isRole(long userId) 
    {
        return getRole().stream().anyMatch(role -> PasstrixliteUtil.isUserInRole(role));
    }
    
}
