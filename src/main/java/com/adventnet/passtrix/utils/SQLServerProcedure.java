/*
 * Keeps the text of the SQL Server procedure and installs it: the drop statement runs first, then
 * the create, both through one QueryUtil that is closed in every case.
 */
package com.adventnet.passtrix.utils;

/**
 * The stored procedure the password inventory report runs on MS SQL Server
 * (ResourceTabHandler: EXEC dbo.OptimizedInventoryProc 'group query', 'password query', 'select'):
 * it fills #PTRX_DUMMYGROUPPASSWORDS with the lowest access code of each resource, account and
 * user, as OptimizedInventoryProc does on PostgreSQL, and runs the select given on it.
 */
public class SQLServerProcedure {

	/**
	 * CREATE PROCEDURE fails when the name already exists, so this drop must run before it.
	 */
	public static final String sqlOptimizedInventoryQueryCheck = "IF OBJECT_ID('dbo.OptimizedInventoryProc', 'P') IS NOT NULL DROP PROCEDURE dbo.OptimizedInventoryProc";

	public static final String sqlOptimizedInventoryQuery = "CREATE PROCEDURE dbo.OptimizedInventoryProc @SQL1 NVARCHAR(MAX), @SQL2 NVARCHAR(MAX), @SQL3 NVARCHAR(MAX)\n"
			+ "AS\n"
			+ "BEGIN\n"
			+ "\tSET NOCOUNT ON;\n"
			+ "\tCREATE TABLE #PTRX_GROUPPASSWORDS (RESID BIGINT, ACCID BIGINT, USERID BIGINT, UNIQUEID INT);\n"
			+ "\tCREATE TABLE #PTRX_DUMMYPASSWORDS1 (RESID BIGINT, ACCID BIGINT, USERID BIGINT, UNIQUEID INT);\n"
			+ "\tINSERT INTO #PTRX_GROUPPASSWORDS EXEC (@SQL1);\n"
			+ "\tINSERT INTO #PTRX_DUMMYPASSWORDS1 EXEC (@SQL2);\n"
			+ "\tSELECT RESID, ACCID, USERID, MIN(UNIQUEID) AS UNIQUEID INTO #PTRX_DUMMYGROUPPASSWORDS FROM (\n"
			+ "\t\tSELECT RESID, ACCID, USERID, UNIQUEID FROM #PTRX_GROUPPASSWORDS WHERE USERID NOT IN (-1)\n"
			+ "\t\tUNION SELECT P.RESID, P.ACCID, P.USERID, P.UNIQUEID FROM #PTRX_GROUPPASSWORDS G INNER JOIN #PTRX_DUMMYPASSWORDS1 P ON P.ACCID = G.ACCID\n"
			+ "\t) AS PTRX_DUMMY GROUP BY ACCID, RESID, USERID;\n"
			+ "\tEXEC (@SQL3);\n"
			+ "END";

	/** Drops and creates the procedure; errors are printed, not thrown (as on the other databases). */
	public static void createSQLFunctions() throws Exception {
		QueryUtil quobj = new QueryUtil();
		try {
			quobj.execute(sqlOptimizedInventoryQueryCheck);
			quobj.execute(sqlOptimizedInventoryQuery);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			quobj.safeClose();
		}
	}
}
