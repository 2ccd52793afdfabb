/*
 * Appends the sections of a NERC CIP PDF report: a boxed description, then, for each requirement,
 * a heading and the tables of that requirement's spreadsheet export views, found through
 * ReportUtil.addSubViews. The three requirement methods differ only in the code they hand to
 * addRequirement.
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
 * Writes the NERC CIP compliance report into a PDF document: one section per requirement
 * (CIP-004-3a, CIP-005-3a, CIP-007-3a), each listing what the report's spreadsheet export lists
 * for it.
 */
public class NERCReportUtil extends ReportUtil
{
	/** What the NERC CIP report covers. */
	public void getNERCDescription(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addTitle(doc, I18NUserUtil.getMsg("java.ReportUtil.Description"), headText);
		// Unlike the ISO and PCI description methods, the text comes from a fixed message key
		// rather than from a caller argument.
		addText(doc, I18NUserUtil.getMsg("java.NERCReportUtil.description"), contentText, true);
	}

	private void addRequirement(Document doc, HttpServletRequest request, String requirement) throws Exception
	{
		// The code goes unchanged into both the heading and the export name; for example,
		// "CIP-004-3a" selects the view list of "XlsNERC_CIP-004-3a".
		addTitle(doc, I18NUserUtil.getMsg("java.NERCReportUtil.Requirement", requirement), headText);
		addSubViews(doc, request, "XlsNERC_" + requirement);
	}

	/** CIP-004: personnel and training — who has access to the critical cyber assets. */
	public void getNERCRequirement_004(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addRequirement(doc, request, "CIP-004-3a");
	}

	/** CIP-005: electronic security perimeters — how access to them is controlled. */
	public void getNERCRequirement_005(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addRequirement(doc, request, "CIP-005-3a");
	}

	/** CIP-007: systems security management — accounts, passwords and their policies. */
	public void getNERCRequirement_007(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addRequirement(doc, request, "CIP-007-3a");
	}
}
