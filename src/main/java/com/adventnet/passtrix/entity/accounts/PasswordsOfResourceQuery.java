/*
 * Builds, without running it, the select query that lists the password accounts of one resource
 * for the requesting user. It takes the account query from PasswordHandler and sets its criteria
 * to three conditions. The second condition matches the given resource. The third checks account
 * ids against a subquery that PasswordHandler builds from the user's id. It then groups the result
 * on 62 columns of the derived table Ptrx_Pwds. Any exception along the way is logged and becomes
 * a null return, so callers must test for null before using the query.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no instance state; the logger is its only field, and the class is used only through its one
 * static method.
 */
public class PasswordsOfResourceQuery
{
    private static final Logger LOGGER = Logger.getLogger(PasswordsOfResourceQuery.class.getName());
    
    /**
    * @param request HttpServletRequest
    * @param isManagedOwned passed on to the computed account query
    * @param resourceId resource whose passwords are queried
    * @return grouped query of the resource's passwords, or null on error
    */
    public static SelectQuery getPasswordGroupViewQuery(HttpServletRequest request,boolean isManagedOwned,Long resourceId)
    {
        try {
            // Every column reference below is qualified by this name. The criteria and grouping
            // only resolve if the query from getAccountComputedSelectQuery exposes a table or
            // alias called Ptrx_Pwds. PasswordsTabQuery uses the same literal.
            String derivedTableName = "Ptrx_Pwds";
            // resourceId goes to the handler here, and it is applied again as an explicit
            // criterion on PTRX_RID below. The last argument is passed as null.
            SelectQuery finalQuery = PasswordHandler.getAccountComputedSelectQuery(request,isManagedOwned,resourceId,null);
            // The user id read from the request feeds only the subquery on the next line.
            long userId = PersistenceHandler.getUserId(request);
            // This subquery is not run on its own. It is embedded as a DerivedColumn in the third
            // criterion, so it runs inside the final statement.
            SelectQuery getEphemeralAccountQuery = PasswordHandler.getEphemeralAccountNotAssociatedWithUserQuery(userId);
            // Sets the query's criteria to three conditions joined by AND, so a row must pass all
            // of them. The first compares PTRX_AID with null, the second compares PTRX_RID with
            // resourceId, and the third compares PTRX_AID with the ACCOUNTID values the subquery
            // returns. The numeric codes 1, 0 and 9 select the kind of comparison and are
            // interpreted by Criteria itself.
            finalQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName,"PTRX_AID"), null, 1).and(new Criteria(Column.getColumn(derivedTableName,"PTRX_RID"), resourceId, 0))//No I18N
                    .and( new Criteria(Column.getColumn(derivedTableName,"PTRX_AID"), new DerivedColumn("ACCOUNTID",getEphemeralAccountQuery),9)));
            // Rows that agree on every grouped column collapse into a single row. For example, two
            // rows for the same resource and account with identical values in all 62 columns come
            // back as one.
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"),false));
            // C1 to C24 and A1 to A24 are all grouped. Leaving one out would merge rows that
            // differ only in that column.
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"),false));
            // PTRX_NOTES closes the list, giving 13 named columns, 24 C columns, 24 A columns and
            // this one, 62 in all.
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"),false));
            // Attaches the grouping to the object the handler returned, and that same object is
            // handed back to the caller.
            finalQuery.setGroupByClause(new GroupByClause(groupByList));
            return finalQuery;
        }catch(Exception e)
        {
            // Catches every exception, including a NullPointerException if the handler returned
            // null, and logs it at SEVERE without rethrowing. Control then falls through to the
            // null return.
            LOGGER.log(Level.SEVERE,"Exception occurred at getPasswordGroupViewQuery(): ",e.getMessage());
        }
        // Reached only after an exception, since the try block returns on success.
        return null;
    }
}
