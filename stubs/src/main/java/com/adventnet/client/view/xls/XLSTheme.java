// Stand-in for the maker's web client framework: writes a view as an Excel workbook.
package com.adventnet.client.view.xls;

import javax.servlet.http.HttpServletRequest;

public interface XLSTheme {

	/**
	 * Writes the view, built for the request, as a workbook.
	 *
	 * @param out an {@link java.io.OutputStream} or an {@link javax.servlet.http.HttpServletResponse}
	 */
	void generateXLS(String viewName, HttpServletRequest request, Object out) throws Exception;
}
