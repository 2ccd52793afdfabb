// Stand-in for the maker's SQL parser library, on JSqlParser: an ORDER BY clause (of a query or an OVER clause).
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.List;
import java.util.Vector;

import net.sf.jsqlparser.statement.select.OrderByElement;

public class OrderByStatement
{
	private final Vector items = new Vector();

	public OrderByStatement(List<OrderByElement> elements)
	{
		for (OrderByElement element : elements)
		{
			items.add(new OrderItem(new SelectColumn(element.getExpression())));
		}
	}

	public Vector getOrderItemList()
	{
		return items;
	}
}
