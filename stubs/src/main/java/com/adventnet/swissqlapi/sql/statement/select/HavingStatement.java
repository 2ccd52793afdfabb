// Stand-in for the maker's SQL parser library, on JSqlParser: the HAVING clause.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

import net.sf.jsqlparser.expression.Expression;

public class HavingStatement
{
	private final Vector items = new Vector();

	HavingStatement(Expression having)
	{
		items.add(new WhereExpression(having));
	}

	public Vector getHavingItems()
	{
		return items;
	}
}
