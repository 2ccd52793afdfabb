/*
 * Encrypts and decrypts data with an AES-256-CBC key held in an HSM reached through the CMAPI
 * client, and creates and rotates that key. Each cipher operation first loads the connection
 * settings and credentials from the configuration table if they are not loaded yet. It then opens
 * a user session, picks the key name with updateKeyName, runs one cipher init, update and final
 * sequence, and logs the session out in a finally block. Ciphertext is a 16-byte IV followed by
 * the PKCS5-padded payload, so both decrypt paths take the IV from the first 16 bytes. The
 * settings, the client and the key name are static and shared by every instance.
 */
package com.adventnet.passtrix.ed;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.common.base.Stopwatch;
import com.google.common.primitives.Bytes;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

import mpcm.api.MpcmApiException;
import mpcm.api.MpcmCommand;
import mpcm.api.enums.CiphMode;
import mpcm.api.enums.CiphPadding;
import mpcm.api.enums.GetKeyReqt;
import mpcm.api.enums.KeyAlg;
import mpcm.api.enums.KeyAttr;
import mpcm.api.enums.KeyParam;
import mpcm.api.enums.KeyTec;
import mpcm.api.enums.KeyUsage;
import mpcm.api.enums.UserOrSO;
import mpcm.api.parameters.ApiConfiguration;
import mpcm.api.parameters.AttributeSet;
import mpcm.api.parameters.CiphOptions;
import mpcm.api.parameters.KeyInfo;

public class TridentHSMEncryptDecryptImpl implements PMPEncryptDecrypt
{
    private static Logger logger = Logger.getLogger(TridentHSMEncryptDecryptImpl.class.getName());
    
    // Cmapi parameters
    private static String CMAPI_URL = "";
    private static String KEY_USER_UID = "";
    private static String KEY_USER_PWD = "";
    /**
     * The starting key name depends on the edition, but updateKeyName recomputes it before every
     * cipher or key-creation call, so this value is only used until the first such call.
     */
    private static String enc_KEY_ID = FeatureEditionMapper.isPAM() ? "PAM360Key" : "PMPKey";
    private static String RSA_WRAP_KEY_ID = "";
    private static String KEY_PWD = "";
    private static String AES_WRAP_KEY_ID = "";
    
    public static byte[] aesWrapKeyValue;
    public static byte[] zeroBlock = new byte[16];
    /**
     * Per-instance source of IVs; encrypt and encryptCert draw a fresh 16-byte IV on every call.
     */
    SecureRandom secureRandom = new SecureRandom();
    
    // When set, the new key names are used during key rotation
    public static boolean isKeyRotation = false;
    
    /**
     * Shared client built by loadTridentProperties; it stays null until the first load, which is
     * why the key-creation methods test it before use.
     */
    private static MpcmCommand cmapi;

    /**
     * Set to true as soon as loadTridentProperties starts, even if reading the configuration fails
     * afterwards.
     */
    public static boolean isTridentHSMEncryptionEnabled=false;
     
    public TridentHSMEncryptDecryptImpl()
    {
	logger.log(Level.INFO, "TridentHSMEncryptDecryptImpl called...");
    }
    
