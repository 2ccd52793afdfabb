/*
 * Key names under which WhatsNewUtil writes feature entries and upgrade details. Several values
 * differ from their constant names; for example, HELP maps to "helpLink" and PREVISION_VERSION to
 * "previousVersion".
 */
package com.adventnet.passtrix.productupdate;

public class WhatsNewConstant {
    public static final String VERSION = "version";
    public static final String TITLE = "title";
    public static final String BUILD_NO = "buildNo";
    public static final String DESCRIPTION = "description";
    public static final String RELASE_NOTE = "releaseNote";
    public static final String HELP = "helpLink";
    public static final String DATE = "date";
    public static final String PREVISION_VERSION = "previousVersion";
    public static final String UPGRADED_VERSION = "upgradedVersion";
    public static final String UPDATION_TIME = "updationTime";

}
