/*
 * Represents a resource group as a node in a hierarchy, carrying its parent group id and, through
 * Lombok-generated accessors, a group type and owner name. It reports no group id for resource
 * transfer.
 */
package com.adventnet.passtrix.resourcegroup.entity;

import lombok.Getter;
import lombok.Setter;

public class ResourceGroupTree extends ResourceGroup
{
    private Long parentId;
    @Getter @Setter private Long groupType;
    @Getter @Setter private String ownerName;

    /**
     * Leaves groupType and ownerName null; the six-argument constructor sets them.
     */
    public ResourceGroupTree(Long groupId, String groupName, Long ownerId, Long parentId)
    {
        setGroupId(groupId);
        setGroupName(groupName);
        setOwnerId(ownerId);
        this.parentId = parentId;
    }
    
    public ResourceGroupTree(Long groupId, String groupName, Long ownerId, Long parentId,Long groupType,String ownerName)
    {
        setGroupId(groupId);
        setGroupName(groupName);
        setOwnerId(ownerId);
        this.parentId = parentId;
        this.groupType = groupType;
        this.ownerName = ownerName;
    }
    
	@Override
	public Long getGroupIdToTransferResource() {
		return null;
	}

	public Long getParentId() {
		return parentId;
	}
	
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
}
