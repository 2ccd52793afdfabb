package com.adventnet.passtrix.db.mssql;

import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class MSSQLDBUtil {
    private static final Logger LOGGER = Logger.getLogger(MSSQLDBUtil.class.getName());
    private static String separator = File.separator;
    private static String serverhome = PasstrixliteUtil.getSystemProperty("server.home").toString();
    /**
     * A letter or underscore, followed by up to 127 letters, digits or underscores, so 1 to 128
     * characters in all.
     */
    public static final Pattern DB_NAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]{0,127}$");
    /**
     * These are matched as lower-case substrings anywhere in the string, so "Port=1" and
     * "myport=1" are both refused. Each key is one the URL builder or the user/password properties
     * already set.
     */
    private static final List<String> NOT_ALLOWED_PROPERTIES = Arrays.asList("instance=", "instancename=", "portnumber=", "port=", "user=", "username=", "databasename=", "database=", "password=", "servername=", "server=", "encrypt=", "ssl=", "domain=", "trustservercertificate=");

    /**
     * Updates the backup path configuration to the Backup folder of the SQL Server instance.
     *
     * @param hostname The hostname of the database server.
     * @param port The port number of the database server.
     * @param instanceName The instance name of the SQL Server.
     * @param username The username for authentication.
     * @param password The password for authentication.
     * @param database The database name.
     * @param connectionProperties Connection properties for the database connection.
     * @throws Exception if an error occurs during the update process.
     */
    public static void updateBackUpPath(String hostname , String port ,String instanceName, String username , String password , String database, String connectionProperties) throws Exception{
        QueryUtil quObj=null;
        ArrayList<Object> params = new ArrayList<>();
        ResultSet rset = null;
        // Any failure, including a failed connection, is only printed. The method then returns
        // normally without updating anything.
        try{
            MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
            properties.setHostName( hostname );
            properties.setPort( port );
            properties.setInstanceName( instanceName );
            properties.setUserName( username );
            properties.setPassword( password );
            properties.setDatabaseName( database );
            properties.setSSL( true );
            properties.setConnectionProperties( connectionProperties );
            quObj = MSSQL.constructQueryUtilObject( properties );
            String query = MSSQL.prefixUseCommand("MASTER","SELECT FILENAME FROM sys.sysaltfiles WHERE NAME = 'master'");
            rset = quObj.executeQuery( query );
            String insfolder="";
            // Example: "c:\sql\mssql\data\master.mdf" is upper-cased and cut before "\DATA",
            // giving "C:\SQL\MSSQL". Every backslash is then doubled and "\\Backup" added, giving
            // C:\\SQL\\MSSQL\\Backup. Upper-casing first lets a lower-case "\data" match. If no
            // row comes back, an empty path is stored. If "\DATA" is absent, substring throws and
            // the update is skipped.
            if(rset.next()){
                insfolder=rset.getString("FILENAME");
                insfolder=insfolder.toUpperCase();
                insfolder=insfolder.substring(0, insfolder.indexOf("\\DATA"));
                insfolder=insfolder.replaceAll("\\\\","\\\\\\\\");
                insfolder += "\\\\Backup";
            }
            // The underscore in 'BACKUP_PATH' is a LIKE wildcard matching any one character.
            query = MSSQL.prefixUseCommand(database,"UPDATE Ptrx_Configuration SET CONFVALUE = ? WHERE CONFKEY LIKE 'BACKUP_PATH'");
            params.add(insfolder);
            quObj.execute(query,params);
        }catch(Exception ex){
            ex.printStackTrace();
        } finally{
            if (quObj != null) {
                quObj.safeClose(rset);
            }
        }
    }

    /**
     * Updates the database parameters with the specified properties.
     *
     * @param properties The properties object to update.
     * @param uname The new username to set, or null to remove the property.
     * @param pwd The new password to set, or null to remove the property.
     * @param sname The hostname for the database connection.
     * @param sport The port for the database connection.
     * @param instanceName The instance name of the SQL Server.
     * @param dbase The database name for the connection.
     * @param isWindows A boolean indicating if the authentication is Windows-based.
     * @param connectionProperties Additional connection properties.
     * @throws Exception if an error occurs during the update process.
     */
    public static void updateDBParams(Properties properties,String uname, String pwd, String sname , String sport , String instanceName, String dbase, boolean isWindows, String connectionProperties) throws Exception {
        FileOutputStream out = null;
        try{
            // A null properties object leaves the params file untouched.
            if(properties != null) {
                File src=new File(PassTrixDBOnPremUtil.getDatabaseParamsFilePath());
                String comments = "Updated hostname, port, database, username and password" ;

                // The url is rebuilt only when one is already stored. File-write mode puts the
                // database name in the URL for every connector.
                if(properties.get("url") != null) {
                    String[] domainAndUserName = MSSQL.splitDomainAndUserName(uname);
                    String domain = domainAndUserName[0];
                    uname = domainAndUserName[1];
                    MSSQL.MSSQLProperties dbproperties = new MSSQL.MSSQLProperties();
                    dbproperties.setHostName( sname );
                    dbproperties.setPort( sport );
                    dbproperties.setInstanceName( instanceName );
                    dbproperties.setUserName( uname );
                    dbproperties.setPassword( pwd );
                    dbproperties.setDatabaseName( dbase );
                    dbproperties.setDomain( domain );
                    dbproperties.setSSL( true );
                    String connectionURL = MSSQL.constructConnectionURL( dbproperties ,true);
                    connectionURL = (connectionProperties == null || "".equals(connectionProperties)) ? connectionURL : connectionURL+";"+connectionProperties;
                    if(!connectionURL.endsWith( ";" )) {
                        connectionURL+=";";
                    }
                    properties.put("url",connectionURL);
                }
                // Windows authentication stores no username or password, and any saved ones are
                // removed.
                if(uname!=null && !isWindows){
                    properties.put("username",uname );
                }else{
                    properties.remove("username");
                }
                if(pwd!=null && !isWindows){
                    properties.put("password",pwd);
                }else{
                    properties.remove("password");
                }
                // Only an existing drivername entry is rewritten, and always to the Microsoft
                // driver class.
                if(properties.get("drivername") != null){
                    String drivername = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                    properties.put("drivername",drivername);
                }
                out = new FileOutputStream(src);
                properties.store(out,comments);
            }
        }catch(Exception ex){
            // Failures are logged and passed on to the caller.
            LOGGER.log(Level.INFO,"Exception occurred : {0}", ex.getMessage());
            throw ex;
        }finally {
            if (out != null) {
            out.close();}
        }
    }

    /**
     * Checks if the symmetric key exists in the specified database.
     *
     * @param hostname The hostname of the database server.
     * @param port The port number of the database server.
     * @param instanceName The instance name of the SQL Server.
     * @param username The username for authentication.
     * @param password The password for authentication.
     * @param databaseName The database name.
     * @param isValidateMethod A boolean indicating if validation should be performed.
     * @param connectionProperties Connection properties for the database connection.
     * @return True if the symmetric key exists, false otherwise.
     * @throws Exception if an error occurs during the check process.
     */

    public static boolean checkSymKey(String hostname ,String port,String instanceName,String username , String password ,String databaseName , boolean isValidateMethod, String connectionProperties) throws Exception{
        // Returns false when the PMP_SYM_KEY symmetric key is absent or on any exception. With
        // isValidateMethod set, it also returns false when Ptrx_Configuration has no rows. The
        // connection names no database, so the database is chosen only by the USE prefix.
        boolean isSymKey = false;
        QueryUtil quObj = null;
        ResultSet rset = null;

        try{
            MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
            properties.setHostName( hostname );
            properties.setPort( port );
            properties.setInstanceName( instanceName );
            properties.setUserName( username );
            properties.setPassword( password );
            properties.setSSL( true );
            properties.setConnectionProperties( connectionProperties );
            quObj = MSSQL.constructQueryUtilObject( properties );
            String query = MSSQL.prefixUseCommand(databaseName,"select NAME from sys.symmetric_keys where NAME='PMP_SYM_KEY'");
            rset = quObj.executeQuery( query );
            if(rset.next()){
                isSymKey = true;
            }else{
                isSymKey = false;
                return isSymKey;
            }
            // The first result set is closed before rset is reused, leaving only the second for
            // the finally block.
            quObj.safeCloseRSOnly(rset);
            if(isValidateMethod) {
                query = MSSQL.prefixUseCommand(databaseName, "SELECT TOP 1 CONFID from Ptrx_Configuration");
                rset = quObj.executeQuery(query);
                if (rset.next()) {
                    isSymKey = true;
                    return isSymKey;
                } else {
                    isSymKey = false;
                    return isSymKey;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            isSymKey = false;
            return isSymKey;
        } finally{
            if(null!=quObj) {
                quObj.safeClose(rset);
            }
        }
        return isSymKey;
    }

    /**
     * Creates a master key file for the specified database.
     *
     * @param masterKey The master key to be stored in the file.
     * @param databaseName The name of the database associated with the master key.
     * @param doEncryption A flag indicating whether to encrypt the master key before storing it.
     * @throws Exception If the master key file cannot be written.
     */

    public static void createMasterKey(String masterKey,String databaseName,boolean doEncryption) throws Exception{
        // Does nothing when either argument is null. An existing file at the path is overwritten.
        if(masterKey != null && databaseName != null){   
            try(BufferedWriter writer = new BufferedWriter( new FileWriter( PassTrixDBOnPremUtil.NEW_MSSQL_MASTERKEY_PATH.toString() ) )) {
                writer.write("#DATABASE NAME : "+databaseName);
                writer.write("\n#GENERATED ON : "+new Date());
                writer.write("\nMASTERKEY="+(doEncryption ? PasstrixCryptoUtil.encryptStandAlone(masterKey) : masterKey));
                // Records whether the MASTERKEY value above is encrypted, so a reader knows
                // whether to decrypt it.
                writer.write("\nENCRYPTION_STATUS="+doEncryption);
            }catch(Exception exception){
                // Write errors are logged and passed on, as the key would otherwise be lost.
                LOGGER.log(Level.INFO,"Error writing master key : {0}",exception.getMessage());
                throw exception;
            }
        }
    }

    /**
     * Copies the contents of one file to another.
     *
     * @param src The source file to be copied.
     * @param target The target file where the contents will be copied.
     * @throws IOException If an I/O error occurs during the file copy.
     */

    public static void copyFileTo(File src,File target) throws IOException{
        // Copies character by character in the platform default charset, overwriting the target.
        FileReader inStream;
        FileWriter out;
        inStream = new FileReader(src);
        out = new FileWriter(target);
        int counter;
        while ((counter = inStream.read()) != -1) {
            out.write(counter);
        }
        inStream.close();
        out.close();
    }

    /**
     * Creates a new database with the specified parameters.
     *
     * @param server The server where the database will be created.
     * @param port The port number used to connect to the server.
     * @param instanceName The instance name of the SQL server.
     * @param username The username for authentication.
     * @param password The password for authentication.
     * @param prefix The name of the new database.
     * @param masterkey The master key to secure the database.
     * @param connectionProperties Additional connection properties.
     * @return true if the database and master key are created successfully, false otherwise.
     * @throws Exception If an error occurs during the database creation process.
     */

    public static boolean createDB(String server ,String port ,String instanceName, String username , String password ,  String prefix ,String masterkey, String connectionProperties) throws Exception{
        // Returns true when the database is created, or already exists and no master key was asked
        // for. Returns false when it exists and a master key was asked for. Other SQL errors are
        // rethrown as a plain Exception that carries only the message.
        boolean message = true;
        String mkey;
        // Bracket quoting keeps the name a single identifier: "a]b" becomes "[a]]b]".
        String consoledb = "create database "+quoteIdentifier(prefix);
        LOGGER.log(Level.INFO,"Query to create database : {0} ",consoledb);
        QueryUtil quObj=null;
        try{
            MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
            properties.setHostName( server );
            properties.setPort( port );
            properties.setInstanceName( instanceName );
            properties.setUserName( username );
            properties.setPassword( password );
            properties.setSSL( true );
            properties.setConnectionProperties( connectionProperties );
            quObj = MSSQL.constructQueryUtilObject( properties );
            // The result of execute only decides whether success is logged.
            if(quObj.execute(consoledb)){
                LOGGER.log(Level.INFO,"Database {0} created sucessfully",prefix);
            }

            if(masterkey!=null){
                // A second connection, this time naming the new database, so that connectors
                // without USE support still run the key statement inside it.
                properties.setDatabaseName( prefix );
                quObj = MSSQL.constructQueryUtilObject( properties );
                // Single quotes are doubled so the key stays inside the string literal
                mkey = MSSQL.prefixUseCommand(prefix,"create master key encryption by password='"+masterkey.replace("'", "''")+"'");
                if(quObj.execute(mkey)){
                    LOGGER.log(Level.INFO,"Master key created sucessfully");
                }
            }
        }catch(SQLException sqlEx){
            LOGGER.log(Level.INFO,"Exception while creating DB/Masterkey : {0}",sqlEx.getMessage());
            // Decided by message text: any SQL error whose message contains "already exists" is
            // treated as work already done.
            if(sqlEx.getMessage().contains("already exists")){
                if(masterkey!=null){
                    message = false;
                }
            }else{

                LOGGER.log(Level.INFO,"Error occurred : {0}",sqlEx.getMessage());
                message = false;
                throw new Exception(sqlEx.getMessage());
            }
        }finally{
            if (quObj != null) {
                quObj.safeClose();
            }
        }
        return message;
    }

    /**
     * Checks if a database server is running and available for connection.
     *
     * @param stype The type of database server to check (only "mssql" is supported).
     * @param server The server address where the database is hosted.
     * @param instanceName The name of the database instance (if applicable).
     * @param port The port number on which the database server is running.
     * @param user The username for authentication.
     * @param pword The password for authentication.
     * @param connectionProperties Additional connection properties in key=value;key=value format.
     * @return true if the database server is running and accessible, false otherwise.
     * @throws Exception If an error occurs during the connection attempt.
     */

    public static boolean isDBServerRunning(String stype,String server , String instanceName,String port, String user , String pword, String connectionProperties) throws Exception{
        // Any type other than "mssql" leaves the URL null, so the connection attempt fails and
        // false is returned.
        boolean isRunning = true;
        String dbUrl = null;
        Properties connectionProps = new Properties();
        
        if("mssql".equals(stype)) {
            // Same domain split as in constructQueryUtilObject. It is repeated here because this
            // method connects through DriverManager directly.
            String[] domainAndUserName = MSSQL.splitDomainAndUserName(user);
            String domain = domainAndUserName[0];
            user = domainAndUserName[1];
            MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
            properties.setHostName(server);
            properties.setPort(port);
            properties.setInstanceName(instanceName);
            properties.setUserName(user);
            properties.setPassword(pword);
            properties.setDomain(domain);
            properties.setSSL(true);
            dbUrl = MSSQL.constructConnectionURL(properties);
            connectionProps.setProperty("user", user);
            connectionProps.setProperty("password", pword);
            constructConnectionProperties(connectionProps, connectionProperties);
        }

        Connection conn = null;
        // Any failure to connect, whatever the cause, reports the server as not running. The
        // connection is only a probe and is closed at once.
        try{
            conn = DriverManager.getConnection(dbUrl,connectionProps);
        }catch(Exception e){
            return false;
        }finally{
            if(conn != null && !conn.isClosed() )
                conn.close();
        }
        return isRunning;
    }



    /**
     * Deletes the rows from the SeqGenState table for the specified database.
     *
     * @param hostname The hostname of the database server.
     * @param port The port number of the database server.
     * @param instanceName The instance name of the SQL Server.
     * @param username The username for authentication.
     * @param password The password for authentication.
     * @param database The database name.
     * @param connectionProperties Connection properties for the database connection.
     * @throws Exception if an error occurs during the delete process.
     */

    public static void deleteSeqGenRows(String hostname, String port, String instanceName, String username , String password , String database, String connectionProperties) throws Exception{
        // Created up front so the finally block always has an object to close.
        QueryUtil quObj=new QueryUtil();
        try{
            MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
            properties.setHostName( hostname );
            properties.setPort( port );
            properties.setInstanceName( instanceName );
            properties.setUserName( username );
            properties.setPassword( password );
            properties.setDatabaseName( database );
            properties.setSSL( true );
            properties.setConnectionProperties( connectionProperties );
            quObj = MSSQL.constructQueryUtilObject( properties );
            String query = MSSQL.prefixUseCommand(database,"DELETE from SeqGenState");
            quObj.execute( query );
        }catch(Exception ex){
            // The original cause is printed but not chained into the thrown exception.
            ex.printStackTrace();
            throw new Exception("Error while deleting SeqGenState rows from slave database");
        }finally{
            quObj.safeClose();
        }
    }

    /**
     * Constructs connection properties from a semicolon-separated string.
     *
     * @param propsObj The Properties object to set the properties in.
     * @param propsStr The string containing the connection properties in key=value format.
     */

    public static void constructConnectionProperties(Properties propsObj,String propsStr) {
        // A null or empty string adds nothing. Example: "loginTimeout=30;applicationName=x" sets
        // two properties. Each entry needs an '='. Text after a second '=' is dropped, and an
        // entry without one throws ArrayIndexOutOfBoundsException.
        if(propsStr != null && !"".equals(propsStr)) {
            Arrays.stream(propsStr.split(";")).forEach(property -> {
                String[] tempArr = property.split("=");
                propsObj.setProperty(tempArr[0], tempArr[1]);
            });
        }
    }

    /**
     * Bracket-quotes an identifier and doubles any ']'. Null stays null.
     */
    private static String quoteIdentifier(String name) {
        return name == null ? null : "[" + name.replace("]", "]]") + "]";
    }

    /**
     * Validates whether a given connection property is allowed.
     *
     * @param connection_properties The connection property to validate.
     * @return true if the connection property is valid, false if it is in the list of not allowed properties.
     */

    public static boolean isValidConnectionProperty(String connection_properties) {
        // Null or empty counts as valid. Otherwise the check ignores case, so "ENCRYPT=false" is
        // refused.
        return connection_properties == null || "".equals(connection_properties) || !NOT_ALLOWED_PROPERTIES.stream().anyMatch(connection_properties.toLowerCase()::contains);
    }

}
