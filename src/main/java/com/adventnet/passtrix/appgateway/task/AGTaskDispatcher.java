package com.adventnet.passtrix.appgateway.task;

import com.manageengine.appgateway.cli.components.task.AgTaskAPI;

import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Hands AppGateway jobs to an AppGatewayJobHandler, by default an AppGatewayJobHandlerImpl created
 * with each dispatcher.
 */
public class AGTaskDispatcher {

    private static final Logger LOGGER = Logger.getLogger(AGTaskDispatcher.class.getName());
    public AppGatewayJobHandler appGatewayJobHandler = new AppGatewayJobHandlerImpl();

    private static AGTaskDispatcher agTaskDispatcher;

    /*
		    This method lazily creates and returns the singleton instance of AGTaskDispatcher
		    */
    public static AGTaskDispatcher getInstance() {
        if (agTaskDispatcher == null) {
            agTaskDispatcher = new AGTaskDispatcher();
        }
        return agTaskDispatcher;
    }


    /*
	This method performed the dispatching the jobs to the App gateway based on the App gateway job type.
	Perform different actions based on the job type
	 */
    public void dispatchJobToAppGateway(JSONObject data, Properties prop, String taskName, AppGatewayJobType jobType) {


        LOGGER.log(Level.FINEST, "dispatching job to AppGateway ", jobType.toString());
        //Calls the instance method appendBasicCredentials from the appGatewayJobHandler
        appGatewayJobHandler.appendBasicCredentials(data, prop, taskName);


        //method with switch case that performs action based on the provided job type
        switch (jobType) {
            case VERIFY:

                appGatewayJobHandler.dispatchVerifyJob(data, prop, taskName);
                break;

            case CHANGE_PASSWORD:
                appGatewayJobHandler.dispatchResetJob(data, prop, taskName);
                break;

            // DISCOVER_ACCOUNTS and RESOURCE_DISCOVERY only get details added here; nothing is
            // sent or queued for them.
            default:
                break;
        }
    }

    /*
        This method performed the dispatching the discovery jobs to the App gateway
	 */
    public void dispatchDiscoveryJobToAppGateway(Long discoveryInstanceId, JSONObject data, String taskName) {


        appGatewayJobHandler.dispatchAccountDiscoveryJob(discoveryInstanceId, data, taskName);
    }

    /*
	Used to directly push the event after appending the Credentials
	 */
    public void dispatchJobToAppGatewayWithoutProp(Long accountId, Long resourceId, JSONObject data, String taskName) {


        appGatewayJobHandler.appendAndPushDirectly(accountId, resourceId, data, taskName);
    }
    /**
     * Returns a future stored in AgTaskAPI.pendingResponses under the same random id that is sent
     * with the job as randomId.
     */
    public CompletableFuture<String> dispatchJobToAppGatewayWithCompletableFutureTask(Long accountId, Long resourceId, JSONObject data, String taskName) {
        String randomId = UUID.randomUUID().toString();

        CompletableFuture<String> future = new CompletableFuture<>();

        AgTaskAPI.pendingResponses.put(randomId, future);

        appGatewayJobHandler.appendAndPushDirectlyWithRandomID(accountId, resourceId, data, taskName, randomId);

        return future;
    }

}
