/*
 * Holds the state of one verification schedule run and splits its work into VerifyPasswordData
 * batches. segregateResourcesForVerifyPassword files each resource from the account rows into
 * exactly one of four resource-ID sets, chosen by agent and remote-sync availability.
 * getAccountsNotBelongingToCriteria then uses those sets to narrow a global-level query, groups
 * the matched accounts by stored sync status into lists and emits one batch per non-empty status.
 * Both methods only add to these collections, so repeated calls on one instance accumulate. toJSON
 * and returnObjectFromJson carry the object through Jackson, and getRecordedRelatedAuditCount
 * counts child audit rows.
 */
package com.adventnet.passtrix.verifypassword;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.dto.verify.VerifyPasswordData;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/*
 * Object of this class are used to hold the details of a particular VerifyPassword [at Global Level or at Group Level] task schedule.
 * 
 */
public class PasswordVerificationDetails
{
	private static Logger logger = Logger.getLogger(PasswordVerificationDetails.class.getName());
    
    String createdByUserName = null;
    
    Long createdRelatedAuditId = 0L;
    
    Long createdRelatedAuditTableId = 0L; //which module audit table the assigned audit ID is referring to
    
    String scheduleName;
    
    /**
     * Code stores and compares passwordSyncStatus, the shared constant string, never the enum
     * name; these strings are matched against the PASSWRDSYNCSTATUS column.
     */
    public enum PASSWORDSYNCSTATUS
    {
    	NOTSUPPPORTED(PasswordVerificationConstants.NOTSUPPORTED),
    	NOCONNECTION(PasswordVerificationConstants.NOCONNECTION),
    	INVALID(PasswordVerificationConstants.INVALID),
    	ONEWAYAGENT(PasswordVerificationConstants.ONEWAYAGENT),
    	TWOWAYAGENT(PasswordVerificationConstants.TWOWAYAGENT),
    	VALID(PasswordVerificationConstants.VALID),
    	VERIFYSYNCHRONIZATION(PasswordVerificationConstants.VERIFYSYNCHRONIZATION);
    	
    	public final String passwordSyncStatus;
    	
    	private PASSWORDSYNCSTATUS(String passwordSyncStatus)
    	{
    		this.passwordSyncStatus = passwordSyncStatus;
    	}
    }
    
    /**
     * Only the two global variants make getAccountsNotBelongingToCriteria exclude already-filed
     * resources; the comparison ignores case.
     */
    public enum INTEGRITYCHECKSCHEDULETYPE
    {
    	GLOBALLEVEL(PasswordVerificationConstants.GLOBALLEVEL),
    	GLOBALLEVEL_ONDEMAND(PasswordVerificationConstants.GLOBALLEVEL_ONDEMAND),
    	GROUPLEVEL(PasswordVerificationConstants.GROUPLEVEL),
    	GROUPLEVEL_ONDEMAND(PasswordVerificationConstants.GROUPLEVEL_ONDEMAND)
    	;
    	
    	public final String integrityCheckScheduleType;
    	
    	private INTEGRITYCHECKSCHEDULETYPE(String scheduleType)
    	{
    		this.integrityCheckScheduleType = scheduleType;
    	}
    }
    
    String scheduleType;
    
    int totalResourceCount=0,totalAccountCount=0; //total number of accounts getting verified
    
    String taskName;
    
    Long groupId=0L, ownerId, instanceId=0L; //ownerId is the passwordgroup ownerId
    
    String groupName, groupType;
    
    /**
     * Copied from appGatewayMappedResIds by setAppGatewayMappedResCount at the end of segregation.
     */
    int totalAppGatewayMappedResourceCount=0;
   
    /**
     * Stays 0 until setTotalJobCount is called; nothing in this class computes it.
     */
    Long totalJobCount=0L;
    
    /**
     * The four sets below hold resource IDs by route, and a resource is in at most one of them,
     * because segregation skips any ID already in any of the four.
     */
    Set noRemoteSyncSupportedResIds = new HashSet();
    
