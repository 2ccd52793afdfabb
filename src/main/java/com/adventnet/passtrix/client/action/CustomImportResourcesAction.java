/*
 * Handles a two-step resource import request sent from an upload form. Step "one" takes each
 * uploaded file, unwraps one entry from a zip archive when the form says the upload is password
 * protected, stores the stream and its extension in the request and session, and hands it to a CSV
 * or spreadsheet parser chosen by extension. Step "two" reads the parsed rows back from the
 * session, maps each row's cells to resource, account, group, remote-account and share fields
 * using column choices posted with the form, screens every row with the white/black list checks,
 * and then creates or updates the resource, turning per-row failures into batched audit entries.
 * The import status is set to RUNNING before rows are processed and back to COMPLETED at the end,
 * or in the finally block if processing throws. A request that ends without sending a response is
 * forwarded to /ImportResource.ec.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.RemoteUserAccountHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.resourcegroup.utils.ResGroupHandlerForResImport;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.collections.CollectionUtils;

/**
 * This custom code aims to feed a CSV file with all the details of resource/accounts such that it will be fetched and imported into PMP.
 */
public class CustomImportResourcesAction extends Action {
    private static final Logger log = Logger.getLogger(CustomImportResourcesAction.class.getName());

    /**
     * Index into resInfo of the password policy cell: resColType has nine labels, and position 8
     * is the last one, the password policy label.
     */
    private static final int RESOURCE_PASSWORD_POLICY_POSITION = 8;
    /**
     * Index into accInfo of the password policy cell: accColType has five labels, and position 4
     * is the last one, the password policy label.
     */
    private static final int ACCOUNT_PASSWORD_POLICY_POSITION = 4;

