/*
 * Stands in for a servlet container and a browser with one session. call turns a path and
 * parameters into proxied request, response and session objects, runs the servlet's service method
 * and collects what it wrote into a Page. Session attributes live in the session map and persist
 * across calls on one Browser. hasSession records whether a session exists, and servlets can
 * create one through getSession. Interface methods that the handlers do not name return null, or
 * the default value when the result is primitive.
 */
package com.dalrevel.userInterface;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Calls servlets without a container, as a browser with one session would: requests, the session and the
 * responses are made with java.lang.reflect.Proxy. The context path is /pinsafe and the servlet path is the
 * first segment of the path.
 */
class Browser
{
	static final String CONTEXT = "/pinsafe";

	/**
	 * Attributes persist across calls on one Browser, and tests may fill them directly.
	 */
	final Map<String, Object> session = new HashMap<String, Object>();
	/**
	 * Stays false until a test sets it or a servlet calls getSession() or getSession(true); until
	 * then getSession(false) returns null.
	 */
	boolean hasSession;

	/** What a servlet answered: the page, or the redirect location. */
	static class Page
	{
		/**
		 * Starts empty so a page that only redirects still has a non-null body.
		 */
		String body = "";
		String redirect;
		String contentType;
	}

	Page get(HttpServlet servlet, String path) throws Exception
	{
		return call(servlet, "GET", path);
	}

	/** POSTs <i>params</i> (name, value, name, value...) to <i>path</i>. */
	Page post(HttpServlet servlet, String path, String... params) throws Exception
	{
		return call(servlet, "POST", path, params);
	}

	private Page call(HttpServlet servlet, String method, String path, String... params) throws Exception
	{
		final Page page = new Page();
		final StringWriter text = new StringWriter();
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
		// Query parameters are added before the posted ones, so for a repeated name the query's
		// value comes first. For example, "/log?filter=WARN&index=0" gives uri "/pinsafe/log" with
		// filter ["WARN"] and index ["0"], and a pair without "=" maps to "".
		int q = path.indexOf('?');
		final String query = q < 0 ? null : path.substring(q + 1);
		final String uri = CONTEXT + (q < 0 ? path : path.substring(0, q));
		if (query != null) for (String pair : query.split("&")) add(parameters, URLDecoder.decode(pair.split("=", 2)[0], "UTF-8"), pair.contains("=") ? URLDecoder.decode(pair.split("=", 2)[1], "UTF-8") : "");
		// params must come as name and value pairs.
		for (int i = 0; i < params.length; i += 2) add(parameters, params[i], params[i + 1]);
		String decoded = URLDecoder.decode(uri.substring(CONTEXT.length()), "UTF-8");
		// The servlet path is the first segment: "/config/logging/xml" gives "/config" with path
		// info "/logging/xml", "/login" gives "/login" with null path info, and "" gives "" with
		// null.
		int slash = decoded.indexOf('/', 1);
		final String servletPath = slash < 0 ? decoded : decoded.substring(0, slash);
		final String pathInfo = slash < 0 ? null : decoded.substring(slash);
		// The session supports only getting, setting and removing attributes, all backed by the
		// session map.
		final HttpSession httpSession = proxy(HttpSession.class, (p, m, a) -> {
			switch (m.getName())
				{
				case "getAttribute": return session.get(a[0]);
				case "setAttribute": session.put((String) a[0], a[1]); return null;
				case "removeAttribute": session.remove(a[0]); return null;
				default: return null;
				}
		});
		HttpServletRequest request = proxy(HttpServletRequest.class, (p, m, a) -> {
			switch (m.getName())
				{
				case "getMethod": return method;
				case "getRequestURI": return uri;
				case "getContextPath": return CONTEXT;
				case "getServletPath": return servletPath;
				case "getPathInfo": return pathInfo;
				case "getQueryString": return query;
				// getParameter returns the first value of a name, or null if the name is absent.
				case "getParameter": return parameters.containsKey(a[0]) ? parameters.get(a[0])[0] : null;
				case "getParameterValues": return parameters.get(a[0]);
				case "getParameterMap": return parameters;
				case "getParameterNames": return Collections.enumeration(parameters.keySet());
				case "getSession":
					// getSession() arrives with null arguments and always creates a session;
					// getSession(boolean) creates one only when passed true.
					if (a == null || (Boolean) a[0]) hasSession = true;
					return hasSession ? httpSession : null;
				case "getRemoteAddr": case "getLocalAddr": return "127.0.0.1";
				case "getLocalName": return "localhost";
				case "getProtocol": return "HTTP/1.1";
				// -1 is the servlet API's value for a date header that is absent.
				case "getDateHeader": return -1L;
				default: return null;
				}
		});
		HttpServletResponse response = proxy(HttpServletResponse.class, (p, m, a) -> {
			switch (m.getName())
				{
				case "getWriter": return new PrintWriter(text);
				// Bytes from the output stream are kept apart from the writer's text, and the body
				// is the text followed by those bytes decoded as UTF-8.
				case "getOutputStream": return new ServletOutputStream() {
						public void write(int b) { bytes.write(b); }
					};
				case "setContentType": page.contentType = (String) a[0]; return null;
				case "sendRedirect":
					// A null redirect throws, so the servlet call fails instead of recording a
					// page with no location.
					if (a[0] == null) throw new IllegalArgumentException("redirect to null");
					page.redirect = (String) a[0];
					return null;
				default: return null;
				}
		});
		servlet.service(request, response);
		page.body = text.toString() + bytes.toString("UTF-8");
		return page;
	}

	private static void add(Map<String, String[]> parameters, String name, String value)
	{
		String[] old = parameters.get(name);
		// Appends the value to any earlier ones: a second value "y" for a name holding ["x"] gives
		// ["x", "y"].
		String[] values = old == null ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
		values[values.length - 1] = value;
		parameters.put(name, values);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler)
	{
		return (T) Proxy.newProxyInstance(Browser.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			// Object's methods are answered here, because the handlers return null for them and
			// hashCode and equals need real values.
			if (m.getName().equals("toString")) return type.getSimpleName();
			if (m.getName().equals("hashCode")) return System.identityHashCode(p);
			if (m.getName().equals("equals")) return p == a[0];
			Object result = handler.invoke(p, m, a);
			// a primitive's default value where the handler has none
			if (result == null && m.getReturnType().isPrimitive() && m.getReturnType() != void.class) return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(m.getReturnType(), 1), 0);
			return result;
		});
	}
}
