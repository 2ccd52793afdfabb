/*
 * Manages custom user roles stored across Ptrx_Role, AaaRole, AaaImpliedRole,
 * Ptrx_RoleCategoryMapping and Ptrx_LanguageMapping. It reads roles into JSON or id-to-name maps,
 * creates them, records edits as approval requests, and approves, rejects and deletes them. A role
 * is built from role-tree categories: getValidCategoiesAgainstLicense expands the chosen
 * categories through dependency lists, keeps those whose license support allows them, and returns
 * a role type and the feature roles the role implies, which addRoleInDB and updateRoleInDB then
 * write. Stored role names carry an org-specific prefix from prefixRoleNameForDBInsertion, and
 * display names live in the language mapping table. When MSP mode and replication are on, roles of
 * the MSP org are copied or synced into client orgs and linked through
 * Ptrx_RoleReplicationMapping; lookups run in whatever org the thread is set to, so cross-org work
 * goes through OrganizationUtil callbacks.
 */
package com.adventnet.passtrix.role.util;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.azuread.AzureADUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.ldap.core.LDAPCoreUtils;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Static-only helper: every member is static and the private constructor below blocks instances.
 */
public class RoleUtil
{
    public static final Logger LOG = Logger.getLogger(RoleUtil.class.getName());
    /**
     * Table-to-column pairs whose role id deleteRoles rewrites to the fallback role before it
     * deletes a role. deleteRoles puts the same two pairs on every call, and no other method
     * writes to the map, so it holds only those two entries. Being static, it is shared by every
     * caller.
     */
    private static HashMap<String, String> tableToBeUpdatedForRoleDeletion = new HashMap<>();

    private RoleUtil()
    {
    }
    
    /**
     * Loads the role-tree rows filtered on LICENSESUPPORT against the NOT_SUPPORTED state and
     * builds the tree from them. An empty result is raised as a NullPointerException with a
     * message rather than returned as an empty tree, so callers cannot mistake missing data for a
     * one-node tree.
     */
    public static RoleConstants.RoleTreeNode<RoleConstants.TreeNodeData> constructRoleTreeFromDB() throws Exception
    {
        DataObject treeData = PersistenceHandler.getObjects("Ptrx_RoleTree",new Criteria(new Column("Ptrx_RoleTree","LICENSESUPPORT"),Byte.valueOf(RoleConstants.RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState), 1));
        if(treeData.isEmpty())
        {
            throw new NullPointerException("No Information found on Role Tree");
        }
        return  constructRoleTreeFromDB(treeData);
    }
    
    /**
     * Builds the tree from rows the caller has already loaded. The root is taken as the row whose
     * PARENT is -1, and the whole tree grows from that row's CATEGORYID. An empty DataObject
     * throws before any lookup.
     */
    public static RoleConstants.RoleTreeNode<RoleConstants.TreeNodeData> constructRoleTreeFromDB(final DataObject treeData) throws Exception
    {
        if(treeData.isEmpty())
        {
            throw new NullPointerException("Tree DataObject is Empty");
        }

        Row rootNode = treeData.getRow("Ptrx_RoleTree", new Criteria(new Column("Ptrx_RoleTree", "PARENT"), Long.valueOf(-1L), 0));
        RoleConstants.RoleTreeNode<RoleConstants.TreeNodeData> roleTree = new RoleConstants.RoleTreeNode<>();
        roleTree = constructTreeNodeFromDB(treeData, roleTree, (Long)rootNode.get("CATEGORYID"));
        return roleTree;
    }
    
    /**
     * Depth-first build. The method fills the given node from the row whose CATEGORYID is
     * nodeIndex, then creates a child node for each row whose PARENT is nodeIndex, recurses into
     * it, and attaches what the recursion returns. Example: rows 1 (parent -1), 2 (parent 1), 3
     * (parent 1) and 4 (parent 2) give 1 → {2 → {4}, 3}. Every lookup reads the same in-memory
     * DataObject, so the build issues no further queries.
     */
    private static RoleConstants.RoleTreeNode<RoleConstants.TreeNodeData> constructTreeNodeFromDB(final DataObject treeData, RoleConstants.RoleTreeNode<RoleConstants.TreeNodeData> constructedTreeNode, final long nodeIndex) throws DataAccessException
    {
        Row rootNode = treeData.getRow("Ptrx_RoleTree", new Criteria(new Column("Ptrx_RoleTree", "CATEGORYID"), Long.valueOf(nodeIndex), 0));
        RoleConstants.TreeNodeData nodeData = new RoleConstants.TreeNodeData(nodeIndex, (String)rootNode.get("CATEGORYLABEL"), (Long)rootNode.get("PARENT"), (Integer)rootNode.get("CHILDPOSITION"), (Integer)rootNode.get("PRIVILEGE"), (Integer)rootNode.get("LICENSESUPPORT"));
        constructedTreeNode.setData(nodeData);
        Iterator<Row> childNodes = treeData.getRows("Ptrx_RoleTree", new Criteria(new Column("Ptrx_RoleTree", "PARENT"),Long.valueOf(nodeIndex), 0));
        while(childNodes.hasNext())
        {
            Row childNode = childNodes.next();
            long childIndex = (Long) childNode.get("CATEGORYID");
            RoleConstants.RoleTreeNode<RoleConstants.TreeNodeData> childTreeNode = new RoleConstants.RoleTreeNode<>();
            // The parent link is set before the recursion fills the child, so each subtree is
            // built under a node that already knows its parent.
            childTreeNode.setParent(constructedTreeNode);
            constructedTreeNode.add(constructTreeNodeFromDB(treeData, childTreeNode, childIndex));
        }
        // Children arrive in DataObject row order. Sorting after all of them are added makes the
        // final order independent of that row order.
        constructedTreeNode.sortChildren();
        return constructedTreeNode;
    }
    
    /**
     * Maps each label in CATEGORIES_DISABLED_IN_CLIENT_ORG to its tree index through the shared
     * label-to-index map. A label missing from that map adds a null entry; it is not skipped.
     */
    public static List<Long> getIdsOfDisabledRoleCategoriesInClientOrgs()
    {
        List<Long> returnIds = new ArrayList<Long>(RoleConstants.CATEGORIES_DISABLED_IN_CLIENT_ORG.size());
        Map<String, Long> idMap = RoleConstants.RoleTreeNode.getLabelToIndex();
        for(String categoryName : RoleConstants.CATEGORIES_DISABLED_IN_CLIENT_ORG)
        {
            returnIds.add(idMap.get(categoryName));
        }
        return returnIds;
    }
    
    /**
     * Collects the ids disabled outside MSP builds. RAM-only editions also add the ids disabled in
     * AMP, so the list can grow past its initial capacity. Labels are resolved the same way as
     * above, including the null entry for an unknown label.
     */
    public static List<Long> getIdsOfDisabledRoleCategoriesInNonMSPBuild()
    {
        List<Long> returnIds = new ArrayList<Long>(RoleConstants.CATEGORIES_DISABLED_IN_NON_MSP_BUILD.size());
        Map<String, Long> idMap = RoleConstants.RoleTreeNode.getLabelToIndex();
        for(String categoryName : RoleConstants.CATEGORIES_DISABLED_IN_NON_MSP_BUILD)
        {
            returnIds.add(idMap.get(categoryName));
        }
        if(FeatureEditionMapper.isRAMOnly())
        {
            for(String categoryName : RoleConstants.CATEGORIES_DISABLED_IN_AMP)
            {
                returnIds.add(idMap.get(categoryName));
            }
        }
        return returnIds;
    }
    
    /**
     * Edition-specific disabled ids. isPAM is checked first, so an edition for which both isPAM
     * and isPMPOnly hold gets only the PAM list. Any other edition gets an empty list.
     */
    public static List<Long> getIdsOfDisabledRoleCategoriesInAllOrg()
    {
        List<Long> returnIds = new ArrayList<Long>();
        Map<String, Long> idMap = RoleConstants.RoleTreeNode.getLabelToIndex();
        if(FeatureEditionMapper.isPAM()){
            for(String categoryName : RoleConstants.CATEGORIES_DISABLED_IN_PAM)
            {
                returnIds.add(idMap.get(categoryName));
            }
        }else if(FeatureEditionMapper.isPMPOnly()){
            for(String categoryName : RoleConstants.CATEGORIES_DISABLED_IN_PMP)
            {
                returnIds.add(idMap.get(categoryName));
            }
        }
        return returnIds;
    }
    
    /**
     * Runs the id lookup inside the MSP org through doThisForGivenOrg. The role is read from the
     * MSP org's tables even when the calling thread belongs to a client org. The JSON is built in
     * the MSP org's language join.
     */
    public static JSONObject getMSPUserRole(final Long ptrx_RoleId) throws Exception
    {
        return (JSONObject) OrganizationUtil.doThisForGivenOrg(ignored -> getUserRole(ptrx_RoleId, false),MSPUtil.getMSPOrgId());
    }
    
    public static JSONObject getUserRole(Long ptrx_RoleId) throws Exception {
        return getUserRole(ptrx_RoleId, false);
    }

    /**
     * Filters getUserRoles on ROLEID and returns the first JSON object, or null when no row comes
     * back.
     */
    public static JSONObject getUserRole(Long ptrx_RoleId, boolean returnInJSArrayForm) throws Exception {
        JSONArray jsonArray  = getUserRoles(returnInJSArrayForm, new Criteria(new Column("Ptrx_Role", "ROLEID"), ptrx_RoleId, 0));
        return jsonArray.size() != 0 ? (JSONObject) jsonArray.get(0) : null;
    }

    public static JSONObject getUserRole(String ptrx_RoleName) throws Exception{
        return getUserRole(ptrx_RoleName, false);
    }
    
    /**
     * ROLENAME holds the stored, prefixed name, so callers must pass that form and not the display
     * name. The method returns null when nothing matches.
     */
    public static JSONObject getUserRole(String ptrx_RoleName, boolean returnInJSArrayForm) throws Exception {
        JSONArray jsonArray  = getUserRoles(returnInJSArrayForm, new Criteria(new Column("Ptrx_Role", "ROLENAME"), ptrx_RoleName, 0));
        return jsonArray.size() != 0 ? (JSONObject) jsonArray.get(0) : null;
    }

    public static JSONArray getUserRoles(String[] ptrx_RoleName) throws Exception
    {
        return getUserRoles(ptrx_RoleName, false);
    }
    
    /**
     * Looks up several stored role names in one query. The array is used as the criteria value,
     * and the result has one JSON object per matching role.
     */
    public static JSONArray getUserRoles(String[] ptrx_RoleName, boolean returnInJSArrayForm) throws Exception {
        JSONArray jsonArray  = getUserRoles(returnInJSArrayForm, new Criteria(new Column("Ptrx_Role", "ROLENAME"), ptrx_RoleName, 8));
        return jsonArray;
    }

    //Returns role information as JSONArray
    public static JSONArray getUserRoles() throws Exception{
         return getUserRoles(false);
    }

    /**
     * A null criteria makes the private overload below return every role, still limited to the
     * current user's language.
     */
    public static JSONArray getUserRoles(boolean returnInJSArrayForm) throws Exception{
         return getUserRoles(returnInJSArrayForm, null);
    }

