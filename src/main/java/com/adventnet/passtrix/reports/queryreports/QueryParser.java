/*
 * Rewrites a user-supplied SQL SELECT for custom reports so that it reads only allowed tables,
 * calls only allowlisted functions, and returns only rows inside the current organization's ID
 * range. processQuery parses the text with the SwisSQL ALLSQL parser and hands the tree to
 * processSelectQueryStatement. That method recurses into set-operator branches and derived tables,
 * checks table names against QueryReportUtils's allowed list, gathers function names through the
 * collectFrom* walkers, reaches embedded subqueries through the processSubqueries* walkers, and
 * ANDs range conditions onto the WHERE clause. The range bounds are first written as placeholder
 * tokens and are replaced with numbers by scopeQuery only after the whole tree is printed.
 * Failures are thrown as exceptions whose message is an ERR_ key found in ERROR_MAP; any other
 * failure is turned into ERR_PARSE_ERROR.
 */
package com.adventnet.passtrix.reports.queryreports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.swissqlapi.sql.functions.FunctionCalls;
import com.adventnet.swissqlapi.sql.parser.ALLSQL;
import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.select.CaseStatement;
import com.adventnet.swissqlapi.sql.statement.select.FromClause;
import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.GroupByStatement;
import com.adventnet.swissqlapi.sql.statement.select.HavingStatement;
import com.adventnet.swissqlapi.sql.statement.select.OrderByStatement;
import com.adventnet.swissqlapi.sql.statement.select.OrderItem;
import com.adventnet.swissqlapi.sql.statement.select.QueryPartitionClause;
import com.adventnet.swissqlapi.sql.statement.select.SelectColumn;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.SelectStatement;
import com.adventnet.swissqlapi.sql.statement.select.SetOperatorClause;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhenStatement;
import com.adventnet.swissqlapi.sql.statement.select.WhereColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhereExpression;
import com.adventnet.swissqlapi.sql.statement.select.WhereItem;
import com.adventnet.swissqlapi.sql.statement.select.WithStatement;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Stateless singleton: every field is a static constant, and each call builds its own alias map
 * and function-name set, so one shared instance serves all callers.
 */
public class QueryParser {
	protected final static Logger LOGGER = Logger.getLogger(QueryParser.class.getName());
	/**
	 * Eager instance handed out by getInstance; no per-call state is kept on it.
	 */
	private static final QueryParser QUERY_PARSER_INSTANCE = new QueryParser();

	/**
	 * Error keys are used as exception messages, and every catch block checks them against
	 * ERROR_MAP keys to decide between rethrowing unchanged and wrapping the failure.
	 */
	public static final String ERR_RESTRICTED_TABLE = "RESTRICTED_TABLE";
	public static final String ERR_QUERY_TIMEOUT = "QUERY_TIMEOUT";
	public static final String ERR_NON_SELECT_QUERY = "NON_SELECT_QUERY";
	public static final String ERR_PARSE_ERROR = "PARSE_ERROR";
	public static final String ERR_UNKNOWN_TABLE = "UNKNOWN_TABLE";
	public static final String ERR_DISALLOWED_FUNCTION = "DISALLOWED_FUNCTION";
	public static final String ERR_NESTING_TOO_DEEP = "NESTING_DEPTH_EXCEEDED";

	/**
	 * Maps each error key to its user-facing text; it is unmodifiable, so the key set used by the
	 * rethrow checks stays fixed at run time.
	 */
	public static final Map<String, String> ERROR_MAP;
	static {
		Map<String, String> map = new HashMap<>();
		map.put(ERR_RESTRICTED_TABLE, "You are not allowed to access restricted tables in this report.");
		map.put(ERR_QUERY_TIMEOUT, "Query execution timed out.");
		map.put(ERR_NON_SELECT_QUERY, "Only SELECT queries are allowed in custom reports.");
		map.put(ERR_PARSE_ERROR, "The query is invalid or contains a syntax error.");
		map.put(ERR_UNKNOWN_TABLE, "Table not found in the database.");
		map.put(ERR_DISALLOWED_FUNCTION, "The query contains functions that are not permitted in custom reports.");
		map.put(ERR_NESTING_TOO_DEEP, "The query exceeds the maximum allowed subquery nesting depth.");
		ERROR_MAP = Collections.unmodifiableMap(map);
	}

	/**
	 * Checked when processSelectQueryStatement is entered. The top query is depth 0, so a
	 * statement reached at depth 11 is rejected, which leaves ten nested levels below the top.
	 */
	private static final int MAX_SUBQUERY_DEPTH = 10;
	/**
	 * These tokens are written into the generated range conditions and replaced as plain text by
	 * scopeQuery once the statement has been printed.
	 */
	private static final String SCOPE_START_PLACEHOLDER = "__pmp_rpt_org_lo__";
	private static final String SCOPE_END_PLACEHOLDER = "__pmp_rpt_org_hi__";

	// Function allowlist - only aggregate, scalar, and window functions.
	// Any function not listed here is rejected.
	private static final Set<String> ALLOWED_FUNCTIONS;
	static {
		// validateFunctions lowercases every collected name before the lookup, so every entry here
		// must be lowercase. The collector records LNNVL as "lnnvl", which is absent here, so any
		// use of it is rejected.
		ALLOWED_FUNCTIONS = new HashSet<>(Arrays.asList(
			// Aggregate
			"count", "sum", "avg", "min", "max",
			// Scalar - null handling, string
			"coalesce", "nullif", "isnull",
			"upper", "lower", "trim", "ltrim", "rtrim",
			"length", "substring", "replace",
			"concat", "group_concat",
			// Scalar - date/time
			"now", "to_char", "to_date", "to_timestamp", "extract",
			"date_add", "curdate", "getdate", "dateadd", "datediff",
			"datediff_big", "sysutcdatetime", "format",
			// Scalar - type conversion
			"cast", "convert",
			// Scalar - array/collection
			"array_agg", "array_length", "array_to_string",
			// Window functions
			"row_number", "over",
			// JSON extraction
			"json_text", "json_integer",
			// Type names
			"varchar", "nvarchar",
			// Other scalar functions
			"duration", "string_agg", "json_value"
		));
	}

