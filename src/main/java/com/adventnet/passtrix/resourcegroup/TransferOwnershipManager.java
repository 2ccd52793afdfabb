/*
 * Transfers ownership of resource groups from their current owners to one target user, together
 * with the resources and accounts in those groups, then writes audit entries and sends
 * notification mails. A caller builds the manager and runs filterGroupIds, which goes through one
 * of two contexts: the default one queries the groups, while the bulk-view one only classifies the
 * selected ids. The chosen context fills state shared with the outer instance: the filtered group
 * collection, the group-type bits and the filtered flag. constructUserMap has to run before any
 * step that looks up a name or email, because getUsername and getEmailId index into the map it
 * builds. validateGroups drops groups the target already owns, fetchResourcesAndAccounts (which
 * throws unless filtering ran) fills per-owner resource and account maps, and doTransferOwnership
 * then transfers, audits and mails each owner's groups in turn.
 */
package com.adventnet.passtrix.resourcegroup;

import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.resourcegroup.entity.CriteriaResourceGroup;
import com.adventnet.passtrix.resourcegroup.entity.ResourceGroup;
import com.adventnet.passtrix.resourcegroup.entity.ResourceGroupCollection;
import com.adventnet.passtrix.resourcegroup.utils.TransferResourceGroupUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of one transfer request across several calls, so one instance should serve a
 * single request from filtering through transfer.
 */
public class TransferOwnershipManager {

    // to track the transfer context filtering.
    boolean isGroupIdsFiltered = false;
    /**
     * Chosen once in the constructor; its inner-class implementations write straight into this
     * instance's fields.
     */
    private RGTransferContext context;
    private Long performedByUser;
    private Long transferToUser;
    private boolean isPerformedBySuperAdmin;
    private boolean isTransferAllRGEnabled;
    private Long[] selectedGroupIds;
    private ResourceGroupCollection filteredGroups = new ResourceGroupCollection();
    /**
     * Starts as a copy of selectedGroupIds in the default context and ends holding the selected
     * ids the group query did not return.
     */
    private ArrayList<Long> invalidGroupIds;
    /**
     * Keyed by old owner id, then resource id, giving the ids of that owner's groups containing
     * the resource, e.g. {7: {10: {1, 2}}} when resource 10 sits in groups 1 and 2 of owner 7.
     */
    private HashMap<Long, HashMap<Long, HashSet<Long>>> resourcesToTransferWithOwnerId = new HashMap<>();
    private HashMap<Long, HashSet<Long>> accountsToTransferWithOwnerId = new HashMap<>();
    /**
     * Maps a user id to a two-element array, username at index 0 and email at index 1, as read by
     * getUsername and getEmailId.
     */
    private Map<Long, String[]> userMap = new HashMap<>();
    /**
     * Bit flags: 0b001 means at least one static group, 0b010 at least one dynamic (criteria)
     * group, so 0b011 (3) means a mix.
     */
    private byte groupType = 0b000;

    /**
     * Selection-based transfer: the transfer-all flag is fixed to false, and isBulkView picks
     * which context does the filtering.
     */
    public TransferOwnershipManager(final Long performedByUser, final Long transferToUser,
        final Long[] selectedGroupIds, boolean isBulkView) {
        this(performedByUser, transferToUser, selectedGroupIds, false, isBulkView);
    }

    /**
     * Transfer-all mode: no group ids are selected and the default context is used, so the group
     * query is restricted only by the performing user's ownership.
     */
    public TransferOwnershipManager(final Long performedByUser, final Long transferToUser, boolean isTransferAllRGEnabled) {
        this(performedByUser, transferToUser, new Long[]{}, isTransferAllRGEnabled, false);
    }

