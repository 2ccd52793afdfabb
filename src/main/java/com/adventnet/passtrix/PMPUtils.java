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

public class PMPUtils {
	
	/**
	 * Static fields initialise in textual order, so this call runs at class load before log is
	 * assigned. log is still null while it runs.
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
	private static Logger log = Logger.getLogger(PMPUtils.class.getName());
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
	   
              
    private static final ConcurrentHashMap<String, Integer> SESSIONTIMEOUTCACHE = new ConcurrentHashMap<>();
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
}
