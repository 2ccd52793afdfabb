// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.probe;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.admin.AgPersistence;
import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.manageengine.appgateway.shared.constants.AgServerState;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.result.ResultObject;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creating, editing and reading gateways. A new gateway starts in CREATED state until it connects
 * with its one-time token.
 */
public class AgServerAPI {
    private static final Logger LOGGER = Logger.getLogger(AgServerAPI.class.getName());
    private static final String TABLE = AgServerPersistence.TABLE;

    static AGServerDetails fromRow(Row row) {
        AGServerDetails details = new AGServerDetails(row.getString("servername"), row.getString("description"),
                row.getString("hostname"), row.getString("pamhostname"), row.getLong("serverid"));
        details.setAuthToken(row.getString("authtoken"));
        details.setOneTimeToken(row.getString("onetimetoken"));
        details.setState(row.getLong("state"));
        details.setOsType(row.getString("osType"));
        details.setVersion(row.getString("version"));
        return details;
    }

    public static ResultObject<AGServerDetails> getServerDetails(Long gatewayId) {
        try {
            Row row = AgServerPersistence.getRow(gatewayId);
            if (row == null) {
                return new ResultObject<AGServerDetails>(false).setMessage("No gateway " + gatewayId).setStatusCode(404L);
            }
            return new ResultObject<>(true, fromRow(row)).setStatusCode(200L);
        } catch (Exception exception) {
            return new ResultObject<AGServerDetails>(false).setMessage(exception.getMessage()).setException(exception).setStatusCode(500L);
        }
    }

    private static boolean isNameTaken(String name, Long exceptId) throws Exception {
        DataObject dataObject = AgPersistence.getDataObject(TABLE, new Criteria(Column.getColumn(TABLE, "servername"), name, QueryConstants.EQUAL));
        if (!dataObject.containsTable(TABLE)) {
            return false;
        }
        Iterator<?> rows = dataObject.getRows(TABLE);
        while (rows.hasNext()) {
            if (!((Row) rows.next()).getLong("serverid").equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    private static Long nextId() throws Exception {
        DataObject dataObject = AgPersistence.getDataObject(AgPersistence.getSelectQueryInstance(TABLE));
        long max = 0;
        if (dataObject.containsTable(TABLE)) {
            Iterator<?> rows = dataObject.getRows(TABLE);
            while (rows.hasNext()) {
                max = Math.max(max, ((Row) rows.next()).getLong("serverid"));
            }
        }
        return max + 1;
    }

    private static String missing(AGServerDetails details) {
        if (details.serverName() == null || details.serverName().trim().isEmpty()) {
            return "Gateway name is required";
        }
        if (details.hostName() == null || details.hostName().trim().isEmpty()) {
            return "Gateway host name is required";
        }
        return null;
    }

    public static synchronized ResultObject<AGServerDetails> addServer(AGServerDetails details) {
        try {
            String problem = missing(details);
            if (problem != null) {
                return new ResultObject<>(false, details).setMessage(problem).setStatusCode(400L);
            }
            if (isNameTaken(details.serverName(), null)) {
                return new ResultObject<>(false, details).setMessage("A gateway named " + details.serverName() + " exists").setStatusCode(409L);
            }
            details.setServerId(nextId());
            details.setState(AgServerState.CREATED.get());
            Row row = new Row(TABLE);
            row.set("serverid", details.serverId());
            row.set("servername", details.serverName());
            row.set("description", details.description());
            row.set("hostname", details.hostName());
            row.set("pamhostname", details.pamHostName());
            row.set("authtoken", details.authToken());
            row.set("onetimetoken", details.oneTimeToken());
            row.set("state", details.state());
            AgPersistence.insertRow(row);
            return new ResultObject<>(true, details).setMessage("Gateway added").setStatusCode(200L);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Cannot add gateway: {0}", exception.getMessage());
            return new ResultObject<>(false, details).setMessage(exception.getMessage()).setException(exception).setStatusCode(500L);
        }
    }

    /** Changes name, description, host names and tokens of an existing gateway. */
    public static synchronized ResultObject<AGServerDetails> editServer(AGServerDetails details) {
        try {
            String problem = missing(details);
            if (problem != null) {
                return new ResultObject<>(false, details).setMessage(problem).setStatusCode(400L);
            }
            DataObject dataObject = AgPersistence.getDataObject(TABLE, new Criteria(Column.getColumn(TABLE, "serverid"), details.serverId(), QueryConstants.EQUAL));
            if (!dataObject.containsTable(TABLE)) {
                return new ResultObject<>(false, details).setMessage("No gateway " + details.serverId()).setStatusCode(404L);
            }
            if (isNameTaken(details.serverName(), details.serverId())) {
                return new ResultObject<>(false, details).setMessage("A gateway named " + details.serverName() + " exists").setStatusCode(409L);
            }
            Row row = dataObject.getFirstRow(TABLE);
            row.set("servername", details.serverName());
            row.set("description", details.description());
            row.set("hostname", details.hostName());
            row.set("pamhostname", details.pamHostName());
            row.set("authtoken", details.authToken());
            row.set("onetimetoken", details.oneTimeToken());
            dataObject.updateRow(row);
            AgPersistence.updateDataObject(dataObject);
            return new ResultObject<>(true, details).setMessage("Gateway updated").setStatusCode(200L);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Cannot edit gateway: {0}", exception.getMessage());
            return new ResultObject<>(false, details).setMessage(exception.getMessage()).setException(exception).setStatusCode(500L);
        }
    }

    /** CONNECTED while the gateway's connection is open, else the stored state. */
    public static AgServerState getServerState(Long gatewayId) {
        if (AgServerSessionAPI.connectedGatewayIds().contains(gatewayId)) {
            return AgServerState.CONNECTED;
        }
        ResultObject<Long> status = AgServerPersistence.getGatewayStatus(gatewayId);
        if (!status.status()) {
            throw new IllegalArgumentException(status.message());
        }
        return AgServerState.getInstance(status.resultData());
    }
}
