package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.me.tools.zcutil.METrack;
import com.sshtools.terminal.vt.VirtualTerminal;
import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.passtrix.saml.util.SamlFactory;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.taskengine.backup.DbBackupTask;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Optional;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;
import com.adventnet.ds.query.Join;
import com.adventnet.passtrix.organization.OrganizationUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.util.Hashtable;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.SettingsReplicationUtils;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import com.adventnet.ds.query.DataSet;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import java.io.InputStream;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SortColumn;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import com.adventnet.ds.query.Function;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.persistence.DataAccessException;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.cache.CacheRepository;
import org.json.JSONException;
import com.adventnet.iam.security.HttpCookie;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.client.util.MSPWebClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.notification.types.bellnotification.ConcurrentSessionUsersCount;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.server.util.ServerUtil;
import java.util.Vector;
import java.util.function.Consumer;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import org.apache.commons.io.IOUtils;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.utils.ResourceDetails;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.security.SecureRandom;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;

/**
 * Static lookups over the persistence layer. Most methods swallow exceptions and signal failure
 * with null, false, 0 or an empty list, and which one differs per method, so callers must check.
 */

/**
 * Static helpers for personal categories and their icons, for Ptrx_Configuration settings with
 * their audit entries, and for per-account reset flags.
 */

/**
 * Static helpers that read and update resource, account, criteria-group and configuration rows.
 * Most lookup methods return null or "" instead of throwing when nothing matches.
 */

/**
 * Helpers for per-user settings (skin, accessibility, default tab), the organization default skin,
 * cache clearing and string building. Every user-setting lookup is scoped to the organization id
 * bound to the current thread.
 */

@SuppressWarnings("unchecked")
public class PMPUtils {
    
    /**
     * This is read once when the class is initialized, so a later change to the system property is
     * not seen by isCustomLoginAllowedForUser.
     */
    public static Long[] customAccLoginAllowedGroupIds = getCustomAccLoginAllowedGroupIds();
	/**
	 * One static value shared by every caller and thread; the last setSessionStatus call wins.
	 */
	public static String colValue;
	/**
	 * Keyed by audit ID. Entries are never removed here: removeVirtualTerminal stores null under
	 * the key. That is why hasVirtualTerminal checks the value as well as the key.
	 */
	public static HashMap<String, VirtualTerminal> hashmap1 = new HashMap<>();
    private static Logger log = Logger.getLogger(com.adventnet.passtrix.PMPUtils.class.getName());
	private static METrack meTrack = null;
	
	/**
	 * Returns LUSER from the last matching row. If no row matches, rw stays null and the get call
	 * throws NullPointerException.
	 */
	public static String getLUser(String auditID) throws Exception {
        final String auditTableName = MSPUtil.getAuditTableName();
        final Criteria cr = new Criteria(new Column(auditTableName, "AUDITID"), auditID, 0);
        final DataObject dataObj = PersistenceHandler.getObjects(auditTableName, cr);
        final Iterator it = dataObj.getRows(auditTableName);
        Row rw = null;
        while (it.hasNext()) {
            rw = (Row) it.next();
        }
        return (String)rw.get("LUSER");
    }
	  
	  public static boolean isValidString(String input){
		  
		  return isValidString(input,false);
	  }
	  
	   /**
	    * With checkForNULLString, the literal text "null" also counts as invalid after trimming,
	    * case-sensitively. " null " is false with the flag and true without it. Null, empty and
	    * whitespace-only input are always invalid.
	    */
	   public static boolean isValidString(String input, boolean checkForNULLString) {
	    	
	    	if(checkForNULLString){
	    		  return ((input != null) && (!input.trim().isEmpty()) && (!(input.trim().equals("null"))));
	    	}
	    	else{
	    		return ((input != null) && (!input.trim().isEmpty()));
	    	}
	    }
	   
	   /**
	    * Returns ISRESETALLOWED of the first row. With no row for the account it returns true. Any
	    * exception is logged at FINEST and returns false.
	    */
	   public static boolean isAccountDisable(Long accId){
	       boolean isDisable = false;
	       try{
	           Criteria crit = new Criteria(new Column("Ptrx_AccountProperties", "ACCOUNTID"), accId, 0);
	           DataObject ntlmDo = PersistenceHandler.getObjects("Ptrx_AccountProperties", crit);
	           if(ntlmDo.containsTable("Ptrx_AccountProperties")){
	               Row row = ntlmDo.getFirstRow("Ptrx_AccountProperties");
	               isDisable = row.getBoolean("ISRESETALLOWED");
	           }else{
	               isDisable = true;
	           }
	       }catch(Exception e)
	       {                       
	           log.log(Level.FINEST,e.getMessage(),e);
	       }
	       return isDisable;
	   }
              
              /**
               * A missing or non-integer CONFVALUE throws rather than defaulting to 0.
               */
              public static int getAccountLockOutTimeOut() throws Exception {
        int timeOut = 0;
        final Column column = new Column("Ptrx_Configuration", "CONFKEY");
        final Criteria crit = new Criteria(column, (Object)"ACC_LOCK_OUT_TIMEOUT", 0);
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        timeOut = Integer.parseInt((String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null));
        return timeOut;
    }
    /**
     * Session timeouts cached per setting key. An entry counts as fresh only while its timestamp
     * in CACHETIMESTAMPS is under 600000 ms old. Entries are overwritten but never removed.
     */
    private static final ConcurrentHashMap<String, Integer> SESSIONTIMEOUTCACHE = new ConcurrentHashMap<>();
	    /**
	     * Holds the time each SESSIONTIMEOUTCACHE entry was last written, under the same key.
	     */
	    private static final ConcurrentHashMap<String, Long> CACHETIMESTAMPS = new ConcurrentHashMap<>();
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private static final long CACHE_EXPIRY_MS = 10 * 60 * 1000; 
	   
              
        public static void setVirtualTerminal(String auditId, VirtualTerminal id) {
        hashmap1.put(auditId, id);
    }
     /**
      * Returns the terminal that was stored, or null if none was. The key is left in the map with
      * a null value.
      */
     public static VirtualTerminal removeVirtualTerminal(String auditId) {
        VirtualTerminal vt = hashmap1.get(auditId);
        hashmap1.put(auditId, null);
        return vt;
    }

    public static boolean hasVirtualTerminal(String auditId) {
        if (hashmap1.containsKey(auditId) && hashmap1.get(auditId) != null) {
            return true;
        }
        return false;
    }
    
    public static void setSessionStatus(String status) {
        colValue = status;
    }
    
    public static String getSessionStatus() {
        return colValue;
    }
    
