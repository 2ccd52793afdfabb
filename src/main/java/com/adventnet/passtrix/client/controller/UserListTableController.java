/*
 * Builds the raw SQL for a user list table: a fixed select of name, login, role, translated role
 * name, department, location and email, plus a computed USERVIEWSTATUS column that says whether
 * each user is picked for a mail notification type. getSQLString drives the work. It first stores
 * the request's actionType and resource group in the instance fields mailnotification_type and
 * resourcegroup_id. It then has getQueryForView join the select list, the CASE column from
 * getViewFilterString and the join clause. For the UserListTable view it appends the language id,
 * the search criteria from getSearchCriteria and the MSP criteria. getCustomFQuery reads both
 * fields, so they must be set before the query text is built.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserListTableController extends PMPEmberSqlViewController {
    
    private static Logger log = Logger.getLogger(UserSharedFilterController.class.getName());

    /**
     * On databases other than PostgreSQL and SQL Server, string literals use double quotes and
     * conditions are joined with && and ||; on those two, single quotes and AND/OR are used. The
     * choice is made once, when the class loads.
     */
    private static String quoteBasedOnDB = (!PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL)?"\"":"'";
    private static String dbAnd = (!PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL)?" && ":" AND ";
    private static String dbOr = (!PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL)?" || ":" OR ";
    private static final String AUDIT_TAB_GROUP_ID = "1";
    private static final String AUDIT_TAB_ACTION_TYPE_NAME = "RESOURCE_AUDIT";
    /**
     * For these action types the resource group is forced to "1" instead of being read from
     * resgrp_id; getSQLString treats RESOURCE_AUDIT and CIEM_AUDIT the same way.
     */
    public static final ArrayList<String> REPORT_ACTION_TYPE_NAME = new ArrayList<String>(Arrays.asList("PASSDISTRIBUTION", "PASSCOMPLIANCE", "PASSEXPIRY", "PASSINTEGRITY", "PASSACTIVITY", "USERACCESS", "USERACTIVITY", "EXECUTIVEREPORT", "SECTION2", "SECTION3", "SECTION8", "SECTION10", "SECTION7", "SECTION12", "ALLSECTION", "HIGH_AVAILABILITY", "CUSTOMREPORT", "ACCESSCONTROLREPORT", "ISO27001Requirement", "ISO27001Requirement91", "NERCRequirement007", "NERCRequirement005", "NERCRequirement004", "NERCRequirement", "ISO27001Requirement94", "ISO27001Requirement93", "ISO27001Requirement92", "UnsharedPassword", "ACCOUNTACCESSCONTROLREPORT"));

    /**
     * getSQLString replaces each ${pgsqlQuote} with a double quote on PostgreSQL and with nothing
     * elsewhere, so on PostgreSQL the aliases keep their upper case.
     */
    private static String allUsersQuerySc = "SELECT DISTINCT AaaUser.FIRST_NAME AS ${pgsqlQuote}FIRST_NAME${pgsqlQuote}, AaaUser.MIDDLE_NAME AS ${pgsqlQuote}MIDDLE_NAME${pgsqlQuote}, AaaUser.LAST_NAME AS ${pgsqlQuote}LAST_NAME${pgsqlQuote}, AaaUser.DESCRIPTION AS ${pgsqlQuote}DESCRIPTION${pgsqlQuote}, AaaLogin.USER_ID AS ${pgsqlQuote}USER_ID${pgsqlQuote}, AaaLogin.NAME AS ${pgsqlQuote}LOGINNAME${pgsqlQuote}, AaaRole.NAME AS ${pgsqlQuote}ROLENAME${pgsqlQuote}, Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS ${pgsqlQuote}ROLEDISPLAYNAME${pgsqlQuote}, AaaLogin.DOMAINNAME AS ${pgsqlQuote}DOMAINNAME${pgsqlQuote}, Ptrx_UserDetails.DEPT AS ${pgsqlQuote}DEPT${pgsqlQuote}, Ptrx_UserDetails.LOCATION AS ${pgsqlQuote}LOCATION${pgsqlQuote}, AaaContactInfo.EMAILID AS ${pgsqlQuote}EMAILID${pgsqlQuote} ";
    /**
     * Ends with "LANGUAGEID=" because getSQLString appends the language id straight after it, so
     * this text must come last in the query.
     */
    private static String allUserQueryCrit = "FROM AaaUser INNER JOIN AaaLogin ON AaaUser.USER_ID=AaaLogin.USER_ID INNER JOIN Ptrx_UserDetails ON AaaUser.USER_ID=Ptrx_UserDetails.USERID INNER JOIN AaaAccount ON AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID INNER JOIN AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID  INNER JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo ON AaaUser.USER_ID=AaaUserContactInfo.USER_ID INNER JOIN AaaContactInfo ON AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID WHERE Ptrx_LanguageMapping.LANGUAGEID=";

    /**
     * Rewritten on every getSQLString call and read later by getCustomFQuery; it lives on the
     * instance, so it holds the value from the latest request this controller handled.
     */
    private String resourcegroup_id = "1";
    private String mailnotification_type = "";
    /**
     * View names in this list get a CASE that starts from false, so USERVIEWSTATUS depends only on
     * the locSelUser and locDeSelUser lists and the notification subquery is left out.
     */
    private static ArrayList<String> skip_table_critarr = new ArrayList<String>(Arrays.asList("dummy"));
    
    @Override
    public String getVariableValue(final ViewContext viewCtx, final String variableName) {
        final javax.servlet.http.HttpServletRequest request = viewCtx.getRequest();
        viewCtx.getModel().getViewName();
        if(variableName != null) { 
            if ("LANGUAGEID".equals(variableName)) {
                String userName = PasstrixliteUtil.getUserName(request);
                String langId = I18NUtil.getLanguageId(userName);
                return langId;
            }
        }
        return "";
    }
    
    @Override
    public String getSearchCriteria(ViewContext viewCtx) {
        viewCtx.getModel().getViewName();
        HttpServletRequest request = viewCtx.getRequest();
        String searchColumns = (String)viewCtx.getURLStateParameter("SEARCH_COLUMN");
        if (searchColumns == null) {
            searchColumns = request.getParameter("SEARCH_COLUMN");
        }
        String searchValues = (String)viewCtx.getURLStateParameter("SEARCH_VALUE");
        if (searchValues == null) {
            searchValues = request.getParameter("SEARCH_VALUE");
        }
        if (searchColumns != null && searchValues != null) {
            String[] columnNames = searchColumns.split(",");
            String[] columnValues = searchValues.split(",");
            final int colSize = columnNames.length;
            StringBuilder criteriaString = new StringBuilder();
            for (int count = 0; count < colSize; ++count) {
                // Column names are checked only against this pattern; a name with other characters
                // adds no condition and is written to the user audit, or only logged if the audit
                // call throws.
                if (!columnNames[count].matches("^[A-Za-z0-9 _.]+$")) {
                    try {
                        final String ipAddress = ClientUtil.getRemoteHost(viewCtx.getRequest());
                        final String userName = AuthUtil.getUserCredential().getLoginName();
                        PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + columnNames[count]);
                    }
                    catch (final Exception e) {
                        log.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[] { columnNames[count] });
                    }
                }
                else {
                    // Values pair with columns by position, and a column without a value gets
                    // "%%", which matches everything. E.g. columns "DEPT,LOCATION" with values
                    // "Sales" give DEPT LIKE %Sales% and LOCATION LIKE %%.
                    String valueMatch = "%" + (count < columnValues.length ? columnValues[count] : "") + "%";
                    // The separator is added before the column is recognised, so a valid but
                    // unhandled column leaves a trailing separator that is trimmed further down.
                    if (criteriaString.length() > 0) {
                        criteriaString.append(dbAnd);
                    }
                    valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                    valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                    if ("LOGINNAME".equals(columnNames[count]) || "FIRST_NAME".equals(columnNames[count])) {
                        // For name searches the surrounding % signs are removed and the text is
                        // split on whitespace, so each word is matched on its own.
                        valueMatch = valueMatch.replaceAll("%", "");
                        final String[] searchStrings = valueMatch.split("\\s+");
                        String firstname = "";
                        String lastname = "";
                        // With one word, or three or more, each word must appear in the first,
                        // middle or last name or the login name. E.g. "ann lee kim" gives three OR
                        // groups joined by AND.
                        if (searchStrings.length == 1 || searchStrings.length > 2) {
                            for (int i = 0; i < searchStrings.length; ++i) {
                                valueMatch = "%" + searchStrings[i] + "%";
                                criteriaString.append(" ( ");
                                criteriaString.append("  AaaUser.FIRST_NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                                criteriaString.append(" OR ");
                                criteriaString.append("  AaaUser.MIDDLE_NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                                criteriaString.append(" OR ");
                                criteriaString.append("  AaaUser.LAST_NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                                criteriaString.append(" OR ");
                                criteriaString.append(" AaaLogin.NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                                criteriaString.append(" ) ");
                                if (i != searchStrings.length - 1) {
                                    criteriaString.append(" AND ");
                                }
                            }
                        }
                        else if (searchStrings.length == 2) {
                            // With exactly two words, the first must match MIDDLE_NAME and the
                            // second LAST_NAME; FIRST_NAME and the login name are not checked in
                            // this branch.
                            firstname = "%" + searchStrings[0] + "%";
                            lastname = "%" + searchStrings[1] + "%";
                            criteriaString.append(" ( ");
                            criteriaString.append("  AaaUser.MIDDLE_NAME ").append(" LIKE " + quoteBasedOnDB).append(firstname).append(quoteBasedOnDB);
                            criteriaString.append(" AND ");
                            criteriaString.append("  AaaUser.LAST_NAME ").append(" LIKE " + quoteBasedOnDB).append(lastname).append(quoteBasedOnDB);
                            criteriaString.append(" ) ");
                        }
                    }
                    else if ("TRANSLATEDLANGUAGE".equals(columnNames[count])) {
                        criteriaString.append(" Ptrx_LanguageMapping.TRANSLATEDLANGUAGE ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                    }
                    else if ("EMAILID".equals(columnNames[count])) {
                        criteriaString.append(" AaaContactInfo.EMAILID ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                    }
                    else if ("DESCRIPTION".equals(columnNames[count])) {
                        criteriaString.append(" AaaUser.DESCRIPTION ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                    }
                    else if ("ROLENAME".equals(columnNames[count])) {
                        criteriaString.append(" AaaRole.NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                    }
                    else if ("ROLEDISPLAYNAME".equals(columnNames[count])) {
                        criteriaString.append(" Ptrx_LanguageMapping.TRANSLATEDLANGUAGE ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                    } 
                    else if ("DEPT".equals(columnNames[count])) {
                        criteriaString.append(" Ptrx_UserDetails.DEPT ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                    }
                    else if ("LOCATION".equals(columnNames[count])) {
                        criteriaString.append(" Ptrx_UserDetails.LOCATION  ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                    }
                    // Removes a separator left dangling when the column matched no branch, so the
                    // criteria can still be joined safely.
                    if (criteriaString.toString().endsWith(dbAnd)) {
                        criteriaString.setLength(criteriaString.length() - dbAnd.length());
                    }
                }
            }
            // Clears the search state so later requests on this view do not apply the same filter
            // again.
            viewCtx.setStateParameter("SEARCH_COLUMN", null);
            viewCtx.setStateParameter("SEARCH_VALUE", null);
            return criteriaString.length() > 0 ? criteriaString.toString() : "(1 = 1)";
        }
        return "(1 = 1)";
    }

    @Override
    public String getSQLString(final ViewContext viewCtx) throws Exception {
        final String view = viewCtx.getModel().getViewName();
         HttpServletRequest request = viewCtx.getRequest();
        final String searchCriteria = this.getSearchCriteria(viewCtx);
         String userName = PasstrixliteUtil.getUserName(request);
        final String  langId = I18NUtil.getLanguageId(userName);
        // The parent's SQL is computed here but then replaced below by the query this class
        // builds.
        String sqlString = super.getSQLString(viewCtx);
        String invokedViewName = request.getParameter("viewType");
        this.mailnotification_type = request.getParameter("actionType");
        final String[] selUsers = request.getParameterValues("locSelUser");
        final String[] d_selUsers = request.getParameterValues("locDeSelUser");
        // When actionType is missing or is not an audit or report type, the resource group comes
        // from resgrp_id; audit and report types always use group "1".
        if (this.mailnotification_type == null || (!this.mailnotification_type.equals("RESOURCE_AUDIT") && !"CIEM_AUDIT".equals(this.mailnotification_type) && !UserListTableController.REPORT_ACTION_TYPE_NAME.contains(this.mailnotification_type))) {
            this.resourcegroup_id = viewCtx.getRequest().getParameter("resgrp_id");
        }
        else {
            this.resourcegroup_id = "1";
        }

        // Only PostgreSQL keeps quoted aliases; on other databases the placeholders are simply
        // removed.
        if(PersistenceHandler.isPGSQL) {
            sqlString = this.getQueryForView(invokedViewName, selUsers, d_selUsers).replaceAll("\\$\\{pgsqlQuote\\}", "\"");
        } else {
            sqlString = this.getQueryForView(invokedViewName, selUsers, d_selUsers).replaceAll("\\$\\{pgsqlQuote\\}", "");
        }
        final String mspCriteria = this.getMSPCriteria("MSPCRITERIA_USERLOGEDIN");
        if ("UserListTable".equals(view)) {
            // Only for UserListTable: langId lands right after "LANGUAGEID=", and the search and
            // MSP criteria follow, joined with the database's AND. For other views the query ends
            // at "LANGUAGEID=".
            sqlString = sqlString + langId + dbAnd + searchCriteria + dbAnd + mspCriteria;
        }
        return sqlString;
    }
    
    private String getQueryForView(final String invokedViewName, final String[] selUsers, final String[] d_selUsers) {
        // The order is fixed: select list, then the USERVIEWSTATUS column, then FROM and WHERE,
        // which must stay last.
        return UserListTableController.allUsersQuerySc + this.getViewFilterString(invokedViewName, selUsers, d_selUsers) + UserListTableController.allUserQueryCrit;
    }

    // Joins only the numeric user ids, so request values cannot alter the SQL
    private static String joinNumericIds(final String[] ids) {
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            if (id != null && id.trim().matches("-?\\d+")) {
                if (joined.length() > 0) {
                    joined.append(", ");
                }
                joined.append(id.trim());
            }
        }
        return joined.toString();
    }
    
    /**
     * Returns an OR clause that marks the listed users as selected, or "" when no numeric ids
     * remain. E.g. {"5", " 7 ", "x"} gives "|| (AaaLogin.USER_ID IN (5, 7))" with the && / ||
     * operators.
     */
    private static String setLocalBufferQuery_sel(final String[] selUser) {
        if (selUser == null || selUser.length == 0) {
            return "";
        }
        String arr = joinNumericIds(selUser);
        if (arr.isEmpty()) {
            return "";
        }
        String cri = UserListTableController.dbOr + " (AaaLogin.USER_ID IN (";
        cri += arr;
        cri += "))";
        return cri;
    }
    
    /**
     * The same as the selection clause, but with AND NOT IN, so deselected users come out false
     * even when the notification list or the selection list includes them.
     */
    private static String setLocalBufferQuery_dsel(final String[] selUser) {
        if (selUser == null || selUser.length == 0) {
            return "";
        }
        String arr = joinNumericIds(selUser);
        if (arr.isEmpty()) {
            return "";
        }
        String cri = UserListTableController.dbAnd + " (AaaLogin.USER_ID NOT IN (";
        cri += arr;
        cri += "))";
        return cri;
    }
    
    private String getViewFilterString(final String viewName, final String[] selUser, final String[] d_selUser) {
        if (UserListTableController.skip_table_critarr.contains(viewName)) {
            // The CASE has the shape ((base OR selected) AND NOT deselected) and yields the
            // literal true or false; here the base is false.
            return ",CASE WHEN ((false " + setLocalBufferQuery_sel(selUser) + ")" + setLocalBufferQuery_dsel(d_selUser) + ")THEN "+quoteBasedOnDB+"true"+quoteBasedOnDB+" ELSE " + quoteBasedOnDB + "false" + quoteBasedOnDB + " END AS ${pgsqlQuote}USERVIEWSTATUS${pgsqlQuote} ";
        }
        // Here the base is membership in the notification users returned by getCustomFQuery.
        return ",CASE WHEN ((AaaLogin.USER_ID IN (" + this.getCustomFQuery(viewName) + ")" + setLocalBufferQuery_sel(selUser) + ")" + setLocalBufferQuery_dsel(d_selUser) + ")THEN "+quoteBasedOnDB+"true"+quoteBasedOnDB+" ELSE " + quoteBasedOnDB + "false" + quoteBasedOnDB + " END AS ${pgsqlQuote}USERVIEWSTATUS${pgsqlQuote} ";
    }

    private String getCustomFQuery(final String viewName) {
        // The switch has only a default branch, so every view name gets the same subquery.
        switch (viewName) {
            default: {
                // Picks users from PTRX_NOTIFYTOUSERS whose notify type matches a status row for
                // the current resource group whose action has the current mailnotification_type;
                // both field values are escaped and quoted before they are put in.
                final String query = "SELECT PTRX_NOTIFYTOUSERS.USER_ID FROM PTRX_NOTIFYTOUSERS WHERE EXISTS (SELECT 1 FROM PTRX_RESGRPNOTIFYSTATUS WHERE (EXISTS (SELECT 1 FROM PTRX_MAILNOTIFICATIONTYPE WHERE ((PTRX_MAILNOTIFICATIONTYPE.ACTION_TYPE = " + quoteBasedOnDB + ClientUtil.checkAndEscapeSQLValueString(this.mailnotification_type) + quoteBasedOnDB + ") AND" + this.getMSPCriteria("MSPCRITERIA_MAILNOTIFICATIONACTION_ID") + ") AND(PTRX_RESGRPNOTIFYSTATUS.ACTION_ID = PTRX_MAILNOTIFICATIONTYPE.ACTION_ID))AND " + "PTRX_RESGRPNOTIFYSTATUS" + ".RESOURCEGROUP_ID=" + quoteBasedOnDB + ClientUtil.checkAndEscapeSQLValueString(String.valueOf(this.resourcegroup_id)) + quoteBasedOnDB + ")" + "AND" + "(" + "PTRX_NOTIFYTOUSERS" + "." + "RESOURCENOTIFYTYPE_ID" + " = " + "PTRX_RESGRPNOTIFYSTATUS" + "." + "RESOURCENOTIFYTYPE_ID" + ")" + ")";
                return query;
            }
        }
    }

    private String getMSPCriteria(String variableName) {
		// Delegates to AddUserGroupController, so both controllers build the same MSP criteria.
		return AddUserGroupController.getMSPCriteria(variableName);
	}

}
