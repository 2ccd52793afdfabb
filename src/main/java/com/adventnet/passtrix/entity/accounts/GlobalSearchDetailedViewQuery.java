/*
 * Builds the database query behind the global search's detailed password view from an HTTP
 * request. It marks the request as a global search and takes the computed base query from
 * PasswordHandler. It then replaces that query's criteria with the advanced-search criteria for
 * the derived table Ptrx_Pwds, optionally widens them with a SEARCH_ALL match on two SAP columns,
 * and groups by a fixed column list. Any exception along this path becomes a null result, so
 * callers must check for null before running the query.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.AdvanceSearch;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds a single static factory method and a static logger and keeps no state between calls.
 */
public class GlobalSearchDetailedViewQuery {

    private static final Logger LOGGER = Logger.getLogger(GlobalSearchDetailedViewQuery.class.getName());

    /**
     * Returns a new query for the request, or null when any step throws. The request is read for
     * parameters and also changed: the isGlobalSearch attribute stays set after the method
     * returns, even when it fails.
     */
    public static SelectQuery getPasswordGroupViewQuery(HttpServletRequest pRequest) {
        SelectQuery finalQuery = null;

        try {
            // Every criteria column and group-by column below is qualified by this one
            // derived-table name.
            String derivedTableName = "Ptrx_Pwds";
            // Set before the base query is computed, so the request already carries the flag when
            // getComputedSelectQuery receives it.
            pRequest.setAttribute("isGlobalSearch", "true");
            finalQuery = PasswordHandler.getComputedSelectQuery(pRequest);

            // Replaces any criteria the computed query came with instead of adding to them. The
            // SAP clauses below build on this replacement.
            finalQuery.setCriteria(AdvanceSearch.getSearchCriteria(pRequest, derivedTableName));
            // Nothing is added when the parameter is absent. An empty value is not absent, so
            // SEARCH_ALL= still adds the clauses, with the pattern "%%".
            String searchAll = pRequest.getParameter("SEARCH_ALL");
            if (searchAll != null) {
                Criteria criteria = finalQuery.getCriteria();
                // The user text is escaped first and only then wrapped in % signs and passed to
                // UPPER, so the added wildcards never go through the escaper. For SEARCH_ALL "ab",
                // the pattern argument is "%ab%".
                Column value = Column.createFunction("UPPER", new Object[]{"%" + ClientUtil.checkAndEscapeSQLValueString(searchAll) + "%"});
                value.setType(1);

                Column column = AdvanceSearch.getTableNameTemp(derivedTableName, "Ptrx_SAPLogonResourceAttribute@SAP_SYSTEM_ID");
                // Each clause is or-ed onto the current criteria. Rows matching on SAP system ID
                // or SAP client are therefore returned in addition to the advanced-search matches,
                // not instead of them. If getSearchCriteria returned null, this call throws and
                // the catch returns null.
                criteria = criteria.or(new Criteria(column, value, 2));

                column = AdvanceSearch.getTableNameTemp(derivedTableName, "Ptrx_SAPLogonResourceAttribute@SAP_CLIENT");
                criteria = criteria.or(new Criteria(column, value, 2));

                // Stores the widened criteria on the query. The grouping step below leaves the
                // criteria untouched.
                finalQuery.setCriteria(criteria);
            }

            // Lists 64 columns: 13 fixed ones, C1 to C24, A1 to A24, then notes and the two SAP
            // columns. Rows equal in all of them merge into one result row, so editing this list
            // changes which rows merge.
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

            // These three follow the numbered columns. The two SAP columns are grouped here,
            // though the export query does not group them.
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "SAP_SYSTEM_ID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "SAP_CLIENT"), false));

            // Applied last, from the finished list, after the criteria are final.
            finalQuery.setGroupByClause(new GroupByClause(groupByList));
        } catch (Exception e) {
            // On any exception, including a null base query, the message is logged and the method
            // returns null rather than a partly built query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordGroupViewQuery(): ", e.getMessage());
            finalQuery = null;
        }
        return finalQuery;
    }
}
