/*
 * Counts rows in Ptrx_UserStatus whose STATUS is "DISABLED" and whose UPDATEDUSER is -1, and shows
 * the count as a bell alert that opens a dialog listing them. getTotalCount recounts with a query.
 * getNotificationCountForAction gives the +1, -1 or 0 change for one insert, update or delete, so
 * the cached count can follow row changes without a new query.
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

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NoOfImportedUsersDisabled extends AbstractBellCommon {
	
	public NoOfImportedUsersDisabled(String notificationName) {
        super(Collections.singletonList("Ptrx_UserStatus"), notificationName, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.PASSWORD_ALERTS,  NotificationActionType.SHOW_IN_DIALOG,
        new String[]{ "ActiveDirectory"},"icon-user-disabled");
        // Column 2 is read as the STATUS string. Updates change the count only when this column
        // changes.
        this.columnIndexForUpdate = 2;
        this.levelClass="notification-level-orange";
	}
	
    @Override
    public long getTotalCount(Long userId) throws Exception{
    	    	
    	    	 Criteria disabledUserCr = new Criteria(new Column("Ptrx_UserStatus", "UPDATEDUSER"), -1, QueryConstants.EQUAL);
    	    	 disabledUserCr = disabledUserCr.and(new Column("Ptrx_UserStatus", "STATUS"), "DISABLED", QueryConstants.EQUAL);
    	    	 // Same two conditions as the per-row check below, counted on the STATUS column.
    	    	 return PersistenceHandler.getRowCount("Ptrx_UserStatus", disabledUserCr, "STATUS");
	    	     
    }
    
    @Override
    public long getNotificationCountForAction(Row row, int dmlAction, List<Row> rows) throws Exception{
    	 
    	Object updatedUser = row.get("UPDATEDUSER");
	    // UPDATEDUSER is turned into a long so that it can be compared with -1.
	    long userstatus = PushNotificationUtil.getValueByLong(updatedUser);
	    String status = (String)row.get(this.columnIndexForUpdate);
    
	    // A row counts only when both hold: UPDATEDUSER is -1 and STATUS is exactly "DISABLED".
	    boolean condition = userstatus == -1L && "DISABLED".equals(status);
	    
    		switch(dmlAction) {
    			case 1: // insert
    				return  condition  ?  1L : 0L;
    			case 2: // update
    				
		    		boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, this.columnIndexForUpdate);
		    		String oldStatus = (String)row.getOriginalValue(this.columnIndexForUpdate);
		    		// The old status is tested with the current UPDATEDUSER, not its original
		    		// value.
		    		boolean condition1 = userstatus == -1L && "DISABLED".equals(oldStatus);
		    		
		    		// With UPDATEDUSER at -1, "ACTIVE" to "DISABLED" gives +1 and "DISABLED" to
		    		// "ACTIVE" gives -1. Any row whose UPDATEDUSER is not -1 gives 0.
		    		return  isColumnUpdate ?  (condition ? 1L : condition1 ? -1L : 0L) : 0L;
		    		
    			case 3: // delete
    				// Deleting a row that was counted lowers the total.
    				return  condition ? -1L  : 0L;
    			default:
    				return 0L;
    			}
    }
    @Override
    public String getDescription(long count) throws Exception {
    	
		// Counts above 1 use the plural message, and 0 or 1 the singular.
		return 
		I18NUserUtil.getMsg(count > 1 ? ".index.notification.imported_users_disabled" : ".index.notification.imported_user_disabled", new Object[]{count});
    }
    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
    

        // Opens importedUserDeleted.ec in a dialog with the localized "imported users disabled"
        // title.
        return PushNotificationUtil.getShowInDialogParams("/importedUserDeleted.ec", 600, I18NUserUtil.getMsg("pmp.mid.imported_users_disabled"));
    }
}
