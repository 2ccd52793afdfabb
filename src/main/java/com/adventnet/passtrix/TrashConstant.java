/*
 * Declares shared constants with no behaviour: thirty-eight Long entity identifiers numbered 0
 * through 37 without gaps or repeats, two Long action codes, a set of String keys and status
 * words, a restore label, and three deletion-reason message keys. All members are public static
 * final, so code that reads them gets the same values everywhere.
 */
package com.adventnet.passtrix;

public class TrashConstant {

	/*
	 * EntityID for TrashEntity
	 */
	public static final Long	PTRX_RESOURCE               =0L;
	public static final Long	PTRX_RESOURCESYNC           =1L;
	public static final Long	PTRX_RESOURCESYSTEMMEMBERS  =2L;
	public static final Long	PTRX_ACCOUNT                =3L;
	public static final Long	PTRX_PASSWORD               =4L;
	public static final Long	PTRX_PASSBASEDAUTHEN        =5L;
	public static final Long	PTRX_OWNER                  =6L;
	public static final Long	AAAUSER                     =7L;
	public static final Long	AAAUSERCONTACTINFO          =8L;
	public static final Long	AAACONTACTINFO              =9L;
	public static final Long	PTRX_AAACONTACTINFO         =10L;
	public static final Long	PTRX_USERDETAILS         	=11L;
	public static final Long	PTRX_USERCERT         		=12L;
	public static final Long	AAALOGIN         			=13L;
	public static final Long	AAAACCOUNT         			=14L;
	public static final Long	AAAAUTHORIZEDROLE         	=15L;
	public static final Long	AAAACCPASSWORD         		=16L;
	public static final Long	AAAPASSWORD         		=17L;
	public static final Long	AAAPASSWORDSTATUS         	=18L;
	public static final Long	AAAPASSWORDHINT         	=19L;
	public static final Long	PTRX_USERSTWOFACTORAUTH		=20L;
	public static final Long	AAAUSERTWOFACTORDETAILS		=21L;
	public static final Long	AAAACCOWNERPROFILE			=22L;
	public static final Long	PTRX_USERORGNMAPPING		=23L;
	public static final Long	PTRX_CERTBASEDAUTHEN		=24L;
	public static final Long	AAAACCOUNTSTATUS			=25L;
	public static final Long	PTRX_USERSTATUS				=26L;
	public static final Long	AAAACCBADLOGINSTATUS		=27L;
	public static final Long	AAAUSERPROFILE				=28L;
	public static final Long	AAAUSERSTATUS				=29L;
	public static final Long	PAM_RESELEVATIONACCOUNTS	=30L;
	public static final Long	PTRX_RESADDFILECOLUMN		=31L;
	public static final Long	PTRX_ACCADDFILECOLUMN		=32L;
	public static final Long	PTRX_CLIUSER				=33L;
	public static final Long	PTRX_APIAUTHKEY				=34L;
	public static final Long	PTRX_USERSDKACESSDETAILS	=35L;
	public static final Long	PTRX_SAPLOGONACCOUNTATTRIBUTE=36L;
	/**
	 * This is the highest entity identifier in the run; because every value from 0 to 37 appears
	 * exactly once, each number maps back to one constant name, and a new entity placed after this
	 * one would take 38.
	 */
	public static final Long	PTRX_SAPLOGONRESOURCEATTRIBUTE=37L;



	/**
	 * These two action codes reuse the values 0 and 1 already held by PTRX_RESOURCE and
	 * PTRX_RESOURCESYNC, so a bare Long cannot show which group of constants it came from; the
	 * caller has to know the context.
	 */
	public static final Long	DELETE_PERMANENTLY=0L;
	public static final Long	MOVE_TO_TRASH=1L;

	/**
	 * Each of these String constants holds its own name as its value, so for example USERID equals
	 * "USERID" and two keys cannot collide unless their names do.
	 */
	public static final String	DISPLAYNAME	="DISPLAYNAME";
	public static final String	USERID		="USERID";
	public static final String	USERNAME	="USERNAME";
	public static final String	OSTYPE		="OSTYPE";
	public static final String	PASSWORD	="PASSWORD";
	public static final String	ROLE		="ROLE";
	public static final String	MAILID		="MAILID";
	public static final String	SUCCESS		="SUCCESS";
	public static final String	FAILED		="FAILED";
	public static final String	STATUS		="STATUS";
	public static final String	MESSAGE		="MESSAGE";
	public static final String	USERNAMEEXIST="USERNAMEEXIST";
	public static final String	ID="ID";
	public static final String	NAME="NAME";
	/**
	 * Unlike the keys above, this value is mixed case and differs from the constant's name, so
	 * comparing it with "UNKNOWN" would fail.
	 */
	public static final String	RESOURCE_TYPE_UNKNOWN="Unknown";

	/**
	 * The value starts with an underscore and ends with a space, so appending a name gives, for
	 * example, "_Restore " + "db01" = "_Restore db01" with no extra separator.
	 */
	public static final String	RESTORETEXT	="_Restore ";

	/**
	 * The three reason values share one dotted prefix and differ only in the middle segment. They
	 * are keys rather than sentence text.
	 */
	public static final String NOTIFYTEMPLATEREASON ="java.unmapped_email.schedule_notification_emailid_delete_reason";
	public static final String LICENSEEXPIRYREASON ="java.unmapped_email.license_expiry_emailid_delete_reason";
	public static final String USERSESSIONREASON ="java.unmapped_email.user_session_emailid_delete_reason";



}
