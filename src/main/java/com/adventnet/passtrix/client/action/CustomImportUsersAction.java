/*
 * Runs a two-step bulk import of users from an uploaded file. In step "one", the uploaded file
 * (plain, or one entry of a zip) is opened as a stream and left in request attribute "FILE", with
 * its extension in the session. ImportOptions then parses it as CSV/TXT/TSV or Excel. In step
 * "two", the parsed rows are read back from session keys "IMPORT_FILE" and "ROW_COUNT" and mapped
 * to user fields through the user_infoN parameters; each row is validated and the user is added or
 * updated, with an audit entry per outcome. Errors answer through WebViewAPI.sendResponse and
 * return, while a step that completes without returning forwards to /ImportUserCSV.ec.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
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

/**
 * Stateless apart from the logger: all import state lives in local variables, request attributes
 * and session attributes, so both steps of one import must arrive in the same session.
 */
public class CustomImportUsersAction extends Action {
    private Logger log = Logger.getLogger(CustomImportUsersAction.class.getName());

	/**
	 * Branches on the importStep parameter, which must be present: a missing one makes step.equals
	 * throw, and the generic catch reports the import as failed. Step "two" always returns before
	 * the forward at the end; step "one" reaches the forward only when parsing succeeded.
	 */
	public void execute(ActionContext context,HttpServletRequest request,HttpServletResponse response) throws Exception{
        String sHome = PasstrixliteUtil.getSystemProperty("server.home");

        String log1 = "/logs/user_import_errors.txt";
        log1 = sHome + log1;
        String userName = PasstrixliteUtil.getUserName(request);
        Long loggedInUserId = PersistenceHandler.getUserId(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        FileInputStream fileInputStream=null;
        // Declared outside the try so the finally block can close the archive on every exit,
        // including the early returns for an empty zip or a wrong password.
        ZipFile zipFile=null;
        try{
            int serverPort = request.getServerPort();
            // Rule used to generate a random password for each imported row that does not supply
            // its own.
            Long defaultRuleId = PersistenceHandler.getDefaultPasswordRuleId();
            String isSuccess=null;
            String user="";
            // Number of users created or updated in step two; zero at the end selects the failure
            // message instead of the success one.
            int count=0;
            int numberOfCol =0;
            int numberOfRows = 0;
            int it=0;
            int rw=0;
            String fileInput=null;
            String step=request.getParameter("importStep");
            // Ordered field labels whose length, 24, sets how many user_infoN parameters step two
            // reads and fixes the userData positions. These run 0 first name, 1 last name, 2 user
            // name, 3 email, 4 department, 5 location, 6 web access, 7 password, 8 two-factor, 9
            // RSA, 10 RADIUS, 11 PhoneFactor, 12-14 landline, 15-16 mobile, 17 primary contact, 18
            // REST, 19 SDK, 20 host check, 21 host name, 22 role, 23 language.
            String userInfo[] = {I18NUserUtil.getMsg("jsp.commonstr.FirstName"), I18NUserUtil.getMsg("jsp.commonstr.LastName"), I18NUserUtil.getMsg("jsp.commonstr.UserName"), I18NUserUtil.getMsg("java.CustomImportUsersAction.EMail_Address"), I18NUserUtil.getMsg("jsp.commonstr.Department"),I18NUserUtil.getMsg("java.ReportUtil.Location"),I18NUserUtil.getMsg("java.users.Web_GUI_Access"),I18NUserUtil.getMsg("jsp.commonstr.Passwords"),I18NUserUtil.getMsg("jsp.admin.TwoFactorAuthentication"),I18NUserUtil.getMsg("java.CustomImportUsersAction.RSA_SecurID_User_Name"),I18NUserUtil.getMsg("jsp.admin.users.EditUser.RADIUS_UserName"), I18NUserUtil.getMsg("jsp.admin.users.CreateUser.PhoneFactor_UserName"),I18NUserUtil.getMsg("jsp.admin.users.ImportUserCSV.Landline_CountryCode"),I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Landline_Phone_Number"),I18NUserUtil.getMsg("jsp.admin.users.ImportUserCSV.Landline_Extension"),I18NUserUtil.getMsg("jsp.admin.users.ImportUserCSV.Mobile_CountryCode"),I18NUserUtil.getMsg("pmp.acd.Mobile_number"),I18NUserUtil.getMsg("jsp.admin.users.CreateUser.Primary_Contact"), I18NUserUtil.getMsg("java.Users.Rest_Api_Access"), I18NUserUtil.getMsg("java.admin.sdk.sdkAccess"),I18NUserUtil.getMsg("java.Users.CreateUser.Host_Name_Check"), I18NUserUtil.getMsg("pdf.hostname"),I18NUserUtil.getMsg("java.ReportUtil.Role"), I18NUserUtil.getMsg("java.language.code")};
            if(step.equals("one")){
                // Without the multipart attribute nothing is parsed and control falls through to
                // the forward at the end of the method.
                if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null){
                	ArrayList<UploadedFileItem> filesList = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
                	// Each uploaded item replaces the "FILE" attribute and the stored extension
                	// and is parsed right away, so items are processed one after another inside
                	// this loop.
                	for(UploadedFileItem uploadedFileItem : filesList) {
                        File f = uploadedFileItem.getUploadedFile();
                        fileInput = uploadedFileItem.getExtension();
                        String isPasswordProtected = request.getParameter("isPasswordProtected");
                        String password = request.getParameter("Password");
                        String fileName = request.getParameter("fileName");
                        InputStream is = null;
                        // Only the exact text "true" takes the zip path; any other value, or none,
                        // reads the upload directly as the data file.
                        if("true".equals(isPasswordProtected)) {
                            zipFile = new ZipFile(f.getAbsolutePath());
                            // The password is applied only to encrypted archives; an encrypted
                            // archive with no Password parameter fails on toCharArray and ends in
                            // the generic catch. A wrong password surfaces later as a ZipException
                            // of type WRONG_PASSWORD when the entry is read.
                            if (zipFile.isEncrypted()) {
                                zipFile.setPassword(password.toCharArray());
                            }
                            FileHeader fileHeader = null;
                            // A given fileName selects that entry by name; otherwise the first
                            // entry in the archive is used.
                            if(fileName != null && !fileName.isEmpty()) {
                                fileHeader = zipFile.getFileHeader(fileName);
                            }
                            else {
                                List fileHeaderList = zipFile.getFileHeaders();
                                if(fileHeaderList.size() > 0) {
                                    fileHeader = (FileHeader) fileHeaderList.get(0);
                                }
                            }
            			
                            // No entry could be chosen, so the request ends here with a dedicated
                            // message and no parsing is attempted.
                            if (fileHeader == null) {
                                log.log(Level.INFO, ">>>>>No file exists in the zip");
                                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.import.No_file_exists_in_zip"), null);
                                return;
                            }
                            else {
                                is = zipFile.getInputStream(fileHeader);
                                fileName = fileHeader.getFileName();
                                // The extension is re-derived from the chosen entry rather than
                                // the zip itself, e.g. "users.backup.csv" gives "csv". A name with
                                // no dot gives lastIndexOf -1, so substring(0) returns the whole
                                // name, which then fails the extension check.
                                fileInput = fileName.substring(fileName.lastIndexOf(".") + 1);
                            }
                            
                        }
            			
                        else {
                            is = new FileInputStream(f);
            			}
            			
        				// The stream is handed to ImportOptions through this request attribute;
        				// the extension goes to the session so later requests of the same import
        				// can read it.
        				request.setAttribute("FILE", is);
        
                        PasstrixliteUtil.setSessionDataTypeAttribute(request, "FILE_EXTENSION",fileInput);
        
                // Lower-casing with Locale.ENGLISH keeps the comparisons below independent of the
                // server locale, e.g. "XLS" becomes "xls" even where the default locale has
                // different case rules.
                String fileExtension=fileInput.toLowerCase(Locale.ENGLISH);
                try
                    {
        			// Only these five extensions are accepted; anything else throws here and is
        			// turned by the catch below into the invalid-file message.
        			if("csv".equals(fileExtension) || "txt".equals(fileExtension) || "tsv".equals(fileExtension))
        			{
        				ImportOptions.processCSVFile(request,response);
        			}
        			else if("xls".equalsIgnoreCase(fileExtension) || "xlsx".equalsIgnoreCase(fileExtension)){
        				ImportOptions.processExcelFile(request,response);
        			}
                else
                        {
                            throw new IllegalArgumentException("Unsupported file extension: " + fileExtension);
                            }
                    }
                catch (Exception e) {
                    String msg = I18NUserUtil.getMsg("jsp.admin.users.ImportUserCSV.Please_enter_a_valid_file");
                    // The row-limit error from the parser is matched by its text and replaced with
                    // a message carrying the configured importOptionMaxRowCount, which defaults to
                    // 5000 when the property is unset.
                    if (e.getMessage().contains("A maximum of 5000 entries can be added at a time.")) {
                        int maxRowCount = Integer.parseInt(PasstrixliteUtil.getSystemProperty("importOptionMaxRowCount", "5000"));
                        msg = I18NUserUtil.getMsg("java.import.maximumEntriesAllowed", maxRowCount);
                    }
                    WebViewAPI.sendResponse(request, response, false,
                                           msg ,
                                           null);
                    // Returning here skips the forward, so the client sees only the error
                    // response.
                    return;
                    }
                }
                }
        }
        else if("two".equals(step))
        {
                    count=0;
                    // The row count is kept in the session as a String; if it is missing, parseInt
                    // throws NumberFormatException and the generic catch reports failure.
                    Integer rowCount = Integer.parseInt((String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "ROW_COUNT"));
                    // Only the value "on", as sent by a checked checkbox, lets rows update users
                    // that already exist; otherwise every row goes through addNewUser.
                    String overWrite = request.getParameter("OVER_WRITE");
                    // Rows are looked up below by autoboxed index 0 to rowCount-1, each row being
                    // a list of cell strings.
                    LinkedHashMap lMap = (LinkedHashMap) PasstrixliteUtil.getSessionDataTypeAttribute(request,"IMPORT_FILE");
                    ArrayList userMapping = new ArrayList();
                    // Each user_infoN holds a column index as text, "null" for an unmapped field
                    // or "disable". Position N of userMapping matches position N of userInfo.
                    for(int s=0;s<userInfo.length;s++)
                    {
                        String userParam = "user_info"+s;
                        String userInf =request.getParameter(userParam);
                        userMapping.add(s, userInf);
                        }

                    String role=null;
                    // Declared outside the row loop, like the other per-user fields below, so each
                    // row resets them before use.
                    String policy=PersistenceHandler.getDefaultRule();
                    String email="";
                    String dept="";
                    String location="";
                    String fname="";
                    String lname="";
        			String phoneFactorUserName=null;
        			String landline_countrycode = null;
        			String landline = null;
        			String landline_ext = null;
        			String mobile_countrycode = null;
        			String mobile = null;
        			String primaryContact = null;
        			boolean isTwoFactorEnabled =false;
                    String rsaUserName=null;
        			String radiusUserName=null;
                    for(int s=0;s<rowCount.intValue();s++){
                            ArrayList rowDetails = (ArrayList)lMap.get(s);
                            String comp[] = (String[])rowDetails.toArray(new String[rowCount]);
                            // Rows whose first cell starts with "#" after trimming are treated as
                            // comments and skipped, e.g. "#first,last,user".
                            if(comp[0].trim().startsWith("#")){
                                continue;
                            }
                    Integer colIndex=null;
                    ArrayList userData = new ArrayList();
                    // Builds userData at the same positions as userInfo. Every user_infoN must be
                    // present: a missing one leaves a gap, and the next add at a higher index
                    // throws IndexOutOfBoundsException, which ends the whole import in the generic
                    // catch.
                    for(int j=0;j<userInfo.length;j++)
                            {
                                     String userSelection = (String)userMapping.get(j);
                                     if(userSelection != null)
                                         {
                                                    // The literal text "disable" is stored as the field
                                                    // value.
                                                    if(userSelection.equalsIgnoreCase("disable")){
                                                             userData.add(j,userSelection);
                                                        }
                                                    else if(!userSelection.equalsIgnoreCase("null")){
                                                        // A numeric mapping picks that column of the current
                                                        // row, trimmed, e.g. user_info2 = "3" puts comp[3]
                                                        // in the user name position.
                                                        colIndex = Integer.parseInt(userSelection);
                                                        userData.add(j,comp[colIndex.intValue()].trim());
                                                        }
                                                    else {
                                        				// An unmapped field becomes an empty string, so
                                        				// later index lookups always find an entry.
                                        				userData.add(j,"");
                                        				}
                                                    }
                                     }
                    // Every field except department (position 4) is checked against the whitelist
                    // and blacklist. The first flagged field is audited with its value, and the
                    // row is then skipped without creating a user.
                    boolean xssWhiteListError = false;
                    boolean xssBlackListError = false;
                    for(int l = 0 ; l < userData.size() ; l ++){
                        if(userData.get(l) != null){
                                if(l != 4){
                                        xssWhiteListError = ClientUtil.isWhiteListed(userData.get(l).toString());
                                        xssBlackListError = ClientUtil.isBlackListed(userData.get(l).toString());
                                }
                            }
                        if(xssWhiteListError || xssBlackListError){
                                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+ userData.get(l));
                                break;
                        }
                    }
                    if(xssWhiteListError || xssBlackListError){
                       continue;
                    }
                    // Fields are read by fixed position, so these indices must stay in step with
                    // the order of userInfo.
                    fname = (String)userData.get(0);
                    lname = (String)userData.get(1);
                    user = (String)userData.get(2);
                    email = (String)userData.get(3);
                            String REGEX = "(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";
                            if(!ClientUtil.validateInput(REGEX,email))
                                continue;
                    dept = (String)userData.get(4);
                    location = (String)userData.get(5);
                    // A fresh generated password per row, used unless the file supplies one for a
                    // user with web access.
                    String password = PasswordGenerator.generatePassword(defaultRuleId);
                    policy=PersistenceHandler.getDefaultRule();
                    // Reset every row so that two-factor and phone values from an earlier row
                    // cannot carry over to this one.
                    isTwoFactorEnabled=false;
                    rsaUserName=null;
                    radiusUserName=null;
                    phoneFactorUserName=null;
                    landline_countrycode=null;
                    landline=null;
                    landline_ext=null;
                    mobile_countrycode=null;
                    mobile=null;
                    primaryContact=null;
                    Long webStatus= new Long(0);
                    // Web access is on unless the column says "false" in any case, so an empty or
                    // unmapped column still enables it. Only users with web access get two-factor
                    // names and phone details, and the RSA and RADIUS names default to the derived
                    // two-factor name.
                    if(!"false".equalsIgnoreCase((String)userData.get(6))){
                            webStatus = Long.valueOf(1);
                            String twoFactorName = TwoFactorAuthUtils.getTwoFactorName(user);
        					rsaUserName=twoFactorName;
        					phoneFactorUserName=user;
        					radiusUserName=twoFactorName;
                            // A supplied password replaces the generated one, and the policy
                            // switches to "_PmP_GeN_Pol" instead of the default rule.
                            if(userData.get(7) != null && !"".equals(userData.get(7).toString().trim())){
                                password = (String)userData.get(7);
                                policy= "_PmP_GeN_Pol";
                            }
        				// Two-factor is turned on only by the text "enable"; any other value
        				// leaves it off.
        				if("enable".equalsIgnoreCase((String)userData.get(8)))
                    	{
        					isTwoFactorEnabled=true;
                    	}
        				else
        				{
        					isTwoFactorEnabled=false;
        				}
        				// Non-blank columns override the defaults set above; blank ones keep them.
        				if(userData.get(9) != null && !"".equals(userData.get(9).toString().trim()))
        				{
        					rsaUserName=(String)userData.get(9);
        				}
        				if(userData.get(10) != null && !"".equals(userData.get(10).toString().trim()))
        				{
        					radiusUserName=(String)userData.get(10);
        				}
        				if(userData.get(11) != null && !"".equals(userData.get(11).toString().trim()))
                		{
                			phoneFactorUserName=(String)userData.get(11);
                		}
            
        				// For landline, mobile and primary contact, a blank column becomes null
        				// rather than an empty string.
        				if(userData.get(12) != null && !"".equals(userData.get(12).toString().trim()))
                		{
                			landline_countrycode=(String)userData.get(12);
                		}
                		else{
                			landline_countrycode=null;
                		}
                		if(userData.get(13) != null && !"".equals(userData.get(13).toString().trim()))
                		{
                			landline=(String)userData.get(13);
                		}
                		else{
                			landline=null;
                		}
                		if(userData.get(14) != null && !"".equals(userData.get(14).toString().trim()))
                		{
                			landline_ext=(String)userData.get(14);
                		}
                		else{
                			landline_ext=null;
                		}
                		if(userData.get(15) != null && !"".equals(userData.get(15).toString().trim()))
                		{
                			mobile_countrycode=(String)userData.get(15);
                		}
                		else{
                			mobile_countrycode=null;
                		}
                		if(userData.get(16) != null && !"".equals(userData.get(16).toString().trim()))
                		{
                			mobile=(String)userData.get(16);
                		}
                		else{
                			mobile=null;
                		}
                		if(userData.get(17) != null && !"".equals(userData.get(17).toString().trim()))
                		{
                			primaryContact=(String)userData.get(17);
                		}
                		else{
                			primaryContact=null;
                		}
        				}
        			// API defaults for a user without REST or SDK access: no token, host name
        			// check on and an empty host name.
        			Boolean hostNameCheck = true;
        			String hostName="";
        			Long restStatus = Long.valueOf(0);
        			String authToken = null;
        			Boolean sdkAccess = false;
        			// Token expiry is today plus 90 days, turned by java.sql.Date into
        			// milliseconds at local midnight of that day.
        			LocalDate expiryTime = LocalDate.now();
        			expiryTime = expiryTime.plusDays(90);
        			Long expiry =  Date.valueOf(expiryTime).getTime();    
        			// Either REST or SDK set to "true" generates an API key and reads the host
        			// name settings; REST alone gives restStatus 1, and SDK alone gives restStatus
        			// 0 with sdkAccess true.
        			if("true".equalsIgnoreCase((String)userData.get(18)) || "true".equalsIgnoreCase((String)userData.get(19))){
        				restStatus = "true".equalsIgnoreCase((String)userData.get(18))?Long.valueOf(1):Long.valueOf(0);
        				sdkAccess = "true".equalsIgnoreCase((String)userData.get(19));
        				hostNameCheck = "true".equalsIgnoreCase((String)userData.get(20));
        				hostName = (String)userData.get(21);
        				authToken = PMPAPIUtil.generateAPIKey();
        			}
            		
				// A non-empty role column is resolved through getRoleName, so a translated role
				// name maps to its base name; an empty one takes the default role.
				if(!userData.get(22).equals(null) && !"".equals(userData.get(22))){
					String roleInput = (String)userData.get(22);
					role = getRoleName(roleInput , userName);					
				}else{
			    	role = RoleUtil.getDefaultRole();
				}
										
            Long connectionUserCount;
            // Seat counts are read again for every row, so users created by earlier rows of this
            // import are reflected in them.
            int availableAdminCount = MSPUtil.getAvailableAdminCount();//check remaining admin seat.
            boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(role);
            boolean isPAM = FeatureEditionMapper.isPAM();
            // Connection-user seats exist only in the PAM edition; elsewhere the count is 0, so
            // the connection-seat part of the check below never allows a row.
            if (isPAM) {
                connectionUserCount = AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue();
            }
            else {
                connectionUserCount = 0L;
            }
            Boolean isConnectionTypeRole = AMPPMPIntegUtil.isConnectionTypeRole(PMPRoleUtil.getPtrxRoleId(role));//check the role is for connection user or normal user.
            if (role != null) {
                // When this seat condition holds the resolved role is used; when it fails the
                // branches below still add or update the user, but with the default role.
                if ((roleCountedForLicense && availableAdminCount > 0) || (isConnectionTypeRole && connectionUserCount > 0) || !roleCountedForLicense || !isConnectionTypeRole) {
                    // Existence is checked with the HTML-encoded user name, the same encoding
                    // passed to updateUser and addNewUser, so the check and the write look up the
                    // same stored name.
                    if(PersistenceHandler.isUserExists(ClientUtil.encodeToHtmlAlone(user)) && overWrite!=null && "on".equals(overWrite))
                    {
        			isSuccess = PersistenceHandler.updateUser(ClientUtil.encodeToHtmlAlone(user), null, user, ClientUtil.encodeToHtmlAlone(email), password, policy, role, dept, location, serverPort, fname, lname,isTwoFactorEnabled, ClientUtil.encodeToHtmlAlone(rsaUserName), null,landline_countrycode, landline, landline_ext, mobile_countrycode, mobile, primaryContact,phoneFactorUserName, null, null,ClientUtil.encodeToHtmlAlone(radiusUserName), false, null,null,0L,webStatus,restStatus,authToken,expiry, hostNameCheck, hostName, false, sdkAccess, false, 90L);
                    }
                    else 
                    {
        			isSuccess = PersistenceHandler.addNewUser(ClientUtil.encodeToHtmlAlone(user),null,user, ClientUtil.encodeToHtmlAlone(email), password, policy, role, dept, location, serverPort, fname, lname,isTwoFactorEnabled, ClientUtil.encodeToHtmlAlone(rsaUserName), null,landline_countrycode, landline, landline_ext, mobile_countrycode, mobile, primaryContact,phoneFactorUserName, null, null,ClientUtil.encodeToHtmlAlone(radiusUserName), false, null,null,0L,webStatus,restStatus,authToken,expiry, hostNameCheck, hostName ,false, sdkAccess, false, 90L);
                    }
                }
                else if(PersistenceHandler.isUserExists(ClientUtil.encodeToHtmlAlone(user)) && overWrite!=null && "on".equals(overWrite))
                {
        			isSuccess = PersistenceHandler.updateUser(ClientUtil.encodeToHtmlAlone(user), null, user, ClientUtil.encodeToHtmlAlone(email), password, policy, RoleUtil.getDefaultRole(), dept, location, serverPort, fname, lname,isTwoFactorEnabled, ClientUtil.encodeToHtmlAlone(rsaUserName), null,landline_countrycode, landline, landline_ext, mobile_countrycode, mobile, primaryContact,phoneFactorUserName, null, null,ClientUtil.encodeToHtmlAlone(radiusUserName), false, null,null,0L,webStatus,restStatus,authToken,expiry, hostNameCheck, hostName, false, sdkAccess, false, 90L);
                }
                else 
                {
        			isSuccess = PersistenceHandler.addNewUser(ClientUtil.encodeToHtmlAlone(user),null,user, ClientUtil.encodeToHtmlAlone(email), password, policy, RoleUtil.getDefaultRole(), dept, location, serverPort, fname, lname,isTwoFactorEnabled, ClientUtil.encodeToHtmlAlone(rsaUserName), null,landline_countrycode, landline, landline_ext, mobile_countrycode, mobile, primaryContact,phoneFactorUserName, null, null,ClientUtil.encodeToHtmlAlone(radiusUserName), false, null,null,0L,webStatus,restStatus,authToken,expiry, hostNameCheck, hostName ,false, sdkAccess, false, 90L);
                }
            } else {
                // With no role at all, the failure is audited and no user call is made for this
                // row.
                String reason = I18NUserUtil.getMsg("either default role or custom role need to be given while importing user");
                PersistenceHandler.userAudit(user, userName, ipAddress, AuditConstants.userAdditionFailed, reason);
            }
                // Only the exact result "SUCCESS" counts; any other value, including null, is
                // audited as a failed addition with that value as the reason.
                if(isSuccess!=null && isSuccess.equals("SUCCESS"))
                    {
                    	long userId;
                    	// In MSP mode the new user's id is resolved within the organisation taken
                    	// from the current thread; otherwise it is looked up by user name alone.
                    	if(MSPUtil.isMSPEnabled){
                            String currOrgId = MSPUtil.getOrgIdFromThreadLocal();
                            Long orgId  = Long.parseLong(currOrgId);
                            userId = MSPUtil.getUserId(user,orgId);
                        }
                    	else{
                    		userId = PersistenceHandler.getUserId(user);
                    	}
        				/* Add User Language Preferences */
        				String langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
        				// The language column is used only when language choice is allowed and the
        				// lower-cased code is a key of langLanguageCodeMap; otherwise the
        				// configured default language applies.
        				if(I18NUtil.isLanguageAllowed && !userData.get(23).equals(null) && !"".equals(userData.get(23)))
        				{
        					langCode = (String)userData.get(23);
        					if(!I18NUtil.langLanguageCodeMap.containsKey(langCode.toLowerCase())){
        						langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
        					}
        				}
           				I18NUtil.addLanguageCode(userId,langCode.toLowerCase());      						
        					
                        // Marks the new user's status, recording the importing admin's id.
                        UserUtils.updateUserStatus(userId,true,loggedInUserId);
        				// In the RAM-only edition the imported user also goes through global
        				// ownership.
        				if(FeatureEditionMapper.isRAMOnly())
        				{
        					UserSharingUtil.performGlobalOwnership(userId);
        				}
                        PersistenceHandler.userAudit(ClientUtil.encodeToHtmlAlone(user), userName, ipAddress, AuditConstants.userAdded);
                        count++;
                            }
                else
                    PersistenceHandler.userAudit(ClientUtil.encodeToHtmlAlone(user), userName, ipAddress, AuditConstants.userAdditionFailed,isSuccess);
                }
                    // The parsed rows are dropped from the session once all rows are processed, so
                    // a later import starts from a new upload.
                    PasstrixliteUtil.removeSessionCollectionAttribute(request, "IMPORT_FILE");
						// One imported user is enough for the success message, e.g. 10 rows with 9
						// skipped or failed still report success.
						if(count != 0){
					WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.ImportUsersAction.Users_successfully_imported"), null);
						}else
						{ 		
							WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.ImportUsersAction.Users_import_failed"), null);
				            }
						return;
        }

        }
        catch(ZipException e)
    	{
    		// A wrong zip password gets its own message; any other zip error gets the generic
    		// import failure.
    		if(e.getType()==ZipException.Type.WRONG_PASSWORD){
    			log.log(Level.SEVERE,">>>>>"+e.getMessage());
    			WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("jsp.personal.CreateMail.Invalid_Password"), null);
                return;
    		}
    		else{
    			log.log(Level.SEVERE,">>>>>"+e.getMessage());
    			e.printStackTrace();
    			WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_failed__Check"), null);
    			return;
    		}
    	}
        catch(Exception e){
        	log.log(Level.INFO,e.getMessage());
            e.printStackTrace();
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_failed__Check"), null);
            return;
        }
        finally{
        	if(fileInputStream!=null){
        		fileInputStream.close();
        	}
        	if(zipFile!=null){
        		zipFile.close();
        	}
        }
        new SimpleDateFormat("yyyy-MM-dd");
        // Logging is pointed at serverout0.txt under server.home before handing the request on.
        log1 = "/logs/serverout0.txt";
        log1 = sHome + log1;
        PersistenceUtil.initLog(log1);
        // Reached after a successful step one, or when importStep is neither "one" nor "two".
        HttpUtil.forward("/ImportUserCSV.ec", request, response);
    }
    /**
     * Finds the Ptrx_LanguageMapping row whose BASELANGUAGE or TRANSLATEDLANGUAGE equals the given
     * name in the importing admin's language, and returns its BASELANGUAGE; with no match the
     * default role is returned. For example, a role typed in the admin's language resolves to the
     * base role name.
     */
    private static String getRoleName(String roleName,String userName) throws Exception{
		String languageId= I18NUtil.getLanguageId(userName);
		String role= RoleUtil.getDefaultRole();
		Criteria roleCriteria = new Criteria(new Column("Ptrx_LanguageMapping", "BASELANGUAGE"), roleName, 0, false);
				roleCriteria = roleCriteria.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), roleName, 0, false));
		// The language filter means a translated name matches only if it belongs to the language
		// of the admin running the import.
		Criteria langCriteria  = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0);
		Criteria criteria = roleCriteria.and(langCriteria);
		DataObject dob = PersistenceHandler.getObjects("Ptrx_LanguageMapping", criteria);
		// An empty result has no such table, so the default role set above is returned.
		if(dob.containsTable("Ptrx_LanguageMapping")){
			role=(String)dob.getFirstValue("Ptrx_LanguageMapping", "BASELANGUAGE");
		}
    	return role;
    }
}
