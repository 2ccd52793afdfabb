/*
 * Builds SQL text for the favourite, recent and auto-logon password views by picking a per-view
 * template from PMPConstants and substituting its placeholders. The request-based overload works
 * out a user name from the view name and request, then hands off to the list-based overload, which
 * does the substitution. getSQLSelectQueryForPwdView returns a structured SelectQuery for the two
 * auto-logon views instead of text. Wherever a view matches, the user id placed into the query
 * comes from PasstrixliteUtil.getUserId().
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import com.adventnet.passtrix.reports.ResourceGroupReportUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SQLPasswordViewHandler {

    private static Logger log = Logger.getLogger(SQLPasswordViewHandler.class.getName());

    /**
     * Resolves a user name for the view. Views starting with "UserResourceShared" take it from the
     * USERID request parameter, which must parse as a long. The two main-dashboard views look up
     * the id stored for the request. Every other view, and a dashboard view whose lookup yields an
     * empty name, falls back to PasstrixliteUtil.getUserName(request). The name is then passed on
     * in a one-element list, with a null group id.
     */
    public static String getSQLQueryForPwdView(HttpServletRequest request, String viewName) throws Exception {
        String userName = "";
        Long userId = null;
        if (viewName.startsWith("UserResourceShared")) {
            userId = Long.parseLong(request.getParameter("USERID"));
            userName = PMPUtils.getUserName(userId);
        } else {
            if ("FavouritePasswordsInMainDashBoard".equals(viewName) || "RecentPasswordsInMainDashBoard".equals(viewName)) {
                userId = PersistenceHandler.getUserId(request);
                userName = (userId != null) ? PMPUtils.getUserName(userId) : "";
            }
            if ("".equals(userName)) {
                userName = PasstrixliteUtil.getUserName(request);
            }
        }
        ArrayList userNameAl = new ArrayList();
        userNameAl.add(userName);
        return SQLPasswordViewHandler.getSQLQueryForPwdView(userNameAl, viewName, null);
    }

    /**
     * Returns the filled template for the first matching view branch, or an empty string when
     * viewName matches none of them. Placeholders are replaced with replaceAll, so the patterns
     * escape the $, { and } characters.
     */
    public static String getSQLQueryForPwdView(ArrayList userNameAl, String viewName, String resGrpId) throws Exception {
        String accNames = "-1";
        // For group export views, resGrpId holds comma-separated group ids, and a null value
        // counts as the single group "-1". Account ids 5 and 9 found for those groups become
        // accNames "5,9", while no accounts leaves the default "-1".
        if (viewName.startsWith("XlsResGrpPasswordList")) {
            if (resGrpId == null) {
                resGrpId = "-1";
            }
            String[] resGrpIdArr = resGrpId.split(",");
            ArrayList accIds = ResourceGroupReportUtils.getResGroupsAccIdsWithoutDropStmt(resGrpIdArr);
            int accIdsSize = accIds.size();
            for (int i = 0; i < accIdsSize; i++) {
                Long acId = (Long) accIds.get(i);
                if (i == 0) {
                    accNames = acId.toString();
                } else {
                    accNames = accNames + "," + acId.toString();
                }
            }
            if (accNames.equals("")) {
                accNames = "-1";
            }
        }
        String sqlQuery = "";
        if (viewName.equals("FavouritePasswords") || viewName.equals("FavouritePasswordsInMainDashBoard")
                || viewName.equals("SQLFavAutoLogons") || viewName.startsWith("ExportFavouritePasswords")) {
            Long userID = PasstrixliteUtil.getUserId();
            // Fills the ${USER:USER_ID} placeholder with the current user's id, which must be
            // non-null since toString() is called on it.
            sqlQuery = PMPConstants.getFavouritePasswords().replaceAll("\\$\\{USER\\:USER_ID\\}", userID.toString());
            try {
                // Fills ${KEY} with the database data key as a string. If fetching or converting
                // the key throws, the placeholder becomes empty and a warning is logged, so a
                // query string is still returned. The three branches below repeat this step.
                sqlQuery = sqlQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true)
                        .getPassTrixEncryptionManager().getDatabaseDataKey()));
            } catch (Exception exception) {
                sqlQuery = sqlQuery.replaceAll("\\$\\{KEY\\}", "");
                log.log(Level.WARNING, exception.getMessage(), exception);
            }
        } else if (viewName.equals("RecentPasswords") || viewName.equals("RecentPasswordsInMainDashBoard")
                || viewName.equals("SQLRecentAutoLogons") || viewName.startsWith("ExportRecentPasswords")) {
            Long userID = PasstrixliteUtil.getUserId();
            sqlQuery = PMPConstants.getRecentPasswords().replaceAll("\\$\\{USER\\:USER_ID\\}", userID.toString());
            try {
                sqlQuery = sqlQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true)
                        .getPassTrixEncryptionManager().getDatabaseDataKey()));
            } catch (Exception exception) {
                sqlQuery = sqlQuery.replaceAll("\\$\\{KEY\\}", "");
                log.log(Level.WARNING, exception.getMessage(), exception);
            }
        } else if (viewName.equals("FavAutoLogonPwds")) {
            Long userID = PasstrixliteUtil.getUserId();
            sqlQuery = PMPConstants.getFavAutoLogonPasswords().replaceAll("\\$\\{USER\\:USER_ID\\}", userID.toString());
            // In the auto-logon branches resGrpId carries the resource id for ${RESOURCEID}, so it
            // must be non-null here.
            sqlQuery = sqlQuery.replaceAll("\\$\\{RESOURCEID\\}", resGrpId.toString());
            try {
                sqlQuery = sqlQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true)
                        .getPassTrixEncryptionManager().getDatabaseDataKey()));
            } catch (Exception exception) {
                sqlQuery = sqlQuery.replaceAll("\\$\\{KEY\\}", "");
                log.log(Level.WARNING, exception.getMessage(), exception);
            }
        } else if (viewName.equals("RecentAutoLogonPwds")) {
            Long userID = PasstrixliteUtil.getUserId();
            sqlQuery = PMPConstants.getRecentAutoLogonPasswords().replaceAll("\\$\\{USER\\:USER_ID\\}", userID.toString());
            sqlQuery = sqlQuery.replaceAll("\\$\\{RESOURCEID\\}", resGrpId.toString());
            try {
                sqlQuery = sqlQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true)
                        .getPassTrixEncryptionManager().getDatabaseDataKey()));
            } catch (Exception exception) {
                sqlQuery = sqlQuery.replaceAll("\\$\\{KEY\\}", "");
                log.log(Level.WARNING, exception.getMessage(), exception);
            }
        }
        return sqlQuery;
    }

    /**
     * Structured counterpart for the two auto-logon views, built from the current user id and the
     * given resource id; any other view name yields null.
     */
    public static SelectQuery getSQLSelectQueryForPwdView(String viewName, Long resourceId) throws Exception {
        if ("FavAutoLogonPwds".equals(viewName)) {
            Long userId = PasstrixliteUtil.getUserId();
            return PMPConstantsQuery.getPgsqlFavouriteAutoLogonPasswords(userId, resourceId);
        } else if ("RecentAutoLogonPwds".equals(viewName)) {
            Long userId = PasstrixliteUtil.getUserId();
            return PMPConstantsQuery.getPgsqlRecentAutoLogons(userId, resourceId);
        }
        return null;
    }
}
