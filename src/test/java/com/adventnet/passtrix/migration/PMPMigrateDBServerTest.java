package com.adventnet.passtrix.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.LicenceRefusal;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PMPMigrateDBServerTest {

    /**
     * With the built-in encryption the persistence configuration keeps its defaults; naming the
     * own key and certificate goes through StandAloneUtils, which stops at the licence before the
     * file is written.
     */
    @Test
    void ownEncryptionReachesTheLicenceBeforeTheConfigurationIsWritten(@TempDir Path home) throws Exception {
        Path conf = Files.createDirectories(home.resolve("conf")).resolve("customer-config.xml");
        String original = "<extended-configurations><configuration name=\"certificate.name\" value=\"OldCert\"/></extended-configurations>";
        Files.write(conf, original.getBytes(StandardCharsets.UTF_8));
        String previous = PasstrixliteUtil.getSystemProperty("server.home");
        PasstrixliteUtil.setSystemProperty("server.home", home.toString());
        try {
            PMPMigrateDBServer.updatePersistenceConf(false, "OwnKey", "OwnCert");
            LicenceRefusal.assertRefusal(() -> PMPMigrateDBServer.updatePersistenceConf(true, "OwnKey", "OwnCert"));
            assertEquals(original, new String(Files.readAllBytes(conf), StandardCharsets.UTF_8));
        } finally {
            if (previous == null) {
                System.clearProperty("server.home");
            } else {
                PasstrixliteUtil.setSystemProperty("server.home", previous);
            }
        }
    }
}
