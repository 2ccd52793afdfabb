/*
 * Encrypts and decrypts byte arrays, strings, streams and passwords with AES/CBC/PKCS5Padding
 * through the "nCipherKM" provider. The key always comes from EntrustHSMManager.login(), and every
 * key argument is ignored. Each overload funnels into encrypt(byte[], byte[]) or decrypt(byte[],
 * byte[]). Ciphertext is laid out as a 16-byte IV followed by the cipher output, and decrypt
 * splits it back apart. Those two core methods call EntrustHSMManager.logout() in a finally block,
 * and most wrappers call logout() again when they catch an exception. Passwords are carried as
 * Base64 text of that same layout.
 */
package com.adventnet.passtrix.ed;

import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;

public class EntrustHSMEncryptDecryptImpl implements PMPEncryptDecrypt {

    private final static Logger LOGGER = Logger.getLogger(EntrustHSMEncryptDecryptImpl.class.getName());

    public EntrustHSMEncryptDecryptImpl() {
        LOGGER.finest("EntrustHSMEncryptDecryptImpl() - called...");
    }

    @Override
    public String generateCryptographicKey() throws Exception {
        // Only initialises the HSM manager with false and returns null, so callers get no key
        // string; on failure it logs out before rethrowing the original exception.
        try {
            EntrustHSMManager.init(false);
        } catch (Exception exception) {
            EntrustHSMManager.logout(); //IN THE CASE OF EXCEPTION LOGOUT IS REQUIRED
            throw exception;
        }
        // SIGNATURE REQUIRES THE RETURN TYPE
        return null;
    }

    @Override
    public byte[] encrypt(final String dataToEncrypt, final String encryptionKey) throws Exception {
        // The key is dropped and the String goes to encrypt(String, byte[]), which UTF-8 encodes
        // it before calling the byte-array core.
        return this.encrypt(dataToEncrypt, (byte[]) null);
    }

    @Override
    public byte[] encrypt(final String dataToEncrypt, final SecretKey encryptionKey) throws Exception {
        try {
            return this.encrypt(dataToEncrypt.getBytes(StandardCharsets.UTF_8), (byte[]) null);
        } catch (UnsupportedEncodingException exception) {
            EntrustHSMManager.logout(); //IN THE CASE OF EXCEPTION, LOGOUT IS REQUIRED
            throw new Exception("Exception occurred while encrypting", exception);
        }
    }

    @Override
    public byte[] encrypt(final String dataToEncrypt, final byte[] encryptionKey) throws Exception {
        try {
            return this.encrypt(dataToEncrypt.getBytes(StandardCharsets.UTF_8), (byte[]) null);
        } catch (UnsupportedEncodingException exception) {
            EntrustHSMManager.logout(); //IN THE CASE OF EXCEPTION LOGOUT IS REQUIRED
            throw new Exception("Exception occurred while encrypting", exception);
        }

    }

    @Override
    public byte[] encrypt(final byte[] dataToEncrypt, final String encryptionKey) throws Exception {
        // Key arguments are ignored in every overload, because the cipher key is always the one
        // returned by EntrustHSMManager.login().
        return this.encrypt(dataToEncrypt, (byte[]) null);
    }

    @Override
    public byte[] encrypt(final byte[] dataToEncrypt, final SecretKey encryptionKey) throws Exception {
        return this.encrypt(dataToEncrypt, (byte[]) null);
    }

