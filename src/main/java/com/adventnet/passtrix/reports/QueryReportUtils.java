/*
 * Manages SQL query reports. Each report's SQL is stored as framework view rows filed under a
 * report category (a submodule), and the class also handles listing, search, privacy, favourites,
 * deletion and default-view setup. A new report starts in qrCreateCustomReportDetails.
 * queryReportCreateMickeyView then adds a SelectQuery row and calls queryReportStoreMCViewDetails,
 * which rewrites the SQL with replaceSQLExpressionsAndAddSPCriteria, learns the column names
 * through dynamicDisplayColumns and saves all rows together. These steps share one per-thread
 * Hashtable from getQueryReport, replaced at the start of each store. Failures are recorded in it
 * as QUERYERROR, and results as SUBMODID and CRVIEWID for the caller to read.
 */
package com.adventnet.passtrix.reports;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.reports.queryreports.QueryParser;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryReportUtils {

    public static Logger logger = Logger.getLogger(QueryReportUtils.class.getName());
    /**
     * Category codes. isDefaultSubModule treats a submodule with MODULE_TYPE 1 as default, and
     * that check stops editReportCategory and deleteQueryReportCategory from touching it.
     * updatesubmodtable gives new categories 2. The bulk delete, bulk move and favourite queries
     * match only views whose REPORTTYPE is 2.
     */
    public static final Long DEFAULT_CATEGORY = 1L;
    public static final Long CUSTOM_CATEGORY = 2L;

    /**
     * Key of the per-thread Hashtable among PMPThreadLocal's custom objects. getQueryReport and
     * resetQueryReport are the only places in this class that read or set it.
     */
    private static final String QUERY_REPORT_KEY = "queryReport";

    /**
     * Returns the calling thread's report table, creating and registering an empty one on first
     * use, so every later call on that thread gets the same instance. replaceDecryptColumn,
     * splitSelectQuery, the SQL rewrite and the query task all put QUERYERROR here, and callers
     * inspect the table after a store.
     */
    public static Hashtable getQueryReport() {
        Hashtable queryReport = (Hashtable) PMPThreadLocal.getCustomObjectElement(QUERY_REPORT_KEY);
        if (queryReport == null) {
            queryReport = new Hashtable();
            PMPThreadLocal.setCustomObjectsElement(QUERY_REPORT_KEY, queryReport);
        }
        return queryReport;
    }
    
    /**
     * Installs a fresh table instead of clearing the old one. A QUERYERROR or CRVIEWID left by an
     * earlier call on the same thread therefore cannot stop or confuse the next store. Code still
     * holding the old table keeps seeing the old values.
     */
    private static Hashtable resetQueryReport() {
        Hashtable queryReport = new Hashtable();
        PMPThreadLocal.setCustomObjectsElement(QUERY_REPORT_KEY, queryReport);
        return queryReport;
    }

    public static HashMap<String, ArrayList<String>> getAllowedTablesList() {
        return AllowedTablesForReports.constructAllowedTableList();
    }

    /**
     * Lists the categories of module modid whose MODULE_TYPE is in moduleType, sorted by ORDER_ID.
     * Each becomes a JSON object with ModuleName, submodid, MethodType and DisplayName.
     * DisplayName is the raw name when DISPLAY_NAME is null; otherwise it is a message looked up
     * with DISPLAY_NAME as the key. Any exception is logged and the objects gathered so far are
     * returned, so the list can be empty or partial.
     */
    public static ArrayList getSubModuleDetails(Long modid, Long[] moduleType) {
        ArrayList alist = new ArrayList();
        try {
            Table table = new Table("Ptrx_CRSubModule");
            SelectQuery selectQuery = new SelectQueryImpl(table);
            selectQuery.addSelectColumn(new Column("Ptrx_CRSubModule", "*"));
            Criteria moduleIdCriteria = new Criteria(Column.getColumn("Ptrx_CRSubModule", "MODULE_ID"), modid, QueryConstants.EQUAL);
            Criteria ModuleTypeCriteria = new Criteria(Column.getColumn("Ptrx_CRSubModule", "MODULE_TYPE"), moduleType, QueryConstants.IN);
            selectQuery.setCriteria(moduleIdCriteria.and(ModuleTypeCriteria));
            SortColumn sortColumn = new SortColumn(new Column("Ptrx_CRSubModule", "ORDER_ID"), true);
            selectQuery.addSortColumn(sortColumn);
            DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
            Iterator iterator = dobj.getRows("Ptrx_CRSubModule");
            JSONObject object = null;
            while (iterator.hasNext()) {
                object = new JSONObject();
                Row row = (Row) iterator.next();
                String submodname = (String) row.get("SUBMODULE_NAME");
                Integer MethodType = (Integer) row.get("MODULE_TYPE");
                // Hides the default "Cloud Entitlements" category of the Query Report module when
                // the thread has no MSP organization. Categories of other modules, custom
                // categories with that name and MSP-org threads are not affected.
                if (modid.equals(getModuleIdByModuleName("Query Report")) && MethodType.longValue() == DEFAULT_CATEGORY.longValue() && !(MSPUtil.isMSPOrgInThread()) && "Cloud Entitlements".equals(submodname)) {
                    continue;
                }
                Long submodid = (Long) row.get("SUBMODULE_ID");
                String displayName = (String) row.get("DISPLAY_NAME");
                object.put("ModuleName", submodname);
                object.put("submodid", submodid);
                object.put("MethodType", MethodType);
                object.put("DisplayName", displayName == null ? submodname : I18NUserUtil.getMsg(displayName));
                alist.add(object);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception from getSubModDefaultValue ", e);
        }
        return alist;

    }

    /**
     * Returns CREATEDBY of the view, or null when no row matches or the read fails. The failure is
     * logged only at FINEST level.
     */
    public static String getOwnerName(Long crViewId) {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRViewCreated"));
        Criteria cri = new Criteria(new Column("Ptrx_CRViewCreated", "CRVIEWID"), crViewId, QueryConstants.EQUAL);
        queryImpl.addSelectColumn(new Column("Ptrx_CRViewCreated", "CRVIEWID"));
        queryImpl.addSelectColumn(new Column("Ptrx_CRViewCreated", "CREATEDBY"));
        queryImpl.setCriteria(cri);
        try {
            DataObject object = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = null;
            iterator = object.getRows("Ptrx_CRViewCreated");
            if (!iterator.hasNext()) {
                return null;
            }
            Row row = (Row) iterator.next();
            return (String) row.get("CREATEDBY");
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception occurred at  getOwnerName get method  ", e);
            return null;
        } 
    }

    /**
     * True only if a Ptrx_DefaultQueryReports row maps this view id. A null id returns false
     * without running a query, and a read error also returns false, so callers treat an unreadable
     * mapping as "not default".
     */
    public static boolean isDefaultReportCRViewId(Long crViewId) {
        if (crViewId == null) {
            return false;
        }
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DefaultQueryReports"));
        queryImpl.addSelectColumn(new Column("Ptrx_DefaultQueryReports", "CRVIEWID"));
        Criteria criteria = new Criteria(new Column("Ptrx_DefaultQueryReports", "CRVIEWID"), crViewId, QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        try {
            DataObject object = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = object.getRows("Ptrx_DefaultQueryReports");
            if (!iterator.hasNext()) {
                return false;
            } else {
                return true;
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception from isDefaultReport", e);
            return false;
        }
    }

    /**
     * Builds an unsaved mapping row. The caller adds it to a DataObject and persists it, as
     * queryReportStoreMCViewDetails does once the new CRVIEWID is known.
     */
    public static Row mapQueryReportAsDefault(long crViewId, Long defaultId) {
        Row queryReportId = new Row("Ptrx_DefaultQueryReports");
        queryReportId.set("CRVIEWID", crViewId);
        queryReportId.set("REPORTID", defaultId);
        return queryReportId;
    }

    /**
     * Reports whether a category has MODULE_TYPE 1. A missing row or a read error returns false.
     */
    public static boolean isDefaultSubModule(long subModId) {
        try {
            Table table = new Table("Ptrx_CRSubModule");
            SelectQuery sque = new SelectQueryImpl(table);
            sque.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
            sque.addSelectColumn(new Column("Ptrx_CRSubModule", "MODULE_TYPE"));
            Criteria moduleIdCriteria = new Criteria(Column.getColumn("Ptrx_CRSubModule", "SUBMODULE_ID"), subModId, QueryConstants.EQUAL);
            sque.setCriteria(moduleIdCriteria);
            DataObject dobj = null;
            dobj = PersistenceHandler.persistence.get(sque);
            Iterator iterator = dobj.getRows("Ptrx_CRSubModule");
            if (!iterator.hasNext()) {
                return false;
            }
            Row row = (Row) iterator.next();
            if (((Integer) row.get("MODULE_TYPE")).intValue() != DEFAULT_CATEGORY.longValue()) {
                return false;
            }
            return true;
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception from isDefaultSubModule ", e);
            return false;
        }
    }

    /**
     * Renames a category, but only one that isDefaultSubModule does not flag. Returns false for
     * default categories, unknown ids and persistence errors; the new name is written as given.
     */
    public static boolean editReportCategory(String groupName, String ipAddress, long subModId) {
        if (!isDefaultSubModule(subModId)) {
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("Ptrx_CRSubModule"));
            selectQuery.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
            selectQuery.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"));
            Criteria criteria = new Criteria(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"), subModId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            try {
                DataObject obj = PersistenceHandler.persistence.get(selectQuery);
                Iterator iterator = obj.getRows("Ptrx_CRSubModule");
                if (!iterator.hasNext()) {
                    return false;
                }
                Row row = (Row) iterator.next();
                row.set("SUBMODULE_NAME", groupName);
                obj.updateRow(row);
                PersistenceHandler.persistence.update(obj);
                return true;

            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception from editReportCategory ", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Deletes the saved custom reports in crViewIds that the user may delete. Returns false only
     * if an exception stops it. Ids that are unsaved, of another type, mapped as default or
     * unknown are skipped without notice. For each allowed report it removes the select query,
     * view configuration, column configuration, menu item, view row and schedule, then writes a
     * resource audit. Deletions made before an exception are not undone. The cache is cleared once
     * at the end.
     */
    public static boolean bulkDeleteQueryReports(String crViewIds[], String ipAddress) {
        String loginUser = PasstrixliteUtil.getLoginName();
        String nonDeleteReports = null;
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRViewCreated"));
            queryImpl.addSelectColumn(new Column("Ptrx_CRViewCreated", "*"));
            Criteria criteria = null;
            Join join = new Join("Ptrx_CRViewCreated", "Ptrx_DefaultQueryReports", new String[] { "CRVIEWID" }, new String[] { "CRVIEWID" }, Join.LEFT_JOIN);
            queryImpl.addJoin(join);

            criteria = new Criteria(new Column("Ptrx_CRViewCreated", "ISCRSAVED"), Boolean.TRUE, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "CRVIEWID"), crViewIds, QueryConstants.IN));
            criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "REPORTTYPE"), CUSTOM_CATEGORY, QueryConstants.EQUAL));
            // The LEFT JOIN plus a null test on the joined CRVIEWID keeps only views that have no
            // default-report mapping. Example: for ids {10, 11} where 11 is mapped, only view 10
            // is returned.
            criteria = criteria.and(new Criteria(new Column("Ptrx_DefaultQueryReports", "CRVIEWID"), null, QueryConstants.EQUAL));
            queryImpl.setCriteria(criteria);
            Column column1 = new Column("Ptrx_DefaultQueryReports", "CRVIEWID");
            queryImpl.addSelectColumn(column1);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = obj.getRows("Ptrx_CRViewCreated");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String customViewName = (String) row.get("CRVIEWNAME");
                String reportName = (String) row.get("CRREPORTNAME");
                Long crViewId = (Long) row.get("CRVIEWID");
                // PRIVACY 1 is the shared setting (changeReportPrivacy labels it Everyone); any
                // other value lets only the creator delete. Refused names are joined as "A , B"
                // and recorded in one access-forbidden user audit after the loop.
                if ((Integer) row.get("PRIVACY") == 1 || ((String) row.get("CREATEDBY")).equals(loginUser)) {
                    CustomReportUtils.deleteCRSelectQueryRow((Long) row.get("QUERYID"));
                    CustomReportUtils.deleteCRViewConfigurationRow((Long) row.get("VIEWID"));
                    CustomReportUtils.deleteCRACColumnConfigRow(customViewName);
                    CustomReportUtils.deleteCRMenuItemRow(customViewName);
                    Criteria cr1 = new Criteria(new Column("Ptrx_CRViewCreated", "CRVIEWID"), crViewId, QueryConstants.EQUAL);
                    PersistenceHandler.delete(cr1);
                    // The schedule key "CR_" plus the view id is the same key getSearchString uses
                    // to look up a report's schedule.
                    CustomReportUtils.deleteCustomReportSchedule("CR_" + crViewId);
                    PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.CustomReportUtils.QueryReportName", reportName), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.queryReportDeleted, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.CustomReportUtils.QueryReportDeleted", new String[] { reportName }));
                } else {
                    if (nonDeleteReports != null) {
                        nonDeleteReports = nonDeleteReports + " , " + reportName;
                    } else {
                        nonDeleteReports = reportName;
                    }
                    continue;
                }
            }
            if (nonDeleteReports != null) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.CustomReportUtils.Unauthorized_delete_performed", new String[] { nonDeleteReports }));
            }
            PMPUtils.clearCacheRepository();
        } catch (Exception e) {
            logger.log(Level.FINEST, e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Moves saved custom reports to category subModId. Unlike bulkDeleteQueryReports, the
     * shared-or-owned rule is part of the query, so reports the user may not touch are dropped
     * silently with no forbidden audit. All rows are saved in one update, then one audit per moved
     * report is written. Any exception returns false. The target id is not checked, so subModName
     * can be null in the audit text.
     */
    public static boolean bulkReportCategoryChange(String crViewIds[], long subModId, String ipAddress) {
        String loginUser = PasstrixliteUtil.getLoginName();
        String subModName = getSubModName(subModId);
        String auditReason = "";
        ArrayList crName = new ArrayList();
        ArrayList oldSubModName = new ArrayList();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRViewCreated"));
            Column column = new Column("Ptrx_CRViewCreated", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            Join join = new Join("Ptrx_CRViewCreated", "Ptrx_DefaultQueryReports", new String[] { "CRVIEWID" }, new String[] { "CRVIEWID" }, Join.LEFT_JOIN);
            queryImpl.addJoin(join);

            criteria = new Criteria(new Column("Ptrx_CRViewCreated", "ISCRSAVED"), Boolean.TRUE, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "CRVIEWID"), crViewIds, QueryConstants.IN));
            criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "REPORTTYPE"), CUSTOM_CATEGORY, QueryConstants.EQUAL));
            Criteria criteria1 = new Criteria(new Column("Ptrx_CRViewCreated", "PRIVACY"), 1, QueryConstants.EQUAL);
            criteria1 = criteria1.or(new Criteria(new Column("Ptrx_CRViewCreated", "CREATEDBY"), loginUser, QueryConstants.EQUAL));
            criteria = criteria.and(criteria1);
            criteria = criteria.and(new Criteria(new Column("Ptrx_DefaultQueryReports", "CRVIEWID"), null, QueryConstants.EQUAL));
            queryImpl.setCriteria(criteria);
            Column column1 = new Column("Ptrx_DefaultQueryReports", "CRVIEWID");
            queryImpl.addSelectColumn(column1);
            queryImpl.setCriteria(criteria);
            DataObject obj = null;
            try {
                obj = PersistenceHandler.persistence.get(queryImpl);
            } catch (Exception e) {
                logger.log(Level.FINEST, e.getMessage(), e);
                return false;
            }
            Iterator iterator = obj.getRows("Ptrx_CRViewCreated");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                crName.add(row.get("CRREPORTNAME"));
                // The old category name is captured before SUBMODULE_ID is overwritten, so the
                // audit reason can show the old and new names. crName and oldSubModName stay
                // index-aligned for the audit loop.
                oldSubModName.add(getSubModName((Long) row.get("SUBMODULE_ID")));
                row.set("SUBMODULE_ID", subModId);
                obj.updateRow(row);
            }
            PersistenceHandler.persistence.update(obj);
            for (int i = 0; i < crName.size(); i++) {
                auditReason = I18NUserUtil.getMsg("java.CustomReportUtils.BulkReportCategoryChange.Audit_Reason", oldSubModName.get(i), subModName);
                com.adventnet.passtrix.AuditUtils.populateAudit(I18NUserUtil.getMsg("java.CustomReportUtils.QueryReportName", crName.get(i)), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.queryReportModified, auditReason, false, "ResourceAudit");
            }
        } catch (Exception e) {
            logger.log(Level.FINEST, e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Returns the category name, or null for an unknown id or a read failure.
     */
    public static String getSubModName(long subModId) {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRSubModule"));
        queryImpl.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
        queryImpl.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"));
        Criteria criteria = new Criteria(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"), subModId, QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        try {
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = obj.getRows("Ptrx_CRSubModule");
            if (!iterator.hasNext()) {
                return null;
            }
            Row row = (Row) iterator.next();
            return (String) row.get("SUBMODULE_NAME");
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception from getSubModName ", e);
            return null;
        }
    }

    /**
     * Returns the module name, or null for an unknown id or a read failure.
     */
    public static String getModuleNameByModuleId(long modId) {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRModule"));
        queryImpl.addSelectColumn(new Column("Ptrx_CRModule", "MODULE_ID"));
        queryImpl.addSelectColumn(new Column("Ptrx_CRModule", "MODULE_NAME"));
        Criteria criteria = new Criteria(new Column("Ptrx_CRModule", "MODULE_ID"), modId, QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        try {
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = obj.getRows("Ptrx_CRModule");
            if (!iterator.hasNext()) {
                return null;
            }
            Row row = (Row) iterator.next();
            return (String) row.get("MODULE_NAME");
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception from getSubModName ", e);
            return null;
        }
    }

    /**
     * Inserts a favourite mark with no existence or visibility check, unlike setFavouriteReport.
     * Any persistence error is only logged.
     */
    public static void updateFavouriteReportTable(long userId, long newCrViewId) {
        try {
            DataObject obj = DataAccess.constructDataObject();
            Row row = new Row("Ptrx_FavouriteReports");
            row.set("CRVIEWID", newCrViewId);
            row.set("USER_ID", userId);
            obj.addRow(row);
            PersistenceHandler.persistence.update(obj);
        } catch (Exception e) {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Sets or clears the user's favourite mark and returns 1, or 0 if an exception occurs. The
     * first query requires a saved custom report that is shared or created by the login user; if
     * none matches, nothing changes and 1 is still returned. After that, isSet true adds a row
     * only when none exists, and false deletes only when one exists, so repeated calls change
     * nothing. Example: two calls with isSet true leave exactly one row.
     */
    public static int setFavouriteReport(long crViewId, long userId, boolean isSet) {
        String loginUser = PasstrixliteUtil.getLoginName();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRViewCreated"));
            Column column = new Column("Ptrx_CRViewCreated", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_CRViewCreated", "ISCRSAVED"), Boolean.TRUE, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "CRVIEWID"), crViewId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "REPORTTYPE"), CUSTOM_CATEGORY, QueryConstants.EQUAL));
            Criteria criteria1 = new Criteria(new Column("Ptrx_CRViewCreated", "PRIVACY"), 1, QueryConstants.EQUAL);
            criteria1 = criteria1.or(new Criteria(new Column("Ptrx_CRViewCreated", "CREATEDBY"), loginUser, QueryConstants.EQUAL));
            criteria = criteria.and(criteria1);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = obj.getRows("Ptrx_CRViewCreated");
            if (iterator.hasNext()) {
                queryImpl = new SelectQueryImpl(new Table("Ptrx_FavouriteReports"));
                queryImpl.addSelectColumn(new Column("Ptrx_FavouriteReports", "USER_ID"));
                queryImpl.addSelectColumn(new Column("Ptrx_FavouriteReports", "CRVIEWID"));
                criteria = new Criteria(new Column("Ptrx_FavouriteReports", "CRVIEWID"), crViewId, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(new Column("Ptrx_FavouriteReports", "USER_ID"), userId, QueryConstants.EQUAL));
                queryImpl.setCriteria(criteria);
                obj = PersistenceHandler.persistence.get(queryImpl);
                iterator = obj.getRows("Ptrx_FavouriteReports");
                if (iterator.hasNext()) {
                    if (!isSet) {
                        // Deletes with the same CRVIEWID and USER_ID criteria, so other users'
                        // marks on the report stay.
                        PersistenceHandler.persistence.delete(criteria);
                    }
                } else if (isSet) {
                    Row favReport = new Row("Ptrx_FavouriteReports");
                    favReport.set("CRVIEWID", crViewId);
                    favReport.set("USER_ID", userId);
                    obj.addRow(favReport);
                    // obj here is the empty result of the favourites lookup, reused as the
                    // container for the new row.
                    PersistenceHandler.persistence.add(obj);
                }
            }
            return 1;
        } catch (Exception e) {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Shorthand overloads: a missing msSQL falls back to the PostgreSQL text, and a missing
     * orderID becomes 0.
     */
    public static CustomReportDetails qrCreateCustomReportDetails(String pgQuery, String groupName, String reportName, String reportDesc, String displayColumns[]) {
        return qrCreateCustomReportDetails(pgQuery, null, groupName, reportName, reportDesc, displayColumns);
    }
    
    public static CustomReportDetails qrCreateCustomReportDetails(String pgQuery, String groupName, String reportName, String reportDesc, String displayColumns[], int orderID) {
        return qrCreateCustomReportDetails(pgQuery, null, groupName, reportName, reportDesc, displayColumns, orderID);
    }

    public static CustomReportDetails qrCreateCustomReportDetails(String pgQuery, String msSQL, String groupName, String reportName, String reportDesc, String displayColumns[]) {
        return qrCreateCustomReportDetails(pgQuery, msSQL, groupName, reportName, reportDesc, displayColumns, 0);
    }

    /**
     * Builds report details with fixed defaults: IP "localhost", privacy "1" (shared), and a
     * custom view name of "QueryReport_" plus System.nanoTime(), which getCRViewID later uses to
     * find the saved view. displayColumns is copied into a new list. An empty array makes
     * dynamicDisplayColumns run the query to discover columns; a null array fails in
     * Arrays.asList.
     */
    public static CustomReportDetails qrCreateCustomReportDetails(String pgQuery, String msSQL, String groupName, String reportName, String reportDesc, String displayColumns[], int orderID) {
        CustomReportDetails crd = new CustomReportDetails();
        crd.reportName = reportName;
        crd.description = reportDesc;
        crd.pgSqlQuery = pgQuery;
        crd.mssqlQuery = (msSQL != null) ? msSQL : pgQuery;
        crd.groupname = groupName;
        crd.setIpAddress("localhost");
        crd.privacy = "1";
        crd.customViewName = "QueryReport_" + System.nanoTime();
        crd.displayColumnList = new ArrayList<String>(Arrays.asList(displayColumns));
        crd.orderID = orderID;
        return crd;
    }

    /**
     * Expands dialect placeholders for PostgreSQL, then MSSQL, and otherwise uses MySQL-style
     * syntax. Example: %CURRENTDATECONCAT% becomes " current_date + 1 " on PostgreSQL and "
     * DATEADD (dd, 1, GETDATE()) " on MSSQL. The boolean tokens become true/false or 1/0. In the
     * last branch the five-day token is expanded here directly; other %CURRENTDATE-NCONCAT% tokens
     * go through replaceQueryPlaceholdersWithDateExpressions below.
     */
    public static String replaceQueryPlaceholdersWithSQLExpressions(String query) {
        if (PersistenceHandler.isPGSQL) {
            query = query.replaceAll("%FULLNAMECONCAT%", " CONCAT ( AaaUser.MIDDLE_NAME, ' ', (case when AaaUser.LAST_NAME is null then '' else  AaaUser.LAST_NAME end) ) ");
            query = query.replaceAll("%CURRENTDATECONCAT%", " current_date + 1 ");
            query = query.replaceAll("%BOOLEAN_TRUE%", "true");
            query = query.replaceAll("%BOOLEAN_FALSE%", "false");
        } else if (PersistenceHandler.isMSSQL) {
            query = query.replaceAll("%FULLNAMECONCAT%", "CONCAT(AaaUser.MIDDLE_NAME,' ',AaaUser.LAST_NAME)");
            query = query.replaceAll("%CURRENTDATECONCAT%", " DATEADD (dd, 1, GETDATE()) ");
            query = query.replaceAll("%BOOLEAN_TRUE%", "1");
            query = query.replaceAll("%BOOLEAN_FALSE%", "0");
        } else {
            query = query.replaceAll("%FULLNAMECONCAT%", "CONCAT(CONCAT(AaaUser.MIDDLE_NAME,' '),AaaUser.LAST_NAME)");
            query = query.replaceAll("%CURRENTDATECONCAT%", " CURDATE() + INTERVAL 1 DAY ");
            query = query.replaceAll("%CURRENTDATE-5CONCAT%", "CURDATE() - INTERVAL 5 DAY");
        }
        // The replacement string holds two backslashes, which replaceAll reads as one escaped
        // literal backslash, so %BACKSLASH% becomes a single "\".
        query = query.replaceAll("%BACKSLASH%", "\\\\");
        query = query.replaceAll("%FORWARDSLASH%", "/");
 
        // Example with the prefix "current_date - ": %CURRENTDATE-30CONCAT% becomes "current_date
        // - 30", or "DATEADD (dd, -30, GETDATE())" on MSSQL.
        query = replaceQueryPlaceholdersWithDateExpressions(query, "current_date - ");
        
        // %JSON_TEXT(col, field)% becomes "(col::jsonb->>'field')::text" on PostgreSQL or
        // "JSON_VALUE(col, '$.field')" on MSSQL. %JSON_INTEGER% adds an integer cast in the same
        // way.
        query = replaceQueryPlaceholdersWithJsonAccessExpressions(query, "JSON_TEXT", (col, field) -> String.format("(%s::jsonb->>'%s')::text", col, field), (col, field) -> String.format("JSON_VALUE(%s, '$.%s')", col, field));
        query = replaceQueryPlaceholdersWithJsonAccessExpressions(query, "JSON_INTEGER", (col, field) -> String.format("(%s::jsonb->>'%s')::integer", col, field), (col, field) -> String.format("CAST(JSON_VALUE(%s, '$.%s') AS int)", col, field));

        return query;
    }

    /**
     * Matches %CURRENTDATE-<digits>CONCAT% and builds replace_String followed by the digits, or on
     * MSSQL a DATEADD with the digits negated. String.replace swaps every identical token at once.
     * The matcher keeps scanning the original text, so later finds of an already replaced token
     * change nothing.
     */
    public static String replaceQueryPlaceholdersWithDateExpressions(String query, String replace_String) {
        Pattern pattern = Pattern.compile("%CURRENTDATE-(\\d+)CONCAT%");
        Matcher matcher = pattern.matcher(query);

        while (matcher.find()) {
            String digits = matcher.group(1);
            String replacement = replace_String + digits;
            if (PersistenceHandler.isMSSQL) {
                replacement = "DATEADD (dd, -" + digits + ", GETDATE())";
            }
            query = query.replace(matcher.group(), replacement);
        }
        return query;
    }
    
    /**
     * Finds %NAME(col, field)% tokens; the lazy groups and trimming allow spaces around the comma.
     * SQL is generated only when the column matches [\w.]+ and the field matches \w+, so only
     * letters, digits, underscores and dots reach the output. Any other token is logged and left
     * in the query unchanged. Example: "%JSON_INTEGER(t.data, count)%" on MSSQL gives
     * "CAST(JSON_VALUE(t.data, '$.count') AS int)".
     */
    public static String replaceQueryPlaceholdersWithJsonAccessExpressions(String query, String placeHolderName, BiFunction<String, String, String> pgApply, BiFunction<String, String, String> mssqlApply) {
        Pattern pattern = Pattern.compile("%" + placeHolderName + "\\((.*?)\\s*,\\s*(.*?)\\)%");

        Matcher matcher = pattern.matcher(query);
        while (matcher.find()) {
            String columnName = matcher.group(1).trim();
            String fieldName = matcher.group(2).trim();
            if (columnName.matches("[\\w.]+") && fieldName.matches("\\w+")) {
                String replacement = null;
                if (PersistenceHandler.isPGSQL) {
                    replacement = pgApply.apply(columnName, fieldName);
                }
                if (PersistenceHandler.isMSSQL) {
                    replacement = mssqlApply.apply(columnName, fieldName);
                }
                query = query.replace(matcher.group(), replacement);
            } else {
                logger.log(Level.INFO, "Invalid column or field in JSON placeholder replacement: col={0}, field={1}", new Object[]{columnName, fieldName});
            }
        }
        return query;
    }

    /**
     * Shorthand for the full form with no default report id and no existing view id.
     */
    public static void queryReportCreateMickeyView(CustomReportDetails crd, boolean saveView, boolean idAddAudited, boolean isI18N, boolean isSystem) {
        queryReportCreateMickeyView(crd, saveView, idAddAudited, isI18N, isSystem, null, null);
    }

    /**
     * Creates a report unless crviewId is already mapped as a default report; a null id always
     * proceeds. The SelectQuery row is persisted first, so its generated QUERYID can be read back
     * from queryDO and shared by the ACSQLString, custom view and view-details rows. Exceptions
     * are logged and not rethrown, so callers learn of failure only through the per-thread table.
     */
    public static void queryReportCreateMickeyView(CustomReportDetails crd, boolean saveView, boolean idAddAudited, boolean isI18N, boolean isSystem, Long reportId, Long crviewId) {
        try {
            if(!isDefaultReportCRViewId(crviewId)){
                DataObject queryDO = DataAccess.constructDataObject();
                Row selectQueryRow = CustomReportUtils.addSelectQueryRow();
                queryDO.addRow(selectQueryRow);
                PersistenceHandler.persistence.add(queryDO);
                queryReportStoreMCViewDetails(queryDO, crd, saveView, idAddAudited, isI18N, isSystem, reportId, crviewId);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception from createMickeyView ", e);
            logger.log(Level.INFO, e.getMessage(), e);
        }
    }

    /**
     * Returns the stored SQL of a view through the QUERYID join. If several rows match, the last
     * one read wins; no row or a failure gives null.
     */
    public static String getCRQuery(Long crviewid) {
        try{
            Table baseTable = new Table("ACSQLString");
            SelectQuery query = new SelectQueryImpl(baseTable);
            String[] confJoinCol1 = {"QUERYID"};
            String[] confJoinCol2 = {"QUERYID"};
            Column confColumn = new Column("ACSQLString", "*");
            query.addSelectColumn(confColumn);
            Join qJoin = new Join("ACSQLString", "Ptrx_CRViewCreated", confJoinCol1, confJoinCol2, Join.INNER_JOIN);
            query.addJoin(qJoin);
            Column col = new Column("Ptrx_CRViewCreated", "CRVIEWID");
            Criteria crit = new Criteria(col, crviewid, QueryConstants.EQUAL);
            query.setCriteria(crit);
            DataObject dataObject = PersistenceHandler.persistence.get(query);
            Iterator iterator = dataObject.getRows("ACSQLString");
            String sql = null;
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                sql = (String) row.get("SQL");
            }
            return sql;
        } catch(Exception e) {
            logger.log(Level.INFO, "Exception from getCRQuery ",e);
        }
        return null;
    }

    /**
     * Returns the parent module name, or "" (not null) when the category is unknown or the read
     * fails. updatesubmodtable compares this result with "Query Report".
     */
    public static String getModuleNameBySubModuleId(long submoduleId) {
        String moduleName = "";
        try {
            SelectQuery sque = new SelectQueryImpl(new Table("Ptrx_CRSubModule"));
            sque.addSelectColumn(new Column("Ptrx_CRModule", "MODULE_ID"));
            sque.addSelectColumn(new Column("Ptrx_CRModule", "MODULE_NAME"));
            sque.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
            Join join = new Join("Ptrx_CRSubModule", "Ptrx_CRModule", new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, Join.INNER_JOIN);
            sque.addJoin(join);
            Criteria criteria1 = new Criteria(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"), submoduleId, QueryConstants.EQUAL);
            sque.setCriteria(criteria1);
            DataObject obj = null;
            obj = PersistenceHandler.persistence.get(sque);

            Iterator iterator = obj.getRows("Ptrx_CRModule");

            Row row = null;
            if (iterator.hasNext()) {
                row = (Row) iterator.next();
                moduleName = (String) row.get("MODULE_NAME");
            }
            return moduleName;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception from getModuleIdByModuleName ", e);
            return moduleName;
        }
    }

    /**
     * Returns the module id, or 0 when the name is unknown or the read fails.
     */
    public static Long getModuleIdByModuleName(String moduleName) {
        Long moduleid = 0L;
        try {
            SelectQuery sque = new SelectQueryImpl(new Table("Ptrx_CRModule"));
            sque.addSelectColumn(new Column("Ptrx_CRModule", "MODULE_ID"));
            sque.addSelectColumn(new Column("Ptrx_CRModule", "MODULE_NAME"));
            Criteria criteria1 = new Criteria(new Column("Ptrx_CRModule", "MODULE_NAME"), moduleName, QueryConstants.EQUAL);
            sque.setCriteria(criteria1);
            DataObject obj = null;
            obj = PersistenceHandler.persistence.get(sque);

            Iterator iterator = obj.getRows("Ptrx_CRModule");

            Row row = null;
            if (iterator.hasNext()) {
                row = (Row) iterator.next();
                moduleid = (Long) row.get("MODULE_ID");
            }
            return moduleid;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception from getModuleIdByModuleName ", e);
            return moduleid;
        }
    }

    /**
     * True when the module owning the named category has MODULE_TYPE 2, the type
     * createDefaultComplianceReportViews builds views for. equals(2) compares with an Integer, so
     * it matches only when the column value comes back as an Integer. With several categories of
     * that name only the first row read counts. No match or an error gives false.
     */
    public static Boolean isComplainceReportModule(String submoduleName) {
        try {
            SelectQuery sque = new SelectQueryImpl(new Table("Ptrx_CRSubModule"));

            sque.addSelectColumn(new Column("Ptrx_CRModule", "MODULE_ID"));
            sque.addSelectColumn(new Column("Ptrx_CRModule", "MODULE_NAME"));
            sque.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
            sque.addSelectColumn(new Column("Ptrx_CRModule", "MODULE_TYPE"));

            Join join = new Join("Ptrx_CRSubModule", "Ptrx_CRModule", new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, Join.INNER_JOIN);
            sque.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"), submoduleName, QueryConstants.EQUAL);
            sque.setCriteria(criteria);
            DataObject obj = null;
            obj = PersistenceHandler.persistence.get(sque);
            Iterator iterator = obj.getRows("Ptrx_CRModule");
            if (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                return row.get("MODULE_TYPE").equals(2) ? true : false;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception from isComplainceReportModule ", e);
        }
        return false;
    }

    /**
     * Returns the category ids of a module, sorted by category name. On an error it returns the
     * ids read before the error.
     */
    public static ArrayList getSubmodIdsByModId(Long modid) // Getting submodule ids with the respective module Id
    {
        ArrayList arrayList = new ArrayList();
        try {
            Table table = new Table("Ptrx_CRSubModule");
            SelectQuery sque = new SelectQueryImpl(table);
            sque.addSelectColumn(new Column("Ptrx_CRSubModule", "MODULE_ID"));
            sque.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
            sque.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"));
            Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_CRSubModule", "MODULE_ID"), modid, QueryConstants.EQUAL);
            sque.setCriteria(criteria1);
            Column col1 = new Column("Ptrx_CRSubModule", "SUBMODULE_NAME");
            SortColumn sortColumn = new SortColumn(col1, true);
            sque.addSortColumn(sortColumn);
            DataObject dobj = PersistenceHandler.persistence.get(sque);
            Iterator iterator = dobj.getRows("Ptrx_CRSubModule");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long submodid = (Long) row.get("SUBMODULE_ID");
                arrayList.add(submodid);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception from getsubModId ", e);
        }
        return arrayList;
    }

    /**
     * Returns the category names of the module called moduleName, found through the module join
     * and sorted by name. On an error it returns the names read before the error.
     */
    public static ArrayList getSubmoduleNames(String moduleName) // Getting submodule names with the respective module name
    {
        ArrayList<String> arrayList = new ArrayList<String>();
        try {
            Table table = new Table("Ptrx_CRSubModule");
            SelectQuery sque = new SelectQueryImpl(table);
            sque.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
            sque.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"));
            Join qJoin = new Join("Ptrx_CRSubModule", "Ptrx_CRModule", new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, Join.INNER_JOIN);
            sque.addJoin(qJoin);
            Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_CRModule", "MODULE_NAME"), moduleName, QueryConstants.EQUAL);
            sque.setCriteria(criteria1);
            Column col1 = new Column("Ptrx_CRSubModule", "SUBMODULE_NAME");
            SortColumn sortColumn = new SortColumn(col1, true);
            sque.addSortColumn(sortColumn);
            DataObject dobj = PersistenceHandler.persistence.get(sque);
            Iterator iterator = dobj.getRows("Ptrx_CRSubModule");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String submodname = (String) row.get("SUBMODULE_NAME");
                arrayList.add(submodname);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception from getSubmoduleNames ", e);
        }
        return arrayList;
    }
    
    /**
     * Links the view to the query-report SQL controller. VIEWNAME_NO is copied from the given row,
     * so both rows point to the same view.
     */
    public static Row queryReportAddWebViewConfig(Row viewConfigurationRow) throws Exception {
        Row webViewConfigRow = new Row("WebViewConfig");
        webViewConfigRow.set("VIEWNAME", viewConfigurationRow.get("VIEWNAME_NO"));
        webViewConfigRow.set("VIEWCONTROLLER", "com.adventnet.passtrix.client.controller.QueryReportControllerSql");
        return webViewConfigRow;
    }

    /**
     * Creates a custom category under the Query Report module, plus its list view
     * "QueryReportLV_<id>". Returns false when a category of that name already exists in Query
     * Report; a name used by another module does not block it. After the insert it re-reads the
     * category by name and adds ViewConfiguration, WebViewConfig, ACTableViewConfig and
     * TemplateViewParams rows. An audit is written only when a user credential is present, but
     * both paths return true. Any failure is logged and returns false.
     */
    public static boolean updatesubmodtable(String newgrpname, String ipAddress) {
        try {
            Long subModId = getSubModIDBySubName(newgrpname);
            String modName = "";
            if (subModId != null) {
                modName = getModuleNameBySubModuleId(subModId);
            }
            if (subModId != null && "Query Report".equals(modName)) {
                return false;
            }
        /*
        * Adding to ptrx_crsubmodule table
        */
        DataObject dobj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_CRSubModule");

        Long moduleid = getModuleIdByModuleName("Query Report");
        row.set("MODULE_ID", moduleid);
        row.set("SUBMODULE_NAME", (Object) newgrpname);
        row.set("MODULE_TYPE", CUSTOM_CATEGORY);

        dobj.addRow(row);
        PersistenceHandler.persistence.update(dobj);

        SelectQueryImpl sque = new SelectQueryImpl(new Table("Ptrx_CRSubModule"));
        Column column = new Column("Ptrx_CRSubModule", "*");
        sque.addSelectColumn(column);
        Criteria criteria1 = new Criteria(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"), newgrpname, QueryConstants.EQUAL);
        sque.setCriteria(criteria1);
        DataObject obj = null;
        obj = PersistenceHandler.persistence.get(sque);
        Iterator iterator = obj.getRows("Ptrx_CRSubModule");
        row = null;
        while (iterator.hasNext()) {
            row = (Row) iterator.next();
            // Picks the newly inserted row. Example: a same-name category already exists elsewhere
            // with id 40 and the insert got id 55; the row for 40 is skipped and the loop stops at
            // 55. When no earlier category had the name, the first row is taken.
            if (subModId == null || !subModId.equals(row.get("SUBMODULE_ID"))) {
                break;
            }
        }

        /*
        * Adding rows to the DO
        */

        dobj = PersistenceHandler.getNewDO();

        Row viewConfigurationRow = new Row("ViewConfiguration");

        // Uses the same "QueryReportLV_" plus id naming as createDefaultQueryReportViews, which
        // creates the view only when no ViewConfiguration of that name exists.
        viewConfigurationRow.set("VIEWNAME", "QueryReportLV_" + row.get("SUBMODULE_ID"));
        viewConfigurationRow.set("COMPONENTNAME", CustomReportUtils.getDDValues("UIComponent", "NAME", "NAME_NO", "CSRTable"));
        viewConfigurationRow.set("TITLE", "Query Report View");
        viewConfigurationRow.set("DESCRIPTION", "Query Report");
        viewConfigurationRow.set("ROLENAME", Roles.FeatureRole.get("QueryReport").roleName);
        viewConfigurationRow.set("MENUID", "QueryReportMenu");
        viewConfigurationRow.set("CUSTOMIZETYPE", "PERSONALIZE");
        dobj.addRow(viewConfigurationRow);
        Row webViewConfigRow = new Row("WebViewConfig");
        webViewConfigRow.set("VIEWNAME", viewConfigurationRow.get("VIEWNAME_NO"));
        webViewConfigRow.set("VIEWCONTROLLER", "com.adventnet.passtrix.client.table.controller.QueryReportsTableListController");
        dobj.addRow(webViewConfigRow);

        Row acTableViewConfigRow = new Row("ACTableViewConfig");
        acTableViewConfigRow.set("NAME", viewConfigurationRow.get("VIEWNAME_NO"));
        sque = new SelectQueryImpl(new Table("CustomViewConfiguration"));
        column = new Column("CustomViewConfiguration", "*");
        sque.addSelectColumn(column);
        criteria1 = new Criteria(new Column("CustomViewConfiguration", "CVNAME"), "QueryReportCategoryBasedView", QueryConstants.EQUAL);
        sque.setCriteria(criteria1);
        obj = null;
        obj = PersistenceHandler.persistence.get(sque);
        iterator = obj.getRows("CustomViewConfiguration");
        row = null;
        if (iterator.hasNext()) {
            row = (Row) iterator.next();
        }
        // CVID comes from the "QueryReportCategoryBasedView" custom view template. If that
        // template is missing, row is null here and the exception reaches the outer catch, so the
        // method returns false.
        acTableViewConfigRow.set("CVNAME", row.get("CVID"));
        sque = new SelectQueryImpl(new Table("ACColumnConfigurationList"));
        column = new Column("ACColumnConfigurationList", "*");
        sque.addSelectColumn(column);
        criteria1 = new Criteria(new Column("ACColumnConfigurationList", "NAME"), "QueryReportCategoryBasedView", QueryConstants.EQUAL);
        sque.setCriteria(criteria1);

        obj = PersistenceHandler.persistence.get(sque);
        iterator = obj.getRows("ACColumnConfigurationList");

        if (iterator.hasNext()) {
            row = null;
            row = (Row) iterator.next();
        }
        Long value = CustomReportUtils.getNavigationConfigValue("Normal_Top_25_50");
        acTableViewConfigRow.set("NAVIGATIONCONFIG", value);
        acTableViewConfigRow.set("COLUMNCONFIGLIST", row.get("NAME_NO"));
        acTableViewConfigRow.set("EMPTY_TABLE_MESSAGE", I18NUserUtil.getMsg("pmp.vct.emp.No_Records_Found"));
        acTableViewConfigRow.set("PAGELENGTH", new Integer(25));
        acTableViewConfigRow.set("SORTORDER", "ASC");
        acTableViewConfigRow.set("SORTCOLUMN", "CRREPORTNAME");
        acTableViewConfigRow.set("ENABLEROWHOVER", Boolean.TRUE);
        acTableViewConfigRow.set("RENDERMENU", Boolean.TRUE);

        dobj.addRow(acTableViewConfigRow);
        Row tempViewParamRow = new Row("TemplateViewParams");
        tempViewParamRow.set("VIEWNAME", viewConfigurationRow.get("VIEWNAME_NO"));
        tempViewParamRow.set("PARAMNAME", "SUBMODID");
        tempViewParamRow.set("MANDATORY", Boolean.TRUE);
        dobj.addRow(tempViewParamRow);

        try {
            PersistenceHandler.persistence.update(dobj);
            if (AuthUtil.getUserCredential() != null) {
                String loginUser = PasstrixliteUtil.getLoginName();
                PersistenceHandler.resourceAudit(newgrpname, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.reportCategoryAdded, I18NUtil.getMsg("java.customReportUtils.reportCategoryAdded", new String[] { newgrpname }));
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception from updatesubmodtable ", e);
        }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception from updatesubmodtable ", e);
        }
        return false;
    }

    /**
     * Builds the Ptrx_CRViewCreated row from the persisted SelectQuery row and the view
     * configuration row. The category is found by crd.groupname, falling back to crd.newgrpname,
     * and its id is also put in the per-thread table as SUBMODID. If neither name matches,
     * subModuleId is null, toString throws, and the caller's catch absorbs it. REPORTTYPE is
     * always 2, even for default reports, which are recognised through Ptrx_DefaultQueryReports
     * instead.
     */
    public static Row addQRViewDetailsRow(CustomReportDetails crd, Row selectQueryRow, Row viewConfigurationRow, boolean saveView, String createdBy) throws Exception {
        String subModuleName = crd.groupname;
        Row crViewDetailsRow = new Row("Ptrx_CRViewCreated");
        crViewDetailsRow.set("QUERYID", selectQueryRow.get("QUERYID"));
        crViewDetailsRow.set("VIEWID", viewConfigurationRow.get("VIEWNAME_NO"));
        crViewDetailsRow.set("CRREPORTNAME", crd.reportName);
        crViewDetailsRow.set("CRVIEWNAME", viewConfigurationRow.get("VIEWNAME"));
        Long subModuleId = getSubModIDBySubName(subModuleName);
        if (subModuleId != null) {
            crViewDetailsRow.set("SUBMODULE_ID", subModuleId);
        } else {
            subModuleName = crd.newgrpname;
            subModuleId = getSubModIDBySubName(subModuleName);
            crViewDetailsRow.set("SUBMODULE_ID", subModuleId);
        }
        getQueryReport().put("SUBMODID", subModuleId.toString());
        crViewDetailsRow.set("DESCRIPTION", crd.description);
        crViewDetailsRow.set("CRDATETYPE", "nul");
        crViewDetailsRow.set("CRCRITERIA", "nul");
        crViewDetailsRow.set("CREATEDBY", createdBy);
        crViewDetailsRow.set("ISCRSAVED", (Boolean) saveView);
        crViewDetailsRow.set("REPORTTYPE", 2);
        crViewDetailsRow.set("PRIVACY", crd.privacy);
        return crViewDetailsRow;
    }

    /**
     * Returns REPORTTYPE of the named view, or 1 when none matches or on error. If several rows
     * match, the last one wins.
     */
    public static long getReportType(String crViewName) {
        Long reportType = 1L;
        try {
            DataObject obj = PersistenceHandler.getObjects("Ptrx_CRViewCreated", "CRVIEWNAME", crViewName);
            Iterator iterator = obj.getRows("Ptrx_CRViewCreated");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                reportType = (Long) row.get("REPORTTYPE");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
        }
        return reportType;
    }

    /**
     * Persists one report, and the order of steps matters. It resets the per-thread table, chooses
     * and rewrites the SQL, and discovers the columns. It collects all rows in one DataObject and
     * saves them only if no QUERYERROR was raised. It then adds the default mapping for built-in
     * reports, looks up the new CRVIEWID, stores it in the table and may write an audit. Each
     * early exit leaves its reason in QUERYERROR or the log, and all exceptions are caught here.
     */
    public static void queryReportStoreMCViewDetails(DataObject queryDO, CustomReportDetails crd, boolean saveView, boolean isAddAudited, boolean isI18N, boolean isSystem, Long reportId, Long crviewId) throws Exception {
        Long crViewId = null;
        Hashtable queryReport = resetQueryReport();
        try {
            Row selectQueryRow = null;
            String ownerBy = null;
            // When isI18N is set, the owner of the existing view crviewId is kept and later
            // overrides createdBy, so rebuilding a report keeps its original owner.
            ownerBy = isI18N ? getOwnerName(crviewId) : ownerBy;

            if (queryDO != null) {
                selectQueryRow = queryDO.getRow("SelectQuery");
            }

            /**
             * Adding rows to the DO
             */
            DataObject dobj = PersistenceHandler.getNewDO();

            String sortColmun = "QUERYREPORT";

            String stringQuery = crd.pgSqlQuery;
            
            // The MSSQL text is used only for reports with a reportId, and only when the database
            // is MSSQL or there is no PostgreSQL text. Example: reportId 7 on MSSQL uses
            // mssqlQuery; a null reportId always uses pgSqlQuery.
            if(crd.pgSqlQuery == null || PersistenceHandler.isMSSQL){
                if(reportId != null){
                    stringQuery = crd.mssqlQuery;
                }
            }
            
            // Strip trailing semicolons
            while (stringQuery.endsWith(";")) {
                stringQuery = stringQuery.substring(0, stringQuery.length() - 1);
            }
            // sqlQuery keeps the unrewritten text, which is what ACSQLString stores; the rewritten
            // stringQuery is only run to learn the column names. The parser step runs only for
            // non-system reports. A null result means the rewrite failed and QUERYERROR is already
            // set.
            String sqlQuery = stringQuery;
            stringQuery = replaceSQLExpressionsAndAddSPCriteria(stringQuery, crd.getUserName(), crd.getIpAddress(), !isSystem);
            if (stringQuery == null) {
                logger.log(Level.INFO, "UnAuthorised access Report Id : {0}", reportId);
                return ;
            }
            
            

            Row acSqlStringRow = new Row("ACSQLString");
            // selectQueryRow is null when queryDO is null. The resulting exception is caught below
            // and nothing is saved.
            acSqlStringRow.set("QUERYID", selectQueryRow.get("QUERYID"));
            acSqlStringRow.set("SQL", sqlQuery);

            dobj.addRow(acSqlStringRow);

            Row customViewRow = CustomReportUtils.addCustomViewRow(crd, selectQueryRow, "resourceview");
            dobj.addRow(customViewRow);

            Row viewConfigurationRow = CustomReportUtils.addViewConfigurationRow(crd, "resourceview", true);
            dobj.addRow(viewConfigurationRow);
            logger.log(Level.INFO, "Query is added in viewConfigurationRow");

            Row acColumnConfigurationListRow = CustomReportUtils.qrAddAcColumnConfigurationListRow(customViewRow);
            dobj.addRow(acColumnConfigurationListRow);
            logger.log(Level.INFO, "Query is added in AcColumnConfigurationListRow");

            Row acTableViewConfigRow = CustomReportUtils.addACTableViewConfigRow(viewConfigurationRow, customViewRow, acColumnConfigurationListRow, sortColmun);
            dobj.addRow(acTableViewConfigRow);

            Row webViewConfigRow = queryReportAddWebViewConfig(viewConfigurationRow);
            dobj.addRow(webViewConfigRow);

            // dynamicDisplayColumns adds the ACColumnConfiguration rows to dobj and returns the
            // SQL to store. Null means the query failed or timed out, so nothing is saved.
            String columns = dynamicDisplayColumns(acColumnConfigurationListRow.get("NAME_NO"), sqlQuery, stringQuery, dobj, "resourceview", isSystem, crd);
            if(columns == null){
                return ;
            }
            
            // Only on MSSQL is the returned text stored, and it may carry the ORDER BY wrapper
            // added in dynamicDisplayColumns. Other databases keep the raw SQL.
            if(PersistenceHandler.isMSSQL){
                acSqlStringRow.set("SQL", columns); // added a header in sql query to support order by in ms-sql version 
            }
            // How the owner is chosen: a system report, a missing login name or the text "null"
            // gives "System"; a normal call gives the login name; a kept ownerBy overrides both.
            // Example: isSystem true with ownerBy "admin" gives "admin".
            String createdBy = null;
            if (!isSystem) {
                createdBy = PasstrixliteUtil.getLoginName();
            }
            if (createdBy == null || "null".equals(createdBy)) {
                createdBy = "System";
            }

            if (ownerBy != null) {
                createdBy = ownerBy;
            }

            Row crViewDetailsRow = addQRViewDetailsRow(crd, selectQueryRow, viewConfigurationRow, saveView, createdBy);
            dobj.addRow(crViewDetailsRow);
            
            // dynamicDisplayColumns sets QUERYERROR for column names that start with decrypt or
            // cast( or are empty, so the rows built so far are dropped here.
            if(queryReport.get("QUERYERROR") != null){
                return ;
            }

            // A failed update is only logged, and the method carries on.
            try {
                PersistenceHandler.persistence.update(dobj);
            } catch (Exception e) {
                logger.log(Level.INFO, e.getMessage(), e);
            }

            // CRVIEWID is generated by the update above and read back from the row. The default
            // mapping is then added to the same DataObject and saved with a second update. A
            // report in a compliance category is also linked to that category with crd.orderID.
            if (reportId != null && crViewDetailsRow != null) {
                long crviewid = ((Long) crViewDetailsRow.get("CRVIEWID"));
                Row DefaultQuery = mapQueryReportAsDefault(crviewid, reportId);
                dobj.addRow(DefaultQuery);
                if (isComplainceReportModule(crd.groupname)) {
                    Long subModuleId = getSubModIDBySubName(crd.groupname);
                    QueryReportsPopulator.mappingReportToSubModule(reportId, subModuleId, crd.orderID);
                }
                PersistenceHandler.persistence.update(dobj);
            }
            // The view id is found again through the nanoTime-based custom view name set in
            // qrCreateCustomReportDetails.
            crViewId = CustomReportUtils.getCRViewID(crd.getCustomViewName());

            if (saveView) {
                String reportName = crd.getReportName();
                String loginUser = crd.getUserName();
                String ipAddress = crd.getIpAddress();
                // Audits only saved views created with isAddAudited outside a migration. The
                // isI18N path uses resourceAudit. The other path builds the audit row by hand,
                // with the session id taken from the SSO cookie and the server id. When
                // ClientUtil.isROServer() is true, the server id is looked up by server name, and
                // it is written only when positive.
                if (isAddAudited && !crd.crMigration) {
                    if (isI18N) {
                        PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.CustomReportUtils.QueryReportName", reportName), I18NUtil.getMsg("java.AddAccountAction.NA"), createdBy, ipAddress, AuditConstants.queryReportCreated, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.CustomReportUtils.QueryReportAdded", new String[] { reportName }));
                    } else {
                        String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
                        Long sessionIdFromSSO = AuditUtils.getSessionIdFromSSO(sessionSSO);

                        Row audit = new Row(MSPUtil.getAuditTableName());
                        audit.set("RESOURCENAME", CustomReportUtils.getI18nMsg(false, "java.CustomReportUtils.QueryReportName", reportName));
                        audit.set("LOGINNAME", CustomReportUtils.getI18nMsg(false, "java.AddAccountAction.NA", null));
                        audit.set("USERNAME", "N/A");
                        audit.set("LUSER", loginUser);
                        audit.set("OPERATEDBY", createdBy);
                        audit.set("LASTACCESSEDTIME", new Timestamp(new Long(System.currentTimeMillis())));
                        audit.set("IPADDRESS", ipAddress);
                        audit.set("OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Query_Report_Created", null)));
                        audit.set("REASON", CustomReportUtils.getI18nMsg(false, "java.CustomReportUtils.QueryReportAdded", reportName));
                        audit.set("HELPDESKREQUESTID", "");
                        audit.set("NAME", "N/A");
                        audit.set("OSTYPE", PersistenceHandler.getOSType(CustomReportUtils.getI18nMsg(false, "java.CustomReportUtils.QueryReportName", reportName)));
                        audit.set("RESOURCEID", new Long(0L));
                        audit.set("ACCOUNTID", new Long(0L));
                        audit.set("CLIENTTYPE", 1);
                        audit.set("SESSION_ID", sessionIdFromSSO);
                        String serverName = ClientUtil.getServerName();
                        long serverId = ServerUtil.getServerId();
                        if (ClientUtil.isROServer()) {
                            serverId = ServerUtil.getServerId(serverName);
                        }
                        if (serverId > 0) {
                            audit.set("SERVER_ID", serverId);
                        }
                        // The parent audit reference is written only when both thread-local task
                        // ids exist. A non-numeric value makes parseLong throw into the outer
                        // catch, so no audit row and no CRVIEWID are recorded.
                        if (PMPThreadLocal.getCustomVariablesElement("TASKAUDITID") != null && PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID")  != null) {
                            audit.set("PARENT_AUDIT_ID", Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITID")));
                            audit.set("PARENT_AUDIT_TABLE_ID", Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID")));
                        }

                        DataObject audit1 = PersistenceHandler.getNewDO();
                        audit1.addRow(audit);
                        PersistenceHandler.persistence.update(audit1);

                    }
                }
            }

            // Publishes the new id for the caller. If the view was not found, crViewId is null,
            // the exception lands in the catch below, and CRVIEWID stays unset.
            queryReport.put("CRVIEWID", crViewId.toString());
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
            logger.log(Level.WARNING, "Exception from QueryReportStoreMCViewDetails ", e);
        }

    }

    /**
     * Builds an unsaved row linking a default report to a compliance category, with its display
     * order.
     */
    public static Row addPCIReportIDs(Long reportId, Long subModuleId, int orderID) {
        Row queryReportId = new Row("Ptrx_ComplainceModuleQueryReports");
        queryReportId.set("SUBMODULE_ID", subModuleId);
        queryReportId.set("REPORTID", reportId);
        queryReportId.set("ORDERID", orderID);
        return queryReportId;
    }

    /**
     * Builds the ACColumnConfiguration rows for a new view and returns the SQL to store. Column
     * names come from crd.displayColumnList when it is not empty. Otherwise the rewritten query
     * runs on a one-thread executor and the names are read from its result metadata. System
     * reports wait with no limit; others use the "queryExecution.timeout" property in seconds, and
     * a missing or non-numeric value throws before the executor is created. Null means execution
     * failed or timed out.
     */
    public static String dynamicDisplayColumns(Object cfgName, String sqlQuery, String query, DataObject dobj, String viewType, boolean isSystem, CustomReportDetails crd) throws Exception {
        ArrayList displayColumnList = new ArrayList();
        Hashtable queryReport = getQueryReport();
        if (crd.displayColumnList.size() > 0) {
            displayColumnList = crd.displayColumnList;
        } else {
            int timeout = 5;
            if (!isSystem) {
                timeout = Integer.parseInt(PasstrixliteUtil.getSystemProperty("queryExecution.timeout"));
            }
            ExecutorService executor = PasstrixAPIFactory.getThreadsApi().getExecutorService(1, "Query_Report_Executor");
            executeQueryTh exThread = null;
            try {
                // Databases other than MSSQL and PostgreSQL run the query as a derived table.
                // Example: "select id from t" runs as "Select * from ( select id from t ) as
                // mysqlQRTable".
                if(!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL){
                    query = "Select * from ( " + query + " ) as mysqlQRTable";
                }
                logger.log(Level.INFO, "Going to execute query in dynamicdipplaycolumns");
                exThread = new executeQueryTh(query, queryReport);
                List<Future<Integer>> future = null;
                if (isSystem) {
                    future = executor.invokeAll(Arrays.asList(exThread));
                } else {
                    // With a timeout, invokeAll cancels a task that has not finished; fut.get()
                    // then throws CancellationException, and QUERYERROR gets the time-limit
                    // message. A task result of 0 means call() has already stored the SQL error.
                    future = executor.invokeAll(Arrays.asList(exThread), timeout, TimeUnit.SECONDS);
                }
                for (Future<Integer> fut : future) {
                    try {
                        if (fut.get() == 0) {
                            return null;
                        }
                    } catch (CancellationException e) {
                        logger.log(Level.INFO, e.getMessage(), e);
                        queryReport.put("QUERYERROR", I18NUserUtil.getMsg("java.CustomReportUtils.queryExecutionTakesMoreTime"));
                        return null;
                    }
                }
                logger.log(Level.INFO, "Query excuted successfully in dynamicdipplaycolumns");
                // ResultSetMetaData numbers columns from 1. A name that cannot be read is logged
                // and skipped, which shifts the list index, and so COLUMNINDEX, of every later
                // column down by one.
                ResultSetMetaData rsm = exThread.resulSet.getMetaData();
                int count = rsm.getColumnCount();
                for (int i = 1; i <= count; i++) {
                    try {
                        // Column display name
                        String colName = rsm.getColumnName(i);
                        displayColumnList.add(colName);
                    } catch (Exception e) {
                        logger.log(Level.INFO, e.getMessage(), e);
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO, e.getMessage(), e);
            } finally {
                // The result set is held in a field of this executeQueryTh instance and is closed
                // here in all cases. The executor is single-use and is shut down.
                exThread.quObj.safeClose(exThread.resulSet);
                executor.shutdown();
            }
        }

        // Each column name is checked and, for "resourceview", turned into a visible, sortable,
        // non-searchable column row, with COLUMNINDEX counting from 0. A name that starts with
        // "decrypt" or "cast(", or is empty, sets QUERYERROR, which makes the caller skip saving.
        // Giving the column an alias in the SQL changes the name this check sees.
        for (int i = 0; i < displayColumnList.size(); i++) {
            String colName = (String)displayColumnList.get(i);
            if (colName.toLowerCase().startsWith("decrypt") || colName.toLowerCase().startsWith("cast(") || "".equals(colName)) {
                queryReport.put("QUERYERROR", I18NUserUtil.getMsg("java.CustomReportUtils.Need_aliasName_for_encrypted"));
            }
            if ("resourceview".equals(viewType)) {
                Row acColumnConfigurationList = new Row("ACColumnConfiguration");
                acColumnConfigurationList.set("CONFIGNAME", cfgName);
                acColumnConfigurationList.set("COLUMNINDEX", i);
                acColumnConfigurationList.set("COLUMNALIAS", colName);
                acColumnConfigurationList.set("DISPLAYNAME", colName);
                acColumnConfigurationList.set("VISIBLE", Boolean.valueOf(true));
                acColumnConfigurationList.set("SORTENABLED", Boolean.TRUE);
                acColumnConfigurationList.set("SEARCHENABLED", Boolean.FALSE);
                // The transformer is added when the raw SQL mentions ptrx_passwordrule after
                // position 0 and some password rule's REQNOTCHARS contains "<" or ">". It is also
                // added when the raw SQL itself contains both characters. The password-rule lookup
                // runs once per column.
                if (sqlQuery.toLowerCase().indexOf("ptrx_passwordrule") > 0) {
                    SelectQueryImpl selQuery = new SelectQueryImpl(new Table("Ptrx_PasswordRule"));
                    Column confColumn = new Column("Ptrx_PasswordRule", "*");
                    selQuery.addSelectColumn(confColumn);
                    Criteria crit = new Criteria(new Column("Ptrx_PasswordRule", "REQNOTCHARS"), "*<*", QueryConstants.LIKE);
                    crit = crit.or(new Criteria(new Column("Ptrx_PasswordRule", "REQNOTCHARS"), "*>*", QueryConstants.LIKE));
                    selQuery.setCriteria(crit);
                    DataObject dataObject = PersistenceHandler.persistence.get(selQuery);
                    Iterator iterator = dataObject.getRows("Ptrx_PasswordRule");
                    if (iterator.hasNext()) {
                        acColumnConfigurationList.set("ICON", "1");
                        acColumnConfigurationList.set("TRANSFORMER", "com.adventnet.passtrix.client.transformer.UserReportTransformer");
                    }
                }
                if (sqlQuery.indexOf("<") >= 0 && sqlQuery.indexOf(">") >= 0) {
                    acColumnConfigurationList.set("ICON", "1");
                    acColumnConfigurationList.set("TRANSFORMER", "com.adventnet.passtrix.client.transformer.UserReportTransformer");
                }
                dobj.addRow(acColumnConfigurationList);
            }
            if (i == 1) {  // without an ORDER BY, the result is ordered by the second column
                if(query.toLowerCase().indexOf("order by") < 0){
                   // Example: columns [ID, NAME] with "select id, name from t" give "Select * from
                   // ( select id, name from t) as mysqlQRTable ORDER BY mysqlQRTable."NAME"". A
                   // single-column result is never wrapped. The check reads the rewritten query,
                   // in which every spelling of "order by" has already been normalized.
                   sqlQuery = "Select * from ( " + sqlQuery + ") as mysqlQRTable ORDER BY mysqlQRTable.\"" + colName + "\"";
                }
            }
        }
        return sqlQuery;

    }

    /**
     * Runs a query read-only on the executor thread. Returns 1 on success, leaving the ResultSet
     * in its own resulSet for the caller. Returns 0 on failure, after writing QUERYERROR to the
     * given table. quObj is static and shared by every instance, while each instance keeps its
     * own resulSet.
     */
    public static class executeQueryTh implements Callable<Integer> {

        String query = "";
        public ResultSet resulSet = null;
        public static QueryUtil quObj = new QueryUtil();
        private final Hashtable queryReport;

        public executeQueryTh(String query, Hashtable queryReport) {
            this.query = query;
            this.queryReport = queryReport;
        }

        @Override
        public Integer call() throws Exception {
            try {
                resulSet = quObj.executeQueryReadOnly(query);
                return 1;
            } catch (Exception e) {
                // A null message becomes "Unknown error", so the checks below and the stored text
                // never see null.
                String error = e.getMessage() != null ? e.getMessage() : "Unknown error";
                logger.log(Level.INFO, error, e);
                
                // Check for read-only or write operation violations
                String lowerError = error.toLowerCase();
                // Matching is done on the lowercased message. Example: a message containing
                // "cannot execute INSERT in a read-only transaction" matches, and QUERYERROR gets
                // the fixed localized write-operations text; any other error stores the driver's
                // message. Both are HTML-encoded and prefixed with "SQLERROR".
                boolean isWriteOperation = lowerError.contains("read-only") || 
                                         lowerError.contains("write operation") || 
                                         lowerError.contains("permission denied") ||
                                         lowerError.contains("cannot execute insert") ||
                                         lowerError.contains("cannot execute update") ||
                                         lowerError.contains("cannot execute delete") ||
                                         lowerError.contains("cannot execute drop") ||
                                         lowerError.contains("cannot execute create") ||
                                         lowerError.contains("cannot execute alter") ||
                                         lowerError.contains("cannot execute truncate");
                
                if (isWriteOperation) {
                    queryReport.put("QUERYERROR", "SQLERROR" + PasstrixliteUtil.encodeHTML(I18NUtil.getMsg("java.QueryReportUtils.write_operations_not_permitted")));
                } else {
                    queryReport.put("QUERYERROR", "SQLERROR" + PasstrixliteUtil.encodeHTML(error));
                }
                return 0;
            }
        }
    }

    /**
     * Returns the id of a category by name, or null when none matches or on error. Names are not
     * limited to one module here, so if several categories share the name, the last row read wins.
     */
    public static Long getSubModIDBySubName(String subModName) {
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRSubModule"));
            queryImpl.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
            queryImpl.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"));
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"), subModName, QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = obj.getRows("Ptrx_CRSubModule");
            Long subModuleId = null;
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                subModuleId = (Long) row.get("SUBMODULE_ID");
            }
            return subModuleId;
        } catch (Exception e) {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Removes each "decrypt(...)" call, from "decrypt(" up to the first ")" after it. Example:
     * "select decrypt(a.x) from t" becomes "select  from t". If the argument mentions
     * column_schar1, column_schar2, column_schar3 or password in any case, QUERYERROR names it and
     * null is returned. Searching resumes at the point of removal, so later calls are found as
     * well.
     */
    private static String replaceDecryptColumn(String query) {
        int index = 0;
        int index1 = 0;
        int index2 = 0;
        int index3 = 0;
        String subString1 = "";
        String subString2 = "";
        String replace = "";
        while (index1 >= 0) {
            index1 = query.indexOf("decrypt(", index);
            index2 = query.indexOf("(", index1);
            if (index1 >= 0) {
                index3 = query.indexOf(")", index2);
                if (index3 > 0) {
                    String tableName = query.substring(index2 + 1, index3);
                    if (tableName.toLowerCase().indexOf("column_schar1") >= 0 || tableName.toLowerCase().indexOf("column_schar2") >= 0 || tableName.toLowerCase().indexOf("column_schar3") >= 0 || tableName.toLowerCase().indexOf("password") >= 0) {
                        getQueryReport().put("QUERYERROR", I18NUtil.getMsg("java.CustomReportUtils.restrictedColumn", new String[] { tableName }));
                        return null;
                    } else {
                        subString1 = query.substring(0, index1);
                        subString2 = query.substring(index3 + 1, query.length());
                        query = subString1 + replace + subString2;
                        index = index1 + replace.length();
                    }
                } else {
                    index += 10;
                }
            }
        }
        return query;
    }
    
    /**
     * One-argument form for callers with no user context, such as fetchInvalidQueryReportRows. The
     * parser always runs.
     */
    public static String replaceSQLExpressionsAndAddSPCriteria(String stringQuery){
        return replaceSQLExpressionsAndAddSPCriteria(stringQuery, null, null);
    }

    public static String replaceSQLExpressionsAndAddSPCriteria(String stringQuery, String userName, String ipAddress){
        return replaceSQLExpressionsAndAddSPCriteria(stringQuery, null, null, true);
    }

    /**
     * Turns stored report SQL into the SQL to run, or returns null after recording the failure.
     * Order matters: tokens are expanded first, and expressions kept from the parser are hidden
     * behind quoted placeholders. The parser then runs when isParserNeeded is set. Last, the
     * placeholders are restored and base table names are mapped to the organization's tables. Both
     * Exception and Error are caught, so any failure ends as null with reportStatus false and
     * QUERYERROR set.
     */
    public static String replaceSQLExpressionsAndAddSPCriteria(String stringQuery, String userName, String ipAddress, boolean isParserNeeded){
        try {
            while (stringQuery.endsWith(";")) {
                stringQuery = stringQuery.substring(0, stringQuery.length() - 1);
            }
            // Normalizes every case and spacing of "order by" to "ORDER BY", so the lowercase
            // single-space check in dynamicDisplayColumns finds it. Example: "Order\n  By" becomes
            // "ORDER BY".
            stringQuery = stringQuery.replaceAll("(?i)order\\s+by", "ORDER BY");
            // Each comparison token ends with "%", so %GREATERTHAN% cannot match inside
            // %GREATERTHANEQUAL%, and the order of these lines does not matter.
            stringQuery = stringQuery.replaceAll("%GREATERTHAN%", ">");
            stringQuery = stringQuery.replaceAll("%LESSTHAN%", "<");
            stringQuery = stringQuery.replaceAll("%LESSTHANEQUAL%", "<=");
            stringQuery = stringQuery.replaceAll("%GREATERTHANEQUAL%", ">=");
            stringQuery = stringQuery.replaceAll("%GREATERTHANEQUAL%", ">=");
            // These table tokens become lowercase base names before parsing; they are mapped to
            // the organization's tables only after the parser has run.
            stringQuery = stringQuery.replace("%AMP_WEBSITERECORDEDSESSIONINFO%", "amp_websiterecordedsessioninfo");
            stringQuery = stringQuery.replaceAll("%USERAUDIT%", "ptrx_useraudit");
            stringQuery = stringQuery.replaceAll("%RECORDEDSESSIONINFO%", "ptrx_recordedsessioninfo");
            stringQuery = stringQuery.replaceAll("%AUTOLOGONSESSIONMAPPER%", "ptrx_autologonsessionmapper");
            stringQuery = stringQuery.replaceAll("%SESSION_EVENTS_TABLE%", "pam_sessionevents");
            stringQuery = stringQuery.replaceAll("%SESSION_EVENTS_MAPPINGS_TABLE%", "pam_sessioneventmappings");
            stringQuery = replaceQueryPlaceholdersWithSQLExpressions(stringQuery);
            stringQuery = stringQuery.replaceAll("", "");
            stringQuery = stringQuery.replaceAll("%USERAUDITRESNAME%", "Ptrx_UserAudit.RESOURCENAME");
            stringQuery = stringQuery.replaceAll("%USERAUDITACCNAME%", "Ptrx_UserAudit.LOGINNAME");

            String EPOCH_NOW_PLACEHOLDER = "1970010100000000";
            // The EXTRACT expression is swapped for a fixed numeric token during parsing and
            // swapped back afterwards.
            stringQuery = stringQuery.replace("EXTRACT(EPOCH FROM NOW())", EPOCH_NOW_PLACEHOLDER);

            // JSON and STUFF expressions are swapped for placeholders while the query is parsed
            List<String> jsonExpressions = new ArrayList<>();
            // Example: "(data::jsonb->>'name')::text", the form
            // replaceQueryPlaceholdersWithSQLExpressions produces on PostgreSQL, becomes the
            // string literal '__PMP_JSON_PLACEHOLDER_0__'. It is put back by index after parsing.
            Pattern pgsqlJsonPattern = Pattern.compile("\\(([^()]+)::jsonb->>'([^']+)'\\)::text");
            Matcher pgsqlJsonMatcher = pgsqlJsonPattern.matcher(stringQuery);
            StringBuffer jsonSB = new StringBuffer();
            int jsonIdx = 0;
            while (pgsqlJsonMatcher.find()) {
                jsonExpressions.add(pgsqlJsonMatcher.group());
                pgsqlJsonMatcher.appendReplacement(jsonSB, "'__PMP_JSON_PLACEHOLDER_" + (jsonIdx++) + "__'");
            }
            pgsqlJsonMatcher.appendTail(jsonSB);
            stringQuery = jsonSB.toString();

            List<String> stuffExpressions = new ArrayList<>();
            // STUFF(... for xml path('') ...) calls are hidden the same way. The pattern refuses
            // another "STUFF(" inside its match, so each pass replaces the innermost calls, and
            // the loop repeats until a pass finds nothing.
            Pattern stuffPattern = Pattern.compile(
                "STUFF\\s*\\(\\s*\\((?:(?!STUFF\\s*\\().)*?for\\s+xml\\s+path\\s*\\('[^']*'\\)\\s*\\)\\s*,\\s*\\d+\\s*,\\s*\\d+\\s*,\\s*'[^']*'\\s*\\)",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            boolean stuffFound = true;
            int stuffIdx = 0;
            while (stuffFound) {
                stuffFound = false;
                Matcher stuffMatcher = stuffPattern.matcher(stringQuery);
                StringBuffer stuffSB = new StringBuffer();
                while (stuffMatcher.find()) {
                    stuffFound = true;
                    stuffExpressions.add(stuffMatcher.group());
                    stuffMatcher.appendReplacement(stuffSB, "'__PMP_STUFF_PLACEHOLDER_" + (stuffIdx++) + "__'");
                }
                if (stuffFound) {
                    stuffMatcher.appendTail(stuffSB);
                    stringQuery = stuffSB.toString();
                }
            }
            // The function form must run first: "isnull(a, 0)" becomes "COALESCE(a, 0)", and a
            // bare "a isnull" becomes "a IS NULL". In the reverse order, "isnull(" would turn into
            // "IS NULL(".
            stringQuery = stringQuery.replaceAll("(?i)\\bisnull\\s*\\(", "COALESCE(");
            stringQuery = stringQuery.replaceAll("(?i)\\bisnull\\b", "IS NULL");

            if (isParserNeeded) {
                stringQuery = QueryParser.getInstance().processQuery(null, stringQuery);
            }
            stringQuery = replaceTemplateTableNames(stringQuery);

            if (stringQuery.toLowerCase().contains("ptrx_useraudit")) {
                stringQuery = stringQuery.replaceAll("(?i)ptrx_useraudit", MSPUtil.getAuditTableName());
            }

            stringQuery = stringQuery.replace(EPOCH_NOW_PLACEHOLDER, "EXTRACT(EPOCH FROM NOW())");
            for (int i = 0; i < jsonExpressions.size(); i++) {
                stringQuery = stringQuery.replace("'__PMP_JSON_PLACEHOLDER_" + i + "__'", jsonExpressions.get(i));
            }
            for (int i = 0; i < stuffExpressions.size(); i++) {
                stringQuery = stringQuery.replace("'__PMP_STUFF_PLACEHOLDER_" + i + "__'", stuffExpressions.get(i));
            }
            // Newlines and tabs become spaces, so space-delimited searches such as " order by "
            // match across line breaks.
            stringQuery = stringQuery.replace("\n", " ").replace("\t", " ");
            stringQuery = stringQuery.replaceAll("ptrx_useraudit", MSPUtil.getAuditTableName());
            stringQuery = stringQuery.replaceAll("ptrx_recordedsessioninfo", MSPUtil.getRecordedSessionTableName());
            stringQuery = stringQuery.replaceAll("ptrx_autologonsessionmapper", MSPUtil.getAutoLogonMapperTableName());
            stringQuery = stringQuery.replace("amp_websiterecordedsessioninfo", MSPUtil.getWebsiteRecordedSessionTableName());
            // The session event tables keep their base names when MSPUtil returns "".
            stringQuery = stringQuery.replaceAll("pam_sessionevents", MSPUtil.getSessionEventsTableName().equals("")?"pam_sessionevents":MSPUtil.getSessionEventsTableName());
            stringQuery = stringQuery.replaceAll("pam_sessioneventmappings", MSPUtil.getSessionEventMappingsTableName().equals("")?"pam_sessioneventmappings":MSPUtil.getSessionEventMappingsTableName());
            
            return stringQuery;
        } catch (Exception | Error e) {
            logger.log(Level.INFO, "Exception from replaceSQLExpressionsAndAddSPCriteria", e);
            // Parser messages listed in QueryParser.ERROR_MAP become localized text. Any other
            // message is stored raw, with commas turned into spaces. Example: "bad, token" gives
            // "SQLERROR bad  token".
            String key = QueryParser.ERROR_MAP.get(e.getMessage());
            Hashtable queryReport = getQueryReport();
            if(queryReport != null) {
                queryReport.put("reportStatus", false);
                if(key != null) {
                    queryReport.put("QUERYERROR",  I18NUtil.getMsg(key));
                } else {
                    queryReport.put("QUERYERROR", "SQLERROR " + e.getMessage().toString().replaceAll(",", " "));
                }
            }
            logger.log(Level.INFO, "Exception from replaceSQLExpressionsAndAddSPCriteria method Query : {0}", stringQuery);
            logger.log(Level.INFO, "Exception from replaceSQLExpressionsAndAddSPCriteria", e);
            return null;
        }
    }

    /**
     * Given the lowercased SQL and a position index2 in it, finds the SELECT that owns that
     * position and returns [start, end, isLast]. For a nested select, start is its opening
     * parenthesis and end is the matching closing one. For the outer select, end is the string
     * length. An unbalanced parenthesis sets QUERYERROR and returns an empty list. Example: for
     * "select a from (select b from t) x" with index2 28 (the space before t), the result is [14,
     * 30, false].
     */
    public static ArrayList splitSelectQuery(String sqlString, int index2) {
        ArrayList indices = new ArrayList();
        try {
            int cIndex1 = 0;
            int cIndex2 = 0;
            int count = 1;
            boolean isLast = false;
            int selectIndex = 0;
            String subQuery1 = sqlString.substring(0, index2);
            String subQuery2 = sqlString.substring(index2, sqlString.length());
            cIndex1 = subQuery1.lastIndexOf("select ");
            selectIndex = cIndex1;
            int cIndex3 = 0;
            subQuery2 = subQuery1.substring(0, cIndex1);
            if (subQuery2.lastIndexOf("select ") >= 0) {
                // For each enclosing "(" it finds the matching ")" by counting. If that ")" comes
                // before index2, the parenthesis does not contain the position, and the search
                // moves back to the previous select.
                while (cIndex3 < index2) { // checking paranthesis belong to select query
                    cIndex2 = subQuery2.lastIndexOf("(");
                    if (cIndex2 <= 0) {
                        cIndex3 = sqlString.length();
                        break;
                    }
                    selectIndex = cIndex2;
                    count = 1;
                    if (subQuery2.lastIndexOf("select ") < 0) {
                        count = 0;
                        cIndex3 = sqlString.length();
                        isLast = true;
                        break;
                    }
                    cIndex3 = cIndex2;
                    while (count != 0) {
                        cIndex1 = sqlString.indexOf("(", cIndex3 + 1);
                        cIndex2 = sqlString.indexOf(")", cIndex3 + 1);
                        if ((cIndex1 < cIndex2 && cIndex1 > 0) || (cIndex1 > cIndex2 && cIndex2 < 0)) {
                            cIndex3 = cIndex1;
                            count++;
                        } else if ((cIndex2 < cIndex1 && cIndex2 > 0) || (cIndex2 > cIndex1 && cIndex1 < 0)) {
                            cIndex3 = cIndex2;
                            count--;
                        } else if (cIndex2 < 0 && cIndex1 < 0) {
                            getQueryReport().put("QUERYERROR", I18NUserUtil.getMsg("java.CustomReportUtils.errorInQuery"));
                            return indices;
                        }
                    }
                    if (cIndex3 < index2 && count == 0) {
                        subQuery1 = subQuery1.substring(0, selectIndex);
                        cIndex1 = subQuery1.lastIndexOf("select ");
                        selectIndex = cIndex1;
                        subQuery2 = subQuery1.substring(0, cIndex1);
                    }
                }
            } else {
                cIndex3 = sqlString.length();
                isLast = true;
            }
            indices.add(selectIndex);
            indices.add(cIndex3);
            indices.add(isLast);
            return indices;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception from splitSelectQuery", e);
        }
        return indices;
    }


    /**
     * Adds an organization filter to every select that reads tableName right after "from" or
     * "join". Returns the changed query, or the string "null" when the table never qualifies or
     * anything fails, including an organization with no id range. Example with range 1000 to 1999:
     * "select * from aaauser order by 1" becomes "select * from aaauser where  aaauser.user_id
     * BETWEEN '1000' AND '1999'  order by 1".
     */
    public static String qrAddMspCriteria(String query, String tableName, String columnName, boolean isQueryReport) {
        try {
            Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
            Long[] idRange = orgIdRangeMap.get(orgId);
            Long startId = idRange[0];
            Long endId = idRange[1];
            String mspCriteria = " " + columnName + " BETWEEN '" + startId + "' AND '" + endId + "' ";
            // For aaauser in a query report on an MSP install, when the thread has no MSP
            // organization, the organization's user ids are ORed with the range, but only if that
            // id list is not empty.
            if ("aaauser".equals(tableName) && MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && isQueryReport) {
                Collection<Long> userIdList = MSPUtil.getMSPUserListArray(orgId);
                String criteria = userIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
                if (!criteria.isEmpty()) {
                    mspCriteria = "(" + mspCriteria + " or " + columnName + " in (" + criteria + ") ) ";
                }
            }
            String sqlString = query.toLowerCase();

            int index1 = 0;
            int index = 0;
            boolean check = true;
            int check1 = 1;
            boolean isCriteriaAdded = false;
            String word = "";
            while (true) {
                check = true;
                check1 = 1;
                word = "";
                // A match needs a space before the table name and a space, ")" or the end of the
                // text after it. The fallback reads the following word, so a longer name such as
                // "aaauser_x" is skipped.
                index1 = sqlString.indexOf( " " + tableName + " ", index);
                if (index1 < 0) {
                    index1 = sqlString.indexOf(" " + tableName, index);
                    while (check && index1 > 0) {
                        if (sqlString.charAt(index1 + check1) != ' ' && sqlString.charAt(index1 + check1) != ')') {
                            word = word + sqlString.charAt(index1 + check1);
                        } else if (!"".equals(word)) {
                            check = false;
                        }
                        if (index1 + check1 + 1 >= sqlString.length()) {
                            check = false;
                        }
                        check1++;
                    }
                    if (word.equals(tableName)) {
                        check1 = 1;
                        check = true;
                        word = "";
                    }
                }
                if (index1 < 0) {              //loop will break if index1 is negative and return query
                    if (isCriteriaAdded) {
                        return query;
                    } else {
                        return "null";
                    }
                }
                // Reads the word before the match, going backwards. Only "from" or "join" lets the
                // filter be added, so the table name in select lists or conditions is ignored.
                while (check && index1 > 0) {
                    if (sqlString.charAt(index1 - check1) != ' ') {
                        word = sqlString.charAt(index1 - check1) + word;
                    } else if (!"".equals(word) || index1 - check1 <= 0) {
                        check = false;
                    }
                    check1++;
                }
                index = index1 + tableName.length() + 1;
                if (index1 > 0 && ("from".equals(word) || "join".equals(word))) {
                    int index2 = index1;
                    ArrayList indices = splitSelectQuery(sqlString, index2);
                    if (indices == null) {
                        return "null";
                    }
                    int selectIndex = (int) indices.get(0);
                    int lastIndex = (int) indices.get(1);
                    boolean isSkip = false;

                    // Inside an MSSQL STUFF(...) subquery, the filter is placed before " for "
                    // (the FOR XML part) instead of using the usual clause search.
                    if (selectIndex - 10 > 0) {
                        String checkForFunction = sqlString.substring(selectIndex - 10, selectIndex);

                        if (checkForFunction.indexOf("stuff") > 0 && PersistenceHandler.isMSSQL) {
                            isSkip = true;
                            index = lastIndex;
                        }
                    }
                    String subQuery1;
                    String subQuery2;
                    int selIndex = -1;
                    int index3;
                    int whereIndex = -1;
                    boolean isWhereCri = false;
                    int startIndex = selectIndex;
                    subQuery2 = "";
                    subQuery1 = sqlString.substring(0, lastIndex);
                    while (selectIndex != selIndex && subQuery1.indexOf("where", startIndex) > 0) { //where exists in query then we need check if  where belongs to outer query
                        whereIndex = sqlString.indexOf("where", startIndex);
                        indices = splitSelectQuery(sqlString, whereIndex);
                        selIndex = (int) indices.get(0);
                        startIndex = whereIndex + 5;
                    }
                    if (whereIndex > 0 && selectIndex == selIndex) //splits start and end index of where  belongs to outer query
                    {
                        isWhereCri = true;
                        selIndex = subQuery1.lastIndexOf(')');
                        startIndex = whereIndex;
                        if (selIndex > 0 && selIndex > whereIndex) { // if where condition belongs to main query third condition ensures that where belongs to outer query
                            startIndex = selIndex;
                        }
                    } else {

                        selIndex = subQuery1.lastIndexOf(')');     //no where clause in the outer query, so the criteria start from the select start index
                        startIndex = selectIndex;
                        if (selIndex > 0 && selIndex > selectIndex) { //If outer queryis a select query
                            startIndex = selIndex;
                        }
                    }
                    // Example: in "... where a=1 group by b order by b", both clause positions are
                    // collected, and after sorting the group by position, being smallest, is where
                    // the filter goes.
                    indices = new ArrayList();       //finding start index of queries like group by and order by to append criteria before them
                    index3 = subQuery1.indexOf(" group by ", startIndex);
                    if (index3 > 0) {
                        indices.add(index3);
                    }
                    index3 = subQuery1.indexOf(" having ", startIndex);
                    if (index3 > 0) {
                        indices.add(index3);
                    }
                    index3 = subQuery1.indexOf(" order by ", startIndex);
                    if (index3 > 0) {
                        indices.add(index3);
                    }
                    index3 = subQuery1.indexOf(" limit ", startIndex);
                    if (index3 > 0) {
                        indices.add(index3);
                    }
                    index3 = subQuery1.indexOf(" union ", startIndex);
                    if (index3 > 0) {
                        indices.add(index3);
                    }
                    index3 = subQuery1.indexOf(" intersect ", startIndex); //handling special cases like except and intersect, these compares two queries so need to add critria for both
                    if (index3 > 0) {
                        indices.add(index3);
                    }
                    index3 = subQuery1.indexOf(" except ", startIndex);
                    if (index3 > 0) {
                        indices.add(index3);
                    }

                    if (!indices.isEmpty()) {             //sorting to get the last index start of queries that should appear in main query
                        Collections.sort(indices);

                        lastIndex = (int) indices.get(0);
                    }
                    if (isSkip) {
                        startIndex = whereIndex;  //ignoring stuff and handling its  inside query
                        if (subQuery1.indexOf(" for ", startIndex) > 0) {
                            lastIndex = subQuery1.indexOf(" for ", startIndex);
                        }
                    }
                    // With an existing where, the original condition is wrapped: "where a=1"
                    // becomes "where ( a=1 ) AND <filter>", spacing aside. index then skips past
                    // the inserted text before the next search.
                    if (isWhereCri) {
                        subQuery1 = query.substring(0, lastIndex);
                        subQuery2 = query.substring(lastIndex, query.length());
                        query = subQuery1 + " ) AND " + mspCriteria + subQuery2;
                        subQuery1 = query.substring(0, whereIndex + 5); //adding 5 is for where string lengh so that it adds criteria after where
                        subQuery2 = query.substring(whereIndex + 5, query.length());
                        query = subQuery1 + " ( " + subQuery2;
                        index = lastIndex + mspCriteria.length() + 5;

                    } else {
                        subQuery1 = query.substring(0, lastIndex);
                        subQuery2 = query.substring(lastIndex, query.length());
                        query = subQuery1 + " where " + mspCriteria + subQuery2;
                        index = lastIndex + mspCriteria.length() + 5;
                    }
                    isCriteriaAdded = true;
                    // sqlString is lowercased again after each insertion, so later positions match
                    // the changed query.
                    sqlString = query.toLowerCase();
                }

            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception from qrAddMspCriteria", e);
        }
        return "null";
    }

    /**
     * Deletes an empty custom category of the Query Report module and returns a localized message.
     * The message is success, "reports exist" when any report uses the category, or failure for
     * unknown or non-Query-Report ids. A default category or an exception returns "". subModId
     * must be numeric; a bad value throws before the try.
     */
    public static String deleteQueryReportCategory(String subModId, String ipAddress) {
        String result = "";
        String groupname = getSubModName((Long.valueOf(subModId)));
        if (groupname != null) {
            try {
                if (!isDefaultSubModule(Long.valueOf(subModId))) {
                    Table table = new Table("Ptrx_CRSubModule");
                    SelectQuery sque = new SelectQueryImpl(table);
                    Column column = new Column("Ptrx_CRSubModule", "*");
                    sque.addSelectColumn(column);
                    column = new Column("Ptrx_CRModule", "*");
                    sque.addSelectColumn(column);
                    Join qJoin = new Join("Ptrx_CRSubModule", "Ptrx_CRModule", new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, Join.INNER_JOIN);
                    sque.addJoin(qJoin);
                    Criteria criteria3 = new Criteria(Column.getColumn("Ptrx_CRModule", "MODULE_NAME"), "Query Report", QueryConstants.EQUAL);
                    Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_CRSubModule", "SUBMODULE_ID"), subModId, QueryConstants.EQUAL);
                    criteria1 = criteria1.and(criteria3);
                    sque.setCriteria(criteria1);

                    DataObject dobj = PersistenceHandler.persistence.get(sque);
                    Iterator iterator = dobj.getRows("Ptrx_CRSubModule");

                    if (iterator.hasNext()) {
                        ArrayList crViewIds = CustomReportUtils.getReportIdsUnderSubMod(Long.valueOf(subModId));
                        if (crViewIds.size() > 0) {
                            result = I18NUtil.getMsg("java.CustomReportUtils.DeletionfailedCRexists");
                        } else {
                            criteria1 = new Criteria(Column.getColumn("Ptrx_CRSubModule", "SUBMODULE_ID"), subModId, QueryConstants.EQUAL);
                            PersistenceHandler.delete(criteria1);
                            result = I18NUtil.getMsg("java.CustomReportUtils.Deletesuccess");
                            String loginUser = PasstrixliteUtil.getLoginName();
                            PersistenceHandler.resourceAudit(groupname, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.reportCategoryDeleted, I18NUtil.getMsg("java.customReportUtils.reportCategoryDeleted", new String[] { groupname }));
                        }
                    } else {
                        result = I18NUtil.getMsg("java.CustomReportUtils.Deletionfailed");
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception from deleteQueryReportGroup ", e);
            }
        } else {
            result = I18NUtil.getMsg("java.CustomReportUtils.Deletionfailed");
        }
        return result;
    }
 
    /**
     * True when this user has marked this view as a favourite. A read error gives false.
     */
    public static boolean isFavReport(long crViewId, long userId) {
        boolean isFavReport = false;
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_FavouriteReports"));
            Column column = new Column("Ptrx_FavouriteReports", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = new Criteria(new Column("Ptrx_FavouriteReports", "USER_ID"), userId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_FavouriteReports", "CRVIEWID"), crViewId, QueryConstants.EQUAL));
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = obj.getRows("Ptrx_FavouriteReports");
            if (iterator.hasNext()) {
                isFavReport = true;
            }
        } catch (Exception e) {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return isFavReport;
    }

    /**
     * True when the saved view exists and either its PRIVACY equals privacy or the login user
     * created it. For the owner it is therefore true whatever value is passed. A read error gives
     * false.
     */
    public static boolean isPrivacyChanged(String crViewId, int privacy) {
        boolean enabled = false;
        String loginUser = PasstrixliteUtil.getLoginName();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRViewCreated"));
        Column column = new Column("Ptrx_CRViewCreated", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_CRViewCreated", "ISCRSAVED"), Boolean.TRUE, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "CRVIEWID"), crViewId, QueryConstants.EQUAL));
        Criteria criteria1 = new Criteria(new Column("Ptrx_CRViewCreated", "PRIVACY"), privacy, QueryConstants.EQUAL);
        criteria1 = criteria1.or(new Criteria(new Column("Ptrx_CRViewCreated", "CREATEDBY"), loginUser, QueryConstants.EQUAL));
        criteria = criteria.and(criteria1);
        queryImpl.setCriteria(criteria);
        Iterator iterator = null;
        try {
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            iterator = obj.getRows("Ptrx_CRViewCreated");
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception from isPrivacyChanged method ", e);
            logger.log(Level.FINEST, "Exception at CustomReportUtils isPrivacyChanged method");
            return enabled;
        }
        if (iterator.hasNext()) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * True when the saved view is shared or owned by the login user and is not a default report.
     */
    public static boolean isSaveReportEnabled(Long crViewId) {
        String loginUser = PasstrixliteUtil.getLoginName();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRViewCreated"));
        Column column = new Column("Ptrx_CRViewCreated", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_CRViewCreated", "ISCRSAVED"), Boolean.TRUE, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "CRVIEWID"), crViewId, QueryConstants.EQUAL));
        Criteria criteria1 = new Criteria(new Column("Ptrx_CRViewCreated", "PRIVACY"), 1, QueryConstants.EQUAL);
        criteria1 = criteria1.or(new Criteria(new Column("Ptrx_CRViewCreated", "CREATEDBY"), loginUser, QueryConstants.EQUAL));
        criteria = criteria.and(criteria1);
        queryImpl.setCriteria(criteria);
        Iterator iterator = null;

        try {
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            iterator = obj.getRows("Ptrx_CRViewCreated");
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception at CustomReportUtils IssaveReportEnabled method");
        }
        if (iterator.hasNext()) {
            if (!isDefaultReportCRViewId(crViewId)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Lets only the creator change the privacy of a saved, non-default report, and returns a
     * localized message. The audit text assumes a toggle: a new value of 1 is logged as Only me to
     * Everyone, and any other value as Everyone to Only me; the old value is never read. A failed
     * update gives the failure message; a failed read throws.
     */
    public static String changeReportPrivacy(Long crViewId, int privacy, String ipAddress) throws Exception {
        String result = "";
        String oldPrivacy = "";
        String newPrivacy = "";
        String loginUser = PasstrixliteUtil.getLoginName();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRViewCreated"));
        Column column = new Column("Ptrx_CRViewCreated", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_CRViewCreated", "ISCRSAVED"), Boolean.TRUE, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "CRVIEWID"), crViewId, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(new Column("Ptrx_CRViewCreated", "CREATEDBY"), loginUser, QueryConstants.EQUAL));
        queryImpl.setCriteria(criteria);

        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Iterator iterator = obj.getRows("Ptrx_CRViewCreated");
        if (iterator.hasNext() && !isDefaultReportCRViewId(crViewId)) {
            Row row = (Row) iterator.next();
            obj.set("Ptrx_CRViewCreated", "PRIVACY", privacy);
            try {
                PersistenceHandler.persistence.update(obj);
                if (privacy == 1) {
                    newPrivacy = I18NUserUtil.getMsg("jsp.reports.queryReports.Everyone");
                    oldPrivacy = I18NUserUtil.getMsg("jsp.reports.queryReports.Only_me");
                } else {
                    newPrivacy = I18NUserUtil.getMsg("jsp.reports.queryReports.Only_me");
                    oldPrivacy = I18NUserUtil.getMsg("jsp.reports.queryReports.Everyone");
                }
                PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.CustomReportUtils.QueryReportName", row.get("CRREPORTNAME")), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.queryReportModified, I18NUtil.getMsg("java.CustomReportUtils.Privacy_Changed", new String[] { oldPrivacy, newPrivacy }));
                result = I18NUserUtil.getMsg("java.CustomReportUtils.Privacy_change_success");
            } catch (Exception e) {
                result = I18NUserUtil.getMsg("java.CustomReportUtils.Privacy_change_failure");
                logger.log(Level.INFO, "Exception from changeReportPrivacy ", e);
            }
        } else {
            logger.log(Level.SEVERE, "Only report owner can change the report privacy");
            result = I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden");
        }
        return result;
    }
    
       /**
        * Builds the favourite-star cell for a report row: a filled star whose action clears the
        * mark, or an empty one whose action sets it. Only the star markup is returned. The
        * HTML-encoded report name is returned instead only when reading the request parameters
        * fails before colValue is reset.
        */
       public static String getQueryReportNameCellContent(HttpServletRequest request) {
        String colValue = PasstrixliteUtil.encodeHTML(request.getParameter("CRREPORTNAME"));
        try {
            Long crViewId = Long.parseLong(request.getParameter("CRVIEWID"));
            Long userId = PersistenceHandler.getUserId(request);
            Long subModId = Long.parseLong(request.getParameter("SUBMODULE_ID"));

            colValue = "";
            if (isFavReport(crViewId, userId)) {
                colValue += "<span id=\"fav_report_"+crViewId+"\"><span class=\"hand iconlf icon-favorite-fill\" pam-data-action=\"setFavouriteReport("+crViewId+","+subModId+",false);\" ></span></span>&nbsp;&nbsp;&nbsp;";
            } else {
                colValue += "<span id=\"fav_report_"+crViewId+"\"><span class=\"hand iconlf icon-favorite\" pam-data-action=\"setFavouriteReport("+crViewId+","+subModId+",true);\"></span></span>&nbsp;&nbsp;&nbsp;";
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occured while trying to generate report name along with favourite attribute");
        }
        return colValue;
    }

    /**
     * Builds the search-results HTML for all Query Report categories, one row per visible report
     * whose name matches, or a "No Reports Found" table. A report is shown when PRIVACY is 1, or
     * when it is 2 and the login user is the owner (case-insensitive). A missing PRIVACY counts as
     * 0, and such reports are not shown. The action icons vary with ownership, schedule state,
     * slave mode and default status.
     */
    public static String getSearchString(String searchValue, boolean isListView, long userId) throws Exception {
        // Escapes the search text for the name lookup: "*" and "?" each get a backslash, then
        // every backslash is doubled, including those just added. Example: "a*b" becomes "a\*b"
        // and then "a\\*b".
        searchValue = searchValue.replaceAll("\\*", "\\\\*");
        searchValue = searchValue.replaceAll("\\?", "\\\\?");
        searchValue = searchValue.replaceAll("\\\\", "\\\\\\\\");
        String value = "";
        boolean isQueryReport = true;
        int totalCount = -1;
        String tdClass = "";
        String tdStyle = "style='display:table-cell;'";
        String loginUserName = PasstrixliteUtil.getLoginName();
        Hashtable customReportDetails = null;
        String header = "{{#each dialog in queue}}{{pmp-dialog dialog=dialog}}{{/each}}<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"tableComponent\"><tr><th class=\"tableHeader\">&nbsp;&nbsp;&nbsp;" + I18NUserUtil.getMsg("jsp.reports.customReports.Report_Name") + "</th><th class=\"tableHeader\">" + I18NUserUtil.getMsg("java.UserReport.SubModuleName") + "</th><th class=\"tableHeader\">" + I18NUserUtil.getMsg("java.ReportUtil.Owner") + "</th><th class=\"tableHeader\">" + I18NUserUtil.getMsg("java.CustomReportUtils.Report_Actions") + "</th></tr>";
        Long moduleid = Long.valueOf(0);
        ArrayList submodids = new ArrayList();
        int i, k;
        String subString;
        int index = 0, startIndex = 0;
        String replacedReportName = "";
        moduleid = getModuleIdByModuleName("Query Report");
        submodids = getSubmodIdsByModId(moduleid);
        for (k = 0; k < submodids.size(); k++) {
            Long subModuleId = Long.parseLong(submodids.get(k).toString(), 10);
            customReportDetails = CustomReportUtils.getReportNameBasedOnSearch(searchValue, subModuleId);
            int customReportSize = 0;
            if (customReportDetails != null) {
                // Assumes eight table entries per report, each keyed by a name plus an index;
                // seven of them are read below.
                customReportSize = customReportDetails.size() / 8;
            }
            if (customReportSize != 0) {
                int count = 0;
                for (i = 0; i < customReportSize; i++) {
                    String viewName = (String) customReportDetails.get("CRVIEWNAME_" + count);
                    String reportName = (String) customReportDetails.get("CRREPORTNAME_" + count);
                    long subModId = ((Long) customReportDetails.get("CRSUBMODULEID_" + count)).longValue();
                    long crViewId = ((Long) customReportDetails.get("CRVIEWID_" + count)).longValue();
                    String reportDesc = (String) customReportDetails.get("CRDESC_" + count);
                    // result, "<viewName>,<crViewId>", is passed JavaScript-encoded as the
                    // VIEWNAME parameter of the privacy-change dialog.
                    String result = viewName + "," + crViewId;
                    String subModName = CustomReportUtils.getReportSubModuleName(subModId);
                    String escapedReportName = ClientUtil.escapeChars(reportName, "'");
                    String escapedSubModName = ClientUtil.escapeChars(subModName, "'");
                    int privacy = 0;
                    if (customReportDetails.get("PRIVACY_" + count) != null) {
                        privacy = ((Integer) customReportDetails.get("PRIVACY_" + count)).intValue();
                    }
                    String owner = (String) customReportDetails.get("OWNER_" + count);
                    if (privacy == 1 || (privacy == 2 && owner.equalsIgnoreCase(loginUserName))) {
                        totalCount++;
                        // totalCount starts at -1 and is raised before use, so the first visible
                        // row gets evenRow and later rows alternate.
                        tdClass = totalCount % 2 == 0 ? "class=\"evenRow\"" : "class=\"oddRow\"";
                        value += "<tr id=\"queryreportrow_" + crViewId + "\">" + "<td " + tdStyle + " " + tdClass + ">";
                        if (isFavReport(crViewId, userId)) {
                            value += "<span id=\"fav_report_"+crViewId+"\"><span class=\"hand iconlf icon-favorite-fill\" pam-data-action=\"setFavouriteReport("+crViewId+","+subModId+",false);\"></span></span>&nbsp;&nbsp;&nbsp;";
                        } else {
                            value += "<span id=\"fav_report_"+crViewId+"\"><span class=\"hand iconlf icon-favorite\" pam-data-action=\"setFavouriteReport("+crViewId+","+subModId+",true);\"></span></span>&nbsp;&nbsp;&nbsp;";
                        }

                        // Highlight each occurrence of the search text in the report name
                        StringBuilder highlightedName = new StringBuilder();
                        String lowerReportName = reportName.toLowerCase();
                        String lowerSearchValue = searchValue.toLowerCase();
                        startIndex = 0;
                        // Highlighting ignores case. Example: "Audit Log" searched with "log"
                        // gives "Audit " followed by "Log" inside an orange font element, with
                        // each piece HTML-encoded. The empty-string check prevents an endless
                        // loop, because indexOf("") matches at every start position.
                        while (!lowerSearchValue.isEmpty() && (index = lowerReportName.indexOf(lowerSearchValue, startIndex)) >= 0) {
                            highlightedName.append(PasstrixliteUtil.encodeHTML(reportName.substring(startIndex, index)));
                            subString = reportName.substring(index, index + searchValue.length());
                            highlightedName.append("<font color=\"#E66B11\">").append(PasstrixliteUtil.encodeHTMLAttribute(subString)).append("</font>");
                            startIndex = index + searchValue.length();
                        }
                        highlightedName.append(PasstrixliteUtil.encodeHTML(reportName.substring(startIndex)));
                        replacedReportName = highlightedName.toString();
                        value += "<span pam-data-mouseover=\"Tip('" + PasstrixliteUtil.encodeJavaScript(reportDesc) + "',this);\" pam-data-mouseout=\"UnTip(this)\" ><a "
                                + " {{action  \"generatePCIReportSection\" \"" + PasstrixliteUtil.encodeJavaScript(reportName) + "\" \"" + PasstrixliteUtil.encodeJavaScript(String.valueOf(crViewId)) + "\" \"" + PasstrixliteUtil.encodeJavaScript(viewName) + "\" \""
                                + PasstrixliteUtil.encodeJavaScript(subModName) + "\"}} "
                        + ">" + replacedReportName + "</a></span></td>";
                        value += "<td " + tdStyle + " " + tdClass + ">" + PasstrixliteUtil.encodeHTML(subModName) + "</td>";
                        value += "<td " + tdStyle + " " + tdClass + ">" + PasstrixliteUtil.encodeHTML(owner) + "</td>";
                        value += "<td " + tdStyle + " " + tdClass + ">";
                        // Owners get clickable privacy icons (set for shared, lock for private).
                        // Everyone else sees disabled icons with an "only the owner can change
                        // this" tip.
                        if (privacy == 1 && owner.equalsIgnoreCase(loginUserName)) {
                            value += "<span pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("java.UserReportTransformer.Change_Report_Privacy") + "',this);\"  pam-data-mouseout=\"UnTip(this)\" "
                                    + "{{action \"showAdminDialog\" \"/privacyChange.ec?VIEWNAME=" + PasstrixliteUtil.encodeJavaScript(result) + "\" \"300\" \"" + I18NUserUtil.getMsg("java.UserReportTransformer.Change_Report_Privacy")
                                    + "\"}} class=\"icon-rep-priv-set iconlf\"></span>&nbsp;&nbsp;&nbsp;";
                        } else if (privacy == 2 && owner.equalsIgnoreCase(loginUserName)) {
                            value += "<span pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("java.UserReportTransformer.Change_Report_Privacy") + "',this);\"  pam-data-mouseout=\"UnTip(this)\" "
                                    + "{{action \"showAdminDialog\" \"/privacyChange.ec?VIEWNAME=" + PasstrixliteUtil.encodeJavaScript(result) + "\" \"300\" \"" + I18NUserUtil.getMsg("java.UserReportTransformer.Change_Report_Privacy")
                                    + "\"}} class=\"icon-rep-priv-lock iconlf\"></span>&nbsp;&nbsp;&nbsp;";
                        } else if (privacy == 1) {
                            value += "<span pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("java.UserReportTransformer.Only_owner_can_change_privacy") + "',this);\"  pam-data-mouseout=\"UnTip(this)\" class=\"icon-rep-priv-set iconlf disable\"></span>&nbsp;&nbsp;&nbsp;";
                        } else {
                            value += "<span pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("java.UserReportTransformer.Only_owner_can_change_privacy") + "',this);\"  pam-data-mouseout=\"UnTip(this)\" class=\"icon-rep-priv-lock iconlf disable\"></span>&nbsp;&nbsp;&nbsp;";
                        }
                        // For a scheduled report, the tip shows the next run time after its font
                        // tags are stripped. When that text is the "no schedule" message, the
                        // plain schedule tip is used instead.
                        if (PMPNotificationUtils.isReportScheduleAvailable("CR_" + crViewId, true)) {
                            String schTime = PMPNotificationUtils.getReportCurrentScheduleTime("CR_" + crViewId);
                            schTime = schTime.replaceAll("<font class=\"red_link\">", "");
                            schTime = schTime.replaceAll("</font>", "");
                            if (I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordRotation.No_Schedule_configured_for_this_report").equals(schTime)) {
                                value += "<span class=\"icon-schedule iconlf hand\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Schedule_Report") + "',this);\"  pam-data-mouseout=\"UnTip(this)\"";
                            } else {
                                value += "<span class=\"icon-schedule iconlf hand\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("java.PasswordRotationUtil.Next_schedule_at") + schTime + "',this);\"  pam-data-mouseout=\"UnTip(this)\"";
                            }
                            if (ClientUtil.isSlave()) {
                                value += "{{action \"showSlaveMessage\"}}></span>&nbsp;&nbsp;&nbsp;";
                            } else {
                                value += "{{action \"showAdminDialog\" \"/ScheduleQueryReport.ec?CRVIEWID=" + crViewId + "&subModuleName=" + PasstrixliteUtil.encodeURL(escapedSubModName) + "&SUBMODULE_ID=" + subModId + "&ISQUERYREPORT=" + isQueryReport + "&currentSubMod=" + subModId + "\" \"700\" \"" + I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Schedule_Report") + "\"}}></span>&nbsp;&nbsp;&nbsp;";
                            }

                        } else {
                            value += "<span class=\"icon-schedule iconlf hand\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Schedule_Report") + "',this);\"  pam-data-mouseout=\"UnTip(this)\"";
                            if (ClientUtil.isSlave()) {
                                value += "{{action \"showSlaveMessage\"}}></span>&nbsp;&nbsp;&nbsp;";
                            } else {
                                value += "{{action \"showAdminDialog\" \"/ScheduleQueryReport.ec?CRVIEWID=" + crViewId + "&subModuleName=" + PasstrixliteUtil.encodeURL(escapedSubModName) + "&SUBMODULE_ID=" + subModId + "&ISQUERYREPORT=" + isQueryReport + "&currentSubMod=" + subModId + "\" \"700\" \"" + I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Schedule_Report") + "\"}}></span>&nbsp;&nbsp;&nbsp;";
                            }
                        }
                        value += "<span class=\"icon-edit iconlf hand\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("Edit") + "',this);\"  pam-data-mouseout=\"UnTip(this)\"";
                        if (ClientUtil.isSlave()) {
                            value += "{{action \"showSlaveMessage\"}}></span>&nbsp;&nbsp;&nbsp;";
                        } else {
                            value += "{{action \"showAdminDialog\" \"/EditMainQueryreport.cc?CRVIEWID=" + crViewId + "&fromSearch=true\" \"850\" \"" + I18NUserUtil.getMsg("Edit") + "\"}}></span>&nbsp;&nbsp;&nbsp;";
                        }
                        // Default reports get a disabled delete icon with a default-reports tip
                        // instead of a delete action.
                        if (!isDefaultReportCRViewId(crViewId)) {
                            value += "<span class=\"icon-delete iconlf hand\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("Delete") + "',this);\"  pam-data-mouseout=\"UnTip(this)\"";
                            if (ClientUtil.isSlave()) {
                                value += "{{action \"showSlaveMessage\"}}></span>&nbsp;&nbsp;&nbsp;";
                            } else {
                                value += "{{action \"deleteQueryReport\" \"" + crViewId + "\"  \"" + PasstrixliteUtil.encodeHTMLAttribute(escapedReportName) + "\" \"" + subModId + "\" }}></span>&nbsp;&nbsp;&nbsp;";
                            }
                        } else {
                            value += "<span class=\"icon-delete iconlf disable\" pam-data-mouseover=\"Tip('" + I18NUserUtil.getMsg("java.DisableReports.Default_Reports") + "',this);\"  pam-data-mouseout=\"UnTip(this)\"";
                        }
                        value += "</td></tr>";
                    }
                    count++;
                }
            }
        }
        // The reference comparison works here because value is still the original "" literal
        // object when nothing was appended; every append creates a new string.
        if (value == "") {
            value = header + "</table>" + "<table class=\"table\" cellspacing=\"0px\" cellpadding=\"0px\" width=\"100%\" align=\"center\">" + "<tbody><tr><td class=\"emptyRowMsg\">"+"<span>"+"No Reports Found"+"</span>"+"</td></tr></tbody></table>";
        } else {
            value = header + value + "</table>";
        }
        return value;
    }

    /**
     * Creates the category views, then the compliance views, and only then populates the default
     * reports.
     */
    public static void createDefaultQueryReports(boolean isI18N) throws Exception {
        createDefaultQueryReportViews();
        createDefaultComplianceReportViews();
        QueryReportsPopulator.populateDefaultQueryReports(isI18N);
    }

    /**
     * For each category of the Query Report module, creates "QueryReportLV_<id>" with the same
     * rows updatesubmodtable builds. Names that already have a ViewConfiguration are skipped, so
     * repeated runs add nothing twice. A missing module leaves the id at 0 for the category
     * lookup.
     */
    public static void createDefaultQueryReportViews() throws Exception {
        logger.log(Level.FINEST, "Going to create default query report views ");
        SelectQuery sque = new SelectQueryImpl(new Table("Ptrx_CRModule"));
        Column column = new Column("Ptrx_CRModule", "*");
        sque.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_CRModule", "MODULE_NAME"), "Query Report", QueryConstants.EQUAL);
        sque.setCriteria(criteria);
        DataObject obj = null;
        obj = PersistenceHandler.persistence.get(sque);
        Iterator iterator = obj.getRows("Ptrx_CRModule");
        Row row = null;
        Long moduleid = 0L;
        if (iterator.hasNext()) {
            row = (Row) iterator.next();
            moduleid = (Long) row.get("MODULE_ID");
        }
        ArrayList subModIds = getSubmodIdsByModId(moduleid);
        for (int i = 0; i < subModIds.size(); i++) {
            String viewName = "QueryReportLV_" + subModIds.get(i);
            DataObject dobj = PersistenceHandler.getObjects("ViewConfiguration", new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL));
            if (!dobj.containsTable("ViewConfiguration")) {
                dobj = PersistenceHandler.getNewDO();
                Row viewConfigurationRow = new Row("ViewConfiguration");
                viewConfigurationRow.set("VIEWNAME", viewName);
                viewConfigurationRow.set("COMPONENTNAME", CustomReportUtils.getDDValues("UIComponent", "NAME", "NAME_NO", "CSRTable"));
                viewConfigurationRow.set("TITLE", "Query Report View");
                viewConfigurationRow.set("DESCRIPTION", "Query Report");
                viewConfigurationRow.set("ROLENAME", Roles.FeatureRole.get("QueryReport").roleName);
                viewConfigurationRow.set("MENUID", "QueryReportMenu");
                viewConfigurationRow.set("CUSTOMIZETYPE", "PERSONALIZE");
                dobj.addRow(viewConfigurationRow);

                logger.log(Level.FINEST, "Added submodule viewconfiguration");
                Row webViewConfigRow = new Row("WebViewConfig");
                webViewConfigRow.set("VIEWNAME", viewConfigurationRow.get("VIEWNAME_NO"));
                webViewConfigRow.set("VIEWCONTROLLER", "com.adventnet.passtrix.client.table.controller.QueryReportsTableListController");
                dobj.addRow(webViewConfigRow);

                Row acTableViewConfigRow = new Row("ACTableViewConfig");
                acTableViewConfigRow.set("NAME", viewConfigurationRow.get("VIEWNAME_NO"));
                sque = new SelectQueryImpl(new Table("CustomViewConfiguration"));
                column = new Column("CustomViewConfiguration", "*");
                sque.addSelectColumn(column);
                criteria = new Criteria(new Column("CustomViewConfiguration", "CVNAME"), "QueryReportCategoryBasedView", QueryConstants.EQUAL);
                sque.setCriteria(criteria);
                obj = null;
                obj = PersistenceHandler.persistence.get(sque);
                iterator = obj.getRows("CustomViewConfiguration");
                row = null;
                if (iterator.hasNext()) {
                    row = (Row) iterator.next();
                }
                // row is null if the "QueryReportCategoryBasedView" custom view is missing, and
                // the resulting exception leaves this method.
                acTableViewConfigRow.set("CVNAME", row.get("CVID"));

                sque = new SelectQueryImpl(new Table("ACColumnConfigurationList"));
                column = new Column("ACColumnConfigurationList", "*");
                sque.addSelectColumn(column);
                criteria = new Criteria(new Column("ACColumnConfigurationList", "NAME"), "QueryReportCategoryBasedView", QueryConstants.EQUAL);
                sque.setCriteria(criteria);
                obj = PersistenceHandler.persistence.get(sque);
                iterator = obj.getRows("ACColumnConfigurationList");
                if (iterator.hasNext()) {
                    row = null;
                    row = (Row) iterator.next();
                }

                Long value = CustomReportUtils.getNavigationConfigValue("Normal_Top_25_50");
                acTableViewConfigRow.set("NAVIGATIONCONFIG", value);
                acTableViewConfigRow.set("COLUMNCONFIGLIST", row.get("NAME_NO"));
                acTableViewConfigRow.set("EMPTY_TABLE_MESSAGE", I18NUserUtil.getMsg("pmp.vct.emp.No_Records_Found"));
                acTableViewConfigRow.set("PAGELENGTH", new Integer(25));
                acTableViewConfigRow.set("SORTORDER", "ASC");
                acTableViewConfigRow.set("SORTCOLUMN", "CRREPORTNAME");
                acTableViewConfigRow.set("ENABLEROWHOVER", Boolean.TRUE);
                acTableViewConfigRow.set("RENDERMENU", Boolean.TRUE);
                dobj.addRow(acTableViewConfigRow);
                logger.log(Level.FINEST, "Added submodule actableviewconfigrow");
                Row tempViewParamRow = new Row("TemplateViewParams");
                tempViewParamRow.set("VIEWNAME", viewConfigurationRow.get("VIEWNAME_NO"));
                tempViewParamRow.set("PARAMNAME", "SUBMODID");
                tempViewParamRow.set("MANDATORY", Boolean.TRUE);
                dobj.addRow(tempViewParamRow);
                logger.log(Level.FINEST, "Added submodule templateViewparamRow");
                try {
                    PersistenceHandler.persistence.update(dobj);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception from createDefaultQueryReportViews ", e);
                }
            }
        }
    }

    /**
     * For every module with MODULE_TYPE 2, creates one "ComplainceReportLV_AllSections_<moduleId>"
     * view plus one "ComplainceReportLV_<categoryId>" view per category. Each view is created only
     * if no view of that name exists.
     */
    public static void createDefaultComplianceReportViews() throws Exception {
        SelectQuery sque = new SelectQueryImpl(new Table("Ptrx_CRModule"));
        Column column = new Column("Ptrx_CRModule", "*");
        sque.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_CRModule", "MODULE_TYPE"), 2, QueryConstants.EQUAL);
        sque.setCriteria(criteria);
        DataObject obj = null;
        obj = PersistenceHandler.persistence.get(sque);
        Iterator iterator = obj.getRows("Ptrx_CRModule");
        Row row = null;
        Long moduleid = 0L;
        while (iterator.hasNext()) {
            row = (Row) iterator.next();
            moduleid = (Long) row.get("MODULE_ID");
            String viewName = "ComplainceReportLV_AllSections_" + moduleid;
            ArrayList subModIds = getSubmodIdsByModId(moduleid);
            createDefaultComplianceReportViews(viewName, "ComplainceReportAllSectionsView", "ComplainceReportCategoryBasedView", true); // for complaince all section view
            for (int i = 0; i < subModIds.size(); i++) {
                viewName = "ComplainceReportLV_" + subModIds.get(i);
                DataObject dobj = PersistenceHandler.getObjects("ViewConfiguration", new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL));
                if (!dobj.containsTable("ViewConfiguration")) {
                    createDefaultComplianceReportViews(viewName, "ComplainceReportCategoryBasedView", "ComplainceReportCategoryBasedView", false);
                }
            }
        }
    }

    /**
     * Creates one compliance view unless a view of that name exists. The all-sections form gets a
     * WebViewConfig, sorts by CRREPORTNAME and requires a MODID parameter. A per-category view
     * gets no WebViewConfig, sorts by ORDERID and requires SUBMODID. Row selection is off in both.
     * A failed save is only logged, but a missing custom view template throws.
     */
    public static void createDefaultComplianceReportViews(String viewName, String customViewName, String columnConfigureName, boolean isAllSectionView) throws Exception {
        logger.log(Level.FINEST, "Going to create default PCI report views ");
        DataObject dobj = PersistenceHandler.getObjects("ViewConfiguration", new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL));
        if (dobj.containsTable("ViewConfiguration")) {
            return;
        }
        dobj = PersistenceHandler.getNewDO();
        Row viewConfigurationRow = new Row("ViewConfiguration");
        viewConfigurationRow.set("VIEWNAME", viewName);
        viewConfigurationRow.set("COMPONENTNAME", CustomReportUtils.getDDValues("UIComponent", "NAME", "NAME_NO", "CSRTable"));
        viewConfigurationRow.set("TITLE", "Query Report View");
        viewConfigurationRow.set("DESCRIPTION", "Query Report");
        viewConfigurationRow.set("ROLENAME", Roles.FeatureRole.get("Report_ComplianceReport").roleName);
        viewConfigurationRow.set("MENUID", "ComplainceReportsMenu");
        viewConfigurationRow.set("CUSTOMIZETYPE", "PERSONALIZE");
        dobj.addRow(viewConfigurationRow);

        logger.log(Level.FINEST, "Added submodule viewconfiguration");
        if(isAllSectionView) {
            Row webViewConfigRow = new Row("WebViewConfig");
            webViewConfigRow.set("VIEWNAME", viewConfigurationRow.get("VIEWNAME_NO"));
            webViewConfigRow.set("VIEWCONTROLLER", "com.adventnet.passtrix.client.table.controller.QueryReportsTableListController");
            dobj.addRow(webViewConfigRow);
        }

        Row acTableViewConfigRow = new Row("ACTableViewConfig");
        acTableViewConfigRow.set("NAME", viewConfigurationRow.get("VIEWNAME_NO"));

        SelectQuery selectQuery = new SelectQueryImpl(new Table("CustomViewConfiguration"));
        Column column = new Column("CustomViewConfiguration", "*");
        selectQuery.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("CustomViewConfiguration", "CVNAME"), customViewName, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
        Iterator iterator = dataObject.getRows("CustomViewConfiguration");
        Row row = null;
        if (iterator.hasNext()) {
            row = (Row) iterator.next();
        }
        acTableViewConfigRow.set("CVNAME", row.get("CVID"));

        // ACColumnConfigurationList
        selectQuery = new SelectQueryImpl(new Table("ACColumnConfigurationList"));
        column = new Column("ACColumnConfigurationList", "*");
        selectQuery.addSelectColumn(column);
        criteria = new Criteria(new Column("ACColumnConfigurationList", "NAME"), columnConfigureName, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        dataObject = PersistenceHandler.persistence.get(selectQuery);
        iterator = dataObject.getRows("ACColumnConfigurationList");

        if (iterator.hasNext()) {
            row = (Row) iterator.next();
        }

        Long value = CustomReportUtils.getNavigationConfigValue("Normal_Top_25_50");
        acTableViewConfigRow.set("NAVIGATIONCONFIG", value);
        acTableViewConfigRow.set("COLUMNCONFIGLIST", row.get("NAME_NO"));
        acTableViewConfigRow.set("EMPTY_TABLE_MESSAGE", I18NUserUtil.getMsg("pmp.vct.emp.No_Records_Found"));
        acTableViewConfigRow.set("PAGELENGTH", new Integer(25));
        acTableViewConfigRow.set("SORTORDER", "ASC");
        String paramName = isAllSectionView ? "CRREPORTNAME" : "ORDERID";
        acTableViewConfigRow.set("SORTCOLUMN", paramName);
        acTableViewConfigRow.set("ENABLEROWHOVER", Boolean.TRUE);
        acTableViewConfigRow.set("ENABLEROWSELECTION", "NONE");
        acTableViewConfigRow.set("RENDERMENU", Boolean.TRUE);
        dobj.addRow(acTableViewConfigRow);
        logger.log(Level.FINEST, "Added submodule actableviewconfigrow");
        Row tempViewParamRow = new Row("TemplateViewParams");
        tempViewParamRow.set("VIEWNAME", viewConfigurationRow.get("VIEWNAME_NO"));
        paramName = isAllSectionView ? "MODID" : "SUBMODID";
        tempViewParamRow.set("PARAMNAME", paramName);
        tempViewParamRow.set("MANDATORY", Boolean.TRUE);
        dobj.addRow(tempViewParamRow);
        logger.log(Level.FINEST, "Added submodule templateViewparamRow");
        try {
            PersistenceHandler.persistence.update(dobj);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception from createDefaultQueryReportViews ", e);
        }
    }

    /**
     * Finds the views mapped to the given default report ids, then deletes their
     * Ptrx_CRViewCreated rows and the ViewConfiguration rows whose VIEWNAME_NO equals each VIEWID.
     * The condition on the joined REPORTID makes the LEFT JOIN behave as an inner join. Exceptions
     * propagate to the caller.
     */
    public static void deleteDefaultQueryReportForPPM(ArrayList list) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_CRViewCreated"));
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_DefaultQueryReports", "REPORTID"), list.toArray(), QueryConstants.IN);
        Join join = new Join("Ptrx_CRViewCreated", "Ptrx_DefaultQueryReports", new String[] { "CRVIEWID" }, new String[] { "CRVIEWID" }, Join.LEFT_JOIN);
        selectQuery.addSelectColumn(new Column("Ptrx_CRViewCreated", "CRVIEWID"));
        selectQuery.addSelectColumn(new Column("Ptrx_CRViewCreated", "VIEWID"));
        selectQuery.addJoin(join);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
        Iterator iterator = dataObject.getRows("Ptrx_CRViewCreated");
        Row row;
        ArrayList<Long> viewIdList = new ArrayList<Long>();
        ArrayList<Long> crViewIdList = new ArrayList<Long>();
        while (iterator.hasNext()) {
            row = (Row) iterator.next();
            crViewIdList.add((Long) row.get("CRVIEWID")) ;
            viewIdList.add((Long) row.get("VIEWID"));
        }
        logger.log(Level.INFO, "deleteDefaultQueryReportForPPM Method crViewIdList.toArray() {0}", crViewIdList.toArray());
        logger.log(Level.INFO, "deleteDefaultQueryReportForPPM Method viewIdList.toArray() {0}", viewIdList.toArray());
        logger.log(Level.INFO, "deleteDefaultQueryReportForPPM Method list.toArray() {0}", list.toArray());
        criteria = new Criteria(Column.getColumn("Ptrx_CRViewCreated", "CRVIEWID"), crViewIdList.toArray(), QueryConstants.IN);
        PersistenceHandler.persistence.delete(criteria);
        criteria = new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME_NO"), viewIdList.toArray(), QueryConstants.IN);
        PersistenceHandler.persistence.delete(criteria);
    }
    /**
     * Returns all modules of the given type, or null after logging if the read fails.
     */
    public static DataObject getModuleIdsForModuleType(int moduleType){
		try{
			SelectQuery sque = new SelectQueryImpl(new Table("Ptrx_CRModule"));
            sque.addSelectColumn(new Column("Ptrx_CRModule", "*"));
            Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_CRModule", "MODULE_TYPE"), moduleType, QueryConstants.EQUAL);
            sque.setCriteria(criteria1);
            DataObject dobj = PersistenceHandler.persistence.get(sque);
			return dobj;
		}catch (Exception e) {
            logger.log(Level.SEVERE,"Exception from getModuleIdsForModuleType ",e);
        }
		return null;
	}

    /**
     * Rebuilds default reports for a category found by name, using the QueryReportHandler named in
     * its REPORT_HANDLER_CLASS. A null or empty list makes the handler populate every report and
     * link duplicates. Otherwise the views of the listed report ids are deleted, and each one is
     * rebuilt from the handler's map with roleName as a saved, audited, system report. An id
     * missing from that map throws. An unknown category does nothing.
     */
    public static void addDefaultQueryReportsInExisting(String subModuleName, ArrayList<Long> list, String roleName) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_CRSubModule"));
        Column column = new Column("Ptrx_CRSubModule", "*");
        query.setCriteria(new Criteria(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"), subModuleName, QueryConstants.EQUAL));
        query.addSelectColumn(column);
        DataObject dataObject = PersistenceHandler.persistence.get(query);
        if (dataObject.containsTable("Ptrx_CRSubModule")) {
            Row row = dataObject.getFirstRow("Ptrx_CRSubModule");
            String className = row.getString("REPORT_HANDLER_CLASS");
            QueryReportHandler object = (QueryReportHandler) AuthUtil.createInstance(className);
            if (list == null || (list != null && list.isEmpty())) {
                object.populateReports();
                object.linkDuplicateReportToSubModule();
            } else {
                deleteDefaultQueryReportForPPM(list);
                HashMap<Long, CustomReportDetails> moduleQReportsDetails = object.getReportsHashMap();
                list.forEach(reportId -> {
                    (moduleQReportsDetails.get(reportId)).roleName = roleName;
                    queryReportCreateMickeyView(moduleQReportsDetails.get(reportId), true, true, true, true, reportId, null);
                    logger.log(Level.FINEST, "REPORT ID ..:{0} created Successfully ", reportId);
                });
            }
        }
    }

    private static HashMap<String, ArrayList<String>> getRestrictedTableColumnsList() {
        HashMap<String, ArrayList<String>> map = new HashMap();    // Restricted columns for query report access
        map.put("ptrx_roletree", new ArrayList<String>(Arrays.asList("licensesupport")));
        map.put("ptrx_syslogcollector", new ArrayList<String>(Arrays.asList("token")));
        map.put("pki_sslcorecertdata", new ArrayList<String>(Arrays.asList("resourcename", "cert_domain_name", "resource_description", "created_by")));
        map.put("pki_sslcertificatedetails", new ArrayList<String>(Arrays.asList("current_certificate", "keystore_content", "keystore_pass", "email", "fingerprint")));
        map.put("ptrx_sdkclient", new ArrayList<String>(Arrays.asList("clientsecret")));
        map.put("ptrx_SdkPolicies", new ArrayList<String>(Arrays.asList("policykey")));
        return map;
    }



    /**
     * Replaces each % table token with the name MSPUtil gives. The keys are used as regexes, but
     * they contain only "%", letters and underscores, which regex reads literally; the values are
     * replacement strings, where "$" or "\" would be special.
     */
    public static String replaceTemplateTableNames(String stringQuery) {
        HashMap map = templateTableNames();
        for (Object key : map.keySet()) {
            stringQuery = stringQuery.replaceAll(key.toString(), map.get(key).toString());
        }
        return stringQuery;
    }
    
    /**
     * Token-to-table map for the current organization, built fresh on each call.
     */
    public static HashMap<String, String> templateTableNames(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("%USERAUDIT%", MSPUtil.getAuditTableName());
        map.put("%RECORDEDSESSIONINFO%", MSPUtil.getRecordedSessionTableName());
        map.put("%AUTOLOGONSESSIONMAPPER%", MSPUtil.getAutoLogonMapperTableName());
        map.put("%SESSION_EVENTS_TABLE%", MSPUtil.getSessionEventsTableName());
        map.put("%SESSION_EVENTS_MAPPINGS_TABLE%", MSPUtil.getSessionEventMappingsTableName());
        map.put("%AMP_WEBSITERECORDEDSESSIONINFO%", MSPUtil.getWebsiteRecordedSessionTableName());
        return map;
    }

    /**
     * Returns the raw SQL stored for a view, reached through SelectQuery and ACSQLString. A
     * DataAccessException is logged and rethrown as a plain Exception.
     */
    public static String getSQLQuery(String crViewId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_CRViewCreated"));
        query.addJoin(new Join(
                Table.getTable("Ptrx_CRViewCreated"),
                Table.getTable("SelectQuery"),
                new Criteria(Column.getColumn("Ptrx_CRViewCreated", "QUERYID"), Column.getColumn("SelectQuery", "QUERYID"), QueryConstants.EQUAL),
                Join.INNER_JOIN
        ));
        query.addJoin(new Join(
                Table.getTable("SelectQuery"),
                Table.getTable("ACSQLString"),
                new Criteria(Column.getColumn("SelectQuery", "QUERYID"), Column.getColumn("ACSQLString", "QUERYID"), QueryConstants.EQUAL),
                Join.INNER_JOIN
        ));
        query.addSelectColumn(Column.getColumn("ACSQLString", "QUERYID"));
        query.addSelectColumn(Column.getColumn("ACSQLString", "SQL"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_CRViewCreated", "CRVIEWID"), crViewId, QueryConstants.EQUAL));
        try {
            DataObject dataObject = PersistenceHandler.persistence.get(query);
            Row sqlRow = dataObject.getFirstRow("ACSQLString");
            return sqlRow.getString("SQL");
        } catch (DataAccessException exception) {
            logger.log(Level.SEVERE, "Error occurred while parsing the query : {0}", exception);
            throw new Exception("Error occurred while parsing the query");
        }
    }

    /**
     * Checks every report in the Query Report module by running its stored SQL through
     * replaceSQLExpressionsAndAddSPCriteria with the parser. Returns JSON entries for the reports
     * that fail, tagged with the organization display name, or "NON-MSP" when MSP is off. Each
     * failure also writes QUERYERROR and reportStatus into the per-thread table.
     */
    public static JSONArray fetchInvalidQueryReportRows() throws DataAccessException {
        JSONArray array = new JSONArray();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_CRViewCreated"));
        query.addJoin(new Join(
                Table.getTable("Ptrx_CRViewCreated"),
                Table.getTable("SelectQuery"),
                new Criteria(Column.getColumn("Ptrx_CRViewCreated", "QUERYID"), Column.getColumn("SelectQuery", "QUERYID"), QueryConstants.EQUAL),
                Join.INNER_JOIN
        ));
        query.addJoin(new Join(
                Table.getTable("SelectQuery"),
                Table.getTable("ACSQLString"),
                new Criteria(Column.getColumn("SelectQuery", "QUERYID"), Column.getColumn("ACSQLString", "QUERYID"), QueryConstants.EQUAL),
                Join.INNER_JOIN
        ));
        query.addJoin(new Join("Ptrx_CRViewCreated", "Ptrx_CRSubModule", new String[] { "SUBMODULE_ID" }, new String[] { "SUBMODULE_ID" }, Join.INNER_JOIN));
        query.addJoin(new Join("Ptrx_CRSubModule", "Ptrx_CRModule", new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ACSQLString", "QUERYID"));
        query.addSelectColumn(Column.getColumn("Ptrx_CRViewCreated", "*"));
        query.addSelectColumn(Column.getColumn("SelectQuery", "*"));
        query.addSelectColumn(Column.getColumn("ACSQLString", "SQL"));
        query.setCriteria(new Criteria(new Column("Ptrx_CRModule", "MODULE_NAME"), "Query Report", QueryConstants.EQUAL));
        DataObject dataObject = PersistenceHandler.persistence.get(query);
        if (dataObject.containsTable("Ptrx_CRViewCreated")) {
            String orgName = MSPUtil.isMSPEnabled ? OrganizationUtil.getOrgDisplayName(PMPThreadLocal.getOrganization()) : "NON-MSP";
            Iterator sqlRow = dataObject.getRows("Ptrx_CRViewCreated");
            while (sqlRow.hasNext()) {
                Row row = (Row) sqlRow.next();
                // Looks up the SelectQuery row related to this report, then the ACSQLString row
                // related to that.
                Row row1 = dataObject.getFirstRow("SelectQuery", row);
                Row row2 = dataObject.getFirstRow("ACSQLString", row1);
                String reportName = String.valueOf(row.get("CRREPORTNAME"));
                String crViewId = String.valueOf(row.get("CRVIEWID"));
                String createdBy = String.valueOf(row.get("CREATEDBY"));
                String viewId = String.valueOf(row.get("VIEWID"));
                boolean isSaved = (Boolean) row.get("ISCRSAVED");
                String sqlString = row2.getString("SQL");
                logger.log(Level.INFO, "fetchInvalidQueryReportRows : validating [{0}]", reportName);
                String parsed = replaceSQLExpressionsAndAddSPCriteria(sqlString);
                if (parsed == null) {
                    JSONObject obj = new JSONObject();
                    obj.put("CRVIEWID", crViewId);
                    obj.put("REPORTNAME", reportName);
                    obj.put("CREATEDBY", createdBy);
                    obj.put("SQL", sqlString);
                    obj.put("VIEW_ID", viewId);
                    obj.put("ISCRSAVED", isSaved);
                    obj.put("ORGNAME", orgName);
                    array.put(obj);
                    logger.log(Level.WARNING, "fetchInvalidQueryReportRows : parse failed for [{0}]", reportName);
                }
            }
        }
        return array;
    }
}
