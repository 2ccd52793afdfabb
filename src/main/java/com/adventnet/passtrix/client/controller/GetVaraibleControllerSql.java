/*
 * Supplies the values of named template variables for SQL-backed report and user-list views, and
 * builds search criteria and finished SQL text for a few of these views. getSQLString calls
 * getSearchCriteria first and then either defers to the parent controller or builds or rewrites
 * the query itself. getVariableValue is called once per placeholder name. It picks a branch by
 * variable name, and sometimes by view name, and returns SQL fragments, formatted dates or
 * comma-joined id lists. When a lookup fails, most branches return a neutral value such as "(1 =
 * 1)", "0" or today's date. The only shared state is the quote character, which is fixed once when
 * the class loads.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.ResourceGroupReportUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Overrides three hooks of PMPSqlViewController, and each one passes to the parent implementation
 * whatever it does not handle itself.
 */
public class GetVaraibleControllerSql extends PMPSqlViewController {

    private static final Logger LOGGER = Logger.getLogger(GetVaraibleControllerSql.class.getName());
    /**
     * Uses a double quote when the database is neither PostgreSQL nor MSSQL, and a single quote on
     * those two. The value is computed once during class initialisation, so the PersistenceHandler
     * flags must already be set when this class loads, and a later change to them is never seen
     * here.
     */
    private static String quoteBasedOnDB = (!PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL) ? "\"" : "\'";
    private static Hashtable<String, String> mspCriteriaDetails = new Hashtable<>();

