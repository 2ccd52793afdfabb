// Stand-in for the maker's web client framework: the servlet answering /ViewName.pdf with the view as PDF.
package com.adventnet.client.view.pdf;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.util.web.WebClientUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewPDFProcessorServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String view = WebClientUtil.getRequestedPathName(request);
		response.setContentType("application/pdf");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + view + ".pdf\"");
		try {
			PDFUtil.generatePDF(view, getServletContext(), request, response.getOutputStream());
		} catch (IOException | ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
