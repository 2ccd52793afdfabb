/*
 * Narrows the CIEM audit table query for the CloudEntitlementsAudit view to the operation type
 * named by the SELFILTER request parameter, and sorts it by operation time. Other views get the
 * cloned base query unchanged.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class CiemTableController extends PMPEmberTableController {

    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewContext) throws Exception {
        String viewName = viewContext.getModel().getViewName();
        HttpServletRequest httpRequest = viewContext.getRequest();
        // Cloned so that the filter and sort below are applied to a copy of the query the
        // superclass returns.
        SelectQuery query = (SelectQuery) super.fetchAndCacheSelectQuery(viewContext).clone();
        if("CloudEntitlementsAudit".equals(viewName)) {
            // Each of the six known names gives a criteria on that exact text in
            // CIEM_AUDIT.OPERATIONTYPE. Any other value or a missing parameter leaves the criteria
            // null, and that null is still passed to setCriteria.
            String filterName = httpRequest.getParameter("SELFILTER");
            Criteria liveStatusCriteria = null;
            if("Account Added".equals(filterName)){
                liveStatusCriteria = new Criteria(Column.getColumn("CIEM_AUDIT", "OPERATIONTYPE"),"Account Added", 0);
            }
            if("Account Reconfigured".equals(filterName)){
                liveStatusCriteria = new Criteria(Column.getColumn("CIEM_AUDIT", "OPERATIONTYPE"),"Account Reconfigured", 0);
            }
            if("Account Synced".equals(filterName)){
                liveStatusCriteria = new Criteria(Column.getColumn("CIEM_AUDIT", "OPERATIONTYPE"),"Account Synced", 0);
            }
            if("Account Sync Failed".equals(filterName)){
                liveStatusCriteria = new Criteria(Column.getColumn("CIEM_AUDIT", "OPERATIONTYPE"),"Account Sync Failed", 0);
            }

            if("Remediated".equals(filterName)){
                liveStatusCriteria = new Criteria(Column.getColumn("CIEM_AUDIT", "OPERATIONTYPE"),"Remediated", 0);
            }
            if("Permissions Reverted".equals(filterName)){
                liveStatusCriteria = new Criteria(Column.getColumn("CIEM_AUDIT", "OPERATIONTYPE"),"Permissions Reverted", 0);
            }

            query.setCriteria(liveStatusCriteria);

            // Added on every request for this view, passing false as the SortColumn order flag.
            query.addSortColumn(new SortColumn(Column.getColumn("CIEM_AUDIT","OPERATIONAUDITTIME"),false));
        }
        return query;
    }
}
