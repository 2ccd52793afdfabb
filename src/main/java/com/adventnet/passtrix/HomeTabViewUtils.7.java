package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds data for the home tab views: name lists, a password status object, HTML cell fragments
 * and dialog settings.
 */
public class HomeTabViewUtils {

    private static Logger logger = Logger.getLogger(HomeTabViewUtils.class.getName());

    /**
     * Returns the HTML-encoded names of resources in the given group, sorted ascending by name.
     * Returns an empty array when nothing matches.
     */
    public static JSONArray getListOfResourceNames(Long groupId) throws Exception {
        JSONArray resName = new JSONArray();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));
        selectQuery.addSelectColumn(new Column("Ptrx_Resource", "RESOURCEID"));
        selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroupMembers", "GROUPID"));
        selectQuery.addSelectColumn(new Column("Ptrx_Resource", "RESOURCENAME"));
        selectQuery.addJoin(new Join("Ptrx_Resource", "Ptrx_ResourceGroupMembers", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        selectQuery.setCriteria(new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0));
        selectQuery.addSortColumn(new SortColumn(new Column("Ptrx_Resource", "RESOURCENAME"), true));
        DataObject resourceDO = PersistenceHandler.persistence.get(selectQuery);
        if (resourceDO != null) {
            if (resourceDO.containsTable("Ptrx_Resource")) {
                Iterator it = resourceDO.getRows("Ptrx_Resource");
                while (it.hasNext()) {
                    Row rw = (Row) it.next();
                    String resourceName = (String) rw.get("RESOURCENAME");
                    // Names are encoded here, so callers must not encode them again.
                    resName.put(PasstrixliteUtil.encodeHTML(resourceName));
                }
            }
        }
        return resName;
    }

    /**
     * Returns the HTML-encoded login names of accounts on one resource. With a single resource the
     * first sort key is constant, so the order is effectively by login name.
     */
    public static JSONArray getListOfAccounts(Long resourceId) throws Exception {
        JSONArray accountResourceNameList = new JSONArray();
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
        sq.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
        sq.addSelectColumn(new Column("Ptrx_Account", "LOGINNAME"));
        sq.addSelectColumn(new Column("Ptrx_Resource", "RESOURCEID"));
        sq.addSelectColumn(new Column("Ptrx_Resource", "RESOURCENAME"));
        sq.addJoin(new Join("Ptrx_Account", "Ptrx_Resource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        Criteria cr = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(cr);
        Column sortCol1 = new Column("Ptrx_Resource", "RESOURCENAME");
        Column sortCol2 = new Column("Ptrx_Account", "LOGINNAME");
        SortColumn srtCol = new SortColumn(sortCol1, true);
        SortColumn srtCol2 = new SortColumn(sortCol2, true);
        ArrayList<SortColumn> sortColList = new ArrayList<SortColumn>();
        sortColList.add(srtCol);
        sortColList.add(srtCol2);
        sq.addSortColumns(sortColList);
        DataObject dObj = PersistenceHandler.persistence.get(sq);
        if (dObj != null && dObj.containsTable("Ptrx_Account")) {
            Iterator it = dObj.getRows("Ptrx_Account");
            String accountName = null;
            while (it.hasNext()) {
                Row accountRow = (Row) it.next();
                accountName = (String) accountRow.get("LOGINNAME");
                accountResourceNameList.put(PasstrixliteUtil.encodeHTML(accountName));
            }
        }
        return accountResourceNameList;
    }

    /**
     * Returns "login@resource" strings, so login "admin" on resource "db01" gives "admin@db01".
     * Unlike the other lists here, these are not HTML-encoded.
     */
    public static ArrayList<String> getAccountResourceNameList(ArrayList<Long> idList) throws Exception {
        ArrayList<String> accountResourceNameList = new ArrayList<String>();
        Persistence pers = PasstrixliteUtil.getPersistence();
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
        sq.addSelectColumn(new Column("Ptrx_Account", "*"));
        sq.addSelectColumn(new Column("Ptrx_Resource", "*"));
        sq.addJoin(new Join("Ptrx_Account", "Ptrx_Resource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        Criteria cr = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), idList.toArray(), 8);
        sq.setCriteria(cr);
        Column sortCol1 = new Column("Ptrx_Resource", "RESOURCENAME");
        Column sortCol2 = new Column("Ptrx_Account", "LOGINNAME");
        SortColumn srtCol = new SortColumn(sortCol1, true);
        SortColumn srtCol2 = new SortColumn(sortCol2, true);
        ArrayList<SortColumn> sortColList = new ArrayList<SortColumn>();
        sortColList.add(srtCol);
        sortColList.add(srtCol2);
        sq.addSortColumns(sortColList);
        DataObject dObj = pers.get(sq);
        if (dObj != null && dObj.containsTable("Ptrx_Account")) {
            Iterator it = dObj.getRows("Ptrx_Account");
            String accountName = null;
            String resourceName = null;
            String accountResourceName = null;
            while (it.hasNext()) {
                Row accountRow = (Row) it.next();
                // The resource row is used without a null check, so every matched account must
                // have its resource row in the result.
                Row resourceRow = dObj.getRow("Ptrx_Resource", accountRow);
                accountName = (String) accountRow.get("LOGINNAME");
                resourceName = (String) resourceRow.get("RESOURCENAME");
                accountResourceName = accountName + '@' + resourceName;
                accountResourceNameList.add(accountResourceName);
            }
        }
        return accountResourceNameList;
    }

    /**
     * Builds the expiry, compliance and last-access details for one account of the current user.
     * Returns null on any failure, including a missing or non-numeric accountId, so callers must
     * handle null.
     */
    public static JSONObject getPasswordStatus(HttpServletRequest request) {
        JSONObject passwordStatusDetails = new JSONObject();
        try {
            Long userId = PersistenceHandler.getUserId(request);
            Long accountId = Long.parseLong(request.getParameter("accountId"));
            // This message stays in place when this user has no access record for the account.
            String lastAccessedTime = I18NUserUtil.getMsg("jsp.passwordDetails.Not_yet_accessed"); // No I18N
            Criteria accessedTimeCriteria = new Criteria(new Column("Ptrx_AccessedTime", "ACCOUNTID"), accountId, 0);
            accessedTimeCriteria = accessedTimeCriteria.and(new Criteria(new Column("Ptrx_AccessedTime", "USERID"), userId, 0));
            DataObject accessedTimeDO = PersistenceHandler.getObjects("Ptrx_AccessedTime", accessedTimeCriteria);
            if (accessedTimeDO.containsTable("Ptrx_AccessedTime")) {
                // Only the first access record is read.
                Row accessedTimeRow = accessedTimeDO.getFirstRow("Ptrx_AccessedTime");
                lastAccessedTime = ViewScheduleDetails.getScheduleExecutionTime((Timestamp) accessedTimeRow.get("TIMESTAMP"));
            }
            boolean isExpired = ResourceUtils.isExpired(accountId);
            String expiryDate = ViewScheduleDetails.getDateText(ResourceUtils.getExpiryDate(accountId));
            // A "-" from getDateText is replaced by the "will not expire" message.
            expiryDate = !"-".equals(expiryDate) ? expiryDate : (I18NUserUtil.getMsg("jsp.expiryDate.Will_not_expire")); // No I18N
            Long passwdId = PersistenceHandler.getPasswordId(accountId);
            boolean isCompliant = PMPUtils.isPasswordCompliant(passwdId);
            // The class colours run opposite ways: expired gives red, while compliant gives green.
            String passwordClass = isExpired ? "redtext" : "greentext"; // No I18N
            String expiryTitle = isExpired ? I18NUserUtil.getMsg("jsp.passwordDetails.Expired_on") : I18NUserUtil.getMsg("jsp.passwordDetails.Will_expire_on");
            String complianceClass = isCompliant ? "greentext" : "redtext"; // No I18N
            String complianceText = isCompliant ? I18NUserUtil.getMsg("java.PersistenceHandler.Compliant") : I18NUserUtil.getMsg("java.PciReportTransformer.Non_Compliant");
            String lastAccessedTimeText = I18NUserUtil.getMsg("pmp.acd.Last_Accessed_Time");
            String complianceStatusText = I18NUserUtil.getMsg("java.ReportUtil.Compliance_Status");
            passwordStatusDetails.put("expiryStatus", isExpired);
            passwordStatusDetails.put("passwordClass", passwordClass);
            passwordStatusDetails.put("complianceClass", complianceClass);
            passwordStatusDetails.put("expiryDate", expiryDate);
            passwordStatusDetails.put("expiryTitle", expiryTitle);
            passwordStatusDetails.put("complianceText", complianceText);
            passwordStatusDetails.put("lastAccessedTimeValue", lastAccessedTime);
            passwordStatusDetails.put("lastAccessedTimeText", lastAccessedTimeText);
            passwordStatusDetails.put("complianceStatusText", complianceStatusText);
            return passwordStatusDetails;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the HTML for the password cell. An invalid PTRX_AID returns the NA text before any
     * other parameter is parsed. A non-numeric PTRX_RID or rowIdx makes parseLong throw to the
     * caller.
     */
    public static String getPasswordFieldValue(HttpServletRequest request) throws Exception {
        String colValue = "";
        String accountIdString = request.getParameter("PTRX_AID");
        if (!ViewScheduleDetails.isValidId(accountIdString)) {
            return I18NUserUtil.getMsg("java.AddAccountAction.NA"); // No I18N
        }
        Long accountId = Long.parseLong(accountIdString);
        Long resourceId = Long.parseLong(request.getParameter("PTRX_RID"));
        Long rowIdx = Long.parseLong(request.getParameter("rowIdx"));
        String osType = request.getParameter("PTRX_OSTYPE");
        // The OS type and URL come from the request when present; otherwise they are looked up by
        // resourceId.
        osType = osType == null ? PersistenceHandler.getOSType(resourceId) : osType;
        String resourceURL = request.getParameter("PTRX_RURL");
        if (resourceURL == null) {
            Row row = PersistenceHandler.getValueFromTable("Ptrx_Resource", "RESOURCEID", resourceId, null);
            resourceURL = (String) row.get("RESOURCEURL");
        }
        request.getParameter("PTRX_RNAME");
        request.getParameter("PTRX_LNAME");
        Long userID = PersistenceHandler.getUserId(request);
        boolean isX509Certificate = ResourceUtils.isX509Certificate(accountId);
        String iconTxt = "";
        boolean retrievalReason = PMPUtils.isUserOptionEnabled(userID, "RETRIEVALREASON");
        // The certificate link is only prepended for X.509 certificate accounts.
        String viewCertificate = "<a pam-data-style-bluelink  pam-data-action=\"UnTip(this);viewCertificate(" + resourceId + "," + accountId + "," + retrievalReason + ");\"><img src=\"" + CDNServerUtil.getFilePath("/themes/passtrix/images/certificate-icon.png") + "\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("pmp.vct.View_Certificate_Details") + "',this)\" pam-data-mouseout=\"customUnTip(this)\"></a>"; // No I18N
        colValue = AccessControlUtils.getAccessControlStatus(userID.longValue(), accountId.longValue(), rowIdx.longValue(), false, request);
        // The span id carries the row index, so row 3 gives "PasswordRetreival_3", letting each
        // row's cell be addressed separately.
        colValue = "<span id=\"PasswordRetreival_" + rowIdx + "\">" + colValue + "</span>"; // NO I18N
        if (isX509Certificate) {
            colValue = iconTxt + viewCertificate + colValue;
        } else {
            colValue = iconTxt + colValue;
        }
        return colValue;
    }

    /**
     * Builds the favourite icon cell. rowIdx is parsed before the account check, so a non-numeric
     * rowIdx makes the method return null through the catch rather than the disabled icon.
     */
    public static String getFavouriteColumnValue(HttpServletRequest request) {
        try {
            Long userID = PersistenceHandler.getUserId(request);
            Long rowIdx = Long.parseLong(request.getParameter("rowIdx"));
            String accountIdString = request.getParameter("ACCOUNTID");
            if (!ViewScheduleDetails.isValidId(accountIdString)) {
                // With no valid account, a disabled icon with a tooltip is returned. It keeps the
                // same fav_pass_id_ id as the other branches.
                return "<div id=\"fav_pass_id_" + rowIdx + "\" tabindex=\"0\" class=\"hand iconlf icon-favorite disable\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("java.favoutrites.NoAccount_available") + "',this);\" pam-data-mouseout=\"UnTip(this)\"  ></div>"; // No I18N
            }
            Long accountId = Long.parseLong(accountIdString);
            String colValue = null;
            boolean isFavourite = PasswordUtils.isFavouritePassword(accountId, userID);
            I18NUserUtil.getMsg("java.GeneralTransformer.Mark_as_favourite"); // No I18N
            // The filled icon with favourite="true" marks a current favourite, and its text offers
            // removal. The outline icon with favourite="false" offers marking instead.
            if (isFavourite) {
                colValue = "<div id=\"fav_pass_id_" + rowIdx + "\" tabindex=\"0\" class=\"hand iconlf icon-favorite-fill filled\" favourite=\"true\" pam-data-action=\"setFavouritePassword(" + accountId + "," + rowIdx + ");\" customTitle=\"" + I18NUserUtil.getMsg("java.GeneralTransformer.Remove_from_favourites") + "\" pam-data-mouseover=\"customTip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Remove_from_favourites") + "',this);\"  pam-data-mouseout=\"customUnTip(this)\" aria-label=\"" + I18NUserUtil.getMsg("java.GeneralTransformer.Remove_from_favourites") + "\"></div>"; // No I18N
            } else {
                colValue = "<div id=\"fav_pass_id_" + rowIdx + "\" tabindex=\"0\" class=\"hand iconlf icon-favorite\" favourite=\"false\" pam-data-action=\"setFavouritePassword(" + accountId + "," + rowIdx + ");\" customTitle=\"" + I18NUserUtil.getMsg("java.GeneralTransformer.Mark_as_favourite") + "\" pam-data-mouseover=\"customTip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Mark_as_favourite") + "',this);\" pam-data-mouseout=\"customUnTip(this)\" aria-label=\"" + I18NUserUtil.getMsg("java.GeneralTransformer.Mark_as_favourite") + "\" ></div>"; // No I18N
            }
            return colValue;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Excetption occured while getting favourite password column"); // No I18N
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These settings differ from the user group dialog only in width, 1320 here against 1100
     * there.
     */
    public static JSONObject getUserPerfDialogJson(String title) throws JSONException {
        JSONObject dialogConfig = new JSONObject();
        dialogConfig.put("title", title); // No I18N
        dialogConfig.put("modal", true); // No I18N
        dialogConfig.put("width", 1320); // No I18N
        dialogConfig.put("minHeight", 560); // No I18N
        dialogConfig.put("appendTo", "#PassTrixMain_CT"); // No I18N
        return dialogConfig;
    }

    public static JSONObject getUserGroupPerfDialogJson(String title) throws JSONException {
        JSONObject dialogConfig = new JSONObject();
        dialogConfig.put("title", title); // No I18N
        dialogConfig.put("modal", true); // No I18N
        dialogConfig.put("width", 1100); // No I18N
        dialogConfig.put("minHeight", 560); // No I18N
        dialogConfig.put("appendTo", "#PassTrixMain_CT"); // No I18N
        return dialogConfig;
    }

    /**
     * True when the user holds a role whose implied roles include the role named featureRoleName.
     * Any exception is logged at INFO and yields false.
     */
    public static boolean isUserWithFeatureRole(Long userId, String featureRoleName) {
        try {
            SelectQuery aaaCrit = new SelectQueryImpl(Table.getTable("AaaRole")); // No I18N
            aaaCrit.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID")); // No I18N
            aaaCrit.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"), featureRoleName, 0)); // No I18N

            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaRole")); // No I18N
            Join join1 = new Join("AaaRole", "AaaAuthorizedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2); // No I18N
            Join join2 = new Join("AaaAuthorizedRole", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2); // No I18N
            Join join3 = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2); // No I18N
            Join join4 = new Join("AaaRole", "AaaImpliedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2); // No I18N

            // The subquery turns the role name into its ROLE_ID, which IMPLIEDROLE_ID is compared
            // against.
            Criteria crit = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0).and(new Criteria(Column.getColumn("AaaImpliedRole", "IMPLIEDROLE_ID"), new DerivedColumn("ROLE_ID", aaaCrit), 0)); // No I18N

            sq.addJoin(join1);
            sq.addJoin(join2);
            sq.addJoin(join3);
            sq.addJoin(join4);
            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID")); // NO I18N

            DataObject roleDO = PersistenceHandler.getObjectsSkipMSPCriteria(sq);
            return roleDO.size("AaaRole") != -1;
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
            return false;
        }
    }

    /**
     * Counts the accounts on a resource. Returns 0 both when there are none and when the query
     * fails, because the failure is only logged at FINEST.
     */
    public static Long getNoOfaccountsInResource(Long resourceId) {

        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
        Column col0 = Column.getColumn(null, "*").count();
        // Typed as BIGINT so the count can be read with getLong.
        col0.setType(Types.BIGINT);
        selectQuery.addSelectColumn(col0);

        Column resourceid = Column.getColumn("Ptrx_Account", "RESOURCEID"); // NO I18N
        Criteria crit0 = new Criteria(resourceid, resourceId, 0);
        selectQuery.setCriteria(crit0);

        Long count = 0L;

        // Try-with-resources closes the DataSet first and then the SelectQueryUtil, even when
        // execute throws.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery)) {
            if (dataSet.next()) {
                count = dataSet.getLong(1);
            }
        } catch (Exception exception) {
            logger.log(Level.FINEST, exception.getMessage(), exception);
        }

        return count;
    }

    /**
     * Returns a header naming the resource plus its account login names. If the query fails, the
     * failure is logged at FINEST and the header is still returned with an empty list.
     */
    public static JSONObject getAccountListNames(Long resourceId) throws JSONException, Exception {

        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId, 0));
        ArrayList<String> accountArrayList = new ArrayList<String>();
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery);) {
            while (dataSet.next()) {
                // Column 1 is LOGINNAME, the only selected column.
                accountArrayList.add(PasstrixliteUtil.encodeHTML(dataSet.getString(1)));
            }
        } catch (Exception exception) {
            logger.log(Level.FINEST, exception.getMessage(), exception);
        }

        // Sorting happens after HTML encoding, so the order follows the encoded strings, where "&"
        // already reads "&amp;".
        SortUtil.sortArrayList(accountArrayList);

        JSONObject resourceDetails = new JSONObject();
        resourceDetails.put("header", I18NUserUtil.getMsg("jsp.Resource_contains_followingList", PersistenceHandler.getResourceName(resourceId)));
        resourceDetails.put("accountList", new JSONArray(accountArrayList));
        return resourceDetails;
    }

}
