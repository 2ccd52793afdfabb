/*
 * Narrows the listener table query for the ListenerDetails view according to the SELFILTER request
 * parameter. It works on a clone of the parent's query. Each named filter sets one criteria on the
 * clone, either on execution order, on approval or on listener mode. A missing or unrecognized
 * filter, or any other view, returns the clone unchanged.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

public class PasswordResetListenerTableController extends PMPEmberTableController {

	@Override
	public SelectQuery fetchAndCacheSelectQuery(ViewContext viewContext) throws Exception {
		String viewName = viewContext.getModel().getViewName();
		// Cloning keeps the criteria set below off the object returned by the parent call.
		SelectQuery query = (SelectQuery) super.fetchAndCacheSelectQuery(viewContext).clone();
		
		HttpServletRequest httpRequest = viewContext.getRequest();
		String tableAliasName = "ListenerDetails";
		ArrayList<Long> executionMode = new ArrayList<>();
		
		if ("ListenerDetails".equals(viewName)) {
			String filterName = httpRequest.getParameter("SELFILTER");

            if ("Pre Reset".equals(filterName)) {
                // Execution order is compared with the strings "1" and "2", not numbers.
                query.setCriteria(new Criteria(Column.getColumn(tableAliasName, "LISTENEREXECUTIONORDER"), "1", 0));
            } else if("Post Reset".equals(filterName)) {
            	query.setCriteria(new Criteria(Column.getColumn(tableAliasName, "LISTENEREXECUTIONORDER"), "2", 0));
            } else if("Approved".equals(filterName)) {
            	query.setCriteria(new Criteria(Column.getColumn(tableAliasName, "ISAPPROVED"), true, 0));
            } else if("Not Approved".equals(filterName)) {
            	query.setCriteria(new Criteria(Column.getColumn(tableAliasName, "ISAPPROVED"), false, 0));
            } else if("Agentless".equals(filterName)) {
            	// The mode lists overlap: 3 appears under Agentless and Agent, 5 under Agentless
            	// and Application gateway, and 6 under all three, so one listener can match
            	// several filters.
            	executionMode.addAll(Arrays.asList(1L, 3L, 5L, 6L));
				query.setCriteria(new Criteria(Column.getColumn(tableAliasName, "LISTENERMODE"), executionMode.toArray(new Long[0]), 8));
            } else if("Agent".equals(filterName)) {
            	executionMode.addAll(Arrays.asList(2L, 3L, 6L));
				query.setCriteria(new Criteria(Column.getColumn(tableAliasName, "LISTENERMODE"), executionMode.toArray(new Long[0]), 8));
            } else if("Application gateway".equals(filterName)) {
            	executionMode.addAll(Arrays.asList(4L, 5L, 6L));
				query.setCriteria(new Criteria(Column.getColumn(tableAliasName, "LISTENERMODE"), executionMode.toArray(new Long[0]), 8));
            }
            
		}
		// Only one filter branch runs per request, so filters never combine.
		return query;
	}

}
