/*
 * Holds the shared constants of the mobile and REST API layer: reply texts for the success and
 * failure of each operation, key names for request and reply data, integer codes for the kind of
 * client making a call, and a fixed set of integration names. Most message fields are filled by
 * AuditConstants.getI18NMsg with a resource key, once each, in textual order, when the class is
 * initialized; the rest are string or int literals. The class has no methods and no changeable
 * state, so callers only read fields and need no call order. The set is built in a static block
 * and made read-only before it is assigned.
 */
package com.adventnet.passtrix.mobileapi;

import com.adventnet.passtrix.AuditConstants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Only static final fields and one static initializer live here. With no constructor declared,
 * Java supplies a public no-argument one, but an instance carries no state, so members are read
 * through the class name. Reading any field whose initializer calls getI18NMsg, or reading the
 * set, initializes the whole class, which runs every lookup below at that moment.
 */
public class PMPAPIConstants 
{
    /**
     * Each field assigned from getI18NMsg keeps the value returned during initialization for as
     * long as the class stays loaded; a later change to the message source is not seen here.
     * Because the initializer is a method call, these are not compile-time constants, so callers
     * read them at run time and pick up a changed key without being recompiled. If any lookup in
     * this class throws, initialization fails with ExceptionInInitializerError, and every later
     * use of the class fails with NoClassDefFoundError.
     */
    public static final String EXPIRED = AuditConstants.getI18NMsg("java.PMPAPIConstants.expired");
    public static final String ACTIVE = AuditConstants.getI18NMsg("java.PMPAPIConstants.active");
    /**
     * String and int literals like this one are compile-time constants: the compiler copies the
     * value into every class that uses it, and reading one does not initialize this class or run
     * any lookup. A changed literal therefore only takes effect in callers once they are
     * recompiled. FAILED and FAILURE are distinct values, so a status compared against one does
     * not match the other.
     */
    public static final String FAILED ="Failed";
    public static final String FAILURE ="Failure";
    public static final String SUCCESS ="Success";
    /**
     * OPERATION, OPERATION_NAME_ATTR, DETAILS, RESULT, STATUS and MESSAGE are plain key names, and
     * their case matters for any exact string match. MESSAGE holds the same text as
     * VALIDATION_MESSAGE further down, so both stand for the key message; changing only one would
     * make them differ.
     */
    public static final String OPERATION ="operation";
    public static final String OPERATION_NAME_ATTR ="name";
    public static final String DETAILS ="Details";
    public static final String RESULT ="result";
    public static final String STATUS ="status";
    public static final String MESSAGE ="message";
    
    /**
     * These two session link texts are literals rather than lookups, so they read the same
     * whatever getI18NMsg would return. The success text ends with a space, which stays in the
     * value and in anything built by appending to it; appending an id, for example, puts the id
     * right after that space.
     */
    public static final String GETSESSIONLINK_SUCCESS_MESSAGE ="Successfully fetched the session link ";
    public static final String GETSESSIONLINK_FAILURE_MESSAGE ="Failed to get the session link";
    
    /**
     * PARAMETER and PARAMNAME are both filled from the same key, so changing that one message
     * entry changes both fields; PARAMVALUE uses its own key.
     */
    public static final String PARAMETER = AuditConstants.getI18NMsg("java.PMPAPIConstants.parameter");
    public static final String PARAMNAME = AuditConstants.getI18NMsg("java.PMPAPIConstants.parameter");
    public static final String PARAMVALUE = AuditConstants.getI18NMsg("java.PMPAPIConstants.value");
    /**
     * MOBILECLIENT takes its text from a key outside the java.PMPAPIConstants prefix that most
     * fields here use; it is still looked up the same way and during the same initialization as
     * its neighbours.
     */
    public static final String MOBILECLIENT = AuditConstants.getI18NMsg("jsp.admin.users.CreateUser.Mobile");
    
    public static final String AUTHENTICATION ="Authentication";
    /**
     * Both fields here are literals. DUO_MOBILE_CALLBACK_PATH begins with a slash, so it is a path
     * meant to follow a host or context part, not a full address; joining it to a base that
     * already ends in a slash gives two slashes in a row.
     */
    public static final String DUO_MOBILE_CALLBACK_PATH = "/login/duomobilecallback.jsp";
    public static final String RESOURCE_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resources_fetched_successfully");
    public static final String RESOURCE_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_resources");
    
    public static final String RESOURCEDETAILS_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resource_details");
    public static final String RESOURCEDETAILS_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_resourcedetails");
    
    /**
     * The five access-denied texts take keys under java.AuditConstants rather than
     * java.PMPAPIConstants, so rewording this group means editing entries under that other prefix.
     * The plain, help desk, request and admin variants are separate fields with separate keys.
     */
    public static final String USER_NOT_PERMITTED = AuditConstants.getI18NMsg("java.AuditConstants.Access_Forbidden");
    public static final String USER_NOT_PERMITTED_HELPDESK = AuditConstants.getI18NMsg("java.AuditConstants.HelpDesk_Rejected");
    public static final String USER_NOT_PERMITTED_REQUEST_HELPDESK = AuditConstants.getI18NMsg("java.AuditConstants.HelpDesk_Request_Rejected");
    public static final String USER_NOT_PERMITTED_HELPDESK_ADMIN = AuditConstants.getI18NMsg("java.AuditConstants.HelpDesk_Rejected_Admin");
    public static final String USER_NOT_PERMITTED_REQUEST_HELPDESK_ADMIN = AuditConstants.getI18NMsg("java.AuditConstants.HelpDesk_Request_Rejected_Admin");
    
    public static final String DOMAINAPI_RESTRICTION_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.DomainAPI_Restriction_Message");
    
