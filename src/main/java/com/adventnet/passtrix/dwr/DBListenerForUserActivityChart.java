/*
 * Binds the chart listener to the USERACTIVITY chart, reads its timeline from the
 * TIMELINEPARAMFORCHARTFORUSERS setting, and delivers rebuilt charts through DWRUserActivityChart.
 */
package com.adventnet.passtrix.dwr;

import java.util.Collection;
import java.util.Properties;

import org.directwebremoting.ScriptSession;

/**
 * Keeps the user activity chart (USERACTIVITY) of a dashboard page current.
 */
public class DBListenerForUserActivityChart extends DBListenerForChart {

    public DBListenerForUserActivityChart(String scriptSessionId, ScriptSession scriptSession, Collection sessions, Long userId) {
        // The base constructor subscribes at once, so the page gets updates from this call on.
        super(scriptSession, userId, "USERACTIVITY", "TIMELINEPARAMFORCHARTFORUSERS"); //No I18N
    }

    @Override
    void send(ScriptSession session, Properties chartProps) {
        DWRUserActivityChart.DWRUserActivityChartUpdate(session, chartProps);
    }
}
