/*
 * Exercises the persistence layer against real PostgreSQL tables made for the test.
 * P4Test_Resource has a generated key and an OSTYPE default; P4Test_Account refers to it with ON
 * DELETE CASCADE. Rows are built in DataObjects and written with DataAccess or
 * StandAlonePersistence. They are read back through joins, derived tables and unions, and changed
 * by rows and by update and delete queries. Results are checked against the generated SQL, the
 * table contents and change notices. The tables are recreated once, the metadata cache is cleared
 * so the layer sees them, and they are emptied before every test.
 */
package com.adventnet.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.internal.UniqueValueHolder;

import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs against the PostgreSQL of src/main/resources/security.properties, on tables it creates. */
class DataAccessTest {

    @BeforeAll
    static void createTables() throws Exception {
        // Dropped first so tables left by an interrupted earlier run do not make CREATE fail.
        dropTables();
        RelationalAPI api = RelationalAPI.getInstance();
        api.execute("CREATE TABLE P4Test_Resource (RESOURCEID BIGSERIAL PRIMARY KEY, RESOURCENAME VARCHAR(100) NOT NULL, "
                + "OSTYPE VARCHAR(50) DEFAULT 'Linux')");
        api.execute("CREATE TABLE P4Test_Account (ACCOUNTID BIGSERIAL PRIMARY KEY, RESOURCEID BIGINT NOT NULL "
                + "REFERENCES P4Test_Resource (RESOURCEID) ON DELETE CASCADE, LOGINNAME VARCHAR(100))");
        // Cleared after the CREATE statements so the layer reads the new table definitions instead
        // of anything cached before they existed.
        MetaDataUtil.clearCache();
    }

    @AfterAll
    static void dropTables() throws Exception {
        // Both tables go in one statement, so the foreign key from P4Test_Account does not block
        // dropping P4Test_Resource.
        RelationalAPI.getInstance().execute("DROP TABLE IF EXISTS P4Test_Account, P4Test_Resource");
    }

    @BeforeEach
    void empty() throws Exception {
        // CASCADE empties P4Test_Account too, because it refers to P4Test_Resource. The key
        // sequences are not reset, so generated keys keep growing across tests.
        RelationalAPI.getInstance().execute("TRUNCATE P4Test_Resource CASCADE");
    }

    /**
     * Adds one resource row and one account row per login. Before the write, the resource's
     * RESOURCEID is a placeholder object, and each account gets that same object. This is how one
     * add can fill in the generated key everywhere it is used. With no logins, only the resource
     * row is added.
     */
    private static Row resource(DataObject dobj, String name, String... logins) throws Exception {
        Row res = new Row("P4Test_Resource");
        res.set("RESOURCENAME", name);
        dobj.addRow(res);
        for (String login : logins) {
            Row acc = new Row("P4Test_Account");
            acc.set("RESOURCEID", res.get("RESOURCEID"));
            acc.set("LOGINNAME", login);
            dobj.addRow(acc);
        }
        return res;
    }

    @Test
    void addFillsTheGeneratedKeyIntoTheRowAndTheRowsReferringToIt() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        Row res = resource(dobj, "web01", "root", "admin");
        // The placeholder is kept so the test can check afterwards that it now holds the generated
        // value.
        Object placeholder = res.get("RESOURCEID");
        assertTrue(placeholder instanceof UniqueValueHolder);

        // StandAlonePersistence is called directly here; the other tests go through DataAccess.
        new StandAlonePersistence().add(dobj);

