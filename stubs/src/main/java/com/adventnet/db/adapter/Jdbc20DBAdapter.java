// Stand-in for the maker's persistence framework: the JDBC base of the database adapters.
package com.adventnet.db.adapter;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Jdbc20DBAdapter implements DBAdapter {

    private SQLGenerator sqlGenerator;

    public Jdbc20DBAdapter() {
        this(new Ansi92SQLGenerator());
    }

    protected Jdbc20DBAdapter(SQLGenerator sqlGenerator) {
        this.sqlGenerator = sqlGenerator;
    }

    /**
     * The parts of a JDBC URL (jdbc:subprotocol://host[:port]/database[?...]): Server, Port (Integer,
     * 0 when not given) and DBName.
     */
    public Map<String, Object> splitConnectionURL(String url) {
        Map<String, Object> parts = new HashMap<String, Object>();
        Matcher m = Pattern.compile("^jdbc:[^:]+://([^/:;?]+)(?::(\\d+))?(?:/([^?;]*))?").matcher(url);
        if (m.find()) {
            parts.put("Server", m.group(1));
            parts.put("Port", m.group(2) == null ? Integer.valueOf(0) : Integer.valueOf(m.group(2)));
            parts.put("DBName", m.group(3));
        }
        return parts;
    }

    @Override
    public SQLGenerator getSQLGenerator() {
        return sqlGenerator;
    }

    public void setSQLGenerator(SQLGenerator sqlGenerator) {
        this.sqlGenerator = sqlGenerator;
    }

    @Override
    public boolean isBundledDB() {
        return false;
    }

    @Override
    public String getDBName(Connection connection) throws SQLException {
        return connection.getCatalog();
    }

    private Properties props;

    /** The adapter's settings (by default those of the database of RelationalAPI). */
    public void initialize(Properties props) {
        this.props = props;
    }

    @Override
    public Properties getDBProps() {
        return props != null ? props : RelationalAPI.getInstance().getDBProps();
    }

    @Override
    public BackupHandler getBackupHandler() {
        return null;
    }

    @Override
    public boolean execute(Statement statement, String sql) throws SQLException {
        return statement.execute(sql);
    }

    /** Runs the SQL and tells whether it changed or returned anything. */
    @Override
    public boolean executeAndcheck(Statement statement, String sql) throws SQLException {
        boolean result = statement.execute(sql);
        return result || statement.getUpdateCount() > 0;
    }
}
