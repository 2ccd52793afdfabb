/*
 * Implements the product's encrypt and decrypt operations with AES-256 in CBC mode inside the
 * SafeNet HSM. Every overload drops its key argument and delegates to encrypt(byte[], byte[]) or
 * decrypt(byte[], byte[]), which pick the key by alias from the HSM. Each of those calls logs in
 * to the HSM and logs out again in finally. Ciphertext is laid out as a 16-byte random IV followed
 * by the CBC output. Password variants wrap that layout in Base64, and stream variants read the
 * whole stream into memory first.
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
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;

public class SafenetHSMEncryptDecryptImpl implements PMPEncryptDecrypt {

	private static final Logger LOGGER = Logger.getLogger(SafenetHSMEncryptDecryptImpl.class.getName());
	/**
	 * Shared static switch: when true, both encryption and decryption use NewPMPEncryptionKey
	 * instead of PMPEncryptionKey, for every instance and thread.
	 */
	public static boolean isCalledFromKeyRotation = false;

	public SafenetHSMEncryptDecryptImpl() {
		LOGGER.finest("SafenetHSMEncryptDecryptImpl() - called...");
	}
	
	/**
	 * Generates a 256-bit AES key inside the HSM and stores it under PMPEncryptionKey. Secret keys
	 * are made extractable before generation, and the method always returns null because the key
	 * never leaves the HSM as a string.
	 */
	@Override
	public String generateCryptographicKey() throws Exception {

		try {
			SafeNetHSMManager.login();
			SafeNetHSMManager.setSecretKeysExtractable(true);
			KeyGenerator lunaKeyGenerator = KeyGenerator.getInstance("AES",  // NO I18N
		          "LunaProvider"); // NO I18N
			lunaKeyGenerator.init(256);		
			SafeNetHSMManager.saveKey("PMPEncryptionKey", lunaKeyGenerator.generateKey());
		}
		finally {
			SafeNetHSMManager.logout();
		}
		return null;
	}

	@Override
	public byte[] encrypt(String dataToEncrypt, String encryptionKey) throws Exception {
		// The key argument is ignored here, as in every overload below, and the call lands in the
		// byte-array overload.
		return encrypt(dataToEncrypt, (byte[]) null);
	}

	@Override
	public byte[] encrypt(String dataToEncrypt, SecretKey encryptionKey) throws Exception {
		try {
			return encrypt(dataToEncrypt.getBytes(StandardCharsets.UTF_8), (byte[]) null);
		} catch (UnsupportedEncodingException exception) {
			throw new Exception("Exception occurred while encrypting", exception);
		}
	}
	
	@Override
	public byte[] encrypt(String dataToEncrypt, byte[] encryptionKey) throws Exception {
		try {
			return encrypt(dataToEncrypt.getBytes(StandardCharsets.UTF_8), (byte[]) null);
		} catch (UnsupportedEncodingException exception) {
			throw new Exception("Exception occurred while encrypting", exception);
		}
	}
	
	@Override
	public byte[] encrypt(byte[] dataToEncrypt, String encryptionKey) throws Exception {
		return encrypt(dataToEncrypt, (byte[]) null);
	}

	@Override
	public byte[] encrypt(byte[] dataToEncrypt, SecretKey encryptionKey) throws Exception {
		return encrypt(dataToEncrypt, (byte[]) null);
	}

	/**
	 * Output is the IV followed by the ciphertext. For example, 5 plaintext bytes are padded by
	 * PKCS5 to one 16-byte block, which gives 16 + 16 = 32 bytes. Any failure, including a failed
	 * HSM login, is rethrown wrapped.
	 */
	@Override
	public byte[] encrypt(byte[] dataToEncrypt, byte[] encryptionKey) throws Exception {		
		try {
			SafeNetHSMManager.login();
			byte[] initializationVector = getInitializationVector(dataToEncrypt, Cipher.ENCRYPT_MODE);
			// The alias is read on every call, so flipping the static flag mid-rotation changes
			// which HSM key the next call uses.
			String keyAlias = isCalledFromKeyRotation ? "NewPMPEncryptionKey" : "PMPEncryptionKey";
		
			Cipher lunaAesCbcCipher = Cipher.getInstance("AES/CBC/PKCS5Padding",  // NO I18N
					"LunaProvider"); // NO I18N

			lunaAesCbcCipher.init(Cipher.ENCRYPT_MODE, SafeNetHSMManager.getSavedKey(keyAlias), new IvParameterSpec(initializationVector));

			byte[] encryptedData = lunaAesCbcCipher.doFinal(dataToEncrypt);
			// The first 16 bytes hold the IV, because decrypt reads it back from exactly that
			// position.
			byte[] encryptedDataWithIV = new byte[encryptedData.length + 16];
			System.arraycopy(initializationVector, 0, encryptedDataWithIV, 0, 16);
			System.arraycopy(encryptedData, 0, encryptedDataWithIV, 16, encryptedData.length);
		
			return encryptedDataWithIV;

		} catch (Exception exception) {
			throw new Exception("Exception occurred while encrypting", exception);
		} finally {
			SafeNetHSMManager.logout();
		}
	}

	@Override
	public byte[] decrypt(byte[] encryptedData, String decryptionKey) throws Exception {
		return decrypt(encryptedData, (byte[]) null);
	}

	@Override
	public byte[] decrypt(byte[] encryptedData, SecretKey decryptionKey) throws Exception {
		return decrypt(encryptedData, (byte[]) null);
	}
	
	@Override
	public byte[] decrypt(byte[] encryptedData, byte[] decryptionKey) throws Exception {
		try {
			SafeNetHSMManager.login();
			byte[] initializationVector = getInitializationVector(encryptedData, Cipher.DECRYPT_MODE);
			String keyAlias = isCalledFromKeyRotation ? "NewPMPEncryptionKey" : "PMPEncryptionKey";
			// Expects the encrypt layout: bytes 0 to 15 are the IV and the rest is ciphertext.
			// Input shorter than 16 bytes gives a negative array size, which is rethrown wrapped
			// like any other failure.
			byte[] encryptedDataWithoutIV = new byte[encryptedData.length - 16];
			System.arraycopy(encryptedData, 16, encryptedDataWithoutIV, 0, encryptedData.length - 16);
			
			Cipher lunaAesCbcCipher = Cipher.getInstance("AES/CBC/PKCS5Padding",  // NO I18N
					"LunaProvider"); // NO I18N

			lunaAesCbcCipher.init(Cipher.DECRYPT_MODE, SafeNetHSMManager.getSavedKey(keyAlias), new IvParameterSpec(initializationVector));

			byte[] decryptedData = lunaAesCbcCipher.doFinal(encryptedDataWithoutIV);
		
			return decryptedData;

		} catch (Exception exception) {
			throw new Exception("Exception occurred while decrypting", exception);
		} finally {
			SafeNetHSMManager.logout();
		}
	}
	
	@Override
	public ByteArrayInputStream encryptCert(InputStream certificateStream) throws Exception {
		ByteArrayInputStream encryptedCertificate = null;
		try {
			// A null stream gives a null result and never touches the HSM.
			if (certificateStream != null) {
				byte[] certificate = PasstrixCryptoUtil.safeToByteArray(certificateStream, 4111111L);
				encryptedCertificate = new ByteArrayInputStream(encrypt(certificate, (byte[]) null));
			}
			return encryptedCertificate;
		} catch (Exception exception) {
			throw new Exception("Exception occurred while encrypting", exception);
		} 
	}
	
	@Override
	public byte[] decryptCertStream(InputStream certificateStream) throws Exception {
		return decryptCertStream(certificateStream, (SecretKey) null);
	}
	
	@Override
	public byte[] decryptCertStream(InputStream certificateStream, String decryptionKey) throws Exception {
		return decryptCertStream(certificateStream, (SecretKey) null);
	}
	
	@Override
	public byte[] decryptCertStream(InputStream certificateStream, SecretKey decryptionKey) throws Exception {
		byte[] decryptedCertificate = null;
		try {
			if (certificateStream != null) {
				decryptedCertificate = decrypt(PasstrixCryptoUtil.safeToByteArray(certificateStream, 4111111L), (byte[]) null);
			}
			return decryptedCertificate;
		} catch (Exception exception) {
			throw new Exception("Exception occurred while decrypting", exception);
		}
	}
	
	@Override
	public ByteArrayInputStream decryptInputStream(InputStream inputStream) throws Exception {
		return decryptInputStream(inputStream, (SecretKey) null);
	}
	
	@Override
	public ByteArrayInputStream decryptInputStream(InputStream inputStream, String decryptionKey) throws Exception {
		return decryptInputStream(inputStream, (SecretKey) null);
	}
	
	@Override
	public ByteArrayInputStream decryptInputStream(InputStream inputStream, SecretKey decryptionKey) throws Exception {
		ByteArrayInputStream decryptedStream = null;
		try {
			if (inputStream != null) {
				decryptedStream = new ByteArrayInputStream(decrypt(PasstrixCryptoUtil.safeToByteArray(inputStream, 4111111L), (byte[]) null));
			}
			return decryptedStream;
		} catch (Exception exception) {
			throw new Exception("Exception occurred while decrypting", exception);
		}
	}

	@Override
	public String encryptPassword(String password, String encryptionKey) throws Exception {
		return encryptPassword(password, (SecretKey) null);
	}
	
	@Override
	public String encryptPassword(String password, SecretKey encryptionKey) throws Exception {
		return encryptPassword(password);
	}
	
	@Override
	public String encryptPassword(String password) throws Exception {
		// Null and empty strings come back unchanged, so an empty password is never stored as
		// ciphertext.
		if (password == null || password.isEmpty()) {
			return password;
		}
		String encryptedPassword = null;
		try {
			// Base64 makes the IV-plus-ciphertext bytes storable as text, and decryptPassword
			// reverses it.
			encryptedPassword = new String(Base64.encodeBase64(encrypt(password, (byte[]) null)));
			return encryptedPassword;
		} catch (Exception exception) {
			throw new Exception("Exception occurred while encrypting", exception);
		}
	}
	
	@Override
	public String decryptPassword(String encryptedPassword, String decryptionKey) throws Exception {
		return decryptPassword(encryptedPassword);
	}
	
	@Override
	public String decryptPassword(String encryptedPassword, SecretKey key) throws Exception {
		return decryptPassword(encryptedPassword);
	}
	
	@Override
	public String decryptPassword(String encryptedPassword) throws Exception {
		if (encryptedPassword == null || encryptedPassword.isEmpty()) {
			return encryptedPassword;
		}
		String decryptedPassword = null;
		try {
			// The plaintext is decoded as UTF-8, matching the UTF-8 bytes used by encrypt(String,
			// byte[]).
			decryptedPassword = new String(decrypt(Base64.decodeBase64(encryptedPassword.getBytes()), (byte[]) null), StandardCharsets.UTF_8);
			return decryptedPassword;
		} catch (Exception exception) {
			throw new Exception("Exception occurred while decrypting", exception);
		}
	}
	
	@Override
	public String encryptDatabasePassword(String dbUserPassword) throws Exception {
		return encryptDatabasePassword(dbUserPassword, null);
	}
	
	public String encryptDatabasePassword(String dbUserPassword, SecretKey encryptionKey) throws Exception {
		return encryptPassword(dbUserPassword);
	}
	
	@Override
	public String decryptDatabasePassword(String dbUserPassword) throws Exception {
		return decryptDatabasePassword(dbUserPassword, null);
	}
	
	public String decryptDatabasePassword(String dbUserPassword, SecretKey decryptionKey) throws Exception {
		if (dbUserPassword == null) {
			return null;
		}
		// When the database password is not marked as encrypted it is returned as given, so plain
		// stored values pass through without an HSM call.
		if (!PassTrixDBOnPremUtil.isDatabasePasswordEncrypted()) {
			return dbUserPassword;
		}
		return decryptPassword(dbUserPassword);
	}
	
	/**
	 * In encrypt mode a fresh random IV is made on each call. In decrypt mode the first 16 bytes
	 * of the input are copied out. Any other mode returns 16 zero bytes.
	 */
	private byte[] getInitializationVector(byte[] encryptedData, int operationMode) {
		byte[] initializationVector = new byte[16];

		if (operationMode == Cipher.ENCRYPT_MODE) {
			SecureRandom secureRandom = new SecureRandom();
			secureRandom.nextBytes(initializationVector);
		}
		else if (operationMode == Cipher.DECRYPT_MODE) {
			System.arraycopy(encryptedData, 0, initializationVector, 0, 16);
		}
		
		return initializationVector;
	}
}
