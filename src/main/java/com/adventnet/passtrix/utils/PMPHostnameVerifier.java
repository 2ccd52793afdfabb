/*
 * Collects the host names of the deployment's own servers once, when the verifier is built, and
 * passes them to CustomHostnameVerifier; every later check uses this fixed list, so a server added
 * afterwards is only accepted by a verifier built after it.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.truststore.CustomHostnameVerifier;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Verifies the hosts of the health checks between the servers of one deployment: a host that
 * names one of the deployment's own servers (by the URLs stored for them) is accepted, as their
 * certificates are issued to the server rather than to every name it is reached by; any other
 * host must pass the platform's verification.
 */
public class PMPHostnameVerifier extends CustomHostnameVerifier {

    private static final Logger LOGGER = Logger.getLogger(PMPHostnameVerifier.class.getName());

    public PMPHostnameVerifier() {
        this(ownServerHosts());
    }

    /**
     * Takes the host list as given, without reading the database.
     */
    PMPHostnameVerifier(List<String> ownServerHosts) {
        super(ownServerHosts);
    }

    private static List<String> ownServerHosts() {
        List<String> hosts = new ArrayList<>();
        try {
            for (ServerUtil.ServerInfo server : ServerUtil.loadServersFromDatabase()) {
                for (String url : new String[] {server.getUrl(), server.getHealthEndpoint()}) {
                    if (url != null) {
                        // Both the server URL and its health endpoint add their host; one
                        // malformed URL ends the whole loop in the catch, keeping only the hosts
                        // read before it.
                        hosts.add(new URL(url).getHost());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Server list unavailable; only the platform's verification applies", e);
        }
        return hosts;
    }
}
