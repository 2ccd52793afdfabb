/*
 * Holds the mutable state of one group account-discovery run and converts it to and from JSON
 * through Jackson. The state covers the resources to scan, the status of each resource, and the
 * set of resources already finished. It also keeps reset bookkeeping maps, mail recipients and
 * result messages. Completion is worked out by comparing the finished set with the resource list.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONObject;

@Getter
@Setter
public class GroupAccountDiscoveryDetails
{
	private String loginUserName;
	private ArrayList<Long> resourceIds;
	private Long groupId;
	private String successMsg = "";
	private String failureMsg = "";
	private String resetSuccessMsg = "";
	private String resetFailureMsg = "";
	Long taskAuditId;
	private HashMap<Long, String> discoveryStatus = new HashMap<Long, String>();       // resid -> status
	/**
	 * Ids of resources whose discovery has finished. Its size, compared with resourceIds, decides
	 * completion.
	 */
	private Set<Long> completedResourceIds = new HashSet<Long>();
	private Long instanceId;
	private HashMap<Long,Long> resetTriggeredAccounts = new HashMap<Long, Long>();
	private HashMap<Long,Long> resetCompletedByAgCountMap = new HashMap<Long, Long>();
	private ArrayList<String> mailIds = new ArrayList<>();
	private ArrayList<Long> resIds = new ArrayList<>();
	private Boolean isPasswordReset;
	private String startTime;
	private BulkPasswordChangeDetails bpcDetails;
	private String  ipAddress;
	private String[] resIdsArray;
	private String scheduleName;
	/**
	 * isAccountDiscoveryTaskCompleted computes completion instead of returning this field, so
	 * serialized output carries the computed value.
	 */
	private boolean accountDiscoveryTaskCompleted;
	public static GroupAccountDiscoveryDetails fromJson(JSONObject discoveryTaskDetails) throws JsonProcessingException {

		GroupAccountDiscoveryDetails details = null;

		ObjectMapper mapper = new ObjectMapper();
		// Unknown keys in the input are skipped instead of failing the read.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// The JSONObject is turned into text and parsed again by Jackson, which fills the object
		// through its setters.
		details = mapper.readValue(discoveryTaskDetails.toString(),
				GroupAccountDiscoveryDetails.class);

		return details;
	}

	public JSONObject toJSON() throws JsonProcessingException {

		ObjectMapper mapper = new ObjectMapper();
		// Serializes through the getters, including the computed completion flag, and then parses
		// the string into a JSONObject.
		String str = mapper.writeValueAsString(this);
		JSONObject json = new JSONObject(str);
		return json;
	}

	/**
	 * Builds a map from numeric string keys, so {"12":"DONE"} gives 12 -> "DONE". A non-numeric
	 * key throws NumberFormatException, and unlike jsonToLongHashMap this method has no null
	 * check.
	 */
	private HashMap<Long, String> jsonToHashMap(JSONObject jsonObject) {
		HashMap<Long, String> map = new HashMap<>();

		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(Long.parseLong(key), jsonObject.getString(key));
		}

		return map;
	}

	/**
	 * A null argument gives an empty map. Otherwise {"5":3} gives 5 -> 3.
	 */
	private HashMap<Long, Long> jsonToLongHashMap(JSONObject jsonObject) {
		HashMap<Long, Long> map = new HashMap<>();

		if (jsonObject != null) {
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(Long.parseLong(key), jsonObject.getLong(key));
			}
		}
		return map;
	}
	
	public void setResetTriggeredAccounts(HashMap<Long, Long> resetTriggeredAccounts) {
		this.resetTriggeredAccounts = resetTriggeredAccounts;
	}
	
	public HashMap<Long, Long> getResetTriggeredAccounts() {
		return this.resetTriggeredAccounts;
	}
	
	public void setresetCompletedByAgCountMap(HashMap<Long, Long> resetCompletedByAgCountMap) {
		this.resetCompletedByAgCountMap = resetCompletedByAgCountMap;
	}
	
	public HashMap<Long, Long> getresetCompletedByAgCountMap() {
		return this.resetCompletedByAgCountMap;
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	public ArrayList<Long> getResourceIds() {
		return resourceIds;
	}

	/**
	 * Parses each entry with Long.valueOf, so {"7","9"} becomes [7, 9]. A non-numeric entry throws
	 * NumberFormatException, and an empty array gives an empty list.
	 */
	public void loadResourceIdsFromStringArray(String[] resourceIds) {
		this.resourceIds = Arrays.stream(resourceIds).map(Long::valueOf)
				.collect(Collectors.toCollection(ArrayList::new));
	}
	public void setResourceIds(ArrayList<Long> resourceIds) {
		this.resourceIds = resourceIds;
	}

	public Long getGroupId() {
		return groupId;
	}
	/**
	 * Takes a primitive, so passing a null Long throws NullPointerException on unboxing.
	 */
	public void setGroupId(long groupId) {
		this.groupId =  groupId;
	}

	public HashMap<Long, String> getDiscoveryStatus() {
		return discoveryStatus;
	}
	public void setDiscoveryStatus(HashMap<Long, String> discoveryStatus) {
		this.discoveryStatus = discoveryStatus;
	}
	
	public void setCompletedResourceIds(Set<Long> completedResourceIds) {

		this.completedResourceIds = completedResourceIds;
	}

	public Set<Long> getCompletedResourceIds() {

		return this.completedResourceIds;
	}

	public void setInstanceId(Long instanceId) {
		this.instanceId = instanceId;
	}

	public Long getInstanceId() {
		return instanceId;
	}
	public boolean isAccountDiscoveryTaskCompleted() {
		// At least one id must be finished: 3 of 3 gives true, while 2 of 3 or 0 finished gives
		// false. resourceIds is used here without a null check.
		if (completedResourceIds!= null && completedResourceIds.size() > 0 && resourceIds.size() > 0) {
			return completedResourceIds.size() == resourceIds.size();
		}
		return false;
	}

	public void setAccountDiscoveryTaskCompleted(boolean val) {

		accountDiscoveryTaskCompleted = val;
	}

	public void setSuccessMsg(String successMsg) {
		this.successMsg = successMsg;
	}

	public void setFailureMsg(String failureMsg) {
		this.failureMsg = failureMsg;
	}
	
	public void setResetSuccessMsg(String resetSuccessMsg) {
		this.resetSuccessMsg = resetSuccessMsg;
	}

	public void setResetFailureMsg(String resetFailureMsg) {
		this.resetFailureMsg = resetFailureMsg;
	}
	public void setTaskAuditId(Long taskAuditId) {
		this.taskAuditId = taskAuditId;
	}
	public String getSuccessMsg() {
		return successMsg;
	}

	public String getFailureMsg() {
		return failureMsg;
	}
	
	public String getResetSuccessMsg() {
		return resetSuccessMsg;
	}

	public String getResetFailureMsg() {
		return resetFailureMsg;
	}
	public Long getTaskAuditId() {
		return taskAuditId;
	}
	
}
