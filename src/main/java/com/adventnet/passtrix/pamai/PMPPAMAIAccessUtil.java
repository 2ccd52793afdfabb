/*
 * Implements the PAM AI access interface by forwarding each operation to product utilities. These
 * cover client host lookup, proxy settings and HTTPS connections, the PMP encryption helper for
 * passwords and certificate streams, and the session and organization checks for MSP admins. One
 * instance is created lazily through getInstance. It has no instance fields, so each method passes
 * its arguments on and returns the result unchanged.
 */
package com.adventnet.passtrix.pamai;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.manageengine.pamai.connector.PAMAIAccessInterface;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;

public class PMPPAMAIAccessUtil implements PAMAIAccessInterface
{
	private PMPPAMAIAccessUtil()
	{

	}

	private static PMPPAMAIAccessUtil instance = null;
	private static Logger logger = Logger.getLogger(PMPPAMAIAccessUtil.class.getName());

	/**
	 * The instance is built on the first call and reused afterwards; the constructor is private,
	 * so this is the only way to obtain one.
	 */
	public static PMPPAMAIAccessUtil getInstance() {
		if (instance == null) {
			instance = new PMPPAMAIAccessUtil();
		}
		return instance;
	}

	public String getRemoteHost(HttpServletRequest request) throws Exception {

		return ClientUtil.getRemoteHost(request);
	}
	
	/**
	 * Resolves the host from the host name stored in the current user credential instead of from a
	 * servlet request.
	 */
	public String getRemoteHostTest() {
		String hostName = AuthUtil.getUserCredential().getHostName();
	
		return ClientUtil.getRemoteHost(hostName);
	}

	public ArrayList<Object> getProductProxyDetails() throws Exception {
		
		return ProxyServerUtil.getProxyServerDetails();
	}


	/**
	 * Fetches the encryption helper from PMPAPI on every call and returns its output unchanged.
	 */
	public String encryptPassword(String password) throws Exception {
		String encrtypt_password = PMPAPI.getInstance().getPMPED().encryptPassword(password);
		return encrtypt_password;
	}

	public String decryptPassword(String password) throws Exception {
		String decrypted_password = PMPAPI.getInstance().getPMPED().decryptPassword(password);
		return decrypted_password;
	}

	/**
	 * The stream variants use the helper's certificate methods: encryption returns a new stream,
	 * and decryption returns the raw bytes.
	 */
	public ByteArrayInputStream encryptInputStream(InputStream inStream) throws Exception {
	    ByteArrayInputStream encrypt_cert = PMPAPI.getInstance().getPMPED().encryptCert(inStream);
		return encrypt_cert;
	}

	public byte[] decryptInputStream(InputStream inStream) throws Exception {
		byte[] decrypt_cert = PMPAPI.getInstance().getPMPED().decryptCertStream(inStream);
		return decrypt_cert;
	}

	public HttpsURLConnection getHTTPSURLConnection(URL url) throws Exception {
		HttpsURLConnection urlConnection = null;
		urlConnection = ProxyServerUtil.getHTTPSURLConnection(url);
		return urlConnection;
	}

	/**
	 * True only for an MSP user with the MSP org feature role.
	 */
	public boolean isMSPAdmin(HttpServletRequest hreq) throws Exception {
		Long userID = PMPUtils.getUserIdFromSession(hreq);
		String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(userID));
		// The MSP flag is turned into text and compared case-insensitively. Because &&
		// short-circuits, the feature-role lookup runs only for MSP users.
		String isMSPAdmin = String.valueOf(("true".equalsIgnoreCase(isMSPUser)) && PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("MSPOrg").roleName));

		if ("true".equals(isMSPAdmin)) {
			return true;
		} else {
			return false;
		}
	}

}
