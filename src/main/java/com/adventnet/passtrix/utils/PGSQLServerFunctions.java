/*
 * Recreates the PostgreSQL helper functions that queries rely on, over one connection from
 * RelationalAPI. Each DROP FUNCTION IF EXISTS runs before its CREATE FUNCTION, because CREATE
 * without OR REPLACE fails when the function already exists. The inventory procedure is rebuilt
 * the same way through QueryUtil, and then the two template-table trigger statements run. The
 * first failing statement stops the rest, its exception is only printed, and the statements and
 * connection are closed in finally.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class PGSQLServerFunctions {

    /**
     * The argument type list must match the CREATE below, since DROP FUNCTION picks the overload
     * by signature.
     */
    public static String sqlFunctionisNumericCheck = "DROP FUNCTION IF EXISTS ISNUMERIC(text);";

    /**
     * ISNUMERIC casts its argument to FLOAT and returns TRUE, or FALSE when the cast raises any
     * error; for example '3.5' gives TRUE and 'abc' gives FALSE.
     */
    public static String sqlFunctionisNumeric = "CREATE FUNCTION ISNUMERIC(text)\nRETURNS BOOLEAN AS $$\nDECLARE x FLOAT;\nBEGIN\n\tx = $1::FLOAT;\n\t\tRETURN TRUE;\n\tEXCEPTION WHEN others THEN\n\t\tRETURN FALSE;\nEND;\n$$ LANGUAGE plpgsql;";

    public static String sqlFunctionDecryptSCharCheck = "DROP FUNCTION IF EXISTS decryptschar(bytea,text);";

    /**
     * Decrypts with pgcrypto's pgp_sym_decrypt into citext; when decryption fails it raises only a
     * DEBUG notice and returns NULL instead of failing the calling query.
     */
    public static String sqlFunctionDecryptSChar = "CREATE FUNCTION decryptschar(data bytea, key text) RETURNS citext AS $BODY$ BEGIN RETURN pgp_sym_decrypt(data, key,'s2k-mode=1,cipher-algo=aes256'); EXCEPTION WHEN external_routine_invocation_exception THEN RAISE DEBUG USING MESSAGE = format('Decryption failed: SQLSTATE %s, Msg: %s',SQLSTATE,SQLERRM), HINT = 'pgp_sym_decrypt() failed; Either the data is corrupt or the Encryption key is wrong', ERRCODE = 'external_routine_invocation_exception'; RETURN NULL; END; $BODY$ LANGUAGE plpgsql VOLATILE";
    
    public static String sqlFunctionDecryptSBlobCheck = "DROP FUNCTION IF EXISTS decryptsblob(bytea,text);";

    /**
     * Works like decryptschar but for binary data, returning bytea through pgp_sym_decrypt_bytea.
     */
    public static String sqlFunctionDecryptSBlob = "CREATE FUNCTION decryptsblob(data bytea, key text) RETURNS bytea AS $BODY$ BEGIN RETURN pgp_sym_decrypt_bytea(data, key,'s2k-mode=1,cipher-algo=aes256'); EXCEPTION WHEN external_routine_invocation_exception THEN RAISE DEBUG USING MESSAGE = format('Decryption failed: SQLSTATE %s, Msg: %s',SQLSTATE,SQLERRM), HINT = 'pgp_sym_decrypt_bytea() failed; Either the data is corrupt or the Encryption key is wrong', ERRCODE = 'external_routine_invocation_exception'; RETURN NULL; END; $BODY$   LANGUAGE plpgsql VOLATILE";

    /** 
    * To creates the sql function required for pgsql
    * 
    * @throws Exception
    * 
    */
    public static void createSQLFunctions() throws Exception
    {
        Connection conn =null;
        Statement stmt = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null; 
        QueryUtil quobj = new QueryUtil();

        try
	    {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();

            // ISNUMERIC runs through prepared statements and the other functions through the plain
            // statement; either way each DDL string runs once, drop before create.
            pstmt1 = conn.prepareStatement(sqlFunctionisNumericCheck);
            pstmt1.execute();
            pstmt2 = conn.prepareStatement(sqlFunctionisNumeric);
            pstmt2.execute();
            
            stmt.execute(sqlFunctionDecryptSCharCheck);
            stmt.execute(sqlFunctionDecryptSChar);
            
            stmt.execute(sqlFunctionDecryptSBlobCheck);
            stmt.execute(sqlFunctionDecryptSBlob);

            quobj.execute(PGSQLServerProcedure.sqlOptimizedInventoryQueryCheck);
            quobj.execute(PGSQLServerProcedure.sqlOptimizedInventoryQuery);

            stmt.execute(PGSQLTemplateTableTriggers.templateTableTriggerCheck);

            stmt.execute(PGSQLTemplateTableTriggers.templateTableFunctionCheck);

        }
        catch(Exception ex)
	    {
            ex.printStackTrace();
	    }
        finally 
	    {
            // Runs whether or not a statement failed, closing each resource that was opened.
            if(pstmt1!=null) pstmt1.close();
            if(pstmt2!=null) pstmt2.close();
            if(stmt!=null) stmt.close();
            if(conn!=null) conn.close();
            quobj.safeClose ();
        }
    }
}
