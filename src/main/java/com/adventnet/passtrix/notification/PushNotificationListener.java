package com.adventnet.passtrix.notification;

import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.interfaces.IListenerNotification;
import com.adventnet.passtrix.notification.interfaces.IPMPListener;
import com.adventnet.passtrix.notification.util.PushNotificationListenerUtil;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.DateUtil;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import lombok.extern.java.Log;

/**
 * PushNotificationListener is implementation of IPMPListener for listening to
 * add, update and delete event changes in database table and generate push
 * notification messages to respective users. if events occurred for parent
 * tables of {@link IListenerNotification} types
 */
@Log
public class PushNotificationListener extends IPMPListener
{
    protected Map<String, List<PushNotificationType>> table_vs_type;

    protected static final Set<Integer> VALID_ACTIONS = new HashSet<>(Arrays.asList(1, 3, 2, 4));
    protected static final String DATEFORMATE = "MM-dd-yyyy HH:mm";
    private static final String COMMIT_TOPIC = "CommitTopic";

    @Override
    public void initialize() throws Exception
    {
        if(!Roles.FeatureRole.get("WebNotification").isEditionSupported()){
            return;
        }
        log.info("PushNotificationSyncListener setup initiated.");
        // construct mapping from parent_tables -> List<PushNotificationType>
        table_vs_type = Arrays.stream(PushNotificationType.values())
                              .filter(type -> type.getImplClass() instanceof IListenerNotification)
                              .flatMap(type -> ((IListenerNotification) type.getImplClass()).getParentTable() // pair (parent_table, notification_type)
                              .stream()
                              .map(table -> new AbstractMap.SimpleEntry<>(table, type)))

                              // group push_notification_type by parent_table
                              .collect(Collectors.groupingBy(entry -> entry.getKey(), Collectors.mapping(entry -> entry.getValue(), Collectors.toList())));
        Messenger.subscribe(COMMIT_TOPIC, this, false, null);
        log.finest("PushNotificationListener initialized successfully.");
    }

    public void reinitialize() throws Exception
    {
        Messenger.unsubscribe(COMMIT_TOPIC, this);
        initialize();
    }

    public void onMessage(Object message)
    {
        if (!(message instanceof ArrayList) || ((ArrayList<?>) message).isEmpty())
        {
            log.log(Level.FINEST, "NotificationListener.onMessage dataObject null");
            return;
        }

        List<Row> affectedRows = new ArrayList<>();
        Set<String> tableNames = new HashSet<>();
        Map<Integer, Map<String, List<Row>>> actionVsAffectedTable = getActionVsAffectedRows(message, tableNames, affectedRows);
        actionVsAffectedTable.forEach((action, tableMap) -> pushNotificationToUserForAction(action, tableMap, tableNames, affectedRows));
        PMPThreadLocal.clearClientThreadSettings();
    }

    /**
     * Return modified rows categorized by action type and table.
     * 
     * @param message      OperationInfo containing operation details
     * @param tableNames   out parameter for affected tableNames
     * @param affectedRows out parameter for affected rows
     * @return map with action, List of table and affected rows
     */
    @SuppressWarnings("unchecked")
    protected Map<Integer, Map<String, List<Row>>> getActionVsAffectedRows(Object message, Set<String> tableNames, List<Row> affectedRows)
    {
        ArrayList<Object> list = ((ArrayList<Object>) message);
        Map<Integer, Map<String, List<Row>>> newRows = new HashMap<>();
        for (Object msg : list)
        {
            OperationInfo info = (OperationInfo) msg;
            DataObject dataObject = info.getDataObject();
            List<ActionInfo> operationList = dataObject.getOperations();
            if(operationList == null){
                return new HashMap<>();
            }
            for(ActionInfo actionInfo: operationList){
                int action = actionInfo.getOperation();
                if (!VALID_ACTIONS.contains(action))
                {
                    continue;
                }
                Row row = actionInfo.getValue();
                String tableName = row.getTableName();
                affectedRows.add(row);
                tableNames.add(tableName);
                if (table_vs_type.containsKey(tableName)) {
                    newRows.computeIfAbsent(action, k -> new HashMap<>())
                        .computeIfAbsent(tableName, name -> new ArrayList<>()).add(row);
                }
            }
        }
        return newRows;
    }

    /**
     * Process notification for specified table and action.
     * Get affected rows(from ActionInfo value) for parent tables of {@link IListenerNotification} types.
     * For all affected rows, call respective notificationOperation method.
     * 
     * @param action               operation type of the affected rows
     * @param notificationRecord   Map containing affected rows for table name
     * @param tableNames           all affected table names
     * @param affectedRows         all affected rows
     */
    protected void pushNotificationToUserForAction(int action, Map<String, List<Row>> notificationRecord, Set<String> tableNames,
        List<Row> affectedRows)
    {
        Set<String> tables = notificationRecord.keySet();
        for (var table : tables)
        {
            List<PushNotificationType> notificationTypesForTable = table_vs_type.get(table);
            log.log(Level.FINEST, "Notification processing initiated for ActionType: {0}, Table: {1}, Types: {2} at {3}", new Object[] { action , table, notificationTypesForTable, DateUtil.getCurrentTime(DATEFORMATE) });
            for (var type : notificationTypesForTable) {
                var notification = (IListenerNotification) type.getImplClass();
                for (var row : notificationRecord.get(table)) {
                    PushNotificationListenerUtil.notificationOperation(action, row, affectedRows, type, notification, tableNames);
                }
            }
        }
        if(ServerUtil.isSingleDBMultiServerEnabled())
        {
            long serverId = ServerUtil.getServerId();
            PushNotificationUtil.updateServers(serverId);
        }

    }

}
