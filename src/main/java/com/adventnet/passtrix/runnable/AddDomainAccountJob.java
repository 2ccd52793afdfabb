/*
 * Imports domain accounts for a resource into the password store as one batch. Each name in
 * ACCOUNT_ID_LIST with no account on the resource gets a password row, an encrypted credential
 * row, an account row and an audit entry. All rows are built in a single DataObject and persisted
 * with one update. A second pass adds a domain-account mapping for each newly stored account not
 * yet mapped, and the result is saved with another update. After that, the resource's access
 * control mapping and PKI account data are refreshed. If no account was new, an audit entry
 * records that the users were already imported.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.domainaccounts.DiscoverDomainAccounts;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddDomainAccountJob extends DefaultPMPRunnable {
    private static final Logger LOGGER = Logger.getLogger(AddDomainAccountJob.class.getName());

    public AddDomainAccountJob(PMPJSON properties) {
        super(properties);
    }

    @Override
    public void run() {
        String ipAddress = getProperties().optString("IPADDRESS", null);
        // Each entry in this list is cast to String and used as an account login name below.
        ArrayList accountsList = getProperties().getArrayList("ACCOUNT_ID_LIST", String.class);
        String resName = getProperties().optString("RESOURCE_NAME", null);
        try {
            Long currentTime = System.currentTimeMillis();
            DataObject dataObj = PersistenceHandler.getNewDO();
            int len = accountsList.size();
            // The resource is found by name. Its policy id serves both the compliance check and
            // the PASSWDRULEID of every new account.
            Long resourceId = PersistenceHandler.getResourceId(resName, null);
            Long resPolicyId = PersistenceHandler.getResourcePolicyId(resourceId);
            StringBuffer msg = new StringBuffer();
            int count = 0;
            String uName = getProperties().optString("USER_NAME", null);
            for (int userCount = 0; userCount < len; userCount++) {
                String accountName = (String) accountsList.get(userCount);
                Long accountId = PersistenceHandler.getAccountId(resourceId, accountName);
                // Names that already have an account are skipped. Rerunning the same list
                // therefore adds nothing and ends in the already-imported audit.
                if (accountId == null) {
                    Row pass = new Row("Ptrx_Password");
                    String reason = "";
                    String compliantIcon = "";
                    String compliant = "";

                    // The login name doubles as the initial password. It is checked here against
                    // the resource policy and encrypted into PASSWORD below.
                    String isCompliant = ClientUtil.validatePassword(accountName, resPolicyId, accountName);
                    // Any result other than SUCCESS, including null, marks the account
                    // non-compliant and stores that result as the reason.
                    if ((isCompliant != null) && ("SUCCESS".equals(isCompliant))) {
                        compliant = I18NUserUtil.getMsg("java.PersistenceHandler.Compliant");
                        compliantIcon = "/themes/passtrix/images/applicable.png";
                        reason = "-";
                    } else {
                        compliant = I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant");
                        compliantIcon = "/themes/passtrix/images/not_applicable.gif";
                        reason = isCompliant;
                    }
                    pass.set("TIMESTAMP", new Timestamp(currentTime.longValue()));

                    boolean isAlphaNumberic = ClientUtil.isAlphaNumericPassword(accountName);
                    // These fields describe the login name used as the password. For example,
                    // svc_sql gives a PASSWDLENGTH of 7.
                    pass.set("PASSWDLENGTH", Integer.valueOf(accountName.length()));
                    pass.set("ISALPHANUMERIC", Boolean.valueOf(isAlphaNumberic));
                    dataObj.addRow(pass);
                    Row passwd = new Row("Ptrx_PassBasedAuthen");
                    // PASSWDID is taken from the unsaved password row. This ties the credential
                    // and account rows to it within the same DataObject.
                    passwd.set("PASSWDID", pass.get("PASSWDID"));
                    passwd.set("PASSWORD", PasstrixCryptoUtil.encrypt(accountName));

                    dataObj.addRow(passwd);

                    Row user = new Row("Ptrx_Account");
                    user.set("LOGINNAME", accountName);
                    user.set("RESOURCEID", resourceId);
                    user.set("PASSWDID", pass.get("PASSWDID"));
                    user.set("PASSWDRULEID", resPolicyId);
                    user.set("TIMESTAMP", new Timestamp(currentTime.longValue()));
                    user.set("COMPLIANTSTATUS", compliant);
                    user.set("COMPLIANTICON", compliantIcon);
                    user.set("COMPLIANTREASON", reason);
                    user.set("RESTARTSERVICE", Boolean.FALSE);
                    user.set("EXPIRYSTATUS", "Valid");
                    user.set("PASSWRDSYNCSTATUS", "NotChecked");
                    user.set("RESTARTAPPPOOL", Boolean.FALSE);
                    // DOMAIN_NAME is read again for each new account. Every account in the batch
                    // gets the same domain.
                    String domainname = getProperties().optString("DOMAIN_NAME", null);
                    user.set("DOMAINNAME", domainname);
                    dataObj.addRow(user);

                    // Audit entries are written while the rows are built, before the batch update
                    // below.
                    PersistenceHandler.resourceAudit(resName, accountName, uName, ipAddress,
                            AuditConstants.accountAdded,
                            I18NUtil.getMsg("java.ADUserGroupSync.Account_added_during_AD_Import"));
                    if (count == 0) {
                        msg.append(accountName);
                    } else {
                        msg.append(", ");
                        msg.append(accountName);
                    }
                    // count holds the number of new accounts. At the end, it decides whether the
                    // already-imported audit is written.
                    count++;
                }
            }
            // The returned DataObject is used from here on, and the mapping pass reads ACCOUNTID
            // from its account rows.
            dataObj = PersistenceHandler.update(dataObj);
            // Only the account rows added in this run are in the DataObject, so accounts that
            // already existed are not mapped here.
            Iterator<Row> iterator = dataObj.getRows("Ptrx_Account");
            while (iterator.hasNext()) {
                Row accountRow = iterator.next();
                Long accountId = accountRow.getLong("ACCOUNTID");
                // Mapping rows go into the same DataObject and are saved by the second update.
                if (!DiscoverDomainAccounts.isDomainAccountMapped(accountId)) {
                    Row domainAccMapRow = new Row("PTRX_DOMAINACCOUNT_MAPPING");
                    domainAccMapRow.set("ACCOUNTID", accountId);
                    domainAccMapRow.set("RESOURCEID", resourceId);
                    dataObj.addRow(domainAccMapRow);
                }
            }
            dataObj = PersistenceHandler.update(dataObj);
            String osType = PersistenceHandler.getOSType(resourceId);
            Long accessControlId = AccessControlUtils.getResourceAccessControlId(resourceId);
            // A zero id skips the access control mapping update.
            if (accessControlId != 0L) {
                AccessControlUtils.updateAccessControlResourceMappingTable(accessControlId, resourceId);
            }

            // PKI data is added only for OS types that isPkiSupportedOs accepts, with one call per
            // new account row.
            if (PKIDataIntegrationUtil.isPkiSupportedOs(osType)) {
                Iterator<Row> accountItr = dataObj.getRows("Ptrx_Account");
                Row row;
                while (accountItr.hasNext()) {
                    row = accountItr.next();
                    PKIDataProcessor.addAccount((Long) row.get("RESOURCEID"), (Long) row.get("ACCOUNTID"),
                            (String) row.get("LOGINNAME"));
                }
            }

            // count is zero when every listed name already existed or the list was empty. The
            // audit then names RESOURCE_GROUP_NAME in quotes.
            if (count == 0) {
                String groupname = getProperties().optString("RESOURCE_GROUP_NAME", null);
                PersistenceHandler.resourceAudit(resName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), uName,
                        ipAddress, AuditConstants.usersAlreadyImported,
                        I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Users_Already_Imported_From",
                                new Object[] { "'" + groupname + "'" }));
            }
        } catch (Exception exception) {
            // A missing ACCOUNT_ID_LIST fails at size() and also lands here, along with any
            // persistence error.
            LOGGER.log(Level.SEVERE, "Exception occurred while adding the domain account", exception);
        }
    }
}
