/*
 * Loads or creates one user's TOTP shared secret and the metadata that goes with it. The
 * constructor runs through getUserSecretKey and queries Ptrx_OktaVerifyAuthDetails by USERID. If a
 * row exists, it decrypts the stored secret and copies the key length, algorithm, label and
 * enabled flag. If none exists, it builds a label, generates a new random Base32 secret and passes
 * the object to TwoFactorAuthUtils, which saves it. OktaVerifyTwoFactorPassword then reads the
 * object: it checks codes against getSecret and draws the enrolment QR image through getQRBarPath.
 */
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

public class OktaVerifySecretKey {

    // Secret Key is Encrypted before storing in DB
    private String               secret                = null;

    /**
     * Replaced by the stored ALGORITHM value for an existing row; a newly created key keeps this
     * default.
     */
    private String               algorithm             = "HmacSHA1";

    /**
     * For a new key this is the number of random bytes in the secret; for an existing key it comes
     * from KEYLENGTH. With 10 bytes the Base32 secret is exactly 16 characters.
     */
    private int                  keyLength             = 10;

    /**
     * Never loaded from the row, so it stays 30 unless a caller sets it; it only supplies the
     * period parameter of the QR URI.
     */
    private int                  timePeriod            = 30;

    private String               keyLabel              = null;

    private long                 userId                = 0;

    /**
     * Stays false until the user confirms a first valid code; while it is false, the request-based
     * validate lets the user through without a code.
     */
    private boolean              totpStatus            = false;
    
    /**
     * True only when this constructor call had to create and save a new secret.
     */
    private boolean              isFirstTime           = false;

    // 10 byte (80 bit) random secret
    final static int             SECRETSIZE            = 10;

    // declare number of scratch codes to generate
    final static int             NUMOFSCRATCHCODES     = 5;

    // declare size of scratch codes pin
    final static int             SCRATCHCODESIZE       = 8;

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
        algorithm = algo;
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
    
    public boolean isFirstTimeKey() {
    	return isFirstTime;
    }

    /**
     * Each call builds a new object and queries the database. A user with no stored row therefore
     * gets a secret created and saved on the first call.
     */
    public static OktaVerifySecretKey getUserSecretKey(long userId) throws Exception {
        OktaVerifySecretKey secKey = new OktaVerifySecretKey(userId);
        return secKey;
    }

    /**
     * Returns the QR image encoded as Base64 text, not a file path; any exception is printed and
     * the result is an empty string.
     */
    public String getQRBarPath() {
        String path = "";
        try {
        	path = PMPOfflineUtils.ConvertImageToBase64(OktaVerifyTwoFactorPassword.generateQRBarCode(this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return path;
    }

    protected OktaVerifySecretKey(long userId) throws Exception {
        setUserId(userId);

    	String email = "";

        SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_OktaVerifyAuthDetails"));
        Column col = new Column("Ptrx_OktaVerifyAuthDetails","*");
        selQuery.addSelectColumn(col);

        Column column = new Column("Ptrx_OktaVerifyAuthDetails","USERID");
        Criteria crit = new Criteria(column, userId, 0);
        selQuery.setCriteria(crit);

        DataObject dobj = PersistenceHandler.persistence.get(selQuery);

        if(dobj.containsTable("Ptrx_OktaVerifyAuthDetails")) {
            Row row = dobj.getFirstRow("Ptrx_OktaVerifyAuthDetails");
            // The SECRETKEY column holds the encrypted form, so it is decrypted here before TOTP
            // checks can use it.
            secret = PasstrixCryptoUtil.decrypt((String)row.get("SECRETKEY"));
            keyLength = (Integer) row.get("KEYLENGTH");
            algorithm = (String) row.get("ALGORITHM");
            keyLabel = (String) row.get("KEYLABEL");
            // These casts unbox directly, so a null KEYLENGTH or TOTPSTATUS value would throw a
            // NullPointerException from the constructor.
            totpStatus = (Boolean) row.get("TOTPSTATUS");
        }
        else { // If secret key isn't present generate new secret key
        	isFirstTime = true;
        	email = PMPNotificationUtils.getUsrMailIdFrmId(userId);
			// When the user has no email, an empty one, or one that fails the address pattern, the
			// label is built from the login name instead.
			if( ( email == null ) || ( "".equals(email) ) || (!(ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", email)))) {
				String userName = PMPUtils.getUserName(userId);
				int lDomainName = userName.indexOf("\\");
				if( lDomainName != -1 ) { // AD domain user
					String dUserName = userName.substring(lDomainName+1,userName.length());
					String domainName = userName.substring(0,lDomainName);
					email = dUserName + "@" + domainName;
				}
				else {
					email = userName;
				}
			}

            // For example, with the address jdoe@CORP the label becomes the product name, a colon,
            // then jdoe@CORP.
            String label = ProductUtil.getProductName() + ":" + email;
            keyLabel = label;
            secret = generateSecretKey();
            totpStatus = false;

            // The row is saved before the constructor returns, so the next lookup for this user
            // finds it and isFirstTime stays false.
            TwoFactorAuthUtils.updateOktaVerifyTwoFactorDetails(this);
        }
    }

    /**
     * Fills keyLength+40 random bytes, keeps only the first keyLength bytes and Base32-encodes
     * them. With keyLength 10 that is 80 bits, which encodes to exactly 16 characters with no
     * padding.
     */
    private String generateSecretKey() {
        byte[] buffer = new byte[keyLength+40];
        new SecureRandom().nextBytes(buffer);
        Base32 codec = new Base32();
        byte[] secretKey = Arrays.copyOf(buffer, keyLength);
        byte[] bEncodedKey = codec.encode(secretKey);
        String encodedKey = new String(bEncodedKey);
        return encodedKey;
    }

	public boolean isTotpStatus() {
		return totpStatus;
	}

	public void setTotpStatus(boolean totpStatus) {
		this.totpStatus = totpStatus;
	}
}