    @Override
    public byte[] decrypt(byte[] cipherText, byte[] key) throws Exception
    {
	// Load the configuration from DB on first use
	if("".equals(CMAPI_URL))
	{
	    // CMAPI_URL stays empty when the configuration has no CMAPI row, so in that case the load
	    // is repeated on every call.
	    loadTridentProperties();
	}
	
	// Checking whether the key is null
	if (key != null) 
	{
	    // Key material stays in the HSM, so a caller-supplied key is rejected; the overloads that
	    // take a key pass null here for this reason.
	    throw new RuntimeException("key should be null");
	}
	
	// Checking cipherText's length
	if(cipherText.length == 0) 
	{ 
	    // Empty input comes back as the same empty array without contacting the HSM, as in
	    // encrypt, so an empty value round-trips as empty.
	    return cipherText;
	}
	
	String sid = null;
	try
	{
	    {
	       // Each call opens its own session. The finally block logs it out, and a logout failure
	       // there is rethrown as a RuntimeException, which replaces any return value or earlier
	       // exception.
	       sid = cmapi.login(UserOrSO.USER, KEY_USER_UID, KEY_USER_PWD, "");
	    
	       // The first 16 bytes are the IV, the rest is the encrypted payload
	       byte[] ivByteArray = Arrays.copyOfRange(cipherText, 0, 16);
	       // For a 48-byte value the IV is bytes 0 to 15 and the payload is bytes 16 to 47. Input
	       // of 1 to 15 bytes makes this copyOfRange throw IllegalArgumentException because the
	       // start index exceeds the end.
	       byte [] encrypted = Arrays.copyOfRange(cipherText, 16, cipherText.length);

	       // Select the current key name
	       updateKeyName();
	       
	       // Algorithm, mode and padding mirror encrypt and encryptCert, so their output decrypts
	       // here when the same key name is selected.
	       String ctx = cmapi.ciphini(sid, KeyAlg.AES256CBC, CiphMode.DECRYPT, enc_KEY_ID, KEY_PWD, ivByteArray, null, new CiphOptions(CiphPadding.PKCS5));
	       byte [] plainText = new byte[0];
	       byte [] part = cmapi.ciphupd(sid, ctx, null, encrypted );
	       plainText = Bytes.concat(plainText, part);
	       // The final call's output must be appended too; leaving it out would drop the tail of
	       // the plaintext.
	       part = cmapi.ciphfin(sid, ctx, null);
	       plainText = Bytes.concat(plainText, part);
	       
	       return plainText;
	    }
	}
	catch (MpcmApiException e) 
	{
	    // Library errors leave as unchecked RuntimeException, with the MpcmApiException as cause.
	    throw new RuntimeException(e);
	}	
	finally
	{
	     if(sid!=null)
	     {
		try {
		    cmapi.logout(sid);
		} 
		catch (MpcmApiException e) {
		    throw new RuntimeException(e);
		}
	     } 
	}
	
    }
    
    @Override
    public byte[] decryptCertStream(InputStream inStream) throws Exception
    {
	return decryptCertStream(inStream, (SecretKey)null);
    }
    
    @Override
    public byte[] decryptCertStream(InputStream inStream, String key) throws Exception
    {
	ByteArrayInputStream stream = decryptInputStream(inStream);
	// available() on a ByteArrayInputStream is the full remaining length, so one read fills the
	// array with the whole plaintext; the key argument is not used.
	byte[] array = new byte[stream.available()];
	try 
	{
	    stream.read(array);
		return array;
	} 
	catch (IOException e)
	{
		throw new RuntimeException(e);
	}
    }
    
    @Override
    public ByteArrayInputStream decryptInputStream(InputStream inStream) throws Exception
    {
	if("".equals(CMAPI_URL))
	{
	    // Load the configuration from DB on first use
	    loadTridentProperties();
	}

	byte[] ivByteArray = new byte[16];
	secureRandom.nextBytes(ivByteArray);
	
	String sid = null;
	try
	{
	    {
	       sid = cmapi.login(UserOrSO.USER, KEY_USER_UID, KEY_USER_PWD, "");
	       
	       // The stream starts with the 16 byte IV
	       int read = inStream.read(ivByteArray);
	       // If the first read returns fewer than 16 bytes, including -1 for an empty stream, the
	       // call fails with RuntimeException("iv"); unlike decrypt, empty input is not passed
	       // through.
	       if(read != 16) 
	       {
		    throw new RuntimeException("iv");
	       }
	       
	       updateKeyName();
	       String ctx = cmapi.ciphini(sid, KeyAlg.AES256CBC, CiphMode.DECRYPT, enc_KEY_ID, KEY_PWD, ivByteArray, null, new CiphOptions(CiphPadding.PKCS5));

	       ByteArrayOutputStream bout = new ByteArrayOutputStream();
	       byte[] buffer = new byte[2048];
	       int readed;
	       while ((readed = inStream.read(buffer)) != -1)
	       {
		     // copyOfRange trims the 2048-byte buffer to the bytes actually read, so stale bytes
		     // from a longer earlier chunk are never fed to the cipher.
		     byte [] part = Arrays.copyOfRange(buffer, 0 , readed);
		     byte [] decryptedPart = cmapi.ciphupd(sid, ctx, null, part);
		     bout.write(decryptedPart, 0, decryptedPart.length);
	       }
	       
	       byte [] finalPart = cmapi.ciphfin(sid, ctx, null);
	       bout.write(finalPart,0, finalPart.length);
	       bout.close();
	       // The whole plaintext is buffered in memory before the stream is returned.
	       return new ByteArrayInputStream(bout.toByteArray());
	    }
	} 
	catch (IOException e) 
	{
	    throw new RuntimeException(e);
	} 
	catch (MpcmApiException e) 
	{
	    throw new RuntimeException(e);
	}
	finally
	{
	     if(sid!=null)
	     {
		try 
		{
		    cmapi.logout(sid);
		} 
		catch (MpcmApiException e) 
		{
		    throw new RuntimeException(e);
		}
	     }
	}
    }