	/**
	 * Private so that getInstance is the only way to obtain the parser.
	 */
	private QueryParser() {
		// Private constructor
	}

	public static QueryParser getInstance(){
		return QUERY_PARSER_INSTANCE;
	}

	/**
	 * Parses the query text into a SelectQueryStatement. Any other statement kind ends in
	 * ERR_NON_SELECT_QUERY. Parser failures are logged and replaced by a generic message that is
	 * not an ERROR_MAP key, so processQuery later reports them as ERR_PARSE_ERROR.
	 */
	public SelectQueryStatement getSelectQueryStatementForSQL(String query) throws Exception {
	    SelectQueryStatement sqt = null;
	    try {
		// A new parser is built on every call because each one consumes its own reader over the
		// query text.
		ALLSQL parser = new ALLSQL(new StringReader(query));
		SwisSQLStatement swisSqlStatement = parser.CompilationUnit();
		LOGGER.log(Level.FINEST, "swiss sql object -{0}", new Object[]{query});
		if(swisSqlStatement instanceof SelectQueryStatement){
		    sqt = (SelectQueryStatement)swisSqlStatement;
		    return sqt;
		}else{
		    throw new Exception(ERR_NON_SELECT_QUERY);
		}
	    }
	    catch (Exception e) {
		// Lets the ERR_NON_SELECT_QUERY exception thrown just above escape unchanged instead of
		// turning into the generic message.
		if (ERROR_MAP.containsKey(e.getMessage())) {
		    throw e;
		}
		LOGGER.log(Level.SEVERE, "Error While Creating Swis SQL Statement", e);
		throw new Exception("Error occurred while parsing the query");
	    }
	}

	/**
	 * Entry point for a top-level statement, which starts at depth 0.
	 */
	private SelectQueryStatement processSelectQueryStatement(SelectQueryStatement stmnt) throws Exception {
	    return processSelectQueryStatement(stmnt, 0);
	}

