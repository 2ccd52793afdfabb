/*
 * Builds, without running it, the select query behind a passwords listing, choosing its base by
 * whether a group id is given. A usable group id yields PasswordHandler's group query for the
 * requesting user; otherwise the handler's computed query is used. Either base is then grouped on
 * 62 columns of the derived table Ptrx_Pwds, plus CONNECTION_TYPE when
 * FeatureEditionMapper.isRAMOnly() is true. Failures are logged and give null. On every exit, two
 * thread-local entries are removed, so the call also clears that per-thread state.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no instance state; the logger is its only field, and the one static method does all the
 * work.
 */
public class PasswordsTabQuery
{
    private static final Logger LOGGER = Logger.getLogger(PasswordsTabQuery.class.getName());
    
    /**
     * @param request HttpServletRequest
     * @param groupId Group Id
     * @param isManagedOwned passed on to the computed select query
     * @param isDisabledView passed on to the computed select query
     * @return SelectQuery, or null on error
     */
    public static SelectQuery getGroupPasswordsQuery(HttpServletRequest request, String groupId, boolean isManagedOwned, boolean isDisabledView)
    {
        try {
            // If the chosen handler call returns null, setGroupByClause below throws a
            // NullPointerException, which the catch turns into a null return.
            SelectQuery finalQuery = null;
            // Both a Java null and the literal text "null" count as no group, so the text "null"
            // goes to the computed query instead of failing in Long.parseLong. Example: groupId
            // "42" takes the group branch with group 42, while groupId "null" takes the else
            // branch.
            if(groupId != null && !"null".equals(groupId)) //No I18N
            {
                // This branch ignores isManagedOwned and isDisabledView and needs only the user id
                // and the group. A non-numeric id such as "abc" makes Long.parseLong throw
                // NumberFormatException, which ends in the null return.
                finalQuery = PasswordHandler.getPasswordGroupSelectQuery(PersistenceHandler.getUserId(request),Long.parseLong(groupId));
            }
            else
            {
                // The second argument is fixed at false. The two flags are handed on as
                // isDisabledView, then isManagedOwned, which differs from this method's own
                // parameter order.
                finalQuery = PasswordHandler.getComputedSelectQuery(request,false,isDisabledView,isManagedOwned);
            }
            // This is the same alias literal as in PasswordsOfResourceQuery. Whichever base query
            // was chosen must expose Ptrx_Pwds for these column references to resolve.
            String derivedTableName = "Ptrx_Pwds";
            // The 62 fixed columns below are the same, in the same order, as those
            // PasswordsOfResourceQuery groups on, so both listings merge duplicate rows alike.
            // Rows merge only when they agree on every grouped column.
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
            // C1 to C24 and A1 to A24 are all grouped. Dropping one would merge rows that differ
            // only in that column.
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C1"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C2"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C3"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C4"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C5"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C6"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C7"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C8"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C9"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C10"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C11"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C12"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C13"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C14"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C15"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C16"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C17"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C18"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C19"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C20"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C21"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C22"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C23"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C24"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A1"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A2"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A3"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A4"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A5"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A6"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A7"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A8"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A9"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A10"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A11"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A12"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A13"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A14"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A15"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A16"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A17"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A18"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A19"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A20"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A21"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A22"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A23"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A24"),false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"),false));
            // When isRAMOnly() is true, CONNECTION_TYPE is grouped too, giving 63 columns. The
            // base query must then expose that column on Ptrx_Pwds, and two rows that differ only
            // in it stay separate.
            if(FeatureEditionMapper.isRAMOnly()){
            	groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "CONNECTION_TYPE"), false));
            }
            // Grouping applies to whichever base query was chosen, and that object itself is
            // returned.
            finalQuery.setGroupByClause(new GroupByClause(groupByList));
            return finalQuery;
        }catch(Exception e)
        {
            // Logs at SEVERE and swallows the exception. Control runs through finally and then
            // reaches the null return.
            LOGGER.log(Level.SEVERE,"Exception occurred at getGroupPasswordsQuery(): ",e.getMessage());
        }
        finally {
            // The finally block runs on both the success and the failure path, after the return
            // value is fixed. It removes these two entries each time, so values stored under these
            // keys do not carry over to later work on the same thread.
            PMPThreadLocal.removeCustomVariablesElement("isUserFoldView");
            PMPThreadLocal.removeCustomVariablesElement("UserFolderId");
        }
        // Reached only after an exception, since the try block returns on success.
        return null;
    }
}
