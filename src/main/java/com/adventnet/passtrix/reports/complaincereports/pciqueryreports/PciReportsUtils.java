/*
 * Builds the JSON payloads behind the PCI DSS 4.0 and NIS2 compliance report views, and writes the
 * PCI report to an Excel file. The all-sections builders look up submodule IDs by name with
 * getCRSubModuleIDWithSubName, fetch each submodule's reports and hand them to
 * ComplianceReportsUtils. The per-section helpers then add extra keys such as cipher suites,
 * session timeout and SIEM details. getCipherTextForReport parses the server's Connector settings
 * and caches the keystore path, password and type in static fields, which sslCertificateDetails
 * reads to report certificate validity. That cache makes the cipher lookup a prerequisite for the
 * certificate lookup, which is why sslCertificateDetails runs it first when the fields are still
 * empty.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.xls.XLSTheme;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportsUtils;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.security.score.ServerHardeningUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PciReportsUtils {
	
	public static Logger logger = Logger.getLogger(PciReportsUtils.class.getName());
	/**
	 * Keystore location, password and type taken from the first Connector element; filled only by
	 * getCipherTextForReport and shared by all callers because the fields are static.
	 */
	private static String keystore = "";
	private static String pass = "";
	private static String keyStoreType = "";

	/**
	 * Adds the requirement 2 report rows under "Section2" plus browser access details, and returns
	 * the same object it was given.
	 */
	public static JSONObject getReportGenerateDetailsPCISection2(final JSONObject menuDetails,final DataObject dataObject) throws Exception{
		menuDetails.put("Section2", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
		menuDetails.put("Browseraccess", ComplianceReportsUtils.getBrowserAccessDetails());
		return menuDetails;
	}

	/**
	 * Adds the requirement 8 rows, ordered by PCISection8.uiOrderMap, plus cipher, session
	 * timeout, integration and authentication details. It returns the same JSON object so calls
	 * can be chained.
	 */
	public static JSONObject getReportGenerateDetailsPCISection8(final JSONObject menuDetails,final DataObject dataObject) throws Exception{
		menuDetails.put("Section8", ComplianceReportsUtils.getReportsDetailsJSON(PCISection8.uiOrderMap, dataObject));
		//cipher text information
		menuDetails.put("cipherText", getCipherTextForReport());
		//session time out configuration
		menuDetails.put("SessionTimeOut", PMPUtils.getSessionTimeOut());
		//external integration appllications
		menuDetails.put("ExternalIntegrationAppDetails", ComplianceReportsUtils.getExternalIntegrationJson());
		//authentication mech anism details 
		menuDetails.put("AuthenticationMech", ComplianceReportsUtils.getAuthenticationMechanismDetails());
		return menuDetails;
	}
	
	public static JSONObject getReportGenerateDetailsPCISection3(JSONObject menuDetails, final DataObject dataObject) throws Exception{
		menuDetails.put("Section3", ComplianceReportsUtils.getReportsDetailsJSON(dataObject));
		// The breach helper's return value replaces menuDetails, so whatever object it returns is
		// what the caller receives.
		menuDetails = ComplianceReportsUtils.getBreachReportsDetails(menuDetails);
		return menuDetails;
	}
	
	/**
	 * Adds the requirement 10 rows, ordered by PCISection10.uiOrderMap, with SIEM and audit purge
	 * details, then lets the external record storage helper supply the object that is returned.
	 */
	public static JSONObject getReportGenerateDetailsPCISection10(JSONObject menuDetails, final DataObject dataObject) throws Exception
	{
		menuDetails.put("Section10", ComplianceReportsUtils.getReportsDetailsJSON(PCISection10.uiOrderMap, dataObject));
		//SIEM Integration details
		menuDetails.put("SIEMIntegratinDetails", ComplianceReportsUtils.getSIEMIntegrationJson());
		//Audit Purge Status details
		menuDetails.put("auditPurgeDetails", ComplianceReportsUtils.getAuditPurgeStatusJson());
		menuDetails = ComplianceReportsUtils.getExternalRecStorageReport(menuDetails);
		return menuDetails;
	}
	
	/**
	 * Assembles the full PCI DSS 4.0 report: author info, cipher and certificate data, counts,
	 * hardening scores and requirements 1, 2, 3, 4, 5, 7, 8, 10 and 12.
	 */
	public static JSONObject getALLSectionsGenerateView(HttpServletRequest request) throws Exception 
	{
		String createdBy = PMPReportUtils.getConfigurationValue("PCICREATEDBY");
		String createdFor = PMPReportUtils.getConfigurationValue("PCICREATEDFOR");
		JSONObject jsonObject = new JSONObject();
		// Runs before sslCertificateDetails so that the static keystore fields are already filled
		// when the certificate is read.
		jsonObject.put("deta", getCipherTextForReport()); 
		jsonObject =  sslCertificateDetails(jsonObject);
		// The regex "\\n" matches a newline character, so stored multi-line text such as
		// "Line1\nLine2" becomes "Line1<br>Line2" for HTML display.
		jsonObject.put("createdBy", createdBy.replaceAll("\\n", "<br>"));
		jsonObject.put("createdFor", createdFor.replaceAll("\\n", "<br>"));
		
		jsonObject.put("noOfResources", PMPUtils.getNumberOfResources());
		jsonObject.put("noOfPasswords", PMPUtils.getNumberOfPasswords());
		jsonObject.put("noOfUsers", PMPUtils.getNumberOfUsers());
		// Maps submodule names such as "Requirement 1" to their IDs; each section below looks up
		// its reports by one of these names.
		final HashMap hashMap = getCRSubModuleIDWithSubName("PCI DSS 4.0");
		// Scores the server when the first argument is true and the application when it is false;
		// a null value is stored when the result has no "content" key.
		jsonObject.put("PAM_Server_Hardening_Server",ServerHardeningUtil.mspScore(true,request).has("content") ? ServerHardeningUtil.mspScore(true,request).get("content") : null);
		jsonObject.put("PAM_Server_Hardening_Application",ServerHardeningUtil.mspScore(false,request).has("content") ? ServerHardeningUtil.mspScore(false,request).get("content") : null);
		jsonObject.put("noOfTypes", PMPNotificationUtils.getNumberOfUsedResourceTypes());
	
		// Sections 1 and 7 pass a uiOrderMap to fix the row order, while sections 4, 5 and 12 use
		// the single-argument overload.
		jsonObject.put("Section1", ComplianceReportsUtils.getReportsDetailsJSON(PCISection1.uiOrderMap, ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Requirement 1"))));
		jsonObject = getReportGenerateDetailsPCISection2(jsonObject, ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Requirement 2")));
		jsonObject = getReportGenerateDetailsPCISection3(jsonObject, ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Requirement 3")));
		jsonObject.put("Section4", ComplianceReportsUtils.getReportsDetailsJSON( ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Requirement 4"))));
		jsonObject.put("Section5", ComplianceReportsUtils.getReportsDetailsJSON( ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Requirement 5"))));
		jsonObject.put("Section7", ComplianceReportsUtils.getReportsDetailsJSON(PCISection7.uiOrderMap, ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Requirement 7"))));
		jsonObject = getReportGenerateDetailsPCISection8(jsonObject, ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Requirement 8")));
		jsonObject = getReportGenerateDetailsPCISection10(jsonObject, ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Requirement 10")));
		jsonObject.put("Section12", ComplianceReportsUtils.getReportsDetailsJSON(ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Requirement 12"))));
		return jsonObject;		
	}
	
	/**
	 * Builds the NIS2 report from its named submodules, adding integration and breach details;
	 * backup details are added only in the MSP organisation case.
	 */
	public static JSONObject getNISALLSectionsGenerateView(final HttpServletRequest request) throws Exception 
	{
		JSONObject menuDetails = new JSONObject();
		final HashMap hashMap = getCRSubModuleIDWithSubName("NIS2");
		// Only an MSP organisation bound to the current thread gets the backup path and database
		// backup details in its report.
		if (MSPUtil.isMSPOrgInThread()) 
		{
			final String bPath = PMPUtils.getBackUpPath();
			menuDetails.put("FBack_up_path", (Object)bPath);
			menuDetails = ComplianceReportsUtils.getDBBackUpDetails(menuDetails);
		}
	
		menuDetails.put("CyberHygieneInfrastructure",ComplianceReportsUtils.getReportsDetailsJSON(ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Cyber Hygiene-Infrastructure"))));
		menuDetails.put("CyberHygieneUsers",ComplianceReportsUtils.getReportsDetailsJSON(ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Cyber Hygiene-Users"))));
		menuDetails.put("RansomwareProtection",ComplianceReportsUtils.getReportsDetailsJSON(ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Ransomware Protection"))));
		menuDetails.put("SupplyChainSecurity",ComplianceReportsUtils.getReportsDetailsJSON(ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Supply Chain Security"))));
		menuDetails.put("EncryptionTechnology",ComplianceReportsUtils.getReportsDetailsJSON(ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Encryption Technology"))));
		menuDetails.put("IncidentReporting",ComplianceReportsUtils.getReportsDetailsJSON(ComplianceReportsUtils.getReportsBySubModuleId((Long)hashMap.get("Incident Reporting"))));
		//External Integration details
		menuDetails.put("ExternalIntegrationAppDetails", ComplianceReportsUtils.getExternalIntegrationJson());
		//UnAuthorised Breach Access Details
		final JSONObject jsonObject = ComplianceReportsUtils.getBreachReportsDetails(menuDetails);
		return jsonObject;
	}
	
	/**
	 * Joins submodules to their parent module and keeps the rows whose MODULE_NAME equals modName,
	 * giving a map from SUBMODULE_NAME to SUBMODULE_ID. If two rows share a name, HashMap.put
	 * keeps the later one. A module with no submodules gives an empty map; any exception is logged
	 * and null is returned.
	 */
	public static HashMap<String, Long> getCRSubModuleIDWithSubName(String modName) throws Exception 
	{
		try {

			HashMap<String, Long> hashMap = new HashMap<String, Long>();
			Table table1 = new Table("Ptrx_CRSubModule");
			SelectQuery sque = new SelectQueryImpl(table1);
			sque.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
			sque.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"));
			Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_CRModule", "MODULE_NAME"), modName, 0);
			sque.setCriteria(criteria1);
			Join join = new Join("Ptrx_CRSubModule", "Ptrx_CRModule", new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, 2);
			sque.addJoin(join);
			final Column col1 = new Column("Ptrx_CRSubModule", "SUBMODULE_NAME");
			SortColumn sortColumn = new SortColumn(col1,true);
			sque.addSortColumn(sortColumn);
			DataObject dobj = PersistenceHandler.persistence.get(sque);
			for (Iterator i = dobj.getRows("Ptrx_CRSubModule"); i.hasNext();) {
				Row row = (Row) i.next();
				Long submodid = (Long) row.get("SUBMODULE_ID");
				hashMap.put((String) row.get("SUBMODULE_NAME"), submodid);

			}
			return hashMap;

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception from getCRSubModuleID ", e);
			return null;
		}

	}
	/**
	 * The result starts as a failure, with status false and the failure message, and is switched
	 * to success only when PMPReportUtils.updateOrganisationDet returns true. On success the saved
	 * author values are echoed back.
	 */
	public static JSONObject updateAuthorInfoDetails(final String reportName,String createdBy,String createdFor) throws Exception{

		boolean isSuccess = true;
		final JSONObject object = new JSONObject();
		String message = I18NUserUtil.getMsg("java.PciReportUtil.author_info_save_failed");
		object.put("status", false);
		object.put("message", message);
		isSuccess = PMPReportUtils.updateOrganisationDet(createdBy, createdFor, reportName);
		if(isSuccess){
			object.put("message", I18NUserUtil.getMsg("java.PciReportUtil.author_info_save_success"));
			object.put("status", true);
			object.put("createdby",createdBy);
			object.put("createdfor",createdFor);
		}
		return object;
	} 
	
	/**
	 * Parses conf/server.xml under the server home and reads the first Connector element. That
	 * element's keystoreFile, keystorePass and keystoreType attributes are stored in the static
	 * fields as a side effect, and its ciphers attribute is returned.
	 */
	public static String getCipherTextForReport() throws IOException, SAXException 
	{
		String fileName = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "server.xml";
		DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
		Document doc = builder.parse(new File(fileName));

		final NodeList connList = doc.getElementsByTagName("Connector");
		Element key = (Element) connList.item(0);
		keystore = key.getAttribute("keystoreFile");
		pass = key.getAttribute("keystorePass");
		keyStoreType = key.getAttribute("keystoreType");
		// The loop body returns on its first pass, so only the first Connector's ciphers value is
		// ever returned.
		for (int i = 0, len = connList.getLength(); i<len; i++) {
			Element connectorEl = (Element) connList.item(i);
			return connectorEl.getAttribute("ciphers");
		}
		return "";
	}
	
	/**
	 * Loads the server keystore described by the static fields and puts the validity start
	 * ("From") and end ("To") of the first key entry's certificate into object. Each failure is
	 * logged rather than thrown, so the object may come back without those keys.
	 */
	public static JSONObject sslCertificateDetails(final JSONObject object) throws Exception{
		if(keystore == "" || pass == "" || keyStoreType == ""){
			getCipherTextForReport();
		}
		// A relative keystore path is resolved against the server home; an absolute path, checked
		// with File.isAbsolute, is used unchanged.
		String fileName = PasstrixliteUtil.getSystemProperty("server.home")+File.separator+keystore;
		File tempFile = new File(keystore);
		if (tempFile.isAbsolute()) {
			fileName = keystore;
		}
		String pwd = "";
		try {
			// When the server keystore is marked encrypted, the stored password is decrypted. If
			// the stored value is non-empty and decryption returns null, the stored value is used
			// as the password.
			pwd = PassTrixOnPremUtil.isServerKeyStoreEncrypted() ? PasstrixCryptoUtil.decryptStandAlone(pass) : pass;
			pwd = (pass != "" && pwd == null) ? pass : pwd;
		}catch (Exception ex) {
			logger.log(Level.INFO, ex.getMessage());
		}
		// An empty or missing keystoreType falls back to the "JKS" keystore type.
		String type = ((keyStoreType != null) && !"".equals(keyStoreType)) ? keyStoreType : "JKS";
		KeyStore keyStore = null;
		FileInputStream fis = null;
		final char[] password = pwd.toCharArray();

		try{
			keyStore = KeyStore.getInstance(type);
		} catch (KeyStoreException e) {
			logger.log(Level.SEVERE, "Error while Intializing Keystore", e);
		}
		try {
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			logger.log(Level.SEVERE, "Unable to find KeyStore with the given keystoere name ::"+ fileName, e);
		}
		try {
			// The input stream is closed in finally whether or not loading succeeds; a null stream
			// from a missing file is skipped there.
			keyStore.load(fis, password);
		} catch (NoSuchAlgorithmException | IOException | CertificateException e) {
			logger.log(Level.SEVERE, "Failed to Load the KeyStore:: ", e);
		} finally {
			try {
				if (fis!= null) {
					fis.close();
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Failed to close file stream:: ", e);
			}
		}

		KeyStore.PrivateKeyEntry pkEntry = null;
		try 
		{
			Enumeration<String> enumeration  = keyStore.aliases();
			// Picks the first alias that holds a key entry. If none does, alias ends up as the
			// last alias listed, or keeps "passwordmanagerpro" when the keystore has no aliases.
			String alias = "passwordmanagerpro";
			while(enumeration.hasMoreElements()){
				alias = enumeration.nextElement();
				if(keyStore.isKeyEntry(alias)){
					logger.log(Level.INFO,String.format("Key Alias : %s", alias));
					break;
				}
			}
			// The keystore password is also used as the entry password. A missing or null entry
			// raises NullPointerException, which the catch below logs.
			pkEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(password));
			X509Certificate certificate = (X509Certificate) pkEntry.getCertificate();
			object.put("From", certificate.getNotBefore()); 
			object.put("To", certificate.getNotAfter()); 
		} catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | NullPointerException e) {
			logger.log(Level.SEVERE, "Failed to Get Private Entry From the keystore:: "+ fileName, e);
		}
		return object;
	}
	
	/**
	 * moduleId takes precedence over submoduleId. Whichever is used must be numeric, because
	 * Long.parseLong throws NumberFormatException for null or non-numeric text.
	 */
	public static String getModuleNameByModuleId(final String submoduleId,final String moduleId){
		if(moduleId != null){
			return QueryReportUtils.getModuleNameByModuleId(Long.parseLong(moduleId));
		}else{
			return QueryReportUtils.getModuleNameBySubModuleId(Long.parseLong(submoduleId));
		}
	}
	
	/**
	 * A non-null moduleId means the whole module was chosen, so the fixed name "AllRequirements"
	 * is returned instead of a submodule name.
	 */
	public static String getSubModuleNameBySubModuleId(final String submoduleId,final String moduleId){
		if(moduleId != null){
			return "AllRequirements";
		}else{
			return QueryReportUtils.getSubModName(getLongValueByString(submoduleId));
		}
	}
	
	/**
	 * Renders the "XlsPciReport" view to <user.dir>/../reports/<fileName>.xlsx and returns that
	 * file. For example, fileName=q1 gives ".../reports/q1.xlsx", and the name defaults to
	 * "XlsPciReport" when the parameter is absent. Any failure is logged, sets the response type
	 * to text/html and returns null.
	 */
	public static File addAccountListPciReport(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String origView = "XlsPciReport";
		String fileName = origView;
		if (request.getParameter("fileName") != null) {
			fileName = request.getParameter("fileName");
		}
		FileOutputStream fileOut = null; 
		try {
			final ViewContext viewCtx = ViewContext.getViewContext(origView, request);
			// Pre-rendering has to run before the render type is set and the XLS theme generates
			// output from the view.
			viewCtx.getModel().getController().processPreRendering(viewCtx, request, response, null);
			viewCtx.setRenderType(6);
			String xlsthemeclass = viewCtx.getModel().getFeatureValue("xlsClassName");
			XLSTheme xlsren;
			// A view feature "xlsClassName" can name its own XLSTheme class; otherwise the
			// ExportAsExcel theme is used.
			if (xlsthemeclass != null) {
				xlsren = (XLSTheme) WebClientUtil.createInstance(xlsthemeclass);
			} else {
				xlsren = (XLSTheme) WebClientUtil.createInstance("com.adventnet.client.components.table.xls.ExportAsExcel");
			}
			String workingDir = PasstrixliteUtil.getSystemProperty("user.dir");	
			String tmpDirPath = workingDir + File.separator + ".." + File.separator + "reports";  
			if (!(new File(tmpDirPath)).isDirectory()) {
				new File(tmpDirPath).mkdirs(); 
			}
			String fileNameWithPath = tmpDirPath + File.separator + fileName + ".xlsx";
			String reportsHome = PasstrixliteUtil.getSystemProperty("server.dir")+File.separator+"reports";
			// The target path is checked against server.dir/reports before anything is written. A
			// refused path is audited with the user name and remote host, then thrown, which makes
			// the method return null.
			if(PMPCodeViolationCheck.isFileAccessAllowed(reportsHome, fileNameWithPath,false) == false){
				String userName = PasstrixliteUtil.getUserName(request);
				String ipAddress = ClientUtil.getRemoteHost(request);
				PersistenceHandler.userAudit("System",userName, ipAddress, AuditConstants.accessForbidden,"Tried to access unauthorized file "+fileNameWithPath+" while exporting report as excel.");
				throw new Exception( "Tried to access unauthorized file "+fileNameWithPath+" while exporting report as excel.");
			}
			fileOut = new FileOutputStream(fileNameWithPath);
			xlsren.generateXLS(origView, request, fileOut);
			return new File(fileNameWithPath); 
		} catch (Exception e) {
			response.setContentType("text/html");
			logger.log(Level.SEVERE,"Exception in addAccountListPciReport",e.getMessage());
			return null;
		}finally{
			// Closes the output stream on both success and failure; it is still null when the
			// failure happens before the stream opens.
			PMPUtils.safeClose(fileOut);
		}
		
	}
	/**
	 * Returns null for a value that StringUtil.isValid rejects; otherwise Long.valueOf throws
	 * NumberFormatException on non-numeric text.
	 */
	public static Long getLongValueByString(String value)
	{
		if(StringUtil.isValid(value))
		{
			return Long.valueOf(value);
		}
		return null;
	}

}
