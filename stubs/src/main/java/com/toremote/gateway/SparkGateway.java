// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The gateway server. It keeps its settings and its started state; it serves no remote sessions
 * here.
 */
public class SparkGateway {
    private static final Logger LOGGER = Logger.getLogger(SparkGateway.class.getName());
    private static Properties settings;
    private static volatile boolean running;

    public static synchronized void init(Properties properties) {
        settings = new Properties();
        settings.putAll(properties);
    }

    public static synchronized void start() {
        if (settings == null) {
            throw new IllegalStateException("Gateway not initialized");
        }
        running = true;
        LOGGER.log(Level.INFO, "Web gateway stand-in started; remote sessions are not served");
    }

    public static synchronized void stop() {
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }

    public static synchronized Properties getSettings() {
        return settings == null ? null : (Properties) settings.clone();
    }
}