    public static final String ACCOUNTDETAILS_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Account_details");
    public static final String ACCOUNTDETAILS_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.failed_fetch_accountdetails");
    
    public static final String RESOURCEGROUP_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resourcegroup_fetched");
    public static final String RESOURCEGROUP_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_resourcegroup");
    
    public static final String RESOURCEGROUP_RESOURCELIST_SUCCESS = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resource_present_resourcegroup");
    public static final String RESOURCEGROUP_RESOURCELIST_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_resoure_resourcegroup");
    
    /**
     * The PASSWORD_ACCESSREQUEST pair and the PASSWORD_REQUEST texts below use different keys, so
     * the texts for fetching requests stay separate from those for raising one.
     */
    public static final String PASSWORD_ACCESSREQUEST_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_request_fetched");
    public static final String PASSWORD_ACCESSREQUEST_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_passwordrequest");
    
    public static final String PASSWORD_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_fetched");
    public static final String PASSWORD_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_password");
    
    /**
     * Raising a request has three texts rather than the usual pair: this success text,
     * PASSWORD_REQUEST_NOTNEED and PASSWORD_REQUEST_FAILURE below.
     */
    public static final String PASSWORD_REQUEST_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_request_raised");
    
    public static final String PASSWORD_REQUEST_NOTNEED= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_request_not_needed");
    public static final String PASSWORD_REQUEST_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_raise_passwordrequest");
    
    public static final String PASSWORD_CHECKOUT_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_checkedout");
    public static final String PASSWORD_CHECKOUT_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_checkout");
    
    public static final String PASSWORD_CHECKIN_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_checkedin");
    public static final String PASSWORD_CHECKIN_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_checkin");
    
    public static final String PASSWORD_REJECTED_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_request_rejected");
    public static final String PASSWORD_REJECTED_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_passwordreject");
    
    public static final String PASSWORD_APPROVED_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_request_approved");
    public static final String PASSWORD_APPROVED_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_request_approval");
    
    /**
     * The identifiers AUTHETICATION_DETAILS_SUCCESS and AUTHETICATION_DETAILS_FAILURE are spelled
     * this way, and every caller refers to them by that exact spelling, so renaming them means
     * updating all references together.
     */
    public static final String AUTHETICATION_DETAILS_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetched_authentication_details");
    public static final String AUTHETICATION_DETAILS_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_authenticationdetails");
    
    
    public static final String SMS_ONETIMEPASSWORD_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_sendsms_onetimepassword");
    public static final String EMAIL_ONETIMEPASSWORD_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_send_onetimepassword");
    
    
    public static final String USER_TWOFACTOR_STATUS_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Twofactor_status");
    public static final String USER_TWOFACTOR_STATUS_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_twofactor_status");
    
    public static final String PENDING_APPROVALLIST_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_request_list");
    public static final String PENDING_APPROVALLIST_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_password_approval_request");
    
    public static final String MARK_FAVOURITEPASSWORD_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_marked_favourite");
    public static final String MARK_FAVOURITEPASSWORD_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_markfavorite");
    
    public static final String UNMARK_FAVOURITEPASSWORD_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_unmarked");
    public static final String UNMARK_FAVOURITEPASSWORD_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_unmarkpassword");
    
    
    public static final String PASSWORD_APPROVEDLIST_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Report_passwordapproved");
    public static final String PASSWORD_APPROVEDLIST_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_password_approvedlist");
    
    public static final String PASSWORD_REJECTEDLIST_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Report_passwordrejected");
    public static final String PASSWORD_REJECTEDLIST_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_passwordrejected");
    
    public static final String OFFLINE_AUDIT_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Offline_audit");
    public static final String OFFLINE_AUDIT_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_offlineaudit");
    
    
    /**
     * The LOGOUT texts use keys under java.api, another prefix besides java.PMPAPIConstants and
     * java.AuditConstants; every prefix goes through the same getI18NMsg call.
     */
    public static final String LOGOUT_SUCCESS = AuditConstants.getI18NMsg("java.api.Logout_Success");
    public static final String LOGOUT_FAILURE = AuditConstants.getI18NMsg("java.api.Logout_Failure");
    
    public static final String GET_SEARCHCOLUMN_SUCCESS= AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetched_searchcolumn");
    public static final String GET_SEARCHCOLUMN_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_searchcolumn");
   
    
    /**
     * AUTHENTICATION_FAILURE is a looked-up text, while AUTHENTICATION further up is the literal
     * Authentication; the two names differ only by a suffix but hold values of different kinds.
     */
    public static final String AUTHENTICATION_FAILURE = AuditConstants.getI18NMsg("java.AuditConstants.User_Authentication_Failed");
    public static final String AUTHTOKEN_GENERATION_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_Authtoken_genearted");
    public static final String USERDETAILS_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_User_Details");
    
    
    public static final String SYNC_PASSWORD_SUCCESS = AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_synced");
    public static final String SYNC_PASSWORD_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_Passwordsync");
    public static final String MOBILE_PASSWORD_SYNC_REASON = AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_retrieved_syncpassword");
    
    
    /**
     * Each int here is a code for the kind of client making a call, starting from 1 for
     * WEB_CLIENT. They are compile-time constants, so code compiled against them holds its own
     * copy of each number; changing one without recompiling every user leaves old and new numbers
     * in use at once. The compiler does not check that codes stay distinct, so a new code has to
     * be checked by hand against both groups of codes in this class.
     */
    public static final int WEB_CLIENT =1;
    public static final int  MOBILE_APP=2;
    public static final int  API_ACCESS=3;
    public static final int  CHROME_ADDON=4;
    public static final int  FIREFOX_ADDON=5;
    public static final int  IE_ADDON=6;
    public static final int SDP_APP=7;
    public static final int SERVICENOW_APP = 8; 
    public static final int JENKINS_APP = 9;
    public static final int ANSIBLE_APP = 10;
    public static final int CHEF_APP = 11;
    public static final int PUPPET_APP = 12;
    public static final int ANDROID = 13;
    public static final int IOS=14;
    public static final int ADMP_APP=15;
    public static final int AUTOMATION_ANYWHERE = 16; 
    public static final int LOG360_UEBA_APP =17;
    /**
     * REMOTE_CONNECT is 19 while SDK_CLIENT, declared below it, is 18, so numeric order does not
     * follow declaration order; read the values, not the positions, when choosing a code.
     */
    public static final int  REMOTE_CONNECT=19;
   
