/*
 * Before each test, builds a user who owns one resource with an expired account, then runs the
 * program's query builders against that data and checks the labelled columns of the result rows.
 * The ids read in setup are valid only within a single test, because rollback undoes the rows
 * after every test. run turns a query's DataSet into maps keyed by column label, and rowsWith
 * filters those maps by one label's value, so tests can ignore rows the schema already holds.
 */
package com.adventnet.ds.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.entity.reports.PasswordDashBoardDetailsQuery;
import com.adventnet.passtrix.entity.role.RoleBasedUserLoggedInListQuery;
import com.adventnet.passtrix.entity.users.SuperAdminUserLoggedInQuery;
import com.adventnet.passtrix.entity.users.UserLoggedInDetailsReportQuery;
import com.adventnet.passtrix.entity.users.UsersNotLoggedInNinetyDays;
import com.adventnet.passtrix.entity.users.UsersWithSuperAdminPrivilegeQuery;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import com.adventnet.passtrix.oldquery.SPMPConstantsQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The program's most used query builders (oldquery/, entity/) run on the schema through the
 * persistence stand-in; the rows each test adds live in a transaction that is rolled back.
 */
class ProgramQueriesTest {

    private long userId;
    private long accountId;
    private long resourceId;

    @BeforeEach
    void addAUserWhoOwnsAResourceWithAnExpiredAccount() throws Exception {
        TestSchema.apply();
        // Paired with rollback(), so rows added in setup and those added inside a test are both
        // undone before the next test.
        DataAccess.getTransactionManager().begin();
        DataObject dobj = DataAccess.constructDataObject();
        // The chain runs user, login, account and authorized role; the user is also marked super
        // admin and made owner of a resource whose only account is expired, and each test relies
        // on some of these links.
        Row user = row(dobj, "AaaUser", "FIRST_NAME", "Ann", "LAST_NAME", "Lee");
        Row login = row(dobj, "AaaLogin", "USER_ID", user.get("USER_ID"), "NAME", "p4ann", "DOMAINNAME", "-");
        Row account = row(dobj, "AaaAccount", "LOGIN_ID", login.get("LOGIN_ID"));
        Row role = row(dobj, "AaaRole", "NAME", "P4Role");
        row(dobj, "AaaAuthorizedRole", "ACCOUNT_ID", account.get("ACCOUNT_ID"), "ROLE_ID", role.get("ROLE_ID"));
        row(dobj, "Ptrx_SuperAdmin", "USERID", user.get("USER_ID"), "ISSUPERADMIN", true);
        Row resource = row(dobj, "Ptrx_Resource", "RESOURCENAME", "p4-web01");
        Row password = row(dobj, "Ptrx_Password", "DESCRIPTION", "p4 notes");
        Row acc = row(dobj, "Ptrx_Account", "RESOURCEID", resource.get("RESOURCEID"), "LOGINNAME", "root",
                "PASSWDID", password.get("PASSWDID"), "EXPIRYSTATUS", "Expired");
        row(dobj, "Ptrx_Owner", "RESOURCEID", resource.get("RESOURCEID"), "USERID", user.get("USER_ID"));
        DataAccess.add(dobj);
        userId = user.getLong("USER_ID");
        accountId = acc.getLong("ACCOUNTID");
        resourceId = resource.getLong("RESOURCEID");
    }

    @AfterEach
    void rollback() throws Exception {
        DataAccess.getTransactionManager().rollback();
    }

    private static Row row(DataObject dobj, String table, Object... values) throws Exception {
        Row row = new Row(table);
        // values alternates column name and value, so an odd-length array fails at values[i + 1]
        // with an index error.
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        dobj.addRow(row);
        return row;
    }