    /**
     * Dispatches on the importStep parameter. "one" parses an upload; "two" imports the parsed
     * rows; any other value skips both branches and goes straight to the forward at the end. Every
     * failure, and the end of step two when rows were parsed, sends its own response and returns
     * before the forward.
     */
    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {

        String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String datenewformat = formatter.format(today);
        String logFileName = "/logs/import_resources_error.txt";
        String logFile = homeDir + logFileName;
        // The acting user name and client address are passed into every import, remote-add and
        // audit call below, so each record is attributed to this request.
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        String prefix = "[ " + datenewformat + " ]" + " [ " + userName + " ]" + " [ " + ipAddress + " ]" + " ";

        // The order of these localized labels fixes each resInfo position, because
        // populateInfoArray writes the value of mapping slot j into resInfo[j]: 0 name, 1 DNS
        // name, 2 description, 3 department, 4 location, 5 resource type, 6 URL, 7 gateway, 8
        // password policy. Reordering them shifts every index used later.
        String resColType[] = {I18NUserUtil.getMsg("jsp.commonstr.ResourceName"), I18NUserUtil.getMsg("java.ReportUtil.DNS_Name"), I18NUserUtil.getMsg("jsp.commonstr.Description"), I18NUserUtil.getMsg("jsp.commonstr.Department"), I18NUserUtil.getMsg("java.ReportUtil.Location"), I18NUserUtil.getMsg("java.ReportUtil.Resource_Type"), I18NUserUtil.getMsg("jsp.commonstr.ResourceUrl"), I18NUserUtil.getMsg("java.role.language.category.application_gateway"),I18NUserUtil.getMsg("java.ReportUtil.Password_Policy")};
        // Account positions follow the same rule: 0 account name, 1 password, 2 notes, 3
        // distinguished name, 4 password policy. The harmful-content check relies on the password
        // being at index 1.
        String accColType[] = {I18NUserUtil.getMsg("jsp.commonstr.UserAccount"), I18NUserUtil.getMsg("jsp.commonstr.Passwords"), I18NUserUtil.getMsg("jsp.commonstr.Notes"), I18NUserUtil.getMsg("jsp.resources.passwordreset.oracleid.Distinguished_Name"),I18NUserUtil.getMsg("java.ReportUtil.Password_Policy")};
        // Resource group mapping has only this one fixed column and no custom labels, so
        // resGroupInfo[0] is the only group value passed to the import calls.
        String resGroupColType[] = {I18NUserUtil.getMsg("java.ReportUtil.Resource_Group")};

        // Each mapping list holds, by field position, the CSV column index the user chose as text,
        // or the literal "null" when no column was chosen.
        ArrayList<String> resUserMapping = new ArrayList<String>();
        ArrayList<String> accUserMapping = new ArrayList<String>();
        ArrayList<String> resGroupUserMapping = new ArrayList<String>();

        String importStep = request.getParameter("importStep");
        // Counts rows whose import call returned exactly "SUCCESS"; at the end, zero selects the
        // "no resources added" response.
        int stat = 0;
        // resIdTemp and oldResType persist across rows in the overwrite path, so the resource's
        // current type is looked up again only when a row names a different resource than the row
        // before it.
        Long resIdTemp = null;
        String oldResType = null;
        String resCustLabel[] = new String[20];
        String accCustLabel[] = new String[20];
        HashMap<String, String> extraResCol = UserDefinedFields.getCustomFieldLabels("Ptrx_ResCustAtri", false);
        HashMap<String, String> extraAccCol = UserDefinedFields.getCustomFieldLabels("Ptrx_AccountCustomAttribute", false);
        // The twenty-slot arrays allocated above are replaced here by the custom label names read
        // from each table's custom field labels.
        resCustLabel = UserDefinedFields.getCustomLabelNames(extraResCol);
        accCustLabel = UserDefinedFields.getCustomLabelNames(extraAccCol);

        // Four independent system properties, each defaulting to "false"; if any one is "true",
        // the share column mapping is read from the request and applied to every row.
        boolean isResourceUserShare = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resourceimport.resourceusershare", "false"));
        boolean isResourceUserGroupShare = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resourceimport.resourceusergroupshare", "false"));
        boolean isAccountUsershare = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resourceimport.accountusershare", "false"));
        boolean isAccountUserGroupShare = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resourceimport.accountusergroupshare", "false"));

        //Map of userdefined columns in CSV and the corresponding column number
        HashMap<String, Integer> customImportShareFieldDetails = new HashMap<>();

        //Map of userdefined columns in CSV and the corresponding column value
        HashMap<String, String> customImportShareFieldValues = new HashMap<>();

        String[] resAllColumns = null;
        String[] accAllColumns = null;

        String fileInput = null;
        FileInputStream fileInputStream = null;

        // Fixed labels are combined with custom labels, and the combined length decides how many
        // res_info and acc_info parameters are read later. The group list has no custom labels and
        // so stays at its single column.
        resAllColumns = getAllCols(resCustLabel, resColType);
        accAllColumns = getAllCols(accCustLabel, accColType);
        String[] resGroupAllColumns = getAllCols(null, resGroupColType);

        // Declared outside the try so that the finally block can close the archive on every exit
        // path, including the early returns.
        ZipFile zipFile = null;
        // Set true only after the status has been set to RUNNING, so the finally block resets the
        // status only for requests that actually started an import.
        boolean isImportRunning = false;

        try {
            if ("one".equalsIgnoreCase(importStep)) {
                String isPasswordProtected = request.getParameter("isPasswordProtected");
                String password = request.getParameter("Password");
                String fileName = request.getParameter("fileName");

                // Without this multipart attribute, step one does nothing and the request falls
                // through to the forward.
                if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                    ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
                    for (UploadedFileItem uploadedFileItem : filesList) {
                        InputStream fileContents = null;
                        File f = uploadedFileItem.getUploadedFile();
                        // The upload's own extension is used for plain files; for archives it is
                        // replaced below by the extension of the chosen entry.
                        fileInput = uploadedFileItem.getExtension();
                        if ("true".equals(isPasswordProtected)) {
                            zipFile = new ZipFile(f.getAbsolutePath());
                            // The password is applied only when the archive reports encryption, so
                            // an unencrypted zip is read even when a password is posted.
                            if (zipFile.isEncrypted()) {
                                zipFile.setPassword(password.toCharArray());
                            }

                            FileHeader fileHeader = null;
                            // An entry named by the fileName parameter is preferred; otherwise the
                            // first header in the archive is used. A name that is absent from the
                            // archive leaves the header null.
                            if (fileName != null && !fileName.isEmpty()) {
                                fileHeader = zipFile.getFileHeader(fileName);
                            } else {
                                List fileHeaderList = zipFile.getFileHeaders();
                                if (fileHeaderList.size() > 0) {
                                    fileHeader = (FileHeader) fileHeaderList.get(0);
                                }
                            }

                            // Covers both an empty archive and a requested entry name that does
                            // not exist; either one ends the request with a failure response.
                            if (fileHeader == null) {
                                log.log(Level.INFO, ">>>>>No file exists in the zip");
                                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.import.No_file_exists_in_zip"), null);
                                return;
                            }
                            // A wrong password surfaces as a zip4j ZipException, which the outer
                            // catch turns into the invalid-password message.
                            fileContents = zipFile.getInputStream(fileHeader);

                            fileName = fileHeader.getFileName();

                            // if uploaded file does not contain any extension used name itself
                            fileInput = fileName.substring(fileName.lastIndexOf(".") + 1);
                        } else {
                            fileContents = new FileInputStream(f);
                        }
                        // The stream travels to the parser through the request attribute "FILE",
                        // and the extension is kept in the session because step two, a later
                        // request, needs it again.
                        request.setAttribute("FILE", fileContents);
                        PasstrixliteUtil.setSessionDataTypeAttribute(request, "FILE_EXTENSION", fileInput);
                        // Lower-casing with Locale.ENGLISH makes "CSV" or "XLSX" match regardless
                        // of the server's default locale.
                        String fileExtension = fileInput.toLowerCase(Locale.ENGLISH);
                        try {
                            // csv, txt and tsv files go to the CSV parser and xls and xlsx files
                            // to the spreadsheet parser; any other extension throws so that the
                            // catch below sends the generic invalid-file message.
                            if ("csv".equals(fileExtension) || "txt".equals(fileExtension) || "tsv".equals(fileExtension)) {
                                ImportOptions.processCSVFile(request, response);

                            } else if ("xls".equals(fileExtension) || "xlsx".equals(fileExtension)) {
                                ImportOptions.processExcelFile(request, response);
                            } else {
                                throw new IllegalArgumentException("Unsupported file extension: " + fileExtension);
                            }
                        } catch (Exception ex) {
                            String message = I18NUserUtil.getMsg("jsp.admin.users.ImportUserCSV.Please_enter_a_valid_file");
                            // Only the row-limit failure gets a specific message, and that message
                            // shows the configured importOptionMaxRowCount, or 5000 when the
                            // property is unset, instead of the number written in the matched
                            // text.
                            if (ex.getMessage().contains("A maximum of 5000 entries can be added at a time.")) {
                                int maxRowCount = Integer.parseInt(PasstrixliteUtil.getSystemProperty("importOptionMaxRowCount", "5000"));
                                message = I18NUserUtil.getMsg("java.import.maximumEntriesAllowed", maxRowCount);
                            }
                            // The first parse failure ends the request, so any later files in the
                            // upload list are not processed.
                            WebViewAPI.sendResponse(request, response, false, message, null);
                            return;
                        }
                    }
                }
            } else if ("two".equalsIgnoreCase(importStep)) {
                // Step two depends on ROW_COUNT (stored as text) and IMP_FILE_ARRAY already being
                // in the session; this class reads both but sets neither, and only removes
                // IMP_FILE_ARRAY when it finishes.
                Integer rowCount = Integer.parseInt((String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "ROW_COUNT"));
                Integer columnCount = Integer.valueOf(Integer.parseInt(request.getParameter("COLUMN_COUNT")));
                // Only the presence of OVER_WRITE matters, not its value: any value selects the
                // update path for every row.
                String overWrite = request.getParameter("OVER_WRITE");
                // Maps each row index, from 0 up to ROW_COUNT minus 1, to that row's cells in file
                // order.
                LinkedHashMap<Integer, List<String>> lMap = (LinkedHashMap<Integer, List<String>>) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "IMP_FILE_ARRAY");
                String extension = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "FILE_EXTENSION");

