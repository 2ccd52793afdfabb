/*
 * Reads and writes one row per user in the Ptrx_User_Connection_Settings table and turns the
 * outcome into a JSON reply carrying a status flag. getUserConnectionModel loads the stored
 * keyboard id and multi-monitor flag, then lets the rdp.multimonitor.disable system property
 * override the monitor fields. updateUserConnSettings either updates the existing row or adds a
 * new one, persists it, and writes audit entries built from the row before its values are
 * replaced. Reply messages come from the UserConnectionConstants message lambdas.
 */
package com.adventnet.passtrix.UserConnectionSettings;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserConnectionSettings.entity.AuditDetails;
import com.adventnet.passtrix.UserConnectionSettings.entity.UserConnectionSettingsInfo;
import com.adventnet.passtrix.UserConnectionSettings.utils.UserConnectionSettingsAuditUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This class is used to DataBase related methods in UserConnectionSettings
 */
public class UserConnectionDbUtil {

    private static final Logger LOGGER = Logger.getLogger(UserConnectionDbUtil.class.getName());

    /**
     * This method is used to return UserConnectionModel is from the DB and put into the response JSONObject
     * @param userId
     * @return JSONObject
     */
    public static JSONObject getUserConnectionModel(final Long userId) {
        // Starts empty, so when no row exists the reply carries only needMultiMonitor and status,
        // e.g. {needMultiMonitor: true, status: true}.
        JSONObject userConnectionModel = new JSONObject();
        Boolean status = true;
        try {
            // Looks up rows whose USERID matches userId; only the first such row is read below.
            final DataObject resultObj = PersistenceHandler.getObjects("Ptrx_User_Connection_Settings", new Criteria(Column.getColumn("Ptrx_User_Connection_Settings", "USERID"), userId, 0));
            if ((resultObj != null) && resultObj.containsTable("Ptrx_User_Connection_Settings")) {
                final Row resultRow = resultObj.getFirstRow("Ptrx_User_Connection_Settings");
                userConnectionModel.put("keyboard", resultRow.get("keyboard").toString());
                userConnectionModel.put("isMultiMonitorEnabled", resultRow.getBoolean("is_Multi_Monitor"));
                userConnectionModel.put("needMultiMonitor", true);
            }
        } catch (Exception e) {
            // The failure is logged and reported as status false; the property check below still
            // runs, so the reply keeps the same shape.
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            status = false;
        }
        // The property wins over stored data: only the exact string true forces both flags to
        // false even when a row said otherwise, and the default false leaves stored values alone.
        if (PasstrixliteUtil.getSystemProperty("rdp.multimonitor.disable", "false").equals("true")) {
            userConnectionModel.put("isMultiMonitorEnabled", false);
            userConnectionModel.put("needMultiMonitor", false);
        } else if (!userConnectionModel.has("needMultiMonitor")) {
            userConnectionModel.put("needMultiMonitor", true);
        }

        userConnectionModel.put("status", status);
        return userConnectionModel;
    }

    /**
     * This method is used to update or add the UserConnectionModel into the DB and get the responseJSON.
     * @param userConnectionSettingsInfo
     * @return JSONObject
     */
    public static JSONObject updateUserConnSettings(final UserConnectionSettingsInfo userConnectionSettingsInfo) {
        // Defaults assume failure: if the query returns null, nothing is written and the reply has
        // status false with the exception message.
        Boolean status = false;
        String message = UserConnectionConstants.JSONConstants.ADD_UPDATE_EXCEPTION.get();
        String auditMessage = "";
        String operationType = "";
        JSONObject responseJSON = new JSONObject();
        Boolean isAuditObjNeeded = true;
        try {
            final DataObject resultObj = PersistenceHandler.getObjects("Ptrx_User_Connection_Settings", new Criteria(Column.getColumn("Ptrx_User_Connection_Settings", "USERID"), userConnectionSettingsInfo.getUserId(), 0));
            if (resultObj != null) {
                List<AuditDetails> auditDetails = new ArrayList<>();
                if (resultObj.containsTable("Ptrx_User_Connection_Settings")) {
                    final Row resultRow = resultObj.getFirstRow("Ptrx_User_Connection_Settings");
                    // The audit helpers get the row before its columns are overwritten below;
                    // moving these calls after the set calls would hand them the new values
                    // instead of the stored ones.
                    auditDetails.add(UserConnectionSettingsAuditUtils.getInstance().setKeyBoardAuditDetails(resultRow, userConnectionSettingsInfo));
                    auditDetails.add(UserConnectionSettingsAuditUtils.getInstance().setMultiMonitorAuditDetails(resultRow, userConnectionSettingsInfo));
                    message = UserConnectionConstants.JSONConstants.UPDATED_SUCCESSFULLY.get();
                    resultRow.set("USERID", userConnectionSettingsInfo.getUserId());
                    resultRow.set("keyboard", userConnectionSettingsInfo.getKeyBoardId());
                    resultRow.set("is_Multi_Monitor", userConnectionSettingsInfo.isMultiMonitorEnabled());
                    resultObj.updateRow(resultRow);
                } else {
                    // No stored row: a fresh, empty row goes to the audit helpers first, then is
                    // filled and added.
                    final Row resultRow = new Row("Ptrx_User_Connection_Settings");
                    auditDetails.add(UserConnectionSettingsAuditUtils.getInstance().setKeyBoardAuditDetails(resultRow, userConnectionSettingsInfo));
                    auditDetails.add(UserConnectionSettingsAuditUtils.getInstance().setMultiMonitorAuditDetails(resultRow, userConnectionSettingsInfo));
                    message = UserConnectionConstants.JSONConstants.ADDED_SUCCESSFULLY.get();
                    resultRow.set("USERID", userConnectionSettingsInfo.getUserId());
                    resultRow.set("keyboard", userConnectionSettingsInfo.getKeyBoardId());
                    resultRow.set("is_Multi_Monitor", userConnectionSettingsInfo.isMultiMonitorEnabled());
                    resultObj.addRow(resultRow);
                }
                // Audit entries are written only after the update returns; if it throws, the catch
                // skips auditing and reports failure.
                PersistenceHandler.update(resultObj);
                UserConnectionSettingsAuditUtils.getInstance().putUserAudit(auditDetails,userConnectionSettingsInfo);
                status = true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            status = false;
            // Resets the message, since a success text may already have been chosen before the
            // exception.
            message = UserConnectionConstants.JSONConstants.ADD_UPDATE_EXCEPTION.get();
        }
        responseJSON.put("status", status);
        responseJSON.put("message", message);
        return responseJSON;
    }
}
