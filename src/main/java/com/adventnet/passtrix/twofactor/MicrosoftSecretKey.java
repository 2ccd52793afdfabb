/*
 * Holds one user's TOTP secret and its settings, loaded from or created in the Ptrx_MSAuthDetails
 * table. The protected constructor, reached through getUserSecretKey, reads the user's row and
 * decrypts the stored secret. When no row exists, it generates a new random Base32 secret, marks
 * the key as first-time with TOTP not yet confirmed, and persists it through TwoFactorAuthUtils.
 * MicrosoftTwoFactorPassword then uses the object for the code check and for QR code generation.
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

import org.apache.commons.codec.binary.Base32;

public class MicrosoftSecretKey {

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

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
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
    
    public boolean isFirstTimeKey(){
    	return this.isFirstTime;
    }
    
    /**
     * Builds a new object on every call, so each call queries the database, and the first call for
     * a user without a row also creates and stores a secret.
     */
    public static MicrosoftSecretKey getUserSecretKey(long userId) throws Exception {
        MicrosoftSecretKey secKey = new MicrosoftSecretKey(userId);
        return secKey;
    }

    /**
     * Renders this key's QR image and returns it as Base64 text; if anything throws, the stack
     * trace is printed and the returned path stays empty.
     */
    public String getQRBarPath() {
        String path = "";
        try {
            path = PMPOfflineUtils.ConvertImageToBase64(MicrosoftTwoFactorPassword.generateQRBarCode(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return path;
    }
    
    /**
     * setUserId runs first so the object handed to the persistence call in the else branch already
     * carries the id. Field initializers run before this body even though they appear later in the
     * class, so keyLength is already 10 here.
     */
    protected MicrosoftSecretKey(long userId) throws Exception {
        setUserId(userId);
        SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_MSAuthDetails"));
        Column col = new Column("Ptrx_MSAuthDetails", "*");
        selQuery.addSelectColumn(col);
        Column column = new Column("Ptrx_MSAuthDetails", "USERID");
        Criteria crit = new Criteria(column, Long.valueOf(userId), 0);
        selQuery.setCriteria(crit);
        DataObject dobj = PersistenceHandler.persistence.get(selQuery);
        // Only the first matching row is read. timePeriod is not loaded from it, so it stays 30.
        if (dobj.containsTable("Ptrx_MSAuthDetails")) {
            Row row = dobj.getFirstRow("Ptrx_MSAuthDetails");
            this.secret = PasstrixCryptoUtil.decrypt((String) row.get("SECRETKEY"));
            this.keyLength = ((Integer) row.get("KEYLENGTH")).intValue();
            this.algorithm = ((String) row.get("ALGORITHM"));
            this.keyLabel = ((String) row.get("KEYLABEL"));
            this.totpStatus = ((Boolean) row.get("TOTPSTATUS")).booleanValue();
        } else  {
        	// no stored key yet: create and persist a new one
        	String userNameandID=PMPUtils.getUserName(userId);
        	this.isFirstTime=true;
        	String label=ProductUtil.getProductName()+":"+userNameandID;
            this.keyLabel = label;
            this.secret = this.generateSecretKey();
            this.totpStatus = false;
            // The new secret is stored right away, so later calls for this user take the branch
            // above.
            TwoFactorAuthUtils.updateMicrosoftTwoFactorDetails(this);
        }
    }

    /**
     * Fills keyLength + 40 random bytes, keeps only the first keyLength of them, then
     * Base32-encodes those. With the default of 10 bytes (80 bits), the result is 16 characters
     * with no padding.
     */
    private String generateSecretKey() {
        int len = this.keyLength + 40;
        byte[] buffer = new byte[len];
        new SecureRandom().nextBytes(buffer);
        Base32 codec = new Base32();
        byte[] secretKey = Arrays.copyOf(buffer, this.keyLength);
        byte[] bEncodedKey = codec.encode(secretKey);
        String encodedKey = new String(bEncodedKey);
        return encodedKey;
    }

    /**
     * The check in MicrosoftTwoFactorPassword hard-codes HmacSHA1 and a 30-second step and does
     * not read these fields; timePeriod is used only in the QR URL.
     */
    private String algorithm = "HmacSHA1";
    private int keyLength = 10;
    private int timePeriod = 30;
    private String keyLabel;
    private long userId;
    /**
     * Stays false until a code passes the static validate in MicrosoftTwoFactorPassword, which
     * sets it and persists the change.
     */
    private boolean totpStatus;
    /**
     * Set only when the constructor had to create the key.
     */
    private boolean isFirstTime;



    public boolean isTotpStatus() {
        return this.totpStatus;
    }

    public void setTotpStatus(boolean totpStatus) {
        this.totpStatus = totpStatus;
    }
    static final int SECRETSIZE = 10;
    static final int NUMOFSCRATCHCODES = 5;
    static final int SCRATCHCODESIZE = 8;
}
