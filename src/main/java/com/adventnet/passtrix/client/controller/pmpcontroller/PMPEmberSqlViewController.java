/*
 * Table controller for SQL-backed views. Redaction settings come from `PMPControllerUtil`, and the
 * model JSON built by the superclass is passed to the scheduler API. The JSON returned by that
 * call replaces it as the final model.
 */
package com.adventnet.passtrix.client.controller.pmpcontroller;

import com.adventnet.client.components.table.CSRSqlTableController;
import com.adventnet.client.view.web.ViewContext;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.Properties;

import org.json.JSONObject;

public class PMPEmberSqlViewController  extends CSRSqlTableController {
    public Properties getCustomRedactConfiguration(ViewContext vc) throws Exception {
        return PMPControllerUtil.getCustomRedactConfiguration(vc);
    }

    @Override
    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        // The superclass model must be built first because it is the input that the scheduler call
        // rewrites.
        JSONObject viewJson = super.getModelAsJSON(viewContext);

        return PasstrixAPIFactory.getSchedulerAPI().getViewbasedQuery(viewContext, viewJson);
    }

}
