/*
 * Reads resource types from the `Ptrx_ResourceSystem` table and its child tables, and copies them
 * from the MSP organization into client organizations. Lookup helpers build criteria on the
 * resource type name, sync type or OSID, and return maps, data objects or JSON for callers. Custom
 * types are told apart from default ones by comparing names with the list from
 * `getPMPDefaultReourceTypes`. `Replication` reads the MSP org's rows once and strips their
 * primary keys and per-org auto logon helper ids. It then runs inside each client org, maps names
 * back to that org's own ids, and writes only the difference from what the client already has.
 */
package com.adventnet.passtrix.resourcetype;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.GeneralConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.simple.JSONObject;

public class ResourceTypeUtil {

	
	/**
	 * Returns true only when a row exists whose OPERATINGSYSTEM equals `osName` and whose
	 * default-supported flag is true. Any exception, including a query failure, is printed and
	 * reported as false, so callers cannot tell "not default" from "lookup failed".
	 */
	public static boolean isPMPDefaultResourceTypes(String osName) {
		try {
			Criteria defaultResourceTypeCriteria = new Criteria(new Column("Ptrx_ResourceSystem","ISPMPDEFAULTSUPPORTEDOSTYPE"), true,0);
			defaultResourceTypeCriteria = defaultResourceTypeCriteria.and(new Criteria(new Column("Ptrx_ResourceSystem","OPERATINGSYSTEM"), osName,0));
			DataObject dataObj = PersistenceHandler.persistence .get("Ptrx_ResourceSystem", defaultResourceTypeCriteria);
			return dataObj.containsTable("Ptrx_ResourceSystem");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns a fixed list of 15 sync type keys built with `Arrays.asList`, so callers cannot add
	 * or remove entries.
	 */
	public static List<String> getPINGsupportedSyncTypes() {
		return Arrays.asList("as400", "ciscoios", "CustomCli", "esxi", "hpilo","hpprocurve", "linux", "mssql", "mysql", "netscreen","oracleid", "postgresql", "sybase", "windows", "windowsdomain");
	}
	/**
	 * Instance method, unlike its neighbours; the default/custom queries below reach it through
	 * `PAMConnector.resourceTypes`. Entries are matched exactly against the OPERATINGSYSTEM
	 * column, so a type counts as custom whenever its stored name differs from every entry here.
	 */
	public List<String> getPMPDefaultReourceTypes() {
		return Arrays.asList(new String[]{"IBM AS400","AWS IAM", "Oracle ALOM", "Cisco Cat OS", "Cisco IOS", "Cisco PIX", "VMware ESXi", "Google Workspace", "HP UNIX", "HP iLO", "HP ProCurve", "Oracle ILOM", "IBM AIX", "LDAP Server", "Linux", "Key Store", "License Store", "File Store", "Mac", "MS SQL Server", "MYSQL Server", "Juniper NetScreen ScreenOS", "Microsoft Entra ID", "Oracle DB Server", "PostgreSQL", "Rackspace","Solaris", "Sybase ASE", "Salesforce", "WebLogic", "Web Site Accounts", "WindowsDomain", "Windows", "Oracle XSCF", "Unknown" , "Azure App", "MS SQL JDBC Server", "MySQL - 5.7.26", "MySQL - 8.0.11"});
	}
	
	/**
	 * Every public replicate method returns at once unless the MSP replicate-resource-type setting
	 * is on. Otherwise it reads the MSP org's rows in the MSP org's context and strips their keys
	 * once. It then applies `updateProcessedResourceTypeDO` inside each target org's context.
	 */
	public static class Replication {

		
		public static boolean isResourceTypeReplicateAcrossOrgSettingsEnabled() {
			return MSPUtil.getMSPConfiguration("REPLICATE_RESOURCETYPE");
		}
		
		/**
		 * The stripped data object is built once and shared by every org in the loop. This is safe
		 * to reuse only because `updateProcessedResourceTypeDO` clones it before changing
		 * anything.
		 */
		public static void replicateResorceTypesToClientOrgs(final Long clientOrgIds[]) throws Exception {
			
			if(!isResourceTypeReplicateAcrossOrgSettingsEnabled())
				return ;
			
			// Passing true merges the auto logon helper rows into the read, which
			// `stripPKFromResourceTypeDO` needs in order to turn helper ids into helper names.
			final DataObject stippedResourceTypeDO = stripPKFromResourceTypeDO(getMSPResourceTypeDetails(true));
			for(Long clientOrgId : clientOrgIds) {
				
				// The lambda runs with `clientOrgId` as the current org, so the queries and the
				// update inside `updateProcessedResourceTypeDO` act on that client's tables.
				OrganizationUtil.doThisForGivenOrg(unused -> {
					updateProcessedResourceTypeDO(stippedResourceTypeDO);
					return null;
				}, clientOrgId);
			}
		}
		
		/**
		 * Same flow as the per-org variant, but `OrganizationUtil.doThisForAllClientOrg` chooses
		 * the orgs.
		 */
		public static void replicateResuorceTypesToAllClientOrgs() throws Exception {
			
			if(!isResourceTypeReplicateAcrossOrgSettingsEnabled())
				return ;
			
			final DataObject stippedResourceTypeDO = stripPKFromResourceTypeDO(getMSPResourceTypeDetails(true));
			
			OrganizationUtil.doThisForAllClientOrg(unused -> {
			
				updateProcessedResourceTypeDO(stippedResourceTypeDO);
				return null;
			});
		}
		
		/**
		 * Copies only the custom (non-default) types to every client org. It also makes each
		 * client's default resource type match the MSP's.
		 */
		public static void replicateCustomResorceTypesToAllClientOrgs() throws Exception {
			if(!isResourceTypeReplicateAcrossOrgSettingsEnabled())
				return ;
			
			// Read here, before switching org context, so the value comes from the MSP org and not
			// from each client.
			String mspDefaultResourceType = MSPUtil.getDefaultOSType();
			
			final DataObject stippedResourceTypeDO = stripPKFromResourceTypeDO(getMSPCustomResourceTypeDetails(true));
			
			OrganizationUtil.doThisForAllClientOrg(unused -> {
				updateProcessedResourceTypeDO(stippedResourceTypeDO);
				// Runs after the rows are written, so a newly copied custom type can already be
				// matched by name when it becomes the default. A null or blank MSP default leaves
				// the client's defaults unchanged.
				ResourceTypeUtil.updateDefultResourceType(mspDefaultResourceType);
				return null;
			});
		}
		
		/**
		 * Per-org form of `replicateCustomResorceTypesToAllClientOrgs`; `mspDefaultResourceType`
		 * is likewise read once, outside the client org context.
		 */
		public static void replicateCustomResorceTypesToClientOrgs(final Long clientOrgIds[]) throws Exception {
			if(!isResourceTypeReplicateAcrossOrgSettingsEnabled())
				return ;
			
			String mspDefaultResourceType = MSPUtil.getDefaultOSType();
			
			final DataObject stippedResourceTypeDO = stripPKFromResourceTypeDO(getMSPCustomResourceTypeDetails(true));
			for(Long clientOrgId : clientOrgIds) {
				OrganizationUtil.doThisForGivenOrg(unused -> {
					updateProcessedResourceTypeDO(stippedResourceTypeDO);
					ResourceTypeUtil.updateDefultResourceType(mspDefaultResourceType);
					return null;

				}, clientOrgId);
			}
		}
		
		/**
		 * Takes the MSP resource type DO (with the auto logon helper rows merged in) and replaces its PK values
		 * with new unique value holders, so the rows can be written into another org.
		 * @param original : MSP resource type DO
		 * @return : Stripped resource type DO
		 * @throws DataAccessException
		 * @throws MetaDataException
		 */
		private static DataObject stripPKFromResourceTypeDO(final DataObject original) throws DataAccessException,MetaDataException{
			
			// No copy is made: `original` is changed in place and returned.
			DataObject stripped = original;
			
			// For each resource type row, the rows found for it in every table except the helper
			// table get the same new OSID holder. The parent row and its child rows therefore keep
			// pointing at each other once the real key is assigned.
			for(Iterator itr = stripped.getRows("Ptrx_ResourceSystem"); itr.hasNext();){
				
				Row currentResourceTypeRow = (Row) itr.next();
				// One OSID holder and one colour-id holder are created per resource type row, not
				// per child row.
				UniqueValueHolder uvh = PersistenceUtil.getUVHValueForColumn("Ptrx_ResourceSystem", "OSID");
				UniqueValueHolder uvhForColor = PersistenceUtil.getUVHValueForColumn("Ptrx_ResTypeColor", "OSCOLORID");
				// The helper table is left out so its rows are not re-keyed with an OSID. They are
				// only used for the name lookup below.
				List<String> tableList = stripped.getTableNames();
				tableList.remove("Ptrx_AutoLogonHelper");
				// Rows are collected first and re-keyed after the inner loops, so
				// `getRows(tableName, currentResourceTypeRow)` still finds child rows through
				// their old OSID while the loops run.
				List<Row> storingRowsReferences = new ArrayList(tableList.size());
				for(String tableName : tableList){ 
	
					 for(Iterator tableItertor = stripped.getRows(tableName,currentResourceTypeRow); tableItertor.hasNext();){
							
						 Row temp = (Row) tableItertor.next();
						 storingRowsReferences.add(temp);
						 // Helper ids belong to one org, so the auto logon row temporarily stores
						 // the helper's name in HELPERID. `updateProcessedResourceTypeDO` later
						 // turns it back into the target org's id. For example, MSP helper id 3
						 // becomes its HELPERNAME, and a client whose helper of that name has id
						 // 12 gets 12.
						 if (tableName.equals("Ptrx_ResTypeAutoLogon")) {
							 // setting HELPERNAME instead of HELPERID
							 temp.set("HELPERID", stripped.getValue("Ptrx_AutoLogonHelper", "HELPERNAME", new Criteria(Column.getColumn("Ptrx_AutoLogonHelper", "HELPERID"), temp.get("HELPERID"), 0)));
						 } else if (tableName.equals("Ptrx_ResTypeColor")) {
							 // The colour row gets a fresh key holder, because its own key also
							 // comes from the MSP org.
							 temp.set("OSCOLORID", uvhForColor);
						 }
					}
				}
				
				// Overwriting OSID here also covers the `Ptrx_ResourceSystem` row itself whenever
				// `getRows` returned it for its own table.
				for(Row rowReference : storingRowsReferences){
					
					rowReference.set("OSID", uvh);// for PK set with new UVH
				}
				
				
				
			} // iterating the resource type rows
			// Helper rows are dropped from the result once their names have been copied into the
			// auto logon rows; they must not be replicated.
			stripped.deleteRows("Ptrx_AutoLogonHelper", (Criteria) null);
			((WritableDataObject)stripped).clearOperations(); // not needed to be contains WritableDataObject.INSERT
			
			return stripped;
		}
		
		/**
		 * Runs inside a client org's context. It clones the shared stripped object, turns helper
		 * names into this org's helper ids, and reuses this org's existing keys for types it
		 * already has. It then persists only the difference and audits it.
		 */
		private static void updateProcessedResourceTypeDO(final DataObject stippedOriginal) throws Exception {
			// The clone keeps each org's changes out of the shared object that later orgs in the
			// same replication also use.
			DataObject strippedDataObject = (DataObject) stippedOriginal.clone();
			// Maps helper name to helper id for the current org, which is how the names stored by
			// `stripPKFromResourceTypeDO` are resolved.
			Map<String, Long> helperMap = AutoLogonHelperUtil.getAutoLogonHelperIds();
			List<Row> markingToDelete = new ArrayList<>(2);
			// An auto logon row whose helper name has no match in this org is deleted rather than
			// written with a dangling id.
			for (Iterator itr = strippedDataObject.getRows("Ptrx_ResTypeAutoLogon"); itr.hasNext();) {
				Row rw = (Row) itr.next();
				Long helperId = helperMap.get(rw.get("HELPERID"));
				if (helperId != null) {
					rw.set("HELPERID", helperId); // This is replacing helperName with helper id
				} else {
					// Deletion is deferred until the loop ends, so the data object is not changed
					// while its row iterator is still in use.
					markingToDelete.add(rw);
				}
			}
			for (Row toBeDeleted : markingToDelete) {
				strippedDataObject.deleteRow(toBeDeleted);
			}
			//will stamp the existing PK for each resource type in each clientOrg.
			final Iterator itrListener = strippedDataObject.getRows("Ptrx_ResourceSystem");
			final List<String> mspResourceNames = new ArrayList<>();
			while (itrListener.hasNext()) {
				mspResourceNames.add((String) ((Row)itrListener.next()).get("OPERATINGSYSTEM"));
			}
			// Reads the client's current rows, with child tables, for the same type names. The
			// `diff` below compares against these.
			final DataObject clientsResourceTypeDO =  ResourceTypeUtil.getResourceTypeDetails(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), mspResourceNames.toArray(new String[mspResourceNames.size()]),	8));
			// Name-to-OSID map of the client's matching types; it is null when the client has none
			// of them.
			Map<String, Long> customResourceTypeIds = ResourceTypeUtil.getResourceTypeIds(clientsResourceTypeDO);
			// Maps the client's OSID to its existing OSCOLORID, so a matched type keeps its colour
			// row key instead of getting a new one.
			Map<Long, Long> resTypeColor = new HashMap<>();
			for (Iterator itr_ResTypeColor = clientsResourceTypeDO.getRows("Ptrx_ResTypeColor"); itr_ResTypeColor.hasNext();) {
				Row rw = (Row) itr_ResTypeColor.next();
				resTypeColor.put((Long) rw.get("OSID"), (Long) rw.get("OSCOLORID"));
			}
			// When no names match, every MSP type keeps its new key holders and is handled as a
			// new type.
			if (customResourceTypeIds != null && !customResourceTypeIds.isEmpty()) {
				
				pushRetrievedPKIntoResourceTypeDO(strippedDataObject, customResourceTypeIds, resTypeColor);
			}
			((WritableDataObject) strippedDataObject).clearOperations(); // clear the WritableDataObject.MODIFY

			// Only the difference between the client's current rows and the prepared MSP rows is
			// passed to `update`. An audit entry is written only when that difference is not
			// empty.
			final DataObject clonedDO = clientsResourceTypeDO.diff(strippedDataObject);
			PersistenceUtil.persistence.update(clonedDO);
			if(!clonedDO.isEmpty()) {
				auditReplicatedResourceTypes(clonedDO);
			}
		}
		/**
		 * For each MSP type whose name already exists in the client org, every related row is
		 * given the client's OSID, and its colour row the client's OSCOLORID. Types with no match
		 * keep the holders set during stripping.
		 */
		private static DataObject pushRetrievedPKIntoResourceTypeDO(final DataObject toBeUpdatedStrippedResourceTypeDO,final Map<String,Long> pkValueWithIdentifier_ResourceSystem, final Map<Long,Long> pkValueWithIdentifier_ResTypeColor) throws DataAccessException{
			
			for(Iterator itr = toBeUpdatedStrippedResourceTypeDO.getRows("Ptrx_ResourceSystem"); itr.hasNext();){
				
				Row currentResourceTypeRow = (Row) itr.next();
				// Example: MSP "Linux" carries a new OSID holder; the client has "Linux" as OSID
				// 42 with colour id 7. All "Linux" rows here become OSID 42, and its colour row
				// becomes OSCOLORID 7.
				Long pkValue = pkValueWithIdentifier_ResourceSystem.get(currentResourceTypeRow.get("OPERATINGSYSTEM"));
				// Not in the client yet, so the holder keys stay and the type is inserted as new.
				if(pkValue == null){
					continue;
				}
				List<String> tableList = toBeUpdatedStrippedResourceTypeDO.getTableNames();
				List<Row> storingRowsReferences = new ArrayList(tableList.size());
				for(String tableName : tableList){ 
	
					 for(Iterator tableItertor = toBeUpdatedStrippedResourceTypeDO.getRows(tableName,currentResourceTypeRow); tableItertor.hasNext();){
							
						 Row temp = (Row) tableItertor.next();
						 storingRowsReferences.add(temp);
						 // If the client type has no colour row, the colour row keeps its new
						 // holder and a new colour row is created under the client's OSID.
						 if (tableName.equals("Ptrx_ResTypeColor")) {
							 Long osColorId = pkValueWithIdentifier_ResTypeColor.get(pkValue);
							if (osColorId != null) {
								temp.set("OSCOLORID", osColorId);
							}
						 }
					}
				}
				
				// As in stripping, rows are collected first and re-keyed afterwards, so the
				// related-row lookup still uses the old OSID.
				for(Row rowReference : storingRowsReferences){
					
					rowReference.set("OSID", pkValue);// set the client org's existing PK
				}
				
			} // iterating the resource type rows
			
			return toBeUpdatedStrippedResourceTypeDO;
		}
		
		/**
		 * Writes one "resource type modified" audit entry per type name found in the diff,
		 * recorded as done by "System" from "localhost".
		 */
		private static void auditReplicatedResourceTypes(final DataObject clonedDO) throws Exception {
			// The names come only from `Ptrx_ResourceSystem` rows in the diff.
			final Map<String, Long> resourceTypeNames = ResourceTypeUtil.getResourceTypeIds(clonedDO);
			
			// A diff that touches only child tables has no `Ptrx_ResourceSystem` table, so
			// `getResourceTypeIds` returns null and nothing is audited.
			if(resourceTypeNames == null) {
				return;
			}
			for(String resorceTypeName : resourceTypeNames.keySet()) {
				PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.ReportUtil.Resource_Type") + " : " + resorceTypeName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost", AuditConstants.resourceTypeModified, I18NUtil.getMsg("java.ResourceType_Added_Replication"));
			}
		}
		
