// Stand-in for the maker's table paging helper: a table model holding one page of a larger result.
package com.adventnet.idioms.tablenavigator;

import javax.swing.table.TableModel;

public interface TableNavigatorModel extends TableModel {

	/** Number of rows of the whole result, not only of the page held. */
	long getTotalRecordsCount();

	/** Index from 1 of the first row held. */
	long getStartIndex();

	/** Most rows a page holds (0 for all). */
	int getPageLength();
}
