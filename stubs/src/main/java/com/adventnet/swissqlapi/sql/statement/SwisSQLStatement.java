// Stand-in for the maker's SQL parser library, on JSqlParser: a parsed statement.
package com.adventnet.swissqlapi.sql.statement;

public class SwisSQLStatement
{
	private final Object statement;

	public SwisSQLStatement(Object statement)
	{
		this.statement = statement;
	}

	public String toString()
	{
		return String.valueOf(statement);
	}
}
