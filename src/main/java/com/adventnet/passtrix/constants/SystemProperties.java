/*
 * Names framework system-property keys and reports whether developer mode is on.
 */
package com.adventnet.passtrix.constants;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

public class SystemProperties {

    //String properties
    public static final String URL_CONNECTION_TIMEOUT="url.connection.timeout";
    public static final String THREADS_LOG_PRINT="fw.threads.devmode";
    public static final String THREADS_FW_POOL_SIZE="fw.threads.poolsize";
    
    /**
     * Boolean.valueOf is true only for "true" in any case, so an unset or any other developer.mode
     * value means off.
     */
    public static boolean isDeveloperModeON() {
        return Boolean.valueOf(PasstrixliteUtil.getSystemProperty("developer.mode", "false"));
    }
    
}
