package com.adventnet.passtrix;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.SettingsReplicationUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for personal categories and their icons, for Ptrx_Configuration settings with
 * their audit entries, and for per-account reset flags.
 */
public class PMPUtils
{
	private static Logger log = Logger.getLogger(PMPUtils.class.getName());

	/**
	 * Returns the user's personal categories keyed by UDFACCOUNTID, sorted by id because the map
	 * is a TreeMap. Rows with a null name or an id of zero or less are skipped. On any failure it
	 * returns null, not an empty map.
	 */
	public static Map<Long, String> getPersonalCategories(long userId)
	{
		try
		{
			Table baseTable = new Table("Ptrx_UDFAccounts");
			SelectQuery query = new SelectQueryImpl(baseTable);
			String[] confJoinCol1 = {"USERID"};
			String[] confJoinCol2 = {"USER_ID"};
			Column confColumn = new Column("Ptrx_UDFAccounts", "*");
			query.addSelectColumn(confColumn);
			query.addSelectColumn(new Column("AaaLogin", "USER_ID"));
			Join resourceConfJoin = new Join("Ptrx_UDFAccounts", "AaaLogin", confJoinCol1, confJoinCol2, Join.INNER_JOIN);
			query.addJoin(resourceConfJoin);
			Column col = new Column("AaaLogin", "USER_ID");
			Criteria crit = new Criteria(col, userId, QueryConstants.EQUAL);
			query.setCriteria(crit);
			DataObject groupDO = PersistenceHandler.persistence.get(query);
			Iterator<Row> it = groupDO.getRows("Ptrx_UDFAccounts");
			Map<Long, String> ch = new TreeMap<Long, String>();
			while(it.hasNext())
			{
				Row rw = it.next();
				Long accId = (Long)rw.get("UDFACCOUNTID");
				String accName = (String)rw.get("ACCNAME");
				if(accName != null && accId > 0)
					ch.put(accId,accName);
			}
			return ch;
		}
		catch(Exception e)
		{
			log.log(Level.SEVERE,e.getMessage(),e);
		}
		return null;
	}

	/**
	 * Returns an empty map both when the user has no icons and when the lookup fails.
	 */
	public static HashMap<Long, String> getPersonalCategoryIcons(long userId)
	{
		HashMap<Long, String> categoryIcon = new HashMap<Long,String>();
		try
		{
			Criteria cr = new Criteria(new Column("Ptrx_UDFAccountIconDetails","USERID"),userId,QueryConstants.EQUAL);
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccountIconDetails",cr);
			if(dObj.containsTable("Ptrx_UDFAccountIconDetails"))
			{
				Iterator itr = dObj.getRows("Ptrx_UDFAccountIconDetails");
				while (itr.hasNext())
				{
					Row r = (Row) itr.next();
					categoryIcon.put((Long)r.get("UDFACCOUNTID"), (String)r.get("ICON"));
				}
			}
		}
		catch (Exception e)
		{
			log.log(Level.INFO,"Exception occured in PMPUtils.getPersonalCategoryIcons : "+e.getMessage(),e);
		}
		return categoryIcon;
	}

	/**
	 * The criteria match both the category id and the owner, so a caller cannot rename a category
	 * owned by another user. The method still returns true when no row matched.
	 */
	public static boolean updateCategory(Long catId,Long userId,String name,String icon)  {
		try{
			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_UDFAccounts");
			Criteria cri = new Criteria(new Column("Ptrx_UDFAccounts","UDFACCOUNTID"),catId,QueryConstants.EQUAL);
			cri = cri.and(new Column("Ptrx_UDFAccounts","USERID"),userId,QueryConstants.EQUAL);
			query.setUpdateColumn("ACCNAME", name);
			query.setCriteria(cri);
			PersistenceHandler.persistence.update(query);
			// A null icon leaves the stored icon untouched.
			if(icon == null)
			return true;
			return updateCategoryIcon(catId, userId, icon);
		}catch(Exception e){return false;}
	}

