/*
 * Builds the SQL for a user-group list view: a SELECT over PTRX_USERGROUP with a computed
 * USERVIEWSTATUS flag and a localized GROUPTYPENAME label, followed by search and MSP criteria.
 * getSQLString drives it. It first stores the request's actionType and resource group id in
 * instance fields. getQueryForView then assembles the columns, the status CASE (whose subquery
 * reads those fields), the type CASE and the FROM clause, and getSearchCriteria supplies the LIKE
 * filters. Quote and boolean-operator strings are chosen once from the PersistenceHandler database
 * flags, and ${pgsqlQuote} placeholders become double quotes on PostgreSQL and are removed
 * elsewhere.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserGroupListTableController extends PMPEmberSqlViewController
{

    private static Logger log = Logger.getLogger(UserSharedFilterController.class.getName());

    /**
     * Literal delimiter for every value this class emits: a single quote on PostgreSQL and SQL
     * Server, a double quote on other databases.
     */
    private static String quoteBasedOnDB = PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL ? "'" : "\"";
    /**
     * Keyword operators on PostgreSQL and SQL Server, symbolic && and || on other databases.
     */
    private static String dbAnd = PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL ? " AND " : " && "; //NO OUTPUTINJECTION

    private static String dbOr = PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL ? " OR " : " || ";
    public static final String ALL_USER_GRP_QUERY_SC = "SELECT DISTINCT  PTRX_USERGROUP.USERGROUPID AS ${pgsqlQuote}USER_GROUPID${pgsqlQuote},PTRX_USERGROUP.GROUPNAME AS ${pgsqlQuote}GROUPNAME${pgsqlQuote}, PTRX_USERGROUP.GROUPDESC AS ${pgsqlQuote}GROUPDESC${pgsqlQuote}, PTRX_USERGROUP.GROUPORIGINTYPE AS ${pgsqlQuote}GROUPORIGINTYPE${pgsqlQuote} ";
    /**
     * Ends with the AND operator, so the caller must append a further condition; getSQLString
     * appends the search criteria, another AND and the MSP criterion.
     */
    public static final String ALL_USER_GROUP_QUERY_CRIT = "FROM PTRX_USERGROUP WHERE (1 = 1)" + dbAnd;
    private static final String AUDIT_TAB_GROUP_ID = "1";
    private static final String AUDIT_TAB_ACTION_TYPE_NAME = "RESOURCE_AUDIT";
    /**
     * Action types that, like RESOURCE_AUDIT and CIEM_AUDIT, make getSQLString use the fixed group
     * id "1" instead of the resgrp_id request parameter.
     */
    public static final ArrayList<String> REPORT_ACTION_TYPE_NAME = new ArrayList<>(Arrays.asList("PASSDISTRIBUTION", "PASSCOMPLIANCE", "PASSEXPIRY", "PASSINTEGRITY", "PASSACTIVITY", "USERACCESS", "USERACTIVITY", "EXECUTIVEREPORT", "SECTION2", "SECTION3", "SECTION8", "SECTION10", "SECTION7", "SECTION12", "ALLSECTION", "HIGH_AVAILABILITY", "CUSTOMREPORT", "ACCESSCONTROLREPORT", "ISO27001Requirement", "ISO27001Requirement91", "NERCRequirement007", "NERCRequirement005", "NERCRequirement004", "NERCRequirement", "ISO27001Requirement94", "ISO27001Requirement93", "ISO27001Requirement92", "UnsharedPassword", "ACCOUNTACCESSCONTROLREPORT"));
    /**
     * View names listed here get a status CASE that starts from false and depends only on the
     * selected and deselected ids; "dummy" is the only entry.
     */
    private static ArrayList<String> skip_table_critarr = new ArrayList<>(Arrays.asList("dummy"));
    /**
     * Set by getSQLString on each call and read later in the same call by getCustomFQuery, so
     * getSQLString must assign them before building the query.
     */
    private String resource_groupid;
    private String mailnotification_type;

    @Override
    //NO OUTPUTINJECTION
    public String getVariableValue( ViewContext viewCtx, String variableName )
    {
        // Every variable resolves to the empty string.
        return "";
    }

    @Override
    public String getSearchCriteria(ViewContext viewCtx)
    {
        String criteriaString = null;
        viewCtx.getModel().getViewName();

        String searchColumns = null, searchValues = null;

        HttpServletRequest request = viewCtx.getRequest();
        // The URL-state value takes precedence; the plain request parameter is the fallback for
        // both columns and values.
        searchColumns = (String) viewCtx.getURLStateParameter("SEARCH_COLUMN");
        if (searchColumns == null)
        {
            searchColumns = request.getParameter("SEARCH_COLUMN");
        }
        searchValues = (String) viewCtx.getURLStateParameter("SEARCH_VALUE");
        if (searchValues == null)
        {
            searchValues = request.getParameter("SEARCH_VALUE");
        }

        if (searchColumns != null && searchValues != null)
        {
            String[] columnNames = searchColumns.split(",");
            // The -1 limit keeps trailing empty values so they stay aligned with the columns, e.g.
            // columns "GROUPNAME,DESCRIPTION" with values "abc," give values ["abc", ""].
            String[] columnValues = searchValues.split(",", -1); //NO OUTPUTINJECTION
            String valueMatch;
            int colSize = columnNames.length;

            StringBuilder criteriaSB = new StringBuilder();
            for (int count = 0; count < colSize; count++)
            {
                // A column name with characters other than letters, digits, space, underscore or
                // dot never reaches the SQL: it is audited as harmful content (or logged if
                // auditing throws) and skipped.
                if (!columnNames[count].matches("^[A-Za-z0-9 _.]+$"))
                {
                    try
                    {
                        String ipAddress = ClientUtil.getRemoteHost(viewCtx.getRequest());
                        String userName = AuthUtil.getUserCredential().getLoginName();
                        PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + columnNames[count]);

                    }
                    catch (Exception e)
                    {
                        log.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{columnNames[count]});
                    }

                }
                else
                {
                    // Wraps the value for a substring match, e.g. "ops" becomes "%ops%".
                    valueMatch = "%" + columnValues[count] + "%";
                    // AND is inserted only before a recognised column and only once something is
                    // written. For example, GROUPNAME=a and DESCRIPTION=b on PostgreSQL give
                    // GROUPNAME LIKE '%a%' AND GROUPDESC LIKE '%b%'. Valid column names other than
                    // these two add nothing.
                    if (criteriaSB.length() > 0 && ("GROUPNAME".equals(columnNames[count]) || "DESCRIPTION".equals(columnNames[count])))
                    {
                        criteriaSB.append(dbAnd); //NO OUTPUTINJECTION
                    }

                    // Both escaping passes run on the wrapped value before it is placed between
                    // quoteBasedOnDB delimiters.
                    valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                    valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                    if ("GROUPNAME".equals(columnNames[count]))
                    {
                        criteriaSB.append(" PTRX_USERGROUP.GROUPNAME ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB); //NO OUTPUTINJECTION
                    }
                    else if ("DESCRIPTION".equals(columnNames[count]))
                    {
                        criteriaSB.append(" PTRX_USERGROUP.GROUPDESC ").append(" LIKE " + quoteBasedOnDB).append(valueMatch).append(quoteBasedOnDB); //NO OUTPUTINJECTION
                    }
                }
            }
            // Clearing the stored values makes a later call fall back to the request parameters.
            viewCtx.setURLStateParameter("SEARCH_COLUMN", null);
            viewCtx.setURLStateParameter("SEARCH_VALUE", null);
            // If no clause was written, "(1 = 1)" keeps the caller's "... AND <criteria> AND ..."
            // concatenation valid.
            criteriaString = criteriaSB.length() > 0 ? criteriaSB.toString() : "(1 = 1)";
        }
        else
        {
            criteriaString = "(1 = 1)";
        }
        return criteriaString;

    }

    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception
    {

        String sqlString = super.getSQLString(viewCtx);
        String view = viewCtx.getModel().getViewName();

        HttpServletRequest request = viewCtx.getRequest();
        String invokedViewName = request.getParameter("viewType");
        mailnotification_type = request.getParameter("actionType");
        String[] selUsers = request.getParameterValues("locSelUserGroup"); //No I18N
        String[] d_selUsers = request.getParameterValues("locDeSelUserGroup"); //No I18N
        // Audit and report action types pin the resource group to "1"; any other action type takes
        // resgrp_id from the request, which may be absent.
        if( (mailnotification_type!=null) && (mailnotification_type.equals("RESOURCE_AUDIT") || "CIEM_AUDIT".equals(mailnotification_type) || REPORT_ACTION_TYPE_NAME.contains(mailnotification_type))){
            resource_groupid = AUDIT_TAB_GROUP_ID;
        }else{
            resource_groupid = viewCtx.getRequest().getParameter("resgrp_id");

        }
        // Only PostgreSQL keeps the alias quotes, turning ${pgsqlQuote}GROUPNAME${pgsqlQuote} into
        // "GROUPNAME"; other databases get the bare alias.
        if (PersistenceHandler.isPGSQL)
        {
            sqlString = getQueryForView(invokedViewName, selUsers, d_selUsers).replaceAll("\\$\\{pgsqlQuote\\}", "\"");
        }
        else
        {
            sqlString = getQueryForView(invokedViewName, selUsers, d_selUsers).replaceAll("\\$\\{pgsqlQuote\\}", "");
        }

        // Runs for every view, and so clears the stored search parameters, but its result is
        // appended only for UserGroupListTable.
        String searchCriteria = getSearchCriteria(viewCtx);
        String mspCriteria = getMSPCriteria("MSPCRITERIA_USERGROUPID");
        if ("UserGroupListTable".equals(view))
        {
            // Resulting shape: SELECT ... FROM PTRX_USERGROUP WHERE (1 = 1) AND <search> AND
            // <msp>.
            sqlString = sqlString + " " + searchCriteria + dbAnd + mspCriteria; //NO OUTPUTINJECTION
        }
        return sqlString;
    }

    /**
     * Maps GROUPORIGINTYPE 2, 3 and 1 to LDAP, Azure AD and AD labels, and any other value to the
     * local group label. If a lookup throws, the remaining labels stay empty and the CASE yields
     * empty literals.
     */
    public static String getGroupType()
    {
            String LDAPUSERS ="";
            String ADGROUP = "";
            String PMPUSERGROUPS = "";
        
            String AZUREGROUPS ="";
            try
            {
            LDAPUSERS =I18NUserUtil.getMsg("pmp.vct.userview.usergroupview.LDAPUserGroups");
            AZUREGROUPS =I18NUserUtil.getMsg("pmp.vct.userview.usergroupview.AzureADUserGroups");
            ADGROUP =I18NUserUtil.getMsg("pmp.vct.userview.usergroupview.ADUserGroups");
            PMPUSERGROUPS =I18NUserUtil.getMsg("pmp.vct.userview.usergroupview.PMPuserGroups");
            }
            catch(Exception e)
            {
                e.printStackTrace();
                
            }
            
        return ",CASE WHEN PTRX_USERGROUP.GROUPORIGINTYPE = 2 THEN "+ quoteBasedOnDB +LDAPUSERS+quoteBasedOnDB+" WHEN PTRX_USERGROUP.GROUPORIGINTYPE = 3 THEN "+ quoteBasedOnDB +AZUREGROUPS+quoteBasedOnDB+" WHEN PTRX_USERGROUP.GROUPORIGINTYPE = 1 THEN "+ quoteBasedOnDB +ADGROUP+quoteBasedOnDB+" ELSE "+ quoteBasedOnDB +PMPUSERGROUPS+quoteBasedOnDB+" END as ${pgsqlQuote}GROUPTYPENAME${pgsqlQuote} ";

        
    }
    private String getQueryForView(String invokedViewName, String[] selUsers, String[] d_selUsers)
    {
        // Order matters: both getViewFilterString and getGroupType return fragments starting with
        // a comma, so they must follow the base column list and precede FROM.
        String sql = ALL_USER_GRP_QUERY_SC + getViewFilterString(invokedViewName, selUsers, d_selUsers) + " " + getGroupType() + " " + ALL_USER_GROUP_QUERY_CRIT; //NO OUTPUTINJECTION
        return sql;
    }

    // Joins the numeric group ids only, so that request values cannot alter the query
    private static String joinNumericIds(String[] ids)
    {
        StringBuilder joined = new StringBuilder();
        for (String id : ids)
        {
            // Blank, null and non-digit entries are dropped and the rest trimmed, e.g. [" 12",
            // "x", "7"] gives "12, 7".
            if (id != null && id.trim().matches("\\d+"))
            {
                if (joined.length() > 0)
                {
                    joined.append(", ");
                }
                joined.append(id.trim());
            }
        }
        return joined.toString();
    }

    private static String setLocalBufferQuery_sel(String[] selUser)
    {
        String cri = "";
        if (selUser == null || selUser.length == 0)
        {
            cri = "";
        }
        else
        {
            // With no usable ids, an empty string is returned so no OR branch is added; otherwise
            // the result is "OR (PTRX_USERGROUP.USERGROUPID IN (12, 7))".
            String arr = joinNumericIds(selUser);
            if (arr.isEmpty())
            {
                return "";
            }
            cri = "OR (PTRX_USERGROUP.USERGROUPID IN (";
            cri += arr + "))";
        }
        return cri;
    }

    private static String setLocalBufferQuery_dsel(String[] selUser)
    {
        String cri = "";
        if (selUser == null || selUser.length == 0)
        {
            cri = "";
        }
        else
        {
            String arr = joinNumericIds(selUser);
            if (arr.isEmpty())
            {
                return "";
            }
            // This AND sits outside the parenthesised OR group, so a deselected id is false even
            // if it is stored or also selected.
            cri = "AND (PTRX_USERGROUP.USERGROUPID NOT IN (";
            cri += arr + "))";
        }
        return cri;
    }

    private String getViewFilterString(String viewName, String[] selUser, String[] d_selUser)
    {
        if (skip_table_critarr.contains(viewName))
        {
            
            // With "false" as the base, the status is true only for selected ids that are not
            // deselected. For example, selected [5] and deselected [5] give (false OR id IN (5))
            // AND id NOT IN (5), which is false.
            return ",CASE WHEN ((false " + setLocalBufferQuery_sel(selUser) + ")" + setLocalBufferQuery_dsel(d_selUser) + ")THEN " + quoteBasedOnDB + "true" + quoteBasedOnDB + " ELSE "+ quoteBasedOnDB + "false"+ quoteBasedOnDB+ " END AS ${pgsqlQuote}USERVIEWSTATUS${pgsqlQuote} ";
        }
        else
        {
            // The status is true when the group is in the notification subquery or selected, and
            // not deselected.
            return ", CASE WHEN ((PTRX_USERGROUP.USERGROUPID IN (" + getCustomFQuery(viewName) + ")" + setLocalBufferQuery_sel(selUser) + ")" + setLocalBufferQuery_dsel(d_selUser) + ")THEN "+ quoteBasedOnDB + "true"+ quoteBasedOnDB + " ELSE " + quoteBasedOnDB + "false" + quoteBasedOnDB+ " END AS ${pgsqlQuote}USERVIEWSTATUS${pgsqlQuote} ";
        }

    }

    private String getCustomFQuery(String viewName)
    {
        String viewNameText = viewName;
        // The switch has only a default branch, so every view name yields the same subquery.
        switch (viewNameText)
        {
            default:
                // Chains action type to ACTION_ID (limited by the MSP criterion), then to
                // RESOURCENOTIFYTYPE_ID for the resource group, then to user group ids. Both
                // request-derived values pass through checkAndEscapeSQLValueString before quoting,
                // and each "=" expects at most one row from its subquery.
                return "SELECT PTRX_NOTIFYTOUSERGROUPS.USERGROUP_ID FROM PTRX_NOTIFYTOUSERGROUPS WHERE PTRX_NOTIFYTOUSERGROUPS.RESOURCENOTIFYTYPE_ID = (SELECT PTRX_RESGRPNOTIFYSTATUS.RESOURCENOTIFYTYPE_ID FROM PTRX_RESGRPNOTIFYSTATUS WHERE PTRX_RESGRPNOTIFYSTATUS.ACTION_ID = ( SELECT PTRX_MAILNOTIFICATIONTYPE.ACTION_ID FROM PTRX_MAILNOTIFICATIONTYPE WHERE PTRX_MAILNOTIFICATIONTYPE.ACTION_TYPE = "+quoteBasedOnDB + ClientUtil.checkAndEscapeSQLValueString(mailnotification_type)+quoteBasedOnDB+" AND "+getMSPCriteria("MSPCRITERIA_MAILNOTIFICATIONACTION_ID") + ")AND PTRX_RESGRPNOTIFYSTATUS.RESOURCEGROUP_ID=" +quoteBasedOnDB+ ClientUtil.checkAndEscapeSQLValueString(resource_groupid) +quoteBasedOnDB+ ")"; //NO OUTPUTINJECTION

        }
    }

    private String getMSPCriteria(String variableName)
    {
        // Both MSP variable names used in this class resolve through AddUserGroupController.
        return AddUserGroupController.getMSPCriteria(variableName);
    }
}
