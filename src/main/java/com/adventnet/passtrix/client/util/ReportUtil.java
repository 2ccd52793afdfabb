/*
 * Builds PDF report content with the iText API on top of a document the caller has already opened.
 * The public get methods are report entry points that share one long parameter list. Each appends
 * blocks through a few layout helpers (addTitle, addText, addList, addLabelValueTable,
 * addRowsTable) and data helpers (addSubViews, addViewTable, addQueryTable). A data section gets
 * its SelectQuery from the table controllers or builds one here. readRows turns the query's
 * results into text rows whose first entry is the header list, and addRowsTable renders them as a
 * striped table. Fonts and colours are instance fields read by every helper and replaced together
 * by setFontForPDF.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.view.pdf.PDFTheme;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.client.controller.ACTableQueryController;
import com.adventnet.passtrix.client.controller.CSRTableQueryController;
import com.adventnet.passtrix.client.pdf.PDFThemeExt;
import com.adventnet.passtrix.client.pdf.PMPPDFTheme;
import com.adventnet.passtrix.entity.reports.PasswordDashBoardDetailsQuery;
import com.adventnet.passtrix.entity.reports.PasswordUnSharedDetailsQuery;
import com.adventnet.passtrix.entity.role.RoleBasedUserListQuery;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.fw.tree.NaryTreeNode;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.awt.Color;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;

/**
 * Writes the canned reports into a PDF document. Each report method appends its sections to the
 * document it is given; the colours and fonts come from the theme through setFontForPDF, and until
 * then are those of PMPPDFTheme. The rows of a section are those of the query the program's table
 * controllers run for the section's view, so a report shows what the same view shows on screen.
 */
public class ReportUtil
{
	private static Logger log = Logger.getLogger(ReportUtil.class.getName());

	// Colours, as PMPPDFTheme has them until setFontForPDF takes the theme's own.
	public Color titlebg = new Color(0xCDE8FF);
	/**
	 * Shading for boxed text, label and value cells, and every second data row.
	 */
	public Color graphbg = new Color(0xEDF3FE);
	/**
	 * Outer border of data tables and of boxed text.
	 */
	public Color border = new Color(0x95C4D9);
	/**
	 * Border of the individual label, value and data cells.
	 */
	public Color borderLight = new Color(0xEDF3FC);
	/**
	 * Colour of the rule that addTitle draws under each title.
	 */
	public Color separator = new Color(0x468ED5);

	// Fonts, with PMPPDFTheme's sizes and colours.
	public Font titleText = new Font(Font.HELVETICA, 10, Font.BOLD, Color.BLACK);
	/**
	 * Font of section and table titles written through addTitle.
	 */
	public Font subTitleText = new Font(Font.HELVETICA, 10, Font.BOLD, new Color(0x336699));
	/**
	 * Largest heading font, used for report, requirement and description headings.
	 */
	public Font headText = new Font(Font.HELVETICA, 13, Font.BOLD, new Color(0xF26522));
	public Font head2Text = new Font(Font.HELVETICA, 10, Font.BOLD, new Color(0xF26522));
	/**
	 * Header cells of addRowsTable and GDPR block titles.
	 */
	public Font contentBoldText = new Font(Font.HELVETICA, 10, Font.BOLD, Color.BLACK);
	/**
	 * Body paragraphs and bullet list items.
	 */
	public Font contentText = new Font(Font.HELVETICA, 10, Font.NORMAL, Color.BLACK);
	/**
	 * Cells of data and label tables, and the no-data line.
	 */
	public Font contentMidText = new Font(Font.HELVETICA, 9, Font.NORMAL, Color.BLACK);
	/**
	 * addSpace draws its blank spacer cell in this size.
	 */
	public Font contentSmallText = new Font(Font.HELVETICA, 8, Font.NORMAL, Color.BLACK);
	public Font contentWarText = new Font(Font.HELVETICA, 10, Font.NORMAL, Color.RED);
	public Font linkText = new Font(Font.HELVETICA, 10, Font.NORMAL, Color.BLUE);
	public Font contentGreenMidText = new Font(Font.HELVETICA, 9, Font.NORMAL, new Color(0x7CBF62));

	/** Takes the colours and fonts of the theme the document is written with. */
	public void setFontForPDF(PDFThemeExt theme)
	{
		// Replaces all sixteen fields at once. The helpers read these fields each time they build
		// a cell, so blocks written before this call keep the defaults.
		titlebg = theme.getTitleBgColor();
		graphbg = theme.getGraphBgColor();
		border = theme.getBorderColor();
		borderLight = theme.getBorderLightColor();
		separator = theme.getSeparatorColor();
		titleText = theme.getTitleTextFont();
		subTitleText = theme.getsubTitleTextFont();
		headText = theme.getHeadTextFont();
		head2Text = theme.getHead2TextFont();
		contentBoldText = theme.getContentBoldTextFont();
		contentText = theme.getContentTextFont();
		contentMidText = theme.getContentMidTextFont();
		contentSmallText = theme.getContentSmallTextFont();
		contentWarText = theme.getContentWarTextFont();
		linkText = theme.getlinkTextFont();
		contentGreenMidText = theme.contentGreenMidTextFont();
	}

	// ---------------------------------------------------------------- table and cell helpers

	/** A table of the given columns and width (percent of the page) with its spacing, padding and border. */
	public static Table getTable(int columns, int widthPercent, float spacing, float padding, float borderWidth, Color borderColor) throws BadElementException
	{
		// widthPercent is a share of the available page width. A borderWidth of 0 or less turns
		// the outer border off entirely rather than drawing a zero-width box.
		Table table = new Table(columns);
		table.setWidth(widthPercent);
		table.setSpacing(spacing);
		table.setPadding(padding);
		table.setBorderWidth(borderWidth);
		table.setBorder(borderWidth > 0 ? Rectangle.BOX : Rectangle.NO_BORDER);
		table.setBorderColor(borderColor);
		return table;
	}

	/**
	 * Cell for the older Table API, used together with getTable as addSpace does; align takes one
	 * of the Element.ALIGN_ constants.
	 */
	public static Cell getCell(Phrase phrase, Color background, Color borderColor, float borderWidth, int align) throws BadElementException
	{
		Cell cell = new Cell(phrase);
		setBox(cell, background, borderColor, borderWidth);
		cell.setHorizontalAlignment(align);
		return cell;
	}

