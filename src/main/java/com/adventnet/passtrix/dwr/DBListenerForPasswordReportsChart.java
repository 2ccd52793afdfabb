/*
 * Binds the chart listener to the PASSWORDREPORT chart, reads its timeline from the
 * TIMELINEPARAMFORCHARTFORPASSWORDS setting, and delivers rebuilt charts through
 * DWRPasswordReportsChart.
 */
package com.adventnet.passtrix.dwr;

import java.util.Collection;
import java.util.Properties;

import org.directwebremoting.ScriptSession;

/**
 * Keeps the password activity chart (PASSWORDREPORT) of a dashboard page current.
 */
public class DBListenerForPasswordReportsChart extends DBListenerForChart {

    public DBListenerForPasswordReportsChart(String scriptSessionId, ScriptSession scriptSession, Collection sessions, Long userId) {
        // The base constructor subscribes at once, so the page gets updates from this call on.
        super(scriptSession, userId, "PASSWORDREPORT", "TIMELINEPARAMFORCHARTFORPASSWORDS"); //No I18N
    }

    @Override
    void send(ScriptSession session, Properties chartProps) {
        DWRPasswordReportsChart.DWRPasswordReportsChartUpdate(session, chartProps);
    }
}
