// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.admin.AgPersistence;
import com.manageengine.appgateway.cli.resources.dto.AGTaskResponseDO;
import com.manageengine.appgateway.shared.constants.task.AgTaskState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Where task states, audit details and awaited results are read and written.
 */
public class AgTaskPersistence {
    private static final Logger LOGGER = Logger.getLogger(AgTaskPersistence.class.getName());
    private static final Map<String, AGTaskResponseDO> RESPONSES = new ConcurrentHashMap<>();

    /** Closes the tasks with the given final state, without calling any handler. */
    public static void moveToDeletedTable(Long[] taskIds, AgTaskState state) {
        for (Long taskId : taskIds) {
            AgTaskEngine.close(taskId, state, null);
        }
    }

    /** "taskTypeName", "taskId", "gatewayId", "resourceName", "accountName" of the task; empty if unknown. */
    public static JSONObject getTaskDetailsForAudit(Long taskId, Long gatewayId) {
        return AgTaskEngine.auditDetails(taskId);
    }

    public static int getRunningTaskCount(Long gatewayId) {
        return AppGatewayRunningTasksManager.getInstance(gatewayId).getRunningTasksCount();
    }

    /** Version of each gateway as it reported it; 0.0 before it reported one. */
    public static Map<Long, Double> fetchAgVersionDetails() throws Exception {
        Map<Long, Double> versions = new HashMap<>();
        DataObject dataObject = AgPersistence.getDataObject(AgPersistence.getSelectQueryInstance("AppGatewayServerDetails"));
        if (dataObject.containsTable("AppGatewayServerDetails")) {
            Iterator<?> rows = dataObject.getRows("AppGatewayServerDetails");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                String version = row.getString("version");
                double value = 0.0;
                try {
                    value = version == null ? 0.0 : Double.parseDouble(version);
                } catch (NumberFormatException exception) {
                    LOGGER.log(Level.FINE, "Bad version {0} of gateway {1}", new Object[] { version, row.get("serverid") });
                }
                versions.put(row.getLong("serverid"), value);
            }
        }
        return versions;
    }

    /** Starts waiting for the result of the task sent with this random id. */
    public static void addAGTaskResult(String randomId) {
        RESPONSES.put(randomId, new AGTaskResponseDO(randomId, AgTaskState.WORK_CREATED.get(), null));
    }

    static void recordResult(String randomId, AgTaskState state, String resultData) {
        RESPONSES.put(randomId, new AGTaskResponseDO(randomId, state.get(), resultData));
    }

    /** The finished (completed or failed) results among the given random ids. */
    public static List<AGTaskResponseDO> fetchAGTaskResults(Set<String> randomIds) {
        List<AGTaskResponseDO> finished = new ArrayList<>();
        for (String randomId : randomIds) {
            AGTaskResponseDO response = RESPONSES.get(randomId);
            if (response != null && (AgTaskState.COMPLETED.get().equals(response.getState()) || AgTaskState.FAILED.get().equals(response.getState()))) {
                finished.add(response);
            }
        }
        return finished;
    }
}
