// Stand-in for the maker's SQL parser library, on JSqlParser: a WHEN ... THEN ... of a CASE expression.
package com.adventnet.swissqlapi.sql.statement.select;

import net.sf.jsqlparser.expression.WhenClause;

public class WhenStatement
{
	private final WhenClause when;

	WhenStatement(WhenClause when)
	{
		this.when = when;
	}

	public WhereExpression getWhenCondition()
	{
		return new WhereExpression(when.getWhenExpression());
	}

	public SelectColumn getThenStatement()
	{
		return when.getThenExpression() == null ? null : new SelectColumn(when.getThenExpression());
	}
}
