/*
 * Holds id, name and owner in mutable fields that subclasses fill through the setters. Each
 * subclass answers through getGroupIdToTransferResource whether member resources follow an
 * ownership transfer, and defines equality where it needs it.
 */
package com.adventnet.passtrix.resourcegroup.entity;

/**
 * A resource group as the ownership transfer and the group tree see it: id, name and owner.
 */
public abstract class ResourceGroup {

	private Long groupId;
	private String groupName;
	private Long ownerId;

	/**
	 * The group whose member resources move with this group when its ownership is transferred,
	 * or null when none do.
	 */
	public abstract Long getGroupIdToTransferResource();

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}
}
