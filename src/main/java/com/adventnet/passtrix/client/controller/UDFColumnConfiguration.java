/*
 * Writes view configuration rows through the persistence layer: a new view is a set of rows (view,
 * optional web view, column list, table config, columns) built in one DataObject and saved with
 * one update, linked to each other through the new rows' own id values. Updating replaces a view's
 * column rows: the old ones are deleted by config name, then the new ones are written.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

/**
 * The table view of a custom account category (UDFAccDetails_<id>): made from a template view
 * (its view, web view and table settings copied under the new name) with the chosen columns, or
 * given the chosen columns anew. Column i is viewCols[i], headed dispCols[i], shown through the
 * given transformer.
 */
public class UDFColumnConfiguration {

    /** Creates viewName as a copy of templateViewName with these columns. */
    public static void createACTableViewFromTemplate(String templateViewName, String viewName, String[] viewCols, String[] dispCols, String transformer) throws Exception {
        DataObject template = PersistenceHandler.persistence.get(UserDefinedFields.getBaseQuery(templateViewName));
        // Both template rows are required; the web view row is optional.
        if (!template.containsTable("ViewConfiguration") || !template.containsTable("ACTableViewConfig")) { //No I18N
            throw new IllegalArgumentException("No table view " + templateViewName); //No I18N
        }
        Row templateView = template.getFirstRow("ViewConfiguration"); //No I18N
        Row templateTable = template.getFirstRow("ACTableViewConfig"); //No I18N
        DataObject view = PersistenceHandler.getNewDO();

        // VIEWNAME_NO is left out of the copy, so the get on viewRow below reads the new row's own
        // value, which the web view and table rows then point to.
        Row viewRow = copy(templateView, "ViewConfiguration", "VIEWNAME_NO"); //No I18N
        viewRow.set("VIEWNAME", viewName); //No I18N
        view.addRow(viewRow);

        // The web view is found by the template's id, and a template without one yields a view
        // without a web view row.
        DataObject webView = PersistenceHandler.getObjects("WebViewConfig", new Criteria(Column.getColumn("WebViewConfig", "VIEWNAME"), templateView.get("VIEWNAME_NO"), QueryConstants.EQUAL)); //No I18N
        if (webView.containsTable("WebViewConfig")) { //No I18N
            Row webViewRow = copy(webView.getFirstRow("WebViewConfig"), "WebViewConfig", null); //No I18N
            webViewRow.set("VIEWNAME", viewRow.get("VIEWNAME_NO")); //No I18N
            view.addRow(webViewRow);
        }

        Row columnList = new Row("ACColumnConfigurationList"); //No I18N
        columnList.set("NAME", viewName); //No I18N
        view.addRow(columnList);

        // All other table settings come from the template; only the name link and the column list
        // link are replaced.
        Row tableRow = copy(templateTable, "ACTableViewConfig", null); //No I18N
        tableRow.set("NAME", viewRow.get("VIEWNAME_NO")); //No I18N
        tableRow.set("COLUMNCONFIGLIST", columnList.get("NAME_NO")); //No I18N
        view.addRow(tableRow);

        addColumns(view, columnList.get("NAME_NO"), viewCols, dispCols, transformer);
        // Nothing is written before this update; an exception in the earlier steps writes nothing.
        PersistenceHandler.update(view);
    }

    /** Gives the existing view viewName these columns in place of its own. */
    public static void updateACTableView(String viewName, String[] viewCols, String[] dispCols, String transformer) throws Exception {
        DataObject list = PersistenceHandler.getObjects("ACColumnConfigurationList", new Criteria(Column.getColumn("ACColumnConfigurationList", "NAME"), viewName, QueryConstants.EQUAL)); //No I18N
        if (!list.containsTable("ACColumnConfigurationList")) { //No I18N
            throw new IllegalArgumentException("No column list for " + viewName); //No I18N
        }
        Object configName = list.getFirstValue("ACColumnConfigurationList", "NAME_NO"); //No I18N
        // The delete runs as its own call, before the new column rows are built and written.
        PersistenceHandler.delete(new Criteria(Column.getColumn("ACColumnConfiguration", "CONFIGNAME"), configName, QueryConstants.EQUAL)); //No I18N
        DataObject columns = PersistenceHandler.getNewDO();
        addColumns(columns, configName, viewCols, dispCols, transformer);
        PersistenceHandler.update(columns);
    }

    private static void addColumns(DataObject view, Object configName, String[] viewCols, String[] dispCols, String transformer) throws Exception {
        // COLUMNINDEX follows array order: viewCols {"A","B"} with dispCols {"Name"} gives A
        // headed "Name" at 0 and B headed "B" at 1.
        for (int i = 0; i < viewCols.length; i++) {
            Row column = new Row("ACColumnConfiguration"); //No I18N
            column.set("CONFIGNAME", configName); //No I18N
            column.set("COLUMNINDEX", i); //No I18N
            column.set("COLUMNALIAS", viewCols[i]); //No I18N
            column.set("DISPLAYNAME", dispCols != null && i < dispCols.length ? dispCols[i] : viewCols[i]); //No I18N
            column.set("VISIBLE", Boolean.TRUE); //No I18N
            column.set("SEARCHENABLED", Boolean.TRUE); //No I18N
            column.set("SORTENABLED", Boolean.TRUE); //No I18N
            // Every column gets the same transformer, and all are visible, searchable and
            // sortable.
            column.set("TRANSFORMER", transformer); //No I18N
            view.addRow(column);
        }
    }

    /** A new row of the table with the values of the given one, all but its own id. */
    private static Row copy(Row from, String table, String idColumn) {
        Row to = new Row(table);
        for (Iterator<?> it = from.getColumns().iterator(); it.hasNext();) {
            String column = (String) it.next();
            // A null idColumn is compared with "", so no column is skipped for it; the id match
            // ignores case, and null values are left unset.
            if (!column.equalsIgnoreCase(idColumn == null ? "" : idColumn) && from.get(column) != null) {
                to.set(column, from.get(column));
            }
        }
        return to;
    }
}
