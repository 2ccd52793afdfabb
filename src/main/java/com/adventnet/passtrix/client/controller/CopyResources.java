/*
 * Copies one or more existing resources, each a given number of times, into new resource records
 * for a web request. For each selected source and each copy, it reads the source's rows table by
 * table and builds fresh rows that point at the new resource and its new accounts, all in one
 * DataObject. That DataObject is persisted in a single update, after which PKI details are
 * registered and audit entries are written. Request parameters switch on optional parts: accounts,
 * shares, password history, access control, command control, resource groups and landing server.
 * An account whose password the caller may not see is copied with its login name stored as the
 * password.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKILinuxResourceDetails;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * View controller whose processViewEvent does all the copying. The only state kept outside a
 * single request is the static copyStarted flag.
 */
public class CopyResources extends DefaultViewController implements WebConstants
{
    private static Logger log = Logger.getLogger(CopyResources.class.getName());
    /**
     * Set to true when copying begins, and set back to false on both the success path and the
     * failure path. It is static, so it is one flag shared by every request and every instance,
     * and overlapping copy requests all write the same value.
     */
    public static boolean copyStarted = false;

    /**
     * Handles the copy request and always answers through WebViewAPI.sendResponse: a success
     * message when every copy was persisted, a failure message when any exception escapes. Each
     * copy is persisted by its own update call, so a failure part way through leaves earlier
     * copies in place and skips the rest. Optional features are switched on by the mere presence
     * of their request parameters; their values are never read.
     */
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception
    {
    	try {
    		// share, accesscontrol, accounts and pwdHistory act only as flags. The code checks
    		// whether each is null and never reads its value.
    		String share = request.getParameter("share");
    		String accesscontrol = request.getParameter("accesscontrol");
    		String accounts = request.getParameter("accounts");
    		String pwdHistory = request.getParameter("pwdHistory");
    		// A missing or non-numeric count throws here and lands in the catch block as a failed
    		// copy. A count of zero or less leaves the inner loop empty, so only the bulk audit
    		// entry below is written.
    		int numOfCopies = Integer.parseInt(request.getParameter("numOfCopies"));
    		String[] resId = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
    		String loginUser=PasstrixliteUtil.getUserName(request);
    		String ipAddress=ClientUtil.getRemoteHost(request);
    		String resourceGroup = request.getParameter("resourceGroup");
        	String landingServer = request.getParameter("landingServer");

    		// The caller's user ID decides three things: whether the caller owns each source, who
    		// owns each copy, and which passwords the caller may carry over.
    		long userId = PersistenceHandler.getUserId(request);
    		// Taken once, so every password and account row across all copies in this request gets
    		// the same timestamp.
    		Long currentTime = System.currentTimeMillis();
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            copyStarted = true;
            String type = AuditConstants.bulkResourceOperationTriggered;
            String reason = I18NUserUtil.getMsg("java.reason.bulk_resource_copy");
            String event = I18NUserUtil.getMsg("java.operation.bulk_operation");
            // One bulk-operation audit entry is written before any copy is attempted, so it
            // appears even when every copy later fails. The per-copy entries are written only
            // after each successful update.
            PersistenceHandler.resourceAudit(event, "N/A", loginUser, ipAddress, type, reason, null, null, 1);
            // Like the other flags, only its presence matters. When it is set, command groups are
            // carried over to each new resource and each new account.
            String commandControl = request.getParameter("commandControl");

            for (int i = 0; i < resId.length; i++) {

                ArrayList<String> commandGroupIdsForResource = null;
                // Fetched once per source resource, outside the copies loop, and reused for every
                // copy of that resource when commandControl is set.
                commandGroupIdsForResource = AMPConnector.ampAccess.getCommandGroupsForResourceAsStringArray(Long.parseLong(resId[i]));
                // Each pass builds and persists one complete copy. The update at the end of a pass
                // runs before the next pass starts, so the next pass's name search already sees
                // the copy just created.
                for (int k = 0; k < numOfCopies; k++) {

                    long resourceID = new Long(resId[i]).longValue();
                    // The caller owns the source only when the stored owner ID equals the caller's
                    // ID. Ownership later relaxes the share check on passwords and turns on the
                    // check for a password held by another user.
                    long resourceOwnerId = PMPUtils.getResourceOwnerId(resourceID);
                    boolean isOwner  = false;
                    if(resourceOwnerId == userId) {
                        isOwner = true;
                    }

                    // The sync type decides which type-specific tables are copied below, such as
                    // sap, mssql, awsiam and ORACLEID. The OS type is fetched twice, once here and
                    // once for osType.
                    String syncType = ResourceUtils.getSyncType(PersistenceHandler.getOSType(Long.valueOf(resourceID)));
                    boolean mssqlResourceSync = false;
                    String osType = PersistenceHandler.getOSType(Long.valueOf(resourceID));
                    // For certificate resources, each account gets certificate rows instead of
                    // sync rows, and the password length and alphanumeric check is skipped.
                    boolean isCertificate = ResourceUtils.isCertificateType(osType);
                    String resourceName = PersistenceHandler.getResourceName(resourceID);
                    // Picks the first free name of the form "name - CopyN". Example: source web01
                    // with "web01 - Copy1" and "web01 - Copy2" already present makes the loop try
                    // Copy1, then Copy2, and settle on "web01 - Copy3".
                    int num = 1;
                    String newResourceName = resourceName + " - Copy" + num;
                    while (PersistenceHandler.isResourceExists(newResourceName)) {
                        num++;
                        newResourceName = resourceName + " - Copy" + num;
                    }
                    ArrayList<Long> oldAccIdList = new ArrayList<Long>();

                    DataObject resourceDO = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", Long.valueOf(resourceID));
                    // Collects every row for this one copy, so that all of them are written
                    // together by the update at the end of the pass.
                    DataObject dataObj = PersistenceHandler.getNewDO();
                    Row r = null;
                    // The source resource row supplies almost every column of the new resource
                    // row. Only the name and, in one case, the description differ.
                    if (resourceDO.containsTable("Ptrx_Resource")) {
                        r = resourceDO.getFirstRow("Ptrx_Resource");
                    }

                    // No RESOURCEID is set on the new row here. The child rows below read
                    // resource.get("RESOURCEID") before anything is persisted and link to the new
                    // resource through that value. The stored ID is read back from the DataObject
                    // returned by update.
                    Row resource = new Row("Ptrx_Resource");
                    resource.set("RESOURCENAME",newResourceName);
                    resource.set("DOMAINNAME",r.get("DOMAINNAME"));
                    resource.set("PORT", r.get("PORT"));
                    String resourceDesc = (String)r.get("RESOURCEDESC");
                    // A description equal to the localized Added_By_Agent text is cleared on the
                    // copy. Any other description, null included, is copied unchanged.
                    String objectDesc= I18NUserUtil.getMsg("java.PersistenceHandler.Added_By_Agent");
                    if(objectDesc.equals(resourceDesc))
                    {
                    	resourceDesc="";
                    }
                    resource.set("RESOURCEDESC", resourceDesc);
                    resource.set("IPADDRESS",r.get("IPADDRESS"));
                    resource.set("DEPARTMENT",r.get("DEPARTMENT"));
                    resource.set("LOCATION",r.get("LOCATION"));
                    resource.set("RESOURCEURL", r.get("RESOURCEURL"));
                    resource.set("PASSWDRULEID",r.get("PASSWDRULEID"));
                    resource.set("LASTMONITORSYNCTIME", r.get("LASTMONITORSYNCTIME"));
                    resource.set("RESTRICT_LOCAL_ACCOUNT_RDP", r.get("RESTRICT_LOCAL_ACCOUNT_RDP"));
                    resource.set("DOMAIN_MEMBER_RDP", r.get("DOMAIN_MEMBER_RDP"));
                    resource.set("ISDISABLED", r.get("ISDISABLED"));
                    resource.set("SECONDARY_DC_NAME", r.get("SECONDARY_DC_NAME"));
                    resource.set("COLUMN_CHAR1", r.get("COLUMN_CHAR1"));
                    resource.set("COLUMN_CHAR2", r.get("COLUMN_CHAR2"));
                    resource.set("COLUMN_CHAR3", r.get("COLUMN_CHAR3"));
                    resource.set("COLUMN_CHAR4", r.get("COLUMN_CHAR4"));
                    resource.set("COLUMN_CHAR5", r.get("COLUMN_CHAR5"));
                    resource.set("COLUMN_CHAR6", r.get("COLUMN_CHAR6"));
                    resource.set("COLUMN_CHAR7", r.get("COLUMN_CHAR7"));
                    resource.set("COLUMN_CHAR8", r.get("COLUMN_CHAR8"));
                    resource.set("COLUMN_CHAR9", r.get("COLUMN_CHAR9"));
                    resource.set("COLUMN_DATE1", r.get("COLUMN_DATE1"));
                    resource.set("COLUMN_DATE2", r.get("COLUMN_DATE2"));
                    resource.set("COLUMN_DATE3", r.get("COLUMN_DATE3"));
                    resource.set("COLUMN_DATE4", r.get("COLUMN_DATE4"));
                    resource.set("COLUMN_LONG1", r.get("COLUMN_LONG1"));
                    resource.set("COLUMN_LONG2", r.get("COLUMN_LONG2"));
                    resource.set("COLUMN_LONG3", r.get("COLUMN_LONG3"));
                    resource.set("COLUMN_LONG4", r.get("COLUMN_LONG4"));
                    resource.set("COLUMN_SCHAR1", r.get("COLUMN_SCHAR1"));
                    resource.set("COLUMN_SCHAR2", r.get("COLUMN_SCHAR2"));
                    resource.set("COLUMN_SCHAR3", r.get("COLUMN_SCHAR3"));
                    resource.set("COLUMN_FILE1", r.get("COLUMN_FILE1"));
                    resource.set("COLUMN_FILE2", r.get("COLUMN_FILE2"));
                    resource.set("COLUMN_FILE3", r.get("COLUMN_FILE3"));
                    resource.set("COLUMN_FILE4", r.get("COLUMN_FILE4"));
                    dataObj.addRow(resource);

                    // VNC details are copied only when the source has a row, and only its first
                    // row is used. The port and the stored password column are carried over as
                    // they are.
                    DataObject vncDO = PersistenceHandler.getObjects("Ptrx_VNCDetails","RESOURCEID",Long.valueOf(resourceID));
                    Row vncRow = null;
                    if(vncDO.containsTable("Ptrx_VNCDetails")){
                        vncRow = vncDO.getFirstRow("Ptrx_VNCDetails");
                    }
                    if(vncRow != null) {
                        Row vncDetails = new Row("Ptrx_VNCDetails");
                        vncDetails.set("RESOURCEID", resource.get("RESOURCEID"));
                        vncDetails.set("PORT",vncRow.get("PORT"));
                        vncDetails.set("PASSWD",vncRow.get("PASSWD"));
                        dataObj.addRow(vncDetails);
                    }

                    // Every file attachment of the resource is read through
                    // PasstrixCryptoUtil.decrypt and written back through encrypt. The copy's
                    // stored value therefore comes from a fresh encrypt call on the decrypted
                    // stream.
                    DataObject resAddFileObj = PersistenceHandler.getObjects("Ptrx_ResAddFileColumn", "RESOURCEID", Long.valueOf(resourceID));
                    if (resAddFileObj.containsTable("Ptrx_ResAddFileColumn")) {
                        Iterator resAddFileIt = resAddFileObj.getRows("Ptrx_ResAddFileColumn");
                        while (resAddFileIt.hasNext()) {
                            Row r1 = (Row) resAddFileIt.next();
                            Row newRow = new Row("Ptrx_ResAddFileColumn");
                            newRow.set("COLUMNNAME", r1.get("COLUMNNAME"));
                            newRow.set("RESOURCEID", resource.get("RESOURCEID"));
                            InputStream certStream = PasstrixCryptoUtil.decrypt(((InputStream) r1.get("FILEVALUE")));
                            newRow.set("FILEVALUE", PasstrixCryptoUtil.encrypt(certStream));
                            dataObj.addRow(newRow);
                        }
                    }

                    // Ownership is not inherited. When the source has an owner row, the copy's
                    // owner row names the caller, not the source's owner; when the source has
                    // none, the copy gets none.
                    DataObject ownerDO = PersistenceHandler.getObjects("Ptrx_Owner", "RESOURCEID", Long.valueOf(resourceID));
                    if (ownerDO.containsTable("Ptrx_Owner")) {
                        Row owner = new Row("Ptrx_Owner");
                        owner.set("USERID", Long.valueOf(userId));
                        owner.set("RESOURCEID", resource.get("RESOURCEID"));
                        dataObj.addRow(owner);
                    }
                    // OSID is looked up from the source's OS type, not copied from the source's
                    // member row.
                    DataObject resSysMembersDO = PersistenceHandler.getObjects("Ptrx_ResourceSystemMembers", "RESOURCEID", Long.valueOf(resourceID));
                    if(resSysMembersDO.containsTable("Ptrx_ResourceSystemMembers")){
                        Row resSysMem = new Row("Ptrx_ResourceSystemMembers");
                        resSysMem.set("RESOURCEID", resource.get("RESOURCEID"));
                        resSysMem.set("OSID", PersistenceHandler.getOsId(PersistenceHandler.getOSType(Long.valueOf(resourceID))));
                        dataObj.addRow(resSysMem);
                    }

                    // Only the first Ptrx_AzureAppResourceAttribute row of the source is copied,
                    // with its tenant and client IDs.
                    DataObject azureAttributeDO = PersistenceHandler.getObjects("Ptrx_AzureAppResourceAttribute", "RESOURCEID", Long.valueOf(resourceID));
                    if (azureAttributeDO.containsTable("Ptrx_AzureAppResourceAttribute")) {
                        Row azureAttributeDB = azureAttributeDO.getFirstRow("Ptrx_AzureAppResourceAttribute");
                        if (azureAttributeDB != null) {
                            Row azureAttribute = new Row("Ptrx_AzureAppResourceAttribute");
                            azureAttribute.set("RESOURCEID", resource.get("RESOURCEID"));
                            azureAttribute.set("TENANTID", azureAttributeDB.get("TENANTID"));
                            azureAttribute.set("CLIENTID", azureAttributeDB.get("CLIENTID"));
                            dataObj.addRow(azureAttribute);
                        }
                    }

                    // The landing server link is copied only when the landingServer flag is
                    // present and the source has a link. The copy points to the same landing
                    // server, with the caller as USERID. Its audit entry, chosen by edition, is
                    // written here before the update, so it is logged even if the update later
                    // fails.
                    if(landingServer != null) {
                        DataObject landingServerDO = PersistenceHandler.getObjects("Ptrx_LSResAssociation", "RESOURCEID",Long.valueOf(resourceID));
                        Row lsResRow = null;
                        String landingServerName = "";

                        if(landingServerDO.containsTable("Ptrx_LSResAssociation")){
                            lsResRow  = landingServerDO.getFirstRow("Ptrx_LSResAssociation");
                            Long landingServerId = (Long)lsResRow.get("LANDINGSERVERID");
                            landingServerName = LandingServerUtils.getLandingServerName(landingServerId);
                            Row lsResMem = new Row("Ptrx_LSResAssociation");
                            lsResMem.set("RESOURCEID", resource.get("RESOURCEID"));
                            lsResMem.set("LANDINGSERVERID",lsResRow.get("LANDINGSERVERID"));
                            lsResMem.set("USERID", Long.valueOf(userId));
                            dataObj.addRow(lsResMem);
                            String landingServerAudit=FeatureEditionMapper.isRAMOnly()?AuditConstants.landingServerModified:AuditConstants.landingServerResAssociation;
                            PersistenceHandler.resourceAudit(newResourceName,I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),loginUser,ipAddress,landingServerAudit,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "jsp.xmlhttp.AjaxResponse.Resource_has_been_associated_with_landing_server", new String[]{landingServerName}));
                        }
                    }

                    // For the sap sync type, connection details come from SAPDBUtils as JSON.
                    // SYSTEM_ID and CLIENT_ID are always read; SYSTEM_NUMBER is set only when the
                    // JSON has it.
                    if ("sap".equalsIgnoreCase(syncType)) {
                        JSONObject sapDetails = SAPDBUtils.getSapConnectionDetails(resourceID,null);
                        Row sapResRow = new Row("Ptrx_SAPLogonResourceAttribute");
                        sapResRow.set("RESOURCEID",resource.get("RESOURCEID"));
                        sapResRow.set("SID",sapDetails.get("SYSTEM_ID"));
                        sapResRow.set("CLIENT",sapDetails.get("CLIENT_ID"));
                        if(sapDetails.has("SYSTEM_NUMBER"))
                        {
                            sapResRow.set("SYSTEM_NUMBER",sapDetails.get("SYSTEM_NUMBER"));
                        }
                        dataObj.addRow(sapResRow);
                    }
                    // Holds the names of accounts actually copied. After persistence, each name
                    // gets one accountAdded audit entry. Accounts skipped because another user
                    // holds their password never reach this list.
                    ArrayList<String> accountNames = new ArrayList<String>();
                    // The source resource ID is passed as a string, and the returned Ptrx_Account
                    // rows drive the account loop.
                    DataObject accountDO = PersistenceHandler.getUserAccountDO(Long.toString(resourceID));
                    Iterator it = accountDO.getRows("Ptrx_Account");
                    int accSize = accountDO.size("Ptrx_Account");

                    // Holds the PORT of the last per-account sync row copied. It feeds the SSH
                    // port for PKI registration; it stays null, which gives 22, when no such row
                    // was copied.
                    Long sshTelnetPort = null;

                    // Accounts are copied only when the source has at least one and the accounts
                    // flag is present. Otherwise the copy is created with no accounts but still
                    // gets all the resource-level rows.
                    if (accSize > 0) {
                        // These parallel arrays are indexed by j, the source account's position in
                        // iteration order. They are sized to the account count, so every source
                        // account has a slot even when it is skipped.
                        String[] accList = new String[accSize];
                        String[] passList = new String[accSize];
                        String[] notes = new String[accSize];
                        String[] domain = new String[accSize];
                        String[] passwdId = new String[accSize];
                        if (accounts != null) {
                            int j = 0;
                            while (it.hasNext()) {
                                Row r1 = (Row) it.next();
                                long accountId = (Long) r1.get("ACCOUNTID");
                                // The source account's command groups are read before any skip
                                // decision and reused later when commandControl is set.
                                ArrayList<String> commandGroupIdsForAccount = AMPConnector.ampAccess.getCommandGroupsForAccountAsStringArray(accountId);
                                String accountName = (String) r1.get("LOGINNAME");
                                // The current password is read through
                                // PersistenceHandler.getPassword from the source's PASSWDID. It
                                // goes into the copy unless it is masked below.
                                String password = PersistenceHandler.getPassword((Long) r1.get("PASSWDID"));
                                accList[j] = accountName;
                                passList[j] = password;
                                // Notes, domain and password ID are kept per account in the
                                // parallel arrays. passwdId[j] keys the Ptrx_PassBasedAuthen
                                // lookup further down.
                                notes[j] = PMPUtils.getAccountNotes(accountId);
                                domain[j] = ResourceUtils.getAccountDomainName(accountId);
                                passwdId[j] = Long.toString(PersistenceHandler.getPasswordId(accountId));
                                long activePasswordHolder = AccessControlUtils.getActivePasswordHolder(Long.valueOf(passwdId[j]));
                                oldAccIdList.add(accountId);
                                // Skips the account when the caller owns the source but another
                                // user currently holds this password (the holder is neither the
                                // caller nor 0). A copyFailed audit entry is written, and j still
                                // advances so the arrays stay aligned.
                                if(isOwner && (activePasswordHolder!=userId) && activePasswordHolder != 0) {
                                    PersistenceHandler.resourceAudit(newResourceName, accountName, loginUser, ipAddress, AuditConstants.copyFailed, I18NUtil.getMsg("java.CopyAccounts.Account_copied")+" - " + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.CopyResources.Account_Used_by___user", new String[]{resourceName,PMPUtils.getUserName(Long.valueOf(activePasswordHolder))}));
                                    j++;
                                    continue;
                                }
                                // Decides whether the copy gets the real password or the account's
                                // login name in its place. The checks below set it when the caller
                                // should not be able to see the password.
                                boolean isUserNameAsPwd = false;
                                long accessControlId = AccessControlUtils.getAccessControlId(accountId);
                                // A request is required unless isChangePasswordAllowed reports the
                                // PASSWORD_CAN_BE_USED state for the caller. In that case the
                                // caller is treated as already cleared.
                                boolean isAccessControlEnabled = AccessControlUtils.isRequestRequired(accessControlId, resourceID, userId);
                                if(isAccessControlEnabled) {
                                    Long passwordId = PersistenceHandler.getPasswordId(accountId);
                                    if (AccessControlUtils.isChangePasswordAllowed(passwordId.longValue(), userId) == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                                        isAccessControlEnabled = false;
                                    }
                                }
                                // A request that is still required masks the password outright.
                                // Without one, a caller who is neither super admin nor owner must
                                // be among the account's complete-share users. The password is
                                // also masked when help desk retrieval is enabled on the account
                                // for the caller.
                                if (isAccessControlEnabled) {
                                    isUserNameAsPwd = true;
                                } else {
                                    if (!isSuperAdmin && !isOwner) {
                                        ArrayList completeUsers = PMPReportUtils.getAccountSharedUsers(Long.valueOf(accountId), Long.valueOf(resourceID), "complete", false, true);
                                        if (!completeUsers.contains(userId)) {
                                            isUserNameAsPwd = true;
                                        }
                                    }
                                    if (!isUserNameAsPwd) {
                                        if (HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId)) {
                                            isUserNameAsPwd = true;
                                        }
                                    }
                                }

                                // The password row is built first because the
                                // Ptrx_PassBasedAuthen, Ptrx_Account and certificate rows all take
                                // their PASSWDID from it.
                                Row pass = new Row("Ptrx_Password");
                                // Notes become the password description only when they are
                                // non-blank after trimming.
                                if (notes[j] != null && !notes[j].trim().equals("")) {
                                    pass.set("DESCRIPTION", notes[j]);
                                }

                                pass.set("TIMESTAMP", new Timestamp(currentTime));
                                // Example: for login name admin with a masked password, passVal
                                // becomes admin. PASSWDLENGTH is then 5, and the alphanumeric flag
                                // is computed from admin rather than from the real password.
                                String passVal = passList[j];
                                if (isUserNameAsPwd) {
                                    passVal = accountName;
                                }
                                boolean isAlphaNumeric = true;
                                // For certificate resources and null passwords, PASSWDLENGTH is
                                // left unset and ISALPHANUMERIC stays true.
                                if(!isCertificate && passVal != null)
                                {
                                    isAlphaNumeric = ClientUtil.isAlphaNumericPassword(passVal);
                                    pass.set("PASSWDLENGTH", Integer.valueOf(passVal.length()));
                                }
                                pass.set("ISALPHANUMERIC", Boolean.valueOf(isAlphaNumeric));
                                dataObj.addRow(pass);

                                // The encrypted password row is written only when the source
                                // password has one. Masking works here the same way as for passVal
                                // above: the login name is encrypted instead of the password.
                                DataObject passObj = PersistenceHandler.getObjects("Ptrx_PassBasedAuthen", "PASSWDID", passwdId[j]);
                                if (passObj.containsTable("Ptrx_PassBasedAuthen")) {
                                    Row passwd = new Row("Ptrx_PassBasedAuthen");
                                    passwd.set("PASSWDID", pass.get("PASSWDID"));
                                    if (isUserNameAsPwd) {
                                        passwd.set("PASSWORD", PasstrixCryptoUtil.encrypt(accountName));
                                    } else {
                                        passwd.set("PASSWORD", PasstrixCryptoUtil.encrypt(passList[j]));
                                    }
                                    dataObj.addRow(passwd);
                                }

                                // The source account row supplies most account columns. The domain
                                // comes from ResourceUtils instead, and PASSWRDSYNCSTATUS is reset
                                // to NotChecked.
                                DataObject userAccountDO = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", Long.valueOf(accountId));
                                Row accRow = null;
                                if (userAccountDO.containsTable("Ptrx_Account")) {
                                    accRow = userAccountDO.getFirstRow("Ptrx_Account");
                                }
                                Row user = new Row("Ptrx_Account");
                                user.set("LOGINNAME", accountName);
                                user.set("RESOURCEID", resource.get("RESOURCEID"));
                                user.set("PASSWDID", pass.get("PASSWDID"));
                                user.set("PASSWDRULEID", accRow.get("PASSWDRULEID"));
                                user.set("DESCRIPTION", accRow.get("DESCRIPTION"));
                                user.set("COMPLIANTSTATUS", accRow.get("COMPLIANTSTATUS"));
                                user.set("COMPLIANTICON", accRow.get("COMPLIANTICON"));
                                user.set("COMPLIANTREASON", accRow.get("COMPLIANTREASON"));
                                user.set("EXPIRYSTATUS", accRow.get("EXPIRYSTATUS"));
                                user.set("PASSWRDSYNCSTATUS", "NotChecked");
                                user.set("TIMESTAMP", new Timestamp(currentTime));
                                user.set("APPICATIONPORT", accRow.get("APPICATIONPORT"));
                                user.set("RESTARTSERVICE", accRow.get("RESTARTSERVICE"));
                                user.set("RESETLOCALSERVICE", accRow.get("RESETLOCALSERVICE"));
                                user.set("RESTARTAPPPOOL", accRow.get("RESTARTAPPPOOL"));
                                user.set("MONITORSTATUS",accRow.get("MONITORSTATUS"));
                                user.set("DOMAINNAME", domain[j]);
                                user.set("COLUMN_CHAR1", accRow.get("COLUMN_CHAR1"));
                                user.set("COLUMN_CHAR2", accRow.get("COLUMN_CHAR2"));
                                user.set("COLUMN_CHAR3", accRow.get("COLUMN_CHAR3"));
                                user.set("COLUMN_CHAR4", accRow.get("COLUMN_CHAR4"));
                                user.set("COLUMN_CHAR5", accRow.get("COLUMN_CHAR5"));
                                user.set("COLUMN_CHAR6", accRow.get("COLUMN_CHAR6"));
                                user.set("COLUMN_CHAR7", accRow.get("COLUMN_CHAR7"));
                                user.set("COLUMN_CHAR8", accRow.get("COLUMN_CHAR8"));
                                user.set("COLUMN_CHAR9", accRow.get("COLUMN_CHAR9"));
                                user.set("COLUMN_LONG1", accRow.get("COLUMN_LONG1"));
                                user.set("COLUMN_LONG2", accRow.get("COLUMN_LONG2"));
                                user.set("COLUMN_LONG3", accRow.get("COLUMN_LONG3"));
                                user.set("COLUMN_LONG4", accRow.get("COLUMN_LONG4"));
                                user.set("COLUMN_SCHAR1", accRow.get("COLUMN_SCHAR1"));
                                user.set("COLUMN_SCHAR2", accRow.get("COLUMN_SCHAR2"));
                                user.set("COLUMN_SCHAR3", accRow.get("COLUMN_SCHAR3"));
                                user.set("COLUMN_DATE1", accRow.get("COLUMN_DATE1"));
                                user.set("COLUMN_DATE2", accRow.get("COLUMN_DATE2"));
                                user.set("COLUMN_DATE3", accRow.get("COLUMN_DATE3"));
                                user.set("COLUMN_DATE4", accRow.get("COLUMN_DATE4"));
                                user.set("COLUMN_FILE1", accRow.get("COLUMN_FILE1"));
                                user.set("COLUMN_FILE2", accRow.get("COLUMN_FILE2"));
                                user.set("COLUMN_FILE3", accRow.get("COLUMN_FILE3"));
                                user.set("COLUMN_FILE4", accRow.get("COLUMN_FILE4"));
                                user.set("SECRETID", accRow.get("SECRETID"));
                                dataObj.addRow(user);

                                // The sap user type row is added only when the stored type is
                                // valid and not SAPDBUtils.UNKNOWN.
                                if ("sap".equalsIgnoreCase(syncType)){
                                    String sapUserType = SAPDBUtils.getSapUserType(accountId,false);
                                    if(MSPUtil.isValid(sapUserType) && !SAPDBUtils.UNKNOWN.equals(sapUserType)){
                                        Row sapAccRow = new Row("Ptrx_SAPLogonAccountAttribute");
                                        sapAccRow.set("ACCOUNTID",user.get("ACCOUNTID"));
                                        sapAccRow.set("USER_TYPE",sapUserType);
                                        dataObj.addRow(sapAccRow);
                                    }
                                }
                                // newAccountId is the new account row's ACCOUNTID, read before
                                // persistence just like the resource ID. It links the properties
                                // row to the new account.
                                Object newAccountId = user.get("ACCOUNTID");
                                Row accPropRow = new Row("Ptrx_AccountProperties");
                                accPropRow.set("ACCOUNTID", newAccountId);
                                // ISRESETALLOWED is taken from the source account's stat, not
                                // copied from a properties row.
                                accPropRow.set("ISRESETALLOWED", Boolean.valueOf(PMPUtils.getAccountStat(String.valueOf(accountId))));
                                dataObj.addRow(accPropRow);

                                // For sync types that allow a default database, the copy always
                                // gets a default database row. It holds the source's value when
                                // one exists, otherwise an empty string.
                                if (SQLPasswordUtil.isdefDballowed(syncType)) {
                                    DataObject userDefaultDatabaseDO = PersistenceHandler.getObjects("Ptrx_AccDefaultDatabase", "ACCOUNTID", Long.valueOf(accountId));
                                    Row newDefaultDB = new Row("Ptrx_AccDefaultDatabase");
                                    if (userDefaultDatabaseDO != null && userDefaultDatabaseDO.containsTable("Ptrx_AccDefaultDatabase")) {
                                        Row userDefaultDBRow = userDefaultDatabaseDO.getRow("Ptrx_AccDefaultDatabase");
                                        newDefaultDB.set("ACCOUNTID", user.get("ACCOUNTID"));
                                        newDefaultDB.set("DEFAULTDATABASE", userDefaultDBRow.get("DEFAULTDATABASE"));
                                    } else {
                                        newDefaultDB.set("ACCOUNTID", user.get("ACCOUNTID"));
                                        newDefaultDB.set("DEFAULTDATABASE", "");
                                    }
                                    dataObj.addRow(newDefaultDB);
                                }

                                // The remote addition, home directory, shell, inactivity and
                                // expiry attributes are copied from the first matching source row,
                                // when there is one.
                                DataObject userAccountAttributeDO = PersistenceHandler.getObjects("Ptrx_UserAccountAttributes", "ACCOUNTID", Long.valueOf(accountId));
                                if (userAccountAttributeDO != null && userAccountAttributeDO.containsTable("Ptrx_UserAccountAttributes")) {
                                    Row userAccAttRow = userAccountAttributeDO.getRow("Ptrx_UserAccountAttributes");
                                    Row clAttributes = new Row("Ptrx_UserAccountAttributes");
                                    clAttributes.set("ACCOUNTID", user.get("ACCOUNTID"));
                                    clAttributes.set("REMOTEADDITIONENABLED", userAccAttRow.get("REMOTEADDITIONENABLED"));
                                    clAttributes.set("USERHOMEDIRECTORY", userAccAttRow.get("USERHOMEDIRECTORY"));
                                    clAttributes.set("SHELL", userAccAttRow.get("SHELL"));
                                    clAttributes.set("INACTIVEDAYS", userAccAttRow.get("INACTIVEDAYS"));
                                    clAttributes.set("EXPIRYTIME", userAccAttRow.get("EXPIRYTIME"));
                                    dataObj.addRow(clAttributes);
                                }

                                // Certificate resources copy the certificate file and content only
                                // for unmasked accounts, so a masked copy has no certificate.
                                // Other resources copy their per-account sync rows and resource
                                // group link instead.
                                if(isCertificate) {
                                    DataObject certDO = PersistenceHandler.getObjects("Ptrx_CertBasedAuthen", "PASSWDID", PersistenceHandler.getPasswordId(Long.valueOf(accountId)));
                                    if (!isUserNameAsPwd && certDO.containsTable("Ptrx_CertBasedAuthen")) {
                                        Row sourceCertRow = certDO.getRow("Ptrx_CertBasedAuthen");
                                        Row certRow = new Row("Ptrx_CertBasedAuthen");
                                        certRow.set("PASSWDID", pass.get("PASSWDID"));
                                        certRow.set("FILENAME", sourceCertRow.get("FILENAME"));
                                        certRow.set("CERTIFICATE", sourceCertRow.get("CERTIFICATE"));
                                        dataObj.addRow(certRow);
                                    }

                                } else {
                                    // The criteria match the sync rows for this resource and this
                                    // account. Each match is re-keyed to the new resource and the
                                    // new account, keeping its credentials and port as stored.
                                    Criteria resourceSyncCrit = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), Long.valueOf(resourceID), 0);
                                    resourceSyncCrit = resourceSyncCrit.and(new Column("Ptrx_ResourceSync", "ACCOUNTID"), Long.valueOf(accountId), 0);
                                    DataObject resourceSyncDO = PersistenceHandler.getObjects("Ptrx_ResourceSync", resourceSyncCrit);
                                    if (resourceSyncDO.containsTable("Ptrx_ResourceSync")) {
                                        Iterator resourceSyncIt = resourceSyncDO.getRows("Ptrx_ResourceSync", resourceSyncCrit);
                                        while (resourceSyncIt.hasNext()) {
                                            Row resourceSyncRow = (Row) resourceSyncIt.next();
                                            Row newResourceSyncRow = new Row("Ptrx_ResourceSync");
                                            newResourceSyncRow.set("RESOURCEID", resource.get("RESOURCEID"));
                                            newResourceSyncRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                            newResourceSyncRow.set("SYNCMODE", resourceSyncRow.get("SYNCMODE"));
                                            newResourceSyncRow.set("ACCOUNTTYPE", resourceSyncRow.get("ACCOUNTTYPE"));
                                            newResourceSyncRow.set("PROTOCOL", resourceSyncRow.get("PROTOCOL"));
                                            newResourceSyncRow.set("PROMPTS", resourceSyncRow.get("PROMPTS"));
                                            newResourceSyncRow.set("DOMAINNAME", resourceSyncRow.get("DOMAINNAME"));
                                            newResourceSyncRow.set("USERNAME", resourceSyncRow.get("USERNAME"));
                                            newResourceSyncRow.set("PASSWORD", resourceSyncRow.get("PASSWORD"));
                                            newResourceSyncRow.set("PORT", resourceSyncRow.get("PORT"));
                                            dataObj.addRow(newResourceSyncRow);
                                            // Overwritten on every match, so when several accounts
                                            // have sync rows, the port from the last one copied
                                            // wins.
                                            sshTelnetPort = (Long) resourceSyncRow.get("PORT");
                                        }
                                    }
                                    // Only the first Ptrx_AccountResGroup row of the source
                                    // account is carried over.
                                    DataObject accResGrpDO = PersistenceHandler.getObjects("Ptrx_AccountResGroup", "ACCOUNTID", Long.valueOf(accountId));
                                    if (accResGrpDO.containsTable("Ptrx_AccountResGroup")) {
                                        Row accResGrpRow = accResGrpDO.getRow("Ptrx_AccountResGroup");
                                        Row newAccResGrpRow = new Row("Ptrx_AccountResGroup");
                                        newAccResGrpRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                        newAccResGrpRow.set("GROUPID", accResGrpRow.get("GROUPID"));
                                        dataObj.addRow(newAccResGrpRow);
                                    }
                                }

                                // Account file attachments go through the same decrypt and encrypt
                                // pass as the resource's file columns.
                                DataObject accAddFileObj = PersistenceHandler.getObjects("Ptrx_AccAddFileColumn", "ACCOUNTID", Long.valueOf(accountId));
                                if (accAddFileObj.containsTable("Ptrx_AccAddFileColumn")) {
                                    Iterator accAddFileIt = accAddFileObj.getRows("Ptrx_AccAddFileColumn");
                                    while (accAddFileIt.hasNext()) {
                                        Row r2 = (Row) accAddFileIt.next();
                                        Row newRow = new Row("Ptrx_AccAddFileColumn");
                                        newRow.set("ACCCOLUMNNAME", r2.get("ACCCOLUMNNAME"));
                                        newRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                        InputStream certStream = PasstrixCryptoUtil.decrypt(((InputStream) r2.get("ACCFILEVALUE")));
                                        newRow.set("ACCFILEVALUE", PasstrixCryptoUtil.encrypt(certStream));
                                        dataObj.addRow(newRow);
                                    }
                                }

                                // Added only here, after all rows for the account are built, so
                                // the audit loop lists exactly the accounts that were copied.
                                accountNames.add(accountName);

                                // With the share flag, the source account's fetched user and
                                // user-group share rows are re-pointed to the new account ID and
                                // added. The copy is then shared with the same users and groups.
                                if (share != null) {
                                    DataObject accountUserShareDO = PersistenceHandler.getObjects("Ptrx_AccountUser", "ACCOUNTID", Long.valueOf(accountId));
                                    if(accountUserShareDO.containsTable("Ptrx_AccountUser"))
                                    {
                                        Iterator accountUserShareIt = accountUserShareDO.getRows("Ptrx_AccountUser");
                                        while(accountUserShareIt.hasNext())
                                        {
                                            Row accountUserRow = (Row) accountUserShareIt.next();
                                            accountUserRow.set("ACCOUNTID",user.get("ACCOUNTID"));
                                            dataObj.addRow(accountUserRow);
                                        }
                                    }
                                    DataObject accountUserGroupShareDO = PersistenceHandler.getObjects("Ptrx_AccountUserGroup", "ACCOUNTID", Long.valueOf(accountId));
                                    if(accountUserGroupShareDO.containsTable("Ptrx_AccountUserGroup"))
                                    {
                                        Iterator accountUserGroupShareIt = accountUserGroupShareDO.getRows("Ptrx_AccountUserGroup");
                                        while(accountUserGroupShareIt.hasNext())
                                        {
                                            Row accountUserGroupRow = (Row)accountUserGroupShareIt.next();
                                            accountUserGroupRow.set("ACCOUNTID",user.get("ACCOUNTID"));
                                            dataObj.addRow(accountUserGroupRow);
                                        }
                                    }
                                }
                                // History is copied only with the pwdHistory flag and only for
                                // unmasked accounts, so a masked copy has no earlier passwords.
                                // Each entry keeps its original timestamp, author, address, status
                                // and audit ID.
                                if (pwdHistory != null && !isUserNameAsPwd) {
                                    DataObject pwdHistoryDO = PersistenceHandler.getObjects("Ptrx_PasswordHistory", "ACCOUNTID",Long.valueOf(accountId));
                                    if(pwdHistoryDO.containsTable("Ptrx_PasswordHistory"))
                                    {
                                        Iterator pwdHistoryIt = pwdHistoryDO.getRows("Ptrx_PasswordHistory");
                                        while(pwdHistoryIt.hasNext())
                                        {
                                            Row oldPwdHistoryRow = (Row) pwdHistoryIt.next();
                                            Row pwdHistoryRow = new Row("Ptrx_PasswordHistory");

                                            pwdHistoryRow.set("PASSWORD",oldPwdHistoryRow.get("PASSWORD"));
                                            pwdHistoryRow.set("RESOURCEID",resource.get("RESOURCEID"));
                                            pwdHistoryRow.set("ACCOUNTID",user.get("ACCOUNTID"));
                                            pwdHistoryRow.set("MODIFIEDBY",oldPwdHistoryRow.get("MODIFIEDBY"));
                                            pwdHistoryRow.set("IPADDRESS",oldPwdHistoryRow.get("IPADDRESS"));
                                            pwdHistoryRow.set("NOTES", oldPwdHistoryRow.get("NOTES"));
                                            pwdHistoryRow.set("TIMESTAMP",oldPwdHistoryRow.get("TIMESTAMP"));
                                            pwdHistoryRow.set("FILENAME", oldPwdHistoryRow.get("FILENAME"));
                                            pwdHistoryRow.set("CERTIFICATE", oldPwdHistoryRow.get("CERTIFICATE"));
                                            pwdHistoryRow.set("STATUS", oldPwdHistoryRow.get("STATUS"));
                                            pwdHistoryRow.set("AUDITID", oldPwdHistoryRow.get("AUDITID"));

                                            dataObj.addRow(pwdHistoryRow);
                                        }
                                    }
                                }
                                // ORACLEID sync types also copy the account's LDAP distinguished
                                // name.
                                if (syncType.equalsIgnoreCase("ORACLEID")) {
                                    DataObject ldapDnDO = PersistenceHandler.getObjects("Ptrx_LDAPAccountDN", "ACCOUNTID", Long.valueOf(accountId));
                                    if (ldapDnDO.containsTable("Ptrx_LDAPAccountDN")) {
                                        Row ldapDnDORow = ldapDnDO.getRow("Ptrx_LDAPAccountDN");
                                        Row newldapDnDORow = new Row("Ptrx_LDAPAccountDN");
                                        newldapDnDORow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                        newldapDnDORow.set("DISTINGUISHEDNAME", ldapDnDORow.get("DISTINGUISHEDNAME"));
                                        dataObj.addRow(newldapDnDORow);
                                    }
                                }
                                // j advances before the remaining updates. The calls that follow
                                // receive the new account row and the DataObject, and add their
                                // rows to it.
                                j++;
                                if (accesscontrol != null) {
                                    // Account-level access control is copied only with the
                                    // accesscontrol flag. The returned DataObject replaces
                                    // dataObj, so every later row goes into the object that call
                                    // returns.
                                    dataObj = AccessControlUtils.updateAccessControlTables(accessControlId, accountId, user, "Ptrx_AccountAccessControl", dataObj);
                                }
                                if(commandControl != null){
                                    AMPConnector.ampAccess.updateCommandGroupIdsForAccountInDO(commandGroupIdsForAccount, user, dataObj);
                                }
                                // TOTP rows are updated for every copied account, whatever flags
                                // are set.
                                TOTPUtils.updateTotpTables(dataObj, accountId, user);
                            }
                        }
                    }
                    // For mssql, any resource-level sync row sets mssqlResourceSync, which later
                    // copies the named-instance setting. Only WIN_AUTH rows are duplicated, and
                    // they keep the source row's ACCOUNTID value.
                    if (syncType.equalsIgnoreCase("mssql")) {
                        Criteria resourceSyncCrit = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), Long.valueOf(resourceID), 0);
                        DataObject resourceSyncDO = PersistenceHandler.getObjects("Ptrx_ResourceSync", resourceSyncCrit);
                        if (resourceSyncDO.containsTable("Ptrx_ResourceSync")) {
                            mssqlResourceSync = true;
                            Iterator resourceSyncIt = resourceSyncDO.getRows("Ptrx_ResourceSync",resourceSyncCrit);
                            while (resourceSyncIt.hasNext()) {
                                Row resourceSyncRow = (Row) resourceSyncIt.next();
                                String protocol = (String)resourceSyncRow.get("PROTOCOL");
                                if(protocol!=null && protocol.equals("WIN_AUTH")){
                                    Row newResourceSyncRow = new Row("Ptrx_ResourceSync");
                                    newResourceSyncRow.set("RESOURCEID", resource.get("RESOURCEID"));
                                    newResourceSyncRow.set("ACCOUNTID", resourceSyncRow.get("ACCOUNTID"));
                                    newResourceSyncRow.set("SYNCMODE", resourceSyncRow.get("SYNCMODE"));
                                    newResourceSyncRow.set("ACCOUNTTYPE", resourceSyncRow.get("ACCOUNTTYPE"));
                                    newResourceSyncRow.set("PROTOCOL", resourceSyncRow.get("PROTOCOL"));
                                    newResourceSyncRow.set("PROMPTS", resourceSyncRow.get("PROMPTS"));
                                    newResourceSyncRow.set("DOMAINNAME", resourceSyncRow.get("DOMAINNAME"));
                                    newResourceSyncRow.set("USERNAME", resourceSyncRow.get("USERNAME"));
                                    newResourceSyncRow.set("PASSWORD", resourceSyncRow.get("PASSWORD"));
                                    newResourceSyncRow.set("PORT", resourceSyncRow.get("PORT"));
                                    dataObj.addRow(newResourceSyncRow);
                                }
                            }
                        }
                    }
                    // For awsiam, every resource-level sync row is duplicated onto the new
                    // resource, again keeping the source's ACCOUNTID value.
                    if (syncType.equalsIgnoreCase("awsiam")) {
                        Criteria resourceSyncCrit = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), Long.valueOf(resourceID), 0);
                        DataObject resourceSyncDO = PersistenceHandler.getObjects("Ptrx_ResourceSync", resourceSyncCrit);
                        if (resourceSyncDO.containsTable("Ptrx_ResourceSync")) {
                            Iterator resourceSyncIt = resourceSyncDO.getRows("Ptrx_ResourceSync",resourceSyncCrit);
                            while (resourceSyncIt.hasNext()) {
                                Row resourceSyncRow = (Row) resourceSyncIt.next();
                                Row newResourceSyncRow = new Row("Ptrx_ResourceSync");
                                newResourceSyncRow.set("RESOURCEID", resource.get("RESOURCEID"));
                                newResourceSyncRow.set("ACCOUNTID", resourceSyncRow.get("ACCOUNTID"));
                                newResourceSyncRow.set("SYNCMODE", resourceSyncRow.get("SYNCMODE"));
                                newResourceSyncRow.set("ACCOUNTTYPE", resourceSyncRow.get("ACCOUNTTYPE"));
                                newResourceSyncRow.set("PROTOCOL", resourceSyncRow.get("PROTOCOL"));
                                newResourceSyncRow.set("PROMPTS", resourceSyncRow.get("PROMPTS"));
                                newResourceSyncRow.set("DOMAINNAME", resourceSyncRow.get("DOMAINNAME"));
                                newResourceSyncRow.set("USERNAME", resourceSyncRow.get("USERNAME"));
                                newResourceSyncRow.set("PASSWORD", resourceSyncRow.get("PASSWORD"));
                                newResourceSyncRow.set("PORT", resourceSyncRow.get("PORT"));
                                dataObj.addRow(newResourceSyncRow);
                            }
                        }
                    }
                    // Router login, enable and config prompts and the startup configuration are
                    // copied onto the new resource.
                    DataObject routerConfigDO = PersistenceHandler.getObjects("Ptrx_RouterConfiguration", "RESOURCEID", Long.valueOf(resourceID));
                    if(routerConfigDO.containsTable("Ptrx_RouterConfiguration"))
                    {
                        Iterator routerConfigIt = routerConfigDO.getRows("Ptrx_RouterConfiguration");
                        while(routerConfigIt.hasNext())
                        {
                            Row routerConfigRow = (Row) routerConfigIt.next();
                            Row newRouterConfigRow = new Row("Ptrx_RouterConfiguration");
                            newRouterConfigRow.set("RESOURCEID", resource.get("RESOURCEID"));
                            newRouterConfigRow.set("LOGINPROMPT",routerConfigRow.get("LOGINPROMPT"));
                            newRouterConfigRow.set("ENABLEPROMPT",routerConfigRow.get("ENABLEPROMPT"));
                            newRouterConfigRow.set("CONFIGPROMPT",routerConfigRow.get("CONFIGPROMPT"));
                            newRouterConfigRow.set("STARTUPCONFIG",routerConfigRow.get("STARTUPCONFIG"));
                            dataObj.addRow(newRouterConfigRow);
                        }
                    }
                    // Resource-level user and group shares are re-pointed to the new resource the
                    // same way as account shares.
                    if(share != null) {
                        DataObject resourceUserShareDO = PersistenceHandler.getObjects("Ptrx_ResourceUser", "RESOURCEID", Long.valueOf(resourceID));
                        if(resourceUserShareDO.containsTable("Ptrx_ResourceUser")) {
                            Iterator resourceUserShareIt = resourceUserShareDO.getRows("Ptrx_ResourceUser");
                            while(resourceUserShareIt.hasNext()) {
                                Row resourceUserRow = (Row) resourceUserShareIt.next();
                                resourceUserRow.set("RESOURCEID", resource.get("RESOURCEID"));
                                dataObj.addRow(resourceUserRow);
                            }
                        }
                        DataObject resourceUserGroupShareDO = PersistenceHandler.getObjects("Ptrx_ResUserGroup", "RESOURCEID", Long.valueOf(resourceID));
                        if(resourceUserGroupShareDO.containsTable("Ptrx_ResUserGroup")) {
                            Iterator resourceUserGroupShareIt = resourceUserGroupShareDO.getRows("Ptrx_ResUserGroup");
                            while(resourceUserGroupShareIt.hasNext()) {
                                Row resourceUserGroupRow = (Row) resourceUserGroupShareIt.next();
                                resourceUserGroupRow.set("RESOURCEID", resource.get("RESOURCEID"));
                                dataObj.addRow(resourceUserGroupRow);
                            }
                        }
                    }
                    // Resource access control is cloned only with the accesscontrol flag. The
                    // resource link, auto-approval, admin, admin group, user and group rows below
                    // all take their ID from accessControlRow, the last access-control row
                    // processed in the first loop.
                    if (accesscontrol != null) {
                        Long accessControlId = AccessControlUtils.getResourceAccessControlId(resourceID);
                        DataObject accessControlDO = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID",accessControlId);
                        Row accessControlRow = null;
                        if(accessControlDO.containsTable("Ptrx_AccessControl")) {
                            Iterator accessControlIt = accessControlDO.getRows("Ptrx_AccessControl");
                            while(accessControlIt.hasNext()) {
                                accessControlRow = (Row) accessControlIt.next();
                                // A UniqueValueHolder from PersistenceUtil replaces the source
                                // ACCESSCONTROL_ID, so the cloned row is not written under the
                                // source's ID.
                                UniqueValueHolder  uvh= PersistenceUtil.getUVHValueForColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID");
                                accessControlRow.set("ACCESSCONTROL_ID", uvh);
                                dataObj.addRow(accessControlRow);
                            }
                        }
                        DataObject accountAccessControlDO = PersistenceHandler.getObjects("Ptrx_ResourceAccessControl","RESOURCEID",Long.valueOf(resourceID));
                        if(accountAccessControlDO.containsTable("Ptrx_ResourceAccessControl")) {
                            Iterator accessControlIt = accountAccessControlDO.getRows("Ptrx_ResourceAccessControl");
                            while(accessControlIt.hasNext()) {
                                Row acccountAccessControlRow = (Row) accessControlIt.next();
                                acccountAccessControlRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
                                acccountAccessControlRow.set("RESOURCEID", resource.get("RESOURCEID"));
                                dataObj.addRow(acccountAccessControlRow);
                            }
                        }
                        DataObject accessControlAutoApprovalDO = PersistenceHandler.getObjects("Ptrx_AccessControlAutoApproval", "ACCESSCONTROL_ID",accessControlId);
                        if(accessControlAutoApprovalDO.containsTable("Ptrx_AccessControlAutoApproval")) {
                            Iterator accessControlAutoApproval = accessControlAutoApprovalDO.getRows("Ptrx_AccessControlAutoApproval");
                            while(accessControlAutoApproval.hasNext()) {
                                // Each auto-approval row also gets its own UniqueValueHolder for
                                // AUTOAPPROVAL_ID, then is linked to the cloned access control.
                                UniqueValueHolder  uvh= PersistenceUtil.getUVHValueForColumn("Ptrx_AccessControlAutoApproval", "AUTOAPPROVAL_ID");
                                Row accessControlAutoApprovalRow = (Row) accessControlAutoApproval.next();
                                accessControlAutoApprovalRow.set("AUTOAPPROVAL_ID", uvh);
                                accessControlAutoApprovalRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
                                dataObj.addRow(accessControlAutoApprovalRow);
                            }
                        }

                        DataObject accessControlAdminDO = PersistenceHandler.getObjects("Ptrx_AccessControlAdmin","ACCESSCONTROL_ID",accessControlId);
                        if(accessControlAdminDO.containsTable("Ptrx_AccessControlAdmin")) {
                            Iterator accessControlAdminIt = accessControlAdminDO.getRows("Ptrx_AccessControlAdmin");
                            while(accessControlAdminIt.hasNext()) {
                                Row accessControlAdminRow = (Row) accessControlAdminIt.next();
                                accessControlAdminRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
                                dataObj.addRow(accessControlAdminRow);
                            }
                        }
                        DataObject accessControlAdminGroupDO = PersistenceHandler.getObjects("Ptrx_AccessControlAdminGroup","ACCESSCONTROL_ID",accessControlId);
                        if(accessControlAdminGroupDO.containsTable("Ptrx_AccessControlAdminGroup")) {
                            Iterator accessControlAdminGroupIt = accessControlAdminGroupDO.getRows("Ptrx_AccessControlAdminGroup");
                            while(accessControlAdminGroupIt.hasNext()){
                                Row accessControlAdminGroupRow = (Row)accessControlAdminGroupIt.next();
                                accessControlAdminGroupRow.set("ACCESSCONTROL_ID",accessControlRow.get("ACCESSCONTROL_ID"));
                                dataObj.addRow(accessControlAdminGroupRow);
                            }
                        }
                        DataObject accessControlUsersDO = PersistenceHandler.getObjects("Ptrx_AccessControlUsers","ACCESSCONTROL_ID",accessControlId);
                        if(accessControlUsersDO.containsTable("Ptrx_AccessControlUsers")) {
                            Iterator accessControlUsersIt = accessControlUsersDO.getRows("Ptrx_AccessControlUsers");
                            while(accessControlUsersIt.hasNext()) {
                                Row accessControlUsersRow = (Row)accessControlUsersIt.next();
                                accessControlUsersRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
                                dataObj.addRow(accessControlUsersRow);
                            }
                        }
                        DataObject accessControlGroupsDO = PersistenceHandler.getObjects("Ptrx_AccessControlGroups","ACCESSCONTROL_ID",accessControlId);
                        if(accessControlGroupsDO.containsTable("Ptrx_AccessControlGroups")) {
                            Iterator accessControlGroupsIt = accessControlGroupsDO.getRows("Ptrx_AccessControlGroups");
                            while(accessControlGroupsIt.hasNext()) {
                                Row accessControlGroupsRow = (Row)accessControlGroupsIt.next();
                                accessControlGroupsRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
                                dataObj.addRow(accessControlGroupsRow);
                            }
                        }
                    }

                    // With the resourceGroup flag, the copy joins every group the source belongs
                    // to. Without it, the copy goes into the caller's default group when one
                    // exists, with the caller as USERID.
                    if(resourceGroup != null){
                        DataObject resourceGroupMembersDO = PersistenceHandler.getObjects("Ptrx_ResourceGroupMembers","RESOURCEID",Long.valueOf(resourceID));
                        if(resourceGroupMembersDO.containsTable("Ptrx_ResourceGroupMembers")) {
                            Iterator resourceGroupMembersIt = resourceGroupMembersDO.getRows("Ptrx_ResourceGroupMembers");
                            while(resourceGroupMembersIt.hasNext()) {
                                Row resourceGroupMembersRow = (Row)resourceGroupMembersIt.next();
                                resourceGroupMembersRow.set("RESOURCEID", resource.get("RESOURCEID"));
                                dataObj.addRow(resourceGroupMembersRow);
                            }
                        }
                    }
                    else{
                        Long groupId = PersistenceHandler.getDefaultGroupId(loginUser);
                        if(groupId != null){
                            Row defaultResGrpRow = new Row("Ptrx_ResourceGroupMembers");
                            defaultResGrpRow.set("GROUPID",groupId);
                            defaultResGrpRow.set("RESOURCEID",resource.get("RESOURCEID"));
                            defaultResGrpRow.set("USERID",Long.valueOf(userId));
                            dataObj.addRow(defaultResGrpRow);
                        }
                    }

                    // The command groups fetched for the source before the copies loop are
                    // attached to the new resource row.
                    if(commandControl != null) {
                        AMPConnector.ampAccess.updateCommandGroupIdsForResourceInDO(commandGroupIdsForResource, resource, dataObj);
                    }


                    // Writes all rows gathered for this copy in one update. The returned
                    // DataObject carries the stored IDs that the PKI step and newResourceId read
                    // below.
                    dataObj = PersistenceHandler.persistence.update(dataObj);
                    // For PKI-supported OS types, the new resource is registered with the source's
                    // IPADDRESS as its DNS name and the last copied sync port, falling back to 22.
                    // Then every account row of the persisted copy is registered.
                    if (PKIDataIntegrationUtil.isPkiSupportedOs(osType)) {
                        PKILinuxResourceDetails linux = new PKILinuxResourceDetails();
                        linux.setResourceName(newResourceName);
                        linux.setDnsName((String)r.get("IPADDRESS"));
                        linux.setSshPort(sshTelnetPort != null ? sshTelnetPort.intValue() : 22);
                        linux.setSyncType(syncType);
                        linux.setResourceId((Long)resource.get("RESOURCEID"));
                        PKIDataProcessor.addResource(linux);
                        Iterator<Row> itr = dataObj.getRows("Ptrx_Account");
                        while (itr.hasNext()) {
                            Row rw = itr.next();
                            PKIDataProcessor.addAccount((Long) rw.get("RESOURCEID"), (Long) rw.get("ACCOUNTID"), (String) rw.get("LOGINNAME"));
                        }
                    }

                    // The ID assigned on update is needed here because the instance name is stored
                    // through ResourceUtils, outside the DataObject.
                    Long newResourceId = (Long)dataObj.getFirstRow("Ptrx_Resource").get("RESOURCEID");
                    // The MSSQL_INSTANCE_NAME setting is copied only when the source had resource
                    // sync rows and a stored instance name.
                    if(mssqlResourceSync) {
                        String mssql_instanceName = ResourceUtils.getResourceConfigurationValue(resourceID, "MSSQL_INSTANCE_NAME");
                        if(mssql_instanceName != null) {
                            ResourceUtils.updateResourceConfiguration(newResourceId, "MSSQL_INSTANCE_NAME", mssql_instanceName, "PASSWORD RESET - MSSQL named instance name");
                        }
                    }
                    // Audit entries for the copy and each of its accounts are written only after
                    // the update succeeds.
                    event = AuditConstants.resourceAdded;
                    PersistenceHandler.resourceAudit(newResourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, event, I18NUtil.getMsg("java.CopyResources.Resource_copied") + " - "+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.CopyResources.Copy_of__resource_created", new String[]{resourceName}));
                    for (int auditNo = 0; auditNo < accountNames.size(); auditNo++) {
                        PersistenceHandler.resourceAudit(newResourceName, accountNames.get(auditNo), loginUser, ipAddress, AuditConstants.accountAdded, I18NUtil.getMsg("java.CopyAccounts.Account_copied") + " - "+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.CopyAccounts.Account__copied_from__resource", new String[]{accountNames.get(auditNo), resourceName}));
                    }
                }//end of for(k)
            } //end of for(i)
            // Reached only when every copy of every selected resource has been persisted.
            copyStarted = false;
            return WebViewAPI.sendResponse(request, response, true , I18NUserUtil.getMsg("java.CopyResources.Copy_created_successfully"), null);
    	}
        catch (Exception e) {
            // Any exception from any step ends the whole request: the flag is cleared and a
            // failure response is sent. Copies already persisted remain.
            e.printStackTrace();
            copyStarted = false;
            return WebViewAPI.sendResponse(request, response, false , I18NUserUtil.getMsg("java.CopyResources.Copying_Resources_failed"), null);
        }
    } 

    /**
     * Returns the Ptrx_Account rows for one account ID. processViewEvent does not call it.
     */
    public static DataObject getAccountDO(long accountId) throws Exception
    {
        DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", Long.valueOf(accountId));
        return accountDO;
    }
}
