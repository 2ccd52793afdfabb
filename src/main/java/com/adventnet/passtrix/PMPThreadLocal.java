/*
 * Holds per-thread request context for organization-aware handling: the organization id, the
 * client and MSP flags, a filter-skip flag, the manager query level, tree-state folders, a batch
 * fallback runner, and two free-form maps. Each value sits in its own ThreadLocal, so requests
 * running on different threads never see each other's values. A reused thread keeps whatever was
 * set until it is removed, so clearClientThreadSettings must run at the end of each unit of work.
 * getAllOrgSettingsThread and setAllOrgSettingsFromThread copy the values into a map and back, so
 * work handed to another thread carries the same context; both do nothing unless
 * MSPUtil.isMSPEnabled is set.
 */
package com.adventnet.passtrix;

import com.adventnet.passtrix.dto.BatchFallbackRunner;

import java.util.HashMap;
import java.util.Map;

public class PMPThreadLocal {
	
	// Org Based Settings
	private static ThreadLocal<String> isClientCall = new ThreadLocal<String>();
	private static ThreadLocal<String> organizationId = new ThreadLocal<String>();
	private static ThreadLocal<String> isMSPUser = new ThreadLocal<String>();
	private static ThreadLocal<String> isMSPAdmin = new ThreadLocal<String>();
	private static ThreadLocal<String> skipOrganizationFilter = new ThreadLocal<String>();
	private static ThreadLocal<String> customString = new ThreadLocal<String>();
	private static ThreadLocal<String> treeStateFolders = new ThreadLocal<String>();
	/**
	 * Never read back as null: getMspManagerQueryLevel turns an unset value into ALL.
	 */
	private static ThreadLocal<MSPConstants.MSPManagerQueryLevel> mspManagerQueryLevel = new ThreadLocal<>();
	/**
	 * The map is stored by reference, so anyone holding it, including a snapshot from
	 * getAllOrgSettingsThread, sees later puts and removes.
	 */
	private static ThreadLocal<HashMap<String, String>> customVariables = new ThreadLocal<HashMap<String, String>>();
	private static ThreadLocal<BatchFallbackRunner> batchFallBackRunner = new ThreadLocal<>();
	private static ThreadLocal<HashMap<String, Object>> customObjects = new ThreadLocal<>();
	
	public static void setIsClientCall(String flag) {
		isClientCall.set(flag);
	}
	
	public static String getIsClientCall() {
		return isClientCall.get();
	}
	
	public static void setOrganization(String orgId) {
		organizationId.set(orgId);
	}
	
	public static String getOrganization() {
		return organizationId.get();
	}
	
	public static void setIsMSPAdmin(String mspAdminValue) {
		isMSPAdmin.set(mspAdminValue);
	}
	
	public static String getIsMSPAdmin() {
		return isMSPAdmin.get();
	}
	
	public static void setIsMSPUser(String mspUserVal) {
		isMSPUser.set(mspUserVal);
	}
	
	public static String getIsMSPUser() {
		return isMSPUser.get();
	}
	
	public static void setSkipOrganizationFilter(String flag) {
		skipOrganizationFilter.set(flag);
	}
	
	public static String getSkipOrganizationFilter() {
		return skipOrganizationFilter.get();
	}
	
	public static void setCustomString(String custStr) {
		customString.set(custStr);
	}
	
	public static String getCustomString() {
		return customString.get();
	}
	
	public static void setCustomVariables(HashMap<String, String> customVariableMap) {
		customVariables.set(customVariableMap);
	}
	
	public static HashMap<String, String> getCustomVariables() {
		return customVariables.get();
	}
	
	/**
	 * Creates the map on the first put. For an existing map the final set stores the same
	 * reference again, which changes nothing.
	 */
	public static void setCustomVariablesElement(String key, String value) {
		HashMap<String, String> customVariableMap = customVariables.get();
		if(customVariableMap == null) {
			customVariableMap = new HashMap<String, String>();
		}
		customVariableMap.put(key, value);
		setCustomVariables(customVariableMap);
	}
	