    /**
     * Path parts are home folder, upper-cased type, four-digit year, short month name, and day
     * without a leading zero. For example, the fifth day of the third month gives "...", "Mar",
     * "5". format takes the Long as epoch milliseconds in the default zone and locale, so month
     * names follow the locale. A time of 0 (no audit row) gives the epoch date.
     */
    public static String[] getFoldersAsStringArray(final String type, final String dnsName, final Long timestamp, final boolean isSecondaryLocation) {
        String homeFolder = getRecordingFolder(isSecondaryLocation);
        final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy");
        final SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM");
        final SimpleDateFormat dateFormat3 = new SimpleDateFormat("d");
        // A null type throws NullPointerException here, which the calling methods catch.
        final String[] foldersInPath = { homeFolder, type.toUpperCase(), dateFormat1.format(timestamp), dateFormat2.format(timestamp), dateFormat3.format(timestamp), dnsName };
        return foldersInPath;
    }
    
                        
             /**
              * Any failure, including a missing row, is logged at SEVERE and returns "Not
              * Applicable". A null DNSNAME value is returned as null.
              */
             public static String getDNSNameFromRecSessTable(String auditId) {
        String dnsName = "Not Applicable";
        try {
            final String auditTable = MSPUtil.getRecordedSessionTableName();
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table(auditTable));
            query.addSelectColumn(new Column(auditTable, "AUDITID"));
            query.addSelectColumn(new Column(auditTable, "DNSNAME"));
            final Criteria cri = new Criteria(new Column(auditTable, "AUDITID"), (Object)auditId, 0);
            query.setCriteria(cri);
            final DataObject dob = PersistenceHandler.persistence.get(query);
            final Row r1 = dob.getRow(auditTable);
            dnsName = (String)r1.get("DNSNAME");
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Exception in getDNSNameFromRecSessTable : " + e.getMessage());
        }
        return dnsName;
    }
    
             /**
              * Exceptions propagate to the caller. If no audit row is found, "Not Applicable" is
              * still passed as the resource name. The resource name is returned only when the DNS
              * lookup gives null.
              */
             public static String getDNSNameFromAuditTable(String auditId) throws Exception {
        String resourceName = "Not Applicable";
        String dnsName = "Not Applicable";
            final String auditTable = MSPUtil.getAuditTableName();
            SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table(auditTable));
            query.addSelectColumn(new Column(auditTable, "*"));
            final Criteria cri = new Criteria(new Column(auditTable, "AUDITID"), (Object)auditId, 0);
            query.setCriteria(cri);
            final DataObject dob = PersistenceHandler.persistence.get(query);
            final Row r1 = dob.getRow(auditTable);
            if (r1 != null) {
                resourceName = (String)r1.get("RESOURCENAME");
            }
            dnsName = PersistenceHandler.getDNSName(PersistenceHandler.getResourceId(resourceName, null));        
        if (dnsName != null) {
            return dnsName;
        }
        return resourceName;
    }
    
    public static String constructFileName(final String type, final String auditId, final boolean isRetrieve) {
        return constructFileName(type, auditId, isRetrieve, false);
    }
    
    /**
     * Builds home/TYPE/yyyy/MMM/d/dns/HHmm_auditId plus an extension. RC_ types get ".mp4"; any
     * other type gets its lower-cased name plus "v". Type "SSH" at 14:05 with audit ID 42 gives
     * ".../SSH/.../1405_42.sshv". isRetrieve picks the recorded-session table for the DNS name
     * instead of the audit table.
     */
    public static String constructFileName(final String type, final String auditId, final boolean isRetrieve, boolean isSecondaryLocation) {
        String dnsName = "Not Applicable";
        String constructedFileName = null;
        Long time = 0L;
        try {
            final String auditTable = MSPUtil.getAuditTableName();
            SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table(auditTable));
            query.addSelectColumn(new Column(auditTable, "*"));
            final Criteria cri = new Criteria(new Column(auditTable, "AUDITID"), (Object)auditId, 0);
            query.setCriteria(cri);
            final DataObject dob = PersistenceHandler.persistence.get(query);
            final Row r1 = dob.getRow(auditTable);
            if (r1 != null) {
                // A null LASTACCESSEDTIME throws here and ends in the catch below. With no audit
                // row, time stays 0.
                time = ((Timestamp)r1.get("LASTACCESSEDTIME")).getTime();
            }
            if (isRetrieve) {
                dnsName = getDNSNameFromRecSessTable(auditId);
            }
            else {
                dnsName = getDNSNameFromAuditTable(auditId);
            }
            final String[] foldersInPath = getFoldersAsStringArray(type, dnsName, time, isSecondaryLocation);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
            String userSessionTime = dateFormat.format(time);
            String constructedFolderPath = "";
            for (final String tempFolder : foldersInPath) {
                constructedFolderPath = constructedFolderPath + tempFolder + File.separator;
            }
            if (type.startsWith("RC_")) {
                constructedFileName = constructedFolderPath + userSessionTime + "_" + auditId + ".mp4";
            }
            else {
                constructedFileName = constructedFolderPath + userSessionTime + "_" + auditId + "." + type.toLowerCase() + "v";
            }
            File file = new File(constructedFileName);
            // Fallback when no file exists under this audit ID. If a
            // Ptrx_ROvsPrimaryAuditID_Mapping row lists it as PRIMARYAUDITID, the file is looked
            // up under the ROAUDITID instead. If no mapping row exists, the missing primary path
            // is still returned.
            if (!file.exists()) {
                SelectQuery auditMapQuery = (SelectQuery)new SelectQueryImpl(new Table("Ptrx_ROvsPrimaryAuditID_Mapping"));
                auditMapQuery.addSelectColumn(new Column("Ptrx_ROvsPrimaryAuditID_Mapping", "*"));
                Criteria criteria = new Criteria(new Column("Ptrx_ROvsPrimaryAuditID_Mapping", "PRIMARYAUDITID"), (Object)auditId, 0);
                auditMapQuery.setCriteria(criteria);
                DataObject dataObject = PersistenceHandler.persistence.get(auditMapQuery);
                Row row = dataObject.getRow("Ptrx_ROvsPrimaryAuditID_Mapping");
                if (row != null) {
                    String roAuditId = row.getString("ROAUDITID");
                    // "||" in the RO audit ID becomes "-", so "a||b" is looked up as
                    // "..._a-b.sshv". The extension here is always the lower-cased type plus "v",
                    // even for RC_ types.
                    constructedFileName = constructedFolderPath + userSessionTime + "_" + roAuditId.replaceAll("\\|\\|", "-") + "." + type.toLowerCase() + "v";
                    File roFile = new File(constructedFileName);
                    if (roFile.exists()) {
                        // The rename target comes from the six-argument overload, so it uses the
                        // "UT-HHmm_AID-" naming and never ".mp4". After a rename, callers get a
                        // path in that scheme, not the plain "HHmm_auditId" one built above. If
                        // the access check throws, the catch below returns the RO file path
                        // unchanged.
                        String renamedFileName = constructFileName(auditId, type, dnsName, time, isSecondaryLocation,null);
                        String homeFolder = getRecordingFolder(isSecondaryLocation);
                        if(!PMPCodeViolationCheck.isFileAccessAllowed(homeFolder, renamedFileName, false,false)){
                            throw new Exception("File access not allowed for the file: " + renamedFileName);
                        }
                        File renamedFile = new File(renamedFileName);
                        // renameTo returns false rather than throwing when it fails. In that case
                        // the RO path stays the returned name.
                        boolean isRenamed = roFile.renameTo(renamedFile);
                        if (isRenamed) {
                            constructedFileName = renamedFileName;
                            log.log(Level.FINEST, "RO File renamed to {0}", constructedFileName);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Exception in constructFileName : " + e.getMessage());
        }
         // Extra INFO logging happens only when the system property java.recording_debug_print is
         // exactly "true". The property defaults to "false".
         if("true".equals(PasstrixliteUtil.getSystemProperty("java.recording_debug_print", "false"))){
            String logString="[PMPUtils]: type - "+type;
            log.log(Level.INFO, logString);
            logString="[PMPUtils]:  PMPUtils.getRecordingFolder(isSecondaryLocation) - "+getRecordingFolder(isSecondaryLocation);
            log.log(Level.INFO, logString);
            logString="[PMPUtils]: constructedFileName - "+constructedFileName;
            log.log(Level.INFO, logString);
        }
        return constructedFileName;
    }
    
                                        /**
                                         * Same lookup and RO-rename logic as constructFileName,
                                         * but names use "UT-HHmm_AID-auditId". This method does no
                                         * debug logging.
                                         */
                                        public static String constructFileNameWithDetails(final String type, final String auditId, final boolean isRetrieve, final boolean isSecondaryLocation) {
        String dnsName = "Not Applicable";
        String constructedFileName = null;
        Long time = 0L;
        try {
            final String auditTable = MSPUtil.getAuditTableName();
            SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table(auditTable));
            query.addSelectColumn(new Column(auditTable, "*"));
            final Criteria cri = new Criteria(new Column(auditTable, "AUDITID"), (Object)auditId, 0);
            query.setCriteria(cri);
            final DataObject dob = PersistenceHandler.persistence.get(query);
            final Row r1 = dob.getRow(auditTable);
            if (r1 != null) {
                time = ((Timestamp)r1.get("LASTACCESSEDTIME")).getTime();
            }
            if (isRetrieve) {
                dnsName = getDNSNameFromRecSessTable(auditId);
            }
            else {
                dnsName = getDNSNameFromAuditTable(auditId);
            }
            final String[] foldersInPath = getFoldersAsStringArray(type, dnsName, time,isSecondaryLocation);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
            String userSessionTime = dateFormat.format(time);
            String constructedFolderPath = "";
            for (final String tempFolder : foldersInPath) {
                constructedFolderPath = constructedFolderPath + tempFolder + File.separator;
            }
            if (type.startsWith("RC_")) {
                constructedFileName = constructedFolderPath + "UT-"+userSessionTime + "_AID-" + auditId + ".mp4";
            }
            else {
                constructedFileName = constructedFolderPath + "UT-"+userSessionTime + "_AID-" + auditId + "." + type.toLowerCase() + "v";
            }
            File file = new File(constructedFileName);
            if (!file.exists()) {
                SelectQuery auditMapQuery = (SelectQuery)new SelectQueryImpl(new Table("Ptrx_ROvsPrimaryAuditID_Mapping"));
                auditMapQuery.addSelectColumn(new Column("Ptrx_ROvsPrimaryAuditID_Mapping", "*"));
                Criteria criteria = new Criteria(new Column("Ptrx_ROvsPrimaryAuditID_Mapping", "PRIMARYAUDITID"), (Object)auditId, 0);
                auditMapQuery.setCriteria(criteria);
                DataObject dataObject = PersistenceHandler.persistence.get(auditMapQuery);
                Row row = dataObject.getRow("Ptrx_ROvsPrimaryAuditID_Mapping");
                if (row != null) {
                    String roAuditId = row.getString("ROAUDITID");
                    constructedFileName = constructedFolderPath +"UT-"+ userSessionTime + "_AID-" + roAuditId.replaceAll("\\|\\|", "-") + "." + type.toLowerCase() + "v";
                    File roFile = new File(constructedFileName);
                    if (roFile.exists()) {
                        String renamedFileName = constructFileName(auditId, type, dnsName, time,isSecondaryLocation,null);
                        String homeFolder = getRecordingFolder(isSecondaryLocation);
                        if(!PMPCodeViolationCheck.isFileAccessAllowed(homeFolder, renamedFileName, false,false)){
                            throw new Exception("File access not allowed for the file: " + renamedFileName);
                        }
                        File renamedFile = new File(renamedFileName);
                        boolean isRenamed = roFile.renameTo(renamedFile);
                        if (isRenamed) {
                            constructedFileName = renamedFileName;
                            log.log(Level.FINEST, "RO File renamed to {0}", constructedFileName);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Exception in constructFileNameWithDetails : " + e.getMessage());
        }
        return constructedFileName;
    }
    
                            /**
                             * Does no database lookup and never checks whether the file exists. A
                             * non-null orgId adds "_OID-orgId", giving for example
                             * "UT-1405_AID-42_OID-7.sshv". The audit ID is used as given, with no
                             * "||" replacement.
                             */
                            public static String constructFileName(String auditId,final String type,final String dnsName,final Long time, final boolean isSecondaryLocation,String orgId) throws Exception {
        final String[] foldersInPath = getFoldersAsStringArray(type, dnsName, time, isSecondaryLocation);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
        final String userSessionTime = dateFormat.format(time);
        String constructedFolderPath = "";
        for (final String tempFolder : foldersInPath) {
            constructedFolderPath = constructedFolderPath + tempFolder + File.separator;
        }
        if(orgId != null){
        	String constructedFileName = constructedFolderPath + "UT-"+userSessionTime + "_AID-" + auditId + "_OID-" + orgId + "." + type.toLowerCase() + "v";
        	 return constructedFileName;
        }else{
            String constructedFileName = constructedFolderPath + "UT-"+userSessionTime + "_AID-" + auditId + "." + type.toLowerCase() + "v";
            return constructedFileName;
        }
    }
    
    /**
     * lastAccessedTime must be decimal epoch milliseconds. A non-numeric value throws in
     * Long.valueOf and null is returned. When isRetrieve is true, resourceName replaces the passed
     * dnsName. No RC_ or ".mp4" case exists here.
     */
    public static String constructFileNameWithDetails(String type, String auditId, boolean isRetrieve, boolean isSecondaryLocation, String resourceName, String dnsName, String lastAccessedTime) {
        String constructedFileName = null;
        Long time = 0L;
        try {
            time = Long.valueOf(lastAccessedTime);
            
            if (isRetrieve) {
                dnsName = resourceName;
            }
            
            String[] foldersInPath = getFoldersAsStringArray(type, dnsName, time, isSecondaryLocation);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
            String userSessionTime = dateFormat.format(time);
            String constructedFolderPath = "";
            for (String tempFolder : foldersInPath) {
                constructedFolderPath = constructedFolderPath + tempFolder + File.separator;
            }
            constructedFileName = constructedFolderPath + "UT-" + userSessionTime + "_AID-" + auditId.replaceAll("\\|\\|", "-") + "." + type.toLowerCase() + "v";
            
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception in constructFileNameWithDetails : ", e.getMessage());
        }
        return constructedFileName;
    }
            
            
            
    public static String constructFileNameWithOrgID(final String type, final String auditId, final boolean isRetrieve, final boolean isSecondaryLocation, String orgId) {
        String dnsName = "Not Applicable";
        String constructedFileName = null;
        Long time = 0L;
        try {
            final String auditTable = "Ptrx_OrgUserAudit_" + orgId;
            SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table(auditTable));
            query.addSelectColumn(new Column(auditTable, "*"));
            final Criteria cri = new Criteria(new Column(auditTable, "AUDITID"), (Object)auditId, 0);
            query.setCriteria(cri);
            final DataObject dob = PersistenceHandler.persistence.get(query);
            final Row r1 = dob.getRow(auditTable);
            if (r1 != null) {
                time = ((Timestamp)r1.get("LASTACCESSEDTIME")).getTime();
            }
            if (isRetrieve) {
                dnsName = getDNSNameFromRecSessTable(auditId);
            }
            else {
                dnsName = getDNSNameFromAuditTableWithOrgID(auditId, orgId);
            }
            final String[] foldersInPath = getFoldersAsStringArray(type, dnsName, time, isSecondaryLocation);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
            String userSessionTime = dateFormat.format(time);
            String constructedFolderPath = "";
            for (final String tempFolder : foldersInPath) {
                constructedFolderPath = constructedFolderPath + tempFolder + File.separator;
            }
            if (type.startsWith("RC_")) {
                constructedFileName = constructedFolderPath + userSessionTime + "_" + auditId + ".mp4";
            }
            else {
                constructedFileName = constructedFolderPath + userSessionTime + "_" + auditId + "." + type.toLowerCase() + "v";
            }
            return constructedFileName;
        }
        catch (Exception e) {
            // Any failure, including the orgId-specific table lookup, falls back to the default
            // audit table. The fallback also drops isRetrieve and isSecondaryLocation, so it
            // always uses the primary folder.
            return constructFileName(type, auditId, false);
        }
    }
		
	/**
	 * Reads the audit table named "Ptrx_OrgUserAudit_" plus orgId. Non-RC_ names carry
	 * "_OID-orgId"; RC_ names do not. The RO fallback keeps the OID suffix.
	 */
	public static String constructFileNameWithOrgIDWithDetails(final String type, final String auditId, final boolean isRetrieve,
			final boolean isSecondaryLocation, String orgId) {
		String dnsName = "Not Applicable";
		String constructedFileName = null;
		Long time = 0L;
		try {
			final String auditTable = "Ptrx_OrgUserAudit_" + orgId;
			SelectQuery query = new SelectQueryImpl(new Table(auditTable));
			query.addSelectColumn(new Column(auditTable, "*"));
			final Criteria cri = new Criteria(new Column(auditTable, "AUDITID"), auditId, 0);
			query.setCriteria(cri);
			final DataObject dob = PersistenceHandler.persistence.get(query);
			final Row r1 = dob.getRow(auditTable);
			if (r1 != null) {
				time = ((Timestamp) r1.get("LASTACCESSEDTIME")).getTime();
			}
			if (isRetrieve) {
				dnsName = getDNSNameFromRecSessTable(auditId);
			} else {
				dnsName = getDNSNameFromAuditTableWithOrgID(auditId, orgId);
			}
			final String[] foldersInPath = getFoldersAsStringArray(type, dnsName, time, isSecondaryLocation);
			final SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
			final String userSessionTime = dateFormat.format(time);
			String constructedFolderPath = "";
			for (final String tempFolder : foldersInPath) {
				constructedFolderPath = constructedFolderPath + tempFolder + File.separator;
			}
			if (type.startsWith("RC_")) {
				constructedFileName = constructedFolderPath + "UT-" + userSessionTime + "_AID-" + auditId + ".mp4";
			} else {
				constructedFileName = constructedFolderPath + "UT-" + userSessionTime + "_AID-" + auditId + "_OID-" + orgId + "."
						+ type.toLowerCase() + "v";
			}
			File file = new File(constructedFileName);
			if (!file.exists()) {
				SelectQuery auditMapQuery = new SelectQueryImpl(new Table("Ptrx_ROvsPrimaryAuditID_Mapping"));
				auditMapQuery.addSelectColumn(new Column("Ptrx_ROvsPrimaryAuditID_Mapping", "*"));
				Criteria criteria = new Criteria(new Column("Ptrx_ROvsPrimaryAuditID_Mapping", "PRIMARYAUDITID"), auditId, 0);
				auditMapQuery.setCriteria(criteria);
				DataObject dataObject = PersistenceHandler.persistence.get(auditMapQuery);
				Row row = dataObject.getRow("Ptrx_ROvsPrimaryAuditID_Mapping");
				if (row != null) {
					String roAuditId = row.getString("ROAUDITID");
					constructedFileName = constructedFolderPath + "UT-" + userSessionTime + "_AID-" + roAuditId.replaceAll("\\|\\|", "-") + "_OID-"
							+ orgId + "." + type.toLowerCase() + "v";
					File roFile = new File(constructedFileName);
					if (roFile.exists()) {
						String renamedFileName = constructFileName(auditId, type, dnsName, time,isSecondaryLocation,orgId);
                        String homeFolder = getRecordingFolder(isSecondaryLocation);
                        if(!PMPCodeViolationCheck.isFileAccessAllowed(homeFolder, renamedFileName, false,false)){
                            throw new Exception("File access not allowed for the file: " + renamedFileName);
                        }
						File renamedFile = new File(renamedFileName);
						boolean isRenamed = roFile.renameTo(renamedFile);
						if (isRenamed) {
							constructedFileName = renamedFileName;
							log.log(Level.FINEST, "RO File renamed to {0}", constructedFileName);
						}
					}
				}
			}
			return constructedFileName;
		} catch (Exception e) {
			// The fallback path uses the plain "HHmm_auditId" naming, not the "UT-/AID-/OID-"
			// naming built in this method. This includes the case where the access check throws.
			return constructFileName(type, auditId, false);
		}
	}


	public static String getDNSNameFromAuditTableWithOrgID(String auditId,String orgId)
	{
		try{
		String resourceName="Not Applicable";
		String dnsName = "Not Applicable";
		String auditTable = "Ptrx_OrgUserAudit_"+orgId;	
		SelectQuery query = new SelectQueryImpl(new Table(auditTable));
		query.addSelectColumn(new Column(auditTable , "*"));
		Criteria cri = new Criteria(new Column(auditTable,"AUDITID"),auditId,0);
		query.setCriteria(cri);
		DataObject dob = PersistenceHandler.persistence.get(query);
		Row r1 = dob.getRow(auditTable);
		// With no audit row, the DNS lookup still runs with the name "Not Applicable". The method
		// then returns that text when no DNS name is found.
		if(r1 != null)
			resourceName = (String)r1.get("RESOURCENAME");
		dnsName = PersistenceHandler.getDNSName(PersistenceHandler.getResourceId(resourceName,null));
		if ( dnsName == null)
			return resourceName;
		else
			return dnsName;
		}catch(Exception e){
			// Any failure on the per-org table falls back to the lookup without org id. Only if
			// that also fails is "Not Applicable" returned.
			try{
				return getDNSNameFromAuditTable(auditId);
			}
			catch(Exception e1){
				e1.printStackTrace();
				return "Not Applicable";
			}
		}
	}
	public static boolean isExternalLocationChanged(){

		// The value is trimmed before comparing with NOTSET, while getRecordingFolder compares it
		// untrimmed.
		String extLocation = getExternalRecSessionLocation().trim();
		if(extLocation.equals("NOTSET")){

			return false;
		}
		else{

			return true;
		}
	}
	public static String getRecordingFolder(boolean isSecondaryLocation) {
		// The secondary location is returned as stored, without the NOTSET check applied below.
		if(isSecondaryLocation) {
			return getBackupExternalRecSessionLocation();
		}
		String serverHomeDir = getDefaultRecSessFolder();
		String homeFolder = getExternalRecSessionLocation();
		if(homeFolder != null && !(homeFolder.equals("NOTSET")))
			return homeFolder;
		else
			return serverHomeDir;

	}

	public static String getDefaultRecSessFolder() {
		String defaultRecSessFolder = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "recorded_files";
		return defaultRecSessFolder;
	}
	
	public static boolean isSecondarySession(String auditId) {
		long value = Long.parseLong(auditId);
		long startValue = PMPConstants.PMP_MAX_VALUE/2;
		long endValue = PMPConstants.PMP_MAX_VALUE;
		// The range is half-open. Ids strictly above PMP_MAX_VALUE/2 and up to PMP_MAX_VALUE
		// inclusive count as secondary. A non-numeric or null id throws NumberFormatException.
		if(value > startValue && value <= endValue)
			return true;
	    return false;	
	}

	public static String getBackUpPath() throws Exception
	{
		String backUpPath=PasstrixliteUtil.getSystemProperty("server.dir");
		QueryUtil quObj = new QueryUtil();
		ResultSet rs=null;
		try
		{
		String query="SELECT CONFVALUE from Ptrx_Configuration where CONFKEY = 'BACKUP_PATH'";
		rs=quObj.executeQuery(query);
		// If several BACKUP_PATH rows exist, the last one read wins. With no row, server.dir is
		// returned. A null CONFVALUE makes replaceAll throw, which is caught, so null is returned.
		while(rs.next())
		{
			backUpPath=rs.getString("CONFVALUE");
			// Collapses doubled separators from the stored value: a run of four backslashes
			// becomes one, then a pair becomes one. For example C:\\\\data (four) reads back as
			// C:\data.
			backUpPath=backUpPath.replaceAll("\\\\\\\\\\\\\\\\","\\\\");
			backUpPath=backUpPath.replaceAll("\\\\\\\\","\\\\");
			// After collapsing, a UNC path has lost one of its two leading backslashes, so the
			// first one is doubled again. \\server\share is stored with pairs, collapses to
			// \server\share, and returns as \\server\share.
			if(backUpPath.startsWith("\\"))
			{
				backUpPath=backUpPath.replaceFirst("\\\\","\\\\\\\\");
			}
		}	
		}
		catch(Exception ex)
		{
		    log.log(Level.FINEST,ex.getMessage(),ex);
		}
		finally
		{
			quObj.safeClose(rs);
		}
		return backUpPath;
	}
	public static void setBackUpPath(String backUpPath) throws Exception
	{
		String bPath = getBackUpPath();
		if(backUpPath != null && backUpPath.trim().equals(""))
			backUpPath=PasstrixliteUtil.getSystemProperty("server.dir");
		// Writes only when a non-null path differs from the current one, or when nothing is stored
		// yet. A null argument changes nothing. The comparison uses the unescaped value, before
		// the escaping below.
		if((bPath != null && backUpPath !=null && !bPath.equals(backUpPath)) || (bPath == null && backUpPath != null))
		{		
		    // Backslashes are doubled except on MSSQL and PGSQL. Single quotes become \' and
		    // semicolons become \;. The same escaped string is then handed to DbBackupTask.
		    if(!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL )
			backUpPath=backUpPath.replaceAll("\\\\","\\\\\\\\");
		    backUpPath=backUpPath.replaceAll("\\'","\\\\'");
		    backUpPath=backUpPath.replaceAll("\\;","\\\\;");
		    QueryUtil quObj = new QueryUtil();
		    ArrayList<Object> params=new ArrayList<>();
		try
		{
			String query="UPDATE Ptrx_Configuration set CONFVALUE = ? where CONFKEY = 'BACKUP_PATH'";
			params.add(backUpPath);
			quObj.executeUpdate(query , params);
			//setting the passtrix DB backup folder location to FW also
			Properties backupProps = DbBackupTask.getBackupConfigurations();
			backupProps.setProperty("fullbackup.interval", "-1");
			backupProps.setProperty("backup.directory", backUpPath);
			DbBackupTask.setBackupConfigurations(backupProps);
			log.info(" FW Backup Configurations set " +backupProps);
		}
		catch(Exception ex)
		{
			// A failure here is only logged at FINEST. If the table update succeeded but the
			// backup settings call failed, the two locations can differ.
			log.log(Level.FINEST,ex.getMessage(),ex);
		}
		finally
		{
			quObj.safeClose();
		}
		}
	}

	public static boolean isFrom6402PPM( )throws Exception{
		boolean isFrom6402ppm = false;
		Column column = new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,"IS6402PPM",2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
		if(dataObj.containsTable("Ptrx_Configuration")) {
			String value = (String)dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);
			// Only the exact lowercase text "true" counts. A missing row gives false.
			if((value != null) && (value.equals("true")))
				isFrom6402ppm = true;
		}
		return isFrom6402ppm;
	}

	public static String getForgotPasswordUrl( )throws Exception{
		String url = null;
		Column column = new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,"FORGOTPASSWORDURL",0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
		url = (String)dataObj.getValue("Ptrx_Configuration","CONFMESSAGE",(Criteria)null);
		return url;
	}

	public static String getRecSessEncKey( ){
		String encValue = null;
		String settingType = "RECSESSIONENCKEY";
		Column column = new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,settingType,0);
		try{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
			// Returns null when the read fails. The error is logged rather than thrown.
			encValue = (String)dataObj.getValue("Ptrx_Configuration","CONFENCVALUE",(Criteria)null);
		}
		catch(Exception e){
			log.log(Level.SEVERE,e.getMessage(),e);
			e.printStackTrace();
		}
		return encValue;
	}

	public static String getDefaultDomain( )throws Exception{
		String key = null;
		String settingType = "DEFAULTDOMAIN";
		if(MSPUtil.isMSPEnabled){
			Long orgId=null;
			orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			// In MSP mode, orgs other than 1 use their own key, for example org 5 reads
			// DEFAULTDOMAIN_5. This comparison unboxes, so it compares the numeric value.
			if(orgId != 1L){
				settingType = settingType + "_" + orgId;
			}
		}
		Column column = new Column("Ptrx_Configuration","CONFKEY");
		Criteria crit = new Criteria(column,settingType,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
		key = (String)dataObj.getValue("Ptrx_Configuration","CONFMESSAGE",(Criteria)null);
		return key;
	}
	
	public static void setDefaultDomain(String domainName){
		try{
			String settingType = "DEFAULTDOMAIN";	
			if(MSPUtil.isMSPEnabled){
				Long orgId = null;
				orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
				// This must build the same key as getDefaultDomain. The update only changes an
				// existing row, and errors are swallowed.
				if(orgId != 1L){
					settingType = settingType + "_" + orgId;
				}		
			}
		    UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
			Column column = new Column("Ptrx_Configuration","CONFKEY");
			Criteria crit = new Criteria(column,settingType,0);
			query.setCriteria(crit);
			query.setUpdateColumn("CONFMESSAGE",domainName);
			PersistenceHandler.persistence.update(query);
		}
		catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
		}		
	}

	
	public static boolean isLocalEnabled() throws Exception
	{
		// ISLOCAL true is enough. Otherwise the AD/LDAP flag decides. So after
		// setLocalAuth(false), this still returns true, because that call sets the flag.
		if(!isSettingEnabled("ISLOCAL"))
		{
		    return isSettingEnabled("ISLOCALAUTH_DISABLED_ADLDAPUSERS");
		}
		return true;
	}
	
	public static boolean isLocalAuthADLDAPUsersDisabled() throws Exception
	{
		// The flag counts only while ISLOCAL is off. With ISLOCAL on, this is always false.
		if(!isSettingEnabled("ISLOCAL"))
		{
		    return isSettingEnabled("ISLOCALAUTH_DISABLED_ADLDAPUSERS");
		}
		return false;
	}
	
	public static boolean isForgotPasswordEnabled() throws Exception
	{
		if(isSettingEnabled("FORGOTPASSWORD"))
		{
			// Forgot password is not offered when only AD/LDAP/RADIUS authentication is in use
			if(isLocalEnabled() || (!(isADEnabled() && !PersistenceHandler.getLoginDomains().isEmpty()) && !(isLDAPEnabled() && isLDAPUserExists()) && !isRADIUSEnabled())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSAMLEnabled(){
		return SAMLUtil.isSAMLSSOEnabled();
	}
	
	/**
	 * used as single config point for checking whether the isRedirectHomePageAfterLogout system property is enabled. </br>
	 * Used in the feature of redirecting to home page after logout instead of application login page. While SSO is enabled, </br>
	 * this check is only made for the IDP user until logout
	 * @param request
	 * @return
	 */
	public static JSONObject isSystemPropertyForSamlLogoutRedirectEnabled(HttpServletRequest request) {
		final JSONObject jObj = new JSONObject();
		jObj.put("status", false);
		jObj.put("slostatus", false);
		try {
			boolean isRedirectHomePageAfterLogout=false;
			boolean sloStatus = false;
	    	final String spAccessUrl=SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(request.getRequestURL().toString());
	    	// String.valueOf turns a missing attribute into the text "null", so idpIssuer is never
	    	// null here. The lookup then runs with that text.
	    	final String idpIssuer =String.valueOf(request.getSession().getAttribute("CURRENT_SAML_IDP_ISSUER"));
			if(spAccessUrl!=null&&idpIssuer!=null) {
				final IdentityProviderProperty identityProviderProperty = SamlFactory.getSamlDataFetchUtil().getIdentityProviderPropertyBySpAccessUrlAndIdpIssuer(spAccessUrl, idpIssuer);
				isRedirectHomePageAfterLogout = identityProviderProperty.isRedirectHomePageAfterLogout();
				sloStatus = identityProviderProperty.isSloEnabled();
			}
			// The redirect wins over SLO. slostatus is set only when redirect is off. Any error
			// leaves both false.
			if(isRedirectHomePageAfterLogout) {
			jObj.put("status", true);
            }else if(sloStatus){
                    jObj.put("slostatus", true);
            }
		} catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(),e);
		}
		return jObj;
	}
	
	/**
	 * used for redirection of user to SAML logout URL. This is a single point check for SAML logout URL </br>
	 * This returns an origin part of the SAML logout URL in the current IDP user session
	 * @param request
	 * @return String
	 */
	public static String getSAMLLogoutURL(HttpServletRequest request){
		final String spAccessUrl=SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(request.getRequestURL().toString());
    	final String idpIssuer =String.valueOf(request.getSession().getAttribute("CURRENT_SAML_IDP_ISSUER"));
    	Optional<IdentityProvider> identityProviderOpt = SamlFactory.getSamlDataFetchUtil().getIdentityProviderBySpAccessUrlAndIdpIssuer(spAccessUrl, idpIssuer);
    	// Returns null when no provider matches or its logout URL is null. Only the origin part of
    	// the URL is returned.
    	return identityProviderOpt.map(IdentityProvider::getLogoutUrl)
    			.map(SamlFactory.getSamlDataBuilder()::extractOriginPartFromUrl)
    			.orElse(null);
	}
	
	public static void setLocalAuth(boolean status)
	{
		if(status)
		{
			updateConfiguration("ISLOCAL", "true");
		}
		else
		{
			// Turning local auth off also sets the AD/LDAP flag. Turning it on leaves that flag as
			// is, since ISLOCAL true short-circuits both readers.
			updateConfiguration("ISLOCAL", "false");
			updateConfiguration("ISLOCALAUTH_DISABLED_ADLDAPUSERS", "true");
		}
	}
	
	public static String getDomainController( String domain) {
		try {
			Table baseTable = new Table("ActiveDirectoryInfo");
			SelectQuery query = new SelectQueryImpl(baseTable);
			Column confColumn = new Column("ActiveDirectoryInfo","*");
			query.addSelectColumn(confColumn);
			Column col = new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN");
			Criteria crit = new Criteria( col, domain,   0, false);
			query.setCriteria(crit);
			DataObject dob = PersistenceHandler.persistence.get(query);
			Iterator it = dob.getRows("ActiveDirectoryInfo");
			String domainController = null;
			// If several rows match, the last SERVERNAME wins. Null is returned when none match or
			// on error.
			while (it.hasNext()){
				Row rw = (Row)it.next();
				domainController = (String) rw.get("SERVERNAME");
			}
			return domainController;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String getDomain( String DomainController) {
		try {
			DataObject domainDO = PersistenceHandler.getObjects("ActiveDirectoryInfo", "SERVERNAME", DomainController);
			Iterator it = domainDO.getRows("ActiveDirectoryInfo");
			String domain = null;
			while (it.hasNext()){
				Row rw = (Row)it.next();
				domain = (String) rw.get("DEFAULTDOMAIN");
				// The result is upper-cased. A row with a null DEFAULTDOMAIN throws, which is
				// caught, so null is returned.
				domain = domain.toUpperCase();
			}
			return domain;
		} catch (Exception e) {			
			return null;
		}
	}


	public static String getSecondaryDC(String domainName) throws Exception
	{
		// Returns an empty string, not null, when no secondary server is found. Only the first
		// matching AD row is used.
		String serverName ="";
		DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo","DEFAULTDOMAIN",domainName);
		if(dataObj.containsTable("ActiveDirectoryInfo")){
			Long ad_id = (Long)dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");
			DataObject pDO = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo","AD_ID",ad_id);
			if(pDO.containsTable("Ptrx_ActiveDirectoryInfo")){
				String serverName1 = (String)pDO.getFirstValue("Ptrx_ActiveDirectoryInfo", "SERVERNAME");
				if(serverName1 != null)
					serverName = serverName1;
			}
		}
		return serverName;
	}	

	public static boolean hasUDFEntries(String accountId , Long userId) throws Exception{
		// A non-numeric accountId throws NumberFormatException.
		Long accountIdLong = new Long(accountId);
		Criteria cr = new Criteria(new Column("Ptrx_UDFAccDetails","UDFACCOUNTID"),accountIdLong,0);
		cr = cr.and(new Criteria(new Column("Ptrx_UDFAccDetails","USERID"),userId,0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccDetails",cr);
		return dObj.containsTable("Ptrx_UDFAccDetails");
	}
	public static boolean isUDFCategoryExists(String accountId , Long userId) throws Exception{
		Long accountIdLong = new Long(accountId);
		Criteria cr = new Criteria(new Column("Ptrx_UDFAccounts","UDFACCOUNTID"),accountIdLong,0);
		cr = cr.and(new Criteria(new Column("Ptrx_UDFAccounts","USERID"),userId,0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts",cr);
		return dObj.containsTable("Ptrx_UDFAccounts");
	}

	public static boolean deleteUDF(String accountId , Long userId)throws Exception{
		Long accountIdLong = new Long(accountId);
		// The default category is never deleted. This method returns false for it and for a
		// category not owned by userId.
		if (!PersonalUtils.isDefaultCategory(accountIdLong,userId))
		{
			Criteria crit = new Criteria(new Column("Ptrx_UDFAccounts","UDFACCOUNTID"),accountIdLong,0);
			crit = crit.and(new Criteria(new Column("Ptrx_UDFAccounts","USERID"),userId,0));
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts",crit);
			if (dataObj.containsTable("Ptrx_UDFAccounts")){
				dataObj.deleteRows("Ptrx_UDFAccounts",(Criteria)null);
				PersistenceHandler.persistence.update(dataObj);
				String viewName = "UDFAccDetails_"+accountId;
				Column col1 = new Column("ViewConfiguration" , "VIEWNAME");
				Criteria crit1 = new Criteria(col1 , viewName ,0);
				DataObject dObj =  PersistenceHandler.getObjects("ViewConfiguration",crit1);
				if (dObj.containsTable("ViewConfiguration")){
					dObj.deleteRows("ViewConfiguration",(Criteria)null);
				}
				PersistenceHandler.persistence.update(dObj);
				Criteria cr1 = new Criteria(new Column("Ptrx_UDFAccDetails","UDFACCOUNTID"),accountIdLong,0);
				cr1 = cr1.and(new Criteria(new Column("Ptrx_UDFAccDetails","USERID"),userId,0));
				PersistenceHandler.delete(cr1);
				Criteria cr2 = new Criteria(new Column("Ptrx_UDFAccCustAtri","UDFACCOUNTID"),accountIdLong,0);
				cr2 = cr2.and(new Criteria(new Column("Ptrx_UDFAccCustAtri","USERID"),userId,0));
				PersistenceHandler.delete(cr2);

				Criteria cr3 = new Criteria(new Column("Ptrx_UDFAccountIconDetails","UDFACCOUNTID"),accountIdLong,0);
				cr3 = cr3.and(new Criteria(new Column("Ptrx_UDFAccountIconDetails","USERID"),userId,0));
				DataObject iconObj = PersistenceHandler.getObjects("Ptrx_UDFAccountIconDetails" ,cr3);
				if(iconObj.containsTable("Ptrx_UDFAccountIconDetails"))
				{
					Row r = iconObj.getFirstRow("Ptrx_UDFAccountIconDetails");
					String iconEntry = (String)r.get("ICON");
					iconObj.deleteRow(r);
					PersistenceHandler.persistence.update(iconObj);
					// The icon row is removed before its file, and only the first icon row is
					// handled.
					deletePersonalCategoryIcon(iconEntry);
				}
				clearCacheRepository();
				// If the user's preferred personal view was the deleted view, the preference
				// resets to MailAccount.
				String userPreferedView = AutoLogonHelperUtil.getUserPreferredView("PERSONALTABVIEW",userId);
				if (userPreferedView != null && !viewName.trim().equals("")) {
					if (viewName.equals(userPreferedView)) {
						AutoLogonHelperUtil.updateUserPreference(userId, "MailAccount", "PERSONALTABVIEW");
					}
				}
				return true;
			}
		}
		return false;
	}

/**
* checks user group existence
* @param userGroupName
* @return true / false.
*/

	public static boolean isUserGroupExists(String userGroupName) throws Exception 
	{
	    	boolean isExists=false;
	    	int rowCount = PersistenceHandler.getRowCount("Ptrx_UserGroup","GROUPNAME",userGroupName,false);
	    	if(rowCount > 0)
	    	{
	    	    isExists=true;
	    	}
	    	return isExists;
	}

	/**
	* Resource Group Security Check.
	* 
	* @param groupId
	*            long
	* @param userId
	*            long
	* @return boolean
	*/

	public static boolean ResourceGroupCheck(long groupId, long userId) {
	        try {
	            
	            Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), Long.valueOf(groupId), 0);
	            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(userId), 0));
	            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
	            // True only when the group row has this user as USERID.
	            if (groupDO.containsTable("Ptrx_ResourceGroup")) {
	                return true;
	            } else {
	                return false;
	            }
	        } catch (Exception e) {
	            log.log(Level.FINEST,e.getMessage(),e);
	            return false;
	        }

	}
	public static Long getGroupOwnerID(long groupId){
		try {
			
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), Long.valueOf(groupId), 0);
			DataObject groupDO = null;
			long orgRootNode =  MSPUtil.getRootNodeIdForOrg();
			// MSP users and the org root node are read without the MSP filter. getRootNodeIdForOrg
			// runs even when MSP is off, and any failure returns null.
			if((MSPUtil.isMSPEnabled && "true".equalsIgnoreCase(PMPThreadLocal.getIsMSPUser())) || groupId == orgRootNode)
				groupDO = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup", criteria);
			else
				groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
			Long ownerId = null;
			if (groupDO.containsTable("Ptrx_ResourceGroup")) {
				Row rw = groupDO.getRow("Ptrx_ResourceGroup");
				ownerId = (Long) rw.get("USERID");
			}
			return ownerId;
			} catch (Exception e) {
				return null;
			}
	}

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
                orgId = MSPUtil.getOrgIdLongFromThreadLocal();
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
                Row rw = groupDO.getRow("Ptrx_ResGrpUser");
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
                    Row rw = gpDO.getRow("Ptrx_ResGrpUserGroup");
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
    public static String getLabelValue(String columnName,long resourceId) throws Exception {
        try {
            DataObject resourceDO =  PersistenceHandler.getObjects("Ptrx_Resource","RESOURCEID",Long.valueOf(resourceId));
            Iterator it = resourceDO.getRows("Ptrx_Resource");
            String custValue = "-";
	    // If several rows come back, the last one with a non-null value wins. With no row at all,
	    // the result stays "-".
	    while (it.hasNext()) {
               Row rw = (Row) it.next();
               // The column type is chosen by substring of the name, checked in order LONG, DATE,
               // SCHAR. Any other name, including COLUMN_CHARn and COLUMN_FILEn, is read as plain
               // text.
               if (columnName.indexOf("LONG") != -1) {
                   Long vl  = (Long)rw.get(columnName);
                   if (vl != null) {
                       custValue = vl.toString();
                   }
               }
               else if(columnName.indexOf("DATE") != -1) {
	           Timestamp stamp = (Timestamp) rw.get(columnName);        
	           String date = null;
	           if(stamp != null) {
                    date = UserDefinedFields.getDateString(stamp);
                   }  
		   if (date != null) {
                       custValue = date;
                   }  
               }
               else if(columnName.indexOf("SCHAR") != -1) {
                   // secure text columns are stored encrypted
                   String val = (String)rw.get(columnName);
                    val = PasstrixCryptoUtil.decrypt(val);
                   if (val != null) {
                       custValue = val;
                   }
               }
               else {
			String val = (String)rw.get(columnName);
			if (val != null) {
			    custValue = val;
			}  
		}
            } 
            return custValue;    
        }
        catch (Exception e) {
            // Any failure yields null here, while getAccountLabelValue yields "-". Callers must
            // handle both.
            return null;
        }
    }
     public static HashMap getAccountCustDetails(long accountId, boolean isLabel) {

        try {
            HashMap hash = UserDefinedFields.getCustomLabels("Ptrx_AccountCustomAttribute",false,null);
            HashMap valueHash=new HashMap();
            String label = null;
            String labelValue = null;
            // The slot counts are fixed: 3 SCHAR, 9 CHAR, 4 DATE, 4 LONG and 4 FILE. Only slots
            // whose label is non-blank get a key in the result.
            for(int i=1; i<=3; i++){
                label = (String)hash.get("COLUMN_SCHAR"+i);
                if(label != null && !(label.trim().equals(""))){
                    // With isLabel the map holds the label text; otherwise it holds the stored
                    // value of that slot for the account.
                    if(isLabel){
                        valueHash.put("COLUMN_SCHAR"+i,label);
                    }else{
                        labelValue = getAccountLabelValue("COLUMN_SCHAR"+i,accountId);
                            valueHash.put("COLUMN_SCHAR"+i,labelValue);
                        }
                }
           }
                for(int i=1; i<=9; i++){
                    label = (String)hash.get("COLUMN_CHAR"+i);
                    if(label != null && !(label.trim().equals(""))){
                        if(isLabel){
                            valueHash.put("COLUMN_CHAR"+i,label);
                        }else{
                            labelValue = getAccountLabelValue("COLUMN_CHAR"+i,accountId);
                            valueHash.put("COLUMN_CHAR"+i,labelValue);
                        }
                    }
                }
                for(int i=1; i<=4; i++){
                    label = (String)hash.get("COLUMN_DATE"+i);
                    if(label != null && !(label.trim().equals(""))){
                        if(isLabel){
                            valueHash.put("COLUMN_DATE"+i,label);
                        }else{
                            labelValue = getAccountLabelValue("COLUMN_DATE"+i,accountId);
                            valueHash.put("COLUMN_DATE"+i,labelValue);
                        }
                    }
                }
                for(int i=1; i<=4; i++){
                    label = (String)hash.get("COLUMN_LONG"+i);
                    if(label != null && !(label.trim().equals(""))){
                        if(isLabel){
                            valueHash.put("COLUMN_LONG"+i,label);
                        }else{
                            labelValue = getAccountLabelValue("COLUMN_LONG"+i,accountId);
                            valueHash.put("COLUMN_LONG"+i,labelValue);
                        }
                    }
                }
                for(int i=1; i<=4; i++){
                    label = (String)hash.get("COLUMN_FILE"+i);
                    if(label != null && !(label.trim().equals(""))){
                        if(isLabel){
                            valueHash.put("COLUMN_FILE"+i,label);
                        }else{
                            labelValue = getAccountLabelValue("COLUMN_FILE"+i,accountId);
                            valueHash.put("COLUMN_FILE"+i,labelValue);
                        }
                    }
                }
            
            return valueHash;
        } catch (Exception e) {
            return null;
        }
    }
     
      public static String getAccountLabelValue(String columnName,long accountId) throws Exception {
        try {
            DataObject resourceDO =  PersistenceHandler.getObjects("Ptrx_Account","ACCOUNTID",Long.valueOf(accountId));
            Iterator it = resourceDO.getRows("Ptrx_Account");
            String custValue = "-";
	    while (it.hasNext()) {
               Row rw = (Row) it.next();
               if (columnName.indexOf("LONG") != -1) {
                   Long vl  = (Long)rw.get(columnName);
                   if (vl != null) {
                       custValue = vl.toString();
                   }
               }
               else if(columnName.indexOf("DATE") != -1) {
	           Timestamp stamp = (Timestamp) rw.get(columnName);        
	           String date = null;
	           if(stamp != null) {
                    date = UserDefinedFields.getDateString(stamp);
                   }  
		   if (date != null) {
                       custValue = date;
                   }  
               }
               else if(columnName.indexOf("SCHAR") != -1) {
                   // secure text columns are stored encrypted
                   String val = (String)rw.get(columnName);
                    val = PasstrixCryptoUtil.decrypt(val);
                   if (val != null) {
                       custValue = val;
                   }
               }
               else {
			String val = (String)rw.get(columnName);
			if (val != null) {
			    custValue = val;
			}  
		}
            } 
            return custValue;    
        }
        catch (Exception e) {
            // An unreadable value or a failed lookup shows as "-", the same as an empty field.
            return "-";
        }
    }
      public static String getAccountNotes(long accountId) throws Exception {
    	 
        try{
	    Table baseTable=new Table("Ptrx_Account");
	    SelectQuery query=new SelectQueryImpl(baseTable);
            String[] confJoinCol1={"PASSWDID"};
            String[] confJoinCol2={"PASSWDID"};
            Column confColumn=new Column("Ptrx_Account","*");
            query.addSelectColumn(confColumn);
            query.addSelectColumn(new Column("Ptrx_Password","*"));
            Join resourceConfJoin=new Join("Ptrx_Account","Ptrx_Password",confJoinCol1,confJoinCol2,2);
            query.addJoin(resourceConfJoin);
            Column col=new Column("Ptrx_Account","ACCOUNTID");
            Criteria crit=new Criteria(col,Long.valueOf(accountId),0);
            query.setCriteria(crit);
            DataObject resourceDO = PersistenceHandler.persistence.get(query);
            Iterator it = resourceDO.getRows("Ptrx_Password");
            String notes = "-";
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                // The last Password row's DESCRIPTION is kept even when it is null, so the result
                // can be null. It is "-" only when there is no row or on failure.
                notes = (String)rw.get("DESCRIPTION");
            }
	    return notes;
	}
        catch(Exception e){
            return "-"; 
        } 
    }
      
      public static String getUserName(Long userId)throws Exception
    {
        String userName = null;
     
	    DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin","USER_ID",userId);
	    
	    // The result is null when no login row exists for the id.
	    if(dataObj.containsTable("AaaLogin")){
		    Row row = dataObj.getFirstRow("AaaLogin");
		    userName = (String)row.get("NAME");
		
        }

        return userName;
    }
      public static String getUserAuditName(String userName)throws Exception
    {
        String usrName = null;
        Long userId = PersistenceHandler.getUserId(userName);
        // An id of 0 means the name did not resolve to a user, so the given name is returned as it
        // is.
        if(userId!=0){
            usrName = getUserAuditName(userId);
        }else{
            usrName = userName;
        }

        return usrName;

    }
    public static String getUserAuditName(Long userId)throws Exception
    {
        return getUserAuditName(userId, false);
    }

    public static String getUserAuditName(Long userId, boolean isAppendOrgName)
    
    {
		try{
        String usrName = null;
        // A null id and an id of 0 are both treated as no user and return null.
        if (userId == null || (userId != null && userId.longValue() == 0)) {
            return usrName;
        }
        String fname="";
        String lname = "";
        String loginName = null;
		Criteria crt = new Criteria(new Column("AaaUser", "USER_ID"), userId, 0);
		DataObject dobj= PersistenceHandler.getObjectsSkipMSPCriteria("AaaUser", crt);	    
		if(dobj.containsTable("AaaUser")) 
                {
		    Row row = dobj.getFirstRow("AaaUser");
		    fname = (String)row.get("MIDDLE_NAME");
			lname = (String)row.get("LAST_NAME");
		    // The displayed first name is taken from MIDDLE_NAME. If it is blank, the login name
		    // is shown instead.
		    if(fname==null || "".equals(fname))
		    {
				loginName = getUserName(userId);
		        usrName = loginName;
		    } else {

                                        // Japanese locale puts the last name first
                                        if ("ja".equals(I18NUtil.getBaseLanguageCode()) && lname != null && !"".equals(lname.trim())) {
                                             usrName = lname.concat(" ").concat(fname);
                                        }
					else if (lname != null && !lname.trim().equals("")) {
                                             usrName = fname.concat(" ").concat(lname);
                                        } else {
                                            usrName = fname;
                                        }
		    }

                    // loginName is set only on the blank-name path above. So outside MSP mode the
                    // suffix is added only then, and with names "Taro Sato" nothing is appended.
                    if (isAppendOrgName) {
                        String orgName = OrganizationUtil.getOrgDisplayNameForUser(userId);
                        if (MSPUtil.isMSPEnabled) {
                            usrName  = usrName +" (" + orgName +")";
                        }
                        else {
                            usrName = (loginName != null) ? (usrName +" (" + loginName + ")"): usrName;
                        }
                    }
                }

                return usrName;
		}
		catch(Exception exp){
			log.log(Level.SEVERE,"Exception occurred in getUserAuditName : "+exp.getMessage(),exp);
			// Failures give "", but a null or zero id gives null.
			return "";
		}

    }

    public static String getAccountName(Long id){
        
		try{
	    DataObject obj = PersistenceHandler.getObjects("Ptrx_Account","ACCOUNTID",id);
	    String account=null;
            if(obj.containsTable("Ptrx_Account")){
		// The result is null when no account matches or on any failure.
		Row rw = obj.getRow("Ptrx_Account");
		account = (String)rw.get("LOGINNAME");		
	}
	    return account;		
		}
		catch(Exception e){
			return null;
		}

	}
	
	public static Long getPolicyId(String policy){
		try{
		    // A null or blank policy name returns null without a lookup.
		    if(policy==null || "".equals(policy.trim())){
			return null;
		    }
		    DataObject dataObj = PersistenceHandler.getObjects("AaaPasswordRule","NAME",policy);
	        Long policyId = null;
	    	if(dataObj.containsTable("AaaPasswordRule")){
	    	    Row rw = dataObj.getRow("AaaPasswordRule");
	    	    policyId = (Long)rw.get("PASSWDRULE_ID"); 
		}
	    	return policyId;
		}
		catch(Exception e){
			log.log(Level.FINEST, e.getMessage(),e);
			return null;
		}
		}
        public static String getSconnectType() throws Exception{
            DataObject mailDataObj = PersistenceHandler.getTable("Ptrx_MailSettings");
            String tlsifavail = "",tls="",ssl = "",sconnectype = "never";
            if(mailDataObj.containsTable("Ptrx_MailSettings")){
                Row confRow = mailDataObj.getFirstRow("Ptrx_MailSettings");
                tlsifavail = (String)confRow.get("TLSIFAVAIL");
                tls = (String)confRow.get("TLS");
                ssl = (String)confRow.get("SSL");
                // Precedence is TLS, then TLS-if-available, then SSL. The flags are the strings
                // "true", not booleans. Without a settings row the result is "never".
                if(tls.equals("true")){
                    sconnectype = "tls";
                }else if(tlsifavail.equals("true")){
                    sconnectype = "tlsifavail";
                }else if(ssl.equals("true")){
                    sconnectype = "ssl";
                }else{
                    sconnectype = "never";
                }
            }
            return sconnectype;
        }
        // moves passwords using the given rule to the default rule
        public static void UpdatePolicy (long ruleID){
            try{
                UpdateQueryImpl query = new UpdateQueryImpl("AaaPassword");
                Column column = new Column("AaaPassword","PASSWDRULE_ID");
                Criteria crit = new Criteria(column,Long.valueOf(ruleID),0);
                query.setCriteria(crit);
                // The default rule is resolved at call time. Every password on ruleID is moved to
                // it in one update. Failures are logged only at FINEST and are not rethrown.
                String defRule = PersistenceHandler.getDefaultRule();
                Long defRuleId = getPolicyId(defRule);
                query.setUpdateColumn("PASSWDRULE_ID",defRuleId);
                PersistenceHandler.persistence.update(query);
            }catch(Exception e){
                log.log(Level.FINEST, e.getMessage(),e);
            }
        }
        public static int getNumberOfPasswords()
        {
		try{
		    int numberOfPasswords=0;
		    // With HIDEDISABLEDRESOURCE on, only accounts whose resource is not disabled are
		    // counted. The long row count is narrowed to int.
		    if(isSettingEnabled("HIDEDISABLEDRESOURCE")){
			Table baseTable=new Table("Ptrx_Account");
			SelectQuery query=new SelectQueryImpl(baseTable);		     
			String[] JoinCol1={"RESOURCEID"};
			String[] JoinCol2={"RESOURCEID"};
			query.addSelectColumn(new Column("Ptrx_Account","RESOURCEID"));
			query.addSelectColumn(new Column("Ptrx_Resource","RESOURCEID"));
			query.addSelectColumn(new Column("Ptrx_Resource","ISDISABLED"));
			Join optionJoin=new Join("Ptrx_Account","Ptrx_Resource",JoinCol1,JoinCol2,2);
			query.addJoin(optionJoin);
			Criteria crit=new Criteria(new Column("Ptrx_Resource","ISDISABLED"),Boolean.valueOf(false),0);
			query.setCriteria(crit);
			numberOfPasswords = (int)PersistenceUtil.getRowCount(query);
		    }else{
			numberOfPasswords = PersistenceHandler.getRowCount("Ptrx_Account","ACCOUNTID");
		    }
		    return numberOfPasswords;
		}
		catch(Exception e){
			// Counting errors are reported as 0, which cannot be told apart from an empty table.
			return 0;
		}
		}
        public static int getNumberOfResources(){
            return getNumberOfResources(false);
        }
        public static int getNumberOfResources(boolean needAllResources)
        {
		try{
		    int numberOfResources=0;
		    // needAllResources=true ignores the HIDEDISABLEDRESOURCE setting and counts every
		    // resource.
		    if(!needAllResources && isSettingEnabled("HIDEDISABLEDRESOURCE")){
			Criteria cri = new Criteria(new Column("Ptrx_Resource","ISDISABLED"),Boolean.valueOf(false),0);
			numberOfResources = PersistenceHandler.getRowCount("Ptrx_Resource","RESOURCEID",cri);
		    }
		    else
		    {
			numberOfResources = PersistenceHandler.getRowCount("Ptrx_Resource","RESOURCEID");
		    }
			return numberOfResources;
		}
		catch(Exception e){
			return 0;
		}
		}
         public static int getNumberOfUsers()
        {
		try{
			int numberOfUsers = PersistenceHandler.getRowCount("AaaLogin","USER_ID");
			return numberOfUsers;
		}
		catch(Exception e){
			return 0;
		}
		}
         public static int getNumberOfResourceTypes()
        {
		try{
			int numberOfTypes = PersistenceHandler.getRowCount("Ptrx_ResourceSystem","OSID");
			// The result is one less than the Ptrx_ResourceSystem row count, so 5 rows report 4
			// and an empty table reports -1.
			numberOfTypes=numberOfTypes-1;
			return numberOfTypes;
		}
		catch(Exception e){
			return 0;
		}
		}

	public static int getCompliantPasswords()
        {
		try{
				// The status must equal the literal "Compliant". The meaning of the trailing false
				// flag is not shown here.
				int numberOfPasswords=PersistenceHandler.getRowCount("Ptrx_Account","COMPLIANTSTATUS","Compliant",false);
				return numberOfPasswords;
			}
		catch(Exception e){
				return 0;
			}
		}
		public static int getNonCompliantPasswords(){
		try{
			int numberOfPasswords=PersistenceHandler.getRowCount("Ptrx_Account","COMPLIANTSTATUS","Non-Compliant",false);
			return numberOfPasswords;
			}
		catch(Exception e){
			return 0;
			}
		}
    
		public static int getNonCompliantCertificates(){
		try{
				int numberOfCerts=0;
				SelectQuery query=new SelectQueryImpl(new Table("Ptrx_Account"));
				String[] confJoinCol1={"RESOURCEID"};
				String[] confJoinCol2={"RESOURCEID"};
				String[] confJoinCol3={"OSID"};
				String[] confJoinCol4={"OSID"};
				Column col=new Column("Ptrx_Account","ACCOUNTID");
				query.addSelectColumn(col);
				Join resIdJoin=new Join("Ptrx_Account","Ptrx_ResourceSystemMembers",confJoinCol1,confJoinCol2,2);
				query.addJoin(resIdJoin);
				Join osIdJoin=new Join("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystem",confJoinCol3,confJoinCol4,2);
				query.addJoin(osIdJoin);
				Column col1=new Column("Ptrx_ResourceSystem","ISCERTIFICATE");
				Column col2=new Column("Ptrx_Account","COMPLIANTSTATUS");
                        	Criteria crit = new Criteria(col1,Boolean.valueOf(true),0);
	                        // The status is matched against a localized message here, not against
	                        // the literal "Non-Compliant" used by the password counts.
	                        crit = crit.and(new Criteria(col2,I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant"),2));
	                        query.setCriteria(crit);
				DataObject dObj=PersistenceHandler.persistence.get(query);
				numberOfCerts=dObj.size("Ptrx_Account");
                                // A non-positive size is reported as 0.
                                if(numberOfCerts<=0){
                                    return 0;
                                }
				return numberOfCerts;
				}
			catch(Exception e){
				return 0;
				}
		}	
	public static int getCompliantPasswords(Long resourceId){
	    try{
			Column col=new Column("Ptrx_Account","COMPLIANTSTATUS");
			Criteria crit=new Criteria(col,"Compliant",0);
			Column col1=new Column("Ptrx_Account","RESOURCEID");
			Criteria crit1=new Criteria(col1,resourceId,0);
			crit=crit.and(crit1);
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
			// The count covers only accounts of this resource with the exact status "Compliant".
			query.setCriteria(crit);
			return (int)PersistenceUtil.getRowCount(query);
	    }
	    catch(Exception e){
			return 0;
	    }
	}
	public static int getNonCompliantPasswords(Long resourceId){
	    try{
			Column col=new Column("Ptrx_Account","COMPLIANTSTATUS");
			Criteria crit=new Criteria(col,"Non-Compliant",0);
			Column col1=new Column("Ptrx_Account","RESOURCEID");
			Criteria crit1=new Criteria(col1,resourceId,0);
			crit=crit.and(crit1);
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
			query.setCriteria(crit);
			return (int)PersistenceUtil.getRowCount(query);
	    }
	    catch(Exception e){
			return 0;
	    }		
	}
       public static String isPassCompliant(Long accountId) throws Exception {

           Row accountRow = PersistenceHandler.getValueFromTable("Ptrx_Account", "ACCOUNTID", accountId, null);
           Long passwdId = (Long)accountRow.get("PASSWDID");
           Long policyId = (Long)accountRow.get("PASSWDRULEID");
            String accName = (String)accountRow.get("LOGINNAME");
            String password = PersistenceHandler.getPassword(passwdId);
            // The validator's result string is returned unchanged. A missing account row or
            // password fails with an exception.
            String isCompliant = ClientUtil.validatePassword(password,policyId,accName);
            return isCompliant;
    }
	 public static boolean isPasswordCompliant(Long passwdId)
         {
		 try{
			String policy = getPasswordPolicy(passwdId);
			String password = PersistenceHandler.getPassword(passwdId);
			String passId=passwdId.toString();
			String[] accountName=PersistenceHandler.getAccountName(passId);
			// Only the first account name linked to this password is used for validation.
			String accName = accountName[0];
                        String isCompliant = ClientUtil.validatePassword(password,policy,accName);
			if(isCompliant!=null)
			{
			    // Only the exact result "SUCCESS" counts as compliant. A null result or any
			    // exception gives false.
			    if(isCompliant.equals("SUCCESS"))
				return true;
			    else
				return false;
			}
			else
			    return false;	
		}
		catch(Exception e){
			return false;
			}
		}
	 public static String getPasswordPolicy(Long passwdId){
		try{
			// The rule name is looked up from the account's rule id. Any failure gives null.
			return PersistenceHandler.getPasswordRule(getPasswordPolicyId(passwdId));
		}
		catch(Exception e){
				return null;
			}
	}
	
        public static Long getPasswordPolicyIdForAccount(Long accountId){
		try{
	                Column accPassIdCol=new Column("Ptrx_Account","ACCOUNTID");
        	        Criteria passIdCrit=new Criteria(accPassIdCol,accountId,0);            
	                DataObject dataObj=PersistenceHandler.persistence.get("Ptrx_Account",passIdCrit);
	                // The rule id comes from the fetched account rows. The result is null when
	                // there are none or on failure, and failures are logged.
	                Long passwordRuleId=(Long)dataObj.getValue("Ptrx_Account","PASSWDRULEID",(Criteria)null);
	                return passwordRuleId;
		}catch(Exception e){
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
		}
	public static Long getPasswordPolicyId(Long passwdId){
		try{
	                Column accPassIdCol=new Column("Ptrx_Account","PASSWDID");
        	        Criteria passIdCrit=new Criteria(accPassIdCol,passwdId,0);            
	                DataObject dataObj=PersistenceHandler.persistence.get("Ptrx_Account",passIdCrit);
	                // The lookup is by password id, so the value comes from the account that holds
	                // this password.
	                Long passwordRuleId=(Long)dataObj.getValue("Ptrx_Account","PASSWDRULEID",(Criteria)null);
	                return passwordRuleId;
		}catch(Exception e){
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}
	
	public static ArrayList getSharedUsers(Long accountId, Long resourceId,String accessType){
            return getSharedUsers(accountId,resourceId,accessType,false);
        }

	public static ArrayList getSharedUsers(Long accountId, Long resourceId,String accessType,boolean isUserName){
	try{
	    ArrayList al=new ArrayList();
	    Hashtable sharedUsers=PMPReportUtils.getAccountSharedUserIdsWithAccess(accountId);
	    Hashtable sharedUsersList=PMPReportUtils.getAccessBasedSharedUsersList(sharedUsers);
	    ArrayList userList=new ArrayList();
	    Long userId=null;
	    String userLoginName=null;
	    String userFullName=null;
	    // accessType is matched without regard to case. Any value other than readonly, readwrite
	    // or complete leaves the list empty, so an empty result is returned.
	    if(accessType.equalsIgnoreCase("readonly"))
		userList=(ArrayList)sharedUsersList.get("VIEWUSERS");
	    else if(accessType.equalsIgnoreCase("readwrite"))
		userList=(ArrayList)sharedUsersList.get("VIEWMODIFYUSERS");
	    else if(accessType.equalsIgnoreCase("complete"))
		userList=(ArrayList)sharedUsersList.get("MANAGEUSERS");
	
	    int userListSize=userList.size();
	    Hashtable hash=null;
	    for(int j=0;j<userListSize;j++){
		userId=(Long)userList.get(j);
		hash=PMPReportUtils.getPMPUserDetails(userId);
		userLoginName=(String)hash.get("USRNAME");
		userFullName=(String)hash.get("FNAME");
                // Duplicates are dropped. Full names are collected by default, login names when
                // isUserName is true.
                if(!isUserName){
                    if(!al.contains(userFullName)){
                        al.add(userFullName);                    
                    }
                }
                else {
                    if(!al.contains(userLoginName)){
                        al.add(userLoginName);                    
                    }
                }
	    }  
	    return al;
	}
	catch(Exception e){
	    // Any failure, including a null accessType, gives null rather than an empty list.
	    log.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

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

	public static void setServiceAccountReportTimeOut(String timeOut) throws Exception {
		// The stored timeout is compared as text, so nothing is written or audited when the
		// submitted value equals the current one.
		String setTime = String.valueOf(getServiceAccountReporttTimeOut());
		if (!setTime.equals(timeOut)) {
			String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			String loginUser = PasstrixliteUtil.getLoginName();
			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
			Column column = new Column("Ptrx_Configuration" , "CONFKEY");
			Criteria crit = new Criteria(column , "SA_REPORT_TIMEOUT", 0);
			query.setCriteria(crit);
			query.setUpdateColumn("CONFVALUE",timeOut );
			PersistenceHandler.persistence.update(query);
			// The audit entry is written only after the update has gone through, and only when the
			// value really changed.
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress,
					AuditConstants.generalsettingchanged, I18NUtil.getMsg("java.PMPUtils.Service_Account_report_time_out"));
		}
	}
	
	/**
	 * Adds a new listener or updates an existing one.
	 * @return the localized names of the columns that changed, comma separated
	 */
	public static String addListener(String listenerId,Long userId,String preCommand,String fileName, InputStream inputStream, String optParams,ArrayList resTypeList,boolean isApproved,String className,int listenerType,Long listenerAgentModeValue,Long listenerExecutionOrderValue,Long approvalUserId ) throws Exception
	{
		// A blank or null listenerId creates a listener; any other value must parse as a Long and
		// edits that listener. The returned change list is built only when editing, so a create
		// returns an empty string.
		log.log(Level.INFO,"Going to call ... addListener..");
		Long lisId = null;
		String updatedColumns="";
		if(listenerId != null && !listenerId.trim().equals("")){
			lisId = new Long(listenerId);
		}
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", lisId);
		if(lisId == null)
		 {
				Row row = new Row("Ptrx_ListenerDetails");
				row.set("OWNER",userId);
				row.set("PRECOMMAND",preCommand);
				row.set("LISTENERNAME",fileName);
				// SIZE is read before encrypt is called, because encrypting reads the stream. An
				// empty or absent stream leaves SIZE and LISTENER unset.
				if(inputStream != null && inputStream.available() > 0)
				{
					row.set("SIZE",Integer.valueOf(inputStream.available()));
					row.set("LISTENER",PasstrixCryptoUtil.encrypt(inputStream));
					
		        }
				row.set("PARAMETERS",optParams);
				// Every save, new or edited, leaves the listener unapproved.
				row.set("ISAPPROVED",Boolean.valueOf(false));
				row.set("APPROVEDBY",approvalUserId);
				row.set("TYPE",Integer.valueOf(listenerType));
				row.set("LISTENERMODE",listenerAgentModeValue);
				row.set("LISTENEREXECUTIONORDER",listenerExecutionOrderValue);
				row.set("LAST_UPDATED_TIME",new Timestamp(System.currentTimeMillis()));
				// If a row with this name is already present, the values go through updateRow
				// instead of adding a second row with the same name.
				Row presRow = dataObj.getRow("Ptrx_ListenerDetails",new Criteria(new Column("Ptrx_ListenerDetails","LISTENERNAME"),fileName,0));
				if(presRow != null)
				{
					dataObj.updateRow(row);
				}
				else
				{
					dataObj.addRow(row);
				}
				PersistenceHandler.persistence.update(dataObj);
				// LISTENERID is read back from the row found by name after the update, so this
				// relies on the name matching one row.
				Row iRow = dataObj.getRow("Ptrx_ListenerDetails",new Criteria(new Column("Ptrx_ListenerDetails","LISTENERNAME"),fileName,0));
				lisId = (Long)iRow.get("LISTENERID");
				dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeListener",null);
				int size = resTypeList.size();
				for(int i =0;i<size;i++)
				{
					Row ro = new Row("Ptrx_ResTypeListener");
					ro.set("LISTENERID",lisId);
					ro.set("OSID",PersistenceHandler.getOsId((String)resTypeList.get(i)));
					if(presRow != null)
					{
						dataObj.updateRow(ro);
					}
					else
					{
						dataObj.addRow(ro);
					}
					
				}
				PersistenceHandler.persistence.update(dataObj);
				// Type 2 listeners, audited as custom listeners when deleted, also keep a relation
				// row to the id returned for className. The first relation row is reused when
				// there is one.
				if(listenerType == 2)
				{
					DataObject dObj =PersistenceHandler.getObjects("Ptrx_CustomListenerRelation","LISTENERID",lisId);
					if(dObj.containsTable("Ptrx_CustomListenerRelation"))
					{
						row = dObj.getFirstRow("Ptrx_CustomListenerRelation");
						row.set("CUSTOMLISTENERID",ListenerUtil.getCustomListenerId(className));
						dObj.updateRow(row);
					}
					else
					{
						row = new Row("Ptrx_CustomListenerRelation");
						row.set("CUSTOMLISTENERID",ListenerUtil.getCustomListenerId(className));
						row.set("LISTENERID",lisId);
						dObj.addRow(row);
					}
					PersistenceHandler.persistence.update(dObj);
				}
		 }
		 else
		 {
			// The stored values are captured before the row is overwritten, because each
			// comparison below needs the old value.
			Row rrow = dataObj.getFirstRow("Ptrx_ListenerDetails");
			Long oldOwnerId = rrow.getLong("OWNER");
			String oldPreCommand = rrow.getString("PRECOMMAND");
			Long oldListnerMode = rrow.getLong("LISTENERMODE");
			Long oldExecutionOrder = rrow.getLong("LISTENEREXECUTIONORDER");
			String oldListenerName = rrow.getString("LISTENERNAME");
			String oldParameters = rrow.getString("PARAMETERS");
			Long oldApprover = rrow.getLong("APPROVEDBY");
			Long oldType = rrow.getLong("TYPE");
			if(!(oldOwnerId.equals(userId)))
			{
				updatedColumns += I18NUserUtil.getMsg("java.pta.owner.column.name");
			}
			if(!(oldApprover.equals(approvalUserId)))
			{
				String approvedByCol = I18NUserUtil.getMsg("jsp.resources.AccessControlView.Admin_View");
				// Each label after the first is joined with " , ", so the result reads like "Owner
				// , Execute On".
				updatedColumns+= (updatedColumns.isEmpty()) ? approvedByCol : (" , "+approvedByCol);
			}
			if(!(oldListnerMode.equals(listenerAgentModeValue)))
			{
				String executionModeCol = I18NUserUtil.getMsg("java.Password_Reset_Listener.Execution_Mode");
				updatedColumns+= (updatedColumns.isEmpty()) ? executionModeCol : (" , "+executionModeCol);
			}
			if(!(oldExecutionOrder.equals(listenerExecutionOrderValue)))
			{
				String executeOnCol = I18NUserUtil.getMsg("java.ListenerDetails.ExecuteOn");
				updatedColumns+= (updatedColumns.isEmpty()) ? executeOnCol : (" , "+executeOnCol);
		    }
			if(oldType.longValue() != listenerType)
			{
				String listenerTypeCol = I18NUserUtil.getMsg("java.ListenerDetails.ListenerType");
				updatedColumns+= (updatedColumns.isEmpty()) ? listenerTypeCol : (" , "+listenerTypeCol);
		    }
			// The pre-command is compared only when either value passes MSPUtil.isValid. When
			// neither does, no change is reported.
			if(MSPUtil.isValid(preCommand) || MSPUtil.isValid(oldPreCommand))
			{
				if(!(preCommand.equals(oldPreCommand)))
				{
					String preScriptCol = I18NUserUtil.getMsg("java.ListenerDetails.PreScriptCommand");
				updatedColumns+= (updatedColumns.isEmpty()) ? preScriptCol : (" , "+preScriptCol);
				}
			}
			// Same rule as the pre-command: parameters count only when either side passes
			// MSPUtil.isValid.
			if(MSPUtil.isValid(optParams) || MSPUtil.isValid(oldParameters))
			{
				if(!(optParams.equals(oldParameters)))
				{
					String additionParamCol = I18NUserUtil.getMsg("jsp.admin.listener.AddListenerDetails.Additional_Parameters");
					updatedColumns+= (updatedColumns.isEmpty()) ? additionParamCol : (" , "+additionParamCol);
				}
			}
			if(!(oldListenerName.equals(fileName)))
			{
				String ListenerNameCol = I18NUserUtil.getMsg("jsp.admin.listener.AddListenerDetails.Listener_Name");
				updatedColumns+= (updatedColumns.isEmpty()) ? ListenerNameCol : (" , "+ListenerNameCol);
			}
			// The script column is always reported as changed, even when no new stream was sent.
			String listenerScriptCol = I18NUserUtil.getMsg("jsp.admin.listener.AddListenerDetails.Listener_Script");
			updatedColumns+= (updatedColumns.isEmpty()) ? listenerScriptCol : (" , "+listenerScriptCol);
			rrow.set("OWNER",userId);
			rrow.set("PRECOMMAND",preCommand);
			rrow.set("LISTENERMODE",listenerAgentModeValue);
			rrow.set("LISTENEREXECUTIONORDER",listenerExecutionOrderValue);
			// A blank name keeps the stored LISTENERNAME.
			if(fileName != null && !fileName.trim().equals(""))
			{
				rrow.set("LISTENERNAME",fileName);
			}
			// As on create, SIZE is taken before encrypt reads the stream, and an empty stream
			// keeps the stored script.
			if(inputStream != null && inputStream.available() > 0)
			{
				rrow.set("SIZE",Integer.valueOf(inputStream.available()));
				rrow.set("LISTENER",PasstrixCryptoUtil.encrypt(inputStream));
				
	        }
			rrow.set("PARAMETERS",optParams);
			rrow.set("ISAPPROVED",Boolean.valueOf(false));
			rrow.set("APPROVEDBY",approvalUserId);
			rrow.set("TYPE",Integer.valueOf(listenerType));
			rrow.set("LAST_UPDATED_TIME",new Timestamp(System.currentTimeMillis()));
			dataObj.updateRow(rrow);
			PersistenceHandler.persistence.update(dataObj);	
			// The old resource types must be read before the delete below, or there is nothing to
			// compare against.
			ArrayList<Long> oldResourceTypeIdList = ListenerUtil.getResourceTypesForListener(lisId);
			ArrayList<Long> resourceTypeList = new ArrayList<Long>();
			Criteria cr = new Criteria(new Column("Ptrx_ResTypeListener","LISTENERID"),lisId,0);
			// All resource-type rows of this listener are replaced: deleted first, then re-added
			// from resTypeList.
			PersistenceHandler.persistence.delete(cr);
			DataObject resTypeObj = PersistenceHandler.getNewDO();
			int size = resTypeList.size();
		    Long osid;
			for(int i =0;i<size;i++)
			{
				Row ro = new Row("Ptrx_ResTypeListener");
				ro.set("LISTENERID",lisId);
				osid = PersistenceHandler.getOsId((String)resTypeList.get(i));
				ro.set("OSID",osid);
				resTypeObj.addRow(ro);
				resourceTypeList.add(osid);
			}
			PersistenceHandler.persistence.update(resTypeObj);
			String resourceTypes = I18NUserUtil.getMsg(".index.Resource_Types");
			// resource types count as changed when the sizes differ or any new type was not there before
			if(oldResourceTypeIdList.size() == resourceTypeList.size())
				{
					// Order is ignored. Old {3, 5} with new {5, 3} reports nothing. Old {3, 5}
					// with new {3, 7} reports Resource Types once, because the break stops it from
					// repeating.
					for(Long resourceType:resourceTypeList)
					{
						if(!oldResourceTypeIdList.contains(resourceType))
					{
						updatedColumns+= (updatedColumns.isEmpty()) ? resourceTypes : (" , "+resourceTypes);
						break;
					}
				}
			}
			else{
				updatedColumns+= (updatedColumns.isEmpty()) ? resourceTypes : (" , "+resourceTypes);
			}
			if(listenerType == 2)
			{
				DataObject dObj =PersistenceHandler.getObjects("Ptrx_CustomListenerRelation","LISTENERID",lisId);
				if(dObj.containsTable("Ptrx_CustomListenerRelation"))
				{
					rrow = dObj.getFirstRow("Ptrx_CustomListenerRelation");
					Long oldCustomListenerId = rrow.getLong("CUSTOMLISTENERID");
					Long cutomListenerId = ListenerUtil.getCustomListenerId(className);
					// The implementation class is reported only when a relation already existed
					// and its id differs. A newly created relation is not reported.
					if(!(oldCustomListenerId.equals(cutomListenerId)))
					{
						String implClassCol = I18NUserUtil.getMsg("jsp.admin.listener.Implementation_Class");
						updatedColumns+= (updatedColumns.isEmpty()) ? implClassCol : (" , "+implClassCol);
					}
					rrow.set("CUSTOMLISTENERID",cutomListenerId);
					dObj.updateRow(rrow);
				}
				else
				{
					rrow = new Row("Ptrx_CustomListenerRelation");
					rrow.set("CUSTOMLISTENERID",ListenerUtil.getCustomListenerId(className));
					rrow.set("LISTENERID",lisId);
					dObj.addRow(rrow);
				}
			  PersistenceHandler.persistence.update(dObj);
		   }
		}
		return updatedColumns;
	}
	
	
	public static boolean isListenerApproved(String fileName) throws Exception
	{
		
		// False when no listener has this name. Only the first matching row is read.
		boolean isListenerApproved = false;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERNAME", fileName);
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			Boolean isApproved = (Boolean)dataObj.getFirstValue("Ptrx_ListenerDetails","ISAPPROVED");
			isListenerApproved = (boolean)isApproved;
		}
		return isListenerApproved;
	}
	
	public static Long getListenerOwner(String fileName) throws Exception
	{
		// Null when no listener has this name.
		Long ownerId = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERNAME", fileName);
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			ownerId =(Long)dataObj.getFirstValue("Ptrx_ListenerDetails","OWNER");
		}
		return ownerId;
	}
	
	public static Long getListenerOwner(Long listenerId) throws Exception
	{
		// Null when no listener has this id.
		Long ownerId = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", listenerId);
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			ownerId =(Long)dataObj.getFirstValue("Ptrx_ListenerDetails","OWNER");
		}
		return ownerId;
	}
	
	public static Long getListenerAuthorizer(String fileName) throws Exception
	{
		// Null when no listener has this name. Otherwise the APPROVEDBY value of the first match
		// is returned.
		Long authId = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERNAME", fileName);
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			authId =(Long)dataObj.getFirstValue("Ptrx_ListenerDetails","APPROVEDBY");
		}
		return authId;
	}
	
	public static String getOSName(Long osId) throws Exception
	{
		String osName = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem","OSID", osId);
		osName =(String)dataObj.getFirstValue("Ptrx_ResourceSystem","OPERATINGSYSTEM");
		return osName;
	}
	
	/**
	 * returns the resource types list
	 * @param osId the listener id
	 * @return
	 * @throws Exception
	 */
	public static ArrayList getResourceTypeListForListener(Long osId) throws Exception{
		// osId is matched against LISTENERID. The result holds OS names, and is empty for a null
		// id or a listener with no resource types.
		ArrayList resTypeList = new ArrayList();
		if(osId != null){
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeListener","LISTENERID",osId);
			if(dataObj.containsTable("Ptrx_ResTypeListener")){
				Iterator ir = dataObj.getRows("Ptrx_ResTypeListener");
				while(ir.hasNext()){
					Row row = (Row)ir.next();
					String osName = getOSName((Long)row.get("OSID"));
					resTypeList.add(osName);
				}
			}
		}
		return resTypeList;
	}
		
	public static ArrayList<String> deleteListeners(String ids[], String loginUser, String ipAddress) throws Exception
	{
		ArrayList<String> listenerNameList = new ArrayList<String>();
		if(ids != null)
		{

			int length = ids.length;
			Criteria cr = null;
			// The ids are OR-ed into one criteria, so all listeners are deleted in a single call
			// after the loop.
			for(int i=0;i<length;i++)
			{
				if(i==0)
				{
					cr = new Criteria(new Column("Ptrx_ListenerDetails","LISTENERID"),ids[i],0);
				}
				else{
				
					cr = cr.or(new Criteria(new Column("Ptrx_ListenerDetails","LISTENERID"),ids[i],0));
				}
				// The name and type are looked up before the delete, because both lookups need the
				// row to still exist. A missing id gives an empty name.
				String fileName = getListenerName(ids[i]);
				listenerNameList.add(fileName);
				// Each id must parse as a Long. A bad id throws here, before anything is deleted,
				// though audit entries for earlier ids are already written.
				Long listenerType = ListenerUtil.getListenerType(Long.valueOf(ids[i]));

				String reason = I18NUserUtil.getMsg("java.PMPUtils.Listener_fileName_is_deleted", fileName);
				if(listenerType.longValue()==2)
				{
					reason = I18NUserUtil.getMsg("java.PMPUtils.Custom_Listener_fileName_is_deleted", fileName);
				}
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress,
														AuditConstants.passwordResetListenerDeleted,reason);
			}
			PersistenceHandler.delete(cr);
		}
		return listenerNameList;
		
	}
	
	public static void deleteListenersThroughFileNames(String fileNames[], String loginUser, String ipAddress) throws Exception
	{
		if(fileNames != null)
		{
			
			int length = fileNames.length;
			Criteria criteria = null;
			// Same pattern as deleteListeners: every name is audited first, then all are deleted
			// by one OR-ed criteria.
			for(int i=0;i<length;i++)
			{
				if(i==0)
				{
					criteria = new Criteria(new Column("Ptrx_ListenerDetails","LISTENERNAME"),fileNames[i],0);
				}
				else
				{				
					criteria = criteria.or(new Criteria(new Column("Ptrx_ListenerDetails","LISTENERNAME"),fileNames[i],0));
				}
				String listenerName = fileNames[i];
				Long listenerType = ListenerUtil.getListenerType(listenerName);

				String reason = I18NUserUtil.getMsg("java.PMPUtils.Listener_fileName_is_deleted", listenerName);
				if(listenerType.longValue()==2)
				{
					reason = I18NUserUtil.getMsg("java.PMPUtils.Custom_Listener_fileName_is_deleted", listenerName);
				}
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress,
														AuditConstants.passwordResetListenerDeleted,reason);
			}
			PersistenceHandler.delete(criteria);
		}
	}
	
	
	public static String getListenerName(String listenerId) throws Exception
	{
		// Returns an empty string, not null, when the id has no listener. A null or non-numeric id
		// throws NumberFormatException.
		String listenerName = "";
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", new Long(listenerId));
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			listenerName =(String)dataObj.getFirstValue("Ptrx_ListenerDetails","LISTENERNAME");
		}
		return listenerName;
	}

	public static InputStream getListenerFile(Long listenerId) throws Exception 
	{
		// Null when no listener has this id. Otherwise the stored script is returned decrypted.
		InputStream listener = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ListenerDetails","LISTENERID", new Long(listenerId.longValue()));
		if(dataObj.containsTable("Ptrx_ListenerDetails"))
		{
			Row row = dataObj.getFirstRow("Ptrx_ListenerDetails");
			listener = PasstrixCryptoUtil.decrypt((InputStream)row.get("LISTENER"));
		}
		return listener;
	}
	
	/**
	 * returns the resource types list
	 * @param helperId
	 * @return
	 * @throws Exception
	 */
	public static ArrayList getResourceTypeListForHelper(Long helperId) throws Exception{
		// Returns OS names for the helper's resource types. The list is empty for a null id or a
		// helper with none.
		ArrayList resTypeList = new ArrayList();
		if(helperId != null){
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeAutoLogon","HELPERID",helperId);
			if(dataObj.containsTable("Ptrx_ResTypeAutoLogon")){
				Iterator ir = dataObj.getRows("Ptrx_ResTypeAutoLogon");
				while(ir.hasNext()){
					Row row = (Row)ir.next();
					String osName = getOSName((Long)row.get("OSID"));
					resTypeList.add(osName);
				}
			}
		}
		return resTypeList;
	}

	public static void addHelper(String helperId,String helperName,String winCommand,String linCommand,ArrayList resTypeList ) throws Exception
	{
		log.log(Level.INFO,"Going to call ... addHelper..");
		Long helpId = null;
		// A blank or null helperId creates a helper. Any other value must parse as a Long.
		if(helperId != null && !helperId.trim().equals("")){
			helpId = new Long(helperId);
		}
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper","HELPERID", helpId);
		if(helpId == null)
		 {
				Row row = new Row("Ptrx_AutoLogonHelper");
				row.set("COMMAND_WINDOWS",winCommand);
				row.set("COMMAND_LINUX",linCommand);
				row.set("HELPERNAME",helperName);
				// New helpers are saved as approved, unlike listeners.
				row.set("ISAPPROVED",Boolean.valueOf(true));
				dataObj.addRow(row);
				PersistenceHandler.persistence.update(dataObj);
				// HELPERID is read back by name after the update, so this relies on helper names
				// matching one row.
				Row iRow = dataObj.getRow("Ptrx_AutoLogonHelper",new Criteria(new Column("Ptrx_AutoLogonHelper","HELPERNAME"),helperName,0));
				helpId = (Long)iRow.get("HELPERID");
				dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeAutoLogon",null);
				int size = resTypeList.size();
				for(int i =0;i<size;i++)
				{
					Row ro = new Row("Ptrx_ResTypeAutoLogon");
					ro.set("HELPERID",helpId);
					ro.set("OSID",PersistenceHandler.getOsId((String)resTypeList.get(i)));
					dataObj.addRow(ro);
				}
				PersistenceHandler.persistence.update(dataObj);
		 }
		 else
		 {
			Row rrow = dataObj.getFirstRow("Ptrx_AutoLogonHelper");
			rrow.set("COMMAND_WINDOWS",winCommand);
			rrow.set("COMMAND_LINUX",linCommand);

			// A blank name keeps the stored HELPERNAME.
			if(helperName != null && !helperName.trim().equals(""))
			{
				rrow.set("HELPERNAME",helperName);
			}
			// An edit clears approval unless the submitted name is one of the default remote
			// connections. Those keep their current approval.
			if(!AutoLogonHelperUtil.getDefaultRemoteConnections().contains(helperName)){
				rrow.set("ISAPPROVED",Boolean.valueOf(false));
			}
			dataObj.updateRow(rrow);
			PersistenceHandler.persistence.update(dataObj);
			// The helper's resource-type rows are replaced: deleted first, then re-added from
			// resTypeList.
			Criteria cr = new Criteria(new Column("Ptrx_ResTypeAutoLogon","HELPERID"),helpId,0);
			PersistenceHandler.persistence.delete(cr);
			DataObject dObj = PersistenceHandler.getNewDO();
			int size = resTypeList.size();
			for(int i =0;i<size;i++)
			{
				Row ro = new Row("Ptrx_ResTypeAutoLogon");
				ro.set("HELPERID",helpId);
				ro.set("OSID",PersistenceHandler.getOsId((String)resTypeList.get(i)));
				dObj.addRow(ro);
			}
			PersistenceHandler.persistence.update(dObj);
		}
	}

    public static void deleteAutoLogonHelper(String[] ids, String loginUser, String ipAddress) throws Exception {
        if (ids != null) {
            int length = ids.length;
            Criteria cr = null;
            for (int i = 0; i < length; i++) {
                // Each id must parse as a long, or the lookup throws.
                String fileName = getHelperName(ids[i]);
                // Default helpers are neither deleted nor audited. The rest are OR-ed into one
                // criteria so a single delete removes them all.
                if (!isDefaultAutoLogonHelper(fileName)) {
                    if (cr == null) {
                        cr = new Criteria(new Column("Ptrx_AutoLogonHelper", "HELPERID"), ids[i], 0);
                    } else {
                        cr = cr.or(new Criteria(new Column("Ptrx_AutoLogonHelper", "HELPERID"), ids[i], 0));
                    }
                    // The audit is written per helper before the delete runs.
                    PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PMPUtils.fileName___Auto_Logon", fileName), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.autoLogonHelperDeleted, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Auto_Logon_Helper_fileName_is", new String[]{fileName}));

                }
            }
            PersistenceHandler.delete(cr);
        }
    }

    public static String getHelperName(String helperId) throws Exception {
        // Returns an empty string when no helper has this id.
        String helperName = "";
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERID", new Long(helperId));
        if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            helperName = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERNAME");
        }
        return helperName;
    }

    public static Long getHelperId(String helperName) throws Exception {
        // Returns 0 when no helper has this name.
        Long helperId = 0l;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERNAME", helperName);
        if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            helperId = (Long) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERID");
        }
        return helperId;
    }

    public static List<Long> getHelperId() throws Exception {
        // Names without a helper row are skipped, so the list can hold fewer than three ids.
        String[] helperNameArray = {"Windows Remote Desktop", "SSH", "SQL"};
        List<Long> helperList = new ArrayList<Long>();
        for (String helperName : helperNameArray) {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERNAME", helperName);
            if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
                helperList.add((Long) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERID"));
            }
        }

        return helperList;
    }

    /**
     * Returns an empty list when the OS type has no helpers mapped.
     */
    public static List<Long> getHelperIds(Long osId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_ResTypeAutoLogon", "OSID", osId);
        Iterator it = obj.getRows("Ptrx_ResTypeAutoLogon");
        List<Long> helperIds = new ArrayList<Long>();
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            helperIds.add((Long) rw.get("HELPERID"));
        }
        return helperIds;
    }

    public static boolean isHelperApproved(String fileName) throws Exception {
        // Returns false when no helper has this name.
        boolean isHelperApproved = false;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERNAME", fileName);
        if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            Boolean isApproved = (Boolean) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "ISAPPROVED");
            isHelperApproved = isApproved;
        }
        return isHelperApproved;
    }

    /**
     * Unknown modules return null, while a known module with no rows returns an empty array. Icon
     * and type name are HTML-encoded for direct use in markup.
     */
    public static JSONArray getResourceTypesWithIcons(Long primaryKey, String module) throws Exception {
        JSONArray jArr = new JSONArray();

        String tableName = null;
        String primaryColumnName = null;
        String osidColumnName = null;
        switch (module) {
            case "PasswordResetListener":
                tableName = "Ptrx_ResTypeListener";
                primaryColumnName = "LISTENERID";
                osidColumnName = "OSID";
                break;
            case "AutoLogonHelper":
                tableName = "Ptrx_ResTypeAutoLogon";
                primaryColumnName = "HELPERID";
                osidColumnName = "OSID";
                break;
            default:
                return null;
        }
        DataObject dataObj = PersistenceHandler.getObjects(tableName, primaryColumnName, primaryKey);
        if (dataObj.containsTable(tableName)) {
            Iterator it = dataObj.getRows(tableName);
            while (it.hasNext()) {
                JSONObject jObj = new JSONObject();
                Row row = (Row) it.next();
                Long osId = (Long) row.get(osidColumnName);

                DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OSID", osId);
                Row r1 = dObj.getFirstRow("Ptrx_ResourceSystem");

                String os = (String) r1.get("OPERATINGSYSTEM");
                String icon = (String) r1.get("ICON");

                jObj.put("icon", PasstrixliteUtil.encodeHTMLAttribute(icon));
                jObj.put("resourceType", PasstrixliteUtil.encodeHTML(os));
                jArr.put(jObj);
            }
        }
        return jArr;
    }

    public static String getExecutableName(String helperId, String osType, Long resourceId, Long accountId, int isCmd, String ipAddress, String reason, String helpdeskRequestId) throws Exception {

        String userName = PasstrixliteUtil.getLoginName();
        Long userId = PersistenceHandler.getUserId(userName);
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String dnsName = ResourceUtils.getDNSName(resourceId);
        String accountName = getAccountName(accountId);
        long accessControlId = AccessControlUtils.getAccessControlId(accountId);
        boolean retrievalReason = isSettingEnabled("RETRIEVALREASON") ? true : false;
        //helpdesk integration for automatic auto logon - START
        boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId);
        if (retrievalReason) {
            retrievalReason = isUserOptionEnabled(userId, "RETRIEVALREASON") ? true : false;
        }
        // A blank reason gets a "not entered" text only when no reason is required, so the audit
        // message always has a value to show.
        if ((reason == null || reason.trim().equals("")) && !retrievalReason) {
            reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
        }

        boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);
        // Helpdesk retrieval forces the reason-bearing audit message even when the
        // retrieval-reason setting is off.
        retrievalReason = retrievalReason | helpdeskRetrieve;

        if (helpdeskRetrieve && autoLogonIsAudit(helperId, osType)) {
            HashMap resultMap = null;
            String auditReason = null;
            String hdReason = "";
            if ((helpdeskRequestId != null && !"".equals(helpdeskRequestId.trim()))
                    || retrievalHelpDesk) {
                resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskRequestId, passwdId, userId, "AUTOLOGON");
                auditReason = (String) resultMap.get("AUDITREASON");
                hdReason = auditReason + " - ";
            } else {
                // Without a request id or an account-level helpdesk rule, the audit shows a "not
                // entered" text in place of the id.
                helpdeskRequestId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
            }
            // The reason is rebuilt as "<audit reason> - <request id label>:<id> - <reason
            // label>:<reason>". The first part is present only when a request was checked.
            hdReason = hdReason + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskRequestId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
            reason = hdReason;
        }
        //helpdesk integration for automatic auto logon - END
        String password = "";
        String executable = "";
        String helperName = "";
        boolean isPasswordAudit = false;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERID", new Long(helperId));
        if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            // osType is matched in lower case ("windows", "linux"), unlike getClientOS values
            // compared in the request-based lookup. Any other osType returns an empty string with
            // no audit.
            if (osType != null && osType.equals("windows")) {
                helperName = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERNAME");
                executable = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "COMMAND_WINDOWS");
                // Placeholders are replaced with HTML-encoded values, and the password placeholder
                // is handled after the names so its check sees the final command text.
                executable = executable.replaceAll("\\%RESOURCE_NAME\\%", PasstrixliteUtil.encodeHTML(resourceName));
                executable = executable.replaceAll("\\%DNS_NAME\\%", PasstrixliteUtil.encodeHTML(dnsName));
                executable = executable.replaceAll("\\%ACCOUNT_NAME\\%", PasstrixliteUtil.encodeHTML(accountName));

                if (executable.indexOf("%PASSWORD%") != -1) {
                    // When a request is required and its status is not PASSWORD_CAN_BE_USED,
                    // password stays empty and the placeholder is replaced with an empty string.
                    if (AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
                        int status = AccessControlUtils.getRequestStatus(passwdId, userId);
                        if (status == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                            password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                        }
                    } else {
                        password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                    }

                    executable = executable.replaceAll("\\%PASSWORD\\%", PasstrixliteUtil.encodeHTML(password));
                    isPasswordAudit = true;
                }
                // isCmd 1 keeps only the first space-separated token, the program to launch, and
                // records no access. For "mstsc /v:host", isCmd 1 gives "mstsc" and isCmd 2 gives
                // " /v:host". Any other value keeps the whole command. Access is audited only for
                // isCmd 2 or other values.
                if (isCmd == 1) {
                    String[] exec = executable.split(" ");
                    if (exec != null) {
                        executable = exec[0];
                    }
                } else if (isCmd == 2) {
                    // Each argument keeps a leading space, so the result starts with a space. The
                    // argument part carries the password, which is why this call records the
                    // access.
                    String[] exec = executable.split(" ");
                    if (exec != null) {
                        executable = "";
                        for (int i = 1; i < exec.length; i++) {
                            executable += " " + exec[i];
                        }
                        if (isPasswordAudit) {
                            PersistenceHandler.PasswordAccessed(resourceName, accountName, userId);
                            if (retrievalReason) {
                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{helperName, reason}), null, helpdeskRequestId);
                            } else {
                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto", new String[]{helperName}), null, helpdeskRequestId);
                            }
                        }
                    }
                } else {
                    if (isPasswordAudit) {
                        PersistenceHandler.PasswordAccessed(resourceName, accountName, userId);
                        if (retrievalReason) {
                            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{helperName, reason}), null, helpdeskRequestId);
                        } else {
                            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto", new String[]{helperName}), null, helpdeskRequestId);
                        }
                    }
                }
            } else if (osType != null && osType.equals("linux")) {
                helperName = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERNAME");
                executable = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "COMMAND_LINUX");
                executable = executable.replaceAll("\\%RESOURCE_NAME\\%", PasstrixliteUtil.encodeHTML(resourceName));
                executable = executable.replaceAll("\\%DNS_NAME\\%", PasstrixliteUtil.encodeHTML(dnsName));
                executable = executable.replaceAll("\\%ACCOUNT_NAME\\%", PasstrixliteUtil.encodeHTML(accountName));
                if (executable.indexOf("%PASSWORD%") != -1) {

                    if (AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
                        int status = AccessControlUtils.getRequestStatus(passwdId, userId);
                        if (status == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                            password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                        }
                    } else {
                        password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                    }
                    executable = executable.replaceAll("\\%PASSWORD\\%", PasstrixliteUtil.encodeHTML(password));
                    PersistenceHandler.PasswordAccessed(resourceName, accountName, userId);
                    if (retrievalReason) {
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{helperName, reason}), null, helpdeskRequestId);
                    } else {
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto", new String[]{helperName}), null, helpdeskRequestId);
                    }
                }
            }
        }
        return executable;
    }

    public static ArrayList getAutoLogonHelper(Long osId, HttpServletRequest hreq) throws Exception {
        String osType = getClientOS(hreq);
        int accountStatus = 0;
        // The account attributes are read once and cleared, so a later call on the same request
        // falls back to accountStatus 0.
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
            String id = (String) rw.get("HELPERNAME");
            // With an unknown client OS, "COMMAND" stays as the command. It is listed only when
            // the password can be used, since it holds no placeholder.
            String command = "COMMAND";
            if (osType != null && osType.equals("Linux")) {
                command = (String) rw.get("COMMAND_LINUX");
            } else if (osType != null && osType.equals("Windows")) {
                command = (String) rw.get("COMMAND_WINDOWS");
            }
            if (command != null && !command.trim().equals("")) {
                // Unless the account's password can be used, only helpers whose command carries
                // the password placeholder are offered.
                if (accountStatus != AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                    if (command.indexOf("%PASSWORD%") != -1) {
                        al.add(id.toString());
                    }
                } else {
                    al.add(id.toString());
                }
            }
            // Built-in helpers are added by name after the command check, so one name can appear
            // twice in the result.
            if ("Windows Remote Desktop".equals(id) || "Telnet".equals(id) || "SSH".equals(id) ||
                    id.equals("RDP Console Session") || id.equals("VNC") || id.equals("SQL") || "SFTP".equals(id) || "Legacy SSH".equals(id)) {
                if (id.equals("SQL")) {
                    // SQL and SFTP are offered only to users holding the matching feature role.
                    boolean isFeatureEnabled = hreq.isUserInRole(Roles.FeatureRole.get("AutoLogon_SQL").roleName);
                    if (isFeatureEnabled) {
                        al.add(id.toString());
                    }
                } else if ("SFTP".equals(id)) {
                    if (hreq.isUserInRole(Roles.FeatureRole.get("RemoteSession_FileTransfer").roleName)) {
                        al.add(id.toString());
                    }
                } else if ("Legacy SSH".equals(id) && !FeatureEditionMapper.isPMPOnly()) {
                    al.add(id.toString());
                } else {
                    al.add(id.toString());
                }
            }
        }
        return al;
    }

    public static ArrayList getAutoLogonHelper(Long osId) throws Exception {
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
            String id = (String) rw.get("HELPERNAME");
            String command = "COMMAND";
            // Both commands are concatenated so a password placeholder in either one qualifies. A
            // null column adds the text "null" rather than leaving command null.
            command = (String) rw.get("COMMAND_LINUX");
            command += (String) rw.get("COMMAND_WINDOWS");
            if (command != null && !command.trim().equals("") && command.indexOf("%PASSWORD%") != -1) {
                al.add(id.toString());
            }
            // Unlike the request-based lookup, this list has no SFTP or Legacy SSH entries. SQL is
            // gated by edition support, not by a user role.
            if (id.equals("Windows Remote Desktop") || id.equals("Telnet") || id.equals("SSH") ||
                    id.equals("RDP Console Session") || id.equals("VNC") || id.equals("SQL")) {
                if (id.equals("SQL")) {
                    boolean isFeatureEnabled = Roles.FeatureRole.get("AutoLogon_SQL").isEditionSupported();
                    if (isFeatureEnabled) {
                        al.add(id.toString());
                    }
                } else {
                    al.add(id.toString());
                }
            }
        }
        return al;
    }

    /**
     * Resolves the OS id from its type name and delegates to the request-based lookup.
     */
    public static ArrayList getAutoLogonHelper(String osType, HttpServletRequest hreq) throws Exception {
        Long osId = PersistenceHandler.getOsId(osType);
        return getAutoLogonHelper(osId, hreq);
    }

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

		public static boolean isADEnabled() throws Exception{
				boolean isAdEnabled = false;
				String isAD = "ISADENABLED";
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				// In MSP mode, when the thread's org is not an MSP org, the key gets that org's id
				// as a suffix, so org 5 reads "ISADENABLED_5". Otherwise the bare key is read. The
				// setters below decide by comparing the thread org id with "1" instead.
				if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
						isAD = isAD+"_"+MSPUtil.getOrgIdFromThreadLocal();
				}		
				Criteria crit = new Criteria(column,isAD,0);			
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);	
				String key =(String ) dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);
				// Only the exact, case-sensitive string "true" enables the feature. A missing row
				// or "TRUE" gives false.
				if((key != null) && key.equals("true")){
						isAdEnabled=true;
				}
				return isAdEnabled;
		}
		

		public static boolean isRADIUSEnabled() throws Exception{
				boolean isRadiusEnabled = false;
				String key =null,isRadius = "ISRADIUSENABLED";
				if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
						isRadius = isRadius+"_"+MSPUtil.getOrgIdFromThreadLocal();
				}
				Column column = new Column("Ptrx_Configuration","CONFKEY");
				Criteria crit = new Criteria(column,isRadius,0);				
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);	
				key =(String ) dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);
				if((key != null) && key.equals("true")){
						isRadiusEnabled=true;
				}
				return isRadiusEnabled;
		}
		

		public static void setAzureADAuth(String status)
		{
				try{
						UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
						Column column = new Column("Ptrx_Configuration","CONFKEY");
						String isAzureAD = "ISAZUREADENABLED";
						String orgId = MSPUtil.getOrgIdFromThreadLocal();
						// Org "1" writes the bare key and any other org writes
						// "ISAZUREADENABLED_<orgId>". This must match the key the reader builds,
						// or the setting is written to one row and read from another.
						if(MSPUtil.isMSPEnabled && !orgId.equals("1"))
						{
								isAzureAD = isAzureAD+"_"+orgId;
						}
						Criteria criteria = new Criteria(column, isAzureAD, 0);
						updateQuery.setCriteria(criteria);
						updateQuery.setUpdateColumn("CONFVALUE", status);
						PersistenceHandler.persistence.update(updateQuery);
				}
				catch(Exception e){
						// Failures are only printed. The caller gets no signal that the setting
						// was not saved.
						e.printStackTrace();
				}
		}

		public static String getExternalRecSessionLocation(String orgId) {
        try {
						String confKey = "EXTERNALRECSESSIONDIRECTORY";
						// Uses the given orgId instead of the thread's org, so this can be called
						// outside a request. Only org "1" reads the bare key.
						if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
								confKey += "_" + orgId;
						}
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria criteria = new Criteria(column, confKey, 0);
						DataObject dobj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
						// Returns whatever is stored, which may be null when no value is present.
						// "NOTSET" is returned only when the lookup throws.
						String key = (String)dobj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
						return key;
        }
        catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
            // Callers must handle both a null result and the "NOTSET" marker.
            return "NOTSET";
        }
		}
		

		public static String getExternalRecSessionLocation() {
				try {
						String key = null;
						String confKey = "EXTERNALRECSESSIONDIRECTORY";; 
						String orgId = MSPUtil.getOrgIdFromThreadLocal();
						if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
								confKey += "_" + orgId;
						}
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria criteria = new Criteria(column, confKey, 0);
						DataObject dobj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
						key	= (String)dobj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
						return key;
				}
				catch (Exception e) {
						e.printStackTrace();
						return "NOTSET";
				}
		}
		

		/**
		 * Only a row whose CONFKEY matches the org-specific key is updated. No row is inserted
		 * when none matches. Exceptions propagate to the caller.
		 */
		public static void setExternalRecSessionLocation(String extLocation) throws Exception{
				UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				String confKey = "EXTERNALRECSESSIONDIRECTORY";
				String orgId = MSPUtil.getOrgIdFromThreadLocal();
				if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
						confKey += "_" + orgId;
				}
				Criteria criteria = new Criteria(column, confKey, 0);
				updateQuery.setCriteria(criteria);
				updateQuery.setUpdateColumn("CONFVALUE", extLocation);
				PersistenceHandler.persistence.update(updateQuery);
		}
		


		public static String getBackupExternalRecSessionLocation(String orgId) {
        try {
						String key = null;
						String confKey = "BACKUPEXTERNALRECSESSIONDIRECTORY";;
						if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
								confKey += "_" + orgId;
						}
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria criteria = new Criteria(column, confKey, 0);
						DataObject dobj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
						key = (String)dobj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
						return key;
        }
        catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
            return "NOTSET";
        }
		}
		

		public static String getBackupExternalRecSessionLocation() {
				try {
						String key = null;
						String confKey = "BACKUPEXTERNALRECSESSIONDIRECTORY";
						String orgId = MSPUtil.getOrgIdFromThreadLocal();
						if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
								confKey += "_" + orgId;
						}
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria criteria = new Criteria(column, confKey, 0);
						DataObject dobj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
						key = (String)dobj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
						return key;
				}
				catch (Exception e) {
						e.printStackTrace();
						return "NOTSET";
				}
		}
		

		public static void setBackupExternalRecSessionLocation(String extLocation) throws Exception{
				UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				String confKey = "BACKUPEXTERNALRECSESSIONDIRECTORY";
				String orgId = MSPUtil.getOrgIdFromThreadLocal();
				if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
						confKey += "_" + orgId;
				}
				Criteria criteria = new Criteria(column, confKey, 0);
				updateQuery.setCriteria(criteria);
				updateQuery.setUpdateColumn("CONFVALUE", extLocation);
				PersistenceHandler.persistence.update(updateQuery);
		}
		
		/**
		 * status is either true or false.
		 */
		public static void setADAuth(String status)
		{
				try {
						UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
						Column column = new Column("Ptrx_Configuration","CONFKEY");
						String isAD = "ISADENABLED";
						String orgId = MSPUtil.getOrgIdFromThreadLocal();
						if(MSPUtil.isMSPEnabled && !orgId.equals("1"))
						{
								isAD = isAD+"_"+orgId;
						}
						Criteria crit = new Criteria(column,isAD,0);
						query.setCriteria(crit);
						query.setUpdateColumn("CONFVALUE", status);
						PersistenceHandler.persistence.update(query);
				}
				catch (Exception e) {
						// Failures are logged at FINEST only, so a failed update goes unnoticed at
						// default log levels.
						log.log(Level.FINEST,e.getMessage(),e);
				}
		}

		/**
		 * This method identifies if the auto logon helper requires any password to work. 
		 */
		public static boolean isAutoLogonWithPassword(String helperId,String osType) throws Exception{
				boolean isWithPassword=false;
				String executable;
				// helperId must be a decimal number. Null or non-numeric text throws
				// NumberFormatException before any lookup.
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper","HELPERID",new Long(helperId));
				if(dataObj.containsTable("Ptrx_AutoLogonHelper"))
				{
						// Only "windows" and "linux" are recognised. Any other or null osType
						// returns false without reading a command.
						if(osType!= null && osType.equals("windows"))
						{
								executable =(String ) dataObj.getFirstValue("Ptrx_AutoLogonHelper","COMMAND_WINDOWS");
								// The helper needs a password when its command template contains
								// the %PASSWORD% placeholder.
								if(executable.indexOf("%PASSWORD%")!=-1){
										isWithPassword = true;
								}
						}
						else if(osType!= null && osType.equals("linux"))
						{
								executable =(String ) dataObj.getFirstValue("Ptrx_AutoLogonHelper","COMMAND_LINUX");
								if(executable.indexOf("%PASSWORD%")!=-1){
										isWithPassword = true;
								}
						}
				}
				
				return isWithPassword;
		}

		/**
		 * This method returns the browser type from the HttpSession. 
		 */
		public static String getBrowserType(HttpServletRequest hreq) throws Exception{
				if(PasstrixliteUtil.getSessionDataTypeAttribute(hreq,"BROWSER_TYPE") != null){
						return  (String)PasstrixliteUtil.getSessionDataTypeAttribute(hreq,"BROWSER_TYPE");
				}
				// Without a stored browser type, "IE" is assumed.
				return "IE";
		}
		
		
		/*
		 * This methods sets the browser type in the HttpSession
		 */
		public static void setBrowserType(HttpServletRequest hreq,String webBrowserType) throws Exception{
				// Only the first value set in a session is kept. Later calls never overwrite it.
				if(PasstrixliteUtil.getSessionDataTypeAttribute(hreq,"BROWSER_TYPE") == null){
						PasstrixliteUtil.setSessionDataTypeAttribute(hreq,"BROWSER_TYPE",webBrowserType);
				}
		}
		
		/**
		 * This method forms the SQL search query over the resource and account columns
		 */
		public static String  getSQLSearchCriteria( String searchText) throws Exception{
				String queryconst = "LIKE";
				//the search text is matched in upper case
				
				searchText = searchText.toUpperCase();
				// The text is upper-cased before escaping and wrapped in wildcards for a substring
				// match, so "web" becomes '%WEB%'. This method does not upper-case the columns,
				// only the search text. A null searchText throws NullPointerException here.
				String value = "%"+ClientUtil.checkAndEscapeSQLValueString(searchText)+"%";
				String tableName = AdvanceSearch.getTableName("Ptrx_Resource@RESOURCENAME");
				String criteriaQuery = "("+tableName+" "+queryconst+" '"+value+"' )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@RESOURCEDESC");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  "; 
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@IPADDRESS");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  "; 
				tableName = AdvanceSearch.getTableName("Ptrx_Account@LOGINNAME");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  "; 
				tableName = AdvanceSearch.getTableName("Ptrx_ResourceSystem@OPERATINGSYSTEM");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  ";  
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@DEPARTMENT");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  ";
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@LOCATION");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  ";
		
				// The notes column is used as a literal name and is not resolved through
				// AdvanceSearch like the other columns.
				tableName = "PTRX_NOTES";
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				// The loops add 9+9+4+4 custom columns to the 8 fixed ones, so the result ORs 34
				// LIKE terms.
				for(int i=1;i<=9;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Resource@COLUMN_CHAR"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				}
				for(int i=1;i<=9;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Account@COLUMN_CHAR"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				}
				for(int i=1;i<=4;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Resource@COLUMN_FILE"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				}
				for(int i=1;i<=4;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Account@COLUMN_FILE"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				}
				return criteriaQuery; 
		}
		
		public static String  getSearchCriteria( String searchText) throws Exception{
				String queryconst = "LIKE";
				// Unlike getSQLSearchCriteria, upper-casing is left to the database: the pattern
				// goes inside UPPER('...').
				String value = " UPPER('%"+ClientUtil.checkAndEscapeSQLValueString(searchText)+"%') ";
				String tableName = AdvanceSearch.getTableName("Ptrx_Resource@RESOURCENAME");
				String criteriaQuery = "("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@RESOURCEDESC");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  ";
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@IPADDRESS");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Account@LOGINNAME");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_ResourceSystem@OPERATINGSYSTEM");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@DEPARTMENT");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@LOCATION");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
		
				// PostgreSQL needs the notes column name quoted
				if(PersistenceHandler.isPGSQL){
						tableName = "upper(\"PTRX_NOTES\")";
				}
				else{
						tableName = "upper(PTRX_NOTES)";
				}
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  ";
		
				for(int i=1;i<=9;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Resource@COLUMN_CHAR"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				}
				for(int i=1;i<=9;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Account@COLUMN_CHAR"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				}
				for(int i=1;i<=4;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Resource@COLUMN_FILE"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" "+value+" )  ";
				}
				for(int i=1;i<=4;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Account@COLUMN_FILE"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" "+value+" )  ";
				}
				// The whole OR chain is wrapped in parentheses, so a caller can AND it with other
				// conditions without changing precedence.
				return "( "+criteriaQuery+" ) "; 
		}
				
		
		/**
		 * This method forms the search criteria over the columns of the derived table
		 */
		public static Criteria getSearchCriteriaTemp(String derivedTableName,String searchText) throws Exception{
				Column column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@RESOURCENAME");
				Column value = Column.createFunction("UPPER",new Object[]{"%"+ClientUtil.checkAndEscapeSQLValueString(searchText)+"%"});
				value.setType(1);
				Criteria criteria = new Criteria(column,value,2);
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@RESOURCEDESC");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@IPADDRESS");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Account@LOGINNAME");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_ResourceSystem@OPERATINGSYSTEM");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@DEPARTMENT");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@LOCATION");
				criteria = criteria.or(new Criteria(column,value,2));
				// The notes column is upper-cased through a function here. The other columns are
				// compared as AdvanceSearch returns them.
				Function ptrxNotesColumnFunc = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_NOTES")});
				ptrxNotesColumnFunc.setType(1);
				criteria = criteria.or(new Criteria(ptrxNotesColumnFunc,value,2));
		
				for(int i=1;i<=9;i++){
						column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@COLUMN_CHAR"+i);;
						criteria = criteria.or(new Criteria(column,value,2));
				}
				for(int i=1;i<=9;i++){
						column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Account@COLUMN_CHAR"+i);;
						criteria = criteria.or(new Criteria(column,value,2));
				}
				for(int i=1;i<=4;i++){
						column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@COLUMN_FILE"+i);;
						criteria = criteria.or(new Criteria(column,value,2));
				}
				for(int i=1;i<=4;i++){
						column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Account@COLUMN_FILE"+i);;
						criteria = criteria.or(new Criteria(column,value,2));
				}
				return criteria;
		}
		


		
		public static Object[]  getAllDefaultGroupIds(){
				try{			
						// Several groups can share the name "Default Group", so every matching
						// GROUPID is collected as a Long.
						DataObject obj = PersistenceHandler.getObjects("Ptrx_ResourceGroup","GROUPNAME","Default Group");
						if(obj.containsTable("Ptrx_ResourceGroup") == false)
						{
								// Returns null, not an empty array, when no default group exists
								// or the lookup fails. Callers must check for null.
								return null;
						}
						ArrayList al = new ArrayList();
						Iterator it = obj.getRows("Ptrx_ResourceGroup");
						Long groupId = null;
						while(it.hasNext())
						{
								Row rw = (Row)it.next();
								groupId = (Long)rw.get("GROUPID");
								al.add(groupId); 
						}
						Object[] defaultGroupIds = al.toArray();
						return defaultGroupIds;
				}
				catch(Exception e){
						log.log(Level.FINEST,e.getMessage(),e);
						return null;
				}
		}
		
		public static String getLoginLabel() throws Exception{
				String url =null;
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				Criteria crit = new Criteria(column,"LOGINUSERLABEL",0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);	
				url =(String ) dataObj.getValue("Ptrx_Configuration", "CONFVALUE",(Criteria)null);
				return url;
		}
		public static boolean isMETrackerEnabled() throws Exception{
				boolean isUploadUsageStatsEnabled = false;
				String key =null;
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				// METRACKER and LOGINUSERLABEL use the bare key with no org suffix, so one value
				// applies in MSP mode too.
				Criteria crit = new Criteria(column,"METRACKER",0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);	
				key =(String ) dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);
				if((key != null) && key.equals("true")){
						isUploadUsageStatsEnabled=true;
				}
				return isUploadUsageStatsEnabled;
		}
		
		/**
		 * status is either true or false.
		 */
				
		public static void setMETracker(String status)
		{
				// Host and login name are read before the try block, so a failure here is not
				// caught by the handler below.
				String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
				String loginUser = PasstrixliteUtil.getLoginName();
				try {
						UpdateQueryImpl query = new 
									UpdateQueryImpl("Ptrx_Configuration");
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria crit = new Criteria(column, "METRACKER", 0);
						query.setCriteria(crit);
						query.setUpdateColumn("CONFVALUE", status);
						PersistenceHandler.persistence.update(query);
						// Any status other than exactly "true" takes the disable path. The
						// configuration row is updated before the audit entry and the tracker
						// call. If the tracker call fails, the stored value is already changed.
						if(status.equals("true")){
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),loginUser,ipAddress,
																						 AuditConstants.generalsettingchanged, 
																						 I18NUtil.getMsg("java.PMPUtils.Usage_Statistics_Collection_Enabled"));
								// The proxy properties are passed on both enable and disable.
								METrack.enable(getMETrackProxyProp());	
								log.log(Level.INFO,"ME Tracker Enabled");
						}
						else{
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),loginUser,ipAddress,
																						 AuditConstants.generalsettingchanged, 
																						 I18NUtil.getMsg("java.PMPUtils.Usage_Statistics_Collection_Disabled"));
								METrack.disable(getMETrackProxyProp());
								log.log(Level.INFO,"ME Tracker Disabled");
						}
				}
				catch(Exception e) {
						log.log(Level.FINEST,e.getMessage(),e);
				}
		}

    public static String getProductBuildNumber() throws Exception {
        return String.valueOf(StandAloneUtils.buildNumber);
    }

    public static Properties getMETrackProxyProp() throws Exception {
        Properties meTrackProxyProp = null;
        try {
            final ArrayList proxyDetailsList = ProxyServerUtil.getProxyServerDetails();
            // The list is read by position. Index 0 must be the string "false" for properties to
            // be built. Indices 1 to 4 then supply server, port, user name and password. A null or
            // empty list leaves the result null.
            if (proxyDetailsList != null && !proxyDetailsList.isEmpty() && proxyDetailsList.get(0) != null && proxyDetailsList.get(0).toString().equals("false")) {
                final String proxy_server = proxyDetailsList.get(1).toString();
                final String proxy_port = proxyDetailsList.get(2).toString();
                final String proxy_username = proxyDetailsList.get(3).toString();
                String proxy_password = null;
                // Only the password slot is null-checked. The other slots are converted with
                // toString directly.
                if (proxyDetailsList.get(4) != null) {
                    proxy_password = proxyDetailsList.get(4).toString();
                }
                (meTrackProxyProp = new Properties()).setProperty("username", proxy_username);
                meTrackProxyProp.setProperty("password", proxy_password);
                meTrackProxyProp.setProperty("host", proxy_port);
                meTrackProxyProp.setProperty("port", proxy_server);
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
            meTrackProxyProp = null;
        }
        return meTrackProxyProp;
    }

    /**
     * Falls back to 22 when there is no row or no SSHPORT value. Lookup errors propagate to the
     * caller, unlike in the RDP and VNC port lookups below.
     */
    public static int getSSHPort(final String resourceId) throws Exception {
        final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
        if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
            final Row rw = obj.getRow("Ptrx_Resource");
            if (rw.get("SSHPORT") != null) {
                return ((Long)rw.get("SSHPORT")).intValue();
            }
        }
        return 22;
    }

    /**
     * Defaults to 3389 when the row is missing, PORT is not valid, or the lookup fails; failures
     * are only logged.
     */
    public static int getResourcePort(final String resourceId) {
        int rdpPort = 3389;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                if (MSPUtil.isValid(rw.get("PORT"))) {
                    rdpPort = ((Long)rw.get("PORT")).intValue();
                }
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return rdpPort;
    }

    /**
     * Reads from Ptrx_VNCDetails, not Ptrx_Resource, and defaults to 5900 on a missing row, an
     * invalid PORT, or any error.
     */
    public static int getVNCPort(final String resourceId) {
        int vncPort = 5900;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_VNCDetails", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_VNCDetails")) {
                final Row rw = obj.getRow("Ptrx_VNCDetails");
                if (MSPUtil.isValid(rw.get("PORT"))) {
                    vncPort = ((Long)rw.get("PORT")).intValue();
                }
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return vncPort;
    }

    /**
     * Never returns null: gives the empty string when no valid password is stored or the lookup
     * fails.
     */
    public static String getVNCPassword(final String resourceId) {
        String vncPassword = "";
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_VNCDetails", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_VNCDetails")) {
                final Row rw = obj.getRow("Ptrx_VNCDetails");
                if (MSPUtil.isValid(rw.get("PASSWD"))) {
                    vncPassword = rw.get("PASSWD").toString();
                }
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return vncPassword;
    }



    /**
     * This and the next two flag readers default to false when the row is missing or on any error,
     * including a null column value that fails the unboxing cast.
     */
    public static boolean isExecPwdAdm(final Long resourceId) {
        boolean execPwdAdm = false;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                execPwdAdm = (boolean)rw.get("EXECUTE_PWDADM");
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return execPwdAdm;
    }

    public static boolean getDomainMemberRDP(final Long resourceId) {
        boolean domainMemberRDP = false;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                domainMemberRDP = (boolean)rw.get("DOMAIN_MEMBER_RDP");
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return domainMemberRDP;
    }

    public static boolean getRestrictLocAccRDP(final Long resourceId) {
        boolean restcrictLocAccRDP = false;
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                restcrictLocAccRDP = (boolean)rw.get("RESTRICT_LOCAL_ACCOUNT_RDP");
            }
        }
        catch (Exception e) {
            PMPUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return restcrictLocAccRDP;
    }

    /**
     * Does nothing when the resource has no row. Persistence errors propagate to the caller.
     */
    public static void setRestrictLocAccRDP(final Long resourceId, final boolean restrict) throws Exception {
        final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
        if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
            final Row rw = obj.getRow("Ptrx_Resource");
            rw.set("RESTRICT_LOCAL_ACCOUNT_RDP", Boolean.valueOf(restrict));
            obj.updateRow(rw);
            PersistenceHandler.update(obj);
        }
    }

    /**
     * Only resources whose sync type is "windows" are changed and audited; others are skipped
     * without notice. A non-numeric id throws and stops the loop, leaving earlier ids already
     * updated.
     */
    public static void bulkUpdateRestrictLocAccRDP(final String[] resourceIds, final boolean restrict, final String loginUser, final String ipAddress) throws Exception {
        for (final String resourceId : resourceIds) {
            final Long resId = Long.parseLong(resourceId);
            final String syncType = PersistenceHandler.getSyncType(resId);
            if ("windows".equals(syncType)) {
                setRestrictLocAccRDP(resId, restrict);
                final String resourceName = PersistenceHandler.getResourceName(resId);
                final String message = restrict ? I18NUtil.getMsg("java.resources.BulkRestrictLocalRDP.Restrict_setting_enabled") : I18NUtil.getMsg("java.resources.BulkRestrictLocalRDP.Restrict_setting_disabled");
                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceModified, message);
            }
        }
    }

    /**
     * Returns null when the resource has no row or ALACCID is unset. Lookup errors propagate to
     * the caller.
     */
    public static Long getALAccountId(final String resourceId) throws Exception {
        final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
        if (!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
            final Row rw = obj.getRow("Ptrx_Resource");
            if (rw.get("ALACCID") != null) {
                return (Long)rw.get("ALACCID");
            }
        }
        return null;
    }

    /**
     * Rewrites gateway.conf under server.home/conf with the port key replaced and other keys kept
     * from the load. Properties.store does not keep the file's own comments and writes a timestamp
     * line. Load and store failures are printed and swallowed; only the close can throw to the
     * caller.
     */
    public static void setGatewayPortProperty(final String port) throws IOException {
        FileOutputStream out = null;
        try {
            final String home = PasstrixliteUtil.getSystemProperty("server.home");
            final String separator = File.separator;
            final Properties prop = new Properties();
            prop.load(new FileInputStream(new File(home + separator + "conf" + separator + "gateway.conf")));
            prop.remove("port");
            prop.setProperty("port", port);
            out = new FileOutputStream(new File(home + separator + "conf" + separator + "gateway.conf"));
            prop.store(out, null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Returns 0 when the file is missing or unreadable, or when the port key is absent or not a
     * number.
     */
    public static Long getGatewayPort() {
        long port = 0L;
        try {
            final String home = PasstrixliteUtil.getSystemProperty("server.home");
            final Properties prop = new Properties();
            prop.load(new FileInputStream(new File(home + File.separator + "conf" + File.separator + "gateway.conf")));
            port = Long.parseLong((String)prop.get("port"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return port;
    }
    

    /**
     * If a banner row exists, only the fields of the enabled banners are overwritten, so a
     * disabled banner's stored text survives. If no row exists, one is created only when login
     * content is given or a banner is enabled.
     */
    public static void updateLegalBannerMessage(String bannerLink, String policyBannerLink, String bannerButton, final ByteArrayInputStream is, final ByteArrayInputStream is1, final ByteArrayInputStream is2, final boolean isLegalBannerEnabled, final boolean isPolicyBannerEnabled) throws Exception {
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LegalBanner", null);
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            if (isLegalBannerEnabled && isPolicyBannerEnabled) {
                row.set("BANNER_LINK", bannerLink);
                row.set("BANNER_CONTENT", is);
                row.set("LOGIN_BUTTON", bannerButton);
                row.set("POLICY_BANNER_LINK", policyBannerLink);
                row.set("POLICY_BANNER_CONTENT", is2);
                row.set("ISLEGALBANNERENABLED", true);
                row.set("ISPOLICYBANNERENABLED", true);
            }
            else if (isLegalBannerEnabled) {
                row.set("BANNER_LINK", bannerLink);
                row.set("BANNER_CONTENT", is);
                row.set("LOGIN_BUTTON", bannerButton);
                row.set("ISLEGALBANNERENABLED", true);
                row.set("ISPOLICYBANNERENABLED", false);
            }
            else {
                row.set("POLICY_BANNER_LINK", policyBannerLink);
                row.set("POLICY_BANNER_CONTENT", is2);
                row.set("LOGIN_BUTTON", bannerButton);
                row.set("ISLEGALBANNERENABLED", false);
                row.set("ISPOLICYBANNERENABLED", isPolicyBannerEnabled);
            }
            // A null login stream keeps the stored login content unchanged.
            if (is1 != null) {
                row.set("LOGIN_CONTENT", is1);
            }
            dataObj.updateRow(row);
            PersistenceHandler.update(dataObj);
        }
        else {
            // Blank link and button text is replaced with localized defaults only when creating
            // the row. The update path stores blanks as given, and the getters below substitute
            // the defaults on read.
            if (bannerLink == null || (bannerLink != null && bannerLink.trim().equals(""))) {
                bannerLink = I18NUserUtil.getMsg("jsp.admin.Rebrand.terms_and_conditions");
            }
            if (policyBannerLink == null || (policyBannerLink != null && "".equals(policyBannerLink.trim()))) {
                policyBannerLink = I18NUserUtil.getMsg("jsp.admin.Rebrand.privacy_policy");
            }
            if (bannerButton == null || (bannerButton != null && bannerButton.trim().equals(""))) {
                bannerButton = I18NUserUtil.getMsg("jsp.admin.Rebrand.Accept_and_Login");
            }
            if (is1 != null || isLegalBannerEnabled || isPolicyBannerEnabled) {
                final Row row = new Row("Ptrx_LegalBanner");
                row.set("BANNER_LINK", bannerLink);
                row.set("POLICY_BANNER_LINK", policyBannerLink);
                row.set("LOGIN_BUTTON", bannerButton);
                row.set("BANNER_CONTENT", is);
                row.set("POLICY_BANNER_CONTENT", is2);
                if (is1 != null) {
                    row.set("LOGIN_CONTENT", is1);
                }
                row.set("ISLEGALBANNERENABLED", isLegalBannerEnabled);
                row.set("ISPOLICYBANNERENABLED", isPolicyBannerEnabled);
                dataObj.addRow(row);
                PersistenceHandler.update(dataObj);
            }
        }
    }

    public static DataObject getLegalBannerDO() throws Exception {
        return PersistenceHandler.getObjects("Ptrx_LegalBanner", null);
    }
    
    public static String getLegalBannerMessage() throws Exception {
        return getLegalBannerMessage("BANNER_CONTENT");
    }

    /**
     * Only policy content falls back to a localized default when null or blank. Legal banner and
     * login content return null in that case.
     */
    public static String getPolicyBannerMessage() throws Exception {
        String bannerMessage = getLegalBannerMessage("POLICY_BANNER_CONTENT");
        if (bannerMessage == null || "".equals(bannerMessage.trim())) {
            bannerMessage = I18NUtil.getMsg("jsp.admin.Rebrand.privacy_policy_content");
        }
        return bannerMessage;
    }
    
    public static String getLoginPageMessage() throws Exception {
        return getLegalBannerMessage("LOGIN_CONTENT");
    }

    /**
     * The column name serves as both the selected column and the result key. Only the first row is
     * read, decoded as UTF-8. Returns null when there is no row, the value is null, or the query
     * fails; the failure is only logged.
     */
    public static String getLegalBannerMessage(final String bannerOrLogin) throws Exception {
        final SelectQuery query = new SelectQueryImpl(new Table("Ptrx_LegalBanner"));
        query.addSelectColumn(Column.getColumn("Ptrx_LegalBanner", bannerOrLogin));
        try {
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); final DataSet dataSet = selectQueryUtil.execute(query)) {
                if (dataSet.next()) {
                    final byte[] bannerMessage = dataSet.getResultSetAdapter().getBytes(bannerOrLogin);
                    return (bannerMessage == null) ? null : new String(bannerMessage, StandardCharsets.UTF_8);
                }
            }
        }
        catch (Exception exception) {
            PMPUtils.log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return null;
    }
    
    /**
     * These getters read the first banner row and fall back to a localized default when there is
     * no row or the value is blank.
     */
    public static String getLegalBannerLink(final DataObject dataObj) throws Exception {
        String bannerMessage = null;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            bannerMessage = (String)row.get("BANNER_LINK");
        }
        if (bannerMessage == null || (bannerMessage != null && bannerMessage.trim().equals(""))) {
            bannerMessage = I18NUserUtil.getMsg("jsp.admin.Rebrand.terms_and_conditions");
        }
        return bannerMessage;
    }

    public static String getPolicyBannerLink(final DataObject dataObj) throws Exception {
        String bannerMessage = null;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            bannerMessage = (String)row.get("POLICY_BANNER_LINK");
        }
        if (bannerMessage == null || (bannerMessage != null && "".equals(bannerMessage.trim()))) {
            bannerMessage = I18NUserUtil.getMsg("jsp.admin.Rebrand.privacy_policy");
        }
        return bannerMessage;
    }
    
    public static String getLegalBannerButton(final DataObject dataObj) throws Exception {
        String bannerMessage = null;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            bannerMessage = (String)row.get("LOGIN_BUTTON");
        }
        if (bannerMessage == null || (bannerMessage != null && bannerMessage.trim().equals(""))) {
            bannerMessage = I18NUserUtil.getMsg("jsp.admin.Rebrand.Accept_and_Login");
        }
        return bannerMessage;
    }
    
    /**
     * Both flags default to false when no row exists. A null flag value makes the unboxing cast
     * throw to the caller.
     */
    public static boolean isLegalBannerEnabled(final DataObject dataObj) throws Exception {
        boolean isLegalBannerEnabled = false;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            isLegalBannerEnabled = (boolean)row.get("ISLEGALBANNERENABLED");
        }
        return isLegalBannerEnabled;
    }
    
    public static boolean isPolicyBannerEnabled(final DataObject dataObj) throws Exception {
        boolean isPolicyBannerEnabled = false;
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            isPolicyBannerEnabled = (boolean)row.get("ISPOLICYBANNERENABLED");
        }
        return isPolicyBannerEnabled;
    }

    /**
     * Only the first banner row is deleted.
     */
    public static void deleteLegalBannerMessage() throws Exception {
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LegalBanner", null);
        if (dataObj.containsTable("Ptrx_LegalBanner")) {
            final Row row = dataObj.getFirstRow("Ptrx_LegalBanner");
            PersistenceHandler.persistence.delete(row);
        }
    }

    public static boolean isRDPRecordingEnabled(final Long accID) {
        return isRecordingEnabled(accID, "RECORDRDPSESSION", "RECORDRDPSESSION");
    }

    public static boolean isVNCRecordingEnabled(final Long accID) {
        return isRecordingEnabled(accID, "RECORDVNCSESSION", "RECORDRDPSESSION");
    }

    public static boolean isCLIRecordingEnabled(final Long accID) {
        return isRecordingEnabled(accID, "RECORDCLISESSION", "RECORDCLISESSION");
    }

    /**
     * Returns true only when the setting named by configKey is on and the account's column is
     * true. A missing account or any error is logged at SEVERE and gives false.
     */
    public static boolean isRecordingEnabled(final Long accID, final String configKey, final String column) {
        boolean isEnabled = false;
        try {
            if (isSettingEnabled(configKey)) {
                final Criteria cri = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accID, 0);
                final DataObject dob = PersistenceHandler.getObjects("Ptrx_Account", cri);
                final boolean isRecordingEnabled = (boolean)dob.getFirstValue("Ptrx_Account", column);
                if (isRecordingEnabled) {
                    isEnabled = true;
                }
            }
        }
        catch (Exception ex) {
            PMPUtils.log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return isEnabled;
    }

    /**
     * Returns null when there is no row or on any error.
     */
    public static String getresourceURL(final Long id) {
        try {
            final DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", id);
            String account = null;
            if (obj.containsTable("Ptrx_Resource")) {
                final Row rw = obj.getRow("Ptrx_Resource");
                account = (String)rw.get("RESOURCEURL");
            }
            return account;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Access is granted when the status is outside 1..4. For example, 0 or 5 allow access, while 1
     * through 4 deny it.
     */
    public static boolean isResourceAccessAllowed(final Long accountId, final Long resourceId, final Long userId) throws Exception {
        boolean isAllowed = false;
        final int status = AccessControlUtils.isAccountAccessAllowed(accountId, resourceId, userId);
        if (status < 1 || status > 4) {
            isAllowed = true;
        }
        return isAllowed;
    }

    /**
     * purge_audit must be a digit string above zero. Anything else, including blank or zero, is
     * stored as -1, which turns scheduled purging off. A digit string too long for a long makes
     * parseLong throw before any setting is saved.
     */
    public static void updateRecordedSessionsPurge(final HttpServletRequest request) throws Exception {
        String purgeAudit = request.getParameter("purge_audit");
        final String dateformat = request.getParameter("dateformat");
        if (purgeAudit == null || purgeAudit.trim().isEmpty() || !ClientUtil.validateInput("[0-9]+", purgeAudit) || Long.parseLong(purgeAudit) <= 0L) {
            purgeAudit = "-1";
        }
        final String auditType = "RecordedSessionsAudit";
        ScheduleUtil util1 = null;
        com.manageengine.passtrix.framework.scheduler.ScheduleContext shC1 = null;
        final String loginUser = PasstrixliteUtil.getUserName(request);
        final Long loginUserId = PersistenceHandler.getUserId(request);
        final String ipAddress = ClientUtil.getRemoteHost(request);
        // With MSP enabled, the org id is appended so each org gets its own schedule. The system
        // context and workflow keep the plain name.
        String scheduleName = "Recorded_Sessions_Audit_Purge";
        if (MSPUtil.isMSPEnabled) {
            final String orgId = MSPUtil.getOrgIdFromThreadLocal();
            scheduleName = scheduleName + "_" + orgId;
        }
        // Both purge settings are saved before the schedule is replaced, so they change even if
        // scheduler calls fail afterwards.
        AuditUtils.setAuditPurgeDateFormat(auditType, purgeAudit, true);
        AuditUtils.setAuditPurgeDateFormat(auditType, dateformat, false);
        // Any existing schedule is deleted first, so changing the period or turning purging off
        // never leaves the old schedule running. A new one is created only when the period is not
        // -1.
        PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(scheduleName, false, 0);
        if (purgeAudit != null && !purgeAudit.equals("-1")) {
            util1 = new ScheduleUtil();
            shC1 = util1.constructSystemScheduleContext("Recorded_Sessions_Audit_Purge");
            shC1.setScheduleName(scheduleName);
            shC1.setWorkFlowName("Recorded_Sessions_Audit_Purge");
            final Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
            AuditUtils.addScheduleUserMapping(instanceID, loginUserId, scheduleName);
            ViewScheduleDetails.addScheduleDisplayName(instanceID, "java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule", 208, true);
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, I18NUserUtil.getMsg("java.PMPReportUtils.Recorded_sessions_is_purged_every", purgeAudit));
        }
        else {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_are_not"));
        }
    }

   public static void updateConfiguration(String settingType, String value) {
        try {
			List confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
			// Listed keys are stored per organisation when MSP is on and the thread is not in the
			// MSP org. Key "K" for org 5 becomes "K_5". getConfiguration applies the same rule, so
			// reads and writes agree.
			if (MSPUtil.isMSPEnabled && confKeysList.contains(settingType) && !(MSPUtil.isMSPOrgInThread())) {
				String orgId = MSPUtil.getOrgIdFromThreadLocal();
				settingType = settingType+"_"+orgId;
			}
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new Criteria(column, settingType, 0);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE", value);
            PersistenceHandler.persistence.update(query);
        } catch (Exception e) {
            // Failures are only logged, so callers cannot tell whether the value was written.
            log.log(Level.FINEST, e.getMessage(), e);

        }

    }
   public static String getConfiguration(String key) {
	   List confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
		// The key is suffixed exactly as in updateConfiguration.
		if (MSPUtil.isMSPEnabled && confKeysList.contains(key) && !(MSPUtil.isMSPOrgInThread())) {
			String orgId = MSPUtil.getOrgIdFromThreadLocal();
			key = key+"_"+orgId;
		}
        String value = null;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, key, 0);
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);

            if (dataObj.containsTable("Ptrx_Configuration")) {
                Row row = dataObj.getFirstRow("Ptrx_Configuration");
                value = (String) row.get("CONFVALUE");
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, "Exception while reading configuration value for key : " + key + ex);
 }
        // Null when no row matches or the read fails.
        return value;
   }
   public static String getProductCategory() {
       return LicenseManager.getProductCategory();
   }
   
   public static boolean isShowNeedAssistance() {
       // Any product not of type "R" always shows assistance. A registered one shows it only for
       // the "Extended" license user type.
       if (! isProductRegistered()) {
           return true;
       }
       Properties userTypeProp = LicenseManager.getModuleProp("LicenseDetails");
       if(userTypeProp != null &&  userTypeProp.getProperty("licenseusertype") != null){
           String licUserType = userTypeProp.getProperty("licenseusertype");
           if (licUserType != null && licUserType.equals("Extended")) {
               return true;
           }
       }
       return false;
   }
   
   public static boolean isLDAPUserExists() throws Exception{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
        Column column1 = new Column("AaaLogin", "*");
        queryImpl.addSelectColumn(column1);
        Column column2 = new Column("Ptrx_LDAPUsers", "*");
        queryImpl.addSelectColumn(column2);
        Join columnJoin = new Join("AaaLogin", "Ptrx_LDAPUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2);
        queryImpl.addJoin(columnJoin);
        DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
        // True when at least one login has an LDAP user row.
        return  dObj.containsTable("Ptrx_LDAPUsers");
    }
   
   public static boolean isLDAPUser(String userName) throws Exception{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
        Column column1 = new Column("AaaLogin", "*");
        queryImpl.addSelectColumn(column1);
        Column column2 = new Column("Ptrx_LDAPUsers", "*");
        queryImpl.addSelectColumn(column2);
        Join columnJoin = new Join("AaaLogin", "Ptrx_LDAPUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2);
        queryImpl.addJoin(columnJoin);
        Criteria crit = new Criteria(new Column("AaaLogin", "NAME"), userName, 0, false);
        queryImpl.setCriteria(crit);
        DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
        return  dObj.containsTable("Ptrx_LDAPUsers");
    }
   
   /**
     * checking the user exists in AzureADUsers
     * @param userName
     * @return true if exist else false
     * @throws java.lang.Exception
     */
    public static boolean isAzureADUser(String userName) throws Exception{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
        Column column1 = new Column("AaaLogin", "*");
        queryImpl.addSelectColumn(column1);
        Column column2 = new Column("Ptrx_AzureADUsers", "*");
        queryImpl.addSelectColumn(column2);
        Join columnJoin = new Join("AaaLogin", "Ptrx_AzureADUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2);
        queryImpl.addJoin(columnJoin);
        Criteria crit = new Criteria(new Column("AaaLogin", "NAME"), userName, 0, false);
        queryImpl.setCriteria(crit);
        DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
        return  dObj.containsTable("Ptrx_AzureADUsers");
    }
   
   public static boolean isADUser(String userName) throws Exception{
        Long userId = PersistenceHandler.getUserId(userName);
        String domainName = "@" + OrganizationUtil.getOrgDisplayNameForUser(userId);
        Criteria crit = new Criteria(new Column("AaaLogin", "NAME"), userName, 0, false);
        crit = crit.and(new Criteria(new Column("AaaLogin", "DOMAINNAME"), domainName, 0));
        DataObject dObj = PersistenceHandler.getObjects("AaaLogin", crit);
        // The result is inverted. A user counts as AD only when no login row carries the name
        // together with the domain "@" plus the org display name. For an org shown as "Org1", that
        // domain is "@Org1".
        return !dObj.containsTable("AaaLogin");
    }
   
   public static boolean localAuthADLDAPUserDisableCheck(String userName) {
        try {
            // Checks run in order and stop at the first false. The directory lookups run only when
            // the setting is on and the user exists. Any exception yields false.
            if ((isLocalAuthADLDAPUsersDisabled() == true)
                    && (PersistenceHandler.isUserExists(userName) == true)
                    && (isADUser(userName) || isLDAPUser(userName) || isAzureADUser(userName))) {
                return true;
            }
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception occured in PMPUtils.localAuthADLDAPUserDisableCheck : " + ex.getMessage());
            log.log(Level.FINEST, "Exception occured in PMPUtils.localAuthADLDAPUserDisableCheck : " + ex.getMessage(), ex);
        }
        return false;
    }
   
   public static boolean isPrimaryAuthModeLocal(String primaryAuthMode) {
        if (primaryAuthMode != null && primaryAuthMode.equals("LOCALAUTH")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLoginUsernameAsPassword(Long userId) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("AaaLogin"));
            Column selectCol = new Column("AaaLogin", "*");
            query.addSelectColumn(selectCol);
            selectCol = new Column("AaaAccount", "*");
            query.addSelectColumn(selectCol);
            Join join1 = new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
            query.addJoin(join1);
            selectCol = new Column("AaaAccPassword", "*");
            query.addSelectColumn(selectCol);
            Join join2 = new Join("AaaAccount", "AaaAccPassword", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            query.addJoin(join2);
            selectCol = new Column("AaaPassword", "*");
            query.addSelectColumn(selectCol);
            Join join3 = new Join("AaaAccPassword", "AaaPassword", new String[]{"PASSWORD_ID"}, new String[]{"PASSWORD_ID"}, 2);
            query.addJoin(join3);
            Criteria crit = new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0);
            query.setCriteria(crit);
            DataObject dataObj = PersistenceHandler.persistence.get(query);

            // A user without a password row cannot have the username as password, so this is false
            // rather than an error.
            if (!dataObj.containsTable("AaaPassword")) {
                return false;
            }
            String userName = getUserName(userId);
            // Only the first password row is compared.
            Row row = dataObj.getFirstRow("AaaPassword");
            String dbPassword = (String) row.get("PASSWORD");
            String dbSalt = (String) row.get("SALT");
            String dbAlgorithm = (String) row.get("ALGORITHM");
            // Hashes the login name itself with the stored salt and algorithm. A match with the
            // stored hash means the password equals the username.
            String encPassword = AuthUtil.getEncryptedPassword(userName, dbSalt, dbAlgorithm);
            if (!dbPassword.equals(encPassword)) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception occured in PMPUtils.validateUserLogin : " + ex.getMessage());
            log.log(Level.FINEST, "Exception occured in PMPUtils.validateUserLogin : " + ex.getMessage(), ex);
        }
        return false;
    }
    
    public static String getDefaultUsersPasswordNotChangedList() throws Exception {
        String usersList = null;
        // User ids 1 and 2 are the ones this method labels "admin" and "guest".
        boolean isAdminUser = isLoginUsernameAsPassword(new Long(1));
        boolean isGuestUser = isLoginUsernameAsPassword(new Long(2));
        if (isAdminUser && isGuestUser) {
                usersList = "\"admin\", \"guest\"";
                usersList = I18NUserUtil.getMsg(".index.Default_Users_Passwords_Not_Changed_admin_and_guest" , usersList);
        } else if (isAdminUser || isGuestUser) {
            if (isAdminUser) {
                usersList = "\"admin\"";
            } else {
                usersList = "\"guest\"";
            }
            usersList = I18NUserUtil.getMsg(".index.Default_Users_Passwords_Not_Changed_admin_or_guest" , usersList);
        }
        // Null when neither default user still has the username as password.
        return usersList;
    }

	/**
	* Whether to show the band telling that the passwords of the default users (admin, guest) are not changed.
    * The band is shown only to the user who applied the license, and never on slaves or the demo server.
	*/
	public static boolean isDefaultUsersPassChangeBandShowNeed(Long userId) {
        if (!(ClientUtil.isSlave()) && !(ClientUtil.isDemo)) {
            Long licenceAppliedUserId = new Long(PMPUtils.getConfiguration("LICENSE_APPLIED_USERID"));
            // A match here only allows the band. Whether it shows then depends on the license type
            // via isCompulsoryPassChangeNeed.
            if (!licenceAppliedUserId.equals(0) && licenceAppliedUserId.equals(userId)) {
                    return isCompulsoryPassChangeNeed();
            }
        }
        return false;
     }
	
    public static boolean isCompulsoryPassChangeNeedForUser(Long userId, String primaryAuthMode) {
        if (ClientUtil.isDemo) {
            return false;
        }
        if (MSPUtil.isMSPEnabled) {
            if (MSPUtil.isMSPUserOnOtherOrg()) {
                return false;
            }
        }
        // The non-short-circuit & and | mean all three per-user checks always run, even when the
        // auth mode is not local. The result is true only for local auth with at least one reason
        // to force a change.
        return isPrimaryAuthModeLocal(primaryAuthMode) & (ResourceUtils.isCompulsoryPassChange(userId) | isLoginUsernameAsPassword(userId) | isPasswordExpired(userId));
    }
    
   public static boolean isCompulsoryPassChangeNeed() {
       String type = LicenseManager.userType();
       if (type != null && type.equals("F")) {
           return (true);
       }
       // When type is not "F", the result inverts isShowNeedAssistance. An unregistered product
       // gives false. A registered product gives true unless its license user type is "Extended".
       return !isShowNeedAssistance();
   }
   
   public static boolean isPasswordExpired(Long userId) {
        boolean isExpired = false;
        try {
            // Select query to get the password rule and the password creation time of the user from AaaPassword
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaPassword"));
            Column column = new Column("AaaPassword", "PASSWORD_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPassword", "PASSWDRULE_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPassword", "PASSWDPROFILE_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPassword", "CREATEDTIME");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPassword", "PASSWORD_ID");
            queryImpl.addSelectColumn(column);

            column = new Column("AaaAccPassword", "ACCOUNT_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaAccPassword", "PASSWORD_ID");
            queryImpl.addSelectColumn(column);

            column = new Column("AaaLogin", "USER_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaLogin", "LOGIN_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaLogin", "NAME");
            queryImpl.addSelectColumn(column);

            column = new Column("AaaAccount", "ACCOUNT_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaAccount", "LOGIN_ID");
            queryImpl.addSelectColumn(column);

            Join join = new Join("AaaPassword", "AaaAccPassword", new String[]{"PASSWORD_ID"}, new String[]{"PASSWORD_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("AaaAccPassword", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
            queryImpl.addJoin(join);

            Criteria criteria = new Criteria(new Column("AaaLogin", "USER_ID"), new Long(userId.longValue()), 0);
            queryImpl.setCriteria(criteria);
            
            DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria(queryImpl);
            Row pwdRow = dataObj.getFirstRow("AaaPassword");

            Long pwdRuleId = (Long) pwdRow.get("PASSWDRULE_ID");
            Long pwdId = (Long) pwdRow.get("PASSWORD_ID");
            Long pwdUpdatedTime = (Long) pwdRow.get("CREATEDTIME");
            int pwdAge = 0;
            if (pwdUpdatedTime != null) {
                long currentTime = System.currentTimeMillis();
                long diffMillis = (currentTime - pwdUpdatedTime);
                // Age is whole elapsed days, truncated: 86,400,000 ms per day. A password created
                // 36 hours ago has age 1. If the current time is before CREATEDTIME, the age is
                // zero or negative and never reaches a positive policy age.
                pwdAge = (int) (diffMillis / (24 * 60 * 60 * 1000));
            }
            int policyAge = ResourceUtils.getPolicyAge(pwdRuleId);
            // A policy age of zero or less means the rule sets no expiry. With no CREATEDTIME the
            // age stays 0, so the password never counts as expired.
            if (policyAge > 0 && pwdAge >= policyAge) {
                isExpired = true;
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, "Exception in isPasswordPolicyExpired : ", exception.getMessage());
        }
        return isExpired;
    }
   
   public static boolean isProductRegistered() {
       boolean isRegistered = false;
       String type = LicenseManager.userType();
       if (type != null && type.equals("R")) {
           isRegistered = true;
       }
       return isRegistered;
   }
   
   public static String getCompanyName() {
        String companyName = LicenseManager.getCompanyName();
        return companyName;
    }
   
   public static Long getUserIdFromSession(HttpServletRequest hreq) {
        try {
            if (PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "LOGINUSER_ID") == null) {
                return null;
            }
            // Null when the attribute is absent or the read fails.
            return (Long) PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "LOGINUSER_ID");
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception in getUserIdFromSession : " + ex.getMessage());
        }
        return null;
    } 
   
   public static void setUnpackKeyFromSession(HttpServletRequest hreq) {
       // Copies the session's "UNPACK" value into PassTrixFilter.unpackKey. Null is passed on when
       // the attribute is absent.
       String unpackKeyString = (String) PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "UNPACK");
       PassTrixFilter.unpackKey.set(unpackKeyString);      
   }

   public static void setUserIdFromSession(HttpServletRequest hreq, Long userId) {
        try {
            // An id already in the session is never overwritten.
            if (getUserIdFromSession(hreq) == null) {
                PasstrixliteUtil.setSessionDataTypeAttribute(hreq, "LOGINUSER_ID", userId);
            }
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception in setUserIdFromSession : " + ex.getMessage());
        }
    }
   
   public static String isValidOperatorValue(String operator) {

        String[] operatorValues = {"CONTAINS", "NOT_CONTAINS", "EQUAL", "NOT_EQUAL", "STARTS_WITH", "ENDS_WITH",
            "DATE_CONTAINS", "DATE_NOT_CONTAINS", "GREATER_THAN", "GREATER_THAN_EQUAL",
            "LESS_THAN", "LESS_THAN_EQUAL", "LIKE", "NOT_LIKE", "IN", "NOT_IN"};

        // Values outside the list, including null, fall back to "CONTAINS". Listed values are
        // returned unchanged.
        boolean operatorValueExists = Arrays.asList(operatorValues).contains(operator);

        if (operatorValueExists == false) {
            operator = "CONTAINS"; //No I18N
        }

        return operator;
    }

    public static String isValidReportsOperatorValue(String operator) {

        String[] operatorValues = {"CONTAINS", "NOT_CONTAINS", "EQUAL", "NOT_EQUAL", "STARTS_WITH", "ENDS_WITH",
            "DATE_CONTAINS", "DATE_NOT_CONTAINS", "GREATER_THAN", "GREATER_THAN_EQUAL",
            "LESS_THAN", "LESS_THAN_EQUAL", "LIKE", "NOT_LIKE", "IN", "NOT_IN", "FROM_RGROUP", "FROM_UGROUP"};

        // Same as isValidOperatorValue, but it also accepts FROM_RGROUP and FROM_UGROUP.
        boolean operatorValueExists = Arrays.asList(operatorValues).contains(operator);

        if (operatorValueExists == false) {
            operator = "CONTAINS"; //No I18N
        }

        return operator;
    }


    public static ArrayList<String> getColumnNames(String tableName) {
        // Table names are matched in lower case. A null tableName throws here, before the try.
        tableName = tableName.toLowerCase();

        ArrayList<String> columnNameList = new ArrayList<String>();
        SelectQuery query = new SelectQueryImpl(new Table("ColumnDetails")); //No I18N

        String[] confJoinCol1 = {"TABLE_ID"};
        String[] confJoinCol2 = {"TABLE_ID"};

        Column confColumn = new Column("ColumnDetails", "COLUMN_NAME"); //No I18N
        query.addSelectColumn(confColumn);
        // The result is sorted ascending by column name and lowercased. It is empty when the table
        // is unknown or the query fails.
        query.addSortColumn(new SortColumn(confColumn, Boolean.TRUE));
        
        confColumn = new Column("TableDetails", "TABLE_NAME"); //No I18N
        query.addSelectColumn(confColumn);
        confColumn = new Column("TableDetails", "TABLE_ID"); //No I18N
        query.addSelectColumn(confColumn);
        
        confColumn = new Column("ColumnDetails", "COLUMN_ID"); //No I18N
        query.addSelectColumn(confColumn);
        
        Join resourceConfJoin = new Join("ColumnDetails", "TableDetails", confJoinCol1, confJoinCol2, 2); //No I18N
        query.addJoin(resourceConfJoin);

        Column col = new Column("TableDetails", "TABLE_NAME"); //No I18N
        Criteria crit = new Criteria(col, tableName, 0);
        query.setCriteria(crit);
        try {
            DataObject dobj = PersistenceHandler.persistence.get(query);
            Iterator it = dobj.get("ColumnDetails", "COLUMN_NAME"); //No I18N
            while (it.hasNext()) {
                String val = (String) it.next();
                columnNameList.add(val.toLowerCase());
            }
        } catch (Exception e) {
            log.log(Level.INFO, "Exception in getColumnNames : "+e.getMessage());
        }
        return columnNameList;
    }

    public static Long getViewId(String viewName) {
        // 0 is returned when no view matches or the lookup fails. If several match, only the first
        // row's id is used.
        Long viewId = new Long(0);
        try {
            Criteria cr1 = new Criteria(new Column("ViewConfiguration", "VIEWNAME"), viewName, 2);
            DataObject dObj1 = PersistenceHandler.getObjects("ViewConfiguration", cr1);
            if (dObj1.containsTable("ViewConfiguration")) {
                Row r = dObj1.getFirstRow("ViewConfiguration");
                viewId = (Long) r.get("VIEWNAME_NO");
            }
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception in getViewId : "+ex.getMessage());
        }
        return viewId;
    }

    public static Long[] getValidLongArrayFromStringArray(String[] inputs) {
        if (inputs == null) {
            return null;
        }
        ArrayList<Long> output = new ArrayList<Long>(inputs.length);
        // Entries that do not parse, including null ones, are skipped. The result can be shorter
        // than the input and keeps input order. A null array gives null.
        for (String input : inputs) {
            try {
                output.add(Long.parseLong(input));
            } catch (NumberFormatException nfe) {
                log.log(Level.FINEST, "Invalid Number data ");
            }
        }
        return output.toArray(new Long[output.size()]);
    }

    /**
     * Maps account id to password history id for the given history ids. Returns null on null or
     * empty input, on a query failure, or when no row matches. It never returns an empty map.
     */
    public static HashMap<Long, Long> getAccountIdsPasswdHistoryIdsMap(String[] passwdHistroyIds, String[] accountIds) {
        Criteria inCriteria = null;
        if (passwdHistroyIds != null && passwdHistroyIds.length > 0) {
            inCriteria = new Criteria(new Column("Ptrx_PasswordHistory", "PASSWDID"), passwdHistroyIds, 8);
        } else {
            return null;
        }
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_PasswordHistory")); //No I18N

        query.addSelectColumn(new Column("Ptrx_PasswordHistory", "RESOURCEID")); //No I18N
        query.addSelectColumn(new Column("Ptrx_PasswordHistory", "PASSWDID")); //No I18N
        query.addSelectColumn(new Column("Ptrx_PasswordHistory", "ACCOUNTID")); //No I18N

        query.addSortColumn(new SortColumn(new Column("Ptrx_PasswordHistory", "PASSWDID"), Boolean.TRUE)); //No I18N

        query.setCriteria(inCriteria);

        DataObject dobj = null;
        try {
            dobj = PersistenceHandler.persistence.get(query);
        } catch (DataAccessException e) {
            log.log(Level.SEVERE, "Exception in getAccountIdsPasswdHistoryIdsMap : " + e.getMessage());
        }
        if (dobj == null) {
            return null;
        }

        int size = dobj.size("Ptrx_PasswordHistory"); //No I18N
        HashMap<Long, Long> accountIdsPasswdHistoryIdsMap = null;
        if (size > 0) {

            accountIdsPasswdHistoryIdsMap = new HashMap<Long, Long>(size);

            Row rw = null;
            Iterator<Row> it = null;
            try {
                it = dobj.getRows("Ptrx_PasswordHistory"); //No I18N
            } catch (DataAccessException e) {
                log.log(Level.SEVERE, "Exception in getAccountIdsPasswdHistoryIdsMap : " + e.getMessage());
                return null;
            }

            while (it.hasNext()) {
                rw = it.next();
                // Rows arrive sorted by PASSWDID ascending, so when an account has several
                // matching history rows, the last put wins. For example, history ids 7 and 9 on
                // account 3 leave 3 -> 9, the highest matched id.
                accountIdsPasswdHistoryIdsMap.put((Long) rw.get("ACCOUNTID"), (Long) rw.get("PASSWDID")); //No I18N
            }
        }
        return accountIdsPasswdHistoryIdsMap;
    }

    /**
     * To get user property of particular user
     *
     * @param userId
     * @return JSONObject of user property
     * @throws Exception
     */
    public static JSONObject getUserPersonalizeProperty(Long userId) throws Exception {
        Row r = null;
        DataObject dObj = null;
        Long organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
        // getDefaultSkin never returns null or an empty string, so skinJson always holds parseable
        // text even when no row below matches.
        String skinJson = getDefaultSkin(organizationID);
        Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERSKIN", 0);
        Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
        criteria1 = criteria1.and(criteria2).and(criteria3);
        dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
        if (dObj.containsTable("Ptrx_UserConfiguration")) {
            r = dObj.getFirstRow("Ptrx_UserConfiguration");
            skinJson = (String) r.get("CONFVALUE");
        } else {
            Criteria cr4 = new Criteria(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONID"), organizationID, 0);
            dObj = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr4);
            if (dObj.containsTable("Ptrx_OrganizationDetails")) {
                r = dObj.getFirstRow("Ptrx_OrganizationDetails");
                String orgSkinJson = (String) r.get("ORGDEFAULTSKIN");
                // A null column keeps the default already loaded, so a null is never parsed.
                if (orgSkinJson != null) {
                    skinJson = orgSkinJson;
                }
            }
        }
        JSONObject obj = new JSONObject(skinJson);
        return obj;
    }
    /**
     * Checks whether an accessibility setting is enabled and so has to be kept
     *
     * @param key -accessibility keys
     * @param value -accessibility values
     * @return boolean whether the setting has to be kept
     */
    private static Boolean needtoUpdateAccessibility(String key, Object value) {
        switch (key) {
            case "field-asterisk":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "field-redborder":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "underline-links":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "strikeout-buttons":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "outline_Guide_enabled":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "voiceover_enabled":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "high_contrast":
                // toString lets this key accept any JSON type, unlike the casts used for the other
                // keys.
                if ("default".equals(value.toString())) {
                    return false;
                }
                break;
            case "large_clickables":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "large_font_added":
                if (!(Boolean) value) {
                    return false;
                }
                break;
            case "custom_cursor":
                if ((Integer) value == 0) {
                    return false;
                }
                break;
            case "font_spacing":
                if ((Integer) value == 0) {
                    return false;
                }
                break;
            case "focus-mask-switch":
                if (!(Boolean) value) {
                    return false;
                }
                break;
        }
        return true;
    }
    /**
     * Check whether the user has enabled accessibility property
     *
     * @param userId
     * @return Boolean whether accessibility property is enabled
     * @throws Exception
     */
    public static Boolean isUserEnabledAccessibility(Long userId) throws Exception {
        String accessibString = PMPUtils.getUserAccessibility(userId);
        if ("".equals(accessibString.trim()) || "{}".equals(accessibString.trim())) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * To get particular user accessibility
     *
     * @param userId
     * @return String of user accessibility
     * @throws Exception
     */
    public static String getUserAccessibility(Long userId) throws Exception {
        String accessibility = "";
        try {
            if (userId != null) {
                String userRole = PMPUserUtil.getUserRole(userId);
                if ("Password User".equalsIgnoreCase(userRole) || "Connection User".equalsIgnoreCase(userRole)) {
                    Long organizationID = null;
                    organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
                    Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERACCESSIBILITY", 0);
                    Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
                    criteria1 = criteria1.and(criteria2).and(criteria3);
                    DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
                    if (dObj.containsTable("Ptrx_UserConfiguration")) {
                        Row row = dObj.getFirstRow("Ptrx_UserConfiguration");
                        accessibility = (String) row.get("CONFVALUE");
                    }
                } else {
                    log.log(Level.INFO, "Invalid User");
                }
            } else {
                log.log(Level.INFO, "Invalid User");
            }
            return accessibility;
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            return accessibility;
        }
    }
    /**
     * To reset user accessibility
     *
     * @param userId
     * @return String whether reset is success or failed
     */
    public static String resetUserAccessibility(Long userId) {
        try {
            Long organizationID = null;
            organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERACCESSIBILITY", 0);
            Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
            criteria1 = criteria1.and(criteria2).and(criteria3);
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
            if (dObj.containsTable("Ptrx_UserConfiguration")) {
                dObj.deleteRows("Ptrx_UserConfiguration", criteria1);
                PersistenceHandler.persistence.update(dObj);
            }
            return "SUCCESS";
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            return "FAILED";
        }
    }
    /**
     * To set user accessibility
     *
     * @param userId
     * @param accessibility -accessibility json
     * @return String whether accessibility update is success or failed
     */
    public static String setUserAccessibility(Long userId, String accessibility) {
        try {
            String userRole = PMPUserUtil.getUserRole(userId);
            if ("Password User".equalsIgnoreCase(userRole) || "Connection User".equalsIgnoreCase(userRole)) {
                Long organizationID = null;
                organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                // Parsing here makes malformed JSON fail before anything is written, including the
                // night-mode change below.
                JSONObject jobj = new JSONObject(accessibility);
                // Night mode is switched off whenever high_contrast is sent, whatever its value.
                // This is a separate write with its own audit entry, so it stays in place even if
                // the accessibility write below fails.
                if (jobj.has("high_contrast")) {
                    setUserPersonalizeProperty(userId, "nightmode", "false");
                }
                Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
                Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERACCESSIBILITY", 0);
                Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
                criteria1 = criteria1.and(criteria2).and(criteria3);
                DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
                if (dObj.containsTable("Ptrx_UserConfiguration")) {
                    Row row = dObj.getFirstRow("Ptrx_UserConfiguration");
                    String oldAccessibility = (String) row.get("CONFVALUE");
                    JSONObject oldAccessObj = new JSONObject();
                    JSONObject newAccessObj = new JSONObject();
                    try {
                        oldAccessObj = new JSONObject(oldAccessibility);
                        newAccessObj = new JSONObject(accessibility);
                    } catch (JSONException err) {
                        log.log(Level.SEVERE, err.toString());
                    }
                    // Keys absent from the request keep their old value. Keys at their off value
                    // are removed rather than stored as false or 0.
                    for (Iterator<String> keys = newAccessObj.keys(); keys.hasNext();) {
                        String key = keys.next();
                        Object value = newAccessObj.get(key);
                        if (needtoUpdateAccessibility(key, value)) {
                            oldAccessObj.put(key, value);
                        } else {
                            oldAccessObj.remove(key);
                        }
                    }
                    row.set("CONFVALUE", oldAccessObj.toString());
                    dObj.updateRow(row);
                    PersistenceHandler.update(dObj);
                    return "SUCCESS";
                } else {
                    // The first save stores the request unmerged and unpruned, so off values sent
                    // here remain in the stored JSON until a later merge removes them.
                    Row row = new Row("Ptrx_UserConfiguration");
                    row.set("USERID", userId);
                    row.set("CONFKEY", "PMPUSERACCESSIBILITY");
                    row.set("CONFVALUE", accessibility);
                    row.set("ORGANIZATIONID", organizationID);
                    dObj.addRow(row);
                    PersistenceHandler.update(dObj);
                    return "SUCCESS";
                }
            } else {
                log.log(Level.INFO, "Invalid User");
                return "FAILED";
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            return "FAILED";
        }
    }
    //To update property of particular user
    public static JSONObject setUserPersonalizeProperty(Long userId, String property, String value) throws Exception {
        String user;
        String ipAddress;
        String loginUser;
        Long organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
        Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPUSERSKIN", 0);
        Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
        criteria1 = criteria1.and(criteria2).and(criteria3);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
        String skinJson = getDefaultSkin(Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
        Row row = null;
        if (dObj.containsTable("Ptrx_UserConfiguration")) {
            row = dObj.getFirstRow("Ptrx_UserConfiguration");
            skinJson = row.getString("CONFVALUE");
        }
        JSONObject obj = new JSONObject(skinJson);
        obj.put(property, value);
        // Turning night mode on forces the dark theme. Turning it off leaves the theme as it was.
        if ("nightmode".equals(property) && "true".equals(value)) {
            obj.put("theme", "dark");
        }
        String updatedSkin = obj.toString();
        if (row != null) {
            row.set("CONFVALUE", updatedSkin);
            dObj.updateRow(row);
        } else {
            row = new Row("Ptrx_UserConfiguration");
            row.set("USERID", userId);
            row.set("CONFKEY", "PMPUSERSKIN");
            row.set("CONFVALUE", updatedSkin);
            row.set("ORGANIZATIONID", organizationID);
            dObj.addRow(row);
        }
        PersistenceHandler.update(dObj);
        user = PMPUtils.getUserAuditName(userId);
        ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        loginUser = PasstrixliteUtil.getLoginName();
        PersistenceHandler.userAudit(user, loginUser, ipAddress, AuditConstants.personalsettingchanged, I18NUtil.getMsg("java.PMPUtils.Skin_Theme_Changed"));
        return new JSONObject().put("isSuccess", true);
    }

    /**
     * To get i18 key for tab name
     *
     * @param tabName
     * @return key for tab name
     */
    public static String getI18NKeyForTabName(String tabName) {
        switch (tabName) {
            case "PersonalTabView":
                return "java.PassTrixFilter.Personal";
            case "admin":
                return "pmp.vct.Admin";
            case "PassTrixQuickView":
                return "mc.tutorial.Dashboard";
            case "PasswordFullView":
                return ".index.Resources";
            case "AutoLogonFullView":
                return "pmp.vct.Connections";
            case "AuditQuickView":
                return ".index.Audit";
            case "ReportQuickView":
                return "pmp.acd.Reports";
            case "ConnectionView":
                return "pmp.vct.Connections";
            case "UserQuickView":
                return "pmp.vct.User";
            case "Groups":
                return ".index.Groups";
            case "MostVisited":
                return "java.general.tab.MostVisited";
            default:
                return null;
        }
    }
    //To set default skin
    public static String setDefaultSkin(Long userId, String orgId, String skin) {
        try {
            Criteria cr1 = new Criteria(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId, 0);
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr1);
            if (!dObj.containsTable("Ptrx_OrganizationDetails")) {
                return "SUCCESS";
            }
            JSONObject skinJson = new JSONObject(skin);
            // nightmode is added as false when absent, so the stored skin always carries that key.
            if(!skinJson.has("nightmode")){
                skinJson.put("nightmode",false);
            }
            Row r = dObj.getFirstRow("Ptrx_OrganizationDetails");
            String oldSkin = (String) r.get("ORGDEFAULTSKIN");
            // The comparison uses the caller's raw string. An identical string skips both the
            // write and the audit entry.
            if (oldSkin == null || !oldSkin.equals(skin)) {
                r.set("ORGDEFAULTSKIN", skinJson);
                dObj.updateRow(r);
                PersistenceHandler.persistence.update(dObj);
                String user;
                String ipAddress;
                String loginUser;
                user = PMPUtils.getUserAuditName(userId);
                ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                loginUser = PasstrixliteUtil.getLoginName();
                PersistenceHandler.userAudit(user, loginUser, ipAddress, AuditConstants.rebrand, I18NUtil.getMsg("java.PMPUtils.Skin_Changed"));
                return "SUCCESS";
            } else {
                return "SUCCESS";
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in setDefaultSkin : " + ex.getMessage());
            return "FAILED";
        }
    }
    //to get default skin
    public static String getDefaultSkin(Long orgId) {
        String skin = "{\"skin\" : \"pmp_ltblue\",\"theme\":\"dark\",\"nightmode\":\"false\"}";
        try {
            if (orgId != null) {
                Criteria cr1 = new Criteria(new Column("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId, 0);
                DataObject dObj = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr1);
                if (dObj.containsTable("Ptrx_OrganizationDetails")) {
                    Row r = dObj.getFirstRow("Ptrx_OrganizationDetails");
                    skin = (String) r.get("ORGDEFAULTSKIN");
                }
                if (skin.isEmpty()) {
                    skin = "{\"skin\" : \"pmp_ltblue\",\"theme\":\"dark\",\"nightmode\":\"false\"}";
                }
            }
            return skin;
        } catch (Exception ex) {
            return "{\"skin\" : \"pmp_ltblue\",\"theme\":\"dark\",\"nightmode\":\"false\"}";
        }
    }

    /**
     * Saves the user's own choice. The three-argument form also takes other keys such as
     * PMPDEFAULTTABBYADMIN, which getDefaultView reads.
     */
    public static boolean setDefaultView(Long userId, String defaultView) {
        return setDefaultView(userId, defaultView, "PMPDEFAULTTAB");
    }
    /**
     * Save the default tab of the user. The preference is stored only when it changes.
     * @param userId
     * @param defaultView
     * @param confKey
     * @return Boolean stating whether default tab id saved successfully
     **/
    public static boolean setDefaultView(Long userId, String defaultView, String confKey) {
        // An invalid view is rejected before any lookup, so nothing is written or audited.
        if (!isValidString(defaultView)) {
            return false;
        }
        try {
            Long organizationID = null;
            organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), confKey, 0);
            Criteria criteria3 = new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0);
            criteria1 = criteria1.and(criteria2).and(criteria3);
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
            boolean isEntryPresent = dObj.containsTable("Ptrx_UserConfiguration");
            String oldDefaultView = null;
            if (isEntryPresent) {
                Row r = dObj.getFirstRow("Ptrx_UserConfiguration");
                oldDefaultView = (String) r.get("CONFVALUE");
                // An unchanged value returns true with no write and no audit entry.
                if (oldDefaultView.equals(defaultView)) {
                    return true;
                }
                r.set("CONFVALUE", defaultView);
                dObj.updateRow(r);
                PersistenceHandler.update(dObj);
            } else {
                Row r = new Row("Ptrx_UserConfiguration");
                r.set("USERID", userId);
                r.set("CONFKEY", confKey);
                r.set("CONFVALUE", defaultView);
                r.set("ORGANIZATIONID", organizationID);
                dObj.addRow(r);
                PersistenceHandler.update(dObj);
            }
           //Audit logs for default tab changed.
            String user;
            String ipAddress;
            String loginUser;
            user = PMPUtils.getUserAuditName(userId);
            ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            loginUser = PasstrixliteUtil.getLoginName();
            String message = null;
            // An existing entry is audited as "changed from old to new", a first save as "changed
            // to new". An exception from here on returns false even though the new value is
            // already saved.
            if (isEntryPresent) {
                message = I18NUtil.getMsg("java.I18NUtil.DefaultTab_changed_from_to", new String[]{I18NUserUtil.getMsg(getI18NKeyForTabName(oldDefaultView)), I18NUserUtil.getMsg(getI18NKeyForTabName(defaultView))});
            } else {
                message = I18NUtil.getMsg("java.I18NUtil.DefaultTab_changed_to", new String[]{I18NUserUtil.getMsg(getI18NKeyForTabName(defaultView))});
            }
            PersistenceHandler.userAudit(user, loginUser, ipAddress, AuditConstants.personalsettingchanged, message);
            return true;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in setDefaultView : " + ex.getMessage());
        }
        return false;
    }
    //To get default view
    public static JSONObject getDefaultView(Long userId) {
        JSONObject defaultTabJobj = new JSONObject();
        try {
            Long organizationID = null;
            organizationID = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            Criteria criteria1 = new Criteria(new Column("Ptrx_UserConfiguration", "USERID"), userId, 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPDEFAULTTAB", 0);
            // The OR is nested inside the AND chain, so the user and organization conditions apply
            // to both keys.
            criteria1 = criteria1.and(criteria2.or(new Criteria(new Column("Ptrx_UserConfiguration", "CONFKEY"), "PMPDEFAULTTABBYADMIN", 0))).and(new Criteria(new Column("Ptrx_UserConfiguration", "ORGANIZATIONID"), organizationID, 0));
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserConfiguration", criteria1);
            if (dObj.containsTable("Ptrx_UserConfiguration")) {
                Iterator it = dObj.getRows("Ptrx_UserConfiguration");
                while (it.hasNext()) {
                    Row r = (Row) it.next();
                    defaultTabJobj.put((String) r.get("CONFKEY"), (String) r.get("CONFVALUE"));
                } 
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in getDefaultView : " + ex.getMessage());
        }
        return defaultTabJobj;
    }
    //To check the default auto logon helper
    public static boolean isDefaultAutoLogonHelper(String helperName) {
        // Exact, case-sensitive match against the built-in helper names. A null name throws
        // NullPointerException.
        return (helperName.equals("Windows Remote Desktop") || helperName.equals("Telnet") || helperName.equals("SSH") || helperName.equals("VNC") || helperName.equals("RDP Console Session") || helperName.equals("SQL"));
    }

    /**
     * This function is a util to convert the Array of objects to the Array of
     * String .
     *
     * @param inputArray
     * @return String Array
     */
    public static String[] getQuerySubstituteStringArrayForInputObjectArray(Object[] inputArray) {
        // A null array gives null, and null elements stay null rather than becoming the text
        // "null".
        if (inputArray == null) {
            return null;
        }
        int length = inputArray.length;
        String[] outputArray = new String[length];
        for (int i = 0; i < length; i++) {
            outputArray[i] = inputArray[i] == null ? null : inputArray[i].toString();
        }
        return outputArray;
    }

    public static String[] getQuerySubstituteStringArrayForInputObjectArray(ArrayList<String> inputArray) {
        if (inputArray == null) {
            return null;
        }
        int length = inputArray.size();
        String[] outputArray = new String[length];
        for (int inc = 0; inc < length; inc++) {
            outputArray[inc] = inputArray.get(inc) == null ? null : inputArray.get(inc).toString();
        }
        return outputArray;
    }
    //Function to clear all cache data inside cache repository.
    public static void clearCacheRepository() {
        CacheRepository cRepo = CacheManager.getCacheRepository();
        // With no cache repository available, there is nothing to clear and the call returns
        // quietly.
        if (cRepo != null) {
            cRepo.clearCachedData();
        }
    }
    //Function to clear a set of cached tables
    //@param tableAliases
    public static void removeCachedTables(List<String> tableAliases) {
        CacheRepository cRepo = CacheManager.getCacheRepository();
        if (cRepo != null) {
            cRepo.removeCachedData(tableAliases);
        }
    }
    //Function to clear all cached tables of PMP
    public static void clearCacheForPMPTables() {
        removeCachedTables(Arrays.asList("Ptrx_UserGroupOption", "Ptrx_RequestRelease", "Ptrx_IntegrationAppDetails", "Ptrx_Configuration", "Ptrx_SmartCardAuth"));
    }

    /**
     * Constructing a comma separated string for a given Input collection.
     *
     * @param inputs
     * @return comma separated string, empty if there are no inputs
     */
    public static String getCSVString(Collection<Long> inputs) {
        // Null or empty input gives "". Otherwise the trailing comma is cut, e.g. [1, 2, 3] gives
        // "1,2,3". A null element appears as the text "null".
        if (inputs == null || inputs.isEmpty()) {
            return "";
        }
        String csvResult = "";
        for (Long input : inputs) {
            csvResult = new StringBuilder(csvResult).append(input).append(",").toString();
        }
        csvResult = csvResult.length() == 0 ? csvResult : csvResult.substring(0, csvResult.length() - 1);
        return csvResult;
    }
      public static String getCSVString(String[] inputs) {
        if (inputs == null || inputs.length == 0) {
            return "";
        }
        String csvResult = "";
        for (String input : inputs) {
            csvResult = new StringBuilder(csvResult).append(input).append(",").toString();
        }
        csvResult = csvResult.length() == 0 ? csvResult : csvResult.substring(0, csvResult.length() - 1);
        return csvResult;
    }

    /**
     * Each element is wrapped in single quotes, e.g. ["a", "b"] gives "'a','b'".
     */
    public static String getStringsCSVString(String[] inputs) {
        if (inputs == null || inputs.length == 0) {
            return "";
        }
        String csvResult = "";
        for (String input : inputs) {
            csvResult = new StringBuilder(csvResult).append("'" + input + "'").append(",").toString();
         }
        csvResult = csvResult.length() == 0 ? csvResult : csvResult.substring(0, csvResult.length() - 1);
        return csvResult;
    }

    /**
     * Get passcard link.
     *
     * @param request
     * @param accountId
     * @return passcard link
     * @throws Exception
     */
    public static String getPasscardLink(HttpServletRequest request, Long accountId) throws Exception {
        // The host and the organization display name are URL-encoded and then JavaScript-encoded.
        // The port is always written, even when it is the scheme's default.
        return request.getScheme() + "://" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(request.getServerName()))
                + ":" + request.getServerPort() + "/GetPassCard.cc?ACCOUNTID=" + accountId
                + "&ORGN_NAME=" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(OrganizationUtil.getOrgDisplayName(MSPUtil.getOrgIdFromThreadLocal())));
    }

    public static String userAgentPlatform(String userAgent)
            throws Exception {
        // A null or unmatched user agent counts as "PC".
        String platform = "PC";
        if (userAgent == null) return platform;
        userAgent = userAgent.toLowerCase();

        // "mobile" is tested before "tablet", so a string containing both is reported as MOBILE.
        if (userAgent.contains("mobile")) {
            platform = "MOBILE";
        } else if (userAgent.contains("tablet")) {
            platform = "TABLET";
        } else if (userAgent.contains("smart-tv") || userAgent.contains("TV")) {
            platform = "SMART TV";
        }

        return platform;
    }

    public static String userAgentType(String userAgent) throws Exception {
        String browser = "unknown";
        String os = "unknown";
        String platform = "unknown";

        if (userAgent == null) return browser + "_" + os + "_" + platform;
        platform = userAgentPlatform(userAgent);
        userAgent = userAgent.toLowerCase();

        // The order of this chain decides the result: the first matching branch wins. "edg" also
        // matches the shorter Edge token.
        if ((userAgent.contains("edge")) || (userAgent.contains("edg"))) {
            browser = "EDGE";
        } else if (userAgent.contains("epiphany")) {
            browser = "EPIPHANY";
        }
        else if (((userAgent.contains("chrome")) || (userAgent.contains("crmo")) || (userAgent.contains("crios"))) && !userAgent.contains("firefox") && !userAgent.contains("chromeplus") && !userAgent.contains("chromium") && !userAgent.contains("edge") && !userAgent.contains("epiphany") && !userAgent.contains("msie") && !userAgent.contains("midori") && !userAgent.contains("opr")) {
            browser = "CHROME";
        } else if (userAgent.contains("firefox") && !userAgent.contains("navigator")) {
            browser = "FIREFOX";
        } else if (userAgent.contains("safari") && !userAgent.contains("arora") && !userAgent.contains("ucbrowser") && !userAgent.contains("iemobile") && !userAgent.contains("nokia") && !userAgent.contains("origin") && !userAgent.contains("midori") && !userAgent.contains("kindle") && !userAgent.contains("opr") && !userAgent.contains("mercury")) {
            browser = "SAFARI";
        } else if (((userAgent.contains("msie")) && !(userAgent.contains("netscape"))) || ((userAgent.contains("trident")) && !(userAgent.contains("ibrowser")))) {
            browser = "INTERNET EXPLORER";
        } else if (userAgent.contains("chromium") && !userAgent.contains("epiphany")) {
            browser = "CHROMIUM";
        } else if (userAgent.contains("chromeplus")) {
            browser = "CHROMEPLUS";
        } else if (userAgent.contains("ucbrowser")) {
            browser = "ucbrowser";
        } else if (userAgent.contains("opera") || (userAgent.contains("opr"))) {
            browser = "OPERA";
        } else if (userAgent.contains("seamonkey") && !userAgent.contains("firefox")) {
            browser = "SEAMONKEY";
        } else if (userAgent.contains("midori") && !userAgent.contains("chrome") && !userAgent.contains("safari")) {
            browser = "MIDORI";
        } else if (userAgent.contains("mercury")) {
            browser = "MERCURY";
        } else if (userAgent.contains("firebird")) {
            browser = "FIREBIRD";
        } else if (userAgent.contains("ibrowser")) {
            browser = "IBROWSER";
        } else if (userAgent.contains("elinks")) {
            browser = "ELINKS";
        } else if (userAgent.contains("arora")) {
            browser = "ARORA";
        } else if (userAgent.contains("lynx")) {
            browser = "LYNX";
        } else if (userAgent.contains("origin")) {
            browser = "EA ORIGIN";
        } else if (userAgent.contains("kindle") && !userAgent.contains("safari")) {
            browser = "KINDLE";
        }

        // Windows is tested before Linux and Mac, so a string naming several systems reports the
        // first of these.
        if (userAgent.contains("windows")) {
            os = "WINDOWS";
        } else if (userAgent.contains("linux")) {
            os = "LINUX";
        } else if (userAgent.contains("macintosh") || userAgent.contains("mac os")) {
            os = "MAC";
        }

        // Result has the form browser_os_platform, e.g. "CHROME_WINDOWS_PC", or
        // "unknown_unknown_unknown" for a null agent. A string that matches no branch keeps
        // "unknown" in that slot.
        return browser + "_" + os + "_" + platform;
    }

    /**
     * Any exception, including a missing setting value, makes this return false, so the banner is
     * treated as enabled.
     */
    public static boolean isBannerMsgDisabledGlobally() {
        try {
            return getGeneralsettingOption("DISABLE_BANNER_MESSAGE").equals("true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSecurityMessageDisabled() {
        try {
            return "true".equals(getGeneralsettingOption("DISABLE_SECURITY_MESSAGE"));
        } catch (final Exception exp) {
            log.log(Level.INFO, exp.getMessage(), exp);
        }
        return false;
    }

    public static boolean isResourceDisableActionEnabled() {
        try {
            return "true".equals(PasstrixliteUtil.getSystemProperty("resource.disable.action"));
        } catch (final Exception exp) {
            log.log(Level.INFO, exp.getMessage(), exp);
        }
        return false;
    }
    
    /**
     * The first call for a user with no Ptrx_TabPreference row inserts one with the banner shown
     * and returns false. Any failure returns true, so the banner stays hidden on error.
     */
    public static boolean isBannerMsgDisabledForUser(Long userId) {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", "USERID", userId);
            if (dataObj.containsTable("Ptrx_TabPreference")) {
                Row row = dataObj.getFirstRow("Ptrx_TabPreference");
                return row.get("HIDEBANNERMESSAGE").toString().equals("true");
            } else {
                DataObject dobj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_TabPreference");
                row.set("USERID", userId);
                row.set("HIDEBANNERMESSAGE", Boolean.valueOf(false));
                dobj.addRow(row);
                PersistenceHandler.update(dobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Same pattern as isBannerMsgDisabledForUser, for the PMP/PAM message flag: a missing row is
     * created with the flag false, and errors return true.
     */
    public static boolean isPMPPAMMsgDisabledForUser(Long userId) {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", "USERID", userId);
            if (dataObj.containsTable("Ptrx_TabPreference")) {
                Row row = dataObj.getFirstRow("Ptrx_TabPreference");
                return "true".equals(row.get("HIDEPMPPAMMESSAGE").toString());
            } else {
                DataObject dobj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_TabPreference");
                row.set("USERID", userId);
                row.set("HIDEPMPPAMMESSAGE", Boolean.valueOf(false));
                dobj.addRow(row);
                PersistenceHandler.update(dobj);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Uses only the first record returned by the report. Returns null when there are no records or
     * the fetch fails. userId is not read here.
     */
    public static Properties getBannerMessage(Long userId) {
        Properties bannerProperties = null;
        Properties meTrackProp = null;
        try {
            meTrackProp = getMETrackProxyProp();
            Vector<Properties> records = METrack.getZCUtil().viewRecordAsVector("Password_Manager_Pro_Banner_Details_Report", null, meTrackProp);
            if (!records.isEmpty()) {
                bannerProperties = (Properties) (records.toArray())[0];
                // A changed comment date re-enables the banner for all users; see
                // updateUserPreference.
                if (isNewComment(bannerProperties.getProperty("Comment_Date"))) {
                    updateUserPreference();
                }
            }
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception in getBannerMessage : {0}", exp.getMessage());
        }
        return bannerProperties;
    }

    /**
     * The update has no criteria, so it clears HIDEBANNERMESSAGE on every user's row at once. This
     * makes a new banner visible again to everyone who had dismissed the old one.
     */
    public static void updateUserPreference() {
        try {
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_TabPreference");
            updateQuery.setUpdateColumn("HIDEBANNERMESSAGE", false);
            PersistenceHandler.persistence.update(updateQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true even when the user has no Ptrx_TabPreference row; then nothing is changed.
     */
    public static boolean removeBannerMessage(Long userId) {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", "USERID", userId);
            if (dataObj.containsTable("Ptrx_TabPreference")) {
                Row row = dataObj.getFirstRow("Ptrx_TabPreference");
                row.set("HIDEBANNERMESSAGE", Boolean.valueOf(true));
                dataObj.updateRow(row);
                PersistenceHandler.update(dataObj);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Like removeBannerMessage: true is returned even when no row exists and nothing is updated.
     */
    public static boolean closePMPPAMMessage(Long userId) {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", "USERID", userId);
            if (dataObj.containsTable("Ptrx_TabPreference")) {
                Row row = dataObj.getFirstRow("Ptrx_TabPreference");
                row.set("HIDEPMPPAMMESSAGE", Boolean.valueOf(true));
                dataObj.updateRow(row);
                PersistenceHandler.update(dataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the stored date exists and differs from the given one. The new date
     * is saved at the same time, so only the first caller after a change sees true and later calls
     * return false.
     */
    public static boolean isNewComment(String date) {
        DataObject dataObj = null;
        try {
            dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", "CONFKEY", "LAST_UPDATED_DATE");
            if (dataObj.containsTable("Ptrx_Configuration")) {
                Row row = dataObj.getFirstRow("Ptrx_Configuration");
                String lastUpdatedDate = (String) row.get("CONFVALUE");
                // A missing stored value is never filled in here, so with a null CONFVALUE this
                // method always returns false.
                if (lastUpdatedDate == null) {
                    return false;
                }
                if (!lastUpdatedDate.equals(date)) {
                    row.set("CONFVALUE", date);
                    dataObj.updateRow(row);
                    PersistenceHandler.update(dataObj);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any level other than INFO is logged at FINEST. Each entry is written as its Map.Entry
     * string, e.g. "key=value", and keys in keysToSkip are left out.
     */
    public static void skipKeysAndLogMap(Logger log, Level logLevel, Map<String, Object> rawValueMap, List<String> keysToSkip) {
        Consumer<String> logMethod = Level.INFO.equals(logLevel) ? log::info : log::finest;
        rawValueMap.entrySet().stream().filter(entry -> !keysToSkip.contains(entry.getKey())).map(entry -> entry.toString()).forEach(logMethod);
    }

    /**
     * Maps a field code to its PrivacySettingUtil text. An unknown code is returned as is, and a
     * null code gives null.
     */
    public static String getReason(String field) {
        String reason = null;
        if (field != null) {
            if ("URL".equals(field)) {
                reason = PrivacySettingUtil.url;
            } else if ("DNS".equals(field)) {
                reason = PrivacySettingUtil.dnsName;
            } else if ("EMAIL".equals(field)) {
                reason = PrivacySettingUtil.email;
            } else if ("AZURECLIENTID".equals(field)) {
                reason = PrivacySettingUtil.azureClientId;
            } else if ("SAMLISSUER".equals(field)) {
                reason = PrivacySettingUtil.samlIssuer;
            } else if ("SAMLLOGINURL".equals(field)) {
                reason = PrivacySettingUtil.samlLoginUrl;
            } else if ("SAMLLOGOUTURL".equals(field)) {
                reason = PrivacySettingUtil.samlLogoutUrl;
            } else if ("RADIUSSERVERNAME".equals(field)) {
                reason = PrivacySettingUtil.radiusServerName;
            } else if ("PROXYSERVER".equals(field)) {
                reason = PrivacySettingUtil.proxyServerName;
            } else if ("MAILACCESSURL".equals(field)) {
                reason = PrivacySettingUtil.mailAccessUrl;
            } else if ("PFAS_URL".equals(field)) {
                reason = PrivacySettingUtil.phoneFactorUrl;
            } else if ("RS_DNS".equals(field)) {
                reason = PrivacySettingUtil.radiusServerDnsName;
            } else if ("SNMPRHOST".equals(field)) {
                reason = PrivacySettingUtil.snmpReceiverHostName;
            } else if ("SNMPCHOST".equals(field)) {
                reason = PrivacySettingUtil.snmpCollectorHostName;
            } else if ("SDPOD_URL".equals(field)) {
                reason = PrivacySettingUtil.serviceDeskPlusODUrl;
            } else if ("SDPMSP_URL".equals(field)) {
                reason = PrivacySettingUtil.serviceDeskPlusMSPUrl;
            } else if ("SDPOP_URL".equals(field)) {
                reason = PrivacySettingUtil.serviceDeskPlusUrl;
            } else if ("SN_URL".equals(field)) {
                reason = PrivacySettingUtil.serviceNowUrl;
            } else if ("JSD_URL".equals(field)) {
                reason = PrivacySettingUtil.jiraSeviceDeskUrl;
            } else if ("BOXCLIENTID".equals(field)) {
                reason = PrivacySettingUtil.boxClientId;
            } else if ("APIHOSTNAME".equals(field)) {
                reason = PrivacySettingUtil.apiHostName;
            } else if ("MAILSERVERMAILID".equals(field)) {
                reason = PrivacySettingUtil.mailServerMailId;
            } else if ("BMC_URL".equals(field)) {
                reason = PrivacySettingUtil.bmcHelpdeskUrl;
            } else if ("REDIRECT_URL".equals(field)) {
                reason = PrivacySettingUtil.helpdeskRedirectUrl;
            } else if ("ZMSTORAGE_URL".equals(field)) {
                reason = PrivacySettingUtil.zmStorageUrl;
            } else if ("URL_LAUNCH".equals(field)) {
                reason = PrivacySettingUtil.urlLaunched;
            } else if ("VENDOR_CRED".equals(field)) {
                reason = PrivacySettingUtil.viewVendorCred;
            } else if ("MOBILE".equals(field)) {
                reason = PrivacySettingUtil.mobile;
            } else {
                reason = field;
            }
        }
        return reason;
    }

    /**
     * Only the landing server DNS codes are handled; any other field gives null.
     */
    public static String getReason(String field, String name) throws Exception {
        String reason = null;
        if ("LSP_DNS".equals(field)) {
            reason = I18NUserUtil.getMsg("java.resourceAudit.landing_server_primary_dns_name_seen", name);
        } else if ("LSS_DNS".equals(field)) {
            reason = I18NUserUtil.getMsg("java.resourceAudit.landing_server_secondary_dns_name_seen", name);
        }
        return reason;
    }

    /**
     * True if any Ptrx_Configuration row selected for OLD_BUILD_VERSION holds a value other than
     * null or the literal string "null".
     */
    public static Boolean isPPMBuild() throws Exception {
        Boolean isPPMBuild = false;
        Table table = new Table("Ptrx_Configuration");
        SelectQuery isPPMbuildQuery = new SelectQueryImpl(table);
        Column confId = new Column("Ptrx_Configuration", "CONFID");
        isPPMbuildQuery.addSelectColumn(confId);
        Column confKey = new Column("Ptrx_Configuration", "CONFKEY");
        isPPMbuildQuery.addSelectColumn(confKey);
        Column confValue = new Column("Ptrx_Configuration", "CONFVALUE");
        isPPMbuildQuery.addSelectColumn(confValue);
        Criteria previousBuildCriteria = new Criteria(confKey, "OLD_BUILD_VERSION", 0);
        isPPMbuildQuery.setCriteria(previousBuildCriteria);
        DataObject isPPMDO = PersistenceHandler.persistence.get(isPPMbuildQuery);
        Iterator rows = isPPMDO.getRows("Ptrx_Configuration");
        while (rows.hasNext()) {
            Row r = (Row) rows.next();
            String oldBuildNumber = (String) r.get("CONFVALUE");
            // Both the SQL null and the text "null" count as no previous build.
            if (oldBuildNumber != null && !"null".equals(oldBuildNumber)) {
                isPPMBuild = true;
            }
        }
        return isPPMBuild;
    }

    /**
     * Org details, session ids, user id and user name are read before
     * PasstrixliteUtil.invalidateSession below, since they come from the current session. Returns
     * "" unless MSP is enabled and the session holds an organization.
     */
    public static String invalidateSession(HttpServletRequest request, HttpServletResponse response) throws Exception {
        PasstrixliteUtil.removeSessionDataTypeAttribute(request, "ORGNAMEFORIPRESTRICTION");
        String resultUrl = "";
        String orgName = "";
        String orgIdStr = "";
        String userSessionsTableName = MSPUtil.getUserSessionsTableName(true);
        String auditTableName = MSPUtil.getAuditTableName(true);
        if (MSPUtil.isMSPEnabled) {
            orgIdStr = MSPWebClientUtil.getOrganizationFromSession(request);
            if ((orgIdStr != null) && (!"".equals(orgIdStr))) {
                String isMSPUser = MSPWebClientUtil.getIsMSPUserFromSession(request);
                if ("true".equals(isMSPUser)) {
                    orgName = MSPUtil.getMSPOrgLoginUrl();
                } else {
                    // A non-numeric organization id throws NumberFormatException here and aborts
                    // the logout.
                    Long orgId = new Long(orgIdStr);
                    orgName = OrganizationUtil.getInstance().getOrgLoginUrl(orgId);
                }
                resultUrl = orgName;
            }
        }
        Long sessionId = AuditUtils.getSessionId(request);
        PAMConnector.pamAccess.logoutACPSession(sessionId);
        Long userId = com.adventnet.passtrix.PMPUtils.getUserIdFromSession(request);
        Boolean isManagingOrg = false;
        // Org-manager sessions are only closed in MSP mode; otherwise this stays false.
        if (MSPUtil.isMSPEnabled) isManagingOrg = OrganizationUtil.isUserManagingAnyOrg(userId);
        String ssoFromCookie = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "JSESSIONIDSSO");
        Object sessionID = AuditUtils.getSessionIdFromSSOForROServer(ssoFromCookie);
        String userName = com.adventnet.passtrix.PMPUtils.getUserName(userId);

        // On an RO server the session id derived from the SSO cookie is used; otherwise the id
        // from the request is used.
        AutologonUtils.terminateAllUserRemoteSessions(ClientUtil.isROServer() ? sessionID : sessionId, true);
        
        String ipAddress = ClientUtil.getRemoteHost(request);
        SecurityUtil.removeCSRFCookie(request, response);
        clearAuthKeyCookie(request, response);
        PasstrixliteUtil.invalidateSession(request);
        if (ClientUtil.isROServer()) {
            AuditUtils.updateLogoutUserSession(sessionID, userSessionsTableName);
            PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.userLoggedout, "N/A");
        } else {
            PMPAPIUtil.inactivateAddonSession(sessionID, userSessionsTableName, userName, ipAddress, response, auditTableName, userId);
            AuditUtils.updateUserSession(sessionId, userSessionsTableName);
        }
        if ((isManagingOrg)) {
            if (ClientUtil.isROServer()) {
                AuditUtils.closeOrgManagerUserSessionsForRO(sessionID);
            } else {
                AuditUtils.closeOrgManagerUserSessions(sessionId);
            }
        }
        ConcurrentSessionUsersCount.updateBadgeCount();
        return resultUrl;
    }

    /**
     * Max-Age 0 with path "/" tells the browser to drop the cookie. A cookie is only removed when
     * its path matches the one it was set with.
     */
    public static void clearAuthKeyCookie(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpCookie authCookie = new HttpCookie("AUTHKEY", "");
        authCookie.setPath("/");
        authCookie.setMaxAge(0);
        response.addHeader("Set-Cookie", authCookie.generateCookie());
    }

    public static String getSyncTypeName(Long osId) throws Exception {
        DataObject dobj = PersistenceHandler.persistence.get("Ptrx_ResourceSystem", new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), osId, 0));
        return (String) dobj.getFirstValue("Ptrx_ResourceSystem", "SYNCTYPE");
    }

    public static boolean isSparkSSHTerminal() {
        // Boolean.valueOf gives true only for "true" in any case; a missing property means false.
        boolean isSparkSSHTerminal = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("ssh.newterminal.enable"));
        return isSparkSSHTerminal;
    }

    /**
     * Runs only on the head server. The tracker is kept in the static meTrack field. Failures are
     * logged at FINER and do not stop startup.
     */
    public static void startMETrackThread() {
        try {
            if (ServerUtil.performThisOnlyOnHeadServer()) {
                String confDir = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf";
                Properties meTrackProp = getMETrackProxyProp();
                meTrack = new METrack(confDir, PasstrixliteUtil.getSystemProperty("server.home"), "mickeylite", null, null, true, meTrackProp, ProductUtil.getMETrackProductName());
                Thread meThread = new Thread(meTrack);
                meThread.start();
                log.log(Level.FINER, "Starting METracker .. ");
            }
        } catch (Exception exp) {
            log.log(Level.FINER, "Exception occured while starting METracker ");
        }
    }

    public static void doTempFilesDeleteOfFileUploads() {
        try {
            // server.dir is preferred and server.home is the fallback.
            String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
            homeDir = homeDir == null ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
            String tempDirPath = homeDir + File.separator + "logs";
            File fPath = new File(tempDirPath);
            // Matches names like "upload123.tmp". The "tmp" suffix is checked without a dot. If
            // the logs directory is missing, listFiles returns null and the loop below throws,
            // which the catch absorbs.
            File files[] = fPath.listFiles((dir, name) -> name.startsWith("upload") && name.endsWith("tmp"));
            for (File file : files) {
                if (file != null && file.exists()) {
                    // The result of delete is not checked, so a file that cannot be removed is
                    // skipped silently.
                    file.delete();
                }
            }
        } catch (Exception exp) {
            log.log(Level.FINER, "Exception occured while starting METracker " + exp.getMessage(), exp);
        }
    }
    
    public static void addRemaindedEmailInContactInfo(){
    	try{
    	Long defaultids [ ] = {new Long(-1L), new Long(-2L) };
    	ArrayList<Long> userIds = new ArrayList<Long>();
    	
    	SelectQuery subSubQuery = new SelectQueryImpl(Table.getTable("AaaUserContactInfo"));
	    subSubQuery.addSelectColumn(Column.getColumn("AaaUserContactInfo", "USER_ID"));
	    // Comparator 9 is applied both to the contact-info sub-query and to the fixed ids -1 and
	    // -2. The users found are the ones the log below reports as missed.
	    Criteria cri =new Criteria(new Column("AaaUser","USER_ID"),new DerivedColumn("USER_ID", subSubQuery), 9);
	    Criteria cri1=cri.and(new Criteria(new Column("AaaUser","USER_ID") ,defaultids, 9));
    	DataObject dojUserId=PersistenceHandler.getObjects("AaaUser",cri1);
    	if(dojUserId.containsTable("AaaUser")){
    	Iterator<Row> osRowItr = dojUserId.getRows("AaaUser");
		while(osRowItr.hasNext()) {
			Row row = osRowItr.next();
			userIds.add(((Long) row.get("USER_ID")).longValue());
		}
    	}
		log.log(Level.FINEST," Missed userIds in AAAUSERCONTACTINFO="+userIds);
		if(userIds.size()!=0) {
			DataObject dobj= PersistenceHandler.getNewDO();
			for(Long userId:userIds){
				Row rowUserContact=new Row("AaaUserContactInfo");
				Row rowContact =new Row("AaaContactInfo");
				rowUserContact.set("USER_ID",userId);
				// One holder per user is set on both rows, so the generated CONTACTINFO_ID ties
				// the user row to its new contact row. Sharing a holder across users, or making
				// two per user, would break that link.
				UniqueValueHolder uvh=PersistenceUtil.getUVHValueForColumn("AaaContactInfo","CONTACTINFO_ID");
				rowUserContact.set("CONTACTINFO_ID", uvh);
				rowContact.set("CONTACTINFO_ID",uvh);
				// Placeholder row with an empty address, so that each such user has a contact
				// entry.
				rowContact.set("EMAILID", "");
				dobj.addRow(rowUserContact);
				dobj.addRow(rowContact);
			}
			PersistenceHandler.addDOInPersistence(dobj);
		}
    	}catch(Exception exp){
    		log.info("Exception occured while updating aaauser missing aaausercontactinfo");
    		log.log(Level.INFO,exp.getMessage(),exp);
    	}
    }
    
    public static void createSuperAdminScopeConfig() throws Exception
	{
    	// Runs only on the head server and inserts the key only when it is absent, so repeated
    	// calls leave an existing value alone.
    	if(ServerUtil.performThisOnlyOnHeadServer()){
    		Criteria crit = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "SUPER_ADMIN_SCOPE", 2);
    		DataObject dataObj =PersistenceHandler.getObjects("Ptrx_Configuration", crit);
    		if(!dataObj.containsTable("Ptrx_Configuration"))
    		{
    			Row row = new Row("Ptrx_Configuration");
    			row.set("CONFKEY", "SUPER_ADMIN_SCOPE");
    			// Stored encrypted, so readers must decrypt CONFENCVALUE to get ENABLED.
    			row.set("CONFENCVALUE", PasstrixCryptoUtil.encrypt("ENABLED"));
    			dataObj.addRow(row);
    			PersistenceHandler.update(dataObj);
    		}
    	}
	}
    
    public static void updateMessage(final String key,final String value){
		List confKeysList =Arrays.asList(MSPConstants.mspConfKeys);
		String orgId=null;
		String configKey =key;
		// The key gets an org suffix only when MSP is on, the key is listed in mspConfKeys and
		// isMSPOrgInThread is false. For example, key "K" with org id 7 becomes "K_7". getMessage
		// builds the key the same way, and the two must stay in step.
		if(MSPUtil.isMSPEnabled && confKeysList.contains(configKey) && !MSPUtil.isMSPOrgInThread()){
			orgId = MSPUtil.getOrgIdFromThreadLocal();
			configKey = key+"_"+orgId;
		}
		
		try {
		UpdateQueryImpl query =new UpdateQueryImpl("Ptrx_UserMessageStrings");
		Column column= new Column("Ptrx_UserMessageStrings","STRING_KEY");
		Criteria crit =new Criteria(column,configKey,0);
		query.setCriteria(crit);
		query.setUpdateColumn("VALUE",value);
		// An update query changes only existing rows, so an unknown key stores nothing. Failures
		// are logged at FINEST and are not reported to the caller.
		PersistenceHandler.persistence.update(query);
		}catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(),e);
		}
    }
    
    public static String getMessage(final String key) {
		List confKeysList =Arrays.asList(MSPConstants.mspConfKeys);
		String orgId=null;
		String configKey=key;
		// Same key derivation as updateMessage, so a value written there is read back here.
		if(MSPUtil.isMSPEnabled && confKeysList.contains(configKey) && !MSPUtil.isMSPOrgInThread()){
			orgId = MSPUtil.getOrgIdFromThreadLocal();
			configKey = key+"_"+orgId;
		}
        // Returns "" when the key has no row or the read fails.
        String value ="";  
        Column column= new Column("Ptrx_UserMessageStrings","STRING_KEY");
        Criteria crit = new Criteria(column, configKey, 0);
        try{
        	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserMessageStrings",crit);
            if(dataObj.containsTable("Ptrx_UserMessageStrings"))
            {
            	Row row = dataObj.getFirstRow("Ptrx_UserMessageStrings");
                value  = (String) row.get("VALUE");
            }
            return value;
        }
        catch(Exception ex){
        	log.log(Level.SEVERE, "Exception while reading message value for key : "+configKey, ex);
        	return "";
        }
    }
	
	/**
	 * A null array throws, and an empty array gives "".
	 */
	public static String buildString(String seperator, String... arr) {
		return Arrays.stream(arr).collect(Collectors.joining(seperator));
	}
	public static String buildString(String seperator , List arr) {
		// A null or empty list gives "". Elements must be CharSequence for joining; for example,
		// ["a","b"] with "," gives "a,b".
		return !Objects.isNull(arr) && !arr.isEmpty() ? String.valueOf(arr.stream().collect(Collectors.joining(seperator))) : "";
	}
	public static String buildString(String seperator , Iterable arr) {
		StringJoiner str = new StringJoiner(seperator);
		// Any element type works through String.valueOf, so a null element becomes "null".
		arr.forEach(item -> str.add(String.valueOf(item)));
		return str.toString();
	}
	
	public static JSONObject addMenuActionAudit(HttpServletRequest httpRequest) {
		JSONObject response = new JSONObject();
		response.put("isSuccess", false);
		try {
			String operationType = httpRequest.getParameter("operationType");
			String reason = httpRequest.getParameter("reason");

			// Without operationType nothing is audited, but isSuccess is still true. Both
			// operationType and reason are used as message keys, and a missing reason falls back
			// to the NA text.
			if (operationType != null) {
				String userName = PasstrixliteUtil.getUserName(httpRequest);
				String ipAddress = ClientUtil.getRemoteHost(httpRequest);

				reason=(reason != null) ? reason : I18NUtil.getMsg("java.AddAccountAction.NA");

				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName,
						ipAddress, I18NUtil.getMsg(operationType), I18NUtil.getMsg(reason));
			}
			response.put("isSuccess", true);
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			response.put("isSuccess", false);
		}
		return response;
	}
	
	//returns the configured remote host header, or null if none is set
	public static String getRemoteHostHeader(){
		String remoteHostHeader = "";
		try{
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RemoteHostHeaderSettings"));
			Column column = new Column("Ptrx_RemoteHostHeaderSettings" ,"REMOTEHOSTHEADER_ID");
			queryImpl.addSelectColumn(column);
			column = new Column("Ptrx_RemoteHostHeaderSettings" ,"REMOTEHOSTHEADER_VALUE");
			queryImpl.addSelectColumn(column);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Row row1;
			// With several rows the last one read wins, and a failed read also ends in null.
			Iterator iterate = obj.getRows("Ptrx_RemoteHostHeaderSettings");
			while(iterate.hasNext()){
				row1 = (Row)iterate.next();
				remoteHostHeader = (String)row1.get("REMOTEHOSTHEADER_VALUE");
			} 
		}
		catch(Exception e){
			log.log(Level.INFO, "Exception from PMPUtils getRemoteHostHeader()\n", e);
		}
		if("".equals(remoteHostHeader)){
			return null;
		} else {
			return remoteHostHeader;
		}
	}
	
	public static void updateRemoteHostHeader(String remoteHostHeader) throws Exception{
		// Only the first row is used: it is updated if present, otherwise one is created.
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RemoteHostHeaderSettings", null);
		if(!dataObj.containsTable("Ptrx_RemoteHostHeaderSettings")){
			Row row = new Row("Ptrx_RemoteHostHeaderSettings");
			row.set("REMOTEHOSTHEADER_VALUE", remoteHostHeader);
			dataObj.addRow(row);
		} else {
			Row row = dataObj.getFirstRow("Ptrx_RemoteHostHeaderSettings");
			row.set("REMOTEHOSTHEADER_VALUE", remoteHostHeader);
			dataObj.updateRow(row);
		}
		PersistenceHandler.persistence.update(dataObj);
	}
	
	public static void deleteRemoteHostHeader() throws Exception {
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RemoteHostHeaderSettings", null);
		if(dataObj.containsTable("Ptrx_RemoteHostHeaderSettings")){
			// Removes every row, whatever header it holds.
			dataObj.deleteRows("Ptrx_RemoteHostHeaderSettings",(Criteria)null);
		}
		PersistenceHandler.persistence.update(dataObj);
	}
	
	public static String getValidEmailAddress(String emailAddress) throws Exception{
		// Null and "" both become the localized not-available text.
		if(emailAddress==null || "".equals(emailAddress)){
			emailAddress = I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
		}
		return emailAddress;
	}
	
	public static ArrayList<String> getPostListenerAssociatedResourceType() {
		SelectQuery query=new SelectQueryImpl(new Table("Ptrx_ResTypeListener"));
		query.addSelectColumn(new Column("Ptrx_ResTypeListener" , "OSID"));
		query.addSelectColumn(new Column("Ptrx_ResTypeListener" , "LISTENERID"));
		query.addSelectColumn(new Column("Ptrx_ListenerDetails" , "LISTENERID"));
		query.addSelectColumn(new Column("Ptrx_ListenerDetails" , "LISTENEREXECUTIONORDER"));
		query.addJoin(new Join("Ptrx_ResTypeListener", "Ptrx_ListenerDetails" , new String[]{"LISTENERID"} , new String[]{"LISTENERID"} , 2));
		// Only listeners whose execution order equals 2 are counted.
		Criteria criteria = new Criteria(new Column("Ptrx_ListenerDetails" , "LISTENEREXECUTIONORDER") , 2 , 0);
		query.setCriteria(criteria);
		ArrayList<String> resourceType = new ArrayList<String>();
		try {
			DataObject dobj = PersistenceHandler.persistence.get(query);
			Row row;
			String osName;
			// The update clause runs after the body, so each row's OS name is added after it is
			// looked up. Names are not de-duplicated, and a failure part way returns the names
			// gathered so far.
			for (Iterator iterator = dobj.getRows("Ptrx_ResTypeListener"); iterator.hasNext(); resourceType.add(osName)) {
				row = (Row) iterator.next();
				osName = getOSName((Long) row.get("OSID"));
			}
		} catch (Exception e) {
			log.log(Level.INFO, "Could not fetch resource type associated with post password reset listener \n", e);
		}
		return resourceType;
	}

	public static void addResetPropertiesEntry() throws Exception {
		SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "*"));
		Join leftJoin = new Join("Ptrx_Account", "Ptrx_AccountProperties", new String[] { "ACCOUNTID" },
				new String[] { "ACCOUNTID" }, 1);

		// Matches accounts whose joined properties ACCOUNTID is null, that is, accounts with no
		// properties row. Each one gets a row with ISRESETALLOWED true, so a second run adds
		// nothing.
		Criteria criteria = new Criteria(new Column("Ptrx_AccountProperties", "ACCOUNTID"), null, 0);

		selectQuery.addJoin(leftJoin);
		selectQuery.setCriteria(criteria);

		DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
		if (dataObject != null) {
			if (dataObject.containsTable("Ptrx_Account")) {
				Iterator itr = dataObject.getRows("Ptrx_Account");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					long accountId = (Long) row.get("ACCOUNTID");
					Row newRow = new Row("Ptrx_AccountProperties");
					newRow.set("ACCOUNTID", accountId);
					newRow.set("ISRESETALLOWED", true);
					dataObject.addRow(newRow);
				}
				PersistenceHandler.update(dataObject);
			}
		}

	}

	//adds user to the selected groups and removes other user groups
		public static boolean associateUserToGroup(long userId, List<String> currentList, List<String> otherList, String ipAddress) {
			String loginUser = PasstrixliteUtil.getLoginName();
			boolean isAddedOrRemoved = false;
			try {
				// The whole membership table is loaded so findRow can test each USERID and
				// USERGROUPID pair. Nothing is written until the update below, so a group id that
				// parseLong rejects leaves the membership table unchanged and the method returns
				// false.
				DataObject groupDO = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", null);
				List<String> auditUserNames = new ArrayList<String>();
				if (currentList != null) {
					for (String grpId : currentList) {
						Row row = new Row("Ptrx_UserGroupMembers");
						row.set("USERID", userId);
						row.set("USERGROUPID", Long.parseLong(grpId));
						// Only memberships not already present are added, and below only present
						// ones are removed, so repeated ids are harmless.
						if (groupDO.findRow(row) == null) {
							groupDO.addRow(row);
							isAddedOrRemoved = true;
							AccessControlUtils.addExcludedUser(Long.parseLong(grpId), userId, true);
							String loginName = PersistenceHandler.getUserGroupName(Long.parseLong(grpId));
							loginName = loginName + " (Group Name)";
							auditUserNames.add(loginName);
						}
					}
				}
				if (otherList != null) {
					for (String grpId : otherList) {
						Row row = new Row("Ptrx_UserGroupMembers");
						row.set("USERID", userId);
						row.set("USERGROUPID", Long.parseLong(grpId));
						if (groupDO.findRow(row) != null) {
							groupDO.deleteRow(row);
							isAddedOrRemoved = true;
							AccessControlUtils.deleteExcludedUser(userId, true);
							String loginName = PersistenceHandler.getUserGroupName(Long.parseLong(grpId));
							loginName = loginName + " (Group Name)";
							auditUserNames.add(loginName);
						}
					}
				}

				// Persistence, replication and audit happen only when some membership actually
				// changed, but the method still returns true otherwise.
				if (isAddedOrRemoved) {
					PersistenceHandler.persistence.update(groupDO);
					if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
						MSPReplicator.getInstance().mapUserToMultipleGroup(userId,
								currentList.toArray(new String[currentList.size()]),
								otherList.toArray(new String[otherList.size()]));
					}

					// group audit.
					String auditMessage = "N/A";
					if (currentList.size() > 0)
						auditMessage = I18NUtil.getMsg(
								"java.AssociateMultipleUserGroup.Audits.User_Added_to_Groups", new String[] { getUserAuditName(Long.valueOf(userId)) });
					else if (otherList.size() > 0)
						auditMessage = I18NUtil.getMsg(
								"java.AssociateMultipleUserGroup.Audits.User_Removed_From_Groups", new String[] { getUserAuditName(Long.valueOf(userId)) });
					
					AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.userGroupModified,
							auditMessage, auditUserNames.toArray(new String[auditUserNames.size()]));
					AuditUtils.userAudit(userAuditUtil);
				}
				return true;
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
				return false;
			}
		}
		
		public static void addSessionKeyToDB(String key, String params) throws Exception {
			Row row = new Row("PTRX_AUTOLOGON_ACCESS_TOKEN");
			row.set("SESSION_ID", key);
			row.set("SESSION_DETAILS", params);
			DataObject sessionDOBJ = PersistenceHandler.getNewDO();
			sessionDOBJ.addRow(row);
			PersistenceHandler.persistence.add(sessionDOBJ);
		}
		
		/**
		 * Finding the key also deletes it, so a key passes this check only once and a second call
		 * with the same key returns false.
		 */
		public static boolean isSessionKeyInDB(String key) {
			try {
				Criteria sessionCriteria = new Criteria(Column.getColumn("PTRX_AUTOLOGON_ACCESS_TOKEN", "SESSION_ID"), key, 0);
				DataObject sessionDOBJ = PersistenceHandler.persistence.get("PTRX_AUTOLOGON_ACCESS_TOKEN", sessionCriteria);
				if (!sessionDOBJ.containsTable("PTRX_AUTOLOGON_ACCESS_TOKEN")) {
					return false;
				}
				PersistenceHandler.delete(sessionCriteria);
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
				return false;
			}
			return true;
		}
		
		/**
		 * Reads without deleting. Call this before isSessionKeyInDB with the same key, because
		 * that check removes the row. A missing row, unreadable content or text that is not a JSON
		 * object all give null.
		 */
		public static JSONObject getSessionDetailsFromDB(String key) {
			try {
				SelectQuery select = new SelectQueryImpl(Table.getTable("PTRX_AUTOLOGON_ACCESS_TOKEN"));
				Criteria sessionCriteria = new Criteria(Column.getColumn("PTRX_AUTOLOGON_ACCESS_TOKEN", "SESSION_ID"), key, 0);
				select.setCriteria(sessionCriteria);
				select.addSelectColumn(Column.getColumn("PTRX_AUTOLOGON_ACCESS_TOKEN", "SESSION_ID"));
				select.addSelectColumn(Column.getColumn("PTRX_AUTOLOGON_ACCESS_TOKEN", "SESSION_DETAILS"));
				DataObject sessionDOBJ = PersistenceHandler.persistence.get(select);
				Row row = sessionDOBJ.getFirstRow("PTRX_AUTOLOGON_ACCESS_TOKEN");
				if (row == null)
					return null;
				InputStream sessionDetailsStream = (InputStream) row.get("SESSION_DETAILS");
				String sessionDetails = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(sessionDetailsStream, 4111111L));
				return new JSONObject(sessionDetails);
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
			}
			return null;
		}
		
		public static boolean isPasswordMasked(long userId, Long resourceId) throws Exception{
			// The resource owner always sees plain passwords, whatever the masking settings.
			if(getResourceOwnerId(resourceId).equals(userId)){
				return false;
			}
			return isPasswordMasked(userId);
		}
		
		public static boolean isPasswordMasked(long userId) throws Exception{
			// Super admins are masked only when the mask.all.superadmin.passwords property is true
			// and their profile key is MASK_ALL_PASSWORDS.
			if (ResourceUtils.isSuperAdmin(userId)) {
				if ("true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("mask.all.superadmin.passwords", "false"))) {
					String profileKey = ResourceUtils.getSuperAdminProfileKey(userId);
					return profileKey != null && "MASK_ALL_PASSWORDS".equalsIgnoreCase(profileKey);
				}
				return false;
			}
			String hiddenPassRoles = getConfiguration("MASK_PLAIN_TEXT_PASS");
			JSONObject passJsonObject = new JSONObject(hiddenPassRoles);
			// A missing or unknown option, or an empty specificRoles list, leaves passwords
			// unmasked.
			String option = passJsonObject.has("option") ? passJsonObject.getString("option") : "";
			switch(option) {
				case "allRoles":
					return true;
				case "nonAdminRoles":
					return !PMPUserUtil.isUserWithAdminTypeRole(userId);
				case "specificRoles":
					JSONArray roleArray = passJsonObject.has("roles") ? passJsonObject.getJSONArray("roles") : new JSONArray();
					List<Object> selectedRoles = roleArray.toList();
					if(selectedRoles.isEmpty()) {
						return false;
					}
					// Only the first Ptrx role mapped from the user's AAA role is checked, and it
					// is compared as a string. A stored roles entry "3" matches role 3, but a
					// numeric 3 does not.
					return selectedRoles.contains(String.valueOf(RoleUtil.getPtrxRoleIdForAAARoleId(PMPRoleUtil.getAAARoleIdForUser(Long.valueOf(userId))).get(0))); 
				case "none":
					return false;
			}
			return false;
		}
		
		
		public static String getRGAccessType(long groupId, long userId, String tablaName) throws Exception {
			String access = "";
			
			// Only the user column differs by table: SHAREDUSERID for Ptrx_ResGrpUser and
			// USERGROUPID for any other. The group and access columns are the same for both.
			String userIdColumn = tablaName.equals("Ptrx_ResGrpUser") ? "SHAREDUSERID" : "USERGROUPID";
			String groupIdCol = tablaName.equals("Ptrx_ResGrpUser") ? "GROUPID" : "GROUPID";
			String accessCol = tablaName.equals("Ptrx_ResGrpUser") ? "ACCESSTYPE" : "ACCESSTYPE";
				
			Criteria criteria = new Criteria(new Column(tablaName,groupIdCol),
					groupId, 0);
			criteria = criteria.and(new Criteria(new Column(tablaName,userIdColumn), userId,
					0));
			DataObject groupDO = PersistenceHandler.getObjects(tablaName, criteria);
			
			if (groupDO.containsTable(tablaName)) {
				Row row = groupDO.getRow(tablaName);
				Object accessType = row.get(accessCol);
				if (accessType != null) {
					access = (String) accessType;
				}
			}
			// Returns "" when no matching row exists or ACCESSTYPE is null. With several matches,
			// the first row is used.
			return access;
		}
		
	public static String getAccessType(String accessType) throws Exception {
		// Any other value, including null, passes an empty key to getMsg.
		return I18NUserUtil.getMsg("complete".equals(accessType) ? "pmp.usersharing.full_access"
				: "readonly".equals(accessType) ? "jsp.admin.users.CreateAPIUser.View_Passwords"
						: "readwrite".equals(accessType) ? "pmp.usersharing.view_and_modify_passwords" : "");
	}

    @FunctionalInterface
    public interface MethodDelegation {
        Object callThisMethod(Object... params) throws Exception;
    }

    /*
     * To remove addon mapping if they already exist for a web session.
     * @param webSessionId
     * @return void
     */

    public static void removeAddonMappingIfExists(Long webSessionId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_SessionIdMapping", "WEB_SESSIONID"), webSessionId,
                    0);

            DataObject dobj = PersistenceHandler.persistence.get("Ptrx_SessionIdMapping", criteria);

            // Only the first mapping row is cleaned up, but the delete below removes every mapping
            // for this web session.
            if (dobj.containsTable("Ptrx_SessionIdMapping")) {
                long addonSessionId = dobj.getFirstRow("Ptrx_SessionIdMapping").getLong("ADDON_SESSIONID");
                // The session is closed and its auth keys are deleted before the mapping. If an
                // earlier step throws, the mapping is kept and the error is only logged.
                AMPConnector.ampAccess.moveAllUnclosedSessions(String.valueOf(addonSessionId));
                PMPAPIUtil.closeAccSession(addonSessionId);
                Criteria authKeycriteria = new Criteria(Column.getColumn("Ptrx_MobileAuthKey", "SESSION_ID"),
                        Long.valueOf(addonSessionId), 0);
                PersistenceHandler.delete(authKeycriteria);
                PersistenceHandler.delete(criteria);

            }

        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /*
     * To create mapping for addon session with web session
     * @param addonSessionId
     * @param webSessionId
     * @param clientType
     * @return void
     */

    public static void createMappingForAddonSession(Long addonSessionId, Long webSessionId, int clientType)
            throws DataAccessException {

        DataObject newDO = PersistenceHandler.getNewDO();

        // A new row is added without checking for an existing mapping. If duplicates exist, the
        // lookups below use only the first row.
        Row mappingRow = new Row("Ptrx_SessionIdMapping");
        mappingRow.set("ADDON_SESSIONID", addonSessionId);
        mappingRow.set("WEB_SESSIONID", webSessionId);
        mappingRow.set("CLIENT_TYPE", Integer.valueOf(clientType));
        newDO.addRow(mappingRow);
        PersistenceHandler.persistence.update(newDO);

    }

    /*
     * To check whether addon session id is active or not
     * @param addonSessionId
     * @return boolean
     */

    public static boolean isAddonSessionActive(Long addonSessionId) {

        try {

            Criteria crit = new Criteria(new Column("Ptrx_SessionIdMapping", "ADDON_SESSIONID"), addonSessionId,
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SessionIdMapping", crit);
            // A missing mapping and a lookup error both count as inactive.
            if (!dataObj.containsTable("Ptrx_SessionIdMapping")) {
                return false;
            } else {
                Long webSessionId = dataObj.getFirstRow("Ptrx_SessionIdMapping").getLong("WEB_SESSIONID");
                return AuditUtils.isSessionActive(webSessionId);
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in isAddonSessionActive", ex);
            return false;
        }
    }

    /*
     * To get web session id from the given addon session id
     * @param addonSessionId
     * @return long
     */
    public static long getWebSessionFromAddonSession(Long addonSessionId) {

        try {

            Criteria crit = new Criteria(new Column("Ptrx_SessionIdMapping", "ADDON_SESSIONID"), addonSessionId,
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SessionIdMapping", crit);
            // 0 means no mapping was found or the lookup failed.
            if (!dataObj.containsTable("Ptrx_SessionIdMapping")) {
                return 0L;
            } else {
                return dataObj.getFirstRow("Ptrx_SessionIdMapping").getLong("WEB_SESSIONID");
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception in isAddonSessionActive", ex);
            return 0L;
        }
    }

    /*
     * To check whether web session id is associated with any addon session id or
     * not
     * @param webSession
     * @return boolean
     */
    public static boolean isWebSessionAssociateWithAddonSession(Long webSession) {
        try {
            Criteria crit = new Criteria(new Column("Ptrx_SessionIdMapping", "WEB_SESSIONID"), webSession,
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SessionIdMapping", crit);
            if (!dataObj.containsTable("Ptrx_SessionIdMapping")) {
                return false;
            } else {
                Long addonSessionId = dataObj.getFirstRow("Ptrx_SessionIdMapping").getLong("ADDON_SESSIONID");
                return addonSessionId != null;
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage());
            return false;
        }
    }

    /*
     * To return the resource URL and the web/gateway session recording settings
     * of the given resource for the current web session.
     */

    public static JSONObject getRecordingSettingsOfResource(Long resourceId, HttpServletRequest request) {

        // getSession() creates a session if none exists. A missing attribute becomes the string
        // "null" here.
        String JsessionId = String.valueOf(request.getSession().getAttribute("JSESSIONIDSSO"));
        Long webSessionId = AuditUtils.getSessionIdFromSSO(JsessionId);
        ResourceDetails resourceDetails = null;
        Boolean webSession = false, gatewaySession = false;
        try {

            resourceDetails = ResourceUtils.getResourceDetails(resourceId);
            if (resourceDetails == null) {
                return null;
            }
            Boolean isAddonLogin = false;
            // A flag is false only when that kind of recording is on for the resource and this web
            // session has no addon mapping. When neither recording is on, both flags are true.
            if (!resourceDetails.getWebSessionRecording() && !resourceDetails.getGatewaySessionRecording()) {
                webSession = true;
                gatewaySession = true;
            } else {
                isAddonLogin = isWebSessionAssociateWithAddonSession(webSessionId);
                webSession = resourceDetails.getWebSessionRecording() ? isAddonLogin : true;
                gatewaySession = resourceDetails.getGatewaySessionRecording() ? isAddonLogin : true;

            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage());
            // Null is returned both for an unknown resource and for a failed lookup.
            return null;
        }

        // Creating JSON Object
        JSONObject resource = null;
        if (resourceDetails != null) {
            resource = new JSONObject();
            resource.put("resourceUrl", resourceDetails.getResourceURL());
            resource.put("webSession", webSession);
            resource.put("gatewaySession", gatewaySession);
        }

        return resource;
    }

    public static Boolean isUnixBasedSystem(String filePath) {

        Path path = Paths.get(filePath);
        try {

            // This checks the file store holding the path, and the path must exist. Any
            // IOException, including a missing path, gives false.
            FileStore system = Files.getFileStore(path);

            if (system.supportsFileAttributeView(PosixFileAttributeView.class)) {
                return true;
            }
        } catch (IOException exception) {
            log.log(Level.SEVERE, exception.getMessage());
        }

        return false;
    }

    public static void setFilePermission(String filePath, Set<PosixFilePermission> permissions) {

        Path path = Paths.get(filePath);
        if (!Files.exists(path)) {
            log.log(Level.SEVERE, "File does not exist : {0}", filePath);
            return;
        }

        try {

            // The whole permission set is replaced. On a file store without POSIX support this
            // throws UnsupportedOperationException, which is not caught, so check
            // isUnixBasedSystem first.
            Files.setPosixFilePermissions(path, permissions);

        } catch (IOException exception) {
            log.log(Level.SEVERE, exception.getMessage());
        }

    }

    public static boolean isValid(Object value) {
        // The literal "null" counts as missing, matching what String.valueOf produces for null.
        // Whitespace-only strings pass. For non-String values only the null check applies.
        return value != null && !"null".equals(value) && !"".equals(value);
    }

    public static void safeClose(Closeable stream) {
        // Null is accepted. A failure to close is logged, not thrown.
        if (stream == null) {
            return;
        }

        try {
            stream.close();

        } catch (IOException exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);

        }

    }

    /*
     * to check if chatbox is hidden or not
     * @return true if chatbox is hidden, otherwise false
     */
    public static boolean isChatBoxHidden() {
        try {
            // Only the exact string "true" hides the chatbox. Any other value, or an error, leaves
            // it shown.
            return "true".equals(getGeneralsettingOption("HIDE_CHATBOX"));
        } catch (Exception e) {
            log.log(Level.INFO, "Exception while trying to hide chatbox ");
            return false;
        }
    }

    public static boolean evaluateBooleanExpression(String expression) {
        if (expression == null || expression.trim().isEmpty()) {
            throw new IllegalArgumentException("Expression cannot be null or empty");
        }

        // Whitespace is stripped before validation, so "tr ue && false" is treated the same as
        // "true&&false".
        String expr = expression.replaceAll("\\s+", "");
        if (!isValidExpression(expr)) {
            throw new IllegalArgumentException("Invalid expression: " + expression);
        }

        return parseExpression(expr, 0).result;
    }

    private static boolean isValidExpression(String expr) {
        // The bracketed pattern is a character class, so this only limits which characters may
        // appear and does not check the words. Malformed words are rejected later by parseFactor
        // with an IllegalArgumentException.
        if (!expr.matches("[true|false|&|\\||\\(|\\)]+")) {
            return false;
        }

        int count = 0;
        for (char c : expr.toCharArray()) {
            if (c == '(') {
                count++;
            } else if (c == ')') {
                count--;
            }
            if (count < 0) {
                return false;
            }
        }

        return count == 0;
    }

    private static class ParseResult {
        boolean result;
        int nextPos;

        ParseResult(boolean result, int nextPos) {
            this.result = result;
            this.nextPos = nextPos;
        }
    }

    /**
     * Precedence comes from nesting: "&&" is parsed inside parseTerm, so it binds tighter than
     * "||". For example, "true||false&&false" is read as true||(false&&false), which gives true.
     */
    private static ParseResult parseExpression(String expr, int pos) {
        ParseResult left = parseTerm(expr, pos);
        while (left.nextPos < expr.length() && expr.startsWith("||", left.nextPos)) {
            // The right operand is always parsed, even when the left side already decides the
            // result, so a syntax error anywhere in the expression still throws.
            ParseResult right = parseTerm(expr, left.nextPos + 2);
            left = new ParseResult(left.result || right.result, right.nextPos);
        }
        return left;
    }

    private static ParseResult parseTerm(String expr, int pos) {
        ParseResult left = parseFactor(expr, pos);
        while (left.nextPos < expr.length() && expr.startsWith("&&", left.nextPos)) {
            ParseResult right = parseFactor(expr, left.nextPos + 2);
            left = new ParseResult(left.result && right.result, right.nextPos);
        }
        return left;
    }

    private static ParseResult parseFactor(String expr, int pos) {
        if (expr.startsWith("true", pos)) {
            return new ParseResult(true, pos + 4);
        } else if (expr.startsWith("false", pos)) {
            return new ParseResult(false, pos + 5);
        } else if (pos < expr.length() && expr.charAt(pos) == '(') {
            ParseResult result = parseExpression(expr, pos + 1);
            if (result.nextPos < expr.length() && expr.charAt(result.nextPos) == ')') {
                return new ParseResult(result.result, result.nextPos + 1);
            }
            throw new IllegalArgumentException("Missing closing parenthesis");
        }
        throw new IllegalArgumentException("Unexpected character at position " + pos);
    }

    public static String generateSecureRandomString(int length) {
        String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        // Each character is drawn uniformly from 62 symbols, about 5.95 bits each, so 16
        // characters give roughly 95 bits. A length of 0 gives an empty string, and a negative
        // length throws NegativeArraySizeException.
        SecureRandom SECURE_RANDOM = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder(length);
        int i = 0;

        while (i < length) {
            int index = SECURE_RANDOM.nextInt(CHARACTERS.length());
            stringBuilder.append(CHARACTERS.charAt(index));
            i++;
        }

        return stringBuilder.toString();
    }

    /**
     * Sets whether updates to storage in clients are disallowed.
     *
     * @param isAllow "true" to disallow storage updates in clients, "false" to allow them.
     * @throws Exception If an error occurs while updating the configuration.
     */
    public static void setDontAllowStrorageUpdateInClient(String isAllow) throws Exception {
        // Unlike the duration settings, this key has no per-org suffix and no audit entry. The
        // string is stored as given.
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        String confKey = "DO_NOT_ALLOW_STORAGE_UPDATE_IN_CLIENTS";
        Criteria criteria = new Criteria(column, confKey, 0);
        
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("CONFVALUE", isAllow);
        PersistenceHandler.persistence.update(updateQuery);
    }

    public static Object getLocalStorageValueByKey(Long userId, String key) throws Exception {
        JSONObject localStorageData = fetchUserLocalStorageFromDB(userId);
        // This returns null both for a missing key and when the stored data could not be read.
        if (localStorageData.has(key)) {
            return localStorageData.get(key);
        }
        return null;
    }

    public static JSONObject fetchUserLocalStorageFromDB(Long userId) {
        try {
            final DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserLocalStorageStateInfo", "USER_ID", userId);
            if (dataObject.containsTable("Ptrx_UserLocalStorageStateInfo")) {
                Row row = dataObject.getFirstRow("Ptrx_UserLocalStorageStateInfo");
                try (InputStream jsonStream = (InputStream) row.get("LOCAL_STORAGE_DATA");
                        InputStream decryptedStream = PasstrixCryptoUtil.decrypt(jsonStream);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(decryptedStream, StandardCharsets.UTF_8))) {
                    StringBuilder jsonBuilder = new StringBuilder();
                    String line;
                    // readLine drops line breaks, and the lines are joined without a separator.
                    // This is harmless for JSON, because a raw newline can only appear as
                    // whitespace between tokens.
                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line);
                    }
                    return new JSONObject(jsonBuilder.toString());
                }
            }
        } catch (Exception exception) {
            log.warning("failed to fetch user's local-storage data from DB");
        }
        return new JSONObject();
    }

    // To get the last major version of product
    public static int getLastMajorVersion() {
        int currentVersion = StandAloneUtils.buildNumber;
        // Worked example: build 12345 becomes 12340 here. 12340 % 100 is not 0, so the result is
        // 123 * 100 - 300 = 12000. Build 12400 takes the first branch and gives 12100.
        if (currentVersion % 10 != 0) {
            currentVersion = currentVersion - (currentVersion % 10);
        }
        return (currentVersion % 100 == 0) ? (currentVersion - 300)
                : ((currentVersion / 100) * 100) - 300;
    }

    public static void setRequestDatePickerDur(String value) throws Exception {
        // Only digit strings are accepted. Anything else, including blank input, is ignored
        // without error.
        if (value != null && !"".equals(value.trim()) && ClientUtil.validateInput("[0-9]+", value)) {
            String setTime = "" + (getRequestDatePickerDur());
            // The value is compared as text with what is stored. A missing stored value becomes
            // "null" and never matches, so the update runs. "07" never matches "7", so it is
            // written and audited.
            if (setTime.equals(value)) {
                return;
            } else {
                String settingType = "REQUEST_DATEPICKER_DURATION";
                if (MSPUtil.isMSPEnabled) {
                    // In MSP mode every org except 1 uses its own key. For org 5 that is
                    // "REQUEST_DATEPICKER_DURATION_5". The org id comes from the current thread,
                    // so the getter and the setter must run with the same org set.
                    Long orgId = null;
                    orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    if (orgId != 1L) {
                        settingType = settingType + "_" + orgId;
                    }
                }
                String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                String loginUser = PasstrixliteUtil.getLoginName();
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
                Column column = new Column("Ptrx_Configuration", "CONFKEY");
                Criteria crit = new Criteria(column, settingType, 0);
                query.setCriteria(crit);
                query.setUpdateColumn("CONFVALUE", value);
                PersistenceHandler.persistence.update(query);
                // The audit entry is written whether or not any row matched the key.
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress,
                        AuditConstants.generalsettingchanged,
                        I18NUtil.getMsg("java.PMPUtils.RequestDurationSettingChanged", new String[] { value }));
            }

        }
    }

    public static String getRequestDatePickerDur() throws Exception {
        String requestDurLimit = null;
        String settingType = "REQUEST_DATEPICKER_DURATION";
        // The key must be built exactly as in setRequestDatePickerDur, or reads and writes address
        // different rows.
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            if (orgId != 1L) {
                settingType = settingType + "_" + orgId;
            }
        }
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, settingType, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        requestDurLimit = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return requestDurLimit;
    }

    public static void setPasswordDur(String value) throws Exception {
        if (value != null && !"".equals(value.trim()) && ClientUtil.validateInput("[0-9]+", value)) {
            String setTime = "" + (getPasswordDur());
            if (setTime.equals(value)) {
                return;
            } else {
                String settingType = "PASSWORD_DURATION";
                if (MSPUtil.isMSPEnabled) {
                    Long orgId = null;
                    orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    if (orgId != 1L) {
                        settingType = settingType + "_" + orgId;
                    }
                }
                String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                String loginUser = PasstrixliteUtil.getLoginName();
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
                Column column = new Column("Ptrx_Configuration", "CONFKEY");
                Criteria crit = new Criteria(column, settingType, 0);
                query.setCriteria(crit);
                query.setUpdateColumn("CONFVALUE", value);
                PersistenceHandler.persistence.update(query);
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress,
                        AuditConstants.generalsettingchanged,
                        I18NUtil.getMsg("java.PMPUtils.PasswordDurSettingChanged", new String[] { value }));
            }

        }
    }

    public static String getPasswordDur() throws Exception {
        String maxpasswordDur = null;
        String settingType = "PASSWORD_DURATION";
        // The key must be built exactly as in setPasswordDur.
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            if (orgId != 1L) {
                settingType = settingType + "_" + orgId;
            }
        }
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, settingType, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        maxpasswordDur = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return maxpasswordDur;
    }

    /**
     * To get Generalsetting option of ACCESS CONTROL
     *
     * @return org.json.simple.JSONObject
     */
    @SuppressWarnings("unchecked")
    public static org.json.simple.JSONObject getAccessControlGeneralSettingOptions() {
        // Each value list and its display list are parallel. Index i of one must match index i of
        // the other, so change them together.
        List<String> numAdmin = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        List<String> numAdmintodisplay = Arrays.asList("01", "02", "03", "04", "05", "06", "07", "08", "09", "10");
        List<String> datePickerDur = new ArrayList<String>(Arrays.asList("1","7", "15", "30"));
        List<String> datePickerDurDis = new ArrayList<String>(Arrays.asList("01", "07", "15", "30"));
        List<String> passwordDur = new ArrayList<String>(Arrays.asList("8", "12", "24", "48"));
        List<String> passwordDurDis = new ArrayList<String>(Arrays.asList("08", "12", "24", "48"));
        org.json.simple.JSONObject jsonObject;

        try { 
            // Both properties are parsed before either list is changed. A non-numeric value
            // therefore leaves every list at its defaults.
            long maxPasswordDurSys = Long
                    .parseLong(PasstrixliteUtil.getSystemProperty("maxPasswordDuration", "0"));
            long maxRequestRangeSys = Long
                    .parseLong(PasstrixliteUtil.getSystemProperty("maxRequestRange", "0"));
            jsonObject = new org.json.simple.JSONObject();

            // The extra value is added at the end, not sorted, and may repeat a default such as
            // 24. "%02d" pads 5 to "05" and leaves 120 as "120".
            if (maxPasswordDurSys > 0) {
                passwordDur.add(String.valueOf(maxPasswordDurSys));
                passwordDurDis.add(String.format("%02d", maxPasswordDurSys));
            }

            if (maxRequestRangeSys > 0) {
                datePickerDur.add(String.valueOf(maxRequestRangeSys));
                datePickerDurDis.add(String.format("%02d", maxRequestRangeSys));
            }

        } catch (Exception exception) {
            jsonObject = new org.json.simple.JSONObject();
        }
        jsonObject.put("datePickerDur", datePickerDur.toArray(new String[0]));
        jsonObject.put("datePickerDurDis", datePickerDurDis.toArray(new String[0]));
        jsonObject.put("passwordDur", passwordDur.toArray(new String[0]));
        jsonObject.put("passwordDurDis", passwordDurDis.toArray(new String[0]));
        jsonObject.put("numAdmin", numAdmin.toArray(new String[0]));
        jsonObject.put("numAdmintodisplay", numAdmintodisplay.toArray(new String[0]));

        return jsonObject;
    }

    /**
     * To get the generalsetting status of ALLOW_GRACE_TIME_GLOBALLY
     */
    public static boolean isGraceTimeEnabledGlobally() throws Exception {
        boolean allowGraceTimeGlobally = PMPUtils.isSettingEnabled("ALLOW_GRACE_TIME_GLOBALLY");
        return allowGraceTimeGlobally;
    }

    /**
     * To set the generalsetting status of ALLOW_GRACE_TIME_GLOBALLY
     */
    public static void setGraceTimeEnabledGlobally(boolean isEnable) throws Exception {
        // The setting is written only when the stored state differs from the requested one.
        if (isGraceTimeEnabledGlobally() != isEnable) {
            generalSetting("ALLOW_GRACE_TIME_GLOBALLY", (isEnable) ? "true" : "false");
        }
        return;
    }

    public static void setPasswordAdminApprovalCount(String value) throws Exception {
        
        // This follows the same rules as setPasswordDur: digits only, unchanged values skipped,
        // and a per-org key in MSP mode.
        if (value != null && !"".equals(value.trim()) && ClientUtil.validateInput("[0-9]+", value)) {
            String setTime = "" + (getPasswordAdminApprovalCount());
            if (setTime.equals(value)) {
                return;
            } else {
                String settingType = "APPROVAL_ADMIN_COUNT";
                if (MSPUtil.isMSPEnabled) {
                    Long orgId = null;
                    orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                    if (orgId != 1L) {
                        settingType = settingType + "_" + orgId;
                    }
                }
                String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                String loginUser = PasstrixliteUtil.getLoginName();
                UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
                Column column = new Column("Ptrx_Configuration", "CONFKEY");
                Criteria crit = new Criteria(column, settingType, 0);
                query.setCriteria(crit);
                query.setUpdateColumn("CONFVALUE", value);
                PersistenceHandler.persistence.update(query);
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress,
                        AuditConstants.generalsettingchanged,
                        I18NUtil.getMsg("java.PMPUtils.MaximumAdminApprovalCount", new String[] { value }));
            }

        }
    }
    /**
     * Reads the value stored under the CONFKEY "APPROVAL_ADMIN_COUNT" in the configuration
     * table. When MSP is enabled and the organization in the current thread is not the
     * default one (id 1), the key carries the organization id as suffix.
     * @return the approval admin count stored in the DB
     * @throws Exception if the configuration cannot be read
     */
    public static String getPasswordAdminApprovalCount() throws Exception {
        String approvalAdminCount = null;
        String settingType = "APPROVAL_ADMIN_COUNT";
        if(MSPUtil.isMSPEnabled){
            Long orgId = null;
            orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            // Organization 1 uses the bare key, and every other organization reads its own
            // suffixed key, for example "APPROVAL_ADMIN_COUNT_5" for organization 5.
            if ( orgId != 1) {
                settingType += "_" + orgId;
            }
        }
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, settingType, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        approvalAdminCount = (String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return approvalAdminCount;
    }

    public static int getDefaultPasswordRequestOption() {
        // LATER stays the result when the setting is missing or not a number. A parsed value is
        // passed through getValidOption before it is returned.
        int defaultOption = AccessControlUtils.PasswordAccessOption.LATER.option;
        try {
            defaultOption = Integer.parseInt(getGeneralsettingOption("DEFAULT_PASSWORD_ACCESS_OPTION"));
            defaultOption = AccessControlUtils.PasswordAccessOption.getValidOption(defaultOption);
        } catch (Exception exception) {
            log.log(Level.INFO, "Exception while getting default option for password access option");
        }
        return defaultOption;
    }

    public static void setDefaultPasswordRequestOption(int option) throws Exception {
        // The option is normalized first, so the comparison with the stored option and the value
        // written both use the same form.
        option = AccessControlUtils.PasswordAccessOption.getValidOption(option);

        if (getDefaultPasswordRequestOption() == option) {
            return;
        }
        generalSetting("DEFAULT_PASSWORD_ACCESS_OPTION", String.valueOf(option));
    }

    public static boolean getPassRequestAccessTimeExtendOption() {
        boolean isExtend = false;
        try {
            // parseBoolean gives false for null or for anything but "true" in any case, so a
            // missing setting reads as false.
            isExtend = Boolean.parseBoolean(getGeneralsettingOption("EXTEND_PASSWORD_ACCESS_TIME"));
        } catch (Exception exception) {
            log.log(Level.INFO, "Exception while getting Extend Access time for password access option");
        }
        return isExtend;
    }

    public static void setPassRequestAccessTimeExtendOption(boolean isExtend) throws Exception {
        if (getPassRequestAccessTimeExtendOption() == isExtend) {
            return;
        }
        generalSetting("EXTEND_PASSWORD_ACCESS_TIME", String.valueOf(isExtend));
    }

    public static boolean isNowRequestOptionDisabled() {
        try {
            return Boolean.parseBoolean(getGeneralsettingOption("IS_NOW_REQUEST_ACCESS_DISABLED"));
        } catch (Exception e) {
            log.log(Level.INFO, "Exception while getting isNowRequestOptionDisabled value", e);
        }
        return false;
    }

    public static void enableOrDisableNowOption(boolean isEnable) throws Exception {
        // The argument is stored as the disabled flag itself, so passing true marks the Now option
        // disabled. Nothing is written when the stored flag already equals the argument.
        if (isNowRequestOptionDisabled() == isEnable) {
            return;
        }
        generalSetting("IS_NOW_REQUEST_ACCESS_DISABLED", Boolean.toString(isEnable));
    }

    public static boolean showCurrentPasswordHolderInfo() {
        try {
            return Boolean.parseBoolean(getGeneralsettingOption("DISPLAY_CURRENT_PASSWORD_HOLDER"));
        } catch (Exception e) {
            log.log(Level.INFO, "Exception while getting showCurrentPasswordHolderInfo value", e);
        }
        return false;
    }

    public static void setShowCurrentPasswordHolderInfo(boolean isEnable) throws Exception {
        if (showCurrentPasswordHolderInfo() == isEnable) {
            return;
        }
        generalSetting("DISPLAY_CURRENT_PASSWORD_HOLDER", Boolean.toString(isEnable));
    }
    
    /**
     * Returns one password id per matching account row, in row order. Rows without PASSWDID are
     * skipped, and failures give a partial or empty list.
     */
    public static ArrayList<Long> getPasswordIds(ArrayList<Long> accountIds){
        ArrayList<Long> passwordIdList = new ArrayList<Long>();
        try{
            Criteria criteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"),accountIds.toArray(), 8);
            DataObject obj = PersistenceHandler.getObjects("Ptrx_Account", criteria);
            if (obj.containsTable("Ptrx_Account")) {
                Iterator<Row> iterator = obj.getRows("Ptrx_Account");
                while(iterator.hasNext()){
                    Row row = iterator.next();
                    Long passwordId =  (Long)row.get("PASSWDID");
                    if(passwordId != null){
                        passwordIdList.add(passwordId);
                    }
                }
            }
        }catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return passwordIdList;
    }
    
    public static boolean isCustomLoginAllowedForUser(Long userId){
        // An empty or unset allowlist denies custom-credential login to everyone.
        if(customAccLoginAllowedGroupIds.length == 0){
            return false;
        }
        // A lone 0 in the allowlist lets every user through. The null check keeps the unboxing
        // comparison from throwing on a null slot.
        if(customAccLoginAllowedGroupIds.length == 1 && customAccLoginAllowedGroupIds[0] != null && customAccLoginAllowedGroupIds[0] == 0L){
            return true;
        }
        List<Long> userGrpIds = PMPUtils.getUserGroupId(userId);
        return Arrays.stream(customAccLoginAllowedGroupIds).anyMatch(userGrpIds::contains);
    }
    
    private static Long[] getCustomAccLoginAllowedGroupIds(){
        String allowCustomLoginToGrpIds = PasstrixliteUtil.getSystemProperty("auto_logon.custom_credentials.user_group_ids_allowlist", "");

        if(!MSPUtil.isValid(allowCustomLoginToGrpIds.trim())){
            return new Long[]{};
        }

        if("0".equals(allowCustomLoginToGrpIds.trim())){
            return new Long[]{0L};
        }

        String[] groupIds = allowCustomLoginToGrpIds.split(",");
        Long[] allowedGrpIds = new Long[groupIds.length];

        for(int i=0; i<groupIds.length; i++){
            String groupId = groupIds[i].trim();

            if("0".equals(groupId.replace(" ", ""))){
                continue;
            }

            try{
                allowedGrpIds[i] = Long.parseLong(groupId);
            } catch(Exception e){
                // ids that are not numbers are skipped
            }
        }

        // Unlike getValidLongIds, a skipped entry keeps its slot as null. Example: "3, 0, x, 7"
        // gives [3, null, null, 7]. A "0" among other ids is dropped and does not grant every
        // group.
        return allowedGrpIds;
    }
    
    public static Long[] getValidLongIds(String systemPropertyKey){
        String longIds = PasstrixliteUtil.getSystemProperty(systemPropertyKey, "");

        if(!MSPUtil.isValid(longIds.trim())){
            return new Long[]{};
        }

        if("0".equals(longIds.trim())){
            return new Long[]{0L};
        }

        String[] longIdArray = longIds.split(",");
        Long[] validIds = new Long[longIdArray.length];
        int index = 0;

        for(int i=0; i<longIdArray.length; i++){
            String longId = longIdArray[i].trim();

            // A "0" entry is dropped here, even though a lone "0" above yields a single zero id.
            if("0".equals(longId.replace(" ", ""))){
                continue;
            }

            try{
                validIds[index] = Long.parseLong(longId);
                index++;
            } catch(Exception e){
                // ids that are not numbers are skipped
            }
        }

        // The array is sized by the number of comma pieces, not by the ids kept, so accepted ids
        // are packed at the front and the remaining slots stay null. Example: "5,0,abc,9" gives
        // [5, 9, null, null], so readers must stop at the first null.
        return validIds;
    }
    
    public static List<Object> getWinLocAccLoginRestrictedRoleList() {
        String restrictWinLocAccLoginRoles = PMPUtils.getConfiguration("RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES");
        // The stored value must be JSON array text, otherwise the JSONArray constructor throws.
        // Elements come back as whatever types JSON parsing produced, so callers convert them to
        // Long ids.
        JSONArray winLocAccRestrictedRoleList = new JSONArray(restrictWinLocAccLoginRoles);
        return winLocAccRestrictedRoleList.toList();
    }
    public static String computeAuditReasonForRoleChange(List<Long> oldSelectedRolesList, List<Long> currentSelectedRolesList, boolean isFromReplication) {
        // An empty new selection yields no reason here even if roles were dropped.
        // getRestrictWinLocAccLoginRolesAuditMsg reports that case as the restriction being
        // disabled before it calls this method.
        if (currentSelectedRolesList == null || currentSelectedRolesList.isEmpty()) {
            return "";
        }

        String addedRoleNames = "";
        String removedRoleNames = "";
        
        // Combine all role IDs (new and old) for fetching names
        List<Long> allRoleIds = new ArrayList<>(currentSelectedRolesList);
        if (oldSelectedRolesList != null) {
            for (Long roleId : oldSelectedRolesList) {
                if (!allRoleIds.contains(roleId)) {
                    allRoleIds.add(roleId);
                }
            }
        }
        
        List<Map<Long, String>> roleList = null;
        try {
            roleList = RoleUtil.getUserRoleNames(allRoleIds.toArray(new Long[0]), false);
        } catch (Exception exception) {
            log.log(Level.SEVERE, "Exception while fetching role names for audit reason computation", exception);
            // Continue with empty role names if fetching fails
        }

        // Example: old [1, 2] and current [2, 3] give role 3 as added and role 1 as removed, while
        // role 2 is in both and is not mentioned. Names are joined with ", " in lookup order. Ids
        // the lookup returns no name for are left out, and if the lookup fails the result is "".
        if (roleList != null) {
            for (Map<Long, String> roleMap : roleList) {
                for (Long key : roleMap.keySet()) {
                    boolean wasSelected = oldSelectedRolesList != null && oldSelectedRolesList.contains(key);
                    boolean isSelected = currentSelectedRolesList.contains(key);
                    
                    if (!wasSelected && isSelected) {
                        // Added new role
                        addedRoleNames = MSPUtil.isValid(addedRoleNames) ? addedRoleNames + ", " + roleMap.get(key) : roleMap.get(key);
                    } else if (wasSelected && !isSelected) {
                        // Removed role
                        removedRoleNames = MSPUtil.isValid(removedRoleNames) ? removedRoleNames + ", " + roleMap.get(key) : roleMap.get(key);
                    }
                }
            }
        }
        
        // Build the audit message based on what happened
        if (MSPUtil.isValid(addedRoleNames) && MSPUtil.isValid(removedRoleNames)) {
            // Both added and removed
            return isFromReplication ? 
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_updated.reason.audit_on_repl", new String[]{addedRoleNames, removedRoleNames}) :
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_updated.reason.audit", new String[]{addedRoleNames, removedRoleNames});
        } else if (MSPUtil.isValid(addedRoleNames)) {
            // Only added
            return isFromReplication ? 
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_added.reason.audit_on_repl", new String[]{addedRoleNames}) :
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_added.reason.audit", new String[]{addedRoleNames});
        } else if (MSPUtil.isValid(removedRoleNames)) {
            // Only removed
            return isFromReplication ? 
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_removed.reason.audit_on_repl", new String[]{removedRoleNames}) :
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_removed.reason.audit", new String[]{removedRoleNames});
        }
        
        return "";
    }

    private static String getRestrictWinLocAccLoginRolesAuditMsg(String status, List<Long> oldSelectedRolesList, boolean isFromReplication) {
        JSONArray jsonArray = new JSONArray(status);
        // An emptied selection is reported as the restriction being disabled, whatever the
        // previous roles were.
        if (jsonArray.length() == 0) {
            return isFromReplication
                    ? I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_disabled.reason.audit_on_repl")
                    : I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_disabled.reason.audit");
        } 

        // The JSON elements are converted to Long role ids first, because contains() on the role
        // lists compares by type as well as value.
        List<Long> recentList = SettingsReplicationUtils.toLongRoleIdList(jsonArray.toList());        
        return computeAuditReasonForRoleChange(oldSelectedRolesList, recentList, isFromReplication);
    }
    
    /**
     * Checks whether the user may launch a Windows session with a local account of the
     * given resource, based on the roles restricted from such logins.
     *
     * @param userId the user launching the session
     * @param resourceId the resource holding the local account
     *
     * @return true if the session is allowed
     */
    public static boolean allowWinLocalAccSession(Long userId, Long resourceId) {
        // Super admins skip the role check unless the system property holds anything other than
        // "false", and resource owners are always allowed. A failure in either check falls through
        // to the role rules instead of denying.
        try {
            if (ResourceUtils.isSuperAdmin(userId) && "false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("super_admin.apply_restrict_loc_acc_login_windows_setting", "false"))) {
                return true;
            }
            boolean isOwner = ResourceUtils.isResourceOwner(new Long(resourceId), userId);
            if (isOwner) {
                return true;
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }

        List<Long> selectedRoles = SettingsReplicationUtils.toLongRoleIdList(PMPUtils.getWinLocAccLoginRestrictedRoleList());
        // With no restricted roles, every user may open the session.
        if (selectedRoles.isEmpty()) {
            return true;
        }
        // An MSP user working outside the MSP organization is judged only by the org-admin
        // setting. The session is allowed when that setting is off, and denied when it is on or
        // cannot be read.
        if (MSPUtil.isMSPEnabled && OrganizationUtil.getInstance().isMSPUser(userId) && !MSPUtil.isMSPOrgInThread()) {
            try {
                boolean isOrgUpdated = !isSettingEnabled("RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES_TO_ORG_ADMIN");
                return isOrgUpdated;
            } catch (Exception exception) {
                log.log(Level.SEVERE, exception.getMessage(), exception);
            }
            return false;
        }
        try {
            // Only the first Ptrx role mapped from the user's AAA role is checked, and any failure
            // in that lookup denies the session.
            return selectedRoles.contains(RoleUtil.getPtrxRoleIdForAAARoleId(PMPRoleUtil.getAAARoleIdForUser(userId)).get(0)) ? false : true;
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return false;
    }
    
    /**
     * The source decides precedence: ownership beats a direct share, which beats a share through a
     * user group, even when a later source carries a higher entry in SHARE_ACCESS_PRIORITY. Groups
     * the user reaches by none of the three are absent from the map.
     */
    public static Map<Long, String> getResourceGroupAccessType(Set<Long> groupIds, long userId){
        Set<Long> groupIdList = new HashSet<>(groupIds);
        Map<Long, String> groupAccessType = new HashMap<>();
        
        //owned
        groupAccessType.putAll(PMPUtils.getOwnedGroupIdsById(groupIds, userId));
        groupIdList.removeAll(groupAccessType.keySet());
        //directly shared
        groupAccessType.putAll(PMPUtils.getUserSharedGroupIdsById(groupIdList, userId));
        //group shared
        groupIdList.addAll(groupIds);
        groupIdList.removeAll(groupAccessType.keySet());
        groupAccessType.putAll(getUserGroupSharedGroupIdsById(groupIdList, userId));
        
        return groupAccessType;
    }
    
    public static Map<Long, String> getOwnedGroupIdsById(Set<Long> groupIds, long userId){
        Map<Long, String> ownedGroupIds = new HashMap<>();
        // An empty id set returns at once without querying.
        if(groupIds.isEmpty()){
            return ownedGroupIds;
        }
        
        try{
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupIds.toArray(new Long[]{}), 8)
                    .and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0));
            DataObject obj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
            if (obj.containsTable("Ptrx_ResourceGroup")) { //No I18N
                Iterator<Row> iterator = obj.getRows("Ptrx_ResourceGroup");
                while(iterator.hasNext()){
                    Row row = iterator.next();
                    // Owned groups take the entry at index 2 of SHARE_ACCESS_PRIORITY, so
                    // reordering that list changes the access reported for owners.
                    ownedGroupIds.put(row.getLong("GROUPID"),  ResourceGroupConstants.SHARE_ACCESS_PRIORITY.get(2));
                }
            }
        } catch(Exception exception){
            // Failures are logged at FINEST and give a partial or empty map, which the caller
            // cannot tell apart from having no owned groups.
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        
        return ownedGroupIds;
    }
    
    public static Map<Long, String> getUserSharedGroupIdsById(Set<Long> groupIds, long userId){
        Map<Long, String> sharedGroups = new HashMap<>();
        if(groupIds.isEmpty()){
            return sharedGroups;
        }
        
        try{
            SelectQuery resUserShare = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup")); //No I18N
            
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "*")); //No I18N
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "*")); //No I18N
            
            Criteria resUserShareCrit = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"),
                            Column.getColumn("Ptrx_ResGrpUser", "GROUPID"),
                            0).and(
                            new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds.toArray(new Long[]{}), 8).and(
                            new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0)));
            Join join = new Join(Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), resUserShareCrit, 2);
            resUserShare.addJoin(join);
            
            DataObject dataObject = PersistenceHandler.persistence.get(resUserShare);
            
            if(dataObject.containsTable("Ptrx_ResGrpUser")){
                Iterator<Row> iterator = dataObject.getRows("Ptrx_ResGrpUser");
                while(iterator.hasNext()){
                    Row row = iterator.next();
                    Long groupId = row.getLong("GROUPID");
                    String newAccessType = row.getString("ACCESSTYPE");
                    if(sharedGroups.containsKey(groupId)){
                        String existingAccessType = sharedGroups.get(groupId);
                        
                        // One group can have several share rows, and the access type with the
                        // higher index in SHARE_ACCESS_PRIORITY wins. A type missing from that
                        // list has index -1, so it never replaces a listed type but is kept if it
                        // is seen first.
                        if(ResourceGroupConstants.SHARE_ACCESS_PRIORITY.indexOf(newAccessType) 
                                > ResourceGroupConstants.SHARE_ACCESS_PRIORITY.indexOf(existingAccessType)){
                            sharedGroups.put(groupId, newAccessType);
                        }
                    } else{
                        sharedGroups.put(groupId, newAccessType);
                    }
                }
            }
        } catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        
        return sharedGroups;
    }
    
    /**
     * Finds the access the user gets through membership in user groups that the resource groups
     * are shared with. Only member rows for userId take part in the join.
     */
    public static Map<Long, String> getUserGroupSharedGroupIdsById(Set<Long> groupIds, long userId){
        Map<Long, String> sharedGroups = new HashMap<>();
        if(groupIds.isEmpty()){
            return sharedGroups;
        }
        
        try{
            SelectQuery resUserGroupShare = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup")); //No I18N
            
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "*")); //No I18N
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "*")); //No I18N
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "*")); //No I18N
            
            Criteria resUserGroupShareCrit = new Criteria(
                            Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), //No I18N
                            Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), //No I18N
                            0).and(
                            new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds.toArray(new Long[]{}), 8)); //No I18N
            Join userGroupJoin = new Join(
                            Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), //No I18N
                            Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), //No I18N
                            resUserGroupShareCrit, 
                            2);
            resUserGroupShare.addJoin(userGroupJoin);
            
            Criteria resUserGroupUserCrit = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"),
                            Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"),
                            0)
                            .and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userId, 0));
            Join userGroupUserJoin = new Join(
                            Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), 
                            Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),
                            resUserGroupUserCrit, 2);
            resUserGroupShare.addJoin(userGroupUserJoin);
            
            DataObject dataObject = PersistenceHandler.persistence.get(resUserGroupShare);
            
            if(dataObject.containsTable("Ptrx_ResGrpUserGroup")){
                Iterator<Row> iterator = dataObject.getRows("Ptrx_ResGrpUserGroup");
                while(iterator.hasNext()){
                    Row row = iterator.next();
                    Long groupId = row.getLong("GROUPID");
                    String newAccessType = row.getString("ACCESSTYPE");
                    if(sharedGroups.containsKey(groupId)){
                        String existingAccessType = sharedGroups.get(groupId);
                        
                        // As with direct shares, a user in several user groups sharing the same
                        // resource group gets the highest-ranked access among them.
                        if(ResourceGroupConstants.SHARE_ACCESS_PRIORITY.indexOf(newAccessType) 
                                > ResourceGroupConstants.SHARE_ACCESS_PRIORITY.indexOf(existingAccessType)){
                            sharedGroups.put(groupId, newAccessType);
                        }
                    } else{
                        sharedGroups.put(groupId, newAccessType);
                    }
                }
            }
        } catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        
        return sharedGroups;
    }
    
    /**
     * Returns the subset of the given ids that appear in Ptrx_CriteriaGroup. Unlike the lookups
     * above, failures propagate to the caller.
     */
    public static Set<Long> getCriteriaResGroupByGroupId(Set<Long> groupIds) throws Exception{
        Set<Long> criteriaGroup = new HashSet<>();
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), groupIds.toArray(new Long[]{}), 8); //No I18N
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_CriteriaGroup", criteria); //No I18N
        if(dataObject.containsTable("Ptrx_CriteriaGroup")){
            Iterator<Row> iterator = dataObject.getRows("Ptrx_CriteriaGroup"); //No I18N
            while(iterator.hasNext()){
                Row row = iterator.next();
                criteriaGroup.add(row.getLong("GROUPID")); //No I18N
            }
        }
        return criteriaGroup;
    }
}
