// Stand-in for the SafeNet Luna HSM's Java library: in-memory slots whose keys are AES keys held in this process and ciphered with the JDK's AES. A slot's password comes from the system property "luna.slot.<n>.password"; a slot without one refuses every login.
package com.safenetinc.luna;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs this process into one slot at a time. The key store and ciphers of the provider work only
 * while logged in.
 */
public class LunaSlotManager {
    private static final LunaSlotManager INSTANCE = new LunaSlotManager();
    private final Map<Integer, Map<String, Object>> slotEntries = new ConcurrentHashMap<>();
    private volatile int loggedInSlot = -1;
    private volatile boolean secretKeysExtractable;

    public static LunaSlotManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean login(int slot, String password) {
        // The password is checked against a system property rather than by the HSM, and only one
        // slot is logged in at a time.
        String expected = System.getProperty("luna.slot." + slot + ".password");
        if (expected == null || password == null
                || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
            loggedInSlot = -1;
            return false;
        }
        loggedInSlot = slot;
        return true;
    }

    public synchronized void logout() {
        loggedInSlot = -1;
    }

    public boolean isLoggedIn() {
        return loggedInSlot >= 0;
    }

    public void setSecretKeysExtractable(boolean extractable) {
        secretKeysExtractable = extractable;
    }

    public boolean isSecretKeysExtractable() {
        return secretKeysExtractable;
    }

    /** The entries of the slot logged in; throws when no slot is. */
    public Map<String, Object> entries() {
        int slot = loggedInSlot;
        if (slot < 0) {
            throw new IllegalStateException("Not logged in to any slot");
        }
        return slotEntries.computeIfAbsent(slot, s -> new ConcurrentHashMap<>());
    }
}
