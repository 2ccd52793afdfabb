/*
 * Completes futures waiting on application gateway tasks, using results polled from persistence.
 * fetchAGTaskResponse takes the random ids of all entries in the shared AgTaskAPI.pendingResponses
 * map, fetches stored results for them and completes each matching future: exceptionally for
 * FAILED, or with the result data for COMPLETED. Any other state leaves the future open for a
 * later poll. fetchTaskResponse wraps this call and logs any exception.
 */
package com.adventnet.passtrix.appgateway.appscaling.taskresponse;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.mq.AGNotificationImpl;
import com.manageengine.appgateway.cli.components.task.AgTaskAPI;
import com.manageengine.appgateway.cli.components.task.AgTaskPersistence;
import com.manageengine.appgateway.cli.resources.dto.AGTaskResponseDO;
import com.manageengine.appgateway.shared.constants.task.AgTaskState;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AGAppscalingTaskResponseHandler {

    /**
     * The logger is named after AGNotificationImpl, so its output appears under that name.
     */
    private static Logger logger = Logger.getLogger(AGNotificationImpl.class.getName());

    public static void fetchTaskResponse() {
        try {
            fetchAGTaskResponse();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while fetching AG Task Results {0}", e);
        }
    }

    public static void fetchAGTaskResponse() {
        try {
            logger.log(Level.FINEST, "Fetching AG Response");
            Set<String> randomIdList = AgTaskAPI.pendingResponses.keySet(); // All the RandomID of the Pending Tasks
            List<AGTaskResponseDO> completedRandomIdList = AgTaskPersistence.fetchAGTaskResults(randomIdList); // Fetch the results of the pending tasks
            for (AGTaskResponseDO completedTaskResponse : completedRandomIdList) {
                CompletableFuture<String> future;
                // This is a raw cast; get returns null if the id has left the pending map since
                // the keys were read.
                future = (CompletableFuture) AgTaskAPI.pendingResponses.get(completedTaskResponse.getRandomId());

                if (MSPUtil.isValid(future)) {
                    if (AgTaskState.FAILED.get().equals(completedTaskResponse.getState())) {
                        // The exception carries no message, so a caller blocked on get receives an
                        // ExecutionException wrapping it.
                        future.completeExceptionally(new Exception());
                    } else if (AgTaskState.COMPLETED.get().equals(completedTaskResponse.getState())) {
                        String resultData = completedTaskResponse.getResultData();
                        future.complete(resultData);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occurred while fetching AG Task Response {0} ", e);
        }
    }
}
