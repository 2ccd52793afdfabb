package com.adventnet.passtrix.twofactor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base32;

/**
 * <p>
 * Provides the GoogleAuthentication Secret KEY based on the User details
 * and the two factor authentication secret key length.
 *
 */
public class SecretKey {
  /**
   * <p>
   * The secret key
   */
  private String secret;
  
  /**
   * <p>
   * Provides the secret
   * @return - {#String}
   */
  public String getSecret() {
    return secret;
  }
  /**
   * <p>
   * Sets the #SecretKey of the user.
   * @param secret - {#String}
   */
  public void setSecret(final String secret) {
    this.secret = secret;
  }
  /**
   * <p>
   * To get the hashing algorithm used
   * @return - {#String} algorithm
   */
  public String getAlgorithm() {
    return algorithm;
  }
  /**
   * <p>
   * To set the hashing algorithm. default (HmacSHA1)
   * @param algo  - {#String} algorithm
   */
  public void setAlgorithm(final String algo) {
    this.algorithm = algo;
  }
  /**
   * <p>
   * Defines the secret key length for the user
   * @return - {#Integer} keyLength
   */
  public int getKeyLength() {
    return keyLength;
  }
  /**
   * <p>
   * Sets the key length. default(10);
   * @param keyLength - {#Integer} keyLength
   */
  public void setKeyLength(final int keyLength) {
    this.keyLength = keyLength;
  }
  /**
   * <p>
   * Returns the TOTP time period allowed. default (30 seconds)
   * @return - {#Integer} time period
   */
  public int getTimePeriod() {
    return timePeriod;
  }
  /**
   * <p>
   * Set the TOTP period for the user. default(30);
   * @param timePeriod - {#Integer}
   */
  public void setTimePeriod(final int timePeriod) {
    this.timePeriod = timePeriod;
  }
  /**
   * <p>
   * Returns the secret key label provided for the user
   * @return - {#String} keyLabel
   */
  public String getKeyLabel() {
    return keyLabel;
  }
  /**
   * <p>
   * Set the secret key label. default(ProductName:user.email.Address)
   * @param keyLabel
   */
  public void setKeyLabel(final String keyLabel) {
    this.keyLabel = keyLabel;
  }
  /**
   * <p>
   * Get the user id
   * @return - {#Long} userId
   */
  public long getUserId() {
    return userId;
  }
  /**
   * <p>
   * Set the user id
   * @param userId - {#Long} userId
   */
  public void setUserId(final long userId) {
    this.userId = userId;
  }
  /**
   * <p>
   * Determines whether the user's secret key was newly generated
   * @return boolean
   */
  public boolean isFirstTimeKey() {
    return isFirstTime;
  }
  /**
   * <p>
   * Provides the instance of the #SecretKey for the user
   * @param userId - {#Long} userId
   * @return {#SecretKey}
   * @throws Exception
   */
  public static SecretKey getUserSecretKey(final long userId) throws Exception {
    SecretKey secKey;
    secKey = new SecretKey(userId);
    return secKey;
  }
  
  /**
   * Returns "" when the QR image cannot be produced or encoded.
   */
  public String getQRBarPath()
  {
  	String path="";
  	try {
		path=PMPOfflineUtils.ConvertImageToBase64(GoogleTwoFactorPassword.generateQRBarCode(this));
	} catch (Exception ex) {
		ex.printStackTrace();
	}
  	return path;
  }
  
  /**
   * <p>
   * Constructor to load the user's secret key details, or, if none exist,
   * produce the secret key value and update it to the database.
   * @param userId - {#Long} userId
   * @throws Exception
   */
  protected SecretKey(final long userId) throws Exception
  {
    setUserId(userId);
    String email = "";
    // Loads the stored key details for the user, or creates and saves new ones when none exist.
    SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_GoogleAuthDetails"));
    Column col = new Column("Ptrx_GoogleAuthDetails", "*");
    selQuery.addSelectColumn(col);
    Column column = new Column("Ptrx_GoogleAuthDetails", "USERID");
    Criteria crit = new Criteria(column, userId, 0);
    selQuery.setCriteria(crit);
    DataObject dobj = PersistenceHandler.persistence.get(selQuery);
    if(dobj.containsTable("Ptrx_GoogleAuthDetails")) {
      final Row row = dobj.getFirstRow("Ptrx_GoogleAuthDetails");
      // The key is stored encrypted and held decrypted in this object.
      secret = PasstrixCryptoUtil.decrypt((String) row.get("SECRETKEY"));
      keyLength = (Integer) row.get("KEYLENGTH");
      algorithm = (String) row.get("ALGORITHM");
      keyLabel = (String) row.get("KEYLABEL");
      // timePeriod is not loaded from the row, so it keeps the default of 30.
      totpStatus = ((Boolean) row.get("TOTPSTATUS"));
    }
    else 
    {
      // Only a newly generated key sets this flag; loaded keys leave it false.
      isFirstTime = true; 
      
      email = PMPNotificationUtils.getUsrMailIdFrmId(userId);
      if(email == null || email.equals("") || !ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", email)){
    	  final String userName = PMPUtils.getUserName(userId);
    	  final int lDomainName = userName.indexOf("\\");
	      if (lDomainName != -1) {
	        final String dUserName = userName.substring(lDomainName+1, userName.length());
	        final String domainName = userName.substring(0, lDomainName);
	        email = dUserName+"@"+domainName;
	      }else{
	    	  email = userName;
	      }
      }
      
      final String label = ProductUtil.getProductName() + ":" + email;
      keyLabel = label;
      // Field initializers run before this body, so keyLength is the default 10 here.
      secret = generateSecretKey();
      totpStatus = false;
      // Saved so that later constructions load this key instead of generating a new one.
      TwoFactorAuthUtils.UpdateGoogleTwoFactorDetails(this);
    }
  }
  /**
   * <p>
   * Generate random secret key using #SecureRandom
   * and encode to Base32 format
   * @return  - {#String} base32 key
   */
  private String generateSecretKey() {
    // Only the first keyLength bytes of the random buffer are kept. 10 bytes (80 bits) encode to
    // 16 Base32 characters with no padding.
    final byte[] buffer = new byte[keyLength+40];
    new SecureRandom().nextBytes(buffer);
    final Base32 codec = new Base32();
    final byte[] secretKey = Arrays.copyOf(buffer, keyLength);
    final byte[] bEncodedKey = codec.encode(secretKey);
    final String encodedKey = new String(bEncodedKey);
    return encodedKey;
  }
  /**
   * Replaced by the stored ALGORITHM when a row exists.
   */
  private String algorithm = "HmacSHA1"; 
  private int keyLength = 10; // default key length
  private int timePeriod = 30;// default time period 30 sec
  private String keyLabel;
  private long userId;
  private boolean totpStatus;
  private boolean isFirstTime;

  static final int SECRETSIZE = 10;
  static final int NUMOFSCRATCHCODES = 5;
  static final int SCRATCHCODESIZE = 8;
  
  
  /**
   * @return the totpStatus
   */
  public boolean isTotpStatus() {
    return totpStatus;
  }
  
  /**
   * @param totpStatus the totpStatus to set
   */
  public void setTotpStatus(final boolean totpStatus) {
    this.totpStatus = totpStatus;
  }
  
  
}
