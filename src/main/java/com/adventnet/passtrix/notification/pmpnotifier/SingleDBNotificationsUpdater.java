/*
 * For each Ptrx_PushNotificationUpdate row addressed to this server, recomputes the notification
 * counts under that row's organization, then marks the row as handled. The organization is set on
 * the thread before the PushNotificationUtil and PushNotificationDao calls and cleared in a
 * finally block, so each row's refresh is scoped to its own organization. The flag changes are
 * written back in a single update after the loop.
 */
package com.adventnet.passtrix.notification.pmpnotifier;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.notification.dao.PushNotificationDao;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On a server sharing its database with others: when another server changed notification counts
 * (a Ptrx_PushNotificationUpdate row for this server with STATUS true), refreshes the bell,
 * emergency, message board and super admin notices of this server's sessions for that
 * organization and clears the flag.
 */
public class SingleDBNotificationsUpdater extends DefaultPMPRunnable {

	private static Logger logger = Logger.getLogger(SingleDBNotificationsUpdater.class.getName());

	public SingleDBNotificationsUpdater() {
		super(new PMPJSON());
	}

	@Override
	public void run() {
		try {
			// Only flagged rows carrying this server's id are read, so rows meant for other
			// servers sharing the database are left for those servers.
			Criteria criteria = new Criteria(new Column("Ptrx_PushNotificationUpdate", "SERVER_ID"), ServerUtil.getServerId(), QueryConstants.EQUAL)
					.and(new Criteria(new Column("Ptrx_PushNotificationUpdate", "STATUS"), Boolean.TRUE, QueryConstants.EQUAL));
			DataObject dataObject = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_PushNotificationUpdate", criteria);
			// With no matching rows the data object has no such table, and there is nothing to
			// refresh or write back.
			if (!dataObject.containsTable("Ptrx_PushNotificationUpdate")) {
				return;
			}
			for (Iterator<?> it = dataObject.getRows("Ptrx_PushNotificationUpdate"); it.hasNext();) {
				Row row = (Row) it.next();
				String orgId = (String) row.get("ORG_ID");
				try {
					// A row without ORG_ID refreshes without setting an organization here.
					if (orgId != null) {
						PMPThreadLocal.setOrganization(orgId);
					}
					PushNotificationUtil.addOrUpdateBellNotification();
					for (PushNotificationType emergency : PushNotificationUtil.getNotificationTypes(PushNotificationCategory.EMERGENCY_MESSAGES)) {
						PushNotificationDao.addOrUpdateNotificationCount(emergency.getUserToNotify(), emergency, PushNotificationDao.notifyCount(emergency));
					}
					PushNotificationUtil.addOrUpdateMessageBoardNotification();
					PushNotificationUtil.addOrUpdateSuperAdmin();
				} finally {
					// Clearing in finally keeps one row's organization from carrying into the next
					// row or into later work on this thread.
					PMPThreadLocal.clearClientThreadSettings();
				}
				// The flag is cleared only after the refresh returns; an exception goes to the
				// outer catch before the write below, so no flag is saved and the rows stay
				// flagged for a later run.
				row.set("STATUS", Boolean.FALSE);
				dataObject.updateRow(row);
			}
			// One write saves every row's flag change together.
			PersistenceHandler.updateSkipMSPCriteria(dataObject);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while refreshing the notifications of this server", e);
		}
	}
}
