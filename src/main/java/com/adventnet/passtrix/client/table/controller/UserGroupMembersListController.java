/*
 * Adjusts the user-group and access-control list queries for specific views. setCriteria may AND
 * an extra criterion on AaaUser.DESCRIPTION into the query before handing it to the parent.
 * fetchAndCacheSelectQuery replaces or extends the parent's query from request parameters for
 * three named views.
 */
package com.adventnet.passtrix.client.table.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserGroupMembersListController extends PMPEmberTableController implements WebConstants{
	
	private static Logger log =Logger.getLogger(UserGroupMembersListController.class.getName());
	
	@Override
	public void setCriteria(SelectQuery queryImpl, ViewContext viewCtx) {

		 String viewName = viewCtx.getModel().getViewName();
		 // The extra criterion is added only when MSP mode is on, no MSP organization is set on
		 // the current thread, and the view is PadminGroupUsersList.
		 if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && viewName != null && viewName.equals("PadminGroupUsersList"))
		 {
            try
            {
                Criteria dummyCrit = new Criteria(new Column("AaaUser", "DESCRIPTION") , "BYEPASSOVERALLCRITERIA", 1);
                Criteria cri = queryImpl.getCriteria();
                // When there are no existing criteria, the marker criterion stands alone;
                // otherwise it is ANDed on so the earlier conditions still apply.
                if (cri != null)
                {
                    cri = cri.and(dummyCrit);
                }
                else{
                    cri = dummyCrit;
                }
                
                queryImpl.setCriteria(cri);
                log.severe("Dummy - BYEPASSOVERALLCRITERIA - set");
            }
            catch (Exception ex)
            {
                // Failures are logged and swallowed, so super.setCriteria below still runs.
                log.log(Level.SEVERE, " Exception while setting criteria", ex);
            }
		 }
		super.setCriteria(queryImpl, viewCtx);
	}
	
	//Adds view specific criteria to the cached query
	@Override
	protected SelectQuery fetchAndCacheSelectQuery (ViewContext viewCtx) throws Exception {

	
		String viewName = viewCtx.getModel().getViewName();
		HttpServletRequest request = viewCtx.getRequest();
		SelectQuery query = super.fetchAndCacheSelectQuery(viewCtx);

		if("AccessControlledResources".equals(viewName) || "AccessControlledAccounts".equals(viewName)){

			// A missing or non-numeric USERID makes parseLong throw, and that exception propagates
			// out of this method.
			Long userID = Long.parseLong(request.getParameter("USERID"));
			Criteria userCrit = new Criteria(new Column("ACCESSCONTROLADMIN", "USER_ID"), userID, QueryConstants.EQUAL);
			userCrit = userCrit.and(new Criteria(new Column("ACCESSCONTROL", "STATUS"),"1", QueryConstants.EQUAL));
			// The query is cloned before setCriteria, which replaces the whole criteria, so the
			// new criteria go onto a copy.
			query = (SelectQuery)query.clone();
			query.setCriteria(userCrit);

		}else if("UserGroupView".equals(viewName)){

			String filterName = request.getParameter("SELFILTER");
			query =  (SelectQuery)super.fetchAndCacheSelectQuery(viewCtx).clone();
			if("EMPTYGROUPS".equals(filterName)){

				query.addJoin(new Join("Ptrx_UserGroup", "Ptrx_UserGroupMembers", new String[] { "USERGROUPID" }, new String[] { "USERGROUPID" }, Join.LEFT_JOIN));
				// The left join plus a null member USERGROUPID keeps only groups that have no
				// member rows.
				query.setCriteria(new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), null, QueryConstants.EQUAL));
			}

		}
	
		// Views not named above get the superclass's query exactly as returned, without a clone.
		return query;
	}
}
