/*
 * Adds one or more accounts to the resource named by the SysId parameter and reports the outcome
 * through WebViewAPI.sendResponse. Names, passwords, policies, notes and other fields arrive as
 * per-row request arrays, while per-account options come from parameters whose names start or end
 * with the account name, so the name list is settled first and then drives every later lookup.
 * Names on PostgreSQL and Oracle resources are filtered, TOTP rows are validated, and option maps
 * are gathered by platform. Certificate resources take an uploaded CERT_FILE; all others go
 * through PersistenceHandler.addAccounts, optionally followed by a PKI private key upload for the
 * first account.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.security.PMPActionRule;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.TOTPUtils;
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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Request handler whose work is all in execute; its only field is the shared logger, so each call
 * works purely from the request and the persistence helpers.
 */
public class AddAccountAction extends Action{

    /**
     * Shared by all instances; only the catch block in execute writes to it, at SEVERE with the
     * stack trace.
     */
    private static Logger log= Logger.getLogger(AddAccountAction.class.getName());
    @Override
    public void execute(ActionContext actionContext, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // The user name and remote host are passed to addAccounts and to every audit call below.
        String userName=PasstrixliteUtil.getUserName(request);
        String ipAddress=ClientUtil.getRemoteHost(request);
        boolean isSuccess=false;
        String errMessage="";
        String sysId = request.getParameter("SysId");
        // SysId is parsed here, before the try block, so a missing or non-numeric value throws out
        // of execute rather than reaching the catch handler.
        String sysName = PersistenceHandler.getResourceName(Long.parseLong(sysId));
        String notes[] = AuthorizationUtil.getParameterValues(request, "Notes");
        String[] pviewStatus = AuthorizationUtil.getParameterValues(request, "pviewstatus_r");
        String[] userAccounts = AuthorizationUtil.getParameterValues(request, "UserAccount");
        // The OS type picks the name filtering, the account label, the certificate branch and
        // which option maps are gathered.
        String sysType = PersistenceHandler.getOSType(new Long(sysId));
        String accountNamesStr= "";
        String[] userLists = null;
        // Only these two database types rebuild the name list through a delimited string; every
        // other type uses the submitted array unchanged.
        if("PostgreSQL".equals(sysType) || "Oracle DB Server".equals(sysType)){
        for(int i =0; i < userAccounts.length; i++){
            if(userAccounts[i] != null) {
               // Pattern.matches must match the whole name. A name with a space or any other
               // character outside the class is not added; after index 0 it keeps its place as an
               // empty entry, so the later names stay beside their passwords, policies and notes.
               Boolean isMatch = Pattern.matches("^[A-Za-z0-9_.#-]+$", userAccounts[i]);
               if(isMatch){
                // Each accepted name gets the delimiter in front of it. For example, "app_user"
                // and "bad name" build "&&&app_user&&&" and split to ["", "app_user"].
                accountNamesStr = accountNamesStr + "&&&" + userAccounts[i];
               } else if(i > 0) {
                accountNamesStr = accountNamesStr + "&&&";
               }
            }
        }
        // The leading delimiter leaves an empty first entry in the result
        userLists = accountNamesStr.split("&&&");
        }else{
            userLists = userAccounts;
        }
		

        // These arrays are handed to addAccounts together with userLists, which pairs them with
        // the names.
        String[] password = AuthorizationUtil.getParameterValues(request, "Password");
        String[] accPolicy = AuthorizationUtil.getParameterValues(request, "AccountPolicy");
        String[] defaultDB = AuthorizationUtil.getParameterValues(request, "DefaultDatabase");
        String[] domain = AuthorizationUtil.getParameterValues(request, "Domain");
        String[] oracle_dn = AuthorizationUtil.getParameterValues(request, "ldapdn");
        // Custom field values for the new accounts; the non-certificate branch may replace this
        // map with the one returned for uploaded field files.
        HashMap udfHash = PersistenceHandler.getCustomFieldArrayHash(request);
        // The sync type is used for the PKI check here, the autologon condition, and the SAP user
        // type lookup.
        String syncType = ResourceUtils.getSyncType(sysType);
        boolean isPKIEnabledResType = ResourceUtils.isPKIEnabledResType(syncType);
        String[] cmdSetId = AuthorizationUtil.getParameterValues(request,"cmdSetIds");
        // The enhanced for gives no index, so t counts positions and null entries are replaced in
        // place; for example [null, "5"] becomes ["0", "5"].
        int t = 0;
        if(cmdSetId != null){
            for(String temp: cmdSetId) {
                if(temp == null) {
                    cmdSetId[t] = "0";
                }
                t++;
            }
        }
        // Default failure text; it is replaced by a TOTP error, the empty upload message, an
        // exception message or the success text.
        String message = I18NUserUtil.getMsg("java.AddAccountAction.Error_in_adding_account");
        String[] totpSecret = AuthorizationUtil.getParameterValues(request, "totpSecret");
        String[] totpAlgorithm = AuthorizationUtil.getParameterValues(request, "totpAlgorithm");
        String[] totpValidity = AuthorizationUtil.getParameterValues(request, "totpValidity");
        String[] totpDigits = AuthorizationUtil.getParameterValues(request, "totpDigits");
        // One JSON object per TOTP row; a row with an empty secret keeps an empty object, so
        // positions still line up with the account rows.
        JSONObject[] totpDetails = new JSONObject[totpSecret.length];
        for (int index = 0; index < totpSecret.length; index++) {
            JSONObject details = new JSONObject();
            if (!"".equals(totpSecret[index])) {
                details.put("TOTP_SECRET", totpSecret[index]);
                details.put("TOTP_ALGORITHM", totpAlgorithm[index]);
                details.put("TOTP_VALIDITY", totpValidity[index]);
                details.put("TOTP_DIGITS", totpDigits[index]);
                // The first row that fails validation sends its message and returns before any
                // account is stored, so one bad TOTP row rejects the whole request.
                JSONObject result = TOTPUtils.validateTOTPDetails(details);
                if (!result.getBoolean("status")) {
                    message = result.getString("message");
                    WebViewAPI.sendResponse(request, response, false, message, null);
                    return;
                }
            }
            totpDetails[index] = details;
        }
        HashMap<String ,HashMap<String,String>> userAccVsCLOptions = new HashMap<>();
        // The label only feeds the success message, where Key, License and File stores get their
        // own wording instead of Accounts.
        String accountType=I18NUserUtil.getMsg("java.AddAccountAction.Accounts");
        String privateKeyEnabled = request.getParameter("privatekey_checkbox");
        String secretId[] = AuthorizationUtil.getParameterValues(request, "secret_id");
        boolean isPrivateKeyEnabled =false;
        // A checkbox sends "on" when ticked; any other value or a missing parameter leaves private
        // key use off.
        if("on".equals(privateKeyEnabled)){
            isPrivateKeyEnabled=true;
        }
        try {
            if("Key Store".equals(sysType)){
                accountType= I18NUserUtil.getMsg("java.AddAccountToGrpResources.Key");
            } else if("License Store".equals(sysType)){
			accountType= I18NUserUtil.getMsg("java.AddAccountToGrpResources.License");
            } else if("File Store".equals(sysType)){
            accountType = I18NUserUtil.getMsg("java.AddAccountToGrpResources.File");
        }

        // Certificate types skip addAccounts entirely and go through the file upload branch at the
        // end of the try block.
        boolean isCertificate=ResourceUtils.isCertificateType(sysType);

        // Each map is keyed by account name and gets an entry only when the matching parameter was
        // sent, so a missing key means that option was not chosen.
        HashMap<String,String> accountRestartServiceMap = new HashMap<String,String>();
        HashMap<String,String> accountRestartAppPoolMap = new HashMap<String,String>();
        HashMap<String,String> accountResetServiceMap = new HashMap<String,String>();
        HashMap<String,String> accountResetAppPoolMap = new HashMap<String,String>();
        HashMap<String,String> accountResetSchTaskMap = new HashMap<String,String>();
        HashMap<String,String> accountResetIiswebMap = new HashMap<String,String>();
        HashMap<String,String> recordRDPMap = new HashMap<String,String>();
        HashMap<String,String> recordCLIMap = new HashMap<String,String>();
        HashMap<String,String> oldrecordRDPMap = new HashMap<String,String>();
        HashMap<String,String> oldrecordCLIMap = new HashMap<String,String>();
        HashMap<String,String> dormantAccount = new HashMap<String,String>();
        HashMap<String,String> localAccountResetMap = new HashMap<String,String>();
        HashMap<String,String> webSessionRecordingMap = new HashMap<>();
        HashMap<String,String> gatewaySessionRecordingMap = new HashMap<>();
        HashMap<String,String> sap_user_type_map = new HashMap<>();
        HashMap<String, ArrayList<String>> accountResGrpMap = new HashMap<String,ArrayList<String>>();
        // This loop starts at index 0, unlike the later ones, so for the database types the empty
        // first entry looks up the bare "_dormantAcc" parameter.
        if(userLists!= null && sysType!= null){
            int len= userLists.length;
           
            for(int i=0;i<len;i++)
            {
                String userAcc= userLists[i];
                String dormantAcc= request.getParameter(userAcc+ "_dormantAcc");
                // On standard editions the dormant flag is ignored, which leaves dormantAccount
                // empty.
                if(FeatureEditionMapper.isStandardEdition()||FeatureEditionMapper.isStandardNGEdition()) {
                    dormantAcc=null;
                }
                if(dormantAcc != null ){
                   dormantAccount.put(userAcc,dormantAcc);           
            }
        }  
        }
        // Service, app pool, task, IIS and drive reset options apply only to Windows and
        // WindowsDomain resources.
        if(userLists!= null && sysType!= null && (sysType.equals("WindowsDomain") || sysType.equals("Windows"))){
            int len= userLists.length;
            for(int i=0;i<len;i++)
            {
                ArrayList<String> resGrpList = new ArrayList<String>();
                String userAcc= userLists[i];
                String dr_group_check_id = request.getParameter(userAcc+ "_dr_group_check_id"); 
                if(userAcc != null){
                    String [] userAccResGrps = AuthorizationUtil.getParameterValues(request,userAcc+"_resgroup");
                    String restartService = request.getParameter(userAcc+"_restartService");
                    String restartAppPool = request.getParameter(userAcc+"_restartAppPool");
                    String resetService = request.getParameter(userAcc+"_resetService");
                    String resetAppPool = request.getParameter(userAcc+"_resetAppPool");
                    String resetSchTask = request.getParameter(userAcc+"_resetSchTask");
                    String resetIiswebconf = request.getParameter(userAcc+ "_resetIiswebconf");
                    String rdpRecord= request.getParameter(userAcc+"_rdpRecord");
                    String cliRecord= request.getParameter(userAcc+"_cliRecord");
                    String oldrdpRecord= request.getParameter(userAcc+"_oldrdpRecord");
                    String oldcliRecord= request.getParameter(userAcc+"_oldcliRecord");
                    String webSessionRecordingAcc = request.getParameter(userAcc+"_web_session_recording");
                    String gatewaySessionRecordingAcc = request.getParameter(userAcc+"_gateway_session_recording");
                    // Resource groups are kept only when the account's reset checkbox was sent;
                    // otherwise an empty list is still stored for the account.
                    if( dr_group_check_id != null && userAccResGrps != null){
                        for(String userAccResGroup: userAccResGrps) {
                            resGrpList.add(userAccResGroup);
                        }
                    }
                    if( restartService != null ){
                        accountRestartServiceMap.put(userAcc,restartService);
                    }
                    if( restartAppPool != null ){
                        accountRestartAppPoolMap.put(userAcc,restartAppPool);
                    }
                    if( resetService != null ){
                        accountResetServiceMap.put(userAcc,resetService);
                    }
                    if( resetAppPool != null ){
                        accountResetAppPoolMap.put(userAcc,resetAppPool);
                    }
                    if( resetSchTask != null ){
                        accountResetSchTaskMap.put(userAcc,resetSchTask);
                    }
                    if( resetIiswebconf != null ){
                        accountResetIiswebMap.put(userAcc,resetIiswebconf);
                    }
                    if(rdpRecord != null ){
                        recordRDPMap.put(userAcc,rdpRecord);
                    }
                    if(cliRecord != null ){
                        recordCLIMap.put(userAcc,cliRecord);
                    }
                    if(oldrdpRecord != null ){
                        oldrecordRDPMap.put(userAcc,oldrdpRecord);
                    }
                    if(oldcliRecord != null ){
                        oldrecordCLIMap.put(userAcc,oldcliRecord);
                    }
                    if(dr_group_check_id != null){
                        localAccountResetMap.put(userAcc, dr_group_check_id);
                    }
                    // Here recording options are taken only when the resource has an AMP URL
                    // configured; the loop further down sets the same keys for accounts from index
                    // 1 regardless.
                    if(AMPConnector.ampAccess.isResourceUrlConfiguredForResource(Long.parseLong(sysId))) {
                        if(webSessionRecordingAcc != null){
                            webSessionRecordingMap.put(userAcc, webSessionRecordingAcc);
                        }
                        if (gatewaySessionRecordingAcc != null) {
                            gatewaySessionRecordingMap.put(userAcc, gatewaySessionRecordingAcc);
                        }
                    }
                    accountResGrpMap.put(userAcc ,resGrpList);
                }
            }
        }
        // Helper ids for the autologon protocols; only the legacy SSH id is checked for null
        // before use.
        Long sshHelperId = SQLPasswordUtil.getAutologonHelperId("SSH");
        Long telnetHelperId = SQLPasswordUtil.getAutologonHelperId("Telnet");
        Long legacySSHHelperId = SQLPasswordUtil.getAutologonHelperId("Legacy SSH");
        Long rdpHelperId = SQLPasswordUtil.getAutologonHelperId("Windows Remote Desktop");
        Long rdpConsoleHelperId = SQLPasswordUtil.getAutologonHelperId("RDP Console Session");
        List<Long> helperIdForOs = PMPUtils.getHelperIds(PersistenceHandler.getOsId(sysType));
        // The double negation means the block runs when userLists is present and the sync type is
        // linux, windows or windowsdomain, supports SQL autologon, or the OS has an SSH, Telnet,
        // legacy SSH, RDP or RDP console helper.
        if (!(userLists == null 
                    || !("linux".equals(syncType) || "windows".equals(syncType) || "windowsdomain".equalsIgnoreCase(syncType) || SQLPasswordUtil.isSqlAutologonSupported(syncType) 
                    || helperIdForOs.contains(sshHelperId) || helperIdForOs.contains(telnetHelperId) || (legacySSHHelperId != null && helperIdForOs.contains(legacySSHHelperId)) 
                    || helperIdForOs.contains(rdpHelperId) || helperIdForOs.contains(rdpConsoleHelperId)))){
            int len1 = userLists.length;
            // Starts at index 1, so the first entry of userLists never gets recording or
            // command-line options here.
            for(int i=1;i<len1;i++)
            {
                String userAcc= userLists[i];
                String rCheck= request.getParameter(userAcc+"_remote_check_id");
                String rdpRecord= request.getParameter(userAcc+"_rdpRecord");
                String cliRecord= request.getParameter(userAcc+"_cliRecord");
                String oldrdpRecord= request.getParameter(userAcc+"_oldrdpRecord");
                String oldcliRecord= request.getParameter(userAcc+"_oldcliRecord");
                if(rdpRecord != null ){
                    recordRDPMap.put(userAcc,rdpRecord);
                }
                if(cliRecord != null ){
                    recordCLIMap.put(userAcc,cliRecord);
                }
                if(oldrdpRecord != null ){
                    oldrecordRDPMap.put(userAcc,oldrdpRecord);
                }
                if(oldcliRecord != null ){
                    oldrecordCLIMap.put(userAcc,oldcliRecord);
                }
                // Command-line options are collected only when the remote check parameter is
                // present; blank values and an inactive_days of "-1" are left out, so home_dir
                // "/home/app" with inactive_days "-1" gives {home_dir=/home/app}.
                if(rCheck!=null) {
                    HashMap<String,String> clOptions = new HashMap<>();
                    String home_dir= request.getParameter("home_dir"+userAcc);
                    String shell_file= request.getParameter("shell_file"+userAcc);
                    String inactive_days= request.getParameter("inactive_days"+userAcc);
                    String expire_date= request.getParameter("d_show"+userAcc);
                    if(home_dir != null && !"".equals(home_dir)){
                        clOptions.put("home_dir",home_dir);
                    }
                    if( shell_file != null && !"".equals(shell_file)){
                        clOptions.put("shell_file",shell_file);
                    }
                    if( inactive_days != null && !"-1".equals(inactive_days)){
                        clOptions.put("inactive_days",inactive_days);
                    }
                    if(expire_date != null && !"".equals(expire_date)){
                        clOptions.put("expire_date",expire_date);
                    }
                    // The account is stored even when every option was left out, which gives an
                    // empty map for that name.
                    userAccVsCLOptions.put(userAcc,clOptions);
                }
            }
        }
        // Runs for every sync type and, like the loop above, skips index 0 of userLists.
        for(int i =1;i<userLists.length;i++)
        {
            String userAcc= userLists[i];
            String webSessionRecording= request.getParameter(userAcc+"_web_session_recording");
            String gatewaySessionRecording= request.getParameter(userAcc+"_gateway_session_recording");
            if (webSessionRecording != null) {
                webSessionRecordingMap.put(userAcc ,webSessionRecording);
            }
            if (gatewaySessionRecording != null) {
                gatewaySessionRecordingMap.put(userAcc ,gatewaySessionRecording);
            }
            // The SAP user type is read only for the sap sync type; other types leave
            // sap_user_type_map empty.
            if ("sap".equalsIgnoreCase(syncType)) {
                String sapUserTypeAcc = request.getParameter(userAcc + "_sap_user_type");
                if (sapUserTypeAcc != null) {
                    sap_user_type_map.put(userAcc ,sapUserTypeAcc);
                }
            }
        }
        if(!isCertificate){
            // The returned list holds the updated custom field map at index 0 and the uploaded
            // file streams at index 1; an empty list keeps udfHash and an empty stream map.
            ArrayList list=UserDefinedFields.addAccountAddnlFileContents(request, udfHash);
            HashMap<String, InputStream> accFileHash = new HashMap<>();
            if(!list.isEmpty()) {
                udfHash = (HashMap)list.get(0);
                accFileHash = (HashMap)list.get(1);
            }

            // Populating command sets to be added custom field custom values
            HashMap<Integer,HashMap> customFields = new HashMap<>();
            if (cmdSetId != null && cmdSetId.length>0) {
                HashMap<String, String[]> cmdIdSetMap = new HashMap<>();
                cmdIdSetMap.put("cmdSetId",cmdSetId);
                // Command set ids travel to addAccounts as the Integer.MAX_VALUE entry of
                // customFields, under the key "cmdSetId"; with no ids the map stays empty.
                customFields.put(Integer.MAX_VALUE, cmdIdSetMap);
            }

            // addAccounts returns a status string; only "SUCCESS", in any letter case, marks
            // success, and any other value leaves the default failure message in place.
            errMessage = PersistenceHandler.addAccounts(sysId,sysName,pviewStatus,userLists,password,accPolicy,notes,defaultDB,domain,userName,ipAddress,udfHash ,accountRestartServiceMap,localAccountResetMap,accountResGrpMap,userAccVsCLOptions, null,oracle_dn,accFileHash,recordRDPMap,oldrecordRDPMap,recordCLIMap,oldrecordCLIMap,accountRestartAppPoolMap, false,accountResetServiceMap,accountResetAppPoolMap,accountResetSchTaskMap,accountResetIiswebMap,customFields,dormantAccount,secretId,totpDetails, webSessionRecordingMap,gatewaySessionRecordingMap, sap_user_type_map);
            if("SUCCESS".equalsIgnoreCase(errMessage)){
                isSuccess=true;
            }
            // Private key handling follows a successful add only, and it applies to userLists[1],
            // the first entry after index 0.
            if(isSuccess && isPKIEnabledResType && ResourceUtils.isPrivateKeyEnabledForResType(sysType)){
                ResourceUtils.setPrivateKeyEnabledForAccount(PersistenceHandler.getAccountId(new Long(sysId), userLists[1]), isPrivateKeyEnabled);
                String privateKeyPass = request.getParameter("PRIVATEKEYPASS");
                String fileName = request.getParameter("SSHPRIVKEYFILENAME");
                String forceEnabled = request.getParameter("private_key_force_association");
                // Both the key file name and its passphrase must be non-empty before the uploaded
                // files are scanned.
                if(!fileName.isEmpty() && !privateKeyPass.isEmpty()) {
                    InputStream pkStream=null;
                    if(request.getAttribute("MULTIPART_FORM_REQUEST") != null){
                        ArrayList<UploadedFileItem> filesList =(ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
                        for (UploadedFileItem uploadedFileItem:filesList) {
                            File f=uploadedFileItem.getUploadedFile();
                            String fieldName=uploadedFileItem.getFieldName();
                            // Only the upload field PRIVATEKEY is used; every matching item is
                            // processed in turn.
                            if("PRIVATEKEY".equals(fieldName)) {
                                pkStream = new FileInputStream(f);
                                // The stored key name is the resource, the account and the last
                                // four digits of the clock, so 1700000123456 milliseconds gives
                                // the suffix 3456.
                                fileName = sysName+'_'+userLists[1]+'_'+System.currentTimeMillis()%10000;
                                HashMap addPriKeyInPkiMap = PKIDataIntegrationUtil.addSSHPrivateKeyInPki(fileName, pkStream, privateKeyPass, Long.valueOf(sysId), userLists[1]);
                                // A "Success" result from PKI is audited against the resource;
                                // otherwise the key can still be linked when forced association is
                                // on.
                                if(addPriKeyInPkiMap != null && addPriKeyInPkiMap.containsKey("msg") && "Success".equals((String)addPriKeyInPkiMap.get("msg"))) {
                                    PersistenceHandler.resourceAudit(sysName, userLists[1], userName, ipAddress, AuditConstants.privateKeyAdded);
                                }else if("on".equals(forceEnabled)) {
                                    // Forced association reuses the keyId and userIdsList returned
                                    // by the failed add, and a successful link is recorded in the
                                    // PKI audit.
                                    HashMap addPriKeyInPki = PKIDataIntegrationUtil.mapSSHPrivateKeyInPkikey((Long)addPriKeyInPkiMap.get("keyId"),(ArrayList)addPriKeyInPkiMap.get("userIdsList"));
                                    if("Success".equals((String)addPriKeyInPki.get("msg"))) {
                                        HashMap auditMap = new HashMap();
                                        auditMap.put("reason",I18NUserUtil.getMsg("jsp.resources.useraccount.EditUserAccounts.Use_private_key_WithOutlogin_to_this_account"));
                                        auditMap.put("userName", userName);
                                        auditMap.put("operation", PKIOperations.AuditTypes.ASSOCIATION);
                                        AuditAPI.getInstance().populatePKIAudit(auditMap);
                                    }else {
                                        // This failure response returns early, though addAccounts
                                        // has already stored the accounts at this point.
                                        WebViewAPI.sendResponse(request, response, false, (String)addPriKeyInPki.get("msg"), null);
                                        return;
                                    }
                                }else {
                                    WebViewAPI.sendResponse(request, response, false, (String)addPriKeyInPkiMap.get("msg"), null);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // Certificate resources look up their id by name and read everything from the
            // multipart upload.
            Long resourceId= PersistenceHandler.getResourceId(sysName,null);
            if(request.getAttribute("MULTIPART_FORM_REQUEST") != null){
                ArrayList<UploadedFileItem> filesList =(ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
                // An empty upload list only extends the failure message; isSuccess stays false.
                if(filesList.isEmpty()) {
                    message = message+" - "+I18NUtil.getMsg("jsp.failed.to.add.file.isEmpty");
                } else {
                    for (UploadedFileItem uploadedFileItem:filesList) {
                        File f=uploadedFileItem.getUploadedFile();
                        String fileName=uploadedFileItem.getFileName();
                        String fieldName=uploadedFileItem.getFieldName();
                        if("CERT_FILE".equals(fieldName)) {
                            InputStream fileContents=new FileInputStream(f);
                            if(fileContents != null) {
                                // For a file stream available gives the bytes left to read, so the
                                // array length is the file size; with a limit of 16 MB the cap is
                                // 16,777,216 bytes.
                                byte[] b = new byte[fileContents.available()];
                                if(b.length > (1024L * 1024 * PMPActionRule.fileTransferLimit_in_mb)) {
                                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb") , null);
                                    return;
                                }
                            }
                            // A certificate upload adds one account, named by User1 and described
                            // by Note1, rather than using the per-row arrays.
                            String userList=request.getParameter("User1");
                            String note=request.getParameter("Note1");

                            HashMap valueHash=PersistenceHandler.getCustomFieldHash(request,"accountdefaultvalue");
                            // Default values for the account's custom fields, replaced by the
                            // uploaded-file version when the helper returns a non-empty list.
                            ArrayList list=UserDefinedFields.addAccountAddnlFileContents(request, valueHash);
                            HashMap<String, InputStream> accFileHash = new HashMap<>();
                            if(!list.isEmpty()) {
                                valueHash = (HashMap)list.get(0);
                                accFileHash = (HashMap)list.get(1);
                            }
                            // The result of AddCertificateAccount sets isSuccess, while the audit
                            // entry below is written whether or not the add succeeded.
                            isSuccess = ResourceUtils.AddCertificateAccount(resourceId,userList,fileContents,fileName,note,valueHash,accFileHash);
                            PersistenceHandler.resourceAudit(sysName, userList, userName, ipAddress, AuditConstants.accountAdded);
                        }
                    }
                }
            }
        }
        // The success text is built only here, from the account label and the resource name.
        if(isSuccess){
            message=accountType+" "+I18NUserUtil.getMsg("java.AddAccountAction.added_to")+" "+sysName+" "+I18NUserUtil.getMsg("java.AddAccountAction.successfully");
        }
        }catch(Exception ex){
            log.log(Level.SEVERE, "Exception while adding account" , ex );
            ex.printStackTrace();
            message = ex.getMessage();
            isSuccess = false;
        }
        // The single response for every path that did not return early inside the try block.
        WebViewAPI.sendResponse(request, response, isSuccess, message , null);
    }
    
    /**
     * Checks each name against the pattern with ClientUtil.validateInput and returns false at the
     * first one that fails; a null list, or one where every name passes, returns true.
     */
    private boolean validateInputs(String[] userLists, String[] notes, String[] domain, String message) {
    	boolean isValidate = true;
    	if(userLists != null){
    		int len= userLists.length;
    		for(int i=0;i<len;i++) {
    			if(!ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.]+$", userLists[i])) {
    				message= MailTemplateConstants.getI18NMsg("java.AddAccountAction.Error_in_adding_the_user")+userLists[i];
    				return false;
    			}
    		}
    	}
    	return isValidate;
    }
}
