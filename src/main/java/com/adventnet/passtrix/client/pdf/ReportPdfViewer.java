/*
 * Renders report views into a PDF document: the framework calls getView, which passes every
 * argument to addInView, and addInView reads the view name from the view context's model and runs
 * one branch of a long if-else chain. Each branch creates a new report helper (ReportUtil,
 * PciReportUtil, ISO27001ReportUtil, NERCReportUtil, GDPRReportUtil or CustomPdfUtil), sets its
 * fonts from the theme, and calls the helper's writing methods in a fixed order, so the sections
 * appear in the PDF in that order. Audit summary views go instead through AuditSummaryUtil, with
 * one metadata object per summary type. The request parameter PARENT_PRODUCT_REQUEST decides, for
 * several branches near the end, whether a summary page is written before the section content. No
 * state is kept between calls apart from the logger.
 */
package com.adventnet.passtrix.client.pdf;

import com.adventnet.client.view.pdf.PDFTheme;
import com.adventnet.client.view.pdf.PDFView;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.audit.meta.RecordedSessionAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.meta.ResourceAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.meta.TaskAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.meta.UserAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.util.AuditSummaryUtil;
import com.adventnet.passtrix.client.util.CustomPdfUtil;
import com.adventnet.passtrix.client.util.GDPRReportUtil;
import com.adventnet.passtrix.client.util.ISO27001ReportUtil;
import com.adventnet.passtrix.client.util.NERCReportUtil;
import com.adventnet.passtrix.client.util.PciReportUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.client.util.ReportUtil;
import com.adventnet.passtrix.utils.UserViewUtils;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single PDF view that serves many report types. The report produced depends only on the view
 * name of the model in the ViewContext. Any PDFTheme handed to it must be a PDFThemeExt, because
 * every branch casts the theme before using it.
 */
public class ReportPdfViewer extends PDFView {

    /**
     * Logger shared by the whole class. addInView writes the resolved view name to it at INFO
     * level on each call, and that entry is the only record of which branch ran.
     */
    private static Logger log = Logger.getLogger(ReportPdfViewer.class.getName());

    /**
     * All report content is written straight into doc by addInView. The Phrase holding a single
     * newline is the only element returned to the caller. Exceptions from any report helper pass
     * out unchanged, because nothing here catches them.
     */
    public Element getView(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType) throws Exception {
        addInView(sc, viewContext, parent, doc, pdfWriter, theme, boxType);
        // A new Phrase is built on each call, so two calls never share the returned element.
        return new Phrase("\n");
    }


    /**
     * Returns true without looking at any argument, so this view never declines to be placed in
     * its parent, whatever the context or theme.
     */
    public boolean canAddInParent(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme) throws Exception {
        return true;
    }


