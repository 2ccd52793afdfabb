/*
 * Defines what every cryptography implementation must provide: password, byte-array and stream
 * encryption and decryption, key generation, and separate database-password methods. The key
 * accessors throw UnsupportedOperationException by default, so only implementations run as custom
 * cryptography need to supply them. Each SecretKey overload is a default that turns the key into a
 * string with convertSecretKeyToString and calls the deprecated String-key form. For that reason
 * implementors must still implement the deprecated methods.
 */
package com.adventnet.passtrix.ed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.crypto.SecretKey;

public interface PMPEncryptDecrypt {

    /**
     * PMPAPI.initializePMPED calls both key accessors for any class outside the built-in ones, so
     * keeping these defaults makes that path fail.
     */
    default void setPmp32BitKey(String key) {
        throw new UnsupportedOperationException("This method must be overridden if custom cryptography is used");
    }

    default String getPmp32BitKey() {
        throw new UnsupportedOperationException("This method must be overridden if custom cryptography is used");
    }

    String generateCryptographicKey() throws Exception;

    default String getMSSQLMasterKey() {
        throw new UnsupportedOperationException("This method must be overridden if custom cryptography is used when mssql database configured");
    }

    @Deprecated
    byte[] encrypt(String str, String key) throws Exception;

    default byte[] encrypt(String str, SecretKey secretkey) throws Exception {
        return encrypt(str, PassTrixEncryptionManager.convertSecretKeyToString.apply(secretkey));
    }

    /**
     * The byte-array-key forms are separate abstract methods and do not route through the
     * String-key form.
     */
    byte[] encrypt(String str, byte[] secretkey) throws Exception;

    @Deprecated
    byte[] encrypt(byte[] plainText, String str) throws Exception;

    default byte[] encrypt(byte[] plainText, SecretKey secretkey) throws Exception {
        return encrypt(plainText, PassTrixEncryptionManager.convertSecretKeyToString.apply(secretkey));
    }

    byte[] encrypt(byte[] plainText, byte[] secretkey) throws Exception;

    @Deprecated
    byte[] decrypt(byte[] encryptdata, String str) throws Exception;

    default byte[] decrypt(byte[] encryptdata, SecretKey secretkey) throws Exception {
        return decrypt(encryptdata, PassTrixEncryptionManager.convertSecretKeyToString.apply(secretkey));
    }

    byte[] decrypt(byte[] encryptdata, byte[] secretkey) throws Exception;

    /**
     * PMPAPIImpl.encrypt(InputStream) relies on this method and returns its in-memory stream.
     */
    ByteArrayInputStream encryptCert(InputStream cips) throws Exception;

    /**
     * Returns raw bytes, whereas decryptInputStream returns a stream; PMPAPIImpl uses only
     * decryptInputStream.
     */
    byte[] decryptCertStream(InputStream filein) throws Exception;

    @Deprecated
    byte[] decryptCertStream(InputStream filein, String str) throws Exception;

    default byte[] decryptCertStream(InputStream filein, SecretKey secretkey) throws Exception {
        return decryptCertStream(filein, PassTrixEncryptionManager.convertSecretKeyToString.apply(secretkey));
    }

    ByteArrayInputStream decryptInputStream(InputStream filein) throws Exception;

    @Deprecated
    ByteArrayInputStream decryptInputStream(InputStream filein, String str) throws Exception;

    default ByteArrayInputStream decryptInputStream(InputStream filein, SecretKey secretkey) throws Exception {
        return decryptInputStream(filein, PassTrixEncryptionManager.convertSecretKeyToString.apply(secretkey));
    }

    @Deprecated
    String encryptPassword(String pass, String str) throws Exception;

    default String encryptPassword(String pass, SecretKey secretkey) throws Exception {
        return encryptPassword(pass, PassTrixEncryptionManager.convertSecretKeyToString.apply(secretkey));
    }

    /**
     * The no-key password forms rely on the implementation's own key; PMPAPIImpl uses them for its
     * ordinary String calls.
     */
    String encryptPassword(String pass) throws Exception;

    String decryptPassword(String pass) throws Exception;

    @Deprecated
    String decryptPassword(String dbPass, String str) throws Exception;

    default String decryptPassword(String dbPass, SecretKey secretkey) throws Exception {
        return decryptPassword(dbPass, PassTrixEncryptionManager.convertSecretKeyToString.apply(secretkey));
    }

    /**
     * PMPAPIImpl calls these on a fresh default implementation for stand-alone use when custom
     * cryptography is off.
     */
    String encryptDatabasePassword(String pass) throws Exception;

    String decryptDatabasePassword(String dbPass) throws Exception;

}