    Set oneWayAgentResIds = new HashSet();
    
    Set verifySynchronizationResIds = new HashSet();
    
    Set twoWayAgentResIds = new HashSet();
    
    /**
     * Gateway mappings are checked only for resources filed as VerifySynchronization, so this is a
     * subset of verifySynchronizationResIds.
     */
    Set appGatewayMappedResIds = new HashSet();
    
    /**
     * Filled only through the addYetToProcess methods; the Set drops IDs that are added again.
     */
    Set yetToProcessGlobalAccountIds = new HashSet();
    
    Set yetToProcessGroupAccountIds = new HashSet();
    
    /**
     * The five lists below are filled by stored sync status in getAccountsNotBelongingToCriteria
     * and summed by setTotalAccountCount. They are never cleared, so both the lists and the count
     * grow across calls.
     */
    ArrayList<Long> noRemoteSyncAccIds = new ArrayList<Long>();
    
    ArrayList<Long> noConnectionAccIds = new ArrayList<Long>();
    
    ArrayList<Long> inValidAccIds = new ArrayList<Long>();
    
    ArrayList<Long> oneWayAgentAccIds = new ArrayList<Long>();
    
    ArrayList<Long> validAccIds = new ArrayList<Long>();
    
    /**
     * The overAll lists are appended to by their setters and are not part of totalAccountCount.
     */
    ArrayList<Long> overAllValidAccIds = new ArrayList<Long>();
    
    ArrayList<Long> overAllInValidAccIds = new ArrayList<Long>();
    
    ArrayList<Long> criteriaGrpAccIds = new ArrayList<Long>();
    
    ArrayList<Long> staticGrpAccIds = new ArrayList<Long>();
    
    ArrayList<Long> auditedCriteriaGrpAccIds = new ArrayList<Long>();
    
    ArrayList<Long> auditedStaticGrpAccIds = new ArrayList<Long>();
    
    public void setCreatedByUserName(String createdByUsrName)
    {
        this.createdByUserName = createdByUsrName;
    }
    
    public void setCreatedRelatedAuditId(Long createdAuditId)
    {
        this.createdRelatedAuditId = createdAuditId;
    }
    
    public void setCreatedRelatedAuditTableId(Long createdAuditTableId)
    {
        this.createdRelatedAuditTableId = createdAuditTableId;
    }
    
    public void setScheduleName(String schName)
    {
        this.scheduleName = schName;
    }
    
    private void setTotalResourceCount()
    {
    	// Gateway-mapped resources are subtracted from the four set sizes. Example: 2 not
    	// supported, 1 one-way, 3 two-way, 4 verify-sync and 1 mapped gives 2+1+3+4-1 = 9.
    	this.totalResourceCount = noRemoteSyncSupportedResIds.size()+oneWayAgentResIds.size()+twoWayAgentResIds.size()+verifySynchronizationResIds.size()-appGatewayMappedResIds.size();
    }
    
    private void setAppGatewayMappedResCount() {
    	this.totalAppGatewayMappedResourceCount = appGatewayMappedResIds.size();
    }
    
    private void setTotalAccountCount()
    {
    	// Only the five status lists are summed; the overAll lists and the group lists are left
    	// out.
    	this.totalAccountCount = noRemoteSyncAccIds.size()+noConnectionAccIds.size()+inValidAccIds.size()+oneWayAgentAccIds.size()+validAccIds.size();
    }
    
    public void setTotalJobCount(Long count)
    {
    	this.totalJobCount = count;
    }
    
    public void setTaskName(String taskName)
    {
    	this.taskName = taskName;
    }
    
    public void setScheduleType(String schType)
    {
    	this.scheduleType = schType;
    }
    
    /**
     * Appends rather than replaces, so passing the same IDs twice stores them twice.
     */
    public void setOverAllValidAccIds(ArrayList accIds)
    {
    	this.overAllValidAccIds.addAll(accIds);
    }
    