		/**
		 * Runs the full read, without any criteria, inside the MSP org's context. The flag
		 * controls whether the auto logon helper rows are merged in.
		 */
		private static  DataObject getMSPResourceTypeDetails(boolean mergeAutoLogonHelperTableInDO) throws Exception {

			return (DataObject)OrganizationUtil.doThisForGivenOrg(unused -> ResourceTypeUtil.getResourceTypeDetails(null,mergeAutoLogonHelperTableInDO), MSPUtil.getMSPOrgId());
		}

	}

	/**
	 * Null criteria reads every row, giving a name-to-OSID map of all resource types.
	 */
	public static Map<String, Long> getAllResourceTypeIds() throws DataAccessException {
		return getResourceTypeIds((Criteria) null);
	}
	/**
	 * Default and custom lookups build the same criteria on the default name list. They differ
	 * only in the comparator code, 8 here and 9 in `getCustomResourceTypeIds`.
	 */
	public static Map<String, Long> getDefaultResourceTypeIds() throws DataAccessException {
		List<String> defaultResourceTypes = PAMConnector.resourceTypes.getPMPDefaultReourceTypes();
		return getResourceTypeIds(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), defaultResourceTypes.toArray(new String[defaultResourceTypes.size()]),8));
	}

	public static Map<String, Long> getCustomResourceTypeIds() throws DataAccessException {
		List<String> defaultResourceTypes = PAMConnector.resourceTypes.getPMPDefaultReourceTypes();
		return getResourceTypeIds(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), defaultResourceTypes.toArray(new String[defaultResourceTypes.size()]),9));
	}



	
	/**
	 * @return : will return the resource type IDs mapped with it's corresponding value<br>key is resource type name & value is resource type PK
	 * @throws DataAccessException
	 */
	private static Map<String, Long> getResourceTypeIds(Criteria crit) throws DataAccessException {
		// Only OSID and OPERATINGSYSTEM are selected, which is all the map needs.
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceSystem"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
		if(crit!=null ) {
			query.setCriteria(crit);
		}
	
		DataObject dobj = PersistenceHandler.persistence.get(query);
		return getResourceTypeIds(dobj);
	}

	/**
	 * Builds the name-to-OSID map from any data object that holds `Ptrx_ResourceSystem` rows, so
	 * it also works on joined or diffed objects.
	 */
	private static Map<String, Long> getResourceTypeIds(final DataObject dobj) throws DataAccessException {
		
		// A null object and a table-less result both give null, not an empty map, so callers must
		// check for null.
		if (dobj == null || !dobj.containsTable("Ptrx_ResourceSystem")) {
			return null;
		}
		final Map<String, Long> returnData =  new HashMap(dobj.size("Ptrx_ResourceSystem"));
		for (Iterator<Row> itr = dobj.getRows("Ptrx_ResourceSystem"); itr.hasNext();) {
			Row rw = itr.next();
			
			// Example: rows (OSID 5, "Linux") and (OSID 9, "Windows") give {"Linux"=5,
			// "Windows"=9}. If two rows share a name, the later row's OSID replaces the earlier
			// one.
			returnData.put((String) rw.get("OPERATINGSYSTEM"), (Long) rw.get("OSID"));
		}
		return returnData;
	}
	private static DataObject getResourceTypeDetails(Criteria crit) throws DataAccessException {
		return getResourceTypeDetails(crit,false);
	}
	/**
	 * Reads resource type rows together with their prefix, auto logon, colour, router password
	 * reset and label map rows, all joined on OSID. Replication needs this full set of related
	 * rows for each type.
	 */
	private static DataObject getResourceTypeDetails(Criteria crit,boolean mergeAutoLogonHelperTableInDO) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceSystem"));
		// A "*" column with no table selects every column of the base table and of the joined
		// tables.
		query.addSelectColumn(Column.getColumn(null, "*"));
		query.addJoin(new Join("Ptrx_ResourceSystem", "Ptrx_LoginPrefix", new String[]{"OSID"}, new String[]{"OSID"}, 1));
		query.addJoin(new Join("Ptrx_ResourceSystem", "Ptrx_ResTypeAutoLogon", new String[]{"OSID"}, new String[]{"OSID"}, 1));
		query.addJoin(new Join("Ptrx_ResourceSystem", "Ptrx_ResTypeColor", new String[]{"OSID"}, new String[]{"OSID"}, 1));
		query.addJoin(new Join("Ptrx_ResourceSystem", "Ptrx_RouterPwdReset", new String[]{"OSID"}, new String[]{"OSID"}, 1));
		query.addJoin(new Join("Ptrx_ResourceSystem", "Ptrx_TypeLabelMap", new String[]{"OSID"}, new String[]{"OSID"}, 1));
		if(crit!=null ) {
			query.setCriteria(crit);
		}
		// Without the flag, the joined result is returned as read.
		if(!mergeAutoLogonHelperTableInDO) {
			return PersistenceHandler.persistence.get(query);
		}else{
			final DataObject retObj = PersistenceHandler.persistence.get(query);
			// Adds every helper row of the current org, with no filter, so auto logon HELPERID
			// values can be resolved to names in the same object.
			retObj.merge(PersistenceHandler.persistence.get("Ptrx_AutoLogonHelper", (Criteria) null));// merge helper table row
			return retObj;
		}
	}
	/**
	 * Null criteria reads every resource type along with its joined child rows.
	 */
	public static DataObject getAllResourceTypeDetails() throws DataAccessException {
		return getResourceTypeDetails(null);
	}
	/**
	 * Same joined read as `getAllResourceTypeDetails`, filtered by the default name list with
	 * comparator code 8.
	 */
	public static DataObject getDefaultResourceTypeDetails() throws DataAccessException {
		List<String> defaultResourceTypes = PAMConnector.resourceTypes.getPMPDefaultReourceTypes();
		return getResourceTypeDetails(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), defaultResourceTypes.toArray(new String[defaultResourceTypes.size()]),8));
	}

	/**
	 * Reads custom types without merging the auto logon helper rows.
	 */
	public static DataObject getCustomResourceTypeDetails() throws DataAccessException {
		return getCustomResourceTypeDetails(false);
	}
	/**
	 * Returns the details of the resource types that are not among the default resource types.
	 * @return DO with the rows of the resource type tables
	 * @throws DataAccessException
	 */
	private static DataObject getCustomResourceTypeDetails(boolean mergeAutoLogonHelperTableInDO) throws DataAccessException {
		// Same name list as the default lookup, with comparator code 9.
		List<String> defaultResourceTypes = PAMConnector.resourceTypes.getPMPDefaultReourceTypes();
		return getResourceTypeDetails(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), defaultResourceTypes.toArray(new String[defaultResourceTypes.size()]),9),mergeAutoLogonHelperTableInDO);
	}

	/**
	 * Public entry point that reads the MSP org's custom types without helper rows; replication
	 * calls the private form with the flag set to true.
	 */
	public static DataObject getMSPCustomResourceTypeDetails() throws Exception {
		return getMSPCustomResourceTypeDetails(false);
	}
	
	/**
	 * The read runs with the MSP org as the current org, whatever org the caller is in.
	 */
	private static  DataObject getMSPCustomResourceTypeDetails(boolean mergeAutoLogonHelperTableInDO) throws Exception {

		return (DataObject)OrganizationUtil.doThisForGivenOrg(unused -> getCustomResourceTypeDetails(mergeAutoLogonHelperTableInDO), MSPUtil.getMSPOrgId());
	}
	
	/**
	 * Delegates to the `Replication` helper with no helper-row merge, returning every MSP type
	 * with its joined rows.
	 */
	public static  DataObject getMSPResourceTypeDetails() throws Exception {

		return Replication.getMSPResourceTypeDetails(false);
	}

	/**
	 * Makes `resourceType` the only row with ISDEFAULT true. Null, empty or whitespace-only names
	 * leave every row unchanged.
	 */
	public static void updateDefultResourceType(String resourceType) throws DataAccessException{
		
		if(resourceType == null ||resourceType.trim().isEmpty()){
			return;
		}
		
		// The first update has no criteria, so it sets ISDEFAULT to false on every row.
		UpdateQuery update = new UpdateQueryImpl("Ptrx_ResourceSystem");
		update.setUpdateColumn("ISDEFAULT", false);
		PersistenceHandler.persistence.update(update);
		
		// The same query object is reused with a name criterion and a true value. It must run
		// second; in the other order, the clearing update would undo it. If no row has that name,
		// every row ends up false.
		update.setCriteria(new Criteria(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), resourceType, 0));
		update.setUpdateColumn("ISDEFAULT", true);
		PersistenceHandler.persistence.update(update);
	}
	
	
	/**
	 * Groups resource type names into nine fixed category lists. "Unknown" is always excluded, and
	 * unselected types are also excluded when the resource type filter setting is on.
	 */
	public static Map<String, List<String>> getCategorisedResourceTypes() throws DataAccessException {
		List<String> osTypeList = new ArrayList<>();
		List<String> ciscoTypeList = new ArrayList<>();
		List<String> networkTypeList = new ArrayList<>();
		List<String> cloudTypeList = new ArrayList<>();
		List<String> fileTypeList = new ArrayList<>();
		List<String> otherTypeList = new ArrayList<>();
		List<String> dbTypeList = new ArrayList<>();
		List<String> mqTypeList = new ArrayList<>();
		List<String> enterpriseTypeList = new ArrayList<>();
		// A LinkedHashMap keeps the order of the `put` calls below: os, cisco, database, network,
		// cloud, file, mq, enterprise, other.
		Map<String, List<String>> categorisedData = new LinkedHashMap<>();

		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceSystem"));
		// Excludes the "Unknown" row, using comparator code 1.
		Criteria resourceCriteria = new Criteria(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM"),"Unknown",1);
		// With the filter on, only rows whose ISSELECTED is true are kept as well.
		if(MSPUtil.isResourceTypeFilterEnabled()) {
			resourceCriteria = resourceCriteria.and(new Criteria(Column.getColumn("Ptrx_ResourceSystem","ISSELECTED"),true,0));
		}	
		query.setCriteria(resourceCriteria);
		query.addSelectColumn(Column.getColumn(null, "*"));
		DataObject dataObject = PersistenceHandler.persistence.get(query);
		// If no rows match, an empty map is returned, not a map of nine empty lists.
		if (dataObject.containsTable("Ptrx_ResourceSystem")) {
			Iterator itr = dataObject.getRows("Ptrx_ResourceSystem");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				String name = (String) row.get("OPERATINGSYSTEM");
				// Removing Container Category - Kubernetes
				if (name.equals("Kubernetes")) {
					// "Kubernetes" is skipped whatever category it has.
					continue;
				}
				String category = (String) row.get("CATEGORY");
				// A category string outside the nine cases matches no branch, so that type is
				// dropped. For example, CATEGORY "database" adds the name to `dbTypeList`, which
				// is stored under the key "database".
				switch (category) {
					case "os":
						osTypeList.add(name);
						break;
					case "cisco":
						ciscoTypeList.add(name);
						break;
					case "network":
						networkTypeList.add(name);
						break;
					case "cloud":
						cloudTypeList.add(name);
						break;
					case "file":
						fileTypeList.add(name);
						break;
					case "other":
						otherTypeList.add(name);
						break;
					case "database":
						dbTypeList.add(name);
						break;
					case "mq":
						mqTypeList.add(name);
						break;
					case "enterprise":
						enterpriseTypeList.add(name);
						break;
				}
			}
			// All nine keys are added even when their lists are empty.
			categorisedData.put("os", osTypeList);
			categorisedData.put("cisco", ciscoTypeList);
			categorisedData.put("database", dbTypeList);
			categorisedData.put("network", networkTypeList);
			categorisedData.put("cloud", cloudTypeList);
			categorisedData.put("file", fileTypeList);
			categorisedData.put("mq",mqTypeList);
			categorisedData.put("enterprise",enterpriseTypeList);
			categorisedData.put("other", otherTypeList);
		}
		return categorisedData;
	}

	/**
	 * Returns the CATEGORY of the first row whose name matches exactly, or null when none matches.
	 */
	public static String getCategoryByOsName(String osName) throws DataAccessException {
		String category = null;
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceSystem"));
		query.addSelectColumn(Column.getColumn(null, "*"));
		query.setCriteria(
				new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), osName, 0));
		DataObject dataObject = PersistenceHandler.persistence.get(query);
		// Only the first row is read, even if more than one row has this name.
		if (dataObject.containsTable("Ptrx_ResourceSystem")) {
			Row row = dataObject.getFirstRow("Ptrx_ResourceSystem");
			category = (String) row.get("CATEGORY");
		}
		return category;
	}

	/**
	 * Sets CATEGORY on the single type with this OSID.
	 */
	public static void setCategoryToOs(Long osId, String category) throws DataAccessException {
		UpdateQuery query = new UpdateQueryImpl("Ptrx_ResourceSystem");
		query.setUpdateColumn("CATEGORY", category);
		query.setCriteria(
				new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), osId, 0));
		// A failed update is printed and swallowed, so the caller is not told whether the change
		// was saved.
		try {
			PersistenceHandler.persistence.update(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns {osName, osId} from the first row with this SYNCTYPE, or an empty JSON object when
	 * none matches. If several rows share the sync type, which row is first is not fixed by the
	 * query.
	 */
	public static JSONObject getOsDetailsBysyncType(String syncType) throws DataAccessException{
			JSONObject osDetails=new JSONObject();
			DataObject data=PersistenceHandler.persistence.get("Ptrx_ResourceSystem",new Criteria(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE"), syncType, 0));
			if(data.containsTable("Ptrx_ResourceSystem")) {
				Row row=data.getFirstRow("Ptrx_ResourceSystem");
				osDetails.put("osName",row.get("OPERATINGSYSTEM"));
				osDetails.put("osId",row.get("OSID"));
			}
			return osDetails;
		}
	

		/**
		 * Builds an API view keyed by OSID. For each requested type it holds flags, category, the
		 * resource and account attribute names not mapped to that type, the sync type, and its
		 * command set names.
		 */
		public static Map getResourceTypeDetailsApi(JSONArray resTypeNames) throws Exception{

			// Each non-empty name adds a condition with comparator code 12, joined by OR. Null or
			// empty entries are ignored, and if every entry is ignored the criteria stays null.
			Criteria resTypeCrit = null;		
			for (int index=0;index<resTypeNames.length();index++ )
			{
				String filter = resTypeNames.getString(index);
				if(filter!=null && !"".equals(filter))
				{
					if (resTypeCrit == null)
					{
						resTypeCrit = new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"),filter , 12);
					}
					else
					{
						Criteria resTypeCrit1 = new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"),filter , 12);
						resTypeCrit = resTypeCrit.or(resTypeCrit1);
					}
				}
			}

			// A LinkedHashMap keeps the API output in the order `getRows` returns the rows.
			Map allResTypes = new LinkedHashMap();
			final DataObject resTypeDO = PersistenceHandler.getResourceTypeDO();
			final DataObject cmdSetMappingDO = getCmdSetMappingDO();
			final DataObject cmdSetDO = getCmdSetDO();
			// The command set mapping and command set objects are read once, before the loop, and
			// then filtered in memory for each type.
			for (Iterator resTypeIter = resTypeDO.getRows("Ptrx_ResourceSystem", resTypeCrit); resTypeIter.hasNext(); ) {
				Map resType = new LinkedHashMap();
				final Row resSystemRw = (Row)resTypeIter.next();		
				final Long osId = (Long) resSystemRw.get("OSID");

				final String resTypeName = resSystemRw.get("OPERATINGSYSTEM").toString();
				resType.put("OSID", osId.toString());
				resType.put("RESOURCETYPE" , resTypeName);
				resType.put("DEFAULTRESOURCETYPE" , resSystemRw.get("ISDEFAULT").toString());	
				resType.put("ISSYNCSUPPORTED",resSystemRw.get("ISSYNCSUPPORTED").toString());	
				resType.put("ISCERTIFICATE",resSystemRw.get("ISCERTIFICATE").toString());	
				resType.put("CATEGORY",resSystemRw.get("CATEGORY").toString());
				resType.put("ISDEFAULT_SUPPORTED_RESOURCETYPE",resSystemRw.get("ISPMPDEFAULTSUPPORTEDOSTYPE").toString());

				// When CUSTOM_RESOURCE_TYPE holds an OSID, that type's name is looked up and
				// reported. The `(long)` cast widens the Integer so it fits
				// `getResourceType(Long)`.
				Integer customOsId = (Integer) resSystemRw.get("CUSTOM_RESOURCE_TYPE");
				if(customOsId!=null) {
					String customType=ResourceTypeUtil.getResourceType((long) customOsId);
					resType.put("CUSTOMRESOURCETYPE",customType);
				}
				// Starts from every resource label and removes the labels mapped to this type, so
				// the result lists only the labels not mapped to it. Both lists are fetched again
				// for each type.
				ArrayList<String> resourceLabels = ResourceUtils.getResourceLabels(true);
				ArrayList<String> resLabelList = ResourceUtils.getTypeLabels(osId, true);
				for(String label : resLabelList)
					resourceLabels.remove(label);
				// Drops the first ten characters of each remaining label before returning it.
				// "Resource Name" is appended afterwards and is not cut.
				resourceLabels.replaceAll(str -> str.substring(10));
				resourceLabels.add("Resource Name");
				
				// Same subtraction for account labels, with the two account fields appended after
				// the trim.
				ArrayList<String> accountLabels = ResourceUtils.getResourceLabels(false);
				ArrayList<String> accLabelList = ResourceUtils.getTypeLabels(osId, false);
				for(String label : accLabelList)
					accountLabels.remove(label);
				accountLabels.replaceAll(str -> str.substring(10));
				accountLabels.add("User Account");
				accountLabels.add("User Account Password");
				
				resType.put("RESOURCE_ATTRIBUTES", resourceLabels);
				resType.put("ACCOUNT_ATTRIBUTES", accountLabels);
				resType.put("SYNCTYPE",resSystemRw.get("SYNCTYPE").toString());	

				// Gathers the names of the command sets mapped to this OSID; the key is added only
				// when at least one exists.
				ArrayList<String> cmdSetNames = new ArrayList<>();
				for (Iterator cmdSetMapIter = cmdSetMappingDO.getRows("Ptrx_ResourceSystem_CmdSet_Mapping", new Criteria(Column.getColumn("Ptrx_ResourceSystem_CmdSet_Mapping","OSID"),osId,0)); cmdSetMapIter.hasNext(); ) {
					final Row cmdSetMapRw = (Row)cmdSetMapIter.next();
					final Long cmdSetId = (Long) cmdSetMapRw.get("CMDSET_ID");
					// The name is looked up in the command set object read earlier, matching on
					// CMDSET_ID.
					final String cmdName = (String) cmdSetDO.getValue("Ptrx_Command_Set","NAME", new Criteria(Column.getColumn("Ptrx_Command_Set","CMDSET_ID"), cmdSetId,0));
					cmdSetNames.add(cmdName);
				}
				if (! cmdSetNames.isEmpty()) {
					resType.put("COMMAND_SET", cmdSetNames);
				}

				// Keyed by the Long OSID, while the inner map stores OSID as a string.
				allResTypes.put(osId, resType);
			}
			return allResTypes;
		}

		/**
		 * Returns the OPERATINGSYSTEM of the row with this OSID, or an empty string when there is
		 * no match or `osId` is null.
		 */
		public static String getResourceType(Long osId) throws Exception{
			String resType ="";
			DataObject resSysDO =  PersistenceHandler.getObjects("Ptrx_ResourceSystem", new Criteria(new Column("Ptrx_ResourceSystem","OSID"), osId, 0));
			if(resSysDO.containsTable("Ptrx_ResourceSystem")) {
				// This check comes after the query, so it only decides whether the matched row is
				// read.
				if(osId!=null) {
					final Row resSysRow = resSysDO.getFirstRow("Ptrx_ResourceSystem");
					resType =resSysRow.get("OPERATINGSYSTEM").toString();
				}
			}
			return resType;
		}
		/**
		 * Reads every command set mapping row, sorted by OSID ascending.
		 */
		public static DataObject getCmdSetMappingDO(){
			try{
				Table baseTable = new Table("Ptrx_ResourceSystem_CmdSet_Mapping");
				Column selectCol = new Column("Ptrx_ResourceSystem_CmdSet_Mapping","*");
				SortColumn sortcol = new SortColumn("Ptrx_ResourceSystem_CmdSet_Mapping","OSID",true);
				SelectQuery query = new SelectQueryImpl(baseTable);
				query.addSelectColumn(selectCol);
				query.addSortColumn(sortcol);
				return PersistenceHandler.persistence.get(query);
			}catch(Exception e) {
				return null;
			}
		}
		/**
		 * Reads every command set row, sorted by CMDSET_ID ascending. It also returns null on any
		 * failure.
		 */
		public static DataObject getCmdSetDO(){
			try{
				Table baseTable = new Table("Ptrx_Command_Set");
				Column selectCol = new Column("Ptrx_Command_Set","*");
				SortColumn sortcol = new SortColumn("Ptrx_Command_Set","CMDSET_ID",true);
				SelectQuery query = new SelectQueryImpl(baseTable);
				query.addSelectColumn(selectCol);
				query.addSortColumn(sortcol);
				return PersistenceHandler.persistence.get(query);
			}catch(Exception e) {
				return null;
			}
		}		
		/**
		 * Builds the resource type picker as JSON: one object per category with its display name
		 * and its types. Each type is flagged as selected when it equals the preselected type.
		 */
		public static JSONArray getCategorisedResourceTypesAsJSON(boolean isEdit, String resourceId) throws Exception {
			String defaultResourceType = MSPUtil.getDefaultOSType();
			// When editing, the preselected type is the resource's own type, not the org default.
			// `resourceId` must then be a non-null string that `Long.parseLong` can read.
			if(isEdit) {
				if(resourceId == null) {
					throw new NullPointerException("Resource Id is Null in getCategorisedResourceTypesAsJSON");
				}
				defaultResourceType = PersistenceHandler.getOSType(Long.parseLong(resourceId));
			}
			Map<String, List<String>> resourceTypeMap = getCategorisedResourceTypes();
			JSONArray categoryArray = new JSONArray();
			// Categories appear in the order fixed by `getCategorisedResourceTypes`.
			for (String category : resourceTypeMap.keySet()) {
				//File category is skipped when a resource id is given
				if(resourceId != null && "file".equals(category)) {
					// Applies whenever a resource id is passed, in edit mode or not.
					continue;
				}
				org.json.JSONObject categoryObject = new org.json.JSONObject();
				// The display name comes from `GeneralConstants.RESOURCETYPEDISPLAY`, looked up by
				// category key.
				categoryObject.put("name", GeneralConstants.RESOURCETYPEDISPLAY.get(category));
				JSONArray typesArray = new JSONArray();
				for (String type : resourceTypeMap.get(category)) {
					org.json.JSONObject typeObject = new org.json.JSONObject();
					typeObject.put("value", type);
					// Marks the current resource type as selected
					if (defaultResourceType.equals(type)) {
						// At most one name can match, since names within a category list come from
						// OPERATINGSYSTEM values.
						typeObject.put("selected", true);
					} else {
						typeObject.put("selected", false);
					}
					typesArray.put(typeObject);
				}
				categoryObject.put("types", typesArray);
				categoryArray.put(categoryObject);
			}
			return categoryArray;
		}

	/**
	 * Same as `getOsDetailsBysyncType`, but only rows whose default-supported flag is true are
	 * considered. An empty JSON object is returned when no default type has this sync type.
	 */
	public static JSONObject getDefaultOsDetailsBysyncType(String syncType) throws DataAccessException{
		JSONObject osDetails=new JSONObject();
		Criteria criteria=new Criteria(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE"), syncType, 0);
		criteria=criteria.and(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "ISPMPDEFAULTSUPPORTEDOSTYPE"), true, 0));
		DataObject data=PersistenceHandler.persistence.get("Ptrx_ResourceSystem",criteria);
		if(data.containsTable("Ptrx_ResourceSystem")) {
			Row row=data.getFirstRow("Ptrx_ResourceSystem");
			osDetails.put("osName",row.get("OPERATINGSYSTEM"));
			osDetails.put("osId",row.get("OSID"));
		}
		return osDetails;
	}
}