	/** As getTable, for a PdfPTable: spacing goes before and after it, padding and border to its cells. */
	public static PdfPTable getPdfTable(int columns, int widthPercent, float spacing, float padding, float borderWidth, Color borderColor)
	{
		// PdfPTable has no table-wide padding or border, so they are set on the default cell. The
		// default cell only shapes cells added as plain content; cells built by getPdfCell carry
		// their own settings.
		PdfPTable table = new PdfPTable(columns);
		table.setWidthPercentage(widthPercent);
		table.setSpacingBefore(spacing);
		table.setSpacingAfter(spacing);
		table.getDefaultCell().setPadding(padding);
		table.getDefaultCell().setBorderWidth(borderWidth);
		table.getDefaultCell().setBorderColor(borderColor);
		return table;
	}

	public static PdfPCell getPdfCell(Phrase phrase, Color background, Color borderColor, float borderWidth, int align)
	{
		PdfPCell cell = new PdfPCell(phrase);
		setBox(cell, background, borderColor, borderWidth);
		cell.setHorizontalAlignment(align);
		return cell;
	}

	/** Gives the cell its background and its border: a box when borderWidth is above 0, else none. */
	private static void setBox(Rectangle cell, Color background, Color borderColor, float borderWidth)
	{
		// Cell and PdfPCell both extend Rectangle, which is why one method serves both getCell and
		// getPdfCell.
		cell.setBackgroundColor(background);
		cell.setBorderColor(borderColor);
		cell.setBorderWidth(borderWidth);
		cell.setBorder(borderWidth > 0 ? Rectangle.BOX : Rectangle.NO_BORDER);
	}

	/** An empty row of the given width, used as vertical space between blocks. */
	public void addSpace(Document doc, int widthPercent, int columns, float padding, float borderWidth, Color borderColor) throws DocumentException
	{
		// Spacing is forced to 0, so the gap comes only from the padding around the single blank
		// cell.
		Table table = getTable(columns, widthPercent, 0f, padding, borderWidth, borderColor);
		// The cell's own border width is 0, so only the table border, if any, is drawn.
		Cell cell = getCell(new Phrase(" ", contentSmallText), Color.WHITE, borderColor, 0f, Element.ALIGN_LEFT);
		// Spanning all columns keeps the single row complete whatever the column count.
		cell.setColspan(columns);
		table.addCell(cell);
		doc.add(table);
	}

	// ---------------------------------------------------------------- blocks of text

	/** The report's title page (PMPPDFTheme's summary page); the report goes on from the next page. */
	public void getSummaryPage(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String title) throws Exception
	{
		// A theme of any other type is replaced by a new PMPPDFTheme, so the summary page is
		// always laid out by PMPPDFTheme.
		PMPPDFTheme pmpTheme = theme instanceof PMPPDFTheme ? (PMPPDFTheme) theme : new PMPPDFTheme();
		pmpTheme.addSummaryPage(doc, title);
		// The page break puts the first section of the report on the page after the summary.
		doc.newPage();
	}

	/** A section title over a separator line. */
	public void getSubTitle(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String subTitle) throws Exception
	{
		// Same separator-line title as the others, in the sub title font.
		addTitle(doc, subTitle, subTitleText);
	}

	/** A heading in the large heading font. */
	public void getHeading(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String heading) throws Exception
	{
		addTitle(doc, heading, headText);
	}

	/**
	 * Who the compliance report was made by and for, as stored with the report's author details
	 * (the configuration keys given, e.g. PCICREATEDBY and PCICREATEDFOR).
	 */
	public void getOrganisationAssed(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String createdByKey, String createdForKey) throws Exception
	{
		Map<String, String> rows = new java.util.LinkedHashMap<String, String>();
		// Insertion order fixes the row order: organisation first, then assessor. A missing or
		// blank setting shows the translated not available text.
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Organization_Assessed"), valueOrNA(PMPUtils.getConfiguration(createdForKey)));
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Assessed_By"), valueOrNA(PMPUtils.getConfiguration(createdByKey)));
		addLabelValueTable(doc, rows);
	}

	protected void addTitle(Document doc, String text, Font font) throws DocumentException
	{
		// A full-width single-cell table stands in for a heading, so that the cell's bottom border
		// can draw the separator line across the page.
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.setSpacingBefore(8f);
		table.setSpacingAfter(4f);
		// A null text gives an empty title line.
		PdfPCell cell = new PdfPCell(new Phrase(text == null ? "" : text, font));
		cell.setBorder(Rectangle.BOTTOM);
		cell.setBorderColor(separator);
		cell.setBorderWidth(0.5f);
		cell.setPaddingBottom(4f);
		table.addCell(cell);
		doc.add(table);
	}

	/** A paragraph of text; shaded inside a border when boxed. */
	protected void addText(Document doc, String text, Font font, boolean boxed) throws DocumentException
	{
		// Always one full-width cell; spacingAfter gives a fixed 6-point gap before the next
		// block.
		PdfPTable table = new PdfPTable(1);
		table.setWidthPercentage(100);
		table.setSpacingAfter(6f);
		PdfPCell cell = new PdfPCell(new Phrase(text == null ? "" : text, font));
		// Boxed text gets 6 points of padding and unboxed text 2, so shaded text stands clear of
		// its border.
		cell.setPadding(boxed ? 6f : 2f);
		if (boxed) {
			cell.setBackgroundColor(graphbg);
			cell.setBorderColor(border);
			cell.setBorderWidth(0.5f);
		} else {
			cell.setBorder(Rectangle.NO_BORDER);
		}
		table.addCell(cell);
		doc.add(table);
	}

	/** One bullet line per item. */
	protected void addList(Document doc, List<String> items) throws DocumentException
	{
		// Relative widths of 4 and 96: a narrow column for the bullet and the rest for the text.
		PdfPTable table = new PdfPTable(new float[] {4, 96});
		table.setWidthPercentage(100);
		table.setSpacingAfter(6f);
		// Each item adds exactly two cells, a complete row, so the two-column layout never shifts.
		for (String item : items) {
			PdfPCell bullet = new PdfPCell(new Phrase("\u2022", contentText));
			bullet.setBorder(Rectangle.NO_BORDER);
			// Right alignment sets the bullet close against its text.
			bullet.setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(bullet);
			PdfPCell cell = new PdfPCell(new Phrase(item, contentText));
			cell.setBorder(Rectangle.NO_BORDER);
			table.addCell(cell);
		}
		doc.add(table);
	}

