/*
 * Runs both sides of QR code sign-in over one shared in-memory PTRX_QRCODE table. For a waiting
 * websocket session, a fresh random token is stored against the session's socketToken, wrapped in
 * JSON, encrypted and drawn as a Base64 QR image. When a signed-in client posts that encrypted
 * token, it is decrypted and matched to its row, the row moves from status 1 to 2 with user, org
 * and time, and the waiting websocket gets an action 1 message. The browser then reads the user
 * details by session token while the status-2 row is within the request timeout, and
 * removeSessionDetails deletes rows.
 */
package com.adventnet.passtrix.qrLogin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.ConcurrentLoginUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.websocket.Session;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class QRLoginUtils {

    private static final Logger LOGGER = Logger.getLogger(QRLoginUtils.class.getName());
    /**
     * Shared by every method and every websocket session in this class; QR rows are added,
     * updated, read and deleted only through this object.
     */
    private static DataObject qrLocalPersistanceObject;

    static {
        try {
            qrLocalPersistanceObject = PersistenceHandler.getNewDO();
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Unable to load persistence {0}", e.getMessage());
        }
    }
    
    /**
     * Returns the Base64 image for a session, or null when the session is null or any step throws;
     * the token row is stored before encryption, so a later failure leaves that row in place.
     */
    static String generateQrImage(Session session) {
    	String qrImageWithLogo = null;
    	try {
    		if(session != null) {
        		String encryptedQrContent = PasstrixCryptoUtil.encrypt(constructQrImageContentAndStoreData(session));
        		qrImageWithLogo = constructQrImageWithLogoForPAM(encryptedQrContent);
            }
    	} catch (Exception exception) {
    		LOGGER.log(Level.SEVERE, "Exception in generating barcode :: ", exception);
    	}
    	return qrImageWithLogo;
    }
    
    /**
     * Encodes the text as a 230x230 QR matrix; a logo is overlaid only in the PAM edition, and a
     * missing or unreadable logo file is logged while the plain QR is still returned.
     */
    private static String constructQrImageWithLogoForPAM(String qrContent) throws WriterException {
    	String logoImagePath = null;
        if (FeatureEditionMapper.isPAM()) {
            logoImagePath = PasstrixliteUtil.getSystemProperty("user.dir") + File.separator + 
            ".." + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes"
                    + File.separator + "passtrix" + File.separator + "images" + File.separator + "pam360-favicon.png";
        }
        final int height = 230;
        final int width = 230;
        final Writer writer = new QRCodeWriter();
        final BitMatrix matrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, width, height);
        final BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
        try {
            if (logoImagePath != null) {
                // Draw the logo in the centre of the QR code inside a white circular border
                final Graphics2D graphics = bufferedImage.createGraphics();
                BufferedImage logoImage = ImageIO.read(new File(logoImagePath));
                // Integer division gives logoSize 230 / 8 = 28 and logoX = logoY = (230 - 28) / 2
                // = 101, so the logo covers pixels 101 to 128 in each direction.
                final int logoSize = width / 8;
                final int logoX = (width - logoSize) / 2;
                final int logoY = (height - logoSize) / 2;
                graphics.drawImage(logoImage, logoX, logoY, logoSize, logoSize, null);
                final int borderSize = 2;
                // The disc starts two pixels outside the logo, for example circleX = 99 and
                // circleSize = 28 + 4 = 32.
                final int circleX = logoX - borderSize;
                final int circleY = logoY - borderSize;
                final int circleSize = logoSize + 2 * borderSize;
                graphics.setColor(Color.WHITE);
                graphics.fillOval(circleX, circleY, circleSize, circleSize);
                int innerX = logoX;
                int innerY = logoY;
                int innerSize = logoSize;
                // The white disc was filled over the first drawing, so the logo is drawn again
                // here to sit on top of it.
                graphics.drawImage(logoImage, innerX, innerY, innerSize, innerSize, null);
                graphics.setColor(Color.WHITE);
                graphics.setStroke(new BasicStroke(borderSize)); 
                graphics.drawOval(circleX, circleY, circleSize, circleSize);
            }
        } catch (Exception exception) {
        	LOGGER.log(Level.FINEST, "Logo Image not found :: " ,exception);	
        }
        final String qrImageWithLogo = PMPOfflineUtils.ConvertImageToBase64(bufferedImage);
        return qrImageWithLogo;
    }
    
    /**
     * Returns the JSON text holding only qrToken, or null when addOrUpdateQrDetails refuses the
     * token; if the socketToken user property is absent, String.valueOf turns it into the text
     * "null", which then becomes the session key.
     */
    private static String constructQrImageContentAndStoreData(Session session) throws DataAccessException {
		final JSONObject qrObject= new JSONObject();
		String socketSessionToken = String.valueOf(session.getUserProperties().get("socketToken"));
		Long time = System.currentTimeMillis();
		// Product name, an underscore and an upper-case random UUID, so each generated QR code
		// carries a new value.
		String qrToken = UUID.randomUUID().toString().toUpperCase();
		qrToken = ProductUtil.getProductName().concat("_").concat(qrToken);
		final boolean qrCodeAdditionStatus = addOrUpdateQrDetails(qrToken, socketSessionToken, time);
		if (qrCodeAdditionStatus) {
			qrObject.put("qrToken", qrToken);
			String qrString = qrObject.toString();
			return qrString;
		}
		return null;
	}
    
    /**
     * Keeps one row per session token: returns false if this exact session and token pair already
     * exists, otherwise overwrites the token and created time of the session's existing row or
     * adds a new row, and returns true.
     */
    private static boolean addOrUpdateQrDetails(String qrToken, String socketSessionToken, Long createdTime) throws DataAccessException {
        Criteria crit = new Criteria(Column.getColumn("PTRX_QRCODE", "SESSION_TOKEN"), socketSessionToken, 0);;
        Criteria duplicateCrit = crit.and(new Criteria(Column.getColumn("PTRX_QRCODE", "QR_TOKEN"), qrToken, 0));
        DataObject dataObj = qrLocalPersistanceObject.getDataObject("PTRX_QRCODE", duplicateCrit);
        if(dataObj.containsTable("PTRX_QRCODE")) {
        	return false;
        }
        dataObj = qrLocalPersistanceObject.getDataObject("PTRX_QRCODE", crit);
        if (dataObj.containsTable("PTRX_QRCODE")) {
            Row rowToEdit = qrLocalPersistanceObject.getRow("PTRX_QRCODE", crit);
            rowToEdit.set("QR_TOKEN", qrToken);
            rowToEdit.set("CREATED_TIME", createdTime);
            qrLocalPersistanceObject.updateRow(rowToEdit);
        } else {
            Row newRow = new Row("PTRX_QRCODE");
            newRow.set("QR_TOKEN", qrToken);
            newRow.set("SESSION_TOKEN", socketSessionToken);
            newRow.set("CREATED_TIME", createdTime);
            qrLocalPersistanceObject.addRow(newRow);
        }
        return true;
    }
    
    /**
     * Builds the websocket reply with the Base64 image as data, action 3 and the image timeout;
     * when no image can be made the session is closed and null is returned, so callers must handle
     * null.
     */
    static JSONObject getQrImageDetails(Session session) throws IOException {
    	try {
    		final String qrCodeImage = generateQrImage(session);
    		final JSONObject qrCodeDataJson = new JSONObject();;
    		if(qrCodeImage != null) {
        		qrCodeDataJson.put("data", qrCodeImage);
        		qrCodeDataJson.put("action", 3);
        		qrCodeDataJson.put("time", getImageTimeOut());
        		return qrCodeDataJson;
    		}
    	} catch (Exception exception) {
    		LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
    	}
    	session.close();
    	return null;
    }

    /**
     * Entry point for the scanning client; requestParams must carry the encrypted qrToken and
     * LOGGEDINUSERID. Any decryption or parsing failure maps to error 45002 with HTTP 200, a
     * successful claim returns code 20000, and other validation errors are passed back unchanged.
     */
    public static JSONObject validateQRTokenFromAPI(final JSONObject requestParams) throws DataAccessException {
        try {
            JSONObject qrTokenJson = decryptQRToken(requestParams);
            requestParams.put("uniqueQRToken", qrTokenJson.optString("decryptedQRToken"));
        } catch(Exception ex){
            String message = QRLoginConstants.QRCODE_EXCEPTION_MESSAGE;
            int statusCode = 45002;
            Response.Status httpStatus = Response.Status.OK;
            return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
        }
        JSONObject validationStatus = validateQrAndAuthenticateUser(requestParams);
        if (validationStatus.optBoolean("status")) {
            return JSONOutputUtils.setSuccessStatus(QRLoginConstants.VALIDATE_QR_CODE_SUCCESS_MESSAGE, 20000, Response.Status.OK);
        }
        return validationStatus;
    }

    /**
     * Reverses the encryption done in generateQrImage and reads the qrToken field from the
     * decrypted JSON; bad ciphertext or a missing field throws to the caller.
     */
    private static JSONObject decryptQRToken(final JSONObject requestParams) throws Exception {
        String encryptedQRToken = requestParams.getString("qrToken");
        String decryptedQRToken = PasstrixCryptoUtil.decrypt(encryptedQRToken);
        JSONObject decryptedQRTokenDetails = new JSONObject(decryptedQRToken);
        JSONObject qrTokenJson = JSONOutputUtils.setSuccessStatus();
        qrTokenJson.put("decryptedQRToken", decryptedQRTokenDetails.getString("qrToken"));
        return qrTokenJson;
    }

    /**
     * The websocket is told only after the row has been moved to status 2, so the browser's later
     * status lookup can find it.
     */
    private static JSONObject validateQrAndAuthenticateUser(final JSONObject requestParams) throws DataAccessException {
        JSONObject validateStatus = validateQrTokenAndUpdateStatus(requestParams.optLong("LOGGEDINUSERID"), requestParams.optString("uniqueQRToken"));
        if (validateStatus.optBoolean("status")) {
            authenticateUserSession(validateStatus.optString("sessionToken"));
        }
        return validateStatus;
    }


    /**
     * An unknown or already deleted token yields error 45006.
     */
    private static JSONObject validateQrTokenAndUpdateStatus(Long loggedInUserId, String qrToken) throws DataAccessException {
        final Criteria crit = new Criteria(Column.getColumn("PTRX_QRCODE","QR_TOKEN"), qrToken, 0);
        DataObject dataObj = qrLocalPersistanceObject.getDataObject("PTRX_QRCODE", crit);
        if (dataObj.containsTable("PTRX_QRCODE")) {
            final Row row = dataObj.getFirstRow("PTRX_QRCODE");
            return authenticateGivenSession(row, loggedInUserId);
        }
        final JSONObject errorDetails = JSONOutputUtils.setErrorStatus(QRLoginConstants.QRCODE_SESSION_TOKEN_INVALID_MESSAGE, 45006, Response.Status.OK);
        return errorDetails;
    }

    /**
     * Only a row at status 1 can be claimed; any other status gives error 45003, so one QR code
     * authenticates at most once.
     */
    private static JSONObject authenticateGivenSession(Row rowToBeAuthenticated,Long userId) throws DataAccessException {
    	JSONObject authenticationDetails = new JSONObject();
        if (rowToBeAuthenticated.getInt("STATUS") == 1) {
        	// The concurrent-login check runs before the row changes, so a blocked user leaves the
        	// row at status 1.
        	if(ConcurrentLoginUtil.isConcurrentLoginViolated(userId)){
        		LOGGER.info("QRLoginUtils: Concurrent login blocked for userId: " + userId);
        		return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("pmp.concurrent.global.login.restricted"), 45002, Response.Status.OK);
        	} else {
        		rowToBeAuthenticated.set("STATUS", 2);
        		rowToBeAuthenticated.set("USERID", userId);
                rowToBeAuthenticated.set("ORG_ID", MSPUtil.getOrgIdFromThreadLocal());
                // Stored as decimal text; checkStatusAndGetAuthenticatedUserDetails parses it back
                // with Long.parseLong.
                rowToBeAuthenticated.set("AUTHENTICATED_TIME", String.valueOf(System.currentTimeMillis()));
                qrLocalPersistanceObject.updateRow(rowToBeAuthenticated);
                authenticationDetails.put("sessionToken", rowToBeAuthenticated.get("SESSION_TOKEN"));
                authenticationDetails.put("status", true);
                return authenticationDetails;
        	}
        }
        return JSONOutputUtils.setErrorStatus(QRLoginConstants.QRCODE_SESSION_ALREADY_AUTHENTICATED_MESSAGE, 45003, Response.Status.OK);
    }

    /**
     * Deletes the session's row; a non-null status limits the delete to a row in that state.
     * Errors are logged, not thrown.
     */
    static void removeSessionDetails(String sessionToken, Integer status) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("PTRX_QRCODE", "SESSION_TOKEN"), sessionToken, 0);
            if (status != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("PTRX_QRCODE", "STATUS"), status, 0));
            }
            // Only the single row returned here is deleted.
            Row row = qrLocalPersistanceObject.getRow("PTRX_QRCODE", criteria);
            if (row != null) {
                qrLocalPersistanceObject.deleteRow(row);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * For a status-2 row no older than the request timeout, returns orgId, LOGGEDINUSERID as a
     * string, and userName and DOMAINNAME when an AaaLogin row exists; otherwise returns null.
     */
    static JSONObject checkStatusAndGetAuthenticatedUserDetails(String sessionToken) throws Exception {
        JSONObject userDetailsJson = new JSONObject();
        Criteria criteria = new Criteria(Column.getColumn("PTRX_QRCODE", "SESSION_TOKEN"), sessionToken, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("PTRX_QRCODE", "STATUS"), 2, 0));
        DataObject dataObject = qrLocalPersistanceObject.getDataObject("PTRX_QRCODE", criteria);
        Row row = dataObject.getFirstRow("PTRX_QRCODE");
        Long authenticatedTime = Long.parseLong(row.getString("AUTHENTICATED_TIME"));
        // With the default 10000 ms timeout, a row authenticated at time t is accepted up to t +
        // 10000 ms inclusive and rejected after that.
        if (System.currentTimeMillis() <= authenticatedTime + getRequestTimeOut()) {
            userDetailsJson.put("orgId", row.getLong("ORG_ID"));
            String userId = row.getLong("USERID").toString();
            userDetailsJson.put("LOGGEDINUSERID", userId);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID"));
            Criteria loginTableCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0);
            selectQuery.setCriteria(loginTableCriteria);
            DataObject userDetailsObject = PersistenceHandler.getObjectsSkipMSPCriteria(selectQuery);
            Iterator<Row> itr = userDetailsObject.getRows("AaaLogin");
            // Only the first AaaLogin row is used; without one the JSON is still returned but
            // lacks userName and DOMAINNAME.
            if(!userDetailsObject.isEmpty()) {
            	Row temp =itr.next();
				userDetailsJson.put("userName", temp.get("NAME"));
				userDetailsJson.put("DOMAINNAME", temp.get("DOMAINNAME"));
            }
            return userDetailsJson;
        }
        LOGGER.log(Level.SEVERE, "Time taken", authenticatedTime - System.currentTimeMillis());
        return null;

    }

    // Timeout from system property, capped at 60 seconds
    public static long getImageTimeOut() {
        long imageTimeOut = 30000L;
        String qrImageTimeout = PasstrixliteUtil.getSystemProperty("qrImage.timeout");
        if (qrImageTimeout != null) {
            try {
                // For example "90000" gives 60000 and "45000" gives 45000; a value that fails to
                // parse throws before assignment and leaves the 30000 ms default.
                imageTimeOut = Long.parseLong(qrImageTimeout.trim()) > 60000L ? 60000L : Long.parseLong(qrImageTimeout.trim());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to fetch system property {0}", e.getMessage());
            }
        }
        return imageTimeOut;
    }

    // Timeout from system property, capped at 60 seconds
    public static long getRequestTimeOut() {
        // Defaults to 10000 ms, with the same parsing and 60000 ms ceiling as getImageTimeOut; an
        // unparseable value keeps the default.
        long imageTimeOut = 10000L;
        String qrRequestTimeout = PasstrixliteUtil.getSystemProperty("qrRequest.timeout");
        if (qrRequestTimeout != null) {
            try {
                imageTimeOut = Long.parseLong(qrRequestTimeout.trim()) > 60000L ? 60000L : Long.parseLong(qrRequestTimeout.trim());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to fetch system property {0}", e.getMessage());
            }
        }
        return imageTimeOut;
    }

    /**
     * Sends the session token as data with action 1 to the websocket registered under that token;
     * a missing session or a failed send is only logged, and the row stays authenticated.
     */
    static void authenticateUserSession(final String sessionToken) {
        try {
            JSONObject qrCodeDataJson = new JSONObject();
            qrCodeDataJson.put("data", sessionToken);
            qrCodeDataJson.put("action", 1);
            Session sessionToAuthenticate = QRLoginController.getUserSession(sessionToken);
            sessionToAuthenticate.getBasicRemote().sendObject(qrCodeDataJson);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while authenticating user", exception);
        }
    }

	/**
	 * Returns the user id recorded for a QR login, or 0 when the session is not marked
	 * QRCODE_LOGIN or parsing fails.
	 */
	public static long getAuthenticatedUserId(HttpServletRequest request) {
		long userId = 0;
		try {
			if ("true".equals(PasstrixliteUtil.getSessionDataTypeAttribute(request, "QRCODE_LOGIN"))) {
				userId = Long.parseLong((String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "qrAuthenticatedUserId"));
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while fetching user id", exception);
		} finally {
			// Removed in every case, so the id can be read only once per login.
			PasstrixliteUtil.removeSessionDataTypeAttribute(request, "qrAuthenticatedUserId");
		}
		return userId;
	}
	
	/**
	 * Returns false when ENABLE_QRLOGIN is off or a check throws. With two-factor on globally, a
	 * user is refused only when their own two-factor is on and skipduo is true with DUO_AUTH
	 * enabled; with two-factor off globally, every user is allowed.
	 */
	public static boolean isSmartSignInAllowedForUser(Long userId) {
		boolean isSmartSignInAllowedForUser = false;
		try {
			if (PMPUtils.isSettingEnabled("ENABLE_QRLOGIN")) {
				boolean isTwoFactorEnabledGlobaly = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
				boolean isUserEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
				boolean isSkipDuo = "true".equals(PasstrixliteUtil.getSystemProperty("extension.skipduo")) && TwoFactorAuthUtils.isTwoFactorEnabled("DUO_AUTH");
				if (isTwoFactorEnabledGlobaly) {
					if (!isUserEnabled || (isUserEnabled && !isSkipDuo)) {
						isSmartSignInAllowedForUser = true;
					}
				} else {
					isSmartSignInAllowedForUser = true;
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while checking smart sign allowed for user", exception);
		}
		return isSmartSignInAllowedForUser;
	}

}
