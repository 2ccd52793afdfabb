/*
 * Defines a contract in which every method has a default body, so an implementing class overrides
 * only the operations it supports and callers get a fixed fallback from the rest. The fallbacks
 * are not uniform: some methods return null, others false, true, zero, an empty string, or an
 * empty collection, array or JSONObject, so callers must know each method's default before they
 * dereference its result. Three audit message strings are looked up through I18NUtil once, when
 * the interface is initialized. The interface keeps no state and requires no order of calls.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.toremote.gateway.client.SessionInformation;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * A class can implement this with no overrides at all and still compile, in which case every call
 * below yields its default.
 */
public interface AMPAccessInterface {
	
	/**
	 * Interface fields are implicitly public static final, so getMsg runs once at interface
	 * initialization and the stored string is not recomputed later.
	 */
	static final String CONNECTION_MODIFIED = I18NUtil.getMsg("java.AuditConstants.amp_Connection_Modified");
	static final String CONNECTION_ADDED = I18NUtil.getMsg("java.AuditConstants.amp_Connection_Added");
	static final String IMPORT_CONNECTION_FAILED = I18NUtil.getMsg("amp.audit_operation_type.importConnectionFailed");

	/**
	 * Void defaults do nothing, so a caller that counts on a side effect such as an update or an
	 * audit entry sees none unless an implementation overrides it.
	 */
	default void updateConnectionDetails(Long resId, String connectionType) throws Exception {};

	default void connectionAudit(String sysName, String accName, String userName, String userIPAddress,
			String auditMessage, String reason) throws Exception {};

	default void addConnectionTypeUserMapSelectQuery(SelectQuery selectQuery, Long userID, String innerTable, String outerTable) throws Exception {};

	/**
	 * A new empty Properties is created on each call, so callers need no null check and changes to
	 * it touch no shared object.
	 */
	default Properties getGateWaySettingsRestApi() throws Exception {
		return new Properties();
	};

	/**
	 * The three overloads differ only in parameter types and order: (Long, String, Long), (Long,
	 * String) and (Long, Long, String). Each returns null by default.
	 */
	default JSONObject getConnectionAdvSettingsJSON(Long resourceId, String protocol, Long accountID) throws Exception {
		return null;
	}
	default JSONObject getConnectionAdvSettingsJSON(Long resourceId, String isAdvSettingsDisabled) throws Exception {
		return null;
	};

	default JSONObject getConnectionAdvSettingsJSON(Long resourceID, Long accountID, String protocol) throws Exception {
		return null;
	};

	/**
	 * Returns null rather than an empty map, so callers must null-check before reading entries.
	 */
	default Map<String, String> getRemoteAppDetails(Long remoteAppId) throws Exception {
		return null;
	};

	default boolean addConnectionTypeForUser(String[] connectionTypeName, long loginId) throws Exception {
		return false;
	};

	/**
	 * Returns null, not an empty list, whatever the value of fetchNameAlone.
	 */
	default ArrayList<String> getUserBasedConnectionTypesNames(Long LoginId, boolean fetchNameAlone)
			throws Exception {
		return null;
	};

	default void removeNotification(Long notificationID) throws Exception {};

	default String getConnectionType(Long resourceId) throws Exception {
		return null;
	};

	default Long getConnectionTypeId(String type) {
		return null;
	};

	default String getConnectionTypeName(Long connectionID) throws Exception {
		return null;
	};

	/**
	 * The only boolean check here that defaults to true, so the count check passes when it is not
	 * overridden.
	 */
	default boolean isVaildConnCount() throws Exception {
		return true;
	};

	/**
	 * A LinkedHashMap keeps insertion order for overriding code. The default is a new, empty map.
	 */
	default LinkedHashMap<String, Integer> getConnectionTypeMap() throws Exception {
		return new LinkedHashMap<>();
	};

	default void updatePrivateConnectionDetails(Long resId, Long accountId) throws Exception {};

	default void deletePrivateConnectionDetails(Long resourceId, Long accId) throws Exception {};

	default List<Long> getManageResourceIds() throws Exception {
		return null;
	};

	/**
	 * Returns a Boolean, and the literal false is autoboxed to Boolean.FALSE.
	 */
	default Boolean isPrivateConnection(Long accountId) throws Exception {
		return false;
	};

	default Boolean isOwnedConnection(Long accountId) throws Exception {
		return false;
	};

	default Boolean isPrivateConnectionForUser(Long resourceId, Long userId) throws Exception {
		return false;
	};

	default void revokeSharePermission() throws Exception {
		
	};

