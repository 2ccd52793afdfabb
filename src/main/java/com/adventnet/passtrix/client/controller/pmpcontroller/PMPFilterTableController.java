/*
 * Named-filter table controller whose redaction override defers to PMPControllerUtil, so its
 * masked columns always match those of the SQL-backed views.
 */
package com.adventnet.passtrix.client.controller.pmpcontroller;

import com.adventnet.client.components.filter.CSRFilterTableController;
import com.adventnet.client.view.web.ViewContext;

import java.util.Properties;

/**
 * Query-backed table view with named filters. Redaction settings come from the shared controller
 * helper.
 */
public class PMPFilterTableController extends CSRFilterTableController {
    public Properties getCustomRedactConfiguration(ViewContext vc) throws Exception {
        // Any DataAccessException from the lookup reaches the caller unchanged.
        return PMPControllerUtil.getCustomRedactConfiguration(vc);
    }
}
