// Stand-in for the maker's web client framework: a named area of the page that shows one view at a time.
package com.adventnet.client.view.dynamiccontentarea.web;

import com.adventnet.client.view.web.ViewContext;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Kept in the session: which view the area shows and with which parameters.
 */
public class DynamicContentAreaModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String contentAreaName;
	private String currentViewName;
	private String currentParams;
	private transient HttpServletRequest request;

	DynamicContentAreaModel(String contentAreaName) {
		this.contentAreaName = contentAreaName;
	}

	void attach(HttpServletRequest request) {
		this.request = request;
	}

	void show(String viewName, String params) {
		this.currentViewName = viewName;
		this.currentParams = params;
	}

	public String getContentAreaName() {
		return contentAreaName;
	}

	public String getCurrentViewName() {
		return currentViewName;
	}

	public String getCurrentParams() {
		return currentParams;
	}

	/** The context of the view the area shows, for this request; null when it shows none. */
	public ViewContext getCurrentItem() throws Exception {
		return currentViewName == null || request == null ? null : ViewContext.getViewContext(currentViewName, request);
	}
}
