/*
 * Reads and writes application gateway records through the persistence layer for UI and task
 * bookkeeping. It lists rows of AppGatewayServerDetails as JSON objects sorted by server name and
 * translates between gateway id and name. It links gateway tasks to audit and user rows, records a
 * failure audit for an expired task, and reads the netty port from Amp_GateWay. It also holds two
 * lists of resource type names, built once at class load, that the gateway does not support. Most
 * methods catch exceptions, log them and return an empty list, null, 0L or a default port instead
 * of failing.
 */
package com.adventnet.passtrix.appgateway.general;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskUtils;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.admin.AgPersistence;
import com.manageengine.appgateway.cli.components.task.AgTaskCacheUtilFactory;
import com.manageengine.appgateway.cli.components.task.AgTaskPersistence;
import com.manageengine.appgateway.shared.constants.AgServerState;
import com.manageengine.appgateway.shared.constants.task.AgTaskState;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class AppgatewayUIUtils {

    private static final Logger LOGGER = Logger.getLogger(AppgatewayUIUtils.class.getName());
    /**
     * Carries both display names and lowercase keys for the iLO and IOS types, so a contains check
     * matches either spelling; it must be initialised before the static block below, which copies
     * it.
     */
    public static final List<String> UNSUPPORTED_APPGATEWAY_LIST = new ArrayList<>(Arrays.asList("Kubernetes","Cisco IOS","Cisco PIX", "Cisco Cat OS","HP iLO","ciscoios","hpilo"));
    /**
     * Assigned once in the static block: the four Windows entries followed by the seven entries
     * above, 11 in all, wrapped as an unmodifiable list.
     */
    public static final List<String> LINUX_UNSUPPORTED_APPGATEWAY_LIST;

    static {
        List<String> linuxUnsupportedList = new ArrayList<>(Arrays.asList(
                "Windows",
                "WindowsDomain",
                "windows",
                "windowsdomain"
        ));

        // Depends on textual initializer order: UNSUPPORTED_APPGATEWAY_LIST is already filled when
        // this runs. addAll copies its elements, so later changes to that list do not appear in
        // the Linux list.
        linuxUnsupportedList.addAll(UNSUPPORTED_APPGATEWAY_LIST);

        // The wrapper blocks changes through this field, and the backing list is local to the
        // block, so no other reference can alter it.
        LINUX_UNSUPPORTED_APPGATEWAY_LIST = Collections.unmodifiableList(linuxUnsupportedList);
    }

    /**
     * Builds one JSON object per gateway row with keys agName, agId, isConnected, agStatus and
     * ag_Description, in the server-name order set by getAllGatewayDetailsDO. An empty list comes
     * back when the table has no rows.
     */
    public static ArrayList<JSONObject> getAllGatewayDetails() {
        ArrayList<JSONObject> gatewayDetails = new ArrayList<>();
        try {
            DataObject dataObject = getAllGatewayDetailsDO();
            if (!dataObject.isEmpty() && dataObject.containsTable("AppGatewayServerDetails")) {
                dataObject.getRows("AppGatewayServerDetails").forEachRemaining(obj -> {
                    Row row = (Row)obj;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("agName", row.get("servername"));
                    jsonObject.put("agId", row.get("serverid"));
                    Long status = (Long)row.get("state");
                    // isConnected is true only for the CONNECTED state; any other state, including
                    // ENABLED or DISCONNECTED, gives false here, unlike the dropdown variant.
                    if(AgServerState.getInstance(status) == AgServerState.CONNECTED) {
                        jsonObject.put("isConnected", true);
                    }else {
                        jsonObject.put("isConnected", false);
                    }
                    jsonObject.put("agStatus", AgServerState.getString(status));
                    jsonObject.put("ag_Description", row.get("description"));
                    gatewayDetails.add(jsonObject);
                });
            }
        } catch (Exception exception) {
            // The message is logged at INFO and the stack trace only at FINEST. Objects added
            // before the failure stay in the returned list, so a failure on the third row still
            // returns the first two gateways.
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
        return gatewayDetails;
    }

    /**
     * Same query as getAllGatewayDetails, but it keeps only rows whose state is above 1 and
     * reports isEnabled instead of isConnected. A row with state 1 is left out, while state 2 is
     * kept.
     */
    public static ArrayList<JSONObject> getAllGatewayDetailsForDropdown() {
        ArrayList<JSONObject> gatewayDetails = new ArrayList<>();
        try {
            DataObject dataObject = getAllGatewayDetailsDO();
            if (!dataObject.isEmpty() && dataObject.containsTable("AppGatewayServerDetails")) {
                dataObject.getRows("AppGatewayServerDetails").forEachRemaining(obj -> {
                    Row row = (Row)obj;
                    Long status = (Long)row.get("state");
                    // Auto-unboxing of a null state throws NullPointerException; the outer catch
                    // handles it and stops the iteration, so the gateways after that row are
                    // missing from the result.
                    if(status > 1){
                        AgServerState agStat =  AgServerState.getInstance(status);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("agName", row.get("servername"));
                        jsonObject.put("agId", row.get("serverid"));
                        jsonObject.put("agStatus", AgServerState.getString(status));
                        jsonObject.put("ag_Description", row.get("description"));
                        gatewayDetails.add(jsonObject);
                        // The object was already added to the list, but the list holds the same
                        // reference, so isEnabled still appears in the returned entry. It is true
                        // for CONNECTED, ENABLED and DISCONNECTED.
                        if(agStat == AgServerState.CONNECTED || agStat == AgServerState.ENABLED || agStat == AgServerState.DISCONNECTED){
                            jsonObject.put("isEnabled", true);
                        } else {
                            jsonObject.put("isEnabled", false);
                        }
                    }
                });
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
        return gatewayDetails;
    }

    /**
     * Selects every column of AppGatewayServerDetails with a sort on servername. Both list methods
     * share it, so their results come back in the same order.
     */
    private static DataObject getAllGatewayDetailsDO() throws DataAccessException {
        SelectQuery queryImpl = new SelectQueryImpl(new Table("AppGatewayServerDetails"));
        queryImpl.addSelectColumn(Column.getColumn("AppGatewayServerDetails","*"));
        queryImpl.addSortColumn(new SortColumn(Column.getColumn("AppGatewayServerDetails", "servername"), true));
        return PersistenceHandler.persistence.get(queryImpl);
    }

    /**
     * Get the application gateway name from id
     * @param appGatewayId
     * @return the app gateway name
     * @throws DataAccessException
     */
    public static String getAppGatewayName(Long appGatewayId) throws DataAccessException {
        // The persistence fetch sits outside the try, so a DataAccessException from it reaches the
        // caller; only errors while reading the row are caught.
        Criteria criteria = new Criteria(Column.getColumn("AppGatewayServerDetails","serverid"), appGatewayId, 0);
        DataObject dataObj = AgPersistence.getDataObject("AppGatewayServerDetails", criteria);
        // Stays null when no matching row exists or reading the row fails, so callers must handle
        // a null name.
        String appgatewayName = null;
        try {
            if(dataObj.containsTable("AppGatewayServerDetails")) {
                Row row = dataObj.getRow("AppGatewayServerDetails");
                appgatewayName = row.getString("servername");
            }
        }
        catch(Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occured,could not fetch gatewayname from id {0}", exception);
        }
        return appgatewayName;
    }

    /**
     * Get the application gateway id from name
     * @param appGatewayName
     * @return the app gateway id
     * @throws DataAccessException
     */
    public static Long getAppGatewayId(String appGatewayName) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("AppGatewayServerDetails","servername"), appGatewayName, 0);
        DataObject dataObj = AgPersistence.getDataObject("AppGatewayServerDetails", criteria);
        // Defaults to 0L rather than null, so an unknown name or a read error returns 0; callers
        // cannot tell that apart from a real id of 0.
        Long appGatewayId = 0L;
        try {
            if(dataObj.containsTable("AppGatewayServerDetails")) {
                Row row = dataObj.getRow("AppGatewayServerDetails");
                appGatewayId = row.getLong("serverid");
            }
        }
        catch(Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occured,could not fetch gatewayname from id {0}", exception);
        }
        return appGatewayId;
    }

    /**
     * Links a UI-level task to a user audit entry. It takes AUDITID from the audit object and
     * looks up UITASKID for the given gateway TASKID, then inserts a row into
     * Ptrx_AppGatewayTaskAuditMapping. Nothing is written when the audit object is null or no task
     * row matches. Persistence errors propagate to the caller.
     */
    public static void mapAppGatewayTaskAndAudit(Long taskId,DataObject auditDobj) throws Exception{
        Long auditId = null, uiTaskId = null;

        if(auditDobj != null) {
            Row auditrow = auditDobj.getRow("Ptrx_UserAudit");
            auditId = auditrow.getLong("AUDITID");

            Criteria criteria = new Criteria(Column.getColumn("APPGATEWAYTASKDETAILS", "TASKID"), taskId, 0);
            DataObject dataObject = AgPersistence.getDataObject("APPGATEWAYTASKDETAILS", criteria);
            if(dataObject.containsTable("APPGATEWAYTASKDETAILS")) {
                Row taskrow = dataObject.getRow("APPGATEWAYTASKDETAILS");
                uiTaskId = taskrow.getLong("UITASKID");
            }
        }

        if(auditId != null && uiTaskId != null){
            // The mapping stores the UI task id from APPGATEWAYTASKDETAILS, not the gateway taskId
            // passed in.
            Row row = new Row("Ptrx_AppGatewayTaskAuditMapping");
            row.set("TASKID", uiTaskId);
            row.set("AUDITID", auditId);
            AgPersistence.insertRow(row);
        }
    }

    /**
     * Records a failure audit for a task that expired while its gateway was inactive, then retires
     * the task. Any exception along the way is logged at INFO and ends the sequence, leaving later
     * steps undone.
     */
    public static void captureResourceAudit(Long gatewayId,Long taskId,String cause) {
        try {
            LOGGER.log(Level.INFO, "task expired since application gateway - {0} is in inactive state for taskId {1}",new Object[]{gatewayId, taskId});
            // The task JSON must be read from the cache here, before clearTaskDataAfterRestart
            // below discards the cached data.
            JSONObject inputJson = AgTaskCacheUtilFactory.getInstance().getTaskDataInCache(taskId,"TaskDetailsCF").getJSONObject("agTaskJson");
            JSONObject taskDetails = AgTaskPersistence.getTaskDetailsForAudit(taskId, gatewayId);
            // The org id is put in the thread-local before the audit call so that
            // captureAuditForFailure runs in the task's organisation context.
            AppGatewayServerUtils.setOrgIdInThreadLocal(inputJson.optString("orgId"));
            AgTaskCacheUtilFactory.getInstance().clearTaskDataAfterRestart(taskId, gatewayId);
            AppGatewayTaskUtils.captureAuditForFailure(inputJson, taskDetails, gatewayId, cause);
            // Moving the task to the deleted table as FAILED comes last, so a failure in an
            // earlier step leaves the task where it was.
            AgTaskPersistence.moveToDeletedTable(new Long[]{taskId}, AgTaskState.FAILED);
        } catch(Exception exception) {
            LOGGER.log(Level.INFO, "Exception in resourceAudit via appGateway " + exception);
        }
    }

    /**
     * Inserts one Ptrx_AppGatewayTaskUserMapping row pairing the UI task id with the current user
     * id from PasstrixliteUtil, written through update on a new data object. Errors are logged and
     * swallowed, so a failed insert leaves the task without a user mapping and callers are not
     * told.
     */
    public static void mapTaskIdUserId(Long uiTaskId) {
        try {
            DataObject dataObject = PersistenceHandler.getNewDO();
            Row row = new Row("Ptrx_AppGatewayTaskUserMapping");
            row.set("UITASKID", uiTaskId);
            Long userId = PasstrixliteUtil.getUserId();
            row.set("USERID", userId);
            dataObject.addRow(row);
            PersistenceHandler.update(dataObject);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "[AppgatewayUIUtils]|[mapTaskIdUserId] : ",  new Object[]{exception.getMessage()});
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Reads the nettyPort attribute's DATA value from Amp_GateWay and parses it as an int. For
     * example, "9000" gives 9000, while a missing row, a value such as "abc" or a database error
     * all return the default 8289.
     */
    public static int getNettyPort() {
        int nettyPort = 8289;
        try {
            DataObject dObj = PersistenceHandler.getObjects("Amp_GateWay", new Criteria(Column.getColumn("Amp_GateWay","GATEWAY_ATTRIBUTE"),"nettyPort",0));
            if(!dObj.containsTable("Amp_GateWay")) {
                // Thrown on purpose so that a missing attribute goes through the same SEVERE
                // logging as other failures and the default port is kept.
                throw new Exception("nettyPort not configured in Amp_GateWay table");
            }
            nettyPort = Integer.parseInt((String) dObj.getFirstValue("Amp_GateWay","DATA"));
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return nettyPort;
    }

}