    private TransferOwnershipManager(final Long performedByUser, final Long transferToUser,
        final Long[] selectedGroupIds, boolean isTransferAllRGEnabled, boolean isBulkView) {
        this.performedByUser = performedByUser;
        this.transferToUser = transferToUser;
        this.selectedGroupIds = selectedGroupIds;
        this.isTransferAllRGEnabled = isTransferAllRGEnabled;
        // A failed super-admin lookup is treated as not super admin, which leads getRGSelectQuery
        // to restrict groups to those the performer owns.
        try {
            isPerformedBySuperAdmin = ResourceUtils.isSuperAdmin(performedByUser);
        } catch (final Exception e) {
            isPerformedBySuperAdmin = false;
        }
        context = isBulkView ? new RGTransferBulkViewContext() : new RGTransferDefaultContext();
    }

    public Long getTransferToUser() {
        return transferToUser;
    }

    public HashMap<Long, HashMap<Long, HashSet<Long>>> getResourcesToTransferWithOwnerId() {
        return resourcesToTransferWithOwnerId;
    }

    public HashMap<Long, HashSet<Long>> getAccountsToTransferWithOwnerId() {
        return accountsToTransferWithOwnerId;
    }

    /**
     * The byte bit flags widen to an int between 0 and 3.
     */
    public int getGroupType() {
        return groupType;
    }

    public boolean isTransferAllRGEnabled() {
        return isTransferAllRGEnabled;
    }

    public boolean isPerformedBySuperAdmin() {
        return isPerformedBySuperAdmin;
    }

    public Long getPerformedByUser() {
        return performedByUser;
    }

    public ResourceGroupCollection getFilteredGroups() {
        return filteredGroups;
    }

    /**
     * Throws NullPointerException if constructUserMap has not run or did not return this user id,
     * because get then returns null before the index.
     */
    private String getUsername(final Long userId) {
        return userMap.get(userId)[0];
    }

    private String getEmailId(final Long userId) {
        return userMap.get(userId)[1];
    }

    public void filterGroupIds() throws DataAccessException {
        context.filterGroupIds();
    }

    public JSONArray getGroupDetailsForView() {
        return context.getGroupDetailsForView();
    }

    /**
     * Needs constructUserMap to have run whenever the target already owns one of the filtered
     * groups, since the failed-transfer audit looks up the performer's username.
     */
    public void validateGroups() throws Exception {
        removeNewOwnerGroupsFromFiltered();
    }

    /**
     * Groups already owned by the target are audited as failed and then removed from the
     * collection, so the later fetch and transfer steps never see them.
     */
    private void removeNewOwnerGroupsFromFiltered() throws Exception {
        Set<Long> allResourceGroupidsOwnedByNewOwner = getFilteredGroups()
            .getResourceGroupsByOwnerId(getTransferToUser());
        if (allResourceGroupidsOwnedByNewOwner != null && !allResourceGroupidsOwnedByNewOwner.isEmpty()) {
            doGroupsTransferredFailedAudit(allResourceGroupidsOwnedByNewOwner, getUsername(getPerformedByUser()));
            getFilteredGroups().removeResourceGroupOwnedBy(getTransferToUser());
        }
    }

    /**
     * Resources are collected per old owner, so each owner's account query covers only that
     * owner's resources.
     */
    public void fetchResourcesAndAccounts() throws IllegalAccessException, DataAccessException {
        //here fetch based on each owner id.
        if (isGroupIdsFiltered) {
            final Map<Long, List<ResourceGroup>> groupsByOwnerId = getFilteredGroups().groupByOwnerId();
            for (final Map.Entry<Long, List<ResourceGroup>> entry : groupsByOwnerId.entrySet()) {
                final Long userId = entry.getKey();
                // The id passed to the resource query comes from getGroupIdToTransferResource, not
                // getGroupId.
                final List<Long> groupIds = entry.getValue().stream().map(resourceGroup -> resourceGroup.getGroupIdToTransferResource()).collect(Collectors.toList());
                //first fetch the resources of this owner's groups, then their accounts
                fetchResourcesToTransfer(groupIds, userId);
                fetchAccountsToTransfer(userId);
            }
        } else {
            throw new IllegalAccessException("Should call filterGroupIds() before calling setResourcesAndAccounts()");
        }
    }

