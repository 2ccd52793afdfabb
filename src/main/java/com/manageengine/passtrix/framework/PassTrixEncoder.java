/*
 * Escapes a value for the place it is written into: HTML text or attribute, JavaScript as a
 * string, JSON object or array, a URL component, or CSS. Only the URL forms declare a checked
 * exception.
 */
package com.manageengine.passtrix.framework;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Output encoders for the contexts a value is written into; the install's implementation is
 * com.adventnet.passtrix.security.OPPassTrixEncoder.
 */
public interface PassTrixEncoder {
	String encodeHTMLAttribute(String data);

	String encodeHTML(String data);

	String encodeJavaScript(String data);

	String encodeJavaScript(JSONObject data);

	String encodeJavaScript(JSONArray data);

	String encodeURL(String data) throws Exception;

	String encodeURL(String data, boolean isEncodeSpace) throws Exception;

	String encodeCSS(String data);
}
