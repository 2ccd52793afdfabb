/*
 * Turns statement execution into a no-op when MEHelper reports a read-only server or the
 * app.readonly.mode property parses as true. Both overrides then return true without running the
 * SQL, and otherwise defer to the PostgreSQL adapter.
 */
package com.adventnet.passtrix.db.adapter;

import com.adventnet.db.adapter.postgres.PostgresDBAdapter;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickey.MEHelper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPPostgresDBAdapter extends PostgresDBAdapter
{
    private static Logger log =Logger.getLogger(PMPPostgresDBAdapter.class.getName());
    /**
     * Both flags are read on every call, so a change to read-only mode applies to the next
     * statement; any property value other than true, ignoring case, counts as false.
     */
    @Override
    public boolean executeAndcheck( Statement statement ,String sql) throws SQLException{
       
       boolean isReadOnlyServer = MEHelper.isServerReadOnly();
       log.log(Level.FINEST, "isReadOnlyServer = {0}", isReadOnlyServer);
       boolean isReadOnly = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("app.readonly.mode"));
       log.log(Level.FINEST, "isReadOnly = {0}", isReadOnly);
       if(isReadOnly || isReadOnlyServer)
       {
                    return true;
       }
       boolean result = super.executeAndcheck(statement,sql);
       return result;
    }
       
    /**
     * Returns true in read-only mode although nothing ran, so the result does not show whether the
     * statement was executed.
     */
    @Override
    public boolean execute(Statement stmt, String sql) throws SQLException
    {
        boolean executed = false;
        boolean isReadOnlyServer = MEHelper.isServerReadOnly();
        log.log(Level.FINEST, "MEHelper.isServerReadOnly() = {0}", isReadOnlyServer);
        boolean isReadOnly = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("app.readonly.mode"));
        log.log(Level.FINEST, "app.readonly.mode = {0}", isReadOnly);
        if(isReadOnly || isReadOnlyServer)
        {   
            return true;
        }
        executed = super.execute(stmt,sql);
        
        return executed;
    }
}
