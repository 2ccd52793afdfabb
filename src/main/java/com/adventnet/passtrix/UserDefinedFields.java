package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

public class UserDefinedFields {

    public static final int ADDITIONAL_FIELDS_STARTING_COLUMN_INDEX = 30;
    Hashtable columnNames = new Hashtable();
    ArrayList<Properties> typeNames = new ArrayList<Properties>();
    Hashtable defaultValues = new Hashtable();
    /**
     * Table that updateUserDefinedDB reads and fills.
     */
    String mainTable = "Ptrx_MailAccCustAtri";
    static final String NUMERIC = "NUMERIC";
    static final String CHARACTER = "CHARACTER";
    static final String PASSWORD = "PASSWORD";
    static final String LIST = "LIST";
    static final String DEFAULTVALUE = "DEFAULTVALUE";
    static final String COLUMNNAME = "COLUMNNAME";
    static final String LABELNAME = "LABELNAME";
    static final String TYPE = "TYPE";
    static final String DESCRIPTION = "DESCRIPTION";
    private static HashMap<String, String> colHash = new HashMap<String, String>();
    private static HashMap<String, String> acolHash = new HashMap<String, String>();
    private static Logger log = Logger.getLogger(UserDefinedFields.class.getName());

    /**
     * Per-type column counts: 9 COLUMN_CHAR, 4 COLUMN_LONG, 3 COLUMN_SCHAR, 4 COLUMN_DATE and 4
     * COLUMN_FILE, 24 in all.
     */
    public static final int NO_OF_CHARACTER_ADD_COLS = 9;
    public static final int NO_OF_NUMERIC_ADD_COLS = 4;
    public static final int NO_OF_PASSWORD_ADD_COLS = 3;
    public static final int NO_OF_DATE_ADD_COLS = 4;
    public static final int NO_OF_FILE_ADD_COLS = 4;

    //Account View Names
    public static List<String> accountAllAdditionalFieldViewNames = null;
    public static List<String> accountAdditionalFieldViewNamesWithDifferentColumnAliases = null;

    //Resource View Names
    public static List<String> resourceAllAdditionalFieldViewNames = null;
    public static List<String> resourceAdditionalFieldViewNamesWithDifferentColumnAliases = null;

    //Default personal account category -> [account table, custom attribute table]
    public static Hashtable<String, ArrayList<String>> defaultPersonalAccountTables = new Hashtable<String, ArrayList<String>>();
    //Lower-cased default personal column name -> i18n key of its label
    public static HashMap<String, String> i18NValueOfDefaultPersonalColumns = new HashMap<String, String>();
    public static ArrayList<String> defaultUDFTablesHiddenColumns = new ArrayList<String>();

