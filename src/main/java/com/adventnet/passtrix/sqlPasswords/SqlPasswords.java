/*
 * Holds one SQL console session against a database resource. openConnection takes the resource's
 * sync type and stored credentials through PersistenceHandler and SQLConnectionHandler, puts the
 * logged-in user's name and password over them when that mode is on, and opens a JDBC connection
 * that the metadata and query methods reuse or reopen. The setters for the login fields and the
 * client token must run before the first connect and the first query. executeQuery keeps the last
 * result's columns and rows so getNavigResults can page them without running the query again.
 * breakSqlQuery cancels through the shared runningStatement.
 */
package com.adventnet.passtrix.sqlPasswords;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.dbconf.DBAttributes;
import com.adventnet.passtrix.dbconf.SQLConnectionHandler;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One web SQL console session: a JDBC connection to a database resource opened with the account's
 * (or the logged-in user's) credentials, the queries run on it, the result of the last query for
 * paging, and the session recording.
 */
public class SqlPasswords {

	private static final Logger LOGGER = Logger.getLogger(SqlPasswords.class.getName());

	/** A host name, an IPv4 or an IPv6 address: nothing that could add to a JDBC URL. */
	public static final String hostNameRegex = "^[a-zA-Z0-9.\\-_:\\[\\]]+$";

	/** An Oracle SID or service name: a letter, then letters, digits, '_', '$', '#', '.' or '-'. */
	public static final String oraclesidRegex = "^[a-zA-Z][a-zA-Z0-9_$#.\\-]*$";

	/** Rows kept from one query's result. */
	private static final int MAX_ROWS = Integer.parseInt(PasstrixliteUtil.getSystemProperty("sqlconsole.maxrows", "10000"));

	/**
	 * When true, executeQuery appends each query and its JSON result to fileName, and recordInFile
	 * also switches it on.
	 */
	public boolean record;
	public String fileName;
	public boolean sessionAlive = true;

	/**
	 * executeQuery refuses every query while this is null or empty, or when the caller's token
	 * differs.
	 */
	private String clientToken;
	private String resourceId;
	private String accountId;
	private String hostName;
	private String portNo;
	private String sessionUserName;
	private String browserType;
	/**
	 * Only TRUE switches on the logged-in mode; null counts as false, because the check is
	 * Boolean.TRUE.equals.
	 */
	private Boolean isLoggedInAccount = false;
	private String loginUserName;
	private String loginAccountPassword;
	private String sqlAccountName;
	/**
	 * Read again on every connect; it chooses schemas or catalogs in the metadata calls and picks
	 * the help query.
	 */
	private String syncType;
	private String auditId;
	private String orgKey;

	private Connection connection;
	/**
	 * Holds the database the current connection was opened for, which may be null; liveConnection
	 * reopens to it.
	 */
	private String connectedDatabase;
	/**
	 * Volatile so breakSqlQuery, running on another thread, sees the statement being executed
	 * without taking the object lock.
	 */
	private volatile Statement runningStatement;
	/**
	 * Counts every query that passes the token check, including ones that later fail.
	 */
	private long queryId;
	/**
	 * This list and lastRows are only ever replaced as a pair under the lock, so a page never
	 * mixes the columns of one query with the rows of another.
	 */
	private List<String> lastColumns = new ArrayList<>();
	private List<List<String>> lastRows = new ArrayList<>();

	/**
	 * Opens the connection to the resource (to the given database, or the account's default one).
	 *
	 * @return "SUCCESS", or the reason the connection failed
	 */
	public String initializeSqlPasswords(String resourceId, String accountId, String hostName, String database, String auditId, String orgKey, String userName) {
		this.resourceId = resourceId;
		this.accountId = accountId;
		this.hostName = hostName;
		this.auditId = auditId;
		this.orgKey = orgKey;
		this.sessionUserName = userName;
		return openConnection(database);
	}

	/**
	 * Reconnects to the given database on the same resource.
	 */
	public String reInitializeSqlPasswords(String database) {
		return openConnection(database);
	}

	/**
	 * Closes the current connection first, so a failed attempt leaves the session with no
	 * connection rather than the old one. Because later put calls overwrite earlier keys, the
	 * logged-in account and the chosen database win over the stored credentials.
	 */
	private synchronized String openConnection(String database) {
		closeConnection();
		try {
			Long resId = Long.valueOf(resourceId);
			syncType = PersistenceHandler.getSyncType(resId);
			Properties props = new Properties();
			props.put("RESOURCEID", resId);
			props.put("OSID", PersistenceHandler.getOsId(PersistenceHandler.getOSType(resId)));
			props.put("DNSNAME", hostName == null ? "" : hostName);
			if (isValidId(accountId)) {
				props.put("ACCOUNTID", Long.valueOf(accountId));
			}
			// Fills props with the stored credentials for this sync type before the overrides
			// below are applied.
			SQLConnectionHandler.getUserCredentials(props, syncType, SQLConnectionHandler.OPEN_CONNECTION);
			if (Boolean.TRUE.equals(isLoggedInAccount)) {
				// sqlAccountName wins over loginUserName; with neither set, the stored account
				// name stays.
				String user = sqlAccountName != null ? sqlAccountName : loginUserName;
				if (user != null) {
					props.put("ACCOUNTNAME", user);
				}
				if (loginAccountPassword != null) {
					props.put("User Pass", loginAccountPassword);
				}
			}
			if (database != null && !database.isEmpty()) {
				props.put("Default Database", database);
			}
			// Defaults to FALSE only when the credential lookup did not supply the key.
			if (!props.containsKey("Is SSL")) {
				props.put("Is SSL", Boolean.FALSE);
			}
			DBAttributes attributes = SQLConnectionHandler.getSQLConnectionAttributes(props, syncType, SQLConnectionHandler.OPEN_CONNECTION);
			// A failure while building the attributes is returned as the status, with no
			// connection attempt.
			if (attributes.getErrorMessage() != null) {
				return attributes.getErrorMessage();
			}
			// Loading the class registers drivers that don't register themselves with
			// DriverManager; with no class name the step is skipped.
			if (attributes.getDriverClassName() != null) {
				Class.forName(attributes.getDriverClassName());
			}
			connection = DriverManager.getConnection(attributes.getConnectionURL(), attributes.getConnectionProperties());
			// The database is stored even when null or empty, and executeQuery then keeps this
			// connection for requests that name no database.
			connectedDatabase = database;
			sessionAlive = true;
			return "SUCCESS";
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "SQL console connection failed for resource " + resourceId, e);
			// Callers check only for "SUCCESS", so any other text, including toString when the
			// message is null, reaches them as the error.
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	private static boolean isValidId(String id) {
		return id != null && !id.isEmpty() && !"null".equals(id);
	}

	/**
	 * @return {"DATABASES": [names]} or {"ERROR": reason}
	 */
	public JSONObject getDatabaseName() {
		JSONObject result = new JSONObject();
		try {
			DatabaseMetaData metaData = liveConnection().getMetaData();
			JSONArray names = new JSONArray();
			// Oracle sessions list schemas as their databases, and every other sync type lists
			// catalogs.
			boolean useSchemas = "oracle".equals(syncType);
			try (ResultSet rs = useSchemas ? metaData.getSchemas() : metaData.getCatalogs()) {
				while (rs.next()) {
					names.put(rs.getString(1));
				}
			}
			result.put("DATABASES", names);
		} catch (SQLException e) {
			result.put("ERROR", e.getMessage());
		}
		return result;
	}

	/**
	 * @return {"TABLES": [names]} of the tables and views of the database, or {"ERROR": reason}
	 */
	public JSONObject getTableNames(String database) {
		JSONObject result = new JSONObject();
		try {
			DatabaseMetaData metaData = liveConnection().getMetaData();
			boolean useSchemas = "oracle".equals(syncType);
			JSONArray names = new JSONArray();
			// To match getDatabaseName, the name goes in the schema slot for Oracle and the
			// catalog slot otherwise; "%" matches every table.
			try (ResultSet rs = metaData.getTables(useSchemas ? null : database, useSchemas ? database : null, "%", new String[] { "TABLE", "VIEW" })) {
				while (rs.next()) {
					names.put(rs.getString("TABLE_NAME"));
				}
			}
			result.put("TABLES", names);
		} catch (SQLException e) {
			result.put("ERROR", e.getMessage());
		}
		return result;
	}

	/**
	 * Runs a query sent with this session's token, records it when recording is on, keeps a result
	 * set's rows for paging and returns rows start..end (1-based, inclusive).
	 */
	public JSONObject executeQuery(String database, String query, Long start, Long end, String token) {
		JSONObject result = new JSONObject();
		if (clientToken == null || clientToken.isEmpty() || !clientToken.equals(token)) {
			result.put("STATUS", "FAILURE");
			result.put("ERROR", "Invalid session token");
			return result;
		}
		synchronized (this) {
			queryId++;
		}
		// The query is written before it runs, so it stays in the recording even when it fails.
		if (record) {
			List<String> lines = new ArrayList<>();
			lines.add(query);
			recordInFile(lines, true, fileName, auditId, orgKey);
		}
		try {
			// Reconnects when there is no connection, when it is closed, or when a different
			// non-empty database is asked for; a null or empty database keeps the current one.
			if (connection == null || connection.isClosed() || (database != null && !database.isEmpty() && !database.equals(connectedDatabase))) {
				String status = openConnection(database);
				if (!"SUCCESS".equals(status)) {
					result.put("STATUS", "FAILURE");
					result.put("ERROR", status);
					return result;
				}
			}
			try (Statement statement = connection.createStatement()) {
				// Published before execute so that breakSqlQuery can cancel it; the finally clears
				// it again.
				runningStatement = statement;
				// Caps the rows the driver returns at MAX_ROWS (sqlconsole.maxrows, default
				// 10000), so TOTAL never exceeds that.
				statement.setMaxRows(MAX_ROWS);
				// Only the first result is read. A row count replaces the last result, while an
				// update count leaves the previous result in place for paging.
				if (statement.execute(query)) {
					List<String> columns = new ArrayList<>();
					List<List<String>> rows = new ArrayList<>();
					try (ResultSet rs = statement.getResultSet()) {
						ResultSetMetaData md = rs.getMetaData();
						for (int i = 1; i <= md.getColumnCount(); i++) {
							columns.add(md.getColumnLabel(i));
						}
						while (rs.next()) {
							List<String> row = new ArrayList<>();
							for (int i = 1; i <= columns.size(); i++) {
								// Every value is kept as text, and SQL NULL stays null in the row.
								row.add(rs.getString(i));
							}
							rows.add(row);
						}
					}
					synchronized (this) {
						lastColumns = columns;
						lastRows = rows;
					}
					result = getNavigResults(start, end);
				} else {
					result.put("STATUS", "SUCCESS");
					result.put("UPDATECOUNT", statement.getUpdateCount());
				}
			} finally {
				runningStatement = null;
			}
		} catch (SQLException e) {
			result.put("STATUS", "FAILURE");
			result.put("ERROR", e.getMessage());
		}
		// The JSON result, failures included, follows the query in the recording.
		if (record) {
			List<String> lines = new ArrayList<>();
			lines.add(result.toString());
			recordInFile(lines, true, fileName, auditId, orgKey);
		}
		return result;
	}

	/**
	 * Rows start..end (1-based, inclusive) of the last query's result.
	 */
	public synchronized JSONObject getNavigResults(Long start, Long end) {
		JSONObject result = new JSONObject();
		int total = lastRows.size();
		// Example: with 25 rows, start 11 and end 50 give from 11 and to 25, so indices 10 to 24
		// are returned; a null start or end selects from the first row or up to the last.
		int from = (int) Math.max(1, start == null ? 1 : start);
		int to = (int) Math.min(total, end == null ? total : end);
		JSONArray rows = new JSONArray();
		for (int i = from; i <= to; i++) {
			rows.put(new JSONArray(lastRows.get(i - 1)));
		}
		result.put("STATUS", "SUCCESS");
		result.put("COLUMNS", new JSONArray(lastColumns));
		result.put("ROWS", rows);
		result.put("START", from);
		// An empty page gives END one below START; with no rows, from is 1, to is 0 and END is 0.
		result.put("END", Math.max(to, from - 1));
		result.put("TOTAL", total);
		return result;
	}

	/**
	 * Cancels the query running on this session.
	 */
	public void breakSqlQuery(String database) {
		// The volatile field is read once into a local, so it can't turn null between the check
		// and cancel.
		Statement statement = runningStatement;
		if (statement != null) {
			try {
				statement.cancel();
			} catch (SQLException e) {
				LOGGER.log(Level.INFO, "Could not cancel the running query", e);
			}
		}
	}

	/**
	 * The number of the last query run on this session.
	 */
	public synchronized Long getQueryId(HttpServletRequest request) {
		// Synchronized so the read agrees with the increment in executeQuery.
		return queryId;
	}

	/**
	 * A query listing the tables of the connected database, for the console's help.
	 */
	public String getHelpSql() {
		// An unset or unknown sync type gives an empty query.
		if (syncType == null) {
			return "";
		}
		switch (syncType) {
		case "mssql":
			return "SELECT name FROM sys.tables";
		case "mysql":
			return "SHOW TABLES";
		case "postgresql":
			return "SELECT tablename FROM pg_tables WHERE schemaname = current_schema()";
		case "oracle":
			return "SELECT table_name FROM user_tables";
		case "sybase":
			return "SELECT name FROM sysobjects WHERE type = 'U'";
		default:
			return "";
		}
	}

	/**
	 * Appends the lines to the session's recording file under server.dir/rec.
	 */
	public void recordInFile(List lines, boolean recordEnabled, String fileName, String auditId, String orgKey) {
		if (!recordEnabled || fileName == null) {
			return;
		}
		// Also switches recording on and keeps the name, so later queries append to the same file.
		this.record = true;
		this.fileName = fileName;
		File file = new File(PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec" + File.separator + fileName);
		// Creates the rec folder when it is missing; a failure shows up as the IOException from
		// opening the file.
		file.getParentFile().mkdirs();
		// Opens the file in append mode on each call and closes it afterwards, so every batch is
		// written out in UTF-8.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			for (Object line : lines) {
				writer.write(String.valueOf(line));
				// Each line ends with "<br>\n".
				writer.write("<br>\n");
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Could not record the SQL session in " + file, e);
		}
	}

	/**
	 * Both overloads only close the connection; recording settings and the last result stay.
	 */
	public void removeConnObject(String auditId, String orgKey) {
		closeConnection();
	}

	public void removeConnObject(String sessionKey) {
		closeConnection();
	}

	/**
	 * The field is cleared even when close fails, so the next use opens a new connection.
	 */
	private synchronized void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				LOGGER.log(Level.FINE, "Closing the SQL console connection failed", e);
			}
			connection = null;
		}
	}

	/**
	 * Reopens to connectedDatabase when needed and turns a failed status into an SQLException,
	 * which the callers put under ERROR.
	 */
	private Connection liveConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			String status = openConnection(connectedDatabase);
			if (!"SUCCESS".equals(status)) {
				throw new SQLException(status);
			}
		}
		return connection;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setRecordEnabled(boolean recordEnabled) {
		this.record = recordEnabled;
	}

	/**
	 * Must be set before executeQuery will run anything.
	 */
	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setPortNo(String portNo) {
		this.portNo = portNo;
	}

	public void setSessionUserNme(String sessionUserName) {
		this.sessionUserName = sessionUserName;
	}

	public void setBrowserType(String browserType) {
		this.browserType = browserType;
	}

	public void setIsLoggedInAccount(Boolean isLoggedInAccount) {
		this.isLoggedInAccount = isLoggedInAccount;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	/**
	 * Read only at the next openConnection, so changing it doesn't affect a connection that is
	 * already open.
	 */
	public void setLoginAccountPassword(String loginAccountPassword) {
		this.loginAccountPassword = loginAccountPassword;
	}

	public void setSQLAccountName(String sqlAccountName) {
		this.sqlAccountName = sqlAccountName;
	}
}
