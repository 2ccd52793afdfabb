/*
 * Holds the four operating-system labels as exact-case strings, with WindowsDomain kept apart from
 * Windows.
 */
package com.adventnet.passtrix.agent.constants;

public class OSTypes {

    public static final String WINDOWS = "Windows";
    public static final String WINDOWS_DOMAIN = "WindowsDomain";
    public static final String LINUX = "Linux";
    public static final String MAC = "Mac";
}
