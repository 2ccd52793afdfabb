/*
 * Reads and rewrites the resource group hierarchy in Ptrx_ResourceGroup, which holds an owner tree
 * (PARENT_ID, NO_OF_PARENTS) and a global tree (GLOBAL_PARENT_ID, NO_OF_GLOBAL_PARENTS), with the
 * GLOBALTREE setting choosing which one several helpers use. Listing methods flatten a tree into
 * '__P_M_P__'-joined strings through one self-join per nesting level. Editors change parent links,
 * gather the subtree with getSubGroupIds and recompute each stored count by walking links upward.
 * Global tree versions live in Ptrx_GlobalTreeHistory for preview and revert. Other methods
 * resolve the groups and accounts a user owns or reaches through shares, and push a parent's
 * shares down a dragged subtree.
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
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.Iterator;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.Row;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.persistence.Persistence;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.DataAccessException;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.resourcegroup.entity.ResourceGroupTree;
import java.util.LinkedHashSet;

// Methods that build and walk the nested group hierarchy for a user: collecting managed
// groups, computing group levels, and resolving parent relationships in the local and
// global group trees.

/**
 * <p>Use this utility class to perform frequently used global tree operations</p>
 *
 */


/**
 * Helpers for reading, sharing and traversing nested resource groups and their access permissions.
 */


public class NestedGroupUtils {

	/**
	 * Failures caught in this class are either logged here at FINEST with the exception attached,
	 * or printed with printStackTrace; the tree-listing methods and the group-id collectors use
	 * printStackTrace.
	 */
	private static Logger log = Logger.getLogger(NestedGroupUtils.class.getName());

   /**
    * Threshold in milliseconds: when getAllResourcesForUser takes longer than this, its timing
    * line is logged at INFO instead of FINEST.
    */
   private static long totalLoadedTime = 10000;
    
    static {
        NestedGroupUtils.log = Logger.getLogger(NestedGroupUtils.class.getName());
        NestedGroupUtils.totalLoadedTime = 10000L;
    }
    
