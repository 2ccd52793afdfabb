/*
 * Builds a replication package for a secondary server or a read-only (RO) server from the command
 * line. main checks the lock file, the argument count and the edition, then calls replicate.
 * replicate reads the database type from database_params.conf, forces the StartDBServer config
 * property to true, opens a database connection and runs isPackCreationAllow before building the
 * zip. A first argument of "ro" selects the read-only path; any other value is taken as the
 * primary server name. doDBOperation relies on the static queryExecuter, so it must run only after
 * replicate has created and connected it.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.logging.LoggerUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HAReplicationPack {
	
	private static Logger log = Logger.getLogger(HAReplicationPack.class.getName());
	/**
	 * Shared by replicate and doDBOperation; replicate creates it anew on each call and stops it
	 * in its finally block.
	 */
	protected static StandAloneQueryExecuter queryExecuter=null;
	/**
	 * userName, passwd and slotName are used only on the "ro" path; main passes null for the HA
	 * path. Failures inside the try do not reach the caller. A RuntimeException from a check is
	 * printed by its message, and any other Exception is reported as the server still running.
	 * Errors from the steps before the try, such as reading database_params.conf, do propagate.
	 */
	public static void replicate(String primaryServer,String secondaryServer, String userName , String passwd , String slotName) throws Exception
	{
		String homeDir 	= PasstrixliteUtil.getSystemProperty("server.home");
		Date today 		= Calendar.getInstance().getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
		String datenewformat 	= formatter.format(today);
		// The yyMMdd format gives each day its own name, e.g. "/logs/replication-" followed by two
		// digits each for year, month and day.
		String logFileName 		= "/logs/replication" + "-" + datenewformat + ".txt";
		String logFile 			= homeDir + logFileName;
		LoggerUtil.initLog("replication", 0L, false);
		int dbType = getOldDBType();
		// The earlier StartDBServer value is saved before it is forced to true, so the finally
		// block can put back false; any other earlier value, including null, leaves it true.
		String oldProp = ServerUtil.getCustomerConfProb(homeDir,"StartDBServer");
		ServerUtil.updateCustomerConfProp(homeDir,"StartDBServer", true);
		
		try
		{
			// A checked exception from here or any later step falls into the generic catch below,
			// which tells the user to stop the server.
			Starter.checkShutdownListenerPort();

			queryExecuter = new StandAloneQueryExecuter();
			// Only type 2 opens a connection here, as super user on the "ro" path and as the plain
			// user otherwise. For type 1 the executer object is still created, so the finally
			// block calls stopDBAndCloseConnection on it.
			if(dbType == 2)
			{			
				if("ro".equals(primaryServer))
				{
					StandAloneQueryExecuter.initializeDBConnectionWithSuperUser();	
				}
				else {
					StandAloneQueryExecuter.initializeDBConnection();						// Start the postgres db
				}	
			}
		
			// Runs before any database update or zip, so a refused environment changes nothing;
			// its RuntimeException message is what the first catch prints.
			isPackCreationAllow(primaryServer,secondaryServer,dbType);
			if("ro".equals(primaryServer)) {
				ConsoleOut.println("\nCreating RO server package.\n");
			}
			else {
				ConsoleOut.println("\nCreating high availability slave package.\n");
			}
			if (dbType == 1) {
				String message = StandAloneUtils.CreateHAReplicationZip(secondaryServer);
				// Only the exact result "SUCCESS" prints the location; any other result, including
				// null, prints nothing.
				if(message != null && message.equals("SUCCESS"))
				{
					ConsoleOut.println("\nHigh availability slave package HAPack.zip is available in "+homeDir+File.separator+"replication directory."+"\nMove and extract the zip file under "+StandAloneUtils.prod_name+" installation directory of "+secondaryServer+" (secondary server).\n");
				}
			}else if(dbType == 2) {
				
				if("ro".equals(primaryServer))
				{
					String message = StandAloneUtils.CreatePgsqlHAZip(primaryServer,secondaryServer,userName,passwd,slotName);			
					if (message != null && "SUCCESS".equals(message)) {
						ConsoleOut.println("\n RO Server ROPack.zip is available in "+homeDir+File.separator+"replication directory."+"\nMove and extract the zip file under "+StandAloneUtils.prod_name+" installation directory of "+secondaryServer+" (RO server).\n");
					}
				}
				else {
					// The HA path updates the ptrx_highavailability row and clears
					// rr_pending_changes before the zip is built; an error here is rethrown, so no
					// zip is created.
					doDBOperation(primaryServer,secondaryServer);
					String message = StandAloneUtils.CreatePgsqlHAZip(primaryServer,secondaryServer);			
					if (message != null && message.equals("SUCCESS")) {
						ConsoleOut.println("\nHigh availability slave package HAPack.zip is available in "+homeDir+File.separator+"replication directory."+"\nMove and extract the zip file under "+StandAloneUtils.prod_name+" installation directory of "+secondaryServer+" (secondary server).\n");
					}
				}	
			}else{
				// Reached when getOldDBType returned 3, meaning an unrecognised URL or a missing
				// url or password.
				ConsoleOut.println("\nDatabase is not supported.\n");
			}
		}
		catch (RuntimeException exception) 
		{
			ConsoleOut.println(exception.getMessage());
			log.log(Level.WARNING, exception.getMessage(),exception);
		}
		catch (Exception e) 
		{
			log.log(Level.INFO, "Replication Error : " +
				StandAloneUtils.prod_name + " server is running. Stop the server and then run this script.");
			log.log(Level.SEVERE, e.getMessage(), e);			
			ConsoleOut.println("Stop the server and then run this script." + "\n");
		}
		finally
		{
			if(queryExecuter != null)
			{
				queryExecuter.stopDBAndCloseConnection();
			}
			// Only an explicit "false" is restored; this runs even when a check threw.
			if("false".equals(oldProp))
			{
				ServerUtil.updateCustomerConfProp(homeDir,"StartDBServer", false);		
			}
		}	
	}
	
	private static int getOldDBType() throws Exception
	{
		String homeDir 	= PasstrixliteUtil.getSystemProperty("server.home");	
		File src = new File(homeDir + File.separator + "conf" + File.separator
                                + "database_params.conf");
		Properties prop = new Properties();
		prop.load(new FileInputStream(src));
		String url = prop.getProperty("url");
		String pwd = prop.getProperty("password");
		if(url != null && pwd != null && url.indexOf("mysql") != -1)
		{
			return 1;
		}
		else if(url != null && pwd != null && url.indexOf("postgresql") != -1)
		{
			return 2;
		}
		else
		{
			return 3;
		}
	}
	
	/** 
	 * Method to check if the high availability slave package creation for the first time is allowed or not..
	 * @param primaryServer
	 * @param secondaryServer
	 * @param dbType
	 * @throws Exception
	 */

	public static void isPackCreationAllow(String primaryServer,String secondaryServer,int dbType) throws Exception
	{
		// Both lookups resolve secondaryServer. Only a null IP stops the "ro" path here; a null
		// host name is passed into the criteria below.
		String RO_IP_ADDRESS=HAUtils.getIPV4Address(secondaryServer);
		String HOST_NAME=HAUtils.getHostName(secondaryServer);
		
		if("ro".equals(primaryServer) && RO_IP_ADDRESS == null){
			throw new RuntimeException("unable to fetch IP address");
		}
		
		Boolean isHAEnabled=ServerUtil.isHAPgsqlEnabled();
		Boolean isSDMS=ServerUtil.isSingleDBMultiServerEnabled();
		
		// Both counts use enabled rows only and are computed for every caller, though only the
		// "ro" branch reads them.
		Criteria criteria= new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"),"sdms",22);
		criteria=criteria.and (new Criteria(Column.getColumn("Ptrx_ServerInfo", "OPERATIONS"), "enabled", 0));//operation is enabled
		int sdmscount = getRowCount("Ptrx_ServerInfo",criteria,"SERVERID");
		
		Criteria criteria1= new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"),"roserver",0);//server_type equal to roserver 
		criteria1=criteria1.and (new Criteria(Column.getColumn("Ptrx_ServerInfo", "OPERATIONS"), "enabled", 0));//operation is enabled
		int roserverCount = getRowCount("Ptrx_ServerInfo",criteria1,"SERVERID");
		

		// For a non-ro primary the only refusals are HA already enabled or application scaling
		// enabled.
		if(!("ro".equals(primaryServer))) 
		{
			if(isHAEnabled)
			{
				throw new RuntimeException("PostgreSQL High Availability is already configured in your environment. ");
			}
			if (isSDMS)
			{
			    throw new RuntimeException("Application Scaling is currently configured in your environment. Please disable Application Scaling before proceeding with the setup pack creation for high availability configuration using ");
			}
		}

		if(("ro".equals(primaryServer)))
		{
			// With "ro" and any dbType other than 2, none of these checks run.
			if(dbType == 2)
			{
				if(HAUtils.isHAConfirued())
				{
					throw new RuntimeException("PostgreSQL High Availability is already configured in your environment."); 
				}
					//look up existing server entries by IP address or host name
			     	Criteria crit =  new  Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), RO_IP_ADDRESS,0);
			    	Criteria crit1 = new  Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), HOST_NAME,0);
			    	Criteria crit2 = crit1.or(crit);
			    	// One fetch returns rows whose SERVER_DNS equals either the IP or the host
			    	// name; getRow then picks a matching row for each criterion separately.
			    	DataObject dataObject1 =  DataAccess.get("Ptrx_ServerInfo",crit2);	
			    	if(!dataObject1.isEmpty())
			    	{
			    		//IP address
				    	Row ro_ip_address =dataObject1.getRow("Ptrx_ServerInfo",crit);
				    	if(ro_ip_address!=null) {
					    	String Server_Type=ro_ip_address.getString("SERVER_TYPE");
					    	String Operation=ro_ip_address.getString("OPERATIONS");
						    	// A row at that IP refuses only when it is an enabled roserver
						    	// entry; e.g. an enabled sdms row at the same IP passes this test.
						    	if(("roserver".equals(Server_Type))&&("enabled".equals(Operation))) {
								    throw new RuntimeException("A Read-Only server configuration already exists for the IP address "+secondaryServer);
						    	}
				    	}
		            	//Host name already used by an sdms server
				    	Row ro_host_name =dataObject1.getRow("Ptrx_ServerInfo",crit1);
				    	if(ro_host_name!=null) {
					       	String Server_Type=ro_host_name.getString("SERVER_TYPE");
					       	String Operation	=ro_host_name.getString("OPERATIONS");
					    	// The host-name row refuses when its type contains "sdms" and it is
					    	// enabled, so a host already used by a secondary server cannot become
					    	// the RO server.
					    	if((Server_Type.contains("sdms"))&&("enabled".equals(Operation))) {
								    throw new RuntimeException("The DNS name  "+HOST_NAME+" is already mapped to a secondary server.");
					    	}
				    	}
			    	}
					    // With HA enabled, a single enabled roserver row is enough to refuse.
					    // Without HA, application scaling refuses only when the database is not
					    // the bundled one.
					    if(isHAEnabled) //if ha is enabled
					    {
					    	if(roserverCount >= 1)
					    	{
					    		throw new RuntimeException("A Read-Only server is already configured in your environment. Please remove the existing Read-Only server configuration before proceeding with the setup pack creation for another.");
					    	}
					    } 
					    else if((!RelationalAPI.getInstance().getDBAdapter().isBundledDB()))
					    {	 
					    	if (isSDMS)
							{
							    throw new RuntimeException("Application Scaling is currently configured in your environment. Please disable Application Scaling before proceeding with the setup pack creation for high availability configuration using .");
							} 
					    }
						// Entered only when neither HA nor scaling is on and more than one enabled
						// sdms row exists; e.g. sdmscount 2 throws at the first test.
						if ((!isHAEnabled && !isSDMS) && sdmscount > 1)/*no sdms and ha*/
						{			   
							if(sdmscount >= 2)//sdms count greaterthan 1
							{
								throw new RuntimeException("he number of secondary servers in your environment exceeded the allowed limit. Please remove the additional secondary server configurations before proceeding with the setup pack creation for the read-only server.");
							}
							else if (sdmscount == 1)
							{					
								//sdms count =1
							}
							else if(roserverCount >= 1)
							{
								throw new RuntimeException("A Read-Only server is already configured in your environment. Please remove the existing Read-Only server configuration before proceeding with the setup pack creation for another.");
							}	
						}
				}
		}
	}

	/**
	 * Runs SELECT COUNT(colName) over tableName filtered by criteria and returns the first column
	 * of the first row. A null DataSet gives 0. Failures are logged and rethrown unchanged, and
	 * try-with-resources closes the DataSet and the SelectQueryUtil either way.
	 */
	private static int getRowCount(String tableName, Criteria criteria, String colName) throws Exception {
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		query.addSelectColumn(new Column(tableName, colName).count());
		query.setCriteria(criteria);
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query)){
			if (dataSet != null) {
				dataSet.next();
				return dataSet.getInt(1);
			}
		} catch (Exception exception) {
			log.log(Level.SEVERE, exception.getMessage(), exception);
			throw exception;
		}
		return 0;
	}
	
	/**
	 * Treats the file bin/.lock under server.home as proof that the server is running. An
	 * exception here is printed and counted as not running, so main goes on.
	 */
	private static boolean checkServerRunning() throws Exception
	{
		boolean isServerRunning = false;
		try
		{
			String serverhome = PasstrixliteUtil.getSystemProperty("server.home");
			File file = new File(
					serverhome + File.separator + "bin" + File.separator + ".lock");

			if (file.exists()) {
				isServerRunning = true;
			}			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			isServerRunning = false;
		}
		return isServerRunning;		
	}

    /**
     * With two or more arguments the call goes to replicate. "ro" needs exactly five arguments:
     * ro, RO address, replication user, password and slot name; any other first argument uses only
     * the first two. One argument prints the RO usage and none prints the HA usage. Every handled
     * outcome, including refusals, exits with 0.
     */
    public static void main(String [] args)
	{
		try
		{
			String osname = PasstrixliteUtil.getSystemProperty("os.name");		
			boolean isWindows = false;
			osname = osname.toLowerCase();
			if(osname.indexOf("windows") != -1)
			{
				isWindows = true;
			}

			if(checkServerRunning())
			{
                ConsoleOut.println("\n" + StandAloneUtils.prod_name + " server is running. Stop the server and try again.\n");
                return;
			}
			
			// Unlike the branch below, this one tests args for null first.
			if(args!=null && args.length > 1)
			{
				String primaryServer=args[0];
				String secondaryServer=args[1];	
				if("ro".equals(primaryServer))
				{
					if(args.length == 5)
					{
						// The edition check comes before the slave check, so an unsupported
						// edition reports the upgrade message even on a slave.
						if(Roles.FeatureRole.get("HighAvailability").isEditionSupported())
						{
							if(StandAloneUtils.IS_SLAVE){
								ConsoleOut.println("RO Server pack creation is not allowed in RO server.");
							}
							else
							{
								String userName = args[2];
								String passwd 	= args[3];
								String slotName = args[4];

								replicate(primaryServer,secondaryServer,userName,passwd,slotName);
							}
						}
						else
						{
							ConsoleOut.println("Upgrade to Premium or Enterprise edition to avail this feature. "
										+ "Contact support@vendor.example for more details.");
						}
					}
					else
					{
						if(isWindows)
						{
							ConsoleOut.println("Usage: Specify RO server ip address, Username of the replication user, Password of that user and Slot name for the RO server as argument.\n\nExample: ROSetup.bat <IP Address of RO server> <UserName of the replication user> <Password of the replication user> <Slot name of the RO server>");        
						}
						else
						{
							ConsoleOut.println("Usage: Specify RO server ip address, Username of the replication user, Password of that user and Slot name for the RO server as argument.\n\nExample: ROSetup.sh <IP Address of RO server> <UserName of the replication user> <Password of the replication user> <Slot name of the RO server>");        
						}				
					}
				}
				else
				{
					if(Roles.FeatureRole.get("HighAvailability").isEditionSupported())
					{
						if(StandAloneUtils.IS_SLAVE)
						{
							ConsoleOut.println("HA Replication is not allowed in secondary server."); 
						}
						else
						{
							replicate(primaryServer,secondaryServer,null,null,null);
						}
					}
					else
					{
					    ConsoleOut.println("Upgrade to Premium or Enterprise edition to avail this feature. "
										+ "Contact support@vendor.example for more details.");
					}
				}	
				
			}
			else if(args.length == 1)
			{
				if(isWindows)
				{
					ConsoleOut.println("Usage: Specify RO server ip address, Username of the replication user, Password of that user and Slot name for the RO server as argument.\n\nExample: ROSetup.bat <IP Address of RO server> <UserName of the replication user> <Password of the replication user> <Slot name of the RO server>");        
				}
				else
				{
					ConsoleOut.println("Usage: Specify RO server ip address, Username of the replication user, Password of that user and Slot name for the RO server as argument.\n\nExample: ROSetup.sh <IP Address of RO server> <UserName of the replication user> <Password of the replication user> <Slot name of the RO server>");        
				}
			}
			else
			{
				if(isWindows)
				{
					ConsoleOut.println("Usage: Specify Fully Qualified Domain Name(FQDN) of Primary server and Secondary server as argument.\n\nExample: HASetup.bat <FQDN of Primary server> <FQDN of Secondary server>");        
				}
				else
				{
					ConsoleOut.println("Usage: Specify Fully Qualified Domain Name(FQDN) of Primary server and Secondary server as argument.\n\nExample: sh HASetup.sh  <FQDN of Primary server> <FQDN of Secondary server>");        
				}
			}
			System.exit(0);
		}
		catch (Exception e) 
		{
			// Logged at FINEST, so with default logging levels the failure shows only as exit
			// status 1.
			log.log(Level.FINEST, e.getMessage(),e);
			System.exit(1);
		}
	}
    
    /**
     * Sets db.home to the pgsql folder under server.home, then uses the connection already opened
     * by replicate. It points the ptrx_highavailability row with notify_id 2 at secondaryServer,
     * both names and both ports. It clears rr_pending_changes only when the database metadata
     * reports that table.
     */
    public static void doDBOperation(String primaryServer,String secondaryServer) throws Exception{
    	System.setProperty("db.home", PasstrixliteUtil.getSystemProperty("server.home") + "/pgsql");
    	Connection conn = null;
    	ResultSet resultSet = null;
    	String query = null;
    	ArrayList<Object> args = new ArrayList<Object>();
    	try{
    		conn = queryExecuter.getDBConnection();
    		ConsoleOut.println("Going to update Secondary server details........ \n");
    		query = "update ptrx_highavailability set servername=?,instancename=?,serverport=?,instanceport=? where notify_id=?";
    		ArrayList<Object> updateValueArgs = new ArrayList<Object>();
    		updateValueArgs.add(secondaryServer);
    		updateValueArgs.add(secondaryServer);
    		// The local server port is written for both serverport and instanceport.
    		updateValueArgs.add(StandAloneUtils.getServerPort());
    		updateValueArgs.add(StandAloneUtils.getServerPort());
    		updateValueArgs.add(2);
    		queryExecuter.executeUpdate(query, updateValueArgs);
    		ConsoleOut.println("Secondary server details updated. \n");
    		// Looks up the table by exact lowercase name. The loop returns on the first match, so
    		// its body runs at most once, and the "not present" line prints only when nothing
    		// matched.
    		resultSet = conn.getMetaData().getTables(null, null, "rr_pending_changes", null);
    		while(resultSet.next()){
    			ConsoleOut.println("\nGoing to clear rr_pending_changes table entries...........");
    			query = "truncate table rr_pending_changes";
    			// The empty args list is passed because neither statement takes parameters.
    			queryExecuter.execute(query, args);

    			query = "vacuum rr_pending_changes";
    			queryExecuter.execute(query, args);
    			ConsoleOut.println("rr_pending_changes table entries cleared. \n");
    			return;
    		}
    		ConsoleOut.println("rr_pending_changes table is not present.");
    	}catch(Exception e){
    		// Any failure, including one in the update, prints this same rr_pending_changes
    		// message; the RuntimeException keeps the original message, which replicate's first
    		// catch prints again.
    		ConsoleOut.println("Exception occurred while clearing rr_pending_changes table entries. Please check the logs and clear the entries present in the rr_pending_changes table.");
    		log.log(Level.INFO, e.getMessage(), e);
    		// The error is passed on, so this finally and the one in replicate still run.
    		// StartDBServer is restored and stopDBAndCloseConnection is called there.
    		throw new RuntimeException(e.getMessage(), e);
    	}finally{
    		if(conn != null){
    			conn.close();
    		}
    		if(resultSet != null){
    			resultSet.close();
    		}
    	}
    }
    

}
