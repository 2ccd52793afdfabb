/*
 * Limits the cached table query for the "ViewHistory" view to the account named by the ACCOUNTID
 * request parameter, after checking that the requesting user may see that account. Other views get
 * a clone of the parent's query with no changes. If an access check fails, the request is audited
 * and null is returned instead of a query. If the checks pass, three constant columns are added (a
 * retrieval-reason flag, a certificate flag and the account name), and rows are sorted by resource
 * id.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;

import javax.servlet.http.HttpServletRequest;

public class ViewHistoryController extends CSRTableControllerImpl implements WebConstants {
	
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(final ViewContext viewCtx) throws Exception {
        String viewName = viewCtx.getModel().getViewName();
        // Cloning leaves the parent's cached query untouched, so the criteria and columns added
        // below apply to this request only.
        final SelectQuery query = (SelectQuery)super.fetchAndCacheSelectQuery(viewCtx).clone();
        if("ViewHistory".equals(viewName)){
        	final HttpServletRequest request = viewCtx.getRequest();
        	Long distinctUserId=PersistenceHandler.getUserId(request);
        	String accId=request.getParameter("ACCOUNTID");
        	// comparator 0: equal
        	Criteria c1=new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID"),accId,0);
            // setCriteria replaces any criteria on the clone with this single account match.
            query.setCriteria(c1);
            boolean isPasswordHistory=PMPUtils.isSettingEnabled("PASSWORDHISTORY");
            Long resourced=PMPNotificationUtils.getResourceId(new Long(accId));
    		Long passwdId=PersistenceHandler.getPasswordId(new Long(accId));
    		// A true account status ends the request with an audit and no query. Otherwise the
    		// user needs readonly access when the password history setting is on, and complete
    		// access when it is off.
    		if(AccessControlUtils.getAccountStatus(passwdId, distinctUserId, resourced)){
           	     AuthorizationUtil.unauthorizedAccessAudit(request);
         		return null;
         	 }
         	else if(!AuthorizationUtil.isAccountAccessible(distinctUserId, isPasswordHistory ? "readonly" : "complete", new Long(accId))){
          		AuthorizationUtil.unauthorizedAccessAudit(request);
         		return null;
          	 }
            String accName=PMPUtils.getAccountName(new Long(accId));
            boolean isCertificateEnabled=false;
            if(accId!=null){
                Long resId = PMPNotificationUtils.getResourceId(accId);
                String osType = PersistenceHandler.getOSType(resId);
                isCertificateEnabled = ResourceUtils.isCertificateType(osType);
            }
            // The flag stays true only when both the global setting and the user's own option are
            // on. For example, setting on with the user option off yields false.
            boolean retrievalReason=PMPUtils.isSettingEnabled("RETRIEVALREASON");
            if(retrievalReason){
            	retrievalReason=PMPUtils.isUserOptionEnabled(distinctUserId, "RETRIEVALREASON");           	
            }
            // column types follow java.sql.Types: 16 = BOOLEAN, 1 = CHAR
            Column c = Column.createFunction("DUMMY_COL",new Object[] {retrievalReason});
            c.setType(16);
            c.setColumnAlias("RETRIEVALREASON");
            
            Column certificateEnabled = Column.createFunction("DUMMY_COL",new Object[] {isCertificateEnabled});
            certificateEnabled.setType(16);
            certificateEnabled.setColumnAlias("ISCERTIFICATEENABLED");
            
            Column accountName = Column.createFunction("DUMMY_COL",new Object[] {accName});
            accountName.setType(1);
            accountName.setColumnAlias("ACCOUNTNAME");
            
            query.addSelectColumn(c);
            query.addSelectColumn(certificateEnabled);
            query.addSelectColumn(accountName);
            query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"),true));
        }
        return query;
    }



}
