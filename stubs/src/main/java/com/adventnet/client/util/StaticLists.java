// Stand-in for the maker's web client framework: fixed lists of table names.
package com.adventnet.client.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StaticLists {

	private StaticLists() {
	}

	/** The tables that together hold a view's configuration. */
	public static final List<String> VIEWCONFIGURATIONPERS = Collections.unmodifiableList(Arrays.asList(
			"ViewConfiguration", "ACTableViewConfig", "UINavigationConfig", "ACTableFilterListRel"));
}