    /**
     * Dispatches on the view name to the matching report writer. Only the first matching branch
     * runs. A name that matches no branch writes nothing and returns normally, and getView still
     * returns its newline. The tests mix viewType.equals(...) with "...".equals(viewType); for a
     * non-null name both forms give the same result.
     */
    public void addInView(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType) throws Exception {
        // The view name is the only dispatch key. A view renamed in configuration needs the same
        // change to the string literal in its branch below; otherwise no branch matches and no
        // report content is written.
        String viewType = viewContext.getModel().getViewName();
        // This same request object is passed to every helper, so any request parameters the
        // helpers read come from here.
        HttpServletRequest request = viewContext.getRequest();
        log.log(Level.INFO, "View Type obtained : "+viewType);
        // True only when PARENT_PRODUCT_REQUEST is present and Boolean.parseBoolean accepts it,
        // which means a case-insensitive match of "true". For example, "TRUE" gives true, while
        // "yes", "1" or a missing parameter give false. Some of the branches from ResourceReports
        // onward read this flag to decide whether a summary page comes first.
        Boolean otherProductRequest = ((request.getParameter("PARENT_PRODUCT_REQUEST") != null) && Boolean.parseBoolean(request.getParameter("PARENT_PRODUCT_REQUEST"))) ? true : false;
        // Each simple branch follows the same pattern: create a new ReportUtil, call setFontForPDF
        // with the theme cast to PDFThemeExt, then call one report method with the full rendering
        // context plus the request. Every existing branch makes the font call before any writing
        // call, and new branches should keep that order.
        if (viewType.equals("PasswordNotShared")) {
        	ReportUtil temp = new ReportUtil();
            // The cast throws ClassCastException if the theme passed in is any other PDFTheme
            // subtype, and then nothing is written for this view.
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getunsharedPassword(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if ("DisabledResourcePdf".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getDisabledResource(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
		else if (viewType.equals("RoleReport")) {
			ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getRoleReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
		}
        else if (viewType.equals("PasswordDistributionReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getPasswordDistribution(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("PasswordComplianceReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getPasswordCompliance(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if ("PasswordExpiryReport".equals(viewType) || "PolicyExpiry".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getPasswordExpiry(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("Audit") || viewType.equals("MSPResourceAudit")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getResourceAudit(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("MSPResourceAuditSummary")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            // A new DBMeta object is built on each call, so no metadata instance is shared between
            // renders.
            AuditSummaryUtil.populateDocWithAuditSummary(doc, request, new ResourceAuditSummaryDBMeta());
        }
        else if (viewType.equals("MSPUserAuditSummary")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            AuditSummaryUtil.populateDocWithAuditSummary(doc, request, new UserAuditSummaryDBMeta());
        }
        else if (viewType.equals("TaskAuditSummary")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            AuditSummaryUtil.populateDocWithAuditSummary(doc, request, new TaskAuditSummaryDBMeta());
        }
        else if(viewType.equals("ACRecordedSessionSummary")){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            AuditSummaryUtil.populateDocWithAuditSummary(doc, request, new RecordedSessionAuditSummaryDBMeta());
        }
        else if (viewType.equals("UserAudit") || viewType.equals("MSPUserAudit")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getUserAudit(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("RecordedSession")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getRecordedSession(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("RDPGroupAudit")){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getRecordedSession(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("UserReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getUserReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if ("TransferUserAccountabilitiesOldUserReport".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getUserReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if ("TransferUserAccountabilitiesNewUserReport".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getUserReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }

        else if ("OrganizationReport".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getOrganizationReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("ResourceReportView")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getResourceReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if ("AccountReportView".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getAccountReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("PasswordActivityReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getPasswordActivityReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("UserActivityReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getUserActivityReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("ExecutiveReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getExecutiveReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("ResGrpReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getResGrpReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("UserGrpReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getUserGrpReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if ("PasswordIntegrityReport".equals(viewType) || "PassIntegrityReport".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getIntegrityReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("UserAccessReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getUserAccessReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("TaskAuditView")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getTaskAudit(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("PciRequirement2")) {
            PciReportUtil temp = new PciReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            // Titles and descriptions come from I18NUserUtil message keys, so the printed text
            // depends on the localized bundle rather than on literals here.
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.PCI_Compliance_Report"));
            temp.getPciDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_2_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            // The two key strings are passed through as they are. The ISO27001 and NERC branches
            // pass their own ISO27001… and NERC… pairs to the same method, so each report family
            // reads its own pair of values.
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "PCICREATEDBY", "PCICREATEDFOR");
            temp.getPCISection2(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("PciRequirement3")) {
            PciReportUtil temp = new PciReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.PCI_Compliance_Report"));
            temp.getPciDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_3_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "PCICREATEDBY", "PCICREATEDFOR");
            temp.getPCISection3(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("PciRequirement7")) {
            PciReportUtil temp = new PciReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.PCI_Compliance_Report"));
            temp.getPciDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_7_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "PCICREATEDBY", "PCICREATEDFOR");
            temp.getPCISection7(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("PciRequirement8")) {
            PciReportUtil temp = new PciReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.PCI_Compliance_Report"));
            temp.getPciDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_8_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "PCICREATEDBY", "PCICREATEDFOR");
            temp.getPCISection8(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("PciRequirement10")) {
            PciReportUtil temp = new PciReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.PCI_Compliance_Report"));
            temp.getPciDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_10_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "PCICREATEDBY", "PCICREATEDFOR");
            temp.getPCISection10(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("PciRequirement12")) {
            PciReportUtil temp = new PciReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.PCI_Compliance_Report"));
            temp.getPciDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_12_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request,  "PCICREATEDBY", "PCICREATEDFOR");
            temp.getPCISection12(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("PciReport")) {
            PciReportUtil temp = new PciReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getPCIAllSection(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getPCISection2(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getPCISection3(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getPCISection7(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            // Sections 8, 10 and 12 are called here through overloads that take an extra true
            // argument, while the single-requirement branches above use the shorter form. A change
            // to these sections has to be checked in both call forms.
            temp.getPCISection8(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, true);
            temp.getPCISection10(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, true);
            temp.getPCISection12(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, true);
        }
        else if (viewType.equals("ISO27001Requirement")) {
            ISO27001ReportUtil temp = new ISO27001ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            // The message key contains a slash; it is looked up exactly as written, so the
            // resource bundle must hold the same key.
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO27001ReportUtil.ISO/IEC_27001_Compliance_Report"));
            temp.getISO27001Description(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO27001ReportUtil.requirements_9_1__9_2__9_3__9_4"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request,  "ISO27001CREATEDBY", "ISO27001CREATEDFOR");
            temp.getISO27001Section9_1(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getISO27001Section9_2(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getISO27001Section9_3(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getISO27001Section9_4(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("ISO27001Requirement9_1")) {
            ISO27001ReportUtil temp = new ISO27001ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO27001ReportUtil.ISO/IEC_27001_Compliance_Report"));
            temp.getISO27001Description(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_9_1_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "ISO27001CREATEDBY", "ISO27001CREATEDFOR");
            temp.getISO27001Section9_1(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("ISO27001Requirement9_2")) {
            ISO27001ReportUtil temp = new ISO27001ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO27001ReportUtil.ISO/IEC_27001_Compliance_Report"));
            temp.getISO27001Description(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_9_2_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request,  I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "ISO27001CREATEDBY", "ISO27001CREATEDFOR");
            temp.getISO27001Section9_2(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("ISO27001Requirement9_3")) {
            ISO27001ReportUtil temp = new ISO27001ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO27001ReportUtil.ISO/IEC_27001_Compliance_Report"));
            temp.getISO27001Description(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_9_3_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "ISO27001CREATEDBY", "ISO27001CREATEDFOR");
            temp.getISO27001Section9_3(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("ISO27001Requirement9_4")) {
            ISO27001ReportUtil temp = new ISO27001ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO27001ReportUtil.ISO/IEC_27001_Compliance_Report"));
            temp.getISO27001Description(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportPdfViewer.requirement_9_4_is_covered"));
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "ISO27001CREATEDBY", "ISO27001CREATEDFOR");
            temp.getISO27001Section9_4(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("NERCRequirement")) {
            NERCReportUtil temp = new NERCReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_005"));
            // getNERCDescription takes no message argument, unlike the PCI and ISO description
            // calls, so its text is chosen inside NERCReportUtil and is the same in all four NERC
            // branches.
            temp.getNERCDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "NERCCREATEDBY", "NERCCREATEDFOR");
            temp.getNERCRequirement_004(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getNERCRequirement_005(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getNERCRequirement_007(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("NERCRequirement_004")) {
            NERCReportUtil temp = new NERCReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_004"));
            temp.getNERCDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "NERCCREATEDBY", "NERCCREATEDFOR");
            temp.getNERCRequirement_004(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("NERCRequirement_005")) {
            NERCReportUtil temp = new NERCReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_005"));
            temp.getNERCDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "NERCCREATEDBY", "NERCCREATEDFOR");
            temp.getNERCRequirement_005(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }
        else if (viewType.equals("NERCRequirement_007")) {
            NERCReportUtil temp = new NERCReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_007"));
            temp.getNERCDescription(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getHeading(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.Contact_Information"));
            temp.getOrganisationAssed(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "NERCCREATEDBY", "NERCCREATEDFOR");
            temp.getNERCRequirement_007(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);

        }else if(viewType.equals("CustomReport")){
            // Custom reports are handed whole to CustomPdfUtil, which receives the same arguments
            // as the ReportUtil writers.
            CustomPdfUtil temp = new CustomPdfUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getCustomReportPdf(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if ("ResourceNotInGroupReport".equals(viewType) || "ResourceNotInResourceGroup".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getResourceNotInGroup(sc, viewContext, parent ,doc, pdfWriter, theme, boxType, request);            
        }
        else if (viewType.equals("UsersNotInAnyUserGroup")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getUsersNotInGroup(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("AccessControlReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getAccessControlReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if ("AccountAccessControlReport".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getAccountAccessControlReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if (viewType.equals("LandingServerReport")) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getLandingServerReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
        else if ("GDPRComplianceReport".equals(viewType)) {
        	GDPRReportUtil temp = new GDPRReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.ComplianceReportViewJsp.gdpr_compliance_report"));
            // Only this first getTitleAndContent call passes a trailing true; every later one uses
            // the form without it.
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.Description"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.description"), true);
            temp.getContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.listing_personal_data_list"));
            temp.getListOfPersonalData(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.As_an_IT_security_tool_Password_Manager_Pro_compliance_with_the_GDPR_is_critical"));
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.reports.Pci_header.Disclaimer"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Disclaimer.disclaimer_for_the_report"));
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Personal_data_fields_masking_and_access_logging"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Form_fields_that_contain_personal_data_such_as"));
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Consent_for_connected_services"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.When_the_password_manager_pro_administrator_sets_up_an_integration"));
            temp.getConnectedServicesConfigured(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.TDE_protected_SQL_server_database"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.For_password_manager_pro_installations_that_function_with_a_SQL_Server"));
            // PersistenceHandler.isMSSQL is a static flag read at render time. The extra sentence
            // appears only when it is true, while the heading and general paragraph above are
            // written whatever the database.
            if (PersistenceHandler.isMSSQL) {
            	temp.getContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.TDE_protected_SQL_server_database.SQL_Server_is_configured"));
            }
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Backup_File_Encryption"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Backup_File_Encryption.Database_backup_files_in_PMP"));
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Privacy_settings_for_canned_reports"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Password_Manager_Pro_allows_administrators_to_control_the_levels_of_personal_data"));
            // The body is two message strings joined with + and nothing between them, so any space
            // or punctuation between them must come from the messages themselves.
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Password_protected_exports"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.All_export_options_in_Password_Manager_Pro") + I18NUserUtil.getMsg("jsp.gdpr_compliance_report.This_applies_to"));
            temp.getPasswordProtectedExportsList(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.For_password_protection_the_administrator_can_select"));
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.User_account_deletion"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.When_an_employee_who_has_access_to_Password_Manager_Pro_leaves"));
            temp.getUserAccountDeletionOptions(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.admin.Security_Setting"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.IP_restrictions.for_enhanced_security_IP_based_restrictions"));
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Managing_non_user_email_addresses"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.While_scheduling_operations_such_as_periodic_account_discovery"));
            /*
             * EmailIds Used in Scheduler, License Expiry Notification & Session Notification.
             */
            JSONArray unmappedEmail = UserViewUtils.scanUnMappedEmailIds();
            // The scan result is read by position: the object at index 0 fills schedule, index 1
            // fills licenseExpiryNotification, and index 2 fills sessions, each from its "content"
            // array. If the array has fewer than three objects, or an object has no "content" key,
            // the JSON get calls throw, and the rest of the report is not written.
            JSONObject contentObject = (JSONObject) unmappedEmail.get(0);
            JSONObject[] schedule = UserViewUtils.getAsJSONObjectArray(contentObject.getJSONArray("content"));
            contentObject = (JSONObject) unmappedEmail.get(1);
            JSONObject[] licenseExpiryNotification = UserViewUtils.getAsJSONObjectArray(contentObject.getJSONArray("content"));
            contentObject = (JSONObject) unmappedEmail.get(2);
            JSONObject[] sessions = UserViewUtils.getAsJSONObjectArray(contentObject.getJSONArray("content"));
            String nonUserEmailText = "";
            // The "no addresses" heading is used only when all three lists are empty; if any list
            // has entries, the list heading is used. For example, two schedule entries and none
            // elsewhere give the list heading followed by only the scheduler sub-section.
            if (schedule.length == 0 && licenseExpiryNotification.length == 0 && sessions.length == 0) {
            	nonUserEmailText = I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Managing_non_user_email_addresses.there_are_no_non_user_email_addresses");
            }
            else {
            	nonUserEmailText = I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Managing_non_user_email_addresses.list_of_non_user_email_addresses");
            }
            // The chosen heading is written with getTitle alone; each non-empty list then gets its
            // own introductory content line followed by its addresses.
            temp.getTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, nonUserEmailText);
            if (schedule.length != 0) {
            	temp.getContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Managing_non_user_email_addresses.list_of_non_user_email_addresses_schedule"));
            	// Schedule and license-expiry entries are printed from their MAILIDTONOTIFY field,
            	// while session entries below use EMAILID, so each field name has to match the
            	// structure of its own list.
            	temp.populateEmailIds(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, schedule, "MAILIDTONOTIFY");
            }
            if (licenseExpiryNotification.length != 0) {
            	temp.getContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Managing_non_user_email_addresses.list_of_non_user_email_addresses_license_expiry"));
            	temp.populateEmailIds(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, licenseExpiryNotification, "MAILIDTONOTIFY");
            }
            if (sessions.length != 0) {
            	temp.getContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Managing_non_user_email_addresses.list_of_non_user_email_addresses_user_sessions"));
            	temp.populateEmailIds(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, sessions, "EMAILID");
            }
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Personal_passwords_storage_and_export_settings"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.personal_passwords_information_encryption"));
            temp.getSubTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Export_settings"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.The_options_to_export_personal_information"));
            // Export settings are fetched for this request. Both values are cast from Object to
            // Boolean and unboxed, so each key must be present with a boolean value; otherwise the
            // get call or the cast throws, and the remaining GDPR sections are not written.
            JSONObject exportPasswordSettings = PrivacySettingUtil.getExportSettingsData(request);
            boolean isPasswordProtectedEnabled = (Boolean) exportPasswordSettings.get("isExportPasswordProtected");
            boolean isUserPasswordEnabledForExport = (Boolean) exportPasswordSettings.get("isUserPasswordAllowed");
            // The two flags are independent, so none, one or both titles can appear, always in
            // this order.
            if (isPasswordProtectedEnabled){
            	temp.getTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Export_settings.password_encrypted_exports"));
            }
            if (isUserPasswordEnabledForExport) {
            	temp.getTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Export_settings.password_encrypted_exports.user_based_passwords"));
            }
            // The breach-response section is written last and unconditionally, so it closes every
            // GDPR report.
            temp.getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.gdpr_compliance_report.Breach_response_plan"), I18NUserUtil.getMsg("jsp.gdpr_compliance_report.In_the_rare_scenario_that_an_ongoing_data_breach_is_identified"));
        }
        else if ("SdkClientAudit".equals(viewType) || "SdkAuditView".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            temp.getSDKAudit(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }else if ("ResourceReports".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.reports.PasswordDistribution.Password_Ownership__User_Access"));
            }
            temp.getSubTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.reports.PasswordDistribution.Password_Ownership__User_Access"));
            // The user id list is obtained from PMPNotificationUtils.getPmpUserIds during this
            // render and passed straight to the ownership writer.
            temp.getPasswordOwnershipDetails(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, PMPNotificationUtils.getPmpUserIds());
        }else if("ReportPasswordRule".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                // The summary page and the subtitle use the same message key, so when the flag is
                // set the title appears twice: once on the summary page and once as the section
                // subtitle.
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.List_of_password_policies_in"));
            }
            temp.getSubTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.PciReportUtil.List_of_password_policies_in"));
            temp.getPasswordPolicyTable(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }else if("PolicyCompilance".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.All_Password_Compliance_Details"));
            }
            temp.getSubTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.All_Password_Compliance_Details"));
            temp.getPasswordCompliance(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }else if("XlsUserImportedFromAD".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO270001ReportUtil.List_of_users_added_using_AD_available"));
            }
            temp.getSubTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO270001ReportUtil.List_of_users_added_using_AD_available"));
            // The three directory-import branches differ only in the title key and the second
            // string argument (UsersFromActiveDirectory, UsersFromAzureAD or UsersFromLDAP); the
            // first string, PMPUserAdded, is the same for all three.
            temp.getUserDetailTable(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "PMPUserAdded", "UsersFromActiveDirectory");
        }else if("XlsUserImportedFromAzureAD".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO270001ReportUtil.List_of_users_added_using_Azure_AD_available"));
            }
            temp.getSubTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO270001ReportUtil.List_of_users_added_using_Azure_AD_available"));
            temp.getUserDetailTable(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "PMPUserAdded", "UsersFromAzureAD");
        }else if("XlsUserImportedFromLDAP".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO270001ReportUtil.List_of_users_added_using_LDAP_available"));
            }
            temp.getSubTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ISO270001ReportUtil.List_of_users_added_using_LDAP_available"));
            temp.getUserDetailTable(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, "PMPUserAdded", "UsersFromLDAP");
        }else if("PciUserDetails".equals(viewType)){
            PciReportUtil temp = new PciReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            // The table name comes from the ViewName request parameter and is passed on as
            // received, so a request without it passes null to getUserDetailTable. This branch
            // never reads otherProductRequest and writes no summary page or subtitle.
            temp.getUserDetailTable(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, request.getParameter("ViewName"));
        }else if("UserAccessReportUserList".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.User_Access_Details"));
            }
            temp.getSubTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.User_Access_Details"));
            // userAccessDetailsExport is the only writer in this file called without the
            // ViewContext.
            temp.userAccessDetailsExport(sc, parent, doc, pdfWriter, theme, boxType, request);
        }else if("UserAccessUserGroupView".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.User_Group_Access_Details"));
            }
            temp.getSubTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.User_Group_Access_Details"));
            // Unlike the directory-import branches, this branch passes the view name itself and an
            // empty string as the two table arguments.
            temp.getUserDetailTable(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, viewType, "");
        }else if("InactiveUserList".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            // Builds a window of the last 90 days for the inactive-user lookup. Both ends are
            // formatted as yyyy-MM-dd in the JVM's default time zone and then padded to whole
            // days.
            Calendar now = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // working is a clone, so the add below leaves now unchanged for endDate. Calling add
            // on now directly would make both ends the same past day.
            Calendar working = (Calendar) now.clone();
            // add, unlike roll, carries across month and year boundaries, so 90 days back from
            // early January lands in the previous year's October.
            working.add(Calendar.DAY_OF_YEAR, -90);
            String startDate = formatter.format(working.getTime());
            String endDate = formatter.format(now.getTime());
            startDate = startDate+" 00:00:00";
            // With the time suffixes, the range runs from 00:00:00 on the day 90 days ago to
            // 23:59:59 today, which covers 91 calendar days inclusive.
            endDate = endDate+" 23:59:59";
            // The raw ArrayList of ids is passed unchanged to getUserAccessDetails below; this
            // class does not inspect its contents.
            ArrayList inActiveUserIds = PMPReportUtils.getInActiveUserIds(startDate, endDate);
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                // The summary and subtitle reuse the User_Access_Details title of the
                // UserAccessReportUserList branch, so both user-access views carry the same
                // heading.
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.User_Access_Details"));
            }
            temp.getSubTitle(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.User_Access_Details"));
            temp.getUserAccessDetails(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, inActiveUserIds);
        }else if("AuditPurgeSetting".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            if(otherProductRequest){
                temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("jsp.reports.PciRequirement10.Period_that_the_audit_logs"));
            }
            // Purge settings are written from doc alone. No subtitle is added, and neither the
            // request nor the view context is passed.
            temp.getAuditPurgeSettings(doc);
        } else if ("PasswordActReports".equals(viewType)) {
        	ReportUtil temp = new ReportUtil();
        	temp.setFontForPDF((PDFThemeExt) theme);
        	if (otherProductRequest) {
        		temp.getSummaryPage(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, I18NUserUtil.getMsg("java.ReportUtil.Passwords_activity_details"));
            }
        	// No subtitle is written here; after the optional summary page, the individual
        	// activity report is written directly.
        	temp.getPasswordActivityIndividualReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }else if ("UserTaskAuditDetails".equals(viewType) || "ResourceTaskAuditDetails".equals(viewType)) {
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            // Both task-audit detail views share one writer, and viewType is passed through so
            // populateRelatedAuditReport knows which of the two was requested.
            temp.populateRelatedAuditReport(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, viewType);
        }else if("CiemAudit".equals(viewType)){
            ReportUtil temp = new ReportUtil();
            temp.setFontForPDF((PDFThemeExt) theme);
            // This is the last branch. A view name that matches none of the tests above leaves the
            // chain with nothing written to doc.
            temp.getCiemAudit(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request);
        }
    }
}
