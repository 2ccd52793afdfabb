package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKILinuxResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server-side helpers for the Password Management API that add resources, accounts and CLI users.
 */
public class PMPAPIUtils {

	private static String pmpreportkey =null;
	
	private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());
	
	private static ThreadLocal username = new ThreadLocal();
	private static ThreadLocal ipAddress = new ThreadLocal();
	private static ThreadLocal errorMessage = new ThreadLocal();

	private static ArrayList<String> supportedAutoLogonHelperInResourceLevel = new ArrayList<>();

	static {
		supportedAutoLogonHelperInResourceLevel.add("HTTPS Gateway");

	}

	/**
	 * Shorthand with no additional details, client type 0 and no uploaded file.
	 */
	public static String addResource(String resourceName, String accountName, String password, String osName,
			String notes, String ipAddress, String loginUser) {
		return addResource(resourceName, accountName, password, osName, notes, ipAddress, loginUser, null);
	}

	public static String addResource(String resourceName, String accountName, String password, String osName,
			String notes, String ipAddress, String loginUser, HashMap additionalResDetails) {
		return addResource(resourceName, accountName, password, osName, notes, ipAddress, loginUser,
				additionalResDetails, 0);
	}

	public static String addResource(String resourceName, String accountName, String password, String osName,
			String notes, String ipAddress, String loginUser, HashMap additionalResDetails, int clientType) {
		return addResource(resourceName, accountName, password, osName, notes, ipAddress, loginUser,
				additionalResDetails, null, null, clientType);
	}

	/**
	 * Adds the account, and the resource when no resource of that name exists, returning SUCCESS
	 * or a localized message.
	 */
	public static String addResource(String resourceName, String accountName, String password, String osName,
			String notes, String ipAddress, String loginUser, HashMap additionalResDetails,
			InputStream uploadedFileStream, String fileName, int clientType) {
		// Every failure becomes a localized error string instead of an exception; callers must
		// treat any return other than SUCCESS as an error message.
		try {
			boolean isOwnerTransfer = false;
			String apiuserName = "";
			long resourceID = 0;
			Long ruleID = PersistenceHandler.getDefaultPasswordRuleId();

			String location = null;
			String department = null;
			String dnsname = null;
			String domainName = null;
			String resourceurl = null;
			String resDescription = null;
			HashMap resCustomField = null;
			HashMap accCustomField = null;
			String resPasswordPolicy = null;
			String accPasswordPolicy = null;
			String sapSystemId = null;
			String sapClient = null;
			String sap_user_type = null;
			// The presence of APIUSERNAME, even with a null value, marks an owner transfer: audits
			// then name the API user as the actor and the login user as the one it was added to.
			if (additionalResDetails != null && additionalResDetails.size() != 0) {
				location = (String) additionalResDetails.get("LOCATION");
				department = (String) additionalResDetails.get("DEPARTMENT");
				dnsname = (String) additionalResDetails.get("DNSNAME");
				domainName = (String) additionalResDetails.get("DOMAINNAME");
				resDescription = (String) additionalResDetails.get("RESOURCEDESCRIPTION");
				resourceurl = (String) additionalResDetails.get("RESOURCEURL");
				resCustomField = (HashMap) additionalResDetails.get("RESOURCECUSTOMFIELD");
				accCustomField = (HashMap) additionalResDetails.get("ACCOUNTCUSTOMFIELD");
				resPasswordPolicy = (String) additionalResDetails.get("RESOURCEPASSWORDPOLICY");
				accPasswordPolicy = (String) additionalResDetails.get("ACCOUNTPASSWORDPOLICY");
				sapSystemId = (String) additionalResDetails.get("SAPSYSTEMID");
				sapClient = (String) additionalResDetails.get("SAPCLIENT");
				sap_user_type = (String) additionalResDetails.get("SAP_USER_TYPE");
				if (additionalResDetails.containsKey("APIUSERNAME")) {
					isOwnerTransfer = true;
					apiuserName = (String) additionalResDetails.get("APIUSERNAME");
				}
			}

			// The user ID is resolved before the name check, so a lookup failure ends in the
			// generic error rather than the empty-name message.
			long userId = PersistenceHandler.getUserId(loginUser);

			// Null or blank resource and account names are rejected before any lookup or write.
			if (resourceName == null || accountName == null || resourceName.trim().isEmpty() || accountName.trim().isEmpty()) {
				log.log(Level.INFO, "Password Management API - Resource name and account name should not be empty");
				return I18NUserUtil.getMsg("java.PMPAPIUtils.Resource_name_and_account_name");
			}

			// An existing resource is reused with its own policy, and the location, department,
			// URL, custom fields and OS in the additional details are then ignored.
			DataObject resourceDO = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCENAME", resourceName, false);
			if (!resourceDO.isEmpty()) {
				Row resRow = resourceDO.getRow("Ptrx_Resource");
				resourceID = (Long) resRow.get("RESOURCEID");
				ruleID = PersistenceHandler.getResourcePolicyId(resourceID);
			} else {
				DataObject d = PersistenceHandler.getNewDO();
				Row r = new Row("Ptrx_Resource");
				r.set("RESOURCENAME", resourceName);
				r.set("RESOURCEDESC", resDescription);
				r.set("IPADDRESS", dnsname);
				if (resPasswordPolicy != null && !"".equals(resPasswordPolicy.trim())) {
					ruleID = ResourceUtils.getRuleId(resPasswordPolicy);
				}
				r.set("PASSWDRULEID", ruleID);
				if (location != null) {
					r.set("LOCATION", location);
				}
				if (department != null) {
					r.set("DEPARTMENT", department);
				}
				if (domainName != null) {
					r.set("DOMAINNAME", domainName);
				}

				// Recording flags are set only when a URL is given; missing keys default to
				// recording off and tab duplication disabled.
				if (resourceurl != null) {
					r.set("RESOURCEURL", resourceurl);
					r.set("WEB_SESSION_RECORDING", additionalResDetails.getOrDefault("WEBSITE_SESSION_RECORDING",false));
					r.set("WEB_SESSION_RECORDING_DISBALE_DUPLICATE", additionalResDetails.getOrDefault("DISABLE_TAB_DUPLICATION",true));
					r.set("WEB_SESSION_RECORDING_URL_LAUNCH", additionalResDetails.getOrDefault("RECORD_CONFIGURED_RESOURCE_URL",false));
					r.set("GATEWAY_SESSION_RECORDING", additionalResDetails.getOrDefault("GATEWAY_SESSION_RECORDING",false));
					r.set("GATEWAY_SESSION_RECORDING", additionalResDetails.getOrDefault("GATEWAY_SESSION_RECORDING",false));
				}


				if (resCustomField != null) {
					// A success message swaps in the returned row; any other non-null message
					// aborts before anything is written.
					HashMap resultMap = addAdditionalFields(r, resCustomField, false, false);
					if (resultMap != null) {
						if ("success".equals(resultMap.get("message"))) {
							r = (Row) resultMap.get("row");
						} else if (resultMap.get("message") != null) {
							return (String) resultMap.get("message");
						}
					}
				}
				d.addRow(r);
				Row owner = new Row("Ptrx_Owner");
				owner.set("USERID", userId);
				owner.set("RESOURCEID", r.get("RESOURCEID"));
				d.addRow(owner);

				// Always add new resource to general resource group
				Long groupId = PersistenceHandler.getDefaultGroupId(loginUser);
				Row group = new Row("Ptrx_ResourceGroupMembers");
				group.set("GROUPID", new Long(groupId.longValue()));
				group.set("RESOURCEID", r.get("RESOURCEID"));
				group.set("USERID", userId);
				d.addRow(group);

				// The SAP resource row is always added, even when SID and client are null.
				Row sapRow = new Row("Ptrx_SAPLogonResourceAttribute");
				sapRow.set("RESOURCEID", r.get("RESOURCEID"));
				sapRow.set("SID", sapSystemId);
				sapRow.set("CLIENT", sapClient);
				d.addRow(sapRow);

				long typeID = 0;
				Row r1 = new Row("Ptrx_ResourceSystem");
				/* Checking whether the OS already exist */
				int rowCount = PersistenceHandler.getRowCount("Ptrx_ResourceSystem", "OPERATINGSYSTEM", osName);
				if (rowCount != 0) {
					DataObject ruleDO = PersistenceHandler.getObjects("Ptrx_ResourceSystem",
							new Criteria(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), osName, 0));
					Row r4 = ruleDO.getRow("Ptrx_ResourceSystem");
					if (r4 != null) {
						typeID = (Long) r4.get("OSID");
					}
				}

				// A null or blank OS name is stored as Unknown; the non-zero typeID keeps the
				// block below from adding a new OS type row.
				if (osName == null) {
					typeID = 6;
					osName = "Unknown";
				} else if (osName.trim().isEmpty()) {
					typeID = 6;
					osName = "Unknown";
				}

				/* Adding new OS type to Ptrx_ResourceSystem */
				if (typeID == 0) {
					r1.set("OPERATINGSYSTEM", osName);
					r1.set("SYNCTYPE", "none");
					r1.set("ISCERTIFICATE", false);
					r1.set("ICON", CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/default.png"));
					d.addRow(r1);

				}
				// Resource, owner, group membership, SAP attributes and any new OS type are
				// committed together, and the OS ID is looked up only afterwards so a just-added
				// OS type resolves.
				PersistenceHandler.update(d);

				Long osId = PersistenceHandler.getOsId(osName);

				/* Adding the resource with OS specified */
				DataObject d1 = PersistenceHandler.getNewDO();
				resourceID = (Long) r.get("RESOURCEID");

				/* Updating Ptrx_ResourceSystemMembers */
				Row r2 = new Row("Ptrx_ResourceSystemMembers");
				r2.set("OSID", osId);
				r2.set("RESOURCEID", resourceID);
				d1.addRow(r2);

				PersistenceHandler.update(d1);
				if (isOwnerTransfer) {
					String loginUserDet = PMPUtils.getUserAuditName(loginUser) + "("
							+ I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + loginUser + ")";
					String reason = I18NUtil.getMsg("java.PMPAPIUtils.Added_by_Password_Management_API") + " "
							+ I18NUtil.getMsg("to") + " " + loginUserDet + " "
							+ I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user") + " "
							+ PMPUtils.getUserAuditName(apiuserName) + "(" + apiuserName + ")";
					PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), apiuserName,
							ipAddress, AuditConstants.resourceAdded, reason, null, null, clientType);
				} else {
					PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser,
							ipAddress, AuditConstants.resourceAdded,
							I18NUtil.getMsg("java.AddAccountAction.NA"), null, null, clientType);
				}
			}
			// An account password policy overrides whichever rule applies so far: the default, the
			// existing resource's policy or the new resource's policy.
			if (accPasswordPolicy != null && !"".equals(accPasswordPolicy.trim())) {
				ruleID = ResourceUtils.getRuleId(accPasswordPolicy);
			}

			Boolean isAccount = PersistenceHandler.getAccountStatus(resourceName, accountName);
			// Only a true status leads to adding the account; any other result is reported as an
			// already existing account.
			if (isAccount == true) {

				// A password that MSPUtil does not accept is replaced with one generated from the
				// current rule.
				if (!MSPUtil.isValid(password)) {
					password = PasswordGenerator.generatePassword(ruleID);
				}
				/* Adding new row to Ptrx_Account */
				Row user;
				// A certificate type OS stores the uploaded file, encrypted, instead of a password
				// and skips the length and alphanumeric fields.
				boolean isCertificate = ResourceUtils.isCertificateType(osName);
				String isCompliant = ClientUtil.validatePassword(password, ruleID, accountName);

				String reason = "";
				String compliantIcon = "";
				String compliant = "";
				// Only the exact result SUCCESS counts as compliant; otherwise the validator's
				// text becomes the stored reason.
				if (isCompliant != null && "SUCCESS".equals(isCompliant)) {
					compliant = I18NUserUtil.getMsg("java.PersistenceHandler.Compliant");
					compliantIcon = "/themes/passtrix/images/applicable.png";
					reason = "-";
				} else {
					compliant = I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant");
					compliantIcon = "/themes/passtrix/images/not_applicable.gif";
					reason = isCompliant;
				}

				DataObject d3 = PersistenceHandler.getNewDO();

				if (notes == null) {
					notes = "";
				}
				Row pass = new Row("Ptrx_Password");
				pass.set("DESCRIPTION", notes);

				// Password and account rows share this one timestamp.
				Long currentTime = Long.valueOf(System.currentTimeMillis());
				pass.set("TIMESTAMP", new Timestamp(currentTime.longValue()));
				if (!isCertificate) {
					boolean isAlphaNumberic = ClientUtil.isAlphaNumericPassword(password);
					pass.set("PASSWDLENGTH", Integer.valueOf(password.length()));
					pass.set("ISALPHANUMERIC", Boolean.valueOf(isAlphaNumberic));
				}
				d3.addRow(pass);
				if (isCertificate) {
					Row passwd = new Row("Ptrx_CertBasedAuthen");
					passwd.set("PASSWDID", pass.get("PASSWDID"));
					passwd.set("FILENAME", fileName);
					passwd.set("CERTIFICATE", PasstrixCryptoUtil.encrypt(uploadedFileStream));
					d3.addRow(passwd);
				} else {
					Row passwd = new Row("Ptrx_PassBasedAuthen");
					passwd.set("PASSWDID", pass.get("PASSWDID"));
					passwd.set("PASSWORD", PasstrixCryptoUtil.encrypt(password));
					d3.addRow(passwd);
				}

				user = new Row("Ptrx_Account");
				user.set("LOGINNAME", accountName);
				user.set("RESOURCEID", Long.valueOf(resourceID));
				user.set("PASSWDID", pass.get("PASSWDID"));
				user.set("PASSWDRULEID", ruleID);
				user.set("COMPLIANTSTATUS", compliant);
				user.set("COMPLIANTICON", CDNServerUtil.getFilePath(compliantIcon));
				user.set("COMPLIANTREASON", reason);
				user.set("EXPIRYSTATUS", "Valid");
				user.set("PASSWRDSYNCSTATUS", "NotChecked");
				user.set("TIMESTAMP", new Timestamp(currentTime.longValue()));

				if (accCustomField != null) {
					// A new resource is already committed by this point, so returning the
					// custom-field error here leaves the resource in place without the account.
					HashMap resultMap = addAdditionalFields(user, accCustomField, false, true);
					if (resultMap != null) {
						if ("success".equals(resultMap.get("message"))) {
							user = (Row) resultMap.get("row");
						} else if (resultMap.get("message") != null) {
							return (String) resultMap.get("message");
						}
					}
				}

				d3.addRow(user);
				// SAP account attributes are written only when a user type is given, with the
				// language fixed to EN.
				if (sap_user_type != null) {
					Row sapAccRow = new Row("Ptrx_SAPLogonAccountAttribute");
					sapAccRow.set("ACCOUNTID", user.get("ACCOUNTID"));
					sapAccRow.set("SAPLanguage", "EN");
					sapAccRow.set("USER_TYPE", sap_user_type);
					d3.addRow(sapAccRow);
				}
			
				// The account audit entry is written before the account rows are committed below.
				if (isOwnerTransfer) {
					String loginUserDet = PMPUtils.getUserAuditName(loginUser) + "("
							+ I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + loginUser + ")";
					reason = I18NUtil.getMsg("java.PMPAPIUtils.Added_by_Password_Management_API") + " "
							+ I18NUtil.getMsg("to") + " " + loginUserDet + " "
							+ I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user") + " "
							+ PMPUtils.getUserAuditName(apiuserName) + "(" + apiuserName + ")";
					PersistenceHandler.resourceAudit(resourceName, accountName, apiuserName, ipAddress,
							AuditConstants.accountAdded, reason, null, null, clientType);
				} else {
					PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress,
							AuditConstants.accountAdded,
							I18NUtil.getMsg("java.AddAccountAction.NA"), null, null, clientType);
				}
				// The result of update is kept so the ACCOUNTID values read in the PKI loop come
				// from the committed rows.
				d3 = PersistenceHandler.update(d3);
				PMPReportUtils.addPMPReportWorkFlowSchedules();
				// The PKI resource is registered only when it is not mapped yet, while each new
				// account is always registered.
				if (PKIDataIntegrationUtil.isPkiSupportedOs(osName)) {
					PKILinuxResourceDetails linux = new PKILinuxResourceDetails();
					linux.setResourceName(resourceName);
					linux.setDnsName(dnsname);
					linux.setResourceId(resourceID);
					Long isPkiResourceMapped = PKIDataIntegrationUtil.getMappedPKIResourceId(linux.getResourceId());
					if (isPkiResourceMapped == null) {
						PKIDataProcessor.addResource(linux);
					}
					Iterator<Row> itr = d3.getRows("Ptrx_Account");
					while (itr.hasNext()) {
						Row rw = itr.next();
						PKIDataProcessor.addAccount((Long) rw.get("RESOURCEID"), (Long) rw.get("ACCOUNTID"),
								(String) rw.get("LOGINNAME"));
					}
				}
				return ("SUCCESS");
			} else {
				log.log(Level.INFO, "Password Management API - User account {0} already exists",
						new Object[] { accountName });
				return I18NUserUtil.getMsg("java.PMPAPIUtils.User_account___accountName", accountName);
			}

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
			return (MailTemplateConstants.getI18NMsg("java.PMPAPIUtils.Error_in_resource_addition"));
		}
	}

	/**
	 * Stores a CLI user with its key and certificate when they are non-null, then sets
	 * WEBACCESSSTATUS to 0 when a user details row exists; exceptions reach the caller.
	 */
	public static void AddCLIUser(long userId, String userName, String dnsName, byte[] publicKey, byte[] xmlrpcCert,
			boolean isHostCheckEnabled) throws Exception {
		DataObject dataObj = PersistenceHandler.getNewDO();
		Row row = new Row("Ptrx_CLIUser");
		row.set("USER_ID", Long.valueOf(userId));
		row.set("CLIUSER", userName);
		row.set("DNSNAME", dnsName);
		row.set("ISHOSTCHECKENABLED", Boolean.valueOf(isHostCheckEnabled));
		if (publicKey != null) {
			row.set("PUBLICKEY", new ByteArrayInputStream(publicKey));
		}
		if (xmlrpcCert != null) {
			row.set("CERTIFICATE", new ByteArrayInputStream(xmlrpcCert));
		}
		dataObj.addRow(row);
		PersistenceHandler.update(dataObj);
		// addUserKey is called even when publicKey is null.
		addUserKey(publicKey, userId);
		DataObject DataObj = PersistenceHandler.getObjects("Ptrx_UserDetails", "USERID", Long.valueOf(userId));
		if (DataObj.containsTable("Ptrx_UserDetails")) {
			Row updateRow = DataObj.getFirstRow("Ptrx_UserDetails");
			updateRow.set("WEBACCESSSTATUS", Long.valueOf(0L));
			DataObj.updateRow(updateRow);
			PersistenceHandler.update(DataObj);
		}
	}

}