    /**
     * Adds each membership row to the nested map, so a resource appearing in several of the
     * owner's groups gets one entry whose set lists every group id.
     */
    private void fetchResourcesToTransfer(final List<Long> tempGroupIds, Long groupOwnerId)
        throws DataAccessException {
        final SelectQueryImpl selectQuery =
            TransferResourceGroupUtil.getResourceIdsOfRGOwner(tempGroupIds, groupOwnerId);
        final DataObject resourceDetails = PersistenceHandler.persistence.get(selectQuery);
        final Iterator resourceiterator = resourceDetails.getRows("Ptrx_ResourceGroupMembers");
        while (resourceiterator.hasNext()) {
            final Row resourceRow = (Row) resourceiterator.next();
            final Long resourceId = resourceRow.getLong("RESOURCEID");
            final Long groupId = resourceRow.getLong("GROUPID");
            getResourcesToTransferWithOwnerId().computeIfAbsent(groupOwnerId, (Long value) -> new HashMap<>())
                .computeIfAbsent(resourceId, (Long value) -> new HashSet<>())
                .add(groupId);
        }
    }

    /**
     * Reads the resource ids stored by fetchResourcesToTransfer for this owner, so it must run
     * after that method; with no resources an empty key set is passed to the query builder.
     */
    private void fetchAccountsToTransfer(final Long groupOwnerId) throws DataAccessException {
        final SelectQueryImpl selectQuery = TransferResourceGroupUtil
            .getAccountIdsOfResList(
                getResourcesToTransferWithOwnerId().getOrDefault(groupOwnerId, new HashMap<>()).keySet());
        final DataObject accountDetails = PersistenceHandler.persistence.get(selectQuery);
        final Iterator accountiterator = accountDetails.getRows("Ptrx_Account");
        while (accountiterator.hasNext()) {
            final Row accountRow = (Row) accountiterator.next();
            final Long accountId = accountRow.getLong("ACCOUNTID");
            getAccountsToTransferWithOwnerId().computeIfAbsent(groupOwnerId, (Long value) -> new HashSet<>())
                .add(accountId);
        }
    }

    /**
     * Gathers every id that later needs a name or email (each old owner, the performer and the
     * target) into one lookup.
     */
    public void constructUserMap() throws DataAccessException {
        Set<Long> userIds = getFilteredGroups().getOwnerIds();
        userIds.add(getPerformedByUser());
        userIds.add(getTransferToUser());
        userMap = PMPUserUtil.getUsernameEmailMap(userIds);
    }

    /**
     * Processes one old owner at a time and collects resource names across all owners, so the
     * target receives a single mail at the end.
     */
    public void doTransferOwnership() throws Exception {
        //get new user Id
        final Long newUserId = getTransferToUser();
        final Map<Long, List<ResourceGroup>> groupsByOwnerId = getFilteredGroups().groupByOwnerId();
        Set<String> allResourceNameSet = new HashSet<>();
        for (final Map.Entry<Long, List<ResourceGroup>> entry : groupsByOwnerId.entrySet()) {
            final Long groupOwnerId = entry.getKey();
            // Filled as a side effect of peek while the stream runs; collect is terminal, so every
            // group passes peek before the list is read. For groups [g1 static, g2 criteria] this
            // gives all = [g1, g2] and criteria = [g2].
            List<Long> allResourceGroupids = new ArrayList<>();
            List<Long> criteriaResourceGroupids = entry.getValue().stream()
                .peek(resourceGroup -> allResourceGroupids.add(resourceGroup.getGroupId()))
                .filter(resourceGroup -> resourceGroup instanceof CriteriaResourceGroup)
                .map(ResourceGroup::getGroupId)
                .collect(Collectors.toList());
            // getOrDefault returns an empty map for an owner with no fetched resources, so the
            // transfer still runs for that owner's groups with an empty resource set.
            HashMap<Long, HashSet<Long>> resourceMap =
                getResourcesToTransferWithOwnerId().getOrDefault(groupOwnerId, new HashMap<>());
            Set<Long> resourceIds = resourceMap.keySet();
            Map<Long, String> resourceNameMap = ResourceUtils.getResourceName(resourceIds);
            allResourceNameSet.addAll(new HashSet<>(resourceNameMap.values()));
            HashSet<Long> accountIds =
                getAccountsToTransferWithOwnerId().getOrDefault(groupOwnerId, new HashSet<>());
            TransferResourceGroupUtil
                .doResourceGroupTransferOwnership(allResourceGroupids, criteriaResourceGroupids, groupOwnerId,
                    newUserId, resourceIds, accountIds);
            doAuditandMail(allResourceGroupids, criteriaResourceGroupids, groupOwnerId, newUserId, resourceIds,
                resourceNameMap);
        }
        // Runs only after every owner's transfer has finished, because it needs the resource names
        // gathered from all of them.
        doMailForNewUser(allResourceNameSet);
    }

