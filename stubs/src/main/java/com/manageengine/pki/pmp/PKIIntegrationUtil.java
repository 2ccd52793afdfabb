// Stand-in for the maker's key and certificate management module: it is not installed here, so no key-manager resource is accessible, its licence check always refuses and its audits only go to the log.
package com.manageengine.pki.pmp;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

/**
 * The key manager's access checks. It holds no resources, users or certificates here, so every
 * id asked about is unauthorized.
 */
public class PKIIntegrationUtil {
    private static final Logger LOGGER = Logger.getLogger(PKIIntegrationUtil.class.getName());
    private static final PKIIntegrationUtil INSTANCE = new PKIIntegrationUtil();

    public static PKIIntegrationUtil getInstance() {
        return INSTANCE;
    }

    private static HashMap<String, Long[]> noneAuthorized(Long[] ids) {
        HashMap<String, Long[]> result = new HashMap<>();
        result.put("AUTHORIZED", new Long[0]);
        result.put("UNAUTHORIZED", ids == null ? new Long[0] : ids.clone());
        return result;
    }

    public HashMap<String, Long[]> isKMPResourceAccessible(long loginId, Long[] resourceIds, HttpServletRequest request) {
        return noneAuthorized(resourceIds);
    }

    public HashMap<String, Long[]> isKMPResourceUserAccessible(long loginId, String loginName, Long[] resourceUserIds, HttpServletRequest request) {
        return noneAuthorized(resourceUserIds);
    }

    public boolean isCertificatesAdminSpecific() {
        return false;
    }

    public HashMap<String, Long[]> isCertificateAccessible(long loginId, Long[] certificateIds, HttpServletRequest request, Object entityTypeValues) {
        return noneAuthorized(certificateIds);
    }

    public HashMap<String, Long[]> isCertificateVersionAccessible(long loginId, Long[] versionIds, HttpServletRequest request) {
        return noneAuthorized(versionIds);
    }

    public void populateKMPDefaultScheduleForClientOrg(Long orgId) {
        LOGGER.log(Level.FINE, "No key manager schedules to add for organization {0}", orgId);
    }

    public JSONArray getKMPUnmappedMails() {
        return new JSONArray();
    }

    public boolean deleteUnmappedMail(String mailId, String tableId, String rowId) {
        return false;
    }
}
