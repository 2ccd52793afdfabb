// Stand-in for the maker's web client framework: helpers for values written into view templates.
package com.adventnet.client.tpl;

public class TemplateAPI {

	private TemplateAPI() {
	}

	/**
	 * The value with backslashes doubled, then double quotes escaped, so it stays one string
	 * inside a double-quoted template literal: {@code a\b"c} becomes {@code a\\b\"c}.
	 */
	public static String getEscapedSearchString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
