// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.terminal.vt;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The terminal's text: lines written to it (at most the buffer size are kept) and keys typed
 * into it.
 */
public class Emulation {
    private final Deque<StringBuilder> lines = new ArrayDeque<>();
    private final BlockingQueue<Character> keys = new LinkedBlockingQueue<>();
    private int bufferSize = 1000;

    public Emulation() {
        lines.add(new StringBuilder());
    }

    public synchronized void setBufferSize(int bufferSize) {
        this.bufferSize = Math.max(1, bufferSize);
        trim();
    }

    /**
     * Only '\n' starts a new line and '\r' is dropped; every other character, including escape and
     * control sequences, is stored as plain text, whereas a VT emulation would act on those
     * sequences (moving the cursor, erasing and so on).
     */
    public synchronized void writeString(String text) {
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                lines.add(new StringBuilder());
            } else if (c != '\r') {
                lines.getLast().append(c);
            }
        }
        trim();
    }

    private void trim() {
        while (lines.size() > bufferSize) {
            lines.removeFirst();
        }
    }

    public synchronized void clearScreen() {
        lines.clear();
        lines.add(new StringBuilder());
    }

    /** Keys typed by the user. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            keys.add(c);
        }
    }

    /** The next typed key, waiting up to the given time; -1 if none came. */
    public int readKey(long millis) throws InterruptedException {
        Character c = keys.poll(millis, TimeUnit.MILLISECONDS);
        return c == null ? -1 : c;
    }

    /** Waits for a line typed by the user and returns it without its end. */
    public String readLine() {
        StringBuilder line = new StringBuilder();
        try {
            while (true) {
                char c = keys.take();
                if (c == '\r' || c == '\n') {
                    return line.toString();
                }
                line.append(c);
            }
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return line.toString();
        }
    }

    public synchronized String getText() {
        StringBuilder text = new StringBuilder();
        for (StringBuilder line : lines) {
            text.append(line).append('\n');
        }
        return text.toString();
    }
}
