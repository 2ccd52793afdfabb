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

public class MSPUtil {

    private static Logger log = Logger.getLogger(MSPUtil.class.getName());

    public static Persistence persistence = null;

    public static boolean isMSPEnabled;

    private static Long mspOrganizationId = null;

    public static String mspOrgType = "MSP";

    public static String generalOrgType = "CUSTOMER";

    //Instance Reference of MSPUtil Class	
    private static MSPUtil mspUtilInstance = null;

    /**
     * Case-insensitive keys, so table names match whatever case callers use.
     */
    private static Map<String, String> mspTablesVsFullId = new TreeMap<>(
            String.CASE_INSENSITIVE_ORDER);

    private static Map<String, String> mspTableNameVsId = new TreeMap<>(
            String.CASE_INSENSITIVE_ORDER);

    //Variables used for Segregating tables
    private static Hashtable<String, String> mspCriteriaDetails = new Hashtable<>();

    private static DataDictionary pmpDataDictionary = null;

    private static boolean ignoreValidBuildCheck = Boolean.parseBoolean(
            PasstrixliteUtil.getSystemProperty("ignore.valid.build.check", "false"));

    private static SecureRandom random = new SecureRandom();

    private static String[] resTables = {"Ptrx_Owner", "AaaPasswordRule", "Ptrx_ResourceSystemMembers",
            "Ptrx_ResourceSystem", "Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroup", "Ptrx_Account", "Ptrx_Password",
            "Ptrx_PassBasedAuthen", "Ptrx_CertBasedAuthen", "Ptrx_ResourceSync", "Ptrx_LDAPAccountDN",
            "Ptrx_ResourceSSHKey", "Ptrx_RouterConfiguration", "Ptrx_UserAccountAttributes"};

    private static Map<String, String> replacementUVHValues_Untransformed = null;

    private static Map<String, Long> replacementUVHValues_Transformed = null;

    public static final class OrgAccessException extends Exception {

        private String message;

        /**
         * Leaves message null, so getMessage returns null for exceptions made this way.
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
     * Created on first call and reused afterwards.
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

    public static void setIsMSP(boolean value) {
        setIsMSP(value, true);
    }

    /**
     * The in-memory flag changes before the database write and stays changed if the write fails;
     * that failure is only logged at FINEST. The organization cache is cleared in both cases.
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
     * Throws NumberFormatException when no org id is set in the thread.
     */
    public static Long getOrgIdLongFromThreadLocal() {
        return Long.valueOf(getOrgIdFromThreadLocal());
    }

    public static String getOrgIdFromThreadLocal() {
        return MSPConnectorUtil.getOrgIdFromThreadLocal();
    }

    /**
     * Null when the thread's org has no entry in the range map.
     */
    public static Long[] getOrgIdRange() {
        Long orgId = Long.valueOf(getOrgIdFromThreadLocal());
        HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
        Long[] idRange = orgIdRangeMap.get(orgId);
        return idRange;
    }

    /**
     * False when MSP is off or the thread value is missing or empty; any value other than "true",
     * ignoring case, also gives false.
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
        String sessionsTableName = "Ptrx_UserSessions";
        return sessionsTableName;
    }

    
    public static String getUserSessionsTableName() {
        return getUserSessionsTableName(false);
    }
   
   /**
    * Org "1" and a null org id both use the shared table; any other org gets its own table, e.g.
    * org id "7" gives "Ptrx_OrgUserSessions_7". With retrieveHomeOrgName set, an MSP user, or an
    * MSP admin working in another org, gets the shared table whatever org is in the thread.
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
        String auditTableName = "Ptrx_UserAudit";
        return auditTableName;
    }

    
    public static String getAuditTableName() {
        return getAuditTableName(false);
    }
    
    /**
     * Same rule as the sessions table: org id "7" gives "Ptrx_OrgUserAudit_7", while org "1", a
     * null org id, or a home-org request from an MSP user or MSP admin stays on "Ptrx_UserAudit".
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
     * There is no home-org option here; only the thread's org decides, and org "1" or a null org
     * keeps the shared table.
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
     * True only with MSP on, the admin flag "true" ignoring case, and a known thread org that
     * differs from the MSP org.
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
     * Loaded on first use; a failed load leaves the map empty, so the next call tries again. One
     * load fills both table maps.
     */
    public Map<String, String> getSegregatedTableNameVsFullId() {
        if ((mspTablesVsFullId == null) || (mspTablesVsFullId.size() == 0)) {
            loadSeggregatedTableIsValues();
        }
        return mspTablesVsFullId;
    }

    public Map<String, String> getSegregatedTableNameVsId() {
        if ((mspTableNameVsId == null) || (mspTableNameVsId.size() == 0)) {
            loadSeggregatedTableIsValues();
        }
        return mspTableNameVsId;
    }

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
     * Each element child of the root adds one KEY to VALUE pair; a repeated KEY keeps the last
     * value. Parse errors are printed and not thrown, so the map may end up partly filled or
     * empty.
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
                // Type 1 is an element node; text and comment nodes between elements are skipped.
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
     * server.dir is used if set, otherwise server.home. Later rows for the same table name,
     * ignoring case, replace earlier ones.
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

