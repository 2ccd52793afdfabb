/*
 * Restricts the select query for the ViewAssociatedSdkClients view to Ptrx_SdkClient rows whose
 * POLICYID equals the request's POLICYID. Every other view gets an unmodified copy of the
 * superclass query. Each call works on a clone, so the criteria set here change only that copy.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;

import javax.servlet.http.HttpServletRequest;

public class SDKTableController extends PMPEmberTableController implements WebConstants 
{ 
   @Override
   protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception
   {
            String viewName = viewCtx.getModel().getViewName();
            HttpServletRequest request=viewCtx.getRequest();
            request.getParameter("ACTION_SOURCE");
            // Cloning keeps the criteria set below off the object returned by the superclass.
            SelectQuery query = (SelectQuery) super.fetchAndCacheSelectQuery(viewCtx).clone();
            if ("ViewAssociatedSdkClients".equals(viewName)) 
          {        
            // POLICYID must be present and numeric. Otherwise Long.parseLong throws
            // NumberFormatException out of the method.
            Long policyId=Long.parseLong(request.getParameter("POLICYID"));
            // comparator 0: equal
            Criteria policyIdCriteria=new Criteria(Column.getColumn("Ptrx_SdkClient","POLICYID"),policyId,0); 
            query.setCriteria(policyIdCriteria);
          }
          return query;
    }

}
