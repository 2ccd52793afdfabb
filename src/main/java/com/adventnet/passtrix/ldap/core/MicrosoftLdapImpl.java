/*
 * Supplies the search settings for one LDAP type: fixed filters for groups, organizational units
 * and users within a group, plus attribute lists from LDAPConstants. The two search methods write
 * these settings into the shared LDAPDomain object in place, then pass it to
 * LDAPConnectors.getSearchControlAnswers. The caller's object therefore keeps the changed filter,
 * base DN and attributes afterwards. Any exception is logged, and the search methods then return
 * null.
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

public class MicrosoftLdapImpl implements LDAPTypeInterface {

	private static final LDAPLogger LOGGER = new LDAPLogger(MicrosoftLdapImpl.class.getName());

	@Override
	public String getGroupsSearchFilter() {
		return "(objectCategory=group)";
	}

	@Override
	public String getOUsSearchFilter() {
		return "(objectCategory=organizationalUnit)";
	}

	@Override
	public String[] getGroupsReturningAttribs() {
		return LDAPConstants.MS_LDAP_GROUP_RETURNING_ATTRIB;
	}

	@Override
	public String[] getOUsReturningAttribs() {
		return LDAPConstants.MS_LDAP_OU_RETURNING_ATTRIB;
	}

	@Override
	public String getUserSearchFilterForGroups(LDAPDomain ldapServer) {
		// Side effect: the current baseDN is stored as the value for the {0} placeholder below, so
		// baseDN must hold the group DN when this is called.
		ldapServer.searchFilterArgs = new Object[] { ldapServer.baseDN };
		return "(&(objectCategory=person)(objectClass=user)(memberOf={0}))";
	}

	@Override
	public String getUserSearchFilterForOUs(LDAPDomain ldapServer) {
		return LDAPUtils.getLdapOUUserSearchFilter(ldapServer.ldapType);
	}

	@Override
	public SearchControlAnswers getSearchControlWithAnswers(LDAPDomain ldapServer, LdapContext context, Hashtable env,
			String searchType, String searchFilter) {
		SearchControlAnswers searchControlAnswers = null;
		try {
			if ("groups".equals(searchType)) {
				ldapServer.searchFilter = getGroupsSearchFilter();
				ldapServer.returningAttribs = getGroupsReturningAttribs();
			} else if ("orgunits".equals(searchType)) {
				ldapServer.searchFilter = getOUsSearchFilter();
				ldapServer.returningAttribs = getOUsReturningAttribs();
			}
			// An empty caller filter keeps the type default, so a groups search with "" uses
			// (objectCategory=group); any other text replaces the default.
			ldapServer.searchFilter = "".equals(searchFilter) ? ldapServer.searchFilter : searchFilter;
			searchControlAnswers = LDAPConnectors.getSearchControlAnswers(ldapServer, context, env, searchType);
		} catch (Exception ex) {
			LOGGER.severe(ex.getMessage(), ex);
		}
		return searchControlAnswers;
	}

	@Override
	public SearchControlAnswers getUserImportSearchControlWithAnswers(LDAPDomain ldapServer, LdapContext context,
			Hashtable env, String searchType, boolean isImportUsersInsideGroupOuObject) {
		SearchControlAnswers searchControlAnswers = null;
		try {
			if ("groups".equals(searchType) && !isImportUsersInsideGroupOuObject) {
				// Order matters here. baseDN still holds the group DN at this point, so it is
				// saved in groupsDN_microDir and captured as the filter argument before being
				// replaced by tempBaseDn, the base from which users are then searched.
				ldapServer.groupsDN_microDir = ldapServer.baseDN;
				ldapServer.searchFilter = getUserSearchFilterForGroups(ldapServer);
				ldapServer.baseDN = ldapServer.tempBaseDn;
				ldapServer.returningAttribs = null;
			} else if ("orgunits".equals(searchType) && !isImportUsersInsideGroupOuObject) {
				ldapServer.searchFilter = getUserSearchFilterForOUs(ldapServer);
				// Empties searchFilterArgs so that arguments set by an earlier group search are
				// not reused with the OU filter.
				ldapServer.searchFilterArgs = new Object[] {};
				ldapServer.returningAttribs = null;
			}
			// When isImportUsersInsideGroupOuObject is true, no field is changed and the search
			// reuses whatever settings are already on ldapServer; the type passed is always users.
			searchControlAnswers = LDAPConnectors.getSearchControlAnswers(ldapServer, context, env, "users");
		} catch (Exception ex) {
			LOGGER.severe(ex.getMessage(), ex);
		}
		return searchControlAnswers;
	}
}
