// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.profile;

/**
 * Where a terminal connects: scheme, host, port and user.
 */
public class URI {
    private String scheme;
    private String host;
    private int port = -1;
    private String userInfo;

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setUserinfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserinfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        return (scheme == null ? "" : scheme.toLowerCase() + "://") + (userInfo == null ? "" : userInfo + "@") + (host == null ? "" : host) + (port > 0 ? ":" + port : "");
    }
}
