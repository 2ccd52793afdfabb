package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public class PMPUtils {

    private static Logger log = Logger.getLogger(PMPUtils.class.getName());
    /**
     * Session timeouts cached per setting key. An entry counts as fresh only while its timestamp
     * in CACHETIMESTAMPS is under 600000 ms old. Entries are overwritten but never removed.
     */
    private static final ConcurrentHashMap<String, Integer> SESSIONTIMEOUTCACHE = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<String, Long> CACHETIMESTAMPS = new ConcurrentHashMap<>();

    public static Collection<Long> getPasswordResetDisabled(Collection<Long> accountIdCollection) {
        Set<Long> disabled = new HashSet<>();
        try {
            if (accountIdCollection != null) {
				Column col1 = new Column("Ptrx_AccountProperties", "ACCOUNTID");
				Criteria crit = new Criteria(col1, accountIdCollection.toArray(new Long[0]), 8);

				Column col2 = new Column("Ptrx_AccountProperties", "ISRESETALLOWED");
				Criteria crit3 = new Criteria(col2, Boolean.valueOf(false), 0);

				crit = crit.and(crit3);
				DataObject data = PersistenceHandler.getObjects("Ptrx_AccountProperties", crit);
                if(data.containsTable("Ptrx_AccountProperties")) {
                    Iterator<Row> itr = data.getRows("Ptrx_AccountProperties");
                    while (itr.hasNext()) {
                        disabled.add(itr.next().getLong("ACCOUNTID"));
                    }
                }
            }
            return disabled;
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred in getPasswordResetDisabled : {0}", exp.getMessage());
        }
        // On any failure the whole input collection comes back, so every requested account is then
        // treated as reset-disabled. A null input returns an empty set instead.
        return accountIdCollection;
    }

	public static int getSessionTimeOut() {
		String settingType = "SESSION_TIME_OUT";
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		// Org "1" uses the plain key, and other orgs get a suffixed key. For example, org "5" with
		// MSP on reads SESSION_TIME_OUT_5.
		if (MSPUtil.isMSPEnabled && !orgId.equals("1")) {
			settingType += "_" + orgId;
		}

		Long timestamp = CACHETIMESTAMPS.get(settingType);
		long currentTime = System.currentTimeMillis();

		// Check if cache is valid (less than 10 minutes old)
		if (timestamp != null && (currentTime - timestamp) < 600000L) {
			// A fresh timestamp without a cached value falls through to the database read below.
			Integer cachedValue = SESSIONTIMEOUTCACHE.get(settingType);
			if (cachedValue != null) {
				return cachedValue;
			}
		}

		try {
			int timeout =fetchSessionTimeoutFromDb(settingType);
			// The value is stored before its timestamp, so a reader that sees the new timestamp
			// also finds a value.
			SESSIONTIMEOUTCACHE.put(settingType, timeout);
			CACHETIMESTAMPS.put(settingType, currentTime);
			return timeout;
		} catch (Exception e) {
			log.log(Level.SEVERE, "Error fetching session timeout from DB: " + e.getMessage(), e);
			// A failed read returns 0 and caches nothing, so the next call queries the database
			// again.
			return 0;
		}
	}

	private static int fetchSessionTimeoutFromDb(String settingType) throws Exception {
		Column column = new Column("Ptrx_Configuration", "CONFKEY");
		Criteria crit = new Criteria(column, settingType, 0);
		DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_Configuration", crit);
		// A CONFVALUE that is not an integer throws NumberFormatException, which the caller turns
		// into 0.
		return  Integer.parseInt((String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null));
	}

	/**
	 * The stored value is divided by 1000, so "180000" yields 180. The initial 180 is always
	 * overwritten, or an exception propagates; it is never returned.
	 */
	public static int getServiceAccountRestartTimeOut() throws Exception {
			int timeOut = 180;
			String settingType = "SA_RESTART_TIMEOUT";
			if (MSPUtil.isMSPEnabled) {
				Long orgId = null;
				// The org id must be numeric here, or Long.valueOf throws.
				orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
				if (orgId.longValue() != 1L) {
					// Org 1 keeps the plain key; other orgs read SA_RESTART_TIMEOUT_<orgId>.
					settingType = settingType + "_" + orgId;
				}
			}
			Column column = new Column("Ptrx_Configuration", "CONFKEY");
			Criteria crit = new Criteria(column, settingType, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
			timeOut = Integer.parseInt((String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null)) / 1000;
		return timeOut;
	}
	public static int getScriptTimeOut() throws Exception {
        int timeOut = 180;
		Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "WMI_SCRIPT_TIMEOUT", 0); //No I18N
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        // Unlike the restart timeout, this value is returned as stored, without division.
        timeOut = Integer.parseInt((String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null));
        return timeOut;
    }

	public static int getServiceAccountReporttTimeOut() throws Exception {
		int timeOut = 180;
		Column column = new Column("Ptrx_Configuration", "CONFKEY");
		Criteria crit = new Criteria(column, "SA_REPORT_TIMEOUT", 0); //No I18N
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
		timeOut = Integer.parseInt((String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null));
		return timeOut;
	}

    public static void updateAccountStatus(Long accountId, String reason) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Account");
        Criteria cri = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0);
        // Only the exact reason "SUCCESS" marks the account compliant. A null or any other reason
        // marks it non-compliant and stores that reason, null included.
        if (reason != null && reason.equals("SUCCESS")) {
            query.setUpdateColumn("COMPLIANTSTATUS", "Compliant");
            query.setUpdateColumn("COMPLIANTICON", CDNServerUtil.getFilePath("/themes/passtrix/images/applicable.png"));
            query.setUpdateColumn("COMPLIANTREASON", "-");
        } else {
            query.setUpdateColumn("COMPLIANTSTATUS", "Non-Compliant");
            query.setUpdateColumn("COMPLIANTICON", CDNServerUtil.getFilePath("/themes/passtrix/images/not_applicable.gif"));
            query.setUpdateColumn("COMPLIANTREASON", reason);
        }
        query.setCriteria(cri);
        PersistenceHandler.persistence.update(query);
    }

    public static void updateAccountStatus(Long accountId) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Account");
        Criteria cri = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0);

        query.setUpdateColumn("COMPLIANTSTATUS", "Compliant");
        query.setUpdateColumn("COMPLIANTICON", "/themes/passtrix/images/applicable.png");
        query.setUpdateColumn("COMPLIANTREASON", "-");
        query.setCriteria(cri);
        PersistenceHandler.persistence.update(query);
    }

    /**
     * Always marks the account non-compliant, whatever the reason text.
     */
    public static void updateCompliantStatus(Long accountId, String reason) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Account");
        Criteria cri = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0);

        query.setUpdateColumn("COMPLIANTSTATUS", "Non-Compliant");
        query.setUpdateColumn("COMPLIANTICON", CDNServerUtil.getFilePath("/themes/passtrix/images/not_applicable.gif"));
        query.setUpdateColumn("COMPLIANTREASON", reason);
        query.setCriteria(cri);
        PersistenceHandler.persistence.update(query);
    }
    
    public static boolean isUserGroupOption(String groupName,String userOptionType) throws Exception {
        return isUserGroupOption(groupName,userOptionType,false);
    }

    /**
     * When skipGlobalConf is true, the group value is consulted even while the global setting is
     * off. A group with no row, or with any value other than "false", counts as enabled.
     */
    public static boolean isUserGroupOption(String groupName,String userOptionType,boolean skipGlobalConf) throws Exception {
        boolean isSettingEnabled = PMPUtils.isSettingEnabled(userOptionType);
        boolean isOptionEnabled = true;

        if (skipGlobalConf || isSettingEnabled){
            String key=null;
            long groupID = PersistenceHandler.getUserGroupId(groupName);                                
            Column column = new Column("Ptrx_UserGroupOption","CONFKEY");
            Criteria crit = new Criteria(column,userOptionType,2);

            crit = crit.and(new Criteria(new Column("Ptrx_UserGroupOption","USERGROUPID"),Long.valueOf(groupID),0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroupOption",crit);                
            key = (String) dataObj.getValue("Ptrx_UserGroupOption", "CONFVALUE",(Criteria)null);
            if(key!=null && key.equals("false"))
                isOptionEnabled=false;                    
        } else {
            // With the global setting off and no skip, the result is that setting's value, which
            // is false.
            isOptionEnabled = isSettingEnabled;
        }
        return isOptionEnabled;
    }

    public static void UserGroupSetting(String settingType,String status,Long groupID,String groupName,String message) throws Exception{
        try {
            boolean isSettingEnabled = PMPUtils.isSettingEnabled(settingType);
            boolean isOptionEnabled = PMPUtils.isUserGroupOption(groupName, settingType);
            String loginUser = "System";
            String ipAddress = "localhost";
            if(PasstrixliteUtil.isCredentialAvailable()) {
                loginUser = PasstrixliteUtil.getLoginName();
                ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            }
            Column column = new Column("Ptrx_UserGroupOption","CONFKEY");
            Column column2 = new Column("Ptrx_UserGroupOption","USERGROUPID");
            Criteria crit1 = new Criteria(column,settingType,0);
            crit1 = crit1.and(new Criteria(column2,groupID,0));
            DataObject obj = PersistenceHandler.getObjects("Ptrx_UserGroupOption",crit1);
            // Updates the existing group row if there is one, and otherwise inserts a new row, so
            // each group keeps at most one row per key written here.
            if (obj.containsTable("Ptrx_UserGroupOption")) {
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_UserGroupOption");
                Criteria crit = new Criteria(column,settingType,0);
                crit = crit.and(new Criteria(column2,groupID,0));
                query.setCriteria(crit);
                query.setUpdateColumn("CONFVALUE",status);
                PersistenceHandler.persistence.update(query);
            }else{
                DataObject dobj = PersistenceHandler.getNewDO();
                Row userRow = new Row("Ptrx_UserGroupOption");
                userRow.set("USERGROUPID", groupID);
                userRow.set("CONFKEY", settingType);
                userRow.set("CONFVALUE", status);
                dobj.addRow(userRow);
                PersistenceHandler.persistence.update(dobj);
            }
            String stat =null ;
            // For CRITERIAADMIN the wording is inverted: a status of "false" is reported as
            // enabled.
            if(!settingType.equals("CRITERIAADMIN")) {
                if("true".equals(status))
                    stat = I18NUtil.getMsg("java.PMPUtils.enabled");
                else
                    stat = I18NUtil.getMsg("java.PMPUtils.disabled");
            } else {
                if("false".equals(status))			
                    stat = I18NUtil.getMsg("java.PMPUtils.enabled");
                else
                    stat = I18NUtil.getMsg("java.PMPUtils.disabled");
            }
            // Only the local copy of message changes; the caller's string is not affected.
            message = message + " "+I18NUtil.getMsg("java.PMPUtils.for_group")+" "+groupName+" "+stat;

            // isOptionEnabled was read before the write above, so this compares the old group
            // value with the new status. An audit entry is written only when the value actually
            // changes and the global setting is on.
            if(status != null && !status.equals(Boolean.valueOf(isOptionEnabled).toString()) && isSettingEnabled){
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.usergroupsettingChanged,message);}
        }catch(Exception e){
            log.log(Level.FINEST,e.getMessage(),e);
        }
    }

    /**
     * Returns the users who belong to a group where this option is set to "false", not the users
     * who have it enabled. The result is empty when the global setting is off. A null userIds
     * applies no user filter. A user in several such groups appears once.
     */
    public static Set<Long> getUserOptionEnabledUserId(Set<Long> userIds,String userOptionType) throws Exception{
        boolean isSettingEnabled = PMPUtils.isSettingEnabled(userOptionType);
        Set<Long> resultSet = new HashSet<>();
        if (isSettingEnabled) {
            Table baseTable = new Table("Ptrx_UserGroupMembers");
            SelectQuery query = new SelectQueryImpl(baseTable);
            String[] JoinCol1 = { "USERGROUPID" };
            String[] JoinCol2 = { "USERGROUPID" };
            query.addSelectColumn(new Column("Ptrx_UserGroupOption", "CONFKEY"));
            query.addSelectColumn(new Column("Ptrx_UserGroupOption", "CONFVALUE"));
            query.addSelectColumn(new Column("Ptrx_UserGroupOption", "USERGROUPID"));
            query.addSelectColumn(new Column("Ptrx_UserGroupOption", "OPTIONID"));
            query.addSelectColumn(new Column("Ptrx_UserGroupMembers", "USERID"));
            query.addSelectColumn(new Column("Ptrx_UserGroupMembers", "USERGROUPID"));
            Join optionJoin = new Join("Ptrx_UserGroupMembers", "Ptrx_UserGroupOption", JoinCol1, JoinCol2, 2);
            query.addJoin(optionJoin);
            Column col = new Column("Ptrx_UserGroupMembers", "USERID");
            Column col2 = new Column("Ptrx_UserGroupOption", "CONFVALUE");
            Column col3 = new Column("Ptrx_UserGroupOption", "CONFKEY");
            Criteria crit = new Criteria(col3, userOptionType, 0);
            crit = crit.and(new Criteria(col2, "false", 0));
            if(userIds!=null)
                crit = crit.and(new Criteria(col, userIds.toArray(), 8));
            query.setCriteria(crit);
            DataObject dob = PersistenceHandler.persistence.get(query);
            Iterator<Row> iteratorObj = dob.getRows("Ptrx_UserGroupMembers");
            while (iteratorObj.hasNext()) {
                Row rowObj = iteratorObj.next();
                Long userId = (Long) rowObj.get("USERID");
                resultSet.add(userId);
            }
        }
        return resultSet;
    }

    /**
     * True only when the global setting is on and none of the user's groups has this option set to
     * "false". A single such group turns it off.
     */
    public static boolean isUserOptionEnabled(Long userId, String userOptionType) throws Exception {
        boolean isSettingEnabled = PMPUtils.isSettingEnabled(userOptionType);
        boolean isOptionEnabled = true;
        if (isSettingEnabled) {
            Table baseTable = new Table("Ptrx_UserGroupMembers");
            SelectQuery query = new SelectQueryImpl(baseTable);
            String[] JoinCol1 = { "USERGROUPID" };
            String[] JoinCol2 = { "USERGROUPID" };

            Column confColumn = new Column("Ptrx_UserGroupOption", "*");

            query.addSelectColumn(confColumn);
            Join optionJoin = new Join("Ptrx_UserGroupMembers", "Ptrx_UserGroupOption", JoinCol1, JoinCol2, 2);
            query.addJoin(optionJoin);

            Column col = new Column("Ptrx_UserGroupMembers", "USERID");
            Column col2 = new Column("Ptrx_UserGroupOption", "CONFVALUE");
            Column col3 = new Column("Ptrx_UserGroupOption", "CONFKEY");

            Criteria crit = new Criteria(col, userId, 0);

            crit = crit.and(new Criteria(col2, "false", 0));

            crit = crit.and(new Criteria(col3, userOptionType, 0));

            // Under MSP, only groups whose id lies in the current org's id range are considered.
            if (MSPUtil.isMSPEnabled) {
                Column col4 = new Column("Ptrx_UserGroupMembers", "USERGROUPID");
                Long[] idRange = MSPUtil.getOrgIdRange();
                crit = crit.and(new Criteria(col4, idRange, 14));
            }
            query.setCriteria(crit);

            DataObject dob = PersistenceHandler.persistence.get(query);
            if (dob.containsTable("Ptrx_UserGroupOption")) {
                isOptionEnabled = false;
            }
        } else
            isOptionEnabled = false;

        return isOptionEnabled;
    }

    /**
     * Same rule as the Long overload, with the user id looked up from the name first.
     */
    public static boolean isUserOptionEnabled(String userName, String userOptionType) throws Exception {
        boolean isSettingEnabled = PMPUtils.isSettingEnabled(userOptionType);
        boolean isOptionEnabled = true;
        if (isSettingEnabled) {
            long userId = PersistenceHandler.getUserId(userName);
            Table baseTable = new Table("Ptrx_UserGroupMembers");
            SelectQuery query = new SelectQueryImpl(baseTable);
            String[] JoinCol1 = { "USERGROUPID" };
            String[] JoinCol2 = { "USERGROUPID" };

            Column confColumn = new Column("Ptrx_UserGroupOption", "*");

            query.addSelectColumn(confColumn);
            Join optionJoin = new Join("Ptrx_UserGroupMembers", "Ptrx_UserGroupOption", JoinCol1, JoinCol2, 2);
            query.addJoin(optionJoin);

            Column col = new Column("Ptrx_UserGroupMembers", "USERID");
            Column col2 = new Column("Ptrx_UserGroupOption", "CONFVALUE");
            Column col3 = new Column("Ptrx_UserGroupOption", "CONFKEY");

            Criteria crit = new Criteria(col, Long.valueOf(userId), 0);

            crit = crit.and(new Criteria(col2, "false",0));

            crit = crit.and(new Criteria(col3, userOptionType,0));

            if (MSPUtil.isMSPEnabled) {
                Column col4 = new Column("Ptrx_UserGroupMembers", "USERGROUPID");
                Long[] idRange = MSPUtil.getOrgIdRange();
                crit = crit.and(new Criteria(col4, idRange, 14));
            }
            query.setCriteria(crit);

            DataObject dob = PersistenceHandler.persistence.get(query);
            if (dob.containsTable("Ptrx_UserGroupOption")) {
                isOptionEnabled = false;
            }
        } else
            isOptionEnabled = false;

        return isOptionEnabled;
    }

    /**
     * Check if USER_OPTION is enabled or disabled
     *
     * @param userId
     * @param userOptionType
     * @return false if the setting is off or the option is set to false for the user's groups
     * @throws Exception
     */
    public static boolean isUserHelpDeskOptionEnabled(Long userId, String userOptionType) throws Exception {
        boolean isSettingEnabled = PMPUtils.isSettingEnabled(userOptionType);
        boolean isOptionEnabled = true;
        if (isSettingEnabled) {

            //get usergroup count for the given user id
            ArrayList al = getUserGroupId(userId);
            int userGroupCount = al.size();

            Table baseTable = new Table("Ptrx_UserGroupMembers");
            SelectQuery query = new SelectQueryImpl(baseTable);
            String[] JoinCol1 = { "USERGROUPID" };
            String[] JoinCol2 = { "USERGROUPID" };
            Column confColumn = new Column("Ptrx_UserGroupOption", "*");
            query.addSelectColumn(confColumn);
            Join optionJoin = new Join("Ptrx_UserGroupMembers", "Ptrx_UserGroupOption", JoinCol1, JoinCol2, 2);
            query.addJoin(optionJoin);

            Column col = new Column("Ptrx_UserGroupMembers", "USERID");
            Column col2 = new Column("Ptrx_UserGroupOption", "CONFVALUE");
            Column col3 = new Column("Ptrx_UserGroupOption", "CONFKEY");

            Criteria crit = new Criteria(col, userId, 0);

            crit = crit.and(new Criteria(col2, "false", 0));

            crit = crit.and(new Criteria(col3, userOptionType, 0));

            if (MSPUtil.isMSPEnabled) {
                Column col4 = new Column("Ptrx_UserGroupMembers", "USERGROUPID");
                Long[] idRange = MSPUtil.getOrgIdRange();
                crit = crit.and(new Criteria(col4, idRange, 14));
            }
            query.setCriteria(crit);

            DataObject dob = PersistenceHandler.persistence.get(query);
            if (dob.containsTable("Ptrx_UserGroupOption")) {
                int size = dob.size("Ptrx_UserGroupOption");
                // Read on every call, so a property change takes effect without a restart.
                boolean isHDValidationSkipEnabled = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("usergroup.helpdesk.validationskip", "false").trim());
                boolean isUserGroupCountEqual;
                if (isHDValidationSkipEnabled) {
                    isUserGroupCountEqual = true;
                } else {
                    // Help-desk rule: the option turns off only when every group of the user has
                    // it set to "false", that is, when the matching row count equals the user's
                    // group count. For example, a user in 3 groups with 2 of them set to "false"
                    // stays enabled. With usergroup.helpdesk.validationskip set to true, any
                    // single matching group turns it off.
                    isUserGroupCountEqual = size == userGroupCount ? true : false;
                }
                if (size != -1 && isUserGroupCountEqual) {
                    isOptionEnabled = false;
                }
            }
        } else {
            isOptionEnabled = false;
        }
        return isOptionEnabled;
    }

    /**
     * Check if USER_OPTION is enabled or disabled
     *
     * @param userName
     * @param userOptionType
     * @return false if the setting is off or the option is set to false for the user's groups
     * @throws Exception
     */
    public static boolean isUserHelpDeskOptionEnabled(String userName, String userOptionType) throws Exception {
        boolean isSettingEnabled = PMPUtils.isSettingEnabled(userOptionType);
        boolean isOptionEnabled = true;
        // This overload applies no MSP org range filter to the groups.
        if (isSettingEnabled) {
            long userId = PersistenceHandler.getUserId(userName);

            //get usergroup count for the given user name
            ArrayList al = getUserGroupId(userId);
            int userGroupCount = al.size();

            Table baseTable = new Table("Ptrx_UserGroupMembers");
            SelectQuery query = new SelectQueryImpl(baseTable);
            String[] JoinCol1 = { "USERGROUPID" };
            String[] JoinCol2 = { "USERGROUPID" };

            Column confColumn = new Column("Ptrx_UserGroupOption", "*");

            query.addSelectColumn(confColumn);
            Join optionJoin = new Join("Ptrx_UserGroupMembers", "Ptrx_UserGroupOption", JoinCol1, JoinCol2, 2);
            query.addJoin(optionJoin);

            Column col = new Column("Ptrx_UserGroupMembers", "USERID");
            Column col2 = new Column("Ptrx_UserGroupOption", "CONFVALUE");
            Column col3 = new Column("Ptrx_UserGroupOption", "CONFKEY");

            Criteria crit = new Criteria(col, Long.valueOf(userId), 0);

            crit = crit.and(new Criteria(col2, "false", 0));

            crit = crit.and(new Criteria(col3, userOptionType, 0));

            query.setCriteria(crit);

            DataObject dob = PersistenceHandler.persistence.get(query);
            if (dob.containsTable("Ptrx_UserGroupOption")) {
                int size = dob.size("Ptrx_UserGroupOption");
                boolean isHDValidationSkipEnabled = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("usergroup.helpdesk.validationskip", "false").trim());
                boolean isUserGroupCountEqual;
                if (isHDValidationSkipEnabled) {
                    isUserGroupCountEqual = true;
                } else {
                    isUserGroupCountEqual = size == userGroupCount ? true : false;
                }
                if (size != -1 && isUserGroupCountEqual) {
                    isOptionEnabled = false;
                }
            }
        } else {
            isOptionEnabled = false;
        }
        return isOptionEnabled;
    }
}
