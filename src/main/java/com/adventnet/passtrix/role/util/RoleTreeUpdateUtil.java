/*
 * A single shared instance rebuilds the role tree whenever it is asked to. The two sets it
 * receives only feed the log line; the rebuild runs the same way whatever they hold, null
 * included.
 */
package com.adventnet.passtrix.role.util;

import com.adventnet.passtrix.role.RoleTree;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Brings the stored role tree in line with the role categories the code defines when they differ
 * in number, for instance after an upgrade added or dropped categories.
 */
public class RoleTreeUpdateUtil {

    private static final Logger LOGGER = Logger.getLogger(RoleTreeUpdateUtil.class.getName());
    /**
     * Created eagerly, so getInstance never returns null and every caller locks the same object.
     */
    private static final RoleTreeUpdateUtil INSTANCE = new RoleTreeUpdateUtil();

    public static RoleTreeUpdateUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Rebuilds the stored tree from the code's categories through RoleTree's full repopulation,
     * which maps the custom roles' categories over by label.
     *
     * @param addedCategories   labels of categories known to be new, for the log (null: unknown)
     * @param removedCategories labels of categories known to be gone, for the log (null: unknown)
     */
    public synchronized void updateRoleTree(Set<String> addedCategories, Set<String> removedCategories) throws Exception {
        LOGGER.log(Level.INFO, "Role tree differs from the role categories; rebuilding. Added: {0}, removed: {1}", new Object[] {addedCategories, removedCategories});
        // Because the method is synchronized on the shared instance, two rebuilds never overlap. A
        // null set appears as "null" in the log.
        RoleTree.insertTreeInDB(true);
    }
}
