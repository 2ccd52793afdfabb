// Stand-in for the maker's web client framework: moving a content area of the page to another view.
package com.adventnet.client.view.dynamiccontentarea.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * The areas live in the session (or, without one, in the request). Each change is also listed in
 * the request attribute {@value #UPDATES_ATTRIBUTE} ({@code {"area":..,"view":..,"params":..}}
 * objects) so that the reply tells the page which area to redraw.
 */
public class DynamicContentAreaAPI {

	public static final String UPDATES_ATTRIBUTE = "DAC_UPDATES";
	private static final String KEY = "DAC:";

	private DynamicContentAreaAPI() {
	}

	/** The area of that name, made empty on first use. */
	public static DynamicContentAreaModel getDynamicContentAreaModel(HttpServletRequest request, String contentAreaName) {
		HttpSession session = request.getSession(false);
		Object m = session != null ? session.getAttribute(KEY + contentAreaName) : request.getAttribute(KEY + contentAreaName);
		DynamicContentAreaModel model = m instanceof DynamicContentAreaModel ? (DynamicContentAreaModel) m : new DynamicContentAreaModel(contentAreaName);
		model.attach(request);
		if (m == null) {
			if (session != null) {
				session.setAttribute(KEY + contentAreaName, model);
			} else {
				request.setAttribute(KEY + contentAreaName, model);
			}
		}
		return model;
	}

	/**
	 * Shows the view in the area.
	 *
	 * @param viewName        the view to show
	 * @param referenceId     the id the page knows the view by (the view name when null)
	 * @param contentAreaName the area
	 * @param params          the view's parameters as a query string, or null
	 * @param addToHistory    whether the page should let the user go back to the previous view
	 * @param isRefresh       whether the view is only redrawn with its current state
	 */
	public static void updateDynamicContentArea(HttpServletRequest request, String viewName, String referenceId, String contentAreaName, String params, boolean addToHistory, boolean isRefresh) {
		DynamicContentAreaModel model = getDynamicContentAreaModel(request, contentAreaName);
		model.show(viewName, params);
		@SuppressWarnings("unchecked")
		List<JSONObject> updates = (List<JSONObject>) request.getAttribute(UPDATES_ATTRIBUTE);
		if (updates == null) {
			updates = new ArrayList<>();
			request.setAttribute(UPDATES_ATTRIBUTE, updates);
		}
		JSONObject u = new JSONObject();
		u.put("area", contentAreaName);
		u.put("view", viewName);
		u.put("referenceId", referenceId == null ? viewName : referenceId);
		u.put("params", params == null ? "" : params);
		u.put("addToHistory", addToHistory);
		u.put("refresh", isRefresh);
		updates.add(u);
	}

	/** Shows the view in the content area that the navigating view names (UINavigationConfig), keeping no history. */
	public static void handleNavigationAction(ViewContext viewCtx, HttpServletRequest request, String viewName, String params) throws Exception {
		handleNavigationAction(viewCtx, request, viewName, params, false);
	}

	public static void handleNavigationAction(ViewContext viewCtx, HttpServletRequest request, String viewName, String params, boolean addToHistory) throws Exception {
		updateDynamicContentArea(request, viewName, null, contentAreaOf(viewCtx), params, addToHistory, false);
	}

	private static String contentAreaOf(ViewContext viewCtx) throws Exception {
		DataObject config = viewCtx.getModel().getViewConfiguration();
		if (config != null && config.containsTable("UINavigationConfig")) {
			Object area = config.getRow("UINavigationConfig").get(2);
			if (area != null) {
				return String.valueOf(area);
			}
		}
		return "MainDAC";
	}
}
