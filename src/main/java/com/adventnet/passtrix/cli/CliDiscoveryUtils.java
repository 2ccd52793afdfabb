/*
 * Gathers, as a JSONObject, what a CLI session needs to log in to a resource and run a discovery
 * command: host address, telnet or SSH flag, a session description from CliSessionUtil, the prompt
 * list and an ordered command sequence. Sync properties come from the supplied connectionProps in
 * RAM-only editions and from PersistenceHandler otherwise. Sync modes "600" and "800" run the
 * command through sudo with the login password. In other modes the sequence is su, then the su
 * password, then the command, or only the command when the su user is also the login user. The
 * result is null when no protocol is configured or any step inside the try block fails.
 */
package com.adventnet.passtrix.cli;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.manageengine.appgateway.shared.utils.CommonUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CliDiscoveryUtils {

	private static Logger log = Logger.getLogger(CliDiscoveryUtils.class.getName());

	/**
	 * Exceptions thrown before the try block, such as from the PersistenceHandler lookups in the
	 * non-RAM branch, propagate to the caller; later failures are logged and turned into a null
	 * return.
	 */
	public static JSONObject collectDetailsForDiscovery(Long resourceId, String command, Properties connectionProps, String userName, String ipAddress, boolean isPasswdReset, Long instanceId) throws Exception {
		JSONObject discoveryJSON = new JSONObject();
		String userPrompt = null;
		String rootUserPrompt = null;
		Properties syncProps = null;
		// In RAM-only mode, connectionProps must already carry the sync keys and the prompt
		// strings. The port, account id and OS type are still read from PersistenceHandler by
		// resourceId in both modes.
		if (FeatureEditionMapper.isRAMOnly()) {
			String resourceName = connectionProps.getProperty("resourceName");
			syncProps = connectionProps;
			userPrompt = syncProps.getProperty("userPrompt");
			rootUserPrompt = syncProps.getProperty("rootUserPrompt");
		} else {
			syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
			String resourceName = PersistenceHandler.getResourceName(resourceId);
			userPrompt = PersistenceHandler.getUserPrompt(resourceId.toString(), "user");
			rootUserPrompt = PersistenceHandler.getUserPrompt(resourceId.toString(), "root");
		}

		// The su account credentials used for the "su" step; LOGINNAME and PASSWORD below are the
		// account the session logs in with.
		String username = syncProps.getProperty("suLOGINNAME");
		String password = syncProps.getProperty("suPASSWORD");

		String accUserName = "";
		String credName = null;

		String syncMode = syncProps.getProperty("USERSYNCMODE");

		String npassword = syncProps.getProperty("PASSWORD");
		String nLoginName = syncProps.getProperty("LOGINNAME");

		String command1 = "su "+ username;
		if(!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ssh.use.su_as_root", "false").trim())) {
			command1 = "su - "+ username;
		}	 //uses su - <username> by default; setting ssh.use.su_as_root to true keeps su <username>
		String command2 = password;
		String command3 = command;

		Boolean removeEnter=Boolean.valueOf(syncProps.getProperty("REMOVEENTER"));

		// Sudo modes replace both steps. For example, syncMode "600" and command "ls" give
		// command1 "sudo ls" and command2 equal to the login PASSWORD.
		if("600".equals(syncMode) || "800".equals(syncMode)){
			command1 = "sudo "+ command;
			command2 = npassword;
		}

		try
		{
			Thread.sleep(500);

			String hostAddr = syncProps.getProperty("IPADDRESS");
			discoveryJSON.put("hostAddr", hostAddr);

			boolean telnetOpen=false,sshOpen=false;
			String protocol= syncProps.getProperty("PROTOCOL");
			// The match is a substring test. If PROTOCOL contains both words, isTelnet is set true
			// and then false by the SSH check, but telnetOpen stays true, and the non-sudo
			// branches later write isTelnet as true again.
			if(protocol!=null && (protocol.indexOf("telnet")!=-1))
			{
				telnetOpen = true;
				discoveryJSON.put("isTelnet", true);

			}
			if(protocol!=null && (protocol.indexOf("ssh")!=-1))
			{
				sshOpen = true;
				discoveryJSON.put("isTelnet", false);
			}
			// With neither protocol found, null is returned, as on the exception path below.
			if(!(telnetOpen|| sshOpen))
			{
				log.log(Level.SEVERE,"Telnet and SSH not running or not configured.");
				return null;
			}
			boolean suMode = false;

			// The SSH/telnet port is looked up by resource id in every edition, including
			// RAM-only.
			int portNumber = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
			String prompts = syncProps.getProperty("PROMPTS");
			String accName = syncProps.getProperty("LOGINNAME");

			Long accId = PersistenceHandler.getAccountId(resourceId, accName);
			Long naccId = null;
			// N_ACCID is optional and must be stored as a Long. Any other type fails the cast, and
			// the method then returns null through the catch block.
			if (syncProps.get("N_ACCID") != null) {
				log.log(Level.FINEST,">>>> NEWFIX 1 >>>> ");
				naccId = (Long)syncProps.get("N_ACCID");
			}

			// Fixed prompt entries come first, and the configured user and root prompts take the
			// last two positions; either may be null if not configured.
			String promptString[]={"word:" ,">","word:","word:","word:" ,">" ,">",userPrompt,rootUserPrompt};

			// credName is always null here, and the operation passed to the session builder is the
			// literal "changepassword".
			discoveryJSON.put("cliSession", CliSessionUtil.buildOpenCliSessionJSON(hostAddr, credName, nLoginName, npassword, username, password, portNumber, prompts, telnetOpen, syncProps, "changepassword", resourceId, accId, naccId));
			discoveryJSON.put("promptString", CommonUtils.getJSONArrayForIterable(Arrays.asList(promptString)));

			discoveryJSON.put("syncMode", syncMode);
			// Same mode test as when the commands were built, so in this branch command1 is always
			// the "sudo <command>" form.
			if("600".equals(syncMode)|| "800".equals(syncMode)){
				String logstr = "command1 : " + command1;
				log.log(Level.FINEST,logstr );
				discoveryJSON.put("command1", command1);
				discoveryJSON.put("suMode", suMode);
				discoveryJSON.put("command2", command2);
				discoveryJSON.put("removeEnter", removeEnter);
				discoveryJSON.put("nLoginName", nLoginName);
			}
			else
			{
				discoveryJSON.put("username", username);
				discoveryJSON.put("nLoginName", nLoginName);

				// When the su user is the login user, no su step is needed and only command3 is
				// sent. A null suLOGINNAME throws here, which the catch block turns into a null
				// return.
				if(username.equals(nLoginName))
				{
					log.log(Level.FINEST,"Going to reset the user account : {0}", username);
					log.log(Level.FINEST,"Normal Login Name : {0}", nLoginName);
					log.log(Level.FINEST,">>>> Enumeration Command");

					discoveryJSON.put("command3", command3);
					discoveryJSON.put("rootUserPrompt", rootUserPrompt);
					discoveryJSON.put("suMode", suMode);
					discoveryJSON.put("isTelnet", telnetOpen);
					discoveryJSON.put("removeEnter", removeEnter);
				}
				else
				{
					log.log(Level.FINEST,"Going to reset the user account : {0}", username);
					log.log(Level.FINEST,">>>> Commands : su - _SUACCNAME_,_SUPASSWORD_,Enumeration Command");

					discoveryJSON.put("command1", command1);
					discoveryJSON.put("command2", command2);
					discoveryJSON.put("command3", command3);

					discoveryJSON.put("promptString", CommonUtils.getJSONArrayForIterable(Arrays.asList(promptString)));
					discoveryJSON.put("suMode", suMode);

					discoveryJSON.put("isTelnet", telnetOpen);
					discoveryJSON.put("removeEnter", removeEnter);
				}
			}
			// Set on every successful path; the OS type comparison ignores case.
			discoveryJSON.put("isMac", "mac".equalsIgnoreCase(PersistenceHandler.getOSType(resourceId)));
		}
		catch (Exception ex)
		{
			log.log(Level.SEVERE,"Exception : ",ex);
			return null;
		}
		return discoveryJSON;
	}

}
