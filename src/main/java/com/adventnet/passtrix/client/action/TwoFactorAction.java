/*
 * Saves the two-factor authentication settings submitted from a settings form. It first screens
 * every request parameter for harmful content. It then picks at most one second-factor method from
 * the "rbutton" parameter, gated by feature roles and by whether mail or SMS is configured. Next
 * it stores that method's own settings: the RSA on-demand flag, the RADIUS/Vasco server row, the
 * PhoneFactor license and certificate files, or the Duo keys. Finally it writes every method's
 * enabled flag and switches two-factor on or off overall, with audit entries and push
 * notifications. Every path either returns early after sending its own response, throws, or ends
 * with one success response.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * Request action with no per-request fields, so all state lives in locals of execute for the
 * duration of one submission.
 */
public class TwoFactorAction extends Action {

    private static Logger logger=Logger.getLogger(TwoFactorAction.class.getName());

    /**
     * Runs the whole save in a fixed order: screening, selection, per-method configuration, flag
     * writes, then overall enable or disable. Early returns from screening, the SMS check or the
     * upload size check happen before any of the final flag writes, so the previously stored
     * method stays active in those cases.
     */
    public void execute(ActionContext context, HttpServletRequest request,HttpServletResponse response) throws Exception {
        // Identity, client address and the mail/SMS configuration state are read once up front;
        // the audit calls and the method gating below reuse them.
        String userName = PasstrixliteUtil.getUserName(request);
        long userId= PersistenceHandler.getUserId(request);
	    String ipAddress = ClientUtil.getRemoteHost(request);
        Enumeration reqParamNames = request.getParameterNames();
        boolean isMailConfigured = PersistenceHandler.isMailConfigured();
        boolean isSmsConfigured = PersistenceHandler.isOTPSmsConfigured();

        // Screens every value of every parameter except privateKeyPass and agentPass, whose
        // password values are passed on later without this check. A single flagged value anywhere
        // stops the request before any setting is touched.
        while(reqParamNames.hasMoreElements()) {
            String reqName = (String) reqParamNames.nextElement();
            if(reqName!=null && (!reqName.equals("privateKeyPass") && !reqName.equals("agentPass"))) {
                String[] reqVal = AuthorizationUtil.getParameterValues(request, reqName);
                if(reqVal!=null) {
                    for (String element : reqVal) {
                        boolean xssWhiteListError = false;
                        boolean xssBlackListError = false;
                        if (element != null) {
                            xssWhiteListError = ClientUtil.isWhiteListed(element);
                            xssBlackListError = ClientUtil.isBlackListed(element);
                        }
                        // Either list check flagging the value is enough. The audit message
                        // records the offending value itself by appending it to the localized
                        // text, and the client gets a failure response.
                        if (xssWhiteListError || xssBlackListError) {
                            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName,
                                    ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + element);
                            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in"), null);
                            return;
                        }
                    }
                }
            }
        }
        // "rbutton" carries the chosen method key, and the else-if chain lets at most one of the
        // flags below become true. Email, Google and the four authenticator-app methods also
        // require mail to be configured in the same condition. For example, "email" with mail
        // unconfigured matches no branch, every flag stays false, and the code further down
        // disables two-factor entirely.
        String twoFactorAuth = request.getParameter("rbutton");
        boolean phoneAuth = false;
        boolean rsaAuth=false;
	    boolean emailAuth = false;
        boolean googleAuth = false;
        boolean vascoAuth = false;
        boolean duoAuth = false;
        boolean yubiKeyAuth=false;
        boolean msauth=false;
        boolean oneauth = false;
        boolean oracleauth =false;
        boolean oktaverify = false;
        boolean smsAuth = false;
        
