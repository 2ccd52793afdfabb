/*
 * Holds the parameters of a password reset task for one host, either as a map of several accounts
 * or as one account with its new password, together with OS type, reset flag and type, group id
 * and rotation details. All fields are public, and each constructor fills only its own subset,
 * leaving the rest at null, false or 0. setFallbackRunner returns this so that it can be chained
 * onto a constructor call.
 */
package com.adventnet.passtrix.dto;

import com.adventnet.passtrix.tasks.PasswordRotationDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class SckTaskAccountResetData {
   public String hostName;
   public String osType;
   public Long genPassword;
   public String operatedName;
   public String password;
   public String account;
   public String newPassword;
   public Long policyId;
   public Long resourceId;
   public Long groupId;
   public Long accountId;
   public Map<Long, String[]> accountIdWithNamePassword;
   public boolean isReset;
   public int resetType;
   public PasswordRotationDetails pwdDetails;
   public Long landingServerId;
   public List<ResourceAccountData> resourceAccountDataList;
   /**
    * Starts as an empty list so callers can add consumers without a null check.
    */
   public List<Consumer<PasswordRotationDetails>> fbConsumers = new ArrayList<>();
   public BatchFallbackRunner fallbackRunner;
   public SckTaskAccountResetData setFallbackRunner(BatchFallbackRunner fallbackRunner) {
      this.fallbackRunner = fallbackRunner;
      return this;
   }
   
   /**
    * Leaves every field at its default except the empty consumer list, so callers fill the fields
    * themselves.
    */
   public SckTaskAccountResetData() {
      
   }
   /**
    * Multi-account form: resourceName is stored in hostName, while account, accountId and
    * newPassword stay null.
    */
   public SckTaskAccountResetData(Long resourceId, Map<Long, String[]> accountIdWithNamePwd,
         String resourceName, String osType,
         boolean isReset, int resetType, Long groupId, PasswordRotationDetails pwdDetails) {
      this.hostName = resourceName;
      this.resourceId = resourceId;
      this.groupId = groupId;
      this.isReset = isReset;
      this.resetType = resetType;
      this.pwdDetails = pwdDetails;
      this.accountIdWithNamePassword = accountIdWithNamePwd;
      this.osType = osType;
   }
   /**
    * Single-account form: accountIdWithNamePassword stays null.
    */
   public SckTaskAccountResetData(String account, String hostName, Long resourceId, Long accountId,
         String newPassword, String osType,
         boolean isReset, int resetType, Long groupId, PasswordRotationDetails pwdDetails) {
      this.account = account;
      this.accountId = accountId;
      this.newPassword = newPassword;
      this.hostName = hostName;
      this.osType = osType;
      this.resourceId = resourceId;
      this.groupId = groupId;
      this.isReset = isReset;
      this.resetType = resetType;
      this.pwdDetails = pwdDetails;
   }
}
