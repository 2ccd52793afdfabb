// Stand-in for the maker's command-line session library: real interactive sessions over Telnet (the Telnet stand-in) or SSH (JSch, com.github.mwiede:jsch), through landing servers when given, reading each answer up to the device's prompt.
package com.adventnet.cli.transport;

public class TelnetProtocolOptionsImpl extends BaseProtocolOptions {
    private String loginPrompt = "ogin:";
    private String passwdPrompt = "assword:";
    private String loginPrefix;
    private String loginPrefixPrompt;

    public void setLoginPrompt(String loginPrompt) {
        this.loginPrompt = loginPrompt;
    }

    public String getLoginPrompt() {
        return loginPrompt;
    }

    public void setPasswdPrompt(String passwdPrompt) {
        this.passwdPrompt = passwdPrompt;
    }

    public String getPasswdPrompt() {
        return passwdPrompt;
    }

    /** A command sent before signing in, answered by its own prompt. */
    public void setLoginPrefix(String loginPrefix) {
        this.loginPrefix = loginPrefix;
    }

    public String getLoginPrefix() {
        return loginPrefix;
    }

    public void setLoginPrefixPrompt(String loginPrefixPrompt) {
        this.loginPrefixPrompt = loginPrefixPrompt;
    }

    public String getLoginPrefixPrompt() {
        return loginPrefixPrompt;
    }
}
