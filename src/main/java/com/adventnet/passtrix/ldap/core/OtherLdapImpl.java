/*
 * Fallback directory type that supplies no filters of its own: every filter getter returns "" and
 * the attribute getters return the default list. Searches therefore depend on a filter passed in
 * by the caller or already stored on the LDAPDomain. As with the other implementations, the
 * settings are written onto the shared LDAPDomain, the work is delegated to LDAPConnectors, and
 * failures are logged and turned into a null result.
 */
package com.adventnet.passtrix.ldap.core;

import com.adventnet.passtrix.ldap.LDAPConstants;
import com.adventnet.passtrix.ldap.LDAPTypeInterface;
import com.adventnet.passtrix.ldap.util.LDAPConnectors;
import com.adventnet.passtrix.ldap.util.LDAPDomain;
import com.adventnet.passtrix.ldap.util.LDAPLogger;
import com.adventnet.passtrix.ldap.util.SearchControlAnswers;

import java.util.Hashtable;

import javax.naming.ldap.LdapContext;

public class OtherLdapImpl implements LDAPTypeInterface
{
    private static final LDAPLogger LOGGER = new LDAPLogger(MicrosoftLdapImpl.class.getName());

    @Override
    public String getGroupsSearchFilter()
    {
        return "";
    }

    @Override
    public String getOUsSearchFilter()
    {
        return "";
    }

    @Override
    public String[] getGroupsReturningAttribs()
    {
        return LDAPConstants.DEFAULT_RETURNING_ATTRIB;
    }

    @Override
    public String[] getOUsReturningAttribs()
    {
        return LDAPConstants.DEFAULT_RETURNING_ATTRIB;
    }

    @Override
    public String getUserSearchFilterForGroups(final LDAPDomain ldapServer)
    {
        return "";
    }

    @Override
    public String getUserSearchFilterForOUs(final LDAPDomain ldapServer)
    {
        return "";
    }

    @Override
    public SearchControlAnswers getSearchControlWithAnswers(LDAPDomain ldapServer, LdapContext context, Hashtable env, String searchType, String searchFilter)
    {
        SearchControlAnswers searchControlAnswers = null;
        try
        {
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
            // With no caller filter, a groups or orgunits search keeps "" here.
            // validateLdapSearchParams skips an empty filter, so the value is passed to
            // context.search unchecked.
            ldapServer.searchFilter = "".equals(searchFilter) ? ldapServer.searchFilter : searchFilter;
            searchControlAnswers = LDAPConnectors.getSearchControlAnswers(ldapServer, context, env, searchType);
        }
        catch (Exception ex)
        {
            // Exceptions are logged, not rethrown, so a null return is the only signal that the
            // search failed.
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
            // This branch and the next apply only when users are not imported from inside the
            // group or OU object; otherwise the stored LDAPDomain settings are used as they are.
            if ("groups".equals(searchType) && !isImportUsersInsideGroupOuObject)
            {
                ldapServer.searchFilter = getUserSearchFilterForGroups(ldapServer);
                // Only the groups path resets baseDN from tempBaseDn; the orgunits path keeps the
                // current baseDN.
                ldapServer.baseDN = ldapServer.tempBaseDn;
                // A null attribute list makes SearchControls return every attribute if
                // getSearchControlAnswers has to build fallback controls.
                ldapServer.returningAttribs = null;
            }
            else if ("orgunits".equals(searchType) && !isImportUsersInsideGroupOuObject)
            {
                ldapServer.searchFilter = getUserSearchFilterForOUs(ldapServer);
                ldapServer.returningAttribs = null;
            }
            searchControlAnswers = LDAPConnectors.getSearchControlAnswers(ldapServer, context, env, "users");
        }
        catch (Exception ex)
        {
            LOGGER.severe(ex.getMessage(), ex);
        }
        return searchControlAnswers;
    }
}
