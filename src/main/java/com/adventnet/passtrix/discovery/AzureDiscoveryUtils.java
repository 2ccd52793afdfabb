/*
 * Checks Azure application credentials and lists a subscription's virtual machines and SQL servers
 * through the management REST API. Every entry point first gets a client-credentials token from
 * the sign-in endpoint. The token's failure reason is written into the same JSONObject that is
 * returned to the caller. Listings follow the API's paging links until none is left. Each resource
 * found becomes one discovered row of the task, already marked discovered, so no per-address
 * discovery runs for it.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discovery of Azure resources through the Azure management API with a registered application
 * (tenant domain, application id, secret) of a subscription: virtual machines ("VM") and SQL
 * servers ("SQL"), or both ("ALL"), each stored as a discovered address of the task, as the AWS
 * discovery does.
 */
public class AzureDiscoveryUtils {

	private static Logger log = Logger.getLogger(AzureDiscoveryUtils.class.getName());

	/**
	 * Base addresses: the sign-in host takes the tenant domain as a path segment, and management
	 * requests append a path to the second.
	 */
	static final String LOGIN_URL = "https://login.microsoftonline.com/";
	static final String MANAGEMENT_URL = "https://management.azure.com";

	/** The application (client) id of the Azure resource. */
	public static String getClientId(long resourceId) {
		return ResourceUtils.getClientId(resourceId);
	}

