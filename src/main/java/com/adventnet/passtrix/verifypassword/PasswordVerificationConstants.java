/*
 * Central string constants for the password verification feature: the sync-status values, the
 * verification states and the schedule types, plus two numeric settings for the verification work.
 */
package com.adventnet.passtrix.verifypassword;

import com.adventnet.passtrix.MSPUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

public class PasswordVerificationConstants
{
    public static final String NOREMOTECONNECTION = "NoRemoteConnection";

    public static final String NOCONNECTION = "NoConnection";
    
    public static final String ONEWAYAGENT = "OneWayAgent";
    
    public static final String TWOWAYAGENT = "TwoWayAgent";

    public static final String VERIFYSYNCHRONIZATION = "VerifySynchronization";
    
    public static final String SUPPORTED = "Supported";

    public static final String NOTSUPPORTED = "NotSupported";
    
    public static final String INVALID = "InValid";

    public static final String VALID = "Valid";

    public static final String YET_TO_VERIFIED = "YetToVerified";

    public static final String VERIFIED = "Verified";
    
    public static final String GLOBALLEVEL = "GlobalLevel";
    
    public static final String GLOBALLEVEL_ONDEMAND = "GlobalLevelOnDemand";

    public static final String GROUPLEVEL = "GroupLevel";
    
    public static final String GROUPLEVEL_ONDEMAND = "GroupLevelOnDemand";
    
    /**
     * Fixed at ten and not read anywhere in this document.
     */
    public static final byte VERIFY_BUCKET = 10;
    
    /**
     * Read once when the class loads, from an MSP or a non-MSP system property depending on
     * MSPUtil.isMSPEnabled, with "10" as the default. The byte cast wraps values above 127, so 200
     * becomes -56. A non-numeric value throws NumberFormatException during class initialization.
     */
    public static final byte VERIFY_THREAD_COUNT = (byte)(Integer.parseInt(MSPUtil.isMSPEnabled ? PasstrixliteUtil.getSystemProperty("verify.msp.thread.count", "10") : PasstrixliteUtil.getSystemProperty("verify.non.msp.thread.count", "10")));
    
}