                // Derived from the extension stored in step one and passed unchanged to every
                // import call.
                String isTabSeparated = ImportOptions.getTabSeperated(extension);

                Properties wlProperty = PMPLicenseUtil.getWeildProperties();
                String type = LicenseManager.userType();
                String producttype = null;
                // Starts true and is only ever set to false, so after the license check fails for
                // one row, every later row takes the limited branch.
                boolean isValid = true;
                boolean isKeyStore = false;
                // The import status is marked RUNNING here and COMPLETED once this request
                // finishes.
                PersistenceHandler.resetResImportStatus("RUNNING");
                // From here on, the finally block will reset the status to COMPLETED if anything
                // throws.
                isImportRunning = true;
                // The lookups below lower-case the cell text before searching this map, so a
                // policy named in the file matches only when its lower-cased form is a key.
                HashMap<String, Long> passwordPolicyNameVsIdMap = PasswordPolicyUtil.getPasswordPolicyNameVsIdMap();

                // A missing parsed-row collection skips the import entirely and the request falls
                // through to the forward.
                if (lMap != null) {
                    // Stays true unless a database sync update below returns false; it becomes the
                    // success flag of the final response when at least one row was imported.
                    boolean isSuccess = true;
                    // Mapping positions below these counts fill the fixed info arrays; higher
                    // positions fill the custom-field arrays in order.
                    int resMandatory = resColType.length;
                    int accMandatory = accColType.length;
                    int resGroupMandatory = resGroupColType.length;

                    // Reads parameters res_info0 through res_infoN-1, where N counts the fixed and
                    // custom resource columns, and the matching acc_info and res_group_info
                    // parameters on the next lines.
                    fetchUserInfoFromRequest(resAllColumns.length, "res_info", request, resUserMapping);
                    fetchUserInfoFromRequest(accAllColumns.length, "acc_info", request, accUserMapping);
                    fetchUserInfoFromRequest(resGroupAllColumns.length, "res_group_info", request, resGroupUserMapping);
                    // remote

                    String remColType[] = {"HOME_DIR", "SHELL_FILE", "INACTIVE_DAYS", "EXPIRE_DATE"};
                    ArrayList<String> remoteMapping = new ArrayList<String>();
                    int remoteMandatory = remColType.length;
                    String remInfo[] = new String[remoteMandatory];
                    Integer remoteColumn = null;
                    boolean remoteCheck = false;
                    // The checkbox counts only when its value is "on", ignoring case; absent or
                    // any other value leaves remote account creation off.
                    if (request.getParameter("remoteadd") != null) {
                        remoteCheck = request.getParameter("remoteadd").equalsIgnoreCase("on");
                    }
                    try {
                        if (remoteCheck) {
                            // Reads rem_info0 to rem_info3 in the order HOME_DIR, SHELL_FILE,
                            // INACTIVE_DAYS, EXPIRE_DATE; an exception here is only printed and
                            // does not stop the import.
                            fetchUserInfoFromRequest(remoteMandatory, "rem_info", request, remoteMapping);
                        }
                    } catch (Exception ex) {
                        System.out.println("some exception occured while remote mapping");
                    }

                    // The share column map is built once per request, and its values are then read
                    // from each row inside the loop.
                    if (isResourceUserShare || isResourceUserGroupShare || isAccountUsershare || isAccountUserGroupShare) {
                        customImportShareFieldDetails = getResourceAccountShareDetails(request);
                    }

                    List<String> csvErrors = new ArrayList<>();
                    StringBuilder csvErrorsBulkMsg = new StringBuilder();
                    // The maximum length of the user audit REASON column sets the batch size for
                    // combined row-error messages, so each error audit entry fits the column.
                    ColumnDefinition clonedColDef = (ColumnDefinition) MetaDataUtil.getTableDefinitionByName("Ptrx_UserAudit").getColumnDefinitionByName("REASON").clone();
                    int maxLengthOfAuditReason = clonedColDef.getMaxLength();

                    // These arrays are allocated once and reused for every row; each row
                    // overwrites every fixed slot, because unmapped fixed fields are reset to an
                    // empty string.
                    String resInfo[] = new String[resMandatory];
                    String resCustInfo[] = new String[20];
                    String accInfo[] = new String[accMandatory];
                    String accCustInfo[] = new String[20];
                    String resGroupInfo[] = new String[resGroupMandatory];
                    String resGroupCustInfo[] = new String[20];
                    // One group handler instance is shared by every row's import call in this
                    // request.
                    ResGroupHandlerForResImport resGroupHandler = new ResGroupHandlerForResImport();
                    for (int s = 0; s < rowCount.intValue(); s++) {
                        List<String> rowDetails = lMap.get(s);
                        // rows starting with '#' are skipped
                        if(rowDetails.get(0).trim().startsWith("#")){
                            continue;
                        }
                        HashMap<String, String> clOptions = null;
                        Long resourcePasswordPolicy = null;
                        Long accountPasswordPolicy = null;
                        // Always true here, since all three lists are created at the start of the
                        // method.
                        if (resUserMapping != null && accUserMapping != null && resGroupUserMapping != null) {
                            populateInfoArray(resUserMapping, resMandatory, resInfo, resCustInfo, rowDetails);
                            populateInfoArray(accUserMapping, accMandatory, accInfo, accCustInfo, rowDetails);
                            populateInfoArray(resGroupUserMapping, resGroupMandatory, resGroupInfo, resGroupCustInfo, rowDetails);
                            // A null cell becomes a null key, and an unknown policy name is also
                            // absent from the map; either way the policy stays null and the import
                            // call receives null.
                            resourcePasswordPolicy = passwordPolicyNameVsIdMap.get(resInfo[RESOURCE_PASSWORD_POLICY_POSITION] != null ? resInfo[RESOURCE_PASSWORD_POLICY_POSITION].toLowerCase() : null);
                            accountPasswordPolicy = passwordPolicyNameVsIdMap.get(accInfo[ACCOUNT_PASSWORD_POLICY_POSITION] != null ? accInfo[ACCOUNT_PASSWORD_POLICY_POSITION].toLowerCase() : null);
                            // fetch remote values

                            if (remoteCheck == true) {
                                // Unmapped remote fields become empty strings, which the checks
                                // below leave out of clOptions.
                                for (int j = 0; j < remoteMapping.size(); j++) {
                                    String remUserSelection = remoteMapping.get(j);
                                    if (!"null".equals(remUserSelection)) {
                                        remoteColumn = Integer.parseInt(remoteMapping.get(j));
                                        if(j < remoteMandatory) {
                                            remInfo[j] = rowDetails.get(remoteColumn).trim();
                                        }
                                    } else if (j < remoteMandatory) {
                                        remInfo[j] = "";
                                    }
                                }
                                 // fetch data for remote add
                                try {
                                    long resourceId = -1;
                                    Properties resourceprops = null;
                                    try {
                                        // The resource is looked up by the name in resInfo[0]
                                        // before this row's own import; if the lookup or the
                                        // sync-detail read throws, the whole row is skipped.
                                        resourceId = PersistenceHandler.getResourceId(resInfo[0], null);
                                        resourceprops = PersistenceHandler.getRemoteSyncDetails(resourceId);
                                        log.log(Level.INFO, "resource props::" + resourceprops);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        log.log(Level.INFO, "unable to retrieve the resource properties from PMP DB for the resource '" + resInfo[0] + "'");
                                        continue;
                                    }
                                    // clOptions holds only the non-empty remote fields plus
                                    // remCheck, and the same map is passed on to the import or
                                    // update call for this row.
                                    clOptions = new HashMap<String, String>();
                                    if (null != remInfo[0] && !"".equals(remInfo[0])) {
                                        clOptions.put("home_dir", remInfo[0]);
                                    }
                                    if (null != remInfo[1] && !"".equals(remInfo[1])) {
                                        clOptions.put("shell_file", remInfo[1]);
                                    }
                                    if (null != remInfo[2] && !"".equals(remInfo[2])) {
                                        clOptions.put("inactive_days", remInfo[2]);
                                    }
                                    if (null != remInfo[3] && !"".equals(remInfo[3])) {
                                        clOptions.put("expire_date", remInfo[3]);
                                    }
                                    if (remoteCheck == true) {
                                        clOptions.put("remCheck", "on");
                                    }

                                    // call remote function

                                    try {
                                        Properties remProps = new Properties();
                                        // Exact, case-sensitive comparison of the resource type
                                        // cell. A type matching neither branch leaves remProps
                                        // empty, its STATUS is then null, and the row goes on to
                                        // import without a remote account.
                                        if (resInfo[5].equals("Linux") || resInfo[5].equals("Solaris") || resInfo[5].equals("HP UNIX")) {
                                            remProps = RemoteUserAccountHandler.addUserAccount(resourceId, resInfo[5], accInfo[0], accInfo[1], clOptions, userName, ipAddress);
                                        }
                                        if (resInfo[5].equals("Windows")) {

                                            // The stored domain administrator name and password
                                            // for this resource are read from wProps and used to
                                            // create the account on the target machine.
                                            HashMap wProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
                                            String dnsName = PersistenceHandler.getDNSName(resourceId);
                                            String restype = PersistenceHandler.getOSType(resourceId);
                                            String resName = PersistenceHandler.getResourceName(resourceId);
                                            String homeDirectory = clOptions.get("home_dir");
                                            String adminUserName = (String) wProps.get("USERNAME");
                                            String adminUserPass = (String) wProps.get("USERPASSWORD");
                                            boolean isDomainSync = "windowsdomain".equals(wProps.get("ACCOUNTTYPE"));
                                            String syncDomainName = "";
                                            // When the account type is a domain, the administrator
                                            // name gets the sync domain as a prefix, for example
                                            // "DOM" and "admin" give "DOM\admin"; a null or empty
                                            // domain leaves the name unchanged.
                                            if (isDomainSync) {
                                                // The second element of the returned array is passed
                                                // to getResourceDomain to obtain the domain name
                                                // used as the prefix.
                                                Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resourceId, true);
                                                syncDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
                                                syncDomainName = (syncDomainName != null && !syncDomainName.isEmpty()) ? syncDomainName + "\\" : "";
                                            }

                                            Properties winProps = new Properties();
                                            winProps.setProperty("USERNAME", syncDomainName + adminUserName);
                                            winProps.setProperty("USERPASSWORD", adminUserPass);
                                            winProps.setProperty("sysType", restype);
                                            winProps.setProperty("dnsName", dnsName);
                                            winProps.setProperty("loginUser", userName);
                                            winProps.setProperty("ipAddress", ipAddress);
                                            winProps.setProperty("resourceName", resName);
                                            remProps = RemoteUserAccountHandler.addSingleWindowsRemoteAccount(winProps, accInfo[0], accInfo[1], homeDirectory);
                                        }
                                        String status = remProps.getProperty("STATUS");
                                        // A STATUS of "false" skips the row, so the account is
                                        // neither added remotely nor imported.
                                        if ("false".equalsIgnoreCase(status)) {
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PersistenceHandler.resourceAudit(resInfo[0], accInfo[0], userName, ipAddress, AuditConstants.accountNotAddedRemotely);
                                        log.log(Level.INFO, "failed to add remotely for the resource", resInfo[0]);
                                        continue;
                                    }
                                    // end remote
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println("Remote handling problem");
                                    continue;
                                }
                            }
                            // Share values are recomputed per row from the column map, so each
                            // resource gets the users and groups named in its own row.
                            if(isResourceUserShare || isResourceUserGroupShare || isAccountUsershare || isAccountUserGroupShare) {
                                if(customImportShareFieldDetails.size() > 0) {
                                    customImportShareFieldValues = getShareDataValuesFromCSVMap(rowDetails, customImportShareFieldDetails);
                                }
                            }
                        }

                        // An effectively final copy of the row index for the lambda below; the
                        // checker reports it as a 1-based line number.
                        int staticS = s;
                        // the account password column is excluded from the harmful content check
                        boolean isHarmfulDataFound = Stream.of(resInfo, resCustInfo, accInfo, accCustInfo, resGroupInfo, resGroupCustInfo)
                                .anyMatch(info -> {
                                    if (info == null) {
                                        return false;
                                    }
                                    // accInfo is recognised by reference. The check runs on a copy
                                    // with the password slot nulled, so the original accInfo,
                                    // password included, still reaches the import call.
                                    if (info == accInfo) {
                                        String[] copy = Arrays.copyOf(info, info.length);
                                        if(copy.length > 1) {
                                            copy[1] = null;
                                        }
                                        return checkBlackAndWhiteList(copy, userName, ipAddress,staticS);
                                    }
                                    return checkBlackAndWhiteList(info, userName, ipAddress,staticS);
                                });
                        // A flagged row is skipped; the checker has already written both audit
                        // entries for it.
                        if (isHarmfulDataFound) {
                            continue;
                        }
                        // Both counts are read again for each row, so resources added by earlier
                        // rows count toward the limit; an allowed count of -1 means no limit
                        // applies.
                        long resourceCount = PersistenceHandler.resourceCount();
                        long allowedLicensedResourceCount = PMPLicenseUtil.getAllowedLicensedResourceCount();
                        if (allowedLicensedResourceCount != -1)
                        {
                            producttype = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Free_Edition");
                            // For example, with 10 allowed, an existing count of 10 stays valid
                            // but 11 marks the rest of the import as over the limit.
                            if (allowedLicensedResourceCount < resourceCount) {
                                isValid = false;
                            }
                        }
                        String message;
                        if (isValid) {
                            if (!isKeyStore) {
                                // Pairs the custom resource and account labels with this row's
                                // custom values so that the import call can store the custom
                                // fields.
                                HashMap importHash = UserDefinedFields.getHashFromArray(resCustLabel, accCustLabel, resCustInfo, accCustInfo);

                                // A blank resource name is recorded as a row failure without
                                // calling the import.
                                if ((resInfo[0] == null || "".equals(resInfo[0].trim()))) {
                                    message = I18NUtil.getMsg("java.CustomImportResourcesAction.Empty_resource_name_is_not");
                                } else {
                                    if (overWrite == null) {
                                        // resInfo[0] is passed both as the resource name and in a
                                        // later argument position. Double quotes are stripped from
                                        // the distinguished name, so "\"CN=x\"" becomes CN=x.
                                        message = PersistenceHandler.importResource(resInfo[0], resInfo[1], resInfo[2], resInfo[3], resInfo[4], resInfo[5], accInfo[0], accInfo[1], resInfo[0], accInfo[2], userName, ipAddress, importHash, resInfo[6], clOptions, accInfo[3].replace("\"", ""), customImportShareFieldValues, isTabSeparated, resGroupInfo[0], resGroupHandler,resourcePasswordPolicy,accountPasswordPolicy);
                                        // A non-blank gateway cell is resolved by name, and the
                                        // resource is mapped to the gateway only when the returned
                                        // id is greater than zero.
                                        if(resInfo[7] != null && !"".equals(resInfo[7].trim())){
                                            Long resourceId=PersistenceHandler.getResourceId(resInfo[0], null);
                                            Long gatewayId = AppgatewayUIUtils.getAppGatewayId(resInfo[7]);
                                            if (gatewayId > 0) {
                                                AppGatewayMappingUtils.mapResourceToGatewayFromCustomImport(gatewayId, resourceId);

                                            }
                                        }
                                        // this implementation automatically sets up oracle configuration for resource during import of oracle records.
                                        if ("true".equals(PasstrixliteUtil.getSystemProperty("customImport.setup.oracle.resetConf")) && "Oracle DB Server".equals(rowDetails.get(5).trim()) && rowDetails.get(11).trim().contains("#")) {
                                            String[] conf = rowDetails.get(11).trim().split("#");
                                            // The resource is found again by name; an empty result
                                            // skips the sync setup for this row.
                                            DataObject resourceDo = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCENAME", resInfo[0], false);
                                            if (!resourceDo.isEmpty()) {
                                                Row r3 = resourceDo.getRow("Ptrx_Resource");
                                                Long resourceID = (Long) r3.get("RESOURCEID");
                                                // Remote sync is always switched on with "1", and
                                                // the connection mode is always "SIMPLE"; only the
                                                // port, accounts and SID come from the file.
                                                String remoteSync= "1";
                                                String oracle_port = conf[0];
                                                String oracle_connection_mode = "SIMPLE";
                                                String oracle_accounts = conf[2];
                                                String oracle_sid = conf[3];
                                                String usrName = PasstrixliteUtil.getUserName(request);
                                                String sysType = PersistenceHandler.getOSType(resourceID);
                                                String sysName = PersistenceHandler.getResourceName(resourceID);
                                                ResourceDetails rDetails = new ResourceDetails();
                                                rDetails.setResourceId(resourceID);
                                                rDetails.setResourceName(sysName);
                                                rDetails.setResourceType(sysType);
                                                rDetails.setRemoteSync(remoteSync);
                                                rDetails.setOracleAccount(oracle_accounts);
                                                rDetails.setOracleConnection(oracle_connection_mode);
                                                rDetails.setOraclePort(oracle_port);
                                                rDetails.setOracleSid(oracle_sid);
                                                rDetails.setIpAddress(ipAddress);
                                                rDetails.setLoginUser(usrName);
                                                // Each sync update overwrites isSuccess, so the
                                                // result of the last configured row decides the flag
                                                // sent in the final response.
                                                isSuccess = PersistenceHandler.updateResourceSyncDetails(rDetails);
                                            }
                                        }
                                    } else {
                                        Long resId = PersistenceHandler.getResourceId(resInfo[0], null);
                                        // Reduces to "first row, or a resource id different from
                                        // the previous row's"; consecutive rows for the same
                                        // resource reuse the cached type.
                                        if (resIdTemp == null || (resIdTemp != null && resId != null && resIdTemp.compareTo(resId) != 0)) {
                                            oldResType = PersistenceHandler.getOSType(resId);
                                        }
                                        // The update call receives the quote-stripped
                                        // distinguished name and the resource's type from before
                                        // this update through this table.
                                        Hashtable ldapDnHash = new Hashtable();
                                        ldapDnHash.put("LDAPACCOUNTDN", accInfo[3].replace("\"", ""));
                                        ldapDnHash.put("OLDRESTYPE", oldResType);

                                        message = PersistenceHandler.importResourceUpdate(resInfo[0], resInfo[1], resInfo[2], resInfo[3], resInfo[4], resInfo[5], accInfo[0], accInfo[1], resInfo[0], accInfo[2], userName, ipAddress, importHash, resInfo[6], clOptions, ldapDnHash, customImportShareFieldValues, isTabSeparated, resGroupInfo[0], resGroupHandler,resourcePasswordPolicy,accountPasswordPolicy);
                                        if(resInfo[7] != null && !"".equals(resInfo[7].trim())){
                                            Long resourceId=PersistenceHandler.getResourceId(resInfo[0], null);
                                            Long gatewayId = AppgatewayUIUtils.getAppGatewayId(resInfo[7]);
                                            if (gatewayId > 0) {
                                                AppGatewayMappingUtils.mapResourceToGatewayFromCustomImport(gatewayId, resourceId);

                                            }
                                        }
                                        if ("true".equals(PasstrixliteUtil.getSystemProperty("customImport.setup.oracle.resetConf")) && "Oracle DB Server".equals(rowDetails.get(5).trim()) && rowDetails.get(11).trim().contains("#")) {
                                            String[] conf = rowDetails.get(11).trim().split("#");
                                            DataObject resourceDo = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCENAME", resInfo[0], false);
                                            if (!resourceDo.isEmpty()) {
                                                Row r3 = resourceDo.getRow("Ptrx_Resource");
                                                Long resourceID = (Long) r3.get("RESOURCEID");
                                                String remoteSync= "1";
                                                String oracle_port = conf[0];
                                                String oracle_connection_mode = "SIMPLE";
                                                String oracle_accounts = conf[2];
                                                String oracle_sid = conf[3];
                                                String usrName = PasstrixliteUtil.getUserName(request);
                                                String sysType = PersistenceHandler.getOSType(resourceID);
                                                String sysName = PersistenceHandler.getResourceName(resourceID);
                                                ResourceDetails rDetails = new ResourceDetails();
                                                rDetails.setResourceId(resourceID);
                                                rDetails.setResourceName(sysName);
                                                rDetails.setResourceType(sysType);
                                                rDetails.setRemoteSync(remoteSync);
                                                rDetails.setOracleAccount(oracle_accounts);
                                                rDetails.setOracleConnection(oracle_connection_mode);
                                                rDetails.setOraclePort(oracle_port);
                                                rDetails.setOracleSid(oracle_sid);
                                                rDetails.setIpAddress(ipAddress);
                                                rDetails.setLoginUser(usrName);
                                                isSuccess = PersistenceHandler.updateResourceSyncDetails(rDetails);
                                            }
                                        }
                                        // Remembered so that the next row can tell whether it
                                        // names the same resource.
                                        resIdTemp = resId;
                                    }
                                }
                            } else {
                                message = I18NUtil.getMsg("java.CustomImportResourcesAction.Resource_type_may_be_Key");
                            }
                        } else {
                            // Once over the license limit, only rows that update an existing
                            // resource with overwrite selected are imported; share values and the
                            // distinguished name table are passed as null.
                            if (overWrite != null && resInfo[0] != null && !"".equals(resInfo[0].trim())) {
                                // over write is selected
                                if (PersistenceHandler.isResourceExists(resInfo[0])) {
                                    HashMap importHash = UserDefinedFields.getHashFromArray(resCustLabel, accCustLabel, resCustInfo, accCustInfo);
                                    if ((resInfo[0] == null || "".equals(resInfo[0].trim()))) {
                                        message = I18NUtil.getMsg("java.CustomImportResourcesAction.Empty_resource_name_is_not");
                                    } else {
                                        message = PersistenceHandler.importResourceUpdate(resInfo[0], resInfo[1], resInfo[2], resInfo[3], resInfo[4], resInfo[5], accInfo[0], accInfo[1], resInfo[0], accInfo[2], userName, ipAddress, importHash, resInfo[6], clOptions, null, null, isTabSeparated, resGroupInfo[0], resGroupHandler,resourcePasswordPolicy,accountPasswordPolicy);
                                        if(resInfo[7] != null && !"".equals(resInfo[7].trim())){
                                            Long resourceId=PersistenceHandler.getResourceId(resInfo[0], null);
                                            Long gatewayId = AppgatewayUIUtils.getAppGatewayId(resInfo[7]);
                                            if (gatewayId > 0) {
                                                AppGatewayMappingUtils.mapResourceToGatewayFromCustomImport(gatewayId, resourceId);

                                            }
                                        }
                                    }
                                } else {
                                    // Both non-overwrite cases in the over-limit branch record the
                                    // same limit message as the row's failure.
                                    message = I18NUtil.getMsg("java.ImportResourcesAction.Only_10_resources_are_allowed");
                                }
                            } else {
                                message = I18NUtil.getMsg("java.ImportResourcesAction.Only_10_resources_are_allowed");
                            }
                        }
                        // Any result other than exactly "SUCCESS" counts as a failure: it is
                        // logged with a 1-based line number and added to the error batches.
                        if (!"SUCCESS".equals(message)) {
                            log.log(Level.SEVERE, " Line number : " + (s + 1) + " >>>> Import Resource failed - " + message);
                            processCsvErrors(csvErrorsBulkMsg, s, message, csvErrors, maxLengthOfAuditReason);
                        } else {
                            stat++;
                        }
                    }
                    // The status is reset here on the normal path, and the flag is cleared so that
                    // the finally block does not reset it a second time.
                    PersistenceHandler.resetResImportStatus("COMPLETED");
                    isImportRunning = false;
                    // The last, partly filled batch is added only if it holds any text.
                    if (csvErrorsBulkMsg.length() > 0) {
                        csvErrors.add(csvErrorsBulkMsg.toString());
                    }
                    // One failed-import audit entry is written per batch, each within the REASON
                    // column limit.
                    if (CollectionUtils.isNotEmpty(csvErrors)) {
                        for (String csvError : csvErrors) {
                            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.importFailed, csvError);
                        }
                    }
                    // The parsed rows are removed from the session once the import has finished.
                    PasstrixliteUtil.removeSessionCollectionAttribute(request, "IMP_FILE_ARRAY");
                    // Success is reported if at least one row imported, with isSuccess reflecting
                    // the sync updates; otherwise the "no resources added" message is sent.
                    if (stat != 0) {
                        WebViewAPI.sendResponse(request, response, isSuccess, I18NUserUtil.getMsg("java.ImportResourcesAction.Resources_successfully_imported"), null);
                    } else {
                        WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.ImportResourcesAction.No_resources_added_Check_resource"), null);
                    }
                    // Returning here skips the log setup and the forward below.
                    return;
                }
            }
        } catch (ZipException e) {
            // Only a wrong zip password gets its own message; every other zip error gets the
            // generic import-failed response.
            if (e.getType() == ZipException.Type.WRONG_PASSWORD) {
                log.log(Level.SEVERE, ">>>>>" + e.getMessage());
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("jsp.personal.CreateMail.Invalid_Password"), null);
                return;
            } else {
                log.log(Level.SEVERE, ">>>>>" + e.getMessage());
                e.printStackTrace();
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_failed__Check"), null);
                return;
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ">>>>>" + ex.getMessage());
            ex.printStackTrace();
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_failed__Check"), null);
            return;
        } finally {
            // Covers the exception paths of step two, so that the stored import status never stays
            // RUNNING after this request ends.
            if (isImportRunning) {
                PersistenceHandler.resetResImportStatus("COMPLETED");
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            // Closes the archive opened in step one on every exit path.
            if (zipFile != null) {
                zipFile.close();
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String d = dateFormat.format(date);
        logFileName = "/logs/serverout0.txt";
        logFile = homeDir + logFileName;
        // Reached only when no branch sent a response: after step one, after step two when no
        // parsed rows were found, or for an unknown step. The server log path is passed to initLog
        // before forwarding.
        PersistenceUtil.initLog(logFile);

        log.log(Level.INFO, "Import Resource - Resources successfully imported");

        HttpUtil.forward("/ImportResource.ec", request, response);
    }

    /**
     * Fills one row's values from the column mapping. Positions below mandatoryColsCount go into
     * info by position; the remaining positions go into custInfo in order. Example: mandatory 2
     * and mapping ["0","null","4","null","7"] give info = [cell0, ""], leave custInfo[0] as it
     * was, and set custInfo[1] = cell7, counting the unmapped custom slot as used. Cells are
     * trimmed, and more than twenty custom positions would overflow the twenty-slot arrays.
     */
    private void populateInfoArray(final ArrayList<String> userMapping, final int mandatoryColsCount, final String[] info, final String[] custInfo, final List<String> rowDetails) {
        int custInc = 0;
        for (int j = 0; j < userMapping.size(); j++) {
            String resUserSelection = userMapping.get(j);
            // Unselected columns must arrive as the literal text "null"; any other value is parsed
            // as a column index into the row.
            if (!"null".equals(resUserSelection)) {
                int resColumn = Integer.parseInt(userMapping.get(j));
                if (j <= mandatoryColsCount - 1) {
                    info[j] = rowDetails.get(resColumn).trim();
                } else {
                    custInfo[custInc] = rowDetails.get(resColumn).trim();
                    custInc++;
                }
            } else {
                if (j <= mandatoryColsCount - 1) {
                    info[j] = "";
                } else {
                    custInc++;
                }
            }
        }
    }

    /**
     * Appends the parameters infoType+0 up to infoType+(columnCount-1) in order, for example
     * res_info0, res_info1 and so on. A missing parameter adds null. add(index, value) appends
     * only because each list starts empty in every request.
     */
    private static void fetchUserInfoFromRequest(final int columnCount, final String infoType, final HttpServletRequest request, final ArrayList<String> userMapping) {
        for (int colType = 0; colType < columnCount; colType++) {
            String resParam = infoType + colType;
            String colSelection = request.getParameter(resParam);
            userMapping.add(colType, colSelection);
        }
    }

    /**
     * Runs both list checks on every non-null value and flags the value if either call returns
     * true. On the first flagged value it writes a harmful-content user audit and a failed-import
     * resource audit with the 1-based line number, then stops. Null entries are passed over,
     * because the flags are still false when one is reached.
     */
    private static boolean checkBlackAndWhiteList(String[] resInfo, String userName, String ipAddress,int index) {
        boolean xssWhiteListError = false;
        boolean xssBlackListError = false;
        for (String rInfo : resInfo) {
            if (rInfo != null) {
                xssWhiteListError = ClientUtil.isWhiteListed(rInfo);
                xssBlackListError = ClientUtil.isBlackListed(rInfo);
            }
            if (xssWhiteListError || xssBlackListError) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + rInfo);
                PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.importFailed, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.CustomImportResourcesAction._Line_number__", new String[]{String.valueOf(index + 1)})+" : "+I18NUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in"));
                break;
            }
        }

        return xssWhiteListError || xssBlackListError;
    }

    /**
     * With no custom labels (the group case) the fixed labels are returned as they are; otherwise
     * the fixed and custom names are combined by UserDefinedFields.
     */
    private static String[] getAllCols(String[] custLabels, String[] colTypes) throws Exception {
        String[] allCols;
        if (custLabels != null) {
            allCols = UserDefinedFields.getAllFieldNames(colTypes, custLabels);
        } else {
            allCols = colTypes;
        }
        return allCols;
    }

    private static void processCsvErrors(StringBuilder csvErrorsBulkMsg, int index, String message, List<String> csvErrors, int maxLength) throws CloneNotSupportedException, MetaDataException {
        // Builds a "line number - message" entry from the 0-based row index the caller passes in.
        String msg = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.CustomImportResourcesAction._Line_number__", new String[]{String.valueOf(index)}) +" - "+ message;

        // A message is appended to the current batch while the combined length stays under the
        // column limit. For example, with a limit of 250, a 200-character batch and a 60-character
        // message give 260, so the batch is pushed to csvErrors and a new one starts with this
        // message.
        if ((csvErrorsBulkMsg.toString().length() + msg.length()) < maxLength) {
            csvErrorsBulkMsg.append("\n").append(msg);
        } else {
            csvErrors.add(csvErrorsBulkMsg.toString());
            csvErrorsBulkMsg.setLength(0);
            csvErrorsBulkMsg.append("\n").append(msg);
        }

    }

    /**
     * Used to fetch the headers of Resource/Account Share columns and map it with the corresponding column in the uploaded CSV
     */
    private HashMap<String, Integer> getResourceAccountShareDetails(HttpServletRequest request) {
        // Reads the posted column choice for each of the ten share kinds: user and user group,
        // each at read-only, modify and complete level for resources, and read-only and modify
        // level for accounts. A choice that MSPUtil.isValid accepts is parsed as a column index;
        // otherwise it becomes -1, so the returned map always holds all ten keys.
        String resUserROColSelection = request.getParameter("res_user_readonly_share");
        String resUserModifyColSelection = request.getParameter("res_user_modify_share");
        String resUserCompleteColSelection = request.getParameter("res_user_complete_share");

        String resUserGroupROColSelection = request.getParameter("res_usergroup_readonly_share");
        String resUserGroupModifyColSelection = request.getParameter("res_usergroup_modify_share");
        String resUserGroupCompleteColSelection = request.getParameter("res_usergroup_complete_share");

        String accUserROColSelection = request.getParameter("acc_user_readonly_share");
        String accUserModifyColSelection = request.getParameter("acc_user_modify_share");

        String accUserGroupROColSelection = request.getParameter("acc_usergroup_readonly_share");
        String accUserGroupModifyColSelection = request.getParameter("acc_usergroup_modify_share");

        int resUserROCol = MSPUtil.isValid(resUserROColSelection) ? Integer.parseInt(resUserROColSelection) : -1;
        int resUserModifyCol = MSPUtil.isValid(resUserModifyColSelection) ? Integer.parseInt(resUserModifyColSelection) : -1;
        int resUserCompleteCol = MSPUtil.isValid(resUserCompleteColSelection) ? Integer.parseInt(resUserCompleteColSelection) : -1;
        int resUserGroupROCol = MSPUtil.isValid(resUserGroupROColSelection) ? Integer.parseInt(resUserGroupROColSelection) : -1;
        int resUserGroupModifyCol = MSPUtil.isValid(resUserGroupModifyColSelection) ? Integer.parseInt(resUserGroupModifyColSelection) : -1;
        int resUserGroupCompleteCol = MSPUtil.isValid(resUserGroupCompleteColSelection) ? Integer.parseInt(resUserGroupCompleteColSelection) : -1;
        int accUserROCol = MSPUtil.isValid(accUserROColSelection) ? Integer.parseInt(accUserROColSelection) : -1;
        int accUserModifyCol = MSPUtil.isValid(accUserModifyColSelection) ? Integer.parseInt(accUserModifyColSelection) : -1;
        int accUserGroupROCol = MSPUtil.isValid(accUserGroupROColSelection) ? Integer.parseInt(accUserGroupROColSelection) : -1;
        int accUserGroupModifyCol = MSPUtil.isValid(accUserGroupModifyColSelection) ? Integer.parseInt(accUserGroupModifyColSelection) : -1;

        HashMap<String,Integer> customImportShareFieldDetails = new HashMap<>();

        customImportShareFieldDetails.put("RES_USER_VIEW_RESOURCE",resUserROCol);
        customImportShareFieldDetails.put("RES_USER_MODIFY_RESOURCE",resUserModifyCol);
        customImportShareFieldDetails.put("RES_USER_COMPLETE_RESOURCE",resUserCompleteCol);
        customImportShareFieldDetails.put("RES_USERGROUP_VIEW_RESOURCE",resUserGroupROCol);
        customImportShareFieldDetails.put("RES_USERGROUP_MODIFY_RESOURCE",resUserGroupModifyCol);
        customImportShareFieldDetails.put("RES_USERGROUP_COMPLETE_RESOURCE",resUserGroupCompleteCol);
        customImportShareFieldDetails.put("ACC_USER_VIEW_RESOURCE",accUserROCol);
        customImportShareFieldDetails.put("ACC_USER_MODIFY_RESOURCE",accUserModifyCol);
        customImportShareFieldDetails.put("ACC_USERGROUP_VIEW_RESOURCE",accUserGroupROCol);
        customImportShareFieldDetails.put("ACC_USERGROUP_MODIFY_RESOURCE",accUserGroupModifyCol);

        return customImportShareFieldDetails;

    }

    /**
     * Used to obtain the list of user/usergroups whose resource(AccShare)/account(AccAuth) shares into be imported to PMP
     */
    private HashMap<String, String> getShareDataValuesFromCSVMap(List<String> csvRowValuesList, HashMap<String, Integer> customImportShareFieldDetails) {
        // For each share key, a column index of -1 gives a null value and any other index gives
        // that cell untrimmed, so with a non-empty map the result holds the same ten keys. A null
        // row or an empty column map returns an empty map.
        String valueStr;
        HashMap<String,String> customImportShareFieldValues = new HashMap<>();
        if (csvRowValuesList != null && !customImportShareFieldDetails.isEmpty()) {

            for (final String key : customImportShareFieldDetails.keySet()) {
                int csvColValue = customImportShareFieldDetails.get(key);
                valueStr = csvColValue != -1 ? csvRowValuesList.get(csvColValue) : null;
                customImportShareFieldValues.put(key,valueStr);
            }

        }
        return customImportShareFieldValues;
    }

}
