/*
 * Mutable holder for one user's profile, contact, authentication and REST API settings, together
 * with request context such as the logged-in user, IP address, client type and the id of the user
 * being operated on. It can be filled field by field through its setters, or in one step from a
 * DataObject. The DataObject constructor checks for each of six tables and, when one is present,
 * copies columns from a row of that table into fields. Tables that are absent leave the field
 * defaults in place. Getter and setter pairs only store and return values, with no validation or
 * conversion.
 */
package com.adventnet.passtrix.user;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.InputStream;
import java.util.logging.Logger;

public class UserDetails {

	public static final Logger LOGGER = Logger.getLogger(UserDetails.class.getName());

	private Long loggedInUserId;

	private String loggedInUserName;

	private String ipAddress;

	/**
	 * Starts at 0 rather than null, so getUserIdToOperate returns 0 until a caller sets it. The
	 * DataObject constructor never sets it.
	 */
	private Long userIdToOperate = 0L;

	/**
	 * Primitive int with default 0. Neither constructor assigns it.
	 */
	private int clientType;

	/**
	 * Defaults to 0. It is replaced by the ADMINRESTAPISTATUS column when Ptrx_ApiAuthKey is
	 * present, and a null column value makes it null.
	 */
	private Long restApiStatus = 0L;

	private Boolean sdkAccessStatus = false;

	private Boolean userRestApiStatus = false;

	/**
	 * Defaults to an empty string. Neither constructor sets the token, so only setAuthtoken
	 * changes it.
	 */
	private String authtoken = "";

	/**
	 * -1 until filled from the VALIDITY column of Ptrx_ApiAuthKey.
	 */
	private Long expiryTime = -1L;

	/**
	 * Separate from expiryTime, and left at -1 by both constructors. Only setAuthtokenValidity
	 * changes it.
	 */
	private Long authtokenValidity = -1L;

	/**
	 * The only Boolean flag here that defaults to true. A null ISHOSTCHECKENABLED column turns it
	 * into null.
	 */
	private Boolean isHostCheckEnabled = true;

	private String dnsName = "";

	private Boolean invalidateAuthtoken = false;

	private Boolean allowAddResForOtherUsers = false;

	private Boolean enforceAuthtokenChange = false;

	private Boolean strictRestApiUserStatus =false;

	private Long tokenValidityDays = -1L;

	private String userNameToEdit = null;

	/**
	 * Filled from the FIRST_NAME column of AaaUser by the DataObject constructor.
	 */
	private String userName = null;

	/**
	 * Filled from the MIDDLE_NAME column, while lastName comes from LAST_NAME.
	 */
	private String firstName = null;

	private String lastName = null;

	private String email = null;

	private String secondaryEmailId = null;

	/**
	 * Department and location default to an empty string, unlike the other string fields, which
	 * start as null. Loading Ptrx_UserDetails replaces both with the DEPT and LOCATION values,
	 * which may be null.
	 */
	private String department = "";

	private String location = "";

	private Boolean isSuperAdmin =false;

	/**
	 * Read through Row.getLong from WEBACCESSSTATUS, unlike the other numeric columns, which are
	 * cast from Row.get.
	 */
	private Long webAccess =0L;

	private boolean isMobileAllowed =false;

	private boolean isAddonAllowed =false;

	private String languageCode = null;

	private boolean twoFactorAuthentication =false;

	/**
	 * Set from the PASSWDRULE_ID column of AaaPassword. It stays null when that table is absent.
	 */
	private Long passwordPolicyId = null;

	private String password = null;

	private String phoneFactorUserName = null;

	private String rsaUserName = null;

	private String radiusUserName = null;

	private String duoUserName = null;

	/**
	 * landlineNumber and mobileNumber come from the LANDLINE and MOBILE columns of AaaContactInfo.
	 * The landline and mobile fields below come from columns of the same names in
	 * Ptrx_AaaContactInfo. The two pairs are independent, and loading one table never fills the
	 * other pair.
	 */
	private String landlineNumber = null;

	private String mobileNumber = null;

	private String landlineCountryCode = null;

	private String landline = null;

	private String landlineExtension = null;

