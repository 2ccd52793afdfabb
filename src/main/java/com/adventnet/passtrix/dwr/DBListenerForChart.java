/*
 * Turns audit-table change messages into chart pushes for one page. The constructor subscribes the
 * listener. Each message then either unsubscribes it, once the page is gone, or runs pushChart
 * through the bound refresh. pushChart reads the user's timeline, builds the chart JSON and hands
 * it to the subclass's send. The page session and user are fixed per listener, so each open page
 * has its own subscription.
 */
package com.adventnet.passtrix.dwr;

import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.fw.thread.Threads;
import com.adventnet.passtrix.utils.DashBoardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.directwebremoting.ScriptSession;
import org.json.JSONObject;

/**
 * Keeps one dashboard activity chart of a browser page current: it listens for rows added to the
 * audit table and then sends the page the chart rebuilt over the timeline the user last chose.
 */
abstract class DBListenerForChart implements MessageListener {

    private static final Logger LOGGER = Logger.getLogger(DBListenerForChart.class.getName());
    static final String DATA_MODEL_TOPIC = "DataModelTopic"; //No I18N
    /** The timeline of a user who has not chosen one yet. */
    static final String DEFAULT_TIMELINE = "DAYS"; //No I18N
    static final String CHART_TYPE = "line"; //No I18N

    private final ScriptSession scriptSession;
    private final Long userId;
    private final String chart;
    private final String timeLineParamName;
    /** The refresh, bound to the organization of the request that opened the page. */
    private final Runnable refresh;

    DBListenerForChart(ScriptSession scriptSession, Long userId, String chart, String timeLineParamName) {
        this.scriptSession = scriptSession;
        this.userId = userId;
        this.chart = chart;
        this.timeLineParamName = timeLineParamName;
        // Set before subscribing, so a message that arrives during construction already finds
        // refresh in place.
        this.refresh = Threads.createRunnable(this::pushChart);
        List<String> tables = new ArrayList<>();
        tables.add(MSPUtil.getAuditTableName());
        DataObjectFilter filter = new DataObjectFilter();
        filter.setTableList(tables);
        // The filter limits messages to changes of the audit table. Subscribing here exposes the
        // listener before a subclass constructor ends; subclasses keep no fields of their own, so
        // send works at once.
        Messenger.subscribe(DATA_MODEL_TOPIC, this, true, filter);
    }

    @Override
    public void onMessage(Object message) {
        // A closed page ends the subscription on the next message, so listeners do not pile up for
        // pages no longer open.
        if (scriptSession == null || scriptSession.isInvalidated()) {
            Messenger.unsubscribe(DATA_MODEL_TOPIC, this);
            return;
        }
        refresh.run();
    }

    private void pushChart() {
        try {
            // Read on every push, so a timeline the user changes takes effect from the next audit
            // row.
            String timeLine = DashBoardUtils.getTimeLineParamFromDB(userId, timeLineParamName);
            JSONObject chartJson = DashBoardUtils.getMainDashBoardJson(timeLine == null ? DEFAULT_TIMELINE : timeLine, CHART_TYPE, userId, chart);
            Properties chartProps = new Properties();
            chartProps.put("json", chartJson.toString()); //No I18N
            send(scriptSession, chartProps);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, e.getMessage(), e);
        }
    }

    /** Sends the rebuilt chart to the page. */
    abstract void send(ScriptSession session, Properties chartProps);
}
