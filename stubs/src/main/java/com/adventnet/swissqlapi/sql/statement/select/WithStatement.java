// Stand-in for the maker's SQL parser library, on JSqlParser: the WITH clause.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.List;
import java.util.Vector;

import net.sf.jsqlparser.statement.select.WithItem;

public class WithStatement
{
	private final Vector queries = new Vector();

	WithStatement(List<WithItem> withItems)
	{
		for (WithItem item : withItems)
		{
			queries.add(SelectQueryStatement.of(item.getSelect()));
		}
	}

	/** The query of each common table expression. */
	public Vector getCommonTableExpressionList()
	{
		return queries;
	}

	/** The main query is the statement itself. */
	public SelectQueryStatement getWithSQS()
	{
		return null;
	}
}
