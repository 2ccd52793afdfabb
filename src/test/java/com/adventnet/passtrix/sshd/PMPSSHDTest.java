/*
 * Writes one RSA public key in authorized_keys form under <server.dir>/sshd/alice/.ssh and points
 * server.dir at the temp folder. It then checks that PMPSSHD.isAuthorizedKey accepts only that key
 * for that user. A different key, a user with no key file, and a name using ".." to reach the same
 * folder must all be refused. server.dir is restored in finally, or cleared if it was unset.
 */
package com.adventnet.passtrix.sshd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PMPSSHDTest {

    @Test
    void onlyAKeyStoredForTheUserSignsIn(@TempDir Path serverDir) throws Exception {
        assertNull(PMPSSHD.getInstance(), "no server runs here");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        PublicKey stored = generator.generateKeyPair().getPublic();
        PublicKey other = generator.generateKeyPair().getPublic();
        Path keys = serverDir.resolve("sshd").resolve("alice").resolve(".ssh");
        Files.createDirectories(keys);
        // One line holding the key's text and a trailing comment, the layout of an authorized_keys
        // entry.
        Files.write(keys.resolve("authorized_keys"), (PublicKeyEntry.toString(stored) + " alice@laptop\n").getBytes(StandardCharsets.UTF_8));
        String previous = PasstrixliteUtil.getSystemProperty("server.dir");
        PasstrixliteUtil.setSystemProperty("server.dir", serverDir.toString());
        try {
            assertTrue(PMPSSHD.isAuthorizedKey("alice", stored));
            assertFalse(PMPSSHD.isAuthorizedKey("alice", other), "a key the user did not store");
            assertFalse(PMPSSHD.isAuthorizedKey("bob", stored), "a user without stored keys");
            // Joined as a path, "../sshd/alice" would land back in alice's key folder, so a match
            // here would mean the name was not confined.
            assertFalse(PMPSSHD.isAuthorizedKey("../sshd/alice", stored), "a name that leaves the key folder");
        } finally {
            if (previous == null) {
                // With no earlier value the property is cleared, so the next test sees server.dir
                // unset as before.
                System.clearProperty("server.dir");
            } else {
                PasstrixliteUtil.setSystemProperty("server.dir", previous);
            }
        }
    }
}
