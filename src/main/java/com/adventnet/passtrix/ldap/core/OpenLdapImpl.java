/*
 * Supplies the OpenLDAP-style search settings (posixGroup and organizationalUnit filters and
 * attribute lists) and runs directory searches through LDAPConnectors.getSearchControlAnswers.
 * Both search methods write the filter, filter arguments and returned attributes onto the shared
 * LDAPDomain before delegating, so those fields keep the values of the last call. Failures are
 * logged, and the methods then return null instead of throwing.
 */
package com.adventnet.passtrix.ldap.core;

import com.adventnet.passtrix.ldap.LDAPConstants;
import com.adventnet.passtrix.ldap.LDAPTypeInterface;
import com.adventnet.passtrix.ldap.util.LDAPConnectors;
import com.adventnet.passtrix.ldap.util.LDAPDomain;
import com.adventnet.passtrix.ldap.util.LDAPLogger;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.ldap.util.SearchControlAnswers;

import java.util.Hashtable;

import javax.naming.ldap.LdapContext;

public class OpenLdapImpl implements LDAPTypeInterface
{
    private static final LDAPLogger LOGGER = new LDAPLogger(OpenLdapImpl.class.getName());

    @Override
    public String getGroupsSearchFilter()
    {
        return "(objectClass=posixGroup)";
    }

    @Override
    public String getOUsSearchFilter()
    {
        return "(objectClass=organizationalUnit)";
    }

    @Override
    public String[] getGroupsReturningAttribs()
    {
        return LDAPConstants.OPEN_LDAP_GROUP_RETURNING_ATTRIB;
    }

    @Override
    public String[] getOUsReturningAttribs()
    {
        return LDAPConstants.OPEN_LDAP_OU_RETURNING_ATTRIB;
    }

    @Override
    public String getUserSearchFilterForGroups(final LDAPDomain ldapServer)
    {
        // For ldapType "1" the search gets one filter argument, the group DN built from groupName
        // and baseDN, which context.search substitutes into the filter's placeholder. For any
        // other type the argument array is emptied so that arguments from an earlier search are
        // not reused.
        if ("1".equals(ldapServer.ldapType))
        {
            ldapServer.searchFilterArgs = new Object[]
                    {
                            LDAPUtils.buildLdapGroupDN(ldapServer.ldapType, ldapServer.groupName, ldapServer.baseDN)
                    };
        }
        else
        {
            ldapServer.searchFilterArgs = new Object[]
                    {
                    };
        }
        // The filter is built from the same three fields; the caller stores it in
        // ldapServer.searchFilter alongside the arguments set above.
        return LDAPUtils.getLdapGroupUserSearchFilter(ldapServer.ldapType, ldapServer.groupName, ldapServer.baseDN);
    }

    @Override
    public String getUserSearchFilterForOUs(final LDAPDomain ldapServer)
    {
        return LDAPUtils.getLdapOUUserSearchFilter(ldapServer.ldapType);
    }

    @Override
    public SearchControlAnswers getSearchControlWithAnswers(LDAPDomain ldapServer, LdapContext context, Hashtable env, String searchType, String searchFilter)
    {
        SearchControlAnswers searchControlAnswers = null;
        try
        {
            // For any searchType other than "groups" or "orgunits", the filter and attributes
            // already on ldapServer are kept.
            if ("groups".equals(searchType))
            {
                ldapServer.searchFilter = getGroupsSearchFilter();
                ldapServer.returningAttribs = getGroupsReturningAttribs();
            }
            else if ("orgunits".equals(searchType))
            {
                ldapServer.searchFilter = getOUsSearchFilter();
                ldapServer.returningAttribs = getOUsReturningAttribs();
            }
            // An empty searchFilter keeps the type default, and any other value replaces it; a
            // null also replaces it, because "".equals(null) is false. Example: searchType
            // "groups" with searchFilter "" searches "(objectClass=posixGroup)".
            ldapServer.searchFilter = "".equals(searchFilter) ? ldapServer.searchFilter : searchFilter;
            searchControlAnswers = LDAPConnectors.getSearchControlAnswers(ldapServer, context, env, searchType);
        }
        catch (Exception ex)
        {
            // Any failure, including a SearchControlException from getSearchControl, ends here, so
            // callers receive null and must check for it.
            LOGGER.severe(ex.getMessage(), ex);
        }
        return searchControlAnswers;
    }

    @Override
    public SearchControlAnswers getUserImportSearchControlWithAnswers(final LDAPDomain ldapServer, final LdapContext context, final Hashtable env, final String searchType, final boolean isImportUsersInsideGroupOuObject)
    {
        SearchControlAnswers searchControlAnswers = null;
        try
        {
            // When isImportUsersInsideGroupOuObject is true, neither branch runs and the search
            // reuses whatever filter, arguments and attributes ldapServer already holds.
            if ("groups".equals(searchType) && !isImportUsersInsideGroupOuObject)
            {
                ldapServer.searchFilter = getUserSearchFilterForGroups(ldapServer);
                ldapServer.returningAttribs = LDAPConstants.DEFAULT_RETURNING_ATTRIB;
            }
            else if ("orgunits".equals(searchType) && !isImportUsersInsideGroupOuObject)
            {
                ldapServer.searchFilter = getUserSearchFilterForOUs(ldapServer);
                // The OU user filter is built from ldapType alone and is given no filter
                // arguments, so any earlier ones are cleared.
                ldapServer.searchFilterArgs = new Object[0];
                ldapServer.returningAttribs = LDAPConstants.DEFAULT_RETURNING_ATTRIB;
            }
            // The type is always "users", so the first search in getSearchControl asks for all
            // attributes. The returningAttribs set above are only used when that search falls back
            // after a paging rejection.
            searchControlAnswers = LDAPConnectors.getSearchControlAnswers(ldapServer, context, env, "users");
        }
        catch (Exception ex)
        {
            LOGGER.severe(ex.getMessage(), ex);
        }
        return searchControlAnswers;
    }

}