    /**
     * Joins Ptrx_Role to Ptrx_LanguageMapping on ROLENAME = BASELANGUAGE and limits the mapping
     * rows to the current user's language. It then builds one JSON object per Ptrx_Role row,
     * holding the role columns, a DISPLAYNAME and the role's category ids.
     */
    private static JSONArray getUserRoles(boolean returnInJSArrayForm, Criteria selectCriteria) throws Exception
    {
        JSONArray returnJsonArray = new JSONArray();
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "*"));
        query.addSelectColumn(new Column("Ptrx_LanguageMapping", "*"));
        query.addJoin(new Join("Ptrx_Role", "Ptrx_LanguageMapping", new String[] { "ROLENAME" }, new String[] { "BASELANGUAGE" }, 2));
        Criteria userLanguageCriteria = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"),RoleTree.getCurrentUserLanguageId(),0);
        if(selectCriteria!=null){
            // The language filter is ANDed onto the caller's criteria, so a role filter can never
            // drop it.
            query.setCriteria(selectCriteria.and(userLanguageCriteria));
        }
        else{
            query.setCriteria(userLanguageCriteria);
        }
        DataObject customRoleData = PersistenceHandler.persistence.get(query);
        Iterator<Row> rowiterator = customRoleData.getRows("Ptrx_Role");
        while (rowiterator.hasNext()) {
            Row rw = rowiterator.next();
            JSONObject json = new JSONObject();
            final String roleName = (String) rw.get("ROLENAME");
            final Long ptrx_RoleId = (Long) rw.get("ROLEID");
            json.put("ROLEID", ptrx_RoleId);
            json.put("ROLE_ID", (Long) rw.get("AAAROLE_ROLEID"));
            json.put("ROLENAME", roleName);
            json.put("DESCRIPTION", rw.get("DESCRIPTION"));
            json.put("ROLETYPE", (Integer) rw.get("ROLETYPE"));
            json.put("MODIFIEDBY", rw.get("MODIFIEDBY"));
            json.put("APPROVEDBY", rw.get("APPROVEDBY"));
            // OPERATEDTIME is stored as its toString() text, so the JSON holds a plain string and
            // not a Timestamp object.
            json.put("OPERATEDTIME", rw.get("OPERATEDTIME").toString());
            json.put("ISSELECTED",((Boolean)rw.get("ISSELECTED")).booleanValue());
            json.put("ISSUPERROLE", (Boolean) rw.get("ISSUPERROLE"));
            json.put("DEFAULTROLE",(Boolean)rw.get("DEFAULTROLE"));
            
            // In RAM-only builds the built-in Password User role is shown under the
            // amp.role.default.Technician message and not under its stored translation. Every
            // other role takes TRANSLATEDLANGUAGE from the fetched mapping row whose ROLENAME
            // matches.
            if (FeatureEditionMapper.isRAMOnly() && "Password User".equals(roleName))
            {
                String roleNameTranslation = I18NUserUtil.getMsg("amp.role.default.Technician");
                json.put("DISPLAYNAME", roleNameTranslation);
            }
            else
            {
                json.put("DISPLAYNAME", customRoleData.getValue("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0)));
            }

            // Category ids default to an empty list. A lookup failure is logged at SEVERE level,
            // and a role with no license-valid mapping rows gets null from getMappedCategoryIds.
            // Both cases end as an empty list, so one bad role does not abort the whole listing.
            List<Long> categoryIds = Collections.<Long>emptyList();
            try{
              categoryIds = getMappedCategoryIds(ptrx_RoleId);
            }
            catch(Exception e){
                LOG.log(Level.SEVERE, "Exception while retrieving role category ids", e);
            }
            if(categoryIds==null){
                categoryIds = Collections.<Long>emptyList();
            }
            // The output takes one of two shapes. With returnInJSArrayForm the value is the list's
            // toString(), for example "[3, 7]". Otherwise it is a Long[] such as {3, 7}.
            if(returnInJSArrayForm){
                json.put("CATEGORYIDS", categoryIds.toString());
            }
            else{
                json.put("CATEGORYIDS", categoryIds.toArray(new Long[]{}));
            }

            returnJsonArray.add(json);
        }
        return returnJsonArray;
    }

    //Returns <ROLEID, names> of admin type roles
    public static Map<Long, String[]> getAdminTypeUserRoleNames() throws Exception {
        return getAdminTypeUserRoleNames(false);
    }

    /**
     * getUserRoleNames returns [userRoles, adminRoles], but when a roleType is given every row
     * goes into the first map. So get(0) here is the TECHNICIAN-filtered set, not the user map.
     */
    public static Map<Long, String[]> getAdminTypeUserRoleNames(boolean retrieveAll) throws Exception {
        return getUserRoleNames(retrieveAll, Byte.valueOf(Roles.Privilege.TECHNICIAN.privilegeValue)).get(0);
    }
    
    public static Map<Long, String[]> getUserTypeUserRoleNames() throws Exception {
        return getUserTypeUserRoleNames(false);
    }

    /**
     * Same pattern as the admin variant: with the NORMAL_USER filter every row lands in index 0.
     */
    public static Map<Long, String[]> getUserTypeUserRoleNames(boolean retrieveAll) throws Exception {
        return getUserRoleNames(retrieveAll, Byte.valueOf(Roles.Privilege.NORMAL_USER.privilegeValue)).get(0);
    }

    //Returns List array <ROLEID, names> of normal user and admin roles
    public static List<Map<Long, String[]>> getUserRoleNames() throws Exception {
        return getUserRoleNames(false);
    }

    public static List<Map<Long, String[]>> getUserRoleNames(boolean retrieveAll) throws Exception {
        // A null roleType makes the private overload sort rows into user and admin maps by their
        // ROLETYPE.
        return getUserRoleNames(retrieveAll, null);
    }

    /**
     * Returns a two-element list with user roles at index 0 and admin roles at index 1. Each map
     * is keyed by ROLEID and, being a LinkedHashMap, keeps the TRANSLATEDLANGUAGE sort order.
     * Values are {displayName, storedName}, except Password User in RAM-only builds, which gets a
     * one-element array; callers test length > 1 for that reason.
     */
    private static List<Map<Long, String[]>> getUserRoleNames(boolean retrieveAll, Byte roleType) throws Exception {
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLENAME"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLETYPE"));
        query.addSelectColumn(new Column("Ptrx_LanguageMapping", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"), true));
        query.addJoin(new Join("Ptrx_Role", "Ptrx_LanguageMapping", new String[] { "ROLENAME" }, new String[] { "BASELANGUAGE" }, 2));
        Criteria userLanguageCriteria = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"),RoleTree.getCurrentUserLanguageId(),0);
        // The APPROVEDBY condition is always applied. Unless retrieveAll is true, only roles with
        // ISSELECTED true are added to it.
        Criteria cr = new Criteria(new Column("Ptrx_Role","APPROVEDBY"), "", 1);
        if(!retrieveAll){
            cr = cr.and(new Criteria(new Column("Ptrx_Role","ISSELECTED"), Boolean.valueOf(true), 0));
        }
        if(roleType != null)
        {
          // ROLETYPE is stored as an Integer, so the Byte privilege value is widened to Integer
          // before the comparison.
          Criteria inCr = new Criteria(new Column("Ptrx_Role","ROLETYPE"), Integer.valueOf(roleType.byteValue()), 0);
          cr = cr.and(inCr);
        }
        // cr is built unconditionally above, so this branch always runs and the language filter is
        // always ANDed onto it.
        if(cr!=null){
          query.setCriteria(cr.and(userLanguageCriteria));
        }
        else{
          query.setCriteria(userLanguageCriteria);
        }
        DataObject customRoleData = PersistenceHandler.persistence.get(query);
        // A size of -1 is treated as no rows, and the capacity falls back to 2, because a negative
        // initial capacity would make LinkedHashMap throw.
        int size = customRoleData.size("ROLENAME");
        if(size == -1){
            size = 2;
        }
        Map<Long, String[]> adminRoles = new LinkedHashMap<>(size);
        Map<Long, String[]> userRoles = new LinkedHashMap<>(size);
        Iterator<Row> rowiterator = customRoleData.getRows("Ptrx_Role");
        int roleTypeInDB;
        String roleName;
        // With a roleType filter the rows are already of one type, so all of them go into
        // userRoles. Without the filter each row is routed by ROLETYPE. In RAM-only builds
        // Password User always lands in userRoles, whatever its stored type.
        if(roleType != null){
          while (rowiterator.hasNext()) {
            Row rw = rowiterator.next();
            roleName = (String)rw.get("ROLENAME");
            if (FeatureEditionMapper.isRAMOnly() && "Password User".equals(roleName))
            {
                String roleNameTranslation = I18NUserUtil.getMsg("amp.role.default.Technician");
                userRoles.put((Long)rw.get("ROLEID"), new String[] { roleNameTranslation });
            }
            else
            {
                userRoles.put((Long)rw.get("ROLEID"), new String[] { (String)customRoleData.getValue("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0)), roleName });
            }
          }
        }
        else{
          while (rowiterator.hasNext()) {
            Row rw = rowiterator.next();
            roleTypeInDB = ((Integer)rw.get("ROLETYPE")).intValue();
            roleName = (String)rw.get("ROLENAME");
            if (FeatureEditionMapper.isRAMOnly() && "Password User".equals(roleName))
            {
                String roleNameTranslation = I18NUserUtil.getMsg("amp.role.default.Technician");
                userRoles.put((Long)rw.get("ROLEID"), new String[] { roleNameTranslation });
            }
            else if (roleTypeInDB == Roles.Privilege.TECHNICIAN.privilegeValue)
            {
                adminRoles.put((Long)rw.get("ROLEID"), new String[] { (String)customRoleData.getValue("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0)), roleName });
            }
            else
            {
                userRoles.put((Long)rw.get("ROLEID"), new String[] { (String)customRoleData.getValue("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0)), roleName });
            }
          }
        }

        // The order is fixed: the user map is added first and the admin map second. Callers index
        // the list by that position.
        List<Map<Long, String[]>> returnList = new ArrayList<Map<Long, String[]>>(2);
        Collections.addAll(returnList, userRoles, adminRoles);
        return returnList;
    }
    
    /**
     * Splits roles that pass the APPROVEDBY condition into four maps, by ISSELECTED and by whether
     * ROLETYPE equals TECHNICIAN. It returns an array of two lists: not-selected at index 0 and
     * selected at index 1, each holding the admin map first and the user map second. That order is
     * the reverse of getUserRoleNames. With returnDisplayName the names are translated and sorted
     * by translation; otherwise they are stored names in query order.
     */
    public static List<Map<Long, String>>[] getUserRoleNamesFiltered(boolean returnDisplayName) throws Exception {
        Map<Long, String> selectedRoles_user = new LinkedHashMap<Long, String>();
        Map<Long, String> selectedRoles_admin = new LinkedHashMap<Long, String>();
        Map<Long, String> notSelectedRoles_user = new LinkedHashMap<Long, String>();
        Map<Long, String> notSelectedRoles_admin = new LinkedHashMap<Long, String>();
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLENAME"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLETYPE"));
        query.addSelectColumn(new Column("Ptrx_Role", "ISSELECTED"));
        Criteria cr = new Criteria(new Column("Ptrx_Role","APPROVEDBY"), "", 1);
        if(returnDisplayName){
            query.addSelectColumn(new Column("Ptrx_LanguageMapping", "*"));
            query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"), true));
            query.addJoin(new Join("Ptrx_Role", "Ptrx_LanguageMapping", new String[] { "ROLENAME" }, new String[] { "BASELANGUAGE" }, 2));
            Criteria userLanguageCriteria = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"),RoleTree.getCurrentUserLanguageId(),0);
            query.setCriteria(cr.and(userLanguageCriteria));
        }
        else{
            query.setCriteria(cr);
        }
        DataObject customRoleData = PersistenceHandler.persistence.get(query);
        Iterator<Row> rowiterator = customRoleData.getRows("Ptrx_Role");
        int roleTypeInDB;
        String roleName;
        while (rowiterator.hasNext()) {
            Row rw = rowiterator.next();
            boolean selected = ((Boolean)rw.get("ISSELECTED")).booleanValue();
            roleTypeInDB = ((Integer)rw.get("ROLETYPE")).intValue();
            roleName = (String)rw.get("ROLENAME");
            if(returnDisplayName){
                // The stored name is swapped for its translation before the role is sorted into a
                // map, so the returned values are display names only.
                roleName = (String)customRoleData.getValue("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0));
            }
            if(selected){
                if(roleTypeInDB == Roles.Privilege.TECHNICIAN.privilegeValue){
                    selectedRoles_admin.put((Long)rw.get("ROLEID"), roleName);
                }
                else{
                    selectedRoles_user.put((Long)rw.get("ROLEID"), roleName);
                }
            }
            else{
                if(roleTypeInDB == Roles.Privilege.TECHNICIAN.privilegeValue){
                    notSelectedRoles_admin.put((Long)rw.get("ROLEID"), roleName);
                }
                else{
                    notSelectedRoles_user.put((Long)rw.get("ROLEID"), roleName);
                }
            }
        }
        
        List<Map<Long, String>> returnList_selected = new ArrayList<Map<Long, String>>(2);
        List<Map<Long, String>> returnList_notselected = new ArrayList<Map<Long, String>>(2);
        Collections.addAll(returnList_selected, selectedRoles_admin, selectedRoles_user);
        Collections.addAll(returnList_notselected, notSelectedRoles_admin, notSelectedRoles_user);
        // Java does not allow creating generic arrays, so a raw List[] is returned. Callers rely
        // on index 0 being not-selected and index 1 being selected.
        return new List[] {returnList_notselected, returnList_selected};
    }

    //Returns Role Display Name
    public static String getUserRoleDisplayName(Long ptrx_RoleId) throws Exception {
        return getUserRoleDisplayName(ptrx_RoleId, false);
    }

    public static String getUserRoleDisplayName(Long ptrx_RoleId, boolean includeNotApproved) throws Exception {
        return getUserRoleName(ptrx_RoleId, true, includeNotApproved);
    }

    //Returns Role Name
    public static String getUserRoleName(Long ptrx_RoleId) throws Exception {
        return getUserRoleName(ptrx_RoleId, false);
    }

    public static String getUserRoleName(Long ptrx_RoleId, boolean includeNotApproved) throws Exception {
         return getUserRoleName(ptrx_RoleId, false, includeNotApproved);
    }

    /**
     * Searches the selected map first and the not-selected map second. It returns null when the
     * role is absent or is filtered out by the approval condition.
     */
    private static String getUserRoleName(Long ptrx_RoleId, boolean returnDisplayName, boolean includeNotApproved) throws Exception  
    {
        List<Map<Long,String>> ret = getUserRoleNames(new Long[]{ptrx_RoleId}, returnDisplayName, includeNotApproved);
        String roleName = ret.get(0).get(ptrx_RoleId);
        if(roleName == null)
        {
            roleName = ret.get(1).get(ptrx_RoleId);
        }
        return roleName;
    }

    public static List<Map<Long, String>> getUserRoleDisplayNames(Long[] ptrx_RoleIds) throws Exception {
        return getUserRoleDisplayNames(ptrx_RoleIds, false);
    }

    public static List<Map<Long, String>> getUserRoleDisplayNames(Long[] ptrx_RoleIds, boolean includeNotApproved) throws Exception {
        return getUserRoleNames(ptrx_RoleIds, true, includeNotApproved);
    }
        
    //Returns role names
    public static List<Map<Long, String>> getUserRoleNames(Long[] ptrx_RoleIds) throws Exception {
        return getUserRoleNames(ptrx_RoleIds, false);
    }

    public static List<Map<Long, String>> getUserRoleNames(Long[] ptrx_RoleIds, boolean includeNotApproved) throws Exception {
        return getUserRoleNames(ptrx_RoleIds, false,includeNotApproved);
    }

    /**
     * Returns [selectedRoles, notSelectedRoles], both keyed by ROLEID and backed by HashMap, so no
     * order is kept. With includeNotApproved the APPROVEDBY condition is dropped. A null or empty
     * id array adds no id filter, so every role is returned.
     */
    private static List<Map<Long, String>> getUserRoleNames(Long[] ptrx_RoleIds, boolean returnDisplayName, boolean includeNotApproved) throws Exception {
        Map<Long, String> selectedRoles = new HashMap<Long, String>();
        Map<Long, String> notSelectedRoles = new HashMap<Long, String>();
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLENAME"));
        query.addSelectColumn(new Column("Ptrx_Role", "ISSELECTED"));
        Criteria cr = null;
        if(!includeNotApproved){
          cr = new Criteria(new Column("Ptrx_Role","APPROVEDBY"), "", 1);
        }
        if(ptrx_RoleIds != null && ptrx_RoleIds.length!=0){
          // The id criteria is ANDed onto the approval criteria when one exists. When approval
          // filtering is off, the id criteria is used alone.
          cr = cr!=null ? cr.and(new Criteria(new Column("Ptrx_Role","ROLEID"), ptrx_RoleIds, 8)) : new Criteria(new Column("Ptrx_Role","ROLEID"), ptrx_RoleIds, 8);
        }
        if(returnDisplayName){
            query.addSelectColumn(new Column("Ptrx_LanguageMapping", "*"));
            query.addJoin(new Join("Ptrx_Role", "Ptrx_LanguageMapping", new String[] { "ROLENAME" }, new String[] { "BASELANGUAGE" }, 2));
            Criteria userLanguageCriteria = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"),RoleTree.getCurrentUserLanguageId(),0);
            query.setCriteria(cr.and(userLanguageCriteria));
        }
        else{
            query.setCriteria(cr);
        }
        DataObject customRoleData = PersistenceHandler.persistence.get(query);
        Iterator<Row> rowiterator = customRoleData.getRows("Ptrx_Role");
        while (rowiterator.hasNext()) {
            Row rw = rowiterator.next();
            boolean selected = ((Boolean)rw.get("ISSELECTED")).booleanValue();
            String roleName = (String) rw.get("ROLENAME");
            if(returnDisplayName)
            {
                // The translation is looked up in the fetched mapping rows by stored name. The
                // value replaces the stored name in the map.
                roleName = (String)customRoleData.getValue("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0));
            }
            if(selected){
                selectedRoles.put((Long) rw.get("ROLEID"), roleName);
            }
            else{
                notSelectedRoles.put((Long) rw.get("ROLEID"), roleName);
            }
        }
        
        // The order is fixed: the selected map is added first and the not-selected map second.
        // getUserRoleName reads them in that order.
        List<Map<Long, String>> returnList = new ArrayList<Map<Long, String>>(2);
        Collections.addAll(returnList, selectedRoles, notSelectedRoles);
        return returnList;
    }

    /**
     * A role is admin type exactly when its ROLETYPE equals TECHNICIAN's privilege value.
     */
    public static boolean isRoleAdminType(long ptrx_RoleId) throws DataAccessException
    {
        return Roles.Privilege.TECHNICIAN.privilegeValue == getRoleType(ptrx_RoleId);
    }

    /**
     * Reads ROLETYPE for one role. The role must exist, because the first value is unboxed without
     * a presence check.
     */
    public static int getRoleType(long ptrx_RoleId) throws DataAccessException
    {
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLETYPE"));
        query.setCriteria(new Criteria(new Column("Ptrx_Role", "ROLEID"), Long.valueOf(ptrx_RoleId), 0));
        DataObject customRoleData = PersistenceHandler.persistence.get(query);
        int roleType = ((Integer)customRoleData.getFirstValue("Ptrx_Role", "ROLETYPE")).intValue();
        return roleType;
    }
    
    /**
     * Looks the role up by stored name, with the extra true flag on the criteria, and reports
     * whether its ROLETYPE is TECHNICIAN. An unknown name returns false instead of throwing.
     */
    public static boolean isAdminRole(String roleName) throws Exception
    {
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_Role", new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0, true));
        if(dobj.containsTable("Ptrx_Role"))
        {
            Row row = dobj.getFirstRow("Ptrx_Role");
            int roleType = ((Integer)row.get("ROLETYPE")).intValue();
            return Roles.Privilege.TECHNICIAN.privilegeValue == roleType;
        }
        return false;
    }
    
    //Returns RoleTree as JSON String
    public static String getRoleTreeJSONString() throws Exception {
        return RoleTree.getRoleTree().toJSONString();
    }
   
    //Returns object packing valid Role indices with combined Role Constituents
    public static RoleConstants.ValidCategoriesComputedresult getValidCategoiesAgainstLicense(final Long[] categoryIndices) throws Exception{
        if(categoryIndices.length == 0) return null;
        Set<Long> toBeAddedList = new HashSet<Long>();
        Set<Long> toBeRemovedList = new HashSet<Long>();
        
        Map<String, Map<Long, List<Long>>> dependantSelectDeselectList = RoleConstants.DependentRoleCategories.getSelectionDeselectionList();
        Map<Long, List<Long>> selectSelectList = dependantSelectDeselectList.get("SELECT_SELECT");
        Map<Long, List<Long>> selectDeselectList = dependantSelectDeselectList.get("SELECT_DESELECT");
        
        for(int index = 0; index < categoryIndices.length ; index ++)
        {
            final Long categoryId = categoryIndices[index];
            if(selectSelectList.containsKey(categoryId))
            {
                toBeAddedList.addAll(selectSelectList.get(categoryId));
            }
            if(selectDeselectList.containsKey(categoryId))
            {
                toBeRemovedList.addAll(selectDeselectList.get(categoryId));
            }
        }
        // remove(null) keeps any null entry from the dependency lists out of the id criteria built
        // below.
        toBeAddedList.remove(null);
        toBeRemovedList.remove(null);
        // The caller's own ids are added before the deselect set is subtracted, so a deselect
        // entry wins even over an id the caller chose. Example: ids {10, 20}, SELECT_SELECT
        // 10→[11], SELECT_DESELECT 20→[10, 12]. Adding {11} and then {10, 20} gives {10, 11, 20},
        // and removing {10, 12} leaves {11, 20}.
        toBeAddedList.addAll(Arrays.asList(categoryIndices));
        toBeAddedList.removeAll(toBeRemovedList);
        return getValidCategoiesAgainstLicense(new Criteria(new Column("Ptrx_RoleTree", "CATEGORYID"), toBeAddedList.toArray(new Long[0]), 8));
    }

    //Returns object packing valid Role indices with combined Role Constituents
    public static RoleConstants.ValidCategoriesComputedresult getValidCategoiesAgainstLicense(final String[] categoryNames) throws Exception{
      if(categoryNames.length == 0) return null;
      List<Long> categoryIds = new ArrayList<Long>();
      Set<Long> toBeAddedList = new HashSet<Long>();
      Set<Long> toBeRemovedList = new HashSet<Long>();
      
      Map<String, Map<Long, List<Long>>> dependantSelectDeselectList = RoleConstants.DependentRoleCategories.getSelectionDeselectionList();
      Map<Long, List<Long>> selectSelectList = dependantSelectDeselectList.get("SELECT_SELECT");
      Map<Long, List<Long>> selectDeselectList = dependantSelectDeselectList.get("SELECT_DESELECT");
      
      for(int index = 0; index < categoryNames.length ; index ++)
      {
          final String categoryName = categoryNames[index];
          final Long categoryId = getCategoryId(categoryName);
          categoryIds.add(categoryId);
          if(selectSelectList.containsKey(categoryId))
          {
              toBeAddedList.addAll(selectSelectList.get(categoryId));
          }
          if(selectDeselectList.containsKey(categoryId))
          {
              toBeRemovedList.addAll(selectDeselectList.get(categoryId));
          }
      }
      toBeAddedList.remove(null);
      toBeRemovedList.remove(null);
      // The resolved ids join after the dependency ids, so, as above, deselect entries can remove
      // labels the caller named.
      toBeAddedList.addAll(categoryIds);
      toBeAddedList.removeAll(toBeRemovedList);
      return getValidCategoiesAgainstLicense(new Criteria(new Column("Ptrx_RoleTree", "CATEGORYID"), toBeAddedList.toArray(new Long[0]), 8));
    }

    //Returns object packing valid Role indices with combined Role Constituents
    public static RoleConstants.ValidCategoriesComputedresult getValidCategoiesAgainstLicense(final Criteria queryCriteria) throws Exception{
        if(queryCriteria == null) return null;
        Set<Long> roleConstituents = new HashSet<Long>();
        Column label = new Column("Ptrx_RoleTree", "CATEGORYLABEL");
        Column license = new Column("Ptrx_RoleTree", "LICENSESUPPORT");
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_RoleTree"));
        query.addSelectColumn(new Column("Ptrx_RoleTree", "CATEGORYID"));
        query.addSelectColumn(label);
        query.addSelectColumn(new Column("Ptrx_RoleTree", "PRIVILEGE"));

        queryCriteria.and(new Criteria(license, Integer.valueOf(RoleConstants.RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState), 1));
        query.setCriteria(queryCriteria);
        DataObject dobj = PersistenceHandler.persistence.get(query);
        // roleType starts at NORMAL_USER's privilege value and is bitwise ANDed with each row's
        // PRIVILEGE. It keeps only the bits that every matched category shares, and it stays at
        // NORMAL_USER's value when no row matches.
        int roleType = Roles.Privilege.NORMAL_USER.privilegeValue;
        ArrayList<Long> validIndices = new ArrayList<Long>();

        Iterator<Row> itr = dobj.getRows("Ptrx_RoleTree");
        while(itr.hasNext()){
            Row rw = itr.next();
            Long categoryId = (Long)rw.get("CATEGORYID");
            validIndices.add(categoryId);
            // A category with no feature-role mapping gives null and contributes nothing to the
            // constituents.
            List<Long> impliedRoleIds = getMappedFeatureRoleIds(categoryId);
            if(impliedRoleIds != null)
            {
                roleConstituents.addAll(impliedRoleIds);
            }
            roleType &= ((Integer)rw.get("PRIVILEGE")).intValue();
        }

        // The feature role ids pass through getValidImpliedRoleIds, which drops those the edition
        // does not support, before they are packed with the type and the valid indices.
        RoleConstants.ValidCategoriesComputedresult returnData = new RoleConstants.ValidCategoriesComputedresult(roleType, validIndices, new HashSet(getValidImpliedRoleIds(roleConstituents)));
        return returnData;
    }

    /**
     * Loads the pending modification request rows for one role, used both to read a request and to
     * test whether one exists.
     */
    private static DataObject getRoleModificationRequestDO(final Long ptrx_RoleId) throws Exception
    {
        return PersistenceHandler.getObjects("Ptrx_RoleApprovalMech", new Criteria(new Column("Ptrx_RoleApprovalMech","ROLEID"),ptrx_RoleId,0));
    }

    //Returns pending role modification as JSONObject
    public static JSONObject getModifiedRole(final Long ptrx_RoleId) throws Exception{
        // Returns null both when the table has no rows (size -1) and when the first row is
        // missing. Otherwise the JSON mirrors the requested name, description, CSV category ids,
        // requester, time and super-role flag.
        DataObject customRoleData = getRoleModificationRequestDO(ptrx_RoleId);
        if(customRoleData.size("Ptrx_RoleApprovalMech") == -1) return null;
        Row rw = customRoleData.getFirstRow("Ptrx_RoleApprovalMech");
        if(rw == null) return null;
        JSONObject json = new JSONObject();

        String roleName = (String) rw.get("NEWDISPLAYNAME");

        json.put("ROLEID", (Long) rw.get("ROLEID"));
        json.put("NEWDISPLAYNAME", roleName);
        json.put("NEWDESCRIPTION",rw.get("NEWDESCRIPTION"));
        json.put("REQUESTEDCATEGORYIDS",rw.get("REQUESTEDCATEGORYIDS"));
        json.put("REQUESTER", rw.get("REQUESTER"));
        json.put("OPERATEDTIME",rw.get("OPERATEDTIME").toString());
        json.put("ISSUPERROLE",(Boolean)rw.get("ISSUPERROLE"));
        return json;
    }

    //Method to approve Role
    public static JSONObject approveRole(final Long ptrx_RoleId, final String approvedBy) throws Exception{
      return approveRole(ptrx_RoleId, approvedBy, null);
    }

    /**
     * Has two paths. A non-null operationType approves a pending edit: the method checks that a
     * request exists and hands it to approveEditRole. Otherwise it approves a newly created role
     * by setting APPROVEDBY, refusing when the approver equals MODIFIEDBY ignoring case. Outcomes
     * are JSON with RESULT and a message key, not exceptions.
     */
    public static JSONObject approveRole(final Long ptrx_RoleId, final String approvedBy, final String operationType) throws Exception{
        JSONObject retunJSON = new JSONObject();
        retunJSON.put("OPERATION", "APPROVE_ROLE");
        
        if(approvedBy==null){
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","java.role.audit.reason.There_is_no_approver");
            return retunJSON;
        }

        if(operationType!=null){
            DataObject dobj = getRoleModificationRequestDO(ptrx_RoleId);
            if(dobj.size("Ptrx_RoleApprovalMech") == -1)
            {
                retunJSON.put("RESULT","FAILURE");
                retunJSON.put("MESSAGE","java.role.audit.reason.There_is_no_modification_to_approve");
                return retunJSON;
            }
            return approveEditRole(ptrx_RoleId, approvedBy, dobj);
        }

        JSONObject json = getUserRole(ptrx_RoleId);
        
        // The self-approval check compares the approver with the role's last modifier, ignoring
        // case. A user named admin cannot approve a role modified by ADMIN.
        String modifiedBy = (String) json.get("MODIFIEDBY");
        if(approvedBy.equalsIgnoreCase(modifiedBy)){
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","java.role.audit.reason.User_cannot_approve_the_modifications_done_by_self");
            return retunJSON;
        }
        UpdateQuery query = new UpdateQueryImpl("Ptrx_Role");
        query.setUpdateColumn("APPROVEDBY", approvedBy);
        query.setCriteria (new Criteria(new Column("Ptrx_Role","ROLEID"), ptrx_RoleId, 0));
        PersistenceHandler.persistence.update(query);
        // Any pending edit request for the role is removed once the role itself is approved. Only
        // after that is the role pushed to client orgs, so copies are made from the approved
        // state.
        PersistenceHandler.delete (new Criteria(new Column("Ptrx_RoleApprovalMech","ROLEID"), ptrx_RoleId, 0));
        
        replicateRoleToClientOrgs(ptrx_RoleId);
        
        retunJSON.put("RESULT","SUCCESS");
        retunJSON.put("MESSAGE","");
        return retunJSON;
    }

    /**
     * Reads approved role ids, keyed by stored name, inside the MSP org, then removes the default
     * role names. Only custom MSP roles are left to replicate. The returned values view is backed
     * by that map.
     */
    private static Collection<Long> getMSPRoleIds() throws Exception
    {
        Map<String,Long> mspRoleIds = (Map) OrganizationUtil.doThisForGivenOrg(ignored -> getUserRoleIds(null, true),MSPUtil.getMSPOrgId());
        for(final String defaultRoleName : RoleConstants.DefaultRoles.roleNames(Boolean.valueOf(true)))
        {
            mspRoleIds.remove(defaultRoleName);
        }
        return mspRoleIds.values();
    }

    /**
     * Called in a client-org context to copy every custom MSP role the org does not have yet. It
     * returns at once unless MSP mode is on and replication is enabled.
     */
    public static void replicateRolesToCurrentClientOrg() throws Exception
    {
        if(!MSPUtil.isMSPEnabled || !isRoleReplicateAcrossOrgSettingsEnabled())
        {
            return;
        }
        for(Long msp_Ptrx_RoleId : getMSPRoleIds())
        {
            replicateRoleToCurrentClientOrg(msp_Ptrx_RoleId);
        }
    }
    
    /**
     * Reads the MSP role's details and its mapped categories inside the MSP org, including
     * categories of every license state, and validates them there. Both are returned in an
     * Object[] because the callback yields a single value. The copy is then written in the
     * thread's own org.
     */
    private static void replicateRoleToCurrentClientOrg(final Long msp_Ptrx_RoleId) throws Exception
    {
        Object[] returnObj = (Object[])OrganizationUtil.doThisForGivenOrg(ignored ->
            {
                JSONObject roleDetails1 = getUserRole(msp_Ptrx_RoleId);
                RoleConstants.ValidCategoriesComputedresult categoryIndices1 = getValidCategoiesAgainstLicense(getMappedCategoryIds(msp_Ptrx_RoleId, false).toArray(new Long[0]));
                return new Object[]{roleDetails1, categoryIndices1};
            }
        ,MSPUtil.getMSPOrgId());
        JSONObject roleDetails = (JSONObject) returnObj[0];
        RoleConstants.ValidCategoriesComputedresult categoryIndices = (RoleConstants.ValidCategoriesComputedresult) returnObj[1];
        // A null validation result means the MSP role has no categories, so nothing is copied.
        if(categoryIndices == null) return;
        replicateRoleToCurrentClientOrg(roleDetails, categoryIndices);
    }
    
    private static void replicateRoleToCurrentClientOrg(final JSONObject roleDetails, final RoleConstants.ValidCategoriesComputedresult categoryIndices) throws Exception 
    {
        replicateRoleToCurrentClientOrg(roleDetails, categoryIndices, isRoleReplicateConflictOptionOverwrite());
    }
    
    /**
     * Creates the current org's copy of an MSP role unless one is already linked. The copy is
     * inserted under the MSP-copy stored name, approved by System, and tied to the MSP role
     * through a replication mapping row. A same-named client role is either kept, with the copy's
     * display name suffixed, or, under the overwrite option, deleted with its users moved to the
     * copy.
     */
    private static void replicateRoleToCurrentClientOrg(final JSONObject roleDetails, final RoleConstants.ValidCategoriesComputedresult categoryIndices, final boolean overwriteClientRoleDuringReplication) throws Exception
    {
        boolean clientAlreadyHasARoleWithThisName = false;
        final Long msp_ptrx_RoleId = (Long) roleDetails.get("ROLEID");
        final Long replicatedClientRoleId = getReplicatedRoleClientId(msp_ptrx_RoleId);
        final boolean roleAlreadyPushedToClient = (replicatedClientRoleId!=null);
        // The name is stripped of the MSP org's prefix so it can be re-prefixed for the current
        // org.
        final String roleNameWithoutPrefix = removeRoleNamePrefix((String)roleDetails.get("ROLENAME"));
        // Two stored-name forms exist for the current org: the client's own role has the thread
        // org in both slots, and the copy has the MSP org in the second slot. Example with client
        // org 5, MSP org 1 and the name Auditors: R.O.L.E_5_5_Auditors versus
        // R.O.L.E_5_1_Auditors, so the copy never shares a ROLENAME with a same-named client role.
        final String clientAlreadyHasARoleWithThisName_RoleNameFormat = prefixRoleNameForDBInsertion(roleNameWithoutPrefix);
        final String roleAlreadyPushedToClient_RoleNameFormat = prefixRoleNameForDBInsertion(roleNameWithoutPrefix, true);
        String roleDisplayName = roleNameWithoutPrefix;
        final Long clientAlreadyHasARoleWithThisName_RoleId = getUserRoleId(clientAlreadyHasARoleWithThisName_RoleNameFormat);
        if(clientAlreadyHasARoleWithThisName_RoleId!=null)
        {
            clientAlreadyHasARoleWithThisName = true;
        }
        // Roles already linked are left alone here. Changes to existing copies go through
        // syncRoleToCurrentOrg.
        if(!roleAlreadyPushedToClient)
        {
            if(clientAlreadyHasARoleWithThisName && !overwriteClientRoleDuringReplication)
            {
                // Without overwrite, a name clash is resolved only at the display level. For
                // example, Auditors becomes Auditors - MSP, while both stored names stay distinct.
                roleDisplayName = roleDisplayName + " - MSP";
            }
            addRoleInDB(roleAlreadyPushedToClient_RoleNameFormat, roleDisplayName, (String) roleDetails.get("DESCRIPTION"), categoryIndices, "System", "System", ((Boolean) roleDetails.get("ISSUPERROLE")).booleanValue(), true, msp_ptrx_RoleId);
            // The creation is audited under System from localhost with the client-replication
            // reason, using the possibly suffixed display name.
            PersistenceHandler.userAudit(roleDisplayName, "System", "localhost", I18NUserUtil.getMsg("java.role.audit.Role_created"), I18NUserUtil.getMsg("java.admin.ClientReplication_Audit_Reason"));
            // With overwrite, the client's own role is deleted only after the copy exists. Its
            // users are transferred to the copy, whose id is looked up by its stored name.
            if(overwriteClientRoleDuringReplication && clientAlreadyHasARoleWithThisName && clientAlreadyHasARoleWithThisName_RoleId!=null)
            {
                final Long replicated_msp_ptrx_RoleId = getUserRoleId(roleAlreadyPushedToClient_RoleNameFormat);
                deleteRoles(clientAlreadyHasARoleWithThisName_RoleId, replicated_msp_ptrx_RoleId);
            }
        }
    }
    
    /**
     * Runs from the MSP org after a role is approved. Role details, validated categories and the
     * overwrite setting are read once there, then doThisForAllClientOrg creates the copy in each
     * client org. The method returns early unless MSP mode is on, the thread is in the MSP org,
     * and replication is enabled.
     */
    public static void replicateRoleToClientOrgs(final Long ptrx_RoleId) throws Exception 
    {
        if(!MSPUtil.isMSPEnabled || !MSPUtil.isMSPOrgInThread() || !isRoleReplicateAcrossOrgSettingsEnabled())
        {
            return;
        }

        final JSONObject roleDetails = getUserRole(ptrx_RoleId);
        final RoleConstants.ValidCategoriesComputedresult categoryIndices = getValidCategoiesAgainstLicense(getMappedCategoryIds(ptrx_RoleId, false).toArray(new Long[0]));
        // Read once before the loop, so every client org is processed with the same overwrite
        // setting.
        final boolean overwriteClientRoleDuringReplication = isRoleReplicateConflictOptionOverwrite();
        if(categoryIndices == null) return;

        OrganizationUtil.doThisForAllClientOrg(ignored -> 
        {
            replicateRoleToCurrentClientOrg(roleDetails, categoryIndices, overwriteClientRoleDuringReplication);
            return null;
        });
    }
    
    /**
     * Client-side sync for one MSP role. Details and category ids are read from the MSP org, while
     * license validation runs in the current org. Nothing happens when the result is null.
     */
    public static void syncRoleToCurrentClientOrg(final Long msp_ptrx_RoleId) throws Exception
    {
        JSONObject roleDetails = getMSPUserRole(msp_ptrx_RoleId);
        RoleConstants.ValidCategoriesComputedresult categoryIndices = getValidCategoiesAgainstLicense(getMappedCategoryIdsForMSPRole(msp_ptrx_RoleId, false).toArray(new Long[0]));
        if(categoryIndices == null) return;
        syncRoleToCurrentClientOrg(roleDetails, categoryIndices);
    }
    
    private static void syncRoleToCurrentClientOrg(final JSONObject roleDetails, final RoleConstants.ValidCategoriesComputedresult categoryIndices) throws Exception 
    {
        syncRoleToCurrentOrg(roleDetails, categoryIndices, isRoleReplicateConflictOptionOverwrite());
    }
    
    /**
     * Creates the copy when the current org has none. Otherwise it rewrites the existing copy with
     * the MSP role's DISPLAYNAME, categories, description and super-role flag, modified and
     * approved by System. The overwrite flag matters only on the create path.
     */
    private static void syncRoleToCurrentOrg(final JSONObject roleDetails, final RoleConstants.ValidCategoriesComputedresult categoryIndices, boolean overwriteClientRoleDuringReplication) throws Exception 
    {
        final Long msp_ptrx_RoleId = (Long) roleDetails.get("ROLEID");
        final Long replicatedClientRoleId = getReplicatedRoleClientId(msp_ptrx_RoleId);
        final boolean roleAlreadyPushedToClient = (replicatedClientRoleId!=null);
        if(!roleAlreadyPushedToClient)
        {
            replicateRoleToCurrentClientOrg(roleDetails, categoryIndices, overwriteClientRoleDuringReplication);
        }
        else
        {
            updateRoleInDB(replicatedClientRoleId, (String) roleDetails.get("DISPLAYNAME"), categoryIndices, (String) roleDetails.get("DESCRIPTION"), "System", "System", (Boolean)roleDetails.get("ISSUPERROLE"));
        }
    }
    
    /**
     * Like replicateRoleToClientOrgs, but existing copies are updated as well as missing ones
     * created. approveEditRole calls it after an edit is applied.
     */
    public static void syncRoleToClientOrgs(final Long ptrx_RoleId) throws Exception 
    {
        if(!MSPUtil.isMSPEnabled || !MSPUtil.isMSPOrgInThread() || !isRoleReplicateAcrossOrgSettingsEnabled())
        {
            return;
        }

        final JSONObject roleDetails = getUserRole(ptrx_RoleId);
        final RoleConstants.ValidCategoriesComputedresult categoryIndices = getValidCategoiesAgainstLicense(getMappedCategoryIds(ptrx_RoleId, false).toArray(new Long[0]));
        final boolean overwriteClientRoleDuringReplication = isRoleReplicateConflictOptionOverwrite();
        if(categoryIndices == null) return;

        OrganizationUtil.doThisForAllClientOrg(ignored -> 
        {
            syncRoleToCurrentOrg(roleDetails, categoryIndices, overwriteClientRoleDuringReplication);
            return null;
        });
    }

    /**
     * Syncs every custom MSP role into the org the thread is set to, under the same MSP and
     * replication gate as replicateRolesToCurrentClientOrg.
     */
    public static void syncRolesToCurrentClientOrg() throws Exception
    {
        if(!MSPUtil.isMSPEnabled || !isRoleReplicateAcrossOrgSettingsEnabled())
        {
            return;
        }
        for(Long msp_Ptrx_RoleId : getMSPRoleIds())
        {
            syncRoleToCurrentClientOrg(msp_Ptrx_RoleId);
        }
    }

    /**
     * From the MSP org, switches into each client org in turn and runs the per-org sync of all
     * custom MSP roles there.
     */
    public static void syncRolesToClientOrgs() throws Exception
    {
        if(!MSPUtil.isMSPEnabled || !MSPUtil.isMSPOrgInThread() || !isRoleReplicateAcrossOrgSettingsEnabled())
        {
            return;
        }
        OrganizationUtil.doThisForAllClientOrg(ignored -> 
        {
            syncRolesToCurrentClientOrg();
            return null;
        });
    }

    //Method to reject Role
    public static JSONObject rejectRole(final Long ptrx_RoleId) throws Exception{
        return rejectRole(ptrx_RoleId, null);
    }

    /**
     * Refuses a null id and any default role. With operationType it discards only the pending edit
     * request. Without it the role is treated as an unapproved creation, and its AaaRole row and
     * language mappings are deleted.
     */
    public static JSONObject rejectRole(final Long ptrx_RoleId, final String operationType) throws Exception{
        JSONObject retunJSON = new JSONObject();
        if(ptrx_RoleId == null )
        {
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","java.role.audit.reason.role_does_not_exist");
            return retunJSON;
        }
        // Default roles are matched by id, after their names are resolved to ids in the current
        // org.
        Collection<Long> default_Ptrx_RoleIds = getUserRoleIds(RoleConstants.DefaultRoles.roleNames()).values();
        
        if(default_Ptrx_RoleIds.contains(ptrx_RoleId))
        {
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","java.role.audit.reason.cannot_operate_on_default_role");
            return retunJSON;
        }

        if(operationType!=null){
            retunJSON.put("OPERATION","REJECT_ROLE_MODIFICATION");
            PersistenceHandler.delete(new Criteria(new Column("Ptrx_RoleApprovalMech","ROLEID"),ptrx_RoleId,0));
        }
        else{
            retunJSON.put("OPERATION","REJECT_ROLE_CREATION");
            // The stored name is fetched before anything is deleted, because the language rows are
            // matched by that name.
            final String roleName = getUserRoleName(ptrx_RoleId);
            PersistenceHandler.persistence.delete(new Criteria(new Column("AaaRole","ROLE_ID"),getMappedAAARoleId(ptrx_RoleId),0));
            PersistenceHandler.persistence.delete(new Criteria(new Column("Ptrx_LanguageMapping", "BASELANGUAGE"),roleName,0));
        }
        retunJSON.put("RESULT","SUCCESS");
        retunJSON.put("MESSAGE","");
        return retunJSON;
    }
    
    public static String prefixRoleNameForDBInsertion(final String roleName)
    {
        return prefixRoleNameForDBInsertion(roleName, false);
    }
    
    /**
     * Builds the stored name as R.O.L.E_, the thread's org id, an underscore, then either the MSP
     * org id (fromMSP) or the thread's org id again, an underscore and the name. Example: org 5,
     * MSP org 1, Auditors gives R.O.L.E_5_1_Auditors when fromMSP, otherwise R.O.L.E_5_5_Auditors.
     */
    public static String prefixRoleNameForDBInsertion(final String roleName, boolean fromMSP)
    {
        // Null or blank names return null, not a prefix with nothing after it.
        if(roleName == null || roleName.trim().equals(""))
        {
            return null;
        }
        return "R.O.L.E_" + MSPUtil.getOrgIdFromThreadLocal() + "_" + String.valueOf((fromMSP)?(Object)MSPUtil.getMSPOrgId():(Object)MSPUtil.getOrgIdFromThreadLocal()) + "_" + roleName;
    }

    /**
     * Reverses prefixRoleNameForDBInsertion. Names without the marker are returned unchanged, and
     * null or blank input returns null.
     */
    public static String removeRoleNamePrefix(final String roleName)
    {
        if(roleName == null || roleName.trim().equals(""))
        {
            return null;
        }
        String localVariableRoleName = roleName;
        int index = localVariableRoleName.indexOf("R.O.L.E_");
        if(index != -1)
        {
            // Skips the marker's length from the start, then everything up to and including the
            // second underscore. Underscores inside the role name survive. Example:
            // R.O.L.E_5_1_Ops_Team becomes 5_1_Ops_Team, and indexOf finds underscores at 1 and 3,
            // leaving Ops_Team.
            localVariableRoleName = localVariableRoleName.substring("R.O.L.E_".length());
            localVariableRoleName = localVariableRoleName.substring(localVariableRoleName.indexOf("_",localVariableRoleName.indexOf("_")+1)+1);
        }
        return localVariableRoleName;
    }

    /**
     * Removes from the passed set itself every AaaRole id whose NAME the edition does not support,
     * then returns a list copy. Ids with no AaaRole row are kept, and a null set gives an empty
     * list.
     */
    private static List<Long> getValidImpliedRoleIds(final Set<Long> impliedRoleIds) throws Exception
    {
        if(impliedRoleIds == null)
        {
            return Collections.<Long>emptyList();
        }
        DataObject dobj = PersistenceHandler.getObjects("AaaRole",new Criteria(new Column("AaaRole", "ROLE_ID"), impliedRoleIds.toArray(new Long[impliedRoleIds.size()]), 8));
        Iterator<Row> itr = dobj.getRows("AaaRole");
        while(itr.hasNext())
        {
            Row rw = itr.next();
            Long aaaRoleId = (Long)rw.get("ROLE_ID");
            if(!Roles.FeatureRole.doesEditionSupportFeatureRole((String)rw.get("NAME")))
            {
                impliedRoleIds.remove(aaaRoleId);   
            }
        }
        return new ArrayList<Long>(impliedRoleIds);
    }

    /**
     * Starts from category ids: it maps them to feature role ids, dedups them in a set, and drops
     * those the edition does not support. It returns an empty list when no feature role is mapped.
     */
    public static List<Long> getValidImpliedRoleIds(final List<Long> categoryIds) throws Exception
    {
        List<Long> mappedFeatureRoleIds = getMappedFeatureRoleIds(categoryIds.toArray(new Long[categoryIds.size()]));
        if(mappedFeatureRoleIds == null)
        {
            return Collections.<Long> emptyList();
        }
        Set<Long> combinedRoleIds = new HashSet<>(mappedFeatureRoleIds);
        DataObject dobj = PersistenceHandler.getObjects("AaaRole", new Criteria(new Column("AaaRole", "ROLE_ID"), combinedRoleIds.toArray(new Long[combinedRoleIds.size()]), 8));
        Iterator<Row> itr = dobj.getRows("AaaRole");
        while(itr.hasNext())
        {
            Row rw = itr.next();
            Long aaaRoleId = (Long)rw.get("ROLE_ID");
            if(!Roles.FeatureRole.doesEditionSupportFeatureRole((String)rw.get("NAME")))
            {
                combinedRoleIds.remove(aaaRoleId);   
            }
        }
        return new ArrayList<Long>(combinedRoleIds);
    }

    /**
     * Resolves one stored name to its ROLEID, or null when no role has that name.
     */
    public static Long getUserRoleId(final String userRoleName) throws DataAccessException
    {
        return getUserRoleIds(Arrays.asList(userRoleName)).get(userRoleName);
    }
    
    public static Map<String, Long> getUserRoleIds(final List<String> userRoleNames) throws DataAccessException
    {
        return getUserRoleIds(userRoleNames, false);
    }
    
    /**
     * Returns a map from stored ROLENAME to ROLEID. A null name list means every role. If two rows
     * share a name, the last one read wins. With excludeNotApprovedRoles an APPROVEDBY condition
     * is ANDed onto any name criteria, or used alone when there is none.
     */
    public static Map<String, Long> getUserRoleIds(final List<String> userRoleNames, boolean excludeNotApprovedRoles) throws DataAccessException 
    {
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLENAME"));
        if (userRoleNames != null)
        {
            query.setCriteria(new Criteria(new Column("Ptrx_Role", "ROLENAME"), userRoleNames.toArray(new String[userRoleNames.size()]), 8));
        }
        if(excludeNotApprovedRoles)
        {
            Criteria presentCrit = query.getCriteria();
            Criteria excludeNotApproved = new Criteria(new Column("Ptrx_Role", "APPROVEDBY"), null, 1);
            query.setCriteria(presentCrit==null?excludeNotApproved:presentCrit.and(excludeNotApproved));
        }
        DataObject dobj = PersistenceHandler.persistence.get(query);
        Iterator<Row> itr = dobj.getRows("Ptrx_Role");
        Map<String, Long> ptrx_RoleIds = new HashMap<>(4);
        while (itr.hasNext())
        {
            Row rw = itr.next();
            ptrx_RoleIds.put((String) rw.get("ROLENAME"), (Long)rw.get("ROLEID"));
        }
        return ptrx_RoleIds;
    }
   
    public static Map<String, Long> getUserRoleIds() throws DataAccessException 
    {
        return getUserRoleIds(null);
    }

    /**
     * Runs in every org and reconciles the implied roles of every role there, one role at a time.
     */
    public static void rectifyImpliedRoles() throws Exception
    {
        OrganizationUtil.doThisForAllOrg(ignored -> 
        {
            Collection<Long> ptrx_RoleIds = getUserRoleIds().values();
            for(Long ptrx_RoleId : ptrx_RoleIds)
            {
                rectifyImpliedRoles(ptrx_RoleId);
            }
            return null;
        });
    } 
    
    /**
     * Asks RoleTree to restructure the default roles in every org, passing true.
     */
    public static void restructureDefaultRoles() throws Exception
    {
        OrganizationUtil.doThisForAllOrg(ignored -> 
        {
            RoleTree.restructureDefaultRoles(true);
            return null;
        });
    }

    /**
     * Recomputes one role's implied roles from all of its mapped categories, of any license state,
     * after edition filtering, and applies them to its AaaRole id. A role with no AaaRole mapping
     * is skipped.
     */
    public static void rectifyImpliedRoles(Long ptrx_RoleId) throws Exception 
    {
        List<Long> categoryIds = getMappedCategoryIds(ptrx_RoleId, false);

        List<Long> validImpliedRoleIds = getValidImpliedRoleIds(categoryIds);
        
        Long aaaRoleId = getMappedAAARoleId(ptrx_RoleId);
        if(aaaRoleId == null) return;

        rectifyImpliedRoles(aaaRoleId, validImpliedRoleIds);
    }

    /**
     * Reconciles AaaImpliedRole for one AaaRole id against the allowed set after user-setting
     * filtering. It first deletes this role's rows filtered against that set, then reads what
     * remains and inserts only the allowed ids still missing, so a second run adds nothing. The
     * passed collection itself is changed, both by the filter and by the removals below.
     */
    public static void rectifyImpliedRoles(Long aaaRoleId, Collection<Long> validImpliedRoleIds) throws Exception
    {
        if(validImpliedRoleIds == null) return;
        Collection<Long> filteredImpliedRolIds = filterNecessaryFeatureRolesAsPeruserSetting(validImpliedRoleIds);
        DeleteQuery delete = new DeleteQueryImpl("AaaImpliedRole");
        delete.setCriteria(new Criteria(Column.getColumn("AaaImpliedRole", "ROLE_ID"), aaaRoleId, 0)
        .and(new Criteria(Column.getColumn("AaaImpliedRole", "IMPLIEDROLE_ID"), filteredImpliedRolIds.toArray(new Long[0]), 9)));
        PersistenceHandler.persistence.delete(delete);

        // notInDBList is the same object as the filtered input, not a copy. Removing ids here
        // shrinks the caller's collection.
        Collection<Long> notInDBList = filteredImpliedRolIds;
        
        DataObject roleCategoryDO = PersistenceHandler.getObjects("AaaImpliedRole", new Criteria(Column.getColumn("AaaImpliedRole", "ROLE_ID"), aaaRoleId, 0));
        Iterator<Row> itr = roleCategoryDO.getRows("AaaImpliedRole");
        while(itr.hasNext())
        {
            Row row = itr.next();
            notInDBList.remove(row.get("IMPLIEDROLE_ID"));
        }
        
        DataObject userRole = PersistenceHandler.getNewDO();
        for (Long impliedRole : notInDBList)
        {
            Row aaaImpliedRoleRow = new Row("AaaImpliedRole");
            aaaImpliedRoleRow.set("ROLE_ID", aaaRoleId);
            aaaImpliedRoleRow.set("IMPLIEDROLE_ID", impliedRole);
            userRole.addRow(aaaImpliedRoleRow);
        }
        PersistenceHandler.persistence.add(userRole);
    }

    /**
     * Same reconcile pattern as the implied-role version, applied to the role's category mapping
     * rows. It deletes rows filtered against the valid ids, then adds only the valid ids not yet
     * mapped, and it shrinks the passed collection as it goes.
     */
    public static void rectifyRoleCategoryMapping(Long ptrxRoleId, Collection<Long> validCategoryIds) throws Exception
    {
        if(validCategoryIds == null) return;
        PersistenceHandler.delete(new Criteria(new Column("Ptrx_RoleCategoryMapping", "ROLEID"), ptrxRoleId, 0)
                                    .and(new Criteria(new Column("Ptrx_RoleCategoryMapping", "CATEGORYID"),validCategoryIds.toArray(new Long[0]),9)));
        Collection<Long> notInDBList = validCategoryIds;
        
        DataObject roleCategoryDO = PersistenceHandler.getObjects("Ptrx_RoleCategoryMapping", new Criteria(Column.getColumn("Ptrx_RoleCategoryMapping", "ROLEID"), ptrxRoleId, 0));
        Iterator<Row> itr = roleCategoryDO.getRows("Ptrx_RoleCategoryMapping");
        while(itr.hasNext())
        {
            Row row = itr.next();
            notInDBList.remove(row.get("CATEGORYID"));
        }

        DataObject userRole = PersistenceHandler.getNewDO();
        for (Long categoryId : notInDBList)
        {
            Row roleCategoryMapping = new Row("Ptrx_RoleCategoryMapping");
            roleCategoryMapping.set("ROLEID", ptrxRoleId);
            roleCategoryMapping.set("CATEGORYID", categoryId);
            userRole.addRow(roleCategoryMapping);
        }
        PersistenceHandler.persistence.add(userRole);
    }

    public static void importDeportFeatureRolesForRoles (String featureRole, boolean imprt) throws Exception
    {
        importDeportFeatureRolesForRoles(new String[] {featureRole}, imprt);
    }

    /**
     * With imprt, each feature role is added to every role whose categories contain it. Without
     * it, each is removed from the implied roles of every role that has it.
     */
    public static void importDeportFeatureRolesForRoles (String[] featureRoles, boolean imprt) throws Exception
    {
        if(imprt)
        { 
            for(String featureRole : featureRoles)
                // import operation
                addFeatureRoleForAllUserRole(featureRole);
        }
        else
        {
            for(String featureRole : featureRoles)
                // deport operation
                removeFeatureRoleFromAllUserRole(featureRole);
        }
    }

    public static JSONObject addRole(final String roleName, final String description, final String csvCategoryIndicesStr, final String modifiedBy, final String approvedBy, boolean isSuperRole){

      return addRole(roleName, description, csvCategoryIndicesStr, modifiedBy, approvedBy, isSuperRole, true);
    }

    /**
     * Splits the CSV on commas and converts it with getValidLongArrayFromStringArray, so "3,7"
     * becomes {3, 7} before validation.
     */
    public static JSONObject addRole(final String roleName, final String description, final String csvCategoryIndicesStr, final String modifiedBy, final String approvedBy, boolean isSuperRole, boolean isSelected){
        String[] csvCategoryIndices = csvCategoryIndicesStr.split(",");
        final Long[] categoryIndicesLong = PMPUtils.getValidLongArrayFromStringArray(csvCategoryIndices);

        return addRole(roleName, description, categoryIndicesLong, modifiedBy, approvedBy, isSuperRole, isSelected);
    }

    public static JSONObject addRole(final String roleName, final String description, final Long[] categoryIndicesLong, final String modifiedBy, final String approvedBy, boolean isSuperRole){
      return addRole(roleName, description, categoryIndicesLong, modifiedBy, approvedBy, isSuperRole, true);
    }

    //Method to add new Role
    public static JSONObject addRole(final String roleName, final String description, final Long[] categoryIndicesLong, final String modifiedBy, final String approvedBy, boolean isSuperRole, boolean isSelected){
        JSONObject retunJSON = new JSONObject();
        retunJSON.put("OPERATION", "ADD_ROLE");

        // The prefix uses the thread's org in both slots, so the role is created as the current
        // org's own role.
        final String prefixedRoleName = prefixRoleNameForDBInsertion(roleName);
        final String displayName = roleName;

        final List<String> defaultRoleNames = RoleConstants.DefaultRoles.roleNames();
        if(defaultRoleNames.contains(roleName))
        {
            retunJSON.put("RESULT", "FAILURE");
            retunJSON.put("MESSAGE", "java.role.audit.reason.cannot_have_same_role_name_as_default");
            return retunJSON;
        }
        
        RoleConstants.ValidCategoriesComputedresult categoryIndices;
        try
        {
          categoryIndices = getValidCategoiesAgainstLicense(RoleTree.ensureTreeconstruction(categoryIndicesLong));
        }
        catch(Exception e)
        {
            LOG.log(Level.INFO, e.getMessage());
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","index.somethin_went_wrong");
            return retunJSON;
        }
        // A null result means no category was given, so a role with no categories is refused
        // before any row is written.
        if(categoryIndices == null)
        {
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","java.role.audit.reason.cannot_have_role_without_any_categories");
            return retunJSON;
        }
        
        try
        {        
          addRoleInDB(prefixedRoleName, displayName, description, categoryIndices, modifiedBy, approvedBy, isSuperRole, isSelected);
        }
        catch(Exception e)
        {
          LOG.log(Level.INFO, e.getMessage());
          retunJSON.put("RESULT","FAILURE");
          retunJSON.put("MESSAGE","index.somethin_went_wrong");
          return retunJSON;
        }
        retunJSON.put("RESULT","SUCCESS");
        retunJSON.put("MESSAGE","");
        return retunJSON;
    }

    
    private static void addRoleInDB(final String prefixedRoleName, final String displayName, final String description, final RoleConstants.ValidCategoriesComputedresult categoryIndices, final String modifiedBy, final String approvedBy, boolean isSuperRole, boolean isSelected) throws Exception
    {
        addRoleInDB(prefixedRoleName, displayName, description, categoryIndices, modifiedBy, approvedBy, isSuperRole, isSelected, null);
    }
            
    /**
     * Builds one DataObject holding the AaaRole row, the Ptrx_Role row, one category-mapping row
     * per valid category, one implied-role row per filtered feature role, one language row per
     * known language id and, for copies, a replication mapping row. All of them are written by a
     * single update. The Ptrx_Role and mapping rows take ROLE_ID and ROLEID from the unsaved rows,
     * so they must be written together.
     */
    private static void addRoleInDB(final String prefixedRoleName, final String displayName, final String description, final RoleConstants.ValidCategoriesComputedresult categoryIndices, final String modifiedBy, final String approvedBy, boolean isSuperRole, boolean isSelected, Long parent_msp_ptrx_RoleId) throws Exception
    {
        
        int roleType = categoryIndices.getRoleType();
        // The super-role flag is kept only when the computed role type is zero. Any other type
        // forces it to false.
        isSuperRole = (roleType == 0) ? isSuperRole : false;
        
        //DO addition to AaaRole table
        Row aaaroleRow = new Row("AaaRole");
        aaaroleRow.set("NAME", prefixedRoleName);
        aaaroleRow.set("DESCRIPTION", description);
        Long serviceID;
        // Cloud installs use the System service's id. Other installs use service id 1.
        if (StandAloneUtils.IS_CLOUD.booleanValue()) {
            serviceID = AuthUtil.getServiceId("System").longValue();
        }else{serviceID=1L;}
        aaaroleRow.set("SERVICE_ID", serviceID);

        //DO addition to PTRX-ROLE TABLE
        Row newRow = new Row("Ptrx_Role");
        newRow.set("AAAROLE_ROLEID", aaaroleRow.get("ROLE_ID"));
        newRow.set("ROLENAME", prefixedRoleName);
        newRow.set("DESCRIPTION", description);
        newRow.set("ROLETYPE", Integer.valueOf(roleType));
        newRow.set("MODIFIEDBY", modifiedBy);
        newRow.set("APPROVEDBY", approvedBy);
        newRow.set("OPERATEDTIME", new Timestamp(System.currentTimeMillis()));
        newRow.set("ISSELECTED",Boolean.valueOf(isSelected));
        newRow.set("ISSUPERROLE", Boolean.valueOf(isSuperRole));

        DataObject userRole = PersistenceHandler.getNewDO();
        userRole.addRow(aaaroleRow);
        userRole.addRow(newRow);

        //RoleCategory addition
        for(Long categoryId : categoryIndices.getValidCategoryIndices())
        {
            Row roleCategoryMapping = new Row("Ptrx_RoleCategoryMapping");
            roleCategoryMapping.set("ROLEID", newRow.get("ROLEID"));
            roleCategoryMapping.set("CATEGORYID", categoryId);
            userRole.addRow(roleCategoryMapping);
        }

        //AAAImpliedRole Addition
        Collection<Long> filteredImpliedRolIds = filterNecessaryFeatureRolesAsPeruserSetting(categoryIndices.getCombinedRoleConstituents());
        for (Long impliedRole : filteredImpliedRolIds)
        {
            Row aaaImpliedRoleRow = new Row("AaaImpliedRole");
            aaaImpliedRoleRow.set("ROLE_ID", aaaroleRow.get("ROLE_ID"));
            aaaImpliedRoleRow.set("IMPLIEDROLE_ID", impliedRole);
            userRole.addRow(aaaImpliedRoleRow);
        }

        //fresh entry in languagemapping table
        for(Long languageId : RoleTree.getLangCountryCodeMap().keySet())
        {
            Row languageMapping = new Row("Ptrx_LanguageMapping");
            languageMapping.set("LANGUAGEID",languageId);
            languageMapping.set("BASELANGUAGE", prefixedRoleName);
            languageMapping.set("TRANSLATEDLANGUAGE", displayName);
            userRole.addRow(languageMapping);
        }

        // Only replicated copies carry a parent id. The mapping row is what
        // getReplicatedRoleClientId and isRolereplicatedFromMSP look up later.
        if(parent_msp_ptrx_RoleId != null)
        {
            Row roleReplicationMapping = new Row("Ptrx_RoleReplicationMapping");
            roleReplicationMapping.set("ROLEID", newRow.get("ROLEID"));
            roleReplicationMapping.set("PARENT_ROLEID", parent_msp_ptrx_RoleId);
            userRole.addRow(roleReplicationMapping);
        }
        
        PersistenceHandler.persistence.update(userRole);
        // The cache is cleared after the write so later reads see the new role.
        PMPUtils.clearCacheRepository();
    }

    //Records a role modification request in the approval table
    public static JSONObject editRole(final String ptrx_RoleIdStr, final String roleName, final String description, final String csvCategoryIndicesStr, final String modifiedBy, boolean isSuperRole){

        JSONObject retunJSON = new JSONObject();
        retunJSON.put("OPERATION", "EDIT_ROLE");

        String[] csvCategoryIndices = csvCategoryIndicesStr.split(",");
        final Long[] categoryIndicesLong = PMPUtils.getValidLongArrayFromStringArray(csvCategoryIndices);
        
        try
        {
        RoleConstants.ValidCategoriesComputedresult categoryIndices = getValidCategoiesAgainstLicense(RoleTree.ensureTreeconstruction(categoryIndicesLong));
        if(categoryIndices == null)
        {
            retunJSON.put("RESULT", "FAILURE");
            retunJSON.put("MESSAGE", "java.role.audit.reason.cannot_have_role_without_any_categories");
            return retunJSON;
        }
        
        Long ptrx_RoleId = Long.parseLong(ptrx_RoleIdStr);

        final List<String> defaultRoleNames = RoleConstants.DefaultRoles.roleNames();
        if(defaultRoleNames.contains(roleName))
        {
            retunJSON.put("RESULT", "FAILURE");
            retunJSON.put("MESSAGE", "java.role.audit.reason.cannot_have_same_role_name_as_default");
            return retunJSON;
        }
        
        Collection<Long> defaultRoleIds = getUserRoleIds(defaultRoleNames).values();
        if(defaultRoleIds.contains(ptrx_RoleId))
        {
            retunJSON.put("RESULT", "FAILURE");
            retunJSON.put("MESSAGE", "java.role.audit.reason.cannot_operate_on_default_role");
            return retunJSON;
        }

        JSONObject roleExist = getUserRole(ptrx_RoleId);
        if(roleExist == null)
        {
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","java.role.audit.reason.role_does_not_exist");
            return retunJSON;
        }
        else roleModicationOverWriitenMessage();
 
        // As in addRoleInDB, the super-role flag survives only when the computed role type is
        // zero.
        isSuperRole = (categoryIndices.getRoleType() == 0) ? isSuperRole : false;
        DataObject prevModificationReq = PersistenceHandler.getObjects("Ptrx_RoleApprovalMech", new Criteria(new Column("Ptrx_RoleApprovalMech","ROLEID"),ptrx_RoleId,0));
        // An existing pending row is updated in place, so only one request per role is kept. STATE
        // is set only when a new row is created.
        if(prevModificationReq.size("Ptrx_RoleApprovalMech") != -1)
        {
            Row rw = prevModificationReq.getFirstRow("Ptrx_RoleApprovalMech");
            rw.set("NEWDISPLAYNAME",roleName);
            rw.set("NEWDESCRIPTION",description);
            // The validated ids are stored as CSV, which approveEditRole splits back into ids.
            rw.set("REQUESTEDCATEGORYIDS", categoryIndices.getCSVCategoryIndices());
            rw.set("ISSUPERROLE", Boolean.valueOf(isSuperRole));
            rw.set("REQUESTER", modifiedBy);
            rw.set("OPERATEDTIME",new Timestamp(System.currentTimeMillis()));
            prevModificationReq.updateRow(rw);
            PersistenceHandler.persistence.update(prevModificationReq);
        }
        else{
            DataObject dobj = PersistenceHandler.getNewDO();
            Row rw = new Row("Ptrx_RoleApprovalMech");
            rw.set("ROLEID", ptrx_RoleId);
            rw.set("NEWDISPLAYNAME", roleName);
            rw.set("NEWDESCRIPTION", description);
            rw.set("REQUESTEDCATEGORYIDS", categoryIndices.getCSVCategoryIndices());
            rw.set("ISSUPERROLE", Boolean.valueOf(isSuperRole));
            rw.set("REQUESTER", modifiedBy);
            rw.set("STATE",Integer.valueOf(0));
            rw.set("OPERATEDTIME",new Timestamp(System.currentTimeMillis()));
            dobj.addRow(rw);
            PersistenceHandler.persistence.add(dobj);
        }
        }
        catch(Exception e)
        {
            LOG.log(Level.INFO, e.getMessage());
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","");
            return retunJSON;
        }
        retunJSON.put("RESULT","SUCCESS");
        retunJSON.put("MESSAGE","");
        return retunJSON;
    }

    private static void roleModicationOverWriitenMessage()
    {
    }

    /**
     * Applies a pending edit after re-validating it. The requested CSV ids are validated against
     * the current license, and the method checks self-approval, default names and ids, the free
     * admin count and, in PAM, the connection-user count. On success it updates the role, syncs
     * client copies and, in PAM, removes remote app shares the role no longer allows.
     */
    public static JSONObject approveEditRole(final Long ptrx_RoleId, String approvedBy, final DataObject roleModificationRequestDO) throws DataAccessException
    {
      JSONObject retunJSON = new JSONObject();
      retunJSON.put("OPERATION","APPROVE_ROLE_MODIFICATION");
      String csvCategoryIndicesStr = (String)roleModificationRequestDO.getFirstValue("Ptrx_RoleApprovalMech", "REQUESTEDCATEGORYIDS");
      String[] csvCategoryIndices = csvCategoryIndicesStr.split(",");
      final Long[] categoryIndicesLong = PMPUtils.getValidLongArrayFromStringArray(csvCategoryIndices);

      RoleConstants.ValidCategoriesComputedresult categoryIndices;
      try
      {
          categoryIndices = getValidCategoiesAgainstLicense(RoleTree.ensureTreeconstruction(categoryIndicesLong));
      }
      catch(Exception e)
      {
          retunJSON.put("RESULT","FAILURE");
          retunJSON.put("MESSAGE","java.role.audit.reason.cannot_have_role_without_any_categories");
          return retunJSON;
      }

      if(categoryIndices == null)
      {
          retunJSON.put("RESULT","FAILURE");
          retunJSON.put("MESSAGE","");
          return retunJSON;
      }
      String displayName = (String)roleModificationRequestDO.getFirstValue("Ptrx_RoleApprovalMech","NEWDISPLAYNAME");
      String description = (String)roleModificationRequestDO.getFirstValue("Ptrx_RoleApprovalMech","NEWDESCRIPTION");
      String modifiedBy = (String)roleModificationRequestDO.getFirstValue("Ptrx_RoleApprovalMech","REQUESTER");
      boolean isSuperRole = (Boolean)roleModificationRequestDO.getFirstValue("Ptrx_RoleApprovalMech", "ISSUPERROLE");

      // Self-approval is refused, but the pending request is kept. Each later failure instead
      // deletes the request, so it has to be submitted again.
      if(approvedBy.equalsIgnoreCase(modifiedBy)){
          retunJSON.put("RESULT","FAILURE");
          retunJSON.put("MESSAGE","java.role.audit.reason.User_cannot_approve_the_modifications_done_by_self");
          return retunJSON;
      }

      final List<String> defaultRoleNames = RoleConstants.DefaultRoles.roleNames();
      if(defaultRoleNames.contains(displayName))
      {
          retunJSON.put("RESULT", "FAILURE");
          retunJSON.put("MESSAGE", "java.role.audit.reason.cannot_have_same_role_name_as_default");
          try{
              PersistenceHandler.delete(new Criteria(new Column("Ptrx_RoleApprovalMech","ROLEID"),ptrx_RoleId,0));
          }
          catch(Exception e){
              LOG.log(Level.INFO, e.getMessage());
          }
          return retunJSON;
      }

      Collection<Long> defaultRoleIds = getUserRoleIds(defaultRoleNames).values();
      if(defaultRoleIds.contains(ptrx_RoleId))
      {
          retunJSON.put("RESULT", "FAILURE");
          retunJSON.put("MESSAGE", "java.role.audit.reason.cannot_operate_on_default_role");
          try{
              PersistenceHandler.delete(new Criteria(new Column("Ptrx_RoleApprovalMech","ROLEID"),ptrx_RoleId,0));
          }
          catch(Exception e){
              LOG.log(Level.INFO, e.getMessage());
          }
          return retunJSON;
      }

      // Blocks turning a non-admin role into an admin role when the free admin count is below the
      // number of users holding the role.
      if(!isRoleAdminType(ptrx_RoleId) && categoryIndices.getRoleType()==Roles.Privilege.TECHNICIAN.privilegeValue && MSPUtil.getAvailableAdminCount() < PMPRoleUtil.getUserCountForGivenPtrxRole(ptrx_RoleId))
      {
          retunJSON.put("RESULT", "FAILURE");
          retunJSON.put("MESSAGE", "java.role.ChangeRoles.Not_enough_admins");
          try{
              PersistenceHandler.delete(new Criteria(new Column("Ptrx_RoleApprovalMech","ROLEID"),ptrx_RoleId,0));
          }
          catch(Exception e){
              LOG.log(Level.INFO, e.getMessage());
          }
          return retunJSON;
      }
      // In PAM, a non-admin role that gains connection-type categories is refused when its users
      // outnumber the allowed connection users. A role with no users passes. Exceptions inside
      // this check are only logged and let the approval go on.
      if(FeatureEditionMapper.isPAM() && 
          categoryIndices.getRoleType()!=Roles.Privilege.TECHNICIAN.privilegeValue){
          boolean isRoleToBeDeletedConnType = AMPPMPIntegUtil.isConnectionTypeRole(ptrx_RoleId);
          Long allowedConnectionUserCount = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() : 0L;
          try{
              boolean iscategoryIndiceConnType = AMPPMPIntegUtil.isCategoryConnType(categoryIndices.getValidCategoryIndices());
              if(!isRoleToBeDeletedConnType && iscategoryIndiceConnType){
                  Long userCountForGivenPtrxRole = PMPRoleUtil.getUserCountForGivenPtrxRole(ptrx_RoleId);
                  if(userCountForGivenPtrxRole.longValue() != 0L && allowedConnectionUserCount < userCountForGivenPtrxRole){
                      retunJSON.put("RESULT", "FAILURE");
                      retunJSON.put("MESSAGE", "java.role.ChangeRoles.Not_enough_ConnectionUsers");
                      try{
                          PersistenceHandler.delete(new Criteria(new Column("Ptrx_RoleApprovalMech","ROLEID"),ptrx_RoleId,0));
                      }
                      catch(Exception exception){
                          LOG.log(Level.INFO, exception.getMessage());
                      }
                      return retunJSON;
                  }
              }
          }
          catch(Exception e){
              LOG.log(Level.INFO, e.getMessage());
          }
      }

      try
      {
          // Applied in order: the role rows, then the client-org copies, then, in PAM, the remote
          // app shares of the role's users when the role no longer allows them.
          updateRoleInDB(ptrx_RoleId, displayName, categoryIndices, description, modifiedBy, approvedBy, isSuperRole);
          syncRoleToClientOrgs(ptrx_RoleId);
          if(FeatureEditionMapper.isPAM() && !AMPPMPIntegUtil.isRemoteAppAllowedForRole(ptrx_RoleId)){
            AMPPMPIntegUtil.removeRemoteAppShareForRoleUsers(ptrx_RoleId);
          }
      }
      catch(Exception e)
      {
          LOG.log(Level.INFO, e.getMessage());
          retunJSON.put("RESULT","FAILURE");
          retunJSON.put("MESSAGE","");
          return retunJSON;
      }
      retunJSON.put("RESULT","SUCCESS");
      retunJSON.put("MESSAGE","");
      return retunJSON;
    }


    /**
     * Rewrites a role in place. It sets the Ptrx_Role and AaaRole names, description, type and
     * approver; replaces the category mappings; applies the diff of implied feature roles; drops
     * the pending request; rebuilds language rows when the display name changed; and refreshes
     * caches and notifications. If the role loses user type while it is the default role, a new
     * default is chosen first.
     */
    public static void updateRoleInDB(final Long ptrx_RoleId, final String newDisplayName,
            final RoleConstants.ValidCategoriesComputedresult newCategoryIndices, final String newDescription, final String modifiedBy, final String approvedBy, 
            boolean isSuperRole) throws Exception
    {
        JSONObject beforeEdit = getUserRole(ptrx_RoleId);

        String oldRoleName = (String)beforeEdit.get("ROLENAME");
        
        // The old constituents come from the currently mapped license-valid categories and are
        // read before any row changes.
        final RoleConstants.ValidCategoriesComputedresult oldCategoryIndices = getValidCategoiesAgainstLicense(getMappedCategoryIds(ptrx_RoleId).toArray(new Long[0]));

        //The compute result at index 1 consist of removed roles and at index 0 on addition roles
        final List<ArrayList<Long>> computedResult= computeModificationInRoleConstituents(oldCategoryIndices.getCombinedRoleConstituents(), new HashSet<Long>(newCategoryIndices.getCombinedRoleConstituents()));

        // For replicated roles the MSP slot is kept, so a renamed copy stays in the copy name
        // format.
        final String newRoleName = prefixRoleNameForDBInsertion(newDisplayName, isRolereplicatedFromMSP(ptrx_RoleId));
        
        // Reads AaaRole joined to Ptrx_Role, so both rows are edited in one DataObject and saved
        // together.
        SelectQuery query = new SelectQueryImpl(new Table("AaaRole"));
        query.addSelectColumn(new Column(null, "*"));
        query.addJoin(new Join("AaaRole", "Ptrx_Role", new String[] { "ROLE_ID" }, new String[] { "AAAROLE_ROLEID" }, 2));
        query.setCriteria(new Criteria(new Column("Ptrx_Role", "ROLEID"), ptrx_RoleId, 0));
        final DataObject dobj = PersistenceHandler.persistence.get(query);
        
        final Long aaaRoleId;
        aaaRoleId = (Long) dobj.getFirstValue("AaaRole", "ROLE_ID");
        Row rw = dobj.getFirstRow("Ptrx_Role");
        rw.set("ROLENAME", newRoleName);
        rw.set("DESCRIPTION", newDescription);
        rw.set("ROLETYPE", Integer.valueOf(newCategoryIndices.getRoleType()));
        rw.set("MODIFIEDBY", modifiedBy);
        rw.set("APPROVEDBY", approvedBy);
        rw.set("OPERATEDTIME", new Timestamp(System.currentTimeMillis()));
        rw.set("ISSUPERROLE", Boolean.valueOf(isSuperRole));

        boolean iscategoryIndiceConnType = AMPPMPIntegUtil.isCategoryConnType(newCategoryIndices.getValidCategoryIndices());
        // if changed to admin or connection type and it is the default role, the default role must be reset
        if((newCategoryIndices.getRoleType() == Roles.Privilege.TECHNICIAN.privilegeValue || iscategoryIndiceConnType) && ((Boolean)rw.get("DEFAULTROLE")).booleanValue())
        {
            rw.set("DEFAULTROLE", Boolean.valueOf(false));
            // The new default is Password User when it is among the remaining user-type roles;
            // otherwise it is the first of them. oldRoleName is removed from the candidates
            // because this role is leaving user type. setDefaultRole clears every other default in
            // the table before dobj is saved.
            String setRoleAsDefault = RoleConstants.DefaultRoles.password_user().roleName;
            Map<Long, String[]> userTypeRoleNames = getUserTypeUserRoleNames();
            if(!userTypeRoleNames.isEmpty())
            {
                final List<String> userRoles = userTypeRoleNames.entrySet().stream().map((final Map.Entry<Long, String[]> entry) -> entry.getValue().length > 1 ? entry.getValue()[1] : "Password User").collect(Collectors.toList());
                userRoles.remove(oldRoleName);
                if(!userRoles.contains(setRoleAsDefault))
                {
                    setRoleAsDefault = userRoles.get(0);
                }
            }
            setDefaultRole(getUserRoleId(setRoleAsDefault));
        }
        dobj.updateRow(rw);

        // Category mappings are replaced wholesale. Every row for the role is deleted at once, and
        // the new rows are added to dobj so they are written with the role update.
        PersistenceHandler.delete(new Criteria(new Column("Ptrx_RoleCategoryMapping", "ROLEID"), ptrx_RoleId, 0));
        for(Long categoryId : newCategoryIndices.getValidCategoryIndices())
        {
            Row roleCategoryMapping = new Row("Ptrx_RoleCategoryMapping");
            roleCategoryMapping.set("ROLEID", ptrx_RoleId);
            roleCategoryMapping.set("CATEGORYID", categoryId);
            dobj.addRow(roleCategoryMapping);
        }


        Row aaaRow = dobj.getFirstRow("AaaRole");
        aaaRow.set("NAME", newRoleName);
        aaaRow.set("DESCRIPTION", newDescription);
        dobj.updateRow(aaaRow);
        PersistenceHandler.persistence.update(dobj);

        //Remove deleted role constituents from AAAIMpliedRoles
        ArrayList<Long> removedRoles = computedResult.get(1);
        // Only ids that fall out of the constituents are deleted. Implied rows that appear in
        // neither side of the diff stay as they are.
        if(removedRoles.size() > 0){
            PersistenceHandler.delete(new Criteria(new Column("AaaImpliedRole", "ROLE_ID"), aaaRoleId, 0)
                                            .and(new Criteria(new Column("AaaImpliedRole", "IMPLIEDROLE_ID"), removedRoles.toArray(new Long[removedRoles.size()]), 8)));
        }

        //Update added role constituents to AAAIMpliedRoles
        DataObject newD = PersistenceHandler.getNewDO();
        // The added ids still pass the user-setting filter before insertion.
        Collection<Long> filteredImpliedRolIds = filterNecessaryFeatureRolesAsPeruserSetting(computedResult.get(0));
        for (Long impliedRole : filteredImpliedRolIds)
        {
            Row iRow = new Row("AaaImpliedRole");
            iRow.set("ROLE_ID",aaaRoleId);
            iRow.set("IMPLIEDROLE_ID", impliedRole);
            newD.addRow(iRow);
        }
        PersistenceHandler.persistence.add(newD);

        //Remove record from Approval Mechanism
        PersistenceHandler.delete(new Criteria(new Column("Ptrx_RoleApprovalMech","ROLEID"),ptrx_RoleId,0));

        String oldDisplayName = (String)beforeEdit.get("DISPLAYNAME");
        // Language rows are rebuilt only when the display name changed, ignoring case. They are
        // deleted under the old stored name and recreated under the new one, one row per language.
        if(!oldDisplayName.equalsIgnoreCase(newDisplayName))
        {
            PersistenceHandler.delete(new Criteria(new Column("Ptrx_LanguageMapping", "BASELANGUAGE"), oldRoleName, 0));
            final DataObject userRole = PersistenceHandler.getNewDO();
            for(Long languageId : RoleTree.getLangCountryCodeMap().keySet())
            {
                Row languageMapping = new Row("Ptrx_LanguageMapping");
                languageMapping.set("LANGUAGEID",languageId);
                languageMapping.set("BASELANGUAGE", newRoleName);
                languageMapping.set("TRANSLATEDLANGUAGE", newDisplayName);
                userRole.addRow(languageMapping);
            }
            PersistenceHandler.persistence.add(userRole);
        }
        
        PMPUtils.clearCacheRepository();
        
        // Notifications for the role's users are refreshed per organization in MSP mode, or by
        // role otherwise.
        final List<Long> userIds = PMPUserUtil.getUsersInRoleId(ptrx_RoleId);
        if(MSPUtil.isMSPEnabled)
        {
            PushNotificationUtil.updateUserNotificationsByOrganization(userIds, MSPUtil.getOrgIdForGivenId(ptrx_RoleId));
        }
        else
        {
            PushNotificationUtil.updateAccessibleNotificationsByRole(userIds);
        }
    }

    /**
     * Diffs two constituent sets and returns [added, removed]. Each old id found in the new set is
     * removed from it, so only the added ids remain there. Example: old {1, 2, 3} and new {2, 3,
     * 4} give removed [1] and added [4]. The second set is emptied of shared ids in the process.
     */
    private static List<ArrayList<Long>> computeModificationInRoleConstituents(Set<Long> oldConstituents, Set<Long> newConstituents)
    {
        List<ArrayList<Long>> returnList = new ArrayList<ArrayList<Long>>();
        ArrayList<Long> removedRoles = new ArrayList<Long>();
        for (Long role : oldConstituents)
        {
            if(!newConstituents.remove(role))
            {
                removedRoles.add(role);
            }
        }
        ArrayList<Long> newlyAddedRoles = new ArrayList<Long>(newConstituents);
        Collections.addAll(returnList, newlyAddedRoles, removedRoles);
        return returnList;
    }

    //Returns implied roles ids for the given AAAROLEID
    public static List<Long> getImpliedRoleIds(final Long aaaRole_RoleId)
    {
        // Null input gives an empty list. Query errors are logged at SEVERE level and return the
        // ids read so far, possibly none.
        if(aaaRole_RoleId == null) return Collections.<Long>emptyList();
        List<Long> impliedRoleIds = new ArrayList<Long>();
        try
        {
            DataObject dobj = PersistenceHandler.getObjects("AaaImpliedRole",new Criteria(new Column("AaaImpliedRole","ROLE_ID"),aaaRole_RoleId,0));
            Iterator<Row> itr = dobj.getRows("AaaImpliedRole");
            while(itr.hasNext())
            {
                Row row = itr.next();
                impliedRoleIds.add((Long) row.get("IMPLIEDROLE_ID"));
            }   
        }
        catch(Exception exp)
        {
            LOG.log(Level.SEVERE, exp.getMessage(), exp);
        }
        return impliedRoleIds;
    }
    
    /**
     * Resolves an AaaRole NAME to its ROLE_ID, or null when no row matches.
     */
    private static Long getImpliedRoleId(final String featureRoleName) throws DataAccessException
    {
        SelectQuery fQuery = new SelectQueryImpl(Table.getTable("AaaRole"));
        fQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
        fQuery.setCriteria(new  Criteria(Column.getColumn("AaaRole", "NAME"), featureRoleName, 0));
        DataObject dobj = PersistenceHandler.persistence.get(fQuery);
        if(dobj.size("AaaRole")==-1) return null;
        return (Long)dobj.getFirstValue("AaaRole", "ROLE_ID");
    }
    
    /**
     * Removes, from the passed collection itself, the AaaRole ids of user-controllable feature
     * roles whose setting is off. Outside MSP mode it also removes the ids of feature roles mapped
     * to categories disabled in non-MSP builds, helper roles excepted. It returns the same
     * collection, so callers must pass one that supports remove. A failed lookup only skips that
     * role.
     */
    public static Collection<Long> filterNecessaryFeatureRolesAsPeruserSetting(final Collection<Long> featureRoleImpliedRoleIds){
        for(String featureRole : Roles.user_Controllable_Feature_Roles)
        {
            if(!neededfeatureRoleAsPeruserSetting(featureRole))
            {
                try
                {
                    featureRoleImpliedRoleIds.remove(getImpliedRoleId(featureRole));
                }
                catch(DataAccessException e)
                {
                    LOG.log(Level.INFO, e.getMessage());
                }
            }
        }

        if(!MSPUtil.isMSPEnabled)
        {
          // Collects the feature roles under the non-MSP-disabled categories, child categories
          // included, before the helper roles are taken out.
          List<String> disabledFeatureRoles = getFeatureRolesMappedToGivenCategories(RoleConstants.CATEGORIES_DISABLED_IN_NON_MSP_BUILD);
          disabledFeatureRoles = removeHelperFeatureRolesFromList(disabledFeatureRoles);
          for(String featureRole : disabledFeatureRoles)
          {
              try
                {
                    featureRoleImpliedRoleIds.remove(getImpliedRoleId(featureRole));
                }
                catch(DataAccessException e)
                {
                    LOG.log(Level.INFO, e.getMessage());
                }
          }
        }
        return featureRoleImpliedRoleIds;
    }
    
    /**
     * Resolves the id to its AaaRole NAME and applies the name rule below. An unknown id or any
     * exception counts as needed.
     */
    private static boolean neededFeatureRoleAsPeruserSetting(final Long featureRoleImpliedRoleId)
    {
        try
        {
          SelectQuery fQuery = new SelectQueryImpl(Table.getTable("AaaRole"));
          fQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
          fQuery.addSelectColumn(Column.getColumn("AaaRole", "NAME"));
          fQuery.setCriteria(new  Criteria(Column.getColumn("AaaRole", "ROLE_ID"), featureRoleImpliedRoleId, 0));
          DataObject dobj = PersistenceHandler.persistence.get(fQuery);
          if(dobj.size("AaaRole")==-1) return true;
          String featureRoleName = (String)dobj.getFirstValue("AaaRole", "NAME");
          return neededfeatureRoleAsPeruserSetting(featureRoleName);
        }
        catch(Exception e)
        {
            LOG.log(Level.INFO, e.getMessage());
        }
        return true; 
    }
    
    /**
     * Personal is tied to PERSONALTAB, SSH key roles to SSH_ENABLED and SSL certificate roles to
     * SSL_ENABLED. Each is needed only when its setting is exactly the string true. Any other
     * role, and any exception, counts as needed.
     */
    private static boolean neededfeatureRoleAsPeruserSetting(final String featureRole)
    {
        try
        {
            if(Roles.FeatureRole.get("Personal").roleName.equals(featureRole))
            {
                return "true".equals(PMPUtils.getGeneralsettingOption("PERSONALTAB"));
            }
            if(Arrays.asList(Roles.SSH_KEY_CONTROLLABLE_FEATURE_ROLES).contains(featureRole))
            {
                return "true".equals(PMPUtils.getGeneralsettingOption("SSH_ENABLED"));
            }
            if(Arrays.asList(Roles.SSL_CERTIFICATE_CONTROLLABLE_FEATURE_ROLES).contains(featureRole))
            {
                return "true".equals(PMPUtils.getGeneralsettingOption("SSL_ENABLED"));
            }
            return true;
        }
        catch(Exception e)
        {
            LOG.log(Level.INFO, e.getMessage());
        }
        return true;
    }
    
    /**
     * Brings every role in line with the current settings. Each needed controllable feature role
     * is added to all roles using its categories, and each unneeded one is removed from all roles.
     */
    public static void userControllableRoleSettings() throws Exception
    {
        for(String featureRole : Roles.user_Controllable_Feature_Roles)
        {
            if(neededfeatureRoleAsPeruserSetting(featureRole))
            {
                addFeatureRoleForAllUserRole(featureRole);
                continue;
            }
            removeFeatureRoleFromAllUserRole(featureRole);
        }
    }

    /**
     * AaaRole rows are imported before the tree is inserted and the default roles populated. The
     * cache is cleared last so readers see all the new rows.
     */
    public static void startUpRoleOperations() throws Exception
    {
        RoleTree.importAAARoles();
        RoleTree.insertTreeInDB();
        RoleTree.populateDefaultRolesForOrgs();
        PMPUtils.clearCacheRepository();
    }
    
    /**
     * On a product model change the default roles are restructured first. Then implied roles are
     * reconciled, the tree's license support is updated, and the in-memory tree is rebuilt from
     * the database, so it reflects the new license state.
     */
    public static void assignRolesBasedOnLicense(boolean productModelChange) throws Exception 
    {
        if(productModelChange)
        {
            restructureDefaultRoles();
        }
        rectifyImpliedRoles();
        RoleTree.updateRoleCategoryAgainstLicense();
        RoleTree.updateRoleTree(constructRoleTreeFromDB());
        PMPUtils.clearCacheRepository();
    }
    
    /**
     * In each client org, makes sure a copy of the transfer target exists, creating it when
     * needed. It then deletes the copy of msp_ptrx_RoleId and moves its users to the target's
     * copy. When an org has no copy of the deleted role, deleteRoles returns a failure that is
     * ignored here. The method always returns null.
     */
    public static JSONObject deleteReplicatedRolesInClientOrgs(final Long msp_ptrx_RoleId, final Long msp_newRoleId) throws Exception
    {
        if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && isRoleReplicateAcrossOrgSettingsEnabled())
        {
            OrganizationUtil.doThisForAllClientOrg(ignored -> 
            {
                Long client_newRoleId = getReplicatedRoleClientId(msp_newRoleId);
                if(client_newRoleId == null)
                {
                    replicateRoleToCurrentClientOrg(msp_newRoleId);
                    client_newRoleId = getReplicatedRoleClientId(msp_newRoleId);
                }
                Long client_rep_ptrx_RoleIds = getReplicatedRoleClientId(msp_ptrx_RoleId);
                deleteRoles(client_rep_ptrx_RoleIds, client_newRoleId);
                return null;
            });
            return null;
        }
        return null;
    }
    
    //Method to delete given role
    public static JSONObject deleteRoles(Long ptrx_RoleId, Long newRoleId) throws Exception {
        // The two sync tables are registered on every call before anything else. put on an
        // existing key keeps one entry, so the map stays at these two pairs.
        tableToBeUpdatedForRoleDeletion.put("Ptrx_ActiveDirectoryGroupSyncDetails", "ROLEID");
        tableToBeUpdatedForRoleDeletion.put("Ptrx_ActiveDirectoryOUSyncDetails", "ROLEID");
        JSONObject retunJSON = new JSONObject();
        retunJSON.put("OPERATION","DELETE_ROLE");
        if(ptrx_RoleId == null )
        {
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","");
            return retunJSON;
        }

        List<Long> deleteRoleIds = new ArrayList<Long>();
        Collections.addAll(deleteRoleIds, new Long[]{ptrx_RoleId});
     
        Map<String, Long> defaultRoleIds = getUserRoleIds(RoleConstants.DefaultRoles.roleNames());
        // Default roles are removed from the delete list. When ptrx_RoleId itself is a default
        // role the list ends up empty, getMappedAAARoleIds below returns null, and the call fails
        // with an empty message before any data is changed.
        deleteRoleIds.removeAll(defaultRoleIds.values());
        
        long userCount = PMPRoleUtil.getUserCountForGivenPtrxRole(ptrx_RoleId);
        // A missing or unknown target is allowed only for a role without users.
        if(newRoleId == null || getUserRole(newRoleId) == null)
        {
            //Check if any user present in deletable role
            if(userCount > 0)
            {
                retunJSON.put("RESULT","FAILURE");
                retunJSON.put("MESSAGE","java.role.delete.need_transfer_role");
                return retunJSON;
            }
            deleteRoleIds.remove(newRoleId);
        }

        long availableAdmins = MSPUtil.getAvailableAdminCount();
        // userCount > 0 is tested first. On that path newRoleId passed the existence check above,
        // so it is not null when isRoleAdminType unboxes it.
        if(userCount > 0 && isRoleAdminType(newRoleId) && !isRoleAdminType(ptrx_RoleId) && availableAdmins < userCount)
        {
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","java.role.delete.need_more_admins");
            return retunJSON;
        }

        HashMap<Long,Boolean> connectionTypeUserMap = AMPPMPIntegUtil.isConnectionTypeRoleMap();
        Long connectionUserCount = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() : 0L;
        boolean isRoleToBeDeletedConnType = connectionTypeUserMap.containsKey(ptrx_RoleId);
        boolean isnewRoleConnType = connectionTypeUserMap.containsKey(newRoleId);

        // In PAM, users moving from a non-connection role to a connection role must fit within the
        // allowed connection-user count. Outside PAM that count is 0.
        if(userCount > 0 && !isRoleToBeDeletedConnType && isnewRoleConnType && userCount > connectionUserCount)
        {
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE", "java.role.delete.need_more_connection_users");
            return retunJSON;
        }
        // The public overload is called with includeNotApproved true, so operatedList holds stored
        // names, approved or not, which are the BASELANGUAGE keys used below.
        List<Map<Long, String>> roleNames = getUserRoleNames(deleteRoleIds.toArray(new Long[deleteRoleIds.size()]), true);
        List<String> operatedList = new ArrayList<>(roleNames.get(0).values());
        operatedList.addAll(roleNames.get(1).values());

        Long newAAARoleId = getMappedAAARoleId(newRoleId);
        Map<Long, Long> deleteAAARoleIdsMap = getMappedAAARoleIds(deleteRoleIds);
        if(deleteAAARoleIdsMap == null)
        {
            retunJSON.put("RESULT","FAILURE");
            retunJSON.put("MESSAGE","");
            return retunJSON;
        }

        // The Azure AD and LDAP schedules are moved to the new role before any deletion, so a
        // failed transfer returns with all role rows intact.
        final boolean isAzureAdRoleIdChangedSuccessfully = AzureADUtil.changeAzureAdScheduleRoleId(ptrx_RoleId, newRoleId);
        if(!isAzureAdRoleIdChangedSuccessfully) {
            retunJSON.put("RESULT", "FAILURE");
            retunJSON.put("MESSAGE", "java.admin.azureAd.role_id_transfer_failed");
            return retunJSON;
        }

        final boolean isLdapRoleIdChangedSuccessfully = LDAPCoreUtils.changeLdapScheduleRoleId(ptrx_RoleId, newRoleId);
        if(!isLdapRoleIdChangedSuccessfully) {
            retunJSON.put("RESULT", "FAILURE");
            retunJSON.put("MESSAGE", "java.ldap.role_id_transfer_failed");
            return retunJSON;
        }

        // Client-org copies are handled before the local rows. The call does nothing unless MSP
        // replication applies and the thread is in the MSP org.
        deleteReplicatedRolesInClientOrgs(ptrx_RoleId, newRoleId);
        
        Long[] deleteAAARoleIds = deleteAAARoleIdsMap.values().toArray(new Long[deleteAAARoleIdsMap.size()]);
        // Users holding the deleted AaaRole ids are read before reassignment, so they can be
        // returned in USERLIST.
        Map<Long, String[]> userMap = PMPUserUtil.getUsersWithRole(deleteAAARoleIds);
        
        // Users are reassigned in AaaAuthorizedRole only when the target has an AaaRole id.
        if(newAAARoleId != null)
        {
            UpdateQueryImpl query = new UpdateQueryImpl("AaaAuthorizedRole");
            query.setUpdateColumn("ROLE_ID", newAAARoleId);
            query.setCriteria(new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), deleteAAARoleIds, 8));
            PersistenceHandler.persistence.update(query);
        }
        // The sync tables receive newRoleId. When there is none they receive the id of the current
        // default role, found through getDefaultRole and PMPRoleUtil.getPtrxRoleId.
        Long defaultRoleId=0L;
        if (newRoleId==null) {
            String defRole = getDefaultRole();
            defaultRoleId=PMPRoleUtil.getPtrxRoleId(defRole);
        }else {
            defaultRoleId=newRoleId;
        }
        if (ptrx_RoleId!= null) {
          UpdateQueryImpl query = null;
          for (Map.Entry<String,String> entry : tableToBeUpdatedForRoleDeletion.entrySet()) {
            String tableName = entry.getKey();
            String columnName = entry.getValue();
            query = new UpdateQueryImpl(tableName);
            query.setUpdateColumn(columnName, defaultRoleId);
            query.setCriteria (new Criteria(new Column(tableName,columnName), ptrx_RoleId, 0));
            PersistenceHandler.persistence.update(query);
          }
        }
        // Pending requests go first, then the AaaRole rows, then the language rows, all keyed from
        // the lists built above.
        Criteria deleteCriteria = new Criteria(new Column("Ptrx_RoleApprovalMech", "ROLEID"),deleteRoleIds.toArray(new Long[0]), 8);
        PersistenceHandler.persistence.delete(deleteCriteria);
        deleteCriteria = new Criteria(new Column("AaaRole", "ROLE_ID"), deleteAAARoleIds, 8);
        PersistenceHandler.persistence.delete(deleteCriteria);
        deleteCriteria = new Criteria(new Column("Ptrx_LanguageMapping", "BASELANGUAGE"), operatedList.toArray(new String[operatedList.size()]), 8);
        // Display names in the current user's language are read before the language rows are
        // deleted. They are needed only for the OPERATEDLIST reply.
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_LanguageMapping", deleteCriteria.and(new Criteria( new Column("Ptrx_LanguageMapping", "LANGUAGEID"), RoleTree.getCurrentUserLanguageId(), 0)));
        PersistenceHandler.persistence.delete(deleteCriteria);
        PMPUtils.clearCacheRepository();

        Iterator<Row> itr = dobj.getRows("Ptrx_LanguageMapping");
        List<String> deletedRolesDisplayName = new ArrayList<>();
        while(itr.hasNext()){
            Row rw  = itr.next();
            deletedRolesDisplayName.add((String)rw.get("TRANSLATEDLANGUAGE"));
        }

        retunJSON.put("RESULT","SUCCESS");
        retunJSON.put("MESSAGE","");
        retunJSON.put("OPERATEDLIST",deletedRolesDisplayName);
        retunJSON.put("USERLIST", userMap);
        return retunJSON;
    }

    /**
     * Runs the category lookup inside the MSP org, so an MSP role's mappings can be read from a
     * client-org thread.
     */
    public static List<Long> getMappedCategoryIdsForMSPRole(final Long msp_ptrx_RoleId, final boolean retrieveOnlyValidOnceAgainstLicense) throws Exception
    {
        return (List<Long>) OrganizationUtil.doThisForGivenOrg(
            ignored ->
            { 
                return getMappedCategoryIds(msp_ptrx_RoleId, retrieveOnlyValidOnceAgainstLicense);
            },
            MSPUtil.getMSPOrgId());
    }

    //CATEGORY IDs mapped to given Role Id
    public static List<Long> getMappedCategoryIds(final Long ptrx_RoleId) throws DataAccessException
    {
        return getMappedCategoryIds(ptrx_RoleId, true);
    }
    
    /**
     * Returns null when the role has no mapping rows, since the grouped map then lacks its key.
     */
    public static List<Long> getMappedCategoryIds(final Long ptrx_RoleId, final boolean retrieveOnlyValidOnceAgainstLicense) throws DataAccessException
    {
        return getMappedCategoryIds(Arrays.asList(ptrx_RoleId), retrieveOnlyValidOnceAgainstLicense).get(ptrx_RoleId);
    }

    //CATEGORY IDs mapped to every Role Id
    public static Map<Long, List<Long>> getMappedCategoryIds() throws DataAccessException 
    {
        return getMappedCategoryIds(true);
    }

    //CATEGORY IDs mapped to every Role Id
    public static Map<Long, List<Long>> getMappedCategoryIds(final boolean retrieveOnlyValidOnceAgainstLicense) throws DataAccessException 
    {
        return getMappedCategoryIds((List<Long>)null, retrieveOnlyValidOnceAgainstLicense);
    }

    //CATEGORY IDs mapped to each given Role Id, or to every Role Id when none are given
    public static Map<Long, List<Long>> getMappedCategoryIds(final List<Long> ptrx_RoleIds, final boolean retrieveOnlyValidOnceAgainstLicense) throws DataAccessException 
    {
        // Without ids no role filter is set. With retrieveOnlyValidOnceAgainstLicense the rows are
        // joined to Ptrx_RoleTree and filtered on LICENSESUPPORT against NOT_SUPPORTED. Rows are
        // grouped per ROLEID: (7,1), (7,3), (9,2) give {7=[1, 3], 9=[2]}.
        Criteria crit = null;
        DataObject map = null;
        if(ptrx_RoleIds == null || ptrx_RoleIds.size() == 0 )
        {
            crit = null;
        }
        else
        {
            crit = new Criteria(new Column("Ptrx_RoleCategoryMapping", "ROLEID"), ptrx_RoleIds.toArray(new Long[ptrx_RoleIds.size()]), 8);
        }
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_RoleCategoryMapping"));
        query.addSelectColumn(new Column("Ptrx_RoleCategoryMapping", "*"));
        if(retrieveOnlyValidOnceAgainstLicense)
        {
            query.addSelectColumn(new Column("Ptrx_RoleTree", "CATEGORYID"));
            Join join = new Join("Ptrx_RoleCategoryMapping","Ptrx_RoleTree",new String[] {"CATEGORYID"}, new String[] {"CATEGORYID"}, 2);
            query.addJoin(join);
            if(crit == null)
            {
                crit = new Criteria(new Column("Ptrx_RoleTree","LICENSESUPPORT"), Integer.valueOf(RoleConstants.RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState), 1);
            }
            else
            {
                crit = crit.and(new Criteria(new Column("Ptrx_RoleTree","LICENSESUPPORT"), Integer.valueOf(RoleConstants.RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState), 1));
            }
        }
        query.setCriteria(crit);
        map = PersistenceHandler.persistence.get(query);
        Iterator<Row> itr = map.getRows("Ptrx_RoleCategoryMapping");
        Map<Long, List<Long>> result = new HashMap<Long, List<Long>>();
        while(itr.hasNext())
        {
            Row rw = itr.next();
            Long roleId = (Long)rw.get("ROLEID");
            // A role's list is created on first sight and put back after each add, so later rows
            // for the same role extend it.
            List<Long> categoryIds = result.get(roleId);
            if(categoryIds ==null)
            {
                categoryIds = new ArrayList<>();
            }
            categoryIds.add((Long)rw.get("CATEGORYID"));
            result.put(roleId,categoryIds);
        }
        return result;
    }
    
    /**
     * Wraps the single category in an array, so the result and its null-on-empty rule match the
     * array overload.
     */
    public static List<Long> getMappedFeatureRoleIds(final Long categoryId) throws Exception
    {
        return getMappedFeatureRoleIds(new Long[] {categoryId});
    }

    //FeatureRoleIDs mapped due to given Role Category
    public static List<Long> getMappedFeatureRoleIds(final Long[] categoryIds) throws Exception
    {
        // Returns the ROLEID of each mapping row, with duplicates when several categories map to
        // the same feature role. It returns null, not an empty list, when there are none.
        DataObject map = PersistenceHandler.getObjects("Ptrx_FeatureRoleMapping", new Criteria(new Column("Ptrx_FeatureRoleMapping", "CATEGORYID"), categoryIds, 8));
        if(!map.isEmpty()){
            List<Long> roleIds = new ArrayList<Long>(map.size("Ptrx_FeatureRoleMapping"));
            Iterator<Row> itr = map.getRows("Ptrx_FeatureRoleMapping");
            while(itr.hasNext())
            {
                roleIds.add((Long)itr.next().get("ROLEID"));
            }
            return roleIds;
        }
        return null;
    }
   
    //Category id for Category label
    public static Long getCategoryId(final String categoryName) throws DataAccessException
    {
        // Returns the first matching CATEGORYID, or null when the label is unknown.
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RoleTree"));
        query.addSelectColumn(Column.getColumn("Ptrx_RoleTree", "CATEGORYID"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_RoleTree", "CATEGORYLABEL"), categoryName, 0));
        DataObject dobj = PersistenceHandler.persistence.get(query);
        if(dobj.size("Ptrx_RoleTree") != -1)
        {
            return (Long) dobj.getFirstValue("Ptrx_RoleTree", "CATEGORYID");
        }
          
        return null;
    }
  
    /**
     * Uses a subquery that resolves the AaaRole NAME to its ROLE_ID as the value for
     * Ptrx_FeatureRoleMapping.ROLEID. It returns the CATEGORYIDs found, or null when there are
     * none.
     */
    public static List<Long> getCategoryIdsContainingFeatureRole(final String featureRole) throws DataAccessException
    {
        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("AaaRole"));
        subQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
        subQuery.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"), featureRole, 0));
        SelectQuery featureRoleContainedInCategoriesQuery = new SelectQueryImpl(Table.getTable("Ptrx_FeatureRoleMapping"));
        featureRoleContainedInCategoriesQuery.addSelectColumn(new Column("Ptrx_FeatureRoleMapping", "*"));
        featureRoleContainedInCategoriesQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_FeatureRoleMapping", "ROLEID"), new DerivedColumn("ROLE_ID", subQuery), 0));
        DataObject dobj = PersistenceHandler.persistence.get(featureRoleContainedInCategoriesQuery);
        int size = dobj.size("Ptrx_FeatureRoleMapping");
        if(size == -1)
        {
            return null;
        }
        List<Long> categoryIds = new ArrayList<Long>(size);
        Iterator<Row> itr = dobj.getRows("Ptrx_FeatureRoleMapping");
        while(itr.hasNext())
        {
            Row rw = itr.next();
            categoryIds.add((Long)rw.get("CATEGORYID"));
        }
        return categoryIds;
    }

    public static List<Long> getUserRoleIdsContainingGivenCategoryId(final Long categoryId) throws Exception{
      return getUserRoleIdsContainingGivenCategoryIds(Arrays.asList(categoryId));
    }

    /**
     * Returns one ROLEID per mapping row, so a role mapped to two of the categories appears twice.
     * Null, empty or unmatched input gives null.
     */
    public static List<Long> getUserRoleIdsContainingGivenCategoryIds(final List<Long> categoryIds) throws Exception
    {
        if(categoryIds == null || categoryIds.size() == 0)
        {
            return null;
        }
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_RoleCategoryMapping", new Criteria(Column.getColumn("Ptrx_RoleCategoryMapping", "CATEGORYID"), categoryIds.toArray(new Long[categoryIds.size()]), 8));
        int size = dobj.size("Ptrx_RoleCategoryMapping");
        if(size == -1)
        {
            return null;
        }
        List<Long> ptrx_roleIds = new ArrayList<Long>(size);
        Iterator<Row> itr = dobj.getRows("Ptrx_RoleCategoryMapping");
        while(itr.hasNext())
        {
            Row rw = itr.next();
            ptrx_roleIds.add((Long)rw.get("ROLEID"));
        }
        return ptrx_roleIds;
    }
    
    public static Long getMappedAAARoleId(final Long ptrx_RoleId) throws Exception
    {
        Map<Long,Long> ret = getMappedAAARoleIds(Arrays.asList(ptrx_RoleId));
        return ret==null ? null : ret.get(ptrx_RoleId);
    }
    
    /**
     * Returns ROLEID → AAAROLE_ROLEID for the given roles. It returns null when the input is null
     * or empty or when no role matches, so callers test for null rather than emptiness.
     */
    public static Map<Long,Long> getMappedAAARoleIds(final Collection<Long> ptrx_RoleIds) throws Exception
    {
        if(ptrx_RoleIds==null || ptrx_RoleIds.size()==0)
        {
            return null;
        }
        
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(new Column("Ptrx_Role", "AAAROLE_ROLEID"));
        
        DataObject map = PersistenceHandler.getObjects("Ptrx_Role", new Criteria(new Column("Ptrx_Role", "ROLEID"), ptrx_RoleIds.toArray(new Long[ptrx_RoleIds.size()]), 8));
        
        if (!map.isEmpty())
        {
            Map<Long,Long> roleIdsMap = new HashMap<>(map.size("Ptrx_Role"));
            Iterator<Row> itr = map.getRows("Ptrx_Role");
            while(itr.hasNext())
            {
                Row rw = itr.next();
                roleIdsMap.put((Long)rw.get("ROLEID"), (Long)rw.get("AAAROLE_ROLEID"));
            }
            return roleIdsMap;
        }
        return null;
    }

    public static List<Long> getPtrxRoleIdForAAARoleId(final Long aaarole_RoleId) throws Exception
    {
        Map<Long,List<Long>> ret = getPtrxRoleIdForAAARoleId(Arrays.asList(aaarole_RoleId));
        return ret == null ? null : ret.get(aaarole_RoleId);
    }
    
    /**
     * Groups Ptrx_Role ids under their AAAROLE_ROLEID, because one AaaRole id can back several
     * Ptrx_Role rows. It returns null for null or empty input or no match.
     */
    public static Map<Long,List<Long>> getPtrxRoleIdForAAARoleId(final Collection<Long> aaarole_RoleIds) throws Exception
    {
        if(aaarole_RoleIds==null || aaarole_RoleIds.size()==0)
        {
            return null;
        }
        
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(new Column("Ptrx_Role", "AAAROLE_ROLEID"));
        
        DataObject map = PersistenceHandler.getObjects("Ptrx_Role", new Criteria(new Column("Ptrx_Role","AAAROLE_ROLEID"), aaarole_RoleIds.toArray(new Long[aaarole_RoleIds.size()]), 8));
        
        if (!map.isEmpty())
        {
            Map<Long,List<Long>> roleIdsMap = new HashMap<>(map.size("Ptrx_Role"));
            Iterator<Row> itr = map.getRows("Ptrx_Role");
            while(itr.hasNext())
            {
                Row rw = itr.next();
                Long aaaRoleId = (Long)rw.get("AAAROLE_ROLEID");
                List<Long> ptrxRoleIds = roleIdsMap.get(aaaRoleId); 
                if(ptrxRoleIds==null)
                {
                    ptrxRoleIds = new ArrayList<>();
                }
                ptrxRoleIds.add((Long)rw.get("ROLEID"));
                roleIdsMap.put(aaaRoleId, ptrxRoleIds);
            }
            return roleIdsMap;
        }
        return null;
    }

    /**
     * True when a replication mapping row exists for this client role and carries a PARENT_ROLEID.
     */
    public static boolean isRolereplicatedFromMSP(final Long client_ptrx_RoleId) throws Exception
    {
        if(client_ptrx_RoleId == null)
        {
            return false;
        }
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_RoleReplicationMapping", new Criteria(new Column("Ptrx_RoleReplicationMapping", "ROLEID"), client_ptrx_RoleId, 0));
        if(dobj.size("Ptrx_RoleReplicationMapping") == -1)
        {
            return false;
        }
        return dobj.getFirstValue("Ptrx_RoleReplicationMapping", "PARENT_ROLEID") != null;
    }

    /**
     * Maps an MSP role id to its copy in the current org, using the first mapping row. It returns
     * null for null input or when no copy is linked.
     */
    public static Long getReplicatedRoleClientId(final Long msp_ptrx_RoleId) throws Exception
    {
        if(msp_ptrx_RoleId == null)
        {
            return null;
        }
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_RoleReplicationMapping", new Criteria(new Column("Ptrx_RoleReplicationMapping", "PARENT_ROLEID"), msp_ptrx_RoleId, 0));
        if(dobj.size("Ptrx_RoleReplicationMapping") == -1)
        {
            return null;
        }
        return (Long)dobj.getFirstValue("Ptrx_RoleReplicationMapping", "ROLEID");
    }

    /**
     * Collects the copy ids for all given MSP ids. It returns an empty list when none match, and
     * null only for null input.
     */
    public static List<Long> getReplicatedRoleClientIds(Long[] msp_ptrx_RoleIds) throws Exception
    {
        if(msp_ptrx_RoleIds == null)
        {
            return null;
        }
        List<Long> replicatedClientIds = new ArrayList<>();
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_RoleReplicationMapping", new Criteria(new Column("Ptrx_RoleReplicationMapping", "PARENT_ROLEID"), msp_ptrx_RoleIds, 8));
        Iterator<Row> itr = dobj.getRows("Ptrx_RoleReplicationMapping");
        while(itr.hasNext())
        {
            Row rw = itr.next();
            replicatedClientIds.add((Long)rw.get("ROLEID"));
        }
        return replicatedClientIds;
    }

    /**
     * Replication needs both the RoleCustomization feature in the edition and the REPLICATE_ROLE
     * MSP configuration.
     */
    public static boolean isRoleReplicateAcrossOrgSettingsEnabled()
    {
        return Roles.FeatureRole.get("RoleCustomization").isEditionSupported() && MSPUtil.getMSPConfiguration("REPLICATE_ROLE");
    }

    /**
     * Only the exact value OVERWRITE selects overwrite. Any other value, or none, keeps both roles
     * and suffixes the copy's display name.
     */
    public static boolean isRoleReplicateConflictOptionOverwrite()
    {
        return "OVERWRITE".equals(MSPUtil.getMSPConfigurationValue("REPLICATE_ROLE_CONFLICT"));
    }

    /**
     * The global replicator thread starts only when the edition supports RoleCustomization.
     */
    public static void startGlobalRoleSync() 
    {
        if(Roles.FeatureRole.get("RoleCustomization").isEditionSupported())
        {
            RoleConstants.startRoleGlobalReplicatorThread();
        }
    }
    
    public static boolean isRoleCountedForLicense(long aaaRoleId)
    {
        return isRoleCountedForLicense(new Criteria(new Column("Ptrx_Role", "AAAROLE_ROLEID"), Long.valueOf(aaaRoleId), 0));
    }
    
    public static boolean isRoleCountedForLicenseGivenPtrxRoleId(long ptrx_RoleId)
    {
        return isRoleCountedForLicense(new Criteria(new Column("Ptrx_Role", "ROLEID"), Long.valueOf(ptrx_RoleId), 0));
    }
    
    /**
     * RAM-only builds and null names count toward the license without a query.
     */
    public static boolean isRoleCountedForLicense(final String roleName){
        if(FeatureEditionMapper.isRAMOnly()) return true;
        if(roleName == null) return true;
        return isRoleCountedForLicense(new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0));
    }

    /**
     * Only admin-type roles count toward the license. A missing role, a null criteria or a query
     * failure is treated as counted, so uncertainty never lowers the count.
     */
    private static boolean isRoleCountedForLicense(final Criteria crit){
        if(crit == null) return true;
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLETYPE"));
        query.setCriteria(crit);
        try
        {
            DataObject dobj = PersistenceHandler.persistence.get(query);
            if(dobj.size("Ptrx_Role") == -1) return true;
            int roleType = (Integer)dobj.getFirstValue("Ptrx_Role", "ROLETYPE");
            return roleType == Roles.Privilege.TECHNICIAN.privilegeValue;
        }
        catch(DataAccessException e)
        {
            LOG.log(Level.INFO, e.getMessage());
            return true;
        }
    }
    
    /**
     * Deletes every AaaImpliedRole row whose IMPLIEDROLE_ID is the feature role's ROLE_ID, found
     * by a subquery on NAME. It works across all roles at once, then clears the cache.
     */
    private static void removeFeatureRoleFromAllUserRole(final String featureRole) throws Exception
    {
        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("AaaRole"));
        subQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
        subQuery.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"), featureRole, 0));
        DeleteQuery deleteQuery = new DeleteQueryImpl("AaaImpliedRole");
        deleteQuery.setCriteria(new Criteria(Column.getColumn("AaaImpliedRole","IMPLIEDROLE_ID"), new DerivedColumn("ROLE_ID", subQuery), 0));
        PersistenceHandler.persistence.delete(deleteQuery);
        PMPUtils.clearCacheRepository();
    }
    
    /**
     * Skips editions lacking the feature role. It finds the categories that map to the feature
     * role, the roles using those categories and their AaaRole ids, drops the roles that already
     * imply it, and inserts rows for the rest. Each step returns early on null or empty.
     */
    private static void addFeatureRoleForAllUserRole(final String featureRole) throws Exception
    {
        if(!Roles.FeatureRole.doesEditionSupportFeatureRole(featureRole))return;

        Map<Long, Long> mappedIds = getMappedAAARoleIds(getUserRoleIdsContainingGivenCategoryIds(getCategoryIdsContainingFeatureRole(featureRole)));
        if(mappedIds == null) return;
        Collection<Long> mappedRoleIds = mappedIds.values();
        if(mappedRoleIds.size() == 0) return;
        
        Long aaaImpliedRoleId = getImpliedRoleId(featureRole);
        DataObject dobj = PersistenceHandler.getObjects("AaaImpliedRole",
                new Criteria(Column.getColumn("AaaImpliedRole", "ROLE_ID"), mappedRoleIds.toArray(new Long[mappedRoleIds.size()]), 8)
                .and(new Criteria(Column.getColumn("AaaImpliedRole","IMPLIEDROLE_ID"), aaaImpliedRoleId, 0)));
        Iterator<Row> itr = dobj.getRows("AaaImpliedRole");
        while(itr.hasNext())
        {
            Row rw = itr.next();
            // mappedRoleIds is the values view of mappedIds, so removing an id here also drops its
            // entry from that map.
            mappedRoleIds.remove(rw.get("ROLE_ID"));
        }
        if(mappedRoleIds.isEmpty()) return;
        DataObject newDo = PersistenceHandler.getNewDO();
        for(Long aaaRoleId : mappedRoleIds)
        {
            Row rw = new Row("AaaImpliedRole");
            rw.set("ROLE_ID", aaaRoleId);
            rw.set("IMPLIEDROLE_ID", aaaImpliedRoleId);
            newDo.addRow(rw);
        }
        PersistenceHandler.persistence.update(newDo);
        PMPUtils.clearCacheRepository();
    }

    /**
     * Null input gives false without a query.
     */
    public static boolean isRoleASuperRoleGivenPtrxRoleId(Long ptrx_RoleId) throws DataAccessException {
        return (ptrx_RoleId == null) ? false : isRoleASuperRole(new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), ptrx_RoleId, 0));
    }
    
    public static boolean isRoleASuperRole(Long aaaRole_RoleId) throws DataAccessException
    {
        return (aaaRole_RoleId == null) ? false : isRoleASuperRole(new Criteria(Column.getColumn("Ptrx_Role", "AAAROLE_ROLEID"), aaaRole_RoleId, 0));
    }
    
    public static boolean isRoleASuperRole(String roleName) throws DataAccessException
    {
        return (roleName == null) ? false : isRoleASuperRole(new Criteria(Column.getColumn("Ptrx_Role", "ROLENAME"), roleName, 0));
    }
    
    /**
     * Reports ISSUPERROLE of the first matching row. A missing role gives false.
     */
    private static boolean isRoleASuperRole(final Criteria crit) throws DataAccessException
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Role"));
        query.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Role", "AAAROLE_ROLEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLENAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Role", "ISSUPERROLE"));
        query.setCriteria(crit);
        DataObject dobj = PersistenceHandler.persistence.get(query);
        return dobj.containsTable("Ptrx_Role") ? ((Boolean)dobj.getFirstValue("Ptrx_Role", "ISSUPERROLE")).booleanValue() : false;
    }

    /**
     * Counts pending edit requests made by anyone other than the given user. For an MSP-range user
     * seen from a client org, the name compared is suffixed with " (MSP)". Any failure returns -1.
     */
    public static Long getRoleModificationRequestCountExcludeUser(Long userId) {
        try {
            String userName = PMPUtils.getUserName(userId);
            if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && MSPUtil.isMSPOrgRangeId(userId))
            {
                userName = userName + " (MSP)";
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RoleApprovalMech"));
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_RoleApprovalMech", "REQUESTER"), userName, 1));
            return PersistenceUtil.getRowCount(query);
        } catch (Exception e) {
            LOG.log(Level.INFO, e.getMessage());
            return -1L;
        }
    }

    /**
     * Counts Ptrx_Role rows by criteria on MODIFIEDBY and APPROVEDBY, with the same " (MSP)" name
     * rule. Any failure returns -1.
     */
    public static Long getRoleCreationRequestCountExcludeUser(Long userId) {
        try {
            String userName = PMPUtils.getUserName(userId);
            if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && MSPUtil.isMSPOrgRangeId(userId))
            {
                userName = userName + " (MSP)";
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Role"));
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_Role", "MODIFIEDBY"), userName, 1)
                .and(new Criteria(Column.getColumn("Ptrx_Role", "APPROVEDBY"), null, 0)));
            return PersistenceUtil.getRowCount(query);
        } catch (Exception e) {
            LOG.log(Level.INFO, e.getMessage());
            return -1L;
        }
    }

    /**
     * Returns the role's ISSELECTED flag, or false when the role does not exist.
     */
    public static boolean isRoleEnabled(long roleId) throws Exception {
        boolean isEnabled = false;
        
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_Role", "ROLEID", Long.valueOf(roleId));
        if(dobj.containsTable("Ptrx_Role")){
            Row row =dobj.getFirstRow("Ptrx_Role");
            isEnabled = (Boolean) row.get("ISSELECTED");
        }
        
        return isEnabled;
    }

    /**
     * ROLEID of the first role flagged DEFAULTROLE. It returns 0 when there is none or on error,
     * so 0 doubles as the not-found value.
     */
    public static Long getUserDefaultRoleId()
    {
        try
        {
            Criteria crit = new Criteria(new Column("Ptrx_Role","DEFAULTROLE"), Boolean.valueOf(true), 0);
            DataObject dob = PersistenceHandler.getObjects("Ptrx_Role", crit);
            long defRoleId=0L;
            if(dob.containsTable("Ptrx_Role")){
                defRoleId = (Long) dob.getFirstValue("Ptrx_Role", "ROLEID");
            }
            return defRoleId;
        }
        catch(Exception e)
        {
            LOG.log(Level.FINEST, e.getMessage(), e);
            return 0L;
        }
    }

    public static String getDefaultRole()
    {
        return getDefaultRole(false);
    }

    /**
     * Returns the stored name of the default role. When none is flagged, it picks Password User if
     * that is a user-type role, otherwise the first user-type role, and marks it default. With
     * returnDisplayName the name is translated into the login user's language. Errors give null.
     */
    public static String getDefaultRole(boolean returnDisplayName)
    {
        try
        {
            Criteria crit = new Criteria(new Column("Ptrx_Role","DEFAULTROLE"), Boolean.valueOf(true), 0);
            DataObject dob = PersistenceHandler.getObjects("Ptrx_Role", crit);
            String defRole = null;
            if(dob.containsTable("Ptrx_Role")){
                defRole = (String) dob.getFirstValue("Ptrx_Role", "ROLENAME");
            }
            if(defRole == null) {
                String setRoleAsDefault = RoleConstants.DefaultRoles.password_user().roleName;
                final Map<Long, String[]> userTypeRoleNames = getUserTypeUserRoleNames();
                if(!userTypeRoleNames.isEmpty()) {
                    List<String> userRoles = userTypeRoleNames.entrySet().stream().map(entry -> entry.getValue().length > 1 ? entry.getValue()[1] : "Password User").collect(Collectors.toList());
                    if(!userRoles.contains(setRoleAsDefault)) {
                        setRoleAsDefault = userRoles.get(0);
                    }
                }
                // If marking the fallback fails, Password User's name is returned anyway without
                // being stored as default.
                if(setDefaultRole(getUserRoleId(setRoleAsDefault))) {
                    defRole = setRoleAsDefault;
                }
                else {
                    defRole = RoleConstants.DefaultRoles.password_user().roleName;
                }
            }
            // When no translation row is found, the stored name is returned unchanged.
            if(returnDisplayName){
                String userName = PasstrixliteUtil.getLoginName();
                String langId = I18NUtil.getLanguageId(userName);
                Criteria cr = new Criteria(new Column("Ptrx_LanguageMapping","BASELANGUAGE"), defRole, 2);
                cr = cr.and(new Column("Ptrx_LanguageMapping","LANGUAGEID"), langId, 0);
                DataObject db = PersistenceHandler.getObjects("Ptrx_LanguageMapping", cr);
                if(db.containsTable("Ptrx_LanguageMapping")){
                    defRole = (String) db.getFirstValue("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE");
                }
            }
            return defRole;
        }
        catch(Exception e)
        {
            LOG.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }

    /**
     * The first update has no criteria, so it clears DEFAULTROLE on every Ptrx_Role row. The same
     * query object then gets a criteria and sets the one role, leaving exactly one default. Null
     * or unknown ids, and failures, return false.
     */
    public static boolean setDefaultRole(Long roleId){
        try{
            if(roleId == null) return false;
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_Role", new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), roleId, 0));
            if(!dobj.containsTable("Ptrx_Role")) return false;
            UpdateQuery update = new UpdateQueryImpl("Ptrx_Role");
            update.setUpdateColumn("DEFAULTROLE", false);
            PersistenceHandler.persistence.update(update);
            update.setUpdateColumn("DEFAULTROLE", true);
            update.setCriteria(new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), roleId, 0));
            PersistenceHandler.persistence.update(update);
            return true;
        }catch(Exception e){
            LOG.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Runs two updates over the same id array: one with operator 8 sets ISSELECTED true, then one
     * with operator 9 sets it false.
     */
    public static void updateRoleFilter(Object[] selectedIds) throws DataAccessException {
        Criteria osIdCri = new Criteria(new Column("Ptrx_Role", "ROLEID"), selectedIds, 8);
        Criteria otherOsCri = new Criteria(new Column("Ptrx_Role", "ROLEID"), selectedIds, 9);
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Role");
        updateQuery.setCriteria(osIdCri);
        updateQuery.setUpdateColumn("ISSELECTED", true);
        PersistenceHandler.persistence.update(updateQuery);
        updateQuery = new UpdateQueryImpl("Ptrx_Role");
        updateQuery.setCriteria(otherOsCri);
        updateQuery.setUpdateColumn("ISSELECTED", false);
        PersistenceHandler.persistence.update(updateQuery);
    }

    public static boolean isRoleDefaultRole(long ptrx_roleId)
    {
        try{
            // Default roles are matched by id after their names are resolved in the current org. A
            // lookup failure reports false.
            Collection<Long> val= getUserRoleIds(RoleConstants.DefaultRoles.roleNames()).values();
            return val.contains(ptrx_roleId);
        }catch(DataAccessException e){
            LOG.log(Level.INFO, e.getMessage());
            return false;
        }
    }

    /**
     * Passes the default role ids to updateRoleFilter as its selected set. Failures are only
     * logged.
     */
    public static void disableCustomRoles() {
        try{
            Map<String, Long> defaultRoleIds = getUserRoleIds(RoleConstants.DefaultRoles.roleNames());
            RoleUtil.updateRoleFilter(defaultRoleIds.values().toArray());
        }catch(DataAccessException e){
            LOG.log(Level.INFO, "Updating role filter ......"+e.getMessage());
        }
    }

    // Collects feature roles mapped to the given categories and, recursively, to their child categories
    public static List<String> getFeatureRolesMappedToGivenCategories(List<String> categoriesList)
    {
        // Duplicates are kept when a feature role appears under several categories. Unknown labels
        // are skipped.
        List<String> featureRoles = new ArrayList<String>();
        for(String category : categoriesList)
        {
            RoleConstants.RoleCategory roleCategory = RoleConstants.RoleCategory.get(category);
            if(roleCategory!=null)
            {
                if(roleCategory.roleConstituents!=null)
                {
                    for(Roles.FeatureRole.FeatureRoleDefinition featureRole : roleCategory.roleConstituents)
                    {
                        featureRoles.add(featureRole.roleName);
                    }
                }
                if(roleCategory.childCategories!=null)
                {
                    List<String> childcategoryNames = new ArrayList<String>();
                    for(RoleConstants.RoleCategory childRole : roleCategory.childCategories)
                    {
                        childcategoryNames.add(childRole.categoryName);
                    }
                    List<String> temp = getFeatureRolesMappedToGivenCategories(childcategoryNames);
                    featureRoles.addAll(temp);
                }
            }
        }
        return featureRoles;
    }

    /**
     * Changes and returns the passed list, so it must support removeAll.
     */
    public static List<String> removeHelperFeatureRolesFromList(List<String> inputFeatureRoles)
    {
        inputFeatureRoles.removeAll(RoleConstants.HELPER_FEATURE_ROLES);
        return inputFeatureRoles;
    }

    /**
     * Tries three stored-name forms in order: the name as given, the current org's own prefixed
     * form, and, in a client org of an MSP setup, the MSP-copy form. It returns the first ROLEID
     * found, or null.
     */
    public static Long getPtrx_Role_Id(String roleName) throws Exception
    {
        Long roleId = null;
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_Role", new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0,true));
        if(!dobj.containsTable("Ptrx_Role"))
        {
            dobj = PersistenceHandler.getObjects("Ptrx_Role", new Criteria(new Column("Ptrx_Role", "ROLENAME"), prefixRoleNameForDBInsertion(roleName), 0,true));
            if(!dobj.containsTable("Ptrx_Role") && MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread())
            {
                dobj = PersistenceHandler.getObjects("Ptrx_Role", new Criteria(new Column("Ptrx_Role", "ROLENAME"), prefixRoleNameForDBInsertion(roleName, true), 0,true));
            }
        }
        if(dobj.containsTable("Ptrx_Role"))
        {
            Row row = dobj.getFirstRow("Ptrx_Role");
            roleId = (Long)row.get("ROLEID");
        }
        return roleId;
    }
}
