/*
 * Each writer reads the column count and labels from the result set's metadata and writes a title
 * and one header row from those labels. It then moves the cursor forward with next() and writes
 * one cell per column for each row. Cell text comes from text(), which turns SQL NULL into an
 * empty string. The HTML writer passes every title, label and value through escape(), and the
 * workbook writer names its sheet through sheetName(). Rows the cursor has already passed are not
 * written, and after a call the cursor stands past the last row.
 */
package com.adventnet.passtrix.reports;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Writes the rows of a query report as a table, headed by the report's name and the query's
 * column labels: as PDF, as an Excel sheet or as HTML. Null values are written empty. The stream
 * stays open for the caller.
 */
public class TableReportExporter {

    public static void writePdf(ResultSet rs, String reportName, OutputStream out) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        // More than five columns switch the page to landscape A4, so a six-column report gets the
        // wider page and a five-column one stays portrait.
        Document document = new Document(meta.getColumnCount() > 5 ? PageSize.A4.rotate() : PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        // Without this, document.close() would also close the caller's stream.
        writer.setCloseStream(false);
        document.open();
        document.add(new Paragraph(reportName, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
        // The empty paragraph leaves a blank line between the title and the table.
        document.add(new Paragraph(" ")); //No I18N
        PdfPTable table = new PdfPTable(meta.getColumnCount());
        table.setWidthPercentage(100);
        // The first row added becomes the header row, repeated at the top of each page the table
        // continues onto.
        table.setHeaderRows(1);
        Font headerFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9);
        Font cellFont = FontFactory.getFont(FontFactory.HELVETICA, 8);
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            // JDBC columns are numbered from 1, so the loops run from 1 to the column count
            // inclusive.
            table.addCell(new PdfPCell(new Phrase(meta.getColumnLabel(i), headerFont)));
        }
        while (rs.next()) {
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                table.addCell(new PdfPCell(new Phrase(text(rs, i), cellFont)));
            }
        }
        document.add(table);
        // Closing the document lays out the table and finishes the PDF; the output stream itself
        // stays open.
        document.close();
    }

    public static void writeXls(ResultSet rs, String reportName, OutputStream out) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        // The try-with-resources closes the workbook after writing, but not out.
        try (Workbook workbook = new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet(sheetName(reportName));
            CellStyle header = workbook.createCellStyle();
            org.apache.poi.ss.usermodel.Font bold = workbook.createFont();
            bold.setBold(true);
            header.setFont(bold);
            org.apache.poi.ss.usermodel.Row headerRow = sheet.createRow(0);
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // POI cells are numbered from 0, so JDBC column i goes to cell i - 1: with three
                // columns, cells 0, 1 and 2.
                org.apache.poi.ss.usermodel.Cell cell = headerRow.createCell(i - 1);
                cell.setCellValue(meta.getColumnLabel(i));
                cell.setCellStyle(header);
            }
            int rowIndex = 1;
            while (rs.next()) {
                org.apache.poi.ss.usermodel.Row row = sheet.createRow(rowIndex++);
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    // Numbers are stored as numeric cells through doubleValue, so a BigDecimal
                    // 12.50 becomes 12.5. Every other value, dates included, is stored as the text
                    // that text() returns, which reads the column again.
                    if (value instanceof Number) {
                        row.createCell(i - 1).setCellValue(((Number) value).doubleValue());
                    } else {
                        row.createCell(i - 1).setCellValue(text(rs, i));
                    }
                }
            }
            workbook.write(out);
        }
    }

    public static void writeHtml(ResultSet rs, String reportName, OutputStream out) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        // The writer is only flushed, never closed, because closing an OutputStreamWriter closes
        // the stream under it.
        Writer html = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        html.write("<html><head><meta charset=\"UTF-8\"><title>" + escape(reportName) + "</title></head><body>"); //No I18N
        html.write("<h2>" + escape(reportName) + "</h2><table border=\"1\" cellspacing=\"0\" cellpadding=\"3\"><tr>"); //No I18N
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            html.write("<th>" + escape(meta.getColumnLabel(i)) + "</th>"); //No I18N
        }
        html.write("</tr>"); //No I18N
        while (rs.next()) {
            html.write("<tr>"); //No I18N
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                html.write("<td>" + escape(text(rs, i)) + "</td>"); //No I18N
            }
            html.write("</tr>"); //No I18N
        }
        html.write("</table></body></html>"); //No I18N
        // Flushing pushes the characters the writer still buffers into out; without it, the end of
        // the page could stay unwritten.
        html.flush();
    }

    /**
     * A NULL column gives an empty string, and any other value gives its toString.
     */
    private static String text(ResultSet rs, int column) throws Exception {
        Object value = rs.getObject(column);
        return value == null ? "" : value.toString();
    }

    /** A name Excel takes for a sheet: at most 31 characters, none of : \ / ? * [ ]. */
    static String sheetName(String reportName) {
        // A null or blank name becomes Report. Otherwise each of the seven forbidden characters
        // becomes an underscore, so Q1/Q2 becomes Q1_Q2. A non-blank name keeps its surrounding
        // spaces.
        String name = reportName == null || reportName.trim().isEmpty() ? "Report" : reportName.replaceAll("[:\\\\/?*\\[\\]]", "_"); //No I18N
        // Names longer than 31 characters are cut to their first 31.
        return name.length() > 31 ? name.substring(0, 31) : name;
    }

    static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        // A null text escapes to an empty string. The five characters with meaning in HTML markup
        // and quoted attributes are replaced and all others pass unchanged, so a<b & c becomes
        // a&lt;b &amp; c.
        for (char c : (text == null ? "" : text).toCharArray()) {
            switch (c) {
                case '<': escaped.append("&lt;"); break; //No I18N
                case '>': escaped.append("&gt;"); break; //No I18N
                case '&': escaped.append("&amp;"); break; //No I18N
                case '"': escaped.append("&quot;"); break; //No I18N
                case '\'': escaped.append("&#39;"); break; //No I18N
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
