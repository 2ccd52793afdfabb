/*
 * Gathers a one-off usage snapshot and writes it to the log. The snapshot covers license and
 * active admin counts, user and group counts, roles with member counts, File Store resources and
 * their accounts, static and dynamic resource groups, password policies, live-feed audit types,
 * audit purge settings and integrity status. createUsagesLog schedules this work once, one second
 * later, on a single-thread executor shared by the class, so the caller returns at once. The two
 * static query helpers feed that task. Any failure inside the task is logged at INFO and skips the
 * rest of the snapshot.
 */
package com.adventnet.passtrix.usages;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.json.simple.JSONObject;

public class Usages {
	
	private static final Logger LOGGER = Logger.getLogger(Usages.class.getName());
	/**
	 * Created once when the class loads, with one thread; each call to createUsagesLog queues
	 * another run on it, and runs never overlap.
	 */
	static final ScheduledExecutorService SCHEDULER;
	static {
		SCHEDULER = PasstrixliteUtil.getThreadsApi().getScheduledExecutor(1, "Usages_Log");
	}
	
	/**
	 *Logs usage details at the time slot of product start.
	 */
	public static void createUsagesLog(){		
		// This outer catch only covers failures of schedule itself, such as a rejected task;
		// errors inside the task are handled by the inner catch.
		try {
			SCHEDULER.schedule(() -> {
				try {
					LOGGER.log(Level.INFO, "********** Usages Log Start **********");
					
					int adminCountBasedOnLicense = PMPLicenseUtil.getLicenseAdminCount();
					LOGGER.log(Level.INFO, "adminCountBasedOnLicense = "+adminCountBasedOnLicense);
					
					int activeAdminCount = PMPUserUtil.getAdminCount();
					LOGGER.log(Level.INFO, "activeAdminCount = "+activeAdminCount);
					
					long UsersCount = PMPReportUtils.getPmpUserIds().size(); 
					LOGGER.log(Level.INFO, "UsersCount = "+UsersCount);
					
					long userGroupCount = PMPUtils.getUserGroupCount();
					LOGGER.log(Level.INFO, "userGroupCount = "+userGroupCount);
					
					List<Map<Long,String[]>> roles = RoleUtil.getUserRoleNames();
					// The role list is read by position: index 1 holds admin-type roles and index
					// 0 user-type roles, keyed by id, with element 0 of each array used as the
					// display name.
					Map<Long,String[]> adminTypeRoles = roles.get(1);
					Map<Long,String[]> userTypeRoles = roles.get(0);
					StringBuilder roleNames = new StringBuilder();
					if(!adminTypeRoles.isEmpty()){
						for (Entry<Long, String[]> role :adminTypeRoles.entrySet()) {
							// Names are joined with a trailing comma, so roles A and B log as
							// "A,B,".
							roleNames.append(role.getValue()[0]).append(",");
						}
					}
					if(!userTypeRoles.isEmpty()){
						for (Entry<Long, String[]> role :userTypeRoles.entrySet()) {
							roleNames.append(role.getValue()[0]).append(",");
						}
					}
					LOGGER.log(Level.INFO, "Available Roles : "+roleNames);
					LinkedHashMap<String, Integer> roleToUserCountMap = new LinkedHashMap<>();
					String allRoles = "";
					String roleAndItsCount ="";
					for (Map<Long, String []> roleMap : roles) {
						for (Entry<Long, String[]> roleEntry : roleMap.entrySet()) {
							// Element 1 of the array is the name used to look up members when
							// present; single-element entries are counted as "Password User".
							String RoleName = roleEntry.getValue().length > 1 ? roleEntry.getValue()[1] : "Password User";
							Map<Long, String[]> usersInParticularRole = PMPUserUtil.getUsersWithRole(RoleName);
							roleToUserCountMap.put(RoleName, usersInParticularRole.keySet().size());
							allRoles = allRoles + RoleName +", ";
							roleAndItsCount = roleAndItsCount+"count of role " + RoleName + " = " +
									usersInParticularRole.keySet().size() +"\n" ;
							
						}
					}
					LOGGER.log(Level.INFO, "roles = " +allRoles);
					LOGGER.log(Level.INFO, roleAndItsCount);
					
					Hashtable<String, String> resourceDetails = PMPReportUtils.getAllResourceDetails();
					// The table is treated as five keys per resource, indexed from 0, so integer
					// division gives the resource count: 15 keys give 3 resources, checked as
					// resType0 to resType2.
					long countOfAllResources = resourceDetails.keySet().size()/5;
					LOGGER.log(Level.INFO, "countOfAllResources = "+countOfAllResources);
					ArrayList<Long> resourcesWithResTypeAsFileStore = new ArrayList<Long>();
					for(int i = 0; i< countOfAllResources; i++){
						String resTypeKey = "resType"+i;
						String resIdKey = "resId"+i;
						// Indices without a resType key are skipped; a resId that Long.valueOf
						// cannot parse throws and ends the snapshot.
						if(resourceDetails.containsKey(resTypeKey) && 
								resourceDetails.get(resTypeKey).equals("File Store")){
							resourcesWithResTypeAsFileStore.add(Long.valueOf(resourceDetails.get(resIdKey)));
						}
					}
					LOGGER.log(Level.INFO,"resourcesWithResTypeAsFileStore = "+ resourcesWithResTypeAsFileStore.size());
					ArrayList<Long> fileStoreAcc = getAllAccountIdsRelatedToResourceIds(
							resourcesWithResTypeAsFileStore.stream().mapToLong(Long::longValue).toArray());
					long countOfFileStoreAcc = fileStoreAcc.size();
					LOGGER.log(Level.INFO,"accountsWithResTypeAsFileStore = "+ countOfFileStoreAcc);
					
					ArrayList<JSONObject> resourceGroupIdsAndType = PMPReportUtils.getPmpResourceGroupIds(true);
					long countOfResourceGroup = resourceGroupIdsAndType.size();
					HashMap<String, Long> groupIdAndTypeJSON;
					Long groupType;
					Long countOfStaticResourceGroup = (long) 0;
					Long countOfDynamicResourceGroup = (long) 0;
					for(JSONObject groupIdAndType : resourceGroupIdsAndType) {
						// json-simple's JSONObject is a raw HashMap, which lets it be read as
						// String-to-Long; a missing GROUPTYPE would unbox null and throw.
						groupIdAndTypeJSON = groupIdAndType;
						groupType = groupIdAndTypeJSON.get("GROUPTYPE");
						// Type 1 counts as static and type 2 as dynamic; any other type appears
						// only in the total group count.
						if(groupType == 1) {
							countOfStaticResourceGroup ++;
						}
						else if(groupType == 2) {
							countOfDynamicResourceGroup ++;
						}
					}
					LOGGER.log(Level.INFO,"countOfResourceGroup = " +countOfResourceGroup);
					LOGGER.log(Level.INFO,"countOfStaticResourceGroup = "+ countOfStaticResourceGroup);
					LOGGER.log(Level.INFO,"countOfDynamicResourceGroup = "+ countOfDynamicResourceGroup);
					
					int countOfPasswordPolicies = PersistenceHandler.getCustomRuleName().size();	
					LOGGER.log(Level.INFO,"countOfPasswordPolicies = "+ countOfPasswordPolicies);
					
					long countOfLiveFeedOperationTypes = getFeedLiveAuditOperationTypes().size();
					LOGGER.log(Level.INFO, "countOfLiveFeedOperationTypes = "+countOfLiveFeedOperationTypes);
					
					Hashtable<String, String> auditPurgeDetails = PMPReportUtils.getAuditPurgeForReport();
					// An empty purge table logs three fixed "not purged" lines; otherwise one line
					// is logged per configured audit type with its purge days.
					if(auditPurgeDetails.size() == 0) {
						LOGGER.log(Level.INFO, "Resource audit record is not purged");
						LOGGER.log(Level.INFO, "User audit record is not purged");
						LOGGER.log(Level.INFO, "Task audit record is not purged");
					}else {
						for(String auditType : auditPurgeDetails.keySet()) {
							String purgeDays = auditPurgeDetails.get(auditType);
							LOGGER.log(Level.INFO, "auditType = "+auditType +" --> purge days = "+purgeDays);
						}
					}
					
					boolean passwordIntegrityStatus = PMPReportUtils.getIntegrityCheckStatus();
					LOGGER.log(Level.INFO, "passwordIntegrityStatus = "+passwordIntegrityStatus);
					// The closing line repeats the start banner text, so each snapshot sits
					// between two identical lines.
					LOGGER.log(Level.INFO, "********** Usages Log Start **********");
					
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Error while logging usages log start banner", e);
				}
			}, 1, TimeUnit.SECONDS);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage(), exception);
		}
	}
	
	/**
	 * Returning accountIds related to that particular AccountType
	 * @param resourceIdArray - Ex : Ptrx_Account resource type is "File Store" then pass the resource type Ids here
	 * @return - Account Ids related to the resourceTypeIdArray
	 * @operation - 
	 * 1. Get details from Ptrx_Account with resourceId as "resourceIdArray"
	 * 2. Add each accountID to an ArrayList and return ArrayList
	 * @throws Exception
	 */
	public static ArrayList<Long> getAllAccountIdsRelatedToResourceIds(long[] resourceIdArray) throws Exception {
		
		// Collects one ACCOUNTID per Ptrx_Account row whose RESOURCEID is in the given array, in
		// the order the rows come back.
		ArrayList<Long> accountIdRelatedToResourceIds = new ArrayList<Long>();
		// 8 = IN comparator
		Criteria criteria = new Criteria(new Column("Ptrx_Account", "RESOURCEID"), resourceIdArray, 8);
		// Whole rows are fetched even though only ACCOUNTID is read from each one.
		DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Account", criteria);
		Iterator<Row> itr = dataObject.getRows("Ptrx_Account");
		while(itr.hasNext()){
			Row row = itr.next();
			Long accountId = row.getLong("ACCOUNTID");
			accountIdRelatedToResourceIds.add(accountId);
		}
		return accountIdRelatedToResourceIds;
	}
	
	/**
	 * Get Feed Live Audit Operation Type
	 * @return
	 * @throws DataAccessException
	 */
	public static ArrayList<Long> getFeedLiveAuditOperationTypes() throws DataAccessException{
	    
		// Returns the CONF_ID of every Ptrx_AuditConfiguration row whose ISAUDITSFEED is true; the
		// usage snapshot logs only the size of this list.
		ArrayList<Long> feedLiveOperationTypes=new ArrayList<Long>();
	    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_AuditConfiguration"));
	    selectQuery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"));
	    selectQuery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "ISAUDITSFEED"));
	    // 0 = EQUAL comparator
	    Criteria criteria = new Criteria(Column.getColumn("Ptrx_AuditConfiguration","ISAUDITSFEED"), true, 0);
	    selectQuery.setCriteria(criteria);
	    DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
	    // An empty result skips row reading, so the method returns an empty list instead of
	    // failing.
	    if (!dataObject.isEmpty()) {
	        Iterator<Row> itr = dataObject.getRows("Ptrx_AuditConfiguration");
	        while (itr.hasNext()) {
	            Row row = itr.next();
	            Long confId = row.getLong("CONF_ID");
	            feedLiveOperationTypes.add(confId);
	        }
	    }
	    return feedLiveOperationTypes;
	}
}
