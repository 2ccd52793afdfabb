package com.adventnet.passtrix.mobileapi;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds API response maps for password, account and resource-group lookups.
 */
public class PMPAPIPasswordUtil {
    private static java.util.logging.Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());

    
    /**
     * Fills hashOutput with one resource's details and a page of its accounts. The status and
     * message are set first, so a lookup that finds no resource still returns Success with only
     * those two keys.
     */
    public void getResourceAccountList(Long userId , Map hashOutput, String viewType, Long resId, Long grpId, int startIndex, int limit, String searchType, String searchColumn, String searchValue, String clientType) throws DataAccessException, Exception{
        hashOutput.put("OPERATIONSTATUS","Success");
        hashOutput.put("MESSAGE",PMPAPIConstants.RESOURCEDETAILS_SUCCESS_MESSAGE);
        Map resAccountList = PMPAPIUtils.getResourceAccountListforApi(userId, viewType, resId, grpId, startIndex, limit, searchType, searchColumn, searchValue, clientType);
        Long resID = (Long)resAccountList.get("resId");
        // Every resource key below, including the restriction flags, is written only when the
        // lookup returned a resource id.
        if(resID != null){
            hashOutput.put("RESOURCE ID",resAccountList.get("resId"));
            hashOutput.put("RESOURCE NAME",resAccountList.get("resName"));
            hashOutput.put("RESOURCE DESCRIPTION",resAccountList.get("resDesc"));
            hashOutput.put("RESOURCE TYPE",resAccountList.get("osType"));
            hashOutput.put("DNS NAME",resAccountList.get("dnsName"));
            hashOutput.put("DOMAIN NAME",resAccountList.get("domainName"));
            hashOutput.put("RESOURCE PASSWORD POLICY",resAccountList.get("policy"));
            hashOutput.put("DEPARTMENT",resAccountList.get("dept"));
            hashOutput.put("LOCATION",resAccountList.get("loct"));
            hashOutput.put("RESOURCE URL",resAccountList.get("resourceURL"));
            hashOutput.put("RESOURCE OWNER",resAccountList.get("owner"));
            hashOutput.put("CUSTOM FIELD",resAccountList.get("customField"));
            hashOutput.put("RDP PORT",resAccountList.get("rdpPort"));
            hashOutput.put("SSH PORT",resAccountList.get("sshPort"));
            hashOutput.put("ALLACCOUNTCOUNT",resAccountList.get("totalRows"));
            String resType = (String)resAccountList.get("osType");
            if("SAP".equalsIgnoreCase(resType)){
                hashOutput.put("SAPSYSTEMID", ResourceUtils.getSapDetails((Long)resAccountList.get("resId")).get("SAPSYSTEMID"));
                hashOutput.put("SAPCLIENT", ResourceUtils.getSapDetails((Long)resAccountList.get("resId")).get("SAPCLIENT"));
            }
            // Both flags start restricted, and each branch below may only lift them.
            boolean isRDPRestricted = true;
            boolean isLocalAccountsAutoLogonRestricted = true;
            // This reads the sync type through the resId argument, not the resID returned by the
            // lookup.
            String accSyncType=(String)PersistenceHandler.getSyncType(resId.longValue());
            hashOutput.put("SYNC TYPE", accSyncType);
            ArrayList resourceAutoLogonList = (ArrayList)resAccountList.get("resourceAutoLogonList");
            boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "complete", resId);
            if ("windows".equals(accSyncType)){
                boolean restrictLocAccRDP = PMPUtils.getRestrictLocAccRDP(new Long(resId));
                boolean allowLocAccRDPForUserRole=PMPUtils.allowWinLocalAccSession(userId, resId);
                // On Windows, RDP opens only when the user's role allows local-account sessions
                // and either the resource does not restrict local-account RDP or the user has
                // complete access to it.
                if((!restrictLocAccRDP || isResourceAccessible) && allowLocAccRDPForUserRole){
                    isRDPRestricted = false;
                    isLocalAccountsAutoLogonRestricted = false;
                }
            }
            else if ("windowsdomain".equals(accSyncType)){
                // On a domain resource, RDP opens when member RDP is off or the user has complete
                // access. The role check used for plain Windows does not apply here.
                boolean domainMemberRDP = PMPUtils.getDomainMemberRDP(new Long(resId));
                if(!domainMemberRDP || isResourceAccessible){
                    isRDPRestricted = false;
                    isLocalAccountsAutoLogonRestricted = false;
                }
            }
            else{
                // Other resource types never restrict local-account autologon. RDP opens only if
                // the autologon list names one of the two remote desktop methods.
                isLocalAccountsAutoLogonRestricted = false;
                if ((resourceAutoLogonList != null) && (resourceAutoLogonList.contains("Windows Remote Desktop") || resourceAutoLogonList.contains("RDP Console Session"))){
                    isRDPRestricted = false;
                }     
            }

            // If the gateway setting is disabled, RDP is restricted whatever the branches above
            // decided.
            boolean isWinRDPEnabled = PMPUtils.isSettingEnabled("GATEWAYSERVICE");
            if(!isWinRDPEnabled){
                isRDPRestricted = true;
            }

            boolean isSSHAutoLogonEnabled = PMPUtils.isSettingEnabled("SSHAUTOLOGON");
                    
            hashOutput.put("IS_SSH_RESTRICTED", !isSSHAutoLogonEnabled);
            hashOutput.put("ISRDPRESTRICTED", isRDPRestricted);
            hashOutput.put("IS_LOCAL_ACCOUNTS_AUTOLOGON_RESTRICTED", isLocalAccountsAutoLogonRestricted);

            Map accountList = (Map) resAccountList.get("accountList");
            int rowsFetched =0;
            if(accountList != null){
                rowsFetched = accountList.size();
            }
            
            hashOutput.put("numberOfRowsFetched", rowsFetched);
            // An empty or missing account map is sent as an empty list, so ACCOUNT LIST is always
            // present.
            if(accountList != null && accountList.size() >0)
            hashOutput.put("ACCOUNT LIST",accountList);
            else
             hashOutput.put("ACCOUNT LIST",new ArrayList());

            boolean sshTerminal = PMPUtils.isSparkSSHTerminal();
            hashOutput.put("NEWSSHTERMINAL", sshTerminal);

            String osType = PersistenceHandler.getOSType(resID);
            String resourceURL = PMPUtils.getresourceURL(resID);
            boolean isUserTypeRole = !PMPUserUtil.isUserWithAdminTypeRole(userId);
            // Plain retrieval counts as denied for a non-admin role without the autologon
            // retrieval option, or whenever the password is masked for this user, even for admins.
            boolean isPlainPasswordRetrievalDenied = (isUserTypeRole && !PMPUtils.isUserOptionEnabled(userId, "PASSRETRIVEDFORAUTOLOGON")) || PMPUtils.isPasswordMasked(userId.longValue(),resId);
            boolean isAutologonDeniedForUrlConfRes = !PMPUtils.isSettingEnabled("AUTOLOGON_URL_CONF_RESTYPES") || !PMPUtils.isUserOptionEnabled(userId, "AUTOLOGON_URL_CONF_RESTYPES");
            boolean isResourceURLValid = false;
            if(resourceURL != null){
                isResourceURLValid = ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL);
            }
            // Opening in a browser is refused only when all of these hold: the resource is not of
            // the web site type, plain retrieval is denied, and either URL autologon is off at
            // setting or user level or the URL fails the pattern.
            if(!"Web Site Accounts".equals(osType) && isPlainPasswordRetrievalDenied && (isAutologonDeniedForUrlConfRes || !isResourceURLValid)){
              hashOutput.put("ALLOWOPENURLINBROWSER", false);
            }
            else{
                hashOutput.put("ALLOWOPENURLINBROWSER", true);
            }
            long accessControlId = AccessControlUtils.getResourceAccessControlId(resID);
            boolean isACPasswordRequestReason=AccessControlUtils.isReasonChecked(accessControlId);
            hashOutput.put("PASSWORDREQUEST_REASON_MANDATORY", isACPasswordRequestReason);

            Long osId   = (Long)resAccountList.get("osId");
            hashOutput.put("IS_TOTP_SUPPORTED", PMPAPIUtil.isTOTPSupported(osId, osType));
        }
    }
    
    
    /**
     * Uses the current audit table and no session id.
     */
    public void getSyncPasswordList(Long userId , Map hashOutput,Long groupId, int startIndex, int limit, String viewType,String fromIpAddress, int clientType) throws DataAccessException, Exception {
       String auditTableName = MSPUtil.getAuditTableName();
       getSyncPasswordList(userId,hashOutput,groupId,startIndex,limit,viewType,fromIpAddress,clientType,auditTableName,null);
    }
    
    /**
     * Writes one map per shared resource, keyed by the resource id string, plus a ROWCOUNT map
     * with the total and fetched counts.
     */
    public void getSyncPasswordList(Long userId , Map hashOutput,Long groupId, int startIndex, int limit, String viewType,String fromIpAddress,int clientType,String auditTableName,Long sessionid) throws DataAccessException, Exception {
        hashOutput.put("OPERATIONSTATUS","Success");
        hashOutput.put("MESSAGE",PMPAPIConstants.RESOURCEDETAILS_SUCCESS_MESSAGE);
        Map resAccountList = getUserSharedResourcesforApi(userId,groupId,startIndex,limit,viewType,fromIpAddress,clientType,auditTableName,sessionid);
        Long totalRows = (Long) resAccountList.get("totalRows");
        // totalRows is removed so it moves into ROWCOUNT and does not add to the entry count used
        // below.
        resAccountList.remove("totalRows");
        HashMap rowCountMap = new HashMap();
        rowCountMap.put("ALLRESOURCECOUNT",totalRows);
        hashOutput.put("ROWCOUNT",rowCountMap);
        hashOutput.put("numberOfRowsFetched",resAccountList.get("numberOfRowsFetched"));
        // Each resource is expected to bring twelve index-suffixed keys, resId0 through
        // accountList0 and so on. Integer division drops the leftover numberOfRowsFetched key. For
        // example, 3 resources give 37 entries, and 37/12 = 3.
        int resAccountListSize = resAccountList.size()/12;
        rowCountMap.put("numberOfRowsFetched",resAccountListSize);
        for(int i=0;i<resAccountListSize;i++){
        	HashMap resourceHash = new HashMap();
            Long resID = (Long)resAccountList.get("resId"+i);
            resourceHash.put("RESOURCE ID",resAccountList.get("resId"+i));
            resourceHash.put("RESOURCE NAME",resAccountList.get("resName"+i));
            resourceHash.put("RESOURCE DESCRIPTION",resAccountList.get("resDesc"+i));
            resourceHash.put("RESOURCE TYPE",resAccountList.get("osType"+i));
            resourceHash.put("DNS NAME",resAccountList.get("dnsName"+i));
            resourceHash.put("PASSWORD POLICY",resAccountList.get("policy"+i));
            resourceHash.put("DEPARTMENT",resAccountList.get("dept"+i));
            resourceHash.put("LOCATION",resAccountList.get("loct"+i));
            resourceHash.put("RESOURCE URL",resAccountList.get("resourceURL"+i));
            resourceHash.put("RESOURCE OWNER",resAccountList.get("owner"+i));
            resourceHash.put("RESOURCE CUSTOM FIELD",resAccountList.get("resCustomField"+i));
            resourceHash.put("ACCOUNT LIST",resAccountList.get("accountList"+i));
            // A resource id that repeats replaces the earlier entry.
            hashOutput.put(resID.toString(),resourceHash);
        }
    }
    
    /**
     * Removes the status and message from the map. A failure status is raised as a PMPAPIException
     * carrying the message. With any other status besides Success, MESSAGE stays in the map.
     */
    public void removeOperationStatus(Map hashMap) throws PMPAPIException{
    	String operStatus = (String)hashMap.remove("OPERATIONSTATUS");
		if (operStatus != null) {
    		// Failure is matched against the localized message text, but Success is matched
    		// against a literal. Producers must put exactly these values.
    		if (operStatus.equals(AuditConstants.getI18NMsg("java.EventLoggingUtils.Failure"))) {
    			String message = (String)hashMap.remove("MESSAGE");
    			logger.log(Level.SEVERE, message);  
    			throw new PMPAPIException(message);
    		}
    		else if(operStatus.equals("Success")){
    			String message = (String) hashMap.remove("MESSAGE");
    			logger.log(Level.FINEST, message);
    		}
    	}
    }
    
    /**
     * Returns the account's description, policy name, statuses, access times and custom fields.
     * Any exception makes this return null instead of a partial table.
     */
    public static Hashtable getAccountDetails(Long accId){
        try{
            Table baseTable = new Table("Ptrx_Account");
            SelectQueryImpl query =  new SelectQueryImpl(baseTable );
            Column selColumn = new Column("Ptrx_Account","*");
            query.addSelectColumn(selColumn);
            Column selColumn2 = new Column("Ptrx_Password","*");
            query.addSelectColumn(selColumn2);
            Column selColumn3 = new Column("AaaPasswordRule","*");
            query.addSelectColumn(selColumn3);
            Column col = new Column("Ptrx_Account","ACCOUNTID");
            // Filters on the single account id. Only the values from the last matching row survive
            // in the table.
            Criteria crit = new Criteria(col,accId, 0,false);
            query.setCriteria(crit);
            Join join = new Join("Ptrx_Account", "Ptrx_Password", new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 2);
            query.addJoin(join);
            join = new Join("Ptrx_Account", "AaaPasswordRule", new String[]{"PASSWDRULEID"}, new String[]{"PASSWDRULE_ID"}, 2);
            query.addJoin(join);
            DataObject dob = PersistenceHandler.persistence.get(query);
            Iterator it = dob.getRows("Ptrx_Account");
            Hashtable accountDetails = new Hashtable();
            // Both times are read once per call, outside the row loop.
            String accAccTime = PMPNotificationUtils.getPassLastAccessTime(accId);
            String accResetTime = PMPNotificationUtils.getPassLastModifiedTime(accId);
                while(it.hasNext()){
                    Row rw = (Row) it.next();

                    String compliantStatus = (String)rw.get("COMPLIANTSTATUS");
                    String expiryStatus = (String)rw.get("EXPIRYSTATUS");
                    String compliantReason = (String)rw.get("COMPLIANTREASON");
                    Long passwdId=(Long)rw.get("PASSWDID");
                    Row PasswordRw = dob.getRow("Ptrx_Password",rw);
                    Row PasswordRuleRw = dob.getRow("AaaPasswordRule",rw);
                    // accountpolicy is left out when the rule has no name. desc falls back to
                    // "N/A" instead.
                    if(PasswordRuleRw.get("NAME")!=null)
                    accountDetails.put("accountpolicy",PasswordRuleRw.get("NAME"));
                    if(PasswordRw.get("DESCRIPTION")!=null){
                        accountDetails.put("desc",PasswordRw.get("DESCRIPTION"));
                    }else{
                        accountDetails.put("desc","N/A");
                    }
                    accountDetails.put("passwdId",passwdId);
                    accountDetails.put("accountName",rw.get("LOGINNAME"));
                    accountDetails.put("lastAccessedTime",accAccTime);            
                    accountDetails.put("lastModifiedTime",accResetTime);
                    accountDetails.put("compliantStatus",compliantStatus);
                    accountDetails.put("compliantReason",compliantReason);
                       accountDetails.put("expiryStatus",expiryStatus);
                    HashMap customAttriLabelHash=PMPUtils.getAccountCustDetails(accId, true);
                    Set keySet=customAttriLabelHash.keySet();
                    Iterator keyit=keySet.iterator();
                    String label=null;
                    // LinkedHashMap keeps the fields in the order the label map is iterated.
                    Map cutomHashOutput=new LinkedHashMap();  
                    while(keyit.hasNext()){
                        HashMap customFieldHash=new HashMap();
                        // value is reset for each label, so a null column cannot inherit the
                        // previous field's value.
                        String value=null;
                        label=(String)keyit.next();
                        // Each label is compared with every column name in the fixed families: 3
                        // secure, 9 character, 4 date, 4 numeric and 4 file columns. A label that
                        // matches none is dropped.
                        for(int k=1;k<=3;k++){
                        String column="COLUMN_SCHAR"+k;
                            if(label.trim().equals(column)){
                                String keyValue=(String)rw.get(column);
                                if(keyValue==null){
                                  value="-";
                                }else{
                                // Secure columns are stored encrypted. They are decrypted and then
                                // HTML-decoded before output, and a null becomes "-".
                                value=ClientUtil.decodeToHtmlAlone(PasstrixCryptoUtil.decrypt(keyValue));
                                }
                                customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                                customFieldHash.put("CUSTOMFIELDTYPE","Password");
                                customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                                customFieldHash.put("CUSTOMFIELDVALUE",value);
                                cutomHashOutput.put(column,customFieldHash);
                             }
                        }
                        for(int k=1;k<=9;k++){
                        String column="COLUMN_CHAR"+k;
                            if(label.trim().equals(column)){
                                value=(String)rw.get(column);
                            if(value==null){
                               value="-";
                            }
                            customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                            customFieldHash.put("CUSTOMFIELDTYPE","Character");
                            customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                            customFieldHash.put("CUSTOMFIELDVALUE",value);
                            cutomHashOutput.put(column,customFieldHash);
                            }
                        }
                        for(int k=1;k<=4;k++){
                        String column="COLUMN_DATE"+k;
                            if(label.trim().equals(column)){
                                Timestamp stamp = (Timestamp)rw.get(column);
                                String date = null;
                                if(stamp!=null){
                                    // Dates are formatted as an abbreviated month, day and
                                    // four-digit year, using the JVM default locale.
                                    SimpleDateFormat dateFormat=new SimpleDateFormat("MMM d, yyyy");
                                    date=dateFormat.format(stamp); 
                                }
                                if(date==null){
                                   date="-";
                                }
                                customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                                customFieldHash.put("CUSTOMFIELDTYPE","Date");
                                customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                                customFieldHash.put("CUSTOMFIELDVALUE",date);
                                cutomHashOutput.put(column,customFieldHash);
                            }
                        }
                        for(int k=1;k<=4;k++){
                        String column="COLUMN_LONG"+k;
                            if(label.trim().equals(column)){
                                  Long colValue=(Long)rw.get(column);
                                 if(colValue!=null){
                                  value=colValue.toString();
                                 }
                                 if(value==null){
                                  value="-";
                                 }
                                customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                                 customFieldHash.put("CUSTOMFIELDTYPE","Numeric");
                                customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                                customFieldHash.put("CUSTOMFIELDVALUE",value);
                                cutomHashOutput.put(column,customFieldHash);
                            }
                        }
                        for(int k=1;k<=4;k++){
                        String column="COLUMN_FILE"+k;
                            if(label.trim().equals(column)){
                            value=(String)rw.get(column);
                            if(value==null){
                                value="-";
                            }
                            customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                            customFieldHash.put("CUSTOMFIELDTYPE","File");
                            customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                            customFieldHash.put("CUSTOMFIELDVALUE",value);
                            cutomHashOutput.put(column,customFieldHash);
                            }
                        }    

                    }
                    // customField is written once per row, after all labels are processed.
                    accountDetails.put("customField",cutomHashOutput);  
                }
             return accountDetails;
        }catch(Exception e){
          return null;
        }
    }
    
    /**
     * Adds nothing at all, not even a status, when the user lacks read-only access to the account.
     */
    public void getAccountDetailsForAPI(Map hashOutput,Long accId,Long resId,Long userId) throws DataAccessException, Exception {
        /*Code Related to Security for Account*/
         if (AuthorizationUtil.isAccountAccessible(userId,"readonly",accId)){
             hashOutput.put("OPERATIONSTATUS","Success");
             hashOutput.put("MESSAGE",PMPAPIConstants.ACCOUNTDETAILS_SUCCESS_MESSAGE);
             Hashtable accountDetailsHash = getAccountDetails(accId);
             Map resourceDetailsHash = getResourceDetailsHash(resId);
             // Relies on getAccountDetails returning a table that contains passwdId.
             Long passwdId = (Long)accountDetailsHash.get("passwdId");
             String osType =  (String)resourceDetailsHash.get("OPERATING SYSTEM");
             Hashtable accessControlStatus =   getAccessControlStatusForApi(userId.longValue(),passwdId.longValue());
             hashOutput.put("DESCRIPTION",accountDetailsHash.get("desc"));
             hashOutput.put("LAST ACCESSED TIME",accountDetailsHash.get("lastAccessedTime"));
             hashOutput.put("LAST MODIFIED TIME",accountDetailsHash.get("lastModifiedTime"));
             hashOutput.put("PASSWORD STATUS",accessControlStatus.get("STATUS"));
             hashOutput.put("PASSWORDREQUEST_REASON_MANDATORY", accessControlStatus.get("PASSWORDREQUEST_REASON_MANDATORY"));
             hashOutput.put("PASSWDID", passwdId);
             hashOutput.put("PASSWORD POLICY",accountDetailsHash.get("accountpolicy"));
             hashOutput.put("COMPLIANT STATUS",accountDetailsHash.get("compliantStatus"));
             hashOutput.put("COMPLIANT REASON",accountDetailsHash.get("compliantReason"));
             hashOutput.put("EXPIRY STATUS",accountDetailsHash.get("expiryStatus"));
             hashOutput.put("CUSTOM FIELD",accountDetailsHash.get("customField"));


        	 int totpValidity = TOTPUtils.getTOTPValidity(accId);
        	 boolean isTOTPConfigured = false;
        	 // A validity of -1 means no TOTP is configured. TOTP_VALIDITY is present only when
        	 // one is configured.
        	 if (totpValidity != -1) {
        		 isTOTPConfigured = true;
        		 hashOutput.put("TOTP_VALIDITY", totpValidity);
        	 }
        	 hashOutput.put("IS_TOTP_CONFIGURED",isTOTPConfigured);

                 String accSyncType = (String) PersistenceHandler.getSyncType(resId.longValue());
                 // The SAP user type is added only for resources whose sync type is sap, in any
                 // letter case.
                 if ("sap".equalsIgnoreCase(accSyncType)){
                     hashOutput.put("SAP_USER_TYPE", SAPDBUtils.getSapUserType(new Long(accId), true));
                 }
        	 
         }
    }
     
    /**
     * Writes one map per top-level group, keyed by the group id string.
     */
    public void getResourceGroupRootNodeForAPI(Map hashOutput,Long userId,boolean isGlobalTree) throws DataAccessException, Exception {
    	hashOutput.put("OPERATIONSTATUS","Success");
        hashOutput.put("MESSAGE",PMPAPIConstants.RESOURCEGROUP_NODE_SUCCESS);
        Hashtable groupListHash = new Hashtable();
        groupListHash=getGroupViewParentNode(isGlobalTree,userId);
        int groupListHashSize = groupListHash.size()/3;
        // Groups are read by their index-suffixed keys GROUPID0, GROUPNAME0 and so on.
        for(int i=0;i<groupListHashSize;i++){
            HashMap groupIdListHash = new HashMap();
            String key1 = "GROUPID"+i;
            String key2 = "GROUPNAME"+i;
            String key3 = "GROUPOWNERID"+i;
            String key4 = "GROUPDESC"+i;
            Long grpID = (Long)groupListHash.get(key1);
            groupIdListHash.put("GROUP ID",grpID);
            groupIdListHash.put("GROUP NAME",groupListHash.get(key2));
            groupIdListHash.put("GROUP OWNERID",groupListHash.get(key3));
            groupIdListHash.put("GROUP DESCRIPTION",groupListHash.get(key4)); 
            // Root nodes are always reported as having subgroups and as name nodes. Nothing here
            // checks for actual children.
            groupIdListHash.put("ISSUBGROUPAVAILABLE",true);
            groupIdListHash.put("ISNODENAME",true);
            hashOutput.put(grpID.toString(),groupIdListHash);
        }
    }
}
