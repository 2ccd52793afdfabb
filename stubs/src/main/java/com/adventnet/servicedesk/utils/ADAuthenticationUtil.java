// Stand-in for the maker's help-desk Active Directory helpers: real LDAP binds and searches against the given domain controller through UnboundID's LDAP SDK.
package com.adventnet.servicedesk.utils;

import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks a domain password with an LDAP bind to the domain controller.
 */
public class ADAuthenticationUtil {
    private static final Logger LOGGER = Logger.getLogger(ADAuthenticationUtil.class.getName());
    private static final ADAuthenticationUtil INSTANCE = new ADAuthenticationUtil();

    public static ADAuthenticationUtil getInstance() {
        return INSTANCE;
    }

    /** True only when the controller accepts this user and password. An empty password is refused. */
    public boolean authenticateUserInAD(String controller, String domain, String user, String password, boolean ssl) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            return false;
        }
        try (LDAPConnection connection = WorkStationDiscoverUtil.connect(controller, domain, user, password, ssl)) {
            return connection.isConnected();
        } catch (LDAPException exception) {
            LOGGER.log(Level.INFO, "Domain sign-in refused for {0}: {1}", new Object[] { user, exception.getResultCode() });
            return false;
        }
    }
}
