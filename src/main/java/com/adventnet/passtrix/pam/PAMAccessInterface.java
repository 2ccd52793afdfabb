/*
 * Declares the calls through which the application reaches privileged access features. These cover
 * ADMP domain integration, local group elevation, RPA host and token checks, remote connect access
 * and sessions, command filtering, JIT group elevation, circuit handling, and bridge and Qntrl
 * lookups. Every method has a default body. The defaults do nothing and return null, false, an
 * empty string, an empty JSONObject, -1, or an argument unchanged. An implementation overrides
 * only what it supports, and callers of the rest get these inert results.
 */
package com.adventnet.passtrix.pam;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The interface holds no fields, so any state behind these calls lives in the implementing class.
 */
public interface PAMAccessInterface {
    
    /**
     * The default ignores every argument, including the reset map, and changes nothing.
     */
    default void updateRemotePasswordsForVulScanners(JSONObject resetMap,String loginName,String ipAddress,String hostName, String account) {   
    }
    
    /**
     * The default returns null for any paging index, range or search text, not an empty list.
     */
    default String getADMPGroupList(Long resId, Long index, Long range, String search, String selectedGroups ){
        return null;
    }
    
    default JSONObject getProductDetailsFromADMP(String productName){
        return null;
    }
    
    default JSONArray fetchAdmpDomainDetails(){
        return null;
    }
    
    /**
     * The default reports false without reading the domain array. A caller branching on the result
     * sees the update as not done.
     */
    default boolean updateAdmpDomainDetailsInPMP(JSONArray admpDomainDetails,String loggedInUser, String ipAddress){
        return false;
    }
    
    default JSONArray getAdmpDomainDetails(Long selectedDomainId){
        return null;
    }
    
    default JSONObject getADMPDomainMappingDetails(String resourceId){
        return null;
    }
    
    /**
     * This default and the next two, for mapping deletion and password updates, return false and
     * write nothing.
     */
    default boolean updateADMPDomainMapping(Long domainId,Long resourceId, Long accountId){
        return false;
    }
    
    default boolean deleteADMPDomainMapping(Long resourceId){
        return false;
    }
    
    default boolean updateDomainPasswordInADMP(Long resourceId,Long accountId, String password){
        return false;
    }
    
    /**
     * The default adds no action and returns false whatever IDs are passed.
     */
    default boolean addADMPActions(Long domainUserId, Long resourceId, Long elevateAccounId, Long accessControlId, Long fetchGrpResourceId ){
        return false;
    }
    
    default boolean removeADMPActions(Long resourceId, Long elevateAccounId, Long accessControlId){
        return false;
    }
    
    /**
     * The explicit return in this and the other void defaults has no effect. The bodies are
     * no-ops.
     */
    default void removeADMPatAccResDelete(String[] passIds,String loginUser,String ipAddress, Long deleteType){
        return ;
    }
    
    default void addADMPFeatures(HashMap<String, Boolean> admpFeaturesList, Long accessControlId){
        return ;
    }
    
    default void addADMPSelectedGRoups(String admpGrpElevationList,Long resourceId, Long accessControlId){
        return ;
    }
    
    /**
     * Defaults to false. Code that gates ADMP features on this call treats ADMP as not configured.
     */
    default boolean isADMPConfigured(){
        return false;
    }
    
    /**
     * Returns a raw HashMap type. The default null carries no entries.
     */
    default HashMap getADMPIntegrationData(Long res){
        return null;
    }
    
    default JSONObject getADMPIntegrationDetailsasJson(String pmpAppAdmp){
        return null;
    }
    
    default String getADMPSelectedGroups(Long accessControlId){
        return null;
    }
    
    default void updateADMPFeatures(Long oldAccessControlId, Long newAccessControlId){
        return ;
    }
    
    default void updateADMPSelectedGroups(Long oldAccessControlId, Long newAccessControlId){
        return ;
    }
    
    default void removeAnalyticsPlusReportsInPAM(){
        return ;
    }
    
    /**
     * Defaults to false for any host pair. A caller using this as a check therefore rejects every
     * host unless an implementation overrides it.
     */
    default boolean validateRPAHostInfo(String rpaHostName, String remoteHost){
        return false;
    }
    
    /**
     * Declares Exception, but the default never throws. It returns null for any token.
     */
    default JSONObject validateRPAAppTokenInfo(Long rpaAppId, String appToken) throws Exception{
        return null;
    }
    
