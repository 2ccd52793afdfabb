/*
 * Adds two scheduler flags to the base schedule context. A caller fills in the form fields and
 * these flags, then hands the context to SchedulerInterface.createSchedule.
 */
package com.manageengine.passtrix.framework.scheduler;

/**
 * A schedule to create through the scheduler API: the form fields and retry settings of
 * com.adventnet.passtrix.ScheduleContext, plus how the scheduler treats the schedule.
 */
public class ScheduleContext extends com.adventnet.passtrix.ScheduleContext {

    /** An hourly LDAP sync runs as a periodic schedule, every other hourly schedule as a daily one. */
    private boolean ldapSchedule = false;
    /** Runs missed while the server was down are skipped unless a caller asks for them. */
    private boolean skipMissedSchedule = true;

    public ScheduleContext() {
        // Only delegates to the parent; the two flags keep their initial values, LDAP off and
        // skip-missed on.
        super();
    }

    public boolean isLDAPSchedule() {
        return ldapSchedule;
    }

    public void setLDAPSchedule(boolean ldapSchedule) {
        this.ldapSchedule = ldapSchedule;
    }

    public boolean getSkipMissedSchedule() {
        return skipMissedSchedule;
    }

    public void setSkipMissedSchedule(boolean skipMissedSchedule) {
        this.skipMissedSchedule = skipMissedSchedule;
    }
}
