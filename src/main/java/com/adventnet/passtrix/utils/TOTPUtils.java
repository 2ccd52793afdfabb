/*
 * Validates, reads, stores and generates time-based one-time passwords for two kinds of records.
 * Shared accounts keep their settings in one Ptrx_TOTP_Details row per ACCOUNTID, where only the
 * secret is encrypted. Personal mail accounts keep all four settings in Ptrx_MailAccount, each
 * encrypted with the owning user's personal key. Callers check input with validateTOTPDetails
 * before updateTOTPDetails writes it, and the generate methods load settings through the matching
 * getAll method, prefix the algorithm with "Hmac" and pass them to TOTPGenerator. Results are JSON
 * status objects from JSONOutputUtils, with codes 41101 to 41106 marking which check or step
 * failed.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.twofactor.TOTPGenerator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class TOTPUtils {
	
   /**
    * Minimum secret length enforced by validateTOTPSecret; it is public and not final, so changing
    * it at runtime changes validation for every later call.
    */
   public static int minSecretKeyLength = 10;
   
   /**
    * Runs the checks in the order secret, algorithm, digits, validity and returns the first
    * failure, so a request with several bad fields reports only the earliest one. Missing digits
    * or validity default to "0", which the range checks then reject.
    */
   public static JSONObject validateTOTPDetails(JSONObject totpDetails) throws Exception {
	   String totpSecret = totpDetails.optString("TOTP_SECRET", "");
	   JSONObject result = validateTOTPSecret(totpSecret);
	   if (!result.getBoolean("status")) {
		   return result;
	   }
	   String totpAlgorithm = totpDetails.optString("TOTP_ALGORITHM", "");
	   result = validateTOTPAlgorithm(totpAlgorithm);
	   if (!result.getBoolean("status")) {
		   return result;
	   }
	   String totpDigits = totpDetails.optString("TOTP_DIGITS", "0");
	   result = validateTOTPDigits(totpDigits);
	   if (!result.getBoolean("status")) {
		   return result;
	   }
	   String totpValidity = totpDetails.optString("TOTP_VALIDITY", "0");
	   result = validateTOTPValidity(totpValidity);
	   if (!result.getBoolean("status")) {
		   return result;
	   }
	   // A trial generation with the checked values catches combinations that pass the separate
	   // checks but that TOTPGenerator cannot use; the generated code is thrown away. The
	   // algorithm name is built here too, e.g. "SHA256" becomes "HmacSHA256".
	   try {
		   TOTPGenerator.generateTOTP(totpSecret, "Hmac"+totpAlgorithm, Integer.parseInt(totpValidity), Integer.parseInt(totpDigits));
	   } catch (Exception ex) {
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.generate_error");
		   return JSONOutputUtils.setErrorStatus(message, 41105);
	   }
	   return JSONOutputUtils.setSuccessStatus();
   }
   
   /**
    * All three checks share error code 41101 and differ only in message: null or empty, shorter
    * than minSecretKeyLength, or characters outside the pattern.
    */
   public static JSONObject validateTOTPSecret(String secret) throws Exception {
	   String message = "";
	   if (secret == null || "".equals(secret)) {
		   message = I18NUserUtil.getMsg("java.restapi.accounts.totp.secret_key_empty");
		   return JSONOutputUtils.setErrorStatus(message, 41101);
	   }
	   if (secret.length() < minSecretKeyLength) {
		   message = I18NUserUtil.getMsg("java.restapi.accounts.totp.secret_key_length");
		   return JSONOutputUtils.setErrorStatus(message, 41101);
	   }
	   // Allows only the Base32 letters A to Z and digits 2 to 7, in any case; '=' padding or
	   // spaces make the match fail, e.g. "JBSWY3DPEHPK3PXP" passes but "JBSW Y3DP EHPK" fails.
	   Pattern totpPattern = Pattern.compile("^[ABCDEFGHIJKLMNOPQRSTUVWXYZ234567]+$", Pattern.CASE_INSENSITIVE);
	   Matcher totpMatcher = totpPattern.matcher(secret);
	   if (!totpMatcher.matches()) {
		   message = I18NUserUtil.getMsg("java.restapi.accounts.totp.secret_key_invalid_regex");
		   return JSONOutputUtils.setErrorStatus(message, 41101);
	   }
	   return JSONOutputUtils.setSuccessStatus();
   }
   
   public static JSONObject validateTOTPAlgorithm(String totpAlgorithm) throws Exception {
	   // Accepts "SHA1", "SHA256" or "SHA512" ignoring case; the empty string that
	   // validateTOTPDetails passes when the field is absent is rejected with 41102.
	   if (!"SHA1".equalsIgnoreCase(totpAlgorithm) && !"SHA256".equalsIgnoreCase(totpAlgorithm) && !"SHA512".equalsIgnoreCase(totpAlgorithm)) {
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.algorithm_invalid");
		   return JSONOutputUtils.setErrorStatus(message, 41102);
	   }
	   return JSONOutputUtils.setSuccessStatus();
   }
   
   public static JSONObject validateTOTPValidity(String totpValidity) throws Exception {
	   try {
		   // Inclusive range 1 to 360, e.g. "30" passes while "0" and "361" fail; a non-numeric or
		   // empty string throws NumberFormatException, which the catch turns into the same 41104
		   // error.
		   if (Integer.parseInt(totpValidity) < 1 || Integer.parseInt(totpValidity) > 360) {
			   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.validity_invalid");
			   return JSONOutputUtils.setErrorStatus(message, 41104);
		   }
	   } catch (Exception ex) {
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.validity_invalid");
		   return JSONOutputUtils.setErrorStatus(message, 41104);
	   }
	   return JSONOutputUtils.setSuccessStatus();
   }
   
   public static JSONObject validateTOTPDigits(String totpDigits) throws Exception {
	   try {
		   // Inclusive range 6 to 10; a parse failure falls into the catch and gives the same
		   // 41103 error as an out-of-range value.
		   if (Integer.parseInt(totpDigits) < 6 || Integer.parseInt(totpDigits) > 10) {
			   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.digits_invalid");
			   return JSONOutputUtils.setErrorStatus(message, 41103);
		   }
	   } catch (Exception ex) {
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.digits_invalid");
		   return JSONOutputUtils.setErrorStatus(message, 41103);
	   }
	   return JSONOutputUtils.setSuccessStatus();
   } 
   
   /**
    * Returns -1 when the account has no TOTP row, so callers can tell "not configured" apart from
    * any stored period.
    */
   public static int getTOTPValidity(Long accountId) throws Exception {
	   int totpValidity = -1;
	   DataObject totpDataObj = PersistenceHandler.getObjects("Ptrx_TOTP_Details", "ACCOUNTID", accountId);
	   if (totpDataObj.containsTable("Ptrx_TOTP_Details")) {
		   Row totpRow = totpDataObj.getRow("Ptrx_TOTP_Details");
		   // Parsing through toString works whether the column comes back as a string or a number.
		   totpValidity= Integer.parseInt(totpRow.get("TOTP_VALIDITY").toString());
	   }
	   return totpValidity;
   }
   
   /**
    * An account without a row gets an empty object from getAllTOTPDetails, which the TOTP_SECRET
    * check below turns into error 41106.
    */
   public static JSONObject generateCurrentTOTP(Long accountId) throws Exception {
	   JSONObject totpDetails = getAllTOTPDetails(accountId);
	   if (!totpDetails.has("TOTP_SECRET")){
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.not_configured");
		   return JSONOutputUtils.setErrorStatus(message, 41106);
	   }
	   String totpSecret = totpDetails.getString("TOTP_SECRET");
	   String totpAlgorithm = "Hmac"+totpDetails.getString("TOTP_ALGORITHM");
	   int totpDigits = totpDetails.getInt("TOTP_DIGITS");
	   int totpValidity = totpDetails.getInt("TOTP_VALIDITY");
	   try {
		   String totp = TOTPGenerator.generateTOTP(totpSecret, totpAlgorithm, totpValidity, totpDigits);
		   JSONObject details = new JSONObject();
		   details.put("TOTP", totp);
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.generate_totp_success");
		   // Success returns the code in details under "TOTP" with status code 20000; any
		   // generator exception becomes 41105.
		   return JSONOutputUtils.setSuccessStatus(message, 20000, details);
	   } catch (Exception ex) {
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.generate_totp_failed");
		   return JSONOutputUtils.setErrorStatus(message, 41105);
	   }
   }
   
   /**
    * Returns an empty object when no row exists. Otherwise it fills all four keys, decrypting the
    * secret with the default key because only that column is stored encrypted.
    */
   public static JSONObject getAllTOTPDetails(Long accountId) throws Exception {
	   JSONObject totpDetails = new JSONObject();
	   DataObject totpDataObj = PersistenceHandler.getObjects("Ptrx_TOTP_Details", "ACCOUNTID", accountId);
	   if (totpDataObj.containsTable("Ptrx_TOTP_Details")) {
		   Row totpRow = totpDataObj.getRow("Ptrx_TOTP_Details");
		   int period = Integer.parseInt(totpRow.get("TOTP_VALIDITY").toString());
		   String algorithm = (String)totpRow.get("TOTP_ALGORITHM");
		   int digits = Integer.parseInt(totpRow.get("TOTP_DIGITS").toString());
		   String secret = PasstrixCryptoUtil.decrypt((String)totpRow.get("TOTP_SECRET"));
		   totpDetails.put("TOTP_SECRET", secret);
		   totpDetails.put("TOTP_ALGORITHM", algorithm);
		   totpDetails.put("TOTP_DIGITS", digits);
		   totpDetails.put("TOTP_VALIDITY", period);
	   }
	   return totpDetails;
   }
   
   /**
    * Two failures come before generation: a status of false from the lookup, meaning no matching
    * mail account, is passed back unchanged, and a found account with an empty secret gives 41106.
    */
   public static JSONObject generatePersonalCurrentTOTP(Long  userId, Long mailAccountId) throws Exception {
	   JSONObject totpDetails = getAllPersonalTOTPDetails(userId, mailAccountId);
	   if (!totpDetails.getBoolean("status")) {
		   return totpDetails;
	   }
	   if (!totpDetails.has("TOTP_SECRET")){
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.not_configured");
		   return JSONOutputUtils.setErrorStatus(message, 41106);
	   }
	   String totpSecret = totpDetails.getString("TOTP_SECRET");
	   String totpAlgorithm = "Hmac"+totpDetails.getString("TOTP_ALGORITHM");
	   int totpDigits = totpDetails.getInt("TOTP_DIGITS");
	   int totpValidity = totpDetails.getInt("TOTP_VALIDITY");
	   try {
		   String totp = TOTPGenerator.generateTOTP(totpSecret, totpAlgorithm, totpValidity, totpDigits);
		   JSONObject details = new JSONObject();
		   details.put("TOTP", totp);
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.generate_totp_success");
		   return JSONOutputUtils.setSuccessStatus(message, 20000, details);
	   } catch (Exception ex) {
		   String message = I18NUserUtil.getMsg("java.restapi.accounts.totp.generate_totp_failed");
		   return JSONOutputUtils.setErrorStatus(message, 41105);
	   }
   }
   
   public static JSONObject getAllPersonalTOTPDetails(Long  userId, Long mailAccountId) throws Exception {
	   JSONObject totpDetails = new JSONObject();
	   Column mailColumn = new Column("Ptrx_MailAccount", "MAILID");
		Column userColumn = new Column("Ptrx_MailAccount", "USERID");
		// Matching on both MAILID and USERID means a mail account owned by another user is
		// reported as not existing.
		Criteria crit = new Criteria(mailColumn, mailAccountId, 0);
		crit = crit.and(new Criteria(userColumn, userId, 0));
	   DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailAccount", crit);
	   if (dataObj.containsTable("Ptrx_MailAccount")) {
		   // Every field of the personal row is decrypted with this user's own key, which is
		   // fetched only once the row is known to exist.
		   SecretKey personalKey = PassTrixEncryptionManager.convertStringToSecretKey.apply(PersistenceHandler.getPersonalKey(userId));
		   Row totpRow = dataObj.getRow("Ptrx_MailAccount");
		   String period = PasstrixCryptoUtil.decrypt((String)totpRow.get("TOTP_VALIDITY"), personalKey);
		   String algorithm = PasstrixCryptoUtil.decrypt((String)totpRow.get("TOTP_ALGORITHM"), personalKey);
		   String digits = PasstrixCryptoUtil.decrypt((String)totpRow.get("TOTP_DIGITS"), personalKey);
		   String secret = PasstrixCryptoUtil.decrypt((String)totpRow.get("TOTP_SECRET"), personalKey);
		   // An empty secret leaves all four keys out, yet status is still true, so callers must
		   // check TOTP_SECRET rather than status to learn whether TOTP is set up. Digits and
		   // period are parsed from their decrypted strings, e.g. "6" becomes 6.
		   if (secret != null && !"".equals(secret)) {
			   totpDetails.put("TOTP_SECRET", secret);
			   totpDetails.put("TOTP_ALGORITHM", algorithm);
			   totpDetails.put("TOTP_DIGITS", Integer.parseInt(digits));
			   totpDetails.put("TOTP_VALIDITY", Integer.parseInt(period));
		   }
		   totpDetails.put("status", true);
		   return totpDetails;
	   } else {
		   String message = I18NUserUtil.getMsg("java.Accounts.account_doesn't_exist");
		   return JSONOutputUtils.setErrorStatus(message, 40005);
	   }

   }
   
   /**
    * Uses the same lookup as getAllPersonalTOTPDetails but decrypts only the secret; returns false
    * both when the account row is missing and when the secret is empty.
    */
   public static boolean isPersonalTOTPConfigured(Long userId, Long mailAccountId) throws Exception {
	   Column mailColumn = new Column("Ptrx_MailAccount", "MAILID");
		Column userColumn = new Column("Ptrx_MailAccount", "USERID");
		Criteria crit = new Criteria(mailColumn, mailAccountId, 0);
		crit = crit.and(new Criteria(userColumn, userId, 0));
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailAccount", crit);
		boolean isTOTPConfigured = false;
		if (dataObj.containsTable("Ptrx_MailAccount")) {
			SecretKey personalKey = PassTrixEncryptionManager.convertStringToSecretKey.apply(PersistenceHandler.getPersonalKey(userId));
			Row totpRow = dataObj.getRow("Ptrx_MailAccount");
			String secret = PasstrixCryptoUtil.decrypt((String)totpRow.get("TOTP_SECRET"), personalKey);
			if (secret != null && !"".equals(secret)) {
				isTOTPConfigured = true;
			}
		}
		return isTOTPConfigured;
   }
   
   /**
    * Does nothing unless isTOTPEdit is true. Existing rows for the account are deleted and
    * persisted first, so an edit with an empty secret removes TOTP from the account, and a
    * non-empty secret replaces it with one fresh row.
    */
   public static void updateTOTPDetails(Long accountId, JSONObject totpDetails) throws Exception {
	   boolean isTOTPEdit = totpDetails.optBoolean("isTOTPEdit", false);
	   if (isTOTPEdit) {
		   String totpSecret = totpDetails.optString("TOTP_SECRET", "");
		   DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TOTP_Details", "ACCOUNTID", accountId);
		   dataObj.deleteRows("Ptrx_TOTP_Details", (Criteria) null);
		   PersistenceHandler.update(dataObj);
		   if (totpSecret != null && !"".equals(totpSecret)) {
			   Row totpRow = new Row("Ptrx_TOTP_Details");
			   totpRow.set("ACCOUNTID", accountId);
			   // Only the secret is encrypted. Digits and validity are stored as strings and
			   // default to "0" when absent, while getString throws if TOTP_ALGORITHM is absent.
			   totpRow.set("TOTP_SECRET", PasstrixCryptoUtil.encrypt(totpSecret));
			   totpRow.set("TOTP_ALGORITHM", totpDetails.getString("TOTP_ALGORITHM"));
			   totpRow.set("TOTP_DIGITS", totpDetails.optString("TOTP_DIGITS", "0"));
			   totpRow.set("TOTP_VALIDITY", totpDetails.optString("TOTP_VALIDITY", "0"));
			   dataObj.addRow(totpRow);
			   PersistenceHandler.update(dataObj);
		   }
	   }
   }
   
   /**
    * Copies the TOTP settings of accountId to the account named in newAccountRow, decrypting the
    * secret and encrypting it again rather than copying the stored value. The new row is only
    * added to the caller's dataObj, which the caller must persist, and nothing is added when the
    * source account has no TOTP row.
    */
   public static void updateTotpTables(DataObject dataObj, long accountId, Row newAccountRow) throws Exception, DataAccessException {
	    DataObject totpDataObj = PersistenceHandler.getObjects("Ptrx_TOTP_Details", "ACCOUNTID", Long.valueOf(accountId));        
       if (totpDataObj.containsTable("Ptrx_TOTP_Details")) {
           Row oldTOTPRow = totpDataObj.getRow("Ptrx_TOTP_Details");
           Row totpRow = new Row("Ptrx_TOTP_Details");
           totpRow.set("ACCOUNTID", newAccountRow.get("ACCOUNTID"));
           String totpSecert = PasstrixCryptoUtil.decrypt((String)oldTOTPRow.get("TOTP_SECRET"));
           totpRow.set("TOTP_SECRET", PasstrixCryptoUtil.encrypt(totpSecert));
           totpRow.set("TOTP_ALGORITHM", oldTOTPRow.get("TOTP_ALGORITHM"));
           totpRow.set("TOTP_DIGITS", oldTOTPRow.get("TOTP_DIGITS"));
           totpRow.set("TOTP_VALIDITY", oldTOTPRow.get("TOTP_VALIDITY"));
           dataObj.addRow(totpRow);
       }
   }
   
}
