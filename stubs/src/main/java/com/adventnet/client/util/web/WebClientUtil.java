// Stand-in for the maker's web client framework: helpers of the web client (servlet context, URL names, classes by name).
package com.adventnet.client.util.web;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class WebClientUtil {

	private static volatile ServletContext servletContext;
	private static volatile String contextName;
	private static volatile String authType = "local";

	private WebClientUtil() {
	}

	public static void setServletContext(String ctxName, ServletContext ctx) {
		contextName = ctxName;
		servletContext = ctx;
	}

	public static ServletContext getServletContext() {
		return servletContext;
	}

	public static String getContextName() {
		return contextName;
	}

	/**
	 * A new instance of the named class, made with its no-argument constructor; the class is looked
	 * for by the thread's class loader, then by this class's.
	 */
	public static Object createInstance(String className) throws Exception {
		Class<?> c;
		ClassLoader tccl = Thread.currentThread().getContextClassLoader();
		try {
			c = Class.forName(className, true, tccl != null ? tccl : WebClientUtil.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			c = Class.forName(className, true, WebClientUtil.class.getClassLoader());
		}
		return c.getDeclaredConstructor().newInstance();
	}

	/**
	 * The name the URL gives (what follows the last slash, without its extension), e.g.
	 * {@code ResourceView} for {@code /STATE_ID/123/ResourceView.cc}; for an included request, the
	 * name of the URL included.
	 */
	public static String getRequestedPathName(HttpServletRequest request) {
		Object included = request.getAttribute(RequestDispatcher.INCLUDE_REQUEST_URI);
		String uri = included != null ? included.toString() : request.getRequestURI();
		if (uri == null) {
			return null;
		}
		String ctx = request.getContextPath();
		if (ctx != null && !ctx.isEmpty() && uri.startsWith(ctx)) {
			uri = uri.substring(ctx.length());
		}
		int semi = uri.indexOf(';');
		if (semi >= 0) {
			uri = uri.substring(0, semi);
		}
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Records how users sign in ("AD", "local", …). */
	public static void setAuthType(String type) {
		authType = type;
	}

	/** True once Active Directory sign-in has been set as the way users sign in. */
	public static boolean isADEnabled() {
		return "AD".equalsIgnoreCase(authType);
	}
}
