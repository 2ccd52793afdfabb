/*
 * Fills the sections of a GDPR compliance PDF using the block helpers inherited from ReportUtil.
 * Each public method appends one block to the document it is handed, in whatever order the
 * report's layout calls them. Most lists are fixed and built from message keys translated at call
 * time. Two lists come from live data: which connected services have settings stored, read table
 * by table, and the distinct addresses found in the JSON entries a caller passes in. Nothing is
 * kept between calls apart from the fonts and colours inherited from ReportUtil.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.client.view.pdf.PDFTheme;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Writes the GDPR compliance report into a PDF document: blocks of title and text, and the lists
 * built from the installation's own settings (the services connected, the addresses mailed that
 * belong to no user).
 */
public class GDPRReportUtil extends ReportUtil
{
	private static Logger log = Logger.getLogger(GDPRReportUtil.class.getName());

	/**
	 * The services the product can pass personal data to, each with the table that holds its
	 * settings: a service counts as connected when its table holds a row.
	 */
	static final String[][] CONNECTED_SERVICES = {
		{"Ptrx_MailSettings", "java.GDPRReportUtil.service.Mail_server"},
		{"Ptrx_ADSyncDetails", "java.PciReportUtil.Active_Directory"},
		{"Ptrx_AzureADSyncDetails", "java.PciReportUtil.Azure_AD"},
		{"Ptrx_LDAPSyncDetails", "java.GDPRReportUtil.service.LDAP_server"},
		{"Ptrx_SAMLConfiguration", "java.PciReportUtil.SAML_SSO"},
		{"Ptrx_RadiusConfig", "java.GDPRReportUtil.service.RADIUS_server"},
		{"Ptrx_HelpDeskApps", "java.GDPRReportUtil.service.Ticketing_system"},
		{"Ptrx_SyslogCollector", "java.GDPRReportUtil.service.Syslog_collector"},
		{"Ptrx_SnmpTrapReceiver", "java.GDPRReportUtil.service.SNMP_trap_receiver"},
		{"Ptrx_SMSAPISettings", "java.GDPRReportUtil.service.SMS_gateway"},
	};

	public void getTitle(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String title) throws Exception
	{
		// Written with addText in the bold content font rather than with addTitle, so the title
		// gets no separator line and no extra spacing above it.
		addText(doc, title, contentBoldText, false);
	}

	public void getContent(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String content) throws Exception
	{
		addText(doc, content, contentText, false);
	}

	public void getTitleAndContent(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String title, String content) throws Exception
	{
		// Delegates with isDescription false, so the content is written without the shaded box.
		getTitleAndContent(sc, viewContext, parent, doc, pdfWriter, theme, boxType, request, title, content, false);
	}

	/** A section's title and text; the report's description (isDescription) is set off in a shaded box. */
	public void getTitleAndContent(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String title, String content, boolean isDescription) throws Exception
	{
		// The title uses head2Text over a separator line; the content follows as a separate block,
		// shaded and bordered only when isDescription is true.
		addTitle(doc, title, head2Text);
		addText(doc, content, contentText, isDescription);
	}

	public void getSubTitleAndContent(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String subTitle, String content) throws Exception
	{
		// Both parts go through addText, so the sub title is a plain bold line with no separator,
		// unlike the title in getTitleAndContent.
		addText(doc, subTitle, subTitleText, false);
		addText(doc, content, contentText, false);
	}

	/** The kinds of personal data the product keeps. */
	public void getListOfPersonalData(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// The keys are translated in the order given, and that is the order the bullets appear in.
		addList(doc, messages("java.GDPRReportUtil.personal_data.Names", "java.GDPRReportUtil.personal_data.Email_addresses", "java.GDPRReportUtil.personal_data.Phone_numbers",
				"java.GDPRReportUtil.personal_data.IP_addresses", "java.GDPRReportUtil.personal_data.Personal_passwords", "java.GDPRReportUtil.personal_data.Audit_trails"));
	}

