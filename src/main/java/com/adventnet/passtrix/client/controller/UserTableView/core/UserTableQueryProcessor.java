/*
 * Adds view-specific joins, filter criteria and a USERVIEWSTATUS select column to the SelectQuery
 * carried in a UserTableDataObject. It uses the lambdas registered for that object's viewType in
 * UserTableDataEngine. The steps run in a fixed order on the same query object, which is changed
 * in place and also returned.
 */
package com.adventnet.passtrix.client.controller.UserTableView.core;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.client.controller.UserTableView.UserTableDetails;
import com.adventnet.passtrix.client.controller.UserTableView.util.UserTableDataObject;

import java.util.function.Consumer;
import java.util.function.Function;

public class UserTableQueryProcessor {
    public static final SelectQuery updateUserBaseQuery(UserTableDataObject toggleViewObj) {
        return updateUserQuery(toggleViewObj);
    }

    private static SelectQuery updateUserQuery(UserTableDataObject toggleViewObj) {
        // Runs the view's join consumer before any criteria are added. The toggle function is
        // looked up and applied again in the last step rather than reused from the filter step.
        addJoinColumnsAndCriteria(toggleViewObj);
        addCriteriaBasedOnFilter(toggleViewObj);
        addOperationTypeCriteria(toggleViewObj);
        return toggleViewObj.selectQuery;

    }
    private static void addJoinColumnsAndCriteria(UserTableDataObject toggleViewObj)
    {
        Consumer<UserTableDataObject> addJoinsAndCriteria = UserTableDataEngine.getJoinColumsAndCrit(toggleViewObj.viewType);
        addJoinsAndCriteria.accept(toggleViewObj);
    }

    private static void addCriteriaBasedOnFilter(UserTableDataObject toggleViewObj)
    {
        Function<UserTableDataObject, Criteria> criteriaFunction=UserTableDataEngine.getToggleCriteria(toggleViewObj.viewType);
        Criteria toggleCriteria = criteriaFunction.apply(toggleViewObj);
        // A view whose toggle function returns null still gets a criterion, built by comparing two
        // identical DUMMY_COL function columns, so the ENABLED and DISABLED branches below always
        // have something to AND or negate.
        if(toggleCriteria == null)
        {
            toggleCriteria = new Criteria(Column.createFunction("DUMMY_COL", 1), Column.createFunction("DUMMY_COL", 1), 1);
        }
        String filterName = toggleViewObj.filterName;
        Criteria criteria = toggleViewObj.selectQuery.getCriteria();
        // Filter names are case-sensitive. A null filterName, or any value other than ENABLED or
        // DISABLED, leaves the query's criteria untouched. For example, DISABLED with existing
        // criterion C sets C AND NOT toggle.
        if("ENABLED".equals(filterName))
        {
            toggleViewObj.selectQuery.setCriteria(criteria != null ? criteria.and(toggleCriteria) : toggleCriteria);
        }
        if("DISABLED".equals(filterName))
        {
            toggleViewObj.selectQuery.setCriteria(criteria != null ? criteria.and(toggleCriteria.negate()) : toggleCriteria.negate());
        }

    }

    private static void addOperationTypeCriteria(UserTableDataObject toggleViewObj)
    {
        UserTableDetails.OperationType operationType = UserTableDataEngine.getOperationType(toggleViewObj.viewType);
        // Switching on a null operationType throws NullPointerException. Types other than TOGGLE
        // and CACHETOGGLE add no status column.
        switch (operationType)
        {
            case TOGGLE,CACHETOGGLE -> addToggleCriteria(toggleViewObj);
            default -> {
            }
        }
    }


    private static void addToggleCriteria(UserTableDataObject toggleViewObj)
    {
        Function<UserTableDataObject,Criteria> criteriaFunction = UserTableDataEngine.getToggleCriteria(toggleViewObj.viewType);
        Criteria toggleCriteria = criteriaFunction.apply(toggleViewObj);
        if(toggleCriteria != null) {
            // Selects USERVIEWSTATUS as the string true for rows that meet the toggle criterion
            // and false for all other rows.
            CaseExpression caseExpression = new CaseExpression("USERVIEWSTATUS");
            caseExpression.addWhen(toggleCriteria, "true");
            caseExpression.elseVal("false");
            toggleViewObj.selectQuery.addSelectColumn(caseExpression);
        }
        else{
            // no toggle criteria: select an empty status column instead
            Column column = Column.createFunction("DUMMY_COL","");
            column.setColumnAlias("USERVIEWSTATUS");
            column.setType(1);
            toggleViewObj.selectQuery.addSelectColumn(column);
        }
    }


}
