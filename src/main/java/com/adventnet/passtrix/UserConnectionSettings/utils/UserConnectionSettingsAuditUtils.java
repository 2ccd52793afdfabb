/*
 * Builds audit records for changes to a user's connection settings and writes them to the user
 * audit log. Each set...AuditDetails method compares a stored row with the incoming settings. It
 * returns a "configured" record when the stored value is null, null when nothing changed, and a
 * "modified" record when the value differs. putUserAudit takes a list of these results, skips the
 * nulls, and logs each remaining record under the settings' user name and the current login's name
 * and host.
 */
package com.adventnet.passtrix.UserConnectionSettings.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserConnectionSettings.UserConnectionConstants;
import com.adventnet.passtrix.UserConnectionSettings.entity.AuditDetails;
import com.adventnet.passtrix.UserConnectionSettings.entity.UserConnectionSettingsInfo;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.Row;

import java.util.List;
import java.util.logging.Logger;

public class UserConnectionSettingsAuditUtils {
	private static final Logger LOGGER = Logger.getLogger(UserConnectionSettingsAuditUtils.class.getName());
	private static UserConnectionSettingsAuditUtils instance;
	/**
	 * The class has no per-instance state, so any object returned here behaves the same.
	 */
	public static UserConnectionSettingsAuditUtils getInstance(){
		return instance == null ? new UserConnectionSettingsAuditUtils() : instance;
	}

	public AuditDetails setKeyBoardAuditDetails(Row resultRow, UserConnectionSettingsInfo userConnectionSettingsInfo){
		// A null keyboard column means no layout was stored before, so the message reads as a
		// first addition and names only the new layout.
		if(resultRow.getLong("keyboard")==null)
		{
			AuditDetails auditDetails= new AuditDetails();
			auditDetails.setAuditMessage(UserConnectionConstants.JSONConstants.AUDIT_ADDED_SUCCESSFUL.apply(UserConnectionConstants.keyboard.getKeyboardLayoutName(String.valueOf(userConnectionSettingsInfo.getKeyBoardId()))));
			auditDetails.setOperationType(AuditConstants.userConnectionSettingsConfigured);
			return auditDetails;
		}
		else if(String.valueOf(resultRow.getLong("keyboard")).equals(userConnectionSettingsInfo.getKeyBoardId()))
		{
			return null;
		}
		else {
			// Both ids are turned into layout names so the message shows the change from the old
			// layout to the new one.
			String oldKeyboardLayout=UserConnectionConstants.keyboard.getKeyboardLayoutName(String.valueOf(resultRow.getLong("keyboard")));
			String newKeyboardLayout= UserConnectionConstants.keyboard.getKeyboardLayoutName(userConnectionSettingsInfo.getKeyBoardId());
			AuditDetails auditDetails= new AuditDetails();
			auditDetails.setAuditMessage(UserConnectionConstants.JSONConstants.AUDIT_UPDATED_SUCCESSFUL.apply(oldKeyboardLayout,newKeyboardLayout));
			auditDetails.setOperationType(AuditConstants.userConnectionSettingsModified);
			return auditDetails;
		}
	}

	public AuditDetails setMultiMonitorAuditDetails(Row resultRow, UserConnectionSettingsInfo userConnectionSettingsInfo){
		// A null flag means nothing was stored yet, so the record is a first configuration
		// carrying the new state.
		if(resultRow.getBoolean("is_Multi_Monitor")==null)
		{
			AuditDetails auditDetails= new AuditDetails();

			String operation=userConnectionSettingsInfo.isMultiMonitorEnabled()?"Enabled":"Disabled";
			auditDetails.setAuditMessage(UserConnectionConstants.JSONConstants.MULTI_MONITOR_AUDIT.apply(operation));
			auditDetails.setOperationType(AuditConstants.userConnectionSettingsConfigured);
			return auditDetails;
		}
		else if(resultRow.getBoolean("is_Multi_Monitor")==userConnectionSettingsInfo.isMultiMonitorEnabled())
		{
			return null;
		}
		else {
			AuditDetails auditDetails= new AuditDetails();
			// Only the new state, Enabled or Disabled, goes into the message, the same text used
			// for a first configuration.
			String operation=userConnectionSettingsInfo.isMultiMonitorEnabled()?"Enabled":"Disabled";
			auditDetails.setOperationType(AuditConstants.userConnectionSettingsModified);
			auditDetails.setAuditMessage(UserConnectionConstants.JSONConstants.MULTI_MONITOR_AUDIT.apply(operation));
			return auditDetails;
		}
	}

	public void putUserAudit(List<AuditDetails> auditDetails,UserConnectionSettingsInfo userConnectionSettingsInfo) {
		// Null entries come from unchanged settings and are skipped.
		for (AuditDetails auditDetail : auditDetails) {
			if (auditDetail != null)
				try {
					PersistenceHandler.userAudit(PMPUtils.getUserName(userConnectionSettingsInfo.getUserId()), AuthUtil.getUserCredential().getLoginName(), ClientUtil.getRemoteHost(AuthUtil.getUserCredential().getHostName()), auditDetail.getOperationType(), auditDetail.getAuditMessage());
				} catch (Exception exception) {
					LOGGER.severe("Exception while logging user audit: " + exception.getMessage());
				}
		}
	}

}
