/*
 * Holds the shared names and codes of the QR login classes: JSON keys, the websocket path, session
 * attribute names that QRLoginServlet sets after a successful scan, localised audit messages, and
 * the integer statuses passed to QRLoginUtils.removeSessionDetails.
 */
package com.adventnet.passtrix.qrLogin;

import com.adventnet.passtrix.AuditConstants;

public class QRLoginConstants {
	
	//JSON keys and values
	public static final String QRCODE_ACTION = "action";
	/**
	 * Together with QRCODE_ACTION and TIME, these are key names inside the JSON messages.
	 */
	public static final String QRCODE_DATA = "data";
	public static final String TIME = "time";
	/**
	 * Upper bound for LoginConnectionServlet's counter: one socket gets at most three QR images.
	 */
	public static final int QRCODE_IMAGE_COUNT = 3;
	public static final String ISAUTHENTICATED = "ISAUTHENTICATED";
	//Actions we need to perform:
	public static final int PROCEED_TO_LOGIN = 1;
	public static final int BLUR_QR_CODE = 2;
	public static final int QRCODE_IMAGE = 3;
	//Error Messages:
	public static final String LIMIT_EXCEEDED = "limitExceeded";
	public static final String EXCEPTION_OCCOURED = "exceptionOccoured";
	public static final String IMAGE_GENERATION_FAILED = "Image Generation Failed";
	// QRcode constants
	public static final String QRLOGIN_SOCKET_URL ="/loginConnection";

	public static final String REQUEST_OBJECT = "requestObject";

	public static final String PRODUCT_DETAIL = "product";

	public static final String UNIQUE_TOKEN = "uniqueQRToken";

	public static final String TOKEN_TYPE = "tokenType";

	public static final String DECRYPTED_QR_TOKEN = "decryptedQRToken";

	public static final String VALIDATE_QR_CODE = "VALIDATE_QR_CODE";

	public static final String QR_TOKEN = "qrToken";

	public static final String VALIDATION_KEY = "validationKey";

	/**
	 * Name of the request parameter that QRLoginServlet reads the token from.
	 */
	public static final String SESSION_TOKEN = "sessionToken";

	/**
	 * The keys from here through QR_AUTHENTICATED_USER_ID name session attributes that
	 * QRLoginServlet sets before it redirects to AuthenticationHandler. SET_ORG_VALUES_IN_COOKIE
	 * carries the org id.
	 */
	public static final String IGNORE_TFA = "IGNORE_TFA";

	public static final String QRCODE_LOGIN = "QRCODE_LOGIN";

	public static final String QRCODE_LOGIN_USERNAME = "QRCODE_LOGIN_USERNAME";

	public static final String SET_ORG_VALUES_IN_COOKIE = "SETORGVALUESINCOOKIE";

	public static final String PMP_AUTHRULE_NAME = "PMP_AUTHRULE_NAME";
	
	public static final String PMP_CUSTOM_DOMAIN_NAME = "PMPCustomDomainName";

	public static final String QR_AUTHENTICATED_USER_ID = "qrAuthenticatedUserId";
	
	/**
	 * Key that QRLoginServlet reads the login name from in the user details JSON.
	 */
	public static final String USERNAME = "userName";
	
	public static final String DOMAIN_NAME="domainName";

	/**
	 * These messages are looked up through AuditConstants.getI18NMsg once, when the class is
	 * initialised, so loading this class depends on that lookup.
	 */
	public static final String VALIDATE_QR_CODE_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.api.user.qrCode_validation_failed");

	public static final String VALIDATE_QR_CODE_SUCCESS_MESSAGE = AuditConstants.getI18NMsg("java.api.user.qrCode_validation_success");

	public static final String INVALID_SERVER_DETAILS_MESSAGE = AuditConstants.getI18NMsg("java.api.user.qrCode_invalid_server_details");

	/**
	 * Uses the same message key as INVALID_SERVER_DETAILS_MESSAGE, so both hold the same text.
	 */
	public static final String QRCODE_EXCEPTION_MESSAGE = AuditConstants.getI18NMsg("java.api.user.qrCode_invalid_server_details");

	public static final String QRCODE_SESSION_ALREADY_AUTHENTICATED_MESSAGE = AuditConstants.getI18NMsg("java.api.user.qrCode_session_already_authenticated");

	public static final String QRCODE_SESSION_TOKEN_INVALID_MESSAGE = AuditConstants.getI18NMsg("java.api.user.qrCode_session_token_invalid");
	
	public static final String QR_AUTHENTICATION = AuditConstants.getI18NMsg("jsp.home.PasstrixTitle.smart_signIn");

	public static final String QR_AUTHENTICATION_DISABLED = AuditConstants.getI18NMsg("java.api.user.qrlogin_disabled");

	/**
	 * Same text as the literal "socketToken" used by the configurator and LoginConnectionServlet.
	 */
	public static final String SOCKET_TOKEN = "socketToken";
	
	public static final String JSESSION_ID = "jSessionId";
	
	//Mobile types
	public static final String IOS_DEVICE = "iOS Device";
	public static final String ANDROID = "Android Device";
	
	//QR Code Status
	public static final int STATUS_NOT_AUTHENTICATED = 1;
	/**
	 * NOT_AUTHENTICATED (1) is passed when a socket closes, and AUTHENTICATED (2) when
	 * QRLoginServlet completes a login.
	 */
	public static final int STATUS_AUTHENTICATED = 2;
	public static final int STATUS_USER_LOGGED_IN_INITIATED = 3;
}
