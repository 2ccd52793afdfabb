// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.profile;

public class ProfileException extends Exception {

    public ProfileException(String message) {
        super(message);
    }
}
