// Stand-in for the maker's web client framework: the servlet answering /ViewName.xls with the view as a workbook.
package com.adventnet.client.view.xls;

import com.adventnet.client.components.table.xls.ExportAsExcel;
import com.adventnet.client.util.web.WebClientUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewXLSProcessorServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			new ExportAsExcel().generateXLS(WebClientUtil.getRequestedPathName(request), request, response);
		} catch (IOException | ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
