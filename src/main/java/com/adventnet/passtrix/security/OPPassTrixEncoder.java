/*
 * Adapts the framework's PassTrixEncoder interface to IAMEncoder, passing each kind of output
 * escaping (HTML, JavaScript, URL, CSS) straight through. The one exception is encodeHTML, which
 * changes the encoder's result afterwards.
 */
package com.adventnet.passtrix.security;

import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.passtrix.MSPUtil;
import com.manageengine.passtrix.framework.PassTrixEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPPassTrixEncoder implements PassTrixEncoder {
	public String encodeHTMLAttribute(String data) {
		return IAMEncoder.legacyEncodeHTML(data);
	}

	public String encodeHTML(String data) {
		data = IAMEncoder.legacyEncodeHTML(data);

		// When MSPUtil.isValid accepts the encoded text, every encoded space entity is turned back
		// into a literal space. The other characters the encoder escaped stay escaped.
		if (MSPUtil.isValid(data)) {
			data = data.replaceAll("&#x20;", " ");
		}

		return data;
	}

	public String encodeJavaScript(String data) {
		return IAMEncoder.legacyEncodeJavaScript(data);
	}

	public String encodeJavaScript(JSONObject data) {
		return IAMEncoder.encodeJavaScript(data);
	}

	public String encodeJavaScript(JSONArray data) {
		return IAMEncoder.encodeJavaScript(data);
	}

	public String encodeURL(String data) throws Exception {
		return IAMEncoder.encodeURL(data);
	}

	public String encodeURL(String data, boolean isEncodeSpace) throws Exception {
		return IAMEncoder.encodeURL(data, isEncodeSpace);
	}

	public String encodeCSS(String data) {
		return IAMEncoder.encodeCSS(data);
	}
}
