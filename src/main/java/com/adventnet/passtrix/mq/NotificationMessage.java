/*
 * Carries one queued message as a fixed triple of id, task type and JSON body. The constructor
 * keeps the given JSONObject itself rather than a copy, so later changes to it show through
 * getMessage.
 */
package com.adventnet.passtrix.mq;

import org.json.JSONObject;

/**
 * A message of the application queue (Ptrx_AppQueueMessage): its id, task type and JSON body.
 */
public class NotificationMessage {

	private final Long notificationAutoId;
	private final String taskType;
	private final JSONObject message;

	public NotificationMessage(Long notificationAutoId, String taskType, JSONObject message) {
		this.notificationAutoId = notificationAutoId;
		this.taskType = taskType;
		this.message = message;
	}

	public Long getNotificationAutoId() {
		return notificationAutoId;
	}

	public String getTaskType() {
		return taskType;
	}

	public JSONObject getMessage() {
		return message;
	}
}
