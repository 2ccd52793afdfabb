// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.service;

import com.manageengine.appgateway.cli.cache.PamAppGatewayCacheProvider;
import com.manageengine.appgateway.cli.components.task.AgTaskEngine;
import com.manageengine.appgateway.cli.resources.interfaces.work.AgAccountPasswordFetcher;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the gateway side of the server.
 */
public class ApplicationGatewayCliService {
    private static final Logger LOGGER = Logger.getLogger(ApplicationGatewayCliService.class.getName());
    public static final PamAppGatewayCacheProvider cacheProvider = new PamAppGatewayCacheProvider();

    /**
     * Starts the task monitor and, when none is registered, loads the password fetcher named by
     * the system property "appgateway.password.fetcher.class".
     */
    public static synchronized void initializeAgComponents() {
        if (AgTaskEngine.getPasswordFetcher() == null && System.getProperty("appgateway.password.fetcher.class") != null) {
            String className = System.getProperty("appgateway.password.fetcher.class");
            try {
                AgTaskEngine.setPasswordFetcher((AgAccountPasswordFetcher) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException exception) {
                LOGGER.log(Level.SEVERE, "Cannot load the gateway password fetcher " + className, exception);
            }
        }
        AgTaskEngine.startGatewayTaskMonitor();
    }

    /** Gateways would connect through a socket server; none is served here. */
    public static void startNettyServer() {
        LOGGER.log(Level.INFO, "Application gateway socket server is not served by this stand-in; gateways cannot connect");
    }
}