    /**
     * SDK_CLIENT, SCIM_API, PTA_ACCESS and EDGE_ADDON share one code space with the group above. A
     * new code of 19, for example, would equal REMOTE_CONNECT, and a check such as type ==
     * REMOTE_CONNECT would then also match the new client.
     */
    public static final int SDK_CLIENT = 18;
    public static final int SCIM_API = 20;
    public static final int PTA_ACCESS = 21;
    public static final int EDGE_ADDON = 24;
   
    
    
    /**
     * INVALIDUSERNAME and INVALIDUSERID are filled from different keys, so the texts for a bad
     * name and a bad id can be worded apart.
     */
    public static final String INVALIDUSERNAME = AuditConstants.getI18NMsg("java.PMPAPIConstants.Invalid_username");
    public static final String INVALIDUSERID = AuditConstants.getI18NMsg("java.PMPAPIConstants.Invalid_userid");
    
    public static final String GET_RESOURCETYPE_SUCCESS =AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetched_resourcetype");
    public static final String GET_RESOURCETYPE_FAILURE =AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_resourcetype");
    
    /**
     * CHECK_OUT_FAILURE and CHECK_IN_FAILURE use different keys from PASSWORD_CHECKOUT_FAILURE and
     * PASSWORD_CHECKIN_FAILURE above, so the two pairs are separate texts even though their names
     * are close.
     */
    public static final String CHECK_OUT_FAILURE  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Unable_checkout");
    public static final String CHECK_IN_FAILURE  =  AuditConstants.getI18NMsg("java.PMPAPIConstants.Unable_checkin");
    
    public static final String RESOURCEGROUP_NODE_SUCCESS =AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetched_resourcegroup_node");
    public static final String RESOURCEGROUP_CHILDNODE_SUCCESS =AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetched_resourcegroup_child");

    public static final String REQUESTREPORT_SUCCESS=AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetched_report");
    
    /**
     * Each login refusal text has its own key, per its key name: wrong name or password, refused
     * mobile access, refused add-on access and disabled login;
     * AUTHENTICATION_NOT_ALLOWED_REMOTECONNECT further down adds one more for that client type.
     */
    public static final String AUTHENTICATION_FAILURE_INAVLIDPASSWORD = AuditConstants.getI18NMsg("java.PMPAPIConstants.Invalid_username_password");
    public static final String AUTHENTICATION_NOT_ALLOWED = AuditConstants.getI18NMsg("java.PMPAPIConstants.User_not_allowed_mobile_access");
    public static final String AUTHENTICATION_NOT_ALLOWED_ADDON = AuditConstants.getI18NMsg("java.PMPAPIConstants.User_not_allowed_addon_access");
    public static final String USER_LOGIN_DISABLED = AuditConstants.getI18NMsg("java.PMPAPIConstants.User_login_disabled");
    
    /**
     * MARK_FAVOURITEPASSWORD_NOT_ALLOWED adds a third outcome for marking a favourite, beside the
     * success and failure pair declared above.
     */
    public static final String MARK_FAVOURITEPASSWORD_NOT_ALLOWED = AuditConstants.getI18NMsg("java.PMPAPIConstants.Markfavourite_notallowed");
    
    //Handling of different view type on the mobile app
    public static final String RESOURCE_FAILURE_MESSAGE2 = AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fecth_resource_viewtype");
    /**
     * Both MESSAGE2 fields sit beside RESOURCE_FAILURE_MESSAGE and RESOURCEDETAILS_FAILURE_MESSAGE
     * but use keys of their own, so a caller picks the plain or the view type text by field name.
     */
    public static final String RESOURCEDETAILS_FAILURE_MESSAGE2 = AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_resourcedetails_viewtype");
    
    public static final String PASSWORD_REASON_MESSAGE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Reason_required");
    public static final String PASSWORD_REASON_MESSAGE_REQUEST= AuditConstants.getI18NMsg("java.PMPAPIConstants.Reason_required_request");
    public static final String PASSWORD_RESET_REASON_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Password_Reset_Reason");
    /**
     * PASSWORD_RESET_FAILED_MESSAGE uses the same key as
     * CHANGE_LOCAL_USER_PASSWORD_FAILURE_MESSAGE at the end of the class, so both are filled from
     * one message entry, and editing that entry changes both.
     */
    public static final String PASSWORD_RESET_FAILED_MESSAGE = AuditConstants.getI18NMsg("java.ChangePassword.Password_Change_Failed");
            
    public static final String RESOURCE_ADDITION_FAILED_MESSAGE = AuditConstants.getI18NMsg("java.AuditConstants.Resource_Addition_Failed");
    
    public static final String RESOURCEACCOUNTNAME_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resourcename_AccountName_API_Success");
    public static final String RESOURCENAME_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resourcename_API_Success");
    public static final String RESOURCEACCOUNTNAME_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resourcename_AccountName_API_Failure");
    public static final String RESOURCENOTFOUND_MESSAGE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Account_not_found");
    
    public static final String APIACCESS_EDITION_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.API_Access_Edition");
    public static final String APIACCESS_HOST_CHECK_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.API_Host_Check_message");
    