        Long id = res.getLong("RESOURCEID");
        assertTrue(id > 0);
        assertEquals(id, ((UniqueValueHolder) placeholder).getValue());
        // OSTYPE was never set, yet the row holds the column default after the add, so the values
        // the database filled in are read back into the row.
        assertEquals("Linux", res.get("OSTYPE"));
        Iterator<Row> accounts = dobj.getRows("P4Test_Account");
        while (accounts.hasNext()) {
            assertEquals(id, accounts.next().get("RESOURCEID"));
        }
        // A successful add leaves no pending operations in the DataObject.
        assertTrue(dobj.getOperations().isEmpty());
    }

    @Test
    void selectWithJoinAndCriteriaGivesRowsLinkedByTheJoin() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        // Three resources: web01 with root and admin, db01 with postgres, and web02 with no
        // account.
        resource(dobj, "web01", "root", "admin");
        resource(dobj, "db01", "postgres");
        resource(dobj, "web02");
        DataAccess.add(dobj);

        SelectQuery query = new SelectQueryImpl(Table.getTable("P4Test_Resource"));
        query.addSelectColumn(Column.getColumn("P4Test_Resource", "*"));
        query.addSelectColumn(Column.getColumn("P4Test_Account", "*"));
        query.addJoin(new Join("P4Test_Resource", "P4Test_Account", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
        // The criteria read as: name LIKE 'WEB*' with the false flag, AND (login <> 'root' OR
        // login IS NULL). The expected SQL shows * turned into %, the false flag giving ILIKE on a
        // text cast, and an EQUAL criterion on null written as IS NULL.
        query.setCriteria(new Criteria(Column.getColumn("P4Test_Resource", "RESOURCENAME"), "WEB*", QueryConstants.LIKE, false)
                .and(new Criteria(Column.getColumn("P4Test_Account", "LOGINNAME"), "root", QueryConstants.NOT_EQUAL)
                        .or(new Criteria(Column.getColumn("P4Test_Account", "LOGINNAME"), null, QueryConstants.EQUAL))));
        query.addSortColumn(new SortColumn(Column.getColumn("P4Test_Resource", "RESOURCENAME"), true));

        // Table and column names come out lowercased and quoted.
        assertEquals("SELECT \"p4test_resource\".*, \"p4test_account\".* FROM \"p4test_resource\" LEFT JOIN \"p4test_account\" ON "
                + "(\"p4test_resource\".\"resourceid\" = \"p4test_account\".\"resourceid\") WHERE ((\"p4test_resource\".\"resourcename\"::text "
                + "ILIKE 'WEB%') AND ((\"p4test_account\".\"loginname\" <> 'root') OR (\"p4test_account\".\"loginname\" IS NULL))) "
                + "ORDER BY \"p4test_resource\".\"resourcename\" ASC", RelationalAPI.getInstance().getSelectSQL(query));

        // Traced through: web01 joins root and admin, root is filtered out and admin stays. web02
        // has no account, so the left join gives a null login and IS NULL keeps it. db01 fails the
        // name pattern. That leaves two resources and one account.
        DataObject result = DataAccess.get(query);
        List<String> names = new ArrayList<String>();
        result.getRows("P4Test_Resource").forEachRemaining(r -> names.add(r.getString("RESOURCENAME")));
        assertEquals(List.of("web01", "web02"), names);
        // getRow with a row of another table returns the account row that refers to it, and null
        // when there is none, as for web02.
        Row web01 = result.getRow("P4Test_Resource", new Criteria(Column.getColumn("P4Test_Resource", "RESOURCENAME"), "web01", QueryConstants.EQUAL));
        assertEquals("admin", result.getRow("P4Test_Account", web01).get("LOGINNAME"));
        assertEquals(1, result.size("P4Test_Account"));
        Row web02 = result.getRow("P4Test_Resource", new Criteria(Column.getColumn("P4Test_Resource", "RESOURCENAME"), "web02", QueryConstants.EQUAL));
        assertNull(result.getRow("P4Test_Account", web02));
    }

    @Test
    void outerQueriesAndSortsFindTheColumnsOfADerivedTableAndOfAUnionByTheirAliases() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        resource(dobj, "web01", "root", "admin");
        resource(dobj, "db01", "postgres");
        DataAccess.add(dobj);

        // The inner query counts accounts per resource name under the aliases ResourceName and
        // AccountCount. The outer query reads it as P4Test_Counts through uppercase column names.
        SelectQuery inner = new SelectQueryImpl(Table.getTable("P4Test_Resource"));
        inner.addJoin(new Join("P4Test_Resource", "P4Test_Account", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN));
        inner.addSelectColumn(Column.getColumn("P4Test_Resource", "RESOURCENAME", "ResourceName"));
        Column count = Column.getColumn("P4Test_Account", "ACCOUNTID").count();
        count.setColumnAlias("AccountCount");
        inner.addSelectColumn(count);
        inner.setGroupByClause(new GroupByClause(List.of(Column.getColumn("P4Test_Resource", "RESOURCENAME"))));
        SelectQuery outer = new SelectQueryImpl(new DerivedTable("P4Test_Counts", inner));
        outer.addSelectColumn(Column.getColumn("P4Test_Counts", "RESOURCENAME", "ResourceName"));
        outer.addSelectColumn(Column.getColumn("P4Test_Counts", "ACCOUNTCOUNT", "AccountCount"));
        // With a null table, the sort names the select alias alone. Descending, web01 with 2
        // accounts comes before db01 with 1.
        outer.addSortColumn(new SortColumn(Column.getColumn(null, "AccountCount"), false));
        RelationalAPI api = RelationalAPI.getInstance();
        try (Connection conn = api.getConnection(); DataSet ds = api.executeQuery(outer, conn)) {
            // The data set reports the alias, not the underlying column name.
            assertEquals("ResourceName", ds.getColumnName(1));
            assertTrue(ds.next());
            assertEquals("web01", ds.getValue("ResourceName"));
            assertEquals(2L, ds.getLong("AccountCount"));
        }

        SelectQuery names = new SelectQueryImpl(Table.getTable("P4Test_Resource"));
        names.addSelectColumn(Column.getColumn("P4Test_Resource", "RESOURCENAME", "NAME"));
        SelectQuery logins = new SelectQueryImpl(Table.getTable("P4Test_Account"));
        logins.addSelectColumn(Column.getColumn("P4Test_Account", "LOGINNAME"));
        UnionQuery union = new UnionQueryImpl(names, logins, false);
        // The sort names the first branch's column, yet the result mixes resource names with
        // logins in one alphabetical order, so the sort applies to the whole union.
        union.addSortColumn(new SortColumn(Column.getColumn("P4Test_Resource", "RESOURCENAME"), true));
        List<String> all = new ArrayList<String>();
        try (Connection conn = api.getConnection(); DataSet ds = api.executeQuery(union, conn)) {
            while (ds.next()) {
                all.add(ds.getString(1));
            }
        }
        // Two resource names and three logins, sorted together.
        assertEquals(List.of("admin", "db01", "postgres", "root", "web01"), all);
    }

    @Test
    void aFunctionOverAValueIsGroupedAndSortedAsTheSelectedOne() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        resource(dobj, "web01", "root", "admin");
        resource(dobj, "db01", "postgres");
        DataAccess.add(dobj);

        SelectQuery query = new SelectQueryImpl(Table.getTable("P4Test_Resource"));
        query.addJoin(new Join("P4Test_Resource", "P4Test_Account", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN));
        // CONCAT_WS joins the name and OS type with " on ", so web01 and Linux give "web01 on
        // Linux".
        Column label = Column.createFunction("CONCAT_WS", " on ", Column.getColumn("P4Test_Resource", "RESOURCENAME"),
                Column.getColumn("P4Test_Resource", "OSTYPE"));
        label.setColumnAlias("LABEL");
        query.addSelectColumn(label);
        Column count = Column.getColumn("P4Test_Account", "ACCOUNTID").count();
        count.setColumnAlias("ACCOUNTS");
        query.addSelectColumn(count);
        // grouped by the same expression built again without its alias
        query.setGroupByClause(new GroupByClause(List.of(Column.createFunction("CONCAT_WS", " on ",
                Column.getColumn("P4Test_Resource", "RESOURCENAME"), Column.getColumn("P4Test_Resource", "OSTYPE")))));
        // Sorting by the aliased column orders the rows by label descending, which puts "web01 on
        // Linux" before "db01 on Linux".
        query.addSortColumn(new SortColumn(label, false));
        List<String> rows = new ArrayList<String>();
        try (Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn)) {
            while (ds.next()) {
                rows.add(ds.getString("LABEL") + " " + ds.getLong("ACCOUNTS"));
            }
        }
        // web01 has two accounts and db01 one. Neither had OSTYPE set, so both show the default
        // Linux.
        assertEquals(List.of("web01 on Linux 2", "db01 on Linux 1"), rows);
    }

    @Test
    void changedRowsAndUpdateQueriesAreWrittenBack() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        resource(dobj, "web01", "root");
        resource(dobj, "db01", "postgres");
        DataAccess.add(dobj);

        // A table name with criteria reads only the matching rows of that table.
        DataObject read = DataAccess.get("P4Test_Resource", new Criteria(Column.getColumn("P4Test_Resource", "RESOURCENAME"), "web01", QueryConstants.EQUAL));
        Row row = read.getFirstRow("P4Test_Resource");
        row.set("OSTYPE", "Windows");
        // updateRow records the change in the DataObject, and DataAccess.update(read) writes it to
        // the table.
        read.updateRow(row);
        DataAccess.update(read);

        UpdateQueryImpl update = new UpdateQueryImpl("P4Test_Account");
        update.setUpdateColumn("LOGINNAME", "administrator");
        // The join lets the criteria test the resource's OSTYPE. Only root, under web01 (now
        // Windows), matches, so the count is 1.
        update.addJoin(new Join("P4Test_Account", "P4Test_Resource", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN));
        update.setCriteria(new Criteria(Column.getColumn("P4Test_Resource", "OSTYPE"), "Windows", QueryConstants.EQUAL));
        assertEquals(1, DataAccess.update(update));

        // A null criterion reads all rows of both listed tables.
        DataObject all = DataAccess.get(List.of("P4Test_Resource", "P4Test_Account"), null);
        Row web01 = all.getRow("P4Test_Resource", new Criteria(Column.getColumn("P4Test_Resource", "OSTYPE"), "Windows", QueryConstants.EQUAL));
        assertEquals("web01", web01.get("RESOURCENAME"));
        assertEquals("administrator", all.getRow("P4Test_Account", web01).get("LOGINNAME"));
        // Both resources remain; only their column values changed.
        assertEquals(2, all.size("P4Test_Resource"));
    }

    @Test
    void anUpdateQueryTellsTheTablesListenersTheRowsItChanged() throws Exception {
        DataAccess.add(resourceOnly("web01"));
        BlockingQueue<ActionInfo> changes = new LinkedBlockingQueue<ActionInfo>();
        // Each message is an OperationInfo whose DataObject lists the changed rows as ActionInfo
        // entries. All of them are queued for the test thread.
        MessageListener listener = message -> changes.addAll(((OperationInfo) message).getDataObject().getOperations());
        DataObjectFilter filter = new DataObjectFilter();
        // The filter limits delivery to changes of P4Test_Resource.
        filter.setTableList(List.of("P4Test_Resource"));
        Messenger.subscribe("DataModelTopic", listener, true, filter);
        try {
            UpdateQueryImpl update = new UpdateQueryImpl("P4Test_Resource");
            // The update has no criteria, so it changes every resource row; with only web01
            // present, the count is 1.
            update.setUpdateColumn("OSTYPE", "Windows");
            assertEquals(1, DataAccess.update(update));
            // Notices arrive on another thread, so the test polls with a timeout.
            ActionInfo changed = changes.poll(10, TimeUnit.SECONDS);
            assertEquals(ActionInfo.UPDATE, changed.getOperation());
            // The notice carries the row's new values, not only its key.
            assertEquals("Windows", changed.getValue().get("OSTYPE"));
        } finally {
            Messenger.unsubscribe("DataModelTopic", listener);
        }
    }

    @Test
    void deletesRemoveOnlyTheRowsMeant() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        Row web = resource(dobj, "web01", "root");
        resource(dobj, "db01", "postgres", "admin");
        DataAccess.add(dobj);

        DeleteQueryImpl delete = new DeleteQueryImpl("P4Test_Account");
        // One listed login exists and one does not, so exactly one account row is deleted.
        delete.setCriteria(new Criteria(Column.getColumn("P4Test_Account", "LOGINNAME"), new String[] {"postgres", "nobody"}, QueryConstants.IN));
        assertEquals(1, DataAccess.delete(delete));

        DataObject read = DataAccess.get("P4Test_Resource", null);
        // findRow gets the row in read that corresponds to web, which belongs to a different
        // DataObject. Deleting web01 also removes its root account through the table's ON DELETE
        // CASCADE, so only db01 with admin is left.
        read.deleteRow(read.findRow(web));
        DataAccess.update(read);

        DataObject left = DataAccess.get(List.of("P4Test_Resource", "P4Test_Account"), null);
        assertEquals(1, left.size("P4Test_Resource"));
        assertEquals("admin", left.getFirstValue("P4Test_Account", "LOGINNAME"));
        // containsTable is false for a table the DataObject never held rows of.
        assertFalse(left.containsTable("P4Test_Nothing"));
    }

    @Test
    void aRowAddedWithItsOwnKeyLetsLaterRowsGetNewKeys() throws Exception {
        DataObject restored = DataAccess.constructDataObject();
        Row row = new Row("P4Test_Resource");
        // An explicit key of 1000 is written as given. The next generated key must still come out
        // above it, so key generation has to skip past keys inserted by hand.
        row.set("RESOURCEID", 1000L);
        row.set("RESOURCENAME", "restored");
        restored.addRow(row);
        DataAccess.add(restored);

        DataObject next = resourceOnly("new");
        DataAccess.add(next);
        assertTrue(next.getFirstRow("P4Test_Resource").getLong("RESOURCEID") > 1000L);
    }

    @Test
    void aFailedWriteLeavesNothingBehind() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        resource(dobj, "web01", "root");
        Row bad = new Row("P4Test_Resource");
        // RESOURCENAME is NOT NULL, so this row fails even though web01 and its account in the
        // same write are valid.
        bad.set("RESOURCENAME", null);
        dobj.addRow(bad);
        assertThrows(DataAccessException.class, () -> DataAccess.add(dobj));
        // No part of the failed add is kept: web01 and its account are absent too.
        assertTrue(DataAccess.get("P4Test_Resource", null).isEmpty());
    }

    @Test
    void writesInsideATransactionAreUndoneByItsRollback() throws Exception {
        // DataAccess calls made after begin join this transaction, so the read inside sees the row
        // before anything is committed.
        DataAccess.getTransactionManager().begin();
        try {
            DataAccess.add(resourceOnly("web01"));
            assertSame(false, DataAccess.get("P4Test_Resource", null).isEmpty());
        } finally {
            // Rollback runs in finally, so the add is undone even if the inner assertion fails.
            DataAccess.getTransactionManager().rollback();
        }
        assertTrue(DataAccess.get("P4Test_Resource", null).isEmpty());
    }

    /**
     * A DataObject holding one resource with no accounts.
     */
    private static DataObject resourceOnly(String name) throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        resource(dobj, name);
        return dobj;
    }
}
