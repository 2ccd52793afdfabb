/*
 * Asks a member server, through CppCsharpConnect, which of its services, scheduled tasks, IIS
 * application pools and web.config files use a domain account, and wraps each raw answer in a
 * JSONObject. Every method reads host, account and credentials from one request object, mostly
 * with fallbacks between key names. Failures are logged and leave an empty string or the error
 * text under the answer key. webConfig also serves the reset path, where WindowsDomainResetUtils
 * calls it with reset set.
 */
package com.adventnet.passtrix.remote.windowsdomain;

import com.adventnet.passtrix.CppCsharpConnect;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds where a domain account is used on a member server (services, scheduled tasks, IIS
 * application pools and web.config files) through the program's native Windows library, only
 * present on a Windows server; elsewhere the lists come back empty.
 */
public class WindowsDomainDiscoveryUtils {

	private static Logger log = Logger.getLogger(WindowsDomainDiscoveryUtils.class.getName());

	private static String principal(JSONObject data, boolean user) {
		String principal = data.optString("iDnPrincipalName", data.optString("userName"));
		if (!principal.contains("\\")) {
			return user ? principal : data.optString("domainName", "");
		}
		return user ? principal.substring(principal.indexOf('\\') + 1) : principal.substring(0, principal.indexOf('\\'));
	}

	/** The services of the host and the accounts they run as: result. */
	public static JSONObject fetchServiceAccounts(JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			// The host is memberDnsName or else dnsName, and the password is iUserPass or else
			// password. localUser goes in as the text true or false. A null answer becomes the
			// text null.
			result.put("result", String.valueOf(CppCsharpConnect.listServiceAccount(data.optString("memberDnsName", data.optString("dnsName")), principal(data, false), principal(data, true),
					data.optString("iUserPass", data.optString("password")), String.valueOf(data.optBoolean("localUser")))));
		} catch (Error e) {
			log.log(Level.INFO, "Service discovery failed: {0}", e.getMessage());
			result.put("result", "");
		}
		return result;
	}

	/** The scheduled tasks of the host that run as the account: result. */
	public static JSONObject fetchScheduledTasks(JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			// This lookup reads its own keys: dnsName1, upn or else userName, userPass1 and
			// domainName.
			result.put("result", String.valueOf(CppCsharpConnect.listUserSchTask(data.optString("dnsName1"), data.optString("upn", data.optString("userName")), true, data.optString("userPass1"),
					data.optString("domainName"), "false")));
		} catch (Throwable e) {
			log.log(Level.INFO, "Scheduled task discovery failed: {0}", e.getMessage());
			result.put("result", "");
		}
		return result;
	}

	/** The IIS application pools of the host with their accounts, between list markers: resultStr. */
	public static JSONObject fetchAppPoolAccounts(JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			// The script prints one name,userName line per pool between two marker lines, so the
			// caller can cut the list out of any other output. The text is returned unparsed.
			String answer = CppCsharpConnect.remotePowershell(data.optString("memberDnsName", data.optString("dnsName")), principal(data, true), data.optString("iUserPass", data.optString("password")), principal(data, false),
					"Import-Module WebAdministration; Write-Output '__PMP__LIST__START__'; Get-ChildItem IIS:\\AppPools | ForEach-Object { $_.Name + ',' + $_.processModel.userName }; Write-Output '__PMP__LIST__END__'");
			result.put("resultStr", String.valueOf(answer));
		} catch (Throwable e) {
			log.log(Level.INFO, "Application pool discovery failed: {0}", e.getMessage());
			result.put("resultStr", "");
		}
		return result;
	}

	/** The web.config files of the host's sites that name the account: site, path, line lists. */
	public static JSONObject fetchIISWebConfig(JSONObject data) {
		return webConfig(data, false);
	}

	/**
	 * Lists (and with reset, rewrites with the new password) the web.config entries of the
	 * host's sites that name the account: outputResponseFetch, fileLength, resultMsgReset, and
	 * site, path and line of each entry ("site|path|line" lines of the script's answer).
	 */
	static JSONObject webConfig(JSONObject data, boolean reset) {
		JSONObject result = new JSONObject();
		JSONArray sites = new JSONArray();
		JSONArray paths = new JSONArray();
		JSONArray lines = new JSONArray();
		String answer = "";
		try {
			// Quotes are doubled because the name is spliced into PowerShell single-quoted
			// strings: O'Neil becomes O''Neil.
			String account = data.optString("iisWebconfigAccName").replace("'", "''");
			String script = "Import-Module WebAdministration; Get-Website | ForEach-Object { $s = $_.Name; $f = Join-Path ([Environment]::ExpandEnvironmentVariables($_.physicalPath)) 'web.config'; "
					+ "if (Test-Path $f) { Select-String -Path $f -SimpleMatch '" + account + "' | ForEach-Object { $s + '|' + $f + '|' + $_.LineNumber } } }";
			// The reset part runs after the search in the same script, so the listed lines are
			// those found before rewriting. Its regex looks behind for the account followed by
			// password=" with no > in between and replaces the quoted value. A $ in the new
			// password is doubled so -replace takes it literally.
			if (reset) {
				script += "; Get-Website | ForEach-Object { $f = Join-Path ([Environment]::ExpandEnvironmentVariables($_.physicalPath)) 'web.config'; if (Test-Path $f) { (Get-Content $f) -replace ('(?<=' + [regex]::Escape('" + account
						+ "') + '[^>]*password=\")[^\"]*'), '" + data.optString("pwdInCmd").replace("'", "''").replace("$", "$$") + "' | Set-Content $f } }";
			}
			answer = String.valueOf(CppCsharpConnect.remotePowershell(data.optString("memberDnsName"), principal(data, true), data.optString("iUserPass"), principal(data, false), script));
			// Warnings, blank lines and any line that does not split into exactly three fields are
			// skipped.
			for (String line : answer.split("\\r?\\n")) {
				String[] parts = line.split("\\|");
				if (parts.length == 3) {
					sites.put(parts[0]);
					paths.put(parts[1]);
					lines.put(parts[2].trim());
				}
			}
		} catch (Throwable e) {
			log.log(Level.INFO, "web.config search failed: {0}", e.getMessage());
			// The error text replaces the answer, so it shows in outputResponseFetch and, on
			// reset, in resultMsgReset.
			answer = String.valueOf(e.getMessage());
		}
		result.put("outputResponseFetch", answer);
		// Counts matching lines, not files: two matches in one web.config give 2.
		result.put("fileLength", sites.length());
		result.put("resultMsgReset", reset ? answer : "");
		result.put("site", sites);
		result.put("path", paths);
		result.put("line", lines);
		return result;
	}
}