    private void doMailForNewUser(Set<String> allResourceNameSet) throws Exception {
        // Group and resource names are joined with commas from hash sets, so duplicates are
        // dropped and the order in the mail is not fixed.
        Set<String> resourceGroupNameSet =
            new HashSet<>(getFilteredGroups().getResourceGroupNameMap().values());
        String toUserName = getUsername(getTransferToUser());
        String toUserEmail = getEmailId(getTransferToUser());
        TransferResourceGroupUtil
            .sendMailToNewOwnerAfterGroupTransfer(String.join(",", resourceGroupNameSet), toUserEmail,
                getTransferToUser(), String.join(",", allResourceNameSet), toUserName);
    }

    /**
     * Resolves the names, email and client address once per old owner and passes them to both the
     * audit and the mail.
     */
    private void doAuditandMail(List<Long> allResourceGroupids, List<Long> criteriaResourceGroupids,
        Long groupOwnerId, Long newUserId, Set<Long> resourceIds, Map<Long, String> resourceNameMap)
        throws Exception {

        String fromUserName = getUsername(groupOwnerId);
        String fromUserEmail = getEmailId(groupOwnerId);
        String toUserName = getUsername(newUserId);
        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        String performedUserName = getUsername(getPerformedByUser());
        // Can be null if this owner had no fetched resources, because plain get is used here
        // instead of getOrDefault.
        HashMap<Long, HashSet<Long>> resourceresourceGroupMap =
            getResourcesToTransferWithOwnerId().get(groupOwnerId);

        //do audit
        doAudit(allResourceGroupids, criteriaResourceGroupids, fromUserName, toUserName, ipAddress,
            performedUserName, resourceresourceGroupMap, resourceNameMap);
        //do mail
        doMailToOldOwner(allResourceGroupids, fromUserEmail, groupOwnerId, resourceNameMap,
            toUserName);
    }

    /**
     * Writes three kinds of entries: one per transferred group, one per dynamic group for its
     * full-access share, and one per transferred resource.
     */
    private void doAudit(List<Long> allResourceGroupids, List<Long> criteriaResourceGroupids,
        String fromUserName, String toUserName, String ipAddress, String performedUserName,
        HashMap<Long, HashSet<Long>> resourceresourceGroupMap, Map<Long, String> resourceNameMap)
        throws Exception {
        //group transferred audit
        doGroupsTransferredAudit(allResourceGroupids, fromUserName, toUserName, ipAddress,
            performedUserName);
        //dynamic group - full access share happens
        doFullAccessShareToDynamicGroupAudit(criteriaResourceGroupids, fromUserName, toUserName,
            ipAddress);
        //resource transfer audit
        doResourceLevelAudit(fromUserName, toUserName, ipAddress, performedUserName,
            resourceresourceGroupMap, resourceNameMap);
    }

    private void doGroupsTransferredAudit(List<Long> allResourceGroupids, String fromUserName,
        String toUserName, String ipAddress, String performedUserName) throws Exception {
        for (Long groupId : allResourceGroupids) {
            String groupName = getFilteredGroups().getResourceGroup(groupId).getGroupName();
            TransferResourceGroupUtil
                .doGroupTransferredAudit(groupName, fromUserName, toUserName, ipAddress,
                    performedUserName);
        }
    }

