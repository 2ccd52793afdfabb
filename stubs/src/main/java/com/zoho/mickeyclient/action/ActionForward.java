// Stand-in for the maker's web client framework: where the dispatch sends the request after a view event.
package com.zoho.mickeyclient.action;

/**
 * A URL (a view, an action or a page) that the dispatch forwards to once the handler returns.
 */
public class ActionForward {

	private final String path;

	public ActionForward(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "ActionForward[" + path + "]";
	}
}
