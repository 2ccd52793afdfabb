package com.adventnet.passtrix;

import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataEntityResolver;
import com.adventnet.db.persistence.metadata.MetaDataErrorHandler;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.parser.DataDictionaryParser;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.manageengine.passtrix.framework.msp.MSPConnectorUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MSPUtil {

    private static Logger log = Logger.getLogger(MSPUtil.class.getName());

    public static boolean isMSPEnabled;

    private static Long mspOrganizationId = null;

    private static DataDictionary pmpDataDictionary = null;

    private static Map<String, String> replacementUVHValues_Untransformed = null;

    private static Map<String, Long> replacementUVHValues_Transformed = null;

    public static Long getEndIdForOrg(final Long orgnId) {
        Long endId = null;
        // The comparison unboxes orgnId, so a null id throws NullPointerException. Org 1 uses the
        // fixed range from 1 to ORG_UNIT_IDRANGE instead of the org range map.
        if (orgnId == 1) {
            endId = MSPConstants.ORG_UNIT_IDRANGE;
        }
        else {
            // getIdRangeForOrg returns null for an org that is not in the range map, so indexing
            // it throws.
            final Long[] ids = getIdRangeForOrg(orgnId);
            endId = ids[1];
        }
        return endId;
    }

    public static Long getStartIdRangeForOrg(final Long orgnId) {
        Long startId = null;
        if (orgnId == 1) {
            startId = (long) 1;
        }
        else {
            final Long[] ids = getIdRangeForOrg(orgnId);
            startId = ids[0];
        }
        return startId;
    }

    public static Long[] getIdRangeForOrg(final Long orgnId) {
        final HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
        // The value is a two-element array holding the start id and the end id, or null when the
        // org has no entry.
        final Long[] orgStartEndids = (Long[]) orgIdRangeMap.get(orgnId);
        return orgStartEndids;
    }

    public static Long getLoggedInUserId() {
        final Long userId = PasstrixliteUtil.getUserId();
        return userId;
    }

    public static Long getUserId(final String userName, final Long orgId) {
        return MSPConnectorUtil.getUserId(userName, orgId);
    }

    public static Long getMSPOrgId() {
        // The MSP org id is looked up once and then cached. A null result is looked up again on
        // the next call.
        if (mspOrganizationId == null) {
            mspOrganizationId = MSPConnectorUtil.getMSPOrgId();
        }

        return mspOrganizationId;
    }

    public static String getMSPOrgLoginUrl() {
        return OrganizationUtil.getInstance().getOrgLoginUrl(MSPConstants.MSPORGID);
    }

    public static TableDefinition getTableDefinitionForTable(final String tableName) {
        TableDefinition td = null;

        FileInputStream fis = null;
        try {
            // The data dictionary file is parsed only on the first call and then cached. If
            // parsing fails, null is returned, the cache stays unset, and the next call parses
            // again.
            if (pmpDataDictionary == null) {
                final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                final DocumentBuilder builder = builderFactory.newDocumentBuilder();
                fis = new FileInputStream(new File(PasstrixliteUtil.getSystemProperty("server.dir") + "/conf/PassTrix/data-dictionary.xml"));
                builder.setErrorHandler(new MetaDataErrorHandler());
                builder.setEntityResolver(new MetaDataEntityResolver());

                final Document document = builder.parse(new InputSource(fis));
                final DataDictionaryParser parser = new DataDictionaryParser(document);
                parser.parseDocument();
                pmpDataDictionary = parser.getDataDictionary();

                td = pmpDataDictionary.getTableDefinitionByName(tableName);
            }
            else {
                td = pmpDataDictionary.getTableDefinitionByName(tableName);
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (final IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
        return td;
    }

    /**
     * Returns the FK column names of all foreign keys as one flat list. The list is empty when the
     * table is unknown or has no foreign keys.
     */
    public static List getFKColumnsForTable(final String tableName) {
        final List fkColNames = new ArrayList<>();

        final TableDefinition tabDef = getTableDefinitionForTable(tableName);
        if (tabDef != null) {
            final List fkDefList = tabDef.getForeignKeyList();
            if (fkDefList != null) {
                String fkName = "";
                for (int k = 0; k < fkDefList.size(); k++) {
                    final List fkList = ((ForeignKeyDefinition) fkDefList.get(k)).getFkColumns();
                    for (int i = 0; i < fkList.size(); i++) {
                        fkName = (String) fkList.get(i);
                        fkColNames.add(fkName);
                    }
                }
            }
        }

        return fkColNames;
    }

    /**
     * All four files are processed even if an earlier one fails. The result is true only when all
     * four succeed.
     */
    public static boolean createAdditionalFieldBasedViewsForOrg(final Long orgId) {
        boolean result = false;
        final String home = PasstrixliteUtil.getSystemProperty("server.dir");
        final String confDir = home + File.separator + "conf" + File.separator + "PassTrix" + File.separator;
        final String confFile1 = confDir + "resource-base-view.xml";
        final String confFile2 = confDir + "password-base-view.xml";
        final String confFile3 = confDir + "exportresource-base.xml";
        final String confFile4 = confDir + "report-base-view.xml";

        // The UVH values of the four files are cleared before any view is created from them.
        AuditUtils.clearUVHValues("/conf/PassTrix/resource-base-view.xml");
        AuditUtils.clearUVHValues("/conf/PassTrix/password-base-view.xml");
        AuditUtils.clearUVHValues("/conf/PassTrix/exportresource-base.xml");
        AuditUtils.clearUVHValues("/conf/PassTrix/report-base-view.xml");

        final boolean r1 = createViewForOrg(orgId, confFile1);
        final boolean r2 = createViewForOrg(orgId, confFile2);
        final boolean r3 = createViewForOrg(orgId, confFile3);
        final boolean r4 = createViewForOrg(orgId, confFile4);

        if ((r1 && r2) && (r3 && r4)) {
            result = true;
        }

        return result;
    }

    // Replaces the CSR component names of ViewConfiguration rows with the generated UVH values of the matching Ember components.
    public static void fixMickeyClientUVHValueBug(final Row row) throws DataAccessException {
        if (replacementUVHValues_Untransformed == null) {
            replacementUVHValues_Untransformed = new HashMap<>();
            replacementUVHValues_Untransformed.put("CSRTable", "UIComponent:name_no:EmberTable");
            replacementUVHValues_Untransformed.put("CSRFilterTable", "UIComponent:name_no:EmberFilterTable");
            replacementUVHValues_Untransformed.put("CSRTab", "UIComponent:name_no:EmberTab");
            replacementUVHValues_Untransformed.put("CSRGridLayout", "UIComponent:name_no:EmberGridLayout");
            replacementUVHValues_Untransformed.put("CSRSqlTable", "UIComponent:name_no:EmberSQLTable");
            replacementUVHValues_Untransformed.put("CSRSqlFilterTable", "UIComponent:name_no:EmberSQLFilterTable");
            replacementUVHValues_Untransformed.put("CSRDoc", "UIComponent:name_no:EmberDoc");
        }
        // The generated values are read once and cached. If the query returns no UVHValues table,
        // the map stays empty and is never queried again.
        if (replacementUVHValues_Transformed == null) {
            replacementUVHValues_Transformed = new HashMap<>();
            final SelectQuery uvhQuery = new SelectQueryImpl(Table.getTable("UVHValues"));
            uvhQuery.addSelectColumn(Column.getColumn("UVHValues", "*"));
            // The query fetches only the UVHValues rows whose pattern belongs to the seven
            // components listed above.
            uvhQuery.setCriteria(new Criteria(Column.getColumn("UVHValues", "PATTERN"), replacementUVHValues_Untransformed.values().toArray(new String[0]), 8));
            final Map<String, Long> patternVsGenValue = new HashMap<>();
            final DataObject dobj = PersistenceHandler.persistence.get(uvhQuery);
            if (dobj.containsTable("UVHValues")) {
                final Iterator<Row> itr = dobj.getRows("UVHValues");
                while (itr.hasNext()) {
                    final Row uvhRow = itr.next();
                    final String pattern = (String) uvhRow.get("PATTERN");
                    final Long genValue = uvhRow.getLong("GENVALUES");
                    patternVsGenValue.put(pattern, genValue);
                }
                // This re-keys each generated value from its UVH pattern to the CSR name, so rows
                // can be looked up by the name they carry.
                for (final Map.Entry<String, String> element : replacementUVHValues_Untransformed.entrySet()) {
                    replacementUVHValues_Transformed.put(element.getKey(), patternVsGenValue.get(element.getValue()));
                }
            }
        }
        // Only ViewConfiguration rows are rewritten. A Long COMPONENTNAME has already been
        // replaced, so a row passed twice is left as is.
        if ("ViewConfiguration".equals(row.getTableName())) {
            final Object compo = row.get("COMPONENTNAME");
            if (compo instanceof Long) {
                return;
            }
            final String componentName = (String) compo;
            if (replacementUVHValues_Transformed.containsKey(componentName)) {
                row.set("COMPONENTNAME", replacementUVHValues_Transformed.get(componentName));
            }
        }
    }

    /**
     * This loads the config file, suffixes the org-specific view names, column list names, menu
     * item and action name with "_" plus orgId, then adds the result. For org 5, a listed view "X"
     * becomes "X_5". It returns false if any step throws.
     */
    private static boolean createViewForOrg(final Long orgId, final String confFile) {
        boolean result = false;
        DataObject xmlDataDO = null;
        final String[] accolConfListArray = MSPConstants.accolConfListArray;
        final String[] viewNameArray = MSPConstants.viewNameArray;

        try {
            final Set<String> viewNamesSet = getCaseInSensitiveSet(viewNameArray);
            final Set<String> acColListSet = getCaseInSensitiveSet(accolConfListArray);

            xmlDataDO = Xml2DoConverter.transformIgnoringDVH(confFile);
            if ((xmlDataDO != null) && xmlDataDO.containsTable("ViewConfiguration")) {

                final Iterator<?> itr = xmlDataDO.getRows("ViewConfiguration");
                while (itr.hasNext()) {
                    final Row row = (Row) itr.next();
                    final String vcViewName = (String) row.get("VIEWNAME");
                    // The match ignores case, but the suffix is appended to the name as spelled in
                    // the file.
                    if ((vcViewName != null) && viewNamesSet.contains(vcViewName)) {
                        row.set("VIEWNAME", vcViewName + "_" + orgId.toString());
                    }
                    // Every ViewConfiguration row gets the component fix, including rows whose
                    // view name is not in the set.
                    fixMickeyClientUVHValueBug(row);
                    xmlDataDO.updateRow(row);
                }

            }

            if ((xmlDataDO != null) && xmlDataDO.containsTable("ACColumnConfigurationList")) {

                final Iterator<?> itr = xmlDataDO.getRows("ACColumnConfigurationList");
                while (itr.hasNext()) {
                    final Row row = (Row) itr.next();
                    final String acColListName = (String) row.get("NAME");
                    if ((acColListName != null) && acColListSet.contains(acColListName)) {
                        row.set("NAME", acColListName + "_" + orgId.toString());
                    }
                    xmlDataDO.updateRow(row);
                }

            }

            if ((xmlDataDO != null) && xmlDataDO.containsTable("MenuItem")) {
                // For org 7, menu item "ResGrpAccountList" becomes "ResGrpAccountList_7", and its
                // web menu link becomes "ResGrpAccountView_7.cc".
                final Criteria cri = new Criteria(new Column("MenuItem", "MENUITEMID"), "ResGrpAccountList", 0);
                final Row menuRow = xmlDataDO.getRow("MenuItem", cri);
                if (menuRow != null) {
                    final String menuItemId = (String) menuRow.get("MENUITEMID");
                    menuRow.set("MENUITEMID", menuItemId + "_" + orgId.toString());
                    xmlDataDO.updateRow(menuRow);
                    final Row webMenuRow = xmlDataDO.getRow("WebMenuItem", menuRow);
                    if (webMenuRow != null) {
                        webMenuRow.set("ACTIONLINK", "ResGrpAccountView_" + orgId.toString() + ".cc");
                        xmlDataDO.updateRow(webMenuRow);
                    }
                }
            }

            if ((xmlDataDO != null) && xmlDataDO.containsTable("ACColumnConfiguration")) {
                final Criteria cri = new Criteria(new Column("ACColumnConfiguration", "ACTIONNAME"), "ResGrpAccountList", 0);
                final Row row = xmlDataDO.getRow("ACColumnConfiguration", cri);
                String acColActionName = "";
                // The fetched row is checked again for the exact action name before the suffix is
                // appended.
                if ((row != null) && row.get("ACTIONNAME").equals("ResGrpAccountList")) {
                    acColActionName = (String) row.get("ACTIONNAME");
                    row.set("ACTIONNAME", acColActionName + "_" + orgId.toString());
                    xmlDataDO.updateRow(row);
                }
            }

            DataAccess.add(xmlDataDO);
            result = true;

        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void setLogoFileName(final String logoFileName) {
        try {
            // Only the logo of the current thread's org is changed. If that org has no details
            // row, nothing is written.
            final Long orgId = getOrgIdLongFromThreadLocal();
            final DataObject updateDO = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", "ORGANIZATIONID", orgId, false);
            if (updateDO.containsTable("Ptrx_OrganizationDetails")) {
                final Row row = updateDO.getFirstRow("Ptrx_OrganizationDetails");
                row.set("LOGOFILENAME", logoFileName);
                updateDO.updateRow(row);
                PersistenceHandler.update(updateDO);
            }
        }
        catch (final Exception e) {
            // Failures are printed and not rethrown, so callers cannot tell whether the logo name
            // was saved.
            e.printStackTrace();
        }
    }

    public static String getLogoFileName() {
        String filename = "ps_logo.svg";

        try {
            final String home = PasstrixliteUtil.getSystemProperty("server.dir");
            // Order of preference: the org's own logo if its file exists, then the MSP org's logo,
            // then "ps_logo.svg". RAM-only editions always use "amp-logo.svg".
            if (!FeatureEditionMapper.isRAMOnly()) {
                final Long orgId = getOrgIdLongFromThreadLocal();
                final HashMap<Long, Properties> orgnDetailsMap = OrganizationUtil.getInstance().getOrganizationDetails();
                Properties orgnProps = orgnDetailsMap.get(orgId);
                // If the org has no details entry, this throws and the default file name is
                // returned.
                final String orgLogoFile = (String) orgnProps.get("logo");
                File logoFile;
                if (isValid(orgLogoFile) && (logoFile = new File(home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "images" + File.separator + orgLogoFile)).exists()) {
                    filename = orgLogoFile;
                }

                else {
                    orgnProps = orgnDetailsMap.get(getMSPOrgId());
                    final String mspLogoFileName = orgnProps.getProperty("logo");
                    if (isValid(mspLogoFileName)) {
                        final File mspLogoFile = new File(home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "images" + File.separator + mspLogoFileName);
                        if (mspLogoFile.exists()) {
                            filename = mspLogoFileName;
                            return filename;
                        }
                    }
                }
            }
            else {
                filename = "amp-logo.svg";
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    public static String getMobileLogoFileName() {
        final String mobLogoFileName = "app_logo.png";
        File logoFile;
        final String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String orgId;
        String orgMobileLogoFile;
        if (isMSPEnabled) {
            orgId = getOrgIdFromThreadLocal();
            // For org 12, this looks for "app_logo_12.png". With MSP enabled, the MSP org's file
            // is tried next. "app_logo.png" is the last fallback.
            orgMobileLogoFile = ("app_logo_" + orgId + ".png");
            logoFile = new File(home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "images" + File.separator + orgMobileLogoFile);
            if (logoFile.exists()) {
                return orgMobileLogoFile;
            }
            final String mspOrgId = getMSPOrgId().toString();
            final String mspMobileLogoFileName = ("app_logo_" + mspOrgId + ".png");
            final File mspLogoFile = new File(home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "images" + File.separator + mspMobileLogoFileName);
            if (mspLogoFile.exists()) {
                return mspMobileLogoFileName;
            }
        }
        else {
            orgId = getOrgIdFromThreadLocal();
            orgMobileLogoFile = ("app_logo_" + orgId + ".png");
            final String mobileLogoFileR = orgMobileLogoFile;
            final File mobLogoFileR = new File(home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "images" + File.separator + mobileLogoFileR);
            if (mobLogoFileR.exists()) {
                return mobileLogoFileR;
            }
        }
        return mobLogoFileName;
    }

    public static Set<String> getCaseInSensitiveSet(final String[] strArray) {
        // Strings that differ only in case collapse into one entry. A null element throws
        // NullPointerException from the comparator.
        final Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (final String str : strArray) {
            set.add(str);
        }
        return set;
    }

    /**
     * Returns the GROUPID of the user's "Default Group". If several rows match, the last one
     * iterated wins. Errors are logged at FINEST and give null.
     */
    public static Long getUserDefaultGroupId(final Long userId) {
        try {
            final Table baseTable = new Table("Ptrx_ResourceGroup");
            final SelectQuery query = new SelectQueryImpl(baseTable);
            query.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPID"));
            Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0);
            cr = cr.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 2));
            query.setCriteria(cr);
            DataObject obj = null;
            obj = PersistenceHandler.persistence.get(query);
            if (!obj.containsTable("Ptrx_ResourceGroup")) {
                return null;
            }
            final Iterator it = obj.getRows("Ptrx_ResourceGroup");
            Long groupId = null;
            while (it.hasNext()) {
                final Row rw = (Row) it.next();
                groupId = (Long) rw.get("GROUPID");
            }
            return groupId;
        }
        catch (final Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    public static String getMSPCriteriaString(final String columnName) {
        return getMSPCriteriaString(columnName, true);
    }

    public static String getMSPCriteriaString(final String columnName, final boolean isWhere) {
        // When MSP is off, "(1=1)" is a clause that always holds, so callers can append further
        // AND conditions either way.
        String mspCriteriaStr = isWhere ? " WHERE (1=1) " : " AND (1=1) ";
        if (isMSPEnabled) {
            final Long[] idRange = getOrgIdRange();
            final Long startId = idRange[0];
            final Long endId = idRange[1];
            // With a range of 300001 to 600000 and the column "RESOURCEID", this gives " WHERE
            // RESOURCEID BETWEEN 300001 AND 600000 ".
            mspCriteriaStr = ((isWhere ? (" WHERE " + columnName + " BETWEEN ") : (" AND " + columnName + " BETWEEN ")) + startId + " AND " + endId + " ");
        }
        return mspCriteriaStr;
    }

    public static long getRootNodeIdForOrg() {
        final Long orgnId = Long.valueOf(getOrgIdFromThreadLocal());
        final Long[] orgStartEndids = getIdRangeForOrg(orgnId);
        // The root node id is the negated start id of the current org's range, built as text. For
        // example, a start id of 300001 gives -300001.
        final long rootNodeId = new Long("-" + orgStartEndids[0].toString());
        return rootNodeId;
    }

    public static void updateOrgRootNodeId(final Long orgRootNodeVal) {
        try {
            // This finds the group with USERID -1 whose GROUPDESC holds the given value, then sets
            // its GROUPID to that number. Only the first matching row is changed.
            Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPDESC"), orgRootNodeVal.toString(), 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(-1L), 0));

            final DataObject data = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
            if (data.containsTable("Ptrx_ResourceGroup")) {
                final Row row = data.getFirstRow("Ptrx_ResourceGroup");
                // GROUPDESC must hold a number as text, otherwise parsing throws and the update is
                // skipped.
                final Long orgRootNodeId = Long.valueOf(row.get("GROUPDESC").toString());
                row.set("GROUPID", orgRootNodeId);
                data.updateRow(row);
                DataAccess.update(data);
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
