/*
 * Gathers the strings used around web session recording: status labels, session-type names, JSON
 * and request keys, token and storage keys, and message text. All are plain literals except
 * NOTAPPLICABLE, which is computed through I18NUtil when the class initializes, so loading the
 * class runs that lookup and the text stays fixed afterwards.
 */
package com.adventnet.passtrix.constants;

import com.adventnet.passtrix.utils.I18NUtil;

public class WebRecordingConstants {
	
	/**
	 * Status words. HTTPS_GATEWAY_RECORDING is an upper-case identifier, not a label.
	 */
	public static final String ENABLED = "Enabled";
	public static final String DISABLED = "Disabled";
	public static final String HTTPS_GATEWAY_RECORDING = "HTTPS_GATEWAY_RECORDING";
	
	/**
	 * Readable session-type names. URL_LAUNCH and GATEWAY_URL_LAUNCH below hold these same texts,
	 * so an equality check cannot tell each pair apart.
	 */
	public static final String WEBSITE_SESSION = "Website Session";
	public static final String GATEWAY_SESSION = "HTTPS Gateway Session";
	public static final String WEBSITE_SESSION_RECORDING = "WEBSITE_SESSION_RECORDING";
	public static final String GATEWAY_SESSION_RECORDING = "GATEWAY_SESSION_RECORDING";

	/**
	 * The literal N/A. NOTAPPLICABLE at the end is the localized version.
	 */
	public static final String NOT_APPLICABLE = "N/A";
	
	public static final String ACCOUNT_NAME= "accountName";
	public static final String IS_AUDIT_SCOPE_ALLOWED= "isAuditScopeAllowed";
	public static final String CONFIGURE_RECORDING_GLOBAL="configureRecordingGlobal";
	public static final String REMOTE_SESSION_RECORDING="remoteSessionRecording";
	public static final String WEB_SESSION_RECORDING="WEB_SESSION_RECORDING";
	public static final String TEMP_RECORDING_FOLDER="webSessionRecordingTemp";
	/**
	 * A file extension without the leading dot.
	 */
	public static final String MP4 ="mp4";
	public static final String IS_RECORDING_FINISHED= "isRecordingFinished";
	public static final String SYSTEM= "SYSTEM";
	public static final String CONSTRUCTED_FILE_NAME= "constructedFileName";
    public static final String ACCOUNT_ID = "accountId";
    public static final String RESOURCE_URL = "resourceURL";
    public static final String RECORDING_ID = "recordingId";
    public static final String UNKNOWN = "Unknown";
    public static final String ORIGIN = "origin";
    /**
     * Origin labels. The launch entries reuse the session names above, and the gateway variants
     * add Gateway wording.
     */
    public static final String AUTOFILL_AUTOLOGIN = "Autofill/Autologon";
    public static final String URL_LAUNCH = "Website Session";
    public static final String GATEWAY_AUTOFILL_AUTOLOGIN = "Gateway Autofill/Autologon";
    public static final String GATEWAY_URL_LAUNCH = "HTTPS Gateway Session";
    
	public static final String GRANT_TOKEN = "grantToken";
	public static final String ACCOUNTS_DC = "accountsDc";
	public static final String ENABLE_WEB_SESSION_STORAGE = "enableWebSessionStorage";
	public static final String DISABLE_WEB_SESSION_STORAGE = "disableWebSessionStorage";
	public static final String SAVE_ZM_STORAGE_TOKENS = "saveZMStorageRefreshAndAccessTokens";
	/**
	 * Lower case with an underscore, the field name that OAuth 2.0 token responses use.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	/**
	 * Same text as ResponseConstants.RESPONSE_SUCCESS and RESPONSE_MESSAGE.
	 */
	public static final String SUCCESS = "success";
	public static final String MESSAGE = "message";
	public static final String ERROR_CODE = "error_code";
	public static final String STATUS = "status";
	/**
	 * These status values differ in case (EXPIRED is upper case, Pending is mixed), so compare
	 * them exactly as written.
	 */
	public static final String EXPIRED = "EXPIRED";
	public static final String PENDING = "Pending";
	public static final String URLLAUNCH = "urlLaunch";
    public static final String DISABLE_DUPLICATE = "duplicateDisable";
    public static final String REDIRECT_URL = "redirectUrl";
    public static final String TEMPLATE_NAME = "templateName";
    public static final String LAYOUT_NAME = "layoutName";
    public static final String APPNAME = "APPNAME";
    public static final String WEB_SESSION_RECORDING_NAME = "WebSessionRecording";
    
	/**
	 * Resolved once from the message key during class initialization, unlike the fixed N/A above.
	 */
	public static final String NOTAPPLICABLE = I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
	/**
	 * A full sentence, not a message key.
	 */
	public static final String UNAUTHORIZED_DELETE = "Tried to access unauthorized files while deleting recorded session media";

}
