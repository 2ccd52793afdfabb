/*
 * Fills the inherited id, name and owner in its constructor, returns null from
 * getGroupIdToTransferResource and compares groups by group id alone.
 */
package com.adventnet.passtrix.resourcegroup.entity;

import java.util.Objects;

/**
 * A dynamic group: its resources follow its criteria and are stored as no members, so a transfer
 * moves the group (shared with full access) but no member resources.
 */
public class CriteriaResourceGroup extends ResourceGroup {
	public CriteriaResourceGroup(Long groupId, String groupName, Long ownerId) {
		setGroupId(groupId);
		setGroupName(groupName);
		setOwnerId(ownerId);
	}

	@Override
	public Long getGroupIdToTransferResource() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing getClass rather than using instanceof keeps it from equalling another
		// ResourceGroup subclass with the same id. Two groups whose ids are both null are equal.
		if (null == obj || this.getClass() != obj.getClass()) {
			return false;
		}
		return Objects.equals(this.getGroupId(), ((CriteriaResourceGroup) obj).getGroupId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.getGroupId());
	}
}