    public void setOverAllInValidAccIds(ArrayList accId)
    {
    	this.overAllInValidAccIds.addAll(accId);
    }

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setOwnerId(Long userId) {
		this.ownerId = userId;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	/**
	 * Replaces the held list with the caller's own list, unlike the audited setters, which append.
	 */
	public void setCriteriaGroupLevelAccountsBasedOnCriteria(ArrayList<Long> accountIdsList) throws Exception {
		this.criteriaGrpAccIds = accountIdsList;
	}

	public void setStaticGroupLevelAccountsBasedOnCriteria(ArrayList<Long> accountIdsList) throws Exception {
		this.staticGrpAccIds = accountIdsList;
	}

	public void setAuditedCriteriaGrpAccIds(ArrayList<Long> accIdList) {
		this.auditedCriteriaGrpAccIds.addAll(accIdList);
	}

	public void setAuditedStaticGrpAccIds(ArrayList<Long> accIdList) {
		this.auditedStaticGrpAccIds.addAll(accIdList);
	}

	public void setInstanceId(Long instanceId) {
		this.instanceId = instanceId;
	}
	
	/**
	 * The Set keeps one copy of any ID that is added in more than one call.
	 */
	public void addYetToProcessGlobalAccountIds(ArrayList<Long> accIdList) {
		this.yetToProcessGlobalAccountIds.addAll(accIdList);
	}
	
	public void addYetToProcessGroupAccountIds(ArrayList<Long> accIdList) {
		this.yetToProcessGroupAccountIds.addAll(accIdList);
	}

    public String getCreatedByUserName()
    {
        return this.createdByUserName;
    }

    public Long getCreatedRelatedAuditId()
    {
        return this.createdRelatedAuditId;
    }
    
    public Long getCreatedRelatedAuditTableId()
    {
        return this.createdRelatedAuditTableId;
    }
    
    public String getScheduleName()
    {
        return this.scheduleName;
    }

	public int getTotalResourceCount() 
	{
		return totalResourceCount;
	}
	
	public int getTotalAccountCount() 
	{
		return totalAccountCount;
	}
	
	public String getTaskName()
	{
		return this.taskName;
	}
	
	public String getScheduleType()
	{
		return this.scheduleType;
	}

	/**
	 * Returns the field itself, so a caller that changes the list changes this object.
	 */
	public ArrayList<Long> getOverAllValidAccIds()
	{
		return this.overAllValidAccIds;
	}
	
	public ArrayList<Long> getOverAllInValidAccIds()
	{
		return this.overAllInValidAccIds;
	}

	public Long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public String getGroupType() {
		return groupType;
	}

	public ArrayList<Long> getStaticGroupLevelAccounts() {
		return this.staticGrpAccIds;
	}

	public ArrayList<Long> getCriteriaGroupLevelAccounts() {
		return this.criteriaGrpAccIds;
	}

	public ArrayList<Long> getAuditedCriteriaGrpAccIds() {
		return auditedCriteriaGrpAccIds;
	}

	public ArrayList<Long> getAuditedStaticGrpAccIds()
	{
		return auditedStaticGrpAccIds;
	}

	public Long getInstanceId() {
		return instanceId;
	}

	public Long getTotalJobCount() 
	{
		return totalJobCount;
	}

	public Set<Long> getYetToProcessGlobalAccountIds() {
		return yetToProcessGlobalAccountIds;
	}

	public Set<Long> getYetToProcessGroupAccountIds() {
		return yetToProcessGroupAccountIds;
	}
	
	/**
	 * Returns the gateway-mapped set itself, despite the getter's name.
	 */
	public Set<Long> getAppGatewaySupportedResIds() {
		return appGatewayMappedResIds;
	}
	
	public int getTotalAppGatewayMappedResourceCount() {
		return totalAppGatewayMappedResourceCount;
	}
	
	/*
	 * This method will segregate the resources based on their password Synchronization status
	 * either by remote sync or by agent configuration
	 * 
	 * param DataObject object : Ptrx_Account table records
	 * param PasswordVerificationDetails pwdVerifyDetails : Details about schedule
	 * param String verificationType : type of verification
	 * 
	 * return List of VerifyPasswordData
	 * 
	 */
	public List<VerifyPasswordData> segregateResourcesForVerifyPassword(DataObject obj, PasswordVerificationDetails pwdVerifyDetails, String verificationType) throws Exception
	{
		
		logger.log(Level.INFO, "Inside segregateResourcesForVerifyPassword method... ");
		VerifyPasswordData verifyPasswordData = null;	
		
		List<VerifyPasswordData> verifyPasswordDataList = new ArrayList<VerifyPasswordData>();
		// If the DataObject has no Ptrx_Account table, the list comes back empty and the resource
		// counts are not recomputed.
		if(obj.containsTable("Ptrx_Account"))
		{
			Iterator<Row> accTableIterator = obj.getRows("Ptrx_Account");
			while(accTableIterator.hasNext())
			{
				Row accRow = accTableIterator.next();
				// Several account rows can share one resource, so the same resId can appear more
				// than once in this loop.
				Long resId = (Long)accRow.get("RESOURCEID");
				String dnsName = PersistenceHandler.getDNSName(resId);						
				boolean isRemSync = false, isTwoWayAgent = false;								
				boolean isOneWayAgent = AgentPasswordResetHandler.getIsOneWayAgent(dnsName, resId);					
				String AgentPort = PersistenceHandler.getAgentPort(dnsName, null, resId);
				// A non-null port only marks a candidate two-way agent; it is confirmed only if a
				// socket to it opens below.
				if(AgentPort != null)
				{
					isTwoWayAgent = true;
				}

				// Skips resources filed earlier, whether in this loop or by a previous call on
				// this instance, so each resource yields at most one VerifyPasswordData.
				if (noRemoteSyncSupportedResIds.contains(resId)||oneWayAgentResIds.contains(resId)||verifySynchronizationResIds.contains(resId)||twoWayAgentResIds.contains(resId)) 
				{
					continue;
				} 
				else 
				{
					// A one-way agent takes precedence over every other route; remote sync is not
					// checked for it.
					if (isOneWayAgent) 
					{
						verifyPasswordData = new VerifyPasswordData(resId, PASSWORDSYNCSTATUS.ONEWAYAGENT.passwordSyncStatus, pwdVerifyDetails, verificationType);

						verifyPasswordDataList.add(verifyPasswordData);

						oneWayAgentResIds.add(resId);
					} 
					else 
					{
						isRemSync = PMPReportUtils.isRemoteSyncAvailable(resId, false);
						if (isTwoWayAgent) {
							// The port is parsed outside the try, so a non-numeric port throws
							// NumberFormatException and ends the whole method.
							int Port = new Integer(AgentPort);
							try {
								// reachability check of the agent port
								new Socket(dnsName, Port).close();

								verifyPasswordData = new VerifyPasswordData(resId, PASSWORDSYNCSTATUS.TWOWAYAGENT.passwordSyncStatus, pwdVerifyDetails, verificationType);

								verifyPasswordDataList.add(verifyPasswordData);

								twoWayAgentResIds.add(resId);
							} catch (Exception e) 
							{
								// On any connect failure the resource falls through to the
								// remote-sync checks below, as if it had no agent.
								isTwoWayAgent = false;
							}
						}
						// A resource without remote sync is not supported only when it has no
						// reachable two-way agent.
						if (!isRemSync && !isTwoWayAgent) {

							verifyPasswordData = new VerifyPasswordData(resId, PASSWORDSYNCSTATUS.NOTSUPPPORTED.passwordSyncStatus, pwdVerifyDetails, verificationType);

							verifyPasswordDataList.add(verifyPasswordData);

							noRemoteSyncSupportedResIds.add(resId);
						}
						// Example: remote sync present but the agent port unreachable gives
						// VerifySynchronization. Remote sync present and the agent reachable gives
						// only TwoWayAgent, because isTwoWayAgent stays true.
						if (isRemSync && !isTwoWayAgent) 
						{
							verifyPasswordData = new VerifyPasswordData(resId, PASSWORDSYNCSTATUS.VERIFYSYNCHRONIZATION.passwordSyncStatus, pwdVerifyDetails, verificationType);

							verifyPasswordDataList.add(verifyPasswordData);

							verifySynchronizationResIds.add(resId);
							if (AppGatewayMappingUtils.isResourceMappedwithGateway(resId)) {
								appGatewayMappedResIds.add(resId);
							}
						}
					}
				}
				
			}
			// The counts are recomputed from the accumulated sets, so they cover every call on
			// this instance, not only this DataObject.
			this.setTotalResourceCount();
			this.setAppGatewayMappedResCount();
			logger.log(Level.INFO, "No of available resources allocated for executing the password verification schedule {0}",new String[]{String.valueOf(this.getTotalResourceCount())});
		}
		logger.log(Level.INFO, "End of segregateResourcesForVerifyPassword method... ");
		return verifyPasswordDataList;
	}
	
	/*
	 * This method will return ids of accounts which are not belonging to the criteria group and as well as
	 * not yet processed by verifypassword method
	 * 
	 * param SelectQueryImpl query : select query of all account ids in Ptrx_Account table
	 * param Criteria isNotCertCrit : Criteria to check which accounts does not belongs to a particular criteria
	 * 
	 * return ArrayList of VerifyPasswordData
	 * 
	 */	
	
	public ArrayList<VerifyPasswordData> getAccountsNotBelongingToCriteria(SelectQueryImpl queryImpl, Criteria isNotCertCrit, PasswordVerificationDetails pwdVerifyDetails, String verificationType) throws Exception
	{	
		logger.log(Level.INFO, "Inside getAccountsNotBelongingToCriteria method... ");
		VerifyPasswordData verifyPasswordData = null;
		ArrayList<VerifyPasswordData> verifyPasswordDataArrayList = new ArrayList<VerifyPasswordData>();
		// If all four sets are empty, or the schedule type is not global-level, the query runs
		// with whatever criteria it already carries, and isNotCertCrit is not applied.
		if (!(noRemoteSyncSupportedResIds.isEmpty() && oneWayAgentResIds.isEmpty() && verifySynchronizationResIds.isEmpty() && twoWayAgentResIds.isEmpty())) {
			// Reads the schedule type from pwdVerifyDetails, not from this instance; a null
			// schedule type throws NullPointerException here.
			if (pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL.integrityCheckScheduleType)
					|| pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL_ONDEMAND.integrityCheckScheduleType)) {
				// 9 : NOT IN
				Criteria resIdNotInCriteria = new Criteria(new Column("Ptrx_Account", "RESOURCEID"), noRemoteSyncSupportedResIds.toArray(), 9).and(new Criteria(new Column("Ptrx_Account", "RESOURCEID"), oneWayAgentResIds.toArray(), 9)).and(new Criteria(new Column("Ptrx_Account", "RESOURCEID"), verifySynchronizationResIds.toArray(), 9))
						.and(new Criteria(new Column("Ptrx_Account", "RESOURCEID"), twoWayAgentResIds.toArray(), 9));
				// Overwrites any criteria already on queryImpl, so accounts on resources already
				// batched per resource are left out of the account-level batches.
				queryImpl.setCriteria(isNotCertCrit.and(resIdNotInCriteria));
			}
		}

