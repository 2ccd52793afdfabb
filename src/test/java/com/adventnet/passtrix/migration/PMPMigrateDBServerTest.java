package com.adventnet.passtrix.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.LicenceRefusal;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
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

    /**
     * The database server counts as started only once its port answers; with one try allowed, a
     * port where nothing listens gives false after the wait.
     */
    @Test
    void theDatabaseServerIsStartedOnlyWhenItsPortAnswers() throws Exception {
        String previous = PasstrixliteUtil.getSystemProperty("DBStartupRetries");
        PasstrixliteUtil.setSystemProperty("DBStartupRetries", "1");
        try {
            int port;
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = server.getLocalPort();
                assertTrue(PMPMigrationUtil.isServerStarted(port, "127.0.0.1"));
            }
            assertFalse(PMPMigrationUtil.isServerStarted(port, "127.0.0.1"));
        } finally {
            if (previous == null) {
                System.clearProperty("DBStartupRetries");
            } else {
                PasstrixliteUtil.setSystemProperty("DBStartupRetries", previous);
            }
        }
    }
}
