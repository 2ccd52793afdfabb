/*
 * Serves the web client's JSON requests through static methods that share a handful of private
 * helpers and keep no state between calls. A method that changes data first asks refuseChange, and
 * a read asks hasRole. Parameters are then parsed with param, longParam and ids, where a malformed
 * value becomes null and is answered as invalid input before anything is written. Writes read the
 * existing row or build a new one, store it through save, read the stored id back from the
 * returned data object, then replace child rows by deleting and rewriting them, and most end with
 * an audit entry. Access policy conditions pass through a pair of draft tables: saveCondition
 * fills them, and only applyPolicy puts them in force, either at once when a policy has no
 * approvers or when an approver accepts it.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.agent.AgentAPIUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.ExternalIntegrationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request types of the web client's JSON API (webapi/PMPWebAPIFilter): each method reads the
 * parameters of its request, checks that the logged-in user may do it (the feature role, a
 * read-only or demo server), does it through the program's helpers and the database, and answers
 * with a JSON object. A refused or malformed request gets {"status": false, "message": ...} (the
 * message of java.AuditConstants.Access_Forbidden for a missing role); a done one {"status":
 * true, ...}.
 */
public class PMPWebAPIRequestMethods {

	/**
	 * Only isSessionTerminatedViaZeroTrust and saveUserLocalStorageInDB write to it, at FINE and
	 * INFO. The class holds no other static state.
	 */
	private static Logger logger = Logger.getLogger(PMPWebAPIRequestMethods.class.getName());

	// ------------------------------------------------------------------ helpers

	private static JSONObject result(boolean status, String message) {
		// Every reply starts here, so status and message are always present. A null message
		// becomes the empty string, which is how read requests called with null reply with an
		// empty message and then add their own keys through put, which returns the same object.
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("message", message != null ? message : "");
		return json;
	}

	private static JSONObject forbidden() {
		return result(false, I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"));
	}

	private static JSONObject invalidInput() {
		return result(false, I18NUserUtil.getMsg("java.webAPI.Invalid_input"));
	}

	/**
	 * Maps the feature name to its definition and asks the servlet container about its roleName. A
	 * feature name that Roles.FeatureRole does not know yields a null definition and so false,
	 * which callers turn into the forbidden reply instead of an exception.
	 */
	private static boolean hasRole(HttpServletRequest request, String featureRole) {
		Roles.FeatureRole.FeatureRoleDefinition role = Roles.FeatureRole.get(featureRole);
		return role != null && request.isUserInRole(role.roleName);
	}

	/** Null when the request may change data here; otherwise the refusal (read-only server, demo, missing role). */
	private static JSONObject refuseChange(HttpServletRequest request, String featureRole) {
		// The checks run in a fixed order: on a read-only server even a user without the role gets
		// the read-only message, and the demo message comes before the role check. A null
		// featureRole skips only the role check, leaving the caller to decide who may act, as
		// decidePolicy does with approvers.
		if (ClientUtil.isROServer()) {
			return result(false, I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
		}
		if (ClientUtil.isDemo) {
			return result(false, ClientUtil.demoMessage);
		}
		if (featureRole != null && !hasRole(request, featureRole)) {
			return forbidden();
		}
		return null;
	}

	/**
	 * Trims the value but keeps an empty one as the empty string, while a missing parameter stays
	 * null; several methods rely on this to tell an absent parameter from a blank one.
	 */
	private static String param(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		return value != null ? value.trim() : null;
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * Passes the raw value on and lets toLong trim it, so " 42 " gives 42, while "abc", "4.2" or a
	 * missing parameter give null.
	 */
	private static Long longParam(HttpServletRequest request, String name) {
		return toLong(request.getParameter(name));
	}

	private static Long toLong(Object value) {
		if (value == null) {
			return null;
		}
		try {
			// A Number, as a database row may hold, is narrowed with longValue; anything else goes
			// through its string form. So "007" gives 7, and a value beyond the long range throws
			// NumberFormatException, which is caught and returned as null.
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The values of the parameter (several values, or one comma separated value) as ids; null when one is not a number. */
	private static Long[] ids(HttpServletRequest request, String name) {
		// Each value is split on commas and empty pieces are skipped, so values "3,4" and "5" give
		// [3, 4, 5] and "3,,4" gives [3, 4]. A single piece that is not a number, as in "3,x",
		// makes the whole result null, which callers treat as invalid input. When no values come
		// back the array is empty, not null.
		String[] values = AuthorizationUtil.getParameterValues(request, name);
		List<Long> ids = new ArrayList<Long>();
		if (values != null) {
			for (String value : values) {
				for (String part : value.split(",")) {
					if (!part.trim().isEmpty()) {
						Long id = toLong(part);
						if (id == null) {
							return null;
						}
						ids.add(id);
					}
				}
			}
		}
		return ids.toArray(new Long[0]);
	}

	/**
	 * Keeps the order of the input, so paired arrays such as the resources and accounts of a
	 * landing server stay aligned when passed on as strings.
	 */
	private static String[] strings(Long[] ids) {
		String[] values = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			values[i] = String.valueOf(ids[i]);
		}
		return values;
	}

	private static String userName(HttpServletRequest request) {
		return PasstrixliteUtil.getUserName(request);
	}

	private static String ip(HttpServletRequest request) {
		return ClientUtil.getRemoteHost(request);
	}

	private static Criteria eq(String table, String column, Object value) {
		return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
	}

	private static Row firstRow(String table, Criteria criteria) throws Exception {
		// Takes the first of whatever PersistenceHandler.getRows returns, so when several rows
		// match, the query's order decides which one wins. Callers use it for existence checks and
		// lookups of unique names or ids.
		List<Row> rows = PersistenceHandler.getRows(table, criteria);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The row of the table whose column holds the id; null when there is none or no id. */
	private static Row rowOf(String table, String column, Long id) throws Exception {
		// A null id skips the query entirely, so a missing or malformed id parameter ends as the
		// same null as an unknown id.
		return id != null ? firstRow(table, eq(table, column, id)) : null;
	}

	/** Writes the row, as changed when it was read (existing) or else as new; the data object as stored. */
	private static DataObject save(DataObject dataObject, Row row, boolean existing) throws Exception {
		// updateRow marks a row read from this data object as changed, and addRow puts in a new
		// one. Callers reassign their dataObject to the object PersistenceHandler.update returns,
		// because that is where they read generated ids such as CMD_ID or POLICY_ID of a new row.
		if (existing) {
			dataObject.updateRow(row);
		} else {
			dataObject.addRow(row);
		}
		return PersistenceHandler.update(dataObject);
	}

	/** The parameter as a JSON array; null when it is not one. */
	private static JSONArray jsonArrayParam(HttpServletRequest request, String name) {
		try {
			// A missing parameter hands null to the JSONArray constructor, which throws, so it
			// ends as null here too, just like text that is not an array.
			return new JSONArray(request.getParameter(name));
		} catch (Exception e) {
			return null;
		}
	}

	/** The setting as a JSON object; an empty one when it is not set or not one. */
	private static JSONObject jsonSetting(String name) {
		// Backs the per-user settings keyed USER_SETTINGS_<id> and USER_PERSONALIZE_<id>. Because
		// it always returns an object, the update methods can merge new keys into it without
		// checking first.
		String value = PMPUtils.getConfiguration(name);
		try {
			return value != null && !value.isEmpty() ? new JSONObject(value) : new JSONObject();
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static void audit(HttpServletRequest request, String operation, String reason) {
		// Writes a resource audit with the not-applicable labels in place of resource and account
		// names, for operations on settings rather than on one account. User name and address are
		// taken from the request each time.
		PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName(request), ip(request), operation, reason);
	}

	private static void userAudit(HttpServletRequest request, String operation, String reason) {
		// The user audit counterpart of audit, used for access policy and personal setting
		// changes.
		PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName(request), ip(request), operation, reason);
	}

	/** Audits the operation on the account of the password passwdId, under its resource's name. */
	private static void accountAudit(HttpServletRequest request, Long passwdId, String operation) {
		// Resolves passwdId to its resource id and then the resource name, and separately to the
		// account name, before writing. Callers pass ResourceUtils.getPasswdId(accountId), not the
		// account id itself.
		PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(ResourceUtils.getResourceId(passwdId)), ResourceUtils.getAccountName(passwdId), userName(request), ip(request), operation);
	}

	/** Whether the integration of the app was updated. */
	private static JSONObject appUpdated(boolean done, String appName) {
		return result(done, I18NUserUtil.getMsg(done ? "java.webApi.External_integrations.App_updated" : "java.webApi.External_integrations.App_update_failed", appName));
	}

	// ------------------------------------------------------------------ commands of the custom CLI reset

	/**
	 * Adds a command (cmdName, cmdString, prompt, TimeOut in seconds, cmdDesc), or with cmdId
	 * changes it; names are unique (any case) and built-in commands stay as they are.
	 */
	public static JSONObject addCommandSubmit(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "Add_Command");
		if (refusal != null) {
			return refusal;
		}
		String name = param(request, "cmdName");
		String command = param(request, "cmdString");
		Long cmdId = longParam(request, "cmdId");
		// A missing or non-numeric TimeOut falls back to 5 seconds. A number below 1, such as "0"
		// or "-3", is refused just below.
		int timeout = toLong(param(request, "TimeOut")) != null ? toLong(param(request, "TimeOut")).intValue() : 5;
		if (isBlank(name) || isBlank(command) || timeout < 1) {
			return invalidInput();
		}
		// A name held by another command blocks the save. When editing, the lookup returns the
		// command's own cmdId and passes, so saving a command without renaming it is allowed.
		Long existing = commandId(name);
		if (existing != null && !existing.equals(cmdId)) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Command_already_exists", name));
		}
		DataObject dataObject;
		Row row;
		if (cmdId != null) {
			// An edit needs the row to exist and not be built in. Either failure is audited as an
			// edit error, with the requested name, before the refusal.
			dataObject = PersistenceHandler.getObjects("Ptrx_Commands", eq("Ptrx_Commands", "CMD_ID", cmdId));
			if (!dataObject.containsTable("Ptrx_Commands") || CLICommandsUtil.isDefaultCmd(cmdId)) {
				audit(request, AuditConstants.commandEditError, name);
				return result(false, I18NUserUtil.getMsg("java.webAPI.Command_cannot_be_edited"));
			}
			row = dataObject.getFirstRow("Ptrx_Commands");
		} else {
			dataObject = PersistenceHandler.getNewDO();
			row = new Row("Ptrx_Commands");
			// New commands are marked not built in; existing rows keep the ISDEFAULT they have.
			row.set("ISDEFAULT", false);
		}
		row.set("NAME", name);
		row.set("COMMAND", command);
		// prompt and cmdDesc are optional and may be stored as null. isCmdPromptExists later
		// treats a blank prompt as no prompt.
		row.set("PROMPT", param(request, "prompt"));
		row.set("TIMEOUT", timeout);
		row.set("DESCRIPTION", param(request, "cmdDesc"));
		dataObject = save(dataObject, row, cmdId != null);
		audit(request, cmdId != null ? AuditConstants.commandEdited : AuditConstants.commandAdded, name);
		// The id is read from the stored row, so a new command answers with the id the database
		// gave it and an edit answers with its own.
		return result(true, I18NUserUtil.getMsg(cmdId != null ? "java.webAPI.Command_edited" : "java.webAPI.Command_added", name)).put("cmdId", dataObject.getFirstRow("Ptrx_Commands").get("CMD_ID"));
	}

	private static Long commandId(String name) throws Exception {
		// Unlike eq, this Criteria carries a false flag. This lookup is what addCommandSubmit and
		// isCmdExists use to decide whether a name is taken.
		Row row = firstRow("Ptrx_Commands", new Criteria(new Column("Ptrx_Commands", "NAME"), name, QueryConstants.EQUAL, false));
		return row != null ? toLong(row.get("CMD_ID")) : null;
	}

	/**
	 * Adds a command set (cmdSetName, cmdSetDesc) with the commands to reset (resetCmds) and to
	 * verify (verifyCmds) in order and the resource types (OSID) it serves, or with cmdSetId
	 * changes one; built-in sets stay as they are.
	 */
	public static JSONObject AddCommandSetSubmit(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "Add_Command");
		if (refusal != null) {
			return refusal;
		}
		String name = param(request, "cmdSetName");
		Long setId = longParam(request, "cmdSetId");
		Long[] resetCmds = ids(request, "resetCmds");
		Long[] verifyCmds = ids(request, "verifyCmds");
		Long[] osIds = ids(request, "OSID");
		// resetCmds must name at least one command, while verifyCmds and OSID may be empty. Any of
		// the three holding a non-number arrives as null and is refused.
		if (isBlank(name) || resetCmds == null || verifyCmds == null || osIds == null || resetCmds.length == 0) {
			return invalidInput();
		}
		Long existing = CLICommandsUtil.getCmdSetId(name);
		if (existing != null && !existing.equals(setId)) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Command_set_already_exists", name));
		}
		// Every referenced command must exist before anything is written, so one stale id refuses
		// the whole request instead of leaving a half-built set.
		for (Long cmdId : concat(resetCmds, verifyCmds)) {
			if (firstRow("Ptrx_Commands", eq("Ptrx_Commands", "CMD_ID", cmdId)) == null) {
				return invalidInput();
			}
		}
		DataObject dataObject;
		Row row;
		if (setId != null) {
			// The existence and built-in checks come before the read, so getFirstRow below always
			// finds a row.
			if (!CLICommandsUtil.isCmdSetExists(setId) || CLICommandsUtil.isDefaultCmdSet(setId)) {
				audit(request, AuditConstants.commandSetEditError, name);
				return result(false, I18NUserUtil.getMsg("java.webAPI.Command_set_cannot_be_edited"));
			}
			dataObject = PersistenceHandler.getObjects("Ptrx_Command_Set", eq("Ptrx_Command_Set", "CMDSET_ID", setId));
			row = dataObject.getFirstRow("Ptrx_Command_Set");
		} else {
			dataObject = PersistenceHandler.getNewDO();
			row = new Row("Ptrx_Command_Set");
			row.set("ISDEFAULT", false);
		}
		row.set("NAME", name);
		row.set("DESCRIPTION", param(request, "cmdSetDesc"));
		dataObject = save(dataObject, row, setId != null);
		// The set id comes from the stored row, so new and edited sets continue the same way. The
		// old sequence and type mappings of that id are deleted and written again from the
		// request, which makes the request the set's full new state rather than a change to merge.
		Long id = toLong(dataObject.getFirstRow("Ptrx_Command_Set").get("CMDSET_ID"));
		PersistenceHandler.delete(eq("Ptrx_Command_Sequence", "CMDSET_ID", id));
		PersistenceHandler.delete(eq("Ptrx_ResourceSystem_CmdSet_Mapping", "CMDSET_ID", id));
		DataObject children = PersistenceHandler.getNewDO();
		// Both lists share one table and differ by OPERATION_TYPE, 0 for reset and 1 for verify,
		// which is also what getCmds selects by.
		addSequence(children, id, resetCmds, 0);
		addSequence(children, id, verifyCmds, 1);
		for (Long osId : osIds) {
			Row mapping = new Row("Ptrx_ResourceSystem_CmdSet_Mapping");
			mapping.set("CMDSET_ID", id);
			mapping.set("OSID", osId);
			children.addRow(mapping);
		}
		// One update writes all sequence and mapping rows together.
		PersistenceHandler.update(children);
		audit(request, setId != null ? AuditConstants.commandSetEdited : AuditConstants.commandSetAdded, name);
		return result(true, I18NUserUtil.getMsg(setId != null ? "java.webAPI.Command_set_edited" : "java.webAPI.Command_set_added", name)).put("cmdSetId", id);
	}

	/**
	 * Copies into a new list so the caller's arrays stay untouched. Reset commands come first,
	 * then verify ones, with duplicates kept, so a command in both lists is checked twice.
	 */
	private static List<Long> concat(Long[] first, Long[] second) {
		List<Long> all = new ArrayList<Long>(java.util.Arrays.asList(first));
		all.addAll(java.util.Arrays.asList(second));
		return all;
	}

	private static void addSequence(DataObject dataObject, Long setId, Long[] cmdIds, int operationType) throws Exception {
		// POSITION counts from 1 within each operation type. resetCmds [7, 9] give positions 1 and
		// 2 with type 0, and verifyCmds [3] gives position 1 with type 1; the request's order
		// becomes the stored order.
		for (int i = 0; i < cmdIds.length; i++) {
			Row step = new Row("Ptrx_Command_Sequence");
			step.set("CMDSET_ID", setId);
			step.set("CMD_ID", cmdIds[i]);
			step.set("OPERATION_TYPE", operationType);
			step.set("POSITION", i + 1);
			dataObject.addRow(step);
		}
	}

