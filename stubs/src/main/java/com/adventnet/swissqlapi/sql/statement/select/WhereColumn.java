// Stand-in for the maker's SQL parser library, on JSqlParser: one side of a condition.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class WhereColumn
{
	private Vector columnExpression = new Vector();
	private Object parsed;

	public WhereColumn()
	{
	}

	/** A view of a parsed condition: its tokens, and its text as parsed. */
	WhereColumn(Vector tokens, Object parsed)
	{
		this.columnExpression = tokens;
		this.parsed = parsed;
	}

	public Vector getColumnExpression()
	{
		return columnExpression;
	}

	public void setColumnExpression(Vector columnExpression)
	{
		this.columnExpression = columnExpression;
		this.parsed = null;
	}

	public String toString()
	{
		return parsed != null ? parsed.toString() : Expressions.join(columnExpression);
	}
}
