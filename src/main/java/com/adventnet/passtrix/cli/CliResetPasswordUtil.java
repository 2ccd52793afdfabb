/*
 * Builds the JSONObject a CLI password reset uses for one account: old and new passwords, su and
 * login credentials, prompts, OS type and behaviour flags. CliSessionUtil then adds session
 * details to the same object. Inputs come from resetMap (RESOURCEID, ACCOUNTID, NEWPASSWORD,
 * OLDPASSWORD, optional PWDDETAILS and ISSCHEDULE) and from stored sync and account records. When
 * isMappedWithAG is true, all password values are left out of the result. The method returns null
 * when the resource has no sync record.
 */
package com.adventnet.passtrix.cli;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CliResetPasswordUtil {

   private static Logger         log    = Logger.getLogger(CliResetPasswordUtil.class.getName());

   private static String         logStr;
   
   /**
    * resetMap values are cast directly, so RESOURCEID and ACCOUNTID must be Long and the passwords
    * String; a wrong type throws ClassCastException before the try block.
    */
   public static JSONObject buildPasswordResetData(Properties resetMap, boolean isMappedWithAG) throws Exception {
       JSONObject resetObj = new JSONObject();
       // Both names refer to one object, so every put below goes into the returned result.
       JSONObject cliResetObject = resetObj;
       Column col;
       Criteria crit;
       DataObject dataObj;
       // Nothing is added to this array in this method, so promptString is stored as an empty
       // JSONArray.
       JSONArray prompts = new JSONArray();
       Long resourceId = (Long)resetMap.get("RESOURCEID");
       Long accountId = (Long)resetMap.get("ACCOUNTID");
       String newPassword = (String)resetMap.get("NEWPASSWORD");
       String oldPassword = (String)resetMap.get("OLDPASSWORD");
       if (resetMap.containsKey("PWDDETAILS")) {
           PasswordRotationDetails passwordRotationDetails = (PasswordRotationDetails)resetMap.get("PWDDETAILS");
           // instanceId is present only when the map carries PWDDETAILS, which must be a
           // PasswordRotationDetails.
           cliResetObject.put("instanceId", passwordRotationDetails.getInstanceId());
       }
       if (!isMappedWithAG) {
           cliResetObject.put("oldPassword", oldPassword);
           cliResetObject.put("newPassword", newPassword);
       }
       // Only the key's presence counts: an ISSCHEDULE entry of any value, even "false", yields
       // true.
       cliResetObject.put("ISSCHEDULE", resetMap.containsKey("ISSCHEDULE"));
       boolean isExecutePwdadm = PMPUtils.isExecPwdAdm(resourceId);
       col = new Column("Ptrx_ResourceSync", "RESOURCEID");
       crit = new Criteria(col, resourceId, 0);
       // With no Ptrx_ResourceSync row, the resource has no remote reset credentials, so the
       // method logs and returns null before reading any account data.
       dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
       if (!dataObj.containsTable("Ptrx_ResourceSync")) {
           log.log(Level.SEVERE, I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset"));
           return null;
       }
       Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
       DataObject accData = PersistenceHandler.getPassWordDetails(accountId);
       try {
           String username = syncProps.getProperty("suLOGINNAME");
           cliResetObject.put("userName", username);
           String suPassword = syncProps.getProperty("suPASSWORD");
           String userPrompt = PersistenceHandler.getUserPrompt(resourceId.toString(), "user");
           String rootUserPrompt = PersistenceHandler.getUserPrompt(resourceId.toString(), "root");
           String nLoginName = syncProps.getProperty("LOGINNAME");
           String npassword = null;
           String accUserName = null;
           String accPassword = null;
           Row accDataRow;
           Boolean removeEnter = Boolean.valueOf(syncProps.getProperty("REMOVEENTER"));
           // Read from the confirm.passchange.one system property, which defaults to false when
           // unset.
           boolean isConfirmPwdChangeWithOne = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("confirm.passchange.one", "false"));
           String resType = PersistenceHandler.getOSType(resourceId);
           // The account branch replaces accountId and resourceId with the values in the account
           // row and is the only place resourceName and accUserName are filled. Without
           // Ptrx_Account, accUserName stays null and the login-account flag below is never set.
           if (accData.containsTable("Ptrx_Account")) {
               accDataRow = accData.getFirstRow("Ptrx_Account");
               accUserName = (String)accDataRow.get("LOGINNAME");
               // The first Ptrx_PassBasedAuthen row is read whenever Ptrx_Account is present, so
               // both tables are expected together in the account data.
               accPassword = (String)accData.getFirstRow("Ptrx_PassBasedAuthen").get("PASSWORD");
               accPassword = PasstrixCryptoUtil.decrypt(accPassword);
               cliResetObject.put("hasPtrxAccountTable", true);
               accountId = (Long)accDataRow.get("ACCOUNTID");
               cliResetObject.put("accUserName", ResourceUtils.getAccountName(PersistenceHandler.getPasswordId((Long)accDataRow.get("ACCOUNTID"))));
               resourceId = (Long)accDataRow.get("RESOURCEID");
               cliResetObject.put("resourceName", PersistenceHandler.getResourceName(resourceId));
           }
           npassword = syncProps.getProperty("PASSWORD");
           cliResetObject.put("nLoginName", nLoginName);
           cliResetObject.put("userprompt", userPrompt);
           cliResetObject.put("rootUserPrompt", rootUserPrompt);
           cliResetObject.put("resType", resType);
           cliResetObject.put("isExecutePwdadm", isExecutePwdadm);
           cliResetObject.put("isConfirmPwdChangeWithOne", isConfirmPwdChangeWithOne);
           cliResetObject.put("promptString", prompts);
           if (!isMappedWithAG) {
               cliResetObject.put("suPassword", suPassword);
               cliResetObject.put("nPassword", npassword);
           }
           // isRemoteLoginAccount is written only when true, so readers find the key missing for
           // other accounts. A null LOGINNAME throws here and goes through the catch below.
           if (nLoginName.equals(accUserName)) {
               cliResetObject.put("isRemoteLoginAccount", true);
           }
       }
       catch (Exception exception) {
           // Only the message is logged at INFO and the stack trace at FINEST; rethrowing keeps
           // the original exception for the caller.
           log.log(Level.INFO, exception.getMessage());
           log.log(Level.FINEST, exception.getMessage(), exception);
           throw exception;
       }
       // Runs after the try block with the same syncProps and adds its session details to the
       // object that is then returned.
       CliSessionUtil.getDetailsForClisession(syncProps, cliResetObject);
       return cliResetObject;
   }
}
