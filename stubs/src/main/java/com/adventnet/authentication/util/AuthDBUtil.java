// Stand-in for the maker's authentication framework: reads accounts, passwords and sessions of the Aaa tables.
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthDBUtil
{
	private static final Logger LOGGER = Logger.getLogger(AuthDBUtil.class.getName());

	/** AaaLogin joined with its AaaAccount of the named service; empty when there is none. */
	public static DataObject getAccountDO(String loginName, String serviceName) throws DataAccessException
	{
		return getAccountDO(loginName, serviceName, null);
	}

	public static DataObject getAccountDO(String loginName, String serviceName, String domainName) throws DataAccessException
	{
		SelectQuery query = accountQuery(loginName, serviceName, domainName);
		return DataAccess.get(query);
	}

	/** As getAccountDO, with the account's password row under the table alias "currentPass". */
	public static DataObject getAccountPasswordDO(String loginName, String serviceName) throws DataAccessException
	{
		return getAccountPasswordDO(loginName, serviceName, null);
	}

	public static DataObject getAccountPasswordDO(String loginName, String serviceName, String domainName) throws DataAccessException
	{
		SelectQuery query = accountQuery(loginName, serviceName, domainName);
		query.addSelectColumn(Column.getColumn("AaaAccPassword", "*"));
		query.addJoin(new Join("AaaAccount", "AaaAccPassword", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN));
		Table currentPass = new Table("AaaPassword", "currentPass");
		query.addSelectColumn(Column.getColumn("currentPass", "*"));
		query.addJoin(new Join(Table.getTable("AaaAccPassword"), currentPass,
			new Criteria(Column.getColumn("AaaAccPassword", "PASSWORD_ID"), Column.getColumn("currentPass", "PASSWORD_ID"), QueryConstants.EQUAL), Join.INNER_JOIN));
		return DataAccess.get(query);
	}

	private static SelectQuery accountQuery(String loginName, String serviceName, String domainName)
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
		query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
		query.addSelectColumn(Column.getColumn("AaaAccount", "*"));
		query.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("AaaAccount", "AaaService", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, Join.INNER_JOIN));
		Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, QueryConstants.EQUAL, false);
		if (serviceName != null)
		{
			criteria = criteria.and(new Criteria(Column.getColumn("AaaService", "NAME"), serviceName, QueryConstants.EQUAL, false));
		}
		if (domainName != null && !domainName.isEmpty() && !"-".equals(domainName))
		{
			criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false));
		}
		query.setCriteria(criteria);
		return query;
	}

	/** True when the password hashed with the row's SALT and ALGORITHM gives the row's PASSWORD. */
	static boolean matches(Row passwordRow, String password)
	{
		String stored = (String) passwordRow.get("PASSWORD");
		if (stored == null || password == null)
		{
			return false;
		}
		String hashed = AuthUtil.getEncryptedPassword(password, (String) passwordRow.get("SALT"), (String) passwordRow.get("ALGORITHM"));
		return MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8), hashed.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Checks the login's password of the given service and domain. Returns the account's data
	 * object (with its currentPass row) when it matches, null when the account or password does
	 * not.
	 */
	public static DataObject validatePassword(String loginName, String password, String serviceName, String domainName) throws DataAccessException
	{
		DataObject dobj = getAccountPasswordDO(loginName, serviceName, domainName);
		if (!dobj.containsTable("currentPass"))
		{
			return null;
		}
		Iterator<?> rows = dobj.getRows("currentPass");
		while (rows.hasNext())
		{
			if (matches((Row) rows.next(), password))
			{
				return dobj;
			}
		}
		return null;
	}

	/** The credential of the named account, read from the database, with its role names. */
	public static Credential constructCredential(String loginName, String serviceName, String domainName) throws Exception
	{
		DataObject dobj = getAccountDO(loginName, serviceName, domainName);
		if (!dobj.containsTable("AaaAccount"))
		{
			throw new Exception("No account " + loginName + " for service " + serviceName);
		}
		Row login = dobj.getFirstRow("AaaLogin");
		Row account = dobj.getFirstRow("AaaAccount");
		WritableCredential credential = new WritableCredential();
		credential.setLoginName((String) login.get("NAME"));
		credential.setUserId((Long) login.get("USER_ID"));
		credential.setAccountId((Long) account.get("ACCOUNT_ID"));
		credential.setServiceName(serviceName);
		credential.setDomainName(domainName != null ? domainName : (String) login.get("DOMAINNAME"));
		credential.setRoles(getRoleNames((Long) account.get("ACCOUNT_ID")));
		return credential;
	}

	static List<String> getRoleNames(Long accountId) throws DataAccessException
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
		query.addSelectColumn(Column.getColumn("AaaAuthorizedRole", "*"));
		query.addSelectColumn(Column.getColumn("AaaRole", "*"));
		query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), accountId, QueryConstants.EQUAL));
		DataObject dobj = DataAccess.get(query);
		List<String> roles = new ArrayList<>();
		if (dobj.containsTable("AaaRole"))
		{
			Iterator<?> rows = dobj.getRows("AaaRole");
			while (rows.hasNext())
			{
				roles.add((String) ((Row) rows.next()).get("NAME"));
			}
		}
		return roles;
	}

	/** Opens an ACTIVE AaaAccSession row for the account and returns its SESSION_ID. */
	public static Long openSession(Long accountId, String userHost, String authenticator) throws DataAccessException
	{
		DataObject dobj = DataAccess.constructDataObject();
		Row session = new Row("AaaAccSession");
		session.set("ACCOUNT_ID", accountId);
		session.set("USER_HOST", userHost);
		session.set("APPLICATION_HOST", AuthUtil.getLocalHostName());
		session.set("AUTHENTICATOR", authenticator);
		session.set("OPENTIME", System.currentTimeMillis());
		session.set("STATUS", "ACTIVE");
		dobj.addRow(session);
		DataAccess.add(dobj);
		return (Long) session.get("SESSION_ID");
	}

	/** The AaaAccSession ids tied to the single sign-on id. */
	public static List getSessionIds(String ssoId)
	{
		List<Object> ids = new ArrayList<>();
		try
		{
			DataObject dobj = DataAccess.get("AaaAccHttpSession", new Criteria(Column.getColumn("AaaAccHttpSession", "SSO_ID"), ssoId, QueryConstants.EQUAL));
			if (dobj.containsTable("AaaAccHttpSession"))
			{
				Iterator<?> rows = dobj.getRows("AaaAccHttpSession");
				while (rows.hasNext())
				{
					ids.add(((Row) rows.next()).get("SESSION_ID"));
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the sessions of a sign-on", ex);
		}
		return ids;
	}

	/** Closes the sessions of the single sign-on id and forgets the id. */
	public static void removeSession(String ssoId) throws DataAccessException
	{
		if (ssoId == null)
		{
			return;
		}
		List ids = getSessionIds(ssoId);
		if (!ids.isEmpty())
		{
			UpdateQuery close = new UpdateQueryImpl("AaaAccSession");
			close.setCriteria(new Criteria(Column.getColumn("AaaAccSession", "SESSION_ID"), ids.toArray(), QueryConstants.IN));
			close.setUpdateColumn("STATUS", "CLOSED");
			close.setUpdateColumn("CLOSETIME", System.currentTimeMillis());
			DataAccess.update(close);
		}
		DataAccess.delete(new Criteria(Column.getColumn("AaaAccHttpSession", "SSO_ID"), ssoId, QueryConstants.EQUAL));
	}
}
