// Stand-in for the maker's web client framework: the named filters of table views.
package com.adventnet.client.components.filter.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A filter list (named by the id the view's ACTableFilterListRel row gives it) holds named
 * filters, each a criteria ANDed onto the view's query when chosen ({@code SELFILTER}).
 */
public class FilterAPI {

	private static final Map<String, Map<String, Criteria>> LISTS = new ConcurrentHashMap<>();

	private FilterAPI() {
	}

	/** Adds (or replaces) a named filter of a list. */
	public static void registerFilter(Object filterListId, String filterName, Criteria criteria) {
		LISTS.computeIfAbsent(String.valueOf(filterListId), k -> Collections.synchronizedMap(new LinkedHashMap<>())).put(filterName, criteria);
	}

	/** The criteria of the named filter of the list, or null when it has none by that name. */
	public static Criteria getFilter(Long filterListId, String filterName) {
		Map<String, Criteria> list = LISTS.get(String.valueOf(filterListId));
		return list == null ? null : list.get(filterName);
	}

	/** The filters of the list (the same for every account). */
	public static FilterModel getFilterModel(Long filterListId, Object accountId) {
		Map<String, Criteria> list = LISTS.get(String.valueOf(filterListId));
		return new FilterModel(filterListId, list == null ? Collections.<String, Criteria>emptyMap() : list);
	}

	/**
	 * The filters of the view's filter list with the one its state chose ({@code SELFILTER}, else
	 * the list's default), or null when the view has no filter list.
	 */
	public static FilterModel getFilterModel(ViewContext viewCtx) throws Exception {
		DataObject config = viewCtx.getModel().getViewConfiguration();
		if (config == null || !config.containsTable("ACTableFilterListRel")) {
			return null;
		}
		Row rel = config.getRow("ACTableFilterListRel");
		Object listId = rel.get(2);
		Map<String, Criteria> list = LISTS.get(String.valueOf(listId));
		FilterModel model = new FilterModel(listId, list == null ? Collections.<String, Criteria>emptyMap() : list);
		Object selected = viewCtx.getStateOrURLStateParameter("SELFILTER");
		model.setSelectedFilter(selected != null ? String.valueOf(selected) : (String) rel.get(3));
		return model;
	}

	/** The criteria of the chosen filter, or null when none is chosen. */
	public static Criteria getFilterCriteria(FilterModel model) {
		return model == null || model.getSelectedFilter() == null ? null : model.getCriteria(model.getSelectedFilter());
	}
}
