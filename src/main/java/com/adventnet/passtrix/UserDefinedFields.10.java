package com.adventnet.passtrix;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Various helper methods to handle User Defined Additional Fields
 */
public class UserDefinedFields {

    private static Logger log = Logger.getLogger(UserDefinedFields.class.getName());

    public static void addEmberColumnConfigurationProperties(Long confId) {
        try {
            String[] udfMenuColumns = {"UDF_SCHAR1", "UDF_SCHAR2", "UDF_SCHAR3",
                "A18", "A19", "A20", "C18", "C19", "C20", "PASS",
                "UDF_CHAR1", "UDF_CHAR2",
                "UDF_CHAR3", "UDF_CHAR4", "UDF_CHAR5",
                "UDF_CHAR6", "UDF_CHAR7", "UDF_CHAR8",
                "UDF_CHAR9"
            };
            // Array position decides the cell view. Indexes 0 to 9 get PassCellView and 10 onward
            // get UDFCharView, so inserting an alias before index 10 shifts the view of every
            // later one.
            for (int i = 0; i < udfMenuColumns.length; i++) {
                Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), confId, QueryConstants.EQUAL);
                Criteria criteria2 = new Criteria(new Column("ACColumnConfiguration", "COLUMNALIAS"), udfMenuColumns[i], QueryConstants.EQUAL);
                Criteria crit = criteria.and(criteria2);
                DataObject dobj = PersistenceHandler.getObjects("ACColumnConfiguration", crit);
                // Aliases with no row for this configuration are skipped, not created.
                if (dobj.containsTable("ACColumnConfiguration")) {
                    // The first 10 aliases are password columns, the rest character columns
                    if (i < 10) {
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
            // Every CopyMenu column in this configuration gets the copy icon view.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ACColumnConfiguration"));
            selectQuery.addSelectColumn(new Column("ACColumnConfiguration", "*"));
            Criteria criteria = new Criteria(new Column("ACColumnConfiguration", "CONFIGNAME"), confId, QueryConstants.EQUAL);
            Criteria criteria2 = new Criteria(new Column("ACColumnConfiguration", "MENUID"), "CopyMenu", QueryConstants.EQUAL);
            Criteria crit = criteria.and(criteria2);
            selectQuery.setCriteria(crit);
            DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
            if (dobj.containsTable("ACColumnConfiguration")) {
                dobj.getRows("ACColumnConfiguration");
                UpdateQueryImpl updateQuery = new UpdateQueryImpl("ACColumnConfiguration");
                updateQuery.setCriteria(crit);
                updateQuery.setUpdateColumn("PROPERTIES", "{\"tableCellView\":\"App.CopyIconView\"}");
                PersistenceHandler.persistence.update(updateQuery);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so updates already made stay in place and the
            // caller is not told.
            e.printStackTrace();
        }
    }

    public static int resourceFieldsRePopulate() throws Exception {
        log.log(Level.INFO, "In resourceFieldsRePopulate() - RESOURCE ADDITIONAL FIELDS REPOPULATE");
        int count = 0;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResCustAtri", null);
        // With no rows nothing is deleted or added, and 0 is returned.
        if (dObj.containsTable("Ptrx_ResCustAtri")) {
            // Existing UDF columns are removed from every view before re-adding, so the rebuilt
            // set reflects only the current table rows.
            deleteResourceUDFColumnsFromAllViews();
            // The wrapper only carries labels as request parameters, keyed by the labelname_
            // names.
            HttpReqWrapper request = new HttpReqWrapper("/");
            Iterator<?> iter = dObj.getRows("Ptrx_ResCustAtri");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String columnName = (String) row.get("COLUMNNAME");
                String labelName = (String) row.get("LABELNAME");
                // Only non-blank labels are counted, but a null or blank label is still passed as
                // "", so that column gets an empty parameter.
                if (labelName != null && !labelName.trim().equals("")) {
                    count++;
                } else {
                    labelName = "";
                }
                String reqColumnName = alterColumnNameForAdditionalFieldsRequestObj(columnName);
                request.setParameter(reqColumnName, labelName);
                log.log(Level.INFO, "In resourceFieldsRePopulate() - COLUMN : " + columnName + " - REQUEST : " + reqColumnName + " - LABEL : " + labelName);
            }
            addNewResourceUDFColumnsForAllViews(request);
        }
        return count;
    }

    public static int accountFieldsRePopulate() throws Exception {
        log.log(Level.INFO, "In accountFieldsRePopulate() - ACCOUNT ADDITIONAL FIELDS POPULATE");
        int count = 0;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_AccountCustomAttribute", null);
        if (dObj.containsTable("Ptrx_AccountCustomAttribute")) {
            // Same order as for resources: remove first, then rebuild from the stored labels.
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
     * Maps stored column names to request keys, so COLUMN_LONG2 becomes labelname_long2 and
     * COLUMN_SCHAR1 becomes labelname_schar1. COLUMN_SCHAR does not start with COLUMN_CHAR, so the
     * check order does not matter. Unmatched names come back unchanged, and a null name throws.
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
     * Fills a missing algorithm, digit count and validity into the caller's object as "SHA1", "6"
     * and "30" before validating, so the caller sees those defaults afterwards. A missing or empty
     * secret returns false without validation.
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
     * USERID is filtered only when isUserSpecific is set, and UDFACCOUNTID only when accountId is
     * non-null. If several rows match, the last one read wins, and no match gives null.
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
     * Uses the same matching as getCFDescription but returns DEFAULTVALUE.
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

            // The keys are copied first because json.put below adds keys to the same object while
            // it is being walked.
            for (String k : new ArrayList<>(json.keySet())) {
                if (k.startsWith("defaultValue")) {
                    String index = k.substring("defaultValue".length());
                    // Only indexes without a columnValue need the stored label, since columnValue
                    // already names the column.
                    if (!json.has("columnValue" + index)) {
                        // The JSON index is shared across all types, so each type's offset maps it
                        // back to its own column number. For example, "defaultValue10" with type
                        // long gives 10 - 9 = 1, which is COLUMN_LONG1, and "defaultValue3" with
                        // type char gives COLUMN_CHAR3. A non-numeric suffix throws here, outside
                        // the inner try, which ends enrichment for all remaining keys.
                        int dbIndex = Integer.parseInt(index) - indexOffset;
                        String dbColName = colPrefix + dbIndex;
                        try {
                            Iterator iterator = dataObj.getRows(tableName);
                            while (iterator.hasNext()) {
                                Row row = (Row) iterator.next();
                                String colName = (String) row.get("COLUMNNAME");
                                if (dbColName.equals(colName)) {
                                    String labelName = (String) row.get("LABELNAME");
                                    // A blank stored label adds nothing, so printReason finds no
                                    // currentColName and omits that entry.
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
        return printReasonForAllTypes(new JSONObject[]{json}, new String[]{cfType});
    }

    public static String printReasonForAllTypes(JSONObject[] jsons, String[] cfTypes) throws Exception {
        List<String> addedParts = new ArrayList<>();
        List<String> modifiedParts = new ArrayList<>();
        List<String> deletedParts = new ArrayList<>();

        // jsons and cfTypes are parallel arrays, so cfTypes needs at least as many entries as
        // jsons. Null or empty objects are skipped.
        for (int t = 0; t < jsons.length; t++) {
            JSONObject json = jsons[t];
            String cfType = cfTypes[t];

            if (json == null || json.length() == 0) {
                continue;
            }

            String typeDisplayName = getTypeDisplayName(cfType);

            // Iterate over indexes — include any index that has either columnValue, labelname, or defaultValue
            Set<String> indices = new LinkedHashSet<>();
            // Old values use "defaultValue<i>" while new values use "defaultvalue_<type><i>".
            // startsWith is case-sensitive, so new-value keys are never taken as an index here.
            // The set keeps each index once even when several keys share it.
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
                String oldColName = json.optString("columnValue" + index, "").trim();
                // A missing or JSON-null new value counts as empty, so it reads as a deletion of
                // the old one. Trimming means whitespace-only edits are not reported.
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

                if (!colNameChanged && !defaultValChanged) {
                    continue;
                }

                boolean isColNameAdded = oldColName.isEmpty() && !newColName.isEmpty();
                boolean isColNameDeleted = !oldColName.isEmpty() && newColName.isEmpty();
                boolean isColNameModified = !oldColName.isEmpty() && !newColName.isEmpty() && !oldColName.equals(newColName);

                boolean isDefaultValAdded = oldDefaultVal.isEmpty() && !newDefaultVal.isEmpty();
                boolean isDefaultValDeleted = !oldDefaultVal.isEmpty() && newDefaultVal.isEmpty();
                boolean isDefaultValModified = !oldDefaultVal.isEmpty() && !newDefaultVal.isEmpty() && !oldDefaultVal.equals(newDefaultVal);

                // A newly named column is reported once as an addition, whatever happened to its
                // default, and nothing else is logged for that index.
                if (isColNameAdded) {
                    if (isDefaultValAdded) {
                        addedParts.add(I18NUserUtil.getMsg("java.additional.column.default.value.added", new String[]{typeDisplayName, newColName, newDefaultVal}));
                    } else {
                        addedParts.add(I18NUserUtil.getMsg("java.additional.column.added", new String[]{typeDisplayName, newColName}));
                    }
                    continue;
                }
                // A default added to an unrenamed column is logged only when currentColName was
                // filled in; otherwise it is dropped.
                if (!isColNameDeleted && !isColNameModified && isDefaultValAdded) {
                    String currentColName = json.optString("currentColName" + index, "").trim();
                    if (!currentColName.isEmpty()) {
                        addedParts.add(I18NUserUtil.getMsg("java.additional.column.default.value.added", new String[]{typeDisplayName, currentColName, newDefaultVal}));
                    }
                    continue;
                }

                // When a column is deleted, a default added or modified at the same time is not
                // mentioned.
                if (isColNameDeleted) {
                    if (isDefaultValDeleted) {
                        // Use oldDefaultVal (the value being dropped) in the audit message
                        deletedParts.add(I18NUserUtil.getMsg("java.additional.default.value.column.deleted", new String[]{oldDefaultVal, oldColName, typeDisplayName}));
                    } else {
                        deletedParts.add(I18NUserUtil.getMsg("java.additional.column.deleted", new String[]{oldColName, typeDisplayName}));
                    }
                } else if (isColNameModified || isDefaultValModified || isDefaultValDeleted) {
                    String currentColName = json.optString("currentColName" + index, "").trim();
                    if (isColNameModified && isDefaultValModified) {
                        modifiedParts.add(I18NUserUtil.getMsg("java.additional.column.default.value.modified", new String[]{oldColName, newColName, oldDefaultVal, newDefaultVal}));
                    } else if (isColNameModified && isDefaultValDeleted) {
                        modifiedParts.add(I18NUserUtil.getMsg("java.additional.column.modified.default.deleted", new String[]{oldColName, newColName, oldDefaultVal}));
                    } else if (isColNameModified) {
                        modifiedParts.add(I18NUserUtil.getMsg("java.additional.column.modified", new String[]{oldColName, newColName}));
                    } else if (isDefaultValModified) {
                        // The name falls back from old to new to currentColName, and with none the
                        // change is not logged.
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

        // Sections always come out as added, modified, deleted. Each heading is followed by its
        // parts joined with "; " and a closing ".", so parts "A" and "B" give heading + "A; B.".
        // Sections are joined by one space, and no changes give "".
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
     * Unknown types are shown as the raw type string.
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
     * Prefixes match case-insensitively, so "LabelName_char1" also gives "Column Name".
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
