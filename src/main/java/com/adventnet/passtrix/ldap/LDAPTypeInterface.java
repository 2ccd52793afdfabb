/*
 * Contract that each kind of LDAP server implements. It supplies search filters and returned
 * attributes for groups and organizational units, and user filters built from an LDAPDomain. It
 * also builds search controls, with their answers, from an open LdapContext, its environment and a
 * search base; for user import, a flag chooses between the OU search and the group search.
 */
package com.adventnet.passtrix.ldap;

import com.adventnet.passtrix.ldap.util.LDAPDomain;
import com.adventnet.passtrix.ldap.util.SearchControlAnswers;

import java.util.Hashtable;

import javax.naming.ldap.LdapContext;

public interface LDAPTypeInterface {

       public String getGroupsSearchFilter();

       public String getOUsSearchFilter();

       public String[] getGroupsReturningAttribs();

       public String[] getOUsReturningAttribs();

       public String getUserSearchFilterForGroups(LDAPDomain ldapDomain);

       public String getUserSearchFilterForOUs(LDAPDomain ldapDomain);

       public SearchControlAnswers getSearchControlWithAnswers(LDAPDomain
       ldapDomain, LdapContext ctx, Hashtable env, String searchBase, String
       searchType);

       public SearchControlAnswers getUserImportSearchControlWithAnswers(LDAPDomain
       ldapDomain, LdapContext ctx, Hashtable env, String searchBase, boolean
       isOUImport);
}
