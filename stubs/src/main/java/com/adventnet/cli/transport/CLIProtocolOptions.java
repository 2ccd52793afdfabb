// Stand-in for the maker's command-line session library: real interactive sessions over Telnet (the Telnet stand-in) or SSH (JSch, com.github.mwiede:jsch), through landing servers when given, reading each answer up to the device's prompt.
package com.adventnet.cli.transport;

/**
 * Where and how a command-line session signs in.
 */
public interface CLIProtocolOptions {

    String getRemoteHost();

    int getRemotePort();

    String getLoginName();

    String getPassword();

    String[] getPromptList();
}