		// Exceptions from the persistence call propagate to the caller.
		DataObject dataObject = PersistenceHandler.persistence.get(queryImpl);

		if (dataObject.containsTable("Ptrx_Account")) {
			// Each pass filters the rows in memory by PASSWRDSYNCSTATUS. Rows with any other
			// status, such as VerifySynchronization or TwoWayAgent, are not collected.
			Criteria noRemoteSyncAccCrit = new Criteria(
					new Column("Ptrx_Account", "PASSWRDSYNCSTATUS"), PASSWORDSYNCSTATUS.NOTSUPPPORTED.passwordSyncStatus, 0);
			Iterator<Row> itr = dataObject.getRows("Ptrx_Account", noRemoteSyncAccCrit);
			while (itr.hasNext()) {
				Row row = itr.next();
				Long accId = (Long) row.get("ACCOUNTID");
				// Appends to the field list, so an account that is seen again in a later call is
				// added again.
				noRemoteSyncAccIds.add(accId);
			}

			Criteria noConnectionAccCrit = new Criteria(
					new Column("Ptrx_Account", "PASSWRDSYNCSTATUS"), PASSWORDSYNCSTATUS.NOCONNECTION.passwordSyncStatus, 0);
			itr = dataObject.getRows("Ptrx_Account", noConnectionAccCrit);
			while (itr.hasNext()) {
				Row row = itr.next();
				Long accId = (Long) row.get("ACCOUNTID");
				noConnectionAccIds.add(accId);
			}

			Criteria inValidAccCrit = new Criteria(
					new Column("Ptrx_Account", "PASSWRDSYNCSTATUS"), PASSWORDSYNCSTATUS.INVALID.passwordSyncStatus, 0);
			itr = dataObject.getRows("Ptrx_Account", inValidAccCrit);
			while (itr.hasNext()) {
				Row row = itr.next();
				Long accId = (Long) row.get("ACCOUNTID");
				inValidAccIds.add(accId);
			}

			Criteria oneWayAgentAccCrit = new Criteria(
					new Column("Ptrx_Account", "PASSWRDSYNCSTATUS"), PASSWORDSYNCSTATUS.ONEWAYAGENT.passwordSyncStatus, 0);
			itr = dataObject.getRows("Ptrx_Account", oneWayAgentAccCrit);
			while (itr.hasNext()) {
				Row row = itr.next();
				Long accId = (Long) row.get("ACCOUNTID");
				oneWayAgentAccIds.add(accId);
			}
			
			Criteria validAccCrit = new Criteria(
					new Column("Ptrx_Account", "PASSWRDSYNCSTATUS"), PASSWORDSYNCSTATUS.VALID.passwordSyncStatus, 0);
			itr = dataObject.getRows("Ptrx_Account", validAccCrit);
			while (itr.hasNext()) {
				Row row = itr.next();
				Long accId = (Long) row.get("ACCOUNTID");
				validAccIds.add(accId);
			}

		}
		