    @Override
    public ByteArrayInputStream decryptInputStream(InputStream inStream, String key) throws Exception
    {
	// The key argument is ignored; decryption always uses the HSM key.
	return decryptInputStream(inStream);
    }

    @Override
    public String decryptPassword(String encryptedPassword) throws Exception
    {
        byte [] bytes = Base64.getDecoder().decode(encryptedPassword);
	byte [] res = decrypt(bytes, (byte[])null);
	// Uses the platform default charset, mirroring password.getBytes() in encryptPassword, so both
	// sides must run with the same default.
	String pwd = new String(res);
        return pwd;
    }

    @Override
    public String decryptPassword(String encryptedPassword, String key) throws Exception
    {
	String res = decryptPassword(encryptedPassword);
        return res;
    }

    @Override
    public byte[] encrypt(byte[] plainText, byte[] key) throws Exception
    {
	// Load the configuration from DB on first use
	if("".equals(CMAPI_URL))
	{
	    loadTridentProperties();
	}
	
	if (key != null) {
	    throw new RuntimeException("key should be null");
	}	 
	
	// Empty input is returned unchanged
	if(plainText.length == 0) 
	{ 
	    return plainText;
	}
	
	String sid = null;
	try
	{
	    {
	    sid = cmapi.login(UserOrSO.USER, KEY_USER_UID, KEY_USER_PWD, "");
	    byte[] ivByteArray = new byte[16];
	    // A new random IV per call means encrypting the same plaintext twice gives different
	    // ciphertexts.
	    secureRandom.nextBytes(ivByteArray);

	    updateKeyName();
	    String ctx = cmapi.ciphini(sid, KeyAlg.AES256CBC, CiphMode.ENCRYPT, enc_KEY_ID, KEY_PWD, ivByteArray, null, new CiphOptions(CiphPadding.PKCS5));
	    // Output is the IV followed by the encrypted payload
	    byte[] cipherText = new byte[0];
	    cipherText = Bytes.concat(cipherText, ivByteArray);
	    byte[] part = cmapi.ciphupd(sid, ctx, null, plainText);
	    cipherText = Bytes.concat(cipherText, part);
	    part = cmapi.ciphfin(sid, ctx, null);
	    cipherText = Bytes.concat(cipherText, part);
	    
	    // Example: 20 plaintext bytes pad to a 32-byte payload, giving 16 + 32 = 48 bytes; a
	    // 16-byte plaintext also gives 48, because PKCS5 adds a full padding block.
	    return cipherText;
	    }
	    
	} 
	catch (MpcmApiException e) 
	{
	    throw new RuntimeException(e);
	}
	finally
	{
	     if(sid!=null)
	     {
		try 
		{
		    cmapi.logout(sid);
		} 
		catch (MpcmApiException e) 
		{
		    throw new RuntimeException(e);
		}
	     }
	     
	}
	
    }

    @Override
    public byte[] encrypt(byte[] plainText, String key) throws Exception
    {
	// The key argument is ignored; all key material stays in the HSM.
	return encrypt(plainText, (byte[])null);
    }

    @Override
    public byte[] encrypt(String plainText, byte[] key) throws Exception
    {
	// Unlike encryptPassword, the String overloads treat the text as Base64 and encrypt the
	// decoded bytes, so text that is not Base64 throws IllegalArgumentException.
	return encrypt(Base64.getDecoder().decode(plainText), (byte[]) null);

    }

    @Override
    public byte[] encrypt(String plainText, String key) throws Exception
    {
	return encrypt(Base64.getDecoder().decode(plainText), (byte[]) null);
    }

