/*
 * Maintains user-defined additional fields for resources, accounts and personal categories. It
 * covers the definition rows (label, description and default value per fixed slot), the table-view
 * column rows that display those fields, and the files stored for file slots. Each type has a
 * fixed number of slots: nine character, four numeric, three password, four date and four file,
 * and the loops, aliases and index offsets below all follow those counts. Submitted labels arrive
 * as request parameters such as labelname_char1. They are compared with stored rows into per-type
 * change JSON, turned into one audit text by printReasonForAllTypes, and written through
 * PersistenceHandler. View columns are changed by deleting additional-field rows and adding new
 * ones above a computed last index, followed by clearing the cache repository.
 */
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
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import java.util.logging.Level;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import java.util.Map;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.UpdateQueryImpl;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TreeSet;
import com.adventnet.client.util.LookUpUtil;
import com.adventnet.client.util.StaticLists;
import com.adventnet.client.view.UserPersonalizationAPI;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.utils.ResourceDetails;
import java.io.File;
import java.io.FileInputStream;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.passtrix.utils.TOTPUtils;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;




/**
 * Various helper methods to handle User Defined Additional Fields
 */

public class UserDefinedFields {

    /**
     * Column index at which additional-field columns start in view configurations. The index
     * helpers further down use a literal 30 for the same boundary, so a change here must be made
     * there as well.
     */
    public static final int ADDITIONAL_FIELDS_STARTING_COLUMN_INDEX = 30;
    Hashtable columnNames = new Hashtable();
    /**
     * Field definitions queued by addToList, kept in call order. updateUserDefinedDB writes one
     * row for each entry.
     */
    ArrayList<Properties> typeNames = new ArrayList<Properties>();
    Hashtable defaultValues = new Hashtable();
    /**
     * Table that updateUserDefinedDB seeds. It is an instance field, so every new instance targets
     * this web-account custom attribute table unless it is reassigned.
     */
    String mainTable = "Ptrx_MailAccCustAtri";
    static final String NUMERIC = "NUMERIC";
    static final String CHARACTER = "CHARACTER";
    static final String PASSWORD = "PASSWORD";
    static final String LIST = "LIST";
    /**
     * These names serve both as Properties keys in addToList and as column names of the custom
     * attribute rows, so each must match a real column of those tables.
     */
    static final String DEFAULTVALUE = "DEFAULTVALUE";
    static final String COLUMNNAME = "COLUMNNAME";
    static final String LABELNAME = "LABELNAME";
    static final String TYPE = "TYPE";
    static final String DESCRIPTION = "DESCRIPTION";
    /**
     * Maps the identifiers a client may send for a resource file slot, either the view alias
     * C21–C24 or UDF_FILE1–UDF_FILE4, to the stored COLUMNNAME. The static block fills it and
     * getRealColumnName reads it.
     */
    private static HashMap<String, String> colHash = new HashMap<String, String>();
    /**
     * Account counterpart of colHash. Aliases A21–A24 and UDF_FILE1–UDF_FILE4 map to
     * COLUMN_FILE1–COLUMN_FILE4, which are stored in ACCCOLUMNNAME of the account file table.
     */
    private static HashMap<String, String> acolHash = new HashMap<String, String>();
    private static Logger log = Logger.getLogger(UserDefinedFields.class.getName());

    /**
     * Slot counts per field type. They sum to 24 (9 + 4 + 3 + 4 + 4), matching the 24 aliases
     * C1–C24 and A1–A24 used for views with different aliases. The loops in this class repeat
     * these numbers as literals.
     */
    public static final int NO_OF_CHARACTER_ADD_COLS = 9;
    public static final int NO_OF_NUMERIC_ADD_COLS = 4;
    public static final int NO_OF_PASSWORD_ADD_COLS = 3;
    public static final int NO_OF_DATE_ADD_COLS = 4;
    public static final int NO_OF_FILE_ADD_COLS = 4;

    //Account View Names
    public static List<String> accountAllAdditionalFieldViewNames = null;
    /**
     * Account views whose additional-field columns use aliases A1–A24 instead of UDF_ names.
     * addNewUDFColumnsForAllViews checks membership by the full view name, or by the part before
     * the first underscore.
     */
    public static List<String> accountAdditionalFieldViewNamesWithDifferentColumnAliases = null;

    //Resource View Names
    public static List<String> resourceAllAdditionalFieldViewNames = null;
    /**
     * Resource views whose additional-field columns use aliases C1–C24 instead of UDF_ names.
     * Membership is tested the same way as for the account list.
     */
    public static List<String> resourceAdditionalFieldViewNamesWithDifferentColumnAliases = null;

    //Default personal account category -> [account table, custom attribute table]
    public static Hashtable<String, ArrayList<String>> defaultPersonalAccountTables = new Hashtable<String, ArrayList<String>>();
    //Lower-cased default personal column name -> i18n key of its label
    public static HashMap<String, String> i18NValueOfDefaultPersonalColumns = new HashMap<String, String>();
    /**
     * Column names of the default personal tables that are listed as hidden. They are stored
     * lower-cased, so a lookup must lower-case the name first.
     */
    public static ArrayList<String> defaultUDFTablesHiddenColumns = new ArrayList<String>();

