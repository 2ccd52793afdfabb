/*
 * Encrypts and decrypts strings, streams and byte arrays, either with the engine's own key or with
 * a given SecretKey. The byte-array forms always need a key. getApplicationKey and getDatabaseKey
 * expose the engine's keys, and every method may fail with a checked exception.
 */
package com.manageengine.passtrix.framework.crypto;

import java.io.InputStream;

import javax.crypto.SecretKey;

/**
 * Encryption of stored secrets; the install's implementation is com.adventnet.passtrix.ed.PMPAPIImpl.
 * The stand-alone methods work without a started encryption engine (e.g. before the server runs).
 */
public interface EncryptDecryptAPI {

    String decrypt(String str) throws Exception;

    String decrypt(String str, SecretKey secretKey) throws Exception;

    InputStream decrypt(InputStream str) throws Exception;

    byte[] decrypt(byte[] str, SecretKey secretKey) throws Exception;

    String decryptStandAlone(String str) throws Exception;

    String decryptStandAlone(String str, SecretKey secretKey) throws Exception;

    String encrypt(String str) throws Exception;

    String encrypt(String str, SecretKey secretKey) throws Exception;

    InputStream encrypt(InputStream str) throws Exception;

    byte[] encrypt(byte[] str, SecretKey secretkey) throws Exception;

    String encryptStandAlone(String str) throws Exception;

    String encryptStandAlone(String str, SecretKey secretKey) throws Exception;

    /**
     * Gives the engine's application key.
     */
    SecretKey getApplicationKey() throws Exception;

    /**
     * Gives the engine's database key; PasstrixCryptoUtil wraps its failure.
     */
    SecretKey getDatabaseKey() throws Exception;
}
