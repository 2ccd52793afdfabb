/*
 * A resource group whose own id is the target for resource transfer.
 */
package com.adventnet.passtrix.resourcegroup.entity;

import java.util.Objects;

public class StaticResourceGroup extends ResourceGroup {
	 public StaticResourceGroup(Long groupId, String groupName, Long ownerId) {
		 setGroupId(groupId);
		 setGroupName(groupName);
		 setOwnerId(ownerId);
	 }
	@Override
	public Long getGroupIdToTransferResource() {
		return getGroupId();
	}

	/**
	 * Equality and hashing use only the group id, so two instances with the same id but different
	 * names or owners collapse to one entry in a hash set.
	 */
	@Override
	public boolean equals(Object obj){
	    if(this == obj)
	    {
	      return true;
	    }
	    if(null == obj || this.getClass() != obj.getClass())
	    {
	      return false;
	    }
		StaticResourceGroup resGrp=(StaticResourceGroup)obj;
	    return Objects.equals(this.getGroupId(), resGrp.getGroupId());
	}
	
	@Override
	public int hashCode(){
	      return Objects.hash(this.getGroupId());
	}

}
