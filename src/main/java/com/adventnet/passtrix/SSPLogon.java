/*
 * Checks a Windows user name, password and domain by running the SSPLogon.exe helper from the
 * server's bin directory and looking for "Succeeded" anywhere in its output. Each value is passed
 * through quoteArgument so that the helper receives it as exactly one argument.
 */
package com.adventnet.passtrix;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSPLogon {

    private static Logger log = Logger.getLogger(SSPLogon.class.getName());

    public static boolean verifyPasswordForWindows(String userName, String password, String domain) {
        String cmd = "\"" + PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "bin" + File.separator
                + "SSPLogon.exe\" " + quoteArgument(userName) + " " + quoteArgument(password) + " " + quoteArgument(domain);

        String result = ProcessUtil.execProcess(new Long(12345), cmd);

        log.log(Level.INFO,"Verification Result:::{0}",new Object[]{result});

        if (result.contains("Succeeded")) {
            return true;
        }

        return false;
    }

    /**
     * Applies Windows command-line quoting. A run of backslashes before a quote is doubled plus
     * one, and a trailing run is doubled before the closing quote, so a\"b becomes "a\\\"b" and
     * ab\ becomes "ab\\". A null arg is quoted as the text "null".
     */
    private static String quoteArgument(String arg) {
        String value = String.valueOf(arg);
        StringBuilder sb = new StringBuilder("\"");
        int backslashes = 0;
        for (char c : value.toCharArray()) {
            if (c == '\\') {
                backslashes++;
                continue;
            }
            int count = (c == '"') ? backslashes * 2 + 1 : backslashes;
            for (int i = 0; i < count; i++) {
                sb.append('\\');
            }
            sb.append(c);
            backslashes = 0;
        }
        for (int i = 0; i < backslashes * 2; i++) {
            sb.append('\\');
        }
        return sb.append('"').toString();
    }
}
