/*
 * Narrows the table query of the LdapDomainImportedDetails view to one LDAP domain and to the
 * current user's language. Other views get the parent's query unchanged apart from being cloned.
 */
package com.adventnet.passtrix.ldap.controller.client;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import javax.servlet.http.HttpServletRequest;

public class LDAPTableController extends PMPEmberTableController {

	@Override
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		String viewName            = viewCtx.getModel().getViewName();
		HttpServletRequest request = viewCtx.getRequest();
		// Criteria are set on a clone rather than on the object the parent returns.
		SelectQuery query = (SelectQuery) super.fetchAndCacheSelectQuery(viewCtx).clone();
		if ("LdapDomainImportedDetails".equals(viewName)) {
			// A missing or non-numeric ldapId parameter makes parseLong throw, and the exception
			// leaves this method.
			Long ldapId = Long.parseLong(request.getParameter("ldapId"));
			Criteria ldapIdCriteria = new Criteria(Column.getColumn("PTRX_LDAPDOMAINIMPORTDETAILS", "LDAP_ID"), ldapId, 0);
			String userName = PasstrixliteUtil.getUserName(request);
			String currentUserLanguageId = I18NUtil.getLanguageId(userName);
			Criteria respectiveLanguageId = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), currentUserLanguageId, 0);
			query.setCriteria(ldapIdCriteria.and(respectiveLanguageId));
		}
		return query;
	}
}
