/*
 * Serves as the base class for per-task notification handlers and as the static dispatcher for
 * messages queued between servers in the database. initialize asks the handler that getInstance
 * returns for each task type whether it subscribes, and records subscribers by task type name.
 * readMessage later uses that map to route incoming messages, so initialize must run first.
 * Instances send through the DB queue with their own taskType and take receivers from
 * getBroadCastReceiverIds and getNotificationReceiverId, whose defaults here return an empty list
 * and null. Sender and receiver ids are this server's id, resolved by ServerUtil from
 * ClientUtil.getServerName().
 */
package com.adventnet.passtrix.mq;

import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.server.util.ServerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NotificationInterfaceHandler implements NotificationSubscriber{

    private static Logger logger = Logger.getLogger(NotificationInterfaceHandler.class.getName());

    /**
     * Keyed by TASK_TYPE name, which matches the TASK_TYPE column stored with each message; this
     * static HashMap is filled by initialize and read by triggerEvent without locking.
     */
    private static Map<String ,NotificationSubscriber> notificationSubscriberMap = new HashMap<>();

    /**
     * Stays null unless a subclass sets it; the send methods pass it on and the queue calls name()
     * on it, so it must be set before sending.
     */
    protected NotificationInterfaceHandler.TASK_TYPE taskType = null;

    public static void initialize() throws Exception{
        // Each enum value gets a fresh handler, and only handlers whose isSubscriber returns true
        // are registered, so messages of any other type find no entry.
        for(TASK_TYPE taskType : TASK_TYPE.values()){
            NotificationSubscriber notificationSubscriber = NotificationInterfaceHandler.getInstance(taskType);
            boolean isSubscriber = notificationSubscriber.isSubscriber();
            if(isSubscriber){
                notificationSubscriberMap.put(taskType.name(),notificationSubscriber);
            }
        }
    }


    /**
     * Maps each task type to its implementation. A new TASK_TYPE value without a branch here gets
     * null, and initialize would then fail when it calls isSubscriber.
     */
    public static NotificationInterfaceHandler getInstance(TASK_TYPE taskType) {
        NotificationInterfaceHandler notificationInterfaceHandler = null;
        if(taskType.equals(TASK_TYPE.APP_GATEWAY)){ notificationInterfaceHandler = new AGNotificationImpl(); }
        if(taskType.equals(TASK_TYPE.APP_SERVER_CACHE)){ notificationInterfaceHandler = new AppServerCacheNotificaitonImpl(); }
        return notificationInterfaceHandler;
    }

    public void broadcastMessage(JSONObject message) throws Exception{
        logger.log(Level.FINEST, "Message broadcasted");
        Long senderId = ServerUtil.getServerId(ClientUtil.getServerName());
        List<Long> receiverIdList = getBroadCastReceiverIds();
        // Nothing is queued when there are no receivers, which is what the default
        // getBroadCastReceiverIds produces.
        if(!receiverIdList.isEmpty()){
            AppMessagingMQ.getInstance(AppMessagingMQ.MQ_TYPE.DB)
                    .addBroadCastMessage(senderId, receiverIdList,message,this.taskType);
        }
    }

    public void sendMessage(JSONObject message) throws Exception{
        logger.log(Level.FINEST, "Message sent");
        Long senderId = ServerUtil.getServerId(ClientUtil.getServerName());
        Long receiverId = getNotificationReceiverId();
        // Skips queuing when this server would be sending to itself; senderId must not be null,
        // since equals is called on it.
        if(!senderId.equals(receiverId)){
            AppMessagingMQ.getInstance(AppMessagingMQ.MQ_TYPE.DB)
                    .addNotificationMessage(senderId, receiverId,message,this.taskType);
        }
    }

    // Sends a message directly to a specific receiver.
    public void sendMessageTo(Long receiverId, JSONObject message) throws Exception{
        Long senderId = ServerUtil.getServerId(ClientUtil.getServerName());
        logger.log(Level.INFO, "sendMessageTo: senderId={0}, receiverId={1}", new Object[]{senderId, receiverId});
        if(!senderId.equals(receiverId)){
            // queue a DB message for the receiver to pick up
            AppMessagingMQ.getInstance(AppMessagingMQ.MQ_TYPE.DB)
                    .addNotificationMessage(senderId, receiverId, message, this.taskType);
            logger.log(Level.INFO, "sendMessageTo: queued message in DB for AG-connected pamServerId={0}", receiverId);
        } else {
            logger.log(Level.INFO, "sendMessageTo: sender and receiver are the same server, skipping DB enqueue");
        }
    }

    /**
     * Polls the queue for this server, handling direct messages first and then broadcasts. Each
     * batch is dispatched one message at a time and then marked read in one update. Messages are
     * marked read even when their handling failed, because readMessage(NotificationMessage)
     * catches its own errors.
     */
    public static void readMessage(){
        try{
            logger.log(Level.FINEST, "Reading message");
            Long receiverId = ServerUtil.getServerId(ClientUtil.getServerName());
            List<NotificationMessage> notificationMsgList = AppMessagingMQ.getInstance(AppMessagingMQ.MQ_TYPE.DB)
                    .fetchNotificationMessage(receiverId);
            if(!notificationMsgList.isEmpty()){
                List<Long> notificationAutoIdList = new ArrayList<>();
                for(NotificationMessage notificationMessage : notificationMsgList){
                    notificationAutoIdList.add(notificationMessage.getNotificationAutoId());
                    readMessage(notificationMessage);
                }
                AppMessagingMQ.getInstance(AppMessagingMQ.MQ_TYPE.DB)
                        .updateNotificationReadStatus(notificationAutoIdList);
            }

            List<NotificationMessage> broadcastMessageList = AppMessagingMQ.getInstance(AppMessagingMQ.MQ_TYPE.DB)
                    .fetchBroadcastMessage(receiverId);
            if(!broadcastMessageList.isEmpty()){
                List<Long> notificationAutoIdList = new ArrayList<>();
                for(NotificationMessage notificationMessage : broadcastMessageList){
                    // Broadcast results carry the per-receiver row id, which is the id
                    // updateBroadcastReadStatus expects.
                    notificationAutoIdList.add(notificationMessage.getNotificationAutoId());
                    readMessage(notificationMessage);
                }
                AppMessagingMQ.getInstance(AppMessagingMQ.MQ_TYPE.DB)
                        .updateBroadcastReadStatus(notificationAutoIdList);
            }
        }catch (Exception e){
            logger.log(Level.SEVERE,"Error while fetching Notification Message",e);
        }
    }

    /**
     * Dispatches only messages whose DATA object has orgId, running triggerEvent through
     * OrganizationUtil.doThisForGivenOrg for that org. A message without orgId is ignored, and one
     * without DATA throws and is logged; both are still marked read by the caller.
     */
    public static void readMessage(NotificationMessage notificationMessage){
        try{
            JSONObject obj = notificationMessage.getMessage();
            JSONObject dataObject = obj.getJSONObject("DATA");
            if(dataObject.has("orgId")){
                Long orgId = dataObject.getLong("orgId");
                OrganizationUtil.doThisForGivenOrg(args -> {
                    triggerEvent(notificationMessage);
                    return null;
                },orgId);
            }
        }catch (Exception e){
            logger.log(Level.SEVERE,"Error occurred while reading notification details",e);
        }
    }

    public static void triggerEvent(NotificationMessage notificationMessage){
        String taskType = notificationMessage.getTaskType();
        // Looks up the subscriber by the stored task type string; a type with no registered
        // subscriber gets null here.
        NotificationSubscriber notificationSubscriber = notificationSubscriberMap.get(taskType);
        notificationSubscriber.onMessageReceived(notificationMessage);
    }

    /**
     * The default returns an empty list, so broadcastMessage sends nothing unless a subclass
     * overrides this.
     */
    public List<Long> getBroadCastReceiverIds()throws Exception{
        List<Long> ids = new ArrayList<>();
        return ids;
    }

    public Long getNotificationReceiverId()throws Exception{
        return null;
    }

    /**
     * The default opts out, and initialize registers only handlers that return true.
     */
    @Override
    public boolean isSubscriber() {
        return false;
    }

    @Override
    public void onMessageReceived(NotificationMessage notificationMessage) {
    }


    public NotificationInterfaceHandler.TASK_TYPE getTaskType(){
        return this.taskType;
    }

    /**
     * Constant names are stored in the TASK_TYPE column and used as subscriber map keys, so
     * renaming one leaves already queued rows unmatched.
     */
    public enum TASK_TYPE {
        APP_GATEWAY,
        APP_SERVER_CACHE
    }

}
