/*
 * Checks that PMPAuthenticator, once PAM maps the "Authenticator" login to it, refuses both the
 * right and a wrong password of admin at the licence check, and opens no session. The schema is
 * applied and PAM set up once before all tests. Afterwards the mapping is put back. Session rows
 * of account 1 are counted before and after, to show whether a login got through.
 */
package com.adventnet.passtrix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.authentication.PAM;
import com.adventnet.authentication.callback.LoginCallbackHandler;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;

import java.lang.reflect.Proxy;

import javax.security.auth.login.LoginContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The local sign-in as the program configures it: the "Authenticator" login runs PMPAuthenticator
 * (PassTrixService records it with PersistenceHandler.updateAuthConfig, the start hands it to PAM),
 * for the first administrator of schema.sql (admin / admin).
 */
class PMPAuthenticatorTest {

	@BeforeAll
	static void configure() throws Exception {
		TestSchema.apply();
		PAM.setLoginModule("Authenticator", PMPAuthenticator.class.getName());
		PAM.init();
	}

	@AfterAll
	static void restore() {
		// PAM is configured through static calls, so the mapping is shared by the whole JVM;
		// restoring the default module keeps later test classes from running PMPAuthenticator.
		PAM.setLoginModule("Authenticator", "com.adventnet.authentication.lm.Authenticator");
	}

	/** A sign-in request from 127.0.0.1 with a session. */
	private static HttpServletRequest request() {
		// Every session method returns null, so attributes set on it are not kept. A method
		// returning a primitive would throw NullPointerException when the null is unboxed. The
		// request answers only getSession and getRemoteAddr, and gives null for everything else.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] {HttpSession.class}, (proxy, method, args) -> null);
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> "getSession".equals(method.getName()) ? session : "getRemoteAddr".equals(method.getName()) ? "127.0.0.1" : null);
	}

	private static Object sessions() throws Exception {
		return TestSchema.value("SELECT count(*) FROM AaaAccSession WHERE ACCOUNT_ID = 1");
	}

	/**
	 * Before it compares the password, the sign-in reads whether local sign-in is allowed, a
	 * setting read through the licensed edition: the right and a wrong password both stop at the
	 * licence check, and no session is opened.
	 */
	@Test
	void rightAndWrongPasswordStopAtTheLicenceBeforeTheCheck() throws Exception {
		Object before = sessions();
		for (String password : new String[] {"admin", "wrong-password"}) {
			LoginContext context = new LoginContext("Authenticator", new LoginCallbackHandler("admin", password, "System", request(), null));
			LicenceRefusal.assertRefusal(context::login);
		}
		// Equal counts mean neither attempt reached the point where a session row is written.
		assertEquals(before, sessions());
	}
}
