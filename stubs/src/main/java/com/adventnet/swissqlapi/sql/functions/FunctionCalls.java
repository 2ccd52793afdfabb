// Stand-in for the maker's SQL parser library, on JSqlParser: a function call (plain or with an OVER clause) in an expression.
package com.adventnet.swissqlapi.sql.functions;

import com.adventnet.swissqlapi.sql.statement.select.Expressions;
import com.adventnet.swissqlapi.sql.statement.select.OrderByStatement;
import com.adventnet.swissqlapi.sql.statement.select.QueryPartitionClause;

import java.util.Vector;

import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;

public class FunctionCalls
{
	private final Expression call;

	public FunctionCalls(Expression call)
	{
		this.call = call;
	}

	public String getFunctionNameAsAString()
	{
		return call instanceof Function ? ((Function) call).getName() : ((AnalyticExpression) call).getName();
	}

	/** The argument expressions, as one token vector. */
	public Vector getFunctionArguments()
	{
		Vector tokens = new Vector();
		if (call instanceof Function)
		{
			Function function = (Function) call;
			if (function.getParameters() != null)
			{
				for (Object parameter : function.getParameters())
				{
					tokens.addAll(Expressions.tokens((Expression) parameter));
				}
			}
		}
		else
		{
			AnalyticExpression analytic = (AnalyticExpression) call;
			tokens.addAll(Expressions.tokens(analytic.getExpression()));
			tokens.addAll(Expressions.tokens(analytic.getOffset()));
			tokens.addAll(Expressions.tokens(analytic.getDefaultValue()));
			tokens.addAll(Expressions.tokens(analytic.getFilterExpression()));
		}
		return tokens;
	}

	public QueryPartitionClause getPartitionByClause()
	{
		if (call instanceof AnalyticExpression && ((AnalyticExpression) call).getPartitionExpressionList() != null)
		{
			return new QueryPartitionClause(((AnalyticExpression) call).getPartitionExpressionList());
		}
		return null;
	}

	public OrderByStatement getOrderBy()
	{
		if (call instanceof AnalyticExpression && ((AnalyticExpression) call).getOrderByElements() != null)
		{
			return new OrderByStatement(((AnalyticExpression) call).getOrderByElements());
		}
		return null;
	}

	public String toString()
	{
		return call.toString();
	}
}
