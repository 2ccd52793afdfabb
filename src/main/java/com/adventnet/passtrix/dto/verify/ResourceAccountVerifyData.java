/*
 * Per-resource copy of a password verification request, filled field by field from
 * VerifyPasswordData without its landing server id or nested list.
 */
package com.adventnet.passtrix.dto.verify;

import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;

import java.util.ArrayList;

public class ResourceAccountVerifyData {
   public Long resourceId;
   public ArrayList<Long> accountIdList;
   public String passwordSyncStatus;
   public String verificationType;
   public String groupType;
   public PasswordVerificationDetails pwdVerifyDetails;
   
   public static ResourceAccountVerifyData fromVerifyPasswordData(VerifyPasswordData data) {
         ResourceAccountVerifyData rad = new ResourceAccountVerifyData();
         
         rad.resourceId = data.resourceId;
         // The account list and details object are shared with the source, not duplicated, so
         // changes to either show in both.
         rad.accountIdList = data.accountIdList;
         rad.passwordSyncStatus = data.passwordSyncStatus;
         rad.verificationType = data.verificationType;
         rad.groupType = data.groupType;
         rad.pwdVerifyDetails = data.pwdVerifyDetails;
         
         return rad;
   }
}
