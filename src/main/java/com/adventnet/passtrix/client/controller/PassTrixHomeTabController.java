/*
 * Chooses which child view the home tab shows in its dynamic content area. When the area has no
 * current item, the choice starts from the tab's selected view. A SELECTEDVIEW parameter aimed at
 * this area can replace it, and then the user's stored preference can, unless SKIP_PREF is "true".
 * Role checks then apply before navigation. When an item already exists, the tab's selection is
 * only synced to it. updateHomeTabPreference is called mid-way to clear a stored home view that
 * the user's roles no longer allow.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.components.tab.web.TabController;
import com.adventnet.client.components.tab.web.TabModel;
import com.adventnet.client.view.dynamiccontentarea.web.DynamicContentAreaAPI;
import com.adventnet.client.view.dynamiccontentarea.web.DynamicContentAreaModel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import javax.servlet.http.HttpServletRequest;

public class PassTrixHomeTabController extends TabController{

	public void updateViewModel(ViewContext viewCtx) throws Exception{
		
		TabModel tabModel=getTabModel(viewCtx);
		
		// The tab model is installed before the configuration is read, so it stays set even when
		// UINavigationConfig is absent and nothing else changes.
		viewCtx.setViewModel(tabModel);
		DataObject viewConfig=viewCtx.getModel().getViewConfiguration();
		if(viewConfig.containsTable("UINavigationConfig")){
			Row uiNavConfig=viewConfig.getRow("UINavigationConfig");
			String contentAreaName=(String) uiNavConfig.get(2);
			int refreshLevel=(Integer) uiNavConfig.get(6);
			DynamicContentAreaModel model=DynamicContentAreaAPI.getDynamicContentAreaModel(viewCtx.getRequest(), contentAreaName);
			ViewContext childViewCtx=model.getCurrentItem();
			HttpServletRequest request = viewCtx.getRequest();
			String val = request.getParameter("SKIP_PREF");
			request.setAttribute("refreshLevel", refreshLevel);
			String selViewFromRequest = request.getParameter("SELECTEDVIEW");
			String dacname = request.getParameter("DACNAME");
			String viewToShow = request.getParameter("VIEWTOSHOW");
			Long userId = PersistenceHandler.getUserId(request);

			if(childViewCtx==null){
				String selView = ((TabModel)viewCtx.getViewModel()).getSelectedView();

				// SELECTEDVIEW only counts when DACNAME is missing or names this content area, so
				// links meant for another area cannot switch this tab.
				if(selViewFromRequest!=null && (dacname==null || dacname.equals(contentAreaName))){
					selView = selViewFromRequest;
				}	
				String storedView = AutoLogonHelperUtil.getUserPreference(PasstrixliteUtil.getUserName(request),selView);

				if("AutoLogonFullView".equals(selView) || "ConnectionView".equals(selView)) {
					// Example: with selView "ConnectionView", storedView "UserDashBoard" and no
					// Dashboard role, HOMETABVIEW is cleared and storedView becomes the
					// DEFAULT_PMP_TAB general setting.
					if(!request.isUserInRole(Roles.FeatureRole.get("Dashboard").roleName) && storedView != null && ("PasswordDashBoard".equals(storedView) || "UserDashBoard".equals(storedView))) {
						updateHomeTabPreference(userId);
						storedView = PMPUtils.getGeneralsettingOption("DEFAULT_PMP_TAB");
					}
				}

				// Any SKIP_PREF other than exactly "true", including null or "false", lets the
				// stored view win.
				if(storedView != null && (val == null || !"true".equals(val))) {
					selView = storedView;
				}

				if("AutoLogonFullView".equals(selView) || "ConnectionView".equals(selView)) { // users without the AutoLogon tab role fall back to the password view
					// This runs after the stored view is applied, so a stored AutoLogon or
					// Connection view is also downgraded for users without the role.
					if(!request.isUserInRole(Roles.FeatureRole.get("AutoLogon_Tab").roleName)) {
						selView = "PasswordFullView";
					}
				}

				if(selView!=null){
						DynamicContentAreaAPI.handleNavigationAction(viewCtx, viewCtx.getRequest(), selView, request.getParameter("_D_RP"));
				}
				// VIEWTOSHOW navigates after the selected view, passing the extra true flag, and
				// uses the same DACNAME rule as SELECTEDVIEW.
				if((viewToShow!=null) && (dacname==null || dacname.equals(contentAreaName))){
					DynamicContentAreaAPI.handleNavigationAction(viewCtx, viewCtx.getRequest(),viewToShow, request.getParameter("_D_RP"),true);
				}
			}else{
				String viewName=childViewCtx.getModel().getViewName();
				if(selViewFromRequest!=null){
					viewName=selViewFromRequest;
				}
				// A view that is not one of the tab's views clears the selection rather than
				// selecting a foreign name.
				if(!tabModel.isViewPresent(viewName)){
					tabModel.setSelectedView(null);
				}else{
					tabModel.setSelectedView(viewName);
				}
				// VIEWTOSHOW overrides the selection here without the DACNAME or isViewPresent
				// checks.
				if(viewToShow!=null) {
					tabModel.setSelectedView(viewToShow);
				}
			}
		}
	}

	/**
	 * Clears the HOMETABVIEW of the user's Ptrx_TabPreference row in the current organization
	 * @param userId
	 * @throws Exception 
	 */
	public void updateHomeTabPreference(Long userId) throws Exception{

		// The organization comes from the thread-local context; a null or non-numeric value makes
		// parseLong throw before any query runs.
		Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
		Criteria crit = new Criteria(new Column("Ptrx_TabPreference", "USERID"), userId, 0);
		crit = crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
		// Only the first matching row is updated; when the user has no preference row in this
		// organization nothing is written.
		if(dObj.containsTable("Ptrx_TabPreference")) {
			Row r=dObj.getFirstRow("Ptrx_TabPreference");
			r.set("HOMETABVIEW", null);
			dObj.updateRow(r);
			PersistenceHandler.persistence.update(dObj);
		}
	
	}

}