	/**
	 * Mutates stmnt in place and returns it. The steps run in this order: depth check,
	 * set-operator branch, FROM scan, allowed-table check, function check, embedded subqueries at
	 * depth + 1, and finally WHERE injection. Because both checks run before anything is added, a
	 * rejected query is never partly rewritten at this level.
	 */
	private SelectQueryStatement processSelectQueryStatement(SelectQueryStatement stmnt, int depth) throws Exception {
	    // Maps each alias, or the table name when there is no alias, to its table for this level
	    // only. Derived tables never enter this map, because they receive their own conditions
	    // when processed recursively. A repeated key keeps only the last table.
	    Hashtable tableHash = new Hashtable();
	    try {
		if (depth > MAX_SUBQUERY_DEPTH) {
		    throw new Exception(ERR_NESTING_TOO_DEEP);
		}
		// The second operand of a UNION or similar operator is processed as a separate statement
		// at depth + 1, so it gets its own table check and range conditions.
		SetOperatorClause setOperatorClause = stmnt.getSetOperatorClause();
		if (setOperatorClause != null)
		{
		    if(setOperatorClause.getSelectQueryStatement() != null) {
			SelectQueryStatement sub = processSelectQueryStatement(
			    setOperatorClause.getSelectQueryStatement(), depth + 1);
			LOGGER.log(Level.FINEST, "union query:{0}", new Object[]{sub});
			setOperatorClause.setSelectQueryStatement(sub);
		    }
		}
		FromClause fromClause = stmnt.getFromClause();
		Vector fromItemList = fromClause.getFromItemList();
		Enumeration fromItemEnum = fromItemList.elements();
		while(fromItemEnum.hasMoreElements())
		{
			Object enumObj = fromItemEnum.nextElement();
			if (enumObj instanceof FromTable) {
				FromTable fromTable = (FromTable) enumObj;
				String tablename = fromTable.getTableName().toString();
				// The FROM item is a derived table: re-parse its SQL text, process it
				// recursively and replace the table name with the scoped statement.
				if (tablename.matches("(?is)^\\s*(select|\\().*")) {
					// Strip the outer parentheses only when they enclose the whole text.
					String sqlToParse = tablename.trim();

					// Example: for "(SELECT a FROM t)" the matching ')' is the last character, so
					// the text becomes "SELECT a FROM t". For "(SELECT a) UNION (SELECT b)" the
					// first group closes early, so the text is kept whole. If the parentheses
					// never balance, closeIdx stays -1 and nothing is stripped.
					if (sqlToParse.startsWith("(")) {
						int parenDepth = 0;
						int closeIdx = -1;
						for (int ci = 0; ci < sqlToParse.length(); ci++) {
							char currentChar = sqlToParse.charAt(ci);
							if (currentChar == '(') {
								parenDepth++;
							} else if (currentChar == ')') {
								parenDepth--;
								if (parenDepth == 0) {
									closeIdx = ci;
									break;
								}
							}
						}
						if (closeIdx == sqlToParse.length() - 1) {
							sqlToParse = sqlToParse.substring(1, sqlToParse.length() - 1).trim();
						}
					}

					// Re-parsing applies the SELECT-only rule to the inner text. Replacing the
					// name with the processed tree makes the printed outer query carry the scoped
					// inner query.
					SelectQueryStatement sqt = getSelectQueryStatementForSQL(sqlToParse);
					SelectQueryStatement sub = processSelectQueryStatement(sqt, depth + 1);
					LOGGER.log(Level.FINEST, "sub query {0}",sub);
					fromTable.setTableName(sub);
					// Skips the alias mapping below, so a derived table never receives an
					// outer-level condition.
					continue;
				}

				String aliasName = fromTable.getAliasName();

				// In a LEFT JOIN, a table name that already holds a parsed statement is processed
				// directly; otherwise the alias is mapped exactly as in the general case below.
				if ("LEFT JOIN".equals(fromTable.getJoinClause())) {
					// Derived table in a LEFT JOIN
					if (fromTable.getTableName() instanceof SelectQueryStatement) {
						SelectQueryStatement sub = processSelectQueryStatement((SelectQueryStatement) fromTable.getTableName(), depth + 1);
						LOGGER.log(Level.FINEST, "sub query {0}",sub);
						fromTable.setTableName(sub);
						continue;
					}
					if(aliasName == null) {
						tableHash.put(tablename, tablename);
						continue;
					}
					tableHash.put(aliasName,tablename);
					continue;
				}

				if(aliasName == null) {
					tableHash.put(tablename, tablename);
					continue;
				}
				tableHash.put(aliasName,tablename);
			}
		}

		// Only table names are checked, never aliases, and they are lowercased to match the
		// allowed-list keys. An empty FROM gives an empty list, which passes containsAll.
		List<String> tableList = (List<String>) tableHash.values().stream().map(val -> ((String)val).toLowerCase()).collect(Collectors.toList());
		// A table name missing from the allowed list, including one that does not exist, fails
		// here with ERR_RESTRICTED_TABLE.
		boolean check = QueryReportUtils.getAllowedTablesList().keySet().containsAll(tableList);
		if(!check){throw new Exception(ERR_RESTRICTED_TABLE);}
		// Reject disallowed functions before injecting scope conditions.
		validateFunctions(stmnt);

		// Scope subqueries embedded in the other clauses as well.
		processEmbeddedSubqueries(stmnt, depth + 1);

		WhereExpression whereExp = stmnt.getWhereExpression();
		// Built as "( conditions of table 1 and conditions of table 2 ... )", with
		// createNewWhereExpression supplying each table's pair of range comparisons.
		WhereExpression addExp = new WhereExpression();
		addExp.addOpenBrace("(");
		Enumeration tableKeysEnum = tableHash.keys();
		// Tracks whether an "and" separator is needed before the next table's conditions.
		boolean firstSegmentable = true;
		while (tableKeysEnum.hasMoreElements()){
		    String alias = (String)tableKeysEnum.nextElement();
		    String table = tableHash.get(alias).toString();
		    // isSegmentable looks up the table definition and can throw ERR_UNKNOWN_TABLE for a
		    // name with no definition.
		    if (isSegmentable(table)){
			LOGGER.fine("added conditon for Table: "+table + " : alias:"+alias+ " : addExp: "+addExp);
			if (!firstSegmentable) {
				addExp.addOperator("and");
			}
			createNewWhereExpression(table, alias, addExp);
			firstSegmentable = false;
		    }
		}
		addExp.setCloseBrace(")");
		String addExpStr = addExp.toString();
		// When no table contributed a condition, addExp prints as bare braces and the existing
		// WHERE is left untouched.
		if (addExpStr!=null && !"()".equals(addExpStr.trim())) {
		    // The original condition is wrapped before the AND so that an OR inside it cannot bind
		    // looser than the scope. For example, "a=1 OR b=2" becomes "(a=1 OR b=2) and (range)",
		    // so rows matching b=2 still have to fall inside the range.
		    if (whereExp != null) {
			WhereExpression wrappedOriginal = new WhereExpression();
			wrappedOriginal.addOpenBrace("(");
			wrappedOriginal.addWhereExpression(whereExp);
			wrappedOriginal.setCloseBrace(")");
			LOGGER.fine(whereExp.toString());

			WhereExpression mainExp = new WhereExpression();
			mainExp.addWhereExpression(wrappedOriginal);
			mainExp.addOperator("and");
			mainExp.addWhereExpression(addExp);
			stmnt.setWhereExpression(mainExp);
		    } else {
			stmnt.setWhereExpression(addExp);
		    }
		}
		LOGGER.fine("----------START-------------------");
		LOGGER.log(Level.FINE, "segmented SQL Query:-{0}", new Object[]{stmnt});
		LOGGER.fine("------------END-----------------");
		return stmnt;
	    }catch (Exception e) {
		// Known error keys propagate unchanged; any other failure is logged and reported as
		// ERR_PARSE_ERROR.
		if (ERROR_MAP.containsKey(e.getMessage())) {
		    throw e;
		}
		LOGGER.log(Level.SEVERE, "Problem in modifying select statement", e);
		throw new Exception(ERR_PARSE_ERROR);
	    }
	}

