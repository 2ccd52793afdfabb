/*
 * Applies a naming rule for second-factor user names: the request's pattern and case options are
 * stored as configuration, then each targeted user's login name is run through that rule and the
 * result is written to the user details column named by the active second-factor setup.
 * processViewEvent reads the request, picks either all users or the posted USERID list, and
 * reports success or a generic error. updateTwoFactorUserName does the storing, querying, per-user
 * rewriting and auditing, then saves all changed rows in one update. Nothing is changed when no
 * second-factor setup is returned.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TwoFactorUserEdit extends DefaultViewController implements WebConstants {
    private static Logger logger = Logger.getLogger(TwoFactorUserEdit.class.getName());

    /**
     * Handles the edit event and always replies through WebViewAPI.sendResponse. On success the
     * reply text is the detail map's DISPLAYNAME2 label joined to the success message; if the
     * update throws, it is a generic error text.
     */
    public ActionForward processViewEvent(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response, final String eventType) throws Exception {
        final String loginUser = PasstrixliteUtil.getUserName(request);
        final String ipAddress = ClientUtil.getRemoteHost(request);
        boolean isSuccess = true;
        viewCtx.getModel().getViewName();
        final Map<String, String> twoFactorAuthDetail = TwoFactorAuthUtils.getTwoFactorAuthDetail();
        // An empty detail map means no second-factor setup is available, so the request is refused
        // before any parameter is read or any configuration is touched.
        if (twoFactorAuthDetail.isEmpty()) {
            return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("jsp.login.forgotgauthpassword.operation_not_allowed"), null);
        }
        String message = twoFactorAuthDetail.get("DISPLAYNAME2") + " " + I18NUserUtil.getMsg("jsp.admin.users.TwoFactorUserEdit.updated_success");
        final String[] userIds = AuthorizationUtil.getParameterValues(request, "USERID");
        String pattern = request.getParameter("name_pattern");
        // The value own_pattern is only a marker: the real pattern is then the free text in
        // ownpattern, so name_pattern=own_pattern with ownpattern=X passes X on.
        if ("own_pattern".equals(pattern)) {
            pattern = request.getParameter("ownpattern");
        }

        final String allUser = request.getParameter("apply_for");
        final String nameCase = request.getParameter("name_case");
        final String domainCase = request.getParameter("domain_case");

        try {
            // Any apply_for value other than all, including a missing one, takes the
            // selected-users path. USERID values are passed either way, but only that path builds
            // a criteria from them.
            if ("all".equals(allUser)) {
                updateTwoFactorUserName(loginUser, ipAddress, userIds, pattern, nameCase, domainCase, true, twoFactorAuthDetail);
            } else {
                updateTwoFactorUserName(loginUser, ipAddress, userIds, pattern, nameCase, domainCase, false, twoFactorAuthDetail);
            }
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating two factor user name", ex);
            isSuccess = false;
            message = I18NUserUtil.getMsg("java.TwoFactorUserEdit.Error_occured_while_updating");
        }
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
    }


    /**
     * Stores the three options, then loads Ptrx_UserDetails rows joined with their AaaLogin rows
     * and rewrites, for each loaded user, the column named by COLUMNNAME in the detail map. The
     * audit reason combines the DISPLAYNAME3 label with a message from the default resource
     * bundle, not the request user's language.
     */
    private static void updateTwoFactorUserName(final String loginUser, final String ipAddress, final String[] userIds, final String pattern, final String nameCase, final String domainCase, final boolean allUser, final Map<String, String> twoFactorAuthDetail) throws Exception {
        DataObject obj = null;
        final String columnName = twoFactorAuthDetail.get("COLUMNNAME");
        String reason = twoFactorAuthDetail.get("DISPLAYNAME3") + " " + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "jsp.admin.users.TwoFactorUserEdit.modified");

        // The options are written before any user rows are read, so they are saved even when no
        // user matches.
        PMPUtils.updateConfiguration("2FACTOR_USERNAME_PATTERN", pattern);
        PMPUtils.updateConfiguration("2FACTOR_NAME_CASE", nameCase);
        PMPUtils.updateConfiguration("2FACTOR_DOMAIN_CASE", domainCase);

        if (allUser) {
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_UserDetails"));
            final Column col = new Column("Ptrx_UserDetails", "*");
            final Column col1 = new Column("AaaLogin", "*");
            final Column col2 = new Column("AaaUserTwoFactorDetails", "*");
            final ArrayList<Column> colList = new ArrayList<Column>();
            colList.add(col);
            colList.add(col1);
            colList.add(col2);
            queryImpl.addSelectColumns(colList);
            // This path also joins and selects AaaUserTwoFactorDetails, which the selected-users
            // query below leaves out.
            final Join join = new Join("Ptrx_UserDetails", "AaaUserTwoFactorDetails", new String[]{"USERID"}, new String[]{"USER_ID"}, 1);
            queryImpl.addJoin(join);
            final Join join1 = new Join("Ptrx_UserDetails", "AaaLogin", new String[]{"USERID"}, new String[]{"USER_ID"}, 1);
            queryImpl.addJoin(join1);
            obj = PersistenceHandler.persistence.get(queryImpl);
        } else {
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_UserDetails"));
            final Column col = new Column("Ptrx_UserDetails", "*");
            final Column col1 = new Column("AaaLogin", "*");
            final ArrayList<Column> colList = new ArrayList<Column>();
            colList.add(col);
            colList.add(col1);
            queryImpl.addSelectColumns(colList);
            final Join join = new Join("Ptrx_UserDetails", "AaaLogin", new String[]{"USERID"}, new String[]{"USER_ID"}, 1);
            queryImpl.addJoin(join);
            // The criteria is built on Ptrx_UserDetails.USERID from the posted values, so only
            // this path narrows the set of users.
            final Criteria criteria = new Criteria(new Column("Ptrx_UserDetails", "USERID"), userIds, 8);
            queryImpl.setCriteria(criteria);
            obj = PersistenceHandler.persistence.get(queryImpl);
        }

        // A result without Ptrx_UserDetails rows means no user matched, and then neither rows nor
        // audit entries are written.
        if (obj.containsTable("Ptrx_UserDetails")) {
            final Iterator<Row> it = obj.getRows("Ptrx_UserDetails");
            while (it.hasNext()) {
                final Row row = it.next();
                // The AaaLogin row joined to this user supplies the login NAME, which is both the
                // input to getTwoFactorName and the user name recorded in the audit.
                final Row loginRow = obj.getRow("AaaLogin", row);
                final String name = ((String) loginRow.get("NAME"));
                final String updatedName = TwoFactorAuthUtils.getTwoFactorName(name, pattern, nameCase, domainCase);
                // The column that receives the generated name comes from the COLUMNNAME entry of
                // the detail map, not from a fixed field.
                row.set(columnName, updatedName);
                obj.updateRow(row);
                // One audit entry per user is recorded inside the loop, before the single
                // persistence update that follows it.
                PersistenceHandler.userAudit(name, loginUser, ipAddress, AuditConstants.userModified, reason);
            }
            // All changed rows are saved together in this one update after the loop.
            PersistenceHandler.update(obj);
        }
    }
}
