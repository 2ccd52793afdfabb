/*
 * Reads a Cisco sync form once, in the constructor, from the request parameters into final fields,
 * so an instance never changes after it is built. Blank or placeholder account choices become
 * null, checkbox parameters become booleans, and a missing port gets a default picked by the
 * protocol; the getters then only hand back these stored values.
 */
package com.adventnet.passtrix.remote.cisco;

import javax.servlet.http.HttpServletRequest;

/**
 * The remote reset settings of a Cisco IOS resource as its sync form sends them: the protocol,
 * the SSH/Telnet port (22 for SSH and 23 for Telnet when not given), the login, enable secret
 * and enable password accounts with their "user name used" switches ("on"), the prompts, and
 * whether the startup configuration is written ("on").
 */
public class CiscoResourceDetails {

	private final String remoteMethod;
	private final Long sshTelnetPort;
	private final String loginAccount;
	private final String enableSecretAccount;
	private final String enablePasswordAccount;
	private final boolean loginUserMode;
	private final boolean secretUserMode;
	private final boolean passwordUserMode;
	private final String loginPrompt;
	private final String enableSecretPrompt;
	private final String configPrompt;
	private final String startupConfig;

	public CiscoResourceDetails(HttpServletRequest request) {
		remoteMethod = request.getParameter("cisco_remotemode");
		String port = request.getParameter("cisco_sshtelnetport");
		// The port is trimmed before parsing, so " 2222 " gives 2222, and text that is not a
		// number throws NumberFormatException out of the constructor. A blank or absent port is 22
		// only when the protocol is exactly "ssh", which is case-sensitive; "SSH", null or
		// anything else gives 23.
		sshTelnetPort = port != null && !port.trim().isEmpty() ? Long.valueOf(port.trim()) : Long.valueOf("ssh".equals(remoteMethod) ? 22L : 23L);
		loginAccount = account(request.getParameter("ciscologin"));
		enableSecretAccount = account(request.getParameter("ciscoenablesecret"));
		enablePasswordAccount = account(request.getParameter("ciscoenablepassword"));
		// Only the exact value "on" counts as true, so an unchecked box, which sends no parameter
		// and therefore null, reads as false.
		loginUserMode = "on".equals(request.getParameter("ciscologin_umode"));
		secretUserMode = "on".equals(request.getParameter("ciscoenablesecret_umode"));
		passwordUserMode = "on".equals(request.getParameter("ciscoenablepassword_umode"));
		// Prompts and the startup flag are kept as sent, untrimmed, and are null when the form
		// omits them.
		loginPrompt = request.getParameter("cisco_login_prompt");
		enableSecretPrompt = request.getParameter("cisco_enable_prompt");
		configPrompt = request.getParameter("cisco_config_prompt");
		startupConfig = request.getParameter("cisco_startup_config");
	}

	/** An account choice of the form; null for none ("-1" or the "select" entry). */
	private static String account(String value) {
		// Whitespace-only input gives null, but the "-1" and "[-Select-]" checks compare the
		// untrimmed value, so " -1" is kept as an account.
		return value == null || value.trim().isEmpty() || "-1".equals(value) || "[-Select-]".equals(value) ? null : value;
	}

	public String getRemoteMethod() {
		return remoteMethod;
	}

	public Long getSSHTelnetPort() {
		return sshTelnetPort;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public String getEnableSecretAccount() {
		return enableSecretAccount;
	}

	public String getEnablePasswordAccount() {
		return enablePasswordAccount;
	}

	public boolean isLoginUserMode() {
		return loginUserMode;
	}

	public boolean isSecretUserMode() {
		return secretUserMode;
	}

	public boolean isPasswordUserMode() {
		return passwordUserMode;
	}

	public String getLoginPrompt() {
		return loginPrompt;
	}

	public String getEnableSecretPrompt() {
		return enableSecretPrompt;
	}

	public String getConfigPrompt() {
		return configPrompt;
	}

	public String getStartupConfig() {
		return startupConfig;
	}
}
