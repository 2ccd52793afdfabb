/*
 * Stores and reads the connection settings of managed databases, which are spread over allowed
 * properties, per-type or per-resource settings, and their property mappings. At connect time
 * getJDBCAttributes picks the setting in force, constructConnectionString fills in the URL and
 * loadDriverJar loads the driver. A change to a type's setting goes through a request:
 * getUpdatedConnectionProperties shows it, and approveEditDBAttributes writes it through
 * saveTypeConf and drops it. Property ids travel as comma-separated strings under the two "...
 * Properties String" keys, which confJSON writes and saveTypeConf reads. Lookups log failures and
 * answer null, false, "" or an empty result; the add, update and save methods throw.
 */
package com.adventnet.passtrix.dbconf.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.DBAttributes;
import com.adventnet.passtrix.workflow.approval.util.RequestTypeUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How the program connects to the databases it manages.
 *
 * Ptrx_JDBCProperties (PROPERTY_ID, PROPERTY_KEY, PROPERTY_VALUE, PROPERTY_TYPE 0 connection
 * property, 1 JDBC system property, 2 connection URL with %HOSTNAME%, %PORT%, %DATABASE%,
 * %INSTANCE% and %DOMAIN% in it; ISDEFAULT for the built-in ones) are the properties an admin
 * allows. Ptrx_DatabaseConf (CONFID, OSID, RESOURCEID 0 for the resource type's own, driver,
 * CONNECTION_URL_ID, the queries, IS_RESOURCE_LEVEL_EDIT_ALLOWED, APPROVED_BY) is the setting of a
 * database resource type or of one resource, Ptrx_DatabasePropertiesMapping (CONFID, PROPERTY_ID)
 * the properties it uses. A change of a resource type's setting waits for approval as a request of
 * type PENDING_DBRESOURCETYPE_CONF_COUNT (workflow/approval) holding the new attributes.
 */
public class DBConfigurationUtil {

	private static Logger logger = Logger.getLogger(DBConfigurationUtil.class.getName());

	/**
	 * deleteRequestsOfType drops only requests of this type.
	 */
	public static final String REQUEST_TYPE = "PENDING_DBRESOURCETYPE_CONF_COUNT";

	/**
	 * The index is PROPERTY_TYPE: 0 connection property, 1 system property, 2 connection URL.
	 */
	private static final String[] PROPERTY_TYPE_NAMES = {"Connection Properties", "System Properties", "Connection URL"};

	private static Criteria eq(String table, String column, Object value) {
		return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
	}

