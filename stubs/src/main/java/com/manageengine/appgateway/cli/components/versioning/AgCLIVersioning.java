// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.versioning;

/**
 * Version of the gateway protocol this side speaks, and the first one with session (PSM) support.
 */
public class AgCLIVersioning {
    private static final Double VERSION = 5.0;
    private static final double PSM_SUPPORTED_VERSION = 5.0;

    public static Double getVersion() {
        return VERSION;
    }

    public static double getPSMSupportedVersion() {
        return PSM_SUPPORTED_VERSION;
    }
}
