/*
 * Holds the settings and running results of one bulk password change as a mutable bean: who
 * started it and from which client address, the target group ids, which accounts belong to which
 * resource, notification choices, counts, and per-account failure and trigger records.
 * getBpcObject rebuilds an instance from JSON text with Jackson, and toJSON writes the current
 * state back out through Jackson into an org.json object, so the state can be stored as text and
 * restored later. The add methods collect entries in maps keyed by account or resource id. The
 * getters return the live maps and lists, so a caller that changes them changes this object.
 */
package com.adventnet.passtrix.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class BulkPasswordChangeDetails
{
	private boolean isUnique = false;
	private boolean isRemote = false;
	private Long ruleId = null;
	private HashMap<Long,ArrayList<Long>> accIdHashMap = null;
	private HashMap<Long,String> messageHashMap = new HashMap<Long,String>();
	private Date startTime = null;
	private Date endTime = null;
	private String loginUserName = null;
	private Long loginUserId = null;
	private String clientIpAddr = null;
	private String[] groupIds = null;
	private int resourceIdCount = 0;
	private int accountIdCount = 0;
	private int updatedPasswordCount = 0;
	private ArrayList resIdListWithSync = new ArrayList();
	private ArrayList resIdListWithoutSync = new ArrayList();
	private ArrayList<Long> passwordResetList = new ArrayList<Long>();
	private HashMap<Long, String> resourceNameMap = new HashMap<Long, String>();
	private HashMap<Long, String> accountNameMap = new HashMap<Long, String>();
	private HashMap<Long,Long> failedAccounts = new HashMap<Long,Long>();
	private HashMap<Long,String> failedMessages = new HashMap<Long,String>();
	private HashMap<Long,Long> triggeredAccounts = new HashMap<Long,Long>();
	private String emailIdCheck;
	private String[] emailIds;
	private String[] notifiedUserGroups;
	private String[] notifiedUsers;
	private String notifyCheck;
	private String otherUsers;
	private String userAccess;
	private Boolean notifyUserAndUserGrp = false;
	private Boolean notifyUserCheck = false;
	private Boolean notifyUserGrpCheck = false;
	private Long createdTaskAuditId = 0L;
	private Long instanceId;
	private Long totalCount = 0L;
	
	/**
	 * totalCount is a Long, but getTotalCount narrows it with intValue. A value above
	 * Integer.MAX_VALUE therefore wraps, and a null set here makes getTotalCount throw
	 * NullPointerException.
	 */
	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
	
	public int getTotalCount() {
		return totalCount.intValue();
	}
	
	/**
	 * Jackson builds the object with the no-argument constructor and fills it through the public
	 * setters. Turning off FAIL_ON_UNKNOWN_PROPERTIES means JSON properties with no matching
	 * setter are skipped instead of failing the whole read.
	 */
	public static BulkPasswordChangeDetails getBpcObject(String metaJson) throws Exception{
		BulkPasswordChangeDetails bulkPasswordChangeDetails = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		bulkPasswordChangeDetails = mapper.readValue(metaJson, BulkPasswordChangeDetails.class);
		return bulkPasswordChangeDetails;
	}
	
	/**
	 * Jackson picks the properties from the public getters and writes them to a string, which is
	 * then parsed again into a JSONObject.
	 */
	public JSONObject toJSON() throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		String str = mapper.writeValueAsString(this);
		JSONObject json = new JSONObject(str);
		return json;
	}
	
	/**
	 * Adds to the running total rather than replacing it: calls with 5 and then 3 leave
	 * updatedPasswordCount at 8. setUpdatedPasswordCount overwrites the total instead.
	 */
	public void addSyncSupportedAccounts(int countval)throws Exception
	{
		updatedPasswordCount = updatedPasswordCount + countval;
	}

	public void addAccountIdMap(Long resId,ArrayList accountIdList)throws Exception
	{
		// accIdHashMap starts as null, so the first call creates the map. A later call with the
		// same resId replaces that resource's list.
		if (accIdHashMap!=null)
		{
			accIdHashMap.put(resId,accountIdList);
		}
		else 
		{
			accIdHashMap = new HashMap<Long, ArrayList<Long>>();
			accIdHashMap.put(resId,accountIdList);
		}
	}

	public void addFailedAccounts(Long accId,Long resId)throws Exception
	{
		// Null ids are dropped without notice. The map is keyed by account id, so a second failure
		// for the same account replaces the resource id stored the first time.
		if (accId != null && resId != null)
		{
			failedAccounts.put(accId,resId);
		}
	}
	
	public void addFailedMessages(Long accId,String message)throws Exception
	{
		// Keeps only the most recent message for each account, and ignores null ids and null
		// messages.
		if (accId != null && message != null)
		{
			failedMessages.put(accId,message);
		}
	}
	
	public HashMap<Long,Long> getFailedAccounts()throws Exception
	{
		return failedAccounts;
	}
			
	public HashMap<Long,String> getFailedMessages()throws Exception
	{
		return failedMessages;
	}
	
	public void setResourceName(Long resId, String resourceName) throws Exception{
		if(resId != null && resourceName != null){
			resourceNameMap.put(resId, resourceName);
		}
	}
	
	public HashMap<Long, String> getResourceNameMap() throws Exception{
		return resourceNameMap;
	}
	
	public void setAccountName(Long accId, String accountName) throws Exception{
		if(accId != null && accountName != null){
			accountNameMap.put(accId, accountName);
		}
	}
	
	public HashMap<Long, String> getAccountNameMap() throws Exception{
		return accountNameMap;
	}
	public void setPasswordResetList(ArrayList<Long> passwordResetList)throws Exception
	{
		// Stores the caller's list reference. Passing null replaces the initial empty list with
		// null.
		this.passwordResetList = passwordResetList;
	}
	
	public ArrayList<Long> getPasswordResetList() throws Exception
	{
		return passwordResetList;
	}	
		
	public void addTriggeredAccountd(Long accId,Long resId)throws Exception
	{
		// Maps each triggered account id to its resource id. As with failures, null arguments are
		// ignored and a repeated account id overwrites the earlier entry.
		if (accId != null && resId != null)
		{
			triggeredAccounts.put(accId,resId);
		}
	}
	
	public HashMap<Long,Long> getTriggeredAccounts()throws Exception
	{
		return triggeredAccounts;
	}
	
	public void setUpdatedPasswordCount(int count)throws Exception
	{
		updatedPasswordCount = count;
	}

	public int getUpdatedPasswordCount()throws Exception
	{
		return updatedPasswordCount;
	}
	
	public  void setResIdListWithSync(ArrayList resIdList)throws Exception
	{
		resIdListWithSync = resIdList;
	}

	public ArrayList getResIdListWithSync()throws Exception
	{
		return resIdListWithSync;
	}
	 
	public  void setResIdListWithoutSync(ArrayList resIdList)throws Exception
	{
		resIdListWithoutSync = resIdList;
	}

	public ArrayList getResIdListWithoutSync()throws Exception
	{
		return resIdListWithoutSync;
	}

	public void setAccountIdCount(int count)throws Exception
	{
		accountIdCount = count;
	}

	public int getAccountIdCount()throws Exception
	{
		return accountIdCount;
	}
	
	/**
	 * The parameter is named resId, but the value stored is a count.
	 */
	public void setResourceIdCount(int resId)throws Exception
	{
		resourceIdCount = resId;
	}

	public int getResourceIdCount()throws Exception
	{
		return resourceIdCount;
	}
	
	public void setGroupIds(String[] GpIds)throws Exception
	{
		groupIds = GpIds;
	}

	public String[] getGroupIds()throws Exception
	{
		return groupIds;
	}
	
	public void setLoginUserName(String userName)throws Exception
	{
		loginUserName = userName;
	}

	public String getLoginUserName()throws Exception
	{
		return loginUserName;
	}

	public void setLoginUserId(Long userId)throws Exception
	{
		loginUserId = userId;
	}

	public Long getLoginUserId()throws Exception
	{
		return loginUserId;
	}

	public void setClientIpAddr(String ipAddr)throws Exception
	{
		clientIpAddr = ipAddr;
	}

	public String getClientIpAddr()throws Exception
	{
		return clientIpAddr;
	}
	
	public void setEndTime(Date end)throws Exception
	{
		endTime = end;
	}

	public Date getEndTime()throws Exception
	{
		return endTime;
	}
	
	public void setStartTime(Date start)throws Exception
	{
		startTime = start;
	}

	public Date getStartTime()throws Exception
	{
		return startTime;
	}
	
	public HashMap getMessageHashMap()throws Exception
	{
		return messageHashMap;
	}
	
	public void addMessageToHashMap(Long resId,String message)throws Exception
	{
		// Unlike the other add methods this one has no null check, and HashMap accepts a null key
		// or value.
		messageHashMap.put(resId,message);
	}
	
	public void setAccIdHashMap(HashMap<Long,ArrayList<Long>> hashMap)throws Exception
	{
		// Replaces the whole map, including any entries added earlier through addAccountIdMap.
		accIdHashMap = hashMap;
	}

	public HashMap<Long,ArrayList<Long>> getAccIdHashMap()throws Exception
	{
		return accIdHashMap;
	}	
		
	/**
	 * Together with isUnique this forms the Jackson property "unique". The same pairing gives the
	 * property "remote" for setRemote and isRemote.
	 */
	public void setUnique(boolean unique)throws Exception
	{
		isUnique = unique;
	}

	public boolean isUnique()throws Exception
	{
		return isUnique;
	}
		
	public void setRemote(boolean remote)throws Exception
	{
		isRemote = remote;
	}

	public boolean isRemote()throws Exception
	{
		return isRemote;
	}		

	public void setEmailIdCheck(String emailIdCheck)throws Exception{
		this.emailIdCheck = emailIdCheck;
	}
	
	public void setEmailIds(String[] emailIds)throws Exception{
		this.emailIds = emailIds;
	}

	public void setNotifiedUserGroups(String[] notifiedUserGroups)throws Exception{
		this.notifiedUserGroups = notifiedUserGroups;
	}
	
	public void setNotifiedUsers(String[] notifiedUsers)throws Exception{
		this.notifiedUsers = notifiedUsers;
	}
	
	public void setNotifyCheck(String notifyCheck)throws Exception{
		this.notifyCheck = notifyCheck;
	}

	/**
	 * Writes the field otherUsers. For JSON, the property name comes from this setter and
	 * getOtherUsersCheck, so it is otherUsersCheck.
	 */
	public void setOtherUsersCheck(String otherUsers)throws Exception{
		this.otherUsers = otherUsers;
	}
	public String getEmailIdCheck(){
		return emailIdCheck;
	}
	public String[] getEmailIds(){
		return emailIds;
	}
	public String[] getNotifiedUserGroups(){
		return notifiedUserGroups;
	}
	public String[] getNotifiedUsers(){
		return notifiedUsers;
	}
	
	public String getNotifyCheck(){
		return notifyCheck;
	}
	
	public String getOtherUsersCheck(){
		return otherUsers;
	}
	public String getUserAccess() {
		return userAccess;
	}

	public void setUserAccess(String userAccess)throws Exception{
		this.userAccess = userAccess;
	}

	/**
	 * These Boolean flags start as false, but a null passed here makes the getter return null.
	 */
	public void setNotifyUserAndUserGrp(Boolean val) {
		this.notifyUserAndUserGrp = val;
	}

	public Boolean getNotifyUserAndUserGrp() {
		return this.notifyUserAndUserGrp;
	}

	/**
	 * setNotifyUser and getNotifyUser read and write the field notifyUserCheck.
	 */
	public void setNotifyUser(Boolean val) {
		this.notifyUserCheck = val;
	}

	public Boolean getNotifyUser() {
		return this.notifyUserCheck;
	}

	public void setNotifyUserGrp(Boolean val) {
		this.notifyUserGrpCheck = val;
	}

	public Boolean getNotifyUserGrp() {
		return this.notifyUserGrpCheck;
	}

	/**
	 * createdTaskAuditId defaults to 0L, while instanceId defaults to null.
	 */
	public void setCreatedTaskAuditId(Long createdTaskAuditId){
		this.createdTaskAuditId = createdTaskAuditId;
	}

	public Long getCreatedTaskAuditId(){
		return this.createdTaskAuditId;
	}
	
	public void setInstanceId(Long id) {
		this.instanceId = id;
	}
	
	public Long getInstanceId() {
		return this.instanceId;
	}
	
}
