// Stand-in for the maker's persistence framework: resources of the application kept for the server's
// lifetime, and its home folder.
package com.adventnet.persistence.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppResources {

    /** The server's home folder (system property server.home, else the working folder). */
    public static final String SERVER_HOME = System.getProperty("server.home", ".");

    private static final List<Object> RESOURCES = new CopyOnWriteArrayList<Object>();

    private AppResources() {
    }

    public static void put(Object resource) {
        RESOURCES.add(resource);
    }

    public static List<Object> getResources() {
        return RESOURCES;
    }
}
