// Stand-in for the maker's web client framework: the look of a view exported as PDF.
package com.adventnet.client.view.pdf;

import com.adventnet.client.view.web.ViewContext;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;

import javax.servlet.ServletContext;

public interface PDFTheme {

	/** The document (page size, margins) a view is written into. */
	Document getDocument(ViewContext vc);

	/** Called once the document is open, before any view is added. */
	void startPDFDoc(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter);

	/** Called before the document is closed. */
	void endPDFDoc(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter);

	/** The element that shows the cell inside a box of the given type. */
	Element renderCellInBox(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, PdfPCell cell, String boxType);

	PdfPCell renderCellToAddInLayout(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, PdfPCell cell, String boxType);

	/** Applies the style class to the element. */
	Element updateThemeAttributes(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, Element el, String styleClass);
}
