// Stand-in for the maker's help-desk Active Directory helpers: real LDAP binds and searches against the given domain controller through UnboundID's LDAP SDK.
package com.adventnet.servicedesk.asset.util;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reads users, groups, organizational units and computers of a domain. Every entry comes back as
 * Properties holding its attributes plus "name", "distinguishedName" and "adsPath"
 * ("LDAP://controller/DN"). Port 389, or 636 with SSL.
 */
public class WorkStationDiscoverUtil {
    private static final WorkStationDiscoverUtil INSTANCE = new WorkStationDiscoverUtil();
    private static final int TIMEOUT_MILLIS = 30000;

    public static WorkStationDiscoverUtil getInstance() {
        return INSTANCE;
    }

    /** "corp.example.com" gives "DC=corp,DC=example,DC=com". */
    static String domainDN(String domain) {
        StringBuilder dn = new StringBuilder();
        for (String part : domain.split("\\.")) {
            if (!part.isEmpty()) {
                dn.append(dn.length() == 0 ? "" : ",").append("DC=").append(part);
            }
        }
        return dn.toString();
    }

    /** The bind name: kept when it holds a domain already, else "user@domain". */
    static String bindName(String user, String domain) {
        if (user == null || user.contains("@") || user.contains("\\") || user.contains("=")) {
            return user;
        }
        return user + "@" + domain;
    }

    public static LDAPConnection connect(String controller, String domain, String user, String password, boolean ssl) throws LDAPException {
        try {
            LDAPConnection connection = ssl
                    ? new LDAPConnection(new SSLUtil(new TrustAllTrustManager()).createSSLSocketFactory(), controller, 636)
                    : new LDAPConnection(controller, 389);
            connection.getConnectionOptions().setResponseTimeoutMillis(TIMEOUT_MILLIS);
            try {
                connection.bind(bindName(user, domain), password == null ? "" : password);
            } catch (LDAPException exception) {
                connection.close();
                throw exception;
            }
            return connection;
        } catch (java.security.GeneralSecurityException exception) {
            throw new LDAPException(com.unboundid.ldap.sdk.ResultCode.CONNECT_ERROR, exception.getMessage(), exception);
        }
    }

    /** "LDAP://dc/OU=x,DC=y" gives "OU=x,DC=y"; a bare DN is kept. */
    static String dnOf(String adsPath) {
        if (adsPath != null && adsPath.regionMatches(true, 0, "LDAP://", 0, 7)) {
            String rest = adsPath.substring(7);
            int slash = rest.indexOf('/');
            return slash < 0 ? rest : rest.substring(slash + 1);
        }
        return adsPath;
    }

    private static Properties toProperties(SearchResultEntry entry, String controller) {
        Properties props = new Properties();
        for (Attribute attribute : entry.getAttributes()) {
            props.setProperty(attribute.getName(), attribute.getValue());
        }
        props.setProperty("distinguishedName", entry.getDN());
        props.setProperty("adsPath", "LDAP://" + controller + "/" + entry.getDN());
        if (props.getProperty("name") == null) {
            String rdn = entry.getDN().split(",")[0];
            props.setProperty("name", rdn.substring(rdn.indexOf('=') + 1));
        }
        return props;
    }

    private static ArrayList<Properties> search(String domain, String controller, String user, String password, boolean ssl,
            String base, SearchScope scope, String filter, String... attributes) throws LDAPException {
        try (LDAPConnection connection = connect(controller, domain, user, password, ssl)) {
            SearchResult result = connection.search(base, scope, Filter.create(filter), attributes);
            ArrayList<Properties> list = new ArrayList<>();
            for (SearchResultEntry entry : result.getSearchEntries()) {
                list.add(toProperties(entry, controller));
            }
            return list;
        }
    }

    /** Organizational units of the domain: only the top ones when rootOnly, else all. */
    public ArrayList getOrgUnitsInDomain(String domain, String controller, String user, String password, boolean ssl, boolean rootOnly) throws LDAPException {
        return search(domain, controller, user, password, ssl, domainDN(domain), rootOnly ? SearchScope.ONE : SearchScope.SUB,
                "(objectClass=organizationalUnit)", "name", "description");
    }

