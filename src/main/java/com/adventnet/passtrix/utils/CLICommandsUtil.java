/*
 * Reads and writes the custom CLI reset commands, their ordered sets, the sets given to each
 * resource type and the set each account is reset with, all through PersistenceHandler. The
 * private helpers eq, firstRow, value and rows build single-column equality criteria, fetch a
 * first row and iterate rows, so callers never touch a DataObject that lacks the table. Most
 * methods fail soft: errors are logged and turned into null, an empty result, 0, "" or false, so
 * callers must check the return value rather than catch. getAllCommands, getCommand and
 * getCmdSequence share commandJSON, so a command has the same keys and defaults everywhere.
 * duplicateCmdSet relies on getCmdSetId to find a free name, then writes the set row before its
 * child rows.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The commands of the custom CLI password reset and their sets.
 *
 * Ptrx_Commands (CMD_ID, NAME, COMMAND, PROMPT, TIMEOUT, DESCRIPTION, ISDEFAULT) are the single
 * commands; Ptrx_Command_Set (CMDSET_ID, NAME, DESCRIPTION, ISDEFAULT) the sets;
 * Ptrx_Command_Sequence (SEQ_ID, CMDSET_ID, CMD_ID, OPERATION_TYPE 0 reset / 1 verify, POSITION)
 * the commands of a set in order; Ptrx_ResourceSystem_CmdSet_Mapping (CMDSET_ID, OSID) the sets
 * of a resource type; Ptrx_AccountCmdSet (ACCOUNTID, RESOURCEID, CMDSET_ID, 0 for none) the set
 * an account is reset with.
 */
public class CLICommandsUtil {

	private static Logger logger = Logger.getLogger(CLICommandsUtil.class.getName());

	/**
	 * Builds an equality criterion on one column; a primitive value is autoboxed, so a long id
	 * arrives as a Long.
	 */
	private static Criteria eq(String table, String column, Object value) {
		return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
	}

	/**
	 * Returns null when the result holds no rows of the table instead of calling getFirstRow on
	 * it; lookup exceptions go to the caller.
	 */
	private static Row firstRow(String table, Criteria criteria) throws Exception {
		DataObject dataObject = PersistenceHandler.getObjects(table, criteria);
		return dataObject.containsTable(table) ? dataObject.getFirstRow(table) : null;
	}

	/**
	 * Reads one column of the first matching row; a missing row and a failed read both give null,
	 * and each getter built on this maps that null to its own default.
	 */
	private static Object value(String table, Criteria criteria, String column) {
		try {
			Row row = firstRow(table, criteria);
			return row != null ? row.get(column) : null;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception reading " + table, e);
			return null;
		}
	}

	/**
	 * Copies the rows into a list so callers can use for-each and isEmpty; a DataObject without
	 * the table gives an empty list, never null.
	 */
	private static List<Row> rows(DataObject dataObject, String table) throws Exception {
		List<Row> rows = new ArrayList<Row>();
		if (dataObject.containsTable(table)) {
			for (Iterator<?> it = dataObject.getRows(table); it.hasNext();) {
				rows.add((Row) it.next());
			}
		}
		return rows;
	}

	// ------------------------------------------------------------------ commands

	/** Every command: {cmdId, cmdName, cmdString, prompt, TimeOut, cmdDesc, isDefault}. */
	public static JSONArray getAllCommands() {
		// Lists the whole table unfiltered; on error it returns null, whereas getAllCmdSets
		// returns whatever it gathered.
		try {
			JSONArray commands = new JSONArray();
			for (Row row : rows(PersistenceHandler.getTable("Ptrx_Commands"), "Ptrx_Commands")) {
				commands.put(commandJSON(row));
			}
			return commands;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getAllCommands", e);
			return null;
		}
	}