    /**
     * Encrypts the data
     *
     * @param dataToEncrypt byte array data to be encrypted
     * @return byte Encrypted byte array data
     * @throws Exception
     */
    @Override
    public byte[] encrypt(final byte[] dataToEncrypt, final byte[] encryptionKey) throws Exception {
        // A fresh random 16-byte IV is made before the try, so the same plaintext encrypts to
        // different output on each call.
        final byte[] iv = getInitializationVector(dataToEncrypt, Cipher.ENCRYPT_MODE);
        Cipher entrustProvidedCipher = null;

        try {
            entrustProvidedCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "nCipherKM");
            // Each call logs in to get the key object and is paired with the logout in the finally
            // block below.
            entrustProvidedCipher.init(Cipher.ENCRYPT_MODE, EntrustHSMManager.login(), new IvParameterSpec(iv));
            final byte[] encryptedData = entrustProvidedCipher.doFinal(dataToEncrypt);
            // The output has 16 more bytes than the ciphertext to hold the IV; for example 5
            // plaintext bytes pad to one 16-byte block, giving 32 bytes in all.
            final byte[] encryptedDataWithIV = new byte[encryptedData.length + 16];
            System.arraycopy(iv, 0, encryptedDataWithIV, 0, 16);
            System.arraycopy(encryptedData, 0, encryptedDataWithIV, 16, encryptedData.length);
            return encryptedDataWithIV;
        } catch (Exception exception) {
            throw new Exception("Exception occurred while encrypting", exception);
        } finally {
            // Runs after both success and failure, so every core call leaves the manager logged
            // out.
            EntrustHSMManager.logout(); //LOGOUT THE USER ON EVERY PATH
        }
    }

    @Override
    public byte[] decrypt(final byte[] encryptedData, final String decryptionKey) throws Exception {
        return this.decrypt(encryptedData, (byte[]) null);
    }

    @Override
    public byte[] decrypt(final byte[] encryptedData, final SecretKey decryptionKey) throws Exception {
        return this.decrypt(encryptedData, (byte[]) null);
    }

    /**
     * Decrypts the data
     *
     * @param encryptedData byte array data to be decrypted
     * @return byte Decrypted byte array data
     * @throws Exception
     */
    @Override
    public byte[] decrypt(final byte[] encryptedData, final byte[] decryptionKey) throws Exception {
        Cipher entrustProvidedCipher = null;

        try {
            // The IV is read from the first 16 bytes, so the input must be at least 16 bytes long;
            // shorter input makes the copy throw, and the catch below wraps that error.
            final byte[] iv = getInitializationVector(encryptedData, Cipher.DECRYPT_MODE);
            // Strips the IV prefix; for example a 32-byte input leaves 16 ciphertext bytes, which
            // decrypt to between 0 and 15 plaintext bytes.
            final byte[] encryptedDataWithoutIV = new byte[encryptedData.length - 16];
            System.arraycopy(encryptedData, 16, encryptedDataWithoutIV, 0, encryptedData.length - 16);
            entrustProvidedCipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "nCipherKM");
            entrustProvidedCipher.init(Cipher.DECRYPT_MODE, EntrustHSMManager.login(), new IvParameterSpec(iv));
            return entrustProvidedCipher.doFinal(encryptedDataWithoutIV);
        } catch (Exception exception) {
            throw new Exception("Exception occurred while decrypting", exception);
        } finally {
            EntrustHSMManager.logout(); //LOGOUT THE USER ON EVERY PATH
        }
    }

    @Override
    public ByteArrayInputStream encryptCert(final InputStream certificateStream) throws Exception {
        ByteArrayInputStream encryptedCertificate = null;

        try {
            if (certificateStream != null) {
                // Reads the whole stream through PasstrixCryptoUtil.safeToByteArray with a limit
                // argument of 4111111, then encrypts it; a null stream skips this and the method
                // returns null.
                final byte[] certificate = PasstrixCryptoUtil.safeToByteArray(certificateStream, 4111111L);
                encryptedCertificate = new ByteArrayInputStream(this.encrypt(certificate, (byte[]) null));
            }
        } catch (Exception exception) {
            // The core encrypt has already logged out in its finally block, so this is a second
            // logout on the failure path.
            EntrustHSMManager.logout(); //IN THE CASE OF EXCEPTION, LOGOUT IS REQUIRED
            throw new Exception("Exception occurred while encrypting", exception);
        }
        return encryptedCertificate;
    }

    @Override
    public byte[] decryptCertStream(final InputStream certificateStream) throws Exception {
        return this.decryptCertStream(certificateStream, (SecretKey) null);
    }

    @Override
    public byte[] decryptCertStream(final InputStream certificateStream, final String decryptionKey) throws Exception {
        return this.decryptCertStream(certificateStream, (SecretKey) null);
    }

    @Override
    public byte[] decryptCertStream(final InputStream certificateStream, final SecretKey decryptionKey) throws Exception {
        byte[] decryptedCertificate = null;

        try {
            if (certificateStream != null) {
                // Reads the stream with the same 4111111 limit and decrypts the IV-prefixed bytes;
                // a null stream yields null.
                decryptedCertificate = this.decrypt(PasstrixCryptoUtil.safeToByteArray(certificateStream, 4111111L), (byte[]) null);
            }
        } catch (Exception exception) {
            EntrustHSMManager.logout(); //IN THE CASE OF EXCEPTION, LOGOUT IS REQUIRED
            throw new Exception("Exception occurred while decrypting", exception);
        }
        return decryptedCertificate;
    }

    @Override
    public ByteArrayInputStream decryptInputStream(final InputStream inputStream) throws Exception {
        return this.decryptInputStream(inputStream, (SecretKey) null);
    }

    @Override
    public ByteArrayInputStream decryptInputStream(final InputStream inputStream, final String decryptionKey) throws Exception {
        return this.decryptInputStream(inputStream, (SecretKey) null);
    }

    @Override
    public ByteArrayInputStream decryptInputStream(final InputStream inputStream, final SecretKey decryptionKey) throws Exception {
        ByteArrayInputStream decryptedStream = null;

        try {
            if (inputStream != null) {
                // Same path as decryptCertStream, but the plaintext is wrapped in a
                // ByteArrayInputStream.
                decryptedStream = new ByteArrayInputStream(this.decrypt(PasstrixCryptoUtil.safeToByteArray(inputStream, 4111111L), (byte[]) null));
            }
        } catch (Exception exception) {
            EntrustHSMManager.logout(); //IN THE CASE OF EXCEPTION, LOGOUT IS REQUIRED
            throw new Exception("Exception occurred while decrypting", exception);
        }
        return decryptedStream;
    }

    @Override
    public String encryptPassword(final String password, final String encryptionKey) throws Exception {
        return this.encryptPassword(password);
    }

    @Override
    public String encryptPassword(final String password, final SecretKey encryptionKey) throws Exception {
        return this.encryptPassword(password);
    }

    @Override
    public String encryptPassword(final String password) throws Exception {
        String encryptedPassword = null;
        // Null and empty passwords are returned unchanged and never reach the HSM, so
        // decryptPassword mirrors this and returns them as they are.
        if (password == null || password.isEmpty()) return password;
        try {
            // Base64 output is ASCII, so the default-charset String built here holds the
            // IV-plus-ciphertext layout without loss.
            encryptedPassword = new String(Base64.encodeBase64(this.encrypt(password, (byte[])null)));
        } catch (Exception exception) {
            EntrustHSMManager.logout(); //IN THE CASE OF EXCEPTION, LOGOUT IS REQUIRED
            throw new Exception("Exception occurred while encrypting", exception);
        }
        return encryptedPassword;
    }

    @Override
    public String decryptPassword(final String encryptedPassword, final String decryptionKey) throws Exception {
        return this.decryptPassword(encryptedPassword);
    }

    @Override
    public String decryptPassword(final String encryptedPassword, final SecretKey decryptionKey) throws Exception {
        return this.decryptPassword(encryptedPassword);
    }

    @Override
    public String decryptPassword(final String encryptedPassword) throws Exception {
        String decryptedPassword = null;
        if (encryptedPassword == null || encryptedPassword.isEmpty()) return encryptedPassword;
        try {
            // Base64 decoding restores the IV-prefixed bytes, and the plaintext is read as UTF-8
            // to match the encoding used in encrypt(String, byte[]).
            decryptedPassword = new String(this.decrypt(Base64.decodeBase64(encryptedPassword.getBytes()), (byte[])null), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            EntrustHSMManager.logout(); //IN THE CASE OF EXCEPTION, LOGOUT IS REQUIRED
            throw new Exception("Exception occurred while decrypting", exception);
        }
        return decryptedPassword;

    }

    @Override
    public String encryptDatabasePassword(String dbUserPassword) throws Exception {
        return this.encryptDatabasePassword(dbUserPassword, (SecretKey) null);
    }

    public String encryptDatabasePassword(final String dbUserPassword, final SecretKey encryptionKey) throws Exception {
        // Database passwords use the same Base64 IV-plus-ciphertext format as other passwords.
        return this.encryptPassword(dbUserPassword);
    }

    @Override
    public String decryptDatabasePassword(final String dbUserPassword) throws Exception {
        return this.decryptDatabasePassword(dbUserPassword, (SecretKey) null);
    }

    public String decryptDatabasePassword(final String dbUserPassword, final SecretKey decryptionKey) throws Exception {
        if (dbUserPassword == null) {
            return null;
        }
        // When PassTrixDBOnPremUtil reports that the stored password is not encrypted, it is
        // returned as plain text without touching the HSM.
        if (!PassTrixDBOnPremUtil.isDatabasePasswordEncrypted()) return dbUserPassword;
        return this.decryptPassword(dbUserPassword);
    }

    /**
     * In encrypt mode encryptedData is not read; in decrypt mode it must hold at least 16 bytes.
     */
    private static byte[] getInitializationVector(final byte[] encryptedData, final int operationMode) {
        final byte[] initializationVector = new byte[16];
        if (operationMode == Cipher.ENCRYPT_MODE) { //FRESH RANDOM IV FOR EVERY ENCRYPTION
            final SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(initializationVector);
        } else if (operationMode == Cipher.DECRYPT_MODE) { //IV IS STORED IN THE FIRST 16 BYTES
            System.arraycopy(encryptedData, 0, initializationVector, 0, 16);
        }
        return initializationVector;
    }

}