    private void doFullAccessShareToDynamicGroupAudit(List<Long> criteriaResourceGroupids,
        String fromUserName, String toUserName, String ipAddress) throws Exception {
        for (Long groupId : criteriaResourceGroupids) {
            String groupName = getFilteredGroups().getResourceGroup(groupId).getGroupName();
            TransferResourceGroupUtil
                .doFullAccessShareToDynamicGroupAudit(groupName, fromUserName, toUserName,
                    ipAddress);
        }
    }

    /**
     * Looks up each group by id in the filtered collection, so it has to run before those groups
     * are removed from it.
     */
    private void doGroupsTransferredFailedAudit(Set<Long> allResourceGroupids, String username)
        throws Exception {
        for (Long groupId : allResourceGroupids) {
            String groupName = getFilteredGroups().getResourceGroup(groupId).getGroupName();
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            TransferResourceGroupUtil.doGroupTransferFailedAudit(groupName, username, ipAddress);
        }
    }

    /**
     * For each resource, turns the set of owner group ids holding it into the names of those
     * groups within the filtered collection, so the audit lists which transferred groups carried
     * it.
     */
    private void doResourceLevelAudit(String fromUserName, String toUserName, String ipAddress, String performedUserName,
        HashMap<Long, HashSet<Long>> resourceresourceGroupMap, Map<Long, String> resourceNameMap) throws Exception {

        //resource transferred audit for each resource
        for (Long resourceId : resourceNameMap.keySet()) {
            // set resourcegroupNames
            Set<String> resgroupNames =
                new HashSet<>(getFilteredGroups().getResourceGroupNameMap(resourceresourceGroupMap.get(resourceId)).values());
            TransferResourceGroupUtil.doResourceTransferredAudit(resourceNameMap.get(resourceId), toUserName, ipAddress, performedUserName, resgroupNames);
        }
    }

    /**
     * Names only this owner's groups and resources, unlike the final mail to the target, which
     * covers every owner.
     */
    private void doMailToOldOwner(List<Long> allResourceGroupids, String oldUserEmail, Long groupOwnerId,
        Map<Long, String> resourceNameMap, String toUserName) throws Exception {
        Set<String> resourceGroupNameSet =
            new HashSet<>(getFilteredGroups().getResourceGroupNameMap(new HashSet(allResourceGroupids)).values());
        Set<String> resourceNameSet = new HashSet<>(resourceNameMap.values());

        // send mail to oldOwner after all group transfer for a user is done. to is old user
        TransferResourceGroupUtil
            .sendMailToOldOwnerAfterGroupTransfer(String.join(",", resourceGroupNameSet), oldUserEmail,
                groupOwnerId, String.join(",", resourceNameSet), toUserName);
    }

    /**
     * Three cases: transfer-all filters only on groups owned by the performer; a super admin gets
     * exactly the selected ids whoever owns them; anyone else gets selected ids they also own, so
     * another user's group id drops out.
     */
    private SelectQueryImpl getRGSelectQuery() {
        SelectQueryImpl selectQuery = TransferResourceGroupUtil.getBasicResourceGroupSelectQuery();
        if (isTransferAllRGEnabled()) {
            selectQuery = TransferResourceGroupUtil.setResourceGroupOwnerCriteria(selectQuery, getPerformedByUser());
        } else if (isPerformedBySuperAdmin()) {
            selectQuery = TransferResourceGroupUtil.setSelectedGroupIDCriteria(selectQuery, selectedGroupIds);
        } else {
            selectQuery = TransferResourceGroupUtil.setResourceGroupOwnerCriteria(selectQuery, getPerformedByUser());
            selectQuery = TransferResourceGroupUtil.setSelectedGroupIDCriteria(selectQuery, selectedGroupIds);
        }
        return selectQuery;
    }

    /**
     * The default context loads and classifies groups from the database, while the bulk-view
     * context only sets the group-type bits from the selected ids.
     */
    interface RGTransferContext {

        void filterGroupIds() throws DataAccessException;

        JSONArray getGroupDetailsForView();
    }

    class RGTransferDefaultContext implements RGTransferContext {

