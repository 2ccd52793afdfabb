/*
 * Narrows the cached Ember table query for the Azure AD sync schedule view, and returns every
 * other view's query unchanged. For the schedule view it keeps the rows for one Azure AD id that
 * have a positive days, hours or minutes interval and a language mapping matching the current
 * user's language.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import javax.servlet.http.HttpServletRequest;

public class AzureAdController extends PMPEmberTableController
{
	@Override
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		String viewName = viewCtx.getModel().getViewName();
        HttpServletRequest request = viewCtx.getRequest();
		// The criteria are set on a clone, which leaves the object returned by the parent
		// untouched.
		SelectQuery query = (SelectQuery) super.fetchAndCacheSelectQuery(viewCtx).clone();
		if(!"AzureADSyncScheduleView".equals(viewName))
		{
			return query;
		}
		
        String userName = "";
        userName = PasstrixliteUtil.getUserName(request);
        String currentUserLanguageId = I18NUtil.getLanguageId(userName);
        String azureAdId = request.getParameter("AZURE_AD_ID");
        // comparators: 0 = equal, 5 = greater than
        Criteria respectiveAzureAdInfo = new Criteria(new Column("Ptrx_AzureADSyncDetails","AZURE_ID"), azureAdId != null ? Long.valueOf(Long.parseLong(azureAdId)) : null, 0);
        Criteria daysGreaterThanZero = new Criteria(new Column("Ptrx_AzureADSyncDetails","DAYS"), Integer.valueOf(0), 5);
        Criteria hoursGreaterThanZero = new Criteria(new Column("Ptrx_AzureADSyncDetails","HOURS"), Integer.valueOf(0), 5);
        Criteria minutesGreaterThanZero = new Criteria(new Column("Ptrx_AzureADSyncDetails","MINS"), Integer.valueOf(0), 5);
        Criteria respectiveLanguageId = new Criteria(new Column("Ptrx_LanguageMapping","LANGUAGEID"), currentUserLanguageId, 0);
        // The criteria combine as id AND (days > 0 OR hours > 0 OR mins > 0) AND language. For
        // example, a schedule of 0 days, 0 hours and 30 minutes qualifies, while one that is zero
        // in all three is excluded.
        Criteria searchCriteria = respectiveAzureAdInfo.and(daysGreaterThanZero.or(hoursGreaterThanZero).or(minutesGreaterThanZero)).and(respectiveLanguageId);
        query.setCriteria(searchCriteria);
        return query;
    }
}
