package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static lookups over the persistence layer. Most methods swallow exceptions and signal failure
 * with null, false, 0 or an empty list, and which one differs per method, so callers must check.
 */
public class PMPUtils
{
    private static Logger log = Logger.getLogger(PMPUtils.class.getName());

    /**
     * This method retrieves all the group's id, which is shared with the specified user
     *
     * @param userId user id
     * @return groups, ArrayList, group id's
     */
    public static ArrayList getSharedGroupID(long userId)
    {
        try
        {
            Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
            if(MSPUtil.isMSPEnabled)
            {
                Long orgId = null;
                orgId = MSPUtil.getOrgIdFromThreadLocal();
                HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                Long[] idRange = orgIdRangeMap.get(orgId);
                // restrict to the group id range of the current organization
                criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), idRange, 14));
           }
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", criteria);
            Iterator it = groupDO.getRows("Ptrx_ResGrpUser");
            ArrayList<Long> al = new ArrayList<Long>();
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                Long id = (Long) rw.get("GROUPID");
                // Groups the user owns are left out, so the result holds only groups owned by
                // someone else.
                if(getGroupOwnerID(id)!=userId)
                {
                    al.add(id);
                }
            }
            // When getUserGroupId fails it returns null, and only direct shares are returned.
            ArrayList<Long> userGroup = getUserGroupId(userId);
            // groups shared with the user's user groups, skipping those already collected
            if(userGroup != null) {
                for (int i = 0; i < userGroup.size(); i++) {
                    int len = 0;
                    if (al != null) {
                        len = al.size();
                    }
                    // The array is rebuilt on every pass from the ids collected so far. A group
                    // reachable through two of the user's user groups is therefore added only
                    // once.
                    String[] userInGroup = new String[len];
                    for (int j = 0; j < len; j++) {
                        userInGroup[j] = al.get(j).toString();
                    }
                    Criteria criteria1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup.get(i), 0);
                    // With nothing collected yet, the exclusion clause is left out entirely.
                    if (len != 0) {
                        criteria1 = criteria1.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), userInGroup, 9));
                    }
                    DataObject gpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria1);
                    Iterator it1 = gpDO.getRows("Ptrx_ResGrpUserGroup");
                    while (it1.hasNext()) {
                        Row rw = (Row) it1.next();
                        Long id = (Long) rw.get("GROUPID");
                        if (getGroupOwnerID(id) != userId) {
                            al.add(id);
                        }
                    }
                }
            }
            return al;
        }
        catch(Exception e)
        {
            // Any failure, including one inside the owner lookups, yields null rather than a
            // partial list.
            return null;
        }
    }
    public static String getGroupName(long groupId)
    {
        try
        {
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
            String group = null;
            if(groupDO.containsTable("Ptrx_ResourceGroup")) {
                Row rw = groupDO.getRow("Ptrx_ResourceGroup");
                group = (String)rw.get("GROUPNAME");
            }
            return group;
        }
        catch(Exception e)
        {
            // Null both when the group has no row and when the lookup fails.
            return null;
        }
    }
        /**
         * Ids of the user groups the user is a member of. Returns null on failure, which
         * getSharedGroupID and getAccessType test for; an empty list means no membership.
         */
        public static ArrayList<Long> getUserGroupId(long userId)
    {
        try
        {
            Table baseTable = new Table("Ptrx_UserGroup");
            SelectQuery query = new SelectQueryImpl( baseTable );
            String[] confJoinCol1 = {"USERGROUPID"};
            String[] confJoinCol2 = {"USERGROUPID"};
            Column confColumn = new Column("Ptrx_UserGroup", "*");
            query.addSelectColumn(confColumn);
            query.addSelectColumn(new Column("Ptrx_UserGroupMembers", "*"));
            Join resourceConfJoin = new Join("Ptrx_UserGroup", "Ptrx_UserGroupMembers", confJoinCol1, confJoinCol2, 2);
            query.addJoin(resourceConfJoin);
            Column col = new Column("Ptrx_UserGroupMembers", "USERID");
            Criteria crit = new Criteria(col, userId, 0);
            query.setCriteria(crit);
            DataObject groupDO = PersistenceHandler.persistence.get(query);
            Iterator<Row> it = groupDO.getRows("Ptrx_UserGroup");
            ArrayList<Long> al = new ArrayList<Long>();
            while(it.hasNext())
            {
                Row rw = it.next();
                Long id = (Long)rw.get("USERGROUPID");
                al.add(id);
            }
            return al;
        }
        catch(Exception e)
        {
            return null;
        }
    }
    /**
     * Unlike getUserGroupId, a failure yields an empty list, which cannot be told apart from no
     * membership.
     */
    public static ArrayList<String> getUserGroupNames(long userId)
    {
        ArrayList<String> userGroupNames = new ArrayList<String>();
        try
        {
            Table baseTable = new Table("Ptrx_UserGroup");
            SelectQuery query = new SelectQueryImpl( baseTable );
            String[] confJoinCol1 = {"USERGROUPID"};
            String[] confJoinCol2 = {"USERGROUPID"};
            Column confColumn = new Column("Ptrx_UserGroup", "*");
            query.addSelectColumn(confColumn);
            query.addSelectColumn(new Column("Ptrx_UserGroupMembers", "*"));
            Join ugIdJoin = new Join("Ptrx_UserGroup", "Ptrx_UserGroupMembers", confJoinCol1, confJoinCol2, 2);
            query.addJoin(ugIdJoin);
            Column col = new Column("Ptrx_UserGroupMembers", "USERID");
            Criteria crit = new Criteria(col, userId, 0);
            query.setCriteria(crit);
            DataObject groupDO = PersistenceHandler.persistence.get(query);
            Iterator it = groupDO.getRows("Ptrx_UserGroup");
            String groupName = null;
            while(it.hasNext())
            {
                Row rw = (Row)it.next();
                groupName = (String)rw.get("GROUPNAME");
                userGroupNames.add(groupName);
            }
        }
        catch (Exception e)
        {
			log.log(Level.SEVERE,e.getMessage(),e);
            e.printStackTrace();
        }
        return userGroupNames;
    }
    // ids of the user groups the specified user is not a member of
    public static ArrayList getNonUserGroupId(long userId)
    {
        try
        {
            // If getUserGroupId fails and returns null, contains throws and this method returns
            // null.
            ArrayList al1 = getUserGroupId(userId);
            Table baseTable = new Table("Ptrx_UserGroup");
            SelectQuery query = new SelectQueryImpl( baseTable );
            Column confColumn = new Column("Ptrx_UserGroup", "*");
            query.addSelectColumn(confColumn);
            DataObject groupDO = PersistenceHandler.persistence.get(query);
            Iterator it = groupDO.getRows("Ptrx_UserGroup");
            ArrayList al2 = new ArrayList();
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                Long id = (Long) rw.get("USERGROUPID");
                if(!al1.contains(id))
                {
                    al2.add(id);
                }
            }
            return al2;
        }
        catch(Exception e)
        {
			log.log(Level.SEVERE,e.getMessage(),e);
            return null;
        }
    }

    /**
     * 0 is also returned on failure, so it cannot be told apart from having no groups.
     */
    public static int getUserGroupCount() {
        int toRet = 0;
        try {
            toRet = PersistenceHandler.getRowCount("Ptrx_UserGroup", "USERGROUPID");
        } catch (Exception e) {
			log.log(Level.SEVERE,e.getMessage(),e);
        }
        return toRet;
    }

     /**
     * This method associates the user group to the user
     *
     * @param userId user id
     * @param currentList String Array, consists of group id's
     * @param otherList String Array, consists of group id's, which need to disassociate from the user
     * @param ipAddress IP address recorded in the audit
     */
		public static boolean associateUserGroup(long userId,String[] currentList,String[] otherList,String ipAddress)
    {
        try
			{
				String loginUser = PasstrixliteUtil.getLoginName();
            boolean update = false;
            // The whole member table is loaded so findRow can tell in memory whether each pairing
            // already exists. Only missing pairs are added and only present ones removed, so
            // repeated or absent ids are no-ops and make no audit call.
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", null);
            if(currentList!=null)
            {
                List<String> addList = Arrays.asList(currentList);
                for(String grId : addList)
                {
                    Row row = new Row("Ptrx_UserGroupMembers");
                    row.set("USERID",userId);
                    // A non-numeric id throws here. It is caught below and the method returns
                    // false; nothing is persisted, since the update only runs at the end.
                    row.set("USERGROUPID",Long.parseLong(grId));
                    if(groupDO.findRow(row)==null)
                    {
                        groupDO.addRow(row);
                        update = true;
										String loginName = PersistenceHandler.getUserGroupName(Long.parseLong(grId));
										loginName += " (Group Name)";
										// Audit calls are made per change, before the update below
										// runs.
										PersistenceHandler.userAudit(loginName,loginUser,ipAddress,AuditConstants.userGroupModified);
                    }
                }
            }
            if(otherList != null)
            {
                List<String> removeList = Arrays.asList(otherList);
                for(String grId : removeList)
                {
                    Row row = new Row("Ptrx_UserGroupMembers");
                    row.set("USERID",userId);
                    row.set("USERGROUPID",Long.parseLong(grId));
                    if(groupDO.findRow(row)!=null)
                    {
                        groupDO.deleteRow(row);
                        update = true;
												String loginName = PersistenceHandler.getUserGroupName(Long.parseLong(grId));
												loginName += " (Group Name)";
												PersistenceHandler.userAudit(loginName,loginUser,ipAddress,AuditConstants.userGroupModified);
                    }
                }
            }
            // Nothing is written or replicated when no membership changed; true is still returned.
            if(update) {
						PersistenceHandler.persistence.update(groupDO);
						if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
										// Replication runs only after the local update returned,
										// and it receives the full lists as passed in, not just
										// the ids that changed.
										MSPReplicator.getInstance().mapUserToMultipleGroup(userId,currentList,otherList);
								}
					}
            return true;
        }
        catch(Exception ex)
        {
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * This method returns the access type of the resources for the specified group and the user
     *
     *
     * @param groupId group id
     * @param userId user id
     * @return String access type of the resource
     */
    public static String getAccessType(long groupId,long userId)
    {
        try
        {
            Long ownerId = getGroupOwnerID(groupId);
            // The owner gets "complete" before any share rows are consulted.
            if(ownerId == userId)
            {
                return "complete";
            }
            if(ResourceUtils.isSuperAdmin(userId))
            {
                return "complete";
            }
            String userAccessType = null;
            String userGroupAccessType = null;
            // A direct share granting "complete" ends the lookup. Any other type is held while the
            // user groups are checked, since one of them may grant "complete".
            Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), groupId, 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0));
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", criteria);
            if(groupDO.containsTable("Ptrx_ResGrpUser")) {
                Row rw = (Row)groupDO.getRow("Ptrx_ResGrpUser");
                userAccessType = (String)rw.get("ACCESSTYPE");
                if(userAccessType != null && userAccessType.equals("complete")) {
                    return userAccessType;
                }
            }
            ArrayList<Long> userGroup = getUserGroupId(userId);
            // A failure reading the user groups ends with null here, even if a direct share type
            // was found above.
            if(userGroup == null)
            {
                return null;
            }
            for(int i=0; i<userGroup.size(); i++) {
                Criteria criteria1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), groupId, 0);
                criteria1 = criteria1.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup.get(i), 0));
                DataObject gpDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria1);
                if(gpDO.containsTable("Ptrx_ResGrpUserGroup")) {
                    Row rw = (Row)gpDO.getRow("Ptrx_ResGrpUserGroup");
                    userGroupAccessType = (String)rw.get("ACCESSTYPE");
                    if(userGroupAccessType != null && userGroupAccessType.equals("complete"))
                    {
                        return userGroupAccessType;
                    }
                }
            }
            // Any "complete" grant has already returned above. Otherwise the direct share's type
            // wins whenever one exists. The group type used is the one from the last of the user's
            // user groups that had a row.
            if(userAccessType != null && userGroupAccessType == null )
            {
                return userAccessType;
            }
            else if(userAccessType == null) {
                return userGroupAccessType;
            }
            else if(userAccessType != null && userGroupAccessType != null) {
            return userAccessType;
            }

        }
        catch(Exception e)
        {
            return null;
        }
        return null;
    }
    /**
     * This method gets the AD server's name
     *
     * @return domains, ArrayList, domain controller name
     */
    public static ArrayList getDomainControllers()
    {
        try
        {
            // One entry per row, possibly null when SERVERNAME is empty; null on failure.
            DataObject domainDO = PersistenceHandler.getObjects("ActiveDirectoryInfo",null);
            Iterator it = domainDO.getRows("ActiveDirectoryInfo");
            ArrayList al = new ArrayList();
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                String domain = (String) rw.get("SERVERNAME");
                al.add(domain);
            }
            return al;
        }
        catch(Exception e)
        {
            return null;
        }
    }

        public static boolean supportSend() throws Exception
	{
		try
		{
			log.log(Level.INFO,"URL Conn:"+new Date());
			URL servlet = new URL("http://support.example/upload/passwordmanager/index.jsp");
			HttpURLConnection c = ProxyServerUtil.getHTTPURLConnection(servlet);
			// Any HTTP status counts as reachable; only an exception, such as a connection
			// failure, yields false. The second getResponseCode call below returns the cached code
			// without a new request.
			c.getResponseCode();
			log.log(Level.INFO,"URL RES :"+new Date()+"\n responseCode :"+c.getResponseCode());
			return true;
		}
		catch(Exception e)
		{
			// Failures are logged only at FINEST, so an unreachable server leaves no trace at the
			// default log level.
			log.log(Level.FINEST,e.getMessage(),e);
			return false;
		}
	}

    public static boolean isForgetPassSet() throws Exception
	{
		boolean isForgetPassSet = false;
		String key = null;
		Column column = new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,"FORGETPASS", 0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
		key = (String)dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);
		// Only the exact string "true" enables the setting; any other value reads as false. Query
		// errors propagate to the caller.
		if(key != null && key.equals("true"))
		{
			isForgetPassSet = true;
		}
		return isForgetPassSet;
	}

    public static void setForgetPassword(String status) throws Exception {
		try {
			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
			Column column = new Column("Ptrx_Configuration","CONFKEY");
			Criteria crit = new Criteria(column,"FORGETPASS", 0);
			query.setCriteria(crit);
			// This only updates an existing FORGETPASS row; with no such row nothing is written.
			// Errors are logged at FINEST and not rethrown, despite the throws clause.
			query.setUpdateColumn("CONFVALUE",status);
			PersistenceHandler.persistence.update(query);
		} catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(),e);
		}
	}
    /**
     * This method returns the login name of the owner of the specified resource
     *
     * @param resourceId Resource Id
     * @return owner login name
     */

    public static String getResourceOwner(long resourceId) {
        return getResourceOwner(resourceId, false);
    }

    public static Long getResourceOwnerId(long resourceId) {
        // No owner row makes getResourceOwner return null, and Long.valueOf then throws
        // NumberFormatException to the caller instead of returning null.
        return Long.valueOf(getResourceOwner(resourceId, true));
    }

    public static String getResourceOwner(long resourceId, boolean toReturnOwnerId) {
    try
    {
        Table baseTable = new Table("Ptrx_Resource");
        SelectQuery query = new SelectQueryImpl( baseTable );
        String[] confJoinCol1 = {"RESOURCEID"};
        String[] confJoinCol2 = {"RESOURCEID"};
        Column confColumn = new Column("Ptrx_Resource", "*");
        query.addSelectColumn(confColumn);
        query.addSelectColumn(new Column("Ptrx_Owner", "*"));
        Join resourceConfJoin = new Join("Ptrx_Resource", "Ptrx_Owner", confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);
        String[] confJoinCol3 = {"USERID"};
        String[] confJoinCol4 = {"USER_ID"};
        query.addSelectColumn(new Column("AaaLogin", "*"));
        resourceConfJoin = new Join("Ptrx_Owner", "AaaLogin", confJoinCol3, confJoinCol4, 2);
        query.addJoin(resourceConfJoin);


        Column col = new Column("Ptrx_Resource", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        query.setCriteria(crit);

        DataObject resourceDO = PersistenceHandler.persistence.get(query);
        // The chain runs resource to owner to login, matching USERID to USER_ID. If several owner
        // rows match, the last one read wins.
        Iterator it = resourceDO.getRows("AaaLogin");
        String owner = null;
        while(it.hasNext())
        {
            Row rw = (Row) it.next();
            // USER_ID is turned into a string so both modes share the String return;
            // getResourceOwnerId parses it back.
            if(toReturnOwnerId) {
                owner = rw.get("USER_ID").toString();
            } else {
                owner = (String)rw.get("NAME");
            }
        }
        return owner;
    }
        catch(Exception e)
        {
            return null;
        }
    }
    /**
     * This method returns the resource details of the specified resource
     *
     * @param resourceId resource id
     * @return resource details, ArrayList
     */
    public static ArrayList getResourceDetails(long resourceId)
    {
        try
        {
            DataObject resourceDO = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", Long.valueOf(resourceId));
            Iterator it = resourceDO.getRows("Ptrx_Resource");
            ArrayList al = new ArrayList();
            String resource,policyName;
            Long policyId;
            // Each row adds seven entries in fixed order: URL, IP address, department, location,
            // description, policy name, domain name. The list is positional, so this order must be
            // kept. A null value becomes "-".
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                resource = (String)rw.get("RESOURCEURL");
                if(resource==null)
                {
                    resource = "-";
                }
                al.add(resource);
                resource = (String)rw.get("IPADDRESS");
                if(resource==null)
                {
                    resource = "-";
                }
                al.add(resource);
                resource = (String)rw.get("DEPARTMENT");
                if(resource==null)
                {
                    resource = "-";
                }
                al.add(resource);
                resource = (String)rw.get("LOCATION");
                if(resource==null)
                {
                    resource = "-";
                }
                al.add(resource);
                resource = (String)rw.get("RESOURCEDESC");
                if(resource==null)
                {
                    resource = "-";
                }
                al.add(resource);
                // PASSWDRULEID is unboxed to long for getPolicyName, so a null policy id throws,
                // is caught below, and the whole method returns null rather than a "-" entry.
                policyId = (Long)rw.get("PASSWDRULEID");
                policyName = getPolicyName(policyId);
                if(policyName == null)
                {
                    policyName = "-";
                }
                al.add(policyName);
                resource = (String)rw.get("DOMAINNAME");
                if(resource==null)
                {
                    resource = "-";
                }
                al.add(resource);

            }
            return al;
        }
        catch(Exception e)
        {
            return null;
        }
    }



    /**
     * This method returns the password policy name
     *
     * @param policyId policy id
     * @return policy, String, password policy name
     */

    public static String getPolicyName(long policyId)
    {
        try
        {
            // If several rows match, the last one read wins; null when none match or on failure.
            DataObject policyDO = PersistenceHandler.getObjects("AaaPasswordRule", "PASSWDRULE_ID",Long.valueOf(policyId));
            Iterator it = policyDO.getRows("AaaPasswordRule");
            String policy = null;
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                policy = (String) rw.get("NAME");
            }
            return policy;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * This method returns the icon name of the specified operating system
     *
     * @param osType operating system
     * @return os, String, name of the icon
     */

    public static String getOsIcon(String osType)
    {
        try
        {
            // If several rows match, the last one read wins; null when none match or on failure.
            DataObject osDO = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", osType);
            Iterator it = osDO.getRows("Ptrx_ResourceSystem");
            String icon = null;
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                icon = (String) rw.get("ICON");
            }
            return icon;
        }
        catch(Exception e)
        {
            return null;
        }
    }
    /**
     * This method returns the custom labels
     *
     * @param resourceId resourceId
     * @param isLabel boolean custom label or not.If it is label,the hash will have custom label names
     * else the hash will have custom label values
     * @return valueHash, hashmap, which will have custom label names or values,depending upon the
     * boolean value
     */
    public static HashMap getResourceCustDetails(long resourceId,boolean isLabel)
    {
        try
        {
            // Slot counts are fixed: 3 SCHAR, 9 CHAR, 4 DATE, 4 LONG and 4 FILE, so there are at
            // most 24 keys. Only slots with a non-blank label appear, keyed by column name. For
            // example, with only COLUMN_CHAR2 labelled, isLabel true gives {COLUMN_CHAR2=its
            // label}. With isLabel false it gives {COLUMN_CHAR2=its value for this resource}.
            HashMap hash = UserDefinedFields.getCustomLabels("Ptrx_ResCustAtri",false,null);
            HashMap valueHash = new HashMap();
            String label = null,labelValue=null;
            for(int i=1; i<=3; i++)
            {
                label = (String)hash.get("COLUMN_SCHAR"+i);
                if(label!=null && !label.trim().equals(""))
                {
                    if(isLabel)
                    {
                        valueHash.put("COLUMN_SCHAR"+i,label);
                    }
                    else
                    {
                        labelValue = getLabelValue("COLUMN_SCHAR"+i,resourceId);
                        valueHash.put("COLUMN_SCHAR"+i,labelValue);
                    }
                }
            }
            for(int i=1; i<=9; i++)
            {
                label = (String)hash.get("COLUMN_CHAR"+i);
                if(label!=null && !label.trim().equals(""))
                {
                    if(isLabel)
                    {
                        valueHash.put("COLUMN_CHAR"+i,label);

                    }
                    else
                    {
                        labelValue = getLabelValue("COLUMN_CHAR"+i,resourceId);
                        valueHash.put("COLUMN_CHAR"+i,labelValue);
                    }
                }
            }
            for(int i=1; i<=4; i++)
            {
                label = (String)hash.get("COLUMN_DATE"+i);
                if(label!=null && !label.trim().equals(""))
                {
                    if(isLabel)
                    {
                        valueHash.put("COLUMN_DATE"+i,label);
                    }
                    else
                    {
                        labelValue = getLabelValue("COLUMN_DATE"+i,resourceId);
                        valueHash.put("COLUMN_DATE"+i,labelValue);
                    }
                }
            }
            for(int i=1; i<=4; i++)
            {
                label = (String)hash.get("COLUMN_LONG"+i);
                if(label!=null && !label.trim().equals(""))
                {
                    if(isLabel)
                    {
                        valueHash.put("COLUMN_LONG"+i,label);
                    }
                    else
                    {
                        labelValue = getLabelValue("COLUMN_LONG"+i,resourceId);
                        valueHash.put("COLUMN_LONG"+i,labelValue);
                    }
                }
            }
            for(int i=1; i<=4; i++)
            {
                label = (String)hash.get("COLUMN_FILE"+i);
                if(label!=null && !label.trim().equals(""))
                {
                    if(isLabel)
                    {
                        valueHash.put("COLUMN_FILE"+i,label);
                    }
                    else
                    {
                        labelValue = getLabelValue("COLUMN_FILE"+i,resourceId);
                        valueHash.put("COLUMN_FILE"+i,labelValue);
                    }
                }
            }
            return valueHash;
        }
        catch(Exception e)
        {
            return null;
        }
    }

}
