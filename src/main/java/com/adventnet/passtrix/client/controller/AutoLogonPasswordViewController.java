/*
 * Builds the SQL behind password and auto-logon list views by overriding three hooks of the SQL
 * view controller: template variable values, search criteria and the full query text. getSQLString
 * is the entry point. It calls getVariableValue for the org-range and OS-type fragments and
 * getSearchCriteria for the user's column search, joins them into one WHERE clause, then picks a
 * query shape by view name and by the database flags on PersistenceHandler (PostgreSQL, MSSQL, or
 * the remaining type). Other variables such as QUERY1, QUERY2 and MAN_QUERY1 return subqueries
 * prefixed with UNION, ready to be appended after another SELECT in the view template. Search
 * input arrives as comma-separated SEARCH_COLUMN and SEARCH_VALUE lists; column names failing a
 * pattern check are audited and left out of the SQL.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PasswordViewHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceTabViewHandler;
import com.adventnet.passtrix.SQLPasswordViewHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AutoLogonPasswordViewController extends PMPSqlViewController {
    private static final Logger LOGGER = Logger.getLogger(AutoLogonPasswordViewController.class.getName());
    private static Hashtable<String, String> mspCriteriaDetails = new Hashtable<String, String>();

    /**
     * Resolves a template variable name to an SQL fragment by testing the name against each known
     * variable in turn, and passes unknown names to the superclass. viewName is read once up front
     * for the RDPCRITERIA and SCRITERIA branches; SCRITERIA dereferences it without a null check.
     */
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String viewName = viewCtx.getModel().getViewName();
        if (variableName != null && variableName.equals("MSPCRITERIA")) {
            Long orgId = null;
            // The always-true default keeps the surrounding WHERE clause valid when MSP mode is
            // off.
            String mspCriteria = "(1 = 1)";
            if (MSPUtil.isMSPEnabled) {
                // The org id comes from the current thread, so this branch depends on the thread
                // having been bound to an organization before the view renders.
                orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                // The range map is keyed by org id and holds {start, end} resource ids. The org
                // must have an entry, since idRange is dereferenced without a check.
                Long[] idRange = orgIdRangeMap.get(orgId);
                Long startId = idRange[0];
                Long endId = idRange[1];
                // For a range of {1000, 1999} this yields (PTRX_RID BETWEEN '1000' AND '1999'),
                // with both bounds written as quoted literals.
                mspCriteria = "(PTRX_RID BETWEEN '" + startId + "' AND '" + endId + "')";
                if (PersistenceHandler.isPGSQL) {
                    // On PostgreSQL the column name is double-quoted so it is matched as an
                    // exact-case identifier.
                    mspCriteria = "(\"PTRX_RID\" BETWEEN '" + startId + "' AND '" + endId + "')";
                }
            }
            return mspCriteria;
        } else if (variableName != null && variableName.startsWith("MSPCRITERIA_")) {
            // Names with the MSPCRITERIA_ prefix are resolved by AddUserGroupController rather
            // than by this class.
            return AddUserGroupController.getMSPCriteria(variableName);
        } else if (variableName != null && variableName.equals("QUERY1")) {
            String q = "";
            HttpServletRequest request = viewCtx.getRequest();
            try {
                // The base query is prefixed with UNION only when it is non-empty, so an empty
                // result adds nothing to the template. An exception is printed and leaves "" in
                // place.
                q = PasswordViewHandler.getBaseQuery(request);
                if (q != null && !q.equals("")) {
                    q = "UNION " + q;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return q;
        } else if (variableName != null && variableName.equals("RDPCRITERIA")) {
            String q = "";
            // Only these five auto-logon views receive an OS-type criterion; every other view gets
            // "".
            if (viewName != null && ("AutoLogonPasswords".equals(viewName) || "FavAutoLogons".equals(viewName) || "SQLFavAutoLogons".equals(viewName) || "SQLRecentAutoLogons".equals(viewName) || "RecentAutoLogons".equals(viewName))) {
                try {
                    HttpServletRequest request = viewCtx.getRequest();
                    String groupId = request.getParameter("GROUPID");
                    // The third argument is true only on PostgreSQL, and only when GROUPID is
                    // present and not the literal text "null", or when the view is one of the two
                    // SQL favourite/recent auto-logon views. All other combinations pass false.
                    if ((groupId != null && !groupId.equals("null")) || "SQLFavAutoLogons".equals(viewName) || "SQLRecentAutoLogons".equals(viewName)) {
                        if (PersistenceHandler.isPGSQL) {
                            q = AutoLogonHelperUtil.getOSTypeCriteriaForView(viewName, false, true);
                        } else {
                            q = AutoLogonHelperUtil.getOSTypeCriteriaForView(viewName, false, false);
                        }
                    } else {
                        q = AutoLogonHelperUtil.getOSTypeCriteriaForView(viewName, false, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return q;
        } else if (variableName != null && variableName.equals("QUERY2")) {
            String q1 = "";
            HttpServletRequest request = viewCtx.getRequest();
            try {
                // Same UNION-prefix pattern as QUERY1, built from the resource-group and
                // user-group query for the request.
                q1 = PasswordViewHandler.getResGrpUserGroupQuery(request);
                if (q1 != null && !q1.equals("")) {
                    q1 = "UNION " + q1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return q1;
        } else if (variableName != null && variableName.equals("MAN_QUERY1")) {
            String q1 = "";
            // The MAN_ variants take the login name from the current thread rather than from the
            // request, and call ResourceTabViewHandler with true and a null third argument.
            String userName = PasstrixliteUtil.getLoginName();
            try {
                q1 = ResourceTabViewHandler.getBaseQuery(userName, true, null);
                if (q1 != null && !q1.equals("")) {
                    q1 = "UNION " + q1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return q1;
        } else if (variableName != null && variableName.equals("MAN_QUERY2")) {
            String q1 = "";
            String userName = PasstrixliteUtil.getLoginName();
            try {
                q1 = ResourceTabViewHandler.getResGrpUserGroupQuery(userName, true, null);
                if (q1 != null && !q1.equals("")) {
                    q1 = "UNION " + q1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return q1;
        } else if (variableName != null && variableName.equals("KEY")) {
            try {
                // Returns the string form of the database data key from the encryption manager
                // obtained with getInstance(true). Any failure is logged as a warning and yields
                // "".
                return PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey());
            } catch (final Exception exception) {
                LOGGER.log(Level.WARNING, exception.getMessage(), exception);
                return "";
            }
        } else if (variableName != null && variableName.equals("CRITERIA1")) {
            // CRITERIA1 always resolves to an empty fragment.
            return "";
        } else if (variableName != null && variableName.equals("SCRITERIA") && (viewName.startsWith("ExportPasswordView") || viewName.startsWith("XlsAllResources") || viewName.equals("XlsExportFavPasswords") || viewName.equals("XlsExportRecPasswords"))) {
            HttpServletRequest request = viewCtx.getRequest();
            String searchColumns = request.getParameter("SEARCH_COLUMN");
            String searchValues = request.getParameter("SEARCH_VALUE");

            // A missing or blank column or value list yields the always-true (1 = 1).
            if (searchColumns != null && searchValues != null && !searchColumns.trim().equals("") && !searchValues.trim().equals("")) {
                // Columns and values are paired by position. Values are split on every comma, so a
                // value containing a comma shifts all later pairings. String.split also drops
                // trailing empty entries, so "web," gives one value.
                String[] columnNames = searchColumns.split(",");
                String[] columnValues = searchValues.split(",");
                int colSize = columnNames.length;
                StringBuilder criteriaString = new StringBuilder();
                for (int count = 0; count < colSize; count++) {
                    // Column names outside this pattern are audited as harmful and skipped
                    if (!columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$")) {
                        try {
                            String ipAddress = ClientUtil.getRemoteHost(viewCtx.getRequest());
                            String userName = AuthUtil.getUserCredential().getLoginName();
                            PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + columnNames[count]);
                        } catch (Exception exp) {
                            LOGGER.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{columnNames[count]});
                        }
                    } else {
                        // A column with no matching value gets "%%". For SEARCH_COLUMN
                        // "PTRX_RNAME,PTRX_LNAME" and SEARCH_VALUE "web", the result is PTRX_RNAME
                        // LIKE '%web%' AND PTRX_LNAME LIKE '%%'.
                        String valueMatch = "%" + (count < columnValues.length ? columnValues[count] : "") + "%";
                        // The separator is added only once a term exists, so the first accepted
                        // column has none. A rejected first column does not leave a leading AND.
                        if (criteriaString.length() > 0) {
                            if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                                criteriaString.append(" AND ");
                            } else {
                                criteriaString.append(" && ");
                            }
                        }
                        // The value is escaped by ClientUtil first and then by TemplateAPI, in
                        // that order, after the wildcards have been added.
                        valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                        valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                        if (PersistenceHandler.isMSSQL) {
                            criteriaString.append(columnNames[count]).append(" LIKE '").append(valueMatch).append('\'');
                        } else if (PersistenceHandler.isPGSQL) {
                            criteriaString.append(columnNames[count]).append(" LIKE '").append(valueMatch).append('\'');
                        } else {
                            // On the remaining database type the column is cast to CHAR and the
                            // pattern is written as a double-quoted literal joined with &&.
                            criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE \"").append(valueMatch).append('"');
                        }
                    }
                }
                // If every column was rejected this returns "" rather than (1 = 1).
                return criteriaString.toString();

            } else {
                return "(1 = 1)";
            }
        } else if (variableName != null && variableName.startsWith("MSPCRITERIA_")) {
            return AddUserGroupController.getMSPCriteria(variableName);
        } else {
            return super.getVariableValue(viewCtx, variableName);
        }

    }

    /**
     * Builds the LIKE criteria for the user's search, preferring values saved in the view state
     * and falling back to request parameters. It uses the same pairing and validation as
     * SCRITERIA. Unlike that branch, it does not treat blank input as absent: an empty
     * SEARCH_COLUMN splits into one empty name, which fails the pattern, is audited, and leaves
     * the result "".
     */
    @Override
    public String getSearchCriteria(ViewContext viewCtx) {
        String viewName = viewCtx.getModel().getViewName();
        String searchColumns = (String) viewCtx.getStateOrURLStateParameter("SEARCH_COLUMN");
        if (searchColumns == null) {
            searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");
        }
        String searchValues = (String) viewCtx.getStateOrURLStateParameter("SEARCH_VALUE");
        if (searchValues == null) {
            searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");
        }
        if (searchColumns != null && searchValues != null) {
            String[] columnNames = searchColumns.split(",");
            String[] columnValues = searchValues.split(",");
            int colSize = columnNames.length;
            StringBuilder criteriaString = new StringBuilder();
            for (int count = 0; count < colSize; count++) {
                // Column names outside this pattern are audited as harmful and skipped
                if (!columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$")) {
                    try {
                        HttpServletRequest request = viewCtx.getRequest();
                        String ipAddress = ClientUtil.getRemoteHost(request);
                        String userName = AuthUtil.getUserCredential().getLoginName();
                        PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + columnNames[count]);
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{columnNames[count]});
                    }
                } else {
                    String valueMatch = "%" + (count < columnValues.length ? columnValues[count] : "") + "%";
                    if (criteriaString.length() > 0) {
                        if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                            criteriaString.append(" AND ");
                        } else {
                            criteriaString.append(" && ");
                        }
                    }

                    valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                    valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                    if (PersistenceHandler.isMSSQL) {
                        criteriaString.append(columnNames[count]).append(" LIKE '").append(valueMatch).append('\'');
                    } else if (PersistenceHandler.isPGSQL) {
                        // On PostgreSQL, column names are double-quoted for every view except
                        // SuperGroupView, which keeps them unquoted.
                        if ("SuperGroupView".equals(viewName)) {
                            criteriaString.append(columnNames[count]).append(" LIKE '").append(valueMatch).append('\'');
                        } else {
                            criteriaString.append("\"").append(columnNames[count]).append("\"").append(" LIKE '").append(valueMatch).append('\'');
                        }
                    } else {
                        criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE \"").append(valueMatch).append('"');
                    }
                }
            }
            // The inputs are written back to both the state and the URL state, so the next call
            // finds them through getStateOrURLStateParameter even without request parameters.
            viewCtx.setStateOrURLStateParam("SEARCH_COLUMN", searchColumns);
            viewCtx.setStateOrURLStateParam("SEARCH_VALUE", searchValues);
            viewCtx.setURLStateParameter("SEARCH_COLUMN", searchColumns);
            viewCtx.setURLStateParameter("SEARCH_VALUE", searchValues);
            return criteriaString.toString();
        } else {
            // The always-true fallback applies only when either list is null. Empty strings take
            // the path above.
            return "(1 = 1)";
        }
    }

    /**
     * Produces the view's final SQL. It first computes a shared WHERE clause and GROUP BY, then
     * replaces the superclass query according to the view name. Most branches also swap in a fixed
     * query on PostgreSQL.
     */
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getModel().getViewName();
        long userId = PasstrixliteUtil.getUserId();
        // The superclass query is kept only where no branch below reassigns it, which happens for
        // the AllUserAccesedResource views on non-PostgreSQL databases.
        String sqlQuery = super.getSQLString(viewCtx);
        String groupby = PMPConstants.getGroupByString(true);
        String optGroupBy = null;
        // optGroupBy is appended only to the computed query in the first branch. PostgreSQL and
        // MSSQL list every selected column, while the remaining database type groups by resource
        // and account id alone.
        if (PersistenceHandler.isPGSQL) {
            optGroupBy = " GROUP BY \"PTRX_RID\",\"PTRX_AID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_LNAME\",\"PTRX_PWD\",\"PTRX_ATYPE\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\",\"A1\",\"A2\",\"A3\",\"A4\",\"A5\",\"A6\",\"A7\",\"A8\",\"A9\",\"A10\",\"A11\",\"A12\",\"A13\",\"A14\",\"A15\",\"A16\",\"A17\",\"A18\",\"A19\",\"A20\",\"A21\",\"A22\",\"A23\",\"A24\",\"PTRX_NOTES\"";
        } else if (PersistenceHandler.isMSSQL) {
            optGroupBy = " GROUP BY PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_LNAME,PTRX_PWD,PTRX_ATYPE,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES";
        } else {
            optGroupBy = " GROUP BY PTRX_RID,PTRX_AID";
        }
        // Calling this runs getSearchCriteria, which also writes the search inputs back into the
        // view state. The OS-type fragment and the search fragment are joined by a space. With MSP
        // off, no OS criterion and no search, the result is " WHERE (1 = 1) AND ( (1 = 1))".
        String searchCriteria = " WHERE " + getVariableValue(viewCtx, "MSPCRITERIA") + " AND (" + getVariableValue(viewCtx, "RDPCRITERIA") + " " + getSearchCriteria(viewCtx) + ")";
        // groupby now carries the WHERE clause in front of the grouping, so branches that append
        // groupby get both filtering and grouping.
        groupby = searchCriteria + " " + groupby;
        // Views not named here get the per-user computed query plus optGroupBy. searchCriteria is
        // not applied on this path.
        if (!(viewName.equals("XlsUsersPasswordList") || viewName.startsWith("XlsInactiveUserList") || viewName.startsWith("XlsResGrpPasswordList") || viewName.equals("XlsResAccessPasswordList") || viewName.equals("AllUserAccesedResource") || viewName.equals("XlsAllUserAccesedResource") || viewName.equals("FavouritePasswords") || viewName.equals("SQLFavAutoLogons") || viewName.equals("RecentPasswords") || viewName.equals("FavouritePasswordsInMainDashBoard") || viewName.equals("RecentPasswordsInMainDashBoard") || viewName.equals("SQLRecentAutoLogons") || viewName.equals("FavAutoLogonPwds") || viewName.equals("RecentAutoLogonPwds") || viewName.equals("ExportFavouritePasswords") || viewName.equals("ExportRecentPasswords") || viewName.equals("XlsUserAccessPasswordList"))) {
            sqlQuery = PasswordHandler.getComputedQuery(userId, false);
            sqlQuery += optGroupBy;
        } else if (viewName.startsWith("XlsResGrpPasswordList")) {
            request.getParameter("GROUPID");
            // Selects from #GroupPasswords, filtered and grouped by groupby. SAT holds the
            // smallest PTRX_ATYPE cast to INT, while PTRX_ATYPE itself is returned as "".
            sqlQuery = "select USERID,PTRX_RNAME as RESOURCENAME,PTRX_DESC as RESOURCEDESC,PTRX_LNAME,'' as PTRX_ATYPE,MIN(CAST(PTRX_ATYPE AS INT)) AS SAT,PTRX_TIME,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE as OPERATINGSYSTEM,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES from #GroupPasswords  " + groupby;
            if (PersistenceHandler.isPGSQL) {
                // On PostgreSQL the whole query is replaced by a select from PTRX_DUMMYPASSWORDS.
                sqlQuery = "SELECT * from PTRX_DUMMYPASSWORDS";
            }
        } else if (viewName.startsWith("XlsInactiveUserList")) {
            // The window is the last 90 days. If today is day 100 of the year, the start is day
            // 10, formatted with 00:00:00 and 23:59:59 so both end days are included whole.
            Calendar now = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            final Calendar working = (Calendar) now.clone();
            int terminateTime = 90;
            working.add(Calendar.DAY_OF_YEAR, -terminateTime);
            String startDate = formatter.format(working.getTime());
            String endDate = formatter.format(now.getTime());
            startDate += " 00:00:00";
            endDate += " 23:59:59";
            // The trailing true is passed through to PMPReportUtils as given.
            ArrayList userIds = PMPReportUtils.getInActiveUserIds(startDate, endDate, true);
            getUserIdCSV(userIds);
            sqlQuery = "select USERID,PTRX_RNAME as RESOURCENAME,PTRX_DESC as RESOURCEDESC,PTRX_LNAME,"
                    + " MIN(PTRX_ATYPE) AS PTRX_ATYPE,"
                    + " PTRX_TIME,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE as OPERATINGSYSTEM,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES from #GroupPasswords as PasswordTable " + groupby;
            if (PersistenceHandler.isPGSQL) {
                sqlQuery = "SELECT * from PTRX_DUMMYPASSWORDS";
            }
        } else if (viewName.equals("SQLFavAutoLogons") || viewName.equals("SQLRecentAutoLogons")) {
            // The handler's query becomes a derived table named PasswordTable. searchCriteria and
            // the auto-logon GROUP BY from PMPConstants are applied outside it, so filters refer
            // to the inner query's column names.
            sqlQuery = SQLPasswordViewHandler.getSQLQueryForPwdView(request, viewName);
            if (PersistenceHandler.isPGSQL) {
                sqlQuery = "SELECT \"PTRX_RID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_ATYPE\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\" from ( " + sqlQuery + " ) as PasswordTable " + searchCriteria + " " + PMPConstants.getAutoLogonGroupBy();
            } else {
                sqlQuery = "select PTRX_RID,PTRX_RNAME,PTRX_DESC,MIN(PTRX_TIME) AS PTRX_TIME,PTRX_DNSN, PTRX_DEPT,PTRX_ATYPE,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24 from ( " + sqlQuery + " ) as PasswordTable " + searchCriteria + " " + PMPConstants.getAutoLogonGroupBy();
            }
        } else if (viewName.equals("FavAutoLogonPwds") || viewName.equals("RecentAutoLogonPwds")) {
            // The list holds only the current user's name. RESOURCEID is read from the request and
            // may be null if absent.
            String userName = PasstrixliteUtil.getUserName(request);
            ArrayList userNameAl = new ArrayList();
            userNameAl.add(userName);
            String resId = request.getParameter("RESOURCEID");
            sqlQuery = SQLPasswordViewHandler.getSQLQueryForPwdView(userNameAl, viewName, resId);
            if (PersistenceHandler.isPGSQL) {
                sqlQuery = "SELECT \"PTRX_RID\",\"PTRX_AID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"PTRX_LNAME\",MIN(1) AS \"SAT\",\"PTRX_TIME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_ATYPE\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\",\"A1\",\"A2\",\"A3\",\"A4\",\"A5\",\"A6\",\"A7\",\"A8\",\"A9\",\"A10\",\"A11\",\"A12\",\"A13\",\"A14\",\"A15\",\"A16\",\"A17\",\"A18\",\"A19\",\"A20\",\"A21\",\"A22\",\"A23\",\"A24\",\"PTRX_NOTES\" from ( " + sqlQuery + " ) as PasswordTable GROUP BY USERID,\"PTRX_RID\",\"PTRX_AID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"PTRX_LNAME\",\"PTRX_TIME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_ATYPE\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\",\"A1\",\"A2\",\"A3\",\"A4\",\"A5\",\"A6\",\"A7\",\"A8\",\"A9\",\"A10\",\"A11\",\"A12\",\"A13\",\"A14\",\"A15\",\"A16\",\"A17\",\"A18\",\"A19\",\"A20\",\"A21\",\"A22\",\"A23\",\"A24\",\"PTRX_NOTES\" ";
            } else {
                // MSSQL adds SAT as the minimum account type cast to INT. Other types select
                // PTRX_ATYPE again instead, and the appended ",PTRX_ATYPE" extends the GROUP BY to
                // cover it.
                String aggregateString = PersistenceHandler.isMSSQL ? "MIN(CAST(PTRX_ATYPE AS INT)) as SAT" : "PTRX_ATYPE";
                sqlQuery = "select PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,PTRX_LNAME, PTRX_PWD, " + aggregateString + ", PTRX_TIME,PTRX_DNSN, PTRX_DEPT,PTRX_ATYPE,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES from ( " + sqlQuery + " ) as PasswordTable " + groupby + ",PTRX_ATYPE";
            }
        } else if (viewName.equals("FavouritePasswords") || viewName.equals("FavouritePasswordsInMainDashBoard") || viewName.equals("RecentPasswordsInMainDashBoard") || viewName.startsWith("ExportFavouritePasswords") || viewName.equals("RecentPasswords") || viewName.startsWith("ExportRecentPasswords")) {
            sqlQuery = SQLPasswordViewHandler.getSQLQueryForPwdView(request, viewName);
            if (PersistenceHandler.isPGSQL) {
                // MIN(1) fills PTRX_ATYPE with a constant aggregate, so that column needs no place
                // in the GROUP BY list.
                sqlQuery = "SELECT \"PTRX_RID\",\"PTRX_AID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"PTRX_LNAME\",MIN(1) AS \"PTRX_ATYPE\",\"PTRX_TIME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\",\"A1\",\"A2\",\"A3\",\"A4\",\"A5\",\"A6\",\"A7\",\"A8\",\"A9\",\"A10\",\"A11\",\"A12\",\"A13\",\"A14\",\"A15\",\"A16\",\"A17\",\"A18\",\"A19\",\"A20\",\"A21\",\"A22\",\"A23\",\"A24\",\"PTRX_NOTES\" from ( " + sqlQuery + " ) as PasswordTable " + searchCriteria + " GROUP BY USERID,\"PTRX_RID\",\"PTRX_AID\",\"PTRX_RNAME\",\"PTRX_DESC\",\"PTRX_LNAME\",\"PTRX_TIME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\",\"A1\",\"A2\",\"A3\",\"A4\",\"A5\",\"A6\",\"A7\",\"A8\",\"A9\",\"A10\",\"A11\",\"A12\",\"A13\",\"A14\",\"A15\",\"A16\",\"A17\",\"A18\",\"A19\",\"A20\",\"A21\",\"A22\",\"A23\",\"A24\",\"PTRX_NOTES\" ";
            } else {
                String aggregateString = PersistenceHandler.isMSSQL ? "MIN(CAST(PTRX_ATYPE AS INT)) as SAT" : "PTRX_ATYPE";
                sqlQuery = "select PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,PTRX_LNAME, PTRX_PWD, " + aggregateString + ", PTRX_TIME,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES from ( " + sqlQuery + " ) as PasswordTable " + groupby;
            }
        } else if (viewName.equals("AllUserAccesedResource") || viewName.equals("XlsAllUserAccesedResource")) {
            // Only PostgreSQL overrides here; other databases keep the superclass query.
            if (PersistenceHandler.isPGSQL) {
                sqlQuery = "SELECT * from PTRX_DUMMYPASSWORDS";
            }
        } else {
            if (PersistenceHandler.isPGSQL) {
                // Rewrites the unquoted PTRX_RID= in the criteria to its double-quoted form, then
                // the query is replaced with a select from PTRX_DUMMYPASSWORDS.
                searchCriteria = searchCriteria.replaceAll("PTRX_RID=", "\"PTRX_RID\"=");
                sqlQuery = "SELECT * FROM PTRX_DUMMYPASSWORDS";
            } else {
                // Default for other listed views on non-PostgreSQL databases: user placeholders
                // are returned as empty strings, and rows are grouped from #GroupPasswords using
                // the shared groupby.
                sqlQuery = "select USERID,'' as FULLNAME,'' as NAME,'' as ROLE,'' as CREATEDTIME,PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,PTRX_LNAME, PTRX_PWD,'' AS PTRX_ATYPE, MIN(CAST(PTRX_ATYPE AS INT)) as SAT, PTRX_TIME,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES from #GroupPasswords " + groupby;
            }
        }
        return sqlQuery;
    }

    /**
     * Joins the ids into a comma list that always starts with "0": {5, 7} gives "0,5,7", and a
     * null or empty list gives "0". Each element must be a Long or the cast throws
     * ClassCastException.
     */
    private String getUserIdCSV(ArrayList userIds) {
        String userIdList = "0";
        if (userIds != null && !userIds.isEmpty()) {
            Iterator iterator = userIds.iterator();
            while (iterator.hasNext()) {
                Long userId = (Long) iterator.next();
                if (userIdList.equals("null")) {
                    userIdList = String.valueOf(userId);
                } else {
                    userIdList = userIdList + "," + userId;
                }
            }
        }
        return userIdList;
    }

    /**
     * Returns the MSP criteria string for the given column when MSP mode is on, and "" otherwise.
     */
    private String getMSPCriteria(final String colName) {
        String mspCriteriaString = "";
        if (MSPUtil.isMSPEnabled) {
            mspCriteriaString = MSPUtil.getMSPCriteriaString(colName);
        }
        return mspCriteriaString;
    }

}
