/*
 * Authenticates a login against a RADIUS server whose settings are read from the
 * Ptrx_AAARadiusConfig table, building on the base Authenticator. authenticate() first turns away
 * unknown or inactive users and asks for a captcha once the client IP has five or more recorded
 * attempts. It then either defers to the base class for the "local" domain or calls the
 * two-argument radiusAuthenticate. That method reads the server settings into a Properties map and
 * passes them to the three-argument overload, which sends the request and returns the raw RADIUS
 * response code or a negative failure code. On success the session is tagged with the domain,
 * organization and login flag before true is returned.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.lm.Authenticator;
import com.adventnet.authentication.radius.RadiusAuthenticator;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.theorem.radius3.AttributeList;
import com.theorem.radius3.ClientReceiveException;
import com.theorem.radius3.ClientSendException;
import com.theorem.radius3.RADIUSClient;
import com.theorem.radius3.RADIUSException;
import com.theorem.radius3.dictionary.DefaultDictionary;
import com.theorem.radius3.radutil.Util;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

public class PassTrixRadiusAuthenticator extends Authenticator{
    /**
     * Negative codes from the three-argument radiusAuthenticate, so they cannot clash with RADIUS
     * packet codes; SEND_FAILED also covers the case where no client could be built.
     */
    public static final int SEND_FAILED = -1;
    public static final int RECEIVE_FAILED = -2;
    /**
     * The logger is named after RadiusAuthenticator, not this class, so its output follows that
     * logger's name and level settings.
     */
    private static Logger logger = Logger.getLogger( RadiusAuthenticator.class.getName() );

    @Override
    public boolean authenticate() throws LoginException {
        // loginName, password, request, serviceName and accountDO are inherited from the base
        // Authenticator, which must set them before authenticate() is called.
        Long userId = PersistenceHandler.getUserId(loginName);
        try {
            // A null, zero or negative user id counts as an unknown user: captchaCheck counts the
            // attempt and false is returned without contacting RADIUS. If captchaCheck throws, the
            // exception is only logged and execution falls through to the active-user check.
            if(!(userId != null && userId>0)) {
                PMPCaptchaUtil.captchaCheck(this.request);
                return false;
            }
        } catch(Exception ex) {
            logger.log(Level.FINE, ex.getMessage(), ex);
        }
        // Inactive accounts also count toward the captcha, set the UserLoginDisabled session flag
        // and fail with a localized LoginException.
        if (!UserUtils.isActiveUser(userId)) {
            PMPCaptchaUtil.captchaCheck(this.request);
            logger.info("Access Denied. Account locked by admin for user :- " + loginName);
            PasstrixliteUtil.setSessionDataTypeAttribute(request,"UserLoginDisabled", "true");
            throw new LoginException(I18NUtil.getMsg("jsp.login.user.disabled.errorMsg"));
        }
        String ipAddress=ClientUtil.getRemoteIPAddress(this.request);
        // Attempts are counted per client IP, not per user; a missing entry counts as zero.
        Long noOfAttempt=PMPCaptchaUtil.getNoOfAttempt(ipAddress);
        long noOfAttemptCount=0;
        //If the number of attempt is greater than threshold value ask for the captcha
        if(noOfAttempt!=null){
            noOfAttemptCount=noOfAttempt.longValue();
        }
        // From the fifth attempt on (count 5 or more) the captcha answer is validated; an
        // exception during validation leaves passedCaptcha false, and doCaptchaRelatedStuffs acts
        // on the outcome.
        if(noOfAttemptCount>=5) {
            boolean passedCaptcha = false;
            try {
                passedCaptcha = PMPCaptchaUtil.validateCaptcha(this.request,null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            PMPCaptchaUtil.doCaptchaRelatedStuffs(passedCaptcha,this.request,loginName);
        }
        // The chosen auth rule name is kept in the session whatever the outcome.
        String authRuleName = this.request.getParameter("AUTHRULE_NAME");
        PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_AUTHRULE_NAME", authRuleName);
        boolean isSuccess=false;
        String domain= this.request.getParameter("domainName");
        // The "local" domain, in any case, skips RADIUS entirely and uses the base class password
        // check; DOMAINNAME records which path was taken.
        if((domain != null) && domain.equalsIgnoreCase("local")){
           PasstrixliteUtil.setSessionDataTypeAttribute(request, "DOMAINNAME", "LOCAL");
           return super.authenticate();
        }
        try{
            // authentication
            isSuccess=radiusAuthenticate(loginName, password);
            // The account lookup runs even when RADIUS rejected the user, and a RADIUS success
            // without an AaaAccount row is turned into a failure below.
            accountDO= AuthDBUtil.getAccountDO(loginName,serviceName,domain);

            if(accountDO.containsTable("AaaAccount")){  // account name found
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "DOMAINNAME", "RADIUS");
                // In MSP mode the organization comes from the ORGN_NAME request parameter, falling
                // back to the ORGNAME session attribute; the resolved id, or null when it cannot
                // be resolved, is stored as SETORGVALUESINCOOKIE.
                if(MSPUtil.isMSPEnabled) {
                    String organizationId=null;
                    String orgUrlName= this.request.getParameter("ORGN_NAME");
                    if(orgUrlName ==null){
                        orgUrlName = (String) PasstrixliteUtil.getSessionDataTypeAttribute(this.request,"ORGNAME");
                    }
                    if(MSPUtil.isValid(orgUrlName)) {
                        Long orgId= OrganizationUtil.getInstance().getOrganizationId(orgUrlName);
                        if(orgId!=null && !orgId.equals("")) {
                            organizationId=String.valueOf(orgId);
                        }
                    }
                    PasstrixliteUtil.setSessionDataTypeAttribute(request,"SETORGVALUESINCOOKIE", organizationId);
                }
            }
            else{
                isSuccess = false;
            }

            // Any failure here or in the steps below lands in the outer catch, which counts a
            // captcha attempt and rethrows the same generic message for every cause.
            if(!isSuccess){
                throw new LoginException("Invalid loginName/password");
            }

            //Checking ConcurrentLogin if enabled or not
            ConcurrentLoginUtil.checkConcurrentLogin(userId,request);

            // Trust score errors are logged and swallowed, so they never stop an otherwise
            // successful login.
            try{
                if(FeatureEditionMapper.isPAM()){
                    ZeroTrustUtil.generateUserAuthTrustScore(userId,request);
                }
            }catch(Exception exception){
                logger.info("PMPRadiusAuthenticator:User Trust Score Update failed ");
            }
            PasstrixliteUtil.setSessionDataTypeAttribute(request,"PMP_LOGIN_FLAG","TRUE");

            // logic for two factor enabled or not
            boolean isTwoFactorEnabledForUser;
            isTwoFactorEnabledForUser = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
            // The per-IP attempt counter is cleared here only when no second factor follows; with
            // two-factor enabled it is left in place.
            if(isTwoFactorEnabledForUser == false)
            {
                PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(this.request));
            }
            return isSuccess;
        }
        catch(Exception e){
            PMPCaptchaUtil.captchaCheck(this.request);
            e.printStackTrace();
            logger.log(Level.FINE, "", e);
            throw new LoginException("Invalid loginName/password");
        }

    }

        /**
         * Maps the three-argument overload's response code to a boolean. Only code 2
         * (Access-Accept) gives true; reject, challenge, bad packet and the negative failure codes
         * all give false. With no row in Ptrx_AAARadiusConfig, false is returned without any
         * network call.
         */
        public boolean radiusAuthenticate(String name,String password) {
        // If reading the configuration throws partway, values read before the exception are kept
        // and the rest stay at these defaults: port 1812, one retry, PAP, an empty secret and a
        // null server.
        String radiusServer=null,radiusSecret = "";
        int port = 1812, retries = 1;
                String authType="PAP";
        Properties serverProps=new Properties();
        Long accId=null;

        try{
                DataObject dobj=PasstrixliteUtil.getPersistence().get("Ptrx_AAARadiusConfig", (Criteria)null);
            if(!dobj.containsTable("Ptrx_AAARadiusConfig"))
                return false;
                Row radiusRow = dobj.getFirstRow("Ptrx_AAARadiusConfig");
            radiusServer = (String)radiusRow.get("SERVER_NAME");
                        port = ((Integer)radiusRow.get("SERVER_PORT")).intValue();
            authType = (String)radiusRow.get("SERVER_PROTOCOL");
            radiusSecret = PasstrixCryptoUtil.decrypt((String)radiusRow.get("SERVER_SECRET"));
                        // When the server is flagged as tied to a stored account, the secret from
                        // the config row is replaced by that account's stored password.
                        if((PMPReportUtils.isPMPAccountForRadius(radiusServer))){
                                Hashtable cred=PMPReportUtils.getRadiusConfigCredential(radiusServer);
                                accId=(Long)cred.get("ACCOUNTID");
                                radiusSecret=PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accId));
                           }
            retries = ((Integer)radiusRow.get("RETRIES")).intValue();
        }catch(Exception e){
                logger.log(Level.SEVERE, "Radius failed: ", e);
        }

        // These keys must match those read by the three-argument overload; TIMEOUT is not set, so
        // that overload uses the client constructor without a timeout.
        serverProps.put("PORT", Integer.toString(port));
        serverProps.put("SERVERSECRET", radiusSecret);
        serverProps.put("PROTOCOL", authType);
        serverProps.put("SERVERNAME", radiusServer);
        serverProps.put("RETRIES", Integer.toString(retries));

        boolean status = false;
        int result;

        result = radiusAuthenticate (name,password, serverProps);

        // Negative results (SEND_FAILED, RECEIVE_FAILED) match no case and leave status false.
        switch (result) {
          case 3: // Access-Reject
              logger.log(Level.SEVERE,"Failed to authenticate");
              break;

          case 2: // Access-Accept
              logger.log(Level.INFO,"Authenticated");
              status = true;
              break;

          case 11: // Access-Challenge
              logger.log(Level.SEVERE,"Access was challenged. Can't handle this yet.");
              break;

          case 0:
              logger.log(Level.SEVERE,"Received bad packet: ");
              break;
        }
        return status;
    }

        /**
        *   Radius Authentication procedure.
        **/

    public int radiusAuthenticate (String name,String password ,Properties serverProps) {
        // Set once a final accept or reject arrives; it ends the retry loop.
        boolean flg = false;
        RADIUSClient client = null;
        // Starts at 3, but each pass of the loop resets it to 0, so an unknown authType yields 0;
        // with retries of 0 or less the loop never runs and 3 is returned.
        int result = 3;
        InetAddress ourIP    = null;
        InetAddress clientAddress=null;
        String radiusServer = serverProps.getProperty("SERVERNAME");
        String radiusSecret = serverProps.getProperty("SERVERSECRET");
        // NAS-Identifier stays localhost unless the fqdn system property is true and the server
        // name is known.
        String clientId = "localhost";
        int port = Integer.parseInt(serverProps.getProperty("PORT"));
        // RETRIES defaults to 1 when absent; PORT has no default, and a missing value makes
        // parseInt throw before the try block.
        int retries = Integer.parseInt(serverProps.getProperty("RETRIES","1"));
        String authType = serverProps.getProperty("PROTOCOL");
                String timeout = serverProps.getProperty("TIMEOUT");


        try{
            // A comma in the server name marks a list, and radiusServer is replaced by what
            // getValidDevice returns for that list and port.
            if(MSPUtil.isValid(radiusServer) && radiusServer.contains(",") && MSPUtil.isValid(port))
            {
                radiusServer = MSPUtil.getValidDevice(radiusServer, String.valueOf(port));
            }
                        // A failure before the client is constructed leaves client null, which is
                        // returned as SEND_FAILED below.
                        clientAddress=InetAddress.getLocalHost();
                        if(timeout == null)
                            client = new RADIUSClient(radiusServer,port,radiusSecret);
                        else
                            client = new RADIUSClient(radiusServer,port,radiusSecret,Integer.parseInt(timeout));
                        client.addDictionary(new DefaultDictionary());
                        // NAS-IP-Address is the local host re-resolved through its canonical name.
                        ourIP    = InetAddress.getByName (clientAddress.getCanonicalHostName());
                }catch(Exception e){
                logger.log(Level.SEVERE,"Radius failed: ", e);
        }
        if (client == null) {
            return SEND_FAILED;
        }

        client.setDebug(false);

        // An Access-Accept or Access-Reject ends the loop early. With retries 3 and a rejecting
        // server, one request goes out and 3 is returned.
        for (int attempt = 0; attempt < retries && ! flg; attempt ++) {
            logger.log(Level.FINEST,"\n---------------------------- Authentication ("+authType+")"+ "----------------------------");
            logger.log(Level.FINEST,"Authenticating: "+ name);
            result = 0;

            try {
                AttributeList aList = new AttributeList();
                if(clientAddress!=null)
                aList.addAttribute (4, ourIP); // NAS-IP-Address
                // The system property radius.tfa.nasidentifier.fqdn, default false, switches
                // NAS-Identifier from localhost to the server name, unless that name is "unknown".
                if("true".equals(PasstrixliteUtil.getSystemProperty("radius.tfa.nasidentifier.fqdn","false")))
                {
                    String serverName = PasstrixliteUtil.getServerName();
                    if(!"unknown".equals(serverName))
                        clientId = serverName;
                }
                if (clientId != null)
                aList.addAttribute (32, clientId); // NAS-Identifier
                aList.addAttribute(5, 1); // NAS-Port
                // PAP passes name and password to the client directly. CHAP, MSCHAP and MSCHAP2
                // instead put User-Name into the attribute list, and the MS variants add their
                // challenge data to aList before sending. authType must not be null here.
                if (authType.equals ("PAP")) {
                                logger.log(Level.FINEST,"User name is="+name+" alist is="+aList);
                    result = client.authenticate (name, password, aList);
                                AttributeList responseList=client.getAttributes();
                                logger.log(Level.FINEST,"User name is="+responseList);

                } else if (authType.equals ("CHAP")) {
                    aList.addAttribute (1, name); // User-Name
                    result = client.authenticate (password.getBytes(), aList);
                } else if (authType.equals ("MSCHAP")) {
                    aList.addAttribute (1, Util.toUTF8(name));
                    // If MSCHAP data cannot be built, the error is logged and the request is still
                    // sent with whatever aList holds.
                    try { client.createMSCHAP (password.getBytes(), aList);
                    } catch (RADIUSException re) {logger.log(Level.SEVERE,"Can't access the DES encoding algorithm -:", re);}
                    result = client.authenticate (aList);
                } else if (authType.equals ("MSCHAP2")){
                    aList.addAttribute (1, Util.toUTF8(name));
                    try { client.createMSCHAP2(RADIUSClient.getBytes(name), RADIUSClient.getBytes(password), aList);
                    } catch (RADIUSException re) {logger.log(Level.FINEST,"Can't access the DES encoding algorithm -:", re);}
                    result = client.authenticate (aList);
                } else {
                    logger.log(Level.SEVERE,"Unknown authentication type: " + authType);
                }
                // A challenge (11), a bad packet (0) or an unknown type is retried until the
                // attempts run out, and the last result is returned.
                if (result == 2 || result == 3)
                    flg = true;

            } catch (ClientReceiveException cre) {
                            logger.log(Level.SEVERE,"Radius authentication failed: ",cre );
                // Send and receive errors become negative codes and the loop tries again; if the
                // last attempt fails this way, that code is returned.
                result = RECEIVE_FAILED;
            } catch (ClientSendException cse) {
                             logger.log(Level.SEVERE,"Radius authentication failed: ", cse);
                result = SEND_FAILED;
            }
        }
        return result;
    }
}
