// Stand-in for the maker's SQL parser library, on JSqlParser: one condition: a parsed one, or left operator right built by the caller.
package com.adventnet.swissqlapi.sql.statement.select;

import net.sf.jsqlparser.expression.Expression;

/**
 * A parsed condition is seen whole as its left side (all its tokens, subqueries included);
 * the other parts are for built conditions.
 */
public class WhereItem
{
	private WhereColumn leftWhereExp;
	private WhereColumn rightWhereExp;
	private String operator;

	public WhereItem()
	{
	}

	WhereItem(Expression condition)
	{
		this.leftWhereExp = new WhereColumn(Expressions.tokens(condition), condition);
	}

	public WhereColumn getLeftWhereExp()
	{
		return leftWhereExp;
	}

	public void setLeftWhereExp(WhereColumn leftWhereExp)
	{
		this.leftWhereExp = leftWhereExp;
	}

	public WhereColumn getRightWhereExp()
	{
		return rightWhereExp;
	}

	public void setRightWhereExp(WhereColumn rightWhereExp)
	{
		this.rightWhereExp = rightWhereExp;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public SelectQueryStatement getRightWhereSubQuery()
	{
		return null;
	}

	public WhereColumn getRightWhereSubQueryExp()
	{
		return null;
	}

	public WhereExpression getWhereExpForLNNVL()
	{
		return null;
	}

	public CaseStatement getCaseStatementForLNNVLFunc()
	{
		return null;
	}

	public String toString()
	{
		StringBuilder sql = new StringBuilder(String.valueOf(leftWhereExp));
		if (operator != null)
		{
			sql.append(' ').append(operator);
		}
		if (rightWhereExp != null)
		{
			sql.append(' ').append(rightWhereExp);
		}
		return sql.toString();
	}
}
