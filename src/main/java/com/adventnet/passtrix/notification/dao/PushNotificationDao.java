package com.adventnet.passtrix.notification.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.mickey.ds.Records;

import java.sql.Types;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class PushNotificationDao
{

    private static final Logger LOGGER = Logger.getLogger(PushNotificationUtil.class.getName());

    public static int getUnreadNotificationCountForCatForType(Long userId, PushNotificationCategory category, PushNotificationType type)
    {
        Criteria criteria = PushNotificationDao.getUserIdTypeIdCriteria(userId, type.getTypeId());
        return PushNotificationDao.getUnreadNotificationCountForCatForType(category, criteria);
    }

    public static int getUnreadNotificationCountForCatForType(PushNotificationCategory category, Criteria criteria)
    {
        try
        {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_PushNotification"));
            Column userIdColumn = new Column("Ptrx_PushNotification", "USERID");
            queryImpl.addSelectColumn(userIdColumn);
            queryImpl.addGroupByColumn(userIdColumn);

            Column countColumn = new Column("Ptrx_PushNotification", "COUNT").summation();
            countColumn.setColumnAlias("COUNT");
            queryImpl.addSelectColumn(countColumn);

            Join typeJoin = new Join("Ptrx_PushNotification", "Ptrx_PushNotificationTypes", new String[] { "TYPEID" }, new String[] { "TYPEID" }, Join.INNER_JOIN);

            queryImpl.addJoin(typeJoin);

            criteria = criteria.and(new Criteria(new Column("Ptrx_PushNotificationTypes", "CATEGORY_ID"), category.getCategoryId(), QueryConstants.EQUAL));

            queryImpl.setCriteria(criteria);

            /*
             * Example: +-----------------------------------+ | USERID | COUNT |
             * +-----------------------------------+ | 50000 | 2 | +-----------------------------------+
             */

            List<Integer> counts = (List) Records.query(queryImpl)
                                                 .stream()
                                                 .map(record -> (Integer) record.getAsInt("COUNT"))
                                                 .collect(Collectors.toList());

            if (CollectionUtils.isEmpty(counts) || counts.get(0) <= 0)
            {
                return 0;
            }

            return counts.get(0);
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            return 0;
        }
    }

    public static int getUnreadNotificationCountForCat(Long userId, PushNotificationCategory category)
    {
        int count = 0;
        try
        {
            SelectQueryImpl queryImpl = new SelectQueryImpl(Table.getTable("Ptrx_PushNotification"));
            queryImpl.addSelectColumn(Column.getColumn("Ptrx_PushNotification", "USERID"));
            queryImpl.addSelectColumn(Column.getColumn("Ptrx_PushNotification", "COUNT"));
            queryImpl.addSelectColumn(Column.getColumn("Ptrx_PushNotification", "TYPEID"));
            queryImpl.addSelectColumn(Column.getColumn("Ptrx_PushNotification", "ID"));

            Join typeJoin = new Join("Ptrx_PushNotification", "Ptrx_PushNotificationTypes", new String[] { "TYPEID" }, new String[] { "TYPEID" }, Join.INNER_JOIN);

            queryImpl.addJoin(typeJoin);

            Criteria criteria = new Criteria(new Column("Ptrx_PushNotificationTypes", "CATEGORY_ID"), category.getCategoryId(), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_PushNotification", "COUNT"), 0, QueryConstants.GREATER_THAN));
            criteria = criteria.and(new Criteria(new Column("Ptrx_PushNotification", "USERID"), userId, QueryConstants.EQUAL));

            queryImpl.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(queryImpl);
            count = dataObject.size("Ptrx_PushNotification");
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);

        }
        return count < 0 ? 0 : count;
    }

    public static boolean isNotified(PushNotificationType notificationType) throws Exception
    {
        SelectQueryImpl query = PushNotificationDao.notifiedSelectQuery(notificationType.getTypeId());
        DataObject dataObject = PersistenceHandler.persistence.get(query);
        if (!dataObject.containsTable("Ptrx_PushNotification"))
        {
            return false;
        }

        return true;
    }

    public static long notifyCount(PushNotificationType notificationType) throws DataAccessException
    {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_PushNotification"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_PushNotification", "*"));

        Criteria criteria = new Criteria(new Column("Ptrx_PushNotification", "TYPEID"), notificationType.getTypeId(), QueryConstants.EQUAL);
        criteria = criteria.and(new Column("Ptrx_PushNotification", "COUNT"), 0, QueryConstants.GREATER_THAN);

        queryImpl.setCriteria(criteria);

        DataObject dataObject = PersistenceHandler.persistence.get(queryImpl);

        if (dataObject.containsTable("Ptrx_PushNotification"))
        {
            Row row = dataObject.getFirstRow("Ptrx_PushNotification");
            return (long) row.getLong("COUNT");
        }
        return 0;
    }

    public static SelectQueryImpl notifiedSelectQuery(long typeId)
    {
        SelectQueryImpl queryImpl = new SelectQueryImpl(Table.getTable("Ptrx_PushNotification"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_PushNotification", "USERID"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_PushNotification", "COUNT"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_PushNotification", "TYPEID"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_PushNotification", "ID"));

        Criteria criteria = new Criteria(new Column("Ptrx_PushNotification", "TYPEID"), typeId, QueryConstants.EQUAL);
        criteria = criteria.and(new Column("Ptrx_PushNotification", "COUNT"), 0, QueryConstants.GREATER_THAN);

        queryImpl.setCriteria(criteria);
        return queryImpl;
    }

    // by default counts will be updated
    public static void addOrUpdateNotificationCount(Long userId, PushNotificationType pushNotificationType, long notificationCount) throws Exception
    {
        addOrUpdateNotificationCount(userId.longValue(), pushNotificationType, notificationCount, true);
    }

    public static void addOrUpdateNotificationCount(Set<Long> userIds, PushNotificationType pushNotificationType, long notificationCount) throws Exception
    {
        addOrUpdateNotificationCount(userIds, pushNotificationType, notificationCount, true);
    }

    public static void addOrUpdateNotificationCount(long userId, PushNotificationType pushNotificationType, long notificationCount, boolean isUpdate) throws Exception
    {
        addOrUpdateNotificationCount(Collections.singleton(userId), pushNotificationType, notificationCount, isUpdate);
    }

    /**
     * add or update push notification count(based on isUpdate parameter)
     *
     * @param userIds
     * @param pushNotificationType
     * @param notificationCount
     * @param isUpdate
     * @throws Exception
     */
    public static void addOrUpdateNotificationCount(Set<Long> userIds, PushNotificationType pushNotificationType, long notificationCount, boolean isUpdate) throws Exception
    {
        long typeId = pushNotificationType.getTypeId();

        if (typeId == 0L)
        {
            throw new IllegalArgumentException("typeId not set/invalid for type : " + pushNotificationType);
        }
        if (PersistenceHandler.isPGSQL)
        {
            InsertQueryImpl insertQuery = new InsertQueryImpl("Ptrx_PushNotification", userIds.size(), InsertQueryImpl.Condition.ON_DUPLICATE_COL_UPDATE);

            for (Long userId : userIds)
            {

                Row row = new Row("Ptrx_PushNotification");
                row.set("USERID", userId);
                row.set("TYPEID", typeId);
                row.set("COUNT", notificationCount);
                insertQuery.addRow(row);
            }

            insertQuery.getOnConflictAction().setConflictColumns(new String[] { "TYPEID", "USERID" });
            if (isUpdate)
            {
                insertQuery.getOnConflictAction().addUpdateColumn(Column.getColumn("Ptrx_PushNotification", "COUNT"), notificationCount);
            }
            else
            {
                Column operation = Column.createOperation(Operation.operationType.ADD, Column.getColumn("Ptrx_PushNotification", "COUNT"), notificationCount);
                operation.setType(Types.BIGINT);
                insertQuery.getOnConflictAction().addUpdateColumn(Column.getColumn("Ptrx_PushNotification", "COUNT"), operation);
            }
            PersistenceHandler.persistence.add(insertQuery);
        }
        else
        {
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_PushNotification");
            Column operation = Column.createOperation(Operation.operationType.ADD, Column.getColumn("Ptrx_PushNotification", "COUNT"), notificationCount);
            operation.setType(Types.BIGINT);
            if (isUpdate)
            {
                updateQuery.setUpdateColumn("COUNT", notificationCount);
            }
            else
            {
                updateQuery.setUpdateColumn("COUNT", operation);
            }

            Criteria userIdcriteria = new Criteria(Column.getColumn("Ptrx_PushNotification", "USERID"), userIds.toArray(), QueryConstants.IN);
            Criteria criteria = userIdcriteria.and(new Criteria(Column.getColumn("Ptrx_PushNotification", "TYPEID"), typeId, QueryConstants.EQUAL));

            updateQuery.setCriteria(criteria);

            int updatedCount = PersistenceHandler.persistence.update(updateQuery);

            // some users have no row yet; insert the missing ones
            if (updatedCount != userIds.size())
            {
                InsertQueryImpl insertQuery = new InsertQueryImpl("Ptrx_PushNotification", userIds.size(), InsertQueryImpl.Condition.ON_DUPLICATE_COL_IGNORE);

                for (Long userId : userIds)
                {

                    Row row = new Row("Ptrx_PushNotification");
                    row.set("USERID", userId);
                    row.set("TYPEID", typeId);
                    row.set("COUNT", notificationCount);
                    insertQuery.addRow(row);
                }

                insertQuery.getOnConflictAction().setConflictColumns(new String[] { "TYPEID", "USERID" });
                PersistenceHandler.persistence.add(insertQuery);
            }

        }

    }

    private static Criteria getUserIdTypeIdCriteria(Long userId, long typeId)
    {
        return PushNotificationDao.getUserIdTypeIdCriteria(new Long[] { userId }, typeId);
    }

    private static Criteria getUserIdTypeIdCriteria(Long[] userId, long typeId)
    {
        return PushNotificationDao.getUserIdTypeIdCriteria(userId, typeId != 0 ? Collections.singletonList(typeId) : Collections.emptyList());
    }

    private static Criteria getUserIdTypeIdCriteria(Long userId, List<Long> typeIds)
    {

        return PushNotificationDao.getUserIdTypeIdCriteria(new Long[] { userId }, typeIds);
    }

    private static Criteria getUserIdTypeIdCriteria(Long[] userId, List<Long> typeIds)
    {
        Criteria criteria = new Criteria(new Column("Ptrx_PushNotification", "USERID"), userId, QueryConstants.IN);
        criteria = criteria.and(new Criteria(new Column("Ptrx_PushNotification", "TYPEID"), typeIds.toArray(new Long[0]), QueryConstants.IN));
        return criteria;
    }

    public static void updateIfNotified(PushNotificationType pushNotificationType, long userId, long count) throws Exception
    {
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_PushNotification");
        updateQuery.setUpdateColumn("COUNT", count);
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_PushNotification", "TYPEID"), pushNotificationType.getTypeId(), QueryConstants.EQUAL);
        criteria = criteria.and(Column.getColumn("Ptrx_PushNotification", "USERID"), userId, QueryConstants.EQUAL);
        updateQuery.setCriteria(criteria);
        PersistenceHandler.persistence.update(updateQuery);
    }

}
