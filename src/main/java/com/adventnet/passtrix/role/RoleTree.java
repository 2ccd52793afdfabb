/*
 * Builds, stores and caches the role category tree, and seeds the default and feature roles that
 * hang off it. insertTreeInDB writes Ptrx_RoleTree depth-first from the ROOT category through
 * roleTreeDO, adding feature-role mappings and per-language labels as it goes. On a forced rebuild
 * it then remaps existing roles onto the new category ids, and it always ends by reloading the
 * cached role_Tree. Static caches are shared across calls: AaaRole name-to-id, language and
 * category-label maps, and connection-type category ids; the static initializer fills some and the
 * rest load lazily. The tree's feature-role mappings read ids from impliedRoleAndIds, so AaaRole
 * rows must exist and that map must be refreshed (as importAAARoles does) before the tree is
 * written. The ensure methods widen a category selection up to its ancestors or down to its
 * descendants by following PARENT links.
 */
package com.adventnet.passtrix.role;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.util.RoleTreeUpdateUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class holds the basic tree formation. All functions that work with tree constants should access methods here. Tree creations for specific roles should be handled by functions here.
 **/

public class RoleTree {

    private static final Logger LOG = Logger.getLogger(RoleTree.class.getName());

    /**
     * Cached in-memory tree; getRoleTree fills it on first use, and insertTreeInDB rebuilds it
     * from the database after every write.
     */
    private static RoleConstants.RoleTreeNode<RoleConstants.TreeNodeData> role_Tree = null;

    /**
     * Language id to Locale, filled on the first getLangCountryCodeMap call and then held as an
     * unmodifiable map.
     */
    private static Map<Long, Locale> langCountryCodeMap = null;
    /**
     * Category id to (language id to translated label), read from Ptrx_RoleCategoryLanguageMap;
     * getCategoryDisplayText reloads it when a category is missing.
     */
    private static Map<Long, Map<Long, String>> categoryLanguageMap = null;
    /**
     * AaaRole NAME to ROLE_ID for every AaaRole row; roleCategoryMappingDO resolves feature role
     * names through it, and updateRoleIdMap swaps in a fresh snapshot.
     */
    private static Map<String, Long> impliedRoleAndIds = null;
    /**
     * Connection-type category name to category id, built by getConnectionTypeRoleCategoryIds.
     */
    private static Map<String, Long> connectionRoleCategoryIds = null;
    /**
     * Flat set of the same connection category ids; in this class it is only ever added to, so ids
     * from earlier loads stay in it.
     */
    private static Set<Long> connectionTypeCategoryIds = new HashSet<>();

    static {
        // Any failure here is only logged, so the fields whose loaders failed keep their earlier
        // values, and the class still finishes initializing.
        try {
            impliedRoleAndIds = Collections.unmodifiableMap(getAAARoleIds());
            // Locale map is loaded lazily at runtime
            langCountryCodeMap = null;
            categoryLanguageMap = getcategoryLanguageMap();
            connectionRoleCategoryIds = getConnectionTypeRoleCategoryIds();
        } catch (Exception e) {
            LOG.severe("Exception in static block while creating role tree");
        }
        // The result is discarded; reading HELPER_FEATURE_ROLES makes sure the class that holds it
        // is initialized along with this one.
        RoleConstants.HELPER_FEATURE_ROLES.size();
    }

    private RoleTree() {

    }

    /**
     * Builds the tree from the database on the first call and returns the same instance
     * afterwards, until updateRoleTree or insertTreeInDB replaces it.
     */
    public static RoleConstants.RoleTreeNode<RoleConstants.TreeNodeData> getRoleTree() throws Exception {
        if (role_Tree == null) {
            role_Tree = RoleUtil.constructRoleTreeFromDB();
        }
        return role_Tree;
    }

    /**
     * Replaces the cache only when a tree is already loaded; if none is loaded, the input is
     * ignored and the next getRoleTree builds from the database.
     */
    public static void updateRoleTree(RoleConstants.RoleTreeNode<RoleConstants.TreeNodeData> roleTreeInput) {
        if (role_Tree != null) {
            role_Tree = roleTreeInput;
        }
    }

    public static Map<Long, Locale> getLangCountryCodeMap() throws Exception {
        if (langCountryCodeMap == null) {
            langCountryCodeMap = Collections.unmodifiableMap(I18NUtil.getSupportedLocaleMap());
        }
        return langCountryCodeMap;
    }

    /**
     * Reads AaaRole rows into a name-to-id map, using a criteria built from roleNames; a null or
     * empty collection reads every AaaRole row. Names with no AaaRole row are simply absent from
     * the result.
     */
    public static Map<String, Long> getAAARoleIds(Collection<String> roleNames) throws Exception {
        Map<String, Long> roleIds = new HashMap<>();
        DataObject aaaRoleDataObj = null;
        if (roleNames != null && roleNames.size() != 0) {
            aaaRoleDataObj = PersistenceHandler.getObjects("AaaRole",
                    new Criteria(new Column("AaaRole", "NAME"), roleNames.toArray(new String[roleNames.size()]), 8));
        } else {
            aaaRoleDataObj = PersistenceHandler.getObjects("AaaRole", (Criteria) null);
        }
        Iterator<Row> aaaRoleIterator = aaaRoleDataObj.getRows("AaaRole");

        while (aaaRoleIterator.hasNext()) {
            Row aaaRoleRow = aaaRoleIterator.next();
            roleIds.put((String) aaaRoleRow.get("NAME"), (Long) aaaRoleRow.get("ROLE_ID"));
        }
        return roleIds;
    }

