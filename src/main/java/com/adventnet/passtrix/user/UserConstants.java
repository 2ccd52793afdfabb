/*
 * Holds string constants that name user attributes, request context values and operation flags,
 * grouped by feature: status and messages, user edits and audits, REST API access, new-user
 * details, contact numbers, roles, certificates and SDK access. Each value is a plain String, so
 * any match against one of these keys depends on exactly the same text, case included. Most values
 * are the constant's name in upper case, but several are camel case, so a value cannot always be
 * rebuilt from the constant's name.
 */
package com.adventnet.passtrix.user;

public class UserConstants
{
	// Constants for Success & failure message
	public static final String STATUS = "STATUS";
	public static final String MESSAGE = "MESSAGE";
	
	// Constants of getUserDetails
	public static final String USERID = "USERID";

	// Constants for Update User Details
		
	public static final String USERIDTOOPERATE = "USERIDTOOPERATE";
	public static final String LOGGEDINUSERID = "LOGGEDINUSERID";
	public static final String LOGGEDINUSERNAME = "LOGGEDINUSERNAME";
	public static final String IPADDRESS = "IPADDRESS";
	public static final String USERIDTOEDIT = "USERIDTOEDIT";
	public static final String USERNAMETOEDIT = "USERNAMETOEDIT";
	public static final String CLIENTTYPE = "CLIENTTYPE";

	// Constants for user details Audit
		
	public static final String	AUDITTABLENAME	= "AUDITTABLENAME";
	public static final String SERVERPORT = "SERVERPORT";
	
	//constants for checking operations
	public static final String ISEDIT = "isEdit";
	public static final String ISADD = "isAdd";
		
	/**
	 * Distinct from USERIDTOOPERATE above: the values differ in case and underscores
	 * ("userIdToOperate" against "USERIDTOOPERATE"), so a case-sensitive map keeps them as two
	 * separate entries and one cannot be used for the other.
	 */
	public static final String USERID_TO_OPERATE = "userIdToOperate";
	public static final String IS_SAME_LOGGEDIN_USER = "isSameLoggedInUser";
	public static final String RESTRICT_SELF_OPERATION = "restrictSelfOperation";
	
	//Constants for REST API	
	public static final String ISAPIUSER = "ISAPIUSER";
	public static final String RESTAPIACCESS = "RESTAPIACCESS";
	public static final String ISRESTAPIENABLED = "ISRESTAPIENABLED";
	public static final String AUTHTOKENVALIDITY = "AUTHTOKENVALIDITY";
	public static final String INVALIDATEAUTHTOKEN = "INVALIDATEAUTHTOKEN";
	public static final String	ALLOWADDRESFOROTHERUSERS	= "ALLOWADDRESFOROTHERUSERS";
	public static final String HOSTCHECK = "HOSTCHECK";
	public static final String HOSTNAME = "HOSTNAME";
	public static final String USERAUTHTOKEN = "USERAUTHTOKEN";
	public static final String RESTAPIUSERSTATUS = "RESTAPIUSERSTATUS";
	public static final String	FIRSTTIMEAUTHTOKENCHANGE	= "FIRSTTIMEAUTHTOKENCHANGE";
	/**
	 * Same text as the VALIDITY column that UserDetails reads into its expiry time.
	 * TOKENVALIDITYDAYS, INVALIDATEAUTHTOKEN, FIRSTTIMEAUTHTOKENCHANGE and ISSTRICTLYRESTAPIUSER
	 * in this group also equal the column names UserDetails reads.
	 */
	public static final String VALIDITY = "VALIDITY";
	public static final String ISSTRICTLYRESTAPIUSER ="ISSTRICTLYRESTAPIUSER";
	/**
	 * The value is camel case, unlike ISSTRICTLYRESTAPIUSER above, so the two keys never match
	 * each other.
	 */
	public static final String UPDATESTRICTRESTAPIUSERSTATUS ="updateStrictRestApiUserStatus";
	public static final String	OWNERNAMEOPTION	= "OWNERNAMEOPTION";
	public static final String EXPIRYDATE= "EXPIRYDATE";
	public static final String	TOKENVALIDITYDAYS	= "TOKENVALIDITYDAYS";
	public static final String	ACCESSVALIDITYINDAYS	= "ACCESSVALIDITYINDAYS";
	public static final String IS_SCIM = "IS_SCIM";
	
