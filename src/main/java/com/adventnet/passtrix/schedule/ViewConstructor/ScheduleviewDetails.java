/*
 * Per-request holder passed to a view's join and criteria hooks. The three constructors differ
 * only in setting `userID`, `profileType` or neither, leaving the others null. No constructor sets
 * `selectQuery`, and the hooks dereference it, so it must be assigned before they run.
 */
package com.adventnet.passtrix.schedule.ViewConstructor;

import com.adventnet.ds.query.SelectQuery;

public class ScheduleviewDetails {
    public String viewType;
    public String langID;
    public String filterName;
    public SelectQuery selectQuery;
    /**
     * The user view's criteria reads this id to find managed groups.
     */
    public Long userID;
    public String profileType;
    public String viewSelectQuery;
    
    public ScheduleviewDetails(final String viewType, final String langId, final String filterName) {
        this.viewType = viewType;
        this.langID = langId;
        this.filterName = filterName;
    }
    
    public ScheduleviewDetails(final String viewType, final String langId, final String filterName, final Long userId) {
        this.viewType = viewType;
        this.langID = langId;
        this.filterName = filterName;
        this.userID = userId;
    }
    
    public ScheduleviewDetails(final String viewType, final String langId, final String filterName, final String profileType) {
        this.viewType = viewType;
        this.langID = langId;
        this.filterName = filterName;
        this.profileType = profileType;
    }
}