	/** Label, colon and value rows, as in the audit summary. */
	protected void addLabelValueTable(Document doc, Map<String, String> rows) throws DocumentException
	{
		// Three columns for label, colon and value; the outer border uses border and each cell is
		// edged in borderLight.
		PdfPTable table = getPdfTable(3, 100, 4f, 3f, 0.5f, border);
		// Relative widths, so the value column gets just over half the row.
		table.setWidths(new int[] {40, 5, 55});
		// Rows come out in the map's iteration order; the callers pass LinkedHashMaps to keep
		// their insertion order.
		for (Map.Entry<String, String> row : rows.entrySet()) {
			table.addCell(getPdfCell(new Phrase(row.getKey(), contentMidText), graphbg, borderLight, 0.5f, Element.ALIGN_LEFT));
			table.addCell(getPdfCell(new Phrase(":", contentMidText), graphbg, borderLight, 0.5f, Element.ALIGN_CENTER));
			table.addCell(getPdfCell(new Phrase(row.getValue(), contentMidText), graphbg, borderLight, 0.5f, Element.ALIGN_LEFT));
		}
		doc.add(table);
	}

	/** A table with a header row and the given rows; a line saying there is no data when there are none. */
	protected void addRowsTable(Document doc, List<String> headers, List<List<String>> rows) throws DocumentException
	{
		// An empty row list or an empty header list gives the translated no-data line instead of a
		// table, so no zero-column table is ever created.
		if (rows.isEmpty() || headers.isEmpty()) {
			addText(doc, I18NUserUtil.getMsg("java.ReportUtil.No_data_available"), contentMidText, false);
			return;
		}
		PdfPTable table = getPdfTable(headers.size(), 100, 4f, 3f, 0.5f, border);
		// Marks the first row as the header, which iText repeats at the top of every page the
		// table spans.
		table.setHeaderRows(1);
		for (String header : headers) {
			table.addCell(getPdfCell(new Phrase(header, contentBoldText), titlebg, border, 0.5f, Element.ALIGN_LEFT));
		}
		// Counter for the striping: rows 0, 2 and 4 are white, while rows 1, 3 and 5 use graphbg.
		int index = 0;
		for (List<String> row : rows) {
			Color background = index++ % 2 == 0 ? Color.WHITE : graphbg;
			// Each row must hold exactly headers.size() values. PdfPTable fills cells left to
			// right and wraps, so a short or long row would shift every row after it.
			for (String value : row) {
				// Null values become empty cells.
				table.addCell(getPdfCell(new Phrase(value == null ? "" : value, contentMidText), background, borderLight, 0.5f, Element.ALIGN_LEFT));
			}
		}
		doc.add(table);
	}

	private static String valueOrNA(String value)
	{
		// Null, empty and whitespace-only values all become the translated not available text; any
		// other value is returned as given, untrimmed.
		return value == null || value.trim().isEmpty() ? I18NUserUtil.getMsg("java.ReportUtil.Not_Available") : value;
	}

	// ---------------------------------------------------------------- rows of queries and views

	/**
	 * Whether a column of a query shows in a report: the numeric keys the queries select to join
	 * and link on (RESOURCEID, ACCOUNTID, USER_ID …) mean nothing to a reader and are left out.
	 */
	static boolean isShownColumn(String label, int sqlType)
	{
		// Only whole-number SQL types count as key columns, so a text column whose label ends in
		// ID is still shown.
		boolean numeric = sqlType == Types.BIGINT || sqlType == Types.INTEGER || sqlType == Types.SMALLINT || sqlType == Types.NUMERIC || sqlType == Types.DECIMAL;
		// The suffix test ignores case. A BIGINT labelled RESOURCEID or user_id is hidden, while a
		// VARCHAR labelled USERID stays; a null label is always shown.
		return !(numeric && label != null && label.toUpperCase().endsWith("ID"));
	}

	/** A column label as a header: underscores become spaces. */
	static String headerOf(String label)
	{
		// For example, RESOURCE_NAME becomes RESOURCE NAME; letter case is left as it is, and null
		// gives an empty header.
		return label == null ? "" : label.replace('_', ' ').trim();
	}

	/**
	 * A view name as a section title: the export prefix and any organisation suffix go, and the
	 * words of the name are split, e.g. XlsResGrpSharedUsersList gives "Res Grp Shared Users List".
	 */
	static String titleOfView(String viewName)
	{
		// Trace of XlsResGrpSharedUsersList_12: the trailing _12 goes first. Xls goes next because
		// a capital follows it. Spaces are then inserted where a lower case letter or digit meets
		// a capital. MSPResourceAudit gives MSP Resource Audit through the second rule, which
		// splits before the last capital of a run that is followed by lower case.
		String name = viewName.replaceFirst("_\\d+$", "");
		// Xls is removed only when a capital letter follows it, so the first word of the remaining
		// name is never cut.
		if (name.startsWith("Xls") && name.length() > 3 && Character.isUpperCase(name.charAt(3))) {
			name = name.substring(3);
		}
		return name.replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ").replace('_', ' ').trim();
	}

	private static String textOf(Object value)
	{
		if (value == null) {
			return "";
		}
		// Timestamps use the month abbreviation, day, year and 24-hour time in the default locale
		// and time zone. Every other value goes through String.valueOf, so a Long stays a plain
		// number.
		if (value instanceof Timestamp) {
			return new SimpleDateFormat("MMM d, yyyy HH:mm").format((Timestamp) value);
		}
		return String.valueOf(value);
	}

