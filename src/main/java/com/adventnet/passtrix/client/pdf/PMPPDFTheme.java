/*
 * Supplies the default PDF report theme. The constructor builds a font selector from
 * conf/fonts.properties plus built-in entries for a few languages, picks one base font for the
 * user's locale (or the Japanese CJK font when chartlabel.font is set), and derives every named
 * Font from it. startPDFDoc sets margins, a page-number footer and a title summary page;
 * updateThemeAttributes restyles each chunk or cell by style class; renderCellToAddInLayout
 * borders layout cells. Fonts and the selector belong to each instance, while the colours are
 * static, so the public ones are shared by all instances.
 */
package com.adventnet.passtrix.client.pdf;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class PMPPDFTheme implements PDFThemeExt {

	/**
	 * Picks, per character, a font from those added that can draw it; includeFonts adds Helvetica
	 * first and then the user-language font, and updateThemeAttributes uses it to rebuild chunk
	 * text as a multi-font Phrase.
	 */
	private FontSelector selector = null;
	/**
	 * Holds keys of the form language.fontname, .encoding, .isExternalFont and .url; filled by
	 * includeFonts and read again by getBaseFont, so it must be populated before getBaseFont runs.
	 */
	private Properties fontProps = null;
	/**
	 * Caches whether an external font file exists, keyed by font name, so the filesystem is
	 * checked once per name for this instance.
	 */
	private Map<String, Boolean> extFontMap = new HashMap<String, Boolean>();

	private static String themeDir = "themes/default";

	// Colour properties
	private static Color titlebg = new Color(0xCDE8FF);
	/**
	 * Public and non-final, so a change here affects every instance; used as the odd-row
	 * background so rows alternate with white even rows.
	 */
	public static Color graphbg = new Color(0xEDF3FE);
	/**
	 * Used for every layout cell border in renderCellToAddInLayout and as the boxHeader cell
	 * background.
	 */
	public static Color border = new Color(0x95C4D9);
	public static Color borderLight = new Color(0xEDF3FC);
	private static Color separator = new Color(0x468ED5);

	// Font properties
	private Font titleText = null;
	private Font subTitleText = null;
	private Font head2Text = null;
	private Font headText = null;
	private Font contentBoldText = null;
	private Font contentText = null;
	public Font contentMidText = null;
	private Font contentSmallText = null;
	private Font contentWarText = null;
	private Font linkText = null;
	private Font contentGreenMidText = null;
	/**
	 * These two fonts carry no colour and are used only by the headerCell and labelCell style
	 * classes.
	 */
	private Font headerCell = null;
	private Font labelCell = null;

	private static Logger log = Logger.getLogger(PMPPDFTheme.class.getName());

	/**
	 * Order matters: includeFonts fills fontProps, which getBaseFont reads. When MSPUtil.isValid
	 * accepts the chartlabel.font system property, the Japanese font replaces the locale font
	 * before all font fields are derived.
	 */
	public PMPPDFTheme() {
		includeFonts();
		BaseFont font = getBaseFont();
		String jpFont = PasstrixliteUtil.getSystemProperty("chartlabel.font");
		if (MSPUtil.isValid(jpFont)) {
			font = getJPBaseFont();
		}
		updateFontFields(font);
	}

	/**
	 * Adds the font configured for one language code to the selector. An external font is
	 * registered with FontFactory under its configured name from the .url path; if that file is
	 * missing, the error is logged and nothing is added, so the selector keeps only Helvetica. A
	 * built-in font is looked up by name directly.
	 */
	private void addFont(String language) throws DocumentException, IOException {
		String isExternalFont = fontProps.getProperty(language + ".isExternalFont");
		String encoding = fontProps.getProperty(language + ".encoding");
		String fontName = fontProps.getProperty(language + ".fontname");
		if ("true".equals(isExternalFont)) {
			String filepath = fontProps.getProperty(language + ".url");

			boolean isFileExists = new File(filepath).exists();
			if (isFileExists) {
				FontFactory.register(filepath, fontName);
				Font font = FontFactory.getFont(fontName, encoding, false);
				selector.addFont(font);
				return;
			}

			log.log(Level.SEVERE, "Font file doesn't exists on the given path : {0}", filepath);
		} else {
			selector.addFont(FontFactory.getFont(fontName, encoding, false));
		}
	}

	/**
	 * Runs only while selector is null, so a later call does nothing. For example, with locale ru
	 * the OpenSans file in the webapp font folder is registered as russianOpensans with Cp1251 and
	 * added after Helvetica. An IOException or DocumentException is logged and leaves the selector
	 * with whatever fonts were added before it.
	 */
	private void includeFonts() {
		if (selector == null) {

			selector = new FontSelector();
			fontProps = new Properties();
			try {
				String userLanguage = I18NUserUtil.getLocale().getLanguage();

				// Load default properties
				try (InputStream fontStream = Files.newInputStream(Paths.get(PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "fonts.properties"))) {
					fontProps.load(fontStream);
				}
				// These entries are set after loading, so they override any same-keyed values from
				// fonts.properties.
				fontProps.setProperty("ru.encoding", "Cp1251");
				fontProps.setProperty("ru.fontname", "russianOpensans");
				fontProps.setProperty("ru.isExternalFont", "true");
				// The webapp folder name depends on the edition reported by
				// FeatureEditionMapper.isPAM.
				fontProps.setProperty("ru.url", PasstrixliteUtil.getSystemProperty("server.home") + "/webapps/" + (FeatureEditionMapper.isPAM() ? "PAM360" : "PassTrix") + "/themes/passtrix/styles/font/OpenSans-Regular.ttf");
				fontProps.setProperty("zh_tw.encoding", "UniCNS-UCS2-H");
				fontProps.setProperty("zh_tw.fontname", "MSung-Light");
				fontProps.setProperty("zh_tw.isExternalFont", "false");
				fontProps.setProperty("iw.fontname", "Hebrew");
				fontProps.setProperty("iw.encoding", "ISO-8859-8");
				fontProps.setProperty("iw.isExternalFont", "true");
				fontProps.setProperty("iw.url", PasstrixliteUtil.getSystemProperty("server.home") + "/webapps/" + (FeatureEditionMapper.isPAM() ? "PAM360" : "PassTrix") + "/themes/passtrix/styles/font/DejaVuSans.ttf");
				// Helvetica goes in first so it draws every character it covers, and the language
				// font only receives characters Helvetica lacks.
				selector.addFont(FontFactory.getFont(BaseFont.HELVETICA, FontFactory.defaultEncoding, false));
				addFont(userLanguage);
			} catch (IOException | DocumentException e) {
				log.log(Level.WARNING, "{0} occurred while including font for the user locale : {1}", new Object[] { e.getClass().getSimpleName(), e });
			}
		}
	}

	/**
	 * Chooses one BaseFont for the user's language, falling back to Helvetica in Cp1252 when no
	 * .fontname is configured, when an external file is missing, or when font creation throws.
	 * External fonts are created from their file path, others by name, with an empty encoding when
	 * none is configured. For language ru with the OpenSans file present, the result is that file
	 * in Cp1251; with the file absent, Helvetica.
	 */
	public BaseFont getBaseFont() {
		String languageName = I18NUserUtil.getLocale().getLanguage();
		BaseFont bf = null;
		try {

			// Created up front so every fallback path returns the same Helvetica font.
			bf = BaseFont.createFont(BaseFont.HELVETICA, "Cp1252", false);
			String fontName = fontProps.getProperty(languageName + ".fontname");
			String isExternal = fontProps.getProperty(languageName + ".isExternalFont");
			if (fontName == null) {
				return bf;
			}
			String encoding = fontProps.getProperty(languageName + ".encoding") != null ? fontProps.getProperty(languageName + ".encoding") : "";
			if ("true".equals(isExternal)) {
				String font_url = fontProps.getProperty(languageName + ".url");
				// The answer is cached per font name, so a file added after the first check is not
				// noticed by this instance.
				if (checkIfFontFilePresent(fontName, font_url)) {

					return BaseFont.createFont(font_url, encoding, false);
				}
				log.log(Level.WARNING, "Font file is not present on the specified URL: {0} ", font_url);
				return bf;
			}

			return BaseFont.createFont(fontName, encoding, false);

		} catch (DocumentException de) {
			log.log(Level.WARNING, "DocumentException occurred while getting base_font for the user locale : " + de);
		} catch (IOException ioe) {
			log.log(Level.WARNING, "IOException occurred while getting base_font for the user locale : " + ioe);
		}
		return bf;
	}

	/**
	 * Memoises File.exists in extFontMap by font name; a name first checked with one path keeps
	 * that answer even if later asked with another path.
	 */
	private boolean checkIfFontFilePresent(String fontName, String fontURL) {

		if (extFontMap.get(fontName) != null) {
			return extFontMap.get(fontName);
		}

		boolean isFileExists = new File(fontURL).exists();
		extFontMap.put(fontName, isFileExists);
		return isFileExists;
	}

	/**
	 * Derives every theme font from the one base font so all text shares its glyph coverage; only
	 * size, style and colour differ, e.g. headText is 13pt bold while contentSmallText is 8pt
	 * normal.
	 */
	private void updateFontFields(BaseFont font) {
		titleText = new Font(font, 10, Font.BOLD, Color.BLACK);
		subTitleText = new Font(font, 10, Font.BOLD, new Color(0x336699));
		head2Text = new Font(font, 10, Font.BOLD, new Color(0xF26522));
		headText = new Font(font, 13, Font.BOLD, new Color(0xF26522));
		contentBoldText = new Font(font, 10, Font.BOLD, Color.BLACK);
		contentText = new Font(font, 10, Font.NORMAL, Color.BLACK);
		contentMidText = new Font(font, 9, Font.NORMAL, Color.BLACK);
		contentSmallText = new Font(font, 8, Font.NORMAL, Color.BLACK);
		contentWarText = new Font(font, 10, Font.NORMAL, Color.RED);
		linkText = new Font(font, 10, Font.NORMAL, Color.BLUE);
		contentGreenMidText = new Font(font, 9, Font.NORMAL, new Color(0x7CBF62));
		headerCell = new Font(font, 11, Font.BOLD);
		labelCell = new Font(font, 12, Font.BOLD);
	}

	/**
	 * Only logs; the document is not modified at its end.
	 */
	public void endPDFDoc(javax.servlet.ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter) {
		try {
			log.log(Level.INFO, "End of Pdf doc called");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cell unchanged; boxType is not consulted.
	 */
	public com.lowagie.text.Element renderCellInBox(javax.servlet.ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, PdfPCell cell, String boxType) {
		log.log(Level.INFO, "Inside Render cell in box called");
		return cell;
	}

	/**
	 * Gives each layout cell 0.5pt padding and a 0.5pt border on all four sides in the shared
	 * border colour, regardless of boxType.
	 */
	public PdfPCell renderCellToAddInLayout(javax.servlet.ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, PdfPCell cell, String boxType) {
		cell.setPadding(0.5f);
		cell.setBorderWidth(0.5f);
		cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT);
		cell.setBorderColor(border);
		return cell;
	}

	/**
	 * Sets margins in iText's left, right, top, bottom order (12, 12, 20, 20), adds the footer
	 * before the summary page, then starts a new page so report content follows on a fresh page.
	 * An exception is printed and the remaining steps are skipped.
	 */
	public void startPDFDoc(javax.servlet.ServletContext sc, ViewContext viewContext, Document doc, PdfWriter pdfWriter) {
		try {
			doc.setMargins(12f, 12f, 20f, 20f);

			addFooter(doc);
			HttpServletRequest request = viewContext.getRequest();
			// REPORTTITLE takes precedence over Title; with neither present, addSummaryPage adds
			// nothing.
			String title = request.getParameter("REPORTTITLE");
			if (title == null) {
				title = request.getParameter("Title");
			}

			addSummaryPage(doc, title);
			doc.newPage();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A HeaderFooter created as numbered appends the page number after the phrase, giving for
	 * example "Page  : 3" centred without a border, in plain Helvetica 8pt rather than the locale
	 * font.
	 */
	public void addFooter(Document pdfDocument) {
		try {
			HeaderFooter footer = new HeaderFooter(new Phrase("Page  : ", new Font(Font.HELVETICA, 8, Font.NORMAL, Color.BLACK)), true);
			footer.setAlignment(HeaderFooter.ALIGN_CENTER);
			footer.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
			pdfDocument.setFooter(footer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a centred one-column table at 70% width: a 100pt blank spacer, the title, a 16pt
	 * spacer, then a generated-by line with the user's audit name (or the localised System label
	 * when no login is available) and the current time. Nothing is added when the title is null.
	 */
	public void addSummaryPage(Document document, String titleString) {
		try {
			if (titleString != null) {
				PdfPTable table = new PdfPTable(1);
				table.setWidthPercentage(70f);
				table.getDefaultCell().setBorder(0);
				table.setHorizontalAlignment(Element.ALIGN_CENTER);
				PdfPCell empty = new PdfPCell(new Phrase("", titleText));
				empty.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
				empty.setFixedHeight(100);
				table.addCell(empty);
				PdfPCell title = new PdfPCell(new Phrase(titleString, titleText));
				title.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
				title.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(title);
				// The spacer cell is reused at 16pt for the gap below the title, after being added
				// once at 100pt above it.
				empty.setFixedHeight(16);
				table.addCell(empty);
				String loginUser = "";
				String name = I18NUserUtil.getMsg("java.PMPPDFTheme.System");
				if (PasstrixliteUtil.isCredentialAvailable()) {
					loginUser = PasstrixliteUtil.getLoginName();
					Long loginUserId = PersistenceHandler.getUserId(loginUser);

					name = PMPUtils.getUserAuditName(loginUserId);
				}
				// The default line joins the localised message, a space and the date in "EEE, d
				// MMM yyyy HH:mm" form; in MSP mode it is replaced by a message that also names
				// the organization of the current thread, with no space before the date.
				title = new PdfPCell(new Phrase(I18NUserUtil.getMsg("java.PMPPDFTheme.Generated_by_name__on", name) + " " + ClientUtil.getCurrentDate("EEE, d MMM yyyy HH:mm"), contentBoldText));
				if (MSPUtil.isMSPEnabled) {
					String orgName = OrganizationUtil.getInstance().getOrganizationName(MSPUtil.getOrgIdLongFromThreadLocal());
					title = new PdfPCell(new Phrase(I18NUserUtil.getMsg("java.PMPPDFTheme.Generated_by_name_orgName_on", name, orgName) + ClientUtil.getCurrentDate("EEE, d MMM yyyy HH:mm"), contentBoldText));
				}
				title.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
				title.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(title);
				document.add(table);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Applies the style named by styleClass: a Chunk gets its font, a PdfPCell gets alignment,
	 * padding, borders and background, and an unknown class changes nothing. Afterwards any Chunk
	 * with content is rebuilt through the font selector and a Phrase is returned in its place, so
	 * callers must accept a different Element type than they passed in.
	 */
	@Override
	public com.lowagie.text.Element updateThemeAttributes(javax.servlet.ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, com.lowagie.text.Element el, String styleClass) {
		if (styleClass.equals("tableHeader")) {
			if (el instanceof Chunk) {
				Chunk headerChunk = (Chunk) el;
				headerChunk.setFont(contentBoldText);
			} else if (el instanceof PdfPCell) {
				PdfPCell headerCell = (PdfPCell) el;
				headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
				headerCell.setVerticalAlignment(Element.ALIGN_TOP);
				headerCell.setPadding(5);
				headerCell.setBorderWidth(0);
				headerCell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT);
				headerCell.setBackgroundColor(titlebg);
			}
		}




		else if (styleClass.equals("title")) {
			if (el instanceof Chunk) {
				Chunk titleChunk = (Chunk) el;
				HttpServletRequest request = vc.getRequest();
				// With a RESOURCENAME attribute, a title chunk "Audit" and attribute "db01"
				// becomes "Audit - db01".
				if (request.getAttribute("RESOURCENAME") != null) {
					titleChunk.append(" - " + request.getAttribute("RESOURCENAME"));
				}
				titleChunk.setFont(titleText);
			} else if (el instanceof PdfPCell) {
				PdfPCell headerCell = (PdfPCell) el;
				headerCell.setPadding(6);
				headerCell.setBorder(0);
				headerCell.setVerticalAlignment(Element.ALIGN_TOP);
				headerCell.setBackgroundColor(Color.WHITE);
			}
		}




		else if (styleClass.equals("headerCell")) {
			if (el instanceof Chunk) {
				Chunk headerChunk = (Chunk) el;
				headerChunk.setFont(this.headerCell);
			} else if (el instanceof PdfPCell) {
				PdfPCell headerCell = (PdfPCell) el;
				headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
				headerCell.setBorder(0);
				headerCell.setPadding(1);
				// Only the bottom side keeps a border, drawn 2pt wide in white so header cells are
				// visually separated from the rows below.
				headerCell.enableBorderSide(PdfPCell.BOTTOM);
				headerCell.setBorderWidthBottom(2f);
				headerCell.setBorderColorBottom(Color.white);
				Color col = new Color(Integer.parseInt("F5F5F5", 16));
				headerCell.setBackgroundColor(col);
			}
		}

		else if (styleClass.equals("labelCell")) {
			if (el instanceof Chunk) {
				Chunk headerChunk = (Chunk) el;
				headerChunk.setFont(labelCell);
			} else if (el instanceof PdfPCell) {
				PdfPCell headerCell = (PdfPCell) el;
				headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				headerCell.setPadding(3);
				headerCell.setBorderWidth(0);
				headerCell.setBorder(0);
				Color col = new Color(Integer.parseInt("BFD2E3", 16));
				headerCell.setBackgroundColor(col);
			}
		}

		else if (styleClass.equals("evenRow")) {
			if (el instanceof Chunk) {
				Chunk headerChunk = (Chunk) el;
				headerChunk.setFont(contentText);
			} else if (el instanceof PdfPCell) {
				PdfPCell headerCell = (PdfPCell) el;
				headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
				headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

				headerCell.setPadding(3.5f);
				headerCell.setBorderWidth(0f);
				headerCell.setBorder(0);
				headerCell.setBackgroundColor(Color.white);
			}
		} else if (styleClass.equals("oddRow")) {
			if (el instanceof Chunk) {
				Chunk headerChunk = (Chunk) el;
				headerChunk.setFont(contentText);
			} else if (el instanceof PdfPCell) {
				PdfPCell headerCell = (PdfPCell) el;
				headerCell.setHorizontalAlignment(Element.ALIGN_LEFT);
				headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				headerCell.setPadding(3.5f);
				headerCell.setBorderWidth(0f);
				headerCell.setBorder(0);
				headerCell.setBackgroundColor(graphbg);
			}
		} else if (styleClass.equals("boxHeader")) {
			if (el instanceof Chunk) {
				Chunk ck = (Chunk) el;
				ck.setFont(contentBoldText);
			} else if (el instanceof PdfPCell) {
				PdfPCell cell = (PdfPCell) el;
				cell.setBorderWidth(0f);
				cell.setBorder(PdfPCell.TOP | PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT);
				cell.setBackgroundColor(border);
			}
		}

		if (el instanceof Chunk) {
			String content = ((Chunk) el).getContent();
			if (content != null) {
				// The selector splits the text by which font can draw each character, so a string
				// mixing Latin and Cyrillic yields Helvetica and the locale font pieces in one
				// Phrase.
				Phrase ph = selector.process(content);
				return ph;
			}
		}

		// Cells and chunks without content are returned as the same object, restyled in place.
		return el;
	}

	@Override
	public Color getTitleBgColor() {
		return titlebg;
	}

	@Override
	public Color getGraphBgColor() {
		return graphbg;
	}

	@Override
	public Color getBorderColor() {
		return border;
	}

	@Override
	public Color getBorderLightColor() {
		return borderLight;
	}

	@Override
	public Color getSeparatorColor() {
		return separator;
	}

	@Override
	public Font getTitleTextFont() {
		return titleText;
	}

	@Override
	public Font getHeadTextFont() {
		return headText;
	}

	@Override
	public Font getHead2TextFont() {
		return head2Text;
	}

	@Override
	public Font getContentTextFont() {
		return contentText;
	}

	@Override
	public Font getContentBoldTextFont() {
		return contentBoldText;
	}

	@Override
	public Font getContentSmallTextFont() {
		return contentSmallText;
	}

	@Override
	public Font getContentWarTextFont() {
		return contentWarText;
	}

	@Override
	public String getThemeDir() {
		return themeDir;
	}

	@Override
	public Font getContentMidTextFont() {
		return contentMidText;
	}

	@Override
	public Font getlinkTextFont() {
		return linkText;
	}

	@Override
	public Font contentGreenMidTextFont() {
		return contentGreenMidText;
	}

	/**
	 * Creates an A4 page with all margins zero; startPDFDoc later replaces them with 12, 12, 20
	 * and 20. The view context is not used.
	 */
	public Document getDocument(ViewContext vc) {

		Document document = new Document(PageSize.A4, 0f, 0f, 0f, 0f);
		return document;
	}

	@Override
	public Font getsubTitleTextFont() {
		return subTitleText;
	}

	/**
	 * Uses iText's built-in HeiseiKakuGo-W5 CJK font with the UniJIS-UCS2-H encoding, not embedded
	 * in the PDF; on failure the stack trace is printed and null is returned, which the
	 * constructor then passes to updateFontFields.
	 */
	public static BaseFont getJPBaseFont() {
		BaseFont jpBaseFont = null;
		try {
			jpBaseFont = BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H", BaseFont.NOT_EMBEDDED);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jpBaseFont;
	}

	/**
	 * Compact variant of the summary header: a full-width coloured banner 50pt high holding the
	 * logo, then, when a title is given, a left-aligned 14pt bold title and a generated-by line.
	 * Fonts reuse the base font of titleText so locale glyph coverage carries over. Failures are
	 * logged at SEVERE instead of printed.
	 */
	public void addCompactHeader(Document document, String titleString) {
		try {
			PdfPTable headerTable = new PdfPTable(1);
			headerTable.setWidthPercentage(100f);
			headerTable.setSpacingAfter(12f);

			PdfPCell logoCell = new PdfPCell();
			logoCell.setBackgroundColor(new Color(0x2B79B9));
			logoCell.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
			logoCell.setFixedHeight(50f);
			logoCell.setPaddingLeft(5f);
			logoCell.setPaddingTop(3f);
			try {
				String logoFileName = MSPUtil.getLogoFileName();
				// iText's Image does not load SVG, so a logo named logo.svg is looked up as
				// logo.png under SERVER_HOME.
				if (logoFileName.endsWith(".svg")) {
					logoFileName = logoFileName.replace(".svg", ".png");
				}
				Image logo = Image.getInstance(SERVER_HOME + "/" + logoFileName);
				// Scaling keeps the aspect ratio within 150 by 44pt, which fits the 50pt-high cell
				// with its 3pt top padding.
				logo.scaleToFit(150f, 44f);
				logoCell.addElement(logo);
			} catch (Exception e) {
				// The header is rendered without a logo if it can't be loaded
			}
			headerTable.addCell(logoCell);
			document.add(headerTable);

			// The logo banner has already been added, so a null title still yields a header with
			// just the banner.
			if (titleString != null) {
				BaseFont bfCompact = titleText.getBaseFont();
				Font compactTitleFont = new Font(bfCompact, 14, Font.BOLD, new Color(0x333333));
				Font compactGenByFont = new Font(bfCompact, 10, Font.NORMAL, new Color(0x778899));

				PdfPTable infoTable = new PdfPTable(1);
				infoTable.setWidthPercentage(100f);
				infoTable.getDefaultCell().setBorder(com.lowagie.text.Rectangle.NO_BORDER);

				PdfPCell titleCell = new PdfPCell(new Phrase(titleString, compactTitleFont));
				titleCell.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
				titleCell.setPaddingTop(4f);
				titleCell.setPaddingBottom(10f);
				titleCell.setHorizontalAlignment(Element.ALIGN_LEFT);
				infoTable.addCell(titleCell);

				String loginUser = "";
				String name = I18NUserUtil.getMsg("java.PMPPDFTheme.System");
				if (PasstrixliteUtil.isCredentialAvailable()) {
					loginUser = PasstrixliteUtil.getLoginName();
					Long loginUserId = PersistenceHandler.getUserId(loginUser);
					name = PMPUtils.getUserAuditName(loginUserId);
				}
				// Same audit-name logic as addSummaryPage, but the date uses SimpleDateFormat with
				// the JVM default locale and time zone in "MMM-dd-yyyy HH:mm:ss" form.
				PdfPCell subtitle = new PdfPCell(new Phrase(I18NUserUtil.getMsg("java.PMPPDFTheme.Generated_by_name__on", name) + " " + new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(new Date()), compactGenByFont));
				if (MSPUtil.isMSPEnabled) {
					String orgName = OrganizationUtil.getInstance().getOrganizationName(MSPUtil.getOrgIdLongFromThreadLocal());
					subtitle = new PdfPCell(new Phrase(I18NUserUtil.getMsg("java.PMPPDFTheme.Generated_by_name_orgName_on", name, orgName) + (new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(new Date())), compactGenByFont));
				}
				subtitle.setBorder(com.lowagie.text.Rectangle.NO_BORDER);
				subtitle.setPaddingTop(0f);
				subtitle.setPaddingBottom(4f);
				subtitle.setHorizontalAlignment(Element.ALIGN_LEFT);
				infoTable.addCell(subtitle);

				document.add(infoTable);
			}
		} catch (Exception ex) {
			log.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}
}
