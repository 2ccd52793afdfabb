/*
 * Static helpers for MSP mode, where data is kept apart per organization. An enabled flag and
 * thread-local values (current organization, MSP-user and MSP-admin flags, skip-filter flag) drive
 * per-organization table and view names, id ranges and SQL range criteria. Organization 1 and a
 * null organization keep the shared names, and other organizations get a _<orgId> suffix. Maps
 * loaded on first use from configuration XML name the tables that are split by id range, and those
 * tables get range criteria added to queries. Other methods copy a managed organization's
 * resources to the MSP organization, create per-organization views, store replication and
 * configuration flags, map users to groups with audits, seed device scripts and compare build
 * numbers at startup.
 */
package com.adventnet.passtrix;

import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.organization.OrganizationUserUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.manageengine.passtrix.framework.msp.MSPConnectorUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKILinuxResourceDetails;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.db.persistence.metadata.MetaDataEntityResolver;
import com.adventnet.db.persistence.metadata.MetaDataErrorHandler;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.parser.DataDictionaryParser;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import org.xml.sax.InputSource;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.db.persistence.metadata.AuditTemplateMetaHandler;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.passtrix.dbconf.util.ReplicationUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import net.sourceforge.jtds.jdbc.ClobImpl;
import com.adventnet.db.persistence.metadata.util.TemplateMetaHandler;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.pam.PAMConnector;
import java.io.FileNotFoundException;




/**
 * All fields are static and shared by every thread. Per-request context comes from thread-locals,
 * so the organization id and the MSP flags must be set for the current thread before the
 * table-name, range and criteria helpers are called.
 */
public class MSPUtil {

    private static Logger log = Logger.getLogger(MSPUtil.class.getName());

    public static Persistence persistence = null;
	
	/**
	 * The global MSP switch, set through setIsMSP. Many helpers below give the plain, unsuffixed
	 * answer or skip organization logic when it is false.
	 */
	public static boolean isMSPEnabled;

    /**
     * Cached MSP organization id. It is filled by the first getMSPOrgId call that finds a value
     * and is never refreshed afterwards.
     */
    private static Long mspOrganizationId = null;

    public static String mspOrgType = "MSP";

    public static String generalOrgType = "CUSTOMER";

    //Instance Reference of MSPUtil Class	
    private static MSPUtil mspUtilInstance = null;

    /**
     * Maps a segregated table name to its UVNAME value from msptables.xml. The case-insensitive
     * comparator lets lookups ignore the case of table names, so Ptrx_Resource and PTRX_RESOURCE
     * find the same entry.
     */
    private static Map<String, String> mspTablesVsFullId = new TreeMap<>(
            String.CASE_INSENSITIVE_ORDER);

    /**
     * Maps a segregated table name to the column whose values must fall in the organization's id
     * range. It is read by appendQueryWithMSPCriteria and getSegregateColumnForTable and is filled
     * in the same pass as mspTablesVsFullId.
     */
    private static Map<String, String> mspTableNameVsId = new TreeMap<>(
            String.CASE_INSENSITIVE_ORDER);

    //Variables used for Segregating tables
    private static Hashtable<String, String> mspCriteriaDetails = new Hashtable<>();

    /**
     * Data dictionary parsed once from data-dictionary.xml by getTableDefinitionForTable and
     * reused for every later table lookup.
     */
    private static DataDictionary pmpDataDictionary = null;
/**
 * Read once when the class loads. Setting the system property ignore.valid.build.check to true
 * makes isValidPMPBuild log and skip the build-number comparison.
 */
private static boolean ignoreValidBuildCheck = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ignore.valid.build.check","false"));
     /**
      * Shared source of random bits for getRandomToken.
      */
     private static SecureRandom random = new SecureRandom();

    /**
     * Tables whose full column sets are appended to the resource query in
     * getResourceRelatedTablesQuery. Each of them is also joined in that method, and the transfer
     * code reads rows of these tables from the query result.
     */
    private static String[] resTables = {"Ptrx_Owner", "AaaPasswordRule", "Ptrx_ResourceSystemMembers",
            "Ptrx_ResourceSystem", "Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroup", "Ptrx_Account", "Ptrx_Password",
            "Ptrx_PassBasedAuthen", "Ptrx_CertBasedAuthen", "Ptrx_ResourceSync", "Ptrx_LDAPAccountDN",
            "Ptrx_ResourceSSHKey", "Ptrx_RouterConfiguration", "Ptrx_UserAccountAttributes"};

    /**
     * Maps a component name to its UVH pattern. It is built on the first call of the
     * component-name rewrite below and is never changed afterwards.
     */
    private static Map<String, String> replacementUVHValues_Untransformed = null;

    /**
     * Maps a component name to the generated UVH value read from UVHValues. It is built once, and
     * stays empty if that query returns no rows.
     */
    private static Map<String, Long> replacementUVHValues_Transformed = null;

    /**
     * Checked exception for a user who lacks access to an organization. The message names both the
     * user id and the organization id.
     */
    public static final class OrgAccessException extends Exception {

        private String message;

        /**
         * Leaves message null, so getMessage returns null for instances built this way.
         */
        private OrgAccessException() {
        }

