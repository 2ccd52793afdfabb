/*
 * Renders one given row through a table view's configured transformer, without a servlet
 * container. render stores the view's configuration rows under a random numeric id and registers
 * the view. It then builds a ViewContext from a proxied request and has TableViewModel.toJSON
 * produce the headers and rows, deleting the stored configuration afterwards. request builds that
 * proxy with in-memory parameters, roles and attributes, row builds the ordered row map, and cells
 * pulls the cell objects of the single rendered row.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.TableDataModel;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.TestSchema;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Shows rows through a table view the way the web client does: the view's configuration rows
 * (ViewConfiguration, ACTableViewConfig and one ACColumnConfiguration row a column, naming the
 * transformer) are stored for the test, and the view's TableViewModel renders every cell of the
 * given rows through its transformer ({@code toJSON}, as the dispatch answers a table view).
 */
public final class TableRendering {

	private TableRendering() {
	}

	/** A request of a signed-in page with the given parameters and roles (it keeps its attributes). */
	public static HttpServletRequest request(Map<String, String> parameters, String... roles) {
		// Roles are copied into a set, so isUserInRole is true only for the names passed here.
		Set<String> granted = new HashSet<>(Arrays.asList(roles));
		Map<String, Object> attributes = new HashMap<>();
		// A dynamic proxy implements just the calls the view code needs. The attribute map lives
		// inside the lambda, so values one transformer sets on this request stay readable by the
		// test afterwards.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getParameter":
					return parameters.get(args[0]);
				case "getParameterValues":
					// A parameter has at most one value. An absent name gives null rather than an
					// empty array, as a servlet request does.
					return parameters.containsKey(args[0]) ? new String[] {parameters.get(args[0])} : null;
				case "getParameterNames":
					return Collections.enumeration(parameters.keySet());
				case "isUserInRole":
					return granted.contains(args[0]);
				case "getAttribute":
					return attributes.get(args[0]);
				case "setAttribute":
					attributes.put((String) args[0], args[1]);
					return null;
				// Every request claims the same page URI, whatever view is rendered.
				case "getRequestURI":
					return "/PassTrixMain.cc";
				// Identity-based hashCode and equals let the proxy work as a map key. Without
				// these cases they would return null and fail when unboxed.
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				default:
					// Any other request method returns null. A method with a primitive return type
					// would then fail when the proxy unboxes the result.
					return null;
			}
		});
	}

	public static HttpServletRequest request() {
		// This is a request with no parameters and no roles.
		return request(Collections.emptyMap());
	}

	/** The columns and values of one row, in order. */
	public static Map<String, Object> row(Object... namesAndValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		// Arguments alternate name, value. An odd count makes the last name read past the array
		// and throw ArrayIndexOutOfBoundsException. The LinkedHashMap keeps the given column
		// order, which becomes the model's column order.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	/**
	 * The view as the browser gets it ({@code headers} and {@code rows}), each column shown by the
	 * transformer.
	 *
	 * @param features the view's features (e.g. isEmber=false for a page-rendered view), may be null
	 * @param columns the shown columns: {@code ALIAS}, {@code ALIAS=ICON} (the ICON of its
	 *            configuration) or {@code ALIAS|Title}
	 */
	public static JSONObject render(String viewName, Map<String, String> features, Class<?> transformer, HttpServletRequest request, Map<String, Object> row, String... columns) throws Exception {
		TestSchema.apply();
		// The id links the three configuration tables for this call only. Drawing it at random,
		// between one and two billion, keeps concurrent or leftover configurations from sharing a
		// key.
		long id = ThreadLocalRandom.current().nextLong(1_000_000_000L, 2_000_000_000L);
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			update(c, "INSERT INTO viewconfiguration (viewname, viewname_no) VALUES (?, ?)", viewName, id);
			// The table-view config is named by the id as text, and its column list points back to
			// the same id.
			update(c, "INSERT INTO actableviewconfig (name, columnconfiglist) VALUES (?, ?)", String.valueOf(id), String.valueOf(id));
			for (int i = 0; i < columns.length; i++) {
				// The split is at the first '=' or '|'. For "NAME=0", alias is {"NAME","0"}, so
				// the icon is "0" and the title is null. For "OLDPASSWORD|Old Password", the title
				// is "Old Password" and the icon is null.
				String[] alias = columns[i].split("[=|]", 2);
				String icon = columns[i].contains("=") ? alias[1] : null;
				String title = columns[i].contains("|") ? alias[1] : null;
				update(c, "INSERT INTO accolumnconfiguration (configname, columnalias, columnindex, displayname, transformer, icon) VALUES (?, ?, ?, ?, ?, ?)",
						id, alias[0], i, title, transformer.getName(), icon);
			}
		}
		try {
			// The view's controller comes from the "view.<name>" mapping, falling back to
			// DefaultViewController. Features such as isEmber=false are passed through unchanged.
			WebViewAPI.registerView(viewName, WebViewAPI.getMappings().getProperty("view." + viewName, DefaultViewController.class.getName()), features);
			ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
			// The data model holds exactly one row with the row map's keys as columns. The numeric
			// arguments 1, 0, 0 are passed as they stand.
			TableDataModel rows = new TableDataModel(new ArrayList<>(row.keySet()), Collections.singletonList(row.values().toArray()), 1, 0, 0);
			return (JSONObject) new TableViewModel(viewCtx, rows).toJSON();
		} finally {
			try (Connection c = RelationalAPI.getInstance().getConnection()) {
				update(c, "DELETE FROM accolumnconfiguration WHERE configname = ?", id);
				update(c, "DELETE FROM actableviewconfig WHERE name = ?", String.valueOf(id));
				update(c, "DELETE FROM viewconfiguration WHERE viewname_no = ?", id);
			}
		}
	}

	/** The rendered cells of the view's only row, one JSON object a shown column. */
	public static JSONObject[] cells(String viewName, Class<?> transformer, HttpServletRequest request, Map<String, Object> row, String... columns) throws Exception {
		return cells(render(viewName, null, transformer, request, row, columns));
	}

	public static JSONObject[] cells(JSONObject view) {
		// Only the first row is read, so a view whose rows array is empty fails here with a
		// JSONException.
		JSONObject[] cells = new JSONObject[view.getJSONArray("rows").getJSONArray(0).length()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = view.getJSONArray("rows").getJSONArray(0).getJSONObject(i);
		}
		return cells;
	}

	/**
	 * Values bind to placeholders in order from index 1 through setObject, so Java types pick
	 * their own SQL types.
	 */
	private static void update(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