	/**
	 * Public entry point: parses query when no parsed statement is supplied, rewrites the
	 * statement, and returns SQL text with the organization bounds filled in. Errors with
	 * ERROR_MAP keys pass through, and everything else becomes ERR_PARSE_ERROR.
	 */
	public String processQuery(SelectQueryStatement sqt, String query) throws Exception {
	    try {
			if (sqt == null) {
				sqt = getSelectQueryStatementForSQL(query);
			}
			sqt = processSelectQueryStatement(sqt);
			// Bounds are substituted into the printed text only once, after the whole tree has
			// been printed, which covers the placeholders inside every nested subquery in a single
			// pass.
			return scopeQuery(sqt.toString());
		} catch (Exception e) {
			if (ERROR_MAP.get(e.getMessage()) != null) {
				throw e;
			}
			LOGGER.log(Level.SEVERE, "Error occurred while parsing the query : {0}", sqt);
			throw new Exception(ERR_PARSE_ERROR);
		}

	}

	/**
	 * Adds lowercased function names from an expression vector to found. It descends into function
	 * arguments, the OVER parts of a function, CASE expressions, column wrappers and scalar
	 * subqueries; other items such as plain columns and literals add nothing. A null vector adds
	 * nothing.
	 */
	private void collectFromExpressionVector(Vector exprVec, Set<String> found) {
		if (exprVec == null) return;
		for (Object item : exprVec) {
			if (item instanceof FunctionCalls) {
				FunctionCalls functionCall = (FunctionCalls) item;
				String name = functionCall.getFunctionNameAsAString();
				// Calls without a readable name are descended into but are not recorded.
				if (name != null && !name.isEmpty()) found.add(name.toLowerCase());
				collectFromExpressionVector(functionCall.getFunctionArguments(), found);
				collectFromOverClause(functionCall, found);
			} else if (item instanceof CaseStatement) {
				collectFromCaseStatement((CaseStatement) item, found);
			} else if (item instanceof SelectColumn) {
				collectFromExpressionVector(((SelectColumn) item).getColumnExpression(), found);
			} else if (item instanceof WhereColumn) {
				collectFromExpressionVector(((WhereColumn) item).getColumnExpression(), found);
			} else if (item instanceof SelectQueryStatement) {
				// Scalar subquery: walk its functions as well.
				collectFromStatement((SelectQueryStatement) item, found);
			}
		}
	}

	/**
	 * The PARTITION BY and ORDER BY lists inside a window function's OVER clause can call
	 * functions too, so both are walked.
	 */
	private void collectFromOverClause(FunctionCalls functionCall, Set<String> found) {
		QueryPartitionClause qpc = functionCall.getPartitionByClause();
		if (qpc != null) {
			for (Object col : qpc.getSelectColumnList()) {
				if (col instanceof SelectColumn) {
					collectFromExpressionVector(((SelectColumn) col).getColumnExpression(), found);
				}
			}
		}
		OrderByStatement overOrderBy = functionCall.getOrderBy();
		if (overOrderBy != null) {
			for (Object item : overOrderBy.getOrderItemList()) {
				if (item instanceof OrderItem) {
					SelectColumn selectCol = ((OrderItem) item).getOrderSpecifier();
					if (selectCol != null) collectFromExpressionVector(selectCol.getColumnExpression(), found);
				}
			}
		}
	}

	/**
	 * Covers the CASE operand, each WHEN condition and THEN result, the ELSE result, and any
	 * subquery attached to the CASE.
	 */
	private void collectFromCaseStatement(CaseStatement caseStmt, Set<String> found) {
		if (caseStmt == null) return;
		collectFromWhereExpression(caseStmt.getCaseCondition(), found);
		for (Object w : caseStmt.getWhenClauseList()) {
			if (w instanceof WhenStatement) {
				WhenStatement whenStmt = (WhenStatement) w;
				collectFromWhereExpression(whenStmt.getWhenCondition(), found);
				if (whenStmt.getThenStatement() != null) {
					collectFromExpressionVector(whenStmt.getThenStatement().getColumnExpression(), found);
				}
			}
		}
		if (caseStmt.getElseStatement() != null) {
			collectFromExpressionVector(caseStmt.getElseStatement().getColumnExpression(), found);
		}
		if (caseStmt.getSubQuery() != null) {
			collectFromStatement(caseStmt.getSubQuery(), found);
		}
	}

	/**
	 * A null condition, such as a missing WHERE, adds nothing.
	 */
	private void collectFromWhereExpression(WhereExpression whereExpr, Set<String> found) {
		if (whereExpr == null) return;
		collectFromWhereItems(whereExpr.getWhereItems(), found);
	}

	/**
	 * For each comparison it walks both sides, a right-hand subquery and its expression, and any
	 * LNNVL parts. Nested parenthesized groups arrive as WhereExpression items and are walked
	 * recursively.
	 */
	private void collectFromWhereItems(Vector items, Set<String> found) {
		for (Object item : items) {
			if (item instanceof WhereItem) {
				WhereItem whereItem = (WhereItem) item;
				if (whereItem.getLeftWhereExp() != null) {
					collectFromExpressionVector(whereItem.getLeftWhereExp().getColumnExpression(), found);
				}
				if (whereItem.getRightWhereExp() != null) {
					collectFromExpressionVector(whereItem.getRightWhereExp().getColumnExpression(), found);
				}
				if (whereItem.getRightWhereSubQuery() != null) {
					collectFromStatement(whereItem.getRightWhereSubQuery(), found);
				}
				if (whereItem.getRightWhereSubQueryExp() != null) {
					collectFromExpressionVector(whereItem.getRightWhereSubQueryExp().getColumnExpression(), found);
				}
				if (whereItem.getWhereExpForLNNVL() != null) {
					// Recorded by hand so that LNNVL goes through the allowlist like any other
					// function name.
					found.add("lnnvl");
					collectFromWhereExpression(whereItem.getWhereExpForLNNVL(), found);
				}
				if (whereItem.getCaseStatementForLNNVLFunc() != null) {
					collectFromCaseStatement(whereItem.getCaseStatementForLNNVLFunc(), found);
				}
			} else if (item instanceof WhereExpression) {
				collectFromWhereExpression((WhereExpression) item, found);
			}
		}
	}

