/*
 * Declares the styling contract that PDF report rendering uses on top of the base theme: colours,
 * named fonts, a theme directory and a shared image folder path.
 */
package com.adventnet.passtrix.client.pdf;

import com.adventnet.client.view.pdf.PDFTheme;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.lowagie.text.Font;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.awt.Color;
import java.io.File;

public interface PDFThemeExt extends PDFTheme {

	/**
	 * Fixed when the interface initialises: the cloud layout climbs two levels above server.dir,
	 * otherwise it points into the webapp's themes/passtrix/images under the product home
	 * directory.
	 */
	static final String SERVER_HOME = PasstrixliteUtil.getSystemProperty("server.dir") + (StandAloneUtils.IS_CLOUD ? (File.separator + ".." + File.separator + ".." + File.separator + "themes" + File.separator + "passtrix" + File.separator + "images") : "/webapps/" + ProductUtil.getHomeDirectory() + "/themes/passtrix/images");

	public Color getTitleBgColor();

	public Color getGraphBgColor();

	public Color getBorderColor();

	public Color getBorderLightColor();

	public Color getSeparatorColor();

	public Font getTitleTextFont();

	public Font getHeadTextFont();
	public Font getHead2TextFont();

	public Font getContentTextFont();
	public Font getContentBoldTextFont();

	public Font getContentSmallTextFont();
	public Font getContentWarTextFont();
	public Font getContentMidTextFont();
	public Font getlinkTextFont();

	public String getThemeDir();
	public Font contentGreenMidTextFont();
	public Font getsubTitleTextFont();
}
