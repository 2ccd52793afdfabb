/*
 * Starts the persistence layer when the class is loaded, then opens a JDBC connection from the
 * on-premise database properties and routes queries through a QueryUtil bound to it. The
 * connection and QueryUtil are static, so all instances share them, and one of the two initialize
 * methods must run before exceuteQuery, execute or executeUpdate, which otherwise find queryUtil
 * null. stopDBAndCloseConnection stops the database and then calls safeClose on QueryUtil.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.AppResources;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandAloneQueryExecuter {

	private static Logger log = Logger.getLogger(StandAloneQueryExecuter.class.getName());
	private static Connection conn = null;
	private static QueryUtil queryUtil = null;

	static {
		try {
			startDBServer();
		}
		catch (Exception e) {
			ConsoleOut.println("Exception occurred while Initializing Start DB and get connection");
			log.log(Level.FINEST, e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Initialises persistence from SERVER_HOME/conf and loads four modules in this order before
	 * any query can run.
	 */
	private static void startDBServer() throws Exception {
	    String serverHome = AppResources.SERVER_HOME;
	    String confFolder = serverHome + File.separator + "conf";
	    PersistenceInitializer.initialize(confFolder);
	    PersistenceInitializer.loadModule("Authentication");
	    PersistenceInitializer.loadModule("Persistence");
	    PersistenceInitializer.loadModule("PassTrix");
	    PersistenceInitializer.loadModule("RO");
	}
	
	private static void stopDBServer() throws Exception {
	    PersistenceInitializer.stopDB();
	}
	
	private static void setQueryUtilDBConn() throws Exception {
	  queryUtil = new QueryUtil();
    queryUtil.setConnection(conn);
	}
	
	/**
	 * Reads url, username, password and drivername; the password is decrypted only when
	 * db.password.encrypted is "true". Each call replaces the static connection and builds a new
	 * QueryUtil around it.
	 */
	public static void initializeDBConnection() throws Exception {
	  Properties dbProp = PassTrixDBOnPremUtil.getDatabaseConnProperties();
    String dbURL =dbProp.getProperty("url");
    String userName =dbProp.getProperty("username");
    String pwd =dbProp.getProperty("password");
    boolean isPasswordEncrypted = Boolean.valueOf(dbProp.getProperty("db.password.encrypted","false"));
    pwd = isPasswordEncrypted ? PasstrixCryptoUtil.decryptStandAlone(pwd) : pwd;
    String driverName =dbProp.getProperty("drivername");
    Class.forName(driverName);
    conn =DriverManager.getConnection(dbURL, userName, pwd);
    setQueryUtilDBConn();
	}
	
	
	/**
	 * Logs in as postgres with superuser_pass, or with decrypted new_superuser_pass when that key
	 * is absent; if connecting fails while no connection exists yet, it initialises the product
	 * API and reads the postgres password from DBCredentialsAudit for one retry.
	 */
	public static void initializeDBConnectionWithSuperUser() throws Exception {
    Properties dbProp = PassTrixDBOnPremUtil.getDatabaseConnProperties();
    String dbURL =dbProp.getProperty("url");
    String userName = "postgres";					//SUPERUSER ONLY FOR PSQL
    String pwd =dbProp.getProperty("superuser_pass");
    log.info("postgres pwd is fetched from database_params using superuser_pass key");
    String driverName =dbProp.getProperty("drivername");
    Class.forName(driverName);
    if(pwd == null)
    {
    		pwd =dbProp.getProperty("new_superuser_pass");
        log.info("postgres pwd is fetched from database_params using new_superuser_pass key");
        pwd = PasstrixCryptoUtil.decryptStandAlone(pwd);
    }
    try
    {
    	conn =DriverManager.getConnection(dbURL, userName, pwd);
    }
    catch (Exception ex)
    {
    	// conn is static, so a connection left from an earlier call skips this fallback and the
    	// failure is passed to the caller.
    	if (conn == null)
    	{
    		log.info("postgres pwd is going to fetch from DB");
    		PMPAPI.initializePMPED();
    		SelectQuery select = new SelectQueryImpl(Table.getTable("DBCredentialsAudit"));
    		select.addSelectColumn(Column.getColumn(null, "*"));
    		// comparator 0 is an equality match
    		Criteria cri = new Criteria(new Column("DBCredentialsAudit", "USERNAME"), "postgres", 0);
    		select.setCriteria(cri);
    		DataObject dataObject = DataAccess.get(select);
    		if (!dataObject.isEmpty()) 
    		{
    			Row row = dataObject.getFirstRow("DBCredentialsAudit");
    			if (row != null) 
    			{
    				pwd = (String) row.get("PASSWORD");
    			}
    		}
    		// When DBCredentialsAudit has no postgres row, pwd keeps its earlier value and this
    		// retry repeats the same password.
    		conn =DriverManager.getConnection(dbURL, userName, pwd);
    	}
    	else
    	{
    		throw ex;
    	}
    }
    setQueryUtilDBConn();
	}

	/**
	 * Returns the shared static connection, which is null until an initialize method has
	 * succeeded.
	 */
	public Connection getDBConnection(){
		return conn;
	}
	
	public ResultSet exceuteQuery(String query,ArrayList<Object> args) throws Exception {
		return queryUtil.executeQuery(query, args);
	}

	public void execute(String query,ArrayList<Object> args) throws Exception{
		queryUtil.execute(query, args);
	}
	
	public void executeUpdate(String query,ArrayList<Object> args) throws Exception{
		queryUtil.executeUpdate(query, args);
	}
	
	/**
	 * The database is stopped first, so an exception there skips safeClose; any error is only
	 * logged and printed.
	 */
	public void stopDBAndCloseConnection() throws Exception{
		try {
			StandAloneQueryExecuter.stopDBServer();
			queryUtil.safeClose();
		}
		catch (Exception e) {
			ConsoleOut.println("Exception occurred while closing DB connection.");
			log.log(Level.INFO, e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
}
