/*
 * Tracks scheduled account discovery per instance id in one
 * Ptrx_ScheduleAccountDiscoveryTaskDetails row, whose JOB_DATA column holds a
 * GroupAccountDiscoveryDetails serialised as UTF-8 JSON. The updateJobDetails overloads read that
 * row through getAccDiscoveryValue and merge in per-resource reset counts, completed resource ids
 * and appended messages. They write the result back through updateAccountDiscoveryJobDetails.
 * startDaemon runs a background thread that polls the same row every five seconds. Once the stored
 * details report the task completed and ISFALLBACKCOMPLETED is false, it calls
 * DiscoveryUtils.postProcessForAccountDiscovery and deletes the row. The writers and the poller
 * meet only through this table, so an instance's row must be written before the poller can act on
 * it.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.reset;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.tasks.GroupAccountDiscoveryDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.shared.utils.CommonUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.json.JSONObject;

public class ScheduleAccountDiscoveryFallbackDaemon {

		/**
		 * Pause between polls of the task row in startDaemon.
		 */
		private static final Duration CHECK_INTERVAL = Duration.ofSeconds(5);
		private static final Logger LOGGER = Logger.getLogger(ScheduleAccountDiscoveryFallbackDaemon.class.getName());
		public static List<Consumer<GroupAccountDiscoveryDetails>> fallbackConsumerAccountDiscovery = new ArrayList<>();
		
		
		
		/**
		 * Each call starts its own thread, so two calls for the same instanceId give two pollers
		 * on one row.
		 */
		public static void startDaemon(Long instanceId) {
	        Thread monitoringThread = new Thread( new Runnable() {
	            @Override
	            public void run() {
	            	// The outer loop re-enters polling after any exception from the lookups, JSON
	            	// parsing or post-processing, logged only at FINEST, so such failures are
	            	// retried and don't end the thread.
	            	while (true){
	            		try {
	            				while (true) {
	            					String tableName = "Ptrx_ScheduleAccountDiscoveryTaskDetails";
	            					Criteria criteria = new Criteria(Column.getColumn(tableName, "INSTANCEID"), instanceId, 0);
	            					DataObject dataObj = PersistenceHandler.getObjects(tableName, criteria);

	            					// While no row exists, the task isn't complete, or
	            					// ISFALLBACKCOMPLETED is already true, the loop only sleeps
	            					// and checks again.
	            					if (dataObj.containsTable(tableName)) {
	            						Row row = dataObj.getRow(tableName);
	            						boolean isFallbackDone = row.getBoolean("ISFALLBACKCOMPLETED");

	            						// Re-reads the same row by instanceId to decode JOB_DATA,
	            						// a second query besides the one above.
	            						GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = getAccDiscoveryValue(instanceId);

	            						
	            						if (groupAccountDiscoveryDetails.isAccountDiscoveryTaskCompleted() && !isFallbackDone) {
	            							LOGGER.log(Level.INFO, "Invoking post process for account discovery for instanceId " + instanceId);
	            							DiscoveryUtils.postProcessForAccountDiscovery(groupAccountDiscoveryDetails);

	            							// Deleting the row and returning ends this poller; if
	            							// the delete throws, the next pass sees the row again
	            							// and runs post-processing again.
	            							PersistenceHandler.persistence.delete(row);
	            							return; 
	            						}
	            					}

	            					try {
	            						Thread.sleep(CHECK_INTERVAL.toMillis());
	            					} catch (InterruptedException exception) {
	            						LOGGER.log(Level.INFO, exception.getMessage());
	            					}

	            				}
	            			} catch (Exception e){
	            				LOGGER.log(Level.FINEST, e.getMessage());
	            			}
	            	}
	            }
	        });

	        // As a daemon thread it won't keep the JVM alive at shutdown.
	        monitoringThread.setDaemon(true); 
	        monitoringThread.start();
	    }

	    /**
	     * Upserts the row for instanceId: an existing row gets ISCOMPLETED and JOB_DATA replaced,
	     * otherwise a new row with INSTANCEID is added; either way JOB_DATA holds the details'
	     * JSON as UTF-8 bytes, the form getAccDiscoveryValue reads back.
	     */
	    public static void updateAccountDiscoveryJobDetails(Long instanceId, GroupAccountDiscoveryDetails groupAccountDiscoveryDetails) throws Exception {

	        String tableName = "Ptrx_ScheduleAccountDiscoveryTaskDetails";
	        Criteria criteria = new Criteria(Column.getColumn(tableName, "INSTANCEID"), instanceId, 0);
	        DataObject dataObj = PersistenceHandler.getObjects(tableName, criteria);

	        if (dataObj.containsTable(tableName)) {
	            Row row = dataObj.getRow(tableName);
	            row.set("ISCOMPLETED", groupAccountDiscoveryDetails.isAccountDiscoveryTaskCompleted());
	            row.set("JOB_DATA", groupAccountDiscoveryDetails.toJSON().toString().getBytes(StandardCharsets.UTF_8));
	            dataObj.updateRow(row);
	            PersistenceHandler.persistence.update(dataObj);
	        } else {
	            Row row = new Row(tableName);
	            row.set("INSTANCEID", instanceId);
	            row.set("JOB_DATA", groupAccountDiscoveryDetails.toJSON().toString().getBytes(StandardCharsets.UTF_8));
	            row.set("ISCOMPLETED", groupAccountDiscoveryDetails.isAccountDiscoveryTaskCompleted());
	            dataObj.addRow(row);
	            PersistenceHandler.persistence.update(dataObj);
	        }
	    }    
	    
	    /**
	     * Returns a fresh, empty GroupAccountDiscoveryDetails when no row exists, so callers get
	     * defaults rather than null; otherwise JOB_DATA comes back as an InputStream, is parsed
	     * into JSON and passed to fromJson.
	     */
	    public static GroupAccountDiscoveryDetails getAccDiscoveryValue(Long instanceId) throws Exception {
	        String tableName = "Ptrx_ScheduleAccountDiscoveryTaskDetails";
	        GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = new GroupAccountDiscoveryDetails();
	        Criteria criteria = new Criteria(Column.getColumn(tableName, "INSTANCEID"), instanceId, 0);
	        DataObject dataObj = PersistenceHandler.getObjects(tableName, criteria);

	        if (dataObj.containsTable(tableName)) {
	            Row row = dataObj.getRow(tableName);
	            InputStream dbWorkStream = (InputStream) row.get("JOB_DATA");
	            JSONObject metaJson = new JSONObject(CommonUtils.getStringInputStreamReader(dbWorkStream));
	            GroupAccountDiscoveryDetails details = groupAccountDiscoveryDetails;
	            groupAccountDiscoveryDetails = GroupAccountDiscoveryDetails.fromJson(metaJson);
	        }

	        return groupAccountDiscoveryDetails;
	    }
	    
	    
	    /**
	     * Marks the given resources completed directly, with no reset counting.
	     */
	    public static void updateJobDetails(Long instanceId,  Set<Long> completedResourceIds,  String successMsg,  String failureMsg,  String resetSuccess,  String resetFailure) throws Exception {
	        updateJobDetails(instanceId, completedResourceIds, null, null, successMsg, failureMsg, resetSuccess, resetFailure);
	    }

	    /**
	     * Records reset triggers and resetCompletedByAg entries without naming completed
	     * resources; completion can still follow from the merged counts.
	     */
	    public static void updateJobDetails(Long instanceId,  HashMap<Long, Long> resetTriggeredAccounts,  HashMap<Long, Boolean> resetCompletedByAg, String successMsg,  String failureMsg,  String resetSuccess,  String resetFailure) throws Exception {
	        updateJobDetails(instanceId, null, resetTriggeredAccounts, resetCompletedByAg, successMsg, failureMsg, resetSuccess, resetFailure);
	    }

	    /**
	     * Read-modify-write of the stored details: load them, merge the arguments, append the
	     * messages, then save the whole object.
	     */
	    public static void updateJobDetails(Long instanceId,  Set<Long> completedResourceIds,  HashMap<Long, Long> resetTriggeredAccounts,  HashMap<Long, Boolean> resetCompletedByAg, String successMsg,  String failureMsg,  String resetSuccess,  String resetFailure) throws Exception {
	        GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = getAccDiscoveryValue(instanceId);
	        //Logic to complete accountDiscovery fallback and store details appropriately
	        if (resetTriggeredAccounts != null || resetCompletedByAg != null) {
	            // Null stored maps start empty so that counts can be summed.
	            HashMap<Long, Long> existingResetTriggeredAccounts = groupAccountDiscoveryDetails.getResetTriggeredAccounts();
	            if (existingResetTriggeredAccounts == null) {
	                existingResetTriggeredAccounts = new HashMap<>();
	            }
	            HashMap<Long, Long> resetCompletedCountMap = groupAccountDiscoveryDetails.getresetCompletedByAgCountMap();
	            if (resetCompletedCountMap == null) {
	                resetCompletedCountMap = new HashMap<>();
	            }
	            //Add resetTriggeredAccounts count
	            if (resetTriggeredAccounts != null) {
	                for (Map.Entry<Long, Long> entry : resetTriggeredAccounts.entrySet()) {
	                    Long resourceId = entry.getKey();
	                    Long count = entry.getValue();
	                    // Triggered counts add up across calls: stored {7=2} plus incoming {7=3}
	                    // gives {7=5}.
	                    existingResetTriggeredAccounts.put(resourceId, existingResetTriggeredAccounts.getOrDefault(resourceId, 0L) + count);
	                }
	                groupAccountDiscoveryDetails.setResetTriggeredAccounts(existingResetTriggeredAccounts);
	            }
	            // resetCompletedByAg count for each specific resource
	            if (resetCompletedByAg != null) {
	                for (Map.Entry<Long, Boolean> entry : resetCompletedByAg.entrySet()) {
	                    Long resourceId = entry.getKey();
	                    Boolean isSuccess = entry.getValue();
	                    // Each entry adds exactly one for its resource whatever its Boolean, and a
	                    // HashMap holds one entry per key, so one call raises a resource's
	                    // completed count by at most one.
	                    resetCompletedCountMap.put(resourceId, resetCompletedCountMap.getOrDefault(resourceId, 0L) + 1);
	                    groupAccountDiscoveryDetails.setresetCompletedByAgCountMap(resetCompletedCountMap);
	                }
	                //After updating resetCount check for account discovery fallback
	                // Check each resourceId in resetCompletedCountMap
	                for (Map.Entry<Long, Long> entry : resetCompletedCountMap.entrySet()) {
	                    Long resourceId = entry.getKey();
	                    Long completedCount = entry.getValue();
	                    // A resource counts as complete only when its triggered count equals its
	                    // completed count and it isn't already recorded; with triggered {7=5}, the
	                    // call that brings resource 7's completed count to 5 adds 7.
	                    if (!existingResetTriggeredAccounts.containsKey(resourceId) || !existingResetTriggeredAccounts.get(resourceId).equals(completedCount) || groupAccountDiscoveryDetails.getCompletedResourceIds().contains(resourceId)) {
	                        continue;
	                    }
	                    // When the caller passed a set, the resource ids are added to that same
	                    // set.
	                    if (completedResourceIds == null) {
	                        completedResourceIds = new HashSet<Long>();
	                    }
	                    completedResourceIds.add(resourceId);
	                }
	            }
	        }
	        // Add completedResourceIds if completedResources are encountered
	        if (completedResourceIds != null) {
	            // A non-empty stored set is extended in place; an empty one is replaced by the set
	            // passed in or built here.
	            if (groupAccountDiscoveryDetails.getCompletedResourceIds().size() > 0) {
	                groupAccountDiscoveryDetails.getCompletedResourceIds().addAll(completedResourceIds);
	            } else {
	                groupAccountDiscoveryDetails.setCompletedResourceIds(completedResourceIds);
	            }
	        }
	        //Append the success/failure messages for accountDiscovery of completedResources
	        successMsg = groupAccountDiscoveryDetails.getSuccessMsg() + successMsg;
	        failureMsg = groupAccountDiscoveryDetails.getFailureMsg() + failureMsg;
	        resetSuccess = groupAccountDiscoveryDetails.getResetSuccessMsg() + resetSuccess;
	        resetFailure = groupAccountDiscoveryDetails.getResetFailureMsg() + resetFailure;
	        // For all four messages, the new text is appended after the stored text, so the
	        // messages of every call build up in the row.
	        groupAccountDiscoveryDetails.setSuccessMsg(successMsg);
	        groupAccountDiscoveryDetails.setFailureMsg(failureMsg);
	        groupAccountDiscoveryDetails.setResetFailureMsg(resetFailure);
	        groupAccountDiscoveryDetails.setResetSuccessMsg(resetSuccess);
	        // Saving also rewrites ISCOMPLETED from the merged details.
	        updateAccountDiscoveryJobDetails(instanceId, groupAccountDiscoveryDetails);
	    }

	    
	}
