/*
 * Drives the app gateway task flow against the test schema: a task is submitted through AgAPI,
 * taken by the gateway with fetchNextTask, then completed, refused or expired by AgTaskEngine. One
 * recording handler, registered once for the "EngineTestReset" type, captures every result and
 * failure. A stub password fetcher fills in the old password when work is handed out. Each test
 * makes its own gateway so that running counts and lookups stay apart, and every gateway made is
 * deleted after all tests.
 */
package com.manageengine.appgateway.cli.components.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.TestSchema;
import com.manageengine.appgateway.cli.AgAPI;
import com.manageengine.appgateway.cli.resources.dto.AGTaskResponseDO;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AgAccountPasswordFetcher;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.constants.AgServerState;
import com.manageengine.appgateway.shared.constants.task.AgTaskState;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.result.ResultObject;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AgTaskEngineTest {

    /**
     * Records what the engine reports for the task type it names. Both error callbacks append to
     * the same failures list.
     */
    private static final class Handler implements AppgatewayTaskResult {
        final List<AgTaskResultDO> results = new ArrayList<>();
        final List<AgTaskDataObject> failures = new ArrayList<>();

        @Override
        public String taskTypeName() {
            return "EngineTestReset";
        }

        @Override
        public void postProcessResult(AgTaskResultDO result) {
            results.add(result);
        }

        @Override
        public void handleTaskExecutionError(AgTaskDataObject task) {
            failures.add(task);
        }

        @Override
        public void handleSubTaskErrorPostProcess(AgTaskDataObject task) {
            failures.add(task);
        }
    }

    /**
     * Shared by all tests and never cleared, so assertions read the last entry rather than the
     * first.
     */
    private static final Handler HANDLER = new Handler();
    private static final List<Long> GATEWAYS = new ArrayList<>();

    @BeforeAll
    static void schema() throws Exception {
        TestSchema.apply();
        AgAPI.registerResultHandler.accept(HANDLER);
        // The fetcher writes into the agTaskJson object of the JSON it is given, so the value it
        // adds appears only in the work handed out. executeDependentTasks does nothing here.
        AgAPI.registerPasswordFetcher.accept(new AgAccountPasswordFetcher() {
            @Override
            public void fetchCurrentpassword(JSONObject taskJson) {
                taskJson.getJSONObject("agTaskJson").put("oldPassword", "current-" + taskJson.getString("taskTypeName"));
            }

            @Override
            public void executeDependentTasks(Long taskId) {
            }
        });
    }

    private static Long newGateway() {
        // A random name keeps each new gateway distinct across tests and runs.
        AGServerDetails details = new AGServerDetails("gw-" + UUID.randomUUID(), "test gateway", "127.0.0.1", "localhost");
        details.setAuthToken("token");
        ResultObject<AGServerDetails> added = AgAPI.addServer.apply(details);
        // The add result's message becomes the failure text.
        assertTrue(added.status(), added.message());
        assertEquals(AgServerState.CREATED, AgAPI.getServerState.apply(added.resultData().serverId()));
        // Recorded so that dropGateways can delete the row once all tests are done.
        GATEWAYS.add(added.resultData().serverId());
        return added.resultData().serverId();
    }

    @AfterAll
    static void dropGateways() throws Exception {
        // One prepared statement is reused for every id, with only the parameter rebound.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement("DELETE FROM AppGatewayServerDetails WHERE serverid = ?")) {
            for (Long gatewayId : GATEWAYS) {
                statement.setLong(1, gatewayId);
                statement.executeUpdate();
            }
        }
    }

    @Test
    void resultOfFetchedTaskReachesItsHandlerAndItsWaiter() {
        Long gatewayId = newGateway();
        // A randomId unique to the gateway lets fetchAGTaskResults find exactly this task later.
        JSONObject data = new JSONObject().put("accountId", 7L).put("randomId", "rnd-" + gatewayId);
        AgTaskDataObject task = new AgTaskDataObject(gatewayId, "EngineTestReset", data);
        AgAPI.submitTask.accept(task);
        assertEquals(1, AgTaskPersistence.getRunningTaskCount(gatewayId));
        // Completion is accepted only after the gateway has fetched the task, so this call changes
        // nothing and the task stays running.
        assertFalse(AgTaskEngine.completeTask(task.taskId(), new JSONObject()), "not taken by the gateway yet");

        JSONObject work = AgTaskEngine.fetchNextTask(gatewayId);
        assertEquals("current-EngineTestReset", work.getJSONObject("agTaskJson").getString("oldPassword"));
        assertFalse(data.has("oldPassword"), "passwords go only to the gateway's copy");
        // A fetched task is handed out once, and none is left for this gateway.
        assertNull(AgTaskEngine.fetchNextTask(gatewayId));

        assertTrue(AgTaskEngine.completeTask(task.taskId(), new JSONObject().put("isResetDone", true)));
        // The handler receives the original taskJson, not the copy with the password, together
        // with the output given to completeTask.
        AgTaskResultDO result = HANDLER.results.get(HANDLER.results.size() - 1);
        assertEquals(task.taskId(), result.taskId());
        assertEquals(gatewayId, result.appGatewayServerId());
        assertEquals(7L, result.taskJson().getLong("accountId"));
        assertTrue(result.workOutputData().getBoolean("isResetDone"));
        assertEquals(0, AgTaskPersistence.getRunningTaskCount(gatewayId));
        List<AGTaskResponseDO> done = AgTaskPersistence.fetchAGTaskResults(Collections.singleton("rnd-" + gatewayId));
        assertEquals(AgTaskState.COMPLETED.get(), done.get(0).getState());
    }

    @Test
    void tasksOfDisabledGatewayFailAtOnceAndWaitingTasksExpire() throws Exception {
        Long disabled = newGateway();
        // The engine reads this state when a task is submitted, as the immediate refusal below
        // shows.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement("UPDATE AppGatewayServerDetails SET state = ? WHERE serverid = ?")) {
            statement.setLong(1, AgServerState.DISABLED.get());
            statement.setLong(2, disabled);
            statement.executeUpdate();
        }
        AgTaskDataObject refused = new AgTaskDataObject(disabled, "EngineTestReset", new JSONObject());
        AgAPI.submitTask.accept(refused);
        // The refusal happens inside submitTask: the handler already holds the same task object,
        // with FAILED set on it.
        assertEquals(refused, HANDLER.failures.get(HANDLER.failures.size() - 1));
        assertEquals(AgTaskState.FAILED, refused.state().getState());
        assertNull(AgTaskEngine.fetchNextTask(disabled));

        Long away = newGateway();
        AgTaskDataObject waiting = new AgTaskDataObject(away, "EngineTestReset", new JSONObject());
        AgAPI.submitTask.accept(waiting);
        // This gateway never fetches, so its task waits in WORK_CREATED. With the default expiry,
        // a task submitted just now is kept.
        AgTaskEngine.expireTasks(away);
        assertEquals(AgTaskState.WORK_CREATED, AgTaskEngine.stateOf(waiting.taskId()), "not expired yet");
        // An expiry of zero minutes makes every waiting task count as expired. The property is
        // read when expireTasks runs and is cleared in finally, so later tests see the default.
        System.setProperty("appgateway.task.expiry.minutes", "0");
        try {
            AgTaskEngine.expireTasks(away);
        } finally {
            System.clearProperty("appgateway.task.expiry.minutes");
        }
        assertEquals("taskExpired", HANDLER.failures.get(HANDLER.failures.size() - 1).state().getMessage());
        // An expired task is removed, so stateOf no longer finds it and the gateway has nothing
        // running.
        assertNull(AgTaskEngine.stateOf(waiting.taskId()));
        assertEquals(0, AgTaskPersistence.getRunningTaskCount(away));
    }
}