    //Static Block
    static {

        // Arrays.asList gives a fixed-size list, so entries can be replaced but not added or
        // removed.
        accountAdditionalFieldViewNamesWithDifferentColumnAliases = Arrays.asList("PasswordView",
                "PasswordHomeView",
                "PasswordHomeViewKey",
                "PasswordGroupViewKey",
                "XlsResGrpPasswordList",
                "ResGrpAccountView",
                "XlsGroupPasswords",
                "XlsAllResources",
                "ExportPasswordView",
                "ExportFavouritePasswords",
                "ExportRecentPasswords",
                "UserFolders",
                "UserFolderPasswordView",
                "PasswordGroupViewSAP"
        );

        // The copy is wrapped so that this list cannot be changed at all, unlike its fixed-size
        // source.
        accountAllAdditionalFieldViewNames = Collections.unmodifiableList(new ArrayList(accountAdditionalFieldViewNamesWithDifferentColumnAliases));


        resourceAdditionalFieldViewNamesWithDifferentColumnAliases = Arrays.asList("PasswordView",
                "ResourceGroupHomeFilter",
                "ResourceHomeView",
                "XlsResGrpPasswordList",
                "ResGrpAccountView",
                "XlsGroupPasswords",
                "XlsAllResources",
                "ExportPasswordView",
                "ExportRecentPasswords",
                "ExportFavouritePasswords",
                "UserFolderPasswordView"
        );

        // Copied into an ArrayList because the Arrays.asList result cannot grow. The two
        // resource-group views go only into the "all" list.
        resourceAllAdditionalFieldViewNames = new ArrayList(resourceAdditionalFieldViewNamesWithDifferentColumnAliases);
        Collections.addAll(resourceAllAdditionalFieldViewNames, "ResOfResourceGroup",
                "CritResOfResourceGroup");
        // Wrapped only after the extra views are added, since adding to the wrapper would throw.
        resourceAllAdditionalFieldViewNames = Collections.unmodifiableList(resourceAllAdditionalFieldViewNames);

        // Both the short keys C21 to C24 and the UDF_FILE keys resolve to the same four
        // COLUMN_FILE names.
        colHash.put("C21", "COLUMN_FILE1");
        colHash.put("C22", "COLUMN_FILE2");
        colHash.put("C23", "COLUMN_FILE3");
        colHash.put("C24", "COLUMN_FILE4");
        colHash.put("UDF_FILE1", "COLUMN_FILE1");
        colHash.put("UDF_FILE2", "COLUMN_FILE2");
        colHash.put("UDF_FILE3", "COLUMN_FILE3");
        colHash.put("UDF_FILE4", "COLUMN_FILE4");
        // This is the same mapping as colHash, but with A21 to A24 as the short keys.
        acolHash.put("A21", "COLUMN_FILE1");
        acolHash.put("A22", "COLUMN_FILE2");
        acolHash.put("A23", "COLUMN_FILE3");
        acolHash.put("A24", "COLUMN_FILE4");
        acolHash.put("UDF_FILE1", "COLUMN_FILE1");
        acolHash.put("UDF_FILE2", "COLUMN_FILE2");
        acolHash.put("UDF_FILE3", "COLUMN_FILE3");
        acolHash.put("UDF_FILE4", "COLUMN_FILE4");

        ArrayList<String> temp = new ArrayList<String>(2);
        temp.add("Ptrx_MailAccount");
        temp.add("Ptrx_MailAccCustAtri");
        defaultPersonalAccountTables.put("Web Accounts", temp);
        // A fresh list is made for each category so that no two map entries share one list.
        temp = new ArrayList<String>(2);
        temp.add("Ptrx_Banking");
        temp.add("Ptrx_BankCustAtri");
        defaultPersonalAccountTables.put("Banking", temp);
        temp = new ArrayList<String>(2);
        temp.add("Ptrx_CreditCards");
        temp.add("Ptrx_CreditCustAtri");
        defaultPersonalAccountTables.put("Credit Cards", temp);
        temp = new ArrayList<String>(2);
        temp.add("Ptrx_Contacts");
        temp.add("Ptrx_ContactsCustAtri");
        defaultPersonalAccountTables.put("Contacts", temp);

        // Stored lower-cased, so a column name must be lower-cased before it is checked against
        // this list.
        defaultUDFTablesHiddenColumns.add("USERID".toLowerCase());
        defaultUDFTablesHiddenColumns.add("MAILID".toLowerCase());
        defaultUDFTablesHiddenColumns.add("CREDITCARDID".toLowerCase());
        defaultUDFTablesHiddenColumns.add("IS_FAVOURITE".toLowerCase());

        try {
            // Keys are lower-cased, and lookups must lower-case the column name to match.
            i18NValueOfDefaultPersonalColumns.put("SERVICENAME".toLowerCase(), "jspf.resources.passwordreset.oracle.Service_Name");
            i18NValueOfDefaultPersonalColumns.put("SERVICEURL".toLowerCase(), "jsp.personal.CreateMail.Service_URL");
            i18NValueOfDefaultPersonalColumns.put("LOGINNAME".toLowerCase(), "java.ReportUtil.Login_Name");
            i18NValueOfDefaultPersonalColumns.put("PASSWORD".toLowerCase(), "java.ChartController.Password");
            i18NValueOfDefaultPersonalColumns.put("TOTP_SECRET".toLowerCase(), "java.accounts.totp.shared_totp_key");
            i18NValueOfDefaultPersonalColumns.put("TOTP_ALGORITHM".toLowerCase(), "java.accounts.totp.algorithm");
            i18NValueOfDefaultPersonalColumns.put("TOTP_DIGITS".toLowerCase(), "java.accounts.totp.digits");
            i18NValueOfDefaultPersonalColumns.put("TOTP_VALIDITY".toLowerCase(), "java.accounts.totp.validity");
            i18NValueOfDefaultPersonalColumns.put("TAGS".toLowerCase(), "java.ChartController.Tags");
            i18NValueOfDefaultPersonalColumns.put("BANKNAME".toLowerCase(), "jsp.personal.EditBankAccount.Bank_Name");
            i18NValueOfDefaultPersonalColumns.put("ACCOUNTNUMBER".toLowerCase(), "jsp.personal.EditBankAccount.Account_Number");
            i18NValueOfDefaultPersonalColumns.put("BRANCH".toLowerCase(), "jsp.personal.EditBankAccount.Branch_Name");
            i18NValueOfDefaultPersonalColumns.put("BANKCONTACT".toLowerCase(), "jsp.personal.EditBankAccount.Bank_Contact");
            i18NValueOfDefaultPersonalColumns.put("PHONENUMBER".toLowerCase(), "jsp.personal.EditBankAccount.Phone_Number");
            i18NValueOfDefaultPersonalColumns.put("CARDNAME".toLowerCase(), "jsp.personal.EditCreditAccount.Card_Name");
            i18NValueOfDefaultPersonalColumns.put("CARDNUMBER".toLowerCase(), "jsp.personal.EditCreditAccount.Card_Number");
            i18NValueOfDefaultPersonalColumns.put("KEYCODE".toLowerCase(), "jsp.personal.EditCreditAccount.Pin_Code");
            i18NValueOfDefaultPersonalColumns.put("TYPE".toLowerCase(), "jsp.personal.EditCreditAccount.Card_Type");
            i18NValueOfDefaultPersonalColumns.put("CONTACTNAME".toLowerCase(), "jsp.personal.EditContactAccount.Contact_Name");
            i18NValueOfDefaultPersonalColumns.put("DATEOFBIRTH".toLowerCase(), "jsp.personal.EditContactAccount.Date_of_birth");
            i18NValueOfDefaultPersonalColumns.put("EMAIL".toLowerCase(), "jsp.about.Email");
            i18NValueOfDefaultPersonalColumns.put("MOBILEPHONE".toLowerCase(), "pmp.acd.Mobile_number");
            i18NValueOfDefaultPersonalColumns.put("ADDRESS".toLowerCase(), "jsp.personal.EditBankAccount.Address");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns "" instead of null when the key is absent or mapped to null. A non-String value
     * fails the cast.
     */
    public static String getValueFromHash(HashMap hash, String key) throws Exception {
        String toRet = "";
        if (hash.get(key) != null) {
            return (String) hash.get(key);
        } else {
            return toRet;
        }
    }

    /**
     * Converts the key to its string form and uses the string overload, so both paths decrypt the
     * same way.
     */
    public static String getValueFromRow(Row valueRow, String key, SecretKey personalKey) throws Exception {
        return getValueFromRow(valueRow,key,PassTrixEncryptionManager.convertSecretKeyToString.apply(personalKey));
    }

    /**
     * The value is decrypted with the given personal key. A null row or a null column value
     * returns "" without any decryption.
     */
    public static String getValueFromRow(Row valueRow, String key, String personalKey)throws Exception {
        String toRet = "";
        if (valueRow != null && valueRow.get(key) != null) {
            return PasstrixCryptoUtil.decrypt(valueRow.get(key).toString(),PassTrixEncryptionManager.convertStringToSecretKey.apply(personalKey));
        } else {
            return toRet;
        }
    }


    /**
     * The column type is chosen by a substring match on the key, so "COLUMN_DATE3" takes the date
     * branch. A null row or a null value gives "".
     */
    public static String getValueFromResourceRow(Row valueRow, String key) throws Exception {
        String toRet = "";
        if (valueRow != null && valueRow.get(key) != null) {
            if (key.indexOf("COLUMN_DATE") != -1) {
                Timestamp st = (Timestamp) valueRow.get(key);
                return getDateString(st);
            } else if (key.indexOf("COLUMN_SCHAR") != -1) {
                String value = (String) valueRow.get(key);
                // HTML-decoding runs before decryption, so the decrypt call gets the stored text
                // without HTML escapes.
                value = ClientUtil.decodeToHtmlAlone(value);
                value = PasstrixCryptoUtil.decrypt(value);
                return value;
            } else {
                return valueRow.get(key).toString();
            }
        } else {
            return toRet;
        }
    }


    /**
     * Properties.setProperty rejects null values, so all four arguments must be non-null.
     */
    public void addToList(String labelName, String defaultValue, String columnName, String type) {
        Properties prop = new Properties();
        prop.setProperty(DEFAULTVALUE, defaultValue);
        prop.setProperty(COLUMNNAME, columnName);
        prop.setProperty(TYPE, type);
        prop.setProperty(LABELNAME, labelName);
        typeNames.add(prop);
    }

    /**
     * Returns the live list, so changes by the caller show up in later calls to
     * updateUserDefinedDB.
     */
    public ArrayList getPropertyList() {
        return typeNames;
    }


    /**
     * Rows are built from typeNames only when the table has no rows yet. Otherwise the fetched
     * object is saved back as it is. TYPE is not written, and DESCRIPTION gets a fixed
     * placeholder.
     */
    public void updateUserDefinedDB() throws Exception {
        DataObject dObj = PersistenceHandler.getTable(mainTable);
        if (!dObj.containsTable(mainTable)) {
            dObj = PersistenceHandler.getNewDO();
            Iterator ir = typeNames.iterator();
            while (ir.hasNext()) {
                Properties element = (Properties) ir.next();
                Row mRow = new Row(mainTable);
                mRow.set(DESCRIPTION, "Description");
                mRow.set(COLUMNNAME, element.getProperty(COLUMNNAME));
                mRow.set(LABELNAME, element.getProperty(LABELNAME));
                mRow.set(DEFAULTVALUE, element.getProperty(DEFAULTVALUE));
                dObj.addRow(mRow);
            }
        }
        PersistenceHandler.update(dObj);
    }

    public static HashMap getCustomFieldLabels(String tableName, boolean isUserSpecific) throws Exception {
        return getCustomFieldLabels(tableName, isUserSpecific, null);
    }

    public static HashMap getCustomFieldLabels(String tableName, boolean isUserSpecific, Long accId) throws Exception {
        Long userId = null;
        // The current user is resolved only for user-specific lookups. Otherwise a null userId is
        // passed on.
        if (isUserSpecific) {
            userId = PasstrixliteUtil.getUserId();
        }
        return getCustomFieldLabels(tableName, isUserSpecific, accId, userId);
    }

    /**
     * Builds three keys per custom column, e.g. "labelname_char1", "description_char1" and
     * "defaultvalue_char1". Twenty columns give 60 entries, and the two file-capable tables add 12
     * more for 72. If the table has no rows, an empty map is returned.
     */
    public static HashMap getCustomFieldLabels(String tableName, boolean isUserSpecific, Long accId, Long userId) throws Exception {

        HashMap valueHash = new HashMap();
        DataObject dataObject = null;
        // When the lookup is not user-specific, userId can still be non-null if passed in, and it
        // is handed to createCriteria unchanged.
        if (isUserSpecific) {
            Criteria userCri = new Criteria(new Column(tableName, "USERID"), userId, QueryConstants.EQUAL);
            dataObject = PersistenceHandler.getObjects(tableName, userCri);
        } else {
            dataObject = PersistenceHandler.getTable(tableName);
        }
        if (dataObject.containsTable(tableName)) {

            // These loop bounds are written out rather than taken from the NO_OF_* constants, so a
            // change in one place must be made in the other. A row is expected for every column
            // name, since row1 is used without a check.
            for (int i = 1; i <= 9; i++) {
                Criteria crit = createCriteria(tableName, COLUMNNAME, userId, "COLUMN_CHAR" + i, accId);
                Row row1 = dataObject.getRow(tableName, crit);
                valueHash.put("labelname_char" + i, row1.get(LABELNAME));
                valueHash.put("description_char" + i, row1.get(DESCRIPTION));
                valueHash.put("defaultvalue_char" + i, row1.get(DEFAULTVALUE));
            }
            for (int i = 1; i <= 4; i++) {
                Criteria crit = createCriteria(tableName, COLUMNNAME, userId, "COLUMN_LONG" + i, accId);
                Row row1 = dataObject.getRow(tableName, crit);
                valueHash.put("labelname_long" + i, row1.get(LABELNAME));
                valueHash.put("description_long" + i, row1.get(DESCRIPTION));
                valueHash.put("defaultvalue_long" + i, row1.get(DEFAULTVALUE));
            }
            for (int i = 1; i <= 3; i++) {
                Criteria crit = createCriteria(tableName, COLUMNNAME, userId, "COLUMN_SCHAR" + i, accId);
                Row row1 = dataObject.getRow(tableName, crit);
                valueHash.put("labelname_schar" + i, row1.get(LABELNAME));
                valueHash.put("description_schar" + i, row1.get(DESCRIPTION));
                valueHash.put("defaultvalue_schar" + i, row1.get(DEFAULTVALUE));
            }
            for (int i = 1; i <= 4; i++) {
                Criteria crit = createCriteria(tableName, COLUMNNAME, userId, "COLUMN_DATE" + i, accId);
                Row row1 = dataObject.getRow(tableName, crit);
                valueHash.put("labelname_date" + i, row1.get(LABELNAME));
                valueHash.put("description_date" + i, row1.get(DESCRIPTION));
                valueHash.put("defaultvalue_date" + i, row1.get(DEFAULTVALUE));
            }
            // Only these two tables carry file columns. For any other table the map has no *_file
            // keys.
            if (tableName.equals("Ptrx_ResCustAtri") || tableName.equals("Ptrx_AccountCustomAttribute")) {
                for (int i = 1; i <= 4; i++) {
                    Criteria crit = createCriteria(tableName, COLUMNNAME, userId, "COLUMN_FILE" + i, accId);
                    Row row1 = dataObject.getRow(tableName, crit);
                    valueHash.put("labelname_file" + i, row1.get(LABELNAME));
                    valueHash.put("description_file" + i, row1.get(DESCRIPTION));
                    valueHash.put("defaultvalue_file" + i, row1.get(DEFAULTVALUE));
                }
            }
        }
        return valueHash;
    }

    /**
     * Same as the three-argument overload with a null third argument.
     */
    public static ConcurrentHashMap<String, String> getCustomFieldUserDefinedColumnName(String tableName, boolean isUserSpecific) throws Exception {
        return getCustomFieldUserDefinedColumnName(tableName, isUserSpecific, null);
    }


}