	/**
	 * Updates the user's icon row, or inserts one if none exists. Only the update path records the
	 * previous ICON value, so the insert path deletes no file.
	 */
	public static boolean updateCategoryIcon(Long catId,Long userId,String icon)
	{
		String iconEntry = null;
		try
		{
			Criteria cri = new Criteria(new Column("Ptrx_UDFAccountIconDetails","UDFACCOUNTID"),catId,QueryConstants.EQUAL);
			cri = cri.and(new Column("Ptrx_UDFAccountIconDetails","USERID"),userId,QueryConstants.EQUAL);
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_UDFAccountIconDetails", cri);
			if(dobj.containsTable("Ptrx_UDFAccountIconDetails"))
			{
				Row row = dobj.getFirstRow("Ptrx_UDFAccountIconDetails");
				iconEntry = (String) row.get("ICON");
				row.set("ICON", icon);
				dobj.updateRow(row);
			}
			else
			{
				Row row = new Row("Ptrx_UDFAccountIconDetails");
				row.set("UDFACCOUNTID", catId);
				row.set("USERID", userId);
				row.set("ICON", icon);
				dobj.addRow(row);
			}
			PersistenceHandler.persistence.update(dobj);
		}
		catch(Exception e){return false;}
		// The old icon file is removed only after the database write has succeeded. A failed write
		// returns false before this point and leaves the old file in place.
		deletePersonalCategoryIcon(iconEntry);
		return true;
	}

	/**
	 * The stored entry is a web path. Only the text after "/personal/" is used, and it is resolved
	 * under the personal imports folder. "/personal/" is 10 characters long, so
	 * ".../imports/personal/a.png" resolves to "a.png".
	 */
	public static void deletePersonalCategoryIcon(String iconEntry)
	{
		try
		{
			if(iconEntry != null)
			{
				String home = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "imports" + File.separator + "personal";
				File file = new File(home + File.separator + iconEntry.substring(iconEntry.indexOf("/personal/")+10));
				if(file.exists())
				{
					// When the path check refuses the file, the attempt is audited and the
					// exception is caught below. Nothing is deleted, and the caller sees no error.
					if(!PMPCodeViolationCheck.isFileAccessAllowed(home, file.getPath(), false))
					{
						String userName = PasstrixliteUtil.getLoginName();
						String ipAddress = ClientUtil.getRemoteHost(AuthUtil.getUserCredential().getHostName());
						PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting Personal Category Icon " + file.getPath());
						throw new Exception("Tried to access unauthorized files while deleting Personal Category Icon " + file.getPath());
					}
					file.delete();
				}
			}
		}
		catch(Exception ex)
		{
			log.log(Level.INFO,"Exception occured in PMPUtils.deletePersonalCategoryIcon : "+ex.getMessage());
			log.log(Level.FINEST,"Exception occured in PMPUtils.deletePersonalCategoryIcon : "+ex.getMessage(),ex);
		}
	}

	/**
	 * Returns false for a null entry, for a missing file, and for any exception.
	 */
	public static boolean isCategoryIconExists(String iconEntry)
	{
		boolean result = false;
		try
		{
			if(iconEntry == null)
				return result;
			String home = PasstrixliteUtil.getSystemProperty("server.dir");
			File file = new File(home +File.separator+"webapps"+ File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "imports" + File.separator + "personal" + File.separator + iconEntry.substring(iconEntry.indexOf("/personal/")+10));
			if(!file.exists())
				return result;
			return true;
		}
		catch(Exception ex)
		{
			log.log(Level.INFO,"Exception occured in PMPUtils.isCategoryIconExists : "+ex.getMessage());
			log.log(Level.FINEST,"Exception occured in PMPUtils.isCategoryIconExists : "+ex.getMessage(),ex);
		}
		return result;
	}

