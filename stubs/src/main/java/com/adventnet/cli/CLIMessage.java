// Stand-in for the maker's command-line session library: real interactive sessions over Telnet (the Telnet stand-in) or SSH (JSch, com.github.mwiede:jsch), through landing servers when given, reading each answer up to the device's prompt.
package com.adventnet.cli;

/**
 * A command to send, or the answer read back.
 */
public class CLIMessage {
    private final String data;
    private boolean promptEcho = true;
    private boolean commandEcho = true;
    private String cliPrompt;

    public CLIMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /** Whether the answer keeps the prompt that ended it. */
    public void setPromptEcho(boolean promptEcho) {
        this.promptEcho = promptEcho;
    }

    public boolean isPromptEcho() {
        return promptEcho;
    }

    /** Whether the answer keeps the echoed command line. */
    public void setCommandEcho(boolean commandEcho) {
        this.commandEcho = commandEcho;
    }

    public boolean isCommandEcho() {
        return commandEcho;
    }

    /** The prompt that ends this command's answer, instead of the session's prompt list. */
    public void setCLIPrompt(String cliPrompt) {
        this.cliPrompt = cliPrompt;
    }

    public String getCLIPrompt() {
        return cliPrompt;
    }
}
