// Stand-in for the maker's Telnet library: a real Telnet client (RFC 854, every option refused) that reads up to a prompt.
package com.adventnet.telnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * A Telnet connection. Option requests from the server are refused, so the link stays a plain
 * network virtual terminal. Reads wait for one of the expected prompts or the socket timeout.
 */
public class TelnetSession {
    private static final int IAC = 255;
    private static final int DONT = 254;
    private static final int DO = 253;
    private static final int WONT = 252;
    private static final int WILL = 251;
    private static final int SB = 250;
    private static final int SE = 240;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private int timeout = 10000;
    private String prompt;
    private String loginMessage;

    public void connect(String host, int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        socket.setSoTimeout(timeout);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    public void setSocketTimeout(int millis) throws IOException {
        timeout = millis;
        if (socket != null) {
            socket.setSoTimeout(millis);
        }
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * Reads the banner up to the prompt set with setPrompt; with a login name, answers the login
     * and password prompts too. The text read before the first prompt is the login message.
     */
    public void login(String loginName, String password) throws IOException {
        String banner = waitFor(new String[] { prompt == null ? "login" : prompt });
        loginMessage = banner;
        if (loginName != null) {
            send(loginName + "\r\n");
            waitFor(new String[] { "assword" });
            send((password == null ? "" : password) + "\r\n");
        }
    }

    /** The text the server sent before its first prompt, or null if none came. */
    public String getLoginMessage() {
        return loginMessage == null || loginMessage.trim().isEmpty() ? null : loginMessage;
    }

    public void send(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads until the text read ends with one of the prompts (trailing blanks ignored) and returns
     * it. Throws SocketTimeoutException if none came in time.
     */
    public String waitFor(String[] prompts) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            int b;
            try {
                b = in.read();
            } catch (SocketTimeoutException exception) {
                throw new SocketTimeoutException("No prompt within " + timeout + " ms; got: " + text.toString(StandardCharsets.UTF_8));
            }
            if (b < 0) {
                String got = text.toString(StandardCharsets.UTF_8);
                if (endsWithPrompt(got, prompts)) {
                    return got;
                }
                throw new IOException("Connection closed; got: " + got);
            }
            if (b == IAC) {
                negotiate();
                continue;
            }
            if (b != 0) {
                text.write(b);
            }
            String got = text.toString(StandardCharsets.UTF_8);
            if (endsWithPrompt(got, prompts)) {
                return got;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new SocketTimeoutException("No prompt within " + timeout + " ms; got: " + got);
            }
        }
    }

    public static boolean endsWithPrompt(String text, String[] prompts) {
        String trimmed = text.replaceAll("[ \\t]+$", "");
        for (String prompt : prompts) {
            if (prompt != null && !prompt.isEmpty() && (trimmed.endsWith(prompt.trim()) || text.endsWith(prompt))) {
                return true;
            }
        }
        return false;
    }

    private void negotiate() throws IOException {
        int command = in.read();
        if (command == DO || command == DONT || command == WILL || command == WONT) {
            int option = in.read();
            if (command == DO) {
                out.write(new byte[] { (byte) IAC, (byte) WONT, (byte) option });
            } else if (command == WILL) {
                out.write(new byte[] { (byte) IAC, (byte) DONT, (byte) option });
            }
            out.flush();
        } else if (command == SB) {
            int previous = -1;
            int b;
            while ((b = in.read()) >= 0 && !(previous == IAC && b == SE)) {
                previous = b;
            }
        }
    }

    public void disconnect() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}
