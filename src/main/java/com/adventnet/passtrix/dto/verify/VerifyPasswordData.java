/*
 * Builds the input for a password verification run: it chooses the accounts to check and records
 * them on the shared PasswordVerificationDetails. The resource constructor picks accounts
 * according to the group kind and schedule type, while the list constructor takes accounts as
 * given. Both constructors may change the details object, so creating one of these has side
 * effects on state that other verification steps read.
 */
package com.adventnet.passtrix.dto.verify;

import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import com.adventnet.passtrix.verifypassword.PasswordVerificationUtil;
import com.adventnet.persistence.DataAccessException;

import java.util.ArrayList;
import java.util.List;

public class VerifyPasswordData {
   public ArrayList<Long> accountIdList;
   public String passwordSyncStatus;
   public Long resourceId;
   public PasswordVerificationDetails pwdVerifyDetails;
   public String verificationType;
   public String groupType;
   public Long landingServerId;
   public List<ResourceAccountVerifyData> resourceAccountVerifyDataList;

   // Global or group resource level
   public VerifyPasswordData(Long resourceId, String passwordSyncStatus, PasswordVerificationDetails pswdVerifyDetails,
         String verificationType) throws DataAccessException {
      // Stays empty unless the criteria group branch runs.
      String groupType = "";
      ArrayList<Long> accountIds = new ArrayList<Long>();
      // The criteria group path needs the group type "CriteriaGroup" (in any case) and a
      // group-level or group-level on-demand schedule; getScheduleType must not be null, or
      // equalsIgnoreCase throws NullPointerException.
      if (pswdVerifyDetails.getGroupType() != null && "CriteriaGroup".equalsIgnoreCase(pswdVerifyDetails.getGroupType())  && (pswdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType) || pswdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType)) ) {// Criteria Group
         PasswordVerificationUtil pswdVerifyUtil = new PasswordVerificationUtil();
         accountIds = pswdVerifyUtil.getCriteriaGroupAccsMatchedWithCriteria(resourceId, pswdVerifyDetails);
         // Records exactly the accounts that matched the criteria as the audited set for this
         // group.
         pswdVerifyDetails.setAuditedCriteriaGrpAccIds(accountIds);
         groupType = "CriteriaGroup";
      }
      else {
         // Reached with a null or non-criteria group type, or with a criteria group on a schedule
         // that is not group-level; a group-level schedule here means a static group.
         if( pswdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType) || pswdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType)) {
            // Static Group
            accountIds = (ArrayList<Long>) ResourceUtils.getAccountIdsBelongingToResource(resourceId);
            // All accounts of the resource are recorded as the audited static group set.
            pswdVerifyDetails.setAuditedStaticGrpAccIds(accountIds);
         }
         else {
            // Global level
            accountIds = (ArrayList<Long>) ResourceUtils.getAccountIdsBelongingToResource(resourceId);
            // Any schedule that is not group-level is treated as global, and the accounts are
            // queued as yet to process.
            pswdVerifyDetails.addYetToProcessGlobalAccountIds(accountIds);
         }
      }
      this.accountIdList = accountIds;
      this.passwordSyncStatus = passwordSyncStatus;
      this.resourceId = resourceId;
      this.pwdVerifyDetails = pswdVerifyDetails;
      this.verificationType = verificationType;
      this.groupType = groupType;
   }

   // Global level with a given account list
   public VerifyPasswordData(ArrayList<Long> accountIdList, String passwordSyncStatus,
         PasswordVerificationDetails pswdVerifyDetails, String verificationType) {
      // Only global and global on-demand schedules queue the accounts; for any other schedule the
      // list is stored without touching the details.
      if (pswdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL_ONDEMAND.integrityCheckScheduleType) || pswdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL.integrityCheckScheduleType)) {
         // yet to process is for global verification
         pswdVerifyDetails.addYetToProcessGlobalAccountIds(accountIdList);
      }
      // resourceId and landingServerId stay null in this form, and the list is kept by reference.
      this.accountIdList = accountIdList;
      this.passwordSyncStatus = passwordSyncStatus;
      this.pwdVerifyDetails = pswdVerifyDetails;
      this.verificationType = verificationType;
      this.groupType = "";
   }
}
