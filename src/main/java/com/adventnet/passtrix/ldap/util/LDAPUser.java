/*
 * Mutable holder for one LDAP user, with the connection settings, search settings and
 * attribute-name mapping used to read that user. All fields are public and are set directly, with
 * no accessors or validation. toString prints every field but masks the password.
 */
package com.adventnet.passtrix.ldap.util;

public class LDAPUser {

	public String samAccountName;
	public String firstName;
	public String lastName;
	public String emailAddress;
	/**
	 * A primitive int, so the port is 0 until set rather than null.
	 */
	public int serverPort;
	public String providerUrl;
	public String secondaryProviderUrl;
	public String dnName;
	/**
	 * Stored as a String, not a boolean, so callers compare its text.
	 */
	public String isSSL;
	public boolean isTwoFactorEnabled = false;
	public String landline;
	public String mobile;
	public String ldapUserPrincipal;
	/**
	 * Kept as plain text in the object. Only toString hides it.
	 */
	public String ldapPassword;
	public String baseDn;
	public String searchFilter;
	public String prefix;
	public String groupName;
	public String ldapType;
	/**
	 * Each value of Constant below equals one of these field names, except that department and
	 * location pair with DEPARTMENT_ATTRIBUTE and LOCATION_ATTRIBUTE, which have no field of that
	 * name.
	 */
	public String firstNameAttribute;
	public String lastNameAttribute;
	public String loginAttribute;
	public String mailAttribute;
	public String dnAttribute;
	public String telAttribute;
	public String mobAttribute;
	public Long ldapId;
	public String defRole;
	public String department;
	public String location;
	public Long detailsId;

	/**
	 * These stay null until the user is matched to a local user and contact record.
	 */
	public Long userId = null;
    public Long contactId = null;

    /**
     * An inner class holding only compile-time constant keys. Its private throwing constructor
     * prevents instances, and the constants are reached as LDAPUser.Constant.NAME.
     */
    public class Constant {

        private Constant() {
        	  throw new IllegalStateException("Utility class");
        }
 
		public static final String LOGIN_ATTRIBUTE = "loginAttribute";
		public static final String FIRST_NAME_ATTRIBUTE = "firstNameAttribute";
        public static final String LAST_NAME_ATTRIBUTE = "lastNameAttribute";
        public static final String MAIL_ATTRIBUTE = "mailAttribute";
        public static final String DN_ATTRIBUTE = "dnAttribute";
        public static final String TEL_ATTRIBUTE = "telAttribute";
        public static final String DEPARTMENT_ATTRIBUTE = "departmentAttribute";
        public static final String LOCATION_ATTRIBUTE = "locationAttribute";
        public static final String MOB_ATTRIBUTE = "mobAttribute";
        
    }

	/**
	 * The password prints as "******" when set and as null when unset, so logs show whether one
	 * exists without revealing it. All other fields, including the principal, print as stored.
	 */
	@Override
	public String toString() {
		return "LDAPUser [samAccountName='" + samAccountName + '\'' +
				", firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				", emailAddress='" + emailAddress + '\'' +
				", serverPort=" + serverPort +
				", providerUrl='" + providerUrl + '\'' +
				", secondaryProviderUrl='" + secondaryProviderUrl + '\'' +
				", dnName='" + dnName + '\'' +
				", isSSL='" + isSSL + '\'' +
				", isTwoFactorEnabled=" + isTwoFactorEnabled +
				", landline='" + landline + '\'' +
				", mobile='" + mobile + '\'' +
				", ldapUserPrincipal='" + ldapUserPrincipal + '\'' +
				", ldapPassword='" + (ldapPassword == null ? null : "******") + '\'' +
				", baseDn='" + baseDn + '\'' +
				", searchFilter='" + searchFilter + '\'' +
				", prefix='" + prefix + '\'' +
				", groupName='" + groupName + '\'' +
				", ldapType='" + ldapType + '\'' +
				", firstNameAttribute='" + firstNameAttribute + '\'' +
				", lastNameAttribute='" + lastNameAttribute + '\'' +
				", loginAttribute='" + loginAttribute + '\'' +
				", mailAttribute='" + mailAttribute + '\'' +
				", dnAttribute='" + dnAttribute + '\'' +
				", telAttribute='" + telAttribute + '\'' +
				", mobAttribute='" + mobAttribute + '\'' +
				", ldapId=" + ldapId +
				", defRole='" + defRole + '\'' +
				", department='" + department + '\'' +
        ", location='" + location + '\'' +
        ", detailsId=" + detailsId +

				", userId=" + userId +
				", contactId=" + contactId +
				']';
	}
}
