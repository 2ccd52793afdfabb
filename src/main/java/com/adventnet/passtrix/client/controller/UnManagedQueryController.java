/*
 * Builds the query for the unmanaged active and recorded session tables. It takes the shared
 * session recording query and excludes every managed session type on Ptrx_UserAudit.TYPE. Any
 * other view name leaves the query null and ends in a NullPointerException.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.components.table.CSRTableController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.entity.sessionrecording.SessionRecordingViewQuery;
import com.adventnet.passtrix.sessionrecording.constants.SessionRecordingConstants;

public class UnManagedQueryController extends CSRTableController {

	@Override
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		String viewName = viewCtx.getModel().getViewName();
		long loginUserId = AuthUtil.getUserCredential().getUserId();
		SelectQuery query = null;
		if ("ACUnmanagedActiveSession".equals(viewName)) {
			query = SessionRecordingViewQuery.getActiveSessionRecordingViewSQLQuery(viewCtx);
		} else if ("ACUnmanagedRecordedSession".equals(viewName)) {
			query = SessionRecordingViewQuery.getSessionRecordingViewSQLQuery(loginUserId, viewCtx);
		}

		if (query == null) {
			throw new NullPointerException("query is null");
		}

		// exclude every managed session type (comparison 1: not equal)
		Column typeColumn = Column.getColumn("Ptrx_UserAudit", "TYPE");
		// With managed types A and B, this folds to TYPE != A AND TYPE != B. If
		// MANAGED_SESSION_TYPES were empty, Optional.get would throw NoSuchElementException.
		Criteria criteria = SessionRecordingConstants.MANAGED_SESSION_TYPES.stream()
			.map(type -> new Criteria(typeColumn, type, 1))
			.reduce(Criteria::and)
			.get();

		Criteria parentCriteria = query.getCriteria();
		// Any criteria already on the query are kept and ANDed with the exclusion, so the
		// exclusion narrows the result rather than replacing it.
		if (parentCriteria != null) {
			criteria = parentCriteria.and(criteria);
		}

		query.setCriteria(criteria);
		return query;
	}
}