    public static final String INPUT_FORMAT_ERROR = AuditConstants.getI18NMsg("java.PMPAPIConstants.Input_Format_Error");
    public static final String INPUT_FORMAT_ERROR_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Input_Format_Error_Message");
    /**
     * MSP_NOTSUPPORTED_MESSAGE is a literal rather than a lookup, so unlike its neighbours its
     * text does not come from the message source and is copied into callers at compile time.
     */
    public static final String MSP_NOTSUPPORTED_MESSAGE = "MSP build is yet to be supported";
    
    public static final String RESOURCEDELETION_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_detele_resources");
    public static final String RESOURCE_DELETION_FAILURE_REASON  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resource_deletion_failure_reason");
    
    public static final String PASSWORD_HELPDESK_REQUEST_ID_MESSAGE= AuditConstants.getI18NMsg("java.PMPAPIConstants.HelpDesk_Request_ID_Required");
    public static final String PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE= AuditConstants.getI18NMsg("java.PMPAPIConstants.HelpDesk_Request_ID_Correct_Required");
    
    public static final String USER_FETCHUSERID_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetchuserid_success");
    public static final String USER_FETCHUSERID_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetchuserid_failure");
    public static final String USER_FETCHUSERNAME_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetchusername_success");
    
    public static final String USER_DELETE_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.user.User_delete_failed");
    public static final String USER_DELETE_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.api.user.User_Deleted_Sucess");
    
    public static final String RESOURCE_DOWNLOAD_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.resources.download.failed");
    
    public static final String CREATE_RESOURCE_RESOURCEGROUP_ADDITION_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.resources.create.resourcegroup_add_failure");
    
    public static final String GET_AUDIT_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.api.audit.Fetch_Sucess");
    public static final String GET_AUDIT_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.audit.Fetch_Failure");
    
    public static final String API_ACCESS_RESTRICTED = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resource_Not_Accessible_Through_API");
    
    
    /**
     * PERSONAL_TAB_DISABLED and PERSONAL_TAB_DISABLED_USER use different keys, so the general and
     * the per-user texts can be worded apart.
     */
    public static final String PERSONAL_TAB_DISABLED = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Tab_Disabled");
    public static final String PERSONAL_TAB_DISABLED_USER = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Tab_Disabled_User");
    
    public static final String PASSPHRASE_NEED  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Need");
    public static final String PASSPHRASE_NOT_NEED  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Not_Need");
    public static final String PASSPHRASE_SETUP  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Setup");
    public static final String PASSPHRASE_CORRECT  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Correct");
    public static final String PASSPHRASE_INCORRECT  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Incorrect");
    public static final String PASSPHRASE_NOT_SENT  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Not_Sent");
    public static final String PASSPHRASE_ALREADY_SET  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Already_Set");
    public static final String PASSPHRASE_TYPES = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Types");
    public static final String PASSPHRASE_TYPE_INVALID = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_KeyType_Invalid");
    public static final String PASSPHRASE_INVALID = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Invalid");
    
    public static final String PASSPHRASE_NOT_PMPKEY = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Not_PMPKey");
    public static final String PASSPHRASE_NOT_OWNKEY = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Not_OwnKey");
    public static final String PASSPHRASE_SET = AuditConstants.getI18NMsg("java.PMPAPIConstants.Passphrase_Set");
    public static final String CATEGORY_NOT_OWNED = AuditConstants.getI18NMsg("java.PMPAPIConstants.Category_Not_Owned");
    public static final String ACCOUNT_NOT_OWNED = AuditConstants.getI18NMsg("java.PMPAPIConstants.Account_Not_Owned");
    public static final String SEARCH_STRING_NOT_PROPER = AuditConstants.getI18NMsg("java.PMPAPIConstants.Search_String_Not_Proper");
    public static final String  PERSONAL_CATEGORY_FETCHED  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Category_Fetched");
    public static final String  PERSONAL_CATEGORY_ACCOUNTS_FETCHED  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Category_Accounts_Fetched");
    public static final String  PERSONAL_CATEGORY_ACCOUNTS_NOT_PRESENT  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Category_No_Accounts_Fetched");
    
    public static final String  PERSONAL_CATEGORY_CUSTOM_FIELDS_FETCHED  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Category_Fields_Fetched");
    public static final String  PERSONAL_CATEGORY_CUSTOM_FIELDS_NOT_PRESENT  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Category_No_Fields_Fetched");
    public static final String  PERSONAL_CATEGORY_DEFAULT_CUSTOM_FIELDS_FETCHED  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Category_Default_Custom_Fields_Fetched");
    
    
    public static final String  PERSONAL_CATEGORY_URL_FETCHED  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Category_Url_Fetched");
    public static final String  PERSONAL_CATEGORY_URL_NOT_PRESENT  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Category_No_Url_Fetched");
    public static final String  PERSONAL_FAVOURITE_SUCCESS  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Favourite_Success");
    public static final String  PERSONAL_FAVOURITE_NOT_SUCCESS  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Favourite_Not_Success");    
    public static final String  PERSONAL_REM_FAVOURITE_SUCCESS  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Rem_Favourite_Success");
    public static final String  PERSONAL_REM_FAVOURITE_NOT_SUCCESS  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Rem_Favourite_Not_Success");    
    public static final String LIMIT_VALUE_NOT_PROPER = AuditConstants.getI18NMsg("java.PMPAPIConstants.Limit_Not_Proper");
    public static final String STARTINDEX_VALUE_NOT_PROPER = AuditConstants.getI18NMsg("java.PMPAPIConstants.StartIndex_Not_Proper");
    public static final String SORTORDER_VALUE_NOT_PROPER = AuditConstants.getI18NMsg("java.PMPAPIConstants.SortOrder_Not_Proper");
    
