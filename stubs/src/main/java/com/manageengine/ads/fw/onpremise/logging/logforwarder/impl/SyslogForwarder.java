// Stand-in for the maker's directory-services framework: the REST key, product settings and syslog forwarding (real TCP/UDP to the configured syslog server).
package com.manageengine.ads.fw.onpremise.logging.logforwarder.impl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sends syslog messages to the server named by the config ("HOST", "PORT"), over TCP (one line per
 * message) or UDP. Sockets are opened on first use and kept.
 */
public class SyslogForwarder {
    protected DataOutputStream tcpOPStream;
    protected Socket tcpSocket;
    protected DatagramSocket udpSocket;
    protected InetAddress ipAddress;

    protected void initSockets(String protocol, HashMap config) throws IOException {
        ipAddress = InetAddress.getByName((String) config.get("HOST"));
        if ("udp".equalsIgnoreCase(protocol)) {
            if (udpSocket == null || udpSocket.isClosed()) {
                udpSocket = new DatagramSocket();
            }
        } else if (tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()) {
            tcpSocket = new Socket(ipAddress, Integer.parseInt((String) config.get("PORT")));
            tcpSocket.setSoTimeout(10000);
            tcpOPStream = new DataOutputStream(tcpSocket.getOutputStream());
        }
    }

    public boolean tcpSend(String message, HashMap config) throws UnknownHostException {
        try {
            initSockets("tcp", config);
            tcpOPStream.write((message + "\n").getBytes(StandardCharsets.UTF_8));
            tcpOPStream.flush();
            return true;
        } catch (UnknownHostException exception) {
            throw exception;
        } catch (IOException exception) {
            return false;
        }
    }

    public boolean udpSend(String message, HashMap config) throws UnknownHostException {
        try {
            initSockets("udp", config);
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            udpSocket.send(new java.net.DatagramPacket(bytes, bytes.length, ipAddress, Integer.parseInt((String) config.get("PORT"))));
            return true;
        } catch (UnknownHostException exception) {
            throw exception;
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * An RFC 5424 line: priority from "FACILITY" (default 16) and "SEVERITY" (default 6) of the
     * message, "APPNAME" and "MESSAGE" from it, the host from config "HOSTNAME" or this machine.
     */
    public String formatMessage(HashMap msg, HashMap config) {
        int facility = toInt(msg.get("FACILITY"), 16);
        int severity = toInt(msg.get("SEVERITY"), 6);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH);
        time.setTimeZone(TimeZone.getDefault());
        String host = config.get("HOSTNAME") != null ? String.valueOf(config.get("HOSTNAME")) : localHost();
        String app = msg.get("APPNAME") != null ? String.valueOf(msg.get("APPNAME")) : "-";
        Object text = msg.get("MESSAGE");
        if (text == null) {
            StringBuilder pairs = new StringBuilder();
            for (Object key : msg.keySet()) {
                if (!"FACILITY".equals(key) && !"SEVERITY".equals(key) && !"APPNAME".equals(key)) {
                    pairs.append(pairs.length() == 0 ? "" : " ").append(key).append('=').append(msg.get(key));
                }
            }
            text = pairs;
        }
        return "<" + (facility * 8 + severity) + ">1 " + time.format(new Date()) + " " + host + " " + app + " - - - " + text;
    }

    private static int toInt(Object value, int defaultValue) {
        try {
            return value == null ? defaultValue : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException exception) {
            return defaultValue;
        }
    }

    private static String localHost() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException exception) {
            return "-";
        }
    }
}
