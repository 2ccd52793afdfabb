/*
 * Builds the database query behind an advanced search result view of accounts. getQuery reads the
 * search settings from the view's state, falling back to request parameters, and turns them into a
 * criteria. It applies that criteria, together with an account-type criteria, to a computed base
 * query that is grouped on every listed column. That grouped query then becomes a derived table,
 * and an outer query groups it again by resource fields and custom columns, keeping the lowest
 * account id in each group. Any exception is logged and yields null instead of a query.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.passtrix.AdvanceSearch;
import com.adventnet.passtrix.CriteriaGroup;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only the static getQuery method and a shared logger; it keeps no per-request fields, so
 * every call builds its query from the given view context alone.
 */
public class SQLAdvancedALSearchResultQuery
{
    private static final Logger LOGGER = Logger.getLogger(SQLAdvancedALSearchResultQuery.class.getName());

    /**
     * This method is used to get dynamic query for SQLAdvancedALSearchResult
     *
     * @param viewContext ViewContext of AdvancedALSearchResult
     * @return SelectQuery
     */
    public static SelectQuery getQuery(ViewContext viewContext)
    {
        try
        {
            HttpServletRequest request = viewContext.getRequest();

            // Starts as the table name used to build search criteria and the inner query's
            // columns; it is reassigned further down to the derived table alias, so every column
            // reference after that point names the outer table.
            String viewName = "Ptrx_Pwds";

            // Computed before any request parsing, so the account-type filter applies whatever
            // search input arrives, including when the search criteria ends up null.
            Criteria accountTypeCriteria = AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(viewName, "SQLAdvancedALSearchResult", false);
            // Default search criteria, kept only when FLAG is present; when FLAG is absent every
            // branch below overwrites it.
            Criteria searchCriteria = AdvanceSearch.getSearchCriteria(request, viewName);

            // The presence of FLAG, with any value, skips all parameter parsing below and leaves
            // the default criteria from AdvanceSearch in place.
            String flag = request.getParameter("FLAG");
            if (flag == null)
            {
                // Each setting is read from the view's state or URL state first and from the raw
                // request only when that is null, so a stored value wins over a request value;
                // ANDOR, SEARCH_ALL and every row parameter follow the same order.
                String countString = (String) viewContext.getStateOrURLStateParameter("COUNT");
                if (countString == null)
                {
                    countString = request.getParameter("COUNT");
                }
                if (countString == null)
                {
                    // With no COUNT in state or request, the default criteria computed above is
                    // discarded rather than used.
                    searchCriteria = null; // If count is not set
                }
                else
                {
                    // A non-numeric or out-of-range COUNT throws NumberFormatException, which the
                    // catch below turns into a null result. A COUNT of zero or less runs no rows
                    // and leaves the criteria null.
                    int count = Integer.parseInt(countString);

                    // Rows are joined with AND unless ANDOR is exactly lowercase "or"; values such
                    // as "OR" or "Or" keep AND.
                    String logic = " AND ";
                    String andor = (String) viewContext.getStateOrURLStateParameter("ANDOR");
                    if (andor == null)
                    {
                        andor = request.getParameter("ANDOR");
                    }
                    if (andor != null)
                    {
                        if ("or".equals(andor))
                        {
                            logic = " OR ";
                        }
                    }

                    Criteria criteria = null;

                    String searchAll = (String) viewContext.getStateOrURLStateParameter("SEARCH_ALL");
                    if (searchAll == null)
                    {
                        searchAll = request.getParameter("SEARCH_ALL");
                    }
                    // A non-null SEARCH_ALL, even an empty one, takes precedence over the numbered
                    // rows, and the join logic goes unused; COUNT must still parse, because it is
                    // parsed before this check.
                    if (searchAll != null)
                    {
                        criteria = PMPUtils.getSearchCriteriaTemp(viewName, searchAll);
                    }
                    else
                    {
                        // Rows are numbered from 1 through count inclusive; with COUNT=3 the loop
                        // reads condition_1, operator_1 and value_1 up to condition_3, operator_3
                        // and value_3.
                        for (long i = 1; i <= count; i++)
                        {
                            String condition = (String) viewContext.getStateOrURLStateParameter("condition_" + i);
                            if (condition == null)
                            {
                                condition = request.getParameter("condition_" + i);
                            }
                            String opt = (String) viewContext.getStateOrURLStateParameter("operator_" + i);
                            if (opt == null)
                            {
                                opt = request.getParameter("operator_" + i);
                            }

                            // The raw operator is replaced by whatever isValidOperatorValue
                            // returns, and only that result reaches the criteria builder.
                            opt = PMPUtils.isValidOperatorValue(opt);

                            String value = (String) viewContext.getStateOrURLStateParameter("value_" + i);
                            if (value == null)
                            {
                                value = request.getParameter("value_" + i);
                            }


                            // A row counts only when its condition is not "CHOOSE" in any case and
                            // it has a value; with COUNT=2, row 1 holding a real condition and
                            // value "a" and row 2 set to "choose", only row 1 is added.
                            if ((!"CHOOSE".equalsIgnoreCase(condition)) && (value != null))
                            {
                                // The criteria built so far is passed in and the combined result
                                // comes back, so the first accepted row starts from null and each
                                // later row is joined to it with the chosen logic.
                                criteria = CriteriaGroup.constructCriteriaGroupCriteriaTemp(criteria, logic, opt, condition,
                                        AdvanceSearch.getTableNameTemp(viewName, condition), value);
                            }
                        }
                    }
                    // Replaces the default criteria even when no row was accepted, in which case
                    // the search criteria becomes null.
                    searchCriteria = criteria;
                }

            }

            //------------Sub Query-----------------------------------//

            SelectQuery sselectQuery = PasswordHandler.getComputedSelectQuery(request);
            // The search criteria is joined to the account-type criteria with and, so both must
            // hold for a row to reach the inner result.
            sselectQuery.setCriteria(accountTypeCriteria.and(searchCriteria));

            List<GroupByColumn> sgroupByColumnList = new ArrayList<GroupByColumn>();

            // The inner query groups on the identity, credential, location, custom C1 to C24 and
            // A1 to A24 and notes columns, so rows identical in all of them collapse into one
            // before the outer query runs.
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_RID"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_AID"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_RNAME"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_DESC"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "DOMAINNAME"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_LNAME"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_PWD"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_ATYPE"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_DNSN"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_DEPT"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_LOTN"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_OSTYPE"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_RURL"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C1"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C2"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C3"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C4"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C5"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C6"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C7"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C8"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C9"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C10"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C11"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C12"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C13"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C14"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C15"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C16"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C17"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C18"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C19"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C20"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C21"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C22"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C23"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C24"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A1"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A2"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A3"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A4"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A5"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A6"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A7"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A8"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A9"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A10"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A11"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A12"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A13"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A14"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A15"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A16"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A17"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A18"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A19"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A20"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A21"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A22"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A23"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "A24"), false));
            sgroupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_NOTES"), false));

            GroupByClause sgroupByClause = new GroupByClause(sgroupByColumnList);
            sselectQuery.setGroupByClause(sgroupByClause);

            // From here on the name refers to the derived table alias; building outer columns
            // before this line would point them at the inner table name instead.
            viewName = "Ptrx_DummyPwds";

            // Wraps the grouped inner query as a derived table, so the outer select and group-by
            // operate on its already grouped rows.
            SelectQuery selectQuery = new SelectQueryImpl(new DerivedTable(viewName, sselectQuery));

            selectQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_RID"));

            // Takes the minimum account id per outer group, typed as BIGINT and aliased back to
            // PTRX_AID so readers of the result see the usual column name; rows with account ids 7
            // and 12 that match on every outer group-by column become one row with id 7.
            Column maxAIDCol = Column.getColumn(viewName, "PTRX_AID").minimum();
            maxAIDCol.setType(Types.BIGINT);
            maxAIDCol.setColumnAlias("PTRX_AID");
            selectQuery.addSelectColumn(maxAIDCol);
            selectQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_RNAME"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_DESC"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_ATYPE"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_DNSN"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_DEPT"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_LOTN"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_OSTYPE"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_RURL"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C1"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C2"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C3"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C4"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C5"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C6"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C7"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C8"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C9"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C10"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C11"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C12"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C13"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C14"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C15"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C16"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C17"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C18"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C19"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C20"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C21"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C22"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C23"));
            selectQuery.addSelectColumn(Column.getColumn(viewName, "C24"));

            // The outer group-by lists the same columns as the outer select list except the
            // aggregated account id, so columns such as DOMAINNAME, PTRX_LNAME, PTRX_PWD, A1 to
            // A24 and PTRX_NOTES are dropped here; any column added to one list must be added to
            // the other.
            List<GroupByColumn> groupByColumnList = new ArrayList<GroupByColumn>();

            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_RID"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_RNAME"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_DESC"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_ATYPE"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_DNSN"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_DEPT"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_LOTN"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_OSTYPE"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "PTRX_RURL"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C1"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C2"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C3"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C4"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C5"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C6"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C7"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C8"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C9"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C10"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C11"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C12"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C13"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C14"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C15"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C16"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C17"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C18"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C19"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C20"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C21"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C22"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C23"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(viewName, "C24"), false));

            GroupByClause groupByClause = new GroupByClause(groupByColumnList);
            selectQuery.setGroupByClause(groupByClause);

            return selectQuery;
        }
        catch (Exception e)
        {
            // Any exception, including a bad COUNT or a failure while building the query, is
            // logged at SEVERE and falls through to return null, so callers must handle a null
            // query.
            SQLAdvancedALSearchResultQuery.LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", e.getMessage());
        }
        return null;
    }
}