	/**
	 * Each call builds its own HttpClient with a 10-second connect limit, and each request sets
	 * its own overall timeout.
	 */
	private static HttpResponse<String> send(HttpRequest request) throws Exception {
		return HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	/** A management API token of the application; null with the reason in error when refused. */
	static String token(String domain, String applicationId, String secret, JSONObject error) throws Exception {
		// Every form value is URL-encoded, so a secret holding '&' or '=' cannot break the form.
		// The scope asks for the management API's default permissions.
		String form = "grant_type=client_credentials&client_id=" + URLEncoder.encode(applicationId, StandardCharsets.UTF_8) + "&client_secret=" + URLEncoder.encode(secret, StandardCharsets.UTF_8)
				+ "&scope=" + URLEncoder.encode(MANAGEMENT_URL + "/.default", StandardCharsets.UTF_8);
		HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(LOGIN_URL + URLEncoder.encode(domain, StandardCharsets.UTF_8) + "/oauth2/v2.0/token"))
				.timeout(Duration.ofSeconds(20)).header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build());
		// An empty body is parsed as "{}" so that a bare error status is still reported by status
		// code rather than by a JSON parse exception.
		JSONObject body = new JSONObject(response.body().isEmpty() ? "{}" : response.body());
		// A 200 answer without access_token also fails. The reason is then Azure's
		// error_description, or for example "Azure answered 401" when there is none.
		if (response.statusCode() != 200 || !body.has("access_token")) {
			error.put("reason", body.optString("error_description", "Azure answered " + response.statusCode()));
			return null;
		}
		return body.getString("access_token");
	}

	/** result true when the form's application signs in, false with reason otherwise. */
	public static JSONObject isDataValid(HttpServletRequest request) {
		JSONObject json = new JSONObject();
		String domain = request.getParameter("AZUREDOMAINANME");
		String applicationId = request.getParameter("AZUREAPPLICATIONID");
		String secret = request.getParameter("AZURESECRETKEY");
		String subscription = request.getParameter("AZURESUBSCRIPTIONID");
		// All four fields are required. Blank or whitespace-only values are rejected before any
		// network call.
		if (isEmpty(domain) || isEmpty(applicationId) || isEmpty(secret) || isEmpty(subscription)) {
			json.put("result", false);
			json.put("reason", I18NUserUtil.getMsg("java.resource.discovery.azure.missing_details"));
			return json;
		}
		try {
			// json doubles as the error holder, so a refused sign-in leaves result false and
			// reason already set by token.
			json.put("result", token(domain, applicationId, secret, json) != null);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			json.put("result", false);
			json.put("reason", e.getMessage());
		}
		return json;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * Lists the subscription's resources of the discovery type and stores each as discovered
	 * for the task (linked to its profiles). result true, or false with reason.
	 */
	public static JSONObject getAzureServices(long taskId, String applicationId, String discoveryType, String domain, String secret, String subscription, String[] profiles) {
		JSONObject json = new JSONObject();
		try {
			String token = token(domain, applicationId, secret, json);
			if (token == null) {
				json.put("result", false);
				return json;
			}
			// The type is upper-cased, and a null type means both kinds. VMs are listed for every
			// type except "SQL", for example "vm" or "ALL". SQL servers are listed only for "SQL"
			// or "ALL".
			String type = discoveryType == null ? "ALL" : discoveryType.toUpperCase();
			if (!"SQL".equals(type)) {
				for (Object item : list(token, "/subscriptions/" + subscription + "/providers/Microsoft.Compute/virtualMachines?api-version=2023-03-01")) {
					JSONObject vm = (JSONObject) item;
					// The OS type is "Windows" only when the VM's osDisk reports Windows in any
					// case. Otherwise it is treated as Linux, including when properties are
					// absent.
					String os = vm.optJSONObject("properties") != null ? vm.getJSONObject("properties").optJSONObject("storageProfile").optJSONObject("osDisk").optString("osType", "Linux") : "Linux";
					store(taskId, vm.getString("name"), vm.getString("name"), "Windows".equalsIgnoreCase(os) ? "Windows" : "Linux", profiles);
				}
			}
			if ("SQL".equals(type) || "ALL".equals(type)) {
				for (Object item : list(token, "/subscriptions/" + subscription + "/providers/Microsoft.Sql/servers?api-version=2021-11-01")) {
					JSONObject server = (JSONObject) item;
					// A SQL server is stored under its fully qualified domain name when properties
					// give one, and under its bare name otherwise. The name is always kept as
					// HOSTNAME.
					String host = server.optJSONObject("properties") != null ? server.getJSONObject("properties").optString("fullyQualifiedDomainName", server.getString("name")) : server.getString("name");
					store(taskId, server.getString("name"), host, "MS SQL Server", profiles);
				}
			}
			json.put("result", true);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			json.put("result", false);
			// Any failure, including a non-200 listing page, ends the whole discovery with result
			// false. Rows already stored for earlier resources stay.
			json.put("reason", e.getMessage() != null ? e.getMessage() : "Discovery Task Failed");
		}
		return json;
	}

	/**
	 * Collects the "value" arrays of every page into one array. A page without "value" adds
	 * nothing but still follows its link.
	 */
	private static JSONArray list(String token, String path) throws Exception {
		JSONArray items = new JSONArray();
		String url = MANAGEMENT_URL + path;
		while (url != null) {
			HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).header("Authorization", "Bearer " + token).GET().build());
			if (response.statusCode() != 200) {
				throw new Exception("Azure answered " + response.statusCode() + " " + response.body());
			}
			JSONObject body = new JSONObject(response.body());
			JSONArray value = body.optJSONArray("value");
			for (int i = 0; value != null && i < value.length(); i++) {
				items.put(value.get(i));
			}
			// optString with a null default returns null when nextLink is absent, which ends the
			// loop after the last page.
			url = body.optString("nextLink", null);
		}
		return items;
	}

	/**
	 * Writes the address row, already in status 2, with its task link and one link per profile in
	 * a single update. A non-numeric profile id throws before anything is stored.
	 */
	private static void store(long taskId, String hostName, String address, String osType, String[] profiles) throws Exception {
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row row = new Row("Ptrx_ResourceDiscoveryStatus");
		row.set("HOSTNAME", hostName);
		row.set("IPADDRESS", address);
		row.set("DISCOVERYSTATUS", 2);
		row.set("DESCRIPTION", "Discovery process Completed");
		row.set("HARDWAREPOPULATION", osType);
		dataObject.addRow(row);
		Row taskRow = new Row("Ptrx_DiscoveryTaskMapper");
		taskRow.set("TASKID", taskId);
		taskRow.set("DISCOVERYID", row.get("DISCOVERYID"));
		dataObject.addRow(taskRow);
		for (String profile : profiles != null ? profiles : new String[0]) {
			Row profileRow = new Row("Ptrx_DiscoveryProfileMapper");
			profileRow.set("PROFILEID", Long.valueOf(profile));
			profileRow.set("DISCOVERYID", row.get("DISCOVERYID"));
			dataObject.addRow(profileRow);
		}
		PersistenceHandler.update(dataObject);
	}
}
