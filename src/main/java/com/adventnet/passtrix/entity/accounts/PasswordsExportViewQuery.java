/*
 * Builds the query used to export passwords and turns optional per-column searches into filters.
 * getSearchDataFromRequest copies the request's view name into a JSON object, plus the column
 * names and values for the XlsExportPasswordView view only. getExportPasswordViewQuery takes that
 * object and picks a base computed query from the resource and folder arguments. It then and-joins
 * the column filters through constructCriteriaForSearchFields and groups by a fixed column list.
 * Column names failing a character check go to the user audit instead of the query, and any
 * exception in the query builder yields null.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Stateless apart from the static logger, and every method is static, so calls do not affect each
 * other.
 */
public class PasswordsExportViewQuery {

    private static final Logger LOGGER = Logger.getLogger(PasswordsExportViewQuery.class.getName());


    /**
     * Returns a new query, or null on failure. pSearchObject is expected in the shape
     * getSearchDataFromRequest produces. pResourceIdArr may be null, and a userFolderId of null or
     * 0 both mean no folder.
     */
    public static SelectQuery getExportPasswordViewQuery(JSONObject pSearchObject, long pUserID, String[] pResourceIdArr, Long userFolderId, String ipAddress) {
        SelectQuery finalQuery = null;

        try {
            String xlsViewName = pSearchObject.optString("xlsViewName");
            // Branch order sets priority: when the array holds the literal "disabled resources",
            // the folder ID is ignored. With {"disabled resources"} and folder 7 the first call
            // runs. A null array with folder 7 runs the second, and folder 0 or null runs the
            // third.
            if (pResourceIdArr != null && Arrays.asList(pResourceIdArr).contains("disabled resources")) {
                finalQuery = PasswordHandler.getComputedSelectQuery(pUserID, false, true, null);
            } else if (userFolderId != null && userFolderId != 0) {
                finalQuery = PasswordHandler.getComputedSelectQuery(pUserID, false, false, userFolderId);          
            } else {
                finalQuery = PasswordHandler.getComputedSelectQuery(pUserID, false);
            }
            String derivedTableName = "Ptrx_Pwds";
            // This base criterion is kept in every case. Column filters are and-ed onto it, so
            // they can only narrow the result.
            Criteria criteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1);

            // The helper repeats this view-name check, so calling it directly with another view
            // name returns the criteria unchanged.
            if ("XlsExportPasswordView".equals(xlsViewName)) {
                criteria = constructCriteriaForSearchFields(pSearchObject, derivedTableName, criteria, ipAddress);
            }

            // Replaces whatever criteria the computed query carried with the base criterion plus
            // any column filters.
            finalQuery.setCriteria(criteria);

            // Lists 62 columns: 13 fixed ones, C1 to C24, A1 to A24 and PTRX_NOTES, with no SAP
            // columns, unlike the global search view. Rows equal in all of them merge into one
            // exported row.
            List<GroupByColumn> groupByList = new ArrayList<>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));

            // Applied only after the criteria are set, from the complete list.
            finalQuery.setGroupByClause(new GroupByClause(groupByList));
        } catch (Exception e) {
            // Any exception, including one from the search-field helper, is logged and turns the
            // whole result into null.
            LOGGER.log(Level.SEVERE, "Exception occurred at getExportPasswordViewQuery(): ", e.getMessage());
            finalQuery = null;
        }
        return finalQuery;
    }

    /**
     * Returns the given criteria with one and-ed clause per valid column name. It returns the
     * criteria unchanged when the view name differs or either key is missing. Names
     * "PTRX_RNAME,PTRX_LNAME" with values "web,admin" add PTRX_RNAME with "*web*" and PTRX_LNAME
     * with "*admin*".
     */
    public static Criteria constructCriteriaForSearchFields(JSONObject pSearchObject, String pTableName, Criteria criteria, String ipAddress) {
        String xlsViewName = pSearchObject.optString("xlsViewName");
        if ("XlsExportPasswordView".equals(xlsViewName)) {
            // The null default makes a missing key yield null, not an empty string, which skips
            // filtering. getSearchDataFromRequest puts null for absent parameters, and org.json's
            // put removes a key on null, so absent request parameters arrive here as null.
            String searchColumn = pSearchObject.optString("searchColumn", null), searchColumnValues = pSearchObject.optString("searchColumnValues", null);
            if (searchColumn != null && searchColumnValues != null) {
                // A plain split drops trailing empty names, so "A1,A2," yields two names. An empty
                // name in the middle, as in "A1,,A2", is kept and then fails the check below.
                String[] searchColumnArray = searchColumn.split(",");
                // The values list must have at least as many entries as the names list. Otherwise
                // a valid name past its end throws ArrayIndexOutOfBoundsException. Trailing empty
                // pieces are kept, so names "A1,A2" with values "x," give "x" and "".
                String[] searchColumnValuesArray = searchColumnValues.split(",", -1);
                for (int i = 0; i < searchColumnArray.length; i++) {
                    // Column names that fail validation are audited instead of being added to the query
                    if (!searchColumnArray[i].matches("^[A-Za-z0-9 _.]+$")) {
                        try {
                            // The audit entry records the logged-in user's login name, the
                            // caller's IP address, and the rejected name appended to a localized
                            // message.
                            String userName = AuthUtil.getUserCredential().getLoginName();
                            PersistenceHandler.userAudit(
                                    userName, "N/A",
                                    ipAddress, AuditConstants.harmfulContentEntered,
                                    I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + searchColumnArray[i]
                            );
                        } catch (Exception e) {
                            // Reached when reading the credential or writing the audit throws.
                            // This INFO entry is then the only record, and the loop moves on to
                            // the next name.
                            LOGGER.log(Level.INFO, "Tried to do Unauthorized Access in columnname: {0}", new Object[]{searchColumnArray[i]});
                        }
                    } else {
                        // The value is wrapped in asterisks on both sides, so "web" becomes
                        // "*web*", and each clause is and-ed onto the criteria built so far.
                        criteria = criteria.and(new Criteria(new Column(pTableName, searchColumnArray[i]), "*" + searchColumnValuesArray[i] + "*", 2));
                    }
                }
            }
        }
        return criteria;
    }

    /**
     * Builds the JSON read by getExportPasswordViewQuery. The xlsViewName key is always written;
     * searchColumn and searchColumnValues are written only for the XlsExportPasswordView view.
     */
    public static JSONObject getSearchDataFromRequest(HttpServletRequest pRequest) {
        JSONObject searchData = new JSONObject();
        String xlsViewName = AuthorizationUtil.getParameter(pRequest, "XLSVIEWNAME");
        // Putting null removes the key in org.json, so a missing XLSVIEWNAME leaves no key and
        // optString later returns an empty string, which matches no view name.
        searchData.put("xlsViewName", xlsViewName);
        if ("XlsExportPasswordView".equals(xlsViewName)) {
            searchData.put("searchColumn", AuthorizationUtil.getParameter(pRequest,"SEARCH_COLUMN"));
            searchData.put("searchColumnValues", AuthorizationUtil.getParameter(pRequest,"SEARCH_VALUE"));
        }
        return searchData;
    }
}
