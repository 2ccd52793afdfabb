// Stand-in for the maker's web client framework: a request for a view included in another, with parameters of its own.
package com.adventnet.client.util.web;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The given request with the parameters of a query string ({@code a=1&b=2}) in front of its own.
 */
public class ViewRequest extends HttpServletRequestWrapper {

	private final Map<String, String[]> parameters = new LinkedHashMap<>();

	public ViewRequest(HttpServletRequest request, String params) throws UnsupportedEncodingException {
		super(request);
		Map<String, List<String>> given = new LinkedHashMap<>();
		if (params != null && !params.isEmpty()) {
			for (String pair : params.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8.name());
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name());
				given.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
			}
		}
		for (Map.Entry<String, List<String>> e : given.entrySet()) {
			parameters.put(e.getKey(), e.getValue().toArray(new String[0]));
		}
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			parameters.putIfAbsent(e.getKey(), e.getValue());
		}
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
}
