package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMPUtils {

    private static Logger log = Logger.getLogger(PMPUtils.class.getName());

    /**
     * Builds the list of auto-logon helper ids offered for one OS type. The same id can appear
     * twice, because the built-in names checked at the end are added whatever their command holds.
     */
    public static ArrayList getAutoLogonHelperId(Long osId,HttpServletRequest hreq) throws Exception {
        String osType = PMPUtils.getClientOS(hreq);
        int accountStatus = 0;
        // The account ids are read from the request and cleared at once, so only the first call in
        // a request checks password permission. Later calls keep accountStatus at 0.
        if (hreq.getAttribute("AUTO_RES_ID") != null && hreq.getAttribute("AUTO_ACC_ID") != null) {
            long accountId = (Long) hreq.getAttribute("AUTO_ACC_ID");
            hreq.setAttribute("AUTO_RES_ID", null);
            hreq.setAttribute("AUTO_ACC_ID", null);
            long passwdId = PersistenceHandler.getPasswordId(accountId);
            Long userId = PersistenceHandler.getUserId(hreq);
            accountStatus = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
        }

        Table baseTable = new Table("Ptrx_AutoLogonHelper");
        SelectQuery query = new SelectQueryImpl(baseTable);
        String[] confJoinCol1 = {"HELPERID"};
        String[] confJoinCol2 = {"HELPERID"};
        Column confColumn = new Column("Ptrx_AutoLogonHelper", "*");
        query.addSelectColumn(confColumn);
        query.addSelectColumn(new Column("Ptrx_ResTypeAutoLogon", "*"));
        Join resourceConfJoin = new Join("Ptrx_AutoLogonHelper", "Ptrx_ResTypeAutoLogon", confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);
        Column col = new Column("Ptrx_ResTypeAutoLogon", "OSID");
        Criteria crit = new Criteria(col, osId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_AutoLogonHelper", "ISAPPROVED"), true, 0));
        query.setCriteria(crit);

        DataObject groupDO = PersistenceHandler.persistence.get(query);
        Iterator it = groupDO.getRows("Ptrx_AutoLogonHelper");
        ArrayList al = new ArrayList();
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            Long id = (Long) rw.get("HELPERID");
            String hName = (String) rw.get("HELPERNAME");
            //TO LIST THE AUTOLOGON HELPERS THE COMMAND EXCUTED FOR A PARTICULAR OPERATING SYSTEM WILL BE TAKEN.
            String command = "COMMAND";
            if (osType != null && osType.equals("Linux")) {
                command = (String) rw.get("COMMAND_LINUX");
            } else if (osType != null && osType.equals("Windows")) {
                command = (String) rw.get("COMMAND_WINDOWS");
            }
            // Check for all built-in logon helpers which doesnt have command
            if (command == null || command.trim().equals("")) {//NOPMD
                // Helpers without a command are not added here
            } else if (accountStatus != AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                // Account Does Not Have Permission to Retrieve Password.
                if (command.indexOf("%PASSWORD%") == -1) {//NOPMD
                    // Helpers whose command does not use the password are not added
                } else {
                    al.add(id);
                }
            } else {
                // Accounts Password Can Be Used
                al.add(id);
            }
            // These helper names are added by exact, case-sensitive match, after the command
            // checks above.
            if ("Windows Remote Desktop".equals(hName) || "Telnet".equals(hName) || "SSH".equals(hName) || "RDP Console Session".equals(hName) || "VNC".equals(hName) || "SQL".equals(hName) || "Legacy SSH".equals(hName)) {
                al.add(id);
            }
        }
        return al;
    }

    public static ArrayList getAutoLogonHelperId(String osType,HttpServletRequest hreq) throws Exception {

        Long osId = PersistenceHandler.getOsId(osType);
        return getAutoLogonHelperId(osId,hreq);
    }

    public static String getClientOS(HttpServletRequest hreq) throws Exception {

        String osType = (String) PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "OS_TYPE");
        return osType;
    }

    /**
     * The first OS type stored in the session is kept, and later calls do not overwrite it.
     */
    public static void setClientOS(HttpServletRequest hreq, String osType) throws Exception {

        if (PMPUtils.getClientOS(hreq) == null) {
            PasstrixliteUtil.setSessionDataTypeAttribute(hreq, "OS_TYPE", osType);
        }
    }

    /**
     * Replaces the column layout of every view in the viewType group with a copy of the layout of
     * viewName, then clears the cache so the new layout is read. An unknown or null viewType gives
     * no views, so nothing is deleted or added.
     */
    public static void updateColumnHeaders(Long viewName, String viewType) throws Exception {

        // The source rows are read before the deletes below. If the source view is also one of the
        // target views, its columns are still copied back.
        DataObject dataObj = PersistenceHandler.getObjects("ACTableColumns", "VIEWNAME", viewName);
        ArrayList viewNames = PMPUtils.getViewNames(viewType);
        for (int i = 0; i < viewNames.size(); i++) {
            Criteria cr = new Criteria(new Column("ACTableColumns", "VIEWNAME"), viewNames.get(i).toString(), 0);
            PersistenceHandler.delete(cr);
        }
        Iterator it = dataObj.getRows("ACTableColumns");
        DataObject d = PersistenceHandler.getNewDO();
        while (it.hasNext()) {
            Row row = (Row) it.next();

            for (int i = 0; i < viewNames.size(); i++) {
                Row r = new Row("ACTableColumns");
                r.set("VIEWNAME", viewNames.get(i));
                r.set("COLUMNINDEX", row.get("COLUMNINDEX"));
                r.set("COLUMNALIAS", row.get("COLUMNALIAS"));
                r.set("DISPLAYNAME", row.get("DISPLAYNAME"));
                r.set("VISIBLE", row.get("VISIBLE"));
                d.addRow(r);
            }
        }
        PersistenceHandler.update(d);
        PMPUtils.clearCacheRepository();
    }

    /**
     * Maps a view group name to the VIEWNAME_NO ids of its member views. A null or unrecognised
     * viewType returns an empty list.
     */
    public static ArrayList getViewNames(String viewType) throws Exception {

        ArrayList al = new ArrayList();
        if (viewType != null && viewType.equals("HomePasswordView")) {
            Criteria cr = new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("PasswordView"), 0);
            cr = cr.or(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("SharedGroupPasswords"), 0));
            cr = cr.or(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("GroupPasswords"), 0));
            cr = cr.or(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("UserFolders"), 0));
            cr = cr.or(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("UserFolderPasswordView"), 0));
            DataObject dataObj = PersistenceHandler.getObjects("ViewConfiguration", cr);
            Iterator it = dataObj.getRows("ViewConfiguration");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Long Id = (Long) row.get("VIEWNAME_NO");
                al.add(Id);
            }
        }
        
        if (viewType != null && viewType.equals("HomeResourceView")) {
            Criteria cr = new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("ResourceHomeView"), 0);
             cr = cr.or(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("ResourceGroupHomeFilter"), 0));
            DataObject dataObj = PersistenceHandler.getObjects("ViewConfiguration", cr);
            Iterator it = dataObj.getRows("ViewConfiguration");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Long Id = (Long) row.get("VIEWNAME_NO");
                al.add(Id);
            }
        }
        
        if (viewType != null && viewType.equals("ResourceTabView")) {
            Criteria cr = new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("ResourceView"), 0);
            cr = cr.or(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("CriteriaResourceFilter"), 0));
            cr = cr.or(new Criteria(new Column("ViewConfiguration", "VIEWNAME"), MSPUtil.getViewName("ResourceGroupFilter"), 0));
            DataObject dataObj = PersistenceHandler.getObjects("ViewConfiguration", cr);
            Iterator it = dataObj.getRows("ViewConfiguration");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Long Id = (Long) row.get("VIEWNAME_NO");
                al.add(Id);
            }
        }
        return al;
    }

    public static boolean isAutoLogonHelperExists(String helperName) throws Exception {

        boolean isExists = false;
        int rowCount = PersistenceHandler.getRowCount("Ptrx_AutoLogonHelper", "HELPERNAME", helperName, true);
        if (rowCount > 0) {
            isExists = true;
        }
        return isExists;
    }

    /**
     * Returns the visible columns of a view as COLUMN0..n-1 and DISPLAYNAME0..n-1, numbered in
     * COLUMNINDEX order with no gaps. Callers take size()/2 as the column count, so only these
     * paired keys may be stored. Example: 3 visible columns give 6 entries.
     */
    public static Hashtable getViewColumNames(String viewName) {

        Hashtable columnHash = new Hashtable();
        try {
            Table baseTable = new Table("ACTableColumns");
            SelectQuery query = new SelectQueryImpl(baseTable);
            String[] confJoinCol1 = {"VIEWNAME"};
            String[] confJoinCol2 = {"VIEWNAME_NO"};
            Column confColumn = new Column("ACTableColumns", "*");
            query.addSelectColumn(confColumn);
            Join join = new Join("ACTableColumns", "ViewConfiguration", confJoinCol1, confJoinCol2, 2);
            query.addJoin(join);
            Column col = new Column("ViewConfiguration", "VIEWNAME");
            Criteria crit = new Criteria(col, viewName, 0);
            crit = crit.and(new Criteria(new Column("ACTableColumns", "VISIBLE"), "1", 0));
            query.setCriteria(crit);
            Column col2 = new Column("ACTableColumns", "COLUMNINDEX");
            SortColumn sc = new SortColumn(col2, true);
            query.addSortColumn(sc);
            DataObject groupDO = PersistenceHandler.persistence.get(query);
            Iterator it = groupDO.getRows("ACTableColumns");

            // i counts rows in sort order, not the stored COLUMNINDEX, so the keys start at 0 even
            // if the stored indexes do not.
            int i = 0;
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String columnName = (String) rw.get("COLUMNALIAS");
                String displayName = (String) rw.get("DISPLAYNAME");
                String key1 = "COLUMN" + i;
                String key2 = "DISPLAYNAME" + i;
                columnHash.put(key1, columnName);
                columnHash.put(key2, displayName);
                i++;
            }
            // An exception, including one from Hashtable rejecting a null alias or display name,
            // skips these defaults. The caller then gets whatever was collected before it,
            // possibly nothing.
            if (columnHash.size() == 0 && !viewName.startsWith("ResGrpAccountView")) {
                columnHash.put("COLUMN0", "RESOURCENAME");
                columnHash.put("DISPLAYNAME0", "Resource Name");
                columnHash.put("COLUMN1", "RESOURCEDESC");
                columnHash.put("DISPLAYNAME1", "Resource Descrption");
                columnHash.put("COLUMN2", "OPERATINGSYSTEM");
                columnHash.put("DISPLAYNAME2", "Resource Type");
            } else if (columnHash.size() == 0) {
                columnHash.put("COLUMN0", "PTRX_LNAME");
                columnHash.put("DISPLAYNAME0", "Account Name");
            }

        } catch (Exception e) {
        }
        return columnHash;
    }

    /**
     * Returns RESID<n> for the n-th resource row and, per column, an entry keyed by display name
     * plus n. For example, display name "Resource Name" on the first row gives the key "Resource
     * Name0". Errors are logged at FINEST, and the rows read so far are returned.
     */
    public static Hashtable getResGrpResourceDetails(Long resourceGroupId, Long userId, Hashtable columnDetails) throws Exception {

        Column column;
        Hashtable resourceDetails = new Hashtable();
        String derivedTableName = "Ptrx_DummyResources";

        // build select query
        Column resourceIdCol = Column.getColumn(derivedTableName, "RESOURCEID");
        List<Column> selectColumnList = new ArrayList(); // all columns to select
        selectColumnList.add(resourceIdCol);
        List<GroupByColumn> groupByColumnList = new ArrayList(); // all columns to groupby
        // Every selected column is also grouped on, so identical rows for one resource collapse
        // into one.
        groupByColumnList.add(new GroupByColumn(resourceIdCol, false));

        for (int i = 0; i < columnDetails.size() / 2; i++) {
            column = Column.getColumn(derivedTableName, (String) columnDetails.get("COLUMN" + i));

            selectColumnList.add(column);
            groupByColumnList.add(new GroupByColumn(column, false));
        }

        SelectQuery query = SQLCriteriaGroupHandler.getSQLQuery(derivedTableName, userId, resourceGroupId);
        query.addSelectColumns(selectColumnList);
        query.setGroupByClause(new GroupByClause(groupByColumnList));

        // execute
        Long resourceId;
        Long value;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)) {
            int index = 0;
            while (dataSet.next()) {
                resourceId = (Long) dataSet.getLong(1);
                resourceDetails.put("RESID" + index, resourceId);

                // Result column 1 is RESOURCEID, so the configured columns start at 2. colIndex is
                // raised before each use.
                int colIndex = 1;
                for (int i = 0; i < columnDetails.size() / 2; i++) {
                    String displayName = (String) columnDetails.get("DISPLAYNAME" + i);
                    colIndex++;
                    int columnType = dataSet.getResultSetAdapter().getMetaData().getColumnType(colIndex);
                    if (columnType == Types.VARCHAR) {
                        resourceDetails.put(displayName + index, dataSet.getString(colIndex));
                    } else if (columnType == Types.DATE) {
                        Date date;
                        SimpleDateFormat dateFormat;
                        // A null date is shown as "N/A", not left out.
                        String time = "N/A";
                        date = dataSet.getDate(colIndex);
                        if (date != null) {
                            dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                            time = dateFormat.format(new Timestamp(date.getTime()));
                        }
                        resourceDetails.put(displayName + index, time);
                    } else if (columnType == Types.BIGINT) {
                        long value2 = dataSet.getLong(colIndex);
                        value = value2;
                        resourceDetails.put(displayName + index, value.toString());
                    } else {
                        resourceDetails.put(displayName + index, dataSet.getString(colIndex));
                    }
                }
                index += 1;
            }
        } catch (Exception exception) {
            log.log(Level.FINEST,exception.getMessage(),exception);
        }
        return resourceDetails;
    }

    /**
     * Same key scheme as getResGrpResourceDetails, with ACCID<n> for the account id. Only accounts
     * whose PTRX_RID equals resId are returned.
     */
    public static Hashtable getResGrpResAccDetails(Long resGrpId, Long userId, Hashtable columnHash, Long resId) throws Exception {

        Column column;
        String derivedTableName = "Ptrx_DummyPasswords";
        // build select query
        Column ptrxAidColumn = Column.getColumn(derivedTableName, "PTRX_AID");
        List<Column> selectColumnList = new ArrayList(); // all columns to select
        selectColumnList.add(ptrxAidColumn);
        List<GroupByColumn> groupByList = new ArrayList(); // all columns to groupby
        groupByList.add(new GroupByColumn(ptrxAidColumn, false));
        for (int i = 0; i < columnHash.size() / 2; i++) {
            column = Column.getColumn(derivedTableName, (String) columnHash.get("COLUMN" + i));

            selectColumnList.add(column);
            groupByList.add(new GroupByColumn(column, false));
        }

        // Select columns and get account ids of the given resource in the resource group
        Hashtable resourceAccountDetailsMap = new Hashtable();
        SelectQuery subQuery = null;
        SelectQuery finalQuery = null;
        ResultSetMetaData metaData;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            if (!selectColumnList.isEmpty()) {
                subQuery = PasswordHandler.getPasswordGroupSelectQuery(userId, resGrpId);
                finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
                finalQuery.addSelectColumns(selectColumnList);
                finalQuery.setGroupByClause(new GroupByClause(groupByList));
                // Filters on the derived table's resource id, narrowing the group's passwords to
                // one resource.
                finalQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), resId, 0));

                Long accountId;
                int index = 0;
                try (DataSet dataSet1 = selectQueryUtil.execute(finalQuery, true)) {
                    metaData = dataSet1.getResultSetAdapter().getMetaData();
                    index = 0;
                    while (dataSet1.next()) {
                        accountId = (Long) dataSet1.getLong(1);

                        resourceAccountDetailsMap.put("ACCID" + index, accountId);
                        // Column 1 is PTRX_AID, so k starts the configured columns at 2.
                        int k = 1;
                        Long value;
                        for (int i = 0; i < columnHash.size() / 2; i++) {
                            String displayName = (String) columnHash.get("DISPLAYNAME" + i);
                            k++;
                            int columnType = metaData.getColumnType(k);
                            if (columnType == Types.VARCHAR) {
                                // String.valueOf turns a null VARCHAR into the text "null" here.
                                // Other types go to the map unchanged.
                                resourceAccountDetailsMap.put(displayName + index, String.valueOf(dataSet1.getString(k)));
                            } else if (columnType == Types.DATE) {
                                Date date;
                                SimpleDateFormat dateFormat;
                                String time = "N/A";
                                date = dataSet1.getDate(k);
                                if (date != null) {
                                    dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                                    time = dateFormat.format(new Timestamp(date.getTime()));
                                }
                                resourceAccountDetailsMap.put(displayName + index, time);
                            } else if (columnType == Types.BIGINT) {
                                value = dataSet1.getLong(k);
                                resourceAccountDetailsMap.put(displayName + index, value.toString());
                            } else {
                                resourceAccountDetailsMap.put(displayName + index, dataSet1.getString(k));
                            }
                        }
                        index += 1;
                    }
                }
            }
        } catch (Exception exception) {
            log.log(Level.FINEST,exception.getMessage(),exception);
        }
        return resourceAccountDetailsMap;
    }

    /**
     * True only when the helper's command for the given OS contains %PASSWORD%. The OS match
     * ignores case, unlike getAutoLogonHelperId. Any other OS, or a missing helper, gives false. A
     * non-numeric helperId throws NumberFormatException.
     */
    public static boolean autoLogonIsAudit(String helperId, String osType) throws Exception {
        String executable = "";
        boolean isPasswordAudit = false;

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERID", new Long(helperId));
        if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            if (osType != null && osType.equalsIgnoreCase("windows")) {
                executable = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "COMMAND_WINDOWS");
                if (executable.indexOf("%PASSWORD%") != -1) {
                    isPasswordAudit = true;
                } else {
                    isPasswordAudit = false;
                }
            } else if (osType != null && osType.equalsIgnoreCase("linux")) {
                executable = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "COMMAND_LINUX");
                if (executable.indexOf("%PASSWORD%") != -1) {
                    if (executable.indexOf("%PASSWORD%") != -1) {
                        isPasswordAudit = true;
                    } else {
                        isPasswordAudit = false;
                    }
                }
            }
        }
        return isPasswordAudit;
    }

    /**
     * Returns null on any failure but an empty list when no criteria group is shared. Callers must
     * treat the two differently.
     */
    public static ArrayList getAccountCriteriaGroupId(Long accountId) {
        ArrayList al = null;
        try {
            ArrayList groupId = PMPUtils.getCriteriaGroupID();
            al = new ArrayList();
            for (int i = 0; i < groupId.size(); i++) {
                if (PMPUtils.isCriteriaGroupShared(accountId, (Long) groupId.get(i))) {
                    al.add(groupId.get(i));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return al;
    }

    /**
     * For an org thread other than the MSP org, the key is "ISLDAPENABLED_<orgId>". Only the exact
     * value "true" enables LDAP. A missing row or any other value means disabled.
     */
    public static boolean isLDAPEnabled() throws Exception {

        boolean isLdapEnabled = false;
        String key = null;

        String isLDAP = "ISLDAPENABLED";
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            isLDAP = isLDAP + "_" + orgId;
        }
        Criteria crit = new Criteria(column, isLDAP, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        key = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        if (key != null && key.equals("true")) {
            isLdapEnabled = true;
        } else {
            isLdapEnabled = false;
        }
        return isLdapEnabled;
    }

    /**
     * Only updates an existing configuration row; none is inserted. Failures are logged at FINEST
     * and not thrown.
     */
    public static void setLDAPAuth(String status) {
        try {
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            String isLDAP = "ISLDAPENABLED";
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            // The key gets the org suffix unless the org id is "1". The read side uses
            // isMSPOrgInThread for the same choice, so both must pick the same key.
            if (MSPUtil.isMSPEnabled && !orgId.equals("1")) {
                isLDAP = isLDAP + "_" + orgId;
            }
            Criteria crit = new Criteria(column, isLDAP, 0);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE",status);
            PersistenceHandler.persistence.update(query);
            System.out.println("enabled");
        } catch (Exception e) {
            log.log(Level.FINEST,e.getMessage(),e);
        }
    }

    public static void setRADIUSAuth(String status) {
        try {
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            String isRadius = "ISRADIUSENABLED";
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            // Same key rule as setLDAPAuth, giving "ISRADIUSENABLED" or "ISRADIUSENABLED_<orgId>".
            if (MSPUtil.isMSPEnabled && !orgId.equals("1")) {
                isRadius = isRadius + "_" + orgId;
            }
            Criteria crit = new Criteria(column, isRadius, 0);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE",status);
            PersistenceHandler.persistence.update(query);
        } catch (Exception e) {
            log.log(Level.FINEST,e.getMessage(),e);
        }
    }

    /**
     * Same lookup as isLDAPEnabled, under the key "ISAZUREADENABLED". Only the exact value "true"
     * counts.
     */
    public static boolean isAzureADEnabled() throws Exception {

        boolean isAzureADEnabled = false;
        String key = null;

        String isAzureAD = "ISAZUREADENABLED";
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            isAzureAD = isAzureAD + "_" + orgId;
        }
        Criteria criteria = new Criteria(column, isAzureAD, 0);
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
        key = (String) dobj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        if (key != null && key.equals("true")) {
            isAzureADEnabled = true;
        } else {
            isAzureADEnabled = false;
        }
        return isAzureADEnabled;
    }

}