	/**
	 * A missing COMMAND, PROMPT or DESCRIPTION becomes "", so these keys are always present;
	 * ISDEFAULT counts only when stored as Boolean TRUE, and null reads as false.
	 */
	private static JSONObject commandJSON(Row row) {
		JSONObject command = new JSONObject();
		command.put("cmdId", row.get("CMD_ID"));
		command.put("cmdName", row.get("NAME"));
		command.put("cmdString", row.get("COMMAND") != null ? row.get("COMMAND") : "");
		command.put("prompt", row.get("PROMPT") != null ? row.get("PROMPT") : "");
		// Any Number goes through intValue, so a stored Long 10 gives 10; a null TIMEOUT gives 5.
		command.put("TimeOut", row.get("TIMEOUT") != null ? ((Number) row.get("TIMEOUT")).intValue() : 5);
		command.put("cmdDesc", row.get("DESCRIPTION") != null ? row.get("DESCRIPTION") : "");
		command.put("isDefault", Boolean.TRUE.equals(row.get("ISDEFAULT")));
		return command;
	}

	/** cmdName, cmdString, cmdPrompt, cmdTimeout and cmdDesc of the command; empty when none. */
	public static Map<String, String> getCommand(long cmdId) {
		// The map is made before the try, so an unknown id and a failed read both return an empty
		// map, never null.
		Map<String, String> data = new HashMap<String, String>();
		try {
			Row row = firstRow("Ptrx_Commands", eq("Ptrx_Commands", "CMD_ID", cmdId));
			if (row != null) {
				// Goes through commandJSON so the defaults match; a null TIMEOUT ends up as the
				// string "5" under cmdTimeout, and the key "prompt" is renamed cmdPrompt.
				JSONObject command = commandJSON(row);
				data.put("cmdName", command.optString("cmdName"));
				data.put("cmdString", command.optString("cmdString"));
				data.put("cmdPrompt", command.optString("prompt"));
				data.put("cmdTimeout", String.valueOf(command.optInt("TimeOut")));
				data.put("cmdDesc", command.optString("cmdDesc"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCommand", e);
		}
		return data;
	}

	public static String getCmdName(Long cmdId) {
		Object name = value("Ptrx_Commands", eq("Ptrx_Commands", "CMD_ID", cmdId), "NAME");
		// Gives "" for an unknown id or a failed read.
		return name != null ? name.toString() : "";
	}

	public static boolean isDefaultCmd(Long cmdId) {
		// Also false for an unknown id or a failed read.
		return Boolean.TRUE.equals(value("Ptrx_Commands", eq("Ptrx_Commands", "CMD_ID", cmdId), "ISDEFAULT"));
	}

	/** The names of the command sets that use the command; null on error. */
	public static String[] isCmdAssaginedToAnyCmdSets(String cmdId) {
		try {
			// Long.valueOf throws NumberFormatException on non-numeric text, which the catch turns
			// into null.
			DataObject sequence = PersistenceHandler.getObjects("Ptrx_Command_Sequence", eq("Ptrx_Command_Sequence", "CMD_ID", Long.valueOf(cmdId)));
			List<String> names = new ArrayList<String>();
			for (Row row : rows(sequence, "Ptrx_Command_Sequence")) {
				String name = getSetName((Long) row.get("CMDSET_ID"));
				// A set that uses the command at several positions has several sequence rows; this
				// check lists its name only once.
				if (!names.contains(name)) {
					names.add(name);
				}
			}
			// An empty array means no set uses the command; null means the lookup failed.
			return names.toArray(new String[0]);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isCmdAssaginedToAnyCmdSets", e);
			return null;
		}
	}

	// ------------------------------------------------------------------ command sets

	/** The sets matching the criteria: {cmdSetId, cmdSetName, cmdSetDesc, isDefault}. */
	public static JSONArray getAllCmdSets(Criteria criteria) {
		// Made before the try, so an error returns the sets added so far rather than null.
		JSONArray sets = new JSONArray();
		try {
			for (Row row : rows(PersistenceHandler.getObjects("Ptrx_Command_Set", criteria), "Ptrx_Command_Set")) {
				JSONObject set = new JSONObject();
				set.put("cmdSetId", row.get("CMDSET_ID"));
				set.put("cmdSetName", row.get("NAME"));
				set.put("cmdSetDesc", row.get("DESCRIPTION") != null ? row.get("DESCRIPTION") : "");
				set.put("isDefault", Boolean.TRUE.equals(row.get("ISDEFAULT")));
				sets.put(set);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getAllCmdSets", e);
		}
		return sets;
	}

	public static String getSetName(Long setId) {
		Object name = value("Ptrx_Command_Set", eq("Ptrx_Command_Set", "CMDSET_ID", setId), "NAME");
		return name != null ? name.toString() : "";
	}

	public static String getCmdSetName(Long setId) {
		// Same result as getSetName.
		return getSetName(setId);
	}

	public static String getDescription(Long setId) {
		Object desc = value("Ptrx_Command_Set", eq("Ptrx_Command_Set", "CMDSET_ID", setId), "DESCRIPTION");
		return desc != null ? desc.toString() : "";
	}

	/** The id of the set of this name; 0 when none. */
	public static Long getCmdSetId(String setName) {
		Object id = value("Ptrx_Command_Set", new Criteria(new Column("Ptrx_Command_Set", "NAME"), setName, QueryConstants.EQUAL, false), "CMDSET_ID");
		// 0 stands both for "no such set" and for a failed read; duplicateCmdSet loops until it
		// sees 0.
		return id != null ? ((Number) id).longValue() : 0L;
	}

	public static boolean isCmdSetExists(Long setId) {
		// Reads the key column only to test whether the row exists.
		return value("Ptrx_Command_Set", eq("Ptrx_Command_Set", "CMDSET_ID", setId), "CMDSET_ID") != null;
	}

	public static boolean isDefaultCmdSet(Long setId) {
		return Boolean.TRUE.equals(value("Ptrx_Command_Set", eq("Ptrx_Command_Set", "CMDSET_ID", setId), "ISDEFAULT"));
	}

	/**
	 * The commands of the set for the operation (0 reset, 1 verify) in order, each as
	 * getAllCommands gives it; null when the set has none for it.
	 */
	public static JSONArray getCmdSequence(Long setId, int operationType) {
		try {
			// Fetches all columns of this set's steps for the one operation type, sorted ascending
			// by POSITION so the array keeps the order the commands run in.
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Command_Sequence"));
			query.addSelectColumn(new Column("Ptrx_Command_Sequence", "*"));
			query.setCriteria(eq("Ptrx_Command_Sequence", "CMDSET_ID", setId).and(eq("Ptrx_Command_Sequence", "OPERATION_TYPE", operationType)));
			query.addSortColumn(new SortColumn(new Column("Ptrx_Command_Sequence", "POSITION"), true));
			List<Row> steps = rows(PersistenceHandler.persistence.get(query), "Ptrx_Command_Sequence");
			// No steps gives null, the same as an error, so callers treat both as "no commands for
			// this operation".
			if (steps.isEmpty()) {
				return null;
			}
			JSONArray sequence = new JSONArray();
			for (Row step : steps) {
				// One lookup per step; a step whose command row is gone is skipped, so the array
				// can be shorter than the step count, and a command used at two positions appears
				// twice.
				Row command = firstRow("Ptrx_Commands", eq("Ptrx_Commands", "CMD_ID", step.get("CMD_ID")));
				if (command != null) {
					sequence.put(commandJSON(command));
				}
			}
			return sequence;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCmdSequence", e);
			return null;
		}
	}

	public static JSONArray getCmdSequence(Long setId, byte operationType) {
		// Widens the byte and delegates to the int version.
		return getCmdSequence(setId, (int) operationType);
	}

	/**
	 * Copies the set, its sequences and resource types under the name "Copy of name" (with a
	 * number when taken): {status, message, cmdSetId}.
	 */
	public static JSONObject duplicateCmdSet(Long setId) {
		JSONObject result = new JSONObject();
		try {
			Row source = firstRow("Ptrx_Command_Set", eq("Ptrx_Command_Set", "CMDSET_ID", setId));
			// A missing source set writes nothing and returns status false with the localized
			// not-found text.
			if (source == null) {
				result.put("status", false);
				result.put("message", I18NUserUtil.getMsg("java.CLICommandsUtil.Command_set_not_found"));
				return result;
			}
			String baseName = "Copy of " + source.get("NAME"); //No I18N
			String name = baseName;
			// Numbering starts at 2: if "Copy of A" is taken it tries "Copy of A (2)", then "Copy
			// of A (3)", until getCmdSetId gives 0; a failed read also gives 0 and ends the loop
			// on the current name.
			for (int i = 2; getCmdSetId(name) != 0; i++) {
				name = baseName + " (" + i + ")";
			}
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row copy = new Row("Ptrx_Command_Set");
			copy.set("NAME", name);
			copy.set("DESCRIPTION", source.get("DESCRIPTION"));
			// The copy is never a default set, whatever the source was.
			copy.set("ISDEFAULT", Boolean.FALSE);
			dataObject.addRow(copy);
			// The set row is written first because its generated CMDSET_ID, read back from the
			// returned DataObject, is the key the copied child rows must point to.
			dataObject = PersistenceHandler.update(dataObject);
			Long newId = (Long) dataObject.getFirstRow("Ptrx_Command_Set").get("CMDSET_ID");

			// Steps keep CMD_ID, OPERATION_TYPE and POSITION, so the copy runs the same commands
			// in the same order; steps and resource-type mappings go out together in one update.
			DataObject children = PersistenceHandler.getNewDO();
			for (Row step : rows(PersistenceHandler.getObjects("Ptrx_Command_Sequence", eq("Ptrx_Command_Sequence", "CMDSET_ID", setId)), "Ptrx_Command_Sequence")) {
				Row row = new Row("Ptrx_Command_Sequence");
				row.set("CMDSET_ID", newId);
				row.set("CMD_ID", step.get("CMD_ID"));
				row.set("OPERATION_TYPE", step.get("OPERATION_TYPE"));
				row.set("POSITION", step.get("POSITION"));
				children.addRow(row);
			}
			for (Row mapping : rows(PersistenceHandler.getObjects("Ptrx_ResourceSystem_CmdSet_Mapping", eq("Ptrx_ResourceSystem_CmdSet_Mapping", "CMDSET_ID", setId)), "Ptrx_ResourceSystem_CmdSet_Mapping")) {
				Row row = new Row("Ptrx_ResourceSystem_CmdSet_Mapping");
				row.set("CMDSET_ID", newId);
				row.set("OSID", mapping.get("OSID"));
				children.addRow(row);
			}
			PersistenceHandler.update(children);
			result.put("status", true);
			// On success the message carries the new set name rather than text for display.
			result.put("message", name);
			result.put("cmdSetId", newId);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in duplicateCmdSet", e);
			result.put("status", false);
			// Falls back to toString when the exception has no message, so message is never null.
			result.put("message", e.getMessage() != null ? e.getMessage() : e.toString());
		}
		return result;
	}

	// ------------------------------------------------------------------ resource types and accounts

	/** The ids of the sets of the resource type, as text. */
	public static String[] getCmdSetsByOsId(Long osId) {
		try {
			List<String> ids = new ArrayList<String>();
			for (Row row : rows(PersistenceHandler.getObjects("Ptrx_ResourceSystem_CmdSet_Mapping", eq("Ptrx_ResourceSystem_CmdSet_Mapping", "OSID", osId)), "Ptrx_ResourceSystem_CmdSet_Mapping")) {
				// Ids come back as text, e.g. 12L becomes "12", which is the form
				// isResourceContainCmdSet compares.
				ids.add(String.valueOf(row.get("CMDSET_ID")));
			}
			return ids.toArray(new String[0]);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCmdSetsByOsId", e);
			// An error gives an empty array, so isResourceContainCmdSet then answers false.
			return new String[0];
		}
	}

	public static boolean isResourceContainCmdSet(Long setId, Long osId) {
		for (String id : getCmdSetsByOsId(osId)) {
			// Compares as text; a null setId becomes "null" and matches nothing.
			if (id.equals(String.valueOf(setId))) {
				return true;
			}
		}
		return false;
	}

	/** The names of the resource types the set is given to; null on error. */
	public static String[] isCmdSetAssaignedToAnyResourceType(String setId) {
		try {
			List<String> names = new ArrayList<String>();
			// Non-numeric setId text throws NumberFormatException, caught below and returned as
			// null.
			for (Row row : rows(PersistenceHandler.getObjects("Ptrx_ResourceSystem_CmdSet_Mapping", eq("Ptrx_ResourceSystem_CmdSet_Mapping", "CMDSET_ID", Long.valueOf(setId))), "Ptrx_ResourceSystem_CmdSet_Mapping")) {
				// A mapping whose OSID has no readable Ptrx_ResourceSystem row is left out, and
				// repeated type names are listed once.
				Object name = value("Ptrx_ResourceSystem", eq("Ptrx_ResourceSystem", "OSID", row.get("OSID")), "OPERATINGSYSTEM");
				if (name != null && !names.contains(name.toString())) {
					names.add(name.toString());
				}
			}
			return names.toArray(new String[0]);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isCmdSetAssaignedToAnyResourceType", e);
			return null;
		}
	}

	/** The set the account is reset with; null when none. */
	public static Long getSetIdByAccId(Long accountId) {
		Object id = value("Ptrx_AccountCmdSet", eq("Ptrx_AccountCmdSet", "ACCOUNTID", accountId), "CMDSET_ID");
		// A missing row and a stored 0 both give null, since 0 marks an account with no set; a
		// stored 7 gives 7L.
		return id == null || ((Number) id).longValue() == 0 ? null : ((Number) id).longValue();
	}

	/** Gives the accounts of the resource this set. */
	public static void editAccountForCmdSet(Long[] accountIds, Long resourceId, Long setId) {
		try {
			DataObject dataObject = PersistenceHandler.getNewDO();
			for (Long accountId : accountIds) {
				// Each account's old rows are deleted by ACCOUNTID alone, whatever resource they
				// named, so after the update the account has only the new row; passing setId 0
				// stores the no-set marker that getSetIdByAccId reads as null.
				PersistenceHandler.delete(eq("Ptrx_AccountCmdSet", "ACCOUNTID", accountId));
				Row row = new Row("Ptrx_AccountCmdSet");
				row.set("ACCOUNTID", accountId);
				row.set("RESOURCEID", resourceId);
				row.set("CMDSET_ID", setId);
				dataObject.addRow(row);
			}
			// The new rows are gathered and written in one update after all the deletes.
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in editAccountForCmdSet", e);
		}
	}

	/** Takes the set off every account of the resource (its type changed). */
	public static void changeSetIdInAccountTo0(Long resourceId) {
		try {
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AccountCmdSet", eq("Ptrx_AccountCmdSet", "RESOURCEID", resourceId));
			for (Row row : rows(dataObject, "Ptrx_AccountCmdSet")) {
				// The rows are kept with CMDSET_ID set to 0 instead of being deleted, so
				// getSetIdByAccId returns null for these accounts; every changed row goes back in
				// one update.
				row.set("CMDSET_ID", 0L);
				dataObject.updateRow(row);
			}
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in changeSetIdInAccountTo0", e);
		}
	}

	/** Whether the reset type is the custom CLI one. */
	public static boolean isCustomCli(String syncType) {
		// Case-insensitive, so "customcli" also matches; null gives false.
		return "CustomCli".equalsIgnoreCase(syncType); //No I18N
	}

	/** Whether the resource's custom CLI type is set to work as a Linux host. */
	public static boolean isResTypeAsLinux(Long resourceId) {
		try {
			// Maps the resource to its OSID through Ptrx_ResourceSystemMembers, then the OSID to
			// CUSTOM_RESOURCE_TYPE; a gap at either step gives false, and value already catches
			// its own read errors.
			Object osId = value("Ptrx_ResourceSystemMembers", eq("Ptrx_ResourceSystemMembers", "RESOURCEID", resourceId), "OSID");
			Object type = osId != null ? value("Ptrx_ResourceSystem", eq("Ptrx_ResourceSystem", "OSID", osId), "CUSTOM_RESOURCE_TYPE") : null;
			return type != null && "linux".equalsIgnoreCase(type.toString()); //No I18N
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isResTypeAsLinux", e);
			return false;
		}
	}
}
