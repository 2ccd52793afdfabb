/*
 * Holds two MySQL statements built once when the class loads: one drops the stored procedure and
 * one recreates it. The procedure runs three caller-supplied SQL strings as prepared statements,
 * in order. It uses three in-memory temporary tables that are emptied at the start of each call.
 * Between the first and second statements, the rows in groupTable are copied into groupTable2.
 */
package com.adventnet.passtrix.utils;

public class MySQLServerProcedure
{
	
    public static String sqlOptimizedInventoryQueryCheck=null;
    public static String sqlOptimizedInventoryQuery=null;
	static
	{
		StringBuilder sb1 = new StringBuilder();
        sb1.append("DROP PROCEDURE IF EXISTS OptimizedInventoryProc;\n");
        sqlOptimizedInventoryQueryCheck = sb1.toString();
		StringBuilder sb = new StringBuilder();
        sb.append("CREATE PROCEDURE OptimizedInventoryProc(IN SQL1 TEXT, IN SQL2 TEXT, IN SQL3 TEXT)\n");
	    sb.append("BEGIN\n");
	    // Temporary tables belong to the session, so IF NOT EXISTS plus the following DELETE lets
	    // repeated calls in one session reuse them, each time starting empty.
	    sb.append("   CREATE TEMPORARY TABLE IF NOT EXISTS groupTable (RESID BIGINT,ACCID BIGINT,USERID BIGINT,UNIQUEID BIGINT) ENGINE=MEMORY;\n");
	    sb.append("   DELETE FROM groupTable;\n");
		sb.append("   CREATE TEMPORARY TABLE IF NOT EXISTS groupTable2 (RESID BIGINT,ACCID BIGINT,USERID BIGINT,UNIQUEID BIGINT) ENGINE=MEMORY;\n");
	    sb.append("   DELETE FROM groupTable2;\n");
		sb.append("   CREATE TEMPORARY TABLE IF NOT EXISTS totalTable (RESID BIGINT,ACCID BIGINT,USERID BIGINT,UNIQUEID BIGINT) ENGINE=MEMORY;\n");
	    sb.append("   DELETE FROM totalTable;\n");
	    sb.append("    SET @SQL=SQL1; \n");
		sb.append("    PREPARE QUERY FROM @SQL;\n");
		sb.append("        EXECUTE QUERY;\n");
		sb.append("        DEALLOCATE PREPARE QUERY;\n");
		sb.append("    SET @SQL=SQL2; \n");
		// Runs after SQL1 and before SQL2 is prepared, so whatever SQL1 left in groupTable is
		// present in groupTable2 when SQL2 executes.
		sb.append("    INSERT INTO groupTable2 SELECT * FROM groupTable;\n"); 
		sb.append("    PREPARE QUERY FROM @SQL;\n");
		sb.append("        EXECUTE QUERY;\n");
		sb.append("        DEALLOCATE PREPARE QUERY;\n");
		sb.append("    SET @SQL=SQL3; \n");
		sb.append("    PREPARE QUERY FROM @SQL;\n");
		sb.append("        EXECUTE QUERY;\n");
		sb.append("END;\n");
		sqlOptimizedInventoryQuery = sb.toString();
	}

}
