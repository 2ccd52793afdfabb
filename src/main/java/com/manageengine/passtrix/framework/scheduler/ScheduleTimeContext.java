/*
 * An immutable value: all three fields are final and set only by the constructor, which lets
 * ScheduleConstants share single instances through its map.
 */
package com.manageengine.passtrix.framework.scheduler;

/**
 * One schedule option offered in the schedule forms: its message key, value and whether it is
 * selected.
 */
public class ScheduleTimeContext {
    private final String displayName;
    private final String value;
    private final boolean status;

    public ScheduleTimeContext(String displayName, String value, boolean status) {
        this.displayName = displayName;
        this.value = value;
        this.status = status;
    }

    /** The message key of the option's name. */
    public String getDisplayName() {
        return displayName;
    }

    public String getValue() {
        return value;
    }

    /**
     * Fixed at construction; marking another option as selected means building a new instance.
     */
    public boolean getStatus() {
        return status;
    }
}
