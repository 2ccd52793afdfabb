// Stand-in for the maker's web client framework: the folder of the look the pages use.
package com.adventnet.client.themes.web;

import com.adventnet.client.view.web.WebViewAPI;

import javax.servlet.http.HttpServletRequest;

public class ThemesAPI {

	protected ThemesAPI() {
	}

	/** The theme folder under the web root ({@code theme.dir} of the mappings file, by default {@code /themes/passtrix}). */
	public static String getThemeDirForRequest(HttpServletRequest request) {
		return WebViewAPI.getMappings().getProperty("theme.dir", "/themes/passtrix");
	}
}
