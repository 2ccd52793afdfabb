// Stand-in for the maker's web client framework: the search and page a table view is shown with.
package com.adventnet.client.components.table;

import com.adventnet.client.view.web.ViewContext;

/**
 * Read from the view's state: {@code SEARCH_COLUMN} and {@code SEARCH_VALUE} (comma-separated,
 * paired by position; a comma inside a value is sent as {@code &#44;}), {@code FROM_INDEX} (from 1)
 * and {@code PAGE_LENGTH} (0 for every row; exports always get every row).
 */
public class TableViewState {

	public static final int DEFAULT_PAGE_LENGTH = 25;

	private final String[] searchColumns;
	private final String[] searchValues;
	private final int fromIndex;
	private final int pageLength;

	public TableViewState(ViewContext viewCtx) {
		searchColumns = split(viewCtx.getStateOrURLStateParameter("SEARCH_COLUMN"));
		searchValues = split(viewCtx.getStateOrURLStateParameter("SEARCH_VALUE"));
		fromIndex = Math.max(1, intValue(viewCtx.getStateOrURLStateParameter("FROM_INDEX"), 1));
		pageLength = viewCtx.getRenderType() == ViewContext.RENDER_HTML ? Math.max(0, intValue(viewCtx.getStateOrURLStateParameter("PAGE_LENGTH"), DEFAULT_PAGE_LENGTH)) : 0;
	}

	/** The comma-separated values, each with {@code &#44;} turned back into a comma; null for none. */
	private static String[] split(Object o) {
		if (o == null || String.valueOf(o).isEmpty()) {
			return null;
		}
		String[] parts = String.valueOf(o).split(",", -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].replace("&#44;", ",").trim();
		}
		return parts;
	}

	private static int intValue(Object o, int def) {
		try {
			return o == null ? def : Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String[] getSearchColumns() {
		return searchColumns;
	}

	public String[] getSearchValues() {
		return searchValues;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public int getPageLength() {
		return pageLength;
	}
}
