/*
 * Hides disabled resources from resource report tables when the HIDEDISABLEDRESOURCE setting is
 * on, then runs the standard table criteria handling.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PMPUtils;

import java.util.logging.Logger;

public class ResourceReportsController  extends TableRetrieverAction {
    private static Logger log =Logger.getLogger(ResourceReportsController.class.getName());
    @Override 
    public void setCriteria(SelectQuery query,ViewContext viewCtx) {
        try {
            viewCtx.getModel().getViewName();
            boolean hideDisabledRes = PMPUtils.isSettingEnabled("HIDEDISABLEDRESOURCE");
            if(hideDisabledRes){
                // Sets the query criteria to keep only rows whose Resource ISDISABLED column is
                // false.
                Criteria onlyEnableResource = new Criteria(new Column("Resource","ISDISABLED"),false, 0);
                query.setCriteria(onlyEnableResource);
            } 

        } catch(Exception exception) {
           // If reading the setting or building the criteria fails, the error is logged and the
           // query stays unfiltered; super.setCriteria still runs afterwards.
           log.severe(()-> " Exception while setting criteria" + exception);
        }
        super.setCriteria(query, viewCtx);
    }
}
