package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class PMPOfflineUtils{
  private static Logger log = Logger.getLogger(PMPOfflineUtils.class.getName());
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Encrypt offline password with key
   * The key bytes, padded to 32 bytes, are used as AES key to encrypt their own
   * first block with AES/ECB/NoPadding; that block, repeated twice, is the AES key
   * used to encrypt the data in counter mode. The result is the 8 byte nonce
   * followed by the ciphertext, Base64 encoded.
   */
  public static String encrypt(String data, String key) throws Exception{
        if(data == null){
            return "";
        }
        // use the exact UTF-8 bytes of the data and the key
        byte[] plaintext = data.getBytes(StandardCharsets.UTF_8);
        byte[] password = key.getBytes(StandardCharsets.UTF_8);

        // use the original password bytes as the seed
        int KEY_SIZE = 32;
        byte[] pwBytes = new byte[KEY_SIZE];
        System.arraycopy(password, 0, pwBytes, 0, Math.min(password.length, KEY_SIZE));

        // use the AES raw cipher on a block of the seed
        Cipher keyCipher = Cipher.getInstance("AES/ECB/NoPadding");
        keyCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pwBytes, "AES"));
        byte[] derived = keyCipher.doFinal(Arrays.copyOf(pwBytes, 16));
        byte[] cipherKey = new byte[KEY_SIZE];

        // repeat the result, if the key size is bigger the block size
        System.arraycopy(derived, 0, cipherKey, 0, 16);
        System.arraycopy(derived, 0, cipherKey, 16, 16);

        // retrieve current system time as a baseline for the nonce
        long t = System.currentTimeMillis(); 

        // calculate and store milliseconds
        int ms = (int) (t % 1000);

        // calculate and store seconds
        int sec = (int) (t / 1000);

        // generate a 16 bit random value for the nonce
        int rnd = RANDOM.nextInt(0x10000);

        // generate the nonce in little endian
        byte[] iv = new byte[8];
        iv[0] = (byte) ms;
        iv[1] = (byte) (ms >>> 8);
        iv[2] = (byte) rnd;
        iv[3] = (byte) (rnd >>> 8);
        iv[4] = (byte) sec;
        iv[5] = (byte) (sec >>> 8);
        iv[6] = (byte) (sec >>> 16);
        iv[7] = (byte) (sec >>> 24);

        // get the full IV block
        byte[] ivbyte = new byte[16];
        System.arraycopy(iv, 0, ivbyte, 0, iv.length);

        // encrypt the data with AES in Counter mode
        Cipher ctrCipher = Cipher.getInstance("AES/CTR/NoPadding");
        ctrCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey, "AES"), new IvParameterSpec(ivbyte));

        // get the encrypted data
        byte[] ct = ctrCipher.doFinal(plaintext);

        // prefix the nonce to the encrypted data
        byte[] output = new byte[iv.length + ct.length];
        System.arraycopy(iv, 0, output, 0, iv.length);
        System.arraycopy(ct, 0, output, iv.length, ct.length);

        // base64 encode the result
        return Base64.encodeBase64String(output);
    }

    public static void updateOfflineSettings(String isXLS, String isPassword, String isCert, String isHTML, String policy, String logoutTime, boolean isHome, boolean isResource, boolean isResourceGroup) throws Exception{
        long passwdRuleId = PMPUtils.getPolicyId(policy);
        DataObject dataObj= PersistenceHandler.getObjects("Ptrx_OfflineSettings",null);
        if(!dataObj.containsTable("Ptrx_OfflineSettings")){
            Row row = new Row("Ptrx_OfflineSettings");
            row.set("IS_XLS", Boolean.valueOf(isXLS));
            row.set("IS_PASSWORD", Boolean.valueOf(isPassword));
            row.set("IS_CERT",Boolean.valueOf(isCert));
            row.set("IS_HTML", Boolean.valueOf(isHTML));
            row.set("PASSWDRULEID", Long.valueOf(passwdRuleId));
            row.set("AUTO_LOGOUT", new Long(logoutTime));
            row.set("ISVISIBLE_HOMETAB",Boolean.valueOf(isHome));
            row.set("ISVISIBLE_RESOURCETAB",Boolean.valueOf(isResource));
            row.set("ISVISIBLE_RGTAB",Boolean.valueOf(isResourceGroup));
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
        else{
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            row.set("IS_XLS", Boolean.valueOf(isXLS));
            row.set("IS_PASSWORD", Boolean.valueOf(isPassword));
            row.set("IS_CERT",Boolean.valueOf(isCert));
            row.set("IS_HTML", Boolean.valueOf(isHTML));
            row.set("PASSWDRULEID", Long.valueOf(passwdRuleId));
            row.set("AUTO_LOGOUT", new Long(logoutTime));
            row.set("ISVISIBLE_HOMETAB",Boolean.valueOf(isHome));
            row.set("ISVISIBLE_RESOURCETAB",Boolean.valueOf(isResource));
            row.set("ISVISIBLE_RGTAB",Boolean.valueOf(isResourceGroup));
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
    }

    public static void updateOfflineUserSettings(boolean isUserGroup, long userId, String xls, String reason, String password, String isCert, String html, String reset, String resetDays, String resetHours, String sync, String delete, String deleteDays, String deleteHours, String resetSync) throws Exception{
        String tableName = "Ptrx_OfflineUserSettings";
        String columnName = "USERID";
        if(isUserGroup){
            tableName = "Ptrx_OfflineUGSettings";
            columnName = "USERGROUPID";
        }
        DataObject dataObj = PersistenceHandler.getObjects(tableName,columnName,Long.valueOf(userId));
        if(!dataObj.containsTable(tableName)){
            Row row = new Row(tableName);
            row.set(columnName,Long.valueOf(userId));
            row.set("IS_XLS",Boolean.valueOf(xls));
            row.set("IS_REASON",Boolean.valueOf(reason));
            row.set("IS_PASSWORD", Boolean.valueOf(password));
            row.set("IS_CERT", Boolean.valueOf(isCert));
            row.set("IS_HTML",Boolean.valueOf(html));
            row.set("IS_RESET_HTML",Boolean.valueOf(reset));
            row.set("RESET_DAYS", new Long(resetDays));
            row.set("RESET_HOURS", new Long(resetHours));
            row.set("IS_DROPBOX",Boolean.valueOf(sync));
            row.set("IS_DELETE",Boolean.valueOf(delete));
            row.set("DELETE_DAYS", new Long(deleteDays));
            row.set("DELETE_HOURS", new Long(deleteHours));
            row.set("IS_RESET_DROPBOX",Boolean.valueOf(resetSync));
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
        else{
            Row row = dataObj.getFirstRow(tableName);
            row.set("IS_XLS",Boolean.valueOf(xls));
            row.set("IS_REASON",Boolean.valueOf(reason));
            row.set("IS_PASSWORD", Boolean.valueOf(password));
            row.set("IS_CERT", Boolean.valueOf(isCert));
            row.set("IS_HTML",Boolean.valueOf(html));
            row.set("IS_RESET_HTML",Boolean.valueOf(reset));
            row.set("RESET_DAYS", new Long(resetDays));
            row.set("RESET_HOURS", new Long(resetHours));
            row.set("IS_DROPBOX",Boolean.valueOf(sync));
            row.set("IS_DELETE",Boolean.valueOf(delete));
            row.set("DELETE_DAYS", new Long(deleteDays));
            row.set("DELETE_HOURS", new Long(deleteHours));
            row.set("IS_RESET_DROPBOX",Boolean.valueOf(resetSync));
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
    }

    public static void updateExportSettings(boolean isDropbox, boolean isBox, boolean isAmazonS3, String loginUser, String ipAddress) throws Exception{
        String reason = null;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings",null);
        if(!dataObj.containsTable("Ptrx_OfflineSettings")){
            Hashtable hash = getDefaultOfflineSettings();
            Row row = new Row("Ptrx_OfflineSettings");
            row.set("IS_XLS",hash.get("IS_XLS"));
            row.set("IS_PASSWORD",hash.get("IS_PASSWORD"));
            row.set("IS_CERT",Boolean.valueOf(false));
            row.set("IS_HTML",hash.get("IS_HTML"));
            row.set("IS_DROPBOX",Boolean.valueOf(isDropbox));
            row.set("IS_AMAZONS3",Boolean.valueOf(isAmazonS3));
            row.set("IS_BOX",Boolean.valueOf(isBox));
            row.set("PASSWDRULEID",hash.get("PASSWDRULEID"));
            row.set("AUTO_LOGOUT",hash.get("AUTO_LOGOUT"));
            row.set("ISVISIBLE_HOMETAB",hash.get("IS_HOME"));
            row.set("ISVISIBLE_RESOURCETAB",hash.get("IS_RES"));
            row.set("ISVISIBLE_RGTAB",hash.get("IS_RG"));
            row.set("ISVISIBLE_RGTAB",hash.get("IS_RG"));
            row.set("ISVISIBLE_RGTAB",hash.get("IS_RG"));
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
        else{
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            if(((Boolean)row.get("IS_DROPBOX")).booleanValue() != isDropbox){
                if(Boolean.valueOf(isDropbox)){
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_Dropbox");
                }
                else{
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_Dropbox_disabled");
                }
                row.set("IS_DROPBOX",Boolean.valueOf(isDropbox));
                PersistenceHandler.userAudit("Not Applicable",loginUser ,ipAddress,AuditConstants.offlineAccessConfigured,reason);
            }
            if(((Boolean)row.get("IS_BOX")).booleanValue() != isBox){
                if(Boolean.valueOf(isBox)){
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_Box");
                }
                else{
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_Box_disabled");
                }
                row.set("IS_BOX",Boolean.valueOf(isBox));
                PersistenceHandler.userAudit("Not Applicable",loginUser ,ipAddress,AuditConstants.offlineAccessConfigured,reason);
            }
            if(((Boolean)row.get("IS_AMAZONS3")).booleanValue() != isAmazonS3){
                if(Boolean.valueOf(isAmazonS3)){
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_AmazonS3");
                }
                else{
                    reason = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_to_AmazonS3_disabled");
                }
                row.set("IS_AMAZONS3",Boolean.valueOf(isAmazonS3));
                PersistenceHandler.userAudit("Not Applicable",loginUser ,ipAddress,AuditConstants.offlineAccessConfigured,reason);
            }
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }
    }

    public static Hashtable getOfflineUserSettings(long userId) throws Exception{
        Hashtable hash = new Hashtable();
        Hashtable gSettings = PMPOfflineUtils.getOfflineSettings();
        boolean isGlobalXLS = true;
        boolean isGlobalPasswd = true;
        boolean isGlobalHTML = true;
        boolean isGlobalCloudExport = false;
        boolean isGlobalCert = false;
        if(gSettings != null && !gSettings.isEmpty()){
            isGlobalXLS = (Boolean)gSettings.get("IS_XLS");
            isGlobalPasswd = (Boolean)gSettings.get("IS_PASSWORD");
            isGlobalHTML = (Boolean)gSettings.get("IS_HTML");
            if((Boolean)gSettings.get("IS_DROPBOX") || (Boolean)gSettings.get("IS_BOX") || (Boolean)gSettings.get("IS_AMAZON")){
                isGlobalCloudExport = true;
            }
            isGlobalCert = (Boolean)gSettings.get("IS_CERT");
        }
        try{
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings","USERID",Long.valueOf(userId));
            if(!dataObj.containsTable("Ptrx_OfflineUserSettings")){
                return null;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineUserSettings");
            if(isGlobalXLS){
                hash.put("IS_XLS",row.get("IS_XLS"));
                hash.put("IS_REASON",row.get("IS_REASON"));
            }
            else{
                hash.put("IS_XLS",false);
                hash.put("IS_REASON",false);
            }
            if(isGlobalPasswd && isGlobalXLS){
                hash.put("IS_PASSWORD",row.get("IS_PASSWORD"));
            }
            else{
                hash.put("IS_PASSWORD",false);
            }
            if(isGlobalXLS && isGlobalCert){
                hash.put("IS_CERT",row.get("IS_CERT"));
            }else{
            	hash.put("IS_CERT",false);
            }
            if(isGlobalHTML){
                hash.put("IS_HTML",row.get("IS_HTML")); 
                hash.put("IS_RESET",row.get("IS_RESET_HTML")); 
                hash.put("RESET_DAYS",row.get("RESET_DAYS")); 
                hash.put("RESET_HOURS",row.get("RESET_HOURS")); 
            }
            else{
                hash.put("IS_HTML",false); 
                hash.put("IS_RESET",false); 
                hash.put("RESET_DAYS",1L); 
                hash.put("RESET_HOURS",0L); 
            }
            if(isGlobalCloudExport){
                hash.put("IS_SYNC",isGlobalCloudExport); 
                hash.put("IS_DELETE",row.get("IS_DELETE")); 
                hash.put("DELETE_DAYS",row.get("DELETE_DAYS")); 
                hash.put("DELETE_HOURS",row.get("DELETE_HOURS"));
                hash.put("IS_RESET_SYNC",row.get("IS_RESET_DROPBOX"));
            }
            else{
                hash.put("IS_SYNC",false); 
                hash.put("IS_DELETE",false); 
                hash.put("DELETE_DAYS",1L); 
                hash.put("DELETE_HOURS",0L);
                hash.put("IS_RESET_SYNC",false);
            }
            return hash;
        }
        catch(Exception e){
            log.log(Level.INFO,e.getMessage(),e);
            return null;
        }
    }

    public static Hashtable getOfflineUserGroupSettings(long userId) throws Exception{
        Hashtable hash = new Hashtable();
        Hashtable gSettings = PMPOfflineUtils.getOfflineSettings();
        boolean isGlobalXLS = true;
        boolean isGlobalPasswd = true;
        boolean isGlobalHTML = true;
        boolean isGlobalDropbox = false;
        boolean isGlobalCert = false;
        if(gSettings != null && !gSettings.isEmpty()){
            isGlobalXLS = (Boolean)gSettings.get("IS_XLS");
            isGlobalPasswd = (Boolean)gSettings.get("IS_PASSWORD");
            isGlobalHTML = (Boolean)gSettings.get("IS_HTML");
            isGlobalDropbox = (Boolean)gSettings.get("IS_DROPBOX");
            isGlobalCert =(Boolean)gSettings.get("IS_CERT");
        }
        try{
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings","USERGROUPID",Long.valueOf(userId));
            if(!dataObj.containsTable("Ptrx_OfflineUGSettings")){
                return null;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineUGSettings");
            if(isGlobalXLS){
                hash.put("IS_XLS",row.get("IS_XLS"));
                hash.put("IS_REASON",row.get("IS_REASON"));
            }
            else{
                hash.put("IS_XLS",false);
                hash.put("IS_REASON",false);
            }
            if(isGlobalPasswd && isGlobalXLS){
                hash.put("IS_PASSWORD",row.get("IS_PASSWORD"));
            }
            else{
                hash.put("IS_PASSWORD",false);
            }
            if(isGlobalXLS && isGlobalCert){
                hash.put("IS_CERT",row.get("IS_CERT"));
            }else{
            	hash.put("IS_CERT",false);
            }
            if(isGlobalHTML){
                hash.put("IS_HTML",row.get("IS_HTML")); 
                hash.put("IS_RESET",row.get("IS_RESET_HTML")); 
                hash.put("RESET_DAYS",row.get("RESET_DAYS")); 
                hash.put("RESET_HOURS",row.get("RESET_HOURS")); 
            }
            else{
                hash.put("IS_HTML",false); 
                hash.put("IS_RESET",false); 
                hash.put("RESET_DAYS",1L); 
                hash.put("RESET_HOURS",0L); 
            }
            if(isGlobalDropbox){
                hash.put("IS_SYNC",row.get("IS_DROPBOX")); 
                hash.put("IS_DELETE",row.get("IS_DELETE")); 
                hash.put("DELETE_DAYS",row.get("DELETE_DAYS")); 
                hash.put("DELETE_HOURS",row.get("DELETE_HOURS"));
                hash.put("IS_RESET_SYNC",row.get("IS_RESET_DROPBOX"));
            }
            else{
                hash.put("IS_SYNC",false); 
                hash.put("IS_DELETE",false); 
                hash.put("DELETE_DAYS",1L); 
                hash.put("DELETE_HOURS",0L);
                hash.put("IS_RESET_SYNC",false);
            }
            return hash;
        }
        catch(Exception e){
            log.log(Level.INFO,e.getMessage(),e);
            return null;
        }
    }

    public static Hashtable getDefaultUserSettings() throws Exception{
        Hashtable gSettings = PMPOfflineUtils.getOfflineSettings();
        boolean isGlobalXLS = true;
        boolean isGlobalPasswd = true;
        boolean isGlobalHTML = true;
        boolean isGlobalDropbox = false;
        if(gSettings != null && !gSettings.isEmpty()){
            isGlobalXLS = (Boolean)gSettings.get("IS_XLS");
            isGlobalPasswd = (Boolean)gSettings.get("IS_PASSWORD");
            isGlobalHTML = (Boolean)gSettings.get("IS_HTML");
            isGlobalDropbox = (Boolean)gSettings.get("IS_DROPBOX");
        }
        Hashtable hash = new Hashtable();
        if(isGlobalXLS){
            hash.put("IS_XLS",true);
        }
        else{
            hash.put("IS_XLS",false);
        }
        hash.put("IS_REASON",false);
        if(isGlobalPasswd && isGlobalXLS){
            hash.put("IS_PASSWORD",true);
        }
        else{
            hash.put("IS_PASSWORD",false);
        }
        if(isGlobalHTML){
            hash.put("IS_HTML",true);
        }
        else{
            hash.put("IS_HTML",false);
        }
        hash.put("IS_RESET",false);
        hash.put("RESET_DAYS",1L);
        hash.put("RESET_HOURS",0L);
        if(isGlobalDropbox){
            hash.put("IS_SYNC",true);
        }
        else{
            hash.put("IS_SYNC",false);
        }
        hash.put("IS_DELETE",false);
        hash.put("DELETE_DAYS",1L);
        hash.put("DELETE_HOURS",0L);
        hash.put("IS_RESET_SYNC",false);
        return hash;
    }
}
