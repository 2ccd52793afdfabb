package com.adventnet.passtrix;

import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import java.io.InputStream;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

/**
 * Resources, accounts, resource groups and super admins of the vault.
 */
public class ResourceUtils {

    public static boolean isSuperAdmin(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isSuperAdmin");
    }

    public static boolean isSuperAdmin(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isSuperAdmin");
    }

    public static String getAccountName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountName");
    }

    public static String getAccountName(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountName");
    }

    public static Long getResourceIdFromAccountId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceIdFromAccountId");
    }

    public static Long getResourceIdFromAccountId(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceIdFromAccountId");
    }

    public static Long getAccountId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountId");
    }

    public static Long getAccountId(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountId");
    }

    public static String getSyncType(String a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getSyncType");
    }

    public static String getSyncType(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getSyncType");
    }

    public static String getDNSName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getDNSName");
    }

    public static boolean isCertificateType(String a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isCertificateType");
    }

    public static String getResourceName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceName");
    }

    public static String getResourceName(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceName");
    }

    public static String getResourceName(Set<Long> a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceName");
    }

    public static boolean isPrivateKeyEnabledForAccount(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isPrivateKeyEnabledForAccount");
    }

    public static boolean isPrivateKeyEnabledForAccount(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isPrivateKeyEnabledForAccount");
    }

    public static Long[] isWinPasswordSyncConfigured(Long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isWinPasswordSyncConfigured");
    }

    public static Long[] isWinPasswordSyncConfigured(long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isWinPasswordSyncConfigured");
    }

    public static Long[] isWinPasswordSyncConfigured(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isWinPasswordSyncConfigured");
    }

    public static ArrayList<Long> getCriteriaGroupOwners(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getCriteriaGroupOwners");
    }

    public static ArrayList<Long> getCriteriaGroupOwners(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getCriteriaGroupOwners");
    }

    public static Long getAccountPolicyId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountPolicyId");
    }

    public static boolean isPrivateKeyAvailableForAccountWithViewPermission(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission");
    }

    public static boolean isPrivateKeyAvailableForAccountWithViewPermission(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission");
    }

    public static String getUserDomainName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getUserDomainName");
    }

    public static String getUserDomainName(String a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getUserDomainName");
    }

    public static Long getResourceId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceId");
    }

    public static Long getResourceId(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceId");
    }

    public static boolean isPKIEnabledResType(String a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isPKIEnabledResType");
    }

    public static List<Long> getAccountIdsBelongingToResource(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountIdsBelongingToResource");
    }

    public static String getCertificateFileName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getCertificateFileName");
    }

    public static String getCertificateFileName(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getCertificateFileName");
    }

    public static String getHomeView() {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getHomeView");
    }

    public static Long getSuperAdminProfileIdFromProfileName(Object a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getSuperAdminProfileIdFromProfileName");
    }

    public static ArrayList<Long> getUserGroupMembers(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getUserGroupMembers");
    }

    public static ArrayList<Long> getUserGroupMembers(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getUserGroupMembers");
    }

    public static boolean isPrivateKeyEnabledForResType(String a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isPrivateKeyEnabledForResType");
    }

    public static void verifyPasswordAudit(Long a0, String a1, String a2, String a3, PasswordVerificationDetails a4) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.verifyPasswordAudit");
    }

    public static boolean isResourceExists(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isResourceExists");
    }

    public static boolean isResourceExists(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isResourceExists");
    }

    public static boolean isResourceOwner(long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isResourceOwner");
    }

    public static boolean isResourceOwner(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isResourceOwner");
    }

    public static Long getRuleId(String a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getRuleId");
    }

    public static Object getResourceDetails(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceDetails");
    }

    public static Object getResourceDetails(Long a0, byte a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceDetails");
    }

    public static String getExpiryDate(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getExpiryDate");
    }

    public static String getExpiryDate(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getExpiryDate");
    }

    public static String getLdapDistName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getLdapDistName");
    }

    public static String getLdapDistName(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getLdapDistName");
    }

    public static void updateSyncFailCount(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.updateSyncFailCount");
    }

    public static ArrayList getAllGroupIds(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAllGroupIds");
    }

    public static boolean isResourceDisabled(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isResourceDisabled");
    }

    public static boolean isResourceDisabled(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isResourceDisabled");
    }

    public static void setCompulsoryPassChange(Long a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.setCompulsoryPassChange");
    }

    public static ArrayList getManagedOwnedResourceIds(long a0, HttpServletRequest a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getManagedOwnedResourceIds");
    }

    public static ArrayList getManagedOwnedResourceIds(Long a0, HttpServletRequest a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getManagedOwnedResourceIds");
    }

    public static void setPrivateKeyEnabledForAccount(Long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.setPrivateKeyEnabledForAccount");
    }

    public static boolean isCritGroupShared(Object a0, Long a1, Long a2) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isCritGroupShared");
    }

    public static boolean isCritGroupShared(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isCritGroupShared");
    }

    public static String getResourceConfigurationValue(long a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceConfigurationValue");
    }

    public static String getResourceConfigurationValue(Long a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceConfigurationValue");
    }

    public static Long getPasswdId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getPasswdId");
    }

    public static Long getPasswdId(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getPasswdId");
    }

    public static InputStream getCertificate(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getCertificate");
    }

    public static void updateSyncStatus(Long a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.updateSyncStatus");
    }

    public static String getDBVersionString(String a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getDBVersionString");
    }

    public static ArrayList<String> getTypeLabels(Long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getTypeLabels");
    }

    public static ArrayList getGroupIds(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getGroupIds");
    }

    public static boolean isCompulsoryPassChange(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isCompulsoryPassChange");
    }

    public static int getPolicyAge(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getPolicyAge");
    }

    public static void performGlobalOwnership(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.performGlobalOwnership");
    }

    public static String getAccountPolicy(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountPolicy");
    }

    public static int getNoOfAccounts(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getNoOfAccounts");
    }

    public static void removeCompulsoryPassChange(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.removeCompulsoryPassChange");
    }

    public static String getClientId(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getClientId");
    }

    public static String getTenantId(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getTenantId");
    }

    public static ArrayList<String> getResourceLabels(boolean a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceLabels");
    }

    public static ArrayList<String> getResourceLabels(boolean a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceLabels");
    }

    public static ArrayList<String> getSecondaryDCList(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getSecondaryDCList");
    }

    public static HashMap isResourceUsedForSettings(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isResourceUsedForSettings");
    }

    public static HashMap isAccountUsedForSettings(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isAccountUsedForSettings");
    }

    public static boolean isPrivateKeyAvailableForAccount(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isPrivateKeyAvailableForAccount");
    }

    public static String getAccountIntegrityStatusforReport(String a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountIntegrityStatusforReport");
    }

    public static boolean addResource(String a0, String a1, Long a2, Long a3, Object a4, String a5, String a6, String a7, String a8, String a9, String a10, String a11, Object a12, Object a13, Object a14, Object a15, Object a16, String a17, String a18, Object a19, Object a20, Object a21, Object a22, Object a23, Object a24, Object a25, Object a26, boolean a27, boolean a28, Object a29, String a30, Object a31, Object a32, boolean a33, String a34) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.addResource");
    }

    public static boolean addResource(String a0, String a1, Long a2, Long a3, Object a4, String a5, String a6, String a7, String a8, String a9, String a10, String a11, Object a12, Object a13, Object a14, Object a15, Object a16, String a17, String a18, Object a19, Object a20, Object a21, Object a22, Object a23, Object a24, HashMap a25, String a26, boolean a27, HashMap<String, InputStream> a28, Long a29, String a30) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.addResource");
    }

    public static String getAccountDomainName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountDomainName");
    }

    public static String getAccountDomainName(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountDomainName");
    }

    public static String getSuperAdminProfileKey(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getSuperAdminProfileKey");
    }

    public static String getSuperAdminProfileKey(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getSuperAdminProfileKey");
    }

    public static boolean isUserAddedManual(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isUserAddedManual");
    }

    public static String getReasonCompulsoryPassChange(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getReasonCompulsoryPassChange");
    }

    public static ArrayList<Long> getAllOwnedStaticResourceGroupIds(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAllOwnedStaticResourceGroupIds");
    }

    public static ArrayList<Long> getAllOwnedStaticResourceGroupIds(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAllOwnedStaticResourceGroupIds");
    }

    public static ArrayList<Long> getAllOwnedCriteriaResourceGroupIds(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAllOwnedCriteriaResourceGroupIds");
    }

    public static ArrayList<Long> getAllOwnedCriteriaResourceGroupIds(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAllOwnedCriteriaResourceGroupIds");
    }

    public static void setRootNode(Long a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.setRootNode");
    }

    public static Object passComplianceUpdate(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.passComplianceUpdate");
    }

    public static Object passComplianceUpdate(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.passComplianceUpdate");
    }

    public static boolean CheckValidSapresource(String a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.CheckValidSapresource");
    }

    public static void deletePasswordDetails(String[] a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.deletePasswordDetails");
    }

    public static boolean isSSHTelnetEnabledResTypes(String a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isSSHTelnetEnabledResTypes");
    }

    public static int getResExpiredPasswords(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResExpiredPasswords");
    }

    public static void deleteLandingServerAssociation(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.deleteLandingServerAssociation");
    }

    public static void updateResourceConfiguration(Long a0, String a1, String a2, String a3) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.updateResourceConfiguration");
    }

    public static ArrayList<String> getSyncTypes(Long[] a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getSyncTypes");
    }

    public static JSONArray getAccountDetailsGivenResourceId(Long a0, long a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAccountDetailsGivenResourceId");
    }

    public static Collection<? extends Long> getGroupMembers(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getGroupMembers");
    }

    public static int getExpiredPasswords() {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getExpiredPasswords");
    }

    public static boolean isResGroupUGShared(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isResGroupUGShared");
    }

    public static String getResourcePropertyValue(String a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourcePropertyValue");
    }

    public static Properties getSapDetails(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getSapDetails");
    }

    public static void removeGlobalOwnership(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.removeGlobalOwnership");
    }

    public static void removeFavouriteConnectionForResource(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.removeFavouriteConnectionForResource");
    }

    public static Hashtable getAllOwnedResources(Long a0, String a1, String a2) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAllOwnedResources");
    }

    public static boolean isSqlSyncType(String a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isSqlSyncType");
    }

    public static boolean isExpired(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isExpired");
    }

    public static boolean isX509Certificate(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isX509Certificate");
    }

    public static JSONObject getManagedOwnedResourceJson(boolean a0, HttpServletRequest a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getManagedOwnedResourceJson");
    }

    public static JSONObject getManagedOwnedResTypeData(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getManagedOwnedResTypeData");
    }

    public static void addSuperAdmin(long a0, boolean a1, Long a2) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.addSuperAdmin");
    }

    public static Long getSuperAdminProfileId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getSuperAdminProfileId");
    }

    public static void getLeftContainerStatus() {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getLeftContainerStatus");
    }

    public static Long getOsTypeIdFromResourceIdQuery(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getOsTypeIdFromResourceIdQuery");
    }

    public static String getResourceNameByAccountId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceNameByAccountId");
    }

    public static void checkDotNetVersion() {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.checkDotNetVersion");
    }

    public static void eraseCheckEntryFetch() {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.eraseCheckEntryFetch");
    }

    public static Hashtable getManagedOwnedResourceHash(long a0, boolean a1, HttpServletRequest a2) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getManagedOwnedResourceHash");
    }

    public static String getCertificateExpiredDate(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getCertificateExpiredDate");
    }

    public static void addGroup(Long a0, String[] a1, Long a2, String a3) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.addGroup");
    }

    public static void AddCertificateAccount(Long a0, String a1, InputStream a2, String a3, String a4, HashMap a5, HashMap<String, InputStream> a6) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.AddCertificateAccount");
    }

    public static boolean isAccNameRequiredForLogin(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isAccNameRequiredForLogin");
    }

    public static String getResourceAccessControlStatus(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceAccessControlStatus");
    }

    public static void deleteAutologonDetails(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.deleteAutologonDetails");
    }

    public static boolean deleteResourceSyncDetails(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.deleteResourceSyncDetails");
    }

    public static ArrayList<String> getPMPDefaultReourceTypes() {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getPMPDefaultReourceTypes");
    }

    public static boolean isAccountExpired(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.isAccountExpired");
    }

    public static boolean globalOwnershipEnabled() {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.globalOwnershipEnabled");
    }

    public static void giveResourceToUserFullAccessShare(List<Long> a0, List<Long> a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.giveResourceToUserFullAccessShare");
    }

    public static ArrayList<Long> getAllResourceIds() {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getAllResourceIds");
    }

    public static boolean getResourceBooleanValue(String a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getResourceBooleanValue");
    }

    public static boolean hasAccounts(long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.hasAccounts");
    }

    public static String getRootNode(Long a0) {
        throw new UnsupportedOperationException("Not written yet: ResourceUtils.getRootNode");
    }
}
