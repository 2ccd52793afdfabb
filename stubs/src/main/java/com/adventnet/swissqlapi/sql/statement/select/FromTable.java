// Stand-in for the maker's SQL parser library, on JSqlParser: one item of the FROM clause (a table, a derived table or anything else).
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;

public class FromTable
{
	private final PlainSelect select;
	private final Join join;

	FromTable(PlainSelect select, Join join)
	{
		this.select = select;
		this.join = join;
	}

	private FromItem item()
	{
		return join == null ? select.getFromItem() : join.getRightItem();
	}

	/**
	 * The table's name (as written, schema included) for a table, the query of a derived
	 * table, and the item's text for anything else (such as a function in FROM).
	 */
	public Object getTableName()
	{
		FromItem item = item();
		if (item instanceof Table)
		{
			return ((Table) item).getFullyQualifiedName();
		}
		if (item instanceof ParenthesedSelect)
		{
			return SelectQueryStatement.of(((ParenthesedSelect) item).getSelect());
		}
		return item.toString();
	}

	/** Puts the query in place of the item, as a derived table with the item's alias. */
	public void setTableName(SelectQueryStatement statement)
	{
		ParenthesedSelect derived = new ParenthesedSelect();
		derived.setSelect(statement.getSelect());
		Alias alias = item().getAlias();
		derived.setAlias(alias);
		if (join == null)
		{
			select.setFromItem(derived);
		}
		else
		{
			join.setRightItem(derived);
		}
	}

	public String getAliasName()
	{
		Alias alias = item().getAlias();
		return alias == null ? null : alias.getName();
	}

	public String getJoinClause()
	{
		if (join == null)
		{
			return null;
		}
		if (join.isLeft())
		{
			return "LEFT JOIN";
		}
		if (join.isRight())
		{
			return "RIGHT JOIN";
		}
		if (join.isFull())
		{
			return "FULL JOIN";
		}
		if (join.isCross())
		{
			return "CROSS JOIN";
		}
		return join.isSimple() ? "," : "INNER JOIN";
	}

	/** The ON conditions of the join. */
	public Vector getJoinExpression()
	{
		Vector conditions = new Vector();
		if (join != null && join.getOnExpressions() != null)
		{
			for (Expression on : join.getOnExpressions())
			{
				conditions.add(new WhereExpression(on));
			}
		}
		return conditions;
	}

	/** Cross joins have no conditions of their own here. */
	public WhereExpression getCrossJoinExpression()
	{
		return null;
	}

	public SelectQueryStatement getCrossJoinSelectQuery()
	{
		return null;
	}
}
