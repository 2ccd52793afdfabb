/*
 * Holds the connection and sync settings for one integration: the host, port, app server name, app
 * id, API key and owning user id. Two mutable flags record whether a sync has happened and whether
 * a full sync is still due. Only the API key and these flags can change after construction.
 */
package com.adventnet.passtrix.integrations.itom;

public class IntegrationDetails {

	String hostName;
	Integer port;
	String appServerName;
	boolean syncStatus;
	String appId;
	String apiKey;
	boolean initiateFullSync;
	Long userId;

	public IntegrationDetails(String hostName, Integer port, String appServerName, String apiKey, String appId,Long userId) {
		super();
		this.hostName = hostName;
		this.port = port;
		this.appServerName = appServerName;
		this.apiKey = apiKey;
		this.appId = appId;
		// A new instance always starts out asking for a full sync, while syncStatus keeps its
		// default of false.
		this.initiateFullSync = true;
		this.userId=userId;
	}


	public String getHostName() {

		return hostName;
	}

	public Long getUserId()
	{
		return this.userId;
	}

	public Integer getPort() {
		return port;
	}

	public String getAppServerName() {
		return appServerName;
	}

	public boolean isSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(boolean syncStatus) {
		this.syncStatus = syncStatus;
	}

	public String getAppId() {
		return appId;
	}

	public String getApiKey() {
		return apiKey;
	}

	/**
	 * The parameter sets the full-sync flag, not syncStatus.
	 */
	public void setFullSyncStatus(boolean syncStatus) {
		this.initiateFullSync = syncStatus;
	}

	public boolean getFullSyncStatus() {
		return this.initiateFullSync;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

}