	/** Each service the product can connect to, and whether it is connected here. */
	public void getConnectedServicesConfigured(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// A LinkedHashMap keeps the rows in the order of CONNECTED_SERVICES, because
		// getConnectedServices also returns its entries in that order.
		Map<String, String> rows = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Boolean> service : getConnectedServices().entrySet()) {
			// Each service becomes one label and value row: its translated name, then the
			// translated Configured or Not configured text.
			rows.put(service.getKey(), I18NUserUtil.getMsg(service.getValue() ? "java.GDPRReportUtil.Configured" : "java.GDPRReportUtil.Not_configured"));
		}
		addLabelValueTable(doc, rows);
	}

	/** Each service's name and whether its settings table holds a row. */
	static Map<String, Boolean> getConnectedServices()
	{
		// Keyed by the translated service name, so two entries whose messages translate to the
		// same text would share one row, with the later status replacing the earlier.
		Map<String, Boolean> services = new LinkedHashMap<String, Boolean>();
		for (String[] service : CONNECTED_SERVICES) {
			boolean configured = false;
			try {
				// service[0] is the settings table name that is read and tested; service[1] is
				// only the message key of the displayed name.
				DataObject settings = PersistenceHandler.getObjects(service[0], null);
				configured = settings.containsTable(service[0]);
			} catch (Exception e) {
				// A failed read is logged and the service is reported as not configured, so one
				// unreadable table does not stop the rest of the report.
				log.log(Level.WARNING, "Cannot read " + service[0] + " : " + e);
			}
			services.put(I18NUserUtil.getMsg(service[1]), configured);
		}
		return services;
	}

	/** The exports that password protection applies to. */
	public void getPasswordProtectedExportsList(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addList(doc, messages("java.GDPRReportUtil.export.Passwords_export", "java.GDPRReportUtil.export.Offline_access_file", "java.GDPRReportUtil.export.Personal_passwords_export",
				"java.GDPRReportUtil.export.Report_exports", "java.GDPRReportUtil.export.Audit_exports"));
	}

	/** What happens to a user's data when the user is deleted. */
	public void getUserAccountDeletionOptions(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addList(doc, messages("java.GDPRReportUtil.user_deletion.Transfer_ownership", "java.GDPRReportUtil.user_deletion.Personal_passwords_deleted",
				"java.GDPRReportUtil.user_deletion.Audit_anonymized"));
	}

	/** The addresses held under the given key of each entry, each once, in the order met. */
	public void populateEmailIds(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, JSONObject[] entries, String key) throws Exception
	{
		// The set is copied into a list because addList takes a List; the LinkedHashSet's
		// first-seen order is kept.
		addList(doc, new ArrayList<String>(getEmailIds(entries, key)));
	}

	/** An entry may hold several addresses separated by commas or semicolons. */
	static Set<String> getEmailIds(JSONObject[] entries, String key)
	{
		Set<String> emailIds = new LinkedHashSet<String>();
		for (JSONObject entry : entries) {
			// optString with a default of "" means an entry without the key contributes nothing.
			// For example, entries " a , b" and "b;;c" give a, b, c: pieces are trimmed and the
			// empty piece between the two semicolons is skipped.
			for (String emailId : entry.optString(key, "").split("[,;]")) {
				if (!emailId.trim().isEmpty()) {
					// The set drops duplicates on exact, case-sensitive match after trimming, so
					// "b" seen twice is listed once.
					emailIds.add(emailId.trim());
				}
			}
		}
		return emailIds;
	}

	private static List<String> messages(String... keys)
	{
		// Translates each key in the order given; this is how the fixed bullet lists above get
		// their text.
		List<String> texts = new ArrayList<String>();
		for (String key : Arrays.asList(keys)) {
			texts.add(I18NUserUtil.getMsg(key));
		}
		return texts;
	}
}
