/*
 * Narrows the cached table query for personal password views to the signed-in user's records. The
 * five personal list views get no query at all until the user's storage is unpacked. UDF account
 * detail views are further limited to the account named in the UDFACCOUNTID parameter, and any
 * other view gets the unfiltered clone.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PersistenceHandler;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import javax.servlet.http.HttpServletRequest;

public class PersonalPasswordsController extends CSRTableControllerImpl implements WebConstants {
    
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        String viewName = viewCtx.getModel().getViewName();
        HttpServletRequest request = viewCtx.getRequest();
        Long userId = PersistenceHandler.getUserId(request);
        SelectQuery query = (SelectQuery) super.fetchAndCacheSelectQuery(viewCtx).clone();
        if ("MailAccount".equals(viewName) || "UDFAccounts".equals(viewName) || "Banking".equals(viewName) || "CreditCard".equals(viewName) || "Contacts".equals(viewName)) {
            String unpack = PersistenceHandler.getStorageType(userId);
            // Storage types PassKey and OwnKeyStore skip the UNPACK session check; any other type
            // needs that session attribute, otherwise null is returned.
            if (!("PassKey".equals(unpack) || "OwnKeyStore".equals(unpack)) && PasstrixliteUtil.getSessionDataTypeAttribute(request, "UNPACK") == null) {
                return null;
            }
            Criteria userIdCriteria = new Criteria(new Column("AaaLogin", 2), userId, 0);
            query.setCriteria(userIdCriteria);
        } else if (viewName.startsWith("UDFAccDetails")) {
            // Long.parseLong throws NumberFormatException when UDFACCOUNTID is missing or not a
            // number.
            long udfAccountID = Long.parseLong(request.getParameter("UDFACCOUNTID"));
            Criteria udfAccountCriteria = new Criteria(new Column("AaaLogin", 2), userId, 0);
            udfAccountCriteria = udfAccountCriteria.and(new Criteria(new Column("Ptrx_UDFAccounts", 1), udfAccountID, 0));
            query.setCriteria(udfAccountCriteria);
        }
        return query;
    }
}
