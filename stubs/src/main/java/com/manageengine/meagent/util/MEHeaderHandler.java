// Stand-in for the maker's endpoint agent server: no agent framework runs here, so no application agent is registered; tenants are kept in memory.
package com.manageengine.meagent.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Appends the registration data to the agent installer, after a marker, with its length at the
 * end so the installer can find it.
 */
public class MEHeaderHandler {
    private static final MEHeaderHandler INSTANCE = new MEHeaderHandler();
    private static final byte[] MARKER = "#AGENT-CUSTOM-DATA#".getBytes(StandardCharsets.US_ASCII);

    public static MEHeaderHandler getInstance() {
        return INSTANCE;
    }

    /** exePath is the installer itself or a folder holding exactly one .exe. */
    public byte[] writeCustomDataToExe(String data, String exePath) throws IOException {
        File exe = new File(exePath);
        if (exe.isDirectory()) {
            File[] found = exe.listFiles((dir, name) -> name.toLowerCase().endsWith(".exe"));
            if (found == null || found.length != 1) {
                throw new IOException("No single agent installer in " + exePath);
            }
            exe = found[0];
        }
        byte[] payload = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Files.readAllBytes(exe.toPath()));
        out.write(MARKER);
        out.write(payload);
        int length = payload.length;
        out.write(new byte[] { (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length });
        return out.toByteArray();
    }
}
