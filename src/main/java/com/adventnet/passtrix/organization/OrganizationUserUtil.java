/*
 * Reads who may manage a client organization. The approved managers come from
 * OrganizationUtil.getOrganizationAccessableUsers; this class adds pending requests, a single-user
 * filter, a group listing and a query criteria. Lookup failures are logged, and whatever was
 * gathered so far is returned.
 */
package com.adventnet.passtrix.organization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.util.*;

/**
 * Users managed across organizations: the users of the MSP organization who work in a client
 * organization (its admins in Ptrx_OrganizationAdmin, the members of its admin user groups in
 * Ptrx_OrgUserGroup, its account manager).
 */
public class OrganizationUserUtil {

    private static final Logger LOGGER = Logger.getLogger(OrganizationUserUtil.class.getName());

    /** A criteria on AaaLogin.USER_ID matching the users who manage the organization. */
    public static Criteria getManagedMSPUsersSubQueryCriteria(Long orgId) {
        List<Long> users = OrganizationUtil.getOrganizationAccessableUsers(orgId);
        // With no managers, the IN list gets -1 instead of being empty, so it is never empty and
        // matches only a login whose id is -1.
        return new Criteria(new Column("AaaLogin", "USER_ID"), users.isEmpty() ? new Long[] {-1L} : users.toArray(new Long[users.size()]), QueryConstants.IN);
    }

    /**
     * The users who manage the organization; with onlyApproved the approved ones only, otherwise
     * also those whose request waits. With a user id given as userFilter, that user alone when
     * among them.
     */
    public static List<Long> getManagedMSPUsers(long orgId, Object userFilter, boolean onlyApproved) {
        // OrganizationUtil builds a new ArrayList here, so adding pending users below changes no
        // shared state.
        List<Long> users = OrganizationUtil.getOrganizationAccessableUsers(orgId);
        if (!onlyApproved) {
            try {
                // Reads every admin row of the organization, approved or not; contains skips users
                // already listed.
                DataObject requests = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_OrganizationAdmin", new Criteria(new Column("Ptrx_OrganizationAdmin", "ORGANIZATIONID"), orgId, QueryConstants.EQUAL));
                Iterator<Row> rows = requests.containsTable("Ptrx_OrganizationAdmin") ? requests.getRows("Ptrx_OrganizationAdmin") : Collections.<Row>emptyIterator();
                while (rows.hasNext()) {
                    Long userId = rows.next().getLong("USERID");
                    if (userId != null && !users.contains(userId)) {
                        users.add(userId);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception in getManagedMSPUsers", e);
            }
        }
        if (userFilter != null) {
            // The filter's toString must be a number, or Long.valueOf throws
            // NumberFormatException. Example: managers [5, 7] with filter "7" give [7], and with
            // filter "9" they give [].
            Long userId = Long.valueOf(userFilter.toString());
            return users.contains(userId) ? new ArrayList<Long>(Collections.singletonList(userId)) : new ArrayList<Long>();
        }
        return users;
    }

    /** The user groups that manage the organization, id to name; with onlyApproved the approved ones only. */
    public static Map<Long, String> getManagedMSPUserGroups(Long orgId, boolean onlyApproved) {
        Map<Long, String> groups = new LinkedHashMap<Long, String>();
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_OrgUserGroup", "ORGANIZATIONID"), orgId, QueryConstants.EQUAL);
            if (onlyApproved) {
                // Pending group requests have APPROVEDBY null and are left out here.
                criteria = criteria.and(new Criteria(new Column("Ptrx_OrgUserGroup", "APPROVEDBY"), null, QueryConstants.NOT_EQUAL));
            }
            DataObject rows = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_OrgUserGroup", criteria);
            Iterator<Row> it = rows.containsTable("Ptrx_OrgUserGroup") ? rows.getRows("Ptrx_OrgUserGroup") : Collections.<Row>emptyIterator();
            while (it.hasNext()) {
                Long groupId = it.next().getLong("USERGROUPID");
                // Each group name costs one lookup; a group listed twice keeps a single entry.
                groups.put(groupId, PersistenceHandler.getUserGroupName(groupId));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getManagedMSPUserGroups", e);
        }
        return groups;
    }
}