    public static Map<String, Long> getAAARoleIds() throws Exception {
        return getAAARoleIds(null);
    }

    /**
     * Replaces the cached map with a new unmodifiable snapshot rather than changing it in place,
     * so a caller still holding the old map sees it unchanged.
     */
    public static void updateRoleIdMap() throws Exception {
        Map<String, Long> input = getAAARoleIds();
        synchronized (impliedRoleAndIds) {
            impliedRoleAndIds = Collections.unmodifiableMap(input);
        }
    }

    /**
     *
     * @return index [0] gives category id<--->category label
     *         index [1] gives category label<--->category id
     * @throws DataAccessException
     */
    public static ArrayList<Map<String, String>> getCategoriesWithIndices() throws DataAccessException {

        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_RoleTree"));
        query.addSelectColumn(new Column("Ptrx_RoleTree", "CATEGORYID"));
        query.addSelectColumn(new Column("Ptrx_RoleTree", "CATEGORYLABEL"));

        DataObject dobj = PersistenceHandler.persistence.get(query);

        // An empty tree table gives null, not empty maps; the callers in this class index into the
        // result directly, so they need a populated tree. Ids are returned as strings, e.g.
        // CATEGORYID 5 labelled ROOT gives {"5"->"ROOT"} and {"ROOT"->"5"}.
        int rowSize = dobj.size("Ptrx_RoleTree");
        if (rowSize > 0) {
            Map<String, String> categoryIndices = new HashMap<String, String>(rowSize);
            Map<String, String> reverseCategoryIndices = new HashMap<String, String>(rowSize);
            Iterator<Row> itr = dobj.getRows("Ptrx_RoleTree");
            while (itr.hasNext()) {
                Row rw = itr.next();
                categoryIndices.put(((Long) rw.get("CATEGORYID")).toString(), (String) rw.get("CATEGORYLABEL"));
                reverseCategoryIndices.put((String) rw.get("CATEGORYLABEL"), ((Long) rw.get("CATEGORYID")).toString());
            }
            ArrayList<Map<String, String>> returnlist = new ArrayList<>(2);
            returnlist.add(categoryIndices);
            returnlist.add(reverseCategoryIndices);
            return returnlist;
        }

        return null;
    }

    /**
     * Recomputes the category enum's license data, then writes LICENSESUPPORT and PRIVILEGE onto
     * each tree row, matched by label, for every label stored in the table.
     */
    private static void rectifyCategoryAgainstLicense() throws DataAccessException {
        RoleConstants.RoleCategory.reCompute();
        Collection<String> categoryLabels = getCategoriesWithIndices().get(0).values();
        for (String categoryLabel : categoryLabels) {
            RoleConstants.RoleCategory category = RoleConstants.RoleCategory.get(categoryLabel);
            UpdateQuery updateQuery = new UpdateQueryImpl("Ptrx_RoleTree");
            updateQuery.setUpdateColumn("LICENSESUPPORT", (int) category.getLicenseSupport());
            updateQuery.setUpdateColumn("PRIVILEGE", (int) category.getPrivilege());
            updateQuery.setCriteria(new Criteria(new Column("Ptrx_RoleTree", "CATEGORYLABEL"), categoryLabel, 0));
            PersistenceHandler.persistence.update(updateQuery);
        }
    }

    /**
     * After a rebuild has given categories new ids, moves every Ptrx_Role onto them. Old ids are
     * translated through their label to the new id, the role's category mapping is rewritten,
     * ROLETYPE is recomputed from the mapped categories, and implied roles are refreshed.
     */
    private static void rectifyCustomRoleCategoryIndices(
            ArrayList<Map<String, String>> previousIndicesOfcategories, Map<Long, List<Long>> oldRolecategoryMap)
            throws Exception {
        ArrayList<Map<String, String>> newIndicesOfCategories = getCategoriesWithIndices();
        Map<String, String> newIndicesCategories = newIndicesOfCategories.get(1); // categorylabel----> categoryIndex
        Map<String, String[]> previousCurrentIndices = new HashMap<String, String[]>();

        // categoryindex ----> categoryLabel
        for (Map.Entry<String, String> previousindex : previousIndicesOfcategories.get(0).entrySet()) {
            RoleConstants.RoleCategory roleCategory = RoleConstants.RoleCategory.get(previousindex.getValue());
            // Key is the old id as a string; value holds the new id for the same label and that
            // category's current privilege as a string. For example, old "12" labelled X, now id
            // 30 with privilege p, gives "12"->["30", p].
            previousCurrentIndices.put(previousindex.getKey(),// prevousindex => String categoryIndex
                    new String[] { newIndicesCategories.get(previousindex.getValue()),
                            roleCategory.getPrivilege() + "" }); // currentvalue => roleCategory new index value-
                                                           // roletype value
        }

        PersistenceHandler.getNewDO();
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Role"));
        query.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
        DataObject dobj = PersistenceHandler.persistence.get(query);
        Iterator<Row> itr = dobj.getRows("Ptrx_Role");

        // To rectify the category indices & roletype values in Roletree
        while (itr.hasNext()) {
            Row rw = itr.next();
            Long roleId = ((Long) rw.get("ROLEID")).longValue();
            List<Long> oldCategoryIndices = oldRolecategoryMap.get(roleId);
            // ROLETYPE starts at the normal-user value and is ANDed with each mapped category's
            // privilege, so a bit cleared by any category stays cleared. For example, 0b111 &
            // 0b011 & 0b101 = 0b001.
            int roleType = Roles.Privilege.NORMAL_USER.privilegeValue;
            List<Long> newCategoryIndices = new ArrayList<Long>();
            for (Long oldIndex : oldCategoryIndices) {
                String[] data = previousCurrentIndices.get(oldIndex.toString());
                // Old ids that were not in the previous tree snapshot are dropped from the role's
                // new mapping.
                if (data == null) {
                    continue;
                }
                newCategoryIndices.add(Long.parseLong(data[0]));
                roleType &= Integer.parseInt(data[1]);
            }
            // Rectifying the role CategoryMappingDO table with new rolecategoryIndices.
            RoleUtil.rectifyRoleCategoryMapping(roleId, newCategoryIndices);
            // updating role type value
            UpdateQuery updateQuery = new UpdateQueryImpl("Ptrx_Role");
            updateQuery.setUpdateColumn("ROLETYPE", roleType);
            updateQuery.setCriteria(new Criteria(new Column("Ptrx_Role", "ROLEID"), roleId, 0));
            PersistenceHandler.persistence.update(updateQuery);

            // Rectify the implied roles for every role in DB.....
            RoleUtil.rectifyImpliedRoles(roleId);
        }
    }

