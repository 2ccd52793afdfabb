// Stand-in for the maker's web client framework: what renders the cells of one table column.
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

public interface ColumnTransformer {

	/** False to leave the column out of the view. */
	boolean canRenderColumn(TransformerContext context) throws Exception;

	/** Fills the header's rendered attributes (its {@code VALUE} is the title). */
	void renderHeader(TransformerContext context) throws Exception;

	/** Fills the cell's rendered attributes (its {@code VALUE} is what is shown). */
	void renderCell(TransformerContext context) throws Exception;

	/** The criteria for an advanced search on the column with the given comparator. */
	Criteria formCriteria(Column column, String value, int comparator, int sqlType) throws Exception;
}
