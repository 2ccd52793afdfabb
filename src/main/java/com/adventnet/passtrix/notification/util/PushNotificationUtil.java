package com.adventnet.passtrix.notification.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PMPWebAPIRequestMethods;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.notification.dao.PushNotificationDao;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.interfaces.INotificationAccess;
import com.adventnet.passtrix.notification.interfaces.IPushNotificationType;
import com.adventnet.passtrix.notification.model.BellNotificationRedirectDetails;
import com.adventnet.passtrix.notification.model.EmergencyNotificationDetails;
import com.adventnet.passtrix.notification.model.MessageBoardDetails;
import com.adventnet.passtrix.notification.pmpnotifier.YaliPushNotifier;
import com.adventnet.passtrix.notification.types.core.AbstractBellNotification;
import com.adventnet.passtrix.notification.types.core.AbstractEmergencyNotification;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.MessageBoardUtils;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.yali.pushnotification.PushNotifier;
import com.zoho.yali.pushnotification.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.java.Log;

import org.json.JSONObject;

@Log
public class PushNotificationUtil
{
 private static final Map<String,List<String>> ICONVSFEATUREROLES = new HashMap<>();
 private static final Logger LOGGER = Logger.getLogger(PushNotificationUtil.class.getName());
 private static final ArrayList<String> ICONSLISTFORADMINSONLY = new ArrayList<>();
                                                                                                                          static {
                ICONVSFEATUREROLES.put("SUPER_ADMIN", Arrays.asList(Roles.FeatureRole.get("Audit").roleName, Roles.FeatureRole.get("Report_Utils").roleName, Roles.FeatureRole.get("Resource").roleName, Roles.FeatureRole.get("ResourceGroup").roleName, Roles.FeatureRole.get("User").roleName));
                ICONVSFEATUREROLES.put("ALARM", Arrays.asList(new String[]{Roles.FeatureRole.get("Report_Utils").roleName, Roles.FeatureRole.get("RemoteSessionJoin").roleName, Roles.FeatureRole.get("AccessControl_Authorize").roleName, Roles.FeatureRole.get("SSLCertificate").roleName, Roles.FeatureRole.get("HelpDeskIntegration").roleName, Roles.FeatureRole.get("RoleCustomization").roleName, Roles.FeatureRole.get("MSPOrg_Approve").roleName, Roles.FeatureRole.get("AccessPolicy_Authorize").roleName, Roles.FeatureRole.get("RemoteSessionActive").roleName, Roles.FeatureRole.get("RemoteSessionRecording_Delete").roleName, Roles.FeatureRole.get("Report_PasswordExpiryReport").roleName, Roles.FeatureRole.get("Report_PasswordComplianceReport").roleName, Roles.FeatureRole.get("ActiveDirectory").roleName, Roles.FeatureRole.get("Report_PasswordIntegrityReport").roleName, Roles.FeatureRole.get("PasswordPolicy").roleName, Roles.FeatureRole.get("SSHKey_Manage").roleName}));
 }
  static {ICONSLISTFORADMINSONLY.add("SUPER_ADMIN"); }                                    
 public static boolean isNotifyIconAllowed(String iconType, long userId) { return doIconVsAdminCheck(userId, iconType) && (doIconVsFeatureRolesCheck(userId, iconType)); }
 public static boolean isNonStandardEdition() { return Roles.FeatureRole.get("WebNotification").isEditionSupported(); }

 private static boolean doIconVsFeatureRolesCheck(long userId, String iconType) {
	 for(String featureRole : ICONVSFEATUREROLES.getOrDefault(iconType, Collections.emptyList())) {
			if(PMPUserUtil.isUserWithFeatureRole(userId, featureRole)) return true;
	 } 
	 return false;
 }
 private static boolean doIconVsAdminCheck(Long userId, String iconType) {
  return !ICONSLISTFORADMINSONLY.contains(iconType) || PMPUserUtil.isUserWithAdminTypeRole(userId);
 }
 public static JSONObject getAllBellNotifications()throws Exception{
  Long userId=PasstrixliteUtil.getUserId();
  return getAllBellNotifications(userId);
 }
 public static JSONObject getAllBellNotifications(long userId)throws Exception{
  List<BellNotificationRedirectDetails> notificationDetails = getBellNotificationInfo(userId);
  JSONObject json = new JSONObject();
  if (notificationDetails.isEmpty()) {
   json.put("hasNotifications", false);
   json.put("message", I18NUtil.getMsg("jsp.index.No_Notification"));
  } else {
   json.put("hasNotifications", true);
   json.put("notificationDetail", notificationDetails);
  }
  return json;
 }

