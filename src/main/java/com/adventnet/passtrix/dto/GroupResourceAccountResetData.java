/*
 * Carries the inputs for resetting passwords on one resource inside a bulk change: the resource,
 * the requesting user and address, the new password, the remote and unique-password flags, a
 * reason, a view status, the bulk details and the shared fallback runner. One constructor covers
 * the whole resource with no accounts chosen; the other takes a given account list and name. Only
 * accountIdList, accountId, completedJobsRef and fallbackRunner stay writable after construction.
 */
package com.adventnet.passtrix.dto;

import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;

import java.util.List;

public class GroupResourceAccountResetData {
   public final Long resourceId;
   public final String resourceName;

   public final BulkPasswordChangeDetails bpcDetails;   
   public List<Long> accountIdList;
   public final String userName;
   public final String ipAddress;
   public Long accountId;
   public final String accountName;
   public final String newPassword;
   public final boolean remote;
   public final boolean unique;
   public final String resetReason;
   public final String pviewStatus;
   List completedJobsRef;
   public BatchFallbackRunner fallbackRunner;

   /**
    * Lets the runner be replaced after construction, for example so that all resources of one
    * batch report to the same runner.
    */
   public void setFallbackRunner(BatchFallbackRunner fallbackRunner) {
      this.fallbackRunner = fallbackRunner;
   }
   
   /**
    * Resource-wide form: accountIdList is left null, and accountId and accountName are set to
    * null.
    */
   public GroupResourceAccountResetData(Long resourceId, String resourceName, String userName, String ipAddress,
         String newPassword, boolean isRemote, boolean isUniquePswd, String resetReason, String pviewStatus,
         BulkPasswordChangeDetails bpcDetails, BatchFallbackRunner fallbackHandler) {
      super();
      this.resourceId = resourceId;
      this.resourceName = resourceName;
      this.userName = userName;
      this.ipAddress = ipAddress;
      this.newPassword = newPassword;
      this.remote = isRemote;
      this.unique = isUniquePswd;
      this.resetReason = resetReason;
      this.pviewStatus = pviewStatus;
      this.bpcDetails = bpcDetails;
      // accountName is final, so it must be assigned here even though it is null.
      this.accountId = null;
      this.accountName = null;
      this.fallbackRunner = fallbackHandler;
   }
   
   /**
    * Account-list form: the caller's list is stored by reference, so later changes to it are
    * visible here, and accountId stays null.
    */
   public GroupResourceAccountResetData(Long resourceId, String resourceName, List<Long> accountIdList, String accountName,
      String userName, String ipAddress,
      String newPassword, boolean isRemote, boolean isUniquePswd, String resetReason, String pviewStatus,
      BulkPasswordChangeDetails bpcDetails, BatchFallbackRunner fallbackHandler) {
      super();
      this.resourceId = resourceId;
      this.resourceName = resourceName;
      this.accountIdList = accountIdList;
      this.accountName = accountName;
      this.userName = userName;
      this.ipAddress = ipAddress;
      this.newPassword = newPassword;
      this.remote = isRemote;
      this.unique = isUniquePswd;
      this.resetReason = resetReason;
      this.pviewStatus = pviewStatus;
      this.bpcDetails = bpcDetails;
      this.fallbackRunner = fallbackHandler;
   }
}
