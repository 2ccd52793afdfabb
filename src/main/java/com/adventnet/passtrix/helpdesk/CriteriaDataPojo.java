/*
 * Carries a requested access window from the request check to a later ticket check on the same
 * thread. getInstance gives each thread its own object, created on first use, so what one thread
 * sets is read back only on that thread.
 */
package com.adventnet.passtrix.helpdesk;

/**
 * The access window an access-control request asks for, handed from the request check to the
 * ticketing system check that compares it with the ticket's window. Each thread holds its own, so
 * concurrent requests do not see each other's window.
 */
public class CriteriaDataPojo {

    /**
     * withInitial creates the object the first time a thread asks for it. It then lives as long as
     * the thread, and getInstance never replaces it.
     */
    private static final ThreadLocal<CriteriaDataPojo> INSTANCE = ThreadLocal.withInitial(CriteriaDataPojo::new);

    private String startTime;
    private String endTime;
    private boolean timeSysPropEnabled;

    public static CriteriaDataPojo getInstance() {
        return INSTANCE.get();
    }

    public String startTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String endTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /** Whether the window is set and still to be checked against the ticket. */
    public boolean isTimeSysPropEnabled() {
        return timeSysPropEnabled;
    }

    public void setTimeSysPropEnabled(boolean timeSysPropEnabled) {
        this.timeSysPropEnabled = timeSysPropEnabled;
    }
}
