/*
 * Serves group listing views on top of the parent Ember filter controller. getVariableValue
 * resolves tenant criteria, the user's language id and numeric id parameters before deferring to
 * the parent. getSQLString lets the parent build the query and only adds a super-admin check for
 * SuperGroupView. getSearchCriteria turns SEARCH_COLUMN and SEARCH_VALUE pairs into LIKE
 * conditions. On MSSQL and PostgreSQL only a fixed set of column names is honored, while other
 * databases cast every accepted column to CHAR.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberFilterSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ResourceGroupViewController extends PMPEmberFilterSqlViewController {
    private static Logger logger = Logger.getLogger(ResourceGroupViewController.class.getName());
    private static Hashtable<String, String> mspCriteriaDetails = new Hashtable<>();


    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName)
    {
        HttpServletRequest request = viewCtx.getRequest();
        Long logonId = new Long(1);
        String viewName = viewCtx.getModel().getViewName();


        // Any name with this prefix is handed over whole to AddUserGroupController.getMSPCriteria.
        if (variableName != null && variableName.startsWith("MSPCRITERIA_"))
        {
            return AddUserGroupController.getMSPCriteria(variableName);
        }
        if(variableName != null && variableName.equals("LANGUAGEID"))
        {
            String userName = PasstrixliteUtil.getUserName(request);
            String langId = I18NUtil.getLanguageId(userName);
            return langId;
        }

        // The request parameter with the variable's own name is passed through toNumericId, so
        // only a plain number or null is returned.
        if(variableName != null && "USER_ID".endsWith(variableName) || "LOGINID".equals(variableName)){
            String loginID = request.getParameter(variableName);
            return toNumericId(loginID);
        }

        return super.getVariableValue(viewCtx, variableName);
    }

    /**
     * Normalizes an id string. Example: " 42 " gives "42" and "007" gives "7". "12a" is logged and
     * gives null, as does a null input.
     */
    private static String toNumericId(String value)
    {
        if (value == null) {
            return null;
        }
        try {
            return String.valueOf(Long.parseLong(value.trim()));
        }
        catch (NumberFormatException e) {
            logger.log(Level.INFO, "Ignoring non-numeric id value: {0}", new Object[]{value});
            return null;
        }
    }

    @Override
    public String getSQLString(ViewContext viewCtx)
    throws Exception
    {
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = (viewCtx.getModel()).getViewName();
        long userId =PasstrixliteUtil.getUserId();
        // The parent query is always built first; only SuperGroupView adds a permission check on
        // top of it.
        String sqlQuery = super.getSQLString(viewCtx);
        if(viewName != null && viewName.equals("SuperGroupView"))
        {
            boolean isSuperAdmin = false;
            // Any exception from the super-admin lookup, including the one thrown just below, is
            // rethrown with the same permission message and without the original cause.
            try {
                    isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
                    if(!isSuperAdmin)
                    {
                        throw new Exception("User does not have permission to view this page");
                    }
                    return sqlQuery;
                }
                catch (Exception e) {
                    throw new Exception("User does not have permission to view this page");
                }

        }
        return sqlQuery;
    }

    @Override
    public String getSearchCriteria(ViewContext viewCtx){


        // Unlike the SQL controller, only URL state is consulted here before falling back to the
        // request parameters.
        String searchColumns = (String) viewCtx.getURLStateParameter("SEARCH_COLUMN");
        if(searchColumns == null)
        {
            searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");
        }
        String searchValues = (String) viewCtx.getURLStateParameter("SEARCH_VALUE");
        if(searchValues == null)
        {
            searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");
        }
        if(PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL){
            if ( searchColumns != null && searchValues != null )
            {
                String[] columnNames = searchColumns.split(",");
                String[] columnValues = searchValues.split(",");
                int colSize = columnNames.length;
                StringBuilder criteriaString = new StringBuilder();
                // A flag is used instead of checking the builder's length, because an ANAME
                // condition starts with " ( " rather than a column name.
                boolean needsAnd = false;
                for ( int count = 0; count < colSize; ++count )
                {
                    if (!columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$")) {
                        try {
                                HttpServletRequest request = viewCtx.getRequest();
                                String ipAddress = ClientUtil.getRemoteHost(request);
                                String userName = AuthUtil.getUserCredential().getLoginName();
                        	PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+columnNames[count]);
                        }
                        catch (Exception e) {
                        	logger.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{columnNames[count]});
                        }
                }else{
                        String valueMatch = '%' + (count < columnValues.length ? columnValues[count] : "") + '%';
                        String currentColumnName = columnNames[count];
                        valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                        valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                        // Only exact GNAME, GDESC and ANAME names produce SQL. Other names that
                        // pass the pattern, including ones with surrounding spaces, are silently
                        // skipped.
                        switch ( currentColumnName )
                        {
                            case "GNAME":
                            case "GDESC":
                                criteriaString.append(needsAnd ? " AND " : "");
                                criteriaString.append(currentColumnName).append(" LIKE ").append('\'').append(valueMatch).append('\'');
                                needsAnd = true;
                                break;
                                case "ANAME":
                                    // ANAME expands to a bracketed OR over three name columns.
                                    // Example: columns "GNAME,ANAME" with values "ops,ann" give
                                    // "GNAME LIKE '%ops%' AND (  ANAME  LIKE '%ann%' OR  FIRSTNAME
                                    // ... OR  LASTNAME ... ) ".
                                    criteriaString.append(needsAnd?" AND ( ":" ( ");
                                    criteriaString.append("  ANAME ").append(" LIKE ").append('\'').append(valueMatch).append('\'');
                                    criteriaString.append(" OR ");
                                    criteriaString.append("  FIRSTNAME ").append(" LIKE ").append('\'').append(valueMatch).append('\'');
                                    criteriaString.append(" OR ");
                                    criteriaString.append("  LASTNAME ").append(" LIKE ").append('\'').append(valueMatch).append('\'');
                                    criteriaString.append(" ) ");
                                    needsAnd = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                viewCtx.setStateOrURLStateParam("SEARCH_COLUMN", searchColumns);
                viewCtx.setStateOrURLStateParam("SEARCH_VALUE", searchValues);
                viewCtx.setURLStateParameter("SEARCH_COLUMN", searchColumns);
                viewCtx.setURLStateParameter("SEARCH_VALUE", searchValues);
                // An always-true fragment replaces an empty result, so the caller always gets a
                // usable condition.
                return (criteriaString.length() == 0) ? "(1 = 1)" : criteriaString.toString();
            }
            // Without search parameters these dialects defer to the parent, whereas the other
            // branch returns "(1 = 1)" itself.
            return super.getSearchCriteria(viewCtx);
        }else{
            if ( searchColumns != null && searchValues != null )
            {
                String[] columnNames = searchColumns.split(",");
                String[] columnValues = searchValues.split(",");
                int colSize = columnNames.length;
                StringBuilder criteriaString = new StringBuilder();
                for ( int count = 0; count < colSize; ++count )
                {
                    if (!columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$")) {
                        try {
                            HttpServletRequest request = viewCtx.getRequest();
                            String ipAddress = ClientUtil.getRemoteHost(request);
                            String userName = AuthUtil.getUserCredential().getLoginName();
                            PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+columnNames[count]);
                        }
                        catch (Exception e) {
                        	logger.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{columnNames[count]});
                        }
                    }else{
                        String valueMatch = '%' + (count < columnValues.length ? columnValues[count] : "") + '%';
                        if ( criteriaString.length() > 0 )
                        {
                            // Other databases join conditions with && and put the values in double
                            // quotes.
                            criteriaString.append(" && ");
                        }
                        valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                        valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                        criteriaString.append(" CAST(" + columnNames[count] + " AS CHAR) ").append(" LIKE ").append('"').append(valueMatch).append('"');
                    }
                }
                viewCtx.setStateOrURLStateParam("SEARCH_COLUMN", searchColumns);
                viewCtx.setStateOrURLStateParam("SEARCH_VALUE", searchValues);
                viewCtx.setURLStateParameter("SEARCH_COLUMN", searchColumns);
                viewCtx.setURLStateParameter("SEARCH_VALUE", searchValues);
                // Here the result stays empty when every column was rejected, unlike the MSSQL and
                // PostgreSQL branch.
                return criteriaString.toString();
            }
            return "(1 = 1)";
        }
    }




}
