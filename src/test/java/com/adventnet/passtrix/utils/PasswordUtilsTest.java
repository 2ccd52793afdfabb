package com.adventnet.passtrix.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.TestSchema;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A user's favourite passwords in Ptrx_FavouritePasswords of the local PostgreSQL with schema.sql;
 * the rows use account and user ids of their own (negative, so no other row matches).
 */
class PasswordUtilsTest {

    private static final long ACCOUNT_ID = -4905001L;
    private static final long USER_ID = -4905002L;

    @BeforeAll
    static void applySchema() throws Exception {
        TestSchema.apply();
    }

    @AfterEach
    void clean() throws Exception {
        TestSchema.update("DELETE FROM ptrx_favouritepasswords WHERE userid = ?", USER_ID);
    }

    @Test
    void removingAFavouriteReportsSuccess() throws Exception {
        TestSchema.update("INSERT INTO ptrx_favouritepasswords (accountid, userid) VALUES (?, ?)", ACCOUNT_ID, USER_ID);

        assertTrue(PasswordUtils.removeFavouritePassword(ACCOUNT_ID, USER_ID));
        assertFalse(PasswordUtils.isFavouritePassword(ACCOUNT_ID, USER_ID));
    }
}
