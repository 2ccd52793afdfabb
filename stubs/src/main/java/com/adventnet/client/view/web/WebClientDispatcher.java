// Stand-in for the maker's web client framework: the servlet that runs the action or view a URL names.
package com.adventnet.client.view.web;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.dynamiccontentarea.web.DynamicContentAreaAPI;
import com.adventnet.iam.security.DefaultSecurityProvider;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityProvider;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs what a URL names; register it for {@code *.ma}, {@code *.do}, {@code *.cc}, {@code *.ec},
 * {@code *.ve} and {@code /STATE_ID/*}. The name is the last part of the path without its
 * extension ({@code /STATE_ID/<id>/AddAccount.ma} names {@code AddAccount}).
 * <ul>
 * <li>{@code .ma} and {@code .do} name an {@link Action}: the class given as {@code action.Name}
 * in {@value WebViewAPI#MAPPINGS_FILE}, else {@code Name} or {@code NameAction} in one of the
 * packages listed there as {@code action.packages} (by default the program's action packages).
 * Its {@code execute} runs with the request and response.</li>
 * <li>{@code .cc} and {@code .ec} name a view (see {@link WebViewAPI}): its controller builds the
 * data and the reply is {@code getModelAsJSON}, with the content-area changes under
 * {@code contentAreaUpdates}.</li>
 * <li>{@code .ve}, or a view URL with an {@code EVENT_TYPE} parameter, submits to the view: its
 * controller's {@code processViewEvent} runs and the request goes on to the URL it returns.</li>
 * </ul>
 * Before any of these, a browser request passes the URL's security rule: the rules file named
 * by the init parameter {@code security-rules} (a class path resource, default
 * {@code security-rules.xml}; none means no rules) read by the provider class named by
 * {@code security-provider}. A refused request gets 400 with the exception in the request
 * attribute the program's error page reads.
 */
public class WebClientDispatcher extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(WebClientDispatcher.class.getName());

	static final String DEFAULT_ACTION_PACKAGES = "com.adventnet.passtrix.client.action,com.adventnet.passtrix.zerotrust,com.adventnet.passtrix.pki.action,com.adventnet.passtrix.role.action,com.adventnet.passtrix.mobileapi";

	private final Map<String, Action> actions = new ConcurrentHashMap<>();
	private transient SecurityFilterProperties security;

	@Override
	public void init() throws ServletException {
		String providerClass = getInitParameter("security-provider");
		String rules = getInitParameter("security-rules");
		try {
			SecurityProvider provider = providerClass == null ? new DefaultSecurityProvider() : (SecurityProvider) WebClientUtil.createInstance(providerClass);
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(rules == null ? "security-rules.xml" : rules)) {
				security = SecurityFilterProperties.load(in, provider);
			}
		} catch (Exception e) {
			throw new ServletException("Cannot read the security rules", e);
		}
		if (WebClientUtil.getServletContext() == null) {
			WebClientUtil.setServletContext(getServletContext().getContextPath(), getServletContext());
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Object included = request.getAttribute(RequestDispatcher.INCLUDE_REQUEST_URI);
		String uri = included != null ? included.toString() : request.getRequestURI();
		String name = WebClientUtil.getRequestedPathName(request);
		String ext = uri.lastIndexOf('.') > uri.lastIndexOf('/') ? uri.substring(uri.lastIndexOf('.') + 1) : "";
		HttpServletRequest req = request;
		try {
			if (request.getDispatcherType() == DispatcherType.REQUEST) {
				SecurityUtil.setCSRFCookieIfAbsent(request, response);
				try {
					req = security.check("/" + name + (ext.isEmpty() ? "" : "." + ext), request, response);
				} catch (IAMSecurityException e) {
					LOGGER.log(Level.INFO, "Refused {0}: {1}", new Object[] {uri, e.getErrorCode()});
					if (!response.isCommitted()) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getErrorCode());
					}
					return;
				}
				if (response.isCommitted()) {
					return;
				}
			}
			if ("ma".equals(ext) || "do".equals(ext)) {
				runAction(name, uri, req, response);
			} else {
				runView(name, ext, uri, req, response);
			}
		} catch (IOException | ServletException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		} finally {
			if (request.getDispatcherType() == DispatcherType.REQUEST) {
				SecurityFilterProperties.cleanUp(request);
			}
		}
	}

	private void runAction(String name, String uri, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Action action = actions.get(name);
		if (action == null) {
			String className = findActionClass(name);
			if (className == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "No action " + name);
				return;
			}
			action = (Action) WebClientUtil.createInstance(className);
			actions.put(name, action);
		}
		action.execute(new ActionContext(name, uri), request, response);
	}

	static String findActionClass(String name) {
		String mapped = WebViewAPI.getMappings().getProperty("action." + name);
		if (mapped != null) {
			return mapped;
		}
		String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String pkg : WebViewAPI.getMappings().getProperty("action.packages", DEFAULT_ACTION_PACKAGES).split("\\s*,\\s*")) {
			for (String simple : new String[] {name, name + "Action", cap, cap + "Action"}) {
				try {
					Class<?> c = Class.forName(pkg + "." + simple);
					if (Action.class.isAssignableFrom(c)) {
						return c.getName();
					}
				} catch (ClassNotFoundException | LinkageError e) {
					// not in this package
				}
			}
		}
		return null;
	}

	private void runView(String name, String ext, String uri, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (request.getAttribute(WebViewAPI.ROOT_VIEW_ATTRIBUTE) == null) {
			request.setAttribute(WebViewAPI.ROOT_VIEW_ATTRIBUTE, name);
		}
		ViewContext viewCtx = ViewContext.getViewContext(name, request);
		DefaultViewController controller = viewCtx.getModel().getController();
		String eventType = request.getParameter("EVENT_TYPE");
		if ("ve".equals(ext) || eventType != null) {
			ActionForward forward = controller.processViewEvent(viewCtx, request, response, eventType == null ? "submit" : eventType);
			if (forward != null && forward.getPath() != null && !response.isCommitted()) {
				request.getRequestDispatcher(forward.getPath()).forward(request, response);
			}
			return;
		}
		controller.processPreRendering(viewCtx, request, response, uri);
		if (response.isCommitted()) {
			return;
		}
		JSONObject json = controller.getModelAsJSON(viewCtx);
		@SuppressWarnings("unchecked")
		List<JSONObject> updates = (List<JSONObject>) request.getAttribute(DynamicContentAreaAPI.UPDATES_ATTRIBUTE);
		if (updates != null && !json.has("contentAreaUpdates")) {
			json.put("contentAreaUpdates", new JSONArray(updates));
		}
		controller.processPostRendering(viewCtx, request, response);
		if (!response.isCommitted()) {
			if (request.getAttribute(RequestDispatcher.INCLUDE_REQUEST_URI) == null) {
				response.setContentType("application/json");
				response.setCharacterEncoding("UTF-8");
			}
			response.getWriter().write(json.toString());
		}
	}
}
