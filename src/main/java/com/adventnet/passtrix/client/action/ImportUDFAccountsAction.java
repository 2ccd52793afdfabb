/*
 * Runs a two-step import of personal accounts into a user-defined-field category, picking the step
 * from the importStep request parameter. In step "one" it opens the uploaded file, or one entry of
 * a password-protected zip, puts the stream on the request and the extension in the session, and
 * passes both to ImportOptions by extension before forwarding to the import view. In step "two" it
 * reads the parsed rows, row count and column names from the session. It maps each column to a
 * cell index sent in the request and builds one row per data line. Every value except MAILID and
 * TAGS is encrypted with the user's personal key, and all rows are written in a single update.
 * Step two depends on session state being present before it runs: IMP_FILE_ARRAY, ROW_COUNT and
 * COL_NAMES.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONObject;

/**
 * One execute call serves both import steps; every failure path sends a false response and returns
 * before the final forward.
 */
public class ImportUDFAccountsAction extends Action {
    private static final Logger LOG = Logger.getLogger(ImportUDFAccountsAction.class.getName());

    /**
     * This method is used to Import the user defined field account.
     */
    @Override
    public void execute(ActionContext actionContext, HttpServletRequest request, HttpServletResponse response) throws Exception {

        long userId = PersistenceHandler.getUserId(request);
        // This pattern is replaced before any use, because date parsing runs only inside the
        // step-two block that reassigns the formatter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String userName = PasstrixliteUtil.getUserName(request);
        ClientUtil.getRemoteHost(request);
        // A missing importStep makes the equalsIgnoreCase call below throw, which the generic
        // catch turns into the import-failed response.
        String importStep = request.getParameter("importStep");
        String categoryId = request.getParameter("categorySelected");
        InputStream fileContents = null;
        String fileInput = null;
        FileInputStream fileInputStream = null;
        // Declared outside the try so the finally block can close the zip even when a branch
        // returns early.
        ZipFile zipFile = null;
        try {
            if (importStep.equalsIgnoreCase("one")) {
                UserDefinedFields.getUDFCategoryName(Long.parseLong(categoryId), userId);
                    // When there are no uploaded items, nothing is processed and control falls
                    // through to the forward at the end.
                    if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                        ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
                        // Each uploaded item overwrites the FILE attribute and the session
                        // extension, so with several files the last one processed is what remains.
                        for (UploadedFileItem uploadedFileItem : filesList) {
                            File f = uploadedFileItem.getUploadedFile();
                            fileInput = uploadedFileItem.getExtension();
                            String isPasswordProtected = request.getParameter("isPasswordProtected");
                            String password = request.getParameter("Password");
                            String fileName = request.getParameter("fileName");
                            // The zip path is taken only when the parameter is exactly "true";
                            // otherwise the upload is read directly as a plain file.
                            if ("true".equals(isPasswordProtected)) {
                                zipFile = new ZipFile(f.getAbsolutePath());
                                // The password is applied only to encrypted archives; a wrong one
                                // surfaces as a ZipException of type WRONG_PASSWORD, handled in
                                // the outer catch.
                                if (zipFile.isEncrypted()) {
                                    zipFile.setPassword(password.toCharArray());
                                }
                                FileHeader fileHeader = null;
                                if (fileName != null && !fileName.isEmpty()) {
                                    // zip4j returns null when no entry has this name, which leads
                                    // to the no-file response below.
                                    fileHeader = zipFile.getFileHeader(fileName);
                                } else {
                                    // no file name given, take the first entry of the zip
                                    List fileHeaderList = zipFile.getFileHeaders();
                                    if (fileHeaderList.size() > 0) {
                                        fileHeader = (FileHeader) fileHeaderList.get(0);
                                    }
                                }
                                if (fileHeader == null) {
                                    LOG.log(Level.INFO, ">>>>>No file exists in the zip");
                                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.import.No_file_exists_in_zip"), null);
                                    return;
                                }
                                fileContents = zipFile.getInputStream(fileHeader);
                                fileName = fileHeader.getFileName();
                                // The extension is the text after the last dot of the entry name;
                                // "exports/accounts.csv" gives "csv", and a name with no dot gives
                                // the whole name.
                                fileInput = fileName.substring(fileName.lastIndexOf(".") + 1);
                            } else {
                                fileContents = new FileInputStream(f);
                            }
                            // The open stream reaches the ImportOptions processors through this
                            // request attribute rather than as an argument.
                            request.setAttribute("FILE", fileContents);
                            // Kept in the session so the extension is still known to requests
                            // after this one.
                            PasstrixliteUtil.setSessionDataTypeAttribute(request, "FILE_EXTENSION", fileInput);
                            // Lower-casing with a fixed locale keeps the comparisons below
                            // independent of the server's default locale.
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
                                String message = I18NUserUtil.getMsg("jsp.admin.users.ImportUserCSV.Please_enter_a_valid_file");
                                if(e.getMessage().contains("A maximum of 5000 entries can be added at a time.")){
                                	// The limit shown to the user comes from the
                                	// importOptionMaxRowCount property, defaulting to 5000, so the
                                	// message matches the configured value.
                                	int maxRowCount = Integer.parseInt(PasstrixliteUtil.getSystemProperty("importOptionMaxRowCount", "5000"));
                                	message = I18NUserUtil.getMsg("java.import.maximumEntriesAllowed", maxRowCount);
                                }
                                WebViewAPI.sendResponse(request, response, false, message, null);
                                return;
                            }
                            // Reached only after successful processing; the category is then
                            // available to the view reached by the final forward.
                            request.setAttribute("Category_Id", categoryId);
                        }
                    }
            } else if ("two".equalsIgnoreCase(importStep)) {
                // ROW_COUNT is held as a string; if it is absent, parseInt fails and the generic
                // catch reports the import as failed.
                Integer rowCount = Integer.parseInt((String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "ROW_COUNT"));
                // Rows are looked up by Integer index from 0, and each maps to a list of cell
                // strings in file order.
                LinkedHashMap lMap = (LinkedHashMap) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "IMP_FILE_ARRAY");
                categoryId = request.getParameter("CATEGORYID");
                String categoryName = UserDefinedFields.getUDFCategoryName(Long.parseLong(categoryId), userId);
                String categoryBaseTable = null;
                boolean isDefaultCategory = UserDefinedFields.isDefaultPersonalCategory(categoryName);
                // Default personal categories write to the first table listed for them. All other
                // categories share one table and are told apart later by UDFACCOUNTID.
                if (isDefaultCategory) {
                    ArrayList<String> tempTables = UserDefinedFields.defaultPersonalAccountTables.get(categoryName);
                    categoryBaseTable = tempTables.get(0);
                } else {
                    categoryBaseTable = "Ptrx_UDFAccDetails";
                }
                // Holds only mapped, non-TOTP columns: column name to zero-based cell index.
                ConcurrentHashMap<String, Integer> colMapping = new ConcurrentHashMap<String, Integer>();
                String columnName = null;
                String columnValue = null;