	private String mobileCountryCode = null;

	private String mobile = null;

	private String primaryContact = null;

	/**
	 * Package-private. The stream is held by reference only, and this class never reads or closes
	 * it, so whoever supplies it stays responsible for closing it.
	 */
	InputStream userCertIs = null;


	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public Long getAuthtokenValidity() {
		return authtokenValidity;
	}

	public void setAuthtokenValidity(Long authtokenValidity) {
		this.authtokenValidity = authtokenValidity;
	}

	public String getUserNameToEdit() {
		return userNameToEdit;
	}

	public void setUserNameToEdit(String userNameToEdit) {
		this.userNameToEdit = userNameToEdit;
	}

	public boolean isTwoFactorAuthentication() {
		return twoFactorAuthentication;
	}

	public void setTwoFactorAuthentication(boolean twoFactorAuthentication) {
		this.twoFactorAuthentication = twoFactorAuthentication;
	}

	public String getLandlineNumber() {
		return landlineNumber;
	}

	public void setLandlineNumber(String landlineNumber) {
		this.landlineNumber = landlineNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getLandlineCountryCode() {
		return landlineCountryCode;
	}

	public void setLandlineCountryCode(String landlineCountryCode) {
		this.landlineCountryCode = landlineCountryCode;
	}

	public String getLandline() {
		return landline;
	}

	public void setLandline(String landline) {
		this.landline = landline;
	}

	public String getLandlineExtension() {
		return landlineExtension;
	}

	public void setLandlineExtension(String landlineExtension) {
		this.landlineExtension = landlineExtension;
	}

	public String getMobileCountryCode() {
		return mobileCountryCode;
	}

	public void setMobileCountryCode(String mobileCountryCode) {
		this.mobileCountryCode = mobileCountryCode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPrimaryContact() {
		return primaryContact;
	}

	public void setPrimaryContact(String primaryContact) {
		this.primaryContact = primaryContact;
	}

	public String getPhoneFactorUserName() {
		return phoneFactorUserName;
	}

	/**
	 * Writes phoneFactorUserName, though its name differs from the getter getPhoneFactorUserName.
	 * Calls must use this exact spelling.
	 */
	public void setPhoneFactoeUserName(String phoneFactoeUserName) {
		this.phoneFactorUserName = phoneFactoeUserName;
	}

	public String getRsaUserName() {
		return rsaUserName;
	}

	public void setRsaUserName(String rsaUserName) {
		this.rsaUserName = rsaUserName;
	}

	public String getRadiusUserName() {
		return radiusUserName;
	}

	public void setRadiusUserName(String radiusUserName) {
		this.radiusUserName = radiusUserName;
	}

	public String getDuoUserName() {
		return duoUserName;
	}

	public void setDuoUserName(String duoUserName) {
		this.duoUserName = duoUserName;
	}

	public boolean isMobileAllowed() {
		return isMobileAllowed;
	}

	public void setMobileAllowed(boolean mobileAllowed) {
		isMobileAllowed = mobileAllowed;
	}

	public boolean isAddonAllowed() {
		return isAddonAllowed;
	}

	public void setAddonAllowed(boolean addonAllowed) {
		isAddonAllowed = addonAllowed;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public Long getWebAccess() {
		return webAccess;
	}

	public void setWebAccess(Long webAccess) {
		this.webAccess = webAccess;
	}

	public void setLoggedInUserId(Long loggedInUserId) { this.loggedInUserId = loggedInUserId; }

	public Long getLoggedInUserId() { return loggedInUserId; }

	public void setLoggedInUserName(String loggedInUserName) { this.loggedInUserName = loggedInUserName; }

	public String getLoggedInUserName() { return loggedInUserName; }

	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }

	public String getIpAddress() { return ipAddress; }

	public void setUserIdToOperate(Long userIdToOperate) { this.userIdToOperate = userIdToOperate; }

	public Long getUserIdToOperate() { return userIdToOperate; }

	public void setRestApiStatus(Long restApiStatus) { this.restApiStatus = restApiStatus; }

	public Long getRestApiStatus() { return restApiStatus; }

	public void setAuthtoken(String authtoken) { this.authtoken = authtoken; }

	public String getAuthtoken() { return authtoken; }

	public void setExpiryTime(Long expiryTime) { this.expiryTime = expiryTime; }

	public Long getExpiryTime() { return expiryTime; }

	public Long getTokenValidityDays() {
		return tokenValidityDays;
	}

	public void setTokenValidityDays(Long tokenValidityDays) {
		this.tokenValidityDays = tokenValidityDays;
	}

	public void setHostCheckEnabled(Boolean isHostCheckEnabled) { this.isHostCheckEnabled = isHostCheckEnabled; }

	public Boolean getHostCheckEnabled() { return isHostCheckEnabled; }

	public void setDnsName(String dnsName) { this.dnsName = dnsName; }

	public String getDnsName() { return dnsName; }

	public void setInvalidateAuthtoken(Boolean invalidateAuthtoken) { this.invalidateAuthtoken = invalidateAuthtoken; }

	public Boolean getInvalidateAuthtoken() { return invalidateAuthtoken; }

	public void setAllowAddResForOtherUsers(Boolean allowAddResForOtherUsers) { this.allowAddResForOtherUsers = allowAddResForOtherUsers;}

	public Boolean getAllowAddResForOtherUsers() { return allowAddResForOtherUsers; }

	public Boolean getEnforceAuthtokenChange() {
		return enforceAuthtokenChange;
	}

	public void setEnforceAuthtokenChange(Boolean enforceAuthtokenChange) { this.enforceAuthtokenChange = enforceAuthtokenChange; }

	public Boolean getStrictRestApiUserStatus() {
		return strictRestApiUserStatus;
	}

	public void setStrictRestApiUserStatus(Boolean strictRestApiUserStatus) { this.strictRestApiUserStatus = strictRestApiUserStatus; }

	/**
	 * Returns the boxed value as stored. After loading Ptrx_ApiAuthKey, it is null if
	 * USERRESTAPISTATUS was null, so a caller that unboxes it would throw a NullPointerException.
	 */
	public Boolean isUserRestApiStatus() { return userRestApiStatus; }

	public void setUserRestApiStatus(Boolean userRestApiStatus) { this.userRestApiStatus = userRestApiStatus; }

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSecondaryEmailId() {
		return secondaryEmailId;
	}

	public void setSecondaryEmailId(String secondaryEmailId) {
		this.secondaryEmailId = secondaryEmailId;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Boolean getSuperAdmin() {
		return isSuperAdmin;
	}

	public void setSuperAdmin(Boolean superAdmin) {
		isSuperAdmin = superAdmin;
	}

	public Long getPasswordPolicyId() {
		return passwordPolicyId;
	}

	public void setPasswordPolicyId(Long passwordPolicyId) { this.passwordPolicyId = passwordPolicyId; }

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Boolean getSdkAccessStatus() {
		return sdkAccessStatus;
	}

	public void setSdkAccessStatus(Boolean sdkAccessStatus) { this.sdkAccessStatus = sdkAccessStatus; }

	public InputStream getUserCertIs()	{
		return userCertIs;
	}

	public void setUserCertIs(InputStream	userCertIs)	{
		this.userCertIs	= userCertIs;
	}

	/**
	 * Leaves every field at its declared default, for callers that fill the object through
	 * setters.
	 */
	public UserDetails(){}


	/**
	 * Each table block works on its own. For example, a DataObject holding only AaaUser and
	 * AaaPassword sets userName, firstName, lastName and passwordPolicyId, and leaves all contact,
	 * REST API and web access fields at their defaults.
	 */
	public UserDetails(DataObject userDetails) throws DataAccessException
	{
		// The containsTable check keeps getRow from being called for a table that the DataObject
		// does not hold.
		if (userDetails.containsTable("AaaUser"))
		{
			Row aaaUserRow =  userDetails.getRow("AaaUser");

			setUserName((String) aaaUserRow.get("FIRST_NAME"));
			setFirstName((String) aaaUserRow.get("MIDDLE_NAME"));
			setLastName((String) aaaUserRow.get("LAST_NAME"));
		}

		// Copies the primary email and the AaaContactInfo landline and mobile values.
		if (userDetails.containsTable("AaaContactInfo"))
		{
			Row aaaContactInfoRow = userDetails.getRow("AaaContactInfo");

			setEmail((String) aaaContactInfoRow.get("EMAILID"));
			setLandlineNumber((String) aaaContactInfoRow.get("LANDLINE"));
			setMobileNumber((String) aaaContactInfoRow.get("MOBILE"));

		}

		// Copies the secondary email and the split phone fields: country codes, landline,
		// extension, mobile and the primary-contact choice.
		if (userDetails.containsTable("Ptrx_AaaContactInfo"))
		{
			Row contactInfoRow = userDetails.getRow("Ptrx_AaaContactInfo");
			setSecondaryEmailId((String) contactInfoRow.get("SECONDARYEMAILID"));
			setLandlineCountryCode((String) contactInfoRow.get("LANDLINE_COUNTRYCODE"));
			setLandline((String) contactInfoRow.get("LANDLINE"));
			setLandlineExtension((String) contactInfoRow.get("EXTENSION"));
			setMobileCountryCode((String) contactInfoRow.get("MOBILE_COUNTRYCODE"));
			setMobile((String) contactInfoRow.get("MOBILE"));
			setPrimaryContact((String) contactInfoRow.get("PRIMARYCONTACT"));
		}

		if (userDetails.containsTable("Ptrx_UserDetails"))
		{
			Row userDetailsRow = userDetails.getRow("Ptrx_UserDetails");

			setLocation((String) userDetailsRow.get("LOCATION"));
			setDepartment((String) userDetailsRow.get("DEPT"));
			setWebAccess(userDetailsRow.getLong("WEBACCESSSTATUS"));
			setPhoneFactoeUserName((String) userDetailsRow.get("PHONEFACTORUSERNAME"));
			setRsaUserName((String) userDetailsRow.get("RSAUSERNAME"));
			setRadiusUserName((String) userDetailsRow.get("RADIUSUSERNAME"));
			setDuoUserName((String) userDetailsRow.get("DUOUSERNAME"));

		}

		if (userDetails.containsTable("AaaPassword"))
		{
			Row aaaPasswordRow =  userDetails.getRow("AaaPassword");

			// A direct cast: the column value must be a Long or null, or the constructor throws
			// ClassCastException.
			setPasswordPolicyId((Long) aaaPasswordRow.get("PASSWDRULE_ID"));
		}

		if (userDetails.containsTable("Ptrx_ApiAuthKey"))
		{
			// Every value in this block is cast directly from Row.get. A null column therefore
			// overwrites the field's default with null. For example, a null VALIDITY changes
			// expiryTime from -1 to null.
			Row restApiUserDetailsRow =  userDetails.getRow("Ptrx_ApiAuthKey");

			setRestApiStatus((Long) restApiUserDetailsRow.get("ADMINRESTAPISTATUS"));
			setExpiryTime((Long) restApiUserDetailsRow.get("VALIDITY"));
			setTokenValidityDays((Long) restApiUserDetailsRow.get("TOKENVALIDITYDAYS"));
			setInvalidateAuthtoken((Boolean) restApiUserDetailsRow.get("INVALIDATEAUTHTOKEN"));
			setHostCheckEnabled((Boolean) restApiUserDetailsRow.get("ISHOSTCHECKENABLED"));
			setDnsName((String) restApiUserDetailsRow.get("DNSNAME"));
			// ISOWNERNAMEENABLED feeds allowAddResForOtherUsers, so the column name and the field
			// name differ.
			setAllowAddResForOtherUsers((Boolean) restApiUserDetailsRow.get("ISOWNERNAMEENABLED"));
			setUserRestApiStatus((Boolean) restApiUserDetailsRow.get("USERRESTAPISTATUS"));
			setEnforceAuthtokenChange((Boolean) restApiUserDetailsRow.get("FIRSTTIMEAUTHTOKENCHANGE"));
			setStrictRestApiUserStatus((Boolean) restApiUserDetailsRow.get("ISSTRICTLYRESTAPIUSER"));
		}
	}
}
