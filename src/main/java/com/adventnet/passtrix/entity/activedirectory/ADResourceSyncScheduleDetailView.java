/*
 * Builds, without running it, one select query that lists Active Directory sync schedules for a
 * given domain and import type, drawing rows from two schedule tables. A group half and an OU half
 * each join the password rule and login tables, resolve a display name through a CASE of
 * correlated subqueries and add a constant ISFROMOU flag. The halves are combined with a union,
 * wrapped as a derived table and filtered at the outer level. The only entry point is a static
 * method with no shared state besides the logger, and any failure while building yields null
 * instead of an exception.
 */
package com.adventnet.passtrix.entity.activedirectory;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ADResourceSyncScheduleDetailView {
    /**
     * Receives build failures; only the exception's message, not the exception object, is handed
     * to the logger.
     */
    private static final Logger LOGGER = Logger.getLogger(ADResourceSyncScheduleDetailView.class.getName());
    /**
     * Creates SQL query For resource schedule sync details
     *
     * @param requestDomainId domain whose schedules are selected
     * @param requestImportType import type whose schedules are selected
     * @return the query, or null if it could not be built
     */
    public static SelectQuery getADResourceSyncScheduleDetailViewSQLQuery(Long requestDomainId, String requestImportType) {
        // Every construction step sits inside this block, so any exception thrown by the query
        // classes ends in the null return below rather than reaching the caller.
        try {
            //SQL Query for resource (Group)
            SelectQuery mainSubQuery1 = new SelectQueryImpl(new Table("Ptrx_ActiveDirectoryGroupSyncDetails", "Ptrx_ActiveDirectoryGroupSyncDetails"));

            // Links each group schedule to its password rule so the rule's NAME can be exposed as
            // PASSWDRULENAME; the trailing 1 and 2 on these two joins select different join types
            // from the query library.
            mainSubQuery1.addJoin(new Join(new Table("Ptrx_ActiveDirectoryGroupSyncDetails", "Ptrx_ActiveDirectoryGroupSyncDetails"), new Table("AaaPasswordRule", "AaaPasswordRule"), new Criteria(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "PASSWDRULEID"), Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID"), 0), 1));
            // Links the schedule's USERID to AaaLogin so the owning login name can be exposed as
            // LOGINNAME.
            mainSubQuery1.addJoin(new Join(new Table("Ptrx_ActiveDirectoryGroupSyncDetails", "Ptrx_ActiveDirectoryGroupSyncDetails"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID"), 0), 2));

            // This column list and its order must match the OU half column for column, since a
            // union pairs columns by position: DUMMY_ID, DOMAIN_ID, IMPORTTYPE, DAYS, HOURS, MINS,
            // PASSWDRULENAME, NAMEINPMP, ADSPATH, GROUP_ID, USERID, LOGINNAME, ISFROMOU.
            mainSubQuery1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "DUMMY_ID"));
            mainSubQuery1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"));
            mainSubQuery1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"));
            mainSubQuery1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "DAYS"));
            mainSubQuery1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "HOURS"));
            mainSubQuery1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "MINS"));
            // The third argument gives the rule's NAME the alias that both halves share and that
            // the outer query reads.
            mainSubQuery1.addSelectColumn(Column.getColumn("AaaPasswordRule", "NAME", "PASSWDRULENAME"));

            // NAMEINPMP turns GROUP_ID into a readable name, choosing the lookup table by the
            // row's import type.
            CaseExpression nameInPMPCaseExp1 = new CaseExpression("NAMEINPMP");
            SelectQuery subQuery1 = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"));
            // This is a correlated subquery: it refers to the outer row's GROUP_ID, so it is
            // evaluated per schedule row and yields that group's GROUPNAME from Ptrx_UserGroup.
            subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), 0));
            // Rows whose IMPORTTYPE passes this test against 0 take the user-group name; a
            // GROUP_ID with no matching user group leaves the scalar subquery empty, so NAMEINPMP
            // is NULL for that row.
            nameInPMPCaseExp1.addWhen(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), Integer.valueOf(0), 0),
                    new DerivedColumn("NAMEINPMP", subQuery1));

            SelectQuery subQuery2 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"));
            subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), 0));

            // Rows that fail the test use the resource-group lookup instead; for example, a row
            // with GROUP_ID 5 shows the GROUPNAME of the Ptrx_ResourceGroup row whose GROUPID is
            // 5.
            nameInPMPCaseExp1.elseVal(new DerivedColumn("NAMEINPMP", subQuery2));
            // These settings declare the CASE result as character data, so it lines up with the
            // CHAR-typed column in the same position of the other half.
            nameInPMPCaseExp1.setType(1);
            nameInPMPCaseExp1.setDataType("CHAR");
            mainSubQuery1.addSelectColumn(nameInPMPCaseExp1);

            mainSubQuery1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"));
            mainSubQuery1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"));
            mainSubQuery1.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID"));
            mainSubQuery1.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));

            // A constant column built through the DUMMY_COL function; every group-sourced row
            // carries "false" under ISFROMOU, which lets readers of the result tell it apart from
            // OU-sourced rows.
            Column falseFromOUCol = Column.createFunction("DUMMY_COL", new Object[]{"false"});
            falseFromOUCol.setType(1);
            falseFromOUCol.setDataType("CHAR");
            falseFromOUCol.setColumnAlias("ISFROMOU");
            mainSubQuery1.addSelectColumn(falseFromOUCol);

            //SQL Query for resource (Organizational Unit)
            SelectQuery mainSubQuery2 = new SelectQueryImpl(new Table("Ptrx_ActiveDirectoryOUSyncDetails", "Ptrx_ActiveDirectoryOUSyncDetails"));

            // Uses the same pair of joins as the group half, keyed on the OU table's PASSWDRULEID
            // and USERID.
            mainSubQuery2.addJoin(new Join(new Table("Ptrx_ActiveDirectoryOUSyncDetails", "Ptrx_ActiveDirectoryOUSyncDetails"), new Table("AaaPasswordRule", "AaaPasswordRule"), new Criteria(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "PASSWDRULEID"), Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID"), 0), 1));
            mainSubQuery2.addJoin(new Join(new Table("Ptrx_ActiveDirectoryOUSyncDetails", "Ptrx_ActiveDirectoryOUSyncDetails"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "USERID"), 0), 2));

            mainSubQuery2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DUMMY_ID"));
            mainSubQuery2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"));
            mainSubQuery2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"));
            mainSubQuery2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DAYS"));
            mainSubQuery2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "HOURS"));
            mainSubQuery2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "MINS"));
            mainSubQuery2.addSelectColumn(Column.getColumn("AaaPasswordRule", "NAME", "PASSWDRULENAME"));

            // Has the same CASE shape as the group half, but its correlated subqueries read
            // GROUP_ID from the OU sync table.
            CaseExpression nameInPMPCaseExp2 = new CaseExpression("NAMEINPMP");
            SelectQuery subQuery3 = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
            subQuery3.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"));
            subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), 0));
            nameInPMPCaseExp2.addWhen(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), Integer.valueOf(0), 0),
                    new DerivedColumn("NAMEINPMP", subQuery3));

            SelectQuery subQuery6 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"));
            subQuery6.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), 0));
            nameInPMPCaseExp2.elseVal(new DerivedColumn("NAMEINPMP", subQuery6));
            nameInPMPCaseExp2.setType(1);
            nameInPMPCaseExp2.setDataType("CHAR");
            mainSubQuery2.addSelectColumn(nameInPMPCaseExp2);

            mainSubQuery2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"));
            mainSubQuery2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"));
            mainSubQuery2.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "USERID"));
            mainSubQuery2.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));

            // Marks every OU-sourced row with "true", so the union output still records which
            // table each row came from.
            Column trueFromOUCol = Column.createFunction("DUMMY_COL", new Object[]{"true"});
            trueFromOUCol.setType(1);
            trueFromOUCol.setDataType("CHAR");
            trueFromOUCol.setColumnAlias("ISFROMOU");
            mainSubQuery2.addSelectColumn(trueFromOUCol);

            // Group rows form the first operand and OU rows the second; the false argument is a
            // flag of the union implementation and is passed as is.
            UnionQuery unionQuery = new UnionQueryImpl(mainSubQuery1, mainSubQuery2, false);

            // The derived table reuses the OU table's name as its alias, so every outer column
            // below refers to the union output through that alias, not to the physical OU table.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable("Ptrx_ActiveDirectoryOUSyncDetails", unionQuery));

            // The outer list re-exposes the union columns under their own names in a new order and
            // leaves out USERID.
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DUMMY_ID", "DUMMY_ID"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID", "DOMAIN_ID"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE", "IMPORTTYPE"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DAYS", "DAYS"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "HOURS", "HOURS"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "MINS", "MINS"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "NAMEINPMP", "NAMEINPMP"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "PASSWDRULENAME", "PASSWDRULENAME"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH", "ADSPATH"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "LOGINNAME", "LOGINNAME"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "ISFROMOU", "ISFROMOU"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID", "GROUP_ID"));

            // Filtering is applied to the union output, so one pair of conditions covers both
            // halves; a row appears only if both its DOMAIN_ID and its IMPORTTYPE match the
            // arguments.
            finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), requestDomainId, 0).and(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), requestImportType, 0)));

            // Only the query object is returned; running it is left to the caller.
            return finalQuery;
        } catch (Exception Ex) {
            // On any build failure the caller gets null and must check for it before using the
            // query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getADUsersSyncScheduleDetailViewSQLQuery(): ", Ex.getMessage());
            return null;
        }
    }
}
