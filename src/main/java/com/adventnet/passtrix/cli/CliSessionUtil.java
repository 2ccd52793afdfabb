/*
 * Builds the JSON objects that describe how to open an SSH or Telnet command-line session to a
 * resource. getDetailsForClisession and getClisessionJson are the entry points. Both decide
 * whether key-based login applies. They then ask constructCredentialsSequenceASJsonObject for a
 * chain of landing-server hops plus the target, or ask getCredentialObjectAsJSON for the target
 * alone. getCredentialObjectAsJSON resolves the login name, password, su or enable command, port
 * and private keys, writes audit entries when asked, and packs one credential per key through
 * credentialsJSONBuilder. No state is kept between calls apart from the logger, and every value
 * comes from persistence and utility lookups.
 */
package com.adventnet.passtrix.cli;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.sshtools.profile.URI;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CliSessionUtil {
	private static Logger log = Logger.getLogger(CliSessionUtil.class.getName());
    /**
     * Reads LOGINNAME, PASSWORD, suLOGINNAME, suPASSWORD, RESOURCEID, IPADDRESS, PROTOCOL, PROMPTS
     * and an optional N_ACCID from syncProps. It adds connectionProtocol, useSSHProtocol and
     * cliSession to cliResetObject, which is changed in place and returned. It returns null when
     * the protocol names neither telnet nor ssh. Any exception is logged and rethrown. A missing
     * or non-numeric RESOURCEID fails in Long.parseLong before any other lookup.
     */
    public static JSONObject getDetailsForClisession(Properties syncProps, JSONObject cliResetObject) throws Exception {
        try {
            String nuserName = syncProps.getProperty("LOGINNAME");
            String npassword = syncProps.getProperty("PASSWORD");
            boolean telnetOpen = false;
            boolean sshOpen = false;
            String credName = null;
            String suUserName = syncProps.getProperty("suLOGINNAME");
            String suPasswd = syncProps.getProperty("suPASSWORD");
            Long resourceId = Long.parseLong(syncProps.getProperty("RESOURCEID"));
            String hostAddr = syncProps.getProperty("IPADDRESS");
            // The port comes from persistence for the resource id, not from syncProps.
            int portNumber = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
            String protocol =syncProps.getProperty("PROTOCOL");
            String prompts =syncProps.getProperty("PROMPTS");
            cliResetObject.put("connectionProtocol", protocol);
            // Matching is a case-sensitive substring test, so a value such as "ssh,telnet" sets
            // both flags. A null protocol sets neither flag and ends the method below.
            if(protocol != null && protocol.indexOf("telnet") != -1) {
                telnetOpen = true;
            }
            if(protocol != null && protocol.indexOf("ssh") != -1) {
                cliResetObject.put("useSSHProtocol", true);
                sshOpen = true;
            }
            //Both Telnet and SSH is not running or not configured
            if(!telnetOpen && !sshOpen) {
                log.log(Level.SEVERE, "Telnet and SSH not running or not configured.");
                return null;
            }

            String accName = syncProps.getProperty("LOGINNAME");
            Long accId = PersistenceHandler.getAccountId(resourceId, accName);
            
            Long naccId = null;
            // N_ACCID is read with get rather than getProperty because it is held as a Long
            // object; a value of any other type throws ClassCastException. Because accId is
            // already looked up above, the builder falls back to this id only when that lookup
            // returns null.
            if(syncProps.get("N_ACCID")!=null){
            	log.log(Level.FINEST,">>>> NEWFIX 1 >>>> ");
            	naccId = (Long)syncProps.get("N_ACCID");
            }
            
            // Only telnetOpen is passed as the telnet flag, so a protocol naming both telnet and
            // ssh is treated as telnet by the builder. The builder rejects telnet for
            // gateway-mapped resources. credName is always null here.
            cliResetObject.put("cliSession", buildOpenCliSessionJSON(hostAddr, credName, nuserName, npassword, suUserName, suPasswd, portNumber,prompts, telnetOpen, syncProps, "changepassword", resourceId, accId,naccId));
            return cliResetObject;
        } catch (Exception exception) {
            log.log(Level.INFO, exception.getMessage());
            log.log(Level.FINEST, exception.getMessage(), exception);
            throw exception;
        }
    }


    /**
     * Assembles the basic session fields: host, sync mode, prompts, port, user name, password and
     * login timeout. Depending on landing-server association and key login, it then attaches
     * either a credentials sequence or a single PKI credential object. When neither case applies,
     * no credential object is attached.
     */
    static JSONObject buildOpenCliSessionJSON(String hostAddr, String credName, String userName, String password, String suUserName, String suPasswd, int port, String prompts, boolean telnet, Properties syncProps, String type,Long resourceId,Long accountId,Long nAccountId) throws Exception {
        JSONObject cliJSON = new JSONObject();
        String loginTimeout = PasstrixliteUtil.getSystemProperty("ssh.login.timeout");
        // In the RAM-only edition the resource and account ids are kept as passed. Otherwise a
        // null resource id is taken from the RESOURCEID property. A null account id is taken from
        // nAccountId or, failing that, from a lookup by resource and user name.
        if(resourceId == null && !FeatureEditionMapper.isRAMOnly()) {
            resourceId = Long.parseLong(syncProps.getProperty("RESOURCEID"));
        }
        if (accountId == null && !FeatureEditionMapper.isRAMOnly()) {
        	log.log(Level.FINEST,">>>> NEWFIX 6 >>>> ");
        	//N_ACCID
            accountId = (nAccountId==null) ? PersistenceHandler.getAccountId(resourceId, userName) : nAccountId;
        }

        // Telnet is refused for resources mapped to an application gateway. This check runs before
        // any field is set, so the caller gets the exception rather than a partly filled object.
        if(telnet && resourceId != null && AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            throw (new IllegalAccessException("Telnet protocol not supported on application gateway"));
        }
        String syncMode = syncProps.getProperty("USERSYNCMODE");
        boolean isPKIAuth = false;
        boolean useLandingserver=false;
        boolean isPrivateKeyEnabled=false;
        if (!FeatureEditionMapper.isRAMOnly())
        {
        isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(accountId);
        }
        // Key login is considered when the sync mode is 800 or 900, or when the account has
        // private keys enabled. It is then switched on only if a key the account may view exists.
        // A null sync mode with keys disabled leaves isPKIAuth false.
        if((syncMode!=null && ("800".equals(syncMode) || "900".equals(syncMode))) || isPrivateKeyEnabled)
        {
           boolean isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(accountId);
           if(isPrivateKeyAvailable)
           {
               isPKIAuth = true;
           }
           else
           {
               isPKIAuth = false;
           }
           
        }
        JSONObject credArray = null;
        cliJSON.put("remoteHost", hostAddr);
        cliJSON.put("syncMode",syncMode);
        cliJSON.put("isTelnet", telnet);
        // defaultPrompts is a fixed comma-separated list. prompts carries the caller's PROMPTS
        // value; when that value is null, org.json leaves the key out.
        cliJSON.put("defaultPrompts","$,#,>,%,word:");
        cliJSON.put("prompts",prompts);
        cliJSON.put("port", port);
        cliJSON.put("userName", userName);
        // The password is left out for resources mapped to a gateway.
        if(!AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
            cliJSON.put("password", password);
        }
        // The ssh.login.timeout property is trimmed and parsed, so " 8000 " becomes 8000. Without
        // the property the value is 5000, and a non-numeric value throws NumberFormatException.
        if(loginTimeout!=null){
            cliJSON.put("loginTimeOut", Integer.parseInt(loginTimeout.trim()));
        }else{
            cliJSON.put("loginTimeOut", 5000);
        }
        // The landing-server path needs three conditions: not RAM-only, the resource linked to a
        // landing server, and the LandingServer feature supported by the edition. It takes
        // precedence over the single PKI credential, and the key-login result is handed to every
        // hop.
        if(!FeatureEditionMapper.isRAMOnly() && LandingServerUtils.isResourceAssociatedForLandingServer(resourceId) && Roles.FeatureRole.get("LandingServer").isEditionSupported()) {
            cliJSON.put("isResourceAssociatedForLandingServer", true);
            log.log(Level.FINEST, "Going to construct credentials which includes landing servers");
            credArray = constructCredentialsSequenceASJsonObject(resourceId, accountId, null, isPKIAuth);
            if(credArray == null) {
                throw new Exception("One of the resources or landing servers is configured to be connected repeatedly. Check your landing server configuration or contact your administrator.");
            }
            cliJSON.put("credentialsSequenceJSON", credArray);
            useLandingserver=true;
        } else if(isPKIAuth) {
            log.log(Level.FINEST, "Without landing server-going to construct credential object with PKI Auth enabled");
            // request is null and isAudit is false here, so getCredentialObjectAsJSON loads the
            // target account's keys without re-checking availability and writes no audit entry.
            JSONObject cred = getCredentialObjectAsJSON(resourceId, accountId, null, false, isPKIAuth);
            cliJSON.put("pkiCredentialsObject", cred);
            cliJSON.put("isPKIAuth", true);
            cliJSON.put("isTelnet", telnet);
        }
        
        return cliJSON;
    }
    
    /**
     * Returns an object holding landingserverCount, the landing-server sequence with each entry
     * extended by its hop credentials, and targetCredentialObject for the final resource. Each
     * sequence entry is read as RESOURCECOUNT plus numbered RESOURCEIDn and ACCOUNTIDn keys
     * starting at 1.
     */
    public static JSONObject constructCredentialsSequenceASJsonObject(Long targetResourceId,Long targetAccountId,HttpServletRequest request,boolean isPKIAuth) throws Exception {
        log.log(Level.INFO, "Going to construct credentials for the resources");
        JSONObject credeiatlsJSONOBject = new JSONObject();
        Long landingServerId = LandingServerUtils.getAssociatedLandingServerId(targetResourceId);
        JSONArray landingServerSequence = LandingServerUtils.getLandingServerSequence(targetResourceId, targetAccountId, landingServerId, null, null);
        int size = 0;
        // A null sequence gives a count of 0, so the loop is skipped and only the target
        // credential is built. Putting that null sequence later leaves the landingServerSequence
        // key absent, because org.json drops null values.
        if(null != landingServerSequence) {
            size = landingServerSequence.length();
        }
        credeiatlsJSONOBject.put("landingserverCount", size);
        int i = 0;
        int j = 0;
        int landingServerResCount = 0;
        for(i = 0; i < size; ++i) {
            JSONObject jsonObj = landingServerSequence.getJSONObject(i);
            landingServerResCount =  (Integer)jsonObj.get("RESOURCECOUNT");
            JSONObject credentObje = new JSONObject();
            for(j=0;j < landingServerResCount;j++ ){
                Long resourceId =  (Long)jsonObj.get("RESOURCEID"+(j+1));
                Long accountId =  (Long)jsonObj.get("ACCOUNTID"+(j+1));
                // Hop credentials are built with isAudit true, so each hop's retrieval is audited.
                // The target below is built with isAudit false.
                JSONObject tempCred = getCredentialObjectAsJSON(resourceId, accountId, request, true, isPKIAuth);
                tempCred.put("resourceId", resourceId);
                tempCred.put("accountId", accountId);
                // For j = 0 the key is RESOURCEID1_ACCOUNTID1, matching the numbered fields read
                // just above.
                String credKey="RESOURCEID"+(j+1)+"_ACCOUNTID"+(j+1);
                credentObje.put(credKey,tempCred);
            }
            // The entry is changed in place inside the sequence array, so the hop credentials
            // travel with the sequence returned below.
            jsonObj.put("credentialsJSONObject", credentObje);
        }
        JSONObject targetCred = getCredentialObjectAsJSON(targetResourceId, targetAccountId, request, false, isPKIAuth);
        credeiatlsJSONOBject.put("landingServerSequence", landingServerSequence);
        credeiatlsJSONOBject.put("targetCredentialObject", targetCred);
        
        return credeiatlsJSONOBject;
    }
    /**
     * Resolves login details for one resource and account. The returned object's credList holds
     * one credential per usable private key, or a single credential without a key when none
     * applies. It also holds userAccId when a separate login account was chosen. With a request,
     * the user, client host and protocol come from that request. Without one, the user is System,
     * the host is localhost and the protocol is the resource's own. isAudit enables the audit
     * entry at the end, and isPKIAuth may be raised to true inside when keys are found.
     */
    public static JSONObject getCredentialObjectAsJSON(Long targetResourceId,Long targetAccountId,HttpServletRequest request,boolean isAudit,boolean isPKIAuth) throws Exception{
        JSONObject mainCred = new JSONObject();
        String userName = "System";
        String protocol = "";
        String ipAddress = "localhost";
        if (null != request) {
            userName = PasstrixliteUtil.getUserName(request);
            if (!MSPUtil.isValid(userName)) {
                userName = (String) request.getAttribute("LOGGEDINUSERNAME");
            }
        	ipAddress = ClientUtil.getRemoteHost(request);
            protocol = request.getParameter("PROTOCOL");
        }
        // The user id is only used to obtain recording audit ids in the su and enable path.
        Long userId = PersistenceHandler.getUserId(userName);
        // A missing or empty PROTOCOL parameter falls back to the protocol configured for the
        // resource.
        if(null == protocol || "".equals(protocol)) {
            protocol = LandingServerUtils.getProtocol(targetResourceId);
        }
        URI uri = new URI();
        uri.setScheme(protocol);
        String resourceName = PersistenceHandler.getResourceName(targetResourceId);
        
        String dnsName = ResourceUtils.getDNSName(targetResourceId);
        String syncType = PersistenceHandler.getSyncType(targetResourceId);
        String logStr = "Going to create credential object for synctype :::" + syncType;
        log.log(Level.INFO,logStr);
        String accountName = null;
        String password = null;
        String rootUser = null;
        String rootPass = null;
        String userPrompt = null;
        String suCommand = null;
        // The URI, which holds only the scheme, is stored on the request when the resource has no
        // DNS name.
        if (null != request && (null == dnsName || "".equals(dnsName))) {
            request.setAttribute("URI", uri);
        }
        // port stays -1 unless the protocol is SSH, or Telnet with pmp.telnet.use_SSH_port set to
        // true. It is later passed on as the string "-1".
        Integer port=-1;
        Long userTargetAccId=null;
        
        try {
            // The switch-user path runs only with a request and a linux, esxi or ciscoios resource
            // that has more than one sync row. Callers in this class pass a null request, so they
            // never take this path. linux and esxi look at root-type rows, and ciscoios looks at
            // enable-type rows.
            if(null != request && ("linux".equals(syncType) || "esxi".equals(syncType) || "ciscoios".equals(syncType))) {
                DataObject obj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", targetResourceId);
                if(!obj.isEmpty() && obj.containsTable("Ptrx_ResourceSync")){
                    if(1 < obj.size("Ptrx_ResourceSync")){
                        Iterator iterator = null;
                        if("linux".equals(syncType) || "esxi".equals(syncType)){
                            iterator = obj.getRows("Ptrx_ResourceSync", new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "root", 2));
                        } else if("ciscoios".equals(syncType)) {
                            iterator = obj.getRows("Ptrx_ResourceSync", new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "enable", 12));
                        }
                        
                        String pwdRetReason=I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.Retrieved_by_helperName__auto_0",new String[]{protocol,I18NUtil.getMsg("java.PMPUtils.Connect_to_the_machine")+dnsName});
                        Row row;
                        // When the target account is one of those privileged rows, login moves to
                        // a different user-type account, and the target becomes the account
                        // reached by su, sudo or enable. iterator is reassigned inside this loop,
                        // so the outer loop ends once the user rows are used up. With several user
                        // accounts, the last one read wins.
                        while(iterator.hasNext()) {
                            row = (Row)iterator.next();
                            Long accId = (Long)row.get("ACCOUNTID");
                            if(accId.equals(targetAccountId)){
                                iterator = obj.getRows("Ptrx_ResourceSync", new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "user", 2));
                                while(iterator.hasNext()) {
                                    row = (Row)iterator.next();
                                    Long userAccId = (Long)row.get("ACCOUNTID");
                                    if(!userAccId.equals(targetAccountId)){
                                        accountName = PMPUtils.getAccountName(userAccId);
                                        userTargetAccId=userAccId;
                                        mainCred.put("userAccId", userAccId);
                                        password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(userAccId));
                                        if("linux".equals(syncType) || "esxi".equals(syncType)) {
                                            rootUser = PMPUtils.getAccountName(targetAccountId);
                                            if(!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ssh.use.su_as_root", "false").trim())) {
                                                suCommand = "su - "+URLEncoder.encode(rootUser, "UTF-8");
                                            } else {
                                                suCommand = "su "+URLEncoder.encode(rootUser, "UTF-8");
                                            }
                                            Long syncMode = (Long)row.get("SYNCMODE");
                                            // Sync modes 700 and 900 switch with su, using "su -
                                            // name" unless ssh.use.su_as_root is true. Every other
                                            // mode uses sudo. With sudo, the credential below logs
                                            // in with the root account's own name and password.
                                            if(700L == syncMode || 900L == syncMode) {
                                                if(!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ssh.use.su_as_root", "false").trim())) {
                                                    suCommand = "su - "+rootUser;
                                                } else {
                                                    suCommand = "su "+rootUser;
                                                }
                                            } else {
                                                suCommand = "sudo";
                                            }
                                            // The request path records the retrieval through a
                                            // recording audit id.
                                            if(null != request) RecordingAutoLogonUtil.getAuditId(request,userId, userName, dnsName, accountName);
                                            else PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, pwdRetReason);
                                        } else {
                                            rootUser = PMPUtils.getAccountName(targetAccountId);
                                            suCommand = "enable";
                                            // The OS type is lowercased first, so any type
                                            // starting with huawei in any case gets "super"
                                            // instead of "enable".
                                            String osType = PersistenceHandler.getOSType(targetResourceId).toLowerCase();
                                            if(osType.startsWith("huawei")) {
                                                suCommand = "super";
                                            }
                                            RecordingAutoLogonUtil.getAuditId(request,userId, userName, dnsName, rootUser);
                                            // Sync mode 500 sets the login name to an empty string
                                            // but keeps the user account's password.
                                            if(500L == ((Long)row.get("SYNCMODE"))) {
                                                accountName = "";
                                            }
                                        }
                                        // The target account's password becomes the password for
                                        // the su, sudo or enable step, and the user prompt is read
                                        // for the resource.
                                        rootPass = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(targetAccountId));
                                        userPrompt = PersistenceHandler.getUserPrompt(targetResourceId.toString(), "user");
                                    }
                                    
                                }
                                // For ciscoios with no separate user account, the target itself is
                                // checked as a user-type row in sync mode 500. If it matches, its
                                // own password is used with an empty login name, and rootUser
                                // stays null.
                                if("ciscoios".equals(syncType) && null == accountName) {
                                    Criteria criteria = new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTID"), targetAccountId, 2).and(new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "user", 2));
                                    iterator = obj.getRows("Ptrx_ResourceSync", criteria);
                                    while(iterator.hasNext()){
                                        row = (Row)iterator.next();
                                        Long syncMode = (Long)row.get("SYNCMODE");
                                        if(null != syncMode && 500L == syncMode.longValue()){
                                            password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(targetAccountId));
                                            accountName = "";
                                            if(null != request) RecordingAutoLogonUtil.getAuditId(request,userId, userName, dnsName, rootUser);
                                            else PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, pwdRetReason);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // When no special case set a name, the target account's own name and password are
            // used.
            if(null == accountName) {
                accountName = PMPUtils.getAccountName(targetAccountId);
                password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(targetAccountId));
            }
            // The protocol is normalised to upper case here, and that form is what appears in the
            // credentials and audit text.
            if("SSH".equalsIgnoreCase(protocol)) {
                protocol = "SSH";
                port = PMPUtils.getSSHPort(Long.toString(targetResourceId));
            } else if("TELNET".equalsIgnoreCase(protocol)){
                if(null != PasstrixliteUtil.getSystemProperty("pmp.telnet.use_SSH_port") && "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("pmp.telnet.use_SSH_port").trim())) {
                    port = PMPUtils.getSSHPort(Long.toString(targetResourceId));
                }
                protocol = "TELNET";
            }
        } catch (Exception exception) {
            // Lookup failures above are logged and not rethrown. The method still returns
            // credentials built from whatever was resolved, which can mean port -1 and a null name
            // or password.
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        
        boolean isPrivateKeyAvailable = false;
        boolean isPrivateKeyEnabled=false;
        
        String passphrase = "";
        byte[] privateKey = null;
        ArrayList<HashMap> keyContentMapList = new ArrayList();
        // Keys come from one of three sources. If a su or enable switch was chosen, they come from
        // the login user account when its keys are both available and enabled. If there is no
        // request and the caller asked for key login, they come from the target without any check.
        // Otherwise they come from the target when its keys are available and enabled. If the
        // first source has no usable keys the list stays empty, because the other two are not
        // tried. In the first and last cases, finding keys forces isPKIAuth to true.
        if(null != suCommand && null != userTargetAccId)
        {
            isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(userTargetAccId);
            isPrivateKeyEnabled= ResourceUtils.isPrivateKeyEnabledForAccount(userTargetAccId);
            if(isPrivateKeyAvailable && isPrivateKeyEnabled)
            {
                String keyNamesForUser[] = PKIDataIntegrationUtil.getKeyNamesForPMPuserAcc(userTargetAccId,"readonly");
                for (String keyName : keyNamesForUser) 
                {
                    // Each key name is looked up in the key map fetched for that account.
                    HashMap privateKeyMap = (HashMap)PKIDataIntegrationUtil.getKeyforPMPUserAccKey(userTargetAccId, "readonly").get(keyName);
                    keyContentMapList.add(privateKeyMap);
                }
                log.log(Level.FINER, "Going to use private key for login into normal account and switch to super user");
                isPKIAuth=Boolean.TRUE;
            } 
        }
        else if(null == request && isPKIAuth)
        {
            String keyNamesForUser[] = PKIDataIntegrationUtil.getKeyNamesForPMPuserAcc(targetAccountId,"readonly");
            for (String keyName : keyNamesForUser) 
            {
                HashMap privateKeyMap = (HashMap)PKIDataIntegrationUtil.getKeyforPMPUserAccKey(targetAccountId, "readonly").get(keyName);
                keyContentMapList.add(privateKeyMap);
            }
            log.log(Level.FINER, "Going to use private key for login - called for password reset operation");  
        }
        else
        {
            isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(targetAccountId);
            isPrivateKeyEnabled= ResourceUtils.isPrivateKeyEnabledForAccount(targetAccountId);
            if(isPrivateKeyAvailable && isPrivateKeyEnabled){
                String keyNamesForUser[] = PKIDataIntegrationUtil.getKeyNamesForPMPuserAcc(targetAccountId,"readonly");
                for (String keyName : keyNamesForUser) 
                {
                    HashMap privateKeyMap = (HashMap)PKIDataIntegrationUtil.getKeyforPMPUserAccKey(targetAccountId, "readonly").get(keyName);
                    keyContentMapList.add(privateKeyMap);
                }
                log.log(Level.FINER, "Going to use private key for login");
                isPKIAuth=Boolean.TRUE;
            }
            
        }
        // With no keys, the loop runs once and builds a plain credential. With three keys, it
        // builds three credentials that differ only in key content and passphrase.
        int arrSize = 0==keyContentMapList.size()?1:keyContentMapList.size();
        JSONArray credList = new JSONArray();
        JSONObject cred = null;
        for(int j = 0; j < arrSize; j++) {
            // as400 over Telnet gets no login name or password. sudo logs in with the root
            // account's name and password. Every other case uses the resolved account name and
            // password.
            if("as400".equals(syncType) && "TELNET".equalsIgnoreCase(protocol)){
                cred = credentialsJSONBuilder(protocol, dnsName, null, null,  String.valueOf(port), null);
            } else if(null != suCommand && "sudo" == suCommand) {
                cred = credentialsJSONBuilder(protocol, dnsName, rootUser, rootPass, String.valueOf(port), null);
            } else {
                cred = credentialsJSONBuilder(protocol, dnsName, accountName, password, String.valueOf(port), null);
            }
            if(null != keyContentMapList && !keyContentMapList.isEmpty())
            {
                HashMap keyContent=keyContentMapList.get(j);
                passphrase = (String) keyContent.get("passPhrase");
                privateKey = ((String)keyContent.get("privateKey")).getBytes(StandardCharsets.UTF_8);
                cred.put("privatekeycontent", keyContent.get("privateKey"));
                // The passphrase is added only when it is non-empty, so keys without one carry
                // only privatekeycontent.
                if(null != passphrase && ! "".equals(passphrase))
                {
                    cred.put("privatekeypassphrase", passphrase);
                    log.log(Level.FINER, "Going to use private key passphrase");
                }
            }
            // The user prompt is sent as a one-element array.
            if(null != userPrompt && !"".equals(userPrompt)){
                cred.put("userprompt", new String[]{userPrompt});
            }
            // The switch command and the target password are added whenever a switch was chosen,
            // including sudo.
            if(null != suCommand) {
                cred.put("superUserCommand", suCommand);
                cred.put("superUserPass", rootPass);
            }
            // Every credential carries the same fixed password prompt suffix, "word:".
            cred.put("passwordPrompt","word:");
            credList.put(cred);
        } 
        
        mainCred.put("credList", credList);
        // The reason text names the protocol and the landing-server connection with the DNS name.
        // Nothing is audited when isAudit is false.
        String pwdRetReason=I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.Retrieved_by_helperName__auto_0",new String[]{protocol,I18NUtil.getMsg("java.LandingServerUtils.Connect_to_the_Landing_Server") +" "+dnsName});
        if (isAudit && ! isPKIAuth) {
            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, pwdRetReason);
        }
        // With key login, the reason gets the private-key label in front and is filed as a key
        // retrieval instead of a password retrieval.
        if (isAudit && isPKIAuth) {
            pwdRetReason=I18NUtil.getMsg("jsp.resources.EditResource.Private_key")+ " "+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.Retrieved_by_helperName__auto_0",new String[]{protocol,I18NUtil.getMsg("java.LandingServerUtils.Connect_to_the_Landing_Server") +" "+dnsName});
            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.userAccountkeyRetrieved, pwdRetReason);
        }
        return mainCred;
    }
    
    /**
     * Builds the session object with isNonLinux always true. It includes connection fields, login
     * prompts, the telnetlogin.types and telnetuser.types properties, the login prefix properties
     * for the OS type, and a key-login flag decided as in buildOpenCliSessionJSON. Unlike that
     * method it has no edition checks. When the resource has no landing server, it always attaches
     * pkiCredentialsObject, with or without key login.
     */
    public static JSONObject getClisessionJson(String hostAddr,String credName,String userName, String password,String suUserName,String suPasswd, int port,String prompts , boolean telnet,String userSyncMode,String osType,Long resourceId,Long accountId,boolean getPassFromParam) throws Exception{
        JSONObject cliJson = new JSONObject();
        log.fine("### openCLISession method with resourceId and accountId###");
        log.log(Level.FINEST,hostAddr);
        log.log(Level.FINEST,userName);
        log.log(Level.FINEST,suUserName);
        log.log(Level.FINEST,"",port);
        String [] promptList = {"$","#",">"};
        // When linux.loginprompts is set, it replaces the default $, # and > list entirely. A
        // value of "$,#,>,%" splits into four prompts, with no trimming, so any spaces after
        // commas stay in the prompt text.
        if(PasstrixliteUtil.getSystemProperty("linux.loginprompts")!=null){
            String prmpts = PasstrixliteUtil.getSystemProperty("linux.loginprompts");
            promptList = prmpts.split(",");
        }
        String resTypes = PasstrixliteUtil.getSystemProperty("telnetlogin.types");
        String userTypes = PasstrixliteUtil.getSystemProperty("telnetuser.types");
        cliJson.put("remoteHost", hostAddr);
        cliJson.put("port", port);
        cliJson.put("userSyncMode",userSyncMode);
        // As in buildOpenCliSessionJSON, the password is left out for resources mapped to a
        // gateway.
        if(!AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
            cliJson.put("password", password);
        }
        cliJson.put("prompts", promptList);
        cliJson.put("resTypes", resTypes);
        cliJson.put("userTypes", userTypes);
        cliJson.put("osType", osType);
        cliJson.put("userName", userName);
        JSONObject prefixProps = PasswordResetUtil.getLoginPreFixProp(osType);
        cliJson.put("LoginPreFixProp", prefixProps);
        cliJson.put("getPassFromParam",getPassFromParam);
        cliJson.put("isNonLinux",true);
        boolean isPKIAuth=Boolean.FALSE;
        boolean isPrivateKeyEnabled= ResourceUtils.isPrivateKeyEnabledForAccount(accountId);
        // Key login is on only when sync mode is 800 or 900, or keys are enabled, and a viewable
        // key also exists for the account.
        if("800".equals(userSyncMode) ||"900".equals(userSyncMode) || isPrivateKeyEnabled)
        {
            boolean isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(accountId);
            if(isPrivateKeyAvailable)
            {
                isPKIAuth = true;
            }
            else
            {
                isPKIAuth = false;
            }

        }
        cliJson.put("isPKIAuth", isPKIAuth);
        // The landing-server association is looked up twice. Its value decides the branch and is
        // also stored as the flag.
        if(LandingServerUtils.isResourceAssociatedForLandingServer(resourceId)) {
            cliJson.put("isResourceAssociatedForLandingServer", LandingServerUtils.isResourceAssociatedForLandingServer(resourceId));
            JSONObject credArray = constructCredentialsSequenceASJsonObject(resourceId, accountId, null, isPKIAuth);
            if(credArray == null) {
                throw new Exception("One of the resources or landing servers is configured to be connected repeatedly. Check your landing server configuration or contact your administrator.");
            }
            cliJson.put("credentialsSequenceJSON", credArray);
        } else {
            log.log(Level.FINEST, "Without landing server-going to construct credential object with PKI Auth enabled");
            // A null request with no switch-user path means the key source depends only on
            // isPKIAuth and on whether the target's keys are available. No audit is written.
            JSONObject cred = getCredentialObjectAsJSON(resourceId, accountId, null, false, isPKIAuth);
            cliJson.put("pkiCredentialsObject", cred);
        }
        return cliJson;
    }

    /**
     * Packs one hop's connection fields into a JSON object. A null loginName or password leaves
     * that key out, because org.json put removes null values. A null prompt array becomes an empty
     * prompts array. The port is a string here, so -1 arrives as "-1".
     */
    public static JSONObject credentialsJSONBuilder(String protocol, String host, String loginName, String password, String port, String[] prompt) {
        JSONObject object = new JSONObject();
        object.put("protocol", protocol);
        object.put("hostName", host);
        object.put("loginName", loginName);
        object.put("password", password);
        object.put("port", port);
            JSONArray promArr = new JSONArray();
        if (prompt != null) {
            for (String tmpPr : prompt) {
                promArr.put(tmpPr);
            }
        }
        object.put("prompts", promArr);
        return object;
    }
}
