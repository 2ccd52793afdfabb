/*
 * Stores and retrieves messages passed between servers in two database tables through the
 * persistence layer, so the database acts as a message queue. A direct message is one
 * Ptrx_AppQueueMessage row that holds the receiver id. A broadcast is one such row with
 * RECEIVER_ID "-1", plus one Ptrx_AppQueueBroadcastMessage row per receiver, linked by
 * PTRX_APP_QUEUE_MESSAGE_AUTO_ID. Readers fetch the unread rows for their own id and pass the ids
 * they got back to the matching update method to set READ_STATUS, and deleteNotificationMessage
 * then removes parent rows already flagged read. Message bodies are JSON text stored as UTF-8
 * bytes and parsed back into JSONObject on fetch.
 */
package com.adventnet.passtrix.mq;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.shared.utils.CommonUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MQDBConnector implements AppMessagingMQ {

     private static Logger logger = Logger.getLogger(MQDBConnector.class.getName());

    /**
     * Puts the parent row and every per-receiver row into one DataObject and persists them with a
     * single update call, so the broadcast rows are written together with the parent they point
     * to. An empty receiverIdList still stores the parent row, with no children.
     */
    @Override
    public void addBroadCastMessage(Long senderId, List<Long> receiverIdList, JSONObject message, NotificationInterfaceHandler.TASK_TYPE taskType) throws Exception {

        // String.valueOf turns a null message into the text "null", which later fails to parse as
        // a JSON object on fetch.
        String messageStr = String.valueOf(message);

        DataObject dobj = PersistenceHandler.getNewDO();
        Row notificationMessageRow = new Row("Ptrx_AppQueueMessage");
        notificationMessageRow.set("SENDER_ID", senderId);
        notificationMessageRow.set("MESSAGE", messageStr.getBytes(StandardCharsets.UTF_8));
        // The string "-1" marks the parent as a broadcast; fetchBroadcastMessage filters on this
        // same value, so both must change together.
        notificationMessageRow.set("RECEIVER_ID", "-1");
        notificationMessageRow.set("READ_STATUS", false);
        notificationMessageRow.set("TASK_TYPE", taskType.name());
        dobj.addRow(notificationMessageRow);

        for(Long receiverName : receiverIdList){
            Row broadcastMessageRow = new Row("Ptrx_AppQueueBroadcastMessage");
            // Copies the parent's auto id as it stands in this DataObject, so the child row is
            // linked to that parent when both are persisted.
            broadcastMessageRow.set("PTRX_APP_QUEUE_MESSAGE_AUTO_ID", notificationMessageRow.get("PTRX_APP_QUEUE_MESSAGE_AUTO_ID"));
            broadcastMessageRow.set("RECEIVER_ID", receiverName);
            broadcastMessageRow.set("READ_STATUS", false);
            dobj.addRow(broadcastMessageRow);
        }
        PersistenceHandler.persistence.update(dobj);

    }

    /**
     * Stores a single unread parent row addressed to receiverId; no broadcast rows are written.
     */
    @Override
    public void addNotificationMessage(Long senderId, Long receiverId, JSONObject message, NotificationInterfaceHandler.TASK_TYPE taskType) throws Exception {

        String messageStr = String.valueOf(message);

        DataObject dobj = PersistenceHandler.getNewDO();
        Row notificationMessageRow = new Row("Ptrx_AppQueueMessage");
        notificationMessageRow.set("SENDER_ID", senderId);
        notificationMessageRow.set("MESSAGE", messageStr.getBytes(StandardCharsets.UTF_8));
        notificationMessageRow.set("RECEIVER_ID", receiverId);
        notificationMessageRow.set("READ_STATUS", false);
        notificationMessageRow.set("TASK_TYPE", taskType.name());
        dobj.addRow(notificationMessageRow);
        PersistenceHandler.persistence.update(dobj);

    }

    /**
     * Returns each unread direct message for receiverId as a NotificationMessage carrying the
     * parent auto id, which is the id updateNotificationReadStatus expects. On any failure it logs
     * and returns null rather than an empty list, so callers must tell the two apart.
     */
    @Override
    public List<NotificationMessage> fetchNotificationMessage(Long receiverId) {
        try{
            // Only rows with this exact receiver id and READ_STATUS false are selected, so
            // broadcast parents stored with receiver "-1" do not appear for a real server id.
            Criteria receiverNameCriteria = new Criteria(new Column("Ptrx_AppQueueMessage","RECEIVER_ID"), receiverId, 0,false);
            Criteria readStatusCriteria = new Criteria(new Column("Ptrx_AppQueueMessage","READ_STATUS"), false, 0,false);
            Criteria criteria = receiverNameCriteria.and(readStatusCriteria);

            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AppQueueMessage"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppQueueMessage","PTRX_APP_QUEUE_MESSAGE_AUTO_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppQueueMessage","MESSAGE"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppQueueMessage","TASK_TYPE"));
            selectQuery.setCriteria(criteria);
            List<NotificationMessage> messageList = new ArrayList<>();
            DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);

            Iterator iterator = dataObj.getRows("Ptrx_AppQueueMessage");
            while(iterator.hasNext()){
                Row row = (Row) iterator.next();
                // MESSAGE comes back as a stream that is read into a string and parsed as JSON. A
                // body that is not a JSON object throws, and the catch below then drops the whole
                // batch and returns null.
                String messageStr = CommonUtils.getStringInputStreamReader((InputStream)row.get("MESSAGE"));
                String taskType = (String)row.get("TASK_TYPE");
                Long notificationMsgAutoId = (Long) row.get("PTRX_APP_QUEUE_MESSAGE_AUTO_ID");
                JSONObject message = new JSONObject(messageStr);
                NotificationMessage notificationMessage = new NotificationMessage(notificationMsgAutoId, taskType, message);
                messageList.add(notificationMessage);
            }
            return messageList;
        } catch(Exception e){
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns this receiver's unread broadcasts by joining each unread broadcast parent with its
     * per-receiver rows and keeping only this receiver's unread row. Each result carries the
     * PTRX_APP_QUEUE_BROADCAST_MESSAGE_AUTO_ID of the receiver's row rather than the parent id,
     * because updateBroadcastReadStatus marks rows read by that id. Failures are logged and null
     * is returned.
     */
    @Override
    public List<NotificationMessage> fetchBroadcastMessage(Long receiverId) {
        try{
            Criteria receiverNameAllCriteria = new Criteria(new Column("Ptrx_AppQueueMessage","RECEIVER_ID"), "-1", 0,false);
            Criteria readStatusCriteria = new Criteria(new Column("Ptrx_AppQueueMessage","READ_STATUS"), false, 0,false);
            Criteria receiverNameCriteria = new Criteria(new Column("Ptrx_AppQueueBroadcastMessage","RECEIVER_ID"), receiverId, 0,false);
            Criteria broadcaseMsgReadStatusCriteria = new Criteria(new Column("Ptrx_AppQueueBroadcastMessage","READ_STATUS"), false, 0,false);
            Criteria criteria = receiverNameAllCriteria.and(readStatusCriteria).and(receiverNameCriteria).and(broadcaseMsgReadStatusCriteria);

            Join notificationWithBroadcastJoin =
                    new Join(
                            "Ptrx_AppQueueMessage",
                            "Ptrx_AppQueueBroadcastMessage",
                            new String[] { "PTRX_APP_QUEUE_MESSAGE_AUTO_ID" },
                            new String[] { "PTRX_APP_QUEUE_MESSAGE_AUTO_ID" },
                            2);

            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AppQueueMessage"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppQueueMessage","PTRX_APP_QUEUE_MESSAGE_AUTO_ID"));
            // The broadcast row's own id and its link column are selected so that the per-parent
            // lookup below can find the child row in the result.
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppQueueBroadcastMessage","PTRX_APP_QUEUE_BROADCAST_MESSAGE_AUTO_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppQueueBroadcastMessage","PTRX_APP_QUEUE_MESSAGE_AUTO_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppQueueMessage","TASK_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppQueueMessage","MESSAGE"));
            selectQuery.setCriteria(criteria);
            selectQuery.addJoin(notificationWithBroadcastJoin);
            List<NotificationMessage> messageList = new ArrayList<>();
            DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);

            Iterator iterator = dataObj.getRows("Ptrx_AppQueueMessage");
            while(iterator.hasNext()){
                Row row = (Row) iterator.next();
                String messageStr = CommonUtils.getStringInputStreamReader((InputStream)row.get("MESSAGE"));
                String taskType = (String)row.get("TASK_TYPE");
                Long appQueueMessageAutoId = (Long) row.get("PTRX_APP_QUEUE_MESSAGE_AUTO_ID");
                // The joined result holds parent and child rows separately, so the child is found
                // by matching its link column to this parent's id, and the receiver criteria above
                // leave only this receiver's row. For example, parent 12 with child rows 40
                // (receiver 3) and 41 (receiver 5), queried for receiver 5, yields a message with
                // id 41.
                Row appQueueBroadCastMsgRow = dataObj.getRow("Ptrx_AppQueueBroadcastMessage",new Criteria(Column.getColumn("Ptrx_AppQueueBroadcastMessage","PTRX_APP_QUEUE_MESSAGE_AUTO_ID"), appQueueMessageAutoId, 0));
                Long notificationMsgAutoId = (Long) appQueueBroadCastMsgRow.get("PTRX_APP_QUEUE_BROADCAST_MESSAGE_AUTO_ID");
                JSONObject message = new JSONObject(messageStr);
                NotificationMessage notificationMessage = new NotificationMessage(notificationMsgAutoId, taskType, message);
                messageList.add(notificationMessage);
            }
            return messageList;
        } catch(Exception e){
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Sets READ_STATUS true on the parent rows whose auto ids are in the list, as returned by
     * fetchNotificationMessage. Errors are logged and not rethrown, so after a failed update the
     * messages stay unread and are returned again by the next fetch.
     */
    @Override
    public void updateNotificationReadStatus(List<Long> notificationAutoIdList) {
        try{
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AppQueueMessage");
            // The list is turned into a Long array for the criteria; readMessage calls this only
            // with a non-empty list.
            Criteria notificationMsgIdCriteria = new Criteria(new Column("Ptrx_AppQueueMessage","PTRX_APP_QUEUE_MESSAGE_AUTO_ID"), notificationAutoIdList.toArray(new Long[0]),8,false);
            query.setCriteria(notificationMsgIdCriteria);
            query.setUpdateColumn("READ_STATUS",true);
            PersistenceHandler.persistence.update(query);
        } catch(Exception e){
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Runs two updates in order. First, the broadcast rows named by the ids from
     * fetchBroadcastMessage are set read. Then parent broadcast rows are updated according to
     * which of their broadcast rows are still unread. The second step reads the table state left
     * by the first, so swapping them would make the subquery still see this receiver's rows as
     * unread.
     */
    @Override
    public void updateBroadcastReadStatus(List<Long> notificationAutoIdList) {
        try{
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AppQueueBroadcastMessage");
            Criteria notificationMsgIdCriteria = new Criteria(new Column("Ptrx_AppQueueBroadcastMessage","PTRX_APP_QUEUE_BROADCAST_MESSAGE_AUTO_ID"), notificationAutoIdList.toArray(new Long[0]),8,false);
            query.setCriteria(notificationMsgIdCriteria);
            query.setUpdateColumn("READ_STATUS",true);
            PersistenceHandler.persistence.update(query);

            // Subquery that selects the parent ids of all broadcast rows still unread, for any
            // receiver.
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Ptrx_AppQueueBroadcastMessage"));
            subQuery.addSelectColumn(new Column("Ptrx_AppQueueBroadcastMessage","PTRX_APP_QUEUE_MESSAGE_AUTO_ID"));

            Criteria criteria = new Criteria(new Column("Ptrx_AppQueueBroadcastMessage","READ_STATUS"),false,0);
            subQuery.setCriteria(criteria);
            Column derivedColumn = new DerivedColumn("PTRX_APP_QUEUE_MESSAGE_AUTO_ID", subQuery);
            // Compares each parent id with the subquery result using the comparison code given
            // here. Combined below with the unread and receiver -1 filters, this decides which
            // broadcast parents are flagged read.
            Criteria idCriteria = new Criteria(Column.getColumn("Ptrx_AppQueueMessage","PTRX_APP_QUEUE_MESSAGE_AUTO_ID"),derivedColumn, 9);

            UpdateQueryImpl notificationQuery = new UpdateQueryImpl("Ptrx_AppQueueMessage");
            Criteria readStatusCriteria = new Criteria(new Column("Ptrx_AppQueueMessage","READ_STATUS"), false, 0,false);
            Criteria receiverIdCriteria = new Criteria(new Column("Ptrx_AppQueueMessage","RECEIVER_ID"), -1, 0,false);
            notificationQuery.setCriteria(readStatusCriteria.and(idCriteria).and(receiverIdCriteria));
            notificationQuery.setUpdateColumn("READ_STATUS",true);
            PersistenceHandler.persistence.update(notificationQuery);
        } catch(Exception e){
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Deletes every parent row already flagged read, both direct messages and broadcasts whose
     * parent was flagged by updateBroadcastReadStatus; unread rows stay. Failures are only logged.
     */
    @Override
    public void deleteNotificationMessage() {
        try{
            DeleteQueryImpl deleteQuery = new DeleteQueryImpl("Ptrx_AppQueueMessage");
            Criteria criteria =  new Criteria(new Column("Ptrx_AppQueueMessage","READ_STATUS"), true, 0,false);
            deleteQuery.setCriteria(criteria);
            PersistenceHandler.persistence.delete(deleteQuery);
        } catch(Exception e){
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


}
