/*
 * Encrypts and decrypts strings, byte arrays, streams and stored passwords with AES in CTR mode,
 * and also generates RSA key pairs. The String and SecretKey overloads turn their key into bytes
 * through addSpacePadding and then reach the synchronized byte-array encrypt or decrypt. Those
 * derive an AES-256 key with PBKDF2WithHmacSHA1 in initCipher and keep the cipher in a static
 * field between init and doFinal. Output is a random 16-byte IV followed by the ciphertext; the
 * password and stream helpers wrap this in Base64 or a ByteArrayInputStream and turn failures into
 * null. Database passwords go through getAESCipher instead, which derives keys differently, so a
 * value made by one path does not round-trip through the other.
 */
package com.adventnet.passtrix.ed;

import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PMPEncryptDecryptImpl implements PMPEncryptDecrypt {

    private static final Logger LOGGER = Logger.getLogger(PMPEncryptDecryptImpl.class.getName());

    /**
     * Shared by every instance and replaced on each initCipher call; encrypt and decrypt read it
     * right after initializing it, so the init and doFinal steps must stay together under the
     * method's lock.
     */
    private static Cipher cipherInstance;

    /**
     * Used only by key pair generation, as the modulus size in bits.
     */
    private static final int RSA_KEY_SIZE = 4096;

    public PMPEncryptDecryptImpl() throws Exception {
        LOGGER.finest("PMPEncryptDecryptImpl() - called...");
    }

    @Override
    public String generateCryptographicKey() throws Exception {
        return null;
    }

    /**
     * This Method Returns Public and Private Keys
     *
     * @return a newly generated RSA key pair
     */
    public KeyPair generateCryptographicSecretKeyPair() throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        // No SecureRandom is passed, so the generator uses its own default source of randomness.
        keyPairGenerator.initialize(RSA_KEY_SIZE);
        return keyPairGenerator.generateKeyPair();
    }

    @Override
    public byte[] encrypt(String dataToEncrypt, String encryptionKey) throws Exception {
        // The String key becomes a SecretKey here, then the SecretKey overload pads it, so every
        // key type ends at the byte-array encrypt.
        return encrypt(dataToEncrypt, PassTrixEncryptionManager.convertStringToSecretKey.apply(encryptionKey));
    }

    @Override
    public byte[] encrypt(String dataToEncrypt, SecretKey encryptionKey) throws Exception {
        try {
            // Text is encoded as UTF-8; the key is turned into bytes by addSpacePadding before the
            // real work.
            return encrypt(dataToEncrypt.getBytes(StandardCharsets.UTF_8), addSpacePadding(encryptionKey));
        } catch (UnsupportedEncodingException exception) {
            throw new Exception("Exception occurred while encrypting", exception);
        }
    }

    @Override
    public byte[] encrypt(String dataToEncrypt, byte[] encryptionKey) throws Exception {
        try {
            // The byte key is passed on unchanged with no padding or Base64 step, so it must
            // already be in the form addSpacePadding would give to match values made through the
            // String or SecretKey overloads.
            return encrypt(dataToEncrypt.getBytes(StandardCharsets.UTF_8), encryptionKey);
        } catch (UnsupportedEncodingException exception) {
            throw new Exception("Exception occurred while encrypting", exception);
        }
    }

    @Override
    public byte[] encrypt(byte[] dataToEncrypt, String encryptionKey) throws Exception {
        return encrypt(dataToEncrypt, PassTrixEncryptionManager.convertStringToSecretKey.apply(encryptionKey));
    }

    @Override
    public byte[] encrypt(byte[] dataToEncrypt, SecretKey encryptionKey) throws Exception {
        return encrypt(dataToEncrypt, addSpacePadding(encryptionKey));
    }

    /**
     * Encrypts the data with AES/CTR using a random IV, which is prepended to the result.
     *
     * @param dataToEncrypt
     * @param encryptionKey
     * @return the IV followed by the encrypted data
     */
    @Override
    public synchronized byte[] encrypt(byte[] dataToEncrypt, byte[] encryptionKey) throws Exception {
        try {
            // Mode 1 is the value of Cipher.ENCRYPT_MODE, so this draws 16 fresh random bytes for
            // every call.
            byte[] initializationVector = getInitializationVector(dataToEncrypt, 1);
            initCipher(encryptionKey, 1, initializationVector);
            // CTR with no padding keeps the length: 5 plaintext bytes give 5 ciphertext bytes, and
            // 21 bytes are returned with the IV.
            byte[] encryptedData = cipherInstance.doFinal(dataToEncrypt);
            // The IV always takes the first 16 bytes; decrypt depends on this fixed offset.
            byte[] encryptedDataWithIV = new byte[encryptedData.length + 16];
            System.arraycopy(initializationVector, 0, encryptedDataWithIV, 0, 16);
            System.arraycopy(encryptedData, 0, encryptedDataWithIV, 16, encryptedData.length);
            return encryptedDataWithIV;
        } catch (IllegalBlockSizeException ibe) {
            ibe.printStackTrace();
            throw new Exception("Exception occurred while encrypting", ibe);
        } catch (BadPaddingException ibe) {
            ibe.printStackTrace();
            throw new Exception("Exception occurred while encrypting", ibe);
        }
    }

    @Override
    public byte[] decrypt(byte[] encryptedData, String decryptionKey) throws Exception {
        return decrypt(encryptedData, PassTrixEncryptionManager.convertStringToSecretKey.apply(decryptionKey));
    }

    @Override
    public byte[] decrypt(byte[] encryptedData, SecretKey decryptionKey) throws Exception {
        return decrypt(encryptedData, addSpacePadding(decryptionKey));
    }

    /**
     * Decrypts data whose first 16 bytes are the IV.
     *
     * @param encryptedData
     * @param decryptionKey
     * @return the decrypted data
     */
    @Override
    public synchronized byte[] decrypt(byte[] encryptedData, byte[] decryptionKey) throws Exception {
        try {
            // Mode 2 is Cipher.DECRYPT_MODE's value, so the IV is copied from the first 16 input
            // bytes; input shorter than 16 bytes makes the copy throw an IndexOutOfBoundsException
            // that escapes unwrapped.
            byte[] initializationVector = getInitializationVector(encryptedData, 2);
            initCipher(decryptionKey, 2, initializationVector);
            // Input of exactly 16 bytes leaves an empty ciphertext, and an empty array is
            // returned.
            byte[] encryptedDataWithoutIV = new byte[encryptedData.length - 16];
            System.arraycopy(encryptedData, 16, encryptedDataWithoutIV, 0, encryptedData.length - 16);
            // In CTR mode a wrong key raises no BadPaddingException; it only yields different
            // bytes, so callers get wrong data rather than an error.
            return cipherInstance.doFinal(encryptedDataWithoutIV);
        } catch (IllegalBlockSizeException ex) {
            throw new Exception("Exception occurred while decrypting", ex);
        } catch (BadPaddingException ex) {
            throw new Exception("Exception occurred while decrypting", ex);
        }
    }

    private void initCipher(byte[] encryptionKey, int operationMode, byte[] initializationVector) throws Exception {
        try {
            // A new Cipher is created on every call and stored in the static field, replacing the
            // one from the previous call.
            cipherInstance = Cipher.getInstance("AES/CTR/NOPADDING");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The key bytes are read back as UTF-8 characters and used as the PBKDF2 password; the
            // fixed salt and 1024 iterations make the derivation deterministic, so decrypt
            // rebuilds the same 256-bit AES key that encrypt used.
            PBEKeySpec keySpec = new PBEKeySpec(new String(encryptionKey, StandardCharsets.UTF_8).toCharArray(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, 1024, 256);//1024: iterationCount
            SecretKey hashedAesEncryptionKey = new SecretKeySpec(keyFactory.generateSecret(keySpec).getEncoded(), "AES");
            // operationMode goes straight to Cipher.init, so callers pass 1 to encrypt or 2 to
            // decrypt.
            cipherInstance.init(operationMode, hashedAesEncryptionKey, new IvParameterSpec(initializationVector));
            return;
        } catch (NoSuchAlgorithmException ibe) {
            ibe.printStackTrace();
            throw new Exception("Exception occurred while initializing Cipher", ibe);
        } catch (NoSuchPaddingException npe) {
            npe.printStackTrace();
            throw new Exception("Exception occurred while initializing Cipher", npe);
        } catch (InvalidKeyException ike) {
            ike.printStackTrace();
            throw new Exception("Exception occurred while initializing Cipher", ike);
        } catch (InvalidAlgorithmParameterException iape) {
            iape.printStackTrace();
            throw new Exception("Exception occurred while initializing Cipher", iape);
        } catch (InvalidKeySpecException ikse) {
            ikse.printStackTrace();
            throw new Exception("Exception occurred while initializing Cipher", ikse);
        }
    }

    /**
     * Any mode other than 1 or 2 returns 16 zero bytes; encryptedData is read only in mode 2.
     */
    private byte[] getInitializationVector(byte[] encryptedData, int operationMode) {
        byte[] initializationVector = new byte[16];
        if (operationMode == 1) {
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(initializationVector);
        } else if (operationMode == 2) {
            System.arraycopy(encryptedData, 0, initializationVector, 0, 16);
        }
        return initializationVector;
    }

    private byte[] addSpacePadding(SecretKey password) {
        // The SecretKey is turned back into a String by PassTrixEncryptionManager and then follows
        // the same padding rule.
        return addSpacePadding(PassTrixEncryptionManager.convertSecretKeyToString.apply(password));
    }

    private byte[] addSpacePadding(String symmetricKey) {
        StringBuilder symmetricKeyBuilder = new StringBuilder(symmetricKey);
        // Keys shorter than 32 characters are right-padded with spaces, so "abc" becomes "abc"
        // plus 29 spaces.
        for (int i = symmetricKeyBuilder.length(); i < 32; i++) {
            symmetricKeyBuilder.append(" ");
        }
        symmetricKey = symmetricKeyBuilder.toString(); //No I18N
        try {
            // Only keys that were longer than 32 characters are tried as Base64; a 44-character
            // Base64 string of 32 bytes decodes to those 32 bytes. A key of exactly 32 characters
            // is never decoded.
            if (symmetricKey.length() > 32) {
                return Base64.getDecoder().decode(symmetricKey);
            }
        } catch (IllegalArgumentException e) {
            //Ignore
        }
        // Reached for short or padded keys and for long keys that are not valid Base64, whose
        // IllegalArgumentException is caught above; this uses the platform default charset.
        return symmetricKey.getBytes();
    }

    @Override
    public ByteArrayInputStream encryptCert(InputStream certificateStream) throws Exception {
        // A null result means either no input stream or a failure, because exceptions are printed
        // and swallowed.
        ByteArrayInputStream encryptedCertificate = null;
        try {
            if (certificateStream != null) {
                // The stream is read with the same size argument as the other stream methods and
                // encrypted with the application data key, giving the IV followed by the
                // ciphertext.
                byte[] certificate = PasstrixCryptoUtil.safeToByteArray(certificateStream, 4111111L);
                encryptedCertificate = new ByteArrayInputStream(encrypt(certificate, PMPAPI.getInstance().getPassTrixEncryptionManager().getApplicationDataKey()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encryptedCertificate;
    }

    @Override
    public byte[] decryptCertStream(InputStream certificateStream) throws Exception {
        // The default key is the same application data key encryptCert uses, so the two invert
        // each other.
        return decryptCertStream(certificateStream, PMPAPI.getInstance().getPassTrixEncryptionManager().getApplicationDataKey());
    }

    @Override
    public byte[] decryptCertStream(InputStream certificateStream, String decryptionKey) throws Exception {
        return decryptCertStream(certificateStream, PassTrixEncryptionManager.convertStringToSecretKey.apply(decryptionKey));
    }

    @Override
    public byte[] decryptCertStream(InputStream certificateStream, SecretKey decryptionKey) throws Exception {
        byte[] decryptedCertificate = null;
        try {
            if (certificateStream != null) {
                // Expects the IV-prefixed layout made by encrypt; any failure leaves the result
                // null.
                decryptedCertificate = decrypt(PasstrixCryptoUtil.safeToByteArray(certificateStream, 4111111L), decryptionKey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return decryptedCertificate;
    }

    @Override
    public ByteArrayInputStream decryptInputStream(InputStream inputStream) throws Exception {
        return decryptInputStream(inputStream, PMPAPI.getInstance().getPassTrixEncryptionManager().getApplicationDataKey());
    }

    @Override
    public ByteArrayInputStream decryptInputStream(InputStream inputStream, String decryptionKey) throws Exception {
        return decryptInputStream(inputStream, PassTrixEncryptionManager.convertStringToSecretKey.apply(decryptionKey));
    }

    @Override
    public ByteArrayInputStream decryptInputStream(InputStream inputStream, SecretKey decryptionKey) throws Exception {
        ByteArrayInputStream decryptedStream = null;
        try {
            if (inputStream != null) {
                // Same steps as decryptCertStream but wrapped in a stream; null on null input or
                // on failure.
                decryptedStream = new ByteArrayInputStream(decrypt(PasstrixCryptoUtil.safeToByteArray(inputStream, 4111111L), decryptionKey));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return decryptedStream;
    }

    @Override
    public String encryptPassword(String password,String encryptionKey) throws Exception {
        return encryptPassword(password, PassTrixEncryptionManager.convertStringToSecretKey.apply(encryptionKey));
    }

    @Override
    public String encryptPassword(String password, SecretKey encryptionKey) throws Exception {
        // Null and empty passwords are returned unchanged, so blank values are never encrypted.
        if (password != null && !password.isEmpty()) {
            String encryptedPassword = null;
            try {
                // The IV and ciphertext are encoded with commons-codec Base64: a 5-byte UTF-8
                // password gives 21 bytes and 28 characters. Failure returns null.
                encryptedPassword = new String(org.apache.commons.codec.binary.Base64.encodeBase64(encrypt(password, encryptionKey)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return encryptedPassword;
        }
        return password;
    }

    @Override
    public String encryptPassword(String password) throws Exception {
        if (password != null && !password.isEmpty()) {
            String encryptedPassword = null;
            try {
                // Same rules as the overload above, using the application data key.
                encryptedPassword = new String(org.apache.commons.codec.binary.Base64.encodeBase64(encrypt(password, PMPAPI.getInstance().getPassTrixEncryptionManager().getApplicationDataKey())));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return encryptedPassword;
        }
        return password;
    }

    @Override
    public String decryptPassword(String encryptedPassword,String decryptionKey) throws Exception {
        return decryptPassword(encryptedPassword, PassTrixEncryptionManager.convertStringToSecretKey.apply(decryptionKey));
    }

    @Override
    public String decryptPassword(String encryptedPassword, SecretKey decryptionKey) throws Exception {
        String decryptedPassword = null;
        // Mirrors encryptPassword: null or empty input passes through, and a failure returns null.
        if (encryptedPassword != null && !encryptedPassword.isEmpty()) {
            try {
                // Base64 text is ASCII, so its default-charset bytes decode directly; the
                // plaintext is read as UTF-8 to match the encoding.
                decryptedPassword = new String(decrypt(org.apache.commons.codec.binary.Base64.decodeBase64(encryptedPassword.getBytes()), decryptionKey), StandardCharsets.UTF_8);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return decryptedPassword;
        }
        return encryptedPassword;
    }

    @Override
    public String decryptPassword(String encryptedPassword) throws Exception {
        String decryptedPassword = null;
        if (encryptedPassword != null && !encryptedPassword.isEmpty()) {
            try {
                // Same rules as the overload above, using the application data key.
                decryptedPassword = new String(decrypt(org.apache.commons.codec.binary.Base64.decodeBase64(encryptedPassword.getBytes()), PMPAPI.getInstance().getPassTrixEncryptionManager().getApplicationDataKey()), StandardCharsets.UTF_8);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return decryptedPassword;
        }
        return encryptedPassword;
    }

    /**
     * Each call builds its own Cipher, so this path uses no shared state or lock; the key supplies
     * both the PBKDF2 password and the salt through the converters, with 600000 HMAC-SHA512
     * iterations giving a 256-bit AES key.
     */
    private static Cipher getAESCipher(int operationMode, SecretKey encryptionKey, byte[] initializationVector) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
        PBEKeySpec keySpec = new PBEKeySpec(PassTrixEncryptionManager.convertSecretKeyToCharArr.apply(encryptionKey), PassTrixEncryptionManager.convertSecretKeyToByteArr.apply(encryptionKey), 600_000, 256);
        SecretKey hashedEncryptionKey = new SecretKeySpec(keyFactory.generateSecret(keySpec).getEncoded(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NOPADDING");
        cipher.init(operationMode, hashedEncryptionKey, new IvParameterSpec(initializationVector));
        return cipher;
    }

    @Override
    public String encryptDatabasePassword(String dbUserPassword) throws Exception {
        // The master key is read as a char array by PassTrixOnPremUtil and converted to a
        // SecretKey; decryptDatabasePassword reads the same source.
        return encryptDatabasePassword(dbUserPassword, PassTrixEncryptionManager.convertCharArrToSecretKey.apply(PassTrixOnPremUtil.readMasterEncryptionKey()));
    }

    public String encryptDatabasePassword(String dbUserPassword, SecretKey encryptionKey) throws Exception {
        byte[] initializationVector = new byte[16];
        new SecureRandom().nextBytes(initializationVector);
        Cipher cipher = getAESCipher(Cipher.ENCRYPT_MODE, encryptionKey, initializationVector);
        // The result is standard Base64 of the IV followed by the ciphertext; an 8-byte password
        // gives 24 bytes and 32 characters.
        byte[] encryptedKey = cipher.doFinal(PassTrixEncryptionManager.convertStringToByteArr.apply(dbUserPassword));
        byte[] encryptedKeyWithIV = new byte[16 + encryptedKey.length];
        System.arraycopy(initializationVector, 0, encryptedKeyWithIV, 0, 16);
        System.arraycopy(encryptedKey, 0, encryptedKeyWithIV, 16, encryptedKey.length);
        return Base64.getEncoder().encodeToString(encryptedKeyWithIV);
    }

    @Override
    public String decryptDatabasePassword(String dbUserPassword) throws Exception {
        return decryptDatabasePassword(dbUserPassword, PassTrixEncryptionManager.convertCharArrToSecretKey.apply(PassTrixOnPremUtil.readMasterEncryptionKey()));
    }

    public String decryptDatabasePassword(String dbUserPassword, SecretKey decryptionKey) throws Exception {
        // Null or empty input is returned unchanged; text that is not Base64 makes the decoder
        // throw an IllegalArgumentException, which propagates.
        if (dbUserPassword != null && !dbUserPassword.isEmpty()) {
            byte[] encryptedKeyWithIV = Base64.getDecoder().decode(dbUserPassword);
            byte[] initializationVector = Arrays.copyOfRange(encryptedKeyWithIV, 0, 16);
            // If the decoded value is shorter than 16 bytes, the first copy pads the IV with
            // zeros, but this copy throws because its start is past the end.
            byte[] encryptedData = Arrays.copyOfRange(encryptedKeyWithIV, 16, encryptedKeyWithIV.length);
            Cipher cipher = getAESCipher(Cipher.DECRYPT_MODE, decryptionKey, initializationVector);
            // As in CTR above, a wrong key gives wrong text rather than an exception.
            return PassTrixEncryptionManager.convertByteArrToString.apply(cipher.doFinal(encryptedData));
        }
        return dbUserPassword;
    }
}
