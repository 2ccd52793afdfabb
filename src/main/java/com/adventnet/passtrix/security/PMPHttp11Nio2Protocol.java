/*
 * Tomcat's NIO2 HTTP/1.1 connector, changed so that the keystore password can be kept encrypted in
 * the configuration. The other keystore setters simply delegate to the parent.
 */
package com.adventnet.passtrix.security;

import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.coyote.http11.Http11Nio2Protocol;

public class PMPHttp11Nio2Protocol extends Http11Nio2Protocol {

    private static final Logger LOGGER = java.util.logging.Logger.getLogger(PMPHttp11Nio2Protocol.class.getName());
    @Override
    public void setKeystoreFile(String file) {
        super.setKeystoreFile(file);
    }

    @Override
    public void setKeystorePass(String keyStorePassword) {
        try {
            // When the server keystore is flagged as encrypted, the password is decrypted before
            // Tomcat sees it. Otherwise it is passed through unchanged.
            super.setKeystorePass(PassTrixOnPremUtil.isServerKeyStoreEncrypted() ? PasstrixCryptoUtil.decryptStandAlone(keyStorePassword) : keyStorePassword);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            // If decryption fails, the raw value is set and logged, and the JVM then exits with
            // status 0.
            super.setKeystorePass(keyStorePassword);
            System.exit(0);
        }
    }

    @Override
    public void setKeystoreType(String type) {
        super.setKeystoreType(type);
    }
}
