// Stand-in for the maker's web client framework: writes one view into a PDF document.
package com.adventnet.client.view.pdf;

import com.adventnet.client.view.web.ViewContext;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import javax.servlet.ServletContext;

/**
 * The base writer adds the element of {@link #getView} (by default the view's JSON as text).
 */
public class PDFView {

	public Element getView(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType) throws Exception {
		return new Paragraph(viewContext.getModel().getController().getModelAsJSON(viewContext).toString(2));
	}

	/** Whether the view goes into the given parent (false leaves it out). */
	public boolean canAddInParent(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme) throws Exception {
		return true;
	}

	public void addInView(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType) throws Exception {
		Element el = getView(sc, viewContext, parent, doc, pdfWriter, theme, boxType);
		if (el != null) {
			doc.add(el);
		}
	}
}