	/**
	 * Walks every clause of one statement, A through G, and recurses into derived tables,
	 * cross-join subqueries, scalar subqueries and the set-operator branch, so one call covers the
	 * whole tree. A null statement adds nothing.
	 */
	private void collectFromStatement(SelectQueryStatement sqt, Set<String> found) {
		if (sqt == null) return;
		// A. SELECT column list
		SelectStatement selectStatement = sqt.getSelectStatement();
		if (selectStatement != null) {
			for (Object col : selectStatement.getSelectItemList()) {
				if (col instanceof SelectColumn) {
					collectFromExpressionVector(((SelectColumn) col).getColumnExpression(), found);
				}
			}
		}
		// B. FROM clause (inc. joins and nested derived tables)
		FromClause fromClause = sqt.getFromClause();
		if (fromClause != null) {
			for (Object fromObj : fromClause.getFromItemList()) {
				if (fromObj instanceof FromTable) {
					FromTable fromTable = (FromTable) fromObj;
					Object tableName = fromTable.getTableName();
					if (tableName instanceof SelectQueryStatement) {
						collectFromStatement((SelectQueryStatement) tableName, found);
					}
					Vector joinExpr = fromTable.getJoinExpression();
					if (joinExpr != null) {
						for (Object joinItem : joinExpr) {
							if (joinItem instanceof WhereItem) {
								WhereItem whereItem = (WhereItem) joinItem;
								if (whereItem.getLeftWhereExp() != null) {
									collectFromExpressionVector(whereItem.getLeftWhereExp().getColumnExpression(), found);
								}
								if (whereItem.getRightWhereExp() != null) {
									collectFromExpressionVector(whereItem.getRightWhereExp().getColumnExpression(), found);
								}
								if (whereItem.getRightWhereSubQueryExp() != null) {
									collectFromExpressionVector(whereItem.getRightWhereSubQueryExp().getColumnExpression(), found);
								}
								if (whereItem.getWhereExpForLNNVL() != null) {
									found.add("lnnvl");
									collectFromWhereExpression(whereItem.getWhereExpForLNNVL(), found);
								}
								if (whereItem.getCaseStatementForLNNVLFunc() != null) {
									collectFromCaseStatement(whereItem.getCaseStatementForLNNVLFunc(), found);
								}
							} else if (joinItem instanceof WhereExpression) {
								collectFromWhereExpression((WhereExpression) joinItem, found);
							}
						}
					}
					// The cross-join condition and the cross-join subquery are walked separately
					// from the ordinary join expression above.
					collectFromWhereExpression(fromTable.getCrossJoinExpression(), found);
					if (fromTable.getCrossJoinSelectQuery() != null) {
						collectFromStatement(fromTable.getCrossJoinSelectQuery(), found);
					}
				}
			}
		}
		// C. WHERE clause
		collectFromWhereExpression(sqt.getWhereExpression(), found);
		// D. HAVING clause
		HavingStatement having = sqt.getHavingStatement();
		if (having != null) {
			collectFromWhereItems(having.getHavingItems(), found);
		}
		// E. GROUP BY clause
		GroupByStatement groupBy = sqt.getGroupByStatement();
		if (groupBy != null) {
			for (Object col : groupBy.getGroupByItemList()) {
				if (col instanceof SelectColumn) {
					collectFromExpressionVector(((SelectColumn) col).getColumnExpression(), found);
				}
			}
		}
		// F. ORDER BY clause
		OrderByStatement orderBy = sqt.getOrderByStatement();
		if (orderBy != null) {
			for (Object item : orderBy.getOrderItemList()) {
				if (item instanceof OrderItem) {
					SelectColumn selectCol = ((OrderItem) item).getOrderSpecifier();
					if (selectCol != null) collectFromExpressionVector(selectCol.getColumnExpression(), found);
				}
			}
		}
		// G. Set operator clause (UNION and similar)
		SetOperatorClause soc = sqt.getSetOperatorClause();
		if (soc != null) {
			collectFromStatement(soc.getSelectQueryStatement(), found);
		}
	}

	/**
	 * Collects every function name in the whole tree first, then throws on the first name not in
	 * the allowlist. HashSet iteration order decides which name is logged when several are
	 * disallowed.
	 */
	private void validateFunctions(SelectQueryStatement sqt) throws Exception {
		Set<String> used = new HashSet<>();
		collectFromStatement(sqt, used);
		for (String fn : used) {
			if (!ALLOWED_FUNCTIONS.contains(fn)) {
				LOGGER.log(Level.WARNING, "Disallowed function in custom report query: {0}", fn);
				throw new Exception(ERR_DISALLOWED_FUNCTION);
			}
		}
	}

