package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * The current implementation supports only PreparedStatement and non batch mode
 * <br><br>
 * It is recommended to invoke safeClose() method when its execution is
 * completed.
 * <br><br>
 * QueryUtil is an AutoClosable resource and hence can be used in try-with-resources statements.
 * It is recommended to use the same.
 * <br><br>
 * Sample usage:
 *      <br>
 *      try (QueryUtil queryUtil = new QueryUtil()) { // line 1
 *      <br>
 *          queryUtil.doTempTableDeleteOnClose(); // line 2
 *      <br>
 *          queryUtil.setConnection(connection); // line 3
 *      <br>
 *
 *          ResultSet rs = queryUtil.executeQuery("SELECT * FROM TestTable");
 *      <br>
 *          while(rs.next()) { ... } rs.close();
 *      <br>
 *      } // line 4
 */
public class QueryUtil implements AutoCloseable {

	private static Logger log = Logger.getLogger(QueryUtil.class.getName());	
	
	private Connection conn = null;
	private PreparedStatement ps = null;
	private ArrayList<PreparedStatement> executedPreparedStatementCollections = null;

	private boolean isTempTableDeleteOnClose = false;
	private boolean isConnectionSet = false;

	/**
	 * Resets every field so a closed instance can take a new connection through setConnection and
	 * be reused.
	 */
	private void initializeVariables() {
		this.conn = null;
		this.ps = null;
		this.executedPreparedStatementCollections = null;
		this.isTempTableDeleteOnClose = false;
		this.isConnectionSet = false;
	}

	/**
	 * Closes each statement prepared on this object, not only the latest. A failed close is logged
	 * and the loop goes on, so one bad statement does not leave the others open.
	 */
	private void safeClosePS() {
		if(executedPreparedStatementCollections != null) {
			for(PreparedStatement temp: executedPreparedStatementCollections){
				try {
					temp.close();
				} catch (Exception e) {
					log.log(Level.INFO, "Exception occured in QueryUtil.safeClosePS : " + e.getMessage(), e);
				}
			}
		}

		if (ps != null) {
			try {
				ps.close();
			} catch (Exception e) {
				log.log(Level.INFO, "Exception occured in QueryUtil.safeClosePS : " + e.getMessage(), e);
			}
		}
	}

