/*
 * Holds one queued agent operation and turns it into string-keyed maps for the agent. The
 * constructor sets the id, agent, type, status and start time. The set*Operation methods then fill
 * in the fields for each kind of job. setAccountOperation raises isAccountJob, both
 * setResourceOperation overloads raise isResourceJob, and setServiceAccountOperation leaves both
 * flags unchanged. The three to* methods each build a new HashMap. The entries they add beyond the
 * common ones depend on operationType, so call the matching setter first or those entries are
 * null.
 */
package com.adventnet.passtrix.agent.entity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgentOperation
{
	private long operationId;
	private long agentId;
	private long accountId;
	private Long operationInitiatedTime;
	private Long disassociationTime;
	private Long listenerId;
	private Long resourceId;

	private OperationType operationType;
	private AgentOperationStatus operationStatus;

	private String hostname;
	private String loginname;
	private String ipaddress;
	private String password;
	private String accountName;
	/**
	 * Only the second setResourceOperation overload fills this, and toAgentOperationMapResource
	 * sends it under the key "listenerName".
	 */
	private String fileName; // listenerName
	private String precommand;
	private String parameter;
	private String fileSize;
	/**
	 * These flags start false and only the set*Operation methods raise them; setIsResourceJob can
	 * lower the resource flag, but nothing lowers the account flag.
	 */
	private boolean isAccountJob = false;
	private boolean isResourceJob = false;
	private boolean isRestart;

	private String domainName;
	private String oldPassword;
	private JSONObject module;
	private JSONObject configuration;
/**
 * @return the module
 */
public JSONObject getModule() {
	return module;
}
/**
 * @param module the module to set
 */
public void setModule(JSONObject module) {
	this.module = module;
}
public JSONObject getConfiguration() {
	return configuration;
}
public void setConfiguration(JSONObject configuration) {
	this.configuration = configuration;
}
	/**
	 * @param operationId
	 * @param agentId
	 * @param operationType
	 * @param operationStatus
	 * @param operationInitiatedTime
	 */
	public AgentOperation(long operationId,long agentId,OperationType operationType,AgentOperationStatus operationStatus,Long operationInitiatedTime)
	{
		this.operationId = operationId;
		this.agentId = agentId;
		this.operationType = operationType;
		this.operationStatus = operationStatus;
		this.operationInitiatedTime = operationInitiatedTime;
	}
	
	/**
	 * Marks the operation as an account job; the password stored here is sent unchanged by
	 * toAgentOperationMapAccount and toAgentOperationServiceAccount.
	 */
	public void setAccountOperation(long accountId,String accountName, String password)
	{
		this.accountId = accountId;
		this.accountName = accountName;
		this.password = password;
		this.isAccountJob = true;
	}
	
	/**
	 * Used for resource jobs that carry a disassociation time, which toAgentOperationMapResource
	 * sends only for FREEZEAGENT and ELEVATE.
	 */
	public void setResourceOperation(Long resourceId,Long disassociationTime)
	{
		this.resourceId = resourceId;
		this.disassociationTime = disassociationTime;
		this.isResourceJob = true;
	}
	
	/**
	 * Fills everything the EXECUTELISTENER branch of toAgentOperationMapResource reads; the
	 * listener name goes into fileName.
	 */
	public void setResourceOperation(Long resourceId,long accountId,String accountName,Long listnerId,String listenerName, String parameter, String precommand, String fileSize)
	{
		this.resourceId = resourceId;
		this.accountId = accountId;
		this.accountName = accountName;
		this.listenerId=listnerId;
		this.fileName = listenerName;
		this.parameter = parameter;
		this.precommand = precommand;
		this.fileSize = fileSize;
		this.isResourceJob = true;
	}    
    
	/**
	 * The accountId argument is a Long unboxed into a long field, so passing null throws
	 * NullPointerException.
	 */
	public void setServiceAccountOperation(String accountName,String password,Long accountId,boolean isRestart,String domainName){
		this.accountName = accountName;
		this.accountId = accountId;
		this.password = password;
		this.isRestart = isRestart;
		this.domainName = domainName;

	}

	public Long getOperationInitiatedTime() {
		return operationInitiatedTime;
	}

	public void setOperationInitiatedTime(Long operationInitiatedTime) {
		this.operationInitiatedTime = operationInitiatedTime;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public AgentOperationStatus getOperationStatus() {
		return operationStatus;
	}

	public void setOperationStatus(AgentOperationStatus operationStatus) {
		this.operationStatus = operationStatus;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getAgentId() {
		return agentId;
	}

	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}
	
	public boolean getIsAccountJob () {
		return this.isAccountJob;
	}

	public boolean getIsResourceJob () {
		return this.isResourceJob;
	}
	
	public void setIsResourceJob(boolean isResourceJob) {
		this.isResourceJob = isResourceJob;
	}
	
	public void setResourceId(Long resourceId)
	{
		this.resourceId = resourceId;
	}
	
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
	
	/**
	 * Switching on a null operationType throws NullPointerException. For types other than the two
	 * cases, operationUrl stays "%s" and becomes the bare id, e.g. id 42 gives "42" while
	 * CHANGEPASSWORD gives "/agents/changepassword/42". oldPassword is sent only for
	 * CHANGEPASSWORD, and password is always put, null if never set.
	 */
	public Map<String,Object> toAgentOperationMapAccount()
	{
		Map<String,Object> mapObject = new HashMap<String,Object>();

		mapObject.put("accountId", accountId);
		
		mapObject.put("operation", operationType);

		mapObject.put("operationId", operationId);

		String operationUrl="%s";

		switch (operationType) {
			case CHANGEPASSWORD:operationUrl = "/agents/changepassword/%s";
			mapObject.put("accountName", accountName);
			mapObject.put("oldPassword", oldPassword);
			break;

			case VERIFYPASSWORD:operationUrl = "/agents/verifypassword/%s";
			mapObject.put("accountName", accountName);
			break;
			
		}

		mapObject.put("operationUrl",String.format(operationUrl, operationId));

		mapObject.put("password", password);
		
		return mapObject;
	}
	
	/**
	 * Unlike the other two builders, this map carries no operationId or operationUrl, only
	 * account, type, password, restart and domain values.
	 */
	public Map<String,Object> toAgentOperationServiceAccount(){
		Map<String,Object> mapObject = new HashMap<String,Object>();
		
		mapObject.put("accountId", accountId);
		
		mapObject.put("operation", operationType);
		
		mapObject.put("password", password);
		
		mapObject.put("accountId", accountId);
		mapObject.put("isRestart", isRestart);
		mapObject.put("domainName", domainName);
		return mapObject;
	}
	
	/**
	 * Every type gets resourceId, operation and operationId. Types matching none of the four
	 * cases, such as CHANGEPASSWORD, get nothing more, and a null operationType throws
	 * NullPointerException at the switch.
	 */
	public Map<String,Object> toAgentOperationMapResource()
	{
		Map<String,Object> mapObject = new HashMap<String,Object>();

		mapObject.put("resourceId", resourceId);
		
		mapObject.put("operation", operationType);

		mapObject.put("operationId", operationId);	

		switch(operationType)
		{	
			case FREEZEAGENT :
			case ELEVATE :
					mapObject.put("disassociationTime", disassociationTime);
                                        
                                        // The loginName key is left out entirely when the login
                                        // name is null or empty, rather than sent blank.
                                        if (loginname != null && !loginname.isEmpty()) {
                                            mapObject.put("loginName", loginname);
                                        }
					break;

			case EXECUTELISTENER :
					mapObject.put("resourceId", resourceId);
					mapObject.put("accountId", accountId);
					mapObject.put("accountName", accountName);
					mapObject.put("listenerId", listenerId);
					mapObject.put("listenerName", fileName);
					mapObject.put("parameter", parameter);
					mapObject.put("preCommand", precommand);
					mapObject.put("fileSize", fileSize);
					break;
                    
                    // The JSONObject is put as the same reference; it is null unless
                    // setConfiguration was called.
                    case UPDATE_CONFIGURATION :
                        mapObject.put("configuration", configuration);
                        break;
						
					case UPDATE_MODULE :
						mapObject.put("changedModule", module); 
						break;
		}

		return mapObject;
	}
}
