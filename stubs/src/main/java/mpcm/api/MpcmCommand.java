// Stand-in for the MPCM HSM client API: an in-memory device per URL that keeps named AES keys and ciphers with the JDK's AES; it reaches no network address. A user's password comes from the system property "mpcm.user.<uid>.password"; a user without one is refused.
package mpcm.api;

import mpcm.api.enums.CiphMode;
import mpcm.api.enums.CiphPadding;
import mpcm.api.enums.GetKeyReqt;
import mpcm.api.enums.KeyAlg;
import mpcm.api.enums.KeyAttr;
import mpcm.api.enums.KeyParam;
import mpcm.api.enums.KeyTec;
import mpcm.api.enums.KeyUsage;
import mpcm.api.enums.UserOrSO;
import mpcm.api.parameters.ApiConfiguration;
import mpcm.api.parameters.AttributeSet;
import mpcm.api.parameters.CiphOptions;
import mpcm.api.parameters.KeyInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Commands to the device named by the configuration's URL. Keys are created with an empty
 * password and inactive; a cipher needs the key's password and an active key.
 */
public class MpcmCommand {
    /**
     * Devices exist only in this JVM's memory, keyed by the URL string and shared by every
     * MpcmCommand built with the same URL. Nothing is sent over the network, unlike a client of a
     * real HSM, so all keys and sessions are lost when the JVM stops.
     */
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    private final Device device;

    private static final class StoredKey {
        final String owner;
        final byte[] material;
        final boolean encrypt;
        final boolean decrypt;
        volatile String password = "";
        volatile int opState;

        StoredKey(String owner, byte[] material, AttributeSet attrs) {
            this.owner = owner;
            this.material = material;
            this.encrypt = attrs == null || attrs.contains(KeyAttr.MPCM_KEYATTR_ENCRYPT);
            this.decrypt = attrs == null || attrs.contains(KeyAttr.MPCM_KEYATTR_DECRYPT);
        }
    }

    private static final class Device {
        final Map<String, StoredKey> keys = new ConcurrentHashMap<>();
        final Map<String, String> sessions = new ConcurrentHashMap<>();
        final Map<String, Cipher> contexts = new ConcurrentHashMap<>();
    }

    public MpcmCommand(ApiConfiguration conf) {
        String url = conf == null ? null : conf.url();
        try {
            if (url == null || new URI(url).getHost() == null) {
                throw new IllegalArgumentException("Bad CMAPI URL: " + url);
            }
        } catch (URISyntaxException exception) {
            throw new IllegalArgumentException("Bad CMAPI URL: " + url, exception);
        }
        device = DEVICES.computeIfAbsent(url, u -> new Device());
    }

    /**
     * This stub never checks role or otp. A login succeeds only when the password matches the
     * system property for uid.
     */
    public String login(UserOrSO role, String uid, String password, String otp) throws MpcmApiException {
        String expected = uid == null ? null : System.getProperty("mpcm.user." + uid + ".password");
        if (expected == null || password == null
                || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
            throw new MpcmApiException("Login failed for " + uid);
        }
        String sid = UUID.randomUUID().toString();
        device.sessions.put(sid, uid);
        return sid;
    }

    public void logout(String sid) throws MpcmApiException {
        if (device.sessions.remove(sid) == null) {
            throw new MpcmApiException("No session " + sid);
        }
    }

    private void checkSession(String sid) throws MpcmApiException {
        if (sid == null || !device.sessions.containsKey(sid)) {
            throw new MpcmApiException("Not logged in");
        }
    }

    private StoredKey key(String keyId) throws MpcmApiException {
        StoredKey key = device.keys.get(keyId);
        if (key == null) {
            throw new MpcmApiException("No key " + keyId);
        }
        return key;
    }

    /** Returns the key's description, or null when the device holds no key of that id. */
    public KeyInfo getkey(String sid, String owner, String keyId, String keyPwd, GetKeyReqt request) throws MpcmApiException {
        checkSession(sid);
        StoredKey key = device.keys.get(keyId);
        return key == null ? null : new KeyInfo(keyId, key.owner, key.opState);
    }