    public static final String  PERSONAL_OFFLINE_CACHE_DISABLED  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Offline_Cache_Disabled");
    
    public static final String  PERSONAL_PASSWORD_RETRIEVED  = AuditConstants.getI18NMsg("java.PMPAPIConstants.Personal_Password_fetched");
    public static final String CATEGORY_NOT_PROPER = AuditConstants.getI18NMsg("java.PMPAPIConstants.Category_Not_Proper");
    
    public static final String JSESSIONID_SUCCESS =AuditConstants.getI18NMsg("java.PMPAPIConstants.Fetched_jsessionid");
    public static final String JSESSIONID_FAILURE =AuditConstants.getI18NMsg("java.PMPAPIConstants.Failed_fetch_jsessionid");
    
    public static final String PERSONAL_CATEGORY_ADD_ACCOUNTS_SUCCESS = AuditConstants.getI18NMsg("java.PMPAPIConstants.Add_Personal_Accounts_Success");
    public static final String PERSONAL_CATEGORY_ADD_ACCOUNTS_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Add_Personal_Accounts_Failure");
            
    public static final String USER_RESOURCE_SHARE_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Share_User_Resource_Failure");
    public static final String USERGROUP_RESOURCE_SHARE_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Share_UserGroup_Resource_Failure");
    public static final String USER_ACCOUNT_SHARE_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Share_User_Account_Failure");
    public static final String USERGROUP_ACCOUNT_SHARE_FAILURE= AuditConstants.getI18NMsg("java.PMPAPIConstants.Share_UserGroup_Account_Failure");
    
    public static final String USER_RESOURCEGROUP_SHARE_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Share_User_Resourcegroup_Failure");
    public static final String USERGROUP_RESOURCEGROUP_SHARE_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Share_UserGroup_Resourcegroup_Failure");
     
    public static final String USER_FETCHUSERGROUPID_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.FetchUserGroupId_success");
    public static final String USER_FETCHUSERGROUPID_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.FetchUserGroupId_failure");
    public static final String REVOKE_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Revoke_Failure");
    
    public static final String NOT_SHARED_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Not_shared");
    
    public static final String RESOURCEGROUP_NOT_FOUND = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resource_Group_Not_Found");
    public static final String RESOURCEGROUPNAME_NOT_FOUND= AuditConstants.getI18NMsg("java.PMPAPIConstants.ResourceGroup_Not_Found_Not_Shared");
    
    public static final String AUTOLOGON_NOT_ALLOWED = AuditConstants.getI18NMsg("java.AuditConstants.Autologon_Not_Allowed");
        
    public static final String AUTHENTICATION_NOT_ALLOWED_REMOTECONNECT = AuditConstants.getI18NMsg("java.PMPAPIConstants.User_not_allowed_remoteconnect_access");
    
    /**
     * VALIDATION_MESSAGE and VALIDATION_STATUSCODE are camel case key names, unlike the upper case
     * names further down; a key written in a different case does not match them in an exact string
     * comparison.
     */
    public static final String VALIDATION_MESSAGE ="message";
    public static final String VALIDATION_STATUSCODE ="statusCode";
    
    /**
     * The field descriptor keys from RESOURCE_FIELD_LABEL to RESOURCE_FIELD_MANDATORY are camel
     * case literals. RESOURCE_FIELD_MANDATORY holds isMandatoryField, a value that does not echo
     * its identifier, so search by value when tracing where that key is read.
     */
    public static final String RESOURCE_FIELD_LABEL = "fieldLabel";
    public static final String RESOURCE_FIELD_INFO = "fieldInfo";
    public static final String FIELD_PRIORITY = "fieldPriority";
    public static final String FIELD_VALUES = "fieldValues";
    public static final String RESOURCE_FIELD_TYPE = "fieldType";
    public static final String RESOURCE_DEFAULT_VALUE = "defaultValue";
    public static final String RESOURCE_FIELD_COLUMN_NAME = "fieldColumnName";    
    public static final String RESOURCE_FIELD_MANDATORY = "isMandatoryField";
    
    /**
     * From here most key names are upper case words without separators, for example DOMAIN_NAME
     * holds DOMAINNAME. Identifier and value do not always match, so matching data should copy the
     * value itself, not a form guessed from the identifier.
     */
    public static final String SECONDARY_DC_DNS_NAME = "SECONDARY_DC_DNS_NAME";
    public static final String DOMAIN_NAME = "DOMAINNAME";
  
    public static final String DOMAIN_MEMBER_RDP = "DOMAINMEMBERRDP";
    /**
     * LOCAL_ACCOUNT_RDP holds RESTRICTLOCALACCOUNTRDP, a value with a RESTRICT prefix that the
     * identifier lacks.
     */
    public static final String LOCAL_ACCOUNT_RDP = "RESTRICTLOCALACCOUNTRDP";
    public static final String RESPONSE = "response";
    public static final String INPUT_DATA = "inputData";
    public static final String APPROVALADMINID = "approvalAdminId";
    public static final String MANAGEPERMISSION = "managePermission";
    public static final String ORGIDS ="orgIds";
    public static final String USERGROUPIDS ="userGroupIds";
    public static final String AUTOAPPROVEMANAGEREQUEST ="autoApproveManageRequest";
    public static final String USERIDS = "userIds";
    public static final String USER_GROUP = "userGroup";
    public static final String USER = "user";
    public static final String GRANT ="grant";
    public static final String REVOKE ="revoke";
	public static final String DNSNAME = "DNSNAME";
	
	public static final String RESOURCE_GROUP_NAME = "RESOURCEGROUPNAME";
    
