/*
 * Finds the service accounts of a Windows resource through the native listServiceAccount bridge
 * and imports the result. Domain, resource, login name and password must all be present. The login
 * is qualified with the lower-cased domain if it has no backslash, and only the user part after
 * the backslash goes to the native call, together with the raw password and DNS_NAME. In RAM-only
 * editions the returned text is stored through AMPDiscoveryUtils. Otherwise it is added as
 * accounts on the domain controller and mapped as service accounts. The outcome is then audited
 * against the resource.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CppCsharpConnect;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.discovery.AMPDiscoveryUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.ADUserGroupsSync;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AddServiceAccountJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(AddServiceAccountJob.class.getName());

	public AddServiceAccountJob(PMPJSON properties) {
		super(properties);
	}

	public void run() {
		LOGGER.log(Level.FINEST, "Entering into account addition thread");
		String fDomainName = getProperties().optString("DOMAIN_NAME", null);
		String fResourceName = getProperties().optString("RESOURCE_NAME", null);
		String fLoginName = getProperties().optString("loginName", null);
		String fPassword = getProperties().optString("PASSWORD", null);
		Long cmdId = 0L;
		if ((fDomainName != null) && (fResourceName != null) && (fLoginName != null) && (fPassword != null)) {
			String resultStr = "";
			String fileName = "listserviceaccounts.vbs"; // NO I18N
			String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts"
					+ File.separator + fileName; // NO I18N
			String logName = fLoginName;
			LOGGER.log(Level.FINEST, "loginName received : {0}", logName);
			// Example: domain CORP and login svc become corp\svc. A login that already holds a
			// backslash is kept as given.
			if (fLoginName.contains("\\") == false) {
				logName = fDomainName.toLowerCase() + "\\" + fLoginName; // NO I18N
			}
			LOGGER.log(Level.FINEST, "loginName for command : {0}", logName);
			try {
				// This splits on a single backslash, so corp\svc gives svc as the user. A login
				// with nothing after its backslash throws at index 1; the catch below handles it
				// and resultStr stays empty.
				String[] priviAcc = logName.split("\\\\");
				String argLog = fResourceName + " , " + priviAcc[1].toString() + " , **** , "
						+ fDomainName.toLowerCase();
				LOGGER.log(Level.FINEST, "Arguments for the listServiceAccount {0}", argLog);
				if (PMPConstants.dotNetVersion != "") {
					String iDnsName = getProperties().optString("DNS_NAME", null);
					// Unlike AccountResetJob, the password is passed raw, with no quote
					// replacement.
					resultStr = CppCsharpConnect.listServiceAccount(fResourceName, priviAcc[1].toString(), fPassword,
							fDomainName.toLowerCase(), iDnsName);
				}
				LOGGER.log(Level.INFO, "Calling listServiceAccount function in CppCsharpConnect.dll ");
			} catch (Exception ex) {
				LOGGER.log(Level.INFO, "Exception occured in listServiceAccount dll {0}", ex.getMessage());
			} catch (Error er) {
				// Catching Error keeps a native library failure from ending the job. The audit
				// below then records the attempt as failed.
				LOGGER.log(Level.INFO, "Error occured in listServiceAccount dll {0}", er.getMessage());
			}

			LOGGER.log(Level.FINEST, "Result of the command : {0}", resultStr);
			// The domain controller, not the scanned resource, is the target of the account
			// addition and the mapping below.
			String fDomainController = getProperties().optString("domainController", null);
			try {
				String fUserName = getProperties().optString("USER_NAME", null);
				String fIpaddress = getProperties().optString("IPADDRESS", null);
				if (FeatureEditionMapper.isRAMOnly()) {
					AMPDiscoveryUtils.addWindowsConnections(fUserName, fResourceName, resultStr, fIpaddress, fLoginName,
							fDomainName);
				} else {
					// Accounts are added under the domain controller name, and the scanned
					// resource name and domain are passed separately.
					ADUserGroupsSync.addAccount(fUserName, fDomainController, fIpaddress, resultStr, fResourceName,
							fDomainName, true, null, null);
					ServiceAccountUtils.addServiceAccountMapping(fUserName, fIpaddress, fResourceName, resultStr,
							fDomainController, fDomainName);
				}

				String reason = "";
				String opType = AuditConstants.accountAdded;
				// Success is judged only by the SERVICE_ACCOUNT_NAME marker in the native output.
				// An empty result is audited as failed, with the empty text as the reason.
				if ((resultStr != null) && (resultStr.indexOf("SERVICE_ACCOUNT_NAME") != -1)) {
					reason = I18NUserUtil.getMsg("java.ProcessUtil.Account__added_successfully");
				} else {
					// On failure, the operation type itself becomes the localized failure message.
					opType = I18NUserUtil.getMsg("java.ProcessUtil.Account_Addition_Failed");
					reason = I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", new Object[] { resultStr });
				}
				PersistenceHandler.resourceAudit(fResourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), fUserName,
						fIpaddress, opType, reason);
			} catch (Exception e) {
				// Exceptions from adding or auditing are logged at INFO and not rethrown, so the
				// job ends normally.
				LOGGER.log(Level.INFO, "Error occurred while adding service account to the resource  : ",
						fDomainController);
				LOGGER.log(Level.INFO, "Exception Trace : ", e.getStackTrace());
			}
			Long l = cmdId;
			cmdId = cmdId + 1L;
		}
	}
}
