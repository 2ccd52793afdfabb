// Stand-in for the maker's SQL parser library, on JSqlParser: parses one SQL statement.
package com.adventnet.swissqlapi.sql.parser;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.select.Select;

public class ALLSQL
{
	private final String sql;

	public ALLSQL(Reader reader) throws IOException
	{
		StringWriter out = new StringWriter();
		reader.transferTo(out);
		this.sql = out.toString();
	}

	/** The one statement of the text; more than one, or text that does not parse, is an error. */
	public SwisSQLStatement CompilationUnit() throws Exception
	{
		Statements statements = CCJSqlParserUtil.parseStatements(sql);
		if (statements.getStatements().size() != 1)
		{
			throw new Exception("Exactly one SQL statement is expected");
		}
		Statement statement = statements.getStatements().get(0);
		if (statement instanceof Select)
		{
			return SelectQueryStatement.of((Select) statement);
		}
		return new SwisSQLStatement(statement);
	}
}
