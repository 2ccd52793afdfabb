// Stand-in for the maker's SQL parser library, on JSqlParser: the GROUP BY clause.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

import net.sf.jsqlparser.statement.select.GroupByElement;

public class GroupByStatement
{
	private final Vector items;

	GroupByStatement(GroupByElement groupBy)
	{
		items = Expressions.selectColumns(groupBy.getGroupByExpressionList());
	}

	public Vector getGroupByItemList()
	{
		return items;
	}
}
