package com.adventnet.pmp;

import java.util.Properties;

/**
 * Runs one of the program's command-line utilities inside the server; the implementation is
 * com.adventnet.passtrix.PMPShellImpl.
 */
public interface PMPShell {

    /**
     * Runs the main method of the named class with the String[] found under "ARGS" in props.
     */
    void invokePMPUtilityClass(String className, Properties props) throws Throwable;
}
