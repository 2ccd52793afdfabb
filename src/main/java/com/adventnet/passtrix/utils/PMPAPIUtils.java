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
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import java.net.InetAddress;
import java.util.Hashtable;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.sshd.PMPSSHD;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.ProxyServerUtil;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.PKIXParameters;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import java.util.LinkedHashMap;
import java.util.List;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import org.json.JSONObject;
import com.adventnet.passtrix.NestedGroupUtils;
import org.json.JSONArray;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.passtrix.TrashHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import java.util.HashSet;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import java.util.Properties;
import com.adventnet.passtrix.qrLogin.QRLoginUtils;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import javax.ws.rs.core.Response;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataAccessException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds API responses for listing the resources whose passwords a user can see. Each listing has
 * a total count and one page of rows.
 */

/**
 * Builds API response maps for a resource and its accounts from the password queries.
 */

/**
 * Static helpers that describe resource and account form fields for the API.
 */

/**
 * Builds the settings payload for the API: which settings modules a caller may see, which setting
 * keys each module exposes, and per-user flags.
 */

/**
 * Server-side helpers for the Password Management API that add resources, accounts and CLI users.
 */
@SuppressWarnings("unchecked")
public class PMPAPIUtils {

	private static String pmpreportkey =null;
	
	private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());
	
	private static ThreadLocal username = new ThreadLocal();
	private static ThreadLocal ipAddress = new ThreadLocal();
	private static ThreadLocal errorMessage = new ThreadLocal();
	
	/**
	 * This list is shared by every call. The code here only passes it to the auto-logon lookup and
	 * never changes it.
	 */
	private static ArrayList<String> supportedAutoLogonHelperInResourceLevel=new ArrayList<String>();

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
	
	/**
	 * Updates a CLI user's profile, contact email, department, location, host check flag, DNS name
	 * and optional key and certificate. It returns true whenever no exception is thrown; every
	 * update runs separately, so a failure partway leaves the earlier updates in place.
	 */
	public static boolean editCLIUser(long userId,String dnsName,String fullName,byte[] publicKey,byte[] xmlrpcCert,String dept,String location,boolean isHostCheckEnabled,String email) throws Exception{
		// A null or blank full name leaves the stored name unchanged, so callers can pass null to
		// keep it.
		if( (fullName!=null) && (!(fullName.trim().isEmpty())) ){
			UpdateQueryImpl userQuery = new UpdateQueryImpl("AaaUser");
			Criteria crit=new Criteria(new Column("AaaUser","USER_ID"),userId,QueryConstants.EQUAL);
			userQuery.setUpdateColumn("MIDDLE_NAME",fullName);
			userQuery.setCriteria(crit);
			PersistenceHandler.persistence.update(userQuery);
		}
                if(email != null){    
                    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaUser"));
                    Column column = new Column("AaaUser", "*");
                    queryImpl.addSelectColumn(column);

                    column = new Column("AaaUserContactInfo", "*");
                    queryImpl.addSelectColumn(column);

                    column = new Column("AaaContactInfo", "*");
                    queryImpl.addSelectColumn(column);

                    Join join = new Join("AaaUser", "AaaUserContactInfo", new String[] { "USER_ID" }, new String[] { "USER_ID" }, 2);
                    queryImpl.addJoin(join);

                    join = new Join("AaaUserContactInfo", "AaaContactInfo", new String[] { "CONTACTINFO_ID" }, new String[] { "CONTACTINFO_ID" }, 2);
                    queryImpl.addJoin(join);

                    Criteria criteria = null;

                    criteria = new Criteria(new Column("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL);
                    queryImpl.setCriteria(criteria);
                    DataObject obj = PersistenceHandler.persistence.get(queryImpl);
                    // The email is written only when the user already has a contact info row; no
                    // row is created here.
                    if (obj.containsTable("AaaContactInfo")) {
                        Row row = obj.getFirstRow("AaaContactInfo");
                        row.set("EMAILID", email.trim());
                        obj.updateRow(row);
                        PersistenceHandler.persistence.update(obj);
                    }

                } 
		// Department and location are always written, so a null argument overwrites the stored
		// value.
		UpdateQueryImpl userQuery = new UpdateQueryImpl("Ptrx_UserDetails");
		Criteria crit=new Criteria(new Column("Ptrx_UserDetails","USERID"),userId,QueryConstants.EQUAL);
		userQuery.setUpdateColumn("DEPT",dept);
		userQuery.setUpdateColumn("LOCATION",location);
		userQuery.setCriteria(crit);
		PersistenceHandler.persistence.update(userQuery);
		
		userQuery = new UpdateQueryImpl("Ptrx_CLIUser");
		crit=new Criteria(new Column("Ptrx_CLIUser","USER_ID"),userId,QueryConstants.EQUAL);
		userQuery.setUpdateColumn("USER_ID",userId);
		userQuery.setUpdateColumn("ISHOSTCHECKENABLED",isHostCheckEnabled);
		userQuery.setUpdateColumn("DNSNAME",dnsName);
		// A null or empty key or certificate keeps the stored column value, because the update
		// column is set only when bytes are present.
		if(publicKey != null && publicKey.length != 0){
		if(PersistenceHandler.isMSSQL)
		 userQuery.setUpdateColumn("PUBLICKEY",new java.io.ByteArrayInputStream(publicKey));
		else
		 userQuery.setUpdateColumn("PUBLICKEY",new java.io.ByteArrayInputStream(publicKey));
		}
		if(xmlrpcCert != null && xmlrpcCert.length != 0){
		if(PersistenceHandler.isMSSQL)
		 userQuery.setUpdateColumn("CERTIFICATE",new java.io.ByteArrayInputStream(xmlrpcCert));
		else
		 userQuery.setUpdateColumn("CERTIFICATE",new java.io.ByteArrayInputStream(xmlrpcCert));
		}
		userQuery.setCriteria(crit);
		PersistenceHandler.persistence.update(userQuery);
		// Delete must run before add: deleteUserKey removes the user's whole key folder, so in the
		// other order the freshly written authorized_keys would be removed.
		if (publicKey != null && publicKey.length != 0){
			deleteUserKey(userId);
			addUserKey(publicKey, userId);
		}
		return true;
	}

	/**
	 * This method is used to check the client certificate validity.
	 * @param cert
	 * @param userId
	 * @return true/False
	 */
	public static boolean checkCertificate(X509Certificate cert,long userId){
		// Any failure, such as no stored certificate, a null byte array or unparsable bytes,
		// leaves cer null and the method returns false.
		X509Certificate cer = null;
		try{
			byte buf[] = getXmlRpcCertificate(userId);
			InputStream in = new ByteArrayInputStream(buf);
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			cer = (X509Certificate) certificateFactory.generateCertificate(in);
		}
		catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
         }
		// X509Certificate equality compares the encoded forms, so only a byte-identical
		// certificate matches the stored one.
		return cer != null && cer.equals((Object)cert);
	}

	/**
	 * This method change the existing roles of a User dynamically with user id and user role.
	 * @param userId
	 * @param oldRole
	 * @param newRole
	 * @return
	 * @throws Exception
	 */
	public static boolean editUserRole(long userId,String oldRole,String newRole) throws Exception{
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaAccount"));
         Column column = new Column("AaaAccount" , "ACCOUNT_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaAccount" , "LOGIN_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaLogin" , "USER_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaLogin" , "LOGIN_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaLogin" , "NAME" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaAuthorizedRole" , "ACCOUNT_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaAuthorizedRole" , "ROLE_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaRole" , "ROLE_ID" );
         queryImpl.addSelectColumn(column);
         column = new Column("AaaRole" , "NAME" );
         queryImpl.addSelectColumn(column);

         Join join = new Join("AaaAccount" , "AaaLogin" , new String[] {"LOGIN_ID"} , new String[] {"LOGIN_ID"} , Join.INNER_JOIN);
         queryImpl.addJoin(join);
         join = new Join("AaaAccount" , "AaaAuthorizedRole" , new String[] {"ACCOUNT_ID"} , new String[] {"ACCOUNT_ID"} , Join.INNER_JOIN);
         queryImpl.addJoin(join);
         join = new Join("AaaAuthorizedRole" , "AaaRole" , new String[] {"ROLE_ID"} , new String[] {"ROLE_ID"} , Join.INNER_JOIN);
         queryImpl.addJoin(join);

		Criteria criteria = new Criteria(new Column("AaaLogin","USER_ID"),userId,QueryConstants.EQUAL);
		queryImpl.setCriteria(criteria);
		
		DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
		if(oldRole != null && newRole != null){
		    if(!(newRole.equals(oldRole))){		    	
		    	Long roleId=AuthUtil.getRoleId(newRole);
		    	// Only the first authorized role row is changed, so a user holding several roles
		    	// keeps the others.
		    	Row row = dObj.getFirstRow("AaaAuthorizedRole");
		        row.set("ROLE_ID",roleId);
		        dObj.updateRow(row);
		        PersistenceHandler.persistence.update(dObj);
		        UserUtils.authorizedAdminRemoveCheck(userId, roleId);
		        PushNotificationUtil.updateAccessibleNotificationsByRole(userId, false);
			    return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the key to server.dir/sshd/[orgId/]userName/.ssh/authorized_keys, replacing any
	 * existing file. Organization 1, or MSP mode off, uses no organization folder. A null key
	 * writes nothing.
	 */
	public static void addUserKey(byte[] publicKey, long userId) throws Exception{
		String userName = PMPUtils.getUserName(userId);
				
		String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
		String filePrefix = homeDir + File.separator + "sshd" + File.separator ;
		if (MSPUtil.isMSPEnabled) {
            long orgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId);
            if (orgId != 1) {
				filePrefix = filePrefix + orgId + File.separator;
            }
        }

		if(publicKey != null){
			String fileName = filePrefix +  userName + File.separator + ".ssh";
			File keyFile = new File(fileName);
					   		
			// The folder is created before the access check, so a refused path can still leave an
			// empty .ssh folder behind.
			if(keyFile.exists()==false)
				keyFile.mkdirs();
			
			keyFile = new File(filePrefix +  userName + File.separator + ".ssh" + File.separator + "authorized_keys");
		
			// A refused path is audited and an exception is thrown before anything is written.
			if(PMPCodeViolationCheck.isFileAccessAllowed(fileName,keyFile.getPath(),false)){
				//Do nothing
			}
			else{
			 String loginUser=PasstrixliteUtil.getLoginName();
			 String ipAddress=ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			 PersistenceHandler.userAudit("System", loginUser,ipAddress, AuditConstants.accessForbidden,"Tried to access unauthorized files while deleting user key "+keyFile.getPath());
			 throw new Exception("Tried to access unauthorized files while deleting user key "+keyFile.getPath());
			}
			
			OutputStream out = new FileOutputStream(keyFile);
			out.write(publicKey);
			out.close();
		}		
	}
	
	/**
	 * Removes the user's whole key folder under the same path layout as addUserKey. It does
	 * nothing when either the sshd prefix folder or the user folder is missing.
	 */
	public static void deleteUserKey(long userId) throws Exception{
		  String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");		
	      String userName = PMPUtils.getUserName(userId);
	      
   	      String filePrefix = homeDir + File.separator + "sshd" + File.separator ;	
   	      if (MSPUtil.isMSPEnabled) {
              long orgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId);
              if (orgId != 1) {
				 filePrefix = filePrefix + orgId + File.separator;
              }
          }
	      
	      String fileName = filePrefix +  userName;

	      File userDir = new File(fileName);
	      if(new File(filePrefix).exists()){
			   if( userDir.exists() )
			      deleteDir(userDir,filePrefix);
		  }
	      return;
	}
	
	/**
	 * executeCommand() method runs the password management commands 
	 * It performs one on the following operation at a time.
	 * 1. Retrieving the password
	 * 2. Resetting the password with new value
	 * 3. Resetting the password with new auto generated value
	 * 4. Creating a new resource or an account 
	 * format of the command
	 * COMMAND --command_options1 --command_options2 --command_options3 . . . . .
	 * Eg: RETRIEVE --resource=test --account=testaccount --reason=sampleTest
	 * Note : All the command options will be ignored by PMP if any of them have any special characters. 
	 * @param cmd
	 * @param userName
	 * @param ipAddress
	 * @return String - Status
	 * @throws Exception
	 */
		
	public static String executeCommand(String cmd, String userName,String ipAddress) throws Exception{
	   if(cmd == null){
		  return I18NUserUtil.getMsg("java.PMPAPIUtils.rnCommands_allowed_are_CREATE_RESET_LOCAL");
	   }
	   else{
		  boolean xssWhiteListError = false;
		  boolean xssBlackListError = false;
		  if(cmd != null){
			  xssWhiteListError =  ClientUtil.isWhiteListed(cmd);
			  xssBlackListError = ClientUtil.isBlackListed(cmd);
		  }
		  if(! (xssWhiteListError || xssBlackListError ) ) {
			  String[] tokens = null;
		  	  // Options are split on " --". An option value that itself contains " --" is cut at
		  	  // that point.
		  	  tokens = cmd.split(" --");
		  	  String operationType = null;
		  	  String resourceName = "";
		  	  String userAccount = "";
		  	  String newPassword = "";
		  	  String notes = "";
		  	  String resourceType = "";
		  	  String reason = "";
		  	  String helpdeskReqId = "";
		  	  if(tokens != null){
		  	       // Token 0 is always the operation. Each later token is matched by the first key
		  	       // text found anywhere in it, in this order, so a value containing text like
		  	       // "account=" can be taken for that option. A repeated option overwrites the
		  	       // earlier one, and unknown options are ignored. Missing options stay as empty
		  	       // strings.
		  	       for(int i=0;i<tokens.length;i++){
					   if(i==0){
		  	    	       operationType = (tokens[i]).trim();
					   }
					   else if((tokens[i].trim()).indexOf("resource=") != -1){
						    // Only the text between the first and second occurrence of the key is
						    // kept. For "--resource=a resource=b" the value is "a".
						    String[] value = tokens[i].split("resource=");
		  					if (value != null && value.length > 1){
		  					    resourceName = value[1].trim();
		  					}
					   }
					   else if((tokens[i].trim()).indexOf("account=") != -1){
						    String[] value = tokens[i].split("account=");
		  					if (value != null && value.length > 1){
		  					    userAccount = value[1].trim();
		  					}
					   }
					   else if((tokens[i].trim()).indexOf("newpassword=") != -1){
						    String[] value = tokens[i].split("newpassword=");
		  					if (value != null && value.length > 1){
		  					    newPassword = value[1].trim();
		  					}
					   }				   
					   else if((tokens[i].trim()).indexOf("notes=") != -1){
						    String[] value = tokens[i].split("notes=");
		  					if (value != null && value.length > 1){
		  					    notes = value[1].trim();
		  					}
					   }				   
					   else if((tokens[i].trim()).indexOf("resourcetype=") != -1){
						    String[] value = tokens[i].split("resourcetype=");
		  					if (value != null && value.length > 1){
		  					    resourceType = value[1].trim();
		  					}
					   }		   				   
					   else if((tokens[i].trim()).indexOf("reason=") != -1){
						    String[] value = tokens[i].split("reason=");
		  					if (value != null && value.length > 1){
		  					    reason = value[1].trim();
		  					}
					   }
					   else if((tokens[i].trim()).indexOf("ticketid=") != -1){
						    String[] value = tokens[i].split("ticketid=");
		  					if (value != null && value.length > 1){
		  					    helpdeskReqId = value[1].trim();
		  					}
					   }
		  	       }
		  	   }
		  	   String message="";
		  	   // The operation name is compared without regard to case, so "retrieve" works.
		  	   if(operationType != null && "RETRIEVE".equalsIgnoreCase(operationType)){		  		  
		  		   Map resultMap = retrieve(resourceName,userAccount,reason,helpdeskReqId,userName,ipAddress);
		  		   message = (String) resultMap.get("message");		
		  	   }	
		  	   else if (operationType != null && "RESET_LOCAL".equalsIgnoreCase(operationType)){
		  		   // Write operations are refused when ClientUtil.isSlave is set; only RETRIEVE
		  		   // runs there.
		  		   if(ClientUtil.isSlave)
		  			   return I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in") ;
		  		   // With no new password given, the overload without a password value is used,
		  		   // which the method description lists as resetting with an auto generated value.
		  		   // The boolean passed is false for RESET_LOCAL and true for RESET_REMOTE.
		  		   if(newPassword != null && !(newPassword.isEmpty())){
		  		       Map resultMap = reset(resourceName,userAccount,newPassword,reason,userName,ipAddress,false,helpdeskReqId);
		  		       message = (String) resultMap.get("message");		
		  		   }
		  		   else{
				       Map resultMap = reset(resourceName,userAccount,reason,userName,ipAddress,false,helpdeskReqId);
		  		       message = (String) resultMap.get("message");
		  		   }
		  	   }
		  	   else if (operationType != null && "RESET_REMOTE".equalsIgnoreCase(operationType)){
		  		   if(ClientUtil.isSlave)
		  			   return I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in") ;
		  		   if(newPassword != null && !(newPassword.isEmpty())){
		  		       Map resultMap = reset(resourceName,userAccount,newPassword,reason,userName,ipAddress,true,helpdeskReqId);
		  		       message = (String) resultMap.get("message");		
		  		   }
		  		   else{
		  		       Map resultMap = reset(resourceName,userAccount,reason,userName,ipAddress,true,helpdeskReqId);
		  		       message = (String) resultMap.get("message");		
		  		   }
		  	   }
		  	   else if (operationType != null && "CREATE".equalsIgnoreCase(operationType)){
		  		   if(ClientUtil.isSlave)
		  			   return I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in") ;
				   Map resultMap = createResource(resourceName,resourceType,userAccount,newPassword,notes,userName,ipAddress);
				   message = (String) resultMap.get("message");
		  	   }
		  	   else{
		  		   // An unrecognised operation or an empty command returns the list of allowed
		  		   // commands instead of throwing.
		  		   message = I18NUserUtil.getMsg("java.PMPAPIUtils.rnCommands_allowed_are_CREATE_RESET_LOCAL");
		  	   }
		  		return message;
		  }
		  else{
			  // A rejected command is audited with the full command text before the error message
			  // is returned.
			  PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.harmfulContentEntered,I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+cmd);
			  return I18NUserUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in");
		  }
	   }
	}

	public static boolean isCliUserExists(String userName) throws Exception{
		long userId = PersistenceHandler.getUserId(userName);
        boolean isExists = false;
        isExists = isCliUserExists(userId,false);
        return isExists;
	}
    public static boolean isCliUserExists(long userId) throws Exception{
        return isCliUserExists(userId , false);
    }

	/**
	 * True when the user has a CLI user row, or has an API auth key with ADMINRESTAPISTATUS 1.
	 * When includeWebAccess is true, the API branch counts only users whose WEBACCESSSTATUS is 1;
	 * otherwise it counts only users whose status is not 1. Query errors are logged and reported
	 * as false.
	 */
	public static boolean isCliUserExists(long userId, boolean includeWebAccess) throws Exception {
        boolean isExists = false;
        SelectQueryImpl cliUserQuery = new SelectQueryImpl(new Table("Ptrx_CLIUser"));
        cliUserQuery.addSelectColumn(new Column("Ptrx_CLIUser", "USER_ID"));
        Criteria cliUserCriteria = new Criteria(Column.getColumn("Ptrx_CLIUser", "USER_ID"), userId, QueryConstants.EQUAL);
        cliUserQuery.setCriteria(cliUserCriteria);

        SelectQueryImpl restApiUserquery = new SelectQueryImpl(new Table("Ptrx_UserDetails"));
        restApiUserquery.addSelectColumn(new Column("Ptrx_UserDetails", "USERID"));

        Join join = new Join("Ptrx_UserDetails", "Ptrx_ApiAuthKey", new String[] {"USERID"},new String[] {"USERID"}, Join.INNER_JOIN);
        restApiUserquery.addJoin(join);

        Criteria restApiCriteria = new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "USERID"), userId, QueryConstants.EQUAL);
        restApiCriteria = restApiCriteria.and(new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "ADMINRESTAPISTATUS"), 1, QueryConstants.EQUAL));
        if(includeWebAccess){
            restApiCriteria = restApiCriteria.and(new Criteria(new Column("Ptrx_UserDetails", "WEBACCESSSTATUS"), 1, QueryConstants.EQUAL));
        } else {
            restApiCriteria = restApiCriteria.and(new Criteria(new Column("Ptrx_UserDetails", "WEBACCESSSTATUS"), 1, QueryConstants.NOT_EQUAL));
        }
        restApiUserquery.setCriteria(restApiCriteria);

        UnionQuery unionQuery = new UnionQueryImpl(cliUserQuery ,restApiUserquery,false);
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(unionQuery)) {
                if(dataSet.next()){
                    isExists = true;
                }
        }
        catch(Exception exception){
             log.log(Level.INFO,exception.getMessage(),exception);
        }
        return isExists;
    }

	public static  byte[] getXmlRpcCertificate(long userId) throws Exception {
        byte[] xmlRpcCertificate = null;
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_CLIUser","Ptrx_CLIUser"));
        query.addSelectColumn(Column.getColumn("Ptrx_CLIUser","CERTIFICATE"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_CLIUser","USER_ID"), userId, QueryConstants.EQUAL));
        try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(query , true)) {
            // If several rows match, the last certificate read is returned. Errors are logged and
            // give null.
            while(dataSet.next()){
                xmlRpcCertificate = dataSet.getResultSetAdapter().getBytes("CERTIFICATE");
            }
        }
        catch(Exception exception){
            log.log(Level.FINEST,exception.getMessage(),exception);
        }
        return xmlRpcCertificate ;
    }
	
	/**
	 * deleteDir deletes the specified top level folder.
	 * @param dir
	 * @param homeDir
	 * @exception Exception
	 */
	  public static void deleteDir(File dir,String homeDir) throws Exception{
		  // Each level is checked against its own parent folder as the base path. A refusal
		  // anywhere is audited and aborts with an exception, and entries already deleted stay
		  // deleted.
		  if(PMPCodeViolationCheck.isFileAccessAllowed(homeDir,dir.getAbsolutePath(),false,false)){
			 if(dir.isDirectory()){ 
				
			 	String[] children = dir.list();
			 	// Children are removed first because File.delete cannot remove a non-empty
			 	// directory.
			 	for(int i=0;i<children.length;i++){
			 		deleteDir(new File(dir,children[i]),dir.getAbsolutePath());
			 	}
			}
		 	// The result of delete is not checked, so a file that cannot be removed is skipped
		 	// silently.
		 	dir.delete();
		 }
		 else{
			 String userName=PasstrixliteUtil.getLoginName();
			 String ipAddress=ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			 PersistenceHandler.userAudit("System",userName,ipAddress,AuditConstants.accessForbidden,"Tried to access unauthorized files while deleting User specific key folder.");
			throw new Exception("Tried to access unauthorized files while deleting User specific key folder.");
		 }				   
	  }
	
	/**
	 * Returns false when the user has no API auth key row. The hostname check is skipped only when
	 * both the global enforce setting and the user's own host check flag are off.
	 */
	public static boolean verifyRestApiUserHostname(long userId, String resolvedHostName) throws Exception{
        // The raw value is resolved before comparison, so validateHostname receives the resolved
        // host name.
        resolvedHostName = ClientUtil.getRemoteHost(resolvedHostName);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ApiAuthKey","USERID",userId);
	    if(dataObj.containsTable("Ptrx_ApiAuthKey"))
	    	{        
		      Row row = dataObj.getFirstRow("Ptrx_ApiAuthKey");
		      String userHostName = (String) row.get("DNSNAME");
		      Boolean isHostCheckEnabled = (Boolean) row.get("ISHOSTCHECKENABLED");
		      boolean enforce_apiuser_hostname_check = PMPUtils.isSettingEnabled("ENFORCE_APIUSER_HOSTNAME_CHECK");
              if((!enforce_apiuser_hostname_check) && (isHostCheckEnabled == false))
            	  return true;
              return validateHostname(resolvedHostName,userHostName, true);
            
    	}
        return false;
	}

    /**
     * Same rule as verifyRestApiUserHostname, but it reads the CLI user row and passes false as
     * the last argument to validateHostname.
     */
    public static boolean verifyApiUserHostname(long userId, String resolvedHostName) throws Exception{
        resolvedHostName = ClientUtil.getRemoteHost(resolvedHostName);
        DataObject dataObj= PersistenceHandler.getObjects("Ptrx_CLIUser","USER_ID",userId);
        if(dataObj.containsTable("Ptrx_CLIUser"))
        {        
            
            Row row = dataObj.getFirstRow("Ptrx_CLIUser");
            String userHostName = (String) row.get("DNSNAME");
            Boolean isHostCheckEnabled = (Boolean) row.get("ISHOSTCHECKENABLED");
 		    boolean enforce_apiuser_hostname_check = PMPUtils.isSettingEnabled("ENFORCE_APIUSER_HOSTNAME_CHECK");
            if((!enforce_apiuser_hostname_check) && (isHostCheckEnabled == false))
          	  return true;
            return validateHostname(resolvedHostName,userHostName, false);
        }
        return false;
    }

    /**
     * Returns true when the caller's host matches the resolved host, either by name
     * (case-insensitive) or by resolving both to the same address. A failed lookup of
     * resolvedHostName is not caught and propagates to the caller.
     */
    public static boolean validateHostname(String resolvedHostName, String userHostName, boolean isRestAPIUser) throws Exception{
        log.log(Level.FINEST, "Resolved hostname : {0}", resolvedHostName);
        log.log(Level.FINEST, "User hostname : {0}", userHostName);
        boolean ipFlag= false;
		// Equal names match at once, with no DNS lookup.
		if(userHostName != null && resolvedHostName != null && userHostName.equalsIgnoreCase(resolvedHostName)) {
			ipFlag= true;
		} else {
			InetAddress dnsIp = null;
			InetAddress remoteIp= null;
			remoteIp=InetAddress.getByName(resolvedHostName);
			// REST users may give a comma-separated list of hosts, but only when the system
			// property is exactly "true". The first entry that matches wins, and an entry that
			// fails to resolve is logged before the next one is tried.
			if(isRestAPIUser && "true".equals(PasstrixliteUtil.getSystemProperty("restapi.hostname.csv"))) {
				String[] dns = userHostName.split(",");
				for(int i=0; i<dns.length;i++) {
					userHostName = dns[i];
					try {
						dnsIp = InetAddress.getByName(userHostName);
						if((userHostName != null && userHostName.equalsIgnoreCase(resolvedHostName)) || (dnsIp != null && remoteIp != null && (dnsIp.equals(remoteIp) || remoteIp.isLoopbackAddress() && dnsIp.isLoopbackAddress() ))) {
							ipFlag = true;
							return ipFlag;
						}
					}catch(Exception ex)
					{
						log.log(Level.INFO,ex.getMessage());
					}
				}
			} else {
				try {
					dnsIp= InetAddress.getByName(userHostName);
					if(dnsIp != null && remoteIp != null && (dnsIp.equals(remoteIp) || remoteIp.isLoopbackAddress() && dnsIp.isLoopbackAddress())) {
						ipFlag= true;
					}
				}catch(Exception ex)
				{
					log.log(Level.INFO,ex.getMessage());
				}
			}
		}
        return ipFlag;
    }

    /**
     * Returns false instead of throwing, so callers learn of a failed update only from the flag.
     */
    public static boolean proxySettings (boolean directConection,String proxyServer, long proxyPort,String proxyUser, String proxyPassword) {
        try {
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ProxySettings");
            // With a direct connection only DIRECT_CONNECTION is written, so the stored server,
            // port, user and password keep their old values.
            if (!directConection) {
                query.setUpdateColumn("PROXY_SERVER", proxyServer);
                query.setUpdateColumn("PROXY_PORT", proxyPort);
                query.setUpdateColumn("USERNAME", proxyUser);
                // The eight-asterisk mask means the password was not changed, so the stored
                // encrypted value is left untouched.
                if (!"********".equals(proxyPassword)) {
                    query.setUpdateColumn("PASSWORD", PasstrixCryptoUtil.encrypt(proxyPassword));
                }
            }
            query.setUpdateColumn("DIRECT_CONNECTION", directConection);
            PersistenceHandler.persistence.update(query);
            return true;
        }
        catch (Exception e) {
            log.log(Level.FINEST,e.getMessage(),e);
            return false;
        }
    }


    /**
     * The result holds "resultCode" and "message". On success the code is 0 and "message" carries
     * the plaintext password. Other codes: 7 for an unknown resource, 8 for an unknown account, 2
     * for a missing helpdesk id or reason, 1 for a store-type resource, 4 for a password in use,
     * and 3 for a denial or an error.
     */
    public static Map retrieve(String resourceName, String accountName, String reason,String helpdeskReqId, String userName, String ipAddress) {
        Map result=new Hashtable();
        String message = null;
        int resultCode = 0;
        try{
            long userId=PersistenceHandler.getUserId(userName);
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            Long resourceId=PersistenceHandler.getResourceId(resourceName, null);
            if(resourceId==null){
                message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not",userName );

                resultCode = 7;
                result.put("message", message);
                result.put("resultCode", resultCode);
                return result;
            }
            Long accountId=PersistenceHandler.getResourceId(resourceName, accountName);
            if(accountId==null) {
                message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not",userName );
                resultCode = 8;
                result.put("message", message);
                result.put("resultCode", resultCode);
                return result;
            }

            Long passwordId = PersistenceHandler.getPasswordId(accountId);

            String osType = PersistenceHandler.getOSType(resourceName);

            boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
            if (retrievalReason) {
                retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
            }
            boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId);

            boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);
            boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);

            // Helpdesk retrieval that is on for the user but not for this account is treated as
            // "no retrieval helpdesk". A failed helpdesk check then still releases the password in
            // the branch further down.
            if (!retrievalHelpDesk && helpdeskRetrieve && !noRetrievalHelpDesk) {
                noRetrievalHelpDesk = true;
            }

            // A required helpdesk id is checked before anything else is read. This guarantees the
            // id is non-null wherever retrievalHelpDesk is true below.
            if (retrievalHelpDesk && ((helpdeskReqId == null || helpdeskReqId.trim().isEmpty()))) {
                message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_HelpDesk_for_password_retrieval");
                resultCode = 2;
                result.put("message", message);
                result.put("resultCode", resultCode);
                return result;
            }
            if (retrievalReason && ((reason == null || (reason != null && reason.trim().isEmpty())))) {
                message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Reason_for_password_retrieval");
                resultCode = 2;
                result.put("message", message);
                result.put("resultCode", resultCode);
                return result;
            }
            // Key, file and license stores never hand out a password through this call, whatever
            // the user's rights.
            if(osType != null && ("Key Store".equals(osType) || "File Store".equals(osType) || "License Store".equals(osType))) {
                message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Not_Permitted__Resource");
                resultCode = 1;
            }
            else {
                if(accountId==null){
                    message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not",userName );
                    resultCode = 3;
                }else {
                    int status=AccessControlUtils.isChangePasswordAllowed(passwordId, userId);
                    if(status==AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
                        message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password_is_currently_being");
                        resultCode = 4;
                        result.put("message", message);
                        result.put("resultCode", resultCode);
                        return result;
                    }
                    // A placeholder reason is filled in only when no reason is required, because a
                    // blank required reason was already rejected above.
                    if ((reason == null || reason.trim().isEmpty()) && !retrievalReason) {
                        reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                    }
                    // The helpdesk flow applies only to super admins and password owners. Everyone
                    // else falls through to the denial branch.
                    if (helpdeskRetrieve && (isSuperAdmin || PasswordUtils.isPasswordOwner(passwordId, userId))) {
                        HashMap resultMap = null;
                        boolean result1 = false;
                        boolean noHelpDeskCheck = false;
                        boolean hdAccess = false;
                        String auditReason = null;
                        // The && binds tighter than ||, so the check runs when an id was given or
                        // when the account requires one.
                        if (helpdeskReqId != null && !helpdeskReqId.trim().isEmpty() || retrievalHelpDesk) {
                            helpdeskReqId = helpdeskReqId.trim();
                            resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId, passwordId, userId, "RETRIEVAL");
                            result1 = (Boolean) resultMap.get("RESULT");
                            hdAccess = (Boolean) resultMap.get("HDACCESS");
                            auditReason = (String) resultMap.get("AUDITREASON");
                        } else {
                            // With no id and none required, the check is skipped and the audit
                            // records the "Not Entered" text as the request id.
                            noHelpDeskCheck = true;
                            result1 = true;
                            helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                        }
                        if (result1) {
                            message = PersistenceHandler.getPassword(passwordId);
                            if (!noHelpDeskCheck) {
                                reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                            } else {
                                reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                            }
                            PMPNotificationUtils.passwordRetrieveNotify(userName, accountId, ipAddress, reason);
                            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, reason, null, null, 3, helpdeskReqId);

                        } else {
                            // hdAccess separates a helpdesk that answered but denied access from
                            // other failures. The audit reason differs, but both paths return code
                            // 3.
                            if (!noRetrievalHelpDesk) {
                                if (hdAccess) {
                                    reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                                    PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieveFailed, reason, null, null, 3, helpdeskReqId);
                                    message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not__helpdesk", userName);
                                    resultCode = 3;
                                    result.put("message", message);
                                    result.put("resultCode", resultCode);
                                    return result;
                                }
                                reason = reason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieveFailed, reason, null, null, 3, helpdeskReqId);
                                message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not__helpdesk", userName);
                                resultCode = 3;
                                result.put("message", message);
                                result.put("resultCode", resultCode);
                                return result;
                            } else {
                                message = PersistenceHandler.getPassword(passwordId);
                                reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
                                PMPNotificationUtils.passwordRetrieveNotify(userName, accountId, ipAddress, reason);
                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, reason, null, null, 3, helpdeskReqId);
                            }

                        }

                    } else if (isSuperAdmin) {
                        message = PersistenceHandler.getPassword(passwordId);
                        PMPNotificationUtils.passwordRetrieveNotify(userName, accountId, ipAddress, reason);
                        // Audited without a helpdesk request id, unlike the helpdesk branch.
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, reason, null, null, 3);
                    } else if (PasswordUtils.isPasswordOwner(passwordId, userId)) {
                        message = PersistenceHandler.getPassword(passwordId);
                        PMPNotificationUtils.passwordRetrieveNotify(userName, accountId, ipAddress, reason);
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, reason, null, null, 3);
                    }
                    else {
                        message=I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not",userName );
                        resultCode = 3;
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieveFailed, I18NUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized"), null, null, 3);
                    }
                }
            }
        }catch (Exception ex) {
            // Any exception leaves message null, which the check below turns into result code 3.
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        if (message == null) {
            resultCode = 3;
        }
        result.put("message", message);
        result.put("resultCode", resultCode);
        return result;
    }

    /**
     * Codes 7 and 8 mean the same as in retrieve.
     */
    public static Map reset(String resourceName, String accountName, String reason,String userName,String ipAddress,boolean isRemote,String helpdeskReqId) {
        Map result=new Hashtable();
        String message = null;
        int resultCode = 0;
        String newPass ="";
        Long resourceId=PersistenceHandler.getResourceId(resourceName, null);
        if(resourceId==null){
            resultCode = 7;
            result.put("message", message);
            result.put("resultCode", resultCode);
            return result;
        }
        Long accountId=PersistenceHandler.getResourceId(resourceName, accountName);
        if(accountId != null) {
            Long policyId = ResourceUtils.getAccountPolicyId(accountId);
            // The new password follows the account's own policy. The work is handed to the
            // overload that takes an explicit password.
            newPass = PasswordGenerator.generatePassword(policyId);
            return reset(resourceName, accountName, newPass, reason, userName, ipAddress, isRemote, helpdeskReqId);
        } else {
            resultCode = 8;
            result.put("message", message);
            result.put("resultCode", resultCode);
            return result;
        }
    }

  /**
   * Resets one account password through the API and returns "message" and "resultCode". Codes: 0
   * for success, 1 for a store type, 2 for a missing help desk request or a failed change, 3 for
   * no rights, 4 for a missing reason, 5 for a policy failure, 6 for a password in use, 7 for an
   * unknown resource, 8 for an unknown account, 9 for a missing role.
   */
  public static Map reset(String resourceName, String accountName, String newPassword, String reason, String userName, String ipAddress,
  boolean isRemote,String helpdeskReqId)
  {
    Map result = new Hashtable();
    String message = null;
    int resultCode = 0;

    try {
      long userId = PersistenceHandler.getUserId(userName);
      boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
      Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
      if (resourceId == null) {
        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource___resourceName", new String[] { resourceName });
        resultCode = 7;

        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));

        return result;
      }
      // With an account name, this lookup returns the account's ID rather than the resource's.
      Long accountId = PersistenceHandler.getResourceId(resourceName, accountName);
      if (accountId == null) {
        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Account___accountName", new String[] { accountName });
        resultCode = 8;

        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));

        return result;
      }

      if (!(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PasswordReset_Basic").roleName))){
    	    message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+ I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg("jsp.admin.GeneralSetting.Password_Reset");
    	    PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.accessForbidden,message,null,null,3);
        resultCode = 9;
        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));
        return result;
      }
      
      if(isRemote && (!(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PasswordReset_Remote").roleName)))){
    	    message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg("jsp.advert.feature.Remote_Password_Reset");
    	    PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.accessForbidden,message,null,null,3);
        resultCode = 9;
        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));
        return result;
      }
        
      	Long passwordId = PersistenceHandler.getPasswordId(accountId);
      	String oldPassword = PersistenceHandler.getPassword(passwordId);
      	String osType = PersistenceHandler.getOSType(resourceName);
		boolean isEnforceReason = PMPUtils.isSettingEnabled("ENFORCEREASON");
		boolean isEnforceResetHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");
		boolean isEnforceResetNoHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK");
		// Super admins bypass both help desk enforcement settings.
		if(isSuperAdmin){
			isEnforceResetHelpDesk = false;
			isEnforceResetNoHelpDesk = false;
		}
		// This is taken before the next line clears the help desk flag, so help desk handling
		// still runs when both settings are on.
		boolean helpdeskReset=isEnforceResetHelpDesk | isEnforceResetNoHelpDesk;
		// When both settings are on, the no-help-desk mode wins and a request ID is not demanded.
		if(isEnforceResetHelpDesk && isEnforceResetNoHelpDesk)
			isEnforceResetHelpDesk = false;
		if(isEnforceResetHelpDesk)
			isEnforceResetHelpDesk = HelpDeskUtil.isResetHelpDeskEnabledOnAccount(new Long(accountId));
		// When this check passes with enforcement on, helpdeskReqId is non-null and non-empty, so
		// the trim further down cannot meet null.
		if(isEnforceResetHelpDesk && (helpdeskReqId == null || helpdeskReqId.isEmpty())){
	        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_HelpDesk_for_password_reset");
	        resultCode = 2;
	        result.put("message", message);
	        result.put("resultCode", Integer.valueOf(resultCode));
	        return result;
		}
		if(isEnforceReason && (reason == null || reason != null && reason.trim().isEmpty())){
	        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Reason_for_password_modify");
	        resultCode = 4;
	        result.put("message", message);
	        result.put("resultCode", Integer.valueOf(resultCode));
	        return result;
		}else if(!isEnforceReason){
	        if(reason == null){
	          reason = I18NUtil.getMsg("java.AddAccountAction.NA");
	        }
	        // When reasons are optional, the reason is wrapped in a "changed by" text from the
	        // default bundle, with the NA text standing in for a null reason.
	        reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPAPIUtils.Password_Changed_by_", new String[] {userName, reason });
      		}
      	// Key, file and license store resources cannot be reset here.
      	if((osType != null) && 
      		("Key Store".equals(osType)|| "File Store".equals(osType) || "License Store".equals(osType)))
      	{
      		message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Not_Permitted__Resource");
      		resultCode = 1;
      	}
      	else if(accountId != null)
      	{
      		if(!PasswordUtils.isPasswordResetAllowed(passwordId, userId)){
      			message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do",new String[] { userName });
      			resultCode = 3;
      			PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accessForbidden,I18NUtil.getMsg("java.PMPAPIUtils.User_attempted_to_modify_unauthorized"), null, null, 3);
      			result.put("message", message);
      			result.put("resultCode", Integer.valueOf(resultCode));
      			return result;
      		}

	     	// A null or empty new password skips policy validation.
	     	if(newPassword != null && !newPassword.isEmpty()){
	    		Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
	    		String isCompliant = ClientUtil.validatePassword(newPassword, accPolicyId, accountName, accountId);
	            if(isCompliant != null && !"SUCCESS".equals(isCompliant))
	            {
	            	message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password__", new String[] { isCompliant });
			        resultCode = 5;
			        result.put("message", message);
			        result.put("resultCode", Integer.valueOf(resultCode));
			        return result;
	     		   }
	     	      }


		      	int status = AccessControlUtils.isChangePasswordAllowed(passwordId, userId);
		
		      	// Code 6 is returned while the password is in use.
		      	if(status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber)
		      	{
		      		message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password_is_currently_being");
			        resultCode = 6;
			        result.put("message", message);
			        result.put("resultCode", Integer.valueOf(resultCode));
			        return result;
		      	}
		      	if((reason == null || reason.trim().isEmpty()) && !isEnforceReason)
		      		reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
				if(helpdeskReset){
					boolean noHelpDeskCheck=false;
					HashMap resultMap=null;
					boolean result1=false;
					boolean hdAccess=false;
					String auditReason=null;
					// A supplied request ID, or an enforced one, is checked against the help desk.
					// Otherwise the ID is recorded as not entered and the reset is treated as
					// approved.
					if (((helpdeskReqId!= null && !helpdeskReqId.trim().isEmpty()) || isEnforceResetHelpDesk)) {
						helpdeskReqId = helpdeskReqId.trim();
						resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId, passwordId, userId,"RESET");
						result1 = (Boolean) resultMap.get("RESULT");
						hdAccess = (Boolean) resultMap.get("HDACCESS");
						auditReason = (String) resultMap.get("AUDITREASON");
					} else{
						noHelpDeskCheck=true;
						result1=true;
						helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
					}
					// In an approved audit entry, the reason gets the help desk audit text and
					// request ID prepended, except when no check was made.
					if(result1)
					{
						if(!noHelpDeskCheck)
							reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+helpdeskReqId+" - "+ I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
						PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeApproved,reason, null, null, 3,helpdeskReqId);
					}
					else{
						// A failed check blocks the reset with code 3 and a dropped audit entry,
						// unless the no-help-desk mode is active.
						if(!isEnforceResetNoHelpDesk){
							if(hdAccess){
								reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+helpdeskReqId+" - "+ I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
								PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeDropped,reason, null, null, 3,helpdeskReqId);
					            message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not__helpdesk_reset",new String[] { userName });
					            resultCode = 3;
					            result.put("message", message);
					            result.put("resultCode", Integer.valueOf(resultCode));
					            return result;
							}else{
								if(!noHelpDeskCheck)
									reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+helpdeskReqId+" - "+ I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
								PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeDropped,reason, null, null, 3,helpdeskReqId);
					            message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do__not__helpdesk_reset",new String[] { userName });
					            resultCode = 3;
					            result.put("message", message);
					            result.put("resultCode", Integer.valueOf(resultCode));
					            return result;
							}
						}else{
							if(!noHelpDeskCheck)
								reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+helpdeskReqId+" - "+ I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
							PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeApproved,reason, null, null, 3,helpdeskReqId);
						}
					}
				}
				// Remote resets map the returned status strings. The agent and gateway statuses
				// keep code 0, any other non-SUCCESS text gives code 2, and null is reported as
				// success.
				if(isRemote){
					ChangePassword obj = new ChangePassword();
					message = obj.ChangeRemotePassword( resourceName, accountName, newPassword, reason,"true",userName,ipAddress,3);
					if(message != null && "AGENT_SUCCESS".equals(message)){
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.Password_reset_triggered_via_agent");
					}else if(message != null && "APPGATEWAY".equals(message)){
						message = I18NUserUtil.getMsg("java.application_gateway.Password_reset_triggered_via_appgateway");
					}else if(message != null && !"SUCCESS".equals(message)){
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password_reset_failed");
						resultCode = 2;
					}else{
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.Password_changed_successfully");
					}
				}
				else{
					// The old password is read before the change so that it can go into the
					// history.
					boolean isSuccess = PersistenceHandler.ChangePassword(accountName, resourceName, oldPassword, newPassword, reason, userName,ipAddress);
					DataObject auditDO = PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChanged, reason, null, null, 3);
					AutoLogonHelperUtil.updatePasswordHistory(oldPassword, resourceId, accountId, reason, userName, ipAddress, new Long(3), auditDO);
					message = I18NUserUtil.getMsg("java.PMPAPIUtils.Password_changed_successfully");
					if(!isSuccess)
					{
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password_reset_failed");
						resultCode = 2;
					}
				}
      	}
      	else
      	{
      		message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR__userName__do",new String[] { userName });
      		resultCode = 3;
      	}
    	} catch (Exception ex) {
      log.log(Level.FINEST, ex.getMessage(), ex);
      message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password_reset_failed");
      resultCode = 2;
    	}

    result.put("message", message);
    result.put("resultCode", Integer.valueOf(resultCode));

    return result;
  }

  public static Map createResource(String resourceName, String resourceType, String accountName, String newPassword, String notes, String userName, String ipAddress)
  {
    return createResource(resourceName, resourceType, accountName, newPassword, notes, userName, ipAddress, null);
  }

  /**
   * Callers without a file get the full overload with a null stream and file name.
   */
  public static Map createResource(String resourceName, String resourceType,String accountName, String newPassword, String notes, String userName, String ipAddress, HashMap additionalResDetails)
  {
    return createResource(resourceName, resourceType, accountName, newPassword, notes, userName, ipAddress, additionalResDetails,null,0);
  }

  public static Map createResource(String resourceName, String resourceType,String accountName, String newPassword, String notes, String userName, String ipAddress, HashMap additionalResDetails, String requestFrom,int clientType)
  {
	    return createResource( resourceName,  resourceType, accountName,  newPassword,  notes,  userName,  ipAddress, additionalResDetails, null, null,requestFrom,clientType);
  }

  /**
   * Creates a resource, or adds an account to an existing one, and returns "message" and
   * "resultCode". On success it also returns "resourceId" and "ACCOUNTID". Codes: 0 for success, 1
   * for a store type without a file, 2 for failure, 4 for the license limit, 5 for a policy
   * failure, 6 when addResource returns other text, 9 for a missing role.
   */
  public static Map createResource(String resourceName, String resourceType,String accountName, String newPassword, String notes, String userName, String ipAddress, HashMap additionalResDetails, InputStream uploadedFileStream, String fileName, String requestFrom,int client)
  {
    Map result = new Hashtable();
    String message = null;

    int resultCode = 0;
    Long resourceID = null;
    Long accountId = null;
    try
    {
      long userId = PersistenceHandler.getUserId(userName);
      int clientType = PMPAPIUtil.getClientType(client, requestFrom);    
      if(!(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource_Add").roleName))){
    	    message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg(".index.Add_Resource");
    	    PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.accessForbidden,message,null,null,clientType);
        resultCode = 9;
        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));
        return result;
      }
      // Naming an existing resource means adding an account to it, which needs the account-add
      // role as well.
      if(( resourceName != null) && (PersistenceHandler.isResourceExists( resourceName)) && !(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("UserAccount_Add").roleName))){
    	    message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg("pmp.mid.Add_Account");
    	    PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.accessForbidden,message,null,null,clientType);
        resultCode = 9;
        result.put("message", message);
        result.put("resultCode", Integer.valueOf(resultCode));
        return result;
      }
      String OSType = resourceType;
      // Store types are accepted only when a file is uploaded.
      if((OSType != null) && ((OSType.equals("Key Store")) || (OSType.equals("File Store")) || (OSType.equals("License Store")) ) && fileName == null)
      {
        message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Not_Permitted__Resource");
        resultCode = 1;
      }
      else
      {
    	 // The policy applies only to a non-blank password without a file, and only when the
    	 // resource name is non-null. The account policy name beats the resource policy name, and
    	 // that beats the stored or default policy.
    	 if(newPassword != null && !newPassword.trim().isEmpty() && fileName == null) {
    	    	boolean isEnforcePolicy = PMPUtils.isSettingEnabled("ENFORCEPOLICY");
    	    	if(isEnforcePolicy) {
	    	     	Long policyId = 0L;
	             	if(resourceName != null) {
	    	               	String resPasswordPolicy = additionalResDetails != null ? (String)additionalResDetails.get("RESOURCEPASSWORDPOLICY") : null;
	    	               	String accPasswordPolicy = additionalResDetails != null ? (String)additionalResDetails.get("ACCOUNTPASSWORDPOLICY") : null;
	    	               	if(PersistenceHandler.isResourceExists(resourceName)) {
	    	               		Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
	    	                	policyId = PersistenceHandler.getResourcePolicyId(resourceId);
	    	               	} else {
	    	               		policyId = PersistenceHandler.getDefaultPasswordRuleId();
	    	               	}
	    	               	if(resPasswordPolicy != null && !"".equals(resPasswordPolicy.trim())) {
	    	               		policyId = ResourceUtils.getRuleId(resPasswordPolicy);
	    	               	}
    	               		if(accPasswordPolicy != null && !"".equals(accPasswordPolicy.trim())) {
    	               			policyId = ResourceUtils.getRuleId(accPasswordPolicy);
    	               		}
    	    	                	
    	                String isCompliant = ClientUtil.validatePassword(newPassword, policyId, accountName);
    	                if(isCompliant != null && !"SUCCESS".equals(isCompliant)) {
    	                	message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Password__", new String[] { isCompliant });
			        		resultCode = 5;
			        		result.put("message", message);
			        		result.put("resultCode", Integer.valueOf(resultCode));
			        		return result;
   		   				}
	             		}
    	    	}
    	      }
        boolean isValid = true;
        long resourceCount = PersistenceHandler.resourceCount();
        // -1 means the license sets no resource limit
        long allowedLicensedResouceCount = PMPLicenseUtil.getAllowedLicensedResourceCount();

        // The limit fails only when the count strictly exceeds it. With 10 allowed, a count of 10
        // still passes.
        if((allowedLicensedResouceCount != -1L) && (allowedLicensedResouceCount < resourceCount)) {
          isValid = false;
        }
        if(isValid) {
          // Existence is captured before the add, since the resource always exists afterwards. It
          // decides which success message is used.
          boolean isResExists = false;
          if(PersistenceHandler.isResourceExists(resourceName)) {
            isResExists = true;
          }
          message = addResource( resourceName,  accountName,  newPassword,  resourceType,  notes,  ipAddress,  userName,  additionalResDetails, uploadedFileStream, fileName,clientType);

          if((message != null) && ("SUCCESS".equals(message)))
          {
            message = I18NUserUtil.getMsg("java.PMPAPIUtils.Resource___resourceName", new String[] { resourceName });
            if(isResExists){
              message = I18NUserUtil.getMsg("java.PMPAPIutils.Resource_User_Account_Addition", new String[]{ accountName, resourceName});
            }
	    		String isPrivateKeyEnabled = additionalResDetails != null ? (String)additionalResDetails.get("ISPRIVATEKEYENABLED") : null;
	    		
	    		boolean isPrivKeyEnabled =  "true".equals(isPrivateKeyEnabled);
	    		resourceID = PersistenceHandler.getResourceId(resourceName,null);
	    		accountId = PersistenceHandler.getAccountId(resourceID,accountName); 
	    		ResourceUtils.setPrivateKeyEnabledForAccount(accountId, isPrivKeyEnabled);
          }
          else if(message == null)
          {
            message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed");
            resultCode = 2;
          }
          else
          {
            resultCode = 6;
          }
        }
        else if(( resourceName != null) && (PersistenceHandler.isResourceExists( resourceName))) {
          message = addResource( resourceName,  accountName,  newPassword,  resourceType,  notes,  ipAddress,  userName,  additionalResDetails,clientType);

          if((message != null) && ("SUCCESS".equals(message))) {
            message = I18NUserUtil.getMsg("java.PMPAPIutils.Resource_User_Account_Addition", new String[]{accountName,resourceName});
            
    		String isPrivateKeyEnabled = additionalResDetails != null ? (String)additionalResDetails.get("ISPRIVATEKEYENABLED") : null;
    		boolean isPrivKeyEnabled =  "true".equals(isPrivateKeyEnabled);
    		resourceID = PersistenceHandler.getResourceId(resourceName,null);
    		accountId = PersistenceHandler.getAccountId(resourceID,accountName); 
    		ResourceUtils.setPrivateKeyEnabledForAccount(accountId, isPrivKeyEnabled);
          } else if(message == null) {
            message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed");
            resultCode = 2;
          }

        }
        else
        {
          message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Only_10_resources_are");
          resultCode = 4;
        }
      }
    } catch (Exception ex) {
      log.log(Level.FINEST, ex.getMessage(), ex);
      message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed");
      resultCode = 2;
    }

    result.put("message", message);
    result.put("resultCode", Integer.valueOf(resultCode));
    if(resourceID != null){
    	result.put("resourceId", resourceID);
    }
    if(accountId != null){
    	 result.put("ACCOUNTID", accountId);
    }

    return result;
  }

  /**
   * Stops any running SSHD instance, then calls setInstance whether or not one was running.
   */
  public static void shutdownSSHD()throws Exception {
	  PMPSSHD instance = PMPSSHD.getInstance();
	  if(instance != null)
			   instance.shutdownNow(false, 0L);
	  PMPSSHD.setInstance();
  }
  
  /**
   * Reads the port stored under SSHDSERVERPORT. A non-numeric value throws NumberFormatException
   * to the caller.
   */
  public static int getSSHDServerPort()throws Exception  {
	  int port = 0;
	  Column column = new Column("Ptrx_Configuration", "CONFKEY");
	  Criteria crit = new Criteria(column,"SSHDSERVERPORT",0);	
	  DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
	  port =  Integer.parseInt((String)dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null));
	  return port;
  }
  
  /**
   * Writes the port string as given, with no range check. In editions without the
   * PasswordManagementAPI feature, this does nothing.
   */
  public static void setSSHDServerPort(String port)throws Exception {
	  if(Roles.FeatureRole.get("PasswordManagementAPI").isEditionSupported())
	  {
	    UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
		Column column = new Column("Ptrx_Configuration", "CONFKEY");
		Criteria crit = new Criteria(column,"SSHDSERVERPORT",0);	
		query.setCriteria(crit);
	    query.setUpdateColumn("CONFVALUE", port);
	    PersistenceHandler.persistence.update(query);
	  }
		
  }

    public static int getXMLRPCServerPort() throws Exception {
        int port = 0;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "XMLRPCSERVERPORT", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        port = Integer.parseInt((String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null));
        return port;
    }

    public static void setXMLRPCServerPort(String port) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "XMLRPCSERVERPORT", 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", port);
        PersistenceHandler.persistence.update(query);
    }

    public static String getSSHDServerStatus() throws Exception {
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SSHDSERVERSTATUS", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        String status = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return status;
    }

    public static void setSSHDServerStatus(String status) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SSHDSERVERSTATUS", 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", status);
        PersistenceHandler.persistence.update(query);
    }

    public static int getSecSSHDServerPort() throws Exception {
        int port = 0;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECSSHDSERVERPORT", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        port = Integer.parseInt((String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null));
        return port;
    }

    public static void setSecSSHDServerPort(String port) throws Exception {
        if (Roles.FeatureRole.get("PasswordManagementAPI").isEditionSupported()) { //No I18n
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new Criteria(column, "SECSSHDSERVERPORT", 0);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE", port);
            PersistenceHandler.persistence.update(query);
        }
    }
    public static int getSecXMLRPCServerPort() throws Exception {
        int port = 0;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECXMLRPCSERVERPORT", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        port = Integer.parseInt((String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null));
        return port;
    }

    public static void setSecXMLRPCServerPort(String port) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECXMLRPCSERVERPORT", 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", port);
        PersistenceHandler.persistence.update(query);
    }

    public static String getSecSSHDServerStatus() throws Exception {
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECSSHDSERVERSTATUS", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        String status = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return status;
    }

    public static void setSecSSHDServerStatus(String status) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECSSHDSERVERSTATUS", 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", status);
        PersistenceHandler.persistence.update(query);
    }

    public static void updateServerXml(String port) {


        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        if (home == null) {
            home = PasstrixliteUtil.getSystemProperty("server.home");
        }

        String fileName = home + File.separator + "conf" + File.separator + "server.xml";

        try {

            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line = null;
            String authPort = null;

            StringBuilder sb = new StringBuilder();

            while ((line = br.readLine()) != null) {
                String Port[] = null;
                String mes[] = null;

                if (line.contains("clientAuth=\"true\"")) { //check pattern
                    mes = line.split("port=\"");
                    if (mes != null) {
                        Port = mes[1].split("\"");
                        if (Port != null) {
                            authPort = Port[0];
                        }
                    }
                    line = mes[1].replace(authPort, port);
                    line = mes[0] + "port=\"" + line;

                    sb = sb.append(line);
                    sb = sb.append("\n");
                } else {
                    sb = sb.append(line);
                    sb = sb.append("\n");
                }
            }
            br.close();

            String str = sb.toString();

            BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
            bw.write(str);
            bw.close();
            if (ClientUtil.isSlave) {
                setSecXMLRPCServerPort(port);
            } else {

                setXMLRPCServerPort(port);
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }

    }

    public static boolean CreateJavaWrapperConf(String port) throws Exception {

        String serverName = PasstrixliteUtil.getServerName();
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        try {
            String fileName = home + File.separator + "agent" + File.separator + "JAVA_API.conf";
            String secName = null;

            if (!PersistenceHandler.isMSSQL) {
                secName = HAUtils.getMasterName();
            } else {
                ArrayList al = HAUtils.getMSSQLServerDetails(false);
                if (al != null && !al.isEmpty()) {
                    secName = (String) al.get(0);
                }
            }
            if (secName == null) {
                secName = "";
            }

            BufferedWriter out = new BufferedWriter(new FileWriter(fileName));

            out.write("ServerName" + "=" + serverName);
            out.write("\n\r");

            out.write("ServerPort" + "=" + port);
            out.write("\n\r");

            out.write("SecondaryServerName" + "=" + secName);
            out.write("\n\r");

            out.write("SecondaryServerPort" + "=" + "7070");
            out.write("\n\r");

            out.write("KeyStorePath" + "=");
            out.write("\n\r");

            out.write("KeyStorePassword" + "=");
            out.write("\n\r");

            out.close();

            return true;
        } catch (IOException e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }

        return false;
    }

    public static String CreateJavaWrapperZip() throws Exception {

        ZipOutputStream out = null;
        try {
            String home = PasstrixliteUtil.getSystemProperty("server.dir");
            String zipFileName = null;
            String fileName = "JavaWrapper.zip";

            copyfile(home + File.separator + "lib" + File.separator + "commons-logging-1.1.jar", home + File.separator + "agent" + File.separator + "commons-logging-1.1.jar");
            copyfile(home + File.separator + "lib" + File.separator + "PasswordManagerPro.jar", home + File.separator + "agent" + File.separator + "PasswordManagerPro.jar");
            copyfile(home + File.separator + "lib" + File.separator + "ws-commons-util-1.0.2.jar", home + File.separator + "agent" + File.separator + "ws-commons-util-1.0.2.jar");
            copyfile(home + File.separator + "lib" + File.separator + "xmlrpc-client-3.1.3.jar", home + File.separator + "agent" + File.separator + "xmlrpc-client-3.1.3.jar");
            copyfile(home + File.separator + "lib" + File.separator + "xmlrpc-common-3.1.3.jar", home + File.separator + "agent" + File.separator + "xmlrpc-common-3.1.3.jar");

            final ArrayList files = new ArrayList();

            zipFileName = home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + fileName;
            files.add(home + File.separator + "agent" + File.separator + "JAVA_API.conf");
            files.add(home + File.separator + "agent" + File.separator + "PMPAPIExample.java");
            files.add(home + File.separator + "agent" + File.separator + "PMPAPIExample.class");
            files.add(home + File.separator + "agent" + File.separator + "commons-logging-1.1.jar");
            files.add(home + File.separator + "agent" + File.separator + "PasswordManagerPro.jar");
            files.add(home + File.separator + "agent" + File.separator + "ws-commons-util-1.0.2.jar");
            files.add(home + File.separator + "agent" + File.separator + "xmlrpc-client-3.1.3.jar");
            files.add(home + File.separator + "agent" + File.separator + "xmlrpc-common-3.1.3.jar");

            byte[] buf = new byte[1024];

            out = new ZipOutputStream(new FileOutputStream(zipFileName));
            int size = files.size();

            for (int i = 0; i < size; i++) {
                FileInputStream in = null;
                try {
                    String file = (String) files.get(i);
                    in = new FileInputStream(file);

                    out.putNextEntry(new ZipEntry("JavaWrapper" + File.separator + "lib" + File.separator + file.substring(file.lastIndexOf(File.separator) + 1)));

                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }

                }
            }

            out = zipDirectory(home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "help" + File.separator + "javadocs" + File.separator, out);

            String file = home + File.separator + "agent" + File.separator + "API_README.txt";

            FileInputStream in = new FileInputStream(file);
            try {
                out.putNextEntry(new ZipEntry("JavaWrapper" + File.separator + "API_README.txt"));

                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
            } finally {
                in.close();
            }
            return fileName;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        } finally {
            if (out != null) {
                out.close();
            }

        }
        return "FAILURE";
    }

    public static ZipOutputStream zipDirectory(String sourceDir, ZipOutputStream zos) {

        try {
            File zipDir = new File(sourceDir);
            String[] dirList = zipDir.list();
            byte[] readBuffer = new byte[2156];
            int bytesIn = 0;

            for (int i = 0; i < dirList.length; i++) {
                File f = new File(zipDir, dirList[i]);
                if (f.isDirectory()) {
                    String filePath = f.getPath();
                    zipDirectory(filePath, zos);
                    continue;
                }

                String file = f.toString();
                FileInputStream fis = new FileInputStream(f);
                try {
                    ZipEntry anEntry = new ZipEntry("JavaWrapper" + File.separator + file.substring(file.lastIndexOf("javadocs" + File.separator)));
                    zos.putNextEntry(anEntry);

                    while ((bytesIn = fis.read(readBuffer)) != -1) {
                        zos.write(readBuffer, 0, bytesIn);
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
            return zos;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    public static void copyfile(String srcFile, String destFile) {
        try {
            File f1 = new File(srcFile);
            File f2 = new File(destFile);
            InputStream in = new FileInputStream(f1);

            OutputStream out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (FileNotFoundException ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        } catch (IOException e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    public static String getIpAddress() {
        return (String) ipAddress.get();
    }

    public static void setIpAddress(String ipAddress) {
        PMPAPIUtils.ipAddress.set(ipAddress);
    }

    public static String getUsername() {
        return (String) username.get();
    }

    public static void setUsername(String username) {
        PMPAPIUtils.username.set(username);
    }

    public static String getErrorMessage() {
        return (String) errorMessage.get();
    }

    public static void setErrorMessage(String errorMessage) {
        PMPAPIUtils.errorMessage.set(errorMessage);
    }

    public static String ocspValidate(X509Certificate certificate) {
        try {
            ArrayList proxyDetails = ProxyServerUtil.getProxyServerDetails();
            boolean isDirectConnectionToInternet = Boolean.valueOf(proxyDetails.get(0).toString()).booleanValue();
            String proxyHost = "";
            String proxyPort = "";
            String proxyUsername = "";
            String proxyPassword = "";
            proxyHost = proxyDetails.get(1).toString();
            if (!"0".equals(proxyDetails.get(2).toString())) {
                proxyPort = proxyDetails.get(2).toString();
            }
            proxyUsername = proxyDetails.get(3).toString();

            if (proxyDetails.get(4) != null) {
                proxyPassword = proxyDetails.get(4).toString();
            }

            // checking wheather this account is PMPaccount or not.
            boolean isPMPAccount = PMPReportUtils.isPMPAccountForMail(new Long(5));

            // Getting the stored credential details used for the proxy account
            Hashtable credetialDetails = PMPReportUtils.getMailSettingCredential(new Long(5));

            if (isPMPAccount) {
                int credetialDetailsSize = credetialDetails.size();
                Long accId = new Long(0);
                if (credetialDetailsSize != 0) {
                    accId = (Long) credetialDetails.get("ACCOUNTID");
                }
                proxyUsername = PMPUtils.getAccountName(new Long(accId));
                proxyPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(new Long(accId)));
            }

            if (!isDirectConnectionToInternet) {
                System.setProperty("http.proxyHost", proxyHost);
                System.setProperty("http.proxyPort", proxyPort);
                if (!("".equals(proxyUsername)) && (!("".equals(proxyPassword)))) {

                    System.setProperty("http.proxyUser", proxyUsername);
                    System.setProperty("http.proxyPassword", proxyPassword);
                }
            }

            Security.setProperty("ocsp.enable", "true");

            CertPath certPath = null;
            Vector certs = new Vector();
            certs.add(certificate);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            certPath = certificateFactory.generateCertPath(certs);

            KeyStore keyStore = KeyStore.getInstance("JKS");
            String password = ClientUtil.getTrustStorePassword();
            String home = PasstrixliteUtil.getSystemProperty("server.dir");
            if (home == null) {
                home = PasstrixliteUtil.getSystemProperty("server.home");
            }
            String trustStoreFile = home + File.separator + ClientUtil.getTrustStore();
            FileInputStream fis = new FileInputStream(trustStoreFile);
            keyStore.load(fis, password.toCharArray());
            fis.close();

            PKIXParameters params = new PKIXParameters(keyStore);
            params.setRevocationEnabled(true);

            CertPathValidator pathValidator = CertPathValidator.getInstance("PKIX");
            pathValidator.validate(certPath, params);
            return "SUCCESS";
        } catch (CertPathValidatorException e) {
            String errMessage = e.getMessage();
            // A certificate without a reachable OCSP responder is accepted
            if (errMessage != null && ("Must specify the location of an OCSP Responder".equals(errMessage) || "Cannot find the location of the OCSP Responder".equals(errMessage) || errMessage.endsWith("Certificate does not specify OCSP responder"))) {
                return "SUCCESS";
            }
            log.log(Level.FINEST, e.getMessage(), e);
            return e.getMessage();
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            return e.getMessage();
        }
    }

    public static void updateClientAuth(String clientAuthVal) {
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        if (home == null) {
            home = PasstrixliteUtil.getSystemProperty("server.home");
        }
        String fileName = home + File.separator + "conf" + File.separator + "server.xml";
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line = null;
            String auth = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                String Port[] = null;
                String mes[] = null;

                if (line.contains("clientAuth=\"false\"") || line.contains("clientAuth=\"want\"")) { //check pattern
                    mes = line.split("clientAuth=\"");
                    if (mes != null) {
                        Port = mes[1].split("\"");
                        if (Port != null) {
                            auth = Port[0];
                        }
                    }
                    line = mes[1].replace(auth, clientAuthVal);
                    line = mes[0] + "clientAuth=\"" + line;

                    sb = sb.append(line);
                    sb = sb.append("\n");
                } else {
                    sb = sb.append(line);
                    sb = sb.append("\n");
                }

            }
            br.close();
            String str = sb.toString();
            BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
            bw.write(str);
            bw.close();
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
    }

    public static String getCertCN(String subject) throws Exception {

        String certCN = "";
        int index = subject.indexOf("CN=");
        subject = subject.substring(index);
        index = subject.indexOf(",");
        if (index < 0) {
            certCN = subject.substring(3);
        } else {
            certCN = subject.substring(3, index);
        }

        return certCN;
    }

    public static boolean isBookmarkletHelpHidden(String userIdString) throws Exception {
        boolean hidden = true;

        Long userID = Long.parseLong(userIdString);
        Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());

        Column column = new Column("Ptrx_TabPreference", "USERID");
        Criteria crit = new Criteria(column, userID, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
        if (!dataObj.isEmpty()) {
            hidden = (Boolean) dataObj.getValue("Ptrx_TabPreference", "HIDEBOOKMARKLETHELP", crit);

        }

        return hidden;
    }
	
	/**
	 * Returns a map with "totalRows", per-resource entries for the requested page, and
	 * "numberOfRowsFetched". It returns null on any failure. viewType picks the source query: all,
	 * RDP, or SSH passwords; favourites; or recent passwords.
	 */
	public static Map<String, Object> getSharedResourcesforApi(Long userId, String viewType, int startIndex, int limit, String searchType, String searchColumn, String searchValue, Criteria searchCriteria) throws Exception {
		Map<String, Object> sharedResourcesDetailsMap = new LinkedHashMap<String, Object>();
		try {
			// Closing the SelectQueryUtil at the end of this block also ends both query
			// executions. Each DataSet is closed before the next query runs.
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
				SelectQuery query = null;
				SelectQuery cntquery = null;
				// A null viewType throws inside the switch and ends in the catch below, which
				// returns null.
				switch (viewType) {
					case "ALLMYPASSWORD":
					case "WINDOWSRDPPASSWORD":
					case "LINUXSSHPASSWORD":
						{
							SelectQuery subQuerycnt = PasswordHandler.getComputedSelectQuery(userId, false);
							String subQueryDerivedTableName = "Ptrx_Pwds";
							// For the RDP and SSH views, an extra criterion on PTRX_AID is set on
							// the inner query. ALLMYPASSWORD uses the computed query as returned.
							if (!"ALLMYPASSWORD".equals(viewType)) {
								subQuerycnt.setCriteria(new Criteria(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"),
										null, 1));
							}
							List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "DOMAINNAME"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_LNAME"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_PWD"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_ATYPE"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DEPT"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_LOTN"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C1"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C2"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C3"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C4"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C5"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C6"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C7"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C8"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C9"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C10"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C11"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C12"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C13"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C14"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C15"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C16"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C17"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C18"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C19"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C20"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C21"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C22"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C23"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C24"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A1"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A2"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A3"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A4"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A5"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A6"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A7"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A8"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A9"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A10"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A11"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A12"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A13"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A14"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A15"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A16"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A17"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A18"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A19"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A20"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A21"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A22"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A23"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "A24"), false));
							subQueryGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_NOTES"), false));
							// Every selected column of the inner query is grouped, so rows that
							// repeat identically across all of them collapse into one before
							// anything is counted.
							subQuerycnt.setGroupByClause(new GroupByClause(subQueryGroupByList));
							// From here on the alias names the wrapping derived table. Both the
							// search criteria and the selected columns below must refer to
							// "ResourceTable", not "Ptrx_Pwds".
							subQueryDerivedTableName = "ResourceTable";
							cntquery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							// COUNT(DISTINCT PTRX_RID) counts resources, not accounts. totalRows
							// therefore matches the one-row-per-resource page query, not the
							// number of accounts.
							Column col = Column.createFunction("COUNT", new Object[] {
									Column.createFunction("DISTINCT", new Object[] { Column.getColumn(subQueryDerivedTableName, "PTRX_RID") }) });
							col.setDataType("BIGINT");
							col.setColumnAlias("count");
							cntquery.addSelectColumn(col);
							// A caller-supplied Criteria takes precedence over the
							// searchType/searchColumn/searchValue triple. Either way it is rebuilt
							// against the derived-table alias and then applied to both the count
							// and the page query, so totalRows reflects the same filter as the
							// listed rows.
							searchCriteria =
									searchCriteria != null ? getQueryCriteria(subQueryDerivedTableName, viewType, searchCriteria)
											: getQueryCriteria(subQueryDerivedTableName, viewType, searchType, searchColumn, searchValue);
							cntquery.setCriteria(searchCriteria);
							// This wraps the same subQuerycnt object that cntquery wraps. A later
							// change to subQuerycnt would alter both the count and the page query.
							SelectQuery subQueryCriteria = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"));
							subQueryCriteria.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"));
							subQueryCriteria.setCriteria(searchCriteria);
							List<GroupByColumn> subQueryCriteriaGroupByList = new ArrayList<GroupByColumn>();
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"), false));
							subQueryCriteria.setGroupByClause(new GroupByClause(subQueryCriteriaGroupByList));
							String subQueryCriteriaDerivedTableName = "PTRX_DUMMYTABLE";
							SelectQuery cntQuerycriteria = new SelectQueryImpl(
									new DerivedTable(subQueryCriteriaDerivedTableName, subQueryCriteria));
							// The page query is three levels deep. ResourceTable holds the
							// collapsed account rows, PTRX_DUMMYTABLE groups them to one row per
							// account per resource, and this level groups per resource. For
							// example, a resource with accounts 5 and 7, where account 5 appears
							// twice in ResourceTable, yields one row with count 2.
							query = cntQuerycriteria;
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RID"));
							Column colcnt = Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_AID").count();
							colcnt.setDataType("BIGINT");
							colcnt.setColumnAlias("count");
							query.addSelectColumn(colcnt);
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RNAME"));
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_DESC"));
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_OSTYPE"));
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RURL"));
							query.addSelectColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_DNSN"));
							subQueryCriteriaGroupByList = new ArrayList<GroupByColumn>();
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RID"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RNAME"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_DESC"), false));
							subQueryCriteriaGroupByList.add(new GroupByColumn(
									Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RURL"), false));
							subQueryCriteriaGroupByList.add(
									new GroupByColumn(Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_DNSN"), false));
							query.setGroupByClause(new GroupByClause(subQueryCriteriaGroupByList));
							// Pages follow resource name order. Without a sort, the range applied
							// below would not select a predictable slice.
							query.addSortColumn(new SortColumn(
									Column.getColumn(subQueryCriteriaDerivedTableName, "PTRX_RNAME"), true, false, null));
							break;
						}
					case "FAVOURITEPASSWORD":
						{
							SelectQuery subQuerycnt = PMPConstantsQuery.getPgsqlFavAutoLogons(userId);
							String subQueryDerivedTableName = "PasswordTable";
							cntquery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							Column col = Column.createFunction("COUNT", new Object[] {
									Column.createFunction("DISTINCT", new Object[] { Column.getColumn(subQueryDerivedTableName, "PTRX_RID") }) });
							col.setDataType("BIGINT");
							col.setColumnAlias("count");
							cntquery.addSelectColumn(col);
							searchCriteria =
									searchCriteria != null ? getQueryCriteria(subQueryDerivedTableName, viewType, searchCriteria)
											: getQueryCriteria(subQueryDerivedTableName, viewType, searchType, searchColumn, searchValue);
							cntquery.setCriteria(searchCriteria);
							query = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"));
							// Unlike the ALLMYPASSWORD branch, there is no intermediate grouping
							// here. This counts every row per resource that the favourites query
							// returns.
							Column colcnt = Column.getColumn(subQueryDerivedTableName, "PTRX_AID").count();
							colcnt.setDataType("BIGINT");
							colcnt.setColumnAlias("count");
							query.addSelectColumn(colcnt);
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"));
							query.setCriteria(searchCriteria);
							List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"), false));
							query.setGroupByClause(new GroupByClause(subQueryGroupByList));
							query.addSortColumn(
									new SortColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), true, false, null));
							break;
						}
					case "RECENTLYACCESSEDPASSWORD":
					case "RECENTPASSWORD":
						{
							SelectQuery subQuerycnt = PMPConstantsQuery.getPgsqlRecentPasswords(userId);
							String subQueryDerivedTableName = "PasswordTable";
							cntquery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							Column col = Column.createFunction("COUNT", new Object[] {
									Column.createFunction("DISTINCT", new Object[] { Column.getColumn(subQueryDerivedTableName, "PTRX_RID") }) });
							col.setDataType("BIGINT");
							col.setColumnAlias("count");
							cntquery.addSelectColumn(col);
							searchCriteria =
									searchCriteria != null ? getQueryCriteria(subQueryDerivedTableName, viewType, searchCriteria)
											: getQueryCriteria(subQueryDerivedTableName, viewType, searchType, searchColumn, searchValue);
							cntquery.setCriteria(searchCriteria);
							query = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuerycnt));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"));
							Column colcnt = Column.getColumn(subQueryDerivedTableName, "PTRX_AID").count();
							colcnt.setDataType("BIGINT");
							// This count has no "count" alias, unlike the other branches. The
							// result loop still works because it reads columns by position, not by
							// alias.
							query.addSelectColumn(colcnt);
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"));
							query.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"));
							query.setCriteria(searchCriteria);
							List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"), false));
							subQueryGroupByList
									.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"), false));
							query.setGroupByClause(new GroupByClause(subQueryGroupByList));
							query.addSortColumn(
									new SortColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), true, false, null));
							break;
						}
				}
				try (DataSet ds = selectQueryUtil.execute(cntquery)) {
				Long totRowsCount = null;
					// The count query yields a single row. totalRows is only put in the map when a
					// row comes back, so the key can be absent.
					while (ds.next()) {
					totRowsCount = ds.getLong(1);
					sharedResourcesDetailsMap.put("totalRows", totRowsCount);
					}
					if (totRowsCount != null && Integer.parseInt(totRowsCount.toString()) < limit)  {
					query.setRange(null);
					}
				}
				if (query != null) {
					// The +1 turns the zero-based startIndex into the range start. For example,
					// startIndex 25 with limit 25 asks for the 26th to 50th rows.
					query.setRange(new Range(startIndex + 1, limit));
				}
				int count = 0;
				try (DataSet ds = selectQueryUtil.execute(query)) {
					while (ds.next()) {
						// Reads are by position, so they rely on the select order resource id,
						// account count, name, description, OS type, URL, DNS name. Reordering any
						// addSelectColumn call in any branch shifts these values.
						Long resId = ds.getLong(1);
						Long noOfAccounts = ds.getLong(2);
						String resName = ds.getString(3);
						String resDesc = ds.getString(4);
						String osType = ds.getString(5);
						// The OS id is derived from the OS type text of each row and feeds only
						// the auto-logon lookup.
						Long osId = PersistenceHandler.getOsId(osType);
						String resUrl = ds.getString(6);
						String dnsName = ds.getString(7);
						// The auto-logon helpers are looked up once per resource row, so each page
						// issues one extra lookup per resource returned.
						ArrayList resourceAutoLogonList = PMPAPIUtils.getAutoLogonHelper(osId, resId, userId, PMPAPIUtils.supportedAutoLogonHelperInResourceLevel);
						// Each row's values go under keys suffixed with its zero-based index.
						// numberOfRowsFetched tells the caller how many suffixes exist, and
						// LinkedHashMap keeps totalRows first and the row groups in result order.
						sharedResourcesDetailsMap.put("resId" + count , resId);
						sharedResourcesDetailsMap.put("noOfAccounts" + count , noOfAccounts);
						sharedResourcesDetailsMap.put("resName" + count , resName);
						sharedResourcesDetailsMap.put("resDesc" + count , resDesc);
						sharedResourcesDetailsMap.put("resType" + count , osType);
						sharedResourcesDetailsMap.put("resUrl" + count , resUrl);
						sharedResourcesDetailsMap.put("dnsName" + count , dnsName);
						sharedResourcesDetailsMap.put("resourceAutoLogonList" + count, resourceAutoLogonList);
						count++;
					}
				}
				sharedResourcesDetailsMap.put("numberOfRowsFetched", count);
			}
		}
		catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
                    return null;
                }
                return sharedResourcesDetailsMap;
	}
    /**
     * Builds the listing filter from the view's OS-type condition and an optional column search.
     */
    private static Criteria getQueryCriteria(
        final String derivedTableName,
        final String viewType,
        final String searchType,
        final String searchColumn,
        final String searchValue
    )
        throws Exception
    {
        // Query criteria for Windows RDP or Linux SSH views
        Criteria rdpCriteria = null;
        if (
            "WINDOWSRDPPASSWORD".equals(viewType)
            || "LINUXSSHPASSWORD".equals(viewType)
        )
        {
            if ("WINDOWSRDPPASSWORD".equals(viewType))
            {
                rdpCriteria = AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(
                    derivedTableName, "WindowsRDP", false
                );
            }
            else
            {
                // Only LINUXSSHPASSWORD reaches here, since the outer test admits just two view
                // types.
                rdpCriteria = AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(
                    derivedTableName, "LinuxSSH", false
                );
            }
        }

        // query criteria for search
        Criteria searchCriteria = null;
        // "ALL" is kept out of this branch so a whole-row search goes to the next branch, which
        // ignores searchType; with a null searchType and any other column, no search filter is
        // built.
        if (
            searchType != null
            && searchColumn != null
            && ! "ALL".equals(searchColumn)
        )
        {
            searchCriteria = PMPAPIPasswordUtil.getSearchCriteria(
                derivedTableName, searchType, searchColumn, searchValue
            );
        }
        else if ("ALL".equals(searchColumn))
        {
            searchCriteria = PMPUtils.getSearchCriteriaTemp(
                derivedTableName, searchValue
            );
        }

        // The result is null when the view type is neither RDP nor SSH and no search applies, so
        // callers must handle a missing filter.
        searchCriteria = searchCriteria != null
            ? searchCriteria.and(rdpCriteria)
            : rdpCriteria;

        return searchCriteria;
    }

    /**
     * Applies the same view filter to a caller-supplied criteria; with null input only the view
     * filter is returned, which is null for other view types.
     */
    private static Criteria getQueryCriteria(
        final String derivedTableName,
        final String viewType,
        final Criteria inputCriteria
    )
        throws Exception
    {
        // Query criteria for Windows RDP or Linux SSH views
        Criteria rdpCriteria = null;
        if (
            "WINDOWSRDPPASSWORD".equals(viewType)
            || "LINUXSSHPASSWORD".equals(viewType)
        )
        {
            if ("WINDOWSRDPPASSWORD".equals(viewType))
            {
                rdpCriteria = AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(
                    derivedTableName, "WindowsRDP", false
                );
            }
            else
            {
                rdpCriteria = AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(
                    derivedTableName, "LinuxSSH", false
                );
            }
        }

        Criteria queryCriteria = rdpCriteria;

        if (
            inputCriteria != null
        )
        {
            queryCriteria = inputCriteria.and(rdpCriteria);
        }

        return queryCriteria;
    }

    public static Map<String, Object> getResourceAccountListforApi(
        final Long userId,
        final String viewType,
        final Long resourceId,
        final Long grpId,
        final int startIndex,
        final int limit,
        final String searchType,
        final String searchColumn,
        final String searchValue
    )
    throws Exception
    {
        // Passes null as the final argument; every other value goes through unchanged.
        return getResourceAccountListforApi(
            userId,
            viewType,
            resourceId,
            grpId,
            startIndex,
            limit,
            searchType,
            searchColumn,
            searchValue,
            null
        );
    }
	
	/**
	 * Returns one resource's details plus one page of its accounts as seen by userId. The map
	 * holds totalRows (built only for the listing views), the resource fields, customField,
	 * resourceAutoLogonList, and accountList keyed by account ID. When grpId is set, the three
	 * listing views use the group query instead of the user's computed query.
	 */
	public static Map<String, Object> getResourceAccountListforApi(Long userId, String viewType, Long resourceId, Long grpId, int startIndex, int limit, String searchType, String searchColumn, String searchValue, String clientType) throws Exception {
		// A null clientType (no particular client) is neither remote connect nor add-on. Any other
		// value must parse as an int: a non-numeric one throws NumberFormatException here, before
		// the limit check and outside both catches below.
		boolean isRemoteConnectRequest  = clientType != null && PMPAPIUtil.isClientRequestFromRemoteConnect(Integer.parseInt(clientType));
		boolean isRequestFromAddon = clientType != null && PMPAPIUtil.isClientRequestFromAddon(Integer.parseInt(clientType));
    	// Remote-connect and add-on clients skip this check, so their limit reaches the Range as
    	// given. Any other client with a limit of 0, a negative limit, or one above
    	// RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS gets PMPAPIException 40017.
    	if ((limit > 0 && limit <= RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) || isRemoteConnectRequest || isRequestFromAddon) {
	        try {
                Map<String, Object> resourceAccountDetailsMap = new LinkedHashMap<String, Object>();
                // The SelectQueryUtil is closed when this block ends, after both result sets have
                // been read.
                try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                    // Both queries stay null for a viewType that matches no case. countQuery also
                    // stays null for the favourite and recent views. A null viewType makes the
                    // switch throw NullPointerException.
                    SelectQuery query = null,countQuery=null;
				
				// Resource table related datas
                    switch(viewType) {
					// These three view types share one query; the view type itself adds no filter.
					case "ALLMYPASSWORD":
					case "WINDOWSRDPPASSWORD":
					case "LINUXSSHPASSWORD":
						//	Get the Query With Group Based Table Name 
						if(grpId != null){
							SelectQuery originalQuery = PasswordHandler
									.getPasswordGroupQueryGroupShareType(userId, grpId);
							// The same derived-table alias names the columns in both countQuery
							// and subQuery, so every Column.getColumn call below must use it.
							String subQueryDerivedTableName = "Resourcetable";
							countQuery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, originalQuery));

							// This counts distinct account IDs rather than rows, so repeated rows
							// for the same account in the base query do not inflate totalRows.
							Column distinctAccIdCountCol = Column.createFunction("COUNT", new Object[] {Column.createFunction("DISTINCT", new Object[] { Column.getColumn(subQueryDerivedTableName,"PTRX_AID")}) });
							// BIGINT lets the count be read back with getLong.
							distinctAccIdCountCol.setDataType("BIGINT");
							distinctAccIdCountCol.setColumnAlias("count");
							countQuery.addSelectColumn(distinctAccIdCountCol);
							// The count uses the same resource and search filter as the row query,
							// so totalRows covers the whole filtered set that the pages are cut
							// from.
							countQuery.setCriteria(new Criteria(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,subQueryDerivedTableName)));
							
							SelectQuery subQuery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, originalQuery));
							subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_AID"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RNAME"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DESC"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LNAME"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_TIME"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DNSN"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DEPT"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LOTN"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_OSTYPE"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RURL"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_NOTES"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C1"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C2"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C3"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C4"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C5"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C6"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C7"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C8"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C9"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C10"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C11"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C12"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C13"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C14"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C15"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C16"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C17"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C18"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C19"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C20"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C21"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C22"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C23"));
		        			subQuery.addSelectColumn(Column.getColumn(subQueryDerivedTableName,"C24"));
		        			subQuery.setCriteria(new Criteria(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,subQueryDerivedTableName)));
							// Grouping on every selected column collapses identical rows. The
							// outer query repeats this after applying its own filter.
							List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_AID"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RNAME"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DESC"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LNAME"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_TIME"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DNSN"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DEPT"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LOTN"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_OSTYPE"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RURL"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_NOTES"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C1"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C2"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C3"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C4"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C5"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C6"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C7"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C8"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C9"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C10"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C11"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C12"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C13"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C14"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C15"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C16"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C17"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C18"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C19"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C20"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C21"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C22"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C23"),false));
							subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C24"),false));
							subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
							// The second wrapper repeats the filter and grouping over the grouped
							// subquery. The Range set later applies to this outermost query.
							String finalQueryDerivedTableName = "PTRX_DUMMYTABLE";	
							query = new SelectQueryImpl(new DerivedTable(finalQueryDerivedTableName, subQuery));
							// The row loop reads these columns by position, so all four branches
							// must keep this order: 1 PTRX_RID, 3 PTRX_RNAME, 4 PTRX_DESC, 5
							// PTRX_LNAME, 7 PTRX_DNSN, 8 PTRX_DEPT, 9 PTRX_LOTN, 10 PTRX_OSTYPE,
							// 11 PTRX_RURL, 12 PTRX_NOTES, then C1 to C24 at positions 13 to 36.
							query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_AID"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RNAME"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DESC"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_TIME"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DNSN"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DEPT"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LOTN"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_OSTYPE"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RURL"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_NOTES"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C1"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C2"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C3"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C4"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C5"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C6"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C7"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C8"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C9"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C10"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C11"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C12"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C13"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C14"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C15"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C16"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C17"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C18"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C19"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C20"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C21"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C22"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C23"));
		        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C24"));
		        			query.setCriteria(new Criteria(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,finalQueryDerivedTableName)));
							List<GroupByColumn> finalGroupByList = new ArrayList<GroupByColumn>();
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_AID"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RNAME"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DESC"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_TIME"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DNSN"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DEPT"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LOTN"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_OSTYPE"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RURL"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_NOTES"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C1"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C2"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C3"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C4"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C5"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C6"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C7"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C8"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C9"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C10"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C11"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C12"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C13"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C14"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C15"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C16"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C17"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C18"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C19"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C20"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C21"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C22"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C23"),false));
							finalGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C24"),false));
							query.setGroupByClause(new GroupByClause(finalGroupByList));
							// Paging with a Range needs a fixed row order, since SQL gives none
							// without ORDER BY. Rows are sorted on PTRX_LNAME.
							query.addSortColumn(new SortColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"), true, false, null));
							// Leaves the switch so the non-group query below is not built.
							break; 
						}
						//	Get the Query
						SelectQuery originalQuery = PasswordHandler
							.getComputedSelectQuery(userId, false);
						String subQueryDerivedTableName = "Ptrx_Pwds";
						List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RID"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_AID"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RNAME"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DESC"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"DOMAINNAME"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LNAME"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_PWD"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_ATYPE"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_TIME"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DNSN"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_DEPT"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_LOTN"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_OSTYPE"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_RURL"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C1"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C2"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C3"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C4"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C5"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C6"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C7"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C8"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C9"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C10"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C11"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C12"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C13"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C14"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C15"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C16"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C17"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C18"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C19"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C20"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C21"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C22"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C23"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"C24"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A1"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A2"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A3"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A4"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A5"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A6"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A7"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A8"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A9"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A10"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A11"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A12"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A13"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A14"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A15"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A16"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A17"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A18"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A19"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A20"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A21"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A22"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A23"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"A24"),false));
						subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName,"PTRX_NOTES"),false));
						// The grouping is set on the base query object itself. Both countQuery and
						// query wrap that object below, so it shapes both of them. It also groups
						// on columns the outer query never selects: DOMAINNAME, PTRX_PWD,
						// PTRX_ATYPE and A1 to A24.
						originalQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
						String finalQueryDerivedTableName = "PwdTable";
						countQuery = new SelectQueryImpl(new DerivedTable(finalQueryDerivedTableName, originalQuery));

						Column distinctAccIdCountCol = Column.createFunction("COUNT", new Object[] {Column.createFunction("DISTINCT", new Object[] { Column.getColumn(finalQueryDerivedTableName,"PTRX_AID")}) });
						distinctAccIdCountCol.setDataType("BIGINT");
						distinctAccIdCountCol.setColumnAlias("count");
						countQuery.addSelectColumn(distinctAccIdCountCol);
						countQuery.setCriteria(new Criteria(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,finalQueryDerivedTableName)));
						// This wraps the same originalQuery object as countQuery, so both see the
						// grouping set above.
						query = new SelectQueryImpl(new DerivedTable(finalQueryDerivedTableName, originalQuery));
						query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_AID"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RNAME"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DESC"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_TIME"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DNSN"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DEPT"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LOTN"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_OSTYPE"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RURL"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_NOTES"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C1"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C2"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C3"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C4"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C5"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C6"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C7"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C8"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C9"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C10"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C11"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C12"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C13"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C14"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C15"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C16"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C17"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C18"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C19"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C20"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C21"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C22"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C23"));
	        			query.addSelectColumn(Column.getColumn(finalQueryDerivedTableName,"C24"));
	        			query.setCriteria(new Criteria(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,finalQueryDerivedTableName)));
						List<GroupByColumn> finalQueryGroupByList = new ArrayList<GroupByColumn>();
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RID"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_AID"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RNAME"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DESC"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_TIME"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DNSN"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_DEPT"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LOTN"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_OSTYPE"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_RURL"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_NOTES"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C1"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C2"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C3"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C4"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C5"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C6"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C7"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C8"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C9"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C10"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C11"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C12"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C13"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C14"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C15"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C16"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C17"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C18"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C19"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C20"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C21"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C22"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C23"),false));
						finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName,"C24"),false));
						query.setGroupByClause(new GroupByClause(finalQueryGroupByList));
						query.addSortColumn(new SortColumn(Column.getColumn(finalQueryDerivedTableName,"PTRX_LNAME"), true, false, null));
						break;
					// No count query is built for the favourite and recent views, so totalRows is
					// absent for them. These views also have no GROUP BY, so repeated account rows
					// are merged only later, when accounts are keyed by ID.
					case "FAVOURITEPASSWORD":
						query = PMPConstantsQuery.getPgsqlFavAutoLogons(userId);
						String derivedTableName = "PasswordTable";
						query = new SelectQueryImpl(new DerivedTable(derivedTableName, query));
						query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RID"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_AID"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RNAME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DESC"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_TIME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DNSN"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DEPT"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LOTN"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_OSTYPE"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RURL"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_NOTES"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C1"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C2"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C3"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C4"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C5"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C6"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C7"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C8"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C9"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C10"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C11"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C12"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C13"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C14"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C15"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C16"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C17"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C18"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C19"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C20"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C21"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C22"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C23"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C24"));
						query.setCriteria(new Criteria(Column.getColumn(derivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,derivedTableName)));
						query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"), true, false, null));
						break;
					case "RECENTLYACCESSEDPASSWORD":
					case "RECENTPASSWORD":
						query = PMPConstantsQuery.getPgsqlRecentPasswords(userId);
						// derivedTableName was declared in the previous case. A switch body is one
						// scope, so the name is visible here, but it must be assigned before it is
						// used.
						derivedTableName = "PasswordTable";
						query = new SelectQueryImpl(new DerivedTable(derivedTableName, query));
						query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RID"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_AID"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RNAME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DESC"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_TIME"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DNSN"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DEPT"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LOTN"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_OSTYPE"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RURL"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_NOTES"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C1"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C2"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C3"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C4"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C5"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C6"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C7"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C8"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C9"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C10"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C11"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C12"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C13"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C14"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C15"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C16"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C17"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C18"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C19"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C20"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C21"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C22"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C23"));
	        			query.addSelectColumn(Column.getColumn(derivedTableName,"C24"));
						query.setCriteria(new Criteria(Column.getColumn(derivedTableName,"PTRX_RID"), resourceId, 0).and(getSearchCriteria(searchType,searchColumn,searchValue,derivedTableName)));
						query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"), true, false, null));
						break;
				}
				// The count query returns one row, so totalRows ends up holding that single value.
				if(countQuery!=null){
				try(DataSet dataSet = selectQueryUtil.execute(countQuery)) {
					while(dataSet.next()){
						Long totalCount = dataSet.getLong(1);
						resourceAccountDetailsMap.put("totalRows", totalCount);
					}
				}
				}
				
				if(query!=null){
					// The +1 turns the 0-based startIndex into the Range start. For example,
					// startIndex 0 with limit 25 fetches rows 1 to 25, and startIndex 25 fetches
					// rows 26 to 50.
					query.setRange(new Range(startIndex+1, limit));
				}
				
				try(DataSet dataSet = selectQueryUtil.execute(query)){
					// i counts the rows read. Resource-level fields, custom fields and auto-logon
					// helpers are filled once from the first row; later rows add only their
					// account.
					int i = 0 ;
					Map hashOutput = new LinkedHashMap();
					Map custHashOutput = new LinkedHashMap();
					while(dataSet.next()){
						Long resId = dataSet.getLong(1);
						String resName = dataSet.getString(3);
						String resDesc = dataSet.getString(4);
						String osType = dataSet.getString(10);
						// The osId from each row is also passed to that row's auto-logon lookup
						// below.
						Long osId = PersistenceHandler.getOsId(osType);
						String policy = PMPUtils.getResourcePolicy(resId);
						String dept = dataSet.getString(8);
						String loct = dataSet.getString(9);
						String resourceurl = dataSet.getString(11);
						String owner = PMPUtils.getResourceOwner(resId.longValue());
						String dnsName = dataSet.getString(7);
						String domainName = PMPUtils.getDomainName(resId);
						int rdpPort = PMPUtils.getResourcePort(String.valueOf(resId));
						int sshPort=PMPUtils.getSSHPort(String.valueOf(resId));
						if(i == 0){
							resourceAccountDetailsMap.put("resId",resId);
							resourceAccountDetailsMap.put("resName", resName);
							resourceAccountDetailsMap.put("resDesc", resDesc);
							resourceAccountDetailsMap.put("osType",osType);
							resourceAccountDetailsMap.put("osId", osId);
							resourceAccountDetailsMap.put("policy", policy);
							resourceAccountDetailsMap.put("dept", dept);
							resourceAccountDetailsMap.put("dnsName", dnsName);
							resourceAccountDetailsMap.put("domainName", domainName);
							resourceAccountDetailsMap.put("loct", loct);
							resourceAccountDetailsMap.put("resourceURL",resourceurl);
							resourceAccountDetailsMap.put("owner",owner);
							resourceAccountDetailsMap.put("rdpPort", rdpPort);
							resourceAccountDetailsMap.put("sshPort", sshPort);

							ArrayList resourceAutoLogonList = getAutoLogonHelper(osId,resId,userId);
							resourceAccountDetailsMap.put("resourceAutoLogonList", resourceAutoLogonList);

							//get Resource Custom Fields
							HashMap customAttriLabelHash = PMPUtils.getResourceCustDetails(new Long(resId.longValue()),true);
        			        Set keySet = customAttriLabelHash.keySet();
        			        Iterator it = keySet.iterator();
        			        while(it.hasNext()){
								// A fresh map is made per key and is stored only when one of the
								// loops matches.
								HashMap customFieldHash = new HashMap();
        			            String label = (String)it.next();     
								// COLUMN_SCHARk sits at position 29 + k, so COLUMN_SCHAR1 to
								// COLUMN_SCHAR3 come from C18 to C20 (positions 30 to 32). These
								// values are decrypted and then HTML-decoded; a null value is
								// shown as "-".
								for(int k = 1;k<=3;k++)	{
									int columnIndex = 29 + k;
									String column = "COLUMN_SCHAR"+k;
									// Keys are trimmed before comparison, so stray spaces around a
									// stored column name still match.
									if(label.trim().equals(column)){
										String value = "-";
										String tempVal = dataSet.getString(columnIndex);
										if(tempVal!=null) {
											value = ClientUtil.decodeToHtmlAlone(PasstrixCryptoUtil.decrypt(tempVal));
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","Password");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", value);
										custHashOutput.put(column,customFieldHash);
									}
								}	
								// COLUMN_CHARk sits at position 12 + k, so COLUMN_CHAR1 to
								// COLUMN_CHAR9 come from C1 to C9 (positions 13 to 21).
								for(int k = 1;k<=9;k++)	{
									int columnIndex = 12 + k;
									String column = "COLUMN_CHAR"+k;
									if(label.trim().equals(column)){
										String value = "-";
										if(dataSet.getString(columnIndex)!=null) {
											value = String.valueOf(dataSet.getString(columnIndex));
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","Character");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", value);
										custHashOutput.put(column,customFieldHash);
									}
								}	
								// COLUMN_DATEk sits at position 25 + k, so COLUMN_DATE1 to
								// COLUMN_DATE4 come from C14 to C17 (positions 26 to 29).
								for(int k = 1;k<=4;k++)	{ 
									int columnIndex = 25 + k ;
									String column = "COLUMN_DATE"+k;
									if(label.trim().equals(column)){
										String date = "-";
										// On MSSQL the date arrives as text in one of two shapes.
										// Text containing a dash is parsed as "yyyy-MM-dd
										// hh:mm:ss.S"; anything else is parsed as "MMM d yyyy
										// hh:mmaaa". Only month, day and year are passed on. A
										// value that fails to parse becomes "-".
										if(PersistenceHandler.isMSSQL){
											if(dataSet.getString(columnIndex)!=null) {
												date = String.valueOf(dataSet.getString(columnIndex));
												try {
													SimpleDateFormat format = new SimpleDateFormat("MMM d yyyy hh:mmaaa");
													if(date.contains("-")) {
														format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S");
													}
													// SimpleDateFormat takes month names from the JVM
													// default locale, so both the "MMM" parsing and the
													// output follow that locale.
													SimpleDateFormat formatOut = new SimpleDateFormat("MMM d, yyyy");
													Date dt = format.parse(date);
													date = formatOut.format(dt);
												}catch (Exception e) {
													log.log(Level.INFO,e.getMessage());
													log.log(Level.FINEST,e.getMessage(),e);
													date = "-";
												}
											}
										} else {
											// Other databases return a real date. The Timestamp
											// wraps the same millisecond value, and only the day
											// part is formatted.
											if(dataSet.getDate(columnIndex)!=null) {
												Date dt = dataSet.getDate(columnIndex);
												SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
												Timestamp stamp = new Timestamp(dt.getTime());
												date = format.format(stamp);
											}
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","Date");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", date);
										custHashOutput.put(column,customFieldHash);
									}
								}	
								// COLUMN_LONGk sits at position 21 + k, so COLUMN_LONG1 to
								// COLUMN_LONG4 come from C10 to C13 (positions 22 to 25).
								for(int k = 1;k<=4;k++)	{
									int columnIndex = 21 + k ;
									String column = "COLUMN_LONG"+k;
									if(label.trim().equals(column)){
										String value = "-";
										if(dataSet.getString(columnIndex)!=null) {
											value = String.valueOf(dataSet.getString(columnIndex));
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","Numeric");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", value);
										custHashOutput.put(column,customFieldHash);
									}
								}	 
								// COLUMN_FILEk sits at position 32 + k, so COLUMN_FILE1 to
								// COLUMN_FILE4 come from C21 to C24 (positions 33 to 36).
								for(int k = 1;k<=4;k++)	{
									int columnIndex = 32 + k;
									String column = "COLUMN_FILE"+k;
									if(label.trim().equals(column)){
										String value = "-";
										if(dataSet.getString(columnIndex)!=null){
											value = String.valueOf(dataSet.getString(columnIndex));
										}
										customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
										customFieldHash.put("CUSTOMFIELDTYPE","File");
										customFieldHash.put("CUSTOMFIELDCOLUMNNAME",column);
										customFieldHash.put("CUSTOMFIELDVALUE", value);
										custHashOutput.put(column,customFieldHash);
									}
								}	 
							}
							// This is set inside the first-row block, so customField and all
							// resource fields are absent when the query returns no rows.
							resourceAccountDetailsMap.put("customField",custHashOutput);	 
						}

						// The account ID is read by name, not by position. A row without an
						// account ID still advances i, so it can supply the resource fields while
						// adding nothing to accountList.
						String accId = dataSet.getString("PTRX_AID");
						if(accId!=null && !"".equals(accId)) {
							Long accountId = Long.parseLong(accId);
							Long passwdId = PersistenceHandler.getPasswordId(accountId);
							long accessControlId = AccessControlUtils.getAccessControlId(accountId.longValue());
							String accountName = dataSet.getString(5);
							boolean isFavPassword = PasswordUtils.isFavouritePassword(accountId, userId);
							// This passes the resourceId argument, while the other lookups use
							// resId read from the row.
							HashMap autologonDetails = getResourceAutoLogonDetails(osId,resourceId,accountId,userId,passwdId);
							HashMap accountHash = new HashMap();
							accountHash.put("ACCOUNT NAME", accountName);
							accountHash.put("isFavPass", isFavPassword);
							accountHash.put("ACCOUNT ID", accountId);
							Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId.longValue(),passwdId.longValue(),clientType);
							accountHash.put("PASSWORD STATUS", accessControlStatus.get("STATUS"));
							accountHash.put("PASSWDID", passwdId);
							accountHash.put("ACCOUNT PASSWORD POLICY",ResourceUtils.getAccountPolicy(accountId));
							accountHash.put("ACCOUNT_DESCRIPTION",dataSet.getString("PTRX_NOTES")); 
							// The reason prompt needs both the global RETRIEVALREASON setting and
							// the user's own option. The user option is read only when the setting
							// is on.
							boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
							if(retrievalReason)
								retrievalReason = PMPUtils.isUserOptionEnabled(userId,"RETRIEVALREASON");
							boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId,accountId);
							boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);
							boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);
							if(!retrievalHelpDesk &&  helpdeskRetrieve && ! noRetrievalHelpDesk)
								noRetrievalHelpDesk = true ; 
						
							// IS_TICKETID_REQD follows helpdeskRetrieve, while the mandatory flag
							// comes from the per-account retrievalHelpDesk check.
							accountHash.put("ISREASONREQUIRED",retrievalReason);
							accountHash.put("IS_TICKETID_REQD",helpdeskRetrieve);
							accountHash.put("IS_TICKETID_REQD_MANDATORY", retrievalHelpDesk);
							// The ACW ticket flag is true only when a request is required, help
							// desk is configured on this access control, and the HELPDESKCONF
							// setting is on. The && stops at the first false, so the later lookups
							// are skipped.
							boolean isRequestRequired = AccessControlUtils.isRequestRequired(accessControlId,resId,userId);
							if(isRequestRequired && HelpDeskUtil.isHelpDeskAccessControlConfigured(accessControlId) && PMPUtils.isSettingEnabled("HELPDESKCONF"))
									accountHash.put("IS_TICKETID_REQD_ACW",true);
							else
									accountHash.put("IS_TICKETID_REQD_ACW",false) ; 
							
							accountHash.put("PASSWORDREQUEST_REASON_MANDATORY", accessControlStatus.get("PASSWORDREQUEST_REASON_MANDATORY"));
							accountHash.put("AUTOLOGONLIST", autologonDetails.get("AUTOLOGONHELPERLIST"));
							accountHash.put("AUTOLOGONSTATUS", autologonDetails.get("AUTOLOGONHELPERSTATUS") );
							// Remote app lookups run only in the PAM edition, and REMOTEAPPLIST is
							// set only when the result holds it. Other editions always report
							// ISREMOTEAPPONLY as false.
							if(FeatureEditionMapper.isPAM()){
								JSONObject remoteAppObject = AMPPMPIntegUtil.getSharedRemoteApp(new Long(accountId.longValue()),userId);
								accountHash.put("ISREMOTEAPPONLY",remoteAppObject.optBoolean("IS_REMOTE_APP_ONLY"));
								if(remoteAppObject.has("REMOTE_APP_LIST")) {
									accountHash.put("REMOTEAPPLIST",remoteAppObject.getJSONObject("REMOTE_APP_LIST"));
								}
							} else {
								accountHash.put("ISREMOTEAPPONLY",false);
							}
							String userName = PMPUtils.getUserName(userId);
							 //Check for Command Control Rules for Levels
							 JSONObject levelComputedObject = AMPConnector.ampAccess.getLevelComputedCommands(accountId,resourceId,userName);
							 accountHash.put("IS_USER_WITH_COMMAND_CONTROL_ROLE",PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("CommandControlUser").roleName));
							 // Any non-empty result object counts as command control being
							 // configured.
							 if(levelComputedObject.length() >0){ 
							  	accountHash.put("IS_COMMAND_CONTROL_CONFIGURED",true);
							 }
							 else{
							  	accountHash.put("IS_COMMAND_CONTROL_CONFIGURED",false);
							 }
							HashMap recording = AMPConnector.ampAccess.webSessionRecordingAccountStatus(accountId);
							// getOrDefault reports false for any recording type the returned map
							// lacks.
							accountHash.put("IS_WEB_SESSION_RECORDING_ENABLED",recording.getOrDefault("web", false));
							accountHash.put("IS_GATEWAY_SESSION_RECORDING_ENABLED",recording.getOrDefault("gateway", false));
							accountHash.put("IS_RDP_RECORDING_ENABLED",recording.getOrDefault("rdp_recording", false));
							accountHash.put("IS_CLI_RECORDING_ENABLED",recording.getOrDefault("cli_recording", false));
							accountHash.put("IS_REMOTE_CONNECT_RECORDING_ENABLED_GLOBALLY", PAMConnector.pamSensor.isRemoteConnectRecordingEnabledGlobally());
							
							// -1 means no TOTP on this account. TOTP_VALIDITY is put only when a
							// value exists, so readers must treat that key as optional.
							int totpValidity=TOTPUtils.getTOTPValidity(accountId);
							boolean isTOTPConfigured=false;
							if(totpValidity!=-1)
							{
								isTOTPConfigured=true;
								accountHash.put("TOTP_VALIDITY", totpValidity);
							}
							accountHash.put("IS_TOTP_CONFIGURED",isTOTPConfigured);	
							accountHash.put("IS_PRIVATE_KEY_LOGIN_ENABLED",ResourceUtils.isPrivateKeyEnabledForAccount(accountId));
							
							//Domain-Access Helpdesk related params
							String accSyncType = PersistenceHandler.getSyncType(resId.longValue());
							// Domain access fields are added only for accounts on a
							// "windowsdomain" resource that need a request. When the map holds key
							// 0, neither DOMAIN_ACCESS field is set.
							if(("windowsdomain".equals(accSyncType) && isRequestRequired)) {
								Long passReqId = AccessControlUtils.getPasswdReqID(passwdId,userId);
								HashMap<Long,ArrayList<Long>> domainDetails = AccessControlUtils.getPasswdReqDomainDetails(passReqId);
								if(!domainDetails.containsKey(0L)) {
									// Only the first key the iterator returns is used. With
									// several keys, HashMap order decides which one that is. An
									// empty map makes next() throw NoSuchElementException, which
									// lands in the catch below and drops the account list.
									Long domainSelectedOption = domainDetails.keySet().iterator().next();
									ArrayList selectedResourceIds = domainDetails.get(domainSelectedOption);
									accountHash.put("DOMAIN_ACCESS_SELECTED_OPTION", domainSelectedOption);
									accountHash.put("DOMAIN_ACCESS_SELECTED_RESOURCEIDS", selectedResourceIds);
								}
							}
							// The SAP check ignores case, unlike the exact "windowsdomain" match
							// above.
							if("sap".equalsIgnoreCase(accSyncType)) {
								accountHash.put("SAP_USER_TYPE", SAPDBUtils.getSapUserType(new Long(accountId.longValue()),true));
							}
							// Accounts are keyed by account ID, so a later row for the same
							// account replaces the earlier entry but keeps its first position in
							// the LinkedHashMap.
							hashOutput.put(accountId.toString(),accountHash);
						}
						i++;					
					}
					resourceAccountDetailsMap.put("accountList", hashOutput);
				}
				}catch(Exception ex){
					log.log(Level.SEVERE,ex.getMessage(),ex);
					log.log(Level.FINEST,ex.getMessage(),ex);
				}
				// This is also reached after the inner catch, so the returned map may be only
				// partly filled.
				return resourceAccountDetailsMap;
			}
				catch(Exception ex){
					log.log(Level.INFO,ex.getMessage(),ex);
				}
				// Reached only when the outer try fails outside the inner block.
				return null;
			}
			else 
				throw new PMPAPIException(40017, I18NUserUtil.getMsg("java.api.maxLimitExceeded",Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)));	
	       }

	private static Criteria getSearchCriteria(String searchType,String searchColumn,String searchValue,String derivedTableName) throws Exception {
		Criteria searchCriteria = null;
		if(searchType != null && searchColumn != null && "ACCOUNT".equals(searchType) && !"ALL".equals(searchColumn)){
			searchCriteria = PMPAPIPasswordUtil.getSearchCriteria(derivedTableName,searchType,searchColumn,searchValue);
		} else if(searchColumn != null && "ALL".equals(searchColumn)){
			searchCriteria = PMPUtils.getSearchCriteriaTemp(derivedTableName,searchValue); 
		}
		return searchCriteria;
	}
	/**
	 * Takes the value of the first "O=" attribute in a subject string, up to the next comma or the
	 * end. For example "CN=host1,O=Org1,C=IN" gives "Org1", and "CN=host1,O=Org1" also gives
	 * "Org1". A subject with no "O=" makes indexOf return -1, so the substring call throws.
	 */
	public static String getOrgnName(String subject) throws Exception{
		String orgn="__PMP__MSP__ORGN__";
		int index = subject.indexOf("O=");
		subject=subject.substring(index);
		index=subject.indexOf(",");
		if(index<0){
			orgn=subject.substring(2);
		}
		else{
			orgn=subject.substring(2,index);
		}
		return orgn;
	}
	
	/**
	 * Any failure while gathering the details is swallowed, and the caller gets null instead of a
	 * map.
	 */
	public static HashMap getResourceAutoLogonDetails( Long osId, Long resourceId, Long accountId, Long userId, Long passwordId) throws Exception{
		try {
			HashMap hashOutput = null;
			hashOutput = new LinkedHashMap();
			ArrayList autoLogonList =  getAutoLogonHelper(osId, resourceId, userId);
			String dnsName =  ResourceUtils.getDNSName(resourceId);
			String syncType = PersistenceHandler.getSyncType(resourceId);
			boolean  isOwner = PasswordUtils.isPasswordOwner(passwordId, userId);
			String fullName = PMPUtils.getUserAuditName(userId);
			int status = 0;
			String autoLogonStatus = null;
			// Mobile open-connection access must be enabled both globally and for this user; the
			// per-user option is checked only when the global setting is on.
			Boolean isMobileOpenConnAllowed = PMPUtils.isSettingEnabled("MOBILEOPENCONNECTIONACCESS");
			if(isMobileOpenConnAllowed) {		
				isMobileOpenConnAllowed = PMPUtils.isUserOptionEnabled(userId,"MOBILEOPENCONNECTIONACCESS");
			}
			if(isMobileOpenConnAllowed) {	
				// Only the password owner may get auto-logon details; other users get the
				// unauthorized-retrieval message.
				if(!isOwner){	
					status = 5;
					autoLogonStatus = I18NUserUtil.getMsg("jsp.resources.autologon.ConnectAutoLogon.User_attempted_to_retrieve_unauthorized",fullName);
				}else {

					if(dnsName == null || dnsName.isEmpty()){
						status = 8;
						autoLogonStatus = I18NUserUtil.getMsg("java.RemotePasswordSync.LandingServer_looping_error_msg");
					} else  if (ResourceUtils.isSSHTelnetEnabledResTypes(syncType) && LandingServerUtils.isResourceAssociatedForLandingServer( resourceId)){
						if( Roles.FeatureRole.get("LandingServer").isEditionSupported()) {
							Long landingServerId=LandingServerUtils.getAssociatedLandingServerId(resourceId);
							JSONArray jsonArr = LandingServerUtils.getLandingServerSequence(resourceId, accountId, landingServerId, null, null);
							// A null sequence means no usable landing-server route could be built
							// for this account.
							if( jsonArr == null) {
								autoLogonStatus = I18NUserUtil.getMsg("java.RemotePasswordSync.LandingServer_looping_error_msg");
							}
						}
					}
				}
			}else {
				autoLogonStatus = I18NUserUtil.getMsg("java.PMPAPIConstants.User_not_allowed_mobile_openconnection_access");
			}
			// A null status means no check produced a blocking message.
			if( autoLogonStatus == null ) {
				autoLogonStatus = "ALLOWED";
			}

			hashOutput.put("AUTOLOGONHELPERLIST", autoLogonList);
			hashOutput.put("AUTOLOGONHELPERSTATUS", autoLogonStatus);	
			return hashOutput;

		} catch (Exception e) {
			return null;
		} 

	}
	public static ArrayList getAutoLogonHelper(Long osId, Long resourceId)throws Exception{
		return getAutoLogonHelper(osId, resourceId, null, null);

	}
	public static ArrayList getAutoLogonHelper(Long osId, Long resourceId, Long userId)throws Exception{
		return getAutoLogonHelper(osId, resourceId, userId, null);

	}
	/**
	 * Returns names of approved helpers for the OS type. The list holds only the whitelisted names
	 * below. A null or empty helperList means there is no name filter.
	 */
	public static ArrayList getAutoLogonHelper(Long osId, Long resourceId, Long userId,ArrayList helperList) throws Exception {
		Table baseTable = new Table("Ptrx_AutoLogonHelper");
		SelectQuery query = new SelectQueryImpl(baseTable);
		String[] confJoinCol1 = { "HELPERID" };
		String[] confJoinCol2 = { "HELPERID" };
		Column confColumn = new Column("Ptrx_AutoLogonHelper", "*");
		query.addSelectColumn(confColumn);
		query.addSelectColumn(new Column("Ptrx_ResTypeAutoLogon", "*"));
		Join resourceConfJoin = new Join("Ptrx_AutoLogonHelper", "Ptrx_ResTypeAutoLogon", confJoinCol1, confJoinCol2, 2);
		query.addJoin(resourceConfJoin);
		Column col = new Column("Ptrx_ResTypeAutoLogon", "OSID");
		Criteria crit = new Criteria(col, osId, 0);
		crit = crit.and(new Criteria(new Column("Ptrx_AutoLogonHelper", "ISAPPROVED"), true, 0));//helper should be approved
		if (helperList != null && !helperList.isEmpty()) {
			crit = crit.and(new Criteria(new Column("Ptrx_AutoLogonHelper", "HELPERNAME"), helperList.toArray(), 8)); //return only the requested helpers
		}

		query.setCriteria(crit);
		DataObject groupDO = PersistenceHandler.persistence.get(query);
		Iterator it = groupDO.getRows("Ptrx_AutoLogonHelper");
		ArrayList al = new ArrayList();
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			String id = (String) rw.get("HELPERNAME");
			if ("Windows Remote Desktop".equals(id) || ("Telnet").equals(id) || "SSH".equals(id) || "RDP Console Session".equals(id)  ||  "VNC".equals(id)  ||  "SQL".equals(id)  || "Legacy SSH".equals(id) ||  "HTTPS Gateway".equals(id)) {
				// SQL is offered only when the current edition supports SQL auto-logon.
				if( id.equals("SQL")){
					//check if the feature is supported in this edition
					boolean isFeatureEnabled = Roles.FeatureRole.get("AutoLogon_SQL").isEditionSupported();
					if(isFeatureEnabled)
						al.add(id);
				}else if("HTTPS Gateway".equals(id)){
					
					// HTTPS Gateway needs both a gateway configured for this user and resource and
					// a running gateway server.
					if(isHttpsGatewayConfiguredForUser(resourceId, userId, false) && AMPConnector.ampAccess.isHttpsGatewayServerRunning()){
						al.add(id);
					}
				} else {
					al.add(id);
				}

			}
		}
		return al;
	}
	
	/**
	 * Returns false if any argument is null. Returns true for the default group, or when no group
	 * has this name. Otherwise the user must own the group or hold manage rights on it.
	 */
	public static boolean isManagePermissionAvailableForResourceGroup(String resourceName,String resourceGroupName,Long userId)throws Exception{
		if(resourceName != null && resourceGroupName != null && userId != null){
			Criteria crit1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), resourceGroupName, 0);
			if(!resourceGroupName.equalsIgnoreCase(I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Default_Group"))){
				ArrayList grpIds= NestedGroupUtils.getManageGroupIds(userId);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit1);
				if(dataObj.containsTable("Ptrx_ResourceGroup")){
					Row groupRow=dataObj.getFirstRow("Ptrx_ResourceGroup");
					Long groupOwnerId=(Long) groupRow.get("USERID");
					Long groupId=(Long) groupRow.get("GROUPID");
					if( !(userId.equals(groupOwnerId)) && !(grpIds.contains(groupId))){
						return false;
					}
				}
			}
			return true;
		}
		return false;
	} 
	
	/**
	 * Returns null if an argument is null or nothing was added. Otherwise returns SUCCESS,
	 * UNAUTHORIZED or GROUP_ALREADY_EXISTS.
	 */
	public static String addResourceToStaticResourceGroup(String resourceName,Long userId, String resourceGroupName,String userName,String ipAddr,Long loggedInUserId) throws Exception {
		String retStr = null;
		if(resourceName != null && resourceGroupName != null && userId != null){
			Long resourceId = PersistenceHandler.getResourceId(resourceName,null);
			Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0);
			Criteria crit1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), resourceGroupName, 2);
			crit = crit.and(crit1);
			// The default group skips every ownership and role check.
			if(!(resourceGroupName == null || resourceGroupName.equalsIgnoreCase(I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Default_Group")))){
				ArrayList grpIds= NestedGroupUtils.getManageGroupIds(userId);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit1);
				if(dataObj.containsTable("Ptrx_ResourceGroup")){
					// For an existing group, the logged-in user's manage rights are checked first,
					// then the target user's.
					if(loggedInUserId != null && !isManagePermissionAvailableForResourceGroup(resourceName,resourceGroupName,loggedInUserId)){
						retStr = "UNAUTHORIZED";
						return retStr;
					}
					Row groupRow=dataObj.getFirstRow("Ptrx_ResourceGroup");
					Long groupOwnerId=(Long) groupRow.get("USERID");
					Long groupId=(Long) groupRow.get("GROUPID");
					if( !(userId.equals(groupOwnerId)) && !(grpIds.contains(groupId))){
						// The name belongs to a group this user neither owns nor manages.
						retStr = "GROUP_ALREADY_EXISTS";
						return retStr;
					}
				}else{
					// Creating a new group needs the ResourceGroup_Add role for the target user,
					// and also for a different logged-in user.
					if (!(PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("ResourceGroup_Add").roleName))) {
						retStr = "UNAUTHORIZED";
						return retStr;
					}
					if(loggedInUserId != null && loggedInUserId != userId && !PMPUserUtil.isUserWithFeatureRole(loggedInUserId,Roles.FeatureRole.get("ResourceGroup_Add").roleName)) {
						retStr = "UNAUTHORIZED";
						return retStr;
					}
				}
			}
			// Looks the group up by name only, so an existing group is reused and not duplicated.
			DataObject dataObj = addResourceGroup(crit1,resourceGroupName,userId,userName,ipAddr);
			if(dataObj.containsTable("Ptrx_ResourceGroup")){
				Long groupId = (Long)dataObj.getFirstValue("Ptrx_ResourceGroup","GROUPID");
				crit = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0);
				dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroupMembers", crit);
				// A criteria group that has no members yet gets no static member, and the result
				// stays null.
				if(dataObj.containsTable("Ptrx_ResourceGroupMembers")||!PersistenceHandler.isCriteriaGroup(groupId)) {
					Row row = new Row("Ptrx_ResourceGroupMembers");
					row.set("GROUPID", groupId);
					row.set("RESOURCEID", resourceId);
					row.set("USERID", userId);
					// Skips the insert when this membership row already exists.
					if (dataObj.getRow("Ptrx_ResourceGroupMembers", row) == null) {
						dataObj.addRow(row);
					}
					PersistenceHandler.update(dataObj);
					retStr = "SUCCESS";
				}
			}
		}
		return retStr;
	}
	
	/**
	 * Creates the group only if none matches crit. The new group gets the default password rule
	 * and zero parent counters, and the creation is audited. An existing match is returned
	 * unchanged.
	 */
	public static DataObject addResourceGroup(Criteria crit,String groupName,Long userId,String userName,String ipAddr) throws Exception{
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
		if(groupName != null && userId!= null){
			if(!dataObj.containsTable("Ptrx_ResourceGroup")) {
				dataObj = PersistenceHandler.getNewDO();
				Long ruleID = PersistenceHandler.getDefaultPasswordRuleId();
				Row resGrpRow = new Row("Ptrx_ResourceGroup");
				resGrpRow.set("GROUPNAME",groupName);
				resGrpRow.set("GROUPDESC","");
				resGrpRow.set("PASSWDRULEID",ruleID);
				resGrpRow.set("USERID",userId);
				resGrpRow.set("TIMESTAMP",new Timestamp(System.currentTimeMillis()));
				resGrpRow.set("NO_OF_PARENTS",new Long(0));
				resGrpRow.set("PARENT_ID",new Long(0));
				resGrpRow.set("NO_OF_GLOBAL_PARENTS",new Long(0));
				resGrpRow.set("GLOBAL_PARENT_ID",new Long(0));
				dataObj.addRow(resGrpRow);
				PersistenceHandler.update(dataObj);
				PersistenceHandler.resourceAudit(groupName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddr, AuditConstants.resourceGroupAdded);
			}
		}
		return dataObj;
	}
	
	public static String editResource(Long resourceId,String resourceName,String resDesc,String dnsName,String location, String department, String resourceUrl, String ipAddress,boolean isOwner,HashMap<String,String> osDetails,String resPasswordPolicy,HashMap additionalResDetails,String userName) throws Exception{
		return editResource(resourceId, resourceName, resDesc, dnsName, location, department, resourceUrl, ipAddress, isOwner, osDetails, resPasswordPolicy, additionalResDetails, userName,null);
	}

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

    public static JSONObject associateResourcesToGroup(long[] resourceIds, long groupId, long userId, String ipAddress, HttpServletRequest request) throws Exception   {
        JSONObject result = new JSONObject();
        JSONObject messages = new JSONObject();
        boolean isSuccess = false;

        Set<Long> ownedResources = new HashSet<>();
        Set<Long> resourcesInGroup = new HashSet<>();
        ArrayList<String> validResourceIds = new ArrayList<>();

        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);

        if (!isSuperAdmin) {
            ArrayList<Long> managedResources = AccessControlUtils.getOwnedResources(userId);
            if(managedResources != null) {
                ownedResources.addAll(managedResources);
            }
        }

        resourcesInGroup.addAll(ResourceUtils.getGroupMembers(groupId));

        // Duplicate IDs are not collapsed. For example, [5, 5] with 5 outside the group adds "5"
        // twice, gives validCount 2, and leaves one message entry.
        for (Long resId: resourceIds) {
            // A super admin is checked only for resource existence. Other users must own the
            // resource, and ownership stands in for the existence check.
            if (isSuperAdmin && !ResourceUtils.isResourceExists(resId)) {
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + I18NUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found_Not_Shared"));
                messages.put(String.valueOf(resId), status);
            }
            else if (!isSuperAdmin && !ownedResources.contains(resId)) {
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + I18NUtil.getMsg("java.restapi.resourceGroup.resourceNotOwned"));
                messages.put(String.valueOf(resId), status);
            }
            else if (resourcesInGroup.contains(resId)) {
                String reason = I18NUtil.getMsg("java.AddResourceAction.Resource_already_Exists");
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + reason);
                messages.put(String.valueOf(resId), status);
            }
            else {
                validResourceIds.add(String.valueOf(resId));
            }
        }

        // With no valid IDs, nothing is associated and isSuccess stays false. This also holds for
        // an empty input array.
        if (!validResourceIds.isEmpty()) {
            String associationResult = UserSharingUtil.associateResourceToGroup(validResourceIds.toArray(new String[0]), groupId, userId, ipAddress);

            String errorMsg = I18NUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileAddingResource");

            // The whole batch succeeds or fails together. The outcome is detected only by
            // comparing the returned text with the localized error message, so every valid ID gets
            // the same status.
            if (errorMsg.equals(associationResult)) {
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + errorMsg);
                validResourceIds.forEach(resId -> messages.put(resId, status));
            }
            else {
                isSuccess = true;
                JSONObject status = new JSONObject();
                status.put("status", "Success");
                validResourceIds.forEach(resId -> messages.put(resId, status));
            }

        }

        result.put("messages", messages);
        result.put("validCount", validResourceIds.size());
        result.put("isSuccess", isSuccess);

        return result;
    }


    public static JSONObject disassociateResourcesFromGroup(long[] resourceIds, long groupId, long userId, String ipAddress, HttpServletRequest request) throws Exception  {
        JSONObject result = new JSONObject();
        JSONObject messages = new JSONObject();
        boolean isSuccess = false;

        Set<Long> resourcesInGroup = new HashSet<>();
        ArrayList<String> validResourceIds = new ArrayList<>();

        // Only group membership is checked here. There is no ownership or super admin check,
        // unlike in association.
        resourcesInGroup.addAll(ResourceUtils.getGroupMembers(groupId));

        for (Long resId: resourceIds) {
            if (!resourcesInGroup.contains(resId)) {
                String reason = I18NUtil.getMsg("java.restapi.resourceGroups.resourceNotInGroup");
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + reason);
                messages.put(String.valueOf(resId), status);
            }
            else {
                validResourceIds.add(String.valueOf(resId));
            }
        }

        if (!validResourceIds.isEmpty()) {
            String associationResult = UserSharingUtil.disassociateResourceFromGroup(validResourceIds.toArray(new String[0]), groupId, userId, ipAddress);

            String errorMsg = I18NUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileRemovingResource");

            // The result is compared with the localized removal error text. Any other returned
            // value counts as success for all valid IDs.
            if (errorMsg.equals(associationResult)) {
                JSONObject status = new JSONObject();
                status.put("status", "Failed : " + errorMsg);
                validResourceIds.forEach(resId -> messages.put(resId, status));
            }
            else {
                isSuccess = true;
                JSONObject status = new JSONObject();
                status.put("status", "Success");
                validResourceIds.forEach(resId -> messages.put(resId, status));
            }

        }

        result.put("messages", messages);
        result.put("validCount", validResourceIds.size());
        result.put("isSuccess", isSuccess);

        return result;
    }

    public static JSONArray getAssociatedGroups(long resourceId) throws Exception    {
        JSONArray associatedGroups = new JSONArray();

        Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroupMembers", "RESOURCEID"), Long.valueOf(resourceId), 0);
        DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_ResourceGroupMembers", criteria);

        // Each membership row costs one group name lookup. A resource in no group yields an empty
        // array.
        for(Iterator<Row> iterator = dataObj.getRows("Ptrx_ResourceGroupMembers"); iterator.hasNext();) {
            JSONObject groupDetails = new JSONObject();
            Row currentRow = iterator.next();
            long groupId = (Long)currentRow.get("GROUPID");
            String groupName = UserSharingUtil.getResourceGroupName(groupId);
            groupDetails.put("GROUP ID", groupId);
            groupDetails.put("GROUP NAME", groupName);
            associatedGroups.put(groupDetails);
        }

        return associatedGroups;
    }

    public static JSONObject validatePasswordPolicy(JSONObject detailsObj) {
        String message = I18NUtil.getMsg("java.api.password_validation_failed");

        try {
            Long policyId;
            // A numeric policy ID takes precedence over a policy name when both are given.
            if(detailsObj.has("passwordPolicyId")) {
                policyId = detailsObj.getLong("passwordPolicyId");
                if (!TrashHandler.isPasswordPolicyExist(policyId)) {
                    return RestAPIUtils.getResultJSONObject(false, 43001, I18NUtil.getMsg("java.api.policy_doesNotExists"));

                }
            }
            else if(detailsObj.has("passwordPolicy")) {
                policyId = getPolicyId(detailsObj.getString("passwordPolicy"));
                if(policyId == null) {
                    return RestAPIUtils.getResultJSONObject(false, 43001, I18NUtil.getMsg("java.api.policy_doesNotExists"));
                }
            }
            else {
                return RestAPIUtils.getResultJSONObject(false, 43002, I18NUtil.getMsg("java.api.policy_notSpecified"));
            }

            // getString throws if "password" or "loggedInUserName" is missing. That exception
            // reaches the catch below and is reported as code 50000, not 43003.
            String password = detailsObj.getString("password");
            if(password == null || "".equals(password.trim())) {
                return RestAPIUtils.getResultJSONObject(false, 43003, I18NUtil.getMsg("login.UpdateADUser.Password_cannot_be_empty"));
            }
            String accountName = detailsObj.getString("loggedInUserName");

            // The trimmed password is validated, so leading and trailing spaces are not part of
            // what the policy checks.
            return ClientUtil.validatePasswordWithStatusCode(password.trim(), policyId, accountName);
        }
        catch (Exception e)
        {
            log.log(Level.INFO, e.getMessage(), e);
            return RestAPIUtils.getResultJSONObject(false, 50000, message);
        }
    }

    /**
     * Returns null for a blank name, an unknown name, or any failure, which is logged at FINEST.
     * Callers treat null as a policy that does not exist.
     */
    public static Long getPolicyId(String policy) throws Exception {
        try {
            if (policy == null || "".equals(policy.trim()))
            {
                return null;
            }
            DataObject dataObj = PersistenceHandler.getObjects("AaaPasswordRule", "NAME", policy, false);
            Long policyId = null;
            if (dataObj.containsTable("AaaPasswordRule"))
            {
                Row passwordRow = dataObj.getRow("AaaPasswordRule");
                policyId = (Long) passwordRow.get("PASSWDRULE_ID");
            }
            return policyId;
        }
        catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }

    public static HashMap getFieldApiDetails(JSONObject detailsObject) throws Exception {
        // A LinkedHashMap keeps the response order as default, custom, status. Error paths return
        // the map built by setResponseStatus instead.
        HashMap fieldDetailsMap = new LinkedHashMap();

        // A missing or zero osId is rejected with code 42000. A non-numeric osId makes getLong
        // throw, and that exception propagates to the caller.
        if (!detailsObject.has("osId") || detailsObject.getLong("osId") == 0L) {
            return RestAPIUtils.setResponseStatus(I18NUserUtil.getMsg("java.api.resourceType_id_notAvailable"), 42000, false);
        } else {
            try {
                // The lookup serves only as an existence check. Any exception from it is reported
                // as an unavailable resource type.
                PMPUtils.getOSName(detailsObject.getLong("osId"));
            } catch (Exception ex) {
                return RestAPIUtils.setResponseStatus(I18NUserUtil.getMsg("java.api.resourceType_id_notAvailable"), 42000, false);
            }
        }

        Long osId = detailsObject.getLong("osId");

        // The type is matched case-insensitively. Anything other than "resource" or "account" gets
        // code 42001.
        if (!detailsObject.has("type") || (!"resource".equalsIgnoreCase(detailsObject.getString("type")) && !"account".equalsIgnoreCase(detailsObject.getString("type")))) {
            return RestAPIUtils.setResponseStatus(I18NUserUtil.getMsg("java.api.fieldApi.operationType_id_notAvailable_invalid"), 42001, false);
        }
        String type = detailsObject.getString("type");
        boolean isResource = "resource".equalsIgnoreCase(type) ? true : false;

        // This is written back into the caller's object because getDefaultFieldDetails reads
        // "isResource" from it for every label.
        detailsObject.put("isResource", isResource);

        ArrayList<String> labels = ResourceUtils.getResourceLabels(isResource, "default");

        ArrayList<String> labelList = ResourceUtils.getTypeLabels(osId, isResource);
        for(String label: labelList) {
            // Labels specific to this type are removed from the default list. The same labels are
            // removed from the custom map below, so they appear in neither section of the
            // response.
            labels.remove(label);
        }

        if (isResource) {
            ArrayList<String> resourceAdditionalFields = getResourceAdditionalFields(osId);
            labels.addAll(resourceAdditionalFields);
        } else {
            ArrayList<String> accountAdditionalFields = getAccountAdditionalFields(osId, labelList);
            // The default Private Key field is kept only when the account fields for this osId
            // include it.
            if(!accountAdditionalFields.contains("PMP__ACC__Private Key")) {
                labels.remove("PMP__ACC__Private Key");
            }

            labels.addAll(accountAdditionalFields);
        }

        // Every label here still carries a 10-character prefix, which is cut off. For example,
        // "PMP__ACC__Private Key" becomes "Private Key". A label shorter than 10 characters would
        // throw StringIndexOutOfBoundsException. This must run after the "PMP__ACC__Private Key"
        // check above, because that check compares against the prefixed form.
        labels.replaceAll(label -> label.substring(10));
        // The type labels are stripped the same way so they match the keys of the custom field
        // map, which are plain label text.
        labelList.replaceAll(label -> label.substring(10));
        HashMap defaultDetailsMap = getDefaultFieldDetails(labels, detailsObject);

        HashMap customFieldDetailsMap = getCustomFieldDetails(isResource);
        for(String label: labelList) {
            customFieldDetailsMap.remove(label);
        }
        fieldDetailsMap.put("default", defaultDetailsMap);
        fieldDetailsMap.put("custom", customFieldDetailsMap);
        fieldDetailsMap.put("status", "Success");

        return fieldDetailsMap;
    }

    private static HashMap getCustomFieldDetails(boolean isResource) throws Exception {
        HashMap resourceDetails = new HashMap();
        HashMap HashMap = new HashMap();
        // One counter is shared by all five slot groups, so fieldPriority runs on across types.
        // For example, 2 CHAR labels and 1 LONG label give priorities 1, 2 and 3.
        int counter = 1;
        if(isResource){
            HashMap = UserDefinedFields.getCustomFieldLabels("Ptrx_ResCustAtri", false);
        }
        else if(!isResource){
            HashMap = UserDefinedFields.getCustomFieldLabels("Ptrx_AccountCustomAttribute", false);
        }

        for (int i = 1; i <= 9; i++)
        {
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_char" + i);
            String label = (String) HashMap.get("labelname_char" + i);
            String description = (String) HashMap.get("description_char" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "CHAR");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                // Entries are keyed by label text, so a later slot with the same label replaces an
                // earlier one. The returned HashMap keeps no priority order.
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        for (int i = 1; i <= 4; i++)
        {
            String label = (String) HashMap.get("labelname_long" + i);
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_long" + i);
            String description = (String) HashMap.get("description_long" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "LONG");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        for (int i = 1; i <= 4; i++)
        {
            String label = (String) HashMap.get("labelname_date" + i);
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_date" + i);
            String description = (String) HashMap.get("description_long" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "DATE");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        for (int i = 1; i <= 3; i++)
        {
            String label = (String) HashMap.get("labelname_schar" + i);
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_schar" + i);
            String description = (String) HashMap.get("description_schar" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "SCHAR");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        for (int i = 1; i <= 4; i++)
        {
            String label = (String) HashMap.get("labelname_file" + i);
            HashMap resourceDetailHash = new HashMap();
            String defaultValue = (String) HashMap.get("defaultvalue_file" + i);
            String description = (String) HashMap.get("description_file" + i);
            if ((label != null) && !"".equals(label.trim()))
            {
                resourceDetailHash.put("fieldLabel", label);
                resourceDetailHash.put("fieldType", "FILE");
                resourceDetailHash.put("defaultValue", defaultValue);
                resourceDetailHash.put("fieldColumnName", label);
                resourceDetailHash.put("isMandatoryField", "false");
                resourceDetailHash.put("fieldInfo", description);
                resourceDetailHash.put("fieldPriority", counter++);
            }
            if (!resourceDetailHash.isEmpty()) {
                resourceDetails.put(label, resourceDetailHash);
            }
        }

        return resourceDetails;
    }

    private static HashMap getDefaultFieldDetails(ArrayList<String> labels, JSONObject detailsObject) throws Exception {
        if(detailsObject.has("resourceId")) {
            // When a resourceId is given, its OS type is added to the caller's object before the
            // account label maps are built.
            detailsObject.put("osName", PersistenceHandler.getOSType(Long.valueOf(detailsObject.getLong("resourceId"))));
        }
        JSONObject labelVariableJson;
        HashMap fieldDetailsMap = new LinkedHashMap();

        for (String label : labels) {
            if(detailsObject.getBoolean("isResource")) {
                labelVariableJson = getResourceLabelVariableMap(label);
            }
            else {
                labelVariableJson = getAccountLabelVariableMap(label, detailsObject);
            }
            HashMap fieldDetailMap = new HashMap();

            String tableName = labelVariableJson.getString("tableName");
            String columnName = labelVariableJson.getString("columnName");

            String columnDataType = "";
            String columnDefaultValue = "";
            String isColumnNullable = "";

            // An empty tableName means the field has no backing column. Its data type, default and
            // mandatory values then stay "" unless the label map supplies them.
            if(!"".equals(tableName)) {
                // A clone of the column definition is attached to the new Column, not the instance
                // held by the table definition.
                ColumnDefinition oldColDef = (ColumnDefinition) MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(columnName).clone();
                Column column = new Column(tableName, columnName);
                column.setDefinition(oldColDef);
                columnDataType = column.getDefinition().getDataType();
                // A column with no default value yields the text "null" here, not an empty string.
                columnDefaultValue = String.valueOf((Object) column.getDefinition().getDefaultValue());
                // The mandatory flag is the negation of nullability, so a NOT NULL column reports
                // "true".
                isColumnNullable = String.valueOf(!column.getDefinition().isNullable());
            }

            fieldDetailMap.put("fieldLabel", labelVariableJson.getString("labelName"));
            // Values from the label map take precedence over the column metadata for type, default
            // and mandatory flag.
            if(labelVariableJson.has("fieldType") && labelVariableJson.getString("fieldType")!=null) {
                fieldDetailMap.put("fieldType", labelVariableJson.get("fieldType"));
            } else {
                fieldDetailMap.put("fieldType", columnDataType);
            }

            if(labelVariableJson.has("defaultValue") && labelVariableJson.getString("defaultValue") != null) {
                fieldDetailMap.put("defaultValue", labelVariableJson.getString("defaultValue"));
            } else {
                fieldDetailMap.put("defaultValue", columnDefaultValue);
            }

            fieldDetailMap.put("fieldColumnName", labelVariableJson.getString("variableName"));
            if(labelVariableJson.has("isMandatoryField") && labelVariableJson.getString("isMandatoryField") != null) {
                fieldDetailMap.put("isMandatoryField", labelVariableJson.getString("isMandatoryField"));
            } else {
                fieldDetailMap.put("isMandatoryField", isColumnNullable);
            }

            if(labelVariableJson.has("fieldInfo") && labelVariableJson.getString("fieldInfo") != null) {
                fieldDetailMap.put("fieldInfo", labelVariableJson.getString("fieldInfo"));
            }

            // A priority of 0 is treated the same as no priority and is left out.
            if (labelVariableJson.has("fieldPriority") && labelVariableJson.getInt("fieldPriority") != 0) {
                fieldDetailMap.put("fieldPriority", String.valueOf(labelVariableJson.getInt("fieldPriority")));
            }

            if (labelVariableJson.has("fieldValues")) {
                fieldDetailMap.put("fieldValues", String.valueOf(labelVariableJson.get("fieldValues")));

            }

            // The key is the stripped label. Two labels with the same text would leave only the
            // last entry.
            fieldDetailsMap.put(label, fieldDetailMap);
        }

        return fieldDetailsMap;
    }
	//Summary: Map the given resource label to its table name, column name, display name, variable name and provide the value in JSONObject
	private static JSONObject getResourceLabelVariableMap(String label) throws Exception {
		JSONObject resourceLabelVariableJson = new JSONObject();
		String columnName = null;
		String tableName = null;
		String labelName = null;
		String variableName = null;
		String defaultValue = null;
		String fieldInfo = null;
		// fieldPriority runs 1 to 16 in case order, one value per label; a new label needs its own
		// value.
		int fieldPriority = 0;
		// A null label throws NullPointerException here, since a String switch calls hashCode on
		// it.
		switch (label) {
			case "Resource_Name":
				tableName = "Ptrx_Resource";
				columnName = "RESOURCENAME";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Resource_Name");
				variableName = "RESOURCENAME";
				fieldPriority = 1;
				break;
			case "DNS Name / IP Address":
				tableName = "Ptrx_Resource";
				columnName = "IPADDRESS";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.DNS_Name__IP_Address");
				variableName = "DNSNAME";
				fieldInfo=I18NUserUtil.getMsg("jsp.resources.CreateResource.dnsname");
				fieldPriority = 2;
				break;
			case "Resource_Type":
				tableName = "Ptrx_ResourceSystemMembers";
				columnName = "OSID";
				labelName = I18NUserUtil.getMsg("java.discovery.status.Resource_Type");
				variableName = "RESOURCETYPEID";
				defaultValue=MSPUtil.getDefaultOSId().toString();
				fieldPriority = 3;
				break;
            case "SEC__DC":
                tableName = "Ptrx_Resource";
                columnName = "SECONDARY_DC_NAME";
                labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.Secondary_dc_dns_name");
                variableName = "SECONDARY_DC_DNS_NAME";
                fieldInfo = I18NUserUtil.getMsg("jsp.resources.CreateResource.secondary_dc_help");
				fieldPriority = 4;
                break;
			case "Group Name":
				tableName = "Ptrx_ResourceGroup";
				columnName = "GROUPNAME";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Group_Name");
				variableName = "RESOURCEGROUPNAME";
				defaultValue="Default Group";
				fieldPriority = 5;
				break;
			case "Resource Description":
				tableName = "Ptrx_Resource";
				columnName = "RESOURCEDESC";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Description");
				variableName = "RESOURCEDESCRIPTION";
				fieldPriority = 6;
				break;
			case "domainName":
				tableName = "Ptrx_Resource";
				columnName = "DOMAINNAME";
				labelName = I18NUserUtil.getMsg("java.PciReportUtil.Domain_Name");
				variableName = "DOMAINNAME";
				fieldPriority = 7;
				break;
			case "Department":
				tableName = "Ptrx_Resource";
				columnName = "DEPARTMENT";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Department");
				variableName = "DEPARTMENT";
				fieldPriority = 8;
				break;
			case "Resource URL":
				tableName = "Ptrx_Resource";
				columnName = "RESOURCEURL";
				labelName = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Resource_URL");
				variableName = "RESOURCEURL";
				fieldPriority = 9;
				break;
			case "Location":
				tableName = "Ptrx_Resource";
				columnName = "LOCATION";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Location");
				variableName = "LOCATION";
				fieldPriority = 10;
				break;
			case "Password Policy":
				tableName = "Ptrx_Resource";
				columnName = "PASSWDRULEID";
				labelName = I18NUserUtil.getMsg("java.ReportUtil.Password_Policy");
				variableName = "RESOURCEPASSWORDPOLICYID";
				defaultValue = PersistenceHandler.getDefaultPasswordRuleId().toString();
				fieldPriority = 11;
				break;
			case "DomainMem__RDP":
				tableName = "Ptrx_Resource";
				columnName = "DOMAIN_MEMBER_RDP";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.Available_only_to_RDP_members");
				variableName = "DOMAINMEMBERRDP";
				defaultValue = "true";
				fieldInfo = I18NUserUtil.getMsg("jsp.resources.CreateResource.Windows_domain_share_help");
				fieldPriority = 12;
				break;
			case "LocalAcc__RDP":
				tableName = "Ptrx_Resource";
				columnName = "RESTRICT_LOCAL_ACCOUNT_RDP";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.Restrict_local_account_RDP");
				variableName = "RESTRICTLOCALACCOUNTRDP";
				fieldInfo = I18NUserUtil.getMsg("jsp.resources.CreateResource.Restrict_local_account_RDP_help");
				fieldPriority = 13;
				break;
			case "vnc_port":
				// "vnc_port" and "rdp_port" share the Ptrx_VNCDetails.PORT column; only
				// variableName, the default (5900 or 3389) and the help text tell them apart.
				tableName = "Ptrx_VNCDetails";
				columnName = "PORT";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.VNC_Port");
				variableName = "VNCPORT";
				defaultValue = "5900";
				fieldInfo = I18NUserUtil.getMsg("jsp.resources.autologon.windows.vnc_password.Description");
				fieldPriority = 14;
				break;
			case "rdp_port":
				tableName = "Ptrx_VNCDetails";
				columnName = "PORT";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.RDP_Port");
				variableName = "RDPPORT";
				defaultValue = "3389";
				fieldInfo = I18NUserUtil.getMsg("jsp.resources.autologon.windows.vnc_port.Description");
				fieldPriority = 15;
				break;
			case "Linux_Autologon":
				// The "Linux_Autologon" label maps to the SSH port column, defaulting to 22.
				tableName = "Ptrx_Resource";
				columnName = "SSHPORT";
				labelName = I18NUserUtil.getMsg("jsp.resources.CreateResource.SSH_Port");
				variableName = "SSHPORT";
				defaultValue = "22";
				fieldPriority = 16;
				break;
		}
		// org.json drops a key whose value is null, so a label not matched by the switch yields
		// only fieldPriority 0, and any field a case leaves unset, such as fieldInfo for
		// "Resource_Name", is absent rather than null.
		resourceLabelVariableJson.put("tableName",tableName);
		resourceLabelVariableJson.put("columnName",columnName);
		resourceLabelVariableJson.put("labelName",labelName);
		resourceLabelVariableJson.put("variableName",variableName);
		resourceLabelVariableJson.put("defaultValue",defaultValue);
		resourceLabelVariableJson.put("fieldInfo",fieldInfo);
		resourceLabelVariableJson.put("fieldPriority",fieldPriority);
		return resourceLabelVariableJson;
	}
	
	/**
	 * Builds the account field labels for the resource type osId, appended in the order they are
	 * added, which callers receive unchanged.
	 */
	private static ArrayList getAccountAdditionalFields(Long osId,ArrayList osAccountLabels) throws Exception  {
		ArrayList labelsList = new ArrayList();
		List autoLogonHelper =  PMPUtils.getAutoLogonHelper(osId);
		String syncType = ResourceUtils.getSyncType(osId);
		boolean isPKIEnabledResType = ResourceUtils.isPKIEnabledResType(syncType);
		String osName = PMPUtils.getOSName(osId);
		boolean isCertificateEnabled=ResourceUtils.isCertificateType(osName);
		boolean isAccCustFileConfigured = UserDefinedFields.isAccountCustomFileConfigured();
		// Private key rows are offered only for PKI-capable sync types, and only when the caller's
		// labels do not already hold the private key row; a null osAccountLabels counts as holding
		// none.
		boolean isPKRowShown = (isPKIEnabledResType) && (osAccountLabels==null || !osAccountLabels.contains("PMP__ACC__Private Key"));
		labelsList.add("PMP__ACC__account_name");
		// Certificate types get the certificate row in place of the password and confirm-password
		// pair, and never get the private key rows.
		if(isCertificateEnabled) {
			labelsList.add("PMP__ACC__Cert_TR");
		}
		else {
			labelsList.add("PMP__ACC__password");
			labelsList.add("PMP__ACC__confirm_password");
		}
		if (!isCertificateEnabled && isPKRowShown) {
			labelsList.add("PMP__ACC__Private Key");
			labelsList.add("PMP__ACC__private_key_force_association");
			labelsList.add("PMP__ACC__ssh_key_management");
			labelsList.add("PMP__ACC__ssh_private_key_fileName");
			labelsList.add("PMP__ACC__private_Key_Password");
		}
		// Recording rows need at least one auto-logon helper and an edition supporting the Windows
		// recording feature; a "windowsdomain" sync type then qualifies for both checks below
		// whatever the helpers are.
		if(autoLogonHelper != null && autoLogonHelper.size() > 0 && Roles.FeatureRole.get("RemoteSessionRecording_Windows").isEditionSupported()) {
			if ("windowsdomain".equalsIgnoreCase(syncType) || autoLogonHelper.indexOf("Windows Remote Desktop") != -1 || autoLogonHelper.contains("RDP Console Session")) {
				labelsList.add("PMP__ACC__record_rdp_sessions");
			}
			if ("windowsdomain".equalsIgnoreCase(syncType) || autoLogonHelper.indexOf("Telnet") != -1 || autoLogonHelper.indexOf("SSH") != -1 || autoLogonHelper.indexOf("SQL") != -1 || autoLogonHelper.contains("Legacy SSH")) {
				// SQL and CLI recording rows exclude each other; sync types supporting SQL
				// auto-logon get only the SQL row.
				if (SQLPasswordUtil.isSqlAutologonSupported(syncType)) {
					labelsList.add("PMP__ACC__record_sql_sessions");
				} else {
					labelsList.add("PMP__ACC__record_cli_sessions");
				}
			}
		}
		if(!"File Store".equals(osName) && !"Key Store".equals(osName) && !"License Store".equals(osName)) {
			labelsList.add("PMP__ACC__disable_password_resets");
		}
		// "WindowsDomain" and "Windows" cannot both match, so domain_resource_group_check is added
		// at most once.
		if("WindowsDomain".equalsIgnoreCase(osName)) {
			labelsList.add("PMP__ACC__domain_resource_group_check");
			labelsList.add("PMP__ACC__Pick_resource_groups");
			labelsList.add("PMP__ACC__restart_services");
			labelsList.add("PMP__ACC__reset_services");
			labelsList.add("PMP__ACC__reset_schtask");
			labelsList.add("PMP__ACC__reset_apppool");
			labelsList.add("PMP__ACC__restart_apppool");
			labelsList.add("PMP__ACC__reset_iisWebConfig");
		}
		if("Windows".equalsIgnoreCase(osName)) {
			labelsList.add("PMP__ACC__domain_resource_group_check");
		}
		String[] cmdSets = CLICommandsUtil.getCmdSetsByOsId(osId);
		// A null command-set array counts as having none.
		if(cmdSets != null && cmdSets.length > 0) {
			labelsList.add("PMP__ACC__cmd_set");
		}
		if("oracleid".equals(syncType)){
			labelsList.add("PMP__ACC__oracle_dn");
		}
		if(SQLPasswordUtil.isdefDballowed(syncType)) {//check whether a default database is allowed for this sync type
			labelsList.add("PMP__ACC__default_database");
		}
		// The add button is offered only when none of the certificate row, a configured account
		// custom file or the private key rows applies.
		if(!isCertificateEnabled && !isAccCustFileConfigured && !isPKRowShown) {
			labelsList.add("PMP__ACC__add_button");
		}
		return labelsList;
	}
	
	/**
	 * Builds one form-field description for an account label. fieldPriority gives the display
	 * order, from 1 for account_name to 27 for add_button. An unknown label leaves every attribute
	 * null and the priority at 0.
	 */
	private static JSONObject getAccountLabelVariableMap(String label ,JSONObject detailsObject) throws Exception
	{
		JSONObject resourceLabelVariableJson = new JSONObject();
		String columnName = null;
		String tableName =  null;
		String labelName =  null;
		String variableName=  null;
		String defaultValue= null;
		String isMandatory = null;
		String fieldInfo=null;
		String fieldType=null;
		String values=null;
		int fieldPriority=0;
		switch(label){
		case "account_name":
			tableName =  "Ptrx_Account";
			columnName = "LOGINNAME";
			// getString throws if osName is missing, so callers using this label must supply it.
			String osType=detailsObject.getString("osName");
			if("File Store".equals(osType)){
				labelName = I18NUserUtil.getMsg("pki.common.keyname");
			}
			else if("Key Store".equals(osType)){
				labelName = I18NUserUtil.getMsg("java.admin.applications.filename");
			}
			else if("License Store".equals(osType)){
				labelName = I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangeCertificate.License_Name");
			}
			else{
				labelName = I18NUserUtil.getMsg("java.CriteriaGroup.User_Account");
			}
			variableName =  "ACCOUNTNAME";
			isMandatory = "true";
			fieldPriority=1;
			break;
		case "password":
			tableName =  "Ptrx_PassBasedAuthen";
			columnName = "PASSWORD";
			labelName =  I18NUserUtil.getMsg("java.ChartController.Password");
			variableName = "PASSWORD";
			// Looks up the password policy of the resource and shows its details with all double
			// quotes removed. This needs resourceId in detailsObject.
			fieldInfo=String.valueOf(PasswordPolicyUtil.getPolicyDetails(PMPUtils.getPolicyName(PersistenceHandler.getResourcePolicyId(detailsObject.getLong("resourceId")).longValue()), false).get("details"));
			fieldInfo=fieldInfo.replace("\"","");
			fieldPriority=2;
			break;
		case "confirm_password":
			tableName =  "Ptrx_PassBasedAuthen";
			columnName = "PASSWORD";
			labelName =  I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Confirm_Password");
			variableName = "";
			fieldPriority=3;
			break;
		case "Password Policy":
			tableName =  "Ptrx_Account";
			columnName = "PASSWDRULEID";
			labelName =  I18NUserUtil.getMsg("java.ReportUtil.Password_Policy");
			variableName = "ACCOUNTPASSWORDPOLICYID";
			// The default policy is the one assigned to the resource, given as its id string.
			defaultValue=PersistenceHandler.getResourcePolicyId(detailsObject.getLong("resourceId")).toString();
			fieldPriority=4;
			break;
		case "cmd_set":
			tableName =  "Ptrx_Account";
			columnName = "COMMANDSETID";
			labelName =  I18NUserUtil.getMsg(".index.Command_sets");
			variableName = "COMMAND_SET";
			String[] cmdSetIds = CLICommandsUtil.getCmdSetsByOsId(detailsObject.getLong("osId"));
			ArrayList cmdSetNames = new ArrayList();
            for(String id : cmdSetIds){
                // Each id must be numeric, or Long.valueOf throws.
                cmdSetNames.add(CLICommandsUtil.getCmdSetName(Long.valueOf(id)));
            }
            
            // The command set names are sent as a list string, for example "[setA, setB]", or "[]"
            // when the OS has no command sets.
            values=cmdSetNames.toString();
            isMandatory = "true";
			fieldType="CHAR";
			fieldPriority=5;
			break;
		case "ssh_key_management":
			tableName =  "Ptrx_CertBasedAuthen";
			columnName = "CERTIFICATE";
			labelName =  I18NUserUtil.getMsg("java.role.language.category.SSH_KEY_MANAGEMENT");
			variableName = "SSH_KEY";
			fieldPriority=6;
			break;
		case "ssh_private_key_fileName":
			tableName =  "Ptrx_CertBasedAuthen";
			columnName = "FILENAME";
			labelName =  I18NUserUtil.getMsg("jsp.admin.twofactor.TwoFactorConfig.Private_Key_Name");
			variableName = "SSH_PRIVATE_KEY_FILENAME";
			fieldPriority=7;
			break;
		case "private_Key_Password":
			tableName =  "Ptrx_PassBasedAuthen";
			columnName = "PASSWORD";
			labelName =  I18NUserUtil.getMsg("jsp.admin.twofactor.TwoFactorConfig.Private_Key_Password");
			variableName = "SSH_PRIVATE_KEY_PASSWORD";
			fieldPriority=8;
			isMandatory = "false";
			break;
		case "record_rdp_sessions":
			tableName =  "Ptrx_Account";
			columnName = "RECORDRDPSESSION";
			labelName =  I18NUserUtil.getMsg("jsp.admin.generalsettings.Record_RDP_Session");
			variableName = "RECORD_RDP_SESSIONS";
			defaultValue=String.valueOf(PMPUtils.isSettingEnabled("RECORDRDPSESSION"));
			fieldInfo=I18NUserUtil.getMsg("jsp.admin.generalsettings.Recording_Not_Done");
			fieldPriority=9;
			break;
		case "record_sql_sessions":
			tableName =  "Ptrx_Account";
			columnName = "RECORDRDPSESSION";
			labelName =  I18NUserUtil.getMsg("jsp.admin.generalsettings.Record_CLI_SQL_Session");
			variableName = "RECORD_RDP_SESSIONS";
			defaultValue=String.valueOf(PMPUtils.isSettingEnabled("RECORDRDPSESSION"));
			fieldInfo=I18NUserUtil.getMsg("jsp.admin.generalsettings.Recording_Not_Done");
			fieldPriority=10;
			break;
		case "record_cli_sessions":
			tableName =  "Ptrx_Account";
			columnName = "RECORDCLISESSION";
			labelName =  I18NUserUtil.getMsg("jsp.admin.generalsettings.Record_CLI_Session");
			variableName = "RECORD_CLI_SESSIONS";
			defaultValue=String.valueOf(PMPUtils.isSettingEnabled("RECORDCLISESSION"));
			fieldInfo=I18NUserUtil.getMsg("jsp.admin.generalsettings.Recording_Not_Done");
			fieldPriority=11;
			break;
		case "Cert_TR":
			// Unlike account_name, the OS type here comes from the stored resource and not from
			// detailsObject. An OS type outside the three stores leaves the label as the import
			// text with a trailing space.
			osType=PersistenceHandler.getOSType(detailsObject.getLong("resourceId"));
			tableName =  "Ptrx_CertBasedAuthen";
			columnName = "CERTIFICATE";
			labelName =  I18NUserUtil.getMsg("jsp.ImportFromAD.Import").concat(" ");
			if("File Store".equals(osType)){
				labelName =labelName.concat(I18NUserUtil.getMsg("java.AddAccountToGrpResources.File"));
			}
			else if("Key Store".equals(osType)){
				labelName = labelName.concat(I18NUserUtil.getMsg("java.AddAccountToGrpResources.Key"));
			}
			else if("License Store".equals(osType)){
				labelName = labelName.concat(I18NUserUtil.getMsg("java.AddAccountToGrpResources.License"));
			}
			
			variableName = "Cert_TR";
			fieldPriority=12;
			break;
		case "disable_password_resets":
			tableName =  "Ptrx_AccountProperties";
			columnName = "ISRESETALLOWED";
			labelName =  I18NUserUtil.getMsg("jsp.admin.generalsettings.dormant_account");
			variableName = "DISABLE_PASSWORD_RESETS";
			// Password resets default to disabled only in the Standard and Standard NG editions.
			defaultValue=String.valueOf((FeatureEditionMapper.isStandardEdition() || FeatureEditionMapper.isStandardNGEdition()));
			fieldPriority=13;
			break;
		case "Notes":
			tableName =  "Ptrx_Password";
			columnName = "DESCRIPTION";
			labelName =  I18NUserUtil.getMsg("java.ReportUtil.Description");
			variableName = "NOTES";
			fieldPriority=14;
			break;
		case "Private Key":			
			tableName =  "Ptrx_PKIAccountMapping";
			columnName = "ISPKIENABLED";
			labelName =  I18NUserUtil.getMsg("jsp.resources.useraccount.EditUserAccounts.Use_private_key_to_login_to_this_account");
			variableName = "PRIVATE_KEY";
			fieldInfo=I18NUserUtil.getMsg("jsp.admin.generalsettings.key_types_to_include");
			fieldPriority=15;
			break;
		case "private_key_force_association":			
			tableName =  "Ptrx_PKIAccountMapping";
			columnName = "ISPKIENABLED";
			labelName =  I18NUserUtil.getMsg("jsp.resources.useraccount.EditUserAccounts.Use_private_key_WithOutlogin_to_this_account");
			variableName = "PRIVATE_KEY";
			fieldPriority=16;
			break;
		case "domain_resource_group_check":			
			tableName =  "Ptrx_Account";
			columnName = "RESETLOCALSERVICE";
			String resbtnLabel =detailsObject.getString("osName");
			// A Windows domain gets the domain-wide wording. Every other OS also gets the services
			// hint in fieldInfo.
			if("WindowsDomain".equalsIgnoreCase(resbtnLabel)){
				labelName =  I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_password_reset_for_associated");
			}
			else{
				labelName =  I18NUserUtil.getMsg("jsp.resources.useraccount.AddAccount.Find_and_change_associated_Windows");
				fieldInfo =  I18NUserUtil.getMsg("jsp.resources.CreateResource.Applies_to_all_Windows_services");
			}
			variableName = "CONFIGURE_PASSWORD_RESET";
			fieldPriority=17;
			break;
		case "Pick_resource_groups":				
			tableName =  "Ptrx_AccountResGroup";
			columnName = "GROUPID";
			labelName =  I18NUserUtil.getMsg("jsp.resources.CreateResource.Pick_resource_groups");
			variableName = "ACCOUNT_RESOURCE_GROUP_IDS";
			fieldPriority=18;
			break;
		case "restart_services":
			tableName =  "Ptrx_Account";
			columnName = "RESTARTSERVICE";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.restart_services");
			variableName = "SERVICES_RESTART";
			fieldPriority=19;
			break;
		case "reset_services":			
			tableName =  "Ptrx_Account";
			columnName = "RESETSERVICE";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.reset_services");
			variableName = "SERVICES_RESET";
			fieldPriority=20;
			break;
		case "reset_schtask":			
			tableName =  "Ptrx_Account";
			columnName = "RESETSCHTASK";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.reset_schtask");
			variableName = "SCHEDULED_TASK_RESET";
			fieldPriority=21;
			break;
		case "reset_apppool":
			tableName =  "Ptrx_Account";
			columnName = "RESETAPPPOOL";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.reset_apppool");
			variableName = "IIS_APP_POOL_RESET";
			fieldPriority=22;
			break;
		case "restart_apppool":			
			tableName =  "Ptrx_Account";
			columnName = "RESTARTAPPPOOL";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.restart_apppool");
			variableName = "IIS_APP_POOL_RESTART";
			fieldPriority=23;
			break;
		case "reset_iisWebConfig":			
			tableName =  "Ptrx_Account";
			columnName = "RESETIISWEBCONF";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.reset_iisWebConfig");
			variableName = "IIS_WEB_CONFIG_RESET";
			fieldPriority=24;
			break;
		case "oracle_dn":			
			tableName =  "Ptrx_Account";
			columnName = "DISTINGUISHEDNAME";
			labelName =  I18NUserUtil.getMsg("jsp.resources.passwordreset.oracleid.Distinguished_Name");
			variableName = "DISTINGUISHED_NAME";
			fieldPriority=25;
			break;
		case "default_database":			
			tableName =  "Ptrx_Account";
			columnName = "DEFAULTDATABASE";
			labelName =  I18NUserUtil.getMsg("jsp.sqlPasswords.Default_Database");
			variableName = "Cert_TR";
			fieldInfo=I18NUserUtil.getMsg("jsp.sqlPasswords.default_database_case_sensitive");
			fieldPriority=26;
			break;
		case "add_button":			
			tableName =  "";
			columnName = "";
			labelName =  I18NUserUtil.getMsg("jsp.resources.useaccount.AddAccount.Add");
			variableName = "";
			fieldPriority=27;
			break;
			
		}
		// org.json drops a key whose value is null. Attributes a case does not set are therefore
		// absent from the result rather than present as null.
		resourceLabelVariableJson.put("tableName", tableName);
		resourceLabelVariableJson.put("columnName", columnName);
		resourceLabelVariableJson.put("labelName", labelName);
		resourceLabelVariableJson.put("variableName", variableName);
		resourceLabelVariableJson.put("defaultValue", defaultValue);
		resourceLabelVariableJson.put("isMandatoryField",isMandatory);
		resourceLabelVariableJson.put("fieldInfo",fieldInfo);
		resourceLabelVariableJson.put("fieldPriority",fieldPriority);
		resourceLabelVariableJson.put("fieldValues",values);
		resourceLabelVariableJson.put("fieldType",fieldType);
		return resourceLabelVariableJson;
	}
	

	/**
	 * Returns additional-field label keys in display order for the OS. Type and name always come
	 * first. OS names are compared case-insensitively. A null name adds none of the Windows
	 * entries.
	 */
	public static ArrayList getResourceAdditionalFields(Long osId) throws Exception
	{
		List supportedHelpers = PMPUtils.getAutoLogonHelper(osId);
		String osName = PMPUtils.getOSName(osId);
		ArrayList labelsArray = new ArrayList();
		labelsArray.add("PMP__RES__Resource_Type");
		labelsArray.add("PMP__RES__Resource_Name");
		if(supportedHelpers.contains("VNC"))
		{
			labelsArray.add("PMP__RES__vnc_port");
		}
		// Any of these helpers adds the autologon field once, even when several are supported.
		if(supportedHelpers.contains("SSH") || supportedHelpers.contains("SFTP") || supportedHelpers.contains("Legacy SSH"))
		{
			labelsArray.add("PMP__RES__Linux_Autologon");
		}
		if(supportedHelpers.contains("Windows Remote Desktop") || supportedHelpers.contains("RDP Console Session"))
		{
			labelsArray.add("PMP__RES__rdp_port");
		}
		if("WindowsDomain".equalsIgnoreCase(osName))
		{
			labelsArray.add("PMP__RES__SEC__DC");
			labelsArray.add("PMP__RES__DomainMem__RDP");
		}  	
    	// Both Windows variants get the domain name field. A domain puts it after the DC and RDP
    	// entries, and a plain Windows OS puts it before the local-account RDP entry.
    	if("WindowsDomain".equalsIgnoreCase(osName)|| "Windows".equalsIgnoreCase(osName))  {  		
    		labelsArray.add("PMP__RES__domainName");
    	}  
    	if("Windows".equalsIgnoreCase(osName)){
    		labelsArray.add("PMP__RES__LocalAcc__RDP");
    	}
    	
		return labelsArray;
	}

	/**
	 * Returns module settings for the logged-in user in the current org. A missing user id gives
	 * error 48000, missing module data gives error 48001, and any failure gives null.
	 */
	public static JSONObject getGeneralSettingsDetails(JSONObject detailsObject)throws Exception{
		try{
			Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
    	
		if(detailsObject.has("LOGGEDINUSERID") && detailsObject.get("LOGGEDINUSERID")!=null){
			Long userId = detailsObject.getLong("LOGGEDINUSERID");		
		Properties detailsProp = new Properties();
		String settingType = "";
		// MSP orgs other than 1 store their configuration keys with an "_<orgId>" suffix.
		if (MSPUtil.isMSPEnabled && orgId != 1L) {
			settingType = "_"+orgId;
		}
		HashMap dataMap = new HashMap();
    	// Org 1 is the default organisation. Its settings are stored without a suffix, which
    	// matches settingType staying empty for it.
    	Boolean isMspOrg = (orgId == Long.valueOf("1")) ? true : false;
    	JSONObject outputJson = new JSONObject();
    	
    		SelectQuery query = new SelectQueryImpl(new Table("PTRX_CONFIGURATION","PTRX_CONFIGURATION"));
    		query.addSelectColumn(Column.getColumn("PTRX_CONFIGURATION","CONFKEY"));
    		query.addSelectColumn(Column.getColumn("PTRX_CONFIGURATION","CONFVALUE"));
    		if(isMspOrg) { 
    			// Default organisation: keys without a numeric org-id suffix
    			String regexValue = "^.*_[0-9]+$";
    			if(PersistenceHandler.isMSSQL) {
    				Criteria c = new Criteria(Column.getColumn("PTRX_CONFIGURATION","CONFKEY"), regexValue, 3);
        			query.setCriteria(c);
    			} else if(PersistenceHandler.isPGSQL) {
    				Column func = Column.createFunction("regexp", new Object[]{Column.getColumn("PTRX_CONFIGURATION","CONFKEY"), regexValue});
    				func.setType(16);
    				// Keeps rows whose key does not match the suffix pattern. These are the
    				// default organisation's keys, such as "Key" but not "Key_5".
    				Criteria c = new Criteria(func, Boolean.valueOf(false), 0);
        			query.setCriteria(c);
    			}
    		} else { 
					// Other organisations: keys ending with this org's suffix
					String regexValue = "^.*"+settingType+"$";
					if(PersistenceHandler.isMSSQL) {
						regexValue = "*" + settingType;
						Criteria c = new Criteria(Column.getColumn("PTRX_CONFIGURATION","CONFKEY"), regexValue, 2);
						query.setCriteria(c);
					} else {
						Column func = Column.createFunction("regexp", new Object[]{Column.getColumn("PTRX_CONFIGURATION","CONFKEY"), regexValue});
	    				func.setType(16);
	    				Criteria c = new Criteria(func, Boolean.valueOf(true), 0);
	        			query.setCriteria(c);
					}
    		}
    		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
    				DataSet dataSet = selectQueryUtil.execute(query, true)) {
    			// A null data set or a failed query yields null rather than an error JSON, as the
    			// outer catch does. Callers must handle a null result.
    			if (dataSet == null) {
    				return null;
    			}
    			while(dataSet.next()) {
    				dataMap.put(dataSet.getString("CONFKEY"),dataSet.getString("CONFVALUE"));
    			}
    		} catch(Exception e) {
    			log.log(Level.INFO, e.getMessage(), e);
    			return null;
            }
    	
			detailsProp.setProperty("orgId", String.valueOf(orgId));
    	boolean isUserRolePMPSettings = PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PMPSettings").roleName);
    	detailsProp.setProperty("doesUserHaveSettingRole",String.valueOf(isUserRolePMPSettings));
    	boolean isRequestFromMobile =  detailsObject.optBoolean("isRequestFromExtensionOrMobile");
    	detailsProp.setProperty("isRequestFromExtensionOrMobile",String.valueOf(isRequestFromMobile));
    	// A user without the settings role gets an empty JSON object, not an error, unless the
    	// request comes from the extension or mobile app.
    	if (!(isUserRolePMPSettings || isRequestFromMobile)) {
    		return outputJson;
    	}
    	
    	HashMap modulesMap = getModulesMap(detailsProp);
    	if(modulesMap.isEmpty()){
    		return RestAPIUtils.getResultJSONObject(false,48001,I18NUtil.getMsg("java.api.generalSettings.generalSettings_data_notAvailable"));
    	}
    	Set<Map.Entry<String,Object>> mapEntries = modulesMap.entrySet();
    	for(Map.Entry<String,Object> mapEntry : mapEntries){
    		HashMap newMap = (HashMap) mapEntry.getValue();
    		// Modules that declare no featureRoleName are returned to anyone who reached this
    		// point. The rest also need that feature role.
    		if(!newMap.containsKey("featureRoleName") || (newMap.containsKey("featureRoleName") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get(String.valueOf(newMap.get("featureRoleName"))).roleName))){
    				JSONObject moduleJson	 = new JSONObject();
					HashMap settingsModuleMap = getSettings(String.valueOf(newMap.get("moduleName")), userId, isRequestFromMobile, detailsProp);
    			Set<Map.Entry<String,String>> entries = settingsModuleMap.entrySet();
    			for(Map.Entry<String,String> entry : entries){
    				if("passwordRetrieval".equalsIgnoreCase(String.valueOf(newMap.get("moduleName"))) && "AccessControl".equalsIgnoreCase(entry.getValue())){
    					// A missing ShowAccessControl key gives the string "null", which parses as
    					// false. So the AccessControl entry of passwordRetrieval is dropped unless
    					// that key is stored as "true".
    					Boolean accessControl = Boolean.parseBoolean(String.valueOf(dataMap.get("ShowAccessControl"+settingType)));
    					if(!accessControl){
    						continue;
    					}
    				}
    				// Stored values are looked up under the setting name plus this org's suffix,
    				// for example "ShowAccessControl_5" for org 5. When no such row exists, the
    				// entry's own value is written instead.
    				if(!dataMap.containsKey(entry.getValue()+settingType)){
    					moduleJson.put(entry.getKey(),entry.getValue());
    				}else{
    					moduleJson.put(entry.getKey(),dataMap.get(entry.getValue()+settingType));
    				}
    			}
					outputJson.put((String) newMap.get("moduleName"), moduleJson);
    		}
    	}
			// User-specific settings are added only for extension or mobile requests.
			if (isRequestFromMobile) {
				outputJson.put("userSpecificSettings", getUserSpecificSettingsMap(userId));
			}
    	return outputJson;
    }else{
    	return RestAPIUtils.getResultJSONObject(false,48000,I18NUtil.getMsg("java.api.generalSettings.userId_notAvailable"));
    }
		}catch(Exception e){
			log.log(Level.INFO,"Exception occurred in fetching general settings:",e);
		}
		return null;
	}

	/**
	 * Returns a LinkedHashMap keyed by module name, so modules come out in the order they are
	 * added. Each value holds "moduleName" and, for role-gated modules, "featureRoleName". With no
	 * orgId property the result is an empty HashMap.
	 */
	private static HashMap getModulesMap(Properties detailsProp) throws Exception {
		
		HashMap modulesMap = new LinkedHashMap();
		HashMap individualModuleMap = new HashMap();
		// A missing property parses as false.
		boolean isRequestFromExtensionOrMobile = Boolean.parseBoolean(detailsProp.getProperty("isRequestFromExtensionOrMobile"));
		
		if(detailsProp.containsKey("orgId") && detailsProp.getProperty("orgId") != null) {
			// A non-numeric orgId throws NumberFormatException.
			Long orgId = Long.valueOf(detailsProp.getProperty("orgId"));
			// Both sides come from Long.valueOf, which returns the cached instance for small
			// values, so == is true exactly when orgId is 1. Keep both sides boxed this way, or
			// compare with equals.
			Boolean isMspOrg = orgId == Long.valueOf("1");
		
			// An absent "doesUserHaveSettingRole" parses as false, so none of the modules below
			// are added.
			if (Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole"))) {
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","passwordReset");
				individualModuleMap.put("featureRoleName","PasswordReset_Remote");
				modulesMap.put("passwordReset",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","resourcePasswordCreation");
				individualModuleMap.put("featureRoleName","Resource_Add");
				modulesMap.put("resourcePasswordCreation",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","resourceGroupManagement");
				individualModuleMap.put("featureRoleName","ResourceGroup");
				modulesMap.put("resourceGroupManagement",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","notifications");
				modulesMap.put("notifications",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","userManagement");
				individualModuleMap.put("featureRoleName","User");
				modulesMap.put("userManagement",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","personalPasswords");
				modulesMap.put("personalPasswords",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","passwordRetrieval");
				modulesMap.put("passwordRetrieval",individualModuleMap);
				
				// These three modules are listed only for orgId 1.
				if (isMspOrg) {
					individualModuleMap = new HashMap();
					individualModuleMap.put("moduleName","usageStatisticsCollection");
					modulesMap.put("usageStatisticsCollection",individualModuleMap);
					
					individualModuleMap = new HashMap();
					individualModuleMap.put("moduleName","miscellaneous");
					modulesMap.put("miscellaneous",individualModuleMap);
					
					individualModuleMap = new HashMap();
					individualModuleMap.put("moduleName","highAvailability");
					individualModuleMap.put("featureRoleName","HighAvailability");
					modulesMap.put("highAvailability",individualModuleMap);
				}
			}
			// This block runs whether or not the setting-role block did. Re-putting an existing
			// key keeps its original position but replaces the value, so these five modules lose
			// their featureRoleName for extension or mobile callers. Without the setting role, the
			// map holds only these five, in this order.
			if (isRequestFromExtensionOrMobile) {
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","userManagement");
				modulesMap.put("userManagement",individualModuleMap);
					
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","resourcePasswordCreation");
				modulesMap.put("resourcePasswordCreation",individualModuleMap);
					
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","passwordRetrieval");
				modulesMap.put("passwordRetrieval",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","personalPasswords");
				modulesMap.put("personalPasswords",individualModuleMap);
					
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","passwordReset");
				modulesMap.put("passwordReset",individualModuleMap);
			}
			return modulesMap;
		}

		return individualModuleMap;
	}

	/**
	 * Maps API field names to setting key names. Some values are already resolved to "true" or
	 * "false" through String.valueOf, so a value is either a key or a literal boolean. An unknown
	 * moduleName yields an empty map, and a null one throws NullPointerException.
	 */
	private static HashMap getSettings(String moduleName, Long userId, boolean isRequestFromMobile, Properties detailsProp) throws Exception {
		    
		HashMap<String, String> settingsKeyMap = new HashMap<String, String>();
		// Derived from the current thread's org, not from the orgId used by getModulesMap.
		Boolean isMspOrg = false;
		if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
			isMspOrg = true;
		}

		switch (moduleName) {
			case "passwordRetrieval" :
				settingsKeyMap.put("clipboardTimeout","CLIPBOARD_CLEAN_TIMEOUT");
				settingsKeyMap.put("enforcePasswordRetrievalReason","RETRIEVALREASON");
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("BrowserAddon").roleName)){
					settingsKeyMap.put("maskPlainTextPassword","MASK_PLAIN_TEXT_PASS");
				}
				settingsKeyMap.put("allowAutoLogonUrlConfResType","AUTOLOGON_URL_CONF_RESTYPES");
				settingsKeyMap.put("passwordDisplayTimeout","PASSWORD_DISPLAY_TIMEOUT");
				// Entries put above this break are returned to every mobile caller. Entries below
				// it need the setting role. Moving a put across the break changes who sees it.
				if (isRequestFromMobile && !Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole"))){
					break;
				}
				settingsKeyMap.put("maxApprovalAdminCount","APPROVAL_ADMIN_COUNT");
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("HelpDeskIntegration").roleName)){
					settingsKeyMap.put("passwordRetrievalWithoutTicketId","NORETRIEVALHELPDESK");
				}
				settingsKeyMap.put("displayPasswordHistory", "PASSWORDHISTORY");
				// These two entries are complementary, so exactly one of them is "true".
				settingsKeyMap.put("allowAdminToManipulateGlobalTree",String.valueOf(PMPUtils.isSettingEnabled("GLOBALTREE")));
				settingsKeyMap.put("enableUnsharedGroupsVisiblilty","UNSHAREDGROUPSVISIBLEGLOBALTREE");
				settingsKeyMap.put("allowAdminToManipulateResourceGroupTree",String.valueOf(!PMPUtils.isSettingEnabled("GLOBALTREE")));
				settingsKeyMap.put("allowShareInheritance", "SHARING_INHERIT");
				settingsKeyMap.put("collapsePasswordExplorerTreeView", "ISHOMETREECOLLAPSED");
				if(PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("RemoteSessionJoin").roleName)) {
					settingsKeyMap.put("disableConsoleChat",String.valueOf(PMPUtils.isSettingEnabled("DISABLESSHCHAT")));
				}
				settingsKeyMap.put("downloadPrivateKey", "DOWNLOADPRIVATEKEY");
				settingsKeyMap.put("showInUsePasswordToAdmin", "AccessControl");
				break;

			case "passwordReset" :
				settingsKeyMap.put("enforceReasonForPasswordChange","ENFORCEREASON");
				// Mobile callers need both the setting role and PasswordReset_Remote to get past
				// this point.
				if (isRequestFromMobile && (!Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole")) || !PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PasswordReset_Remote").roleName))){
					break;
				}
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("HelpDeskIntegration").roleName)) {
					settingsKeyMap.put("allowPasswordResetWithoutTicketId","ENFORCERESETNOHELPDESK");
				}
				settingsKeyMap.put("passwordResetRemoteSync", "REMOTESYNCHECKBOX");
				settingsKeyMap.put("serviceAccountRestartIntervalAfterReset","SA_RESTART_TIMEOUT");
				settingsKeyMap.put("enforceTwoAccountsForRemoteLinuxSync", "REMOTELINUXSYNC");
				break;

			case "resourcePasswordCreation" :
				settingsKeyMap.put("enforcePasswordPolicy", "ENFORCEPOLICY");
				// Here the conditions are joined with &&, so a mobile caller passes with either
				// the setting role or Resource_Add.
				if (isRequestFromMobile && !Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole")) && !PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource_Add").roleName)){
					break;
				}
				settingsKeyMap.put("syncAgentAccountAddition","AGENT_ACCOUNT_ADD");
				settingsKeyMap.put("syncAgentAccountDeletion","AGENT_ACCOUNT_DELETE");
				break;

			case "resourceGroupManagement" :
				settingsKeyMap.put("resourceGroupCreation", "PICKINDIVIDUALLY");
				break;

			case "notifications" :
				settingsKeyMap.put("notifyChangeInAccessPermission", "NOTIFYUPONSHARE");
				if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("API_REST_API").roleName)) {
					settingsKeyMap.put("notifyApiKeyExpiry", "APIKEY_EXPIRY_NOTIFICATION");
				}
				settingsKeyMap.put("hideBannerMessage", String.valueOf(PMPUtils.isBannerMsgDisabledGlobally()));
				settingsKeyMap.put("hideSecurityMessage", String.valueOf(PMPUtils.isSecurityMessageDisabled()));
				break;

			case "userManagement" :
				settingsKeyMap.put("sessionTimeOut","SESSION_TIME_OUT");
				settingsKeyMap.put("defaultUserLanguage", "DEFAULTUSERLANGUAGE");
				settingsKeyMap.put("allowSmartSignIn", String.valueOf(QRLoginUtils.isSmartSignInAllowedForUser(userId)) );
				settingsKeyMap.put("setSmartSignInAsDefault", "PREFERRED_MODE_QRLOGIN");
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("BrowserAddon").roleName)){
					settingsKeyMap.put("enforceMaxTimeLimitThroughExtension", "ENFORCEMAXTIMELIMIT");
					settingsKeyMap.put("allowExtensionAutoFill","MOBILEAUTOFILLACCESS");
					settingsKeyMap.put("allowExtensionAutoLogon","MOBILEAUTOLOGONACCESS");
					settingsKeyMap.put("allowExtensionAddAccount", "PREVENT_EXTENSION_ADD_ACCOUNT");
				}
				// The BrowserAddon and MobileAccess entries sit above the mobile cut-off, so
				// mobile users without the User role still receive them.
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("MobileAccess").roleName)){
					settingsKeyMap.put("mobileOfflineAccessPasswordCaching", "MOBILEOFFLINEACCESS");
					settingsKeyMap.put("mobileFingerprintAuthentication","MOBILEFINGERPRINTAUTHACCESS");
				}
				// Mobile callers need both the setting role and the User feature role for the
				// entries below.
				if (isRequestFromMobile && (!Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole")) || !PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("User").roleName))){
					break;
				}
				settingsKeyMap.put("localAuthenticationEnabled","ISLOCAL");
				settingsKeyMap.put("preventLocalAuthForAdLdapUsers", "ISLOCALAUTH_DISABLED_ADLDAPUSERS");
				settingsKeyMap.put("allowUsersToResetTfa", String.valueOf(PMPUtils.isSettingEnabled("RESETGOOGLEAUTH")));
				settingsKeyMap.put("adSyncLockUser", "ADSYNC_USER_LOCK");
				settingsKeyMap.put("showForgotPasswordInLoginScreen", "FORGOTPASSWORD");
				settingsKeyMap.put("showSupportLink", "SUPPORTLINK");
				settingsKeyMap.put("defaultDomain", "DEFAULTDOMAIN");
				// isMspOrg already requires MSP to be enabled and the thread's org to be an MSP
				// org.
				if(isMspOrg) {
					settingsKeyMap.put("displayLicenseExpiryNotification", "LICENSEEXPIRYNOTIFY");
					settingsKeyMap.put("displayEmailNotification", "EMAILNOTIFICATION");
				}
				settingsKeyMap.put("defaultSelectedTab", "DEFAULT_PMP_TAB");
				settingsKeyMap.put("mobileOpenConnection", "MOBILEOPENCONNECTIONACCESS");
				if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Discovery").roleName) && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
			        settingsKeyMap.put("enableDiscoveryInClientOrg", "ENABLEDISCOVERYINCLIENTORG");
                }

                if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("MSPOrg_Manage").roleName) && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                    settingsKeyMap.put("useOrgNameInDropDown", "USE_ORG_NAME_IN_DDL");
                }
				break;

			case "highAvailability" :
				settingsKeyMap.put("HAStatusCheckTimer", String.valueOf(HAUtils.getNotifyDuration()));
				break;

			case "personalPasswords" :
				boolean isMspOrgInThread = MSPUtil.isMSPOrgInThread();
				if ( isMspOrgInThread ) {
					settingsKeyMap.put("managePersonalPassword", "PERSONALTAB");
				}
				// managePersonalPassword is set above this check, so mobile users without the
				// setting role still get it for MSP orgs.
				if (isRequestFromMobile && !Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole"))){
					break;
				}
				if( isMspOrgInThread ) {
					settingsKeyMap.put("preventDefaultPersonalCategoryForMsp", "DEFAULTPERSONALPASSWORDS_GLOBAL");
				}
				settingsKeyMap.put("allowDefaultPersonalCategory", "DEFAULTPERSONALPASSWORDS");
				settingsKeyMap.put("enforcePersonalPasswordPolicy", "ENFORCEPERSONALPASSWORDSPOLICY");
				settingsKeyMap.put("allowOwnPassphrase", "PERSONALENCRYPTIONKEY");
				settingsKeyMap.put("enforcePassphrasePolicyForEncryption", "ENFORCEPERSONALENCRYPTIONKEY");
				settingsKeyMap.put("createPassphrasePolicy", "ENFORCEPERSONALENCRYPTIONKEYPOLICY");
				break;

			case "usageStatisticsCollection" :
				settingsKeyMap.put("enableUsageStatisticsCollection", String.valueOf(PMPUtils.isMETrackerEnabled()));
				break;

			// getModulesMap never lists this module. It reuses the key from
			// allowAutoLogonUrlConfResType.
			case "security" :
				settingsKeyMap.put("activateAutologonThroughExtention","AUTOLOGON_URL_CONF_RESTYPES");
				break;
			
			case "miscellaneous" :
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PasswordReset_Remote").roleName)){
					settingsKeyMap.put("enableSSHKeyFeature","SSH_ENABLED");
				}
				settingsKeyMap.put("enableSSHSplit", "ENABLE_SSH_SPLIT");
				if (FeatureEditionMapper.isSSLLicensed()) {
						settingsKeyMap.put("enableCertificateFeature", "SSL_ENABLED");
				}
				break;
		}
		return settingsKeyMap;
	}

	/**
	 * Every value here is the string "true" or "false". Most flags need both the global setting
	 * and the user's own option.
	 */
	public static HashMap getUserSpecificSettingsMap(Long userId) throws Exception {
		HashMap settingsKeyMap = new HashMap();
		String isMaxTimeLimitEnforced = "false";
		if(PMPUtils.isSettingEnabled("ENFORCEMAXTIMELIMIT") && PMPUtils.isUserOptionEnabled(userId, "ENFORCEMAXTIMELIMIT")){
			isMaxTimeLimitEnforced="true";
		}
		settingsKeyMap.put("enforceMaxTimeLimit",isMaxTimeLimitEnforced);
		
		String personalTabEnabled = "false";
		if(PMPUtils.isSettingEnabled("PERSONALTAB") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Personal").roleName)){
			personalTabEnabled = "true";
		}
		settingsKeyMap.put("isPersonalTabEnabled", personalTabEnabled);
		
		// This is inverted: the value is "true" unless the user option EXPORTPERSONALPASSWORD is
		// enabled.
		String personalPassExportDisabled ="true";
		if(PMPUtils.isUserOptionEnabled(userId, "EXPORTPERSONALPASSWORD")){
			personalPassExportDisabled= "false";
		}
		settingsKeyMap.put("isPersonalOfflineCacheDisabled",personalPassExportDisabled);
		
		String mobileOpenConnectionAccess = "false";
		// Also requires the AutoLogon feature role. The same applies to auto-fill and auto-logon
		// below.
		if(PMPUtils.isSettingEnabled("MOBILEOPENCONNECTIONACCESS") && PMPUtils.isUserOptionEnabled(userId, "MOBILEOPENCONNECTIONACCESS") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)) {
			mobileOpenConnectionAccess = "true";
		}
		settingsKeyMap.put("mobileOpenConnectionAccess",mobileOpenConnectionAccess);
		
		// The user option is read only when the global setting is on. The result is reported as a
		// "disabled" flag. For example, global on and user off gives "true", and global off gives
		// "true" as well.
		Boolean isMobileOfflineAccessAllowed = PMPUtils.isSettingEnabled("MOBILEOFFLINEACCESS");
		if(isMobileOfflineAccessAllowed){
			isMobileOfflineAccessAllowed = PMPUtils.isUserOptionEnabled(userId, "MOBILEOFFLINEACCESS");
		}
		String mobileOfflineStatus = "false";
		if(!isMobileOfflineAccessAllowed){
			mobileOfflineStatus = "true";
		}
		settingsKeyMap.put("isOfflinePasswordCacheDisabled",mobileOfflineStatus);
		
		// This flag is not inverted: it is "true" only when both the global setting and the user
		// option are on.
		String mobileFingerPrintAuth = "true";
		Boolean isMobileFingerPrintAuthAllowed =  PMPUtils.isSettingEnabled("MOBILEFINGERPRINTAUTHACCESS");
		if( isMobileFingerPrintAuthAllowed ){
			isMobileFingerPrintAuthAllowed = PMPUtils.isUserOptionEnabled(userId, "MOBILEFINGERPRINTAUTHACCESS");
		}
		if( !isMobileFingerPrintAuthAllowed ){
			mobileFingerPrintAuth = "false";
		}
		settingsKeyMap.put("isFingerPrintAuthAccess",mobileFingerPrintAuth);
		
		String mobileAutoFillAccess = "false";
		if(PMPUtils.isSettingEnabled("MOBILEAUTOFILLACCESS") && PMPUtils.isUserOptionEnabled(userId, "MOBILEAUTOFILLACCESS") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)) {
			mobileAutoFillAccess = "true";
		}
		settingsKeyMap.put("isAutoFillAccess",mobileAutoFillAccess);
		
		String mobileAutoLogonAccess = "false";
		if(PMPUtils.isSettingEnabled("MOBILEAUTOLOGONACCESS") && PMPUtils.isUserOptionEnabled(userId, "MOBILEAUTOLOGONACCESS") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)) {
			mobileAutoLogonAccess = "true";
		}
		settingsKeyMap.put("isAutologonAccess",mobileAutoLogonAccess);

		String preventExtAddAccount = "false";
		if (PMPUtils.isSettingEnabled("PREVENT_EXTENSION_ADD_ACCOUNT") && PMPUtils.isUserOptionEnabled(userId, "PREVENT_EXTENSION_ADD_ACCOUNT")) {
			preventExtAddAccount = "true";
		}
		settingsKeyMap.put("preventExtensionAddAccount", preventExtAddAccount);

		// A missing property counts as false. Only the exact lowercase "true" enables it.
		boolean enforceLogoutTime = "true".equals(PasstrixliteUtil.getSystemProperty("extension.enforce.logouttime"));
		settingsKeyMap.put("enforceLogoutTime", String.valueOf(enforceLogoutTime));

		boolean enforcePreventAddAccount = "true".equals(PasstrixliteUtil.getSystemProperty("extension.prevent.addaccount"));
		settingsKeyMap.put("enforcePreventAddAccount", String.valueOf(enforcePreventAddAccount));
		
		boolean enforcePreventBrowserAddAccount = "true".equals(PasstrixliteUtil.getSystemProperty("extension.prevent.browser.addaccount"));
		settingsKeyMap.put("enforcePreventBrowserAddAccount", String.valueOf(enforcePreventBrowserAddAccount));

		// Plain retrieval is denied when the user option is off or the user's passwords are
		// masked. Either condition alone is enough.
		boolean isPlainPasswordRetrievalDenied = !(PMPUtils.isUserOptionEnabled(userId, "PASSRETRIVEDFORAUTOLOGON")) || PMPUtils.isPasswordMasked(userId);
		settingsKeyMap.put("isPlainPasswordRetrievalDenied", String.valueOf(isPlainPasswordRetrievalDenied));
		
		return settingsKeyMap;
	}

    public static Map fetchAllResourceGroupsOfUser(Map<String, Object> detailsProp) throws PMPAPIException {
        try {
            Map hashOutput = new LinkedHashMap();
            Long userId = (Long) detailsProp.get("LOGGEDINUSERID");
            int startIndex = 0;
            int limit = 100;
            if (detailsProp.get("startIndex") != null) {
                // Unlike limit, a non-numeric startIndex is not caught here. It reaches the
                // generic catch, and the method returns null.
                startIndex = Integer.parseInt(String.valueOf(detailsProp.get("startIndex")));
            }
            Object limitParam = detailsProp.get("limit");
            if (limitParam != null) {
                try {
                    limit = Integer.parseInt(String.valueOf(limitParam));
                } catch (NumberFormatException nFE) {
                    // An unparseable limit becomes -1 so that the range check below rejects it
                    // with 40017 instead of throwing.
                    limit = -1;
                }
                if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
                    Map<String, Object> errorMap = new LinkedHashMap<>();
                    errorMap.put("status", "Failed");
                    errorMap.put("message", I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
                    errorMap.put("errorCode", 40017);
                    return errorMap;
                }
            }
            /* Search Criterias */
            String searchColumn = (String) detailsProp.get("searchColumn");
            String searchValue = (String) detailsProp.get("searchValue");
            String searchType = (String)detailsProp.get("searchType");
            String ownership = (String)detailsProp.get("accessType");
            /*Search Type Criteria*/
            Criteria typeCriteria = null;
            /*Ownership Criteria*/
            Criteria ownershipCriteria = null;
            if(searchType != null && !"".equals(searchType.trim()) && !"all".equalsIgnoreCase(searchType.trim())){
                searchType = searchType.toUpperCase();
                // A static search keeps groups whose CRITERIAID is compared with null, dynamic
                // negates that, and any other type drops the type filter.
                typeCriteria = new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAID"), null, 0, false);
                if("dynamic".equalsIgnoreCase(searchType)){
                    typeCriteria = typeCriteria.negate();
                }
                else if(!"static".equalsIgnoreCase(searchType)){
                    typeCriteria = null;
                }
            }
            if(ownership != null && !"".equals(ownership.trim()) && !"all".equalsIgnoreCase(ownership.trim()))
            {
                // The API names modify, view and fullaccess are mapped to the stored values
                // readwrite, readonly and complete. Other values pass through lowercased.
                if (ownership.equalsIgnoreCase("modify")) {
                    ownership = "readwrite";
                } else if (ownership.equalsIgnoreCase("view")) {
                    ownership = "readonly";
                } else if (ownership.equalsIgnoreCase("fullaccess")) {
                    ownership = "complete";
                }
                ownership =ownership.trim().toLowerCase();
                // Non-super-admins are filtered on their share access type. For complete, groups
                // they own also match through USERID.
                if(!ResourceUtils.isSuperAdmin(userId)){
                ownershipCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), ownership,0,false);
                if(ownership.equalsIgnoreCase("complete"))
                    ownershipCriteria = ownershipCriteria.or(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), String.valueOf(userId), 0, false));
                }
                else if(ownership.equalsIgnoreCase("readonly") || ownership.equalsIgnoreCase("readwrite")){
                    // Super admins filtered by view or modify match only rows whose ACCESSTYPE
                    // equals the string "null". A super admin asking for complete gets no
                    // ownership filter.
                    ownershipCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "null",0,false);
                }
            }
            Criteria searchCriteria = null;
            if (searchColumn != null && searchValue != null) {
                searchCriteria = getResourceGroupSearchCriteria(searchColumn, searchValue);
            }
            getSharedResourceGroups(userId, startIndex, limit, searchCriteria, typeCriteria, ownershipCriteria, hashOutput);
            // getSharedResourceGroups always adds OPERATIONSTATUS and MESSAGE, so this map is
            // never empty here.
            if (hashOutput != null && hashOutput.size() > 0) {
                PMPAPIPasswordUtil.getInstance().removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiEx) {
            throw apiEx;
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
            return null;
        }
    }

    public static void getSharedResourceGroups(Long userId, int startIndex, int limit, Criteria searchCriteria,
                                               Criteria typeCriteria, Criteria ownershipCriteria, Map hashOutput) throws Exception {
        Map hash = new LinkedHashMap();
        Long totalRows = 0L;
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        List<String> groupIds = new ArrayList<String>();
        // The status is set before the try block. A failure inside is logged at INFO and
        // swallowed, so callers still see Success, possibly without ROWCOUNT.
        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCEGROUP_SUCCESS_MESSAGE);
        try {
            if (isSuperAdmin) {
                groupIds = ResourceUtils.getAllGroupIds(userId);
            } else {
                groupIds = NestedGroupUtils.getAccessibleGroups(userId);
            }
            SelectQuery dataFetchQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
            dataFetchQuery.addSelectColumn(new Column("Ptrx_ResourceGroup", "*"));
            Column column = new Column("Ptrx_CriteriaGroup", "GROUPID");
            dataFetchQuery.addSelectColumn(column);
            column = new Column("Ptrx_CriteriaGroup", "CRITERIAID");
            dataFetchQuery.addSelectColumn(column);
            Join join = new Join("Ptrx_ResourceGroup", "Ptrx_CriteriaGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 1);
            dataFetchQuery.addJoin(join);
            Criteria dataFetchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds.toArray(), 8, false).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Integer.valueOf(0), 5));
            dataFetchQuery.setCriteria(dataFetchCriteria);
            if (searchCriteria != null) {
                dataFetchCriteria = dataFetchCriteria.and(searchCriteria);
                dataFetchQuery.setCriteria(dataFetchCriteria);
            }
            if(ownershipCriteria != null){
                dataFetchCriteria = dataFetchCriteria.and(ownershipCriteria);
                dataFetchQuery.setCriteria(dataFetchCriteria);
            }
            if (typeCriteria != null) {
                dataFetchCriteria = dataFetchCriteria.and(typeCriteria);
                dataFetchQuery.setCriteria(dataFetchCriteria);
            }
            DataObject dObj = PersistenceHandler.persistence.get(dataFetchQuery);
            if (dObj.isEmpty()) {
                hash.put("totalRows", 0L);
            } else {
                // totalRows counts the group rows of the unranged query, so ALLRESOURCECOUNT is
                // the full match count and not the page size.
                totalRows = (long) dObj.size("Ptrx_ResourceGroup");
                hash.put("totalRows", totalRows);
            }
            // The query runs twice: unranged to count every matching group, then ranged for the
            // page. Range is 1-based, so startIndex 0 with limit 100 fetches rows 1 to 100, and
            // startIndex 20 starts at row 21.
            if (limit != 0) {
                Range queryRange = new Range(startIndex + 1, limit);
                dataFetchQuery.setRange(queryRange);
                dObj = PersistenceHandler.persistence.get(dataFetchQuery);
            }
            int rowsFetched = 0;
            if (!dObj.isEmpty()) {
                Iterator<Row> itr = dObj.getRows("Ptrx_ResourceGroup");
                List<String> tableList = dObj.getTableNames();
                while (itr.hasNext()) {
                    Long resourceGroupId = null;
                    String subGroupOf = null;
                    String resourceGroupName = null;
                    String resourceGroupDescription = null;
                    Long ownerId = null;
                    Long criteriaId = null;
                    Date timeCreated = null;
                    Boolean isowner = null;
                    Row currentResourceTypeRow = itr.next();
                    for (String tableName : tableList) {
                        // This collects the rows of each fetched table that belong to the current
                        // group row.
                        Iterator<Row> tableIterator = dObj.getRows(tableName, currentResourceTypeRow);
                        while (tableIterator.hasNext()) {
                            Row temp = tableIterator.next();
                            if (tableName.equals("Ptrx_ResourceGroup")) {
                                resourceGroupId = (Long) temp.get("GROUPID");
                                // A PARENT_ID of 0 marks a top-level group and is reported as an
                                // empty subGroupOf.
                                subGroupOf = "0".equals(temp.get("PARENT_ID").toString()) ? "" : temp.get("PARENT_ID").toString();
                                resourceGroupName = (String) temp.get("GROUPNAME");
                                resourceGroupDescription = (String) temp.get("GROUPDESC");
                                ownerId = (Long) temp.get("USERID");
                                timeCreated = (Date) temp.get("TIMESTAMP");
                                isowner = userId.equals(ownerId) ? true : false;
                            } else if (tableName.equals("Ptrx_CriteriaGroup")) {
                                criteriaId = (Long) temp.get("CRITERIAID");
                            }
                        }
                    }
                    // A group with no Ptrx_CriteriaGroup row is reported as static; one with a
                    // criteria id is reported as dynamic.
                    String resourceGroupType = criteriaId == null ? "static" : "dynamic";
                    HashMap resourceIDHash = new HashMap();
                    String accessType = PMPUtils.getAccessType(resourceGroupId, userId);
                    // This maps stored access types back to the API names used by the accessType
                    // filter above.
                    if (accessType.equalsIgnoreCase("readwrite")) {
                        accessType = "modify";
                    } else if (accessType.equalsIgnoreCase("readonly")) {
                        accessType = "view";
                    }else if(accessType.equalsIgnoreCase("complete")) {
                        accessType = "fullaccess";
                    }
                    resourceIDHash.put("resourceGroupId", resourceGroupId);
                    resourceIDHash.put("subGroupOf", subGroupOf);
                    resourceIDHash.put("resourceGroupName", resourceGroupName);
                    resourceIDHash.put("resourceGroupDescription", resourceGroupDescription);
                    resourceIDHash.put("ownerId", ownerId);
                    resourceIDHash.put("accessType", accessType);
                    resourceIDHash.put("isOwner", isowner);
                    resourceIDHash.put("resourceGroupType", resourceGroupType);
                    resourceIDHash.put("timeCreated", timeCreated);
                    // Group entries are keyed by id string in the same map as the OPERATIONSTATUS,
                    // MESSAGE and ROWCOUNT entries.
                    hashOutput.put(resourceGroupId.toString(), resourceIDHash);
                    rowsFetched++;
                }
            }
            HashMap rowCountMap = new HashMap();
            rowCountMap.put("ALLRESOURCECOUNT", totalRows);
            rowCountMap.put("numberOfRowsFetched", rowsFetched);
            hashOutput.put("ROWCOUNT", rowCountMap);
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
    }

    /**
     * With "all", the name, description and owner matches are ORed together. An unrecognised
     * column returns the empty Criteria created here.
     */
    public static Criteria getResourceGroupSearchCriteria(String searchColumn, String searchValue) throws Exception {
        Criteria searchCriteria = new Criteria();
        if ("resourceGroupName".equalsIgnoreCase(searchColumn) || "all".equalsIgnoreCase(searchColumn)) {
            String searchField = "GROUPNAME";
            // The value is wrapped as *value*, so it matches anywhere in the name.
            searchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), new StringBuilder().append("*").append(searchValue).append("*").toString(), 2, false);
        }
        if ("resourceGroupDescription".equalsIgnoreCase(searchColumn) || "all".equalsIgnoreCase(searchColumn)) {
            String searchField = "GROUPDESC";
            if("all".equalsIgnoreCase(searchColumn))
              searchCriteria =  searchCriteria.or(new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), new StringBuilder().append("*").append(searchValue).append("*").toString(), 2, false));
            else
              searchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), new StringBuilder().append("*").append(searchValue).append("*").toString(), 2, false);
        }
        // The owner id is matched only when the value is numeric. A non-numeric ownerId search
        // returns the empty Criteria.
        if (MSPUtil.isNumeric(searchValue) && ("ownerId".equalsIgnoreCase(searchColumn) || "all".equalsIgnoreCase(searchColumn))) {
            String searchField = "USERID";
            if ("all".equalsIgnoreCase(searchColumn)) {
                searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), searchValue, 0, false));
            } else {
                searchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), searchValue, 0, false);
            }
        }
        return searchCriteria;
    }

    public static boolean isUserExists(Long userId) throws Exception {
        boolean isExists = false;
        // A user exists if any AaaLogin row carries this USER_ID.
        int rowCount = PersistenceHandler.getRowCount("AaaLogin", "USER_ID", userId, false);
        if (rowCount > 0) {
            isExists = true;
        }
        return isExists;
    }

    public static void getAllResourcesOfUser(final Long userId, Map hashOutput, String viewType, int startIndex, int limit, String searchType, String searchColumn, String searchValue) throws Exception {
        // Unlike fetchAllResourceGroupsOfUser, an out-of-range limit here throws 40017 instead of
        // returning an error map.
        if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
            throw new PMPAPIException(40017, I18NUserUtil.getMsg("java.api.maxLimitExceeded", Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)));
        }
        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE);
        Map resDetails = getSharedResourcesforApi(userId, viewType, startIndex, limit, searchType,searchColumn, searchValue, null);
        Long totalRows = (Long) resDetails.get("totalRows");
        // totalRows is taken out first so that it is not copied into the output as a resource key.
        resDetails.remove("totalRows");
        // The size is divided by eight, so it counts resources only if each resource contributes
        // exactly eight keys to resDetails; 24 keys give 3 resources, read back as resId0..resId2
        // and resName0..resName2.
        int resDetailsSize = (resDetails.size() / 8);
        HashMap rowCountMap = new HashMap();
        rowCountMap.put("ALLRESOURCECOUNT", totalRows);
        rowCountMap.put("numberOfRowsFetched", resDetailsSize);
        hashOutput.put("ROWCOUNT", rowCountMap);
        for (int i = 0; i < resDetailsSize; i++) {
            HashMap resourceIDHash = new HashMap();
            String key1 = "resId" + i;
            String key2 = "resName" + i;
            Long resID = (Long) resDetails.get(key1);
            resourceIDHash.put("resourceId", resID);
            resourceIDHash.put("resourceName", resDetails.get(key2));
            hashOutput.put(resID.toString(), resourceIDHash);
        }
    }

    /**
     * Ids whose group name is empty get a 46000 entry keyed by the id. Entries that are not
     * numeric are logged and skipped, with no entry in the output.
     */
    public static JSONObject deleteUserGroup(JSONObject detailsJson) throws Exception {
        String loginUserName = detailsJson.getString("loggedInUserName");
        String ipAddress = detailsJson.getString("ipAddress");
        int clientType = detailsJson.getInt("clientType");
        HashMap deleteUserGroupOutputMap = null;
        ArrayList<String> validUserGroupIdsList = new ArrayList<>();
        HashMap userGroupDeleteMap = new HashMap();
        userGroupDeleteMap.put("status", false);
        if (!detailsJson.has("userGroupIds")) {
            return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.organization.mandatoryParam", new String[]{"userGroupIds"}), 40010);
        }
        JSONArray jsonArray = detailsJson.getJSONArray("userGroupIds");
        for (int index = 0; index < jsonArray.length(); index++) {
            try {
                Long userGroupId = jsonArray.getLong(index);
                if (!("").equals(AccessControlUtils.getUserGroupName(userGroupId))) {
                    validUserGroupIdsList.add(String.valueOf(userGroupId));
                } else {
                    userGroupDeleteMap.put(userGroupId, RestAPIUtils.setResponseStatus(I18NUtil.getMsg("java.api.userGroupId_notFound"), 46000, false));
                }
            } catch (Exception e){
                log.log(Level.INFO,e.getMessage(),e);
            }
        }
        if (!validUserGroupIdsList.isEmpty()) {
            String[] validUserGroupIds = validUserGroupIdsList.toArray(new String[validUserGroupIdsList.size()]);
            deleteUserGroupOutputMap = PersistenceHandler.deleteUserGroupAndReturnStatus(validUserGroupIds, loginUserName, ipAddress, clientType);
            // Statuses from the delete call are merged over the per-id map and may replace the
            // initial false status.
            userGroupDeleteMap.putAll(deleteUserGroupOutputMap);
        }
        JSONObject outputDetailsJson = new JSONObject(userGroupDeleteMap);
        return outputDetailsJson;
    }

    /**
     * Command set names are compared ignoring case. Any exception, including a non-numeric command
     * set id, yields false.
     */
    public static boolean isValidCmdSetIdForOs(String cmsSetName, Long osId) {
        try {
            String[] validCommandSetsForOsId = CLICommandsUtil.getCmdSetsByOsId(osId);
            if (validCommandSetsForOsId == null) {
                return false;
            }
            for (String cmdSet : validCommandSetsForOsId) {
                if (CLICommandsUtil.getCmdSetName(Long.valueOf(cmdSet)).equalsIgnoreCase(cmsSetName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Each CUSTOMLABEL is translated to the internal column key with that label. Unknown labels
     * are skipped, and a label repeated in the input keeps the last value.
     */
    public static HashMap getAccountAdditionalFieldColumns(JSONObject detailsObj, Long accId) throws Exception {
        HashMap accountAdditionalFieldMap = new HashMap();
        Set<Map.Entry<String, String>> userDefinedColumnNamesEntries;
        ConcurrentHashMap<String, String> userDefinedColumnNames = UserDefinedFields.getCustomFieldUserDefinedColumnName("Ptrx_AccountCustomAttribute", false, accId);
        if (detailsObj.has("ACCOUNTCUSTOMFIELD")) {
            HashMap<String, HashMap> customFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "ACCOUNTCUSTOMFIELD");
            Set<Map.Entry<String, HashMap>> entries = customFieldMap.entrySet();
            for (Map.Entry<String, HashMap> entry : entries) {
                HashMap customFieldValuesMap = entry.getValue();
                // This pre-check skips the column scan for labels that are not defined.
                if (userDefinedColumnNames.containsValue(customFieldValuesMap.get("CUSTOMLABEL"))) {
                    userDefinedColumnNamesEntries = userDefinedColumnNames.entrySet();
                    for (Map.Entry<String, String> columnName : userDefinedColumnNamesEntries) {
                        if (columnName.getValue().equals(customFieldValuesMap.get("CUSTOMLABEL"))) {
                            String requiredColumnName = columnName.getKey();
                            accountAdditionalFieldMap.put(requiredColumnName, customFieldValuesMap.get("CUSTOMVALUE"));
                            break;
                        }
                    }
                }

            }
        }
        return accountAdditionalFieldMap;
    }

    /**
     * A null passphrase is returned as null, and a decoding failure also returns null, so callers
     * cannot tell the two apart. URL decoding turns "a%2Bb" into "a+b" and "a+b" into "a b".
     */
    public static String decodePassphrase(String passphrase) {
        if (passphrase != null) {
            try {
                passphrase = URLDecoder.decode(passphrase, StandardCharsets.UTF_8.toString());
            } catch (Exception e) {
                return null;
            }
        }
        return passphrase;
    }

    public static int convertOperator(String operator) {
        int convertedOperator;
        // A switch on a null String throws NullPointerException. Any unknown operator falls
        // through to the code for contains.
        switch (operator) {
            case "startsWith":
                convertedOperator = 20;
                break;
            case "endsWith":
                convertedOperator = 21;
                break;
            case "notEquals":
                convertedOperator = 1;
                break;
            case "equals":
                convertedOperator = 0;
                break;
            case "doesNotContain":
                convertedOperator = 23;
                break;
            case "contains":
            default:
                convertedOperator = 22;
                break;
        }
        return convertedOperator;
    }

    /**
     * The limit defaults when absent and must lie in 1..MAX_LIMIT_FOR_FETCH_APIS. On failure,
     * Details holds the error and status is false. Otherwise Details holds the ranged, sorted
     * query.
     */
    public static JSONObject setLimitToQuery(SelectQuery selectQuery, SortColumn sortColumn, JSONObject limitParams, long totalRows) throws Exception{
        JSONObject resultObject = new JSONObject();
        int limit = limitParams.optInt("limit", RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS);
        if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
            resultObject.put("Details", JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.maxLimitExceeded", Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)), 40017, Response.Status.OK));
            resultObject.put("status", false);
            return resultObject;
        }
        // A missing startIndex defaults to 0, so the range starts at row 1.
        int startIndex = limitParams.optInt("startIndex");
        Range queryRange = new Range(startIndex + 1, limit);
        selectQuery.setRange(queryRange);
        selectQuery.addSortColumn(sortColumn);
        resultObject.put("status", true);
        resultObject.put("Details", selectQuery);
        return resultObject;
    }

    /**
     * This returns the first column of the first row. It returns null when the dataset is null or
     * any exception occurs.
     */
    public static Long getLongValueSkipMSPCriteria(final SelectQuery query) {
        try {
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                try (final DataSet dataSet = selectQueryUtil.execute(query, true)) {

                    if (dataSet != null) {
                        dataSet.next();
                        return dataSet.getLong(1);
                    }
                }
            }
        } catch (final Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * This checks the client type and user-agent header only, with no session check.
     */
    public static boolean isClientRequestFromMobileOrAddon(HttpServletRequest request) throws Exception{
        String userAgent = request.getHeader("user-agent");
        return PMPAPIUtil.isClientRequestFromAddon(PMPAPIUtil.getClientType(request))
                || "MOBILE".equals(PMPUtils.userAgentPlatform(userAgent));
    }

    /**
     * A mobile request needs a numeric SESSIONID header, a MOBILE user agent and a session
     * recorded as mobile for this user. Any exception yields false and is logged without a stack
     * trace.
     */
    public static boolean isRequestFromMobile(HttpServletRequest request, Long userId) {
        try{
            String userAgent = request.getHeader("user-agent");
            String sessionId = request.getHeader("SESSIONID");
            if(!MSPUtil.isNumeric(sessionId)){
                return false;
            }
            boolean userAgentHeaderCheck = "MOBILE".equals(PMPUtils.userAgentPlatform(userAgent));
            boolean sessionUserAgentCheck = isMobileSession(Long.parseLong(sessionId), userId);
            if (!(userAgentHeaderCheck && sessionUserAgentCheck)) {
                return false;
            }
            return true;
        }catch (Exception e){
            log.log(Level.SEVERE, e.getMessage());
        }
        return false;
    }

    /**
     * Sessions of MSP users are looked up in the MSP organization session table; for everyone else
     * the table name stays null.
     */
    private static boolean isMobileSession(Long sessionId, Long userId) throws Exception {
        String userSessionsTableName = null;
        if (MSPUtil.isMSPEnabled && OrganizationUtil.getInstance().isMSPUser(userId)) {
            userSessionsTableName = MSPUtil.getMSPOrgUserSessionsTableName();
        }
        int clientTypeNo = PMPAPIUtil.getClientTypeNoFromString(AuditUtils.getUserAgentFromSessionID(sessionId, userSessionsTableName));
        // Only these three client type numbers count as mobile; any other value, including an
        // unrecognised user agent, gives false.
        if(clientTypeNo == 2 || clientTypeNo == 10 || clientTypeNo == 11) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without touching any session when the AUTHTOKEN header is absent, and false
     * when any step throws. It returns true once logout and session close have run, whether or not
     * the MSP context below is set.
     */
    public static boolean inactiveMobileAuthToken(HttpServletRequest request, Long sessionId,Long userId) {
        try {
            String authKey = request.getHeader("AUTHTOKEN");
            if(authKey == null)
                return false;
            // The header arrives URL-encoded, so it must be decoded before it can match the stored
            // auth key.
            authKey = URLDecoder.decode(authKey, StandardCharsets.UTF_8.name());
            PMPAPIUtil.getInstance().logoutMobileUser(authKey);
            PMPAPIUtil.closeAccSession(sessionId);
            // Clears the failed-attempt counter so the next login on this session starts from
            // zero.
            PasstrixliteUtil.removeSessionDataTypeAttribute(request,"noOfAttempt");
            String orgLoginUrlName = request.getHeader("orgName");
            // The organization context is set on the thread only when MSP is enabled and the
            // client sent an orgName header. Without it, organization filtering later in this
            // thread falls back to whatever the thread already held.
            if(MSPUtil.isMSPEnabled && orgLoginUrlName != null){
                String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(userId));
                Long orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
                String isMSPAdmin = "false";
                // Only MSP users are checked for the MSPOrg feature role; all others stay "false".
                if("true".equalsIgnoreCase(isMSPUser)) {
                    isMSPAdmin = String.valueOf(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("MSPOrg").roleName));
                }
                PMPThreadLocal.setOrganization(String.valueOf(orgId));
                PMPThreadLocal.setIsClientCall("true");
                PMPThreadLocal.setSkipOrganizationFilter("false");
                PMPThreadLocal.setIsMSPUser(isMSPUser);
                PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
            }
            return true;
        }
        catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage());
        }
        return false;

    }
    /**
     * Only MOBILE_SESSION_TERMINATED is renamed; every other value comes back unchanged. A null
     * argument throws NullPointerException from the string switch.
     */
    public static String convertOperationType(String operationType){
        switch (operationType){
            case "MOBILE_SESSION_TERMINATED":
                operationType = AuditConstants.userSessionTerminated;
                return operationType;
            default:
                return operationType;
        }
    }

    /**
     * Returns each active session id once, since the set drops duplicates. The array order is
     * unspecified, and it is empty when no row is ACTIVE.
     */
    public static String[] getActiveAddonSessionIds() throws DataAccessException {
        Set<String> sessionIds = new HashSet<>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_MobileAuthKey"));
        query.addSelectColumn(Column.getColumn("Ptrx_MobileAuthKey", "DUMMYID"));
        query.addSelectColumn(Column.getColumn("Ptrx_MobileAuthKey", "SESSION_ID"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_MobileAuthKey", "LOGINSTATUS"), "ACTIVE", 0));
        DataObject dObj = PersistenceHandler.persistence.get(query);
        if (dObj.containsTable("Ptrx_MobileAuthKey")) {
            Iterator<Row> itr = dObj.getRows("Ptrx_MobileAuthKey");
            while (itr.hasNext()) {
                Row row = itr.next();
                sessionIds.add(String.valueOf(row.getLong("SESSION_ID")));
            }
        }
        return sessionIds.toArray(new String[0]);
    }

    public static void setLogoutCookieForAddon(HttpServletRequest request, HttpServletResponse response, String value) throws Exception {
        // The Secure attribute is added only when the request itself came over HTTPS, so the
        // cookie still works on plain HTTP.
        String secure = request.isSecure() ? "; Secure" : "";
        String cookieString = "PMP_Addon_Auto_Logout_Cookie="+value+"; Path=/;"+secure;

        response.addHeader("Set-Cookie", cookieString);
    }
        public static String addMssqlSyncType(Properties detailsProp,String syncType,String resrcId) throws Exception
    {
        String mssql_auth=detailsProp.getProperty("MSSQL_AUTHENTICATION");
        String mssql_instanceName=detailsProp.getProperty("MSSQL_INSTANCE_NAME");
        String mssql_port=detailsProp.getProperty("MSSQL_PORT");
        // Port 1433 is filled in only when the port is blank and an instance name is given. With
        // no instance name a blank port is passed on as is.
        if((mssql_port==null || "".equals(mssql_port.trim())) && mssql_instanceName!=null && !"".equals(mssql_instanceName.trim()))
        {
            mssql_port= "1433";
        }
        String winAuthResName=detailsProp.getProperty("WINAUTH_RESOURCE_NAME");
        String winAuthAccName=detailsProp.getProperty("WINAUTH_ACCOUNT_NAME");
        String mssql_accounts=detailsProp.getProperty("MSSQL_ACCOUNT");
        // Any mode other than SSL (case-insensitive), including a missing one, becomes SIMPLE. An
        // SSL value keeps the caller's casing.
        String connection_mode = !"SSL".equalsIgnoreCase(detailsProp.getProperty("CONNECTION_MODE")) ?
                "SIMPLE" : detailsProp.getProperty("CONNECTION_MODE");
        // resrcId must parse as a long, or NumberFormatException reaches the caller.
        String result=BulkSyncDetailsUtil.updateMSSQLSyncDetails(Long.valueOf(resrcId),mssql_auth,mssql_instanceName,mssql_port,mssql_accounts,winAuthResName,winAuthAccName,connection_mode);
        return result;
    }

    public static Response updateLogoutCookieForAddon (HttpServletRequest request, String value,String operationName) {
        Response response = null;
        response = JSONOutputUtils.getResponse(JSONOutputUtils.setSuccessStatus(I18NUtil.getMsg("java.api.setLogoutCookie.success") , 20000, Response.Status.OK),operationName);
        // The success response is copied into a builder only so the cookie header can be added to
        // it.
        Response.ResponseBuilder responseBuilder = Response.fromResponse(response);
        String secure = request.isSecure() ? "; Secure" : "";
        String cookieString = "PMP_Addon_Auto_Logout_Cookie="+value+"; Path=/;"+secure;
        responseBuilder.header("SET-COOKIE",cookieString);
        return responseBuilder.build();
    }

    /**
     * A null response is a no-op. Max age 0 tells the browser to delete the cookie, and the path
     * must match the "/" used when it was set.
     */
    public static void removeLogoutCookieForAddon(HttpServletResponse response){
        if(response == null)
            return ;
        try {
            Cookie logoutCookie = new Cookie("PMP_Addon_Auto_Logout_Cookie","0");
            logoutCookie.setPath("/");
            logoutCookie.setMaxAge(0);
            logoutCookie.setSecure(true);
            logoutCookie.setHttpOnly(true);

            response.addCookie(logoutCookie);
        } catch (Exception e) {
        }
    }

    /**
     * A null user or one without the HttpsProxyConnection feature role always gets false, whatever
     * the resource.
     */
    public static boolean isHttpsGatewayConfiguredForUser(Long resourceId, Long userId, Boolean autoLogonCheck) {
        if(userId != null && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("HttpsProxyConnection").roleName)){
            return isHttpsGatewayConfiguredForUser(resourceId, autoLogonCheck);
        }
        return false;
    }

    /**
     * Requires a valid resource URL. With autoLogonCheck set, the resource must also have HTTPS
     * Gateway auto logon. A null autoLogonCheck throws NullPointerException on unboxing.
     */
    public static boolean isHttpsGatewayConfiguredForUser(Long resourceId,  Boolean autoLogonCheck){
        if(MSPUtil.isValid(PMPUtils.getresourceURL(resourceId))){
            if(autoLogonCheck){
                if(AutoLogonHelperUtil.isAutoLogonInResource("HTTPS Gateway",resourceId)){
                    return true;
                }
                return false;
            }
            else{
                return true;
            }
        }
        return false;
    }

    public static JSONObject getHttpsGatewayConnectionDetails(JSONObject requestParams){
        // ipAddress, resourceId, JSESSIONIDSSO and clientType are mandatory; a missing key throws
        // JSONException. ACCOUNTID is optional and stays null when absent.
        String ipAddress=requestParams.getString("ipAddress");
        Long resourceId=requestParams.getLong("resourceId");
        String jSessionSSO  = requestParams.getString("JSESSIONIDSSO");
        int clientType  = requestParams.getInt("clientType");
        Long accountId  = null;
        if(requestParams.has("ACCOUNTID")){
            accountId = requestParams.getLong("ACCOUNTID");
        }
        return PAMConnector.pamAccess.getGatewayConnectionDetailsJson(resourceId, jSessionSSO, ipAddress, clientType, accountId);
    }

    public static Boolean isAuthTokenAndJsessionUserTheSame(String jSessionId, Long apiUserId){
        try {
            // Any null argument or a failed lookup yields false.
            if(jSessionId != null && apiUserId != null && apiUserId.equals(UserUtils.getUserIdFromJsessionSSO(jSessionId))){
                return true;
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return false;
        
    }

    public static void putUserAudit(Long accountId, String ipAddress, String operationType, String reason, int clientType) {
        try {
            String accountName = PMPUtils.getAccountName(accountId);
            // A null or empty account name is audited as the localized "Not Applicable" text.
            accountName =  accountName != null && !accountName.isEmpty() ? accountName : I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
            String loggedInUserAccountName = AuthUtil.getUserCredential().getLoginName();
            PersistenceHandler.userAudit(accountName, loggedInUserAccountName, ipAddress, operationType, reason, null, clientType);
        }
        catch(Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Keys of the returned map are resource ids (Long) mapped to per-resource results, plus the
     * String key OVERALL_SUCCESS. With no ids, only OVERALL_SUCCESS true is returned.
     */
    public static Map syncAction(JSONObject detailsObj, Properties detailsProp, Long loggedinUserId, String syncTypeFromUser, String loginUser) throws Exception {
        ArrayList<Long> resArr = new ArrayList<>();
        Map output = new LinkedHashMap();
        boolean overallSuccess=true;
        try
        {
            if(detailsObj.has("RESOURCEIDS"))
            {
                JSONArray jsonArray =  detailsObj.getJSONArray("RESOURCEIDS");
                // A value that is not a number stops the parse here; ids read before it are still
                // processed.
                for(int index=0;index<jsonArray.length();index++){
                    resArr.add(Long.valueOf(jsonArray.getLong(index)));
                }
            }
        } catch (Exception e)
        {
        }
        // The string set removes duplicate ids, so each resource is processed once. Output order
        // follows set iteration, not request order.
        HashSet<String> resourceIdList = new HashSet<>();
        for(Long resId:resArr){
            resourceIdList.add(String.valueOf(resId));
        }
        for(String resrcId:resourceIdList)
        {
            Map resultOutput = new LinkedHashMap();
            Long resourceId=Long.valueOf(resrcId);
            resultOutput.put("RESOURCEID", resourceId);
            String result=null;
            boolean isSuccess=false;
            try
            {
                if (ResourceUtils.isResourceExists(resourceId))
                {
                    String resourceName = PersistenceHandler.getResourceName(resourceId);
                    if (AuthorizationUtil.isResourceAccessible(loggedinUserId, "complete", resourceId))
                    {
                        String osType = PersistenceHandler.getOSType(resourceId);
                        String syncType=ResourceUtils.getSyncType(osType);
                        // The Windows helpers read LOGGEDINUSERID back from these properties, so
                        // it must be set before dispatching.
                        detailsProp.setProperty("LOGGEDINUSERID",String.valueOf(loggedinUserId));
                        // MSSQL is accepted whatever sync type the caller asked for. The Windows
                        // types must also equal syncTypeFromUser, otherwise the resource is
                        // reported as unsupported.
                        if (syncType != null && "mssql".equals(syncType))
                        {
                            result=addMssqlSyncType(detailsProp,syncType,resrcId);

                        }
                        else if (syncType != null && "windowsdomain".equals(syncType) && syncType.equals(syncTypeFromUser))
                        {
                            result=addWindowsDomainSyncType(detailsProp,syncType,resrcId);
                        }
                        else if (syncType != null && "windows".equals(syncType) && syncType.equals(syncTypeFromUser))
                        {
                            result=addWindowsSyncType(detailsProp,syncType,resrcId);
                        }
                        else{
                            result= I18NUserUtil.getMsg("java.api.Synctype_Not_Supported");
                        }
                        // A null result from a helper is reported as an update failure.
                        if(result==null)
                        {
                            result=I18NUserUtil.getMsg("pki.dashboardsetting.updatefailed");
                        }
                        // Only the exact string SUCCESS counts; any other text, such as "Failed"
                        // or a localized message, marks the resource failed and is not audited.
                        if("SUCCESS".equals(result))
                        {
                            PersistenceHandler.resourceAudit(resourceName,I18NUtil.getMsg("java.AddAccountAction.NA"),loginUser,detailsProp.getProperty("ipAddress"),AuditConstants.remoteSyncDetailsUpdateSuccess, I18NUtil.getMsg("java.AddAccountAction.NA"));
                            isSuccess=true;
                        }
                        // RESOURCENAME is included only when the user has complete access to the
                        // resource.
                        resultOutput.put("RESOURCENAME", resourceName );
                    }
                    else
                    {
                        result = I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
                }
                }
                else
                {
                    result=PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
                }
            }
            catch(Exception e)
            {
                result=I18NUserUtil.getMsg("pki.dashboardsetting.updatefailed");
            }
            if(!isSuccess) {
                overallSuccess = false;
            }
            resultOutput.put("STATUS", isSuccess );
            resultOutput.put("MESSAGE", result );

            output.put(resourceId, resultOutput);
        }
        output.put("OVERALL_SUCCESS",overallSuccess);
        return output;
    }

    /**
     * Only "trash" maps to 1; any other value maps to 0. A null argument throws
     * NullPointerException.
     */
    public static Long getDeleteType(String deleteType){
        switch (deleteType){
            case "trash":
                return 1L;
            default:
                return 0L;
        }
    }

    /**
     * @param detailsObject
     * @param loggedinUserId
     * @return Map<Long,Map<String,Object>>
     * <pre>
     * <code>
     *  returnResponse -> Map {
     *      key(Long) -> Resource Id {
     *          RESOURCE_ID: Resource Id,
     *          RESOURCENAME: Resource Name, // If resource exist and if user has permission for the resource
     *          STATUS: Success/Failure status message,
     *          MESSAGE: Update successful/Error Message
     *      }
     *  }
     *  On invalid input the map holds IS_SUCESS: false and MESSAGE: Error Message instead.
     * </code>
     * </pre>
     */
    public static Map updateSAPRemoteReset(JSONObject detailsObject, Long loggedinUserId) {
        Map resultMap = new HashMap();
        
        try {
        if (!detailsObject.has("SAP_SYSTEM_NUMBER")) {
            resultMap.put("IS_SUCESS",false);
            resultMap.put("MESSAGE", I18NUserUtil.getMsg("jsp.configure_remote_reset.api.error_message.missing_system_number"));
            return resultMap;
        }
        if (!detailsObject.has("SAP_ADMIN_ACCOUNT")) {
            resultMap.put("IS_SUCESS",false);
            resultMap.put("MESSAGE", I18NUserUtil.getMsg("jsp.configure_remote_reset.api.error_message.missing_admin_account"));
            return resultMap;
        }
        if (!detailsObject.has("RESOURCEIDS")) {
            resultMap.put("IS_SUCESS",false);
            resultMap.put("MESSAGE", I18NUserUtil.getMsg("jsp.configure_remote_reset.api.Please_enter_sap_resource_ids_to_update"));
            return resultMap;
        }
        String sapSystemNumber = detailsObject.optString("SAP_SYSTEM_NUMBER", "");
        // The system number must be exactly two digits, e.g. "00" or "07"; "7" or "007" is
        // rejected.
        if (!MSPUtil.isValid(sapSystemNumber) || !sapSystemNumber.matches("^[0-9]{2}$")) {
            resultMap.put("IS_SUCESS", false);
            resultMap.put("MESSAGE",I18NUserUtil.getMsg("jsp.configure_remote_reset.api.error_message.invalid_system_number"));
            return resultMap;
        }
        String sapAdminAccount = detailsObject.optString("SAP_ADMIN_ACCOUNT", "");
        if (!MSPUtil.isValid(sapAdminAccount)) {
            resultMap.put("IS_SUCESS", false);
            resultMap.put("MESSAGE", I18NUserUtil.getMsg("jsp.configure_remote_reset.api.error_message.invalid_admin_account"));
            return resultMap;
        }
        JSONArray resourceIds = detailsObject.getJSONArray("RESOURCEIDS");
            // A non-numeric id throws inside the loop; the outer catch stops further ids but keeps
            // the entries already added. A repeated id overwrites its earlier entry.
            for (Object resId : resourceIds) {
                Long longResId = Long.parseLong(""+resId+"");
                Map individualResMap = new HashMap();
                // RESOURCE_ID holds the raw JSON value, while the map key is the parsed Long.
                individualResMap.put("RESOURCE_ID",resId);
                if (!ResourceUtils.isResourceExists(longResId)) {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.resource_not_exist"));
                    resultMap.put(longResId,individualResMap);
                    continue;
                }
                if (!AuthorizationUtil.isResourceAccessible(loggedinUserId, "complete", longResId)) {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission"));
                    resultMap.put(longResId,individualResMap);
                    continue;
                }

                // The name is added only after existence and permission checks pass, so rejected
                // resources never expose it.
                String resourceName = PersistenceHandler.getResourceName(longResId);
                individualResMap.put("RESOURCENAME",resourceName);
                String syncType = PersistenceHandler.getSyncType(longResId);
                if (!"sap".equalsIgnoreCase(syncType)) {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.resource_is_not_sap"));
                    resultMap.put(longResId,individualResMap);
                    continue;
                }

                Long accountId = BulkSyncDetailsUtil.getAccountId(longResId, sapAdminAccount);
                if(accountId == null) {//account not present
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.account_not_present"));
                    resultMap.put(longResId,individualResMap);
                    continue;
                }
                String result=BulkSyncDetailsUtil.updateSAPSyncDetails(longResId, sapAdminAccount, sapSystemNumber);
                if("SUCCESS".equals(result))
                {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_success"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.con_saved"));
                }else {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",result);
                }
                resultMap.put(longResId,individualResMap);
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return resultMap;
    }

    private static  String addWindowsSyncType(Properties detailsProp,String syncType,String resrcId) throws Exception
    {
        // Only the exact lowercase "true" selects a local account; here parsing is case-sensitive,
        // unlike ISWINDOMAINLOCAL.
        boolean islocalAccount= "true".equals(detailsProp.getProperty("ISWINLOCAL"));
        String wAdminName=detailsProp.getProperty("ACCOUNTNAME");
        // LOGGEDINUSERID must be set by the caller; a missing value throws NumberFormatException.
        Long userId=Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
        String result;
        if(!islocalAccount)
        {
            String wdResourceId=detailsProp.getProperty("WDRESOURCEID");
            String wdAccountId=detailsProp.getProperty("WDACCOUNTID");
            // The chosen domain account needs at least read-only access by the logged-in user
            // before it can be used for this resource.
            if (!AuthorizationUtil.isAccountAccessible(userId, "readonly", Long.valueOf(wdAccountId)))
            {
                return I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
            }
            String res_syncType = PersistenceHandler.getSyncType(Long.valueOf(wdResourceId));
            boolean isWinDomain = res_syncType != null && "windowsdomain".equals(res_syncType);
            if(!isWinDomain)
            {
                // Plain "Failed" is not SUCCESS, so the caller records this resource as failed.
                return "Failed";
            }
            String wdAccountName=PMPUtils.getAccountName(Long.valueOf(wdAccountId));
            result=BulkSyncDetailsUtil.updateWindowsDomainSyncDetails(Long.valueOf(resrcId),Long.valueOf(Long.parseLong(wdResourceId)),wdAccountName,true);
        }
        else
        {
            result=BulkSyncDetailsUtil.updateWindowsSyncDetails(Long.valueOf(resrcId),wAdminName);
        }
        return result;
    }

    private static String addWindowsDomainSyncType(Properties detailsProp,String syncType,String resrcId) throws Exception
    {
        // Boolean.parseBoolean treats a missing or non-"true" value (case-insensitive) as false,
        // so the domain-account path is the default.
        Boolean isLocal=Boolean.parseBoolean(detailsProp.getProperty("ISWINDOMAINLOCAL"));
        String connectionMode=detailsProp.getProperty("CONNECTION_MODE");
        Long userId=Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
        // A non-local setup borrows an account from another windowsdomain resource, which must be
        // readable by the user.
        if(!isLocal) {
            Long wdResourceId = Long.parseLong(detailsProp.getProperty("WDRESOURCEID"));
            Long wdAccountId=Long.parseLong(detailsProp.getProperty("WDACCOUNTID"));
            if (!AuthorizationUtil.isAccountAccessible(userId, "readonly", wdAccountId))
            {
                return I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
            }
            String res_syncType = PersistenceHandler.getSyncType(wdResourceId);
            boolean isWinDomain = res_syncType != null && "windowsdomain".equals(res_syncType);
            if(!isWinDomain)
            {
                return "Failed";
            }
            String accountName=PMPUtils.getAccountName(wdAccountId);
            return BulkSyncDetailsUtil.updateWindowsDomainSyncDetails(Long.valueOf(resrcId), wdResourceId,accountName,connectionMode);
        }
        // For a local setup the resource acts as its own domain resource, so its id is passed for
        // both.
        String accountName= detailsProp.getProperty("ACCOUNTNAME");
        return BulkSyncDetailsUtil.updateWindowsDomainSyncDetails(Long.valueOf(resrcId),Long.valueOf(resrcId),accountName,connectionMode);
    }

}
