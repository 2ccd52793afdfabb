// Stand-in for the maker's web client framework: writes a table view as CSV.
package com.adventnet.client.components.table.csv;

import com.adventnet.client.components.table.web.TableIterator;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.ViewContext;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * UTF-8 CSV: a header line of column titles, then a line per row; a field holding a comma, a
 * quote or a line break is quoted, with its quotes doubled.
 */
public class TableCSVRenderer {

	public void generateCSVInOutputStream(String viewName, HttpServletRequest request, OutputStream out) throws Exception {
		ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
		viewCtx.setRenderType(ViewContext.RENDER_CSV);
		TableViewModel model = (TableViewModel) viewCtx.getViewModel(true);
		TableTransformerContext ctx = model.getTableTransformerContext();
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		TableIterator it = model.getNewTableIterator();
		it.reset();
		List<String> fields = new ArrayList<>();
		while (it.nextColumn()) {
			it.initTransCtxForCurrentCell("HEADER");
			fields.add(text(ctx.getRenderedAttributes()));
		}
		writeLine(w, fields);
		it.reset();
		while (it.nextRow()) {
			fields.clear();
			it.setCurrentColumn(-1);
			while (it.nextColumn()) {
				it.initTransCtxForCurrentCell("Cell");
				fields.add(text(ctx.getRenderedAttributes()));
			}
			writeLine(w, fields);
		}
		w.flush();
	}

	private static void writeLine(Writer w, List<String> fields) throws java.io.IOException {
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				w.write(',');
			}
			String f = fields.get(i);
			if (f.indexOf(',') >= 0 || f.indexOf('"') >= 0 || f.indexOf('\n') >= 0 || f.indexOf('\r') >= 0) {
				f = '"' + f.replace("\"", "\"\"") + '"';
			}
			w.write(f);
		}
		w.write("\r\n");
	}

	private static String text(Map<String, Object> props) {
		Object v = props.get("VALUE") != null ? props.get("VALUE") : props.get("ACTUAL_VALUE");
		String s = (props.get("PREFIX_TEXT") == null ? "" : String.valueOf(props.get("PREFIX_TEXT"))) + (v == null ? "" : String.valueOf(v))
				+ (props.get("SUFFIX_TEXT") == null ? "" : String.valueOf(props.get("SUFFIX_TEXT")));
		return "&nbsp;".equals(s) ? "" : s;
	}
}
