// Stand-in for the maker's web client framework: a request made up by the server itself (reports, scheduled exports).
package com.adventnet.client.view.web;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * A request that no browser sent, so that views can be built outside of one (a scheduled report
 * exports a table view through it). It has the given path, parameters and attributes, no session
 * and no user; everything else answers empty.
 */
public class HttpReqWrapper extends HttpServletRequestWrapper {

	private final String path;
	private final Map<String, String[]> parameters = new LinkedHashMap<>();
	private final Map<String, Object> attributes = new HashMap<>();

	public HttpReqWrapper(String path) {
		this(path, null, null);
	}

	/**
	 * @param parameterMap parameter name to a String or a String[]
	 * @param attributes   request attributes to start with
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public HttpReqWrapper(String path, Map parameterMap, Map attributes) {
		super(emptyRequest());
		this.path = path;
		if (parameterMap != null) {
			for (Map.Entry e : (java.util.Set<Map.Entry>) parameterMap.entrySet()) {
				Object v = e.getValue();
				parameters.put(String.valueOf(e.getKey()), v instanceof String[] ? ((String[]) v).clone() : v == null ? new String[0] : new String[] {String.valueOf(v)});
			}
		}
		if (attributes != null) {
			this.attributes.putAll(attributes);
		}
	}

	private static HttpServletRequest emptyRequest() {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpReqWrapper.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
			Class<?> t = method.getReturnType();
			if (t == boolean.class) {
				return false;
			}
			if (t == int.class) {
				return -1;
			}
			if (t == long.class) {
				return -1L;
			}
			if (t == Enumeration.class) {
				return Collections.emptyEnumeration();
			}
			if ("toString".equals(method.getName())) {
				return "HttpReqWrapper";
			}
			return null;
		});
	}

	public void setParameter(String name, String value) {
		parameters.put(name, new String[] {value});
	}

	@Override
	public String getParameter(String name) {
		String[] v = parameters.get(name);
		return v == null || v.length == 0 ? null : v[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		String[] v = parameters.get(name);
		return v == null ? null : v.clone();
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	@Override
	public String getRequestURI() {
		return path;
	}

	@Override
	public String getServletPath() {
		return path;
	}

	/**
	 * Gives only the path, with no scheme, host or port, unlike the servlet API, where
	 * getRequestURL rebuilds the full URL the client used.
	 */
	@Override
	public StringBuffer getRequestURL() {
		return new StringBuffer(path == null ? "" : path);
	}

	@Override
	public String getContextPath() {
		return "";
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	/**
	 * Both session methods give null here, unlike the servlet API, where getSession(true) and
	 * getSession() create a session when there is none.
	 */
	@Override
	public HttpSession getSession(boolean create) {
		return null;
	}

	@Override
	public HttpSession getSession() {
		return null;
	}
}
