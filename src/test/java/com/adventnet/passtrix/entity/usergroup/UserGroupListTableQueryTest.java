/*
 * Runs the query of UserGroupListTableQuery against the schema and reads USERVIEWSTATUS for each
 * group. Setup opens a transaction and inserts three groups and a P32_NOTICE notification type. It
 * adds a status row tying that type to resource group 3201 and notify type 3202, and links only
 * "p32-notified" to 3202. The rollback after each test undoes all of it. The statuses helper keeps
 * only the "p32-" groups, so groups already in the schema do not change the compared text.
 */
package com.adventnet.passtrix.entity.usergroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.persistence.DataAccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The user group list of a notification view, run on the schema; the rows added live in a
 * transaction that is rolled back.
 */
class UserGroupListTableQueryTest {

    /**
     * Generated id of the group linked to the notification; its companion below is the group
     * passed as chosen.
     */
    private long notified;
    private long chosen;

    @BeforeEach
    void addAGroupNotifiedOfP32AndTwoThatAreNot() throws Exception {
        TestSchema.apply();
        DataAccess.getTransactionManager().begin();
        notified = insert("INSERT INTO ptrx_usergroup (groupname) VALUES ('p32-notified') RETURNING usergroupid");
        chosen = insert("INSERT INTO ptrx_usergroup (groupname) VALUES ('p32-chosen') RETURNING usergroupid");
        insert("INSERT INTO ptrx_usergroup (groupname) VALUES ('p32-other') RETURNING usergroupid");
        long action = insert("INSERT INTO ptrx_mailnotificationtype (action_type) VALUES ('P32_NOTICE') RETURNING action_id");
        // The insert helper reads a row from a query result, so RETURNING 0 supplies one for
        // tables whose id is not needed.
        insert("INSERT INTO ptrx_resgrpnotifystatus (action_id, resourcegroup_id, resourcenotifytype_id) VALUES (" + action + ", 3201, 3202) RETURNING 0");
        insert("INSERT INTO ptrx_notifytousergroups (resourcenotifytype_id, usergroup_id) VALUES (3202, " + notified + ") RETURNING 0");
    }

    @AfterEach
    void rollback() throws Exception {
        DataAccess.getTransactionManager().rollback();
    }

    /**
     * Runs the statement with executeQuery and returns the first column of its first row, so every
     * statement passed here must return a row.
     */
    private static long insert(String sql) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /** USERVIEWSTATUS of each p32 group, by name. */
    private static Map<String, Object> statuses(SelectQuery query) throws Exception {
        assertNotNull(query);
        // A TreeMap orders the entries by group name, so toString gives the fixed order that the
        // assertions compare as text.
        Map<String, Object> statuses = new TreeMap<String, Object>();
        try (Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn)) {
            while (ds.next()) {
                if (String.valueOf(ds.getValue("GROUPNAME")).startsWith("p32-")) {
                    statuses.put((String) ds.getValue("GROUPNAME"), ds.getValue("USERVIEWSTATUS"));
                }
            }
        }
        return statuses;
    }

    @Test
    void aGroupChosenToBeAddedShowsSelectedBesideTheNotifiedOne() throws Exception {
        // With only "p32-chosen" in the first array and null for the second, both the chosen group
        // and the group already notified for P32_NOTICE on resource group 3201 show true.
        assertEquals("{p32-chosen=true, p32-notified=true, p32-other=false}",
                statuses(UserGroupListTableQuery.getUserGroupListTableSQLQuery(new String[] {"" + chosen}, null, "P32_NOTICE", "3201")).toString());
        // Passing the notified group's id in the second array turns it to false, while the chosen
        // group stays true.
        assertEquals("{p32-chosen=true, p32-notified=false, p32-other=false}",
                statuses(UserGroupListTableQuery.getUserGroupListTableSQLQuery(new String[] {"" + chosen}, new String[] {"" + notified}, "P32_NOTICE", "3201")).toString());
    }
}
