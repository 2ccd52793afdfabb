// Stand-in for the maker's web client framework: one view shown for one request, with its state and data.
package com.adventnet.client.view.web;

import com.adventnet.client.view.ViewModel;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Built by {@link #getViewContext(String, HttpServletRequest)} once per view and request. It
 * carries three kinds of state: URL state (the request's parameters, which a controller may
 * override), view state (kept in the session for the view between requests) and transient state
 * (this request only). The data a controller fills ({@link #setViewModel}) is what the dispatch
 * sends back.
 */
public class ViewContext {

	/** Render types: as a page or JSON (4), as CSV (5), as an Excel sheet (6), as PDF (7). */
	public static final int RENDER_HTML = 4;
	public static final int RENDER_CSV = 5;
	public static final int RENDER_XLS = 6;
	public static final int RENDER_PDF = 7;

	private static final String REQUEST_KEY = "VIEW_CTX:";
	private static final String SESSION_KEY = "VIEW_STATE:";

	private final String uniqueId;
	private final ViewModel model;
	private final HttpServletRequest request;
	private final Map<String, Object> urlState = new HashMap<>();
	private final Map<String, Object> transientState = new HashMap<>();
	private Map<String, Object> localViewState;
	private Object viewModel;
	private boolean modelBuilt;
	private Object viewState;
	private int renderType = RENDER_HTML;

	protected ViewContext(String uniqueId, ViewModel model, HttpServletRequest request) {
		this.uniqueId = uniqueId;
		this.model = model;
		this.request = request;
	}

	/**
	 * The context of the named view for this request, made on first use; the view's controller
	 * and configuration come from {@link WebViewAPI}.
	 */
	public static ViewContext getViewContext(String viewName, HttpServletRequest request) throws Exception {
		Object cached = request.getAttribute(REQUEST_KEY + viewName);
		if (cached instanceof ViewContext) {
			return (ViewContext) cached;
		}
		ViewContext ctx = new ViewContext(viewName, WebViewAPI.getViewModel(viewName), request);
		request.setAttribute(REQUEST_KEY + viewName, ctx);
		return ctx;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	/** An id the page can use to refer back to this view, e.g. {@code ResourceView_CT}. */
	public String getReferenceId() {
		return uniqueId + "_CT";
	}

	/** True: every view is drawn in the browser from its JSON (see {@link WebViewAPI#isEmberComponent}). */
	public boolean isCSRComponent() {
		return WebViewAPI.isEmberComponent(this);
	}

	public ViewModel getModel() {
		return model;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/** The data the controller set, or null before it ran. */
	public Object getViewModel() {
		return viewModel;
	}

	/**
	 * The data of the view, letting the controller build it first when it hasn't yet (or always,
	 * when {@code forceUpdate}).
	 */
	public Object getViewModel(boolean forceUpdate) throws Exception {
		if (forceUpdate || !modelBuilt) {
			modelBuilt = true;
			model.getController().updateViewModel(this);
		}
		return viewModel;
	}

	public Object getViewModel(Boolean forceUpdate) throws Exception {
		return getViewModel(forceUpdate != null && forceUpdate.booleanValue());
	}

	public void setViewModel(Object viewModel) {
		this.viewModel = viewModel;
		this.modelBuilt = true;
	}

	/** Controller-specific state of the view (e.g. a table's search and page). */
	public Object getViewState() {
		return viewState;
	}

	public void setViewState(Object viewState) {
		this.viewState = viewState;
	}

	public int getRenderType() {
		return renderType;
	}

	public void setRenderType(int renderType) {
		this.renderType = renderType;
	}

	// URL state: request parameters, overridable by the controller.

	public Object getURLStateParameter(String name) {
		if (urlState.containsKey(name)) {
			return urlState.get(name);
		}
		return request.getParameter(name);
	}

	public void setURLStateParameter(String name, Object value) {
		urlState.put(name, value);
	}

	// View state: kept for the view in the session between requests.

	private Map<String, Object> viewStateMap(boolean create) {
		HttpSession session = request.getSession(create);
		if (session == null) {
			if (localViewState == null && create) {
				localViewState = new HashMap<>();
			}
			return localViewState;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> state = (Map<String, Object>) session.getAttribute(SESSION_KEY + uniqueId);
		if (state == null && create) {
			state = new HashMap<>();
			session.setAttribute(SESSION_KEY + uniqueId, state);
		}
		return state;
	}

	public Object getStateParameter(String name) {
		Map<String, Object> state = viewStateMap(false);
		return state == null ? null : state.get(name);
	}

	/** Sets a view state value; null removes it. */
	public void setStateParameter(String name, Object value) {
		Map<String, Object> state = viewStateMap(value != null);
		if (state == null) {
			return;
		}
		if (value == null) {
			state.remove(name);
		} else {
			state.put(name, value);
		}
	}

	/** The URL state value when the request has one, else the view state value. */
	public Object getStateOrURLStateParameter(String name) {
		Object v = getURLStateParameter(name);
		return v != null ? v : getStateParameter(name);
	}

	/** Sets the value as both URL state and view state, so later requests see it too. */
	public void setStateOrURLStateParam(String name, Object value) {
		setURLStateParameter(name, value);
		setStateParameter(name, value);
	}

	/** Like {@link #setStateOrURLStateParam}, but only where the value is already held. */
	public void updateStateOrURLStateParam(String name, Object value) {
		if (urlState.containsKey(name) || request.getParameter(name) != null) {
			setURLStateParameter(name, value);
		}
		if (getStateParameter(name) != null) {
			setStateParameter(name, value);
		}
		if (getStateOrURLStateParameter(name) == null) {
			setStateOrURLStateParam(name, value);
		}
	}

	// Transient state: this request only.

	public Object getTransientState(String name) {
		return transientState.get(name);
	}

	public void setTransientState(String name, Object value) {
		transientState.put(name, value);
	}
}
