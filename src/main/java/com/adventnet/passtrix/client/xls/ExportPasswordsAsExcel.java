/*
 * Streams every view of an export into one workbook, one sheet per view, and then audits the
 * exported passwords. generateXLS opens each view's table model in XLS render mode. writeSheet
 * copies the model's rendered header and cell texts and notes each row's resource and account
 * names in one table shared across sheets; text joins the rendered pieces of a cell. The audit
 * runs only after the workbook has been written and disposed, so an export that fails records
 * nothing.
 */
package com.adventnet.passtrix.client.xls;

import com.adventnet.client.components.table.web.TableIterator;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.components.table.xls.ExportAsExcel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PasswordsXlsExport;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * Exports the resources and passwords the user sees, one sheet per view of the export, straight to
 * the response, and audits each exported password with the reason given.
 */
public class ExportPasswordsAsExcel extends ExportAsExcel {

    /**
     * @param xlsViewName the export (XlsAllResourceExport, XlsGroupResourceExport …), whose views
     *                    PMPReportUtils.getXlsSubView names
     * @param response    gets the content type and file name
     * @param out         the response's stream the workbook is written to
     * @param reason      the reason the user gave, recorded with each exported password
     */
    public void generateXLS(String xlsViewName, HttpServletRequest request, HttpServletResponse response, OutputStream out, String reason) throws Exception {
        String loginUser = PasstrixliteUtil.getUserName(request);
        Long loginUserId = PersistenceHandler.getUserId(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        Hashtable<String, String> auditHash = new Hashtable<String, String>();
        // Keeps at most 100 rows of a sheet in memory; older rows go to temporary files, which
        // dispose removes.
        SXSSFWorkbook wb = new SXSSFWorkbook(100);
        // Uses 64-bit zip sizes only when the output outgrows the classic zip limits.
        wb.setZip64Mode(Zip64Mode.AsNeeded);
        try {
            XSSFCellStyle cellStyle = (XSSFCellStyle) wb.createCellStyle();
            XSSFFont font = (XSSFFont) wb.createFont();
            font.setBold(true);
            font.setFontName("Open Sans"); //No I18N
            cellStyle.setFont(font);
            ArrayList viewNames = PMPReportUtils.getXlsSubView(xlsViewName, request);
            // The next audit index. It is carried across sheets so the keys stay unique: a first
            // sheet of 3 audited rows uses 0 to 2, and the second sheet starts at 3.
            int index = 0;
            for (Object view : viewNames) {
                String viewName = (String) view;
                ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
                // Set before the model is fetched, so the view renders for the XLS export.
                viewCtx.setRenderType(ViewContext.RENDER_XLS);
                TableViewModel viewModel = (TableViewModel) viewCtx.getViewModel(false);
                SXSSFSheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(MSPUtil.getSheetName(viewName)));
                for (int i = 0; i < 5; i++) {
                    sheet.setColumnWidth(i, 10000);
                }
                index = writeSheet(viewModel, sheet, cellStyle, auditHash, index);
            }
            // The headers are set before the first byte of the workbook is written, because they
            // cannot change once the response has been committed.
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); //No I18N
            response.setHeader("Content-Disposition", "attachment; filename=\"" + xlsViewName + ".xlsx\""); //No I18N
            wb.write(out);
            out.flush();
        } finally {
            wb.dispose();
            wb.close();
        }
        // One audit call for the whole export, made from the names that writeSheet collected.
        PasswordsXlsExport.callAuditOperationForExportedPwds(auditHash, loginUser, ipAddress, reason, loginUserId);
    }

    /**
     * Writes the view's header and rows and records each row's resource and account under
     * RESOURCE_NAMEn and ACCOUNT_NAMEn, n going on from index; returns the next n.
     */
    private int writeSheet(TableViewModel viewModel, SXSSFSheet sheet, XSSFCellStyle headerStyle, Hashtable<String, String> auditHash, int index) {
        TableTransformerContext transContext = viewModel.getTableTransformerContext();
        // This iterator is used for the header only; a second, fresh iterator walks the rows.
        TableIterator iter = viewModel.getNewTableIterator();
        iter.reset();
        SXSSFRow headerRow = sheet.createRow(0);
        // The columns the audit reads, by their header; the first two columns when no header says.
        int resourceColumn = 0;
        int accountColumn = 1;
        int column = 0;
        while (iter.nextColumn()) {
            iter.initTransCtxForCurrentCell("HEADER"); //No I18N
            String header = text(transContext.getRenderedAttributes());
            // Matched against the rendered English header text, so a header with any other text
            // leaves the default column in place.
            if ("Resource Name".equals(header)) { //No I18N
                resourceColumn = column;
            } else if ("User Account".equals(header) || "Account Name".equals(header)) { //No I18N
                accountColumn = column;
            }
            SXSSFCell cell = headerRow.createCell(column++);
            cell.setCellStyle(headerStyle);
            cell.setCellValue(header);
        }
        TableIterator rows = viewModel.getNewTableIterator();
        rows.reset();
        int rowIndex = 1;
        while (rows.nextRow()) {
            SXSSFRow row = sheet.createRow(rowIndex++);
            // Moves the iterator before the first column, so nextColumn walks each row from its
            // start.
            rows.setCurrentColumn(-1);
            column = 0;
            String resourceName = null;
            String accountName = null;
            while (rows.nextColumn()) {
                rows.initTransCtxForCurrentCell("Cell"); //No I18N
                String value = text(transContext.getRenderedAttributes());
                if (column == resourceColumn) {
                    resourceName = value;
                } else if (column == accountColumn) {
                    accountName = value;
                }
                row.createCell(column++).setCellValue(value);
            }
            // A row with too few cells to reach both columns is still written, but it is not
            // audited and uses no index.
            if (resourceName != null && accountName != null) {
                auditHash.put("RESOURCE_NAME" + index, resourceName); //No I18N
                auditHash.put("ACCOUNT_NAME" + index, accountName); //No I18N
                index++;
            }
        }
        return index;
    }

    /**
     * Joins PREFIX_TEXT, the value and SUFFIX_TEXT, taking VALUE and falling back to ACTUAL_VALUE.
     * For example, prefix "$" and value 5 give "$5". Absent parts are skipped, so the result is
     * never null.
     */
    private static String text(Map<String, Object> props) {
        StringBuilder text = new StringBuilder();
        if (props.get("PREFIX_TEXT") != null) {
            text.append(props.get("PREFIX_TEXT"));
        }
        Object value = props.get("VALUE") != null ? props.get("VALUE") : props.get("ACTUAL_VALUE");
        if (value != null) {
            text.append(value);
        }
        if (props.get("SUFFIX_TEXT") != null) {
            text.append(props.get("SUFFIX_TEXT"));
        }
        // A cell that renders as nothing but the non-breaking-space entity is written as empty.
        return "&nbsp;".equals(text.toString()) ? "" : text.toString(); //No I18N
    }
}
