// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.resources.dto;

/**
 * The state and result text of a task that a caller waits for by its random id.
 */
public class AGTaskResponseDO {
    private final String randomId;
    private final Integer state;
    private final String resultData;

    public AGTaskResponseDO(String randomId, Integer state, String resultData) {
        this.randomId = randomId;
        this.state = state;
        this.resultData = resultData;
    }

    public String getRandomId() {
        return randomId;
    }

    public Integer getState() {
        return state;
    }

    public String getResultData() {
        return resultData;
    }
}
