/*
 * Fills gateway task JSON with the passwords each task type needs, changing the passed objects in
 * place rather than returning values. fetchCurrentpassword takes a task envelope and either walks
 * every entry of its scheduleJson or handles the single agTaskJson. Each payload goes to
 * getCurrentPassword along with the envelope's task type. getCurrentPassword switches on that type
 * and writes stored, history, admin or sync passwords under type-specific keys. Command-line
 * session types also go through handlePasswordsinCliSessionJson, which fills landing-server, PKI
 * and session passwords before the task is sent.
 */
package com.adventnet.passtrix.appgateway.general;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.appgateway.postprocessor.DependentTasksExecutor;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.remote.office365.Office365PasswordReset;
import com.adventnet.passtrix.remote.windows.WindowsRemoteUtils;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.resources.interfaces.work.AgAccountPasswordFetcher;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both interface methods are synchronized on the instance, while the static getCurrentPassword
 * locks on the class, so payload filling is serialized across all callers.
 */
public class AgAccountPasswordProvider implements AgAccountPasswordFetcher {

	private static final Logger LOGGER = Logger.getLogger(AgAccountPasswordProvider.class.getName());

	/**
	 * Requires taskTypeName and agTaskJson; org.json getString and getJSONObject throw when either
	 * is missing, before any password is written.
	 */
	@Override
	public synchronized void fetchCurrentpassword(JSONObject jsonObject) {

		// One type name applies to every schedule entry; entries cannot carry their own type.
		String taskType = jsonObject.getString("taskTypeName");
		if (isSchedule(jsonObject)) {
			JSONObject taskJson = jsonObject.getJSONObject("agTaskJson").getJSONObject("scheduleJson");
			//iterate through every key
			Iterator<String> iterator = taskJson.keys();
			List<String> keys = new ArrayList();
			// The key names are collected into a list first, and the loop then fetches each entry
			// object by name.
			iterator.forEachRemaining(keys::add);
			for (String key : keys) {
				JSONObject tempJson = taskJson.getJSONObject(key);
				// getCurrentPassword catches its own exceptions, so one failing entry is logged
				// and the remaining entries are still filled.
				getCurrentPassword(tempJson,taskType);
			}
			LOGGER.log(Level.FINEST, "fetchCurrentpassword size {0}", taskJson.length());
		} else {
			getCurrentPassword(jsonObject.getJSONObject("agTaskJson"),taskType);
		}
	}

	@Override
	public synchronized void executeDependentTasks(Long taskId) {
		try {
			// Failures are only logged, so the caller gets no signal that dependent tasks did not
			// run.
			DependentTasksExecutor.executeDependentTasks(taskId);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Error while executing dependent tasks {0} ", exception);
		}
	}

	/**
	 * Decided by the presence of scheduleJson alone; an empty scheduleJson takes the schedule path
	 * and processes zero entries.
	 */
	private static boolean isSchedule(JSONObject taskJson) {
		return taskJson.getJSONObject("agTaskJson").has("scheduleJson");
	}

	/**
	 * Reads the password held in a password-history entry; reset cases use it as the new password.
	 */
	private static String getNewPassword(Long passwdId) {
		String password = PasswordUtils.getPasswordHistory(passwdId, null, null, null, false);
		return password;
	}

	/**
	 * Resolves the account's password id and returns the currently stored password for it.
	 */
	private static String getOldPassword(Long accountId) {
		Long passwdId = PersistenceHandler.getPasswordId(accountId);
		String oldPassword = PersistenceHandler.getPassword(passwdId);
		return oldPassword;
	}

	/**
	 * Returns USERPASSWORD from the resource's Windows domain properties.
	 */
	private static String getAdminPassword(Long resourceId) throws Exception {
		HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
		String adminLoginName = (String) winProps.get("USERNAME");
		String adminPassword = (String) winProps.get("USERPASSWORD");
		return adminPassword;
	}

	/**
	 * Returns the PASSWORD property of the resource's remote sync details.
	 */
	private static String getNpassword(Long resourceId) throws Exception {
		Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
		String npassword = syncProps.getProperty("PASSWORD");
		return npassword;
	}

