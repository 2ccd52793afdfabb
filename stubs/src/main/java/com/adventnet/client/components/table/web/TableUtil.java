// Stand-in for the maker's web client framework: the spot search of a table view as query criteria.
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.util.List;

public class TableUtil {

	private TableUtil() {
	}

	/**
	 * The AND of one criterion per searched column: a searched name matches a select column by
	 * its alias or its {@code Table.COLUMN} name, and the column must contain the value, ignoring
	 * case. Null when nothing is searched or no name matches.
	 */
	public static Criteria getSearchCriteria(ViewContext viewCtx, List selectColumns) {
		TableViewState state = viewCtx.getViewState() instanceof TableViewState ? (TableViewState) viewCtx.getViewState() : new TableViewState(viewCtx);
		if (state.getSearchColumns() == null || state.getSearchValues() == null) {
			return null;
		}
		String[] names = state.getSearchColumns();
		String[] values = state.getSearchValues();
		Criteria criteria = null;
		for (int i = 0; i < names.length && i < values.length; i++) {
			String value = values[i];
			if (value.isEmpty()) {
				continue;
			}
			for (Object o : selectColumns) {
				Column col = (Column) o;
				String full = col.getTableAlias() + "." + col.getColumnName();
				if (names[i].trim().equals(col.getColumnAlias()) || names[i].trim().equals(full)) {
					Criteria c = new Criteria(Column.getColumn(col.getTableAlias(), col.getColumnName()), "*" + value + "*", QueryConstants.LIKE, false);
					criteria = criteria == null ? c : criteria.and(c);
					break;
				}
			}
		}
		return criteria;
	}
}
