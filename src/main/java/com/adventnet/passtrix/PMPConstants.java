package com.adventnet.passtrix;

import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

/**
 * Constants of the program, and the SQL of the resource and password views.
 */
public class PMPConstants {

    /** The largest id the program hands out; ids of other servers start at half of it. */
    public static final long PMP_MAX_VALUE = Long.MAX_VALUE;

    /**
     * The .NET version of the Windows helpers; "" where there are none (any system but Windows).
     */
    public static String dotNetVersion = ClientUtil.isWindows ? PasstrixliteUtil.getSystemProperty("dotnet.version", "") : ""; //No I18N

    /** The running discovery thread, if any. */
    public static Thread discoveryService = null;

    public static String getAutoLogonGroupBy() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getAutoLogonGroupBy");
    }

    public static String getCriteriaGroupQuery() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getCriteriaGroupQuery");
    }

    public static String getFavAutoLogonPasswords() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getFavAutoLogonPasswords");
    }

    public static String getFavouritePasswords() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getFavouritePasswords");
    }

    public static String getGroupByString(boolean a0) {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getGroupByString");
    }

    public static String getPasswordQuery() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getPasswordQuery");
    }

    public static String getRecentAutoLogonPasswords() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getRecentAutoLogonPasswords");
    }

    public static String getRecentPasswords() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getRecentPasswords");
    }

    public static String getResQueryWithOutCriGrp() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResQueryWithOutCriGrp");
    }

    public static String getResTabDisabledQuery() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResTabDisabledQuery");
    }

    public static String getResourceGroupQuery1() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceGroupQuery1");
    }

    public static String getResourceGroupQuery2() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceGroupQuery2");
    }

    public static String getResourceQuery() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery");
    }

    public static String getResourceQuery0011() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery0011");
    }

    public static String getResourceQuery006() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery006");
    }

    public static String getResourceQuery1() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery1");
    }

    public static String getResourceQuery10() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery10");
    }

    public static String getResourceQuery11() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery11");
    }

    public static String getResourceQuery12() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery12");
    }

    public static String getResourceQuery13() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery13");
    }

    public static String getResourceQuery14() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery14");
    }

    public static String getResourceQuery15() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery15");
    }

    public static String getResourceQuery2() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery2");
    }

    public static String getResourceQuery3() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery3");
    }

    public static String getResourceQuery4() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery4");
    }

    public static String getResourceQuery5() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery5");
    }

    public static String getResourceQuery6() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery6");
    }

    public static String getResourceQuery7() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery7");
    }

    public static String getResourceQuery8() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery8");
    }

    public static String getResourceQuery9() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceQuery9");
    }

    public static String getResourceTabQuery() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getResourceTabQuery");
    }

    public static String getSuperAdminQuery() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getSuperAdminQuery");
    }

    public static String getSuperAdminResourceQuery() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getSuperAdminResourceQuery");
    }

    public static String getSuperResTabDisabledQuery() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getSuperResTabDisabledQuery");
    }

    public static String getSuperResourceQuery() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getSuperResourceQuery");
    }

    public static String getSuperResourceQuery1() {
        throw new UnsupportedOperationException("Not written yet: PMPConstants.getSuperResourceQuery1");
    }
}
