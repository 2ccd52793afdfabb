/*
 * Sets up SQL Server merge replication from a primary (master) database to a secondary (slave)
 * database, keeping all settings and progress in shared static fields. A caller fills the
 * connection fields, then calls connectMasterDBServer and connectSlaveDBServer. These validate
 * each server, fill derived fields such as masterinstance, slaveinstance and insfolder, and leave
 * any failure reason in errorMessage. createPublication then zips configuration files, creates
 * local-only tables on the slave, runs the replication scripts on the master with placeholders
 * filled by getReplacedQuery, and polls history tables until the snapshot and merge agents finish,
 * reporting through replicationStatus.
 */
package com.adventnet.passtrix.sqlserver.replication;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.db.mssql.MSSQL;
import com.adventnet.passtrix.utils.QueryUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SQLServerReplication {

    /**
     * Shared by every method. The static block attaches a rotating file handler to it and detaches
     * it from parent handlers, so its records go only to the replication log file.
     */
    public static final Logger LOGGER = Logger.getLogger(SQLServerReplication.class.getName());
    /**
     * Master-side settings. hostname, port, masterInstanceName, username, password and database
     * are read by every master connection. connectMasterDBServer fills masterinstance and
     * insfolder with each backslash doubled, which is the form getReplacedQuery needs for
     * replaceAll replacements.
     */
    public static String hostname = "", masterinstance = "", masterInstanceName = "", orgusername = "", username = "", password = "", port = "", insfolder = "", database = "";
    /**
     * Slave-side settings plus two outputs. errorMessage holds the reason for the last failed
     * check: each connect method presets a generic text and overwrites it on a specific failure.
     * replicationStatus is the progress line that createPublication and its helpers update at each
     * step. slaveinstance is filled by connectSlaveDBServer with backslashes doubled.
     */
    public static String slavehost = "", slaveinstance = "", slaveInstanceName = "", slaveport = "", slaveusername = "",orgslaveusername = "", slavepassword = "", slavedatabase = "", replicationStatus = "", errorMessage = "";
    public static Properties primarySSLProps = new Properties();
    public static Properties secondarySSLProps = new Properties();

    private static boolean isWindows = false;
    /**
     * Password that opens the master database's master key and opens or creates the slave
     * database's key. It is inlined into SQL with its single quotes doubled each time.
     */
    public static String masterKey = "";
    /**
     * Computed once at class load from serverstate.conf.
     */
    public static boolean isSlave  = false;
    /**
     * Substituted literally for ${DISTRIBUTOR_PASSWORD}. createPublication sets it from the
     * distributor.password property just before masterQuery6, so scripts run earlier receive
     * whatever value the field already held, empty at first.
     */
    public static String distributorPassword = "";
    
    static {
        // Runs once at class load: it wires the log file, picks the path separator addDir splits
        // on, and reads the server state. A failure here is only logged, leaving isWindows and
        // isSlave false.
        try {
            redirectLoggerToPointSecurityLogFile(LOGGER);
            
            String osname = PasstrixliteUtil.getSystemProperty("os.name");
            osname = osname.toLowerCase();
            // Matches on the lowercased os.name, so any value containing Windows counts. When it
            // matches, addDir splits canonical paths on a backslash instead of a slash.
            if (osname.indexOf("windows") != -1) {
                isWindows = true;
            }
            // The file is read once here and the result is kept in the field of the same name.
            isSlave = isSlave();            
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Attaches a size-rotating file handler to the given logger. Files are named
     * sqlserver-replication-0.txt, -1.txt and so on, under server.home/logs.
     */
    public static void redirectLoggerToPointSecurityLogFile(Logger log) {
        FileHandler securityFileHandler = null;
        String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
        String logFileName = "sqlserver-replication-%g.txt";
        String logFile = homeDir + File.separator + "logs" + File.separator + logFileName;
        try {
            // 5242880 bytes is 5 x 1024 x 1024, so each file is capped at 5 MB and at most 10
            // generations are kept. %g in the name becomes the generation number, and true makes
            // the handler append to existing files across restarts.
            securityFileHandler = new FileHandler(logFile, 5242880, 10, true);
            securityFileHandler.setFormatter(new Formatter() {

                private final String lineSeparator = PasstrixliteUtil.getSystemProperty("line.separator");

                @Override
                public String format(LogRecord record) {
                    String sourceClassName = record.getSourceClassName();
                    String sourceMethodName = record.getSourceMethodName();
                    long time = record.getMillis();
                    String message = formatMessage(record);
                    Throwable thrown = record.getThrown();
                    // A new formatter per record means no SimpleDateFormat is shared between
                    // threads, since that class is not thread-safe.
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("[HH:mm:ss:SSS]|[MM-dd-yyyy]");
                    // Builds one line in the form [HH:mm:ss:SSS]|[MM-dd-yyyy]|[LEVEL]|[thread
                    // id]|[class]|[method]: message| followed by the platform line separator.
                    StringBuilder buf = new StringBuilder();
                    buf.append(dateFormatter.format(time));
                    buf.append("|[");
                    buf.append(record.getLevel().toString()).append("]|[");
                    buf.append(record.getThreadID()).append("]|[");
                    buf.append(sourceClassName).append("]|[");
                    buf.append(sourceMethodName).append("]: ");
                    buf.append(message).append("|");
                    // When an exception is attached, its full stack trace follows on new lines
                    // after the message.
                    if (thrown != null) {
                        buf.append(" ").append(lineSeparator);
                        StringWriter sw = new StringWriter(1024);
                        PrintWriter pw = new PrintWriter(sw);
                        thrown.printStackTrace(pw);
                        pw.close();
                        buf.append(sw.toString());
                    }
                    buf.append(lineSeparator);
                    return buf.toString();
                }
            });
        } catch (SecurityException | IOException e1) {
            e1.printStackTrace();
        }
        // setUseParentHandlers(false) keeps these records off the console and the root handlers.
        try {
            log.addHandler(securityFileHandler);
            log.setUseParentHandlers(false);
        } catch (SecurityException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Reports whether this server is the secondary. It reads conf/serverstate.conf, and only the
     * last line counts: it must equal slave exactly. A missing file or a read error gives false.
     */
    public static boolean isSlave() throws Exception {
        boolean isSlave = false;
        
        // The path is relative to the process working directory, not to server.home as the log and
        // zip paths are.
        String home = ".." ;        
        String fileName = home+File.separator+"conf"+File.separator+"serverstate.conf";
        File f = new File(fileName);      
        DataInputStream dis = null;
        String record = null;        
        String serverState = "master";
        BufferedInputStream bis = null;
        FileInputStream fis = null;
        try {
            if(f.exists()) {
                fis = new FileInputStream(f); 
                bis = new BufferedInputStream(fis); 
                dis = new DataInputStream(bis);             
                // Each line overwrites serverState. A file with the lines master then slave reads
                // as slave, and an empty file keeps the default master.
                while ((record=dis.readLine())!=null) {
                    serverState = record;            
                }                
            }
            if(serverState.equals("slave")) {
                isSlave = true;
            }
                                    
        } catch (Exception e) {
            isSlave = false;
        } finally {
            if( dis != null ) {
                dis.close();
            }
            if( bis != null ) {
                bis.close();
            }
            if( fis != null ) {
                fis.close();
            }
        }      
        return isSlave;
    }
    
    public static boolean connectSlaveDBServer() throws Exception {
        boolean isConnect = false;
        ResultSet rs = null;
        errorMessage = "Unable to connect slave database. Check SSL Encryption, username, password etc.,";
            
            MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
            properties.setHostName(slavehost);
            properties.setPort(slaveport);
            properties.setInstanceName(slaveInstanceName);
            properties.setUserName(slaveusername);
            properties.setPassword(slavepassword);
            properties.setSSL(true);
            // The connection closes when this block exits, including on the early returns below.
            try  ( QueryUtil quObj = MSSQL.constructQueryUtilObject(properties)) {    
                String query = "SELECT @@SERVERNAME AS INSTANCE";
                rs = quObj.executeQuery(query);
                if (rs.next()) {
                    slaveinstance = rs.getString("INSTANCE");
                    // Doubles each backslash, so HOST\INST becomes HOST\\INST. getReplacedQuery
                    // passes this as a replaceAll replacement, where each pair collapses back to
                    // one backslash in the script.
                    slaveinstance = slaveinstance.replaceAll("\\\\", "\\\\\\\\");
                    isConnect = true;
                } else {
                    isConnect = false;
                    errorMessage = "Error while fetching the instance name.";
                    return isConnect;
                }

                quObj.safeCloseRSOnly(rs);
                // A true result from execute means the first result is a result set, as in JDBC.
                // Here that is treated as the replication module being absent.
                query = "EXEC sp_MS_replication_installed";
                boolean value = quObj.execute(query);
                if (value) {
                    isConnect = false;
                    errorMessage = "Check whether replication module is installed in the slave sql server.";
                    return isConnect;
                }

                boolean isDBPresent = false;
                boolean isValidDB = false;
                boolean isCreated = false;

                // Each helper below opens its own slave connection, so this connection serves only
                // the two checks above.
                isDBPresent = checkDatabaseExistsInSlave();
                if (isDBPresent) {
                    isValidDB = checkMasterKeyInSlave();
                    if (isValidDB) {
                        isConnect = true;
                    } else {
                        isConnect = false;
                    }
                } else {
                    isCreated = createSlaveDB();
                    if (isCreated) {
                        isConnect = true;
                    } else {
                        isConnect = false;
                    }
                }
            return isConnect;
        } 
        catch (Exception ex) {
            String err = ex.getMessage();
            if (err.length() > 100) {
                // Driver messages are cut to 100 characters so errorMessage stays short.
                err = err.substring(0, 100);
            }
            errorMessage = "Unable to connect slave database. Error message : " + err + " ...";
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return isConnect;
    }
    
    
    /**
     * Creates the slave database, then a database master key inside it encrypted by masterKey. On
     * failure it returns false with errorMessage set. If only the second statement failed, the
     * database already exists at that point.
     */
    private static boolean createSlaveDB() throws Exception {
        boolean isSlaveDBCreated = false;
        String query;        
        MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
        properties.setHostName(slavehost);
        properties.setPort(slaveport);
        properties.setInstanceName(slaveInstanceName);
        properties.setUserName(slaveusername);
        properties.setPassword(slavepassword);
        properties.setSSL(true);
        
        try (QueryUtil quObj = MSSQL.constructQueryUtilObject(properties)) {
                // quoteIdentifier brackets the name, so a]b becomes [a]]b]. prefixUseCommand is
                // given MASTER as the database to run in, because the target database doesn't
                // exist yet.
                query = MSSQL.prefixUseCommand("MASTER", "CREATE database "+quoteIdentifier(slavedatabase));
                quObj.execute(query);
                // The key password is inlined as a literal with single quotes doubled, so it's
                // becomes it''s.
                query = MSSQL.prefixUseCommand(slavedatabase, "create master key encryption by password='"+escapeLiteral(masterKey)+"'");                
                quObj.execute(query);
                isSlaveDBCreated = true;
        }catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            String err = "Error Occurred in slave database configuration : ";
            // A message over 100 characters is cut and marked with "...", a shorter one is
            // appended whole, and a null message is replaced by a fixed hint without the prefix.
            if (ex.getMessage() != null && ex.getMessage().length() > 100) {
                err = err + ex.getMessage().substring(0, 100) + " ...";
            } else if (ex.getMessage() != null) {
                err = err + ex.getMessage();
            } else {
                err = "Exception occurred while creating master key in the slave database. Check the logs and proceed.";
            }
            isSlaveDBCreated = false;
            errorMessage = err;
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            String err = "Error Occurred in slave database configuration : ";
            if (ex.getMessage() != null && ex.getMessage().length() > 100) {
                err = err + ex.getMessage().substring(0, 100) + " ...";
            } else if (ex.getMessage() != null) {
                err = err + ex.getMessage();
            } else {
                err = "Exception occurred while creating master key in the slave database. Check the logs and proceed.";
            }
            isSlaveDBCreated = false;
            errorMessage = err;
        }        
        return isSlaveDBCreated;
    }
    
    /**
     * Accepts an existing slave database only if it has no tables, then makes sure it has a usable
     * master key. The key is opened with masterKey when it exists and created with it otherwise.
     * Returns false with errorMessage set when a table is found or a statement fails, for example
     * when the existing key doesn't open with masterKey.
     */
    private static boolean checkMasterKeyInSlave() throws Exception {
        boolean isValidKey = false;
        ResultSet rs = null;
        String query;
        MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
        properties.setHostName(slavehost);
        properties.setPort(slaveport);
        properties.setInstanceName(slaveInstanceName);
        properties.setUserName(slaveusername);
        properties.setPassword(slavepassword);
        properties.setSSL(true);
        try ( QueryUtil quObj = MSSQL.constructQueryUtilObject(properties)) {
                query = MSSQL.prefixUseCommand(slavedatabase, "SELECT TOP 1 NAME from SYS.TABLES");                
                rs = quObj.executeQuery(query);
                // One row is enough: any entry in sys.tables marks the database as not empty.
                if (rs.next()) {
                    errorMessage = "Specified slave database is a not a valid one. It should be an empty database";
                    isValidKey = false;
                    return isValidKey;
                }
                isValidKey = true;
                quObj.safeCloseRSOnly(rs);
                // ##MS_DatabaseMasterKey## is the name SQL Server gives a database master key, so
                // this IF picks open or create in a single batch.
                query = MSSQL.prefixUseCommand(slavedatabase, "IF EXISTS ( SELECT NAME from SYS.SYMMETRIC_KEYS WHERE NAME = '##MS_DatabaseMasterKey##' )"
                        + " begin OPEN MASTER KEY DECRYPTION BY PASSWORD = '" + escapeLiteral(masterKey) + "' end"
                        + " ELSE begin CREATE MASTER KEY ENCRYPTION BY PASSWORD='" + escapeLiteral(masterKey) + "' end");
                quObj.execute(query);
                isValidKey = true;

                return isValidKey;
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            String err = "Error Occurred in slave database configuration : ";
            if (ex.getMessage() != null && ex.getMessage().length() > 100) {
                err = err + ex.getMessage().substring(0, 100) + " ...";
            } else if (ex.getMessage() != null) {
                err = err + ex.getMessage();
            } else {
                err = "Exception occurred while creating/regenerating master key in the slave database. Check the logs and proceed.";
            }
            isValidKey = false;
            errorMessage = err;
            return isValidKey;
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            String err = "Error Occurred in slave database configuration : ";
            if (ex.getMessage() != null && ex.getMessage().length() > 100) {
                err = err + ex.getMessage().substring(0, 100) + " ...";
            } else if (ex.getMessage() != null) {
                err = err + ex.getMessage();
            } else {
                err = "Exception occurred while creating/regenerating master key in the slave database. Check the logs and proceed.";
            }
            isValidKey = false;
            errorMessage = err;
            return isValidKey;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }    
  
    /**
     * Looks up slavedatabase in sys.databases by exact name. Any failure is logged and gives
     * false, which connectSlaveDBServer treats like a missing database, so it goes on to create
     * one.
     */
    private static boolean checkDatabaseExistsInSlave() throws Exception {
        boolean isDBPresent = false;
        ResultSet rs = null;
        String query;
        
        MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
        properties.setHostName(slavehost);
        properties.setPort(slaveport);
        properties.setInstanceName(slaveInstanceName);
        properties.setUserName(slaveusername);
        properties.setPassword(slavepassword);
        properties.setSSL(true);
        try (QueryUtil quObj = MSSQL.constructQueryUtilObject(properties)) {
                // The name sits in a quoted literal here, so it is escaped with escapeLiteral,
                // while createSlaveDB brackets the same name as an identifier.
                query = MSSQL.prefixUseCommand("MASTER", "SELECT NAME from sys.databases WHERE NAME = '" + escapeLiteral(slavedatabase) + "'");                
                rs = quObj.executeQuery(query);
                if (rs.next()) {
                    isDBPresent = true;
                } else {
                    isDBPresent = false;
                }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            String err = "Error Occurred : ";
            if (ex.getMessage() != null && ex.getMessage().length() > 100) {
                err = err + ex.getMessage().substring(0, 100) + " ...";
            }
            errorMessage = err;
        }
        finally{
            if (rs != null) {
                    rs.close();
                }
        }
        return isDBPresent;
    } 
    
    /**
     * Runs one query on a fresh connection to the master database and judges the named column of
     * its first row. For EDITION, the uppercased value must contain neither EXPRESS nor MOBILE:
     * Express Edition (64-bit) fails, Enterprise Edition (64-bit) passes. For any other column,
     * any non-null value passes. A missing row or a null value sets the not-a-valid-database
     * message.
     */
    private static boolean checkValidDatabaseInMaster(String query, String columnName) throws Exception {
        ResultSet rs = null;
        boolean isValidDatabase = false;
        MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
        properties.setHostName(hostname);
        properties.setPort(port);
        properties.setInstanceName(masterInstanceName);
        properties.setUserName(username);
        properties.setPassword(password);
        properties.setDatabaseName(database);
        properties.setSSL(true);
        try ( QueryUtil quObj = MSSQL.constructQueryUtilObject(properties)) {
                // With a null query or column nothing runs, and the method returns false without
                // touching errorMessage.
                if (quObj != null && query != null && columnName != null) {
                    rs = quObj.executeQuery(query);
                    if (rs.next()) {
                        String value = rs.getString(columnName);
                        if (value != null) {
                            value = value.toUpperCase();
                            if (columnName.equals("EDITION")) {
                                if ((value.indexOf("EXPRESS") == -1) && (value.indexOf("MOBILE") == -1)) {
                                    isValidDatabase = true;
                                } else {
                                    isValidDatabase = false;
                                    errorMessage = "The specified master database is not a Standard or Enterprise Edition. Publication can be created only in any one of those editions.";
                                }
                            } else {
                                isValidDatabase = true;
                            }
                        } else {
                            isValidDatabase = false;
                            errorMessage = "The specified master/slave database is not a valid " + ProductUtil.getProductFullName() + " database.";
                        }
                    } else {
                        isValidDatabase = false;
                        errorMessage = "The specified master/slave database is not a valid " + ProductUtil.getProductFullName() + " database";
                    }
                }
        }catch (SQLException sqx){
            isValidDatabase = false;
            // An SQL error whose text mentions Ptrx_Configuration, the table read for CONFVALUE,
            // is reported as a database of the wrong kind. Other SQL errors leave errorMessage as
            // it was.
            if (sqx.toString().indexOf("Ptrx_Configuration") != -1) {
                errorMessage = "The specified master/slave database is not a valid " + ProductUtil.getProductFullName() + " database";
            }
            LOGGER.log(Level.SEVERE, sqx.getMessage(), sqx);
            return isValidDatabase;
        }catch (Exception ex) {
            isValidDatabase = false;
            String err = "Error Occurred : ";
            if (ex.getMessage() != null && ex.getMessage().length() > 100) {
                err = err + ex.getMessage().substring(0, 100) + " ...";
            }
            errorMessage = err;
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            return isValidDatabase;
        }finally {
            if (rs != null) {
                rs.close();
            }
        }
        return isValidDatabase;
    }

    public static boolean connectMasterDBServer() throws Exception {     
        boolean isConnect = false;
        ResultSet rs = null;
        // Logs both sides' settings, with passwords left out. slaveinstance shows a value only if
        // connectSlaveDBServer ran first.
        LOGGER.log(Level.INFO, "Master server : " + masterinstance);
        LOGGER.log(Level.INFO, "Master host name : " + hostname);
        LOGGER.log(Level.INFO, "Master instance : " + masterInstanceName);
        LOGGER.log(Level.INFO, "Master port : " + port);
        LOGGER.log(Level.INFO, "Master user name : " + username);
        LOGGER.log(Level.INFO, "Master database : " + database);

        LOGGER.log(Level.INFO, "Slave server : " + slaveinstance);
        LOGGER.log(Level.INFO, "Slave host name : " + slavehost);
        LOGGER.log(Level.INFO, "Slave instance : " + slaveInstanceName);
        LOGGER.log(Level.INFO, "Slave port : " + slaveport);
        LOGGER.log(Level.INFO, "Slave user name : " + slaveusername);
        LOGGER.log(Level.INFO, "Slave database : " + slavedatabase);

        errorMessage = "Unable to connect master database. Check SSL Encryption, username, password etc.,";
        MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
        properties.setHostName(hostname);
        properties.setPort(port);
        properties.setInstanceName(masterInstanceName);
        properties.setUserName(username);
        properties.setPassword(password);
        properties.setDatabaseName(database);
        properties.setSSL(true);
        try (QueryUtil quObj = MSSQL.constructQueryUtilObject(properties)) {

            // Finds the primary data file (.MDF) of the configured database. Names are compared
            // uppercased, so letter case in the database name doesn't matter.
            String query = "SELECT UPPER(physical_name) AS FILENAME, UPPER(name) as ACTUALDBNAME FROM sys.master_files where UPPER(DB_NAME(database_id)) like UPPER('" + escapeLiteral(database) + "') and UPPER(physical_name) LIKE '%.MDF'";
            rs = quObj.executeQuery(query);
            if (rs.next()) {
                String actualdb = rs.getString("ACTUALDBNAME");
                insfolder = rs.getString("FILENAME");
                // Keeps the folder by cutting at the last backslash or slash, whichever comes
                // later. C:\DATA\MYDB.MDF gives C:\DATA, which the next line doubles to C:\\DATA
                // for replaceAll.
                insfolder = insfolder.substring(0, Math.max(insfolder.lastIndexOf('\\'), insfolder.lastIndexOf('/')));
                insfolder = insfolder.replaceAll("\\\\", "\\\\\\\\");
                isConnect = true;
            } else {
                isConnect = false;
                errorMessage = "Error while fetching the data folder.";
                return isConnect;
            }
            quObj.safeCloseRSOnly(rs);
            query = "EXEC sp_MS_replication_installed";
            boolean value = quObj.execute(query);
            if (value) {
                isConnect = false;
                errorMessage = "Check whether replication module is installed in the primary sql server.";
                return isConnect;
            }
            query = "SELECT @@SERVERNAME AS INSTANCE";
            rs = quObj.executeQuery(query);
            if (rs.next()) {
                masterinstance = rs.getString("INSTANCE");
                masterinstance = masterinstance.replaceAll("\\\\", "\\\\\\\\");
                isConnect = true;
            } else {
                isConnect = false;
                errorMessage = "Error while fetching the instance name.";
                return isConnect;
            }

            quObj.safeCloseRSOnly(rs);

            // The edition check and the configuration check each open their own connection through
            // checkValidDatabaseInMaster, on top of the one held here.
            query = "SELECT SERVERPROPERTY('edition') AS EDITION";
            query = MSSQL.prefixUseCommand("MASTER", query);
            String columnName = "EDITION";
            boolean isValidDatabase = checkValidDatabaseInMaster(query, columnName);
            if (!isValidDatabase) {
                isConnect = false;
                return isConnect;
            } else {
                isConnect = true;
            }

            // Only a database with a readable Ptrx_Configuration row goes on to have its master
            // key opened.
            query = "SELECT TOP 1 CONFVALUE from Ptrx_Configuration";
            query = MSSQL.prefixUseCommand(database, query);
            columnName = "CONFVALUE";
            isValidDatabase = checkValidDatabaseInMaster(query, columnName);
            if (isValidDatabase) {
                isConnect = true;
                // A masterKey that doesn't open the key makes this statement throw, and the catch
                // reports the cut driver message.
                query = "OPEN MASTER KEY DECRYPTION BY PASSWORD = '" + escapeLiteral(masterKey) + "'";
                query = MSSQL.prefixUseCommand(database, query);
                quObj.execute(query);
                isConnect = true;

            } else {
                isConnect = false;
                return isConnect;
            }

            return isConnect;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            String err = ex.getMessage();
            if (err.length() > 100) {
                err = err.substring(0, 100);
            }
            errorMessage = "Unable to connect master database. Error message : " + err + " ...";
            isConnect = false;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return isConnect;
    }

    public static String getDomainName(String uname, boolean isUser) throws Exception {        
        String domain = null;
        if (uname != null && uname.indexOf("\\\\") != -1) {
            int index = uname.indexOf("\\\\");
            domain = uname.substring(0, index);
            uname = uname.substring(index + 2, uname.length());
            if (isUser) {
                domain = uname;
            }
        }
        return domain;
    }

    /**
     * Returns the part before the first doubled backslash, matching the form masterinstance is
     * stored in, so HOST\\INST gives HOST. A name without one, or null, comes back unchanged.
     */
    public static String getMasterHostFromInstance(String masterInstance) throws Exception {     
        String hostName = masterInstance;
        if (masterInstance != null && masterInstance.indexOf("\\\\") != -1) {
            hostName = masterInstance.substring(0, masterInstance.indexOf("\\\\"));
        }
        return hostName;
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' literal, so it's becomes it''s.
     * null passes through.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Wraps a name in brackets and doubles any closing bracket, so a]b becomes [a]]b]. null passes
     * through.
     */
    private static String quoteIdentifier(String name) {
        return name == null ? null : "[" + name.replace("]", "]]") + "]";
    }

    /**
     * Fills ${...} placeholders in a replication script from the shared fields. replaceAll treats
     * a backslash in its replacement as an escape, which is why masterinstance, slaveinstance and
     * insfolder are kept doubled: HOST\\INST lands in the script as HOST\INST. The distributor
     * password uses literal replace, so its characters pass through unchanged.
     */
    private static String getReplacedQuery(String query) throws Exception {       
        query = query.replaceAll("\\$\\{MASTER_HOST\\}", masterinstance);
        query = query.replaceAll("\\$\\{MSSQL_DIR\\}", insfolder);
        query = query.replaceAll("\\$\\{MASTERDB\\}", database);
        query = query.replaceAll("\\$\\{SLAVE_HOST\\}", slaveinstance);
        query = query.replaceAll("\\$\\{SLAVEDB\\}", slavedatabase);
        query = query.replace("${DISTRIBUTOR_PASSWORD}", distributorPassword);

        // A slave user name with a doubled backslash (domain form) sets ${SECURITY_MODE} to 1,
        // otherwise 0. getUserNamePasswordReplacedQuery and getPreparedStatementObjectArray branch
        // on the same test, so all three must stay in step.
        if ((slaveusername != null) && (slaveusername.indexOf("\\\\") != -1)) {
            query = query.replaceAll("\\$\\{SECURITY_MODE\\}", "1");
        }else {
            query = query.replaceAll("\\$\\{SECURITY_MODE\\}", "0");
        }
        return query;
    }

    /**
     * Turns the quoted credential placeholders into JDBC ? markers, so user names and passwords
     * are bound rather than inlined. The job login pair becomes ? only for a domain-form slave
     * user, and the SQL null keyword otherwise. Call it after getPreparedStatementObjectArray,
     * which looks for ${LOGIN_NAME} in the text before these replacements.
     */
    private static String getUserNamePasswordReplacedQuery(String query) throws Exception {
        query = query.replace("N'${LOGIN_NAME}'", "?");
        query = query.replace("N'${PASSWORD}'", "?");
        if ((slaveusername != null) && (slaveusername.indexOf("\\\\") != -1)) {
            query = query.replace("N'${JOBLOGIN}'", "?");
            query = query.replace("N'${JOBPASSWORD}'", "?");
        } else {
            query = query.replace("N'${JOBLOGIN}'", "null");
            query = query.replace("N'${JOBPASSWORD}'", "null");
        }
        query = query.replace("N'${SLAVELOGIN}'", "?");
        query = query.replace("N'${SLAVEPASSWORD}'", "?");
        return query;
    }

    /**
     * Collects the values for the ? markers in the order they are bound, so the script's markers
     * must come in the same order. A script with ${LOGIN_NAME} gets the master user and password.
     * Otherwise a domain-form slave user adds the master user and password first, then the slave
     * user and password always follow. A slave user DOM\\svc gives four values; a SQL login gives
     * two.
     */
    private static ArrayList<Object> getPreparedStatementObjectArray(String query) throws Exception {
        ArrayList<Object> params = new ArrayList<>();
        if (query.contains("${LOGIN_NAME}")) {
            params.add(username);
            params.add(password);
        } else {
            if ((slaveusername != null) && (slaveusername.indexOf("\\\\") != -1)) {
                // The doubled backslash becomes a single one, since bound values never pass
                // through replaceAll.
                params.add(username.replace("\\\\", "\\"));
                params.add(password);
            }
            params.add(slaveusername);
            params.add(slavepassword);
        }
        return params;
    }

    /**
     * Recursively adds the files of the given directory to the zip stream,
     * with entry names relative to the PMP folder.
     *
     * @param dirObj directory whose files have to be zipped.
     * @param out zip stream the entries are written to.
     * @throws IOException if closing the input stream fails.
     */
    private static void addDir(File dirObj, ZipOutputStream out) throws IOException {
        FileInputStream in = null;
        try {
            // listFiles gives null for a path that isn't a readable directory. The resulting
            // exception, like any other here, is only logged, so the zip simply lacks that
            // folder's files.
            File[] files = dirObj.listFiles();
            byte[] tmpBuf = new byte[1024];
            // Subdirectories recurse into the same stream. An error on any file ends the rest of
            // the current directory's loop.
            for (File file : files) {
                if (file.isDirectory()) {
                    addDir(file, out);
                    continue;
                }
                in = new FileInputStream(file);
                String canonFile = file.getCanonicalPath();
                if (isWindows) {
                    // The entry name is the text after the first PMP\ in the canonical path, so
                    // ...\PMP\sshd\key gives sshd\key. A path without that segment has no second
                    // part, and the exception is logged.
                    String[] mes = canonFile.split("PMP\\\\");
                    out.putNextEntry(new ZipEntry(mes[1]));
                } else {
                    String[] mes = canonFile.split("PMP/");
                    out.putNextEntry(new ZipEntry(mes[1]));
                }
                int len;
                while ((len = in.read(tmpBuf)) > 0) {
                    out.write(tmpBuf, 0, len);
                }
                out.closeEntry();
                in.close();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Packs the files the secondary needs into replication/SQLServerHAPack.zip under server.home:
     * license and key files from lib and conf, serverarch.conf, the logo files, and the theme
     * imports and sshd folders. Returns SUCCESS or FAILURE. A listed file that cannot be opened
     * fails the whole call, and the failure path sets replicationStatus and then pauses three
     * seconds.
     */
    public static String CreateHAReplicationZip() throws Exception {
        String home = PasstrixliteUtil.getSystemProperty("server.home");
        String zipFileName = "SQLServerHAPack.zip";
        String zipFilePath = home + File.separator + "replication" + File.separator + zipFileName;

        String dir = null;
        try {
            ArrayList<String> files = new ArrayList<String>();
            files.add(home + File.separator + "lib" + File.separator + "AdventNetLicense.xml");
            files.add(home + File.separator + "lib" + File.separator + "petinfo.dat");
            files.add(home + File.separator + "lib" + File.separator + "product.dat");
            files.add(home + File.separator + "conf" + File.separator + "manage_key.conf");
            files.add(home + File.separator + "conf" + File.separator + "pmped.conf");

            //creating new serverarch.conf file if it doesn't exist in the server.
            String serverArchConfFilePath = home + File.separator + "conf" + File.separator + "serverarch.conf";
            File serverState = new File(serverArchConfFilePath);
            FileWriter filewriter = null;

            // serverarch.conf is written only when absent, holding the JVM's sun.arch.data.model
            // value, such as 64. It is included in the zip either way.
            if (!serverState.exists()) {
                filewriter = new FileWriter(serverState.getAbsoluteFile());
                filewriter.write(PasstrixliteUtil.getSystemProperty("sun.arch.data.model"));
                filewriter.close();
            }

            files.add(serverArchConfFilePath);

            ArrayList<String> logoFiles = MSPUtil.getAllLogoFiles();
            for (String logoFile : logoFiles) {
                files.add(logoFile);
            }

            // Creating zip file. 
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));

            //zipping the files in the theme imports folder.
            dir = home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "imports" + File.separator;
            // The folders go in first through addDir, whose entry names depend on the PMP path
            // segment. The listed files below are named relative to home.
            File dirObj = new File(dir);
            addDir(dirObj, out);

            //zipping the files in sshd.
            dir = home + File.separator + "sshd" + File.separator;
            dirObj = new File(dir);
            addDir(dirObj, out);

            byte[] buf = new byte[1024];
            int i = 0;
            while (i < files.size()) {
                FileInputStream in = null;
                try {
                    String file = files.get(i);
                    in = new FileInputStream(file);
                    // Entry names drop home and one separator, so home/conf/pmped.conf becomes
                    // conf/pmped.conf. Every listed path, logo files included, is therefore
                    // expected to begin with home.
                    out.putNextEntry(new ZipEntry(file.substring(home.length() + 1)));
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.closeEntry();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                i++;
            }
            out.close();
            // toRealPath needs the folder to exist, which holds once the zip has been written into
            // it.
            ConsoleOut.println(zipFileName + " is successfully created in " + Paths.get(zipFilePath).getParent().toRealPath());

            return "SUCCESS";
        } catch (Exception e) {
            // Logged only at FINEST, so at the default INFO level the failure appears on the
            // console and in replicationStatus but not in the log file.
            LOGGER.log(Level.FINEST, e.getMessage(), e);
            ConsoleOut.println(zipFileName + " creation failed");
            replicationStatus = "ERROR OCCURRED: " + e.getMessage();
            Thread.sleep(3000);
            return "FAILURE";
        }
    }

    /**
     * Runs the whole replication setup. It returns the success text, "ERROR OCCURRED" when an
     * agent poll fails, or the exception message on any other failure. Its scripts read the
     * instance names, data folder and databases filled by the two connect methods. The zip and
     * slave-table steps only set an error status, so the run goes on past them.
     */
    public static String createPublication() throws Exception {
        replicationStatus = "Going to configure replication.";
        LOGGER.log(Level.INFO, replicationStatus);
        //1. Creating zip file.
        CreateHAReplicationZip();

        //2. Create SeqGenState table in the slave.
        createSeqGenStateInSlave();
        //3. Create Replication. 
        ResultSet dataSet = null;
        // One master connection, opened on the configured database, carries every script below and
        // the agent polls.
        ResultSet rs = null;
        MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
        properties.setHostName(hostname);
        properties.setPort(port);
        properties.setInstanceName(masterInstanceName);
        properties.setUserName(username);
        properties.setPassword(password);
        properties.setDatabaseName(database);
        properties.setSSL(true);       
        try ( QueryUtil quObj = MSSQL.constructQueryUtilObject(properties)) {
            quObj.execute(getReplacedQuery(SQLQueryConstants.masterQuery1));
            
                // A non-blank latest comment in the snapshot history is taken as a previous setup.
                // If the distribution database, named by mssql.distributionname with default
                // pmpdistribution, doesn't exist, the query throws and this counts as no previous
                // setup.
                boolean status = false;                
                try {
                    String distributionName = PasstrixliteUtil.getSystemProperty("mssql.distributionname", "pmpdistribution");
                    String query = "select top 1 comments from "+distributionName+".dbo.mssnapshot_history order by timestamp desc";
                    dataSet = quObj.executeQuery(query);
                    while (dataSet.next()) {
                        String publicationStatus = String.valueOf(dataSet.getString(1));
                        if (publicationStatus != null && !publicationStatus.trim().isEmpty()) {
                            status = true;
                        }
                    }
                } catch (Exception exc) {
                    LOGGER.log(Level.INFO, "No Distribution have been configured before. So proceeding with creating new distribution");
                    status = false;
                }finally{
                    if(dataSet != null){
                        dataSet.close();
                    }
                }
                // Only a previous setup triggers masterQuery2 and masterQuery3, which the status
                // text describes as removing the old distributor and publisher.
                if (status) {
                    replicationStatus = "Deleting existing Password Manager Pro Distributor.";
                    LOGGER.log(Level.INFO, replicationStatus);
                    quObj.execute(getReplacedQuery(SQLQueryConstants.masterQuery2));
                    replicationStatus = "Deleting existing Password Manager Pro Publisher. This will take few minutes, please wait and DO NOT CLOSE this window.";
                    LOGGER.log(Level.INFO, replicationStatus);
                    quObj.execute(getReplacedQuery(SQLQueryConstants.masterQuery3));
                    
                }

                replicationStatus = "Going to create distributor and distribution database.";
                LOGGER.log(Level.INFO, replicationStatus);
                quObj.execute(getReplacedQuery(SQLQueryConstants.masterQuery4));
                quObj.execute(getReplacedQuery(SQLQueryConstants.masterQuery5));
                
                String distributorPasswordProp = PasstrixliteUtil.getSystemProperty("distributor.password");
                // The distributor.password property picks the value: "true" means the fixed
                // default, any other non-blank text is used as given, and blank or unset means no
                // password. It is set just before masterQuery6 reads it.
                if (distributorPasswordProp != null && !distributorPasswordProp.trim().equals("")) {
                    if (distributorPasswordProp.equals("true")) {
                        distributorPassword = "<DEFAULT_DISTRIBUTOR_PASSWORD>";
                        LOGGER.log(Level.INFO, "Property - distributor.password is set as \"true\". Hence going to create distributor with the default password");
                    } else {
                        distributorPassword = distributorPasswordProp;
                        LOGGER.log(Level.INFO, "Property - distributor.password is given a value other than \"true\". Hence going to create distributor with the password given in that property.");
                    }
                } else {
                    distributorPassword = "";
                    LOGGER.log(Level.INFO, "Property - distributor.password not set. Hence going to create distributor without password");
                }
                quObj.execute(getReplacedQuery(SQLQueryConstants.masterQuery6));                
                replicationStatus = "Distributor created successfully";
                LOGGER.log(Level.INFO, replicationStatus);

                quObj.execute(getReplacedQuery(SQLQueryConstants.masterQuery7));

                replicationStatus = "Distribution Database created successfully";
                LOGGER.log(Level.INFO, replicationStatus);

                quObj.execute(getReplacedQuery(SQLQueryConstants.distQuery1));

                quObj.execute(getReplacedQuery(SQLQueryConstants.distQuery2));

                quObj.execute(getReplacedQuery(SQLQueryConstants.distQuery3));
                
                // getPreparedStatementObjectArray must see the script before its credential
                // placeholders become ? markers, because it tests for ${LOGIN_NAME}. The markers
                // and the values then go to execute together.
                String replacedQuery = getReplacedQuery(SQLQueryConstants.distQuery4);

                ArrayList<Object> params = getPreparedStatementObjectArray(replacedQuery);               

                replacedQuery = getUserNamePasswordReplacedQuery(replacedQuery);
                
                quObj.execute(replacedQuery, params);                
                

                replicationStatus = "Snapshot agent directory configured successfully";
                LOGGER.log(Level.INFO, replicationStatus);

                replicationStatus = "Going to create to Publisher.";
                LOGGER.log(Level.INFO, replicationStatus);

                quObj.execute(getReplacedQuery(SQLQueryConstants.publisherQuery1));
                
                quObj.execute(getReplacedQuery(SQLQueryConstants.publisherQuery2));

                quObj.execute(getReplacedQuery(SQLQueryConstants.publisherQuery3));

                quObj.execute(getReplacedQuery(SQLQueryConstants.publisherQuery4));

                replicationStatus = "Publisher created successfully";
                LOGGER.log(Level.INFO, replicationStatus);

                // Every user table becomes an article except SeqGenState, MSPSeqGenState and
                // Ptrx_ResGrpNotifyActionList. Those are the tables createSeqGenStateInSlave
                // creates on the slave itself, so they stay out of replication.
                dataSet = quObj.executeQuery("select name from  sys.tables where is_ms_shipped=0 AND name NOT IN ('SeqGenState','MSPSeqGenState','Ptrx_ResGrpNotifyActionList')");
                
                int i = 1;
                
                // dropping foreign key constraints before configuring replication.
                try {
                    // Each drop has its own try, so a constraint that is already gone doesn't stop
                    // the others. Errors are printed and skipped.
                    quObj.execute(SQLQueryConstants.dropConstraintADSADSyncObjects_FK);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    quObj.execute(SQLQueryConstants.dropConstraintADSDCConfiguration_FK);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    quObj.execute(SQLQueryConstants.dropConstraintADSTFABackupVerificationCode_FK);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    quObj.execute(SQLQueryConstants.dropConstraintADSDomainConfiguration_PK);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The key dropped by dropConstraintADSDomainConfiguration_PK is replaced by
                // addDomainNamePrimaryKey while articles and the subscriber are set up. After
                // synchronization it is swapped again for addDomainIDPrimaryKey.
                try {
                    quObj.execute(SQLQueryConstants.addDomainNamePrimaryKey);
                } catch (SQLException e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                }
                
                // Adds one merge article per table to the publication named by
                // mssql.publicationname, default PMP-HA. i counts articles for the status text, so
                // after the third table it reads 3 article(s) added.
                while (dataSet.next()) {
                    String tableName = String.valueOf(dataSet.getString(1));
                    String publicationtionName = PasstrixliteUtil.getSystemProperty("mssql.publicationname", "PMP-HA");
                    String sqlQuery = "exec sp_addmergearticle @publication = N'"+publicationtionName+"', @article = N'" + tableName + "', @source_owner = N'dbo', @source_object = N'" + tableName + "', @type = N'table', @description = null, @creation_script = null,"
                            + " @pre_creation_cmd = N'drop', @schema_option = 0x000000010C034FD1, @identityrangemanagementoption = N'manual', @destination_owner = N'dbo', @force_reinit_subscription = 1,"
                            + " @column_tracking = N'false', @subset_filterclause = null, @vertical_partition = N'false', @verify_resolver_signature = 1, @allow_interactive_resolver = N'false',"
                            + " @fast_multicol_updateproc = N'true', @check_permissions = 0, @subscriber_upload_options = 0, @delete_tracking = N'true', @compensate_for_errors = N'false',"
                            + " @stream_blob_columns = N'false', @partition_options = 0";

                    quObj.execute(getReplacedQuery(sqlQuery));                    
                    replicationStatus = i + " article(s) added to the publication successfully.";
                    LOGGER.log(Level.INFO, replicationStatus);
                    i++;
                }
                replicationStatus = "Going to start snapshot agent.";
                LOGGER.log(Level.INFO, replicationStatus);

                // After msdbQuery1, msdbPreForQuery2 is asked for a job name. If one comes back,
                // that job is started with sp_start_job; otherwise msdbQuery2 runs instead.
                quObj.execute(getReplacedQuery(SQLQueryConstants.msdbQuery1));                
                String queryUtilMsdbPreForQuery2 = SQLQueryConstants.msdbPreForQuery2;
                rs = quObj.executeQuery(queryUtilMsdbPreForQuery2);                
                if (rs.next()) {
                    String jobName = rs.getString(1);
                    LOGGER.log(Level.INFO, "JobName Present - " + jobName + ". Going to modify msdbQuery2 & execute it.");
                    String msdbQuery2 = "EXEC dbo.sp_start_job N'" + jobName + "'";
                    quObj.execute(msdbQuery2);                    
                } else {
                    LOGGER.log(Level.INFO, "JobName Not Present - Going to execute msdbQuery2.");
                    quObj.execute(getReplacedQuery(SQLQueryConstants.msdbQuery2));                    
                }

                // Blocks, polling every five seconds, until the snapshot agent reports 100% or
                // fails. On failure the poll has already set replicationStatus, so this only
                // returns.
                boolean status2 = checkSnapshotAgentStatus(quObj);
                if (!status2) {
                    return "ERROR OCCURRED";
                }

                replicationStatus = "Going to configure subscriber...";
                LOGGER.log(Level.INFO, replicationStatus);

                // masterdbQuery3 follows the distQuery4 pattern: its credential values are
                // collected before its placeholders turn into ? markers.
                quObj.execute(getReplacedQuery(SQLQueryConstants.masterdbQuery1));
                
                quObj.execute(getReplacedQuery(SQLQueryConstants.masterdbQuery2));                

                replacedQuery = getReplacedQuery(SQLQueryConstants.masterdbQuery3);                
                params = getPreparedStatementObjectArray(replacedQuery);                
                replacedQuery = getUserNamePasswordReplacedQuery(replacedQuery);                                
                quObj.execute(replacedQuery, params);

                replicationStatus = "Going to start merge agent for synchronization.";
                LOGGER.log(Level.INFO, replicationStatus);
                // Blocks until the merge agent's history shows it waiting, or a failure ends the
                // setup.
                boolean status3 = checkSynchronizationStatus(quObj);
                if (!status3) {
                    return "ERROR OCCURRED";
                }
                
                // Writes the instance names into the rows flagged ISMASTER true and false, in the
                // doubled-backslash form the fields hold. One list is reused: the master name is
                // removed and the slave name added, so it always has one element.
                ArrayList<Object> paramArrayList = new ArrayList<Object>();                
                paramArrayList.add(masterinstance);                
                
                quObj.execute("update Ptrx_HighAvailability set INSTANCENAME=? where Ptrx_HighAvailability.ISMASTER='true'", paramArrayList);
                ArrayList<Object> masterPortParams = new ArrayList<Object>();
                masterPortParams.add(port);
                quObj.execute("update Ptrx_HighAvailability set INSTANCEPORT=? where Ptrx_HighAvailability.ISMASTER='true'", masterPortParams);
                
                paramArrayList.remove(masterinstance);
                paramArrayList.add(slaveinstance);                
                
                quObj.execute("update Ptrx_HighAvailability set INSTANCENAME=? where Ptrx_HighAvailability.ISMASTER='false'", paramArrayList);
                ArrayList<Object> slavePortParams = new ArrayList<Object>();
                slavePortParams.add(slaveport);
                quObj.execute("update Ptrx_HighAvailability set INSTANCEPORT=? where Ptrx_HighAvailability.ISMASTER='false'", slavePortParams);
                
                // Failures in this restore block are logged at INFO and skipped, so a constraint
                // that cannot be added doesn't fail the setup.
                try {
                    quObj.execute(SQLQueryConstants.dropConstraintADSDomainConfiguration_PK);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                }

                try {
                    quObj.execute(SQLQueryConstants.addDomainIDPrimaryKey);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                }                
                
                // re-creating the constraints in master which got dropped before replication. 
                try {
                    quObj.execute(SQLQueryConstants.addConstraintADSADSyncObjects_FK1);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                }
                try {
                    quObj.execute(SQLQueryConstants.addConstraintADSADSyncObjects_FK2);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                }
                try {
                    quObj.execute(SQLQueryConstants.addConstraintADSDCConfiguration_FK1);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                } 
                try {
                    quObj.execute(SQLQueryConstants.addConstraintADSDCConfiguration_FK2);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                }
                try {
                    quObj.execute(SQLQueryConstants.addConstraintADSTFABackupVerificationCode_FK1);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                }  
                try {
                    quObj.execute(SQLQueryConstants.addConstraintADSTFABackupVerificationCode_FK2);
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                }
                
                // The slave gets the same constraints after synchronization. That helper catches
                // its own errors, so the success text below is returned either way.
                createConstraintsInSlave();
                
                replicationStatus = "Replication configured successfully.";
                return replicationStatus;
                
        } catch (Exception e) {
            LOGGER.log(Level.INFO, e.getMessage(), e);
            replicationStatus = "ERROR OCCURRED: " + e.getMessage();
            return e.getMessage();
        }finally {
            if (rs != null) {
                rs.close();
            }            
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    /**
     * Creates three tables directly in the slave database, each with a ROWGUID column marked
     * ROWGUIDCOL and filled by NEWSEQUENTIALID(). createPublication leaves these tables out of the
     * publication. Any error, such as a table that already exists, is logged, written to
     * replicationStatus and followed by a three-second pause, without being thrown. Statements
     * after the failing one are skipped.
     */
    private static void createSeqGenStateInSlave() throws Exception {
        replicationStatus = "Creating SeqGenState in the slave database.";
        String query = MSSQL.prefixUseCommand(slavedatabase, "CREATE TABLE SeqGenState ( "
                + "ROWGUID UNIQUEIDENTIFIER ROWGUIDCOL UNIQUE DEFAULT NEWSEQUENTIALID(), "
                + "SEQNAME VARCHAR(100) NOT NULL, "
                + "CURRENTBATCHEND BIGINT NOT NULL, "
                + "CONSTRAINT SeqGenState_PK PRIMARY KEY CLUSTERED (SEQNAME))");
        String mspSeqGenQuery = MSSQL.prefixUseCommand(slavedatabase, "CREATE TABLE MSPSeqGenState ( "
                + "ROWGUID UNIQUEIDENTIFIER ROWGUIDCOL UNIQUE DEFAULT NEWSEQUENTIALID(), "
                + "ORGANIZATIONID BIGINT NOT NULL, "
                + "SEQNAME VARCHAR(100) NOT NULL, "
                + "CURRENTBATCHEND BIGINT NOT NULL, "
                + "CONSTRAINT MSPSeqGenState_PK PRIMARY KEY CLUSTERED (ORGANIZATIONID, SEQNAME))");
        String query1 = MSSQL.prefixUseCommand(slavedatabase, "CREATE TABLE Ptrx_ResGrpNotifyActionList ( "
                + "ROWGUID UNIQUEIDENTIFIER ROWGUIDCOL UNIQUE DEFAULT NEWSEQUENTIALID(), "
                + "NOTIFY_ID BIGINT, "
                + "ACCOUNT_ID BIGINT NOT NULL, "
                + "ACTION_TYPE VARCHAR(200), "
                + "SHARECHANGEUSER_ID VARCHAR(1000), "
                + "OPERATED_NAME VARCHAR(300), "
                + "OPERATED_TIME DATETIME, "
                + "IPADDRESS VARCHAR(255),"
                + "REASON VARCHAR(2500),  "
                + "PRIMARY KEY CLUSTERED (NOTIFY_ID))");

        MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
        properties.setHostName(slavehost);
        properties.setPort(slaveport);
        properties.setInstanceName(slaveInstanceName);
        properties.setUserName(slaveusername);
        properties.setPassword(slavepassword);
        properties.setSSL(true);

        try (QueryUtil quObj = MSSQL.constructQueryUtilObject(properties)) {                        
            quObj.execute(query);
            quObj.execute(mspSeqGenQuery);
            quObj.execute(query1);        
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            replicationStatus = "ERROR OCCURRED: " + ex.getMessage();
            Thread.sleep(3000);
        }
    }
    
    /**
     * Adds the unique key and foreign keys named by the constants to the slave, in a fixed order
     * on one connection. The USE statement switches to the slave database only when
     * MSSQL.isUseQuerySupported() allows it. The first failing statement ends the run, so later
     * constraints are not added; the error goes to the log and replicationStatus, followed by a
     * three-second pause.
     */
    private static void createConstraintsInSlave() throws Exception {
        replicationStatus = "Creating constraints in the slave database.";

        String query = "USE "+quoteIdentifier(slavedatabase)+";";
        MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
        properties.setHostName(slavehost);
        properties.setPort(slaveport);
        properties.setInstanceName(slaveInstanceName);
        properties.setUserName(slaveusername);
        properties.setPassword(slavepassword);
        properties.setSSL(true);
        
        try (QueryUtil quObj = MSSQL.constructQueryUtilObject(properties)) {
            if (MSSQL.isUseQuerySupported()) {
                quObj.execute(query);
            }
            quObj.execute(SQLQueryConstants.addUniqueKeyForDomainID);
            quObj.execute(SQLQueryConstants.addConstraintADSADSyncObjects_FK1);
            quObj.execute(SQLQueryConstants.addConstraintADSADSyncObjects_FK2);
            quObj.execute(SQLQueryConstants.addConstraintADSDCConfiguration_FK1);
            quObj.execute(SQLQueryConstants.addConstraintADSDCConfiguration_FK2);
            quObj.execute(SQLQueryConstants.addConstraintADSTFABackupVerificationCode_FK1);
            quObj.execute(SQLQueryConstants.addConstraintADSTFABackupVerificationCode_FK2);
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            replicationStatus = "ERROR OCCURRED: " + ex.getMessage();
            Thread.sleep(3000);
        }
    }
    
    /**
     * Polls the newest mssnapshot_history row in the distribution database every five seconds,
     * until its comment contains 100%. Each poll copies the comment into replicationStatus, and a
     * runstatus of 6 returns false at once. There is no time limit: while the history is empty,
     * status stays blank and polling continues. Any exception sets the error status and returns
     * false.
     */
    public static boolean checkSnapshotAgentStatus(QueryUtil quObj) throws Exception {
        ResultSet dataSet = null;
        String status = "";
        try {
            String query = "";
            String distributionName = PasstrixliteUtil.getSystemProperty("mssql.distributionname","pmpdistribution");
            query = "select top 1 comments, runstatus from "+distributionName+".dbo.mssnapshot_history order by timestamp desc";

            // The test looks at the last comment read. The sleep also runs after the poll that saw
            // 100%, so success returns about five seconds later.
            while (status.indexOf("100%") < 0) {
                dataSet = quObj.executeQuery(query);
                while (dataSet.next()) {
                    status = String.valueOf(dataSet.getString(1));
                    replicationStatus = "Snapshot agent status : " + status;
                    LOGGER.log(Level.INFO, replicationStatus);
                    // runstatus 6 = Fail
                    if (dataSet.getInt(2) == 6) {
                        replicationStatus = "ERROR OCCURRED: " + status;
                        return false;
                    }
                }
                Thread.sleep(5000);
            }
            replicationStatus = "Snapshot agent started successfully.";
            LOGGER.log(Level.INFO, replicationStatus);
        } catch (Exception exc) {
            replicationStatus = "ERROR OCCURRED: " + exc.getMessage();
            LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
            return false;
        }finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return true;
    }

    /**
     * Polls the newest MSmerge_history row the same way, ending once the merge agent's comment
     * contains Waiting 60 second. While polling, replicationStatus shows a fixed progress message
     * and the raw comment goes only to the log. A runstatus of 6 returns false with the comment as
     * the error.
     */
    public static boolean checkSynchronizationStatus(QueryUtil quObj) throws Exception {
        ResultSet dataSet = null;
        String status = "";
        try {
            String distributionName = PasstrixliteUtil.getSystemProperty("mssql.distributionname","pmpdistribution");
            String query = "select top 1 comments, runstatus from "+distributionName+".dbo.MSmerge_history order by timestamp desc;";
            while (status.indexOf("Waiting 60 second") < 0) {
                    dataSet = quObj.executeQuery(query);
                    while (dataSet.next()) {
                        status = String.valueOf(dataSet.getString(1));
                        replicationStatus = "Merge agent synchronization is in progress. This will take few minutes, please wait and DO NOT close this window.";
                        LOGGER.log(Level.INFO, "Merge Agent status : " + status);
                        // runstatus 6 = Fail
                        if (dataSet.getInt(2) == 6) {
                            replicationStatus = "ERROR OCCURRED: " + status;
                            return false;
                        }
                    }
                    Thread.sleep(5000);
            }
            replicationStatus = "Subscriber configured successfully.";
            LOGGER.log(Level.INFO, replicationStatus);
        } catch (Exception exc) {
            replicationStatus = "ERROR OCCURRED: " + exc.getMessage();
            LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
            return false;
        }finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return true;
    }       

    /**
     * Loads a properties file from the given path. It returns null when the file doesn't exist or
     * cannot be read, so callers must handle null rather than get an empty set.
     */
    public static Properties getProperties(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            fis = new FileInputStream(path);
            props.load(fis);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception exception) {
                LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            }
        }
        return props;
    }
    
}
