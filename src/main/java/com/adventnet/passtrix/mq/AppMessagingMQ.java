/*
 * Defines the message-queue contract used to send, fetch, mark read and delete both targeted and
 * broadcast notifications between servers, plus a factory that picks the implementation by queue
 * type.
 */
package com.adventnet.passtrix.mq;

import java.util.List;

import org.json.JSONObject;

public interface AppMessagingMQ {
	
	public enum MQ_TYPE
	{
		DB
	}
	
	/**
	 * Returns a new MQDBConnector for DB; a type with no matching branch yields null, and a null
	 * type throws.
	 */
	public static AppMessagingMQ getInstance(MQ_TYPE mqType) {

		AppMessagingMQ appMessagingMQ = null;

		if(mqType.equals(MQ_TYPE.DB)) {
			
			appMessagingMQ = new MQDBConnector();
		}
		
		return appMessagingMQ;
	}
	
	public void addBroadCastMessage(Long senderId, List<Long> receiverIds, JSONObject message, NotificationInterfaceHandler.TASK_TYPE taskType) throws Exception;
	
	public void addNotificationMessage(Long senderId, Long receiverId, JSONObject message, NotificationInterfaceHandler.TASK_TYPE taskType) throws Exception;
	
	public List<NotificationMessage> fetchNotificationMessage(Long mqRecId);

	public List<NotificationMessage> fetchBroadcastMessage(Long mqBcId);
	
	public void updateNotificationReadStatus(List<Long> notificationIds);
	
	public void updateBroadcastReadStatus(List<Long> broadCastIds);

	public void deleteNotificationMessage();
}
