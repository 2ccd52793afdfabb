// Stand-in for the maker's web client framework: what the dispatch knows about the action it runs.
package com.zoho.mickeyclient.action;

/**
 * The action name taken from the URL and the path that reached it.
 */
public class ActionContext {

	private final String actionName;
	private final String path;

	public ActionContext(String actionName, String path) {
		this.actionName = actionName;
		this.path = path;
	}

	public String getActionName() {
		return actionName;
	}

	public String getPath() {
		return path;
	}
}