		// Emits one batch per non-empty list, in the order NotSupported, NoConnection,
		// OneWayAgent, InValid, Valid. Each batch is given the list field itself.
		if (!noRemoteSyncAccIds.isEmpty()) 
		{
			verifyPasswordData = new VerifyPasswordData(noRemoteSyncAccIds, PASSWORDSYNCSTATUS.NOTSUPPPORTED.passwordSyncStatus, pwdVerifyDetails, verificationType);
			verifyPasswordDataArrayList.add(verifyPasswordData);
		}

		if (!noConnectionAccIds.isEmpty()) {
			verifyPasswordData = new VerifyPasswordData(noConnectionAccIds, PASSWORDSYNCSTATUS.NOCONNECTION.passwordSyncStatus, pwdVerifyDetails, verificationType);
			verifyPasswordDataArrayList.add(verifyPasswordData);
		}

		if (!oneWayAgentAccIds.isEmpty()) {
			verifyPasswordData = new VerifyPasswordData(oneWayAgentAccIds, PASSWORDSYNCSTATUS.ONEWAYAGENT.passwordSyncStatus, pwdVerifyDetails, verificationType);
			verifyPasswordDataArrayList.add(verifyPasswordData);
		}

		if (!inValidAccIds.isEmpty()) {
			verifyPasswordData = new VerifyPasswordData(inValidAccIds, PASSWORDSYNCSTATUS.INVALID.passwordSyncStatus, pwdVerifyDetails, verificationType);
			verifyPasswordDataArrayList.add(verifyPasswordData);
		}
		