    @Override
    public String getVariableValue(final ViewContext viewCtx, final String variableName) {
        final HttpServletRequest request = viewCtx.getRequest();
        // Keeps the default of 1 except in the CRITERIA2 branch, which overwrites it from the
        // request.
        Long resId = 1L;
        final String viewName = viewCtx.getModel().getViewName();

        // Returns the string form of the encryption manager's database data key. Any failure is
        // logged and gives an empty string.
        if (variableName != null && variableName.equals("KEY")) {
            try {
                return PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey());
            } catch (Exception exception) {
                LOGGER.log(Level.WARNING, exception.getMessage(), exception);
                return "";
            }
        } else if (variableName != null && variableName.equals("MSPRESOURCEIDCRITERIA")) {
            Long orgId = null;
            String mspCriteria = "(1 = 1)";
            if (MSPUtil.isMSPEnabled) {
                orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                final HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                final Long[] idRange = (Long[]) orgIdRangeMap.get(orgId);
                final Long startId = idRange[0];
                final Long endId = idRange[1];
                mspCriteria = "(RESOURCEID BETWEEN '" + startId + "' AND '" + endId + "')";
                // On PostgreSQL the column name is quoted as an identifier. The range values are
                // the same as in the plain form.
                if (PersistenceHandler.isPGSQL) {
                    mspCriteria = "(\"RESOURCEID\" BETWEEN '" + startId + "' AND '" + endId + "')";
                }
            }
            return mspCriteria;
        } else if (variableName != null && variableName.startsWith("MSPCRITERIA_")) {
            // Every variable whose name starts with MSPCRITERIA_ is handed to
            // AddUserGroupController with its full name.
            return AddUserGroupController.getMSPCriteria(variableName);
        } else if (variableName != null && variableName.equals("AUDITTABLENAME")) {
            final String auditTableName = MSPUtil.getAuditTableName();
            return auditTableName;
        } else if (viewName != null && (("RoleBasedUserList".equals(viewName) || "RoleBasedUserLoggedIn".equals(viewName))) && (variableName != null && "USERROLE".equals(variableName))) {
            String userRole = request.getParameter("USERROLE");
            if (userRole != null) {
                // A '+' is turned into a space before escaping, so a role parameter
                // "Password+Admin" becomes "Password Admin". A missing parameter returns null.
                userRole = ClientUtil.checkAndEscapeSQLValueString(userRole.replace("+", " "));
            }
            return userRole;
        } else if (variableName != null && variableName.equals("STARTDATE")) {
            // Works out the report start date in yyyy-MM-dd form from the custom report's
            // CRDURATIONTYPE. The date arithmetic is done on the clone, working, so now stays as
            // today for the fallback paths.
            Calendar now = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar working = (Calendar) now.clone();
            String crStartDate = null;
            try {
                final Long crViewId = CustomReportUtils.getCRViewID(viewName);
                final Hashtable crviewDetails = CustomReportUtils.getCRViewDetails(crViewId);
                final String crDurType = (String) crviewDetails.get("CRDURATIONTYPE");
                // LAST_7_DAYS is tested in its own if. The else-if chain below matches none of its
                // values, so the seven-day date set here is kept.
                if (crDurType.equals("LAST_7_DAYS")) {
                    working.add(Calendar.DAY_OF_YEAR, -7);
                    crStartDate = formatter.format(working.getTime());
                }
                if (crDurType.equals("TODAY")) {
                    crStartDate = formatter.format(now.getTime());
                } else if (crDurType.equals("LAST_15_DAYS")) {
                    working.add(Calendar.DAY_OF_YEAR, -15);
                    crStartDate = formatter.format(working.getTime());
                } else if (crDurType.equals("LAST_30_DAYS")) {
                    working.add(Calendar.DAY_OF_YEAR, -30);
                    crStartDate = formatter.format(working.getTime());
                } else if ("PREVIOUS_MONTH".equals(crDurType)) {
                    // Goes back one month and then to that month's first day. A run on the 20th of
                    // any month gives the 1st of the month before.
                    working.add(Calendar.MONTH, -1);
                    working.set(Calendar.DAY_OF_MONTH, working.getActualMinimum(Calendar.DAY_OF_MONTH));
                    crStartDate = formatter.format(working.getTime());
                }
                // A duration type not listed above leaves the value null, so it falls back to
                // today. Any exception in the lookup also returns today.
                if (crStartDate == null) {
                    crStartDate = formatter.format(now.getTime());
                }
                return crStartDate;
            } catch (final Exception e) {
                e.printStackTrace();
                return formatter.format(now.getTime());
            }
        } else if (variableName != null && variableName.equals("ENDDATE")) {
            // For PREVIOUS_MONTH the end date is the last day of the previous month, taken from
            // getActualMaximum, so month length is respected. A run in March gives the 28th or
            // 29th of February. Every other duration type ends today.
            Calendar now = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String crEndDate = null;
            try {
                final Long crViewId = CustomReportUtils.getCRViewID(viewName);
                final Hashtable crviewDetails = CustomReportUtils.getCRViewDetails(crViewId);
                final String crDurType = (String) crviewDetails.get("CRDURATIONTYPE");
                if ("PREVIOUS_MONTH".equals(crDurType)) {
                    Calendar endOfMonth = (Calendar) now.clone();
                    endOfMonth.add(Calendar.MONTH, -1);
                    endOfMonth.set(Calendar.DAY_OF_MONTH, endOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
                    crEndDate = formatter.format(endOfMonth.getTime());
                } else {
                    crEndDate = formatter.format(now.getTime());
                }
                return crEndDate;
            } catch (final Exception e) {
                e.printStackTrace();
                return formatter.format(now.getTime());
            }
        } else if (variableName != null && variableName.equals("CRITERIA2")) {
            // Builds an extra OR clause that adds the requested resource's accounts when that
            // resource is not among the resources of the report's resource groups. Otherwise it
            // returns an empty string.
            String criteria2 = "";
            // RESOURCEID must be a numeric request parameter. It is parsed before the try block,
            // so a missing or non-numeric value is thrown out of this method.
            resId = Long.parseLong(request.getParameter("RESOURCEID"));
            // The custom report definition is looked up with the first four characters of the view
            // name removed. The cached group list is keyed by the full view name.
            final String crViewName = viewName.substring(4);
            final Hashtable regGrpList = CustomReportDetails.viewCriteriaGroupList;
            final String regGrpId = (String) regGrpList.get(viewName);
            String[] resGrpIdArr = null;
            if (regGrpId != null) {
                resGrpIdArr = regGrpId.split(",");
            }
            try {
                // With no cached group ids, the group ids come from the report definition. An
                // empty definition leaves criteria2 empty. For example, if the groups cover
                // resources {5, 7} and resId is 9, the result is " OR Ptrx_Account.RESOURCEID=9".
                if (resGrpIdArr == null || resGrpIdArr.length == 0) {
                    final Long crViewId2 = CustomReportUtils.getCRViewID(crViewName);
                    final ArrayList critGroupIds = CustomReportUtils.getCRViewCriteriaGroupId(crViewId2);
                    final int critGroupIdsSize = critGroupIds.size();
                    final String[] groupIdArr = new String[critGroupIdsSize];
                    for (int j = 0; j < critGroupIdsSize; ++j) {
                        final Long grpId = (Long) critGroupIds.get(j);
                        groupIdArr[j] = grpId.toString();
                    }
                    if (critGroupIdsSize != 0) {
                        final ArrayList resGroupsResourceIds = ResourceGroupReportUtils.getResGroupsResourceIds(groupIdArr);
                        if (!resGroupsResourceIds.contains(resId)) {
                            criteria2 = " OR Ptrx_Account.RESOURCEID=" + resId;
                        }
                    }
                } else {
                    final ArrayList resGroupsResourceIds = ResourceGroupReportUtils.getResGroupsResourceIds(resGrpIdArr);
                    // Cached group ids only add the clause when the groups actually hold some
                    // resources. contains compares by equals, so the returned list must hold Long
                    // values for the match to succeed.
                    if (resGroupsResourceIds.size() != 0 && !resGroupsResourceIds.contains(resId)) {
                        criteria2 = " OR Ptrx_Account.RESOURCEID=" + resId;
                    }
                }
                return criteria2;
            } catch (Exception e2) {
                e2.printStackTrace();
                return criteria2;
            }
        } else if (variableName != null && variableName.equals("ACCIDS")) {
            // Removes an "Xls" or "Menu" prefix so that export and menu variants share one report
            // definition. These substring calls run outside the try block and need a view name of
            // at least three or four characters.
            String crViewName = viewName;
            if (viewName.substring(0, 3).equals("Xls")) {
                crViewName = viewName.substring(3);
            } else if (viewName.substring(0, 4).equals("Menu")) {
                crViewName = viewName.substring(4);
            }
            try {
                final Hashtable regGrpList = CustomReportDetails.viewCriteriaGroupList;
                final String regGrpId = (String) regGrpList.get(crViewName);
                String[] resGrpIdArr = null;
                final StringBuilder accId = new StringBuilder();
                // Group ids come from the cached comma-separated list when it has an entry for the
                // view. Otherwise they come from the report's criteria groups.
                if (regGrpId != null) {
                    resGrpIdArr = regGrpId.split(",");
                } else {
                    final Long crViewId2 = CustomReportUtils.getCRViewID(crViewName);
                    final ArrayList critGroupIds = CustomReportUtils.getCRViewCriteriaGroupId(crViewId2);
                    final int critGroupIdsSize = critGroupIds.size();
                    resGrpIdArr = new String[critGroupIdsSize];
                    for (int j = 0; j < critGroupIdsSize; ++j) {
                        final Long grpId = (Long) critGroupIds.get(j);
                        resGrpIdArr[j] = grpId.toString();
                    }
                }
                final ArrayList accIdList = ResourceGroupReportUtils.getResGroupsAccIdsWithoutDropStmt(resGrpIdArr);
                final int accIdSize = accIdList.size();
                // Joins the account ids with commas, so [12, 15] becomes "12,15". When there are
                // no accounts, or on any exception, the result is "0", so the caller always gets a
                // non-empty list.
                if (accIdSize != 0) {
                    for (int k = 0; k < accIdSize; ++k) {
                        final Long accountId = (Long) accIdList.get(k);
                        if (k == 0) {
                            accId.append(accountId.toString());
                        } else {
                            accId.append(",").append(accountId.toString());
                        }
                    }
                } else {
                    accId.append("0");
                }
                return accId.toString();
            } catch (final Exception ex) {
                ex.printStackTrace();
                return "0";
            }
        } else if (variableName != null && (variableName.equals("USRGRPACCIDS") || variableName.equals("USRGRPUSERIDS"))) {
            // Applies the same prefix stripping and the same choice between cached and stored
            // group ids as ACCIDS. Each group id string must parse as a long.
            String crViewName = viewName;
            if (viewName.substring(0, 3).equals("Xls")) {
                crViewName = viewName.substring(3);
            } else if (viewName.substring(0, 4).equals("Menu")) {
                crViewName = viewName.substring(4);
            }
            try {
                final Long crviewId = CustomReportUtils.getCRViewID(crViewName);
                final String subModuleName = CustomReportUtils.getCRSubModuleName(crviewId);
                final Hashtable regGrpList = CustomReportDetails.viewCriteriaGroupList;
                final String regGrpId = (String) regGrpList.get(crViewName);
                final StringBuilder users = new StringBuilder();
                String[] usrGrpIdArr = null;
                if (regGrpId != null) {
                    usrGrpIdArr = regGrpId.split(",");
                } else {
                    final ArrayList userGroupIds = CustomReportUtils.getCRViewCriteriaGroupId(crviewId);
                    final int userGroupIdsSize = userGroupIds.size();
                    usrGrpIdArr = new String[userGroupIdsSize];
                    for (int j = 0; j < userGroupIdsSize; ++j) {
                        final Long grpId = (Long) userGroupIds.get(j);
                        usrGrpIdArr[j] = grpId.toString();
                    }
                }
                final ArrayList userList = new ArrayList();
                final int groupIdSize = usrGrpIdArr.length;
                // Members of every group are appended in group order. A user who belongs to two
                // groups therefore appears twice in the result.
                for (int i = 0; i < groupIdSize; ++i) {
                    final ArrayList userListTemp = ResourceUtils.getUserGroupMembers(Long.parseLong(usrGrpIdArr[i]));
                    userList.addAll(userListTemp);
                }
                final int userListSize = userList.size();
                if (userListSize != 0) {
                    for (int k = 0; k < userListSize; ++k) {
                        final Long userId = (Long) userList.get(k);
                        // The audit name is fetched and escaped for every user, even when the
                        // numeric-id form is the one used.
                        String operatedName = PMPUtils.getUserAuditName(userId);
                        operatedName = ClientUtil.escapeChars(operatedName, "'");
                        if (k == 0) {
                            // Numeric ids are written unless the sub-module is Resource Audit, or
                            // is User Audit with the USRGRPACCIDS variable. In those cases each
                            // audit name goes into single quotes. For example, users 3 and 4 give
                            // "3,4" for USRGRPUSERIDS, and two quoted names for Resource Audit.
                            if (!subModuleName.equals("Resource Audit") && (!subModuleName.equals("User Audit") || variableName.equals("USRGRPUSERIDS"))) {
                                users.append(userId.toString());
                            } else {
                                users.append("'").append(TemplateAPI.getEscapedSearchString(operatedName)).append("'");
                            }
                        } else if (!subModuleName.equals("Resource Audit") && (!subModuleName.equals("User Audit") || variableName.equals("USRGRPUSERIDS"))) {
                            users.append(",").append(userId.toString());
                        } else {
                            users.append(",").append("'").append(TemplateAPI.getEscapedSearchString(operatedName)).append("'");
                        }
                    }
                } else {
                    // An empty membership, or an exception, gives "0" rather than an empty string.
                    users.append("0");
                }
                return users.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                return "0";
            }
        } else if (variableName != null && variableName.equals("ACREPORTCRITERIA")) {
            // Maps each family of access-request and password check-in/out views to its audit
            // operation constant, giving OPERATIONTYPE LIKE '<escaped constant>'. Each family
            // covers the base view, its DummyISO and DummyNERC variants and its Xls export. Any
            // other view gets an empty string.
            final String crit = "OPERATIONTYPE LIKE \'";
            if (viewName.equals("AccessRequestsApproved") || viewName.equals("AccessRequestsApprovedDummyISO") || viewName.equals("AccessRequestsApprovedDummyNERC") || viewName.equals("XlsAccessRequestsApproved")) {
                return crit + ClientUtil.checkAndEscapeSQLValueString(AuditConstants.passwordApproved) + "\'";
            }
            if (viewName.equals("AccessRequestsDenied") || viewName.equals("AccessRequestsDeniedDummyISO") || viewName.equals("AccessRequestsDeniedDummyNERC") || viewName.equals("XlsAccessRequestsDenied")) {
                return crit + ClientUtil.checkAndEscapeSQLValueString(AuditConstants.passwordRejected) + "\'";
            }
            if (viewName.equals("PasswordsCheckedOut") || viewName.equals("PasswordsCheckedOutDummyISO") || viewName.equals("PasswordsCheckedOutDummyNERC") || viewName.equals("XlsPasswordsCheckedOut")) {
                return crit + ClientUtil.checkAndEscapeSQLValueString(AuditConstants.passwordCheckedOut) + "\'";
            }
            if (viewName.equals("PasswordsCheckedIn") || viewName.equals("PasswordsCheckedInDummyISO") || viewName.equals("PasswordsCheckedInDummyNERC") || viewName.equals("XlsPasswordsCheckedIn")) {
                return crit + ClientUtil.checkAndEscapeSQLValueString(AuditConstants.passwordCheckedIn) + "\'";
            }
            if (viewName.equals("AccessRequests") || viewName.equals("AccessRequestsDummyISO") || viewName.equals("AccessRequestsDummyNERC") || viewName.equals("XlsAccessRequests") || viewName.equals("AccessRequestsDummyISO") || viewName.equals("AccessRequestsDummyNERC")) {
                return crit + ClientUtil.checkAndEscapeSQLValueString(AuditConstants.passwordRequested) + "\'";
            }
            return "";
        } else {
            if (variableName != null && variableName.equals("LANGUAGEID")) {
                // The language id is taken from the user name in the current request.
                final String userName = PasstrixliteUtil.getUserName(request);
                final String langId = I18NUtil.getLanguageId(userName);
                return langId;
            }
            if ((viewName != null) && ((viewName.equals("XlsPasswordsCheckedIn")) || viewName.equals("XlsPasswordsCheckedOut") || viewName.equals("XlsAccessRequestsDenied") || viewName.equals("XlsAccessRequestsApproved") || viewName.equals("XlsAccessRequests"))) {
                // START_DATE for the five Xls exports defaults to 30 days back. Each export can
                // replace that with its own request parameter, which holds a number of days. For
                // example, ACCESSREQUESTS=7 on XlsAccessRequests gives the date seven days before
                // today. A non-numeric parameter throws NumberFormatException.
                if (variableName.equals("START_DATE")) {
                    int accRequestDur = 30;
                    int accRequestsApprovedDur = 30;
                    int accRequestsDeniedDur = 30;
                    int passCheckedOutDur = 30;
                    int passCheckedInDur = 30;
                    String stDate = null;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar now = Calendar.getInstance();
                    Calendar working = (Calendar) now.clone();
                    if (viewName.equals("XlsAccessRequests") && request.getParameter("ACCESSREQUESTS") != null) {
                        accRequestDur = Integer.parseInt(request.getParameter("ACCESSREQUESTS"));
                        working.add(Calendar.DAY_OF_YEAR, -accRequestDur);
                    } else if (viewName.equals("XlsAccessRequestsApproved") && request.getParameter("ACCREQAPPROVED") != null) {
                        accRequestsApprovedDur = Integer.parseInt(request.getParameter("ACCREQAPPROVED"));
                        working.add(Calendar.DAY_OF_YEAR, -accRequestsApprovedDur);
                    } else if (viewName.equals("XlsAccessRequestsDenied") && request.getParameter("ACCREQDENIED") != null) {
                        accRequestsDeniedDur = Integer.parseInt(request.getParameter("ACCREQDENIED"));
                        working.add(Calendar.DAY_OF_YEAR, -accRequestsDeniedDur);
                    } else if (viewName.equals("XlsPasswordsCheckedOut") && request.getParameter("PASSCHECKEDOUT") != null) {
                        passCheckedOutDur = Integer.parseInt(request.getParameter("PASSCHECKEDOUT"));
                        working.add(Calendar.DAY_OF_YEAR, -passCheckedOutDur);
                    } else if (viewName.equals("XlsPasswordsCheckedIn") && request.getParameter("PASSCHECKEDIN") != null) {
                        passCheckedInDur = Integer.parseInt(request.getParameter("PASSCHECKEDIN"));
                        working.add(Calendar.DAY_OF_YEAR, -passCheckedInDur);
                    } else {
                        // No matching parameter was given, so the default of 30 held in
                        // accRequestDur is used.
                        working.add(Calendar.DAY_OF_YEAR, -accRequestDur);
                    }
                    stDate = dateFormat.format(working.getTime());
                    return stDate;
                }
            }
            // The Xls exports always end their range at today.
            if ((viewName != null) && ((viewName.equals("XlsPasswordsCheckedIn")) || viewName.equals("XlsPasswordsCheckedOut") || viewName.equals("XlsAccessRequestsDenied") || viewName.equals("XlsAccessRequestsApproved") || viewName.equals("XlsAccessRequests")) && variableName.equals("END_DATE")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar now = Calendar.getInstance();
                String endDate = dateFormat.format(now.getTime());
                return endDate;
            }
            if (viewName != null && viewName.equals("UsersPasswordNotChanged") && variableName.equals("START_DATE")) {
                // Unlike the other date branches, this one returns epoch milliseconds from 90 days
                // ago. The long literals matter, because 86400000 * 90 = 7,776,000,000, which
                // would overflow int arithmetic.
                Long start_Date = System.currentTimeMillis() - (86400000L * 90L);
                return String.valueOf(start_Date);
            }
            if ((viewName != null) && (viewName.equals("InactiveUserList")) && (variableName.equals("START_DATE"))) {
                // Goes back 90 days and appends a midnight time, giving text of the form
                // yyyy-MM-dd 00:00:00.
                Calendar now = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Calendar working = (Calendar) now.clone();
                working.add(Calendar.DAY_OF_YEAR, -90);
                String startDate = formatter.format(working.getTime());
                startDate  = startDate+" 00:00:00";
                return startDate;
            }
            if (variableName != null && variableName.equals("ACCESSMSPRESOURCEIDCRITERIA")) {
                // Works the same way as MSPRESOURCEIDCRITERIA, but the column is qualified with
                // Ptrx_Resource and has no PostgreSQL quoting.
                Long orgId = null;
                String mspCriteria = "(1 = 1)";
                if (MSPUtil.isMSPEnabled) {
                    orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    final HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                    final Long[] idRange = (Long[]) orgIdRangeMap.get(orgId);
                    final Long startId = idRange[0];
                    final Long endId = idRange[1];
                    mspCriteria = "(Ptrx_Resource.resourceid BETWEEN '" + startId + "' AND '" + endId + "')";
                }
                return mspCriteria;
            }
            if (variableName != null && "USERID".equals(variableName)) {
                // The parameter is parsed and turned back into a string, so only a canonical long
                // is returned: " 42 " becomes "42" and "007" becomes "7". Non-numeric input throws
                // NumberFormatException, and a missing parameter returns null.
                String userID = request.getParameter("USERID");
                if (userID != null) {
                    userID = String.valueOf(Long.parseLong(userID.trim()));
                }
                return userID;
            } else if (("ChangeRoleUserList".equals(viewName)) || (!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL)){
            // Search criteria is built here for ChangeRoleUserList and for databases other than MSSQL/PGSQL
            String searchColumns = (String) viewCtx.getStateOrURLStateParameter("SEARCH_COLUMN");
            // Each search setting is read from the view's state or URL state first, and only then
            // from the raw request.
            if (searchColumns == null) {
                searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");
            }
            String searchValues = (String) viewCtx.getStateOrURLStateParameter("SEARCH_VALUE");
            if (searchValues == null) {
                searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");
            }
            if (searchColumns != null && searchValues != null) {
                // Columns and values are paired by position. When there are more columns than
                // values, the extra columns match "%%", which fits any value. For example,
                // SEARCH_COLUMN "NAME,DEPT" with SEARCH_VALUE "abc" gives a condition on NAME
                // containing abc and a condition on DEPT that matches everything.
                final String[] columnNames = searchColumns.split(",");
                final String[] columnValues = searchValues.split(",");
                final int colSize = columnNames.length;
                final StringBuilder criteriaString = new StringBuilder();
                for (int count = 0; count < colSize; ++count) {
                    // A column name may contain only letters, digits, underscore and dot, with
                    // optional spaces at either end. A rejected column adds no condition but still
                    // uses up its value slot. It is recorded as a user audit entry, or logged at
                    // INFO level if the audit call fails.
                    if (!columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$")) {
                        try {
                            final String ipAddress = ClientUtil.getRemoteHost(viewCtx.getRequest());
                            final String userName = AuthUtil.getUserCredential().getLoginName();
                            PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + columnNames[count]);
                        } catch (Exception e) {
                            LOGGER.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{columnNames[count]});
                        }
                    } else {
                        String valueMatch = "%" + (count < columnValues.length ? columnValues[count] : "") + "%";
                        // This if has no braces, so the whole inner if/else is its body. The first
                        // accepted condition gets no separator, and every later one is joined with
                        // "&&" on other databases or "AND" on MSSQL and PGSQL.
                        if (criteriaString.length() > 0)
                            if (!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL) {
                                criteriaString.append(" && ");
                            } else {
                                criteriaString.append(" AND ");
                            }
                        // The "%" wrappers are already in place before both escaping steps run.
                        valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                        valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                        // The parentheses around each column's condition let the extra name-column
                        // ORs in the ChangeRoleUserList case bind inside the group instead of to
                        // the neighbouring AND.
                        criteriaString.append("(");
                        // On databases other than MSSQL and PGSQL, each column is cast to CHAR and
                        // compared against a double-quoted literal. For ChangeRoleUserList, a
                        // search on NAME also matches the last, middle and first name columns.
                        if (!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL) {
                            criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE \"").append(valueMatch).append('\"');
                            if ("ChangeRoleUserList".equals(viewCtx.getModel().getViewName()) && "NAME".equals(columnNames[count])) {
                                criteriaString.append(" || ");
                                criteriaString.append(" CAST(LAST_NAME5 AS CHAR) ").append(" LIKE \"").append(valueMatch).append('\"');
                                criteriaString.append(" || ");
                                criteriaString.append(" CAST(MIDDLE_NAME5 AS CHAR) ").append(" LIKE \"").append(valueMatch).append('\"');
                                criteriaString.append(" || ");
                                criteriaString.append(" CAST(FIRST_NAME5 AS CHAR) ").append(" LIKE \"").append(valueMatch).append('\"');
                            }
                        } else {
                            criteriaString.append(columnNames[count]).append(" LIKE \'").append(valueMatch).append('\'');
                            if ("ChangeRoleUserList".equals(viewCtx.getModel().getViewName()) && "NAME".equals(columnNames[count])) {
                                criteriaString.append(" OR ");
                                criteriaString.append("MIDDLE_NAME5").append(" LIKE \'").append(valueMatch).append('\'');
                                criteriaString.append(" OR ");
                                criteriaString.append("LAST_NAME5").append(" LIKE \'").append(valueMatch).append('\'');
                                criteriaString.append(" OR ");
                                criteriaString.append("FIRST_NAME5").append(" LIKE \'").append(valueMatch).append('\'');
                            }
                        }
                        criteriaString.append(")");
                    }
                }
                // The search column and value are written back both as state-or-URL-state
                // parameters and as URL state parameters.
                viewCtx.setStateOrURLStateParam("SEARCH_COLUMN", searchColumns);
                viewCtx.setStateOrURLStateParam("SEARCH_VALUE", searchValues);
                viewCtx.setURLStateParameter("SEARCH_COLUMN", searchColumns);
                viewCtx.setURLStateParameter("SEARCH_VALUE", searchValues);
                return criteriaString.toString();
            }
            // With no search input, the always-true condition keeps the surrounding WHERE clause
            // valid.
            return "(1 = 1)";
        }
        }
        // Reached only on MSSQL or PGSQL, for variables none of the branches above handled, in
        // views other than ChangeRoleUserList.
        return super.getVariableValue(viewCtx, variableName);
    }

    @Override
    public String getSearchCriteria(final ViewContext viewCtx) {
        final String view = viewCtx.getModel().getViewName();
        if (!"UsersWithOrganizationAccess".equals(view) && !"UsersWithUserLevelOrganizationAccess".equals(view)) {
            return super.getSearchCriteria(viewCtx);
        } else {
            final HttpServletRequest request = viewCtx.getRequest();
            String searchColumns = (String) viewCtx.getURLStateParameter("SEARCH_COLUMN");
            if (searchColumns == null) {
                searchColumns = request.getParameter("SEARCH_COLUMN");
            }
            String searchValues = (String) viewCtx.getURLStateParameter("SEARCH_VALUE");
            if (searchValues == null) {
                searchValues = request.getParameter("SEARCH_VALUE");
            }
            if (searchColumns != null && searchValues != null) {
                final String[] columnNames = searchColumns.split(",");
                final String[] columnValues = searchValues.split(",");
                final int colSize = columnNames.length;
                final StringBuilder criteriaString = new StringBuilder();
                for (int count = 0; count < colSize; ++count) {
                    // This check differs from the one in getVariableValue: it allows spaces
                    // anywhere in the name, not only at its ends.
                    if (!columnNames[count].matches("^[A-Za-z0-9 _.]+$")) {
                        try {
                            final String ipAddress = ClientUtil.getRemoteHost(viewCtx.getRequest());
                            final String userName = AuthUtil.getUserCredential().getLoginName();
                            PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + columnNames[count]);
                        } catch (Exception e) {
                            LOGGER.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{columnNames[count]});
                        }
                    } else {
                        String valueMatch = "%" + (count < columnValues.length ? columnValues[count] : "") + "%";
                        if (criteriaString.length() > 0) {
                            criteriaString.append(" AND ");
                        }
                        valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                        valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                        // For the name columns, the % wrappers are stripped and the input is split
                        // on whitespace. One word, or three or more, means every word must appear
                        // in the first, middle or last name or the login name. Exactly two words
                        // are read as first name then last name. So "ab cd" gives FIRST_NAME LIKE
                        // '%ab%' AND LAST_NAME LIKE '%cd%'.
                        if("LOGINNAME".equals(columnNames[count]) || "FIRST_NAME".equals(columnNames[count]) || "NAME".equals(columnNames[count])) {
                            valueMatch = valueMatch.replaceAll("%", "");
                            final String[] searchStrings = valueMatch.split("\\s+");
                            String firstname = "";
                            String lastname = "";
                            if(  searchStrings.length == 1 || searchStrings.length > 2) {                               
                                for (int i = 0;i < searchStrings.length; i++) {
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
                                    // The AND between the per-word groups is left out after the
                                    // last word, so the caller's next separator is not doubled.
                                    if(i != searchStrings.length - 1) {
                                        criteriaString.append(" AND ");
                                    }
                                }
                            } else if (searchStrings.length == 2){
                                firstname = "%" + searchStrings[0] + "%";
                                lastname = "%" + searchStrings[1] + "%";
                                criteriaString.append(" ( ");                               
                                criteriaString.append("  AaaUser.FIRST_NAME ").append(" LIKE " + quoteBasedOnDB).append(firstname).append(quoteBasedOnDB);                               
                                criteriaString.append(" AND ");
                                criteriaString.append("  AaaUser.LAST_NAME ").append(" LIKE " + quoteBasedOnDB).append(lastname).append(quoteBasedOnDB);
                                criteriaString.append(" ) ");
                            }
                        } else if("TRANSLATEDLANGUAGE".equals(columnNames[count])) {
                            // The remaining known columns are mapped to their table-qualified
                            // columns. TRANSLATEDLANGUAGE and ROLEDISPLAYNAME both search the
                            // translated language mapping.
                            criteriaString.append(" Ptrx_LanguageMapping.TRANSLATEDLANGUAGE ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                        }else if("EMAILID".equals(columnNames[count])) {
                            criteriaString.append(" AaaContactInfo.EMAILID ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                        }else if("DESCRIPTION".equals(columnNames[count])) {
                            criteriaString.append(" AaaUser.DESCRIPTION ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                        }else if("ROLENAME".equals(columnNames[count])) {
                            criteriaString.append(" AaaRole.NAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                        }else if("ROLEDISPLAYNAME".equals(columnNames[count])) {
                            criteriaString.append(" Ptrx_LanguageMapping.TRANSLATEDLANGUAGE ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                        }else if("DEPT".equals(columnNames[count])) {
                            criteriaString.append(" Ptrx_UserDetails.DEPT ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                        }else if("LOCATION".equals(columnNames[count])) {
                            criteriaString.append(" Ptrx_UserDetails.LOCATION  ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB);
                        }
                    }
                }
                // The state copies are cleared after use, so each call reads the search from URL
                // state or the request again.
                viewCtx.setStateParameter("SEARCH_COLUMN", null);
                viewCtx.setStateParameter("SEARCH_VALUE", null);
                return criteriaString.toString();
            } else {
                return "(1 = 1)";
            }
        }
    }

    @Override
    public String getSQLString(final ViewContext viewCtx) throws Exception {
        final String viewName = viewCtx.getModel().getViewName();
        final HttpServletRequest request = viewCtx.getRequest();
        String searchCriteria = getSearchCriteria(viewCtx);
        final String userName = PasstrixliteUtil.getUserName(request);
        final String langId = I18NUtil.getLanguageId(userName);
        if (!"UsersWithOrganizationAccess".equals(viewName) && !"UsersWithUserLevelOrganizationAccess".equals(viewName)) {
            if ("UserGroupsWithOrganizationAccess".equals(viewName)) {
                String sqlString = "SELECT DISTINCT  PTRX_USERGROUP.USERGROUPID AS ${pgsqlQuote}USER_GROUPID${pgsqlQuote},PTRX_USERGROUP.GROUPNAME AS ${pgsqlQuote}GROUPNAME${pgsqlQuote}, PTRX_USERGROUP.GROUPDESC AS ${pgsqlQuote}GROUPDESC${pgsqlQuote}, PTRX_USERGROUP.GROUPORIGINTYPE AS ${pgsqlQuote}GROUPORIGINTYPE${pgsqlQuote} " + UserGroupListTableController.ALL_USER_GROUP_QUERY_CRIT;
                // Swaps the ${pgsqlQuote} placeholder for a double quote on PostgreSQL and for
                // nothing elsewhere. So AS ${pgsqlQuote}GROUPNAME${pgsqlQuote} becomes AS
                // "GROUPNAME" only on PostgreSQL.
                sqlString = sqlString.replaceAll("\\$\\{pgsqlQuote\\}", PersistenceHandler.isPGSQL ? "\"" : "");
                final String orgIdStr = request.getParameter("ID");
                // The ID request parameter is the organisation id. It must be numeric, or
                // parseLong throws.
                final Long orgId = Long.parseLong(orgIdStr);
                // For this view the criteria come from the parent's getSearchCriteria. They are
                // appended with no separator in front and are followed by AND and the organisation
                // manager's group condition.
                sqlString = sqlString + searchCriteria + " AND ";
                sqlString += AddUserGroupController.getOrgManagerUserGroupCriteria(orgId);
                return sqlString;
            } else if ("RoleBasedUserList".equals(viewName)) {
                String sqlString = super.getSQLString(viewCtx);
                final String QUERY_COLUMN = ",ROLE";
                final String SUB_QUERY_COLUMN = "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as ROLE";
                final String INNER_JOIN = "AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE";
                final String SUB_QUERY_ALIAS = ") AS PTRX_USERLIST";
                // Rewrites the parent's SQL by exact text replacement. It adds the session's
                // OPENTIME and SESSION_ID columns, joins AaaAccSession on the account id, and
                // keeps only ACTIVE sessions before the PTRX_USERLIST alias closes. If a fragment
                // is missing from the parent SQL, that replace changes nothing.
                return sqlString.replace(QUERY_COLUMN, ", OPENTIME, SESSION_ID ,ROLE").replace(SUB_QUERY_COLUMN, "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as ROLE, AaaAccSession.OPENTIME AS OPENTIME, AaaAccSession.SESSION_ID AS SESSION_ID ").replace(INNER_JOIN, "AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaAccSession on AaaAccount.ACCOUNT_ID = AaaAccSession.ACCOUNT_ID ").replace(SUB_QUERY_ALIAS, " and AaaAccSession.STATUS = 'ACTIVE' ) AS PTRX_USERLIST");
            } else if( "AccessControlNotEnabledList".equals(viewName) || "XlsAccessControlNotEnabledList".equals(viewName)){
                String sqlString = super.getSQLString(viewCtx);
                // When the HIDEDISABLEDRESOURCE setting is on, the disabled-resource filter is
                // appended to the end of the parent's SQL. The local searchCriteria is reused only
                // to hold that fragment.
                if(PMPUtils.isSettingEnabled("HIDEDISABLEDRESOURCE")){
                    searchCriteria = " AND ISDISABLED = 'false'";
                    sqlString += searchCriteria;
                }
                return sqlString;
            } else {
                return super.getSQLString(viewCtx);
            }
        } else {
            // The organisation-access views build their query from AddUserGroupController. The
            // search criteria from getSearchCriteria follow it, then AND and an organisation
            // condition, chosen by whether the view is the user-level variant.
            String sqlString = AddUserGroupController.buildQuery(viewName);
            final String orgIdStr = request.getParameter("ID");
            final Long orgId = Long.parseLong(orgIdStr);
            sqlString = sqlString + " " + searchCriteria + " AND ";
            sqlString += "UsersWithOrganizationAccess".equals(viewName) ? AddUserGroupController.getOrgManagerCriteria(orgId) : AddUserGroupController.getOrgManagerCriteriaWithUserLevel(orgId);
            // Every ${LANGUAGEID} placeholder is replaced with the current user's language id.
            sqlString = sqlString.replaceAll("\\$\\{LANGUAGEID\\}", langId);
            return sqlString;
        }
    }
}
