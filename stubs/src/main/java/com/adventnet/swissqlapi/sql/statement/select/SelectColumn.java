// Stand-in for the maker's SQL parser library, on JSqlParser: an expression of a select list, group by, order by or partition clause.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

import net.sf.jsqlparser.expression.Expression;

public class SelectColumn
{
	private final Expression expression;

	SelectColumn(Expression expression)
	{
		this.expression = expression;
	}

	public Vector getColumnExpression()
	{
		return Expressions.tokens(expression);
	}

	public String toString()
	{
		return String.valueOf(expression);
	}
}
