/*
 * Appends the sections of a PCI DSS PDF report. Each requirement is written by addRequirement as a
 * heading plus the tables of the views of its "XlsRequirement" export. Requirements 8, 10 and 12
 * have an overload taking isAllSection, so the combined report can start each of them on a fresh
 * page, while a single requirement's report keeps writing on the current page. getPCIAllSection
 * supplies the title page, description and contact details that the combined report opens with.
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
 * Writes the PCI DSS compliance report into a PDF document: the description of what is covered,
 * then one section per requirement. A requirement's section lists what the report's spreadsheet
 * export lists for it (XlsRequirement2, XlsRequirement3 …).
 */
public class PciReportUtil extends ReportUtil
{
	/** What the report covers, under a description heading. */
	public void getPciDescription(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String description) throws Exception
	{
		// Same layout as the other description methods: a heading in headText, then the text boxed
		// and shaded.
		addTitle(doc, I18NUserUtil.getMsg("java.ReportUtil.Description"), headText);
		addText(doc, description, contentText, true);
	}

	/**
	 * The opening of the combined report, in place of the blocks each single requirement's report
	 * begins with: title page, what is covered, and who the report was made by and for.
	 */
	public void getPCIAllSection(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// getSummaryPage ends with a page break, so the description that follows starts on the
		// next page.
		getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.PCI_Compliance_Report"));
		getPciDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.requirements_all_covered"));
		getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
		// The organisation assessed is read from the PCICREATEDFOR setting and the assessor from
		// PCICREATEDBY; either one left unset or blank shows the translated not available text.
		getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "PCICREATEDBY", "PCICREATEDFOR");
	}

	/**
	 * One requirement's section: its heading and the lists of its spreadsheet export. In the
	 * combined report (onNewPage) a section starts on a page of its own.
	 */
	private void addRequirement(Document doc, HttpServletRequest request, String requirement, boolean onNewPage) throws Exception
	{
		// The page break comes before the heading, so the heading opens the new page together with
		// its first tables.
		if (onNewPage) {
			doc.newPage();
		}
		addTitle(doc, I18NUserUtil.getMsg("java.PciReportUtil.Requirement", requirement), headText);
		// For example, requirement "10" lists the views that PMPReportUtils.getXlsSubView returns
		// for "XlsRequirement10", in that order.
		addSubViews(doc, request, "XlsRequirement" + requirement);
	}

	/** Requirement 2: passwords not changed from their defaults, and how passwords are reset. */
	public void getPCISection2(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// Requirements 2, 3 and 7 have no isAllSection overload, so they always continue on the
		// current page.
		addRequirement(doc, request, "2", false);
	}

	/** Requirement 3: the certificates stored. */
	public void getPCISection3(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addRequirement(doc, request, "3", false);
	}

	/** Requirement 7: who has access, and who administers. */
	public void getPCISection7(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addRequirement(doc, request, "7", false);
	}

	/** Requirement 8: password history, strength and length, and inactive users. */
	public void getPCISection8(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// Delegates with isAllSection false, the single-requirement case, which writes on the
		// current page.
		getPCISection8(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, false);
	}

	public void getPCISection8(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, boolean isAllSection) throws Exception
	{
		addRequirement(doc, request, "8", isAllSection);
	}

	/** Requirement 10: who can read the audit trails, and how long they are kept. */
	public void getPCISection10(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		getPCISection10(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, false);
	}

	public void getPCISection10(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, boolean isAllSection) throws Exception
	{
		addRequirement(doc, request, "10", isAllSection);
		// The audit retention table follows the requirement's view tables, inside the same section
		// and after any page break addRequirement made.
		getAuditPurgeSettings(doc);
	}

	/** Requirement 12: passwords added, deleted and modified, approvals and alerts. */
	public void getPCISection12(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		getPCISection12(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, false);
	}

	public void getPCISection12(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, boolean isAllSection) throws Exception
	{
		addRequirement(doc, request, "12", isAllSection);
	}

	/** The users of the view named (the ViewName parameter of the export). */
	public void getUserDetailTable(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String viewName) throws Exception
	{
		// A null viewName writes nothing at all, not even a heading. Otherwise addViewTable titles
		// the table with the name derived by titleOfView.
		if (viewName != null) {
			addViewTable(doc, request, viewName, null);
		}
	}
}