    /** The result's rows, each by the labels the query's code gave its columns. */
    private static List<Map<String, Object>> run(Query query) throws Exception {
        // A builder that returns null fails here rather than inside executeQuery.
        assertNotNull(query);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // The connection and the DataSet are both closed once the rows are read, even when reading
        // fails.
        try (Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn)) {
            while (ds.next()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                // DataSet columns are numbered from 1, and a label repeated within one result
                // keeps only its last value in the map.
                for (int i = 1; i <= ds.getColumnCount(); i++) {
                    row.put(ds.getColumnName(i), ds.getValue(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private List<Map<String, Object>> rowsWith(List<Map<String, Object>> rows, String label, Object value) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            // Calling equals on the expected value means a row lacking the label simply does not
            // match; the types must also agree, so a Long id never equals an Integer column value.
            if (value.equals(row.get(label))) {
                found.add(row);
            }
        }
        return found;
    }

    private Criteria resources() {
        // Resources are restricted to the id -1 only, while accounts() names the account built in
        // setup; the shared-account test still expects that account's row back.
        return new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), new Long[] {-1L}, QueryConstants.IN);
    }

    private Criteria accounts() {
        return new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), new Long[] {accountId}, QueryConstants.IN);
    }

    @Test
    void theMostUsedQueryBuildersRunOnTheSchema() throws Exception {
        Criteria byName = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), "p4-*", QueryConstants.LIKE);
        // This test checks only that each query executes: run's assertNotNull and any SQL error
        // are the only ways it fails, and the returned rows are ignored.
        run(SPMPConstantsQuery.getPgsqlSuperAdminQuery(userId, false, false, null));
        run(SPMPConstantsQuery.getResUserQuery(userId, "complete"));
        run(SPMPConstantsQuery.getPgsqlResourceQuery(userId, "readonly", resources(), accounts(), false, false, null));
        run(SPMPConstantsQuery.getAmpPgsqlPasswordQuery(userId, "readonly", resources(), accounts(),
                new Criteria(Column.getColumn("AMP_CONNECTION_DETAILS", "CONNECTION_TYPE_ID"), new Long[] {1L}, QueryConstants.IN), false, false, null));
        // the criteria group lists join these two with UNION ALL
        run(new UnionQueryImpl(PMPConstantsQuery.getPgsqlResourceQuery9(userId, new Long[] {1L}, byName),
                PMPConstantsQuery.getPgsqlResourceQuery10(userId, new Long[] {1L}, byName), true));
        run(PMPConstantsQuery.getPgsqlRecentPasswords(userId));
        run(PMPConstantsQuery.getPgsqlFavAutoLogons(userId));
    }

    @Test
    void theDashboardListsTheResourceOfAnExpiredAccountWithItsOwner() throws Exception {
        // The view can list rows already present in the schema, so rowsWith narrows the result to
        // the resource built in setup; exactly one row shows that joining the owner added no
        // duplicate.
        List<Map<String, Object>> rows = rowsWith(run(PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("Expired", "EXPIRYSTATUS")),
                "RESOURCEID", resourceId);
        assertEquals(1, rows.size());
        assertEquals("p4-web01", rows.get(0).get("RESOURCENAME"));
        assertEquals("p4ann", rows.get(0).get("NAME"));
    }

    @Test
    void anAccountSharedWithTheUserComesBackWithItsResourceAndTheAccessGiven() throws Exception {
        // Unfiltered: the whole result must be that single account, with its resource name, login
        // name, notes and the access type passed in.
        List<Map<String, Object>> rows = run(SPMPConstantsQuery.getPgsqlPasswordQuery(userId, "readonly", resources(), accounts(), false, false, null));
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        assertEquals(accountId, row.get("PTRX_AID"));
        assertEquals("p4-web01", row.get("PTRX_RNAME"));
        assertEquals("root", row.get("PTRX_LNAME"));
        assertEquals("readonly", row.get("PTRX_ATYPE"));
        // Read through Number so that any integral column type compares against the long id.
        assertEquals(userId, ((Number) row.get("USERID")).longValue());
        assertEquals("p4 notes", row.get("PTRX_NOTES"));
    }

    @Test
    void aSuperAdminIsListedOnceWithTheFullName() throws Exception {
        List<Map<String, Object>> rows = rowsWith(run(UsersWithSuperAdminPrivilegeQuery.getSuperAdminUserListViewSQLQuery()), "USERID", userId);
        assertEquals(1, rows.size());
        assertEquals("p4ann", rows.get(0).get("USERNAME"));
        assertEquals("Ann Lee", rows.get(0).get("FULLNAME"));
    }

    @Test
    void aUserWithTwoActiveSessionsIsListedOnceWithBothCounted() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        // Setup keeps only the user, account and resource ids, so the AaaAccount id is looked up
        // through the user's login.
        long account = ((Number) DataAccess.get("AaaAccount", new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"),
                DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, QueryConstants.EQUAL))
                        .getFirstValue("AaaLogin", "LOGIN_ID"), QueryConstants.EQUAL)).getFirstValue("AaaAccount", "ACCOUNT_ID")).longValue();
        // Maps the role name to a translation for language 1, the id passed to the three builders
        // below.
        row(dobj, "Ptrx_LanguageMapping", "BASELANGUAGE", "P4Role", "LANGUAGEID", 1L, "TRANSLATEDLANGUAGE", "P4 Role");
        // Two active sessions open at 1000 and 2000, so each builder must return the user once,
        // with SESSIONCOUNT 2 and LOGEDINTIME 2000, the later open time.
        row(dobj, "AaaAccSession", "ACCOUNT_ID", account, "OPENTIME", 1000L, "STATUS", "ACTIVE");
        row(dobj, "AaaAccSession", "ACCOUNT_ID", account, "OPENTIME", 2000L, "STATUS", "ACTIVE");
        DataAccess.add(dobj);
        List<Map<String, Object>> rows = rowsWith(run(RoleBasedUserLoggedInListQuery.getRoleBasedUserLoggedInViewSQLQuery(1L, "P4Role")), "USERID", userId);
        assertEquals(1, rows.size());
        assertEquals(2L, ((Number) rows.get(0).get("SESSIONCOUNT")).longValue());
        assertEquals(2000L, ((Number) rows.get(0).get("LOGEDINTIME")).longValue());
        rows = rowsWith(run(SuperAdminUserLoggedInQuery.getSuperAdminUserLoggedInViewSQLQuery(1L)), "USERID", userId);
        assertEquals(1, rows.size());
        assertEquals(2L, ((Number) rows.get(0).get("SESSIONCOUNT")).longValue());
        assertEquals(2000L, ((Number) rows.get(0).get("LOGEDINTIME")).longValue());
        rows = rowsWith(run(UserLoggedInDetailsReportQuery.getUserLoggedInDetailViewSQLQuery(1L)), "USERID", userId);
        assertEquals(1, rows.size());
        assertEquals(2L, ((Number) rows.get(0).get("SESSIONCOUNT")).longValue());
        assertEquals(2000L, ((Number) rows.get(0).get("LOGEDINTIME")).longValue());
    }

    @Test
    void aUserActiveTodayIsNotListedAsIdleForNinetyDays() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        row(dobj, "Ptrx_LanguageMapping", "BASELANGUAGE", "P4Role", "LANGUAGEID", 1L, "TRANSLATEDLANGUAGE", "P4 Role");
        // One audit row from 2020 and one stamped now: the newer time must keep the user off the
        // ninety-day idle list.
        row(dobj, "Ptrx_UserAudit", "USERNAME", "p4ann", "LASTACCESSEDTIME", Timestamp.valueOf("2020-01-01 10:00:00"));
        row(dobj, "Ptrx_UserAudit", "USERNAME", "p4ann", "LASTACCESSEDTIME", new Timestamp(System.currentTimeMillis()));
        DataAccess.add(dobj);
        assertEquals(0, rowsWith(run(UsersNotLoggedInNinetyDays.getInactiveUserListViewSQLQuery("1")), "USERID", userId).size());
    }
}
