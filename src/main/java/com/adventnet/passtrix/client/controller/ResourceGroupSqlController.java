/*
 * Builds the SQL for resource and password listing views on top of the parent SQL view controller.
 * getSQLString picks a base query from the view name and the VIEW_NAME, GROUPID and USERID request
 * parameters. It then appends " WHERE " plus the tenant range filter from getVariableValue and the
 * LIKE filter from getSearchCriteria, and finally a GROUP BY clause. Quoting, connectives and the
 * GROUP BY column list all depend on the static PersistenceHandler.isMSSQL and isPGSQL flags.
 * getSearchCriteria also writes the search parameters back into the view context so later requests
 * read them again.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceGroupHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ResourceGroupSqlController extends PMPSqlViewController {

    private static final Logger LOGGER = Logger.getLogger(ResourceGroupSqlController.class.getName());

    /**
     * Dispatches on the exact variable name; any name not matched here falls through to the parent
     * at the end.
     */
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        if (variableName != null && variableName.equals("MSPCRITERIA")) {
            Long orgId = null;
            // An always-true fragment, so the caller can append " AND ..." whether or not
            // multi-tenant mode is on.
            String mspCriteria = "(1 = 1)";
            if (MSPUtil.isMSPEnabled) {
                orgId = MSPUtil.getOrgIdLongFromThreadLocal();
                HashMap<Long,Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                // The range map must hold an entry for the current organization; idRange is read
                // as {start, end}.
                Long[] idRange = orgIdRangeMap.get(orgId);
                Long startId = idRange[0];
                Long endId = idRange[1];
                // Example: a range of 100 to 199 yields "(PTRX_RID BETWEEN '100' AND '199')".
                // PostgreSQL gets the same text with the column name in double quotes.
                mspCriteria = "(PTRX_RID BETWEEN '" + startId + "' AND '" + endId + "')";
                if(PersistenceHandler.isPGSQL) mspCriteria = "(\"PTRX_RID\" BETWEEN '"+startId+"' AND '"+endId+"')";
            }
            return mspCriteria;
        }
        if (variableName != null && variableName.equals("QUERY1")) {
            String q = "";
            HttpServletRequest request = viewCtx.getRequest();
            try {
                q = ResourceGroupHandler.getGroupQuery(request);
                // UNION is prefixed only to a non-empty query, so an empty or failed group query
                // adds nothing. A null from getGroupQuery is returned as null.
                if (q != null && !q.equals("")) {
                    q = "UNION " + q;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return q;
        }
        if (variableName != null && variableName.equals("KEY")) {
            try {
                // On any failure the warning is logged and an empty string is returned instead of
                // the key text.
                return PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey());
            } catch (Exception exception) {
                LOGGER.log(Level.WARNING, exception.getMessage(), exception);
                return "";
            }
        }
        if (variableName != null && variableName.equals("RDPCRITERIA")) {
            String viewName = viewCtx.getUniqueId();
            String q = "";
            // View names are matched by prefix. The third argument to getOSTypeCriteriaForView is
            // true only on PostgreSQL.
            if (viewName != null &&
                    (viewName.startsWith("AutoLogonPasswords")
                            || viewName.startsWith("WindowsRDP")
                            || viewName.startsWith("LinuxSSH") || viewName.startsWith("SqlPasswords"))) {
                try {
                    HttpServletRequest request = viewCtx.getRequest();
                    if(PersistenceHandler.isPGSQL) {
                        q = AutoLogonHelperUtil.getOSTypeCriteriaForView(viewName,false,true);
                    }
                    else
                        q = AutoLogonHelperUtil.getOSTypeCriteriaForView(viewName,false,false);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(viewName!=null && viewName.startsWith("BookmarkletsLoginView") )
            {
                // The fragment ends in " AND ", so the template must follow it with another
                // condition. Only the quoting of the empty-string literal and of the column name
                // differs by dialect.
                if(PersistenceHandler.isMSSQL)
                    q = "((PTRX_RURL IS NOT NULL) AND PTRX_RURL != '' ) AND ";
                else if(PersistenceHandler.isPGSQL)
                    q = "((\"PTRX_RURL\" IS NOT NULL) AND \"PTRX_RURL\" != '') AND ";
                else
                    q = "((PTRX_RURL IS NOT NULL) AND PTRX_RURL != \"\") AND ";

            }
            // Any other view, or a failed criteria lookup, yields an empty string.
            return q;
        }
        return super.getVariableValue(viewCtx, variableName);
    }

    public String getSearchCriteria(ViewContext viewCtx) {
        // Values saved in the view state win over the raw request parameters read below.
        String searchColumns = (String) viewCtx.getStateOrURLStateParameter("SEARCH_COLUMN");
        String searchValues = (String) viewCtx.getStateOrURLStateParameter("SEARCH_VALUE");
        if (searchColumns == null) {
            searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");
        }
        if (searchValues == null) {
            searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");
        }
        if (searchColumns != null && searchValues != null) {
            // Columns and values are paired by index. Example on MSSQL: columns
            // "PTRX_RNAME,PTRX_DNSN" with values "web" give " CAST(PTRX_RNAME AS CHAR)  LIKE
            // '%web%'", then AND, then the second column matched against '%%', because split
            // leaves no second value.
            String[] columnNames = searchColumns.split(",");
            String[] columnValues = searchValues.split(",");
            int colSize = columnNames.length;
            StringBuilder criteriaString = new StringBuilder();
            for (int count = 0; count < colSize; ++count) {
                // Only letters, digits, underscore and dot, with optional surrounding spaces, are
                // accepted as a column name. A rejected column is audited and left out of the
                // criteria.
                if (!columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$")) {
                    try {
                        HttpServletRequest request = viewCtx.getRequest();
                        String ipAddress = ClientUtil.getRemoteHost(request);
                        String userName = AuthUtil.getUserCredential().getLoginName();
                        PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+columnNames[count]);
                    }
                    catch (Exception e) {
                    	// A failure while auditing is only logged, and the loop goes on.
                    	LOGGER.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{columnNames[count]});
                    }
                }
                else{
                    // A missing value becomes "%%", which matches any non-null text.
                    String valueMatch = "%" + (count < columnValues.length ? columnValues[count] : "") + "%";
                    // The connective is added only after the first accepted column, so rejected
                    // columns never leave a dangling AND or &&.
                    if (criteriaString.length() > 0) {
                        if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                            criteriaString.append("AND");
                        }
                        else {
                            criteriaString.append("&&");
                        }
                    }
                    // The value is escaped after the % wildcards are added, and the two escaping
                    // calls run in this order.
                    valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                    valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                    if (PersistenceHandler.isMSSQL) {
                        criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE ").append('\'').append(valueMatch).append('\'');
                    }
                    else if(PersistenceHandler.isPGSQL){
                        criteriaString.append("\"").append(columnNames[count]).append("\"").append(" LIKE ").append('\'').append(valueMatch).append('\'');
                    }
                    else {
                        criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE ").append('"').append(valueMatch).append('"');
                    }
                }
            }
            // The pairs are stored in both state and URL state so the lookup at the top of this
            // method finds them on later requests.
            viewCtx.setStateOrURLStateParam("SEARCH_COLUMN", searchColumns);
            viewCtx.setStateOrURLStateParam("SEARCH_VALUE", searchValues);
            viewCtx.setURLStateParameter("SEARCH_COLUMN", searchColumns);
            viewCtx.setURLStateParameter("SEARCH_VALUE", searchValues);
            // The result is empty when every column was rejected.
            return criteriaString.toString();
        }
        // With no search parameters, the same always-true fragment as MSPCRITERIA is returned.
        return "(1 = 1)";
    }

    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        // Every branch below replaces this value, so the parent's query text itself is never
        // returned.
        String sqlQuery = super.getSQLString(viewCtx);
        HttpServletRequest request = viewCtx.getRequest();
        String view = request.getParameter("VIEW_NAME");
        String viewName = (viewCtx.getModel()).getViewName();
        String groupId = request.getParameter("GROUPID");
        boolean isManagedOwned = Boolean.parseBoolean(request.getParameter("isManagedOwned"));
        // Example: " WHERE (1 = 1) AND (1 = 1)" when multi-tenant mode is off and no search is
        // active.
        String searchCriteria = " WHERE " + getVariableValue(viewCtx, "MSPCRITERIA") + " AND " + getSearchCriteria(viewCtx);
        // Taken for any RESOURCEHOMEVIEW request, or when GROUPID is absent or the literal "null"
        // and the view name starts with one of the listed prefixes.
        if ((view != null && view.toUpperCase().startsWith("RESOURCEHOMEVIEW")) || ((groupId == null || groupId.equals("null")) && (viewName.startsWith("AutoLogonPasswords") || viewName.startsWith("GroupPasswords") || viewName.startsWith("ResourceGroupHomeFilter") || viewName.startsWith("SQLAdvancedALSearchResult") || viewName.startsWith("AdvancedSearchResult") || viewName.startsWith("BulkEditSearchResult") || viewName.startsWith("AdvancedALPSearchResult") || viewName.startsWith("WinRDPPwdGrpView")))) {
            String userName = PasstrixliteUtil.getUserName(request);
            if (userName.isEmpty()) {
                Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
                userName = PMPUtils.getUserName(userId);
            }
            // The request-based computed query is kept only for rows with a non-null PTRX_AID.
            sqlQuery = PasswordHandler.getComputedQuery(request, true, false, isManagedOwned) + " " + searchCriteria;
            // PostgreSQL and MSSQL group by the full column list; any other database groups by
            // PTRX_RID alone.
            if (PersistenceHandler.isPGSQL) {
                sqlQuery +=" AND \"PTRX_AID\" IS NOT NULL "+ " GROUP BY \"PTRX_RID\",\"PTRX_AID\",\"PTRX_ATYPE\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\"";
            }
            else if (PersistenceHandler.isMSSQL) {
                sqlQuery +=" AND PTRX_AID IS NOT NULL" + " GROUP BY PTRX_RID,PTRX_AID,PTRX_ATYPE,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_DNSN,PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24";
            }
            else {
                sqlQuery +=" AND PTRX_AID IS NOT NULL" + " GROUP BY PTRX_RID";
            }
            return sqlQuery;
        }
        // RESOURCEHOMEVIEW requests have already returned above, so this branch is reached only
        // when GROUPID is absent and the view name matched none of the prefixes above.
        if ((view != null && view.toUpperCase().startsWith("RESOURCEHOMEVIEW")) || (groupId == null || "null".equals(groupId))) {
            if (viewName.startsWith("UserResourceShared") || viewName.startsWith("UserConnectionShared")) {

                String userIdStr = request.getParameter("USERID");
                // USERID must be a decimal number; a missing or non-numeric value makes the Long
                // constructor throw NumberFormatException out of this method.
                Long userIdLong = new Long(userIdStr);
                sqlQuery = PasswordHandler.getComputedQuery(userIdLong, true, false, isManagedOwned, null) + " " + searchCriteria;
                if (PersistenceHandler.isPGSQL) {
                    sqlQuery +=" AND \"PTRX_AID\" IS NOT NULL"+" GROUP BY \"PTRX_RID\",\"PTRX_AID\",\"PTRX_ATYPE\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\"";
                }
                else {
                    // Unlike the first branch, every non-PostgreSQL database here gets the full
                    // GROUP BY column list.
                    sqlQuery +=" AND PTRX_AID IS NOT NULL "+" GROUP BY PTRX_RID,PTRX_AID,PTRX_ATYPE,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_DNSN,PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24";
                }

            } else {

                // This path adds no PTRX_AID IS NOT NULL condition before grouping.
                sqlQuery = PasswordHandler.getComputedQuery(request, true, false, isManagedOwned) + " " + searchCriteria;
                if (PersistenceHandler.isPGSQL) {
                    sqlQuery +=" " + " GROUP BY \"PTRX_RID\",\"PTRX_AID\",\"PTRX_ATYPE\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\"";
                }
                else {
                    sqlQuery += " " + " GROUP BY PTRX_RID,PTRX_AID,PTRX_ATYPE,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_DNSN,PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24";
                }
            }
        } else {
            // When a group id is given, the group's own home query is used with the same WHERE
            // suffix.
            sqlQuery = PasswordHandler.getResourceGroupHomeQuery(request) + " " + searchCriteria;
            if (PersistenceHandler.isPGSQL) {
                sqlQuery += "  GROUP BY \"PTRX_RID\",\"PTRX_AID\",\"PTRX_ATYPE\",\"PTRX_RNAME\",\"PTRX_DESC\",\"DOMAINNAME\",\"PTRX_DNSN\",\"PTRX_DEPT\",\"PTRX_LOTN\",\"PTRX_OSTYPE\",\"PTRX_RURL\",\"C1\",\"C2\",\"C3\",\"C4\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"C10\",\"C11\",\"C12\",\"C13\",\"C14\",\"C15\",\"C16\",\"C17\",\"C18\",\"C19\",\"C20\",\"C21\",\"C22\",\"C23\",\"C24\"";
            }
            else if (PersistenceHandler.isMSSQL) {
                sqlQuery += "  GROUP BY PTRX_RID,PTRX_AID,PTRX_ATYPE,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_DNSN,PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24";
            }
            else {
                // Databases other than PostgreSQL and MSSQL again group by PTRX_RID alone.
                sqlQuery +=" GROUP BY PTRX_RID";
            }
        }
        return sqlQuery;
    }
}