    public static final String SSH_PRIVATE_KEY_FILENAME = "SSH_PRIVATE_KEY_FILENAME";
    public static final String SSH_PRIVATE_KEY_PASSWORD = "SSH_PRIVATE_KEY_PASSWORD";
    public static final String SSH_KEY = "SSH_KEY";
    public static final String RESOURCE_DESCRIPTION = "RESOURCEDESCRIPTION";
    public static final String DEPARTMENT = "DEPARTMENT";
    public static final String LOCATION = "LOCATION";
	public static final String ACCOUNT_RESOURCE_GROUP_IDS = "ACCOUNT_RESOURCE_GROUP_IDS";
    public static final String RESOURCE_URL = "RESOURCEURL";
    public static final String CONFIGURE_PASSWORD_RESET = "CONFIGURE_PASSWORD_RESET";
    public static final String RESOURCE_PASSWORD_POLICY = "RESOURCEPASSWORDPOLICY";
    public static final String RESOURCE_PASSWORD_POLICY_ID = "RESOURCEPASSWORDPOLICYID";
    
    public static final String ACCOUNT_PASSWORD_POLICY = "ACCOUNTPASSWORDPOLICY";
    public static final String ACCOUNT_PASSWORD_POLICY_ID = "ACCOUNTPASSWORDPOLICYID";
	public static final String ACCOUNT_NAME = "ACCOUNTNAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String VNC_PORT = "VNCPORT";
	public static final String SSH_PORT = "SSHPORT";
	public static final String RDP_PORT = "RDPPORT";
	public static final String RESOURCE_NAME = "RESOURCENAME";
	public static final String RESOURCE_TYPE = "RESOURCETYPE";
	public static final String IIS_WEB_CONFIG_RESET = "IIS_WEB_CONFIG_RESET";
	public static final String IIS_APP_POOL_RESTART = "IIS_APP_POOL_RESTART";
    /**
     * COMMAND_SET_ID holds cmdSetId, a camel case value inside a run of upper case keys, while
     * COMMAND_SET further down holds COMMAND_SET; they are two different keys.
     */
    public static final String COMMAND_SET_ID = "cmdSetId";
    public static final String CERT_TR = "Cert_TR";
    public static final String DEFAULT_DATABASE = "Cert_TR";
	public static final String REMOTE_UPDATE = "REMOTE_UPDATE";
	public static final String SHELL_FILE = "SHELL_FILE";
	public static final String HOME_DIRECTORY = "HOME_DIRECTORY";
	public static final String INACTIVE_DAYS = "INACTIVE_DAYS";
	public static final String REMOTE_RESOURCE_CHECK = "REMOTE_RESOURCE_CHECK";
	public static final String ORACLE_DISTINGUISHED_NAME = "DISTINGUISHED_NAME";
	public static final String IIS_APP_POOL_RESET = "IIS_APP_POOL_RESET";
	public static final String SERVICES_RESTART = "SERVICES_RESTART";
	public static final String SERVICES_RESET = "SERVICES_RESET";
	public static final String SCHEDULED_TASK_RESET = "SCHEDULED_TASK_RESET";
	public static final String PRIVATE_KEY = "PRIVATE_KEY";
	public static final String NOTES = "NOTES";
	public static final String RECORD_CLI_SESSIONS = "RECORD_CLI_SESSIONS";
    public static final String RECORD_RDP_SESSIONS = "RECORD_RDP_SESSIONS";
    public static final String DISABLE_PASSWORD_RESETS = "DISABLE_PASSWORD_RESETS";
	public static final String COMMAND_SET = "COMMAND_SET";
	/**
	 * VALUE_ON and VALUE_OFF are lower case, so an equals check against them does not match ON or
	 * Off, while equalsIgnoreCase would.
	 */
	public static final String VALUE_ON = "on";
	public static final String VALUE_OFF = "off";
	
	public static final String ACCOUNTCUSTOMFIELD= "ACCOUNTCUSTOMFIELD";
	

    /**
     * FETCH_USERS_FAILURE_MESSAGE and the texts after it use keys under java.api.
     * RESOURCE_TYPE_ID, a plain key name, sits among them as a literal and does not go through the
     * lookup.
     */
    public static final String FETCH_USERS_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.user.fetch_users_failed");
    public static final String FETCH_USERS_GROUPS_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.user.fetch_userGroups_failed");
    public static final String SHARE_RESOURCEGROUPS_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.resourceGroups.failed");
    public static final String SHARE_RESOURCE_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.resource.share_failed");
    public static final String SHARE_ACCOUNT_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.accounts.share_failed");
    public static final String GET_REMOTEAPPS_ASSOCIATED_WITH_RESOURCE_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.remoteapps.getRemoteAppsAssociatedWithResource.Failed");
    public static final String FETCH_ORGANIZATIONS_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.organizations.fetch_organizations_failed");
    public static final String RESOURCE_TYPE_ID = "RESOURCETYPEID";
    public static final String WEBSITE_SESSION_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.sessions.website_sessionRecording_failed");
    public static final String INVALID_ORG_NAME = AuditConstants.getI18NMsg("java.api.orgName_notFound");
    public static final String TERMINATE_USERSESSIONS_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.sessions.terminate_session_failed");
    /**
	 * External Application Constatnts
	 */
	
