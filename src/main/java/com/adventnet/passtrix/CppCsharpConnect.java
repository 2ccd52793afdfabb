/*
 * Exposes a native library to Java through static native methods, loaded once when the class is
 * initialized. The static block runs before any method can be called, and if loading fails it only
 * logs, so the class still initializes and a later call to any native method throws
 * UnsatisfiedLinkError instead. The methods hold no Java state: every input, including host names
 * and credentials, is passed as a plain String or boolean, and results come back as String,
 * boolean or, for netUse, nothing.
 */
package com.adventnet.passtrix;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CppCsharpConnect
{
	/**
	 * Used by the static initializer to log the outcome of the library load.
	 */
	private static Logger log = Logger.getLogger(CppCsharpConnect.class.getName());
	static
	{  try
	   {           
               // loadLibrary maps the bare name to the platform file name, such as
               // CppCsharpConnect.dll on Windows, and searches java.library.path for it.
               System.loadLibrary("CppCsharpConnect");
		}
		catch(Error e)
		{
			// Catching Error keeps UnsatisfiedLinkError, thrown when the library is missing or
			// cannot be linked, from failing class initialization; only its message is logged, at
			// INFO.
			log.log(Level.INFO,"Error occured in cppcsharp dll {0}", e.getMessage());
		}
		catch(Exception er){
			// Covers unchecked exceptions from the load call, such as SecurityException.
			log.log(Level.INFO,"Exception occured in cppcsharp dll {0}", er.getMessage());
		}
		
		
	}

	/**
	 * Each declaration is bound by the JVM to a matching export in the loaded library on first
	 * call; Java supplies no body, so argument checks and error handling rest with the native
	 * side.
	 */
	public static native String listUserAccount(String hosname, String username, String password, String domainname);
	public static native String listUserAccountNonAscii(String hosname, String username, String password, String domainname, String dummyPwd);
	public static native String listLocalService(String hosname, String username, String password, String servicename, String domainname);
	public static native String remotePowershell(String host, String req_username, String req_password, String req_domain, String command);
	public static native String listAllSchTask(String host, String username,boolean includeHidden, String components);
	public static native boolean resetPwdSchTask(String host, String username,boolean includeHidden, String components,String accountname,String newVal);
	public static native String listUserSchTask(String serverlist, String username, boolean processTaskAccounts, String password, String domain, String nonAdmin);
	public static native String listServices(String host,String domain,String username,String password,String services,String nonAdminStr);
	public static native String listServiceAccount(String host,String domain,String username,String password,String nonAdminStr);
	public static native String localServiceAccountReset(String username, String password, String network, String accountName, boolean changePwdOnLogon, String newPassword, String resourceName,String appOwnerId);
	public static native String serviceAccountReset(String host, String domain, String serviceId, String appOwnerId, boolean processTaskAccounts, String username, String password, String opString, String nonAdminForScheduleTasks, String logPattern);
	public static native String verifyPassword(String username, String password, String network, String appOwnerId);
        public static native String changePassword(String username, String oldPassword,String newPassword, String appOwnerId);
	public static native void netUse(String username, String password, String domain, boolean persistent);
	/**
	 * A native method like the others, so if the library failed to load, this call throws
	 * UnsatisfiedLinkError rather than returning false.
	 */
	public static native boolean checkDll();
        public static native String  checkAccountLockOut(String username, String appOwnerId);
	public static native String  listRemoteApp(String resourcename,String username,String password);
	public static native String readSID(String accountName, String username, String password, String resourceName);
	public static native String isDomainPasswordSync(String username, String password, String network);
	public static native String changeDomainPassword(String username, String oldPassword, String network, String newPassword,String appOwnerId);
        public static native String setLogLevel(String level);
        public static native boolean createLocalUser(String hosname, String username, String password, String accountName, String fullName);
        public static native boolean deleteLocalUser(String hosname, String username, String password, String accountName);
	public static native String authenticateAdUser(String username, String password, String domainName,boolean useMachineCredentials);
	public static native String resetAdDomainPassword(String domainName,String userName,String password,  String machineName,String newPwd,boolean nonadministrator);
	public static native String changeAdDomainPassword(String domainName,String userName,String password,  String newPwd,boolean nonadministrator);
}