    @Override
    public ByteArrayInputStream encryptCert(InputStream inStream) throws Exception
    {
	if("".equals(CMAPI_URL))
	{
	    // Load the configuration from DB on first use
	    loadTridentProperties();
	}
	
	byte[] ivByteArray = new byte[16];
	secureRandom.nextBytes(ivByteArray);
	
	String sid = null;
	
	try
	{
	    {
	       sid = cmapi.login(UserOrSO.USER, KEY_USER_UID, KEY_USER_PWD, "");
	    
	       updateKeyName();

	       String ctx = cmapi.ciphini(sid, KeyAlg.AES256CBC, CiphMode.ENCRYPT, enc_KEY_ID, KEY_PWD, ivByteArray, null, new CiphOptions(CiphPadding.PKCS5));
	       byte[] part;

	       // First write the IV, then the encrypted parts
	       ByteArrayOutputStream bout = new ByteArrayOutputStream();
	       // The IV goes first so that decryptInputStream can read it back as the first 16 bytes.
	       bout.write(ivByteArray, 0, ivByteArray.length);
	       byte[] buffer = new byte[2048];
	       int readed;
	       // An empty input stream still yields the IV plus one padding block from ciphfin, 16 +
	       // 16 = 32 bytes.
	       while ((readed = inStream.read(buffer)) != -1) 
	       {
		     part = Arrays.copyOfRange(buffer, 0, readed);
		     byte[] encryptedPart = cmapi.ciphupd(sid, ctx, null, part);
		     bout.write(encryptedPart, 0 , encryptedPart.length);
	       }
	       byte [] finalPart = cmapi.ciphfin(sid, ctx, null);
	       bout.write(finalPart,0, finalPart.length);
	       bout.close();
	       return new ByteArrayInputStream(bout.toByteArray());

	    }
	} 
	catch (IOException e) 
	{
	    throw new RuntimeException(e);
	} 
	catch (MpcmApiException e) 
	{
	    throw new RuntimeException(e);
	}
	finally
	{
	     if(sid!=null)
	     {
		 try 
		 {
		     cmapi.logout(sid);
		 } 
		 catch (MpcmApiException e) 
		 {
		     throw new RuntimeException(e);
		 }
	     }
	}
    }

    @Override
    public String encryptPassword(String password) throws Exception
    {
	byte[] cipherText = encrypt(password.getBytes(), (byte[])null);
	// The IV-plus-ciphertext bytes are returned as Base64 text, which decryptPassword decodes
	// before decrypting.
	return Base64.getEncoder().encodeToString(cipherText);
    }

    @Override
    public String encryptPassword(String password, String key) throws Exception
    {
	return encryptPassword(password);
    }

    /**
     * Makes sure the current key exists in the HSM and creates and activates it if it is missing,
     * using the same steps as createNewKey; the method returns null.
     */
    @Override
    public String generateCryptographicKey() throws Exception
    {
	String sid = null;
	
	// Tests cmapi rather than CMAPI_URL, so a load that left the URL empty does not trigger
	// another load here.
	if(cmapi == null)
		loadTridentProperties();
	
	try
	{
	    sid = cmapi.login(UserOrSO.USER, KEY_USER_UID, KEY_USER_PWD, "");
	    
	    updateKeyName();
	       
	    KeyInfo res = cmapi.getkey(sid, KEY_USER_UID, enc_KEY_ID, "", GetKeyReqt.NOR);
	    // A null result is taken to mean the key does not exist yet; only then is a 256-bit AES
	    // key requested.
	    if(res == null)
	    {
		 AttributeSet attrs = AttributeSet.of(new KeyAttr [] {KeyAttr.MPCM_KEYATTR_SENSITIVE, 
			     KeyAttr.MPCM_KEYATTR_ENCRYPT,
			     KeyAttr.MPCM_KEYATTR_DECRYPT,
			     KeyAttr.MPCM_KEYATTR_DERIVEKEY,
			     KeyAttr.MPCM_KEYATTR_EXPORTABLE
			    });
			    	    
		cmapi.keyreq(sid, KEY_USER_UID, enc_KEY_ID, KeyAlg.AES, KeyParam.AES_256, "mpcm", null, KeyUsage.GENERAL, attrs,KeyTec.ERSA_KEYTEC_WH_TDG_SHR, 0);
		// The request is followed by polling, since activation needs the key to be readable; this
		// waits up to 10 seconds.
		activateKey(sid, enc_KEY_ID, 10);
	    }
	    
	}
	catch(MpcmApiException e)
	{
	    throw new RuntimeException(e);
	}
	finally
	{
	   if(sid!=null)
	   {
	    try 
	    {
		cmapi.logout(sid);
	    } 
	    catch (MpcmApiException e) 
	    {
		throw new RuntimeException(e);
	    }
	   }
	    
	}
	return null;
    }

