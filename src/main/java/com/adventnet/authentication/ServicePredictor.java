package com.adventnet.authentication;

import com.adventnet.authentication.service.AuthenticationService;
import com.adventnet.passtrix.utils.StandAloneUtils;

/**
 * Authentication service that is started and stopped only when not running in
 * the cloud.
 */
public class ServicePredictor extends AuthenticationService {

    /**
     * Outside the cloud this defers to the inherited service; in cloud mode start and stop return
     * without effect.
     */
    public void start() throws Exception {
        if (!StandAloneUtils.IS_CLOUD) {
            super.start();
        }
    }

    public void stop() throws Exception {
        if (!StandAloneUtils.IS_CLOUD) {
            super.stop();
        }
    }
}
