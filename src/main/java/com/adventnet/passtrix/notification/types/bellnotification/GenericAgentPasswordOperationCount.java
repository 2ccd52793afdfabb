/*
 * Base for bell notifications that count a user's rows in Ptrx_AgentUserNotification with one
 * operation type and a status from a given set. Each row change notifies only the user named in
 * that row. getTotalCount recounts the rows with a query. getNotificationCountForAction gives the
 * +1, -1 or 0 change for one insert, update or delete. Subclasses supply the type, the status set,
 * the message key and the view opened by the popup. The action is available only outside the
 * standard edition.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.extern.java.Log;

@Log
public abstract class GenericAgentPasswordOperationCount extends AbstractBellCommon {

    @Getter
    private final String operationType;
    @Getter
    private final String[] operationStatus;
    @Getter
    private final String descriptionKey;
    @Getter
    private final String redirectViewName;


    public GenericAgentPasswordOperationCount(String operationType, String notificationName, String[] operationStatus, String redirectViewName, String descriptionKey, String splClass){
        super(Collections.singletonList("Ptrx_AgentUserNotification"), notificationName, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS, NotificationActionType.CENTER_POPUP, new String[]{"PasswordReset_Remote"}, splClass);
        this.operationType=operationType;
        this.operationStatus=operationStatus;
        this.descriptionKey=descriptionKey;
        this.redirectViewName=redirectViewName;
        // Column 4 is read as the operation status, and column 1 as the user id used by
        // getUsersToNotify.
        this.columnIndexForUpdate =4;
        this.userColInRow=1;
    }

    @Override
    public Set<Long> getUsersToNotify(int dmlAction, Row row, List<Row> rows) {
        Long userId= (Long) row.get(this.userColInRow);
        // A new one-element set holding only the row's user. It holds null if that column is
        // empty.
        return new HashSet<>(Collections.singletonList(userId));
    }

    @Override
    public long getTotalCount(Long userId) throws Exception{
        // get all requests of the user with this operation type and one of the operation statuses
        Criteria criteria= new Criteria(Column.getColumn("Ptrx_AgentUserNotification", "OPERATIONSTATUS"), this.operationStatus, QueryConstants.IN)
              .and(Column.getColumn("Ptrx_AgentUserNotification", "OPERATIONTYPE"), this.operationType, QueryConstants.EQUAL)
              .and(Column.getColumn("Ptrx_AgentUserNotification", "USERID"), userId, QueryConstants.EQUAL);
        // The count is taken on the ACCOUNTID column of the matching rows.
        return PersistenceHandler.getRowCount("Ptrx_AgentUserNotification", criteria, "ACCOUNTID");
    }

    @Override
    public long getNotificationCountForAction(Row row, int dmlAction, List<Row> rows) throws Exception {
        String operationTypeInRow= (String) row.get("OPERATIONTYPE");
        // This is a substring test on the configured type. A row type "RESET" passes when
        // operationType is "RESET_PASSWORD", and a null row type makes contains throw
        // NullPointerException.
        if(!this.operationType.contains(operationTypeInRow)){ return 0;}
        String operationStatusInRow= row.getString(this.columnIndexForUpdate);

        switch (dmlAction) {
            case 1: // insert
                // An inserted row counts only when its status is one of operationStatus.
                return  Arrays.stream(this.operationStatus).anyMatch(status -> status.equals(operationStatusInRow)) ? 1L : 0L;
            case 2: // update
                boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, this.columnIndexForUpdate);
                String oldValue = (String) row.getOriginalValue(this.columnIndexForUpdate);
                // Only a change to the status column moves the count. Moving from a status outside
                // the set to one inside gives +1, moving from inside to outside gives -1, and any
                // change between two statuses outside the set gives 0.
                return  isColumnUpdate ?  Arrays.stream(this.operationStatus).anyMatch(status -> status.equals(operationStatusInRow)) ? 1L : Arrays.stream(this.operationStatus).anyMatch(status -> status.equals(oldValue)) ? -1L : 0L : 0L;
            case 3: // delete
                // Deleting a row whose status is in the set lowers the count.
                return  Arrays.stream(this.operationStatus).anyMatch(status -> status.equals(operationStatusInRow)) ? -1L : 0L;

            default:
                return 0L;
        }

    }

    @Override
    public String getDescription(long count) throws Exception {
        // One message key is used for every count and gets the count as its argument, with no
        // singular or plural choice.
        return I18NUserUtil.getMsg(this.descriptionKey, new Object[]{count});
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        // Opens AgentOperationNotification with the subclass's view in a scrollable, resizable
        // popup window.
        return PushNotificationUtil.mapOf("url", "/AgentOperationNotification.cc?ViewName="+this.redirectViewName, "name", "userrep", "x", "700", "y", "430", "scroll", "yes", "resize", "1");
    }
    @Override
    public boolean isActionAllowed() {
        // Gated by edition: false in the standard edition.
        return PushNotificationUtil.isNonStandardEdition();
    }
}
