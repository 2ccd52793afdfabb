// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.profile;

/**
 * A kind of connection a terminal can open, named by its URI scheme.
 */
public abstract class SchemeHandler {
    private final String name;

    protected SchemeHandler(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
