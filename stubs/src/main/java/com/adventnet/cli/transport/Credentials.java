// Stand-in for the maker's command-line session library: real interactive sessions over Telnet (the Telnet stand-in) or SSH (JSch, com.github.mwiede:jsch), through landing servers when given, reading each answer up to the device's prompt.
package com.adventnet.cli.transport;

/**
 * Sign-in details of one host: protocol, host, port, user, password or private key, and the
 * command and password for becoming the super user.
 */
public class Credentials {
    private final String protocol;
    private final String host;
    private String userName;
    private String password;
    private final String port;
    private final String keyFile;
    private Credentials alternateServer;
    private byte[] pkContents;
    private String pkPassPhrase;
    private String[] prompt;
    private String[] passwordPrompt;
    private String superUserCommand;
    private String rootPassword;

    public Credentials(String protocol, String host, String userName, String password, String port, String keyFile) {
        this.protocol = protocol == null ? null : protocol.toUpperCase();
        this.host = host;
        this.userName = userName;
        this.password = password;
        this.port = port;
        this.keyFile = keyFile;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException exception) {
            return "TELNET".equals(protocol) ? 23 : 22;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKeyFile() {
        return keyFile;
    }

    public Credentials getAlternateServer() {
        return alternateServer;
    }

    public void setAlternateServer(Credentials alternateServer) {
        this.alternateServer = alternateServer;
    }

    public byte[] getPKContents() {
        return pkContents == null ? null : pkContents.clone();
    }

    public void setPKContents(byte[] pkContents) {
        this.pkContents = pkContents == null ? null : pkContents.clone();
    }

    public String getPKPassPhrase() {
        return pkPassPhrase;
    }

    public void setPKPassPhrase(String pkPassPhrase) {
        this.pkPassPhrase = pkPassPhrase;
    }

    public String[] getPrompt() {
        return prompt == null ? null : prompt.clone();
    }

    public void setPrompt(String[] prompt) {
        this.prompt = prompt == null ? null : prompt.clone();
    }

    public String[] getPasswordPrompt() {
        return passwordPrompt == null ? null : passwordPrompt.clone();
    }

    public void setPasswordPrompt(String[] passwordPrompt) {
        this.passwordPrompt = passwordPrompt == null ? null : passwordPrompt.clone();
    }

    public String getSuperUserCommand() {
        return superUserCommand;
    }

    public void setSuperUserCommand(String superUserCommand) {
        this.superUserCommand = superUserCommand;
    }

    public String getRootPassword() {
        return rootPassword;
    }

    public void setRootPassword(String rootPassword) {
        this.rootPassword = rootPassword;
    }
}
