/*
 * Gives static access to one EncryptDecryptAPI, which is created when the class loads, and passes
 * every encrypt and decrypt call on unchanged. init starts the engine, so call it before any
 * method that is not a stand-alone one; the stand-alone forms can run without it. getDatabaseKey
 * turns the checked failure into an unchecked one. safeToByteArray is a separate helper for
 * reading a stream into memory under a size limit.
 */
package com.manageengine.passtrix.framework.crypto;

import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PMPAPIImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.SecretKey;

/**
 * Static access to the install's encryption (the program's ed package, through
 * {@link PMPAPIImpl}).
 */
public class PasstrixCryptoUtil {

    /**
     * Built at class load, before init has run, so constructing it must not need a started engine.
     */
    private static final EncryptDecryptAPI API = new PMPAPIImpl();

    /**
     * Starts the encryption engine with the configured cryptography class and keys.
     */
    public static void init() throws Exception {
        PMPAPI.initializePMPED();
    }

    public static String encrypt(String str) throws Exception {
        return API.encrypt(str);
    }

    public static String encrypt(String str, SecretKey secretKey) throws Exception {
        return API.encrypt(str, secretKey);
    }

    public static InputStream encrypt(InputStream str) throws Exception {
        return API.encrypt(str);
    }

    public static byte[] encrypt(byte[] str, SecretKey secretKey) throws Exception {
        return API.encrypt(str, secretKey);
    }

    public static String decrypt(String str) throws Exception {
        return API.decrypt(str);
    }

    public static String decrypt(String str, SecretKey secretKey) throws Exception {
        return API.decrypt(str, secretKey);
    }

    public static InputStream decrypt(InputStream str) throws Exception {
        return API.decrypt(str);
    }

    public static byte[] decrypt(byte[] str, SecretKey secretKey) throws Exception {
        return API.decrypt(str, secretKey);
    }

    public static String encryptStandAlone(String str) throws Exception {
        return API.encryptStandAlone(str);
    }

    public static String encryptStandAlone(String str, SecretKey secretKey) throws Exception {
        return API.encryptStandAlone(str, secretKey);
    }

    public static String decryptStandAlone(String str) throws Exception {
        return API.decryptStandAlone(str);
    }

    public static String decryptStandAlone(String str, SecretKey secretKey) throws Exception {
        return API.decryptStandAlone(str, secretKey);
    }

    /**
     * The key the database's encrypted columns are read with; fails with IllegalStateException
     * when the encryption engine cannot give it.
     */
    public static SecretKey getDatabaseKey() {
        try {
            return API.getDatabaseKey();
        } catch (Exception ex) {
            // Rethrown unchecked, so callers need no throws clause, with the cause kept.
            throw new IllegalStateException("The database key is not available", ex);
        }
    }

    /**
     * Reads the whole stream, refusing one longer than maxBytes so that an oversized upload
     * cannot exhaust memory. The stream is not closed.
     */
    public static byte[] safeToByteArray(InputStream in, long maxBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            // The limit is checked after each read and before the chunk is kept, so no more than
            // maxBytes bytes are ever buffered. For example, with maxBytes 10000, 8192 bytes pass,
            // the next read brings the total to 16384 and the method throws.
            total += read;
            // The test is strictly greater, so a stream of exactly maxBytes is accepted; with
            // maxBytes 0, only an empty stream passes.
            if (total > maxBytes) {
                throw new IOException("Stream exceeds the limit of " + maxBytes + " bytes");
            }
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
