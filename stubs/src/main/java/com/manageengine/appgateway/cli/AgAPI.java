// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli;

import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.components.task.AgTaskEngine;
import com.manageengine.appgateway.cli.resources.interfaces.work.AgAccountPasswordFetcher;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.constants.AgServerState;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.result.ResultObject;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The gateway's entry points for the program.
 */
public class AgAPI {

    public static final Consumer<AgTaskDataObject> submitTask = AgTaskEngine::submit;

    public static final Consumer<AppgatewayTaskResult> registerResultHandler = AgTaskEngine::registerHandler;

    public static final Consumer<AgAccountPasswordFetcher> registerPasswordFetcher = AgTaskEngine::setPasswordFetcher;

    public static final Function<AGServerDetails, ResultObject<AGServerDetails>> addServer = AgServerAPI::addServer;

    public static final Function<AGServerDetails, ResultObject<AGServerDetails>> editServer = AgServerAPI::editServer;

    public static final Function<Long, AgServerState> getServerState = AgServerAPI::getServerState;
}
