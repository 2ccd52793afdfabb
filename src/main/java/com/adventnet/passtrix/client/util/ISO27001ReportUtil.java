/*
 * Appends the sections of an ISO/IEC 27001 PDF report. Each section method passes a requirement
 * code such as "9_1" to addRequirement. addRequirement writes a numbered heading, then one table
 * per view that the matching spreadsheet export contains, through ReportUtil.addSubViews. The
 * description block is written separately by getISO27001Description, from text supplied by the
 * caller.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.client.view.pdf.PDFTheme;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Writes the ISO/IEC 27001 compliance report into a PDF document: one section per access control
 * requirement (9.1 to 9.4), each listing what the report's spreadsheet export lists for it.
 */
public class ISO27001ReportUtil extends ReportUtil
{
	public void getISO27001Description(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String description) throws Exception
	{
		// The heading uses the large headText font; the description under it is written boxed and
		// shaded.
		addTitle(doc, I18NUserUtil.getMsg("java.ReportUtil.Description"), headText);
		addText(doc, description, contentText, true);
	}

	private void addRequirement(Document doc, HttpServletRequest request, String requirement) throws Exception
	{
		// The underscore becomes a dot only for the displayed number. For example, "9_1" is shown
		// as 9.1, while the export name keeps the underscore as "XlsISO27001Requirement9_1".
		addTitle(doc, I18NUserUtil.getMsg("java.ISO27001ReportUtil.Requirement", requirement.replace('_', '.')), headText);
		addSubViews(doc, request, "XlsISO27001Requirement" + requirement);
	}

	/** 9.1: the access control policy — password policies and the resources under access control. */
	public void getISO27001Section9_1(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addRequirement(doc, request, "9_1");
	}

	/** 9.2: user access management — users added, access requests and checked out passwords. */
	public void getISO27001Section9_2(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addRequirement(doc, request, "9_2");
	}

	/** 9.3: user responsibilities — the users imported from directories. */
	public void getISO27001Section9_3(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addRequirement(doc, request, "9_3");
	}

	/** 9.4: system access control — passwords, policies and compliance. */
	public void getISO27001Section9_4(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addRequirement(doc, request, "9_4");
	}
}
