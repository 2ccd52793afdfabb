/*
 * Holds one schedule option's display name, value and status flag. ScheduleConstants builds its
 * options map through getContext, which is the only way to create one because the constructor is
 * private.
 */
package com.adventnet.passtrix.schedule;

import com.adventnet.passtrix.I18NUserUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

class ScheduleTimeContext {
    private static final Logger LOGGER = Logger.getLogger(ScheduleTimeContext.class.getName());
    private String displayName;
    private String value;
    private boolean status;

    private ScheduleTimeContext(final String dispalyName, final String value, final boolean status) {
        this.setDisplayName(dispalyName);
        this.setValue(value);
        this.setStatus(status);
    }

    /**
     * Localizes the display name once, at creation. If the lookup throws, the error is logged and
     * the raw key is stored instead, so a context is always returned.
     */
    public static ScheduleTimeContext getContext(final String dispalyName, final String value, final boolean status) {
        ScheduleTimeContext timeContext = null;
        try {
            timeContext = new ScheduleTimeContext(I18NUserUtil.getMsg(dispalyName), value, status);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            timeContext = new ScheduleTimeContext(dispalyName, value, status);
        }
        return timeContext;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String dispalyName) {
        this.displayName = dispalyName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}
