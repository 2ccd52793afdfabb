package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * Report helpers that list the accounts of one resource as seen by a given user. Both methods wrap
 * the user's computed password query in a derived table and group it down to one row per account.
 */
public class PMPReportUtils {

    private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());

    /**
     * Returns the accounts of resourceId visible to userId as flat keys accName<n>, accType<n> and
     * accId<n>, with n counting from 0 in row order. Errors while building the query propagate;
     * errors while running or reading it make the method return null instead.
     */
    public static Hashtable getUserResAccDetails(Long userId, Long resourceId) throws Exception {
        Hashtable resultHashMap = new Hashtable<String, Object>();
        SelectQuery finalQuery = null;
        DataSet dataSet = null;
        // A null or zero resource id gives an empty table without touching the database, so
        // callers can tell this case apart from a failed query, which returns null.
        if (resourceId == null || resourceId == 0) {
        	return resultHashMap;
        }

            // The computed query's columns are addressed under this table name. It must stay in
            // force until the inner criteria are built.
            String derivedTableName = "Ptrx_Pwds";

            SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);

            // Grouping the inner query on every column it exposes removes rows that repeat in all
            // of them. Every listed column must be one the computed query selects.
            List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
            // CONNECTION_TYPE is only added in the RAM-only edition; getResAccJson never adds it.
            if (FeatureEditionMapper.isRAMOnly()){
                subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "CONNECTION_TYPE"), false));
            }
            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));

            // Filters on PTRX_RID against resourceId and on PTRX_AID against null, using the inner
            // table name. This has to run before derivedTableName is reassigned below.
            subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"),resourceId, 0).and(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1)));

            // From here on the outer query sees the grouped inner query under this alias, so every
            // outer column reference uses the new name.
            derivedTableName = "GROUPPASSWORDS";
            finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
            // PTRX_PWD is replaced by a constant function of an empty string under the same alias.
            // The outer rows therefore never carry the inner password value, yet the alias and the
            // position of every later column stay the same.
            Column ptrxPwdDummyColumn = Column.createFunction("DUMMY_COL", new Object[]{""});
            ptrxPwdDummyColumn.setType(1);
            ptrxPwdDummyColumn.setColumnAlias("PTRX_PWD");
            finalQuery.addSelectColumn(ptrxPwdDummyColumn);
            // Select order fixes the 1-based read positions used below: 2 is PTRX_AID, 6 is
            // PTRX_LNAME, 8 is PTRX_ATYPE. Adding or removing a column before these shifts those
            // reads.
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));

            // The outer grouping leaves out the password and the C/A columns. Inner rows that
            // differ only there collapse to one row per account. The dummy column needs no
            // grouping because it is a constant.
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            finalQuery.setGroupByClause(new GroupByClause(groupByList));

            // Rows, and so the numbering n in the result keys, follow resource name and then
            // account name.
            List<SortColumn> orderByList = new ArrayList<SortColumn>();
            orderByList.add(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true, false, null));
            orderByList.add(new SortColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), true, false, null));
            finalQuery.addSortColumns(orderByList);

            // Closing the utility at the end of this block also covers the early return from the
            // catch.
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                dataSet = selectQueryUtil.execute(finalQuery);
                String accountName = null;
                String accountType = null;
                Long accId = null;
                int index = 0;
                while (dataSet.next()) {
                    // Indexes are 1-based positions in the outer select list above, not in the
                    // inner query.
                    accountName = (String) dataSet.getString(6);
                    accountType = (String) dataSet.getString(8);
                    accId = (Long) dataSet.getLong(2);
                    // Hashtable rejects null values. A row with a null account name or type throws
                    // here and ends in the catch, so the method returns null rather than a partial
                    // table.
                    resultHashMap.put("accName" + index, accountName);
                    resultHashMap.put("accType" + index, accountType);
                    // index only grows after all three keys are stored, so the suffixes run
                    // 0..count-1 with no gaps. A reader can stop at the first missing accName<n>.
                    resultHashMap.put("accId" + index, accId);
                    index++;
                }
            } catch (Exception ex) {
                // Failures are logged only at FINEST, so a null return usually leaves no visible
                // trace in the log.
                log.log(Level.FINEST, ex.getMessage(), ex);
                return null;
            }
        return resultHashMap;
    }
    
    /**
     * Returns a JSON object mapping each account id of the resource named by the resId request
     * parameter to its account name. It never returns null. A missing parameter or any failure
     * yields an empty object, or whatever was filled in before the failure.
     */
    public static JSONObject getResAccJson(HttpServletRequest request){
        String resourceIdStr = request.getParameter("resId");
        Long userId = PersistenceHandler.getUserId(request);
        JSONObject manageResourceAccountJson = new JSONObject();
        // Only a missing parameter is caught here. An empty or non-numeric value fails in
        // parseLong inside the try, and resource id 0 still runs the query.
        if (resourceIdStr == null) {
            return manageResourceAccountJson;
        }
        // The whole build sits inside the try, so parse errors and query-building errors are both
        // caught and logged, never thrown.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            String derivedTableName = "Ptrx_Pwds";
            SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);
            List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
            // Same inner filter as in getUserResAccDetails. It must be built before
            // derivedTableName switches to the outer alias.
            subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), Long.parseLong(resourceIdStr), 0).and(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1)));
            derivedTableName = "GROUPPASSWORDS";
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
            // Same password masking as in getUserResAccDetails, typed here via setDataType. It
            // keeps PTRX_PWD at select position 7, so account name remains at 6.
            Column dummyPasswordColumn = Column.createFunction("DUMMY_COL", new Object[]{""});
            dummyPasswordColumn.setDataType("CHAR");
            dummyPasswordColumn.setColumnAlias("PTRX_PWD");
            finalQuery.addSelectColumn(dummyPasswordColumn);
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            finalQuery.setGroupByClause(new GroupByClause(groupByList));
            // Only the resource name is sorted on here. JSONObject keeps no key order, so the sort
            // does not reach the caller.
            finalQuery.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true, false, null));
            // The data set is closed before the outer SelectQueryUtil, which is released when the
            // enclosing block ends.
            try (DataSet dataSet = selectQueryUtil.execute(finalQuery)) {
                while (dataSet.next()) {
                    // The key is PTRX_AID read as a string (position 2) and the value is
                    // PTRX_LNAME (position 6). A repeated account id overwrites the earlier name.
                    manageResourceAccountJson.put(dataSet.getString(2), dataSet.getString(6));
                }
            }
        } catch (Exception ex) {
            // Entries put before the failure stay in the returned object, so a partly filled
            // result is possible.
            log.log(Level.FINEST, ex.getMessage(), ex);
            return manageResourceAccountJson;
        }
        return manageResourceAccountJson;
    }
}
