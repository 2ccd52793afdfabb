// Stand-in for the maker's web client framework: the tabs of a tab view as JSON.
package com.adventnet.client.components.tab.web;

import com.adventnet.client.view.web.ViewContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabDataUtil {

	private TabDataUtil() {
	}

	/**
	 * {@code {"tabs":[{"index":1,"viewName":..,"selected":..}..],"selectedView":..}}, indexes from 1,
	 * from the view's {@link TabModel} (built by its controller when not yet).
	 */
	public static JSONObject getAsJSON(ViewContext viewCtx) throws Exception {
		TabModel model = (TabModel) viewCtx.getViewModel(false);
		JSONObject json = new JSONObject();
		JSONArray tabs = new JSONArray();
		String selected = model == null ? null : model.getSelectedView();
		List<String> views = model == null ? java.util.Collections.<String>emptyList() : model.getViews();
		for (int i = 0; i < views.size(); i++) {
			JSONObject tab = new JSONObject();
			tab.put("index", i + 1);
			tab.put("viewName", views.get(i));
			tab.put("selected", views.get(i).equals(selected));
			tabs.put(tab);
		}
		json.put("tabs", tabs);
		json.put("selectedView", selected == null ? JSONObject.NULL : selected);
		return json;
	}
}
