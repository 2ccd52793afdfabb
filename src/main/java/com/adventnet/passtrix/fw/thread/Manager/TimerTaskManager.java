package com.adventnet.passtrix.fw.thread.Manager;

import com.adventnet.passtrix.fw.thread.Constants.PMPThreadConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The `TimerTaskManager` class is responsible for managing and scheduling timer tasks.
 * - It registers tasks either with a specific time or a fixed rate for periodic execution.
 * - It tracks newly added tasks and removed tasks.
 * - It can log the keys of the registered tasks.
 */
public class TimerTaskManager {

    private final HashMap<String, Timer> timerRegistry = new HashMap<>();

    private static final TimerTaskManager INSTANCE = new TimerTaskManager();

    private static final Logger logger = Logger.getLogger(TimerTaskManager.class.getSimpleName());

    private final AtomicInteger timerNumber = new AtomicInteger(0);

    private TimerTaskManager() {
    }

    public static TimerTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerTimerTask(String key, TimerTask timerTask, Date date) {
        // Each task gets its own daemon timer thread, so it does not keep the JVM alive.
        // Registering an existing key replaces the map entry, but the earlier timer keeps running.
        Timer timer = new Timer(getName(key),true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The job runs once, so its timer thread then ends and its entry goes, unless the
                // key has been registered again meanwhile.
                timerTask.run();
                timer.cancel();
                synchronized (TimerTaskManager.this) {
                    timerRegistry.remove(key, timer);
                }
            }
        }, date);
        timerRegistry.put(key, timer);
    }

    public synchronized void registerTimerTask(String key, TimerTask timerTask, long timeOfDelay, long timePeriod) {
        Timer timer = new Timer(getName(key),true);
        // The delay and period are in milliseconds. A task that throws ends this timer's thread,
        // and no later runs happen.
        timer.scheduleAtFixedRate(timerTask, timeOfDelay, timePeriod);
        timerRegistry.put(key, timer);
    }

    public synchronized void unRegisterTimerTask(String key) {
        // Unknown keys are ignored. cancel() does not interrupt a task that is already running; it
        // lets it finish.
        if(timerRegistry.containsKey(key)) {
            timerRegistry.get(key).cancel();
            timerRegistry.get(key).purge();
            timerRegistry.remove(key);
        }
    }

    public synchronized void onMonitor() {
        logger.log(Level.SEVERE, "########STATS####### Timer Tasks => Active Tasks:  {0}", new Object[]{timerRegistry.keySet().toString()});
    }

    private String getName(String key) {
        // Names look like APP_THREAD_key_TIMER_1, numbered from 1 across all registrations.
        return PMPThreadConstants.THREAD_PREFIX + "_" + key + "_TIMER_" + timerNumber.incrementAndGet();
    }

}
