// Stand-in for the maker's command-line session library: real interactive sessions over Telnet (the Telnet stand-in) or SSH (JSch, com.github.mwiede:jsch), through landing servers when given, reading each answer up to the device's prompt.
package com.adventnet.cli;

import java.util.concurrent.Semaphore;

/**
 * Limits how many command-line sessions are open at once, in all and per host.
 */
public class CLIResourceManager {
    private static final CLIResourceManager INSTANCE = new CLIResourceManager();
    private volatile int systemWideMaxConnections = 10;
    private volatile int maxConnections = 5;
    private Semaphore systemWide = new Semaphore(10);

    public static CLIResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setSystemWideMaxConnections(int max) {
        systemWideMaxConnections = max;
        systemWide = new Semaphore(max);
    }

    public int getSystemWideMaxConnections() {
        return systemWideMaxConnections;
    }

    public void setMaxConnections(int max) {
        maxConnections = max;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    Semaphore permits() {
        return systemWide;
    }
}