    default String getRPAAppNameWithId(String rpaAppType){
        return null;
    }
    
     /**
      * The local group defaults mirror the ADMP ones: getters return null and add or remove calls
      * return false.
      */
     default HashMap getLocalGroupData(Long accessControlID){
        return null;
    }
     
     default String getLocalSelectedGroups(Long accessControlID){
        return null;
    }
     
      default String getLocalGroupList(Long resId, String selectedGroups, boolean isGetFrmDB){
        return null;
    }
      
      default void addLocalGroupFeatures(HashMap<String, Boolean> localFeaturesList, Long accessControlID){
        return ;
    }
      
      default void addLocalSelectedGroups(String localGrpElevationList,Long accessControlID){
        return ;
    }
      
      /**
       * clientType is passed through to implementations. The default reads none of its arguments.
       */
      default boolean addLocalGroupActions(Long accesscontrolId, Long resourceId, Long elevateAccounId, int clientType){
        return false;
    }
      
      default boolean removeLocalGroupActions(Long resourceId, Long elevateAccounId, int clientType){
        return false;
    }
      
      default void removeLocalGroupatAccResDelete(Long [] accIds ,String loginUser,String ipAddress, Long deleteType, int clientType){
        return ;
    }
      
      /**
       * This update and both delete overloads below are no-ops. One delete overload takes an
       * account ID and the other takes nothing.
       */
      default void updateActiveLSPSession(Long accId) {
          
    }
    
      default void deleteActiveLSPSession(){
          
      }
      
      default void deleteActiveLSPSession(long accId){
          
      } 
      
      default String getPamSnmpTrapOID(String operationType){
    	return null;
      }
      
      default JSONObject getResElevationAccountID(Long resourceId){
    	  return null;
      }
      
      /**
       * Unlike most getters here, this returns an empty string rather than null. A null check
       * alone does not tell the caller that no password came back.
       */
      default String getPrivilegeAccPassword(String ipAddress, String agentName, String reason, String userName, String loggedinuser, String filename, String hashvalue, Long resourceId){
    	return "";
      }
      
      /**
       * Its default does nothing, so no status is stored.
       */
      default void updateApplicationElevationStatus(String ipAddress, String agentName, String reason, String userName, String loggedinuser, String accountName, String filename, String value){
       }
      
      default void updateLocalGroupFeatures(Long oldAccessControlId, Long newAccessControlId) {
      }
      
      default void updateLocalSelectedGroups(Long oldAccessControlId, Long newAccessControlId) {
      }
      
      /**
       * Returns a new empty JSONObject on each call rather than null, so callers can read from it
       * without a null check.
       */
      default JSONObject getPamTableName(String reselevationAccounts){
    	return new JSONObject();
      }
 
      /**
       * Returns isNewRowAdded unchanged and leaves the trash object untouched. For example,
       * passing TRUE returns TRUE, and passing null returns null.
       */
      default Boolean updateReselevationTrash( DataObject trashDataObject,Timestamp timestamp, Long deleteById, Long ownerId, Long resourceId,String displayData,Boolean isNewRowAdded){
            
        return isNewRowAdded;}
      
      /**
       * Defaults to false, and so does the access check below. Remote connect access therefore
       * reads as off unless an implementation overrides them.
       */
      default boolean updateUserRemoteConnectAccessStatus(Long userId,boolean status){
          return false;
      }
      default boolean isRemoteConnectAccessAllowed(Long userId){
          return false;
      }
      
      default void sendMessageToSentinel(JSONArray sentinelMsgJson){
          
      }
      
      default void updateLocalPasswordsForIntegrationApps(JSONObject resetMap, String loginName, String ipAddress, String hostName, String account){
          
      }
      
      /**
       * Defaults to false for any account ID.
       */
      default boolean isK8sEnabled(String accountId){
          return false;
      }
      
      /**
       * Declares Exception, but the default never throws and populates nothing.
       */
      default void PrepopulatePAMTables() throws Exception
      {
          
      }
      
      /**
       * Both command checks default to false. A caller that allows a command only on true denies
       * every command.
       */
      public default boolean isCommandAllowedForResource(Long resourceId, String command, String ipAddress)  {
    	  return false;
      }
      