	/** The commands of the set cmdSetId in order: to reset (operationType 0, default) or to verify (1). */
	public static JSONObject getCmds(HttpServletRequest request) throws Exception {
		Long setId = longParam(request, "cmdSetId");
		if (setId == null || !CLICommandsUtil.isCmdSetExists(setId)) {
			return invalidInput();
		}
		// Only the exact string "1" selects the verify list. A missing value, "0" or anything else
		// gives the reset list.
		int operationType = "1".equals(param(request, "operationType")) ? 1 : 0;
		JSONObject json = result(true, null);
		json.put("cmdSetName", CLICommandsUtil.getCmdSetName(setId));
		json.put("cmds", CLICommandsUtil.getCmdSequence(setId, operationType));
		return json;
	}

	/** Whether another command (than cmdId) has the name cmdName. */
	public static JSONObject isCmdExists(HttpServletRequest request) throws Exception {
		String name = param(request, "cmdName");
		if (isBlank(name)) {
			return invalidInput();
		}
		Long existing = commandId(name);
		// Comparing with cmdId lets an edit form check its own name: the command being edited does
		// not count as another. Without cmdId, any holder of the name counts.
		return result(true, null).put("isExists", existing != null && !existing.equals(longParam(request, "cmdId")));
	}

	/** Whether another command set (than cmdSetId) has the name cmdSetName. */
	public static JSONObject isCmdSetExists(HttpServletRequest request) throws Exception {
		String name = param(request, "cmdSetName");
		if (isBlank(name)) {
			return invalidInput();
		}
		Long existing = CLICommandsUtil.getCmdSetId(name);
		// Follows the same rule as isCmdExists, with the set name looked up through
		// CLICommandsUtil.
		return result(true, null).put("isExists", existing != null && !existing.equals(longParam(request, "cmdSetId")));
	}

	/** The name and description of the set cmdSetId. */
	public static JSONObject getCmdSetName(HttpServletRequest request) throws Exception {
		Long setId = longParam(request, "cmdSetId");
		if (setId == null || !CLICommandsUtil.isCmdSetExists(setId)) {
			return invalidInput();
		}
		JSONObject json = result(true, null);
		json.put("cmdSetName", CLICommandsUtil.getCmdSetName(setId));
		json.put("cmdSetDesc", CLICommandsUtil.getDescription(setId));
		// Lets the form tell a built-in set apart, since AddCommandSetSubmit refuses to change
		// one.
		json.put("isDefault", CLICommandsUtil.isDefaultCmdSet(setId));
		return json;
	}

	/** The privacy settings (which data the program keeps from view) for the settings page. */
	public static JSONObject getPrivacySettings(HttpServletRequest request) throws Exception {
		// Only reads, so the role check alone gates it and no read-only or demo refusal applies.
		if (!hasRole(request, "PMPSettings")) {
			return forbidden();
		}
		return result(true, null).put("privacySettings", PrivacySettingUtil.getPrivacySettings());
	}

