/*
 * Manages privacy and export-protection settings. It keeps four static flags that block API,
 * agent, SCIM and app-gateway access; the export and backup encryption switches; stored export
 * passphrases; IP filter rows; and per-column privacy rows that allow export or masking. The
 * static initializer fills the flags through loadBreachSettings, and updateBreachSettings
 * refreshes them after writing new values. An export goes through these steps: a workbook is
 * written to a temp directory, packed into an AES-256 zip whose password comes from
 * getPasswordForEncryptedExport, streamed into the HTTP response by writeFileInResponse, and then
 * deleted. Privacy-setting saves write the rows first and then reload the PII redact
 * configuration.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.privacy.PIIRedactConfig;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacySettingUtil {

	/**
	 * Set only by loadBreachSettings; a missing key or any value other than the exact lowercase
	 * "true" leaves the flag false.
	 */
	public static  boolean isAPIBlocked = false;
	public static  boolean isAgentBlocked = false;
	public static boolean isSCIMBlocked = false;
	public static boolean isAppGatewayBlocked = false;
	private static Logger log = Logger.getLogger(PrivacySettingUtil.class.getName());
	/**
	 * These audit message texts are resolved once, when the class is initialized, so later message
	 * lookups do not change them unless a field is reassigned.
	 */
	public static String resourcePrivateValueViewed = AuditConstants.getI18NMsg("java.Audit.resource_personal_data_viewed");
	public static String userPrivateValueViewed = AuditConstants.getI18NMsg("java.Audit.user_personal_data_viewed");
	public static String url = AuditConstants.getI18NMsg("java.resourceAudit.url_viewed");
	public static String dnsName = AuditConstants.getI18NMsg("java.resourceAudit.dns_name_viewed");
	public static String email = AuditConstants.getI18NMsg("java.userAudit.email_id_viewed");
	public static String azureClientId = AuditConstants.getI18NMsg("java.userAudit.azure_client_id_viewed");
	public static String samlIssuer = AuditConstants.getI18NMsg("java.userAudit.saml_issuer_viewed");
	public static String samlLoginUrl = AuditConstants.getI18NMsg("java.userAudit.saml_login_url_viewed");
	public static String samlLogoutUrl = AuditConstants.getI18NMsg("java.userAudit.saml_logout_viewed");
	public static String radiusServerName = AuditConstants.getI18NMsg("java.userAudit.radius_server_name_viewed");
	public static String proxyServerName = AuditConstants.getI18NMsg("java.userAudit.proxy_server_name_viewed");
	public static String phoneFactorUrl = AuditConstants.getI18NMsg("java.userAudit.phone_factor_url_viewed");
	public static String radiusServerDnsName = AuditConstants.getI18NMsg("java.userAudit.radius_server_url_viewed");
	public static String snmpReceiverHostName = AuditConstants.getI18NMsg("java.userAudit.snmp_receiver_host_name_viewed");
	public static String snmpCollectorHostName = AuditConstants.getI18NMsg("java.userAudit.snmp_collector_host_name_viewed");
	public static String serviceDeskPlusODUrl = AuditConstants.getI18NMsg("java.userAudit.service_desk_on_demand_url_viewed");
	public static String serviceDeskPlusMSPUrl = AuditConstants.getI18NMsg("java.userAudit.service_desk_msp_url_viewed");
	public static String serviceDeskPlusUrl = AuditConstants.getI18NMsg("java.userAudit.service_desk_plus_url_viewed");
	public static String serviceNowUrl = AuditConstants.getI18NMsg("java.userAudit.service_now_url_viewed");
	public static String jiraSeviceDeskUrl = AuditConstants.getI18NMsg("java.userAudit.jira_service_desk_url_viewed");
	public static String boxClientId = AuditConstants.getI18NMsg("java.userAudit.box_client_id_viewed");
	public static String mailAccessUrl = AuditConstants.getI18NMsg("java.userAudit.mail_access_url_viewed");
	public static String apiHostName = AuditConstants.getI18NMsg("java.userAudit.api_hostname_viewed");
	public static String mailServerMailId = AuditConstants.getI18NMsg("java.userAudit.mail_server_email_id_viewed");
	public static String bmcHelpdeskUrl = AuditConstants.getI18NMsg("java.userAudit.bmc_remedyforce_url_viewed");
	public static String helpdeskRedirectUrl = AuditConstants.getI18NMsg("java.userAudit.redirect_url_viewed");
	public static String zmStorageUrl = AuditConstants.getI18NMsg("java.userAudit.StorageApp.zmStorage.url_viewed");
	public static String urlLaunched = AuditConstants.getI18NMsg("java.ResourceAudit.url_launched");
	public static String viewVendorCred = AuditConstants.getI18NMsg("java.userAudit.mention.viewVendorCred");
	public static String mobile = AuditConstants.getI18NMsg("java.userAudit.mobile_no_viewed");

	static {
		// Runs after the field initializers above, so it overwrites the false defaults with the
		// stored values as soon as the class is first used.
		loadBreachSettings();
	}

	/**
	 * Reads the four general-setting keys into the static flags. Any exception is printed and
	 * swallowed, so a failure partway leaves earlier flags with their new values and later flags
	 * with their old ones.
	 */
	public static void loadBreachSettings() {
		try {
			isAPIBlocked = "true".equals(PMPUtils.getGeneralsettingOption("ISAPIDISABLED"));
			isAgentBlocked = "true".equals(PMPUtils.getGeneralsettingOption("ISAGENTDISABLED"));
			isSCIMBlocked = "true".equals(PMPUtils.getGeneralsettingOption("ISSCIMDISABLED"));
			isAppGatewayBlocked = "true".equals(PMPUtils.getGeneralsettingOption("ISAPPGATEWAYDISABLED"));
			// A blocked app gateway also has its current socket connection closed; clearing the
			// flag does not reopen the connection here.
			if(isAppGatewayBlocked) 
				AppGatewayServerUtils.closeAgSocketConnection();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the exact string "true" enables encryption; null, "TRUE" or "yes" all give false.
	 */
	public static boolean isEncryptExportEnabled() throws Exception{
		String isEncryptExportOption = PMPUtils.getGeneralsettingOption("ENCRYPT_EXPORTS");
		if("true".equals(isEncryptExportOption)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Per-user export passwords count only while export encryption is also on; either option alone
	 * gives false.
	 */
	public static boolean isUserPasswordEnabledForExport() throws Exception{
		String isEncryptExportOption = PMPUtils.getGeneralsettingOption("ENCRYPT_EXPORTS");
		String allowUserPasswordForExport = PMPUtils.getGeneralsettingOption("ALLOW_USER_PASSWORD_TO_EXPORTS");
		if("true".equals(isEncryptExportOption) && "true".equals(allowUserPasswordForExport)) {
			return true;
		}
		return false;
	}

	/**
	 * Seeds the tables only when they have no rows, so repeated cold starts do not duplicate the
	 * data. The lambda ignores its argument and calls populatePrivacySettingsXML once for each
	 * organization that doThisForAllOrg visits, returning null as required.
	 */
	public static void populatePrivacySettingsXMLOnColdStart() throws Exception {
		if(PersistenceHandler.getRowCount("Ptrx_PrivacySettings", "SETTING_ID") <= 0) {
			OrganizationUtil.doThisForAllOrg(ignored -> {
		 		OrganizationUtil.getInstance().populatePrivacySettingsXML();
		 		return null; 
		 	});
		}
		if(PersistenceHandler.getRowCount("Ptrx_PIIRedactConfig", "DUMMYID") <= 0) {
			PIIRedactConfig.loadPIIReadactConfigTable();
		}
	}
	
	public static boolean isEncryptBackUpEnabled() throws Exception{
		String isEncryptBackUpOption = PMPUtils.getGeneralsettingOption("ENCRYPT_BACKUPS");
		if("true".equals(isEncryptBackUpOption)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Picks the zip password in this order: the caller's own stored password, then the admin row,
	 * then null. For example, with encryption on and user passwords allowed but no row for this
	 * user, the user lookup returns null and the admin passphrase is used. With encryption off the
	 * result is null, and getPwdProtectedZipFile then builds an unencrypted zip.
	 */
	public static String getPasswordForEncryptedExport(Long userId) throws Exception{
		if (isEncryptExportEnabled()) {
			if (isUserPasswordEnabledForExport()) {
				String userPassword = getUserBasedPasswordForExport(userId);
				if(userPassword != null) {
					return userPassword;
				}
			}
			return getAdminPasswordForEncryptedExport();
		}
		return null;
	}
	
	/**
	 * The admin passphrase is the export settings row looked up with a null user id, the same row
	 * that updateExportEncryptSettings writes.
	 */
	public static String getAdminPasswordForEncryptedExport() throws Exception {
		return getUserBasedPasswordForExport(null);
	}
	
	/**
	 * An empty options table means no usable row, so the result is null. When IS_PMP_ACCOUNT is
	 * true, the stored PASSPHRASE is ignored and the password is fetched from the account in
	 * ACCOUNTID instead.
	 */
	public static String getUserBasedPasswordForExport(Long userId) throws Exception {
		Hashtable exportOptions = getExportReportOptions(userId);
		if(exportOptions.size() == 0){
			return null;
		}
		String password = (String) exportOptions.get("PASSPHRASE");
		boolean isUsePMPAccount = (Boolean)exportOptions.get("IS_PMP_ACCOUNT");
		if(isUsePMPAccount){
			return PersistenceHandler.getPassword(PersistenceHandler.getPasswordId((Long)exportOptions.get("ACCOUNTID")));
		}
		return password;
	}
	
	
	/**
	 * viewName must not be null. For the listed views, an "OwnKey" storage type and a non-empty
	 * thread-local unpack key win over the export password. For example, "UDFAccDetails_5" under
	 * OwnKey with a key set returns that key, while "Contact" under another storage type falls
	 * through to the normal export password.
	 */
	public static String getPasswordForExportBasedonView(Long userId, String viewName) throws Exception{
		if(viewName.startsWith("UDFAccDetails_") || "Contact".equals(viewName) || "CreditCard".equals(viewName) || "Banking".equals(viewName) || "MailAccount".equals(viewName)) {
			String storageType = PersistenceHandler.getStorageType(userId);
			if("OwnKey".equals(storageType)) {
				String unpackKey= (String) PassTrixFilter.unpackKey.get();
				if(unpackKey != null && !unpackKey.isEmpty()) {
					return unpackKey;
				}
			}
		}
		return getPasswordForEncryptedExport(userId);
	}
	
	/**
	 * Writes into user.dir/../tempDir, creating the directory tree if needed; an existing file of
	 * the same name is overwritten. FileWriter uses the platform default charset, and the full
	 * path of the written file is returned.
	 */
	public static String writeContentToTempFile(String fileName, String content, String tempDir) throws IOException{
		String workingDir = PasstrixliteUtil.getSystemProperty("user.dir");
		String tmpDirPath = workingDir + File.separator + ".." + File.separator  + tempDir;
		if (!new File(tmpDirPath).isDirectory()) {
			new File(tmpDirPath).mkdirs();
		}
		fileName = tmpDirPath + File.separator + fileName;
		BufferedWriter buffwriter = new BufferedWriter(new FileWriter(fileName));
	    buffwriter.write(content);
	    buffwriter.close();
	    return fileName;
	}
	
	/**
	 * The password is fixed before any file is written, so the logged-in user's settings decide
	 * the encryption. The .xls is written under the same temp layout as writeContentToTempFile,
	 * zipped as fileName.zip, and the .xls is deleted by the zipping step.
	 */
	public static String getZippedFileFromWorkBook(String fileName, Workbook wb, String tempDir) throws Exception{
		
		String password = PrivacySettingUtil.getPasswordForEncryptedExport(MSPUtil.getLoggedInUserId());
		String workingDir = PasstrixliteUtil.getSystemProperty("user.dir");
		String tmpDirPath = workingDir + File.separator + ".." + File.separator  + tempDir;
		if(!new File(tmpDirPath).isDirectory()) {
			new File(tmpDirPath).mkdirs();
		}
		
		String zipFileName = tmpDirPath + File.separator + fileName + ".zip";
		
		File tempFile = new File(tmpDirPath + File.separator + fileName + ".xls");
		// Removing any stale copy first makes sure the zip receives only this workbook's bytes.
		if(tempFile.exists()) {
			tempFile.delete();
		}
		tempFile.createNewFile();
		try (FileOutputStream fileOut = new FileOutputStream(tempFile)) {
			wb.write(fileOut);
		}
		PrivacySettingUtil.getPwdProtectedZipFile(tempFile, password, zipFileName, Boolean.TRUE);
		
		return zipFileName;
	} 
	
	public static HttpServletResponse writeFileInResponse(String zipFileName, String contentType, HttpServletResponse response) throws IOException,Exception{
		// In cloud mode the reports directory is reached by climbing four parent levels from
		// server.dir; otherwise it is server.dir/reports. The file must lie inside this directory
		// or the overload below refuses it.
		String home_dir = StandAloneUtils.IS_CLOUD ? (PasstrixliteUtil.getSystemProperty("server.dir") + ".." + File.separator + ".." + File.separator + ".." + File.separator + ".." + File.separator + "reports") : (PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "reports");
		return writeFileInResponse(home_dir, zipFileName, contentType, response);
	}
	
	/**
	 * Streams an already created file as a download. A path outside homeDir is audited as
	 * forbidden access and raises an exception before any header is set. The finally block deletes
	 * the file on success and failure alike, but deleteFiles only removes paths inside
	 * server.dir/reports.
	 */
	public static HttpServletResponse writeFileInResponse(String homeDir, String zipFileName, String contentType, HttpServletResponse response) throws IOException,Exception {
		try {
			if (!PMPCodeViolationCheck.isFileAccessAllowed(homeDir, zipFileName, false)) {
				String userName = PasstrixliteUtil.getLoginName();
				String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
				PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden,
						"Tried to access unauthorized file " + zipFileName + " while writing report file in response.");
				throw new Exception("Tried to access unauthorized file " + zipFileName + " while writing report file in response.");
			}
			File tempFile = new File(zipFileName);
			response.setContentType(contentType);
			// The file length is cast to int, so the declared length is only correct for files
			// under 2 GB.
			response.setContentLength((int) tempFile.length());
			// URLEncoder turns spaces into "+", which the filename* form does not read as a space,
			// so they are swapped for %20; for example, "My Report.zip" becomes "My%20Report.zip".
			response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + URLEncoder.encode(tempFile.getName(), "UTF-8").replace("+", "%20"));

			OutputStream out = response.getOutputStream();
			// The helper deletes the file itself once it has been copied, so the later deleteFiles
			// call finds nothing to remove on the normal path.
			writeFileinOutPutStream(out, tempFile);
			out.close();
		} catch (Exception exception) {
			throw exception;
		} finally {
			deleteFiles(zipFileName);
		}

		return response;
	}
	
	/**
	 * True when at least one export settings row refers to accId, meaning the account is used as
	 * an export password source.
	 */
	public static boolean isAccountUserForExportSetting(Long accId) throws Exception{
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_ExportSettings", new Criteria(Column.getColumn("Ptrx_ExportSettings", "ACCOUNTID"), accId, 0));
		int size = dObj.size("Ptrx_ExportSettings");
		if(size > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Despite the name, returns the subset of the given ids that appear as RESOURCEID in export
	 * settings rows; a resource referenced by several rows appears once per row.
	 */
	public static List<Long> isExportSettingResource(List<Long> ids) throws Exception{
		List<Long> exportSettingsIds = new ArrayList<Long>();
		String column = "RESOURCEID";
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_ExportSettings", 
				new Criteria(Column.getColumn("Ptrx_ExportSettings", column), ids.toArray(), 8));
		int size = dObj.size("Ptrx_ExportSettings");
		if(size > 0){
			Iterator<Row> itr = dObj.getRows("Ptrx_ExportSettings");
			while(itr.hasNext()){
				exportSettingsIds.add((Long)itr.next().get(column));
			}
		}
		return exportSettingsIds;
	}
	
	/**
	 * Builds the JSON for the export settings page from the admin row, which is read only while
	 * export encryption is on. When that row points to an existing account, the passphrase is
	 * blanked and the resource and account drop-downs are pre-selected instead.
	 */
	public static JSONObject getExportSettingsData(HttpServletRequest request) throws Exception {
		
		JSONObject exportDetails = new JSONObject();
		
		long userId = PersistenceHandler.getUserId(request);
		Hashtable sharedResourceName = ResourceUtils.getManagedOwnedResourceHash(userId, false, request);
		boolean isExportPasswordProtected = isEncryptExportEnabled();
		boolean isUserPasswordAllowed = isUserPasswordEnabledForExport();
		
		Hashtable credetialDetails = new Hashtable();
		String globalPassword = "";
		boolean isUsePMPAccount = false;
		// Zero acts as the "nothing selected" marker, so no option matches unless a saved account
		// choice overwrites it.
		Long oldresId = new Long(0);
		Long oldaccId = new Long(0);
		Hashtable accList = null;

		if (isExportPasswordProtected) {
			credetialDetails = getExportReportOptions(null);
		}

		if (credetialDetails.size() != 0) {
			globalPassword = (String) credetialDetails.get("PASSPHRASE");
			isUsePMPAccount = ((Boolean) credetialDetails.get("IS_PMP_ACCOUNT")).booleanValue();
			exportDetails.put("useExistingAccount", isUsePMPAccount);

			if (isUsePMPAccount) {
				oldresId = (Long) credetialDetails.get("RESOURCEID");
				oldaccId = (Long) credetialDetails.get("ACCOUNTID");
				accList = PMPReportUtils.getUserResAccDetails(userId, new Long(oldresId.longValue()));
				globalPassword = "";
			}
		}
		
		exportDetails.put("isExportPasswordProtected", isExportPasswordProtected);
		exportDetails.put("isUserPasswordAllowed", isUserPasswordAllowed);
		// The passphrase is attribute-encoded because the page places it inside an HTML attribute
		// value.
		exportDetails.put("PASSPHRASE", PasstrixliteUtil.encodeHTMLAttribute(globalPassword));
		
		String value="<div class=\"pmpcol1\"></div>\n <div class=\"pmpcol4 lbright\">"
				+ I18NUserUtil.getMsg("jsp.admin.users.UserSharing.Resource_Name")
				+ "</div>\n<div class=\"pmpcol7\"><select name=\"SysName\" id=\"SysName\" class=\"txtbox\" pam-data-change=\"changeMailAuthOption()\";><option value=\"null\">"
				+ I18NUserUtil.getMsg("jsp.admin.mailserver.mailserversettings.Select") + "</option>";

		int arraySize = sharedResourceName.size();
		String isSelected = "";
		// The resource table keys each entry by index with four entries per resource, of which
		// only resName{j} and resId{j} are read; for example, 12 entries produce 3 options,
		// resName0 to resName2.
		for (int j = 0; j < arraySize / 4; j++) {
			isSelected = "";
			String key1 = "resName" + j;
			String key2 = "resId" + j;
			String resName = (String) sharedResourceName.get(key1);
			Long resId = (Long) sharedResourceName.get(key2);
			// Comparing the string forms compares the numeric values, so the saved resource is
			// matched even when the two Long objects are different instances.
			if (oldresId.toString().equals(resId.toString())) {
				isSelected = "selected";
			}

			value = value + "<option value=\"" + resId + "\"" + isSelected + ">"
					+ PasstrixliteUtil.encodeHTML(resName) + "</option>";
		}

		value = value + "</select></div>";

		value = value
				+ "<div class=\"pmpcol1\"></div>\n" + " <div class=\"pmpcol4 lbright\">"
				+ I18NUserUtil.getMsg("java.ReportUtil.Account_Name_")
				+ "</div> \n <div class=\"pmpcol7\"><div id=\"accSelect\"><select name=\"accName\" id=\"accName\" class=\"txtbox\" ><option value=\"null\">"
				+ I18NUserUtil.getMsg("jsp.admin.mailserver.mailserversettings.Select") + "</option>";

		if (accList != null) {
			// The account table holds three entries per account in the same indexed-key scheme;
			// for example, 9 entries give accName0 to accName2.
			for (int i = 0; i < accList.size() / 3; i++) {

				isSelected = "";
				String key1 = "accName" + i;
				String key2 = "accId" + i;
				String accName = (String) accList.get(key1);
				Long accId = (Long) accList.get(key2);
				if (oldaccId.equals(accId)) {
					isSelected = "selected";
				}
				String optionList = "<option value=\"" + accId + "\" " + isSelected + ">"
						+ PasstrixliteUtil.encodeHTML(accName) + "</option>";
				value = value + optionList;
			}
		}
		value = value + "</select></div>";

		exportDetails.put("resource_name", value);
		
		exportDetails.put("isBackUpPasswordProtected", isEncryptBackUpEnabled());

		return exportDetails;
		
	}
	
	/**
	 * Lists every privacy setting row in ascending SETTING_ID order for the settings page. Each
	 * entry carries UI element ids built from the setting id; for example, setting 7 yields
	 * "privacyCB_7", "expPriv_7" and "radio_7". isPrivacyEnabled is true when either export or
	 * masking is on.
	 */
	public static JSONArray getPrivacySettings() throws Exception {
			
			JSONArray userPrivacy = new JSONArray();
			
		    // Either lookup returns null when no row matches, and equals(null) is then false, so
		    // no row is skipped for that id.
		    Long PKIresourceNameSettingId = getSettingId("Resources", "RESOURCENAME");
		    Long PKIuserNameSettingId = getSettingId("Dummy", "NAME");
			
			Table privacySettingsTable = new Table("Ptrx_PrivacySettings");
			SelectQuery privSettingsData = new SelectQueryImpl(privacySettingsTable);
				
			Column columnNamesColumn = new Column("Ptrx_PrivacySettings", "COLUMNNAME");
			privSettingsData.addSelectColumn(columnNamesColumn);
			
			Column columnDispName = new Column("Ptrx_PrivacySettings", "COLUMN_DISPLAYNAME");
			privSettingsData.addSelectColumn(columnDispName);
			
			Column isExportAllowed = new Column("Ptrx_PrivacySettings", "IS_EXPORT_ALLOWED");
			privSettingsData.addSelectColumn(isExportAllowed);
			
			Column isMaskAllowed = new Column("Ptrx_PrivacySettings", "IS_MASK_ALLOWED");
			privSettingsData.addSelectColumn(isMaskAllowed);
			
			Column settingId = new Column("Ptrx_PrivacySettings", "SETTING_ID");
			privSettingsData.addSelectColumn(settingId);
			
			Column categoryColumn = new Column("Ptrx_PrivacySettings", "CATEGORY");
			privSettingsData.addSelectColumn(categoryColumn);
			
			privSettingsData.addSortColumn(new SortColumn(new Column("Ptrx_PrivacySettings", "SETTING_ID"), true));
					
			DataObject privDataObject = PersistenceHandler.persistence.get(privSettingsData);
			
	        Iterator rowIterator = privDataObject.getRows("Ptrx_PrivacySettings");

	        while (rowIterator.hasNext()) {
	            Row r = (Row) rowIterator.next();
	            Long setting_ID = (Long)r.get("SETTING_ID");
	            
	            if( (setting_ID.equals(PKIresourceNameSettingId) || setting_ID.equals(PKIuserNameSettingId)) ) {
	            	continue; // skip the Resource Name and User Name setting for UI
	            }
	            
	            String colDispName=(String) r.get("COLUMN_DISPLAYNAME");
	            Boolean exportAllowed=(Boolean)r.get("IS_EXPORT_ALLOWED");
	            Boolean isAnonymous=(Boolean)r.get("IS_MASK_ALLOWED");
	            int category = (Integer)r.get("CATEGORY");
	            JSONObject privSettings = new JSONObject();
	            privSettings.put("DisplayName", I18NUserUtil.getMsg(colDispName));
	            privSettings.put("isExport", exportAllowed);
	            privSettings.put("isAnonymous", isAnonymous);
	            privSettings.put("setting_ID", setting_ID);
	            privSettings.put("category", category);
	            privSettings.put("checkBox_id", "privacyCB_"+setting_ID.toString());
	            privSettings.put("isPrivacyEnabled", (exportAllowed || isAnonymous) ? true : false);
	            privSettings.put("expOption_id", "expPriv_"+setting_ID.toString());
	            privSettings.put("hideSpanId", "hideSpan_"+setting_ID.toString());
	            privSettings.put("isMaskTag_id", "maskPriv_"+setting_ID.toString());
	            privSettings.put("maskSpanId", "maskSpan_"+setting_ID.toString());
	            privSettings.put("radioNameAttr", "radio_"+setting_ID.toString());
	            
	            userPrivacy.put(privSettings);
	        }
	         
	      return userPrivacy;
	}
	
	/**
	 * Boolean.parseBoolean treats a missing parameter, or anything other than "true" in any letter
	 * case, as false. The outcome is audited under the logged-in user when credentials are
	 * available, otherwise as "System" from "localhost".
	 */
	public static String updateExportEncryptSettings(HttpServletRequest request) throws Exception{
		
		Boolean export_encrypt = Boolean.parseBoolean(request.getParameter("export_encrypt"));
		Boolean allow_user_password = Boolean.parseBoolean(request.getParameter("allow_user_password"));
		Boolean pmp_account = Boolean.parseBoolean(request.getParameter("pmp_account"));
		String export_password = request.getParameter("export_password");
		String resId = request.getParameter("resId");
		String accId = request.getParameter("accId");
		boolean result = updateExportEncryptSettings(export_encrypt, allow_user_password, export_password, resId, accId, pmp_account, null);
		String loginUser = "System";
		String ipAddress = "localhost";
		if(PasstrixliteUtil.isCredentialAvailable()){
			loginUser = PasstrixliteUtil.getLoginName();
			ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		}
		if(result){
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.exportsettingchanged, "N/A");
			return I18NUserUtil.getMsg("java.response.export_settings_updated");
		}
		PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.exportsettingchangedFailed, "N/A");
		return I18NUserUtil.getMsg("java.response.error_in_export_settings_updation");
	}

	/**
	 * Both flags are written before the passphrase, so an exception while saving the passphrase
	 * still leaves the new flags stored even though false is returned. The passphrase goes to the
	 * row with a null user id, which is the admin row read by getAdminPasswordForEncryptedExport.
	 */
	public static boolean updateExportEncryptSettings(boolean export_encrypt, boolean allow_user_password, String export_password, String resId, String accId, boolean pmp_account, Long userId) throws Exception{
		try {
			PMPUtils.generalSetting("ENCRYPT_EXPORTS",String.valueOf(export_encrypt));
			PMPUtils.generalSetting("ALLOW_USER_PASSWORD_TO_EXPORTS",String.valueOf(allow_user_password));
			if(export_encrypt) {
				updateExportReportPasswords(export_password, resId, accId, pmp_account, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Upserts the IP filter row for one access mode. API or AGENT rules are rejected and audited
	 * as failed when the edition does not support that feature. Any exception is audited and
	 * turned into the error message instead of being rethrown.
	 */
	public static String updateSecuritySettings(HttpServletRequest request)throws Exception {
		try
		{
			boolean isWhiteList = Boolean.parseBoolean(request.getParameter("isWhiteList"));
			String ipAddress = request.getParameter("ipAddress");
			String accessType = request.getParameter("accessType");
			
			if (("API".equals(accessType) && !Roles.FeatureRole.get("API_REST_API").isEditionSupported()) 
					|| ("AGENT".equals(accessType)&&!Roles.FeatureRole.get("PasswordAgent").isEditionSupported())) 
			{ 
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), PasstrixliteUtil.getUserName(request), ClientUtil.getRemoteHost(request), AuditConstants.securitySettingsFailed, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.response.error_in_security_settings_updation"));
				return I18NUserUtil.getMsg("java.response.error_in_security_settings_updation");
			}
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SecuritySettings",
					new Criteria(new Column("Ptrx_SecuritySettings", "ACCESSMODE"), accessType, 0));
			// An existing row for this access mode is rewritten in place; otherwise a new row is
			// added, so each mode keeps a single row.
			if (dataObj.containsTable("Ptrx_SecuritySettings")) {
				Row securitySettingsRow = dataObj.getRow("Ptrx_SecuritySettings");
				securitySettingsRow.set("ACCESSMODE", accessType);
				securitySettingsRow.set("IPADDRESS", ipAddress);
				securitySettingsRow.set("ISWHITELIST", Boolean.valueOf(isWhiteList));
				dataObj.updateRow(securitySettingsRow);
			} else {
				Row securitySettingsRow = new Row("Ptrx_SecuritySettings");
				securitySettingsRow.set("ACCESSMODE", accessType);
				securitySettingsRow.set("IPADDRESS", ipAddress);
				securitySettingsRow.set("ISWHITELIST", Boolean.valueOf(isWhiteList));
				dataObj.addRow(securitySettingsRow);
			}
			PersistenceHandler.update(dataObj);
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), PasstrixliteUtil.getUserName(request), ClientUtil.getRemoteHost(request), AuditConstants.securitySettingsUpdated, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.response.security_settings_updated"));
			return I18NUserUtil.getMsg("java.response.security_settings_updated");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), PasstrixliteUtil.getUserName(request), ClientUtil.getRemoteHost(request), AuditConstants.securitySettingsFailed, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.response.error_in_security_settings_updation"));
			return I18NUserUtil.getMsg("java.response.error_in_security_settings_updation");
		}
	}

	/**
	 * Uses the organization id held in the thread-local context of the current request.
	 */
	public static JSONObject getFilterSettings(String accessMode, boolean isFromAjxJsp) {
		Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
		return getFilterSettings(accessMode, isFromAjxJsp, orgId);
	}
	/**
	 * Returns the IP filter for one access mode, limited to the SETTING_ID range of the given
	 * organization, as {IPADDRESS, FILTER}. Only the first matching row is used. The result is
	 * null when no row matches or any error occurs, so callers must handle null.
	 */
	public static JSONObject getFilterSettings(String accessMode, boolean isFromAjxJsp, Long orgId) {
		JSONObject filterSettings = new JSONObject();
		try {
			HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
			Long[] idRange = orgIdRangeMap.get(orgId);
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_SecuritySettings"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SecuritySettings", "SETTING_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SecuritySettings", "ACCESSMODE"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SecuritySettings", "ISWHITELIST"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_SecuritySettings", "IPADDRESS"));
			Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_SecuritySettings", "ACCESSMODE"), accessMode,
					0);
			Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_SecuritySettings", "SETTING_ID"), idRange,
					14);
			selectQuery.setCriteria(criteria1.and(criteria2));
			DataObject securitySettings = PersistenceHandler.persistence.get(selectQuery);
			if (!securitySettings.containsTable("Ptrx_SecuritySettings")) {
				return null;
			}
			Row settingRow = securitySettings.getFirstRow("Ptrx_SecuritySettings");
			filterSettings.put("IPADDRESS", isFromAjxJsp ? (String) settingRow.get("IPADDRESS") : (String) settingRow.get("IPADDRESS"));
			filterSettings.put("FILTER", (Boolean) settingRow.get("ISWHITELIST"));
			return filterSettings;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Upserts the export settings row for userId, with null meaning the admin row. The passphrase
	 * is encrypted before it is stored, and getExportReportOptions decrypts it when reading. Any
	 * failure is printed and reported as false.
	 */
	public static boolean updateExportReportPasswords(String export_password,String resId, String accId,boolean pmp_account, Long userId) {
		Criteria crit = new Criteria(new Column("Ptrx_ExportSettings", "USERID"), userId, 0);
		try {
			DataObject exportDataObj = PersistenceHandler.getObjects("Ptrx_ExportSettings", crit);
			if (exportDataObj.containsTable("Ptrx_ExportSettings")) {
				Row exportRow = exportDataObj.getRow("Ptrx_ExportSettings");
				exportRow.set("PASSPHRASE", PasstrixCryptoUtil.encrypt(export_password));
				exportRow.set("IS_PMP_ACCOUNT", pmp_account);
				exportRow.set("ACCOUNTID", accId);
				exportRow.set("RESOURCEID", resId);
				exportDataObj.updateRow(exportRow);
				
			} else {
				Row exportRow = new Row("Ptrx_ExportSettings");
				exportRow.set("PASSPHRASE", PasstrixCryptoUtil.encrypt(export_password));
				exportRow.set("IS_PMP_ACCOUNT", pmp_account);
				exportRow.set("ACCOUNTID", accId);
				exportRow.set("RESOURCEID", resId);
				exportRow.set("USERID", userId);
				exportDataObj.addRow(exportRow);
			}

			PersistenceHandler.update(exportDataObj);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns an empty table when no row exists or on any error, which is why callers test size()
	 * == 0. Hashtable rejects null values, so a row with a null PASSPHRASE throws on the first put
	 * and yields an empty table, while a null IS_PMP_ACCOUNT yields a table holding only
	 * PASSPHRASE.
	 */
	public static Hashtable getExportReportOptions(Long userId) {
		Hashtable exportOption = new Hashtable();
		String passwordStr = null;
		Criteria crit = new Criteria(new Column("Ptrx_ExportSettings", "USERID"), userId, 0);
		try {
			DataObject exportDataObj = PersistenceHandler.getObjects("Ptrx_ExportSettings", crit);
			if(exportDataObj.containsTable("Ptrx_ExportSettings")){
				Row exportRow = exportDataObj.getRow("Ptrx_ExportSettings");
				if(exportRow.get("PASSPHRASE")!=null){
					passwordStr = PasstrixCryptoUtil.decrypt((String) exportRow.get("PASSPHRASE"));	
				}
				exportOption.put("PASSPHRASE",passwordStr);
				exportOption.put("IS_PMP_ACCOUNT",exportRow.get("IS_PMP_ACCOUNT"));
				// ACCOUNTID and RESOURCEID are added only together; when either column is empty,
				// both keys are absent and get returns null for them.
				if(exportRow.get("ACCOUNTID")!=null && exportRow.get("RESOURCEID")!=null){
					exportOption.put("ACCOUNTID",exportRow.get("ACCOUNTID"));
					exportOption.put("RESOURCEID",exportRow.get("RESOURCEID"));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exportOption;
	}

	/**
	 * Writes the four raw request values into their configuration rows, one key per update, so a
	 * failure partway keeps the keys already written. A missing parameter stores null, which
	 * loadBreachSettings treats as not blocked.
	 */
	public static String updateBreachSettings(HttpServletRequest request)throws Exception {
		try
		{
			String isAPIDisabled = request.getParameter("isAPIBlocked");
			String isAgentDisabled = request.getParameter("isAgentBlocked");
			String isSCIMDisabled = request.getParameter("isSCIMBlocked");
			String isAppGatewayDisabled = request.getParameter("isAppGatewayBlocked");
			
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"),"ISAPIDISABLED", 0));
			Row row = dataObject.getFirstRow("Ptrx_Configuration");
			row.set("CONFVALUE", isAPIDisabled);
			dataObject.updateRow(row);
			PersistenceHandler.update(dataObject);
			dataObject = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "ISAGENTDISABLED", 0));
			row = dataObject.getFirstRow("Ptrx_Configuration");
			row.set("CONFVALUE", isAgentDisabled);
	    	dataObject.updateRow(row);
	    	PersistenceHandler.update(dataObject);
	    	
	    	dataObject = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "ISSCIMDISABLED", 0));
	    	row = dataObject.getFirstRow("Ptrx_Configuration");
	    	row.set("CONFVALUE", isSCIMDisabled);
	    	dataObject.updateRow(row);
	    	PersistenceHandler.update(dataObject);
	    	
	    	dataObject = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "ISAPPGATEWAYDISABLED", 0));
	    	row = dataObject.getFirstRow("Ptrx_Configuration");
	    	row.set("CONFVALUE", isAppGatewayDisabled);
	    	dataObject.updateRow(row);
	    	PersistenceHandler.update(dataObject);
	    	
	    	// Reloads the static flags so the new values take effect at once; without it the flags
	    	// would keep the values read when the class was initialized.
	    	loadBreachSettings();
	    	PersistenceHandler
					.userAudit(
							I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
							PasstrixliteUtil.getUserName(request), ClientUtil.getRemoteHost(request),
							AuditConstants.breachSettingsUpdated,
							I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
									"java.response.breach_settings_updated"));
			return I18NUserUtil.getMsg("java.response.breach_settings_updated");
		}
		catch (Exception e)
		{		
			e.printStackTrace();
			PersistenceHandler
					.userAudit(
							I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
							PasstrixliteUtil.getUserName(request), ClientUtil.getRemoteHost(request),
							AuditConstants.breachSettingsFailed,
							"N/A");
			return I18NUserUtil.getMsg("java.response.error_in_breach_settings_updation");

		}
		
	}

	/**
	 * Returns the SETTING_ID of the first row matching both table and column name. The result is
	 * null when either argument is null, no row matches, or the query fails; a failure is logged
	 * only at FINEST.
	 */
	public static Long getSettingId(String tableNameField, String columnNameField) throws Exception{
		Long settingId = null;
		if(tableNameField != null && columnNameField != null) {
			String tableName = "Ptrx_PrivacySettings";
			Table table = new Table(tableName);
			SelectQuery sq = new SelectQueryImpl(table);

			Column c=new Column(tableName,"TABLENAME");
			sq.addSelectColumn(c);

		  	Column c2=new Column(tableName,"COLUMNNAME");
		  	sq.addSelectColumn(c2);

		  	sq.addSelectColumn(new Column(tableName, "SETTING_ID"));

		  	Criteria cr = new Criteria(c,tableNameField,0)
		  							.and(new Criteria(c2,columnNameField,0));

		  	sq.setCriteria(cr);

		  	try {
		  		DataObject dob = PersistenceHandler.persistence.get(sq);
		  		Iterator rows = dob.getRows(tableName);
		  		if(rows.hasNext()) {
		  			Row r = (Row) rows.next();
		  			settingId = (Long)r.get("SETTING_ID");
		  		}
		  	}catch(Exception e) {
		  		log.log(Level.FINEST,"Unable to get Data from Privacy settings table!");
		  		e.printStackTrace();
		  	}
		}
	  	return settingId;
	}
	
	/**
	 * choice 1 selects the resource-name setting and 2 the user-name setting; any other value
	 * leaves the id null, logs and returns false. Export wins over masking, so (true, true) stores
	 * export on and mask off, and the two flags never end up both true. A null Boolean fails on
	 * unboxing inside the try and also gives false.
	 */
	public static Boolean modifyPKIredactSettings(int choice , Boolean isExportAllowed , Boolean isMaskAllowed) throws Exception{

		Long pkiSettingID = null;

		switch(choice) {
			case 1:
				pkiSettingID = getSettingId("RESOURCES", "RESOURCENAME");
				break;
			case 2:
				pkiSettingID = getSettingId("Dummy", "NAME");
				break;
		}
		
		try {
			if(pkiSettingID != null) {

				UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_PrivacySettings");

				Criteria updateCriteria = new Criteria(new Column("Ptrx_PrivacySettings", "SETTING_ID"),pkiSettingID,0);

				updateQuery.setCriteria(updateCriteria);

				if(isExportAllowed) {
					updateQuery.setUpdateColumn("IS_EXPORT_ALLOWED",true);
					updateQuery.setUpdateColumn("IS_MASK_ALLOWED",false);
				}
				else if(isMaskAllowed) {
					updateQuery.setUpdateColumn("IS_EXPORT_ALLOWED",false);
					updateQuery.setUpdateColumn("IS_MASK_ALLOWED",true);
				}
				else if(!isExportAllowed && !isMaskAllowed) {
					updateQuery.setUpdateColumn("IS_EXPORT_ALLOWED",false);
					updateQuery.setUpdateColumn("IS_MASK_ALLOWED",false);
				}

				PersistenceHandler.persistence.update(updateQuery);
				return true;
			}	
			else {
				log.log(Level.INFO,"Error!!! Failed to update Redact/Mask setting for PKI!");
			}
		}catch(Exception e) {
			log.log(Level.INFO,"Unable to update PKI settings! Error Occured!");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the privacy rows whose TABLENAME is "PKI_PrivacyCustomColumn", or null if the query
	 * fails.
	 */
	public static DataObject getPKIPrivacySettingAdditionalFieldsDO() {
		
		DataObject dob = null;
		
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_PrivacySettings","TABLENAME"),"PKI_PrivacyCustomColumn",0);
		 	dob = PersistenceHandler.persistence.get("Ptrx_PrivacySettings", criteria);
		}catch(Exception e) {
			log.log(Level.SEVERE, "Failed to get pki privacy settings custom column  DataObject!");
			e.printStackTrace();
		}
		return dob;
	}
	
	/**
	 * Expects a "privacySettings" parameter holding JSON with a "confData" array of {setting_ID,
	 * isExport, isAnonymous}. The reply stays the failure message unless every row is updated and
	 * the redact configuration reloads. Each item is written as soon as it is processed, so an
	 * early return or exception leaves the earlier items saved.
	 */
	public static String updatePrivacySettings(HttpServletRequest request) throws Exception{
		String message = I18NUserUtil.getMsg("java.privacySettngs.save_failed");
			try {
			JSONObject dataFromBuffer = new JSONObject(request.getParameter("privacySettings"));
				JSONArray confData = (JSONArray) dataFromBuffer.get("confData");
				
				Long resourceNameSettingId = getSettingId("Ptrx_Resource", "RESOURCENAME");
				Long userNameSettingId = getSettingId("AaaLogin", "NAME");
				
				// An empty array returns the "no changes" message without touching the database.
				if( (confData == null) || (confData.length() == 0) ) {
					return I18NUserUtil.getMsg("java.ConfigureSSLAction.No_changes_made");
				}

				// Loaded once before the loop; the sibling rows found in it below are edited in
				// memory and written back after each item.
				DataObject pkicustomcoldob = getPKIPrivacySettingAdditionalFieldsDO();
				
				try {
					for(int i=0;i<confData.length();i++) {
						JSONObject settingObject = confData.getJSONObject(i);
						// Going through toString accepts the id as a JSON number or a string, so
						// both 12 and "12" become 12L.
						Long settingId = Long.parseLong((settingObject.get("setting_ID")).toString());
						Boolean isExportAllowed = (Boolean)settingObject.get("isExport");
						Boolean isMaskAllowed = (Boolean)settingObject.get("isAnonymous");
						Boolean isPKIsettingModified = false;
						
						// The resource-name and user-name settings are first mirrored through
						// modifyPKIredactSettings. If that fails, the method returns the failure
						// message at once, and the remaining items are not processed.
						if( (resourceNameSettingId != null && resourceNameSettingId.equals(settingId)) || 
							(userNameSettingId != null && userNameSettingId.equals(settingId))) {
							
							if(settingId.equals(resourceNameSettingId)) {//Resource Name
								isPKIsettingModified = modifyPKIredactSettings(1,isExportAllowed,isMaskAllowed);
							}else if(settingId.equals(userNameSettingId)) {// User Name
								isPKIsettingModified = modifyPKIredactSettings(2,isExportAllowed,isMaskAllowed);
							}
							
							if(!isPKIsettingModified)
								return message; //if user name setting or resource name setting failed to update. Exit with error message.
						}
						

						UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_PrivacySettings");

						Criteria updateCriteria = new Criteria(new Column("Ptrx_PrivacySettings", "SETTING_ID"),settingId,0);

						updateQuery.setCriteria(updateCriteria);

						// Same precedence as modifyPKIredactSettings: export wins over masking,
						// and the final branch stores both flags as off.
						if(isExportAllowed) {
							updateQuery.setUpdateColumn("IS_EXPORT_ALLOWED",true);
							updateQuery.setUpdateColumn("IS_MASK_ALLOWED",false);
						}
						else if(isMaskAllowed) {
							updateQuery.setUpdateColumn("IS_EXPORT_ALLOWED",false);
							updateQuery.setUpdateColumn("IS_MASK_ALLOWED",true);
						}
						else if(!isExportAllowed && !isMaskAllowed) {
							updateQuery.setUpdateColumn("IS_EXPORT_ALLOWED",false);
							updateQuery.setUpdateColumn("IS_MASK_ALLOWED",false);
						}

						PersistenceHandler.persistence.update(updateQuery);
						
						// If the updated setting is one of the custom-column rows, its sibling
						// with the same table and column but the other category gets the same
						// flags.
						if(pkicustomcoldob != null && !pkicustomcoldob.isEmpty()) {
						 	Row existingrow = pkicustomcoldob.getRow("Ptrx_PrivacySettings",updateCriteria);
						 	if(existingrow != null) {
								String tablename = (String)existingrow.get("TABLENAME");
								String columnname = (String)existingrow.get("COLUMNNAME");
								int category = (int)existingrow.get("CATEGORY");
								int checkCategory;
								// Categories pair up one way only: a row with category 4 looks for
								// its sibling in category 3, and a row with any other category
								// looks for category 4.
								if(category == 4) {
									checkCategory = 3;
								}else {
									checkCategory = 4;
								}
								Criteria checkCriteria = new Criteria(new Column("Ptrx_PrivacySettings","TABLENAME"),tablename,0);
									 checkCriteria = checkCriteria.and(new Criteria(new Column("Ptrx_PrivacySettings","COLUMNNAME"), columnname,0));
									 checkCriteria = checkCriteria.and(new Criteria(new Column("Ptrx_PrivacySettings","CATEGORY"), checkCategory,0));
								Row updaterow = pkicustomcoldob.getRow("Ptrx_PrivacySettings",checkCriteria);
								if(updaterow != null) {
									if(isExportAllowed) {
										updaterow.set("IS_EXPORT_ALLOWED",true);
										updaterow.set("IS_MASK_ALLOWED",false);
									}
									else if(isMaskAllowed) {
										updaterow.set("IS_EXPORT_ALLOWED",false);
										updaterow.set("IS_MASK_ALLOWED",true);
									}
									else if(!isExportAllowed && !isMaskAllowed) {
										updaterow.set("IS_EXPORT_ALLOWED",false);
										updaterow.set("IS_MASK_ALLOWED",false);
									}
									pkicustomcoldob.updateRow(updaterow);
									PersistenceHandler.persistence.update(pkicustomcoldob);
								}
						 	}
						}
					}
					String loginUser = PasstrixliteUtil.getLoginName();
					String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
				try {
					// Reloading the redact configuration lets masking and export use the new rows.
					// If the reload fails, a failed update is audited and the failure message is
					// returned even though the rows are already saved.
					PIIRedactConfig.loadPIIReadactConfigTable();
					PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.privacySettingUpdateSuccess);
					message = I18NUserUtil.getMsg("java.privacySettings.saved_successfully");
				}catch(Exception e) {
						PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.privacySettingUpdateFailed);
						log.log(Level.SEVERE, e.getMessage(), e);
					}

				}catch(Exception e) {
					// Any failure while updating rows is logged and leaves the failure message as
					// the reply.
					log.log(Level.FINEST, "Failed to update Privacy Settings!");
					e.printStackTrace();
				}			
		}catch(Exception e ) {
			log.log(Level.INFO, "FAILED to read modified configurations and update Privacy Settings!");
			e.printStackTrace();
		}
		return message;
	}

	public static void updatePIIRedActConf(Integer settingId, String privacyOption) {
		 
		
		try {
			
			
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_PrivacySettings"));
			query.addSelectColumn(new Column("Ptrx_PrivacySettings", "SETTING_ID"));
			
			query.setCriteria(new Criteria(new Column("Ptrx_PrivacySettings", "SETTING_ID"),settingId+1,0));
			
			DataObject privacySettingDO = PersistenceHandler.persistence.get(query);
			
			
			if(privacySettingDO.containsTable("Ptrx_PrivacySettings")){
				 privacySettingDO.getFirstRow("Ptrx_PrivacySettings");
				
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Creates a resource and one account with fixed names that hold the given password, and
	 * returns [resourceId, accountId]. The list is empty if adding the resource fails, and also
	 * empty if adding the account fails, though the resource has already been created by then.
	 */
	public static ArrayList<Long> createResource(String password)throws Exception{
		
		ArrayList<Long> kmpResIds= new ArrayList<Long>();
		
		String resName = "KMP_EXPORT_ENCRYPT_RES";
		String accName = "KMP_EXPORT_ENCRYPT_ACC";
		
		ResourceDetails rDetails = new ResourceDetails();
		rDetails.setResourceName(resName);
		rDetails.setDnsName("");
		rDetails.setPolicy("Strong");
		rDetails.setResourceType("Windows");
        rDetails.setLoginUser("admin");
        rDetails.setResourceHash(new HashMap());
        rDetails.setResAddnlFileHash(new HashMap());

        String result=PersistenceHandler.addResource(rDetails);
		if("SUCCESS".equals(result)) {

			Long resId=PersistenceHandler.getResourceId(resName,null);
			
			// Each value sits at index 1 of its two-element array, with index 0 left empty.
			String errMessage = PersistenceHandler.addAccounts(resId.toString(),resName,null,
					new String[] {"",accName},
					new String[] {"",password}, 
					new String[] {"", "Strong"}, 
					new String[] {"", "Used for KMP Export Settings"}, 
					new String[2],new String[2],null,null,new HashMap(),new HashMap(),
					new HashMap(),new HashMap(),new HashMap(),new HashMap(),new String[2],new HashMap(),new HashMap(),
            		new HashMap(),new HashMap(),new HashMap(),
            		new HashMap(),new HashMap());

			if("SUCCESS".equalsIgnoreCase(errMessage)) {
				Long accId = PersistenceHandler.getAccountId(resId, accName);
				kmpResIds.add(resId);
				kmpResIds.add(accId);
			}
        }
		return kmpResIds;
	}
	
	/**
	 * Copies the whole file into the stream only if it lies under server.dir, then deletes it;
	 * otherwise nothing is written and the stream comes back untouched. The file is read into one
	 * array the size of the file, and the stream is left open for the caller to close.
	 */
	public static OutputStream writeFileinOutPutStream(OutputStream out,File tempFile) throws IOException {

		FileInputStream inputSream=null;
		String home = PasstrixliteUtil.getSystemProperty("server.dir");
		try{
		byte[] arBytes = new byte[(int)tempFile.length()];
		if(PMPCodeViolationCheck.isFileAccessAllowed(home, tempFile.getPath(), false)){
			inputSream = new FileInputStream(tempFile);
			inputSream.read(arBytes);
			out.write(arBytes);
			tempFile.delete();
		}
		return out;

		}
		finally{
			if(inputSream!=null)
				inputSream.close();
	   }
	}

	/**
	 * Wraps the single file in a list and uses the list overload.
	 */
	public static String getPwdProtectedZipFile(File fileToZip,String password,String zipName, boolean deleteFile) {
			ArrayList<File> filesToAdd = new ArrayList<File>();
			filesToAdd.add(fileToZip);
			return getPwdProtectedZipFile(filesToAdd,  password, zipName, deleteFile);
	}
	/**
	 * A null password is resolved from the logged-in user's export settings. If it is still null,
	 * the zip is built with DEFLATE and no encryption; otherwise every entry is encrypted with AES
	 * at 256-bit key strength. When deleteFile is set, the source files are removed after they
	 * have been added. Any error is printed and gives null.
	 */
	public static String getPwdProtectedZipFile(ArrayList<File> filesToAdd,String password,String zipName, boolean deleteFile) {
		try {
			
			if(password == null) {
				password = PrivacySettingUtil.getPasswordForEncryptedExport(MSPUtil.getLoggedInUserId());
			}
			
			try ( ZipFile zipFile = (password != null) ? new ZipFile(zipName, password.toCharArray()) : new ZipFile(zipName)){
			
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(CompressionMethod.DEFLATE);
			parameters.setCompressionLevel(CompressionLevel.NORMAL);
			if(password != null) {
				parameters.setEncryptFiles(true);
				parameters.setEncryptionMethod(EncryptionMethod.AES);
				parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
			}
			zipFile.addFiles(filesToAdd, parameters);
				if(deleteFile) {
					for(File fileName : filesToAdd) {
						fileName.delete();
					}
				}
			}
			return zipName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Folder names under server.dir whose contents clearTempFolders empties.
	 */
	static String [] tempCacheFolersList = {"reports"};
	/**
	 * Deletes only paths that exist and lie inside server.dir/reports; any other path is silently
	 * skipped.
	 */
	public static void deleteFiles(String...fileNames) {
		String home_dir = PasstrixliteUtil.getSystemProperty("server.dir")+ File.separator + "reports";
		for(String fileName : fileNames) {
			File tempFile = new File(fileName);
			if(tempFile.exists() && PMPCodeViolationCheck.isFileAccessAllowed(home_dir, tempFile.getPath(), false)) {
				tempFile.delete();
			}
		}
	}
	/**
	 * Unlike the String overload, this overload deletes any existing file without a directory
	 * check.
	 */
	public static void deleteFiles(File...fileNames) {
		for(File fileName : fileNames) {
			if(fileName.exists()) {
				fileName.delete();
			}
		}
	}

	/**
	 * Removes the top-level entries of each listed folder; File.delete fails on a non-empty
	 * subdirectory, so such a directory and its contents stay.
	 */
	public static void clearTempFolders() {
		String home_dir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator;
		for(String cacheFolder : tempCacheFolersList) {
			File folder = new File(home_dir+cacheFolder);
			if(folder.exists() && folder.isDirectory()) {
				for (File file : folder.listFiles()) {
					deleteFiles(file);
				}
			}
		}
	}
	/**
	 * Resolves the organization from the "orgagentkey" request header after removing the "MSPOOO_"
	 * prefix; for example, "MSPOOO_abc" is looked up as "abc". If no organization has that agent
	 * key, the thread-local organization id is returned instead.
	 */
	public static Long getAgentOrgId(HttpServletRequest request) throws DataAccessException {
		String orgAgentKey = request.getHeader("orgagentkey");
		if(orgAgentKey!=null&& orgAgentKey.startsWith("MSPOOO_")) {
			orgAgentKey = orgAgentKey.substring("MSPOOO_".length());
		}
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_OrganizationDetails"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "AGENTKEY"));
		selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "AGENTKEY"), orgAgentKey, 0));
		DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
		if(dataObject.containsTable("Ptrx_OrganizationDetails")) {
			Row row = dataObject.getFirstRow("Ptrx_OrganizationDetails");
			return row.getLong("ORGANIZATIONID");
		}
		return MSPUtil.getOrgIdLongFromThreadLocal();
	}
}
