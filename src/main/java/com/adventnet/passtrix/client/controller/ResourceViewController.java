/*
 * Builds the SQL text for a resource/account view, with the syntax chosen from the
 * PersistenceHandler flags: MS SQL, PostgreSQL, or a third branch that casts columns to CHAR and
 * uses double-quoted literals. getSQLString first calls getSearchCriteria. That method turns the
 * comma-separated SEARCH_COLUMN and SEARCH_VALUE inputs into LIKE clauses and writes the raw
 * inputs back into the view's state. getSQLString then takes one of two paths. For most views it
 * returns a grouped query over #GroupPasswords, or over PTRX_DUMMYPASSWORDS on PostgreSQL. For the
 * shared-account views it adds the search, resource and account filters and a GROUP BY list to the
 * per-user query from PasswordHandler.getComputedQuery.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPSqlViewController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Overrides the search-criteria and SQL-string methods of PMPSqlViewController.
 */
public class ResourceViewController extends PMPSqlViewController
{

    private static Hashtable<String, String> mspCriteriaDetails = new Hashtable<String, String>();

    private static Logger logger = Logger.getLogger(ResourceViewController.class.getName());

    /*
     * (non-Javadoc)
     * @see
     * com.adventnet.passtrix.client.controller.pmpcontroller.PMPSqlViewController#getSearchCriteria
     * (com.adventnet.client.view.web.ViewContext) Get the search criteria for
     * search column and value.
     */
    @Override
    public String getSearchCriteria(ViewContext viewCtx)
    {
        // The URL state value wins, and the plain request parameter is only a fallback. The same
        // order applies to SEARCH_VALUE below.
        String searchColumns = (String) viewCtx.getURLStateParameter("SEARCH_COLUMN");

        if (searchColumns == null)
        {
            searchColumns = viewCtx.getRequest().getParameter("SEARCH_COLUMN");
        }

        String searchValues = (String) viewCtx.getURLStateParameter("SEARCH_VALUE");

        if (searchValues == null)
        {
            searchValues = viewCtx.getRequest().getParameter("SEARCH_VALUE");
        }
        // Both inputs must be present. Otherwise the method returns "(1 = 1)", which keeps the
        // WHERE clause built by getSQLString valid.
        if ((searchColumns != null) && (searchValues != null))
        {
            // Columns and values are paired by position. For example, columns
            // "PTRX_RNAME,PTRX_LNAME" with values "web" give two values arrays of length 2 and 1,
            // so the second column is matched against an empty value.
            String[] columnNames = searchColumns.split(",");
            String[] columnValues = searchValues.split(",");

            int colSize = columnNames.length;
            int count = 0;
            StringBuilder criteriaString = new StringBuilder();

            for (count = 0; count < colSize; count++)
            {
                // A column name may contain only letters, digits, underscore and dot, with
                // optional surrounding spaces. "PTRX_RNAME" passes, while "PTRX_RNAME;x" is
                // rejected, audited in the else branch, and left out of the criteria.
                if (columnNames[count].matches("^ *[A-Za-z0-9_.]+ *$"))
                {
                    // The value is wrapped in % for a substring match. A column with no value at
                    // its position gets "%%".
                    String valueMatch = '%' + (count < columnValues.length ? columnValues[count] : "") + '%';
                    // A separator is written only once a clause already exists. If the first
                    // column is rejected, the first accepted column still gets no leading AND.
                    if (criteriaString.length() > 0)
                    {
                        if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL)
                        {
                            criteriaString.append(" AND ");
                        }
                        else
                        {
                            criteriaString.append(" && ");
                        }
                    }
                    // Both escaping calls run on the whole pattern, after the % signs were added.
                    valueMatch = ClientUtil.escapeSpecialCharacters(valueMatch);
                    valueMatch = TemplateAPI.getEscapedSearchString(valueMatch);
                    // The MS SQL and PostgreSQL branches emit the same text, column LIKE
                    // 'pattern'. The last branch casts the column to CHAR and wraps the pattern in
                    // double quotes.
                    if (PersistenceHandler.isMSSQL)
                    {
                        criteriaString.append(columnNames[count]).append(" LIKE '").append(valueMatch).append('\'');
                    }
                    else if (PersistenceHandler.isPGSQL)
                    {
                    	criteriaString.append(columnNames[count]).append(" LIKE '").append(valueMatch).append('\'');
                    }
                    else
                    {
                    	criteriaString.append(" CAST(" +columnNames[count]  + " AS CHAR) ").append(" LIKE \"").append(valueMatch).append('\"');
                    }
                }
                else
                {
                    try
                    {
                    	// For a rejected column, writes a user audit entry with the login name,
                    	// the remote host, the harmful-content audit code, and the localized
                    	// message followed by the column name.
                    	HttpServletRequest request=viewCtx.getRequest();
                        String ipAddress=ClientUtil.getRemoteHost(request);
                        String userName = AuthUtil.getUserCredential().getLoginName();
                        PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+columnNames[count]);
                    }
                    catch (Exception e)
                    {
                        // Any failure while auditing, for example no user credential, is logged at
                        // INFO, and the loop moves on to the next column.
                        logger.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[] { columnNames[count] });
                    }
                }
            }

            // The raw, unescaped comma-separated inputs are stored back into both the state and
            // the URL state. The next call finds them at the top of this method.
            viewCtx.setStateOrURLStateParam("SEARCH_COLUMN", searchColumns);
            viewCtx.setStateOrURLStateParam("SEARCH_VALUE", searchValues);

            viewCtx.setURLStateParameter("SEARCH_COLUMN", searchColumns);
            viewCtx.setURLStateParameter("SEARCH_VALUE", searchValues);

            // The result is an empty string when every column failed the name check.
            return criteriaString.toString();
        }
        else
        {
            return "(1 = 1)";
        }
    }

    /*
     * Get the sql string to fetch data.
     */
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception
    {
        // The view name decides which of the two query shapes is built.
        String viewName = viewCtx.getModel().getViewName();

        String sqlQuery = super.getSQLString(viewCtx);

        // Computed once and reused by every branch below. The call also writes the search inputs
        // back into the view state.
        String searchCriteria = " where " + getSearchCriteria(viewCtx);

        // To check for the logged in user and display shared passwords of user
        // group accounts based on the persmission granted.
        HttpServletRequest request = viewCtx.getRequest();
        String groupby = PMPConstants.getGroupByString(true);
        // Only views whose names start with UserResSharedAccountView or SuperPasswordSharedView
        // take the per-user path. These are the only views that read RESOURCEID and USERID.
        if (viewName.startsWith("UserResSharedAccountView") || viewName.startsWith("SuperPasswordSharedView"))
        {
            // The GROUP BY list for the per-user path, with unquoted column names. On PostgreSQL
            // it is replaced by the quoted list further down.
            groupby = " GROUP BY PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,DOMAINNAME,PTRX_LNAME, PTRX_PWD, PTRX_ATYPE, PTRX_TIME,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES ";
        }
        else
        {
            groupby = PMPConstants.getGroupByString(false);
            // Aggregates PTRX_ATYPE with MIN as SAT and PTRX_TIME with MAX, and groups by the
            // string from PMPConstants.getGroupByString(false).
            sqlQuery = "select PTRX_RID,PTRX_AID,PTRX_RNAME,PTRX_DESC,PTRX_LNAME, PTRX_PWD, MIN(CAST(PTRX_ATYPE AS INT)) as SAT, MAX(PTRX_TIME) AS PTRX_TIME,PTRX_DNSN, PTRX_DEPT,PTRX_LOTN,PTRX_OSTYPE,PTRX_RURL,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,C12,C13,C14,C15,C16,C17,C18,C19,C20,C21,C22,C23,C24,A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,PTRX_NOTES from #GroupPasswords " + searchCriteria + " " + groupby;
            if(PersistenceHandler.isPGSQL){
            	// On PostgreSQL the whole query is replaced by one over PTRX_DUMMYPASSWORDS. It
            	// has its own table-qualified GROUP BY, which includes USERID, PTRX_ATYPE and
            	// PTRX_TIME, so the groupby variable is not used here.
            	sqlQuery ="SELECT PTRX_DUMMYPASSWORDS.USERID, PTRX_DUMMYPASSWORDS.PTRX_RID,PTRX_DUMMYPASSWORDS.PTRX_AID,PTRX_DUMMYPASSWORDS.PTRX_RNAME,PTRX_DUMMYPASSWORDS.PTRX_RURL,PTRX_DUMMYPASSWORDS.PTRX_DESC,PTRX_DUMMYPASSWORDS.DOMAINNAME,PTRX_DUMMYPASSWORDS.PTRX_LNAME,PTRX_DUMMYPASSWORDS.PTRX_PWD,MIN(PTRX_DUMMYPASSWORDS.PTRX_ATYPE) AS SAT,PTRX_DUMMYPASSWORDS.PTRX_OSTYPE,PTRX_DUMMYPASSWORDS.PTRX_TIME,PTRX_DUMMYPASSWORDS.PTRX_DNSN,PTRX_DUMMYPASSWORDS.PTRX_DEPT,PTRX_DUMMYPASSWORDS.PTRX_LOTN,PTRX_DUMMYPASSWORDS.C1,PTRX_DUMMYPASSWORDS.C2,PTRX_DUMMYPASSWORDS.C3,PTRX_DUMMYPASSWORDS.C4,PTRX_DUMMYPASSWORDS.C5,PTRX_DUMMYPASSWORDS.C6,PTRX_DUMMYPASSWORDS.C7,PTRX_DUMMYPASSWORDS.C8,PTRX_DUMMYPASSWORDS.C9,PTRX_DUMMYPASSWORDS.C10,PTRX_DUMMYPASSWORDS.C11,PTRX_DUMMYPASSWORDS.C12,PTRX_DUMMYPASSWORDS.C13,PTRX_DUMMYPASSWORDS.C14,PTRX_DUMMYPASSWORDS.C15,PTRX_DUMMYPASSWORDS.C16,PTRX_DUMMYPASSWORDS.C17,PTRX_DUMMYPASSWORDS.C18,PTRX_DUMMYPASSWORDS.C19,PTRX_DUMMYPASSWORDS.C20,PTRX_DUMMYPASSWORDS.C21,PTRX_DUMMYPASSWORDS.C22,PTRX_DUMMYPASSWORDS.C23,PTRX_DUMMYPASSWORDS.C24,PTRX_DUMMYPASSWORDS.A1,PTRX_DUMMYPASSWORDS.A2,PTRX_DUMMYPASSWORDS.A3,PTRX_DUMMYPASSWORDS.A4,PTRX_DUMMYPASSWORDS.A5,PTRX_DUMMYPASSWORDS.A6,PTRX_DUMMYPASSWORDS.A7,PTRX_DUMMYPASSWORDS.A8,PTRX_DUMMYPASSWORDS.A9,PTRX_DUMMYPASSWORDS.A10,PTRX_DUMMYPASSWORDS.A11,PTRX_DUMMYPASSWORDS.A12,PTRX_DUMMYPASSWORDS.A13,PTRX_DUMMYPASSWORDS.A14,PTRX_DUMMYPASSWORDS.A15,PTRX_DUMMYPASSWORDS.A16,PTRX_DUMMYPASSWORDS.A17,PTRX_DUMMYPASSWORDS.A18,PTRX_DUMMYPASSWORDS.A19,PTRX_DUMMYPASSWORDS.A20,PTRX_DUMMYPASSWORDS.A21,PTRX_DUMMYPASSWORDS.A22,PTRX_DUMMYPASSWORDS.A23,PTRX_DUMMYPASSWORDS.A24,PTRX_DUMMYPASSWORDS.PTRX_NOTES from PTRX_DUMMYPASSWORDS " + searchCriteria + " GROUP BY PTRX_DUMMYPASSWORDS.USERID, PTRX_DUMMYPASSWORDS.PTRX_RID,PTRX_DUMMYPASSWORDS.PTRX_AID,PTRX_DUMMYPASSWORDS.PTRX_RNAME,PTRX_DUMMYPASSWORDS.PTRX_RURL,PTRX_DUMMYPASSWORDS.PTRX_DESC,PTRX_DUMMYPASSWORDS.DOMAINNAME,PTRX_DUMMYPASSWORDS.PTRX_LNAME,PTRX_DUMMYPASSWORDS.PTRX_PWD,PTRX_DUMMYPASSWORDS.PTRX_ATYPE,PTRX_DUMMYPASSWORDS.PTRX_OSTYPE,PTRX_DUMMYPASSWORDS.PTRX_TIME,PTRX_DUMMYPASSWORDS.PTRX_DNSN,PTRX_DUMMYPASSWORDS.PTRX_DEPT,PTRX_DUMMYPASSWORDS.PTRX_LOTN,PTRX_DUMMYPASSWORDS.C1,PTRX_DUMMYPASSWORDS.C2,PTRX_DUMMYPASSWORDS.C3,PTRX_DUMMYPASSWORDS.C4,PTRX_DUMMYPASSWORDS.C5,PTRX_DUMMYPASSWORDS.C6,PTRX_DUMMYPASSWORDS.C7,PTRX_DUMMYPASSWORDS.C8,PTRX_DUMMYPASSWORDS.C9,PTRX_DUMMYPASSWORDS.C10,PTRX_DUMMYPASSWORDS.C11,PTRX_DUMMYPASSWORDS.C12,PTRX_DUMMYPASSWORDS.C13,PTRX_DUMMYPASSWORDS.C14,PTRX_DUMMYPASSWORDS.C15,PTRX_DUMMYPASSWORDS.C16,PTRX_DUMMYPASSWORDS.C17,PTRX_DUMMYPASSWORDS.C18,PTRX_DUMMYPASSWORDS.C19,PTRX_DUMMYPASSWORDS.C20,PTRX_DUMMYPASSWORDS.C21,PTRX_DUMMYPASSWORDS.C22,PTRX_DUMMYPASSWORDS.C23,PTRX_DUMMYPASSWORDS.C24,PTRX_DUMMYPASSWORDS.A1,PTRX_DUMMYPASSWORDS.A2,PTRX_DUMMYPASSWORDS.A3,PTRX_DUMMYPASSWORDS.A4,PTRX_DUMMYPASSWORDS.A5,PTRX_DUMMYPASSWORDS.A6,PTRX_DUMMYPASSWORDS.A7,PTRX_DUMMYPASSWORDS.A8,PTRX_DUMMYPASSWORDS.A9,PTRX_DUMMYPASSWORDS.A10,PTRX_DUMMYPASSWORDS.A11,PTRX_DUMMYPASSWORDS.A12,PTRX_DUMMYPASSWORDS.A13,PTRX_DUMMYPASSWORDS.A14,PTRX_DUMMYPASSWORDS.A15,PTRX_DUMMYPASSWORDS.A16,PTRX_DUMMYPASSWORDS.A17,PTRX_DUMMYPASSWORDS.A18,PTRX_DUMMYPASSWORDS.A19,PTRX_DUMMYPASSWORDS.A20,PTRX_DUMMYPASSWORDS.A21,PTRX_DUMMYPASSWORDS.A22,PTRX_DUMMYPASSWORDS.A23,PTRX_DUMMYPASSWORDS.A24,PTRX_DUMMYPASSWORDS.PTRX_NOTES";
            }
            // Early return, so views that are not shared-account views never touch RESOURCEID or
            // USERID.
            return sqlQuery;
        }

        String resourceId = request.getParameter("RESOURCEID");
        // The resource id is placed into the query as a number
        if (resourceId != null && !resourceId.isEmpty())
        {
            // Parsing to long and back leaves only a plain number in the query, so "0042" becomes
            // "42". A non-numeric value throws NumberFormatException out of the method. A missing
            // or empty value skips the parse and is concatenated as it stands.
            resourceId = String.valueOf(Long.parseLong(resourceId));
        }

        String userIdStr = request.getParameter("USERID");
        // USERID must be present and numeric. Otherwise the Long constructor throws
        // NumberFormatException, which propagates because the method declares Exception.
        Long userIdLong = new Long(userIdStr);

        // The filter order is: the computed per-user query, then " where " plus the search
        // criteria, then the resource id filter, then the non-null account id filter.
        String sqlQueryStr = PasswordHandler.getComputedQuery(userIdLong, false) + " " + searchCriteria + " AND PTRX_RID=" + resourceId + " AND PTRX_AID IS NOT NULL";
        sqlQuery = sqlQueryStr + " " + groupby;

        //to append group by.
        if(PersistenceHandler.isPGSQL){
            // On PostgreSQL the GROUP BY columns are written as double-quoted identifiers, and the
            // query is rebuilt below, discarding the one assembled just above.
            groupby = " GROUP BY "+
			"\"PTRX_RID\","+
			"\"PTRX_AID\","+
			"\"PTRX_RNAME\","+
			"\"PTRX_DESC\","+
			"\"DOMAINNAME\","+
			"\"PTRX_LNAME\","+
			"\"PTRX_PWD\","+
			"\"PTRX_ATYPE\","+ 
			" \"PTRX_DNSN\","+
			"\"PTRX_DEPT\","+
			"\"PTRX_LOTN\","+
			"\"PTRX_OSTYPE\","+
			"\"PTRX_RURL\","+
			"\"C1\","+
			"\"C2\","+
			"\"C3\","+
			"\"C4\","+
			"\"C5\","+
			"\"C6\","+
			"\"C7\","+
			"\"C8\","+
			"\"C9\","+
			"\"C10\","+
			"\"C11\","+
			"\"C12\","+
			"\"C13\","+
			"\"C14\","+
			"\"C15\","+
			"\"C16\","+
			"\"C17\","+
			"\"C18\","+
			"\"C19\","+
			"\"C20\","+
			"\"C21\","+
			"\"C22\","+
			"\"C23\","+
			"\"C24\","+
			"\"A1\","+
			"\"A2\","+
			"\"A3\","+
			"\"A4\","+
			"\"A5\","+
			"\"A6\","+
			"\"A7\","+
			"\"A8\","+
			"\"A9\","+
			"\"A10\","+
			"\"A11\","+
			"\"A12\","+
			"\"A13\","+
			"\"A14\","+
			"\"A15\","+
			"\"A16\","+
			"\"A17\","+
			"\"A18\","+
			"\"A19\","+
			"\"A20\","+
			"\"A21\","+
			"\"A22\","+
			"\"A23\","+
			"\"A24\","+
			"\"PTRX_NOTES\"";
            // Only PTRX_RID and PTRX_AID are quoted in the filter. The search criteria text is
            // reused unchanged.
            sqlQueryStr = PasswordHandler.getComputedQuery(userIdLong, false) + " " + searchCriteria + " AND \"PTRX_RID\"=" + resourceId + " AND \"PTRX_AID\" IS NOT NULL";
            sqlQuery=sqlQueryStr + " " + groupby;
        }

        return sqlQuery;
    }

    // Returns the MSP criteria for the given column when MSP is enabled, else an empty string.
    private String getMSPCriteria(String colName)
    {
        String mspCriteriaString = "";
        if (MSPUtil.isMSPEnabled)
        {
            mspCriteriaString = MSPUtil.getMSPCriteriaString(colName);
        }
        return mspCriteriaString;
    }
}