	/**
	 * Runs processSelectQueryStatement on every subquery outside the string-form FROM items
	 * handled earlier: CTE bodies, the WITH main query, scalar subqueries in SELECT, WHERE,
	 * HAVING, GROUP BY and ORDER BY, parsed FROM items, and join and cross-join parts. Return
	 * values are ignored because processing mutates each statement in place. depth is passed on
	 * unchanged because the caller has already added one.
	 */
	private void processEmbeddedSubqueries(SelectQueryStatement stmnt, int depth) throws Exception {
		if (stmnt == null) return;

		WithStatement withStmt = stmnt.getWithStatement();
		if (withStmt != null) {
			Vector cteList = withStmt.getCommonTableExpressionList();
			if (cteList != null) {
				for (Object cte : cteList) {
					if (cte instanceof SelectQueryStatement) {
						// Each CTE body gets its own table check, function check and range
						// conditions.
						processSelectQueryStatement((SelectQueryStatement) cte, depth);
					}
				}
			}
			if (withStmt.getWithSQS() != null) {
				processSelectQueryStatement(withStmt.getWithSQS(), depth);
			}
		}

		SelectStatement sel = stmnt.getSelectStatement();
		if (sel != null) {
			for (Object col : sel.getSelectItemList()) {
				if (col instanceof SelectColumn) {
					processSubqueriesInExprVec(((SelectColumn) col).getColumnExpression(), depth);
				}
			}
		}

		processSubqueriesInWhereExpression(stmnt.getWhereExpression(), depth);

		HavingStatement having = stmnt.getHavingStatement();
		if (having != null) {
			for (Object item : having.getHavingItems()) {
				if (item instanceof WhereItem) {
					WhereItem whereItem = (WhereItem) item;
					if (whereItem.getRightWhereSubQuery() != null) {
						processSelectQueryStatement(whereItem.getRightWhereSubQuery(), depth);
					}
					if (whereItem.getLeftWhereExp() != null) {
						processSubqueriesInExprVec(whereItem.getLeftWhereExp().getColumnExpression(), depth);
					}
					if (whereItem.getRightWhereExp() != null) {
						processSubqueriesInExprVec(whereItem.getRightWhereExp().getColumnExpression(), depth);
					}
					if (whereItem.getRightWhereSubQueryExp() != null) {
						processSubqueriesInExprVec(whereItem.getRightWhereSubQueryExp().getColumnExpression(), depth);
					}
					if (whereItem.getWhereExpForLNNVL() != null) {
						processSubqueriesInWhereExpression(whereItem.getWhereExpForLNNVL(), depth);
					}
					if (whereItem.getCaseStatementForLNNVLFunc() != null) {
						processSubqueriesInCaseStatement(whereItem.getCaseStatementForLNNVLFunc(), depth);
					}
				} else if (item instanceof WhereExpression) {
					processSubqueriesInWhereExpression((WhereExpression) item, depth);
				}
			}
		}

		GroupByStatement groupBy = stmnt.getGroupByStatement();
		if (groupBy != null) {
			for (Object col : groupBy.getGroupByItemList()) {
				if (col instanceof SelectColumn) {
					processSubqueriesInExprVec(((SelectColumn) col).getColumnExpression(), depth);
				}
			}
		}

		OrderByStatement orderBy = stmnt.getOrderByStatement();
		if (orderBy != null) {
			for (Object item : orderBy.getOrderItemList()) {
				if (item instanceof OrderItem) {
					SelectColumn selectCol = ((OrderItem) item).getOrderSpecifier();
					if (selectCol != null) {
						processSubqueriesInExprVec(selectCol.getColumnExpression(), depth);
					}
				}
			}
		}

		// FROM derived tables are already SelectQueryStatements here; process them
		// and the join conditions without re-parsing.
		FromClause fromClause = stmnt.getFromClause();
		if (fromClause != null) {
			for (Object fromObj : fromClause.getFromItemList()) {
				if (fromObj instanceof FromTable) {
					FromTable fromTable = (FromTable) fromObj;
					Object tblName = fromTable.getTableName();
					if (tblName instanceof SelectQueryStatement) {
						processSelectQueryStatement((SelectQueryStatement) tblName, depth);
					}
					Vector joinExpr = fromTable.getJoinExpression();
					if (joinExpr != null) {
						for (Object joinItem : joinExpr) {
							if (joinItem instanceof WhereItem) {
								WhereItem whereItem = (WhereItem) joinItem;
								if (whereItem.getRightWhereSubQuery() != null) {
									processSelectQueryStatement(whereItem.getRightWhereSubQuery(), depth);
								}
								if (whereItem.getLeftWhereExp() != null) {
									processSubqueriesInExprVec(whereItem.getLeftWhereExp().getColumnExpression(), depth);
								}
								if (whereItem.getRightWhereExp() != null) {
									processSubqueriesInExprVec(whereItem.getRightWhereExp().getColumnExpression(), depth);
								}
								if (whereItem.getRightWhereSubQueryExp() != null) {
									processSubqueriesInExprVec(whereItem.getRightWhereSubQueryExp().getColumnExpression(), depth);
								}
								if (whereItem.getWhereExpForLNNVL() != null) {
									processSubqueriesInWhereExpression(whereItem.getWhereExpForLNNVL(), depth);
								}
								if (whereItem.getCaseStatementForLNNVLFunc() != null) {
									processSubqueriesInCaseStatement(whereItem.getCaseStatementForLNNVLFunc(), depth);
								}
							} else if (joinItem instanceof WhereExpression) {
								processSubqueriesInWhereExpression((WhereExpression) joinItem, depth);
							}
						}
					}
					processSubqueriesInWhereExpression(fromTable.getCrossJoinExpression(), depth);
					if (fromTable.getCrossJoinSelectQuery() != null) {
						processSelectQueryStatement(fromTable.getCrossJoinSelectQuery(), depth);
					}
				}
			}
		}
	}

