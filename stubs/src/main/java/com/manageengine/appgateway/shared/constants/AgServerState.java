// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.shared.constants;

/**
 * State of a gateway as stored in AppGatewayServerDetails.state.
 */
public enum AgServerState {
    DISABLED(0L, "Disabled"),
    CREATED(1L, "Created"),
    ENABLED(2L, "Enabled"),
    CONNECTED(3L, "Connected"),
    DISCONNECTED(4L, "Disconnected");

    private final Long code;
    private final String text;

    AgServerState(Long code, String text) {
        this.code = code;
        this.text = text;
    }

    public Long get() {
        return code;
    }

    /** The state of a stored code; an unknown or null code reads as DISABLED. */
    public static AgServerState getInstance(Long code) {
        for (AgServerState state : values()) {
            if (state.code.equals(code)) {
                return state;
            }
        }
        return DISABLED;
    }

    public static String getString(Long code) {
        return getInstance(code).text;
    }
}