	/**
	 * On an MSP setup, org-scoped keys get an org suffix unless the thread runs as the MSP org,
	 * e.g. "KEY" with org 5 becomes "KEY_5". The row for that key must already exist; this method
	 * never inserts one.
	 */
	public static void setConfigEnabled(String settingType,boolean value) throws Exception
	{
		String enabled = ((value)?"true":"false");
		List confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
		if(MSPUtil.isMSPEnabled && confKeysList.contains(settingType) && !MSPUtil.isMSPOrgInThread()){
			String orgId = MSPUtil.getOrgIdFromThreadLocal();
			settingType = settingType +"_" +orgId;
		}
		Column column =new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,settingType, QueryConstants.EQUAL);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
		Row row = dataObj.getRow("Ptrx_Configuration", crit);
		row.set("CONFVALUE", enabled);
		dataObj.updateRow(row);
		PasstrixliteUtil.getROPersistenceBean().update(dataObj);
	}

	public static void generalSetting(String settingType,String status)throws Exception
	{
		generalSetting(settingType, status, null, false);
	}

	public static void generalSetting(String settingType,String status, String msg)throws Exception
	{
		generalSetting(settingType, status, msg, false);
	}

	/**
	 * Stores the new value for the setting, then writes one general-setting audit entry.
	 * Exceptions are logged at FINEST and never rethrown, so callers cannot tell that a save
	 * failed.
	 */
	public static void generalSetting(String settingType,String status, String msg, boolean isFromReplication)throws Exception
	{
		try
		{
			List confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
			if(MSPUtil.isMSPEnabled && confKeysList.contains(settingType) && !MSPUtil.isMSPOrgInThread()){
				String orgId = MSPUtil.getOrgIdFromThreadLocal();
				settingType = settingType +"_" +orgId;
			}
			// the key may carry an org id suffix
			boolean isRestrictWinLocAccLoginRolesKey = settingType != null && settingType.matches("RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES(?:_\\d+)?");
			List<Long> oldSelectedRolesList = null;
			if(isRestrictWinLocAccLoginRolesKey){
				// The old role list must be read before the update below so that the audit message
				// can compare old roles with new ones.
				oldSelectedRolesList = SettingsReplicationUtils.toLongRoleIdList(getWinLocAccLoginRestrictedRoleList());
			}
			String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			String loginUser = PasstrixliteUtil.getLoginName();
			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
			Column column =new Column("Ptrx_Configuration","CONFKEY");
			Criteria crit = new Criteria(column,settingType, QueryConstants.EQUAL);
			query.setCriteria(crit);
			query.setUpdateColumn("CONFVALUE",status);
			PersistenceHandler.persistence.update(query);
			String stat = null;
			String message = null;
			if("true".equals(status))
			{
				stat = I18NUtil.getMsg("java.PMPUtils.enabled");
			}
			else
			{
				stat = I18NUtil.getMsg("java.PMPUtils.disabled");
			}
			// the stored message of the setting is the default audit text
			Column mcolumn =new Column("Ptrx_Configuration","CONFKEY");
			Criteria mcrit = new Criteria(mcolumn,settingType, QueryConstants.EQUAL);
			DataObject mdataObj = PersistenceHandler.getObjects("Ptrx_Configuration",mcrit);
			// With null criteria this reads the first row found, which is the single row for this
			// key.
			message = (String)mdataObj.getValue("Ptrx_Configuration", "CONFMESSAGE",(Criteria)null);

			if(msg==null)
				msg=message;
 
			// Each later branch replaces msg outright. When several branches apply, the last one
			// wins: for the restricted-roles key, its own message replaces everything built above.
			if(!"RDP_KEYBOARD_LAYOUT".equals(settingType))
			{
				msg = msg + " " + stat;
			}
			if(settingType.equals("DISABLESSHCHAT"))
			{
				if(status.equals("true")){
					msg = I18NUtil.getMsg("java.PMPUtils.SSH_and_Telnet_chat_is_disabled");
				}else{
					msg = I18NUtil.getMsg("java.PMPUtils.SSH_and_Telnet_chat_is_enabled");
				}
			}
			if(settingType.equals("PICKINDIVIDUALLY"))
			{
				if(status.equals("pick")){
					msg = I18NUtil.getMsg("java.PMPUtils.generalSettings_Pick_Individual");
				}else if(status.equals("criteria")){
					msg = I18NUtil.getMsg("java.PMPUtils.generalSettings_Criteria_Group");
				}else{
					msg = I18NUtil.getMsg("java.PMPUtils.generalSettings_Both_Grouptype");
				}
			}
			if(settingType.equals("ENABLEDISCOVERYINCLIENTORG"))
			{
				DiscoveryUtils.disableDiscoveryInClientOrg();
			}
			if(settingType.equals("DEFAULTUSERLANGUAGE"))
			{
				String language=I18NUtil.langLanguageCodeMap.get(status);
				msg = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PMPUtils.generalSettings_default_user_language_changed", new String[]{language});
			}
			if(settingType.equals("ENFORCEPERSONALENCRYPTIONKEYPOLICY") && !"0".equals(status))
			{
                msg = I18NUtil.getMsg("java.generalSetting.passsphrasePolicyChanged",new String[]{status});
			}
            if("ISLOCALAUTH_DISABLED_ADLDAPUSERS".equals(settingType) && "false".equals(status))
            {
                msg = I18NUtil.getMsg("pmp.config.Local_Auth_All_Users")+stat;
            }
			// These two keys are audited with the stored message alone, without the enabled or
			// disabled suffix.
			if("INACTIVE_USER_LOCKING_THRESHOLD_DAYS".equals(settingType))
			{
				msg = message;
			}
			if("USER_LOGIN_ACTIVITY_ENABLED_START_TIME".equals(settingType))
			{
				msg = message;
			}
			
			if("MASK_PLAIN_TEXT_PASS".equals(settingType)) {
				// For this key, status is a JSON object with an "option" field and, for
				// "specificRoles", a "roles" array.
				JSONObject jsonObject = new JSONObject(status);
				String option = jsonObject.getString("option");
				String roles = "";
				if("allRoles".equals(option)) {
					msg = I18NUtil.getMsg("java.userAudit..reason.audit.reason.audit.AllRoles.reason.audit");
				}
				else if("nonAdminRoles".equals(option)) {
					msg = I18NUtil.getMsg("java.userAudit.Password_Mask.Non_Admin.reason.audit");	
				}
				else if("specificRoles".equals(option)){
					List<String> roleName = new ArrayList<String>();
					JSONArray jsonArray = new JSONArray(jsonObject.getJSONArray("roles"));
					if(jsonArray.length()!=0) {										
						// Ids are parsed through toString, so JSON numbers and numeric strings
						// both work. An empty array gives the message "[]".
						Long[] longArray = jsonArray.toList().stream().map(o -> Long.valueOf(o.toString())).toArray(Long[]::new);
						List<Map<Long,String>> roleList = RoleUtil.getUserRoleNames(longArray,false);
						for(Map<Long,String> roleMap : roleList) {
							for(Long key : roleMap.keySet()) {
							roleName.add(roleMap.get(key));
							}
						}
					}
					msg = I18NUtil.getMsg("java.userAudit.Password_Mask.SpecificRoles.reason.audit",new String[]{roleName.toString()});
				}
				else {
					msg = I18NUtil.getMsg("java.userAudit.Password_Mask.disabled.reason.audit");	
				}
			}
			
			// Unlike the equals checks around it, startsWith also matches org-suffixed keys such
			// as "SFTP_TRANSFER_LIMIT_3".
			if(settingType.startsWith("SFTP_TRANSFER_LIMIT")) {
				msg = I18NUtil.getMsg("java.audit_reason.general_Setting.sftp_transfer_limit", new String[]{status});
			}
			
			if(isRestrictWinLocAccLoginRolesKey){
				msg = getRestrictWinLocAccLoginRolesAuditMsg(status, oldSelectedRolesList, isFromReplication);
			}
			if ("HIDE_CHATBOX".equals(settingType))
			{
				if ("true".equals(status))
					msg = I18NUtil.getMsg("jsp.generalsettings.hidechatboxmessage");
				else
					msg = I18NUtil.getMsg("jsp.generalsettings.showchatboxmessage");
			}
			if("CONCURRENT_LOGIN_SCOPE".equals(settingType)){
				if("GLOBAL".equalsIgnoreCase(status)) {
					msg = I18NUtil.getMsg("pmp.config.concurrent.login.scope.global") + " " + I18NUtil.getMsg("java.PMPUtils.enabled");
				} else {
					msg = I18NUtil.getMsg("pmp.config.concurrent.login.scope.per_platform") + " " + I18NUtil.getMsg("java.PMPUtils.enabled");
				}
			}

			if (!("EXPORTPASSWORD".equals(settingType) || "ENCRYPT_EXPORTS".equals(settingType) || "ALLOW_USER_PASSWORD_TO_EXPORTS".equals(settingType)) || !"GLOBALTREE".equals(settingType)) {
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress,AuditConstants.generalsettingchanged,msg); 
			}
			if (settingType != null && ("DEFAULT_PASSWORD_ACCESS_OPTION".equals(settingType))) {
				String defaultAccessOption = "1".equals(status) ? I18NUtil.getMsg("jsp.resources.PasswordRequest.Request_now") : I18NUtil.getMsg("jsp.resources.PasswordRequest.Request_later");
				msg = I18NUtil.getMsg("jsp.admin.GeneralSetting.Default_Password_Access_Option.audit", new String[]{defaultAccessOption});
			}
			if (settingType != null && ("IS_NOW_REQUEST_ACCESS_DISABLED".equals(settingType))) {
				String enabledOrDisabled = (settingType != null && ("true".equalsIgnoreCase(settingType))) ? "enabled" : "disabled";
				msg = I18NUtil.getMsg("jsp.admin.GeneralSetting.Default_Password_Access_Option.audit", new String[]{enabledOrDisabled});
			}
			if ("GLOBALTREE".equals(settingType))  {
				String msg1 = I18NUtil.getMsg("true".equals(status) ? "java.userAudit.explorer_tree.disabled.reason.audit" : "java.userAudit.explorer_tree.enabled.reason.audit");
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.generalsettingchanged, msg1);
			}
			// Enabling these features imports the related feature roles, and disabling them
			// deports those roles.
			if(settingType.equals("SSH_ENABLED"))
			{
				RoleUtil.importDeportFeatureRolesForRoles(Roles.SSH_KEY_CONTROLLABLE_FEATURE_ROLES, status.equals("true"));
			}
			if(settingType.equals("SSL_ENABLED"))
			{
				RoleUtil.importDeportFeatureRolesForRoles(Roles.SSL_CERTIFICATE_CONTROLLABLE_FEATURE_ROLES, status.equals("true"));
			}
			if(settingType.equals("PERSONALTAB")) {
				RoleUtil.importDeportFeatureRolesForRoles(Roles.FeatureRole.get("Personal").roleName, status.equals("true"));
			}

			// Removes the link that makes role id 2 imply the Support role. The role cache is then
			// cleared so the change takes effect without a restart.
			if(settingType.equals("SUPPORTLINK") && status.equals("false"))
			{
				Table baseTable = new Table("AaaRole");
				SelectQuery query1 = new SelectQueryImpl(baseTable);
				Column col = new Column("AaaRole","*");
				query1.addSelectColumn(col);
				String roleId [] =  {"ROLE_ID"};
				String impliedroleId [] =  {"IMPLIEDROLE_ID"};
				Column col1 = new Column("AaaImpliedRole","*");
				query1.addSelectColumn(col1);
				query1.addJoin(new Join("AaaRole","AaaImpliedRole",roleId,impliedroleId,Join.INNER_JOIN));
				Column col2 = new Column("AaaRole","NAME");
				Column col3 = new Column("AaaImpliedRole","ROLE_ID");
				Criteria crit1 = new Criteria(col2,"Support",QueryConstants.EQUAL);
				crit1 = crit1.and(new Criteria(col3,"2",QueryConstants.EQUAL));
				query1.setCriteria(crit1);
				DataObject dataObj=PersistenceHandler.persistence.get(query1);
				if(dataObj.containsTable("AaaImpliedRole")){
					dataObj.deleteRows("AaaImpliedRole",(Criteria)null);
				}
				PersistenceHandler.update(dataObj);
				clearCacheRepository();
			}
			else if(settingType.equals("SUPPORTLINK") && status.equals("true"))
			{
				// Re-adds that link using the Support role's id. The id stays 0 when no Support
				// row is found.
				Criteria cr = new Criteria(new Column("AaaRole", "NAME"), "Support", QueryConstants.EQUAL);
				DataObject dobj = PersistenceHandler.getObjects("AaaRole", cr);
				long roleID = 0;
				if(dobj != null)
				{
					Row row = dobj.getRow("AaaRole");
					roleID = (Long)row.get("ROLE_ID");
				}
				DataObject d = PersistenceHandler.getNewDO();
				Row row4 = new Row("AaaImpliedRole");
				row4.set("ROLE_ID",new Long(2));
				row4.set("IMPLIEDROLE_ID",new Long(roleID));
				d.addRow(row4);
				PersistenceHandler.update(d);
				clearCacheRepository();
			}
		}catch(Exception e){log.log(Level.FINEST,e.getMessage(),e);}
	}

	public static boolean isSettingEnabled(String settingType) throws Exception
	{
		return isSettingEnabled(settingType, null);
	}

	/**
	 * Org id 1 uses the plain key, and other orgs use "KEY_<orgId>". When orgId is null, it is
	 * taken from the thread.
	 */
	public static boolean isSettingEnabled(String settingType, Long orgId) throws Exception
	{
		String key = null;
		boolean isSettingEnabled = true;
		List<String> confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
		if(MSPUtil.isMSPEnabled && confKeysList.contains(settingType)){
			if(orgId == null){
				orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			}
			if(orgId != 1)
				settingType = settingType +"_" +orgId;
		}
		Column column =new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,settingType, QueryConstants.EQUAL);
		DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_Configuration",crit);
		key = (String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE",(Criteria)null);
		// A missing row, a null value, or any value other than "false" counts as enabled.
		if(key != null && key.equals("false"))
			isSettingEnabled = false;
		return isSettingEnabled;
	}

	/**
	 * Returns the ISRESETALLOWED flag for the account. If the account has no row, one is created
	 * with the flag true, so this read can write. A null accountId returns true and writes
	 * nothing.
	 */
	public static boolean getAccountStat(String accountId) throws Exception
	{
		boolean stat = true;
		if(accountId != null)
		{
			Criteria crit = new Criteria(new Column("Ptrx_AccountProperties", "ACCOUNTID"),accountId,QueryConstants.EQUAL);
			DataObject data = PersistenceHandler.getObjects("Ptrx_AccountProperties",crit);
			if(data.containsTable("Ptrx_AccountProperties"))
			{
				stat = (Boolean)data.getFirstValue("Ptrx_AccountProperties","ISRESETALLOWED");
			}
			else
			{
				Row row = new Row("Ptrx_AccountProperties");
				row.set("ACCOUNTID",accountId);
				row.set("ISRESETALLOWED",Boolean.valueOf(true));
				data.addRow(row);
				PersistenceHandler.update(data);
			}
		}
		return stat;
	}


}