		if(!validAccIds.isEmpty()) {
			verifyPasswordData = new VerifyPasswordData(validAccIds, PASSWORDSYNCSTATUS.VALID.passwordSyncStatus, pwdVerifyDetails, verificationType);
			verifyPasswordDataArrayList.add(verifyPasswordData);
		}
		
		// Sums the accumulated lists, so the count includes accounts gathered by earlier calls.
		this.setTotalAccountCount();
		logger.log(Level.INFO, "No of available account allocated for executing the password verification schedule {0}",new String[]{String.valueOf(this.getTotalAccountCount())});
		logger.log(Level.INFO, "End of getAccountsNotBelongingToCriteria method... ");
		return verifyPasswordDataArrayList;
	}
	
	/**
     * this method is used to convert this object to JSON object
     * @return JSONObject 
     * @throws JsonProcessingException
     */
    public JSONObject toJSON() throws JsonProcessingException
    {
        // object --> JSON string
        ObjectMapper mapper = new ObjectMapper();
        // Jackson serializes through the public getters, so values such as totalResourceCount and
        // the ID sets are written. Fields without a getter, such as the per-status account lists
        // and the four route sets other than the gateway set, are not.
        String str = mapper.writeValueAsString(this);

        // string --->json
        JSONObject json = new JSONObject(str);

        // Reparsing the Jackson string gives the caller an org.json object instead of a string.
        return json;
    }
    
    public static PasswordVerificationDetails returnObjectFromJson(String metaJson) throws Exception
    {
        PasswordVerificationDetails details = null;

        // Json String--->Object
        ObjectMapper mapper = new ObjectMapper();
        // Keys the class cannot map are ignored rather than raising an exception, so JSON carrying
        // extra properties still reads back.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Jackson builds the object with the implicit no-argument constructor, so any field it
        // does not set keeps its initializer.
        details = mapper.readValue(metaJson, PasswordVerificationDetails.class);

        return details;
    }
	
    public int getRecordedRelatedAuditCount(Long createdTaskAuditId) 
	{
		// Stays 0 when the query fails or when no rows match.
		int relatedAuditCount = 0;
		try
		{
            // The shared audit table is the default.
            String tableName = "Ptrx_UserAudit";
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            // In MSP mode, when the thread is not in an MSP org context and the org ID is not "1",
            // the per-org audit table named with that org ID is queried instead.
            if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && !"1".equals(orgId))
            {
                tableName = "Ptrx_OrgUserAudit_" + orgId;
            } 
           
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(tableName));
            queryImpl.addSelectColumn(new Column(tableName,"*"));
            // Selects child audit rows whose PARENT_AUDIT_ID is the given task audit ID, further
            // restricted by PARENT_AUDIT_TABLE_ID.
            Criteria auditIdCriteria = new Criteria(new Column(tableName,"PARENT_AUDIT_ID"),createdTaskAuditId,0)
			.and(new Criteria(new Column(tableName,"PARENT_AUDIT_TABLE_ID"),2L,0));        		
			queryImpl.setCriteria(auditIdCriteria);
			DataObject dataObject = PersistenceHandler.persistence.get(queryImpl);
      if(dataObject.containsTable(tableName))
      {
				// The count is the number of rows returned for the chosen table.
				relatedAuditCount = dataObject.size(tableName);
			}
		}
		catch(Exception exception)
		{
			// The exception is neither logged nor rethrown and the method returns 0, so an error
			// reads the same as having no related audits.
			logger.log(Level.SEVERE, "Exception occurred while getting related audit count");
		}
       logger.log(Level.FINEST, "Recorded Related Audit Count : {0} ",new Object[]{relatedAuditCount});
		return relatedAuditCount;
	}
}
