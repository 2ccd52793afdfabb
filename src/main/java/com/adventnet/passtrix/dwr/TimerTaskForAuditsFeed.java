/*
 * Runs two independent per-user feeds over a shared page registry. The constructor records a
 * user's page, and start creates one daemon Timer per user and feed type. Each tick looks the page
 * up again and stops its own timer once the page is missing or invalidated. Both feeds of a user
 * send to the same page, the one registered most recently.
 */
package com.adventnet.passtrix.dwr;

import com.adventnet.passtrix.fw.thread.Threads;
import com.adventnet.passtrix.utils.AuditsFeedUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.directwebremoting.ScriptSession;
import org.json.JSONObject;

/**
 * The audits feed of the dashboard: for each user with the feed page open, a timer sends the page
 * the latest resource audits and another the latest user audits, every "refresh rate" seconds as
 * configured (RES_AUDITS_FEED_REFRESH_RATE, USER_AUDITS_FEED_REFRESH_RATE; -1 turns a feed off).
 */
public class TimerTaskForAuditsFeed {

    private static final Logger LOGGER = Logger.getLogger(TimerTaskForAuditsFeed.class.getName());

    static final String RESOURCE_AUDIT = "ResourceAudit"; //No I18N
    static final String USER_AUDIT = "UserAudit"; //No I18N

    /** The feed page each user has open (the last one opened). */
    private static final Map<Long, ScriptSession> PAGES = new ConcurrentHashMap<>();
    private static final Map<Long, Timer> RES_AUDIT_TIMERS = new ConcurrentHashMap<>();
    private static final Map<Long, Timer> USER_AUDIT_TIMERS = new ConcurrentHashMap<>();

    /** Registers the feed page the user has just opened. */
    public TimerTaskForAuditsFeed(String scriptSessionsId, ScriptSession scriptSession, Collection sessions, Long userId) {
        if (scriptSession != null && userId != null) {
            // A later page of the same user replaces this one, so from then on ticks send to the
            // newer page.
            PAGES.put(userId, scriptSession);
        }
    }

    /**
     * Starts the user's resource audits feed; with killRunning, a feed already running for the user
     * is stopped first (else the running one is kept).
     */
    public static void startTimerTaskForResAuditsFeed(Long userId, boolean killRunning) throws Exception {
        start(RES_AUDIT_TIMERS, userId, killRunning, RESOURCE_AUDIT, "RES_AUDITS_FEED_REFRESH_RATE", "updateResourceAuditsFeed"); //No I18N
    }

    /** As startTimerTaskForResAuditsFeed, for the user audits feed. */
    public static void startTimerTaskForUserAuditsFeed(Long userId, boolean killRunning) throws Exception {
        start(USER_AUDIT_TIMERS, userId, killRunning, USER_AUDIT, "USER_AUDITS_FEED_REFRESH_RATE", "updateUserAuditsFeed"); //No I18N
    }

    private static void start(Map<Long, Timer> timers, Long userId, boolean killRunning, String auditType, String rateKey, String pageFunction) throws Exception {
        // With killRunning the old feed stops even when the rate is now off, leaving the user with
        // no feed.
        if (killRunning) {
            stop(timers, userId);
        } else if (timers.containsKey(userId)) {
            return;
        }
        // Example: a configured "30" gives 30, so the first send comes 30 seconds after start and
        // then every 30 seconds; "0", "-1" or non-numeric text start nothing.
        long seconds = refreshSeconds(AuditsFeedUtils.getAuditsFeedRefreshInterval(rateKey));
        if (seconds <= 0) {
            return;
        }
        // The feed reads the audit table of the organization of the request that opened the page.
        Runnable send = Threads.createRunnable(() -> sendAudits(userId, auditType, pageFunction));
        // A daemon timer thread, so a running feed does not keep the JVM from exiting.
        Timer timer = new Timer("AuditsFeed-" + auditType + "-" + userId, true); //No I18N
        // put returns any timer another call stored meanwhile; cancelling it keeps one timer per
        // user and feed.
        Timer running = timers.put(userId, timer);
        if (running != null) {
            running.cancel();
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ScriptSession page = PAGES.get(userId);
                if (page == null || page.isInvalidated()) {
                    // Cancelling from inside the task ends the timer after this run, and removing
                    // it lets a later start create a fresh one.
                    stop(timers, userId);
                    return;
                }
                send.run();
            }
        }, seconds * 1000L, seconds * 1000L);
    }

    /** The refresh rate in seconds; a missing or non-numeric value turns the feed off. */
    static long refreshSeconds(String configured) {
        if (configured == null) {
            return -1;
        }
        try {
            // trim lets " 30 " parse as 30.
            return Long.parseLong(configured.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void stop(Map<Long, Timer> timers, Long userId) {
        Timer timer = timers.remove(userId);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Looks the page up at send time rather than at start, so audits go to whichever page is
     * registered now; with no page or no audits, nothing is sent.
     */
    private static void sendAudits(Long userId, String auditType, String pageFunction) {
        ScriptSession page = PAGES.get(userId);
        JSONObject audits = AuditsFeedUtils.getAudits(userId, auditType);
        if (page == null || audits == null) {
            return;
        }
        try {
            Properties feedProps = new Properties();
            feedProps.put("json", audits.toString()); //No I18N
            // pageFunction is passed on unchanged, one value per feed type.
            DWRAuditFeed.DWRAuditFeedUpdate(page, feedProps, pageFunction);
        } catch (Exception e) {
            // A send failure is logged instead of escaping run, where it would end the Timer.
            LOGGER.log(Level.INFO, e.getMessage(), e);
        }
    }
}
