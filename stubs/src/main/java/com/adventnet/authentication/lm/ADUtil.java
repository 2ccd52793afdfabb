// Stand-in for the maker's authentication framework: imports Active Directory users as accounts.
package com.adventnet.authentication.lm;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import javax.servlet.http.HttpServletRequest;

public class ADUtil
{
	private static final Logger LOGGER = Logger.getLogger(ADUtil.class.getName());

	public static final int ADDED = 1;
	public static final int NOT_IN_DIRECTORY = 2;
	public static final int ALREADY_EXISTS = 3;
	public static final int FAILED = 4;

	/** sAMAccountName to mail of the domain's users that have a mail address. */
	public Hashtable<String, String> getADUsersWithEmail(String domainName, String serverName, String userName, String password) throws Exception
	{
		Hashtable<String, String> users = new Hashtable<>();
		DirContext ctx = ADHandler.connect(domainName, serverName, userName, password, false);
		try
		{
			NamingEnumeration<SearchResult> results = ADHandler.search(ctx, domainName, "(&(objectClass=user)(mail=*))", new Object[0]);
			while (results.hasMore())
			{
				Attributes attrs = results.next().getAttributes();
				String name = ADHandler.firstValue(attrs, "sAMAccountName");
				String mail = ADHandler.firstValue(attrs, "mail");
				if (name != null && mail != null)
				{
					users.put(name, mail);
				}
			}
		}
		finally
		{
			ctx.close();
		}
		return users;
	}

	/**
	 * Adds the domain user with the role, looking the user up on the domain's configured server
	 * (ActiveDirectoryInfo). Returns ADDED, ALREADY_EXISTS, NOT_IN_DIRECTORY or FAILED.
	 */
	public static int checkAndAddADUser(String userName, HttpServletRequest request, String domainName, String roleName)
	{
		try
		{
			Criteria loginCriteria = new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, QueryConstants.EQUAL, false)
				.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false));
			if (DataAccess.get("AaaLogin", loginCriteria).containsTable("AaaLogin"))
			{
				return ALREADY_EXISTS;
			}
			DataObject adInfo = DataAccess.get("ActiveDirectoryInfo", new Criteria(Column.getColumn("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, QueryConstants.EQUAL, false));
			if (!adInfo.containsTable("ActiveDirectoryInfo"))
			{
				return FAILED;
			}
			Row server = adInfo.getFirstRow("ActiveDirectoryInfo");
			java.util.Properties props = new ADHandler().getADUserProperty(userName, domainName, (String) server.get("SERVERNAME"),
				(String) server.get("USERNAME"), AuthUtil.decryptString((String) server.get("PASSWORD")), false);
			if (props.isEmpty())
			{
				return NOT_IN_DIRECTORY;
			}
			DataObject dobj = DataAccess.constructDataObject();
			Row user = new Row("AaaUser");
			user.set("FIRST_NAME", props.getProperty("givenName", userName));
			user.set("LAST_NAME", props.getProperty("sn"));
			dobj.addRow(user);
			Row login = new Row("AaaLogin");
			login.set("USER_ID", user.get("USER_ID"));
			login.set("NAME", userName);
			login.set("DOMAINNAME", domainName);
			dobj.addRow(login);
			Row account = new Row("AaaAccount");
			account.set("LOGIN_ID", login.get("LOGIN_ID"));
			account.set("SERVICE_ID", AuthUtil.getServiceId("System"));
			account.set("ACCOUNTPROFILE_ID", AuthUtil.getAccountProfileId("Profile 1"));
			dobj.addRow(account);
			Row role = new Row("AaaAuthorizedRole");
			role.set("ACCOUNT_ID", account.get("ACCOUNT_ID"));
			role.set("ROLE_ID", AuthUtil.getRoleId(roleName));
			dobj.addRow(role);
			String mail = props.getProperty("mail");
			if (mail != null)
			{
				Row contact = new Row("AaaContactInfo");
				contact.set("EMAILID", mail);
				dobj.addRow(contact);
				Row userContact = new Row("AaaUserContactInfo");
				userContact.set("USER_ID", user.get("USER_ID"));
				userContact.set("CONTACTINFO_ID", contact.get("CONTACTINFO_ID"));
				dobj.addRow(userContact);
			}
			DataAccess.add(dobj);
			return ADDED;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot import the domain user " + userName, ex);
			return FAILED;
		}
	}
}
