/*
 * Base for the handlers that process one batch of schedule jobs.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import java.util.List;

abstract class AGScheduleTaskHandler<T> {

    abstract void handle(List<T> resetListData);
}
