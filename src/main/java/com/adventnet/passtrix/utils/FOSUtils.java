/*
 * Startup and configuration helpers for a failover service. Most methods read plain-text files
 * under the server home, which is server.dir when that property holds a real value and server.home
 * otherwise. getFailoverServiceDetails parses fos/conf/fos.conf and fos/conf/fosagent.conf into a
 * Properties of master, standby and common addresses. checkValidStart first confirms the Windows
 * service is running, then uses those details to refuse startup when the common IP answers from
 * another host. The check methods throw to stop startup, while the readers log failures at INFO
 * and fall back to null or false.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.role.Roles;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.clustering.util.MyProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FOSUtils {
	
	private static Logger log = Logger.getLogger(FOSUtils.class.getName());
	
	/**
	 * Opens the named file for buffered reading. On any failure it logs and returns null, so a
	 * caller's next readLine throws a NullPointerException, which that caller's own catch block
	 * handles.
	 */
	private static BufferedReader getBufferedReader(String filename){
		
	    File file = null;
	    FileReader fr = null;
	    BufferedReader br = null;
	    try{
	         file = new File(filename);
	        fr = new FileReader(file);
	         br = new BufferedReader(fr);
	        return br; 
	    }
	    catch (Exception exp){
	    	log.log(Level.INFO, "Exception when getting BufferedReader for the file :" + filename, exp);
	    	return null;
	    }
	}
	/**
	 * Opens the file through FileWriter, which truncates an existing file at once. Anything still
	 * needed from the file must be read before this call. On failure it logs and returns null.
	 */
	private static BufferedWriter getBufferedWriter(String filename){
		
	    File file = null;
	    FileWriter fw = null;
	    BufferedWriter bw = null;
	    try{
	         file = new File(filename);
	        fw = new FileWriter(file);
	         bw = new BufferedWriter(fw);
	        return bw; 
	    }
	    catch (Exception exp){
	        log.log(Level.INFO, "Null value returned for BufferedWriter for the file :" + filename, exp);
	        return null;
	    }
	}
	/**
	 * Null-tolerant close for finally blocks. Callers have often closed the reader already, and
	 * closing a closed BufferedReader again has no effect.
	 */
	private static void safeClose(BufferedReader br) {
		if (br != null) {
			try {
			    br.close();
			} catch (IOException e) {
			    log.log(Level.INFO,e.getMessage(),e);
			}
		}
	}
	private static void safeClose(BufferedWriter bw) {
		if (bw != null) {
			try {
			    bw.close();
			} catch (IOException e) {
			    log.log(Level.INFO,e.getMessage(),e);
			}
		}
	}
	/**
	 * True only for a non-null value that is neither the literal text "null" nor empty. This is
	 * how an unusable server.dir is passed over in favour of server.home.
	 */
	private static boolean isValid(Object value) {
	    return value != null && ! value.equals("null") && ! value.equals("");
	}
	
	/**
	 * Returns null both when pmp.FOSService is not set at all and when reading either file fails,
	 * so callers must expect a null result.
	 */
	public static Properties getFailoverServiceDetails() {
		
	    Properties fosDetails = null;
	    String fosconf = null;
	    String fosconfFolder = null;
	    String serverhome = null;
	    String publicIP = null;
	    String clusterName = null;
	    String peerIP = null;
	    String currentIP = null;
	    String separator = null;
	    String temp = null;
	    String serverState = null;
	    String fosagentconf = null;
	    String fosagentconfFolder = null;
	    String isMaster = "true";
	    BufferedReader br = null;
	    try {
	        if (PasstrixliteUtil.getSystemProperty("pmp.FOSService") != null) {
	            serverhome = isValid(PasstrixliteUtil.getSystemProperty("server.dir")) ? PasstrixliteUtil.getSystemProperty("server.dir") : PasstrixliteUtil.getSystemProperty("server.home");
	            separator = File.separator;
	            fosconfFolder = serverhome + separator + "fos" + separator + "conf" + separator;
	            fosconf = fosconfFolder + "fos.conf";
	            br = FOSUtils.getBufferedReader(fosconf);
	            // An empty fos.conf makes this first readLine return null, and the trim then
	            // throws into the catch below, giving a null result. Only this first line is
	            // trimmed; later lines are matched as read.
	            temp = br.readLine().trim();
	            publicIP = "";
	            clusterName = StandAloneUtils.getMSSQLDBHostName();
	            peerIP = "";
	            serverState = "";
	            while (temp != null) {
	                // Keys are matched by prefix on the raw line, and this key needs exactly one
	                // space before the equals sign. A line written as clustering.fos.publicIP=...
	                // is ignored, and publicIP stays empty.
	                if (temp.startsWith("clustering.fos.publicIP =")) {
	                    publicIP = temp.substring(temp.indexOf("=") + 1).trim();
	                } else if (temp.startsWith("clustering.fos.slave.masterURL") && temp.lastIndexOf(":") != -1) {
	                    peerIP = temp.substring(temp.lastIndexOf("/") + 1, temp.lastIndexOf(":")).trim();
	                } else if (temp.startsWith("clustering.fos.mode")) {
	                    // Whatever follows the first equals sign becomes the mode. Only the exact
	                    // value slave is acted on below.
	                    serverState = temp.substring(temp.indexOf("=") + 1).trim();
	                }
	                temp = br.readLine();
	            }
	            br.close();
	            fosagentconfFolder = serverhome + separator + "fos" + separator + "conf" + separator;
	            fosagentconf = fosagentconfFolder + "fosagent.conf";
	            br = FOSUtils.getBufferedReader(fosagentconf);
	            temp = br.readLine().trim();
	            
	            currentIP = "";
	            while (temp != null) {
	                // nodeId names this machine. If any key here or above repeats, its last
	                // occurrence wins.
	                if (temp.startsWith("nodeId =")) {
	                    currentIP = temp.substring(temp.indexOf("=") + 1).trim();
	                }
	                temp = br.readLine();
	            }
	            br.close();
	            publicIP = publicIP == null ? "" : publicIP;
	            peerIP = peerIP == null ? "" : peerIP;
	            currentIP = currentIP == null ? "" : currentIP;
	            // nodeId is this host and masterURL points at the peer. On a slave the two are
	            // swapped, so MASTERIP stays the master's address and STANDBYIP the standby's, and
	            // ISMASTER turns false.
	            if (serverState.equals("slave")) {
	                String tem = currentIP;
	                currentIP = peerIP;
	                peerIP = tem;
	                isMaster = "false";
	            } 
	            fosDetails = new Properties();
	            fosDetails.put("MASTERIP", currentIP);
	            fosDetails.put("STANDBYIP", peerIP);
	            fosDetails.put("COMMONIP", publicIP);
	            // CLUSTERHOST comes from the MSSQL database host name, not from either conf file.
	            fosDetails.put("CLUSTERHOST", clusterName);
	            fosDetails.put("ISMASTER", isMaster);
	        }
	    } catch (Exception e) {
	    	log.log(Level.INFO,"Exception occured while reading Failover Service details : " + e.getMessage(), e);
	        return null;
	    } finally {
	    	FOSUtils.safeClose(br);
	    }
	    return fosDetails;
	}

	/**
	 * Stops startup when the license edition no longer supports the FailoverService feature but
	 * the pmp.FOSService system property is still ON. If the edition supports the feature, nothing
	 * is checked.
	 */
	public static void checkUninstallFOSService() throws Exception {
		
		boolean uninstallFlag = false;
		if(!Roles.FeatureRole.get("FailoverService").isEditionSupported()){
			uninstallFlag = checkFOSConfiguredSystemProp();
		}
		if(uninstallFlag){
            log.log(Level.INFO, "You have downgraded your license or the product has been moved to free edition. Failover Service is configured, try to restart the server"
                    + " after running {prod-home}\\bin\\uninstallFOS.bat.");
            ConsoleOut.println("\nYou have downgraded your license or the product has been moved to free edition. Failover Service is only available in the Enterprise edition of PMP." +
	                " To start the server, uninstall Failover service by executing {prod-home}\\bin\\uninstallFOS.bat and retry.\n");
            throw new Exception("You have downgraded your license or the product has been moved to free edition. Failover Service is only available in the Enterprise edition of PMP." +
            		" To start the server, uninstall Failover service by executing {prod-home}\\bin\\uninstallFOS.bat and retry.");
		}
	}
	
	/**
	 * Case-sensitive: only the exact value ON counts, so a lowercase on or a missing property
	 * gives false.
	 */
	public static boolean checkFOSConfiguredSystemProp() {
		
		String fosService = PasstrixliteUtil.getSystemProperty("pmp.FOSService");
		if(fosService != null && fosService.equals("ON")){
			return true;
		}
		return false;
	}

	/**
	 * Unlike checkFOSConfiguredSystemProp, this reads conf/system_properties.conf from disk rather
	 * than the loaded system properties. A line matches only when written as pmp.FOSService=ON
	 * with no spaces. An unreadable or empty file is logged and yields false.
	 */
	public static boolean checkFOSConfigured() {
	    String serverhome = isValid(PasstrixliteUtil.getSystemProperty("server.dir")) ? PasstrixliteUtil.getSystemProperty("server.dir") : PasstrixliteUtil.getSystemProperty("server.home");
	    String separator = File.separator;
	    String confFolder = serverhome + separator + "conf" + separator;
	    String systemProps = confFolder + "system_properties.conf";
	    BufferedReader br = null;
	    boolean fosServiceInstalled = false;
	    try {
	        br = FOSUtils.getBufferedReader(systemProps);
			String temp = br.readLine().trim();
		    while (temp != null) {
		    	if (temp.startsWith("pmp.FOSService=ON")) {
		    		fosServiceInstalled = true;
		        }
		        temp = br.readLine();
		    }
		    br.close();
	    } catch (Exception exp) {
	    	log.log(Level.INFO,"Error in reading " + systemProps + ". The exception is " + exp, exp);
	    }finally {
	    	FOSUtils.safeClose(br);
	    }
	    return fosServiceInstalled;
	}
	
	/**
	 * Does nothing unless pmp.FOSService is ON. Otherwise it runs two checks in order and throws
	 * on the first that fails: the Windows service named in fosagent.conf must be running, and the
	 * common IP must not answer from another host.
	 */
	public static void checkValidStart() throws Exception {
		
		if(checkFOSConfiguredSystemProp()){
			// retCode stays 0 if the query cannot be run, so a failure to check is treated like a
			// running service.
			int retCode = 0;
			try{
				String serverhome = isValid(PasstrixliteUtil.getSystemProperty("server.dir")) ? PasstrixliteUtil.getSystemProperty("server.dir") : PasstrixliteUtil.getSystemProperty("server.home");
			    String separator = File.separator;
			    String fosconfFolder = serverhome + separator + "fos" + separator + "conf" + separator;
			    String fosagentConf = fosconfFolder + "fosagent.conf";
			    MyProperties props = new MyProperties(fosagentConf);
				String fosServiceName = props.value("clustering.fosagent.fosServiceName");
				
				
				// The pipe is interpreted by cmd. findstr exits with 1 when no line of the sc
				// query output contains RUNNING, and that is the code tested below.
				String[] arg = new String[]{"cmd","/c","sc","query",fosServiceName,"|","findstr","RUNNING"};
				
				retCode = Runtime.getRuntime().exec( arg ).waitFor();
			}
			catch (Exception e) {
				log.log(Level.INFO,"Exception occured while try to check whether Failover Service is running or not."+e,e);
			}
			if(retCode == 1){
				ConsoleOut.println("Failover Service is configured, but the service("+ProductUtil.getProductName()+") is currently not running. Hence the "+ProductUtil.getProductName()+" Modules service is terminated.");
				log.log(Level.INFO,"\n\n\nFailover Service is installed, but Failover Service("+ProductUtil.getProductName()+") is not running. Hence stopping the "+ProductUtil.getProductName()+" service to start. " 
		  	              + "Failover Service not running, so terminating "+ProductUtil.getProductName()+" Modules service\n\n");
				throw new Exception("Failover Service is configured, but the service("+ProductUtil.getProductName()+") is currently not running. Hence the "+ProductUtil.getProductName()+" Modules service is terminated.");
			}
			boolean pingStatus = false;
			try{
				// A null result from getFailoverServiceDetails makes getProperty throw. The throw
				// lands in the catch and leaves pingStatus false, so startup continues.
				Properties fosDetails = getFailoverServiceDetails();
				String commonIP = fosDetails.getProperty("COMMONIP");
				// A common IP already bound to a local interface belongs to this host, so it is
				// not probed. Otherwise every address it resolves to is probed with a 3000 ms
				// reachability timeout, and any reply counts as another host holding it.
				if(!checkLocalIP(commonIP)){
					InetAddress[] addresses = InetAddress.getAllByName(commonIP);
					for(InetAddress address:addresses){
						if (address.isReachable(3000)){ 
							pingStatus = true;
						}
					}
				}
			}
			catch (Exception e) {
				log.log(Level.INFO,"Exception occured while try to check whether Common IP is free or not."+e,e);
			}
			if(pingStatus){
				ConsoleOut.println("Common IP configured with Failover Service is currently unavailable. Hence the PMP Modules service is terminated.");
				log.log(Level.INFO,"\n\n\nCommon IP configured with Failover Service is not free. Hence stopping the PMP service from start. "
                                + "Common IP is not free hence terminating service\n\n");
				throw new Exception("Common IP configured with Failover Service is currently unavailable. Hence the PMP Modules service is terminated.");
			}
		}
	}

	/**
	 * Compares the string form of every non-loopback IPv4 address on every interface with
	 * commonIP. An IPv6 common IP therefore never matches.
	 */
	private static boolean checkLocalIP(String commonIP) throws Exception {
		
	    Enumeration e = NetworkInterface.getNetworkInterfaces();
	    while (e.hasMoreElements()) {
	    	NetworkInterface n = (NetworkInterface) e.nextElement();
	        Enumeration ee = n.getInetAddresses();
	        while (ee.hasMoreElements()) {
	        	InetAddress i = (InetAddress) ee.nextElement();
	        	if(i instanceof Inet4Address){
		        	if(!i.isLoopbackAddress()){
		        		if(commonIP.equals(i.getHostAddress())){
		        			return true;
		        		}
		        	}
	        	}
	        }
	    }
	    return false;
	}

    /**
     * Rewrites fosagent.conf so that both freshstart flags read false, keeping every other line as
     * it was.
     */
    public static void resetFOSAgentConfFile() {
        
        String fosconfFolder = null;
        String fosagent = null;
        String serverhome = null;
        String separator = null;
        StringBuffer buff = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        String flag1 = "fos.pmp.installed.freshstart";
        String flag2 = "fos.pmp.uninstalled.freshstart";
        try {
            serverhome = isValid(PasstrixliteUtil.getSystemProperty("server.dir")) ? PasstrixliteUtil.getSystemProperty("server.dir") : PasstrixliteUtil.getSystemProperty("server.home");
            separator = File.separator;
            fosconfFolder = serverhome + separator + "fos" + separator + "conf" + separator;
            fosagent = fosconfFolder + "fosagent.conf";
            // The whole file is buffered in memory and the reader closed before the writer opens,
            // because opening the writer truncates the file.
            buff = new StringBuffer();
            br = FOSUtils.getBufferedReader(fosagent);
            String temp = br.readLine().trim();
            while (temp != null) {
                // Any line starting with a flag name is replaced by name = false, whatever its old
                // value. The first line is written trimmed and the rest unchanged, each followed
                // by a newline.
                if (temp.startsWith(flag1)) {
                    buff.append(flag1 + " = " + "false" + "\n");
                } else if (temp.startsWith(flag2)) {
                    buff.append(flag2 + " = " + "false" + "\n");
                } else {
                    buff.append(temp + "\n");
                }
                temp = br.readLine();
            }
            br.close();

            bw = FOSUtils.getBufferedWriter(fosagent);
            bw.write(buff.toString());
            bw.close();
        } catch (Exception exp) {
        	log.log(Level.INFO,"Error in editing " + fosagent + ". The exception is " + exp, exp);
        } finally {
        	FOSUtils.safeClose(br);
        	FOSUtils.safeClose(bw);
        }
    }
}
