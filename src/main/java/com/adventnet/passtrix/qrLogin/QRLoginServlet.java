/*
 * Completes a QR login over HTTP POST. For the sessionToken parameter it asks QRLoginUtils for the
 * authenticated user's details. If there are any, it stores them as session attributes, clears the
 * token's details with the authenticated status and redirects to AuthenticationHandler with
 * smartSignIn. Otherwise it writes a failure audit and redirects to /PassTrixMain.cc; an exception
 * also leads to that redirect, but without the audit.
 */
package com.adventnet.passtrix.qrLogin;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class QRLoginServlet extends HttpServlet {
	
	private static Logger log = Logger.getLogger(QRLoginServlet.class.getName());
	
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		
		// A request that already has a principal gets neither a redirect nor a body.
		if(request.getUserPrincipal() != null) {
			return;
		}
		String sessionToken = request.getParameter(QRLoginConstants.SESSION_TOKEN);
		try {
			String ipAddress = ClientUtil.getRemoteHost(request);
			JSONObject userDetails= QRLoginUtils.checkStatusAndGetAuthenticatedUserDetails(sessionToken);
			// Null and empty details both count as a failed scan.
			if(userDetails!=null&&!userDetails.isEmpty()){
				PasstrixliteUtil.setSessionDataTypeAttribute(request,QRLoginConstants.IGNORE_TFA, true);
				PasstrixliteUtil.setSessionDataTypeAttribute(request,QRLoginConstants.QRCODE_LOGIN, "true");
				PasstrixliteUtil.setSessionDataTypeAttribute(request,QRLoginConstants.QRCODE_LOGIN_USERNAME,userDetails.optString(QRLoginConstants.USERNAME));
				PasstrixliteUtil.setSessionDataTypeAttribute(request,QRLoginConstants.SET_ORG_VALUES_IN_COOKIE, userDetails.optString("orgId"));
				PasstrixliteUtil.setSessionDataTypeAttribute(request,QRLoginConstants.PMP_AUTHRULE_NAME,"smartSignIn");
				PasstrixliteUtil.setSessionDataTypeAttribute(request,QRLoginConstants.PMP_CUSTOM_DOMAIN_NAME,userDetails.optString("DOMAINNAME"));
				PasstrixliteUtil.setSessionDataTypeAttribute(request,QRLoginConstants.QR_AUTHENTICATED_USER_ID,userDetails.optString("LOGGEDINUSERID"));
				// Runs before the redirect, so the trust-score step below cannot affect it.
				QRLoginUtils.removeSessionDetails(sessionToken, QRLoginConstants.STATUS_AUTHENTICATED);
				response.sendRedirect("AuthenticationHandler?smartSignIn=true");
				// The trust score is computed after the redirect has been sent. Any failure here,
				// such as a NumberFormatException when LOGGEDINUSERID is empty, is only logged,
				// and the login still stands.
				try {
					Long userId = Long.valueOf(userDetails.optString("LOGGEDINUSERID"));
					ZeroTrustUtil.generateUserAuthTrustScore(userId,request);
				} catch(Exception exception) {
					log.info("QRLogin:User Trust Score Update failed ");
				}
				// Returning skips the fallback redirect, which would throw IllegalStateException
				// once the response is committed.
				return;
			} else {
				PersistenceHandler.userAudit("Not Applicable", "N/A", ipAddress,AuditConstants.qrAuthenticationFailed, QRLoginConstants.QR_AUTHENTICATION);
			}
		} catch(Exception exp) {
			log.log(Level.SEVERE,"Exception while authenticating user",exp);
		}
		response.sendRedirect("/PassTrixMain.cc");
	}
}
