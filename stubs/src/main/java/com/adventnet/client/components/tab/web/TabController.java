// Stand-in for the maker's web client framework: the controller of a view made of tabs.
package com.adventnet.client.components.tab.web;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The tabs are the views listed for the view in the mappings file
 * ({@code view.ViewName.feature.tabs=ViewA,ViewB}); the selected one is the request's
 * {@code SELECTEDVIEW}, else the one remembered in the view state, else the first.
 */
public class TabController extends DefaultViewController {

	protected TabModel getTabModel(ViewContext viewCtx) {
		String tabs = viewCtx.getModel().getFeatureValue("tabs");
		List<String> views = tabs == null || tabs.trim().isEmpty() ? new ArrayList<>() : Arrays.asList(tabs.trim().split("\\s*,\\s*"));
		Object selected = viewCtx.getStateOrURLStateParameter("SELECTEDVIEW");
		String sel = selected != null && views.contains(String.valueOf(selected)) ? String.valueOf(selected) : views.isEmpty() ? null : views.get(0);
		viewCtx.setStateParameter("SELECTEDVIEW", sel);
		return new TabModel(views, sel);
	}

	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		viewCtx.setViewModel(getTabModel(viewCtx));
	}

	@Override
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
		JSONObject json = super.getModelAsJSON(viewContext);
		JSONObject tabs = TabDataUtil.getAsJSON(viewContext);
		for (String key : tabs.keySet()) {
			json.put(key, tabs.get(key));
		}
		return json;
	}
}
