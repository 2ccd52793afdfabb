// Stand-in for the maker's web client framework: the data of a table view and the columns that show it.
package com.adventnet.client.components.table.web;

import com.adventnet.client.util.LookUpUtil;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a table view's rows ({@link #getTableModel}) and its columns: those of the view's
 * ACColumnConfiguration rows when it has some (title, transformer, visibility), else one per
 * column of the query, each shown by {@link DefaultTransformer}.
 */
public class TableViewModel implements DefaultViewController.JSONAware {

	private static final Logger LOGGER = Logger.getLogger(TableViewModel.class.getName());

	/** One shown column. */
	static class ViewColumn {
		final String alias;
		final String displayName;
		final Row configRow;
		final ColumnTransformer transformer;
		final Map<String, String> rendererProperties;

		ViewColumn(String alias, String displayName, Row configRow, ColumnTransformer transformer, Map<String, String> rendererProperties) {
			this.alias = alias;
			this.displayName = displayName;
			this.configRow = configRow;
			this.transformer = transformer;
			this.rendererProperties = rendererProperties;
		}
	}

	private final ViewContext viewContext;
	private final TableDataModel tableModel;
	private final TableTransformerContext transformerContext;
	private final List<ViewColumn> columns = new ArrayList<>();

	public TableViewModel(ViewContext viewContext, TableDataModel tableModel) throws Exception {
		this.viewContext = viewContext;
		this.tableModel = tableModel;
		this.transformerContext = new TableTransformerContext(viewContext, this);
		buildColumns();
	}

	private void buildColumns() throws Exception {
		String viewName = viewContext.getModel().getViewName();
		Map<String, Row> configByAlias = new LinkedHashMap<>();
		DataObject viewDO = viewContext.getModel().getViewConfiguration();
		if (viewDO != null && viewDO.containsTable("ACTableViewConfig")) {
			Object listName = viewDO.getFirstValue("ACTableViewConfig", "COLUMNCONFIGLIST");
			DataObject columnDO = getColumnConfigDO(listName, viewDO);
			if (columnDO.containsTable("ACColumnConfiguration")) {
				List<Row> rows = new ArrayList<>();
				for (Iterator<Row> it = columnDO.getRows("ACColumnConfiguration"); it.hasNext();) {
					rows.add(it.next());
				}
				rows.sort((a, b) -> Long.compare(number(a.get("COLUMNINDEX")), number(b.get("COLUMNINDEX"))));
				for (Row r : rows) {
					configByAlias.put(String.valueOf(r.get("COLUMNALIAS")), r);
				}
			}
		}
		List<String> aliases = configByAlias.isEmpty() ? tableModel.getColumnNames() : new ArrayList<>(configByAlias.keySet());
		for (String alias : aliases) {
			Row config = configByAlias.get(alias);
			String title = config == null ? alias : stringOr(config.get("DISPLAYNAME"), alias);
			String transformerClass = config == null ? null : (String) config.get("TRANSFORMER");
			String mapped = WebViewAPI.getMappings().getProperty("view." + viewName + ".column." + alias + ".transformer");
			if (mapped != null) {
				transformerClass = mapped;
			}
			ColumnTransformer transformer = transformerClass == null ? new DefaultTransformer() : (ColumnTransformer) WebClientUtil.createInstance(transformerClass);
			Map<String, String> props = new HashMap<>();
			String prefix = "view." + viewName + ".column." + alias + ".";
			for (String key : WebViewAPI.getMappings().stringPropertyNames()) {
				if (key.startsWith(prefix)) {
					props.put(key.substring(prefix.length()), WebViewAPI.getMappings().getProperty(key));
				}
			}
			ViewColumn column = new ViewColumn(alias, title, config, transformer, props);
			transformerContext.setRow(tableModel.getColumnNames(), null, -1);
			prepare(column);
			if (transformer.canRenderColumn(transformerContext)) {
				columns.add(column);
			}
		}
	}

	private static long number(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : Long.MAX_VALUE;
	}

	private static String stringOr(Object o, String def) {
		return o == null ? def : String.valueOf(o);
	}

	void prepare(ViewColumn column) {
		transformerContext.setProperty(column.alias, column.displayName, column.configRow);
		transformerContext.setRendererProperties(column.rendererProperties);
	}

	List<ViewColumn> getColumns() {
		return columns;
	}

	/**
	 * The ACColumnConfiguration rows of the named column configuration list, read from the
	 * database (none when it holds none).
	 */
	public static DataObject getColumnConfigDO(Object columnConfigListName, DataObject viewDataObject) throws Exception {
		if (columnConfigListName == null) {
			return new WritableDataObject();
		}
		try {
			return LookUpUtil.getPersistence().get("ACColumnConfiguration", new Criteria(Column.getColumn("ACColumnConfiguration", "CONFIGNAME"), columnConfigListName, 0));
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "No column configuration " + columnConfigListName, e);
			return new WritableDataObject();
		}
	}

	public ViewContext getViewContext() {
		return viewContext;
	}

	/** The rows: a {@link javax.swing.table.TableModel} that is also a {@link com.adventnet.idioms.tablenavigator.TableNavigatorModel}. */
	public TableDataModel getTableModel() {
		return tableModel;
	}

	/** The context every iterator of this model renders into. */
	public TableTransformerContext getTableTransformerContext() {
		return transformerContext;
	}

	public TableIterator getNewTableIterator() {
		return new TableIterator(this);
	}

	/**
	 * {@code {"headers":[{"name":..,"VALUE":..}..], "rows":[[{"VALUE":..}..]..], "totalRecords":n,
	 * "startIndex":n, "pageLength":n}} with every cell as its transformer rendered it.
	 */
	@Override
	public Object toJSON() {
		JSONObject json = new JSONObject();
		JSONArray headers = new JSONArray();
		TableIterator it = getNewTableIterator();
		it.reset();
		while (it.nextColumn()) {
			it.initTransCtxForCurrentCell("HEADER");
			JSONObject h = new JSONObject(transformerContext.getRenderedAttributes());
			h.put("name", transformerContext.getPropertyName());
			headers.put(h);
		}
		JSONArray rows = new JSONArray();
		it.reset();
		while (it.nextRow()) {
			JSONArray row = new JSONArray();
			it.setCurrentColumn(-1);
			while (it.nextColumn()) {
				it.initTransCtxForCurrentCell("Cell");
				row.put(new JSONObject(transformerContext.getRenderedAttributes()));
			}
			rows.put(row);
		}
		json.put("headers", headers);
		json.put("rows", rows);
		json.put("totalRecords", tableModel.getTotalRecordsCount());
		json.put("startIndex", tableModel.getStartIndex());
		json.put("pageLength", tableModel.getPageLength());
		return json;
	}
}
