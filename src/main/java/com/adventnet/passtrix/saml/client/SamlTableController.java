package com.adventnet.passtrix.saml.client;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;

import javax.servlet.http.HttpServletRequest;

import static com.adventnet.passtrix.saml.data.SamlAPIConstants.SERVER_ID;

/**
 * Controller to handle IDP table logic
 */
public class SamlTableController extends PMPEmberTableController {

    /**
     * Restricts the SelectQuery to the server id given in the request
     *
     * @param viewCtx ViewContext object
     * @return Modified SelectQuery object
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {

        HttpServletRequest request = viewCtx.getRequest();
        SelectQuery query = (SelectQuery) super.fetchAndCacheSelectQuery(viewCtx).clone();
        String serverId = request.getParameter(SERVER_ID);
        // With no serverId parameter, the criteria value is null. A non-numeric parameter throws
        // NumberFormatException before any query is returned.
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_SamlServerInfo", "SERVER_ID"), (serverId != null ? Long.parseLong(serverId) : null), 0));
        return query;
    }

}