	/**
	 * Returns null both when no map exists and when the key is absent, so callers cannot tell the
	 * two cases apart.
	 */
	public static String getCustomVariablesElement(String key) {
		HashMap<String, String> cust = getCustomVariables();
		return cust != null ? cust.getOrDefault(key, null) : null;
	}
	
	public static void setTreeStateFolders(String flag) {
		treeStateFolders.set(flag); 
	}

	public static String getTreeStateFolders() {
	return treeStateFolders.get();
	}
	
	/**
	 * Does nothing when no map is set. An emptied map is kept rather than removed.
	 */
	public static void removeCustomVariablesElement(String key) {
		HashMap<String, String> customVariableMap = customVariables.get();
		if(customVariableMap != null) {
			customVariableMap.remove(key);
		}
	}
	
	public static void setBatchFallBackRunner(BatchFallbackRunner batchFallbackRunner) {
		batchFallBackRunner.set(batchFallbackRunner);
	}
	
	public static BatchFallbackRunner getBatchFallbackRunner() {
		return batchFallBackRunner.get();
	}
	
	/**
	 * Removes all eleven values. The single-value clear methods below leave the others in place,
	 * so only this one fully resets a reused thread.
	 */
	public static void clearClientThreadSettings() {
		isClientCall.remove();
		organizationId.remove();
		isMSPUser.remove();
		isMSPAdmin.remove();
		skipOrganizationFilter.remove();
		mspManagerQueryLevel.remove();
		customString.remove();
		customVariables.remove();
		customObjects.remove();
		treeStateFolders.remove();
		batchFallBackRunner.remove();
	}
	
	public static void clearOrgIdFromThread() {
		organizationId.remove();
	}
	
	public static void clearCustomStingFromThread() {
		customString.remove();
	}
	
	public static void clearCustomVariablesFromThread() {
		customVariables.remove();
	}
	
	/**
	 * An unset or cleared level reads as ALL, so callers never handle null.
	 */
	public static MSPConstants.MSPManagerQueryLevel getMspManagerQueryLevel() {
		MSPConstants.MSPManagerQueryLevel level = mspManagerQueryLevel.get();
		return level==null?MSPConstants.MSPManagerQueryLevel.ALL:level;
	}
	
	public static void setMspManagerQueryLevel(MSPConstants.MSPManagerQueryLevel mspManagerQueryLevel) {
		PMPThreadLocal.mspManagerQueryLevel.set(mspManagerQueryLevel);
	}
	
	public static void setCustomObjects(HashMap<String, Object> customObjectsMap) {
		customObjects.set(customObjectsMap);
	}
	
	public static HashMap<String, Object> getCustomObjects() {
		return customObjects.get();
	}
	
	public static void clearCustomObjectsFromThread() {
		customObjects.remove();
	}
	
	public static Object getCustomObjectElement(String key) {
		HashMap<String, Object> cust = getCustomObjects();
		return cust != null ? cust.getOrDefault(key, null) : null;
	}
	
	/**
	 * Same lazy creation as setCustomVariablesElement, applied to the object map.
	 */
	public static void setCustomObjectsElement(String key, Object value) {
		HashMap<String, Object> customObjectsMap = customObjects.get();
		if(customObjectsMap == null) {
			customObjectsMap = new HashMap<String, Object>();
		}
		customObjectsMap.put(key, value);
		setCustomObjects(customObjectsMap);
	}
	
