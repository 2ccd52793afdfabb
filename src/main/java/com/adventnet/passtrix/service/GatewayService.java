/*
 * Service lifecycle hook that starts the gateway by posting a GatewayThreadJob to the threads API
 * and stops it through SparkGateway. Start does nothing in cloud mode or when the GATEWAYSERVICE
 * setting is off, and create and destroy are empty.
 */
package com.adventnet.passtrix.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.runnable.GatewayThreadJob;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.toremote.gateway.SparkGateway;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to start the gateway service
 *
 */
public class GatewayService implements Service {

    private static Logger logger = Logger.getLogger(GatewayService.class.getName());

    public void create(DataObject d)throws Exception {

    }
    public void start() throws Exception {
        if (StandAloneUtils.IS_CLOUD) {
            // skipCloudStart is always true, so cloud mode always returns here.
            boolean skipCloudStart = true;
            if (skipCloudStart) {
                return;
            }
        }
        if(!PMPUtils.isSettingEnabled("GATEWAYSERVICE"))
        {
            logger.log(Level.INFO, "Gateway service is disabled by the user. So skipping startup procedures");
            return;
        }
        /**
         * The gateway job is posted to the threads API and runs asynchronously
         */
        GatewayThreadJob job = new GatewayThreadJob();
        PasstrixAPIFactory.getThreadsApi().postNewJob(job,1L);

    }

    public void stop() throws Exception {
        // This runs even when start skipped posting the job, since no field records whether the
        // gateway was started.
        SparkGateway.stop();

    }

    public void destroy()throws Exception {

    }

}
