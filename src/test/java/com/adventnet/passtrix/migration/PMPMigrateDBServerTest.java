package com.adventnet.passtrix.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PMPMigrateDBServerTest {

    @Test
    void ownEncryptionNamesItsKeyAndCertificateInThePersistenceConfiguration(@TempDir Path home) throws Exception {
        Path conf = Files.createDirectories(home.resolve("conf")).resolve("customer-config.xml");
        String original = "<extended-configurations><configuration name=\"DBName\" value=\"mssql\"/>"
                + "<configuration name=\"certificate.name\" value=\"OldCert\"/></extended-configurations>";
        Files.write(conf, original.getBytes(StandardCharsets.UTF_8));
        String previous = PasstrixliteUtil.getSystemProperty("server.home");
        PasstrixliteUtil.setSystemProperty("server.home", home.toString());
        try {
            PMPMigrateDBServer.updatePersistenceConf(false, "OwnKey", "OwnCert");
            assertEquals(original, new String(Files.readAllBytes(conf), StandardCharsets.UTF_8), "built-in encryption keeps the defaults");

            PMPMigrateDBServer.updatePersistenceConf(true, "OwnKey", "OwnCert");
            String updated = new String(Files.readAllBytes(conf), StandardCharsets.UTF_8);
            assertTrue(updated.contains("name=\"symmetrickey.name\" value=\"OwnKey\""));
            assertTrue(updated.contains("name=\"certificate.name\" value=\"OwnCert\""));
            assertTrue(!updated.contains("OldCert") && updated.contains("name=\"DBName\" value=\"mssql\""));
        } finally {
            if (previous == null) {
                System.clearProperty("server.home");
            } else {
                PasstrixliteUtil.setSystemProperty("server.home", previous);
            }
        }
    }
}
