/*
 * Imports organizations from an uploaded file in two requests, chosen by the importStep parameter.
 * Step "one" opens each uploaded file, or one entry of a password-protected zip, stores the stream
 * in the FILE request attribute and the extension in the FILE_EXTENSION session attribute, then
 * hands parsing to ImportOptions by extension. Step "two" reads the parsed rows from the ROW_COUNT
 * and IMPORT_ORG_FILE session attributes and the column mapping from org_info parameters. It then
 * screens each row, creates the organization when every check passes, and audits each outcome.
 * Step two always ends with its own response, while a completed step one falls through to the
 * forward at the end.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.PersistenceUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ImportOrganizationsAction extends Action{
	private Logger log = Logger.getLogger(ImportOrganizationsAction.class.getName());
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response)throws Exception {
		String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
		String logFileName = "/logs/org_import_errors.txt";
		String logFile = homeDir+logFileName;
		String loginUser = PasstrixliteUtil.getUserName(request);
		Long loginUserId = PersistenceHandler.getUserId(request);
		String ipAddress=ClientUtil.getRemoteHost(request);
		InputStream  fileContents	=	null;
		FileInputStream is    = null;
		ZipFile zipFile = null;
		try
		{
			String orgNames = "";
			int count=0;
			int numberOfCol=0;
			int numberOfRows=0;
			int it=0;
			int rw=0;
			String fileInput = null;
			
			// A missing importStep makes step.equals throw a NullPointerException, which the
			// general catch turns into the import-failed response.
			String step=request.getParameter("importStep");
	
			// The nine labels fix how many org_info parameters are read and the order of
			// organizationData: 0 name, 1 login URL, 2 account manager, 3 department, 4 location,
			// 5 city, 6 state, 7 country, 8 the value stored as zipcode.
			String orgnFields[]= {
				I18NUserUtil.getMsg("java.ReportUtil.Organization"),
				I18NUserUtil.getMsg("jsp.admin.organizations.DisplayName"),
				I18NUserUtil.getMsg("jsp.admin.organizations.CreateOrganization.AccountManager"),
				I18NUserUtil.getMsg("java.ReportUtil.Department"),
				I18NUserUtil.getMsg("java.ReportUtil.Location"),
				I18NUserUtil.getMsg("jsp.admin.organizations.CreateOrganization.City"),
				I18NUserUtil.getMsg("jsp.admin.organizations.CreateOrganization.State_Province"),
				I18NUserUtil.getMsg("jsp.admin.organizations.CreateOrganization.Country"),

				I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Country_Code")	
				};
			if (step.equals("one"))
			{
				String isPasswordProtected = request.getParameter("isPasswordProtected");
				String password = request.getParameter("Password");
				String fileName = request.getParameter("fileName");
				// Without the multipart attribute, step one does nothing and the request falls
				// through to the forward after the try block.
				if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null){
					ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
					for (UploadedFileItem uploadedFileItem : filesList) {
						File f = uploadedFileItem.getUploadedFile();
						fileInput = uploadedFileItem.getExtension();
						InputStream inputStream;
						// Only the password-protected path treats the upload as a zip; the
						// password is set only when the archive reports encryption, and the entry
						// is the named fileName or else the first header.
						if ("true".equals(isPasswordProtected)) {
							zipFile = new ZipFile(f.getAbsolutePath());
							if (zipFile.isEncrypted()) {
								zipFile.setPassword(password.toCharArray()); 
							}
							FileHeader fileHeader = null;
							if (fileName != null && !fileName.isEmpty()) {
								fileHeader = zipFile.getFileHeader(fileName);
							} else {
								List fileHeaderList = zipFile.getFileHeaders();
								if (fileHeaderList.size() > 0) {
									fileHeader = (FileHeader) fileHeaderList.get(0);
								} 
							}
							if (fileHeader == null) {
								log.log(Level.INFO, ">>>>> No file exists in the zip");
								WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.import.No_file_exists_in_zip"), null);
								return;
							}
							inputStream = zipFile.getInputStream(fileHeader);
							fileName = fileHeader.getFileName();
							// The extension comes from the entry name, e.g. "orgs.csv" gives
							// "csv"; a name without a dot yields the whole name, since lastIndexOf
							// returns -1 and +1 makes the start 0.
							fileInput = fileName.substring(fileName.lastIndexOf(".") + 1);
						} else {
							inputStream = new FileInputStream(f);
						}
						request.setAttribute("FILE",inputStream);
						PasstrixliteUtil.setSessionDataTypeAttribute(request,"FILE_EXTENSION",fileInput);
						// Lowercasing with Locale.ENGLISH lets "CSV" or "XLSX" match, independent
						// of the server locale.
						String fileExtension = fileInput.toLowerCase(Locale.ENGLISH);
						try {
							if ("csv".equals(fileExtension) || "txt".equals(fileExtension) || "tsv".equals(fileExtension)) {
								ImportOptions.processCSVFile(request, response);
							} else if ("xls".equals(fileExtension) || "xlsx".equals(fileExtension)) {
								ImportOptions.processExcelFile(request, response);
							} else {
								throw new IllegalArgumentException("Unsupported file extension: " + fileExtension);
							}
						} catch (Exception e) {
							// Every parse failure, including an unsupported extension, gets the
							// generic message unless the text reports the 5000-entry limit; the
							// limit shown then comes from importOptionMaxRowCount, defaulting to
							// 5000.
							String message = I18NUserUtil.getMsg("jsp.admin.users.ImportUserCSV.Please_enter_a_valid_file");
							if (e.getMessage().contains("A maximum of 5000 entries can be added at a time.")) {
								int maxRowCount = Integer.parseInt(PasstrixliteUtil.getSystemProperty("importOptionMaxRowCount", "5000"));
								message = I18NUserUtil.getMsg("java.import.maximumEntriesAllowed",maxRowCount);
							}
							WebViewAPI.sendResponse(request, response, false, message, null);
							return;
						}
					}
				}
			}else if(step.equals("two")){
			count=0;
			ArrayList orgMapping=new ArrayList();
			Integer rowCount=Integer.parseInt((String)PasstrixliteUtil.getSessionDataTypeAttribute(request,"ROW_COUNT"));
			Integer columnCount=Integer.parseInt(request.getParameter("COLUMN_COUNT"));
			LinkedHashMap lMap=(LinkedHashMap)PasstrixliteUtil.getSessionCollectionTypeAttribute(request,"IMPORT_ORG_FILE");
			String extension = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request,"FILE_EXTENSION");
			String isTabSeparated = ImportOptions.getTabSeperated(extension);
			// Each org_info<s> value is a column index, "null" for an unmapped field, or
			// "disable".
			for (int s=0;s<orgnFields.length;s++)
			{
				String orgParam = "org_info" +s;
				String orgnInfo = request.getParameter(orgParam);
				orgMapping.add(s,orgnInfo);
			}

        	String organizationName="";
        	String orgLoginUrl="";
        	String accManager="";
			String dept="";
			String location="";
			String city="";
			String state="";
			String country="";
			String zipcode="";

			for(int s=0;s<rowCount.intValue();s++){
				// lMap is looked up with the Integer row index s, so rows are visited in index
				// order from 0 to ROW_COUNT-1.
				ArrayList rowDetails=(ArrayList)lMap.get(s);
				String comp[]=(String[])rowDetails.toArray(new String[rowCount.intValue()]);
				// A row whose first cell starts with "#" is skipped.
				if(comp[0].trim().startsWith("#")){
					continue;
				}
				Integer colIndex=null;
				ArrayList organizationData=new ArrayList();
				// For example org_info2="3" puts the trimmed comp[3] at index 2 (account manager);
				// "disable" stores the literal word and "null" stores an empty string.
				for(int j=0;j<orgnFields.length;j++)
				{
					String userSelection=(String)orgMapping.get(j);
					if(userSelection.equalsIgnoreCase("disable")){
						organizationData.add(j,userSelection);
					}else if(!userSelection.equalsIgnoreCase("null")){
						colIndex=Integer.parseInt(userSelection);
						organizationData.add(j,comp[colIndex.intValue()].trim());
						}
					 else{
						organizationData.add(j,"");
								 }
				}
				//xss audit check
				boolean xssWhiteListError = false;
        		boolean xssBlackListError = false;
        		// The first flagged field is audited and ends the scan, so both flags still hold
        		// that field's result and the row is skipped below; index 4 (location) is never
        		// checked.
        		for(int l =0;l<organizationData.size();l++){
        			if(organizationData.get(l) != null){
						//location field is skipped, as it may contain '\' and '/' which would be reported as harmful content
						if(l!=4){
        				xssWhiteListError = ClientUtil.isWhiteListed(organizationData.get(l).toString());
        				xssBlackListError = ClientUtil.isBlackListed(organizationData.get(l).toString());
					}
				}
        			if(xssWhiteListError || xssBlackListError){
        				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.harmfulContentEntered,I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") +organizationData.get(l));
        				break;
        			}
        		}
				
				//skip the row when harmful content was found
        		if((xssWhiteListError) || (xssBlackListError)){
        			continue;
        		}


				organizationName=(String)organizationData.get(0);
				 orgLoginUrl=(String)organizationData.get(1);
				 accManager=(String)organizationData.get(2);
	           	 dept=(String)organizationData.get(3);
				 location=(String)organizationData.get(4);
				 city=(String)organizationData.get(5);
				 state=(String)organizationData.get(6);
				 country=(String)organizationData.get(7);
				 zipcode=(String)organizationData.get(8);
				orgLoginUrl = orgLoginUrl.trim();

				Long newOrgId = null;
				String resultMessage = null;
				
				// Every check runs before the decision so the failure branch can report the first
				// one that failed; the organization count is re-read for each row.
				boolean isOrgExists 		= OrganizationUtil.isOrganizationExists(organizationName);
				long dbOrgCount 			= OrganizationUtil.getOrganizationCount();
				boolean isOrgLicenceCheckValid 	= OrganizationUtil.organizationLicenseCheck(dbOrgCount);
				boolean isOrgLimitCheckValid	= OrganizationUtil.organizationLimitCheck(dbOrgCount);
				boolean isOrgLoginUrlAvailable	= OrganizationUtil.isOrgLoginUrlAvailable(orgLoginUrl);
				// A valid login URL has 2 to 25 characters, starts and ends with a letter or
				// digit, and has only letters, digits, '-' or '_' between: "acme-01" passes,
				// "-acme" and "a" fail.
				boolean isValidOrgLoginUrl	= (orgLoginUrl.length() >=2) && (orgLoginUrl.length() <=25) &&  ClientUtil.validateInput("^[A-Za-z0-9][A-Za-z0-9-_]*[A-Za-z0-9]$", orgLoginUrl) ;
				Long managerId = getAccountManagerId(accManager);
				// The account manager must resolve to an id and must not be the importing user.
				boolean isValidAccountManager =  (managerId != null) && !(managerId.equals(loginUserId));
				if (!isOrgExists && isOrgLicenceCheckValid && isOrgLimitCheckValid && isOrgLoginUrlAvailable && isValidOrgLoginUrl && isValidAccountManager)
                {
                	// Add Organization
					newOrgId = OrganizationUtil.getInstance().addOrganization(organizationName, orgLoginUrl, managerId,dept,location, city,state,country,zipcode);
				}
				// On success the new organization gets post-processing, a success audit naming the
				// import type, the manager as authorized user, and a place in the welcome-mail
				// list.
				if (newOrgId != null) {
                	// Organization Added Successfully
					log.info(" Organization Added : "+organizationName);
					OrganizationUtil util = OrganizationUtil.getInstance();
					String orgName = OrganizationUtil.getOrganizationName(newOrgId);
					resultMessage =  OrganizationUtil.getInstance().doPostProcessingForNewOrg(newOrgId, loginUserId, orgName, managerId);
					PersistenceHandler.organizationAudit(organizationName, loginUser, ipAddress,AuditConstants.addOrganizationSuccess, I18NUserUtil.getMsg("java.PersistenceHandler.Imported_from_CSV",isTabSeparated));
					if (managerId != null) {
						UserUtils.addAuthorizedUser(managerId, newOrgId);
					}
					// Names are joined as "A , B , C" for the single welcome mail.
					orgNames = MSPUtil.isValid(orgNames) ? (orgNames + " , " + orgName) : orgName;
					count++;
				}else {
                	// Reasons follow the order of the checks; "N/A" remains when every check
                	// passed but addOrganization returned null.
                	String reason = "N/A";
					if (isOrgExists)
                		reason = I18NUserUtil.getMsg("js.Utils.OrganizationName");
					else if(!isOrgLicenceCheckValid)
                		reason = I18NUserUtil.getMsg("java.organization.count_Exceeds");
					else if(!isOrgLimitCheckValid)
                		reason = I18NUserUtil.getMsg("java.organization.count_Exceeds_support");
					else if(!isOrgLoginUrlAvailable)
                		reason = I18NUserUtil.getMsg("jsp.admin.Org_Url_Already_in_Use");
					else if(!isValidOrgLoginUrl)
                		reason = I18NUserUtil.getMsg("jsp.admin.organizations.CreateOrganization.Please_Enter_ValidUrl");
					else if(!isValidAccountManager)
                		reason = I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden");
					log.info ("### Add Organization FAILED ### : "+organizationName+ " " + reason); 
					resultMessage = AuditConstants.addOrganizationFailed;
					PersistenceHandler.organizationAudit(organizationName, loginUser, ipAddress, resultMessage, reason);
				}

			}
			PasstrixliteUtil.removeSessionCollectionAttribute(request, "IMPORT_ORG_FILE");
			// One created organization is enough for the success response and welcome mail, even
			// if other rows failed.
			if (count != 0) {
				OrganizationUtil.sendOrgImportWelcomeMail(orgNames, loginUserId);
				WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.ImportOrgAction.Orgs_successfully_imported"), null);
	        } else {
	            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.ImportOrgAction.Orgs_import_failed"), null);
	        }
			return;
			}
		} catch(ZipException e) {
			// A wrong zip password gets its own message; every other zip error gets the generic
			// import-failed message.
			if (e.getType() == ZipException.Type.WRONG_PASSWORD) {
				log.log(Level.SEVERE, ">>>>>", e.getMessage());
				WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("jsp.personal.CreateMail.Invalid_Password"), null);
				return;
			}
			log.log(Level.SEVERE, ">>>>>", e.getMessage());
			e.printStackTrace();
			WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_failed__Check"), null);
			return;
		} catch(Exception e) {
                log.log(Level.SEVERE, ">>>>>", e.getMessage());
                log.log(Level.INFO, "exception",e);
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_failed__Check"), null);
			return;

		} finally {
			if (is != null) {
				is.close();
			}
			if (zipFile != null) {
				zipFile.close();
			}
		}
		// Reached only when step one completes or importStep is neither value; logging is pointed
		// at serverout0.txt before forwarding to /ImportOrganization.ec.
		logFileName = "/logs/serverout0.txt";
		logFile = homeDir+logFileName;
		PersistenceUtil.initLog(logFile);
		HttpUtil.forward("/ImportOrganization.ec", request, response);
	}

	/**
	 * Returns null for a blank name; otherwise looks the user up in the MSP organization and
	 * returns the id only if that user holds the MSPOrg_Add_Managers feature role.
	 */
	private Long getAccountManagerId(String accManager) {
		Long accMgrId = null;

		if(MSPUtil.isValid(accManager)){
			accManager = accManager.trim();
			accMgrId = MSPUtil.getUserId(accManager, MSPUtil.getMSPOrgId());

			return PMPUserUtil.isUserWithFeatureRole(accMgrId, Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName)? accMgrId : null;
		}
		return accMgrId;
	}
	
}
