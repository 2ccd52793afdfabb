/*
 * Carries one resource's bulk reset request: the account ids, the password, remote and unique
 * flags, the requesting user and address, and the bulk change details and fallback runner.
 * AGBulkResetHandler reads the package-private fields directly.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;

import java.util.List;

public class AGBulkGroupPasswordResetData {

    Long resourceId;
    private String resourceName;
    List<Long> accountIdList;
    private String accountName;
    String userName;
    String ipAddress;
    String newPassword;
    /**
     * remote, unique and resetReason are fixed at construction; unique makes the handler generate
     * a password per account instead of using newPassword.
     */
    final boolean remote;
    final boolean unique;
    final String resetReason;
    String pviewStatus;
    BulkPasswordChangeDetails bpcDetails;
    BatchFallbackRunner fallbackRunner;

    /**
     * Replaces the runner given to the constructor.
     */
    public void setFallbackRunner(BatchFallbackRunner fallbackRunner) {
        this.fallbackRunner = fallbackRunner;
    }

    public AGBulkGroupPasswordResetData(Long resourceId, String resourceName, List<Long> accountIdList, String accountName,
            String userName, String ipAddress, String newPassword, boolean remote, boolean unique, String resetReason,
            String pviewStatus, BulkPasswordChangeDetails bpcDetails,BatchFallbackRunner fallbackHandler) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.accountIdList = accountIdList;
        this.accountName = accountName;
        this.userName = userName;
        this.ipAddress = ipAddress;
        this.newPassword = newPassword;
        this.remote = remote;
        this.unique = unique;
        this.resetReason = resetReason;
        this.pviewStatus = pviewStatus;
        this.bpcDetails = bpcDetails;
        this.fallbackRunner=fallbackHandler;
    }

}