    public static final String SAVE_CALL_BACK_URL_FAILED = AuditConstants.getI18NMsg("java.API.External_App_Save_call_Back_Url_failed");	
    /**
     * The callback and session link texts use keys under java.API with upper case API, a string
     * distinct from the java.api prefix above. GET_SESSIONLINK_FAILED is a lookup, unlike the
     * literal GETSESSIONLINK_FAILURE_MESSAGE near the top, so the two are separate texts.
     */
    public static final String SAVE_CALL_BACK_URL_SUCCESS = AuditConstants.getI18NMsg("java.API.External_App_Save_call_Back_Url_Success");
    public static final String SAVE_CALL_BACK_URL_INVAILD_INPUT = AuditConstants.getI18NMsg("java.API.External_App_Save_call_Back_Url_Invalid_input");
    public static final String GET_SESSIONLINK_FAILED = AuditConstants.getI18NMsg("java.API.External_App_Get_SessionLink_failed");
    public static final String GET_SESSIONLINK_DISABLE = AuditConstants.getI18NMsg("java.API.External_App_Get_SessionLink_disable");
    public static final String GET_SESSIONLINK_NOTAVAILABLE = AuditConstants.getI18NMsg("java.API.External_App_Get_SessionLink_not_available");
    public static final String GET_SESSIONLINK_INVALIDSESSIONLINKID = AuditConstants.getI18NMsg("java.API.External_App_Get_SessionLink_Invalid_sessionlinkid");
    public static final String GET_SESSIONLINK_TIMEING_DETAILS_NOT_AVAILABLE = AuditConstants.getI18NMsg("java.API.External_App_Get_SessionLink_Time_details_not_available");
    public static final String GET_SESSIONLINK_GET_TIMEING_DETAILS_FAILED = AuditConstants.getI18NMsg("java.API.External_App_Get_SessionLink_Time_details_Failed");
    public static final String INVOKE_CALLBACK_URL_FAILED = AuditConstants.getI18NMsg("java.invoke_callback_url_failed");
    public static final String INVOKE_CALLBACK_URL_SUCCESS = AuditConstants.getI18NMsg("java.invoke_callback_url_success");
    public static final String EMAIL_MAPPED_WITH_MULTIPLE_USER = AuditConstants.getI18NMsg("java.User_email_mapped_with_multiple_user");
    
    /**
     * The three ACCESS_CONTROL texts share one key family, and their keys differ by the step still
     * needed: raising a request, waiting for approval, or checking out.
     */
    public static final String ACCESS_CONTROL_RAISE_REQUEST = AuditConstants.getI18NMsg("java.API.External_App_Get_Otpforremotesession_request_needed");
    public static final String ACCESS_CONTROL_WAITING_FOR_APPROVAL = AuditConstants.getI18NMsg("java.API.External_App_Get_Otpforremotesession_approval_needed");
    public static final String ACCESS_CONTROL_CHECKOUT = AuditConstants.getI18NMsg("java.API.External_App_Get_Otpforremotesession_checkout_needed");
    public static final String EDIT_USER_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.edituser.operationFailed");
    public static final String REGENERATE_AUTHTOKEN_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.PMPAPI.RegenerateAuthtoken_Failure");
    
    /**
     * NOT_APPLICABLE and NOT_APPLICABLE_NA come from keys under two different prefixes, so their
     * texts can differ even though their names are close.
     */
    public static final String NOT_APPLICABLE = AuditConstants.getI18NMsg("java.AddAccountAction.NA");
    public static final String NOT_APPLICABLE_NA = AuditConstants.getI18NMsg("java.CustomImportResourcesAction.Not_Applicable");
    
    // JSON Constatnts
    public static final String ACCOUNT_IDS = "ACCOUNTIDS";
    /**
     * Several values drop an underscore that their identifier has, for example RESOURCE_IDS holds
     * RESOURCEIDS and HOST_NAME holds HOSTNAME, while APP_DETAILS keeps its underscore in the
     * value.
     */
    public static final String RESOURCE_IDS = "RESOURCEIDS";
    public static final String DNS_NAMES = "DNSNAMES";
    public static final String SEARCH_VALUES = "SEARCHVALUES";
    public static final String PORT = "PORT";
    public static final String HOST_NAME = "HOSTNAME";
    public static final String AUTH_KEY = "AUTHKEY";
    public static final String SERVER_NAME =  "SERVERNAME";
    public static final String APP_DETAILS = "APP_DETAILS";
    
    // Messages for API
    public static final String DELETE_MAP_ACCOUNTS_FAILED    			= "Failed to map deleted accounts";
    /**
     * These API messages are English literals set out in an aligned column, not lookups, so they
     * read the same whatever getI18NMsg would return, and they change only by editing this class
     * and recompiling callers.
     */
    public static final String DELETE_MAP_ACCOUNTS_SUCCESS    			= "Successfully mapped-out accounts are being deleted";
    public static final String SERVER_NAME_EXISTS 						= "Server Name Already Exists";
    public static final String SERVER_DETAILS_EXISTS					= "Server Details are already Exists";
    public static final String INTEGRATION_DELETED_SUCCESS				= "Integration Deleted Successfully";
    public static final String INTEGRATION_DELETED_FAILED				= "Integration Deleted Failed";
    public static final String APP_DETAILS_UPDATED_SUCCESS			    = "APP Details updated Successfully";
    public static final String APP_DETAILS_UPDATED_FAILURE			    = "Updates to the app details failed";
    public static final String PASSWORD_RETRIEVE_FAILED_NOT_ACCESSIBLE	= "The integration owner does not have the necessary permissions for that account.";
    /**
     * RESOURCEDETAILS and PASSWORDDETAILS are key names, not messages. IS_TEST_CONNECTION holds
     * TESTCONNECTION, without the IS_ prefix, and CHECK_CONNECTION_IS_ALIVE holds a message text
     * despite its name.
     */
    public static final String RESOURCEDETAILS							= "ResourceDetails";
    public static final String PASSWORDDETAILS							= "PasswordDetails";
    public static final String IS_TEST_CONNECTION						= "TESTCONNECTION";
    public static final String CHECK_CONNECTION_IS_ALIVE				= "Authentication Successful";
    
