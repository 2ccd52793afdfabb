/*
 * Changes, checks and reads domain accounts over LDAP with the UnboundID SDK, and pushes a new
 * password to whatever on a member server runs as the account, through CppCsharpConnect. The LDAP
 * methods share connect, port and findAccount. Each one opens its own connection in
 * try-with-resources, binds, and looks the account up by sAMAccountName under the base DN built
 * from the domain name. The member-server methods run one remote call per task or pool and collect
 * each answer. Every public method reports failure through its result, null or false rather than
 * by throwing.
 */
package com.adventnet.passtrix.remote.windowsdomain;

import com.adventnet.passtrix.CppCsharpConnect;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.util.ssl.SSLUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Domain accounts: the password change, check and SID read go to the domain controller over LDAP
 * (the administrator binds and sets unicodePwd); the services, scheduled tasks, application
 * pools and web.config files that use an account are updated through the program's native
 * Windows library (only on a Windows server; elsewhere those calls report failure).
 */
public class WindowsDomainResetUtils {

	private static Logger log = Logger.getLogger(WindowsDomainResetUtils.class.getName());

	/**
	 * A non-positive port falls back to 636 with SSL and 389 without.
	 */
	private static LDAPConnection connect(String host, int port, boolean ssl) throws Exception {
		if (ssl) {
			return new LDAPConnection(new SSLUtil().createSSLSocketFactory(), host, port > 0 ? port : 636);
		}
		return new LDAPConnection(host, port > 0 ? port : 389);
	}

	/**
	 * When adPort is missing, String.valueOf gives "null" and the parse fails, as it does for any
	 * non-numeric text; the port then follows isSSL. A parsed 0 or a negative value is returned as
	 * is, and only connect replaces it.
	 */
	private static int port(JSONObject data) {
		try {
			return Integer.parseInt(String.valueOf(data.opt("adPort")).trim());
		} catch (Exception e) {
			return data.optBoolean("isSSL", false) ? 636 : 389;
		}
	}

	/** The domain's base DN, from its DNS name (corp.example.com -> DC=corp,DC=example,DC=com). */
	static String baseDn(String domain) {
		// Empty labels are dropped, so a doubled or trailing dot adds no empty DC=. An empty
		// domain gives an empty base DN.
		StringBuilder dn = new StringBuilder();
		for (String part : domain.split("\\.")) {
			if (!part.isEmpty()) {
				dn.append(dn.length() > 0 ? "," : "").append("DC=").append(part);
			}
		}
		return dn.toString();
	}

	/** The domain's name as the bind name's suffix or prefix shows it (user@domain or DOMAIN\\user). */
	private static String domainOf(JSONObject data, String bindName) {
		String domain = data.optString("domainName", "");
		if (domain.isEmpty() && bindName != null && bindName.contains("@")) {
			domain = bindName.substring(bindName.indexOf('@') + 1);
		}
		return domain;
	}

	private static SearchResultEntry findAccount(LDAPConnection connection, String domain, String account) throws Exception {
		String name = account.contains("\\") ? account.substring(account.indexOf('\\') + 1) : account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
		return connection.searchForEntry(baseDn(domain), SearchScope.SUB, Filter.createEqualityFilter("sAMAccountName", name), "objectSid", "distinguishedName");
	}

	/** isResetDone, errorMessage: the administrator (userName / userPass) sets accountName's new password. */
	public static JSONObject changeRemotePasswordWindowsDomain(JSONObject data) {
		JSONObject result = new JSONObject();
		// Set first so that every early return and every caught failure reports false.
		result.put("isResetDone", false);
		String admin = data.optString("userName");
		try (LDAPConnection connection = connect(data.optString("dnsName"), port(data), data.optBoolean("isSSL", false))) {
			connection.bind(admin.contains("\\") || admin.contains("@") ? admin : admin + "@" + data.optString("domainName", ""), data.optString("userPass"));
			SearchResultEntry entry = findAccount(connection, domainOf(data, admin), data.optString("accountName"));
			if (entry == null) {
				result.put("errorMessage", "Account " + data.optString("accountName") + " not found");
				return result;
			}
			// Active Directory expects unicodePwd as the password in double quotes, encoded
			// UTF-16LE: pass1 becomes the 14 bytes of "pass1".
			byte[] password = ("\"" + data.optString("newPassword") + "\"").getBytes(StandardCharsets.UTF_16LE);
			// A REPLACE is an administrative reset, so the account's old password is not needed.
			connection.modify(entry.getDN(), new Modification(ModificationType.REPLACE, "unicodePwd", password));
			result.put("isResetDone", true);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("errorMessage", e.getMessage());
		}
		return result;
	}

