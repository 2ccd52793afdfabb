// Stand-in for the maker's SQL parser library, on JSqlParser: the FROM clause: its first item, then each joined item.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;

public class FromClause
{
	private final Vector items = new Vector();

	FromClause(PlainSelect select)
	{
		if (select.getFromItem() != null)
		{
			items.add(new FromTable(select, null));
		}
		if (select.getJoins() != null)
		{
			for (Join join : select.getJoins())
			{
				items.add(new FromTable(select, join));
			}
		}
	}

	public Vector getFromItemList()
	{
		return items;
	}
}
