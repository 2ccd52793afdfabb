/*
 * Builds an in-memory row set with one VARCHAR column holding a script tag, exports it as HTML,
 * and checks the escaping. In the cell value and the title, < > and & become &lt; &gt; and &amp;.
 * The header cell the exporter writes itself stays as markup.
 */
package com.adventnet.passtrix.reports;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.jupiter.api.Test;

class TableReportExporterTest {

    @Test
    void htmlReportShowsValuesAsTextNotMarkup() throws Exception {
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
        meta.setColumnCount(1);
        meta.setColumnName(1, "Resource");
        meta.setColumnLabel(1, "Resource");
        meta.setColumnType(1, Types.VARCHAR);
        // The metadata has to be set before a row can be inserted, since it gives the row set its
        // single column.
        rows.setMetaData(meta);
        // After the insert the cursor goes back to the current row and then before the first, so
        // writeHtml starts reading at the one inserted row.
        rows.moveToInsertRow();
        rows.updateString(1, "<script>alert(1)</script>");
        rows.insertRow();
        rows.moveToCurrentRow();
        rows.beforeFirst();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TableReportExporter.writeHtml(rows, "Servers & <Hosts>", out);
        String html = out.toString(StandardCharsets.UTF_8);
        assertTrue(html.contains("<th>Resource</th>"));
        assertTrue(html.contains("&lt;script&gt;alert(1)&lt;/script&gt;"));
        assertTrue(html.contains("Servers &amp; &lt;Hosts&gt;"));
        assertFalse(html.contains("<script>"));
    }
}
