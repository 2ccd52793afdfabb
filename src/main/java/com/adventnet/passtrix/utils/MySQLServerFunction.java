/*
 * Drops and then recreates the stored procedure through one QueryUtil that is closed in every
 * case; any failure is printed and swallowed, so nothing is thrown.
 */
package com.adventnet.passtrix.utils;

public class MySQLServerFunction
{
	public static void createSQLFunctions() throws Exception
    {
		QueryUtil quobj = new QueryUtil();
		try
		{
	    	quobj.execute(MySQLServerProcedure.sqlOptimizedInventoryQueryCheck);
	    	quobj.execute(MySQLServerProcedure.sqlOptimizedInventoryQuery);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			quobj.safeClose();
		}
   }
}
