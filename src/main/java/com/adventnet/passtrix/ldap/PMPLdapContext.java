package com.adventnet.passtrix.ldap;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * A bound LDAP connection to a domain controller, searching the domain from its base DN. The
 * connection is closed once a search's results are read, and bound again for the next search.
 */
public class PMPLdapContext {

    private static final Logger LOGGER = Logger.getLogger(PMPLdapContext.class.getName());

    private final String domain;
    private final String domainController;
    private final String userName;
    private final String password;
    private final boolean isSSL;
    private String fqUserName;
    private String baseDN;
    private LdapContext ldapContext;

    public PMPLdapContext(String domain, String domainController, String userName, String password, boolean isSSL) {
        this.domain = domain;
        this.domainController = domainController;
        this.userName = userName;
        this.password = password;
        this.isSSL = isSSL;
    }

    public void setFQUserName(String fqUserName) {
        this.fqUserName = fqUserName;
    }

    public void setBaseDN(String baseDN) {
        this.baseDN = baseDN;
    }

    /**
     * Binds to the domain controller (ldaps on 636 when SSL, else ldap on 389) as the user's full
     * DN, or as user@domain when the DN is not known.
     */
    public void createLdapContext() throws NamingException {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (isSSL ? "ldaps://" : "ldap://") + domainController + (isSSL ? ":636" : ":389"));
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, fqUserName != null ? fqUserName : userName + "@" + domain);
        env.put(Context.SECURITY_CREDENTIALS, password);
        env.put(Context.REFERRAL, "follow");
        if (isSSL) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        }
        ldapContext = new InitialLdapContext(env, null);
        LOGGER.log(Level.FINEST, "LDAP context created for domain {0}", domain);
    }

    /**
     * Searches the whole subtree under the base DN.
     */
    public NamingEnumeration getNamingEnumeration(String filter) throws NamingException {
        if (ldapContext == null) {
            createLdapContext();
        }
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        return ldapContext.search(baseDN, filter, controls);
    }

    /**
     * Every value of the attribute in every search result, in order; then closes the connection.
     */
    public ArrayList getPropertyListFromDomain(NamingEnumeration answer, String property) throws NamingException {
        ArrayList values = new ArrayList();
        while (answer.hasMore()) {
            SearchResult result = (SearchResult) answer.next();
            Attribute attribute = result.getAttributes().get(property);
            if (attribute == null) {
                continue;
            }
            NamingEnumeration all = attribute.getAll();
            while (all.hasMore()) {
                values.add(all.next());
            }
        }
        ldapContext.close();
        ldapContext = null;
        return values;
    }
}