	/**
	 * Null when nothing matches; with several matches, the first in the order returned.
	 */
	private static Row firstRow(String table, Criteria criteria) throws Exception {
		List<Row> rows = PersistenceHandler.getRows(table, criteria);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Long toLong(Object value) {
		if (value == null) {
			return null;
		}
		try {
			// Numbers are truncated (3.9 gives 3); text is trimmed and parsed (" 12 " gives 12).
			// Text that is not a number, including "", gives null, so ids from forms and from rows
			// are handled alike.
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ allowed properties

	private static JSONObject propertyJSON(Row row) {
		JSONObject property = new JSONObject();
		property.put("PROPERTY_ID", row.get("PROPERTY_ID"));
		property.put("PROPERTY_KEY", row.get("PROPERTY_KEY"));
		// A missing value is sent as "", and ISDEFAULT is false unless it is stored as TRUE.
		property.put("PROPERTY_VALUE", row.get("PROPERTY_VALUE") != null ? row.get("PROPERTY_VALUE") : "");
		property.put("PROPERTY_TYPE", row.get("PROPERTY_TYPE"));
		property.put("ISDEFAULT", Boolean.TRUE.equals(row.get("ISDEFAULT")));
		return property;
	}

	/** The properties of the ids (the built-in ones only with includeDefault); unknown ids are left out. */
	public static JSONObject[] getAllowedJDBCProperties(String[] propertyIds, boolean includeDefault) {
		List<JSONObject> properties = new ArrayList<JSONObject>();
		try {
			if (propertyIds != null) {
				for (String id : propertyIds) {
					// Ids that are not numbers are skipped. One query is made per id, the input
					// order is kept and a repeated id is listed twice.
					Long propertyId = toLong(id);
					Row row = propertyId != null ? firstRow("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_ID", propertyId)) : null;
					if (row != null && (includeDefault || !Boolean.TRUE.equals(row.get("ISDEFAULT")))) {
						properties.add(propertyJSON(row));
					}
				}
			}
		} catch (Exception e) {
			// A failed lookup ends the loop; the properties gathered before it are still returned.
			logger.log(Level.SEVERE, "Exception in getAllowedJDBCProperties", e);
		}
		return properties.toArray(new JSONObject[0]);
	}

	/**
	 * The allowed properties by kind ("Connection Properties", "System Properties", "Connection
	 * URL"), each an object of id to "key=value" (the URL alone for a connection URL); with ids
	 * only those.
	 */
	public static JSONObject getAllowedJDBCPropertiesJSON(String[] propertyIds) {
		JSONObject json = new JSONObject();
		// All three kinds are present, even when empty, so callers can read each one without a
		// null check.
		for (String name : PROPERTY_TYPE_NAMES) {
			json.put(name, new JSONObject());
		}
		try {
			Criteria criteria = null;
			if (propertyIds != null) {
				List<Long> ids = new ArrayList<Long>();
				for (String id : propertyIds) {
					if (toLong(id) != null) {
						ids.add(toLong(id));
					}
				}
				// Ids that are not numbers are dropped from the IN list.
				criteria = new Criteria(new Column("Ptrx_JDBCProperties", "PROPERTY_ID"), ids.toArray(), QueryConstants.IN);
			}
			for (Row row : PersistenceHandler.getRows("Ptrx_JDBCProperties", criteria)) {
				// A missing or non-numeric type counts as 0; types outside 0 to 2 are left out.
				int type = toLong(row.get("PROPERTY_TYPE")) != null ? toLong(row.get("PROPERTY_TYPE")).intValue() : 0;
				if (type >= 0 && type < PROPERTY_TYPE_NAMES.length) {
					String text = type == 2 ? String.valueOf(row.get("PROPERTY_VALUE") != null ? row.get("PROPERTY_VALUE") : row.get("PROPERTY_KEY"))
							: row.get("PROPERTY_KEY") + "=" + (row.get("PROPERTY_VALUE") != null ? row.get("PROPERTY_VALUE") : "");
					json.getJSONObject(PROPERTY_TYPE_NAMES[type]).put(String.valueOf(row.get("PROPERTY_ID")), text);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getAllowedJDBCPropertiesJSON", e);
		}
		return json;
	}

	/** The "key=value" texts of the ids in the properties (as getAllowedJDBCPropertiesJSON gives them), comma separated; "-" for none. */
	public static String getPropertiesString(JSONObject properties, String[] propertyIds) {
		StringBuilder text = new StringBuilder();
		if (properties != null && propertyIds != null) {
			for (String id : propertyIds) {
				// For example, properties {"5":"a=1","7":"b=2"} and ids "5", " 7" and "9" give
				// "a=1, b=2". Splitting an empty string gives the id "", which matches nothing, so
				// the result is "-".
				String value = properties.optString(id.trim(), null);
				if (value != null) {
					text.append(text.length() > 0 ? ", " : "").append(value);
				}
			}
		}
		return text.length() > 0 ? text.toString() : "-";
	}

	public static boolean isDefaultJDBCProperty(Long propertyId) {
		try {
			Row row = propertyId != null ? firstRow("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_ID", propertyId)) : null;
			// False for an unknown id, a null id or a failed lookup.
			return row != null && Boolean.TRUE.equals(row.get("ISDEFAULT"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isDefaultJDBCProperty", e);
			return false;
		}
	}

	/** Adds an allowed property of the kind (0, 1, 2); null when one of that kind and key exists. */
	public static Long addJDBCProperty(String key, String value, long type) throws Exception {
		// Duplicates are checked by key and kind together, so the same key may exist once as a
		// connection property and once as a system property.
		if (firstRow("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_KEY", key).and(eq("Ptrx_JDBCProperties", "PROPERTY_TYPE", type))) != null) {
			return null;
		}
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row row = new Row("Ptrx_JDBCProperties");
		row.set("PROPERTY_KEY", key);
		row.set("PROPERTY_VALUE", value);
		row.set("PROPERTY_TYPE", type);
		row.set("ISDEFAULT", false);
		dataObject.addRow(row);
		dataObject = PersistenceHandler.update(dataObject);
		// The id is read from the DataObject that the update returns, where the stored row carries
		// its generated PROPERTY_ID.
		return toLong(dataObject.getFirstRow("Ptrx_JDBCProperties").get("PROPERTY_ID"));
	}

	/** Changes the key (when given) and value of a property that is not built in. */
	public static boolean updateJDBCProperty(Long propertyId, String key, String value) throws Exception {
		DataObject dataObject = PersistenceHandler.getObjects("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_ID", propertyId));
		// False when the id is unknown or the property is built in; nothing is changed.
		if (!dataObject.containsTable("Ptrx_JDBCProperties") || Boolean.TRUE.equals(dataObject.getFirstRow("Ptrx_JDBCProperties").get("ISDEFAULT"))) {
			return false;
		}
		Row row = dataObject.getFirstRow("Ptrx_JDBCProperties");
		// A blank key keeps the old one, while the value is always replaced, even with null.
		if (key != null && !key.trim().isEmpty()) {
			row.set("PROPERTY_KEY", key.trim());
		}
		row.set("PROPERTY_VALUE", value);
		dataObject.updateRow(row);
		PersistenceHandler.update(dataObject);
		return true;
	}

	/** Deletes the properties and their uses; false (nothing deleted) when one is built in or unknown. */
	public static boolean deleteJDBCProperties(String[] propertyIds) {
		try {
			if (propertyIds == null || propertyIds.length == 0) {
				return false;
			}
			List<Long> ids = new ArrayList<Long>();
			for (String id : propertyIds) {
				Long propertyId = toLong(id);
				Row row = propertyId != null ? firstRow("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_ID", propertyId)) : null;
				// Every id is checked before anything is deleted, so one built-in or unknown id
				// leaves all of them in place.
				if (row == null || Boolean.TRUE.equals(row.get("ISDEFAULT"))) {
					return false;
				}
				ids.add(propertyId);
			}
			// The mappings go first, so no setting is left pointing at a deleted property.
			PersistenceHandler.delete(new Criteria(new Column("Ptrx_DatabasePropertiesMapping", "PROPERTY_ID"), ids.toArray(), QueryConstants.IN));
			PersistenceHandler.delete(new Criteria(new Column("Ptrx_JDBCProperties", "PROPERTY_ID"), ids.toArray(), QueryConstants.IN));
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in deleteJDBCProperties", e);
			return false;
		}
	}

	/** The connection URL (with its placeholders) of the property; "" when there is none. */
	public static String getConnectionURLOfId(Long propertyId) {
		try {
			Row row = propertyId != null ? firstRow("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_ID", propertyId)) : null;
			if (row == null) {
				return "";
			}
			// Same fallback as in getAllowedJDBCPropertiesJSON: the value, or the key when the
			// value is null.
			return String.valueOf(row.get("PROPERTY_VALUE") != null ? row.get("PROPERTY_VALUE") : row.get("PROPERTY_KEY"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getConnectionURLOfId", e);
			return "";
		}
	}

	// ------------------------------------------------------------------ settings of types and resources

	private static Row conf(Long osId, Long resourceId) throws Exception {
		// RESOURCEID 0 is the type's own setting, so a null resource reads that one.
		return firstRow("Ptrx_DatabaseConf", eq("Ptrx_DatabaseConf", "OSID", osId).and(eq("Ptrx_DatabaseConf", "RESOURCEID", resourceId != null ? resourceId : 0L)));
	}

	private static List<Long> confProperties(Long confId) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		for (Row row : PersistenceHandler.getRows("Ptrx_DatabasePropertiesMapping", eq("Ptrx_DatabasePropertiesMapping", "CONFID", confId))) {
			ids.add(toLong(row.get("PROPERTY_ID")));
		}
		return ids;
	}

	/** Whether the resources of the database type may have settings of their own. */
	public static boolean isEditAttrEnabled(Long osId) {
		try {
			// Both this and getApprovedBy read the type's row, never a resource's.
			Row row = conf(osId, 0L);
			return row != null && Boolean.TRUE.equals(row.get("IS_RESOURCE_LEVEL_EDIT_ALLOWED"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isEditAttrEnabled", e);
			return false;
		}
	}

	/** Who approved the database type's setting; null when it was never approved (or has none). */
	public static Long getApprovedBy(Long osId) {
		try {
			Row row = conf(osId, 0L);
			return row != null ? toLong(row.get("APPROVED_BY")) : null;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getApprovedBy", e);
			return null;
		}
	}

	/**
	 * How to connect to the resource: its own setting when the type allows one and it has it,
	 * else the type's; null when neither exists or the type's setting is not approved.
	 */
	public static DBAttributes getJDBCAttributes(Long resourceId, Long osId) {
		try {
			// The type's setting must exist and be approved, or no resource of the type gets
			// attributes, even one with its own setting.
			Row typeConf = conf(osId, 0L);
			if (typeConf == null || toLong(typeConf.get("APPROVED_BY")) == null) {
				return null;
			}
			Row row = typeConf;
			// A resource's own setting counts only while the type allows one; otherwise a stored
			// one is ignored and the type's setting is used.
			if (Boolean.TRUE.equals(typeConf.get("IS_RESOURCE_LEVEL_EDIT_ALLOWED")) && resourceId != null) {
				Row resourceConf = conf(osId, resourceId);
				row = resourceConf != null ? resourceConf : typeConf;
			}
			DBAttributes attributes = new DBAttributes();
			attributes.setDriverClassName((String) row.get("DRIVER_CLASS_NAME"));
			attributes.setDriverJarName((String) row.get("DRIVER_JAR_NAME"));
			attributes.setConnectionURL(getConnectionURLOfId(toLong(row.get("CONNECTION_URL_ID"))));
			attributes.setChangePwdQuery((String) row.get("CHANGE_PASSWORD_QUERY"));
			attributes.setAccDiscoveryQuery((String) row.get("ACCOUNT_DISCOVERY_QUERY"));
			// The sync type is looked up by the resource even when the type's setting is used.
			attributes.setSyncType(PersistenceHandler.getSyncType(resourceId));
			Properties connection = new Properties();
			Properties system = new Properties();
			// Mapped properties of kind 2 are skipped here, because the URL comes only from
			// CONNECTION_URL_ID; mappings to deleted properties are skipped too.
			for (Long propertyId : confProperties(toLong(row.get("CONFID")))) {
				Row property = firstRow("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_ID", propertyId));
				if (property == null) {
					continue;
				}
				long type = toLong(property.get("PROPERTY_TYPE")) != null ? toLong(property.get("PROPERTY_TYPE")) : 0L;
				String value = property.get("PROPERTY_VALUE") != null ? property.get("PROPERTY_VALUE").toString() : "";
				if (type == 0) {
					connection.setProperty((String) property.get("PROPERTY_KEY"), value);
				} else if (type == 1) {
					system.setProperty((String) property.get("PROPERTY_KEY"), value);
				}
			}
			attributes.setConnectionProperties(connection);
			attributes.setSystemProperties(system);
			return attributes;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getJDBCAttributes", e);
			return null;
		}
	}

	/**
	 * The connection URL with the placeholders filled in (a missing value leaves its placeholder
	 * out, with the ";" or ":" before it), and for SSL the driver's switch for it appended.
	 */
	public static String constructConnectionString(String syncType, String url, String dnsName, String port, String database, String instance, String domain, boolean isSSL) {
		// A null URL gives null; an empty one gives "".
		if (url == null) {
			return null;
		}
		String[][] values = {{"%HOSTNAME%", dnsName}, {"%PORT%", port}, {"%DATABASE%", database}, {"%INSTANCE%", instance}, {"%DOMAIN%", domain}};
		for (String[] value : values) {
			if (value[1] == null || value[1].trim().isEmpty()) {
				url = url.replaceAll("[;:/]?[A-Za-z]*=?" + value[0], "");
			} else {
				// A literal replace of every occurrence, with the value trimmed.
				url = url.replace(value[0], value[1].trim());
			}
		}
		if (isSSL) {
			if (url.startsWith("jdbc:postgresql:") || url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:")) {
				url += (url.contains("?") ? "&" : "?") + (url.startsWith("jdbc:postgresql:") ? "ssl=true" : "useSSL=true");
			} else if (url.startsWith("jdbc:jtds:")) {
				url += ";ssl=require";
			} else if (url.startsWith("jdbc:sqlserver:")) {
				url += ";encrypt=true";
			}
		}
		logger.log(Level.FINEST, "Connection URL for {0} built", syncType);
		return url;
	}

	/** The form of one resource's setting: the one in force, whether the type allows its own, and the allowed properties. */
	public static void getEditDBPropertiesDetails(Long resourceId, JSONObject viewData) throws Exception {
		Long osId = PersistenceHandler.getOsId(PersistenceHandler.getOSType(resourceId));
		// The resource's own setting is looked up whether or not the type still allows one;
		// isEditAllowed tells the form which case applies.
		Row row = conf(osId, resourceId);
		boolean isOwn = row != null;
		if (row == null) {
			row = conf(osId, 0L);
		}
		viewData.put("isEditAllowed", isEditAttrEnabled(osId));
		viewData.put("isResourceLevelConf", isOwn);
		// An empty object when neither the resource nor its type has a setting.
		viewData.put("currentConf", row != null ? confJSON(row) : new JSONObject());
		viewData.put("allowedProperties", getAllowedJDBCPropertiesJSON(null));
	}

	/** The form of the bulk change of resources' settings: the allowed properties. */
	public static void getBulkEditDBPropertiesDetails(JSONObject viewData) throws Exception {
		viewData.put("allowedProperties", getAllowedJDBCPropertiesJSON(null));
	}

	/**
	 * Writes the keys that saveTypeConf reads, so a setting in force can be sent back as a request
	 * unchanged.
	 */
	private static JSONObject confJSON(Row row) throws Exception {
		JSONObject conf = new JSONObject();
		conf.put("Driver Class Name", row.get("DRIVER_CLASS_NAME") != null ? row.get("DRIVER_CLASS_NAME") : "");
		conf.put("Driver JAR", row.get("DRIVER_JAR_NAME") != null ? row.get("DRIVER_JAR_NAME") : "");
		conf.put("Connection URL ID", row.get("CONNECTION_URL_ID") != null ? row.get("CONNECTION_URL_ID") : "");
		conf.put("Connection URL", getConnectionURLOfId(toLong(row.get("CONNECTION_URL_ID"))));
		conf.put("Change Password Query", row.get("CHANGE_PASSWORD_QUERY") != null ? row.get("CHANGE_PASSWORD_QUERY") : "");
		conf.put("Account Discovery Query", row.get("ACCOUNT_DISCOVERY_QUERY") != null ? row.get("ACCOUNT_DISCOVERY_QUERY") : "");
		conf.put("IS_RESOURCE_LEVEL_EDIT_ALLOWED", Boolean.TRUE.equals(row.get("IS_RESOURCE_LEVEL_EDIT_ALLOWED")));
		List<String> connection = new ArrayList<String>();
		List<String> system = new ArrayList<String>();
		for (Long propertyId : confProperties(toLong(row.get("CONFID")))) {
			Row property = firstRow("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_ID", propertyId));
			// Kind 1 goes to the system list; every other kind, a missing one included, goes to
			// the connection list.
			if (property != null) {
				(Long.valueOf(1L).equals(toLong(property.get("PROPERTY_TYPE"))) ? system : connection).add(String.valueOf(propertyId));
			}
		}
		conf.put("Connection Properties String", String.join(",", connection));
		conf.put("System Properties String", String.join(",", system));
		return conf;
	}

	/**
	 * The view of a pending change of a type's setting: the attributes requested (requestedConf)
	 * and, when it changes one in force (isEdit), that one (currentConf); the type and its name.
	 */
	public static void getUpdatedConnectionProperties(Long requestId, Long typeId, boolean isEdit, JSONObject viewData) throws Exception {
		HashMap<String, Object> request = RequestTypeUtil.getAdditionalTableValues(requestId, true);
		// A positive typeId given by the caller wins over the type stored in the request.
		Long osId = typeId != null && typeId > 0 ? typeId : toLong(request.get("LONG_COLUMN"));
		Object attributes = request.get("JSON_COLUMN");
		viewData.put("requestId", requestId);
		viewData.put("typeId", osId);
		viewData.put("typeName", request.get("CHAR_COLUMN") != null ? request.get("CHAR_COLUMN") : "");
		viewData.put("requestedBy", request.get("REQUESTED_BY") != null ? request.get("REQUESTED_BY") : "");
		// Anything other than a map in the request gives an empty requested setting rather than an
		// error.
		JSONObject requested = attributes instanceof Map ? new JSONObject((Map<?, ?>) attributes) : new JSONObject();
		JSONObject allowed = getAllowedJDBCPropertiesJSON(null);
		// Adds readable forms to the requested setting: the URL of its id, and the "key=value"
		// texts of its property ids.
		requested.put("Connection URL", getConnectionURLOfId(toLong(requested.opt("Connection URL ID"))));
		requested.put("Connection Properties", getPropertiesString(allowed.getJSONObject("Connection Properties"), requested.optString("Connection Properties String", "").split(",")));
		requested.put("System Properties", getPropertiesString(allowed.getJSONObject("System Properties"), requested.optString("System Properties String", "").split(",")));
		viewData.put("requestedConf", requested);
		// currentConf is filled only for a change to an existing setting, and it is always the
		// type's row.
		if (isEdit && osId != null) {
			Row row = conf(osId, 0L);
			viewData.put("currentConf", row != null ? confJSON(row) : new JSONObject());
		}
	}

	/**
	 * Puts the attributes of a pending change (as DataBaseResourceTypeConfRequest holds them) in
	 * force for the type, records who approved them and drops the request; the requester may not
	 * approve his own. {"IS_SUCCESS": ..., "message": ...}.
	 */
	public static JSONObject approveEditDBAttributes(Long requestId, Long userId, String ipAddress) {
		JSONObject json = new JSONObject();
		json.put("IS_SUCCESS", false);
		try {
			Long requesterId = RequestTypeUtil.getModifiedByUserID(requestId);
			HashMap<String, Object> request = RequestTypeUtil.getAdditionalTableValues(requestId, true);
			// A requester of 0 or a request without a type is answered as not found.
			if (requesterId == null || requesterId == 0L || request.get("LONG_COLUMN") == null) {
				json.put("message", I18NUserUtil.getMsg("java.dbconf.Request_not_found"));
				return json;
			}
			// The requester may not approve his own request.
			if (requesterId.equals(userId)) {
				json.put("message", I18NUserUtil.getMsg("java.dbconf.Cannot_approve_own_request"));
				return json;
			}
			Long osId = toLong(request.get("LONG_COLUMN"));
			Object attributes = request.get("JSON_COLUMN");
			// Saved before the request is dropped, so a failed save leaves the request pending.
			saveTypeConf(osId, attributes instanceof Map ? new JSONObject((Map<?, ?>) attributes) : new JSONObject(), userId);
			RequestTypeUtil.deleteRequest(requestId);
			String typeName = request.get("CHAR_COLUMN") != null ? request.get("CHAR_COLUMN").toString() : PMPUtils.getOSName(osId);
			String loginUser = PersistenceHandler.getUserName(userId);
			PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.ReportUtil.Resource_Type") + " : " + typeName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress,
					AuditConstants.resourceTypeDBConfigurationApproved, AuditConstants.resourceTypeDBConfigurationApproved);
			String mailMessage = I18NUserUtil.getMsg("java.dbconf.Request_approved_mail", PersistenceHandler.getUserName(requesterId), typeName, loginUser);
			// sendMail only logs a mail failure, so the approval still reports success.
			sendMail(PersistenceHandler.getEmail(requesterId), I18NUserUtil.getMsg("java.dbconf.Request_approved_subject"), mailMessage);
			json.put("IS_SUCCESS", true);
			json.put("message", I18NUserUtil.getMsg("java.dbconf.Request_approved"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while approving the database attributes request " + requestId, e);
			json.put("message", I18NUserUtil.getMsg("java.dbconf.Request_not_approved"));
		}
		return json;
	}

	/** Stores the attributes as the type's setting, approved by approvedBy. */
	private static void saveTypeConf(Long osId, JSONObject attributes, Long approvedBy) throws Exception {
		// Replaces only the type's row (RESOURCEID 0); settings of single resources are left
		// untouched.
		Row old = conf(osId, 0L);
		if (old != null) {
			// The old mappings go before the old row, and the new mappings below use the new
			// CONFID.
			PersistenceHandler.delete(eq("Ptrx_DatabasePropertiesMapping", "CONFID", old.get("CONFID")));
			PersistenceHandler.delete(eq("Ptrx_DatabaseConf", "CONFID", old.get("CONFID")));
		}
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row row = new Row("Ptrx_DatabaseConf");
		row.set("OSID", osId);
		row.set("RESOURCEID", 0L);
		row.set("DRIVER_CLASS_NAME", attributes.optString("Driver Class Name", null));
		row.set("DRIVER_JAR_NAME", attributes.optString("Driver JAR", null));
		row.set("CONNECTION_URL_ID", toLong(attributes.opt("Connection URL ID")));
		row.set("CHANGE_PASSWORD_QUERY", attributes.optString("Change Password Query", null));
		row.set("ACCOUNT_DISCOVERY_QUERY", attributes.optString("Account Discovery Query", null));
		row.set("IS_RESOURCE_LEVEL_EDIT_ALLOWED", attributes.optBoolean("IS_RESOURCE_LEVEL_EDIT_ALLOWED", false));
		row.set("APPROVED_BY", approvedBy);
		dataObject.addRow(row);
		dataObject = PersistenceHandler.update(dataObject);
		// CONFID is generated on insert, so it is read back before the mappings are built.
		Long confId = toLong(dataObject.getFirstRow("Ptrx_DatabaseConf").get("CONFID"));
		DataObject mappings = PersistenceHandler.getNewDO();
		for (String key : new String[] {"Connection Properties String", "System Properties String"}) {
			// Entries that are not numbers, such as "" from an empty string, are skipped;
			// connection and system ids land in the same mapping table.
			for (String id : attributes.optString(key, "").split(",")) {
				if (toLong(id) != null) {
					Row mapping = new Row("Ptrx_DatabasePropertiesMapping");
					mapping.set("CONFID", confId);
					mapping.set("PROPERTY_ID", toLong(id));
					mappings.addRow(mapping);
				}
			}
		}
		PersistenceHandler.update(mappings);
	}

	/** Drops the pending changes of the settings of these types; true when there was one. */
	public static boolean deleteRequestsOfType(String[] typeIds) {
		boolean deleted = false;
		try {
			if (typeIds == null) {
				return false;
			}
			for (String id : typeIds) {
				Long osId = toLong(id);
				if (osId == null) {
					continue;
				}
				for (Row row : PersistenceHandler.getRows("Ptrx_RequestDefinition_AdditionalTable", eq("Ptrx_RequestDefinition_AdditionalTable", "LONG_COLUMN", osId))) {
					Long requestId = toLong(row.get("REQUESTID"));
					// The additional row is matched only by its type id, so the request itself
					// must also be of REQUEST_TYPE before anything is deleted.
					Row request = firstRow("Ptrx_RequestDefinition", eq("Ptrx_RequestDefinition", "REQUESTID", requestId).and(eq("Ptrx_RequestDefinition", "REQUEST_TYPE", REQUEST_TYPE)));
					if (request != null) {
						// The additional row is deleted before its request; deleted becomes true
						// if any request deletion reports success.
						PersistenceHandler.delete(eq("Ptrx_RequestDefinition_AdditionalTable", "REQUESTID", requestId));
						deleted |= RequestTypeUtil.deleteRequest(requestId);
					}
				}
			}
		} catch (Exception e) {
			// An error stops the loop; deletions already done stay, and the result reflects them.
			logger.log(Level.SEVERE, "Exception in deleteRequestsOfType", e);
		}
		return deleted;
	}

	public static void sendMail(String toAddress, String subject, String message) {
		// A blank address is logged and skipped, not treated as an error.
		if (toAddress == null || toAddress.trim().isEmpty()) {
			logger.log(Level.INFO, "No mail address to send \"{0}\" to", subject);
			return;
		}
		try {
			// Failures are logged, never thrown, so callers such as approveEditDBAttributes go on.
			ClientUtil.sendMail(new String[] {toAddress}, subject, message, null, "text/html;charset=UTF-8");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Mail \"" + subject + "\" to " + toAddress + " not sent", e);
		}
	}

	// ------------------------------------------------------------------ drivers

	/** The folder (server home/dbdrivers) where the drivers of the managed databases are put. */
	public static File getDBDriverFolder() {
		String home = PasstrixliteUtil.getSystemProperty("server.home");
		return new File(home != null ? home : System.getProperty("user.dir"), "dbdrivers");
	}

	public static void createDBDriverFolder() {
		File folder = getDBDriverFolder();
		// A folder that cannot be created is only logged; loadDriverJar then finds no jar and
		// returns null.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			logger.log(Level.WARNING, "Unable to create the database driver folder {0}", folder);
		}
	}

	/**
	 * The driver of the class from the jar in the driver folder, or from the program's own class
	 * path when no jar is named; null when it cannot be loaded.
	 */
	public static Driver loadDriverJar(String jarName, String className) {
		// A blank class name gives null without any loading attempt.
		if (className == null || className.trim().isEmpty()) {
			return null;
		}
		try {
			ClassLoader loader = DBConfigurationUtil.class.getClassLoader();
			if (jarName != null && !jarName.trim().isEmpty()) {
				// Only the last name element is kept, so "a/b/x.jar" is looked up as x.jar in the
				// driver folder.
				File jar = new File(getDBDriverFolder(), new File(jarName.trim()).getName());
				if (!jar.isFile()) {
					logger.log(Level.INFO, "Driver jar {0} not found", jar);
					return null;
				}
				// A new loader is made on each call. Its parent is asked first, so a class that is
				// also on the program's own path is taken from there.
				loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, loader);
			}
			// Loads and initializes the class, then calls its no-argument constructor.
			Object driver = Class.forName(className.trim(), true, loader).getDeclaredConstructor().newInstance();
			// A class that is not a java.sql.Driver gives null.
			return driver instanceof Driver ? (Driver) driver : null;
		} catch (Throwable e) {
			logger.log(Level.INFO, "Unable to load the driver " + className + " from " + jarName, e);
			return null;
		}
	}

	/** Takes the JDBC system properties back: each to its old value, or away when it had none. */
	public static void removeJDBCSystemProperties(Properties systemProperties, Properties oldProperties) {
		if (systemProperties == null) {
			return;
		}
		// For example, with key "a" whose old value was "x" and key "b" that had none, "a" is set
		// back to "x" and "b" is cleared.
		for (String key : systemProperties.stringPropertyNames()) {
			String old = oldProperties != null ? oldProperties.getProperty(key) : null;
			if (old != null) {
				System.setProperty(key, old);
			} else {
				System.clearProperty(key);
			}
		}
	}

	/** The allowed properties as a JSON array, for replication. */
	static JSONArray allProperties() throws Exception {
		JSONArray properties = new JSONArray();
		// Every row is included, the built-in ones too.
		for (Row row : PersistenceHandler.getRows("Ptrx_JDBCProperties", null)) {
			properties.put(propertyJSON(row));
		}
		return properties;
	}
}
