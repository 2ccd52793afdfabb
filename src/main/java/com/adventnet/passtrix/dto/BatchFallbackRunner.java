/*
 * Tracks the progress of a batch password change so that completion can be tested and the state
 * saved to JSON and rebuilt from it. A runner is built from either rotation details or bulk change
 * details, and either one seeds totalJobs; workers then raise the public atomic counters as jobs
 * finish. When rotation details are present, the two completion checks defer to them; otherwise
 * they compare the counters. Only completedJobs, totalJobs, isFallbackDone and the two details
 * objects go through toJSON and the JSON constructor.
 */
package com.adventnet.passtrix.dto;

import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONObject;

public class BatchFallbackRunner {
   public BatchFallbackRunner() {
      
   }
   
   public BatchFallbackRunner(PasswordRotationDetails pwdDetails) {
      this.passwordRotationDetails = pwdDetails;
      // totalAccountIdCount must already hold the final count, because totalJobs is copied once
      // here and not refreshed.
      this.totalJobs.set(pwdDetails.totalAccountIdCount);
   }
   
   public BatchFallbackRunner(BulkPasswordChangeDetails bulkPswdChangeDetails) {
      this.bulkPasswordChangeDetails = bulkPswdChangeDetails;
      this.totalJobs.set(bulkPswdChangeDetails.getTotalCount());
   }
   
   public AtomicInteger completedJobs = new AtomicInteger();
   public AtomicInteger completedJobsInPAM = new AtomicInteger();
   public AtomicInteger totalJobs = new AtomicInteger();
   public AtomicInteger totalJobsInPam = new AtomicInteger();
   public AtomicBoolean isFallbackDone = new AtomicBoolean(false);
   /**
    * Callbacks kept only in memory; they are not written by toJSON, so a runner rebuilt from JSON
    * starts with an empty list.
    */
   public ArrayList<Consumer<Object>> fallbackConsumer = new ArrayList<Consumer<Object>>();
   public PasswordRotationDetails passwordRotationDetails = null;
   public BulkPasswordChangeDetails bulkPasswordChangeDetails = null;
   public AtomicBoolean isAuditStatusModified = new AtomicBoolean(false);
   public AtomicBoolean isScheduleModified= new AtomicBoolean(false);
   
   public boolean isCompleted() {
      if(passwordRotationDetails == null) {			
         // Completion counts as reached once completed is equal to or greater than total: total 5
         // with 6 completed gives true, and a runner with total 0 is complete straight away.
         return totalJobs.get() == completedJobs.get() || completedJobs.get() > totalJobs.get();
      }
      // With rotation details present, the counters are ignored and the details decide.
      return passwordRotationDetails.isResetTaskCompleted();
   }
   
   public boolean isCompletedInPAM() {
      if(passwordRotationDetails == null) {			
         return totalJobsInPam.get() == completedJobsInPAM.get() || completedJobsInPAM.get() > totalJobsInPam.get();
      }
      // Same rule as isCompleted, applied to the PAM counters.
      return passwordRotationDetails.isResetTaskViaPAMCompleted();
   }
   
   public JSONObject toJSON() throws JsonProcessingException {
      JSONObject json = new JSONObject();
      json.put("completedJobs", completedJobs);
      json.put("totalJobs", totalJobs);
      json.put("isFallbackDone", isFallbackDone); 
      if(passwordRotationDetails != null) {
         json.put("pwdDetails", passwordRotationDetails.toJSON(passwordRotationDetails));
      }
      if(bulkPasswordChangeDetails != null) {
         json.put("bpcDetails", bulkPasswordChangeDetails.toJSON());
      }
      return json;
   }
   
   /**
    * getInt and getBoolean throw JSONException if any of the three keys is missing. The PAM
    * counters start at 0 here, so without rotation details isCompletedInPAM returns true at once
    * (0 equals 0).
    */
   public BatchFallbackRunner(JSONObject jsonObject) throws Exception {
      this.completedJobs = new AtomicInteger(jsonObject.getInt("completedJobs"));
      this.isFallbackDone = new AtomicBoolean(jsonObject.getBoolean("isFallbackDone"));
      this.totalJobs = new AtomicInteger(jsonObject.getInt("totalJobs"));
      if(jsonObject.has("pwdDetails")) {
         this.passwordRotationDetails = PasswordRotationDetails.fromJson(jsonObject.getJSONObject("pwdDetails").toString());
      }
      if(jsonObject.has("bpcDetails")) {
         this.bulkPasswordChangeDetails = BulkPasswordChangeDetails.getBpcObject(jsonObject.getJSONObject("bpcDetails").toString());
      }
   }
}