      public default boolean isCommandAllowedForAccount(Long resourceId, Long accountId, String command, String ipAddress)  {
    	  return false;
      }
      
      public default JSONObject getSelectedSSPEAccountForAccount(String accountId)  {
    	  return null;
      }
      
      public default JSONObject getSSPCommands(Long accountId, Long resourceId, String userName)  {
    	  return null;
      }
      
      /**
       * Returns null rather than an empty set, so iterating over the result without a check throws
       * NullPointerException.
       */
      public default HashSet<Long> getSSPCommandsAsSet(Long accountId, Long resourceId)  {
    	  return null;
      }
      
      /**
       * clientType and the session value are not read by the default, which returns null.
       */
      public default JSONObject getGatewayConnectionDetailsJson(Long resourceId, String jSessionSSO, String ipAddress, int clientType, Long accountId)  {
    	  return null;
      }
      
      public default void logoutACPSession(Long sessionId)  {
    	
      }
      
      public default boolean isRCTunnelAccessAllowed(Long userId){
          return false;
      }
      
      /**
       * Takes a primitive long, so a null user ID unboxes and throws before the call is made.
       */
      public default boolean updateUserRCTunnelApiAccessStatus(long userId, boolean status){
          return false;
      }
      
      public default boolean isRCProxyServerConfigured(){
          return false;
      }
      
      /**
       * The proxy checks all default to false: configured, per resource, and per account.
       */
      public default boolean isResourceConfiguredForRCProxyServer(long resourceId){
          return false;
      }
      
      public default boolean isAccountConfiguredForRCProxyServer(long accountId){
          return false;
      }
      
      public default JSONObject getADGroupsList(JSONArray jitUISelectedGroups,Long resourceId, String startRange,String groupCount, String search){
          return null;
      }
      
      public default void elevateAccount(Long resourceId, Long accountId, Long accessControlId, Long memberMachineResourceId){
  
      }
      
      public default void delegateAccount(Long resourceId, Long accountId){
  
      }

      /**
       * Returns null by default while declaring Exception.
       */
      public default Long generateJITSelectedGroupListId(Long oldAccessControlId, Long newAccessControlId) throws Exception{
    	  return null;
      }
      
      public default void addJITSelectedGroupInDB(String jitSelectedGroups, Long groupListId) throws Exception{
    	  
      }
      
      public default void updateJITProductMappingTable(Long oldAccesscontrolID, Long newAccesscontrolId,String productName){
    	  
      }
      
      public default String getJITConfigurationType(Long accessControlId){
    	  return null;
      }
      
      public default boolean isDomainJITConfigured(Long accessControlId){
    	  return false;
      }
      
      /**
       * Returns -1L instead of null. Callers should treat -1 as "no group list" here, unlike the
       * null from the generator above.
       */
      public default Long getJITSelectedGroupListId(Long accessControlId){
    	  return -1L;
      }
      
      public default JSONArray getJITSelectedGroups(Long groupListId){
    	  return null;
      }
      
      public default void addADGroupElevationActions(Long resourceId, Long accountId, Long userId, Long memberMachineResId) throws Exception{
    	  
      }
      
      public default void addPAMFallbackAction(){
    	  
      }
      /**
       * The default returns null and throws nothing, even though Exception is declared.
       */
      public default String checkAndGetProcessMappedPassword(String resourceName, String accountName, String circuitId) throws Exception{
    	  return null;
      }
      
      public default Long getPAMCircuitIdFromInstanceId(Long instanceId) throws Exception{
    	  return null;
    }
      public default String getExecutionInputJSONString(Long pamCircuitId) throws Exception{
    	  return null;
      }
      
      /**
       * Returns null instead of a Row.
       */
      public default Row getCircuitDetails(Long pamCircuitId) throws Exception{
    	   
    	  return null;
      }
      
      public default void auditPTAActions(Long pamCircuitId, String executionId, String circuitName, Long userId, Long ownerId, String userName, boolean isScheduled) {
      }
      
      public default String getPrimaryBridgeURL() throws Exception{
    	  return null;
      }
      
      /**
       * Both PTA usage checks default to false.
       */
      public default boolean isAccountUsedForPTA(Long accountId) throws Exception{
    	  return false;
      }
      
      public default boolean isResourceUsedForPTA(Long resourceId) throws Exception{
    	  return false;
      }
      
