// Stand-in for the maker's SQL parser library, on JSqlParser: the PARTITION BY of an OVER clause.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Collection;
import java.util.Vector;

import net.sf.jsqlparser.expression.Expression;

public class QueryPartitionClause
{
	private final Vector columns;

	public QueryPartitionClause(Collection<? extends Expression> expressions)
	{
		columns = Expressions.selectColumns(expressions);
	}

	public Vector getSelectColumnList()
	{
		return columns;
	}
}