    // Builds the group tree entries as "name__P_M_P__owner__P_M_P__groupId__P_M_P__level",
    // preceded by one root node entry per group owner.
    public static ArrayList getNestedGroups(final Long userId) throws Exception {
        // For a super admin the owned and shared lists built next are replaced further down by
        // every group id ResourceUtils returns for the user, so those two lookups only shape the
        // result for other users.
        final boolean isAdmin = ResourceUtils.isSuperAdmin(userId);
        // Shared ids are appended to the owned list in place, so a group that is both owned and
        // shared appears twice; the list is only used for contains lookups here and in
        // getGroupLevel, so the duplicate does not change the output.
        ArrayList uniqueGroup = PersistenceHandler.getGroupId(userId);
        final ArrayList shareGroup = PMPUtils.getSharedGroupID(userId);
        for (int i = 0; i < shareGroup.size(); ++i) {
            uniqueGroup.add(shareGroup.get(i));
        }
        if (isAdmin) {
            uniqueGroup = ResourceUtils.getAllGroupIds(userId);
        }
        // One entry per tree owner: the caller first, then each distinct owner of a visible group
        // in the order the groups were listed. Each entry yields one root string and one pass of
        // the query loop below. Example: user 5 seeing groups owned by 5, 7 and 7 gives [5, 7].
        final ArrayList useridList = new ArrayList();
        useridList.add(userId);
        for (int i = 0; i < uniqueGroup.size(); ++i) {
            // getGroupOwnerID returns a primitive that is boxed to Long for contains and add, so
            // it compares with the boxed userId already in the list through Long.equals.
            final long groupOwnerId = PMPUtils.getGroupOwnerID((Long) uniqueGroup.get(i));
            if (!useridList.contains(groupOwnerId)) {
                useridList.add(groupOwnerId);
            }
        }
        // Without the ResourceGroup_Add feature role the caller gets no root node of their own.
        // Because userId is a Long this calls remove(Object) and drops the matching element, not
        // an element at an index.
        if (!PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup_Add").roleName)) {
            useridList.remove(userId);
        }
        String group_Name = "";
        try {
            long level = 0L;
            SelectQuery s = null;
            try (final SelectQueryUtil sq = new SelectQueryUtil()) {
                final ArrayList nestedGrouper = new ArrayList();
                // k is decremented once per owner, giving the first owner -1, the second -2 and so
                // on. getGroupLevel returns it when a group has no visible ancestor, so top-level
                // entries of different owners carry different negative values tied to the owner's
                // position in useridList.
                int k = 0;
                for (int i = 0; i < useridList.size(); ++i) {
                    --k;
                    // Root entries use the same four-field layout as group entries, with
                    // '__P_M_P__' between fields: a marker, the owner id, then the literal words
                    // root and node. Every entry can therefore be split the same way, and roots
                    // are told apart by the first field.
                    nestedGrouper.add("USER_ROOT_NODE__P_M_P__" + useridList.get(i) + "__P_M_P__" + "root" + "__P_M_P__" + "node");
                    // MAX(NO_OF_PARENTS) over this owner's groups, typed as BIGINT (the
                    // java.sql.Types value -5) and aliased LEVEL so getLong can read it by that
                    // name.
                    s = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                    final Column col = Column.getColumn("Ptrx_ResourceGroup", "NO_OF_PARENTS").maximum();
                    col.setType(-5);
                    col.setColumnAlias("LEVEL");
                    s.addSelectColumn(col);
                    s.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), useridList.get(i), 0));
                    try (final DataSet ds = sq.execute(s)) {
                        while (ds.next()) {
                            // The join chain covers the deepest stored parent count plus one,
                            // because a group with N ancestors sits on a path of N+1 groups.
                            // Example: a maximum of 2 gives level 3, three generations. When every
                            // group is top-level the maximum is 0 and this assignment does not
                            // run.
                            if (ds.getLong("LEVEL") != 0L) {
                                level = 1L + ds.getLong("LEVEL");
                            }
                        }
                    }
                    if (level != 0L) {
                        // One self-join per nesting level, starting from the top-level groups.
                        final SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                        subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
                        subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
                        subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID", "PARENT_ID"));
                        subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "NO_OF_PARENTS", "LEVEL"));
                        subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPDESC", "GDESC"));
                        subQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USER_ID"));
                        subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "ANAME"));
                        subQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGIN_ID"));
                        final Criteria join_criteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0);
                        subQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("AaaLogin", "AaaLogin"), join_criteria, 2));
                        subQuery.setCriteria(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), useridList.get(i), 0));
                        final List<Column> derivedTableColumns = new ArrayList<>();
                        final List<Join> derivedTableJoin = new ArrayList<>();
                        final String derivedTableAlias = "t1";
                        final DerivedTable derivedTable = new DerivedTable(derivedTableAlias, subQuery);
                        // Each pass selects the name and id of generation t as lev<t> and levID<t>
                        // and joins alias t+1 of the group table to generation t through
                        // PARENT_ID. For level 3 this joins t2, t3 and t4 and selects lev1 to lev3
                        // with their ids; t4 is joined but none of its columns are selected.
                        for (int t = 1; t <= level; ++t) {
                            derivedTableColumns.add(Column.getColumn("t" + t, "GROUPNAME", "lev" + t));
                            derivedTableColumns.add(Column.getColumn("t" + t, "GROUPID", "levID" + t));
                            final Criteria joinCriteria = new Criteria(Column.getColumn("t" + (t + 1), "PARENT_ID"), Column.getColumn("t" + t, "GROUPID"), 0);
                            derivedTableJoin.add(new Join(derivedTable, new Table("Ptrx_ResourceGroup", "t" + (t + 1)), joinCriteria, 1));
                        }
                        s = new SelectQueryImpl(derivedTable);
                        s.addSelectColumns(derivedTableColumns);
                        for (final Join depJoin : derivedTableJoin) {
                            s.addJoin(depJoin);
                        }
                        // Only chains whose first generation has PARENT_ID 0 are kept, so every
                        // row is one path that starts at a top-level group; the row loop skips any
                        // generation whose id reads as 0.
                        s.setCriteria(new Criteria(Column.getColumn(derivedTableAlias, "PARENT_ID"), 0, 0));
                        s.addSortColumn(new SortColumn(derivedTableAlias, "lev1", true));
                    }
                    else {
                        // With no nesting for this owner a plain list of the owner's groups is
                        // used; its GNAME and GID aliases are what the level-0 branch of the row
                        // loop reads.
                        s = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                        s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GNAME"));
                        s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GID"));
                        s.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), useridList.get(i), 0));
                    }
                    try (final DataSet ds = sq.execute(s)) {
                        while (ds.next()) {
                            if (level == 0L) {
                                if (ds.getLong("GID") == 0L) {
                                    continue;
                                }
                                group_Name = ds.getString("GNAME");
                                final long groupid = ds.getLong("GID");
                                // The fourth field is not a depth: getGroupLevel returns the id of
                                // the nearest ancestor that is in uniqueGroup, or k when there is
                                // none. Example: for 40 under 30 under 20, with only 20 visible,
                                // group 40 gets 20.
                                final long groupLevel = getGroupLevel(groupid, uniqueGroup, k);
                                // A group is listed only when it is non-zero, visible to the
                                // caller, and the exact same four-field string is not present yet,
                                // so the duplicate check covers the whole entry rather than the id
                                // alone.
                                if (groupid == 0L || !uniqueGroup.contains(groupid) || nestedGrouper.contains(group_Name + "__P_M_P__" + useridList.get(i) + "__P_M_P__" + groupid + "__P_M_P__" + groupLevel)) {
                                    continue;
                                }
                                nestedGrouper.add(group_Name + "__P_M_P__" + useridList.get(i) + "__P_M_P__" + groupid + "__P_M_P__" + groupLevel);
                            }
                            else {
                                // A path row repeats its upper generations for every branch
                                // beneath them, so the same group returns on many rows; for paths
                                // A>B and A>C, A is read twice and the contains check keeps one
                                // entry. Within a row generations are read top-down, so a visible
                                // parent is added no later than its child.
                                for (int j = 1; j <= level; ++j) {
                                    if (ds.getLong("levID" + j) != 0L) {
                                        group_Name = ds.getString("lev" + j);
                                        final long groupid2 = ds.getLong("levID" + j);
                                        final long groupLevel = getGroupLevel(groupid2, uniqueGroup, k);
                                        if (groupid2 != 0L && uniqueGroup.contains(groupid2) && !nestedGrouper.contains(group_Name + "__P_M_P__" + useridList.get(i) + "__P_M_P__" + groupid2 + "__P_M_P__" + groupLevel)) {
                                            nestedGrouper.add(group_Name + "__P_M_P__" + useridList.get(i) + "__P_M_P__" + groupid2 + "__P_M_P__" + groupLevel);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Entries are grouped owner by owner: each owner's root string followed by that
                // owner's visible groups.
                return nestedGrouper;
            }
            catch (final Exception exe) {
                exe.printStackTrace();
                return null;
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Lists the global tree with default groups left out of the nested query.
     */
    public static ArrayList getGlobalNestedGroups() throws Exception {
        return getGlobalNestedGroups(false);
    }
    
    /**
     * Global-tree version of getNestedGroups: links come from GLOBAL_PARENT_ID and
     * NO_OF_GLOBAL_PARENTS, the owner field of each entry is the group's real owner, and there is
     * no per-user loop. With isDefaultGroup true only groups named 'Default Group' whose owner is
     * a resource owner are listed, flat, under a single root for owner -2.
     */
    public static ArrayList getGlobalNestedGroups(final boolean isDefaultGroup) throws Exception {
        String group_Name = "";
        // Root node id of the current organization; that group and group -1 get 0 as their
        // fallback ancestor instead of the org id.
        final long orgId = MSPUtil.getRootNodeIdForOrg();
        Criteria criteria = null;
        // Allowed set for getGlobalGroupLevel; getAllGroupIds returns null when its own query
        // fails.
        final ArrayList uniqueGroup = getAllGroupIds();
        ArrayList globalGroups = new ArrayList();
        try {
            long level = 0L;
            SelectQuery s = null;
            try (final SelectQueryUtil sq = new SelectQueryUtil()) {
                final ArrayList nestedGrouper = new ArrayList();
                if (isDefaultGroup) {
                    // Default mode has a single root written with owner -2; the resource owners
                    // collected next decide which default groups pass.
                    nestedGrouper.add("USER_ROOT_NODE__P_M_P__" + -2 + "__P_M_P__" + "root" + "__P_M_P__" + "node");
                    globalGroups = new ArrayList(PMPUser.getResourceOwners());
                    // This owner filter is applied only in the flat default-group query built
                    // further down.
                    criteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), globalGroups.toArray(new Long[0]), 8);
                }
                s = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                // MAX(NO_OF_GLOBAL_PARENTS) over rows with the USERID criterion against -2, typed
                // BIGINT and aliased LEVEL; it sizes the join chain exactly as in getNestedGroups.
                final Column col = Column.getColumn("Ptrx_ResourceGroup", "NO_OF_GLOBAL_PARENTS").maximum();
                col.setType(-5);
                col.setColumnAlias("LEVEL");
                s.addSelectColumn(col);
                s.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), -2, 1));
                try (final DataSet ds = sq.execute(s)) {
                    while (ds.next()) {
                        if (ds.getLong("LEVEL") != 0L) {
                            level = 1L + ds.getLong("LEVEL");
                        }
                    }
                }
                if (level != 0L) {
                    final SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                    subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
                    subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
                    subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
                    subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID", "GLOBAL_PARENT_ID"));
                    subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "NO_OF_GLOBAL_PARENTS", "LEVEL"));
                    subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPDESC", "GDESC"));
                    subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), -2, 1));
                    final List<Column> derivedTableColumns = new ArrayList<>();
                    final List<Join> derivedTableJoin = new ArrayList<>();
                    final String derivedTableAlias = "t1";
                    final DerivedTable derivedTable = new DerivedTable(derivedTableAlias, subQuery);
                    for (int i = 1; i <= level; ++i) {
                        derivedTableColumns.add(new Column("t" + i, "GROUPNAME", "lev" + i));
                        derivedTableColumns.add(new Column("t" + i, "GROUPID", "levID" + i));
                        // Each generation is linked through GLOBAL_PARENT_ID, and both sides of
                        // every join repeat the USERID criterion against -2, so that filter
                        // applies at every depth and not only to the first generation.
                        final Criteria joinCriteria = new Criteria(Column.getColumn("t" + (i + 1), "GLOBAL_PARENT_ID"), Column.getColumn("t" + i, "GROUPID"), 0).and(new Criteria(Column.getColumn("t" + (i + 1), "USERID"), -2, 1)).and(new Criteria(Column.getColumn("t" + i, "USERID"), -2, 1));
                        derivedTableJoin.add(new Join(derivedTable, new Table("Ptrx_ResourceGroup", "t" + (i + 1)), joinCriteria, 1));
                    }
                    s = new SelectQueryImpl(derivedTable);
                    s.addSelectColumns(derivedTableColumns);
                    for (final Join depJoin : derivedTableJoin) {
                        s.addJoin(depJoin);
                    }
                    // The two branches differ only in the comparator used on GROUPNAME against
                    // 'Default Group'; both start paths at groups whose GLOBAL_PARENT_ID is 0.
                    if (isDefaultGroup) {
                        s.setCriteria(new Criteria(Column.getColumn(derivedTableAlias, "GROUPNAME"), "Default Group", 0).and(new Criteria(Column.getColumn(derivedTableAlias, "GLOBAL_PARENT_ID"), 0, 0)));
                    }
                    else {
                        s.setCriteria(new Criteria(Column.getColumn(derivedTableAlias, "GROUPNAME"), "Default Group", 1).and(new Criteria(Column.getColumn(derivedTableAlias, "GLOBAL_PARENT_ID"), 0, 0)));
                    }
                    s.addSortColumn(new SortColumn(derivedTableAlias, "lev1", true));
                }
                else if (!isDefaultGroup) {
                    s = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                    s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GNAME"));
                    s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GID"));
                    s.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), -2, 1)));
                }
                if (isDefaultGroup) {
                    // Default groups are listed flat, restricted to the resource owners.
                    level = 0L;
                    s = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                    s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GNAME"));
                    s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GID"));
                    // The closing .and(criteria) adds the resource-owner filter prepared at the
                    // start of this mode.
                    s.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), -2, 1)).and(criteria));
                }
                try (final DataSet ds = sq.execute(s)) {
                    // orgmapp is the fallback getGlobalGroupLevel returns when no allowed global
                    // ancestor exists; it is recomputed for each group before use.
                    long orgmapp = orgId;
                    if (isDefaultGroup) {
                        orgmapp = -2L;
                    }
                    while (ds.next()) {
                        if (level == 0L) {
                            if (ds.getLong("GID") == 0L) {
                                continue;
                            }
                            group_Name = ds.getString("GNAME");
                            final long groupid = ds.getLong("GID");
                            // Group -1 and the org root get 0; otherwise the fallback is -2 in
                            // default mode and the org root id outside it. Example with org root
                            // 5000: group 5000 gets 0, while group 5012 with no allowed ancestor
                            // gets 5000.
                            if (groupid == -1L || (orgId != 0L && groupid == orgId)) {
                                orgmapp = 0L;
                            }
                            else if (isDefaultGroup) {
                                orgmapp = -2L;
                            }
                            else {
                                orgmapp = orgId;
                            }
                            final long groupOwnerId = PMPUtils.getGroupOwnerID(groupid);
                            boolean permitDef = true;
                            // In default mode a group is dropped unless its owner is one of the
                            // resource owners; outside that mode every group passes this test.
                            if (isDefaultGroup) {
                                permitDef = globalGroups.contains(groupOwnerId);
                            }
                            final long groupLevel = getGlobalGroupLevel(groupid, uniqueGroup, orgmapp);
                            // The owner field is the group's real owner from getGroupOwnerID, so
                            // groups of many owners share one list; duplicates are rejected by
                            // comparing the whole entry string.
                            if (!permitDef || nestedGrouper.contains(group_Name + "__P_M_P__" + groupOwnerId + "__P_M_P__" + groupid + "__P_M_P__" + groupLevel)) {
                                continue;
                            }
                            nestedGrouper.add(group_Name + "__P_M_P__" + groupOwnerId + "__P_M_P__" + groupid + "__P_M_P__" + groupLevel);
                        }
                        else {
                            // Inside this inner loop continue skips only the current generation;
                            // the later generations of the same path row are still examined.
                            for (int j = 1; j <= level; ++j) {
                                if (ds.getLong("levID" + j) != 0L) {
                                    group_Name = ds.getString("lev" + j);
                                    final long groupid2 = ds.getLong("levID" + j);
                                    if (groupid2 == -1L || (orgId != 0L && groupid2 == orgId)) {
                                        orgmapp = 0L;
                                    }
                                    else if (isDefaultGroup) {
                                        orgmapp = -2L;
                                    }
                                    else {
                                        orgmapp = orgId;
                                    }
                                    final long groupOwnerId2 = PMPUtils.getGroupOwnerID(groupid2);
                                    boolean permitDef2 = true;
                                    if (isDefaultGroup) {
                                        permitDef2 = globalGroups.contains(groupOwnerId2);
                                    }
                                    final long groupLevel2 = getGlobalGroupLevel(groupid2, uniqueGroup, orgmapp);
                                    if (!permitDef2 || nestedGrouper.contains(group_Name + "__P_M_P__" + groupOwnerId2 + "__P_M_P__" + groupid2 + "__P_M_P__" + groupLevel2)) {
                                        continue;
                                    }
                                    nestedGrouper.add(group_Name + "__P_M_P__" + groupOwnerId2 + "__P_M_P__" + groupid2 + "__P_M_P__" + groupLevel2);
                                }
                            }
                        }
                    }
                }
                // Same contract as getNestedGroups: the built list, or null after a printed stack
                // trace.
                return nestedGrouper;
            }
            catch (final Exception exe) {
                exe.printStackTrace();
                return null;
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    
   /**
    * Managed version of getNestedGroups: the visible set comes from ResourceUtils.getGroupIds
    * alone, nested paths are sorted by every generation rather than the first only, and flat lists
    * are sorted by group name. Entries keep the same four-field layout.
    */
   public static ArrayList getManagedNestedGroups(Long userId) throws Exception
   {

      boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
      ArrayList groupIds = ResourceUtils.getGroupIds(userId);

      if(isSuperAdmin)
      {
          groupIds = ResourceUtils.getAllGroupIds(userId);
      }

      ArrayList groupOwners = new ArrayList();
      groupOwners.add(userId);
      for(int i=0;i<groupIds.size();i++)
      {
           long ownerId = PMPUtils.getGroupOwnerID((Long)groupIds.get(i));
           if(!groupOwners.contains(ownerId))
           {
               groupOwners.add(ownerId);

           }
      }
      if(!PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("ResourceGroup_Add").roleName))
      {
          groupOwners.remove(userId);
      }

      String groupName = "";
      try{ 
      long level = 0;
      SelectQuery sQuery = null;
      try(final SelectQueryUtil sqUtil = new SelectQueryUtil()) {
         ArrayList nestedGroupList = new ArrayList();
        // s plays the role of k in getNestedGroups: -1 for the first owner, -2 for the next,
        // returned by getGroupLevel for a group with no visible ancestor.
        int s = 0;
        for(int u=0;u<groupOwners.size();u++)
        {
           s=s-1;
           nestedGroupList.add("USER_ROOT_NODE__P_M_P__"+groupOwners.get(u)+"__P_M_P__root__P_M_P__node");
           sQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup")); //Maximum no of parents ft Query
           // Sizes this owner's join chain from MAX(NO_OF_PARENTS), as in getNestedGroups.
           Column count = Column.getColumn("Ptrx_ResourceGroup","NO_OF_PARENTS").maximum();
           count.setType(java.sql.Types.BIGINT);
           count.setColumnAlias("LEVEL");
           sQuery.addSelectColumn(count);
           sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),groupOwners.get(u),0));
           try(final DataSet ds = sqUtil.execute(sQuery)){
            while(ds.next())
            {
                                
                long noOfparents = ds.getLong("LEVEL");
                if(noOfparents!=0)
                {
                    level= 1+ds.getLong("LEVEL");;
             }
            }
           }
           if(level!=0)
              {

                   SelectQuery squery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup")); //Main Query
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID","GROUPID"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME","GROUPNAME"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","PARENT_ID","PARENT_ID"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","NO_OF_PARENTS","LEVEL"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPDESC","GDESC"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","USER_ID","USER_ID"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","NAME","ANAME"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","LOGIN_ID","LOGIN_ID"));
                   Criteria deriveCri = new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),Column.getColumn("AaaLogin","USER_ID"),0);
                   squery.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),new Table("AaaLogin","AaaLogin"),deriveCri,2));
                   squery.setCriteria(new Criteria(Column.getColumn("AaaLogin","USER_ID"),groupOwners.get(u),0));

                   List selectQueryColumns = new ArrayList();
                   List selectQueryJoins = new ArrayList();
                   List selectQuerySortColums = new ArrayList();
                   String s1 ="t1";
                   DerivedTable innnerjtable = new DerivedTable(s1,squery);
        
                   // Next to the columns and joins, a sort on each lev<i> alias is collected, so
                   // rows come back ordered by top-level name, then second-level name and so on,
                   // keeping sibling paths together.
                   for(int i=1;i<=level;i++)
                   {
                       selectQueryColumns.add(Column.getColumn("t"+i,"GROUPNAME","lev"+i));
                       selectQueryColumns.add(Column.getColumn("t"+i,"GROUPID","levID"+i));
                       Criteria innerCriteria = new Criteria(Column.getColumn("t"+(i+1),"PARENT_ID"), Column.getColumn("t"+i,"GROUPID"), 0);
                       selectQueryJoins.add(new Join(innnerjtable, new Table("Ptrx_ResourceGroup","t"+(i+1)), innerCriteria, 1));
                       selectQuerySortColums.add(new SortColumn(s1, "lev"+i, true));
                   }
                   sQuery = new SelectQueryImpl(innnerjtable);
                   sQuery.addSelectColumns(selectQueryColumns);

                   for(Iterator it = selectQueryJoins.iterator();it.hasNext();)
                   {
                      sQuery.addJoin((Join)it.next());
                   }
                   // Only paths whose first generation is a top-level group, with PARENT_ID 0, are
                   // returned.
                   sQuery.setCriteria(new Criteria(Column.getColumn(s1, "PARENT_ID"), 0,0));
                   sQuery.addSortColumns(selectQuerySortColums);
              }
           else{
                  sQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
                  sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME","GNAME"));
                  sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID","GID"));
                  sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),groupOwners.get(u),0));
                  sQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME"), true));
              }
           try(final DataSet ds1 = sqUtil.execute(sQuery)){
            while(ds1.next())
            {
                if(level==0)
                {
                   if(ds1.getLong("GID")!=0)
                   {
                    groupName = ds1.getString("GNAME");
                    // parent_id holds the row's own group id, which is both the id looked up and
                    // the id stored in the entry.
                    long parent_id = ds1.getLong("GID");
                    long gplevel = getGroupLevel(parent_id,groupIds,s);
                       // Same acceptance rule as getNestedGroups: a non-zero id, present in
                       // groupIds, and the whole entry not listed yet.
                       if((parent_id!=0) && groupIds.contains(parent_id) && !nestedGroupList.contains(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel))
                       {
                          nestedGroupList.add(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel);
                       }
                   }
                }
               else
               {
                for(int i=1;i<=level;i++)
                {
                        // Each non-zero generation of a path row is a candidate entry; repeats
                        // from shared path prefixes are dropped by the contains check.
                        if(ds1.getLong("levID"+i)!=0)
                        {
                    groupName = ds1.getString("lev"+i);
                    long parent_id = ds1.getLong("levID"+i);
                    long gplevel1 = getGroupLevel(parent_id,groupIds,s);
                    if((parent_id!=0) && groupIds.contains(parent_id) && !nestedGroupList.contains(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel1))
                    {
                       nestedGroupList.add(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel1);
                    }
                        }
                 }
               }
            }
           }
        }

       return nestedGroupList;
}        
  catch(Exception e){
          // Returns null after printing the stack trace when the query work fails.
          e.printStackTrace();
          return null;
          }

 }           
      catch(Exception e){ e.printStackTrace();
      return null;
      }
   }

   
   /**
    * Global-tree version of getManagedNestedGroups for a user given by login name: generations are
    * linked through GLOBAL_PARENT_ID and sized by NO_OF_GLOBAL_PARENTS, while the first generation
    * is still limited to groups whose USERID is the owner of the current pass.
    */
   public static ArrayList getManagedGlobalGroups(String userName) throws Exception
   {
       // The user id is resolved from the login name before the admin and role checks use it.
       Long userId = PersistenceHandler.getUserId(userName);
      boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
      ArrayList groupIds = ResourceUtils.getGroupIds(userId);

      if(isSuperAdmin)
      {
          groupIds = ResourceUtils.getAllGroupIds(userId);
      }

      ArrayList groupOwners = new ArrayList();
      groupOwners.add(userId);
      for(int i=0;i<groupIds.size();i++)
      {
           long ownerId = PMPUtils.getGroupOwnerID((Long)groupIds.get(i));
           if(!groupOwners.contains(ownerId))
           {
               groupOwners.add(ownerId);

           }
      }
      if(!PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("ResourceGroup_Add").roleName))
      {
          groupOwners.remove(userId);
      }
      String groupName = "";
      try{
      long level = 0;
      SelectQuery sQuery = null;
      try(final SelectQueryUtil sqUtil = new SelectQueryUtil()) {
         ArrayList nestedGroupList = new ArrayList();
        // Per-owner negative fallback, widened to long when passed to getGlobalGroupLevel for
        // groups without an allowed global ancestor.
        int s = 0;
        for(int u=0;u<groupOwners.size();u++)
        {
           s=s-1;
           nestedGroupList.add("USER_ROOT_NODE__P_M_P__"+groupOwners.get(u)+"__P_M_P__root__P_M_P__node");
           sQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup")); //Maximum no of parents ft Query
           Column count = Column.getColumn("Ptrx_ResourceGroup","NO_OF_GLOBAL_PARENTS").maximum();
           count.setType(java.sql.Types.BIGINT);
           count.setColumnAlias("LEVEL");
           sQuery.addSelectColumn(count);
           sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),groupOwners.get(u),0));
           try(final DataSet ds = sqUtil.execute(sQuery,true)){
            while(ds.next())
            {
                                
                long noOfparents = ds.getLong("LEVEL");
                if(noOfparents!=0)
                {
                    level= 1+ds.getLong("LEVEL");;
             }
            }
           }
           if(level!=0)
              {

                   SelectQuery squery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup")); //Main Query
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID","GROUPID"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME","GROUPNAME"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GLOBAL_PARENT_ID","GLOBAL_PARENT_ID"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","NO_OF_GLOBAL_PARENTS","LEVEL"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPDESC","GDESC"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","USER_ID","USER_ID"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","NAME","ANAME"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","LOGIN_ID","LOGIN_ID"));
                   Criteria deriveCri = new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),Column.getColumn("AaaLogin","USER_ID"),0);
                   squery.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),new Table("AaaLogin","AaaLogin"),deriveCri,2));
                   squery.setCriteria(new Criteria(Column.getColumn("AaaLogin","USER_ID"),groupOwners.get(u),0));

                   List selectQueryColumns = new ArrayList();
                   List selectQueryJoins = new ArrayList();
                   String s1 ="t1";
                   DerivedTable innnerjtable = new DerivedTable(s1,squery);
                   for(int i=1;i<=level;i++)
                   {
                       selectQueryColumns.add(Column.getColumn("t"+i,"GROUPNAME","lev"+i));
                       selectQueryColumns.add(Column.getColumn("t"+i,"GROUPID","levID"+i));
                       // Children are matched through GLOBAL_PARENT_ID; generations t2 and deeper
                       // carry no owner filter, only t1 is limited to the owner through the inner
                       // query.
                       Criteria innerCriteria = new Criteria(Column.getColumn("t"+(i+1),"GLOBAL_PARENT_ID"), Column.getColumn("t"+i,"GROUPID"), 0);
                       selectQueryJoins.add(new Join(innnerjtable, new Table("Ptrx_ResourceGroup","t"+(i+1)), innerCriteria, 1));
                   }
                   sQuery = new SelectQueryImpl(innnerjtable);
                   sQuery.addSelectColumns(selectQueryColumns);

                   for(Iterator it = selectQueryJoins.iterator();it.hasNext();)
                   {
                      sQuery.addJoin((Join)it.next());
                   }
                   // Paths start at groups whose GLOBAL_PARENT_ID is 0.
                   sQuery.setCriteria(new Criteria(Column.getColumn(s1, "GLOBAL_PARENT_ID"), 0,0));
                   sQuery.addSortColumn(new SortColumn(s1, "lev1", true));
              }
           else{
                  sQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
                  sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME","GNAME"));
                  sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID","GID"));
                  sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),groupOwners.get(u),0));
                  sQuery.addSortColumn(new SortColumn("Ptrx_ResourceGroup","GROUPNAME", true));
              }
           try(final DataSet ds1 = sqUtil.execute(sQuery,true)){
            while(ds1.next())
            {
                if(level==0)
                {
                   if(ds1.getLong("GID")!=0)
                   {
                    groupName = ds1.getString("GNAME");
                    long parent_id = ds1.getLong("GID");
                    // getGlobalGroupLevel walks GLOBAL_PARENT_ID and returns the nearest ancestor
                    // id present in groupIds, or s when no such ancestor is found.
                    long gplevel = getGlobalGroupLevel(parent_id,groupIds,s);
                       if((parent_id!=0) && groupIds.contains(parent_id) && !nestedGroupList.contains(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel))
                       {
                          nestedGroupList.add(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel);
                       }
                   }
                }
               else
               {
                for(int i=1;i<=level;i++)
                {
                        if(ds1.getLong("levID"+i)!=0)
                        {
                    groupName = ds1.getString("lev"+i);
                    long parent_id = ds1.getLong("levID"+i);
                    long gplevel1 = getGlobalGroupLevel(parent_id,groupIds,s);
                    if((parent_id!=0) && groupIds.contains(parent_id) && !nestedGroupList.contains(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel1))
                    {
                       nestedGroupList.add(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel1);
                    }
                        }
                 }
               }
            }
           }
        }

       // Entries keep the same layout as the other listing methods.
       return nestedGroupList;
}        
  catch(Exception e){
          e.printStackTrace();
          return null;
          }

 }           
      catch(Exception e){ e.printStackTrace();
      return null;
      }
   }

    /**
     * Counts the links from parent up to the top, parent itself included, through the column
     * GLOBALTREE selects. Example: for 30 under 20 under 0, passing 30 reads 20 (count 1), then 0
     * (count 2), and returns 2, the ancestor count of a child of 30. Passing 0 returns 0 without a
     * query. The loop stops only at 0, so the links must not form a cycle.
     */
    public static long getParentLevel(long parent) throws Exception
    {
        boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");

        long level = 0;
      while(parent!=0)
      {
         Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
         Criteria crit = new Criteria(column, parent, 0);
         // Rows are fetched with getObjectsSkipMSPCriteria, whereas getParentId uses getObjects.
         DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup",crit);
         if(isGlobalTree)
             parent = (Long)dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null);
         else
             parent = (Long)dataObj.getValue("Ptrx_ResourceGroup","PARENT_ID",(Criteria)null);

         level+=1;
      }
      return level;
    }
   
   /**
    * Returns an id, not a depth: walks up PARENT_ID from groupId and returns the first ancestor
    * found in allowedGroupIds, or q when the walk reaches 0 or a row is missing; groupId itself is
    * never tested. Example: 40 under 30 under 20 with allowed [20] returns 20 for 40. Matching
    * uses contains with a boxed Long, so the list must hold Long values.
    */
   public static long getGroupLevel(long groupId, ArrayList allowedGroupIds, int q) throws Exception
   {
      PersistenceHandler.getUserId(PasstrixliteUtil.getLoginName());
      while(groupId!=0)
      {
         Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
         Criteria crit = new Criteria(column, groupId, 0);
         DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup",crit);
         // A missing group row ends the walk and q is returned.
         if(dataObj.containsTable("Ptrx_ResourceGroup")){
         groupId = (Long)dataObj.getValue("Ptrx_ResourceGroup","PARENT_ID",(Criteria)null);
         if(allowedGroupIds.contains(groupId))
         {
           return groupId;
         }
         } else {
            break;
         }
      }
      return q;
   }
   
   /**
    * Same walk over GLOBAL_PARENT_ID, fetched with getObjectsSkipMSPCriteria. A null
    * GLOBAL_PARENT_ID is treated as 0, which ends the walk unless 0 itself is in allowedGroupIds;
    * q is returned when no allowed ancestor is found.
    */
   public static long getGlobalGroupLevel(long groupId, ArrayList allowedGroupIds, long q) throws Exception
   {
      while(groupId!=0)
      {
         Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
         Criteria crit = new Criteria(column, groupId, 0);
         DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup",crit);
         if(dataObj.containsTable("Ptrx_ResourceGroup")){
             if(dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null)!=null){
         groupId = (Long)dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null);
             } else {
                groupId = 0;
             }
         if(allowedGroupIds.contains(groupId))
         {
           return groupId;
         }
         }
      }
      return new Long(q);
   }
   
   /**
    * Direct parent of groupId in the tree GLOBALTREE selects. 0 is returned as is without a query,
    * so callers can pass a top-level parent straight back in.
    */
   public static long getParentId(long groupId) throws Exception
   {
      if(groupId == 0){
          return groupId;
      }
      boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");

      Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
      Criteria crit = new Criteria(column, groupId, 0);
      DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup",crit);
      if(isGlobalTree)
         return (Long)dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null);
      else
          return (Long)dataObj.getValue("Ptrx_ResourceGroup","PARENT_ID",(Criteria)null);
   }

   /**
    * Counts how many ancestors of parentId, the group itself despite the name, are in
    * allowedGroupIds. A parent that is not allowed is not counted and the walk continues from that
    * parent's own parent. Example: 50 under 40 under 30 under 0 with allowed [40]: 40 counts and
    * becomes current, its parent 30 is not allowed so the walk jumps to 30's parent 0, giving 1.
    */
   public static long getNestedLevel(long parentId, ArrayList allowedGroupIds) throws Exception
   {
      int count = 0;
      // The logged-in user decides how allowedGroupIds is matched: for super admins with Long
      // values, for everyone else with String.valueOf of the id, so callers must build the list in
      // the matching type.
      Long userId = PersistenceHandler.getUserId(PasstrixliteUtil.getLoginName());
      boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
      boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
      while(parentId!=0)
      {
         Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
         Criteria crit = new Criteria(column, parentId, 0);
         DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup",crit);
         if(dataObj.containsTable("Ptrx_ResourceGroup")){
            long pId=0;
            if(isGlobalTree)
                pId = (Long)dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null);
            else
                pId = (Long)dataObj.getValue("Ptrx_ResourceGroup","PARENT_ID",(Criteria)null);
            if(pId!=0){
            if(isSuperAdmin){
                if(allowedGroupIds.contains(pId))
                {
                    parentId = pId;
                    count+=1;
                }
              else
                {
                    parentId = getParentId(pId);
                }
            }
            else{
                if(allowedGroupIds.contains(String.valueOf(pId)))
                {
                    parentId = pId;
                    count+=1;
                }
              else
                {
                    parentId = getParentId(pId);
                }
            }
            }            
            else
            {
                // A zero parent ends the walk.
                parentId = pId;
            }
           
         }
         

      }
      return count;
   }

	/**
	 * Turns the visible depth from getNestedLevel into HTML indentation of five &nbsp; entities
	 * per level; a group with two counted ancestors gets ten. allowedGroupIds follows
	 * getNestedLevel's typing rule.
	 */
	public static String getGroupIndent(long groupId, ArrayList allowedGroupIds) throws Exception{
		String indentString="";

//		Get the group level
		long level = NestedGroupUtils.getNestedLevel(groupId, allowedGroupIds);

		for(int i=0;i<level;i++){
			if(i==(level-1)){
				indentString += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			}else{
				indentString += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			}
		}

		return indentString;
	}

	/**
	 * Breadth-first collection of a group and all its descendants in the tree GLOBALTREE selects.
	 * The list starts with resourceGroupId, then each generation in query order. Example: 10 with
	 * children 11 and 12, and 13 under 11, gives [10, 11, 12, 13]. The loop ends only when a
	 * generation has no children, so the links must not form a cycle.
	 */
	public static ArrayList getSubGroupIds(Long resourceGroupId) throws Exception{
		ArrayList groupCheck = new ArrayList();
		ArrayList groupIds = new ArrayList();
		groupIds.add(resourceGroupId);
		groupCheck.add(resourceGroupId);

		boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
		while(groupCheck != null){

			ArrayList tempGroups = new ArrayList();
			for(int i=0;i<groupCheck.size();i++){
				Column column = new Column("Ptrx_ResourceGroup","PARENT_ID");
				if (isGlobalTree) {
					column = new Column("Ptrx_ResourceGroup","GLOBAL_PARENT_ID");
				}
				// The parent id is passed to the criterion as a String.
				Criteria crit = new Criteria(column,groupCheck.get(i).toString(),0);

				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);

				if(dataObj.containsTable("Ptrx_ResourceGroup")){
					Iterator it = dataObj.getRows("Ptrx_ResourceGroup");
					while(it.hasNext()){
						Row rw = (Row)it.next();
						long groupId =(Long) (rw.get("GROUPID"));
						groupIds.add(groupId);
						tempGroups.add(groupId);
					}
				}
			}

			// An empty generation sets groupCheck to null, the loop's exit condition; otherwise
			// the next round queries the children found in this one.
			if(tempGroups.size() == 0){
				groupCheck = null;
			}else{
				groupCheck = new ArrayList();
				groupCheck.addAll(tempGroups);
			}
		}
		return groupIds;
	}

	/**
	 * Recomputes the stored count of groupId and each descendant from the live links, writing
	 * NO_OF_GLOBAL_PARENTS or NO_OF_PARENTS by GLOBALTREE. Each count comes from walking links
	 * with getParentLevel, not from a parent's stored count, so the order of the updates does not
	 * matter.
	 */
	public static void updateSubGroupLevels(Long groupId) throws Exception{
		ArrayList subgroupIds = NestedGroupUtils.getSubGroupIds(groupId);
		boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");


		for(int i=0; i<subgroupIds.size(); i++){
			// A top-level group gets 0; otherwise the count is the parent's chain length, so a
			// parent that has one ancestor of its own gives 2.
			long level = 0;
			long parent = NestedGroupUtils.getParentId((Long)subgroupIds.get(i));
			if(parent != 0){
				level = NestedGroupUtils.getParentLevel(parent);
			}

			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
			// One update statement per group, matched by its id as a String.
			Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), subgroupIds.get(i).toString(), 0);
			if (isGlobalTree) {
				query.setUpdateColumn("NO_OF_GLOBAL_PARENTS",level); //No I 18N
			}else{
				query.setUpdateColumn("NO_OF_PARENTS",level); //No i18N
			}
			query.setCriteria(cri);
			PersistenceHandler.persistence.update(query);
		}
	}

	/**
	 * Takes groupId out of the owner-tree chain: its direct children get groupId's own parent,
	 * then counts are rewritten for the subtree. Example: 10 under 5 with children 11 and 12
	 * leaves 11 and 12 directly under 5.
	 */
	public static void updateSubGroupParents(Long groupId) throws Exception{
		long parentId = NestedGroupUtils.getParentId(groupId);
		// The subtree is collected before the update, because afterwards the children no longer
		// point at groupId and getSubGroupIds would find only groupId itself.
		ArrayList subgroupIds = NestedGroupUtils.getSubGroupIds(groupId);

		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
		Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","PARENT_ID"), groupId,0);
		query.setUpdateColumn("PARENT_ID",parentId); //No I 18N
		query.setCriteria(cri);
		PersistenceHandler.persistence.update(query);

		// The list overload writes NO_OF_PARENTS for each collected id.
		updateSubGroupLevels(subgroupIds);
	}

	/**
	 * Same recomputation as the Long overload for a prepared id list, always written to
	 * NO_OF_PARENTS; updateGlobalSubGroupLevels is the counterpart for the global column.
	 */
	public static void updateSubGroupLevels(ArrayList subgroupIds) throws Exception{
		for(int i=0; i<subgroupIds.size(); i++){
			long level = 0;
			long parent = NestedGroupUtils.getParentId((Long)subgroupIds.get(i));
			if(parent != 0){
				level = NestedGroupUtils.getParentLevel(parent);
			}

			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
			Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), subgroupIds.get(i).toString(), 0);
			query.setUpdateColumn("NO_OF_PARENTS",level); // No I 18N
			query.setCriteria(cri);
			PersistenceHandler.persistence.update(query);
		}
	}

	/**
	 * Global-tree version of updateSubGroupParents: children linked through GLOBAL_PARENT_ID take
	 * groupId's parent, then NO_OF_GLOBAL_PARENTS is rewritten for the subtree collected
	 * beforehand.
	 */
	public static void updateGlobalSubGroupParents(Long groupId) throws Exception{
		long parentId = NestedGroupUtils.getParentId(groupId);
		ArrayList subgroupIds = NestedGroupUtils.getSubGroupIds(groupId);
		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
		Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GLOBAL_PARENT_ID"), groupId,0);

		query.setUpdateColumn("GLOBAL_PARENT_ID",parentId); //No I 18N

		query.setCriteria(cri);
		PersistenceHandler.persistence.update(query);

		updateGlobalSubGroupLevels(subgroupIds);
	}

	/**
	 * Writes NO_OF_GLOBAL_PARENTS for each id, computed from the live links through getParentId
	 * and getParentLevel.
	 */
	public static void updateGlobalSubGroupLevels(ArrayList subgroupIds) throws Exception{
		for(int i=0; i<subgroupIds.size(); i++){
			long level = 0;
			long parent = NestedGroupUtils.getParentId((Long)subgroupIds.get(i));
			if(parent != 0){
				level = NestedGroupUtils.getParentLevel(parent);
			}

			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
			Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), subgroupIds.get(i).toString(), 0);

			query.setUpdateColumn("NO_OF_GLOBAL_PARENTS",level); //No I 18N

			query.setCriteria(cri);
			PersistenceHandler.persistence.update(query);
		}
	}

	/**
	 * Ids of the groups that match the USERID criterion against -2, in DataObject row order.
	 * Returns null after logging at FINEST when the lookup fails; several callers hand this value
	 * straight back for super admins.
	 */
	public static ArrayList<Long> getAllGroupIds(){
		try{
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), -2L, 1);
			DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
			Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
			ArrayList<Long> al = new ArrayList();
			// groupName holds each group id.
			long groupName;

			Row rw;
			while(it.hasNext()){
				rw = (Row) it.next();
				groupName = (Long) rw.get("GROUPID");
				al.add(groupName);
			}
			return al;
		}catch(Exception e){
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return null;
	}

	/**
	 * Moves a node without writing an audit entry.
	 */
	public static void updateParentNode(long groupId, long parentId) throws Exception{
		NestedGroupUtils.updateParentNode(groupId, parentId, null, null, null, null);
	}

	/**
	 * Re-parents groupId in the tree GLOBALTREE selects, then recomputes the count of groupId and
	 * all its descendants from the new links. Moving a group does not change its own subtree, so
	 * collecting it first gives the same ids. Example: moving 10 under 30, which sits under
	 * top-level 20, gives 10 a count of 2 and its child 11 a count of 3. Only a non-null
	 * treeStructure writes an audit entry.
	 */
	public static void updateParentNode(long groupId, long parentId, String treeStructure, String userName,String ipAddress, String nodes) throws Exception{
		ArrayList subgroupIds = NestedGroupUtils.getSubGroupIds(groupId);

		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
		Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), groupId,0);
		if(PMPUtils.isSettingEnabled("GLOBALTREE")){
			query.setUpdateColumn("GLOBAL_PARENT_ID",parentId); //No I 18N
		}else{
			query.setUpdateColumn("PARENT_ID",parentId); //No I 18N
		}
		query.setCriteria(cri);
		PersistenceHandler.persistence.update(query);

		if(PMPUtils.isSettingEnabled("GLOBALTREE")){
			NestedGroupUtils.updateGlobalSubGroupLevels(subgroupIds);
		}else{
			NestedGroupUtils.updateSubGroupLevels(subgroupIds);
		}

		if(treeStructure != null){
			String groupName = PMPUtils.getGroupName(groupId);
			PersistenceHandler.resourceAudit(groupName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified);
		}
	}

	/**
	 * Appends a global tree snapshot as the next version, one more than getLastVersionId, so 1 for
	 * an empty history. The tree text and node list are stored as byte streams together with the
	 * audit name of the modifying user and the current time.
	 */
	public static void updateGlobalTreeHistory(String treeStructure, String userName, String nodes) throws Exception{
		DataObject dataObj = PersistenceHandler.getNewDO();
		ByteArrayInputStream is = new ByteArrayInputStream(treeStructure.getBytes());
		ByteArrayInputStream nis = new ByteArrayInputStream(nodes.getBytes());

		// An empty tree string gives an empty stream, so nothing is written and no version number
		// is used.
		if (is == null || (is != null && is.available() == 0)) {
			return;
		}
		long versionId = NestedGroupUtils.getLastVersionId()+1;
		Long currentTime=System.currentTimeMillis();
		Row row = new Row("Ptrx_GlobalTreeHistory");
		row.set("VERSION_ID",versionId);
		row.set("TREE_STRUCTURE",is);
		row.set("NODES",nis);
		row.set("MODIFIED_USER",PMPUtils.getUserAuditName(userName));
		row.set("TIMESTAMP",new Timestamp(currentTime.longValue()));
		dataObj.addRow(row);
		PersistenceHandler.update(dataObj);
	}

	/**
	 * Stored tree text of one version, decoded as UTF-8; null when the version does not exist or
	 * the read fails.
	 */
	public static String getTreeHistory(long versionId) throws Exception {
		SelectQuery query = new SelectQueryImpl(new Table("Ptrx_GlobalTreeHistory", "Ptrx_GlobalTreeHistory")); //No I18N
		query.addSelectColumn(Column.getColumn("Ptrx_GlobalTreeHistory", "TREE_STRUCTURE")); //No I18N
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_GlobalTreeHistory", "VERSION_ID"), versionId, 0)); //No I18N
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet= selectQueryUtil.execute(query,true)){
			if(dataSet.next()){
				byte[] treeStructure =  dataSet.getResultSetAdapter().getBytes("TREE_STRUCTURE");
				return new String(treeStructure, StandardCharsets.UTF_8);
			}
		}catch (Exception exception) {
			log.log(Level.FINEST, exception.getMessage(),exception);
		}
		return null;
	}

	/**
	 * Maps group id to HTML-encoded name, both as Strings, for groups other than 'Default Group'
	 * that match the USERID criterion against -2. String keys let getPreviewTree put them straight
	 * into its pattern. Returns null on failure.
	 */
	public static Hashtable getAllGroupHash(){
		try{
			Hashtable<String,String> hash = new Hashtable<>();
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"), "Default Group",1); //NO I18N
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup","USERID"), -2L, 1));

			DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
			Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
			while(it.hasNext()){
				Row rw = (Row) it.next();
				String groupId= rw.get("GROUPID").toString();
				String groupName = PasstrixliteUtil.encodeHTML(rw.get("GROUPNAME").toString());
				hash.put(groupId, groupName);
			}
			return hash;
		}catch(Exception e){
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return null;
	}

	/**
	 * Maps group id to its current GLOBAL_PARENT_ID, both as Strings, over the same rows as
	 * getAllGroupHash; revertTree compares these with the parents stored in a version. Returns
	 * null on failure.
	 */
	public static Hashtable getAllGroupParentHash(){
		try{
			Hashtable<String,String> hash = new Hashtable<>();
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"), "Default Group",1); //NO I18N
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup","USERID"), -2L, 1));

			DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
			Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
			while(it.hasNext()){
				Row rw = (Row) it.next();
				String groupId= rw.get("GROUPID").toString();
				String globalParentId = rw.get("GLOBAL_PARENT_ID").toString();
				hash.put(groupId, globalParentId);
			}
			return hash;
		}catch(Exception e){
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return null;
	}

	/**
	 * Highest VERSION_ID in the history, or 0 when it is empty: rows are sorted descending and the
	 * first one is read.
	 */
	public static long getLastVersionId() throws Exception {
		long versionId=0;
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_GlobalTreeHistory")); //No I18N
		Column column = new Column("Ptrx_GlobalTreeHistory","*"); //No I18N
		queryImpl.addSelectColumn(column);

		SortColumn sortcol = new SortColumn("Ptrx_GlobalTreeHistory","VERSION_ID",false); //No I18N
		queryImpl.addSortColumn(sortcol);

		DataObject versionDO = PersistenceHandler.persistence.get(queryImpl);
		if(versionDO.containsTable("Ptrx_GlobalTreeHistory")){ //No I18N
			Row rw = versionDO.getFirstRow("Ptrx_GlobalTreeHistory"); //No I18N
			versionId = ((Long) rw.get("VERSION_ID")).longValue(); //No I18N
		}
		return versionId;
	}

	/**
	 * Renders one stored version as text: for each known group the record '#<id>,<parent>_' is
	 * found in the stored tree and rewritten as '<id>,<parent>,<name>' followed by a backslash and
	 * n. Records appear in Hashtable enumeration order, not in stored order.
	 */
	public static String getPreviewTree(long versionId) throws Exception{
		String csvString="";
		Hashtable hash = NestedGroupUtils.getAllGroupHash();

		// Nodes listed in the version are named too, so a node missing from getAllGroupHash still
		// appears; these names replace any existing entry for the same id.
		ArrayList versionNodes = NestedGroupUtils.getVersionNodes(versionId, false);
		for(int i=0; i<versionNodes.size();i++){
			hash.put(versionNodes.get(i).toString(), PasstrixliteUtil.encodeHTML((PMPUtils.getGroupName(new Long(versionNodes.get(i).toString())))));
		}

		String treeStructure = getTreeHistory(versionId);
		StringBuilder treeString = new StringBuilder();

		if(hash != null && !hash.isEmpty()){
			Enumeration en = hash.keys();
			while(en.hasMoreElements()){
				String groupId = (String)en.nextElement();
				String groupName = (String)hash.get(groupId);

				// The leading # and the comma after the id anchor the match, so id 1 never matches
				// the record of 10 or 11; the parent may be negative or empty, and only the first
				// match is used. Example: '#10,5_' with name Ops becomes '10,5,Ops' plus the two
				// characters backslash and n, since the literal is an escaped backslash, not a
				// newline.
				Pattern pattern = Pattern.compile("#"+groupId+",-?\\d*_"); //No I18N
				Matcher matcher = pattern.matcher(treeStructure);
				if(matcher.find()){
					String mText = matcher.group(0);
					mText = mText.replace("_", ","+groupName+"\\n"); //No I18N
					mText = mText.replace("#", ""); //No I18N
					treeString.append(mText);
				}
			}

			csvString = treeString.toString();
		}

		return csvString;
	}

	/**
	 * Restores the global tree to a stored version: the version's node ids become tree nodes
	 * again, then each group whose stored parent differs from its current GLOBAL_PARENT_ID string
	 * is moved with updateParentNode. A snapshot of treeHistory and one audit entry are written
	 * only when at least one group moved.
	 */
	public static void revertTree(long versionId, String treeHistory, String userName, String ipAddress, String nodes) throws Exception {
		// With isAllNodesRequired false only the ids listed in the version are read, and
		// updateVersionNodes sets their USERID to -1.
		ArrayList versionNodes = getVersionNodes(versionId, false);
		NestedGroupUtils.updateVersionNodes(versionNodes);

		Hashtable parentHash = NestedGroupUtils.getAllGroupParentHash();
		String treeStructure = getTreeHistory(versionId);
		String grpId=null;
		if(parentHash != null && !parentHash.isEmpty()){
			Enumeration en = parentHash.keys();
			while(en.hasMoreElements()){
				String groupId = (String)en.nextElement();
				String parentId = (String)parentHash.get(groupId);

				Pattern pattern = Pattern.compile("#"+groupId+",-?\\d*_");  //No I18N
				Matcher matcher = pattern.matcher(treeStructure);
				if(matcher.find()){
					String mText = matcher.group(0);
					mText = mText.replace("_", "");
					mText = mText.replace("#", "");
					if (mText != null) {
						// After stripping # and _ the record reads '<id>,<parent>'. A record with
						// an empty parent splits to one element, because split drops trailing
						// empty strings, and the length check skips it.
						String[] ids = mText.split(",");
						if (ids != null && ids.length > 1 && !ids[1].equals(parentId)) {
							// Negative stored parents become 0, the top level. Example: stored
							// '#10,-1_' with current parent '5' moves group 10 to 0; stored
							// '#10,5_' with current '5' changes nothing.
							long id = new Long(ids[1]);
							if (id < 0) {
								id = 0;
							}

							// grpId works as a flag that some group moved; it gates the snapshot
							// and audit below.
							if (grpId == null) {
								grpId = groupId;
							}
							NestedGroupUtils.updateParentNode(new Long(groupId), id);
						}
					}
				}
			}
			if(grpId != null){
				// The snapshot saved is the caller's treeHistory, not the text of the version
				// being restored.
				NestedGroupUtils.updateGlobalTreeHistory(treeHistory, userName, nodes);
				PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.NestedGroupUtils.Tree_reversion"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.NestedGroupUtils.Reverted_to_version",new String[]{""+versionId}));
			}
		}
	}

	/**
	 * Ids of groups the user owns, has been shared directly, or reaches through one of their user
	 * groups, at any access type and without duplicates; super admins get getAllGroupIds, which
	 * can be null.
	 */
	public static ArrayList getAccessibleGroups(long userId) throws Exception{

		ArrayList arr = new ArrayList();

		boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
		if(isSuperAdmin){
			return getAllGroupIds();
		}

		DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "USERID", userId);
		Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
		Row rw;
		long groupId;
		while(it.hasNext()){
			rw = (Row) it.next();
			groupId = (Long) rw.get("GROUPID");
			arr.add(groupId);
		}

		groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", "SHAREDUSERID", userId);
		it = groupDO.getRows("Ptrx_ResGrpUser");
		while(it.hasNext()){
			rw = (Row) it.next();
			groupId = (Long) rw.get("GROUPID");
			if(!arr.contains(groupId)){
				arr.add(groupId);
			}
		}

		// The user's group ids are matched against Ptrx_ResGrpUserGroup with an array criterion.
		ArrayList<Long> al = PMPUtils.getUserGroupId(userId);
		Column column = new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"); //No i18N
		Criteria crit = new Criteria(column, al.toArray(new Long[0]), 8);
		groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", crit);
		it = groupDO.getRows("Ptrx_ResGrpUserGroup");
		while(it.hasNext()){
			rw = (Row) it.next();
			groupId = (Long) rw.get("GROUPID");
			if(!arr.contains(groupId)){
				arr.add(groupId);
			}
		}

		return arr;
	}

	/**
	 * Ids of tree nodes: rows with USERID -1, which addGroupNode creates and updateVersionNodes
	 * restores. Under MSP the criteria chain to (USERID -1 and GROUPID against the org's id range)
	 * or GROUPID equal to the org root, so the org root is listed whatever its USERID, and the
	 * lookup skips PersistenceHandler's MSP criteria.
	 */
	public static ArrayList getGroupNodes() throws Exception{
		ArrayList arr = new ArrayList();

		DataObject groupDO = null;
		Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), -1L, 0);
		if(MSPUtil.isMSPEnabled){ 
			long orgRootNodeId = MSPUtil.getRootNodeIdForOrg();
			Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
			Long[] idRange = MSPUtil.getIdRangeForOrg(orgId);
			crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), idRange, 14)); //No I18N
			crit = crit.or(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), orgRootNodeId, 0)); //No I18N
			groupDO = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup", crit); //No i18N
		}else{
			groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
		}

		Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
		Row rw;
		long groupId;
		while(it.hasNext()){
			rw = (Row) it.next();
			groupId = (Long) rw.get("GROUPID");
			arr.add(groupId);
		}
		return arr;
	}

	/**
	 * Creates a global-tree-only node: owner -1, owner-tree parent and count 0, global parent
	 * parentId and a global count from getParentLevel, 0 at the top. Example: under 30, which sits
	 * under top-level 20, the new node gets NO_OF_GLOBAL_PARENTS 2. The rule from getDefaultRuleId
	 * is attached and an audit entry is written.
	 */
	public static Long addGroupNode(long parentId, String nodeName, String treeStructure, String nodes, String userName, String ipAddress) throws Exception{
		long ruleId = getDefaultRuleId();
		long userId = -1; // no I18N
		long level = 0;
		if (parentId != 0){
			level = NestedGroupUtils.getParentLevel(parentId);
		}
		Long currentTime=System.currentTimeMillis();
		DataObject d = PersistenceHandler.getNewDO();
		Row r = new Row("Ptrx_ResourceGroup");
		r.set("PASSWDRULEID", ruleId);
		r.set("USERID", userId);
		r.set("GLOBAL_PARENT_ID", parentId);
		r.set("NO_OF_GLOBAL_PARENTS",level);
		r.set("PARENT_ID", 0L);
		r.set("NO_OF_PARENTS",0L);
		r.set("GROUPNAME",nodeName);
		r.set("GROUPDESC","");
		r.set("TIMESTAMP",new Timestamp(currentTime.longValue()));
		d.addRow(r);
		PersistenceHandler.update(d);

		// GROUPID is read back from the same Row after PersistenceHandler.update, relying on the
		// persistence call to fill in the generated id.
		long groupId=(Long)r.get("GROUPID");
		PersistenceHandler.resourceAudit(nodeName+" ("+I18NUserUtil.getMsg("java.NestedGroupUtils.Node_Name")+")", I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified, I18NUtil.getMsg("java.NestedGroupUtils.Node_has_been_added"));
		return groupId;
	}



    /**
     * Renames a node. Outside MSP rootNodeId is -1; with MSP it is the org root, which is fetched
     * with the organization filter turned off through PMPThreadLocal and turned on again right
     * after. An audit entry is written whether or not the row is found, with a different message
     * in each case.
     */
    public static void editGroupNode(long groupId, String nodeName, String userName, String ipAddress) throws Exception {
            Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
            DataObject dObj = null;
       	    Long rootNodeId = -1L;
       		if(MSPUtil.isMSPEnabled){
       		    rootNodeId = MSPUtil.getRootNodeIdForOrg();
       		}
            if(groupId == rootNodeId){
                PMPThreadLocal.setSkipOrganizationFilter("true");
          	    dObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cri);
          	    PMPThreadLocal.setSkipOrganizationFilter("false");
     	    }
            else{
         	    dObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cri);
            }
          //If dObj contains an entry in grp table, then this node was not deleted.
            //So modify the group name
          if(dObj.containsTable("Ptrx_ResourceGroup")) {
            Row r = dObj.getFirstRow("Ptrx_ResourceGroup");
            r.set("GROUPNAME", nodeName);
            dObj.updateRow(r);
            PersistenceHandler.updateSkipMSPCriteria(dObj);
            PersistenceHandler.resourceAudit(nodeName + " (" +
                I18NUserUtil.getMsg("java.NestedGroupUtils.Node_Name") + ")",
                                                     I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified,
                                                     I18NUtil.getMsg(
                                                         "java.NestedGroupUtils.Node_has_been_modified"));
          } else {
            PersistenceHandler.resourceAudit(nodeName + " (" +
                I18NUserUtil.getMsg("java.NestedGroupUtils.Node_Name") + ")",
                                                     I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified,
                                                     I18NUtil.getMsg(
                                                         "java.NestedGroupUtils.Node_cannot_be_modified"));
          }
    }
	
    /**
     * Marks every listed id as a tree node by setting USERID to -1, so getGroupNodes lists it
     * again; ids become query values through getQuerySubstituteStringArrayForInputObjectArray and
     * MSP criteria are skipped.
     */
    public static void updateVersionNodes(ArrayList nodes) throws Exception {
    	UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
        Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"),
				   PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(nodes.toArray()), 8);
        query.setUpdateColumn("USERID", -1L);
        query.setCriteria(cr);
        PersistenceHandler.updateSkipMSPCriteria(query);
    }
    
    /**
     * Deletes a global tree node and chosen sub-nodes by setting USERID to -2, re-links the node's
     * direct global children to its own parent, audits, and returns the comma-joined subNodes ids
     * that were not current nodes. Example: deleting 10 with subNodes '12,99', where 12 is a node
     * and 99 is not, marks 10 and 12 and returns '99'.
     */
    public static String deleteGroupNode(long groupId, String subNodes, String treeStructure, String nodes, String userName, String ipAddress) throws Exception {
    	ArrayList nodeIds = new ArrayList();
    	ArrayList groupIds = new ArrayList();
    	// Current node ids, which decide which subNodes entries are deleted.
    	ArrayList nodeList = getGroupNodes();
    	String gId = "";
        
        //Node whose delete icon is clicked should be included in the delete list
        if(groupId != -1)
        	nodeIds.add(groupId);
        
        // Empty tokens, as from a leading or doubled comma, are skipped below.
        String[] subNodeIds = subNodes.split(",");
        
        if(subNodeIds != null) {
            for (int i = 0; i < subNodeIds.length; i++) {
            	if(!subNodeIds[i].equals("")) {
	                long id = new Long(subNodeIds[i]).longValue();
	                
	                //Nodes present in the node list are deleted as well.
	                //Others are collected in the returned id list
	                if(nodeList.contains(id) && id != -1)
	                	nodeIds.add(id);
	                else {
	                	if(gId.equals(""))
	                		gId = "" + id;
	                	else
	                		gId += "," + id;
	                	
	                	// An id of -1 is never deleted but still lands in the returned string.
	                	if(id != -1)
		                	groupIds.add(id);
	                }
            	}
            }
        } else {
        	if(!subNodes.equals("")) {
        		long id = new Long(subNodes).longValue();
        		if(nodeList.contains(id) && id != -1)
        			nodeIds.add(id);
        		else {
        			gId = id + "";
        			if(id != -1)
        				groupIds.add(id);
        		}
        	}
        }

        // groupIds now holds the direct global children of groupId from getChildrenNode.
        groupIds = getChildrenNode(groupId);
        

        //Mark the deleted nodes by setting USERID in Grp Table to -2.
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
        Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"),
				   PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(nodeIds.toArray()), 8);
        query.setUpdateColumn("USERID", -2L);
        query.setCriteria(cr);
        PersistenceHandler.persistence.update(query);
        
		
		if(groupIds.size() > 0) {
	        //Children of the deleted node take over its global parent and number of global parents
	        UpdateQueryImpl query1 = new UpdateQueryImpl("Ptrx_ResourceGroup");
	        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"),
					   PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(groupIds.toArray()), 8);
            // Children take the deleted node's stored global parent and count. Example: 10 under 5
            // with count 1; its child 11, count 2, becomes a child of 5 with count 1.
            Long globalParentId = getGlobalParentOf(groupId);
            Long noOfGlobalParentId = getNumberOfGlobalParents(groupId);
            
            query1.setUpdateColumn("GLOBAL_PARENT_ID", globalParentId);
            query1.setUpdateColumn("NO_OF_GLOBAL_PARENTS", noOfGlobalParentId);
			query1.setCriteria(cr1);
	        PersistenceHandler.persistence.update(query1);
		}
		
		String nodeName = PMPUtils.getGroupName(groupId);
		
        PersistenceHandler.resourceAudit(nodeName + " (" + I18NUserUtil.getMsg("java.NestedGroupUtils.Node_Name") + ")",
									I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.globalTreeModified,
									I18NUtil.getMsg("java.NestedGroupUtils.Node_has_been_deleted"));
        return gId;
    }
    
    /**
     * Direct children by GLOBAL_PARENT_ID, read straight from the persistence layer, leaving out
     * group -2.
     */
    public static ArrayList getChildrenNode(Long globalParentId) throws Exception {
    	Persistence persistence = PasstrixliteUtil.getPersistence();
        ArrayList childrenNodes = new ArrayList();
        
        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), globalParentId, 0);
        DataObject dObj1 = persistence.get("Ptrx_ResourceGroup", cr1);
        
        for (Iterator it = dObj1.getRows("Ptrx_ResourceGroup"); it.hasNext(); ) {
            Row r = (Row) it.next();
            Long cId = (Long)r.get("GROUPID");
            if(cId != -2){
                childrenNodes.add(cId);                
            }
        }
        
        return childrenNodes;
    }

    /**
     * Global parent of a group, or 0 when no row matches.
     */
    public static Long getGlobalParentOf(Long groudId) throws Exception {
        Persistence persistence = PasstrixliteUtil.getPersistence();
        Long globalParentId = new Long(0);
        
        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groudId, 0);
        DataObject dObj1 = persistence.get("Ptrx_ResourceGroup", cr1);
        
        for (Iterator it = dObj1.getRows("Ptrx_ResourceGroup"); it.hasNext(); ) {
            Row r = (Row) it.next();
            globalParentId = (Long)r.get("GLOBAL_PARENT_ID");
        }
        
        return globalParentId;
    }
    
    /**
     * Stored NO_OF_GLOBAL_PARENTS of a group, or 0 when no row matches.
     */
    public static Long getNumberOfGlobalParents(Long groudId) throws Exception {
        Persistence persistence = PasstrixliteUtil.getPersistence();
        Long numberOfGlobalParents = new Long(0);
        
        Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groudId, 0);
        DataObject dObj1 = persistence.get("Ptrx_ResourceGroup", cr1);
        
        for (Iterator it = dObj1.getRows("Ptrx_ResourceGroup"); it.hasNext(); ) {
            Row r = (Row) it.next();
            numberOfGlobalParents = (Long)r.get("NO_OF_GLOBAL_PARENTS");
        }
        return numberOfGlobalParents;
    }
    
    /**
     * Id of a password rule that has a service mapping: rules are joined to AaaServicePasswordRule
     * on PASSWDRULE_ID and the id of the last AaaPasswordRule row iterated is kept. Returns 0 when
     * no rule has a mapping and null when the query fails.
     */
    public static Long getDefaultRuleId() {
    	try {
	    	Table baseTable = new Table("AaaPasswordRule");
	        SelectQuery query = new SelectQueryImpl(baseTable);
	        String[] confJoinCol1 = {"PASSWDRULE_ID"};
	        String[] confJoinCol2 = {"PASSWDRULE_ID"};
	        
	        Column confColumn= new Column("AaaServicePasswordRule", "SERVICE_ID");
        	query.addSelectColumn(confColumn);
        	
	        query.addSelectColumn(new Column("AaaPasswordRule", "NAME"));
        	query.addSelectColumn(new Column("AaaPasswordRule", "PASSWDRULE_ID"));
        	query.addSelectColumn(new Column("AaaServicePasswordRule", "PASSWDRULE_ID"));
        	
        	Join resourceConfJoin = new Join ("AaaPasswordRule", "AaaServicePasswordRule", confJoinCol1, confJoinCol2, 2);
        	query.addJoin(resourceConfJoin);
        	
	        DataObject obj = PersistenceHandler.persistence.get(query);
	        
	        Iterator it = obj.getRows("AaaPasswordRule");
	        long ruleId = 0;
        	while(it.hasNext()) {
	        	Row rw = (Row)it.next();
                        ruleId = (Long)rw.get("PASSWDRULE_ID");
            }
        	return ruleId;
    	} catch(Exception e) {
            log.log(Level.FINEST,e.getMessage(),e);
    	}
    	
    	return null;
    }
    

    /**
     * Groups the user can manage: owned, shared to the user with 'complete' access, or shared with
     * 'complete' access to one of the user's groups; super admins get getAllGroupIds. On failure
     * the stack trace is printed and the ids gathered so far are returned.
     */
    public static ArrayList getManageGroupIds(long userId) {
        ArrayList al = new ArrayList();
        try {
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            if(isSuperAdmin){
                return getAllGroupIds();
            }
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "USERID", Long.valueOf(userId));
            for(Iterator it = groupDO.getRows("Ptrx_ResourceGroup"); it.hasNext(); ) {
                Row rw = (Row) it.next();
                long groupId = ((Long) rw.get("GROUPID")).longValue();
                // Ids are stored as boxed longs, the type getResourceTabPref's contains check
                // uses.
                if(!al.contains(groupId)) {
                	 al.add(groupId);
                }               
            }
            
            Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0));
            DataObject grpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", criteria);
            
            for(Iterator iter = grpDO.getRows("Ptrx_ResGrpUser"); iter.hasNext(); ) {
                Row rw = (Row) iter.next();
                Long id = (Long) rw.get("GROUPID");
                if(!al.contains(id)) {
                    al.add(id);
                }
            }
            
            ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);
            
            // When getUserGroupId gives null, only owned and directly shared groups are returned.
            if (userGroup != null) {
            	Criteria criteria1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup.toArray(new Long[0]), 8);
            	criteria1 = criteria1.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0));
            	DataObject gpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria1);
            	for (Iterator it1 = gpDO.getRows("Ptrx_ResGrpUserGroup"); it1.hasNext(); ) {
            		Row rw = (Row) it1.next();
            		Long id = (Long) rw.get("GROUPID");
            		if (!al.contains(id)) {
            			al.add(id);
            		}
            	}
            }
            
         } catch (Exception e) {
            e.printStackTrace();
         }
         return al;
    }
    
    /**
     * Like getManageGroupIds, but a share must carry exactly accessPermission, so 'readonly' does
     * not pick up groups shared as 'readwrite' or 'complete'. Owned groups are always included.
     * Any value other than the three access words returns null before any query.
     */
    public static ArrayList<Long> getAccessibleGroupIds(long userId, String accessPermission) {
        if (!accessPermission.equals("readonly") && !accessPermission.equals("readwrite") && !accessPermission.equals("complete")) {
          return null;
        }

        ArrayList<Long> al = new ArrayList<>();
        try
        {
          boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
          if (isSuperAdmin) {
            return getAllGroupIds();
          }

          DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "USERID", Long.valueOf(userId));

          for (Iterator it = groupDO.getRows("Ptrx_ResourceGroup"); it.hasNext();)
          {
            Row rw = (Row)it.next();
            long groupId = ((Long)rw.get("GROUPID")).longValue();
            if (!al.contains(Long.valueOf(groupId))) {
              al.add(Long.valueOf(groupId));
            }
          }

          Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), Long.valueOf(userId), 0);

          criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), accessPermission, 0));
          DataObject grpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", criteria);

          for (Iterator iter = grpDO.getRows("Ptrx_ResGrpUser"); iter.hasNext();)
          {
            Row rw = (Row)iter.next();
            Long id = (Long)rw.get("GROUPID");
            if (!al.contains(id)) {
              al.add(id);
            }

          }

          ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);

          if (userGroup != null) {
            Criteria criteria1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup.toArray(new Long[0]), 8);

            criteria1 = criteria1.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessPermission, 0));

            DataObject gpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria1);

            for (Iterator it1 = gpDO.getRows("Ptrx_ResGrpUserGroup"); it1.hasNext();)
            {
              Row rw = (Row)it1.next();
              Long id = (Long)rw.get("GROUPID");
              if (!al.contains(id))
                al.add(id);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return al;
    }

    /**
     * Version nodes merged into the current node list.
     */
    public static ArrayList getVersionNodes(long versionId) throws Exception {
      return getVersionNodes(versionId, true);
    }

    /**
     * Reads the NODES text of a version, drops every '#', splits on commas and adds each id not
     * yet present. Example: '#10,#11' gives 10 and 11, appended to the current nodes when
     * isAllNodesRequired is true. A non-numeric token, including the single empty token of an
     * empty value, throws NumberFormatException, which is logged, and the ids added so far are
     * returned.
     */
    public static ArrayList getVersionNodes(long versionId, boolean isAllNodesRequired) throws Exception
    {
      ArrayList nodeList = new ArrayList();

      SelectQuery query = new SelectQueryImpl(new Table("Ptrx_GlobalTreeHistory", "Ptrx_GlobalTreeHistory"));
      query.addSelectColumn(Column.getColumn("Ptrx_GlobalTreeHistory", "NODES"));

      query.setCriteria(new Criteria(Column.getColumn("Ptrx_GlobalTreeHistory", "VERSION_ID"), Long.valueOf(versionId), 0));
      try
      {
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query, true)) {
          if (dataSet.next())
          {
            byte[] nodes = dataSet.getResultSetAdapter().getBytes("NODES");
            String nodeValues = new String(nodes, StandardCharsets.UTF_8);
            nodeValues = nodeValues.replaceAll("#", "");

            // Start from all group nodes when requested, then add the versioned ones
            if (isAllNodesRequired) {
              // The current nodes are loaded only once the version row is found, so a missing
              // version returns an empty list even when all nodes were requested.
              nodeList = getGroupNodes();
            }
            String[] nodeValue = nodeValues.split(",");

            for (String node : nodeValue) {
              if (!nodeList.contains(new Long(node))) {
                nodeList.add(new Long(node));
              }
            }
          }
        }
      } catch (Exception exception) {
        log.log(Level.FINEST,exception.getMessage(),exception);
      }

      return nodeList;
    }

   /**
    * Stores the user's resource-tab choice under RESOURCETAB_PREF: updates the row if one exists,
    * otherwise inserts one.
    */
   public static void updateResourceTabPref(long userId, String groupId) throws Exception {
		Criteria crit = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "RESOURCETAB_PREF", 0);
		crit = crit.and(new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0));
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", crit);
		
		if(dataObj.containsTable("Ptrx_UserConfiguration")) {
			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_UserConfiguration");
			crit = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "RESOURCETAB_PREF", 0);
			crit = crit.and(new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0));
			query.setCriteria(crit);
			query.setUpdateColumn("CONFVALUE", groupId);
			PersistenceHandler.persistence.update(query);
		} else {	
			dataObj = PersistenceHandler.getNewDO();
			Row r1 = new Row("Ptrx_UserConfiguration");
			r1.set("USERID", userId);
			r1.set("CONFKEY", "RESOURCETAB_PREF");
			r1.set("CONFVALUE", groupId);
			dataObj.addRow(r1);
			PersistenceHandler.update(dataObj);
		}
	}

    /**
     * Returns the stored choice when it is 'all owned resources', 'all resources', 'disabled
     * resources' or a group id the user can manage; otherwise 'all resources' for super admins and
     * 'all owned resources' for others. Example: stored '42' with 42 from getManageGroupIds gives
     * '42'; if 42 is not manageable the default comes back. Any other non-numeric stored value
     * makes new Long throw.
     */
    public static String getResourceTabPref(long userId, boolean isSuperAdmin) throws Exception {
                String groupId = "all owned resources";
                if(isSuperAdmin)
                        groupId = "all resources";
                Criteria crit = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "RESOURCETAB_PREF", 0);
                crit = crit.and(new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0));
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", crit);

                if(dataObj.containsTable("Ptrx_UserConfiguration"))
                        groupId = (String)dataObj.getValue("Ptrx_UserConfiguration", "CONFVALUE", (Criteria)null);
                if(!groupId.equals("all owned resources") && !groupId.equals("all resources") && !groupId.equals("disabled resources")) {
                    ArrayList al = getManageGroupIds(userId);
                    long gId = new Long(groupId).longValue();
                    if(al != null && al.contains(gId))
                        return groupId;
                    else {
                        if(isSuperAdmin)
                            groupId = "all resources";
                        else
                            groupId = "all owned resources";
                    }
                }
                return groupId;
        }
    
   /**
    * Display label for a resource-tab choice: a localized label for the special values, or the
    * group's name for a digits-only id. Names over 20 characters are cut to 21, or to at most 25
    * in RAM-only mode. Example: a 30-character name becomes 21 characters, or 25 in RAM-only mode,
    * while a 22-character name stays whole there. The length check leaves substring(0, 21) enough
    * characters.
    */
   public static String getGroupName(String groupId) throws Exception {
                String groupName = I18NUserUtil.getMsg("jsp.resources.ResourceView.All_Owned_Resources");
                //Having "All Owned Connections" in "All Resources" field in Resource View page in case of RAM mode.
                if (FeatureEditionMapper.isRAMOnly()) {
                    groupName = I18NUserUtil.getMsg("amp.resources.ResourceView.All_Owned_Connections");
                }
                if(groupId != null && groupId.equals("all resources"))
                        groupName = I18NUserUtil.getMsg("jsp.resources.ResourceView.All_Resources");
                else if(groupId != null && groupId.equals("disabled resources"))
                        groupName = I18NUserUtil.getMsg("jsp.resources.ResourceView.Disabled_Resources");
                else if(groupId != null && ClientUtil.validateInput("[0-9]+", groupId)) {
                        Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
                        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
                        if(dataObj.containsTable("Ptrx_ResourceGroup")) {
                                groupName = (String)dataObj.getValue("Ptrx_ResourceGroup", "GROUPNAME", (Criteria)null);
                                if(groupName == null)
                                        groupName = I18NUserUtil.getMsg("jsp.resources.ResourceView.All_Owned_Resources");
                        }
                }
                if(groupName != null && groupName.length() > 20) {
                     if (!(FeatureEditionMapper.isRAMOnly())) {
                        	groupName = "" + groupName.substring(0, 21);
                       }else{
                        	groupName = "" + groupName.substring(0, Math.min(25, groupName.length()));
                    	}
                }
                return groupName;
        }

    /**
     * The org id range is checked first, so under MSP even a super admin gets false for a group
     * outside it; both range ends count as inside. Then, in order: super admin, owned, shared with
     * 'complete' to the user, shared with 'complete' to one of the user's groups, returning true
     * on the first match.
     */
    public static boolean isGroupManageable(long userId,long groupId) throws Exception
    {

        if (MSPUtil.isMSPEnabled)
        {
            Long[] range = MSPUtil.getOrgIdRange();
            Long s = range[0];
            Long e = range[1];
            if (groupId < s || groupId > e)
            {
                return false;
            }
        }


        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);

        if (isSuperAdmin)
        {
            return true;
        }
        // resource groups owned by the user
        DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "USERID", Long.valueOf(userId));
        Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long grpId = (Long) rw.get("GROUPID");
            if (groupId == grpId)
            {
                return true;
            }
        }

        // resource groups shared to user.
        Column col = new Column("Ptrx_ResGrpUser", "SHAREDUSERID");
        Criteria crit = new Criteria(col, Long.valueOf(userId), 0);

        crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0));
        groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", crit);
        it = groupDO.getRows("Ptrx_ResGrpUser");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long grpId = (Long) rw.get("GROUPID");
            if (groupId == grpId)
            {
                return true;
            }
        }
        ArrayList<Long> al = PMPUtils.getUserGroupId(userId);
        // resource groups shared to user groups
        Column column = new Column("Ptrx_ResGrpUserGroup", "USERGROUPID");
        Criteria criteria = new Criteria(column, al.toArray(new Long[0]), 8);
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0));
        groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria);
        it = groupDO.getRows("Ptrx_ResGrpUserGroup");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long grpId = (Long) rw.get("GROUPID");
            if (groupId == grpId)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Maps resource id to account id for each account in the computed password query for the user,
     * filtered by accessPermission. PTRX_ATYPE holds either an access word or the owner's user id,
     * which is how owned rows are recognised. A MultiMap keeps several accounts under one
     * resource. Returns null on failure.
     */
    public static MultiMap getAllResourcesForUser(Long loggedInUserId, String accessPermission, boolean needResName) throws Exception
    {
         MultiMap resAccResultMap = new MultiHashMap();
        long startTime = System.currentTimeMillis();
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {

            String derivedTableName = "Ptrx_Pwds";

            SelectQuery query = PasswordHandler.getComputedSelectQuery(loggedInUserId);
            query.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1));

            // Grouping by every listed column collapses rows that repeat all of them; an account
            // still comes back again if any grouped value differs.
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
            // RAM-only builds also group by CONNECTION_TYPE.
            if (FeatureEditionMapper.isRAMOnly()) {
                groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "CONNECTION_TYPE"), false));
            }
            query.setGroupByClause(new GroupByClause(groupByList));

            try (DataSet dataSet = selectQueryUtil.execute(query)){
                while (dataSet.next())
                {

               
                    String resId = dataSet.getString("PTRX_RID");
                    String accId = dataSet.getString("PTRX_AID");
                    String accessType = dataSet.getString("PTRX_ATYPE");
                    // null or 'readonly' keeps every row; 'readwrite' keeps readwrite, complete
                    // and owned rows; 'complete' keeps complete and owned rows; 'owned' keeps only
                    // owned rows; any other value keeps nothing. Example for user 7: a row with
                    // ATYPE '7' is kept at every level, one with 'readonly' only for null or
                    // 'readonly'.
                    if (accessPermission == null || "readonly".equals(accessPermission))
                    {
                        resAccResultMap.put(resId, accId);
                    }
                    else if ("readwrite".equals(accessPermission))
                    {
                        if ("readwrite".equals(accessType) || "complete".equals(accessType) || accessType.trim().equals(loggedInUserId.toString().trim()))
                        {
                            resAccResultMap.put(resId, accId);
                        }
                    }
                    else if ("complete".equals(accessPermission))
                    {
                        if ("complete".equals(accessType) || accessType.trim().equals(loggedInUserId.toString().trim()))
                        {
                            resAccResultMap.put(resId, accId);
                        }
                    }
                    else if ("owned".equals(accessPermission))
                    {
                        if (accessType.trim().equals(loggedInUserId.toString().trim()))
                        {
                            resAccResultMap.put(resId, accId);
                        }
                    }
                }
            }
             long endTime = System.currentTimeMillis();
            // Calls slower than totalLoadedTime are logged at INFO, others at FINEST.
            if (((endTime - startTime) > totalLoadedTime)) {
                log.info(
                        "Time taken to retreive " + resAccResultMap.size() + " " + accessPermission
                        + " Resources for User " + loggedInUserId + " is : " + (endTime - startTime) + " ms.");
            } else {
                log.finest(
                        "Time taken to retreive " + resAccResultMap.size() + " " + accessPermission
                        + " Resources for User " + loggedInUserId + " is : " + (endTime - startTime) + " ms.");
            }

            
            return resAccResultMap;
         }
        catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return null;
    }
      /**
     * This method will return all the resources/accounts that the logged in user can access upto the permission level.
     * If the permission is readonly, all the readonly, readwrite, complete and owned resources/accounts will be returned.
     * If the permission is readwrite, all the readwrite, complete and owned resources/accounts will be returned.
     * If the permission is complete, all the complete and owned resources/accounts will be returned.
     * If the permission is owned, all the owned resources/accounts will be returned.
     */
    public static MultiMap getAllResourcesForUserUptoAccessPermissionLevel(Long loggedInUserId, String accessPermissionLevel)
    {
        // Same query and grouping as getAllResourcesForUser, with the switch relying on
        // fall-through. After the switch, rows whose ATYPE is the user's id are added at every
        // level, which is all an unknown level gets. A null level makes the switch throw
        // NullPointerException, which the catch turns into a null result.
        MultiMap resAccResultMap = new MultiHashMap();
        long startTime = System.currentTimeMillis();
          try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            String derivedTableName = "Ptrx_Pwds";

            SelectQuery query = PasswordHandler.getComputedSelectQuery(loggedInUserId);
            query.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1));

            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
             if (FeatureEditionMapper.isRAMOnly()) {
                groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "CONNECTION_TYPE"), false));
            } 
            query.setGroupByClause(new GroupByClause(groupByList));

            try (DataSet dataSet = selectQueryUtil.execute(query)){
                while (dataSet.next())
                {
                    
                 
                    String resId = dataSet.getString("PTRX_RID");
                    String accId = dataSet.getString("PTRX_AID");
                    String accessType = dataSet.getString("PTRX_ATYPE");
                    switch (accessPermissionLevel)
                    {
                        case "readonly":
                            //Add all the resources, whatever their permission.
                            resAccResultMap.put(resId, accId);
                            // continue moves to the next row, skipping the owner check, so a
                            // readonly pass never adds a row twice.
                            continue;
                        // No break: a readwrite level runs on into the complete case and adds
                        // complete rows as well.
                        case "readwrite":
                            //Add all the resources which has  permission as readwrite
                            if ("readwrite".equals(accessType))
                            {
                                resAccResultMap.put(resId, accId);
                            }
                        case "complete":
                            //Add all the resources which has permission as complete
                            if ("complete".equals(accessType))
                            {
                                resAccResultMap.put(resId, accId);
                            }
                            break;
                        default:
                            break;
                    }
                    //Add all the resources which the logged-in user has complete access (as he is the owner)
                    if (accessType.trim().equals(loggedInUserId.toString().trim()))
                    {
                        // A row counts as owned when ATYPE equals the user id after trimming both.
                        resAccResultMap.put(resId, accId);
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            log.finest("Time taken to retreive " + resAccResultMap.size() + " " + accessPermissionLevel + " Resources for User " + loggedInUserId + " is : " + (endTime - startTime) + " ms.");
            return resAccResultMap;
         }
        catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return null;
    }
    
    /**
     * Same as the three-argument form with needResName false.
     */
    public static MultiMap getAllResourcesForUser(Long loggedInUserId, String accessPermission) throws Exception
    {
    	return getAllResourcesForUser(loggedInUserId, accessPermission, false);
    }
		 
	/**
	 * List form of getAllResourcesForUserUptoAccessPermissionLevel: returns account ids instead of
	 * resource-to-account pairs, with the same fall-through rules and no CONNECTION_TYPE grouping.
	 * The list is not deduplicated, so an account appears once per grouped row that passes.
	 * Returns null on failure, including a null filter string.
	 */
	public static ArrayList getAllAcountListForUserUptoAccessPermissionLevel(Long userId, String criteriaToFilterAccountList) throws Exception{
		ArrayList accountIdList = new ArrayList();
		
		long startTime = System.currentTimeMillis();
		try(SelectQueryUtil selQuery = new SelectQueryUtil()){
			
			String derivedTablename = "Ptrx_Pwds";
			SelectQuery sq = PasswordHandler.getComputedSelectQuery(userId);
			Criteria c1 = new Criteria(Column.getColumn(derivedTablename, "PTRX_AID"), null, 1);
			sq.setCriteria(c1);
			
			List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_RID"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_AID"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_RNAME"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_DESC"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "DOMAINNAME"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_LNAME"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_PWD"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_ATYPE"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_DNSN"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_DEPT"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_LOTN"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_OSTYPE"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_RURL"), false));
			
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C1"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C2"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C3"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C4"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C5"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C6"), false));			
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C7"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C8"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C9"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C10"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C11"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C12"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C13"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C14"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C15"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C16"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C17"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C18"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C19"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C20"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C21"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C22"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C23"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C24"), false));
			
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A1"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A2"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A3"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A4"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A5"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A6"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A7"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A8"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A9"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A10"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A11"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A12"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A13"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A14"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A15"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A16"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A17"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A18"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A19"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A20"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A21"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A22"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A23"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A24"), false));	
			
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_NOTES"), false));
			sq.setGroupByClause(new GroupByClause(groupByColumns));
			
			try (DataSet dataSet = selQuery.execute(sq))
			{
				String atype;
				while(dataSet.next())
				{
					Long accountId = dataSet.getLong("PTRX_AID");	
					atype = dataSet.getString("PTRX_ATYPE");
					switch (criteriaToFilterAccountList)
					{
					case "readonly":
						accountIdList.add(accountId);
						// continue skips the owner check for readonly.
						continue;
					// No break: runs on into the complete case.
					case "readwrite":
						if("readwrite".equals(atype))
						{
							accountIdList.add(accountId);
						}
					case "complete":
						if("complete".equals(atype))
						{
							accountIdList.add(accountId);
						}
						break;
					default:
						break;
					}
					if( (atype.trim()).equals((userId.toString()).trim()))
					{
						accountIdList.add(accountId);
					}
				}
			}
			long endTime = System.currentTimeMillis();
			log.finest("Time taken to retreive " + accountIdList.size() + " " + criteriaToFilterAccountList + " Resources for User " + userId + " is : " + (endTime - startTime) + " ms."); //No I18N
			return accountIdList;
		} catch(Exception e)
		{
			log.log(Level.FINEST, e.getMessage(), e);
			return null;
		}

	}
	/**
	 * True when srcNodeId is destNodeId itself or one of its descendants in the tree GLOBALTREE
	 * selects. Example: with 11 under 10, isCyclicTree(11, 10) and isCyclicTree(10, 10) are true
	 * and isCyclicTree(10, 11) is false.
	 */
	public static boolean isCyclicTree(long srcNodeId,long destNodeId) throws Exception
	{
		ArrayList subgrpIds = NestedGroupUtils.getSubGroupIds(destNodeId);
		if(subgrpIds.contains(srcNodeId))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Delegates to updateExploreTreeNodeSharing.
	 */
	public static void exploreTreeSharing(long parentId, long exploreTreeNodeId, long userId, String userName, String dnsName) throws Exception
	{
		updateExploreTreeNodeSharing(parentId, exploreTreeNodeId,  userId,userName,dnsName);
	}

	/**
	 * Update the children node access type with respect to parent Node Id.
	 * 
	 * @param parentId            Dragged Parent Node ParentId
	 * @param exploreTreeNodeId   Dragged Node Id
	 * @param loggedinUserId      Logged in user id
	 * @param loggedinUserName    Logged in user name
	 */
	public static void updateExploreTreeNodeSharing(long parentId, long exploreTreeNodeId, long loggedinUserId, String loggedinUserName,
			String dnsName) throws Exception
	{
		// Direct user shares of parentId are bucketed by access type, and each bucket is pushed
		// down the dragged node's subtree in one exploreTreeShareAction call with isNested true.
		// Example: a parent shared readonly to users 3 and 4 and complete to 5 gives two calls,
		// readonly with [3, 4] and complete with [5]. Buckets follow HashMap iteration order.
		DataObject dobj = getExploreTreeSharedUsers(parentId);
		
		if(dobj.containsTable("Ptrx_ResGrpUser"))
		{
			HashMap<String, List<Long>> accessTypeWithUsers=new HashMap();
			// Each share row's SHAREDUSERID goes into the list for its ACCESSTYPE, created on
			// first use.
			dobj.getRowsAsStream("Ptrx_ResGrpUser").forEach(row->accessTypeWithUsers.computeIfAbsent(row.getString("ACCESSTYPE"),  k->new ArrayList<Long>()).add(row.getLong("SHAREDUSERID")));
			for(String key:accessTypeWithUsers.keySet())
			{
				String[] userIdsList=accessTypeWithUsers.get(key).stream().map(String::valueOf).toArray(String[]::new);
				exploreTreeShareAction(exploreTreeNodeId, "groupUserShare", key, "ALLUSERS", userIdsList, loggedinUserId, loggedinUserName,PMPUtils.getGeneralsettingOption("NOTIFYUPONSHARE"),dnsName,false,true);

			}
		}

		// User-group shares are pushed down the same way, with isSubgroupShare true.
		dobj = getExploreTreeSharedUserGroups(parentId);
		if(dobj.containsTable("Ptrx_ResGrpUserGroup"))
		{
			HashMap<String, List<Long>> accessTypeWithUserGroup=new HashMap();
			dobj.getRowsAsStream("Ptrx_ResGrpUserGroup").forEach(row->accessTypeWithUserGroup.computeIfAbsent(row.getString("ACCESSTYPE"),  k->new ArrayList<Long>()).add(row.getLong("USERGROUPID")));

			for (String key : accessTypeWithUserGroup.keySet()) {
				String[] userGroupIdsList = accessTypeWithUserGroup.get(key).stream().map(String::valueOf)
						.toArray(String[]::new);
				exploreTreeShareAction(exploreTreeNodeId, "groupUserGroupShare", key,
						"ALLUSERGROUPS", userGroupIdsList, loggedinUserId, loggedinUserName,
						PMPUtils.getGeneralsettingOption("NOTIFYUPONSHARE"), dnsName,true,true);
			}
		}
	}
	/**
	 * To get the shared user with their access type.
	 * @param nodeId
	 * @return
	 * @throws Exception
	 */
	public static DataObject getExploreTreeSharedUsers(long nodeId) throws Exception
	{
		// Every user share row of the node, with its ACCESSTYPE and SHAREDUSERID.
		Criteria cr = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), nodeId, 0);
		return PersistenceHandler.getObjects("Ptrx_ResGrpUser",cr);
	}
	/**
	 * To get the shared user group with their access type.
	 * @param nodeId
	 * @return
	 * @throws Exception
	 */
	public static DataObject getExploreTreeSharedUserGroups(long nodeId)throws Exception
	{
		// Every user-group share row of the node.
		Criteria cr = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), nodeId, 0);
		return PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup",cr);
	}
	/**
	 * To update the sub nodes of a dragged node of explore tree.
	 * 
	 * @param explorTreeNodeId    Explore Tree Node Id
	 * @param operationType       Type of share operation (user or user group share)
	 * @param accessType          Access Permission
	 * @param shareAllUsers       Share to all users filter
	 * @param userNameArray       User or user group ids
	 * @param loggedinUserId      Logged in user id
	 * @param loggedinUserName    Logged in user name
	 * @param notifyemail         Notify upon share option
	 * @param dnsname             Client address
	 * @param isSubgroupShare     is subgroupshare ...
	 * @param isNested            share all given ids without comparing with the parent access
	 * @return                    Update Success or Failure Message
	 * @throws Exception
	 */
	public static String exploreTreeShareAction(long explorTreeNodeId, String operationType, String accessType,
			String shareAllUsers, String[] userNameArray,
			long loggedinUserId, String loggedinUserName, String notifyemail, String dnsname, boolean isSubgroupShare,boolean isNested)
					throws Exception
	{
		// Walks the node's subtree depth-first with a stack of (group id, owner id) pairs and
		// applies the same share to each group. For user shares the group's owner is removed from
		// that group's ids, so an owner is never shared their own group. Children come from
		// getSubGroupEntries with 'complete' access for the logged-in user, so only those
		// subgroups are visited. The starting node's message is returned.
		String resMsg = "";
		String msg = "";
		// Ids arrive as numeric strings; a non-numeric one throws NumberFormatException before any
		// share changes.
		List<Long> userId = Arrays.stream(userNameArray).map(Long::valueOf) .collect(Collectors.toList());
		final Long nodeId = explorTreeNodeId;
		
		Stack<Map.Entry<Long, Long>> subResGrpStack=new Stack<>();
		AbstractMap.SimpleEntry<Long, Long> tempPair = new AbstractMap.SimpleEntry<Long, Long>(nodeId,
				PMPUtils.getGroupOwnerID(nodeId));
		subResGrpStack.push(tempPair);
		while (!subResGrpStack.isEmpty()) {
			Map.Entry<Long, Long> pair = subResGrpStack.pop();
			Long popedGrpId = pair.getKey();
			// A fresh copy per group, so removing one group's owner does not affect the next
			// group.
			List<Long> currentIteration = new ArrayList<>(userId);
			if ("groupUserShare".equals(operationType)) {
				currentIteration.removeIf(id -> id.equals(pair.getValue()));
			}
			// isNested true shares every remaining id; false keeps only those getUserIds accepts
			// for this group.
			List<Long> accessTypeList = isNested ? currentIteration : getUserIds(popedGrpId, Long.valueOf(explorTreeNodeId), currentIteration, operationType, accessType);
			String[] userIds = accessTypeList.stream().map(String::valueOf).toArray(String[]::new);
			msg = UserSharingUtil.updateShareAction(String.valueOf(popedGrpId), shareAllUsers,loggedinUserName,loggedinUserId,dnsname, userIds,accessType, operationType, notifyemail, false, isSubgroupShare);
			if (popedGrpId.equals(explorTreeNodeId)) {
				resMsg = msg;
			}
			// Children pushed here are popped next, so the walk goes deep before wide.
			subResGrpStack.addAll(getSubGroupEntries(loggedinUserId, popedGrpId, "complete"));
		}
		return resMsg;
	}
	/**
	 * Get the userIds from the groups.
	 * @param exploreNodeId          Dragged node.
	 * @param parentId               Explore Tree Node Id.
	 * @param userIdList             User Id list.
	 * @param operationType          operationType.
	 * @param accessType             Access type.
	 * @return                       user id list to update.
	 * @throws Exception
	 */
	public static List<Long> getUserIds(long exploreNodeId, long parentId, List<Long> userIdList, String operationType, String accessType) throws Exception
	{
		// Keeps an id when the first group has no access entry for it, or the same access as the
		// second group. exploreTreeShareAction passes the subgroup first and the starting node
		// second. Example: user 3 with readonly on the start node is kept for a subgroup where
		// they have readonly or nothing, and dropped where they have complete, so that permission
		// is left unchanged.
		List<Long> shareUserlist = new ArrayList<>();
		for (Long userId : userIdList) {
			String tableName = "groupUserShare".equals(operationType) ? "Ptrx_ResGrpUser" : "Ptrx_ResGrpUserGroup";
			String parentAcessType = PMPUtils.getRGAccessType(parentId, userId, tableName);
			String derivedAccessType= PMPUtils.getRGAccessType(exploreNodeId, userId, tableName);
			if ("".equals(derivedAccessType) || parentAcessType.equals(derivedAccessType))
			{
				shareUserlist.add(userId);
			}
		}

		return shareUserlist;
	}
	
	/**
	 * To get the sub groups along with their user Id
	 * @param userId Get sub groups from groups shared with given useid.
	 * @return Set of sub group id and owner id entries.
	 * @throws Exception 
	 */
	public static Set<Map.Entry<Long, Long>> getSubGroupEntries(Long userId, Long parentId, String accessPermission) throws Exception
	{
		// Entry view of getSubResGrpMap; exploreTreeShareAction copies the entries onto its stack.
		Map<Long, Long> resGrpMap=getSubResGrpMap( userId, parentId,  accessPermission);
		return resGrpMap.entrySet();
	}
	/**
	 * To get the sub groups along with their user Id
	 * @param userId Get sub groups from groups shared with given useid.
	 * @return Set of sub group id with owner id.
	 * @throws Exception 
	 */
	public static Map<Long, Long> getSubResGrpMap(Long userId, Long parentId, String accessPermission) throws Exception
	{
		// Maps each child of parentId the user can see with accessPermission to its owner id; the
		// map keeps one entry per group id.
		Map<Long, Long> groupsMap = new HashMap<>();
		DataObject groupsObj = getSubGroupObject(userId, parentId, accessPermission);
		if(groupsObj.containsTable("Ptrx_ResourceGroup"))
		{
			Iterator i = groupsObj.getRows("Ptrx_ResourceGroup");
			while(i.hasNext())
			{
				Row row  = (Row) i.next();
				groupsMap.put(row.getLong("GROUPID"),row.getLong("USERID"));
			}
		}
		return groupsMap;
	}

	/**
	 * 
	 * @param ownedAccessType  This permission is for the parent group of this sub-group.
	 * @param shareAccessType This permission is for the group shared with the user. 
	 * @throws Exception
	 */
	public static Map<Long, JSONObject> getSubGroupByAccessType(long userId, Long parentId,String ownedAccessType, String shareAccessType) throws Exception
	{
		// Depth-first collection of every descendant of parentId the user reaches with
		// ownedAccessType, each mapped to JSON with resGrpName, resGrpID and path, the ancestor
		// names from parentId down. The visited set stops a group reached twice from being
		// expanded again; parentId itself gets no entry. The criteria-admin option is read once
		// and passed along.
		Map<Long, JSONObject> groupInfo = new HashMap<>();
		Set<Long> visited = new HashSet<>();
		Stack<Long> subgroupIds = new Stack<>();
		subgroupIds.add(parentId);
		visited.add(parentId);
		long groupId = 0;
		boolean isCriteriaAdmin =PMPUtils.isUserOptionEnabled(userId,"CRITERIAADMIN");
		while (!subgroupIds.isEmpty()) 
		{
			groupId = subgroupIds.pop();
			getSubGroupsId(userId, groupId, ownedAccessType, visited, groupInfo, subgroupIds,shareAccessType,isCriteriaAdmin);
		}
		return groupInfo;
	}

	/**
	 * Expands one group: reads its children, registers unvisited ones in groupInfo and on the
	 * stack, and fills each child's JSON. A child's path is its parent's path plus the parent's
	 * name; the start group has no entry, so its children's path is just its name from PMPUtils.
	 * Example: 10 named R, child 11 named A, grandchild 12: 11 gets [R], 12 gets [R, A].
	 */
	public static void getSubGroupsId(long userId, Long parentId, String ownedAccessType,Set<Long> visited, Map<Long, JSONObject> groupInfo, Stack<Long> subgroupIds,String shareAccessType, boolean isCriteriaAdmin) throws Exception
	{
		JSONArray groupPath = groupInfo.getOrDefault(parentId, new JSONObject()).optJSONArray("path", new JSONArray());
		String parentName = groupInfo.getOrDefault(parentId, new JSONObject()).optString("resGrpName",PMPUtils.getGroupName(parentId));

		DataObject groupsObj = getSubGroupObject(userId, parentId, ownedAccessType);
		if(groupsObj.containsTable("Ptrx_ResourceGroup"))
		{
			Iterator groupRows = groupsObj.getRows("Ptrx_ResourceGroup");
			JSONObject groupDetails=null;
			while(groupRows.hasNext())
			{
				Row groupRow  = (Row) groupRows.next();
				groupDetails=new JSONObject();
				long groupIdFromRow = groupRow.getLong("GROUPID");
				// With 'complete' share access, criteria groups are left out for criteria admins.
				if("complete".equals(shareAccessType))
				{
					if(PersistenceHandler.isCriteriaGroup(groupIdFromRow) && isCriteriaAdmin)
					{
						continue;
					}
				}
				if(!visited.contains(groupIdFromRow))
				{
					// The object is stored before its fields are filled, which works because the
					// map holds the same reference; a child already visited gets a new object that
					// is filled but not stored.
					groupInfo.put(groupIdFromRow, groupDetails);
					subgroupIds.add(groupIdFromRow);
					visited.add(groupIdFromRow);
				}
				String groupNameFromDb = groupRow.getString("GROUPNAME");
				groupDetails.put("resGrpName", groupNameFromDb); //No I18N
				groupDetails.put("resGrpID", groupIdFromRow); //No I18N
				JSONArray newPath =new JSONArray(groupPath);
				newPath.put(parentName);
				groupDetails.put("path", newPath);//No I18N
			}
		}
	}

	/**
	 * Children of parentId the user can see, as a DataObject of the managed sub-group query.
	 */
	public static DataObject getSubGroupObject(long userId, Long parentId, String accessType) throws Exception
	{
		SelectQuery selectQuery = getManagedSubGroupQuery();
		return getSubGroupQueryByCriteria(selectQuery,  userId,  parentId,  accessType);
	}

	/**
	 * Base query for sub-group lookups: every column of the group table and both share tables,
	 * joined on GROUPID. Callers set the criteria.
	 */
	public static SelectQuery getManagedSubGroupQuery() 
	{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
		selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroup","*"));
		selectQuery.addSelectColumn(new Column("Ptrx_ResGrpUser","*")); //No I18N
		selectQuery.addSelectColumn(new Column("Ptrx_ResGrpUserGroup","*")); //No I18N
		selectQuery.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUser",new String[] {"GROUPID"}, new String[] {"GROUPID"},1));
		selectQuery.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUserGroup",new String[] {"GROUPID"}, new String[] {"GROUPID"},1));
		return selectQuery;
	}
	/**
	 * To check whether the given user has a Default Group.
	 * @param userId CurrentLoginUser Id
	 * @return true, if Default group is present; false, otherwise
	 * @throws DataAccessException 
	 */
	public static boolean isUserHasDefaultGroups(long userId) throws DataAccessException
	{
		// True when getDefaultGroups returns any rows.
		DataObject defGroupDO = getDefaultGroups(userId);
		return !defGroupDO.isEmpty();
	}
	
	/**
	 * Get Default groups accessible to the given user.
	 * @param userId CurrentLoginUser Id
	 * @return Data Object
	 * @throws DataAccessException 
	 */
	public static DataObject getDefaultGroups(long userId) throws DataAccessException
	{
		// Groups named 'Default Group' shared to the user, owned by the user when they are a tree
		// viewer, or shared to one of the user's groups; the conditions combine as (shared or
		// owned or group-shared) and name.
		SelectQuery selQuery = NestedGroupUtils.getManagedSubGroupQuery();
		ArrayList userGroupIds = PMPUtils.getUserGroupId(userId);
		Criteria c1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0);

		Criteria c2 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0); 			// to Restrict the user to access the shared ones

		if(PMPUser.isUserAResourceGroupTreeViewer(userId))
		{
			c2 = c2.or(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"), userId, 0));
		} 			// to Restrict the user to access the created one

		// The user-group condition is added only when the user belongs to a group, so no empty id
		// array reaches the criteria.
		if(!userGroupIds.isEmpty())
		{
			c2 = c2.or(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupIds.toArray(new Long[0]), 8));//  to Restrict the user to access the shared ones- Groups
		}

		c1 = c2.and(c1);
		
		selQuery.setCriteria(c1);
		DataObject defGroupDO = PersistenceHandler.persistence.get(selQuery);
		return defGroupDO;
	}

    /**
     * Children of parentId by PARENT_ID, with USERID filtered against {-1, -2}, the owner values
     * addGroupNode and deleteGroupNode write, that the user owns or has shared to them or to one
     * of their groups. An empty accessType drops the access filter from both share conditions;
     * otherwise the share must carry exactly that access. The query passed in is modified and run.
     */
    public static DataObject getSubGroupQueryByCriteria (SelectQuery selectQuery, long userId, Long parentId, String accessType) throws Exception {
        ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID"), parentId, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), new long[]{-1, -2}, 9));
        Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0);
        Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
        if(!"".equals(accessType)) {
            criteria2 = criteria2.and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), accessType, 0));
        }
        criteria1 = criteria1.or(criteria2);
        if(!userGroup.isEmpty()){
            Criteria criteria3 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup.toArray(new Long[0]), 8);
            if(!"".equals(accessType)) {
                criteria3 = criteria3.and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessType, 0));
            }
            criteria1 = criteria1.or(criteria3);
        }
        criteria = criteria.and(criteria1);
        selectQuery.setCriteria(criteria);
        return PersistenceHandler.persistence.get(selectQuery);
    }

    /**
     * For each user, finds groups among groupInfo's keys whose share to that user has an access
     * type compared against the requested access and the user's current access on resourceGroup,
     * with isEqual false. Each hit goes into the returned set and is described in that group's
     * accessInfo array with the user's id, first name, display access type and sharer. groupInfo
     * is modified in place.
     */
    public static Set<Long> getResourceAccessByUser(long resourceGroup, Map<Long,JSONObject> groupInfo, long[] userIds, String accessType) throws Exception {
        Set<Long> conflictGroup = new HashSet<Long>();
        JSONObject groupInfoJson = null;
        for(long user : userIds) {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), resourceGroup, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), user, 0));
            DataObject groupDataObject = PersistenceHandler.getObjects("Ptrx_ResGrpUser", criteria);
            // When the user has no share on resourceGroup, only the requested access is in the
            // list.
            List<String> accessTypes = new ArrayList<String>();
            accessTypes.add(accessType);
            if(groupDataObject.containsTable("Ptrx_ResGrpUser")) {
                Row row = groupDataObject.getFirstRow("Ptrx_ResGrpUser");
                accessTypes.add(row.getString("ACCESSTYPE"));
            }
            DataObject dataObject = getResourceAccessByUserObject(groupInfo.keySet().toArray(new Long[0]), user, accessTypes, false);
            if(dataObject.containsTable("Ptrx_ResourceGroup")) {
                Iterator<Row> rowIterator = dataObject.getRows("Ptrx_ResourceGroup");    
                while(rowIterator.hasNext()){
                    Row row = rowIterator.next();
                    long group = row.getLong("GROUPID");
                    conflictGroup.add(group);
                    groupInfoJson = groupInfo.get(group);
                    if(!groupInfoJson.has("accessInfo")) {
                        groupInfoJson.put("accessInfo", new JSONArray());
                    }
                    criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), group, 0);
                    Row userRow = dataObject.getRow("Ptrx_ResGrpUser", criteria);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("entityId", user);
                    criteria = new Criteria(Column.getColumn("AaaUser", "USER_ID"), user, 0);
                    Row row1 = dataObject.getRow("AaaUser", criteria);
                    jsonObject.put("entityName", row1.getString("FIRST_NAME"));
                    jsonObject.put("accessType", PMPUtils.getAccessType(userRow.getString("ACCESSTYPE")));
                    jsonObject.put("sharedBy", PMPUtils.getUserName(userRow.getLong("USERID")));
                    groupInfoJson.getJSONArray("accessInfo").put(jsonObject);
                }
            }
        }
        return conflictGroup;
    }

    /**
     * Groups among groupIds shared to the user, with the share's ACCESSTYPE compared against
     * accessTypes by one of two comparators chosen by isEqual; AaaUser rows are joined in for the
     * names.
     */
    public static DataObject getResourceAccessByUserObject(Long[] groupIds, long userId, List<String> accessTypes, boolean isEqual) throws DataAccessException{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "*"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "*"));
        selectQuery.addSelectColumn(Column.getColumn("AaaUser", "*"));
        selectQuery.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUser", new String[] {"GROUPID"}, new String[] {"GROUPID"}, 1));
        selectQuery.addJoin(new Join("Ptrx_ResGrpUser", "AaaUser", new String[] {"SHAREDUSERID"}, new String[] {"USER_ID"}, 1));
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds, 8);
        criteria = criteria.and(new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), accessTypes.toArray(new String[0]), isEqual?8:9));
        selectQuery.setCriteria(criteria);
        return PersistenceHandler.persistence.get(selectQuery);
    }

    /**
     * User-group version of getResourceAccessByUser; entityName is the user group's name from
     * Ptrx_UserGroup.
     */
    public static Set<Long> getResourceAccessByUserGroup(long resourceGroup, Map<Long,JSONObject> groupInfo, long[] userGroupIds, String accessType) throws Exception {
        Set<Long> conflictGroup = new HashSet<Long>();
        JSONObject groupInfoJson = null;
        for(long userGroup : userGroupIds) {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resourceGroup, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup, 0));
            DataObject groupDataObject = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria);
            List<String> accessTypes = new ArrayList<String>();
            accessTypes.add(accessType);
            if(groupDataObject.containsTable("Ptrx_ResGrpUserGroup")) {
                Row row = groupDataObject.getFirstRow("Ptrx_ResGrpUserGroup");
                accessTypes.add(row.getString("ACCESSTYPE"));
            }
            DataObject dataObject = getResourceAccessByUserGroupObject(groupInfo.keySet().toArray(new Long[0]), userGroup, accessTypes, false);
            if(dataObject.containsTable("Ptrx_ResourceGroup")) {
                Iterator<Row> rowIterator = dataObject.getRows("Ptrx_ResourceGroup");    
                while(rowIterator.hasNext()){
                    Row row = rowIterator.next();
                    long group = row.getLong("GROUPID");
                    conflictGroup.add(group);
                    groupInfoJson = groupInfo.get(group);
                    if(!groupInfoJson.has("accessInfo")) {
                        groupInfoJson.put("accessInfo", new JSONArray());
                    }
                    criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), group, 0);
                    Row userRow = dataObject.getRow("Ptrx_ResGrpUserGroup", criteria);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("entityId", userGroup);
                    criteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), userGroup, 0);
                    Row row1 = dataObject.getRow("Ptrx_UserGroup", criteria);
                    jsonObject.put("entityName", row1.getString("GROUPNAME"));
                    jsonObject.put("accessType", PMPUtils.getAccessType(userRow.getString("ACCESSTYPE")));
                    jsonObject.put("sharedBy", PMPUtils.getUserName(userRow.getLong("USERID")));
                    groupInfoJson.getJSONArray("accessInfo").put(jsonObject);
                }
            }
        }
        return conflictGroup;
    }

    /**
     * User-group version of getResourceAccessByUserObject, joined to Ptrx_UserGroup for names.
     */
    public static DataObject getResourceAccessByUserGroupObject(Long[] groupIds, long userGroup, List<String> accessTypes, boolean isEqual) throws DataAccessException{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "*"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "*"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "*"));
        selectQuery.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", new String[] {"GROUPID"}, new String[] {"GROUPID"}, 1));
        selectQuery.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_UserGroup", new String[] {"USERGROUPID"}, new String[] {"USERGROUPID"}, 1));
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds, 8);
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), userGroup, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessTypes.toArray(new String[0]), isEqual?8:9));
        selectQuery.setCriteria(criteria);
        return PersistenceHandler.persistence.get(selectQuery);
    }

    /**
     * True when selectedGroup is a descendant of groupId reached through children the user can see
     * at any access type; groupId matches only if it is its own descendant. The walk is
     * depth-first.
     */
    public static boolean isParentGroup(long userId, long groupId, long selectedGroup) throws Exception {
        Stack<Long> subgroupIds = new Stack<>();
        subgroupIds.add(groupId);
        List<Long> groupIds = new ArrayList<Long>();
        while(!subgroupIds.isEmpty()) {
            long group = subgroupIds.pop();
            groupIds = getSubGroups(userId, group, "");
            if(groupIds.contains(selectedGroup)) {
                return true;
            } 
            subgroupIds.addAll(groupIds);
        }
        return false;
    }

    /**
     * Ids of the children of parentId the user can see with accessType, in DataObject row order.
     */
    public static List<Long> getSubGroups(long userId, Long parentId, String accessType) throws Exception {
        List<Long> groupIds = new ArrayList<Long>();
        DataObject dataObject = getSubGroupObject(userId, parentId, accessType);
        if(dataObject.containsTable("Ptrx_ResourceGroup")) {
            Iterator itr = dataObject.getRows("Ptrx_ResourceGroup");
            while(itr.hasNext()){
                Row row = (Row) itr.next();
                long groupIdFromRow = row.getLong("GROUPID");
                groupIds.add(Long.valueOf(groupIdFromRow));
            }
        }
        return groupIds;
    }

    /**
     * Collects the resource groups the user owns or that are shared with the user
     * directly or through a user group, sorted by group name.
     * @param userId
     * @param parentId
     * @return
     */
    public static Set<ResourceGroupTree> getAccessibleResourceGroups(long userId, long parentId) {
        // Super admins get every group under parentId from getAllResourceGroupIds. Others get the
        // union of three queries, groups they own, groups shared directly to them, and groups
        // shared to a user group they belong to through Ptrx_UserGroupMembers, sorted by name. A
        // parentId above 0 limits each query to direct children; 0 or below applies no parent
        // filter.
        Set<ResourceGroupTree> resourceGroups = new LinkedHashSet<>();

        try{
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            if(isSuperAdmin){
                return getAllResourceGroupIds(parentId);
            }

            Criteria parentIdCri = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID"), parentId, 0);
            // Applied to all three queries: the USERID criterion against -2 and the GROUPNAME
            // criterion against 'Default Group'.
            Criteria skipCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), -2, 1).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
            
            //Resource groups created by the user
            SelectQuery resOwned = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID", "PARENT_ID"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPTYPE", "GROUPTYPE"));
            resOwned.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGIN_ID"));
            resOwned.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
            Join userJoin = new Join(Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), Table.getTable("AaaLogin", "AaaLogin"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2);
            resOwned.addJoin(userJoin);
            Criteria resOwnedCrit = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0).and(skipCriteria);
            if(parentId > 0){
                resOwnedCrit = resOwnedCrit.and(parentIdCri);
            }
            resOwned.setCriteria(resOwnedCrit);

            //Resource groups shared with the user
            SelectQuery resUserShare = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID", "PARENT_ID"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPTYPE", "GROUPTYPE"));
            resUserShare.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGIN_ID"));
            resUserShare.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));

            Criteria resUserShareCrit = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0)
                            .and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0)).and(skipCriteria);
            if(parentId > 0){
                resUserShareCrit = resUserShareCrit.and(parentIdCri);
            }
            
            Join join = new Join(Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), resUserShareCrit, 2);
            resUserShare.addJoin(join);
            // In both share queries AaaLogin is joined on the share row's USERID, so NAME there is
            // the login of the sharing user, while in the owned query it is the group owner's.
            Join usershareJoin = new Join(Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), Table.getTable("AaaLogin", "AaaLogin"),
                    new Criteria(Column.getColumn("Ptrx_ResGrpUser", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2);
            resUserShare.addJoin(usershareJoin);

            //Resource groups shared with user Group
            SelectQuery resUserGroupShare = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID", "PARENT_ID"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPTYPE", "GROUPTYPE"));
            resUserGroupShare.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGIN_ID"));
            resUserGroupShare.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));

            Criteria resUserGroupShareCrit = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), 
                                                                        Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0).and(skipCriteria);
            if(parentId > 0){
                resUserGroupShareCrit = resUserGroupShareCrit.and(parentIdCri);
            }

            Join userGroupJoin = new Join(Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), resUserGroupShareCrit, 2);
            resUserGroupShare.addJoin(userGroupJoin);

            Criteria resUserGroupUserCrit = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 
                                                                        Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0)
                                                                        .and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userId, 0));
            
            Join userGroupUserJoin = new Join(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), resUserGroupUserCrit, 2);
            resUserGroupShare.addJoin(userGroupUserJoin);

            Join usershareGroupJoin = new Join(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), Table.getTable("AaaLogin", "AaaLogin"),
                    new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2);
            resUserGroupShare.addJoin(usershareGroupJoin);
            
            UnionQuery unionQuery = new UnionQueryImpl(resOwned, resUserShare, false);
            unionQuery = unionQuery.union(resUserGroupShare, false);
            unionQuery.addSortColumn(new SortColumn("Ptrx_ResourceGroup", "GROUPNAME", true));

            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(unionQuery)) {
                while (dataSet.next()) {
                    Long groupId = dataSet.getLong("GROUPID");
                    String groupName = dataSet.getString("GROUPNAME");
                    // Position 3 of every select list, counted from 1 as JDBC does, is USERID
                    // after GROUPID and PARENT_ID, so the owner id is read by index.
                    long ownerId = dataSet.getLong(3);
                    long groupType = dataSet.getLong("GROUPTYPE");
                    String ownerName = dataSet.getAsString("NAME");
                    long parentIdInDb = dataSet.getLong("PARENT_ID");

                    ResourceGroupTree groupTree = new ResourceGroupTree(groupId, groupName, ownerId, parentIdInDb, groupType, ownerName);
                    resourceGroups.add(groupTree);
                }
            }
        }catch(Exception exception){
            // Failures are logged and whatever was collected is returned, possibly an empty set.
            log.log(Level.FINEST, exception.getMessage(),exception);
        }

        return resourceGroups;
    }

	// Groups the user owns or has been given complete access to, directly or through a user group.
	public static Set<ResourceGroupTree> getManageResourceGroups (long userId, long parentId){
		// Same union as getAccessibleResourceGroups, with both share queries limited to 'complete'
		// access; user-group membership is checked in the join to Ptrx_UserGroupMembers.
		Set<ResourceGroupTree> resourceGroups = new LinkedHashSet<ResourceGroupTree>();
		try {
			boolean isSuperAdmin = ResourceUtils.isSuperAdmin (userId);
			if(isSuperAdmin){
				return getAllResourceGroupIds (parentId);
			}

	        Criteria parentIdCri = new Criteria (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID"),parentId,0);
			// Skips the internal (-2) owner and the default group
			Criteria skipCriteria = new Criteria (
					Column.getColumn("Ptrx_ResourceGroup","USERID"),-2,1
				).and (new Criteria (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME"),"Default Group",1));
			SelectQuery resOwned = new SelectQueryImpl (Table.getTable("Ptrx_ResourceGroup"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPID","GROUPID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID","PARENT_ID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME", "GROUPNAME"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPTYPE", "GROUPTYPE"));
			resOwned.addSelectColumn (Column.getColumn("AaaLogin","LOGIN_ID", "LOGIN_ID"));
			resOwned.addSelectColumn (Column.getColumn("AaaLogin","NAME", "NAME"));
			Criteria resOwnedCrit = new Criteria (Column.getColumn("Ptrx_ResourceGroup","USERID"),userId,0); 
			resOwnedCrit = resOwnedCrit.and (skipCriteria);
			Join userJoin = new Join (Table.getTable("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),Table.getTable("AaaLogin","AaaLogin"),new Criteria (Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"),0),2);
			resOwned.addJoin (userJoin);
			if (parentId > 0) {
				resOwnedCrit = resOwnedCrit.and (parentIdCri);
			}
			resOwned.setCriteria(resOwnedCrit);

			SelectQuery resUserShare = new SelectQueryImpl (Table.getTable("Ptrx_ResourceGroup"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPID", "GROUPID"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID", "PARENT_ID"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME", "GROUPNAME"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPTYPE", "GROUPTYPE"));
			resUserShare.addSelectColumn (Column.getColumn("AaaLogin","LOGIN_ID", "LOGIN_ID"));
			resUserShare.addSelectColumn (Column.getColumn("AaaLogin","NAME", "NAME"));
			Criteria resUserShareCrit = new Criteria (
					Column.getColumn("Ptrx_ResourceGroup","GROUPID"),Column.getColumn("Ptrx_ResGrpUser","GROUPID"),0
				).and (new Criteria (Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID"),userId,0)
				).and (new Criteria (Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"),"complete",0)
				).and (skipCriteria);
			if (parentId > 0) {
				resUserShareCrit = resUserShareCrit.and (parentIdCri);
			}
			Join join =new Join (Table.getTable("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),Table.getTable("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),resUserShareCrit,2);
	        resUserShare.addJoin (join);
			Join usershareJoin = new Join (Table.getTable("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),Table.getTable("AaaLogin","AaaLogin"),new Criteria (Column.getColumn("Ptrx_ResGrpUser", "USERID"), Column.getColumn("AaaLogin", "USER_ID"),0),2);
			resUserShare.addJoin (usershareJoin);

			SelectQuery resUserGroupShare = new SelectQueryImpl (Table.getTable(	"Ptrx_ResourceGroup"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPID", "GROUPID"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID", "PARENT_ID"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME", "GROUPNAME"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPTYPE", "GROUPTYPE"));
			resUserGroupShare.addSelectColumn (Column.getColumn("AaaLogin","LOGIN_ID", "LOGIN_ID"));
			resUserGroupShare.addSelectColumn (Column.getColumn("AaaLogin","NAME", "NAME"));
			Criteria resUserGroupShareCrit = new Criteria (
					Column.getColumn("Ptrx_ResourceGroup","GROUPID"),Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),0
				).and (new Criteria (Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE"),"complete",0)
				).and (skipCriteria);
			if (parentId > 0) {
				resUserGroupShareCrit = resUserGroupShareCrit.and (parentIdCri);
			}
			Join userGroupJoin = new Join (Table.getTable("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),Table.getTable("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"),resUserGroupShareCrit,2);
			resUserGroupShare.addJoin(userGroupJoin);

			Criteria resUserGroupUserCrit = new Criteria (Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"),Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),0).and (new Criteria (Column.getColumn("Ptrx_UserGroupMembers","USERID"),userId,0));
			Join userGroupUserJoin=new Join (Table.getTable("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"),Table.getTable("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"),resUserGroupUserCrit,2);
	        resUserGroupShare.addJoin (userGroupUserJoin);
		
			Join usershareGroupJoin = new Join (Table.getTable("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"),Table.getTable("AaaLogin","AaaLogin"),new Criteria (Column.getColumn("Ptrx_ResGrpUserGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"),0),2);
			resUserGroupShare.addJoin (usershareGroupJoin);

			UnionQuery unionQuery = new UnionQueryImpl (resOwned,resUserShare,false);
			unionQuery = unionQuery.union (resUserGroupShare, false);
			unionQuery.addSortColumn(new SortColumn("Ptrx_ResourceGroup", "GROUPNAME",true));
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(unionQuery)){
				while(dataSet.next()){
					Long groupId = dataSet.getLong ("GROUPID");
					String groupName = dataSet.getString ("GROUPNAME");
					// Owner id read by position, as in getAccessibleResourceGroups.
					long ownerId = dataSet.getLong (3);
					long groupType = dataSet.getLong("GROUPTYPE");
					String ownerName = dataSet.getAsString("NAME");
					long parentIdInDb = dataSet.getLong ("PARENT_ID");
					ResourceGroupTree groupTree = new ResourceGroupTree (groupId,groupName,ownerId,parentIdInDb,groupType,ownerName);
					resourceGroups.add(groupTree);
				}
			}
		}
		catch (Exception exception) {
			log.log (Level.FINEST,exception.getMessage(),exception);
		}
		return resourceGroups;
	}

	// All groups, optionally limited to the children of parentId (a negative id means the top level).
	public static Set<ResourceGroupTree> getAllResourceGroupIds(Long parentId) {

		// Every group passing the owner and default-group filters, sorted by name. A null parentId
		// applies no parent filter, 0 gives top-level groups with PARENT_ID 0, and a positive id
		// gives its direct children.
		Set<ResourceGroupTree> groupIds = new LinkedHashSet<ResourceGroupTree> ();

		try {

			Criteria skipCriteria = new Criteria (
					Column.getColumn("Ptrx_ResourceGroup","USERID"),-2,1
				).and (new Criteria (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME"),"Default Group",1)
				);
			
			if(parentId != null){
				skipCriteria = skipCriteria.and (new Criteria (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID"),parentId < 0 ? 0 : parentId,0));
			}
			SelectQuery resOwned = new SelectQueryImpl (Table.getTable("Ptrx_ResourceGroup"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPID","GROUPID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID","PARENT_ID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME", "GROUPNAME"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPTYPE", "GROUPTYPE"));
			resOwned.addSelectColumn (Column.getColumn("AaaLogin","LOGIN_ID", "LOGIN_ID"));
			resOwned.addSelectColumn (Column.getColumn("AaaLogin","NAME", "NAME"));

			resOwned.addSortColumn(new SortColumn("Ptrx_ResourceGroup", "GROUPNAME",true));


			Join userJoin = new Join (Table.getTable("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),Table.getTable("AaaLogin","AaaLogin"),new Criteria (Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"),0),2);
			resOwned.addJoin (userJoin);


			resOwned.setCriteria(skipCriteria);

			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(resOwned)){
				while(dataSet.next()){
					Long groupId = dataSet.getLong ("GROUPID");
					String groupName = dataSet.getString ("GROUPNAME");
					// USERID read by its position after GROUPID and PARENT_ID.
					long ownerId = dataSet.getLong (3);
					long groupType = dataSet.getLong("GROUPTYPE");
					String ownerName = dataSet.getAsString("NAME");
					long parentIdInDb = dataSet.getLong ("PARENT_ID");
					ResourceGroupTree groupTree = new ResourceGroupTree (groupId,groupName,ownerId,parentIdInDb,groupType,ownerName);
					groupIds.add(groupTree);
				}
			}
		} catch(Exception e){
			log.log (Level.FINEST,e.getMessage(),e);
		}
		return groupIds;
	}
}