	/** Resets the accounts ACCOUNTID of the resource RESOURCEID with the command set cmdSetId (0 for none), which must serve the resource's type. */
	public static JSONObject BulkCmdSetAddToAccount(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "PasswordReset_Remote");
		if (refusal != null) {
			return refusal;
		}
		Long resourceId = longParam(request, "RESOURCEID");
		Long setId = longParam(request, "cmdSetId");
		Long[] accountIds = ids(request, "ACCOUNTID");
		// Read before validation because the ownership check needs it. A super admin may act on
		// resources owned by others.
		Long userId = PersistenceHandler.getUserId(request);
		if (resourceId == null || setId == null || accountIds == null || accountIds.length == 0) {
			return invalidInput();
		}
		if (!ResourceUtils.isResourceOwner(resourceId, userId) && !ResourceUtils.isSuperAdmin(userId)) {
			return forbidden();
		}
		// Resolves the resource's OS type name to an OSID, the same kind of id AddCommandSetSubmit
		// stores in a set's type mappings, so a set fits only resources of the types it was saved
		// with.
		Long osId = PersistenceHandler.getOsId(PersistenceHandler.getOSType(resourceId));
		// cmdSetId 0 skips the type check and goes to editAccountForCmdSet unchanged as the "none"
		// value. The audit then shows the resource name followed by an empty set name.
		if (setId != 0 && !CLICommandsUtil.isResourceContainCmdSet(setId, osId)) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Command_set_not_for_resource_type"));
		}
		// Each account must map, through its password id, back to RESOURCEID. One account of
		// another resource refuses the whole request before any change is made.
		for (Long accountId : accountIds) {
			if (!resourceId.equals(ResourceUtils.getResourceId(ResourceUtils.getPasswdId(accountId)))) {
				return invalidInput();
			}
		}
		CLICommandsUtil.editAccountForCmdSet(accountIds, resourceId, setId);
		audit(request, AuditConstants.commandSetEdited, PersistenceHandler.getResourceName(resourceId) + " : " + (setId != 0 ? CLICommandsUtil.getCmdSetName(setId) : ""));
		return result(true, I18NUserUtil.getMsg("java.webAPI.Command_set_associated"));
	}

	/** Every command. */
	public static JSONObject getAllCmds() throws Exception {
		JSONObject json = result(true, null);
		JSONArray commands = CLICommandsUtil.getAllCommands();
		json.put("cmds", commands != null ? commands : new JSONArray());
		return json;
	}

	/** Whether the command cmdId waits for a prompt before it is sent. */
	public static JSONObject isCmdPromptExists(HttpServletRequest request) throws Exception {
		Long cmdId = longParam(request, "cmdId");
		Row row = rowOf("Ptrx_Commands", "CMD_ID", cmdId);
		if (row == null) {
			return invalidInput();
		}
		return result(true, null).put("isPromptExists", !isBlank((String) row.get("PROMPT")));
	}

	/** Deletes the commands cmd_id, unless one is built in or a command set still uses it. */
	public static JSONObject deleteCmds(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "Add_Command");
		if (refusal != null) {
			return refusal;
		}
		Long[] cmdIds = ids(request, "cmd_id");
		if (cmdIds == null || cmdIds.length == 0) {
			return invalidInput();
		}
		// The loop only checks and collects names, and nothing is deleted until every id passes.
		// The first built-in or in-use command met in request order stops the whole batch and is
		// the one named in the refusal and its audit. With ids 4 and 7 both free, the success
		// audit reads "<name of 4>, <name of 7>".
		StringBuilder names = new StringBuilder();
		for (Long cmdId : cmdIds) {
			String[] sets = CLICommandsUtil.isCmdAssaginedToAnyCmdSets(String.valueOf(cmdId));
			if (CLICommandsUtil.isDefaultCmd(cmdId) || (sets != null && sets.length > 0)) {
				audit(request, AuditConstants.commandDeleteError, CLICommandsUtil.getCmdName(cmdId));
				return result(false, I18NUserUtil.getMsg("java.webAPI.Command_in_use", CLICommandsUtil.getCmdName(cmdId)));
			}
			names.append(names.length() > 0 ? ", " : "").append(CLICommandsUtil.getCmdName(cmdId));
		}
		// One IN delete removes all the checked ids at once.
		PersistenceHandler.delete(new Criteria(new Column("Ptrx_Commands", "CMD_ID"), cmdIds, QueryConstants.IN));
		audit(request, AuditConstants.commandDeleted, names.toString());
		return result(true, I18NUserUtil.getMsg("java.webAPI.Commands_deleted"));
	}

	// ------------------------------------------------------------------ integrations

	/** A new random token that an outside app is then integrated with. */
	public static JSONObject generateExternalAuthToken(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "ME_Integration")) {
			return forbidden();
		}
		// The token is a random UUID in upper case, 36 characters, and nothing is stored here. It
		// takes effect only when the client sends it back as authToken in an enable request.
		return result(true, null).put("authToken", java.util.UUID.randomUUID().toString().toUpperCase());
	}

	/** Integrates (or updates) a build or automation tool: its token (authToken) and the user it acts as (userName). */
	private static JSONObject enableExternalApp(HttpServletRequest request, String appName) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		String authToken = param(request, "authToken");
		String appUserName = param(request, "userName");
		// ExternalIntegrationUtil checks the user the app will act as before anything else. Its
		// refusal message is passed on as is, and on success its userId is used for the save.
		JSONObject user = ExternalIntegrationUtil.validateExternalAppUserName(appUserName, appName);
		if (!user.getBoolean("status")) {
			return result(false, user.getString("message"));
		}
		// A first integration needs a token. An update may leave authToken blank, in which case
		// null is passed in its place.
		if (ExternalIntegrationUtil.getIntegrationAppDetailsAsJson(appName) == null && isBlank(authToken)) {
			return invalidInput();
		}
		boolean done = ExternalIntegrationUtil.updateExternalAppIntegrationDetails(isBlank(authToken) ? null : authToken, user.getLong("userId"), appUserName, userName(request), ip(request), appName);
		return appUpdated(done, appName);
	}

	/**
	 * The four enable requests differ only in the app constant they hand to enableExternalApp.
	 */
	public static JSONObject enableJenkinsIntegration(HttpServletRequest request) throws Exception {
		return enableExternalApp(request, PMPAPIUtil.PMP_APP_JENKINS);
	}

	public static JSONObject enableAnsibleIntegration(HttpServletRequest request) throws Exception {
		return enableExternalApp(request, PMPAPIUtil.PMP_APP_ANSIBLE);
	}

	public static JSONObject enableChefIntegration(HttpServletRequest request) throws Exception {
		return enableExternalApp(request, PMPAPIUtil.PMP_APP_CHEF);
	}

	public static JSONObject enablePuppetIntegration(HttpServletRequest request) throws Exception {
		return enableExternalApp(request, PMPAPIUtil.PMP_APP_PUPPET);
	}

	/** Removes the integration of the app appName. */
	public static JSONObject disableExternalIntegration(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		String appName = param(request, "appName");
		// The app must already be integrated, so a blank or unknown name is answered as invalid
		// input rather than treated as a no-op.
		if (isBlank(appName) || ExternalIntegrationUtil.getIntegrationAppDetailsAsJson(appName) == null) {
			return invalidInput();
		}
		ExternalIntegrationUtil.disableExternalIntegrationDetails(userName(request), ip(request), appName);
		return result(true, I18NUserUtil.getMsg("java.Api.External_App_Disable", appName));
	}

	/**
	 * Integrates an IT operations server: its name (serverName), address (appUrl, appPort) and
	 * token (authToken); with appId changes that integration.
	 */
	public static JSONObject enableITOMIntegration(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		String serverName = param(request, "serverName");
		String url = param(request, "appUrl");
		Long appId = longParam(request, "appId");
		if (isBlank(serverName) || isBlank(url)) {
			return invalidInput();
		}
		// When editing, the overload taking appId leaves the integration's own entry out of the
		// check, so keeping the same serverName is allowed.
		boolean taken = appId != null ? IntegrationDataHandler.isExistsAppServerName(serverName, appId) : IntegrationDataHandler.isExistsAppServerName(serverName);
		if (taken) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Integration_server_name_exists", serverName));
		}
		Long userId = PersistenceHandler.getUserId(request);
		DataObject dataObject;
		Row row;
		if (appId != null) {
			// An appId without a row is refused before anything is written.
			dataObject = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", eq("Ptrx_IntegrationAppDetails", "APPID", appId));
			if (!dataObject.containsTable("Ptrx_IntegrationAppDetails")) {
				return invalidInput();
			}
			row = dataObject.getFirstRow("Ptrx_IntegrationAppDetails");
		} else {
			dataObject = PersistenceHandler.getNewDO();
			row = new Row("Ptrx_IntegrationAppDetails");
			// APPNAME is set only on new rows, so an edit never changes which kind of integration
			// the row is.
			row.set("APPNAME", PMPAPIUtil.PMP_APP_ITOM);
		}
		row.set("APPURL", url);
		// A missing or non-numeric appPort stores null; a number is narrowed to int.
		row.set("APPPORT", toLong(param(request, "appPort")) != null ? toLong(param(request, "appPort")).intValue() : null);
		String token = param(request, "authToken");
		// The encrypted token and its salt are written only when a token is given, so an edit
		// without one keeps the stored token and salt.
		if (!isBlank(token)) {
			row.set("APPTOKEN", PMPAPIUtil.getEncryptedAuthToke(token));
			row.set("SALT", PMPAPIUtil.getDBSaltValue());
		}
		// The editor becomes the row's user on every save, and the integration is switched on even
		// if it was off.
		row.set("USERID", userId);
		row.set("USERNAME", userName(request));
		row.set("ISINTEGRATIONENABLED", true);
		dataObject = save(dataObject, row, appId != null);
		Long id = toLong(dataObject.getFirstRow("Ptrx_IntegrationAppDetails").get("APPID"));
		// The server name lives outside this row and is saved through IntegrationDataHandler under
		// the stored APPID. That is why it runs after the row exists and its id is known.
		if (appId != null) {
			IntegrationDataHandler.updateServerNameByAppId(id, serverName);
		} else {
			IntegrationDataHandler.saveIntegrationAppDetails(id, serverName);
		}
		audit(request, AuditConstants.mESettingsUpdated, serverName);
		return result(true, I18NUserUtil.getMsg("java.webApi.External_integrations.App_updated", serverName)).put("appId", id);
	}

	/** The users that integrations may act as. */
	public static JSONObject getUserListData() throws Exception {
		return IntegrationDataHandler.getUserListData();
	}

	/** Switches the password sync of the IT operations integration appId on or off (syncStatus). */
	public static JSONObject updateSyncStatusITOMIntegration(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		Long appId = longParam(request, "appId");
		String status = param(request, "syncStatus");
		// syncStatus must be "true" or "false" in any case, so a missing value, "yes" or "1" are
		// refused. An appId without a server name counts as unknown.
		if (appId == null || !("true".equalsIgnoreCase(status) || "false".equalsIgnoreCase(status)) || IntegrationDataHandler.getAppServerNameByAppId(appId) == null) {
			return invalidInput();
		}
		IntegrationDataHandler.updateAppSyncStatus(appId, Boolean.parseBoolean(status));
		audit(request, AuditConstants.mESettingsUpdated, IntegrationDataHandler.getAppServerNameByAppId(appId));
		return result(true, I18NUserUtil.getMsg("java.webApi.External_integrations.App_updated", IntegrationDataHandler.getAppServerNameByAppId(appId)));
	}

	/** Integrates the self-service password product (HOST, PORT, its protocol in PROTOCOL). */
	public static JSONObject enableADSSPIntegration(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		// Only HOST and PORT are checked here. The whole request goes on to ADSIntegrationUtil
		// together with the protocol chosen by protocol.
		if (isBlank(param(request, "HOST")) || isBlank(param(request, "PORT"))) {
			return invalidInput();
		}
		return ADSIntegrationUtil.configureADSFProductDetails(request, protocol(request), PMPAPIUtil.PMP_APP_ADSSP);
	}

	private static String protocol(HttpServletRequest request) {
		// Only "http", in any case, selects plain HTTP; a missing, blank or other value gives
		// "https".
		return "http".equalsIgnoreCase(param(request, "PROTOCOL")) ? "http" : "https";
	}

	public static JSONObject disableADSSPIntegration(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		return ADSIntegrationUtil.disableADSFProductDetails(request, PMPAPIUtil.PMP_APP_ADSSP, protocol(request));
	}

	/** Stores the domains of the self-service password product (DOMAINDETAILS, a JSON array as fetchADSSPDomainDetails gives it). */
	public static JSONObject saveADSSPDomainDetails(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		JSONArray domains = jsonArrayParam(request, "DOMAINDETAILS");
		if (domains == null) {
			return invalidInput();
		}
		boolean done = ADSIntegrationUtil.updateADSSPDomainDetailsInPMP(domains, userName(request), ip(request));
		return result(done, I18NUserUtil.getMsg(done ? "java.webAPI.Domain_details_saved" : "java.webAPI.Domain_details_not_saved"));
	}

	/** The domains the self-service password product serves, as it reports them. */
	public static JSONObject fetchADSSPDomainDetails(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "ME_Integration")) {
			return forbidden();
		}
		return result(true, null).put("domainDetails", ADSIntegrationUtil.fetchAdsspDomainDetails());
	}

	/** Forgets the stored domains of the self-service password product and their mappings. */
	public static JSONObject clearADSSPDomainDetails(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		return clearDomainDetails(request, "Ptrx_ADSSP_PMP_DomainMapping", "Ptrx_ADSSP_DomainDetails", PMPAPIUtil.PMP_APP_ADSSP);
	}

	/** Forgets the stored domains of the product and their mappings. */
	private static JSONObject clearDomainDetails(HttpServletRequest request, String mappingTable, String domainTable, String appName) throws Exception {
		// The mapping table is cleared before the domain table its rows refer to. Neither criteria
		// carries anything from the request.
		PersistenceHandler.delete(new Criteria(new Column(mappingTable, "DOMAIN_ID"), null, QueryConstants.NOT_EQUAL));
		PersistenceHandler.delete(new Criteria(new Column(domainTable, "DOMAIN_ID"), null, QueryConstants.NOT_EQUAL));
		audit(request, AuditConstants.mESettingsUpdated, appName);
		return result(true, I18NUserUtil.getMsg("java.webAPI.Domain_details_cleared"));
	}

	/** Stores the domains of the AD management product (DOMAINDETAILS: a JSON array of {DOMAIN_ID, DISPLAY_NAME}). */
	public static JSONObject saveADMPDomainDetails(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		JSONArray domains = jsonArrayParam(request, "DOMAINDETAILS");
		if (domains == null) {
			return invalidInput();
		}
		DataObject dataObject = PersistenceHandler.getNewDO();
		List<Long> kept = new ArrayList<Long>();
		for (int i = 0; i < domains.length(); i++) {
			JSONObject domain = domains.optJSONObject(i);
			// Each entry needs a DOMAIN_ID that toLong accepts (a number or a numeric string) and
			// a non-blank DISPLAY_NAME. An entry that is not a JSON object gives a null id and is
			// refused.
			Long domainId = domain != null ? toLong(domain.opt("DOMAIN_ID")) : null;
			if (domainId == null || isBlank(domain.optString("DISPLAY_NAME"))) {
				return invalidInput();
			}
			kept.add(domainId);
			// The stored row of this id is deleted and a new one queued, so a known domain takes
			// its new display name instead of gaining a second row.
			PersistenceHandler.delete(eq("Ptrx_ADMP_DomainDetails", "DOMAIN_ID", domainId));
			Row row = new Row("Ptrx_ADMP_DomainDetails");
			row.set("DOMAIN_ID", domainId);
			row.set("DISPLAY_NAME", domain.getString("DISPLAY_NAME"));
			dataObject.addRow(row);
		}
		// Removes the rows and mappings of domains missing from the array: with ids 2 and 5 sent,
		// a stored domain 3 and its mappings go. An empty array skips this step, so the stored
		// domains stay as they are.
		if (!kept.isEmpty()) {
			PersistenceHandler.delete(new Criteria(new Column("Ptrx_ADMP_DomainDetails", "DOMAIN_ID"), kept.toArray(), QueryConstants.NOT_IN));
			PersistenceHandler.delete(new Criteria(new Column("Ptrx_ADMP_PMP_DomainMapping", "DOMAIN_ID"), kept.toArray(), QueryConstants.NOT_IN));
		}
		// The queued rows are written after every delete has run, so none of the deletes removes
		// them.
		PersistenceHandler.update(dataObject);
		audit(request, AuditConstants.mESettingsUpdated, PMPAPIUtil.PMP_ME_ADMP);
		return result(true, I18NUserUtil.getMsg("java.webAPI.Domain_details_saved"));
	}

	/** The stored domains of the AD management product. */
	public static JSONObject fetchAdmpDomainDetails(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "ME_Integration")) {
			return forbidden();
		}
		// Reads the table as saveADMPDomainDetails stored it, without asking the product.
		JSONArray domains = new JSONArray();
		for (Row row : PersistenceHandler.getRows("Ptrx_ADMP_DomainDetails", null)) {
			JSONObject domain = new JSONObject();
			domain.put("DOMAIN_ID", row.get("DOMAIN_ID"));
			domain.put("DISPLAY_NAME", row.get("DISPLAY_NAME"));
			domains.put(domain);
		}
		return result(true, null).put("domainDetails", domains);
	}

	public static JSONObject clearADMPDomainDetails(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		return clearDomainDetails(request, "Ptrx_ADMP_PMP_DomainMapping", "Ptrx_ADMP_DomainDetails", PMPAPIUtil.PMP_ME_ADMP);
	}

	/** Changes the token (authToken) of an integrated help desk or analytics app. */
	private static JSONObject saveAppToken(HttpServletRequest request, String appName) throws Exception {
		JSONObject refusal = refuseChange(request, "ME_Integration");
		if (refusal != null) {
			return refusal;
		}
		String token = param(request, "authToken");
		if (isBlank(token)) {
			return invalidInput();
		}
		// With no integration yet, the token is saved as a new one together with HOST and PORT,
		// and audited here only when saved. Otherwise only the token of the existing integration
		// changes, through another helper, and HOST and PORT are not read.
		if (ExternalIntegrationUtil.getIntegrationAppDetailsAsJson(appName) == null) {
			boolean saved = ExternalIntegrationUtil.saveMEIntegration(appName, token, PersistenceHandler.getUserId(request), param(request, "HOST"), param(request, "PORT"));
			if (saved) {
				audit(request, AuditConstants.mESettingsUpdated, appName);
			}
			return appUpdated(saved, appName);
		}
		boolean done = ExternalIntegrationUtil.updateSDPIntegrationDetailsViaPMP(token, userName(request), ip(request), appName);
		return appUpdated(done, appName);
	}

	/**
	 * The three token requests differ only in the app constant they hand to saveAppToken.
	 */
	public static JSONObject saveSDPAuthtokenChanges(HttpServletRequest request) throws Exception {
		return saveAppToken(request, PMPAPIUtil.PMP_APP_SDP);
	}

	public static JSONObject saveSDPonDemandIntegrations(HttpServletRequest request) throws Exception {
		return saveAppToken(request, PMPAPIUtil.PMP_APP_SDP_ON_DEMAND);
	}

	public static JSONObject saveAnalyticsPlusAuthtokenChanges(HttpServletRequest request) throws Exception {
		return saveAppToken(request, PMPAPIUtil.PMP_APP_ANALYTIC_PLUS);
	}

	// ------------------------------------------------------------------ agents

	/** A new agent installation key, valid for validityPeriod minutes when given. */
	public static JSONObject agentKeyRequest(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "PasswordReset_Remote");
		if (refusal != null) {
			return refusal;
		}
		JSONObject params = new JSONObject();
		Long validity = longParam(request, "validityPeriod");
		// When validityPeriod is absent it is not put into params at all. When it is given it must
		// be a whole number of at least 1, so "0", "-5" or "1.5" are refused rather than ignored.
		if (request.getParameter("validityPeriod") != null) {
			if (validity == null || validity < 1) {
				return invalidInput();
			}
			params.put("validityPeriod", validity.intValue());
		}
		JSONObject json = result(true, null);
		JSONObject key = AgentAPIUtils.generateAgentKey(params);
		// Every key of the helper's reply is copied over the base result, so a key the helper
		// names status or message replaces the base value.
		for (String name : key.keySet()) {
			json.put(name, key.get(name));
		}
		return json;
	}

	/** The user's current agent installation key and until when it holds ("None" when none). */
	public static JSONObject checkAgentKey(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "PasswordReset_Remote")) {
			return forbidden();
		}
		// The key is looked up by the user's login name, and isKeyAvailable is false for a null or
		// blank key. The end time comes from a separate lookup that is not given the user.
		String key = AgentAPIUtils.getAgentInstallKey(userName(request));
		JSONObject json = result(true, null);
		json.put("agentKey", key);
		json.put("isKeyAvailable", !isBlank(key));
		json.put("agentKeyEndTime", com.adventnet.passtrix.AgentPasswordResetHandler.getAgentKey("AGENT_KEY_ENDTIME"));
		return json;
	}

	/** Audits that the user copied the agent key. */
	public static JSONObject agentKeyAudit(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "PasswordReset_Remote")) {
			return forbidden();
		}
		com.adventnet.passtrix.AgentPasswordResetHandler.addAuditForAgentKey(userName(request), ip(request));
		return result(true, null);
	}

	/** A new agent installation key without end. */
	public static JSONObject generateAgentKey(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "PasswordReset_Remote");
		if (refusal != null) {
			return refusal;
		}
		// Passes an empty params object, so no validityPeriod reaches the helper, and only
		// agentKey is taken from its reply.
		return result(true, null).put("agentKey", AgentAPIUtils.generateAgentKey(new JSONObject()).get("agentKey"));
	}

	private static JSONObject setAgentsAssociation(HttpServletRequest request, boolean associate) throws Exception {
		JSONObject refusal = refuseChange(request, "PasswordReset_Remote");
		if (refusal != null) {
			return refusal;
		}
		Long[] agentIds = ids(request, "AGENTID");
		if (agentIds == null || agentIds.length == 0) {
			return invalidInput();
		}
		// Agents without a row are collected by id and skipped. The others are changed and audited
		// one at a time, so a partly failed request still changes every agent it found.
		List<String> failed = new ArrayList<String>();
		for (Long agentId : agentIds) {
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AgentInfo", eq("Ptrx_AgentInfo", "AGENT_ID", agentId));
			if (!dataObject.containsTable("Ptrx_AgentInfo")) {
				failed.add(String.valueOf(agentId));
				continue;
			}
			Row row = dataObject.getFirstRow("Ptrx_AgentInfo");
			// Association is stored as its negation, so associating sets IS_DISASSOCIATED to
			// false. TIME records when this request changed it.
			row.set("IS_DISASSOCIATED", !associate);
			row.set("TIME", new java.sql.Timestamp(System.currentTimeMillis()));
			dataObject.updateRow(row);
			PersistenceHandler.update(dataObject);
			PersistenceHandler.resourceAudit((String) row.get("AGENT_NAME"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName(request), ip(request), associate ? AuditConstants.agentAssociated : AuditConstants.agentDisassociated);
		}
		// status is true only when no id failed. failedIds is always present and is empty on full
		// success.
		JSONObject json = result(failed.isEmpty(), I18NUserUtil.getMsg(failed.isEmpty() ? (associate ? "java.audit.ManageAgents.Agents_Association_Success" : "java.audit.ManageAgents.Agents_Disassociation_Success")
				: (associate ? "java.audit.ManageAgents.Agents_Association_Failed" : "java.audit.ManageAgents.Agents_Disassociation_Failed")));
		json.put("failedIds", new JSONArray(failed));
		return json;
	}

	public static JSONObject associateAgent(HttpServletRequest request) throws Exception {
		return setAgentsAssociation(request, true);
	}

	public static JSONObject disassociateAgent(HttpServletRequest request) throws Exception {
		return setAgentsAssociation(request, false);
	}

	/** The actions open on the agent AGENTID: associate or disassociate, edit and delete. */
	public static JSONObject agentActionsMenuItems(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "PasswordReset_Remote")) {
			return forbidden();
		}
		Long agentId = longParam(request, "AGENTID");
		Row row = rowOf("Ptrx_AgentInfo", "AGENT_ID", agentId);
		if (row == null) {
			return invalidInput();
		}
		// A null IS_DISASSOCIATED counts as associated, since only Boolean.TRUE matches.
		boolean disassociated = Boolean.TRUE.equals(row.get("IS_DISASSOCIATED"));
		JSONArray items = new JSONArray();
		// An associated agent gets disassociate, edit and delete, in that order; a disassociated
		// one gets associate and delete, with no edit.
		items.put(menuItem(disassociated ? "associateAgent" : "disassociateAgent", disassociated ? "jsp.agent.Associate" : "jsp.agent.Disassociate"));
		if (!disassociated) {
			items.put(menuItem("getAgentInfo", "jsp.agent.Edit_Agent"));
		}
		items.put(menuItem("deleteAgent", "jsp.agent.Delete_Agent"));
		return result(true, null).put("menuItems", items);
	}

	private static JSONObject menuItem(String requestType, String key) {
		JSONObject item = new JSONObject();
		item.put("requestType", requestType);
		// The requestType values equal names of request methods in this class, such as
		// associateAgent and deleteAgent.
		item.put("displayName", I18NUserUtil.getMsg(key));
		return item;
	}

	/** Deletes the agents AGENTID. */
	public static JSONObject deleteAgent(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "PasswordReset_Remote");
		if (refusal != null) {
			return refusal;
		}
		Long[] agentIds = ids(request, "AGENTID");
		if (agentIds == null || agentIds.length == 0) {
			return invalidInput();
		}
		// The helper takes the ids as strings and reports one outcome for the whole batch, with no
		// list of failed ids.
		boolean done = AgentUtil.getInstance().deleteAgent(strings(agentIds), ip(request), userName(request));
		return result(done, I18NUserUtil.getMsg(done ? "java.audit.ManageAgents.Agents_Deletion_Success" : "java.audit.ManageAgents.Agents_Deletion_Failed"));
	}

	/** The details of the agent AGENTID and the modules switched on in it. */
	public static JSONObject getAgentInfo(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "PasswordReset_Remote")) {
			return forbidden();
		}
		Long agentId = longParam(request, "AGENTID");
		Row row = rowOf("Ptrx_AgentInfo", "AGENT_ID", agentId);
		if (row == null) {
			return invalidInput();
		}
		JSONObject agent = new JSONObject();
		agent.put("agentId", agentId);
		agent.put("agentName", row.get("AGENT_NAME"));
		agent.put("ipAddress", row.get("IPADDRESS"));
		agent.put("osType", row.get("OSTYPE"));
		agent.put("version", row.get("AGENT_VERSION"));
		agent.put("agentType", row.get("AGENT_TYPE"));
		agent.put("usageType", row.get("AGENT_USAGE_TYPE"));
		// Each flag is true only for Boolean.TRUE, so a null column reads as false.
		agent.put("isDisassociated", Boolean.TRUE.equals(row.get("IS_DISASSOCIATED")));
		agent.put("isPasswordResetEnabled", Boolean.TRUE.equals(row.get("IS_PASSWORD_RESET_ENABLED")));
		agent.put("isSspeEnabled", Boolean.TRUE.equals(row.get("IS_SSPE_ENABLED")));
		agent.put("isZeroTrustEnabled", Boolean.TRUE.equals(row.get("IS_ZT_ENABLED")));
		return result(true, null).put("agentInfo", agent);
	}

	/** Switches the modules of the agent AGENTID (isPasswordResetEnabled, isSspeEnabled, isZeroTrustEnabled: true or false). */
	public static JSONObject saveAgentInfo(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "PasswordReset_Remote");
		if (refusal != null) {
			return refusal;
		}
		Long agentId = longParam(request, "AGENTID");
		Row row = rowOf("Ptrx_AgentInfo", "AGENT_ID", agentId);
		if (row == null) {
			return invalidInput();
		}
		JSONObject features = new JSONObject();
		// Each flag is optional: an absent one is left out of features. A present one must be
		// "true" or "false" in any case, and a bad one refuses the request before any flag is
		// written.
		for (String name : new String[] {"isPasswordResetEnabled", "isSspeEnabled", "isZeroTrustEnabled"}) {
			String value = param(request, name);
			if (value != null) {
				if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
					return invalidInput();
				}
				features.put(name, Boolean.parseBoolean(value));
			}
		}
		AgentDBUtil.updateAgentFeatures(agentId, features);
		PersistenceHandler.resourceAudit((String) row.get("AGENT_NAME"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName(request), ip(request), AuditConstants.agentModulesModified);
		return result(true, I18NUserUtil.getMsg("java.webAPI.Agent_modules_updated"));
	}

	// ------------------------------------------------------------------ access policies

	private static final String[] CONDITION_TABLES = {"Ptrx_AccessPolicyCondition", "Ptrx_AccessPolicyConditionTemp"};
	/**
	 * In both arrays, index 0 is the live table and index 1 the draft (Temp) table; the code
	 * indexes them by that rule throughout, as in conditions, where t 0 reads live rows and t 1
	 * reads drafts.
	 */
	private static final String[] USER_GROUP_TABLES = {"Ptrx_AccessPolicyCondUserGroup", "Ptrx_AccessPolicyCondUserGroupTemp"};

	private static JSONArray userGroups() throws Exception {
		JSONArray groups = new JSONArray();
		for (Row row : PersistenceHandler.getRows("Ptrx_UserGroup", null)) {
			// Lists every user group, unfiltered, as {id, name}.
			groups.put(new JSONObject().put("id", row.get("USERGROUPID")).put("name", row.get("GROUPNAME")));
		}
		return groups;
	}

	private static JSONArray policyActions() {
		JSONArray actions = new JSONArray();
		// The ids 1, 4 and 5 are the only ACTIONID values saveCondition accepts. The names are
		// looked up in the user's language on each call.
		actions.put(new JSONObject().put("id", 1).put("name", I18NUserUtil.getMsg("java.AccessPolicy.Action_Audit")));
		actions.put(new JSONObject().put("id", 4).put("name", I18NUserUtil.getMsg("java.AccessPolicy.Action_Deny")));
		actions.put(new JSONObject().put("id", 5).put("name", I18NUserUtil.getMsg("java.AccessPolicy.Action_Deny_And_Mail")));
		return actions;
	}

	/** What the new policy form offers: user groups, approvers and the conditions drafted for it. */
	public static JSONObject getAddAccessPolicyModel(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "AccessPolicy")) {
			return forbidden();
		}
		JSONObject json = result(true, null);
		json.put("userGroups", userGroups());
		// Approvers are the keys of the map of users holding the AccessPolicy_Authorize role, sent
		// as a set; the map's values are not sent.
		json.put("approvers", new JSONObject(com.adventnet.passtrix.role.util.PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("AccessPolicy_Authorize").roleName)).keySet());
		// Policy id 0 holds conditions drafted before the policy exists, which savePolicy later
		// moves onto the new policy.
		json.put("conditions", conditions(0L, true));
		return json;
	}

	/** What the condition form offers: user groups and the actions taken when the condition is broken. */
	public static JSONObject getAddAccessPolicyConditionModel(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "AccessPolicy")) {
			return forbidden();
		}
		JSONObject json = result(true, null);
		json.put("userGroups", userGroups());
		json.put("actions", policyActions());
		return json;
	}

	/** The conditions of the policy, the drafts (Temp) in place of the ones they change when withDrafts. */
	private static JSONArray conditions(Long policyId, boolean withDrafts) throws Exception {
		// A LinkedHashMap keyed by condition id merges the two tables. Live rows are read first; a
		// draft with the same id then replaces that entry's value while keeping the live row's
		// place, and a draft with a new id goes at the end. With live conditions 11 and 12 and a
		// draft of 12, the result is 11 live, then 12 as a draft.
		java.util.Map<Object, JSONObject> conditions = new java.util.LinkedHashMap<Object, JSONObject>();
		// With withDrafts false the loop stops after the live table.
		for (int t = 0; t < (withDrafts ? 2 : 1); t++) {
			for (Row row : PersistenceHandler.getRows(CONDITION_TABLES[t], eq(CONDITION_TABLES[t], "POLICY_ID", policyId))) {
				Long condId = toLong(row.get("POLICYCONDID"));
				JSONObject condition = new JSONObject();
				condition.put("conditionId", condId);
				condition.put("model", row.get("CONDITION_MODEL") != null ? new JSONObject(row.get("CONDITION_MODEL").toString()) : new JSONObject());
				condition.put("actionId", row.get("ACTIONID"));
				condition.put("userGroups", t == 0 ? AccessPolicyUtil.getAccessPolicyConditionUserGrp(condId) : AccessPolicyUtil.getAccessPolicyConditionUserGrpTemp(condId));
				condition.put("isDraft", t == 1);
				conditions.put(condId, condition);
			}
		}
		return new JSONArray(conditions.values());
	}

	/** The accounts of the policy POLICY_ID that also take another policy from a resource group they are in. */
	public static JSONObject getAccessPolicyConflictModel(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "AccessPolicy")) {
			return forbidden();
		}
		Long policyId = longParam(request, "POLICY_ID");
		if (policyId == null || AccessPolicyUtil.getAccessPolicyName(policyId) == null) {
			return invalidInput();
		}
		JSONArray conflicts = new JSONArray();
		// Visits every mapping of a resource group to a policy other than POLICY_ID. An account of
		// such a group whose own mapped policy is POLICY_ID is listed with the group's policy
		// name, so an account in two such groups is listed once per group.
		for (Row mapping : PersistenceHandler.getRows("Ptrx_AccessPolicy_ResourceGroup_Mapping", new Criteria(new Column("Ptrx_AccessPolicy_ResourceGroup_Mapping", "POLICY_ID"), policyId, QueryConstants.NOT_EQUAL))) {
			Long groupId = toLong(mapping.get("GROUPID"));
			for (Long accountId : com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.getResourceGroupAccountIds(groupId)) {
				if (policyId.equals(AccessPolicyUtil.getAccountMappedPolicyId(accountId))) {
					Long passwdId = ResourceUtils.getPasswdId(accountId);
					conflicts.put(new JSONObject().put("accountId", accountId).put("accountName", ResourceUtils.getAccountName(passwdId))
							.put("resourceName", PersistenceHandler.getResourceName(ResourceUtils.getResourceId(passwdId)))
							.put("groupPolicy", AccessPolicyUtil.getAccessPolicyName(toLong(mapping.get("POLICY_ID")))));
				}
			}
		}
		return result(true, null).put("conflicts", conflicts);
	}

	/** The user groups conditions may name. */
	public static JSONObject getAccessPolicyUserGroup(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "AccessPolicy")) {
			return forbidden();
		}
		return result(true, null).put("userGroups", userGroups());
	}

	private static JSONObject policyModel(Long policyId) throws Exception {
		Row row = firstRow("Ptrx_AccessPolicy", eq("Ptrx_AccessPolicy", "POLICY_ID", policyId));
		if (row == null) {
			return null;
		}
		JSONObject json = result(true, null);
		json.put("policyId", policyId);
		json.put("policyName", row.get("POLICY_NAME"));
		json.put("policyDesc", row.get("POLICY_DESC") != null ? row.get("POLICY_DESC") : "");
		json.put("ownedBy", row.get("OWNEDBY"));
		json.put("isPending", AccessPolicyUtil.isPendingPolicy(policyId));
		// Only a numeric POLICY_STATUS of 1 counts as active, and null or a non-number is read as
		// 0. In this class savePolicy stores 0 for a new policy, applyPolicy stores 1, and a
		// rejection stores 2 or 1.
		json.put("isActive", Integer.valueOf(1).equals(row.get("POLICY_STATUS") instanceof Number ? ((Number) row.get("POLICY_STATUS")).intValue() : 0));
		JSONArray approvers = new JSONArray();
		for (Row approver : PersistenceHandler.getRows("Ptrx_AccessPolicyApprover", eq("Ptrx_AccessPolicyApprover", "POLICY_ID", policyId))) {
			approvers.put(approver.get("USERID"));
		}
		json.put("approvers", approvers);
		return json;
	}

	/** The policy POLICY_ID as its owner edits it: details, approvers, and conditions with their drafts. */
	public static JSONObject getEditAccessPolicyModel(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "AccessPolicy")) {
			return forbidden();
		}
		Long policyId = longParam(request, "POLICY_ID");
		JSONObject json = policyId != null ? policyModel(policyId) : null;
		if (json == null) {
			return invalidInput();
		}
		json.put("conditions", conditions(policyId, true));
		json.put("userGroups", userGroups());
		json.put("actions", policyActions());
		return json;
	}

	/** The policy POLICY_ID as its approver sees it: the conditions in force and the changes waiting. */
	public static JSONObject getViewAccessPolicyModel(HttpServletRequest request) throws Exception {
		Long policyId = longParam(request, "POLICY_ID");
		Long userId = PersistenceHandler.getUserId(request);
		// The AccessPolicy role is enough on its own. Without it the user must be an approver of
		// this very policy, and a missing POLICY_ID then gives forbidden rather than invalid
		// input.
		if (!hasRole(request, "AccessPolicy") && !(policyId != null && AccessPolicyUtil.isApproverAdmin(userId, policyId))) {
			return forbidden();
		}
		JSONObject json = policyId != null ? policyModel(policyId) : null;
		if (json == null) {
			return invalidInput();
		}
		// Conditions in force come from the live table alone. The pending list is the merged list
		// filtered to drafts, so a draft that changes a live condition appears in both lists: once
		// as the live version and once as the draft.
		json.put("conditions", conditions(policyId, false));
		JSONArray drafts = new JSONArray();
		for (Object condition : conditions(policyId, true)) {
			if (((JSONObject) condition).getBoolean("isDraft")) {
				drafts.put(condition);
			}
		}
		json.put("pendingConditions", drafts);
		json.put("isApprover", AccessPolicyUtil.isApproverAdmin(userId, policyId));
		return json;
	}

	/** Drops the conditions drafted and not saved, for the policy POLICY_ID (0: the user's policies and the new one). */
	public static JSONObject restoreAccessPolicy(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "AccessPolicy")) {
			return forbidden();
		}
		// An absent POLICY_ID means 0, while a present but non-numeric one becomes null and is
		// refused, so a malformed id never falls back to 0.
		Long policyId = request.getParameter("POLICY_ID") != null ? longParam(request, "POLICY_ID") : Long.valueOf(0L);
		if (policyId == null) {
			return invalidInput();
		}
		AccessPolicyUtil.restoreAccessPolicy(policyId, PersistenceHandler.getUserId(request));
		return result(true, null);
	}

	/** The condition POLICYCONDID with its draft when it has one, for the condition form. */
	public static JSONObject getEditAccessPolicyConditionModel(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "AccessPolicy")) {
			return forbidden();
		}
		Long condId = longParam(request, "POLICYCONDID");
		if (condId == null) {
			return invalidInput();
		}
		JSONObject draft = AccessPolicyUtil.getEditAccessPolicyConditionTempModelJson(condId);
		// A draft wins over the live condition of the same id, and an id with neither row is
		// unknown. The draft model is fetched before the check but used only when a draft row
		// exists.
		boolean isDraft = firstRow(CONDITION_TABLES[1], eq(CONDITION_TABLES[1], "POLICYCONDID", condId)) != null;
		if (!isDraft && firstRow(CONDITION_TABLES[0], eq(CONDITION_TABLES[0], "POLICYCONDID", condId)) == null) {
			return invalidInput();
		}
		JSONObject json = result(true, null);
		json.put("conditionId", condId);
		json.put("model", isDraft ? draft : AccessPolicyUtil.getEditAccessPolicyConditionModelJson(condId));
		json.put("actionId", isDraft ? AccessPolicyUtil.getAccessPolicyTempActionId(condId) : AccessPolicyUtil.getAccessPolicyActionId(condId));
		json.put("userGroups", isDraft ? AccessPolicyUtil.getAccessPolicyConditionUserGrpTemp(condId) : AccessPolicyUtil.getAccessPolicyConditionUserGrp(condId));
		json.put("allUserGroups", userGroups());
		json.put("actions", policyActions());
		return json;
	}

	/**
	 * Drafts a condition for the policy POLICY_ID (0 for the one being made): CONDITION_MODEL (the
	 * form's settings as JSON), ACTIONID (1 audit, 4 deny, 5 deny and mail) and USERGROUPID.
	 */
	public static JSONObject addAccessPolicyCondition(HttpServletRequest request) throws Exception {
		return saveCondition(request, null);
	}

	/** Drafts the change of the condition POLICYCONDID, as addAccessPolicyCondition. */
	public static JSONObject editAccessPolicyCondition(HttpServletRequest request) throws Exception {
		Long condId = longParam(request, "POLICYCONDID");
		if (condId == null) {
			return invalidInput();
		}
		return saveCondition(request, condId);
	}

	private static JSONObject saveCondition(HttpServletRequest request, Long condId) throws Exception {
		JSONObject refusal = refuseChange(request, "AccessPolicy");
		if (refusal != null) {
			return refusal;
		}
		// Same rule as restoreAccessPolicy, where 0 stands for the policy still being made on the
		// new form.
		Long policyId = request.getParameter("POLICY_ID") != null ? longParam(request, "POLICY_ID") : Long.valueOf(0L);
		Long actionId = longParam(request, "ACTIONID");
		Long[] groups = ids(request, "USERGROUPID");
		JSONObject model;
		try {
			model = new JSONObject(request.getParameter("CONDITION_MODEL"));
		} catch (Exception e) {
			return invalidInput();
		}
		// ACTIONID must be 1, 4 or 5, as policyActions offers. USERGROUPID may be empty but must
		// not hold a non-number.
		if (policyId == null || groups == null || actionId == null || !(actionId == 1 || actionId == 4 || actionId == 5)) {
			return invalidInput();
		}
		Long userId = PersistenceHandler.getUserId(request);
		// Policy 0 has no owner yet, so any user with the role may draft for it. Otherwise only
		// the owner or a super admin may.
		if (policyId != 0 && !userId.equals(AccessPolicyUtil.getPolicyOwner(policyId)) && !ResourceUtils.isSuperAdmin(userId)) {
			return forbidden();
		}
		// An edit checks the id in both tables: a live or draft row belonging to another policy
		// makes it forbidden. The old draft of the id and its groups are then removed, so the new
		// draft below replaces them, while the live condition stays until applyPolicy.
		if (condId != null) {
			for (String table : CONDITION_TABLES) {
				Row existing = rowOf(table, "POLICYCONDID", condId);
				if (existing != null && !policyId.equals(toLong(existing.get("POLICY_ID")))) {
					return forbidden();
				}
			}
			PersistenceHandler.delete(eq(USER_GROUP_TABLES[1], "POLICYCONDID", condId));
			PersistenceHandler.delete(eq(CONDITION_TABLES[1], "POLICYCONDID", condId));
		}
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row row = new Row(CONDITION_TABLES[1]);
		if (condId != null) {
			// Setting the id ties the draft to the live condition it changes. A new condition
			// leaves it unset and takes the id that update generates, which is read back just
			// after.
			row.set("POLICYCONDID", condId);
		}
		row.set("POLICY_ID", policyId);
		// Stored as parsed and then re-serialized, so the column always holds valid JSON text.
		row.set("CONDITION_MODEL", model.toString());
		row.set("ACTIONID", actionId);
		dataObject.addRow(row);
		dataObject = PersistenceHandler.update(dataObject);
		Long id = toLong(dataObject.getFirstRow(CONDITION_TABLES[1]).get("POLICYCONDID"));
		DataObject groupRows = PersistenceHandler.getNewDO();
		for (Long group : groups) {
			Row groupRow = new Row(USER_GROUP_TABLES[1]);
			groupRow.set("POLICYCONDID", id);
			groupRow.set("USERGROUPID", group);
			groupRows.addRow(groupRow);
		}
		PersistenceHandler.update(groupRows);
		return result(true, I18NUserUtil.getMsg("java.webAPI.Access_policy_condition_saved")).put("conditionId", id);
	}

	/**
	 * Makes a policy (POLICY_NAME, POLICY_DESC, APPROVERS) of the conditions drafted for it; with
	 * approvers it waits for one of them, without it is in force at once.
	 */
	public static JSONObject addAccessPolicy(HttpServletRequest request) throws Exception {
		return savePolicy(request, null);
	}

	/** Changes the policy POLICY_ID as addAccessPolicy makes one; the owner or a super admin only. */
	public static JSONObject editAccessPolicy(HttpServletRequest request) throws Exception {
		Long policyId = longParam(request, "POLICY_ID");
		if (policyId == null || AccessPolicyUtil.getAccessPolicyName(policyId) == null) {
			return invalidInput();
		}
		return savePolicy(request, policyId);
	}

	private static JSONObject savePolicy(HttpServletRequest request, Long policyId) throws Exception {
		JSONObject refusal = refuseChange(request, "AccessPolicy");
		if (refusal != null) {
			return refusal;
		}
		String name = param(request, "POLICY_NAME");
		Long[] approvers = ids(request, "APPROVERS");
		Long userId = PersistenceHandler.getUserId(request);
		if (isBlank(name) || approvers == null) {
			return invalidInput();
		}
		if (policyId != null && !userId.equals(AccessPolicyUtil.getPolicyOwner(policyId)) && !ResourceUtils.isSuperAdmin(userId)) {
			return forbidden();
		}
		// Another policy with the name blocks the save, while the policy's own row passes, so an
		// edit may keep its name. For a new policy policyId is null and any match blocks.
		Row same = firstRow("Ptrx_AccessPolicy", new Criteria(new Column("Ptrx_AccessPolicy", "POLICY_NAME"), name, QueryConstants.EQUAL, false));
		if (same != null && !toLong(same.get("POLICY_ID")).equals(policyId)) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Access_policy_name_exists", name));
		}
		DataObject dataObject;
		Row row;
		if (policyId != null) {
			dataObject = PersistenceHandler.getObjects("Ptrx_AccessPolicy", eq("Ptrx_AccessPolicy", "POLICY_ID", policyId));
			row = dataObject.getFirstRow("Ptrx_AccessPolicy");
		} else {
			dataObject = PersistenceHandler.getNewDO();
			row = new Row("Ptrx_AccessPolicy");
			row.set("OWNEDBY", userId);
			// A new policy starts with status 0 and the creator as owner; an edit keeps both.
			row.set("POLICY_STATUS", 0);
		}
		row.set("POLICY_NAME", name);
		row.set("POLICY_DESC", param(request, "POLICY_DESC"));
		// Every save clears APPROVEDBY, so an edited policy waits for approval again unless it is
		// applied below.
		row.set("APPROVEDBY", 0L);
		dataObject = save(dataObject, row, policyId != null);
		Long id = toLong(dataObject.getFirstRow("Ptrx_AccessPolicy").get("POLICY_ID"));
		// Only a new policy adopts the drafts of policy 0, which is where the new-policy form
		// keeps its conditions; an edit's drafts already carry its id.
		if (policyId == null) {
			DataObject drafts = PersistenceHandler.getObjects(CONDITION_TABLES[1], eq(CONDITION_TABLES[1], "POLICY_ID", 0L));
			// When there are no drafts, an empty iterator keeps the loop and the update that
			// follows uniform.
			for (Iterator<?> it = drafts.containsTable(CONDITION_TABLES[1]) ? drafts.getRows(CONDITION_TABLES[1]) : new ArrayList<Object>().iterator(); it.hasNext();) {
				Row draft = (Row) it.next();
				draft.set("POLICY_ID", id);
				drafts.updateRow(draft);
			}
			PersistenceHandler.update(drafts);
		}
		// Approvers are replaced as a whole set, so an empty APPROVERS removes all of them.
		PersistenceHandler.delete(eq("Ptrx_AccessPolicyApprover", "POLICY_ID", id));
		DataObject approverRows = PersistenceHandler.getNewDO();
		for (Long approver : approvers) {
			Row approverRow = new Row("Ptrx_AccessPolicyApprover");
			approverRow.set("POLICY_ID", id);
			approverRow.set("USERID", approver);
			approverRows.addRow(approverRow);
		}
		PersistenceHandler.update(approverRows);
		userAudit(request, policyId != null ? AuditConstants.accessPolicyModified : AuditConstants.accessPolicyAdded, name);
		// With no approvers the drafts are applied at once and the saver is recorded as approver;
		// otherwise they wait for decidePolicy.
		if (approvers.length == 0) {
			applyPolicy(id, userId);
		}
		return result(true, I18NUserUtil.getMsg(approvers.length == 0 ? "java.webAPI.Access_policy_saved" : "java.webAPI.Access_policy_sent_for_approval", name)).put("policyId", id);
	}

	/** Puts the drafts of the policy in force and marks it approved by the user. */
	private static void applyPolicy(Long policyId, Long approverId) throws Exception {
		// Goes draft by draft: the live condition and groups of the same id are removed, the
		// draft's values and its temp groups are written as live, and only then are the draft rows
		// deleted. The temp groups must be read before their rows go, which is why the deletes
		// come last.
		for (Row draft : PersistenceHandler.getRows(CONDITION_TABLES[1], eq(CONDITION_TABLES[1], "POLICY_ID", policyId))) {
			Long condId = toLong(draft.get("POLICYCONDID"));
			PersistenceHandler.delete(eq(USER_GROUP_TABLES[0], "POLICYCONDID", condId));
			PersistenceHandler.delete(eq(CONDITION_TABLES[0], "POLICYCONDID", condId));
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row condition = new Row(CONDITION_TABLES[0]);
			condition.set("POLICYCONDID", condId);
			condition.set("POLICY_ID", policyId);
			condition.set("CONDITION_MODEL", draft.get("CONDITION_MODEL"));
			condition.set("ACTIONID", draft.get("ACTIONID"));
			dataObject.addRow(condition);
			for (Long group : AccessPolicyUtil.getAccessPolicyConditionUserGrpTemp(condId)) {
				Row groupRow = new Row(USER_GROUP_TABLES[0]);
				groupRow.set("POLICYCONDID", condId);
				groupRow.set("USERGROUPID", group);
				dataObject.addRow(groupRow);
			}
			PersistenceHandler.update(dataObject);
			PersistenceHandler.delete(eq(USER_GROUP_TABLES[1], "POLICYCONDID", condId));
			PersistenceHandler.delete(eq(CONDITION_TABLES[1], "POLICYCONDID", condId));
		}
		// Marks the policy as in force, with status 1 and the approver, even when there were no
		// drafts to move.
		DataObject policy = PersistenceHandler.getObjects("Ptrx_AccessPolicy", eq("Ptrx_AccessPolicy", "POLICY_ID", policyId));
		Row row = policy.getFirstRow("Ptrx_AccessPolicy");
		row.set("APPROVEDBY", approverId);
		row.set("POLICY_STATUS", 1);
		policy.updateRow(row);
		PersistenceHandler.update(policy);
	}

	private static JSONObject decidePolicy(HttpServletRequest request, boolean approve) throws Exception {
		JSONObject refusal = refuseChange(request, null);
		if (refusal != null) {
			return refusal;
		}
		Long policyId = longParam(request, "POLICY_ID");
		Long userId = PersistenceHandler.getUserId(request);
		String name = policyId != null ? AccessPolicyUtil.getAccessPolicyName(policyId) : null;
		if (name == null) {
			return invalidInput();
		}
		// The user must be an approver of the policy and not its owner, so an owner who is also an
		// approver cannot decide on their own policy.
		if (!AccessPolicyUtil.isApproverAdmin(userId, policyId) || userId.equals(AccessPolicyUtil.getPolicyOwner(policyId))) {
			return forbidden();
		}
		// Only a policy that isPendingPolicy reports as pending can be approved or rejected.
		if (!AccessPolicyUtil.isPendingPolicy(policyId)) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Access_policy_not_pending", name));
		}
		if (approve) {
			applyPolicy(policyId, userId);
		} else {
			// Rejection drops every draft of the policy along with its groups through IN deletes,
			// which are skipped when there are no drafts.
			List<Long> drafts = new ArrayList<Long>();
			for (Row draft : PersistenceHandler.getRows(CONDITION_TABLES[1], eq(CONDITION_TABLES[1], "POLICY_ID", policyId))) {
				drafts.add(toLong(draft.get("POLICYCONDID")));
			}
			if (!drafts.isEmpty()) {
				PersistenceHandler.delete(new Criteria(new Column(USER_GROUP_TABLES[1], "POLICYCONDID"), drafts.toArray(), QueryConstants.IN));
				PersistenceHandler.delete(new Criteria(new Column(CONDITION_TABLES[1], "POLICYCONDID"), drafts.toArray(), QueryConstants.IN));
			}
			DataObject policy = PersistenceHandler.getObjects("Ptrx_AccessPolicy", eq("Ptrx_AccessPolicy", "POLICY_ID", policyId));
			Row row = policy.getFirstRow("Ptrx_AccessPolicy");
			// If live conditions remain after the drafts are dropped, the policy stays in force
			// with status 1 and the rejecter as approver. With none left it becomes status 2 with
			// APPROVEDBY 0.
			boolean wasInForce = !AccessPolicyUtil.getAccessPolicyConditionIds(policyId).isEmpty();
			row.set("APPROVEDBY", wasInForce ? userId : 0L);
			row.set("POLICY_STATUS", wasInForce ? 1 : 2);
			policy.updateRow(row);
			PersistenceHandler.update(policy);
		}
		userAudit(request, approve ? AuditConstants.accessPolicyApproved : AuditConstants.accessPolicyRejected, name);
		return result(true, I18NUserUtil.getMsg(approve ? "java.webAPI.Access_policy_approved" : "java.webAPI.Access_policy_rejected", name));
	}

	public static JSONObject approveAccessPolicy(HttpServletRequest request) throws Exception {
		return decidePolicy(request, true);
	}

	public static JSONObject rejectAccessPolicy(HttpServletRequest request) throws Exception {
		return decidePolicy(request, false);
	}

	/** The policy new accounts take (POLICY_ID, 0 for none), kept as the NEW_ACCOUNT_ACCESS_POLICY setting. */
	public static JSONObject updateNewAccountAccessPolicy(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "AccessPolicy");
		if (refusal != null) {
			return refusal;
		}
		Long policyId = longParam(request, "POLICY_ID");
		// 0 means no policy. Any other id must be among the active policies, so a pending or
		// rejected one is refused.
		if (policyId == null || (policyId != 0 && !AccessPolicyUtil.getAllActiveAccessPolicy().containsKey(policyId))) {
			return invalidInput();
		}
		// Stored as the decimal string of the id.
		PMPUtils.updateConfiguration("NEW_ACCOUNT_ACCESS_POLICY", String.valueOf(policyId));
		userAudit(request, AuditConstants.accessPolicyModified,
				policyId != 0 ? AccessPolicyUtil.getAccessPolicyName(policyId) : I18NUtil.getMsg("java.AddAccountAction.NA"));
		return result(true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully"));
	}

	// ------------------------------------------------------------------ zero trust

	/** Whether the remote session of the audit auditId was ended because the trust of its user or device fell. */
	public static JSONObject isSessionTerminatedViaZeroTrust(HttpServletRequest request) throws Exception {
		Long auditId = longParam(request, "auditId");
		// The caller must be the user recorded in the session's audit row or hold the Audit role.
		// The check then looks for a later audit row, one with a higher AUDITID, on the same
		// resource and account, whose operation is session termination and whose user is System.
		String table = MSPUtil.getAuditTableName();
		Row session = rowOf(table, "AUDITID", auditId);
		if (session == null) {
			return invalidInput();
		}
		Long userId = PersistenceHandler.getUserId(request);
		if (!userName(request).equals(session.get("LUSER")) && !hasRole(request, "Audit")) {
			return forbidden();
		}
		Criteria criteria = new Criteria(new Column(table, "AUDITID"), auditId, QueryConstants.GREATER_THAN)
				.and(eq(table, "RESOURCEID", session.get("RESOURCEID"))).and(eq(table, "ACCOUNTID", session.get("ACCOUNTID")))
				.and(eq(table, "OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(AuditConstants.sessionTerminated))).and(eq(table, "LUSER", "System"));
		JSONObject json = result(true, null);
		json.put("isTerminated", firstRow(table, criteria) != null);
		// Logged at FINE, so it appears only when that level is enabled for this logger.
		logger.log(Level.FINE, "Zero trust termination of audit {0} checked for user {1}", new Object[] {auditId, userId});
		return json;
	}

	/** How many users (type "user", default) or devices ("device") score 0-25, 26-50, 51-75 and 76-100. */
	public static JSONObject getJsonForZeroTrustChart(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "Dashboard") && !hasRole(request, "PMPSettings")) {
			return forbidden();
		}
		// Only "device", in any case, selects device scores; anything else, including no value,
		// selects user scores.
		boolean isDevice = "device".equalsIgnoreCase(param(request, "type"));
		String table = isDevice ? "Ptrx_DeviceTrustScore" : "Ptrx_UserTrustScore";
		int[] counts = new int[4];
		for (Row row : PersistenceHandler.getRows(table, null)) {
			Object score = row.get("SCORE");
			if (score != null) {
				double value = Double.parseDouble(score.toString());
				// Buckets use strict greater-than: 25 goes to 0-25, 25.5 and 50 to 26-50, 75 to
				// 51-75, and 76 to 76-100. A null SCORE is skipped, and a negative score lands in
				// 0-25.
				counts[value > 75 ? 3 : value > 50 ? 2 : value > 25 ? 1 : 0]++;
			}
		}
		JSONArray data = new JSONArray();
		String[] labels = {"0-25", "26-50", "51-75", "76-100"};
		// All four buckets are always sent in order, with 0 where no row fell.
		for (int i = 0; i < counts.length; i++) {
			data.put(new JSONObject().put("label", labels[i]).put("value", counts[i]));
		}
		return result(true, null).put("chartData", data);
	}

	/** The resource groups of the user with the trust score of their resources' devices (mean). */
	public static JSONObject getZeroTrustResourceGroupJson(HttpServletRequest request) throws Exception {
		Long userId = PersistenceHandler.getUserId(request);
		JSONArray groups = new JSONArray();
		// Only groups owned by the user are visited. For each group, the device scores of its
		// resources are summed, and a resource without a score row or SCORE is left out of both
		// the sum and the count. Scores 40 and 61 give 101 / 2 = 50.5, which Math.round makes 51;
		// a group with no scored resource gets JSON null.
		for (java.util.Map.Entry<Long, String> group : com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.getResourceGroupsOwnedByUser(userId).entrySet()) {
			double total = 0;
			int scored = 0;
			for (Long resourceId : com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.getResourceGroupResourceIds(group.getKey())) {
				Row score = firstRow("Ptrx_DeviceTrustScore", eq("Ptrx_DeviceTrustScore", "RESOURCE_ID", resourceId));
				if (score != null && score.get("SCORE") != null) {
					total += Double.parseDouble(score.get("SCORE").toString());
					scored++;
				}
			}
			groups.put(new JSONObject().put("groupId", group.getKey()).put("groupName", group.getValue()).put("score", scored > 0 ? Math.round(total / scored) : JSONObject.NULL));
		}
		return result(true, null).put("resourceGroups", groups);
	}

	/** The user's own trust score with the resource groups it may reach. */
	public static JSONObject getZeroTrustUserResourceGroupJson(HttpServletRequest request) throws Exception {
		// The group list comes from getZeroTrustResourceGroupJson with the same request, so it
		// holds the groups the user owns. The user's own score, or JSON null when there is none,
		// is added to that reply.
		Long userId = PersistenceHandler.getUserId(request);
		Row score = firstRow("Ptrx_UserTrustScore", eq("Ptrx_UserTrustScore", "USER_ID", userId));
		JSONObject json = getZeroTrustResourceGroupJson(request);
		json.put("userScore", score != null && score.get("SCORE") != null ? score.get("SCORE") : JSONObject.NULL);
		return json;
	}

	// ------------------------------------------------------------------ discovery schedules

	/**
	 * Adds a scheduled resource discovery, or with instanceId changes its timing, from the
	 * schedule form (scheduleType, startTimeH, startTimeM, onceStartDate, criteriaChoice all / and
	 * / or with criteria ...).
	 */
	public static JSONObject addOrEditDiscoveryScheduleDetails(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "Discovery");
		if (refusal != null) {
			return refusal;
		}
		java.util.HashMap<String, Object> values = new java.util.HashMap<String, Object>();
		// Every parameter is copied with its first value as a String. criteria is then replaced
		// with all of its values, and user, ipAddress and scheduleOwnerId are set from the
		// session, overriding any parameters of those names.
		for (java.util.Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			values.put(name, request.getParameter(name));
		}
		String choice = param(request, "criteriaChoice");
		// criteriaChoice must be present and be exactly "", "all", "and" or "or" in lower case,
		// and scheduleType must not be blank.
		if (isBlank(param(request, "scheduleType")) || choice == null || !(choice.isEmpty() || "all".equals(choice) || "and".equals(choice) || "or".equals(choice))) {
			return invalidInput();
		}
		values.put("criteria", AuthorizationUtil.getParameterValues(request, "criteria"));
		values.put("user", userName(request));
		values.put("ipAddress", ip(request));
		values.put("scheduleOwnerId", PersistenceHandler.getUserId(request));
		// A present instanceId means an edit and must be numeric; the values map, which includes
		// it, goes to updateScheduleDetails.
		if (request.getParameter("instanceId") != null) {
			if (longParam(request, "instanceId") == null) {
				return invalidInput();
			}
			String message = com.adventnet.passtrix.discovery.DiscoveryScheduleClientUtil.updateScheduleDetails(values);
			// The helper answers with text. null, empty or "success" in any case count as done,
			// and any other text is shown as the error.
			boolean failed = message != null && !message.isEmpty() && !"success".equalsIgnoreCase(message);
			return result(!failed, failed ? message : I18NUserUtil.getMsg("java.webAPI.Discovery_schedule_updated"));
		}
		Long schTaskId = com.adventnet.passtrix.discovery.DiscoveryScheduleClientUtil.addDiscoveryScheduleDetails(values);
		// A null task id means the add failed. org.json's put with a null value removes the key,
		// so schTaskId is then absent from the reply.
		return result(schTaskId != null, I18NUserUtil.getMsg(schTaskId != null ? "java.webAPI.Discovery_schedule_added" : "java.webAPI.Discovery_schedule_not_added")).put("schTaskId", schTaskId);
	}

	/** Whether the task schTaskId is a scheduled discovery. */
	public static JSONObject isDiscoveryScheduleAvailable(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "Discovery")) {
			return forbidden();
		}
		Long schTaskId = longParam(request, "schTaskId");
		if (schTaskId == null) {
			return invalidInput();
		}
		// Only Boolean.TRUE counts, so a null answer reads as false.
		return result(true, null).put("isAvailable", Boolean.TRUE.equals(com.adventnet.passtrix.discovery.DiscoveryScheduleUtils.isDiscoverySchedule(schTaskId)));
	}

	/** Deletes the scheduled discovery instanceId with its import criteria. */
	public static JSONObject deleteDiscoverySchedule(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "Discovery");
		if (refusal != null) {
			return refusal;
		}
		Long instanceId = longParam(request, "instanceId");
		// The task id is looked up before anything is deleted; an unknown instance gives null and
		// the request is refused.
		Long schTaskId = instanceId != null ? com.adventnet.passtrix.discovery.DiscoveryScheduleUtils.getResourceTaskID(instanceId) : null;
		if (schTaskId == null) {
			return invalidInput();
		}
		// The scheduled instance goes first, then the import criteria by task id, then the
		// schedule row; the audit names the task id.
		com.manageengine.passtrix.framework.factory.PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceId, false);
		com.adventnet.passtrix.discovery.DiscoveryScheduleUtils.deleteScheduleCriteria(schTaskId);
		PersistenceHandler.delete(eq("Ptrx_ResDiscoverySchedule", "INSTANCEID", instanceId));
		audit(request, AuditConstants.scheduleDeleted, String.valueOf(schTaskId));
		return result(true, I18NUserUtil.getMsg("java.webAPI.Discovery_schedule_deleted"));
	}

	// ------------------------------------------------------------------ templates, landing servers, remote host header

	/** The access control mail template DUMMYTEMPLATEID. */
	public static JSONObject getaccesscontrolTemplateDetails(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "MailTemplate")) {
			return forbidden();
		}
		// The helper's reply is returned as it is, without the wrapper built by result.
		Long templateId = longParam(request, "DUMMYTEMPLATEID");
		if (templateId == null) {
			return invalidInput();
		}
		return AccessControlTemplateUtil.getTemplateDetailsJson(templateId);
	}

	/** Changes the access control mail template DUMMYTEMPLATEID (TEMPLATENAME, MESSAGE). */
	public static JSONObject updateAccesscontrolTemplateDetails(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "MailTemplate");
		if (refusal != null) {
			return refusal;
		}
		Long templateId = longParam(request, "DUMMYTEMPLATEID");
		// MESSAGE is read raw rather than trimmed, so whitespace around the template body is kept;
		// it must not be blank.
		String message = request.getParameter("MESSAGE");
		if (templateId == null || isBlank(message)) {
			return invalidInput();
		}
		// The helper's reply is returned as it is. The audit runs whatever that reply says, with
		// the template name looked up after the save.
		JSONObject json = AccessControlTemplateUtil.addAccessControlTemplateDetails(templateId, message, param(request, "TEMPLATENAME"));
		audit(request, AuditConstants.accessControlTemplateModified, AccessControlTemplateUtil.getTemplateName(templateId));
		return json;
	}

	/**
	 * Adds a landing server (LANDINGSERVERNAME, LOCATION, NOTES) reached through the resources and
	 * accounts RESOURCEID / ACCOUNTID in order, or with LANDINGSERVERID changes one.
	 */
	public static JSONObject addLandingServer(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "LandingServer");
		if (refusal != null) {
			return refusal;
		}
		String name = param(request, "LANDINGSERVERNAME");
		Long[] resourceIds = ids(request, "RESOURCEID");
		Long[] accountIds = ids(request, "ACCOUNTID");
		Long landingServerId = longParam(request, "LANDINGSERVERID");
		// RESOURCEID and ACCOUNTID are paired by position and must have the same length, at least
		// 1. Resources [10, 11] with accounts [20, 21] mean a hop through resource 10 with account
		// 20, then 11 with 21.
		if (isBlank(name) || resourceIds == null || accountIds == null || resourceIds.length == 0 || resourceIds.length != accountIds.length) {
			return invalidInput();
		}
		Long existing = com.adventnet.passtrix.utils.LandingServerUtils.getLandingServerId(name);
		// A lookup answer of 0 is treated like null, meaning no server has the name. The server's
		// own id passes, so an edit may keep its name.
		if (existing != null && existing != 0 && !existing.equals(landingServerId)) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Landing_server_exists", name));
		}
		if (landingServerId != null) {
			com.adventnet.passtrix.utils.LandingServerUtils.updateLandingServerDetails(landingServerId, name, param(request, "LOCATION"), param(request, "NOTES"), strings(resourceIds), strings(accountIds));
		} else {
			com.adventnet.passtrix.utils.LandingServerUtils.setLandingServerDetails(name, param(request, "LOCATION"), param(request, "NOTES"), strings(resourceIds), strings(accountIds), PersistenceHandler.getUserId(request));
		}
		audit(request, landingServerId != null ? AuditConstants.landingServerModified : AuditConstants.landingServerAdded, name);
		// The id is read again by name after the save, so a new server reports the id it was
		// given.
		return result(true, I18NUserUtil.getMsg(landingServerId != null ? "java.webAPI.Landing_server_modified" : "java.webAPI.Landing_server_added", name)).put("landingServerId", com.adventnet.passtrix.utils.LandingServerUtils.getLandingServerId(name));
	}

	/** Whether this very request carries the header REMOTEHOSTHEADER (set by the proxy in front) and what it holds. */
	public static JSONObject testRemoteHost(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "PMPSettings")) {
			return forbidden();
		}
		String header = param(request, "REMOTEHOSTHEADER");
		// Header names are limited to letters, digits and hyphens before request.getHeader is
		// asked.
		if (isBlank(header) || !header.matches("[A-Za-z0-9-]+")) {
			return invalidInput();
		}
		// Looks only at this request's own headers. A blank value counts as not found, and the
		// outcome, found or not, is audited.
		String value = request.getHeader(header);
		boolean found = !isBlank(value);
		audit(request, found ? AuditConstants.remoteHostTestSuccess : AuditConstants.remoteHostTestFailed, header);
		return result(found, I18NUserUtil.getMsg(found ? "java.webAPI.Remote_host_header_found" : "java.webAPI.Remote_host_header_not_found", header)).put("headerValue", found ? value : "");
	}

	/** Takes the clients' address from the header REMOTEHOSTHEADER from now on, once this request shows it carries it. */
	public static JSONObject saveRemoteHost(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "PMPSettings");
		if (refusal != null) {
			return refusal;
		}
		// Runs the full test first, including its role check and its audit, so a save writes two
		// audit entries: the test's, then the save's or the failure's. A failed test's reply is
		// returned as it is.
		JSONObject test = testRemoteHost(request);
		if (!test.getBoolean("status")) {
			audit(request, AuditConstants.remoteHostFailed, param(request, "REMOTEHOSTHEADER"));
			return test;
		}
		PMPUtils.updateRemoteHostHeader(param(request, "REMOTEHOSTHEADER"));
		audit(request, AuditConstants.remoteHostSuccess, param(request, "REMOTEHOSTHEADER"));
		return result(true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully"));
	}

	/** Goes back to the connection's own address. */
	public static JSONObject deleteRemoteHost(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "PMPSettings");
		if (refusal != null) {
			return refusal;
		}
		// The header name is read before it is deleted so that the audit can name it.
		String header = PMPUtils.getRemoteHostHeader();
		PMPUtils.deleteRemoteHostHeader();
		audit(request, AuditConstants.remoteHostDisabled, header != null ? header : "");
		return result(true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully"));
	}

	/** Whether a user group of the name GROUPNAME exists (any case). */
	public static JSONObject doesUserGroupExists(HttpServletRequest request) throws Exception {
		String name = param(request, "GROUPNAME");
		if (isBlank(name)) {
			return invalidInput();
		}
		return result(true, null).put("isExists", PersistenceHandler.getUserGroupId(name) != null);
	}

	/** Whether a password reset listener serves the resource type OSID. */
	public static JSONObject isListenerAvailable(HttpServletRequest request) throws Exception {
		Long osId = longParam(request, "OSID");
		if (osId == null) {
			return invalidInput();
		}
		// True when at least one listener row has the OSID.
		return result(true, null).put("isListenerAvailable", !PersistenceHandler.getRows("Ptrx_ResTypeListener", eq("Ptrx_ResTypeListener", "OSID", osId)).isEmpty());
	}

	// ------------------------------------------------------------------ the user's own settings

	/** The web client's saved state of the user (LOCAL_STORAGE_DATA, a JSON object); nothing is kept when it is not one. */
	public static void saveUserLocalStorageInDB(HttpServletRequest request) throws Exception {
		Long userId = PersistenceHandler.getUserId(request);
		// The data is parsed only to check that it is a JSON object; the original text, not a
		// re-serialized copy, is what gets stored. Text that is not a JSON object, including a
		// missing parameter, is logged and dropped with no reply, since the method returns
		// nothing.
		String data = request.getParameter("LOCAL_STORAGE_DATA");
		try {
			new JSONObject(data);
		} catch (Exception e) {
			logger.log(Level.INFO, "Local storage data of user {0} is not a JSON object; not saved", userId);
			return;
		}
		DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserLocalStorageStateInfo", eq("Ptrx_UserLocalStorageStateInfo", "USER_ID", userId));
		// Keeps one row per user: an existing row is updated and otherwise a new one added, both
		// decided by the same containsTable test.
		Row row = dataObject.containsTable("Ptrx_UserLocalStorageStateInfo") ? dataObject.getFirstRow("Ptrx_UserLocalStorageStateInfo") : new Row("Ptrx_UserLocalStorageStateInfo");
		row.set("USER_ID", userId);
		row.set("LOCAL_STORAGE_DATA", data);
		save(dataObject, row, dataObject.containsTable("Ptrx_UserLocalStorageStateInfo"));
	}

	/** The saved state of the logged-in user; an empty object when there is none. */
	public static JSONObject getUserLocalStorageFromDB() throws Exception {
		// Takes the user from PasstrixliteUtil.getUserId rather than from a request, and parses
		// the stored text back into an object.
		Row row = firstRow("Ptrx_UserLocalStorageStateInfo", eq("Ptrx_UserLocalStorageStateInfo", "USER_ID", PasstrixliteUtil.getUserId()));
		return result(true, null).put("localStorageData", row != null && row.get("LOCAL_STORAGE_DATA") != null ? new JSONObject(row.get("LOCAL_STORAGE_DATA").toString()) : new JSONObject());
	}

	/** The initials of the name given, or with both null of the logged-in user (first and last name, else the login name). */
	public static String generateUserInitial(String firstName, String lastName) throws Exception {
		// With both names null, the logged-in user's first and last names are loaded. A blank
		// first name then falls back to the login name with everything up to and including the
		// first backslash dropped, so a login "CORP\sam" becomes "sam".
		if (firstName == null && lastName == null) {
			Long userId = PasstrixliteUtil.getUserId();
			DataObject user = userId != null ? PersistenceHandler.getObjects("AaaUser", eq("AaaUser", "USER_ID", userId)) : null;
			if (user != null && user.containsTable("AaaUser")) {
				firstName = (String) user.getFirstRow("AaaUser").get("FIRST_NAME");
				lastName = (String) user.getFirstRow("AaaUser").get("LAST_NAME");
			}
			if (isBlank(firstName) && userId != null) {
				String login = PMPUtils.getUserName(userId);
				firstName = login != null && login.contains("\\") ? login.substring(login.indexOf('\\') + 1) : login;
			}
		}
		StringBuilder initial = new StringBuilder();
		// Initials are taken as code points, so a character outside the basic plane is not split.
		// The first and last name give one letter each, so ("ana", "lopez") gives "AL". Without a
		// last name the second code point of the first name is used, so ("sam", null) gives "SA";
		// a one-letter first name alone gives one letter, and no usable name gives the empty
		// string.
		if (!isBlank(firstName)) {
			initial.appendCodePoint(firstName.trim().codePointAt(0));
		}
		if (!isBlank(lastName)) {
			initial.appendCodePoint(lastName.trim().codePointAt(0));
		} else if (firstName != null && firstName.trim().length() > 1) {
			initial.appendCodePoint(firstName.trim().codePointAt(firstName.trim().offsetByCodePoints(0, 1)));
		}
		return initial.toString().toUpperCase();
	}

	private static JSONObject userDetails(Long userId) throws Exception {
		JSONObject user = new JSONObject();
		String login = PMPUtils.getUserName(userId);
		Row row = firstRow("AaaUser", eq("AaaUser", "USER_ID", userId));
		String first = row != null ? (String) row.get("FIRST_NAME") : null;
		String last = row != null ? (String) row.get("LAST_NAME") : null;
		user.put("userId", userId);
		user.put("userName", login);
		user.put("fullName", PMPUtils.getUserAuditName(userId));
		// getEmail is called twice, once to test the value and once to put it; a null email is
		// sent as the empty string.
		user.put("email", PersistenceHandler.getEmail(userId) != null ? PersistenceHandler.getEmail(userId) : "");
		user.put("role", com.adventnet.passtrix.role.util.PMPUserUtil.getUserRoleDisplayName(userId));
		user.put("isSuperAdmin", ResourceUtils.isSuperAdmin(userId));
		user.put("languageCode", I18NUtil.getUserLanguageCode(userId));
		// The first name, or the login when the first name is blank, is passed in, so the initials
		// follow the names already read. Only when both that value and the last name are null does
		// generateUserInitial do its own lookup.
		user.put("userInitial", generateUserInitial(isBlank(first) ? login : first, last));
		return user;
	}

	/** What the side panel shows of the logged-in user. */
	public static JSONObject getSidePanelObject() throws Exception {
		Long userId = PasstrixliteUtil.getUserId();
		if (userId == null) {
			return forbidden();
		}
		JSONObject json = result(true, null);
		json.put("user", userDetails(userId));
		// The personal tab needs both the global PERSONALTAB setting and the user's Personal role.
		json.put("isPersonalTabEnabled", PMPUtils.isSettingEnabled("PERSONALTAB") && com.adventnet.passtrix.role.util.PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Personal").roleName));
		return json;
	}

	/** The profile of the logged-in user with the options it may change. */
	public static JSONObject getProfileObject() throws Exception {
		Long userId = PasstrixliteUtil.getUserId();
		if (userId == null) {
			return forbidden();
		}
		JSONObject json = result(true, null);
		JSONObject user = userDetails(userId);
		JSONObject options = new JSONObject();
		// Each option is the user's own switch, read by its name.
		for (String option : new String[] {"RETRIEVALREASON", "EXPORTPERSONALPASSWORD", "PERSONALTAB"}) {
			options.put(option, PMPUtils.isUserOptionEnabled(userId, option));
		}
		user.put("options", options);
		// Both are the per-user objects written by updateUserSetting and updateUserPersonalize, or
		// empty objects when nothing was saved.
		user.put("settings", jsonSetting("USER_SETTINGS_" + userId));
		user.put("personalize", jsonSetting("USER_PERSONALIZE_" + userId));
		json.put("profile", user);
		return json;
	}

	/** Keeps the user's look (THEME, DENSITY, DEFAULT_TAB) as the USER_PERSONALIZE_<user> setting. */
	public static JSONObject updateUserPersonalize(HttpServletRequest request) throws Exception {
		Long userId = PersistenceHandler.getUserId(request);
		// Reads the stored object first and puts in only the keys given, so a request with THEME
		// alone keeps the saved DENSITY and DEFAULT_TAB. Each value must be 1 to 40 letters,
		// digits, underscores or hyphens, and a request with none of the three keys is refused.
		JSONObject values = jsonSetting("USER_PERSONALIZE_" + userId);
		boolean changed = false;
		for (String name : new String[] {"THEME", "DENSITY", "DEFAULT_TAB"}) {
			String value = param(request, name);
			if (value != null) {
				if (!value.matches("[A-Za-z0-9_-]{1,40}")) {
					return invalidInput();
				}
				values.put(name, value);
				changed = true;
			}
		}
		if (!changed) {
			return invalidInput();
		}
		PMPUtils.updateConfiguration("USER_PERSONALIZE_" + userId, values.toString());
		return result(true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully")).put("personalize", values);
	}

	/**
	 * Keeps one of the user's own settings (SETTING: DATE_FORMAT, TIME_ZONE or LANDING_TAB) with its
	 * VALUE as the USER_SETTINGS_<user> setting; a time zone must be one Java knows.
	 */
	public static JSONObject updateUserSetting(HttpServletRequest request) throws Exception {
		Long userId = PersistenceHandler.getUserId(request);
		String setting = param(request, "SETTING");
		String value = param(request, "VALUE");
		// Each setting has its own rule. DATE_FORMAT may use only the letters d M y H h m s a and
		// the separators listed, up to 30 characters, so "dd/MM/yyyy HH:mm" passes. TIME_ZONE must
		// be one of TimeZone.getAvailableIDs, such as "Europe/Paris", and LANDING_TAB must be 1 to
		// 40 letters, digits or underscores. Any other SETTING, or a missing VALUE, is invalid.
		boolean valid = value != null && ("DATE_FORMAT".equals(setting) ? value.matches("[dMyHhmsa/:.\\- ]{1,30}")
				: "TIME_ZONE".equals(setting) ? java.util.Arrays.asList(java.util.TimeZone.getAvailableIDs()).contains(value)
				: "LANDING_TAB".equals(setting) && value.matches("[A-Za-z0-9_]{1,40}"));
		if (!valid) {
			return invalidInput();
		}
		// Merged into the stored object, so the other settings stay.
		JSONObject settings = jsonSetting("USER_SETTINGS_" + userId);
		settings.put(setting, value);
		PMPUtils.updateConfiguration("USER_SETTINGS_" + userId, settings.toString());
		// Audited as a user change, with the setting and its value as the reason.
		userAudit(request, AuditConstants.userModified, setting + " : " + value);
		return result(true, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully")).put("settings", settings);
	}

	/** The links to try the related products, as set in the TRIAL_URLS setting (a JSON object); empty when not set. */
	public static JSONObject getTrailUrls() throws Exception {
		return result(true, null).put("trialUrls", jsonSetting("TRIAL_URLS"));
	}

	/** The webinars and events kept in the ME_TRACK_UPDATES setting (a JSON array); nothing is fetched from outside. */
	public static JSONArray getMeTrackUpdates() throws Exception {
		// Returned as a bare array, not wrapped by result; missing or unparsable text gives an
		// empty array.
		String value = PMPUtils.getConfiguration("ME_TRACK_UPDATES");
		try {
			return value != null && !value.isEmpty() ? new JSONArray(value) : new JSONArray();
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	// ------------------------------------------------------------------ resource groups

	/** Hands the resource group RESOURCEGROUPID to the user NEWUSERID. */
	public static JSONObject resourceGroupTransferOwnership(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ResourceGroup_TransferOwnership");
		if (refusal != null) {
			return refusal;
		}
		Long groupId = longParam(request, "RESOURCEGROUPID");
		Long newUserId = longParam(request, "NEWUSERID");
		// The new owner must resolve to a user name. The current user is passed as the old owner,
		// and the helper's reply is returned as it is.
		if (groupId == null || newUserId == null || PMPUtils.getUserName(newUserId) == null) {
			return invalidInput();
		}
		return com.adventnet.passtrix.resourcegroup.utils.TransferResourceGroupUtil.doSingleTransferOwnership(groupId, PersistenceHandler.getUserId(request), newUserId);
	}

	/** Hands the resource groups RESOURCEGROUPID to the user NEWUSERID. */
	public static JSONObject bulkResourceGroupTransferOwnership(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ResourceGroup_TransferOwnership");
		if (refusal != null) {
			return refusal;
		}
		Long[] groupIds = ids(request, "RESOURCEGROUPID");
		Long newUserId = longParam(request, "NEWUSERID");
		// Same checks as the single transfer, with the group ids passed on as one array.
		if (groupIds == null || groupIds.length == 0 || newUserId == null || PMPUtils.getUserName(newUserId) == null) {
			return invalidInput();
		}
		return com.adventnet.passtrix.resourcegroup.utils.TransferResourceGroupUtil.doBulkTransferOwnership(groupIds, PersistenceHandler.getUserId(request), newUserId);
	}

	/** What sharing the resource group RESOURCEGROUPID reaches: its resources and accounts. */
	public static JSONObject getShareGroupInfo(HttpServletRequest request) throws Exception {
		Long groupId = longParam(request, "RESOURCEGROUPID");
		Long userId = PersistenceHandler.getUserId(request);
		if (groupId == null) {
			return invalidInput();
		}
		// The owner or a manager of the group may see it. The counts are the sizes of the id
		// lists, and isInheritanceEnabled reflects the global SHARING_INHERIT setting.
		if (!com.adventnet.passtrix.resourcegroup.ResourceGroupUtils.checkOwnershipOfResourceGroup(userId, groupId) && !com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.isUserResourceGroupManager(userId, groupId)) {
			return forbidden();
		}
		JSONObject json = result(true, null);
		json.put("resourceCount", com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.getResourceGroupResourceIds(groupId).size());
		json.put("accountCount", com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.getResourceGroupAccountIds(groupId).size());
		json.put("isInheritanceEnabled", PMPUtils.isSettingEnabled("SHARING_INHERIT"));
		return json;
	}

	/** Whether the user already has a resource group of the name GROUPNAME (another than RESOURCEGROUPID). */
	public static JSONObject resGroupNameCheck(HttpServletRequest request) throws Exception {
		String name = param(request, "GROUPNAME");
		if (isBlank(name)) {
			return invalidInput();
		}
		Long userId = PersistenceHandler.getUserId(request);
		Long groupId = longParam(request, "RESOURCEGROUPID");
		// The name is matched with the flagged Criteria, as in commandId, and only among this
		// user's groups. The group's own id passes, so an edit may keep its name.
		Row same = firstRow("Ptrx_ResourceGroup", new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), name, QueryConstants.EQUAL, false).and(eq("Ptrx_ResourceGroup", "USERID", userId)));
		return result(true, null).put("isExists", same != null && !toLong(same.get("GROUPID")).equals(groupId));
	}

	/** Adds a static resource group (GROUPNAME, GROUPDESC, password policy POLICY, parent PARENTID) of the resources RESOURCEID. */
	public static JSONObject saveResGroup(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ResourceGroup_Add");
		if (refusal != null) {
			return refusal;
		}
		String name = param(request, "GROUPNAME");
		Long[] resourceIds = ids(request, "RESOURCEID");
		Long userId = PersistenceHandler.getUserId(request);
		// An absent PARENTID means a top-level group (0), while a present non-numeric one is
		// refused.
		Long parentId = request.getParameter("PARENTID") != null ? longParam(request, "PARENTID") : Long.valueOf(0L);
		if (isBlank(name) || resourceIds == null || parentId == null) {
			return invalidInput();
		}
		if (com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.isResourceGroupExists(name, userId)) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Resource_group_exists", name));
		}
		// The level is 0 for a top-level group and 1 under any parent, whatever the parent's own
		// level.
		long level = parentId == 0 ? 0 : 1;
		Long groupId = com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.addGroup(name, param(request, "GROUPDESC"), param(request, "POLICY"), userId, parentId, level, 1L);
		if (groupId == null) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Resource_group_not_added", name));
		}
		// RESOURCEID may be empty, which gives a group with no resources yet.
		if (resourceIds.length > 0) {
			com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.addResourcesToGroup(groupId, strings(resourceIds));
		}
		return result(true, I18NUserUtil.getMsg("java.webAPI.Resource_group_added", name)).put("groupId", groupId);
	}

	/** Sets the criteria (CRITERIA, a JSON array of {criteria, criteriaValue, tableName}) and their logic (LOGIC) of the dynamic group RESOURCEGROUPID. */
	public static JSONObject updateDynamicGrp(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ResourceGroup_Edit");
		if (refusal != null) {
			return refusal;
		}
		Long groupId = longParam(request, "RESOURCEGROUPID");
		Long userId = PersistenceHandler.getUserId(request);
		String logic = param(request, "LOGIC");
		JSONArray criteria = jsonArrayParam(request, "CRITERIA");
		// CRITERIA must be a non-empty JSON array and LOGIC must pass the expression check. These
		// checks come before the ownership check, so a malformed request on another user's group
		// gets invalid input rather than forbidden.
		if (criteria == null || groupId == null || criteria.length() == 0 || isBlank(logic) || !com.adventnet.passtrix.resourcegroup.ResourceGroupUtils.validateDynamicResourceGroupCriteriaExpression(logic)) {
			return invalidInput();
		}
		if (!com.adventnet.passtrix.resourcegroup.ResourceGroupUtils.checkOwnershipOfDynamicGroup(userId, groupId)) {
			return forbidden();
		}
		// Criteria and logic are replaced as a whole: both old sets are deleted, then every entry
		// and the normalized logic are written in one update. Each entry must carry criteria and
		// criteriaValue, and tableName defaults to Ptrx_Resource.
		PersistenceHandler.delete(eq("Ptrx_CriteriaGroup", "GROUPID", groupId));
		PersistenceHandler.delete(eq("Ptrx_CriteriaGroupLogic", "GROUPID", groupId));
		DataObject dataObject = PersistenceHandler.getNewDO();
		for (int i = 0; i < criteria.length(); i++) {
			JSONObject criterion = criteria.getJSONObject(i);
			Row row = new Row("Ptrx_CriteriaGroup");
			row.set("GROUPID", groupId);
			row.set("CRITERIA", criterion.getString("criteria"));
			row.set("CRITERIAVALUE", criterion.getString("criteriaValue"));
			row.set("TABLENAME", criterion.optString("tableName", "Ptrx_Resource"));
			dataObject.addRow(row);
		}
		Row logicRow = new Row("Ptrx_CriteriaGroupLogic");
		logicRow.set("GROUPID", groupId);
		logicRow.set("LOGICVALUE", com.adventnet.passtrix.resourcegroup.ResourceGroupUtils.makeCriteriaExpOrganized(logic));
		dataObject.addRow(logicRow);
		PersistenceHandler.update(dataObject);
		return result(true, I18NUserUtil.getMsg("java.webAPI.Resource_group_updated"));
	}

	/** Changes the name (GROUPNAME), description (GROUPDESC) and password policy (POLICY) of the group RESOURCEGROUPID. */
	public static JSONObject updateResGroupInfo(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "ResourceGroup_Edit");
		if (refusal != null) {
			return refusal;
		}
		Long groupId = longParam(request, "RESOURCEGROUPID");
		String name = param(request, "GROUPNAME");
		Long userId = PersistenceHandler.getUserId(request);
		Row group = rowOf("Ptrx_ResourceGroup", "GROUPID", groupId);
		if (group == null || isBlank(name)) {
			return invalidInput();
		}
		if (!com.adventnet.passtrix.resourcegroup.ResourceGroupUtils.checkOwnershipOfResourceGroup(userId, groupId)) {
			return forbidden();
		}
		// The parent id and depth come from the stored row, with 0 for null, so this request never
		// moves the group.
		boolean done = com.adventnet.passtrix.resourcegroup.ResourceGroupUtil.updateGroup(name, param(request, "GROUPDESC"), param(request, "POLICY"), groupId,
				group.get("PARENT_ID") != null ? toLong(group.get("PARENT_ID")) : 0L, group.get("NO_OF_PARENTS") != null ? toLong(group.get("NO_OF_PARENTS")) : 0L);
		return result(done, I18NUserUtil.getMsg(done ? "java.webAPI.Resource_group_updated" : "java.webAPI.Resource_group_not_updated"));
	}

	/** The dynamic group form: labels, operators and the user's groups to nest (RESOURCEGROUPID when editing). */
	public static JSONObject getDynamicGroupTemplateDetails(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "ResourceGroup_Add") && !hasRole(request, "ResourceGroup_Edit")) {
			return forbidden();
		}
		// An absent RESOURCEGROUPID means a new group (0), with false as the last argument; a
		// given id means that group is being edited.
		Long groupId = request.getParameter("RESOURCEGROUPID") != null ? longParam(request, "RESOURCEGROUPID") : Long.valueOf(0L);
		if (groupId == null) {
			return invalidInput();
		}
		return com.adventnet.passtrix.resourcegroup.ResourceGroupUtils.getDynamicGroupData(PersistenceHandler.getUserId(request), groupId, groupId != 0);
	}

	// ------------------------------------------------------------------ resources and accounts

	private static JSONObject setResourcesEnabled(HttpServletRequest request, boolean enable) throws Exception {
		JSONObject refusal = refuseChange(request, "Resource_Disable");
		if (refusal != null) {
			return refusal;
		}
		Long[] resourceIds = ids(request, "RESOURCEID");
		if (resourceIds == null || resourceIds.length == 0) {
			return invalidInput();
		}
		// Both helpers get the same arguments, including the trailing true; a failure of either
		// gets one shared message.
		boolean done = enable ? ResourceActionHandler.enableResource(resourceIds, ip(request), userName(request), true) : ResourceActionHandler.disableResource(resourceIds, ip(request), userName(request), true);
		return result(done, I18NUserUtil.getMsg(done ? (enable ? "java.webAPI.Resources_enabled" : "java.webAPI.Resources_disabled") : "java.webAPI.Resources_not_changed"));
	}

	public static JSONObject disablePMPResources(HttpServletRequest request) throws Exception {
		return setResourcesEnabled(request, false);
	}

	public static JSONObject enablePMPResources(HttpServletRequest request) throws Exception {
		return setResourcesEnabled(request, true);
	}

	/** Every resource type: {id, name}. */
	public static JSONObject getAllResourceTypes(HttpServletRequest request) throws Exception {
		JSONArray types = new JSONArray();
		for (Row row : PersistenceHandler.getRows("Ptrx_ResourceSystem", null)) {
			types.put(new JSONObject().put("id", row.get("OSID")).put("name", row.get("OPERATINGSYSTEM")));
		}
		return result(true, null).put("resourceTypes", types);
	}

	/** The resources the user may reach (owned or shared), optionally of the type OSID: {id, name}. */
	public static JSONObject getAllAccessibleResources(HttpServletRequest request) throws Exception {
		Long userId = PersistenceHandler.getUserId(request);
		Long osId = longParam(request, "OSID");
		JSONArray resources = new JSONArray();
		// Scans every resource row. When OSID is given, each resource's OS type is resolved to its
		// id and compared. The user must then own the resource or be able to read at least one of
		// its accounts.
		for (Row row : PersistenceHandler.getRows("Ptrx_Resource", null)) {
			Long resourceId = toLong(row.get("RESOURCEID"));
			if (osId != null && !osId.equals(PersistenceHandler.getOsId(PersistenceHandler.getOSType(resourceId)))) {
				continue;
			}
			if (ResourceUtils.isResourceOwner(resourceId, userId) || !accessibleAccounts(userId, resourceId).isEmpty()) {
				resources.put(new JSONObject().put("id", resourceId).put("name", row.get("RESOURCENAME")));
			}
		}
		return result(true, null).put("resources", resources);
	}

	private static List<Row> accessibleAccounts(Long userId, Long resourceId) throws Exception {
		List<Row> accounts = new ArrayList<Row>();
		for (Row row : PersistenceHandler.getRows("Ptrx_Account", eq("Ptrx_Account", "RESOURCEID", resourceId))) {
			// An owner reaches every account of the resource, while others need read-only access
			// account by account, so a resource with no readable account is left out.
			if (ResourceUtils.isResourceOwner(resourceId, userId) || AuthorizationUtil.isAccountAccessible(userId, "readonly", toLong(row.get("ACCOUNTID")))) {
				accounts.add(row);
			}
		}
		return accounts;
	}

	/** The accounts of the resource RESOURCEID the user may reach: {id, name}. */
	public static JSONObject getAllAccessibleAccounts(HttpServletRequest request) throws Exception {
		Long resourceId = longParam(request, "RESOURCEID");
		if (resourceId == null || PersistenceHandler.getResourceName(resourceId) == null) {
			return invalidInput();
		}
		JSONArray accounts = new JSONArray();
		for (Row row : accessibleAccounts(PersistenceHandler.getUserId(request), resourceId)) {
			accounts.put(new JSONObject().put("id", row.get("ACCOUNTID")).put("name", row.get("LOGINNAME")));
		}
		return result(true, null).put("accounts", accounts);
	}

	/** Keeps the user's own description (DESCRIPTION) of the resource RESOURCEID. */
	public static JSONObject saveResourcePersonalDescription(HttpServletRequest request) throws Exception {
		Long resourceId = longParam(request, "RESOURCEID");
		String description = request.getParameter("DESCRIPTION");
		// DESCRIPTION is kept raw; it may be empty but not missing, and must be at most 1000
		// characters.
		if (resourceId == null || description == null || description.length() > 1000) {
			return invalidInput();
		}
		// The helper's reply is returned as it is.
		return com.adventnet.passtrix.resource.UserPersonalizedResourceInfoUtil.saveResourcePersonalDescription(resourceId, PersistenceHandler.getUserId(request), description, userName(request), ip(request));
	}

	/** The user's folders with the resources RESOURCEID in them or not, for the folder dialog (isBulk for several). */
	public static JSONObject getAssociateDisassociateResFolderDetails(HttpServletRequest request) throws Exception {
		Long[] resourceIds = ids(request, "RESOURCEID");
		if (resourceIds == null || resourceIds.length == 0) {
			return invalidInput();
		}
		// isBulk is true when more than one id is given.
		return com.adventnet.passtrix.userfolder.UserResourceAssociateDisassociateFolders.getAssociateDisassociateResFolderDetails(PersistenceHandler.getUserId(request), strings(resourceIds), resourceIds.length > 1);
	}

	/** The folders the resources RESOURCEID are in. */
	public static JSONObject getSelectedResourceFolderDetails(HttpServletRequest request) throws Exception {
		Long[] resourceIds = ids(request, "RESOURCEID");
		if (resourceIds == null || resourceIds.length == 0) {
			return invalidInput();
		}
		return com.adventnet.passtrix.userfolder.UserResourceAssociateDisassociateFolders.getSelectedResourceFolderDetails(strings(resourceIds));
	}

	/** Sets the description (DESCRIPTION) of the accounts ACCOUNTID that the user may change. */
	public static JSONObject saveBulkAccounts(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "UserAccount_Edit");
		if (refusal != null) {
			return refusal;
		}
		Long[] accountIds = ids(request, "ACCOUNTID");
		String description = request.getParameter("DESCRIPTION");
		if (accountIds == null || accountIds.length == 0 || description == null || description.length() > 1000) {
			return invalidInput();
		}
		Long userId = PersistenceHandler.getUserId(request);
		List<Long> failed = new ArrayList<Long>();
		// Each account is checked on its own for modify access and existence. Failures are
		// collected and the rest are saved and audited one at a time, so a partial success leaves
		// the changed accounts changed and answers with status false.
		for (Long accountId : accountIds) {
			if (!AuthorizationUtil.isAccountAccessible(userId, "modify", accountId)) {
				failed.add(accountId);
				continue;
			}
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Account", eq("Ptrx_Account", "ACCOUNTID", accountId));
			if (!dataObject.containsTable("Ptrx_Account")) {
				failed.add(accountId);
				continue;
			}
			Row row = dataObject.getFirstRow("Ptrx_Account");
			row.set("DESCRIPTION", description);
			dataObject.updateRow(row);
			PersistenceHandler.update(dataObject);
			accountAudit(request, ResourceUtils.getPasswdId(accountId), AuditConstants.accountModified);
		}
		return result(failed.isEmpty(), I18NUserUtil.getMsg(failed.isEmpty() ? "java.webAPI.Accounts_updated" : "java.webAPI.Some_accounts_not_updated")).put("failedIds", new JSONArray(failed));
	}

	/** Starts the export of the passwords of the view VIEWNAME as a spreadsheet, with the reason REASON; the user downloads it from EXPORTURL. */
	public static JSONObject exportPasswordsAsExcel(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "ExportPassword")) {
			return forbidden();
		}
		String viewName = param(request, "VIEWNAME");
		// VIEWNAME is limited to letters, digits and underscores because it goes into the URL
		// without encoding, while the reason is URL-encoded as UTF-8.
		if (isBlank(viewName) || !viewName.matches("[A-Za-z0-9_]+")) {
			return invalidInput();
		}
		String reason = param(request, "REASON");
		// A reason is required only when ENFORCEREASON is on. Otherwise a blank reason just leaves
		// the parameter out of the URL.
		if (PMPUtils.isSettingEnabled("ENFORCEREASON") && isBlank(reason)) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Reason_required"));
		}
		// Nothing is exported here; only the URL to fetch is built.
		return result(true, null).put("exportUrl", "/ExportGroupResources.cc?xlsViewName=" + viewName + (isBlank(reason) ? "" : "&reason=" + java.net.URLEncoder.encode(reason, "UTF-8")));
	}

	// ------------------------------------------------------------------ recorded sessions

	private static String recordingTable(HttpServletRequest request) {
		return "web".equalsIgnoreCase(param(request, "type")) ? "AMP_WebsiteRecordedSessionInfo" : "Ptrx_RecordedSessionInfo";
	}

	/** Asks for the recording of the session auditId to be deleted (PLAYSTATUS Pending); another admin decides. */
	public static JSONObject raiseDeleteSessionPlayBackRequest(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "RemoteSessionRecording");
		if (refusal != null) {
			return refusal;
		}
		Long auditId = longParam(request, "auditId");
		// Works on Ptrx_RecordedSessionInfo rows keyed by AUDITID; a missing or non-numeric
		// auditId never reaches the query.
		DataObject dataObject = auditId != null ? PersistenceHandler.getObjects("Ptrx_RecordedSessionInfo", eq("Ptrx_RecordedSessionInfo", "AUDITID", auditId)) : null;
		if (dataObject == null || !dataObject.containsTable("Ptrx_RecordedSessionInfo")) {
			return invalidInput();
		}
		Row row = dataObject.getFirstRow("Ptrx_RecordedSessionInfo");
		// A request already Pending is refused; any other state, including Rejected, can be asked
		// again.
		if ("Pending".equals(row.get("PLAYSTATUS"))) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Recording_delete_already_requested"));
		}
		row.set("PLAYSTATUS", "Pending");
		// The asker's id is kept so that handleApproveRejectStatusOfDelete can stop them deciding
		// their own request.
		row.set("DELETEPLAYREQUESTUSERID", PersistenceHandler.getUserId(request));
		dataObject.updateRow(row);
		PersistenceHandler.update(dataObject);
		// The audit's operation text is the translated message rather than an AuditConstants
		// value.
		audit(request, I18NUtil.getMsg("java.webAPI.Recorded_session_delete_requested"), String.valueOf(auditId));
		return result(true, I18NUserUtil.getMsg("java.webAPI.Recording_delete_requested"));
	}

	/** Approves (STATUS Approve: the recording is deleted) or rejects the request to delete the recording of auditId; not by its asker. */
	public static JSONObject handleApproveRejectStatusOfDelete(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "RemoteSessionRecording_Delete");
		if (refusal != null) {
			return refusal;
		}
		Long auditId = longParam(request, "auditId");
		String status = param(request, "STATUS");
		DataObject dataObject = auditId != null ? PersistenceHandler.getObjects("Ptrx_RecordedSessionInfo", eq("Ptrx_RecordedSessionInfo", "AUDITID", auditId)) : null;
		// STATUS must be exactly "Approve" or "Reject", including case.
		if (dataObject == null || !dataObject.containsTable("Ptrx_RecordedSessionInfo") || !("Approve".equals(status) || "Reject".equals(status))) {
			return invalidInput();
		}
		Row row = dataObject.getFirstRow("Ptrx_RecordedSessionInfo");
		// Only a Pending request can be decided, and never by the user who raised it.
		if (!"Pending".equals(row.get("PLAYSTATUS"))) {
			return result(false, I18NUserUtil.getMsg("java.webAPI.Recording_delete_not_requested"));
		}
		if (PersistenceHandler.getUserId(request).equals(toLong(row.get("DELETEPLAYREQUESTUSERID")))) {
			return forbidden();
		}
		if ("Approve".equals(status)) {
			// Approval deletes the info row itself; rejection marks it Rejected, which lets a new
			// request be raised later.
			dataObject.deleteRow(row);
		} else {
			row.set("PLAYSTATUS", "Rejected");
			dataObject.updateRow(row);
		}
		PersistenceHandler.update(dataObject);
		audit(request, "Approve".equals(status) ? I18NUtil.getMsg("java.webAPI.Recorded_session_deleted") : I18NUtil.getMsg("java.webAPI.Recorded_session_delete_rejected"), String.valueOf(auditId));
		return result(true, I18NUserUtil.getMsg("Approve".equals(status) ? "java.webAPI.Recording_deleted" : "java.webAPI.Recording_delete_rejected"));
	}

	private static JSONObject recordingPermissions(HttpServletRequest request) {
		JSONObject json = result(true, null);
		json.put("canView", hasRole(request, "RemoteSessionRecording"));
		json.put("canDelete", hasRole(request, "RemoteSessionRecording_Delete"));
		// Requesting deletion needs the view role and a writable server, while deleting needs only
		// its own role.
		json.put("canRequestDelete", hasRole(request, "RemoteSessionRecording") && !ClientUtil.isROServer());
		return json;
	}

	/** What the user may do with website recordings. */
	public static JSONObject getWebSessionRecordingViewPermissions(HttpServletRequest request) throws Exception {
		JSONObject json = recordingPermissions(request);
		json.put("isWebRecordingEnabled", PMPUtils.isSettingEnabled("WEB_SESSION_RECORDING"));
		return json;
	}

	/** What the user may do with recordings of managed sessions (through the program). */
	public static JSONObject getManagedSessionViewPermissions(HttpServletRequest request) throws Exception {
		JSONObject json = recordingPermissions(request);
		json.put("canJoin", hasRole(request, "RemoteSessionJoin"));
		json.put("canTerminate", hasRole(request, "RemoteSessionTermination"));
		return json;
	}

	/** What the logged-in user may see of sessions not started through the program. */
	public static JSONObject getUnmanagedSessionViewPermissions() throws Exception {
		Long userId = PasstrixliteUtil.getUserId();
		if (userId == null) {
			return forbidden();
		}
		JSONObject json = result(true, null);
		// Takes the user from PasstrixliteUtil rather than a request and asks by user id, instead
		// of request.isUserInRole as hasRole does.
		json.put("canView", com.adventnet.passtrix.role.util.PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("RemoteSessionActive").roleName));
		json.put("canTerminate", com.adventnet.passtrix.role.util.PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("RemoteSessionTermination").roleName));
		return json;
	}

	// ------------------------------------------------------------------ TOTP

	/** The current TOTP of the account ACCOUNTID, for a user who may read its password. */
	public static JSONObject generateTOTP(HttpServletRequest request) throws Exception {
		Long accountId = longParam(request, "ACCOUNTID");
		if (accountId == null) {
			return invalidInput();
		}
		// Reading a TOTP needs the same read-only access as reading the account's password.
		if (!AuthorizationUtil.isAccountAccessible(PersistenceHandler.getUserId(request), "readonly", accountId)) {
			return forbidden();
		}
		JSONObject json = com.adventnet.passtrix.utils.TOTPUtils.generateCurrentTOTP(accountId);
		// Audited only when the helper's reply says status true.
		if (json.optBoolean("status")) {
			accountAudit(request, ResourceUtils.getPasswdId(accountId), AuditConstants.totpRetrieved);
		}
		return json;
	}

	/** The current TOTP of the user's own web account MAILID. */
	public static JSONObject generatePersonalTOTP(HttpServletRequest request) throws Exception {
		Long mailId = longParam(request, "MAILID");
		if (mailId == null) {
			return invalidInput();
		}
		// The user id is passed along with MAILID; no other check runs here.
		return com.adventnet.passtrix.utils.TOTPUtils.generatePersonalCurrentTOTP(PersistenceHandler.getUserId(request), mailId);
	}

	// ------------------------------------------------------------------ JDBC properties

	/** Adds a connection property, JDBC system property or connection URL (PROPERTY_TYPE 0, 1, 2) PROPERTY_KEY = PROPERTY_VALUE. */
	public static JSONObject addJDBCProperties(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "Manage_JDBC_Properties");
		if (refusal != null) {
			return refusal;
		}
		Long type = longParam(request, "PROPERTY_TYPE");
		String key = param(request, "PROPERTY_KEY");
		String value = param(request, "PROPERTY_VALUE");
		// PROPERTY_TYPE must be 0, 1 or 2. PROPERTY_VALUE may be absent only for type 2, and an
		// empty value counts as present.
		if (type == null || type < 0 || type > 2 || isBlank(key) || (type != 2 && value == null)) {
			return invalidInput();
		}
		Long id = DBConfigurationUtil.addJDBCProperty(key, value, type);
		// A null id from the helper is answered as the key already existing.
		if (id == null) {
			return result(false, I18NUserUtil.getMsg("java.admin.JDBC_property_exists", key));
		}
		audit(request, AuditConstants.allowedConnectedPropertiesUpdated, key);
		return result(true, I18NUserUtil.getMsg("java.admin.JDBC_property_added", key)).put("PROPERTY_ID", id);
	}

	/** Changes the value (PROPERTY_VALUE) of the property PROPERTY_ID; the built-in ones stay. */
	public static JSONObject updateJDBCProperty(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "Manage_JDBC_Properties");
		if (refusal != null) {
			return refusal;
		}
		Long id = longParam(request, "PROPERTY_ID");
		String key = param(request, "PROPERTY_KEY");
		String value = param(request, "PROPERTY_VALUE");
		// PROPERTY_KEY is optional and used only when given, and the built-in check runs before
		// the update.
		if (id == null || value == null) {
			return invalidInput();
		}
		if (DBConfigurationUtil.isDefaultJDBCProperty(id)) {
			return forbidden();
		}
		boolean done = DBConfigurationUtil.updateJDBCProperty(id, key, value);
		if (done) {
			// The audit names the key or, without one, the id.
			audit(request, AuditConstants.allowedConnectedPropertiesUpdated, key != null ? key : String.valueOf(id));
		}
		return result(done, I18NUserUtil.getMsg(done ? "java.admin.JDBC_property_updated" : "java.admin.JDBC_property_not_updated"));
	}

	// ------------------------------------------------------------------ the rest

	/** The report schedule TASKREPORT_ID (or every report schedule): its report, type and next run. */
	public static JSONObject ScheduleReportDetails(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "ScheduleManagement") && !hasRole(request, "CustomReport")) {
			return forbidden();
		}
		Long reportId = longParam(request, "TASKREPORT_ID");
		// An absent TASKREPORT_ID lists every schedule, while a present non-numeric one is refused
		// rather than listing them all.
		if (request.getParameter("TASKREPORT_ID") != null && reportId == null) {
			return invalidInput();
		}
		Criteria criteria = reportId != null ? eq("Ptrx_PMPReportScheduleTask", "TASKREPORT_ID", reportId) : null;
		JSONArray schedules = new JSONArray();
		for (Row row : PersistenceHandler.getRows("Ptrx_PMPReportScheduleTask", criteria)) {
			JSONObject schedule = new JSONObject();
			// Every column of the row is copied under its own name, with null sent as JSON null so
			// the key stays.
			for (Object column : row.getColumns()) {
				Object value = row.get((String) column);
				schedule.put((String) column, value != null ? value : JSONObject.NULL);
			}
			schedules.put(schedule);
		}
		return result(true, null).put("schedules", schedules);
	}

	/** What the user USERID is accountable for (resources, groups, approvals ...), before handing it over. */
	public static JSONObject getTransferAccountabilitiesDetails(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "Transfer_User_Accountabilities")) {
			return forbidden();
		}
		Long userId = longParam(request, "USERID");
		if (userId == null || PMPUtils.getUserName(userId) == null) {
			return invalidInput();
		}
		return com.adventnet.passtrix.transferuserresponsibilities.controller.TransferUserResponsibilitiesController.getUserAccountabilitiesDetails(userId, ip(request));
	}

	/** Hands what the user OLDUSERID is accountable for to NEWUSERID (DELETEUSER to remove the old user afterwards). */
	public static JSONObject updateUserAccountabilities(HttpServletRequest request) throws Exception {
		JSONObject refusal = refuseChange(request, "Transfer_User_Accountabilities");
		if (refusal != null) {
			return refusal;
		}
		Long oldUserId = longParam(request, "OLDUSERID");
		Long newUserId = longParam(request, "NEWUSERID");
		// Both users must exist and differ. DELETEUSER is true only for "true" in any case.
		if (oldUserId == null || newUserId == null || oldUserId.equals(newUserId) || PMPUtils.getUserName(oldUserId) == null || PMPUtils.getUserName(newUserId) == null) {
			return invalidInput();
		}
		return com.adventnet.passtrix.transferuserresponsibilities.controller.TransferUserResponsibilitiesController.updateUserAccountabilities(oldUserId, newUserId, "true".equalsIgnoreCase(param(request, "DELETEUSER")), ip(request), null);
	}

	/** The access control of the account ACCOUNTID as the requester sees it: whether a request is needed, reason, help desk, dual approval, and the request's state. */
	public static JSONObject getAccessRequestsWorkFlowDetails(HttpServletRequest request) throws Exception {
		Long accountId = longParam(request, "ACCOUNTID");
		Long userId = PersistenceHandler.getUserId(request);
		Long passwdId = accountId != null ? ResourceUtils.getPasswdId(accountId) : null;
		if (passwdId == null) {
			return invalidInput();
		}
		if (!AuthorizationUtil.isAccountAccessible(userId, "readonly", accountId)) {
			return forbidden();
		}
		Long accessControlId = AccessControlUtils.getAccessControlId(accountId);
		JSONObject json = result(true, null);
		// An access control id of 0 means none is set, and then only this flag is sent.
		json.put("isAccessControlConfigured", accessControlId != 0L);
		if (accessControlId != 0L) {
			json.put("isRequestRequired", AccessControlUtils.isRequestRequired(accessControlId, ResourceUtils.getResourceId(passwdId), userId));
			json.put("isReasonRequired", AccessControlUtils.isReasonChecked(accessControlId));
			json.put("isDualApproval", AccessControlUtils.isDualApproved(accessControlId));
			json.put("isHelpDeskApproval", com.adventnet.passtrix.utils.HelpDeskUtil.isHelpDeskAccessControlConfigured(accessControlId));
			// userId is passed twice, once boxed and once as a long, and only the message of the
			// helper's reply is sent.
			json.put("requestStatus", com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passwdId, userId, userId.longValue()).getString("message"));
		}
		return json;
	}

	/** The user groups through which the user approves access requests. */
	public static JSONObject getAccessControlAdminGroupsOfUser(HttpServletRequest request) throws Exception {
		if (!hasRole(request, "AccessControl_Authorize")) {
			return forbidden();
		}
		Long userId = PersistenceHandler.getUserId(request);
		JSONArray groups = new JSONArray();
		// Keeps the admin group rows whose group the user belongs to; a group listed in several
		// rows appears once per row, each with its own ACCESSCONTROL_ID.
		List<Long> memberOf = PMPUtils.getUserGroupId(userId);
		for (Row row : PersistenceHandler.getRows("Ptrx_AccessControlAdminGroup", null)) {
			Long groupId = toLong(row.get("USERGROUPID"));
			if (groupId != null && memberOf.contains(groupId)) {
				groups.put(new JSONObject().put("id", groupId).put("name", PersistenceHandler.getUserGroupName(groupId)).put("accessControlId", row.get("ACCESSCONTROL_ID")));
			}
		}
		return result(true, null).put("adminGroups", groups);
	}

	/** Withdraws the user's pending request for the password of the account ACCOUNTID. */
	public static JSONObject cancelPasswordRequest(HttpServletRequest request) throws Exception {
		Long accountId = longParam(request, "ACCOUNTID");
		Long passwdId = accountId != null ? ResourceUtils.getPasswdId(accountId) : null;
		if (passwdId == null) {
			return invalidInput();
		}
		Long userId = PersistenceHandler.getUserId(request);
		// A false result is answered as no pending request, and the audit runs only on success.
		boolean done = AccessControlUtils.cancelPasswordRequest(passwdId, userId, accountId);
		if (done) {
			accountAudit(request, passwdId, AuditConstants.passwordRequestCanceled);
		}
		return result(done, I18NUserUtil.getMsg(done ? "java.webAPI.Password_request_cancelled" : "java.webAPI.No_pending_password_request"));
	}

	/** Puts the containers of the admin tab back in their first order. */
	public static JSONObject resetCustomGridLayout(HttpServletRequest request) throws Exception {
		Long userId = PersistenceHandler.getUserId(request);
		// Stores an empty layout array in place of the user's layout and returns the helper's
		// reply.
		return new com.adventnet.passtrix.admintab.AdminTabUtils().setCustomLayout(userId, "[]");
	}
}
