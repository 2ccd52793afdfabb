package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKILinuxResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PMPAPIUtils {

    private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());

    /**
     * Applies API edits to a resource. It returns null when done, or the validation message from
     * addAdditionalFields. Blank name, description and DNS name are ignored. Location, department
     * and URL are ignored only when null, so an empty string clears them.
     */
    public static String editResource(Long resourceId, String resourceName, String resDesc, String dnsName,String location, String department, String resourceUrl,String ipAddress,boolean isOwner, HashMap<String,String> osDetails,String resPasswordPolicy,HashMap additionalResDetails, String userName, JSONObject sessionRecordingFields) throws Exception{
        if (resourceId != null){
            String oldOsType = osDetails.get("OLDOSTYPE");
            String syncType = osDetails.get("SYNCTYPE");
            String oldSyncType = PersistenceHandler.getSyncType(resourceId);
            String osType = osDetails.get("OSTYPE");
            String sapSystemId = osDetails.get("SAPSYSTEMID");
            String sapClient = osDetails.get("SAPCLIENT");
            long osId = PersistenceHandler.getOsId(osType);
            // The ORACLEID check ignores case, but the comparison with the new sync type does not.
            // A null syncType also counts as a change. Every account's LDAP DN row for this
            // resource is deleted.
            if(oldSyncType.toUpperCase().equals("ORACLEID") && !oldSyncType.equals(syncType)){
                ArrayList al = PersistenceHandler.getAccountId(resourceId.longValue());
                for(int i = 0; i< al.size(); i++){
                    Criteria cr = new Criteria(new Column("Ptrx_LDAPAccountDN", "ACCOUNTID"), al.get(i), 0);
                    PersistenceHandler.delete(cr);
                }
            }
            DataObject resourceDO = PersistenceHandler.getObjects("Ptrx_Resource", new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, 0));
            Row r = resourceDO.getRow("Ptrx_Resource");
            if(resourceName != null && !resourceName.trim().isEmpty()){
                r.set("RESOURCENAME", resourceName);
            }
            if(resDesc != null && !resDesc.trim().isEmpty()){
                r.set("RESOURCEDESC", resDesc);
            }
            if(dnsName != null && !dnsName.trim().isEmpty()){
                // The DNS name is stored in the IPADDRESS column.
                r.set("IPADDRESS", dnsName);
            }
            if(location != null){
                r.set("LOCATION", location);
            }
            if(department != null){
                r.set("DEPARTMENT", department);
            }
            if(resourceUrl != null){
                r.set("RESOURCEURL", resourceUrl);
            }
            if(sessionRecordingFields != null) {
                // has() is checked first because JSONObject.get throws on a missing key. Absent
                // keys leave their columns unchanged.
                if(sessionRecordingFields.has("WEBSITE_SESSION_RECORDING") && sessionRecordingFields.get("WEBSITE_SESSION_RECORDING") != null){
                    r.set("WEB_SESSION_RECORDING", sessionRecordingFields.get("WEBSITE_SESSION_RECORDING"));
                }
                if(sessionRecordingFields.has("DISABLE_TAB_DUPLICATION") && sessionRecordingFields.get("DISABLE_TAB_DUPLICATION") != null){
                    r.set("WEB_SESSION_RECORDING_DISBALE_DUPLICATE", sessionRecordingFields.get("DISABLE_TAB_DUPLICATION"));
                }
                if(sessionRecordingFields.has("RECORD_CONFIGURED_RESOURCE_URL") && sessionRecordingFields.get("RECORD_CONFIGURED_RESOURCE_URL") != null){
                    r.set("WEB_SESSION_RECORDING_URL_LAUNCH", sessionRecordingFields.get("RECORD_CONFIGURED_RESOURCE_URL"));
                }
                if(sessionRecordingFields.has("GATEWAY_SESSION_RECORDING") && sessionRecordingFields.get("GATEWAY_SESSION_RECORDING") != null){
                    r.set("GATEWAY_SESSION_RECORDING", sessionRecordingFields.get("GATEWAY_SESSION_RECORDING"));
                }
            }
            // The new rule id is always set on the resource. Accounts are re-evaluated only when
            // the policy name differs from the current one.
            if(resPasswordPolicy!= null && !"".equals(resPasswordPolicy.trim())){
                Long ruleID = ResourceUtils.getRuleId(resPasswordPolicy);
                r.set("PASSWDRULEID", ruleID);
                String policyName = PMPUtils.getResourcePolicy(resourceId);
                boolean isExpired = false;
                if(!policyName.equals(resPasswordPolicy)){
                    ArrayList al = PersistenceHandler.getAccountId(resourceId.longValue());
                    for(int i=0; i< al.size(); i++){
                        Long passwdId = PersistenceHandler.getPasswordId((Long)al.get(i));
                        String passwd = PersistenceHandler.getPassword(passwdId);
                        String accountName = PMPUtils.getAccountName((Long)al.get(i));
                        boolean isCertificate = false;
                        // The certificate lookup happens only when osType is absent. Otherwise
                        // accounts are always validated as passwords.
                        if(osType == null) {
                            String rType = PersistenceHandler.getOSType(resourceId);
                            isCertificate = ResourceUtils.isCertificateType(rType);
                        }
                        String isCompliant = "SUCCESS"; //As Certificate does not have passwords, assume they will be valid
                        if(!isCertificate){
                            isCompliant = ClientUtil.validatePassword(passwd, ruleID, accountName);
                        }
                        String reason = "";
                        String compliantIcon = "";
                        String compliant = "";
                        String expiryStatus = "";
                        isExpired = ResourceUtils.isAccountExpired((Long)al.get(i), ruleID);
                        if(isCompliant != null && "SUCCESS".equals(isCompliant)){
                            compliant = "Compliant";
                            compliantIcon = "/themes/passtrix/images/applicable.png";
                            reason = "-";
                        }else{
                            compliant = "Non-Compliant";
                            compliantIcon = "/themes/passtrix/images/not_applicable.gif";
                            reason = isCompliant;
                        }
                        if(isExpired){
                            expiryStatus = "Expired";
                        }else{
                            expiryStatus = "Valid";
                        }
                        // Each account is updated by its own ACCOUNTID and gets one audit entry.
                        // These writes and the earlier LDAP DN deletions are already persisted
                        // when an additional-field error returns below.
                        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Account");
                        Criteria cri = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),al.get(i),0);
                        query.setUpdateColumn("PASSWDRULEID", ruleID);
                        query.setUpdateColumn("COMPLIANTSTATUS", compliant);
                        query.setUpdateColumn("COMPLIANTICON", CDNServerUtil.getFilePath(compliantIcon));
                        query.setUpdateColumn("COMPLIANTREASON", reason);
                        query.setUpdateColumn("EXPIRYSTATUS", expiryStatus);
                        query.setCriteria(cri);
                        PersistenceHandler.persistence.update(query);
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress,
                                                            AuditConstants.policyChanged, 
                                                            I18NUtil.getMsg("java.PersistenceHandler.Password_policy_has_been_changed"),
                                                            I18NUtil.getMsg("java.AddAccountAction.NA"));
                    }
                }
            }
            if(additionalResDetails != null){
                HashMap resultMap = addAdditionalFields(r, additionalResDetails, isOwner, false);
                if(resultMap != null){
                    if("success".equals(resultMap.get("message"))){
                        r = (Row)resultMap.get("row");
                    }else if(resultMap.get("message") != null){
                        // Returning here skips writing the resource row and everything after it.
                        return (String)resultMap.get("message");
                    }
                }
            }
            resourceDO.updateRow(r);
            PersistenceHandler.persistence.update(resourceDO);
            DataObject sapDO = PersistenceHandler.getObjects("Ptrx_SAPLogonResourceAttribute", new Criteria(new Column("Ptrx_SAPLogonResourceAttribute", "RESOURCEID"),
                    resourceId, 0));
            Row sapRow = sapDO.getRow("Ptrx_SAPLogonResourceAttribute");
            // SID and CLIENT are written even when null, overwriting any stored values. getRow
            // assumes a SAP attribute row exists for the resource.
            sapRow.set("SID", sapSystemId);
            sapRow.set("CLIENT", sapClient);
            sapDO.updateRow(sapRow);
            PersistenceHandler.persistence.update(sapDO);
            // OSID changes only when both an OS type and a sync type are supplied.
            if((osType != null) && (syncType != null)){
                UpdateQueryImpl query=new UpdateQueryImpl("Ptrx_ResourceSystemMembers");
                Criteria cri = new Criteria(new Column("Ptrx_ResourceSystemMembers","RESOURCEID"), resourceId, 0);
                query.setUpdateColumn("OSID", osId);
                query.setCriteria(cri);
                PersistenceHandler.persistence.update(query);
            }
            // Existing sync schedules are removed when the sync type changes.
            if(osType != null && syncType != null && !oldSyncType.equals(syncType)){
                Criteria cr = new Criteria(new Column("Ptrx_ResourceSync","RESOURCEID"), resourceId, 0);
                PersistenceHandler.delete(cr);
            }
            // The old OS type is checked too, so a resource moving off a PKI-supported OS is still
            // updated there. The SSH port is always 22.
            if(PKIDataIntegrationUtil.isPkiSupportedOs(osType) || PKIDataIntegrationUtil.isPkiSupportedOs(oldOsType)){
                PKILinuxResourceDetails linux = new PKILinuxResourceDetails();
                linux.setResourceId(resourceId);
                linux.setResourceName(resourceName);
                linux.setDnsName(dnsName);
                linux.setSshPort(22);
                linux.setSyncType(ResourceUtils.getSyncType(osType));
                PKIDataProcessor.updateResource(linux);
           }
        }
        return null;
    }

    /**
     * Applies API edits to an account. It returns null when done, or the validation message from
     * addAdditionalFields. Blank account names and policies are ignored.
     */
    public static String editAccount(Long resourceId, Long accountId, String accountName, String notes, boolean isOwner,String accPasswordPolicy, boolean isPasswordResetAllowed, HashMap additionalAccDetails) throws Exception{
        if (accountId != null){
            DataObject accDO = PersistenceHandler.getObjects("Ptrx_Account", new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0));
            Row r = accDO.getRow("Ptrx_Account");
            if(accountName != null && !accountName.trim().isEmpty()){
                r.set("LOGINNAME", accountName);
            }
            if(accPasswordPolicy != null && !"".equals(accPasswordPolicy.trim())){
                r.set("PASSWDRULEID", ResourceUtils.getRuleId(accPasswordPolicy));
            }
            if(additionalAccDetails != null){
                HashMap resultMap = addAdditionalFields(r, additionalAccDetails, isOwner, true);
                if(resultMap != null){
                    if("success".equals(resultMap.get("message"))){
                        r = (Row)resultMap.get("row");
                    }else if(resultMap.get("message") != null){
                        return (String)resultMap.get("message");
                    }
                }
            }
            if(notes != null){
                // Notes belong to the linked Ptrx_Password row and are persisted before the
                // account row itself.
                Long pwdId = (Long)r.get("PASSWDID");
                DataObject pwdDo = PersistenceHandler.getObjects("Ptrx_Password", new Criteria(new Column("Ptrx_Password", "PASSWDID"), pwdId, 0));
                Row r1 = pwdDo.getRow("Ptrx_Password");
                r1.set("DESCRIPTION", notes);
                pwdDo.updateRow(r1);
                PersistenceHandler.persistence.update(pwdDo);
            }
            accDO.updateRow(r);
            PersistenceHandler.persistence.update(accDO);
            
            DataObject accountPropertiesDO = PersistenceHandler.getObjects("Ptrx_AccountProperties", new Criteria(new Column("Ptrx_AccountProperties", "ACCOUNTID"), accountId, 0));
            // When reset is allowed, an existing properties row is updated or a new one is
            // inserted. When it is not allowed, only an existing row is set to false and none is
            // created.
            if(isPasswordResetAllowed){
                if(accountPropertiesDO.size("Ptrx_AccountProperties")>0){
                    UpdateQueryImpl queryDa = new UpdateQueryImpl("Ptrx_AccountProperties");
                    Criteria crit = new Criteria(new Column("Ptrx_AccountProperties", "ACCOUNTID"), accountId, 0);
                    queryDa.setUpdateColumn("ISRESETALLOWED", true);
                    queryDa.setCriteria(crit);
                    PersistenceHandler.persistence.update(queryDa);
                }else{
                    Row accountPropRow = new Row("Ptrx_AccountProperties");
                    accountPropRow.set("ACCOUNTID", accountId);
                    accountPropRow.set("ISRESETALLOWED", true);
                    DataObject insertDO = PersistenceHandler.getNewDO();
                    insertDO.addRow(accountPropRow);
                    PersistenceHandler.persistence.update(insertDO);
                }
            }else{
                if(accountPropertiesDO.size("Ptrx_AccountProperties")>0){
                    UpdateQueryImpl queryDa = new UpdateQueryImpl("Ptrx_AccountProperties");
                    Criteria crit = new Criteria(new Column("Ptrx_AccountProperties", "ACCOUNTID"), accountId, 0);
                    queryDa.setUpdateColumn("ISRESETALLOWED", false);
                    queryDa.setCriteria(crit);
                    PersistenceHandler.persistence.update(queryDa);
                }
            }
        }
        return null;
    }

    /**
     * Maps custom-field labels to their column names and validates the values. The result holds
     * message "success" and the updated row when at least one field was collected. It holds only a
     * localized error message when a value is rejected. It is empty when nothing applied.
     * Rejection stops at the first bad field, and the row is left untouched because values are
     * applied only at the end.
     */
    public static HashMap addAdditionalFields(Row row, HashMap additionalAccDetails, boolean isOwner,boolean isAccount) throws Exception {
        HashMap resultMap = new HashMap();
        int accCustomFieldSize = additionalAccDetails.size();
        HashMap accCustomFieldData = new HashMap();
        String tableName="Ptrx_AccountCustomAttribute";
        if(!isAccount)
            tableName="Ptrx_ResCustAtri";
        for(int i=0;i<accCustomFieldSize;i++){
            // The map is read by int keys 0 to size-1, which autobox to Integer. Each entry must
            // be a map holding CUSTOMLABEL and CUSTOMVALUE.
            HashMap customField = (HashMap)additionalAccDetails.get(i);
            String columnLabel = (String)customField.get("CUSTOMLABEL");
            String columnValue = (String)customField.get("CUSTOMVALUE");
            Criteria criteria = new Criteria(new Column(tableName,"LABELNAME"),columnLabel,0);
            DataObject dataObj = PersistenceHandler.getObjects(tableName,criteria);
            // Labels with no matching row in the attribute table are skipped without any error.
            if(dataObj.containsTable(tableName)){
                Row rw1 = dataObj.getFirstRow(tableName);
                columnLabel = (String)rw1.get("COLUMNNAME");
                if(isOwner){
                    if(columnLabel.indexOf("COLUMN_SCHAR") != -1){
                        log.log(Level.INFO,"Password Management API - schar column not supported for editing resource of other owners");
                        resultMap.put("message", I18NUserUtil.getMsg("jjava.PMPAPIUtils.SChar_column_not_supported"));
                        return resultMap;
                    }
                }
                if(columnLabel.indexOf("COLUMN_CHAR") != -1 || columnLabel.indexOf("COLUMN_LONG") != -1){
                    String defaultValue = (String)rw1.get("DEFAULTVALUE");
                    if(defaultValue != null && !defaultValue.trim().isEmpty()){
                        // A comma-separated default with more than one entry acts as an
                        // allowed-value list. The match is exact, with no trimming or case
                        // folding. For "Low,High", "Low" is accepted but "low" and " High" are
                        // rejected.
                        String[] defValArr = defaultValue.split(",");
                        int defValArrLen = defValArr.length;
                        if(defValArrLen>1){
                            ArrayList defValList = new ArrayList();
                            for(int j=0;j<defValArrLen;j++){
                                defValList.add(defValArr[j]);
                            }
                            if(!defValList.contains(columnValue)){
                                if(isAccount){
                                   log.log(Level.INFO,"Password Management API - Account additional column value does not contains defined default value");
                                   resultMap.put("message", I18NUserUtil.getMsg("java.PMPAPIUtils.Account_Addition_Default_Value"));
                                   return resultMap;
                                }else{
                                  log.log(Level.INFO,"Password Management API - Resource additional column value does not contains defined default value");
                                  resultMap.put("message", I18NUserUtil.getMsg("java.PMPAPIUtils.Resource_Addition_Default_Value"));
                                  return resultMap;
                                }
                            }
                        }else{
                            // A single default value only fills in a null or blank input. It does
                            // not restrict what may be entered.
                            if(columnValue == null || columnValue.trim().isEmpty()){
                                columnValue = defaultValue;
                            }
                        }
                    }
                }
                // File columns are never set through this path.
                if(!(columnLabel.indexOf("COLUMN_FILE") != -1)){
                    accCustomFieldData.put(columnLabel, columnValue);
                }
            }
        }
        if(accCustomFieldData.size() != 0){
            row = PersistenceHandler.setResourceValue(row, accCustomFieldData);
            resultMap.put("message", "success");
            resultMap.put("row", row);
        }
        return resultMap;
    }
    
    /**
     * Adds, removes or replaces the allowed hosts stored as a comma-separated DNSNAME. Status is
     * true only when something changed. Any exception, including a null isAdd or isDelete flag
     * failing to unbox, is logged. The caller then gets the failure message with status false.
     */
    public static JSONObject updateHostNameForApiUser(Long userId, Boolean isAdd, Boolean isDelete, String hostName, String ipAddress, String userName, String operatedUserName, int clientType) throws Exception{
        JSONObject json = new JSONObject();
        String message = I18NUserUtil.getMsg("java.APIUser.Update_Hostname_Failed");
        Boolean status = false;
        String dnsName = "";
        boolean deleteStatus = false;
        boolean addStatus = false;
        try {
            // An invalid user id falls through to the default failure result.
            if(MSPUtil.isValid(userId)){
                DataObject apiUserDetailDO = PersistenceHandler.getObjects("Ptrx_ApiAuthKey", new Criteria(new Column("Ptrx_ApiAuthKey","USERID"),userId, 0));
                Row row = apiUserDetailDO.getRow("Ptrx_ApiAuthKey");
                dnsName = (String)row.get("DNSNAME"); 
                // A stored empty DNSNAME still splits into one empty entry, so hostList.size() is
                // 1 and counts toward the allowed limit.
                LinkedList<String> hostList = new LinkedList<>(Arrays.asList(dnsName.split(",")));
                // Multi-host mode is on only when the system property is exactly "true".
                boolean isMultipleHostForAPIUser = "true".equals(PasstrixliteUtil.getSystemProperty("restapi.hostname.csv")) ? true : false;
                if(isMultipleHostForAPIUser){
                    LinkedHashSet<String> dnsArray = new LinkedHashSet<>(Arrays.asList(hostName.split(",")));
                    // A missing or non-numeric count throws here and ends in the failure result.
                    int allowedHostCount = Integer.parseInt(PasstrixliteUtil.getSystemProperty("restapi.hostname.allowedcount"));
                    if(isAdd){
                        // The limit is checked on raw counts before names are resolved or matched
                        // against stored entries. With 2 stored, 2 requested and a limit of 3, the
                        // request is rejected even if one requested host is already stored.
                        if(hostList.size()+dnsArray.size() <= allowedHostCount){
                            Iterator dnsIterator = dnsArray.iterator();
                            while(dnsIterator.hasNext()){
                                String dns = (String)dnsIterator.next();
                                // Each requested name is resolved to an address and then mapped
                                // through getRemoteHost. Entries are stored and compared in that
                                // form, not as typed.
                                InetAddress address = InetAddress.getByName(dns);
                                dns = address.getHostAddress();
                                dns = ClientUtil.getRemoteHost(dns);
                                if(dnsName != "" && !hostList.contains(dns)){
                                    dnsName = dnsName+","+dns;
                                    addStatus = true;
                                }
                            }
                            row.set("DNSNAME", dnsName);
                            apiUserDetailDO.updateRow(row);
                            PersistenceHandler.persistence.update(apiUserDetailDO);
                            if(addStatus)
                            {
                                message = I18NUserUtil.getMsg("java.APIUser.Hostnames_Added");
                                status = true;
                                PersistenceHandler.userAudit(operatedUserName, userName, ipAddress, AuditConstants.userModified, I18NUserUtil.getMsg("java.APIUser.Hostname_Added_For",operatedUserName),null,clientType);
                            }
                            else{
                                message = I18NUserUtil.getMsg("java.APIUser.Hostname_Already_Exists");
                            }
                        }else{
                            message = I18NUserUtil.getMsg("java.APIUser.Hostname_Allowed_Count", allowedHostCount);
                        }
                    }else if(isDelete && (hostList.size() > dnsArray.size())) {
                        Iterator dnsIterator = dnsArray.iterator();
                        while(dnsIterator.hasNext()){
                            String dns = (String)dnsIterator.next();
                            InetAddress address = InetAddress.getByName(dns);
                            dns = address.getHostAddress();
                            dns = ClientUtil.getRemoteHost(dns);
                            if(hostList.contains(dns)){
                               // removeAll drops every occurrence of the host, not just the first.
                               hostList.removeAll(Collections.singleton(dns));
                               deleteStatus = true;
                            }
                        }
                        String arr = String.join(",", hostList);
                        row.set("DNSNAME", arr);
                        apiUserDetailDO.updateRow(row);
                        PersistenceHandler.persistence.update(apiUserDetailDO);
                        if(deleteStatus){
                            message = I18NUserUtil.getMsg("java.APIUser.Hostnames_Deleted");
                            status = true;
                            PersistenceHandler.userAudit(operatedUserName, userName, ipAddress, AuditConstants.userModified, I18NUserUtil.getMsg("java.APIUser.Hostname_Deleted_For",operatedUserName),null,clientType);
                        }else{
                            message = I18NUserUtil.getMsg("java.APIUser.Hostname_Not_Available_To_Be_Deleted");
                        }
                    }
                }else{
                    // In single-host mode the whole value is replaced by one resolved host, and
                    // deletion is not supported.
                    if(!isDelete){
                        InetAddress address = InetAddress.getByName(hostName);
                        hostName = address.getHostAddress();
                        hostName = ClientUtil.getRemoteHost(hostName);
                        row.set("DNSNAME", hostName);
                        apiUserDetailDO.updateRow(row);
                        PersistenceHandler.persistence.update(apiUserDetailDO);
                        message = I18NUserUtil.getMsg("java.APIUser.Hostnames_Updated");
                        status = true;
                        PersistenceHandler.userAudit(operatedUserName, userName, ipAddress, AuditConstants.userModified, I18NUserUtil.getMsg("java.APIUser.Hostname_Updated_For",operatedUserName),null,clientType);
                    }else{
                      message = I18NUserUtil.getMsg("java.APIUser.Hostname_Delete_Failed");
                    }
                }
            }
        } catch (Exception e) {
            log.log(Level.INFO, "Exception in updating hostname of API user - {0}", new Object[]{e});
        }
        json.put("message", message);
        json.put("status", status);
        return json;
    }
    
    /**
     * A group with no members reports false, because only member rows are counted.
     */
    public static boolean doesResourceGroupExist(long resourceGroupId) throws Exception {
        int rowCount = PersistenceHandler.getRowCount("Ptrx_ResourceGroupMembers", "GROUPID", Long.valueOf(resourceGroupId), false);
        if (rowCount > 0) {
            return true;
        }
        return false;
    }
}