    /** Organizational units right under the given path (or all under it when subTree). */
    public ArrayList getOrgUnitsInDomain(String domain, String controller, String user, String password, boolean ssl, String adsPath, boolean subTree) throws LDAPException {
        String base = adsPath == null || adsPath.isEmpty() ? domainDN(domain) : dnOf(adsPath);
        return search(domain, controller, user, password, ssl, base, subTree ? SearchScope.SUB : SearchScope.ONE,
                "(objectClass=organizationalUnit)", "name", "description");
    }

    public ArrayList getUserGroupsInDomain(String domain, String controller, String user, String password, boolean ssl) throws LDAPException {
        return search(domain, controller, user, password, ssl, domainDN(domain), SearchScope.SUB, "(objectClass=group)", "name", "sAMAccountName", "description");
    }

    public ArrayList getUserGroupsFromDomain(String domain, String controller, String user, String password, boolean ssl) throws LDAPException {
        return getUserGroupsInDomain(domain, controller, user, password, ssl);
    }

    /** Direct members of the group: computers when isComputer, else users and groups. */
    public ArrayList getUsersFromADGroup(String domain, String controller, String user, String password, String groupAdsPath, boolean ssl, boolean isComputer) throws LDAPException {
        String groupDN = Filter.encodeValue(dnOf(groupAdsPath));
        String filter = isComputer
                ? "(&(objectClass=computer)(memberOf=" + groupDN + "))"
                : "(&(|(&(objectClass=user)(!(objectClass=computer)))(objectClass=group))(memberOf=" + groupDN + "))";
        return search(domain, controller, user, password, ssl, domainDN(domain), SearchScope.SUB, filter, "name", "sAMAccountName", "objectClass", "mail");
    }

    private String[] accountNames(String domain, String controller, String user, String password, String adsPath, String changedSince, boolean ssl, String objectFilter) throws LDAPException {
        String base = adsPath == null || adsPath.isEmpty() ? domainDN(domain) : dnOf(adsPath);
        String since = changedSince == null || changedSince.isEmpty() ? "19700101000000" : changedSince;
        List<Properties> entries = search(domain, controller, user, password, ssl, base, SearchScope.ONE,
                "(&" + objectFilter + "(whenChanged>=" + Filter.encodeValue(since) + ".0Z))", "sAMAccountName", "name");
        List<String> names = new ArrayList<>();
        for (Properties entry : entries) {
            names.add(entry.getProperty("sAMAccountName", entry.getProperty("name")));
        }
        return names.toArray(new String[0]);
    }

    /** Account names of the users right under the path, changed since "yyyyMMddHHmmss". */
    public String[] getADUsersFromDomain(String domain, String adsPath, String user, String password, String changedSince, boolean ssl) throws LDAPException {
        return accountNames(domain, domain, user, password, adsPath, changedSince, ssl, "(objectClass=user)(!(objectClass=computer))");
    }

    /** Names of the computers right under the path, changed since "yyyyMMddHHmmss". */
    public String[] getComputersInOrgUnits(String domain, String adsPath, String user, String password, String changedSince, boolean ssl) throws LDAPException {
        return accountNames(domain, domain, user, password, adsPath, changedSince, ssl, "(objectClass=computer)");
    }

    /** The requested attributes of one account, or empty Properties when no such account. */
    public Properties getDomainUserInfo(String domain, String controller, String account, String user, String password, List attributes, boolean ssl) throws LDAPException {
        return getDomainUserInfo(domain, controller, account, user, password, attributes, ssl, true);
    }

    public Properties getDomainUserInfo(String domain, String controller, String account, String user, String password, List attributes, boolean ssl, boolean isUser) throws LDAPException {
        String name = account.contains("\\") ? account.substring(account.indexOf('\\') + 1) : account;
        if (!isUser && !name.endsWith("$")) {
            name = name + "$";
        }
        List<String> wanted = new ArrayList<>();
        if (attributes != null) {
            for (Object attribute : attributes) {
                wanted.add(String.valueOf(attribute));
            }
        }
        wanted.add("name");
        List<Properties> found = search(domain, controller, user, password, ssl, domainDN(domain), SearchScope.SUB,
                "(sAMAccountName=" + Filter.encodeValue(name) + ")", wanted.toArray(new String[0]));
        return found.isEmpty() ? new Properties() : found.get(0);
    }

    /** Domains this machine knows of from the system property "ad.domains" (comma separated). */
    public String[] getDomains() {
        String domains = System.getProperty("ad.domains");
        return domains == null || domains.trim().isEmpty() ? new String[0] : domains.trim().split("\\s*,\\s*");
    }
}
