/*
 * SQL table controller that takes its redacted columns from the same helper as the filter tables,
 * as "TABLE.COLUMN" keys set to "true".
 */
package com.adventnet.passtrix.client.controller.pmpcontroller;

import com.adventnet.client.components.table.CSRSqlTableController;
import com.adventnet.client.view.web.ViewContext;

import java.util.Properties;

/**
 * SQL-backed table view. Redaction settings come from the shared controller helper.
 */
public class PMPSqlViewController extends CSRSqlTableController {
    public Properties getCustomRedactConfiguration(ViewContext vc) throws Exception {
        return PMPControllerUtil.getCustomRedactConfiguration(vc);
    }
}
