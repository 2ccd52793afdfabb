// Stand-in for the maker's SQL parser library, on JSqlParser: the select list.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

import net.sf.jsqlparser.statement.select.SelectItem;

public class SelectStatement
{
	private final Vector items = new Vector();

	SelectStatement(java.util.List<SelectItem<?>> selectItems)
	{
		for (SelectItem<?> item : selectItems)
		{
			items.add(new SelectColumn(item.getExpression()));
		}
	}

	public Vector getSelectItemList()
	{
		return items;
	}
}