    /**
     * This stub ignores group, description, usage, tec and flags. Only alg, param, owner and the
     * encrypt and decrypt attributes affect the stored key.
     */
    public void keyreq(String sid, String owner, String keyId, KeyAlg alg, KeyParam param, String group, String description,
            KeyUsage usage, AttributeSet attrs, KeyTec tec, int flags) throws MpcmApiException {
        checkSession(sid);
        if (alg != KeyAlg.AES || param == null) {
            throw new MpcmApiException("Unsupported key algorithm " + alg);
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(param.bits);
            // The key bytes are made by the JDK and kept in this process's heap, not inside a
            // device.
            if (device.keys.putIfAbsent(keyId, new StoredKey(owner, generator.generateKey().getEncoded(), attrs)) != null) {
                throw new MpcmApiException("Key " + keyId + " exists");
            }
        } catch (GeneralSecurityException exception) {
            throw new MpcmApiException(exception.getMessage());
        }
    }

    public void chgkeypwd(String sid, String keyId, String oldPwd, String newPwd) throws MpcmApiException {
        checkSession(sid);
        StoredKey key = key(keyId);
        if (!key.password.equals(oldPwd == null ? "" : oldPwd)) {
            throw new MpcmApiException("Wrong key password for " + keyId);
        }
        key.password = newPwd == null ? "" : newPwd;
    }

    public void setkeyopstate(String sid, String keyId, int state) throws MpcmApiException {
        checkSession(sid);
        key(keyId).opState = state;
    }

    /**
     * This stub never checks owner, so any logged-in session can delete any key.
     */
    public void delkey(String sid, String owner, String keyId) throws MpcmApiException {
        checkSession(sid);
        if (device.keys.remove(keyId) == null) {
            throw new MpcmApiException("No key " + keyId);
        }
    }

    public void chgkeyid(String sid, String oldId, String newId) throws MpcmApiException {
        checkSession(sid);
        synchronized (device) {
            if (device.keys.containsKey(newId)) {
                throw new MpcmApiException("Key " + newId + " exists");
            }
            StoredKey key = device.keys.remove(oldId);
            if (key == null) {
                throw new MpcmApiException("No key " + oldId);
            }
            device.keys.put(newId, key);
        }
    }

    /** Opens a cipher context and returns its id. */
    public String ciphini(String sid, KeyAlg alg, CiphMode mode, String keyId, String keyPwd, byte[] iv, byte[] aad, CiphOptions options) throws MpcmApiException {
        checkSession(sid);
        StoredKey key = key(keyId);
        // In this stub only opState 1 lets a key cipher; keyreq leaves opState at 0, so
        // setkeyopstate must be called first.
        if (key.opState != 1) {
            throw new MpcmApiException("Key " + keyId + " is not active");
        }
        if (!MessageDigest.isEqual(key.password.getBytes(StandardCharsets.UTF_8), (keyPwd == null ? "" : keyPwd).getBytes(StandardCharsets.UTF_8))) {
            throw new MpcmApiException("Wrong key password for " + keyId);
        }
        if ((mode == CiphMode.ENCRYPT && !key.encrypt) || (mode == CiphMode.DECRYPT && !key.decrypt)) {
            throw new MpcmApiException("Key " + keyId + " may not be used for " + mode);
        }
        // The stub accepts AES256CBC with a key of any size that keyreq made, because the JDK
        // picks the AES variant from the key length: an AES_128 key still ciphers here.
        if (alg != KeyAlg.AES256CBC) {
            throw new MpcmApiException("Unsupported cipher " + alg);
        }
        boolean pad = options != null && options.padding() == CiphPadding.PKCS5;
        try {
            Cipher cipher = Cipher.getInstance(pad ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
            cipher.init(mode == CiphMode.ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.material, "AES"), new IvParameterSpec(iv));
            String ctx = UUID.randomUUID().toString();
            device.contexts.put(ctx, cipher);
            return ctx;
        } catch (GeneralSecurityException | IllegalArgumentException exception) {
            throw new MpcmApiException(exception.getMessage());
        }
    }

    /**
     * This stub ignores aad in ciphupd, ciphfin and ciphini.
     */
    public byte[] ciphupd(String sid, String ctx, byte[] aad, byte[] data) throws MpcmApiException {
        checkSession(sid);
        Cipher cipher = device.contexts.get(ctx);
        if (cipher == null) {
            throw new MpcmApiException("No cipher context " + ctx);
        }
        byte[] out = cipher.update(data);
        return out == null ? new byte[0] : out;
    }

    public byte[] ciphfin(String sid, String ctx, byte[] aad) throws MpcmApiException {
        checkSession(sid);
        // The context is removed even when doFinal fails, so each context finishes at most once.
        Cipher cipher = device.contexts.remove(ctx);
        if (cipher == null) {
            throw new MpcmApiException("No cipher context " + ctx);
        }
        try {
            return cipher.doFinal();
        } catch (GeneralSecurityException exception) {
            throw new MpcmApiException(exception.getMessage());
        }
    }
}
