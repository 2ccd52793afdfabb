/*
 * Holds one user's OracleAuth TOTP secret and its settings and loads them from the
 * Ptrx_OracleAuthDetails table. The constructor either reads the user's row, decrypting the stored
 * secret, or creates a new random Base32 secret and saves it through TwoFactorAuthUtils, marking
 * the key as new. getQRBarPath hands the key to OracleAuthTwoFactorPassword to draw its QR code
 * and returns that image as Base64.
 */
package com.adventnet.passtrix.twofactor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base32;

public class OracleAuthSecretKey {
	
	private static Logger log = Logger.getLogger(OracleAuthSecretKey.class.getName());


	private String secret;
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getAlgorithm() {
		return algorithm;
	}
	public void setAlgorithm(String algo) {
		this.algorithm = algo;
	}
	public int getKeyLength() {
		return keyLength;
	}
	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}
	public int getTimePeriod() {
		return timePeriod;
	}
	public void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
	}
	
	public String getKeyLabel() {
		return keyLabel;
	}
	public void setKeyLabel(String keyLabel) {
		this.keyLabel = keyLabel;
	}
	
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	/**
	 * True only when the constructor found no stored row and generated this key.
	 */
	public boolean isFirstTimeKey() {
		return isFirstTime;
	}
	

	static final int SECRETSIZE = 6;
	static final int NUMOFSCRATCHCODES = 5;
	static final int SCRATCHCODESIZE = 8;

	/**
	 * Each call runs the constructor, so it queries the table and, for a user with no row, creates
	 * and saves a secret.
	 */
	public static OracleAuthSecretKey getUserSecretKey(long userId) throws Exception {
		
		OracleAuthSecretKey secKey = new OracleAuthSecretKey(userId);
		
		return secKey;
	}
	
	/**
	 * Returns an empty string when drawing or encoding the image throws.
	 */
	public String getQRBarPath() {
		String path = "";
		
		
		try {
			path = PMPOfflineUtils.ConvertImageToBase64(OracleAuthTwoFactorPassword.generateQRBarCode(this));
		} catch (Exception ex) {
			log.info("printing trace." + ex.getMessage());
		}
		
		return path;
	}
	
	protected OracleAuthSecretKey(long userId) throws Exception {
		
		// The user id is set first because the first-time branch passes this object to
		// updateOracleAuthTwoFactorDetails.
		this.setUserId(userId);
		SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_OracleAuthDetails"));
		Column col = new Column("Ptrx_OracleAuthDetails","*");
		selQuery.addSelectColumn(col);
		Column column = new Column("Ptrx_OracleAuthDetails","USERID");
		Criteria crit = new Criteria(column,userId,0);
		selQuery.setCriteria(crit);
		
		DataObject dobj = PersistenceHandler.persistence.get(selQuery);
		Row row;
		
		// timePeriod is not read from the row, so loaded keys keep the default of 30 seconds.
		if(dobj.containsTable("Ptrx_OracleAuthDetails")){
			row = dobj.getFirstRow("Ptrx_OracleAuthDetails");
			this.secret = PasstrixCryptoUtil.decrypt((String) row.get("SECRETKEY"));
			this.keyLength =(Integer) row.get("KEYLENGTH");
			this.algorithm =(String) row.get("ALGORITHM");
			this.keyLabel =(String) row.get("KEYLABEL");
			this.totpStatus = (Boolean) row.get("TOTPSTATUS");
		}
		else {
			
			String userNameandID = PMPUtils.getUserName(userId);
			
			// A new key starts with TOTP status off, so login validation lets the user through
			// until a first code is accepted.
			this.isFirstTime = true;
			
			String label = ProductUtil.getProductName()+":"+userNameandID;
			this.keyLabel = label;
			this.secret = generateSecretKey();
			this.totpStatus = false;
			
			TwoFactorAuthUtils.updateOracleAuthTwoFactorDetails(this);
		}
	}

	/**
	 * Only the first 20 of the 60 random bytes are kept; 20 bytes are 160 bits, which Base32 turns
	 * into 32 characters without padding.
	 */
	private String generateSecretKey() {
		byte[] buffer = new byte[20 + 40];
		new SecureRandom().nextBytes(buffer);
		Base32 codec = new Base32();
		byte[] secretKey = Arrays.copyOf(buffer, 20);
		byte[] bEncodedKey = codec.encode(secretKey);
		String encodedKey = new String(bEncodedKey);
		return encodedKey;

	}

	/**
	 * These defaults appear in the QR URI; verification itself always uses HmacSHA1, six digits
	 * and 30-second steps.
	 */
	private String algorithm = "HmacSHA1";
	private int keyLength = 6;
	private int timePeriod = 30;
	private String keyLabel;
	private long userId;
	private boolean totpStatus;
	private boolean isFirstTime;
	
	public boolean isTotpStatus() {
		return totpStatus;
	}
	public void setTotpStatus(boolean totpStatus) {
		this.totpStatus = totpStatus;
	}
	
	

}
