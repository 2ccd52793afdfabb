/*
 * Builds, without running them, the select queries behind an organization list and two views of
 * the users and user groups who can reach one organization. The organization list is a union of
 * two branches over Ptrx_OrganizationDetails, wrapped in a derived table, with a server URL that
 * getServerURL reads from configuration or builds from the local host and port. The user query
 * narrows its rows with criteria from OrganizationUserUtil and may set a level in PMPThreadLocal
 * first. The user-group query filters on group ids from OrganizationUserUtil. Each public method
 * logs and returns null when any step throws, so callers must check for null.
 */
package com.adventnet.passtrix.entity.organization;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrganizationListQuery 
{
	private static final Logger LOGGER = Logger.getLogger(OrganizationListQuery.class.getName());
	
	/**
	 * Unions a branch that joins each organization to its manager's user and login rows with a
	 * branch for MSP organizations. It wraps the union as the derived table OrgDetails and
	 * re-selects all 15 columns by alias, so callers can use the result as one flat table.
	 */
	public static SelectQuery getOrganizationListViewSQLQuery()
	{
		try
		{
			//Query for client organizations
			SelectQuery clientOrgQuery = new SelectQueryImpl(new Table("Ptrx_OrganizationDetails","Ptrx_OrganizationDetails"));  
			// Left joins keep an organization whose MANAGERID matches no user; such rows carry
			// null name columns.
			clientOrgQuery.addJoin(new Join(new Table("Ptrx_OrganizationDetails","Ptrx_OrganizationDetails"), new Table("AaaUser","AaaUser"), new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "MANAGERID"), Column.getColumn("AaaUser", "USER_ID"), QueryConstants.EQUAL), Join.LEFT_JOIN));
			clientOrgQuery.addJoin(new Join(new Table("Ptrx_OrganizationDetails","Ptrx_OrganizationDetails"), new Table("AaaLogin","AaaLogin"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), QueryConstants.EQUAL), Join.LEFT_JOIN));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID", "ORGANIZATIONID"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONNAME", "ORGANIZATIONNAME"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "LOGINURL", "LOGINURL"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "MANAGERID", "MANAGERID"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "DEPT", "DEPT"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "LOCATION", "LOCATION"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "CITY", "CITY"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "STATE", "STATE"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "COUNTRY", "COUNTRY"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ZIPCODE", "ZIPCODE"));
			clientOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGTYPE", "ORGTYPE"));
			clientOrgQuery.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLE_NAME"));
			clientOrgQuery.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LAST_NAME"));
			clientOrgQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
			// The server URL is looked up once per call and embedded as a constant through
			// DUMMY_COL. The same Column object is added to the MSP branch as well, so both
			// branches carry the same value.
			Column serverUrlColumn = Column.createFunction("DUMMY_COL", new Object[]{getServerURL()});
			serverUrlColumn.setDataType("CHAR");
			serverUrlColumn.setColumnAlias("SERVER_URL");
			clientOrgQuery.addSelectColumn(serverUrlColumn);

			//Query for MSP organizations
			SelectQuery mspOrgQuery = new SelectQueryImpl(new Table("Ptrx_OrganizationDetails","Ptrx_OrganizationDetails"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID", "ORGANIZATIONID"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONNAME", "ORGANIZATIONNAME"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "LOGINURL", "LOGINURL"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "MANAGERID", "MANAGERID"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "DEPT", "DEPT"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "LOCATION", "LOCATION"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "CITY", "CITY"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "STATE", "STATE"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "COUNTRY", "COUNTRY"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ZIPCODE", "ZIPCODE"));
			mspOrgQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGTYPE", "ORGTYPE"));
			Column dummyMiddleNameCol = Column.createFunction("DUMMY_COL", new Object[]{""});
			dummyMiddleNameCol.setDataType("CHAR");
			dummyMiddleNameCol.setColumnAlias("MIDDLE_NAME");
			mspOrgQuery.addSelectColumn(dummyMiddleNameCol);
			Column dummyLastNameCol = Column.createFunction("DUMMY_COL", new Object[]{""});
			dummyLastNameCol.setDataType("CHAR");
			dummyLastNameCol.setColumnAlias("LAST_NAME");
			mspOrgQuery.addSelectColumn(dummyLastNameCol);
			Column dummyNameCol = Column.createFunction("DUMMY_COL", new Object[]{""});
			dummyNameCol.setDataType("CHAR");
			dummyNameCol.setColumnAlias("MIDDLE_NAME");
			mspOrgQuery.addSelectColumn(dummyNameCol);
			mspOrgQuery.addSelectColumn(serverUrlColumn);
			// The criteria compares MANAGERID with null, unlike the client branch, which has no
			// criteria.
			mspOrgQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "MANAGERID"), null, QueryConstants.EQUAL));

			UnionQuery unionQuery=new UnionQueryImpl(clientOrgQuery, mspOrgQuery, false);

			String derivedTableName = "OrgDetails";
			// The outer select refers to the union's columns through the OrgDetails alias. SQL
			// takes a union's column names from its first branch, so these names follow the client
			// branch's aliases.
			SelectQuery finalQuery=new SelectQueryImpl(new DerivedTable(derivedTableName,unionQuery));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ORGANIZATIONID", "ORGANIZATIONID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ORGANIZATIONNAME", "ORGANIZATIONNAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGINURL", "LOGINURL"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "MANAGERID", "MANAGERID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DEPT", "DEPT"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOCATION", "LOCATION"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "CITY", "CITY"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "STATE", "STATE"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "COUNTRY", "COUNTRY"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ZIPCODE", "ZIPCODE"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ORGTYPE", "ORGTYPE"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "MIDDLE_NAME", "MIDDLE_NAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LAST_NAME", "LAST_NAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "NAME", "NAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "SERVER_URL", "SERVER_URL"));

			return finalQuery;
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.SEVERE,"Exception occurred at getOrganizationListViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}

	/**
	 * Reads the ACCESSURL configuration value and falls back to an https URL built from the local
	 * host name and server port. It makes sure the result ends in a slash and returns it escaped
	 * for use inside a SQL literal.
	 */
	private static String getServerURL() throws Exception
	{
		String serverURL = "";
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", "CONFKEY", "ACCESSURL");
		// When no configuration row exists, serverURL stays empty, and the fallback below takes
		// over. A row whose CONFVALUE is null or empty also takes the fallback.
		if(dataObj.containsTable("Ptrx_Configuration"))
		{
			Row row = dataObj.getRow("Ptrx_Configuration");
			serverURL = (String) row.get("CONFVALUE");
		}

		if(serverURL == null || serverURL.isEmpty())
		{
			String serverName = AuthUtil.getLocalHostName();
			String serverPort = ClientUtil.getServerPort();
			serverURL = "https://"+serverName+":"+serverPort+"/";
		}

		if(!serverURL.endsWith("/"))
		{
			serverURL = serverURL +"/";
		}
		// Escaping comes last, after the slash is added, because the string is placed into the
		// query as a literal rather than as a bound parameter.
		return ClientUtil.checkAndEscapeSQLValueString(serverURL);
	}

	/**
	 * Selects the distinct users matched by OrganizationUserUtil's managed-user criteria for
	 * orgId, with each user's role name translated into languageId. Only the view name
	 * "UsersWithUserLevelOrganizationAccess" changes how the query is built.
	 */
	public static SelectQuery getUsersWithOrganizationAccessViewSQLQuery(String viewName, Long languageId, Long orgId)
	{
		try
		{
			//Query for fetching MSP users configured for this organization
			SelectQuery finalQuery = new SelectQueryImpl(new Table("AaaUser", "AaaUser"));
			// Every join is inner, so a user is listed only with a login, user details, an
			// account, an authorized role, a role name mapped in Ptrx_LanguageMapping and contact
			// info. A user missing any of these drops out.
			finalQuery.addJoin(new Join(new Table("AaaUser", "AaaUser"),new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"),QueryConstants.EQUAL),Join.INNER_JOIN));
			finalQuery.addJoin(new Join(new Table("AaaUser", "AaaUser"),new Table("Ptrx_UserDetails", "Ptrx_UserDetails"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_UserDetails", "USERID"),QueryConstants.EQUAL),Join.INNER_JOIN));
			finalQuery.addJoin(new Join(new Table("AaaUser", "AaaUser"),new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"),QueryConstants.EQUAL),Join.INNER_JOIN));
			finalQuery.addJoin(new Join(new Table("AaaUser", "AaaUser"),new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"),QueryConstants.EQUAL),Join.INNER_JOIN));
			finalQuery.addJoin(new Join(new Table("AaaUser", "AaaUser"),new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"),QueryConstants.EQUAL),Join.INNER_JOIN));
			// Role names are matched to BASELANGUAGE. Together with the LANGUAGEID criteria below,
			// this picks the translated display name for the requested language.
			finalQuery.addJoin(new Join(new Table("AaaUser", "AaaUser"),new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"),QueryConstants.EQUAL),Join.INNER_JOIN));
			finalQuery.addJoin(new Join(new Table("AaaUser", "AaaUser"),new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"),QueryConstants.EQUAL),Join.INNER_JOIN));
			finalQuery.addJoin(new Join(new Table("AaaUser", "AaaUser"),new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"),QueryConstants.EQUAL),Join.INNER_JOIN));
			// The joins can repeat a user, for example once per contact-info row. Distinct drops
			// rows that repeat every selected column.
			finalQuery.setDistinct(true);
			finalQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRST_NAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLE_NAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LAST_NAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaUser", "DESCRIPTION", "DESCRIPTION"));
			finalQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USER_ID"));
			finalQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "NAME", "ROLENAME"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLEDISPLAYNAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME", "DOMAINNAME"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "DEPT", "DEPT"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "LOCATION", "LOCATION"));
			finalQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAILID"));
			finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, QueryConstants.EQUAL));
			
			// The language criteria is read back so the managed-user criteria can be ANDed onto it
			// rather than replace it.
			Criteria existingCriteria = finalQuery.getCriteria();
			if("UsersWithUserLevelOrganizationAccess".equals(viewName)) 
			{
				// The thread-local level is set before getManagedMSPUsersSubQueryCriteria is
				// called, so anything reading it during that call sees USER. For other view names
				// nothing is set here, and whatever the thread already holds stays in place.
				PMPThreadLocal.setMspManagerQueryLevel(MSPConstants.MSPManagerQueryLevel.USER);
			}
			finalQuery.setCriteria(existingCriteria.and(OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId)));		
			return finalQuery;
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.SEVERE,"Exception occurred at getUsersWithOrganizationAccessViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns the distinct user groups whose ids are keys of
	 * OrganizationUserUtil.getManagedMSPUserGroups(orgId, true). The group names in that map's
	 * values are not used here.
	 */
	public static SelectQuery getUserGroupsWithOrganizationAccessSQLQuery(Long orgId)
	{
		try
		{
			SelectQuery finalQuery = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
			finalQuery.setDistinct(true);
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID", "USER_GROUPID"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GROUPNAME"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC", "GROUPDESC"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPORIGINTYPE", "GROUPORIGINTYPE"));
			
			Map<Long,String> managedMSPUserGroupMap = OrganizationUserUtil.getManagedMSPUserGroups(orgId, true);
			// The default array keeps the IN list from being empty. When the map is null or empty,
			// only a group whose id is 0 could match.
			Long[] managedMSPUserGroupIdArr = new Long[]{0L};
			if(managedMSPUserGroupMap!=null && !managedMSPUserGroupMap.isEmpty())
			{
				// Only the map's keys, the group ids, go into the IN criteria.
				managedMSPUserGroupIdArr = managedMSPUserGroupMap.keySet().toArray(new Long[0]);
			}
			finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), managedMSPUserGroupIdArr, QueryConstants.IN));
			return finalQuery;
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.SEVERE,"Exception occurred at getUserGroupsWithOrganizationAccessSQLQuery(): ", exception.getMessage());
		}
		return null;
	}
}