    @Override
    public String getMSSQLMasterKey()
    {
	return null;
    }
    
    @Override
    public byte[] decrypt(byte[] cipherText, String key) throws Exception	// Decryption of bytes
    {
	return decrypt(cipherText, (byte [])null);
    }

    @Override
    public String encryptDatabasePassword(String password) throws Exception
    {
	return encryptPassword(password);
    }

    @Override
    public String decryptDatabasePassword(String encryptedPassword) throws Exception
    {
	return decryptPassword(encryptedPassword);
    }
    
    // Waits until the created key is available, then sets its password and activates it
    public static void activateKey(String sid, String keyId, int timeoutSec)throws MpcmApiException
    {
	// Polls every 250 ms while elapsed time is at most timeoutSec seconds; with 10 that allows
	// about 40 attempts, fewer if the getkey calls themselves are slow.
	Stopwatch stopwatch = Stopwatch.createStarted();
	do 
	{
		KeyInfo key = cmapi.getkey(sid, KEY_USER_UID, keyId, "", GetKeyReqt.NOR);
		if(key != null) 
		{
			// Once the key is visible, its password is changed from empty to KEY_PWD and then its
			// op state is set to 1; KEY_PWD is the password every cipher call passes to ciphini.
			cmapi.chgkeypwd(sid, keyId, "", KEY_PWD);
			cmapi.setkeyopstate(sid, keyId, 1);
			return;
		}
		
		try 
		{ 
		    Thread.sleep(250); 
		} 
		catch (InterruptedException e) 
		{
			throw new RuntimeException(e);
		}
	} while(stopwatch.elapsed().toMillis() <= timeoutSec * 1000);
	
	// Reached only when the key never became readable within the timeout.
	throw new MpcmApiException("auto key generation error");
    }
    
