/*
 * Holds one resource's name, DNS name, id, SSH port and sync type as plain mutable fields with
 * getters and setters, and performs no validation or conversion of its own.
 */
package com.adventnet.passtrix.pki.mapping.util;

/**
 * A resource as the key manager keeps it: its name, DNS name, id, SSH port and sync type.
 */
public class PKILinuxResourceDetails {

	private String resourceName;
	private String dnsName;
	private Long resourceId;
	/**
	 * The port starts at 22 and stays there unless setSshPort is called; resourceId, by contrast,
	 * stays null until it is set.
	 */
	private int sshPort = 22;
	private String syncType;

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getDnsName() {
		return dnsName;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public int getSshPort() {
		return sshPort;
	}

	public void setSshPort(int sshPort) {
		this.sshPort = sshPort;
	}

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}
}
