// Stand-in for the maker's SQL parser library, on JSqlParser: conditions joined by and/or, in optional braces.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;

/**
 * Either a view of a parsed condition (its items are WhereItems, nested WhereExpressions for
 * parenthesised parts and the "and"/"or" between them), or one built by the caller from items,
 * operators and braces.
 */
public class WhereExpression
{
	private final Expression parsed;
	private final Vector items = new Vector();
	private String openBrace = "";
	private String closeBrace = "";

	public WhereExpression()
	{
		this.parsed = null;
	}

	WhereExpression(Expression parsed)
	{
		this.parsed = parsed;
		collect(parsed);
	}

	private void collect(Expression expression)
	{
		if (expression instanceof AndExpression || expression instanceof OrExpression)
		{
			net.sf.jsqlparser.expression.BinaryExpression binary = (net.sf.jsqlparser.expression.BinaryExpression) expression;
			collect(binary.getLeftExpression());
			items.add(expression instanceof AndExpression ? "and" : "or");
			collect(binary.getRightExpression());
		}
		else if (expression instanceof Parenthesis)
		{
			items.add(new WhereExpression(((Parenthesis) expression).getExpression()));
		}
		else if (expression != null)
		{
			items.add(new WhereItem(expression));
		}
	}

	public Vector getWhereItems()
	{
		return items;
	}

	public void addOpenBrace(String brace)
	{
		openBrace = brace;
	}

	public void setCloseBrace(String brace)
	{
		closeBrace = brace;
	}

	public void addWhereItem(WhereItem item)
	{
		items.add(item);
	}

	public void addWhereExpression(WhereExpression expression)
	{
		items.add(expression);
	}

	public void addOperator(String operator)
	{
		items.add(operator);
	}

	/** Drops a trailing and/or. */
	public void removeOperator()
	{
		if (!items.isEmpty() && items.lastElement() instanceof String)
		{
			items.remove(items.size() - 1);
		}
	}

	/** The condition as a parsed expression, to be put into a statement. */
	Expression toExpression() throws Exception
	{
		return parsed != null ? parsed : CCJSqlParserUtil.parseCondExpression(toString());
	}

	public String toString()
	{
		if (parsed != null)
		{
			return parsed.toString();
		}
		return openBrace + Expressions.join(items) + closeBrace;
	}
}
