/*
 * Checks how Criteria turn into parameterised SQL through SQLBuffer, how they test in-memory rows,
 * and their text form. The expected SQL shows identifiers lower-cased and double-quoted, with
 * every value bound as a ? parameter in order.
 */
package com.adventnet.ds.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CriteriaSQLTest {

    private static SQLBuffer sql(Criteria c) throws QueryConstructionException {
        return new SQLBuffer(false).criteria(c);
    }

    @Test
    void likeTurnsTheStarWildcardIntoPercentAndEscapesTheOthers() throws Exception {
        // The trailing false makes the comparison case-insensitive, hence ILIKE and the text cast.
        SQLBuffer b = sql(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), "*web_1*", QueryConstants.LIKE, false));
        assertEquals("(\"ptrx_resource\".\"resourcename\"::text ILIKE ?)", b.getSQL());
        // *web_1* becomes %web\_1%: stars turn into percent signs, and the underscore, itself a
        // LIKE wildcard, is escaped.
        assertEquals(Arrays.asList("%web\\_1%"), b.getParams());
    }

    @Test
    void nullAndEmptyInAndNegationGiveTheirOwnSQL() throws Exception {
        Column c = Column.getColumn("T", "C");
        // null with NOT_EQUAL gives IS NOT NULL, an empty IN gives the always-false 1 = 0 with no
        // parameter, and negate prefixes NOT. A primitive long[] binds as 1L and 2L.
        Criteria criteria = new Criteria(c, null, QueryConstants.NOT_EQUAL)
                .and(new Criteria(c, new Long[0], QueryConstants.IN))
                .or(new Criteria(c, new long[] {1L, 2L}, QueryConstants.IN).negate());
        SQLBuffer b = sql(criteria);
        assertEquals("(((\"t\".\"c\" IS NOT NULL) AND (1 = 0)) OR NOT (\"t\".\"c\" IN (?, ?)))", b.getSQL());
        assertEquals(Arrays.asList(1L, 2L), b.getParams());
    }

    @Test
    void betweenNeedsTwoValues() {
        Criteria c = new Criteria(Column.getColumn("T", "C"), new Long[] {1L}, QueryConstants.BETWEEN);
        try {
            // The criteria is built without complaint; the one-value BETWEEN fails only when SQL
            // is made from it.
            sql(c);
            throw new AssertionError("no exception");
        } catch (QueryConstructionException expected) {
            assertTrue(expected.getMessage().contains("BETWEEN"));
        }
    }

    @Test
    void criteriaTestsRowsInMemoryAsTheDatabaseWould() {
        Row row = new Row("P4NoSuchTable");
        row.set("NAME", "Web Server");
        row.set("PORT", 8080L);
        // Case-insensitive, so web* matches Web Server; the next line, case-sensitive, does not.
        assertTrue(new Criteria(Column.getColumn("P4NoSuchTable", "NAME"), "web*", QueryConstants.LIKE, false).matches(row));
        assertFalse(new Criteria(Column.getColumn("P4NoSuchTable", "NAME"), "web*", QueryConstants.LIKE).matches(row));
        assertTrue(new Criteria(Column.getColumn("P4NoSuchTable", "PORT"), "8000", QueryConstants.GREATER_THAN).matches(row));
        assertTrue(new Criteria(Column.getColumn("P4NoSuchTable", "PORT"), new Long[] {1L, 8080L}, QueryConstants.IN).matches(row));
    }

    @Test
    void textOfACriteriaQuotesStringsAsTheCallersCompareIt() {
        // toString keeps table and column in their own case and puts strings in single quotes, as
        // the check below expects.
        Criteria c = new Criteria(Column.getColumn("AaaUser", "DESCRIPTION"), "BYEPASSOVERALLCRITERIA", QueryConstants.NOT_EQUAL);
        assertTrue(c.and(new Criteria(Column.getColumn("AaaUser", "USER_ID"), 5L, QueryConstants.EQUAL)).toString()
                .contains("AaaUser.DESCRIPTION != 'BYEPASSOVERALLCRITERIA'"));
    }
}
