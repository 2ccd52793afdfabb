// Stand-in for the maker's web client framework: a table view whose rows can be narrowed by a named filter.
package com.adventnet.client.components.filter;

import com.adventnet.client.components.filter.web.FilterAPI;
import com.adventnet.client.components.filter.web.FilterModel;
import com.adventnet.client.components.table.CSRTableController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CSRFilterTableController extends CSRTableController {

	private static final Logger LOGGER = Logger.getLogger(CSRFilterTableController.class.getName());

	/** The spot search, then the chosen filter ({@code FILTERMODEL} of the transient state, else the view's). */
	@Override
	public void setCriteria(SelectQuery query, ViewContext viewCtx) {
		super.setCriteria(query, viewCtx);
		try {
			FilterModel model = (FilterModel) viewCtx.getTransientState("FILTERMODEL");
			if (model == null) {
				model = FilterAPI.getFilterModel(viewCtx);
			}
			Criteria filter = FilterAPI.getFilterCriteria(model);
			if (filter != null) {
				query.setCriteria(query.getCriteria() == null ? filter : query.getCriteria().and(filter));
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot apply the filter of " + viewCtx.getUniqueId(), e);
		}
	}
}