	private void safeCloseConn() {
		if (conn != null) {
			try {
				this.conn.close();
			} catch (Exception e) {
				log.log(Level.INFO, "Exception occured in QueryUtil.safeCloseConn : " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Each drop has its own try, so a failure on the first table still lets the second drop run.
	 * The drops go through executeUpdate on conn, so they must run before statements and
	 * connection are closed.
	 */
	private void deleteTempTables() {

		try { 
			executeUpdate("DROP TEMPORARY TABLE IF EXISTS PasstrixTemp.Ptrx_DummyPasswords");
		} catch(Exception e) {
			log.log(Level.INFO, "Exception occured in QueryUtil.deleteTempTables : " + e.getMessage(), e);
		}

		try { 
			executeUpdate("DROP TEMPORARY TABLE IF EXISTS PasstrixTemp.Ptrx_DummyResources");
		} catch (Exception e) {
			log.log(Level.INFO, "Exception occured in QueryUtil.deleteTempTables : " + e.getMessage(), e);
		}

	}

	/**
	 * This method safely closes the resultset but not its corresponding <br>
	 * preparedstatement and connection;
	 * 
	 * @param rs
	 *            input ResultSet
	 */

	public void safeCloseRSOnly(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				log.log(Level.INFO, "Exception occured in QueryUtil.safeCloseRSOnly : " + e.getMessage());
			}
		}
	}

	/**
	 * <b>Note:</b> A <b>non thread safe implementation</b>. Null checks are added
	 * to make not throw exceptions due to calling!
	 * 
	 * It is recommended to invoke safeClose() method when its execution is
	 * completed.
	 * 
	 */
	public void safeClose() {
		// Tables are dropped only when a connection came through setConnection; a connection
		// fetched lazily from RelationalAPI leaves isConnectionSet false. The drop comes first
		// because it needs the open connection, and the statement it prepares is closed by
		// safeClosePS just after.
		if(isTempTableDeleteOnClose && isConnectionSet) {
			deleteTempTables(); // temp tables
		}
		safeClosePS(); // ps
		safeCloseConn(); // conn
		initializeVariables();
	}

	public void safeClose(ResultSet rs) {
		safeCloseRSOnly(rs); // rs
		safeClose();
	}

	/**
	 * Only the first non-null connection is kept. Call this before any execute method: those fetch
	 * a connection when conn is null, and after that every connection passed here is closed and
	 * rejected.
	 */
	public void setConnection(Connection connection) throws NullPointerException, UnsupportedOperationException {
		if(connection == null) {
			String msg = "QueryUtil object is being trying to assign with NULL value. "
					+ "safeClose() must be called to safely close the QueryUtil object created";
			log.log(Level.INFO, msg);
			throw new NullPointerException(msg);
		}

		else if (!isConnectionSet && conn == null) {
			this.conn = connection;
			this.isConnectionSet = true;
		} else {

			// Close the rejected second connection
			try {
				connection.close();
			}catch (Exception e) {
				log.log(Level.INFO, "Exception occured in QueryUtil.setConnection : " + e.getMessage(), e);
			}

			String msg = "QueryUtil object is being trying to assign with two connections. "
					+ "Second connection tried to assign will be closed automatically, "
					+ "but the first connection has to be closed through safeClose method.";

			log.log(Level.INFO, msg);
			throw new UnsupportedOperationException(msg);
		}
	}

	/**
	 * Drops the temporary tables when this object is closed, provided a connection was set.
	 */

	public void doTempTableDeleteOnClose() {
		this.isTempTableDeleteOnClose = true;
	}

	/**
	 * Prepares the query and binds the arguments; null values are bound as SQL NULL,
	 * dates as timestamps and input streams as binary streams.
	 */
	private void constructPreparedStatement(String query, ArrayList<Object> args) throws Exception {

		// No connection set yet, so one is taken from RelationalAPI and closed later by safeClose
		// like a supplied one.
		if (this.conn == null) {
			this.conn = RelationalAPI.getInstance().getConnection();
		} 
		// The earlier statement is kept, not closed, so ResultSets already handed out stay usable
		// until safeClose.
		if (this.ps != null) {
			if(executedPreparedStatementCollections == null)
				executedPreparedStatementCollections = new ArrayList<PreparedStatement>();
			executedPreparedStatementCollections.add(this.ps);
		}

		this.ps = this.conn.prepareStatement(query);

		if(args != null && args.size() > 0) {
			int argSize = args.size();

			for (int i = 0; i < argSize; i++) {
				// JDBC parameters are 1-based: args [a, b] bind to positions 1 and 2.
				int index = i + 1;
				Object obj = args.get(i);
				if (obj == null) {
					// Type code 0 is java.sql.Types.NULL.
					ps.setNull(index, 0);
				} else if(obj instanceof java.util.Date) {
					// Any java.util.Date subclass, java.sql.Date included, is bound as a Timestamp
					// with the same milliseconds.
					ps.setTimestamp(index, new Timestamp(((Date) obj).getTime()));
				} else if (obj instanceof InputStream) {
					// The whole stream is read when the argument is bound and passed with its
					// full length.
					byte[] bytes = IOUtils.toByteArray((InputStream) obj);
					ps.setBinaryStream(index, new ByteArrayInputStream(bytes), bytes.length);
				} else {
					ps.setObject(index, args.get(i));

				}
			}
		}

	}


	public ResultSet executeQuery(String query) throws Exception {
		return executeQuery(query, null);
	}

	public ResultSet executeQuery(String query, ArrayList<Object> args) throws Exception {
		ResultSet rs = null;

		try {

			constructPreparedStatement(query, args);

			rs = this.ps.executeQuery();

			return rs;

		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.INFO, "Exception occured in QueryUtil.executeQuery : " + e.getMessage(), e);
			throw e;
		}

	}

	public ResultSet executeQueryReadOnly(String query) throws Exception {
		ResultSet resultSet = null;
		if (this.conn == null) {
			this.conn = RelationalAPI.getInstance().getConnection();
		}
		// The query runs read-only with auto-commit off. Afterwards the transaction is rolled back
		// and both settings are restored before the ResultSet is returned. Rollback and read-only
		// reset errors are ignored, but a failing setAutoCommit is thrown.
		boolean prevAutoCommit = this.conn.getAutoCommit();
		this.conn.setReadOnly(true);
		this.conn.setAutoCommit(false);
		try {
			constructPreparedStatement(query, null);
			resultSet = this.ps.executeQuery();
		} finally {
			try {
				this.conn.rollback();
			} catch (Exception e) {

			}

			try {
				this.conn.setReadOnly(false);
			} catch (Exception e) {

			}
			this.conn.setAutoCommit(prevAutoCommit);
		}
		return resultSet;
	}

	public int executeUpdate(String query) throws Exception {
		return executeUpdate(query, null);
	}

	public int executeUpdate(String query, ArrayList<Object> argsList) throws Exception {
		int rs = 0;
		try {
			constructPreparedStatement(query, argsList);
			rs = this.ps.executeUpdate();
			
			return rs;
		} catch (Exception e) {
			log.log(Level.INFO, "Exception occured in QueryUtil.executeUpdate : " + e.getMessage(), e);
			throw e;
		}

	}

	public boolean execute(String query) throws Exception {
		return execute(query, null);
	}

	/**
	 * Returns true if the query came back with a ResultSet, false if it did not
	 */
	public boolean execute(String query, ArrayList<Object> args) throws Exception {
		boolean rs = false;
		try {
			constructPreparedStatement(query, args);
			rs = this.ps.execute();
			return rs;
		} catch (Exception e) {
			log.log(Level.INFO, "Exception occured in QueryUtil.execute : " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Null gives null; otherwise the whole stream is read as UTF-8.
	 */
	public static String getStringValueOfBinaryStream(InputStream value) throws IOException {
		if (value != null) {
			return IOUtils.toString(value, "UTF-8");
		}
		return null;
	}

	/**
	 * Lets try-with-resources run the same cleanup as safeClose.
	 */
	@Override
	public void close() throws Exception {
		safeClose();
	}
	
}
