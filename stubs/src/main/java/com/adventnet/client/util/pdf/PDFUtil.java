// Stand-in for the maker's web client framework: exports a view as a PDF document.
package com.adventnet.client.util.pdf;

import com.adventnet.client.components.table.pdf.TablePDFRenderer;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.view.pdf.PDFTheme;
import com.adventnet.client.view.pdf.PDFView;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The view's PDF writer is its feature {@code pdfViewClass} (a {@link PDFView}), else
 * {@link TablePDFRenderer} for a table view, else the plain {@link PDFView}; the theme is the
 * class named {@code pdf.theme} in the mappings file, if any.
 */
public class PDFUtil {

	private PDFUtil() {
	}

	public static void generatePDF(String viewName, HttpServletRequest request, OutputStream out) throws Exception {
		generatePDF(viewName, WebClientUtil.getServletContext(), request, out);
	}

	/** Builds the view for the request and writes it as a whole PDF document to the stream. */
	public static void generatePDF(String viewName, ServletContext sc, HttpServletRequest request, OutputStream out) throws Exception {
		ViewContext vc = ViewContext.getViewContext(viewName, request);
		vc.setRenderType(ViewContext.RENDER_PDF);
		String themeClass = WebViewAPI.getMappings().getProperty("pdf.theme");
		PDFTheme theme = themeClass == null ? null : (PDFTheme) WebClientUtil.createInstance(themeClass);
		Document doc = theme == null ? new Document(PageSize.A4.rotate()) : theme.getDocument(vc);
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		doc.open();
		if (theme != null) {
			theme.startPDFDoc(sc, vc, doc, writer);
		}
		includeView(sc, vc, null, doc, writer, theme, null, true);
		if (theme != null) {
			theme.endPDFDoc(sc, vc, doc, writer);
		}
		doc.close();
	}

	/** The context of a view included in a report, for the given request. */
	public static ViewContext getViewCtx(HttpServletRequest request, String viewName) throws Exception {
		ViewContext vc = ViewContext.getViewContext(viewName, request);
		vc.setRenderType(ViewContext.RENDER_PDF);
		return vc;
	}

	/**
	 * Adds the view to the document through its PDF writer.
	 *
	 * @param buildModel whether to let the controller build the view's data first
	 */
	public static void includeView(ServletContext sc, ViewContext vc, Object parent, Document doc, PdfWriter writer, PDFTheme theme, String boxType, boolean buildModel) throws Exception {
		if (buildModel) {
			vc.getModel().getController().processPreRendering(vc, vc.getRequest(), null, null);
		}
		String viewClass = vc.getModel().getFeatureValue("pdfViewClass");
		PDFView view;
		if (viewClass != null) {
			view = (PDFView) WebClientUtil.createInstance(viewClass);
		} else if (vc.getViewModel(false) instanceof TableViewModel) {
			view = new TablePDFRenderer();
		} else {
			view = new PDFView();
		}
		if (view.canAddInParent(sc, vc, parent, doc, writer, theme)) {
			view.addInView(sc, vc, parent, doc, writer, theme, boxType);
		}
		if (buildModel) {
			vc.getModel().getController().processPostRendering(vc, vc.getRequest(), null);
		}
	}
}