        @Override
        public void filterGroupIds() throws DataAccessException {
            final SelectQueryImpl selectQuery = getRGSelectQuery();
            final DataObject resourceGroupDetails = PersistenceHandler.persistence.get(selectQuery);
            final Iterator resourceGroupiterator = resourceGroupDetails.getRows("Ptrx_ResourceGroup");
            // Group ids are Long, so the remove call below resolves to remove(Object) and drops a
            // matching id rather than an index; whatever is left belongs to no returned row.
            TransferOwnershipManager.this.invalidGroupIds = new ArrayList<>(Arrays.asList(selectedGroupIds));
            while (resourceGroupiterator.hasNext()) {
                final Row resGroupRow = (Row) resourceGroupiterator.next();
                // Looks up the criteria row joined to this group row; a group with such a row is
                // treated as dynamic, otherwise as static.
                Row criteriaResGroupRow =
                    resourceGroupDetails.getRow("Ptrx_CriteriaGroup", resGroupRow);
                //if Ptrx_CriteriaGroup row is not null row, means it is the criteria group else static group
                boolean isCriteriaGroup = criteriaResGroupRow != null;
                final Long groupId = resGroupRow.getLong("GROUPID");
                final String groupName = resGroupRow.getString("GROUPNAME");
                final Long userID = resGroupRow.getLong("USERID");
                // Skipped in transfer-all mode, where no ids were selected to check off.
                if (!isTransferAllRGEnabled()) {
                    TransferOwnershipManager.this.invalidGroupIds.remove(groupId);
                }
                if (isCriteriaGroup) {
                    TransferOwnershipManager.this.getFilteredGroups()
                        .addNewDynamicResourceGroup(groupId, groupName, userID);
                    // OR-ing accumulates across rows, e.g. one static and one criteria group yield
                    // 0b001 | 0b010 = 0b011.
                    TransferOwnershipManager.this.groupType |= 0b010;
                } else {
                    TransferOwnershipManager.this.getFilteredGroups().addNewStaticResourceGroup(groupId, groupName, userID);
                    TransferOwnershipManager.this.groupType |= 0b001;
                }
            }
            TransferOwnershipManager.this.isGroupIdsFiltered = true;
        }

        @Override
        public JSONArray getGroupDetailsForView() {
            // Returns at most one entry, the first group in the collection's iteration order, and
            // an empty array when nothing was filtered.
            JSONArray result = new JSONArray();
            //get only one from the groups
            ResourceGroup firstResGroup =
                getFilteredGroups().getResourceGroups().stream().findFirst().orElse(null);
            if (firstResGroup != null) {
                JSONObject jsonMap = new JSONObject();
                jsonMap.put("groupId", firstResGroup.getGroupId());
                jsonMap.put("groupName", firstResGroup.getGroupName());
                result.put(jsonMap);
            }
            return result;
        }
    }

    /**
     * Never adds groups to filteredGroups, so after this filter the collection stays empty and the
     * fetch and transfer loops have no owners to process.
     */
    class RGTransferBulkViewContext implements RGTransferContext {

        @Override
        public void filterGroupIds() {
            //get the total number of dynamic groups
            int dynamicGroupCOunt =
                TransferResourceGroupUtil.getNumberOfDynamicGroupsInList(TransferOwnershipManager.this.selectedGroupIds);
            //If all ids are static groups the group type is 1.
            if (dynamicGroupCOunt == 0) {
                TransferOwnershipManager.this.groupType |= 0b001;
            }
            //If all ids are dynamic groups. the group type is 2.
            else if (TransferOwnershipManager.this.selectedGroupIds.length == dynamicGroupCOunt) {
                TransferOwnershipManager.this.groupType |= 0b010;
            }
            // else mixed group - type - 3.
            else {
                // Plain assignment, unlike the other branches; the result matches OR-ing both bits
                // into a fresh value of 0.
                TransferOwnershipManager.this.groupType = 0b011;
            }
            isGroupIdsFiltered = true;
        }

        @Override
        public JSONArray getGroupDetailsForView() {
            return new JSONArray();
        }
    }
}
