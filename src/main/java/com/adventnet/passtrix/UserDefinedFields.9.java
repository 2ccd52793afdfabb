package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;
import javax.servlet.http.HttpServletRequest;

public class UserDefinedFields {

    private static HashMap<String, String> colHash;
    private static HashMap<String, String> acolHash;
    private static Logger log;
    public static Hashtable<String, ArrayList<String>> defaultPersonalAccountTables;
    
    static {
        colHash =new HashMap<String, String>();
        acolHash =new HashMap<String, String>();
        log = Logger.getLogger(UserDefinedFields.class.getName());
    }
    
    public static void addResAddnlFileColumnData(final Long resourceId, final HashMap<String, InputStream> fileHash) throws Exception{
        if (fileHash == null || fileHash.isEmpty()) {
            return;
        }
        final Criteria criteria = new Criteria(new Column("Ptrx_ResAddFileColumn", "RESOURCEID"), resourceId, 0);
        // Rows are loaded for this resource only, so matching on COLUMNNAME alone finds its
        // existing file row. That row is updated in place, otherwise a new one is added. All slots
        // are written by the single update at the end.
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResAddFileColumn", criteria);
        for (int i = 1; i <= 4; ++i) {
            final String key = "COLUMN_FILE" + i;
            final Criteria crit = new Criteria(new Column("Ptrx_ResAddFileColumn", "COLUMNNAME"), key, 0);
            Row row = dataObj.getRow("Ptrx_ResAddFileColumn", crit);
            final InputStream inputStream = fileHash.get(key);
            if (row != null && inputStream != null) {
                // The cast requires encrypt to return a ByteArrayInputStream; any other stream
                // type throws ClassCastException here.
                final ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream) PasstrixCryptoUtil.encrypt(inputStream);
                row.set("FILEVALUE", byteArrayInputStream);
                dataObj.updateRow(row);
                // Rewinds the encrypted stream to its mark, the start unless it was marked, so a
                // later read sees the whole content.
                byteArrayInputStream.reset();
            }
            else if (inputStream != null) {
                final ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream) PasstrixCryptoUtil.encrypt(inputStream);
                row = new Row("Ptrx_ResAddFileColumn");
                row.set("RESOURCEID", resourceId);
                row.set("COLUMNNAME", key);
                row.set("FILEVALUE", byteArrayInputStream);
                dataObj.addRow(row);
                byteArrayInputStream.reset();
            }
        }
        PersistenceHandler.update(dataObj);
    }
    
    public static ResourceDetails addAccountAddnlFileContents(final ResourceDetails rDetails, final HttpServletRequest request, final HashMap accountHash) throws Exception {
        // Index 0 holds the caller's hash with file names added, and index 1 holds the uploaded
        // streams.
        final ArrayList list = addAccountAddnlFileContents(request, accountHash);
        if (list.isEmpty()) {
            return rDetails;
        }
        rDetails.setValueHash((HashMap)list.get(0));
        rDetails.setAccAddnlFileHash((HashMap)list.get(1));
        return rDetails;
    }
    
    public static ArrayList addAccountAddnlFileContents(final HttpServletRequest request, final HashMap accountHash) throws Exception {
        final HashMap<String, InputStream> fileHash = new HashMap<String, InputStream>();
        InputStream fileContents = null;
        for (int i = 1; i <= 4; ++i) {
            if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                final ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
                // Every uploaded item is scanned for each slot. If two items share a field name,
                // the later one replaces the earlier entry in both maps.
                for (final UploadedFileItem uploadedFileItem : filesList) {
                    final File f = uploadedFileItem.getUploadedFile();
                    final String fieldName = uploadedFileItem.getFieldName();
                    final String fileParamName = "ACOLUMN_FILE" + i;
                    final String fileName = uploadedFileItem.getFileName();
                    if (!fileParamName.equals(fieldName)) {
                        continue;
                    }
                    fileContents = new FileInputStream(f);
                    // The stream is keyed by the request field name (ACOLUMN_FILEn), while the
                    // file name is stored under the column name (COLUMN_FILEn).
                    // addAccAddnlFileColumnData depends on this split and reads streams by the
                    // ACOLUMN_FILE key.
                    fileHash.put("ACOLUMN_FILE" + i, fileContents);
                    final String key = "COLUMN_FILE" + i;
                    accountHash.put(key, fileName);
                }
            }
        }
        final ArrayList list = new ArrayList();
        list.add(accountHash);
        list.add(fileHash);
        return list;
    }
    
    public static ResourceDetails addResouceAddnlFileContents(final ResourceDetails rDetails, final HttpServletRequest request, final HashMap resourceHash) throws Exception {
        // Index 0 holds the caller's hash with file names added, and index 1 holds the uploaded
        // streams keyed by COLUMN_FILEn.
        final ArrayList list = addResourceAddnlFileContents(request, resourceHash);
        if (list.isEmpty()) {
            return rDetails;
        }
        rDetails.setResourceHash((HashMap)list.get(0));
        rDetails.setResAddnlFileHash((HashMap)list.get(1));
        return rDetails;
    }
    
    public static ArrayList addResourceAddnlFileContents(final HttpServletRequest request, final HashMap resourceHash) throws Exception {
        final HashMap<String, InputStream> fileHash = new HashMap<String, InputStream>();
        InputStream fileContents = null;
        for (int i = 1; i <= 4; ++i) {
            if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                final ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
                for (final UploadedFileItem uploadedFileItem : filesList) {
                    final File f = uploadedFileItem.getUploadedFile();
                    final String fieldName = uploadedFileItem.getFieldName();
                    final String fileParamName = "COLUMN_FILE" + i;
                    final String fileName = uploadedFileItem.getFileName();
                    if (!fileParamName.equals(fieldName)) {
                        continue;
                    }
                    fileContents = new FileInputStream(f);
                    final String key = "COLUMN_FILE" + i;
                    resourceHash.put(key, fileName);
                    // For resources the field name and the stored column name are the same
                    // (COLUMN_FILEn).
                    fileHash.put("COLUMN_FILE" + i, fileContents);
                }
            }
        }
        final ArrayList list = new ArrayList();
        list.add(resourceHash);
        list.add(fileHash);
        return list;
    }
    
    public static InputStream getResAddnlFile(final Long resourceId, final String colName) throws Exception {
        return getResAddnlFile(resourceId, colName, false);
    }
    
    public static InputStream getResAddnlFile(final Long resourceId, final String colName, final boolean isApiRequest) throws Exception {
        InputStream in = null;
        Criteria crit = null;
        if (resourceId != null && colName != null) {
            String decodedColName= colName;
            if (!isApiRequest) {
                // Non-API callers pass a display name that is translated through colHash. A name
                // with no mapping yields null, and the query then compares against null. API
                // callers pass the stored column name unchanged.
                decodedColName = getRealColumnName(colName, false);
            }
            final Criteria crit2 = new Criteria(new Column("Ptrx_ResAddFileColumn", "RESOURCEID"), resourceId, 0);
            final Criteria crit3 = new Criteria(new Column("Ptrx_ResAddFileColumn", "COLUMNNAME"), decodedColName, 0);
            crit = crit2.and(crit3);
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResAddFileColumn", crit);
            if (dataObj.containsTable("Ptrx_ResAddFileColumn")) {
                final Row row = dataObj.getFirstRow("Ptrx_ResAddFileColumn");
                in = PasstrixCryptoUtil.decrypt((InputStream) row.get("FILEVALUE"));
            }
        }
        // Null when either argument is null or no row matches.
        return in;
    }
    
    public static InputStream getAccAddnlFile(final Long accountId,final String colName) throws Exception {
        return getAccAddnlFile(accountId, colName, false);
    }
    
    public static InputStream getAccAddnlFile(final Long accountId,final String colName, final boolean isApiRequest) throws Exception {
        InputStream in = null;
        Criteria crit = null;
        if (accountId != null && colName != null) {
            String decodedColName = colName;
            if (!isApiRequest) {
                // Same translation as for resources, but through acolHash.
                decodedColName = getRealColumnName(decodedColName, true);
            }
            final Criteria crit2 = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCOUNTID"), accountId, 0);
            final Criteria crit3 = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCCOLUMNNAME"), decodedColName, 0);
            crit = crit2.and(crit3);
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccAddFileColumn", crit);
            if (dataObj.containsTable("Ptrx_AccAddFileColumn")) {
                final Row row = dataObj.getFirstRow("Ptrx_AccAddFileColumn");
                in = PasstrixCryptoUtil.decrypt((InputStream) row.get("ACCFILEVALUE"));
            }
        }
        return in;
    }
    
    /**
     * Returns null for a null name or a name with no entry in the chosen map.
     */
    private static String getRealColumnName(final String colName, final boolean isAccount) throws Exception {
        String rValue = null;
        if (colName == null) {
            return rValue;
        }
        if (isAccount) {
            rValue = acolHash.get(colName);
        }
        else {
            rValue = colHash.get(colName);
        }
        return rValue;
    }
    
    public static void addAccAddnlFileColumnData(final Object accountId, final HashMap<String, InputStream> accFileHash, final boolean isModify,
    		final Map<String, ByteArrayInputStream> accByteArrayMap) throws Exception {
        if (accFileHash == null || accFileHash.isEmpty()) {
            return;
        }
        // All rows of the table are loaded, not just this account's, so each lookup below must
        // filter by both account id and column name.
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccAddFileColumn", null);
        InputStream inputStream = null;
        for (int i = 1; i <= 4; ++i) {
            final String key = "COLUMN_FILE" + i;
            final String hKey = "ACOLUMN_FILE" + i;
            inputStream = accFileHash.get(hKey);
            if (isModify) {
                final Criteria criteria = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCOUNTID"), accountId, 0);
                Criteria crit = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCCOLUMNNAME"), key, 0);
                crit = criteria.and(crit);
                Row row = null;
                if (dataObj != null) {
                    row = dataObj.getRow("Ptrx_AccAddFileColumn", crit);
                }
                if (inputStream != null && row != null) {
                    // In modify mode the stored value comes from the pre-encrypted
                    // accByteArrayMap; accFileHash only signals that a file was sent. Every key
                    // present in accFileHash must therefore have an entry in accByteArrayMap, or
                    // the reset below throws a NullPointerException.
                    row.set("ACCFILEVALUE", accByteArrayMap.get(hKey));
                    dataObj.updateRow(row);
                    accByteArrayMap.get(hKey).reset();
                }
                else {
                    if (inputStream == null) {
                        continue;
                    }
                    row = new Row("Ptrx_AccAddFileColumn");
                    row.set("ACCOUNTID", accountId);
                    row.set("ACCCOLUMNNAME", key);
                    if (accFileHash.get(hKey) != null) {
                        row.set("ACCFILEVALUE", accByteArrayMap.get(hKey));
                    }
                    dataObj.addRow(row);
                    accByteArrayMap.get(hKey).reset();
                }
            }
            else {
                // Outside modify mode a row is added for every slot 1 to 4, even when no file was
                // sent for it; such rows carry no ACCFILEVALUE.
                final Row row = new Row("Ptrx_AccAddFileColumn");
                row.set("ACCOUNTID", accountId);
                row.set("ACCCOLUMNNAME", key);
                if (accFileHash.get(hKey) != null) {
                    row.set("ACCFILEVALUE", PasstrixCryptoUtil.encrypt(accFileHash.get(hKey)));
                }
                dataObj.addRow(row);
            }
        }
        PersistenceHandler.update(dataObj);
    }
    
    /**
     * Unlike the four-argument variant, this one encrypts the caller's streams itself.
     */
    public static void addAccAddnlFileColumnData(final Object accountId, final HashMap<String, InputStream> accFileHash, final boolean isModify) throws Exception {
        if (accFileHash == null || accFileHash.isEmpty()) {
            return;
        }
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccAddFileColumn", null);
        InputStream in = null;
        for (int i = 1; i <= 4; ++i) {
            final String key = "COLUMN_FILE" + i;
            final String hKey = "ACOLUMN_FILE" + i;
            in = accFileHash.get(hKey);
            if (isModify) {
                final Criteria criteria = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCOUNTID"), accountId, 0);
                Criteria crit = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCCOLUMNNAME"), key, 0);
                crit = criteria.and(crit);
                Row row = null;
                if (dataObj != null) {
                    row = dataObj.getRow("Ptrx_AccAddFileColumn", crit);
                }
                if (in != null && row != null) {
                    row.set("ACCFILEVALUE", PasstrixCryptoUtil.encrypt(in));
                    dataObj.updateRow(row);
                }
                else {
                    if (in == null) {
                        continue;
                    }
                    row = new Row("Ptrx_AccAddFileColumn");
                    row.set("ACCOUNTID", accountId);
                    row.set("ACCCOLUMNNAME", key);
                    if (accFileHash.get(hKey) != null) {
                        row.set("ACCFILEVALUE", PasstrixCryptoUtil.encrypt(accFileHash.get(hKey)));
                    }
                    dataObj.addRow(row);
                }
            }
            else {
                final Row row = new Row("Ptrx_AccAddFileColumn");
                row.set("ACCOUNTID", accountId);
                row.set("ACCCOLUMNNAME", key);
                if (accFileHash.get(hKey) != null) {
                    row.set("ACCFILEVALUE", PasstrixCryptoUtil.encrypt(accFileHash.get(hKey)));
                }
                dataObj.addRow(row);
            }
        }
        PersistenceHandler.update(dataObj);
        // Only the stream read for the last slot is still referenced here.
        if (in != null) {
            in.close();
        }
    }
    
    public static void deleteResAddFileData(final Long[] resourceIds) throws Exception {
        Criteria cr = null;
        // For each resource, the file rows of all its accounts are removed first. The resource's
        // own file rows are then removed for all ids in one call.
        for (final Long resourceIdValue : resourceIds) {
            final Long resourceId = new Long(resourceIdValue.longValue());
            final ArrayList accountIdList = PersistenceHandler.getAccountId(resourceId.longValue());
            if (accountIdList != null && !accountIdList.isEmpty()) {
                final Criteria cr2 = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCOUNTID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(accountIdList.toArray()), 8);
                PersistenceHandler.delete(cr2);
            }
        }
        cr = new Criteria(new Column("Ptrx_ResAddFileColumn", "RESOURCEID"), resourceIds, 8);
        PersistenceHandler.delete(cr);
    }
    
    public static void deleteAccAddFileData(final String[] accountIds) throws Exception {
        // Null or empty input deletes nothing.
        if (accountIds != null && accountIds.length > 0) {
            Criteria cr = null;
            cr = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCOUNTID"), accountIds, 8);
            PersistenceHandler.delete(cr);
        }
    }
    
    /**
     * Mutates and returns the same list. ArrayList.remove(Object) drops only the first occurrence
     * of each name, and matching is case-sensitive, so only these lowercase forms are removed: 9
     * char, 4 long, 3 schar, 4 date and 4 file names, 24 in all.
     */
    public static ArrayList<String> removeAdditionalColumnNamesInTheList(final ArrayList inputList) {
        for (int i = 1; i <= 9; ++i) {
            inputList.remove("column_char" + i);
        }
        for (int i = 1; i <= 4; ++i) {
            inputList.remove("column_long" + i);
        }
        for (int i = 1; i <= 3; ++i) {
            inputList.remove("column_schar" + i);
        }
        for (int i = 1; i <= 4; ++i) {
            inputList.remove("column_date" + i);
        }
        for (int i = 1; i <= 4; ++i) {
            inputList.remove("column_file" + i);
        }
        return inputList;
    }
    
    /**
     * Any lookup failure is printed and swallowed, and the empty string is returned instead.
     */
    public static String getUDFCategoryName(final long categoryId, final long userId) {
        String categoryName = "";
        final Criteria crit = new Criteria(new Column("Ptrx_UDFAccounts", "UDFACCOUNTID"), Long.valueOf(categoryId), 0);
        try {
            final DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", crit);
            categoryName = (String)dObj.getFirstValue("Ptrx_UDFAccounts", "ENGNAME");
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return categoryName;
    }
    
    public static boolean isDefaultPersonalCategory(final String categoryName) {
        // The static block leaves defaultPersonalAccountTables null, so it must be assigned before
        // this is called.
        if (categoryName != null && UserDefinedFields.defaultPersonalAccountTables.containsKey(categoryName)) {
            return true;
        }
        return false;
    }
    
    public static String getDefaultUDFCategoryViewName(final String categoryName) {
        String forwardviewName = null;
        // This guard is needed because a switch on a null string throws a NullPointerException.
        // Matching is exact and case-sensitive, and any name not listed returns null.
        if (categoryName == null || categoryName.trim().equals("")) {
            return null;
        }
        switch (categoryName) {
            case "Contacts": {
                forwardviewName = "Contacts";
                break;
            }
            case "Banking": {
                forwardviewName = "Banking";
                break;
            }
            case "Credit Cards": {
                // Two categories map to view names that differ from the category name.
                forwardviewName = "CreditCard";
                break;
            }
            case "Web Accounts": {
                forwardviewName = "MailAccount";
                break;
            }
        }
        return forwardviewName;
    }
    
    public static String getPersonalPassword(final Long userId, final Long mailId) {
        String personalPassword = null;
        try {
            SecretKey personalKey;
            // Decryption uses the key stored for this user, so a password can only be read with
            // its owner's key.
            personalKey = PassTrixEncryptionManager.convertStringToSecretKey.apply(PersistenceHandler.getPersonalKey(userId));
            final Column column = new Column("Ptrx_MailAccount", "MAILID");
            Criteria crit = new Criteria(column, mailId, 0);
            // Filtering on the user as well as the mail id means another user's mail id finds no
            // row and gets the access-denied marker instead of a password.
            crit = crit.and(new Criteria(new Column("Ptrx_MailAccount", "USERID"), userId, 0));
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailAccount", crit);
            if (dataObj.containsTable("Ptrx_MailAccount")) {
                final Row row = dataObj.getFirstRow("Ptrx_MailAccount");
                personalPassword = (String)row.get("PASSWORD");
                personalPassword = PasstrixCryptoUtil.decrypt(personalPassword, personalKey);
            }
            else {
                personalPassword = "____ACCESS___DENIED___";
            }
        }
        catch (final Exception e) {
            // On failure the password is still null, and encodeHTML receives null.
            UserDefinedFields.log.log(Level.INFO, e.getMessage(), e);
        }
        // The result is HTML-encoded, both the decrypted password and the marker.
        return PasstrixliteUtil.encodeHTML(personalPassword);
    }
    
    public static void addEmberColumnConfiguration(final Long confId) {
        try {
            // Setting minWidth equal to maxWidth pins the column at 35.
            String payLoad = "{\"tableCellView\":\"App.EditUDFAccounts\",\"isSortable\":false,\"isResizable\":false,\"minWidth\":35,\"maxWidth\":35}";
            Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), confId, 0);
            Criteria criteria2 = new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), "EDIT", 0);
            Criteria crit = criteria.and(criteria2);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
            updateQuery.setCriteria(crit);
            updateQuery.setUpdateColumn("MENUID", "EditUDFAccountMenu");
            updateQuery.setUpdateColumn("ISEXPORTABLE", false);
            updateQuery.setUpdateColumn("PROPERTIES", payLoad);
            // The two updates run separately. If the second one fails, the first stays applied,
            // and the exception is only logged.
            PersistenceHandler.persistence.update(updateQuery);
            payLoad = "{\"tableCellView\":\"App.IsFavouriteUDFAccounts\",\"isSortable\":false,\"isResizable\":false,\"minWidth\":35,\"maxWidth\":35}";
            criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), confId, 0);
            // The favourite column gets new properties and export is turned off, but its menu is
            // left unchanged.
            criteria2 = new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), "IS_FAVOURITE", 0);
            crit = criteria.and(criteria2);
            updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
            updateQuery.setCriteria(crit);
            updateQuery.setUpdateColumn("ISEXPORTABLE", false);
            updateQuery.setUpdateColumn("PROPERTIES", payLoad);
            PersistenceHandler.persistence.update(updateQuery);
        }
        catch (final Exception e) {
            UserDefinedFields.log.log(Level.INFO, e.getMessage(), e);
        }
    }
}