 public static List<BellNotificationRedirectDetails> getBellNotificationInfo(long userId) throws Exception {
  List<BellNotificationRedirectDetails> notificationDetails = new ArrayList<>();
  for (PushNotificationType bellNotification : getNotificationTypes(PushNotificationCategory.BELL_NOTIFICATIONS)) {
   if (bellNotification.getImplClass() instanceof AbstractBellNotification) {
    AbstractBellNotification implClass = (AbstractBellNotification) bellNotification.getImplClass();
    if(!implClass.userHasAccessForNotification(userId)) continue;
    long count = implClass.getTotalCount(userId);
    if (count > 0) notificationDetails.add(new BellNotificationRedirectDetails(bellNotification, userId, count));
   }
  }
  return notificationDetails;
 }

 public static void updateAccessibleNotificationsByRole(List<Long> userIds){
  for(Long userId: userIds)
   updateAccessibleNotificationsByRole(userId, false);
 }

 public static void updateAccessibleNotificationsByRole(long userId, boolean isNew){
  try{
   if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()){
    Set<Long> orgIds = OrganizationUtil.getInstance().getManagingOrganizations(userId, true).keySet();
    OrganizationUtil.doThisForGivenOrgs(voi -> {
     updateNotificationsOnUserStateChange(userId, isNew); return null; }, orgIds);
   } else updateNotificationsOnUserStateChange(userId, isNew);
  }catch(Exception ex){ log.log(Level.SEVERE, ex.getMessage(), ex); }
 }
 public static void updateUserNotificationsByOrganization(List<Long> userIds, Long orgId){
  for(Long userId: userIds) updateUserNotificationsByOrganization(userId, false, orgId);
 }
 public static void updateUserNotificationsByOrganization(long userId, boolean isNew, Long orgId){
  try{
   if(!OrganizationUtil.isOrganizationAccessible(userId, orgId)) return;
   OrganizationUtil.doThisForGivenOrg(var -> {
   updateNotificationsOnUserStateChange(userId, isNew); return null;}, Long.valueOf(orgId.toString()));
  }catch(Exception ex){ log.log(Level.SEVERE, ex.getMessage(), ex); }
 }
 
 public static void migrateUserNotificationData() throws Exception {
      addOrUpdateBellNotification();
      addOrUpdateSuperAdmin();
      addOrUpdateMessageBoardNotification();
 }
 
 public static void updateNotificationsOnUserStateChange(long userId, boolean isNew)throws Exception{
  addOrUpdateBellNotification(userId, isNew);
  addOrUpdateEmergencyNotification(userId, isNew);
  addOrUpdateMessageBoardNotification(userId);
  addOrUpdateSuperAdmin(userId);
 }

 public static void addOrUpdateBellNotification(long userId, boolean isNew) throws Exception {
  if(!PMPUserUtil.isUserWithFeatureRole(userId, "WebNotification")) return;
  Map<String, Long> updatedCounts = new HashMap<>();
  for (PushNotificationType bellNotification : getNotificationTypes(PushNotificationCategory.BELL_NOTIFICATIONS)) {
   Object implObj = bellNotification.getImplClass();
   if(!(implObj instanceof AbstractBellNotification implClass)) continue;
   if(!implClass.userHasAccessForNotification(userId)){
    if(!isNew) PushNotificationDao.addOrUpdateNotificationCount(userId, bellNotification, 0L);
    continue;
   }
   long count = implClass.getTotalCount(userId);
   PushNotificationDao.addOrUpdateNotificationCount(userId, bellNotification, count);
   updatedCounts.put(bellNotification.toString(), count);
  }
  log.log(Level.INFO, isNew? "Bell Notify NewUser ID {0} counts {1}" : "Bell Notify RoleUpdate UserID {0} counts {1} ", new Object[]{userId, updatedCounts});
 }
 
 public static void addOrUpdateBellNotification() throws Exception {
  for (PushNotificationType bellNotification : getNotificationTypes(PushNotificationCategory.BELL_NOTIFICATIONS)) {
   Object implObj = bellNotification.getImplClass();
   if(!(implObj instanceof AbstractBellNotification)) continue;
   Set<Long> userIds = bellNotification.getUserToNotify();
   for(Long userId : userIds) addOrUpdateBellNotification(userId, bellNotification, implObj);
  }
 }

 public static void addOrUpdateBellNotification(long userId, PushNotificationType bellNotification, Object implObj) throws Exception {
  AbstractBellNotification implClass = (AbstractBellNotification) implObj;
  long count = implClass.getTotalCount(userId);
  PushNotificationDao.addOrUpdateNotificationCount(userId, bellNotification, count);
 }

 public static void addOrUpdateEmergencyNotification(long userId, boolean isNew) throws Exception {
  if(PMPUserUtil.isUserWithFeatureRole(userId, "PMPSettings")) {
   Map<String, Long> updatedCounts = new HashMap<>();
   for (PushNotificationType emergencyNotification : getNotificationTypes(PushNotificationCategory.EMERGENCY_MESSAGES)) {
    if (emergencyNotification.getImplClass() instanceof AbstractEmergencyNotification implCLass) {
     if (!implCLass.userHasAccessForNotification(userId)) {
      if(!isNew) PushNotificationDao.addOrUpdateNotificationCount(userId, emergencyNotification, 0L);
      continue;
     }
     long count = PushNotificationDao.notifyCount(emergencyNotification);
     PushNotificationDao.addOrUpdateNotificationCount(userId, emergencyNotification, count);
     updatedCounts.put(emergencyNotification.toString(), count);
    }
   }
   log.log(Level.INFO, isNew? "Emergency Notify NewUser ID {0} counts {1}" : "Emergency Notify RoleUpdate UserID {0} counts {1} ", new Object[]{userId, updatedCounts});
  }
 }
 public static void addOrUpdateMessageBoardNotification(long userId) throws Exception{
  PushNotificationDao.addOrUpdateNotificationCount(userId, PushNotificationType.MESSAGE_BOARD, MessageBoardUtils.msgBoardContainsMsg(userId) ? 1L : 0L);
 }
 public static void addOrUpdateMessageBoardNotification() throws Exception{
  MessageBoardDetails messageBoardDetails = MessageBoardUtils.getMessageBoardDetail();
  boolean isAlert = messageBoardDetails.isAlert();
  if(isAlert){
   if(!messageBoardDetails.isNotifyAdmin()){
    Set<Long> userIds = new HashSet(PMPReportUtils.getPmpUserIds());
    PushNotificationDao.addOrUpdateNotificationCount(userIds, PushNotificationType.MESSAGE_BOARD, 1L);
   } else{
    Set<Long> userIds = getAllAdminUsersInRoleIncludeMsp("MessageBoard");
    PushNotificationDao.addOrUpdateNotificationCount(userIds, PushNotificationType.MESSAGE_BOARD, 1L);
   }
  }
 }
 
 public static void addOrUpdateSuperAdmin(long userId) throws Exception{
  IPushNotificationType superAdmin = PushNotificationType.SUPER_ADMIN_COUNT.getImplClass();
  if(superAdmin instanceof INotificationAccess) {
   long count = ((INotificationAccess)superAdmin).userHasAccessForNotification(userId) ? PMPNotificationUtils.getSuperAdminUserIds().size() : 0L;
   PushNotificationDao.addOrUpdateNotificationCount(userId, PushNotificationType.SUPER_ADMIN_COUNT, count);
  }
 }
 
 public static void addOrUpdateSuperAdmin() throws Exception {
  IPushNotificationType superAdmin = PushNotificationType.SUPER_ADMIN_COUNT.getImplClass();
  long count = PMPNotificationUtils.getSuperAdminUserIds().size();
  Set<Long> userIds = superAdmin.getUserToNotify();
  PushNotificationDao.addOrUpdateNotificationCount(userIds, PushNotificationType.SUPER_ADMIN_COUNT, count);
 }

 public static void notifyByServerEvent(PushNotificationType pushNotificationType){ notifyByServerEvent(pushNotificationType, 1L); }

 public static boolean isPlaySoundEnabled() { return "true".equals(System.getProperty("alarm.passwordRequest.enable", "false")); }

 public static void notifyByServerEvent(PushNotificationType pushNotificationType, long count){
  notifyByServerEvent(pushNotificationType, count, true);
 }
 public static void notifyByServerEvent(PushNotificationType pushNotificationType, long count, boolean isUpdate){
  try{
   if(!PushNotificationDao.isNotified(pushNotificationType)) {
    if(MSPUtil.isMSPEnabled) 
     log.log(Level.INFO, "App-initiated notification for {0} under Org {1}", new Object[]{pushNotificationType, PMPThreadLocal.getOrganization()});
    else log.log(Level.INFO, "App-initiated notification for {0}", new Object[]{pushNotificationType});
    notifyUpdateByServerEvent(pushNotificationType, count, isUpdate);
   }
  }catch (Exception exception) { LOGGER.severe(exception.getMessage()); }
 }

 public static void notifyUpdateByServerEvent(PushNotificationType pushNotificationType, long count, boolean isUpdate){
  try{
   Set<Long> adminUserIds = pushNotificationType.getUserToNotify();
   log.log(Level.INFO ,"Notification of type {0} sent to users: {1}.",new Object[]{pushNotificationType, adminUserIds});
   updateLiveNotificationAndServers(adminUserIds, pushNotificationType, count, false, isUpdate);
  }catch (Exception exception) { LOGGER.severe(exception.getMessage()); }
 }

 public static void updateServerActionNotified(PushNotificationType pushNotificationType) {
  updateServerActionNotified(pushNotificationType, 0L, true);
 }
 public static void updateServerActionNotified(PushNotificationType pushNotificationType, long count, boolean isUpdate) {
  try{ 
   if(PushNotificationDao.isNotified(pushNotificationType))
   updateNotification(pushNotificationType, count, isUpdate);
  }
  catch (Exception exception) { LOGGER.severe(exception.getMessage()); }
 }
 
 public static void updateNotification(PushNotificationType pushNotificationType, long count, boolean isUpdate) throws Exception {
   Set<Long> adminUserIds = pushNotificationType.getUserToNotify();
   if(MSPUtil.isMSPEnabled) 
   log.log(Level.INFO, "App-initiated notification for {0} under Org {1}", new Object[]{pushNotificationType, PMPThreadLocal.getOrganization()});
   else log.log(Level.INFO, "App-initiated notification for {0}", new Object[]{pushNotificationType});
   log.log(Level.INFO, "Notification of type {0} sent to users: {1}.", new Object[]{pushNotificationType, adminUserIds});
   updateLiveNotificationAndServers(adminUserIds, pushNotificationType, count, false, isUpdate);
 }
 
 public static void updateLiveNotificationAndServers(Set<Long> userIds, PushNotificationType type, long count, boolean isPlaySound, boolean isUpdate) throws Exception{
  userIds.remove(-1L);
  PushNotificationDao.addOrUpdateNotificationCount(userIds, type, count, isUpdate);
  updateLiveNotification(userIds, type, isPlaySound);
  if(ServerUtil.isSingleDBMultiServerEnabled()){
   long serverId = ServerUtil.getServerId();
   updateServers(serverId);
  }
 }
 public static void updateLiveNotification(Set<Long> userIds, PushNotificationType type, boolean isPlaySound) throws Exception{
  String endpoint = type.getEndPoint();
  PushNotificationCategory category = type.getCategory();
  String orgName = MSPUtil.isMSPEnabled ? OrganizationUtil.getOrgDisplayName(MSPUtil.getOrgIdFromThreadLocal()): "";
  Message<JSONObject> message = sessionInfo -> {
   JSONObject finalMessage = new JSONObject();
   if(sessionInfo.containsKey("userid")){
    long userId = (Long)sessionInfo.get("userid");
    int count = type.equals(PushNotificationType.SUPER_ADMIN_COUNT) ? getUnreadMessagesCountForType(userId, type.getCategory(), type) : getUnreadMessagesCountForCat(userId, type.getCategory());
    finalMessage = new JSONObject(mapOf(category, mapOf("COUNT",count)));
    finalMessage.put("isPlaySound", isPlaySound);
    if(!"".equals(orgName)) finalMessage.put("orgName",orgName);
   }  
   return finalMessage;
  };
  Predicate<Map<String, Object>> containUser = (x)->userIds.contains(((Long) x.get("accountid")));
  PushNotifier.notify(endpoint, containUser, message, false);
 }
 
 public static void updateLiveNotification(Set<Long> userIds, PushNotificationType type, Object messageObject, boolean isPlaySound) throws Exception{
   String endpoint = type.getEndPoint();
   PushNotificationCategory category = type.getCategory();
   String orgName = MSPUtil.isMSPEnabled ? OrganizationUtil.getOrgDisplayName(MSPUtil.getOrgIdFromThreadLocal()): "";
   Message<JSONObject> message = sessionInfo -> {
    JSONObject finalMessage = new JSONObject();
    finalMessage = new JSONObject(mapOf(category, mapOf(type, messageObject)));
    finalMessage.put("isPlaySound", isPlaySound);
    if(!"".equals(orgName)) finalMessage.put("orgName",orgName);
    return finalMessage;
   };
   Predicate<Map<String, Object>> containUser = (x)->userIds.contains(((Long) x.get("accountid")));
   PushNotifier.notify(endpoint, containUser, message, false);
 }
 
 public static void pushNotificationToUser(long userId, PushNotificationCategory pushNotificationCategory, PushNotificationType pushNotificationType) {
  try {
   YaliPushNotifier.notifyUser(userId, new JSONObject(mapOf(pushNotificationCategory, Collections.singletonList(pushNotificationType.toString()))));
  } catch (Exception e) { throw new RuntimeException(e); }
 }
 
 // Flags the other enabled servers of a single-DB multi-server setup to refresh their push notifications
 public static void updateServers(long serverId){
  try{
  String orgId = MSPUtil.getOrgIdFromThreadLocal();
   Criteria criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), serverId, 1)
   .and(new Criteria(Column.getColumn("Ptrx_ServerInfo", "OPERATIONS"), "enabled", 0))
   .and(new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "sdms", 22));
    DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ServerInfo", criteria);
    Set<Long> serverIds = dataObject.getRowsAsStream("Ptrx_ServerInfo").map(row1-> row1.getLong("SERVERID")).collect(Collectors.toSet());
    InsertQueryImpl insertQuery = new InsertQueryImpl("Ptrx_PushNotificationUpdate", serverIds.size(), InsertQueryImpl.Condition.ON_DUPLICATE_PK_UPDATE);
    for(Long server: serverIds){
     Row row = new Row("Ptrx_PushNotificationUpdate");
     row.set("SERVER_ID", server);
     row.set("CURRENT_SERVER_ID", serverId);
     row.set("ORG_ID", orgId);
     row.set("STATUS", true);
     insertQuery.addRow(row);
    }
    insertQuery.getOnConflictAction().addUpdateColumn(Column.getColumn("Ptrx_PushNotificationUpdate", "STATUS"), true);
    PersistenceHandler.persistence.add(insertQuery);
  }catch (Exception exception) { log.log(Level.SEVERE, exception.getMessage(), exception); }
 }
 
 public static void pushNotification(long userId, JSONObject json, String endPoint) throws Exception{
  if(MSPUtil.isMSPEnabled) json.put("orgName",OrganizationUtil.getOrgDisplayName(MSPUtil.getOrgIdFromThreadLocal()));
  YaliPushNotifier.notifyUser(userId, json, endPoint);

}
 public static int getUnreadMessagesCountForCat(Long userId, PushNotificationCategory category){
  return PushNotificationDao.getUnreadNotificationCountForCat(userId, category);
 }
 public static int getUnreadMessagesCountForType(long userId, PushNotificationCategory category, PushNotificationType type){
  return PushNotificationDao.getUnreadNotificationCountForCatForType(userId, category, type);
 }
 public static Set<Long> getAllAdminUsersInRoleIncludeMsp(String role){
  return getAllUsersInRoleIncludeMsp(new String[]{role}, true);
 }


 public static Set<Long> getAllUsersInRoleIncludeMsp(String[] roles) { return getAllUsersInRoleIncludeMsp(roles, false); }
  public static Set<Long> getAllUsersInRoleIncludeMsp(String[] roles, boolean adminOnly) { return getAllUsersInRoleIncludeMsp(roles, false, adminOnly); }
 public static Set<Long> getAllUsersInRoleIncludeMsp(String role){
  return getAllUsersInRoleIncludeMsp(new String[]{role});
 }

 public static Set<Long> getAllUsersInRoleIncludeMsp(String role, boolean adminOnly){
  return getAllUsersInRoleIncludeMsp(new String[]{role}, false, adminOnly);
 }

 public static Set<Long> getAllUsersInRoleIncludeMsp(String[] roles, boolean allRoleMatch, boolean adminOnly) {
   String[] parsedRoles = Stream.of(roles).map(r -> Roles.FeatureRole.get(r).roleName).toArray(String[]::new);
   Map<Long, String[]> users = PMPUserUtil.getAllUsersContainingFeatureRolesIncludeMsp(parsedRoles, allRoleMatch, adminOnly);
   return users.keySet();
 }
 
 public static boolean doesUserHaveFeatureRoles(String[] featureRoles){
  return Stream.of(featureRoles).anyMatch(role -> PasstrixliteUtil.isUserInRole(Roles.FeatureRole.get(role).roleName));
 }

 public static boolean doesUserHaveFeatureRoles(long userId, String[] featureRoles) throws Exception {
  String userRole = PMPUserUtil.getUserRole(userId);
  return PMPRoleUtil.doesRoleContainFeatureRole(userRole, featureRoles, false);
 }

 public static Map<String, String> getShowInDialogParams(String url, Integer width, String title){
  Map<String, String> params = new HashMap<>();
  params.put("url", url);
  params.put("width",String.valueOf(width));
  params.put("title", title);
  params.put("dialogClass", "custom-dialog-content-align");
  return params;
 }

 public static Map<String, String> getShowTableInDialogParams(String viewName, Integer width, String title){
  Map<String, String> params = new HashMap<>();
  params.put("viewName", viewName);
  params.put("width",String.valueOf(width));
  params.put("title", title);
  params.put("dialogClass", "custom-dialog-content-align");
  return params;
 }

 public static<K,V> Map<K,V> mapOf(Object... data){
  Map<K,V> map = new HashMap();
  for(int i=0; i< data.length; i+=2) map.put((K)data[i], (V)data[i+1]);
  return map;
 }
 public static<T> List<T> Listof(Object... data){
  List<T> list = new ArrayList<>();
  for(int i=0; i< data.length; i++) list.add((T)data[i]);
  return list;
 }
 public static JSONObject jsonOf(Object... data){
  JSONObject jsonObject = new JSONObject();
  for(int i=0; i< data.length; i+=2) jsonObject.put((String) data[i], data[i+1]);
  return jsonObject;
 }

 public static List<PushNotificationType> getNotificationTypes(PushNotificationCategory pushNotificationCategory) {
  return Arrays.stream(PushNotificationType.values()).filter(type -> type.getCategory() == pushNotificationCategory).collect(Collectors.toList());
 }
 
 public static JSONObject getEmergencyMessages() throws Exception{
  JSONObject emergencyData = new JSONObject();
  boolean isPerpetualLicense = PMPLicenseUtil.isPerpetual() && (!MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread());
  emergencyData.put("licenseInfo", isPerpetualLicense);
  if(isPerpetualLicense) emergencyData.put("LicenceDetail",PMPLicenseUtil.getPerpetualLicenceExpireData());
  List<EmergencyNotificationDetails> emergencyNotificationDetails = getEmergencyNotificationDetail();
  emergencyData.put("hasPendingNotifications", !emergencyNotificationDetails.isEmpty());
  if(!emergencyNotificationDetails.isEmpty()) emergencyData.put("notificationData",emergencyNotificationDetails);
  return new JSONObject().put("emergencyInformation", emergencyData);
 }

 public static List<EmergencyNotificationDetails> getEmergencyNotificationDetail() throws Exception {
  List<EmergencyNotificationDetails> notificationDetails = new ArrayList<>();
  List<Long> typeIds = new ArrayList<>();
  Long userId = PasstrixliteUtil.getUserId();
  for (PushNotificationType emergencyNotification : getNotificationTypes(PushNotificationCategory.EMERGENCY_MESSAGES)) {
   if (emergencyNotification.getImplClass() instanceof AbstractEmergencyNotification) {
    AbstractEmergencyNotification abstractEmergencyNotification = (AbstractEmergencyNotification) emergencyNotification.getImplClass();
    if(!abstractEmergencyNotification.userHasAccessForNotification(userId)) continue;
    int count = getUnreadMessagesCountForType(userId, PushNotificationCategory.EMERGENCY_MESSAGES, emergencyNotification);
    if (count > 0) {
     notificationDetails.add(new EmergencyNotificationDetails(emergencyNotification, userId));
     typeIds.add(emergencyNotification.getTypeId());
    }
   }
  }
  return notificationDetails;
 }
 
 public static Long getValueByLong(Object value){
  Long userId = null;
  if (value instanceof String) userId = new Long((String)value);
  else if (value instanceof Long) userId = (Long)value;
  else if (value instanceof Integer) userId = ((Integer)value).longValue();
  return userId;
    }
 
 public static boolean isColumnUpdate(Row row, int columnIndex){
  List<?> columns = row.getChangedColumnIndices();
  return columns != null && columns.contains(columnIndex);
 }

 public static boolean isColumnUpdate(Row row, int[] columnIndexs) {
  List<?> columns = row.getChangedColumnIndices();
  return columns != null && Arrays.stream(columnIndexs).allMatch(columns::contains);
 }

 public static <T, C extends Collection<T>> C getValueOfRowsByLimit(List<Row> rows, String tableName, String columnName, String criteriaColumn, Object value, int limit, Class<T> type, Supplier<C> supplier) {
  return (rows == null || rows.isEmpty()) ? supplier.get() : rows.stream().limit(limit)
  .filter(row -> row.getTableName().equals(tableName) && row.get(criteriaColumn).equals(value))
  .map(row -> convertToType(row.get(columnName), type)).filter(type::isInstance)
  .map(type::cast).collect(Collectors.toCollection(supplier));
 }

 private static <T> T convertToType(Object value, Class<T> type) {
  if (value == null)  return null;
  if (type.isInstance(value)) return type.cast(value);
  try{
   if (type == Long.class) {
    if (value instanceof String) return type.cast(Long.valueOf((String) value));
    if (value instanceof Integer) return type.cast(Long.valueOf((Integer) value));
    return null;
   }
   if (type == Integer.class) {
    if (value instanceof String) return type.cast(Integer.valueOf((String) value));
    if (value instanceof Long) return type.cast(Integer.valueOf(((Long) value).intValue()));
    return null;
   }
   if (type == String.class) return type.cast(value.toString());
  } catch(Exception e) { return null; }
   return null;
  }

 public static <T, C extends Collection<T>> C getValuesByCriteria(List<Row> rows, String tableName, String column, String criteriaColumnName, Object columnValue, Class<T> type, Supplier<C> supplier) {
  if (rows.isEmpty()) return supplier.get();
  return rows.stream()
  .filter(row -> row.getTableName().equals(tableName) && row.get(criteriaColumnName).equals(columnValue))
  .map(row -> convertToType(row.get(column), type))
  .filter(type::isInstance)
  .map(type::cast)
  .collect(Collectors.toCollection(supplier));
 }

 public static <T> T getValueByCriteria(List<Row> rows, String tableName, String column, String criteriaColumnName, Object columnValue , Class<T> type) {
  if (rows.isEmpty()) return getDefaultValue(type);
  return rows.stream()
  .filter(row -> row.getTableName().equals(tableName) && row.get(criteriaColumnName).equals(columnValue))
  .map(row -> convertToType(row.get(column), type))
  .filter(type::isInstance)
  .map(type::cast)
  .findFirst()
  .orElse(getDefaultValue(type));
 }

 private static <T> T getDefaultValue(Class<T> type) {
  if (type.equals(Integer.class)) return type.cast(0);
  if (type.equals(Long.class)) return type.cast(0L);
  if (type.equals(Double.class)) return type.cast(0.0);
  if (type.equals(Float.class)) return type.cast(0.0f);
  if (type.equals(Boolean.class)) return type.cast(false);
  if (type.equals(Character.class)) return type.cast('\u0000');
  return null;
 }
 
 public static void serverStartUpNotification(){
  try{
   OrganizationUtil.doThisForAllOrg(voi -> {
    migrateUserNotificationData();
    return null;
   });
   OrganizationUtil.doThisForAllOrg(var-> {twoFactorAuthNotify(); defaultLocationChange(); return null; });
   OrganizationUtil.doThisForGivenOrg(var-> {defaultUserPasswordNotChanged(); allowedConnectionUserLimitExceed(); return null;} , MSPUtil.getMSPOrgId());
  } catch(Exception exception) {
   LOGGER.log(Level.SEVERE, "Exception In Server Start Up Notification ", exception.getMessage());
  }
 }     
 public static void doUpdateNewOrganizationNotification(long orgId){
  try{
   OrganizationUtil.doThisForGivenOrg(var-> {twoFactorAuthNotify(); defaultLocationChange(); return null;} , orgId);
  } catch(Exception exception) {
    LOGGER.log(Level.SEVERE, "Exception In Server Start Up Notification ", exception.getMessage());
  }
 }

 // Count of the two default accounts (ids 1 and 2) still using their username as password
 public static void defaultUserPasswordNotChanged(){
  if(!PMPLicenseUtil.isTrialLicense()){
   boolean isAdminUser = PMPUtils.isLoginUsernameAsPassword(1L);
   boolean isGuestUser = PMPUtils.isLoginUsernameAsPassword(2L);
   notifyUpdateByServerEvent(PushNotificationType.DEFAULT_USER_PASSWORD_NOT_CHANGE, (isAdminUser && isGuestUser) ? 2 : (!isAdminUser && !isGuestUser) ? 0 : 1, true);
  }
 }
 
 public static void defaultLocationChange(){
  if((!PMPLicenseUtil.isTrialLicense())){
   String extLocation =  PMPUtils.getExternalRecSessionLocation().trim().replaceAll("\\\\\\\\","\\\\").replaceAll("//","/");
   if(!(extLocation.equals("NOTSET")) && extLocation.indexOf(PasstrixliteUtil.getSystemProperty("server.dir")) == -1) 
    updateServerActionNotified(PushNotificationType.RECORDED_SESSION_LOCATION_CHANGE);  
   else notifyByServerEvent(PushNotificationType.RECORDED_SESSION_LOCATION_CHANGE);
  }
 }
 
 public static void twoFactorAuthNotify() throws Exception{
  if(PMPLicenseUtil.isTrialLicense() || TwoFactorAuthUtils.isTwoFactorEnabledGlobaly() || SAMLUtil.isSAMLSSOEnabled())  updateServerActionNotified(PushNotificationType.TWO_FACTOR_AUTH_DISABLED);
  else notifyByServerEvent(PushNotificationType.TWO_FACTOR_AUTH_DISABLED);
 }
 
 public static void allowedConnectionUserLimitExceed(){
  if(!PMPLicenseUtil.isTrialLicense() && AMPPMPIntegUtil.getAllowedConnectionUserCount() < 0) notifyByServerEvent(PushNotificationType.CONNECTION_USER_COUNT_LIMIT, 1);
  else updateServerActionNotified(PushNotificationType.CONNECTION_USER_COUNT_LIMIT);
 }
 
 public static void setOrganizationInThreadLocal(String orgId) {
  PMPThreadLocal.setIsClientCall("true");
  PMPThreadLocal.setSkipOrganizationFilter("false");
  PMPThreadLocal.setOrganization(orgId);
 }
 
 public static void setOrganizationInThreadLocal() {
  if (MSPUtil.isMSPEnabled) setOrganizationInThreadLocal(String.valueOf(MSPUtil.getMSPOrgId()));
 }
 
 // Template tables carry the organization id as the last "_" separated part of their name; otherwise org 1 is used
 public static void getAndSetOrgIdFromTemplateTable(Row row) {
  if (MSPUtil.isMSPEnabled) {
   String orgId = null;
   String tableName = row.getTableName();
   String[] orgInfo = tableName.split("_");
   if (orgInfo[orgInfo.length-1].matches("-?\\d+(\\.\\d+)?")) orgId = orgInfo[orgInfo.length-1];
   else orgId = "1";
   setOrganizationInThreadLocal(orgId);
  }
 }
 
 public static void getAndSetOrgIdFromNonTemplateTable(Row row, String columnName) {
  if (MSPUtil.isMSPEnabled) {
   Long value = getValueByLong(row.get(columnName));
   Long orgId = MSPUtil.getOrgIdForGivenId(value);
   setOrganizationInThreadLocal(String.valueOf(orgId));
  }
 }
 public static long getUserId(String userName) throws Exception {
  String isMspUser = PMPThreadLocal.getIsMSPUser();
  long userId = 0;
  boolean isMspOrgUserInClient = MSPUtil.isMSPUserOnOtherOrg(userName);
  if(isMspOrgUserInClient) {
   userName = userName.substring(0, userName.indexOf("(MSP)")).trim();
   PMPThreadLocal.setIsMSPUser("true");
  }
  userId = PersistenceHandler.getUserId(userName);
  PMPThreadLocal.setIsMSPUser(isMspUser);
  return userId;
 }
 
 public static Object doMspUserInOrg(PMPUtils.MethodDelegation methodDelegation, long userId) {
  Object operationValue = null;
  try {
   String oldOrgValue = PMPThreadLocal.getIsMSPUser();
   if (MSPUtil.isMSPOrgRangeId(userId)) PMPThreadLocal.setIsMSPUser("true");
   operationValue = methodDelegation.callThisMethod();
   PMPThreadLocal.setIsMSPUser(oldOrgValue);
  } catch (Exception e) {
   throw new RuntimeException(e);
  }
  return operationValue;
 }
 
 public static String getUserInitial() throws Exception {
  return PMPWebAPIRequestMethods.generateUserInitial(null, null);
 }          

 public static long fetchTypeIdFromDb(String type) {
  long typeId = 0;
  try {
   Criteria criteria = new Criteria(Column.getColumn("Ptrx_PushNotificationTypes", "TYPE"), type, 0);
   DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PushNotificationTypes", criteria);
   if (dataObject.containsTable("Ptrx_PushNotificationTypes")) {
    Row row = dataObject.getFirstRow("Ptrx_PushNotificationTypes");
    typeId = row.getLong("TYPEID");
   }
  } catch (Exception e) { log.log(Level.SEVERE, e.getMessage(), e); }
  return typeId;
 }
 
 public static long fetchCategoryIdFromDb(String category) {
  long cetagoryId = 0;
  try{ 
   Criteria criteria = new Criteria(Column.getColumn("Ptrx_PushNotificationCategories", "CATEGORY"), category, 0);
   DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PushNotificationCategories", criteria);
   if (dataObject.containsTable("Ptrx_PushNotificationCategories")) {
    Row row = dataObject.getFirstRow("Ptrx_PushNotificationCategories");
    cetagoryId = row.getLong("CATEGORY_ID");
   }
  } catch (Exception e) { log.log(Level.SEVERE, e.getMessage(), e); }
  return cetagoryId;
 }
 
}
