package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPReportUtils {
    private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());

    public static boolean isPasswordLengthBelowLimit(Long accountId) {
        // MSSQL names the character-length function LEN, while the other supported databases use
        // LENGTH.
        String sqlLengthFunction = PersistenceHandler.isMSSQL ? "LEN" : "LENGTH";
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), Column.getColumn("Ptrx_Account", "PASSWDID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        Column passwordCol = Column.createFunction(sqlLengthFunction, new Object[]{Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD")});
        passwordCol.setType(-5);
        passwordCol.setColumnAlias("LENGTH");
        selectQuery.addSelectColumn(passwordCol);
        Criteria passLenCriteria = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0);
        selectQuery.setCriteria(passLenCriteria);
        boolean flag = false;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
            // Every returned row is checked, so one short password among several rows is enough to
            // set the flag.
            while (dataSet.next()) {
                // The column is read by position 1, not by the LENGTH alias, so it must stay the
                // only selected column.
                long passLen = dataSet.getLong(1);
                // Lengths 0 to 6 count as below the limit. A length of 7 or more does not.
                if (passLen < 7) {
                    flag = true;
                }
            }
        } catch (Exception exp) {
            // Failures are logged at FINEST only and the method returns false, so a query error
            // looks like a long enough password.
            log.log(Level.FINEST, exp.getMessage(), exp);
        }
        return flag;
    }

    public static boolean isPasswordNotChangedForDays(Long accountId, String timeStamp) {
        // The result starts true and only a history row matching both criteria clears it. An
        // account with no qualifying history, or any failure, reports true.
        boolean flag = true;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_PasswordHistory", "PASSWDID"));
            Column col = Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP").maximum();
            col.setType(91);
            col.setColumnAlias("time");
            selectQuery.addSelectColumn(col);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The timestamp must match "yyyy-MM-dd HH:mm:ss" and is read in the default time zone.
            // A parse failure is caught below and leaves the result true.
            Date d = sdf.parse(timeStamp);
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP"), d, 5).and(new Criteria(Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), accountId, 0));
            selectQuery.setCriteria(criteria);
            List<GroupByColumn> groupByColumns = new ArrayList<>();
            // Grouping by PASSWDID with MAX(TIMESTAMP) yields at most one row per password id.
            // Only the presence of a row is used, not the selected maximum.
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_PasswordHistory", "PASSWDID"), false));
            GroupByClause groupByClause = new GroupByClause(groupByColumns);
            selectQuery.setGroupByClause(groupByClause);
            DataSet dataSet = selectQueryUtil.execute(selectQuery);
            while (dataSet.next()) {
                flag = false;
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
        }
        return flag;
    }

    public static boolean isPasswordHistLessThanFour(Long accountId) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_PasswordRule", "Ptrx_PasswordRule"));
        selectQuery.addJoin(new Join(new Table("Ptrx_PasswordRule", "Ptrx_PasswordRule"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_PasswordRule", "PASSWDRULEID"), Column.getColumn("Ptrx_Account", "PASSWDRULEID"), 0), 2));
        Column passwordRuleIdCol = Column.getColumn("Ptrx_PasswordRule", "PASSWDRULEID");
        selectQuery.addSelectColumn(passwordRuleIdCol);
        // The account filter is combined with the OLDPASSWDNUM comparison against 4. Any matching
        // rule row is enough for a true result.
        Criteria passHistoryCriteria = new Criteria(Column.getColumn("Ptrx_PasswordRule", "OLDPASSWDNUM"), 4, 7).and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
        selectQuery.setCriteria(passHistoryCriteria);
        boolean flag = false;
        try {
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
                // The loop runs at most once. It only checks whether a first row exists.
                while (true) {
                    if (!dataSet.next()) {
                        break;
                    }
                    flag = true;
                    break;
                }
            }
            return flag;
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
            return false;
        }
    }

    public static boolean isNonAlphaNumericPassword(Long accountId) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), Column.getColumn("Ptrx_Account", "PASSWDID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        Column passwidCol = Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID");
        selectQuery.addSelectColumn(passwidCol);
        boolean flag = false;
        if (PersistenceHandler.isMSSQL) {
            // PATINDEX returns 0 when the pattern is absent, so both criteria at 0 keep only
            // passwords with no letter, space or digit. For example "#$%!" matches, while "ab#"
            // and "1#" do not.
            Column patindex = Column.createFunction("PATINDEX", new Object[]{"%[a-z A-Z]%", Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD")});
            // The space inside the class means a password holding a space counts as having a
            // letter and is not reported.
            patindex.setType(-5);
            Column patindex2 = Column.createFunction("PATINDEX", new Object[]{"%[0-9]%", Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD")});
            patindex2.setType(-5);
            Criteria criteria = new Criteria(patindex, 0, 0).and(new Criteria(patindex2, 0, 0)).and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
            selectQuery.setCriteria(criteria);
        } else if (PersistenceHandler.isPGSQL) {
            // Same test as the MSSQL branch, through a boolean regexp function compared with false
            // for both the letter/space class and the digit class.
            Column regexp1 = Column.createFunction("regexp", new Object[]{Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD"), "[a-z A-Z]"});
            regexp1.setType(16);
            Column regexp2 = Column.createFunction("regexp", new Object[]{Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD"), "[0-9]"});
            regexp2.setType(16);
            Criteria criteria2 = new Criteria(regexp1, false, 0).and(new Criteria(regexp2, false, 0)).and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
            selectQuery.setCriteria(criteria2);
        }
        // With any row found, the password has neither a letter nor a digit. Errors are logged and
        // give false.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
            while (true) {
                if (!dataSet.next()) {
                    break;
                }
                flag = true;
                break;
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
        }
        return flag;
    }

    public static boolean isPasswordNeverChanged(Long accountId) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
        selectQuery.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), 0), 1));
        selectQuery.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        selectQuery.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        Column resourceidCol = Column.getColumn("Ptrx_Account", "ACCOUNTID");
        selectQuery.addSelectColumn(resourceidCol);
        // This comparison with null keeps only rows where no password history id is attached to
        // the account, so any returned row means the password was never changed.
        Criteria passwordChangedCriteria = new Criteria(Column.getColumn("Ptrx_PasswordHistory", "PASSWDID"), null, 0).and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
        selectQuery.setCriteria(passwordChangedCriteria);
        boolean flag = false;
        // The first row sets the flag; the rest are not read.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
            while (true) {
                if (!dataSet.next()) {
                    break;
                }
                flag = true;
                break;
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
        }
        return flag;
    }

}
