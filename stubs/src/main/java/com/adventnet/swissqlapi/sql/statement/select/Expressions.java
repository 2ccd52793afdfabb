// Stand-in for the maker's SQL parser library, on JSqlParser: turns an expression into the token vector the library's walkers read.
package com.adventnet.swissqlapi.sql.statement.select;

import com.adventnet.swissqlapi.sql.functions.FunctionCalls;

import java.util.Collection;
import java.util.Vector;

import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.Select;

/**
 * The tokens of an expression are its columns (TableColumn), function calls (FunctionCalls),
 * CASE expressions (CaseStatement) and subqueries (SelectQueryStatement), in order; the
 * operators and literals between them are not tokens. Each token is a view of the parsed node,
 * so changes made through it change the statement.
 */
public class Expressions
{
	public static Vector tokens(Expression expression)
	{
		Vector tokens = new Vector();
		if (expression == null)
		{
			return tokens;
		}
		expression.accept(new ExpressionVisitorAdapter()
		{
			public void visit(Column column)
			{
				tokens.add(new TableColumn(column));
			}

			public void visit(Function function)
			{
				tokens.add(new FunctionCalls(function));
			}

			public void visit(AnalyticExpression analytic)
			{
				tokens.add(new FunctionCalls(analytic));
			}

			public void visit(CaseExpression caseExpression)
			{
				tokens.add(new CaseStatement(caseExpression));
			}

			public void visit(ParenthesedSelect select)
			{
				tokens.add(SelectQueryStatement.of(select.getSelect()));
			}

			public void visit(Select select)
			{
				tokens.add(SelectQueryStatement.of(select));
			}
		});
		return tokens;
	}

	static Vector selectColumns(Collection<? extends Expression> expressions)
	{
		Vector columns = new Vector();
		if (expressions != null)
		{
			for (Expression expression : expressions)
			{
				columns.add(new SelectColumn(expression));
			}
		}
		return columns;
	}

	static String join(Vector items)
	{
		StringBuilder sql = new StringBuilder();
		for (Object item : items)
		{
			if (sql.length() > 0)
			{
				sql.append(' ');
			}
			sql.append(item);
		}
		return sql.toString();
	}
}
