/*
 * Turns a REST request's JSON into per-account data for adding accounts to one resource. The
 * constructor reads the ACCOUNTLIST entries and rejects more than 1000 of them. It then sizes the
 * parallel arrays to the entry count, looks up the resource's name, OS, sync type and auto-logon
 * helpers once, and walks the entries. Each entry that passes the password-policy check fills its
 * 1-based slot in the arrays and an entry, keyed by account name, in the option maps. Rejected
 * entries go to complianceMap instead. The status and message fields carry the outcome back to the
 * code that reads this object's fields.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.utils.ADUserGroupsSync;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAPIAddAccountData {

    private static Logger log = Logger.getLogger(PMPAPIAddAccountData.class.getName());


    /**
     * Resource facts resolved once in the constructor from the request's resourceId and shared by
     * every account in the loop.
     */
    Long resourceId;
    String resourceName;
    String osName;
    Long osId;
    String syncType;
    String clientID[] = null;
    ArrayList autoLogonHelper;
    /**
     * Keys of the ACCOUNTLIST map; its size sets the array lengths and the 1000-entry limit.
     */
    Set keySet = new HashSet(1000);
    /**
     * These 1000-slot arrays are only kept when the request is rejected for size; otherwise
     * initializeStringArrays replaces them with arrays sized to the entry count.
     */
    JSONObject[] totpDetailsArr = new JSONObject[1000];
    String[] userLists = new String[1000];
    String[] password = new String[1000];
    String[] notes = new String[1000];
    String[] cmdSetId = new String[1000];
    String[] domain = new String[1000];
    String[] ldapDn = new String[1000];
    String[] pviewStatus = new String[1000];
    String[] accPolicy = new String[1000];
    String[] defaultDB = new String[1000];
    /**
     * Keyed by 1-based account index, plus one entry at Integer.MAX_VALUE that holds cmdIdSetMap
     * for non-certificate resources.
     */
    Map<Integer, HashMap> customFields = new HashMap<Integer, HashMap>();
    /**
     * In the maps keyed by account name, a null value records an explicit off, which differs from
     * the key being absent; a repeated account name overwrites the earlier entry.
     */
    HashMap<String, String> recordRDPMap = new HashMap<String, String>();
    HashMap<String, String> recordCLIMap = new HashMap<String, String>();
    HashMap<String, String> dormantAccount = new HashMap<String, String>();
    HashMap udfHash = new HashMap();

    HashMap<String, String> accountRestartServiceMap = new HashMap<String, String>();

    HashMap<String, String> localAccountResetMap = new HashMap<String, String>();

    HashMap<String, ArrayList<String>> accountResGrpMap = new HashMap<String, ArrayList<String>>();

    HashMap<String, HashMap<String, String>> userAccVsCLOptions = new HashMap<String, HashMap<String, String>>();
    HashMap accFileHash = new HashMap();
    HashMap<String, String[]> cmdIdSetMap;
    HashMap<String, String> oldrecordRDPMap = new HashMap<String, String>();
    HashMap<String, String> oldrecordCLIMap = new HashMap<String, String>();
    HashMap<String, String> accountRestartAppPoolMap = new HashMap<>();

    HashMap<String, String> accountResetServiceMap = new HashMap<>();
    HashMap<String, String> accountResetAppPoolMap = new HashMap<>();
    HashMap<String, String> accountResetSchTaskMap = new HashMap<>();
    HashMap<String, String> acccountResetIisWebconfMap = new HashMap<>();

    HashMap<String, String> webSessionRecordingMap = new HashMap<>();
    HashMap<String, String> gatewaySessionRecordingMap = new HashMap<>();
    HashMap<String, String> sap_user_type_map = new HashMap<>();


    /**
     * Account name mapped to the failure text for each entry whose password failed policy
     * validation.
     */
    HashMap complianceMap = new HashMap();

    JSONObject totpDetails = new JSONObject();
    /**
     * Set to true only when the loop runs to its end; both early returns leave it false with
     * message set.
     */
    boolean status = false;
    boolean isRestApi = true;
    String message;

    PMPAPIAddAccountData(JSONObject requestParams,HttpServletRequest request) throws Exception
    {
        // Entries are keyed by Integer, which the cast in the loop relies on.
        HashMap accountList= PMPAPIJSONUtil.getInstance().getMapFromJsonArray(requestParams,"ACCOUNTLIST");
        keySet = accountList.keySet();
        Iterator iterator = keySet.iterator();
        // Exactly 1000 entries are accepted and 1001 are rejected; the early return happens before
        // any resource lookup, so the resource fields stay null.
        if(keySet.size() > 1000){
            this.message = I18NUserUtil.getMsg("java.api.Max_Accounts");
            this.status = false;
            return;
        }
        else {
            // define the array lengths based on the length of key set
            initializeStringArrays();
        }
        resourceId = requestParams.optLong( "resourceId" );
        resourceName = PersistenceHandler.getResourceName( this.resourceId );
        osName = PersistenceHandler.getOSType( resourceName );
        osId = PersistenceHandler.getOsId(osName);
        syncType = ResourceUtils.getSyncType( osName );
        autoLogonHelper = PMPUtils.getAutoLogonHelper( osName,request );
        // accountIndex fills the 1-based arrays starting at slot 1, while accountIterator fills
        // pviewStatus and cmdSetId from slot 0; both advance together for every entry.
        int accountIndex = 1;
        int accountIterator = 0;
        // Recreated and filled with empty strings so that every slot is non-null, including slot 0
        // and the slots of rejected accounts.
        this.defaultDB = new String[keySet.size()+1];
        Arrays.fill(defaultDB,"");
        while(iterator.hasNext())
        {
            Integer key = (Integer) iterator.next();
            Map valMap = (Map)accountList.get(key);
            String accPasswordPolicy = (String)valMap.get("ACCOUNTPASSWORDPOLICY");
            String accPasswordPolicyId = String.valueOf(valMap.get("ACCOUNTPASSWORDPOLICYID"));
            Long policyId = null;
            // A missing or invalid policy name is resolved from a numeric policy ID when one is
            // given.
            if(!StringUtil.isValid(accPasswordPolicy) && MSPUtil.isNumeric(accPasswordPolicyId)){
                accPasswordPolicy = PMPUtils.getPolicyName(Long.parseLong(accPasswordPolicyId));
            }
            // With no policy name at all, the resource's own policy applies; that policy drives
            // both password generation and validation.
            if(accPasswordPolicy == null) {
                policyId = PersistenceHandler.getResourcePolicyId(this.resourceId);
            }
            else {
                policyId = ResourceUtils.getRuleId(accPasswordPolicy);
            }
            String passwd = null;
            // An account sent without a password gets one generated from the chosen policy.
            if(valMap.get("PASSWORD") == null)
            {
                passwd = PasswordGenerator.generatePassword(policyId);
            }
            else
            {
                passwd = (String)valMap.get("PASSWORD");
            }
            boolean isEnforcePolicy = PMPUtils.isSettingEnabled("ENFORCEPOLICY");
            String isCompliant = null;
            if(isEnforcePolicy)
            {
                isCompliant = ClientUtil.validatePassword(passwd,policyId, (String)valMap.get("ACCOUNTNAME"));
            }
            // An entry is accepted when enforcement is off, or when validation returns null or
            // "SUCCESS" in any case; any other result is stored in complianceMap as the failure
            // reason.
            if(!isEnforcePolicy || isCompliant == null || "SUCCESS".equalsIgnoreCase(isCompliant))
            {
                userLists[accountIndex] = (String)valMap.get("ACCOUNTNAME");

                password[accountIndex] = passwd;
                notes[accountIndex] = (String)valMap.get("NOTES");
                domain[accountIndex] = "";
                ldapDn[accountIndex] = "";
                pviewStatus[accountIterator] = "true";
                // A blank policy name leaves the slot null.
                if(accPasswordPolicy != null && !"".equals(accPasswordPolicy.trim())){
                    accPolicy[accountIndex] = accPasswordPolicy;
                }
                if(valMap.get("ACCOUNTCUSTOMFIELD")!=null)
                {
                    customFields.put(accountIndex,PMPAPIJSONUtil.getInstance().getMapFromJArray((JSONArray)valMap.get("ACCOUNTCUSTOMFIELD")));
                }
                String osType = PersistenceHandler.getOSType(resourceId);
                boolean isCertificate = ResourceUtils.isCertificateType(osType);
                // A command set valid for the OS is stored as its resolved ID. On a certificate
                // resource, an invalid one falls back to the first set listed for the OS.
                // Otherwise the slot stays null.
                if(valMap.containsKey("COMMAND_SET") && valMap.get("COMMAND_SET") != null) {
                    boolean isValidCmdSet = PMPAPIUtils.isValidCmdSetIdForOs(String.valueOf(valMap.get("COMMAND_SET")),osId);
                    if(isValidCmdSet){
                        cmdSetId[accountIterator] = String.valueOf(CLICommandsUtil.getCmdSetId((String) valMap.get("COMMAND_SET")));
                    }
                    else if(isCertificate){
                        cmdSetId[accountIterator] = CLICommandsUtil.getCmdSetsByOsId(osId)[0];
                    }
                }

                // The array always has at least one slot, so every non-certificate account reaches
                // the else branch. A fresh map is stored under Integer.MAX_VALUE each time, but it
                // holds the same cmdSetId array, so the last stored map sees every set filled so
                // far.
                if(!isCertificate) {
                    if ((cmdSetId == null || cmdSetId.length <= 0)) {
                        //do nothing
                    } else {
                        cmdIdSetMap = new HashMap<String, String[]>();
                        cmdIdSetMap.put("cmdSetId", cmdSetId);
                        customFields.put(Integer.MAX_VALUE, cmdIdSetMap);

                    }
                }
                // The request's flag is honored only for domain sync or for RDP helpers; otherwise
                // the global RECORDRDPSESSION setting can switch recording on. A value that is not
                // a Boolean makes the cast throw and aborts the constructor.
                if(valMap.containsKey("RECORD_RDP_SESSIONS") && ("WindowsDomain".equalsIgnoreCase( this.syncType ) || this.autoLogonHelper.indexOf( "Windows Remote Desktop" )!=-1 || this.autoLogonHelper.contains("RDP Console Session"))) {
                    if ((boolean) valMap.get("RECORD_RDP_SESSIONS")) {
                        this.recordRDPMap.put(this.userLists[accountIndex], "on");
                    } else {
                        this.recordRDPMap.put(this.userLists[accountIndex], null);
                    }
                } else if(PMPUtils.isSettingEnabled("RECORDRDPSESSION"))
                {
                    this.recordRDPMap.put(this.userLists[accountIndex], "on");
                }
                // Same rule as RDP, for the Telnet, SSH, SQL and Legacy SSH helpers and the
                // RECORDCLISESSION setting.
                if(valMap.containsKey("RECORD_CLI_SESSIONS") && ("WindowsDomain".equalsIgnoreCase( this.syncType ) || this.autoLogonHelper.indexOf("Telnet")!=-1 || this.autoLogonHelper.indexOf("SSH")!=-1 || this.autoLogonHelper.indexOf("SQL")!=-1 || this.autoLogonHelper.contains("Legacy SSH"))) {
                    if ((boolean) valMap.get("RECORD_CLI_SESSIONS")) {
                        this.recordCLIMap.put(this.userLists[accountIndex], "on");
                    } else {
                        this.recordCLIMap.put(this.userLists[accountIndex], null);
                    }
                } else if(PMPUtils.isSettingEnabled("RECORDCLISESSION"))
                {
                    this.recordCLIMap.put(this.userLists[accountIndex], "on");
                }

                // File, key and license stores never get a reset flag here, even when the request
                // sends one.
                if ( valMap.containsKey( "DISABLE_PASSWORD_RESETS" ) && !"File Store".equals( osName ) && !"Key Store".equals( osName ) && !"License Store".equals( osName )) {
                    if ( ( boolean ) valMap.get( "DISABLE_PASSWORD_RESETS" ) ) {
                        // disable password reset
                        this.dormantAccount.put( this.userLists[ accountIndex ], "off" );
                    }
                    else {
                        // enable password reset
                        this.dormantAccount.put( this.userLists[ accountIndex ], "on" );
                    }
                }

                // Web session recording is set only when the resource has a URL configured;
                // without the flag, the resource-level recording setting decides.
                if (AMPConnector.ampAccess.isResourceUrlConfiguredForResource(resourceId)) {
                    if (valMap.containsKey("WEBSITE_SESSION_RECORDING")) {
                        if ((boolean) valMap.get("WEBSITE_SESSION_RECORDING")) {
                            webSessionRecordingMap.put(userLists[accountIndex], "on");
                        } else {
                            webSessionRecordingMap.put(userLists[accountIndex], null);
                        }
                    }
                    else{
                        webSessionRecordingMap.put(userLists[accountIndex],(AMPConnector.ampAccess.isSessionRecordingEnabledAtResourceLevel(resourceId)) ? "on" : null);
                    }
                }
                // Gateway recording follows the same rule, with the resource-level gateway setting
                // as the default.
                if (AMPConnector.ampAccess.isResourceUrlConfiguredForResource(resourceId)) {
                    if (valMap.containsKey("GATEWAY_SESSION_RECORDING")) {
                        if ((boolean) valMap.get("GATEWAY_SESSION_RECORDING")) {
                            gatewaySessionRecordingMap.put(userLists[accountIndex], "on");
                        } else {
                            gatewaySessionRecordingMap.put(userLists[accountIndex], null);
                        }
                    }
                    else{
                        gatewaySessionRecordingMap.put(userLists[accountIndex],(AMPConnector.ampAccess.isGatewaySessionRecordingEnabledAtResourceLevel(resourceId)) ? "on" : null);
                    }
                }

                // A fresh object per account keeps one account's TOTP values from carrying into
                // the next; accounts without TOTP get an empty object in their slot.
                totpDetails = new JSONObject();
                // The defaults are SHA1, 6 digits and a 30 period. The secret is upper-cased
                // before it is stored.
                if(valMap.containsKey("TOTP_SECRET") && PMPAPIUtil.isTOTPSupported(osId, osType)){
                    String totpSecret=(String) valMap.get("TOTP_SECRET");
                    String totpALgorithm = "SHA1";
                    if(valMap.containsKey("TOTP_ALGORITHM")){
                        totpALgorithm = (String)valMap.get("TOTP_ALGORITHM");
                    }
                    String totpDigits = "6";
                    if(valMap.containsKey("TOTP_DIGITS")){
                        totpDigits = valMap.get("TOTP_DIGITS").toString();
                    }
                    String totpValidity = "30";
                    if(valMap.containsKey("TOTP_VALIDITY")){
                        totpValidity = valMap.get("TOTP_VALIDITY").toString();
                    }
                    totpDetails.put("TOTP_SECRET",totpSecret.toUpperCase());
                    totpDetails.put("TOTP_ALGORITHM",totpALgorithm);
                    totpDetails.put("TOTP_DIGITS",totpDigits);
                    totpDetails.put("TOTP_VALIDITY", totpValidity);
                }
                totpDetailsArr[accountIndex] = totpDetails;

                // For agent requests with AGENT_ACCOUNT_DELETE enabled, a temporary account is
                // added only when no Ptrx_AgentAccountSync row exists yet for this resource ID and
                // account name.
                if(request.getRequestURI().contains("agent")){
                    String userAccount = (String) valMap.get("ACCOUNTNAME");
                    if(PMPUtils.isSettingEnabled("AGENT_ACCOUNT_DELETE")){
                        Criteria tempAccCri = new Criteria(new Column("Ptrx_AgentAccountSync", "RESOURCEID"),this.resourceId,0).and(new Criteria( new Column( "Ptrx_AgentAccountSync", "ACCOUNTNAME" ), userAccount, 0 ));
                        DataObject tempAccDO = PersistenceHandler.getObjects( "Ptrx_AgentAccountSync", tempAccCri );
                        if (!tempAccDO.containsTable( "Ptrx_AgentAccountSync" )) {
                            AgentPasswordResetHandler.addTempAccount(resourceId,userAccount);
                        }
                    }
                }

                // CONFIGURE_PASSWORD_RESET defaults to false. For Windows sync it only turns on
                // the local reset; for WindowsDomain it also enables the group and service options
                // below.
                if("WindowsDomain".equalsIgnoreCase( this.syncType ) || "Windows".equalsIgnoreCase( this.syncType )){
                    boolean configurepasswordreset=false;
                    if(valMap.containsKey("CONFIGURE_PASSWORD_RESET")) {
                        configurepasswordreset = (boolean) valMap.get("CONFIGURE_PASSWORD_RESET");
                    }
                    if("Windows".equalsIgnoreCase( this.syncType ) && configurepasswordreset){
                        localAccountResetMap.put(userLists[accountIndex],"on");
                    }
                    if(configurepasswordreset && "WindowsDomain".equalsIgnoreCase( this.syncType )){
                        // Each group ID is turned into a name, and the name is kept only if the
                        // group exists and the account is not already on the resource.
                        if(valMap.containsKey("ACCOUNT_RESOURCE_GROUP_IDS")){

                            ArrayList<String> resGroupNameArr = new ArrayList<>();
                            try {
                                JSONArray jsonArray = (JSONArray) valMap.get("ACCOUNT_RESOURCE_GROUP_IDS");
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    String resourceGroupName = UserSharingUtil.getResourceGroupName(jsonArray.getLong(index));
                                    if (ADUserGroupsSync.isResourceGroupExists(resourceGroupName) && !DiscoveryUtils.isAccountExists(resourceId, String.valueOf(valMap.get("ACCOUNTNAME")))) {
                                        resGroupNameArr.add(resourceGroupName);
                                    }
                                }
                            }catch (Exception e){
                                this.message = I18NUserUtil.getMsg("java.api.Not_List");
                                this.status = false;
                                log.log(Level.SEVERE, message, e);
                                return;
                            }
                             // The list is stored even when empty.
                             accountResGrpMap.put(userLists[accountIndex],resGroupNameArr);
                         }
                        // This tests the whole map, not this account's entry. Once any account has
                        // stored a list, every later domain account with reset configured is also
                        // marked for local reset.
                        if(!accountResGrpMap.isEmpty()){
                            localAccountResetMap.put(userLists[accountIndex],"on");
                        }
                        // Service reset defaults to on when the key is absent; the other options
                        // below are on only when sent as true.
                        if(valMap.containsKey("SERVICES_RESET")) {
                            if ((boolean) valMap.get("SERVICES_RESET")) {
                                accountResetServiceMap.put(userLists[accountIndex], "on");
                            } else {
                                accountResetServiceMap.put(userLists[accountIndex], null);
                            }
                        }
                        else{
                            accountResetServiceMap.put(userLists[accountIndex],"on");
                        }
                        if(valMap.containsKey("SERVICES_RESTART") && (boolean) valMap.get("SERVICES_RESTART")){
                            accountRestartServiceMap.put(userLists[accountIndex],"on");
                        }
                        if(valMap.containsKey("SCHEDULED_TASK_RESET") && (boolean) valMap.get("SCHEDULED_TASK_RESET")){
                            accountResetSchTaskMap.put(userLists[accountIndex],"on");
                        }
                        if(valMap.containsKey("IIS_APP_POOL_RESET") && (boolean) valMap.get("IIS_APP_POOL_RESET")){
                            accountResetAppPoolMap.put(userLists[accountIndex],"on");
                        }
                        if(valMap.containsKey("IIS_APP_POOL_RESTART") && (boolean) valMap.get("IIS_APP_POOL_RESTART")){
                            accountRestartAppPoolMap.put(userLists[accountIndex],"on");
                        }
                        if(valMap.containsKey("IIS_WEB_CONFIG_RESET") && (boolean) valMap.get("IIS_WEB_CONFIG_RESET")){
                            acccountResetIisWebconfMap.put(userLists[accountIndex],"on");
                        }

                    }
                }
                // The SAP user type is kept only for sap sync type and only when the request sends
                // it.
                if ("sap".equalsIgnoreCase( this.syncType ) && valMap.containsKey( "SAP_USER_TYPE" )) {
                    sap_user_type_map.put( userLists[ accountIndex ], (String) valMap.get( "SAP_USER_TYPE" ) );
                }
            }
            else
            {
                // The rejected entry still uses up a slot, because both counters advance below, so
                // its array slots remain null.
                complianceMap.put(valMap.get("ACCOUNTNAME"),I18NUserUtil.getMsg("java.PMPAPIConstants.Account_Addition_Failed")+" - "+isCompliant);
            }
            accountIndex++;
            accountIterator++;
        }
        // True even when some accounts ended up in complianceMap; callers must check that map as
        // well.
        this.status = true;
    }
    /**
     * Sizes the arrays to the entry count. For 3 accounts, the 1-based arrays get 4 slots (0 to 3,
     * with slot 0 unused), and pviewStatus gets 3 slots for indexes 0 to 2.
     */
    private void initializeStringArrays(){
        this.userLists = new String[keySet.size()+1];
        this.password = new String[keySet.size()+1];
        this.notes = new String[keySet.size()+1];
        this.cmdSetId = new String[keySet.size()+1];
        this.domain = new String[keySet.size()+1];
        this.ldapDn = new String[keySet.size()+1];
        this.pviewStatus = new String[keySet.size()];
        this.accPolicy = new String[keySet.size()+1];
        this.totpDetailsArr = new JSONObject[keySet.size()+1];
        this.defaultDB = new String[keySet.size()+1];
    }
}
