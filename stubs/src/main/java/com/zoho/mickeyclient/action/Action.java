// Stand-in for the maker's web client framework: the base of an action reached by a URL.
package com.zoho.mickeyclient.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action handles one request URL ({@code /Name.ma} or {@code /Name.do}); the dispatch creates
 * one instance per class and calls {@link #execute} for each request.
 */
public abstract class Action {

	public abstract void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