        public OrgAccessException(Long orgId, Long accesserId) {
            this.message = "User with user id [" + accesserId + "] doesn't have access permission to the organization with org id [" + orgId + "]";
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Creates the single instance on the first call. Instance methods only use the static maps, so
     * every instance sees the same data.
     */
    public static MSPUtil getInstance() {
        try {
            if (mspUtilInstance == null) {
                mspUtilInstance = new MSPUtil();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MSPUtil.log.log(Level.SEVERE, ex.getMessage(), ex);
        }

        return mspUtilInstance;
    }

    /**
     * Changes the flag and also persists it to the configuration table.
     */
    public static void setIsMSP(boolean value) {
        setIsMSP(value, true);
    }

    /**
     * Updates the in-memory flag first, then, when isUpdateDB is true, rewrites CONFVALUE of the
     * ISMSPENABLED configuration row. A failed update is logged at FINEST and the in-memory value
     * stays changed. The organization cache is cleared in every case, so cached organization data
     * is rebuilt under the new mode.
     */
    public static void setIsMSP(boolean value, boolean isUpdateDB) {
        MSPUtil.isMSPEnabled = value;
        if(isUpdateDB) {
            try {
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
                Column column = new Column("Ptrx_Configuration", "CONFKEY");
                Criteria crit = new Criteria(column, "ISMSPENABLED", 0);
                query.setCriteria(crit);
                query.setUpdateColumn("CONFVALUE", String.valueOf(value));
                PersistenceHandler.persistence.update(query);
            } catch (Exception e) {
                MSPUtil.log.log(Level.FINEST, e.getMessage(), e);
            }
        }

        OrganizationUtil.clearObjUtilCache();
    }

    public static boolean getIsMSP() {
        return MSPUtil.isMSPEnabled;
    }

    /**
     * Parses the thread-local organization id. Long.valueOf throws NumberFormatException when that
     * id is null or not numeric.
     */
    public static Long getOrgIdLongFromThreadLocal() {
        return Long.valueOf(getOrgIdFromThreadLocal());
    }

    public static String getOrgIdFromThreadLocal() {
        return MSPConnectorUtil.getOrgIdFromThreadLocal();
    }

    /**
     * Looks up the [start, end] id pair of the thread's organization. It returns null when the
     * organization has no entry in the range map.
     */
    public static Long[] getOrgIdRange() {
        Long orgId = Long.valueOf(getOrgIdFromThreadLocal());
        HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
        Long[] idRange = orgIdRangeMap.get(orgId);
        return idRange;
    }

    /**
     * True only when MSP mode is on and the thread-local holds a value that Boolean.valueOf reads
     * as true, ignoring case. An unset or empty value gives false and logs at FINEST.
     */
    public static boolean isMSPUserInThreadLocal() {
        if (!MSPUtil.isMSPEnabled) {
            return Boolean.FALSE;
        }

        String isMSPuser = PMPThreadLocal.getIsMSPUser();
        if (isMSPuser == null || isMSPuser.equals("")) {
            MSPUtil.log.finest(
                    "###### isMSPUser value in PMPThreadLocal is not set properly. ####  "
                    + PMPThreadLocal.getIsMSPUser());
            return Boolean.FALSE;
        }

        return Boolean.valueOf(isMSPuser);
    }

    /**
     * returns the user sessions table name of the MSP organization
     */
    public static String getMSPOrgUserSessionsTableName() {
        // The same name is returned whether MSP mode is on or off.
        String sessionsTableName = "Ptrx_UserSessions";
        return sessionsTableName;
    }

    
    /**
     * Resolves the table of the thread's organization, never the home one.
     */
    public static String getUserSessionsTableName() {
        return getUserSessionsTableName(false);
    }
   
   /**
    * Picks the sessions table. The shared table is used when MSP is off, when retrieveHomeOrgName
    * is set for an MSP user or for an MSP admin viewing another organization, or when the thread
    * organization is null or 1. Otherwise the organization's instance is used, for example org 7
    * gives Ptrx_OrgUserSessions_7.
    */
   public static String getUserSessionsTableName(Boolean retrieveHomeOrgName) {
        String tableName = "Ptrx_UserSessions";

        if (isMSPEnabled) {
            if (retrieveHomeOrgName
                    && (isMSPUserInThreadLocal() || isMSPAdminOnOtherOrg())) {
                return tableName;
            }
            String orgId = getOrgIdFromThreadLocal();
            if (orgId != null && !"1".equals(orgId)) {
                tableName = "Ptrx_OrgUserSessions_" + orgId;
            }
        }
        return tableName;
    }
   

    /**
     * returns the audit table name of the MSP organization
     */
    public static String getMSPOrgAuditTableName() {
        // Fixed name regardless of mode or organization.
        String auditTableName = "Ptrx_UserAudit";
        return auditTableName;
    }

    
    public static String getAuditTableName() {
        return getAuditTableName(false);
    }
    
    /**
     * Same selection rule as the sessions table. With retrieveHomeOrganization set, an MSP user or
     * an MSP admin on another organization gets Ptrx_UserAudit, and so do org 1 and a null org.
     * Org 12 gives Ptrx_OrgUserAudit_12.
     */
    public static String getAuditTableName(Boolean retrieveHomeOrganization) {
        String auditTableName = "Ptrx_UserAudit";

        if (isMSPEnabled) {
            if (retrieveHomeOrganization
                    && (isMSPUserInThreadLocal() || isMSPAdminOnOtherOrg())) {
                return auditTableName;
            }
            String orgId = getOrgIdFromThreadLocal();
            if (orgId != null && !"1".equals(orgId)) {
                auditTableName = "Ptrx_OrgUserAudit_" + orgId;
            }
        }
        return auditTableName;
    }
    
    
    /**
     * With MSP off, org 1 or no org, the shared Ptrx_RecordedSessionInfo is kept. Org 4 gives
     * Ptrx_OrgRecordedSessionInfo_4.
     */
    public static String getRecordedSessionTableName() {
        String tableName = "Ptrx_RecordedSessionInfo";
        
        if (isMSPEnabled) {
            String orgId = getOrgIdFromThreadLocal();
            if (orgId != null && !"1".equals(orgId)) {
                tableName = "Ptrx_OrgRecordedSessionInfo"+"_"+orgId;
            }
        }
        return tableName;
    }
     /**
      * This table uses upper-case names. Org 4 gives PTRX_ORGAUTOLOGONSESSIONMAPPER_4, and org 1
      * keeps the shared name.
      */
     public static String getAutoLogonMapperTableName() {
        String tableName = "PTRX_AUTOLOGONSESSIONMAPPER";
        
        if (isMSPEnabled) {
            String orgId = getOrgIdFromThreadLocal();
            if (orgId != null && !"1".equals(orgId)) {
                tableName = "PTRX_ORGAUTOLOGONSESSIONMAPPER"+"_"+orgId;
            }
        }
        return tableName;
    }
    
    /**
     * True when MSP mode is on, the thread-local MSP-admin flag is true in any case, and the
     * thread's organization differs from the MSP organization. A missing id on either side gives
     * false.
     */
    public static boolean isMSPAdminOnOtherOrg() {
        boolean result = false;
        String isMSPAdmin = PMPThreadLocal.getIsMSPAdmin();
        if(isMSPEnabled && isMSPAdmin != null && isMSPAdmin.equalsIgnoreCase("true")) {
            String currOrgIdInThread = MSPUtil.getOrgIdFromThreadLocal();
            String mspOrgId=OrganizationUtil.getMSPOrgId();
            if (currOrgIdInThread !=null && mspOrgId!=null){
                if (!currOrgIdInThread.equals(mspOrgId)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean isMSPOrgInThread() {
        return MSPConnectorUtil.isMSPOrgInThread();
    }

    /**
     * Loads msptables.xml on first use, and again while the map is still empty, so a failed load
     * is retried on the next call. The returned map is the shared static map, so a caller that
     * changes it changes it for everyone.
     */
    public Map<String, String> getSegregatedTableNameVsFullId() {
        if ((mspTablesVsFullId == null) || (mspTablesVsFullId.size() == 0)) {
            loadSeggregatedTableIsValues();
        }
        return mspTablesVsFullId;
    }

    /**
     * Shares the loading step with getSegregatedTableNameVsFullId, because one pass fills both
     * maps.
     */
    public Map<String, String> getSegregatedTableNameVsId() {
        if ((mspTableNameVsId == null) || (mspTableNameVsId.size() == 0)) {
            loadSeggregatedTableIsValues();
        }
        return mspTableNameVsId;
    }

    /**
     * Loads mspcriteria.xml while the table is empty. Exceptions are printed and an empty table is
     * returned.
     */
    public Hashtable<String, String> getMSPCriteriaForQuery() {
        if ((mspCriteriaDetails == null) || (mspCriteriaDetails.size() == 0)) {
            try {
                loadMSPCriteriaValues();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mspCriteriaDetails;
    }

    /**
     * Reads each element child of the root of conf/PassTrix/mspcriteria.xml under server.dir and
     * stores its KEY attribute against its VALUE attribute. A repeated KEY keeps the later VALUE.
     * A missing attribute gives the empty string under the DOM getAttribute contract, which keeps
     * Hashtable from getting a null.
     */
    private void loadMSPCriteriaValues()
            throws Exception {
        String confDir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "conf" + File.separator + "PassTrix" + File.separator;

        String dataFile = confDir + "mspcriteria.xml";

        FileInputStream fis = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            factory.setValidating(true);

            DocumentBuilder builder = factory.newDocumentBuilder();

            builder.setErrorHandler(null);

            File file = new File(dataFile);

            fis = new FileInputStream(file);

            Document doc = builder.parse(fis);
            Element root = doc.getDocumentElement();
            NodeList rootChildList = root.getChildNodes();

            for (int i = 0; i < rootChildList.getLength(); ++i) {
                Node node = rootChildList.item(i);
                // Node type 1 is the DOM element node, so text and comment nodes between elements
                // are skipped.
                if (node.getNodeType() == 1) {
                    Element elem = (Element) node;
                    String key = elem.getAttribute("KEY");
                    String value = elem.getAttribute("VALUE");

                    mspCriteriaDetails.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Converts msptables.xml to a DataObject with Xml2DoConverter and copies every
     * Ptrx_MSPSeggregatedTables row into both maps. server.home is used when server.dir is unset.
     * Any failure is printed, and rows copied before it stay in the maps.
     */
    private void loadSeggregatedTableIsValues() {
        try {
            DataObject dObj = null;
            String confDir = null;
            String home;

            home = PasstrixliteUtil.getSystemProperty("server.dir");
            home = home != null ? home : PasstrixliteUtil.getSystemProperty("server.home");
            confDir = home + File.separator + "conf" + File.separator + "PassTrix" + File.separator;

            String dataFile = confDir + "msptables.xml";

            dObj = Xml2DoConverter.transform(dataFile);

            Row row = null;
            Iterator<Row> itr = dObj.getRows("Ptrx_MSPSeggregatedTables");

            while (itr.hasNext()) {
                row = itr.next();
                String tableName = (String) row.get("TABLENAME");
                String colName = (String) row.get("COLUMNNAME");
                String id = (String) row.get("UVNAME");

                mspTableNameVsId.put(tableName, colName);
                mspTablesVsFullId.put(tableName, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns user id to properties for the members of a group id, or for the whole organization
     * when id is null or empty. With MSP on and a group id, the user lookup runs with the
     * organization filter skipped. With MSP on, a non-MSP organization in the thread and no group
     * id, the MSP users who manage this organization are added as well.
     */
    public static HashMap<Long, Properties> getUserDetailsForUserGroup(String id) {
        DataObject userDO = null;
        HashMap<Long, Properties> allOrgUsers = new HashMap<>();
        HashMap<Long, Properties> orgUsers = new HashMap<>();
        String oldSkipFlagValue = null;
        try {
            if (MSPUtil.isMSPEnabled && id != null && !id.equals("")) {
                // Captures the current flag so the finally block can write it back. If a lookup
                // throws while the filter is skipped, the thread does not keep the skip setting.
                oldSkipFlagValue=PMPThreadLocal.getSkipOrganizationFilter();
                PMPThreadLocal.setSkipOrganizationFilter("true");
                userDO = PersistenceHandler.getAllUserInfoDO(id);
                PMPThreadLocal.setSkipOrganizationFilter("false");
                orgUsers = getAllUserDetailsHash(userDO);
            }else{
                userDO = PersistenceHandler.getAllUserInfoDO(id);
                orgUsers = getAllUserDetailsHash(userDO);
                
            }

            if (MSPUtil.isMSPEnabled && (!MSPUtil.isMSPOrgInThread() && (id == null || "".equals(id)))) {
				//Get MSP user for this customer
                oldSkipFlagValue=PMPThreadLocal.getSkipOrganizationFilter();
                PMPThreadLocal.setSkipOrganizationFilter("true");
                // Lists the MSP users who manage the thread's organization, with the organization
                // filter skipped only for the duration of this call. The thread organization id is
                // parsed here, so a non-numeric id throws before any lookup.
                List<Long> mspUsers = OrganizationUserUtil.getManagedMSPUsers(Long.parseLong(MSPUtil.getOrgIdFromThreadLocal()), null, true);
                 PMPThreadLocal.setSkipOrganizationFilter("false");
                if (mspUsers != null && mspUsers.size() != 0) {
                    // objectTolongArray casts every element to Long. The list is known to be
                    // non-empty here, so the array is never null.
                    long[] mspUsersId = objectTolongArray(mspUsers.toArray());
                    oldSkipFlagValue=PMPThreadLocal.getSkipOrganizationFilter();
                    PMPThreadLocal.setSkipOrganizationFilter("true");
                    DataObject mspUsersDO = PersistenceHandler.getAllUserInfoDO(null, true, mspUsersId);
                     PMPThreadLocal.setSkipOrganizationFilter("false");
                    HashMap<Long, Properties> mspUsersDetails = getAllUserDetailsHash(mspUsersDO);
                    allOrgUsers.putAll(mspUsersDetails);
                }
            }		//end Get MSP user for this customer          
        } finally {
			//restore the skip flag
            PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
        }
        // The order of putAll matters: organization users are put last and overwrite any MSP-user
        // entry with the same id.
        allOrgUsers.putAll(orgUsers);
        return allOrgUsers;
    }

    /**
     * Builds one Properties object per AaaLogin row by following related rows (account, authorized
     * role, role, role translation, user, user details, CLI and API key rows, and with MSP on the
     * org mapping and org details) and keys it by USER_ID. Any exception, including a missing
     * related row that is then dereferenced, makes the whole method return null.
     */
    public static HashMap<Long, Properties> getAllUserDetailsHash(DataObject userDO) {
        try {
            Iterator it = userDO.getRows("AaaLogin");
            HashMap<Long, Properties> userDetailsHash = new HashMap<>();
            while (it.hasNext()) {
                Properties userProps = new Properties();
                Row rw = (Row) it.next();
                Long userId = (Long) rw.get("USER_ID");
                String userName = (String) rw.get("NAME");
                Row rw5 = userDO.getRow("AaaAccount", rw);
                Row rw6 = userDO.getRow("AaaAuthorizedRole", rw5);
                Row rw7 = userDO.getRow("AaaUserContactInfo", rw);
                Row rw1 = userDO.getRow("AaaRole", rw6);
                
                // The role row is replaced by its language-mapping row, whose TRANSLATEDLANGUAGE
                // becomes the ROLE value.
                rw1 = userDO.getRow("Ptrx_LanguageMapping", rw1);
                userDO.getRow("AaaContactInfo", rw7);
                Row rw3 = userDO.getRow("AaaUser", rw);
                Row rw8 = userDO.getRow("Ptrx_UserDetails", rw);
                Row rw4 = userDO.getRow("Ptrx_CLIUser", rw);
                Row restApiUserRow = userDO.getRow("Ptrx_ApiAuthKey", rw);
                
                if (MSPUtil.isMSPEnabled) {
                    Row rw9 = userDO.getRow("Ptrx_UserOrgnMapping", rw3);
                    Row rw10 = userDO.getRow("Ptrx_OrganizationDetails", rw9);                
                    String orgName = (String) rw10.get("ORGANIZATIONNAME");                   
                    userProps.put("ORGNAME", orgName);
                }
                String role = (String) rw1.get("TRANSLATEDLANGUAGE");
                String dept = (String) rw8.get("DEPT");
                // Null department and location become empty strings, because Properties, being a
                // Hashtable, rejects null values.
                dept = dept == null ? "" : dept;
                String location = (String) rw8.get("LOCATION");
                location = location == null ? "" : location;
                Long isWebUser = rw8.getLong("WEBACCESSSTATUS");
                // Example: WEBACCESSSTATUS 1 with an API key row whose USERID is set gives 1.
                // WEBACCESSSTATUS 0 with such a row gives 2. No API key but a CLIUSER value gives
                // 3, and none of these gives 0.
                int usertype=0;
                if(isWebUser.equals(Long.valueOf(1)) && (restApiUserRow != null && restApiUserRow.get("USERID") != null))
	         		 usertype = 1;	//Both Web User and API USer
                else if(!isWebUser.equals(Long.valueOf(1)) && (restApiUserRow != null && restApiUserRow.get("USERID") != null))
                  	usertype = 2;	//API User without web access
                else if(rw4 != null && rw4.get("CLIUSER") != null)
                 	usertype = 3; //CLI User
                userProps.put("USERID", userId);
                userProps.put("LOCATION", location);
                userProps.put("USERNAME", userName);
                userProps.put("ROLE", role);
                userProps.put("DEPARTMENT", dept);
                userProps.put("USERTYPE", usertype);

                userDetailsHash.put(userId, userProps);
            }
            return userDetailsHash;
        } catch (Exception e) {
            e.printStackTrace();

            MSPUtil.log.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns one attribute per user, ordered by descending user id. For example, keys {3, 1, 2}
     * give the values of users 3, 2, 1. USERID yields the key itself, and an unknown param yields
     * an empty list.
     */
    public static ArrayList getDetails(HashMap<Long, Properties> userHashmap, String param) {
        ArrayList al = new ArrayList();
        List<Long> sortedKeys = new ArrayList(userHashmap.keySet());
        Collections.sort(sortedKeys);
        for (int i = sortedKeys.size() -1; i >= 0; i--) {
            Long userId = sortedKeys.get(i);
            Properties userProp = userHashmap.get(userId);
            if (param.equals("USERID")) {
                al.add(userId);
            } else if (param.equals("LOCATION")) {
                al.add(userProp.get("LOCATION"));
            } else if (param.equals("USERNAME")) {
                al.add(userProp.get("USERNAME"));
            } else if (param.equals("ROLE")) {
                al.add(userProp.get("ROLE"));
            } else if (param.equals("DEPARTMENT")) {
                al.add(userProp.get("DEPARTMENT"));
            } else if (param.equals("USERTYPE")) {
                al.add(userProp.get("USERTYPE"));
            } else if (param.equals("ORGNAME")) {
                al.add(userProp.get("ORGNAME"));
            }      
        }
        return al;
    }

    /**
     * Unboxes each element, which must be a non-null Long. Null or empty input returns null rather
     * than an empty array.
     */
    public static long[] objectTolongArray(Object[] obj) {
        long[] lArray = null;
        if (obj != null && obj.length != 0) {
            lArray = new long[obj.length];
            for (int i = 0; i < obj.length; i++) {
                lArray[i] = (Long) obj[i];
            }
        }
        return lArray;
    }

    public static Collection<Long> getMSPUserListArray(Long orgId) {
        return OrganizationUtil.Organization.getManagers(orgId);
    }


    /**
     * Builds a criterion that limits the user column of tableName to the managers of orgId.
     * AaaUser matches on USER_ID, and AaaAccount matches on the LOGIN_ID values mapped from those
     * user ids. Any other table matches on the first column of a foreign key it holds to
     * AaaUser.USER_ID. Returns null when no rule applies or the login-id lookup fails.
     */
    public static Criteria getCriteriaForACViewUserList(Long orgId, String tableName) throws MetaDataException {

        Collection<Long> returnUserId = getMSPUserListArray(orgId);
        
        Long[] mspUserIdArray = returnUserId.toArray(new Long[0]);
        
        Criteria resultUserCrit = null;
        if(mspUserIdArray!=null){
            if("AaaUser".equals(tableName)){
                resultUserCrit = new Criteria(new Column("AaaUser", "USER_ID"), mspUserIdArray, 8);
                return resultUserCrit;
            }
            else if("AaaAccount".equals(tableName)){
                try{
                    Map<Long,Long> loginIdMap=PMPUserUtil.getLoginIdforUserId(Arrays.asList(mspUserIdArray));
                    Collection<Long> returnLoginId = loginIdMap.values();
                    if(returnLoginId!=null){
                        Long[] mspLoginIdArray = returnLoginId.toArray(new Long[0]);
                        resultUserCrit = new Criteria(new Column("AaaAccount", "LOGIN_ID"), mspLoginIdArray, 8);
                        return resultUserCrit;
                    }
                }catch(Exception exception){
                    log.log(Level.SEVERE, exception.getMessage(), exception);
                }
            }
            else {
            	// If tableName has more than one foreign key to AaaUser.USER_ID, the last one in
            	// the returned list decides the column.
            	List<ForeignKeyDefinition> foreignTables = MetaDataUtil.getReferringForeignKeyDefinitions("AaaUser","USER_ID");
		for (ForeignKeyDefinition foreignTable:foreignTables) {
                    String referenceTable=foreignTable.getSlaveTableName();
                    List<String> baseColumns= foreignTable.getFkColumns();
                    if(referenceTable.equals(tableName)) {
                        resultUserCrit = new Criteria(new Column(tableName,baseColumns.get(0)), mspUserIdArray, 8);
                    }
            	}
            }
        }
        return resultUserCrit;
    }

    /**
     * Get OrganizationId for given Id
     */
    public static Long getOrgIdForGivenId(Long id) {
        return MSPConnectorUtil.getOrgIdForGivenId(id);
    }
	
	/**
	 * True when orgid lies inside the MSP organization's id range, both ends included. For
	 * example, a range of [1, 1000] accepts 1000 and rejects 1001.
	 */
	public static boolean isMSPOrgRangeId(Long orgid){
		
		HashMap<Long,Long[]> orgIdRangeHashmap = OrganizationUtil.getInstance().getOrganizationIdRange();
		Long[] idRange = orgIdRangeHashmap.get(getMSPOrgId());
		Long startId = idRange[0],endId=idRange[1];
		if(startId<=orgid && orgid<=endId){
			return true;
		}
		return false ;
	}
	
	/**
	 * Appends _<orgId> to viewName unless MSP is off or the thread organization is the MSP
	 * organization. For example, ResourceView in org 9 becomes ResourceView_9. In MSP mode the
	 * thread organization id must be set, because equals is called on it.
	 */
	public static String getViewName(String viewName){
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
			if (orgId.equals(OrganizationUtil.getMSPOrgId())){
	    		return viewName;
	    	}
			viewName = viewName+"_"+orgId;
		}
		return viewName;
	}
	/**
	 * Returns the maximum value of the column, or null if the query returns no row or fails.
	 */

	public static Integer getMaxIntValueFromColumn(String tableName, String columnName, Criteria criteria) {
		
		// The query selects only the column's maximum, so the data set has at most one row, and
		// the loop keeps that row's value.
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		Column maxValColumn = new Column(tableName,columnName).maximum();
		query.addSelectColumn(maxValColumn);
		if(criteria!=null){
			// Without criteria the maximum covers the whole table.
			query.setCriteria(criteria);
		}
		Integer maxValue = null;
		// try-with-resources closes the data set and the query helper even when execution fails.
		try(SelectQueryUtil selectQueryUtil= new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)) {			
			while (dataSet.next()) {
				maxValue = dataSet.getInt(1);
			}

		} catch (Exception exception) {
			log.log(Level.WARNING, exception.getMessage());
		} 
		return maxValue;
	}
	
	/**
	 * returns true if loged in msp user is on other orgs, false otherwise
	 */
	public static boolean isMSPUserOnOtherOrg(){
		// Relies only on the thread-local MSP-user flag, not on isMSPEnabled. It is true when that
		// flag reads true in any case and the thread organization differs from the MSP
		// organization.
		boolean result = false;
		String isMSPuser = PMPThreadLocal.getIsMSPUser();
		if(isMSPuser != null && isMSPuser.equalsIgnoreCase("true")){
			String currOrgIdInThread = MSPUtil.getOrgIdFromThreadLocal();
			String mspOrgId	= OrganizationUtil.getMSPOrgId();
			if(currOrgIdInThread != null && mspOrgId != null 
					&& !currOrgIdInThread.equals(mspOrgId)){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * A new Row for the table supplies its column names from the table's metadata, and each name
	 * becomes a select column of a query on that table.
	 */
	private static SelectQuery getBaseSelectQueryWithAllColumns(String tableName){
		Row r = new Row(tableName);
		Table baseTable = new Table(tableName);
		List colList = r.getColumns();
		SelectQuery query = new SelectQueryImpl(baseTable);
		String colName = "";
		for(int i=0; i< colList.size(); i++){
			colName = (String)colList.get(i);
			query.addSelectColumn(new Column(tableName,colName));
		}
		return query;
	}
	
	/**
	 * Adds every column of tableName to the given query, which is changed in place and also
	 * returned. Joins are left to the caller.
	 */
	private static SelectQuery appendTableColumnsWithQuery(SelectQuery query,String tableName){
		Row row = new Row(tableName);
		List colList = row.getColumns();
		String colName = "";
		for(int i=0; i<colList.size(); i++){
			colName = (String)colList.get(i);
			query.addSelectColumn(new Column(tableName,colName));
		}
		return query;
	}
	
	// Copies all columns of oldRow except its primary and foreign key columns into a new row
	public static Row getRowWithOutPKFK(String tableName,Row oldRow){
		// Primary-key columns come from the row itself and foreign-key columns from the data
		// dictionary through getFKColumnsForTable. If the dictionary has no definition for the
		// table, only primary keys are left out.
		Row newRow = new Row(tableName);
		List colList = oldRow.getColumns();
		List pkColList = oldRow.getPKColumns();
		List fkColList = getFKColumnsForTable(tableName);		
		String colName = "";
		for(int i=0; i< colList.size(); i++){
			colName = (String)colList.get(i);
			if(!pkColList.contains(colName) && !fkColList.contains(colName)){
				Object value = oldRow.get(colName);
				newRow.set(colName,value);
			}
		}
		return newRow;
	}
 
	/**
	 * Selects all columns of Ptrx_Resource and of each resTables entry, joined so that one query
	 * returns a resource with its owner, rule, OS, groups, accounts, passwords, authentication,
	 * sync, LDAP, SSH key, router and attribute rows. Ptrx_ResTypeColor is joined without its
	 * columns being selected. The caller adds the resource-id criterion.
	 */
	private static SelectQuery getResourceRelatedTablesQuery(){
		SelectQuery resourceQuery = getBaseSelectQueryWithAllColumns("Ptrx_Resource");
		for(String resTable : resTables){	
			resourceQuery = appendTableColumnsWithQuery(resourceQuery,resTable);
		}
		Join join = new Join("Ptrx_Resource","Ptrx_Owner",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","AaaPasswordRule",new String[]{"PASSWDRULEID"},new String[]{"PASSWDRULE_ID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","Ptrx_Account",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","Ptrx_ResourceSystemMembers",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystem",new String[]{"OSID"},new String[]{"OSID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_ResourceSystem","Ptrx_ResTypeColor",new String[]{"OSID"},new String[]{"OSID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","Ptrx_ResourceGroupMembers",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Owner","Ptrx_ResourceGroup",new String[]{"USERID"},new String[]{"USERID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_ResourceSync",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_Password",new String[]{"PASSWDID"},new String[]{"PASSWDID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_ResourceSSHKey",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Resource","Ptrx_RouterConfiguration",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Password","Ptrx_PassBasedAuthen",new String[]{"PASSWDID"},new String[]{"PASSWDID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Password","Ptrx_CertBasedAuthen",new String[]{"PASSWDID"},new String[]{"PASSWDID"},1);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_UserAccountAttributes",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},2);
		resourceQuery.addJoin(join);
		join = new Join("Ptrx_Account","Ptrx_LDAPAccountDN",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},1);
		resourceQuery.addJoin(join);
		return resourceQuery;
	}
 
	
	/**
	 * Selects the RESOURCEID values inside orgId's id range. The automatic MSP criterion is
	 * skipped so that the thread's organization does not narrow the result. Returns null when no
	 * row comes back or the query fails, and otherwise an array sized to the rows.
	 */
	public static Long[] getResourcesFromOrganization(Long orgId){
		Long[] resourceIds = null;
		Long[] orgIdRange = getIdRangeForOrg(orgId);
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));
		Column resourceId = Column.getColumn("Ptrx_Resource", "RESOURCEID");
		query.addSelectColumn(resourceId);
		query.setCriteria(new Criteria(resourceId,orgIdRange,14));
		DataObject resDo;
		try {
			resDo = PersistenceHandler.getObjectsSkipMSPCriteria(query);
			if(resDo.containsTable("Ptrx_Resource")){
				resourceIds = new Long[resDo.size("Ptrx_Resource")];
				Iterator<Row> resRowItr = resDo.getRows("Ptrx_Resource");
				int i=0;
				while(resRowItr.hasNext()){
					resourceIds[i] = (Long)resRowItr.next().get("RESOURCEID");
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceIds;
	}
	/**
	 * transfers all the resources from a managed organization to MSP
	 */
	public static void transferResourcesToMSP(Long orgId,Long mspUserId,String loginUser){
		try{
			// For each resource, the loop fetches it with its related rows and builds copies
			// without primary and foreign keys, wired to each other and to mspUserId. It adds the
			// copies in one call, registers the copy for PKI when its OS is supported, and audits
			// in both organizations. Originals are deleted only after the loop. An exception stops
			// the transfer: copies added before it stay, and no original is deleted.
			Long[] resourceIds = getResourcesFromOrganization(orgId);
			String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(orgId);
			Long defPwdRuleId = PersistenceHandler.getDefaultPasswordRuleId();
			// The MSP user's default group receives every copied resource.
			Long defResGroupId = PersistenceHandler.getDefaultGroupId(mspUserId);
		 	String oldResName = "";
		 	String newResourceName = "";
		 	Long oldResOwnerId = null;
		 	String osName = null;
		 	// Remote host of the current request, recorded in the audits below.
		 	String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		 	for(long oldResourceID : resourceIds){
				SelectQuery resQuery = getResourceRelatedTablesQuery();
				// One resource per query, so the getFirstRow calls below refer to this resource.
				resQuery.setCriteria(new Criteria(new Column("Ptrx_Resource","RESOURCEID"),Long.valueOf(oldResourceID),0));
				DataObject oldResourceDO = PersistenceHandler.getObjectsSkipMSPCriteria(resQuery);
				log.finest(" OLD RESOURCE DATA OBJ :  /n "+oldResourceDO);
				// Collects all new rows for this resource so that they are added together.
				DataObject newDataObj = PersistenceHandler.getNewDO();
				Row newResourceRow = new Row("Ptrx_Resource");
				if(oldResourceDO.size("Ptrx_Resource")>0){
					Row oldResourceRow = oldResourceDO.getFirstRow("Ptrx_Resource");
					oldResName = (String)oldResourceRow.get("RESOURCENAME");
					newResourceRow = getRowWithOutPKFK("Ptrx_Resource",oldResourceRow);
					// Searches for a free name. Example: web01 from organization sales becomes
					// web01_sales, then web01_sales_1, web01_sales_2 and so on while the name is
					// taken.
					newResourceName = oldResName + "_" + orgName;
					int num = 1;
					while(PersistenceHandler.isResourceExists(newResourceName)){
						newResourceName = oldResName + "_" + orgName+"_"+num;
						num++;
					}
					newResourceRow.set("RESOURCENAME",newResourceName);	
					// The copy uses the default password rule, not the rule of the original.
					newResourceRow.set("PASSWDRULEID", defPwdRuleId);
					newDataObj.addRow(newResourceRow);
					Row oldResourceOwnerRow = oldResourceDO.getFirstRow("Ptrx_Owner");
					oldResOwnerId = (Long)oldResourceOwnerRow.get("USERID"); 
					Row ownerRow = new Row("Ptrx_Owner");
					ownerRow.set("USERID",mspUserId);
					// Child rows read the new row's RESOURCEID, so they point at the copy inside
					// the same DataObject.
					ownerRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
					newDataObj.addRow(ownerRow);
					Row resGrpMemRow = new Row("Ptrx_ResourceGroupMembers");
					resGrpMemRow.set("GROUPID",defResGroupId);
					resGrpMemRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
					resGrpMemRow.set("USERID",mspUserId);
					newDataObj.addRow(resGrpMemRow);
					Row routerConfRow = oldResourceDO.getRow("Ptrx_RouterConfiguration",oldResourceRow);
					if(routerConfRow!=null){
						Row newRouterConfRow = getRowWithOutPKFK("Ptrx_RouterConfiguration",routerConfRow);
						newRouterConfRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
						newDataObj.addRow(newRouterConfRow);
					}
				}
				// OS types are matched by name. An existing OSID is reused, while a null or 0
				// result adds a copy of the old OS row with a new color and points the membership
				// at that copy.
				if(oldResourceDO.containsTable("Ptrx_ResourceSystem")){
					Row oldRow = oldResourceDO.getFirstRow("Ptrx_ResourceSystem");
					osName = (String)oldRow.get("OPERATINGSYSTEM");
					Long newOsId = PersistenceHandler.getOsId(osName);
					Row resSysMemRow = new Row("Ptrx_ResourceSystemMembers");
					resSysMemRow.set("OSID",newOsId);
					resSysMemRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
					if(newOsId==null || newOsId==0){
						Row newOSRow = getRowWithOutPKFK("Ptrx_ResourceSystem",oldRow);
						newDataObj.addRow(newOSRow);
						String osColor = PMPNotificationUtils.getNewOsColor();
						Row color = new Row("Ptrx_ResTypeColor");
						color.set("OSID",newOSRow.get("OSID"));
						color.set("COLOR",osColor);
						newDataObj.addRow(color);
						resSysMemRow.set("OSID",newOSRow.get("OSID"));
					}
					newDataObj.addRow(resSysMemRow);
				}
				if(oldResourceDO.containsTable("Ptrx_Password")){
					// Each password row drives the copy of its account and of that account's
					// optional authentication, LDAP, SSH key, sync and attribute rows. All of them
					// are re-linked to the new password, account and resource ids.
					Iterator<Row> passRowItr = oldResourceDO.getRows("Ptrx_Password");
					while(passRowItr.hasNext()){
						Row oldPassRow = passRowItr.next();
						Row newPassRow = getRowWithOutPKFK("Ptrx_Password",oldPassRow);
						newDataObj.addRow(newPassRow);
						Row oldAccRow = oldResourceDO.getRow("Ptrx_Account",oldPassRow);
						Row newAccRow = getRowWithOutPKFK("Ptrx_Account",oldAccRow);
						newAccRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
						newAccRow.set("PASSWDID",newPassRow.get("PASSWDID"));
						// The account keeps its own password rule, unlike the resource above.
						newAccRow.set("PASSWDRULEID",oldAccRow.get("PASSWDRULEID"));
						newDataObj.addRow(newAccRow);
						Row passAuthRow = oldResourceDO.getRow("Ptrx_PassBasedAuthen",oldPassRow);
						if(passAuthRow!=null){
							Row newPassAuthRow = getRowWithOutPKFK("Ptrx_PassBasedAuthen",passAuthRow);
							newPassAuthRow.set("PASSWDID",newPassRow.get("PASSWDID"));
							newDataObj.addRow(newPassAuthRow);
						}
						Row certAuthRow = oldResourceDO.getRow("Ptrx_CertBasedAuthen",oldPassRow);
						if(certAuthRow!=null){
							Row newCertAuthRow = getRowWithOutPKFK("Ptrx_CertBasedAuthen",certAuthRow);
							newCertAuthRow.set("PASSWDID",newPassRow.get("PASSWDID"));
							newDataObj.addRow(newCertAuthRow);
						}
						Row ldapAccRow = oldResourceDO.getRow("Ptrx_LDAPAccountDN",oldAccRow);
						if(ldapAccRow!=null){
							Row newLdapAccRow = getRowWithOutPKFK("Ptrx_LDAPAccountDN",ldapAccRow);
							newLdapAccRow.set("ACCOUNTID",newAccRow.get("ACCOUNTID"));
							newDataObj.addRow(newLdapAccRow);
						}
						Row resSSHRow = oldResourceDO.getRow("Ptrx_ResourceSSHKey",oldAccRow);
						if(resSSHRow!=null){
							Row newResSSHRow = getRowWithOutPKFK("Ptrx_ResourceSSHKey",resSSHRow);
							newResSSHRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
							newResSSHRow.set("ACCOUNTID",newAccRow.get("ACCOUNTID"));
							newDataObj.addRow(newResSSHRow);
						}
						Row resSyncRow = oldResourceDO.getRow("Ptrx_ResourceSync",oldAccRow);
						if(resSyncRow!=null){
							Row newResSyncRow = getRowWithOutPKFK("Ptrx_ResourceSync",resSyncRow);
							newResSyncRow.set("RESOURCEID",newResourceRow.get("RESOURCEID"));
							newResSyncRow.set("ACCOUNTID",newAccRow.get("ACCOUNTID"));
							newResSyncRow.set("ACCOUNTTYPE",resSyncRow.get("ACCOUNTTYPE"));
							newDataObj.addRow(newResSyncRow);
						}
						Row userAccAttrRow = oldResourceDO.getRow("Ptrx_UserAccountAttributes", oldAccRow);
						if(userAccAttrRow!=null){
							Row newUserAccAttrRow = getRowWithOutPKFK("Ptrx_UserAccountAttributes",userAccAttrRow);
							newUserAccAttrRow.set("ACCOUNTID",newAccRow.get("ACCOUNTID"));
							newDataObj.addRow(newUserAccAttrRow);
						}
					}
				}
				log.finest("NEWLY CONSTRUCTED DATA OBJ IS : "+newDataObj);
				// Adds every row built for this resource in one call.
				PersistenceHandler.persistence.add(newDataObj);
				// osName is the OS of the resource just copied. When PKI supports it, the copy and
				// each new account are registered with the PKI processor.
				if(PKIDataIntegrationUtil.isPkiSupportedOs(osName)){
					PKILinuxResourceDetails linux = new PKILinuxResourceDetails();
					linux.setResourceName(newResourceName);
					linux.setDnsName((String)newResourceRow.get("IPADDRESS"));
					linux.setResourceId((Long)newResourceRow.get("RESOURCEID"));
					PKIDataProcessor.addResource(linux);
					if(newDataObj.containsTable("Ptrx_Account")){
						Iterator<Row> it = newDataObj.getRows("Ptrx_Account");
						while(it.hasNext()){
							Row newAccRow = it.next();
							PKIDataProcessor.addAccount((Long)newAccRow.get("RESOURCEID"), (Long)newAccRow.get("ACCOUNTID"), (String)newAccRow.get("LOGINNAME"));		
						}
					}
				}
				// The first audit goes to the managed organization's own table, named from orgId.
				// The second uses the audit table of the thread's organization.
				String auditTableName = "Ptrx_OrgUserAudit_"+orgId; 
				String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.organization.Transfer.ownership_Resource_to", new String[]{PMPUtils.getUserAuditName(oldResOwnerId), orgName, PMPUtils.getUserAuditName(mspUserId)});
				PersistenceHandler.resourceAudit(oldResName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceTransfered, reason, null, null, auditTableName, 1);
				auditTableName = MSPUtil.getAuditTableName();
				reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.organization.Transfer.ownership_Resource_from", new String[]{orgName, PMPUtils.getUserAuditName(mspUserId)});
				PersistenceHandler.resourceAudit(newResourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceTransfered, reason, null, null, auditTableName, 1);
			}
			// Originals are removed only after every copy has been made.
			PersistenceHandler.deleteResource(resourceIds, ipAddress,loginUser,false);
		}
		catch(Exception e){
			log.finest("Exception Occured while transferring resources");
			e.printStackTrace();
		}	
	}

    /**
     * Organization 1 ends at MSPConstants.ORG_UNIT_IDRANGE, and other organizations take the end
     * of their mapped range. A null id throws on unboxing, and an unmapped id throws when the
     * missing range is indexed.
     */
    public static Long getEndIdForOrg(final Long orgnId) {
        Long endId = null;
        if (orgnId == 1) {
            endId = MSPConstants.ORG_UNIT_IDRANGE;
        }
        else {
            final Long[] ids = getIdRangeForOrg(orgnId);
            endId = ids[1];
        }
        return endId;
    }

    /**
     * Organization 1 starts at 1, and other organizations take the start of their mapped range.
     */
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

    /**
     * Returns the [start, end] pair from the organization range map, or null when the id has no
     * entry.
     */
    public static Long[] getIdRangeForOrg(final Long orgnId) {
        final HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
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

    /**
     * The lookup repeats until a non-null id is cached, and after that the cached value is
     * returned.
     */
    public static Long getMSPOrgId() {
        if (mspOrganizationId == null) {
            mspOrganizationId = MSPConnectorUtil.getMSPOrgId();
        }

        return mspOrganizationId;
    }

    public static String getMSPOrgLoginUrl() {
        return OrganizationUtil.getInstance().getOrgLoginUrl(MSPConstants.MSPORGID);
    }

    /**
     * Parses data-dictionary.xml under server.dir on the first call and caches the dictionary, so
     * later calls only look up tableName. Returns null if the table is not defined or the parse
     * fails. A failed parse is retried on the next call because the cache stays null.
     */
    public static TableDefinition getTableDefinitionForTable(final String tableName) {
        TableDefinition td = null;

        FileInputStream fis = null;
        try {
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
     * Flattens the columns of every foreign key of the table into one list, keeping order and any
     * duplicates. An unknown table yields an empty list.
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
     * Clears stored UVH values for the four view files, then loads each file as views for orgId.
     * All four are attempted even if one fails, and the result is true only when all four succeed.
     */
    public static boolean createAdditionalFieldBasedViewsForOrg(final Long orgId) {
        boolean result = false;
        final String home = PasstrixliteUtil.getSystemProperty("server.dir");
        final String confDir = home + File.separator + "conf" + File.separator + "PassTrix" + File.separator;
        final String confFile1 = confDir + "resource-base-view.xml";
        final String confFile2 = confDir + "password-base-view.xml";
        final String confFile3 = confDir + "exportresource-base.xml";
        final String confFile4 = confDir + "report-base-view.xml";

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
        // The untransformed map is a fixed lookup that is built on the first call.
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
        // Resolves each pattern to its GENVALUES number once. A name whose pattern is not in
        // UVHValues maps to null.
        if (replacementUVHValues_Transformed == null) {
            replacementUVHValues_Transformed = new HashMap<>();
            final SelectQuery uvhQuery = new SelectQueryImpl(Table.getTable("UVHValues"));
            uvhQuery.addSelectColumn(Column.getColumn("UVHValues", "*"));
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
                for (final Map.Entry<String, String> element : replacementUVHValues_Untransformed.entrySet()) {
                    replacementUVHValues_Transformed.put(element.getKey(), patternVsGenValue.get(element.getValue()));
                }
            }
        }
        // Only ViewConfiguration rows are changed. A Long COMPONENTNAME already holds a generated
        // value and is left alone.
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
     * Loads confFile without resolving UVH values, renames selected view, column-list, menu and
     * action names by appending _<orgId>, rewrites component names, and adds the result. Names are
     * matched against the MSPConstants arrays without regard to case. Returns true only if the add
     * succeeds; any error is printed and gives false.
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
                    if ((vcViewName != null) && viewNamesSet.contains(vcViewName)) {
                        // Example: view ResourceView for org 5 becomes ResourceView_5.
                        row.set("VIEWNAME", vcViewName + "_" + orgId.toString());
                    }
                    fixMickeyClientUVHValueBug(row);
                    xmlDataDO.updateRow(row);
                }

            }

            if ((xmlDataDO != null) && xmlDataDO.containsTable("ACColumnConfigurationList")) {

                final Iterator<?> itr = xmlDataDO.getRows("ACColumnConfigurationList");
                while (itr.hasNext()) {
                    final Row row = (Row) itr.next();
                    final String acColListName = (String) row.get("NAME");
                    // Example: a column list named in MSPConstants.accolConfListArray gains the
                    // same _<orgId> suffix, so each organization gets its own copy.
                    if ((acColListName != null) && acColListSet.contains(acColListName)) {
                        row.set("NAME", acColListName + "_" + orgId.toString());
                    }
                    xmlDataDO.updateRow(row);
                }

            }

            if ((xmlDataDO != null) && xmlDataDO.containsTable("MenuItem")) {
                // Only the ResGrpAccountList menu item is renamed, and its web menu action link is
                // pointed at ResGrpAccountView_<orgId>.cc.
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
                // Rechecks the action name before renaming, so only the exact ResGrpAccountList
                // row gets the suffix.
                if ((row != null) && row.get("ACTIONNAME").equals("ResGrpAccountList")) {
                    acColActionName = (String) row.get("ACTIONNAME");
                    row.set("ACTIONNAME", acColActionName + "_" + orgId.toString());
                    xmlDataDO.updateRow(row);
                }
            }

            // Adds every row of the file, changed or not, in one call.
            DataAccess.add(xmlDataDO);
            result = true;

        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes LOGOFILENAME for the thread's organization. Nothing happens when the organization row
     * is missing, and errors are printed.
     */
    public static void setLogoFileName(final String logoFileName) {
        try {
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
            e.printStackTrace();
        }
    }

    /**
     * Outside the RAM-only edition, returns the organization's logo if its name is valid and the
     * file exists under the theme images folder, otherwise the MSP organization's logo under the
     * same test, otherwise ps_logo.svg. The RAM-only edition gets its fixed logo name. Errors are
     * printed and give the name chosen so far.
     */
    public static String getLogoFileName() {
        String filename = "ps_logo.svg";

        try {
            final String home = PasstrixliteUtil.getSystemProperty("server.dir");
            if (!FeatureEditionMapper.isRAMOnly()) {
                final Long orgId = getOrgIdLongFromThreadLocal();
                final HashMap<Long, Properties> orgnDetailsMap = OrganizationUtil.getInstance().getOrganizationDetails();
                Properties orgnProps = orgnDetailsMap.get(orgId);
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

    /**
     * Looks for app_logo_<orgId>.png (app_logo_5.png for org 5), then in MSP mode for
     * app_logo_<mspOrgId>.png, and otherwise falls back to app_logo.png. Outside MSP mode only the
     * thread organization's file is tried.
     */
    public static String getMobileLogoFileName() {
        final String mobLogoFileName = "app_logo.png";
        File logoFile;
        final String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String orgId;
        String orgMobileLogoFile;
        if (isMSPEnabled) {
            orgId = getOrgIdFromThreadLocal();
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

    /**
     * Strings that differ only in case collapse to one entry, so ViewA and viewa count once. A
     * null element throws, because the comparator cannot compare null.
     */
    public static Set<String> getCaseInSensitiveSet(final String[] strArray) {
        final Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (final String str : strArray) {
            set.add(str);
        }
        return set;
    }

    /**
     * Returns the GROUPID of the user's group named Default Group, taking the last row if several
     * match. Returns null when none match or the query fails.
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

    /**
     * Builds a SQL fragment that limits columnName to the thread organization's id range. For
     * example, RESOURCEID with the range [3001, 6000] and isWhere gives " WHERE RESOURCEID BETWEEN
     * 3001 AND 6000 ". With MSP off it returns a (1=1) clause that is always true, so callers can
     * append the fragment in either mode.
     */
    public static String getMSPCriteriaString(final String columnName, final boolean isWhere) {
        String mspCriteriaStr = isWhere ? " WHERE (1=1) " : " AND (1=1) ";
        if (isMSPEnabled) {
            final Long[] idRange = getOrgIdRange();
            final Long startId = idRange[0];
            final Long endId = idRange[1];
            mspCriteriaStr = ((isWhere ? (" WHERE " + columnName + " BETWEEN ") : (" AND " + columnName + " BETWEEN ")) + startId + " AND " + endId + " ");
        }
        return mspCriteriaStr;
    }

    public static long getRootNodeIdForOrg() {
        final Long orgnId = Long.valueOf(getOrgIdFromThreadLocal());
        final Long[] orgStartEndids = getIdRangeForOrg(orgnId);
        // Negates the start of the thread organization's range by string concatenation: a start id
        // of 3001 gives -3001.
        final long rootNodeId = new Long("-" + orgStartEndids[0].toString());
        return rootNodeId;
    }

    /**
     * Finds the group whose GROUPDESC equals orgRootNodeVal and whose USERID is -1, then sets its
     * GROUPID to that same value, so -3001 becomes the group id. Only the first match is changed,
     * and errors are printed.
     */
    public static void updateOrgRootNodeId(final Long orgRootNodeVal) {
        try {
            Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPDESC"), orgRootNodeVal.toString(), 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(-1L), 0));

            final DataObject data = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
            if (data.containsTable("Ptrx_ResourceGroup")) {
                final Row row = data.getFirstRow("Ptrx_ResourceGroup");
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
    
    /**
     * Always includes the shared table, and in MSP mode adds one instance name per entry in
     * Ptrx_TemplateTableList, such as Ptrx_OrgRecordedSessionInfo_4.
     */
    public static ArrayList<String> getAllRecSessionTableNames(){
		ArrayList<String> allRecSessionTables = new ArrayList<String>();
		allRecSessionTables.add("Ptrx_RecordedSessionInfo");
		if(isMSPEnabled) {
			String[] templateTables = getTemplateTableNames("Ptrx_OrgRecordedSessionInfo");
			if(templateTables != null ) {
				List<String> tempTablesList = Arrays.asList(templateTables);
				allRecSessionTables.addAll(tempTablesList);		
			}	
		}
		
		return allRecSessionTables;		
	}
	
		/**
		 * Same pattern for audit tables: Ptrx_UserAudit first, then the
		 * Ptrx_OrgUserAudit_<instance> names in MSP mode.
		 */
		public static ArrayList<String> getAllUserAuditTableNames(){
			ArrayList<String> allOrgUserAuditTables = new ArrayList<String>();
			allOrgUserAuditTables.add("Ptrx_UserAudit");
			if(isMSPEnabled) {
				String[] templateTables = getTemplateTableNames("Ptrx_OrgUserAudit");
				if(templateTables != null ) {
					List<String> tempTablesList = Arrays.asList(templateTables);
					allOrgUserAuditTables.addAll(tempTablesList);		
				}							
			}
			
			return allOrgUserAuditTables;		
		}
	
	/**
	 * Returns a template_instance name for every registered instance of templateName. For example,
	 * Ptrx_OrgUserAudit with instances 4 and 7 gives Ptrx_OrgUserAudit_4 and Ptrx_OrgUserAudit_7.
	 * Returns null when none are registered or the lookup fails.
	 */
	public static String[] getTemplateTableNames(String templateName) {
		String[] tempTableNames = null;
		
		Criteria crit = new Criteria(new Column("Ptrx_TemplateTableList", "TEMPLATENAME"), templateName, 0);
		
		try {
			DataObject tempDo =  PersistenceHandler.getObjects("Ptrx_TemplateTableList", crit);
			if(tempDo != null && (tempDo.containsTable("Ptrx_TemplateTableList"))) {
				
				int i=0;
				tempTableNames = new String[tempDo.size("Ptrx_TemplateTableList")];
				Iterator tempRowItr =	tempDo.getRows("Ptrx_TemplateTableList");
				while(tempRowItr.hasNext()) {
					Row tempRow = (Row)tempRowItr.next();
					String tempName = (String)tempRow.get("TEMPLATENAME");
					String instanceId = tempRow.get("INSTANCEID").toString();
					
					tempTableNames[i] = tempName + "_" + instanceId;
					
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tempTableNames;
	}
	
	/**
	 * Runs only in MSP mode on a slave when PersistenceHandler.isPGSQL is set. It first registers
	 * missing template rows for each organization, then creates each registered table instance
	 * that does not exist yet. The order matters, because the second pass creates only what is
	 * listed after the first pass.
	 */
	public static void validateTemplateTables() throws Exception{
		if(isMSPEnabled && StandAloneUtils.IS_SLAVE) {
			if(PersistenceHandler.isPGSQL) {
				validateOrganizationMapping();
			
				log.log(Level.FINEST,"Going to check and create org related template tables...");
				DataObject templateTablesDO = PersistenceHandler.getObjects("Ptrx_TemplateTableList", null);
				if(templateTablesDO.containsTable("Ptrx_TemplateTableList")){
					Iterator<Row> templateTableRowItr = templateTablesDO.getRows("Ptrx_TemplateTableList");
					while(templateTableRowItr.hasNext()){
						Row templateTableRow = templateTableRowItr.next();
						if(templateTableRow != null) {
							String tableName = (String) templateTableRow.get("TEMPLATENAME");
							Long orgID = ((Long) templateTableRow.get("INSTANCEID"));
							// Example: template Ptrx_OrgUserAudit with instance 4 is checked as
							// Ptrx_OrgUserAudit_4 and created only if that table is missing.
							if(!(StandAloneUtils.isTableExists(tableName+"_"+orgID.toString()))) {
								DataAccess.createTableInstance(tableName, orgID.toString(), null);
							}
						}
					}				
				}
			} 
		}
		
	}
	
	// Adds missing template table entries for every organization other than the default one
	private static void validateOrganizationMapping() throws Exception {
		
		// Organizations with id 1 or below, and rows without an id, are skipped.
		DataObject orgMappingDo = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", null);
		Iterator<Row> orgMappingItr = orgMappingDo.getRows("Ptrx_OrganizationDetails");
		ArrayList<Long> orgIds = new ArrayList<Long>();
		while(orgMappingItr.hasNext()) {
			Row orgMappingRow = orgMappingItr.next();
			if(orgMappingRow != null) {
				Long orgID = (Long) orgMappingRow.get("ORGANIZATIONID");
				if(null!= orgID && 1L <orgID)
					orgIds.add (orgID);
			}
		}
		// Each organization is checked separately. The template names it already has are removed
		// from the template list, and the rest are added as new rows. Checked exceptions are
		// wrapped in RuntimeException because the lambda cannot throw them, so one failure stops
		// the remaining organizations.
		orgIds.forEach(orgId -> {
			try{
				DataObject templateTablesDO = PersistenceHandler.getObjects("Ptrx_TemplateTableList", new Criteria(Column.getColumn("Ptrx_TemplateTableList", "INSTANCEID"), orgId, 0));
				ArrayList<String> templateNames = AuditTemplateMetaHandler.getTemplateTables();
				if(!(templateTablesDO.isEmpty()) || templateTablesDO.containsTable("Ptrx_TemplateTableList")){
					Iterator<Row> templateRows = templateTablesDO.getRows("Ptrx_TemplateTableList");
					while(templateRows.hasNext()) {
						Row templateRow = templateRows.next();
						if(templateRow != null) {
							String templateName = (String) templateRow.get("TEMPLATENAME");
							if(templateNames.contains(templateName)){
								templateNames.remove(templateName);
							}
						}
					}				
				}
				if(!templateNames.isEmpty()) {
					DataObject addDO = PersistenceHandler.getNewDO();
					templateNames.forEach(newTemplateName -> {
						try {
							Row dtatRow = new Row("Ptrx_TemplateTableList");
							dtatRow.set("INSTANCEID", orgId);
							dtatRow.set("TEMPLATENAME", newTemplateName);
							addDO.addRow(dtatRow);
						} catch (DataAccessException e1) {
							throw new RuntimeException(e1);
						}
					});
					PersistenceHandler.update(addDO);
				}
			}catch (Exception e) {
				throw new RuntimeException(e);
			}
			
		});
							
	}
	
	
	/**
	 * True for non-null values other than the string "null" and the empty string. Non-string
	 * objects such as a Long always pass.
	 */
	public static boolean isValid(Object value) {
       if(value != null && !value.equals("null") && !value.equals("")) {
      		return true;
       }
       return false;	
	}
	
	/**
	 * Keeps the text before the first underscore, so ResourceView_5 gives ResourceView. A name
	 * without an underscore is returned unchanged.
	 */
	public static String getSheetName(String viewName){
		String sheetName = viewName;
		if (viewName.indexOf("_") != -1) {
			sheetName = viewName.substring(0, viewName.indexOf("_"));
		}
		return sheetName;
	}
	
	/**
	 * Subtracts the admins already created (RAM users in the RAM-only edition) from the licensed
	 * admin count and floors the result at 0. For example, 10 licensed and 12 created gives 0. A
	 * failed count is treated as 0 created.
	 */
	public static int getAvailableAdminCount() {
		int remainingAdminCount = 0;
		int createdAdminCount = 0;
		
		try {
			if (FeatureEditionMapper.isRAMOnly()) {
				createdAdminCount = PMPUserUtil.getRAMUserCount();
			} else {
				createdAdminCount = PMPUserUtil.getAdminCount();
			}
		} catch (Exception e) {
			createdAdminCount = 0;
		}
	
		remainingAdminCount = PMPLicenseUtil.getLicenseAdminCount() - createdAdminCount;

		return (remainingAdminCount < 0 ) ? 0 :remainingAdminCount;
	}
	
	/**
	 * Lists the files in MSPConstants.IMAGES_DIR whose names start with ps_logo. Paths are formed
	 * by plain concatenation, so IMAGES_DIR must end with a separator.
	 */
	public static ArrayList<String> getAllLogoFiles() {
		ArrayList<String> logoFilesList = new ArrayList<String>();
		File logoFileDir = new File(MSPConstants.IMAGES_DIR);
		String [] fileNamesList = logoFileDir.list((file, name) -> name.startsWith("ps_logo"));
			for(String filename: fileNamesList) {
				logoFilesList.add(MSPConstants.IMAGES_DIR.concat(filename));
			}
			return logoFilesList;
	}
	
	
	/**
	 * Clears ISDEFAULT on the first current default row, then marks osId as both default and
	 * selected and writes an audit. Returns true only when osId is found.
	 */
	public static boolean  setDefaultResourceType(Long osId, String osName) throws Exception {
		DataObject osDobj;
		Row r;
		boolean result = false;
		String loginUser = PasstrixliteUtil.getLoginName();
		String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());

		/*
		Resetting the prev def res type.
		*/
		osDobj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "ISDEFAULT", true);
		if (osDobj.containsTable("Ptrx_ResourceSystem")) {
			r = osDobj.getFirstRow("Ptrx_ResourceSystem");
			// Only the first default row is reset.
			r.set("ISDEFAULT", false);
			osDobj.updateRow(r);
			PersistenceHandler.persistence.update(osDobj);
		}
		/*
		Setting new Def ResType
		*/
		Criteria cr = new Criteria(new Column("Ptrx_ResourceSystem", "OSID"), (Object)osId, 0);
		osDobj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", cr);
		if (osDobj.containsTable("Ptrx_ResourceSystem")) {
			r = osDobj.getFirstRow("Ptrx_ResourceSystem");
			
			r.set("ISDEFAULT", true);
			r.set("ISSELECTED", true);
			
			osDobj.updateRow(r);
			PersistenceHandler.update(osDobj);
			result = true;
			String rTypeName = osName + " (" + I18NUserUtil.getMsg("java.ReportUtil.Resource_Type") + ") ";
		    String reason=I18NUserUtil.getMsg("java.Audit.Reason.ResourceType_has_been_set",osName);
		    PersistenceHandler.resourceAudit(rTypeName, I18NUtil.getMsg("java.AddAccountAction.NA"),loginUser, ipAddress, AuditConstants.defaultOsTypeSet, reason);
		}
		
		return result;
	}
	
	/**
	 * Returns the OPERATINGSYSTEM of the first row flagged ISDEFAULT, or null when no row is
	 * flagged.
	 */
	public static String getDefaultOSType() throws Exception{
		String defResType = null;
		Column osCol = new Column("Ptrx_ResourceSystem","ISDEFAULT");
		Criteria cri = new Criteria(osCol, true, 0);
		DataObject resTypeDo = PersistenceHandler.getObjects("Ptrx_ResourceSystem", cri);
		if (resTypeDo.containsTable("Ptrx_ResourceSystem")) {
			Row resTypeRow = resTypeDo.getFirstRow("Ptrx_ResourceSystem");
			defResType = (String)resTypeRow.get("OPERATINGSYSTEM");
		}
		return defResType;	
	}
	
	/**
	 * Returns the OSID of the first row flagged ISDEFAULT, or null.
	 */
	public static Long getDefaultOSId() throws Exception{
		Long defResId = null;
		Column osCol = new Column("Ptrx_ResourceSystem","ISDEFAULT");
		Criteria cri = new Criteria(osCol, true, 0);
		DataObject resTypeDo = PersistenceHandler.getObjects("Ptrx_ResourceSystem", cri);
		if (resTypeDo.containsTable("Ptrx_ResourceSystem")) {
			Row resTypeRow = resTypeDo.getFirstRow("Ptrx_ResourceSystem");
			defResId = (Long)resTypeRow.get("OSID");
		}
		return defResId;	
	}
	
	
	/**
	 * Maps OSID, as a string, to icon and osname properties for resource types whose ISSELECTED
	 * equals isSelect. The LinkedHashMap keeps the ascending OPERATINGSYSTEM order of the query. A
	 * null icon is stored as the string "null", and errors return null.
	 */
	public static HashMap<String, Properties>  getSelectiveResourceTypes(boolean isSelect){
		try {
			HashMap<String, Properties> selectedResources = new LinkedHashMap<String, Properties>();
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceSystem"));
			Column selectCols = new Column("Ptrx_ResourceSystem", "*");
			Criteria selResCri = new Criteria(new Column("Ptrx_ResourceSystem", "ISSELECTED"), isSelect, 0);
			SortColumn sortCol = new SortColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", true);
			query.addSelectColumn(selectCols);
			query.setCriteria(selResCri);
			query.addSortColumn(sortCol);
			DataObject typeDO = PersistenceHandler.persistence.get(query);
			Iterator rowItr = typeDO.getRows("Ptrx_ResourceSystem");
			String osName=" ";String icon="";String osId = "";
			while(rowItr.hasNext()) {
                Row rw = (Row)rowItr.next();
                osName=(String)rw.get("OPERATINGSYSTEM");
                osId=String.valueOf(rw.get("OSID"));
                icon = (String)rw.get("ICON");
                // The Unknown type is left out regardless of its selection, matched in any case.
                if(!osName.equalsIgnoreCase("Unknown")) {
                	Properties prop = new Properties();
                	prop.setProperty("icon", "" + icon);
                	prop.setProperty("osname", "" + osName);
                	selectedResources.put(osId, prop);                	
                }
			}
			return selectedResources;
		}
		catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Returns the names of resource types whose ISSELECTED equals isSelect, without Unknown,
	 * sorted by SortUtil. An error returns whatever was collected, possibly an empty list.
	 */
	public static ArrayList<String>  getSelectiveResourceTypesArrayList(boolean isSelect){
		ArrayList<String> selectedResources = new ArrayList<String>();;
		try {
			
			Criteria selResCri = new Criteria(new Column("Ptrx_ResourceSystem", "ISSELECTED"), isSelect, 0);
			DataObject typeDO = PersistenceHandler.getObjects("Ptrx_ResourceSystem",selResCri);
			Iterator rowItr = typeDO.getRows("Ptrx_ResourceSystem");
			String osName=" ";
			while(rowItr.hasNext()) {
                Row rw = (Row)rowItr.next();
                osName=(String)rw.get("OPERATINGSYSTEM");
                if(!osName.equalsIgnoreCase("Unknown")) {
                	selectedResources.add(osName);                	
                }
			}
			selectedResources = SortUtil.sortArrayList(selectedResources);
		}
		catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return selectedResources;
	}
	
	
	public static void systemAudit(String type, String reason){
		MSPUtil.systemAudit(type, reason, null);
	}
	
	/**
	 * Writes one Ptrx_SystemAudit row stamped with the current time. An empty build number is
	 * filled from the database value first and then from PMPUtils. Failures are logged at FINEST
	 * only.
	 */
	public static void systemAudit(String type, String reason, String buildNumber){
		try {
			if (null == buildNumber || "".equals(buildNumber)) {
				buildNumber = PersistenceHandler.getProductBuildNumber();
				if (null == buildNumber || "".equals(buildNumber)) {
					buildNumber = PMPUtils.getProductBuildNumber();
				}
			}
			Long time=System.currentTimeMillis();
			DataObject sysAuditDo = PersistenceHandler.getNewDO();
			Row sysAuditRow = new Row("Ptrx_SystemAudit");
			sysAuditRow.set("TIME", new Timestamp(time));
			sysAuditRow.set("OPERATIONTYPE", type);
			sysAuditRow.set("REASON", reason);
			sysAuditRow.set("VERSION",buildNumber);
			sysAuditDo.addRow(sysAuditRow);	
			PasstrixliteUtil.getROPersistenceBean().update(sysAuditDo);
		}
		catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
		}	
	}
	
	
	/**
	 * Only the exact string true turns the filter on. TRUE or an unset key give false.
	 */
	public static boolean isResourceTypeFilterEnabled() {
		boolean isResourceTypeFilter = false;
		String isResourceTypeFilterStr = PMPUtils.getConfiguration("ISRESOURCETYPEFILTER");
		if (isValid(isResourceTypeFilterStr)) {
			if (isResourceTypeFilterStr.equals("true")) {
				isResourceTypeFilter = true;
			}
		}
		return isResourceTypeFilter;
	}

	/**
	 * Reads ISROLEFILTER under the same exact-match rule.
	 */
	public static boolean isRoleFilterEnabled() {
		boolean isResourceTypeFilter = false;
		String isResourceTypeFilterStr = PMPUtils.getConfiguration("ISROLEFILTER");
		if (isValid(isResourceTypeFilterStr)) {
			if (isResourceTypeFilterStr.equals("true")) {
				isResourceTypeFilter = true;
			}
		}
		return isResourceTypeFilter;
	}
	
	public static ArrayList getOsTypesAddEditResource() {
		return getOsTypesAddEditResource(null);
	}
	
	/**
	 * With the resource-type filter on, returns the selected types and adds existResOsType,
	 * re-sorting, when it is valid and missing. The list therefore still contains the current type
	 * of a resource whose type is not selected. With the filter off it returns every OS value, and
	 * errors return null.
	 */
	public static ArrayList getOsTypesAddEditResource(String existResOsType) {
		ArrayList resTypesList = null;
		
		try {
			boolean isResourceTypeFilter = isResourceTypeFilterEnabled();
				if(isResourceTypeFilter) {
					resTypesList = MSPUtil.getSelectiveResourceTypesArrayList(true);
					if (isValid(existResOsType) && !resTypesList.contains(existResOsType)) {
						resTypesList.add(existResOsType);
						resTypesList = SortUtil.sortArrayList(resTypesList);
					}
				}
				else {
					resTypesList = PersistenceHandler.getOsValues();
				}
		}
		catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}

		return resTypesList;
	}
	
	/**
	 * Stores true or false under confKey, updating CONFVALUE of an existing row or inserting a new
	 * row owned by user 1. Errors are logged at FINEST and not rethrown.
	 */
	public static void addUpdateConfigValue(String confKey, boolean value, String desc) throws Exception {
		String confValue = (value ? "true" : "false") ;		
		try {
			List confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
			
			// Organization specific keys are stored with the org id as suffix
			if(isMSPEnabled && (confKeysList.contains(confKey))) {
				boolean isOrgAdmin = MSPUtil.isMSPOrgInThread();
				if(!isOrgAdmin) {
					// Example: key X set from organization 5 is stored as X_5, while the MSP
					// organization keeps the bare key.
					String orgId = MSPUtil.getOrgIdFromThreadLocal();
					confKey = confKey + "_"+orgId;
				}
			
			}
			Column column = new Column("Ptrx_Configuration", "CONFKEY");
			Criteria crit = new Criteria(column,confKey,0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
			if(dataObj.containsTable("Ptrx_Configuration"))
			{
				UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
				Criteria crit1 = new Criteria(column,confKey,0);
				query.setCriteria(crit1);
				query.setUpdateColumn("CONFVALUE", confValue);
				PersistenceHandler.persistence.update(query);
			}
			else
			{
				DataObject dobj = PersistenceHandler.getNewDO();
				Row actionRow = new Row("Ptrx_Configuration");
				actionRow.set("USERID", "1");
				actionRow.set("CONFKEY",confKey);
				actionRow.set("CONFVALUE",confValue);
				actionRow.set("CONFMESSAGE",desc);
				dobj.addRow(actionRow);
				PersistenceHandler.persistence.update(dobj);
			}
		} catch(Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}
	
	/**
	 * Tries each comma-separated name in order and returns the first one whose port accepts a
	 * connection. If none does, it returns the last name tried, so "a, b" with both down gives
	 * "b".
	 */
	public static String getValidDevice(String machineNames, String port) {
		String validDevice = machineNames;
		StringTokenizer tokenIzer = new StringTokenizer(machineNames, ",", false);
		while(tokenIzer.hasMoreTokens()) {
			validDevice = tokenIzer.nextToken().trim();
			boolean isValidDevice = isDevicePortAvailable(validDevice, port);
			if(isValidDevice) {
				return validDevice;
			}
		}
		return validDevice;
	}
	
	/**
	 * Opens a TCP socket with the platform default connect timeout and closes it at once. A bad
	 * port string, an unknown host or a refused connection all give false.
	 */
	public static boolean isDevicePortAvailable(String machineName, String port) {
		boolean isDevicePortAvailable = false;
		Socket sock = null;
		try {
			int portNo = Integer.parseInt(port);
			log.log(Level.FINEST, "Going to connect the device {0} in the port {1}", new Object[] {machineName, port});
			sock = new Socket(InetAddress.getByName(machineName), portNo);
			log.log(Level.FINEST, "Successfully connected to the device {0} in the port {1}", new Object[] {machineName, port});
			isDevicePortAvailable = true;
		}
		catch(Exception ex) {
			log.log(Level.INFO, "Error connecting the device : "+machineName, ex.getMessage());
			log.log(Level.FINEST, "Exception trace : {0}", ex);
		}
		finally {
			try {
				if( sock != null) {
					sock.close();
				}
			} catch (IOException e) {
				log.log(Level.FINEST, "Exception while closing socket : {0}", e);
			}
		}
		return isDevicePortAvailable;		
	}
	
	public static void addUpdateMSPConfigValue(String confKey, boolean value, String desc, Long loginUserId) {
		String confValue= value ? "true" : "false";
		addUpdateMSPConfigValue(confKey, confValue, desc, loginUserId);
	}
	
	/**
	 * Upserts one Ptrx_MSPConfiguration row by key. CONFVALUE is updated if the key exists;
	 * otherwise a row is added with USERID set to loginUserId, or 1 when it is null. Errors are
	 * logged at FINEST.
	 */
	public static void addUpdateMSPConfigValue(String confKey, String confValue, String desc, Long loginUserId)
	{
	    try
	    {
	        String userId = MSPUtil.isValid(loginUserId) ? String.valueOf(loginUserId) : "1";
	        
	        Column column = new Column("Ptrx_MSPConfiguration", "CONFKEY");
	        Criteria crit = new Criteria(column, confKey, 0);
	        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MSPConfiguration",crit);
	        
	        if(dataObj.containsTable("Ptrx_MSPConfiguration")) {
	        	UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MSPConfiguration");
	        	Criteria crit1 = new Criteria(column, confKey, 0);
	        	query.setCriteria(crit1);
	        	query.setUpdateColumn("CONFVALUE", confValue);
	        	PersistenceHandler.persistence.update(query);
	        }
	        else {
	        	DataObject dobj = PersistenceHandler.getNewDO();
	        	Row actionRow = new Row("Ptrx_MSPConfiguration");
		        		        
	        	actionRow.set("USERID", userId);
		        actionRow.set("CONFKEY",confKey);
		        actionRow.set("CONFVALUE",confValue);
		        actionRow.set("CONFMESSAGE",desc);
		        
		        dobj.addRow(actionRow);
		        PersistenceHandler.persistence.update(dobj);
	        }
	    } 
	    catch(Exception e)
	    { log.log(Level.FINEST,e.getMessage(),e);}  	    
	}

	
	
	/**
	 * True only when the stored CONFVALUE is exactly true. A missing row, another value or an
	 * error give false.
	 */
	public static boolean getMSPConfiguration(String confKey)
	{
		boolean isSettingEnabled = false;
		try
		{
			Column column = new Column("Ptrx_MSPConfiguration", "CONFKEY");
	        Criteria crit = new Criteria(column, confKey, 0);
	        DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_MSPConfiguration",crit);
	        String key = (String)dataObj.getValue("Ptrx_MSPConfiguration", "CONFVALUE", (Criteria)null);
	        if(MSPUtil.isValid(key) && key.equals("true")) {
	        	isSettingEnabled = true;
	        }			
		} catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(),e);
		}
		
		return isSettingEnabled;
	}
	
	/**
	 * Returns the stored value, or OVERWRITE when the row is missing or empty, and the empty
	 * string if the lookup throws.
	 */
	public static String getMSPConfigurationValue(String confKey)
	{
		String isSettingEnabled = "";
		try
		{
			Column column = new Column("Ptrx_MSPConfiguration", "CONFKEY");
	        Criteria crit = new Criteria(column, confKey, 0);
	        DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_MSPConfiguration",crit);
	        String key = (String)dataObj.getValue("Ptrx_MSPConfiguration", "CONFVALUE", (Criteria)null);
	        if(MSPUtil.isValid(key)) {
	        	isSettingEnabled = key;
	        }
	        else {
	        	isSettingEnabled = "OVERWRITE";
	        }
	        
		} catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(),e);
		}
		
		return isSettingEnabled;
	}
	
   public static void mapUserToGroup(Long userId, Long userGroupId) {
		mapUserToGroup(userId, userGroupId, false);
	}
   
   /**
    * Defaults to no IP override and client type 1.
    */
   public static void mapUserToGroup(Long userId, Long userGroupId, boolean mspUsersOnly) {
	   mapUserToGroup(userId, userGroupId, mspUsersOnly, null, 1);
   }
   
    /**
     * Adds userId to userGroupId unless the user is already a member, then writes an audit and
     * runs the organization post-processing. With mspUsersOnly, the user must manage the
     * organization that owns the group id, which is found from the id's range. Null ids do
     * nothing, and errors are logged at FINEST.
     */
    public static void mapUserToGroup(Long userId, Long userGroupId, boolean mspUsersOnly, String ipAddress, int clientType) {
        if(userGroupId != null && userId != null) {
            try {
            	Long clientOrgId = MSPUtil.getOrgIdForGivenId(userGroupId);
            	boolean isManagingClientOrg = mspUsersOnly ? OrganizationUtil.isUserManagingOrg(userId, clientOrgId) : true;
            	if(isManagingClientOrg) {
            		Criteria criteria = new Criteria( new Column( "Ptrx_UserGroupMembers", "USERID" ), userId, 0);
            		criteria = criteria.and( new Criteria( new Column( "Ptrx_UserGroupMembers", "USERGROUPID" ), userGroupId, 0 ) );
            		DataObject userGroupDo = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", criteria);
            		// The membership check keeps out duplicate rows and repeated audits.
            		if( !userGroupDo.containsTable("Ptrx_UserGroupMembers") ) {
            			DataObject dObj = PersistenceHandler.getNewDO();
            			Row usrGrpMemRow = new Row("Ptrx_UserGroupMembers");

            			usrGrpMemRow.set("USERGROUPID", userGroupId);
            			usrGrpMemRow.set("USERID", userId);

            			dObj.addRow(usrGrpMemRow);
            			PersistenceHandler.update(dObj);
            			//Audit begins
            			
            			String groupName = PersistenceHandler.getUserGroupName(userGroupId);
            			// The audit actor defaults to System at localhost. With credentials it
            			// becomes the login user and remote host, and an unknown host is replaced
            			// by the ipAddress argument when one was passed.
            			String loginUser = "System";
            			String passedIpAddress = ipAddress;
            			ipAddress="localhost";
            			if(PasstrixliteUtil.isCredentialAvailable()){
            				loginUser = PasstrixliteUtil.getLoginName();
            				//Adding remote host info in the audit table
            				ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());	 	
            					if("unknown".equalsIgnoreCase(ipAddress) && passedIpAddress != null) {
            						ipAddress = passedIpAddress;
            					}
            			}

            			String userName = PMPUtils.getUserName(userId);
            			String userGroupAuditName = groupName+" ("+I18NUtil.getMsg("java.ReportUtil.Group_Name")+")";
            			String reason = I18NUtil.getMsg("java.usergroup.user_added_to_group", new String[]{userName, groupName});
            			
            			// The audit goes to the audit table of the thread's organization.
            			String auditTableName = getAuditTableName();
            			PersistenceHandler.userAudit(userGroupAuditName, loginUser, ipAddress, AuditConstants.userGroupModified, reason, null, auditTableName, clientType);
            			OrganizationUtil.doPostProcessingForNewUserGroupOrgAccess(clientOrgId, userGroupId, userId);
            		}
            	}
            }
            catch (Exception e) {
                log.log(Level.FINEST,e.getMessage(),e);
            }
        }
    }
    
    /**
     * Keeps only the first value of each request parameter, and a null value array becomes the
     * empty string. Null or empty input yields an empty map.
     */
    public static HashMap<String, String> getParametersString( Map<String, String[]> mapParametersArray )
    {
        HashMap<String, String> mapParametersString = new HashMap<String, String>();
        
        if ( mapParametersArray != null && mapParametersArray.size() > 0 )
        {
            String key = null, value;
            String[] valuesArray = null;
            // The put runs in the loop's update clause, after key and value have been set in the
            // body.
            for ( Iterator iterator = mapParametersArray.keySet().iterator(); iterator.hasNext(); mapParametersString.put( key, value ) )
            {
                key = (String) iterator.next();
                valuesArray = mapParametersArray.get( key );
                value = ( valuesArray != null ) ? valuesArray[0] : "";
            }
        }
        
        return mapParametersString;
    }
    
    /**
     * Flattens the request parameters before saving.
     */
    public static void updateUserGroupSettings( HttpServletRequest request, boolean isAjax ) 
    {
    	HashMap<String, String> mapParameters = new HashMap<String, String>();
        mapParameters = getParametersString( request.getParameterMap() );
        
        updateUserGroupSettings( mapParameters, isAjax );
    }
    
    /**
     * Saves fourteen per-group settings for the group named by groupName, each with its own
     * localized audit message. An unknown group saves nothing. When the call is AJAX, MSP mode is
     * on and the MSP organization is in the thread, the same parameters are passed to
     * MSPReplicator. Errors are printed and logged.
     */
    public static void updateUserGroupSettings( HashMap<String, String> mapParameters, boolean isAjax ) 
    {
        try
        {
            String groupName = mapParameters.get("groupName");
        	String exportPersonalPass = mapParameters.get("exportPersonalPass");
            String personalTab = mapParameters.get("personalTab");
            String passRetForAutoLogon = mapParameters.get("passRetForAutoLogon");
            String isCriteriaAdmin = mapParameters.get("isCriteriaAdmin");
            String retrievalReason = mapParameters.get("retrievalReason");
            String retrievalHelpDesk = mapParameters.get("retrievalHelpDesk");
            String noRetrievalHelpDesk = mapParameters.get("noRetrievalHelpDesk");
            String isMobileOfflineAllowed = mapParameters.get("isOfflineMobileAllowed");
            String isMobileOpenConnAllowed = mapParameters.get("isMobileOpenConnAllowed");
            String isMobileFingerPrintAuthAllowed = mapParameters.get("isMobileFingerPrintAuthAllowed");
            String isMobileAutoFillAllowed = mapParameters.get("isMobileAutoFillAllowed");
            String isMobileAutoLogonAllowed = mapParameters.get("isMobileAutoLogonAllowed");
            String isPreventAddAccount = mapParameters.get("isPreventAddAccount");
            String allowAutologonForAllResTypes = mapParameters.get("allowAutologonForAllResTypes");
            
            String exportPersonalPassMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Export_Personal_Password");            
            String personalTabMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Manage_Personal_Password");            
            String passRetForAutoLogonMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Manage_Password_Retrievel");            
            String criteriaGroupMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Criteria_Group_Share_Permission");            
            String retrievalReasonMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Password_Retrival_Reason_Enforcement");
            String retrievalHelpDeskMess = I18NUserUtil.getMsg("jsp.admin.users.usergroups.UserSetting.Password_Retrival_Valid_HelpDeskID_Enforcement");
            String noRetrievalHelpDeskMess = I18NUserUtil.getMsg("pmp.config.HelpDeskValidOrInvalidID_for_password_retrieval");
            String mobileOfflineAccessMessage = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.Mobile_Offline_Access");
            String mobOpenConnAccessMessage = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.Mobile_OpenConnection_Access");
            String mobileFingerPrintAuthMess = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.mobFingerPrintAuthAllowed");
            String mobileAutoFillMess = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.mobAutoFillAllowed");
            String mobileAutoLogonMess = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.mobAutoLogonAllowed");
            String preventExtAddAccountMess = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.preventExtAddAccount");
            String allowAutologonForAllResTypesMsg = I18NUserUtil.getMsg("jsp.admin.GeneralSetting.Autologon_For_All_Resource_Types");
            
            // Every setting is keyed by the group id resolved from the name.
            Long groupID = PersistenceHandler.getUserGroupId(groupName);
            if (groupID != null)
            {
	        	PMPUtils.UserGroupSetting("EXPORTPERSONALPASSWORD", exportPersonalPass, groupID, groupName, exportPersonalPassMess);
	            PMPUtils.UserGroupSetting("PERSONALTAB", personalTab, groupID, groupName,personalTabMess);
	            PMPUtils.UserGroupSetting("PASSRETRIVEDFORAUTOLOGON", passRetForAutoLogon, groupID, groupName,passRetForAutoLogonMess);
	            PMPUtils.UserGroupSetting("CRITERIAADMIN", isCriteriaAdmin, groupID, groupName,criteriaGroupMess);
	            PMPUtils.UserGroupSetting("RETRIEVALREASON", retrievalReason, groupID, groupName,retrievalReasonMess);            
	            PMPUtils.UserGroupSetting("RETRIEVALHELPDESK", retrievalHelpDesk, groupID, groupName,retrievalHelpDeskMess);
	            PMPUtils.UserGroupSetting("NORETRIEVALHELPDESK", noRetrievalHelpDesk, groupID, groupName,noRetrievalHelpDeskMess);
	            PMPUtils.UserGroupSetting("MOBILEOFFLINEACCESS",isMobileOfflineAllowed, groupID, groupName,mobileOfflineAccessMessage);
	            PMPUtils.UserGroupSetting("MOBILEOPENCONNECTIONACCESS",isMobileOpenConnAllowed, groupID, groupName,mobOpenConnAccessMessage);
	            PMPUtils.UserGroupSetting("MOBILEFINGERPRINTAUTHACCESS",isMobileFingerPrintAuthAllowed, groupID, groupName,mobileFingerPrintAuthMess);
	            PMPUtils.UserGroupSetting("MOBILEAUTOFILLACCESS",isMobileAutoFillAllowed, groupID, groupName,mobileAutoFillMess);
	            PMPUtils.UserGroupSetting("MOBILEAUTOLOGONACCESS",isMobileAutoLogonAllowed, groupID, groupName,mobileAutoLogonMess);
	            PMPUtils.UserGroupSetting("PREVENT_EXTENSION_ADD_ACCOUNT",isPreventAddAccount, groupID, groupName,preventExtAddAccountMess);
	            PMPUtils.UserGroupSetting("AUTOLOGON_URL_CONF_RESTYPES",allowAutologonForAllResTypes, groupID, groupName,allowAutologonForAllResTypesMsg);
            }
            
            // Replication runs after the local save, whether or not the group was found.
            if (isAjax && isMSPEnabled && MSPUtil.isMSPOrgInThread())
            {
                MSPReplicator.getInstance().updateUserGroupSettings( mapParameters );
            }
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }
	
	/**
	 * Returns the GROUPID of the first group with this name owned by userId, or null.
	 */
	public static Long getResourceGroupId(String resourceGroupName, Long userId) throws Exception
	{
	    Long groupId = null;
	    
	    Criteria criteria = new Criteria( new Column( "Ptrx_ResourceGroup", "GROUPNAME" ), resourceGroupName, 0 );
	    criteria = criteria.and( new Criteria( new Column( "Ptrx_ResourceGroup", "USERID" ), userId, 0 ) );
	    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
	    if( dataObj.containsTable("Ptrx_ResourceGroup") )
	    {
	        Row row = dataObj.getFirstRow("Ptrx_ResourceGroup");
	        groupId =(Long)row.get("GROUPID");
	    }
	    
	    return groupId;
	}
	
	/**
	 * Name-only lookup: if groups of several users share this name, the first row found is used.
	 */
	public static Long getResourceGroupId(String resourceGroupName) throws Exception
	{
	    Long groupId = null;
	    
	    Criteria criteria = new Criteria( new Column( "Ptrx_ResourceGroup", "GROUPNAME" ), resourceGroupName, 0 );
	    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
	    if( dataObj.containsTable("Ptrx_ResourceGroup") )
	    {
	        Row row = dataObj.getFirstRow("Ptrx_ResourceGroup");
	        groupId =(Long)row.get("GROUPID");
	    }
	    
	    return groupId;
	}
	
	/**
	 * Parses each id string and returns the names in the same order. A non-numeric id throws to
	 * the caller.
	 */
	public static ArrayList<String> getResGroupNames(ArrayList<String> groupIds)
	{
	    ArrayList<String> resourceGroupNames = new ArrayList<String>();
	    
        int gIdSize = groupIds.size();
        if (gIdSize > 0) 
        {
            for( int i=0; i < groupIds.size(); i++ ){
                Long grpId = new Long(groupIds.get(i));
                String groupName = PMPUtils.getGroupName(grpId);
                resourceGroupNames.add(groupName);
            }
        }
	    
	    return resourceGroupNames;
	}
	
	/**
	 * Resolves each name without an owner filter and keeps, as strings, only the ids in the user's
	 * manageable groups. An error stops the loop and returns the ids found so far.
	 */
	public static ArrayList<String> getResGroupIds(ArrayList<String> groupNames, Long userId)
	{
        ArrayList<String> resourceGroupIds = new ArrayList<String>();
        try
        {
            ArrayList manGroupIds = NestedGroupUtils.getManageGroupIds(userId);
            int gIdSize = groupNames.size();
            if (gIdSize > 0) 
            {
                for (int i=0; i < gIdSize; i++) {
                    Long grpId = getResourceGroupId(groupNames.get(i));                    
                    if (manGroupIds.contains(grpId)){
                        resourceGroupIds.add(grpId.toString());
                    }
                }
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return resourceGroupIds;
	}
	
	/**
	 * Null input returns null; otherwise the ids come back in name order.
	 */
	public static Long[] getUserGroupIdsArray( ArrayList<String> userGroupNames )
	{
		Long[] userGroupIds = null;
		
		if( userGroupNames != null )
		{
			String[] userGrpNamesArray = userGroupNames.toArray(new String[0]);
			ArrayList<Long> userGroupIdsList = getUserGroupIds(userGrpNamesArray);
			userGroupIds = userGroupIdsList.toArray( new Long[0] );
		}		
		
		return userGroupIds;
	}

	/**
	 * The result has one slot per name. If a lookup throws, the remaining slots stay null.
	 */
	public static String[] getUserGroupIds(ArrayList<String> groupNames)
	{
		int grpSize = groupNames.size();
		String[] userGroupIds =new String[grpSize];
        try
        {
    		if (grpSize > 0)
    		{
    			for (int i = 0; i < grpSize; i++)
    			{
    				Long userGroupId = PersistenceHandler.getUserGroupId(groupNames.get(i));
    				userGroupIds[i] = userGroupId.toString();			            		
    			}
    		}
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
		return userGroupIds;
	}
	
	/**
	 * Adds whatever the lookup returns for each name, in order. An error stops the loop and keeps
	 * the earlier ids.
	 */
	public static ArrayList<Long> getUserGroupIds(String[] userGroupNames)
	{
	    ArrayList<Long> userGroupIds = new ArrayList<Long>();
        try
        {
	        if( userGroupNames != null )
	        {
    			List<String> addList = Arrays.asList(userGroupNames);
    			Long userGroupId = null;
    			for(String userGroupName : addList)
    			{
    				userGroupId = PersistenceHandler.getUserGroupId(userGroupName);
    	            userGroupIds.add(userGroupId);
    			}
	        }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
            log.log(Level.INFO,ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
        }
	    return userGroupIds;
	}
	
	/**
	 * Parses each id and adds its group name. A parse or lookup error ends the list early.
	 */
	public static ArrayList<String> getUserGroupNames(String[] userGroupIds)
	{
	    ArrayList<String> userGroupNamesList = new ArrayList<String>();
        try
        {
        	if( userGroupIds != null )
	        {
    			List<String> addList = Arrays.asList(userGroupIds);
    			String userGroupName = null;
    			for(String grId : addList)
    			{
    				userGroupName = PersistenceHandler.getUserGroupName(Long.parseLong(grId));
    				userGroupNamesList.add(userGroupName);
    			}
	        }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
            log.log(Level.INFO,ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
        }
	    return userGroupNamesList;
	}
	
	/**
	 * Same as the String overload, without parsing.
	 */
	public static ArrayList<String> getUserGroupNames(Long[] userGroupIds)
	{
	    ArrayList<String> userGroupNames = new ArrayList<String>();
        try
        {
        	if( userGroupIds != null )
	        {
    			List<Long> usrGrpIdList = Arrays.asList(userGroupIds);
    			String userGroupName = null;
    			for(Long grId : usrGrpIdList)
    			{
    				userGroupName = PersistenceHandler.getUserGroupName(grId);
    				userGroupNames.add(userGroupName);
    			}
	        }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
            log.log(Level.INFO,ex.getMessage());
            log.log(Level.FINEST,ex.getMessage(),ex);
        }
	    return userGroupNames;
	}

	/**
	 * Compares each stored replication flag with the matching request parameter, where a missing
	 * parameter reads as false. For each flag that changed, it stores the new value and writes an
	 * enable or disable audit, and some changes also replicate data to all client organizations.
	 * Any exception switches the returned message to the failure text, and flags stored before it
	 * stay stored.
	 */
	public static String updateClientOrgReplicationSettings(
			HttpServletRequest request) throws Exception {

		String msg = I18NUserUtil
				.getMsg("java.admin.ClientReplication_Setting_Success_Message");
		try {
			/* Get old values from DB - begin */
			boolean oldUg = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_USERGROUP.value);
			boolean oldUgSet = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_USERGROUP_SETTINGS.value);
			boolean oldRg = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_RESOURCEGROUP.value);
			boolean oldUgRgShare = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_RESOURCEGROUP_SHARE.value);
			boolean oldAddnlFieldSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_ADDITIONAL_FIELDS.value);
			boolean oldRoleSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_ROLE.value);
			boolean oldResourceTypeSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_RESOURCETYPE.value);
			boolean oldPasswdResetListenerSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_PASSWORD_RESET_LISTENER.value);
			boolean oldDBAttrSettings = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_RESOURCETYPE_DBATTR.value);
			boolean oldPasswordPolicySync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_PASSWORDPOLICY.value);
			boolean oldPasswordPolicyDefaultSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_PASSWORDPOLICY_DEFAULT.value);
			boolean oldAuditPurgeSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_AUDIT_PURGE_SETTINGS.value);
			boolean oldAuditOperationTypeSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_AUDIT_OPERATIONTYPE_SETTINGS.value);
			boolean oldSessionRecStorageReplSetting = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_SESSION_REC_STORAGE.value);
			/* Get old values from DB - end */

			boolean ugReplSetting = Boolean
					.valueOf(request.getParameter("UG"));
			boolean ugSetReplSetting = Boolean.valueOf(request
					.getParameter("UGS"));
			boolean rgReplSetting = Boolean
					.valueOf(request.getParameter("RG"));
			boolean ugrgShareReplSetting = Boolean.valueOf(request
					.getParameter("RGUGSHARE"));
			boolean isAddnlFieldSync = Boolean.valueOf(request
					.getParameter("ADDNLFIELDS"));
			boolean roleSync = Boolean.valueOf(request.getParameter("ROLE"));
			boolean resourceTypeSync = Boolean.valueOf(request
					.getParameter("RESOURCETYPE"));
			boolean passwdResetListenerSync = Boolean.valueOf(request
					.getParameter("LISTENER"));
			boolean dbAttrSettings = Boolean.valueOf(request
					.getParameter("DBATTRIBUTE"));
			boolean passwordPolicySync = Boolean.valueOf(request
					.getParameter("PASSWORDPOLICY"));
			boolean passwordPolicyDefaultSync = Boolean.valueOf(request
					.getParameter("PASSWORDPOLICY_DEFAULT"));
			boolean auditOperationTypeSync = Boolean.valueOf(request
					.getParameter("AUDIT"));
			boolean auditPurgeSync = Boolean.valueOf(request
					.getParameter("AUDITPURGE"));
			boolean sessRecStorageReplSetting = Boolean.valueOf(request
					.getParameter("SESSION_REC_STORAGE"));
			
			boolean oldWinLocAccLoginRestriction = MSPUtil.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_WIN_LOC_ACC_LOGIN_RESTRICTION.value);
			boolean winLocAccLoginRestriction = Boolean.valueOf(request
					.getParameter("WIN_LOC_ACC_LOGIN_RESTRICTION"));

			String userName = PasstrixliteUtil.getUserName(request);
			Long loginUserId = PersistenceHandler.getUserId(request);
			String ipaddress = ClientUtil.getRemoteHost(request);

			String ugRepAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_UG_Disabled");
			String ugSetRepAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_UGSETTING_Disabled");
			String rgRepAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_RG_Disabled");
			String rgugShareRepAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_UGRGSHARE_Disabled");
			String addnlFieldsAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Additional_Fields_Sync_Disabled");
			String roleAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Role_Sync_Disabled");
			String resourceTypeReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_ResourceType_Sync_Disabled");
			String listenerReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Listener_Sync_Disabled");
			String dbAttrSettingReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_DBAttributes_Sync_Disabled");
			String passwordpolicyReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_PasswordPolicy_Sync_Disabled");
			String passwordpolicyDefaultReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_PasswordPolicy_Default_Sync_Disabled");
			String auditPurgeReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_AuditPurge_Sync_Disabled");
			String auditOperationTypeReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_AuditOperationType_Sync_Disabled");
			String sessRecStorageReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Session_Rec_Storage_Sync_Disabled");
			String winLocAccLoginRestrictionReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_WinLocAccLoginRestriction_Sync_Disabled");
			
			/* Add/Update new values to DB - begin */
			if (oldUg != ugReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_USERGROUP.value,
						ugReplSetting, "", loginUserId);
				// The disabled message is the default reason and is replaced only when the new
				// value is true. The same pattern repeats for each flag below.
				ugRepAuditReason = ugReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Setting_UG_Enabled")
						: ugRepAuditReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								ugRepAuditReason);
			}
			if (oldUgSet != ugSetReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_USERGROUP_SETTINGS.value,
						ugSetReplSetting, "", loginUserId);
				ugSetRepAuditReason = ugSetReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Setting_UGSETTING_Enabled")
						: ugSetRepAuditReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								ugSetRepAuditReason);
			}
			if (oldRg != rgReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_RESOURCEGROUP.value,
						rgReplSetting, "", loginUserId);
				rgRepAuditReason = rgReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Setting_RG_Enabled")
						: rgRepAuditReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								rgRepAuditReason);
			}
			if (oldUgRgShare != ugrgShareReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_RESOURCEGROUP_SHARE.value,
						ugrgShareReplSetting, "", loginUserId);
				rgugShareRepAuditReason = ugrgShareReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Setting_UGRGSHARE_Enabled")
						: rgugShareRepAuditReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								rgugShareRepAuditReason);
			}
			if (oldAddnlFieldSync != isAddnlFieldSync) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_ADDITIONAL_FIELDS.value,
						isAddnlFieldSync, "", loginUserId);
				addnlFieldsAuditReason = isAddnlFieldSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Additional_Fields_Sync_Enabled")
						: addnlFieldsAuditReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								addnlFieldsAuditReason);
			}

			// Role sync is handled only when the edition supports role customization. While it is
			// on, the conflict mode is saved on every call, and any value other than OVERWRITE is
			// saved as RENAME. Turning it on starts a global role sync.
			if(Roles.FeatureRole.get("RoleCustomization").isEditionSupported()) {
				if (roleSync) {
					String conflict = request
							.getParameter(MSPConstants.ReplicationConstants.REPLICATE_ROLE_CONFLICT.value);
					if (!"OVERWRITE".equals(conflict)) {
						conflict = "RENAME";
					}
					MSPUtil.addUpdateMSPConfigValue(
							"REPLICATE_ROLE_CONFLICT",
							conflict, "", loginUserId);
				}
				if (oldRoleSync != roleSync) {
					MSPUtil.addUpdateMSPConfigValue(
							MSPConstants.ReplicationConstants.REPLICATE_ROLE.value,
							roleSync, "", loginUserId);
					roleAuditReason = roleSync ? I18NUserUtil
							.getMsg("java.admin.ClientReplication_Role_Sync_Enabled")
							: roleAuditReason;
					PersistenceHandler
							.userAudit(
									I18NUserUtil
											.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
									userName,
									ipaddress,
									AuditConstants.mspClientReplicationConfigured,
									roleAuditReason);
					if (roleSync) {
						RoleUtil.startGlobalRoleSync();
					}
				}
			}
			// A change in either direction replicates resource types to all client organizations.
			if (oldResourceTypeSync != resourceTypeSync) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_RESOURCETYPE.value,
						resourceTypeSync, "", loginUserId);
				resourceTypeReason = resourceTypeSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_ResourceType_Sync_Enabled")
						: resourceTypeReason;
				ResourceTypeUtil.Replication
						.replicateResuorceTypesToAllClientOrgs();
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								resourceTypeReason);
			}
			// Listener and DB-attribute flags are stored only while resource-type sync is on. With
			// it off, their request values are ignored.
			if (resourceTypeSync) {
				if (oldPasswdResetListenerSync != passwdResetListenerSync) {
					MSPUtil.addUpdateMSPConfigValue(
							MSPConstants.ReplicationConstants.REPLICATE_PASSWORD_RESET_LISTENER.value,
							passwdResetListenerSync, "", loginUserId);
					listenerReason = passwdResetListenerSync ? I18NUserUtil
							.getMsg("java.admin.ClientReplication_Listener_Sync_Enabled")
							: listenerReason;
					ListenerUtil.replicateListenersToAllClientOrgs();
					PersistenceHandler
							.userAudit(
									I18NUserUtil
											.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
									userName,
									ipaddress,
									AuditConstants.mspClientReplicationConfigured,
									listenerReason);
				}
				if (oldDBAttrSettings != dbAttrSettings) {
					MSPUtil.addUpdateMSPConfigValue(
							MSPConstants.ReplicationConstants.REPLICATE_RESOURCETYPE_DBATTR.value,
							dbAttrSettings, "", loginUserId);
					dbAttrSettingReason = dbAttrSettings ? I18NUserUtil
							.getMsg("java.admin.ClientReplication_DBAttributes_Sync_Enabled")
							: dbAttrSettingReason;
					// DB attribute configuration is replicated only when the flag turns on.
					if (dbAttrSettings) {
						ReplicationUtil.DBAttributeReplication
								.replicateDBConfToAllClientOrgs();
					}
					PersistenceHandler
							.userAudit(
									I18NUserUtil
											.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
									userName,
									ipaddress,
									AuditConstants.mspClientReplicationConfigured,
									dbAttrSettingReason);
				}
			}
			// The flags are stored when the main password-policy flag changes, or when it stays on
			// and the default flag changes; both keys are then written and audited together.
			// Example: main stays true and default goes from false to true, so both keys are
			// written and policies are replicated.
			if (oldPasswordPolicySync != passwordPolicySync
					|| ((passwordPolicySync) && (oldPasswordPolicyDefaultSync != passwordPolicyDefaultSync))) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_PASSWORDPOLICY.value,
						passwordPolicySync, "", loginUserId);
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_PASSWORDPOLICY_DEFAULT.value,
						passwordPolicyDefaultSync, "", loginUserId);
				passwordpolicyReason = passwordPolicySync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_PasswordPolicy_Sync_Enabled")
						: passwordpolicyReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								passwordpolicyReason);
				passwordpolicyDefaultReason = passwordPolicyDefaultSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_PasswordPolicy_Sync_Enabled")
						: passwordpolicyDefaultReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								passwordpolicyDefaultReason);
				if (passwordPolicySync) {
					PasswordPolicyUtil.Replication
							.replicatePasswordPoliciesToAllClientOrgs();
				}
			}
			if (oldAuditPurgeSync != auditPurgeSync) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_AUDIT_PURGE_SETTINGS.value,
						auditPurgeSync, "", loginUserId);
				auditPurgeReason = auditPurgeSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_AuditPurge_Sync_Enabled")
						: auditPurgeReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								auditPurgeReason);
				// Purge settings are replicated only when the flag turns on.
				if (auditPurgeSync) {
					AuditUtils.Replication.replicateAuditPurgeSettings();
				}
			}
			if (oldAuditOperationTypeSync != auditOperationTypeSync) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_AUDIT_OPERATIONTYPE_SETTINGS.value,
						auditOperationTypeSync, "", loginUserId);
				auditOperationTypeReason = auditOperationTypeSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_AuditOperationType_Sync_Enabled")
						: auditOperationTypeReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								auditOperationTypeReason);
			}
			if (oldSessionRecStorageReplSetting != sessRecStorageReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_SESSION_REC_STORAGE.value,
						sessRecStorageReplSetting, "", loginUserId);
				sessRecStorageReason = sessRecStorageReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Session_Rec_Storage_Sync_Enabled")
						: sessRecStorageReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								sessRecStorageReason);
			}
			if (oldWinLocAccLoginRestriction != winLocAccLoginRestriction) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_WIN_LOC_ACC_LOGIN_RESTRICTION.value,
						winLocAccLoginRestriction, "", loginUserId);
				winLocAccLoginRestrictionReason = winLocAccLoginRestriction ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_WinLocAccLoginRestriction_Sync_Enabled")
						: winLocAccLoginRestrictionReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								winLocAccLoginRestrictionReason);
			}
			
			
			/* Add/Update new values to DB - end */
		} catch (Exception e) {
			msg = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_Failure_Message");
		}

		return msg;
	}

	
	/**
	 * Parses the toString of each element as a Long. A null element or unparsable text stops the
	 * loop, and the ids parsed so far are returned.
	 */
	public static ArrayList<Long> getLongArrayListFromObjArray(Object[] objArray)
			throws Exception {
		ArrayList<Long> idLongList = new ArrayList<Long>();
		try {
			if ((objArray != null) && (objArray.length > 0)) {
				Long id = null;
				for (Object element : objArray) {
					id = new Long(element.toString());
					idLongList.add(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return idLongList;
	}

	/**
	 * Parses each string on its own, and a failure is logged at FINEST without ending the loop.
	 */
	public static ArrayList<Long> getLongArrayList(String[] idStrArray)
			throws Exception {
		ArrayList<Long> idLongList = new ArrayList<Long>();
		try {
			if ((idStrArray != null) && (idStrArray.length > 0)) {
				Long id = null;
				for (String element : idStrArray) {
					try {
						id = Long.valueOf(element);
					} catch (Exception e) {
						log.log(Level.FINEST, e.getMessage(), e);
					}
					idLongList.add(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return idLongList;
	}

    /**
     * Converts each element to its decimal string. A null element stops the loop and keeps the
     * earlier entries.
     */
    public static ArrayList<String> getStringArrayList(Long[] idLongArray) throws Exception
    {
        ArrayList<String> idStringList = new ArrayList<String>();
        try
        {
            if(idLongArray!=null && idLongArray.length > 0)
            {
                String id = null;
                for (long element : idLongArray) {
                    id = String.valueOf(element);
                    idStringList.add(id);
                }
            }
        }
        catch (Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return idStringList;
    }

    /**
     * Returns null for null or empty input, and otherwise one string per id in order.
     */
    public static String[] getStringArray(List<Long> idLongList) throws Exception
    {
        String[] idStrArray = null;
        String idStr = null;
        try
        {
            if(idLongList!=null && idLongList.size() > 0)
            {
                int count = idLongList.size();
                idStrArray = new String[count];
                for (int i = 0;i < count;i++) {
                    idStr = String.valueOf(idLongList.get(i));
                    idStrArray[i] = idStr;
                }
            }
        }
        catch (Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return idStrArray;
    }

    /**
     * Passes the users, the group and the isAssociate flag to MSPReplicator.mapUsersToGroup.
     * Errors are logged at FINEST.
     */
    public static void updateUserGroups(Long userGroupId, Long[] userIds, boolean isAssociate) {
        try {

            final Long invokedBy = PasstrixliteUtil.isCredentialAvailable() ? PasstrixliteUtil.getUserId() : 0L;
            com.adventnet.passtrix.MSPReplicator.getInstance().mapUsersToGroup(userIds, userGroupId, isAssociate);
        } catch (Exception e) {
             log.log(Level.FINEST, e.getMessage(), e);
        }
    }

       /**
        * Reads the script file named below from server.dir/scripts into a string, ending each line
        * with a newline. For each of three resource types, it stores the encrypted script in
        * Ptrx_RouterPwdReset unless that OS already has a row. Nothing happens when the file is
        * absent, and errors after reading are printed.
        */
       public static void addCiscoIOSBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"ciscoios.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

             try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Cisco IOS");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                // Cisco IOS
                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Cisco IOS");
                    // A new stream over the same text is built for each type, so each encrypt call
                    // reads the script from the start.
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                // Cisco PIX
                dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Cisco PIX");
                osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Cisco PIX");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                // Cisco Cat OS
                dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Cisco Cat OS");
                osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Cisco Cat OS");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Encrypts the script straight from a FileInputStream and stores it for one resource type if
     * that type has no reset row. It then adds a login prefix row (command a, prompt continue) if
     * the type has none. The stream is closed in finally.
     */
    public static void addHPProcurveBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"hpprocurve.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

            FileInputStream fis = new FileInputStream(fileName);
            try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "HP ProCurve");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "HP ProCurve");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(fis));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                dataObj = PersistenceHandler.getObjects("Ptrx_LoginPrefix", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_LoginPrefix"))
                {
                    Row row = new Row("Ptrx_LoginPrefix");
                    row.set("OSID", osId);
                    row.set("LOGINCOMMAND", "a");
                    row.set("LOGINPROMPT", "continue");
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if(fis != null)
                    fis.close();
            }
        }
    }

    /**
     * Same pattern as above for one resource type, encrypting the file stream; no login prefix row
     * is added.
     */
    public static void addNetScreenBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"netscreen.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

            FileInputStream fis = new FileInputStream(fileName);
            try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Juniper NetScreen ScreenOS");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Juniper NetScreen ScreenOS");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(fis));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if(fis != null)
                    fis.close();
            }
        }
    }

    /**
     * Same single-type pattern. The encrypted file stream is stored only when the type has no
     * Ptrx_RouterPwdReset row.
     */
    public static void addHPIloBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"hpilo.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

            FileInputStream fis = new FileInputStream(fileName);
            try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "HP iLO");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "HP iLO");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(fis));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                if(fis != null)
                    fis.close();
            }
        }
    }

    /**
     * Same text-based pattern as the three-type method above, here for three further resource
     * types that share one script.
     */
    public static void addALOMBeanShellScript() throws Exception
    {
         
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String fileName = home+File.separator+"scripts"+File.separator+"alom.bsh";
        java.io.File file = new java.io.File(fileName);
        if(file.exists())
        {
            FileReader fr = new FileReader(file);
            String result = "";
            String str = null;
            BufferedReader br = new BufferedReader(fr);
            str = br.readLine();
            while(str != null)
            {
                result = result + str + "\n";
                str = br.readLine();
            }

             try
            {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Oracle ALOM");
                Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                 // Oracle ALOM 
                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Oracle ALOM");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                // Oracle ILOM 
                dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Oracle ILOM");
                osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Oracle ILOM");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }

                // Oracle xscf 
                dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "Oracle XSCF");
                osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystem", "OSID");

                dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osId);
                if(!dataObj.containsTable("Ptrx_RouterPwdReset"))
                {
                    Row row = new Row("Ptrx_RouterPwdReset");
                    row.set("OSID", osId);
                    row.set("TYPE", "Oracle XSCF");
                    row.set("BSHSCRIPT",PasstrixCryptoUtil.encrypt(new ByteArrayInputStream(result.getBytes())));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds the ACCOUNT_DISCOVERY script row only when none exists and the script file is present.
     * The stored value is the encrypted file content, and both readers are closed in finally.
     */
    public static void addAccDiscoveryShellScript() throws Exception
    {
         
        FileInputStream fis = null;
        BufferedReader br = null;
        try
        {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_BeanShellScripts", "SCRIPTNAME", "ACCOUNT_DISCOVERY");

            if(!dataObj.containsTable("Ptrx_BeanShellScripts"))
            {
                String home = PasstrixliteUtil.getSystemProperty("server.dir");
                String fileName = home+File.separator+"scripts"+File.separator+"accountdiscovery.bsh";
                java.io.File file = new java.io.File(fileName);
                if(file.exists())
                {
                    FileReader fr = new FileReader(file);
                    String result = "";
                    String str = null;
                    br = new BufferedReader(fr);
                    str = br.readLine();
                    while(str != null)
                    {
                        result = result + str + "\n";
                        str = br.readLine();
                    }

                    fis = new FileInputStream(fileName);
                    Row row = new Row("Ptrx_BeanShellScripts");
                    row.set("SCRIPTNAME", "ACCOUNT_DISCOVERY");
                    row.set("SCRIPTFILE",PasstrixCryptoUtil.encrypt(fis));//No I18N
                    dataObj.addRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }
            if(br != null)
            {
                br.close();
            }
        }
    }

    /**
     * Marks a user group as replicated by inserting its id once, so repeated calls add nothing.
     * Errors are logged at FINEST.
     */
    public static void addUserGroupReplicationEntry(Long userGroupId)
    {
        try
        {
            DataObject ugRepDo = PersistenceHandler.getObjects("Ptrx_UserGroupReplicated",   "USERGROUPID",userGroupId);//No I18N
            if(!ugRepDo.containsTable("Ptrx_UserGroupReplicated"))//No I18N
            {
                Row ugRepRow = new Row("Ptrx_UserGroupReplicated");
                ugRepRow.set("USERGROUPID",userGroupId);
                ugRepDo.addRow(ugRepRow);
                PersistenceHandler.update(ugRepDo);
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

     /**
      * Same marker for resource groups, also inserted at most once.
      */
     public static void addResourceGroupReplicationEntry(Long groupId)
    {
        try
        {

            DataObject rgRepDo = PersistenceHandler.getObjects("Ptrx_ResourceGroupReplicated",   "GROUPID",groupId);//No I18N
            if(!rgRepDo.containsTable("Ptrx_ResourceGroupReplicated"))//No I18N
            {
                Row rgRepRow = new Row("Ptrx_ResourceGroupReplicated");
                rgRepRow.set("GROUPID",groupId);
                rgRepDo.addRow(rgRepRow);
                PersistenceHandler.update(rgRepDo);
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }

    }


    /**
     * True when a replication marker row exists for the group, and false on lookup errors as well.
     */
    public static boolean isReplicatedResGroup(Long groupId)
    {
        boolean isRepGroup=false;
        try
        {

            DataObject rgRepDo = PersistenceHandler.getObjects("Ptrx_ResourceGroupReplicated",   "GROUPID",groupId);//No I18N
            if(rgRepDo.containsTable("Ptrx_ResourceGroupReplicated"))//No I18N
            {
               isRepGroup = true;
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return isRepGroup;
    }

    /**
     * True when the user group has a replication marker row.
     */
    public static boolean isReplicatedUserGroup(Long userGroupId)
    {
        boolean isRepGroup=false;
        try
        {
            DataObject ugRepDo = PersistenceHandler.getObjects("Ptrx_UserGroupReplicated",   "USERGROUPID",userGroupId);//No I18N
            if(ugRepDo.containsTable("Ptrx_UserGroupReplicated"))//No I18N
            {
               isRepGroup = true;
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return isRepGroup;
    }

    /**
     * Reads all bytes still available and decodes them as UTF-8. For a ByteArrayInputStream,
     * available() is the remaining count, so one read takes everything. Any other type, or an
     * error, gives the empty string.
     */
    public static String getStringFromBIAS(Object biasObj)
    {
        String value = "";
        try
        {
            ByteArrayInputStream bias = (ByteArrayInputStream) biasObj;
            int length = bias.available();
            byte[] bytes = new byte[length];
            bias.read(bytes, 0, length);
            value = new String(bytes,StandardCharsets.UTF_8);
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
            e.printStackTrace();
        }
        return value;
    }

    public static String getStringForSCharColumn(Object scharColObj)
    {
        return getStringForSCharColumn(scharColObj, null, null);
    }

    /**
     * Turns a character column value into text. Strings are returned as they are, byte streams and
     * byte arrays are decoded as UTF-8, and jTDS CLOBs are read whole when
     * PersistenceHandler.isMSSQL is set. Errors are logged and printed and give the empty string.
     */
    public static String getStringForSCharColumn(Object scharColObj, Long id, String name)
    {
        String strValue = "";
        try
        {
            if(scharColObj instanceof String)
            {
                strValue = (String) scharColObj;
            }
            else if(scharColObj instanceof ByteArrayInputStream)
            {
                byte[] bar = PasstrixCryptoUtil.safeToByteArray( (ByteArrayInputStream) scharColObj, 4111111L);
                strValue = new String(bar,StandardCharsets.UTF_8);
            }
            else if (scharColObj instanceof byte[])
            {
            	byte[] bar = (byte[]) scharColObj;
                strValue = new String(bar,StandardCharsets.UTF_8);
            }            
            else if(PersistenceHandler.isMSSQL && scharColObj instanceof net.sourceforge.jtds.jdbc.ClobImpl)
            {
                net.sourceforge.jtds.jdbc.ClobImpl clob = (net.sourceforge.jtds.jdbc.ClobImpl) scharColObj;
                // CLOB positions start at 1, so this call takes the whole text.
                strValue =  clob.getSubString(new Long(1),new Long(clob.length()).intValue());
            }
            else
            {
                String strValueTemp = scharColObj.toString();
            }

            // Fall back to the stored name when the column value is empty
            if( (!isValid(strValue)) && id != null && name != null)
            {
                // RESOURCEID falls back to the resource name and ACCOUNTID to the account name.
                // Any other name leaves the value empty.
                if(name.equals("RESOURCEID"))
                {
                    strValue = PersistenceHandler.getResourceName(id);
                }
                else if(name.equals("ACCOUNTID"))
                {
                    strValue = PMPUtils.getAccountName(id);
                }
               
            }
        }
        catch(Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
            e.printStackTrace();
        }
        return strValue;
    }

    public static String getTodaysMonthDateYear() 
    {
        // The pattern gives the month abbreviation, day and year joined by underscores, using the
        // default locale and time zone.
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("MMM_dd_yyyy");
        String monDateYear = dateFormat.format(java.util.Calendar.getInstance().getTime());
         
        return monDateYear;
    }

    /**
     * Renders 130 random bits in base 32, which gives at most 26 characters; leading zero bits
     * make the token shorter.
     */
    public static String getRandomToken()
    {
        return new BigInteger(130, random).toString(32);
    }
    /**
     * Collects every table name for backup. Plain tables are kept as they are, and template tables
     * are replaced by their instance names from the module's template handler. Duplicates are
     * dropped while first-seen order is kept. A metadata error is printed and the list gathered so
     * far is returned.
     */
    public static List<String> getAllTableNamesFromMickeyMetaData() {
        List<String> tableList = new ArrayList<>();List<Object> tableDefnList;
		try {
			tableDefnList = MetaDataUtil.getTableDefinitions();
        TableDefinition tableDefn = null; String tableName = null;
        for (Object tdObj : tableDefnList) {
                tableDefn = (TableDefinition) tdObj;
            tableName = tableDefn.getTableName();
        if(!tableDefn.isTemplate()) {
                if(!tableList.contains(tableName)) tableList.add(tableName);
        }
        else {
        		TemplateMetaHandler templateHandler = MetaDataUtil.getTemplateHandler(tableDefn.getModuleName());
                List<String> templateInstances = templateHandler.getTemplateInstancesForBackUp(tableName);
                log.info(" TEMPLATE TABLE ::: "+tableName);
                if(templateInstances != null) {
                		for(int k=0; k<templateInstances.size(); k++) {
                			if(!tableList.contains(templateInstances.get(k))) tableList.add(templateInstances.get(k));
                		}
                	}
        	}
        }
        } catch (MetaDataException e) {
			e.printStackTrace();
		}
        
        log.info(" LIST of Tables : " + tableList);
        return tableList;
    
    }
    
    /**
     * Uses Double.parseDouble, so 12.5, 1e3 and NaN count as numeric while null and 12a do not.
     */
    public static boolean isNumeric(String str) {
        try {
          Double.parseDouble(str);
          return true;
        } catch(NullPointerException nfe) {  
          return false;  
        }catch(NumberFormatException nfe) {  
          return false;  
        }  
    }
    
    /**
     * Removes spaces before the same test, so +44 20 becomes +4420 and passes. A dash or letters
     * fail, and null gives false.
     */
    public static boolean isMobileNumeric(String str) {
    	try {
    		str = str.replaceAll(" ", "");
    	      Double.parseDouble(str);
    	      return true;
    	    } catch(NullPointerException nfe) {  
    	      return false;  
    	    }catch(NumberFormatException nfe) {  
    	      return false;  
    	    }  
    }
    
    /**
     * Compares the build number stored in the database, the one in the support XML file and the
     * compiled one (the RAM-only constant in that edition). When any of them differ, it logs all
     * three, picks a console message by whether the database number is higher or lower than the
     * others, and throws. The catch prints the message and all three numbers, logs, and rethrows.
     * A non-numeric database value counts as 0.
     */
    public static void isValidPMPBuild() throws Exception {
		String consoleMessage = ProductUtil.getProductName() + " build installation and Database build number does not match";
		
		Integer dbBuildNo = 0;
		Integer xmlBuildNo = 0;
		Integer javaBuildNo = 0;
		
		try{
			String dbBuildNoStr = PersistenceHandler.getProductBuildNumber();
			dbBuildNo = isNumeric(dbBuildNoStr) ? Integer.valueOf(dbBuildNoStr) : 0;
			xmlBuildNo = getBuildNumberFromFile();
			javaBuildNo = StandAloneUtils.buildNumber;
			if(FeatureEditionMapper.isRAMOnly())
			{
				javaBuildNo = StandAloneUtils.AMP_BUILD_NO;
			}
			if(!ignoreValidBuildCheck){
				if(!dbBuildNo.equals(xmlBuildNo) || !xmlBuildNo.equals(javaBuildNo) || !javaBuildNo.equals(dbBuildNo) ){
					log.info("BuildNo. present in "+ ProductUtil.getProductName() +" Database\t\t :: "+dbBuildNo+ " :: ");
					log.info("BuildNo. present in configuration file :: "+xmlBuildNo+ " :: ");
					log.info("BuildNo. present in bundled source     :: "+javaBuildNo+ " :: ");
					
					if(dbBuildNo.equals(javaBuildNo) && dbBuildNo.equals(xmlBuildNo)){
						if(!javaBuildNo.equals(xmlBuildNo) || !javaBuildNo.equals(dbBuildNo)){
							if( javaBuildNo.intValue()<xmlBuildNo.intValue() || javaBuildNo.intValue()<dbBuildNo.intValue() ){
								consoleMessage = "Older version of "+ ProductUtil.getProductName() +" library file found in lib folder.";
							}
							else if( javaBuildNo.intValue()>xmlBuildNo.intValue() || javaBuildNo.intValue()>dbBuildNo.intValue() ){
								consoleMessage = "Latest version of "+ ProductUtil.getProductName() +" library file found in lib folder.";
							}
						}
					}
					else if(dbBuildNo.intValue() > javaBuildNo.intValue() || dbBuildNo.intValue() > xmlBuildNo.intValue()){
						consoleMessage = "Old "+ ProductUtil.getProductName() +" Build installation is pointed for the latest "+ ProductUtil.getProductName() +" Database.";
					}
					else if(dbBuildNo.intValue() < javaBuildNo.intValue() || dbBuildNo.intValue() < xmlBuildNo.intValue()){
						consoleMessage = "Latest "+ ProductUtil.getProductName() +" Build installation is pointed for the old "+ ProductUtil.getProductName() +" Database.";
					}
					throw new Exception(consoleMessage);
				}
				else{
					log.info("Valid "+ ProductUtil.getProductName() +" Build Check Done.");
				}
			}
			else
			{
				log.info("Valid "+ ProductUtil.getProductName() +" Build check ignored based on system property.");
			}	
		}catch(Exception ex) {
			ConsoleOut.println(consoleMessage);
			ConsoleOut.println(ProductUtil.getProductName() +" Database BuildNo\t\t:: "+dbBuildNo+ " :: ");
			ConsoleOut.println(ProductUtil.getProductName() +" support XML BuildNo\t:: "+xmlBuildNo+ " :: ");
			ConsoleOut.println(ProductUtil.getProductName() +" java constant BuildNo\t:: "+javaBuildNo+ " :: ");
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		}
	}
    
    /**
     * Reads conf/PassTrix/support.xml (the RAM-only edition uses its own file and alias) and
     * returns the static_text of the ACColumnConfiguration element whose columnalias matches; the
     * last match wins. A missing file, a parse error or non-numeric text gives 0.
     */
    public static int getBuildNumberFromFile() {
		int supXmlBuildNo = 0;
		String buildNoStr = "";
		try {
			String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
			String fileName = "";
			String buildNumberStr = "";
			{
				fileName = homeDir+File.separator+"conf"+File.separator+"PassTrix"+File.separator+"support.xml";
				buildNumberStr = "buildnumber";
			}
			if(FeatureEditionMapper.isRAMOnly()) {
				fileName = homeDir+File.separator+"conf"+File.separator+"Amp"+File.separator+"ampsupport.xml";
				buildNumberStr = "ampbuildnumber";
			}
			File supportxml = new File(fileName);
			if (!supportxml.exists()) {
				throw new FileNotFoundException("Specified File Not Found :: " + fileName);
			}
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(supportxml);

			Element root   = doc.getDocumentElement();
			NodeList colList = root.getElementsByTagName("ACColumnConfiguration");
			int length = colList.getLength();
			if( length >0){
				for(int i=0;i<length;i++){
					Element connectorEl = (Element)colList.item(i);
					if( connectorEl != null ){
						String colAlias = connectorEl.getAttribute("columnalias");
						// Example: an element with columnalias buildnumber and static_text 9100
						// yields 9100.
						if(colAlias != null && colAlias.equals(buildNumberStr)){
							buildNoStr = connectorEl.getAttribute("static_text");
							supXmlBuildNo = isNumeric(buildNoStr) ? Integer.valueOf(buildNoStr) : 0;
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return supXmlBuildNo;
	}
    /**
     * Passes the thread-local organization settings through.
     */
    public static Map<String, Object> getAllOrgSettingsThread(){
    	return PMPThreadLocal.getAllOrgSettingsThread();
    	
    }
    
    public static void setAllOrgSettingsFromThread(Map<String, Object> orgThreadProps){
    	PMPThreadLocal.setAllOrgSettingsFromThread(orgThreadProps);
	}
    
    /**
     * Maps password rule ids to names from PersistenceHandler.getCustomRuleDO, skipping the rule
     * whose name equals the literal below. Errors are logged at FINEST and return what was
     * collected.
     */
    public static HashMap<Long, String> getAllPolicies(){
		DataObject allPoliciesDO = null;
		Long policyId = null;
		String policyName = null; 
		HashMap<Long, String> allPoliciesIdNames = new HashMap<Long, String>();
		try {
			allPoliciesDO = PersistenceHandler.getCustomRuleDO();
			Iterator it = allPoliciesDO.getRows("AaaPasswordRule");
			while(it.hasNext()){
				Row rw = (Row) it.next();
				policyId = (Long) rw.get("PASSWDRULE_ID");
				policyName = (String) rw.get("NAME");
				if(!policyName.equals("_PmP_GeN_Pol"))
				{
					allPoliciesIdNames.put(policyId,policyName);
				}
			}
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return allPoliciesIdNames;
	}
    
    /**
     * True if any criteria group refers to the Ptrx_Resource COLUMN_CHAR or COLUMN_LONG patterns.
     * Errors are printed and give false.
     */
    public static boolean isCriteriaGroupWithAdditionalFields(){
		boolean result = false;
		try{
			Column col = new Column("Ptrx_CriteriaGroup","TABLENAME");
			Criteria criteria = new Criteria(col,"Ptrx_Resource@COLUMN_CHAR",12);
			criteria = criteria.or(new Criteria(col,"Ptrx_Resource@COLUMN_LONG",12));
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_CriteriaGroup",criteria);
			if(dobj.containsTable("Ptrx_CriteriaGroup")){
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
    
    // Restricts segregated tables in the query to the id range of the current organization
    public static SelectQuery appendQueryWithMSPCriteria(SelectQuery query){
		// Each segregated table in the query, matched by name in any case, gets a range criterion
		// on its id column, addressed through the table alias so that two aliases of one table are
		// each limited. These criteria are ANDed together and with any existing criteria, and the
		// query is changed in place. With no segregated table, the query is left untouched.
		boolean isOrgBasedScope = false;
    	Map<String,String> tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
		if(query instanceof SelectQuery){
			Long orgId = null;
			Criteria orgBasedCrit = null;
			List tableList = query.getTableList();
			Iterator itr = tableList.iterator();
			while(itr.hasNext()){
				Table tbl = (Table)itr.next();
				String tableName = tbl.getTableName();
				String tableAlias = tbl.getTableAlias();
				if(tabNameVsId.containsKey(tableName)){
					orgId = Long.valueOf(getOrgIdFromThreadLocal());
					isOrgBasedScope = true;
					String colName =tabNameVsId.get(tableName);
					Column column = Column.getColumn(tableAlias, colName);
					HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
					Long[] id = (Long[])orgIdRangeMap.get(orgId);
					orgBasedCrit = (orgBasedCrit == null) ? new Criteria(column,id,14) : orgBasedCrit.and(new Criteria(column,id,14));
				}
			}
			if(isOrgBasedScope){
				Criteria overallCrit = query.getCriteria();
				if(overallCrit != null){
					overallCrit =  overallCrit.and(orgBasedCrit);
				}else{
					overallCrit = orgBasedCrit;
				}
				query.setCriteria(overallCrit);
			}
		}
		return query;
    }
    
    /**
     * PTRX_SESSIONSUMMARY, or PTRX_ORGSESSIONSUMMARY_<orgId> for an organization other than 1 in
     * MSP mode.
     */
    public static String getSessionSummaryTableName(){
		String tableName = "PTRX_SESSIONSUMMARY";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
				   tableName = "PTRX_ORGSESSIONSUMMARY_"+orgId;
			}
		return tableName;
	}
    
    /**
     * Org 3 gives AMP_OrgWebsiteRecordedSessionInfo_3, and org 1 or no org keeps the shared table.
     */
    public static String getWebsiteRecordedSessionTableName() {
		String tableName = "AMP_WebsiteRecordedSessionInfo";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId)) {
					tableName = "AMP_OrgWebsiteRecordedSessionInfo_"+orgId;
			}
		}
		return tableName;
	}
    
    /**
     * The shared table plus, in MSP mode, each registered organization instance.
     */
    public static List<String> getWebsiteRecordedSessionTableNames() {
    	List<String> allRecSessionTables  = new ArrayList<String>();
    	allRecSessionTables.add("AMP_WebsiteRecordedSessionInfo");
		if(isMSPEnabled){
				String[] templateTables = getTemplateTableNames("AMP_OrgWebsiteRecordedSessionInfo");
				if(templateTables !=null) {
					List<String> tempTablesList = Arrays.asList(templateTables);
					allRecSessionTables.addAll(tempTablesList);
				}
		}
		return allRecSessionTables;
	}
    
    /**
     * Org 3 gives Ptrx_OrgRecordedSessionExtraInfo_3, and org 1 or no org keeps the shared table.
     */
    public static String getRecordedSessionExtraInfoTableName() {
		String tableName = "Ptrx_RecordedSessionExtraInfo";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId)) {
					tableName = "Ptrx_OrgRecordedSessionExtraInfo_"+orgId;
			}
		}
		return tableName;
	}
    
    /**
     * Same rule for remote-connect recording info, with the _<orgId> suffix for organizations
     * other than 1.
     */
    public static String getRemoteConnectRecordingSessionInfoTableName(){
		String tableName = "PAM_RemoteConnectRecordingSessionInfo";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = "PAM_OrgRemoteConnectRecordingSessionInfo_"+orgId;
				}
		return tableName;
	}
    
    /**
     * Upserts PTRX_CURRENTORGINSESSION: the SSO cookie becomes a session id, and that session's
     * ORGID is updated or a new row is added. Null arguments only log at SEVERE, and a failed
     * write is logged at SEVERE without the trace. orgId must be numeric, because it is parsed
     * before the try block.
     */
    public static void setCurrentOrgIdAgainstSessioInDB(String jSessionSSOIdCookie, String orgId){
		String loggerText = "Setting OrgId in PTRX_CURRENTORGINSESSION failed. Method Params: orgId - "+orgId;
		if(jSessionSSOIdCookie != null && orgId != null)
		{
			Long jSessionSSOId = AuditUtils.getSessionIdFromSSO(jSessionSSOIdCookie);
			Long organizationId = Long.parseLong(orgId);
			try
			{
				DataObject dataObject = null;
				Criteria criteria = new Criteria(new Column("PTRX_CURRENTORGINSESSION", "SESSION_ID"),jSessionSSOId, 0);
				dataObject = PersistenceHandler.getObjects("PTRX_CURRENTORGINSESSION", criteria);
				if( dataObject.containsTable("PTRX_CURRENTORGINSESSION")){
					Row currentOrgRow = dataObject.getFirstRow("PTRX_CURRENTORGINSESSION");
					currentOrgRow.set("ORGID",organizationId);
					dataObject.updateRow(currentOrgRow);
				}else{
					Row currentOrgRow = new Row("PTRX_CURRENTORGINSESSION");
					currentOrgRow.set("SESSION_ID", jSessionSSOId);
					currentOrgRow.set("ORGID", organizationId);
					dataObject.addRow(currentOrgRow);
				}
				PersistenceHandler.update(dataObject);
				return;
			}catch (Exception exception){
				log.log(Level.SEVERE, exception.getMessage());
			}
		}
		else{
			log.log(Level.SEVERE, loggerText);
		}
	}
    
    /**
     * Returns the segregating column for tableName, matched in any case, or the empty string when
     * the table is not segregated.
     */
    public String getSegregateColumnForTable(String tableName) {
		String columnName = "";
		Map<String,String> infoMap = getSegregatedTableNameVsId();
		if(infoMap.containsKey(tableName)){
			columnName = infoMap.get(tableName);
		}
		return columnName;
	}
    
    /**
     * Decides from the user name alone. In MSP mode, a name containing (MSP) while the thread
     * organization differs from the MSP organization gives true.
     */
    public static boolean isMSPUserOnOtherOrg(String userName){
		boolean result = false;
		if(isMSPEnabled){
			if(userName !=null && userName.indexOf("(MSP)") != -1 ){
				String currOrgIdInThread = getOrgIdFromThreadLocal();
				String mspOrgId = OrganizationUtil.getMSPOrgId();
				if(currOrgIdInThread != null && mspOrgId != null){
					if(!currOrgIdInThread.equals(mspOrgId)){
						result = true;
					}
				}
			}
		}
		return result;
	}
    
    /**
     * Org 3 gives Ptrx_OrgWindowsSessionId_3, and org 1 or no org keeps the shared table.
     */
    public static String getWindowsSessionIdTableName() {
		String tableName = "Ptrx_WindowsSessionId";
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = "Ptrx_OrgWindowsSessionId_"+orgId;
				}
		return tableName;
	}
    
    /**
     * The base name and the organization prefix come from the PAM sensor, and the prefix gets
     * _<orgId> for organizations other than 1.
     */
    public static String getSessionEventMappingsTableName() {
		String tableName = PAMConnector.pamSensor.getSessionEventMappingsTableName();
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = PAMConnector.pamSensor.getOrgSessionEventMappingsTableName()+"_"+orgId;
				}
		return tableName;
	}

	/**
	 * Same rule for agent session mappings.
	 */
	public static String getAgentSessionMappingsTableName() {
		String tableName = PAMConnector.pamSensor.getAgentSessionMappingsTableName();
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = PAMConnector.pamSensor.getOrgAgentSessionMappingsTableName()+"_"+orgId;
				}
		return tableName;
	}
    
    /**
     * Same rule for session events.
     */
    public static String getSessionEventsTableName() {
		String tableName = PAMConnector.pamSensor.getSessionEventsTableName();
		if(isMSPEnabled){
			String orgId = getOrgIdFromThreadLocal();
				if(orgId != null && !"1".equals(orgId))
					tableName = PAMConnector.pamSensor.getOrgSessionEventsTableName()+"_"+orgId;
				}
		return tableName;
	}
    
    /**
     * Org 3 gives Ptrx_OrgUserRemoteSessionMapping_3, and org 1 or no org keeps the shared table.
     */
    public static String getSessionsMappingTableName(){
		String tableName = "Ptrx_UserRemoteSessionMapping";
		if( isMSPEnabled ){
			String orgId = getOrgIdFromThreadLocal();
			if(orgId != null && !"1".equals(orgId))
				tableName = "Ptrx_OrgUserRemoteSessionMapping_"+orgId;
		}
		return tableName;
	}
}