	/**
	 * Returns null rather than an empty map, unlike isConnectionTypeRoleMap below.
	 */
	default HashMap<String, Long[]> isConnectionGroupAccesible(Long loginId, Long[] connGrpIdArr) {
		return null;
	};

	default void replicateOwnerPrivateConn() throws Exception {

	};

	default JSONObject getAMPConnectionTypes() throws Exception {
		return null;
	};

	default void addConnectionDetails(Long ConnectionId, String oldConnectionTypeName) throws Exception {};
	
	/**
	 * A call such as addSharedRemoteAppList(null) fails to compile, because it is ambiguous
	 * between this String[] overload and the Long[] overload.
	 */
	default Long addSharedRemoteAppList(String[] remoteAppIdString) throws Exception
	{
		return null;
	};

	default Long addSharedRemoteAppList(Long[] remoteAppIdLong) throws Exception
	{
		return null;
	};

	default JSONObject getRemoteAppMappingTableDetails(String searchWord)
	{
		return null;
	};

	/**
	 * Returns a fresh empty JSONObject, so callers can read keys without a null check. The
	 * getSharedRemoteApp overloads follow the same pattern.
	 */
	default JSONObject getRemoteAppModelForResource(Long loginId) throws Exception
	{
		return new JSONObject();
	};

	default boolean isRemoteAppListExist(Long sharedRemoteAppListId)
	{

		return false;
	};

	default JSONObject getSharedRemoteApp(Long loginId,Long resourceId) throws Exception
	{

		return new JSONObject();
	};

	default JSONObject getSharedRemoteApp(Long loginId, Long resourceId, String appPermission) throws Exception
	{
		return new JSONObject();
	};

	/**
	 * Returns 0L boxed, so the default reports no allowed users rather than null.
	 */
	default Long getAllowedConnectionUserCount()
	{
		return 0L;
	};

	default HashMap<Long,Boolean> isConnectionTypeRoleMap()
	{
		return new HashMap<>();
	};

	default boolean isConnectionTypeRole(Long roleId)
	{
		return false;
	};

	default JSONObject getSharedRemoteAppForDomainAuthentication(Long userId, Long accountId) throws Exception {
		return new JSONObject();
	};

	default JSONObject getSharedRemoteAppForDomainAuthentication(Long loginId, Long resourceId, String accessPermission) throws Exception {
		return new JSONObject();
	};

	default boolean isFileTransferAllowed(Long resourceId){
		return false;
	};

	default boolean isAdvancedSettingAllowed(Long resourceId){
		return false;
	};

	default boolean isRemoteAppAllowed(Long loginId){
		return false;
	};

	default void removeRemoteAppShareForUser(Long loginId){

	};

	default boolean isRemoteAppAllowedForRole(Long roleId){
		return false;
	};

	default void removeRemoteAppShareForRoleUsers(Long roleId){
	};

	/**
	 * Returns a zero-length array, so loops over it simply do not run.
	 */
	default String[] getConnectionTypeRoleCategoryName() {
		return new String[0];
	};

	default boolean isRemoteAppFeatureUsed() throws Exception {
		return false;
	}

	default void updateGatewayAttr(Map<String, String> attrMap) throws Exception {
	}
	
	default boolean doesCommandsGroupExist() {
		return false;
	}

	default JSONObject getCommandsForHandshakeParam (Long resourceId,Long accountId,String protocol) {
		return new JSONObject();
	}
	
	default JSONObject getLevelComputedCommands(Long userId, Long resourceId , String protocol) {
		return new JSONObject();
	}

	/**
	 * resourceId is a primitive long, so passing a null Long throws a NullPointerException during
	 * unboxing, before this method runs.
	 */
	default boolean isCommandControlConfigured(Long userId, long resourceId, String protocol)
	{
		return false;
	}
	
	default ArrayList<String> getCommandGroupsForAccountAsStringArray(Long resourceId) {
		return new ArrayList<String>();
	}
	
	default void updateCommandGroupIdsForAccountInDO(ArrayList<String> commandGroupIdsForAccount, Row accRow, DataObject dataObject) {
		
	}
	
	default ArrayList<String> getCommandGroupsForResourceAsStringArray(Long accountId) {
		return new ArrayList<>();
	}
	
	default void updateCommandGroupIdsForResourceInDO(ArrayList<String> commandGroupIdsForResource, Row resRow, DataObject dataObject) {
		
	}

	default void PrepopulateAMPTables() throws Exception {

	}
	
