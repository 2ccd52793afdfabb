package com.adventnet.passtrix.mobileapi;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the Hashtable and Map payloads that the mobile API returns for resource groups, for the
 * shared resources in a group, and for a password's access-control status.
 */
public class PMPAPIPasswordUtil {
    private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());

    /**
     * Super admins are handed off to getAllParentGroupIds. For anyone else, three queries run in
     * turn: groups the user owns, groups shared with the user directly, and groups shared with the
     * user's user groups. All rows go into one Hashtable as GROUPIDn, GROUPNAMEn and
     * GROUPOWNERIDn. The counter i carries on across the queries, so two owned rows and one shared
     * row give indices 0, 1 and 2. A group found by more than one query appears once per match,
     * and no count entry is stored.
     */
    public static Hashtable getGlobalTreeParentNodeGroups(Long userId, Long grpOwnerId) throws Exception {
        Hashtable temp1 = new Hashtable();
        int i = 0;
        DataObject groupDO = null;
        Iterator it = null;
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
        if (isSuperAdmin) {
            return getAllParentGroupIds(true, grpOwnerId, userId);
        }
        // rootNodeId stays -1 when MSP is off. It is read only by the GROUPID criterion in the
        // grpOwnerId == -1 branch.
        long rootNodeId = -1L;
        if (MSPUtil.isMSPEnabled) {
            rootNodeId = MSPUtil.getRootNodeIdForOrg();
        }
        Criteria c = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0);
        // The OR is built before the ANDs, so every following condition applies to both owner
        // terms, not just the last one.
        if (grpOwnerId.longValue() == -1L) {
            c = c.or(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), new Long((long) -1), 0));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), new Integer(0), 6));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));

            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), Long.valueOf(rootNodeId), 1));
        } else {
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0));
        }
        groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", c);
        it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext()) {
            // Hashtable refuses null values, so each row must carry a GROUPNAME and a USERID or
            // the put throws.
            Row rw = (Row) it.next();
            long groupId = ((Long) rw.get("GROUPID")).longValue();
            String groupName = (String) rw.get("GROUPNAME");
            Long uId = (Long) rw.get("USERID");
            String uname = PMPUtils.getUserName(uId);
            // For a specific owner, the stored name is rebuilt from the owner's user name. For
            // example, owner "admin" gives "admin's Default Group".
            if (grpOwnerId.longValue() != -1L) {
                groupName = uname + "'s Default Group";
            }
            temp1.put("GROUPID" + i, Long.valueOf(groupId));
            temp1.put("GROUPNAME" + i, groupName);
            temp1.put("GROUPOWNERID" + i, rw.get("USERID"));
            i++;
        }
        Table baseTable = new Table("Ptrx_ResourceGroup");
        SelectQueryImpl query = new SelectQueryImpl(baseTable);
        Column selColumn = new Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(selColumn);
        // Second pass covers groups shared directly with userId through Ptrx_ResGrpUser. It uses
        // the same owner filter, and the USERID -1 term is ORed onto the SHAREDUSERID match.
        c = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
        if (grpOwnerId.longValue() == -1L) {
            c = c.or(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), new Long((long) -1), 0));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), new Integer(0), 6));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
        } else {
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0));
        }
        query.setCriteria(c);
        Join join = new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUser", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2);
        query.addJoin(join);
        groupDO = PersistenceHandler.persistence.get(query);
        it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            long groupId = ((Long) rw.get("GROUPID")).longValue();
            String groupName = (String) rw.get("GROUPNAME");
            Long uId = (Long) rw.get("USERID");
            String uname = PMPUtils.getUserName(uId);
            if (grpOwnerId.longValue() != -1L) {
                groupName = uname + "'s Default Group";
            }
            temp1.put("GROUPID" + i, Long.valueOf(groupId));
            temp1.put("GROUPNAME" + i, groupName);
            temp1.put("GROUPOWNERID" + i, rw.get("USERID"));
            i++;
        }
        // Third pass covers groups shared with any user group that userId belongs to, matched
        // against the whole id array at once.
        ArrayList<Long> al = PMPUtils.getUserGroupId(userId);
        query = new SelectQueryImpl(baseTable);
        query.addSelectColumn(selColumn);
        c = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), al.toArray(new Long[0]), 8);
        if (grpOwnerId.longValue() == -1L) {
            c = c.or(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), new Long((long) -1), 0));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), new Integer(0), 6));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
        } else {
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0));
        }
        query.setCriteria(c);
        join = new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2);
        query.addJoin(join);
        groupDO = PersistenceHandler.persistence.get(query);
        it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            long groupId = ((Long) rw.get("GROUPID")).longValue();
            String groupName = (String) rw.get("GROUPNAME");
            Long uId = (Long) rw.get("USERID");
            String uname = PMPUtils.getUserName(uId);
            if (grpOwnerId.longValue() != -1L) {
                groupName = uname + "'s Default Group";
            }
            temp1.put("GROUPID" + i, Long.valueOf(groupId));
            temp1.put("GROUPNAME" + i, groupName);
            temp1.put("GROUPOWNERID" + i, rw.get("USERID"));
            i++;
        }
        return temp1;
    }

    /**
     * Returns an insertion-ordered map holding "totalRows", then
     * resId/noOfAccounts/resName/resDesc/resType suffixed 0..n-1, then "numberOfRowsFetched".
     */
    public static Map<String, Object> getResGrpSharedResourcesForApi(Long userId, Long grpId, int startIndex, int limit) throws Exception {
        Map sharedResourceDetailsMap = new LinkedHashMap();

        // Subquery to fetch Resources present in the Resource Group
        SelectQuery subQuery1 = PasswordHandler.getPasswordGroupQueryGroupShareType(userId, grpId);
        String subQueryDerivedTableName = "Resourcetable";

        // The total counts distinct PTRX_RID over the unpaged derived table. totalRows is
        // therefore a number of resources, not of accounts or rows, and it ignores startIndex and
        // limit.
        SelectQuery countQuery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuery1));
        // Formulating count query to get total number of resources satisfying criteria
        Column ptrxRidColumn = Column.createFunction("COUNT", new Object[]{Column.createFunction("DISTINCT", new Object[]{Column.getColumn(subQueryDerivedTableName, "PTRX_RID")})});
        ptrxRidColumn.setType(-5);
        ptrxRidColumn.setColumnAlias("count");
        countQuery.addSelectColumn(ptrxRidColumn);

        // Grouping on all five columns, PTRX_AID included, collapses duplicates to one row per
        // resource-account pair. The outer COUNT of PTRX_AID then counts each account once. For
        // example, a resource with two accounts that each appear three times in subQuery1 becomes
        // two rows here, so noOfAccounts is 2.
        SelectQuery subQuery2 = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuery1));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"));

        List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"), false));
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
        subQuery2.setGroupByClause(new GroupByClause(subQueryGroupByList));

        String finalQueryDerivedTableName = "PTRX_DUMMYTABLE";

        SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(finalQueryDerivedTableName, subQuery2));
        finalQuery.addSelectColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RID"));

        Column ptrxAidColumn = Column.getColumn(finalQueryDerivedTableName, "PTRX_AID").count();
        ptrxAidColumn.setType(-5);
        finalQuery.addSelectColumn(ptrxAidColumn);

        finalQuery.addSelectColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RNAME"));
        finalQuery.addSelectColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_DESC"));
        finalQuery.addSelectColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_OSTYPE"));
        List<GroupByColumn> groupByList = new ArrayList<>();
        groupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RID"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RNAME"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_DESC"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_OSTYPE"), false));
        finalQuery.setGroupByClause(new GroupByClause(groupByList));
        // Pages follow resource name order, so startIndex advances through the same ordering on
        // each call.
        finalQuery.addSortColumn(new SortColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RNAME"), true, false, null));

        // If the count query fails, the error is logged and swallowed. totalRows is then missing
        // from the map, and the page query still runs.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(countQuery);) {
            Long totalCount = null;
            while (dataSet.next()) {
                // The aggregate yields a single row, so the loop stores that one value.
                totalCount = dataSet.getLong(1);
                sharedResourceDetailsMap.put("totalRows", totalCount);
            }
            if (totalCount != null && Integer.parseInt(totalCount.toString()) < limit) {
                finalQuery.setRange(null);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        // A limit of 0 means no range, so every row is returned. Otherwise the range starts at
        // startIndex + 1. For example, startIndex 0 with limit 20 gives rows 1–20, and startIndex
        // 20 gives rows 21–40.
        if (limit != 0) {
            finalQuery.setRange(new Range(startIndex + 1, limit));
        }

        // index counts rows actually stored. If the query fails partway, numberOfRowsFetched still
        // matches the keys written before the failure.
        int index = 0;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(finalQuery);) {
            while (dataSet.next()) {
                // Positions follow the select order in finalQuery: RID, account count, RNAME,
                // DESC, OSTYPE. Reordering those select columns requires changing these reads to
                // match.
                Long resourceId = dataSet.getLong(1);
                Long noOfAccounts = dataSet.getLong(2);
                String resourceName = dataSet.getString(3);
                String resourceDescription = dataSet.getString(4);
                String osType = dataSet.getString(5);

                sharedResourceDetailsMap.put("resId" + index, resourceId);
                sharedResourceDetailsMap.put("noOfAccounts" + index, noOfAccounts);
                sharedResourceDetailsMap.put("resName" + index, resourceName);
                sharedResourceDetailsMap.put("resDesc" + index, resourceDescription);
                sharedResourceDetailsMap.put("resType" + index, osType);
                index++;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        sharedResourceDetailsMap.put("numberOfRowsFetched", index);
        return sharedResourceDetailsMap;
    }

    /**
     * Passes a null clientType, which leaves isMSSQLCloudAutologon false.
     */
    public static Hashtable getAccessControlStatusForApi(long userId, long passwdId) throws Exception {
        return getAccessControlStatusForApi(userId, passwdId, (String) null);
    }

    /**
     * STATUS holds either a localized request-state message or a display marker: a certificate
     * file name, "####" or "****". The marker gets a Check_In suffix when the request workflow
     * applies. PASSWORDREQUEST_REASON_MANDATORY is added on every path.
     */
    public static Hashtable getAccessControlStatusForApi(long userId, long passwdId, String clientType) throws Exception {
        Hashtable accessControlStatus = new Hashtable();
        boolean isUserCheck = false;
        Long resourceId = ResourceUtils.getResourceId(passwdId);
        String osType = PersistenceHandler.getOSType(resourceId);
        Long accntId = ResourceUtils.getAccountId(Long.valueOf(passwdId));
        Long accessControlId = AccessControlUtils.getAccessControlId(accntId.longValue());
        int passwordStatus = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
        String resourceURL = PMPUtils.getresourceURL(resourceId);
        Long osId = PersistenceHandler.getOsId(osType);
        ArrayList autoLogon = PMPUtils.getAutoLogonHelper(osId);
        // Only users without an admin-type role count for the isUserCheck conditions below.
        isUserCheck = !PMPUserUtil.isUserWithAdminTypeRole(userId);
        boolean isAutoLogon = (autoLogon != null && autoLogon.size() > 0) || MSPUtil.isValid(resourceURL) && ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL);
        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
        boolean isRemoteAppOnlyShare = FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isRemoteAppOnlyShare(accntId, Long.valueOf(userId));
        boolean isPlainPasswordRetrievalDenied = !PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "PASSRETRIVEDFORAUTOLOGON") || PMPUtils.isPasswordMasked(userId, resourceId);
        boolean isAutologonDeniedForUrlConfRes = !PMPUtils.isSettingEnabled("AUTOLOGON_URL_CONF_RESTYPES") || !PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "AUTOLOGON_URL_CONF_RESTYPES");
        boolean isMSSQLCloudAutologon = String.valueOf(19).equalsIgnoreCase(clientType);
        // The request workflow is checked first. passwordStatus is used only when no request is
        // required.
        if (AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
            int status = AccessControlUtils.getRequestStatus(passwdId, userId);
            if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
                accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.Request"));
            } else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
                accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval"));
            } else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.Check_Out"));
                // A password already in use replaces the Check_Out message with In_Use.
                if (AccessControlUtils.isPasswordInUse(passwdId)) {
                    accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.In_Use"));
                }
            } else if (status == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                // colValue accumulates the marker so that the Check_In suffix is added to
                // whichever marker was chosen.
                String colValue = "";
                boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
                String fileName = "certificate";
                if (isCertificateEnabled) {
                    fileName = ResourceUtils.getCertificateFileName(passwdId);
                    boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                    if (retrievalReason) {
                        retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
                    }

                    colValue = fileName;
                    accessControlStatus.put("STATUS", fileName);
                } else {
                    boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                    if (retrievalReason) {
                        retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
                    }

                    // "####" is chosen in two cases. One is a non-admin user on an auto-logon
                    // resource who lacks PASSRETRIVEDFORAUTOLOGON or has a remote-app-only PAM
                    // share. The other is any auto-logon resource whose password is masked for
                    // this user. Everything else gets "****".
                    if ((isUserCheck && isAutoLogon && (!PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "PASSRETRIVEDFORAUTOLOGON") || (FeatureEditionMapper.isPAM() && isRemoteAppOnlyShare))) || (isAutoLogon && PMPUtils.isPasswordMasked(userId, resourceId))) {
                        colValue = "####";
                        accessControlStatus.put("STATUS", "####");
                    } else {
                        colValue = "****";
                        accessControlStatus.put("STATUS", "****");
                    }
                }

                // Either way, the Check_In text is appended to the marker above. For example,
                // "****" becomes "****" followed by the localized Check_In message.
                if (isSlave || isMSSQLSlave) {
                    colValue = colValue + I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]");
                    accessControlStatus.put("STATUS", colValue);
                } else {
                    colValue = colValue + I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]");
                    accessControlStatus.put("STATUS", colValue);
                }
            }
        } else if (passwordStatus == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
            accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.In_Use"));
        } else {
            // With no request workflow and the password not in use, the marker rules match the
            // request branch but with no Check_In suffix.
            boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
            String fileName = "certificate";
            if (isCertificateEnabled) {
                fileName = ResourceUtils.getCertificateFileName(passwdId);
                boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                if (retrievalReason) {
                    retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
                }

                accessControlStatus.put("STATUS", fileName);
            } else {
                boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                if (retrievalReason) {
                    retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
                }

                if ((isUserCheck && isAutoLogon && (!PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "PASSRETRIVEDFORAUTOLOGON") || (FeatureEditionMapper.isPAM() && isRemoteAppOnlyShare))) || (isAutoLogon && PMPUtils.isPasswordMasked(userId, resourceId))) {
                    accessControlStatus.put("STATUS", "####");
                } else {
                    accessControlStatus.put("STATUS", "****");
                }
            }
        }
        // Added after every branch, whichever STATUS was set.
        accessControlStatus.put("PASSWORDREQUEST_REASON_MANDATORY", AccessControlUtils.isReasonChecked(accessControlId));
        return accessControlStatus;
    }

}
