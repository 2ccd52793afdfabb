// Stand-in for the maker's SQL parser library, on JSqlParser: a CASE expression.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.WhenClause;

public class CaseStatement
{
	private final CaseExpression expression;

	CaseStatement(CaseExpression expression)
	{
		this.expression = expression;
	}

	/** The expression after CASE of a simple CASE; null for a searched one. */
	public WhereExpression getCaseCondition()
	{
		return expression.getSwitchExpression() == null ? null : new WhereExpression(expression.getSwitchExpression());
	}

	public Vector getWhenClauseList()
	{
		Vector whens = new Vector();
		for (WhenClause when : expression.getWhenClauses())
		{
			whens.add(new WhenStatement(when));
		}
		return whens;
	}

	public SelectColumn getElseStatement()
	{
		return expression.getElseExpression() == null ? null : new SelectColumn(expression.getElseExpression());
	}

	/** Subqueries of a CASE are among the tokens of its parts. */
	public SelectQueryStatement getSubQuery()
	{
		return null;
	}

	public String toString()
	{
		return expression.toString();
	}
}
