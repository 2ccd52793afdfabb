/*
 * Replaces the table query for the server-hardening drill-down views with the query
 * ServerHardeningUtil builds for each view name. Results are then sorted ascending by the first
 * selected column. Any other view name keeps the query returned by the parent class.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.security.score.ServerHardeningUtil;

public class ServerHardeningTableController extends CSRTableControllerImpl implements WebConstants {
	
	@Override
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		SelectQuery query = super.fetchAndCacheSelectQuery(viewCtx);
		
		switch (viewCtx.getModel().getViewName()) {
			case "NotLogged":
				// NotLogged and NotSync need a numeric DAYS request parameter; a missing or
				// non-numeric value makes Integer.parseInt throw NumberFormatException.
				query = (SelectQuery)ServerHardeningUtil.lastLoginCount(false, Integer.parseInt(viewCtx.getRequest().getParameter("DAYS")), viewCtx.getRequest());
				break;
			case "NotSync":
				query = (SelectQuery)ServerHardeningUtil.notSyncCount(false, Integer.parseInt(viewCtx.getRequest().getParameter("DAYS")));
				break;
			case "LocalUsers":
				query = (SelectQuery)ServerHardeningUtil.localUserCount(false, viewCtx.getRequest());
				break;
			case "PolicyNotStrong":
				query = (SelectQuery)ServerHardeningUtil.weakPasswordPolicyCount(false);
				break;
			case "NotMFA":
				query = (SelectQuery)ServerHardeningUtil.twoFactorAuthCount(false);
				break;
		}
		
		return query;
	}
	
	public void setCriteria(SelectQuery query, ViewContext viewCtx) {
		// The sort is added before the parent applies its own criteria. The query must have at
		// least one select column.
		query.addSortColumn(new SortColumn(query.getSelectColumn(0), true));
		super.setCriteria(query, viewCtx);
	}
	
}
