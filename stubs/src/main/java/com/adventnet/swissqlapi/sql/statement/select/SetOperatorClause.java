// Stand-in for the maker's SQL parser library, on JSqlParser: the UNION / INTERSECT / EXCEPT and the query after it.
package com.adventnet.swissqlapi.sql.statement.select;

public class SetOperatorClause
{
	private SelectQueryStatement next;

	SetOperatorClause(SelectQueryStatement next)
	{
		this.next = next;
	}

	public SelectQueryStatement getSelectQueryStatement()
	{
		return next;
	}

	/** The query must be the one read from here (changes are made to it in place). */
	public void setSelectQueryStatement(SelectQueryStatement statement)
	{
		if (statement != next)
		{
			throw new IllegalArgumentException("Only the query of this clause, changed in place, can be set");
		}
	}
}
