/*
 * Restricts the organization request table queries to one organization before the parent class
 * applies its own criteria. For the two request list views, a condition on an ORGANIZATIONID
 * column is ANDed onto the query; all other views go straight to the parent.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Logger;

public class OrgRequestController extends CSRTableControllerImpl implements WebConstants {

    Logger log = Logger.getLogger(OrgRequestController.class.getName());

    @Override
    public void setCriteria(SelectQuery query, ViewContext viewCtx) {
        try {
        	String viewName = viewCtx.getModel().getViewName();
        	if(viewName != null && ("OrganizationRequestList".equals(viewName) || "UserGroupOrganizationRequestList".equals(viewName))){
        		Object orgId = viewCtx.getRequest().getParameter("ORGANIZATIONID");
        		Criteria criteria = query.getCriteria();
        		// OrganizationRequestList filters on the admin table's column, and
        		// UserGroupOrganizationRequestList filters on the organization user group table's
        		// column.
        		Column col = "OrganizationRequestList".equals(viewName) ? new Column("Ptrx_OrganizationAdmin", "ORGANIZATIONID") : new Column("Ptrx_OrgUserGroup", "ORGANIZATIONID");
        		// When no ORGANIZATIONID parameter is sent, the condition compares the column with
        		// null instead of with an id.
        		Criteria orgIdCrit = null;
        		// 1 = not equal, 0 = equal
        		if(orgId == null)
        			orgIdCrit = new Criteria(col,null,1);
        		else
        			orgIdCrit = new Criteria(col,orgId.toString(),0);
        		// Any criteria already on the query are kept and combined with the organization
        		// condition.
        		if(criteria != null)
        			criteria = criteria.and(orgIdCrit);
        		else
        			criteria = orgIdCrit;
        		query.setCriteria(criteria);
        	}
            super.setCriteria(query, viewCtx);
        } catch (Exception ex) {
            log.info("Exception Occured while setCriteria");
            // A failure is logged and rethrown unchecked, so the caller still sees the original
            // exception as the cause.
            throw new RuntimeException(ex);
        }
    }

}
