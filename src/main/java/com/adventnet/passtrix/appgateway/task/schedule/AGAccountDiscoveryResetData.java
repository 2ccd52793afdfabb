/*
 * Holds one discovered resource and the ids of its accounts to reset. The constructor resolves
 * each account name to an id and files it under the resource id in a concurrent map, which the
 * reset handler reads through getAccountIds.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import com.adventnet.passtrix.PersistenceHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class AGAccountDiscoveryResetData {

    private static Logger log = Logger.getLogger(AGAccountDiscoveryResetData.class.getName());
    public Long resourceId;
    public Long discovery_instanceId;
    public String resourceName;
    public String accountName;

    private final ConcurrentHashMap<Long, Set<Long>> resourceToAccountMap = new ConcurrentHashMap<>();

    public AGAccountDiscoveryResetData(Long resourceId, ArrayList accountNameArray, String resourceName, Long discovery_instanceId) throws Exception {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.discovery_instanceId = discovery_instanceId;

        // Duplicate names resolve to the same id and collapse in the set; a null resourceId makes
        // the map throw.
        for (Object accountName : accountNameArray) {
            Long accountId = PersistenceHandler.getAccountId(resourceId, String.valueOf(accountName));
            addAccountId(resourceId, accountId);
        }
    }

    public void addAccountId(Long resourceId, Long accountId) {
        resourceToAccountMap
                .computeIfAbsent(resourceId, k -> new HashSet<>())
                .add(accountId);
    }

    public Set<Long> getAccountIds(Long resourceId) {
        // An unknown resource gets a fresh empty set that is not stored, so adding to it changes
        // nothing.
        return resourceToAccountMap.getOrDefault(resourceId, new HashSet<>());
    }

}
