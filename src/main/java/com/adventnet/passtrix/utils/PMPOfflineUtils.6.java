package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.box.sdk.BoxAPIConnection;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.io.FileUtils;

public  class PMPOfflineUtils 
{
	private static Logger log = Logger.getLogger(PMPOfflineUtils.class.getName());


    public static String getCurrentScheduleStatus(Long rescgroupId) throws Exception {
        String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
        String schName = "Export_HTML_Group_"+rescgroupId;
        // The status comes from the scheduler only when it reports a next run. If no export row
        // exists for the group, the "no schedule" message is returned.
        if (PasswordRotationUtil.isNextScheduleAvailable(rescgroupId, schName)) {
        	DataObject rotationDO=PersistenceHandler.getObjects("Ptrx_ExportGrpPwdSchedule","GROUPID",rescgroupId);
        	String schType = "Once";
        	if(!rotationDO.containsTable("Ptrx_ExportGrpPwdSchedule")) {
                return message;
            }
            Row row = rotationDO.getFirstRow("Ptrx_ExportGrpPwdSchedule");
            schType = (String)row.get("SCHEDULETYPE");
            message = PasswordRotationUtil.getScheduleStatus(schName,schType);
       		}
        return message;
    }

    public static String getCurrentScheduleStatusOfIntegrity(Long rescgroupId) throws Exception {
        String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
        String schName = "RESGRPINTEGRITYCHECKSCHEDULE_"+rescgroupId;
        // Same flow as the export status, using the integrity-check schedule name and table.
        if (PasswordRotationUtil.isNextScheduleAvailable(rescgroupId, schName)) {
            DataObject rotationDO=PersistenceHandler.getObjects("Ptrx_ResourceGroupIntegrityCheck","GROUPID",rescgroupId);
            String schType = "Once";
            if(!rotationDO.containsTable("Ptrx_ResourceGroupIntegrityCheck")) {
                return message;
            }
            Row row = rotationDO.getFirstRow("Ptrx_ResourceGroupIntegrityCheck");
            schType = (String)row.get("SCHEDULETYPE");
            message = PasswordRotationUtil.getScheduleStatus(schName,schType);
        }
        return message;
    }
    
