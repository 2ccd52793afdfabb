/*
 * Keeps an in-memory index of resource groups by group id, alongside a reverse index from owner id
 * to the ids of the groups that owner holds. The two add methods build a static or criteria-based
 * group, store it by id and then record it under its owner, so both maps change together. Removal
 * by owner walks that owner's id set to drop each group before dropping the owner entry. Most read
 * methods return fresh sets or maps built from these indexes.
 */
package com.adventnet.passtrix.resourcegroup.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ResourceGroupCollection {
	private HashMap<Long, ResourceGroup> resourceGroupIdResourceGroupMap = new HashMap<>();
	private HashMap<Long,Set<Long>> ownerIdResourceGroupIdMap = new HashMap<>();
	
	public HashSet<ResourceGroup> getResourceGroups() {
		return new HashSet<ResourceGroup>(resourceGroupIdResourceGroupMap.values());
	}
	
	public List<ResourceGroup> getResourceGroups(Set<Long> resourceGroupIds) {
		// Looks each id up in iteration order; an id with no stored group adds a null element
		// rather than being skipped.
		return resourceGroupIds.stream().map(resourceGroupIdResourceGroupMap::get).collect(Collectors.toList());
	}
	
	public ResourceGroup getResourceGroup(Long resourceGroupId) {
		return resourceGroupIdResourceGroupMap.get(resourceGroupId);
	}

	public Set<Long> getResourceGroupsByOwnerId(Long ownerId) {
		// Returns null when no groups are recorded for the owner.
		return ownerIdResourceGroupIdMap.get(ownerId);
	}

	public void addNewDynamicResourceGroup(Long groupId, String groupName, Long ownerId) {
		resourceGroupIdResourceGroupMap.put(groupId, new CriteriaResourceGroup(groupId, groupName, ownerId));
		doOwnerResourceGroupMapping(ownerId, groupId);
	}

	public void addNewStaticResourceGroup(Long groupId, String groupName, Long ownerId) {
		resourceGroupIdResourceGroupMap.put(groupId, new StaticResourceGroup(groupId, groupName, ownerId));
		doOwnerResourceGroupMapping(ownerId, groupId);		
	}

	public void removeResourceGroupOwnedBy(Long ownerId) {
		Set<Long> resourceGroupIds = ownerIdResourceGroupIdMap.get(ownerId);
		if (resourceGroupIds != null) {
			for (Long resourceGroupId : resourceGroupIds) {
				resourceGroupIdResourceGroupMap.remove(resourceGroupId);
			}
			ownerIdResourceGroupIdMap.remove(ownerId);
		}
	}
	
    private void doOwnerResourceGroupMapping(Long ownerId, Long groupId) {
        // Creates the owner's set on first use, so later groups for the same owner share it;
        // adding a group id already in the set leaves it unchanged.
        ownerIdResourceGroupIdMap.computeIfAbsent(ownerId, ignored -> new HashSet<>()).add(groupId);
    }

	public Map<Long, List<ResourceGroup>> groupByOwnerId() {
		Map<Long, List<ResourceGroup>> resultOwnerIdResourceGroupMap = new HashMap<Long, List<ResourceGroup>>();
		for (Map.Entry<Long, Set<Long>> ownerIdResourceGroupIdsentry : ownerIdResourceGroupIdMap.entrySet()) {
			resultOwnerIdResourceGroupMap.put(ownerIdResourceGroupIdsentry.getKey(), getResourceGroups(ownerIdResourceGroupIdsentry.getValue()));
		}
		return resultOwnerIdResourceGroupMap;
	}

	public Set<Long> getOwnerIds() {
		return new HashSet<Long>(ownerIdResourceGroupIdMap.keySet());
	}

	public Boolean isEmpty() {
		return resourceGroupIdResourceGroupMap.isEmpty();
	}

	public Map<Long,String> getResourceGroupNameMap() {
		return getResourceGroupNameMap(new HashSet<>());
	}
	
	public Map<Long,String> getResourceGroupNameMap(Set<Long> resourceGroupIds) {
		// An empty id set means no filter, so every stored group's id and name are returned; the
		// no-argument overload relies on this.
		boolean isAll = resourceGroupIds.isEmpty();
		Map<Long,String> resultMap = resourceGroupIdResourceGroupMap.values().stream().filter(resourceGroup -> isAll ? true : resourceGroupIds.contains(resourceGroup.getGroupId())).collect(Collectors.toMap(resourceGroup -> resourceGroup.getGroupId(), resourceGroup -> resourceGroup.getGroupName()));
		return resultMap;
	}

	public Set<Long> getResourceGroupIds() {
		return new HashSet<Long>(resourceGroupIdResourceGroupMap.keySet());
	}
}
