/*
 * Serves the diagnostic tool's AJAX calls: GET and POST both go through handleRequest, which reads
 * the RequestType parameter and dispatches to a DiagnosticToolUtils or DiagnosticToolController
 * method. It writes the returned JSON as UTF-8. In demo mode every request gets a status-false
 * message instead, and any exception turns the reply into the plain word FAILURE.
 */
package com.adventnet.passtrix.diagnostictool;

import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DiagnosticToolServlet extends HttpServlet
{
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		handleRequest(request, response);
	}
	
	 protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    	{
        	handleRequest(request, response);
    	}
	/**
	 * The character encoding is set before getWriter is called, because a writer obtained earlier
	 * would not pick up UTF-8.
	 */
	public void handleRequest(ServletRequest request, ServletResponse response) throws IOException 
	{
		try
		{
			HttpServletRequest httpRequest = (HttpServletRequest) request;		/* No I18n */
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			httpResponse.setContentType("application/json");					/* No I18n */
			httpResponse.setCharacterEncoding("UTF-8");							/* No I18n */
			PrintWriter out = httpResponse.getWriter();
			String reqType = httpRequest.getParameter("RequestType");			/* No I18n */
			JSONObject json = new JSONObject();
			// In demo mode no handler runs, so mail, log zipping and data queries are all skipped.
			if (!ClientUtil.isDemo)
			{
				// A missing RequestType is null, and switching on it throws a
				// NullPointerException, which the catch below turns into FAILURE.
				switch (reqType)
				{
					case "reportIssueViaMail":								/* No I18n */
					{
						json = DiagnosticToolUtils.reportIssueViaMail(httpRequest);
						break;
					}
					case "generateLogsZip":									/* No I18n */
					{
						json = DiagnosticToolUtils.generateLogsZip();
						break;
					}
					case "productInfo":										/* No I18n */
					{
						json = DiagnosticToolController.getProductInformation(httpRequest);
						break;
					}
					case "databaseInfo":									/* No I18n */
					{
						json = DiagnosticToolController.getDatabaseInformation();
						break;
					}
					case "systemInfo":										/* No I18n */
					{
						json = DiagnosticToolController.getSystemInformation();
						break;
					}
					case "jvmMemoryInfo":									/* No I18n */
					{
						json = DiagnosticToolController.getJvmMemoryInformation();
						break;
					}
					case "upgradeInfo":										/* No I18n */
					{
						json = DiagnosticToolController.getUpgradeInformation();
						break;
					}
					// An unknown type gets a status-false reply rather than an error.
					default:
					{
						json.put("status", false);							/* No I18n */
						json.put("message", "Invalid Request");				/* No I18n */
						break;
					}
				}
			}
			else
			{
				json.put("status", false);									/* No I18n */
				json.put("message", I18NUtil.getMsg("jsp.admin.Support.Diagnostic_Tool.Feature_Not_Available"));
			}
			out.print(json);
		}
		catch (Exception exception)
		{
			// This replaces any JSON with plain text, although the content type may already have
			// been set to application/json.
			response.getWriter().write("FAILURE");								/* No I18n */
		}
	}
}