                // With no parsed rows in the session, nothing is written and control falls through
                // to the forward.
                if (lMap != null) {

                    // An absent or empty property, or a pattern SimpleDateFormat rejects, falls
                    // back to yyyy-MM-dd.
                    String dateTimeFormat = PasstrixliteUtil.getSystemProperty("importpersonalaccount.datetimeformat");
                    if ((dateTimeFormat == null) || (dateTimeFormat.equals(""))) {
                        formatter = new SimpleDateFormat("yyyy-MM-dd");
                    } else {
                        try {
                            formatter = new SimpleDateFormat(dateTimeFormat);
                        }catch(NullPointerException | IllegalArgumentException npia) { // NOPMD
                            formatter = new SimpleDateFormat("yyyy-MM-dd"); // NOPMD
                        }
                    }

                    String colName;
                    String colNumber = null;
                    int colNo;

                    // The stored personal key string is converted once and reused for every
                    // encrypted value in every row.
                    SecretKey personalKey = PassTrixEncryptionManager.convertStringToSecretKey.apply(PersistenceHandler.getPersonalKey(Long.valueOf(userId)));
                    boolean xssWhiteListError = false;
                    boolean xssBlackListError = false;
                    Set<String> colNames = (Set<String>) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "COL_NAMES");
                    DataObject dobj = PersistenceHandler.getNewDO();
                    Row rw = null;
                    Iterator<String> itSet = colNames.iterator();
                    JSONObject totpColDetails = new JSONObject();
                    ArrayList<String> totpCols = new ArrayList<>(Arrays.asList("TOTP_SECRET", "TOTP_ALGORITHM", "TOTP_DIGITS", "TOTP_VALIDITY"));
                    // Each request parameter named after a column is either the string "null",
                    // meaning unmapped, or the index of the cell to read.
                    while (itSet.hasNext()) {
                        columnName = itSet.next();
                        columnValue = request.getParameter(columnName);
                        // The TOTP columns are kept apart in totpColDetails because they are
                        // validated as a group per row instead of copied one by one.
                        if (totpCols.contains(columnName.toUpperCase())) {
                            if (!"null".equals(columnValue)) {
                                totpColDetails.put(columnName.toUpperCase(), columnValue);
                            }
                            continue;
                        }
                        // Unmapped columns are skipped before the put, so colMapping never holds
                        // the -1 marker.
                        if (columnValue.equals("null")) {
                            colNumber = "-1";
                            continue;
                        } else {
                            colNumber = columnValue;
                        }
                        // A non-numeric index throws here and fails the whole import before any
                        // row is built.
                        colMapping.put(columnName, Integer.parseInt(colNumber));
                    }
                    // With no mapped regular columns, the parsed data is cleared and the import is
                    // reported as failed.
                    if (colMapping.isEmpty()) {
                        PasstrixliteUtil.removeSessionCollectionAttribute(request, "IMP_FILE_ARRAY");
                        WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_failed__Check"), null);
                        return;
                    }
                    Set<Map.Entry<String, Integer>> insertKeyPair = colMapping.entrySet();
                    String valueToBeInserted = null;

