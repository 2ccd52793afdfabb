// Stand-in for the maker's SQL parser library, on JSqlParser: a SELECT (with its set operations and WITH clause).
package com.adventnet.swissqlapi.sql.statement.select;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;

import java.util.List;

import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SetOperationList;

/**
 * A view of a parsed SELECT; changes made through it (a new WHERE, a derived table put in place)
 * change the parsed statement, and toString gives the statement's SQL. A set operation
 * (s1 UNION s2 ...) is seen as s1 with a SetOperatorClause leading to s2, and so on.
 */
public class SelectQueryStatement extends SwisSQLStatement
{
	private final Select select;
	private final PlainSelect plain;
	private final SetOperatorClause setOperatorClause;

	private SelectQueryStatement(Select select, PlainSelect plain, SetOperatorClause setOperatorClause)
	{
		super(select);
		this.select = select;
		this.plain = plain;
		this.setOperatorClause = setOperatorClause;
	}

	public static SelectQueryStatement of(Select select)
	{
		if (select instanceof ParenthesedSelect)
		{
			return of(((ParenthesedSelect) select).getSelect());
		}
		if (select instanceof PlainSelect)
		{
			return new SelectQueryStatement(select, (PlainSelect) select, null);
		}
		if (select instanceof SetOperationList)
		{
			List<Select> selects = ((SetOperationList) select).getSelects();
			SetOperatorClause next = null;
			for (int i = selects.size() - 1; i >= 1; i--)
			{
				next = new SetOperatorClause(new SelectQueryStatement(selects.get(i), plainOf(selects.get(i)), next));
			}
			return new SelectQueryStatement(select, plainOf(selects.get(0)), next);
		}
		throw new IllegalArgumentException("Unsupported query form: " + select);
	}

	private static PlainSelect plainOf(Select select)
	{
		if (select instanceof ParenthesedSelect)
		{
			return plainOf(((ParenthesedSelect) select).getSelect());
		}
		if (select instanceof PlainSelect)
		{
			return (PlainSelect) select;
		}
		throw new IllegalArgumentException("Unsupported query form: " + select);
	}

	/** The parsed query this statement is a view of. */
	Select getSelect()
	{
		return select;
	}

	public SetOperatorClause getSetOperatorClause()
	{
		return setOperatorClause;
	}

	public WithStatement getWithStatement()
	{
		return select.getWithItemsList() == null ? null : new WithStatement(select.getWithItemsList());
	}

	public FromClause getFromClause()
	{
		return new FromClause(plain);
	}

	public SelectStatement getSelectStatement()
	{
		return new SelectStatement(plain.getSelectItems());
	}

	public WhereExpression getWhereExpression()
	{
		return plain.getWhere() == null ? null : new WhereExpression(plain.getWhere());
	}

	public void setWhereExpression(WhereExpression where) throws Exception
	{
		plain.setWhere(where == null ? null : where.toExpression());
	}

	public GroupByStatement getGroupByStatement()
	{
		return plain.getGroupBy() == null ? null : new GroupByStatement(plain.getGroupBy());
	}

	public HavingStatement getHavingStatement()
	{
		return plain.getHaving() == null ? null : new HavingStatement(plain.getHaving());
	}

	public OrderByStatement getOrderByStatement()
	{
		return select.getOrderByElements() == null ? null : new OrderByStatement(select.getOrderByElements());
	}

	public String toString()
	{
		return select.toString();
	}
}