	// Constants for Add User Details
		
	public static final String USERNAME = "USERNAME";
	public static final String FIRSTNAME = "FIRSTNAME";
	public static final String LASTNAME = "LASTNAME";
	public static final String EMAIL = "EMAIL";
	public static final String SECONDARYEMAILID = "SECONDARYEMAILID";
	public static final String DEPARTMENT = "DEPARTMENT";
	public static final String LOCATION = "LOCATION";
	/**
	 * ISSUPERADMIN and SUPERADMIN are two separate keys with different text.
	 */
	public static final String ISSUPERADMIN = "ISSUPERADMIN";
	public static final String	SUPERADMIN	= "SUPERADMIN";
	public static final String WEBACCESS = "WEBACCESS";
	public static final String	PASSWORDOPTION	= "PASSWORDOPTION";
	public static final String PASSWORD = "PASSWORD";
	public static final String ENABLEMOBILEACCESS = "ENABLEMOBILEACCESS";
	public static final String REMOTECONNECTACCESS = "REMOTECONNECTACCESS";
	public static final String REMOTECONNECTTUNNELAPIACCESS = "REMOTECONNECTTUNNELAPIACCESS";
	public static final String ENABLEADDONACCESS = "ENABLEADDONACCESS";
	public static final String LANGUAGECODE =  "LANGUAGECODE";
	public static final String ENABLETWOFACTOR =  "ENABLETWOFACTOR";
	public static final String PHONEFACTORUSERNAME = "PHONEFACTORUSERNAME";
	public static final String RSAUSERNAME = "RSAUSERNAME";
	public static final String RADIUSUSERNAME = "RADIUSUSERNAME";
	public static final String DUOUSERNAME = "DUOUSERNAME";
	public static final String POLICY = "POLICY";
	// Constants for primary contact 
	public static final String PRIMARYCONTACT = "PRIMARYCONTACT";
	/**
	 * A mobile number is split into country code and number. Landline details use three keys:
	 * LANDLINECOUNTRYCODE, LANDLINEPHONENUMBER and LANDLINEEXTENSION. This matches the separate
	 * country-code, number and extension fields in UserDetails.
	 */
	public static final String MOBILECOUNTRYCODE = "MOBILECOUNTRYCODE";
	public static final String MOBILEPHONENUMBER = "MOBILEPHONENUMBER";
	public static final String LANDLINEPHONENUMBER = "LANDLINEPHONENUMBER";
	
	//segregate landline details
	public static final String	LANDLINECOUNTRYCODE	= "LANDLINECOUNTRYCODE";
	public static final String	LANDLINEEXTENSION	= "LANDLINEEXTENSION";
	
	// Constants for Role
	public static final String ROLEID = "ROLEID";
	public static final String ROLE = "ROLE";
	
	//constants for user certificate
	public static final String USERCERTDATA = "userCertData";
	public static final String USERCERTIS = "userCertIs";
	public static final String	ISWEBACCESSALLOWEDFORSTRICTAPIUSER = "ISWEBACCESSALLOWEDFORSTRICTAPIUSER";	

	public static final String USERGROUPNAME="USERGROUPNAME";
	
	//constants for SDK Access enabled
	public static final String SDKSTATUS = "SDKSTATUS";
	public static final String SDKACCESS = "SDKACCESS";
	//Super Admin profileId
	public static final String SUPERADMINPROFILEID = "SUPERADMINPROFILEID";
}
