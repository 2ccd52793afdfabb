/*
 * Moves the product's data off its current database. The no-argument updateDBConfigFile swaps
 * configuration and start/stop scripts for their PostgreSQL variants, and the long overload
 * switches a MySQL or PostgreSQL installation to MS SQL Server and then moves the data. Source
 * connection settings live in static fields that only getdbEncryptionKey fills, so it has to run
 * before any helper that opens a JDBC connection to the source. Encrypted SCHAR and SBLOB columns
 * are decrypted in the source before the copy and re-encrypted afterwards. The static flags
 * migrateMysqlToPgsql and isSlave choose branches, and migrationStatus carries progress text for
 * outside readers.
 */
package com.adventnet.passtrix.migration;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.db.mssql.MSSQLDBUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.adventnet.passtrix.utils.PMPChangeDBServer;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.StandAlonePersistence;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All members are static and share the source connection fields, the logger and the flags, so two
 * migrations in one JVM would read and overwrite the same state.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class PMPMigrationUtil {
	private static String separator = File.separator;
	// Read once when the class loads; toString() on a missing server.home property would throw and
	// fail class initialisation, so the property has to be set beforehand.
	private static String serverhome = PasstrixliteUtil.getSystemProperty("server.home").toString();
	// Logs under PMPMigrateDBServer's name so migration output lands in one logger; setLoggerClass
	// swaps it for every static method here.
	private static Logger logger = Logger.getLogger(PMPMigrateDBServer.class.getName());
	// Set by the static block from os.name; chooses between Windows and Linux file names in the
	// config swap methods.
	private static boolean isWindowsOS = false;
	// Connection settings of the database being migrated from; whatever the names say, they hold
	// MySQL or PostgreSQL values and stay null until getdbEncryptionKey loads them from
	// database_params.conf.
	private static String pgsqlDBUrl = null;
	private static String pgsqluser = null;
	private static String pgsqlpwd = null;
	private static String pgsqldriver = null;
	private static String osname = "";
	// True once startDBServer(int) has seen the port accept a socket; getdbEncryptionKey skips
	// starting the server again while it is true.
	private static boolean isStarted = false;
	// Padding for console progress lines: msg + progress.substring(msg.length()) makes each line
	// as long as this dot string, so "[Completed]" lines up; a message longer than the dots would
	// make substring throw.
	private static String progress = "...................................................";
    // Progress text read from outside this class; failures are stored with the prefix "ERROR
    // OCCURRED", which the MS SQL flow searches for before writing its success message.
    public static String migrationStatus = "";
	// Computed from serverstate.conf when the class loads; on a secondary server the MS SQL flow
	// skips creating the database and master key and instead deletes sequence rows in the target.
	public static boolean isSlave = false;
	// True for the MySQL-to-PostgreSQL flow, false for the MS SQL flow. It picks the source URL in
	// getdbEncryptionKey and the SQL dialect in the column crypto methods. It also decides whether
	// errors print and stop servers or throw.
	private static boolean migrateMysqlToPgsql = false;
	// Template name for per-organisation connection audit tables; it is expanded into instance
	// tables only when FeatureEditionMapper reports isPAM or isRAMOnly.
	public static String amp_orgConnectionAudit = "AMP_OrgConnectionAudit";

	static {
		// Every failure in this block is only logged, leaving osname empty or isSlave false rather
		// than stopping class loading.
		try {
			// The path is built by plain concatenation with a leading slash, giving
			// <server.home>/logs/changedbserver.log.
			String logFileName = "/logs/changedbserver.log";
			String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
			String logFile = homeDir + logFileName;
			PersistenceUtil.initLog(logFile);

			osname = PasstrixliteUtil.getSystemProperty("os.name");
			// Lower-cased once so later indexOf checks for "windows", "linux" and "sunos" ignore
			// case.
			osname = osname.toLowerCase();

			if (osname.indexOf("windows") != -1) {
				isWindowsOS = true;
			}
			// A missing serverstate.conf counts as a primary server, and any failure inside
			// isSecondaryServer also yields false.
			isSlave = isSecondaryServer();
		} catch (Exception ex) {
			logger.log(Level.INFO, "Error occurred creating log file");
		}
	}
	
	// Removes SeqGenState rows whose upper-cased SEQNAME starts with one of the listed prefixes,
	// plus the sequences of tables owned by the AgentServerComponent, MEAgentFramework and log360
	// applications, found through TableDetails joined to SB_Applications. Its WHERE clause is the
	// same as selectValueFromSeqGenStateQuery, so the select reads exactly the rows this deletes;
	// both are handed out only through their getters.
	private static String deleteFromSeqGenStateQuery = "DELETE FROM SeqGenState where "
			+ "(upper(SEQNAME) like 'AAA%' OR upper(SEQNAME) like 'PTRX_%' OR "
			+ "upper(SEQNAME) like 'PKI%' OR upper(SEQNAME) like 'AMP%' OR upper(SEQNAME) like 'RESOURCES%' OR "
			+ "upper(SEQNAME) like 'SSHRESOURCEINFO%' OR upper(SEQNAME) like 'APIKEYTOUSERMAP%' OR "
			+ "upper(SEQNAME) like 'APIKEY%' OR upper(SEQNAME) like 'LETS_INTERMEDIATECERT%' OR "
			+ "upper(SEQNAME) LIKE 'ACTIVEDIRECTORYINFO%' OR upper(SEQNAME) LIKE 'UVHVALUES%' OR "
			+ "upper(SEQNAME) LIKE 'CONFFILE%' OR "
			+ "upper(SEQNAME) LIKE 'TASK_INPUT%' OR upper(SEQNAME) LIKE 'TASKID%' OR "
			+ "upper(SEQNAME) LIKE 'SCHEDULE%' OR upper(SEQNAME) LIKE 'PERIODIC%' OR "
			+ "upper(SEQNAME) LIKE 'CALENDAR%') "
	        + "OR upper(SEQNAME) like 'CIEM%' "
	        + "OR upper(SEQNAME) like 'APPGATEWAY%' "
	        + "OR upper(SEQNAME) = 'PMP_ME_AGENT_INFO' "
	        + "OR upper(SEQNAME) IN (SELECT TD.TABLE_NAME FROM TableDetails TD JOIN SB_Applications SA ON TD.APPL_ID = SA.APPL_ID WHERE SA.APPL_NAME IN ( 'AgentServerComponent', 'MEAgentFramework', 'log360')) AND upper(SEQNAME) NOT LIKE 'PTRX_HIGHAVAILABILITY%'";
	
	// Staging table for the UVHValues update queries: its rows are matched to UVHValues by PATTERN
	// and their GENVALUES copied over. TABLE_NAME, COLUMN_NAME and TABLE_ID are nullable; the
	// other four columns are required.
	private static String dummyUVHValueTableCreationQuery = "create table Dummy_UVHValues "
			+ "(UVHID BIGINT NOT NULL," 
			+ "FILEID BIGINT NOT NULL," 
			+ "PATTERN VARCHAR(100) NOT NULL," 
			+ "GENVALUES BIGINT NOT NULL," 
			+ "TABLE_NAME VARCHAR(100),"
			+ "COLUMN_NAME VARCHAR(150),"
			+ "TABLE_ID BIGINT)";
	
	// Same filter as deleteFromSeqGenStateQuery, returning all columns of the matching SeqGenState
	// rows.
	private static String selectValueFromSeqGenStateQuery = "SELECT * FROM SeqGenState where "
			+ "(upper(SEQNAME) like 'AAA%' OR upper(SEQNAME) like 'PTRX_%' OR "
			+ "upper(SEQNAME) like 'PKI%' OR upper(SEQNAME) like 'AMP%' OR upper(SEQNAME) like 'RESOURCES%' OR "
			+ "upper(SEQNAME) like 'SSHRESOURCEINFO%' OR upper(SEQNAME) like 'APIKEYTOUSERMAP%' OR "
			+ "upper(SEQNAME) like 'APIKEY%' OR upper(SEQNAME) like 'LETS_INTERMEDIATECERT%' OR "
			+ "upper(SEQNAME) LIKE 'ACTIVEDIRECTORYINFO%' OR upper(SEQNAME) LIKE 'UVHVALUES%' OR "
			+ "upper(SEQNAME) LIKE 'CONFFILE%' OR "
			+ "upper(SEQNAME) LIKE 'TASK_INPUT%' OR upper(SEQNAME) LIKE 'TASKID%' OR "
			+ "upper(SEQNAME) LIKE 'SCHEDULE%' OR upper(SEQNAME) LIKE 'PERIODIC%' OR "
			+ "upper(SEQNAME) LIKE 'CALENDAR%') "
	        + "OR upper(SEQNAME) like 'CIEM%' "
	        + "OR upper(SEQNAME) like 'APPGATEWAY%' "
			+ "OR upper(SEQNAME) = 'PMP_ME_AGENT_INFO' "
	        + "OR upper(SEQNAME) IN (SELECT TD.TABLE_NAME FROM TableDetails TD JOIN SB_Applications SA ON TD.APPL_ID = SA.APPL_ID WHERE SA.APPL_NAME IN ( 'AgentServerComponent', 'MEAgentFramework', 'log360')) AND upper(SEQNAME) NOT LIKE 'PTRX_HIGHAVAILABILITY%'";
	
	// Copies GENVALUES from Dummy_UVHValues into UVHValues rows with the same PATTERN, only for
	// table names in the migrated set. Ptrx_HighAvailability is always left out, because the outer
	// AND wraps the whole OR group. It uses the UPDATE ... FROM form with the target table named
	// directly.
	private static String updateUVHValuesFromDummyUVHTableQueryMySQL = "update UVHValues set GENVALUES=Dummy_UVHValues.GENVALUES "
			+ "from Dummy_UVHValues where UVHValues.PATTERN=Dummy_UVHValues.PATTERN "
			+ "AND UVHValues.TABLE_NAME != 'Ptrx_HighAvailability' AND "
			+ "(UVHValues.TABLE_NAME like 'Aaa%' OR UVHValues.TABLE_NAME like 'Ptrx_%' OR UVHValues.TABLE_NAME like 'PKI%' "
			+ "OR UVHValues.TABLE_NAME like 'AMP%' OR UVHValues.TABLE_NAME like 'Resources' OR "
			+ "UVHValues.TABLE_NAME like 'SSHResourceInfo' OR UVHValues.TABLE_NAME like 'APIKeytoUserMap' OR "
			+ "UVHValues.TABLE_NAME like 'APIKey' OR UVHValues.TABLE_NAME like 'Lets_IntermediateCert'  OR "
			+ "UVHValues.TABLE_NAME LIKE 'ActiveDirectoryInfo' OR "
			+ "UVHValues.TABLE_NAME LIKE 'SeqGenState' OR UVHValues.TABLE_NAME like 'MSPSeqGenState%' OR "
			+ "UVHValues.TABLE_NAME LIKE 'Task_Input' OR "
			+ "UVHValues.TABLE_NAME LIKE 'Schedule' OR UVHValues.TABLE_NAME LIKE 'Periodic' OR "
			+ "UVHValues.TABLE_NAME LIKE 'Calendar' OR UVHValues.TABLE_NAME LIKE 'Scheduled_Task' OR "
			+ "UVHValues.TABLE_NAME LIKE 'UVHValues' OR "
			+ "UVHValues.TABLE_NAME LIKE 'ConfFile' OR UVHValues.TABLE_NAME LIKE 'ConfFileToModule' OR "
			+ "UVHValues.TABLE_NAME LIKE 'Default_Task_Input' OR UVHValues.TABLE_NAME LIKE 'TaskEngine_Task' OR "
			+ "UVHValues.TABLE_NAME LIKE 'ScheduledTask_Retry' "
	        + "OR UVHValues.TABLE_NAME like 'CIEM%' "
	        + "OR UVHValues.TABLE_NAME like 'APPGATEWAY%' "
	        + "OR UVHValues.TABLE_NAME = 'PMP_ME_AGENT_INFO' "
	        + "OR UVHValues.TABLE_NAME IN (SELECT TD.TABLE_NAME FROM TableDetails TD JOIN SB_Applications SA ON TD.APPL_ID = SA.APPL_ID WHERE SA.APPL_NAME IN ( 'AgentServerComponent', 'MEAgentFramework', 'log360')))";
	
	// Same table filter as the query above, written with aliases and an explicit JOIN in the
	// UPDATE ... FROM u JOIN du form that SQL Server accepts.
	private static String updateUVHValuesFromDummyUVHTableQueryMSSQL = "update UVHValues set GENVALUES = du.GENVALUES "
			+ "from UVHValues u  join Dummy_UVHValues du on u.PATTERN=du.PATTERN "
			+ "WHERE u.TABLE_NAME != 'Ptrx_HighAvailability' "
			+ "AND (u.TABLE_NAME like 'Aaa%' OR u.TABLE_NAME like 'Ptrx_%' OR u.TABLE_NAME like 'PKI%' "
			+ "OR u.TABLE_NAME like 'AMP%' OR u.TABLE_NAME like 'Resources' OR "
			+ "u.TABLE_NAME like 'SSHResourceInfo' OR u.TABLE_NAME like 'APIKeytoUserMap' OR "
			+ "u.TABLE_NAME like 'APIKey' OR u.TABLE_NAME like 'Lets_IntermediateCert'  OR "
			+ "u.TABLE_NAME LIKE 'ActiveDirectoryInfo' OR u.TABLE_NAME LIKE 'SeqGenState'"
			+ " OR u.TABLE_NAME like 'MSPSeqGenState%' OR "
			+ "u.TABLE_NAME LIKE 'Task_Input' OR u.TABLE_NAME LIKE 'Schedule' OR u.TABLE_NAME LIKE 'Periodic' OR "
			+ "u.TABLE_NAME LIKE 'Calendar' OR u.TABLE_NAME LIKE 'Scheduled_Task' OR u.TABLE_NAME LIKE 'UVHValues' OR "
			+ "u.TABLE_NAME LIKE 'ConfFile' OR u.TABLE_NAME LIKE 'ConfFileToModule' OR "
			+ "u.TABLE_NAME LIKE 'Default_Task_Input' OR u.TABLE_NAME LIKE 'TaskEngine_Task' OR "
			+ "u.TABLE_NAME LIKE 'ScheduledTask_Retry' "
	        + "OR u.TABLE_NAME like 'CIEM%' "
		    + "OR u.TABLE_NAME like 'APPGATEWAY%' "
		    + "OR u.TABLE_NAME = 'PMP_ME_AGENT_INFO' "
	        + "OR u.TABLE_NAME IN (SELECT TD.TABLE_NAME FROM TableDetails TD JOIN SB_Applications SA ON TD.APPL_ID = SA.APPL_ID WHERE SA.APPL_NAME IN ( 'AgentServerComponent', 'MEAgentFramework', 'log360')))";
	
	// Lists each column of type SCHAR with its table from the source database's metadata tables;
	// getEncryptedColumns(true) runs it.
	private static String getScharColumnsQuery = "select TableDetails.TABLE_NAME as TABLE_NAME,ColumnDetails.COLUMN_NAME AS COLUMN_NAME from ColumnDetails inner join TableDetails on ColumnDetails.TABLE_ID=TableDetails.TABLE_ID where (ColumnDetails.DATA_TYPE='SCHAR')";

	// SBLOB counterpart of the query above, run by getEncryptedColumns(false).
	private static String getSBlobColumnsQuery = "select TableDetails.TABLE_NAME as TABLE_NAME,ColumnDetails.COLUMN_NAME AS COLUMN_NAME from ColumnDetails inner join TableDetails on ColumnDetails.TABLE_ID=TableDetails.TABLE_ID where (ColumnDetails.DATA_TYPE='SBLOB')";
	
	// Names the tables to migrate: the listed prefixes and exact names plus the tables of the
	// three named applications. Ptrx_HighAvailability is excluded from all of them, because its
	// test sits outside the parenthesis that closes the OR group.
	private static String getMigrationTablesQuery =  "select TABLE_NAME from " 
	        + "TableDetails where (TABLE_NAME like 'Aaa%' OR TABLE_NAME like 'Ptrx_%' OR TABLE_NAME like 'PAM_%' OR "
	        + "TABLE_NAME like 'PKI%' OR TABLE_NAME like 'AMP%' OR TABLE_NAME like 'Resources' OR "
	        + "TABLE_NAME like 'SSHResourceInfo' OR TABLE_NAME like 'APIKeytoUserMap' OR "
	        + "TABLE_NAME like 'APIKey' OR TABLE_NAME like 'Lets_IntermediateCert' OR "
	        + "TABLE_NAME LIKE 'ActiveDirectoryInfo' OR TABLE_NAME like 'MSPSeqGenState%' OR "
	        + "TABLE_NAME LIKE 'SeqGenState' OR TABLE_NAME LIKE 'Task_Input' OR TABLE_NAME LIKE 'Schedule' OR "
	        + "TABLE_NAME LIKE 'Periodic' OR TABLE_NAME LIKE 'Calendar' OR TABLE_NAME LIKE 'Scheduled_Task' OR "
	        + "TABLE_NAME LIKE 'UVHValues' OR "
	        + "TABLE_NAME LIKE 'Default_Task_Input' OR TABLE_NAME LIKE 'TaskEngine_Task' OR "
	        + "TABLE_NAME LIKE 'ScheduledTask_Retry' OR TABLE_NAME LIKE 'ADS%'  "
	        + "OR TABLE_NAME LIKE 'CIEM%' "
	        + "OR TABLE_NAME like 'APPGATEWAY%' "
			+ "OR TABLE_NAME = 'PMP_ME_AGENT_INFO' "
	        + "OR TABLE_NAME IN (SELECT TD.TABLE_NAME FROM TableDetails TD JOIN SB_Applications SA ON TD.APPL_ID = SA.APPL_ID WHERE SA.APPL_NAME IN ( 'AgentServerComponent', 'MEAgentFramework', 'log360')) ) AND TABLE_NAME != 'Ptrx_HighAvailability'"; 
	
	// Has to be set before getdbEncryptionKey runs, since that method picks the source URL from
	// it.
	public static void setMigrateMysqlToPgsql(boolean migMysqlToPgsql) {
		migrateMysqlToPgsql = migMysqlToPgsql;
	}

	// These getters return null until getdbEncryptionKey has read database_params.conf.
	public static String getPgsqlUrl() {
		return pgsqlDBUrl;
	}

	public static String getPgsqlUser() {
		return pgsqluser;
	}

	public static String getPgsqlPwd() {
		return pgsqlpwd;
	}

	public static String getPgsqlDriver() {
		return pgsqldriver;
	}

	public static String getOsName() {
		return osname;
	}

	public static boolean getIsStarted() {
		return isStarted;
	}

	public static void setIsStarted(boolean isStart) {
		isStarted = isStart;
	}

	// Replaces the logger used by every static method of this class.
	public static void setLoggerClass(Logger loggerClass) {
		logger = loggerClass;
	}

	public static String getDeleteFromSeqGenStateQuery() {
		return deleteFromSeqGenStateQuery;
	}

	public static String getDummyUVHValueTableCreationQuery() {
		return dummyUVHValueTableCreationQuery;
	}

	public static String getSelectValueFromSeqGenStateQuery() {
		return selectValueFromSeqGenStateQuery;
	}

	// Returns the UVHValues update that names the target table directly in UPDATE ... FROM; the
	// MSSQL getter below returns the aliased JOIN form.
	public static String getUpdateUVHValuesFromDummyUVHTableQuery_MySQL() {
		return updateUVHValuesFromDummyUVHTableQueryMySQL;
	}

	public static String getUpdateUVHValuesFromDummyUVHTableQuery_MSSQL() {
		return updateUVHValuesFromDummyUVHTableQueryMSSQL;
	}
	
	// Copies text one character at a time through FileReader and FileWriter, so both sides use the
	// platform default charset. The target is created if absent and otherwise truncated and fully
	// replaced.
	public static void copyFileTo(File src, File target) throws IOException {
		FileReader in = new FileReader(src);
		FileWriter out = new FileWriter(target);

		int c;

		// read() returns -1 only at end of file; every other value is one char, written unchanged.
		while ((c = in.read()) != -1) {
			out.write(c);
		}
		in.close();
		out.close();
	}
	
	// Abort path of the MySQL-to-PostgreSQL flow. It stops the server on the fixed port 2354
	// through stopDBServer with the loaded credentials, then runs the stop script. It returns
	// normally, so callers carry on with their next statement.
	static void stopMigration() throws Exception {
		logger.log(Level.INFO, "Going to stop MySQL Server");
		stopDBServer(2354, pgsqluser, pgsqlpwd);
		logger.log(Level.INFO, "MySQL Server stopped successfully");
		logger.log(Level.INFO, "Going to stop PgSQL Server");
		stopPgSQLDBServer();
		logger.log(Level.INFO, "PgSQL Server stopped successfully");
	}

	/**
	 * Runs the stop script from the bin folder and waits for it to finish.
	 * 
	 * @throws IOException
	 */

	public static Process stopPgSQLDBServer() throws IOException {

		// Falls back to ".." when server.home is unset, so the script path is then relative to the
		// working directory.
		String binHome = PasstrixliteUtil.getSystemProperty("server.home", "..") + File.separator + "bin"
				+ File.separator;
		List commandList = new ArrayList();

		// Windows 95 and 98 get "command /c" with the path quoted; later Windows versions use "cmd
		// /c".
		if (osname.toLowerCase().indexOf("windows") >= 0) {
			if (osname.indexOf("95") < 0 && osname.indexOf("98") < 0) {
				commandList.add("cmd");
				commandList.add("/c");
				commandList.add(new File(binHome + "stop.bat").getCanonicalPath());
			} else {
				commandList.add("command");
				commandList.add("/c");
				commandList.add("\"" + new File(binHome + "stop.bat").getCanonicalPath() + "\"");
			}
		} else if (osname.toLowerCase(Locale.ENGLISH).indexOf("linux") >= 0
				|| osname.toLowerCase(Locale.ENGLISH).indexOf("sunos") >= 0) {
			// On Linux and SunOS the script runs through sh.
			commandList.add("sh");
			commandList.add(new File(binHome + "stop.sh").getCanonicalPath());
		}

		// On any other OS the list stays empty, and Runtime.exec rejects an empty command array
		// with an exception.
		int size = commandList.size();
		String[] commandToExecute = null;
		commandToExecute = (String[]) commandList.toArray(new String[size]);

		logger.log(Level.FINE, "Command to stop DB server {0} ", commandList);
		Process p = Runtime.getRuntime().exec(commandToExecute);

		try {
			// Blocks until the stop script exits; an interrupt only prints its trace, and the
			// Process is still returned.
			p.waitFor();
		} catch (InterruptedException iex) {
			iex.printStackTrace();
		}
		return p;
	}

	// MySQL-to-PostgreSQL config swap: database_params.conf, customer-config.xml, the wrapper,
	// startDB, stopDB and setCommonEnv are each overwritten by their "_pgsql" twin. A missing twin
	// prints a message and calls stopMigration, then the method goes on to the next file. Later
	// files can therefore still be swapped after an earlier one was missing, and "[Completed]" is
	// printed either way.
	static void updateDBConfigFile() throws Exception {
		String msg = "Creating PgSQL configuration files";
		ConsoleOut.println("");
		ConsoleOut.print(msg + progress.substring(msg.length()));

		String wrapperFile = "wrapper_lin.conf";
		String startDBFile = "startDB.sh";
		String stopDBFile = "stopDB.sh";
		String setCommonFile = "setCommonEnv.sh";

		// Windows uses wrapper.conf and .bat scripts; every other OS uses wrapper_lin.conf and .sh
		// scripts.
		if (isWindowsOS) {
			wrapperFile = "wrapper.conf";
			startDBFile = "startDB.bat";
			stopDBFile = "stopDB.bat";
			setCommonFile = "setCommonEnv.bat";
		}

		File src = new File(serverhome + separator + "conf" + separator + "database_params.conf");

		File target = new File(serverhome + separator + "conf" + separator + "database_params.conf_mysql");

		boolean isPreMySQL = false;
		// True only when the current file has a url containing "mysql" and a password entry.
		isPreMySQL = PMPMigrationUtil.checkMySQL(src);

		// The backup is taken only while the file still holds MySQL settings, so a rerun after the
		// swap does not overwrite database_params.conf_mysql with PostgreSQL content.
		if (isPreMySQL) {
			copyFileTo(src, target);
		}
		// The key copy happens before any file is overwritten and stays in place even if a later
		// step stops the migration.
		PMPChangeDBServer.copyPMPKey(1);
		File sqlSrc = new File(serverhome + separator + "conf" + separator + "database_params.conf_pgsql");
		if (sqlSrc.exists()) {
			copyFileTo(sqlSrc, src);
		} else {
			ConsoleOut.println("database_params.conf_pgsql file is not present in conf folder. Please check and try.");
			PMPMigrationUtil.stopMigration();
		}
		// customer-config.xml is replaced as a whole, not edited.
		String xmlFile = serverhome + separator + "conf" + separator + "customer-config.xml";

		// update customer-config.xml file with postgresql configuration

		File psrc = new File(xmlFile);
		File psqlSrc = new File(serverhome + separator + "conf" + separator + "customer-config.xml_pgsql");
		if (psqlSrc.exists()) {
			copyFileTo(psqlSrc, psrc);
		} else {
			ConsoleOut.println("customer-config.xml_pgsql file is not present in conf folder. Please check and try.");
			PMPMigrationUtil.stopMigration();
		}

		// update wrapper.conf file with postgresql configuration
		src = new File(serverhome + separator + "conf" + separator + wrapperFile);

		sqlSrc = new File(serverhome + separator + "conf" + separator + wrapperFile + "_pgsql");
		if (sqlSrc.exists()) {
			copyFileTo(sqlSrc, src);
		} else {
			ConsoleOut.println("wrapper.conf_pgsql file is not present in conf folder. Please check and try.");
			PMPMigrationUtil.stopMigration();
		}

		// update startDB.bat/sh file with postgresql configuration
		File tStartsrc = new File(serverhome + separator + "bin" + separator + startDBFile);

		File startSrc = new File(serverhome + separator + "bin" + separator + startDBFile + "_pgsql");
		if (startSrc.exists()) {
			copyFileTo(startSrc, tStartsrc);
		} else {
			ConsoleOut.println(startDBFile + "_pgsql file is not present in bin folder. Please check and try.");
			PMPMigrationUtil.stopMigration();
		}

		// update stopDB.bat/sh file with postgresql configuration
		File tStopsrc = new File(serverhome + separator + "bin" + separator + stopDBFile);

		File stopSrc = new File(serverhome + separator + "bin" + separator + stopDBFile + "_pgsql");
		if (stopSrc.exists()) {
			copyFileTo(stopSrc, tStopsrc);
		} else {
			ConsoleOut.println(stopDBFile + "_pgsql file is not present in bin folder. Please check and try.");
			PMPMigrationUtil.stopMigration();
		}

		// update setCommonEnv.bat/sh file with postgresql configuration
		File tSetsrc = new File(serverhome + separator + "scripts" + separator + setCommonFile);

		File setSrc = new File(serverhome + separator + "scripts" + separator + setCommonFile + "_pgsql");
		if (setSrc.exists()) {
			copyFileTo(setSrc, tSetsrc);

		} else {
			ConsoleOut.println(setCommonFile + "_pgsql file is not present in scripts folder. Please check and try.");
			PMPMigrationUtil.stopMigration();
		}

		ConsoleOut.println("[Completed]");

	}

	// MS SQL migration driver. It loads the source settings and key, backs up and replaces
	// database_params.conf and the wrapper, and creates the target database and master key. It
	// then writes the persistence settings, starts persistence, creates the per-organisation
	// tables, decrypts the source columns and moves the data and reports. Finally it always
	// re-encrypts the source and stops its server. Most failures before the copy throw; failures
	// during the copy land only in migrationStatus.
	public static void updateDBConfigFile(String stype, String sname, String instanceName, String sport, String database,
			String uname, String pwd, String serverType, boolean isWindows, boolean isCustomEnc, String symKey,
			String certName, boolean isMySQL, String connectionProperties) throws Exception {

		// Editions without the MssqlDB feature return silently, leaving files and migrationStatus
		// untouched.
		if (!Roles.FeatureRole.get("MssqlDB").isEditionSupported()) {
			return;
		}

		ResourceBundle rb = PMPApplicationResourcesUtil.getDefaultResourceBundle();

		// Runs before getdbEncryptionKey reads database_params.conf.
		PassTrixDBOnPremUtil.decryptDatabaseUserPassword();

		// Loads the source connection fields, starts the source server if needed and returns the
		// database encryption key, or a string starting "Error:". Here that string becomes the
		// status and an exception before any configuration file is copied.
		String dbEncryptionKey = PMPMigrationUtil.getdbEncryptionKey();
		if (dbEncryptionKey != null && dbEncryptionKey.startsWith("Error:")) {
			migrationStatus = "ERROR OCCURRED: " + dbEncryptionKey;
			throw new Exception(dbEncryptionKey);
		}

		migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
				"java.PmpMigrateDBServer.Going_to_create_MS_SQL_configuration_files", null);

		String wrapperFile = "wrapper_lin.conf";

		if (isWindowsOS) {
			wrapperFile = "wrapper.conf";
		}

		File src = new File(serverhome + separator + "conf" + separator + "database_params.conf");

		File target = new File(serverhome + separator + "conf" + separator + "database_params.conf_mysql");

		// Label for the status text, the system audit type and log lines; it switches to
		// "PostgreSQL" below when the current file points there.
		String dbServer = "MySQL";

		boolean isPreMySQL = false;
		boolean isPrePgSQL = false;

		// Both checks read the current database_params.conf before it is replaced; a MySQL match
		// takes precedence in the backup choice below.
		isPreMySQL = PMPMigrationUtil.checkMySQL(src);

		isPrePgSQL = PMPChangeDBServer.checkPgSQL(src);

		PMPChangeDBServer.copyPMPKey(3);

		// The old settings are kept as database_params.conf_mysql or database_params.conf_pgsql;
		// when neither check matches, no backup is written.
		if (isPreMySQL) {
			copyFileTo(src, target);
		} else if (isPrePgSQL) {
			dbServer = "PostgreSQL";
			target = new File(serverhome + separator + "conf" + separator + "database_params.conf_pgsql");
			copyFileTo(src, target);
		}

		// update database_params.conf file with mssql configuration
		File sqlSrc = new File(serverhome + separator + "conf" + separator + "database_params.conf_mssql");
		Properties dbProps = new Properties();
		// The MS SQL template is copied over the live file first, then reloaded so
		// MSSQLDBUtil.updateDBParams can fill in host, port, instance, database, credentials and
		// extra connection properties.
		if (sqlSrc.exists()) {
			copyFileTo(sqlSrc, src);
			dbProps.load(new FileInputStream(src));
			MSSQLDBUtil.updateDBParams(dbProps, uname, pwd, sname, sport, instanceName, database, isWindows,
					connectionProperties);
		} else {
			throw new Exception(
					"database_params.conf_mssql file is not present in conf folder. Please check and try.");
		}

		// update wrapper.conf file with mssql configuration
		src = new File(serverhome + separator + "conf" + separator + wrapperFile);

		sqlSrc = new File(serverhome + separator + "conf" + separator + wrapperFile + "_mssql");
		if (sqlSrc.exists()) {
			copyFileTo(sqlSrc, src);

			String masterkey = null;

			// With custom cryptography the key comes from the PMPED instance. Otherwise
			// PasswordGenerator makes a new one, but only on a primary server without custom
			// encryption. In every other case masterkey stays null.
			if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
				masterkey = PMPAPI.getInstance(true).getPMPED().getMSSQLMasterKey();
			} else if (!isCustomEnc && !isSlave) {
				masterkey = PasswordGenerator.generatePassword(15, 15, true, true, 2, true, true);
			}

			boolean isCreated = false;
			boolean isDBExists = false;
			// When checkSymKey returns true for the target, the candidate key is dropped, so
			// createDB and writeMasterKeyToFile receive null instead of a new key.
			if (masterkey != null) {
				isDBExists = MSSQLDBUtil.checkSymKey(sname, sport, instanceName, uname, pwd, database, false,
						connectionProperties);
				if (isDBExists) {
					masterkey = null;
				}
			}

			// A secondary server does not create the database itself and is treated as if creation
			// succeeded.
			if (!isSlave) {
				isCreated = MSSQLDBUtil.createDB(sname, sport, instanceName, uname, pwd, database, masterkey,
						connectionProperties);
			} else {
				isCreated = true;
			}

			if (isCreated) {
				String masterKeyFilePath = null;
				KeyPair masterKeyPair = null;
				// Without custom cryptography, the master key pair is read only if
				// conf/manage_key.conf exists under server.home (falling back to server.dir, then
				// user.dir). Otherwise a warning is logged and nulls are passed on.
				if (!PassTrixEncryptionManager.isCustomCryptographyUsed()) {
					if (Files.exists(Paths.get(
							PasstrixliteUtil.getSystemProperty("server.home", PasstrixliteUtil.getSystemProperty(
									"server.dir", PasstrixliteUtil.getSystemProperty("user.dir"))),
							new String[] { "conf", "manage_key.conf" }))) {
						masterKeyFilePath = PassTrixEncryptionManager.getMasterKeyFilePath();
						masterKeyPair = PassTrixOnPremUtil.readMasterKeyPair();
					} else {
						logger.log(Level.WARNING, "PassTrix Encryption Engine is never initialized");
					}
				}
				// Called with whatever masterkey survived the checks above, possibly null.
				PassTrixEncryptionManager.writeMasterKeyToFile(masterKeyPair, null, masterKeyFilePath, masterkey, database, false);

				if (isSlave) {
					MSSQLDBUtil.deleteSeqGenRows(sname, instanceName, sport, uname, pwd, database,connectionProperties);
				}
				// When createDB reports false, neither the key file nor the persistence settings
				// are written, yet the flow still goes on to start persistence below.
				PMPMigrateDBServer.updatePersistenceConf(isCustomEnc, symKey, certName);
			}

			migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
					"java.PmpMigrateDBServer.MS_SQL_configuration_files_are_created", null);

			// The previous message is overwritten straight away, so a reader may see only this
			// one.
			migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
					"java.PmpMigrateDBServer.Going_to_populate_MSSQL_data", null);

			try {

				// Starts persistence on the configuration just written, before the table steps
				// that go through DataAccess and RelationalAPI.
				StandAlonePersistence sap = new StandAlonePersistence();
				sap.startServer();
				createAuditTables();
				createOldOperationTypeColumnInAuditTable();
				
				MSSQLDBUtil.updateBackUpPath(sname, sport, instanceName, uname, pwd, database,connectionProperties);

			} catch (Exception e) {
				e.printStackTrace();
				migrationStatus = "ERROR OCCURRED: Error while populating MS SQL data.";
				throw new Exception("Error while populating MS SQL data.");
			}

			migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
					"java.PmpMigrateDBServer.MSSQL_data_populated_successfully", null);

			migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
					"java.PmpMigrateDBServer.Going_to_migrate_tables_to_MSSQL_server", new String[] { dbServer });

			// Both column maps come from the source; SCHAR columns are decrypted first.
			Hashtable tableDetailsSchar = getEncryptedColumns(true);
			Hashtable tableDetailsSblob = getEncryptedColumns(false);
			decryptMySQLColumns(tableDetailsSchar, dbEncryptionKey, true);

			// If SBLOB decryption fails, the SCHAR columns already decrypted are encrypted again
			// before rethrowing, so the source is not left half decrypted.
			try {
				decryptMySQLColumns(tableDetailsSblob, dbEncryptionKey, false);
			} catch (Exception e) {
				encryptMySQLColumns(tableDetailsSchar, dbEncryptionKey, true);
				throw e;
			}

			// Failures in these steps are recorded in migrationStatus and not rethrown, so the
			// finally block and the status check below still run.
			try {

				PMPMigrateDBServer.migrateDatafromPgSQLToMSSQL(sname, instanceName, sport, uname, pwd, database,
						connectionProperties);
				populateAdditionalFieldBasedViewsForOrgs();
				// Custom reports are rebuilt only when the edition supports the CustomReport
				// feature.
				if (Roles.FeatureRole.get("CustomReport").isEditionSupported()) {
					createCustomReports();
				}

				removePersonalViews();
				removeACTableDetails();
				deleteCustomReportSchedules();
				addSelectQueryForPkiTables();
				ResourceGroupDBUtil.updateCriteriaQueryOfDynamicResourceGroupAfterDataMigration();
			} catch (Exception e) {
				migrationStatus = "ERROR OCCURRED: " + e.getMessage();
			} finally {
				// Runs whether or not the copy succeeded. It marks the migration done, writes the
				// audit entry for the source type and re-encrypts both column sets in the source.
				// It then stops the source server on the port parsed from the source URL.
				PersistenceHandler.setMigrationStatus("true");
				addSystemAudit(dbServer);
				encryptMySQLColumns(tableDetailsSchar, dbEncryptionKey, true);
				encryptMySQLColumns(tableDetailsSblob, dbEncryptionKey, false);
				logger.log(Level.INFO, "Going to stop " + dbServer + " Server");
				PMPMigrationUtil.stopDBServer(PersistenceUtil.getPort(PMPMigrationUtil.getPgsqlUrl()),
						PMPMigrationUtil.getPgsqlUser(), PMPMigrationUtil.getPgsqlPwd());
				logger.log(Level.INFO, dbServer + " Server stopped successfully");
			}

			// The success message is written only when no step stored an "ERROR OCCURRED" status.
			if (migrationStatus.indexOf("ERROR OCCURRED") == -1) {
				migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
						"java.PmpMigrateDBServer.Data_migrated_to_MSSQL_server_successfully", null);
			}
		} else {
			// By this point database_params.conf already holds the MS SQL settings copied above.
			throw new Exception("wrapper.conf_mssql file is not present in conf folder. Please check and try.");
		}

	}

	// Rewrites database_params.conf in place with a jTDS URL and credentials. The file is
	// truncated as soon as the stream opens, and store writes the new content at the end. Errors
	// are only logged, so the caller is not told of a failed write.
	static void updateDBParams(Properties properties, String uname, String pwd, String sname, String instanceName,
			String sport, String database, boolean isWindows) throws Exception {

		FileOutputStream out = null;
		try {
			if (properties != null) {

				File src = new File(serverhome + separator + "conf" + separator + "database_params.conf");
				String comments = "Updated hostname, port, database, username and password";
				out = new FileOutputStream(src);
				if (properties.get("url") != null) {

					String url = "jdbc:jtds:sqlserver://" + sname + ":" + sport
							+ ";ssl=authenticate;databaseName=" + database + ";charset=utf-8";
					// A non-blank instance name replaces the port with ";instance=", so sport is
					// ignored; a null instanceName would throw here.
					if (!instanceName.trim().equals("")) {
						url = "jdbc:jtds:sqlserver://" + sname + ";instance=" + instanceName
								+ ";ssl=authenticate;databaseName=" + database + ";charset=utf-8";
					}

					String domain = PMPMigrationUtil.getDomainName(uname, false);
					if (domain != null) {
						url += ";domain=" + domain;
						uname = PMPMigrationUtil.getDomainName(uname, true);
					}
					properties.put("url", url);
				}
				// When isWindows is true or a value is null, the key is removed, so no username or
				// password is stored.
				if (uname != null && !isWindows) {
					properties.put("username", uname);
				} else {
					properties.remove("username");
				}
				if (pwd != null && !isWindows) {
					properties.put("password", pwd);
				} else {
					properties.remove("password");
				}
				properties.store(out, comments);
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception occurred : {0}", ex.getMessage());
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	// Splits a name at its first backslash: for "CORP\svc" it returns "CORP" when isUser is false
	// and "svc" when true. A null name, or one without a backslash, returns null. Reassigning
	// uname only affects the local copy.
	public static String getDomainName(String uname, boolean isUser) throws Exception {
		String domain = null;
		if (uname != null && uname.indexOf("\\") != -1) {
			int index = uname.indexOf("\\");
			domain = uname.substring(0, index);
			uname = uname.substring(index + 1, uname.length());
			if (isUser) {
				domain = uname;
			}
		}
		return domain;
	}

	// Case-sensitive test: the url has to contain "mysql" and a password key has to exist, so a
	// MySQL file without a password entry reads as not MySQL.
	static boolean checkMySQL(File src) throws Exception {

		Properties prop = new Properties();
		prop.load(new FileInputStream(src));

		String url = prop.getProperty("url");
		String pwd = prop.getProperty("password");
		if (url != null && pwd != null && url.indexOf("mysql") != -1) {
			return true;
		}
		return false;
	}

	// Only the last line of serverstate.conf counts, and it has to equal "slave" exactly, with no
	// spaces or case change. A missing file, an empty file or a read error all give false.
	static boolean isSecondaryServer() throws Exception {

		boolean isSlave = false;
		String home = PasstrixliteUtil.getSystemProperty("server.home");
		String fileName = home + File.separator + "conf" + File.separator + "serverstate.conf";
		File f = new File(fileName);
		BufferedReader br = null;

		String record = null;
		String serverState = "master";

		try {
			if (f.exists()) {
				FileReader fis = new FileReader(f);
				br = new BufferedReader(fis);
				while ((record = br.readLine()) != null) {
					serverState = record;
				}

			}
			if (serverState.equals("slave")) {
				isSlave = true;
			}
			return isSlave;
		} catch (Exception e) {
			e.printStackTrace();
			return isSlave;
		} finally {
			if (br != null) {
				br.close();
			}
		}

	}

	// Prefers server.dir over server.home and returns the last line of conf/manage_key.conf; a
	// missing, unreadable or empty file gives null.
	static String getConfKeyPath() throws Exception {
		String home = PasstrixliteUtil.getSystemProperty("server.dir");
		if (home == null) {
			home = PasstrixliteUtil.getSystemProperty("server.home");
		}

		DataInputStream dis = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		String record = null;
		String path = null;
		String fileName = home + File.separator + "conf" + File.separator + "manage_key.conf";

		try {
			File f = new File(fileName);
			fis = new FileInputStream(f);
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);
			while ((record = dis.readLine()) != null) {
				path = record;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return path;
	}

	// Builds a map from "TABLE.COLUMN" (column upper-cased) to table name for the source's SCHAR
	// or SBLOB columns. A column of a per-organisation template table becomes one key per instance
	// table: column "x" of Ptrx_OrgUserAudit with instances 3 and 7 gives "Ptrx_OrgUserAudit_3.X"
	// and "Ptrx_OrgUserAudit_7.X". Equal keys overwrite each other, so each table and column pair
	// appears once.
	static Hashtable getEncryptedColumns(boolean isSchar) throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		String columnName = null;
		String tableName = null;
		Hashtable tableDetails = new Hashtable();
		String query = "";
		QueryUtil qObj = new QueryUtil();
		if (isSchar) {
			query = getScharColumnsQuery;
		} else {
			query = getSBlobColumnsQuery;
		}

		try {
			// Uses the fields loaded by getdbEncryptionKey; every call opens and closes its own
			// connection.
			Class.forName(getPgsqlDriver());
			conn = DriverManager.getConnection(getPgsqlUrl(), getPgsqlUser(), getPgsqlPwd());

			qObj.setConnection(conn);
			rs = qObj.executeQuery(query);
			while (rs.next()) {

				tableName = rs.getString("TABLE_NAME");
				columnName = rs.getString("COLUMN_NAME");

				if (tableName.equalsIgnoreCase("Ptrx_OrgUserAudit")) {
					ArrayList<String> auditTableNames = getTemplateTableInstances("Ptrx_OrgUserAudit", true);

					for (int i = 0; i < auditTableNames.size(); i++) {
						tableDetails.put(auditTableNames.get(i) + "." + columnName.toUpperCase(), auditTableNames.get(i));
					}
				} else if (tableName.equalsIgnoreCase("Ptrx_OrgRecordedSessionInfo")) {
					ArrayList<String> tableNames = getTemplateTableInstances("Ptrx_OrgRecordedSessionInfo", true);

					for (int i = 0; i < tableNames.size(); i++) {
						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}
				} else if (tableName.equalsIgnoreCase("PTRX_ORGAUTOLOGONSESSIONMAPPER")) {
					ArrayList<String> tableNames = getTemplateTableInstances("PTRX_ORGAUTOLOGONSESSIONMAPPER", true);

					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}
				} else if (tableName.equalsIgnoreCase("Ptrx_OrgUserSessions")) 
				{
					ArrayList<String> tableNames = getTemplateTableInstances("Ptrx_OrgUserSessions", true);

					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}
				} else if ("AMP_OrgWebsiteRecordedSessionInfo".equalsIgnoreCase(tableName)  && FeatureEditionMapper.isPAM()) {
					// Expanded only when isPAM() is true; otherwise this row reaches the final
					// else and the template table name itself is stored.
					ArrayList<String> tableNames = getTemplateTableInstances("AMP_OrgWebsiteRecordedSessionInfo", true);
					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}

				} else if ("PTRX_ORGSESSIONSUMMARY".equalsIgnoreCase(tableName)) {
					ArrayList<String> tableNames = getTemplateTableInstances("PTRX_ORGSESSIONSUMMARY", true);
					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}

				} else if ("Ptrx_OrgRecordedSessionExtraInfo".equalsIgnoreCase(tableName)) {
					ArrayList<String> tableNames = getTemplateTableInstances("Ptrx_OrgRecordedSessionExtraInfo", true);
					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}

				} else if (FeatureEditionMapper.isPAM() && "PAM_OrgRemoteConnectRecordingSessionInfo".equalsIgnoreCase(tableName)) {
					ArrayList<String> tableNames = getTemplateTableInstances("PAM_OrgRemoteConnectRecordingSessionInfo",
							true);
					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}

				} else if ("Ptrx_OrgWindowsSessionId".equalsIgnoreCase(tableName)) {
					ArrayList<String> tableNames = getTemplateTableInstances("Ptrx_OrgWindowsSessionId", true);
					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}

				} else if ("PAM_OrgSessionEventMappings".equalsIgnoreCase(tableName) && FeatureEditionMapper.isPAM()) {
					ArrayList<String> tableNames = getTemplateTableInstances("PAM_OrgSessionEventMappings", true);
					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}

				} else if ("PAM_OrgAgentSessionMappings".equalsIgnoreCase(tableName) && FeatureEditionMapper.isPAM()) {
					ArrayList<String> tableNames = getTemplateTableInstances("PAM_OrgAgentSessionMappings", true);
					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}

				} else if ("PAM_OrgSessionEvents".equalsIgnoreCase(tableName) && FeatureEditionMapper.isPAM()) {
					ArrayList<String> tableNames = getTemplateTableInstances("PAM_OrgSessionEvents", true);
					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}

				} else if ("Ptrx_OrgUserRemoteSessionMapping".equalsIgnoreCase(tableName)) {

					ArrayList<String> tableNames = getTemplateTableInstances("Ptrx_OrgUserRemoteSessionMapping", true);

					for (int i = 0; i < tableNames.size(); i++) {

						tableDetails.put(tableNames.get(i) + "." + columnName.toUpperCase(), tableNames.get(i));
					}

				} else {
					// A table that is not a template maps to itself.
					tableDetails.put(tableName + "." + columnName.toUpperCase(), tableName);
				}
			}
		} catch (Exception e) {
			// Any failure, including one from the instance lookups, becomes a generic exception
			// and an error status.
			e.printStackTrace();
			migrationStatus = "ERROR OCCURRED: Error while fetching encrypted columns.";
			throw new Exception("Error while fetching encrypted columns.");
		} finally {
			qObj.safeClose(rs);
			if (conn != null) {
				conn.close();
			}
		}

		return tableDetails;
	}

	// Returns the migration table names from the source, with each listed template table replaced
	// by all its instance tables. The connection audit template is expanded only under isPAM() or
	// isRAMOnly(). Names are added in query order, and a template with no instances contributes
	// nothing.
	static ArrayList getMigrationTables() throws Exception {

		Connection conn = null;
		ResultSet rs = null;
		QueryUtil qObj = new QueryUtil();
		String tableName = null;
		ArrayList tableDetails = new ArrayList();
		String query = getMigrationTablesQuery;
		try {
			Class.forName(PMPMigrationUtil.getPgsqlDriver());
			conn = DriverManager.getConnection(PMPMigrationUtil.getPgsqlUrl(), PMPMigrationUtil.getPgsqlUser(), PMPMigrationUtil.getPgsqlPwd());

			qObj.setConnection(conn);
			rs = qObj.executeQuery(query);
			while (rs.next()) {
				tableName = rs.getString("TABLE_NAME");
				if (tableName.equalsIgnoreCase("Ptrx_OrgUserAudit")) {
					ArrayList auditTableNames = getTemplateTableInstances("Ptrx_OrgUserAudit", true);
					tableDetails.addAll(auditTableNames);
				} else if (tableName.equalsIgnoreCase("Ptrx_OrgRecordedSessionInfo")) {
					ArrayList recSessionTableNames = getTemplateTableInstances("Ptrx_OrgRecordedSessionInfo", true);
					tableDetails.addAll(recSessionTableNames);
				} else if (tableName.equalsIgnoreCase("Ptrx_OrgUserSessions")) {
					ArrayList userSessionTableNames = getTemplateTableInstances("Ptrx_OrgUserSessions", true);
					tableDetails.addAll(userSessionTableNames);
				} else if (tableName.equalsIgnoreCase("PTRX_ORGAUTOLOGONSESSIONMAPPER")) {
					ArrayList autoLogonSessiontables = getTemplateTableInstances("PTRX_ORGAUTOLOGONSESSIONMAPPER", true);
					tableDetails.addAll(autoLogonSessiontables);
				} else if (FeatureEditionMapper.isPAM()
						&& "AMP_OrgWebsiteRecordedSessionInfo".equalsIgnoreCase(tableName)) {
					ArrayList webRecTable = getTemplateTableInstances("AMP_OrgWebsiteRecordedSessionInfo", true);
					tableDetails.addAll(webRecTable);
				} else if ("PTRX_ORGSESSIONSUMMARY".equalsIgnoreCase(tableName)) {
					ArrayList webRecTable = getTemplateTableInstances("PTRX_ORGSESSIONSUMMARY", true);
					tableDetails.addAll(webRecTable);
				} else if ("Ptrx_OrgRecordedSessionExtraInfo".equalsIgnoreCase(tableName)) {
					ArrayList webRecTable = getTemplateTableInstances("Ptrx_OrgRecordedSessionExtraInfo", true);
					tableDetails.addAll(webRecTable);
				} else if (FeatureEditionMapper.isPAM() && "PAM_OrgRemoteConnectRecordingSessionInfo".equalsIgnoreCase(tableName)) {
					ArrayList webRecTable = getTemplateTableInstances("PAM_OrgRemoteConnectRecordingSessionInfo",
							true);
					tableDetails.addAll(webRecTable);
				} else if ("Ptrx_OrgWindowsSessionId".equalsIgnoreCase(tableName)) {
					ArrayList webRecTable = getTemplateTableInstances("Ptrx_OrgWindowsSessionId", true);
					tableDetails.addAll(webRecTable);
				} else if (FeatureEditionMapper.isPAM() && "PAM_OrgSessionEventMappings".equalsIgnoreCase(tableName)) {
					ArrayList webRecTable = getTemplateTableInstances("PAM_OrgSessionEventMappings", true);
					tableDetails.addAll(webRecTable);
				} else if (FeatureEditionMapper.isPAM() && "PAM_OrgAgentSessionMappings".equalsIgnoreCase(tableName)) {
					ArrayList webRecTable = getTemplateTableInstances("PAM_OrgAgentSessionMappings", true);
					tableDetails.addAll(webRecTable);
				} else if (FeatureEditionMapper.isPAM() && "PAM_OrgSessionEvents".equalsIgnoreCase(tableName)) {
					ArrayList webRecTable = getTemplateTableInstances("PAM_OrgSessionEvents", true);
					tableDetails.addAll(webRecTable);
				} else if ("Ptrx_OrgUserRemoteSessionMapping".equalsIgnoreCase(tableName)) {
					ArrayList sessionsMappingTable = getTemplateTableInstances("Ptrx_OrgUserRemoteSessionMapping",
							true);
					tableDetails.addAll(sessionsMappingTable);
				}else if (tableName.equalsIgnoreCase(amp_orgConnectionAudit) && (FeatureEditionMapper.isPAM() || FeatureEditionMapper.isRAMOnly())) {
					ArrayList ampOrgConnectionAudit = getTemplateTableInstances(amp_orgConnectionAudit, true);
					tableDetails.addAll(ampOrgConnectionAudit);
				}  else {
					// PAM-only templates also land here, as plain names, when isPAM() is false.
					tableDetails.add(tableName);
				}
			}
			logger.log(Level.INFO, "Fetched all migration tables...");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Error while fetching migration tables.");
		} finally {
			qObj.safeClose(rs);
			if (conn != null) {
				conn.close();
			}
		}

		return tableDetails;
	}

	// Fills crd.criteriaList with one indexed group of entries per criteria row of the view; the
	// first row gives SELECTCOLUMN_0 through CRITDISPLAYID_0. The group ids are joined with commas
	// in row order. The result is stored in CustomReportDetails.viewCriteriaGroupList under the
	// view name and under "Menu" plus the view name.
	static void getCriteriaColumnList(Long viewId, CustomReportDetails crd) throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		QueryUtil qObj = new QueryUtil();
		String query = "select Ptrx_CRViewCriteriaDetails.CRITERIATYPE,Ptrx_CRViewCriteriaDetails.SEARCHVALUE,"
				+ "Ptrx_CRViewCriteriaDetails.LOGICALOPERATOR,Ptrx_CRViewCriteriaDetails.CRITGROUP_ID,"
				+ "Ptrx_CRViewCriteriaDetails.COLUMN_ID,Ptrx_CRViewCriteriaDetails.DISPLAY_ORDER" + " from "
				+ "Ptrx_CRViewCreated inner join Ptrx_CRViewCriteriaDetails on "
				+ "Ptrx_CRViewCriteriaDetails.CRVIEWID=Ptrx_CRViewCreated.CRVIEWID "
				+ "where Ptrx_CRViewCreated.CRVIEWID=" + viewId;
		try {
			Class.forName(getPgsqlDriver());
			conn = DriverManager.getConnection(getPgsqlUrl(), getPgsqlUser(), getPgsqlPwd());

			qObj.setConnection(conn);
			rs = qObj.executeQuery(query);
			int i = 0;
			StringBuilder groupId = new StringBuilder();
			while (rs.next()) {
				// Columns are read by position in SELECT order: criteria type, search value,
				// logical operator, group id, column id, display order.
				crd.criteriaList.put("SELECTCOLUMN_" + i, rs.getString(1));
				crd.criteriaList.put("SELECTCOLUMNCOND_" + i, rs.getString(2));
				crd.criteriaList.put("MATCHTYPE_" + i, rs.getString(3));
				crd.criteriaList.put("GROUPID_" + i, rs.getLong(4));
				crd.criteriaList.put("FILTERCOLUMN_" + i, rs.getLong(5));
				crd.criteriaList.put("CRITDISPLAYID_" + i, rs.getLong(6));
				String gId = rs.getString(4);
				if (gId == null) {
					gId = "0";
				}
				// Rows with group ids 2, 2 and 5 give "2,2,5"; a NULL id is appended as the text
				// "null", and no rows leaves an empty string.
				if (i != 0) {
					groupId.append(",").append(rs.getString(4));
				} else {
					groupId.append(rs.getString(4));
				}

				i++;
			}
			if (groupId != null) {
				CustomReportDetails.viewCriteriaGroupList.put("Menu" + crd.customViewName, groupId.toString());
				CustomReportDetails.viewCriteriaGroupList.put(crd.customViewName, groupId.toString());
			} else {
				CustomReportDetails.viewCriteriaGroupList.put(crd.customViewMenuName, "0");
				CustomReportDetails.viewCriteriaGroupList.put(crd.customViewName, "0");
			}
		} catch (Exception e) {
			// In the MySQL-to-PostgreSQL flow the error is printed and both servers are stopped,
			// but the method returns normally; in the MS SQL flow the status is set and an
			// exception thrown.
			e.printStackTrace();
			if (migrateMysqlToPgsql) {
				ConsoleOut.println("ERROR OCCURRED: Error while creating custom reports.");
				PMPMigrationUtil.stopMigration();
			} else {
				migrationStatus = "ERROR OCCURRED: Error while creating custom reports.";
				throw new Exception("Error while creating custom reports.");
			}
		} finally {
			qObj.safeClose(rs);
			if (conn != null) {
				conn.close();
			}
		}

	}

	// Appends each COLUMN_ID of the view's display columns to crd.displayColumnList in the order
	// the source returns them. It reads the connection fields directly instead of through the
	// getters; the values are the same.
	static void getDisplayColumnList(Long viewId, CustomReportDetails crd) throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		QueryUtil qObj = new QueryUtil();
		String query = "select Ptrx_CRViewColumnDetails.COLUMN_ID from Ptrx_CRViewColumnDetails "
				+ "where Ptrx_CRViewColumnDetails.CRVIEWID=" + viewId;
		try {
			Class.forName(pgsqldriver);
			conn = DriverManager.getConnection(pgsqlDBUrl, pgsqluser, pgsqlpwd);

			qObj.setConnection(conn);
			rs = qObj.executeQuery(query);
			while (rs.next()) {
				crd.displayColumnList.add(rs.getLong(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (migrateMysqlToPgsql) {
				ConsoleOut.println("ERROR OCCURRED: Error while creating custom reports.");
				PMPMigrationUtil.stopMigration();
			} else {
				migrationStatus = "ERROR OCCURRED: Error while creating custom reports.";
				throw new Exception("Error while creating custom reports.");
			}
		} finally {
			qObj.safeClose(rs);
			if (conn != null) {
				conn.close();
			}
		}

	}

	public static void startDBServer(int port) throws Exception {
		List commandList = new ArrayList();
		commandList.add(String.valueOf(port));
		String socket = null;

		if (osname.toLowerCase().indexOf("windows") == -1) {
			if (socket != null) {
				commandList.add(socket);
			}
		}
		int size = commandList.size();
		String[] startBatchFileArgs = new String[size];
		startBatchFileArgs = (String[]) commandList.toArray(startBatchFileArgs);

		startDBServer(startBatchFileArgs);
		isStarted = isServerStarted(port, "127.0.0.1");
	}

	/**
	 * Starts the DB server.
	 */

	public static Process startDBServer(String[] startBatchFileArgs) throws Exception {
		// Picks the start script by OS, here including Mac OS X, and returns the process without
		// waiting; readiness is checked separately by isServerStarted.
		String serverHome = PasstrixliteUtil.getSystemProperty("server.home", "..") + File.separator;
		String binHome = serverHome + "bin" + File.separator;
		List commandList = new ArrayList();

		if (osname.toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0) {
			if (osname.indexOf("95") < 0 && osname.indexOf("98") < 0) {
				commandList.add("cmd");
				commandList.add("/c");
				commandList.add(new File(binHome + "startDB.bat").getCanonicalPath());
			} else {
				commandList.add("command");
				commandList.add("/c");
				commandList.add("\"" + new File(binHome + "startDB.bat").getCanonicalPath() + "\"");
			}
		}
		else if (osname.toLowerCase(Locale.ENGLISH).indexOf("linux") >= 0
				|| osname.toLowerCase(Locale.ENGLISH).indexOf("sunos") >= 0 || osname.toLowerCase(Locale.ENGLISH).indexOf("mac os x") >= 0) {
			commandList.add("sh");
			commandList.add(new File(binHome + "startDB.sh").getCanonicalPath());
		}
		
		// Script arguments follow the script path in the order given.
		for (String startBatchFileArg : startBatchFileArgs) {
			commandList.add(startBatchFileArg);
		}

		int size = commandList.size();

		String[] commandToExecute = null;
		commandToExecute = (String[]) commandList.toArray(new String[size]);

		logger.log(Level.INFO, "Command to start DB server {0} ", commandList);
		Process p = Runtime.getRuntime().exec(commandToExecute);
		return p;
	}

	/**
	 * Stops the DB Server by passing few arguments like port,uname and pwd.
	 * 
	 * @throws IOException
	 */

	public static void stopDBServer(int port, String userName, String passwd) throws IOException {
		// stop DBServer with arguments.
		String serverHome = PasstrixliteUtil.getSystemProperty("server.home", "..") + File.separator;
		// Arguments go in the order port, user name, the mysql/tmp directory under server home
		// (non-Windows only), then the password if not null. On Linux that gives ["2354", user,
		// "<home>/mysql/tmp/", password]. The array goes to MigrateMySQLToPgSQL or
		// PMPMigrateDBServer depending on the flow.
		String tmpDir = serverHome + "mysql" + File.separator + "tmp" + File.separator;
		List commandList = new ArrayList();
		commandList.add(String.valueOf(port));
		commandList.add(userName);
		if (osname.toLowerCase().indexOf("windows") == -1) {
			commandList.add(tmpDir);
		}
		if (passwd != null) {
			commandList.add(passwd);
		}

		int size = commandList.size();
		String[] stopBatchFileArgs = null;
		stopBatchFileArgs = (String[]) commandList.toArray(new String[size]);
		if (migrateMysqlToPgsql) {
			MigrateMySQLToPgSQL.stopMySQLDBServer(stopBatchFileArgs);
		} else {
			PMPMigrateDBServer.stopDBServer(stopBatchFileArgs);
		}
	}

	/**
	 * Tries a socket connection to the DB server at the given host and port.
	 */

	public static boolean isServerStarted(int port, String host) {
		// Tries up to retryCt connections, 15 unless the DBStartupRetries property gives another
		// integer, sleeping 10 seconds after each failure; the default worst case is about 150
		// seconds. A non-numeric property makes parseInt throw.
		boolean serverStarted = false;
		Socket socket = null;

		int retryCt = 15;
		int count = 0;
		String retries = PasstrixliteUtil.getSystemProperty("DBStartupRetries");
		if (retries != null) {
			retryCt = Integer.parseInt(retries);
		}

		for (; count < retryCt; count++) {
			try {
				// Only a socket connect is tested; nothing is sent. The first success is closed at
				// once and ends the loop.
				socket = new Socket(host, port);
				serverStarted = true;
			} catch (Exception es) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException ex) {
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException iex) {
					logger.log(Level.INFO, "Exception while closing socket ", iex);
				}
			}
			if (serverStarted) {
				break;
			}
		}
		return serverStarted;
	}

	/*
	 * This method is mainly used for checking whether the server is running or
	 * not by checking .lock file
	 */
	static boolean checkServerRunning() throws Exception {
		// Only the presence of bin/.lock under server home counts; its content is not read.
		boolean isServerRunning = false;

		try {
			File file = new File(serverhome + File.separator + "bin" + File.separator + ".lock");
			if (file.exists()) {
				isServerRunning = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isServerRunning = false;
		}

		return isServerRunning;
	}

	// Fetches the ViewConfiguration rows selected by the VIEWNAME criteria with the pattern
	// "*_PERSVIEW_*" and deletes all of them from the fetched object.
	static void removePersonalViews() throws Exception {
		Column col = new Column("ViewConfiguration", "VIEWNAME");
		Criteria crit = new Criteria(col, "*_PERSVIEW_*", 2);

		// Writes the deletions through PersistenceHandler.update.
		DataObject dataObj = PersistenceHandler.getObjects("ViewConfiguration", crit);

		dataObj.deleteRows("ViewConfiguration", (Criteria) null);

		PersistenceHandler.update(dataObj);

	}

	// Deletes the ACTableColumns rows selected by this criteria and writes through
	// PersistenceHandler.persistence; when none are fetched, nothing is written.
	static void removeACTableDetails() throws Exception {
		logger.log(Level.INFO, "...calling removeACTableDetails...");
		Column col = new Column("ACTableColumns", "VIEWNAME");
		Criteria crit = new Criteria(col, new Long(22), 5);

		DataObject acTableColumns = PersistenceHandler.getObjects("ACTableColumns", crit);
		if (acTableColumns.containsTable("ACTableColumns")) {
			logger.log(Level.INFO, "...Going to update ACTableColumns..");
			acTableColumns.deleteRows("ACTableColumns", (Criteria) null);
			PersistenceHandler.persistence.update(acTableColumns);
			logger.log(Level.INFO, "Successfully updated ACTableColumns..");
		}
	}

	// For each instance id of Ptrx_OrgUserAudit in the source, creates that instance of the
	// per-organisation templates in the target. It passes ids, not table names. The connection
	// audit template is created only under isRAMOnly(), and the website, remote-connect and
	// session-event templates only under isPAM(). Any exception is printed and ends the loop, so
	// later instances are skipped.
	static void createAuditTables() {
		try {

			ArrayList auditTableInstances = getTemplateTableInstances("Ptrx_OrgUserAudit", false);
			for (int i = 0; i < auditTableInstances.size(); i++) {

				DataAccess.createTableInstance("Ptrx_OrgUserAudit", (String) auditTableInstances.get(i), null);
				if (FeatureEditionMapper.isRAMOnly()) {
					DataAccess.createTableInstance(amp_orgConnectionAudit, (String) auditTableInstances.get(i), null);
				}
				if (FeatureEditionMapper.isPAM()) {
					DataAccess.createTableInstance("AMP_OrgWebsiteRecordedSessionInfo", (String) auditTableInstances.get(i), null);
					DataAccess.createTableInstance("PAM_OrgRemoteConnectRecordingSessionInfo", (String) auditTableInstances.get(i), null);
				}
				DataAccess.createTableInstance("Ptrx_OrgRecordedSessionInfo", (String) auditTableInstances.get(i),
						null);
				DataAccess.createTableInstance("Ptrx_OrgUserSessions", (String) auditTableInstances.get(i), null);
				DataAccess.createTableInstance("PTRX_ORGAUTOLOGONSESSIONMAPPER", (String) auditTableInstances.get(i),
						null);
				DataAccess.createTableInstance("PTRX_ORGSESSIONSUMMARY", (String) auditTableInstances.get(i), null);
				DataAccess.createTableInstance("Ptrx_OrgRecordedSessionExtraInfo", (String) auditTableInstances.get(i),
						null);
				DataAccess.createTableInstance("Ptrx_OrgWindowsSessionId", (String) auditTableInstances.get(i), null);
				if (FeatureEditionMapper.isPAM()) {
					DataAccess.createTableInstance("PAM_OrgSessionEventMappings", (String) auditTableInstances.get(i),
							null);
					DataAccess.createTableInstance("PAM_OrgAgentSessionMappings", (String) auditTableInstances.get(i),
							null);
					DataAccess.createTableInstance("PAM_OrgSessionEvents", (String) auditTableInstances.get(i), null);
				}
				DataAccess.createTableInstance("Ptrx_OrgUserRemoteSessionMapping", (String) auditTableInstances.get(i),
						null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Adds the OLD_OPERATIONTYPE column to Ptrx_UserAudit, to each Ptrx_OrgUserAudit instance
	// table and, under isRAMOnly(), to the connection audit instances. createOldOperationType
	// catches its own failures, so one table failing does not stop the rest.
	static void createOldOperationTypeColumnInAuditTable(){
		try {

			createOldOperationType("Ptrx_UserAudit");

			ArrayList auditTableInstances = getTemplateTableInstances("Ptrx_OrgUserAudit", true);
			for (int i = 0; i < auditTableInstances.size(); i++) {
				createOldOperationType((String) auditTableInstances.get(i));
			}

			if (FeatureEditionMapper.isRAMOnly()) {
				ArrayList auditTableInstance = getTemplateTableInstances(amp_orgConnectionAudit, true);
				for (int i = 0; i < auditTableInstance.size(); i++) {
					createOldOperationType((String) auditTableInstance.get(i));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
   // Builds an ALTER TABLE that adds a CHAR column OLD_OPERATIONTYPE. The generated SQL is used
   // only for the log line, with the encryption key hidden; relApi.alterTable runs the query
   // object itself. Errors are printed and swallowed.
   static void createOldOperationType(String tableName) {
	   try {
	   RelationalAPI relApi = RelationalAPI.getInstance();
	   SQLGenerator generator = relApi.getDBAdapter().getSQLGenerator();
		   AlterTableQuery newATQ = new AlterTableQueryImpl(tableName);
		   ColumnDefinition clonedColDef = new ColumnDefinition();
		   clonedColDef.setDataType("CHAR");
		   clonedColDef.setColumnName("OLD_OPERATIONTYPE");
		   newATQ.addColumn(clonedColDef);
		   String queryToBeExecuted = generator.getSQLForAlterTable(newATQ);
		   queryToBeExecuted = generator.getSQLWithHiddenEncryptionKey(queryToBeExecuted);
		   logger.log(Level.INFO, "Going to execute Query to add new colulmn : "+ queryToBeExecuted);
		   relApi.alterTable(newATQ);

	   	} catch (Exception e) {
		   e.printStackTrace();
		   }
	   
   }
   
	// Reads the instances of one template from Ptrx_TemplateTableList in the source. With
	// isTableName true it returns table names built as TEMPLATENAME + "_" + INSTANCEID; otherwise
	// it returns the bare instance ids. The template name is placed inside quotes in the SQL text,
	// so it must not contain a quote.
	static ArrayList<String> getTemplateTableInstances(String templateName, boolean isTableName) throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		QueryUtil qObj = new QueryUtil();
		String tableName = null;
		String instanceId = null;

		ArrayList<String> auditTables = new ArrayList<String>();
		String query = "SELECT TEMPLATENAME,INSTANCEID from Ptrx_TemplateTableList WHERE TEMPLATENAME = '"
				+ templateName + "'";
		try {
			Class.forName(getPgsqlDriver());
			conn = DriverManager.getConnection(getPgsqlUrl(), getPgsqlUser(), getPgsqlPwd());

			qObj.setConnection(conn);
			rs = qObj.executeQuery(query);

			while (rs.next()) {
				templateName = rs.getString(1);
				instanceId = rs.getString(2);
				// Template "Ptrx_OrgUserSessions" with instance "12" gives
				// "Ptrx_OrgUserSessions_12", or just "12" when isTableName is false.
				tableName = templateName.concat("_").concat(instanceId);
				if (isTableName) {
					auditTables.add(tableName);
				} else {
					auditTables.add(instanceId);
				}
			}
			logger.log(Level.INFO, "Fetched all audit tables..." + auditTables);

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Error while fetching Audit tables.");
		} finally {
			qObj.safeClose(rs);
			if (conn != null) {
				conn.close();
			}
		}
		return auditTables;
	}
	
	// Calls MSPUtil.createAdditionalFieldBasedViewsForOrg for every organisation in the source
	// except id 1. Status messages are set only in the MS SQL flow, and any failure is rethrown
	// with a flow-specific message.
	static void populateAdditionalFieldBasedViewsForOrgs() throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		QueryUtil qObj = new QueryUtil();
		Long orgId = null;
		String query = "SELECT ORGANIZATIONID FROM Ptrx_OrganizationDetails";
		ResourceBundle rb = null;

		if (!migrateMysqlToPgsql) {
			rb = PMPApplicationResourcesUtil.getDefaultResourceBundle();
			logger.log(Level.INFO, "Going to migrate custom fields...");
			migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
					"java.PmpMigrateDBServer.Going_to_migrate_custom_fields", null);
		}

		try {
			Class.forName(getPgsqlDriver());
			conn = DriverManager.getConnection(getPgsqlUrl(), getPgsqlUser(), getPgsqlPwd());

			qObj.setConnection(conn);
			rs = qObj.executeQuery(query);
			while (rs.next()) {
				// A NULL ORGANIZATIONID makes Long.valueOf throw, which ends in the catch below.
				orgId = Long.valueOf(rs.getString(1));
				if (orgId != null && orgId != 1) {
					MSPUtil.createAdditionalFieldBasedViewsForOrg(orgId);
				}
			}
			if (migrateMysqlToPgsql) {
				logger.log(Level.INFO, "Populated Additional Field Based Views For Org...");
			} else {
				logger.log(Level.INFO, "Custom fields have been migrated successfully.");
				migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
						"java.PmpMigrateDBServer.Custom_fields_have_been_migrated_successfully", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (migrateMysqlToPgsql) {
				throw new Exception("Error while creating Additional Field based views.");
			} else {
				logger.log(Level.INFO, "Error while migrating custom fields.");
				migrationStatus = "Error while migrating custom fields.";
				throw new Exception("Error while migrating custom fields.");
			}
		} finally {
			qObj.safeClose(rs);
			if (conn != null) {
				conn.close();
			}
		}

	}

	// Audit entry for the MySQL-to-PostgreSQL flow.
	static void addSystemAudit() {
		MSPUtil.systemAudit(MSPConstants.mysql_pgsql_migration, "MySql to PostgreSQL migration done");
	}
	
	// Only the exact label "PostgreSQL" selects the PostgreSQL-to-MSSQL audit type; any other
	// value is recorded as MySQL to MSSQL.
	static void addSystemAudit(String oldDb) {
		String type = MSPConstants.mysql_mssql_migration;
		String reason = "MySql to MSSQL migration done";
		
		if(oldDb.equals("PostgreSQL")) {
			type = MSPConstants.pgsql_mssql_migration;
			reason = "PostgreSQL to MSSQL migration done";
		}
		
		MSPUtil.systemAudit(type, reason);
	}

	// Errors are printed and ignored, so a failed schedule cleanup does not stop the migration.
	static void deleteCustomReportSchedules() {
		try {
			PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("CR_", false, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// Decrypts every mapped column in place in the source; keys are "TABLE.COLUMN" and values are
	// table names, and DBCredentialsAudit is skipped. MySQL sources use AES_DECRYPT and PostgreSQL
	// sources use decryptschar or decryptsblob. In the MS SQL flow, a source URL that matches
	// neither runs no updates.
	static void decryptMySQLColumns(Hashtable tableDetails, String encryptionKey, boolean isSchar) throws Exception {
		Connection conn = null;
		String tableName = null;
		String columnName = null;
		String query = null;
		String dbServer = "MySQL";
		ResourceBundle rb = null;
		QueryUtil qObj = new QueryUtil();

		if (!migrateMysqlToPgsql) {
			rb = PMPApplicationResourcesUtil.getDefaultResourceBundle();
		}

		try {
			Class.forName(pgsqldriver);
			conn = DriverManager.getConnection(pgsqlDBUrl, pgsqluser, pgsqlpwd);
			qObj.setConnection(conn);

			Enumeration en = tableDetails.keys();
			while (en.hasMoreElements()) {
				columnName = (String) en.nextElement();
				tableName = (String) tableDetails.get(columnName);
				if ("DBCredentialsAudit".equalsIgnoreCase(tableName)) {
					continue;
				}
				// Five personal-data tables are updated in two passes, joined to
				// Ptrx_PersonalSettings by USERID. The first pass covers rows whose STORAGETYPE
				// does not start with "OwnKey", the second rows whose STORAGETYPE is exactly
				// "OwnKeyStore". Rows with any other OwnKey type stay encrypted.
				if (migrateMysqlToPgsql) {
					if (tableName.equalsIgnoreCase("Ptrx_MailAccount") || tableName.equalsIgnoreCase("Ptrx_Contacts")
							|| tableName.equalsIgnoreCase("Ptrx_CreditCards")
							|| tableName.equalsIgnoreCase("Ptrx_Banking")
							|| tableName.equalsIgnoreCase("Ptrx_UDFAccDetails")) {
						query = "UPDATE " + tableName + "," + "Ptrx_PersonalSettings SET " + columnName
								+ "=AES_DECRYPT(" + columnName + ",'" + encryptionKey + "')" + " where " + tableName
								+ ".USERID=Ptrx_PersonalSettings.USERID and "
								+ "Ptrx_PersonalSettings.STORAGETYPE NOT LIKE 'OwnKey%'";
					
						qObj.execute(query);

						query = "UPDATE " + tableName + "," + "Ptrx_PersonalSettings SET " + columnName
								+ "=AES_DECRYPT(" + columnName + ",'" + encryptionKey + "')" + " where " + tableName
								+ ".USERID=Ptrx_PersonalSettings.USERID and "
								+ "Ptrx_PersonalSettings.STORAGETYPE = 'OwnKeyStore'";
						qObj.execute(query);
					} else if ("Ptrx_PasswordHistory".equals(tableName)
							&& "Ptrx_PasswordHistory.PASSWORD".equals(columnName)) {
						// In this flow the password history column is left alone; the match
						// depends on the exact table casing, because the key was built from it.
						continue;
					} else {
						// Key "Ptrx_Foo.SECRET" gives UPDATE Ptrx_Foo SET
						// Ptrx_Foo.SECRET=AES_DECRYPT(Ptrx_Foo.SECRET,'<key>').
						query = "UPDATE " + tableName + " SET " + columnName + "=AES_DECRYPT(" + columnName + ",'"
								+ encryptionKey + "')";
						qObj.execute(query);
					}
				} else {
					// In the MS SQL flow the dialect follows the source URL, so a MySQL source
					// gets the same statements as the MySQL-to-PostgreSQL flow.
					if (pgsqlDBUrl != null && pgsqlDBUrl.indexOf("mysql") != -1) {
						if (tableName.equalsIgnoreCase("Ptrx_MailAccount")
								|| tableName.equalsIgnoreCase("Ptrx_Contacts")
								|| tableName.equalsIgnoreCase("Ptrx_CreditCards")
								|| tableName.equalsIgnoreCase("Ptrx_Banking")
								|| tableName.equalsIgnoreCase("Ptrx_UDFAccDetails")) {
							query = "UPDATE " + tableName + "," + "Ptrx_PersonalSettings SET " + columnName
									+ "=AES_DECRYPT(" + columnName + ",'" + encryptionKey + "')" + " where " + tableName
									+ ".USERID=Ptrx_PersonalSettings.USERID and "
									+ "Ptrx_PersonalSettings.STORAGETYPE NOT LIKE 'OwnKey%'";
							qObj.execute(query);
							query = "UPDATE " + tableName + "," + "Ptrx_PersonalSettings SET " + columnName
									+ "=AES_DECRYPT(" + columnName + ",'" + encryptionKey + "')" + " where " + tableName
									+ ".USERID=Ptrx_PersonalSettings.USERID and "
									+ "Ptrx_PersonalSettings.STORAGETYPE = 'OwnKeyStore'";
							qObj.execute(query);
						} else {
							query = "UPDATE " + tableName + " SET " + columnName + "=AES_DECRYPT(" + columnName + ",'"
									+ encryptionKey + "')";
							qObj.execute(query);
						}
					} else if (pgsqlDBUrl != null && pgsqlDBUrl.indexOf("postgresql") != -1) {
						dbServer = "PostgreSQL";
						// PostgreSQL does not accept a table-qualified column on the left of SET,
						// so col[1] supplies the bare name while the qualified name stays as the
						// function argument.
						String[] col = columnName.split("\\.");
						// For SCHAR, key "Ptrx_Foo.SECRET" gives SET SECRET=convert_to (
						// decryptschar(Ptrx_Foo.SECRET,'<key>' ),'UTF-8'); for SBLOB it gives
						// decryptsblob(Ptrx_Foo.SECRET,'<key>').
						String decryptFunctionName = isSchar ? "convert_to ( decryptschar" : "decryptsblob";
						String decryptArg = isSchar ? " ),'UTF-8'" : "";
						if (tableName.equalsIgnoreCase("Ptrx_MailAccount")
								|| tableName.equalsIgnoreCase("Ptrx_Contacts")
								|| tableName.equalsIgnoreCase("Ptrx_CreditCards")
								|| tableName.equalsIgnoreCase("Ptrx_Banking")
								|| tableName.equalsIgnoreCase("Ptrx_UDFAccDetails")) {
							query = "UPDATE " + tableName + " SET " + col[1] + "=" + decryptFunctionName + "("
									+ columnName + ",'" + encryptionKey + "'" + decryptArg + ")" + " from "
									+ "Ptrx_PersonalSettings where " + tableName
									+ ".USERID=Ptrx_PersonalSettings.USERID and "
									+ "Ptrx_PersonalSettings.STORAGETYPE NOT LIKE 'OwnKey%'";
							qObj.execute(query);
							query = "UPDATE " + tableName + " SET " + col[1] + "=" + decryptFunctionName + "("
									+ columnName + ",'" + encryptionKey + "'" + decryptArg + ")" + "  from "
									+ "Ptrx_PersonalSettings where " + tableName
									+ ".USERID=Ptrx_PersonalSettings.USERID and "
									+ "Ptrx_PersonalSettings.STORAGETYPE = 'OwnKeyStore'";
							qObj.execute(query);
						} else {
							query = "UPDATE " + tableName + " SET " + col[1] + "=" + decryptFunctionName + "("
									+ columnName + ",'" + encryptionKey + "'" + decryptArg + ")";
							qObj.execute(query);
						}
					}
				}
			}
			// The MySQL-to-PostgreSQL flow only logs; the MS SQL flow also updates
			// migrationStatus.
			if (migrateMysqlToPgsql) {
				logger.log(Level.INFO, "Decrypted All MySQL Columns...");
			} else {
				logger.log(Level.INFO, "Decrypted All " + dbServer + " Columns...");
				migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
						"java.PmpMigrateDBServer.Decrypted_All_dbServer_Columns", new String[] { dbServer });
			}
		} catch (Exception e) {
			// Any failure ends the loop; statements already run are not undone here, and the
			// message names the source type.
			e.printStackTrace();
			throw new Exception("Error while decrypting " + dbServer + " columns.");
		} finally {
			qObj.safeClose();
			if (conn != null) {
				conn.close();
			}
		}

	}
	
	// Reverses decryptMySQLColumns over the same map and branches, with AES_ENCRYPT for MySQL
	// sources and pgcrypto's pgp_sym_encrypt functions for PostgreSQL. The MS SQL flow calls it
	// from a finally block, so the source is re-encrypted after success and after failure.
	static void encryptMySQLColumns(Hashtable tableDetails, String encryptionKey, boolean isSchar) throws Exception {
		Connection conn = null;
		String tableName = null;
		String columnName = null;
		String query = null;
		String dbServer = "MySQL";
		QueryUtil qObj = new QueryUtil();

		try {
			Class.forName(pgsqldriver);
			conn = DriverManager.getConnection(pgsqlDBUrl, pgsqluser, pgsqlpwd);
			qObj.setConnection(conn);

			Enumeration en = tableDetails.keys();
			while (en.hasMoreElements()) {
				columnName = (String) en.nextElement();
				tableName = (String) tableDetails.get(columnName);
				if ("DBCredentialsAudit".equalsIgnoreCase(tableName)) {
					continue;
				}
				if (migrateMysqlToPgsql) {
					if (tableName.equalsIgnoreCase("Ptrx_MailAccount") || tableName.equalsIgnoreCase("Ptrx_Contacts")
							|| tableName.equalsIgnoreCase("Ptrx_CreditCards")
							|| tableName.equalsIgnoreCase("Ptrx_Banking")
							|| tableName.equalsIgnoreCase("Ptrx_UDFAccDetails")) {
						query = "UPDATE " + tableName + "," + "Ptrx_PersonalSettings SET " + columnName
								+ "=AES_ENCRYPT(" + columnName + ",'" + encryptionKey + "')" + " where " + tableName
								+ ".USERID=Ptrx_PersonalSettings.USERID and "
								+ "Ptrx_PersonalSettings.STORAGETYPE NOT LIKE 'OwnKey%'";
						qObj.execute(query);

						query = "UPDATE " + tableName + "," + "Ptrx_PersonalSettings SET " + columnName
								+ "=AES_ENCRYPT(" + columnName + ",'" + encryptionKey + "')" + " where " + tableName
								+ ".USERID=Ptrx_PersonalSettings.USERID and "
								+ "Ptrx_PersonalSettings.STORAGETYPE = 'OwnKeyStore'";
						qObj.execute(query);
					} else {
						query = "UPDATE " + tableName + " SET " + columnName + "=AES_ENCRYPT(" + columnName + ",'"
								+ encryptionKey + "')";
						qObj.execute(query);
					}
				} else {
					if (pgsqlDBUrl != null && pgsqlDBUrl.indexOf("mysql") != -1) {
						if (tableName.equalsIgnoreCase("Ptrx_MailAccount")
								|| tableName.equalsIgnoreCase("Ptrx_Contacts")
								|| tableName.equalsIgnoreCase("Ptrx_CreditCards")
								|| tableName.equalsIgnoreCase("Ptrx_Banking")
								|| tableName.equalsIgnoreCase("Ptrx_UDFAccDetails")) {
							query = "UPDATE " + tableName + "," + "Ptrx_PersonalSettings SET " + columnName
									+ "=AES_ENCRYPT(" + columnName + ",'" + encryptionKey + "')" + " where " + tableName
									+ ".USERID=Ptrx_PersonalSettings.USERID and "
									+ "Ptrx_PersonalSettings.STORAGETYPE NOT LIKE 'OwnKey%'";
							qObj.execute(query);

							query = "UPDATE " + tableName + "," + "Ptrx_PersonalSettings SET " + columnName
									+ "=AES_ENCRYPT(" + columnName + ",'" + encryptionKey + "')" + " where " + tableName
									+ ".USERID=Ptrx_PersonalSettings.USERID and "
									+ "Ptrx_PersonalSettings.STORAGETYPE = 'OwnKeyStore'";
							qObj.execute(query);
						} else {
							query = "UPDATE " + tableName + " SET " + columnName + "=AES_ENCRYPT(" + columnName + ",'"
									+ encryptionKey + "')";
							qObj.execute(query);
						}
					} else if (pgsqlDBUrl != null && pgsqlDBUrl.indexOf("postgresql") != -1) {
						dbServer = "PostgreSQL";
						String[] col = columnName.split("\\.");
						// For SCHAR, key "Ptrx_Foo.SECRET" gives SET
						// SECRET=pgp_sym_encrypt(convert_from(Ptrx_Foo.SECRET,'UTF-8'),'<key>','s2k-mode=1,cipher-algo=aes256').
						// SBLOB columns go through pgp_sym_encrypt_bytea with no text conversion.
						String encryptFunctionName = isSchar ? "pgp_sym_encrypt(convert_from" : "pgp_sym_encrypt_bytea";
						String encryptArg = isSchar ? ",'UTF-8')" : "";
						if (tableName.equalsIgnoreCase("Ptrx_MailAccount")
								|| tableName.equalsIgnoreCase("Ptrx_Contacts")
								|| tableName.equalsIgnoreCase("Ptrx_CreditCards")
								|| tableName.equalsIgnoreCase("Ptrx_Banking")
								|| tableName.equalsIgnoreCase("Ptrx_UDFAccDetails")) {
							query = "UPDATE " + tableName + " SET " + col[1] + "=" + encryptFunctionName + "("
									+ columnName + encryptArg + ",'" + encryptionKey + "','s2k-mode=1,cipher-algo=aes256')" + " from "
									+ "Ptrx_PersonalSettings where " + tableName
									+ ".USERID=Ptrx_PersonalSettings.USERID and "
									+ "Ptrx_PersonalSettings.STORAGETYPE NOT LIKE 'OwnKey%'";
							qObj.execute(query);
							query = "UPDATE " + tableName + " SET " + col[1] + "=" + encryptFunctionName + "("
									+ columnName + encryptArg + ",'" + encryptionKey + "','s2k-mode=1,cipher-algo=aes256')" + " from "
									+ "Ptrx_PersonalSettings where " + tableName
									+ ".USERID=Ptrx_PersonalSettings.USERID and "
									+ "Ptrx_PersonalSettings.STORAGETYPE = 'OwnKeyStore'";
							qObj.execute(query);
						} else {
							query = "UPDATE " + tableName + " SET " + col[1] + "=" + encryptFunctionName + "("
									+ columnName + encryptArg + ",'" + encryptionKey + "','s2k-mode=1,cipher-algo=aes256')";
							qObj.execute(query);
						}
					}
				}
			}
			logger.log(Level.INFO, "Encrypted All " + dbServer + " Columns...");
		} catch (Exception e) {
			// In the MySQL-to-PostgreSQL flow a failure prints and stops the servers without
			// throwing; in the MS SQL flow it throws.
			e.printStackTrace();
			if (migrateMysqlToPgsql) {
				ConsoleOut.println("Error while encrypting mysql columns.");
				PMPMigrationUtil.stopMigration();
			} else {
				throw new Exception("Error while encrypting " + dbServer + " columns.");
			}
		} finally {
			qObj.safeClose();
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	// Recreates saved custom reports (ISCRSAVED true, REPORTTYPE 1) from source rows in view id
	// order, then creates default query reports for every organisation. Each report becomes a
	// CustomReportDetails filled from its view row, its criteria and its display columns, and is
	// passed to CustomReportUtils.createMickeyView.
	static void createCustomReports() throws Exception {
		long count = 0;
		Connection conn = null;
		ResultSet rs = null;
		QueryUtil quObj = new QueryUtil();
		ResourceBundle rb = null;
		QueryUtil qObj = new QueryUtil();

		if (!migrateMysqlToPgsql) {
			rb = PMPApplicationResourcesUtil.getDefaultResourceBundle();
		}

		String query = "SELECT Ptrx_CRViewCreated.CRREPORTNAME,Ptrx_CRViewCreated.CRVIEWNAME,"
				+ "Ptrx_CRViewCreated.DESCRIPTION,Ptrx_CRSubModule.SUBMODULE_NAME,Ptrx_CRViewCreated.CRCRITERIA,"
				+ "Ptrx_CRViewCreated.CRDATETYPE,Ptrx_CRViewDateFilter.STARTDATE,Ptrx_CRViewDateFilter.ENDDATE,"
				+ "Ptrx_CRViewCreated.CRVIEWID,Ptrx_CRViewCreated.CREATEDBY" + " from "
				+ "Ptrx_CRViewCreated inner join Ptrx_CRSubModule on "
				+ "Ptrx_CRSubModule.SUBMODULE_ID=Ptrx_CRViewCreated.SUBMODULE_ID left join "
				+ "Ptrx_CRViewDateFilter on Ptrx_CRViewDateFilter.CRVIEWID=Ptrx_CRViewCreated.CRVIEWID "
				+ "where Ptrx_CRViewCreated.ISCRSAVED=true AND Ptrx_CRViewCreated.REPORTTYPE=1"
				+ " order by Ptrx_CRViewCreated.CRVIEWID ASC";

		// The MySQL-to-PostgreSQL flow points the PersistenceHandler statics at the looked-up
		// persistence beans before any report is built; the MS SQL flow leaves them as they are.
		if (migrateMysqlToPgsql) {
			PersistenceHandler.persistenceNT = (Persistence) BeanUtil.lookup("Persistence-NT");
			PersistenceHandler.persistence = (Persistence) BeanUtil.lookup("Persistence");
			PersistenceHandler.cachedPersistence = BeanUtil.lookup("CachedPersistence");
			PersistenceHandler.wPersistence = PersistenceHandler.persistence;
		}

		if (!migrateMysqlToPgsql) {
			logger.log(Level.INFO, "Going to migrate custom reports...");
			migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
					"java.PmpMigrateDBServer.Going_to_migrate_custom_reports", null);
		}

		try {
			Class.forName(getPgsqlDriver());
			conn = DriverManager.getConnection(getPgsqlUrl(), getPgsqlUser(), getPgsqlPwd());

			qObj.setConnection(conn);
			rs = qObj.executeQuery(query);
			// Flags the target type on PersistenceHandler; the PostgreSQL flow also creates the
			// server functions first.
			if (migrateMysqlToPgsql) {
				PersistenceHandler.isPGSQL = true;
				MigrateMySQLToPgSQL.createPgsqlServerFunctions();
			} else {
				PersistenceHandler.isMSSQL = true;
			}

			count = OrganizationUtil.getOrganizationCount();
			while (rs.next()) {
				CustomReportDetails crd = new CustomReportDetails();
				crd.reportName = rs.getString(1);
				crd.customViewName = rs.getString(2);
				// Menu and Xls names are prefixes on the view name: view "R1" gives "MenuR1" and
				// "XlsR1".
				crd.customViewMenuName = "Menu" + crd.customViewName;
				crd.customXlsViewName = "Xls"+ crd.customViewName;
				crd.description = rs.getString(3);
				crd.subModuleName = rs.getString(4);
				crd.crCriteria = rs.getString(5);
				crd.crDurationType = rs.getString(6);
				crd.crStartDate = rs.getString(7);
				crd.crEndDate = rs.getString(8);
				crd.crMigration = true;
				Long viewId = rs.getLong(9);

				// With more than one organisation, the thread is switched to the organisation that
				// owns this view id before the report is built.
				if (count > 1) {
					long orgId = MSPUtil.getOrgIdForGivenId(viewId);
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter("false");
					PMPThreadLocal.setOrganization(String.valueOf(orgId));
					PMPThreadLocal.setIsMSPUser("false");
					PMPThreadLocal.setIsMSPAdmin("false");
				}
				// The creator stored in the source becomes the report's user name.
				crd.setUserName(rs.getString(10));

				// getting criteria details
				getCriteriaColumnList(viewId, crd);
				
				// getting display column details
				getDisplayColumnList(viewId, crd);

				// Runs after both list lookups, since the view is built from the criteria and
				// display columns they just filled.
				CustomReportUtils.createMickeyView(crd, true);
			}
			logger.log(Level.INFO, "Custom reports have been migrated successfully.");
			logger.log(Level.INFO, "Going to create default query reports");
			// The organisation list is read through the second QueryUtil, quObj. For each
			// organisation, thread-local settings are cleared and reset to it before its default
			// query reports are created.
			query = "SELECT ORGANIZATIONID FROM Ptrx_OrganizationDetails";
			rs = quObj.executeQuery(query);
			while (rs.next()) {
				Long orgId = Long.valueOf(rs.getString(1));
				if (orgId != null) {
					PMPThreadLocal.clearOrgIdFromThread();
					PMPThreadLocal.setOrganization(String.valueOf(orgId));
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setIsMSPUser("false");
					PMPThreadLocal.setIsMSPAdmin("false");
					QueryReportUtils.createDefaultQueryReports(false);
				}
			}
			logger.log(Level.INFO, "Default query reports have been created successfully");
			if (!migrateMysqlToPgsql) {
				migrationStatus = PMPApplicationResourcesUtil.getMsg(rb,
						"java.PmpMigrateDBServer.Custom_reports_have_been_migrated_successfully", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (migrateMysqlToPgsql) {
				ConsoleOut.println("ERROR OCCURRED: Error while creating custom reports.");
				PMPMigrationUtil.stopMigration();
			} else {
				migrationStatus = "ERROR OCCURRED: Error while creating custom reports.";
				throw new Exception("Error while creating custom reports.");
			}
		} finally {
			if (quObj != null) {
				quObj.safeClose(rs);
			}
			if (conn != null) {
				conn.close();
			}
			// Client thread settings are cleared only when the per-view branch ran, that is with
			// more than one organisation.
			if (count > 1) {
				PMPThreadLocal.clearClientThreadSettings();
			}
		}
	}
	
	// Loads the source settings into the static fields, checks the source type against the flow,
	// starts the source server if needed and returns the decrypted database encryption key.
	// Problems come back as a returned string starting "Error:" rather than an exception. Any
	// exception becomes "Error: Unable to connect <dbServer> server."
	static String getdbEncryptionKey() throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		QueryUtil qObj = new QueryUtil();
		String databaseKey = null;
		String query = "select NOTESDESCRIPTION,NOTESOWNER from Ptrx_NotesInfo where NOTESNAME='dbEdSec'";

		String home = PasstrixliteUtil.getSystemProperty("server.home");
		String fileName = home + File.separator + "conf" + File.separator + "database_params.conf";
		Properties properties = new Properties();
		String dbServer = "MySQL";

		try {
			properties.load(new FileInputStream(new File(fileName)));
			// The MySQL-to-PostgreSQL flow always connects to a local MySQL on port 2354 through
			// the URL fixed here; username, password and driver still come from the file.
			if (migrateMysqlToPgsql) {
				pgsqlDBUrl = "jdbc:mysql://localhost:2354/PassTrix?useUnicode=true&characterEncoding=utf8&useSSL=true&requireSSL=true";
			} else {
				pgsqlDBUrl = properties.getProperty("url");
			}
			pgsqluser = properties.getProperty("username");
			pgsqlpwd = properties.getProperty("password");
			pgsqldriver = properties.getProperty("drivername");

			// Loads the driver named in the file; a missing drivername property makes
			// Class.forName throw, which ends in the generic error.
			Class.forName(pgsqldriver);

			if (migrateMysqlToPgsql) {
				if (pgsqlDBUrl != null && pgsqlDBUrl.indexOf("mysql") < 0) {
					return "Error: Migration can be done only from MySQL to PostgreSQL.";
				}
			} else {
				// In the MS SQL flow, a URL containing neither "mysql" nor "postgresql", or no URL
				// at all, is taken to mean MS SQL is already in use.
				if (pgsqlDBUrl != null && pgsqlDBUrl.indexOf("mysql") != -1) {
					dbServer = "MySQL";
				} else if (pgsqlDBUrl != null && pgsqlDBUrl.indexOf("postgresql") != -1) {
					dbServer = "PostgreSQL";
				} else {
					return "Error: " + ProductUtil.getProductName()
							+ " is already running with MSSQL server as backend database.";
				}
			}

			// Port 2354 in the MySQL-to-PostgreSQL flow; otherwise parsed from the source URL.
			int port = 2354;
			if (!migrateMysqlToPgsql) {
				port = PersistenceUtil.getPort(pgsqlDBUrl);
			}

			boolean isServerRunning = checkServerRunning();

			// A bin/.lock file ends the method before the source server is started, so the product
			// itself has to be stopped first.
			if (isServerRunning) {
				return "Error: " + ProductUtil.getProductName() + " server is running. Stop the server and try again.";
			}

			if (isStarted == false) {
				logger.log(Level.INFO, "Going to start " + dbServer + " Server");
				startDBServer(port);
				logger.log(Level.INFO, "Successfully started " + dbServer + " Server");
			}

			// The encryption engine is initialised before the key row is read and decrypted.
			PMPAPI.initializePMPED();
			conn = DriverManager.getConnection(pgsqlDBUrl, pgsqluser, pgsqlpwd);
			qObj.setConnection(conn);

			rs = qObj.executeQuery(query);
			// For each 'dbEdSec' row, NOTESOWNER has to decrypt to the literal "PMP"; otherwise an
			// improper key is reported for the file named by getConfKeyPath. The decrypted
			// NOTESDESCRIPTION becomes the key. With several rows the last one wins, and with none
			// the method returns null.
			while (rs.next()) {
				databaseKey = rs.getString("NOTESDESCRIPTION");
				String notesOwner = rs.getString("NOTESOWNER");
				String errorMessage = "Improper Encryption key is present in the " + getConfKeyPath() + " file.";
				// Custom cryptography decrypts through the PMPED instance; otherwise
				// PassTrixEncryptionManager.decryptAsymmetricKey is used.
				if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
					if (!"PMP".equals(PMPAPI.getInstance().getPMPED().decryptPassword(notesOwner))) {
						logger.log(Level.INFO, errorMessage);
						return "Error: " + errorMessage;
					}
					databaseKey = PMPAPI.getInstance().getPMPED().decryptPassword(databaseKey);
				} else {
					if (!"PMP".equals(PassTrixEncryptionManager.decryptAsymmetricKey(notesOwner))) {
						logger.log(Level.INFO, errorMessage);
						return "Error: " + errorMessage;
					}
					databaseKey = PassTrixEncryptionManager.decryptAsymmetricKey(databaseKey);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "Error: Unable to connect " + dbServer + " server.";
		} finally {
			qObj.safeClose(rs);
			if (conn != null) {
				conn.close();
			}
		}
		return databaseKey;
	}
	
	// Writes the status into the MIGRATION_STATUS row of Ptrx_Configuration through
	// RelationalAPI's connection. The value is placed inside quotes in the SQL text, and errors
	// are only printed.
	static void setMigrationStatus(String status) throws Exception {
		RelationalAPI relAPI = RelationalAPI.getInstance();
		Connection conn = null;
		String updateQuery = "update Ptrx_Configuration set CONFVALUE='" 
				+ status + "' WHERE CONFKEY='MIGRATION_STATUS'";
		try {
			conn = relAPI.getConnection();
			relAPI.execute(conn, updateQuery);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	// Copies the select queries behind PKIKeysGroup from the source into the target. Each joined
	// source row carries one combination of query, criteria, relational criteria and select table,
	// so parts repeat across rows. In-memory lists make each SelectQuery, Criteria, SelectTable
	// and RelationalCriteria row insert only once. Errors are logged, and rows already inserted
	// stay.
	public static void addSelectQueryForPkiTables() throws Exception{
		logger.log(Level.INFO, "Going to add Select Query for key group");
		Connection conn = null;
		ResultSet rs = null;
		QueryUtil qObj = new QueryUtil();
		RelationalAPI relApi = RelationalAPI.getInstance();
		PreparedStatement stmt = null;
		Connection targetConn = null;
		try {
			String selectQuery = "SELECT * FROM PKIKeysGroup " + "INNER JOIN SelectQuery on PKIKeysGroup.SELECTQUERYID = SelectQuery.QUERYID " + "INNER JOIN RelationalCriteria on SelectQuery.QUERYID = RelationalCriteria.QUERYID " + "INNER JOIN Criteria on RelationalCriteria.CRITERIAID = Criteria.CRITERIAID " + "INNER JOIN SelectTable on SelectQuery.QUERYID = SelectTable.QUERYID";

			// No Class.forName here; the driver was loaded by earlier calls such as
			// getdbEncryptionKey.
			conn = DriverManager.getConnection(pgsqlDBUrl, pgsqluser, pgsqlpwd);
			qObj.setConnection(conn);
			rs = qObj.executeQuery(selectQuery);
			targetConn = relApi.getConnection();
			List<Long> insertedQueryIds = new ArrayList<Long>();
			List<String> insertedRows = new ArrayList<String>();
			while (rs.next()) {

				// With SELECT * over joined tables, several columns share names such as QUERYID;
				// the join conditions make those values equal, so reading by name gives the same
				// number.
				Long queryId = rs.getLong("QUERYID");
				int startIndex = rs.getInt("STARTINDEX");
				int numOfObjects = rs.getInt("NUMOFOBJECTS");
				String updateQuery = "INSERT INTO SelectQuery(QUERYID,STARTINDEX,NUMOFOBJECTS) VALUES ( " + queryId + ", " + startIndex + ", " + numOfObjects + " ) ";
				// One SelectQuery row per QUERYID, inserted through RelationalAPI rather than
				// targetConn.
				if (!insertedQueryIds.contains(queryId)) {
					relApi.execute(updateQuery);
					insertedQueryIds.add(queryId);
				}
				Long criteriaId = rs.getLong("CRITERIAID");
				String logRep = rs.getString("LOGICALREPRESENTATION");
				boolean isExprParam = rs.getBoolean("IS_EXPRESSION_PARAM");
				// The MS SQL flow gets 1 or 0 and the MySQL-to-PostgreSQL flow the literal true or
				// false; isExprParam true gives "1" in the MS SQL statement.
				int isExprParamMSSQL = getMSSQLBoolVal(isExprParam);

				updateQuery = "INSERT INTO Criteria(QUERYID,CRITERIAID,LOGICALREPRESENTATION,IS_EXPRESSION_PARAM) "
						+ "VALUES ( " + queryId + "," + criteriaId + ",?," + (migrateMysqlToPgsql ? isExprParam : isExprParamMSSQL) + " ) ";
				
				// Keys such as "Criteria 12" record what was inserted; string values go through
				// bind parameters, while ids and numbers are concatenated.
				if (!insertedRows.contains("Criteria " + criteriaId)) {
					stmt = targetConn.prepareStatement(updateQuery);
					stmt.setString(1, logRep);
					stmt.execute();
					insertedRows.add("Criteria " + criteriaId);
				}
				
				String tableAlias = rs.getString("TABLEALIAS");
				String tableName = rs.getString("TABLENAME");
				updateQuery = "INSERT INTO SelectTable(QUERYID,TABLEALIAS,TABLENAME) VALUES ( " + queryId + ",?,?)";
				
				// A select table is unique per query id and alias, recorded as for example
				// "SelectTable 4 t1".
				if (!insertedRows.contains("SelectTable " + queryId + " " + tableAlias)) {
					stmt = targetConn.prepareStatement(updateQuery);
					stmt.setString(1, tableAlias);
					stmt.setString(2, tableName);
					stmt.execute();
					insertedRows.add("SelectTable " + queryId + " " + tableAlias);
				}

				Long relCriteriaId = rs.getLong("RELATIONALCRITERIAID");
				String columnName = rs.getString("COLUMNNAME");
				int comparator = rs.getInt("COMPARATOR");
				String value = rs.getString("VALUE");
				boolean caseSensitivity = rs.getBoolean("CASESENSITIVE");
				int caseSensitivityMSSQL = getMSSQLBoolVal(caseSensitivity);
				String dataType = rs.getString("VALUE_DATATYPE");

				updateQuery = "INSERT INTO RelationalCriteria(QUERYID,CRITERIAID,RELATIONALCRITERIAID,TABLEALIAS,COLUMNNAME,COMPARATOR,VALUE,CASESENSITIVE,VALUE_DATATYPE) "
						+ "VALUES ( " + queryId + "," + criteriaId + "," + relCriteriaId + ",?,?,"
						+ comparator + ",?," + (migrateMysqlToPgsql ? 
								caseSensitivity : caseSensitivityMSSQL)
						+ ",? ) ";
				// A relational criteria row is unique per criteria id and relational criteria id.
				if (!insertedRows.contains("RelationalCriteria " + criteriaId + " " + relCriteriaId)) {
					stmt = targetConn.prepareStatement(updateQuery);
					stmt.setString(1, tableAlias);
					stmt.setString(2, columnName);
					stmt.setString(3, value);
					stmt.setString(4, dataType);
					stmt.execute();
					insertedRows.add("RelationalCriteria " + criteriaId + " " + relCriteriaId);
				}
			}
			logger.log(Level.INFO, "Select queries for Keys group table added successfully");
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Error while adding Select queries for Keys group table");
			ex.printStackTrace();
		}
		finally {
			qObj.safeClose(rs);
			if (conn != null) {
				conn.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (targetConn != null) {
				targetConn.close();
			}
		}
	}
	
	 // true gives 1 and false gives 0, for the boolean columns in the MS SQL inserts.
	 public static int getMSSQLBoolVal(boolean columnVal)throws Exception
       {
               return (columnVal)?1:0;
       }
	 
	// Delegates to PMPChangeDBServer.updateDatabaseParamswithpmpuser for the
	// conf/database_params.conf_pgsql template, not the live file.
	public static void updateDatabaseParamswithpmpuserForPgSql()
	{    
		PMPChangeDBServer.updateDatabaseParamswithpmpuser(serverhome+separator+"conf"+separator+"database_params.conf_pgsql");
	}

}
