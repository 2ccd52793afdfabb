package com.adventnet.passtrix.appgateway.task;

public enum AppGatewayJobType {
    /*
	The different types of jobs dispatched to the AppGateway
	 */
    CHANGE_PASSWORD,

    VERIFY,

    /**
     * dispatchJobToAppGateway has no case for this type or for RESOURCE_DISCOVERY.
     */
    DISCOVER_ACCOUNTS,

    RESOURCE_DISCOVERY;

}