    public static HashMap<Long, Properties> getUserDetailsForUserGroup(String id) {
        DataObject userDO = null;
        HashMap<Long, Properties> allOrgUsers = new HashMap<>();
        HashMap<Long, Properties> orgUsers = new HashMap<>();
        String oldSkipFlagValue = null;
        // The organization filter is bypassed only around each read and set back to "false" right
        // after; the finally block writes oldSkipFlagValue back even when a read throws.
        try {
            if (MSPUtil.isMSPEnabled && id != null && !id.equals("")) {
                oldSkipFlagValue=PMPThreadLocal.getSkipOrganizationFilter();
                PMPThreadLocal.setSkipOrganizationFilter("true");
                userDO = PersistenceHandler.getAllUserInfoDO(id);
                PMPThreadLocal.setSkipOrganizationFilter("false");
                orgUsers = getAllUserDetailsHash(userDO);
            }else{
                userDO = PersistenceHandler.getAllUserInfoDO(id);
                orgUsers = getAllUserDetailsHash(userDO);
                
            }

            // MSP managers are added only for a customer org when no group id is given, and they
            // are read across orgs because they live outside the customer org.
            if (MSPUtil.isMSPEnabled && (!MSPUtil.isMSPOrgInThread() && (id == null || "".equals(id)))) {
				//Get MSP user for this customer
                oldSkipFlagValue=PMPThreadLocal.getSkipOrganizationFilter();
                PMPThreadLocal.setSkipOrganizationFilter("true");
                List<Long> mspUsers = OrganizationUserUtil.getManagedMSPUsers(Long.parseLong(MSPUtil.getOrgIdFromThreadLocal()), null, true);
                 PMPThreadLocal.setSkipOrganizationFilter("false");
                if (mspUsers != null && mspUsers.size() != 0) {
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
        // Org users go in last, so for a user id present in both maps the org's own entry wins.
        allOrgUsers.putAll(orgUsers);
        return allOrgUsers;
    }

    /**
     * Returns null, never a partial map, if any row needed for a user is missing or has the wrong
     * type, for example a login without a Ptrx_UserDetails row.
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
                
                // rw1 now holds the language mapping for the role, so ROLE carries the translated
                // role name, not the raw role name.
                rw1 = userDO.getRow("Ptrx_LanguageMapping", rw1);
                userDO.getRow("AaaContactInfo", rw7);
                Row rw3 = userDO.getRow("AaaUser", rw);
                Row rw8 = userDO.getRow("Ptrx_UserDetails", rw);
                Row rw4 = userDO.getRow("Ptrx_CLIUser", rw);
                Row restApiUserRow = userDO.getRow("Ptrx_ApiAuthKey", rw);
                
                if (MSPUtil.isMSPEnabled) {
                    // With MSP on, every user must map to an organization row; a missing mapping
                    // throws and the whole result becomes null.
                    Row rw9 = userDO.getRow("Ptrx_UserOrgnMapping", rw3);
                    Row rw10 = userDO.getRow("Ptrx_OrganizationDetails", rw9);                
                    String orgName = (String) rw10.get("ORGANIZATIONNAME");                   
                    userProps.put("ORGNAME", orgName);
                }
                String role = (String) rw1.get("TRANSLATEDLANGUAGE");
                String dept = (String) rw8.get("DEPT");
                dept = dept == null ? "" : dept;
                String location = (String) rw8.get("LOCATION");
                location = location == null ? "" : location;
                Long isWebUser = (Long) rw8.getLong("WEBACCESSSTATUS");
                // USERTYPE: 0 by default, 1 for web plus API key, 2 for API key without web
                // access, 3 for CLI. The API checks come first, so a CLI user who also has an API
                // key is reported as 1 or 2.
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
     * Values come out in descending user id order, e.g. ids {3, 10, 7} give 10, 7, 3. An unknown
     * param name gives an empty list, and the lists for different params line up by position.
     */
    public static ArrayList getDetails(HashMap<Long, Properties> userHashmap, String param) {
        ArrayList al = new ArrayList();
        List<Long> sortedKeys = new ArrayList(userHashmap.keySet());
        Collections.sort(sortedKeys);
        for (int i = sortedKeys.size() -1; i >= 0; i--) {
            Long userId = (Long) sortedKeys.get(i);
            Properties userProp = (Properties) userHashmap.get(userId);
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
     * Returns null, not an empty array, for null or empty input. Each element must be a non-null
     * Long, otherwise unboxing throws.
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
     * Returns null when tableName is neither AaaUser, AaaAccount nor a table with a foreign key to
     * AaaUser.USER_ID, and also when the AaaAccount login lookup fails.
     */
    public static Criteria getCriteriaForACViewUserList(Long orgId, String tableName) throws MetaDataException {

        Collection<Long> returnUserId = getMSPUserListArray(orgId);
        
        Long[] mspUserIdArray = (Long[])returnUserId.toArray(new Long[0]);
        
        Criteria resultUserCrit = null;
        if(mspUserIdArray!=null){
            if("AaaUser".equals(tableName)){
                resultUserCrit = new Criteria(new Column("AaaUser", "USER_ID"), mspUserIdArray, 8);
                return resultUserCrit;
            }
            else if("AaaAccount".equals(tableName)){
                try{
                    // AaaAccount is keyed by login, so user ids are first mapped to their login
                    // ids.
                    Map<Long,Long> loginIdMap=PMPUserUtil.getLoginIdforUserId(Arrays.asList(mspUserIdArray));
                    Collection<Long> returnLoginId = (Collection<Long>) loginIdMap.values();
                    if(returnLoginId!=null){
                        Long[] mspLoginIdArray = (Long[])returnLoginId.toArray(new Long[0]);
                        resultUserCrit = new Criteria(new Column("AaaAccount", "LOGIN_ID"), mspLoginIdArray, 8);
                        return resultUserCrit;
                    }
                }catch(Exception exception){
                    log.log(Level.SEVERE, exception.getMessage(), exception);
                }
            }
            else {
            	// Only the first foreign key column is used; if several keys from tableName refer
            	// to USER_ID, the last one found wins.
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
}
