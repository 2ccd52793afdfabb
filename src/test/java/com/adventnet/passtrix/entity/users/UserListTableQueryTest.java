/*
 * Runs the query of UserListTableQuery and collects the USERVIEWSTATUS values of user 1's rows
 * only. Setup opens a transaction and copies every aaarole name into ptrx_languagemapping under
 * language id 3201, each name mapped to itself. The rollback after each test removes those rows.
 * The same two calls, differing only in the first array, show how the status flips.
 */
package com.adventnet.passtrix.entity.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.persistence.DataAccess;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The user list of a notification view, run on the schema with the first administrator (user 1);
 * the language rows added live in a transaction that is rolled back.
 */
class UserListTableQueryTest {

    @BeforeEach
    void nameTheRolesInLanguage3201() throws Exception {
        TestSchema.apply();
        DataAccess.getTransactionManager().begin();
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            // Selecting from aaarole covers whatever roles the schema holds, without naming them.
            st.executeUpdate("INSERT INTO ptrx_languagemapping (baselanguage, languageid, translatedlanguage) SELECT name, 3201, name FROM aaarole");
        }
    }

    @AfterEach
    void rollback() throws Exception {
        DataAccess.getTransactionManager().rollback();
    }

    /** The USERVIEWSTATUS values of user 1's rows. */
    private static Set<Object> statusesOfTheAdministrator(SelectQuery query) throws Exception {
        assertNotNull(query);
        // A TreeSet keeps each distinct status once, so several rows of user 1 that agree collapse
        // into a single element, giving "[false]" or "[true]".
        Set<Object> statuses = new TreeSet<Object>();
        try (Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn)) {
            while (ds.next()) {
                // USER_ID is read as a Number and compared as a long, so it matches whichever
                // numeric type the DataSet returns.
                if (((Number) ds.getValue("USER_ID")).longValue() == 1L) {
                    statuses.add(ds.getValue("USERVIEWSTATUS"));
                }
            }
        }
        return statuses;
    }

    @Test
    void aUserChosenToBeAddedShowsSelected() throws Exception {
        // With no users chosen the administrator shows false. Passing "1" in the first array turns
        // it to true.
        assertEquals("[false]", statusesOfTheAdministrator(UserListTableQuery.getUserListTableSQLQuery(null, null, "P32_NOTICE", "3201", 3201L)).toString());
        assertEquals("[true]", statusesOfTheAdministrator(UserListTableQuery.getUserListTableSQLQuery(new String[] {"1"}, null, "P32_NOTICE", "3201", 3201L)).toString());
    }
}
