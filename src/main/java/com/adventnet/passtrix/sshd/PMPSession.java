/*
 * Runs one exec request per SSH session channel. The user behind the connection is resolved to an
 * id and checked against the remote host and the disabled state. Only then is the command passed
 * to PMPAPIUtils.executeCommand, and its text is written back before the channel closes. Shell,
 * terminal and environment requests are acknowledged without action, and any stdin data ends both
 * the channel and the whole SSH connection.
 */
package com.adventnet.passtrix.sshd;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MSPWebClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.UserUtils;
import com.maverick.sshd.Connection;
import com.maverick.sshd.ConnectionManager;
import com.maverick.sshd.SessionChannel;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPSession extends SessionChannel {
	
	private static Logger log = Logger.getLogger(PMPSession.class.getName());

	protected void changeWindowDimensions(int cols, int rows, int width, int height) {
	}

	@Override
	protected void onSessionOpen() {
	}

	@Override
	protected void processStdinData(byte[] data) {
		// Stdin is never consumed: the first bytes received close this channel and then disconnect
		// the whole SSH connection.
		this.close();
		connection.disconnect();
	}

	@Override
	protected void processStderrData(byte[] data) {

	}

	@Override
	protected void onLocalEOF() {

	}

	@Override
	protected void onChannelClosed() {

	}

	@Override
	protected boolean startShell() {
		// Returning true grants the shell request, though no shell process is started here.
		return true;
	}

	@Override
	protected boolean allocatePseudoTerminal(String term, int cols, int rows, int width, int height, byte[] modes) {
		return true;
	}

	@Override
	protected void processSignal(String signal) {

	}

	@Override
	protected boolean setEnvironmentVariable(String name, String value) {
		return true;
	}

	@Override
	protected boolean executeCommand(String cmd) {
		String userName  = this.connection.getUsername();
		String message = "";
		try{
			Connection con = ConnectionManager.getInstance().getConnectionById(this.connection.getUUID());
			String remoteHost = con.getRemoteAddress();
			Long userId = null;
			if(MSPUtil.isMSPEnabled){
				// MSP logins have the form org/user, so "acme/alice" gives orgLoginUrl "acme",
				// that organization's id and userName "alice". A name without exactly one slash,
				// such as "alice" or "a/b/c", keeps organization 1 and the full name.
				String data[] = userName.split("/");
				long orgId = 1;
				String orgLoginUrl = OrganizationUtil.getInstance().getOrgLoginUrl(1L);
				if(data != null && data.length == 2) {
					orgLoginUrl = data[0];
					orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrl);
					userName = data[1];
				}
				MSPWebClientUtil.setMSPClientSettings(orgLoginUrl, userName);
				userId = MSPUtil.getUserId(userName,orgId);
			}
			else{
				userId = PersistenceHandler.getUserId(userName);
			}
			// Checks run in order and stop at the first refusal: the host check first, then the
			// disabled-user check. The command runs only if both pass, and each reply ends in CRLF
			// for terminal clients.
			boolean userhostCheck = PMPAPIUtils.verifyApiUserHostname(userId,remoteHost);
			if(!userhostCheck){
				message = "\r\n"+I18NUserUtil.getMsg("java.PMPAPIConstants.API_Host_Check_message")+"\r\n";  
  	            byte [] outputData = message.getBytes();
  	            this.sendChannelData(outputData); 
			}
			else if(UserUtils.isDisabledUser(userId)) {
				message = "\r\n"+I18NUserUtil.getMsg("java.PMPAPIConstants.User_login_disabled")+"\r\n";
				byte [] outputData = message.getBytes();
  	            this.sendChannelData(outputData);
			}
			else {
				message = PMPAPIUtils.executeCommand(cmd,userName,ClientUtil.getRemoteHost(remoteHost));
				message = message+"\r\n";
	            byte [] outputData = message.getBytes();
	            this.sendChannelData(outputData); 
			}
		}
		catch(Exception e){
			log.log(Level.SEVERE, "Exception in executing the command", e);
			e.printStackTrace();
		}
		// Reached on success, refusal and exception alike, so every exec request closes the
		// channel. The true return accepts the request even when it failed.
		this.close();
		return true;
	}
	
}
