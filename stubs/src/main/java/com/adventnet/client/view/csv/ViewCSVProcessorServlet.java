// Stand-in for the maker's web client framework: the servlet answering /ViewName.csv with the view as CSV.
package com.adventnet.client.view.csv;

import com.adventnet.client.components.table.csv.TableCSVRenderer;
import com.adventnet.client.util.web.WebClientUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewCSVProcessorServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String view = WebClientUtil.getRequestedPathName(request);
		response.setContentType("text/csv; charset=UTF-8");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + view + ".csv\"");
		try {
			new TableCSVRenderer().generateCSVInOutputStream(view, request, response.getOutputStream());
		} catch (IOException | ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
