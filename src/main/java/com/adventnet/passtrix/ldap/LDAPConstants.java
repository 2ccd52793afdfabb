/*
 * Constants for querying LDAP servers: string type codes "1" to "4", search type names, per-type
 * search filters and returned attributes for groups and organizational units, and result codes.
 * The Microsoft user filter ends open at "memberOf=", so a group DN and two closing parentheses
 * must be added before it is usable. LdapServerDetails bundles the per-type values so that
 * attributes can be looked up by type code.
 */
package com.adventnet.passtrix.ldap;

public class LDAPConstants {

	public static final String LDAP_SERVER="LDAP Server";

	/**
	 * Result codes: 0 success, 1 failure, 2 nothing to add.
	 */
	public static final int SUCCESS = 0 ;
	public static final int FAILURE = 1 ;
	public static final int NO_USERS_TO_ADD = 2 ;

	//LDAP types supported now
	public static final String MICROSOFT_AD_LDAP = "1";
	/**
	 * Type codes are strings, and the enum lookups compare them with equals, so "2" matches but an
	 * integer value converted another way might not.
	 */
	public static final String OPEN_LDAP = "2";
	public static final String NOVELL_LDAP = "3";
	public static final String OTHER_LDAP = "4";

	//LDAP search types
	public static final String SEARCH_FILTER = "search";
	public static final String LDAP_GROUPS = "groups";
	public static final String LDAP_OUS = "orgunits";

	//Constants for fetching LDAP groups
	//Microsoft LDAP
	public static final String FETCH_MS_LDAP_GROUPS_SEARCH_FILTER = "(objectCategory=group)";
	//Open LDAP
	public static final String FETCH_OPEN_LDAP_GROUPS_SEARCH_FILTER = "(objectClass=posixGroup)";
	//Novell LDAP
	public static final String FETCH_NOVELL_LDAP_GROUPS_SEARCH_FILTER = "";
	//Other LDAP
	public static final String FETCH_OTHER_LDAP_GROUPS_SEARCH_FILTER = "";

	//Attributes for return from the LDAP server
	//Microsoft LDAP
	public static final String[] MS_LDAP_GROUP_RETURNING_ATTRIB = {"distinguishedname"};
	//Open LDAP
	public static final String[] OPEN_LDAP_GROUP_RETURNING_ATTRIB = {"cn","objectClass"};
	//Novell LDAP
	public static final String[] NOVELL_LDAP_GROUP_RETURNING_ATTRIB = {""};
	//Other LDAP
	public static final String[] OTHER_LDAP_GROUP_RETURNING_ATTRIB = {""};

	//Constants for fetching LDAP ous
	//Microsoft LDAP
	public static final String FETCH_MS_LDAP_OUS_SEARCH_FILTER = "(objectCategory=organizationalUnit)";
	//Open LDAP
	public static final String FETCH_OPEN_LDAP_OUS_SEARCH_FILTER = "(objectClass=organizationalUnit)";
	//Novell LDAP
	public static final String FETCH_NOVELL_LDAP_OUS_SEARCH_FILTER = "";
	//Other LDAP
	public static final String FETCH_OTHER_LDAP_OUS_SEARCH_FILTER = "";

	//Attributes for return from the LDAP server
	//Microsoft LDAP
	public static final String[] MS_LDAP_OU_RETURNING_ATTRIB = {"distinguishedname"};
	//Open LDAP
	public static final String[] OPEN_LDAP_OU_RETURNING_ATTRIB = {"ou","objectClass"};
	//Novell LDAP
	public static final String[] NOVELL_LDAP_OU_RETURNING_ATTRIB = {""};
	//Other LDAP
	public static final String[] OTHER_LDAP_OU_RETURNING_ATTRIB = {""};

	//Constants for fetching users from LDAP server
	public static final String GET_USERS_FROM_MS_LDAP_SEARCH_FILTER = "(&(objectCategory=person)(objectClass=user)(memberOf=";
	/**
	 * objectClass=* matches every entry, so this filter alone does not limit the search to users.
	 */
	public static final String GET_USERS_FROM_OPEN_LDAP_SEARCH_FILTER = "(objectClass=*)";
	/**
	 * Both identifier values have the form "objectClass: value," with a trailing comma.
	 */
	public static final String OPEN_LDAP_USER_GROUP_IDENTIFIER_VALUE = "objectClass: posixGroup,";
	public static final String OPEN_LDAP_OU_IDENTIFIER_VALUE = "objectClass: organizationalUnit,";

