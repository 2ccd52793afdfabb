package com.adventnet.passtrix.schedule.executor;

import com.adventnet.passtrix.ScheduleListConstants;

public class ExecutorDetailes {
    /**
     * It registres all config data that related for an executor
     */
    public static void taskDetails() {
        generateScheduleExecutorMap();
    }


    /**
     * add every configured schedule into the executor map, keyed by its workflow name
     */
    public static void generateScheduleExecutorMap() {
        // Every enum constant is offered. When two share a workflow name, only the first in
        // declaration order is kept, because addToexecuteMap never overwrites.
        for (ScheduleListConstants.ScheduleListDetails schtotask : ScheduleListConstants.ScheduleListDetails.values()) {
            SchExecutorMap.addToexecuteMap(schtotask.getWorkFlowName(), schtotask);
        }
    }

}
