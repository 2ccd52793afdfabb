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

public class NestedGroupUtils {

    private static Logger log;
    private static long totalLoadedTime;
    
    static {
        NestedGroupUtils.log = Logger.getLogger(NestedGroupUtils.class.getName());
        NestedGroupUtils.totalLoadedTime = 10000L;
    }
    
    // Builds the group tree entries as "name__P_M_P__owner__P_M_P__groupId__P_M_P__level",
    // preceded by one root node entry per group owner.
    public static ArrayList getNestedGroups(final Long userId) throws Exception {
        // Exceptions thrown before the try blocks reach the caller. Exceptions thrown while
        // querying are printed and produce a null return, so callers must handle both.
        final boolean isAdmin = ResourceUtils.isSuperAdmin(userId);
        ArrayList uniqueGroup = PersistenceHandler.getGroupId(userId);
        // Shared groups are appended to the list returned for the user's own groups. For a super
        // admin that list is then replaced by every group id.
        final ArrayList shareGroup = PMPUtils.getSharedGroupID(userId);
        for (int i = 0; i < shareGroup.size(); ++i) {
            uniqueGroup.add(shareGroup.get(i));
        }
        if (isAdmin) {
            uniqueGroup = ResourceUtils.getAllGroupIds(userId);
        }
        // The viewing user goes first, so their root node leads the list. The contains check gives
        // an owner of several visible groups only one root node.
        final ArrayList useridList = new ArrayList();
        useridList.add(userId);
        for (int i = 0; i < uniqueGroup.size(); ++i) {
            final long groupOwnerId = PMPUtils.getGroupOwnerID((Long) uniqueGroup.get(i));
            if (!useridList.contains(groupOwnerId)) {
                useridList.add(groupOwnerId);
            }
        }
        // userId is a Long, so remove(Object) runs and drops that id rather than an index. Without
        // the add role, groups owned by the user are not queried at all.
        if (!PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup_Add").roleName)) {
            useridList.remove(userId);
        }
        String group_Name = "";
        try {
            long level = 0L;
            SelectQuery s = null;
            try (final SelectQueryUtil sq = new SelectQueryUtil()) {
                final ArrayList nestedGrouper = new ArrayList();
                int k = 0;
                for (int i = 0; i < useridList.size(); ++i) {
                    // k runs -1, -2, ... with one value per owner, and getGroupLevel receives it
                    // for each of that owner's groups.
                    --k;
                    nestedGrouper.add("USER_ROOT_NODE__P_M_P__" + useridList.get(i) + "__P_M_P__" + "root" + "__P_M_P__" + "node");
                    s = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                    final Column col = Column.getColumn("Ptrx_ResourceGroup", "NO_OF_PARENTS").maximum();
                    // -5 is java.sql.Types.BIGINT, so the MAX is read back as a long.
                    col.setType(-5);
                    col.setColumnAlias("LEVEL");
                    s.addSelectColumn(col);
                    s.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), useridList.get(i), 0));
                    try (final DataSet ds = sq.execute(s)) {
                        while (ds.next()) {
                            // level becomes max NO_OF_PARENTS + 1, so a max of 2 gives 3. level is
                            // declared outside the owner loop, so a zero max keeps the previous
                            // owner's value.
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
                        // With level 3 the query selects lev1/levID1..lev3/levID3 from t1..t3. It
                        // joins t2, t3 and t4, each on tN+1.PARENT_ID = tN.GROUPID, but selects
                        // nothing from t4. Every join names the derived table t1 as its left side,
                        // even for deeper aliases.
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
                        // PARENT_ID 0 makes t1 a top-level group, so each row is one path from a
                        // top-level group downward.
                        s.setCriteria(new Criteria(Column.getColumn(derivedTableAlias, "PARENT_ID"), 0, 0));
                        // Sorting on lev1 keeps the paths under one top-level group together.
                        s.addSortColumn(new SortColumn(derivedTableAlias, "lev1", true));
                    }
                    else {
                        // The flat query uses the aliases GNAME and GID, which the read loop
                        // expects whenever level is 0.
                        s = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                        s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GNAME"));
                        s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GID"));
                        s.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), useridList.get(i), 0));
                    }
                    try (final DataSet ds = sq.execute(s)) {
                        while (ds.next()) {
                            // This branch must match the query shape chosen above: flat columns
                            // when level is 0, lev/levID pairs otherwise.
                            if (level == 0L) {
                                if (ds.getLong("GID") == 0L) {
                                    continue;
                                }
                                group_Name = ds.getString("GNAME");
                                final long groupid = ds.getLong("GID");
                                // Only groups in uniqueGroup are listed. Duplicates are detected
                                // on the whole entry string, level included, so the same group at
                                // two levels yields two entries.
                                final long groupLevel = getGroupLevel(groupid, uniqueGroup, k);
                                if (groupid == 0L || !uniqueGroup.contains(groupid) || nestedGrouper.contains(group_Name + "__P_M_P__" + useridList.get(i) + "__P_M_P__" + groupid + "__P_M_P__" + groupLevel)) {
                                    continue;
                                }
                                nestedGrouper.add(group_Name + "__P_M_P__" + useridList.get(i) + "__P_M_P__" + groupid + "__P_M_P__" + groupLevel);
                            }
                            else {
                                for (int j = 1; j <= level; ++j) {
                                    // A zero id ends a path shorter than level. Ancestors repeat
                                    // on every path below them, and the contains check keeps only
                                    // their first entry.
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

    public static ArrayList getGlobalNestedGroups() throws Exception {
        return getGlobalNestedGroups(false);
    }
    
    /**
     * With isDefaultGroup, lists only groups named "Default Group" whose owner is a resource
     * owner, flat, after a root node for owner -2. Otherwise lists the other groups, as a tree
     * when global nesting exists. Query failures return null just as in getNestedGroups.
     */
    public static ArrayList getGlobalNestedGroups(final boolean isDefaultGroup) throws Exception {
        String group_Name = "";
        final long orgId = MSPUtil.getRootNodeIdForOrg();
        Criteria criteria = null;
        final ArrayList uniqueGroup = getAllGroupIds();
        ArrayList globalGroups = new ArrayList();
        try {
            long level = 0L;
            SelectQuery s = null;
            try (final SelectQueryUtil sq = new SelectQueryUtil()) {
                final ArrayList nestedGrouper = new ArrayList();
                if (isDefaultGroup) {
                    nestedGrouper.add("USER_ROOT_NODE__P_M_P__" + -2 + "__P_M_P__" + "root" + "__P_M_P__" + "node");
                    globalGroups = new ArrayList(PMPUser.getResourceOwners());
                    // The owners must be Long values for toArray(new Long[0]). criteria stays null
                    // outside default mode, where it is never used.
                    criteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), globalGroups.toArray(new Long[0]), 8);
                }
                s = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                final Column col = Column.getColumn("Ptrx_ResourceGroup", "NO_OF_GLOBAL_PARENTS").maximum();
                col.setType(-5);
                col.setColumnAlias("LEVEL");
                s.addSelectColumn(col);
                s.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), -2, 1));
                try (final DataSet ds = sq.execute(s)) {
                    while (ds.next()) {
                        if (ds.getLong("LEVEL") != 0L) {
                            // level becomes max NO_OF_GLOBAL_PARENTS + 1, so a max of 2 gives 3
                            // joins.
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
                        // Unlike the per-user tree, each join also applies the -2 USERID test to
                        // both the parent and the child alias.
                        final Criteria joinCriteria = new Criteria(Column.getColumn("t" + (i + 1), "GLOBAL_PARENT_ID"), Column.getColumn("t" + i, "GROUPID"), 0).and(new Criteria(Column.getColumn("t" + (i + 1), "USERID"), -2, 1)).and(new Criteria(Column.getColumn("t" + i, "USERID"), -2, 1));
                        derivedTableJoin.add(new Join(derivedTable, new Table("Ptrx_ResourceGroup", "t" + (i + 1)), joinCriteria, 1));
                    }
                    s = new SelectQueryImpl(derivedTable);
                    s.addSelectColumns(derivedTableColumns);
                    for (final Join depJoin : derivedTableJoin) {
                        s.addJoin(depJoin);
                    }
                    // Both variants keep only top-level groups (GLOBAL_PARENT_ID 0) and differ
                    // only in whether the group is named "Default Group".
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
                // In default mode this flat query replaces whatever was built above and level is
                // forced to 0. The max-level query still runs, but its result is discarded.
                if (isDefaultGroup) {
                    // Default groups are listed flat, restricted to the resource owners.
                    level = 0L;
                    s = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                    s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GNAME"));
                    s.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GID"));
                    s.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), -2, 1)).and(criteria));
                }
                try (final DataSet ds = sq.execute(s)) {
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
                            // orgmapp is 0 for group -1 or for the org root group (only when orgId
                            // is nonzero), -2 in default mode, and orgId otherwise. It is the
                            // third argument to getGlobalGroupLevel.
                            if (groupid == -1L || (orgId != 0L && groupid == orgId)) {
                                orgmapp = 0L;
                            }
                            else if (isDefaultGroup) {
                                orgmapp = -2L;
                            }
                            else {
                                orgmapp = orgId;
                            }
                            // The entry's owner is the group's own owner, not a queried user id.
                            // In default mode a group is kept only when that owner is a resource
                            // owner.
                            final long groupOwnerId = PMPUtils.getGroupOwnerID(groupid);
                            boolean permitDef = true;
                            if (isDefaultGroup) {
                                permitDef = globalGroups.contains(groupOwnerId);
                            }
                            final long groupLevel = getGlobalGroupLevel(groupid, uniqueGroup, orgmapp);
                            if (!permitDef || nestedGrouper.contains(group_Name + "__P_M_P__" + groupOwnerId + "__P_M_P__" + groupid + "__P_M_P__" + groupLevel)) {
                                continue;
                            }
                            nestedGrouper.add(group_Name + "__P_M_P__" + groupOwnerId + "__P_M_P__" + groupid + "__P_M_P__" + groupLevel);
                        }
                        else {
                            for (int j = 1; j <= level; ++j) {
                                if (ds.getLong("levID" + j) != 0L) {
                                    group_Name = ds.getString("lev" + j);
                                    final long groupid2 = ds.getLong("levID" + j);
                                    // Same orgmapp rule as the flat branch, applied to each group
                                    // along the path.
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
}
