/*
 * Probes one network address per call over SNMP, the VMware vSphere API, Telnet or SSH, using
 * credentials from a discovery profile loaded through DiscoveryUtils. Each probe method returns a
 * byte: 2 once a resource has been identified and recorded through
 * DiscoveryUtils.updateResourceDiscoveryStatus, and 3 when nothing was identified or a step threw.
 * A profile's credentials come from its stored password when that is non-empty, otherwise from a
 * linked account resolved through PersistenceHandler. The Telnet and SSH probes take an OS type
 * from keyword substrings in the login banner or command output, and may swap the address for its
 * canonical host name before recording it.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.SnmpResourceDiscoveryActions;
import com.adventnet.passtrix.actions.VMWareResDiscoveryActions;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.utils.SshShellUtils;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.telnet.TelnetSession;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.pki.api.impl.SSHImpl;
import com.maverick.ssh.PublicKeyAuthentication;
import com.maverick.ssh.Shell;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.components.SshKeyPair;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.mo.ServiceInstance;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * @description This class has been created to discover the resources
 *
 */

public class PMPDiscovery {

	private static Logger log=Logger.getLogger(PMPDiscovery.class.getName());

	static HashMap<?, ?> netMaskMap;

	/** Function to discover resources through SNMP
	 * @param profileId (SNMP discovery profile)
	 * @param ipAddress (ip address of the server to be discovered)
	 * @param timeOut (in seconds)
	 * @param retries (no of attempts)
	 * @return result (whether discovery has been successfully done or Not)
	 * @throws Exception
	 */
	public static byte doesSupportHCTraffic(Long discoveryId,Long profileId,String ipAddress,Long timeOut,Long retries)throws Exception{
		byte result;
		JSONObject data = new JSONObject();
		// The object built by constructSnmpTargetDetails replaces the empty one made above, and
		// profileId, timeOut and retries are added so discoverSNMPResources gets all its input in
		// one JSONObject.
		data = constructSnmpTargetDetails(profileId,ipAddress,timeOut);
		data.put("profileId", profileId);
		data.put("timeOut", timeOut);
		data.put("retries", retries);
		JSONObject resultData = SnmpResourceDiscoveryActions.discoverSNMPResources(data);
		// A result without a "varbinds" key is treated as no answer: 3 is returned and nothing is
		// recorded for this address.
		if(resultData.optString("varbinds",null) == null){
			return 3;
		}

		result=2;
		String desc= resultData.optString("desc","");
		// An address in the result, when present, replaces the probed one, so the recorded entry
		// may carry a different address from the one passed in.
		ipAddress = resultData.optString("ipAddress",ipAddress);
		String resourceInfo = resultData.optString("resourceInfo");
		String oId = resultData.optString("oId");
		// The OS type is derived from the returned oId, not from the description text.
		String sysType = DiscoveryUtils.getOsFromDevicePackage(oId);
		DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId,ipAddress, sysType, resourceInfo, 2, desc,profileId);
		return result;
	}
	
	/** Function to discover vCenter server
	 * @param profileId (VMware discovery profile)
	 * @param ipAddress (ip address of the vCenter server to be discovered)
	 * @param taskId (discovery task, used to read the retries)
	 * @return result (whether discovery has been successfully done or Not)
	 * @throws Exception
	 */
	public static byte vmwareProfileDiscovery(Long discoveryId,Long profileId,String ipAddress, Long taskId)throws Exception{
		byte result;

		// Credentials, port, host and the task's retry count are resolved here before the vSphere
		// call is made.
		JSONObject data = constructDetailsForVMWareDiscovery(discoveryId,profileId, ipAddress, taskId);
		JSONObject resultData = VMWareResDiscoveryActions.discoverVMWareResources(data);
		// Any non-empty result counts as a discovery; its "fqdn" value, when present, becomes the
		// recorded address.
		if(!resultData.isEmpty()){
			result=2;
			String osType = resultData.optString("osType","");
			String desc = resultData.optString("desc","");
			ipAddress = resultData.optString("fqdn",ipAddress);
			DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId,ipAddress, osType, "info", 2, desc,profileId);
		}else{
			result=3;
		}
		return result;
	}
	
	/**
	 * Builds the input for discoverVMWareResources: the retry count from the task's RETRIES
	 * column, the raw profile Hashtable under "discoveryProfiles", and the resolved username,
	 * password, port and host.
	 */
	public static JSONObject constructDetailsForVMWareDiscovery(Long discoveryId,Long profileId,String ipAddress, Long taskId){
		JSONObject data = new JSONObject();
		// The RETRIES column value is converted through its string form, so it must hold an
		// integer.
		int retries=Integer.parseInt(DiscoveryUtils.getDiscoveryTaskStatusColumnValue(taskId, "RETRIES").toString());
		data.put("retries",retries);
		Hashtable hash = DiscoveryUtils.getVmwareDiscoveryProfile(profileId);
		data.put("discoveryProfiles", hash);
		String username = "";
		String password = "";
		String port = "";
		// With no profile, username, password and port are still put into the result as empty
		// strings rather than left out.
		if(hash!=null){
			if(hash.get("USERNAME")!=null){
				username=hash.get("USERNAME").toString();
			}
			// The stored PASSWD wins when non-empty; otherwise ACCOUNTID is turned into a password
			// id and then into the password itself.
			if(hash.get("PASSWD")!=null && !"".equals(hash.get("PASSWD"))){
				password=hash.get("PASSWD").toString();
			}else if(hash.get("ACCOUNTID")!=null){
				long accId = Long.parseLong(hash.get("ACCOUNTID").toString());
				Long passwdid = PersistenceHandler.getPasswordId(accId);
				password=PersistenceHandler.getPassword(passwdid);
			}
			if(hash.get("PORT")!=null){
				port=hash.get("PORT").toString();
			}else{
				// A profile without PORT falls back to 443.
				port="443";   
			}
		}
		data.put("username", username);
		data.put("password", password);
		data.put("port", port);
		data.put("hostName", ipAddress);
		return data;
	}

	/**
	 * Resolves credentials by the same rules as constructDetailsForVMWareDiscovery, but writes
	 * into the caller's object and adds no retries or host name.
	 */
	public static void getProfileDetailsForVMware(Long profileId, JSONObject data){
		Hashtable hash = DiscoveryUtils.getVmwareDiscoveryProfile(profileId);
		String username = "";
		String password = "";
		String port = "";		
		if(hash!=null){
			if(hash.get("USERNAME")!=null){
				username=hash.get("USERNAME").toString();
			}
			if(hash.get("PASSWD")!=null && !"".equals(hash.get("PASSWD"))){
				password=hash.get("PASSWD").toString();
			}else if(hash.get("ACCOUNTID")!=null){
				long accId = Long.parseLong(hash.get("ACCOUNTID").toString());
				Long passwdid = PersistenceHandler.getPasswordId(accId);
				password=PersistenceHandler.getPassword(passwdid);
			}
			if(hash.get("PORT")!=null){
				port=hash.get("PORT").toString();
			}else{
				port="443";   
			}
		}
		data.put("username", username);
		data.put("password", password);
		data.put("port", port);
	}
	
	/**
	 * Function to check for keywords in the message and fetch the OSType for the same
	 */
	private static String getLinuxOsTypeFromMessage(String msg){
		// Returns null when no key occurs in the message.
		String osType = null;
		HashMap<String,String> map= DiscoveryUtils.intializeMapForResNameInSsh();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Plain substring test; the first entry in the map's iteration order that occurs in
			// the message decides the OS type.
			if (msg.indexOf(entry.getKey())!=-1) {
				osType=entry.getValue();
				return osType;
			}
		}
		return osType;
	}

	/** Function to discover linux servers through Telnet
	 * @param profileId (discovery profile)
	 * @param ipAddress (ip address of the server to be discovered)
	 * @param timeOut (in seconds)
	 * @param retries (no of attempts)
	 * @return result (whether discovery has been successfully done or Not)
	 * @throws Exception
	 */
	public static byte telnetProfileDiscovery(Long discoveryId,Long profileId,String ipAddress,Long timeOut,Long retries,Long telnetPort)throws Exception{
		byte result=3;
		// The profile gives seconds and setSocketTimeout receives milliseconds, e.g. 10 becomes
		// 10000.
		timeOut=timeOut*1000;
		String osType=null;

		TelnetSession sess = new TelnetSession();
		// A port of 0 means the default Telnet port 23.
		if(telnetPort == 0){
			telnetPort = 23L;
		}
		try {
			sess.connect(ipAddress,Integer.parseInt(telnetPort.toString()));
			
			sess.setSocketTimeout(Integer.parseInt(timeOut.toString()));
			// The prompt is set to "login" and login gets a null user and password; only the login
			// message left afterwards is used to identify the host.
			sess.setPrompt("login");
			sess.login(null,null); 
			String msg= sess.getLoginMessage();
		        log.log(Level.FINEST,"Login message :"+msg);
			// A missing banner records a placeholder entry of "-" values with status 3, and the
			// method still returns 3.
			if(msg==null){
				DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId,"-", "-", "-", 3, "");//No I18N
			}else{
				osType=getLinuxOsTypeFromMessage(msg);
			}
			sess.disconnect();
			// The probe succeeds only when a keyword from the map matched the banner.
			if(osType!=null){
				result=2;
				try {
					// Reverse DNS is on unless the system property discovery.reverseDNS holds
					// something other than "true"; when off, the IP address is recorded as given.
					if("true".equals(PasstrixliteUtil.getSystemProperty("discovery.reverseDNS", "true"))) {
						ipAddress = getFullyQualifiedDomainName(ipAddress);
					}
				} catch(NullPointerException npe) {
					log.log(Level.INFO,npe.getMessage());
				}
				// For I18N
				String desc= I18NUserUtil.getMsg("java.discovery.linux.mode.telnet");
				// This call uses the overload of updateResourceDiscoveryStatus without a profile
				// id.
				DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId,ipAddress, osType, "info", 2, desc);//No I18N
			}

		} catch (Exception e) {
			// Any failure while connecting or reading the banner gives 3; the finally block
			// disconnects once more and only logs errors from that.
			log.log(Level.INFO,e.getMessage());
			result=3;
		}finally{
			try{
				sess.disconnect();
			}catch (Exception e) {
				log.log(Level.INFO,e.getMessage());
			}
		}
		return result;
	}

	/** Function to discover linux servers through SSH
	 * @param profileId (SSH discovery profile)
	 * @param ipAddress (ip address of the server to be discovered)
	 * @param taskId (discovery task)
	 * @return result (whether discovery has been successfully done or Not)
	 * @throws Exception
	 */

	public static byte sshProfileDiscovery(Long discoveryId, Long profileId,String ipAddress,Long taskId)throws Exception{
		byte result=3;
		String osType=null;
		String[] msgdata=null;
		Hashtable hash=null;
		Shell shell=null;
		SshClient ssh = null;
		// Both commands run in one shell, and their output is scanned in order until one piece
		// yields an OS type.
		String  linuxDiscoverySshCommandArray[] = new String[]{"uname -o","uname -a"};

		// retrieve the ssh details from the db

		try{
			// A null profile id returns 3 before any database lookup.
			if (profileId==null) {
				log.log(Level.INFO,"ProfileId is Missing or Not Valid");
				return 3;
			}
			hash=DiscoveryUtils.getLinuxSshProfileDetails(profileId);
		}catch (Exception e) {
			log.log(Level.INFO,e.getMessage());
			result=3;
			return result;
		}
		
		// An unknown profile also returns 3 without a record being written.
		if(hash==null){
			result=3;
			return result;
		}
		try{
			// USERNAME, USERACCOUNTID, PORT and PASSPHRASE are read without null checks; a missing
			// one throws, is caught below and gives 3.
			String usrName=hash.get("USERNAME").toString();
			String usrPass="";
			Long userAccId=Long.parseLong((String)hash.get("USERACCOUNTID"));
			// A stored USERPASSWD wins; otherwise a non-zero account id supplies the password and
			// its account name replaces USERNAME.
			if(hash.get("USERPASSWD")!=null && !"".equals(hash.get("USERPASSWD"))){
				usrPass=hash.get("USERPASSWD").toString();
			}else if(userAccId!=null && userAccId !=0){	
				Long passwdid=PersistenceHandler.getPasswordId (userAccId);
				usrPass=PersistenceHandler.getPassword(passwdid);
				usrName=PMPUtils.getAccountName(userAccId);
			}
			int port=Integer.parseInt(hash.get("PORT").toString());
			String passPhrase=hash.get("PASSPHRASE").toString();
			InputStream keyFile=null;
			if(hash.get("KEYFILE")!=null){
				keyFile=(ByteArrayInputStream) hash.get("KEYFILE");
			}
			// A non-empty passphrase selects key authentication, and the password is then not used
			// for the connection.
			if(passPhrase!=null && !"".equals(passPhrase)){
				PublicKeyAuthentication pk = new PublicKeyAuthentication();
				SshKeyPair pair;
				SshPrivateKeyFile pkfile = null;
				if(keyFile != null) {
					pkfile = SshPrivateKeyFileFactory.parse(keyFile);
				}
				
				// checkPuttyPassphrase decides whether the key pair is decoded with the passphrase
				// or with null.
				if(SSHImpl.getInstance().checkPuttyPassphrase(pkfile, pkfile.getFormattedKey())) {
					pair = pkfile.toKeyPair(passPhrase);
				}else {
					pair = pkfile.toKeyPair(null);
				}
					pk.setPrivateKey(pair.getPrivateKey());
					pk.setPublicKey(pair.getPublicKey());
					ssh = SshShellUtils.getSshConnection(ipAddress, port, usrName, pk);
			}else{
				// With neither passphrase nor password no connection is made, ssh stays null, and
				// the empty output leads to the placeholder status 3 record below.
				if(usrPass!=null && !"".equals(usrPass)){
					ssh = SshShellUtils.getSshConnection(ipAddress, port, usrName, usrPass);
				}
			}
			if(ssh!=null){
				log.log(Level.INFO,"Possible Reasons: Failure of PassWord, Socket Exception, Port not Available");
				shell = SshShellUtils.getSshShell(ssh);
			}
			if(shell!=null){
				msgdata = SshShellUtils.excecuteCommandsWithShell(shell, linuxDiscoverySshCommandArray);
			}

			if(msgdata!=null){
				// The first output that maps to an OS type ends the scan.
				for (String i : msgdata) {
					if((osType=getLinuxOsTypeFromMessage(i))!=null){
						break;
					}
				}
			}else{
				DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId,"-", "-", "-", 3, "");//No I18N
			}

			if(osType!=null){
				result=2;
				try {
					if("true".equals(PasstrixliteUtil.getSystemProperty("discovery.reverseDNS", "true"))) {
						ipAddress = getFullyQualifiedDomainName(ipAddress);
					}
				} catch(NullPointerException npe) {
					log.log(Level.INFO,npe.getMessage());
				}
				// For I18N
				String desc= I18NUserUtil.getMsg("java.discovery.linux.mode.ssh");

				// Unlike the Telnet probe, the SSH record also stores the profile id.
				DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId,ipAddress, osType, "info", 2, desc,profileId);//No I18N
			}
		}catch(Exception e)
		{
			log.log(Level.SEVERE,"Key file parsing error (Wrong file format)\n\t"+e.getMessage());
			// Every exception in connecting, authenticating, reading the key or running commands
			// ends as result 3.
			result=3;
		} 
		finally {
			try {
				// closeSshSession is always called, even when the connection or shell was never
				// opened.
				SshShellUtils.closeSshSession(ssh, shell);
			} catch (Exception e1) {
				log.log(Level.SEVERE,e1.getMessage());
			}
		}
		return result;
	}

	/*** Function to build the SNMP target details for the given profile
	 * @param profileId (SNMP discovery profile)
	 * @param ipAddress (To be discovered server IP address)
	 * @param timeOut (number of seconds to wait)
	 * @return data (SNMP target details)
	 * @throws Exception
	 */
	public static JSONObject constructSnmpTargetDetails(Long profileId, String ipAddress, Long timeOut) throws Exception{
		JSONObject data = new JSONObject();

		// The profile must exist with PORT and VERSION set; otherwise an exception reaches the
		// caller.
		Hashtable hash= DiscoveryUtils.getSNMPProfileDetails(profileId);
		Long port=Long.parseLong(hash.get("PORT").toString());
		String version=(String)hash.get("VERSION");
		int verNo=Integer.parseInt(version);
		data.put("port",port);
		data.put("version",version);
		data.put("hostName",ipAddress);	

		// Only VERSION 3 takes the user-based branch; 2 and every other value put the read and
		// write communities, so "1" gives the same keys as "2".
		if ((verNo == 2) ){
			String readCommunity=(String)hash.get("READ_COMMUNITY");
			String writeCommunity=(String)hash.get("WRITE_COMMUNITY");
			data.put("readCommunity",readCommunity);		
			data.put("writeCommunity",writeCommunity);		
		}else if(verNo == 3){
			// securityLevel stays 0 when authProtocol is 20, whatever privProtocol is; otherwise
			// it is 1 when privProtocol is 51 and 3 for any other privProtocol.
			byte securityLevel = 0;
			Long authProtocol=Long.parseLong(hash.get("AUTHPROTOCOL").toString());
			Long privProtocol=Long.parseLong(hash.get("PRIV_PROTOCOL").toString());
			String userName=(String)hash.get("USERNAME");
			String contextName=(String)hash.get("CONTEXTNAME");
			String authPassword=(String)hash.get("AUTHPASSWORD");
			String privPassword=(String)hash.get("PRIV_PASSWORD");
			// An account is consulted only when the stored auth password is empty and
			// AUTH_ACCOUNTID is set; PRIV_ACCOUNTID below follows the same rule.
			if((authPassword==null || "".equals(authPassword)) && hash.get("AUTH_ACCOUNTID")!=null && !"".equals(hash.get("AUTH_ACCOUNTID"))){
				Long authAccId=Long.parseLong(hash.get("AUTH_ACCOUNTID").toString());
				Long authPasswordId = PersistenceHandler.getPasswordId(authAccId);
				authPassword=PersistenceHandler.getPassword(authPasswordId);
			}
			if((privPassword==null || "".equals(privPassword))  && hash.get("PRIV_ACCOUNTID")!=null && !"".equals(hash.get("PRIV_ACCOUNTID"))){
				Long privAccId=Long.parseLong(hash.get("PRIV_ACCOUNTID").toString());
				Long privPasswordId = PersistenceHandler.getPasswordId(privAccId);
				privPassword=PersistenceHandler.getPassword(privPasswordId);
			}
			if(authProtocol.intValue()!=20 && privProtocol.intValue()==51){
				securityLevel=1;
			}else  if((authProtocol.intValue()!=20) && privProtocol.intValue()!=51){
				securityLevel=3;
			}

			// Database connection settings are read from the parameters file and, with the
			// password from StandAloneUtils, copied into the result next to the SNMPv3 user
			// settings.
			String fileName=PassTrixDBOnPremUtil.getDatabaseParamsFilePath();
			Properties properties = new Properties();
			try (FileInputStream fis = new FileInputStream(new File(fileName))) {
				properties.load(fis);
			}

			String password = StandAloneUtils.getDBPassword();
			String driverName = properties.getProperty("drivername");
			String url = properties.getProperty("url");
			String dbUsername = properties.getProperty("username");

			log.info("Dummy printed in order to add a little delay to wait for snmp target creation. If not for this print, then for some customers, the discovery will fail.");

			data.put("userName", userName);
			data.put("securityLevel", securityLevel);
			data.put("contextName", contextName);
			data.put("authPassword", authPassword);
			data.put("privPassword", privPassword);
			data.put("password", password);
			data.put("authProtocol", authProtocol);
			data.put("privProtocol", privProtocol);
			data.put("driverName", driverName);
			data.put("url", url);
			data.put("dbUsername", dbUsername);
		
		}else {
			String readCommunity=(String)hash.get("READ_COMMUNITY");
			String writeCommunity=(String)hash.get("WRITE_COMMUNITY");
			data.put("readCommunity",readCommunity);		
			data.put("writeCommunity",writeCommunity);
		}
		// timeOut is passed on in the unit the caller gave, with no conversion.
		data.put("timeOut", timeOut);
		return data;
	}

	private static SnmpTarget createSnmpTarget(Long profileId,String ipAddress,Long timeOut, Long retries) throws Exception{
		// Builds an SnmpTarget object straight from the profile, following the same version and
		// credential rules as constructSnmpTargetDetails.
		SnmpTarget target = new SnmpTarget();
		Hashtable hash= DiscoveryUtils.getSNMPProfileDetails(profileId);
		Long port=Long.parseLong(hash.get("PORT").toString());
		String version=(String)hash.get("VERSION");
		int verNo=Integer.parseInt(version);
		target.setTargetHost(ipAddress);
		target.setTargetPort(port.intValue());
		target.setTimeout(timeOut.intValue());
		target.setRetries(0);
		if ((verNo == 2) ){
			String readCommunity=(String)hash.get("READ_COMMUNITY");
			String writeCommunity=(String)hash.get("WRITE_COMMUNITY");
			target.setCommunity(readCommunity);
			if(writeCommunity!=null && writeCommunity.length()>0){
				target.setWriteCommunity(writeCommunity);
			}
			// Profile version 2 sets SNMP version 1 on the target, version 3 sets 3, and any other
			// value sets 0 in the branch below.
			target.setSnmpVersion(1);
		}else if(verNo == 3){
			byte securityLevel = 0;
			Long authProtocol=Long.parseLong(hash.get("AUTHPROTOCOL").toString());
			Long privProtocol=Long.parseLong(hash.get("PRIV_PROTOCOL").toString());
			String userName=(String)hash.get("USERNAME");
			String contextName=(String)hash.get("CONTEXTNAME");
			String authPassword=(String)hash.get("AUTHPASSWORD");
			String privPassword=(String)hash.get("PRIV_PASSWORD");
			if((authPassword==null || "".equals(authPassword)) && hash.get("AUTH_ACCOUNTID")!=null && !"".equals(hash.get("AUTH_ACCOUNTID"))){
				Long authAccId=Long.parseLong(hash.get("AUTH_ACCOUNTID").toString());
				Long authPasswordId = PersistenceHandler.getPasswordId(authAccId);
				authPassword=PersistenceHandler.getPassword(authPasswordId);
			}
			if((privPassword==null || "".equals(privPassword))  && hash.get("PRIV_ACCOUNTID")!=null && !"".equals(hash.get("PRIV_ACCOUNTID"))){
				Long privAccId=Long.parseLong(hash.get("PRIV_ACCOUNTID").toString());
				Long privPasswordId = PersistenceHandler.getPasswordId(privAccId);
				privPassword=PersistenceHandler.getPassword(privPasswordId);
			}
			if(authProtocol.intValue()!=20 && privProtocol.intValue()==51){
				securityLevel=1;
			}else  if((authProtocol.intValue()!=20) && privProtocol.intValue()!=51){
				securityLevel=3;
			}
			// Context name and both passwords are set only when non-empty, so empty profile values
			// leave the target's own settings in place.
			if(contextName!=null && contextName.length()>0){
				target.setContextName(contextName);
			}
			target.setAuthProtocol(authProtocol.intValue());
			if(authPassword!=null && authPassword.length()>0){
				target.setAuthPassword(authPassword);
			}
			target.setPrivProtocol(privProtocol.intValue());
			if(privPassword!=null && privPassword.length()>0){
				target.setPrivPassword(privPassword);
			}
			target.setPrincipal(userName);
			target.setSnmpVersion(3);
			// The v3 database flag and JDBC parameters are set before create_v3_tables is called
			// on the target.
			target.setV3DatabaseFlag(true);
			target.setSecurityLevel(securityLevel);

			String fileName=PassTrixDBOnPremUtil.getDatabaseParamsFilePath();
			Properties properties = new Properties();
			try (FileInputStream fis = new FileInputStream(new File(fileName))) {
				properties.load(fis);
			}

			String password = StandAloneUtils.getDBPassword();

			target.initJdbcParams(properties.getProperty("drivername"), properties.getProperty("url"), properties.getProperty("username"), password);

			target.create_v3_tables();

			log.info("Dummy printed in order to add a little delay to wait for snmp target creation. If not for this print, then for some customers, the discovery will fail.");
		}else {
			String readCommunity=(String)hash.get("READ_COMMUNITY");
			String writeCommunity=(String)hash.get("WRITE_COMMUNITY");
			target.setCommunity(readCommunity);
			if(writeCommunity!=null && writeCommunity.length()>0){
				target.setWriteCommunity(writeCommunity);
			}
			target.setSnmpVersion(0);
		}
		return target;
	}

	public static ServiceInstance createVmwareServiceInstance(Long profileId,String ipAddress, Long taskId ) throws Exception{
		int retries=Integer.parseInt(DiscoveryUtils.getDiscoveryTaskStatusColumnValue(taskId, "RETRIES").toString());
		String username = "";
		String password = "";
		String port = "";
		ServiceInstance si=null;
		Hashtable hash = DiscoveryUtils.getVmwareDiscoveryProfile(profileId);
		if(hash!=null){
			if(hash.get("USERNAME")!=null){
				username=hash.get("USERNAME").toString();
			}
			if(hash.get("PASSWD")!=null && !"".equals(hash.get("PASSWD"))){
				password=hash.get("PASSWD").toString();
			}else if(hash.get("ACCOUNTID")!=null){
				long accId = Long.parseLong(hash.get("ACCOUNTID").toString());
				Long passwdid = PersistenceHandler.getPasswordId(accId);
				password=PersistenceHandler.getPassword(passwdid);
			}
			if(hash.get("PORT")!=null){
				port=hash.get("PORT").toString();
			}else{
				port="443";   
			}
			int i=0;
			// The port defaults to 443 as in the other VMware helpers, so the URL always carries
			// an explicit port.
			String url = "https://" + ipAddress + ":" + port + "/sdk";  // No I18N
			while(true){
				try{		
					si = new ServiceInstance(new URL(url),username, password,false);
					break;
				}catch (RemoteException re) {
					// A rejected login stops at once with null, because retrying the same
					// credentials cannot succeed.
					if (re instanceof InvalidLogin) {
						break;
					}
					// Other remote errors are retried up to RETRIES extra times: with RETRIES 2,
					// failures at i of 0 and 1 loop again and the third failure returns null,
					// giving three attempts in all.
					if (i++ >= retries) {
						return si;
					}
				}catch(Exception ex){
					log.log(Level.INFO,ex.getMessage());
					si=null;
					break;
				}
			}
		}
		return si;	
	}
	/**
	 * Resolves the name or address and returns its canonical host name; if resolution throws, the
	 * input is returned unchanged.
	 */
	public static String getFullyQualifiedDomainName(String ip_hostname) {
		String result = ip_hostname;
		try {
			InetAddress address = InetAddress.getByName(result);
			result = address.getCanonicalHostName();
		}
		catch(Exception e) {
			log.log(Level.INFO,e.getMessage());
		}
		return result;
	}
}
