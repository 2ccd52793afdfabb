// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.probe;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.admin.AgPersistence;
import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.manageengine.appgateway.shared.dataobjects.result.ResultObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gateway rows of AppGatewayServerDetails and the server nodes gateways are connected to.
 */
public class AgServerPersistence {
    private static final Logger LOGGER = Logger.getLogger(AgServerPersistence.class.getName());
    static final String TABLE = "AppGatewayServerDetails";

    /** The gateway's row, or null. */
    static Row getRow(Long gatewayId) throws Exception {
        DataObject dataObject = AgPersistence.getDataObject(TABLE, new Criteria(Column.getColumn(TABLE, "serverid"), gatewayId, QueryConstants.EQUAL));
        return dataObject.containsTable(TABLE) ? dataObject.getFirstRow(TABLE) : null;
    }

    /** Whether the program marked the gateway service as set up (APPGATEWAYCONFIG). */
    public static boolean isAgCliInitialized() {
        try {
            DataObject dataObject = AgPersistence.getDataObject("APPGATEWAYCONFIG",
                    new Criteria(Column.getColumn("APPGATEWAYCONFIG", "CONFKEY"), "ISAPPGATEWAYSERVICE_INITIALIZED", QueryConstants.EQUAL));
            return dataObject.containsTable("APPGATEWAYCONFIG")
                    && "true".equals(dataObject.getFirstRow("APPGATEWAYCONFIG").getString("CONFVALUE"));
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Cannot read the gateway setup flag: {0}", exception.getMessage());
            return false;
        }
    }

    public static Long getConnectedPamServerId(Long gatewayId) {
        return AgServerSessionAPI.serverNodeOf(gatewayId);
    }

    public static Long getAnyConnectedPamServerId() {
        return AgServerSessionAPI.anyServerNode();
    }

    public static String getOsTypeOfAppGateway(Long gatewayId) throws Exception {
        Row row = getRow(gatewayId);
        return row == null ? null : row.getString("osType");
    }

    /** The stored state code; a failed result when the gateway does not exist. */
    public static ResultObject<Long> getGatewayStatus(Long gatewayId) {
        try {
            Row row = getRow(gatewayId);
            if (row == null) {
                return new ResultObject<Long>(false).setMessage("No gateway " + gatewayId);
            }
            return new ResultObject<>(true, row.getLong("state"));
        } catch (Exception exception) {
            return new ResultObject<Long>(false).setMessage(exception.getMessage()).setException(exception);
        }
    }
}