    /**
     * Inserts the complete role tree data in the DB according to the role categories,
     * including mapping of the FeatureRole to it's RoleConstitutients.
     *
     **/

    public static void insertTreeInDB() throws Exception {
        insertTreeInDB(false);
    }

    /**
     * Three paths. A forced run or an empty tree table deletes the tree and rewrites it from the
     * enum. A category count that differs from the enum goes to RoleTreeUpdateUtil. Otherwise only
     * license columns and implied roles are refreshed. Every path ends by reloading role_Tree.
     */
    public static void insertTreeInDB(boolean forceFulRepopulation) throws Exception {
        long noOfCategories = RoleConstants.RoleCategory.values().length;
        long noOfCategoriesInDB = PersistenceUtil.getRowCount("Ptrx_RoleTree");
        ArrayList<Map<String, String>> previousIndicesOfcategories = null;
        Map<Long, List<Long>> oldRolecategoryMap = null;
        if (forceFulRepopulation || noOfCategoriesInDB == 0) {
            // To invoke categories rectification when full population is required
            if (noOfCategoriesInDB != 0) {
                // The old id-to-label map and role-to-category mapping are taken before the
                // deletes below erase them; rectifyCustomRoleCategoryIndices needs both to carry
                // existing roles onto the new ids.
                previousIndicesOfcategories = getCategoriesWithIndices();
                oldRolecategoryMap = RoleUtil.getMappedCategoryIds(false);
            }
            // Category mapping rows are cleared together with the tree rows whose ids they hold,
            // so no role is left pointing at a deleted category.
            DataAccess.delete("Ptrx_RoleCategoryMapping", (Criteria) null);
            DataAccess.delete("Ptrx_RoleTree", (Criteria) null);
            // Recomputes category privilege and license data before the rows are built, because
            // roleTreeDO copies both into each new row.
            RoleConstants.RoleCategory.reCompute();
            Map<String, String> categoryAndI18NKey = new HashMap<String, String>();
            String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
            String confPath = homeDir + File.separator + "conf" + File.separator + "PassTrix" + File.separator;
            File file = new File(confPath + "role-category-i18nkey-mapping.xml");
            try(FileInputStream fis = new FileInputStream(file);) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External general and parameter entities and entity-reference expansion are
                // turned off, so only the file's own content is parsed.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setExpandEntityReferences(false);
                Document doc=factory.newDocumentBuilder().parse(fis);
                Element root=doc.getDocumentElement();
                NodeList connList=root.getElementsByTagName("Role");
                int connLength=connList.getLength();
                for (int i = 0; i < connLength; i++) {
                    Element connectorEle=(Element) connList.item(i);
                    categoryAndI18NKey.put(connectorEle.getAttribute("category"), connectorEle.getAttribute("i18nkey"));
                }
                // Set after the file loop so that, in RAM-only editions, this key replaces
                // whatever the file gave for PASSWORD_MANAGEMENT.
                if(FeatureEditionMapper.isRAMOnly())
                {
                    categoryAndI18NKey.put("PASSWORD_MANAGEMENT", "java.role.language.category.Connections");
                }
            }catch(Exception e)
            {
                // A read or parse failure is only logged; the tree is still built, with whatever
                // keys were collected before the failure.
                LOG.severe("Exception occurred while building role category i18n map "+e.getMessage());
            }
            // ROOT gets parent -1 and position 1; the ensure methods remove -1 from their results
            // because of this root marker. The whole tree goes into one data object and is written
            // by a single update.
            DataObject roleTreeDO = roleTreeDO(RoleConstants.RoleCategory.ROOT, -1L, 1, PersistenceHandler.getNewDO(), categoryAndI18NKey);
            PersistenceHandler.update(roleTreeDO);
            // To amend previous roleIndices against new role tree indices
            if (noOfCategoriesInDB != 0 && previousIndicesOfcategories != null) {
                rectifyCustomRoleCategoryIndices(previousIndicesOfcategories, oldRolecategoryMap);
            }

        } else {
            // A category count different from the enum means categories were added or removed,
            // which the incremental updater handles without deleting the table.
            if (noOfCategories != noOfCategoriesInDB) {
                RoleTreeUpdateUtil.getInstance().updateRoleTree(null, null);
            } else {
                updateRoleCategoryAgainstLicense();
                RoleUtil.rectifyImpliedRoles();
            }
        }
        // Reloaded after every path so the cache matches what was just written.
        role_Tree = RoleUtil.constructRoleTreeFromDB();
    }

    /**
     * Adds Ptrx_FeatureRoleMapping rows mapping the given feature roles to the category.
     **/

    private static DataObject roleCategoryMappingDO(List<Roles.FeatureRole.FeatureRoleDefinition> inputRoles,
            Object categoryIdUV, DataObject roleTreeDO) throws DataAccessException {
        // Adds one Ptrx_FeatureRoleMapping row per feature role with a non-empty name. ROLEID is
        // looked up in impliedRoleAndIds, so a name without an AaaRole row in that map gets no id.
        if (inputRoles != null) {
            for (Roles.FeatureRole.FeatureRoleDefinition role : inputRoles) {
                if (role.roleName != null && !role.roleName.isEmpty()) {
                    Row roleMapping = new Row("Ptrx_FeatureRoleMapping");
                    roleMapping.set("CATEGORYID", categoryIdUV);
                    roleMapping.set("ROLEID", impliedRoleAndIds.get(role.roleName));
                    roleTreeDO.addRow(roleMapping);
                }
            }
        }
        return roleTreeDO;
    }

    /**
     * Adds the category's tree row, its feature-role mappings and one translated label per
     * supported language, then recurses into the children in iteration order, so rows are added
     * depth-first starting from the parent.
     */
    private static DataObject roleTreeDO(RoleConstants.RoleCategory category, Object parentIndex, int childPosition, DataObject roleCustomizationTreeDO,
            Map<String, String> categoryAndI18NKey) throws Exception {
        Row roleTreeRow = new Row("Ptrx_RoleTree");
        roleTreeRow.set("CATEGORYLABEL", category.categoryName);
        roleTreeRow.set("PARENT", parentIndex);
        roleTreeRow.set("CHILDPOSITION", childPosition);
        roleTreeRow.set("PRIVILEGE", Integer.valueOf(category.getPrivilege()));
        roleTreeRow.set("LICENSESUPPORT", Integer.valueOf(category.getLicenseSupport()));
        roleCustomizationTreeDO.addRow(roleTreeRow);
        // Mapping rows, label rows and child PARENT values all take the CATEGORYID value the new
        // row carries, so they refer to the same row once the whole object is written.
        roleCustomizationTreeDO = roleCategoryMappingDO(category.roleConstituents, roleTreeRow.get("CATEGORYID"),
                roleCustomizationTreeDO);

        //inserting category language mapping
        for(Long languageId : getLangCountryCodeMap().keySet())
        {
            // Each label is resolved from that language's resource bundle, using the i18n key
            // mapped to the category name in the XML file.
            Row categoryLanguageMapping = new Row("Ptrx_RoleCategoryLanguageMap");
            categoryLanguageMapping.set("LANGUAGEID", languageId);
            categoryLanguageMapping.set("CATEGORYID", roleTreeRow.get("CATEGORYID"));
            categoryLanguageMapping.set("TRANSLATEDCATEGORYLABEL", I18NUtil.getMsg(I18NUtil.getResourceBundleWithGivenLanguageId(languageId.longValue()), categoryAndI18NKey.get(category.categoryName)));
            roleCustomizationTreeDO.addRow(categoryLanguageMapping);
        }

        Iterator<RoleConstants.RoleCategory> childCategoriesIterator = category.childCategories();
        // Sibling positions start at 1 for each parent; for example, ROOT's children get 1, 2, 3
        // in iteration order.
        int childPos = 1;
        while (childCategoriesIterator.hasNext()) {
            RoleConstants.RoleCategory child = childCategoriesIterator.next();
            roleCustomizationTreeDO = roleTreeDO(child, roleTreeRow.get("CATEGORYID"), childPos++,
                    roleCustomizationTreeDO, categoryAndI18NKey);
        }

        return roleCustomizationTreeDO;
    }

    /**
     * Adds the parent and all its descendants, in pre-order, into the set passed in and returns
     * that same set. A tree A->{B->{C}} gives {A, B, C}.
     */
    private static Set<String> getAllChildCategoryNames(RoleConstants.RoleCategory parent, Set<String> childCategoryNames) {
        childCategoryNames.add(parent.categoryName);
        Iterator<RoleConstants.RoleCategory> childCategoriesIterator = parent.childCategories();
        while (childCategoriesIterator.hasNext()) {
            RoleConstants.RoleCategory child = childCategoriesIterator.next();
            childCategoryNames = getAllChildCategoryNames(child, childCategoryNames);
        }
        return childCategoryNames;
    }

    /**
     * Runs the import with full AaaRole checking.
     */
    private static void importDefaultUserRoles() throws Exception {
        importDefaultUserRoles(false);
    }
    
    /**
     * With true, only the current org's roles are imported, and AaaRole checks are skipped.
     * Otherwise the MSP org runs first with full AaaRole creation and implied-role updates, then
     * each client org runs with those steps skipped, relying on the AaaRole rows the MSP pass
     * created.
     */
    public static void populateDefaultRolesForOrgs(boolean forCurrentOrgOnly) throws Exception {
		if (forCurrentOrgOnly) {
			importDefaultUserRoles(true);
		} else {
			OrganizationUtil.doThisForGivenOrg(ignored -> {
				importDefaultUserRoles();
				return null;
			}, MSPUtil.getMSPOrgId());
			OrganizationUtil.doThisForAllClientOrg(ignored -> {
				importDefaultUserRoles(true);
				return null;
			});
		}
	}
    /**
     * Walks every org when MSP is enabled; otherwise runs a single full import in the current
     * context.
     */
    public static void populateDefaultRolesForOrgs() throws Exception {
		if (MSPUtil.isMSPEnabled) {
			populateDefaultRolesForOrgs(false);
		} else {
			importDefaultUserRoles();
		}
	}

    /**
     * This method tends to import default user roles which are used for the first login.
     *
     **/

    private static void importDefaultUserRoles(boolean skipAAARoleInspection) throws Exception {

        // Makes sure every default role has an AaaRole row (unless told to skip), a Ptrx_Role row,
        // and a category mapping valid under the current license.
        List<String> roleNames = RoleConstants.DefaultRoles.roleNames();
        // To retrieve all or missing ROLES FROM DB.....
        List<String> clonedRoleNames = new ArrayList<String>(roleNames);
        if (!skipAAARoleInspection) {
            DataObject dobj = PersistenceHandler.getObjects("AaaRole",
                    new Criteria(new Column("AaaRole", "NAME"), clonedRoleNames.toArray(new String[clonedRoleNames.size()]), 8));
            // Checks if any of the default roles of Passtrix are not available in AaaRole
            if (dobj.size("AaaRole") != clonedRoleNames.size()) {

                Iterator<Row> itr = dobj.getRows("AaaRole");
                while (itr.hasNext()) {
                    Row rw = itr.next();
                    clonedRoleNames.remove(rw.get("NAME"));
                }

                dobj = PersistenceHandler.getNewDO();

                for (String unimportedRole : clonedRoleNames) {
                    Row rw = new Row("AaaRole");
                    rw.set("NAME", unimportedRole);
                    // Cloud deployments use the service id registered for "System"; other
                    // deployments use the fixed id 1.
                    Long serviceID = StandAloneUtils.IS_CLOUD ? AuthUtil.getServiceId("System") : 1L;
                    rw.set("SERVICE_ID", serviceID);
                    dobj.addRow(rw);
                }

                PersistenceHandler.update(dobj);
            }
        }
        // Existing Ptrx_Role rows for the default roles are read once, so each role below only
        // needs an in-memory lookup.
        Criteria defaultRolesCriteria = new Criteria(new Column("Ptrx_Role", "ROLENAME"),
                roleNames.toArray(new String[roleNames.size()]), 8);
        DataObject roleData = PersistenceHandler.persistence.get("Ptrx_Role", defaultRolesCriteria);

        // Handling the import of the default roles.
        Long currentTime = System.currentTimeMillis();
        DataObject defaultRoleDO = PersistenceHandler.getNewDO();

        Map<String, Long> roleIds = getAAARoleIds(roleNames);

        for (RoleConstants.DefaultRoles defaultRole : RoleConstants.DefaultRoles.values()) {
            // Narrows the role's configured categories to those valid under the license and also
            // gives the role type and the combined role constituents used below.
            RoleConstants.ValidCategoriesComputedresult categoryIndices = RoleUtil.getValidCategoiesAgainstLicense(defaultRole.roleCategoryNames().toArray(new String[0]));
            Row defaultRoleRow = roleData.getRow("Ptrx_Role",
                    new Criteria(new Column("Ptrx_Role", "ROLENAME"), defaultRole.roleName, 0));
            List<Long> insertCategories = categoryIndices.getValidCategoryIndices();
            // A missing default role gets a new row, written right away so its ROLEID can be read
            // for the category mapping. A role that already exists keeps its row, and only its
            // mapping is rewritten.
            if (defaultRoleRow == null) {
                Row newRow = new Row("Ptrx_Role");
                newRow.set("AAAROLE_ROLEID", roleIds.get(defaultRole.roleName));
                newRow.set("ROLENAME", defaultRole.roleName);
                newRow.set("DESCRIPTION", I18NUserUtil.getMsg(defaultRole.description));
                newRow.set("ROLETYPE", Integer.valueOf(categoryIndices.getRoleType()));
                newRow.set("MODIFIEDBY", "System");
                newRow.set("APPROVEDBY", "System");
                newRow.set("OPERATEDTIME", new Timestamp(currentTime));
                newRow.set("ISSELECTED", true);
                // Super-role and default-role flags come from the role name: names containing
                // "Administrator" are super roles, and names containing "Password User" are marked
                // as the default role.
                newRow.set("ISSUPERROLE", defaultRole.roleName.contains("Administrator"));
                newRow.set("DEFAULTROLE", defaultRole.roleName.contains("Password User"));
                defaultRoleDO.addRow(newRow);
                defaultRoleRow = newRow;
                PersistenceHandler.update(defaultRoleDO);
            }
            // Updating role constituents of default user accounts with role Id..
            RoleUtil.rectifyRoleCategoryMapping(((Long) defaultRoleRow.get("ROLEID")).longValue(), insertCategories);
            // Implied-role updates work on the shared AaaRole ids, so they are skipped on the
            // client-org passes that skip AaaRole checks.
            if (!skipAAARoleInspection) {
                RoleUtil.rectifyImpliedRoles(roleIds.get(defaultRole.roleName), categoryIndices.getCombinedRoleConstituents());
            }
        }
    }

    /**
     * Re-applies the license-valid categories and role type to every Ptrx_Role row linked to each
     * default role's AaaRole id. Default roles with no AaaRole row are not in the map and are left
     * alone.
     */
    public static void restructureDefaultRoles(boolean skipAAARoleInspection) throws Exception {
        Map<String, Long> defaultRoles_aaaRoleIdMap = getAAARoleIds(RoleConstants.DefaultRoles.roleNames());
        DataObject restructureInsert = PersistenceHandler.persistence.constructDataObject();
        for (Map.Entry<String, Long> role : defaultRoles_aaaRoleIdMap.entrySet()) {
            String roleName = role.getKey();
            Long aaaRoleId = role.getValue();            
            RoleConstants.ValidCategoriesComputedresult categoryIndicesToBeInserted = RoleUtil.getValidCategoiesAgainstLicense(RoleConstants.DefaultRoles.get(roleName).roleCategoryNames().toArray(new String[0]));
            // Several Ptrx_Role rows, for example one per org, can share one AaaRole id, and each
            // of them is updated.
            List<Long> ptrxRoleIds = RoleUtil.getPtrxRoleIdForAAARoleId(aaaRoleId);
            for (Long ptrxRoleId : ptrxRoleIds) {
                RoleUtil.rectifyRoleCategoryMapping(ptrxRoleId, categoryIndicesToBeInserted.getValidCategoryIndices());
                // Query for role type update
                UpdateQuery updateRoleType = new UpdateQueryImpl("Ptrx_Role");
                updateRoleType.setUpdateColumn("ROLETYPE", categoryIndicesToBeInserted.getRoleType());
                updateRoleType.setCriteria(
                        new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), ptrxRoleId, 0));
                PersistenceHandler.persistence.update(updateRoleType);
            }
            // Updating role constituents of default user accounts with role Id..
            if (!skipAAARoleInspection) {
                RoleUtil.rectifyImpliedRoles(aaaRoleId, categoryIndicesToBeInserted.getCombinedRoleConstituents());
            }
        }
        PersistenceHandler.persistence.update(restructureInsert);
    }

    /**
     * UTIL function to fill the internal role Representation in database
     */

    public static void importAAARoles() {
        // Creates AaaRole rows for any feature role in the tree that lacks one, then refreshes
        // impliedRoleAndIds. Errors are logged, not thrown.
        try {
            Collection<String> roleNames = Roles.FeatureRole.FeatureRoleHelper.roleNamesFromTree();
            Set<String> writableRoleNames = new HashSet<>(roleNames);
            DataObject dobj = PersistenceHandler.getObjects("AaaRole",
                    new Criteria(new Column("AaaRole", "NAME"), roleNames.toArray(new String[roleNames.size()]), 8));
            // Checks if any of the new roles of this version of Passtrix are not available in
            // AaaRole
            if (dobj.size("AaaRole") != roleNames.size()) {

                // Removing the names that were found leaves only the ones still to be inserted.
                Iterator<Row> itr = dobj.getRows("AaaRole");
                while (itr.hasNext()) {
                    Row rw = itr.next();
                    writableRoleNames.remove(rw.get("NAME"));
                }

                dobj = PersistenceHandler.getNewDO();

                for (String unimportedRole : writableRoleNames) {
                    Row rw = new Row("AaaRole");
                    rw.set("NAME", unimportedRole);
                    Long serviceID = StandAloneUtils.IS_CLOUD ? AuthUtil.getServiceId("System") : 1L;
                    rw.set("SERVICE_ID", serviceID);
                    dobj.addRow(rw);
                }

                PersistenceHandler.update(dobj);
            }

            // The cache must be refreshed after the inserts so that roleCategoryMappingDO can
            // resolve the new ids.
            updateRoleIdMap();

        }  catch (Exception e) {
            LOG.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            // Runs on success and on failure, so the tree role names read above are released
            // either way.
            Roles.FeatureRole.FeatureRoleHelper.flushFeatureRoleConstantsForTree();
        }

    }

    /**
     * To update the RoleTree Category rows with respect to its LicenseSupport
     **/

    public static void updateRoleCategoryAgainstLicense() throws Exception {
        // Unlike a rebuild, this keeps category ids and only rewrites LICENSESUPPORT and
        // PRIVILEGE, matched by each enum category's name.
        RoleConstants.RoleCategory.reCompute();
        for (RoleConstants.RoleCategory category : RoleConstants.RoleCategory.values()) {
            UpdateQuery update = new UpdateQueryImpl("Ptrx_RoleTree");
            update.setUpdateColumn("LICENSESUPPORT", (int) category.getLicenseSupport());
            update.setUpdateColumn("PRIVILEGE", (int) category.getPrivilege());
            update.setCriteria(new Criteria(new Column("Ptrx_RoleTree", "CATEGORYLABEL"), category.categoryName, 0));
            PersistenceHandler.persistence.update(update);
        }
    }

    /**
     * Groups label rows by category. For example, rows (cat 3, lang 1, "A") and (cat 3, lang 2,
     * "B") give {3 -> {1->"A", 2->"B"}}.
     */
    private static Map<Long, Map<Long, String>> getcategoryLanguageMap() throws Exception {
        Map<Long, Map<Long, String>> categoryLangMap = new HashMap<Long, Map<Long, String>>(); 
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_RoleCategoryLanguageMap", null);
        // A size of -1 makes this return null instead of a map.
        if (dobj.size("Ptrx_RoleCategoryLanguageMap") == -1) {
            return null;
        } else {
            Iterator<Row> itr = dobj.getRows("Ptrx_RoleCategoryLanguageMap");
            while (itr.hasNext()) {
                Row rw = itr.next();
                Long categoryId = (Long) rw.get("CATEGORYID");
                // The inner map is created on the first row for a category and then reused, so
                // every language for that category ends up in one map.
                Map<Long, String> map = categoryLangMap.get(categoryId);
                if (map == null) {
                    map = new HashMap<Long, String>();
                }
                map.put((Long) rw.get("LANGUAGEID"), (String) rw.get("TRANSLATEDCATEGORYLABEL"));
                categoryLangMap.put(categoryId, map);
            }
            return Collections.unmodifiableMap(categoryLangMap);
        }
    }

    /**
     * Uses the logged-in user's locale when credentials are present; otherwise it falls back to
     * the server's base language.
     */
    public static Long getCurrentUserLanguageId() {
        if (PasstrixliteUtil.isCredentialAvailable()) {
            return RoleTree.getLanguageId(PasstrixliteUtil.getlocale());
        }
        return getLanguageId(null);
    }

    /**
     * A null locale is replaced by the base language code with its country from I18NUtil. The id
     * comes from a linear search for an exact Locale match, so language and country must both
     * match.
     */
    public static Long getLanguageId(Locale userLocale) {
        if (userLocale == null) {
            String baseLanguageCode = I18NUtil.getBaseLanguageCode();
            userLocale = new java.util.Locale(baseLanguageCode, I18NUtil.langCountryCodeMap.get(baseLanguageCode));
        }
        try {
            for (Map.Entry<Long, Locale> locale : getLangCountryCodeMap().entrySet()) {
                if (locale.getValue().equals(userLocale)) {
                    return locale.getKey();
                }
            }
        } catch (Exception e) {
            LOG.log(Level.INFO, "Returning 1L : " + e.getMessage());
        }
        // Returned when no locale matches or when the locale map cannot be loaded.
        return 1L;
    }

    public static String getCategoryDisplayText(Long categoryId) {
        // Reloads the whole map when it is unset or lacks this category, so categories added after
        // the first load are picked up. A load failure gives an empty string.
        if (categoryLanguageMap == null || categoryLanguageMap.get(categoryId) == null) {
            try {
                categoryLanguageMap = getcategoryLanguageMap();
            } catch (Exception e) {
                LOG.log(Level.INFO, "Returning empty string as category label : " + e.getMessage());
                return "";
            }
        }
        // Returns the label for the current user's language id, or null if that language has no
        // label for the category.
        Map<Long, String> categorylang = categoryLanguageMap.get(categoryId);
        return categorylang.get(getCurrentUserLanguageId());
    }

    /**
     * Method to make role category tree from the given category leaf tree
     *
     * @param categoryIndices
     */
    public static Long[] ensureTreeconstruction(Long[] categoryIndices) {
        // Adds every ancestor of the given categories. Each pass queries the distinct parents of
        // the current set, and the next pass uses those parents as the new set.
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RoleTree"));
        query.addSelectColumn(Column.getColumn("Ptrx_RoleTree", "PARENT").distinct());
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_RoleTree", "CATEGORYID"), categoryIndices, 8));
        Set<Long> categoryIndicesClubbed = new HashSet<>();
        Set<Long> parentCategoryIndicesAtEveryLevel = new HashSet<>();
        Collections.addAll(categoryIndicesClubbed, categoryIndices);
        try {
            int size = 0;
            // Walks up one level per iteration until no further parents are found
            do {
                try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
                        DataSet dataSet = selectQueryUtil.execute(query);) {
                    while (dataSet.next()) {
                        parentCategoryIndicesAtEveryLevel.add(dataSet.getLong("PARENT"));
                    }
                }
                categoryIndicesClubbed.addAll(parentCategoryIndicesAtEveryLevel);
                size = parentCategoryIndicesAtEveryLevel.size();
                query.setCriteria(new Criteria(Column.getColumn("Ptrx_RoleTree", "CATEGORYID"), parentCategoryIndicesAtEveryLevel.toArray(new Long[0]), 8));
                parentCategoryIndicesAtEveryLevel = new HashSet<>();
            } while (size > 0);
            // Example with 1->2->4 and root 1 under -1: input {4} gains 2, then 1, then -1; the
            // query for id -1 finds nothing, the loop stops, and -1 is dropped, giving {4, 2, 1}.
            categoryIndicesClubbed.remove(-1L);
            return categoryIndicesClubbed.toArray(new Long[0]);
        } catch (Exception exception) {
            LOG.log(Level.INFO, exception.getMessage());
            // On any query failure the input is returned unchanged, with no ancestors added.
            return categoryIndices;
        }
    }

    /**
     * Returns the direct children of the given parents only, one level down.
     */
    private static Set<Long> getChildrenCategoryIndices(Long[] parentIndices) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RoleTree"));
        query.addSelectColumn(Column.getColumn("Ptrx_RoleTree", "CATEGORYID"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_RoleTree", "PARENT"), parentIndices, 8));
        DataObject dobj = PersistenceHandler.persistence.get(query);
        Iterator<Row> itr = dobj.getRows("Ptrx_RoleTree");
        Set<Long> childrenCategoryIds = new HashSet<Long>();
        while (itr.hasNext()) {
            childrenCategoryIds.add((Long) itr.next().get("CATEGORYID"));
        }
        return childrenCategoryIds;
    }

    /**
     * Method to ensure that the category tree is choosen with the indices of lowest possible (leaf) levels. This is to ensure that all the child selected levels are been selected
     *
     * @param categoryIndices
     */
    public static Long[] ensureChildSelections(Long[] categoryIndices) {
        // Expands each selected category that has no selected child into all its descendants. A
        // category with at least one selected child is left as it is. For example, with 1->{2,3}
        // and 2->{4}, input {1} gives {1, 2, 3, 4}, but input {2, 4} stays {2, 4}.
        Set<Long> categoryIndicesClubbed = new HashSet<>();
        Set<Long> parentsWhoseChildrenAreNotSelected = new HashSet<>();
        Set<Long> childrenNotSelected = new HashSet<>();

        do {
            Collections.addAll(categoryIndicesClubbed, categoryIndices);
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RoleTree"));
            Column parentColumn = Column.getColumn("Ptrx_RoleTree", "PARENT");
            query.addSelectColumn(Column.getColumn(null, "*").count());
            query.addSelectColumn(parentColumn);
            // Counts, for each parent in the current batch, its children that are also in the
            // batch; parents found here already have a selected child and are not expanded.
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_RoleTree", "PARENT"), categoryIndices, 8).and(new Criteria(Column.getColumn("Ptrx_RoleTree", "CATEGORYID"), categoryIndices, 8)));
            query.setGroupByClause(new GroupByClause(Arrays.asList(parentColumn)));
            Set<Long> tempSet = new HashSet<>();
            tempSet.addAll(Arrays.asList(categoryIndices));
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
                    DataSet dataSet = selectQueryUtil.execute(query)) {
                while (dataSet.next()) {
                    // Column 2 is PARENT, the second select column; what remains in tempSet are
                    // the batch ids with no selected child.
                    tempSet.remove(dataSet.getLong(2));
                }
                dataSet.close();
                if (!tempSet.isEmpty()) {
                    parentsWhoseChildrenAreNotSelected.addAll(tempSet);
                }
                if (!parentsWhoseChildrenAreNotSelected.isEmpty()) {
                    // Children already collected are removed; the loop ends when none are left,
                    // which happens once the last batch holds only leaves.
                    childrenNotSelected = getChildrenCategoryIndices(parentsWhoseChildrenAreNotSelected.toArray(new Long[0]));
                    childrenNotSelected.removeAll(categoryIndicesClubbed);
                    if (!childrenNotSelected.isEmpty()) {
                        categoryIndices = childrenNotSelected.toArray(new Long[0]);
                    }
                }
            } catch(Exception exception){
                LOG.log(Level.INFO, exception.getMessage());
                return categoryIndices;
            }
        } while (!childrenNotSelected.isEmpty());
        // Drops -1, the ROOT row's parent marker, in case it was part of the input.
        categoryIndicesClubbed.remove(-1L);
        return categoryIndicesClubbed.toArray(new Long[categoryIndicesClubbed.size()]);
    }

    /**
     * Method to get the role category id that holds the connection type roles
     */

    public static HashMap<String, Long> getConnectionTypeRoleCategoryIds() throws Exception {
        // Resolves each connection-type category name to its tree id and adds the ids to
        // connectionTypeCategoryIds as a side effect, which isConnectionTypeRoleAsDefault and
        // isCategoryConnType read.
        HashMap<String, Long> connectionRoleCategoryIds = new HashMap<>();
        String[] connectionTypeRoles = AMPPMPIntegUtil.getConnectionTypeRoleCategoryName();

        for (String connectionType : connectionTypeRoles) {
            long categoryId = RoleUtil.getCategoryId(connectionType);
            connectionRoleCategoryIds.put(connectionType, categoryId);
        }
        for (long categoryRoleId : connectionRoleCategoryIds.values()) {
            connectionTypeCategoryIds.add(categoryRoleId);
        }

        return connectionRoleCategoryIds;
    }

    /**
     * Method to determine if the role is connection type roles
     *
     * @param roleId
     * @return boolean
     */
    public static boolean isConnectionTypeRoleAsDefault(long roleId) throws Exception {
        // Loads the connection ids if none are cached yet; a load failure is only logged, and the
        // query then runs with whatever ids the set already holds.
        boolean isConnectionUserType = false;
        if (connectionRoleCategoryIds == null || connectionRoleCategoryIds.size() == 0) {
            try {
                connectionRoleCategoryIds = getConnectionTypeRoleCategoryIds();
            } catch (Exception e) {
                LOG.log(Level.INFO, "Returning empty string as connecton Role catergoryIds : ", e.getMessage());
            }
        }

        Criteria criteria = new Criteria(Column.getColumn("Ptrx_RoleCategoryMapping", "ROLEID"), Long.valueOf(roleId), 0);
        // The role counts as connection type if any of its mapping rows points at one of the
        // cached connection category ids.
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_RoleCategoryMapping", "CATEGORYID"), connectionTypeCategoryIds.toArray(), 8));
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_RoleCategoryMapping", criteria);
        if (dataObject != null && dataObject.containsTable("Ptrx_RoleCategoryMapping")) {
            long rowCount = dataObject.size("Ptrx_RoleCategoryMapping");
            if (rowCount > 0) {
                isConnectionUserType = true;
            }
        }
        return isConnectionUserType;
    }

    /**
     * Method to determine if the role category ids are connection type roles
     *
     * @param categoryIndices
     * @return boolean
     */
    public static boolean isCategoryConnType(ArrayList<Long> categoryIndices) {
        try {
            // True if any cached connection category id is in the list; with an empty set, or on
            // any exception, it returns false.
            return connectionTypeCategoryIds.stream().anyMatch(categoryId -> categoryIndices.contains(categoryId));
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Exception occured when finding conn type id from categoryIndices in isCategoryConnType");
            return false;
        }
    }

}
