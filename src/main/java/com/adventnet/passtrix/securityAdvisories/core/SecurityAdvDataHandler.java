/*
 * Reads and writes the subscription as one properties file. Every call locates the file again
 * through file(), so a changed server.home takes effect on the next call.
 */
package com.adventnet.passtrix.securityAdvisories.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The security advisory subscription, kept in conf/security-alert.properties under server.home
 * (the file the security alert settings are read from): organization, primary and secondary
 * contacts, phone, country and state.
 */
public class SecurityAdvDataHandler {

    static File file() {
        // Falls back to the working directory when server.home is not set.
        return new File(System.getProperty("server.home", System.getProperty("user.dir")), "conf" + File.separator + "security-alert.properties");
    }

    /** The stored subscription; empty when there is none. */
    public static Properties getSubscription() throws IOException {
        Properties props = new Properties();
        File file = file();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }
        return props;
    }

    public static synchronized void saveSubscription(Properties subscription) throws IOException {
        Properties merged = getSubscription();
        // New values are merged over the stored ones, so a key already in the file that the new
        // set lacks survives the save. Because the method is synchronized, two saves never
        // interleave their read and write; plain reads take no lock.
        merged.putAll(subscription);
        File file = file();
        // Creates conf when it is absent. FileOutputStream then replaces the whole file with the
        // merged set.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            merged.store(out, "Security advisory subscription");
        }
    }

    /** Whether a subscription with a primary contact is stored. */
    public static boolean isDataAdded() {
        try {
            // A read failure counts as not subscribed, and so does a blank primaryContact.
            return !getSubscription().getProperty("primaryContact", "").trim().isEmpty();
        } catch (IOException e) {
            return false;
        }
    }
}
