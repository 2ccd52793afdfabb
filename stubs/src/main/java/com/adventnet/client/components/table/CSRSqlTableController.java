// Stand-in for the maker's web client framework: the controller of a table view built from an SQL text.
package com.adventnet.client.components.table;

import com.adventnet.client.components.table.web.TableDataModel;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The view's SQL (the ACSQLString row of the query its ACTableViewConfig names, or
 * {@code view.ViewName.sql} in the mappings file) with every {@code ${NAME}} replaced by
 * {@link #getVariableValue}, followed by {@link #getSorting}. When a subclass doesn't search
 * itself ({@link #getSearchCriteria}), the rows read are filtered by the spot search: each
 * searched column (a result label, any case) must contain its value, ignoring case.
 */
public class CSRSqlTableController extends CSRTableController {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}");

	/**
	 * The value of a variable of the view's SQL: for SCRITERIA the spot search's SQL
	 * ({@link #getSearchCriteria}, "(1 = 1)" when empty); the base controller knows no other (null).
	 */
	public String getVariableValue(ViewContext viewCtx, String variableName) {
		if ("SCRITERIA".equals(variableName)) {
			String search = getSearchCriteria(viewCtx);
			return search == null || search.trim().isEmpty() ? "(1 = 1)" : search;
		}
		return null;
	}

	/** SQL condition a subclass adds for the spot search; the base searches around the SQL instead: "(1 = 1)". */
	public String getSearchCriteria(ViewContext viewCtx) {
		return "(1 = 1)";
	}

	/** An ORDER BY clause for the SQL, or "" for none. */
	public String getSorting(ViewContext viewCtx) throws Exception {
		return "";
	}

	public String getSQLString(ViewContext viewCtx) throws Exception {
		String sql = configuredSQL(viewCtx);
		Matcher m = VARIABLE.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = getVariableValue(viewCtx, m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private boolean searchesItself() {
		try {
			return getClass().getMethod("getSearchCriteria", ViewContext.class).getDeclaringClass() != CSRSqlTableController.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** For each searched name, the index of the result column of that label (any case), or -1. */
	private static int[] searchedColumns(TableViewState state, List<String> labels) {
		if (state.getSearchColumns() == null || state.getSearchValues() == null) {
			return new int[0];
		}
		int n = Math.min(state.getSearchColumns().length, state.getSearchValues().length);
		int[] idx = new int[n];
		for (int i = 0; i < n; i++) {
			idx[i] = -1;
			for (int j = 0; j < labels.size(); j++) {
				if (labels.get(j).equalsIgnoreCase(state.getSearchColumns()[i])) {
					idx[i] = j;
				}
			}
		}
		return idx;
	}

	/** True when every searched column of the row contains its searched value, ignoring case. */
	private static boolean matches(Object[] row, int[] searched, TableViewState state) {
		for (int i = 0; i < searched.length; i++) {
			String value = state.getSearchValues()[i].toLowerCase();
			if (searched[i] < 0 || value.isEmpty()) {
				continue;
			}
			Object cell = row[searched[i]];
			if (cell == null || !String.valueOf(cell).toLowerCase().contains(value)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		TableViewState state = new TableViewState(viewCtx);
		viewCtx.setViewState(state);
		StringBuilder sql = new StringBuilder(getSQLString(viewCtx));
		String sorting = getSorting(viewCtx);
		if (sorting != null && !sorting.trim().isEmpty()) {
			sql.append(' ').append(sorting);
		}
		List<String> names = new ArrayList<>();
		List<Object[]> rows = new ArrayList<>();
		long total = 0;
		Connection given = (Connection) viewCtx.getTransientState("CONNECTION");
		Connection conn = given != null ? given : RelationalAPI.getInstance().getConnection();
		try (PreparedStatement ps = conn.prepareStatement(sql.toString()); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				names.add(meta.getColumnLabel(i));
			}
			int[] searched = searchesItself() ? new int[0] : searchedColumns(state, names);
			while (rs.next()) {
				Object[] row = new Object[names.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				if (!matches(row, searched, state)) {
					continue;
				}
				total++;
				if (total >= state.getFromIndex() && (state.getPageLength() == 0 || rows.size() < state.getPageLength())) {
					rows.add(row);
				}
			}
		} finally {
			if (given == null) {
				conn.close();
			}
		}
		viewCtx.setViewModel(new TableViewModel(viewCtx, new TableDataModel(names, rows, total, state.getFromIndex(), state.getPageLength())));
	}
}
