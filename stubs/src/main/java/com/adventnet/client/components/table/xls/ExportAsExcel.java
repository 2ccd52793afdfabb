// Stand-in for the maker's web client framework: writes a table view as an Excel (xlsx) workbook.
package com.adventnet.client.components.table.xls;

import com.adventnet.client.components.table.web.TableIterator;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.xls.XLSTheme;

import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * One sheet named after the view: a header row of column titles, then the rendered cells.
 */
public class ExportAsExcel implements XLSTheme {

	@Override
	public void generateXLS(String viewName, HttpServletRequest request, Object out) throws Exception {
		ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
		viewCtx.setRenderType(ViewContext.RENDER_XLS);
		TableViewModel model = (TableViewModel) viewCtx.getViewModel(true);
		SXSSFWorkbook wb = new SXSSFWorkbook();
		try {
			SXSSFSheet sheet = wb.createSheet(viewName.length() > 31 ? viewName.substring(0, 31) : viewName);
			generateHeaders(model, sheet, wb);
			generateRows(viewCtx, model, sheet, wb);
			OutputStream os;
			if (out instanceof HttpServletResponse) {
				HttpServletResponse response = (HttpServletResponse) out;
				response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
				response.setHeader("Content-Disposition", "attachment; filename=\"" + viewName + ".xlsx\"");
				os = response.getOutputStream();
			} else {
				os = (OutputStream) out;
			}
			wb.write(os);
			os.flush();
		} finally {
			wb.dispose();
			wb.close();
		}
	}

	/** Row 0: the title of each shown column. */
	protected void generateHeaders(TableViewModel model, SXSSFSheet sheet, SXSSFWorkbook wb) {
		TableTransformerContext ctx = model.getTableTransformerContext();
		TableIterator it = model.getNewTableIterator();
		it.reset();
		SXSSFRow row = sheet.createRow(0);
		int col = 0;
		while (it.nextColumn()) {
			it.initTransCtxForCurrentCell("HEADER");
			row.createCell(col++).setCellValue(text(ctx.getRenderedAttributes()));
		}
	}

	/** Rows 1…: the rendered text of each cell. */
	protected void generateRows(ViewContext viewCtx, TableViewModel model, SXSSFSheet sheet, SXSSFWorkbook wb) {
		TableTransformerContext ctx = model.getTableTransformerContext();
		TableIterator it = model.getNewTableIterator();
		it.reset();
		int r = sheet.getLastRowNum() + 1;
		while (it.nextRow()) {
			SXSSFRow row = sheet.createRow(r++);
			it.setCurrentColumn(-1);
			int col = 0;
			while (it.nextColumn()) {
				it.initTransCtxForCurrentCell("Cell");
				row.createCell(col++).setCellValue(text(ctx.getRenderedAttributes()));
			}
		}
	}

	private static String text(Map<String, Object> props) {
		StringBuilder sb = new StringBuilder();
		if (props.get("PREFIX_TEXT") != null) {
			sb.append(props.get("PREFIX_TEXT"));
		}
		Object v = props.get("VALUE") != null ? props.get("VALUE") : props.get("ACTUAL_VALUE");
		if (v != null) {
			sb.append(v);
		}
		if (props.get("SUFFIX_TEXT") != null) {
			sb.append(props.get("SUFFIX_TEXT"));
		}
		return "&nbsp;".equals(sb.toString()) ? "" : sb.toString();
	}
}
