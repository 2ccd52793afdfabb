/*
 * Narrows the cached table query for the domain account schedule detail view to the group rows of
 * one resource, which the request names; every other view gets the inherited query unchanged.
 */
package com.adventnet.passtrix.domainaccounts.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.client.controller.CSRTableControllerImpl;

import javax.servlet.http.HttpServletRequest;

public class DomainAccountController extends CSRTableControllerImpl implements WebConstants {
	
	@Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewctx) throws Exception {
        String viewName = viewctx.getModel().getViewName() ;
        HttpServletRequest request =  viewctx.getRequest();
        // The criteria below are set on this clone, not on the object the parent method returns.
        SelectQuery query = (SelectQuery) super.fetchAndCacheSelectQuery(viewctx).clone();
        if ( "DomainAccountScheduleDetailView".equals(viewName) ) {
        	// RESOURCEID must be present and numeric: Long.parseLong throws NumberFormatException
        	// for a missing (null) or non-numeric parameter, and the view then fails to load.
        	Long resourceId = Long.parseLong(request.getParameter("RESOURCEID"));
         	Criteria groupCriteria = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS", "RESOURCEID"), resourceId , 0);
            query.setCriteria(groupCriteria);
 	     }
        return query ;
    }	
}
