package com.adventnet.passtrix.truststore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts hosts on the allowed list outright and passes every other host to the platform default
 * verifier.
 */
public class CustomHostnameVerifier implements HostnameVerifier {

    private static final Logger LOGGER = Logger.getLogger(
            CustomHostnameVerifier.class.getName()
    );

    /**
     * Normalized (lower-cased, trimmed) list of hostnames/IPs that should skip
     * standard certificate-hostname verification.
     */
    private final List<String> allowedHostnames;

    /**
     * Delegate that performs normal hostname verification for all other hosts.
     */
    private final HostnameVerifier defaultVerifier;

    /**
     * @param allowedHostnames hostnames/IPs that bypass certificate hostname
     *                         verification. Pass {@code null} or an empty list to
     *                         always use the default verifier.
     */
    public CustomHostnameVerifier(List<String> allowedHostnames) {
        // Captured once here, so a later HttpsURLConnection.setDefaultHostnameVerifier call does
        // not change this instance's delegate.
        this.defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        if (allowedHostnames == null || allowedHostnames.isEmpty()) {
            this.allowedHostnames = Collections.emptyList();
        } else {
            List<String> normalised = new ArrayList<String>(allowedHostnames.size());
            for (String host : allowedHostnames) {
                // Null and blank entries are dropped. The rest are lower-cased and trimmed, so "
                // Host.Example " is stored as "host.example".
                if (host != null && !host.trim().isEmpty()) {
                    normalised.add(host.toLowerCase(Locale.ROOT).trim());
                }
            }
            // Read-only, so the set that verify() checks cannot change after construction.
            this.allowedHostnames = Collections.unmodifiableList(normalised);
        }

        LOGGER.log(
                Level.INFO,
                "CustomHostnameVerifier initialised with {0} allowed hostname(s): {1}",
                new Object[]{this.allowedHostnames.size(), this.allowedHostnames}
        );
    }

    /**
     * {@inheritDoc}
     *
     * <p>If {@code hostname} is in the allowed-hostnames list (case-insensitive),
     * the method returns {@code true} immediately, bypassing hostname–certificate
     * matching. For all other hosts, the platform default hostname verifier is
     * applied.
     *
     * @param hostname  the hostname from the URL being connected to
     * @param sslSession the SSL session (used only when delegating to the default
     *                   verifier)
     * @return {@code true} if the hostname is acceptable
     */
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // A blank hostname is rejected here and never reaches the delegate.
        if (hostname == null || hostname.trim().isEmpty()) {
            LOGGER.log(Level.WARNING, "Hostname is null or empty — verification failed.");
            return false;
        }

        // Uses the same normalisation as the constructor, so matching ignores case. The delegate
        // still gets the hostname as passed in.
        String normalizedHostname = hostname.toLowerCase(Locale.ROOT).trim();

        // Exact string match only, with no wildcard or suffix matching. With an empty list this is
        // always false.
        if (allowedHostnames.contains(normalizedHostname)) {
            LOGGER.log(
                    Level.FINE,
                    "Hostname ''{0}'' is in the allowed-hostnames list — " +
                            "allowing connection without certificate hostname check.",
                    normalizedHostname
            );
            return true;
        }

        // Delegate to the standard verifier for all other hosts.
        boolean result = defaultVerifier.verify(hostname, sslSession);

        if (result) {
            LOGGER.log(Level.FINE, "Default hostname verifier accepted hostname ''{0}''.", normalizedHostname);
        } else {
            LOGGER.log(Level.WARNING, "Default hostname verifier rejected hostname ''{0}''.", normalizedHostname);
        }

        return result;
    }
}
