/*
 * Builds two PostgreSQL script strings once, when the class loads. The first drops the
 * OptimizedInventoryProc and PasswordActionNotificationProc functions if they exist. The second
 * creates OptimizedInventoryProc, a PL/pgSQL function that runs two caller-supplied statements and
 * returns merged rows. Run the drop script before the create script, because a plain CREATE
 * FUNCTION fails when a function with the same signature already exists.
 */
package com.adventnet.passtrix.utils;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

public class PGSQLServerProcedure
{
  public static String sqlOptimizedInventoryQueryCheck = null;
  public static String sqlOptimizedInventoryQuery = null;

  static {
    // Only the value "true", in any letter case, selects the RESID fallback join; a missing
    // property counts as "false".
    boolean isIncludeEmptyResourceAdd = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("report.pwdinventory.include.emptyresources", "false"));
    StringBuilder builder = new StringBuilder();
    builder.append("DROP FUNCTION IF EXISTS OptimizedInventoryProc(TEXT,TEXT);\n");
    builder.append("DROP FUNCTION IF EXISTS PasswordActionNotificationProc(TEXT,TEXT);\n");
    sqlOptimizedInventoryQueryCheck = builder.toString();
    builder = new StringBuilder();
    builder.append("CREATE FUNCTION OptimizedInventoryProc(SQL1 TEXT,SQL2 TEXT)\n");
    builder.append("RETURNS\n");
    builder.append("TABLE(RESID BIGINT,ACCID BIGINT,USERID BIGINT ,UNIQUEID INT )\n");
    builder.append("AS $$\n");
    builder.append("DECLARE\n");
    builder.append("\tSQL_STR TEXT;\n");
    builder.append("BEGIN\n");
    // The temp tables are dropped and recreated on each call, so rows from an earlier call in the
    // same session never leak in.
    builder.append("\tDROP TABLE IF EXISTS PTRX_DUMMYGROUPPASSWORDS;\n");
    builder.append("\tCREATE TEMP TABLE PTRX_DUMMYGROUPPASSWORDS (RESID BIGINT,ACCID BIGINT,USERID BIGINT ,UNIQUEID INT );\n");
    builder.append("\tDROP TABLE IF EXISTS PTRX_DUMMYPASSWORDS1;\n");
    builder.append("\tCREATE TEMP TABLE PTRX_DUMMYPASSWORDS1 ( RESID BIGINT,ACCID BIGINT,USERID BIGINT ,UNIQUEID INT);\n");
    // SQL1 and then SQL2 must fill the temp tables, because the final select reads nothing else.
    builder.append("\t\tEXECUTE SQL1;\n");
    builder.append("\t\tEXECUTE SQL2;\n");
    // With the flag set, group rows whose ACCID is null match on RESID; otherwise, an equality
    // join on a null ACCID matches nothing.
    if (isIncludeEmptyResourceAdd) {
      builder.append("  SQL_STR:='SELECT RESID,ACCID,USERID,MIN(UNIQUEID) FROM ((SELECT * from PTRX_DUMMYGROUPPASSWORDS WHERE PTRX_DUMMYGROUPPASSWORDS.USERID NOT IN (-1) ) UNION SELECT PTRX_DUMMYPASSWORDS1.RESID,PTRX_DUMMYPASSWORDS1.ACCID,PTRX_DUMMYPASSWORDS1.USERID,PTRX_DUMMYPASSWORDS1.UNIQUEID FROM PTRX_DUMMYGROUPPASSWORDS inner JOIN PTRX_DUMMYPASSWORDS1 ON (PTRX_DUMMYGROUPPASSWORDS.ACCID IS NOT NULL AND PTRX_DUMMYPASSWORDS1.ACCID = PTRX_DUMMYGROUPPASSWORDS.ACCID)OR (PTRX_DUMMYGROUPPASSWORDS.ACCID IS NULL AND PTRX_DUMMYPASSWORDS1.RESID = PTRX_DUMMYGROUPPASSWORDS.RESID)) AS PTRX_DUMMY GROUP BY ACCID,RESID,USERID';");
    }
    else {
      builder.append("        SQL_STR:='SELECT RESID,ACCID,USERID,MIN(UNIQUEID) FROM ((SELECT * from PTRX_DUMMYGROUPPASSWORDS WHERE PTRX_DUMMYGROUPPASSWORDS.USERID NOT IN (-1) ) UNION (SELECT PTRX_DUMMYPASSWORDS1.RESID,PTRX_DUMMYPASSWORDS1.ACCID,PTRX_DUMMYPASSWORDS1.USERID,PTRX_DUMMYPASSWORDS1.UNIQUEID from PTRX_DUMMYGROUPPASSWORDS inner join PTRX_DUMMYPASSWORDS1 ON PTRX_DUMMYPASSWORDS1.ACCID=PTRX_DUMMYGROUPPASSWORDS.ACCID )) AS PTRX_DUMMY GROUP BY ACCID,RESID,USERID';");
    }

    builder.append("EXECUTE SQL_STR ;\n");
    builder.append("SQL_STR:=regexp_replace(SQL_STR, '''', '''''');\n");
    builder.append("SQL_STR:=regexp_replace(SQL_STR, '__', '''','g');\n");
    // The rows return with the four columns declared in RETURNS TABLE.
    builder.append("\t\tRETURN QUERY EXECUTE SQL_STR ;\n");
    builder.append("END;\n");
    builder.append("$$ LANGUAGE plpgsql;\n");
    sqlOptimizedInventoryQuery = builder.toString();
  }
}
