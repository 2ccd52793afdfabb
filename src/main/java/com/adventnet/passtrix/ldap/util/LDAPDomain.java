/*
 * Holds the connection settings, attribute-name mapping and per-request search state for one LDAP
 * directory, filled either from a submitted request map (createLdapDomainObject) or from a stored
 * database row (getLdapDomainDetails). getAttributes resolves each attribute field to a usable
 * LDAP attribute name and writes defaults back into blank fields, and getAttributeMappings inverts
 * that result. The three getters at the end pick a role, language or two-factor setting for the
 * current request by looking up groupName first and searchFilter second in the shared maps.
 */
package com.adventnet.passtrix.ldap.util;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ldap.core.LDAPDomainCore;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LDAPDomain {
    private static final Logger LOGGER = Logger.getLogger(LDAPDomain.class.getName());
    public static final String INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    public static final String SECURITY_AUTHENTICATION_SIMPLE = "simple";
    public static final String SECURITY_PROTOCOL_SSL = "ssl";
    public String domainName;
    public String providerUrl;
    public String secondaryProviderUrl;
    public String connectionMode;
    public String userName;
    public String password;
    public long resourceId;
    public long accountId;
    public String baseDN;
    public String prefix;
    public String ldapType;
    public String firstNameAttribute;
    public String lastNameAttribute;
    public String loginAttribute;
    public String mailAttribute;
    public String dnAttribute;
    public String telAttribute;
    public String mobAttribute;
    public String departmentAttribute;
    public String locationAttribute;
	public String loginUser;
	public Long loginUserId;
	public String ipAddress;
	public Long ldapId;
	public int serverPort;
    public String searchFilter;
    /**
     * Starts as an empty array rather than null, so callers can pass it on without a null check.
     */
    public Object[] searchFilterArgs = new Object[0];
    public String[] returningAttribs;
    public String[] groupNames;
    public String[] ouNames;
    public String groupName;
    public String ouName;
    public String tempBaseDn;
    public static final String REFERRAL_IGNORE = "ignore";
    /**
     * Starts as the empty string; createGroupsForOUs starts true.
     */
    public String groupsDN_microDir = "";
    public boolean createGroupsForOUs=true;
    /**
     * These three maps are keyed by a group name or a search filter, and the getter methods near
     * the end of the class read them by those keys.
     */
    public Map<String,Long> roleIdMap=new HashMap<>();
    public Map<String,Long> languageIdMap=new HashMap<>();
    public Map<String,Boolean> twoFactorAuthMap=new HashMap<>();

    /**
     * Copies every scalar and string field. The arrays are shared by reference, so changing an
     * element through one object shows in the other. roleIdMap, languageIdMap, twoFactorAuthMap
     * and createGroupsForOUs are not copied and keep their field initialisers in the new object.
     */
    public LDAPDomain(LDAPDomain ldapDomain){
        this.domainName = ldapDomain.domainName;
        this.providerUrl = ldapDomain.providerUrl;
        this.secondaryProviderUrl = ldapDomain.secondaryProviderUrl;
        this.connectionMode = ldapDomain.connectionMode;
        this.userName = ldapDomain.userName;
        this.password = ldapDomain.password;
        this.resourceId = ldapDomain.resourceId;
        this.accountId = ldapDomain.accountId;
        this.baseDN = ldapDomain.baseDN;
        this.prefix = ldapDomain.prefix;
        this.ldapType = ldapDomain.ldapType;
        this.firstNameAttribute = ldapDomain.firstNameAttribute;
        this.lastNameAttribute = ldapDomain.lastNameAttribute;
        this.loginAttribute = ldapDomain.loginAttribute;
        this.mailAttribute = ldapDomain.mailAttribute;
        this.dnAttribute = ldapDomain.dnAttribute;
        this.telAttribute = ldapDomain.telAttribute;
        this.mobAttribute = ldapDomain.mobAttribute;
        this.departmentAttribute = ldapDomain.departmentAttribute;
        this.locationAttribute = ldapDomain.locationAttribute;
        this.loginUser = ldapDomain.loginUser;
        this.loginUserId = ldapDomain.loginUserId;
        this.ipAddress = ldapDomain.ipAddress;
        this.ldapId = ldapDomain.ldapId;
        this.serverPort = ldapDomain.serverPort;
        this.searchFilter = ldapDomain.searchFilter;
        this.searchFilterArgs = ldapDomain.searchFilterArgs;
        this.returningAttribs = ldapDomain.returningAttribs;
        this.groupNames = ldapDomain.groupNames;
        this.ouNames = ldapDomain.ouNames;
        this.groupName = ldapDomain.groupName;
        this.ouName = ldapDomain.ouName;
        this.tempBaseDn = ldapDomain.tempBaseDn;
        this.groupsDN_microDir = ldapDomain.groupsDN_microDir;
    }
    public LDAPDomain() {

    }

	/**
	 * Any exception raised while reading the map is logged and swallowed, and the object is
	 * returned anyway. A failure before the assignment block leaves every field at its default. A
	 * missing or non-numeric "userId" fails only at the last step, so all fields except
	 * loginUserId are set.
	 */
	public static LDAPDomain createLdapDomainObject(Map<String, Object> request, String loginUser, String ipAddress, int serverPort) {
		LDAPDomain ldapDetails = new LDAPDomain();
		try {
			String baseDN = (String) request.get("baseDN");
			String providerUrl = (String) request.get("providerUrl");
			// Takes the text after the first "DC=", matched in any case. For
			// "OU=Staff,DC=corp,DC=example,DC=com", indexOf gives 9 and the substring starts at
			// 12, giving "corp,DC=example,DC=com". The replaceAll on the next line turns that into
			// "corp.example.com". A null baseDN throws here and ends in the catch.
			String domainName = baseDN.substring(baseDN.toUpperCase().indexOf("DC=") + 3);
			domainName = domainName.replaceAll("(?i),dc=", ".");
			// "(?i)" - makes a regular expression case insensitive
			String secondaryProviderUrl = (String) request.get("secondaryUrl");
			String connectionMode = (String) request.get("connectionmode");
			String principal = "";
			String credentials = "";
			Long resourceId = 0L;
			Long accountId = 0L;
			String prefix = (String) request.get("prefix");
			String ldapType = (String) request.get("ldapType");
			String firstNameAttribute = (String) request.get("firstNameAttribute");
			String lastNameAttribute = (String) request.get("lastNameAttribute");
			// The request keys for the attribute fields do not match the field names; for example,
			// loginAttribute is read from "samAccountName" and dnAttribute from
			// "distinguishedname".
			String loginAttribute = (String) request.get("samAccountName");
			String mailAttribute = (String) request.get("mail");
			String dnAttribute = (String) request.get("distinguishedname");
			String telAttribute = (String) request.get("telephoneNumber");
			String mobAttribute = (String) request.get("mobile");
			String departmentAttribute = (String) request.get("department");
			String locationAttribute = (String) request.get("location");


			String authOption = (String) request.get("authOption");

			// With "manual" authentication the bind name and password come from the request, and
			// resourceId and accountId stay 0. With any other value, userName and password stay ""
			// and both ids must parse as longs.
			if ("manual".equals(authOption)) {
				principal = (String) request.get("securityPrincipal");
				credentials = (String) request.get("securityCredential");
			}
			else {
				resourceId = Long.parseLong((String) request.get("resourceId"));
				accountId = Long.parseLong((String) request.get("accountId"));
			}
			Long ldapId = 0L;
			// Stays 0 when "ldapId" is absent or an empty string.
			if (request.get("ldapId") != null && !"".equals(request.get("ldapId"))) {
				ldapId = Long.valueOf((String) request.get("ldapId"));
			}

			ldapDetails.domainName = domainName;
			ldapDetails.providerUrl = providerUrl;
			ldapDetails.secondaryProviderUrl = secondaryProviderUrl;
			ldapDetails.connectionMode = connectionMode;
			ldapDetails.userName = principal;
			ldapDetails.password = credentials;
			ldapDetails.resourceId = resourceId;
			ldapDetails.accountId = accountId;
			ldapDetails.baseDN = baseDN;
			ldapDetails.prefix = prefix;
			ldapDetails.firstNameAttribute = firstNameAttribute;
			ldapDetails.lastNameAttribute = lastNameAttribute;
			ldapDetails.loginAttribute = loginAttribute;
			ldapDetails.mailAttribute = mailAttribute;
			ldapDetails.dnAttribute = dnAttribute;
			ldapDetails.telAttribute = telAttribute;
			ldapDetails.mobAttribute = mobAttribute;
			ldapDetails.departmentAttribute = departmentAttribute;
			ldapDetails.locationAttribute = locationAttribute;
			ldapDetails.ldapType = ldapType;
			ldapDetails.serverPort = serverPort;
			ldapDetails.loginUser = loginUser;
			ldapDetails.ipAddress = ipAddress;
			ldapDetails.ldapId = ldapId;
			ldapDetails.loginUserId = Long.valueOf((String) request.get("userId"));
			LOGGER.log(Level.INFO, "Ldap Type : {0}", ldapType);
			return ldapDetails;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in constructing LDAPDetails Object", ex);
			return ldapDetails;
		}
	}
	/**
	 * Resolves the numeric user id to a user name and delegates to the String overload.
	 */
	public static LDAPDomain getLdapDomainDetails(Long ldapID,Long userId) throws Exception{
	  	String userName = PMPUtils.getUserName(userId);
	  	return getLdapDomainDetails(ldapID,userName);
	}
	/**
	 * Builds the domain from the stored row for ldapID. The stored credential is decrypted,
	 * ipAddress is fixed to "localhost", serverPort is taken from ClientUtil.serverPort and
	 * loginUserId stays null. The search fields (searchFilter, groupName and the like) are not set
	 * here.
	 */
	public static LDAPDomain getLdapDomainDetails(Long ldapID,String loginUser) throws Exception{
		LOGGER.log(Level.INFO, "Getting LDAPServer details from database for LDAP ID - {0} by user ID {1}",new String[] {String.valueOf(ldapID),loginUser});
		Row ldapRow=LDAPUtils.getLDAPRow(ldapID);
		LDAPDomain ldapDomain = new LDAPDomain();
		ldapDomain.domainName = ldapRow.getString("DOMAIN_NAME");
		ldapDomain.providerUrl=ldapRow.getString("PROVIDER_URL");
		ldapDomain.secondaryProviderUrl=ldapRow.getString("SECONDARY_PROVIDER_URL");
		ldapDomain.connectionMode=ldapRow.getString("SECURITY_AUTHENTICATION");
		ldapDomain.userName=ldapRow.getString("SECURITY_PRINCIPAL");
		ldapDomain.password= PasstrixCryptoUtil.decrypt((String)ldapRow.get("SECURITY_CREDENTIAL"));
		ldapDomain.resourceId=ldapRow.getLong("RESOURCEID");
		ldapDomain.accountId=ldapRow.getLong("ACCOUNTID");
		ldapDomain.baseDN=ldapRow.getString("SEARCH_SUB_CONTEXT");
		// The numeric LDAPTYPE column becomes its decimal string, matching the String form that
		// createLdapDomainObject stores.
		ldapDomain.ldapType = String.valueOf(ldapRow.getLong("LDAPTYPE"));
		ldapDomain.loginUser = loginUser;
		ldapDomain.ipAddress = "localhost";
		ldapDomain.ldapId=ldapRow.getLong("LDAP_ID");
		ldapDomain.serverPort= ClientUtil.serverPort;

		ldapDomain.prefix=ldapRow.getString("PREFIX");
		ldapDomain.firstNameAttribute=ldapRow.getString("FIRST_NAME");
		ldapDomain.lastNameAttribute=ldapRow.getString("LAST_NAME");
		ldapDomain.loginAttribute=ldapRow.getString("LOGIN_ATTRIBUTE");
		ldapDomain.mailAttribute=ldapRow.getString("MAIL_ATTRIBUTE");
		ldapDomain.dnAttribute=ldapRow.getString("DN_ATTRIBUTE");
		ldapDomain.telAttribute=ldapRow.getString("TELNO_ATTRIBUTE");
		ldapDomain.mobAttribute=ldapRow.getString("MOBNO_ATTRIBUTE");
		ldapDomain.departmentAttribute=ldapRow.getString("DEPT_ATTRIBUTE");
		ldapDomain.locationAttribute=ldapRow.getString("LOCATION_ATTRIBUTE");
		return ldapDomain;
	}

    /**
     * Returns the LDAP attribute Details
     *
     * @return Attributes
     */
    public Properties getAttributes(){
        // Each property key equals the field name. Because getNotNullAttributes fills blank
        // fields, calling this method also changes the object, and every later read sees the
        // default names.
        Properties config = new Properties();
        config.setProperty("firstNameAttribute", getNotNullAttributes("firstNameAttribute", this.firstNameAttribute));
        config.setProperty("lastNameAttribute", getNotNullAttributes("lastNameAttribute", this.lastNameAttribute));
        config.setProperty("loginAttribute", getNotNullAttributes("loginAttribute", this.loginAttribute));
        config.setProperty("mailAttribute", getNotNullAttributes("mailAttribute", this.mailAttribute));
        config.setProperty("dnAttribute", getNotNullAttributes("dnAttribute", this.dnAttribute));
        config.setProperty("telAttribute", getNotNullAttributes("telAttribute", this.telAttribute));
        config.setProperty("mobAttribute", getNotNullAttributes("mobAttribute", this.mobAttribute));
        config.setProperty("departmentAttribute", getNotNullAttributes("departmentAttribute", this.departmentAttribute));
        config.setProperty("locationAttribute", getNotNullAttributes("locationAttribute", this.locationAttribute));
        return config;
    }
    private String getNotNullAttributes(String propertyName, String propertyValue){
        // A null, empty or whitespace-only value is replaced by the default for that field, which
        // is both stored in the field and returned. A non-blank value is returned as given,
        // without trimming.
        if (propertyValue == null || propertyValue.trim().isEmpty()) {
            switch(propertyName){
                case "firstNameAttribute":
                    this.firstNameAttribute = "givenName";
                    return firstNameAttribute;
                case "lastNameAttribute":
                    this.lastNameAttribute = "sn";
                    return lastNameAttribute;
                case "loginAttribute":
                    this.loginAttribute = "samAccountName";
                    return loginAttribute;
                case "mailAttribute":
                    this.mailAttribute = "mail";
                    return mailAttribute;
                case "dnAttribute":
                    this.dnAttribute = "distinguishedName";
                    return dnAttribute;
                case "telAttribute":
                    this.telAttribute = "telephoneNumber";
                    return telAttribute;
                case "mobAttribute":
                    this.mobAttribute = "mobile";
                    return mobAttribute;
                case "departmentAttribute":
                    this.departmentAttribute = "department";
                    return departmentAttribute;
                case "locationAttribute":
                    this.locationAttribute = "physicalDeliveryOfficeName";
                    return locationAttribute;
            }
        }
        return propertyValue;
    }

    /**
     * Returns the LDAP attribute Mapping Details
     *
     * @return attribute mapping details
     */
    public Map<String, List<String>> getAttributeMappings() {
        // Inverts getAttributes into LDAP attribute name → property keys that use it. The
        // case-insensitive TreeMap puts "mail" and "Mail" under one entry. For example, if
        // loginAttribute and mailAttribute are both "mail", the entry "mail" lists both keys. The
        // order within the list follows Properties iteration, which has no fixed order.
        Map<String, List<String>> mapping = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<Object, Object> attribute : getAttributes().entrySet()) {
            List<String> list = mapping.get(attribute.getValue());
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add((String) attribute.getKey());
            // When the key already exists, put keeps the casing of the first key stored and only
            // replaces the list.
            mapping.put((String) attribute.getValue(), list);
        }
        return mapping;
    }

    @Override
    public String toString() {
        // The password is always printed as asterisks. searchFilterArgs and the three lookup maps
        // are left out.
        return "LDAPDomain{" +
                "domainName='" + domainName + '\'' +
                ", providerUrl='" + providerUrl + '\'' +
                ", secondaryProviderUrl='" + secondaryProviderUrl + '\'' +
                ", connectionMode='" + connectionMode + '\'' +
                ", userName='" + userName + '\'' +
                ", password='*******" + '\'' +
                ", resourceId=" + resourceId +
                ", accountId=" + accountId +
                ", baseDN='" + baseDN + '\'' +
                ", prefix='" + prefix + '\'' +
                ", ldapType='" + ldapType + '\'' +
                ", firstNameAttribute='" + firstNameAttribute + '\'' +
                ", lastNameAttribute='" + lastNameAttribute + '\'' +
                ", loginAttribute='" + loginAttribute + '\'' +
                ", mailAttribute='" + mailAttribute + '\'' +
                ", dnAttribute='" + dnAttribute + '\'' +
                ", telAttribute='" + telAttribute + '\'' +
                ", mobAttribute='" + mobAttribute + '\'' +
                ", departmentAttribute='" + departmentAttribute + '\'' +
                ", locationAttribute='" + locationAttribute + '\'' +
                ", loginUser='" + loginUser + '\'' +
                ", loginUserId=" + loginUserId +
                ", ipAddress='" + ipAddress + '\'' +
                ", ldapId=" + ldapId +
                ", serverPort=" + serverPort +
                ", searchFilter='" + searchFilter + '\'' +
                ", returningAttribs=" + Arrays.toString(returningAttribs) +
                ", groupNames=" + Arrays.toString(groupNames) +
                ", ouNames=" + Arrays.toString(ouNames) +
                ", groupName='" + groupName + '\'' +
                ", ouName='" + ouName + '\'' +
                ", tempBaseDn='" + tempBaseDn + '\'' +
                '}';
    }

    /**
     * Both groupName and searchFilter must be non-null because isEmpty is called on them. A
     * non-empty groupName that is not in the map falls through to searchFilter. If neither key
     * matches, the default comes from LDAPDomainCore.
     */
    public long getRoleIdForCurrentRequest(){
        Long roleId=null;
        if(!this.groupName.isEmpty() && roleIdMap.containsKey(this.groupName)){
            roleId=roleIdMap.get(this.groupName);
        }else if(!this.searchFilter.isEmpty() && roleIdMap.containsKey(this.searchFilter)){
            roleId=roleIdMap.get(this.searchFilter);
        }
        if(roleId != null){
            return roleId;
        }
        return LDAPDomainCore.getDefaultRoleIdForLDAPRequest();
    }

    /**
     * Uses the same groupName-then-searchFilter lookup as the role getter, here against
     * languageIdMap, with LDAPDomainCore's language default as the fallback.
     */
    public long getLanguageIdForCurrentRequest(){
        Long languageId=null;
        if(!this.groupName.isEmpty() && languageIdMap.containsKey(this.groupName)){
            languageId=languageIdMap.get(this.groupName);
        }else if(!this.searchFilter.isEmpty() && languageIdMap.containsKey(this.searchFilter)){
            languageId=languageIdMap.get(this.searchFilter);
        }
        if(languageId != null){
            return languageId;
        }
        return LDAPDomainCore.getDefaultLanguageIdForLDAPRequest();
    }

    /**
     * Uses the same lookup order against twoFactorAuthMap, but has no external fallback: if
     * neither key matches, the result is false.
     */
    public boolean getTwoFactorStatusForCurrentRequest(){
        boolean isTwoFactorEnabled=false;
        if(!this.groupName.isEmpty() && twoFactorAuthMap.containsKey(this.groupName)){
            isTwoFactorEnabled=twoFactorAuthMap.get(this.groupName);
        }else if(!this.searchFilter.isEmpty() && twoFactorAuthMap.containsKey(this.searchFilter)){
            isTwoFactorEnabled=twoFactorAuthMap.get(this.searchFilter);
        }
        return isTwoFactorEnabled;
    }
}
