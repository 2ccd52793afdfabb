package com.adventnet.passtrix.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import lombok.SneakyThrows;
import lombok.extern.java.Log;

@Log
public class PushNotificationInitializer
{

    @SneakyThrows
    public static void initialisePushNotifications()
    {
        OrganizationUtil.doThisForGivenOrg(ignored -> null, MSPUtil.getMSPOrgId());
    }

    private static void initialisePushNotificationCategories() throws DataAccessException
    {
        log.info("Push Notification Category Initialization Start");
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_PushNotificationCategories"));
        queryImpl.addSelectColumn(new Column("Ptrx_PushNotificationCategories", "*"));

        DataObject dataObject = PersistenceHandler.persistence.get(queryImpl);

        Iterator<Row> rows = dataObject.getRows("Ptrx_PushNotificationCategories");

        while (rows.hasNext())
        {
            Row row = rows.next();
            final String category = (String) row.get("CATEGORY");
            final String categoryId = (String) row.get("CATEGORY_ID");
        }
    }

    private static void initialisePushNotificationTypes() throws DataAccessException
    {
        log.info("Push Notification Type Initialization Start");
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_PushNotificationTypes"));
        queryImpl.addSelectColumn(new Column("Ptrx_PushNotificationTypes", "*"));

        DataObject dataObject = PersistenceHandler.persistence.get(queryImpl);

        Iterator<Row> rows = dataObject.getRows("Ptrx_PushNotificationTypes");

        while (rows.hasNext())
        {
            Row row = rows.next();
            final String type = (String) row.get("TYPE");
            final String typeId = (String) row.get("TYPEID");
        }
    }
}