    public static void loadTridentProperties() throws Exception
    {
	isTridentHSMEncryptionEnabled = true;
	// Only the four connection rows are fetched. Any row that is missing leaves the previous
	// static value in place.
	DataObject tridentCredentialsDO = PersistenceHandler.getObjects("Ptrx_Configuration",new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), new String[]{"CMAPI","USER_ID","PASSWORD","KEY_PASSWORD"}, QueryConstants.IN));
    	if(tridentCredentialsDO.containsTable("Ptrx_Configuration"))
    	{
		Iterator<Row> rowIterator = tridentCredentialsDO.getRows("Ptrx_Configuration");
		while(rowIterator.hasNext())
		{
		    	Row tridentCredentialsRow = rowIterator.next();
		    	String key = tridentCredentialsRow.getString("CONFKEY");
		    	switch (key) {
				case "CMAPI":
					CMAPI_URL = tridentCredentialsRow.getString("CONFVALUE");
			    		break;
				case "USER_ID":
					KEY_USER_UID = tridentCredentialsRow.getString("CONFVALUE");
			    		break;
				case "PASSWORD":
					// Passwords are stored encrypted and are decrypted here once, then kept in
					// memory for every later login.
					KEY_USER_PWD = PasstrixCryptoUtil.decryptStandAlone(tridentCredentialsRow.getString("CONFVALUE"));
			    		break;
				case "KEY_PASSWORD":
					KEY_PWD =  PasstrixCryptoUtil.decryptStandAlone(tridentCredentialsRow.getString("CONFVALUE"));
			    		break;
			}
		    	tridentCredentialsDO.updateRow(tridentCredentialsRow);
		}
    	}
    	
	// Each load builds a new client and replaces the shared one; SSL validation stays enabled.
	ApiConfiguration conf = new ApiConfiguration()
				    .url(CMAPI_URL)
				    .disableSSLValidation(false)
				    .version(Optional.of("1.18.2"));
	cmapi = new MpcmCommand(conf);
    }
    
    // Key name updated and used in enc and dec
    private static void updateKeyName()
    {
	// Four cases from two flags, rotation and edition: with rotation on the edition's new name is
	// chosen, otherwise its normal name.
	if (isKeyRotation && FeatureEditionMapper.isPAM()) 
		enc_KEY_ID = "NewPAM360Key";
	else if (isKeyRotation && !FeatureEditionMapper.isPAM()) 
		enc_KEY_ID = "NewPMPKey";
	else if(FeatureEditionMapper.isPAM()) 
		enc_KEY_ID = "PAM360Key";
	else 
	    	enc_KEY_ID = "PMPKey";
    }
    
    // Creates the key if it does not exist yet
    public static void createNewKey() throws Exception
    {
	// Static form of generateCryptographicKey, usable without an instance; with isKeyRotation set
	// it creates the key under the new name.
	String sid = null;
	
	if(cmapi == null)
		loadTridentProperties();
	
	try
	{
	    sid = cmapi.login(UserOrSO.USER, KEY_USER_UID, KEY_USER_PWD, "");
	    
	    updateKeyName();
	       
	    KeyInfo res = cmapi.getkey(sid, KEY_USER_UID, enc_KEY_ID, "", GetKeyReqt.NOR);
	    if(res == null)
	    {
		 AttributeSet attrs = AttributeSet.of(new KeyAttr [] {KeyAttr.MPCM_KEYATTR_SENSITIVE, 
			     KeyAttr.MPCM_KEYATTR_ENCRYPT,
			     KeyAttr.MPCM_KEYATTR_DECRYPT,
			     KeyAttr.MPCM_KEYATTR_DERIVEKEY,
			     KeyAttr.MPCM_KEYATTR_EXPORTABLE
			    });
			    	    
		cmapi.keyreq(sid, KEY_USER_UID, enc_KEY_ID, KeyAlg.AES, KeyParam.AES_256, "mpcm", null, KeyUsage.GENERAL, attrs,KeyTec.ERSA_KEYTEC_WH_TDG_SHR, 0);
		activateKey(sid, enc_KEY_ID, 10);
	    }
	    
	}
	catch(MpcmApiException e)
	{
	    throw new RuntimeException(e);
	}
	finally
	{
	   if(sid!=null)
	   {
	    try 
	    {
		cmapi.logout(sid);
	    } 
	    catch (MpcmApiException e) 
	    {
		throw new RuntimeException(e);
	    }
	   }
	    
	}
    }

    // Renames the current key to the backup name and the new key to the current name
    public static void updateRotatedKey() throws RuntimeException
    {
	String sid = null;
	
	// This method does not load settings, so loadTridentProperties must already have run,
	// otherwise cmapi is null.
	try
	{
	  String backupID = FeatureEditionMapper.isPAM() ? "OldPAM360Key" : "OldPMPKey";
	  String oldID = FeatureEditionMapper.isPAM() ? "PAM360Key" : "PMPKey";
	  String newID = FeatureEditionMapper.isPAM() ? "NewPAM360Key" : "NewPMPKey";
	  
	   sid = cmapi.login(UserOrSO.USER, KEY_USER_UID, KEY_USER_PWD, "");

	   try
	   {
	     cmapi.delkey(sid, KEY_USER_UID, backupID); 
	   }
	   catch(Exception e) 
	   {
	       // A failed delete is only logged, so the renames below still run.
	       logger.log(Level.INFO, "Exception while deleting old key: {0}", e.getMessage());
	   }
	   
	   // Order matters: the current key moves to the backup name first, which frees the current
	   // name for the new key in the next step.
	   cmapi.chgkeyid(sid, oldID, backupID);
	   cmapi.chgkeyid(sid, newID, oldID);
	}
	catch(Exception e)
	{
	    throw new RuntimeException(e);
	}
	finally
	{
	   if(sid!=null)
	   {
	    try 
	    {
		cmapi.logout(sid);
	    } 
	    catch (MpcmApiException e) 
	    {
		throw new RuntimeException(e);
	    }
	   }
	    
	}
    }
    
}
