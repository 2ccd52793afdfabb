// Stand-in for the maker's SQL parser library, on JSqlParser: one ORDER BY item.
package com.adventnet.swissqlapi.sql.statement.select;

public class OrderItem
{
	private final SelectColumn specifier;

	OrderItem(SelectColumn specifier)
	{
		this.specifier = specifier;
	}

	public SelectColumn getOrderSpecifier()
	{
		return specifier;
	}
}
