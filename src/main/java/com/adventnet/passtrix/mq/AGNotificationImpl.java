/*
 * Carries app-gateway task messages between servers and, on the server that receives one, hands
 * the task to the app gateway. When the system property appgateway.connect_to_secondary is "true"
 * (SDMS mode), every server is a valid gateway server and a subscriber, and targeted messages go
 * to the server the gateway is connected to. Otherwise only the primary server subscribes and
 * receives them. If a received payload has a randomId, a task result record and a pending
 * CompletableFuture under that id are registered before the task is sent.
 */
package com.adventnet.passtrix.mq;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskBuilder;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.manageengine.appgateway.cli.components.probe.AgServerPersistence;
import com.manageengine.appgateway.cli.components.task.AgTaskAPI;
import com.manageengine.appgateway.cli.components.task.AgTaskPersistence;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AGNotificationImpl extends NotificationInterfaceHandler implements NotificationSubscriber{

	/**
	 * Keys read from each incoming message: TASK_NAME names the gateway task and DATA holds its
	 * JSON payload.
	 */
	public static final String TASK_NAME = "TASK_NAME";
	public static final String DATA = "DATA";
	
	private static Logger logger = Logger.getLogger(AGNotificationImpl.class.getName());
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	public AGNotificationImpl() {
		super();
		// Sets the inherited taskType so this handler is marked as the app-gateway kind.
		taskType = TASK_TYPE.APP_GATEWAY;
	}

	@Override
	public List<Long> getBroadCastReceiverIds() throws Exception {
		// Broadcasts reach every server except the one sending.
		return ServerUtil.getAllServerIdsExceptCurrentServer();
	}

	@Override
	public Long getNotificationReceiverId() throws Exception {
		// SDMS mode: route the message to the server the app gateway is connected to.
		if ("true".equals(PasstrixliteUtil.getSystemProperty("appgateway.connect_to_secondary", "false"))) {
			Long agConnectedServerId = AgServerPersistence.getAnyConnectedPamServerId();
			// A null or non-positive id counts as no gateway connection, so control drops through
			// to the primary server.
			if (agConnectedServerId != null && agConnectedServerId > 0) {
				logger.log(Level.INFO, "getNotificationReceiverId: SDMS mode - routing to AG-connected pamServerId={0}", agConnectedServerId);
				return agConnectedServerId;
			}
			// No AG connection yet — fall back to primary
			logger.log(Level.INFO, "getNotificationReceiverId: SDMS mode - no AG connected yet, falling back to primary");
		}
		return ServerUtil.getPrimaryServerId();
	}

	public static boolean isValidAGServer() throws Exception {
		// SDMS mode: every server is valid; otherwise only the primary server.
		if ("true".equals(PasstrixliteUtil.getSystemProperty("appgateway.connect_to_secondary", "false"))) {
			return true;
		}
		// This server's id is looked up by its server name and compared with the primary's id.
		Long currentServerId = ServerUtil.getServerId(ClientUtil.getServerName());
		Long primaryServerId = ServerUtil.getPrimaryServerId();
		boolean isValid = currentServerId.equals(primaryServerId);
		logger.log(Level.INFO, "isValidAGServer: currentServerId={0}, primaryServerId={1}, isValid={2}",
				new Object[]{currentServerId, primaryServerId, isValid});
		return isValid;
	}

	@Override
	public boolean isSubscriber() {
		try {
			// SDMS mode: every server subscribes; otherwise only the primary server.
			if ("true".equals(PasstrixliteUtil.getSystemProperty("appgateway.connect_to_secondary", "false"))) {
				logger.log(Level.INFO, "isSubscriber: SDMS mode - all nodes registered as subscribers");
				return true;
			}
			Long currentServerId = ServerUtil.getServerId(ClientUtil.getServerName());
			Long primaryServerId = ServerUtil.getPrimaryServerId();
			// Outside SDMS mode, a non-primary server does not subscribe.
			if(!currentServerId.equals(primaryServerId)) {
				return false;
			}
			logger.log(Level.INFO, "isSubscriber: current server is primary, registering as subscriber");
		} catch (Exception e) {
			// Any failure while checking makes this server a non-subscriber rather than
			// propagating.
			logger.log(Level.INFO,"Error occurred while checking subscriber details for notification message", e);
			return false;
		}
		return true;
	}

	@Override
	public void onMessageReceived(NotificationMessage notificationMessage) {
		JSONObject obj = notificationMessage.getMessage();
		// Both keys must be present; a missing TASK_NAME or DATA makes org.json throw here, before
		// anything is registered or sent.
		String taskName = obj.getString(TASK_NAME);
		JSONObject dataObject = obj.getJSONObject(DATA);
		if(dataObject.has("randomId")){
			try {
				String randomId = dataObject.getString("randomId");
				// The result record and the future are keyed by the same randomId and are both
				// added before the job is sent below.
				AgTaskPersistence.addAGTaskResult(randomId);
				CompletableFuture<String> future = new CompletableFuture<>();
				AgTaskAPI.pendingResponses.put(randomId, future);
			}
			catch(Exception e) {
				// A failure here is only logged; the job is still sent to the gateway.
				logger.log(Level.SEVERE,"Error occurred while adding AG task result for completable future object",e);
			}
		}
		AppGatewayTaskBuilder.sendJobtoAppGatewayServer(dataObject, taskName);
	}
	
}