		if("email".equals(twoFactorAuth) && isMailConfigured){
            emailAuth = true;
        }
        else if(twoFactorAuth.equals("rsa")){
            // RSA, PhoneFactor, Google, RADIUS, Duo and YubiKey are gated on container roles of
            // the current request. The authenticator apps further down are instead looked up by
            // user id through PMPUserUtil.
            if(request.isUserInRole(Roles.FeatureRole.get("TwoFactor_RSA").roleName))
            {
                rsaAuth = true;
            }
        }
        else if(twoFactorAuth.equals("phone")){
            if (request.isUserInRole(Roles.FeatureRole.get("TwoFactor_PhoneFactor").roleName))
            {
                phoneAuth = true;
            }
        }
        else if("google".equals(twoFactorAuth) && isMailConfigured){
            if (request.isUserInRole(Roles.FeatureRole.get("TwoFactor_GoogleAuth").roleName)) {
                googleAuth = true;
            }
        }
        else if(twoFactorAuth.equals("vasco")){
            if(request.isUserInRole(Roles.FeatureRole.get("TwoFactor_Radius").roleName)){
                vascoAuth=true;
            }
        }
        else if(twoFactorAuth.equals("duo")){
            if(request.isUserInRole(Roles.FeatureRole.get("TwoFactor_DUO_Basic").roleName) ){
                duoAuth=true;
            }
        }
        else if("yubiKey".equals(twoFactorAuth)){
            if(request.isUserInRole(Roles.FeatureRole.get("TwoFactor_YUBIKEY_Basic").roleName)  ){
                yubiKeyAuth=true;
            }
        }
        else if("msauth".equals(twoFactorAuth) && isMailConfigured){
            // The Microsoft, One, Oracle and Okta authenticator options all need both configured
            // mail and the matching feature role for the user id read at the start.
            if(PMPUserUtil.isUserWithFeatureRole(userId, "TwoFactor_MSAuthenticator")){
                msauth = true;
            }
        }
        else if("oneauth".equals(twoFactorAuth) && isMailConfigured){
            if(PMPUserUtil.isUserWithFeatureRole(userId, "TwoFactor_OneAuthenticator")){
                oneauth = true;
            }
        }
        else if("oracleauth".equals(twoFactorAuth) && isMailConfigured){
            if(PMPUserUtil.isUserWithFeatureRole(userId, "TwoFactor_OracleAuthenticator")){
                oracleauth = true;
            }
        }
        else if("oktaVerify".equals(twoFactorAuth) && isMailConfigured){
            if(PMPUserUtil.isUserWithFeatureRole(userId, "TwoFactor_OKTAVerify")){
                oktaverify = true;
            }
        }
        else if("smsotp".equals(twoFactorAuth)){
            // SMS OTP without a configured SMS connection audits the attempt and returns at once
            // with a not-configured message. Nothing below runs, so the stored flags and settings
            // keep their previous values.
            if(isSmsConfigured) {
                smsAuth = true;
            } else {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.twofactoraction.SMS_OTP.connection.Not_Configured.audit"), userName,
                        ipAddress, AuditConstants.twofactorAuthenticationEnabled, I18NUtil.getMsg("java.TwoFactorAction.One_time_password_sent_through_SMS_Enabled"));
                WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("jsp.twofactoraction.SMS_OTP.connection.Not_Configured"), null);
                return;
            }
        }

	    // Read before any flag is written so it reflects the state prior to this submission. It
	    // decides later between the "enabled" and "modified" audit types and whether enabling
	    // details are recorded.
	    boolean isEnabled=TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();

        // Stays empty unless PhoneFactor is selected; the final audit chain compares it against
        // "SDK" and "AGENT".
        String phoneAuthMethod = "";

        if(rsaAuth)
        {
            // A checked HTML checkbox submits "on", while an unchecked one is absent (null), so
            // any other value turns on-demand access off.
            String rsaOnDemand= request.getParameter("rsa_onDemand");
            if(rsaOnDemand !=null && rsaOnDemand.equals("on"))
            	PMPUtils.setConfigEnabled("RSAONDEMANDACCESS",true)   ;
            else
            	PMPUtils.setConfigEnabled("RSAONDEMANDACCESS",false)   ;

        }

        // RADIUS settings live in one row of Ptrx_VascoAuthDetails, read without criteria and
        // taking the first row. Ptrx_VascoAccountConfig optionally names a stored account that
        // supplies the shared secret instead of a typed one.
        if(vascoAuth){

            DataObject dobj = PasstrixliteUtil.getPersistence().get("Ptrx_VascoAuthDetails", (Criteria)null);
            DataObject ptrxVasObj = PersistenceHandler.persistence.get("Ptrx_VascoAccountConfig", (Criteria)null);
            boolean isPtrxVasExists = ptrxVasObj.containsTable("Ptrx_VascoAccountConfig");

            Row vascoRow=null;
            boolean firstRow=false;
            if(dobj.containsTable("Ptrx_VascoAuthDetails")){
                vascoRow = dobj.getFirstRow("Ptrx_VascoAuthDetails");
            }
            else{
                // No existing row, so a new one is built and remembered via firstRow. This decides
                // add versus update at the end of this block and whether a secret must be filled
                // in on the account path.
                firstRow=true;
                vascoRow = new Row("Ptrx_VascoAuthDetails");
            }
            vascoRow.set("SERVER_NAME", request.getParameter("SERVER_NAME"));
            // A missing or non-numeric port or timeout makes parseInt throw here, before any table
            // in this block is written.
            vascoRow.set("SERVER_PORT", Integer.parseInt(request.getParameter("SERVER_PORT")));
            vascoRow.set("TIMEOUT", Integer.parseInt(request.getParameter("TIMEOUT")));
            vascoRow.set("SERVER_PROTOCOL",request.getParameter("SERVER_PROTOCOL"));
            String secret = request.getParameter("SERVER_SECRET");

            // "rbutton1" selects where the RADIUS secret comes from. For a typed secret, any
            // account-config row is deleted first so only one source is stored. The value
            // "not_to_display" leaves the stored secret unchanged instead of overwriting it.
            if(request.getParameter("rbutton1").equals("radiussecret")){
                if(isPtrxVasExists){
                    ptrxVasObj.deleteRow(ptrxVasObj.getFirstRow("Ptrx_VascoAccountConfig"));
                    PersistenceHandler.persistence.update(ptrxVasObj);
                }
                if(!secret.equals("not_to_display")){
                    vascoRow.set("SERVER_SECRET", PasstrixCryptoUtil.encrypt(secret));
                }
            }
            else if(request.getParameter("rbutton1").equals("pmpaccount")){

                // Account-based secret: stores which resource (SysName1) and account
                // (accName1File) to use, updating the existing config row or inserting a new one.
                Row ptrxAccRow = (isPtrxVasExists) ? ptrxVasObj.getFirstRow("Ptrx_VascoAccountConfig") : new Row("Ptrx_VascoAccountConfig");
                ptrxAccRow.set("VASCOSERVER",request.getParameter("SERVER_NAME"));
                ptrxAccRow.set("RESOURCEID",request.getParameter("SysName1"));
                ptrxAccRow.set("ACCOUNTID",request.getParameter("accName1File"));

                if(isPtrxVasExists){
                    ptrxVasObj.updateRow(ptrxAccRow);
                    PersistenceHandler.persistence.update(ptrxVasObj);
                } else {
                    // The fetched DataObject had no config table, so a fresh one is constructed to
                    // carry the new row for the add.
                    ptrxVasObj = PersistenceHandler.persistence.constructDataObject();
                    ptrxVasObj.addRow(ptrxAccRow);
                    PersistenceHandler.persistence.add(ptrxVasObj);
                }

                // A newly created details row still needs a SERVER_SECRET value. A blank, absent
                // or placeholder secret is stored as the encrypted placeholder, and anything else
                // is stored encrypted.
                if(firstRow){
                    //new Row saved inside Ptrx_VascoAuthDetails table need to add Secret
                    if(secret == null || secret.trim().equals("") || secret.equals("not_to_display")){
                        vascoRow.set("SERVER_SECRET", PasstrixCryptoUtil.encrypt("not_to_display"));
                    } else {
                        vascoRow.set("SERVER_SECRET", PasstrixCryptoUtil.encrypt(secret));
                    }
                }
            }
            // Add or update matches how the row was obtained above; the following persistence
            // update commits the details row in both cases.
            if(firstRow){
                dobj.addRow(vascoRow);
            }
            else{
                dobj.updateRow(vascoRow);
            }
            PersistenceHandler.persistence.update(dobj);

        }


        // PhoneFactor: "pfa_method" picks SDK mode (license and certificate files) or the other
        // mode (agent URL and credentials). Unused fields are nulled before everything is handed
        // to setPhoneFactorAuth.
        if(phoneAuth){
            phoneAuthMethod = request.getParameter("pfa_method");
            String licenseName = request.getParameter("licenseName");
            String licenseFile = request.getParameter("licenseFile");

            String certName = request.getParameter("certName");
            String certFile = request.getParameter("certFile");
            String resourceId = request.getParameter("SysName");
            String accountId = request.getParameter("accName");
            String resourceURL = request.getParameter("resourceURL");
            String resUserName =request.getParameter("agentUser");
            String privateKeyPassword =request.getParameter("privateKeyPass");

            // Empty strings from the form are turned into null so that "not supplied" has one
            // representation downstream.
            if(resUserName != null && resUserName.equals("")) {
                resUserName= null;
            }
            String resPassword = request.getParameter("agentPass");
            if(resPassword != null && resPassword.equals("")) {
                resPassword = null;
            }
            if(resourceURL != null && resourceURL.equals("")) {
                resourceURL = null;
            }
            // When an agent user name is typed, the resource and account ids are set to "0", so
            // the typed credentials are used instead of a stored account.
            if(resUserName!=null) {
                resourceId = "0";
                accountId = "0";
            }
            // Base directory under which uploaded license and certificate files are written, in a
            // "licenses" subfolder.
            String home=PasstrixliteUtil.getSystemProperty("server.dir");
            // SDK mode clears all agent fields. A licenseFile other than null or "0" reuses an
            // existing license through getPhoneFactorLicense; otherwise the uploaded
            // "licenseImport" file, if any, is written to disk.
            if(phoneAuthMethod.equals("SDK")){

	    	resourceId="0";
		accountId="0";
		resUserName=null;
		resPassword=null;
		resourceURL=null;
		
                if(licenseFile != null && !licenseFile.equals("0")){
                    TwoFactorAuthUtils.getPhoneFactorLicense(licenseFile);
                }
                else{
                    licenseName = null;
                    licenseFile = null;
                    if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null)
                    {
                    // Uploaded files arrive as a list stored in the MULTIPART_FORM_REQUEST request
                    // attribute, checked for null just above.
                    ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
                    for (UploadedFileItem uploadedFileItem : filesList) {

                        File f=uploadedFileItem.getUploadedFile();
                        String fieldName=(String)uploadedFileItem.getFieldName();
                        if("licenseImport".equals(fieldName))
                        {
                            InputStream licenseFileContents = new FileInputStream(f);
                            if(licenseFileContents != null ) {
                                // The size is taken from available() on the freshly opened stream.
                                // Anything above 16 * 1024 * 1024 = 16,777,216 bytes ends the
                                // request with the 16 MB failure message before the file is read.
                                byte[] b= new byte[licenseFileContents.available()];
                                if(b.length > (16 * 1024 * 1024)) {
                                    licenseFileContents.close();
                                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
                                    return;
                                }
                            }
                         
                            // The whole upload is read into memory and then copied from this
                            // buffer into the target file below.
                            byte[] licenceData = FileUtils.readFileToByteArray(f);
                            ByteArrayInputStream licenseBAIS = new ByteArrayInputStream(licenceData);
                            String licenseFilePath = home+File.separator+"licenses";
                            // With MSP enabled, files go into a per-organization folder, for
                            // example licenses/42 for organization 42. mkdir creates only that
                            // last level, so the licenses folder itself must already exist.
                            if(MSPUtil.isMSPEnabled)
                            {
                                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                                File orgFolder = new File(home+File.separator+"licenses"+File.separator+orgId);
                                if(!orgFolder.exists())orgFolder.mkdir();
                                licenseFilePath=String.valueOf(orgFolder);
                            }
                            String fileName =licenseFilePath+File.separator+"license.xml";
                            // The target path is checked before writing. On refusal the attempt is
                            // audited as forbidden access and an exception aborts the request.
                            if(!PMPCodeViolationCheck.isFileAccessAllowed(licenseFilePath,fileName,false,false)){
                                PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file");
                                throw new Exception("Incorrect path or correct access permission for file absent");
                            }
                            File licensefile =new File(fileName);

                            // Writes the buffered bytes into license.xml one at a time, replacing
                            // any earlier file. Exceptions during the copy are printed, not
                            // rethrown, so processing continues on to the certificate step.
                            FileOutputStream licenseFos =new FileOutputStream(licensefile);
                            try {
                                int data = 0;
                                while ((data = licenseBAIS.read()) != -1) {
                                    char c = (char) data;
                                    licenseFos.write(c);
                                }
                                licenseFos.flush();
				licenseFos.close();
                            }

                            catch(Exception e) {
                                e.printStackTrace();
                            }
                            finally {
				licenseFos.close();
                            }
                            if(licenseFileContents!= null ) {
                                licenseFileContents.close();
                            }
                        
                        }
                    }
                }
                }
                
                // Same pattern for the certificate: a certFile other than null or "0" reuses the
                // existing one, otherwise the "certImport" upload is stored as cert.p12 beside the
                // license.
                if(certFile != null &&  !certFile.equals("0")){
                    TwoFactorAuthUtils.getPhoneFactorCert(certFile);
                }
                else{
                    certName = null;
                    certFile = null;
                    if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null)
                    {
                    ArrayList<UploadedFileItem> filesList=(ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
                    for (UploadedFileItem uploadedFileItem : filesList) {

                        File f=uploadedFileItem.getUploadedFile();
                        String fieldName=(String)uploadedFileItem.getFieldName();

                        if("certImport".equals(fieldName))
                        {
                            InputStream certFileContents = new FileInputStream(f);
                            if(certFileContents != null ) {
                                byte[] b= new byte[certFileContents.available()];
                                // Same 16,777,216-byte limit as for the license, with the same
                                // early failure response.
                                if(b.length > (16 * 1024 * 1024)) {
                                    certFileContents.close();
                                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
                                    return;
                                }
                            }
                            uploadedFileItem.getFileName();

                            //Stream to be written
                            byte[] certData = FileUtils.readFileToByteArray(f);
                            ByteArrayInputStream certBAIS = new ByteArrayInputStream(certData);
                            String certFilePath = home+File.separator+"licenses";
                            if(MSPUtil.isMSPEnabled)
                            {
                                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                                File orgFolder = new File(home+File.separator+"licenses"+File.separator+orgId);
                                if(!orgFolder.exists())orgFolder.mkdir();
                                certFilePath=String.valueOf(orgFolder);
                            }
                            // The certificate is always written under the fixed name cert.p12 in
                            // the same folder as license.xml, after the same path check.
                            String fileName =certFilePath+File.separator+"cert.p12";
                            if(!PMPCodeViolationCheck.isFileAccessAllowed(certFilePath,fileName,false,false)){
                                PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file");
                                throw new Exception("Incorrect path or correct access permission for file absent");
                            }
                            File certfile =new File(fileName);

                            // Copy loop as for the license; copy errors are printed and the
                            // request continues.
                            FileOutputStream certFos =new FileOutputStream(certfile);
                            try {
                                int data = 0;
                                while ((data = certBAIS.read()) != -1) {
                                    char c = (char) data;
                                    certFos.write(c);
                                }
                                certFos.flush();
				certFos.close();
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                            finally {
				certFos.close();
                            }
                            if(certFileContents!= null ) {
                                certFileContents.close();
                            }
                        }

                    }
                    
                    }    
                }
            }
            else{
                // Outside SDK mode the license, certificate and private key password are cleared,
                // so only the agent-related values reach storage.
                licenseName = null;
                licenseFile = null;
                certName = null;
                certFile = null;
                privateKeyPassword=null;
            }
            // Receives every PhoneFactor field, with null for those the chosen mode does not use.
            TwoFactorAuthUtils.setPhoneFactorAuth(phoneAuthMethod, licenseName, licenseFile, certName, certFile, resourceId, accountId, resourceURL, resUserName, resPassword, privateKeyPassword);
        }
        // Duo keys are kept in one row of Ptrx_DuoSecurityDetails. Under MSP the lookup is limited
        // by a criteria on ORGANIZATIONID with the thread's organization id; otherwise the table
        // is read without criteria and its first row is used.
        if(duoAuth)
        {
            Criteria orgCriteria = null;
            if (MSPUtil.getIsMSP()) {
                Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                orgCriteria = new Criteria(new Column("Ptrx_DuoSecurityDetails", "ORGANIZATIONID"), orgId, 0);
            }
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_DuoSecurityDetails", orgCriteria);
            Row duoRow=null;
            if(dobj.containsTable("Ptrx_DuoSecurityDetails"))
            {
                duoRow = dobj.getFirstRow("Ptrx_DuoSecurityDetails");
            }
            else
            {
                duoRow = new Row("Ptrx_DuoSecurityDetails");
            }
            // The organization id is written on both insert and update. The secret key is
            // encrypted before storage, while the host name and integration key are stored as
            // submitted.
            duoRow.set("ORGANIZATIONID",MSPUtil.getOrgIdLongFromThreadLocal());
            duoRow.set("API_HOSTNAME",request.getParameter("API_HOSTNAME"));
            duoRow.set("INTEGRATION_KEY",request.getParameter("INTEGRATION_KEY"));
            duoRow.set("SECRET_KEY",PasstrixCryptoUtil.encrypt(request.getParameter("SECRET_KEY")));
            if(dobj.containsTable("Ptrx_DuoSecurityDetails"))
            {
                dobj.updateRow(duoRow);
            }
            else
            {
                dobj.addRow(duoRow);
            }
            PersistenceHandler.persistence.update(dobj);
        }

        // Every method's flag is written on each save, so selecting one method switches all others
        // off in storage.
        TwoFactorAuthUtils.setTwoFactorAuth("EMAILPASSWORD_AUTH", emailAuth);
        TwoFactorAuthUtils.setTwoFactorAuth("RSA_AUTH", rsaAuth);
        TwoFactorAuthUtils.setTwoFactorAuth("PHONE_AUTH", phoneAuth);
        TwoFactorAuthUtils.setTwoFactorAuth("GOOGLE_AUTH", googleAuth);
        TwoFactorAuthUtils.setTwoFactorAuth("VASCO_AUTH", vascoAuth);
        TwoFactorAuthUtils.setTwoFactorAuth("DUO_AUTH", duoAuth);
        TwoFactorAuthUtils.setTwoFactorAuth("YUBIKEY_AUTH", yubiKeyAuth);
        TwoFactorAuthUtils.setTwoFactorAuth("MICROSOFT_AUTH", msauth);
        TwoFactorAuthUtils.setTwoFactorAuth("ONE_AUTH", oneauth);
        TwoFactorAuthUtils.setTwoFactorAuth("ORACLE_AUTH", oracleauth);
        TwoFactorAuthUtils.setTwoFactorAuth("OKTAVERIFY_AUTH", oktaverify);
        TwoFactorAuthUtils.setTwoFactorAuth("SMSPASSWORD_AUTH", smsAuth);
        
        // At least one method is selected. Two-factor is turned on with the chosen flags, and
        // enabling details are recorded only when it was off before this request.
        if(emailAuth || rsaAuth || phoneAuth || googleAuth || vascoAuth || duoAuth || yubiKeyAuth || msauth || oneauth || oracleauth || oktaverify || smsAuth)
        {
            TwoFactorAuthUtils.updateTwoFactorProperty(true, emailAuth, rsaAuth, phoneAuth, googleAuth, vascoAuth, duoAuth, yubiKeyAuth, msauth, oneauth, oracleauth, oktaverify, smsAuth);
            if(!isEnabled) {
                TwoFactorAuthUtils.UpdateTwoFactorEnabledDetails(userId,ipAddress);
            }
            // An audit type of "enabled" is used for a first activation and "modified" when
            // two-factor was already on.
            String  operationType=AuditConstants.twofactorAuthenticationEnabled;
            if(isEnabled){ 
            	operationType=AuditConstants.twofactorAuthenticationModified;
            }
            
            // Only the first true branch is audited. PhoneFactor is audited by its mode, which is
            // why phoneAuthMethod was kept in a variable outside the PhoneFactor block.
            if(emailAuth){
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.One_time_password_sent_through_Email_Enabled"));
            } else if(rsaAuth) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.RSA_SecurID_Enabled"));
            } else if(googleAuth){
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.Google_Auth_Enabled"));
            } else if(vascoAuth){
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.Vasco_Auth_Enabled"));
            } else if(yubiKeyAuth){
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.YubiKey_Auth_Enabled"));
            } else if(msauth){
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.MS_Auth_Enabled"));
            } else if(oneauth) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.One_Auth_Enabled"));
            } else if(oracleauth) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.Oracle_Auth_Enabled"));
            } else if(oktaverify) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.Okta_Verify_Auth_Enabled"));
            } else if(smsAuth) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.OTP_SMS_Enabled"));
            }else if(phoneAuthMethod.equals("SDK")){
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.PhoneFactor_-_SDK_Mode_Enabled"));
            } else if(phoneAuthMethod.equals("AGENT")){
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, operationType, I18NUtil.getMsg("java.TwoFactorAction.PhoneFactor_-_Agent_Mode_Enabled"));
            }
	    // Updates the server-side push notification state for the two-factor notification type
	    // after enabling.
	    PushNotificationUtil.updateServerActionNotified(PushNotificationType.TWO_FACTOR_AUTH_DISABLED);
        }
        // The exact complement of the condition above, so exactly one of the two blocks runs. With
        // nothing selected, two-factor is turned off, the disable details are recorded, the change
        // is audited and users are notified.
        if(!emailAuth && !rsaAuth  && !phoneAuth && !googleAuth && !vascoAuth && !duoAuth && !yubiKeyAuth && !msauth && !oneauth && !oracleauth && !oktaverify && !smsAuth)
        {

            TwoFactorAuthUtils.updateTwoFactorProperty(false, emailAuth, rsaAuth, phoneAuth, googleAuth, vascoAuth, duoAuth, yubiKeyAuth, msauth, oneauth, oracleauth, oktaverify, smsAuth);
            TwoFactorAuthUtils.UpdateTwoFactorDiabledDetails();
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.twofactorAuthenticationDisabled);
            PushNotificationUtil.twoFactorAuthNotify();
        }
        // Reached only when no early return or exception occurred, and reports success for the
        // whole save.
        WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully"), null);
    }
}
