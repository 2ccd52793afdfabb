/*
 * Reads the provider organization's data once, switching to the provider's context with
 * OrganizationUtil.doThisForGivenOrg, and then replays that data inside each client organization's
 * context. propertyId is the find-or-create step shared by both replication paths, so a client's
 * existing rows are reused by key and type instead of being duplicated. Each public entry point
 * wraps its whole loop in one try, so the first exception stops the remaining organizations and is
 * only logged.
 */
package com.adventnet.passtrix.dbconf.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Copies the database settings of the managed service provider's own organization to its client
 * organizations: the allowed JDBC properties, and (when REPLICATE_RESOURCETYPE_DBATTR is on) the
 * settings of the database resource types. Ids differ between organizations, so properties are
 * matched by kind and key, resource types by name.
 */
public class ReplicationUtil {

	private static Logger logger = Logger.getLogger(ReplicationUtil.class.getName());

	/**
	 * Builds a single-column equality criterion; callers join these with and().
	 */
	private static Criteria eq(String table, String column, Object value) {
		return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
	}

	private static Long toLong(Object value) {
		// Accepts a Number or any value whose text parses as a long; null stays null, and a
		// non-numeric string throws NumberFormatException.
		return value instanceof Number ? ((Number) value).longValue() : value != null ? Long.valueOf(value.toString()) : null;
	}

