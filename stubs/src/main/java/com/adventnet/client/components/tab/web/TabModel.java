// Stand-in for the maker's web client framework: the tabs of a tab view and the one selected.
package com.adventnet.client.components.tab.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabModel {

	private final List<String> views;
	private String selectedView;

	public TabModel(List<String> views, String selectedView) {
		this.views = new ArrayList<>(views);
		this.selectedView = selectedView;
	}

	/** The view of each tab, in order. */
	public List<String> getViews() {
		return Collections.unmodifiableList(views);
	}

	public boolean isViewPresent(String viewName) {
		return views.contains(viewName);
	}

	public String getSelectedView() {
		return selectedView;
	}

	/** Selects a tab's view; null selects none. */
	public void setSelectedView(String selectedView) {
		this.selectedView = selectedView;
	}
}