	/**
	 * Follows the same shape as collectFromWhereItems but processes subqueries instead of
	 * collecting names. A right-hand subquery, such as the operand of IN, is processed directly;
	 * expressions and LNNVL parts are searched for deeper subqueries.
	 */
	private void processSubqueriesInWhereExpression(WhereExpression whereExpr, int depth) throws Exception {
		if (whereExpr == null) return;
		for (Object item : whereExpr.getWhereItems()) {
			if (item instanceof WhereItem) {
				WhereItem whereItem = (WhereItem) item;
				if (whereItem.getRightWhereSubQuery() != null) {
					processSelectQueryStatement(whereItem.getRightWhereSubQuery(), depth);
				}
				if (whereItem.getLeftWhereExp() != null) {
					processSubqueriesInExprVec(whereItem.getLeftWhereExp().getColumnExpression(), depth);
				}
				if (whereItem.getRightWhereExp() != null) {
					processSubqueriesInExprVec(whereItem.getRightWhereExp().getColumnExpression(), depth);
				}
				if (whereItem.getRightWhereSubQueryExp() != null) {
					processSubqueriesInExprVec(whereItem.getRightWhereSubQueryExp().getColumnExpression(), depth);
				}
				if (whereItem.getWhereExpForLNNVL() != null) {
					processSubqueriesInWhereExpression(whereItem.getWhereExpForLNNVL(), depth);
				}
				if (whereItem.getCaseStatementForLNNVLFunc() != null) {
					processSubqueriesInCaseStatement(whereItem.getCaseStatementForLNNVLFunc(), depth);
				}
			} else if (item instanceof WhereExpression) {
				processSubqueriesInWhereExpression((WhereExpression) item, depth);
			}
		}
	}

	/**
	 * A SelectQueryStatement found in an expression is a scalar subquery and is processed in
	 * place. Functions, OVER clauses, CASE expressions and column wrappers are searched
	 * recursively; other items are skipped.
	 */
	private void processSubqueriesInExprVec(Vector exprVec, int depth) throws Exception {
		if (exprVec == null) return;
		for (Object item : exprVec) {
			if (item instanceof SelectQueryStatement) {
				processSelectQueryStatement((SelectQueryStatement) item, depth);
			} else if (item instanceof FunctionCalls) {
				FunctionCalls functionCall = (FunctionCalls) item;
				processSubqueriesInExprVec(functionCall.getFunctionArguments(), depth);
				processSubqueriesInOverClause(functionCall, depth);
			} else if (item instanceof CaseStatement) {
				processSubqueriesInCaseStatement((CaseStatement) item, depth);
			} else if (item instanceof SelectColumn) {
				processSubqueriesInExprVec(((SelectColumn) item).getColumnExpression(), depth);
			} else if (item instanceof WhereColumn) {
				processSubqueriesInExprVec(((WhereColumn) item).getColumnExpression(), depth);
			}
		}
	}

	/**
	 * Subqueries inside the PARTITION BY or ORDER BY of an OVER clause are processed like any
	 * other expression.
	 */
	private void processSubqueriesInOverClause(FunctionCalls functionCall, int depth) throws Exception {
		QueryPartitionClause qpc = functionCall.getPartitionByClause();
		if (qpc != null) {
			for (Object col : qpc.getSelectColumnList()) {
				if (col instanceof SelectColumn) {
					processSubqueriesInExprVec(((SelectColumn) col).getColumnExpression(), depth);
				}
			}
		}
		OrderByStatement overOrderBy = functionCall.getOrderBy();
		if (overOrderBy != null) {
			for (Object item : overOrderBy.getOrderItemList()) {
				if (item instanceof OrderItem) {
					SelectColumn selectCol = ((OrderItem) item).getOrderSpecifier();
					if (selectCol != null) {
						processSubqueriesInExprVec(selectCol.getColumnExpression(), depth);
					}
				}
			}
		}
	}

	/**
	 * Processes subqueries in the CASE operand, each WHEN and THEN, the ELSE, and a CASE-level
	 * subquery.
	 */
	private void processSubqueriesInCaseStatement(CaseStatement caseStmt, int depth) throws Exception {
		if (caseStmt == null) return;
		processSubqueriesInWhereExpression(caseStmt.getCaseCondition(), depth);
		for (Object w : caseStmt.getWhenClauseList()) {
			if (w instanceof WhenStatement) {
				WhenStatement whenStmt = (WhenStatement) w;
				processSubqueriesInWhereExpression(whenStmt.getWhenCondition(), depth);
				if (whenStmt.getThenStatement() != null) {
					processSubqueriesInExprVec(whenStmt.getThenStatement().getColumnExpression(), depth);
				}
			}
		}
		if (caseStmt.getElseStatement() != null) {
			processSubqueriesInExprVec(caseStmt.getElseStatement().getColumnExpression(), depth);
		}
		if (caseStmt.getSubQuery() != null) {
			processSelectQueryStatement(caseStmt.getSubQuery(), depth);
		}
	}

	/**
	 * Appends "alias.column >= start and alias.column <= end" to whereExpr, with the bounds
	 * written as placeholders. The column is the table's first BIGINT primary-key column, or, for
	 * a segregated on-premise table, the column given by the MSP mapping. The caller adds the
	 * "and" that joins this pair to the previous table's pair.
	 */
	private void createNewWhereExpression(String tableName, String aliasName, WhereExpression whereExpr) throws Exception {
		String columnName = getColumnName(tableName);
		// With no BIGINT key column, no comparison is added; removeOperator is called on whereExpr
		// before returning.
		if (columnName == null) {
	        LOGGER.log(Level.WARNING, "Org-scope not injected for table {0}: no BIGINT primary key found. " +
	            "isSegmentable() needs to exclude this table.", tableName);
	        whereExpr.removeOperator();
	        return;
	    }
		// A table is segregated only off cloud, with MSP enabled, and when it is listed in the
		// segregated-table map; its mapped column then replaces the primary-key column.
		boolean isSegregatedTable = !StandAloneUtils.IS_CLOUD
				&& MSPUtil.isMSPEnabled
				&& MSPUtil.getInstance().getSegregatedTableNameVsId().containsKey(tableName);
		if(isSegregatedTable){
			columnName = MSPUtil.getInstance().getSegregatedTableNameVsId().get(tableName);
		}

		// Comparisons are added only on cloud or for a segregated table; in every other case
		// whereExpr is left unchanged.
		if(isSegregatedTable || StandAloneUtils.IS_CLOUD){
			whereExpr.addWhereItem(createNewWhereItem(aliasName, columnName, SCOPE_START_PLACEHOLDER, ">="));
			whereExpr.addOperator("and");
			whereExpr.addWhereItem(createNewWhereItem(aliasName, columnName, SCOPE_END_PLACEHOLDER, "<="));
		}
	}

