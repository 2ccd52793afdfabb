/*
 * Helpers for server-side agent handling: checking install keys and usage types, keeping the
 * shared agent policy map, setting the organization context for an agent call, writing audits,
 * syncing accounts deleted on an agent, scheduling automatic account discovery, reporting an
 * agent's settings, and matching a new agent to a resource. The policy map is static state shared
 * by every caller: constructAgentPolicyMap rebuilds it, and getAgentPolicyAsMap and
 * isAgentPolicyEnabled read it. verifyRoleAndSetOrganizationKeyForAgent writes PMPThreadLocal
 * values, so it must run before any later work on the same thread that depends on the
 * organization. Most database helpers log failures instead of throwing them.
 */
package com.adventnet.passtrix.agent.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.agent.constants.AgentURLConstants;
import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.agent.entity.AgentUsageType;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentUtil {

  private static final Logger LOGGER = Logger.getLogger(AgentUtil.class.getName());
  /**
   * Shared by all threads and rebuilt in place. getAgentPolicyAsMap hands out this same instance
   * rather than a snapshot.
   */
  private static HashMap<String, String> policyMap = new HashMap<>();

  public static boolean validateInstallKey(String installationKey, String username,
      boolean isRevoke) throws Exception {
    // The result comes entirely from AgentDBUtil.verifyInstallationKey for this key and user.
    boolean isValid = AgentDBUtil.verifyInstallationKey(installationKey, username);
    return isValid;
  }

  public static boolean validateAgentUsageType(String agentUsageType) {
    try {
      // Enum valueOf is case-sensitive and throws for unknown names and for null. Both cases are
      // caught below and become false.
      AgentUsageType.valueOf(agentUsageType);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  public static HashMap<String, String> getInstallationLinksAsMap() {
    HashMap<String, String> urlMap = new HashMap<>();
    urlMap.put("registerDeviceUrl", AgentURLConstants.REGISTER_DEVICE);
    urlMap.put("getPolicyUrl", AgentURLConstants.GET_POLICY);
    urlMap.put("requestSecurityTokenUrl", AgentURLConstants.REQUEST_SECURITY_TOKEN);
    return urlMap;
  }

  public static HashMap<String, String> getAgentPolicyAsMap() {
    return policyMap;
  }

  /**
   * The map is cleared first, so calling with a lower count after a higher one removes the extra
   * keys. For example, 0 leaves two entries, 1 adds the uuid key and 2 adds the serviceTag key as
   * well.
   */
  public static void constructAgentPolicyMap(int enabledParams) {
    // Currently the map is constructed with hardcode for the
    // parameters.
    // Remove all the entries
    policyMap.clear();
    policyMap.put("paramater1", "deviceName");
    policyMap.put("paramater2", "domainName");
    if (enabledParams > 0) {
      policyMap.put("paramater4", "uuid");
    }
    if (enabledParams > 1) {
      policyMap.put("paramater3", "serviceTag");
    }
  }

  public static boolean isAgentPolicyEnabled(String policy) {
    return policyMap.containsKey(policy);
  }

  public static AbstractMap.SimpleEntry<Boolean, String> verifyRoleAndSetOrganizationKeyForAgent(
      String orgAgentKey) throws Exception {
    String message = I18NUserUtil.getMsg("agent.setorganization.failed");
    // When MSP is off, the method returns true with no thread-local changes, and the message is
    // still the one set above.
    if (MSPUtil.isMSPEnabled) {
      if (orgAgentKey != null && !"".equals(orgAgentKey) && orgAgentKey.startsWith(
          "MSPOOO_")) {
        if (!Roles.FeatureRole.get("PasswordAgent").isEditionSupported()) {
          message = I18NUserUtil.getMsg("agent.setorganization.failed");
          return new AbstractMap.SimpleEntry<>(false, message);
        }
        PMPThreadLocal.setIsMSPUser("true");
        PMPThreadLocal.setIsMSPAdmin("true");
        // Only the text after the last underscore is kept. For example, "MSPOOO_abc" becomes
        // "abc", so the caller-supplied prefix never reaches the organization lookup.
        int lastIndexOf = orgAgentKey.lastIndexOf("_");
        if (lastIndexOf != -1) {
          orgAgentKey = orgAgentKey.substring(lastIndexOf + 1);
        }
      }
      // Both prefixed and plain keys are resolved here. A null result means no organization owns
      // the key.
      String organizationId = OrganizationUtil.getOrgIdForAgentKey(orgAgentKey);
      if (organizationId == null) {
        message = I18NUserUtil.getMsg("agent.setorganization.invalidorgagentkey");
        return new AbstractMap.SimpleEntry<>(false, message);
      }
      // These thread-local values scope the rest of this thread's work to the resolved
      // organization, so they are set only after the key has been resolved.
      PMPThreadLocal.setIsClientCall("true");
      PMPThreadLocal.setSkipOrganizationFilter("false"); //No I18N
      PMPThreadLocal.setOrganization(organizationId);
      message = I18NUserUtil.getMsg("agent.setorganization.success");
      return new AbstractMap.SimpleEntry<>(true, message);
    }
    return new AbstractMap.SimpleEntry<>(true, message);
  }

  public static boolean addAgentResourceAudit(String ipAddress, String loginName, String audit,
      String reason, String resourceName, String accountName) {
    boolean isSuccess = false;
    isSuccess = addAgentAudit(false, ipAddress, loginName, audit, reason, resourceName, accountName,
        null);
    return isSuccess;
  }

  public static boolean addAgentUserAudit(String ipAddress, String loginName, String audit,
      String reason, String userName) {
    boolean isSuccess = false;
    isSuccess = addAgentAudit(true, ipAddress, loginName, audit, reason, null, null, userName);
    return isSuccess;
  }

  /**
   * isUserAudit chooses which PersistenceHandler audit runs. The name arguments that don't apply
   * to the chosen audit are ignored. Failures are logged and reported as false.
   */
  public static boolean addAgentAudit(boolean isUserAudit, String ipAddress, String loginName,
      String audit, String reason, String resourceName, String accountName, String userName) {
    boolean isSuccess = false;
    try {
      if (isUserAudit) {
        PersistenceHandler.userAudit(userName, loginName, ipAddress, audit, reason);
      } else {
        PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress, audit,
            reason);
      }
      isSuccess = true;
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while Auditing ", ex);
    }
    return isSuccess;
  }

  /**
   * Any account under the resource whose login name has no matching sync row is deleted, and then
   * all of that resource's sync rows are removed. Any exception is logged and not rethrown. If the
   * deletion fails, the sync rows are left in place.
   */
  public static void agentAccountDeleteSync(Long resourceId, String loginUser, String ipAddress) {
    try {
      // For syncing deleted password accounts from agent
      ArrayList deletedAcc = new ArrayList();
      DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account",
          new Criteria(new Column("Ptrx_Account", "RESOURCEID"), resourceId, 0));
      DataObject agentAccDO = PersistenceHandler.getObjects(
          "Ptrx_AgentAccountSync",
          new Criteria(new Column("Ptrx_AgentAccountSync", "RESOURCEID"),
              resourceId, 0));
      Iterator iterator = accountDO.getRows("Ptrx_Account");
      while (iterator.hasNext()) {
        Row row = (Row) iterator.next();
        String loginName = (String) row.get("LOGINNAME");
        // Unboxing through Long means a null ACCOUNTID throws, and the catch below handles it.
        String accId = Long.toString((long) (Long) row.get("ACCOUNTID"));
        Row agentRow = new Row("Ptrx_AgentAccountSync");
        agentRow.set("RESOURCEID", resourceId);
        agentRow.set("ACCOUNTNAME", loginName);
        // The probe row holds only the resource id and the login name, so an account counts as
        // present when a sync row carries the same values.
        if (agentAccDO.findRow(agentRow) == null) {
          deletedAcc.add(accId);
        }
      }
      if (deletedAcc.size() > 0) {
        String[] ids = (String[]) deletedAcc.toArray(new String[deletedAcc.size()]);
        String auditReason = I18NUtil.getMsg("java.PersistenceHandler.Deleted_By_Agent");

        PersistenceHandler.deleteAccounts(ids, loginUser, ipAddress, auditReason);
      }
      PersistenceHandler.delete(new Criteria(
          new Column("Ptrx_AgentAccountSync", "RESOURCEID"), resourceId, 0));
      // deleted accounts synchronization ends
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
    }

  }

  /**
   * Updates the resource's single discovery-schedule row, or inserts one if none exists. Errors
   * are logged and never thrown.
   */
  public static void modifyUserAddScheduleTime(Long resourceId, long addUsrSchTime,
      boolean isPasswdReset) {

    try {
      // addUsrSchTime is taken as hours. For example, 24 gives now plus 86,400,000 ms.
      Long nextExecuteTime = System.currentTimeMillis() + (addUsrSchTime * 3600000);
      DataObject agentDO = PersistenceHandler.getObjects("Ptrx_AutoAccAddition",
          new Criteria(new Column("Ptrx_AutoAccAddition", "RESOURCEID"), resourceId, 0));
      // containsTable is false when the query found no rows, which is the case that takes the
      // insert branch.
      if (agentDO.containsTable("Ptrx_AutoAccAddition")) {
        Row row = agentDO.getFirstRow("Ptrx_AutoAccAddition");
        long dbUsrSchTime = (long) (Long) row.get("SCHEDULETIME");
        if (addUsrSchTime != dbUsrSchTime) {
          row.set("SCHEDULETIME", addUsrSchTime);
        }
        // The next run time and the reset flag are rewritten on every call, even when the interval
        // is unchanged.
        row.set("EXECUTETIME", new Timestamp(nextExecuteTime));
        row.set("ISPASSWORDRESET", isPasswdReset);
        agentDO.updateRow(row);
        PersistenceHandler.update(agentDO);
      } else {
        DataObject dataObject = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_AutoAccAddition");
        row.set("RESOURCEID", resourceId);
        row.set("SCHEDULETIME", addUsrSchTime);
        row.set("EXECUTETIME", new Timestamp(nextExecuteTime));
        row.set("ISPASSWORDRESET", isPasswdReset);
        dataObject.addRow(row);
        PersistenceHandler.update(dataObject);
      }
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
    }

  }

  /**
   * The returned JSON is built from the agent record, plus a resource-name lookup using the
   * agent's resource id.
   */
  public static JSONObject getConfigurationsOfAgent(Long agentId) {
    Agent agent = Agent.getAgent(agentId);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("ResourceType", agent.getOsType()); // NO I18N
    jsonObject.put("Version", agent.getVersion()); // NO I18N
    jsonObject.put("DNSName", agent.getIpaddress()); // NO I18N
    jsonObject.put("MappedResourceName",
        PersistenceHandler.getResourceName(Long.valueOf(agent.getResourceId()))); // NO I18N
    jsonObject.put("MappedResourceId", agent.getResourceId()); // NO I18N
    jsonObject.put("Status", agent.isAgentActive()); // NO I18N
    jsonObject.put("AgentType", agent.getAgentType()); // NO I18N
    jsonObject.put("AgentPort", agent.getPort());
    return jsonObject;
  }

  /**
   * When registering a PAM agent, gets resourceId of respective server based on the servername of
   * agent it could be hostname,fqdn or ipaddress
   *
   * @param agentName
   * @param userId
   * @param fqdn
   * @param ipAddress
   * @param osType
   * @return the matching resource id, or -1 if none or more than one matches
   * @throws Exception
   */
  public static Long getResourceForAgentMapping(String agentName, Long userId, String fqdn,
      String ipAddress, String osType) throws Exception {
    // A resource whose name equals the agent name wins first. It must be owned by the user, have
    // the same OS type and not already be mapped to an agent.
    Long resId = PersistenceHandler.getResourceId(agentName, null);
    if (resId != null) {
      if (ResourceUtils.isResourceOwner(resId, userId) && (osType.equals(
          PersistenceHandler.getOSType(resId))) && !isResourceMappedToAgent(resId)) {
        return resId;
      }
    }
    // Otherwise the IPADDRESS column is matched against the agent name, the fqdn and the IP
    // address. Empty fqdn or IP values are left out of the OR.
    Criteria criteria = new Criteria(new Column("Ptrx_Resource", "IPADDRESS"), agentName, 0);
    if (!"".equals(fqdn)) {
      criteria = criteria.or(new Criteria(new Column("Ptrx_Resource", "IPADDRESS"), fqdn, 0));
    }
    if (!"".equals(ipAddress)) {
      criteria = criteria.or(new Criteria(new Column("Ptrx_Resource", "IPADDRESS"), ipAddress, 0));
    }
    DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Resource", criteria);
    int ownedMatchCount = 0;
    Long matchedResId = null;
    if (dataObject.containsTable("Ptrx_Resource")) {
      Iterator<Row> iterator = dataObject.getRows("Ptrx_Resource");
      while (iterator.hasNext()) {
        Row row = iterator.next();
        Long existingResId = row.getLong("RESOURCEID");
        if (ResourceUtils.isResourceOwner(existingResId, userId) && osType.equals(
            PersistenceHandler.getOSType(existingResId)) && !isResourceMappedToAgent(existingResId)) {
          ownedMatchCount++;
          matchedResId = existingResId;
          // If two resources qualify, the result is ambiguous and -1 is returned at once. For
          // example, two owned Linux resources with no agent that match the fqdn and the IP give
          // -1.
          if (ownedMatchCount > 1) {
            return -1L;
          }
        }
      }
    }
    if (ownedMatchCount == 1) {
      return matchedResId;
    } else {
      return -1L;
    }
  }

  /**
   * Reports whether any auth-token mapping row exists for the resource. A lookup error counts as
   * mapped, so getResourceForAgentMapping skips that resource.
   */
  public static boolean isResourceMappedToAgent(Long resourceId) {
    try {
      Criteria criteria = new Criteria(
          new Column("Ptrx_AgentAuthTokenMapping", "RESOURCEID"), resourceId, 0);
      DataObject object = PersistenceHandler.getObjects("Ptrx_AgentAuthTokenMapping",
          criteria);
      if (!object.containsTable("Ptrx_AgentAuthTokenMapping")) {
        return false;
      }
      return true;
    } catch (Exception e) {
      return true;
    }
  }

}