	/** Runs the query and returns its shown columns' headers followed by its rows, as text. */
	protected static List<List<String>> readRows(SelectQuery query, String sql) throws Exception
	{
		// Element 0 of the result is always the header list, even when the query returns no rows;
		// each later element is one row of shown values in header order.
		List<List<String>> table = new ArrayList<List<String>>();
		// try-with-resources closes the SelectQueryUtil once the rows are copied or an exception
		// leaves the block.
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
			// A non-null query takes precedence; sql is run only when query is null.
			DataSet dataSet = query != null ? selectQueryUtil.execute(query) : selectQueryUtil.execute(sql);
			ResultSetMetaData metaData = dataSet.getResultSetAdapter().getMetaData();
			int columnCount = metaData.getColumnCount();
			List<Integer> shown = new ArrayList<Integer>();
			List<String> headers = new ArrayList<String>();
			// Column indexes start at 1. shown records which indexes passed isShownColumn, so each
			// data row reads exactly the columns that got headers.
			for (int i = 1; i <= columnCount; i++) {
				if (isShownColumn(metaData.getColumnLabel(i), metaData.getColumnType(i))) {
					shown.add(i);
					headers.add(headerOf(metaData.getColumnLabel(i)));
				}
			}
			table.add(headers);
			while (dataSet.next()) {
				List<String> row = new ArrayList<String>();
				for (int i : shown) {
					row.add(textOf(dataSet.getValue(i)));
				}
				table.add(row);
			}
		}
		return table;
	}

	/** A table of the query's rows, under the title unless it is null or empty. */
	protected void addQueryTable(Document doc, String title, SelectQuery query) throws Exception
	{
		// Passes no raw SQL, so readRows runs the SelectQuery.
		addQueryTable(doc, title, query, null);
	}

	private void addQueryTable(Document doc, String title, SelectQuery query, String sql) throws Exception
	{
		// A null or empty title writes no heading, which lets callers pass "" to leave a table
		// untitled.
		if (title != null && !title.isEmpty()) {
			addTitle(doc, title, subTitleText);
		}
		// With neither a query nor SQL, the section still gets its no-data line instead of being
		// dropped.
		if (query == null && sql == null) {
			addText(doc, I18NUserUtil.getMsg("java.ReportUtil.No_data_available"), contentMidText, false);
			return;
		}
		List<List<String>> rows = readRows(query, sql);
		// Splits readRows' result into the header list and the data rows; an empty data list makes
		// addRowsTable print the no-data line.
		addRowsTable(doc, rows.get(0), rows.subList(1, rows.size()));
	}

	/**
	 * The query of a table view, as the program's table controllers build it from the view's name
	 * and the request's parameters; null for a view neither knows.
	 */
	protected static SelectQuery getViewQuery(HttpServletRequest request, String viewName) throws Exception
	{
		ViewContext viewCtx = PDFUtil.getViewCtx(request, viewName);
		// The AC controller is asked first and the CSR controller only when that returns null, so
		// a view known to both uses the AC query.
		SelectQuery query = new ACTableQueryController().fetchAndCacheSelectQuery(viewCtx);
		if (query == null) {
			query = new CSRTableQueryController().fetchAndCacheSelectQuery(viewCtx);
		}
		return query;
	}

	/**
	 * A titled table of a view's rows. An export view ("Xls…") no controller knows is tried under
	 * its screen name. A view whose rows can't be read is logged and left out, so one missing view
	 * doesn't cost the whole report.
	 */
	protected void addViewTable(Document doc, HttpServletRequest request, String viewName, String title) throws Exception
	{
		SelectQuery query = null;
		try {
			query = getViewQuery(request, viewName);
			// The retry drops the three-letter prefix, so XlsUserImportedFromAD is retried as
			// UserImportedFromAD; the title is still derived from the original name.
			if (query == null && viewName.startsWith("Xls")) {
				query = getViewQuery(request, viewName.substring(3));
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Cannot build the query of view " + viewName + " : " + e);
		}
		// With no query, whether no controller knows the view or building it failed, the whole
		// section, title included, is skipped apart from the log line.
		if (query == null) {
			log.log(Level.INFO, "No query for view {0}; left out of the report", viewName);
			return;
		}
		// A null title is replaced by the one titleOfView derives. An empty title is kept as it
		// is, and addQueryTable then writes no heading.
		addQueryTable(doc, title != null ? title : titleOfView(viewName), query);
	}

	/**
	 * Every view that the report's spreadsheet export holds (PMPReportUtils.getXlsSubView), one
	 * titled table each, so the PDF and the spreadsheet of a report list the same things.
	 */
	protected void addSubViews(Document doc, HttpServletRequest request, String xlsViewName) throws Exception
	{
		// The list is untyped, and each entry is cast to String. Entries are written in list
		// order, which becomes the order of the sections in the PDF.
		ArrayList subViews = PMPReportUtils.getXlsSubView(xlsViewName, request);
		for (Object subView : subViews) {
			String viewName = (String) subView;
			// Password list views are matched by prefix. They are rendered from the password
			// inventory export SQL, passed as raw SQL rather than a SelectQuery, and not through a
			// view controller.
			if (viewName.startsWith("XlsUsersPasswordList")) {
				addQueryTable(doc, titleOfView(viewName), null, ResourceTabHandler.NewPasswordInventoryExportQuery(null, false, null));
			} else if ("XlsRoleFeaturesList".equals(viewName)) {
				addRoleFeatures(doc, request);
			} else if ("UserListForRole".equals(viewName)) {
				addRoleUsers(doc, request, viewName);
			} else {
				addViewTable(doc, request, viewName, null);
			}
		}
	}

	/** The users who have the role of the ROLEID parameter. */
	private void addRoleUsers(Document doc, HttpServletRequest request, String viewName) throws Exception
	{
		// Long.parseLong throws NumberFormatException when ROLEID is missing or not a number; the
		// role's ROLENAME entry feeds the user list query.
		JSONObject role = RoleUtil.getUserRole(Long.parseLong(request.getParameter("ROLEID")), false);
		// Without a signed-in principal, the user name passed to the language lookup is null.
		String userName = request.getUserPrincipal() != null ? PasstrixliteUtil.getUserName(request) : null;
		// The language id arrives as a string and is parsed before being handed to the query
		// builder.
		long languageId = Long.parseLong(I18NUtil.getLanguageId(userName));
		addQueryTable(doc, titleOfView(viewName), RoleBasedUserListQuery.getRoleBasedUserListViewSQLQuery(languageId, (String) role.get("ROLENAME")));
	}

	/** The features that the role of the ROLEID parameter grants. */
	private void addRoleFeatures(Document doc, HttpServletRequest request) throws Exception
	{
		// The heading is written before the role is looked up, so a bad ROLEID leaves the heading
		// in the document before the exception.
		addTitle(doc, I18NUserUtil.getMsg("java.role.Role_features"), subTitleText);
		JSONObject role = RoleUtil.getUserRole(Long.parseLong(request.getParameter("ROLEID")), false);
		// CATEGORYIDS must hold a Long array; Arrays.asList wraps it as a fixed-size list.
		List<Long> indices = Arrays.asList((Long[]) role.get("CATEGORYIDS"));
		NaryTreeNode<RoleConstants.TreeNodeData> roleTree = RoleTree.getRoleTree();
		// getXlsRoleFeaturesList receives the role tree, the role's category ids and a new empty
		// list; each returned entry becomes bullet text through String.valueOf.
		ArrayList features = PMPReportUtils.getXlsRoleFeaturesList(roleTree, indices, new ArrayList());
		List<String> items = new ArrayList<String>();
		for (Object feature : features) {
			items.add(String.valueOf(feature));
		}
		addList(doc, items);
	}

	// ---------------------------------------------------------------- the reports

	public void getunsharedPassword(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// The unshared-passwords dashboard query with the PasswordNotShared filter;
		// getExecutiveReport counts the same query for its summary row.
		addQueryTable(doc, I18NUserUtil.getMsg("java.ReportUtil.Unshared_passowords_Report"), PasswordUnSharedDetailsQuery.getXlsPassDashBrdUnsharedDetailsViewSQLQuery("PasswordNotShared"));
	}

	/** The disabled resources with their DNS name, department, location and owner. */
	public void getDisabledResource(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// Both joins are left joins, so a disabled resource without an owner still appears, with
		// an empty owner cell.
		SelectQuery query = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Resource"));
		query.addJoin(new Join(new com.adventnet.ds.query.Table("Ptrx_Resource"), new com.adventnet.ds.query.Table("Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), QueryConstants.EQUAL), Join.LEFT_JOIN));
		query.addJoin(new Join(new com.adventnet.ds.query.Table("Ptrx_Resource"), new com.adventnet.ds.query.Table("AaaLogin"), new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), QueryConstants.EQUAL), Join.LEFT_JOIN));
		// Each column alias is a translated label, and readRows uses it as the header after
		// headerOf replaces underscores.
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", I18NUserUtil.getMsg("java.ReportUtil.Department")));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", I18NUserUtil.getMsg("java.ReportUtil.Location")));
		query.addSelectColumn(Column.getColumn("AaaLogin", "NAME", I18NUserUtil.getMsg("java.ReportUtil.Owner")));
		// Only rows with ISDISABLED true are kept, and they are sorted by resource name ascending.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), Boolean.TRUE, QueryConstants.EQUAL));
		query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), true));
		addQueryTable(doc, I18NUserUtil.getMsg("java.ReportUtil.DisabledResource"), query);
	}

	/** The users of the role of the ROLEID parameter, then the features it grants. */
	public void getRoleReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "RoleReport");
	}

	/** Every password with its resource, account and the users it is shared with. */
	public void getPasswordDistribution(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "XlsInventory");
	}

	/** The passwords that break their policy. */
	public void getPasswordCompliance(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// The dashboard query filtered on COMPLIANTSTATUS Non-Compliant; the executive summary
		// counts the same query.
		addQueryTable(doc, I18NUserUtil.getMsg("java.ReportUtil.Password_Policy_Violated"), PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("Non-Compliant", "COMPLIANTSTATUS"));
	}

	public void getPasswordExpiry(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// Same dashboard query, filtered on EXPIRYSTATUS Expired.
		addQueryTable(doc, I18NUserUtil.getMsg("java.ReportUtil.Expired_Passwords"), PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("Expired", "EXPIRYSTATUS"));
	}

	/** The passwords out of sync with their remote resource. */
	public void getIntegrityReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// Filtered on PASSWRDSYNCSTATUS InValid, the same query the executive summary counts.
		addQueryTable(doc, I18NUserUtil.getMsg("java.ReportUtil.Out_of_sync_Passwords"), PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("InValid", "PASSWRDSYNCSTATUS"));
	}

	public void getResourceAudit(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// The explicit title replaces the one titleOfView would derive from MSPResourceAudit.
		addViewTable(doc, request, "MSPResourceAudit", I18NUserUtil.getMsg("java.ReportUtil.Resource_Audit"));
	}

	public void getUserAudit(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addViewTable(doc, request, "MSPUserAudit", I18NUserUtil.getMsg("java.PciReportUtil.User_Audit"));
	}

	/** The recorded sessions; for a resource group's audit (RDPGroupAudit), those of the group. */
	public void getRecordedSession(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// A report opened from the RDPGroupAudit view lists RDPGroupAuditWithoutFilter; any other
		// view lists ACRecordedSession.
		String viewName = "RDPGroupAudit".equals(viewContext.getModel().getViewName()) ? "RDPGroupAuditWithoutFilter" : "ACRecordedSession";
		addViewTable(doc, request, viewName, I18NUserUtil.getMsg("java.PciReportUtil.Recorded_Sessions"));
	}

	/** The user of the USERID parameter: details, groups, passwords, shares, access control and audit. */
	public void getUserReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// Long.valueOf throws NumberFormatException when USERID is missing or not numeric, before
		// anything is written.
		Long userId = Long.valueOf(request.getParameter("USERID"));
		addTitle(doc, I18NUserUtil.getMsg("java.ReportUtil.User_Report"), subTitleText);
		Hashtable details = PMPReportUtils.getPMPUserDetails(userId);
		// The details table is skipped when the user is not found, but the export views below are
		// still written.
		if (details != null && !details.isEmpty()) {
			Map<String, String> rows = new java.util.LinkedHashMap<String, String>();
			// Each details value is cast to String, so it must be a string or absent; absent or
			// blank values show the not available text.
			rows.put(I18NUserUtil.getMsg("java.ReportUtil.User_Name"), valueOrNA((String) details.get("USRNAME")));
			rows.put(I18NUserUtil.getMsg("java.ReportUtil.Full_Name"), valueOrNA((String) details.get("FNAME")));
			rows.put(I18NUserUtil.getMsg("java.ReportUtil.Role"), valueOrNA((String) details.get("ROLE")));
			rows.put(I18NUserUtil.getMsg("java.ReportUtil.Email"), valueOrNA((String) details.get("MAILID")));
			rows.put(I18NUserUtil.getMsg("java.ReportUtil.Created_Time"), valueOrNA((String) details.get("CREATEDTIME")));
			addLabelValueTable(doc, rows);
		}
		addSubViews(doc, request, "XlsUserReport");
	}

	/** The users and user groups with access to the organisation of the ID parameter. */
	public void getOrganizationReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "XlsOrganizationReport");
	}

	/** The resource of the RESOURCEID parameter: its passwords, who shares it and its audit. */
	public void getResourceReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "XlsResourceReport");
	}

	/** The access control of the account of the ACCOUNTID parameter. */
	public void getAccountReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "XlsAccountReport");
	}

	/**
	 * How often each password was retrieved, changed and had its sharing changed, by the audit
	 * trail; the OPERATIONTYPE parameter, when given, narrows it to that one operation.
	 */
	public void getPasswordActivityReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addTitle(doc, I18NUserUtil.getMsg("java.ReportUtil.Passwords_activity_details"), subTitleText);
		List<String> operations = new ArrayList<String>();
		// A given OPERATIONTYPE replaces the three default operations, leaving a single count
		// column.
		String requested = request.getParameter("OPERATIONTYPE");
		if (requested != null && !requested.isEmpty()) {
			operations.add(requested);
		} else {
			// Each operation text serves both as a column header and as the operation name handed
			// to getPassActivityDetails.
			operations.add(I18NUtil.getMsg("java.PMPUtils.Password_Retrieved"));
			operations.add(I18NUtil.getMsg("java.ReportUtil.Password_Changed"));
			operations.add(I18NUtil.getMsg("java.ReportUtil.Password_Share_Changed"));
		}
		Map<Long, String[]> accounts = getAccountNames();
		ArrayList<Long> accountIds = new ArrayList<Long>(accounts.keySet());
		List<Map> counts = new ArrayList<Map>();
		for (String operation : operations) {
			// With no accounts the lookup is skipped and an empty map stands in, so
			// getPassActivityDetails is never called with an empty id list.
			counts.add(accountIds.isEmpty() ? new HashMap() : PMPReportUtils.getPassActivityDetails(operation, accountIds));
		}
		List<String> headers = new ArrayList<String>();
		headers.add(I18NUserUtil.getMsg("java.ReportUtil.Resource_Name"));
		headers.add(I18NUserUtil.getMsg("java.ReportUtil.Account_Name_"));
		// Headers are resource, account, then one per operation, matching the cells each row gets
		// below.
		headers.addAll(operations);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (Map.Entry<Long, String[]> account : accounts.entrySet()) {
			List<String> row = new ArrayList<String>(Arrays.asList(account.getValue()));
			for (Map count : counts) {
				// A null map or a missing account id counts as 0. For example, with the three
				// default operations and an account retrieved twice but never changed, the row
				// ends 2, 0, 0.
				Object value = count == null ? null : count.get(account.getKey());
				row.add(String.valueOf(value == null ? 0 : value));
			}
			rows.add(row);
		}
		// An installation without accounts gives no rows, so addRowsTable prints the no-data line.
		addRowsTable(doc, headers, rows);
	}

	/** Every account's resource and login name by account id, in resource and account order. */
	private static Map<Long, String[]> getAccountNames() throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
		// Inner join: an account is listed only when its resource row exists.
		query.addJoin(new Join(new com.adventnet.ds.query.Table("Ptrx_Account"), new com.adventnet.ds.query.Table("Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL), Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"));
		query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), true));
		query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), true));
		// The LinkedHashMap keeps the query's sort order, resource name then login name, which
		// becomes the row order of the activity table.
		Map<Long, String[]> accounts = new java.util.LinkedHashMap<Long, String[]>();
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
			DataSet dataSet = selectQueryUtil.execute(query);
			while (dataSet.next()) {
				// Column 1 is the account id used as the key; columns 2 and 3 are the resource and
				// login names.
				accounts.put(dataSet.getLong(1), new String[] {dataSet.getString(2), dataSet.getString(3)});
			}
		}
		return accounts;
	}

	public void getUserActivityReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addViewTable(doc, request, "UserActivityUserListForPdf", I18NUserUtil.getMsg("java.ReportUtil.User_Activity"));
	}

	/** The figures a manager reads first: how many resources, passwords and users, and how many passwords need attention. */
	public void getExecutiveReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addTitle(doc, I18NUserUtil.getMsg("java.ReportUtil.Executive_Summary"), subTitleText);
		Map<String, String> rows = new java.util.LinkedHashMap<String, String>();
		// The five totals count whole tables. The four password figures below count the rows of
		// the same dashboard queries the detailed reports list, so both agree.
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Total_Resources"), String.valueOf(countTable("Ptrx_Resource")));
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Total_Passwords"), String.valueOf(countTable("Ptrx_Account")));
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Total_Users"), String.valueOf(countTable("AaaLogin")));
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Total_Resource_Groups"), String.valueOf(countTable("Ptrx_ResourceGroup")));
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Total_User_Groups"), String.valueOf(countTable("Ptrx_UserGroup")));
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Expired_Passwords"), String.valueOf(countRows(PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("Expired", "EXPIRYSTATUS"))));
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Password_Policy_Violated"), String.valueOf(countRows(PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("Non-Compliant", "COMPLIANTSTATUS"))));
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Out_of_sync_Passwords"), String.valueOf(countRows(PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("InValid", "PASSWRDSYNCSTATUS"))));
		rows.put(I18NUserUtil.getMsg("java.ReportUtil.Unshared_Passwords"), String.valueOf(countRows(PasswordUnSharedDetailsQuery.getXlsPassDashBrdUnsharedDetailsViewSQLQuery("PasswordNotShared"))));
		addLabelValueTable(doc, rows);
	}

	private static long countTable(String tableName) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new com.adventnet.ds.query.Table(tableName));
		// COUNT(*) over the whole table; the single result is read as a Number, so any numeric
		// type the driver returns is accepted.
		query.addSelectColumn(new Column(tableName, "*").count());
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
			DataSet dataSet = selectQueryUtil.execute(query);
			// An empty result counts as 0.
			return dataSet.next() ? ((Number) dataSet.getValue(1)).longValue() : 0;
		}
	}

	private static long countRows(SelectQuery query) throws Exception
	{
		// A null query counts as 0, just as addQueryTable shows no rows for a missing query.
		if (query == null) {
			return 0;
		}
		long count = 0;
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
			DataSet dataSet = selectQueryUtil.execute(query);
			// Rows are counted by stepping through the whole result rather than with a COUNT
			// query, so the figure matches the rows a listing of the same query shows.
			while (dataSet.next()) {
				count++;
			}
		}
		return count;
	}

	/** The resource group of the RESGRPID parameter: passwords, shares, audit and access control. */
	public void getResGrpReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addTitle(doc, I18NUserUtil.getMsg("java.ReportUtil.Resource_Group_Report"), subTitleText);
		addSubViews(doc, request, "XlsResourceGroupReport");
	}

	/** The user group of the USERGRPID parameter: members and what is shared with it. */
	public void getUserGrpReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "XlsUserGroupReport");
	}

	public void getUserAccessReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "XlsUserAccessReport");
	}

	/** The scheduled tasks run, newest first. */
	public void getTaskAudit(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// Column and label key pairs; SCHEDULE_START_TIME serves both as the sort column and as a
		// shown column.
		SelectQuery query = newestFirst("Ptrx_TaskAudit", "SCHEDULE_START_TIME", "TASKNAME", "java.ReportUtil.Task_Name", "SCHEDULENAME", "java.ReportUtil.Schedule_Name",
				"CREATEDBY", "java.ReportUtil.Created_By", "SCHEDULE_START_TIME", "java.ReportUtil.Start_Time", "SCHEDULE_FINISH_TIME", "java.ReportUtil.Finish_Time", "STATUS", "java.ReportUtil.Status");
		addQueryTable(doc, I18NUserUtil.getMsg("java.ReportUtil.Task_Audit"), query);
	}

	/** The query of the table's columns (each column followed by the message key of its label), the latest timeColumn first. */
	private static SelectQuery newestFirst(String tableName, String timeColumn, String... columnsAndKeys)
	{
		SelectQuery query = new SelectQueryImpl(new com.adventnet.ds.query.Table(tableName));
		// Walks the pairs two at a time; a trailing key without a partner is ignored because the
		// loop needs both i and i + 1.
		for (int i = 0; i + 1 < columnsAndKeys.length; i += 2) {
			// The translated label becomes the column alias and therefore the header.
			query.addSelectColumn(Column.getColumn(tableName, columnsAndKeys[i], I18NUserUtil.getMsg(columnsAndKeys[i + 1])));
		}
		// false means descending, so the newest row comes first.
		query.addSortColumn(new SortColumn(Column.getColumn(tableName, timeColumn), false));
		return query;
	}

	/** The audit of SDK clients: of the client of the clientId parameter, or of all. */
	public void getSDKAudit(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		String title = I18NUserUtil.getMsg("java.ReportUtil.SDK_Audit");
		// With clientId, the SdkClientAudit view is used; without it, the whole audit table is
		// queried directly, newest first.
		if (request.getParameter("clientId") != null) {
			addViewTable(doc, request, "SdkClientAudit", title);
			return;
		}
		SelectQuery query = newestFirst("Ptrx_SdkClientAudit", "TIMESTAMP", "CLIENTNAME", "java.ReportUtil.Client_Name", "OPERATION", "java.ReportUtil.Operation",
				"OPERATEDBY", "java.ReportUtil.Operated_By", "LOGINNAME", "java.ReportUtil.Login_Name", "IPADDRESS", "java.ReportUtil.IP_Address",
				"ASSOCIATEDRULE", "java.ReportUtil.Associated_Rule", "TIMESTAMP", "java.ReportUtil.Time");
		addQueryTable(doc, title, query);
	}

	public void getResourceNotInGroup(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addViewTable(doc, request, "ResourceNotInResourceGroup", I18NUserUtil.getMsg("java.ReportUtil.Resources_not_in_any_group"));
	}

	public void getUsersNotInGroup(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addViewTable(doc, request, "UnGroupedUserList", I18NUserUtil.getMsg("java.ReportUtil.UnGrouped_Users"));
	}

	public void getAccessControlReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "XlsAccessControlReport");
	}

	public void getAccountAccessControlReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "XlsAccountAccessControlReport");
	}

	/** The landing server of the LANDINGSERVERID parameter and the resources reached through it. */
	public void getLandingServerReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		addSubViews(doc, request, "XlsLandingServerReport");
	}

	/** The cloud entitlement audit trail, newest first. */
	public void getCiemAudit(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		SelectQuery query = newestFirst("CIEM_Audit", "OPERATIONAUDITTIME", "ENTITYNAME", "java.ReportUtil.Entity_Name", "ENTITYTYPE", "java.ReportUtil.Entity_Type",
				"ACCOUNTNAME", "java.ReportUtil.Account_Name_", "OPERATIONTYPE", "java.ReportUtil.Operation", "OPERATEDBY", "java.ReportUtil.Operated_By",
				"IPADDRESS", "java.ReportUtil.IP_Address", "REASON", "java.ReportUtil.Reason", "OPERATIONAUDITTIME", "java.ReportUtil.Time");
		// Read directly rather than through addQueryTable so the time column can be rewritten
		// before rendering; the title is written only after the query has run.
		List<List<String>> table = readRows(query, null);
		// The audit time is kept in milliseconds; it is shown as a date.
		int timeColumn = table.get(0).size() - 1;
		// The time index is that of the last header, which relies on OPERATIONAUDITTIME being the
		// last pair given to newestFirst and on its column being shown.
		SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy HH:mm");
		for (List<String> row : table.subList(1, table.size())) {
			String time = row.get(timeColumn);
			// Only all-digit text is converted, from a millisecond count to the same pattern
			// textOf uses; empty or already formatted values are left as they are.
			if (time.matches("\\d+")) {
				row.set(timeColumn, format.format(new java.util.Date(Long.parseLong(time))));
			}
		}
		addTitle(doc, I18NUserUtil.getMsg("java.ReportUtil.Ciem_Audit"), subTitleText);
		addRowsTable(doc, table.get(0), table.subList(1, table.size()));
	}

	/** For each user, the passwords the user owns or has been given. */
	public void getPasswordOwnershipDetails(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, ArrayList userIds) throws Exception
	{
		// A null list writes nothing.
		if (userIds == null) {
			return;
		}
		for (Object userId : userIds) {
			// Each id may be any Number; one table per user follows, titled with that user's name.
			Long id = ((Number) userId).longValue();
			addQueryTable(doc, PMPUtils.getUserName(id), com.adventnet.passtrix.entity.reports.UserAccessPasswordList.getQuery(id));
		}
	}

	/** Each password policy and its rules. */
	public void getPasswordPolicyTable(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		List<String> headers = Arrays.asList(I18NUserUtil.getMsg("java.ReportUtil.Password_Policy"), I18NUserUtil.getMsg("java.ReportUtil.Min_Length"), I18NUserUtil.getMsg("java.ReportUtil.Max_Length"),
				I18NUserUtil.getMsg("java.ReportUtil.Mixed_Case"), I18NUserUtil.getMsg("java.ReportUtil.Digits"), I18NUserUtil.getMsg("java.ReportUtil.Special_Characters"),
				I18NUserUtil.getMsg("java.ReportUtil.Start_With_Alphabet"), I18NUserUtil.getMsg("java.ReportUtil.Passwords_Remembered"), I18NUserUtil.getMsg("java.ReportUtil.Expiry_Days"));
		List<List<String>> rows = new ArrayList<List<String>>();
		// The TreeMap orders the policies by ascending id, so the rows come out in a fixed order;
		// only the keys are used.
		for (Long policyId : new TreeMap<Long, String>(PasswordPolicyUtil.getPasswordPolicyNames()).keySet()) {
			PasswordPolicyUtil.PolicyRule rule = PasswordPolicyUtil.getPolicyRule(policyId);
			// Nine cells to match the nine headers. A zero or negative maximum length, remembered
			// count or expiry shows -. Digits show their count only when allowed, and No
			// otherwise. For example, minLength 8, maxLength 0 and expiryDays 90 give 8, - and 90.
			rows.add(Arrays.asList(rule.name, String.valueOf(rule.minLength), rule.maxLength > 0 ? String.valueOf(rule.maxLength) : "-",
					yesNo(rule.mixedCase), rule.digitsAllowed ? String.valueOf(rule.numDigits) : yesNo(false), String.valueOf(rule.numSpecial),
					yesNo(rule.startWithAlpha), rule.oldPasswordCount > 0 ? String.valueOf(rule.oldPasswordCount) : "-", rule.expiryDays > 0 ? String.valueOf(rule.expiryDays) : "-"));
		}
		addRowsTable(doc, headers, rows);
	}

	private static String yesNo(boolean value)
	{
		return I18NUserUtil.getMsg(value ? "java.ReportUtil.Yes" : "java.ReportUtil.No");
	}

	/**
	 * A list of users: "PMPUserAdded" with a source (UsersFromActiveDirectory, UsersFromAzureAD,
	 * UsersFromLDAP) lists the users imported from it; UserAccessUserGroupView lists the user
	 * groups with their members and the resource groups shared with them; any other name is the
	 * view listed.
	 */
	public void getUserDetailTable(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String viewName, String source) throws Exception
	{
		if ("PMPUserAdded".equals(viewName)) {
			// A PMPUserAdded request with any other source, or none, writes nothing.
			if ("UsersFromActiveDirectory".equals(source)) {
				// The empty title suppresses the heading; addViewTable also retries the name
				// without its Xls prefix.
				addViewTable(doc, request, "XlsUserImportedFromAD", "");
			} else if ("UsersFromAzureAD".equals(source)) {
				addViewTable(doc, request, "XlsUserImportedFromAzureAD", "");
			} else if ("UsersFromLDAP".equals(source)) {
				addViewTable(doc, request, "XlsUserImportedFromLDAP", "");
			}
		} else if ("UserAccessUserGroupView".equals(viewName)) {
			// Two tables, one after the other, each titled from its view name because the title is
			// null.
			addViewTable(doc, request, "XlsUserGroupMemberList", null);
			addViewTable(doc, request, "XlsUsrGrpResGrpList", null);
		} else {
			addViewTable(doc, request, viewName, null);
		}
	}

	/** The users and their access, as the user access report lists them. */
	public void userAccessDetailsExport(ServletContext sc, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// The empty title leaves the table without a heading.
		addViewTable(doc, request, "UserAccessReportUserList", "");
	}

	/** Name, full name, role, e-mail and creation time of each of the given users. */
	public void getUserAccessDetails(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, ArrayList userIds) throws Exception
	{
		List<String> headers = Arrays.asList(I18NUserUtil.getMsg("java.ReportUtil.User_Name"), I18NUserUtil.getMsg("java.ReportUtil.Full_Name"), I18NUserUtil.getMsg("java.ReportUtil.Role"),
				I18NUserUtil.getMsg("java.ReportUtil.Email"), I18NUserUtil.getMsg("java.ReportUtil.Created_Time"));
		List<List<String>> rows = new ArrayList<List<String>>();
		if (userIds != null) {
			for (Object userId : userIds) {
				// Users without details are skipped rather than shown as empty rows. With userIds
				// null or every user skipped, the no-data line is written; null values inside
				// found details become empty cells.
				Hashtable details = PMPReportUtils.getPMPUserDetails(((Number) userId).longValue());
				if (details == null || details.isEmpty()) {
					continue;
				}
				rows.add(Arrays.asList((String) details.get("USRNAME"), (String) details.get("FNAME"), (String) details.get("ROLE"), (String) details.get("MAILID"), (String) details.get("CREATEDTIME")));
			}
		}
		addRowsTable(doc, headers, rows);
	}

	/** How long each audit trail is kept. */
	public void getAuditPurgeSettings(Document doc) throws Exception
	{
		Hashtable settings = PMPReportUtils.getAuditPurgeSettingReport();
		Map<String, String> rows = new java.util.LinkedHashMap<String, String>();
		// The TreeMap sorts the setting keys alphabetically, so the rows come out in a fixed
		// order; every key must be a String.
		for (Object key : new TreeMap(settings).keySet()) {
			rows.put(titleOfPurgeKey((String) key), String.valueOf(settings.get(key)));
		}
		// The heading comes after the settings are read, so a failure to read them leaves nothing
		// in the document.
		addTitle(doc, I18NUserUtil.getMsg("jsp.reports.PciRequirement10.Period_that_the_audit_logs"), subTitleText);
		addLabelValueTable(doc, rows);
	}

	/** RESOURCE_AUDIT_PURGE gives "Resource Audit". */
	private static String titleOfPurgeKey(String key)
	{
		// The regex removes a trailing PURGE, the underscore before it and an optional _number.
		// For example, USER_AUDIT_PURGE_2 becomes user_audit, then User Audit; empty pieces from
		// doubled underscores are skipped.
		String[] words = key.replaceAll("_?PURGE(_\\d+)?$", "").toLowerCase().split("_");
		StringBuilder title = new StringBuilder();
		for (String word : words) {
			if (!word.isEmpty()) {
				// Each word gets its first letter upper-cased, with a single space before every
				// word but the first.
				title.append(title.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		return title.toString();
	}

	/** The audit trail of the password of the ACCID parameter. */
	public void getPasswordActivityIndividualReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request) throws Exception
	{
		// The explicit title replaces the one that would be derived from PasswordAuditForReport.
		addViewTable(doc, request, "PasswordAuditForReport", I18NUserUtil.getMsg("java.ReportUtil.Passwords_activity_details"));
	}

	/** The entries of the task run of the TASKAUDITID parameter, in the user or the resource audit. */
	public void populateRelatedAuditReport(ServletContext sc, ViewContext viewContext, Object parent, Document doc, PdfWriter pdfWriter, PDFTheme theme, String boxType, HttpServletRequest request, String viewType) throws Exception
	{
		// Any viewType other than UserTaskAuditDetails, including null, gives the resource task
		// audit.
		if ("UserTaskAuditDetails".equals(viewType)) {
			addViewTable(doc, request, "ViewUserTaskAuditDetails", I18NUserUtil.getMsg("java.PciReportUtil.User_Audit"));
		} else {
			addViewTable(doc, request, "ViewResourceTaskAuditDetails", I18NUserUtil.getMsg("java.ReportUtil.Resource_Audit"));
		}
	}
}
