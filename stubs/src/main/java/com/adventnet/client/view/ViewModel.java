// Stand-in for the maker's web client framework: what a view is (name, configuration, controller, features).
package com.adventnet.client.view;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.persistence.DataObject;

import java.util.Collections;
import java.util.Map;

/**
 * The configuration of one view, shared by every request that shows it.
 */
public class ViewModel {

	private final String viewName;
	private final DataObject viewConfiguration;
	private final DefaultViewController controller;
	private final Map<String, String> features;

	public ViewModel(String viewName, DataObject viewConfiguration, DefaultViewController controller, Map<String, String> features) {
		this.viewName = viewName;
		this.viewConfiguration = viewConfiguration;
		this.controller = controller;
		this.features = features == null ? Collections.<String, String>emptyMap() : features;
	}

	public String getViewName() {
		return viewName;
	}

	/** The rows of the view's configuration tables (ViewConfiguration, ACTableViewConfig, …) that exist. */
	public DataObject getViewConfiguration() {
		return viewConfiguration;
	}

	public DefaultViewController getController() {
		return controller;
	}

	/** A feature set for the view when it was registered (e.g. {@code xlsClassName}), or null. */
	public String getFeatureValue(String name) {
		return features.get(name);
	}
}