	/**
	 * Defaults to false, so every command is reported as not allowed unless an implementation
	 * overrides this.
	 */
	default boolean isCommandAllowed(String commandName, SessionInformation sessionInformation) {
		return false;
	}

	default String getConnectionProtocol(Long accountId) throws Exception {
		return null;
	}

	default Boolean isHttpsGatewayServerRunning(){
		return false;
	}
	default Set<String> getValidRemoteAppIds(String[] appIdsString, Long accountId) throws Exception {
		return new HashSet<>();
	}

	default boolean isRemoteAppAssociated(Long resourceId) throws Exception{
		return false;
	}

	/**
	 * ID is a primitive long, so the same unboxing rule applies to a null Long argument. The
	 * request is ignored by default.
	 */
	default boolean handleApproveRejectStatusOfDelete(long ID,boolean imArtStatus,HttpServletRequest request){
		return false;
	}

	default boolean isResourceUrlConfiguredForResource(Long resourceId) {
		return false;
	}

	default SelectQuery getActiveSessionQuery() {
		return null;
	}

	/**
	 * Returns an empty string, while getWebsiteRecordedSessionTableName below returns null, so the
	 * two need different checks.
	 */
	default String getEnabledAppName(){
		return "";
	}

	default String getWebsiteRecordedSessionTableName(){
		return null;
	}

	default void uploadAutoLogonFile(File fileToUpload, long auditID){
	};

	default boolean isGatewaySessionRecordingEnabledAtResourceLevel(Long resourceId){
		return false;
	}

	/**
	 * A raw HashMap is returned, so callers must cast its values and get no compile-time type
	 * checks.
	 */
	default HashMap getRecordingSettingsAtResourceLevel(Long resourceId){
		return new HashMap();
	}

	default void changeAccountSettings(boolean isSettingEnabledAtResource, Long resourceID , String funcName){
	}

	default Map webSessionRecordingDetails(Long resID){
		return new HashMap();
	}

	default boolean isSessionRecordingEnabledAtResourceLevel(Long resourceId){
		return false;
	}

	/**
	 * Returns null for every sessionid and flag combination.
	 */
	default JSONObject urlDetailsMap(String sessionid, boolean isFetchingForSecondary, Long requestResourceId){
		return null;
	}

	default boolean isUrlConfigured(String url){
		return false;
	}

	/**
	 * The isInit argument is ignored by default, and the result is always false.
	 */
	default Boolean isSessionRecordingEnableGlobally(Boolean isInit){
		return false;
	}
	default void purgeWebRecordedSessionAuditForAllOrgs(){
	}

	default JSONObject storeRecordedSession(JSONObject reqJson , InputStream clobContent , String sessionId) throws Exception {
		return null;
	}
	/**
	 * Returns null, unlike webSessionRecordingDetails, which returns an empty map for the same
	 * resource id.
	 */
	default HashMap webSessionRecordingAccountStatus(Long resID){
		return null;
	}

	default Long getNoOfPendingRequestForDeleteWebsiteSessionPlay(Long loginId){
		return null;
	}

	default JSONObject getWebSessionRecordingViewPermissions(Long accountId) throws Exception {
		return null;
	}
	default void moveAllUnclosedSessions(String auditId){
	}

	/**
	 * selectedAuditId is a primitive long, so a null Long argument fails on unboxing. The default
	 * returns false.
	 */
	default boolean raiseDeleteSessionPlayBackRequest(long selectedAuditId,HttpServletRequest request){
		return false;
	}

	default JSONObject getGatewaySessionDetails(String auditId, String tablename, String hostname){
		return null;
	}

	default Boolean isOldGatewayModel(){
		return false;
	}

	default boolean isCategoryConnType(ArrayList<Long> loginIdList) throws Exception{
		return false;
	}

	/**
	 * Returns 0L for any array, including an empty or null one, since the default never reads it.
	 */
	default  Long getUsersInConnectionRole(Long[] users) throws Exception{
		return 0L;
	}

	default String getAmpSnmpTrapOID(String fetchedEntity) throws Exception
	{
		return null;
	}

	default Long getResourceIdFromUrl(String url,Long acid){
		return null;
	}

	/**
	 * Does nothing by default. Neither this nor the method below returns a result that would show
	 * whether any work happened.
	 */
	default void moveUnmovedFiles(){};

	/**
	 * All four arguments are ignored by default, so no sessions are copied whatever the cluster
	 * flags are.
	 */
	default void copyWebSessionsFromPrimToSec(String disableClusterPath, String enableClusterPath, boolean isClustered, boolean isClusteredSwtch){};
}