	/**
	 * Only the first Ptrx_PassBasedAuthen row is used and its value is decrypted; null is returned
	 * when that table is absent from the result.
	 */
	private static String getLinuxPassword(Long accountId) throws Exception {
		DataObject accData = PersistenceHandler.getPassWordDetails(accountId);
		String password = null;
		if (accData.containsTable("Ptrx_PassBasedAuthen")) {
			Row passRow = accData.getFirstRow("Ptrx_PassBasedAuthen");
			password = (String) passRow.get("PASSWORD");
			password = PasstrixCryptoUtil.decrypt(password);
		}
		return password;
	}

	/**
	 * Leaves the JSON unchanged for task types that match no case.
	 */
	public static synchronized void getCurrentPassword(JSONObject taskJson,String taskType) {
		// optLong yields 0 for a missing key, so ptrx_accountId wins when non-zero and accountId
		// is the fallback. For example, {"accountId":42} gives 42, and with neither key the id is
		// 0.
		Long accountId = taskJson.optLong("ptrx_accountId") == 0 ? taskJson.optLong("accountId"): taskJson.optLong("ptrx_accountId");

		// Read outside the try block, so a missing resourceId throws JSONException to the caller
		// instead of being logged here.
		Long resourceId = taskJson.getLong("resourceId");
		try {
			switch (taskType) {
				case "WindowsPasswordVerify": {

					// Unlike the other cases, this one takes accountId directly and ignores
					// ptrx_accountId.
					accountId = taskJson.getLong("accountId");

					taskJson.put("password", getOldPassword(accountId));
					break;
				}
				case "WindowsPasswordReset": {

					taskJson.put("oldPassword", getOldPassword(accountId));
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					taskJson.put("adminPassword", getAdminPassword(resourceId));

					// Only when the system property is exactly "true" is the admin password
					// replaced by the AD-import value. The optString fallback keeps the stored
					// admin password when the result has no adminPassword. This branch needs
					// domainName, adminLoginName and loginName in the JSON.
					if ("true".equals(PasstrixliteUtil.getSystemProperty("windowspwdreset.adimportaccount"))) {
						String domainName = taskJson.getString("domainName");
						String adminLoginName = taskJson.getString("adminLoginName");
						String loginName = taskJson.getString("loginName");
						JSONObject adImportDetails = WindowsRemoteUtils.getUpdatedValuesForAdImportAccIds(resourceId, domainName, adminLoginName, taskJson.getString("adminPassword"), loginName);
						taskJson.put("adminPassword", adImportDetails.optString("adminPassword", taskJson.getString("adminPassword")));
					}
					break;
				}
				// These verify types get no top-level password keys; only the command-line session
				// is filled.
				case "PasswordVerifyLinux":
				case "AlomPasswordVerify":

					handlePasswordsinCliSessionJson(taskJson, accountId, resourceId);
					break;
				case "AccountDiscoveryLinux":
					// The four-argument overload makes the session come from enumurateUsersJson
					// rather than cliSession.
					handlePasswordsinCliSessionJson(taskJson, accountId, resourceId, taskType);
					break;
				case "PasswordResetLinux": {
					String oldPassword = getOldPassword(accountId);
					String newPassword = getNewPassword(taskJson.getLong("passwdHistoryId"));
					// Sync details are read once here to get both PASSWORD and suPASSWORD.
					Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
					String npassword = syncProps.getProperty("PASSWORD");
					String suPassword = syncProps.getProperty("suPASSWORD");

					taskJson.put("oldPassword", oldPassword);
					taskJson.put("newPassword", newPassword);
					taskJson.put("nPassword", npassword);
					taskJson.put("suPassword", suPassword);

					handlePasswordsinCliSessionJson(taskJson, accountId, resourceId);
					break;
				}
				case "PasswordVerifySql":
				case "AS400PasswordVerify":
					taskJson.put("oldPassword", getOldPassword(accountId));
					break;
				case "PasswordResetSql":
				case "PasswordVerifyGapps":
					taskJson.put("oldPassword", getOldPassword(accountId));
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					break;
				case "AccountDiscoverySql":
					taskJson.put("oldPassword", getOldPassword(accountId));
					break;
				case "WindowsDomainPasswordVerify":
					taskJson.put("password", getOldPassword(accountId));
					taskJson.put("userPass", getAdminPassword(resourceId));
					break;
				case "WindowsDomainPasswordReset":
					taskJson.put("password", getOldPassword(accountId));
					taskJson.put("userPass", getAdminPassword(resourceId));
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					break;
				case "AlomPasswordReset":
				case "AS400PasswordReset":
				case "CisoPasswordReset":
					taskJson.put("oldPassword", getOldPassword(accountId));
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					break;
				// Falls through to PasswordResetLdap, so only newPassword is set.
				case "PasswordResetAwsIam":
					//no need to send password other than the newPassword
				case "PasswordResetLdap":
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					break;
				// For these verify types the current stored password goes under the newPassword
				// key.
				case "CiscoPasswordVerify":
				case "HPiloPasswordVerify":
					taskJson.put("newPassword", getOldPassword(accountId));
					break;
				case "PasswordVerifyEsxi":
					// A missing or false viaApi takes the command-line session path.
					if (taskJson.optBoolean("viaApi")) {
						taskJson.put("password", getOldPassword(accountId));
					} else {
						handlePasswordsinCliSessionJson(taskJson, accountId, resourceId);
					}
					break;
				case "PasswordResetEsxi":
					if (taskJson.optBoolean("viaApi")) {
						taskJson.put("accountPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					} else {
						String oldPassword = getOldPassword(accountId);
						String newPassword = getNewPassword(taskJson.getLong("passwdHistoryId"));
						taskJson.put("oldPassword", oldPassword);
						taskJson.put("newPassword", newPassword);
						handlePasswordsinCliSessionJson(taskJson, accountId, resourceId);
					}
					break;
				case "HpiloPasswordReset":
				case "HPProcurvePasswordReset":
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					taskJson.put("oldPassword", getOldPassword(accountId));
					break;
				case "HPprocurvePasswordVerify":

					handlePasswordsinCliSessionJson(taskJson, accountId, resourceId);
					break;
				case "PasswordVerifyLdap":
				case "PasswordVerifyOffice365":
					taskJson.put("userPass", getOldPassword(accountId));
					break;
				case "PasswordResetOffice365":
					HashMap<String, String> appDetails = Office365PasswordReset.getLoginPassWithAppDetails(resourceId);
					taskJson.put("loginPass", appDetails.get("loginPass"));
					break;
				case "PasswordVerifyRabbitMQ":
				case "PasswordVerifyWebLogic":
					taskJson.put("password", getOldPassword(accountId));

					break;
				case "PasswordResetRabbitMQ":
					taskJson.put("password", getOldPassword(accountId));
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					break;
				case "PasswordResetRackSpace":
					taskJson.put("userPass", getOldPassword(accountId));
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					taskJson.put("loginPass", getLoginPassword(resourceId));
					break;
				// Verification here uses the resource's sync-account password, not the target
				// account's password.
				case "PasswordVerifyRackSpace":
					taskJson.put("userPass", getLoginPassword(resourceId));
					break;
				case "PasswordVerifySalesForce":
					// Both keys receive the same current stored password.
					taskJson.put("newPassword", getOldPassword(accountId));
					taskJson.put("userPass", getOldPassword(accountId));
					break;
				case "PasswordResetSalesForce":
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					taskJson.put("userPass", getOldPassword(accountId));
					break;
				case "PasswordResetWebLogic":
					// Non-null only when the resource's sync row has ACCOUNTTYPE "root". org.json
					// put with a null value removes the key, so otherwise no password key is sent.
					taskJson.put("password", getWebLogicAdminPassword(resourceId));
					taskJson.put("newPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					break;
				case "LocalServiceAccountPasswordReset": {

					String oldpassword;
					String newpassword;
					// This value is overwritten just below by the admin login name from the domain
					// properties.
					String loginName = taskJson.optString("loginName", null);
					HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);

					// ACCOUNTID defaults to this account. For example, with no ACCOUNTID in the
					// properties, resetSyncAccId equals accountId and the old password becomes the
					// account's stored password.
					long resetSyncAccId = new Long((String) winProps.getOrDefault("ACCOUNTID", String.valueOf(accountId)));

					String adminLoginName = (String) winProps.get("USERNAME");
					loginName = adminLoginName;
					String adminPassword = (String) winProps.get("USERPASSWORD");
					oldpassword = null;
					// The admin password is used as the old password only when both USERNAME and
					// USERPASSWORD are present.
					if (loginName != null && adminPassword != null) {
						oldpassword = adminPassword;
					}

					newpassword = getOldPassword(accountId);
					// When the account being reset is the resource's sync account, old and new are
					// both its stored password.
					oldpassword = accountId == resetSyncAccId ? newpassword : oldpassword;

					taskJson.put("ioldPassword", oldpassword);
					taskJson.put("inewPassword", newpassword);
					break;
				}

				case "LocalScheduleTasksPasswordReset": {

					taskJson.put("password", getOldPassword(accountId));
					taskJson.put("userPass", getAdminPassword(resourceId));
					break;
				}
				case "AppPoolAccountPasswordReset": {

					Long dcResId = taskJson.getLong("resourceId");

					HashMap winProps = PersistenceHandler.getWindowsDomainProperties(dcResId);
					String iUserPass = (String) winProps.get("USERPASSWORD");
					// The admin password is encoded for use in an appcmd command line before it is
					// sent.
					iUserPass = ProcessUtil.encodedSpecialCharForAppCmd(iUserPass);

					taskJson.put("inewPassword", getOldPassword(accountId));
					taskJson.put("iUserPass", iUserPass);
					break;
				}
				case "ServiceAccountPasswordReset": {

					// Domain properties come from the member resource named in the payload, not
					// from resourceId.
					Long memberResId = taskJson.getLong("memberResId");

					HashMap winProps = PersistenceHandler.getWindowsDomainProperties(memberResId);
					String wUserName = taskJson.getString("wUserName");
					String newPassword = getOldPassword(accountId);
					String wPassword = null;
					String userPass = null;
					String einewPassword = null;

					// With empty properties, wPassword and iUserPass stay null and put removes
					// those keys; inewPassword is still set.
					if (!winProps.isEmpty()) {
						wPassword = (String) winProps.get("PASSWORD");
						userPass = (String) winProps.get("USERPASSWORD");
						long resetSyncAccId = new Long((String) winProps.getOrDefault("ACCOUNTID", String.valueOf(accountId)));
						// Same rule as the local service case: a reset of the sync account itself
						// uses the account's stored password.
						userPass = accountId == resetSyncAccId ? newPassword : userPass;
					}

					// Escaping is applied to both values only when wUserName and wPassword are
					// present; otherwise the new password is sent unescaped.
					if (wUserName != null && wPassword != null) {
						wPassword = ServiceAccountReset.escapeSpecialChar(wPassword);
						einewPassword = ServiceAccountReset.escapeSpecialChar(newPassword);
					} else {
						einewPassword = newPassword;
					}

					taskJson.put("wPassword", wPassword);
					taskJson.put("inewPassword", einewPassword);
					taskJson.put("iUserPass", userPass);
					break;
				}
				case "SchTasksPasswordReset": {
					HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
					if (!winProps.isEmpty()) {
						String iUserPass = (String) winProps.get("USERPASSWORD");
						String wPassword = (String) winProps.get("PASSWORD");
						taskJson.put("iUserPass", iUserPass);
						taskJson.put("wPassword", wPassword);
					}

					taskJson.put("newPassword", getOldPassword(accountId));
					break;
				}

				case "IISWebConfigPasswordReset": {

					HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
					String iUserPass = null;
					if (!winProps.isEmpty()) {
						iUserPass = (String) winProps.get("USERPASSWORD");
					}

					taskJson.put("pwdInCmd", getOldPassword(accountId));
					taskJson.put("iUserPass", iUserPass);
					break;
				}
				case "DomainJITTask": {
					// Takes the password of the resource's configured sync account and writes it
					// into the nested data object, which must exist.
					Long accountIdData = ResourceUtils.isWinPasswordSyncConfigured(resourceId);
					Long passwordId = PersistenceHandler.getPasswordId(accountIdData);
					String password = PersistenceHandler.getPassword(passwordId);

					JSONObject dataObj = taskJson.getJSONObject("data");
					dataObj.put("password", password);
					break;
				}
				case "AccountDiscoveryWindows": {

					String domainName = DiscoveryUtils.getDomainName(resourceId);
					Hashtable resHash = new Hashtable();

					// A null or blank domain name skips the domain lookup, leaving resHash empty.
					if (domainName != null && !("".equals(domainName.trim()))) {
						resHash = DiscoveryUtils.getDomainDetails(domainName);
						String password = (String) resHash.get("PASSWORD");
						taskJson.put("password", password);
					}
					// Any non-empty domain details end the case, even without a PASSWORD entry;
					// only empty or null details fall back to the sync account.
					if (resHash != null && !resHash.isEmpty()) {
						break;
					}

					Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resourceId, true);

					// The first element is the sync account id; when it is null, no password is
					// set.
					accountId = syncDetails[0];

					if (accountId != null) {
						String password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
						taskJson.put("password", password);
					}
					break;
				}
				case "PasswordResetListener": {

					// The listener file is attached only when its encoded form passes
					// MSPUtil.isValid.
					String pwdListenerFileStr = ListenerUtil.convertFileToBlobAndBase64EncodedStr(taskJson.getLong("listenerId"));
					if (MSPUtil.isValid(pwdListenerFileStr)) {
						taskJson.put("file", pwdListenerFileStr);
					}

					// isPreListener is required. Pre-listeners get the stored password as old and
					// the history entry as new.
					if (taskJson.getBoolean("isPreListener")) {

						String oldPassword = getOldPassword(accountId);
						String newPassword = getNewPassword(taskJson.getLong("passwdHistoryId"));

						// When both values are valid and equal, the old password is replaced by
						// the account's previous successful password.
						if (MSPUtil.isValid(oldPassword) && MSPUtil.isValid(newPassword) && oldPassword.equals(newPassword)) {
							oldPassword = AgentDBUtil.getPreviousSuccessPassword(accountId);
						}

						taskJson.put("oldPassword", oldPassword);
						taskJson.put("newPassword", newPassword);
					} else {
						// The post-listener branch writes the stored password under newPassword
						// and the history password under oldPassword.
						taskJson.put("newPassword", getOldPassword(accountId));
						taskJson.put("oldPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));
					}
					break;
				}
				case "CustomResetListener": {

					String customListenerFileStr = ListenerUtil.convertFileToBlobAndBase64EncodedStr(taskJson.getLong("listenerId"));
					if (MSPUtil.isValid(customListenerFileStr)) {
						taskJson.put("file", customListenerFileStr);
					}
					// The history password goes under oldPassword, and the stored password goes
					// into the nested accountsObj PASSWORD.
					taskJson.put("oldPassword", getNewPassword(taskJson.getLong("passwdHistoryId")));

					JSONObject accountObj = taskJson.optJSONObject("accountsObj");
					accountObj.put("PASSWORD", getOldPassword(accountId));
					break;
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, "Exception occurred while fetching current password for accounts {0}", exception);
		}
	}

	/**
	 * Each credList entry is filled by one of three rules. Entries with superUserCommand get the
	 * account's password under both superUserPass and password. Otherwise a positive userAccId
	 * supplies the password of that other account. Failing that, the account's password is set
	 * only for a non-null task type other than PasswordVerifyLinux, so the PKI path, which passes
	 * null, leaves such entries without a password.
	 */
	public static void appendPasswordInCredentialObject(JSONObject credenObject, Long accountId, String taskType) throws Exception {
		JSONArray credListArr = credenObject.getJSONArray("credList");
		if (null != credListArr && credListArr.length() != 0) {
			for (Object arrObj : credListArr) {
				JSONObject credJSONObj = (JSONObject) arrObj;
				if (credJSONObj.has("superUserCommand")) {
					String password = getOldPassword(accountId);
					credJSONObj.put("superUserPass", password);
					credJSONObj.put("password", password);
				} else {
					// optLongObject defaults to 0L, so a missing userAccId falls to the task-type
					// rule.
					Long userAccId = credenObject.optLongObject("userAccId", 0L);
					if (userAccId > 0L) {
						credJSONObj.put("password", getOldPassword(userAccId));
					} else {
						if (taskType != null && !taskType.equals("PasswordVerifyLinux")) {
							credJSONObj.put("password", getOldPassword(accountId));
						}
					}
				}
			}
		}

	}

	/**
	 * Acts only when the landing-server flag is set and a credentials sequence exists. Each
	 * sequence entry holds RESOURCECOUNT credentials keyed from 1; a count of 2 reads
	 * RESOURCEID1_ACCOUNTID1 and RESOURCEID2_ACCOUNTID2.
	 */
	public static void addPasswordInLandingServer(JSONObject clisessionJson, Long accountId, String taskType) throws Exception {
		if (clisessionJson.optBoolean("isResourceAssociatedForLandingServer") && clisessionJson.has("credentialsSequenceJSON")) {
			JSONObject credentialsSequenceJSON = clisessionJson.getJSONObject("credentialsSequenceJSON");

			JSONArray landServerSequenceArray = credentialsSequenceJSON.getJSONArray("landingServerSequence");
			int size = 0;
			if (null != landServerSequenceArray) {
				size = landServerSequenceArray.length();

			}

			JSONObject jsonObj;
			int landingServerResCount = 0;

			JSONObject credentialsJSONObject;
			for (int seqIter = 0; seqIter < size; seqIter++) {
				jsonObj = landServerSequenceArray.getJSONObject(seqIter);

				// The cast requires RESOURCECOUNT to be stored as an int; any other numeric type
				// throws ClassCastException.
				landingServerResCount = (Integer) jsonObj.get("RESOURCECOUNT");

				credentialsJSONObject = jsonObj.getJSONObject("credentialsJSONObject");

				for (int landServIter = 0; landServIter < landingServerResCount; landServIter++) {
					String credKey = "RESOURCEID" + (landServIter + 1) + "_" + "ACCOUNTID" + (landServIter + 1);
					JSONObject tempCredJSON = credentialsJSONObject.getJSONObject(credKey);

					// Each landing-server credential uses its own account id. The target credential
					// below keeps the caller's account id.
					Long landAccountId = tempCredJSON.getLong("accountId");

					appendPasswordInCredentialObject(tempCredJSON, landAccountId, taskType);
				}

			}
			// The target credential is filled after all landing servers and uses the caller's
			// account id.
			JSONObject targetCred = credentialsSequenceJSON.getJSONObject("targetCredentialObject");
			appendPasswordInCredentialObject(targetCred, accountId, taskType);
		}
	}

	/**
	 * Passes a null task type, so session lookup uses cliSession, and credential entries without a
	 * super-user command or userAccId get no password.
	 */
	public static void handlePasswordsinCliSessionJson(JSONObject taskJson, Long accountId, Long resourceId) throws Exception {
		handlePasswordsinCliSessionJson(taskJson, accountId, resourceId, null);
	}

	private static void handlePasswordsinCliSessionJson(JSONObject taskJson, Long accountId, Long resourceId, String taskType) throws Exception {
		JSONObject clisessionJson;
		// equalsIgnoreCase returns false for a null type, so every other caller reads cliSession.
		if ("AccountDiscoveryLinux".equalsIgnoreCase(taskType)) {
			clisessionJson = taskJson.getJSONObject("enumurateUsersJson").getJSONObject("cliSession");
		} else {
			clisessionJson = taskJson.getJSONObject("cliSession");
		}
		String npassword;

		// Landing-server handling takes precedence; PKI credentials are filled only when no
		// landing server is associated.
		if (clisessionJson.optBoolean("isResourceAssociatedForLandingServer")) {

			addPasswordInLandingServer(clisessionJson, accountId, taskType);

		} else if (clisessionJson.optBoolean("isPKIAuth")) {

			JSONObject pkiCredentialsObject = clisessionJson.getJSONObject("pkiCredentialsObject");

			appendPasswordInCredentialObject(pkiCredentialsObject, accountId, null);

		}

		// Checks only whether either key is present, not its value. If so, the session gets the
		// account's decrypted pass-based password; otherwise it gets the resource's sync PASSWORD.
		if (taskJson.has("isNPasswordRequired") || taskJson.has("isNonLinux")) {

			String password = getLinuxPassword(accountId);
			clisessionJson.put("password", password);

		} else {

			npassword = getNpassword(resourceId);
			clisessionJson.put("password", npassword);
		}

	}

	/**
	 * Returns the stored password of the sync account on the resource's first Ptrx_ResourceSync
	 * row, or null when no row matches.
	 */
	private static String getLoginPassword(Long resourceId) throws Exception {
		Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
		Criteria crit = new Criteria(col, resourceId, 0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
		if (dataObj.containsTable("Ptrx_ResourceSync")) {
			Long accId = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", "ACCOUNTID");
			return PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accId));
		}
		return null;
	}

	/**
	 * Looks up the same sync row as getLoginPassword but returns a password only for a "root"
	 * account type, and null otherwise.
	 */
	private static String getWebLogicAdminPassword(Long resId) throws Exception {
		Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
		Criteria crit = new Criteria(col, resId, 0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
		if (dataObj.containsTable("Ptrx_ResourceSync")) {
			String acc = (String) dataObj.getFirstValue("Ptrx_ResourceSync", "ACCOUNTTYPE");
			Long accid = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", 2);
			if ("root".equals(acc)) {
				return PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accid));
			}
		}
		return null;
	}

}
