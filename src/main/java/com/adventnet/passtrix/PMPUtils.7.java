package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that read and update resource, account, criteria-group and configuration rows.
 * Most lookup methods return null or "" instead of throwing when nothing matches.
 */
public class PMPUtils {

	    private static Logger log = Logger.getLogger(PMPUtils.class.getName());
	    /**
	     * Keyed by the same setting key that is written to Ptrx_Configuration, including any
	     * organization suffix.
	     */
	    private static final ConcurrentHashMap<String, Integer> SESSIONTIMEOUTCACHE = new ConcurrentHashMap<>();
	    /**
	     * Holds the time each SESSIONTIMEOUTCACHE entry was last written, under the same key.
	     */
	    private static final ConcurrentHashMap<String, Long> CACHETIMESTAMPS = new ConcurrentHashMap<>();

	    public static int getResourceCount(java.lang.Long osid) throws Exception {
		int resourceCount = -1;

		Table baseTable = new Table("Ptrx_Account");
		SelectQuery query = new SelectQueryImpl(baseTable);

		String[] confJoinCol1 = { "RESOURCEID" };
		String[] confJoinCol2 = { "RESOURCEID", };

		Column confColumn = new Column("Ptrx_Account", "*");

		// Add the column to be selected...
		query.addSelectColumn(confColumn);
		query.addSelectColumn(new Column("Ptrx_ResourceSystemMembers","*"));

		Join resourceConfJoin = new Join("Ptrx_Account",
				"Ptrx_ResourceSystemMembers", confJoinCol1, confJoinCol2, 2);
		query.addJoin(resourceConfJoin);


		Column col = new Column("Ptrx_ResourceSystemMembers", "OSID");
		Criteria crit = new com.adventnet.ds.query.Criteria(col, osid, 0);
		query.setCriteria(crit);

		// Counts joined account rows, so a resource with several accounts counts once per account.
		// The long count is narrowed to int.
		resourceCount = (int) PersistenceUtil.getRowCount(query);
		return resourceCount;
	}

		public static int getNonCompliantCount(java.lang.Long osid) throws Exception {
		int resourceCount = -1;

		Table baseTable = new Table("Ptrx_Account");
		SelectQuery query = new SelectQueryImpl(baseTable);

		String[] confJoinCol1 = { "RESOURCEID" };
		String[] confJoinCol2 = { "RESOURCEID", };

		Column confColumn = new Column("Ptrx_Account", "*");

		// Add the column to be selected...
		query.addSelectColumn(confColumn);
		query.addSelectColumn(new Column("Ptrx_ResourceSystemMembers","*"));

		Join resourceConfJoin = new Join("Ptrx_Account",
				"Ptrx_ResourceSystemMembers", confJoinCol1, confJoinCol2, 2);
		query.addJoin(resourceConfJoin);


		Column col = new Column("Ptrx_ResourceSystemMembers", "OSID");
		Criteria crit = new com.adventnet.ds.query.Criteria(col, osid, 0);


		Column col1 = new Column("Ptrx_Account","COMPLIANTSTATUS");
		// The status must match the stored text "Non-Compliant" exactly.
		crit = crit.and(new com.adventnet.ds.query.Criteria(col1, "Non-Compliant", 0));
		query.setCriteria(crit);


		resourceCount = (int) PersistenceUtil.getRowCount(query);
		return resourceCount;
	}