	/** The id of the property of this kind and key in the organization of the thread, added when missing. */
	private static Long propertyId(JSONObject property) throws Exception {
		Long type = toLong(property.get("PROPERTY_TYPE"));
		// Key plus type identify a property within the thread's organization; if several rows
		// match, only the first is used.
		List<Row> same = PersistenceHandler.getRows("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_KEY", property.getString("PROPERTY_KEY")).and(eq("Ptrx_JDBCProperties", "PROPERTY_TYPE", type)));
		if (!same.isEmpty()) {
			Row row = same.get(0);
			// Only non-default rows are overwritten, and only when the value differs; a null
			// stored value compares as "", so an empty incoming value on a null row causes no
			// update.
			if (!Boolean.TRUE.equals(row.get("ISDEFAULT")) && !property.optString("PROPERTY_VALUE").equals(String.valueOf(row.get("PROPERTY_VALUE") != null ? row.get("PROPERTY_VALUE") : ""))) {
				DBConfigurationUtil.updateJDBCProperty(toLong(row.get("PROPERTY_ID")), null, property.optString("PROPERTY_VALUE"));
			}
			return toLong(row.get("PROPERTY_ID"));
		}
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row row = new Row("Ptrx_JDBCProperties");
		row.set("PROPERTY_KEY", property.getString("PROPERTY_KEY"));
		row.set("PROPERTY_VALUE", property.optString("PROPERTY_VALUE"));
		row.set("PROPERTY_TYPE", type);
		row.set("ISDEFAULT", property.optBoolean("ISDEFAULT"));
		dataObject.addRow(row);
		// The generated PROPERTY_ID is read back from the DataObject that update returns. A
		// missing PROPERTY_VALUE is stored as "" and a missing ISDEFAULT as false.
		return toLong(PersistenceHandler.update(dataObject).getFirstRow("Ptrx_JDBCProperties").get("PROPERTY_ID"));
	}

	private static JSONArray mspProperties() throws Exception {
		// allProperties runs under the provider's organization, so the list comes from provider
		// data rather than from the caller's organization.
		return (JSONArray) OrganizationUtil.doThisForGivenOrg(unused -> DBConfigurationUtil.allProperties(), MSPUtil.getMSPOrgId());
	}

	public static class JDBCPropertyReplication {

		/** Adds the provider's allowed properties to each client organization (and brings their values in line). */
		public static void replicateJDBCPropertiesToClientOrgs(final Long[] clientOrgIds) {
			try {
				// Read once before the loop and shared by every client.
				final JSONArray properties = mspProperties();
				for (Long clientOrgId : clientOrgIds) {
					OrganizationUtil.doThisForGivenOrg(unused -> {
						for (int i = 0; i < properties.length(); i++) {
							// The returned id is ignored; the call is made for its find-or-create
							// and value-sync effects.
							propertyId(properties.getJSONObject(i));
						}
						return null;
					}, clientOrgId);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while replicating the JDBC properties to the client organizations", e);
			}
		}
	}

	public static class DBAttributeReplication {

		/** The provider's resource type settings, by type name, each with its properties. */
		private static Map<String, JSONObject> mspTypeSettings() throws Exception {
			@SuppressWarnings("unchecked")
			Map<String, JSONObject> settings = (Map<String, JSONObject>) OrganizationUtil.doThisForGivenOrg(unused -> {
				Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
				// RESOURCEID 0 selects type-level settings, not those attached to a single
				// resource.
				for (Row conf : PersistenceHandler.getRows("Ptrx_DatabaseConf", eq("Ptrx_DatabaseConf", "RESOURCEID", 0L))) {
					JSONObject setting = new JSONObject();
					for (Object column : conf.getColumns()) {
						Object value = conf.get((String) column);
						// JSONObject.put with null removes the key, so NULL keeps the column
						// present; apply turns it back into null.
						setting.put((String) column, value != null ? value : JSONObject.NULL);
					}
					JSONArray properties = new JSONArray();
					for (Row mapping : PersistenceHandler.getRows("Ptrx_DatabasePropertiesMapping", eq("Ptrx_DatabasePropertiesMapping", "CONFID", conf.get("CONFID")))) {
						for (Row property : PersistenceHandler.getRows("Ptrx_JDBCProperties", eq("Ptrx_JDBCProperties", "PROPERTY_ID", mapping.get("PROPERTY_ID")))) {
							properties.put(new JSONObject().put("PROPERTY_KEY", property.get("PROPERTY_KEY")).put("PROPERTY_VALUE", property.get("PROPERTY_VALUE") != null ? property.get("PROPERTY_VALUE") : "")
									.put("PROPERTY_TYPE", property.get("PROPERTY_TYPE")).put("ISDEFAULT", Boolean.TRUE.equals(property.get("ISDEFAULT"))));
						}
					}
					setting.put("PROPERTIES", properties);
					// Keyed by OS name because OSID differs between organizations; if two rows
					// resolve to the same name, the later one replaces the earlier in the map.
					byName.put(PMPUtils.getOSName(toLong(conf.get("OSID"))), setting);
				}
				return byName;
			}, MSPUtil.getMSPOrgId());
			return settings;
		}

		/** Gives the organization of the thread the provider's settings of the resource types it has too. */
		private static void apply(Map<String, JSONObject> settings) throws Exception {
			for (Map.Entry<String, JSONObject> entry : settings.entrySet()) {
				Long osId = PersistenceHandler.getOsId(entry.getKey());
				// A type the client does not have resolves to null or 0 and is skipped.
				if (osId == null || osId == 0L) {
					continue;
				}
				JSONObject setting = entry.getValue();
				// The client's existing type-level settings are replaced: the mappings are deleted
				// before the conf row they reference.
				for (Row old : PersistenceHandler.getRows("Ptrx_DatabaseConf", eq("Ptrx_DatabaseConf", "OSID", osId).and(eq("Ptrx_DatabaseConf", "RESOURCEID", 0L)))) {
					PersistenceHandler.delete(eq("Ptrx_DatabasePropertiesMapping", "CONFID", old.get("CONFID")));
					PersistenceHandler.delete(eq("Ptrx_DatabaseConf", "CONFID", old.get("CONFID")));
				}
				DataObject dataObject = PersistenceHandler.getNewDO();
				Row row = new Row("Ptrx_DatabaseConf");
				// Only these plain columns are copied; the id-bearing columns are set separately,
				// since provider ids mean nothing in the client.
				for (String column : new String[] {"DRIVER_CLASS_NAME", "DRIVER_JAR_NAME", "CHANGE_PASSWORD_QUERY", "ACCOUNT_DISCOVERY_QUERY", "IS_RESOURCE_LEVEL_EDIT_ALLOWED", "APPROVED_BY"}) {
					Object value = setting.opt(column);
					row.set(column, JSONObject.NULL.equals(value) ? null : value);
				}
				row.set("OSID", osId);
				row.set("RESOURCEID", 0L);
				// This id is the provider's and is valid only in the provider's organization.
				Long urlId = toLong(JSONObject.NULL.equals(setting.opt("CONNECTION_URL_ID")) ? null : setting.opt("CONNECTION_URL_ID"));
				if (urlId != null) {
					// Switches back to the provider to read the URL text. propertyId then runs in
					// the client's context and finds or creates a type-2 property whose key and
					// value are that URL.
					String url = (String) OrganizationUtil.doThisForGivenOrg(unused -> DBConfigurationUtil.getConnectionURLOfId(urlId), MSPUtil.getMSPOrgId());
					row.set("CONNECTION_URL_ID", propertyId(new JSONObject().put("PROPERTY_KEY", url).put("PROPERTY_VALUE", url).put("PROPERTY_TYPE", 2L)));
				}
				dataObject.addRow(row);
				// CONFID is generated on insert and the mapping rows need it, so the conf row must
				// be saved first.
				Long confId = toLong(PersistenceHandler.update(dataObject).getFirstRow("Ptrx_DatabaseConf").get("CONFID"));
				DataObject mappings = PersistenceHandler.getNewDO();
				JSONArray properties = setting.getJSONArray("PROPERTIES");
				for (int i = 0; i < properties.length(); i++) {
					Row mapping = new Row("Ptrx_DatabasePropertiesMapping");
					mapping.set("CONFID", confId);
					// Each property resolves to the client's own id and is created there if
					// missing.
					mapping.set("PROPERTY_ID", propertyId(properties.getJSONObject(i)));
					mappings.addRow(mapping);
				}
				PersistenceHandler.update(mappings);
			}
		}

		private static boolean isEnabled() {
			// A provider-level switch; when it is off, both resource-type entry points return
			// without touching any organization.
			return MSPUtil.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_RESOURCETYPE_DBATTR.value);
		}

		public static void replicateDBConfToClientOrgs(final Long[] clientOrgIds) {
			try {
				if (!isEnabled()) {
					return;
				}
				final Map<String, JSONObject> settings = mspTypeSettings();
				for (Long clientOrgId : clientOrgIds) {
					OrganizationUtil.doThisForGivenOrg(unused -> {
						// Every client receives the same settings map, built once from the
						// provider.
						apply(settings);
						return null;
					}, clientOrgId);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while replicating the database resource type settings to the client organizations", e);
			}
		}

		public static void replicateDBConfToAllClientOrgs() {
			try {
				if (!isEnabled()) {
					return;
				}
				final Map<String, JSONObject> settings = mspTypeSettings();
				// Same flow as replicateDBConfToClientOrgs, but over every client organization
				// that doThisForAllClientOrg visits.
				OrganizationUtil.doThisForAllClientOrg(unused -> {
					apply(settings);
					return null;
				});
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while replicating the database resource type settings to the client organizations", e);
			}
		}
	}
}
