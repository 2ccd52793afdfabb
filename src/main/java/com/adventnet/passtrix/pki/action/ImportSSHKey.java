/*
 * Handles an SSH private key upload for one resource account. It reads the ids and the uploaded
 * key file from the request, asks the PKI integration to store the key with its passphrase, and
 * writes a resource audit on success. When the add fails and the force-association flag is
 * present, it instead maps the returned key to the returned users and records a PKI association
 * audit. Every path ends in a single WebViewAPI response.
 */
package com.adventnet.passtrix.pki.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.pki.api.impl.AuditAPI;
import com.manageengine.pki.audit.PKIOperations;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to import the SSH private key in PKI.
 */
public class ImportSSHKey extends Action {

	private static Logger log = Logger.getLogger(ImportSSHKey.class.getName());

	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// A missing parameter yields null; a non-numeric value throws NumberFormatException before
		// anything is stored.
		Long resourceId = AuthorizationUtil.getParameter(request, "resourceId") != null ? Long.parseLong(AuthorizationUtil.getParameter(request, "resourceId")) : null;
		Long accountId = AuthorizationUtil.getParameter(request, "accountId") != null ? Long.parseLong(AuthorizationUtil.getParameter(request, "accountId")) : null;
		String accountName = PMPUtils.getAccountName(accountId);
		String sysName = PersistenceHandler.getResourceName(resourceId);
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		InputStream pkStream = null;
		// Uploaded files arrive as a list in this request attribute; without it pkStream stays
		// null and is passed on as null.
		if (request.getAttribute("MULTIPART_FORM_REQUEST") != null)
		{
			ArrayList<UploadedFileItem> filesList = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
			for (UploadedFileItem uploadedFileItem : filesList)
			{
				File f = uploadedFileItem.getUploadedFile();
				String fieldName = uploadedFileItem.getFieldName();
				// Only the field PRIVATEKEY is used; if several items carry that name, the last
				// one wins.
				if ("PRIVATEKEY".equals(fieldName))
				{
					pkStream = new FileInputStream(f);
				}
			}
		}
		String privateKeyPass = request.getParameter("PRIVATEKEYPASS");
		String fileName = request.getParameter("PRIVATEKEYNAME");
		String forceAssociation = request.getParameter("private_key_force_association");
		HashMap addPriKeyInPkiMap = PKIDataIntegrationUtil.addSSHPrivateKeyInPki(fileName, pkStream, privateKeyPass, resourceId.longValue(), accountName);
		// Success requires a non-null result whose msg is exactly "Success"; any other message is
		// treated as a failure.
		if (addPriKeyInPkiMap != null && addPriKeyInPkiMap.containsKey("msg") && "Success".equals((String) addPriKeyInPkiMap.get("msg"))) {
			PersistenceHandler.resourceAudit(sysName, accountName, userName, ipAddress, AuditConstants.privateKeyAdded);
		} else {
			// Only the presence of the flag matters, so even an empty value takes the association
			// branch.
			if (forceAssociation == null) {
				// Returns right after the error response so that the success response at the end
				// is not also sent.
				WebViewAPI.sendResponse(request, response, false, (String) addPriKeyInPkiMap.get("msg"), null);
				return;
			} else {
				// Reuses the keyId and userIdsList that the failed add call placed in its result
				// map.
				HashMap addPriKeyInPki = PKIDataIntegrationUtil.mapSSHPrivateKeyInPkikey((Long) addPriKeyInPkiMap.get("keyId"), (ArrayList) addPriKeyInPkiMap.get("userIdsList"));
				if ("Success".equals(addPriKeyInPki.get("msg"))) {
					// The association audit records a localized reason, the acting user and the
					// ASSOCIATION operation type.
					HashMap auditMap = new HashMap();
					auditMap.put("reason", I18NUserUtil.getMsg("jsp.resources.useraccount.EditUserAccounts.Use_private_key_WithOutlogin_to_this_account"));
					auditMap.put("userName", userName);
					auditMap.put("operation", PKIOperations.AuditTypes.ASSOCIATION);
					AuditAPI.getInstance().populatePKIAudit(auditMap);
				} else {
					WebViewAPI.sendResponse(request, response, false, (String) addPriKeyInPki.get("msg"), null);
					return;
				}

			}
		}

		// Reached after a successful add or after a successful forced association.
		WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.SSHPrivateKey_Addedd_successfully"), null);

	}

}
