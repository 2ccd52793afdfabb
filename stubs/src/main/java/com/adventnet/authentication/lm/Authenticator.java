// Stand-in for the maker's authentication framework: the JAAS login module of a local sign-in.
package com.adventnet.authentication.lm;

import com.adventnet.authentication.callback.LoginCallbackHandler;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;

/**
 * Checks the login name and password against the account's AaaPassword row (salted hash, see
 * {@link AuthUtil#getEncryptedPassword(String, String, String)}). Subclasses override
 * {@link #authenticate()} for other sign-ins and call it back for the local one. On commit the
 * subject gets a {@link WritableCredential} with a new AaaAccSession id, and the thread acts as
 * that user.
 */
public class Authenticator implements LoginModule
{
	protected static Logger logger = Logger.getLogger(Authenticator.class.getName());

	private static final Map<String, Boolean> SESSION_LOGOUT_TRIGGERED = new ConcurrentHashMap<>();
	private static final Map<String, Long> SESSION_ACCESS_TIME = new ConcurrentHashMap<>();

	protected Subject subject;
	protected CallbackHandler callbackHandler;
	protected HttpServletRequest request;
	protected String loginName;
	protected String password;
	protected String serviceName = "System";
	protected String domainName;
	protected DataObject accountDO;
	private boolean succeeded;
	private WritableCredential credential;

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options)
	{
		this.subject = subject;
		this.callbackHandler = callbackHandler;
	}

	/** Sets what the sign-in is for when the module runs outside a LoginContext. */
	public void init(String loginName, String password, String serviceName, String domainName, HttpServletRequest request)
	{
		this.loginName = loginName;
		this.password = password;
		if (serviceName != null)
		{
			this.serviceName = serviceName;
		}
		this.domainName = domainName;
		this.request = request;
	}

	public boolean login() throws LoginException
	{
		if (callbackHandler == null)
		{
			throw new LoginException("No callback handler");
		}
		NameCallback nameCallback = new NameCallback("login name");
		PasswordCallback passwordCallback = new PasswordCallback("password", false);
		// asked through the handler: a LoginContext hands the module a wrapper of it
		LoginCallbackHandler.DetailsCallback details = new LoginCallbackHandler.DetailsCallback();
		try
		{
			callbackHandler.handle(new Callback[]{nameCallback, passwordCallback, details});
		}
		catch (Exception ex)
		{
			LoginException le = new LoginException(ex.getMessage());
			le.initCause(ex);
			throw le;
		}
		char[] secret = passwordCallback.getPassword();
		passwordCallback.clearPassword();
		init(nameCallback.getName(), secret == null ? null : new String(secret), details.serviceName, details.domainName, details.request);
		succeeded = authenticate();
		if (!succeeded)
		{
			throw new FailedLoginException("Invalid login name or password");
		}
		return true;
	}

	public boolean authenticate() throws LoginException
	{
		return authenticateLocally();
	}

	/** The local check of the name and password against the database. */
	public boolean authenticateLocally() throws LoginException
	{
		if (loginName == null || password == null || password.isEmpty())
		{
			throw new FailedLoginException("Invalid login name or password");
		}
		try
		{
			DataObject dobj = AuthDBUtil.validatePassword(loginName, password, serviceName, domainName);
			if (dobj == null)
			{
				throw new FailedLoginException("Invalid login name or password");
			}
			accountDO = dobj;
			return true;
		}
		catch (LoginException le)
		{
			throw le;
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Sign-in check failed for " + loginName, ex);
			LoginException le = new LoginException(ex.getMessage());
			le.initCause(ex);
			throw le;
		}
	}

	public boolean commit() throws LoginException
	{
		if (!succeeded)
		{
			return false;
		}
		try
		{
			if (accountDO == null || !accountDO.containsTable("AaaAccount"))
			{
				accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
			}
			if (!accountDO.containsTable("AaaAccount"))
			{
				throw new FailedLoginException("No account for " + loginName);
			}
			Row login = accountDO.getFirstRow("AaaLogin");
			Row account = accountDO.getFirstRow("AaaAccount");
			credential = (WritableCredential) AuthDBUtil.constructCredential((String) login.get("NAME"), serviceName, domainName);
			String host = request != null ? request.getRemoteAddr() : AuthUtil.getLocalHostName();
			credential.setHostName(host);
			if (request != null && request.getLocale() != null)
			{
				credential.setUserLocale(request.getLocale());
			}
			credential.setSessionId(AuthDBUtil.openSession((Long) account.get("ACCOUNT_ID"), host, getClass().getName()));
			if (subject != null)
			{
				subject.getPublicCredentials().add(credential);
			}
			AuthUtil.setUserCredential(credential);
			return true;
		}
		catch (LoginException le)
		{
			throw le;
		}
		catch (Exception ex)
		{
			LoginException le = new LoginException(ex.getMessage());
			le.initCause(ex);
			throw le;
		}
	}

	public boolean abort() throws LoginException
	{
		succeeded = false;
		credential = null;
		password = null;
		return true;
	}

	public boolean logout() throws LoginException
	{
		if (subject != null && credential != null)
		{
			subject.getPublicCredentials().remove(credential);
		}
		AuthUtil.flushCredentials();
		credential = null;
		return true;
	}

	public static Boolean getSessionLogoutTriggered(String ssoId)
	{
		return SESSION_LOGOUT_TRIGGERED.get(ssoId);
	}

	public static void setSessionLogoutTriggered(String ssoId, boolean triggered)
	{
		SESSION_LOGOUT_TRIGGERED.put(ssoId, triggered);
	}

	public static Long getSessionAccessTime(String ssoId)
	{
		return SESSION_ACCESS_TIME.get(ssoId);
	}

	public static void setSessionAccessTime(String ssoId, long time)
	{
		SESSION_ACCESS_TIME.put(ssoId, time);
	}
}
