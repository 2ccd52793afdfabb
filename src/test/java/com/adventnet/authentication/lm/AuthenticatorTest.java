package com.adventnet.authentication.lm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.PAM;
import com.adventnet.authentication.callback.LoginCallbackHandler;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A local sign-in through JAAS ("Authenticator") against Aaa rows this test adds. */
class AuthenticatorTest
{
	private static final String LOGIN = "h7test_user";
	private static final long USER_ID = 9_700_001L;

	@BeforeAll
	static void addAccount() throws Exception
	{
		RelationalAPI api = RelationalAPI.getInstance();
		api.execute("CREATE TABLE IF NOT EXISTS AaaService (SERVICE_ID BIGSERIAL PRIMARY KEY, NAME VARCHAR(100))");
		api.execute("CREATE TABLE IF NOT EXISTS AaaLogin (LOGIN_ID BIGSERIAL PRIMARY KEY, USER_ID BIGINT, NAME VARCHAR(100), DOMAINNAME VARCHAR(100))");
		api.execute("CREATE TABLE IF NOT EXISTS AaaAccount (ACCOUNT_ID BIGSERIAL PRIMARY KEY, LOGIN_ID BIGINT, SERVICE_ID BIGINT, ACCOUNTPROFILE_ID BIGINT)");
		api.execute("CREATE TABLE IF NOT EXISTS AaaPassword (PASSWORD_ID BIGSERIAL PRIMARY KEY, PASSWORD VARCHAR(200), SALT VARCHAR(100), ALGORITHM VARCHAR(20), PASSWDPROFILE_ID BIGINT)");
		api.execute("CREATE TABLE IF NOT EXISTS AaaAccPassword (ACCOUNT_ID BIGINT, PASSWORD_ID BIGINT)");
		api.execute("CREATE TABLE IF NOT EXISTS AaaRole (ROLE_ID BIGSERIAL PRIMARY KEY, NAME VARCHAR(100))");
		api.execute("CREATE TABLE IF NOT EXISTS AaaAuthorizedRole (ACCOUNT_ID BIGINT, ROLE_ID BIGINT)");
		api.execute("CREATE TABLE IF NOT EXISTS AaaAccSession (SESSION_ID BIGSERIAL PRIMARY KEY, ACCOUNT_ID BIGINT, USER_HOST VARCHAR(100), APPLICATION_HOST VARCHAR(200), "
			+ "AUTHENTICATOR VARCHAR(200), OPENTIME BIGINT, CLOSETIME BIGINT, STATUS VARCHAR(20))");
		MetaDataUtil.clearCache();
		removeAccount();
		String salt = "h7SaltValue0001";
		try (Connection conn = api.getConnection())
		{
			exec(conn, "INSERT INTO AaaService (SERVICE_ID, NAME) SELECT 9700001, 'System' WHERE NOT EXISTS (SELECT 1 FROM AaaService WHERE NAME = 'System')");
			exec(conn, "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME, DOMAINNAME) VALUES (9700001, ?, ?, NULL)", USER_ID, LOGIN);
			exec(conn, "INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID, SERVICE_ID) SELECT 9700001, 9700001, SERVICE_ID FROM AaaService WHERE NAME = 'System' LIMIT 1");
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
			exec(conn, "DELETE FROM AaaAccSession WHERE ACCOUNT_ID = 9700001");
			exec(conn, "DELETE FROM AaaAccPassword WHERE ACCOUNT_ID = 9700001");
			exec(conn, "DELETE FROM AaaPassword WHERE PASSWORD_ID = 9700001");
			exec(conn, "DELETE FROM AaaAccount WHERE ACCOUNT_ID = 9700001");
			exec(conn, "DELETE FROM AaaLogin WHERE LOGIN_ID = 9700001");
			exec(conn, "DELETE FROM AaaService WHERE SERVICE_ID = 9700001");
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
		WritableCredential credential = (WritableCredential) context.getSubject().getPublicCredentials().iterator().next();
		assertEquals(Long.valueOf(USER_ID), credential.getUserId());
		assertEquals(Long.valueOf(9700001L), credential.getAccountId());
		assertTrue(credential.getSessionId() != null);
		assertEquals(Long.valueOf(USER_ID), AuthUtil.getUserCredential().getUserId());
	}

	@Test
	void wrongPasswordIsRefused() throws Exception
	{
		assertThrows(FailedLoginException.class, () -> login("Wrong#Pass1").login());
		assertThrows(FailedLoginException.class, () -> login("right#pass1").login());
	}

	@Test
	void unknownUserIsRefused() throws Exception
	{
		PAM.init();
		LoginContext context = new LoginContext("Authenticator", new LoginCallbackHandler("h7test_nobody", "Right#Pass1", "System", null, null));
		assertThrows(FailedLoginException.class, context::login);
	}
}
