/*
 * Before all tests, applies the schema, registers the Authenticator login module, clears leftovers
 * and inserts one login, account, password and link, all under the fixed id 9700001. After all
 * tests, deletes them and flushes cached credentials. Each sign-in creates a new LoginContext
 * after PAM.init, with a handler carrying the login name, the typed password and the System
 * service. Tests then check the credential it yields or the FailedLoginException it throws.
 */
package com.adventnet.authentication.lm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.PAM;
import com.adventnet.authentication.callback.LoginCallbackHandler;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.TestSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A local sign-in through JAAS ("Authenticator") against Aaa rows this test adds to the tables of schema.sql. */
class AuthenticatorTest
{
	private static final String LOGIN = "h7test_user";
	/**
	 * Same value as the fixed 9700001 ids of the inserted rows, so one number finds everything
	 * this test adds.
	 */
	private static final long USER_ID = 9_700_001L;

	@BeforeAll
	static void addAccount() throws Exception
	{
		RelationalAPI api = RelationalAPI.getInstance();
		TestSchema.apply();
		// the module of this login; the program's start names PMPAuthenticator instead
		PAM.setLoginModule("Authenticator", Authenticator.class.getName());
		// Deletes rows an interrupted earlier run may have left, so the fixed-id inserts below do
		// not hit duplicate keys.
		removeAccount();
		String salt = "h7SaltValue0001";
		try (Connection conn = api.getConnection())
		{
			exec(conn, "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME, DOMAINNAME) VALUES (9700001, ?, ?, NULL)", USER_ID, LOGIN);
			// Ties the account to the service named System, the name the callback handlers pass.
			// LIMIT 1 keeps it to one row, and no row is added if no such service exists.
			exec(conn, "INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID, SERVICE_ID) SELECT 9700001, 9700001, SERVICE_ID FROM AaaService WHERE NAME = 'System' LIMIT 1");
			// Stores AuthUtil's SHA-512 encoding of Right#Pass1 with the salt, which the
			// successful sign-in then has to match.
			exec(conn, "INSERT INTO AaaPassword (PASSWORD_ID, PASSWORD, SALT, ALGORITHM) VALUES (9700001, ?, ?, 'SHA-512')",
				AuthUtil.getEncryptedPassword("Right#Pass1", salt, "SHA-512"), salt);
			exec(conn, "INSERT INTO AaaAccPassword (ACCOUNT_ID, PASSWORD_ID) VALUES (9700001, 9700001)");
		}
	}

	private static void exec(Connection conn, String sql, Object... values) throws Exception
	{
		try (PreparedStatement ps = conn.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	@AfterAll
	static void removeAccount() throws Exception
	{
		try (Connection conn = RelationalAPI.getInstance().getConnection())
		{
			// Children first: sessions and the password link go before the password, account and
			// login rows they refer to.
			exec(conn, "DELETE FROM AaaAccSession WHERE ACCOUNT_ID = 9700001");
			exec(conn, "DELETE FROM AaaAccPassword WHERE ACCOUNT_ID = 9700001");
			exec(conn, "DELETE FROM AaaPassword WHERE PASSWORD_ID = 9700001");
			exec(conn, "DELETE FROM AaaAccount WHERE ACCOUNT_ID = 9700001");
			exec(conn, "DELETE FROM AaaLogin WHERE LOGIN_ID = 9700001");
		}
		AuthUtil.flushCredentials();
	}

	private static LoginContext login(String password) throws Exception
	{
		PAM.init();
		return new LoginContext("Authenticator", new LoginCallbackHandler(LOGIN, password, "System", null, null));
	}

	@Test
	void rightPasswordSignsInAndTheThreadActsAsTheUser() throws Exception
	{
		LoginContext context = login("Right#Pass1");
		context.login();
		// Takes the first public credential and casts it; any other type there ends the test with
		// ClassCastException.
		WritableCredential credential = (WritableCredential) context.getSubject().getPublicCredentials().iterator().next();
		assertEquals(Long.valueOf(USER_ID), credential.getUserId());
		assertEquals(Long.valueOf(9700001L), credential.getAccountId());
		assertTrue(credential.getSessionId() != null);
		// Besides filling the Subject, sign-in also sets the thread's credential, which AuthUtil
		// reads back here.
		assertEquals(Long.valueOf(USER_ID), AuthUtil.getUserCredential().getUserId());
	}

	/** The local check PMPAuthenticator hands on to: a wrong password, another case, or an unknown user. */
	@Test
	void wrongPasswordOrUnknownUserIsRefused() throws Exception
	{
		assertThrows(FailedLoginException.class, () -> login("Wrong#Pass1").login());
		// The same letters in another case are refused, so the password comparison is
		// case-sensitive.
		assertThrows(FailedLoginException.class, () -> login("right#pass1").login());
		PAM.init();
		LoginContext context = new LoginContext("Authenticator", new LoginCallbackHandler("h7test_nobody", "Right#Pass1", "System", null, null));
		assertThrows(FailedLoginException.class, context::login);
	}
}
