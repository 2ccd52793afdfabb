// Stand-in for the maker's web client framework: writes a table view into a PDF document.
package com.adventnet.client.components.table.pdf;

import com.adventnet.client.components.table.web.TableIterator;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.pdf.PDFTheme;
import com.adventnet.client.view.pdf.PDFView;
import com.adventnet.client.view.web.ViewContext;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * One PDF table: a header row with the column titles, then a row per table row, each cell as
 * its transformer rendered it ({@code PREFIX_TEXT}, {@code VALUE}, {@code SUFFIX_TEXT}).
 */
public class TablePDFRenderer extends PDFView {

	@Override
	public Element getView(ServletContext sc, ViewContext vc, Object parent, Document doc, PdfWriter writer, PDFTheme theme, String boxType) throws Exception {
		TableViewModel model = (TableViewModel) vc.getViewModel(false);
		TableTransformerContext ctx = model.getTableTransformerContext();
		TableIterator it = model.getNewTableIterator();
		it.reset();
		List<String> headers = new ArrayList<>();
		while (it.nextColumn()) {
			it.initTransCtxForCurrentCell("HEADER");
			headers.add(text(ctx.getRenderedAttributes()));
		}
		PdfPTable table = new PdfPTable(Math.max(1, headers.size()));
		table.setWidthPercentage(100);
		table.setHeaderRows(1);
		for (String h : headers) {
			table.addCell(new PdfPCell(new Phrase(h)));
		}
		it.reset();
		while (it.nextRow()) {
			it.setCurrentColumn(-1);
			while (it.nextColumn()) {
				it.initTransCtxForCurrentCell("Cell");
				PdfPCell cell = new PdfPCell(new Phrase(text(ctx.getRenderedAttributes())));
				table.addCell(theme == null ? cell : theme.renderCellToAddInLayout(sc, vc, doc, writer, cell, boxType));
			}
		}
		if (headers.isEmpty()) {
			table.addCell("");
		}
		return table;
	}

	/** The text of a rendered cell. */
	static String text(Map<String, Object> props) {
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
		return sb.toString().replace("&nbsp;", " ");
	}
}
