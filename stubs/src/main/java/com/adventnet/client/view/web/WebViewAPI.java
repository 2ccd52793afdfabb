// Stand-in for the maker's web client framework: the views known to the server and the replies of actions and view events.
package com.adventnet.client.view.web;

import com.adventnet.client.util.LookUpUtil;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.ViewModel;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Views are named by the URL ({@code /ResourceView.cc}). A view's controller class comes from, in
 * this order: {@link #registerView}, the class path file {@value #MAPPINGS_FILE} (lines
 * {@code view.ViewName=controller.Class} and {@code view.ViewName.feature.NAME=value}), a class
 * of that very name extending {@link DefaultViewController} in one of the packages listed there as
 * {@code controller.packages} (by default the program's controller and action packages), and
 * otherwise {@link DefaultViewController}. Its configuration is whatever rows the database holds
 * for it in the view configuration tables.
 */
public class WebViewAPI {

	private static final Logger LOGGER = Logger.getLogger(WebViewAPI.class.getName());

	public static final String MAPPINGS_FILE = "client-mappings.properties";
	static final String DEFAULT_CONTROLLER_PACKAGES = "com.adventnet.passtrix.client.controller,com.adventnet.passtrix.client.action";

	/** Request attribute naming the first view of the request (the one its URL named). */
	public static final String ROOT_VIEW_ATTRIBUTE = "ROOT_VIEW_NAME";

	/** Tables holding a view's configuration, with the column that refers to ViewConfiguration.VIEWNAME_NO. */
	private static final String[][] CONFIG_TABLES = {
		{"ACTableViewConfig", "NAME"},
		{"UINavigationConfig", "VIEWNAME"},
		{"ACTableFilterListRel", "VIEWNAME"},
	};

	private static final Map<String, String> CONTROLLERS = new ConcurrentHashMap<>();
	private static final Map<String, Map<String, String>> FEATURES = new ConcurrentHashMap<>();
	private static final Map<String, DefaultViewController> INSTANCES = new ConcurrentHashMap<>();
	private static volatile Properties mappings;

	private WebViewAPI() {
	}

	/** Names the controller of a view (and its features, which may be null). */
	public static void registerView(String viewName, String controllerClassName, Map<String, String> features) {
		CONTROLLERS.put(viewName, controllerClassName);
		if (features != null) {
			FEATURES.put(viewName, new HashMap<>(features));
		}
		INSTANCES.remove(viewName);
	}

	/** The mappings file of the class path, read once (empty when there is none). */
	public static Properties getMappings() {
		Properties p = mappings;
		if (p == null) {
			p = new Properties();
			try (InputStream in = WebViewAPI.class.getClassLoader().getResourceAsStream(MAPPINGS_FILE)) {
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Cannot read " + MAPPINGS_FILE, e);
			}
			mappings = p;
		}
		return p;
	}

	static ViewModel getViewModel(String viewName) throws Exception {
		DefaultViewController controller = INSTANCES.get(viewName);
		if (controller == null) {
			controller = (DefaultViewController) WebClientUtil.createInstance(findControllerClass(viewName));
			INSTANCES.put(viewName, controller);
		}
		Map<String, String> features = new HashMap<>();
		String prefix = "view." + viewName + ".feature.";
		for (String key : getMappings().stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				features.put(key.substring(prefix.length()), getMappings().getProperty(key));
			}
		}
		Map<String, String> registered = FEATURES.get(viewName);
		if (registered != null) {
			features.putAll(registered);
		}
		return new ViewModel(viewName, getViewConfiguration(viewName), controller, features);
	}

	static String findControllerClass(String viewName) {
		String name = CONTROLLERS.get(viewName);
		if (name == null) {
			name = getMappings().getProperty("view." + viewName);
		}
		if (name != null) {
			return name;
		}
		for (String pkg : getMappings().getProperty("controller.packages", DEFAULT_CONTROLLER_PACKAGES).split("\\s*,\\s*")) {
			try {
				Class<?> c = Class.forName(pkg + "." + viewName);
				if (DefaultViewController.class.isAssignableFrom(c)) {
					return c.getName();
				}
			} catch (ClassNotFoundException | LinkageError e) {
				// not in this package
			}
		}
		return DefaultViewController.class.getName();
	}

	/**
	 * The rows of the view's configuration tables: its ViewConfiguration row and the rows of
	 * ACTableViewConfig, UINavigationConfig and ACTableFilterListRel that refer to it. Empty when
	 * the database holds none (or has no such tables).
	 */
	public static DataObject getViewConfiguration(String viewName) throws Exception {
		DataObject config = new WritableDataObject();
		Persistence persistence;
		Object viewNameNo;
		try {
			persistence = LookUpUtil.getPersistence();
			DataObject view = persistence.get("ViewConfiguration", new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewName, 0));
			if (!view.containsTable("ViewConfiguration")) {
				return config;
			}
			config.merge(view);
			viewNameNo = view.getFirstValue("ViewConfiguration", "VIEWNAME_NO");
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "No view configuration for " + viewName, e);
			return config;
		}
		for (String[] table : CONFIG_TABLES) {
			try {
				config.merge(persistence.get(table[0], new Criteria(Column.getColumn(table[0], table[1]), viewNameNo, 0)));
			} catch (Exception e) {
				LOGGER.log(Level.FINE, "No " + table[0] + " rows for " + viewName, e);
			}
		}
		return config;
	}

	/** True for a request sent by a page script (XMLHttpRequest or fetch asking for JSON). */
	public static boolean isAjaxRequest(HttpServletRequest request) {
		String with = request.getHeader("X-Requested-With");
		String accept = request.getHeader("Accept");
		return "XMLHttpRequest".equalsIgnoreCase(with) || (accept != null && accept.startsWith("application/json"));
	}

	/**
	 * True when the view is drawn in the browser from its JSON (every view without a page of its
	 * own, unless its feature {@code isEmber} is false).
	 */
	public static boolean isEmberComponent(ViewContext viewCtx) {
		return !"false".equals(viewCtx.getModel().getFeatureValue("isEmber"));
	}

	/** The URL of the view the request was made for, with the request's query, e.g. {@code /PassTrixMain.cc?a=b}. */
	public static String getRootViewURL(HttpServletRequest request) {
		Object root = request.getAttribute(ROOT_VIEW_ATTRIBUTE);
		String view = root != null ? root.toString() : WebClientUtil.getRequestedPathName(request);
		if (view == null || view.isEmpty()) {
			view = getMappings().getProperty("root.view", "PassTrixMain");
		}
		String query = request.getQueryString();
		return "/" + view + ".cc?" + (query == null ? "" : query);
	}

	/**
	 * Answers an action or view event with {@code {"success":..,"message":..,"data":{..}}}.
	 *
	 * @return null: the reply is written, there is nothing to forward to
	 */
	public static ActionForward sendResponse(HttpServletRequest request, HttpServletResponse response, boolean isSuccess, String message, Map<String, Object> responseData) throws IOException {
		JSONObject reply = new JSONObject();
		reply.put("success", isSuccess);
		reply.put("message", message == null ? JSONObject.NULL : message);
		reply.put("data", responseData == null ? new JSONObject() : new JSONObject(responseData));
		request.setAttribute("STATUS_MESSAGE", message);
		request.setAttribute("RESPONSE_STATUS", isSuccess);
		if (response.isCommitted()) {
			LOGGER.log(Level.WARNING, "Reply already sent, dropping: {0}", reply);
			return null;
		}
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(reply.toString());
		response.getWriter().flush();
		return null;
	}

	/**
	 * Like {@link #sendResponse(HttpServletRequest, HttpServletResponse, boolean, String, Map)}
	 * for a script; a plain browser request is instead sent on to {@code forwardURL} with the
	 * message in the request attribute {@code STATUS_MESSAGE}: forwarded when {@code isForward},
	 * redirected otherwise.
	 */
	public static ActionForward sendResponse(HttpServletRequest request, HttpServletResponse response, boolean isSuccess, String message, Map<String, Object> responseData, String forwardURL, boolean isForward) throws IOException {
		if (forwardURL == null || isAjaxRequest(request)) {
			return sendResponse(request, response, isSuccess, message, responseData);
		}
		request.setAttribute("STATUS_MESSAGE", message);
		request.setAttribute("RESPONSE_STATUS", isSuccess);
		if (isForward) {
			try {
				request.getRequestDispatcher(forwardURL).forward(request, response);
			} catch (javax.servlet.ServletException e) {
				throw new IOException("Cannot forward to " + forwardURL, e);
			}
			return null;
		}
		response.sendRedirect(request.getContextPath() + forwardURL);
		return null;
	}
}
