/*
 * Overrides only the redaction hook; all other table behaviour is inherited from
 * CSRTableController, and the per-view rules are whatever PMPControllerUtil returns for the view
 * context.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.components.table.CSRTableController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPControllerUtil;

import java.util.Properties;

/**
 * Query-backed table view drawn in the browser. Redaction settings come from the shared
 * controller helper.
 */
public class CSRTableControllerImpl extends CSRTableController {
    public Properties getCustomRedactConfiguration(ViewContext vc) throws Exception {
        return PMPControllerUtil.getCustomRedactConfiguration(vc);
    }
}
