/*
 * Looks up users by their role in the database. Four accessors pass a feature-role name from
 * Roles.FeatureRole to PMPUserUtil, and the no-argument forms pass true to include MSP managers. A
 * single-user check tests two feature roles. getResourceOwners reads owner ids directly from the
 * Ptrx_Owner table.
 */
package com.adventnet.passtrix.role.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.role.Roles;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPUser {


    public static final Logger LOG = Logger.getLogger(PMPUser.class.getName());


    /**
     * Same result as calling the boolean overload with true.
     */
    public static Map<Long, String[]> getUsersWhoHaveResourceCapabilities() {

        return getUsersWhoHaveResourceCapabilities(true);
    }

    public static Map<Long, String[]> getUsersWhoHaveResourceCapabilities(boolean includeMSPManagersToo) {

        //find the usersId and role
        return PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("Resource").roleName, includeMSPManagersToo);

    }

    public static Map<Long, String[]> getResourceGroupManagers() {
        return getResourceGroupManagers(true);

    }

    public static Map<Long, String[]> getResourceGroupManagers(boolean includeMSPManagersToo) {

        //find the usersId and role
        return PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("ResourceGroup").roleName, includeMSPManagersToo);

    }

    public static boolean isUserAResourceGroupTreeViewer(Long userId) {
        // The || short-circuits, so the ResourceGroup lookup only runs when the user lacks the
        // Resource feature role.
        return PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource").roleName) || PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup").roleName);
    }

    /**
     * Collects the distinct USERID values of Ptrx_Owner. On a query or SQL failure it logs at
     * SEVERE and returns an immutable empty set rather than any partly filled set.
     */
    public static Set<Long> getResourceOwners() {
        Set<Long> ownerIds = new HashSet<Long>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Owner"));
        Column distinctCol = Column.getColumn("Ptrx_Owner", "USERID").distinct();
        query.addSelectColumn(distinctCol);
        RelationalAPI relapi = RelationalAPI.getInstance();
        // Try-with-resources closes the connection on both the normal and the exception path.
        try (Connection conn = relapi.getConnection()) {
            DataSet dataSet = relapi.executeQuery(query, conn);
            while(dataSet.next()) {
                // Index 1 is the only selected column, the distinct USERID.
                Long ownerId = dataSet.getAsLong(1);
                ownerIds.add(ownerId);
            }
            dataSet.close();
        }
        catch(SQLException | QueryConstructionException exp) {
            LOG.log(Level.SEVERE, "Exception occurred while getting getResourceOwners : {0}",exp.getMessage());
            return Collections.emptySet();
        }
        return ownerIds;
    }
}