    //Static Block
    static {

        // Arrays.asList returns a fixed-size list, so nothing can be added to this list later.
        // Code that needs more entries must copy it first, as the resource block below does.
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

        // The account full-view list has the same content as the alias list. It is copied and
        // wrapped unmodifiable so callers cannot change the set of views that get cleaned and
        // rebuilt.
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

        // Copied into an ArrayList because the fixed-size list from Arrays.asList cannot take the
        // two resource-group views appended next.
        resourceAllAdditionalFieldViewNames = new ArrayList(resourceAdditionalFieldViewNamesWithDifferentColumnAliases);
        // These two views are only in the full resource list. They are cleaned by
        // deleteResourceUDFColumnsFromAllViews, but addNewUDFColumnsForAllViews gives them UDF_
        // aliases rather than C aliases.
        Collections.addAll(resourceAllAdditionalFieldViewNames, "ResOfResourceGroup",
                "CritResOfResourceGroup");
        resourceAllAdditionalFieldViewNames = Collections.unmodifiableList(resourceAllAdditionalFieldViewNames);

        // Both the C21–C24 view aliases and the UDF_FILE names resolve to the same stored slot
        // names, so either naming can be used to fetch a resource file.
        colHash.put("C21", "COLUMN_FILE1");
        colHash.put("C22", "COLUMN_FILE2");
        colHash.put("C23", "COLUMN_FILE3");
        colHash.put("C24", "COLUMN_FILE4");
        colHash.put("UDF_FILE1", "COLUMN_FILE1");
        colHash.put("UDF_FILE2", "COLUMN_FILE2");
        colHash.put("UDF_FILE3", "COLUMN_FILE3");
        colHash.put("UDF_FILE4", "COLUMN_FILE4");
        acolHash.put("A21", "COLUMN_FILE1");
        acolHash.put("A22", "COLUMN_FILE2");
        acolHash.put("A23", "COLUMN_FILE3");
        acolHash.put("A24", "COLUMN_FILE4");
        acolHash.put("UDF_FILE1", "COLUMN_FILE1");
        acolHash.put("UDF_FILE2", "COLUMN_FILE2");
        acolHash.put("UDF_FILE3", "COLUMN_FILE3");
        acolHash.put("UDF_FILE4", "COLUMN_FILE4");

        // Each default personal category maps to a two-element list: index 0 is the account table
        // and index 1 is its custom attribute table. A fresh list is built per category so the map
        // entries do not share one list.
        ArrayList<String> temp = new ArrayList<String>(2);
        temp.add("Ptrx_MailAccount");
        temp.add("Ptrx_MailAccCustAtri");
        defaultPersonalAccountTables.put("Web Accounts", temp);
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

        // Keys are lower-cased here so comparisons do not depend on how column names are cased
        // elsewhere.
        defaultUDFTablesHiddenColumns.add("USERID".toLowerCase());
        defaultUDFTablesHiddenColumns.add("MAILID".toLowerCase());
        defaultUDFTablesHiddenColumns.add("CREDITCARDID".toLowerCase());
        defaultUDFTablesHiddenColumns.add("IS_FAVOURITE".toLowerCase());

        // Keys are lower-cased column names of the default personal tables, and values are message
        // keys to be localized later. An exception here is only printed, which would leave the map
        // partly filled.
        try {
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
     * Returns the mapped value cast to String, or an empty string when the key is absent or maps
     * to null. A non-String value fails the cast with ClassCastException.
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
     * Converts the SecretKey to its string form and calls the string overload, which converts it
     * back to a key before decrypting.
     */
    public static String getValueFromRow(Row valueRow, String key, SecretKey personalKey) throws Exception {
        return getValueFromRow(valueRow,key,PassTrixEncryptionManager.convertSecretKeyToString.apply(personalKey));
    }

    /**
     * Decrypts the column's stored cipher text with the personal key. A null row or a null column
     * value returns an empty string without using the key.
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
     * Chooses decoding by column name. Names containing COLUMN_DATE are read as Timestamps and
     * formatted MM/dd/yyyy by getDateString. Names containing COLUMN_SCHAR are HTML-decoded and
     * then decrypted. Any other value is returned through toString. A missing row or value gives
     * an empty string.
     */
    public static String getValueFromResourceRow(Row valueRow, String key) throws Exception {
        String toRet = "";
        if (valueRow != null && valueRow.get(key) != null) {
            if (key.indexOf("COLUMN_DATE") != -1) {
                Timestamp st = (Timestamp) valueRow.get(key);
                return getDateString(st);
            } else if (key.indexOf("COLUMN_SCHAR") != -1) {
                // The order matters: the stored password value is HTML-decoded before it is passed
                // to decrypt.
                String value = (String) valueRow.get(key);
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
     * Queues one field definition as a Properties object. Properties.setProperty puts into a
     * Hashtable, which throws NullPointerException on a null value, so every argument must be
     * non-null.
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
     * Returns the live list, not a copy, so changes made by the caller affect what
     * updateUserDefinedDB writes.
     */
    public ArrayList getPropertyList() {
        return typeNames;
    }


    /**
     * Seeds mainTable from the queued definitions only when the fetched DataObject holds no rows
     * for it. Every seeded row gets the literal description "Description". When rows already
     * exist, the fetched DataObject is written back unchanged.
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
        // Runs on both paths, so it is either the freshly built DataObject or the existing rows
        // that are passed to update.
        PersistenceHandler.update(dObj);
    }

    /**
     * Overload for callers with no account scope; the account ID is passed on as null.
     */
    public static HashMap getCustomFieldLabels(String tableName, boolean isUserSpecific) throws Exception {
        return getCustomFieldLabels(tableName, isUserSpecific, null);
    }

    /**
     * Resolves the current user only for user-specific lookups. Otherwise userId stays null, and
     * createCriteria then matches on column name alone and ignores accId as well.
     */
    public static HashMap getCustomFieldLabels(String tableName, boolean isUserSpecific, Long accId) throws Exception {
        Long userId = null;
        if (isUserSpecific) {
            userId = PasstrixliteUtil.getUserId();
        }
        return getCustomFieldLabels(tableName, isUserSpecific, accId, userId);
    }

    /**
     * Builds a map keyed labelname_<type><n>, description_<type><n> and defaultvalue_<type><n> for
     * the character, numeric, password and date slots. File slots are added only for the resource
     * and account tables. It expects one definition row per slot, as createCustomFieldsValue
     * creates them, because each looked-up row is read directly. With no rows the map is returned
     * empty.
     */
    public static HashMap getCustomFieldLabels(String tableName, boolean isUserSpecific, Long accId, Long userId) throws Exception {

        HashMap valueHash = new HashMap();
        DataObject dataObject = null;
        // User-specific lookups fetch only that user's rows. Otherwise the whole table is loaded
        // and the per-slot criteria narrow it down in memory.
        if (isUserSpecific) {
            Criteria userCri = new Criteria(new Column(tableName, "USERID"), userId, QueryConstants.EQUAL);
            dataObject = PersistenceHandler.getObjects(tableName, userCri);
        } else {
            dataObject = PersistenceHandler.getTable(tableName);
        }
        if (dataObject.containsTable(tableName)) {

            for (int i = 1; i <= 9; i++) {
                // Example: for i = 3 the criteria matches COLUMNNAME COLUMN_CHAR3, plus USERID and
                // UDFACCOUNTID when a user is given. The row's values are stored under
                // labelname_char3, description_char3 and defaultvalue_char3.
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
            // Only these two tables have file slots; the personal tables stop at the date slots.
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

    public static ConcurrentHashMap<String, String> getCustomFieldUserDefinedColumnName(String tableName, boolean isUserSpecific) throws Exception {
        return getCustomFieldUserDefinedColumnName(tableName, isUserSpecific, null);
    }
  
  /**
   * Maps each stored column name, such as COLUMN_LONG2, to its label, and skips slots whose label
   * is null or empty. The result therefore lists only configured fields. The null check is also
   * required because ConcurrentHashMap rejects null values.
   */
  public static ConcurrentHashMap<String, String> getCustomFieldUserDefinedColumnName(String tableName, boolean isUserSpecific,Long accId) throws Exception {
    ConcurrentHashMap<String, String> colName = new ConcurrentHashMap<String, String>();
    DataObject dataObject = null;
    Long userId = null;
    // The user is looked up here rather than passed in, so this overload always scopes to the
    // current user when isUserSpecific is set.
    if(isUserSpecific){
      userId =PasstrixliteUtil.getUserId();     
      Criteria userCri = new Criteria(new Column(tableName, "USERID"), userId, 0);
      dataObject = PersistenceHandler.getObjects(tableName, userCri);  
      }else{
        dataObject = PersistenceHandler.getTable(tableName);
      }
    String temp = null;
    Criteria crit;
    // Slot counts 9, 4, 3, 4 and 4 match the NO_OF_*_ADD_COLS constants. File slots again apply
    // only to the resource and account tables.
    if (dataObject.containsTable(tableName)) {
      for (int i = 1; i <= 9; i++) {
        crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_CHAR" + i, accId);
        Row row1 = dataObject.getRow(tableName, crit);
        temp = (String) row1.get("LABELNAME");
        if (temp != null && !temp.equals("")) {
          colName.put("COLUMN_CHAR" + i, temp);
        }
      }
      for (int i = 1; i <= 4; i++) {
        crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_LONG" + i, accId);
        Row row1 = dataObject.getRow(tableName, crit);
        temp = (String) row1.get("LABELNAME");
        if (temp != null && !temp.equals("")) {
          colName.put("COLUMN_LONG" + i, temp);
        }
      }
      for (int i = 1; i <= 3; i++) {
        crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_SCHAR" + i, accId);
        Row row1 = dataObject.getRow(tableName, crit); 
        temp = (String) row1.get("LABELNAME");
        if (temp != null && !temp.equals("")) {
          colName.put("COLUMN_SCHAR" + i, temp);
        }
      }
      for (int i = 1; i <= 4; i++) {
        crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_DATE" + i, accId);
        Row row1 = dataObject.getRow(tableName, crit); 
        temp = (String) row1.get("LABELNAME");
        if (temp != null && !temp.equals("")) {
          colName.put("COLUMN_DATE" + i, temp);
        }
      }
      if(tableName.equals("Ptrx_ResCustAtri") || tableName.equals("Ptrx_AccountCustomAttribute"))  {
        for (int i = 1; i <= 4; i++) {
          crit = createCriteria(tableName, "COLUMNNAME", userId,"COLUMN_FILE" + i, accId);
          Row row1 = dataObject.getRow(tableName, crit);
          temp = (String) row1.get("LABELNAME");
          if (temp != null && !temp.equals("")) {
            colName.put("COLUMN_FILE" + i, temp);
          }
        }
      }
    }
    return colName;
  }
  
  /**
   * Returns true as soon as one account file-slot row carries a non-empty label. Rows are selected
   * by matching COLUMNNAME against COLUMN_FILE with comparator 10. Returns false when no row
   * qualifies or none come back.
   */
  public static boolean isAccountCustomFileConfigured()  throws Exception
  {
    boolean isConfigured = false;
    Criteria criteria = new Criteria(new Column("Ptrx_AccountCustomAttribute", "COLUMNNAME"), "COLUMN_FILE", 10);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", criteria);
    String labelName = null;
    if (dataObj.containsTable("Ptrx_AccountCustomAttribute")) 
    {
      Iterator rows = dataObj.getRows("Ptrx_AccountCustomAttribute");
      Row row = null;
      while (rows.hasNext() ) 
      {
        row = (Row) rows.next();
        labelName = (String)row.get("LABELNAME");
        if(labelName !=null && !"".equals(labelName))
        {
          isConfigured = true;
          break;
        }
      }
    }
    return isConfigured;
  }
  
  /**
   * For each labelled resource file slot, deletes the Ptrx_TypeLabelMap rows whose LABELNAME is
   * the RES-prefixed label. That is the same name disableResAddnlFileFields uses when it adds
   * them. A null OS list ends the method before any deletion.
   */
  public static void deleteLabelMapsAdditionalResourceFileFields() throws Exception
  {
	  ArrayList osIds = PersistenceHandler.getOsIds();
	  if(osIds == null ) {
		  return;
	  }
	  
		Criteria criteria = new Criteria(new Column("Ptrx_ResCustAtri", "COLUMNNAME"), "COLUMN_FILE", 10);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResCustAtri", criteria);
		String labelName = null;
		if (dataObj.containsTable("Ptrx_ResCustAtri")) 
		{
			Iterator rows = dataObj.getRows("Ptrx_ResCustAtri");
			Row row = null;
			while (rows.hasNext()) 
			{
				row = (Row) rows.next();
				labelName = (String)row.get("LABELNAME");
				if((labelName !=null && !"".equals(labelName)))
				{
					// The RES prefix keeps resource labels apart from account labels, which use an
					// ACC prefix, in the shared map table. An account field with the same label
					// therefore keeps its map rows.
					labelName = "PMP__RES__"+labelName;
					Criteria delCriteria = new Criteria(new Column("Ptrx_TypeLabelMap", "LABELNAME"), labelName, 0);
					PersistenceHandler.delete(delCriteria);
				}

			}
		}
  }
  
  
  /**
   * Account counterpart of the resource method above: deletes Ptrx_TypeLabelMap rows for each
   * labelled account file slot, using the ACC-prefixed label.
   */
  public static void deleteLabelMapsAdditionalAccountFileFields() throws Exception
  {
	  ArrayList osIds = PersistenceHandler.getOsIds();
	  if(osIds == null ) {
		  return;
	  }
	  
		Criteria criteria = new Criteria(new Column("Ptrx_AccountCustomAttribute", "COLUMNNAME"), "COLUMN_FILE", 10);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", criteria);
		String labelName = null;
		if (dataObj.containsTable("Ptrx_AccountCustomAttribute")) 
		{
			Iterator rows = dataObj.getRows("Ptrx_AccountCustomAttribute");
			Row row = null;
			while (rows.hasNext()) 
			{
				row = (Row) rows.next();
				labelName = (String)row.get("LABELNAME");
				if((labelName !=null && !"".equals(labelName)))
				{
					// The ACC prefix matches the one disableAccAddnlFileFields and
					// getAccFileNotConfiguredList use, so all three refer to the same map rows.
					labelName = "PMP__ACC__"+labelName;
					Criteria delCriteria = new Criteria(new Column("Ptrx_TypeLabelMap", "LABELNAME"), labelName, 0);
					PersistenceHandler.delete(delCriteria);
				}

			}
		}
  }
  
  /**
   * Adds one Ptrx_TypeLabelMap row for each pair of OS id and RES-prefixed label, for each
   * labelled resource file slot, skipping pairs already present. The whole table is then written
   * in one update. Example: with two OS ids and the labels Scan and Deed, up to four rows are
   * added.
   */
  public static void disableResAddnlFileFields() throws Exception
  {
    ArrayList osIds = PersistenceHandler.getOsIds();
    if(osIds == null)
    {
      return;
    }
    int size = osIds.size();
    Criteria criteria = new Criteria(new Column("Ptrx_ResCustAtri", "COLUMNNAME"), "COLUMN_FILE", 10);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResCustAtri", criteria);
    // The whole map table is loaded so that findRow can detect existing pairs in memory before a
    // new row is added.
    DataObject typeLabelObj = PersistenceHandler.getObjects("Ptrx_TypeLabelMap",(Criteria)null);
    String labelName = null;
    if (dataObj.containsTable("Ptrx_ResCustAtri")) {
      Iterator rows = dataObj.getRows("Ptrx_ResCustAtri");
      Row row = null;
      while (rows.hasNext()) {
        row = (Row) rows.next();
        labelName = (String)row.get("LABELNAME");
        if(labelName ==null ||"".equals(labelName))
        {
          continue;
        }
        labelName = "PMP__RES__"+labelName;
        for(int i=0;i<size;i++)
        {
          Long osId = (Long)osIds.get(i);
          Row r = new Row("Ptrx_TypeLabelMap");
          r.set("OSID", osId);
          r.set("LABELNAME", labelName);
          // findRow matches on the values set in r (OSID and LABELNAME), so a pair that is already
          // mapped is not added a second time.
          if(typeLabelObj.findRow(r) == null)
          {
            typeLabelObj.addRow(r);
          }
        }
      }
    }
    PersistenceHandler.update(typeLabelObj);
  }
  /**
   * Account counterpart of disableResAddnlFileFields. It writes ACC-prefixed labels, and the same
   * duplicate check means repeated calls add nothing new.
   */
  public static void disableAccAddnlFileFields() throws Exception
  {
    ArrayList osIds = PersistenceHandler.getOsIds();
    if(osIds == null)
    {
      return;
    }
    int size = osIds.size();
    Criteria criteria = new Criteria(new Column("Ptrx_AccountCustomAttribute", "COLUMNNAME"), "COLUMN_FILE", 10);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", criteria);
    DataObject typeLabelObj = PersistenceHandler.getObjects("Ptrx_TypeLabelMap",(Criteria)null);
    String labelName = null;
    if (dataObj.containsTable("Ptrx_AccountCustomAttribute")) {
      Iterator rows = dataObj.getRows("Ptrx_AccountCustomAttribute");
      Row row = null;
      while (rows.hasNext()) {
        row = (Row) rows.next();
        labelName = (String)row.get("LABELNAME");
        if(labelName ==null ||"".equals(labelName))
        {
          continue;
        }
        labelName = "PMP__ACC__"+labelName;
        for(int i=0;i<size;i++)
        {
          Long osId = (Long)osIds.get(i);
          Row r = new Row("Ptrx_TypeLabelMap");
          r.set("OSID", osId);
          r.set("LABELNAME", labelName);
          if(typeLabelObj.findRow(r) == null)
          {
            typeLabelObj.addRow(r);
          }
        }
      }
    }
    PersistenceHandler.update(typeLabelObj);
  }
  
  
 
  /**
   * Collects the ACC-prefixed labels of the account file slots, then returns OPERATINGSYSTEM for
   * Ptrx_ResourceSystem rows. Their OSID is compared, using comparator 9, against the distinct
   * OSIDs mapped to those labels. With no labelled slot no criteria is set and every resource
   * system is listed. A query failure is logged at INFO and returns the names collected so far.
   */
  public static ArrayList<String> getAccFileNotConfiguredList()  throws Exception
  {
    ArrayList<String> resTypeList = new ArrayList<String>();
    ArrayList<String> addnlColumnList = new ArrayList<String>();
    
    Criteria criteria = new Criteria(new Column("Ptrx_AccountCustomAttribute", "COLUMNNAME"), "COLUMN_FILE", 10);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", criteria);
    String labelName = null;
    if (dataObj.containsTable("Ptrx_AccountCustomAttribute")) 
    {
      Iterator<Row> rows = dataObj.getRows("Ptrx_AccountCustomAttribute");
      Row row = null;
      while (rows.hasNext() ) 
      {
        row = rows.next();
        labelName = (String)row.get("LABELNAME");
        if(labelName !=null && !"".equals(labelName))
        {
          // The prefix must match the one disableAccAddnlFileFields writes, or the subquery below
          // finds no OSIDs.
          addnlColumnList.add("PMP__ACC__"+labelName);
        }
      }
    }
    
    SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceSystem"));
    query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
     
    if(!addnlColumnList.isEmpty())
    {
      SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Ptrx_TypeLabelMap"));
      subQuery.addSelectColumn(Column.getColumn("Ptrx_TypeLabelMap", "OSID").distinct());
      // The subquery matches LABELNAME against the whole array of prefixed labels using comparator
      // 8, and distinct() keeps each OSID once.
      subQuery.setCriteria(new Criteria(new Column("Ptrx_TypeLabelMap", "LABELNAME"), addnlColumnList.toArray(), 8));
      query.setCriteria(new Criteria(new Column("Ptrx_ResourceSystem", "OSID"), new DerivedColumn("OSID", subQuery), 9));
    }
    // try-with-resources closes both the DataSet and the query utility, even when reading fails
    // part way.
    try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query))
    {
      while(dataSet.next())
      {
        resTypeList.add(dataSet.getString("OPERATINGSYSTEM"));
      }
    }
    catch(Exception exception)
    {
      log.log(Level.INFO, exception.getMessage());
    }
    return resTypeList;
  }
  /*Returns true when the number of type-label map rows differs from the number of additional columns*/
  private static boolean checkTypeLabelMap(DataObject dObj,ArrayList<String> addnlColumnList) throws Exception
  {
    // Counts every map row in dObj regardless of its label and compares the count with the size of
    // the column list.
    int size = addnlColumnList.size();
    int count = 0;
    Iterator<Row> rows = dObj.getRows("Ptrx_TypeLabelMap");
    while(rows.hasNext())
    {
      rows.next();
      count++;
    }
    if(size == count)
    {
      return false;
    }
    else
    {
      return true;
    }
  }
  /**
   * Builds two parallel arrays for a view. VIEWCOLS holds column aliases: IS_FAVOURITE, EDIT,
   * UDF_<type><n> for each non-blank submitted label in the order char, long, schar, date, then
   * TAGS. DISPCOLS holds the display texts at the same positions. File slots are not included.
   * Note that dispList feeds VIEWCOLS and viewList feeds DISPCOLS.
   */
  public static HashMap getViewColumns(HttpServletRequest request) throws Exception{
    ArrayList viewList = new ArrayList();
    ArrayList dispList = new ArrayList();
    
    viewList.add(I18NUserUtil.getMsg("pmp.acd.Favourite_Passwords"));
    dispList.add("IS_FAVOURITE");
    
    viewList.add(I18NUserUtil.getMsg("mc.components.filter.Edit"));
    dispList.add("EDIT");
    
    for (int i = 1; i <= 9; i++) {
      String str = request.getParameter("labelname_char" + i);
      // Blank and missing labels are skipped in both lists together, which keeps each alias at the
      // same position as its display text.
      if(str!=null && !(str.trim().equals(""))){
        viewList.add(str);
        dispList.add("UDF_CHAR"+i);
      }
    }
    for (int i = 1; i <= 4; i++) {
      String str = request.getParameter("labelname_long" + i);
      if(str!=null && !(str.trim().equals(""))){
        viewList.add(str);
        dispList.add("UDF_LONG"+i);
      }
    }
    for (int i = 1; i <= 3; i++) {
      String str =request.getParameter("labelname_schar" + i);
      if(str!=null && !(str.trim().equals(""))){
        viewList.add(str);
        dispList.add("UDF_SCHAR"+i);
      }
    }
    for (int i = 1; i <= 4; i++) {
      String str = request.getParameter("labelname_date" + i);
      if(str!=null && !(str.trim().equals(""))){
        viewList.add(str);
        dispList.add("UDF_DATE"+i);
      }
    }
     
    viewList.add(I18NUserUtil.getMsg("java.ChartController.Tags"));
    dispList.add("TAGS");
    
    HashMap hash = new HashMap();
    hash.put("VIEWCOLS", dispList.toArray(new String[0]));
    hash.put("DISPCOLS", viewList.toArray(new String[0]));
    
    return hash;
  }
  
  /**
   * Same layout as getViewColumns, but labels come from the category's stored definition rows
   * rather than the request. The additional fields appear in the order the fetch returns the rows.
   */
  public static HashMap<String,String[]> getPersonalCustomCategoryViewColumns(Long udfAccountId) throws Exception
  {
    ArrayList<String> viewList = new ArrayList<String>();
    ArrayList<String> dispList = new ArrayList<String>();

    viewList.add(I18NUserUtil.getMsg("pmp.acd.Favourite_Passwords"));
    dispList.add("IS_FAVOURITE");

    viewList.add(I18NUserUtil.getMsg("mc.components.filter.Edit"));
    dispList.add("EDIT");
    
    Criteria crit = new Criteria(new Column("Ptrx_UDFAccCustAtri", "UDFACCOUNTID"),udfAccountId,0);
    DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccCustAtri",crit);
    if(dObj.containsTable("Ptrx_UDFAccCustAtri"))
    {
      Iterator<?> iter = dObj.getRows("Ptrx_UDFAccCustAtri");
      while(iter.hasNext())
      {
        String labelName = null;
        Row r = (Row) iter.next();
        String customFieldName = null;
        labelName = (String) r.get("LABELNAME");
        if (labelName != null && !labelName.trim().equals(""))
        {
          customFieldName = (String)r.get("COLUMNNAME");
          String dispName = null;
          // The slot digit is the last character of the stored name, which works because slot
          // numbers stay below 10. Example: COLUMN_LONG3 becomes UDF_LONG3.
          char val = customFieldName.charAt(customFieldName.length() - 1);
          if(customFieldName.startsWith("COLUMN_CHAR"))
          {
            dispName = "UDF_CHAR"+val;
          }
          if(customFieldName.startsWith("COLUMN_LONG"))
          {
            dispName = "UDF_LONG"+val;
          }
          if(customFieldName.startsWith("COLUMN_SCHAR"))
          {
            dispName = "UDF_SCHAR"+val;
          }
          if(customFieldName.startsWith("COLUMN_DATE"))
          {
            dispName = "UDF_DATE"+val;
          }
          viewList.add(labelName);
          dispList.add(dispName);
        }
      }
    }
    viewList.add(I18NUserUtil.getMsg("java.ChartController.Tags"));
    dispList.add("TAGS");

    HashMap<String,String[]> hash = new HashMap<String,String[]>();
    hash.put("VIEWCOLS", dispList.toArray(new String[0]));
    hash.put("DISPCOLS", viewList.toArray(new String[0]));
    return hash;
  }

  /**
   * Returns LABELNAME of the last matching row, or null when none match. The match is on the
   * column name, plus USERID when user-specific and UDFACCOUNTID when an account is given. Each
   * call is a separate database fetch.
   */
  public static String getCFValue(String labelName_char1, Long userId, Long accountId, String tablename, boolean isUserSpecific) throws Exception{
    String CFValue = null;
    Criteria criteria = null;
    criteria = new Criteria(new Column(tablename,"COLUMNNAME"),labelName_char1,0);
    if(isUserSpecific){
      criteria = criteria.and(new Criteria(new Column(tablename,"USERID"),userId,0));
    }
    if(accountId != null){
    criteria = criteria.and(new Criteria(new Column(tablename,"UDFACCOUNTID"),accountId,0));
    }
    DataObject udfDO = PersistenceHandler.getObjects(tablename,criteria);
    Iterator it = udfDO.getRows(tablename);
    while(it.hasNext()){
      Row rw = (Row) it.next();
      CFValue = (String) rw.get("LABELNAME");
    }
    return CFValue;
  }
  public static void updateCustomFieldTable(String tableName, HttpServletRequest requestMap, boolean isUserSpecific) throws Exception
  {
    updateCustomFieldTable(tableName,requestMap,isUserSpecific,false);
  }
  /**
   * Routes to the resource-account variant or the general one. Both are called without an account
   * scope, and the returned message is discarded here.
   */
  public static void updateCustomFieldTable(String tableName, HttpServletRequest requestMap, boolean isUserSpecific, boolean isResourceAccount) throws Exception
  {    
    if(isResourceAccount)
    {
      updateCustomFieldTableForResourceAccount(tableName, requestMap, isUserSpecific, null);
    }
    else{
      updateCustomFieldTable(tableName, requestMap, isUserSpecific, null);
    }
  }

     /**
     * Updates the custom field rows of the given table from the submitted request. For each custom field
     * it compares the stored label, description and default value with the submitted ones, collects the
     * changes into JSON objects grouped by field type, audits them and writes the rows back.
     *
     * @param tablename the custom field table
     * @param requestMap the request holding the submitted labels, descriptions and default values
     * @param isUserSpecific whether the rows are restricted to the requesting user
     * @param accountId the account the fields belong to, or null
     * @return the localized result message
     * @throws Exception
     */
    public static String updateCustomFieldTable(String tablename, HttpServletRequest requestMap, boolean isUserSpecific,Long accountId) throws Exception {
    	// Resource tables are detected by name containment, so the audit entry carries either the
    	// resource or the account operation type.
    	boolean isResourceAdditionalField = false;
    	if(tablename.contains("Ptrx_ResCustAtri")) {
    		isResourceAdditionalField = true;
    	}
    	String operationType = null;
    	if(isResourceAdditionalField) {
    		operationType = AuditConstants.resAdditionalFieldModified;
    	}
    	else {
    		operationType = AuditConstants.accAdditionalFieldModified;
    	}
    	// One change-JSON per field type. JSON keys carry a global slot index: character 1–9,
    	// numeric 10–13, password 14–16, date 17–20, file 21–24. enrichJsonWithCurrentColName
    	// subtracts a per-type offset to turn that index back into a column name.
    	JSONObject characterJson = new JSONObject();
    	JSONObject numericJson = new JSONObject();
    	JSONObject passwordJson = new JSONObject();
    	JSONObject dateJson = new JSONObject();
    	JSONObject fileJson = new JSONObject();
        Criteria crit = null;
        // Starts as the added message and switches to the modified message only when a stored,
        // non-null label differs from the submitted one. Changes to description or default value
        // alone leave it as added.
        String message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_added_successfully");
        Long userId = null;
        // Here the user comes from the request. crit stays null when neither user nor account
        // scope applies, and the fetch then returns every row of the table.
        if (isUserSpecific) {
          userId = PersistenceHandler.getUserId(requestMap);
          Column col1 = new Column(tablename, "USERID");
          crit = new Criteria(col1, userId, 0);
        }
        if(accountId != null){
            Column col2 = new Column(tablename, "UDFACCOUNTID");
            Criteria crit1 = new Criteria(col2, accountId, 0);
            // The account criteria is combined with the user criteria when both are present,
            // otherwise it is used alone.
            crit = crit == null ? crit1 : crit.and(crit1);
        }
        String userName = PasstrixliteUtil.getUserName(requestMap);
        String ipAddress = ClientUtil.getRemoteHost(requestMap);
        DataObject dataObj = PersistenceHandler.getObjects(tablename, crit);

        if (dataObj.containsTable(tablename)) {
          Iterator i = dataObj.getRows(tablename);
          while (i.hasNext()) {
            Row row = (Row) i.next();
            // Each slot branch reads the stored label, description and default again through the
            // getCF* helpers, which are separate queries. Only then is the row overwritten with
            // the request parameters.
            String col = (String)row.get("COLUMNNAME");
            if ("COLUMN_CHAR1".equals(col)) {
              String columnValue1 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue1 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue1 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              // Pattern in most branches: a stored null is recorded as old "" with the submitted
              // value. A stored value is recorded only when it differs from the submitted one, and
              // a missing parameter counts as different.
              if (columnValue1 != null) {
                if (!columnValue1.equals(requestMap.getParameter("labelname_char1"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue1", columnValue1);
                   characterJson.put("labelname_char1",requestMap.getParameter("labelname_char1"));
                }
              }
              else{
                   characterJson.put("columnValue1", "");
                   characterJson.put("labelname_char1",requestMap.getParameter("labelname_char1"));
               }
              if (descValue1 != null) {
                if (!descValue1.equals(requestMap.getParameter("description_char1"))){
                   characterJson.put("descValue1", descValue1);
                   characterJson.put("description_char1",requestMap.getParameter("description_char1"));
                }
              }
              else{
                   characterJson.put("descValue1", "");
                   characterJson.put("description_char1",requestMap.getParameter("description_char1"));
               }
              if (defaultValue1 != null) {
                if (!defaultValue1.equals(requestMap.getParameter("defaultvalue_char1"))){
                   characterJson.put("defaultValue1", defaultValue1);
                   characterJson.put("defaultvalue_char1",requestMap.getParameter("defaultvalue_char1"));
                   
                   // When only the default changed, the current label is kept as currentColName1
                   // so the audit text can name the field. In this method only slot 1 does this
                   // inline; for the other slots enrichJsonWithCurrentColName adds it later.
                   if(!characterJson.has("columnValue1")){ 
                     characterJson.put("currentColName1", columnValue1 != null ? columnValue1 : "");
                   }
                }
              }
              else{
                   characterJson.put("defaultValue1", "");
                   characterJson.put("defaultvalue_char1",requestMap.getParameter("defaultvalue_char1"));
                   
                    if(!characterJson.has("columnValue1")){ 
                     characterJson.put("currentColName1", columnValue1 != null ? columnValue1 : "");
                   }
               }
              // The row is overwritten with the submitted values even when nothing changed, so a
              // missing parameter sets that column to null.
              row.set("DESCRIPTION", requestMap.getParameter("description_char1"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char1"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char1"));
            }
            else if ("COLUMN_CHAR2".equals(col)) {
              String columnValue2 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue2 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue2 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue2 != null) {
                if (!columnValue2.equals(requestMap.getParameter("labelname_char2"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue2", columnValue2);
                   characterJson.put("labelname_char2",requestMap.getParameter("labelname_char2"));
                }
              }
              else{
                   characterJson.put("columnValue2", "");
                   characterJson.put("labelname_char2",requestMap.getParameter("labelname_char2"));
               }
              if (descValue2 != null) {
                // For this slot a stored description that is blank after trimming is never
                // recorded as a change, unlike the other character slots.
                if (!descValue2.equals(requestMap.getParameter("description_char2")) && !(("").equals(descValue2.trim()))){
                   characterJson.put("descValue2", descValue2);
                   characterJson.put("description_char2",requestMap.getParameter("description_char2"));
                }
              }
              else{
                   characterJson.put("descValue2", "");
                   characterJson.put("description_char2",requestMap.getParameter("description_char2"));
               }
              if (defaultValue2 != null) {
                if (!defaultValue2.equals(requestMap.getParameter("defaultvalue_char2"))){
                   characterJson.put("defaultValue2", defaultValue2);
                   characterJson.put("defaultvalue_char2",requestMap.getParameter("defaultvalue_char2"));
                }
              }
              else{
                   characterJson.put("defaultValue2", "");
                   characterJson.put("defaultvalue_char2",requestMap.getParameter("defaultvalue_char2"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char2"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char2"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char2"));
            }
            else if ("COLUMN_CHAR3".equals(col)) {
              String columnValue3 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue3 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue3 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue3 != null) {
                if (!columnValue3.equals(requestMap.getParameter("labelname_char3"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue3", columnValue3);
                   characterJson.put("labelname_char3",requestMap.getParameter("labelname_char3"));
                }
              }
              else{
                   characterJson.put("columnValue3", "");
                   characterJson.put("labelname_char3",requestMap.getParameter("labelname_char3"));
               }
              if (descValue3 != null) {
                if (!descValue3.equals(requestMap.getParameter("description_char3"))){
                   characterJson.put("descValue3", descValue3);
                   characterJson.put("description_char3",requestMap.getParameter("description_char3"));
                }
              }
              else{
                   characterJson.put("descValue3", "");
                   characterJson.put("description_char3",requestMap.getParameter("description_char3"));
               }
              if (defaultValue3 != null) {
                if (!defaultValue3.equals(requestMap.getParameter("defaultvalue_char3"))){
                   characterJson.put("defaultValue3", defaultValue3);
                   characterJson.put("defaultvalue_char3",requestMap.getParameter("defaultvalue_char3"));
                }
              }
              else{
                   characterJson.put("defaultValue3", "");
                   characterJson.put("defaultvalue_char3",requestMap.getParameter("defaultvalue_char3"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char3"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char3"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char3"));
            }
            else if ("COLUMN_CHAR4".equals(col)) {
              String columnValue4 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue4 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue4 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue4 != null) {
                if (!columnValue4.equals(requestMap.getParameter("labelname_char4"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue4", columnValue4);
                   characterJson.put("labelname_char4",requestMap.getParameter("labelname_char4"));
                }
              }
              else{
                   characterJson.put("columnValue4", "");
                   characterJson.put("labelname_char4",requestMap.getParameter("labelname_char4"));
               }
              if (descValue4 != null) {
                if (!descValue4.equals(requestMap.getParameter("description_char4"))){
                   characterJson.put("descValue4", descValue4);
                   characterJson.put("description_char4",requestMap.getParameter("description_char4"));
                }
              }
              else{
                   characterJson.put("descValue4", "");
                   characterJson.put("description_char4",requestMap.getParameter("description_char4"));
               }
              if (defaultValue4 != null) {
                if (!defaultValue4.equals(requestMap.getParameter("defaultvalue_char4"))){
                   characterJson.put("defaultValue4", defaultValue4);
                   characterJson.put("defaultvalue_char4",requestMap.getParameter("defaultvalue_char4"));
                }
              }
              else{
                   characterJson.put("defaultValue4", "");
                   characterJson.put("defaultvalue_char4",requestMap.getParameter("defaultvalue_char4"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char4"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char4"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char4"));
            }
            else if ("COLUMN_CHAR5".equals(col)) {
              String columnValue5 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue5 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue5 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue5 != null) {
                if (!columnValue5.equals(requestMap.getParameter("labelname_char5"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue5", columnValue5);
                   characterJson.put("labelname_char5",requestMap.getParameter("labelname_char5"));
                }
              }
              else{
                   characterJson.put("columnValue5", "");
                   characterJson.put("labelname_char5",requestMap.getParameter("labelname_char5"));
               }
              if (descValue5 != null) {
                if (!descValue5.equals(requestMap.getParameter("description_char5"))){
                   characterJson.put("descValue5", descValue5);
                   characterJson.put("description_char5",requestMap.getParameter("description_char5"));
                }
              }
              else{
                   characterJson.put("descValue5", "");
                   characterJson.put("description_char5",requestMap.getParameter("description_char5"));
               }
              if (defaultValue5 != null) {
                if (!defaultValue5.equals(requestMap.getParameter("defaultvalue_char5"))){
                   characterJson.put("defaultValue5", defaultValue5);
                   characterJson.put("defaultvalue_char5",requestMap.getParameter("defaultvalue_char5"));
                }
              }
              else{
                   characterJson.put("defaultValue5", "");
                   characterJson.put("defaultvalue_char5",requestMap.getParameter("defaultvalue_char5"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char5"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char5"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char5"));
            }
            else if ("COLUMN_CHAR6".equals(col)) {
              String columnValue6 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue6 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue6 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue6 != null) {
                if (!columnValue6.equals(requestMap.getParameter("labelname_char6"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue6", columnValue6);
                   characterJson.put("labelname_char6",requestMap.getParameter("labelname_char6"));
                }
              }
              else{
                   characterJson.put("columnValue6", "");
                   characterJson.put("labelname_char6",requestMap.getParameter("labelname_char6"));
               }
              if (descValue6 != null) {
                if (!descValue6.equals(requestMap.getParameter("description_char6"))){
                   characterJson.put("descValue6", descValue6);
                   characterJson.put("description_char6",requestMap.getParameter("description_char6"));
                }
              }
              else{
                   characterJson.put("descValue6", "");
                   characterJson.put("description_char6",requestMap.getParameter("description_char6"));
               }
              if (defaultValue6 != null) {
                if (!defaultValue6.equals(requestMap.getParameter("defaultvalue_char6"))){
                   characterJson.put("defaultValue6", defaultValue6);
                   characterJson.put("defaultvalue_char6",requestMap.getParameter("defaultvalue_char6"));
                }
              }
              else{
                   characterJson.put("defaultValue6", "");
                   characterJson.put("defaultvalue_char6",requestMap.getParameter("defaultvalue_char6"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char6"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char6"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char6"));
            }
            else if ("COLUMN_CHAR7".equals(col)) {
              String columnValue7 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue7 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue7 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue7 != null) {
                if (!columnValue7.equals(requestMap.getParameter("labelname_char7"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue7", columnValue7);
                   characterJson.put("labelname_char7",requestMap.getParameter("labelname_char7"));
                }
              }
              else{
                   characterJson.put("columnValue7", "");
                   characterJson.put("labelname_char7",requestMap.getParameter("labelname_char7"));
               }
              if (descValue7 != null) {
                if (!descValue7.equals(requestMap.getParameter("description_char7"))){
                   characterJson.put("descValue7", descValue7);
                   characterJson.put("description_char7",requestMap.getParameter("description_char7"));
                }
              }
              else{
                   characterJson.put("descValue7", "");
                   characterJson.put("description_char7",requestMap.getParameter("description_char7"));
               }
              if (defaultValue7 != null) {
                if (!defaultValue7.equals(requestMap.getParameter("defaultvalue_char7"))){
                   characterJson.put("defaultValue7", defaultValue7);
                   characterJson.put("defaultvalue_char7",requestMap.getParameter("defaultvalue_char7"));
                }
              }
              else{
                   characterJson.put("defaultValue7", "");
                   characterJson.put("defaultvalue_char7",requestMap.getParameter("defaultvalue_char7"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char7"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char7"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char7"));
            }
            else if ("COLUMN_CHAR8".equals(col)) {
              String columnValue8 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue8 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue8 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue8 != null) {
                if (!columnValue8.equals(requestMap.getParameter("labelname_char8"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue8", columnValue8);
                   characterJson.put("labelname_char8",requestMap.getParameter("labelname_char8"));
                }
              }
              else{
                   characterJson.put("columnValue8", "");
                   characterJson.put("labelname_char8",requestMap.getParameter("labelname_char8"));
               }
              if (descValue8 != null) {
                if (!descValue8.equals(requestMap.getParameter("description_char8"))){
                   characterJson.put("descValue8", descValue8);
                   characterJson.put("description_char8",requestMap.getParameter("description_char8"));
                }
              }
              else{
                   characterJson.put("descValue8", "");
                   characterJson.put("description_char8",requestMap.getParameter("description_char8"));
               }
              if (defaultValue8 != null) {
                if (!defaultValue8.equals(requestMap.getParameter("defaultvalue_char8"))){
                   characterJson.put("defaultValue8", defaultValue8);
                   characterJson.put("defaultvalue_char8",requestMap.getParameter("defaultvalue_char8"));
                }
              }
              else{
                   characterJson.put("defaultValue8", "");
                   characterJson.put("defaultvalue_char8",requestMap.getParameter("defaultvalue_char8"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char8"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char8"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char8"));
            }
            else if ("COLUMN_CHAR9".equals(col)) {
              String columnValue9 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue9 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue9 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue9 != null) {
                if (!columnValue9.equals(requestMap.getParameter("labelname_char9"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   characterJson.put("columnValue9", columnValue9);
                   characterJson.put("labelname_char9",requestMap.getParameter("labelname_char9"));
                }
              }
              else{
                   characterJson.put("columnValue9", "");
                   characterJson.put("labelname_char9",requestMap.getParameter("labelname_char9"));
               }
              if (descValue9 != null) {
                if (!descValue9.equals(requestMap.getParameter("description_char9"))){
                   characterJson.put("descValue9", descValue9);
                   characterJson.put("description_char9",requestMap.getParameter("description_char9"));
                }
              }
              else{
                   characterJson.put("descValue9", "");
                   characterJson.put("description_char9",requestMap.getParameter("description_char9"));
               }
              if (defaultValue9 != null) {
                if (!defaultValue9.equals(requestMap.getParameter("defaultvalue_char9"))){
                   characterJson.put("defaultValue9", defaultValue9);
                   characterJson.put("defaultvalue_char9",requestMap.getParameter("defaultvalue_char9"));
                }
              }
              else{
                   characterJson.put("defaultValue9", "");
                   characterJson.put("defaultvalue_char9",requestMap.getParameter("defaultvalue_char9"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_char9"));
              row.set("LABELNAME", requestMap.getParameter("labelname_char9"));
              row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_char9"));
            }
            else if ("COLUMN_LONG1".equals(col)) {
              String columnValue10 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue10 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue10 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
                // Numeric keys use the global index, so the parameter labelname_long1 is stored
                // under labelname_long10 and its old value under columnValue10.
                // printReasonForAllTypes reads them with the same suffix.
                if (columnValue10 != null) {
                  if (!columnValue10.equals(requestMap.getParameter("labelname_long1"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   numericJson.put("columnValue10", columnValue10);
                   numericJson.put("labelname_long10",requestMap.getParameter("labelname_long1"));
                  }
                }
                else{
                   numericJson.put("columnValue10", "");
                   numericJson.put("labelname_long10",requestMap.getParameter("labelname_long1"));
               }
                if (descValue10 != null) {
                  if (!descValue10.equals(requestMap.getParameter("description_long1"))){
                   numericJson.put("descValue10", descValue10);
                   numericJson.put("description_long10",requestMap.getParameter("description_long1"));
                  }
                }
                else{
                   numericJson.put("descValue10", "");
                   numericJson.put("description_long10",requestMap.getParameter("description_long1"));
               }
                if (defaultValue10 != null) {
                  if (!defaultValue10.equals(requestMap.getParameter("defaultvalue_long1"))){
                   numericJson.put("defaultValue10", defaultValue10);
                   numericJson.put("defaultvalue_long10",requestMap.getParameter("defaultvalue_long1"));
                  }
                }
                else{
                   numericJson.put("defaultValue10", "");
                   numericJson.put("defaultvalue_long10",requestMap.getParameter("defaultvalue_long1"));
               }
                row.set("DESCRIPTION", requestMap.getParameter("description_long1"));
                row.set("LABELNAME", requestMap.getParameter("labelname_long1"));
                row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_long1"));
            }
            else if ("COLUMN_LONG2".equals(col)) {
              String columnValue11 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue11 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue11 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
                if (columnValue11 != null) {
                  if (!columnValue11.equals(requestMap.getParameter("labelname_long2"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   numericJson.put("columnValue11", columnValue11);
                   numericJson.put("labelname_long11",requestMap.getParameter("labelname_long2"));
                  }
                }
                else{
                   numericJson.put("columnValue11", "");
                   numericJson.put("labelname_long11",requestMap.getParameter("labelname_long2"));
               }
                if (descValue11 != null) {
                  if (!descValue11.equals(requestMap.getParameter("description_long2"))){
                   numericJson.put("descValue11", descValue11);
                   numericJson.put("description_long11",requestMap.getParameter("description_long2"));
                  }
                }
                else{
                   numericJson.put("descValue11", "");
                   numericJson.put("description_long11",requestMap.getParameter("description_long2"));
               }
                if (defaultValue11 != null) {
                  if (!defaultValue11.equals(requestMap.getParameter("defaultvalue_long2"))){
                   numericJson.put("defaultValue11", defaultValue11);
                   numericJson.put("defaultvalue_long11",requestMap.getParameter("defaultvalue_long2"));
                  }
                }
                else{
                   numericJson.put("defaultValue11", "");
                   numericJson.put("defaultvalue_long11",requestMap.getParameter("defaultvalue_long2"));
               }
                row.set("DESCRIPTION", requestMap.getParameter("description_long2"));
                row.set("LABELNAME", requestMap.getParameter("labelname_long2"));
                row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_long2"));
            }
            else if ("COLUMN_LONG3".equals(col)) {
              String columnValue12 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue12 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue12 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
                if (columnValue12 != null) {
                  if (!columnValue12.equals(requestMap.getParameter("labelname_long3"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   numericJson.put("columnValue12", columnValue12);
                   numericJson.put("labelname_long12",requestMap.getParameter("labelname_long3"));
                  }
                }
                else{
                   numericJson.put("columnValue12", "");
                   numericJson.put("labelname_long12",requestMap.getParameter("labelname_long3"));
               }
                if (descValue12 != null) {
                  if (!descValue12.equals(requestMap.getParameter("description_long3"))){
                   numericJson.put("descValue12", descValue12);
                   numericJson.put("description_long12",requestMap.getParameter("description_long3"));
                  }
                }
                else{
                   numericJson.put("descValue12", "");
                   numericJson.put("description_long12",requestMap.getParameter("description_long3"));
               }
                if (defaultValue12 != null) {
                  if (!defaultValue12.equals(requestMap.getParameter("defaultvalue_long3"))){
                   numericJson.put("defaultValue12", defaultValue12);
                   numericJson.put("defaultvalue_long12",requestMap.getParameter("defaultvalue_long3"));
                  }
                }
                else{
                   numericJson.put("defaultValue12", "");
                   numericJson.put("defaultvalue_long12",requestMap.getParameter("defaultvalue_long3"));
               }
                row.set("DESCRIPTION", requestMap.getParameter("description_long3"));
                row.set("LABELNAME", requestMap.getParameter("labelname_long3"));
                row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_long3"));
            }
            else if ("COLUMN_LONG4".equals(col)) {
              String columnValue13 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue13 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              String defaultValue13 = UserDefinedFields.getCFDefaultValue(col, userId, accountId, tablename, isUserSpecific );
                if (columnValue13 != null) {
                  if (!columnValue13.equals(requestMap.getParameter("labelname_long4"))) {
                   message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                   numericJson.put("columnValue13", columnValue13);
                   numericJson.put("labelname_long13",requestMap.getParameter("labelname_long4"));
                  }
                }
                else{
                   numericJson.put("columnValue13", "");
                   numericJson.put("labelname_long13",requestMap.getParameter("labelname_long4"));
               }
                if (descValue13 != null) {
                  if (!descValue13.equals(requestMap.getParameter("description_long4"))){
                   numericJson.put("descValue13", descValue13);
                   numericJson.put("description_long13",requestMap.getParameter("description_long4"));
                  }
                }
                else{
                   numericJson.put("descValue13", "");
                   numericJson.put("description_long13",requestMap.getParameter("description_long4"));
               }
                if (defaultValue13 != null) {
                  if (!defaultValue13.equals(requestMap.getParameter("defaultvalue_long4"))){
                   numericJson.put("defaultValue13", defaultValue13);
                   numericJson.put("defaultvalue_long13",requestMap.getParameter("defaultvalue_long4"));
                  }
                }
                else{
                   numericJson.put("defaultValue13", "");
                   numericJson.put("defaultvalue_long13",requestMap.getParameter("defaultvalue_long4"));
               }
                row.set("DESCRIPTION", requestMap.getParameter("description_long4"));
                row.set("LABELNAME", requestMap.getParameter("labelname_long4"));
                row.set("DEFAULTVALUE", requestMap.getParameter("defaultvalue_long4"));
            }
            else if ("COLUMN_SCHAR1".equals(col)) {
              // Password slots hold no default value, so only the label and description are
              // compared and written. Their keys use global indexes 14–16.
              String columnValue14 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue14 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue14 != null) {
                if (!columnValue14.equals(requestMap.getParameter("labelname_schar1"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  passwordJson.put("columnValue14", columnValue14);
                  passwordJson.put("labelname_schar14",requestMap.getParameter("labelname_schar1"));
                }
              }
              else{
                   passwordJson.put("columnValue14", "");
                   passwordJson.put("labelname_schar14",requestMap.getParameter("labelname_schar1"));
               }
              if (descValue14 != null) {
                if (!descValue14.equals(requestMap.getParameter("description_schar1"))){
                   passwordJson.put("descValue14", descValue14);
                   passwordJson.put("description_schar14",requestMap.getParameter("description_schar1"));
                }
              }
              else{
                   passwordJson.put("descValue14", "");
                   passwordJson.put("description_schar14",requestMap.getParameter("description_schar1"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_schar1"));
              row.set("LABELNAME", requestMap.getParameter("labelname_schar1"));
            }
            else if ("COLUMN_SCHAR2".equals(col)) {
              String columnValue15 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue15 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue15 != null) {
                if (!columnValue15.equals(requestMap.getParameter("labelname_schar2"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  passwordJson.put("columnValue15", columnValue15);
                  passwordJson.put("labelname_schar15",requestMap.getParameter("labelname_schar2"));
                }
              }
              else{
                   passwordJson.put("columnValue15", "");
                   passwordJson.put("labelname_schar15",requestMap.getParameter("labelname_schar2"));
               }
              if (descValue15 != null) {
                if (!descValue15.equals(requestMap.getParameter("description_schar2"))){
                   passwordJson.put("descValue15", descValue15);
                   passwordJson.put("description_schar15",requestMap.getParameter("description_schar2"));
                }
              }
              else{
                   passwordJson.put("descValue15", "");
                   passwordJson.put("description_schar15",requestMap.getParameter("description_schar2"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_schar2"));
              row.set("LABELNAME", requestMap.getParameter("labelname_schar2"));
            }
            else if ("COLUMN_SCHAR3".equals(col)) {
              String columnValue16 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue16 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue16 != null) {
                if (!columnValue16.equals(requestMap.getParameter("labelname_schar3"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  passwordJson.put("columnValue16", columnValue16);
                  passwordJson.put("labelname_schar16",requestMap.getParameter("labelname_schar3"));
                }
              }
              else{
                   passwordJson.put("columnValue16", "");
                   passwordJson.put("labelname_schar16",requestMap.getParameter("labelname_schar3"));
               }
              if (descValue16 != null) {
                if (!descValue16.equals(requestMap.getParameter("description_schar3"))){
                   passwordJson.put("descValue16", descValue16);
                   passwordJson.put("description_schar16",requestMap.getParameter("description_schar3"));
                }
              }
              else{
                   passwordJson.put("descValue16", "");
                   passwordJson.put("description_schar16",requestMap.getParameter("description_schar3"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_schar3"));
              row.set("LABELNAME", requestMap.getParameter("labelname_schar3"));
            }
            else if ("COLUMN_DATE1".equals(col)) {
              // Date slots, like password slots, compare and write only label and description,
              // using global indexes 17–20.
              String columnValue17 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue17 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue17 != null) {
                if (!columnValue17.equals(requestMap.getParameter("labelname_date1"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  dateJson.put("columnValue17", columnValue17);
                  dateJson.put("labelname_date17",requestMap.getParameter("labelname_date1"));
                }
              }
              else{
                   dateJson.put("columnValue17", "");
                   dateJson.put("labelname_date17",requestMap.getParameter("labelname_date1"));
               }
              if (descValue17 != null) {
                if (!descValue17.equals(requestMap.getParameter("description_date1"))){
                   dateJson.put("descValue17", descValue17);
                   dateJson.put("description_date17",requestMap.getParameter("description_date1"));
                }
              }
              else{
                   dateJson.put("descValue17", "");
                   dateJson.put("description_date17",requestMap.getParameter("description_date1"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_date1"));
              row.set("LABELNAME", requestMap.getParameter("labelname_date1"));
            }
            else if ("COLUMN_DATE2".equals(col)) {
              String columnValue18 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue18 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue18 != null) {
                if (!columnValue18.equals(requestMap.getParameter("labelname_date2"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  dateJson.put("columnValue18", columnValue18);
                  dateJson.put("labelname_date18",requestMap.getParameter("labelname_date2"));
                }
              }
              else{
                   dateJson.put("columnValue18", "");
                   dateJson.put("labelname_date18",requestMap.getParameter("labelname_date2"));
               }
              if (descValue18 != null) {
                if (!descValue18.equals(requestMap.getParameter("description_date2"))){
                   dateJson.put("descValue18", descValue18);
                   dateJson.put("description_date18",requestMap.getParameter("description_date2"));
                }
              }
              else{
                   dateJson.put("descValue18", "");
                   dateJson.put("description_date18",requestMap.getParameter("description_date2"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_date2"));
              row.set("LABELNAME", requestMap.getParameter("labelname_date2"));
            }
            else if ("COLUMN_DATE3".equals(col)) {
              String columnValue19 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue19 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue19 != null) {
                if (!columnValue19.equals(requestMap.getParameter("labelname_date3"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  dateJson.put("columnValue19", columnValue19);
                  dateJson.put("labelname_date19",requestMap.getParameter("labelname_date3"));
                }
              }
              else{
                   dateJson.put("columnValue19", "");
                   dateJson.put("labelname_date19",requestMap.getParameter("labelname_date3"));
               }
              if (descValue19 != null) {
                if (!descValue19.equals(requestMap.getParameter("description_date3"))){
                   dateJson.put("descValue19", descValue19);
                   dateJson.put("description_date19",requestMap.getParameter("description_date3"));
                }
              }
              else{
                   dateJson.put("descValue19", "");
                   dateJson.put("description_date19",requestMap.getParameter("description_date3"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_date3"));
              row.set("LABELNAME", requestMap.getParameter("labelname_date3"));
            }
            else if ("COLUMN_DATE4".equals(col)) {
              String columnValue20 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific );
              String descValue20 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific );
              if (columnValue20 != null) {
                if (!columnValue20.equals(requestMap.getParameter("labelname_date4"))) {
                  message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
                  dateJson.put("columnValue20", columnValue20);
                  dateJson.put("labelname_date20",requestMap.getParameter("labelname_date4"));
                }
              }
              else{
                   dateJson.put("columnValue20", "");
                   dateJson.put("labelname_date20",requestMap.getParameter("labelname_date4"));
               }
              if (descValue20 != null) {
                if (!descValue20.equals(requestMap.getParameter("description_date4"))){
                   dateJson.put("descValue20", descValue20);
                   dateJson.put("description_date20",requestMap.getParameter("description_date4"));
                }
              }
              else{
                   dateJson.put("descValue20", "");
                   dateJson.put("description_date20",requestMap.getParameter("description_date4"));
               }
              row.set("DESCRIPTION", requestMap.getParameter("description_date4"));
              row.set("LABELNAME", requestMap.getParameter("labelname_date4"));
            }
         	// File slots apply only to the resource and account tables. This check sits outside
         	// the else-if chain, so it runs for every row but matches only COLUMN_FILE names, with
         	// global indexes 21–24.
         	if(tablename.equals("Ptrx_ResCustAtri") || tablename.equals("Ptrx_AccountCustomAttribute")){
               if ("COLUMN_FILE1".equals(col)){
               	String columnValue21 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific);
               	String descValue21 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific);
               	if (columnValue21 != null){
               		if (!columnValue21.equals(requestMap.getParameter("labelname_file1"))){
               			message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
               			fileJson.put("columnValue21", columnValue21);
                                fileJson.put("labelname_file21",requestMap.getParameter("labelname_file1"));
               		}
               	}
               	else{
                           fileJson.put("columnValue21", "");
                           fileJson.put("labelname_file21",requestMap.getParameter("labelname_file1"));
                       }
               	if (descValue21 != null){
               		if (!descValue21.equals(requestMap.getParameter("description_file1"))){
               			fileJson.put("descValue21", descValue21);
                                fileJson.put("description_file21",requestMap.getParameter("description_file1"));
               		}
               	}
                        else{
                           fileJson.put("descValue21", "");
                           fileJson.put("description_file21",requestMap.getParameter("description_file1"));
                       }
               	row.set("DESCRIPTION",requestMap.getParameter("description_file1"));
               	row.set("LABELNAME",requestMap.getParameter("labelname_file1"));
               	}
                else if ("COLUMN_FILE2".equals(col)){
               	String columnValue22 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific);
               	String descValue22 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific);
               	if (columnValue22 != null){
               		if (!columnValue22.equals(requestMap.getParameter("labelname_file2"))){
               			message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
               			fileJson.put("columnValue22", columnValue22);
                                fileJson.put("labelname_file22",requestMap.getParameter("labelname_file2"));
               		}
               	}
                        else{
                           fileJson.put("columnValue22", "");
                           fileJson.put("labelname_file22",requestMap.getParameter("labelname_file2"));
                       }
               	if (descValue22 != null){
               		if (!descValue22.equals(requestMap.getParameter("description_file2"))){
               			fileJson.put("descValue22", descValue22);
                                fileJson.put("description_file22",requestMap.getParameter("description_file2"));
               		}
               	}
                        else{
                           fileJson.put("descValue22", "");
                           fileJson.put("description_file22",requestMap.getParameter("description_file2"));
                       }
               	row.set("DESCRIPTION",requestMap.getParameter("description_file2"));
               	row.set("LABELNAME",requestMap.getParameter("labelname_file2"));
               	}
                 else if ("COLUMN_FILE3".equals(col)){
               	String columnValue23 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific);
               	String descValue23 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific);
               	if (columnValue23 != null){
               		if (!columnValue23.equals(requestMap.getParameter("labelname_file3"))){
               			message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
               			fileJson.put("columnValue23", columnValue23);
                                fileJson.put("labelname_file23",requestMap.getParameter("labelname_file3"));
               		}
               	}
                        else{
                           fileJson.put("columnValue23", "");
                           fileJson.put("labelname_file23",requestMap.getParameter("labelname_file3"));
                       }
               	if (descValue23 != null){
               		if (!descValue23.equals(requestMap.getParameter("description_file3"))){
               			fileJson.put("descValue23", descValue23);
                                fileJson.put("description_file23",requestMap.getParameter("description_file3"));
               		}
               	}
                        else{
                           fileJson.put("descValue23", "");
                           fileJson.put("description_file23",requestMap.getParameter("description_file3"));
                       }
               	row.set("DESCRIPTION",requestMap.getParameter("description_file3"));
               	row.set("LABELNAME",requestMap.getParameter("labelname_file3"));
               	}
               else if ("COLUMN_FILE4".equals(col)){
               	String columnValue24 = UserDefinedFields.getCFValue(col, userId, accountId, tablename, isUserSpecific);
               	String descValue24 = UserDefinedFields.getCFDescription(col, userId, accountId, tablename, isUserSpecific);
               	if (columnValue24 != null){
               		if (!columnValue24.equals(requestMap.getParameter("labelname_file4"))){
               			message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
               			fileJson.put("columnValue24", columnValue24);
                                fileJson.put("labelname_file24",requestMap.getParameter("labelname_file4"));
               		}
               	}
                        else{
                           fileJson.put("columnValue24", "");
                           fileJson.put("labelname_file24",requestMap.getParameter("labelname_file4"));
                       }
               	if (descValue24 != null){
               		if (!descValue24.equals(requestMap.getParameter("description_file4"))){
               			fileJson.put("descValue24", descValue24);
                                fileJson.put("description_file24",requestMap.getParameter("description_file4"));
               		}
               	}
                        else{
                           fileJson.put("descValue24", "");
                           fileJson.put("description_file24",requestMap.getParameter("description_file4"));
                       }
               	row.set("DESCRIPTION",requestMap.getParameter("description_file4"));
               	row.set("LABELNAME",requestMap.getParameter("labelname_file4"));
               	}
            }     
               	// Marks the row as modified in the DataObject. Nothing reaches the database until
               	// the update after the loop.
               	dataObj.updateRow(row);	
            }
            
            // Enrichment runs after every row has been overwritten, so the labels it reads from
            // dataObj are the newly submitted ones.
            enrichJsonWithCurrentColName(characterJson, "char", dataObj, tablename, crit);
            enrichJsonWithCurrentColName(numericJson, "long", dataObj, tablename, crit);
            enrichJsonWithCurrentColName(passwordJson, "schar", dataObj, tablename, crit);
            enrichJsonWithCurrentColName(dateJson, "date", dataObj, tablename, crit);
            enrichJsonWithCurrentColName(fileJson, "file", dataObj, tablename, crit);
                       
            // Types are passed in the fixed order char, long, schar, date, file, which sets the
            // order of the parts within each added, modified and deleted group of the audit text.
            String reason = UserDefinedFields.printReasonForAllTypes(
                new JSONObject[]{characterJson, numericJson, passwordJson, dateJson, fileJson},
                new String[]{"char", "long", "schar", "date", "file"}
            );
                  
                  // An audit entry is written only when at least one change produced text.
                  if(reason!= null && !reason.isEmpty())
                        PersistenceHandler.resourceAudit("Not Applicable", "Not Applicable", userName, ipAddress, operationType, reason);
                  
        }
        // Runs even when the table had no matching rows, in which case the DataObject written
        // holds nothing to change.
        PersistenceHandler.update(dataObj);
        
        return message;
        
    }

    /**
     * Same compare-and-overwrite flow as updateCustomFieldTable, with two differences: the user ID
     * comes from the current user context instead of the request, and no slot records
     * currentColName inline. enrichJsonWithCurrentColName adds it afterwards for default-only
     * changes. The returned message follows the same added or modified rule.
     */
    public static String updateCustomFieldTableForResourceAccount(String tableName,HttpServletRequest requestMap,boolean isUserSpecific, Long accountId) throws Exception{
		boolean isResourceAdditionalField = false;
		if(tableName.contains("Ptrx_ResCustAtri")) {
			isResourceAdditionalField = true;
		}
		String operationType;
		if(isResourceAdditionalField) {
			operationType = AuditConstants.resAdditionalFieldModified;
		} else {
			operationType = AuditConstants.accAdditionalFieldModified;
		}
		JSONObject characterJson = new JSONObject();
		JSONObject numericJson = new JSONObject();
		JSONObject passwordJson = new JSONObject();
		JSONObject dateJson = new JSONObject();
		JSONObject fileJson = new JSONObject();

		Criteria crit = null;
		String message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_added_successfully");
		Long userId = null;
                if(isUserSpecific){
                    userId = PasstrixliteUtil.getUserId();
                    Column col1 = new Column(tableName,"USERID");
                    crit = new Criteria(col1,userId,0);
                }
                if(accountId!=null){
                    Column col2 = new Column(tableName,"UDFACCOUNTID");
                    Criteria crit1 = new Criteria(col2,accountId,0);
                    // With both scopes the criteria keeps rows of this user and this account only.
                    // With neither, crit stays null and every row is loaded.
                    crit = (crit == null) ? crit1 : crit.and(crit1);
                }
		String userName = PasstrixliteUtil.getUserName(requestMap);
		String ipAddress = ClientUtil.getRemoteHost(requestMap);
                DataObject dataObj = PersistenceHandler.getObjects(tableName, crit);
		if(dataObj.containsTable(tableName)){
			Iterator it = dataObj.getRows(tableName);
			while(it.hasNext()){
				Row row = (Row)it.next();
				String col = (String)row.get("COLUMNNAME");
				String description = (String)row.get("DESCRIPTION");
				String defaultValue = (String)row.get("DEFAULTVALUE");
				if("COLUMN_CHAR1".equals(col)){
					String columnValue1 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue1 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue1 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					// As in the general method, a null stored label is recorded as "" against the
					// submitted one, and a stored label is recorded only when it differs.
					if(columnValue1 != null){
						if(!columnValue1.equals(requestMap.getParameter("labelname_char1"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue1", columnValue1);
							characterJson.put("labelname_char1", requestMap.getParameter("labelname_char1"));
						}    
					}    
					else {
						characterJson.put("columnValue1", "");
						characterJson.put("labelname_char1", requestMap.getParameter("labelname_char1"));
					}    

					if(descValue1 != null) {
						if(!descValue1.equals(requestMap.getParameter("description_char1"))) {
							characterJson.put("descValue1", descValue1);
							characterJson.put("description_char1", requestMap.getParameter("description_char1"));
						} 
					} else {
						characterJson.put("descValue1", "");
						characterJson.put("description_char1", requestMap.getParameter("description_char1"));
					}

					if(defaultValue1 != null) {
						if(!defaultValue1.equals(requestMap.getParameter("defaultvalue_char1"))) {
							characterJson.put("defaultValue1", defaultValue1);
							characterJson.put("defaultvalue_char1", requestMap.getParameter("defaultvalue_char1"));
						} 
					} else {
						characterJson.put("defaultValue1", "");
						characterJson.put("defaultvalue_char1", requestMap.getParameter("defaultvalue_char1"));
					}
					row.set("DESCRIPTION",requestMap.getParameter("description_char1"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char1"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char1"));
				}else if("COLUMN_CHAR2".equals(col)){
					String columnValue2 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue2 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue2 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue2 != null){
						if(!columnValue2.equals(requestMap.getParameter("labelname_char2"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue2", columnValue2);
							characterJson.put("labelname_char2", requestMap.getParameter("labelname_char2"));
						} 
					} 
					else {
						characterJson.put("columnValue2", "");
						characterJson.put("labelname_char2", requestMap.getParameter("labelname_char2"));
					}
					if(descValue2 != null) {
						if(!descValue2.equals(requestMap.getParameter("description_char2"))) {
							characterJson.put("descValue2", descValue2);
							characterJson.put("description_char2", requestMap.getParameter("description_char2"));
						} 
					} else {
						characterJson.put("descValue2", "");
						characterJson.put("description_char2", requestMap.getParameter("description_char2"));
					}

					if(defaultValue2 != null) {
						if(!defaultValue2.equals(requestMap.getParameter("defaultvalue_char2"))) {
							characterJson.put("defaultValue2", defaultValue2);
							characterJson.put("defaultvalue_char2", requestMap.getParameter("defaultvalue_char2"));
						} 
					} else {
						characterJson.put("defaultValue2", "");
						characterJson.put("defaultvalue_char2", requestMap.getParameter("defaultvalue_char2"));
					}	
					row.set("DESCRIPTION",requestMap.getParameter("description_char2"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char2"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char2"));
				}else if("COLUMN_CHAR3".equals(col)){
					String columnValue3 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue3 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue3 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue3 != null){
						if(!columnValue3.equals(requestMap.getParameter("labelname_char3"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue3", columnValue3);
							characterJson.put("labelname_char3", requestMap.getParameter("labelname_char3"));
						} 
					} 
					else {
						characterJson.put("columnValue3", "");
						characterJson.put("labelname_char3", requestMap.getParameter("labelname_char3"));
					}
					if(descValue3 != null) {
						if(!descValue3.equals(requestMap.getParameter("description_char3"))) {
							characterJson.put("descValue3", descValue3);
							characterJson.put("description_char3", requestMap.getParameter("description_char3"));
						} 
					} else {
						characterJson.put("descValue3", "");
						characterJson.put("description_char3", requestMap.getParameter("description_char3"));
					}

					if(defaultValue3 != null) {
						if(!defaultValue3.equals(requestMap.getParameter("defaultvalue_char3"))) {
							characterJson.put("defaultValue3", defaultValue3);
							characterJson.put("defaultvalue_char3", requestMap.getParameter("defaultvalue_char3"));
						} 
					} else {
						characterJson.put("defaultValue3", "");
						characterJson.put("defaultvalue_char3", requestMap.getParameter("defaultvalue_char3"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char3"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char3"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char3"));
				}else if("COLUMN_CHAR4".equals(col)){
					String columnValue4 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue4 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue4 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue4 != null){
						if(!columnValue4.equals(requestMap.getParameter("labelname_char4"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue4", columnValue4);
							characterJson.put("labelname_char4", requestMap.getParameter("labelname_char4"));
						}
					} 
					else {
						characterJson.put("columnValue4", "");
						characterJson.put("labelname_char4", requestMap.getParameter("labelname_char4"));
					}
					if(descValue4 != null) {
						if(!descValue4.equals(requestMap.getParameter("description_char4"))) {
							characterJson.put("descValue4", descValue4);
							characterJson.put("description_char4", requestMap.getParameter("description_char4"));
						}
					} else {
						characterJson.put("descValue4", "");
						characterJson.put("description_char4", requestMap.getParameter("description_char4"));
					}

					if(defaultValue4 != null) {
						if(!defaultValue4.equals(requestMap.getParameter("defaultvalue_char4"))) {
							characterJson.put("defaultValue4", defaultValue4);
							characterJson.put("defaultvalue_char4", requestMap.getParameter("defaultvalue_char4"));
						}
					} else {
						characterJson.put("defaultValue4", "");
						characterJson.put("defaultvalue_char4", requestMap.getParameter("defaultvalue_char4"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char4"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char4"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char4"));
				}else if("COLUMN_CHAR5".equals(col)){
					String columnValue5 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue5 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue5 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue5 != null){
						if(!columnValue5.equals(requestMap.getParameter("labelname_char5"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue5", columnValue5);
							characterJson.put("labelname_char5", requestMap.getParameter("labelname_char5"));
						}
					} 
					else {
						characterJson.put("columnValue5", "");
						characterJson.put("labelname_char5", requestMap.getParameter("labelname_char5"));
					}
					if(descValue5 != null) {
						if(!descValue5.equals(requestMap.getParameter("description_char5"))) {
							characterJson.put("descValue5", descValue5);
							characterJson.put("description_char5", requestMap.getParameter("description_char5"));
						}
					} else {
						characterJson.put("descValue5", "");
						characterJson.put("description_char5", requestMap.getParameter("description_char5"));
					}

					if(defaultValue5 != null) {
						if(!defaultValue5.equals(requestMap.getParameter("defaultvalue_char5"))) {
							characterJson.put("defaultValue5", defaultValue5);
							characterJson.put("defaultvalue_char5", requestMap.getParameter("defaultvalue_char5"));
						}
					} else {
						characterJson.put("defaultValue5", "");
						characterJson.put("defaultvalue_char5", requestMap.getParameter("defaultvalue_char5"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char5"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char5"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char5"));
				}
				else if("COLUMN_CHAR6".equals(col)){
					String columnValue6 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue6 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue6 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue6 != null){
						if(!columnValue6.equals(requestMap.getParameter("labelname_char6"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue6", columnValue6);
							characterJson.put("labelname_char6", requestMap.getParameter("labelname_char6"));
						}
					} 
					else {
						characterJson.put("columnValue6", "");
						characterJson.put("labelname_char6", requestMap.getParameter("labelname_char6"));
					}

					if(descValue6 != null) {
						if(!descValue6.equals(requestMap.getParameter("description_char6"))) {
							characterJson.put("descValue6", descValue6);
							characterJson.put("description_char6", requestMap.getParameter("description_char6"));
						}
					} else {
						characterJson.put("descValue6", "");
						characterJson.put("description_char6", requestMap.getParameter("description_char6"));
					}

					if(defaultValue6 != null) {
						if(!defaultValue6.equals(requestMap.getParameter("defaultvalue_char6"))) {
							characterJson.put("defaultValue6", defaultValue6);
							characterJson.put("defaultvalue_char6", requestMap.getParameter("defaultvalue_char6"));
						}
					} else {
						characterJson.put("defaultValue6", "");
						characterJson.put("defaultvalue_char6", requestMap.getParameter("defaultvalue_char6"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char6"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char6"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char6"));
				}
				else if("COLUMN_CHAR7".equals(col)){
					String columnValue7 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue7 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue7 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue7 != null){
						if(!columnValue7.equals(requestMap.getParameter("labelname_char7"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue7", columnValue7);
							characterJson.put("labelname_char7", requestMap.getParameter("labelname_char7"));
						}
					} 
					else {
						characterJson.put("columnValue7", "");
						characterJson.put("labelname_char7", requestMap.getParameter("labelname_char7"));
					}
					if(descValue7 != null) {
						if(!descValue7.equals(requestMap.getParameter("description_char7"))) {
							characterJson.put("descValue7", descValue7);
							characterJson.put("description_char7", requestMap.getParameter("description_char7"));
						}
					} else {
						characterJson.put("descValue7", "");
						characterJson.put("description_char7", requestMap.getParameter("description_char7"));
					}

					if(defaultValue7 != null) {
						if(!defaultValue7.equals(requestMap.getParameter("defaultvalue_char7"))) {
							characterJson.put("defaultValue7", defaultValue7);
							characterJson.put("defaultvalue_char7", requestMap.getParameter("defaultvalue_char7"));
						}
					} else {
						characterJson.put("defaultValue7", "");
						characterJson.put("defaultvalue_char7", requestMap.getParameter("defaultvalue_char7"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char7"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char7"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char7"));
				}
				else if("COLUMN_CHAR8".equals(col)){
					String columnValue8 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue8 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue8 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue8 != null){
						if(!columnValue8.equals(requestMap.getParameter("labelname_char8"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue8", columnValue8);
							characterJson.put("labelname_char8", requestMap.getParameter("labelname_char8"));
						}
					} 
					else {
						characterJson.put("columnValue8", "");
						characterJson.put("labelname_char8", requestMap.getParameter("labelname_char8"));
					}
					if(descValue8 != null) {
						if(!descValue8.equals(requestMap.getParameter("description_char8"))) {
							characterJson.put("descValue8", descValue8);
							characterJson.put("description_char8", requestMap.getParameter("description_char8"));
						}
					} else {
						characterJson.put("descValue8", "");
						characterJson.put("description_char8", requestMap.getParameter("description_char8"));
					}

					if(defaultValue8 != null) {
						if(!defaultValue8.equals(requestMap.getParameter("defaultvalue_char8"))) {
							characterJson.put("defaultValue8", defaultValue8);
							characterJson.put("defaultvalue_char8", requestMap.getParameter("defaultvalue_char8"));
						}
					} else {
						characterJson.put("defaultValue8", "");
						characterJson.put("defaultvalue_char8", requestMap.getParameter("defaultvalue_char8"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char8"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char8"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char8"));
				}
				else if("COLUMN_CHAR9".equals(col)){
					String columnValue9 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue9 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue9 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue9 != null){
						if(!columnValue9.equals(requestMap.getParameter("labelname_char9"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							characterJson.put("columnValue9", columnValue9);
							characterJson.put("labelname_char9", requestMap.getParameter("labelname_char9"));
						}
					} 
					else {
						characterJson.put("columnValue9", "");
						characterJson.put("labelname_char9", requestMap.getParameter("labelname_char9"));
					}
					if(descValue9 != null) {
						if(!descValue9.equals(requestMap.getParameter("description_char9"))) {
							characterJson.put("descValue9", descValue9);
							characterJson.put("description_char9", requestMap.getParameter("description_char9"));
						}
					} else {
						characterJson.put("descValue9", "");
						characterJson.put("description_char9", requestMap.getParameter("description_char9"));
					}

					if(defaultValue9 != null) {
						if(!defaultValue9.equals(requestMap.getParameter("defaultvalue_char9"))) {
							characterJson.put("defaultValue9", defaultValue9);
							characterJson.put("defaultvalue_char9", requestMap.getParameter("defaultvalue_char9"));
						}
					} else {
						characterJson.put("defaultValue9", "");
						characterJson.put("defaultvalue_char9", requestMap.getParameter("defaultvalue_char9"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_char9"));
					row.set("LABELNAME",requestMap.getParameter("labelname_char9"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_char9"));
				}
				else if("COLUMN_LONG1".equals(col)){
					String columnValue10 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue10 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue10 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					// Numeric keys switch to the global index 10–13, matching the "long" offset of
					// 9 in enrichJsonWithCurrentColName.
					if(columnValue10 != null){
						if(!columnValue10.equals(requestMap.getParameter("labelname_long1"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							numericJson.put("columnValue10", columnValue10);
							numericJson.put("labelname_long10", requestMap.getParameter("labelname_long1"));
						}
					} 
					else {
						numericJson.put("columnValue10", "");
						numericJson.put("labelname_long10", requestMap.getParameter("labelname_long1"));
					}
					if(descValue10 != null) {
						if(!descValue10.equals(requestMap.getParameter("description_long1"))) {
							numericJson.put("descValue10", descValue10);
							numericJson.put("description_long10", requestMap.getParameter("description_long1"));
						}
					} else {
						numericJson.put("descValue10", "");
						numericJson.put("description_long10", requestMap.getParameter("description_long1"));
					}

					if(defaultValue10 != null) {
						if(!defaultValue10.equals(requestMap.getParameter("defaultvalue_long1"))) {
							numericJson.put("defaultValue10", defaultValue10);
							numericJson.put("defaultvalue_long10", requestMap.getParameter("defaultvalue_long1"));
						}
					} else {
						numericJson.put("defaultValue10", "");
						numericJson.put("defaultvalue_long10", requestMap.getParameter("defaultvalue_long1"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_long1"));
					row.set("LABELNAME",requestMap.getParameter("labelname_long1"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_long1"));
				}
				else if("COLUMN_LONG2".equals(col)){
					String columnValue11 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue11 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue11 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue11 != null){
						if(!columnValue11.equals(requestMap.getParameter("labelname_long2"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							numericJson.put("columnValue11", columnValue11);
							numericJson.put("labelname_long11", requestMap.getParameter("labelname_long2"));
						}
					} 
					else {
						numericJson.put("columnValue11", "");
						numericJson.put("labelname_long11", requestMap.getParameter("labelname_long2"));
					}
					if(descValue11 != null) {
						if(!descValue11.equals(requestMap.getParameter("description_long2"))) {
							numericJson.put("descValue11", descValue11);
							numericJson.put("description_long11", requestMap.getParameter("description_long2"));
						}
					} else {
						numericJson.put("descValue11", "");
						numericJson.put("description_long11", requestMap.getParameter("description_long2"));
					}

					if(defaultValue11 != null) {
						if(!defaultValue11.equals(requestMap.getParameter("defaultvalue_long2"))) {
							numericJson.put("defaultValue11", defaultValue11);
							numericJson.put("defaultvalue_long11", requestMap.getParameter("defaultvalue_long2"));
						}
					} else {
						numericJson.put("defaultValue11", "");
						numericJson.put("defaultvalue_long11", requestMap.getParameter("defaultvalue_long2"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_long2"));
					row.set("LABELNAME",requestMap.getParameter("labelname_long2"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_long2"));
				}
				else if("COLUMN_LONG3".equals(col)){
					String columnValue12 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue12 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue12 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue12 != null){
						if(!columnValue12.equals(requestMap.getParameter("labelname_long3"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							numericJson.put("columnValue12", columnValue12);
							numericJson.put("labelname_long12", requestMap.getParameter("labelname_long3"));
						}
					} 
					else {
						numericJson.put("columnValue12", "");
						numericJson.put("labelname_long12", requestMap.getParameter("labelname_long3"));
					}
					if(descValue12 != null) {
						if(!descValue12.equals(requestMap.getParameter("description_long3"))) {
							numericJson.put("descValue12", descValue12);
							numericJson.put("description_long12", requestMap.getParameter("description_long3"));
						}
					} else {
						numericJson.put("descValue12", "");
						numericJson.put("description_long12", requestMap.getParameter("description_long3"));
					}

					if(defaultValue12 != null) {
						if(!defaultValue12.equals(requestMap.getParameter("defaultvalue_long3"))) {
							numericJson.put("defaultValue12", defaultValue12);
							numericJson.put("defaultvalue_long12", requestMap.getParameter("defaultvalue_long3"));
						}
					} else {
						numericJson.put("defaultValue12", "");
						numericJson.put("defaultvalue_long12", requestMap.getParameter("defaultvalue_long3"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_long3"));
					row.set("LABELNAME",requestMap.getParameter("labelname_long3"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_long3"));
				}
				else if("COLUMN_LONG4".equals(col)){
					String columnValue13 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue13 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					String defaultValue13 = getCFDefaultValue(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue13 != null){
						if(!columnValue13.equals(requestMap.getParameter("labelname_long4"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							numericJson.put("columnValue13", columnValue13);
							numericJson.put("labelname_long13", requestMap.getParameter("labelname_long4"));
						}
					} 
					else {
						numericJson.put("columnValue13", "");
						numericJson.put("labelname_long13", requestMap.getParameter("labelname_long4"));
					}
					if(descValue13 != null) {
						if(!descValue13.equals(requestMap.getParameter("description_long4"))) {
							numericJson.put("descValue13", descValue13);
							numericJson.put("description_long13", requestMap.getParameter("description_long4"));
						}
					} else {
						numericJson.put("descValue13", "");
						numericJson.put("description_long13", requestMap.getParameter("description_long4"));
					}

					if(defaultValue13 != null) {
						if(!defaultValue13.equals(requestMap.getParameter("defaultvalue_long4"))) {
							numericJson.put("defaultValue13", defaultValue13);
							numericJson.put("defaultvalue_long13", requestMap.getParameter("defaultvalue_long4"));
						}
					} else {
						numericJson.put("defaultValue13", "");
						numericJson.put("defaultvalue_long13", requestMap.getParameter("defaultvalue_long4"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_long4"));
					row.set("LABELNAME",requestMap.getParameter("labelname_long4"));
					row.set("DEFAULTVALUE",requestMap.getParameter("defaultvalue_long4"));
				}
				else if("COLUMN_SCHAR1".equals(col)){
					// Password slots store only label and description; no default value is
					// compared or written.
					String columnValue14 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue14 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue14 != null){
						if(!columnValue14.equals(requestMap.getParameter("labelname_schar1"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							passwordJson.put("columnValue14", columnValue14);
							passwordJson.put("labelname_schar14", requestMap.getParameter("labelname_schar1"));
						}
					} 
					else {
							passwordJson.put("columnValue14", "");
							passwordJson.put("labelname_schar14", requestMap.getParameter("labelname_schar1"));
					}
					if(descValue14 != null) {
						if(!descValue14.equals(requestMap.getParameter("description_schar1"))) {
							passwordJson.put("descValue14", descValue14);
							passwordJson.put("description_schar14", requestMap.getParameter("description_schar1"));
						}
					} else {
							passwordJson.put("descValue14", "");
							passwordJson.put("description_schar14", requestMap.getParameter("description_schar1"));
					}
					row.set("DESCRIPTION",requestMap.getParameter("description_schar1"));
					row.set("LABELNAME",requestMap.getParameter("labelname_schar1"));
				}
				else if("COLUMN_SCHAR2".equals(col)){
					String columnValue15 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue15 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);

					if(columnValue15 != null){
						if(!columnValue15.equals(requestMap.getParameter("labelname_schar2"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							passwordJson.put("columnValue15", columnValue15);
							passwordJson.put("labelname_schar15", requestMap.getParameter("labelname_schar2"));
						}
					} 
					else {
							passwordJson.put("columnValue15", "");
							passwordJson.put("labelname_schar15", requestMap.getParameter("labelname_schar2"));
					}
					if(descValue15 != null) {
						if(!descValue15.equals(requestMap.getParameter("description_schar2"))) {
							passwordJson.put("descValue15", descValue15);
							passwordJson.put("description_schar15", requestMap.getParameter("description_schar2"));
						}
					} else {
							passwordJson.put("descValue15", "");
							passwordJson.put("description_schar15", requestMap.getParameter("description_schar2"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_schar2"));
					row.set("LABELNAME",requestMap.getParameter("labelname_schar2"));
				}
				else if("COLUMN_SCHAR3".equals(col)){
					String columnValue16 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue16 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue16 != null){
						if(!columnValue16.equals(requestMap.getParameter("labelname_schar3"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							passwordJson.put("columnValue16", columnValue16);
							passwordJson.put("labelname_schar16", requestMap.getParameter("labelname_schar3"));
						}
					} 
					else {
							passwordJson.put("columnValue16", "");
							passwordJson.put("labelname_schar16", requestMap.getParameter("labelname_schar3"));
					}
					if(descValue16 != null) {
						if(!descValue16.equals(requestMap.getParameter("description_schar3"))) {
							passwordJson.put("descValue16", descValue16);
							passwordJson.put("description_schar16", requestMap.getParameter("description_schar3"));
						}
					} else {
							passwordJson.put("descValue16", "");
							passwordJson.put("description_schar16", requestMap.getParameter("description_schar3"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_schar3"));
					row.set("LABELNAME",requestMap.getParameter("labelname_schar3"));
				}
				else if("COLUMN_DATE1".equals(col)){
					String columnValue17 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue17 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue17 != null){
						if(!columnValue17.equals(requestMap.getParameter("labelname_date1"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							dateJson.put("columnValue17", columnValue17);
							dateJson.put("labelname_date17", requestMap.getParameter("labelname_date1"));
						}
					} 
					else {
							dateJson.put("columnValue17", "");
							dateJson.put("labelname_date17", requestMap.getParameter("labelname_date1"));
					}
					if(descValue17 != null) {
						if(!descValue17.equals(requestMap.getParameter("description_date1"))) {
							dateJson.put("descValue17", descValue17);
							dateJson.put("description_date17", requestMap.getParameter("description_date1"));
						}
					} else {
							dateJson.put("descValue17", "");
							dateJson.put("description_date17", requestMap.getParameter("description_date1"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_date1"));
					row.set("LABELNAME",requestMap.getParameter("labelname_date1"));
				}
				else if("COLUMN_DATE2".equals(col)){
					String columnValue18 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue18 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue18 != null){
						if(!columnValue18.equals(requestMap.getParameter("labelname_date2"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							dateJson.put("columnValue18", columnValue18);
							dateJson.put("labelname_date18", requestMap.getParameter("labelname_date2"));
						}
					} 
					else {
							dateJson.put("columnValue18", "");
							dateJson.put("labelname_date18", requestMap.getParameter("labelname_date2"));
					}
					if(descValue18 != null) {
						if(!descValue18.equals(requestMap.getParameter("description_date2"))) {
							dateJson.put("descValue18", descValue18);
							dateJson.put("description_date18", requestMap.getParameter("description_date2"));
						}
					} else {
							dateJson.put("descValue18", "");
							dateJson.put("description_date18", requestMap.getParameter("description_date2"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_date2"));
					row.set("LABELNAME",requestMap.getParameter("labelname_date2"));
				}
				else if("COLUMN_DATE3".equals(col)){
					String columnValue19 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue19 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue19 != null){
						if(!columnValue19.equals(requestMap.getParameter("labelname_date3"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							dateJson.put("columnValue19", columnValue19);
							dateJson.put("labelname_date19", requestMap.getParameter("labelname_date3"));
						}
					} 
					else {
							dateJson.put("columnValue19", "");
							dateJson.put("labelname_date19", requestMap.getParameter("labelname_date3"));
					}
					if(descValue19 != null) {
						if(!descValue19.equals(requestMap.getParameter("description_date3"))) {
							dateJson.put("descValue19", descValue19);
							dateJson.put("description_date19", requestMap.getParameter("description_date3"));
						}
					} else {
							dateJson.put("descValue19", "");
							dateJson.put("description_date19", requestMap.getParameter("description_date3"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_date3"));
					row.set("LABELNAME",requestMap.getParameter("labelname_date3"));
				}
				else if("COLUMN_DATE4".equals(col)){
					String columnValue20 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
					String descValue20 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
					if(columnValue20 != null){
						if(!columnValue20.equals(requestMap.getParameter("labelname_date4"))) {
							message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
							dateJson.put("columnValue20", columnValue20);
							dateJson.put("labelname_date20", requestMap.getParameter("labelname_date4"));
						}
					} 
					else {
							dateJson.put("columnValue20", "");
							dateJson.put("labelname_date20", requestMap.getParameter("labelname_date4"));
					}
					if(descValue20 != null) {
						if(!descValue20.equals(requestMap.getParameter("description_date4"))) {
							dateJson.put("descValue20", descValue20);
							dateJson.put("description_date20", requestMap.getParameter("description_date4"));
						}
					} else {
							dateJson.put("descValue20", "");
							dateJson.put("description_date20", requestMap.getParameter("description_date4"));
					}

					row.set("DESCRIPTION",requestMap.getParameter("description_date4"));
					row.set("LABELNAME",requestMap.getParameter("labelname_date4"));

				}
				// File slots are checked outside the else-if chain and only for the resource and
				// account tables.
				if(tableName.equals("Ptrx_ResCustAtri") || tableName.equals("Ptrx_AccountCustomAttribute")) {
					if("COLUMN_FILE1".equals(col)){
						String columnValue21 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
						String descValue21 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
						if(columnValue21 != null){
							if(!columnValue21.equals(requestMap.getParameter("labelname_file1"))) {
								message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
								fileJson.put("columnValue21", columnValue21);
								fileJson.put("labelname_file21", requestMap.getParameter("labelname_file1"));
							}
						} 
						else {
								fileJson.put("columnValue21", "");
								fileJson.put("labelname_file21", requestMap.getParameter("labelname_file1"));
						}
						if(descValue21 != null) {
							if(!descValue21.equals(requestMap.getParameter("description_file1"))) {
								fileJson.put("descValue21", descValue21);
								fileJson.put("description_file21", requestMap.getParameter("description_file1"));
							}
						} else {
								fileJson.put("descValue21", "");
								fileJson.put("description_file21", requestMap.getParameter("description_file1"));
						}

						row.set("DESCRIPTION",requestMap.getParameter("description_file1"));
						row.set("LABELNAME",requestMap.getParameter("labelname_file1"));
					}
					else if("COLUMN_FILE2".equals(col)){
						String columnValue22 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
						String descValue22 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
						if(columnValue22 != null){
							if(!columnValue22.equals(requestMap.getParameter("labelname_file2"))) {
								message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
								fileJson.put("columnValue22", columnValue22);
								fileJson.put("labelname_file22", requestMap.getParameter("labelname_file2"));
							}
						} 
						else {
								fileJson.put("columnValue22", "");
								fileJson.put("labelname_file22", requestMap.getParameter("labelname_file2"));
						}
						if(descValue22 != null) {
							if(!descValue22.equals(requestMap.getParameter("description_file2"))) {
								fileJson.put("descValue22", descValue22);
								fileJson.put("description_file22", requestMap.getParameter("description_file2"));
							}
						} else {
								fileJson.put("descValue22", "");
								fileJson.put("description_file22", requestMap.getParameter("description_file2"));
						}

						row.set("DESCRIPTION",requestMap.getParameter("description_file2"));
						row.set("LABELNAME",requestMap.getParameter("labelname_file2"));
					}					
					else if("COLUMN_FILE3".equals(col)){
						String columnValue23 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
						String descValue23 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
						if(columnValue23 != null){
							if(!columnValue23.equals(requestMap.getParameter("labelname_file3"))) {
								message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
								fileJson.put("columnValue23", columnValue23);
								fileJson.put("labelname_file23", requestMap.getParameter("labelname_file3"));
							}
						} 
						else {
								fileJson.put("columnValue23", "");
								fileJson.put("labelname_file23", requestMap.getParameter("labelname_file3"));
						}
						if(descValue23 != null) {
							if(!descValue23.equals(requestMap.getParameter("description_file3"))) {
								fileJson.put("descValue23", descValue23);
								fileJson.put("description_file23", requestMap.getParameter("description_file3"));
							}
						} else {
								fileJson.put("descValue23", "");
								fileJson.put("description_file23", requestMap.getParameter("description_file3"));
						}

						row.set("DESCRIPTION",requestMap.getParameter("description_file3"));
						row.set("LABELNAME",requestMap.getParameter("labelname_file3"));
					}					
					else if("COLUMN_FILE4".equals(col)){
						String columnValue24 = getCFValue(col, userId, accountId, tableName, isUserSpecific);
						String descValue24 = getCFDescription(col, userId, accountId, tableName, isUserSpecific);
						if(columnValue24 != null){
							if(!columnValue24.equals(requestMap.getParameter("labelname_file4"))) {
								message = I18NUserUtil.getMsg("java.UserDefinedFields.has_been_modified_successfully");
								fileJson.put("columnValue24", columnValue24);
								fileJson.put("labelname_file24", requestMap.getParameter("labelname_file4"));
							}
						} 
						else {
								fileJson.put("columnValue24", "");
								fileJson.put("labelname_file24", requestMap.getParameter("labelname_file4"));
						}
						if(descValue24 != null) {
							if(!descValue24.equals(requestMap.getParameter("description_file4"))) {
								fileJson.put("descValue24", descValue24);
								fileJson.put("description_file24", requestMap.getParameter("description_file4"));
							}
						} else {
								fileJson.put("descValue24", "");
								fileJson.put("description_file24", requestMap.getParameter("description_file4"));
						}

						row.set("DESCRIPTION",requestMap.getParameter("description_file4"));
						row.set("LABELNAME",requestMap.getParameter("labelname_file4"));
					}
				}
				// Rows are only marked modified here; the single update after the loop writes
				// them.
				dataObj.updateRow(row);
			}
			//Enrich Json object with current Column Name
			enrichJsonWithCurrentColName(characterJson, "char", dataObj, tableName, crit);
			// The remaining types are enriched the same way; a JSON with no default-only change is
			// left as it is.
			enrichJsonWithCurrentColName(numericJson, "long", dataObj, tableName, crit);
			enrichJsonWithCurrentColName(passwordJson, "schar", dataObj, tableName, crit);
			enrichJsonWithCurrentColName(dateJson, "date", dataObj, tableName, crit);
			enrichJsonWithCurrentColName(fileJson, "file", dataObj, tableName, crit);
			//End enrichment of JSON

			//Create Print Reason from all the JSON data
			String reason = printReasonForAllTypes(new JSONObject[]{characterJson, numericJson, passwordJson, dateJson, fileJson}, new String[]{"char","long","schar","date","file"});
			// Skips the audit entry when no slot produced any text.
			if(reason != null && !reason.isEmpty()) {
				PersistenceHandler.resourceAudit("Not Applicable","Not Applicable",userName,ipAddress,operationType,reason); //No I18N
			}

		}
        PersistenceHandler.update(dataObj);
        return message;
    }

    /**
     * Builds a single-column criteria with comparator 0. The five-argument overload falls back to
     * this one when no user is given.
     */
    public static Criteria createCriteria(String table, String columnName, Object value) {
        Column col = new Column(table, columnName);
        Criteria crit = new Criteria(col, value, 0);
        return crit;
    }

    /**
     * Combines the column match with USERID and, when given, UDFACCOUNTID. With a null userId the
     * account ID is ignored too, so account scoping only takes effect on user-specific lookups.
     */
    private static Criteria createCriteria(String table, String columnName, Long userId, Object value, Long accId) throws Exception {
        if (userId == null) {
            return createCriteria(table, columnName, value);
        }
        Column col = new Column(table, columnName);
        Criteria crit = new Criteria(col, value, 0);
        Column col1 = new Column(table, "USERID"); //No I18N
        Criteria crit1 = new Criteria(col1, userId, 0);
        if (accId != null) {
            Column col2 = new Column(table, "UDFACCOUNTID");//No I18N
            Criteria crit2 = new Criteria(col2, accId, 0);
            return crit.and(crit1).and(crit2);
        }
        return crit.and(crit1);
    }

    /**
     * Removes the resource additional-field columns from every resource view and its personalized
     * copies. It passes the 24 C aliases used by the views that alias them differently.
     */
    public static void deleteResourceUDFColumnsFromAllViews() throws Exception {
        String[] columnList = {"C1", "C2", "C3", "C4", "C5", "C6", "C7", "C8", "C9", "C10", "C11", "C12", "C13", "C14", "C15", "C16", "C17", "C18", "C19", "C20", "C21", "C22", "C23", "C24"}; //No I18N
        deleteUDFColumnsFromAllViews(resourceAllAdditionalFieldViewNames, columnList);
    }

    /**
     * Account counterpart of the resource method: removes additional-field columns from the
     * account views, passing aliases A1–A24.
     */
    public static void deleteAccountUDFColumnsFromAllViews() throws Exception {
        String[] columnList = {"A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8", "A9", "A10", "A11", "A12", "A13", "A14", "A15", "A16", "A17", "A18", "A19", "A20", "A21", "A22", "A23", "A24"};
        deleteUDFColumnsFromAllViews(accountAllAdditionalFieldViewNames, columnList);
    }

    /**
     * In one delete query, removes column-configuration rows whose alias is any UDF_ name or any
     * of the given aliases, limited to the listed views and to names matched against view plus
     * _PERSVIEW_ with comparator 10. It then removes all ACTableColumns rows of those views. View
     * names first go through MSPUtil.getViewName.
     */
    public static void deleteUDFColumnsFromAllViews(List<String> viewNames, String[] columnList) throws Exception {
        String persViewSuffix = "_PERSVIEW_"; //No I18N
        String[] commonColumnAliasList = {"UDF_CHAR1", "UDF_CHAR2", "UDF_CHAR3", "UDF_CHAR4", "UDF_CHAR5", "UDF_CHAR6", "UDF_CHAR7", "UDF_CHAR8", "UDF_CHAR9", "UDF_LONG1", "UDF_LONG2", "UDF_LONG3", "UDF_LONG4", "UDF_DATE1", "UDF_DATE2", "UDF_DATE3", "UDF_DATE4", "UDF_SCHAR1", "UDF_SCHAR2", "UDF_SCHAR3", "UDF_FILE1", "UDF_FILE2", "UDF_FILE3", "UDF_FILE4"}; //No I18N
        // Capacity 48 is the 24 shared UDF_ aliases plus the 24 view-specific ones.
        List<String> colList = new ArrayList<>(48); //No I18N
        Collections.addAll(colList, commonColumnAliasList); //No I18N
        Collections.addAll(colList, columnList);
        Criteria getCriteria = null;
        for (String view : viewNames) {
            view = MSPUtil.getViewName(view);
            Criteria viewCriteria = new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), view, 0).or(new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), view + persViewSuffix, 10)); //No I18N
            // The per-view criteria are OR-ed together. viewNames must not be empty, or
            // getCriteria stays null and the and() below throws.
            getCriteria = getCriteria == null ? viewCriteria : getCriteria.or(viewCriteria);
        }
        DeleteQuery delete = new DeleteQueryImpl("ACColumnConfiguration");
        // The joins go from column configuration to its list, the table view and the view
        // configuration, so the view-name criteria decides which column rows are deleted.
        delete.addJoin(new Join("ACColumnConfiguration", "ACColumnConfigurationList", new String[]{"CONFIGNAME"}, new String[]{"NAME_NO"}, 2)); //No I18N
        delete.addJoin(new Join("ACColumnConfigurationList", "ACTableViewConfig", new String[]{"NAME_NO"}, new String[]{"COLUMNCONFIGLIST"}, 2)); //No I18N
        delete.addJoin(new Join("ACTableViewConfig", "ViewConfiguration", new String[]{"NAME"}, new String[]{"VIEWNAME_NO"}, 2)); //No I18N
        Criteria accolCriteria = new Criteria(Column.getColumn("ACColumnConfiguration", "COLUMNALIAS"), colList.toArray(new String[0]), 8); //No I18N
        delete.setCriteria(getCriteria.and(accolCriteria));
        PersistenceHandler.persistence.delete(delete);

        // The second delete clears ACTableColumns for the same views, whatever their aliases.
        delete = new DeleteQueryImpl("ACTableColumns"); //No I18N
        delete.addJoin(new Join("ACTableColumns", "ACTableViewConfig", new String[]{"VIEWNAME"}, new String[]{"NAME"}, 2)); //No I18N
        delete.addJoin(new Join("ACTableViewConfig", "ViewConfiguration", new String[]{"NAME"}, new String[]{"VIEWNAME_NO"}, 2)); //No I18N
        delete.setCriteria(getCriteria);
        PersistenceHandler.persistence.delete(delete);
    }

    /**
     * Treats the view as a resource view.
     */
    public static void deleteUDFColumns(Integer colIndex, String viewName) throws Exception {
        deleteUDFColumns(colIndex, viewName, true);
    }

    public static ArrayList getPersViewList(String viewName) throws Exception {
        ArrayList viewList = new ArrayList();
        if (viewName != null) {
            // Personalized views are stored as "<view>_PERSVIEW_<suffix>"; match them with a wildcard.
            String pViewName = viewName + "_PERSVIEW_*"; //No I18N
            // Comparator 2 is used with the wildcard pattern built above.
            Criteria criteria = new Criteria(new Column("ViewConfiguration", "VIEWNAME"), pViewName, 2); //No I18N
            DataObject dataObj = PersistenceHandler.getObjects("ViewConfiguration", criteria); //No I18N
            if (dataObj.containsTable("ViewConfiguration")) { //No I18N
                Iterator itr = dataObj.getRows("ViewConfiguration"); //No I18N
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    viewList.add(row.get("VIEWNAME")); //No I18N
                }
            }
        }
        return viewList;
    }

    /**
     * Cleans the base view first, then each personalized copy found by getPersViewList, applying
     * the same index and alias filter each time.
     */
    public static void deleteUDFColumns(Integer colIndex, String viewName, boolean isFromResource) throws Exception {
        deleteUDFColumns(colIndex, viewName, isFromResource, null);
        ArrayList viewList = getPersViewList(viewName);
        int viewListSize = viewList.size();
        for (int i = 0; i < viewListSize; i++) {
            String pViewName = (String) viewList.get(i);
            deleteUDFColumns(colIndex, viewName, isFromResource, pViewName);
        }
    }

    /**
     * Loads the column rows of the base view, or of the personalized copy when one is named, and
     * deletes those whose COLUMNINDEX compares to colIndex under comparator 5. Afterwards it
     * clears that view's ACTableColumns. The alias filter is chosen from the base view name even
     * when a personalized copy is processed.
     */
    public static void deleteUDFColumns(Integer colIndex, String viewName, boolean isFromResource, String persViewName) throws Exception {
        SelectQuery query = null;
        if (persViewName != null) {
            // Take columns that are listed for AC table view wrt to the provided view name.
            query = getBaseQuery(persViewName);
        } else {
            // Take columns wrt original view.
            query = getBaseQuery(viewName);
        }
        DataObject dataObj = PersistenceHandler.persistence.get(query); //No I18N
        if (dataObj.containsTable("ACColumnConfiguration")) { //No I18N
            Criteria crit1 = null;
            Column col4 = new Column("ACColumnConfiguration", "COLUMNINDEX"); //No I18N
            // Matching is by prefix, so derived names that start with these view names qualify
            // too. For resource callers the alias criteria lists A1–A24 with comparator 9; the
            // next branch uses C1–C24 for account callers.
            if (isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))) { //No I18N
                Column col1 = new Column("ACColumnConfiguration", "COLUMNALIAS");
                String[] columns = new String[]{"A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8", "A9", "A10", "A11", "A12", "A13", "A14", "A15", "A16", "A17", "A18", "A19", "A20", "A21", "A22", "A23", "A24"}; //No I18N
                Criteria crit = new Criteria(col1, columns, 9);
                crit1 = new Criteria(col4, colIndex, 5);
                crit1 = crit.and(crit1);
            } else if (!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords") || viewName.startsWith("UserFolderPasswordView"))) { //No I18N
                Column col1 = new Column("ACColumnConfiguration", "COLUMNALIAS");
                String[] columns = new String[]{"C1", "C2", "C3", "C4", "C5", "C6", "C7", "C8", "C9", "C10", "C11", "C12", "C13", "C14", "C15", "C16", "C17", "C18", "C19", "C20", "C21", "C22", "C23", "C24"}; //No I18N
                Criteria crit = new Criteria(col1, columns, 9);
                crit1 = new Criteria(col4, colIndex, 5);
                crit1 = crit.and(crit1);
            } else {
                // Views outside both lists are filtered by column index alone.
                crit1 = new Criteria(col4, colIndex, 5);
            }
            dataObj.deleteRows("ACColumnConfiguration", crit1); // No I18N
        }
        // Writes the deletions made on dataObj, if any.
        PersistenceHandler.update(dataObj);
        // Remove column list in AC table view configurations.
        if (persViewName != null) {
            deleteACTableColumns(persViewName);
        } else {
            deleteACTableColumns(viewName);
        }
    }

    public static void addNewResourceUDFColumnsForAllViews(HttpServletRequest request) throws Exception {
        addNewUDFColumnsForAllViews(request, resourceAdditionalFieldViewNamesWithDifferentColumnAliases, resourceAllAdditionalFieldViewNames, "C");
    }

    public static void addNewAccountUDFColumnsForAllViews(HttpServletRequest request) throws Exception {
        addNewUDFColumnsForAllViews(request, accountAdditionalFieldViewNamesWithDifferentColumnAliases, accountAllAdditionalFieldViewNames, "A");
    }

    /**
     * Loads the column configurations of the given views and their personalized copies and keeps
     * one entry per CONFIGNAME. For each, it appends a column for every labelled slot in the
     * request, starting one above the configuration's highest index or at 31, whichever is larger.
     * Views in the alias list, matched by full name or by the part before the first underscore,
     * get prefix-plus-global-index aliases; the others get UDF_ names.
     */
    public static void addNewUDFColumnsForAllViews(HttpServletRequest request, List<String> viewsWithColumnAliasStartingWithDifferentAlias, List<String> viewNames, String differentAliasPrefix) throws Exception {
        String persViewSuffix = "_PERSVIEW_"; //No I18N
        SelectQuery query = new SelectQueryImpl(Table.getTable("ACColumnConfiguration"));
        query.addJoin(new Join("ACColumnConfiguration", "ACColumnConfigurationList", new String[]{"CONFIGNAME"}, new String[]{"NAME_NO"}, 2)); //No I18N
        query.addJoin(new Join("ACColumnConfigurationList", "ACTableViewConfig", new String[]{"NAME_NO"}, new String[]{"COLUMNCONFIGLIST"}, 2)); //No I18N
        query.addJoin(new Join("ACTableViewConfig", "ViewConfiguration", new String[]{"NAME"}, new String[]{"VIEWNAME_NO"}, 2)); //No I18N
        query.addSelectColumn(Column.getColumn("ACColumnConfiguration", "*")); //No I18N
        query.addSelectColumn(Column.getColumn("ACColumnConfigurationList", "NAME_NO")); //No I18N
        query.addSelectColumn(Column.getColumn("ACTableViewConfig", "COLUMNCONFIGLIST")); //No I18N
        query.addSelectColumn(Column.getColumn("ACTableViewConfig", "NAME")); //No I18N
        query.addSelectColumn(Column.getColumn("ViewConfiguration", "VIEWNAME_NO")); //No I18N
        query.addSelectColumn(Column.getColumn("ViewConfiguration", "VIEWNAME")); //No I18N
        Criteria getCriteria = null;
        for (String view : viewNames) {
            view = MSPUtil.getViewName(view);
            // Same view matching as deleteUDFColumnsFromAllViews, so add and delete act on the
            // same set of views.
            Criteria viewCriteria = new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), view, 0).or(new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), view + persViewSuffix, 10)); //No I18N
            getCriteria = getCriteria == null ? viewCriteria : getCriteria.or(viewCriteria);
        }
        query.setCriteria(getCriteria);

        DataObject dobj = PersistenceHandler.persistence.get(query); //No I18N
        Iterator<Row> itr = dobj.getRows("ACColumnConfiguration"); //No I18N
        Row rw;
        // Keying by CONFIGNAME removes the duplicates the joined fetch returns, one per column
        // row. For a configuration seen under several views, the last view name read is kept.
        Map<Long, String> duplicatesRemovedACCOLandView = new HashMap<>();
        while (itr.hasNext()) {
            rw = itr.next();
            // getDataObject collects the view rows linked to this column row so that its view name
            // can be read.
            DataObject viewDO = dobj.getDataObject(new ArrayList(Arrays.asList(new String[]{"ViewConfiguration", "ACTableViewConfig", "ACColumnConfigurationList"})), rw); //No I18N
            String viewName = (String) viewDO.getFirstValue("ViewConfiguration", "VIEWNAME"); //No I18N
            duplicatesRemovedACCOLandView.put((Long) rw.get("CONFIGNAME"), viewName); //No I18N
        }

        for (Map.Entry<Long, String> accol : duplicatesRemovedACCOLandView.entrySet()) {
            Long cfgName = accol.getKey();
            String cfgValue = accol.getValue();
            DataObject dataObject = PersistenceHandler.persistence.constructDataObject(); // No I18N
            // Starts above every existing index of this configuration, and never below 31.
            // Example: highest index 35 gives first new index 36; highest 12 gives 31.
            int colIndex = getExactLastColumnIndexForResourceAccountAdditionalFields(dobj, cfgName);
            colIndex = colIndex + 1;
            for (int i = 1; i <= 9; i++) {
                String labelName_char = request.getParameter("labelname_char" + i); // No I18N
                if (labelName_char != null && !"".equals(labelName_char.trim())) { //No I18N
                    String columnAlias = "UDF_CHAR" + i; //No I18N
                    // Example: cfgValue PasswordView_PERSVIEW_x gets the different alias because
                    // its part before '_' is PasswordView. Character slot 4 then becomes A4 or C4
                    // depending on the prefix.
                    if (viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue) || (cfgValue.contains("_") && viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue.substring(0, cfgValue.indexOf('_'))))) {
                        columnAlias = differentAliasPrefix + i;
                    }
                    Row row = addRowToACColumnConfiguration(columnAlias, labelName_char, cfgName, colIndex++, false, true);
                    dataObject.addRow(row);
                }
            }

            for (int j = 1; j <= 4; j++) {
                String labelName_numeric = request.getParameter("labelname_long" + j); // No I18N
                if (labelName_numeric != null && !"".equals(labelName_numeric.trim())) { //No I18N
                    String columnAlias = "UDF_LONG" + j;  //No I18N
                    if (viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue) || (cfgValue.contains("_") && viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue.substring(0, cfgValue.indexOf('_'))))) {
                        // Numeric aliases continue the global numbering: j = 2 gives prefix + 11.
                        // Dates use 13 + k, password slots 17 + l and file slots 20 + m, which
                        // puts them at 14–17, 18–20 and 21–24.
                        columnAlias = differentAliasPrefix + (9 + j);
                    }
                    Row row = addRowToACColumnConfiguration(columnAlias, labelName_numeric, cfgName, colIndex++, false, true);
                    dataObject.addRow(row);
                }
            }

            for (int k = 1; k <= 4; k++) {
                String labelName_date = request.getParameter("labelname_date" + k); // No I18N
                if (labelName_date != null && !"".equals(labelName_date.trim())) { //No I18N
                    Row row = null;
                    String columnAlias = "UDF_DATE" + k;  //No I18N
                    if (viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue) || (cfgValue.contains("_") && viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue.substring(0, cfgValue.indexOf('_'))))) {
                        columnAlias = differentAliasPrefix + (13 + k);
                    }
                    // Views named from ResourceView or UserAccountView pass true as the fourth
                    // flag; both branches use the six-argument row builder.
                    if (accol.getValue().startsWith("ResourceView") || accol.getValue().startsWith("UserAccountView")) { //No I18N
                        row = addRowToACColumnConfiguration(columnAlias, labelName_date, cfgName, colIndex++, true, true);
                    } else {
                        row = addRowToACColumnConfiguration(columnAlias, labelName_date, cfgName, colIndex++, false, true);
                    }
                    dataObject.addRow(row);
                }
            }
            for (int l = 1; l <= 3; l++) {
                String labelName_schar = request.getParameter("labelname_schar" + l); // No I18N
                if (labelName_schar != null && !"".equals(labelName_schar.trim())) { //No I18N
                    Row row = null;
                    String columnAlias = "UDF_SCHAR" + l;  //No I18N
                    if (viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue) || (cfgValue.contains("_") && viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue.substring(0, cfgValue.indexOf('_'))))) {
                        columnAlias = differentAliasPrefix + (17 + l);
                    }
                    if (accol.getValue().startsWith("ResourceView") || accol.getValue().startsWith("UserAccountView")) { //No I18N
                        row = addRowToACColumnConfiguration(columnAlias, labelName_schar, cfgName, colIndex++, true, true);
                    } else {
                        row = addRowToACColumnConfiguration(columnAlias, labelName_schar, cfgName, colIndex++, false, true);
                    }
                    dataObject.addRow(row);
                }
            }

            for (int m = 1; m <= 4; m++) {
                String labelName_file = request.getParameter("labelname_file" + m); // No I18N
                if (labelName_file != null && !"".equals(labelName_file.trim())) { //No I18N
                    Row row = null;
                    String columnAlias = "UDF_FILE" + m;  //No I18N
                    if (viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue) || (cfgValue.contains("_") && viewsWithColumnAliasStartingWithDifferentAlias.contains(cfgValue.substring(0, cfgValue.indexOf('_'))))) {
                        columnAlias = differentAliasPrefix + (20 + m);
                    }
                    if (accol.getValue().startsWith("ResourceView") || accol.getValue().startsWith("UserAccountView")) { //No I18N
                        row = addRowToACColumnConfiguration(columnAlias, labelName_file, cfgName, colIndex++, true, true);
                    } else {
                        row = addRowToACColumnConfiguration(columnAlias, labelName_file, cfgName, colIndex++, false, true);
                    }
                    dataObject.addRow(row);
                }
            }
            // Each configuration is written and given its cell-view properties before the next one
            // is processed.
            PersistenceHandler.persistence.update(dataObject);
            addEmberColumnConfigurationProperties(cfgName);
        }
        // The cache is cleared once, after all configurations, so cached view definitions pick up
        // the new columns.
        PMPUtils.clearCacheRepository();
    }

    public static void addNewUDFColumns(HttpServletRequest request, String viewName) throws Exception {
        addNewUDFColumns(request, viewName, true);
    }
	 /**
	  * Appends a column to a single view for each labelled slot in the request. colIndex is
	  * recomputed before each row from dataObject, which already holds rows added earlier in this
	  * call, so the new columns get increasing indexes. The alias scheme depends on isFromResource
	  * and the view-name prefix.
	  */
	 public static void addNewUDFColumns(HttpServletRequest request, String viewName, boolean isFromResource) throws Exception{
		 SelectQuery query = getBaseQuery(viewName);
		 DataObject dataObject = PersistenceHandler.persistence.get(query);

		 if(dataObject.containsTable("ACColumnConfiguration")){

			 // Only the first column row's CONFIGNAME is used, so every new column joins that
			 // configuration.
			 Long cfgName = (Long)dataObject.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
			 Integer colIndex;

			 for( int i = 1; i <= 9 ; i++){
				 String labelName_char1 = request.getParameter("labelname_char"+ i);

				 if( labelName_char1 != null && !"".equals(labelName_char1.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 String columnAlias = "UDF_CHAR";
					 //For creating Custom fields in RA view
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))){
						columnAlias = "C"+i;
					 } else  if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
							 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
							 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| viewName.startsWith("ExportRecentPasswords")||viewName.startsWith("ExportFavouritePasswords")
							 || viewName.startsWith("UserFolderPasswordView") )){
						 columnAlias = "A"+i;
					 } else {
						columnAlias = "UDF_CHAR"+i;
					 }
					 // Account-side columns are shifted 10 above the next free index. The shifted
					 // index is read back for the following slot, so each later column jumps
					 // again. Example: highest index 5 gives 16, then 27.
					 if(!isFromResource){
						 colIndex=new Integer(colIndex.intValue()+10);
					 }
					 Row row = addRowToACColumnConfiguration(columnAlias, labelName_char1, cfgName, colIndex, viewName);
					 dataObject.addRow(row);
				 }
			 }

			 for( int j = 1; j <= 4 ; j++){
				 String labelName_numeric1 = request.getParameter("labelname_long"+ j);

				 if( labelName_numeric1 != null  && !"".equals(labelName_numeric1.trim())) {
					 colIndex = getLastColumnIndex( dataObject );
					 String columnAlias = "UDF_LONG";//NO I18N
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView")  || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords") || viewName.startsWith("UserFolderPasswordView") )){
						columnAlias = "C"+(9+j);
					 } else if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
						 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
						 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords")
						 || viewName.startsWith("UserFolderPasswordView"))) {
						 columnAlias = "A"+(9+j);
					} else {
						columnAlias = "UDF_LONG"+j;
					 }
					if(!isFromResource){
						colIndex=new Integer(colIndex.intValue()+10);
					}
					 Row row = addRowToACColumnConfiguration(columnAlias, labelName_numeric1, cfgName, colIndex, viewName);
					 dataObject.addRow(row);
				 }
			 }

			 for( int k = 1; k <= 4 ; k++){
				 String labelName_date = request.getParameter("labelname_date"+ k);

				 if( labelName_date != null && !"".equals(labelName_date.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = null;

					 String columnAlias = "UDF_DATE";
					 //For creating Custom fields in RA view
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))){
						columnAlias = "C"+(13+k);
					} else if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
							 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
							 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))) {
						 columnAlias = "A"+(13+k);
					} else {
						columnAlias = "UDF_DATE"+k;
					 }
					 //resource and user account views
					 if(viewName.startsWith("ResourceView") || viewName.startsWith("UserAccountView")){
						 row = addRowToACColumnConfiguration(columnAlias, labelName_date, cfgName, colIndex, true, true);
					 }else{
						 // Only views other than ResourceView and UserAccountView apply the
						 // account shift of 10; the branch above keeps the plain next index.
						 if(!isFromResource){
							 colIndex=new Integer(colIndex.intValue()+10);
						 }
						 row = addRowToACColumnConfiguration(columnAlias, labelName_date, cfgName, colIndex, viewName);
					 }
					 dataObject.addRow(row);
				 }
			 }

			 for( int l = 1; l <= 3 ; l++){
				 String labelName_schar = request.getParameter("labelname_schar"+ l);

				 if( labelName_schar != null && !"".equals(labelName_schar.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = null;

					 String columnAlias = "UDF_SCHAR";
					 //For creating Custom fields in RA view
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))){
						columnAlias = "C"+(17+l);
					} else if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
							 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
							 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| viewName.startsWith("ExportRecentPasswords")
							 || viewName.startsWith("ExportFavouritePasswords"))) {
						 columnAlias = "A"+(17+l);
					} else {
						columnAlias = "UDF_SCHAR"+l;
					 }
					 //resource and user account views
					 if(viewName.startsWith("ResourceView") || viewName.startsWith("UserAccountView")){
						 row = addRowToACColumnConfiguration(columnAlias, labelName_schar, cfgName, colIndex, true, true);
					 }else{
						 if(!isFromResource){
							 colIndex=new Integer(colIndex.intValue()+10);
						 }
						 row = addRowToACColumnConfiguration(columnAlias, labelName_schar, cfgName, colIndex, viewName);
					 }
					 dataObject.addRow(row);
				 }
			 }
			 for( int m = 1; m <= 4 ; m++){
				 String labelName_file = request.getParameter("labelname_file"+ m);

				 if( labelName_file != null && !"".equals(labelName_file.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = null;

					 String columnAlias = "UDF_FILE";
					 //For creating Custom fields in RA view
					 if(isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("ResourceGroupHomeFilter")
							 || viewName.startsWith("ResourceHomeView") || viewName.startsWith("XlsResGrpPasswordList")
							 || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") 
							 || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))){
						columnAlias = "C"+(20+m);
					} else if(!isFromResource && (viewName.startsWith("PasswordView") || viewName.startsWith("PasswordHomeView") 
							 || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.startsWith("XlsGroupPasswords")
							 || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView")|| viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords"))) {
						 columnAlias = "A"+(20+m);
					} else {
						columnAlias = "UDF_FILE"+m;
					 }
					 //resource and user account views
					 if(viewName.startsWith("ResourceView") || viewName.startsWith("UserAccountView")){
						 row = addRowToACColumnConfiguration(columnAlias, labelName_file, cfgName, colIndex, true, true);
					 }else{
						 if(!isFromResource){
							 colIndex=new Integer(colIndex.intValue()+10);
						 }
						 row = addRowToACColumnConfiguration(columnAlias, labelName_file, cfgName, colIndex, viewName);
					 }
					 dataObject.addRow(row);
				 }
			 }
		 }

		 PersistenceHandler.persistence.update(dataObject);

		 PMPUtils.clearCacheRepository();
	 }
	 public static void addNewUDFColumns(String tableName, String viewName, boolean isUserSpecific) throws Exception{
		addNewUDFColumns(tableName, viewName, isUserSpecific, null);
	 }

	 /**
	  * Rebuilds columns for a personal or category view from the stored labels instead of request
	  * parameters. It always uses UDF_ aliases, in the order char, long, date, schar, and adds no
	  * file columns. Indexes come from getLastColumnIndex, which re-reads rows added earlier in
	  * this call.
	  */
	 public static void addNewUDFColumns(String tableName, String viewName, boolean isUserSpecific, Long accountId) throws Exception{
		 HashMap<String, String> valueHash = getCustomFieldLabels(tableName, isUserSpecific, accountId);

		 SelectQuery query = getBaseQuery(viewName);
		 DataObject dataObject = PersistenceHandler.persistence.get(query);
		 Long cfgName = null;

		 if(dataObject.containsTable("ACColumnConfiguration")){

			 cfgName = (Long)dataObject.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
			 Integer colIndex;

			 for( int i = 1; i <= 9 ; i++){
				 String labelName_char1 = valueHash.get("labelname_char"+ i);

				 if( labelName_char1 != null && !"".equals(labelName_char1.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = addRowToACColumnConfiguration("UDF_CHAR"+i, labelName_char1, cfgName, colIndex, viewName);//NO OUT18N
					 dataObject.addRow(row);
				 }
			 }

			 for( int j = 1; j <= 4 ; j++){
				 String labelName_numeric1 = valueHash.get("labelname_long"+ j);

				 if( labelName_numeric1 != null  && !"".equals(labelName_numeric1.trim())) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = addRowToACColumnConfiguration("UDF_LONG"+j, labelName_numeric1, cfgName, colIndex, viewName);//NO OUT18N
					 dataObject.addRow(row);
				 }
			 }

			 for( int k = 1; k <= 4 ; k++){
				 String labelName_date = valueHash.get("labelname_date"+ k);

				 if( labelName_date != null && !"".equals(labelName_date.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = addRowToACColumnConfiguration("UDF_DATE"+k, labelName_date, cfgName, colIndex, viewName);//NO OUT18N
					 dataObject.addRow(row);
				 }
			 }

			 for( int l = 1; l <= 3 ; l++){
				 String labelName_schar = valueHash.get("labelname_schar"+ l);

				 if( labelName_schar != null && !"".equals(labelName_schar.trim()) ) {
					 colIndex = getLastColumnIndex( dataObject );
					 Row row = addRowToACColumnConfiguration("UDF_SCHAR"+l, labelName_schar, cfgName, colIndex, viewName);//NO OUT18N
					 dataObject.addRow(row);
				 }
			 }

			 // Written only when the view has a column configuration; the property step below
			 // needs its cfgName.
			 PersistenceHandler.persistence.update(dataObject);
				
			/*
			 * For Ember Table format Properties
			 */
			addEmberColumnConfigurationProperties(cfgName);
		 }

		 // Clears the cache even when the view had no configuration and nothing was added.
		 PMPUtils.clearCacheRepository();
	}

	 /**
	  * Builds a query for exactly one view name that selects the view configuration, its table
	  * view configuration and all its column rows. The joins go from VIEWNAME_NO to
	  * ACTableViewConfig.NAME, then from COLUMNCONFIGLIST to ACColumnConfiguration.CONFIGNAME.
	  */
	 public static SelectQuery getBaseQuery(String viewName) throws Exception {
		 Table baseTable = new Table("ViewConfiguration");

		 SelectQuery query = new SelectQueryImpl(baseTable);

		 Column col = new Column("ViewConfiguration", "*");
		 query.addSelectColumn(col);

		 //JOIN ViewConfiguration-ACTableViewConfig.

		 String[] vName = {"VIEWNAME_NO"};
		 String[] name = {"NAME"};

		 Column col3 = new Column("ACTableViewConfig", "*");
		 query.addSelectColumn(col3);
		 query.addJoin(new Join("ViewConfiguration", "ACTableViewConfig", vName, name, 2));

		 //JOIN ACTableViewConfig-ACColumnConfiguration

		 String[] configname = {"CONFIGNAME"};
		 String[] columnconfiglist = {"COLUMNCONFIGLIST"};

		 Column col2 = new Column("ACColumnConfiguration", "*");
		 query.addSelectColumn(col2);
		 query.addJoin(new Join("ACTableViewConfig", "ACColumnConfiguration", columnconfiglist, configname, 2));

		 Column col1 = new Column("ViewConfiguration", "VIEWNAME");

		 Criteria crit = new Criteria(col1, viewName, 0);

		 query.setCriteria(crit);

		 return query;
	 }

	 /**
	  * Deletes every ACTableColumns row attached to the named view, then clears the cache. When
	  * there are none, the DataObject is still written and the cache still cleared.
	  */
	 public static void deleteACTableColumns(String viewName) throws Exception
	 {
		 Table baseTable = new Table("ViewConfiguration");
		 SelectQuery query = new SelectQueryImpl(baseTable);

		 Column col = new Column("ViewConfiguration", "*");
		 query.addSelectColumn(col);

		 //JOIN ViewConfiguration-ACTableColumns.

		 String[] vName_No = {"VIEWNAME_NO"};
		 String[] vName = {"VIEWNAME"};

		 Column col1 = new Column("ACTableColumns", "*");
		 query.addSelectColumn(col1);
		 query.addJoin(new Join("ViewConfiguration", "ACTableColumns", vName_No, vName, 2));

		 Column col2 = new Column("ViewConfiguration", "VIEWNAME");

		 Criteria crit = new Criteria(col2, viewName, 0);

		 query.setCriteria(crit);

		 DataObject dataObj = PersistenceHandler.persistence.get(query);

		 if(dataObj.containsTable("ACTableColumns"))
		 {
			 dataObj.deleteRows("ACTableColumns", (Criteria)null);
		 }

		 //update the DO
		 PersistenceHandler.update(dataObj);

		 PMPUtils.clearCacheRepository();
	 }

	 /**
	  * Row builder for personal views. SORTENABLED is taken from isSearchEnabled as passed in,
	  * before the password check changes that local flag; callers pass false. Later assignments
	  * overwrite MENUID, so only password aliases keep UDFSCharMenu and every other alias ends
	  * with CopyMenu.
	  */
	 private static Row addRowToACColumnConfiguration(String columnalias, String labelName, Long cfgName, Integer colIndex, boolean isRA, boolean isSearchEnabled, boolean isSortEnabled) throws Exception {
		 Row row = new Row("ACColumnConfiguration");
		 row.set("CONFIGNAME", cfgName);
		 row.set("COLUMNINDEX", colIndex);
		 row.set("COLUMNALIAS", columnalias);//NO OUT18N
		 if(columnalias.equals("IS_FAVOURITE")){
            row.set("MENUID","IsFavouriteMenu");//NO OUT18N
         }else if(columnalias.equals("PASS")){
            row.set("MENUID","PassMenu");//NO OUT18N
         }else if((columnalias.indexOf("UDF_SCHAR") != -1) || (columnalias.indexOf("A18") != -1) || (columnalias.indexOf("A19") != -1) || (columnalias.indexOf("A20") != -1)||(columnalias.indexOf("C18") != -1) || (columnalias.indexOf("C19") != -1) || (columnalias.indexOf("C20") != -1)){
			row.set("MENUID","UDFSCharMenu"); //NO OUT18N
		 }else if(columnalias.indexOf("UDF_CHAR") != -1){
		 	row.set("MENUID","UDFCharMenu"); // No I18N
		 }
		 row.set("DISPLAYNAME", labelName);
		 row.set("VISIBLE", Boolean.TRUE);
		 row.set("SORTENABLED", Boolean.valueOf(isSearchEnabled));
		 row.set("TRANSFORMER", "com.adventnet.passtrix.client.transformer.UserDefinedFieldsTransformer");
		 if((columnalias.indexOf("UDF_SCHAR") > -1) || (columnalias.indexOf("A18") > -1) || (columnalias.indexOf("A19") > -1) || (columnalias.indexOf("A20") != -1)|| (columnalias.indexOf("C18") > -1) || (columnalias.indexOf("C19") > -1) || (columnalias.indexOf("C20") != -1)){
			isSearchEnabled = false;	
		 }else{
			row.set("MENUID","CopyMenu");//NO OUT18N
		 	row.set("ICON", "add_copy_icon");
		 }
		 // Date aliases (UDF_DATE*, A14–A17, C14–C17) are never searchable from this builder.
		 if(columnalias.indexOf("UDF_DATE") != -1 || (columnalias.indexOf("C14") != -1) ||(columnalias.indexOf("C15") != -1) ||(columnalias.indexOf("C16") != -1) ||(columnalias.indexOf("C17") != -1) || (columnalias.indexOf("A14") != -1) ||(columnalias.indexOf("A15") != -1) ||(columnalias.indexOf("A16") != -1) ||(columnalias.indexOf("A17") != -1)){
			row.set("SEARCHENABLED", Boolean.valueOf(false)); // No I18N 
		 }else{
			row.set("SEARCHENABLED", Boolean.valueOf(isSearchEnabled)); // No I18N 
		 }
		 row.set("TRIM_MSG_LINK", "defaultTrimmedMessageDisplayer");
		 return row;
	 }
	
	/**
	 * Row builder for non-personal views. Password aliases (UDF_SCHAR*, A18–A20, C18–C20) get
	 * UDFSCharMenu, no sort and no search. Every other alias gets CopyMenu, a copy icon and
	 * sorting. Date aliases also get the display format MMM d, yyyy and no search.
	 */
	private static Row addRowToACColumnConfiguration(String columnalias, String labelName, Long cfgName, Integer colIndex, boolean isRA, boolean isSearchEnabled) throws Exception
	{
		Row row= new Row("ACColumnConfiguration");
		row.set("CONFIGNAME",cfgName);
		row.set("COLUMNINDEX",colIndex);
		row.set("COLUMNALIAS",columnalias);
		
		if(columnalias.equals("IS_FAVOURITE")){
			row.set("MENUID","IsFavouriteMenu");
		}
		else if(columnalias.equals("PASS")){
			row.set("MENUID","PassMenu");
		}
		else if((columnalias.indexOf("UDF_SCHAR")!=-1) || (columnalias.indexOf("A18")!=-1) || (columnalias.indexOf("A19")!=-1) || (columnalias.indexOf("A20")!=-1) || (columnalias.indexOf("C18")!=-1) ||
												(columnalias.indexOf("C19")!=-1) || (columnalias.indexOf("C20")!=-1))
		{
			row.set("MENUID","UDFSCharMenu");
		}
		else if(columnalias.indexOf("UDF_CHAR")!=-1){
			row.set("MENUID","UDFCharMenu");
		}

		row.set("DISPLAYNAME",labelName);
		row.set("VISIBLE",new Boolean(true));
		row.set("TRANSFORMER","com.adventnet.passtrix.client.transformer.UserDefinedFieldsTransformer");
		
		if((columnalias.indexOf("UDF_SCHAR")>-1) || (columnalias.indexOf("A18")>-1) || (columnalias.indexOf("A19")>-1) || (columnalias.indexOf("A20")>-1) || (columnalias.indexOf("C18")>-1) ||
										(columnalias.indexOf("C19")>-1) || (columnalias.indexOf("C20")>-1))
		{
			// Clearing the local flag makes the search branch below write false for password
			// aliases.
			isSearchEnabled = false;
			row.set("SORTENABLED",Boolean.FALSE);
		}
		else
		{
			row.set("MENUID","CopyMenu");
			row.set("ICON","add_copy_icon");
			row.set("SORTENABLED",Boolean.TRUE);
		}
		if(columnalias.indexOf("UDF_DATE")!=-1 || columnalias.indexOf("C14")!=-1 || columnalias.indexOf("C15")!=-1 || columnalias.indexOf("C16")!=-1 || columnalias.indexOf("C17")!=-1 ||
										columnalias.indexOf("A14")!=-1 || columnalias.indexOf("A15")!=-1 || columnalias.indexOf("A16")!=-1 || columnalias.indexOf("A17")!=-1)
		{
			row.set("SEARCHENABLED",Boolean.valueOf(false));
			row.set("DATE_FORMAT","MMM d, yyyy");
		}
		else
		{
			row.set("SEARCHENABLED",Boolean.valueOf(isSearchEnabled));
		}

		row.set("TRIM_MSG_LINK", "defaultTrimmedMessageDisplayer");
		return row;
	}
		
	/**
	 * Chooses the row builder by view. The four default personal views and UDFAccDetails_ views
	 * get search and sort off through the seven-argument builder; all others use the six-argument
	 * builder with search on.
	 */
	private static Row addRowToACColumnConfiguration(String columnalias, String labelName, Long cfgName, Integer colIndex, String viewName) throws Exception
	{
		boolean isRA = false;
		boolean isSearchEnabled = true;
		boolean isSortEnabled = true;
		if(!"MailAccount".equals(viewName) && !"Banking".equals(viewName) && !"CreditCard".equals(viewName) && !"Contacts".equals(viewName) && !viewName.startsWith("UDFAccDetails_")){
			return addRowToACColumnConfiguration(columnalias, labelName, cfgName, colIndex, isRA , isSearchEnabled);
		}
		else{
			isSearchEnabled = false;
			isSortEnabled = false;
			return addRowToACColumnConfiguration(columnalias, labelName, cfgName, colIndex, isRA , isSearchEnabled , isSortEnabled);
		}
	}
	
	
	/**
	 * Sets SEARCHENABLED and SORTENABLED on every column of a configuration, optionally narrowed
	 * by an alias criteria with comparator 9. skipcolumnalias must be non-null. A flag given as
	 * null or empty is written as false once the other flag is present; with both absent, or
	 * cfgName null or not positive, nothing is updated.
	 */
	public static void UpdateACColumnConfigurationSearchAndSort(Long cfgName ,String[] skipcolumnalias, String isSortEnabled, String isSearchEnabled) throws Exception {
		if(cfgName == null || cfgName <= 0)
			return;

		boolean search = false, sort = false, noOperation = true;

		if(isSearchEnabled != null && !isSearchEnabled.equals("")) {
			search = Boolean.parseBoolean(isSearchEnabled);
			noOperation = false;
		}

		if(isSortEnabled != null && !isSortEnabled.equals("")) {
			sort = Boolean.parseBoolean(isSortEnabled);
			noOperation = false;
		}

		if(noOperation)
			return;

		Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), cfgName, 0);

		if(skipcolumnalias.length > 0) {
			criteria = criteria.and(new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), skipcolumnalias, 9));
		}

		UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
		updateQuery.setCriteria(criteria);

		updateQuery.setUpdateColumn("SEARCHENABLED", search);
		updateQuery.setUpdateColumn("SORTENABLED", sort);

		PersistenceHandler.persistence.update(updateQuery);
	}

	/**
	 * Updates header visibility for one column of a configuration, and its CSS class only when
	 * cssClass is non-null. A null or non-positive cfgName does nothing.
	 */
	public static void UpdateACColumnConfigurationCSSAndHeaderInvisible(Long cfgName, String columnalias, String cssClass, boolean isHeaderVisible) throws Exception {
		if(cfgName == null || cfgName <= 0)
			return;

		Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), cfgName, 0);
		criteria = criteria.and(new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), columnalias, 0));

		UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
		updateQuery.setCriteria(criteria);

		if(cssClass != null) {
			updateQuery.setUpdateColumn("CSSCLASS", cssClass);
		}

		updateQuery.setUpdateColumn("ISHEADERVISIBLE", isHeaderVisible);

		PersistenceHandler.persistence.update(updateQuery);		
	}

	/**
	 * Sets sort column, sort order and empty-table message on the first table-view configuration
	 * of the view. Nothing happens when the view has none.
	 */
	public static void UpdateACTableViewConfiguration(String viewName, String columnName, String order, String emptyTableMessage) throws Exception {

		Table baseTable     = new Table("ViewConfiguration");
		SelectQuery query   = new SelectQueryImpl(baseTable);
		Column col1         = new Column("ViewConfiguration", "*");
		Column col2         = new Column("ACTableViewConfig", "*");

		query.addSelectColumn(col1);
		query.addSelectColumn(col2);

		Join vUVCJoin=new Join ("ViewConfiguration","ACTableViewConfig",new String[] {"VIEWNAME_NO"},new String[] {"NAME"},2);
		query.addJoin(vUVCJoin);

		Criteria crit=new Criteria ( new Column ("ViewConfiguration","VIEWNAME"),viewName,0);                                                
		query.setCriteria(crit);

		DataObject dObj = PersistenceHandler.persistence.get(query);
		if(dObj.containsTable("ACTableViewConfig")) {
			Row r = dObj.getFirstRow("ACTableViewConfig");
			r.set("SORTCOLUMN", columnName);
			r.set("SORTORDER", order);
			r.set("EMPTY_TABLE_MESSAGE", emptyTableMessage);

			dObj.updateRow(r);
			PersistenceHandler.persistence.update(dObj);

		}
	}

	/**
	 * Returns the highest COLUMNINDEX below 30 within this configuration, or 0 when none is below
	 * 30. Returns 30 when the DataObject has no column table at all.
	 */
	public static Integer getExactLastColumnIndexSkippingResourceAccountAdditionalFields(DataObject dataObject, Long configName) throws Exception{

		if(dataObject.containsTable("ACColumnConfiguration")) {
			int maxIndex = 0;

			Iterator it = dataObject.getRows("ACColumnConfiguration", new Criteria(Column.getColumn("ACColumnConfiguration", "CONFIGNAME"), configName, 0));

			while(it.hasNext()) {
				int currIndex = ((Integer) ((Row)it.next()).get("COLUMNINDEX")).intValue();

				// indexes from 30 on belong to resource account additional fields
				if( currIndex < 30 && currIndex > maxIndex)
					maxIndex = currIndex;
			}
			return new Integer(maxIndex);
		}
		else
			return new Integer(30);

	}

	/**
	 * Returns the highest index within this configuration, raised to at least 30. Callers add one,
	 * so the first additional column lands at 31 or later. Example: indexes 4, 12, 35 give 35;
	 * indexes 4 and 12 give 30.
	 */
	private static Integer getExactLastColumnIndexForResourceAccountAdditionalFields(DataObject dataObject, Long configName) throws Exception{

		if(dataObject.containsTable("ACColumnConfiguration")) {
			int maxIndex = 0;

			Iterator it = dataObject.getRows("ACColumnConfiguration", new Criteria(Column.getColumn("ACColumnConfiguration", "CONFIGNAME"), configName, 0));

			while(it.hasNext()) {
				int currIndex = ((Integer) ((Row)it.next()).get("COLUMNINDEX")).intValue();

				if(currIndex > maxIndex )
					maxIndex = currIndex;
			}
			return new Integer((maxIndex > 30) ? maxIndex : 30 );
		}
		else
			return new Integer(30);

	}

	/**
	 * Returns one more than the highest COLUMNINDEX over every column row in the DataObject,
	 * without filtering by CONFIGNAME, or 0 when there are none. The TreeSet only serves to find
	 * the maximum; indexes 3, 7, 7 give 8.
	 */
	private static Integer getLastColumnIndex(DataObject dataObject) throws Exception{

		if(dataObject.containsTable("ACColumnConfiguration")) {
			Iterator it = dataObject.getRows("ACColumnConfiguration");
			TreeSet sortedSet = new TreeSet();

			while(it.hasNext()) {
				sortedSet.add(((Row)it.next()).get("COLUMNINDEX"));
			}

			return new Integer(((Integer)sortedSet.last()).intValue() + 1);
		}
		else
			return new Integer(0);
	}


	/**
	 * Ensures one definition row exists per slot, for the user or, with a null userId, for the
	 * whole table. Only rows missing from the loaded table are added, so repeated calls add
	 * nothing. File-slot rows are created only when userId is null.
	 */
	public static void createCustomFieldsValue(Long userId, String table) throws Exception{

			DataObject dataObj = PersistenceHandler.getTable(table);
		Row r = null;
			for(int i=1; i<=9 ; i++)
			{			
			Row row= new Row(table);
			if(userId!=null)
			{	
			row.set("USERID",userId);}
			row.set("COLUMNNAME","COLUMN_CHAR"+i);
			// getRow matches on the values set in row (USERID when given, and COLUMNNAME), which
			// is how existing slots are found.
			r = dataObj.getRow(table, row);
			if(r==null)
				{
				dataObj.addRow(row);
				}	
			
		}
		
		for(int i=1; i<=4 ; i++)
		{			
		Row row= new Row(table);
		if(userId!=null)
		{	
		row.set("USERID",userId);}
		row.set("COLUMNNAME","COLUMN_LONG"+i);
		r = dataObj.getRow(table, row);
		if(r==null){
		dataObj.addRow(row);	
		}				
		}
		    for(int i=1; i<=3 ; i++)
			{			
		    Row row= new Row(table);
			if(userId!=null)
			   {	
			     row.set("USERID",userId);
			   }
			row.set("COLUMNNAME","COLUMN_SCHAR"+i);
			r = dataObj.getRow(table, row);
			if(r==null)
			{
			dataObj.addRow(row);
			}			
		}
		
		for(int i=1; i<=4 ; i++)
		{			
		Row row= new Row(table);
		if(userId!=null)
		{	
		row.set("USERID",userId);}
		row.set("COLUMNNAME","COLUMN_DATE"+i);
		r = dataObj.getRow(table, row);
		if(r==null)
		{
		dataObj.addRow(row);}					
		}
		
		if(userId==null){
			for(int i=1; i<=4 ; i++)
			{			
			Row row= new Row(table);
					row.set("COLUMNNAME","COLUMN_FILE"+i);
			r = dataObj.getRow(table, row);
			if(r==null){
			dataObj.addRow(row);
			}				
			}
		}
			PersistenceHandler.update(dataObj);

		}

	/**
	 * Category variant: builds the rows for each slot with UDFACCOUNTID set, starting from an
	 * empty DataObject, so stored rows are not consulted. It should be called once per category.
	 * No file-slot rows are created.
	 */
	public static void createCustomFieldsValue(Long userId, Long accId, String table) throws Exception{
		Row r = null;
		DataObject dataObj = PersistenceHandler.getNewDO();
		for(int i=1; i<=9 ; i++)
		{			
			Row row= new Row(table);
			if(userId!=null)
			{	
				row.set("USERID",userId);
			}
			row.set("UDFACCOUNTID",accId);
			row.set("COLUMNNAME","COLUMN_CHAR"+i);
			r = dataObj.getRow(table, row);
			if(r==null)
			{
				dataObj.addRow(row);
			}	

		}

		for(int i=1; i<=4 ; i++)
		{			
			Row row= new Row(table);
			if(userId!=null)
			{	
				row.set("USERID",userId);
			}
			row.set("UDFACCOUNTID",accId);
			row.set("COLUMNNAME","COLUMN_LONG"+i);
			r = dataObj.getRow(table, row);
			if(r==null){
				dataObj.addRow(row);	
			}				
		}
		for(int i=1; i<=3 ; i++)
		{			
			Row row= new Row(table);
			if(userId!=null)
			{	
				row.set("USERID",userId);
			}
			row.set("UDFACCOUNTID",accId);
			row.set("COLUMNNAME","COLUMN_SCHAR"+i);
			r = dataObj.getRow(table, row);
			if(r==null)
			{
				dataObj.addRow(row);
			}			
		}

		for(int i=1; i<=4 ; i++)
		{			
			Row row= new Row(table);
			if(userId!=null)
			{	
				row.set("USERID",userId);
			}
			row.set("UDFACCOUNTID",accId);
			row.set("COLUMNNAME","COLUMN_DATE"+i);
			r = dataObj.getRow(table, row);
			if(r==null)
			{
				dataObj.addRow(row);
			}					
		}
		PersistenceHandler.update(dataObj);
	}

	/**
	 * Collects non-blank transformer properties named UDF_CHAR1–9, UDF_LONG1–4, UDF_SCHAR1–3 and
	 * UDF_DATE1–4. File aliases are not read.
	 */
	public static HashMap getAssociatedPropertyHash(TransformerContext context){
		HashMap hash = new HashMap();

		for(int i=1; i<=9 ; i++)
		{			
			String str = (String)context.getAssociatedPropertyValue("UDF_CHAR"+i);
			if(str!=null && !str.trim().equals(""))
			{
				hash.put("UDF_CHAR"+i , str);	
			}

		}

		for(int i=1; i<=4 ; i++)
		{			
			String str = (String)context.getAssociatedPropertyValue("UDF_LONG"+i);
			if(str!=null && !str.trim().equals(""))
			{
				hash.put("UDF_LONG"+i , str);	
			}				
		}
		for(int i=1; i<=3 ; i++)
		{			
			String str = (String)context.getAssociatedPropertyValue("UDF_SCHAR"+i);
			if(str!=null && !str.trim().equals(""))
			{
				hash.put("UDF_SCHAR"+i , str);	
			}		
		}
		for(int i=1; i<=4 ; i++)
		{			
			String str = (String)context.getAssociatedPropertyValue("UDF_DATE"+i);
			if(str!=null && !str.trim().equals(""))
			{
				hash.put("UDF_DATE"+i , str);
			}				
		}
		return hash;
	}

	/**
	 * Parses a slash-separated month/day/year string into epoch millis. Calendar.set leaves hour,
	 * minute, second and millisecond as they were at getInstance, so the result carries the
	 * current time of day in the default time zone. Example: tokens 12, 5 and a year give month
	 * index 11, day 5. Null or empty returns null, fewer than three tokens throws
	 * NoSuchElementException, and non-numbers throw NumberFormatException.
	 */
	public static Long getTime(String date){
		Long stamp = null;
		if(date!=null && !date.equals(""))
		{
			StringTokenizer st = new StringTokenizer(date,"/");
		    String month = st.nextToken();
			String day = st.nextToken();
			String year = st.nextToken();
	
			Calendar cal = Calendar.getInstance();
			cal.set(new Integer(year).intValue(), new Integer(month).intValue()-1, new Integer(day).intValue());
			long millis = cal.getTimeInMillis();

			stamp = new Long(millis);
		}
	
		return stamp;
	}

	/**
	 * Formats a Timestamp as MM/dd/yyyy with zero padding, using the deprecated Date getters in
	 * the default time zone. getMonth is 0-based and getYear counts from 1900, hence the
	 * adjustments. Example: month index 0 and day 9 produce "01/09/" followed by the year. Null
	 * returns null.
	 */
	public static String getDateString(Timestamp stamp){
		String str = null;
		if(stamp!=null)
		{
		int month = stamp.getMonth();
		int day = stamp.getDate();
		int year = stamp.getYear();
		month++;
		year+=1900;
		
		if(month<=9){
			str = "0"+month+"/";
		}
		else{
			str = month+"/";
		}
		if(day<=9){
			str = str+"0"+day+"/";
		}
		else{
			str = str+day+"/";
		}
		str = str+year;
		}
		return str;
	}

	/**
	 * Merges resource and account custom values into one map keyed RES_<label> and ACC_<label>, so
	 * an equal label on both sides stays two entries. Each value array must be at least as long as
	 * its label array. Null labels are skipped.
	 */
	public static HashMap getHashFromArray(String[] resCustLabel, String[] accCustLabel, String[] resCustValue, String[] accCustValue){
		HashMap toRetHash = new HashMap();
		for(int i=0; i<resCustLabel.length; i++){
			if(resCustLabel[i] != null){
				toRetHash.put("RES_"+resCustLabel[i], resCustValue[i]);
			}
		}
		for(int i=0; i<accCustLabel.length; i++){
			if(accCustLabel[i] != null){
				toRetHash.put("ACC_"+accCustLabel[i], accCustValue[i]);
			}
		}
		return toRetHash;
	}

	/**
	 * Maps a short slot name to its stored column name, e.g. long3 to COLUMN_LONG3. File slots and
	 * unknown names return null.
	 */
	public static String getColumnName(String col1){
		String columnName = null;
		for(int i=1; i<=9; i++)
		{
		if(col1.equals("char"+i))
	    {
	      return "COLUMN_CHAR"+i;
	    }
		}

			for(int i=1; i<=4; i++)
			{
			if(col1.equals("long"+i))
			{
			 return "COLUMN_LONG"+i;
			}
			}

				for(int i=1; i<=3; i++)
				{
			   if(col1.equals("schar"+i))
			   {
			   return "COLUMN_SCHAR"+i;
			   }
				}

				for(int i=1; i<=4; i++)
				{
			  if(col1.equals("date"+i))
			  {
			   return "COLUMN_DATE"+i;
			  }
				}
				return columnName;
	}

	/**
	 * Creates the four default personal categories for a user, each with a localized ACCNAME and a
	 * fixed English ENGNAME. Those ENGNAME values are the keys used by
	 * defaultPersonalAccountTables and getDefaultUDFCategoryViewName, so they must not be
	 * localized.
	 */
	public static void createUDFAccounts(Long userId) throws Exception{
		DataObject dataObj = PersistenceHandler.getNewDO();

		Row row= new Row("Ptrx_UDFAccounts");
		row.set("USERID", userId);
		row.set("ACCNAME", I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Web_Accounts"));
		row.set("ENGNAME", "Web Accounts");
		dataObj.addRow(row);

		row= new Row("Ptrx_UDFAccounts");
		row.set("USERID", userId);
		row.set("ACCNAME", I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Banking"));
		row.set("ENGNAME", "Banking");
		dataObj.addRow(row);
		
		row= new Row("Ptrx_UDFAccounts");
		row.set("USERID", userId);
		row.set("ACCNAME", I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Credit_Cards"));
		row.set("ENGNAME", "Credit Cards");
		dataObj.addRow(row);

		row= new Row("Ptrx_UDFAccounts");
		row.set("USERID", userId);
		row.set("ACCNAME", I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Contacts"));
		row.set("ENGNAME", "Contacts");
		dataObj.addRow(row);

		PersistenceHandler.update(dataObj);
	}

	/**
	 * Returns DISPLAYNAME of the last column in the configuration whose alias equals UDF_CHAR, or
	 * null when there is none.
	 */
	public static String getDisplayName(String labelName_char1, String UDF_CHAR, Long cfgName) throws Exception{
		String displayName=null ;

				Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), cfgName, 0);
				criteria = criteria.and(new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), UDF_CHAR, 0));

				DataObject udfDO = PersistenceHandler.getObjects("ACColumnConfiguration", criteria);
				for(Iterator it = udfDO.getRows("ACColumnConfiguration"); it.hasNext();){
					Row rw = (Row)it.next();
						displayName = (String)rw.get("DISPLAYNAME");
				}
		return displayName;

	}
	/**
	 * Compares each submitted label with the display name configured for its UDF_ alias. It counts
	 * labels new to the view in ecount and labels that differ in count, then deletes columns by
	 * colIndex and re-adds them from the request. The message reports new fields before changed
	 * ones, otherwise that no custom fields changed. Every labelname_* parameter read must be
	 * present, since each is trimmed.
	 */
	public static String UDFColumnsForPersonal(HttpServletRequest request, Integer colIndex, String viewName)throws Exception{

		String labelname_char1=null;
		String labelname_numeric1=null;
		String labelname_schar1=null;
		String labelname_date1=null;
		String labelname_file1=null;
		String UDF_CHAR=null;
		String message=null;
		SelectQuery query=getBaseQuery(viewName);
		DataObject dataObject=PersistenceHandler.persistence.get(query);
		Long cfgName=null;
		String displayName=null;
		// Drops "View" from the name, e.g. MailAccountView becomes MailAccount. When MSPUtil
		// reports it is enabled and no org is set in the thread, the part from the first
		// underscore onward is removed, except for the four default personal views.
		String viewType=viewName.replace("View", "");
		if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && (!"MailAccount".equals(viewType) && !"Banking".equals(viewType) && !"CreditCard".equals(viewType) && !"Contacts".equals(viewType))){
			viewType = viewType.substring(0,viewType.indexOf("_"));
		}
		String viewDisplayName = viewType;
		// The default personal view types are shown under their category names, Web Accounts and
		// Credit Cards.
		if (viewDisplayName.equals("MailAccount")) {
			viewDisplayName = "Web Accounts";
		} else if (viewDisplayName.equals("CreditCard")) {
			viewDisplayName = "Credit Cards";
		}
		message=I18NUserUtil.getMsg("java.UserDefinedFields.No_Custom_Fields_for_viewType",viewDisplayName);
		if(dataObject.containsTable("ACColumnConfiguration")){
			cfgName=(Long)dataObject.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
		}else{

			return message;
		}	
		int i,j,k,l,m;
		int count=0;
		int ecount=0;

		for(i=1; i<=9; i++){
			labelname_char1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_char1 = request.getParameter("labelname_char"+i);
			UDF_CHAR = "UDF_CHAR"+i;
			displayName=getDisplayName(labelname_char1,UDF_CHAR,cfgName);
			// A non-blank label with no configured column counts as new. A label that differs from
			// an existing display name, including one now blank, counts as changed.
			if(!"".equals(labelname_char1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_char1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(j=1; j<=4; j++){
			labelname_numeric1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_numeric1 = request.getParameter("labelname_long"+j);
			UDF_CHAR = "UDF_LONG"+j;
			displayName=getDisplayName(labelname_numeric1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_numeric1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_numeric1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(k=1; k<=4; k++){
			labelname_date1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_date1 = request.getParameter("labelname_date"+k);
			UDF_CHAR = "UDF_DATE"+k;	
			displayName=getDisplayName(labelname_date1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_date1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_date1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(l=1; l<=3; l++){
			labelname_schar1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_schar1 = request.getParameter("labelname_schar"+l);
			UDF_CHAR = "UDF_SCHAR"+l;
			displayName=getDisplayName(labelname_schar1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_schar1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_schar1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		// File slots are compared only for views other than the default personal and
		// UDFAccDetails_ ones.
		if(!"MailAccount".equals(viewName) && !"Banking".equals(viewName) && !"Contacts".equals(viewName) && !"CreditCard".equals(viewName) && viewName.indexOf("UDFAccDetails_")==-1){// No I18N
			for(m=1; m<=4; m++){
				labelname_file1 = null;
				UDF_CHAR=null;
				displayName=null;

				labelname_file1 = request.getParameter("labelname_file"+m);
				UDF_CHAR = "UDF_FILE"+m;
				displayName=getDisplayName(labelname_file1,UDF_CHAR,cfgName);
				if(!"".equals(labelname_file1.trim()) && displayName==null){
					ecount=ecount+1;
				}else if(!labelname_file1.equals(displayName) && displayName!=null){
					count=count+1;
				}

			}
		}
		// Existing columns are removed through deleteUDFColumns before addNewUDFColumns adds the
		// submitted ones. Both overloads treat the view as a resource view.
		deleteUDFColumns(colIndex,viewName);
		addNewUDFColumns(request,viewName);
		if(ecount!=0){
			message=I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType_has",viewType);

		}else if(count!=0){
			message=I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType",viewType);
		}


		//ember changes 
		addEmberColumnConfigurationProperties(cfgName);

		return message;
	}
	public static String UDFColumns(HttpServletRequest request, Integer colIndex, String viewName)throws Exception{
		return UDFColumns( request,  colIndex,  viewName,true);
	}
	/**
	 * Same counting as UDFColumnsForPersonal, but it only adds columns, with nothing deleted
	 * beforehand, and shows viewType without renaming. isFromResource picks the alias scheme that
	 * addNewUDFColumns applies.
	 */
	public static String UDFColumns(HttpServletRequest request, Integer colIndex, String viewName,boolean isFromResource)throws Exception{

		String labelname_char1=null;
		String labelname_numeric1=null;
		String labelname_schar1=null;
		String labelname_date1=null;
		String labelname_file1 = null;
		String UDF_CHAR =null;
		String message=null;
		SelectQuery query=getBaseQuery(viewName);
		DataObject dataObject=PersistenceHandler.persistence.get(query);
		Long cfgName=null;
		String displayName=null;
		String viewType=viewName.replace("View", "");
		if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && (!"MailAccount".equals(viewType) && !"Banking".equals(viewType) && !"CreditCard".equals(viewType) && !"Contacts".equals(viewType))){
			viewType = viewType.substring(0,viewType.indexOf("_"));
		}
		String viewDisplayName = viewType;
		message=I18NUserUtil.getMsg("java.UserDefinedFields.No_Custom_Fields_for_viewType",viewDisplayName);
		if(dataObject.containsTable("ACColumnConfiguration")){
			cfgName=(Long)dataObject.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
		}else{

			return message;
		}	
		int i,j,k,l,m;
		int count=0;
		int ecount=0;

		for(i=1; i<=9; i++){
			labelname_char1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_char1 = request.getParameter("labelname_char"+i);
			UDF_CHAR = "UDF_CHAR"+i;
			displayName=getDisplayName(labelname_char1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_char1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_char1.equals(displayName) && displayName!=null){
				count=count+1;
			}
		}
		for(j=1; j<=4; j++){
			labelname_numeric1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_numeric1 = request.getParameter("labelname_long"+j);
			UDF_CHAR = "UDF_LONG"+j;
			displayName=getDisplayName(labelname_numeric1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_numeric1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_numeric1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(k=1; k<=4; k++){
			labelname_date1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_date1 = request.getParameter("labelname_date"+k);
			UDF_CHAR = "UDF_DATE"+k;	
			displayName=getDisplayName(labelname_date1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_date1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_date1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		for(l=1; l<=3; l++){
			labelname_schar1 = null;
			UDF_CHAR=null;
			displayName=null;

			labelname_schar1 = request.getParameter("labelname_schar"+l);
			UDF_CHAR = "UDF_SCHAR"+l;
			displayName=getDisplayName(labelname_schar1,UDF_CHAR,cfgName);
			if(!"".equals(labelname_schar1.trim()) && displayName==null){
				ecount=ecount+1;
			}else if(!labelname_schar1.equals(displayName) && displayName!=null){
				count=count+1;
			}

		}
		if(!"MailAccount".equals(viewName) && !"Banking".equals(viewName) && !"Contacts".equals(viewName) && !"CreditCard".equals(viewName) && viewName.indexOf("UDFAccDetails_")==-1){// No I18N
			for(m=1; m<=4; m++){
				labelname_file1 = null;
				UDF_CHAR=null;
				displayName=null;

				labelname_file1 = request.getParameter("labelname_file"+m);
				UDF_CHAR = "UDF_FILE"+m;
				displayName=getDisplayName(labelname_file1,UDF_CHAR,cfgName);
				if(!"".equals(labelname_file1.trim()) && displayName==null){
					ecount=ecount+1;
				}else if(!labelname_file1.equals(displayName) && displayName!=null){
					count=count+1;
				}

			}
		}
		addNewUDFColumns(request,viewName,isFromResource);
		if(ecount!=0){
			message=I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType_has",viewType);

		}else if(count!=0){
			message=I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType",viewType);
		}

		//ember changes 
		addEmberColumnConfigurationProperties(cfgName);
		
		return message;
	}

	/**
	 * Like getCustomFieldLabels, but keyed by stored column name (COLUMN_CHAR1 and so on) with
	 * only the label, and it always loads the whole table before filtering per slot. It likewise
	 * expects a definition row for each slot.
	 */
	public static HashMap getCustomLabels(String tableName, boolean isUserSpecific, Long accId)throws Exception{
		HashMap valueHash = new HashMap();

		DataObject dataObject = PersistenceHandler.getTable(tableName);
		Long userId = null;
		if(isUserSpecific) {
			userId =PasstrixliteUtil.getUserId();
		}
		if(dataObject.containsTable(tableName)){
			int i;

			Row row1 = null;

			Criteria crit = null;
            
			for(i = 1;i <= 9;i++){
				crit=  createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_CHAR"+i,accId);
				row1 = dataObject.getRow(tableName,crit);
				valueHash.put("COLUMN_CHAR"+i,row1.get("LABELNAME"));
			}
			for(i = 1;i <= 4;i++){
				crit= createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_LONG"+i,accId);
				row1 = dataObject.getRow(tableName,crit);
				valueHash.put("COLUMN_LONG"+i,row1.get("LABELNAME"));
			}

			for(i = 1;i <= 3;i++){
				crit= createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_SCHAR"+i,accId);		
				row1 = dataObject.getRow(tableName,crit);
				valueHash.put("COLUMN_SCHAR"+i,row1.get("LABELNAME"));
			}
			for(i = 1;i <= 4;i++){
				crit= createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_DATE"+i,accId);
				row1 = dataObject.getRow(tableName,crit);
				valueHash.put("COLUMN_DATE"+i,row1.get("LABELNAME"));		
			}
            if(tableName.equals("Ptrx_ResCustAtri") || tableName.equals("Ptrx_AccountCustomAttribute")){// No I18N
            	for(i = 1;i <= 4;i++){
            		crit= createCriteria(tableName, "COLUMNNAME", userId, "COLUMN_FILE"+i,accId);//No I18N
            		row1 = dataObject.getRow(tableName,crit);
            		valueHash.put("COLUMN_FILE"+i,row1.get("LABELNAME"));//No I18N
            	}
            }
		}
		return valueHash;
	}

	/**
	 * Flattens the labels of a getCustomFieldLabels-style map into an array in the order char,
	 * long, date, schar, skipping null or empty labels. j is the next free position, so each add
	 * appends. File labels are not included.
	 */
	public static String[] getCustomLabelNames(HashMap<String,String> hm)throws Exception{
		String[] custLabelNameArray = null;
		ArrayList customLabelNames = new ArrayList();
		int i,j=0;
		String customLabel = null;

		for(i = 1;i <= 9;i++){
			customLabel = hm.get("labelname_char"+i);
			if(customLabel != null && !customLabel.equals("")){
				customLabelNames.add(j,customLabel);
				j++;
			}
		}
		for(i = 1;i <= 4;i++){
			customLabel = hm.get("labelname_long"+i);
			if(customLabel != null && !customLabel.equals("")){
				customLabelNames.add(j,customLabel);
				j++;
			}
		}
		for(i = 1;i <= 4;i++){
			customLabel = hm.get("labelname_date"+i);
			if(customLabel != null && !customLabel.equals("")){
				customLabelNames.add(j,customLabel);
				j++;
			}
		}
		for(i = 1;i <= 3;i++){
			customLabel = hm.get("labelname_schar"+i);
			if(customLabel != null && !customLabel.equals("")){
				customLabelNames.add(j,customLabel);
				j++;
			}
		}
		custLabelNameArray = (String[]) customLabelNames.toArray(new String[j]);
		return custLabelNameArray;
	}

	/**
	 * Concatenates two arrays into a new one with the base elements first; {a, b} and {c} give {a,
	 * b, c}.
	 */
	public static String[] getAllFieldNames(String[] baseArray, String[] appendArray)throws Exception{
		ArrayList baseList = new ArrayList();
		int inc = 0;
		int arrayLen = baseArray.length;
		for(int i=0; i < baseArray.length; i++) {
			baseList.add(i, baseArray[i]);
		}
		inc = baseArray.length;
		for(String element : appendArray) {
			baseList.add(inc, element);
			inc=inc+1;
		}
		arrayLen = baseArray.length + appendArray.length;
		String[] allLabels= (String[])baseList.toArray(new String[arrayLen]);
		return allLabels;
	}

	/**
	 * Deletes the personalized copies of each listed view for every account in AaaAccount. A null
	 * or empty view array deletes nothing.
	 */
	public static void clearUserPersonalization (String[] viewArr)throws Exception{
		DataObject dObj = PersistenceHandler.getObjects("AaaAccount", (Criteria)null);
		if(dObj.containsTable("AaaAccount")){
			Row row;
			Long accountId;

			for (Iterator itr = dObj.getRows("AaaAccount"); itr.hasNext();) {
				row = (Row) itr.next();
				accountId=(Long)row.get("ACCOUNT_ID");
				if(viewArr != null && viewArr.length>0) {
					int len= viewArr.length;
					String viewName =null;
					for (int i=0; i < len; i++) {
						viewName = viewArr[i];					
						deletePersonalizeData(viewName,accountId);
					}
				}
			}
		}
	}
	/**
	 * Finds the account's personalized view, loads its personality data and deletes all rows of
	 * each table in that data. Failures are printed and swallowed, so the loop in
	 * clearUserPersonalization goes on with the next view.
	 */
	public static void deletePersonalizeData(String viewName, Long accountId)throws Exception{
		try{
			String pViewName = UserPersonalizationAPI.getPersonalizedViewName(viewName, accountId);
			DataObject dObj = PersistenceHandler.getObjects("ViewConfiguration", "VIEWNAME", pViewName);
			if(dObj.containsTable("ViewConfiguration")){
				Row viewConfigRow = dObj.getFirstRow("ViewConfiguration");
				DataObject dataObj = LookUpUtil.getPersistence().getForPersonalities(StaticLists.VIEWCONFIGURATIONPERS, StaticLists.VIEWCONFIGURATIONPERS, viewConfigRow);
				if(dataObj != null){
					ArrayList list = (ArrayList)dataObj.getTableNames();
					for(Iterator it = list.iterator(); it.hasNext(); ){
						String tableName = (String)it.next();
						dataObj.deleteRows(tableName,(Criteria)null);
					}
					PersistenceHandler.update(dataObj);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Adds an ORGNAME column to the user-list view's configuration unless one already exists. It
	 * is placed at one above the configuration's highest index as reported by MSPUtil. Errors are
	 * printed and ignored.
	 */
	public static void updateUserListViewWithOrgName(){
		try{
			String viewName="ACViewUserList";		
			SelectQuery squery=getBaseQuery(viewName);
			DataObject dataObject =PersistenceHandler.persistence.get(squery);
			if(dataObject.containsTable("ACColumnConfiguration")){
				Row firstRow=dataObject.getFirstRow("ACColumnConfiguration");
				Object cfgName=firstRow.get("CONFIGNAME");
				Criteria crit = new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), "ORGNAME",QueryConstants.EQUAL);
				crit=crit.and(new Column("ACColumnConfiguration", "CONFIGNAME"),cfgName,QueryConstants.EQUAL);
				DataObject acColDo= PersistenceHandler.getObjects("ACColumnConfiguration", crit);
				if(!acColDo.containsTable("ACColumnConfiguration")){
					Criteria cri = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), cfgName.toString(), QueryConstants.EQUAL);
					int maxVal = MSPUtil.getMaxIntValueFromColumn("ACColumnConfiguration", "COLUMNINDEX", cri);
					// Example: highest existing index 14 places ORGNAME at 15, after every current
					// column.
					int colIndex = maxVal+1;
					Row newRow = new Row("ACColumnConfiguration");
					newRow.set("CONFIGNAME",cfgName);
					newRow.set("COLUMNINDEX",colIndex);
					newRow.set("COLUMNALIAS","ORGNAME"); // No I18N
					newRow.set("DISPLAYNAME","java.ReportUtil.Organization"); // No I18N
					newRow.set("VISIBLE",true);
					newRow.set("SORTENABLED",true);
					newRow.set("SEARCHENABLED",true);
					dataObject.addRow(newRow);
					PersistenceHandler.update(dataObject);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Loads ORGNAME column rows through the user-list view query, deletes them and clears the
	 * cache. Errors are printed and ignored.
	 */
	public static void removeOrgNameFromUserListView(){
		try{
			SelectQuery squery=getBaseQuery("ACViewUserList");// No I18N
			Criteria cri = new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), "ORGNAME",QueryConstants.EQUAL);
			squery.setCriteria(cri);
			DataObject dataObj = PersistenceHandler.persistence.get(squery);
			if (dataObj.containsTable("ACColumnConfiguration")) {
				dataObj.deleteRows("ACColumnConfiguration", cri);
			}
			PersistenceHandler.update(dataObj);
			PMPUtils.clearCacheRepository();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes prepared byte streams for each resource file slot present in fileHash. An existing
	 * row for the slot is updated and a missing one is added. byteArrayMap must hold a stream for
	 * every key in fileHash. Each stream is reset after it is placed on the row, returning it to
	 * its mark so the caller can read it again.
	 */
	public static void addResAddnlFileColumnData(Long resourceId,HashMap<String, InputStream> fileHash,Map<String,ByteArrayInputStream> byteArrayMap)throws Exception{
		if(fileHash != null && !fileHash.isEmpty()){
			Criteria criteria = new Criteria(new Column("Ptrx_ResAddFileColumn","RESOURCEID"),resourceId,QueryConstants.EQUAL);//No I18N
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResAddFileColumn",criteria);//No I18N

			String key = null;

			Criteria crit = null;
			Row row = null;
			InputStream inputStream = null;

			for(int i = 1; i <= 4; i++){
				key = "COLUMN_FILE"+i;
				crit = new Criteria(new Column("Ptrx_ResAddFileColumn","COLUMNNAME"),key,QueryConstants.EQUAL);//No I18N
				row = dataObj.getRow("Ptrx_ResAddFileColumn",crit);//No I18N
				inputStream = fileHash.get(key);
				if(row!= null && inputStream != null){
					row.set("FILEVALUE",byteArrayMap.get(key));//No I18N
					dataObj.updateRow(row);
					byteArrayMap.get(key).reset();
				}else{
					if(inputStream != null){
						row = new Row("Ptrx_ResAddFileColumn");//No I18N
						row.set("RESOURCEID",resourceId);//No I18N
						row.set("COLUMNNAME",key);//No I18N
						row.set("FILEVALUE",byteArrayMap.get(key));//No I18N
						dataObj.addRow(row);
						byteArrayMap.get(key).reset();
					}
				}
			}
			PersistenceHandler.update(dataObj);
		}
	}
    
    /**
     * Same slot loop, but each upload is encrypted here into a ByteArrayInputStream. The stream is
     * reset after it is set on the row so its content can be read again when the update writes it.
     */
    public static void addResAddnlFileColumnData(final Long resourceId, final HashMap<String, InputStream> fileHash) throws Exception{
        if (fileHash == null || fileHash.isEmpty()) {
            return;
        }
        final Criteria criteria = new Criteria(new Column("Ptrx_ResAddFileColumn", "RESOURCEID"), resourceId, 0);
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResAddFileColumn", criteria);
        for (int i = 1; i <= 4; ++i) {
            final String key = "COLUMN_FILE" + i;
            final Criteria crit = new Criteria(new Column("Ptrx_ResAddFileColumn", "COLUMNNAME"), key, 0);
            Row row = dataObj.getRow("Ptrx_ResAddFileColumn", crit);
            final InputStream inputStream = fileHash.get(key);
            if (row != null && inputStream != null) {
                final ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream) PasstrixCryptoUtil.encrypt(inputStream);
                row.set("FILEVALUE", byteArrayInputStream);
                dataObj.updateRow(row);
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
    
    /**
     * Stores the updated account map and the uploaded-file map from the helper on the resource
     * details and returns the same object.
     */
    public static ResourceDetails addAccountAddnlFileContents(final ResourceDetails rDetails, final HttpServletRequest request, final HashMap accountHash) throws Exception {
        final ArrayList list = addAccountAddnlFileContents(request, accountHash);
        if (list.isEmpty()) {
            return rDetails;
        }
        rDetails.setValueHash((HashMap)list.get(0));
        rDetails.setAccAddnlFileHash((HashMap)list.get(1));
        return rDetails;
    }
    
    /**
     * Scans the multipart upload list for fields ACOLUMN_FILE1–4. For each match it opens a
     * FileInputStream keyed by the field name and records the uploaded file name in accountHash
     * under COLUMN_FILE<n>. Returns [accountHash, fileHash]. The streams stay open for the caller
     * to read and close. A second upload with the same field replaces the first.
     */
    public static ArrayList addAccountAddnlFileContents(final HttpServletRequest request, final HashMap accountHash) throws Exception {
        final HashMap<String, InputStream> fileHash = new HashMap<String, InputStream>();
        InputStream fileContents = null;
        for (int i = 1; i <= 4; ++i) {
            if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                final ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
                for (final UploadedFileItem uploadedFileItem : filesList) {
                    final File f = uploadedFileItem.getUploadedFile();
                    final String fieldName = uploadedFileItem.getFieldName();
                    final String fileParamName = "ACOLUMN_FILE" + i;
                    final String fileName = uploadedFileItem.getFileName();
                    if (!fileParamName.equals(fieldName)) {
                        continue;
                    }
                    fileContents = new FileInputStream(f);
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
        final ArrayList list = addResourceAddnlFileContents(request, resourceHash);
        if (list.isEmpty()) {
            return rDetails;
        }
        rDetails.setResourceHash((HashMap)list.get(0));
        rDetails.setResAddnlFileHash((HashMap)list.get(1));
        return rDetails;
    }
    
    /**
     * Resource counterpart: matches fields COLUMN_FILE1–4 and uses the same key in both maps.
     * Returns [resourceHash, fileHash] with the streams left open.
     */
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
    
    /**
     * Returns the decrypted stream of a resource file slot, or null when an ID is missing or no
     * row exists. Non-API callers pass a view alias (C21–C24 or UDF_FILE1–4) that
     * getRealColumnName maps to COLUMN_FILE<n>; API callers pass the stored name directly.
     */
    public static InputStream getResAddnlFile(final Long resourceId, final String colName, final boolean isApiRequest) throws Exception {
        InputStream in = null;
        Criteria crit = null;
        if (resourceId != null && colName != null) {
            String decodedColName= colName;
            if (!isApiRequest) {
                decodedColName = getRealColumnName(colName, false);
            }
            final Criteria crit2 = new Criteria(new Column("Ptrx_ResAddFileColumn", "RESOURCEID"), resourceId, 0);
            final Criteria crit3 = new Criteria(new Column("Ptrx_ResAddFileColumn", "COLUMNNAME"), decodedColName, 0);
            crit = crit2.and(crit3);
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResAddFileColumn", crit);
            if (dataObj.containsTable("Ptrx_ResAddFileColumn")) {
                // Only the first matching row is read; the stored value is decrypted back into a
                // stream.
                final Row row = dataObj.getFirstRow("Ptrx_ResAddFileColumn");
                in = PasstrixCryptoUtil.decrypt((InputStream) row.get("FILEVALUE"));
            }
        }
        return in;
    }
    
    public static InputStream getAccAddnlFile(final Long accountId,final String colName) throws Exception {
        return getAccAddnlFile(accountId, colName, false);
    }
    
    /**
     * Account counterpart: reads ACCFILEVALUE from the account file table, with non-API aliases
     * A21–A24 or UDF_FILE1–4 mapped through acolHash.
     */
    public static InputStream getAccAddnlFile(final Long accountId,final String colName, final boolean isApiRequest) throws Exception {
        InputStream in = null;
        Criteria crit = null;
        if (accountId != null && colName != null) {
            String decodedColName = colName;
            if (!isApiRequest) {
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
     * Returns the stored slot name for a client alias, or null for a null or unknown alias.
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
    
    /**
     * Account uploads are keyed ACOLUMN_FILE<n> in the maps but stored as COLUMN_FILE<n>. When
     * modifying, an existing row for the account and slot gets the prepared stream, which is then
     * reset; otherwise a row is added for slots with an upload. Without isModify, a row is added
     * for each slot, with a directly encrypted value only where a file was uploaded.
     */
    public static void addAccAddnlFileColumnData(final Object accountId, final HashMap<String, InputStream> accFileHash, final boolean isModify,
    		final Map<String, ByteArrayInputStream> accByteArrayMap) throws Exception {
        if (accFileHash == null || accFileHash.isEmpty()) {
            return;
        }
        // The whole file table is loaded with a null criteria so per-account slot rows can be
        // found in memory.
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
     * Variant without prepared streams: each upload is encrypted here. Modify updates or adds rows
     * only for uploaded slots; create adds a row for each slot.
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
        if (in != null) {
            in.close();
        }
    }
    
    /**
     * For each resource, deletes the file rows of its accounts, then deletes the resource file
     * rows of all the given resources in one criteria using comparator 8.
     */
    public static void deleteResAddFileData(final Long[] resourceIds) throws Exception {
        Criteria cr = null;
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
    
    /**
     * Deletes the account file rows of all given IDs at once; a null or empty array does nothing.
     */
    public static void deleteAccAddFileData(final String[] accountIds) throws Exception {
        if (accountIds != null && accountIds.length > 0) {
            Criteria cr = null;
            cr = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCOUNTID"), accountIds, 8);
            PersistenceHandler.delete(cr);
        }
    }
    
    /**
     * Removes the lower-case slot column names from the list in place and returns the same list.
     * ArrayList.remove(Object) drops only the first occurrence of each name.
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
     * Returns the English name (ENGNAME) of a category by its ID. A failure is printed and an
     * empty string returned.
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
    
    /**
     * True only for the four English default category names that key defaultPersonalAccountTables.
     */
    public static boolean isDefaultPersonalCategory(final String categoryName) {
        if (categoryName != null && UserDefinedFields.defaultPersonalAccountTables.containsKey(categoryName)) {
            return true;
        }
        return false;
    }
    
    /**
     * Maps an English default category name to its view name, e.g. Web Accounts to MailAccount and
     * Credit Cards to CreditCard. Other names, null or blank return null.
     */
    public static String getDefaultUDFCategoryViewName(final String categoryName) {
        String forwardviewName = null;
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
    
    /**
     * Decrypts a web-account password with the user's personal key, but only when the MAILID row
     * also belongs to that user; otherwise a fixed access-denied marker is returned. The result is
     * HTML-encoded. On an exception the error is logged at INFO and the encoded value reached so
     * far is returned.
     */
    public static String getPersonalPassword(final Long userId, final Long mailId) {
        String personalPassword = null;
        try {
            SecretKey personalKey;
            personalKey = PassTrixEncryptionManager.convertStringToSecretKey.apply(PersistenceHandler.getPersonalKey(userId));
            final Column column = new Column("Ptrx_MailAccount", "MAILID");
            Criteria crit = new Criteria(column, mailId, 0);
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
            UserDefinedFields.log.log(Level.INFO, e.getMessage(), e);
        }
        return PasstrixliteUtil.encodeHTML(personalPassword);
    }
    
    /**
     * Configures the EDIT and IS_FAVOURITE columns of a configuration as fixed cells 35 wide that
     * cannot be sorted or resized and are not exported. EDIT also gets its own menu. Errors are
     * logged at INFO.
     */
    public static void addEmberColumnConfiguration(final Long confId) {
        try {
            String payLoad = "{\"tableCellView\":\"App.EditUDFAccounts\",\"isSortable\":false,\"isResizable\":false,\"minWidth\":35,\"maxWidth\":35}";
            Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), confId, 0);
            Criteria criteria2 = new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), "EDIT", 0);
            Criteria crit = criteria.and(criteria2);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
            updateQuery.setCriteria(crit);
            updateQuery.setUpdateColumn("MENUID", "EditUDFAccountMenu");
            updateQuery.setUpdateColumn("ISEXPORTABLE", false);
            updateQuery.setUpdateColumn("PROPERTIES", payLoad);
            PersistenceHandler.persistence.update(updateQuery);
            payLoad = "{\"tableCellView\":\"App.IsFavouriteUDFAccounts\",\"isSortable\":false,\"isResizable\":false,\"minWidth\":35,\"maxWidth\":35}";
            criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), confId, 0);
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

    /**
     * Sets the cell view in PROPERTIES for each listed alias that exists in the configuration,
     * then gives every CopyMenu column the copy-icon view. Because the CopyMenu step runs last, a
     * UDF_CHAR column built with MENUID CopyMenu ends up with the copy-icon view rather than
     * UDFCharView.
     */
    public static void addEmberColumnConfigurationProperties(Long confId) {
        try {
            String[] udfMenuColumns = {"UDF_SCHAR1", "UDF_SCHAR2", "UDF_SCHAR3",
                "A18", "A19", "A20", "C18", "C19", "C20", "PASS",
                "UDF_CHAR1", "UDF_CHAR2",
                "UDF_CHAR3", "UDF_CHAR4", "UDF_CHAR5",
                "UDF_CHAR6", "UDF_CHAR7", "UDF_CHAR8",
                "UDF_CHAR9"
            };
            for (int i = 0; i < udfMenuColumns.length; i++) {
                Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), confId, QueryConstants.EQUAL);
                Criteria criteria2 = new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), udfMenuColumns[i], QueryConstants.EQUAL);
                Criteria crit = criteria.and(criteria2);
                DataObject dobj = PersistenceHandler.getObjects("ACColumnConfiguration", crit);
                if (dobj.containsTable("ACColumnConfiguration")) {
                    // The first 10 aliases are password columns, the rest character columns
                    if (i < 10) {
                        // Example: UDF_SCHAR2 at position 1 and C19 at position 7 both get the
                        // password cell view.
                        UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
                        updateQuery.setCriteria(crit);
                        updateQuery.setUpdateColumn("PROPERTIES", "{\"tableCellView\":\"App.PassCellView\"}");
                        PersistenceHandler.persistence.update(updateQuery);
                    } else {
                        UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
                        updateQuery.setCriteria(crit);
                        updateQuery.setUpdateColumn("PROPERTIES", "{\"tableCellView\":\"App.UDFCharView\"}");
                        PersistenceHandler.persistence.update(updateQuery);
                    }
                }
            }
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ACColumnConfiguration"));
            selectQuery.addSelectColumn(new Column("ACColumnConfiguration", "*"));
            Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), confId, QueryConstants.EQUAL);
            Criteria criteria2 = new Criteria(new Column("ACColumnConfiguration", "MENUID"), "CopyMenu", QueryConstants.EQUAL);
            Criteria crit = criteria.and(criteria2);
            selectQuery.setCriteria(crit);
            DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
            if (dobj.containsTable("ACColumnConfiguration")) {
                dobj.getRows("ACColumnConfiguration");
                // The update reuses the select criteria, so it touches exactly the CopyMenu rows
                // of this configuration.
                UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
                updateQuery.setCriteria(crit);
                updateQuery.setUpdateColumn("PROPERTIES", "{\"tableCellView\":\"App.CopyIconView\"}");
                PersistenceHandler.persistence.update(updateQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds resource additional-field columns for all resource views from the stored
     * definitions. It deletes the existing columns, replays each row's label as a parameter on a
     * synthetic request, and adds columns through addNewResourceUDFColumnsForAllViews. Returns the
     * number of slots with a non-blank label; an empty table returns 0 and changes nothing.
     */
    public static int resourceFieldsRePopulate() throws Exception {
        log.log(Level.INFO, "In resourceFieldsRePopulate() - RESOURCE ADDITIONAL FIELDS REPOPULATE");
        int count = 0;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResCustAtri", null);
        if (dObj.containsTable("Ptrx_ResCustAtri")) {
            deleteResourceUDFColumnsFromAllViews();
            HttpReqWrapper request = new HttpReqWrapper("/");
            Iterator<?> iter = dObj.getRows("Ptrx_ResCustAtri");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String columnName = (String) row.get("COLUMNNAME");
                String labelName = (String) row.get("LABELNAME");
                if (labelName != null && !labelName.trim().equals("")) {
                    count++;
                } else {
                    labelName = "";
                }
                // Blank labels are set as empty parameters, which the add step skips, so only
                // configured slots get columns.
                String reqColumnName = alterColumnNameForAdditionalFieldsRequestObj(columnName);
                request.setParameter(reqColumnName, labelName);
                log.log(Level.INFO, "In resourceFieldsRePopulate() - COLUMN : " + columnName + " - REQUEST : " + reqColumnName + " - LABEL : " + labelName);
            }
            addNewResourceUDFColumnsForAllViews(request);
        }
        return count;
    }

    /**
     * Account counterpart of resourceFieldsRePopulate: rebuilds the account views from the account
     * definitions and returns the number of labelled slots.
     */
    public static int accountFieldsRePopulate() throws Exception {
        log.log(Level.INFO, "In accountFieldsRePopulate() - ACCOUNT ADDITIONAL FIELDS POPULATE");
        int count = 0;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", null);
        if (dObj.containsTable("Ptrx_AccountCustomAttribute")) {
            deleteAccountUDFColumnsFromAllViews();
            HttpReqWrapper request = new HttpReqWrapper("/");
            Iterator<?> iter = dObj.getRows("Ptrx_AccountCustomAttribute");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String columnName = (String) row.get("COLUMNNAME");
                String labelName = (String) row.get("LABELNAME");
                if (labelName != null && !labelName.trim().equals("")) {
                    count++;
                } else {
                    labelName = "";
                }
                String reqColumnName = alterColumnNameForAdditionalFieldsRequestObj(columnName);
                request.setParameter(reqColumnName, labelName);
                log.log(Level.INFO, "In accountFieldsRePopulate() - COLUMN : " + columnName + " - REQUEST : " + reqColumnName + " - LABEL : " + labelName);
            }
            addNewAccountUDFColumnsForAllViews(request);
        }
        return count;
    }

    /**
     * Turns a stored column name into the request parameter name the add methods read, e.g.
     * COLUMN_DATE3 to labelname_date3. The order of the CHAR and SCHAR tests does not matter, as
     * neither prefix begins the other. Unknown names are returned unchanged.
     */
    private static String alterColumnNameForAdditionalFieldsRequestObj(String columnName) {
        if (columnName.startsWith("COLUMN_CHAR")) {
            return "labelname_char" + columnName.substring("COLUMN_CHAR".length());
        } else if (columnName.startsWith("COLUMN_LONG")) {
            return "labelname_long" + columnName.substring("COLUMN_LONG".length());
        } else if (columnName.startsWith("COLUMN_SCHAR")) {
            return "labelname_schar" + columnName.substring("COLUMN_SCHAR".length());
        } else if (columnName.startsWith("COLUMN_DATE")) {
            return "labelname_date" + columnName.substring("COLUMN_DATE".length());
        } else if (columnName.startsWith("COLUMN_FILE")) {
            return "labelname_file" + columnName.substring("COLUMN_FILE".length());
        } else {
            return columnName;
        }
    }

    /**
     * Returns false at once when the secret is missing or empty. Otherwise it fills an absent
     * algorithm, digit count or validity with SHA1, 6 and 30, changing the caller's JSON, and
     * returns the status from TOTPUtils.validateTOTPDetails.
     */
    public static boolean validatePersonalTOTPDetails(JSONObject totpDetails) throws Exception {
        String totpSecret = totpDetails.optString("TOTP_SECRET", "");
        if ("".equals(totpSecret)) {
            return false;
        }
        if (!totpDetails.has("TOTP_ALGORITHM")) {
            totpDetails.put("TOTP_ALGORITHM", "SHA1");
        }
        if (!totpDetails.has("TOTP_DIGITS")) {
            totpDetails.put("TOTP_DIGITS", "6");
        }
        if (!totpDetails.has("TOTP_VALIDITY")) {
            totpDetails.put("TOTP_VALIDITY", "30");
        }
        JSONObject result = TOTPUtils.validateTOTPDetails(totpDetails);
        return result.getBoolean("status");
    }

    /**
     * Returns DESCRIPTION of the last row matching the column name, plus USERID when user-specific
     * and UDFACCOUNTID when given, or null when none match.
     */
    public static String getCFDescription(String columnName, Long userId, Long accountId, String tablename, boolean isUserSpecific) throws Exception {
        String CFValue = null;
        Criteria criteria = null;
        criteria = new Criteria(new Column(tablename, "COLUMNNAME"), columnName, QueryConstants.EQUAL);
        if (isUserSpecific) {
            criteria = criteria.and(new Criteria(new Column(tablename, "USERID"), userId, QueryConstants.EQUAL));
        }
        if (accountId != null) {
            criteria = criteria.and(new Criteria(new Column(tablename, "UDFACCOUNTID"), accountId, QueryConstants.EQUAL));
        }
        DataObject udfDO = PersistenceHandler.getObjects(tablename, criteria);
        Iterator iterator = udfDO.getRows(tablename);
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            CFValue = (String) row.get("DESCRIPTION");
        }
        return CFValue;
    }

    /**
     * Same lookup as getCFDescription but returns DEFAULTVALUE; null when no row matches or the
     * default is unset.
     */
    public static String getCFDefaultValue(String columnName, Long userId, Long accountId, String tablename, boolean isUserSpecific) throws Exception {
        String CFValue = null;
        Criteria criteria = null;
        criteria = new Criteria(new Column(tablename, "COLUMNNAME"), columnName, QueryConstants.EQUAL);
        if (isUserSpecific) {
            criteria = criteria.and(new Criteria(new Column(tablename, "USERID"), userId, QueryConstants.EQUAL));
        }
        if (accountId != null) {
            criteria = criteria.and(new Criteria(new Column(tablename, "UDFACCOUNTID"), accountId, QueryConstants.EQUAL));
        }
        DataObject udfDO = PersistenceHandler.getObjects(tablename, criteria);
        Iterator iterator = udfDO.getRows(tablename);
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            CFValue = (String) row.get("DEFAULTVALUE");
        }
        return CFValue;
    }

    /**
     * Enriches the JSON with currentColName so printReason
     * can show column names in audit when user changes only the default value
     * without a columnValue for that index.
     */
    private static void enrichJsonWithCurrentColName(JSONObject json, String cfType,
            DataObject dataObj, String tableName, Criteria crit) {
        // For each defaultValue<n> key without a matching columnValue<n>, converts the global
        // index back to the slot and copies that row's non-blank label into currentColName<n>.
        // Example: numeric defaultValue12 minus offset 9 gives COLUMN_LONG3. The key set is copied
        // first because json.put inside the loop would otherwise change the set being iterated.
        try {
            String colPrefix;
            int indexOffset;
            if ("char".equals(cfType)) {
                colPrefix = "COLUMN_CHAR";
                indexOffset = 0;
            } else if ("long".equals(cfType)) {
                colPrefix = "COLUMN_LONG";
                indexOffset = 9;
            } else if ("schar".equals(cfType)) {
                colPrefix = "COLUMN_SCHAR";
                indexOffset = 13;
            } else if ("date".equals(cfType)) {
                colPrefix = "COLUMN_DATE";
                indexOffset = 16;
            } else if ("file".equals(cfType)) {
                colPrefix = "COLUMN_FILE";
                indexOffset = 20;
            } else {
                return;
            }

            // Only default-only changes need the lookup; a slot with columnValue already names its
            // field.
            for (String k : new ArrayList<>(json.keySet())) {
                if (k.startsWith("defaultValue")) {
                    String index = k.substring("defaultValue".length());
                    if (!json.has("columnValue" + index)) {
                        int dbIndex = Integer.parseInt(index) - indexOffset;
                        String dbColName = colPrefix + dbIndex;
                        try {
                            Iterator iterator = dataObj.getRows(tableName);
                            while (iterator.hasNext()) {
                                Row row = (Row) iterator.next();
                                String colName = (String) row.get("COLUMNNAME");
                                if (dbColName.equals(colName)) {
                                    String labelName = (String) row.get("LABELNAME");
                                    if (labelName != null && !labelName.trim().isEmpty()) {
                                        json.put("currentColName" + index, labelName);
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // If look-up fails, continue with what we have
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Enrichment is best-effort; do not fail the main flow
        }
    }

    /**
     * builds one clean audit string covering all field types and messages.
     */
    public static String printReason(JSONObject json, String cfType) throws Exception {
        // Single-type wrapper that produces the same audit format for one JSON.
        return printReasonForAllTypes(new JSONObject[]{json}, new String[]{cfType});
    }

    /**
     * Turns the change-JSONs into one audit text of up to three sentences: added, modified and
     * deleted. Each sentence is a localized header followed by its parts joined with "; " and a
     * period, and the sentences are joined by a space. Returns an empty string when no slot
     * changed.
     */
    public static String printReasonForAllTypes(JSONObject[] jsons, String[] cfTypes) throws Exception {
        List<String> addedParts = new ArrayList<>();
        List<String> modifiedParts = new ArrayList<>();
        List<String> deletedParts = new ArrayList<>();

        for (int t = 0; t < jsons.length; t++) {
            JSONObject json = jsons[t];
            String cfType = cfTypes[t];

            // Empty or null JSONs are skipped, so types with no recorded change add nothing.
            if (json == null || json.length() == 0) {
                continue;
            }

            String typeDisplayName = getTypeDisplayName(cfType);

            // Iterate over indexes — include any index that has either columnValue, labelname, or defaultValue
            Set<String> indices = new LinkedHashSet<>();
            // The LinkedHashSet removes indices reached through several keys and keeps first-seen
            // order. JSONObject key order is not fixed, so the order of parts within a type may
            // vary.
            for (String k : json.keySet()) {
                if (k.startsWith("columnValue")) {
                    indices.add(k.substring("columnValue".length()));
                } else if (k.startsWith("defaultValue")) {
                    indices.add(k.substring("defaultValue".length()));
                } else if (k.startsWith("labelname_" + cfType)) {
                    indices.add(k.substring(("labelname_" + cfType).length()));
                }
            }

            for (String index : indices) {
                // Missing and blank values both become "", so absence and blank compare equal.
                // Example: a stored null label with an empty submission is not a change.
                String oldColName = json.optString("columnValue" + index, "").trim();
                String newColName = json.has("labelname_" + cfType + index)
                        && !json.isNull("labelname_" + cfType + index)
                        ? json.optString("labelname_" + cfType + index, "").trim()
                        : "";
                String oldDefaultVal = json.optString("defaultValue" + index, "").trim();
                String newDefaultVal = json.has("defaultvalue_" + cfType + index)
                        && !json.isNull("defaultvalue_" + cfType + index)
                        ? json.optString("defaultvalue_" + cfType + index, "").trim()
                        : "";

                boolean colNameChanged = !oldColName.equals(newColName);
                boolean defaultValChanged = !oldDefaultVal.equals(newDefaultVal);

                // Slots whose label and default both match are left out of the audit.
                if (!colNameChanged && !defaultValChanged) {
                    continue;
                }

                boolean isColNameAdded = oldColName.isEmpty() && !newColName.isEmpty();
                boolean isColNameDeleted = !oldColName.isEmpty() && newColName.isEmpty();
                boolean isColNameModified = !oldColName.isEmpty() && !newColName.isEmpty() && !oldColName.equals(newColName);

                boolean isDefaultValAdded = oldDefaultVal.isEmpty() && !newDefaultVal.isEmpty();
                boolean isDefaultValDeleted = !oldDefaultVal.isEmpty() && newDefaultVal.isEmpty();
                boolean isDefaultValModified = !oldDefaultVal.isEmpty() && !newDefaultVal.isEmpty() && !oldDefaultVal.equals(newDefaultVal);

                // A newly added label wins: with a new default as well, one combined message is
                // written; otherwise the default is not mentioned.
                if (isColNameAdded) {
                    if (isDefaultValAdded) {
                        addedParts.add(I18NUserUtil.getMsg("java.additional.column.default.value.added", new String[]{typeDisplayName, newColName, newDefaultVal}));
                    } else {
                        addedParts.add(I18NUserUtil.getMsg("java.additional.column.added", new String[]{typeDisplayName, newColName}));
                    }
                    continue;
                }
                // A default added to an unchanged label is reported only when currentColName is
                // known, since the message must name the field.
                if (!isColNameDeleted && !isColNameModified && isDefaultValAdded) {
                    String currentColName = json.optString("currentColName" + index, "").trim();
                    if (!currentColName.isEmpty()) {
                        addedParts.add(I18NUserUtil.getMsg("java.additional.column.default.value.added", new String[]{typeDisplayName, currentColName, newDefaultVal}));
                    }
                    continue;
                }

                // A removed label is reported as a deletion, together with the old default when
                // that was dropped too.
                if (isColNameDeleted) {
                    if (isDefaultValDeleted) {
                        // Use oldDefaultVal (the value being dropped) in the audit message
                        deletedParts.add(I18NUserUtil.getMsg("java.additional.default.value.column.deleted", new String[]{oldDefaultVal, oldColName, typeDisplayName}));
                    } else {
                        deletedParts.add(I18NUserUtil.getMsg("java.additional.column.deleted", new String[]{oldColName, typeDisplayName}));
                    }
                } else if (isColNameModified || isDefaultValModified || isDefaultValDeleted) {
                    // Modified cases run from most to least specific: label and default changed,
                    // label changed with default dropped, label only, default only, default
                    // dropped.
                    String currentColName = json.optString("currentColName" + index, "").trim();
                    if (isColNameModified && isDefaultValModified) {
                        modifiedParts.add(I18NUserUtil.getMsg("java.additional.column.default.value.modified", new String[]{oldColName, newColName, oldDefaultVal, newDefaultVal}));
                    } else if (isColNameModified && isDefaultValDeleted) {
                        modifiedParts.add(I18NUserUtil.getMsg("java.additional.column.modified.default.deleted", new String[]{oldColName, newColName, oldDefaultVal}));
                    } else if (isColNameModified) {
                        modifiedParts.add(I18NUserUtil.getMsg("java.additional.column.modified", new String[]{oldColName, newColName}));
                    } else if (isDefaultValModified) {
                        // Names the field by the old label, then the new one, then currentColName;
                        // with none of them the change is not reported.
                        String colNameForAudit = !oldColName.isEmpty() ? oldColName
                                : (!newColName.isEmpty() ? newColName : currentColName);
                        if (!colNameForAudit.isEmpty()) {
                            modifiedParts.add(I18NUserUtil.getMsg("java.additional.default.value.modified", new String[]{colNameForAudit, oldDefaultVal, newDefaultVal}));
                        }
                    } else if (isDefaultValDeleted) {
                        String colNameForAudit = !oldColName.isEmpty() ? oldColName : currentColName;
                        if (!colNameForAudit.isEmpty()) {
                            deletedParts.add(I18NUserUtil.getMsg("java.additional.default.value.column.deleted", new String[]{oldDefaultVal, colNameForAudit, typeDisplayName}));
                        }
                    }
                }
            }
        }

        // Groups appear in the order added, modified, deleted, each only when it has parts.
        List<String> results = new ArrayList<>();
        if (!addedParts.isEmpty()) {
            results.add(
                I18NUserUtil.getMsg("java.additional.field.added") +
                String.join("; ", addedParts) + "."
            );
        }
        if (!modifiedParts.isEmpty()) {
            results.add(
                I18NUserUtil.getMsg("java.additional.field.modified") +
                String.join("; ", modifiedParts) + "."
            );
        }
        if (!deletedParts.isEmpty()) {
            results.add(
                I18NUserUtil.getMsg("java.additional.field.deleted") +
                String.join("; ", deletedParts) + "."
            );
        }

        return results.stream().collect(Collectors.joining(" "));
    }

    /**
     * Display name of a short type code; an unknown code is returned as it is.
     */
    private static String getTypeDisplayName(String cfType) {
        if ("char".equals(cfType)) {
            return "Character/List";
        } else if ("long".equals(cfType)) {
            return "Numeric";
        } else if ("schar".equals(cfType)) {
            return "Password";
        } else if ("date".equals(cfType)) {
            return "Date";
        } else if ("file".equals(cfType)) {
            return "File";
        }
        return cfType;
    }

    /**
     * Classifies a request key by prefix, ignoring case. Example: DefaultValue_char2 gives Default
     * Value; null gives an empty string.
     */
    public static String getFieldDisplayName(String key) {
        if (key == null) return "";
        key = key.toLowerCase();
        if (key.startsWith("labelname_")) return "Column Name";
        if (key.startsWith("description_")) return "Description";
        if (key.startsWith("defaultvalue_")) return "Default Value";
        return "Unknown Field";
    }


}
