// Stand-in for the maker's command-line session library: real interactive sessions over Telnet (the Telnet stand-in) or SSH (JSch, com.github.mwiede:jsch), through landing servers when given, reading each answer up to the device's prompt.
package com.adventnet.cli.transport;

public abstract class BaseProtocolOptions implements CLIProtocolOptions {
    private String remoteHost;
    private int remotePort;
    private String loginName;
    private String password;
    private String[] promptList = { "$", "#", ">" };
    private int loginTimeout = 10000;

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    @Override
    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    @Override
    public int getRemotePort() {
        return remotePort;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public String getLoginName() {
        return loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPromptList(String[] promptList) {
        this.promptList = promptList.clone();
    }

    @Override
    public String[] getPromptList() {
        return promptList.clone();
    }

    public void setLoginTimeout(int loginTimeout) {
        this.loginTimeout = loginTimeout;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }
}
