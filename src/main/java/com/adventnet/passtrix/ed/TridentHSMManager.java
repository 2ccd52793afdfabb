/*
 * Maintains the HSM connection settings kept in the configuration table. It tests a URL and user
 * by logging in, writes the URL, user and encrypted passwords into existing rows, re-encrypts the
 * stored passwords under a new standalone key, and reads back the URL and user for display. It
 * works on the rows keyed CMAPI, USER_ID, PASSWORD and KEY_PASSWORD, the rows that
 * TridentHSMEncryptDecryptImpl.loadTridentProperties reads, so values written here take effect the
 * next time that method runs.
 */
package com.adventnet.passtrix.ed;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

import mpcm.api.MpcmCommand;
import mpcm.api.enums.UserOrSO;
import mpcm.api.parameters.ApiConfiguration;

public class TridentHSMManager 
{
    private static Logger logger = Logger.getLogger(TridentHSMManager.class.getName());
    private static String cmapiURL;
    private static String userID;
    private static String password;
    private static String keyPassword;
    
    /**
     * Builds a client for this check only and returns true if login returns without throwing; any
     * exception, including a malformed URL, is logged at INFO and yields false.
     */
    public static boolean checkAvailability(String cmapiURL,String userID,String password)
    {
	logger.log(Level.INFO, "Trident Availability Check.");
	try
	{
	    ApiConfiguration conf = new ApiConfiguration().url(cmapiURL).disableSSLValidation(false).version(Optional.of("1.18.2"));
	    MpcmCommand cmapi = new MpcmCommand(conf);
	    cmapi.login(UserOrSO.USER, userID, password, "");
	    return true;
	}
	catch(Exception e)
	{
	    logger.log(Level.INFO,e.getMessage());
	    return false;
	}
    } 
    
    /**
     * Only rows that already exist are changed, so a key with no row is not inserted and its value
     * is not stored. Passwords are encrypted with encryptStandAlone before storage, while the URL
     * and user stay plain. All changes are written in one update after the loop.
     */
    public static void updateTridentCredentials(String cmapiURL,String userID,String password,String keyPassword) throws Exception 
    {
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
		    		tridentCredentialsRow.set("CONFVALUE", cmapiURL);
		    		break;
				case "USER_ID":
					tridentCredentialsRow.set("CONFVALUE", userID);
					break;
				case "PASSWORD":
					tridentCredentialsRow.set("CONFVALUE", PasstrixCryptoUtil.encryptStandAlone(password));
					break;
				case "KEY_PASSWORD":
					tridentCredentialsRow.set("CONFVALUE", PasstrixCryptoUtil.encryptStandAlone(keyPassword));
					break;
			}
			tridentCredentialsDO.updateRow(tridentCredentialsRow);
	    }
    	}
    	PersistenceHandler.update(tridentCredentialsDO);
    }
    
    /**
     * Each stored password is decrypted with oldKey and encrypted again with newKey. The update
     * runs only after the loop, so a row that fails to decrypt throws before anything is written.
     */
    public static void updateTridentCredentialsInDB(SecretKey oldKey , SecretKey newKey) throws Exception
    {
    	DataObject tridentCredentialsDO = PersistenceHandler.getObjects("Ptrx_Configuration",new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), new String[]{"PASSWORD","KEY_PASSWORD"}, QueryConstants.IN));
    	if(tridentCredentialsDO.containsTable("Ptrx_Configuration"))
    	{
    		Iterator<Row> rowIterator = tridentCredentialsDO.getRows("Ptrx_Configuration");
    		while(rowIterator.hasNext())
    		{
    			Row tridentCredentialsRow = rowIterator.next();
    			tridentCredentialsRow.set("CONFVALUE", PasstrixCryptoUtil.encryptStandAlone(PasstrixCryptoUtil.decryptStandAlone(tridentCredentialsRow.getString("CONFVALUE"),oldKey),newKey));
    			tridentCredentialsDO.updateRow(tridentCredentialsRow);
    		}
    	}
    	PersistenceHandler.update(tridentCredentialsDO);
    }
    
   /**
    * Returns four entries in a fixed order: URL, CMAPI version, user name and the edition's normal
    * key name. Missing rows give empty strings, so callers must rely on index positions, and the
    * key name shown does not reflect rotation.
    */
   public static ArrayList<String> getDetails() throws Exception
    {
	ArrayList<String> details = new ArrayList<String>();
    	String cmapiURL="";
	String userName="";
	DataObject tridentCredentialsDO = PersistenceHandler.getObjects("Ptrx_Configuration",new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), new String[]{"CMAPI","USER_ID"}, QueryConstants.IN));
    	if(tridentCredentialsDO.containsTable("Ptrx_Configuration"))
    	{
		Iterator<Row> rowIterator = tridentCredentialsDO.getRows("Ptrx_Configuration");
		while(rowIterator.hasNext())
		{
		    Row tridentCredentialsRow = rowIterator.next();
		    String key = tridentCredentialsRow.getString("CONFKEY");
		    switch (key) {
		    	case "CMAPI":
					cmapiURL = tridentCredentialsRow.getString("CONFVALUE");
					break;
				case "USER_ID":
					userName = tridentCredentialsRow.getString("CONFVALUE");
					break;
			}
		}
    	}
    	details.add(cmapiURL);
    	String cmapiVersion = "1.18.2";
    	details.add(cmapiVersion);
    	details.add(userName);
    	String keyName = FeatureEditionMapper.isPAM() ? "PAM360Key" : "PMPKey";
    	details.add(keyName);
    	return details;
    }
}