      /**
       * Returns null, not the input array, so a caller that filters through this loses the IDs it
       * passed in.
       */
      public default Long[] filterPTAResourceIds(Long[] accountId) throws Exception{
    	  return null;
      }
      
      /**
       * Defaults to false, so no user counts as a PTA owner.
       */
      public default boolean isPTAOwner(Long userId){
    	  return false;
      }
      
      /**
       * The bridge host and allowed-name lookups both return null by default.
       */
      public default String getBridgeHost(Long bridgeId) throws Exception{
    	  return null;
      }
      
      public default String getBridgeAllowedHostNames(Long bridgeId) throws Exception{
    	  return null;
      }
      
      public default String getAccountsDomainForRegionCode(String regionCode){
    	  return null;
      }
      
      /**
       * The Qntrl cache and token getters both return null by default.
       */
      public default JSONObject getQntrlDataFromCache(){
    	  return null;
      }
      
      public default String getQntrlAccessTokenValue() throws Exception{
    	  return null;
      }
      
      /**
       * The default performs no check and throws nothing, so every host passes unless an
       * implementation overrides it.
       */
      public default void checkHostNameForAPICallsFromQntrl(DataObject appTokenDO, String remoteHost) throws Exception{
    	 
      }
      
      public default void executeCircuitForSchedule(Long pamCircuitId) throws Exception{
    	 
      }

      public default void addCircuitDetailsForAccessMapping(Long passwordId, Long userId, Long checkOutCircuitId, Long checkInCircuitId, Long loginUserId) throws Exception {
		
	  }
      
      public default JSONObject getCircuitDetailsForApprovalMapping(Long passwordId, Long userId) throws Exception{
    	  return null;
      }
	  
	  public default JSONObject getAccessibleCircuits(Long userId) throws Exception{
    	  return null;
      }
	  
      /**
       * The default ignores all arguments, including the old access control object, and stores
       * nothing.
       */
      public default void addCircuitDetailsForAccessControl(Long accessControlId, Long oldAccessControlId, Long checkOutCircuitId, Long checkInCircuitId, Long userId, boolean status, JSONObject oldAccessControlIdObject) throws Exception{
    	
      }
      
      public default JSONObject getCircuitDetailsForAccessControl(Long accessControlId, boolean status) {
    	  return null;
      }
      
      /**
       * A no-op for both check-in and check-out.
       */
      public default void addPrivilegeByCircuit(Long userId, long accountId, long resourceId, long accessControlId, Long requestId, boolean isCheckIn){}
      
      public default JSONObject getResourceTypeforAPPTableName(){
          return null;
      }
      
      /**
       * Returns null instead of throwing. A caller that treats a non-null DataObject as
       * authenticated sees every token fail.
       */
      public default DataObject authenticateRCOneTimeSessionToken(String appToken, long resourceId, long accountId, long tokenId)throws Exception {
          return null;
      }
      
      public default void invalidateRCOneTimeSessionToken(DataObject dataObject)throws Exception {
      }
      
      /**
       * Both status queries return null, not an empty list.
       */
      public default List<Long> getRemoteConnectAccessOnStatus(boolean status){
          return null;
      }
      
      public default List<Long> getRemoteConnectProxyAccessOnStatus(boolean status){
          return null;
      }
      
      /**
       * Both bulk updates are no-ops for any list, including null.
       */
      public default void updateRemoteConnectAccessStatusInBulk(List<Long> userData,boolean status){
          
      }
      
      public default void updateRemoteConnectProxyAccessStatusInBulk(List<Long> userData,boolean status){
          
      }
      
      /**
       * Returns null in place of a new ID. The recording variant below does the same.
       */
      public default Long addRemoteConnectSessionDetails(Long auditId, Long mediaType, Long recorderType, Long autoLogonType, int version, int fps, int bitrate) throws Exception{
          return null;
      }
      
      /**
       * Both auto-logon type lookups return null for any audit ID.
       */
      public default Long getRemoteConnectAutoLogonType(Long auditId) throws Exception{
          return null;
      }
      
      public default Long addRemoteConnectRecordingSessionDetails(Long auditId, Long mediaType, Long recorderType, Long autoLogonType, int version, int fps, int bitrate) throws Exception{
          return null;
      }
      
      public default Long getRemoteConnectAutoLogonTypeForSession(Long auditId) throws Exception{
          return null;
      }
    
}
