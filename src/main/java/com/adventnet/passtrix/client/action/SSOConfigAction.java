/*
 * Handles two admin form submissions, chosen by OPERATIONTYPE, and answers each with a WebViewAPI
 * response; any other value forwards to the root view. "ssosettings" either imports an IdP
 * metadata file or saves the issuer, login URL, logout URL and binding fields directly. An
 * imported file is written under the SAML base directory only long enough for SAMLUtil to parse
 * it. "certupload" takes a certificate either from one stored with a password entry, decrypted
 * first, or from an uploaded file that is validated before saving. Every failure path sends its
 * own message and returns, so a success message is sent only when a branch runs to its end.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves SAML SSO settings (from an uploaded IdP metadata file or form fields)
 * and the SAML certificate details.
 */
public class SSOConfigAction extends Action {

    /**
     * Uploaded files are read from the MULTIPART_FORM_REQUEST request attribute, a list of
     * UploadedFileItem, while the plain form fields come from request parameters.
     */
    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);

        //No I18N
        String uploadType = request.getParameter("uploadType");

        String operationType = request.getParameter("OPERATIONTYPE");
        String cert_select = request.getParameter("cert_select");
        if (operationType != null && operationType.equals("ssosettings")) {
            if (uploadType != null && uploadType.equals("file")) { //No I18N
                FileInputStream fileContents = null;
                // Only an item whose field name is metaImport is opened; if several match, the
                // last one is the stream used.
                if ((ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                    ArrayList<UploadedFileItem> filesList = ((ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST"));
                    for (UploadedFileItem uploadedFileItem : filesList) {

                        File f = uploadedFileItem.getUploadedFile();
                        String fieldName = uploadedFileItem.getFieldName();
                        if ("metaImport".equals(fieldName)) {
                            fileContents = new FileInputStream(f);
                        }
                    }
                }
                // 16 MB upload limit
                if (fileContents != null && fileContents.available() > 16777216) {
                    fileContents.close();
                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
                    return;
                }
                // A missing metaImport item, or no multipart attribute at all, is reported as an
                // invalid metadata file.
                if (fileContents == null) {
                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.saml.Invalid_metadata_file"), null);
                    return;
                }
                // The metadata is staged under the fixed name idpmetadata.xml in the SAML base
                // directory. The path check runs before the file is created or written, and a
                // refused path is audited as accessForbidden.
                String filePath = SAMLUtil.getSAMLBaseDir() + File.separator + "idpmetadata.xml"; //No I18N
                if (!PMPCodeViolationCheck.isFileAccessAllowed(SAMLUtil.getSAMLBaseDir(), filePath, false)) {
                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file " + SAMLUtil.getSAMLBaseDir());
                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.Invalid_Path_Specified"), null);
                    return;
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Copies one byte at a time. The cast to char keeps the value 0 to 255, and
                // FileOutputStream.write(int) writes its low eight bits, so each byte is stored
                // unchanged: 0xC3 is read as 195 and written as 195. An exception while copying is
                // only printed, and processing continues with whatever was written.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    int data = 0;
                    while ((data = fileContents.read()) != -1) {
                        char c = (char) data;
                        fos.write(c);
                    }
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    fos.close();
                }
                fileContents.close();
                // Imported metadata is saved with status DISABLED.
                String status = "DISABLED"; //No I18N
                // An empty staged file is rejected without parsing. Otherwise the file is deleted
                // right after SAMLUtil reads it, whether or not parsing succeeded.
                if (file.length() > 0) {

                    boolean isSuccess = SAMLUtil.saveMetadataProperties(filePath, status, userName, ipAddress);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!isSuccess) {
                        WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.saml.Invalid_metadata_file"), null);
                        return;
                    }
                } else {
                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.saml.Invalid_metadata_file"), null);
                    return;
                }
            } else {
                //No I18N
                String loginUrl = request.getParameter("loginURL");
                String logoutUrl = request.getParameter("logoutURL");
                String protocol = request.getParameter("protocolBinding");
                String issuer = request.getParameter("issuer");

                SAMLUtil.updateSAMLSSODtails(issuer, loginUrl, protocol, logoutUrl, userName, ipAddress);
            }
            // The file branch and the manual branch end with the same success message.
            WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.saml.saved_SAML_SSO_settings"), null);
            return;
        } else if (operationType != null && operationType.equals("certupload")) {
            InputStream byteArrayInputStream = null;
            String certName = request.getParameter("certName"); //No I18N
            String certFile = request.getParameter("accName"); //No I18N
            // A stored certificate is used only when cert_select is cert_pmp and accName is
            // present and not "0". accName is parsed as a Long for getPasswordId, and certName
            // must also parse as a Long for the save below.
            if ((certFile != null) && (!certFile.equals("0")) && "cert_pmp".equals(cert_select)) {
                String passwdId = (PersistenceHandler.getPasswordId(Long.parseLong(certFile))).toString();
                SelectQuery certQuery = new SelectQueryImpl(new Table("Ptrx_CertBasedAuthen"));
                Column certColumn1 = new Column("Ptrx_CertBasedAuthen", "PASSWDID"); //No I18N
                Column certColumn2 = new Column("Ptrx_CertBasedAuthen", "CERTIFICATE");
                ArrayList certColList = new ArrayList();
                certColList.add(certColumn1);
                certColList.add(certColumn2);
                certQuery.addSelectColumns(certColList);
                // Selects the PASSWDID and CERTIFICATE columns of Ptrx_CertBasedAuthen rows whose
                // PASSWDID matches the looked-up password id.
                Criteria crit2 = new Criteria(certColumn1, passwdId, 0);
                certQuery.setCriteria(crit2);
                DataObject certGroupDO = PersistenceHandler.persistence.get(certQuery);
                Iterator it2 = certGroupDO.getRows("Ptrx_CertBasedAuthen"); //No I18N
                // Each stored certificate is decrypted. With several matching rows the last one
                // wins; with none, byteArrayInputStream is still null when passed on.
                while (it2.hasNext()) {
                    Row rw = (Row) it2.next();
                    InputStream byteArrayInputStream1 = (InputStream) rw.get("CERTIFICATE"); //No I18N		
                    byteArrayInputStream = PasstrixCryptoUtil.decrypt(byteArrayInputStream1);
                }

                // The stored-certificate path saves certName and accName as Longs with the final
                // flag true; the upload path below passes zeros and false.
                SAMLUtil.updateSAMLCertDetails(byteArrayInputStream, new Long(certName), new Long(certFile), true);
            } else {
                // An uploaded certificate has no name or account reference, so both values are
                // cleared.
                certName = null;
                certFile = null;
                InputStream certFileContents = null;
                if ((ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                    ArrayList<UploadedFileItem> filesList = ((ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST"));
                    for (UploadedFileItem uploadedFileItem : filesList) {
                        File f = uploadedFileItem.getUploadedFile();
                        String fieldName = uploadedFileItem.getFieldName();
                        if ("certImport".equals(fieldName)) {
                            certFileContents = new FileInputStream(f);
                        }
                    }
                }
                // 16 MB upload limit
                if (certFileContents != null && certFileContents.available() > 16777216) {
                    certFileContents.close();
                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
                    return;
                }
                // The whole file is read into a byte array so it can be validated from one copy
                // and saved from another. available is 0 when no certImport item was sent; then
                // nothing is saved, yet the success message is still returned.
                int available = certFileContents != null ? certFileContents.available() : 0;
                if (available > 0) {
                    byte[] b = new byte[available];
                    certFileContents.read(b);
                    byteArrayInputStream = new ByteArrayInputStream(b);
                    boolean isValidCert = false;
                                    try {
                        // Validation reads its own ByteArrayInputStream over the same bytes,
                        // leaving byteArrayInputStream unread for saving. A parsing exception is
                        // printed and leaves isValidCert false, which rejects the upload.
                        isValidCert = SAMLUtil.isValidCertificate(new ByteArrayInputStream(b));
                    } catch (Exception e) {
                        e.printStackTrace();
                                    } finally {
                        if (certFileContents != null) {
                            certFileContents.close();
                                        }
                                    }
                    if (!isValidCert) {
                        WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.saml.Invalid_Certificate"), null);
                        return;
                    }
                    SAMLUtil.updateSAMLCertDetails(byteArrayInputStream, new Long(0), new Long(0), false);
                }
            }
            WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.saml.updated_saml_cert_details"), null);
            return;

        }
        // Any other OPERATIONTYPE, including none, forwards to the root view URL instead of
        // sending a response.
        String rootUrl = WebViewAPI.getRootViewURL(request);
        HttpUtil.forward(rootUrl, request, response);
    }
}
