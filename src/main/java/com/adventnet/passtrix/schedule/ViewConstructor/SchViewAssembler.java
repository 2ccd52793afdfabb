/*
 * Registry of schedule list views keyed by view type, holding each view's join hook, criteria
 * function and filter labels. The static initializer creates the map before calling
 * `ScheduleViewDataFeeder.loadScheduleData`, which registers views back through `setData`.
 * Reversing that order would hit a null map.
 */
package com.adventnet.passtrix.schedule.ViewConstructor;

import com.adventnet.ds.query.Criteria;

import java.util.HashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONArray;

public class SchViewAssembler {
    private static final HashMap<String, SchViewAssembler> SCHEDULEVIEWMAP;
    public String viewType;
    private Consumer<ScheduleviewDetails> joinColumns;
    private Function<ScheduleviewDetails, Criteria> addCriteria;
    private JSONArray filters = new JSONArray();
    public String allFilter;
    public String dailyFilter;
    public String weeklyFilter;
    public String monthlyFilter;
    public String hourlyFilter;
    public String yearlyFilter;
    public String onceFilter;
    
    static {
        SCHEDULEVIEWMAP = new HashMap<String, SchViewAssembler>();
        ScheduleViewDataFeeder.loadScheduleData();
    }
    
    public SchViewAssembler() {
    	
    }
    
    /**
     * Copies the feeder's hooks and its filters array reference. Registering an existing view type
     * replaces the earlier entry.
     */
    public static void setData(final ScheduleViewDataFeeder schViewObj) {
        final SchViewAssembler obj = new SchViewAssembler();
        obj.viewType = schViewObj.viewType;
        obj.joinColumns = schViewObj.joinColumns;
        obj.addCriteria = schViewObj.addCriteria;
        obj.filters = schViewObj.filters;
        SCHEDULEVIEWMAP.put(obj.viewType, obj);
    }
    
    /**
     * An unregistered view type yields null from the map, and the field access then throws a
     * NullPointerException.
     */
    public static final Consumer<ScheduleviewDetails> getJoinColumns(final String viewType) {
        return SCHEDULEVIEWMAP.get(viewType).joinColumns;
    }
    
    public static final Function<ScheduleviewDetails, Criteria> getCertia(final String viewType) {
        return SCHEDULEVIEWMAP.get(viewType).addCriteria;
    }
    
    public static final JSONArray getFilters(final String viewType) {
        return SCHEDULEVIEWMAP.get(viewType).filters;
    }
}
