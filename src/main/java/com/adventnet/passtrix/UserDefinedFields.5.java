package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the column setup of listing views in step with user-defined fields. The static view-name
 * lists must be filled before any of these methods run.
 */
public class UserDefinedFields {
    public static List<String> accountAllAdditionalFieldViewNames;
    public static List<String> accountAdditionalFieldViewNamesWithDifferentColumnAliases;
    public static List<String> resourceAllAdditionalFieldViewNames;
    public static List<String> resourceAdditionalFieldViewNamesWithDifferentColumnAliases;

    public static Criteria createCriteria(String table, String columnName, Object value) {
        Column col = new Column(table, columnName);
        Criteria crit = new Criteria(col, value, 0);
        return crit;
    }

    /**
     * When userId is null, both the user and the account conditions are dropped. accId is applied
     * only together with a non-null userId.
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

    public static void deleteResourceUDFColumnsFromAllViews() throws Exception {
        String[] columnList = {"C1", "C2", "C3", "C4", "C5", "C6", "C7", "C8", "C9", "C10", "C11", "C12", "C13", "C14", "C15", "C16", "C17", "C18", "C19", "C20", "C21", "C22", "C23", "C24"}; //No I18N
        deleteUDFColumnsFromAllViews(resourceAllAdditionalFieldViewNames, columnList);
    }

    public static void deleteAccountUDFColumnsFromAllViews() throws Exception {
        String[] columnList = {"A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8", "A9", "A10", "A11", "A12", "A13", "A14", "A15", "A16", "A17", "A18", "A19", "A20", "A21", "A22", "A23", "A24"};
        deleteUDFColumnsFromAllViews(accountAllAdditionalFieldViewNames, columnList);
    }

    /**
     * viewNames must be non-empty. Otherwise getCriteria stays null, and the getCriteria.and call
     * below throws a NullPointerException.
     */
    public static void deleteUDFColumnsFromAllViews(List<String> viewNames, String[] columnList) throws Exception {
        String persViewSuffix = "_PERSVIEW_"; //No I18N
        String[] commonColumnAliasList = {"UDF_CHAR1", "UDF_CHAR2", "UDF_CHAR3", "UDF_CHAR4", "UDF_CHAR5", "UDF_CHAR6", "UDF_CHAR7", "UDF_CHAR8", "UDF_CHAR9", "UDF_LONG1", "UDF_LONG2", "UDF_LONG3", "UDF_LONG4", "UDF_DATE1", "UDF_DATE2", "UDF_DATE3", "UDF_DATE4", "UDF_SCHAR1", "UDF_SCHAR2", "UDF_SCHAR3", "UDF_FILE1", "UDF_FILE2", "UDF_FILE3", "UDF_FILE4"}; //No I18N
        // 48 = the 24 common UDF_* aliases plus the 24 prefixed aliases passed in columnList.
        List<String> colList = new ArrayList<>(48); //No I18N
        Collections.addAll(colList, commonColumnAliasList); //No I18N
        Collections.addAll(colList, columnList);
        Criteria getCriteria = null;
        for (String view : viewNames) {
            view = MSPUtil.getViewName(view);
            // Each view name is mapped through MSPUtil.getViewName first. The second term targets
            // the personalized copies named from view + "_PERSVIEW_", so those copies are covered
            // along with the base view.
            Criteria viewCriteria = new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), view, 0).or(new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), view + persViewSuffix, 10)); //No I18N
            getCriteria = getCriteria == null ? viewCriteria : getCriteria.or(viewCriteria);
        }
        DeleteQuery delete = new DeleteQueryImpl("ACColumnConfiguration");
        delete.addJoin(new Join("ACColumnConfiguration", "ACColumnConfigurationList", new String[]{"CONFIGNAME"}, new String[]{"NAME_NO"}, 2)); //No I18N
        delete.addJoin(new Join("ACColumnConfigurationList", "ACTableViewConfig", new String[]{"NAME_NO"}, new String[]{"COLUMNCONFIGLIST"}, 2)); //No I18N
        delete.addJoin(new Join("ACTableViewConfig", "ViewConfiguration", new String[]{"NAME"}, new String[]{"VIEWNAME_NO"}, 2)); //No I18N
        // The alias condition is built from all 48 names in colList and is ANDed with the view
        // condition. The same view condition alone is then reused for the ACTableColumns delete.
        Criteria accolCriteria = new Criteria(Column.getColumn("ACColumnConfiguration", "COLUMNALIAS"), colList.toArray(new String[0]), 8); //No I18N
        delete.setCriteria(getCriteria.and(accolCriteria));
        PersistenceHandler.persistence.delete(delete);

        // This delete has no alias filter, so it clears every ACTableColumns row of each matched
        // view.
        delete = new DeleteQueryImpl("ACTableColumns"); //No I18N
        delete.addJoin(new Join("ACTableColumns", "ACTableViewConfig", new String[]{"VIEWNAME"}, new String[]{"NAME"}, 2)); //No I18N
        delete.addJoin(new Join("ACTableViewConfig", "ViewConfiguration", new String[]{"NAME"}, new String[]{"VIEWNAME_NO"}, 2)); //No I18N
        delete.setCriteria(getCriteria);
        PersistenceHandler.persistence.delete(delete);
    }

    /**
     * Defaults isFromResource to true.
     */
    public static void deleteUDFColumns(Integer colIndex, String viewName) throws Exception {
        deleteUDFColumns(colIndex, viewName, true);
    }

    /**
     * Returns the VIEWNAME values of the personalized copies of viewName. The list is empty when
     * viewName is null or nothing matches.
     */
    public static ArrayList getPersViewList(String viewName) throws Exception {
        ArrayList viewList = new ArrayList();
        if (viewName != null) {
            // Personalized views are stored as "<view>_PERSVIEW_<suffix>"; match them with a wildcard.
            String pViewName = viewName + "_PERSVIEW_*"; //No I18N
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
     * The base view is handled first, then each personalized copy. Each copy is passed with the
     * base viewName, so the prefix checks below see the base name and apply the same alias set to
     * every copy.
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
     * viewName must be non-null when matching column rows exist, since startsWith is called on it.
     * The query runs against persViewName when one is given.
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
            // For the listed password-style views, the index condition is combined with a
            // condition on the A aliases when isFromResource is true. Otherwise it is combined
            // with the C aliases. UserFolderPasswordView appears only in the second list.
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
                // All other views use the column-index condition alone.
                crit1 = new Criteria(col4, colIndex, 5);
            }
            dataObj.deleteRows("ACColumnConfiguration", crit1); // No I18N
        }
        // Runs even when no column rows were found. The ACTableColumns cleanup below follows the
        // same view choice as the query above.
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
     * viewNames selects the views to extend, and viewsWithColumnAliasStartingWithDifferentAlias
     * selects those whose new columns take differentAliasPrefix aliases instead of UDF_* names.
     * Only request parameters with a non-blank label add a column.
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
            Criteria viewCriteria = new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), view, 0).or(new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), view + persViewSuffix, 10)); //No I18N
            getCriteria = getCriteria == null ? viewCriteria : getCriteria.or(viewCriteria);
        }
        query.setCriteria(getCriteria);

        DataObject dobj = PersistenceHandler.persistence.get(query); //No I18N
        Iterator<Row> itr = dobj.getRows("ACColumnConfiguration"); //No I18N
        Row rw;
        // Keyed by CONFIGNAME, so each column configuration list gets exactly one set of new rows,
        // although the join returns one row per existing column. If several views share a list,
        // the last view name seen wins.
        Map<Long, String> duplicatesRemovedACCOLandView = new HashMap<>();
        while (itr.hasNext()) {
            rw = itr.next();
            DataObject viewDO = dobj.getDataObject(new ArrayList(Arrays.asList(new String[]{"ViewConfiguration", "ACTableViewConfig", "ACColumnConfigurationList"})), rw); //No I18N
            String viewName = (String) viewDO.getFirstValue("ViewConfiguration", "VIEWNAME"); //No I18N
            duplicatesRemovedACCOLandView.put((Long) rw.get("CONFIGNAME"), viewName); //No I18N
        }

        for (Map.Entry<Long, String> accol : duplicatesRemovedACCOLandView.entrySet()) {
            Long cfgName = accol.getKey();
            String cfgValue = accol.getValue();
            DataObject dataObject = PersistenceHandler.persistence.constructDataObject(); // No I18N
            // The last index is read from the snapshot fetched before any insert. That is sound
            // because every cfgName is handled only once.
            int colIndex = getExactLastColumnIndexForResourceAccountAdditionalFields(dobj, cfgName);
            // New columns are appended after the current last one, and the index advances only for
            // rows actually added. Example: last index 7 with labels for char1, char3 and long2
            // gives indexes 8, 9 and 10.
            colIndex = colIndex + 1;
            for (int i = 1; i <= 9; i++) {
                String labelName_char = request.getParameter("labelname_char" + i); // No I18N
                if (labelName_char != null && !"".equals(labelName_char.trim())) { //No I18N
                    String columnAlias = "UDF_CHAR" + i; //No I18N
                    // Matches either the exact view name or the part before the first underscore.
                    // A personalized copy such as "X_PERSVIEW_..." is then treated like its base
                    // view "X".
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
                        // The prefixed aliases number the field types in one series of 24: char
                        // 1-9, long 10-13, date 14-17, schar 18-20, file 21-24. Example: long2
                        // becomes prefix + 11.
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
                        // Date k maps to prefix + (13 + k). Example: UDF_DATE2 becomes C15 for the
                        // "C" prefix.
                        columnAlias = differentAliasPrefix + (13 + k);
                    }
                    // For date, schar and file fields, views starting with ResourceView or
                    // UserAccountView pass true as the fifth argument. Char and long fields always
                    // pass false.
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
            // Each configuration list is saved before its ember properties are added for the same
            // cfgName.
            PersistenceHandler.persistence.update(dataObject);
            addEmberColumnConfigurationProperties(cfgName);
        }
        // The cache is cleared once, after every configuration list has been updated.
        PMPUtils.clearCacheRepository();
    }

    public static void addNewUDFColumns(HttpServletRequest request, String viewName) throws Exception {
        addNewUDFColumns(request, viewName, true);
    }
}
