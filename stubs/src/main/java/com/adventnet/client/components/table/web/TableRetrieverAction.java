// Stand-in for the maker's web client framework: the controller of a table view built from a query object.
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.util.LookUpUtil;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * Builds a {@link TableViewModel}: takes the view's query ({@link #fetchAndCacheSelectQuery}: a
 * registered one, else the view's configured SQL, see {@link #configuredSQL}, made a query),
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
	 * A fresh copy of the view's query, free for the caller to change: the registered one, else the
	 * view's configured SQL made a query. That SQL is a plain SELECT of table columns (each may have
	 * an alias) FROM a table, JOINs (inner or left) ON equal columns and a WHERE of equal or unequal
	 * columns and values, joined by AND; a value {@code ${NAME}} is the view's URL state parameter
	 * NAME (the request's, see {@link ViewContext#getURLStateParameter}).
	 *
	 * @throws IllegalStateException when the view has neither
	 */
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		Function<ViewContext, SelectQuery> q = QUERIES.get(viewCtx.getModel().getViewName());
		if (q != null) {
			return q.apply(viewCtx);
		}
		PlainSelect select = (PlainSelect) CCJSqlParserUtil.parse(configuredSQL(viewCtx).replaceAll("\\$\\{(\\w+)\\}", ":$1"));
		SelectQuery query = new SelectQueryImpl(table(select.getFromItem()));
		if (select.getJoins() != null) {
			for (net.sf.jsqlparser.statement.select.Join join : select.getJoins()) {
				Table base = query.getTableList().get(0);
				Table referenced = table(join.getRightItem());
				query.addJoin(new Join(base, referenced, criteria(join.getOnExpressions().iterator().next(), viewCtx), join.isLeft() ? Join.LEFT_JOIN : Join.INNER_JOIN));
			}
		}
		for (SelectItem<?> item : select.getSelectItems()) {
			Column column = column(item.getExpression());
			if (item.getAlias() != null) {
				column.setColumnAlias(item.getAlias().getName());
			}
			query.addSelectColumn(column);
		}
		if (select.getWhere() != null) {
			query.setCriteria(criteria(select.getWhere(), viewCtx));
		}
		return query;
	}

	private static Table table(Object fromItem) {
		net.sf.jsqlparser.schema.Table t = (net.sf.jsqlparser.schema.Table) fromItem;
		return t.getAlias() == null ? new Table(t.getName()) : new Table(t.getName(), t.getAlias().getName());
	}

	private static Column column(Expression e) {
		net.sf.jsqlparser.schema.Column c = (net.sf.jsqlparser.schema.Column) e;
		return Column.getColumn(c.getTable().getName(), c.getColumnName());
	}

	private static Criteria criteria(Expression e, ViewContext viewCtx) {
		if (e instanceof AndExpression) {
			AndExpression and = (AndExpression) e;
			return criteria(and.getLeftExpression(), viewCtx).and(criteria(and.getRightExpression(), viewCtx));
		}
		if (!(e instanceof EqualsTo || e instanceof NotEqualsTo)) {
			throw new IllegalArgumentException("Not a plain view query condition: " + e);
		}
		BinaryExpression b = (BinaryExpression) e;
		Expression right = b.getRightExpression();
		Object value = right instanceof StringValue ? ((StringValue) right).getValue() : right instanceof LongValue ? (Object) ((LongValue) right).getValue()
				: right instanceof JdbcNamedParameter ? viewCtx.getURLStateParameter(((JdbcNamedParameter) right).getName()) : column(right);
		return new Criteria(column(b.getLeftExpression()), value, b instanceof EqualsTo ? QueryConstants.EQUAL : QueryConstants.NOT_EQUAL);
	}

	/**
	 * The view's SQL: the ACSQLString row of the query its ACTableViewConfig names, else
	 * {@code view.ViewName.sql} of the mappings file.
	 *
	 * @throws IllegalStateException when the view has none
	 */
	protected static String configuredSQL(ViewContext viewCtx) throws Exception {
		String viewName = viewCtx.getModel().getViewName();
		DataObject viewDO = viewCtx.getModel().getViewConfiguration();
		if (viewDO != null && viewDO.containsTable("ACTableViewConfig")) {
			Object queryId = viewDO.getFirstValue("ACTableViewConfig", "QUERYID");
			if (queryId != null) {
				DataObject sqlDO = LookUpUtil.getPersistence().get("ACSQLString", new Criteria(Column.getColumn("ACSQLString", "QUERYID"), queryId, 0));
				if (sqlDO.containsTable("ACSQLString")) {
					return (String) sqlDO.getFirstValue("ACSQLString", "SQL");
				}
			}
		}
		String sql = WebViewAPI.getMappings().getProperty("view." + viewName + ".sql");
		if (sql == null) {
			throw new IllegalStateException("No SQL configured for table view " + viewName);
		}
		return sql;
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
