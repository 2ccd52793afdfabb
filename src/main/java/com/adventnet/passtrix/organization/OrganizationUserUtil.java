package com.adventnet.passtrix.organization;


import java.util.*;

/**
 * Users managed across organizations.
 */
public class OrganizationUserUtil {

    public static com.adventnet.ds.query.Criteria getManagedMSPUsersSubQueryCriteria(Long a0) {
        throw new UnsupportedOperationException("Not written yet: OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria");
    }

    public static List<Long> getManagedMSPUsers(long a0, Object a1, boolean a2) {
        throw new UnsupportedOperationException("Not written yet: OrganizationUserUtil.getManagedMSPUsers");
    }

    public static Map<Long,String> getManagedMSPUserGroups(Long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: OrganizationUserUtil.getManagedMSPUserGroups");
    }
}
