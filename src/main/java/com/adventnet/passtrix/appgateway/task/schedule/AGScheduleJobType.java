/*
 * Job kinds that the dispatcher maps to handlers, one handler each.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

public enum AGScheduleJobType {

    STATIC_SCHEDULE,
    DYNAMIC_SCHEDULE,
    BULK_PASSWORD_RESET,
    RESET_DURING_DISCOVERY,
    VERIFY_ACCOUNTS,
    RESOURCE_DISCOVERY;
}