        /**
         * Returns an empty list when there are no resources, and null on any error.
         */
        public static ArrayList getResourceIds() {
        try {
            DataObject resourceDO = PersistenceHandler.getObjects("Ptrx_Resource", null);
            Iterator it = resourceDO.getRows("Ptrx_Resource");
            ArrayList al = new ArrayList();
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Long id = (Long) rw.get("RESOURCEID");
                al.add(id);
            }

            return al;
        } catch (Exception e) {
            return null;
        }
    }

    
        /**
         * To get enabled resource ids.
         *
         * @return the ids of all resources that are not disabled, or null on error
         */
        public static ArrayList getEnabledResourceIds() {
        try {
            // Only rows with ISDISABLED equal to false are returned. Null on any error.
            Criteria crit = new com.adventnet.ds.query.Criteria(new Column("Ptrx_Resource", "ISDISABLED"), false, 0);
            DataObject resourceDO = PersistenceHandler.getObjects("Ptrx_Resource", crit);
            Iterator it = resourceDO.getRows("Ptrx_Resource");
            ArrayList al = new ArrayList();
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Long id = (Long) rw.get("RESOURCEID");
                al.add(id);
            }

            return al;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAccountStatus(Long accId) throws Exception {
        DataObject accDO = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accId);
        Iterator it = accDO.getRows("Ptrx_Account");
        // Stays null when no account has this id.
        String status = null;
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            status = (String) rw.get("COMPLIANTSTATUS");
        }
        return status;
    }

    public static Long getResourceId(String resourceName, String accountName) throws Exception {
        // The array holds the account id first and the resource id second, so this returns element
        // 1 and getAccountId returns element 0; changing the order breaks both callers.
        Long[] ids = getResourceAndAccountId(resourceName, accountName);
        if (ids != null) {
            return ids[1];
        }
        return null;
    }


    public static Long getAccountId(String resourceName, String accountName) throws Exception {
        Long[] ids = getResourceAndAccountId(resourceName, accountName);
        if (ids != null) {
            return ids[0];
        }
        return null;
    }

    public static Long[] getResourceAndAccountId(String resourceName, String accountName) throws Exception {
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account"));
        //select column
        Column column = new Column("Ptrx_Account", "ACCOUNTID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_Account", "RESOURCEID");
        query.addSelectColumn(column);
        Column accountNameCol = new Column("Ptrx_Account", "LOGINNAME");
        query.addSelectColumn(column);
        column = new Column("Ptrx_Resource", "RESOURCEID");
        query.addSelectColumn(column);
        Column resourceNameCol = new Column("Ptrx_Resource", "RESOURCENAME");
        query.addSelectColumn(column);
        // join query
        Join join = new Join("Ptrx_Account", "Ptrx_Resource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
        query.addJoin(join);
        Criteria crit = new com.adventnet.ds.query.Criteria(accountNameCol, accountName, 0);
        crit = crit.and(new Criteria(resourceNameCol, resourceName, 0));
        query.setCriteria(crit);
        // When several accounts match the names, only the first Ptrx_Account row is used; with no
        // match the table is absent and null is returned.
        DataObject dobj = PersistenceHandler.persistence.get(query);
        if (dobj.containsTable("Ptrx_Account")) {
            Row rw = dobj.getFirstRow("Ptrx_Account");
            return new Long[] { (Long) rw.get("ACCOUNTID"), (Long) rw.get("RESOURCEID") };
        }
        return null;

    }

    public static String getAccountReason(Long accId) throws Exception {
        DataObject accDO = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accId);
        Iterator it = accDO.getRows("Ptrx_Account");
        // Stays null when no account has this id.
        String reason = null;
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            reason = (String) rw.get("COMPLIANTREASON");
        }
        return reason;
    }

    public static ArrayList getResourceIds(Long resourceGroupId) {
        try {
            // Reads membership rows only, so a resource id appears once for each membership row of
            // the group. Null on error.
            DataObject resourceDO = PersistenceHandler.getObjects("Ptrx_ResourceGroupMembers", "GROUPID", resourceGroupId);
            Iterator it = resourceDO.getRows("Ptrx_ResourceGroupMembers");
            ArrayList al = new ArrayList();
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Long id = (Long) rw.get("RESOURCEID");
                al.add(id);
            }

            return al;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Used to change the group ownership. Tables changed: Ptrx_ResourceGroup,
     * Ptrx_ResGrpUser, Ptrx_ResGrpUserGroup, Ptrx_PwdRotSchedule
     *
     * @param newUserID the new owner
     * @param groupId the resource group
     * @return "SUCCESS", or the error message on failure
     */
    public static String changeGroupOwner(long newUserID, long groupId) {
        UpdateQueryImpl query;
        Criteria cri;
        String resultMsg = "";
        try {

            // The four updates run one after another, each as its own update call. An exception
            // stops the remaining ones and is returned as the message.
            query = new UpdateQueryImpl("Ptrx_ResourceGroup");
            cri = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
            query.setUpdateColumn("USERID", newUserID);
            // PARENT_ID and NO_OF_PARENTS are reset to 0 together with the new owner.
            query.setUpdateColumn("PARENT_ID", 0);
            query.setUpdateColumn("NO_OF_PARENTS", 0);
            query.setCriteria(cri);
            PersistenceHandler.persistence.update(query);

            UpdateQueryImpl query1;
            Criteria cri1;

            query1 = new UpdateQueryImpl("Ptrx_ResGrpUser");
            cri1 = new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), groupId, 0);
            query1.setUpdateColumn("USERID", newUserID);
            query1.setCriteria(cri1);
            PersistenceHandler.persistence.update(query1);

            query1 = new UpdateQueryImpl("Ptrx_ResGrpUserGroup");
            cri1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), groupId, 0);
            query1.setUpdateColumn("USERID", newUserID);
            query1.setCriteria(cri1);
            PersistenceHandler.persistence.update(query1);

            query1 = new UpdateQueryImpl("Ptrx_PwdRotSchedule");
            cri1 = new Criteria(new Column("Ptrx_PwdRotSchedule", "GROUPID"), groupId, 0);
            query1.setUpdateColumn("USERID", newUserID);
            query1.setCriteria(cri1);
            PersistenceHandler.persistence.update(query1);

            resultMsg = "SUCCESS";

        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            // Callers must compare the result to "SUCCESS", since failures are returned as the
            // exception message and never thrown. That message may be null.
            resultMsg = e.getMessage();
        }
        return resultMsg;
    }

    public static String getGeneralsettingOption(String confKey) throws Exception {

        
        List confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
        
        // For keys in mspConfKeys, when the thread's organization is not the MSP organization, the
        // key gets an "_<orgId>" suffix, e.g. "KEY_7" for org 7.
        if (MSPUtil.isMSPEnabled && confKeysList.contains(confKey) && !MSPUtil.isMSPOrgInThread()) {
            
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            
            confKey = confKey + "_" + orgId;
        }

        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Configuration"));

        query.addSelectColumn(new Column("Ptrx_Configuration", "*"));

        Column col = new Column("Ptrx_Configuration", "CONFKEY");

        Criteria crit = new com.adventnet.ds.query.Criteria(col, confKey,
                0);

        query.setCriteria(crit);
        // Stays "" when no row matches, and a null CONFVALUE is also turned into "". When several
        // rows match, the last one wins.
        String option = "";
        DataObject resourceDO = PersistenceHandler.persistence.get(query);
        Iterator it = resourceDO.getRows("Ptrx_Configuration");
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            option = (String) rw.get("CONFVALUE");
            if (option == null) {
                option = "";
            }
        }
        return option;
    }
    
    /**
     * This method will return ip of slave host.
     *
     * */
    public static String getSlaveHost() {
        // Scans the MySQL "show processlist" output for a connection whose user (column 2) is
        // "repl" and takes its host (column 3), dropping the ":port" part. If several such
        // connections exist the last one wins; null means none was found or the query failed.
        try {
            String selectQuery = null;
            QueryUtil quObj = new QueryUtil();
            ResultSet dataSet = null;
            String user = "";
            String access = null;
            selectQuery = "show processlist";
            try {
                dataSet = quObj.executeQuery(selectQuery);
                while (dataSet.next()) {
                    user = String.valueOf(dataSet.getString(2));
                    if (user != null && user.equals("repl")) {
                        access = String.valueOf(dataSet.getString(3));
                        String[] mes = access.split(":");
                        access = mes[0];
                    }
                }
            } catch (Exception exc) {
                log.log(Level.FINEST, exc.getMessage(), exc);
            } finally {
                quObj.safeClose(dataSet);
            }
            return access;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * To get the shared criteria group ids for an account.
     *
     * @param accountId
     * @return
     */
    public static ArrayList getSharedCriteriaGroupId(Long accountId) {
        try {
            // One isCritGroupShared call per group id, so the cost grows with the number of
            // criteria groups.
            ArrayList groupId =  getCriteriaGroupID();
            ArrayList al = new ArrayList();
            for (int i = 0; i < groupId.size(); i++) {
                if (ResourceUtils.isCritGroupShared(accountId, (Long) groupId.get(i))) {
                    al.add(groupId.get(i));
                }
            }
            return al;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * To get the shared criteria group ids for a resource.
     *
     * @param resourceId
     * @return
     */
    public static ArrayList getSharedCriteriaGroupIdForRes(Long resourceId) {
            try {
            ArrayList groupId =  getCriteriaGroupID();
            ArrayList al = new ArrayList();
            for (int i = 0; i < groupId.size(); i++) {
                if (ResourceUtils.isCritGroupShared(null, (Long) groupId.get(i), resourceId)) {
                    al.add(groupId.get(i));
                }
            }
            return al;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Using this method, whether specified resource accounts are part of particular Criteria group or not will be revealed.
     * Here we specifying account ID as parameter to know, whether single account is part of particular criteria group or not & also we specifying group ID to check, whether it is valid one or not.
     */
    public static boolean isCriteriaGroupShared(Long accId, Long groupId) {
        try {
            boolean isShared=false;
            Table baseTable = new Table("Ptrx_CriteriaGroup");
            SelectQuery query = new SelectQueryImpl(baseTable);

            String[] confJoinCol1 = { "GROUPID" };
            String[] confJoinCol2 = { "GROUPID", };

                Column confColumn = new Column("Ptrx_CriteriaGroup", "*");

                // Add the column to be selected...
                query.addSelectColumn(confColumn);
                query.addSelectColumn(new Column("Ptrx_CriteriaGroupLogic", "*"));

                Join resourceConfJoin = new Join("Ptrx_CriteriaGroup",
                        "Ptrx_CriteriaGroupLogic", confJoinCol1, confJoinCol2, 2);
                query.addJoin(resourceConfJoin);

                Column col = new Column("Ptrx_CriteriaGroup","GROUPID");
                Criteria crit = new com.adventnet.ds.query.Criteria(col,groupId,0);
                query.setCriteria(crit);

                DataObject dataObj = PersistenceHandler.persistence.get(query);
                // If several logic rows exist for the group, the last CRITERIAQUERY read is the
                // one applied.
                Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");

                String criteriaQueryLogic = null;
                while (groupLogicItr.hasNext()) {
                     Row row = groupLogicItr.next();
                     criteriaQueryLogic = row.getString("CRITERIAQUERY");
            }

                SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                subQuery.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_Account", "RESOURCEID"),0),1));
                subQuery.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),0),1));
                subQuery.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource") , new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),Column.getColumn("Ptrx_ResourceSystem", "OSID"),0) , 1));
                subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
                Criteria criteriaQuery = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQueryLogic);
                // The stored group criteria are combined with the single account id, so any
                // returned row means this account matches the group.
                subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID"), accId, 0).and(criteriaQuery));

                try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(subQuery, true)){
                    while(dataSet.next()){
                        isShared = true;
                    }
                } catch (Exception exception) {
                    // A failure while running the query is logged and leaves isShared false, so
                    // errors and "not shared" look the same to callers.
                    log.log(Level.FINEST, exception.getMessage(), exception);
                }

                 return isShared;
        }catch (Exception exception) {
            return false;
        }
    }



    /**
     * To find the criteria group ids. If MSP mode is enabled, only the group
     * ids within the id range of the organization in the current thread are
     * returned.
     *
     * @return
     */
    public static ArrayList getCriteriaGroupID() {

        try {
            Criteria criteria = null;
            // In MSP mode the GROUPID filter uses the id range mapped to the thread's
            // organization. Without MSP every criteria group is read.
            if (MSPUtil.isMSPEnabled) {
                Long orgId = null;
                orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                Long[] idRange = orgIdRangeMap.get(orgId);
                criteria = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), idRange, 14);
            }
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_CriteriaGroup", criteria);
            Iterator it = groupDO.getRows("Ptrx_CriteriaGroup");
            ArrayList al = new ArrayList();
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Long id = (Long) rw.get("GROUPID");
                // Duplicate ids are skipped and first-seen order is kept, so each group is checked
                // once by the shared-group lookups.
                if (!al.contains(id)) {
                    al.add(id);
                }
            }
            return al;
        } catch (Exception e) {
            // Any error returns null instead of an empty list. The shared-group methods then fail
            // on size() and return null too.
            return null;
        }
    }

    public static String getResourcePolicy(Long resId) {

        try {
            DataObject resourceDO = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resId);
            Iterator it = resourceDO.getRows("Ptrx_Resource");
            // Stays null when the resource is missing. Otherwise it holds the name returned for
            // the resource's PASSWDRULEID.
            String policy = null;
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Long Id = (Long) rw.get("PASSWDRULEID");
                policy = getPolicyName(Id);
            }
            return policy;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDomainName(Long resId) {

        try {
            DataObject resourceDO = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resId);
            Iterator it = resourceDO.getRows("Ptrx_Resource");
            // Stays null when the resource is missing or has no domain name.
            String domainName = null;
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                domainName = (String) rw.get("DOMAINNAME");
            }
            return domainName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns user setting option to specified setting type.
     */
    public static String getuserSettingOption(String settingType) throws Exception {

        Table baseTable = new Table("Ptrx_UserGroupOption");
        SelectQuery query = new SelectQueryImpl(baseTable);

        Column column = new Column("Ptrx_UserGroupOption", "*");
        query.addSelectColumn(column);

        Column col = new Column("Ptrx_UserGroupOption", "CONFKEY");

        Criteria crit = new com.adventnet.ds.query.Criteria(col, settingType, 0);

        query.setCriteria(crit);
        // Stays "" when no row matches, but unlike getGeneralsettingOption a null CONFVALUE is
        // returned as null.
        String option = "";
        DataObject resourceDO = PersistenceHandler.persistence.get(query);
        Iterator it = resourceDO.getRows("Ptrx_UserGroupOption");
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            option = (String) rw.get("CONFVALUE");
        }
        return option;
    }

    /**
     * Returns dns name to specified resource.
     */
    public static String getDNSName(String resName) {
        try {
            DataObject dnsDO = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCENAME", resName);
            Iterator it = dnsDO.getRows("Ptrx_Resource");
            String dnsName = null;
            // When several resources share the name, the last row's IPADDRESS wins.
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                dnsName = (String) rw.get("IPADDRESS");
            }
            // Blank and missing addresses are both reported as null.
            if (dnsName == null || dnsName.trim().equals("")) {
                return null;
            } else {
                return dnsName;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the session timeout value in the configuration table and
     * refreshes the cached value.
     */
    public static void setSessionTimeOut(String timeOut) throws Exception {
        // Null, blank or non-digit input is ignored silently, and a value equal to the current
        // timeout skips the update, the cache refresh and the audit entry.
        if (timeOut == null || timeOut.trim().equals("")) {
            return;
        }
        if (!ClientUtil.validateInput("[0-9]+", timeOut)) {
            return;
        }
        String setTime = "" + getSessionTimeOut();
        if (!setTime.equals(timeOut)) {
            String settingType = "SESSION_TIME_OUT";
            // Organization 1 keeps the plain key; any other organization gets its id appended,
            // e.g. org 5 writes "SESSION_TIME_OUT_5".
            if (MSPUtil.isMSPEnabled) {
                Long orgId = null;
                orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                if (orgId.longValue() != 1L) {
                    settingType = settingType + "_" + orgId;
                }
            }
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            String loginUser = PasstrixliteUtil.getLoginName();
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new com.adventnet.ds.query.Criteria(column, settingType, 0);

            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE", timeOut);
            PersistenceHandler.persistence.update(query);
            // The cache is refreshed only after the database update returns, so a failed update
            // leaves the old cached value and timestamp in place.
            SESSIONTIMEOUTCACHE.put(settingType, Integer.parseInt(timeOut));
            CACHETIMESTAMPS.put(settingType, System.currentTimeMillis());
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.generalsettingchanged, I18NUtil.getMsg("java.PMPUtils.Automatic_log_off_time_changed"));
        }
    }

    public static void setServiceAccountRestartTimeOut(String timeOut) throws Exception{
            String setTime = String.valueOf(getServiceAccountRestartTimeOut());
            // Nothing is written when the value equals the current one or is "180".
            if (!setTime.equals(timeOut) && !"180".equals(timeOut)) {
                String settingType = "SA_RESTART_TIMEOUT";
                if (MSPUtil.isMSPEnabled) {
                    Long orgId = null;
                    orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    if (orgId.longValue() != 1L) {
                        settingType = settingType + "_" + orgId;
                    }
                }
                String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                String loginUser = PasstrixliteUtil.getLoginName();
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
                Column column = new Column("Ptrx_Configuration", "CONFKEY");
                Criteria crit = new com.adventnet.ds.query.Criteria(column, settingType, 0);

                query.setCriteria(crit);
                // stored in milliseconds
                query.setUpdateColumn("CONFVALUE", Integer.parseInt(timeOut) * 1000);
                PersistenceHandler.persistence.update(query);
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.generalsettingchanged, I18NUtil.getMsg("java.PMPUtils.Service_Account_restart_time_out"));
            }
    }

}
