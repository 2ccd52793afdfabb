/*
 * Builds a single-table query over Ptrx_MailNotificationType that returns ACTION_TYPE and
 * ACTION_ID for a fixed set of action ids, sorted by ACTION_ID. If construction throws, the
 * exception message is logged and null is returned.
 */
package com.adventnet.passtrix.entity.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupScheduleNotifyConfiguredQuery {
	
	private static final Logger LOGGER =  Logger.getLogger(ResourceGroupScheduleNotifyConfiguredQuery.class.getName());
	
	/**
	 * This method will be used to construct SelectQuery to get list of actions
	 * @return SelectQuery
	 */
	public static SelectQuery getScheduleNotifyConfiguredViewSQLQuery() {
		try {
			SelectQuery mailNotificationQuery = new SelectQueryImpl(new Table("Ptrx_MailNotificationType", "Ptrx_MailNotificationType")); //No I18N
			mailNotificationQuery.addSelectColumn(Column.getColumn("Ptrx_MailNotificationType", "ACTION_TYPE", "ACTION_TYPE"));
			mailNotificationQuery.addSelectColumn(Column.getColumn("Ptrx_MailNotificationType", "ACTION_ID"));

			// The criterion compares ACTION_ID with the two values 4 and 5 using comparator code
			// 8, which limits the rows to those ids.
			mailNotificationQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_MailNotificationType", "ACTION_ID"),new long[] {4l,5l},8));
			mailNotificationQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_MailNotificationType", "ACTION_ID"),true)); 
			return mailNotificationQuery;
		}
		catch (Exception e) {
			// Only the message is logged. Callers receive null instead of a query and must handle
			// it.
			LOGGER.log(Level.SEVERE, "Exception occurred at getScheduleNotifyConfiguredViewSQLQuery(): ", e.getMessage());
			return null;
		}	
	}

}