    /**
     * ADD_ACCOUNTS_FAILURE and EDIT_ACCOUNTS_FAILURE form a pair but take keys from two different
     * prefixes.
     */
    public static final String ADD_ACCOUNTS_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Account_Addition_Failed");
    public static final String EDIT_ACCOUNTS_FAILURE = AuditConstants.getI18NMsg("java.AuditConstants.Account_Modification_Failed");
    public static final String RESOURCE_NOT_ACCESSIBLE = AuditConstants.getI18NMsg("java.PMPAPIConstants.Resource_Not_Found_Not_Shared");
    public static final String WEB_ADDON_LOGIN_DIFFERENT= AuditConstants.getI18NMsg("java.PMPAPIConstants.web_is_not_logged_in_with_same_user_credentials");
    /**
     * The gateway variants use keys of their own under an https_gateway part, so they are separate
     * from RESOURCE_NOT_ACCESSIBLE and are not filled from its key.
     */
    public static final String ACCOUNT_NOT_ACCESSIBLE_FOR_GATEWAY = AuditConstants.getI18NMsg("java.PMPAPIConstants.https_gateway.Account_Not_Found_Not_Shared");
    public static final String RESOURCE_NOT_ACCESSIBLE_FOR_GATEWAY = AuditConstants.getI18NMsg("java.PMPAPIConstants.https_gateway.Resource_Not_Found_Not_Shared");
    public static final String RESET_OWNED_AND_SHARED_PASSWORDS_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.restapi.reset_all_owned_and_shared_passwords");
    public static final String RESTORE_FAILURE_MESSAGE=AuditConstants.getI18NMsg("java.restapi.restore_failed");
    public static final String TRASH_FAILURE_MESSAGE=AuditConstants.getI18NMsg("java.restapi.get_trash_failed");
    
    /**
     * Constants for PTA
     */
    public static final String CIRCUIT_ID = "CIRCUITID";
    /**
     * PROCESS_NAME and PROCESS_INPUT, like CIRCUIT_ID above, are upper case key names. Of the
     * execute texts below, the success text is a literal while the three failure texts are
     * lookups.
     */
    public static final String PROCESS_NAME = "PROCESS_NAME";
    public static final String PROCESS_INPUT = "PROCESS_INPUT";
    
    public static final String PTA_EXECUTE_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.pta.Failed_execute_pta_process.api.failure");
    public static final String PTA_EXECUTE_FAILURE_PROCESS_NOT_FOUND = AuditConstants.getI18NMsg("java.pta.Failed_execute_process_not_found.api.failure");
    public static final String PTA_EXECUTE_FAILURE_UNAUTHORIZED_ACCESS = AuditConstants.getI18NMsg("java.pta.Failed_execute_unauthorized_access.api.failure");
    public static final String PTA_EXECUTE_SUCCESS_MESSAGE = "Process executed successfully";
    
    /**
     * INTEGRATION_APP_NAMES is declared final without a value, so Java requires the static block
     * below to assign it exactly once, and the compiler rejects the class otherwise. Static
     * initializers run in textual order, so the set is assigned only after every field above it
     * has been filled, and before REMOTE_CONNECT_VERSION_NOT_FOUND.
     */
    public static final Set<String> INTEGRATION_APP_NAMES;
	static {
		// Building the names in a local HashSet means the shared field is only ever assigned the
		// finished set. Nine distinct names are added; adding a tenth that repeats one would be
		// ignored and the size would stay nine. contains is exact and case sensitive, so a listed
		// name written in lower case is not found, and iteration order is not defined.
		final Set<String> tempSet = new HashSet<String>();
		tempSet.add("Analytics Plus");
		tempSet.add("Jenkins");
		tempSet.add("Ansible");
		tempSet.add("Chef");
		tempSet.add("Puppet");
		tempSet.add("LOG360UEBA");
		tempSet.add("ACP");
		tempSet.add("ITOM");
		tempSet.add("QNTRL");
		// unmodifiableSet returns a read-only view, so add, remove or clear on
		// INTEGRATION_APP_NAMES throws UnsupportedOperationException. No code can change the
		// backing set, because tempSet, its only other reference, goes out of scope when the block
		// ends.
		INTEGRATION_APP_NAMES = Collections.unmodifiableSet(tempSet);
	}
	
	/**
     * Constants for Checking Remote connect version
     */
    public static final String REMOTE_CONNECT_VERSION_NOT_FOUND = AuditConstants.getI18NMsg("java.PMPAPIConstants.remote_connect_version.check");
    
    
     //Booked time slots check 
    public static final String  BOOKED_TIME_SLOTS_SUCCESS = AuditConstants.getI18NMsg("java.PMPAPIConstants.fetch.Booked.time.slots.of.the.account.success");
    /**
     * BOOKED_TIME_SLOTS_FAILURE and TIME_SLOT_NOT_AVAILABLE come from separate keys: one for a
     * failed fetch of an account's booked slots, one for a slot that is not available.
     */
    public static final String BOOKED_TIME_SLOTS_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.fetch.Booked.time.slots.of.the.account.failed");
    public static final String TIME_SLOT_NOT_AVAILABLE = AuditConstants.getI18NMsg("java.PMPAPIConstants.time.slot.not.available");
    
     //cancel password request
    public static final String CANCEL_PASSWORD_REQUEST_SUCCESS = AuditConstants.getI18NMsg("java.PMPAPIConstants.cancel.password.request.success");
    /**
     * The cancel texts follow the success and failure pairing used throughout, each from its own
     * key under java.PMPAPIConstants.
     */
    public static final String CANCEL_PASSWORD_REQUEST_FAILURE = AuditConstants.getI18NMsg("java.PMPAPIConstants.cancel.password.request.failed");
    
    /**
     * This is the same key as PASSWORD_RESET_FAILED_MESSAGE, so both fields are filled from one
     * message entry, each by its own lookup. As the last initializer, it runs after the set block
     * above.
     */
    public static final String CHANGE_LOCAL_USER_PASSWORD_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.ChangePassword.Password_Change_Failed");
}
