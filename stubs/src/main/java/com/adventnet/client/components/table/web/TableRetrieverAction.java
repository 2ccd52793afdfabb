// Stand-in for the maker's web client framework: the controller of a table view built from a query object.
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Builds a {@link TableViewModel}: takes the view's query ({@link #fetchAndCacheSelectQuery}),
 * lets {@link #setCriteria} narrow it (by default with the spot search), runs it through the
 * persistence layer and keeps the requested page of rows.
 */
public class TableRetrieverAction extends DefaultViewController {

	private static final Map<String, Function<ViewContext, SelectQuery>> QUERIES = new ConcurrentHashMap<>();

	/** Names the query of a table view (made anew for each request). */
	public static void registerQuery(String viewName, Function<ViewContext, SelectQuery> query) {
		QUERIES.put(viewName, query);
	}

	/**
	 * A fresh copy of the view's query, free for the caller to change.
	 *
	 * @throws IllegalStateException when no query is registered for the view
	 */
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		Function<ViewContext, SelectQuery> q = QUERIES.get(viewCtx.getModel().getViewName());
		if (q == null) {
			throw new IllegalStateException("No query registered for table view " + viewCtx.getModel().getViewName());
		}
		return q.apply(viewCtx);
	}

	/** ANDs the spot search of the view onto the query's criteria. */
	public void setCriteria(SelectQuery query, ViewContext viewCtx) {
		Criteria search = TableUtil.getSearchCriteria(viewCtx, query.getSelectColumns());
		if (search != null) {
			query.setCriteria(query.getCriteria() == null ? search : query.getCriteria().and(search));
		}
	}

	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		TableViewState state = new TableViewState(viewCtx);
		viewCtx.setViewState(state);
		SelectQuery query = fetchAndCacheSelectQuery(viewCtx);
		setCriteria(query, viewCtx);
		List<String> names = new ArrayList<>();
		List<Object[]> rows = new ArrayList<>();
		long total = 0;
		Connection given = (Connection) viewCtx.getTransientState("CONNECTION");
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = given != null ? given : relapi.getConnection();
		try (DataSet ds = relapi.executeQuery(query, conn)) {
			ResultSetMetaData meta = ds.getResultSetAdapter().getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				names.add(meta.getColumnLabel(i));
			}
			while (ds.next()) {
				total++;
				if (total >= state.getFromIndex() && (state.getPageLength() == 0 || rows.size() < state.getPageLength())) {
					Object[] row = new Object[names.size()];
					for (int i = 0; i < row.length; i++) {
						row[i] = ds.getResultSetAdapter().getObject(i + 1);
					}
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
