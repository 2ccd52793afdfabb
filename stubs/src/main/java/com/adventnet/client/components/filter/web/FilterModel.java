// Stand-in for the maker's web client framework: the filters a table view offers and the one chosen.
package com.adventnet.client.components.filter.web;

import com.adventnet.ds.query.Criteria;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FilterModel {

	private final Object filterListId;
	private final Map<String, Criteria> filters;
	private String selectedFilter;

	public FilterModel(Object filterListId, Map<String, Criteria> filters) {
		this.filterListId = filterListId;
		this.filters = new LinkedHashMap<>(filters);
	}

	public Object getFilterListId() {
		return filterListId;
	}

	public Set<String> getFilterNames() {
		return Collections.unmodifiableSet(filters.keySet());
	}

	Criteria getCriteria(String filterName) {
		return filters.get(filterName);
	}

	public String getSelectedFilter() {
		return selectedFilter;
	}

	public void setSelectedFilter(String selectedFilter) {
		this.selectedFilter = selectedFilter;
	}
}