    public static void backupEncryptedHTMLFiles(Long resgrpIds ) throws Exception {
    	// An empty or null schedule hash skips the backup silently. A null FILE_COUNT fails on
    	// unboxing and ends in the failure audit.
    	Hashtable hash = getExportHTMLScheduleDetails(resgrpIds);
        Long userId = PasswordRotationUtil.getOwnerForGroup(resgrpIds);
        String groupOwner = PMPUtils.getUserName(userId);
        try {
        if(hash != null && !hash.isEmpty()) {	        
        	String passPhrase = (String)hash.get("PASSPHRASE");
        	String destinationDir = (String)hash.get("DESTINATION_DIR");
        	long fileCount = (Long)hash.get("FILE_COUNT");
        	String gId = resgrpIds.toString();
			Date today = Calendar.getInstance().getTime();
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String datenewformat = formatter.format(today);
			String groupName = PMPUtils.getGroupName(resgrpIds);
			// Layout: destinationDir/groupName_groupId_yyyy-MM-dd-HH-mm-ss.html. The seconds-level
			// stamp keeps successive runs apart.
			String fileName = destinationDir + File.separator +groupName +"_"+resgrpIds+"_"+  datenewformat +".html";
			String fileContents = "";
			File file = new File(fileName);
            // Missing parent folders are created only for destinations inside the home directory.
            // Other destinations must already exist to pass the access check.
            if (PMPCodeViolationCheck.isFileInsideHomeDir(destinationDir, file.getPath())) {
                file.getParentFile().mkdirs();
            }
            // A failed check throws here, but the catch below turns it into a failure audit. The
            // caller never sees this exception. Lookups made before the try still propagate.
            if (!PMPCodeViolationCheck.isFileAccessAllowed(destinationDir, file.getPath(), false)) {
                log.log(Level.INFO, "Incorrect path or correct access permission for file absent");
                throw new Exception("Incorrect path or correct access permission for file absent");
            }
			// The file is created empty before any content is generated. If getOfflineContent
			// returns nothing, the empty file stays and counts toward the retention limit in
			// deleteOldFiles.
			FileUtils.writeStringToFile(file, fileContents,"UTF-8");
			Hashtable htmlhash = getOfflineContent( passPhrase, groupOwner, userId, null, gId, "localhost", I18NUserUtil.getMsg("java.PMPOfflineUtils.reason_export_passwords"));
			if(htmlhash != null && !htmlhash.isEmpty()) {
    			fileContents = (String)htmlhash.get("HTML_CONTENT"); 
    			// Store the HTML file in the destination folder
    			FileUtils.writeStringToFile(file, fileContents,"UTF-8");
			}
			// The prefix groupName_groupId matches the names built above, so retention counts only
			// this group's backups. It runs after the new file is written, so the new file is one
			// of the kept files.
			deleteOldFiles(destinationDir, (int)fileCount, groupName +"_"+resgrpIds);
        	}
        }
    	catch(Exception e) {
    	  PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),groupOwner,"localhost",AuditConstants.resourceExportFailed, I18NUtil.getMsg("java.PMPOfflineUtils.failed_reason_export_passwords"));
      	  e.printStackTrace();
        }
    }
    
    
    public static boolean deleteOldFiles(final String backupDir, final int noOfFiles,final String grpName) throws IOException {
    	File directory = new File(backupDir);
    	final String groupName = grpName;
        try{
            // If the directory cannot be listed, listFiles returns null, the sort throws, and the
            // catch logs and returns false. Only names starting with the given prefix are counted
            // or deleted.
            File[] fileArray = directory.listFiles(new FilenameFilter() {
            	
                public boolean accept(File directory, String name) {
                	return name.startsWith(groupName);
                }
            });
            Arrays.sort(fileArray, new Comparator(){
                public int compare(final Object o1, final Object o2) {
                    // Compares by the sign of the long difference rather than casting it to int,
                    // so timestamps far apart cannot wrap and flip the order; the sort is
                    // ascending by last-modified time.
                    final long n = ((File)o1).lastModified() - ((File)o2).lastModified();
                    if (n > 0L) {
                        return 1;
                    }
                    if (n < 0L) {
                        return -1;
                    }
                    return 0;
                }
            });
            final int size = fileArray.length;

            // Oldest files come first; delete all but the newest noOfFiles
            for (int i = 0; noOfFiles < size && i < size - noOfFiles; ++i) {
                if (!fileArray[i].exists()) {
                    continue;
                }
                log.log(Level.FINE, "Deleting a backup file {0}  : Status : {1}", new Object[] { fileArray[i].toString(), fileArray[i].delete() });
            }
            return true;
        }
        catch(Exception e) {
            log.log(Level.FINEST,e.getMessage(),e);
            log.log(Level.SEVERE,"Exception occurred while deleting older backup files - Expception {0}",new Object[]{e});
        }
        return false;
    }

    public static Hashtable getBoxAccountDetails()
    {
		// Returns an empty table only when the lookup throws. A missing row yields empty strings
		// instead.
		Hashtable hash = new Hashtable();
		try
		{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", "APPNAME", "BOXNET");
			if(dataObj.containsTable("Ptrx_IntegrationAppDetails"))
			{
				Row row = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
				// SALT holds the app id and APPTOKEN holds the app secret
				hash.put("APPID",(String)row.get("SALT"));
				hash.put("APPSECRET",(String)row.get("APPTOKEN"));
			}
			else
			{
				hash.put("APPID","");
				hash.put("APPSECRET","");
			}
		}
		catch(Exception e)
		{
			log.log(Level.INFO,e.getMessage(),e);
		}
		return hash;
    }

    public static boolean updateAmazonS3Credentials(String key,String secret,String bucketName, Long userId) throws Exception
	{
		// Credentials are stored only when isAmazonS3Configured accepts them. Otherwise nothing is
		// written and false is returned.
		Boolean isAmazonAuthSuccess = isAmazonS3Configured(key,secret,bucketName);
		if(isAmazonAuthSuccess) {  
				DataObject dataObj = null;
				// One Ptrx_OfflineUsers row per user holds both Amazon and Box columns. Updating
				// sets only the Amazon columns and leaves any stored Box tokens as they are.
				dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", userId);
				if (!dataObj.containsTable("Ptrx_OfflineUsers")) {
					Row row = new Row("Ptrx_OfflineUsers");
					row.set("AMAZON_KEY",key);
					row.set("AMAZON_SECRET",secret);
					row.set("AMAZON_BUCKETNAME",bucketName);
					row.set("USERID",userId);
					dataObj.addRow(row);        
					PersistenceHandler.persistence.update(dataObj);
				}
				else {
					Row row =  dataObj.getFirstRow("Ptrx_OfflineUsers");
					row.set("AMAZON_KEY",key);
					row.set("AMAZON_SECRET",secret);
					row.set("AMAZON_BUCKETNAME",bucketName);
					dataObj.updateRow(row);   
					PersistenceHandler.persistence.update(dataObj);
				}
				return true;
			}
		return false;
	}
    
    public static ArrayList getAmazonAuthCredentials(long userId) throws Exception {
	       ArrayList al = new ArrayList();
	   	   DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID",userId);
	        if(dataObj.containsTable("Ptrx_OfflineUsers")) {
	            Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
	            String key = (String) row.get("AMAZON_KEY");
	            String secret = (String) row.get("AMAZON_SECRET");
	            String bucketName = (String) row.get("AMAZON_BUCKETNAME");
	            // The list is either empty or holds exactly key, secret and bucket name, in that
	            // order. A row missing any of the three gives an empty list.
	            if(key != null  && secret != null && bucketName != null){
	            	al.add(key);
	            	al.add(secret);
	            	al.add(bucketName);
	            }
	        }
	        return al;
	    }
    
    public static boolean updateBoxAccountDetaits(String appId,String appSecretKey,Long userId)
    {
		try
		{
			/*
			 * APPNAME - BOXNET
			 * APPPORT - 0
			 * APPURL - ""
			 * APPTOKEN - APPSECRET
			 * SALT - APPID
			 * USERID
			 */
			DataObject dataObj = null;
			dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", "APPNAME", "BOXNET");
			if(dataObj.containsTable("Ptrx_IntegrationAppDetails"))
			{
				Row row = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
				// The BOXNET row is deleted and the new one added in separate persistence calls. A
				// failure in the add leaves no row and returns false.
				dataObj.deleteRow(row);	         
				PersistenceHandler.update(dataObj);
			}
			DataObject dobj = PersistenceHandler.getNewDO();
			Row actionRow = new Row("Ptrx_IntegrationAppDetails");
			actionRow.set("APPNAME","BOXNET");
			actionRow.set("APPPORT",0);
			actionRow.set("APPURL","");
			actionRow.set("APPTOKEN",appSecretKey);
			actionRow.set("SALT",appId);
			actionRow.set("USERID",userId);
			dobj.addRow(actionRow);
			PersistenceHandler.persistence.add(dobj);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
    }
    
    public static boolean updateBoxNetAuthCode(String code,Long userId) throws Exception
	{
		// getBoxAccountDetails puts empty strings when no BOXNET row exists, so this check only
		// catches a failed lookup. A missing app config reaches the Box SDK with empty
		// credentials.
		Hashtable hash = getBoxAccountDetails();
		if(hash.isEmpty())
		{
			return false;
		}
		String appId = (String)hash.get("APPID");
		String appSecretKey = (String)hash.get("APPSECRET");
		// In the Box SDK, the constructor that takes an authorization code exchanges it for the
		// token pair. A code that is rejected throws out of this method.
		BoxAPIConnection api = new BoxAPIConnection(appId, appSecretKey,code);
		String accessToken = api.getAccessToken();
		String refreshToken = api.getRefreshToken();
		updateBoxNetCredentials(accessToken,refreshToken,userId); 
		return true;
	}
    
    public static void updateBoxNetCredentials(String accessToken,String refreshToken,Long userId) throws Exception
    {
    	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", userId);
		// Creates the user's row on first use. Otherwise only the two Box token columns are
		// changed, so any stored Amazon columns are kept.
		if (!dataObj.containsTable("Ptrx_OfflineUsers")) {
			Row row = new Row("Ptrx_OfflineUsers");
			row.set("BOX_ACCESSTOKEN",accessToken);
			row.set("BOX_REFRESHTOKEN",refreshToken);
			row.set("USERID",userId);
			dataObj.addRow(row);        
			PersistenceHandler.persistence.update(dataObj);
		} 
		else {
			Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
			row.set("BOX_ACCESSTOKEN",accessToken);
			row.set("BOX_REFRESHTOKEN",refreshToken);
			dataObj.updateRow(row);		       
			PersistenceHandler.persistence.update(dataObj);
		}
    }
    
    public static ArrayList getBoxNetAuthCredentials(long userId) throws Exception {
        ArrayList al = new ArrayList();
    	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID",userId);
        if(dataObj.containsTable("Ptrx_OfflineUsers")) {
            Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
            String accessToken = (String) row.get("BOX_ACCESSTOKEN");
            // The list may hold 0, 1 or 2 entries. If only the refresh token is set, it sits at
            // index 0, so callers need both tokens to index reliably.
            if(accessToken != null){
            	al.add(accessToken);
            }
            String refrehToken = (String) row.get("BOX_REFRESHTOKEN");
            if(refrehToken != null){
            	al.add(refrehToken);
            }
        }
        return al;
    }
    
    public static String uploadFileToBoxNet(String passphrase,String userName,long userId,String resIds, String groupId,String ipAddress,String reason) throws Exception {
		String message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Offline_file_will_be_uploaded");
		try {
			Hashtable hash = getDeleteTimeInterval(userId);
			int hours = 0;
			int days = 0;
			if(hash != null && !hash.isEmpty()) {	        
				long dys = (Long)hash.get("DELETE_DAYS");
				long hrs = (Long)hash.get("DELETE_HOURS");
				hours = (int)hrs;
				days = (int)dys;
			}
			Hashtable boxHash = getBoxAccountDetails();
			if(!boxHash.isEmpty()) {
				String appId = (String)boxHash.get("APPID");
				String appSecretKey = (String)boxHash.get("APPSECRET");
				ArrayList accessTokens = getBoxNetAuthCredentials(userId);
				String accessToken = "";
				String refreshToken = "";
				// Both tokens must be present. With fewer than two, nothing is uploaded and the
				// default "will be uploaded" message is still returned.
				if(accessTokens != null && accessTokens.size() > 1) 
				{
					accessToken = accessTokens.get(0).toString();
					refreshToken = accessTokens.get(1).toString();
					// Obtain the current access and refresh tokens and store them
					BoxAPIConnection api = new BoxAPIConnection(appId, appSecretKey,accessToken,refreshToken);
					accessToken = api.getAccessToken();
					refreshToken = api.getRefreshToken();
					updateBoxNetCredentials(accessToken,refreshToken,userId);
					if(groupId != null) {
						// groupId is a comma-separated id list. Each id gets its own file and its
						// own resync schedule.
						String[] resGrpIds = groupId.split(",");
						int resGrpIdsSize = resGrpIds.length;
						if(resGrpIdsSize != 0 )
						{
							for(int i=0;i<resGrpIdsSize;i++)
							{
								// A non-numeric id throws outside the per-group try. The outer
								// catch then stops the loop, and later groups are skipped.
								String groupName=PMPUtils.getGroupName(new Long(resGrpIds[i]));
								Hashtable htmlhash = getOfflineContent( passphrase, userName, userId, resIds, resGrpIds[i], ipAddress, reason);
								if(htmlhash != null && !htmlhash.isEmpty()) {
									String fileContents = (String)htmlhash.get("HTML_CONTENT");
									String accIds = (String)htmlhash.get("ACC_IDS");
									try {					    		  
										String monDateYr = MSPUtil.getTodaysMonthDateYear();
										String fileName="";
										fileName = fileName + groupName +"_"+monDateYr;
										// The organisation name is appended only when MSP is
										// enabled and isMSPOrgInThread returns false.
										if(MSPUtil.isMSPEnabled) {
											if(!MSPUtil.isMSPOrgInThread()) {
												String orgId=MSPUtil.getOrgIdFromThreadLocal();
												String orgName = OrganizationUtil.getOrgDisplayName(orgId);

												fileName=fileName+"_"+orgName;
											}
										}
										fileName = fileName+".html";
										String fileId = "";
                                        if(FeatureEditionMapper.isPAM()) {
                                            fileId = uploadFileToBoxFolder("PAM360", fileName, fileContents, api);
                                        }else{
                                            fileId = uploadFileToBoxFolder("Password Manager Pro", fileName, fileContents, api);
                                        }
										if(fileId != null) {
											PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSynced,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ExportGroupResources.Resource_belonging_to_resource_groups",new String[]{groupName}));
											storeHTMLFile(userId,"","-1","true", 1L);
				
											// With no stored interval, days and hours stay 0 and
											// no resync schedule is created or replaced.
											if (days != 0 || hours != 0)
											{
												// The old schedule with the same name is deleted
												// first, so each group/user pair keeps at most one
												// resync schedule. Example: group 12 and user 5 give
												// "OFFLINE_BOX_SYNC_12_5".
												PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_BOX_SYNC_" + resGrpIds[i] + "_"+ userId, false, 0);
				
												ScheduleUtil util1 = new ScheduleUtil();
												ScheduleContext shC1 = util1.constructMessageBoardSchedule(days, "" + hours);
												shC1.setScheduleName("OFFLINE_BOX_SYNC_" + resGrpIds[i] + "_"+ userId);
												shC1.setWorkFlowName("Offline_Sync");
				
												Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
												util1.getOfflineSyncDO(instanceID, new Long(resGrpIds[i]), userId, accIds, fileId);
											}
										}
									}
									catch(Exception e) {
										e.printStackTrace();
										message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
										PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSyncFailed);
									}
								}
							}
						}
					}
					else {						
						Hashtable htmlhash = getOfflineContent( passphrase, userName, userId, resIds, groupId, ipAddress, reason);
						if(htmlhash != null && !htmlhash.isEmpty()) {
							String fileContents = (String)htmlhash.get("HTML_CONTENT");
							String accIds = (String)htmlhash.get("ACC_IDS");
							try {					    		  
								String monDateYr = MSPUtil.getTodaysMonthDateYear();
								String fileName="";
								fileName = fileName + "PMPOffline" +"_"+monDateYr;
								if(MSPUtil.isMSPEnabled) {
									if(!MSPUtil.isMSPOrgInThread()) {
										String orgId=MSPUtil.getOrgIdFromThreadLocal();
										String orgName = OrganizationUtil.getOrgDisplayName(orgId);
										fileName=fileName+"_"+orgName;
									}
								}
								fileName = fileName+".html";
								String fileId = "";
                                if(FeatureEditionMapper.isPAM()) {
                                    fileId = uploadFileToBoxFolder("PAM360", fileName, fileContents, api);
                                }else{
                                    fileId = uploadFileToBoxFolder("Password Manager Pro", fileName, fileContents, api);
                                }
								PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSynced);
								storeHTMLFile(userId,"","-1","true", 1L);
		
								if (days != 0 || hours != 0)
								{
									// With no group list, -1 stands in for the group id.
									// Concatenation yields names like "OFFLINE_BOX_SYNC_-1_5" for
									// user 5.
									PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_BOX_SYNC_" + -1 + "_"+ userId, false, 0);
		
									ScheduleUtil util1 = new ScheduleUtil();
									ScheduleContext shC1 = util1.constructMessageBoardSchedule(days, "" + hours);
									shC1.setScheduleName("OFFLINE_BOX_SYNC_" + -1 + "_"+ userId);
									shC1.setWorkFlowName("Offline_Sync");
		
									Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
									util1.getOfflineSyncDO(instanceID, new Long(-1), userId, accIds, fileId);
								}
							}
							catch(Exception e) {
								e.printStackTrace();
								message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
								PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSyncFailed);
							}
						}
					}
				}			
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress, AuditConstants.offlineFileSyncFailed);
		}
		return message;
	}

}