	/**
	 * Null, not an empty array.
	 */
	public static final String[] DEFAULT_RETURNING_ATTRIB = null;
	
	/**
	 * Novell and other servers carry empty filters and single-empty-string attribute arrays, not
	 * nulls.
	 */
	public enum LdapServerDetails{
		MS_LDAP_DETAILS(	LDAPConstants.MICROSOFT_AD_LDAP,	LDAPConstants.MS_LDAP_GROUP_RETURNING_ATTRIB, LDAPConstants.FETCH_MS_LDAP_GROUPS_SEARCH_FILTER, LDAPConstants.MS_LDAP_OU_RETURNING_ATTRIB, LDAPConstants.FETCH_MS_LDAP_OUS_SEARCH_FILTER),
		OPEN_LDAP_DETAILS(	LDAPConstants.OPEN_LDAP,			LDAPConstants.OPEN_LDAP_GROUP_RETURNING_ATTRIB, LDAPConstants.FETCH_OPEN_LDAP_GROUPS_SEARCH_FILTER, LDAPConstants.OPEN_LDAP_OU_RETURNING_ATTRIB, LDAPConstants.FETCH_OPEN_LDAP_OUS_SEARCH_FILTER),
		NOVELL_LDAP_DETAILS(LDAPConstants.NOVELL_LDAP,		LDAPConstants.NOVELL_LDAP_GROUP_RETURNING_ATTRIB, LDAPConstants.FETCH_NOVELL_LDAP_GROUPS_SEARCH_FILTER, LDAPConstants.NOVELL_LDAP_OU_RETURNING_ATTRIB, LDAPConstants.FETCH_NOVELL_LDAP_OUS_SEARCH_FILTER),
		OTHER_LDAP_DETAILS(	LDAPConstants.OTHER_LDAP,			LDAPConstants.OTHER_LDAP_GROUP_RETURNING_ATTRIB, LDAPConstants.FETCH_OTHER_LDAP_GROUPS_SEARCH_FILTER, LDAPConstants.OTHER_LDAP_OU_RETURNING_ATTRIB, LDAPConstants.FETCH_OTHER_LDAP_OUS_SEARCH_FILTER);
		
		private final String ldapType;
	    private final String[] returningAttribsGroups;
	    private final String searchFilterGroups;
	    private final String[] returningAttribsOUs;
	    private final String searchFilterOUs;

	    /**
	     * Argument order is group attributes, group filter, OU attributes, OU filter; the enum
	     * constants above must follow it.
	     */
	    LdapServerDetails(String ldapType, String[] returningAttribs, String searchFilter, String[] returningAttribsOUs, String searchFilterOUs) {
	        this.ldapType = ldapType;
	        this.returningAttribsGroups = returningAttribs;
	        this.searchFilterGroups = searchFilter;
	        this.returningAttribsOUs = returningAttribsOUs;
	        this.searchFilterOUs = searchFilterOUs;
	    }
	    
	    /**
	     * Scans the four entries in order. A null or unknown code returns null; "2" returns
	     * {"cn","objectClass"}. The array returned is the shared constant itself, so changing it
	     * alters the value for every caller.
	     */
	    public static String[] getReturningAttribsGroups(String ldapType) {
	        for (LdapServerDetails serverDetails : values()) {
	            if (serverDetails.ldapType.equals(ldapType)) {
	                return serverDetails.returningAttribsGroups;
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * Same lookup for organizational units; "1" returns {"distinguishedname"}, and a null or
	     * unknown code returns null.
	     */
	    public static String[] getReturningAttribsOUs(String ldapType) {
	        for (LdapServerDetails serverDetails : values()) {
	            if (serverDetails.ldapType.equals(ldapType)) {
	                return serverDetails.returningAttribsOUs;
	            }
	        }
	        return null;
	    }
	}
   
}
