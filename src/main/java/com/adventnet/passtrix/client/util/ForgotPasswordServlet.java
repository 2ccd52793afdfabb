/*
 * Handles forgot-password requests for both GET and POST by checking the submitted user name and
 * email against the login and contact tables, then emailing a reset link and writing a script flag
 * into the response. validateData runs the checks in a fixed order, and any failure writes a false
 * flag through displayMessage and returns at once. The RequestType parameter chooses the path. Six
 * authenticator types build their link through getResetLink. Every other value builds a
 * local-password link through getPasswordResetLink, which also stores a fresh random secret for
 * the user. Both paths write an audit entry before sending the mail, and any exception is only
 * printed.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.client.util.LookUpUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.adventnet.passtrix.twofactor.SecretKey;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForgotPasswordServlet extends HttpServlet 
{
    /**
     * Short form that writes only the ForgotPasswordResult flag, with no ResetPasswordResult
     * message block.
     */
    private void displayMessage(HttpServletRequest request,HttpServletResponse response,boolean message) throws ServletException,Exception
    {
    displayMessage(request, response, message, null);
    }
    private void displayMessage(HttpServletRequest request,HttpServletResponse response,boolean message, String msg) throws ServletException,Exception
    {
        // Each script block carries the per-request nonce from PMPSecurityUtil, so a
        // content-security-policy nonce check can let it run. The boolean becomes a JavaScript
        // literal, for example window["ForgotPasswordResult"] = false;.
        StringBuffer buffer = new StringBuffer("<Script nonce='"+PMPSecurityUtil.getNonceValue(request)+"'>");
        buffer.append("window[\"ForgotPasswordResult\"] = ");
        if(message)
        {
            buffer.append("true");
        }
        else
        {
            buffer.append("false");
        }
        buffer.append(";</Script>");
        response.getWriter().write(buffer.toString());
        // A second block is written only when a message is given. Only the mismatched-requester
        // refusal in validateData passes one.
        if(msg != null)
        {
            // escape for use inside a single-quoted script string
            String escapedMsg = msg.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3C").replace(">", "\\x3E");
            // The escaped text sits inside single quotes. For example, it's becomes it\'s, and a <
            // in the text becomes \x3C, so the message cannot end the script element early.
            StringBuffer resultBuffer = new StringBuffer("<Script nonce='"+PMPSecurityUtil.getNonceValue(request)+"'>");
            resultBuffer.append("window[\"ResetPasswordResult\"] = '");
            resultBuffer.append(escapedMsg);
            resultBuffer.append("';</Script>");
            response.getWriter().write(resultBuffer.toString());
        }
    }

    /**
     * Both HTTP verbs share validateData, so the same parameters work from a form post or a query
     * string.
     */
    protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException
    {
        validateData(request,response);
    }

    protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException
    {
        validateData(request,response);
    }

    protected void validateData(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
        try
        {
            String subjectString = getInitParameter("SUBJECT");
            String message = getInitParameter("MESSAGE");
            String userName = request.getParameter("USERNAME");
            String emailId = request.getParameter("EMAIL");
            String opType = request.getParameter("RequestType");
            // If reverse DNS lookup fails, the raw address is kept. This value appears in the
            // audit entries and in the mail text.
            String ipAddress = ClientUtil.getRemoteIPAddress(request);
            try {
                ipAddress = ClientUtil.reverseDns(ipAddress);
            }catch (Exception e){}
            // Both USERNAME and EMAIL are required. If either is absent, the request gets a plain
            // false flag.
            if (userName == null || emailId == null) {
                displayMessage(request,response,false);
                return;
            }

            if(emailId != null && !ClientUtil.validateInput("^(([\\w\\.]+)|[\\w]([\\w\\-\\.\\+\\'\\/]*)@([\\w\\.\\-]+\\.[a-zA-Z]{2,22}))$",emailId)){
                displayMessage(request,response,false);
                return;
            }

            // In multi-organisation mode, the ORGNAME session attribute must resolve to an
            // organisation id, or the request is refused. The id is not used after this check.
            if(MSPUtil.isMSPEnabled)
            {
                String orgLoginUrlName=(String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAME");
                Long orgId=null;
                if(MSPUtil.isValid(orgLoginUrlName)){orgId= OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);}

                if (orgId==null) {
                    displayMessage(request,response,false);
                    return;
                }
            }
            // Finds the AaaLogin row whose NAME matches the submitted user name. An unknown name
            // gives a DataObject without that table, and the request is refused.
            Column column = new Column("AaaLogin","NAME");
            Criteria criteria = new Criteria(column,userName,0);
            DataObject ob = LookUpUtil.getPersistence().get("AaaLogin",criteria);
            if(!ob.containsTable("AaaLogin"))
            {
                displayMessage(request,response,false);
                return;
            }
            // Names for which isCliUserExists is true are refused even though they have a login
            // row.
            if(PMPAPIUtils.isCliUserExists(userName))
            {
                displayMessage(request,response,false);
                return;
            }
            // If several login rows match, getFirstValue takes the id from the first one.
            Long userId = (Long)ob.getFirstValue("AaaLogin","USER_ID");
            ResourceUtils.getUserDomainName(userId);
            String fullName = PMPUtils.getUserAuditName(userId);
            ArrayList<String> tableList = new ArrayList(3);
            tableList.add("AaaUserContactInfo");
            tableList.add("AaaContactInfo");
            tableList.add("AaaUser");
            column = new Column("AaaUser","USER_ID");
            criteria = new Criteria(column,userId,0);
            // One fetch across the three user tables, keyed by user id, gives the contact row that
            // holds the stored email address.
            DataObject completeDO = LookUpUtil.getPersistence().get(tableList,criteria);
            String emailIdInDB = (String)completeDO.getFirstValue("AaaContactInfo","EMAILID");
            if(emailIdInDB == null || !emailId.toLowerCase().equals(emailIdInDB.toLowerCase()))
            {
                displayMessage(request,response,false);
                return;
            }
            // The mail is sent to the stored address, not the typed one, though the two differ at
            // most in case.
            String[] toAddress = new String[1];
            toAddress[0] = emailIdInDB;
            String resetLink = "";
            // Only these six RequestType values take the authenticator path. A null or any other
            // value falls through to the local password reset.
            if (opType != null && ("GAuthPassword".equals(opType) || "YubiKeyPassword".equals(opType) || "OktaVerifyAuthPassword".equals(opType) || "MSAuthPassword".equals(opType)|| "OneAuthPassword".equals(opType) || "OracleAuthPassword".equals(opType))) {
                // These defaults apply to GAuthPassword. Each of the other five types overrides
                // the label and the audit type.
                String authenticatorName = "Google";
                String auditOpType = AuditConstants.googleAuthenticatorSetup;
                if ("YubiKeyPassword".equals(opType)) {
                    authenticatorName = "YubiKey";
                    auditOpType = AuditConstants.yubiKeyAuthenticatorSetup;
                }else if("OktaVerifyAuthPassword".equals(opType)){
                    authenticatorName = I18NUserUtil.getMsg("java.PciReportUtil.OKTAVerify_Authenticator");
                    auditOpType =  AuditConstants.oktaVerifyAuthenticatorSetup;
                }
                else if("MSAuthPassword".equals(opType)){
                    authenticatorName = I18NUserUtil.getMsg("java.PciReportUtil.MS_Authenticator");
                    auditOpType =  AuditConstants.microsoftAuthenticatorSetup;
                }
                else if("OneAuthPassword".equals(opType)){
                    authenticatorName = I18NUserUtil.getMsg("java.PciReportUtil.Oneemail_Authenticator");
                    auditOpType =  AuditConstants.oneAuthenticatorSetup;
                }
                else if("OracleAuthPassword".equals(opType)){
                    authenticatorName = I18NUserUtil.getMsg("java.PciReportUtil.Oracleemail_Authenticator");
                    auditOpType =  AuditConstants.oracleAuthenticatorSetup;
                }

                Long currentTime = System.currentTimeMillis();
                Timestamp timestamp = new Timestamp(currentTime);
                // A requsername differing, ignoring case, from USERNAME means one user asked on
                // behalf of another. For example, requsername alice with USERNAME bob gets a
                // refusal message through ResetPasswordResult and an audit entry, and no mail is
                // sent.
                String logUser = request.getParameter("requsername");
                if (logUser != null && !logUser.equalsIgnoreCase(userName)){

                    fullName = PMPUtils.getUserAuditName(logUser);
                    message = I18NUserUtil.getMsg("java.ForgotPasswordServlet.user_cannot_serup_gauth_for", fullName, logUser, userName, authenticatorName);
                    displayMessage(request, response, false, message);

                    String opDetails = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ForgotPasswordServlet._user_tried_reset_google_auth", new String[]{logUser, userName, authenticatorName});
                    PersistenceHandler.userAudit(userName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), ipAddress,  auditOpType, opDetails);
                    return;
                }
                // The link type comes from the server-wide two-factor settings checked in
                // getResetLink, not from opType.
                resetLink = getResetLink(request,userName);
                // The label is shortened only when it equals that exact string. Every other label
                // passes through unchanged.
                String twoWayAuthenticatorName = "Microsoft Authenticator".equals(authenticatorName) ? "Microsoft" : authenticatorName;
                message = I18NUserUtil.getMsg("java.ForgotPasswordServlet.google_forgot_password_user_message", fullName, timestamp, ipAddress, twoWayAuthenticatorName);
                // The link is placed as both the href and the visible text, inside a bordered
                // table in the HTML body.
                message +="<br><table  width='98%' align='center' cellpadding='3' cellspacing='0' style='border:1px solid #95c4d9;'><tr height=\"30px\"><td><a href=\""+ resetLink +"\">"+ resetLink +"</a></td></tr></table><br>";
                message += I18NUserUtil.getMsg("login.ForgotPassword.please_copy_the_url_and_");
                subjectString = I18NUserUtil.getMsg("java.ForgotPasswordServlet.link_to_reenable_gauth",new String[]{authenticatorName});
                String opMsg = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ForgotPasswordServlet._user_requested_to_reset_google_auth", new String[]{userName, authenticatorName});
                // The audit is written before the mail. If sendMail throws, the audit entry
                // remains and the catch block writes no result flag.
                PersistenceHandler.userAudit(userName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), ipAddress,  auditOpType, opMsg);
                ClientUtil.sendMail(toAddress,subjectString,message,null,"text/html;charset=UTF-8",false);
                displayMessage(request,response,true);
            } else {
                // This is the local password path. getPasswordResetLink also replaces any secret
                // stored earlier for this user.
                resetLink = getPasswordResetLink(request,userName);
                Long currentTime = System.currentTimeMillis();
                Timestamp timestamp = new Timestamp(currentTime);
                message = I18NUserUtil.getMsg("java.ForgotPasswordServlet.forgot_password_user_message", fullName, timestamp, ipAddress);
                message +="<br><table  width='98%' align='center' cellpadding='3' cellspacing='0' style='border:1px solid #95c4d9;'><tr height=\"30px\"><td><a href=\""+ resetLink +"\">"+ resetLink +"</a></td></tr></table><br>";
                message += I18NUserUtil.getMsg("login.ForgotPassword.please_copy_the_url") ;
                subjectString = I18NUserUtil.getMsg("java.ForgotPasswordServlet.link_to_reenable_auth");
                String opMsg = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ForgotPasswordServlet._user_requested_to_reset_local_auth", new String[]{userName});
                PersistenceHandler.userAudit(userName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), ipAddress,  AuditConstants.localPasswordReset, opMsg);
                ClientUtil.sendMail(toAddress,subjectString,message,null,"text/html;charset=UTF-8",false);
                displayMessage(request,response,true);
            }
        }
        catch(Exception ex)
        {
            // Errors are only printed. The client gets no flag unless displayMessage had already
            // run before the failure.
            ex.printStackTrace();
        }
    }

    /**
     * Builds the authenticator reset link. The key is the user name, the secret of the first
     * enabled authenticator and the current milliseconds, joined by "__$", then encrypted. When no
     * branch matches, secret stays empty and type stays GAuth, giving a key such as
     * bob__$__$<millis>.
     */
    private  String getResetLink(HttpServletRequest request,String userName) throws Exception{
        String link = "" ;
        String type = "GAuth";
        long userId = PersistenceHandler.getUserId(userName) ;
        boolean isGoogleAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("GOOGLE_AUTH") ;
        boolean isYubiKeyAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("YUBIKEY_AUTH") ;
    	  boolean isMSAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("MICROSOFT_AUTH") ;
    	  boolean isOneAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("ONE_AUTH") ;
    	  boolean isOracleAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("ORACLE_AUTH");
        boolean isOktaAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("OKTAVERIFY_AUTH");
        // This single per-user flag gates every branch below. If it is false, no secret is read
        // whatever authenticator is enabled server-wide.
        boolean isUserEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId) ;
        String secret = "";
        // The order decides which type wins when several are enabled. The first enabled one in
        // this chain sets both secret and TYPE.
        if(isGoogleAuthChecked && isUserEnabled ){
            secret = SecretKey.getUserSecretKey(userId).getSecret() ;
        }else if(isYubiKeyAuthChecked && isUserEnabled) {
        	secret = TwoFactorAuthUtils.getYubiKeyIdForUser(userId) ;
        	type = "YubiKeyAuth";
        }else if(isMSAuthChecked && isUserEnabled){
        	secret = TwoFactorAuthUtils.getMicrosoftKeyForUser(userId);
        	type = "MSAuth";
        }else if(isOneAuthChecked && isUserEnabled){
        	secret = TwoFactorAuthUtils.getOneAuthKeyForUser(userId);
        	type = "OneAuth";
        }else if(isOracleAuthChecked && isUserEnabled){
            secret = TwoFactorAuthUtils.getOracleAuthKeyForUser(userId);
            type = "OracleAuth";
        }else if(isOktaAuthChecked && isUserEnabled){
            secret = TwoFactorAuthUtils.getOktaKeyForUser(userId);
            type = "OktaVerifyAuth";
        }
        long time = System.currentTimeMillis();
        String key = userName+"__$"+secret+"__$"+time ;
        // The ciphertext is URL-encoded so it survives intact as the KEY query parameter.
        key = URLEncoder.encode(PasstrixCryptoUtil.encrypt(key), "UTF-8");
        // The configured access URL is preferred. MailTemplateConstants supplies the base when it
        // is null or empty.
        String url=PersistenceHandler.getAccessURLWithOutOrg();
        if(url==null||url.equals("")){
            url = MailTemplateConstants.getServerURL();
        }
        // Both reset paths share this page and differ only in the TYPE value.
        link = url + "/login/ForgotGAuthPassword.jsp?TYPE="+ type +"&KEY=" + key ;
        return link ;
    }

    /**
     * Builds the local-password reset link. A SecureRandom long is embedded in the encrypted key
     * and also stored against the user in Ptrx_ForgotPasswordDetails.
     */
    private String getPasswordResetLink(HttpServletRequest request, String userName) throws Exception{
        String link = "";
        long userId = PersistenceHandler.getUserId(userName);
        SecureRandom secretKey = new SecureRandom();
        Long secret = new Long(secretKey.nextLong());
        long time = System.currentTimeMillis();
        // Same layout as the authenticator key: name, secret and milliseconds joined by "__$". For
        // example, bob__$-4211…__$<millis>.
        String key = userName + "__$" + secret.toString()+"__$" + time;
        key = URLEncoder.encode(PasstrixCryptoUtil.encrypt(key),"UTF-8");
        String url = PersistenceHandler.getAccessURLWithOutOrg();
        if (url == null || url.equals("")) {
            url = MailTemplateConstants.getServerURL();
        }
        link = url + "/login/ForgotGAuthPassword.jsp?TYPE=LocalAuth&KEY=" + key;

        // The table holds at most one row per user from this code, because an existing row is
        // updated rather than a new one added.
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_ForgotPasswordDetails",new Criteria(new Column("Ptrx_ForgotPasswordDetails","USERID"),Long.valueOf(userId),0));
        // Overwriting SecretKey means only the secret from the most recent request is on record
        // for the user.
        if(dobj.containsTable("Ptrx_ForgotPasswordDetails")) {
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_ForgotPasswordDetails");
            updateQuery.setCriteria(new Criteria(new Column("Ptrx_ForgotPasswordDetails", "USERID"), Long.valueOf(userId), 0));
            updateQuery.setUpdateColumn("SecretKey", secret);
            PersistenceHandler.persistence.update(updateQuery);
        }else{
            // The first request for a user inserts the row with its user id and secret.
            DataObject dataObj = PersistenceHandler.getNewDO();
            Row row = new Row("Ptrx_ForgotPasswordDetails");
            row.set("USERID",Long.valueOf(userId));
            row.set("SecretKey", secret);
            dataObj.addRow(row);
            PersistenceHandler.update(dataObj);
        }

        return link;
    }

}
