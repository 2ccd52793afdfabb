// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.websocket.handler;

import com.toremote.gateway.Config;
import com.toremote.gateway.client.SessionInformation;
import com.toremote.gateway.client.SessionListenerExt;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Common state of a session handler.
 */
public abstract class BaseHandler implements SessionInformation {
    private static final AtomicInteger NUMBERS = new AtomicInteger(1000);
    private final String sessionId = UUID.randomUUID().toString();
    private final int numericId = NUMBERS.incrementAndGet();
    private final Map<String, String> properties = new ConcurrentHashMap<>();
    private final Config config = new Config();
    private String recordingFile;
    private SessionListenerExt listener;
    private int joinMode = 1;
    private boolean paused;

    protected BaseHandler(Map<String, String> properties, String recordingFile) {
        if (properties != null) {
            this.properties.putAll(properties);
        }
        this.recordingFile = recordingFile;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public int getNumericId() {
        return numericId;
    }

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public String getRecordingFile() {
        return recordingFile;
    }

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public void setListener(SessionListenerExt listener) {
        this.listener = listener;
    }

    public SessionListenerExt getListener() {
        return listener;
    }

    @Override
    public void setJoinMode(int mode) {
        joinMode = mode;
    }

    public int getJoinMode() {
        return joinMode;
    }

    @Override
    public void pauseSession(boolean pause) {
        paused = pause;
    }

    public boolean isPaused() {
        return paused;
    }
}