                    ArrayList rowDetails;
                    for (int s = 0; s < rowCount; s++) {
                        rowDetails = (ArrayList) lMap.get(s);
                        String startVal = (String) rowDetails.get(0);
                        // A row whose first cell starts with "#" is skipped, whether or not that
                        // cell is mapped.
                        if (startVal.startsWith("#")) {
                            continue;
                        }
                        Iterator<Map.Entry<String, Integer>> itInsert = insertKeyPair.iterator();
                        rw = new Row(categoryBaseTable);
                        while (itInsert.hasNext()) {
                            Map.Entry<String, Integer> KeyValuePair = itInsert.next();
                            colNo = KeyValuePair.getValue();
                            if (colNo < 0) {
                                continue;
                            }
                            colName = KeyValuePair.getKey().toUpperCase();
                            // An index beyond the row's length throws, which aborts the import
                            // before the single update, so no rows are stored.
                            valueToBeInserted = (String) rowDetails.get(colNo);
                            // Date columns keep a value only if parsing then formatting it gives
                            // back the same text. With yyyy-MM-dd, a value written with one-digit
                            // month and day parses but reformats with two digits, so it is
                            // blanked; an unparsable value is also blanked.
                            if (colName.contains("COLUMN_DATE")) {
                                String parsedDate = null;
                                try {
                                    parsedDate = formatter.format(formatter.parse(valueToBeInserted));
                                    if ((valueToBeInserted != null) && (!valueToBeInserted.equals(parsedDate))) {
                                        valueToBeInserted = "";
                                    }
                                } catch (ParseException pe) {
                                    valueToBeInserted = "";
                                }
                            }
                            // PASSWORD and COLUMN_SCHAR columns skip the whitelist and blacklist
                            // checks; every other value is checked before it is stored.
                            if (!("PASSWORD").equals(colName) && !colName.contains("COLUMN_SCHAR")) {
                                xssWhiteListError = ClientUtil.isWhiteListed(valueToBeInserted);
                                xssBlackListError = ClientUtil.isBlackListed(valueToBeInserted);
                                // Breaking leaves the row partly filled; the flag test after the
                                // loop then keeps it out of the data object.
                                if (xssWhiteListError || xssBlackListError) {
                                    break;
                                }
                            }
                            // MAILID and TAGS are stored as plain text; every other mapped column
                            // is encrypted with the personal key.
                            if (colName.equals("MAILID") || colName.equals("TAGS")) {

                            } else {
                                valueToBeInserted = PasstrixCryptoUtil.encrypt(valueToBeInserted, personalKey);
                            }
                            rw.set(colName, valueToBeInserted);
                        }
                        if (!xssWhiteListError && !xssBlackListError) {
                            JSONObject totpDetails = new JSONObject();
                            // Only TOTP columns that were mapped are read, and empty cells are
                            // left out, so validation sees them as missing.
                            for (String totpColName : totpCols) {
                                if (totpColDetails.has(totpColName)) {
                                    colNo = Integer.parseInt(totpColDetails.getString(totpColName));
                                    valueToBeInserted = (String) rowDetails.get(colNo);   
                                    if(!"".equals(valueToBeInserted))
                                    	totpDetails.put(totpColName, valueToBeInserted);  
                                }
                            }

                            // The four TOTP fields are stored only when validation passes, each
                            // encrypted. The secret and the algorithm are upper-cased first, so
                            // lower-case input is stored in upper case.
                            if (UserDefinedFields.validatePersonalTOTPDetails(totpDetails)) {
                                valueToBeInserted = totpDetails.getString("TOTP_SECRET").toUpperCase();
                                rw.set("TOTP_SECRET", PasstrixCryptoUtil.encrypt(valueToBeInserted, personalKey));
                                valueToBeInserted = totpDetails.getString("TOTP_ALGORITHM").toUpperCase();
                                rw.set("TOTP_ALGORITHM", PasstrixCryptoUtil.encrypt(valueToBeInserted, personalKey));
                                valueToBeInserted = totpDetails.getString("TOTP_DIGITS");
                                rw.set("TOTP_DIGITS", PasstrixCryptoUtil.encrypt(valueToBeInserted, personalKey));
                                valueToBeInserted = totpDetails.getString("TOTP_VALIDITY");
                                rw.set("TOTP_VALIDITY", PasstrixCryptoUtil.encrypt(valueToBeInserted, personalKey));
                            }
                            // Every imported row is owned by the requesting user.
                            rw.set("USERID", Long.valueOf(userId));
                            // Only the shared table needs the category reference; default-category
                            // tables are specific to their category already.
                            if (!isDefaultCategory) {
                                rw.set("UDFACCOUNTID", categoryId);
                            }
                            dobj.addRow(rw);
                        }
                    }
                    // All accepted rows are written together, so an exception in any earlier row
                    // means none of them are stored.
                    PersistenceHandler.update(dobj);
                    // The parsed rows are removed once they are stored, so a repeated step two
                    // finds no data.
                    PasstrixliteUtil.removeSessionCollectionAttribute(request, "IMP_FILE_ARRAY");
                    WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("jsp.resources.ImportUDFAccount.Personal_accounts_imported_successfully"), null);
                    // Returning here skips the forward, since the response has already been sent.
                    return;
                }
            }
        } catch (ZipException e) {
            if (e.getType()==ZipException.Type.WRONG_PASSWORD) {
                LOG.log(Level.SEVERE, ">>>>>" + e.getMessage());
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("jsp.personal.CreateMail.Invalid_Password"), null);
                return;
            }
            else{
                LOG.log(Level.SEVERE, ">>>>>" + e.getMessage());
                e.printStackTrace();
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_failed__Check"), null);
                return;
		}
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Exception while importing personal account for the user " + userName);
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CustomImportResourcesAction.Import_failed__Check"), null);
            return;
        } finally {
            if(fileInputStream != null) {
                fileInputStream.close();
            }
            if(zipFile != null) {
                zipFile.close();
            }
        }
        // Reached after step one, when step two finds no parsed data, or for an unrecognised step
        // value.
        HttpUtil.forward("/ImportUDFAccounts.ec", request, response);
    }
}