	/** isPasswordSync: whether accountName binds to the domain with its stored password. */
	public static JSONObject verifyIsSync(JSONObject data) {
		JSONObject result = new JSONObject();
		String account = data.optString("accountName");
		String domain = domainOf(data, data.optString("userName"));
		try (LDAPConnection connection = connect(data.optString("dnsName"), port(data), data.optBoolean("isSSL", false))) {
			// The account binds with its own stored password, taken from the key password. A bare
			// name gets @domain appended unless no domain is known, and is then sent as given.
			connection.bind(account.contains("@") || account.contains("\\") || domain.isEmpty() ? account : account + "@" + domain, data.optString("password"));
			result.put("isPasswordSync", true);
		} catch (LDAPException e) {
			result.put("isPasswordSync", false);
			// Wrong credentials are the expected out-of-sync case and carry no message. Any other
			// LDAP failure, such as an unreachable server, also reports false but includes its
			// message, so callers can tell the two apart.
			if (e.getResultCode() != ResultCode.INVALID_CREDENTIALS) {
				result.put("errorMessage", e.getMessage());
			}
		} catch (Exception e) {
			result.put("isPasswordSync", false);
			result.put("errorMessage", e.getMessage());
		}
		return result;
	}

	/** Whether the domain controller accepts connections on its directory port. */
	public static boolean isDeviceAvailable(JSONObject data) {
		try (Socket socket = new Socket()) {
			// Only a TCP connect with a ten-second timeout; nothing is sent, so credentials are
			// not tested.
			socket.connect(new InetSocketAddress(data.optString("dnsName"), port(data)), 10000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The account's SID (S-1-5-...) read as iDnPrincipalName from the domain controller; null when not found. */
	public static String readSid(JSONObject data) {
		// Always a plain connection on port 389 to dcDnsName, whatever isSSL and adPort say.
		try (LDAPConnection connection = connect(data.optString("dcDnsName"), 389, false)) {
			String bind = data.optString("iDnPrincipalName");
			if (bind.contains("\\")) {
				bind = bind.substring(bind.indexOf('\\') + 1) + "@" + data.optString("domainName");
			}
			connection.bind(bind, data.optString("iUserPass"));
			SearchResultEntry entry = findAccount(connection, data.optString("domainName"), data.optString("accountName"));
			return entry != null ? sidToString(entry.getAttributeValueBytes("objectSid")) : null;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Byte 0 is the revision, byte 1 the number of sub-authorities, and bytes 2 to 7 a 48-bit
	 * big-endian authority. Each sub-authority that follows is 32-bit little-endian and printed
	 * unsigned. For example, bytes 01 01 00 00 00 00 00 05 15 00 00 00 give S-1-5-21. The loop
	 * stops at the stated count or when fewer than four bytes remain; input shorter than 8 bytes
	 * gives null.
	 */
	static String sidToString(byte[] sid) {
		if (sid == null || sid.length < 8) {
			return null;
		}
		StringBuilder text = new StringBuilder("S-").append(sid[0] & 0xFF);
		long authority = 0;
		for (int i = 2; i < 8; i++) {
			authority = (authority << 8) | (sid[i] & 0xFF);
		}
		text.append('-').append(authority);
		ByteBuffer buffer = ByteBuffer.wrap(sid, 8, sid.length - 8).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < (sid[1] & 0xFF) && buffer.remaining() >= 4; i++) {
			text.append('-').append(buffer.getInt() & 0xFFFFFFFFL);
		}
		return text.toString();
	}

	/**
	 * The user part of iDnPrincipalName runs the command with iUserPass. The DOMAIN part becomes
	 * the domain argument, or empty when there is no backslash.
	 */
	private static String powershell(JSONObject data, String host, String command) {
		String principal = data.optString("iDnPrincipalName");
		String domain = principal.contains("\\") ? principal.substring(0, principal.indexOf('\\')) : "";
		String user = principal.contains("\\") ? principal.substring(principal.indexOf('\\') + 1) : principal;
		return CppCsharpConnect.remotePowershell(host, user, data.optString("iUserPass"), domain, command);
	}

	/**
	 * Builds a PowerShell single-quoted literal: O'Brien becomes 'O''Brien' and null becomes ''.
	 */
	private static String quote(String value) {
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

	/** The scheduled tasks of the host that run as the account get its new password: taskResultMap. */
	public static JSONObject resetSchTasks(JSONObject data, String dotNetVersion) {
		JSONObject result = new JSONObject();
		JSONObject tasks = new JSONObject();
		try {
			// A missing schTasksList leaves the map empty.
			String host = data.optString("dnsName", data.optString("dcDnsName"));
			JSONArray names = data.optJSONArray("schTasksList");
			for (int i = 0; names != null && i < names.length(); i++) {
				String answer = powershell(data, host, "schtasks /change /tn " + quote(names.getString(i)) + " /ru " + quote(data.optString("resetUserName")) + " /rp " + quote(data.optString("inewPassword")));
				// An answer containing success in any case is stored as SUCCESS, anything else as
				// its raw text. A Throwable ends the loop, but the tasks already handled stay in
				// the map.
				tasks.put(names.getString(i), answer != null && answer.toUpperCase().contains("SUCCESS") ? "SUCCESS" : String.valueOf(answer));
			}
		} catch (Throwable e) {
			log.log(Level.INFO, "Scheduled task reset failed: {0}", e.getMessage());
		}
		result.put("taskResultMap", tasks);
		return result;
	}

	/** The host's services that run as the account get its new password: resultStr. */
	public static JSONObject resetServiceAccountPassword(JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			// memberResId is passed as text, so a missing id arrives as the text null. wUserName
			// and wPassword, when present, take over from iDnPrincipalName and iUserPass.
			String answer = CppCsharpConnect.serviceAccountReset(data.optString("memberDnsName", data.optString("idnsName")), "", data.optString("accountPrincipalName"), String.valueOf(data.opt("memberResId")), false,
					data.optString("wUserName", data.optString("iDnPrincipalName")), data.optString("wPassword", data.optString("iUserPass")), data.optString("inewPassword"), "false", "");
			result.put("resultStr", String.valueOf(answer));
		} catch (Throwable e) {
			log.log(Level.INFO, "Service account reset failed: {0}", e.getMessage());
			result.put("resultStr", "");
		}
		return result;
	}

	/** The IIS application pools that run as the account get its new password: appPoolList and appPoolReset (per pool). */
	public static JSONObject resetAppPoolAccountPassword(JSONObject data) {
		JSONObject result = new JSONObject();
		JSONArray pools = new JSONArray();
		JSONObject resets = new JSONObject();
		try {
			String host = data.optString("memberDnsName", data.optString("dnsName"));
			// Lists the pools whose processModel.userName equals resetUserName; PowerShell's -eq
			// ignores case for strings.
			String list = powershell(data, host, "Import-Module WebAdministration; Get-ChildItem IIS:\\AppPools | Where-Object { $_.processModel.userName -eq " + quote(data.optString("resetUserName")) + " } | ForEach-Object { $_.Name }");
			for (String pool : list != null ? list.split("\\r?\\n") : new String[0]) {
				if (pool.trim().isEmpty()) {
					continue;
				}
				String answer = powershell(data, host, "Import-Module WebAdministration; Set-ItemProperty " + quote("IIS:\\AppPools\\" + pool.trim()) + " -Name processModel.password -Value " + quote(data.optString("inewPassword"))
						+ (data.optBoolean("isRestartAppPool") ? "; Restart-WebAppPool " + quote(pool.trim()) : ""));
				pools.put(pool.trim());
				// A pool counts as reset when an answer came back and contains no error text in
				// any case; the raw answer is kept as the message either way.
				resets.put(pool.trim(), new JSONObject().put("status", answer != null && !answer.toLowerCase().contains("error")).put("message", String.valueOf(answer)));
			}
		} catch (Throwable e) {
			log.log(Level.INFO, "Application pool reset failed: {0}", e.getMessage());
		}
		result.put("appPoolList", pools);
		result.put("appPoolReset", resets);
		return result;
	}

	/** The web.config files of the host's sites that name the account get its new password. */
	public static JSONObject resetIISWebConfig(JSONObject data) {
		// The request must carry iisWebconfigAccName and pwdInCmd, which webConfig reads as the
		// search text and the new value.
		return WindowsDomainDiscoveryUtils.webConfig(data, true);
	}
}
