// Stand-in for the maker's key and certificate management module: it is not installed here, so no key-manager resource is accessible, its licence check always refuses and its audits only go to the log.
package com.manageengine.pki.admin.usermgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Reads the sign-in id of a user from the AaaLogin table.
 */
public class UserManagementUtil {
    private static final UserManagementUtil INSTANCE = new UserManagementUtil();

    public static UserManagementUtil getInstance() {
        return INSTANCE;
    }

    public Long getLoginID(Long userId) throws Exception {
        DataObject dataObject = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, QueryConstants.EQUAL));
        if (!dataObject.containsTable("AaaLogin")) {
            throw new Exception("No login for user " + userId);
        }
        return (Long) dataObject.getFirstValue("AaaLogin", "LOGIN_ID");
    }
}