	/**
	 * Fixed keys pair with those read by setAllOrgSettingsFromThread. The two maps and the runner
	 * are put as references, not copies, so both threads share them. When disabled the result is
	 * empty. MSPMANAGERQUERYLEVEL is never null because of the getter's ALL default.
	 */
	public static Map<String, Object> getAllOrgSettingsThread() {
		Map<String, Object> orgThreadProps = new HashMap<String, Object>();
		if(MSPUtil.isMSPEnabled) {
			orgThreadProps.put("ORGID", PMPThreadLocal.getOrganization());
			orgThreadProps.put("ISCLIENTCALL", PMPThreadLocal.getIsClientCall());
			orgThreadProps.put("ISMSPUSER", PMPThreadLocal.getIsMSPUser());
			orgThreadProps.put("ISMSPADMIN", PMPThreadLocal.getIsMSPAdmin());
			orgThreadProps.put("ISSKIPFILTER", PMPThreadLocal.getSkipOrganizationFilter());
			orgThreadProps.put("CUSTOMSTRING", PMPThreadLocal.getCustomString());
			orgThreadProps.put("TREESTATEFOLDERS", PMPThreadLocal.getTreeStateFolders());
			orgThreadProps.put("MSPMANAGERQUERYLEVEL", PMPThreadLocal.getMspManagerQueryLevel());
			orgThreadProps.put("CUSTOMVARIABLES", PMPThreadLocal.getCustomVariables());
			orgThreadProps.put("BATCHFALLBACKRUNNER", PMPThreadLocal.getBatchFallbackRunner());
			orgThreadProps.put("CUSTOMOBJECTS", PMPThreadLocal.getCustomObjects());
		}
		return orgThreadProps;
	}
	
	/**
	 * Run on the receiving thread. Null entries are skipped, so a map without ORGID leaves that
	 * thread's current organization in place rather than clearing it. A value of the wrong type
	 * under a key raises ClassCastException.
	 */
	public static void setAllOrgSettingsFromThread(Map<String, Object> orgThreadProps) {
		if(MSPUtil.isMSPEnabled) {
			String orgId = (String)orgThreadProps.get("ORGID");
			String isClientCall = (String)orgThreadProps.get("ISCLIENTCALL");
			String isMspUser = (String)orgThreadProps.get("ISMSPUSER");
			String isMspAdmin = (String)orgThreadProps.get("ISMSPADMIN");
			String isSkipFilter = (String)orgThreadProps.get("ISSKIPFILTER");
			String customStr = (String)orgThreadProps.get("CUSTOMSTRING");
			String treeStateFolders = (String)orgThreadProps.get("TREESTATEFOLDERS");
			MSPConstants.MSPManagerQueryLevel mspManagerQueryLevel = (MSPConstants.MSPManagerQueryLevel)orgThreadProps.get("MSPMANAGERQUERYLEVEL");
			HashMap<String, String> customVariables = (HashMap<String, String>)orgThreadProps.get("CUSTOMVARIABLES");
			BatchFallbackRunner batchFallbackRunner =(BatchFallbackRunner)orgThreadProps.get("BATCHFALLBACKRUNNER");
			HashMap<String, Object> customObjects = (HashMap<String, Object>)orgThreadProps.get("CUSTOMOBJECTS");
			
			if(orgId != null) {
				PMPThreadLocal.setOrganization(orgId);
			}
			if(isClientCall != null) {
				PMPThreadLocal.setIsClientCall(isClientCall);
			}
			if(isMspUser != null) {
				PMPThreadLocal.setIsMSPUser(isMspUser);
			}
			if(isMspAdmin != null) {
				PMPThreadLocal.setIsMSPAdmin(isMspAdmin);
			}
			if(isSkipFilter != null) {
				PMPThreadLocal.setSkipOrganizationFilter(isSkipFilter);
			}
			if(customStr != null) {
				PMPThreadLocal.setCustomString(customStr);
			}
			if(treeStateFolders != null) {
				PMPThreadLocal.setTreeStateFolders(treeStateFolders);
			}
			if(mspManagerQueryLevel != null) {
				PMPThreadLocal.setMspManagerQueryLevel(mspManagerQueryLevel);
			}
			if(customVariables != null) {
				PMPThreadLocal.setCustomVariables(customVariables);
			}
			if(batchFallbackRunner != null) {
				PMPThreadLocal.setBatchFallBackRunner(batchFallbackRunner);
			}
			if(customObjects != null) {
				PMPThreadLocal.setCustomObjects(customObjects);
			}
		}
	}
}
