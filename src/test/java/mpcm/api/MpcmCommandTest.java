/*
 * Checks that a key made through the command API can cipher only after its password is set and it
 * is activated, and then only with that password and a live session. run chains the init, update
 * and final calls of one cipher context and joins their outputs. The session id returned by login
 * is passed to every call and stops working after logout.
 */
package mpcm.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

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

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class MpcmCommandTest {

    /**
     * Returns the update output followed by the final output; joining them makes the result
     * independent of how the provider splits the bytes between the two calls.
     */
    private static byte[] run(MpcmCommand api, String sid, CiphMode mode, String keyPwd, byte[] iv, byte[] data) throws MpcmApiException {
        // The key name VaultKey and PKCS5 padding are fixed here; keyPwd is the key's own
        // password, not the user's login password.
        String ctx = api.ciphini(sid, KeyAlg.AES256CBC, mode, "VaultKey", keyPwd, iv, null, new CiphOptions(CiphPadding.PKCS5));
        byte[] first = api.ciphupd(sid, ctx, null, data);
        byte[] last = api.ciphfin(sid, ctx, null);
        byte[] all = new byte[first.length + last.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(last, 0, all, first.length, last.length);
        return all;
    }

    @Test
    void activatedKeyCiphersOnlyWithItsPassword() throws Exception {
        // Only user keyuser gets a password; the second failed login shows that the right password
        // under another name is refused.
        System.setProperty("mpcm.user.keyuser.password", "user-pass");
        MpcmCommand api = new MpcmCommand(new ApiConfiguration().url("https://127.0.0.1:8443/cmapi").version(Optional.of("1.18.2")));
        assertThrows(MpcmApiException.class, () -> api.login(UserOrSO.USER, "keyuser", "bad", ""));
        assertThrows(MpcmApiException.class, () -> api.login(UserOrSO.USER, "nobody", "user-pass", ""));
        String sid = api.login(UserOrSO.USER, "keyuser", "user-pass", "");
        // The key must not exist yet, so getkey gives null; keyreq then creates it with encrypt
        // and decrypt allowed.
        assertNull(api.getkey(sid, "keyuser", "VaultKey", "", GetKeyReqt.NOR));
        api.keyreq(sid, "keyuser", "VaultKey", KeyAlg.AES, KeyParam.AES_256, "mpcm", null, KeyUsage.GENERAL,
                AttributeSet.of(new KeyAttr[] { KeyAttr.MPCM_KEYATTR_ENCRYPT, KeyAttr.MPCM_KEYATTR_DECRYPT }), KeyTec.ERSA_KEYTEC_WH_TDG_SHR, 0);
        byte[] iv = new byte[16];
        byte[] plain = "a password".getBytes(StandardCharsets.UTF_8);
        // A new key with an empty password cannot cipher; it first needs its password changed from
        // empty to key-pass and its operational state set to 1.
        assertThrows(MpcmApiException.class, () -> run(api, sid, CiphMode.ENCRYPT, "", iv, plain), "inactive key");
        api.chgkeypwd(sid, "VaultKey", "", "key-pass");
        api.setkeyopstate(sid, "VaultKey", 1);
        // Even on the active key, a wrong key password must fail.
        assertThrows(MpcmApiException.class, () -> run(api, sid, CiphMode.ENCRYPT, "other", iv, plain));
        byte[] sealed = run(api, sid, CiphMode.ENCRYPT, "key-pass", iv, plain);
        // Decrypting with the same key, password and zero IV must give back the 10 plain bytes.
        assertArrayEquals(plain, run(api, sid, CiphMode.DECRYPT, "key-pass", iv, sealed));
        api.logout(sid);
        // After logout, the same sid no longer works, even though the key password is right.
        assertThrows(MpcmApiException.class, () -> run(api, sid, CiphMode.DECRYPT, "key-pass", iv, sealed));
    }
}