	/**
	 * On cloud, any table with a BIGINT primary-key column is scoped. Off cloud, only
	 * MSP-segregated tables with such a column are scoped. getColumnName throws ERR_UNKNOWN_TABLE
	 * when the table has no definition.
	 */
	private boolean isSegmentable(String tableName) throws Exception {
		if(StandAloneUtils.IS_CLOUD) {
			return getColumnName(tableName) != null;
		}

		if (MSPUtil.isMSPEnabled && MSPUtil.getInstance().getSegregatedTableNameVsId().containsKey(tableName)) {
			return getColumnName(tableName) != null;
		}
		// On-premise tables that are not segregated are not scoped.
		return false;
	}

	/**
	 * Resolves the defined table name, then scans the primary-key columns in key order and returns
	 * the first one whose type is BIGINT, or null when there is none. Example: a key of (NAME
	 * VARCHAR, ID BIGINT) returns ID.
	 */
	public  String getColumnName(String tableName) throws Exception {
		LOGGER.fine("gettting pk column for the table"+tableName+ " : " +MetaDataUtil.getDefinedTableName(tableName));
		TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(MetaDataUtil.getDefinedTableName(tableName));
		if ( tableDefinition == null ) {
			LOGGER.fine("Unable to to get the TableDefinition for "+ tableName );
			throw new Exception(ERR_UNKNOWN_TABLE);
		}
		PrimaryKeyDefinition pkd = tableDefinition.getPrimaryKey();
		java.util.List columnList = pkd.getColumnList();
		for(Iterator cit=columnList.iterator(); cit.hasNext();) {
			String columnName = (String)cit.next();
			ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(columnName);
			if(columnDefinition.getDataType().equals("BIGINT")) {
				return columnName;
			}
		}
		return null;
	}

	/**
	 * Builds one comparison of the form "alias.colName operator colValue", with colValue placed as
	 * the only element of the right-hand expression; in this class it is always a scope
	 * placeholder string.
	 */
	private WhereItem createNewWhereItem(String aliasName, String colName, Object colValue, String operator) {
		WhereItem condition1 = new WhereItem();
		WhereColumn leftWhereExp = new WhereColumn();
		WhereColumn rightWhereExp = new WhereColumn();
		Vector columnExpressionForLeftWhereExp = new Vector();
		Vector columnExpressionForRightWhereExp = new Vector();
		TableColumn columnForLHS = new TableColumn();
		columnForLHS.setTableName(aliasName);
		columnForLHS.setColumnName(colName);
		columnExpressionForLeftWhereExp.add(columnForLHS);
		columnExpressionForRightWhereExp.add(colValue);
		leftWhereExp.setColumnExpression(columnExpressionForLeftWhereExp);
		rightWhereExp.setColumnExpression((Vector) columnExpressionForRightWhereExp.clone());
		condition1.setLeftWhereExp(leftWhereExp);
		condition1.setRightWhereExp(rightWhereExp);
		condition1.setOperator(operator);

		return condition1;
	}

	/**
	 * Returns the organization's bounds under the keys sas_start_id and sas_end_id. On cloud, the
	 * database adapter's SQL generator fills the map. Off cloud, the organization ID comes from
	 * the calling thread's thread-local, and its range is read from OrganizationUtil, with index 0
	 * as the start and index 1 as the end, so this must run on the request's thread.
	 */
	public static Map getCriteriaScope() throws Exception {
		Map scopeMap = new HashMap();
		if(StandAloneUtils.IS_CLOUD) {
			RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().fillUserDataRange(scopeMap);
		} else {
			Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
			// When the organization has no entry, idRange is null and the indexing below throws.
			Long[] idRange = orgIdRangeMap.get(orgId);
			scopeMap.put("sas_start_id", idRange[0]);
			scopeMap.put("sas_end_id", idRange[1]);
		}
		LOGGER.log(Level.FINEST, " Query Report sas_start_id : {0}", scopeMap.get("sas_start_id"));
		LOGGER.log(Level.FINEST, "Query Report sas_end_id : {0}", scopeMap.get("sas_end_id"));
		return scopeMap;
	}

	/**
	 * Replaces every occurrence of each placeholder with the text of its bound. Example: with
	 * bounds 1000 and 1999, a generated pair becomes "t.ID >= 1000 and t.ID <= 1999".
	 */
	public static String scopeQuery(String query) throws Exception {
		LOGGER.log(Level.FINEST, "Query Report sending scope query : {0}", query);
		Map scopeMap = getCriteriaScope();
		query= query.replace(SCOPE_START_PLACEHOLDER, scopeMap.get("sas_start_id").toString());
		query= query.replace(SCOPE_END_PLACEHOLDER, scopeMap.get("sas_end_id").toString());
		LOGGER.log(Level.FINEST, "Query Report After setting scope to the query : {0}", query);
		return query;
	}

}
