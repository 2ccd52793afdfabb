/*
 * Shared string keys and values for the SAML API. They include JSON and request field names,
 * certificate upload modes, status values, and a lazily resolved default error message. The client
 * classes statically import these keys.
 */
package com.adventnet.passtrix.saml.data;

import com.adventnet.passtrix.utils.I18NUtil;

import java.util.function.Supplier;

public class SamlAPIConstants {

    /**
     * Used as the tooltip text when no other authentication mode is reported.
     */
    public static final String EMPTY_STRING = "";

    public static final String ACCESS_URL = "accessUrl";
    /**
     * Request parameter and JSON key for the server ID, read by the table controller and written
     * by the menu handler.
     */
    public static final String SERVER_ID = "serverId";
    public static final String SERVER_PORT = "serverPort";

    public static final String COUNT = "count";
    public static final String CERTIFICATE = "certificate";

    public static final String METADATA_FILENAME = "metadata.xml";
    public static final String SSO_ID = "ssoId";
    public static final String DISPLAY_NAME = "displayName";
    public static final String ISSUER = "issuer";
    public static final String LOGIN_URL = "loginUrl";
    public static final String PROTOCOL = "protocol";
    public static final String LOGOUT_URL = "logoutUrl";
    public static final String IDP_METADATA_FILE_FIELD = "idpMetadata";
    /**
     * The upload mode field takes one of the two values below, either a stored resource or a
     * manually uploaded file.
     */
    public static final String CERTIFICATE_UPLOAD_MODE = "certificateUploadMode";
    public static final String CERTIFICATE_UPLOAD_MODE_RESOURCE = "resource";
    public static final String CERTIFICATE_UPLOAD_MODE_MANUAL = "manual";
    public static final String IDP_CERTIFICATE_FILE_FIELD = "idpCertificate";
    /**
     * Field names for the stored resource and account that hold the certificate, matching
     * IdentityProvider's resourceId and accountId.
     */
    public static final String IDP_CERTIFICATE_RESOURCE_ID = "resourceId";
    public static final String IDP_CERTIFICATE_ACCOUNT_ID = "accountId";
    public static final String CERTIFICATE_ISSUER = "certificateIssuer";
    public static final String CERTIFICATE_SUBJECT = "certificateSubject";
    public static final String CERTIFICATE_SERIAL_NUMBER = "certificateSerialNumber";
    public static final String CERTIFICATE_VALID_TILL = "certificateValidTill";

    public static final String FROM_SSO_ID = "fromSsoId";
    public static final String TO_SERVER_ID = "toServerId";
    public static final String STATUS = "status";
    /**
     * Compared exactly, and case-sensitively, against the IDP_STATUS row value to decide whether
     * an IDP is enabled.
     */
    public static final String STATUS_ENABLED = "ENABLED";
    public static final String STATUS_DISABLED = "DISABLED";

    public static final String USER_NAME = "username";
    public static final String IP_ADDRESS = "ipaddress";

    public static final String IS_OTHER_AUTH_ENABLED = "isOtherAuthEnabled";
    public static final String TOOLTIP_MESSAGE = "toolTipMessage";

    /**
     * A Supplier, so the message is looked up again on each get call rather than once when the
     * class loads, and each call uses the locale resolved at that moment.
     */
    public static final Supplier<String> DEFAULT_ERROR_MESSAGE = () -> {
        return I18NUtil.getMsg("index.somethin_went_wrong");
    };
}
