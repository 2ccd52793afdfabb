package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxFile;
import com.box.sdk.BoxFolder;
import com.dropbox.core.DbxException;
import com.dropbox.core.oauth.DbxRefreshResult;
import com.dropbox.core.v2.DbxClientV2;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.io.IOUtils;

public class PMPOfflineUtils 
{
	private static Logger log = Logger.getLogger(PMPOfflineUtils.class.getName());
	
	public static String uploadFileToBoxFolder(String folderName,String fileName, String fileContents, BoxAPIConnection api) throws IOException{
		String fileId = null;
        BoxFolder rootFolder = BoxFolder.getRootFolder(api); 
        String id = null;
        ByteArrayInputStream inputStream = null;
        try
        {
            BoxFolder.Info in = rootFolder.createFolder(folderName); 
            id = in.getID();
        }
        catch(Exception e) {
            // The folder already exists: take its id from the error message
            String message = e.getMessage();
            // An existing folder is found only by matching this text in the error message. For any
            // other failure, id stays null.
            if(message.contains("tem with the same name already exists")) {
                // The 6 skips the six characters of "id":" so the id begins right after them. For
                // a message holding "id":"12345", this line leaves 12345" and the next line cuts
                // at the quote, giving 12345.
                message = message.substring(message.indexOf("\"id\":\"")+6,message.length());
                id = message.substring(0,message.indexOf("\""));
            }
        }
		// From here rootFolder points at the target folder, not the root, so the upload goes into
		// that folder.
		rootFolder = new BoxFolder(api,id); 
		inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
		try{
			BoxFile.Info newFileInfo = rootFolder.uploadFile(inputStream, fileName); 
			fileId = newFileInfo.getID();
		}
		catch(Exception e){
			// The file already exists: delete it and upload it again
			String message =  e.getMessage();
			// An existing file is found the same way. It is deleted by the id from the message and
			// then uploaded again under the same name.
			if(message.contains("tem with the same name already exists")) {
				message = message.substring(message.indexOf("\"id\":\"")+6,message.length());
		        id = message.substring(0,message.indexOf("\""));
		        BoxFile file = new BoxFile(api, id);
		        file.delete();
		        // A fresh stream is needed because the failed upload may already have read the
		        // first one. The finally block closes only the newer stream.
		        inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
		        BoxFile.Info newFileInfo = rootFolder.uploadFile(inputStream, fileName);
		        fileId = newFileInfo.getID();
			}
			// This returns from inside the catch, so finally still closes the stream. If the
			// message does not match, the result is null.
			return fileId;
		}
		finally{
			if(inputStream != null){
				inputStream.close();
			}
		}
		return fileId;
	}
	
	/**
	 * fileName is used as the Box file id. The result is true only when Box details exist, at
	 * least two tokens are stored, and the delete succeeds. Other errors are printed and give
	 * false.
	 */
	public static boolean deleteFileFromBoxFolder(long userId,String fileName) throws Exception{
		Hashtable boxHash = getBoxAccountDetails();
		if(!boxHash.isEmpty()) {
			String appId = (String) boxHash.get("APPID");
			String appSecretKey = (String) boxHash.get("APPSECRET");
			ArrayList accessTokens = getBoxNetAuthCredentials(userId);
			String accessToken = "";
			String refreshToken = "";
			try{
				if(accessTokens!=null && accessTokens.size() > 1){
					accessToken = accessTokens.get(0).toString();
					refreshToken = accessTokens.get(1).toString();
					BoxAPIConnection api = new BoxAPIConnection(appId, appSecretKey, accessToken, refreshToken);
					// The tokens are read back from the connection and stored before the delete,
					// so refreshed values are kept even if the delete fails.
					accessToken = api.getAccessToken();
					refreshToken = api.getRefreshToken();
					updateBoxNetCredentials(accessToken, refreshToken, userId);
					BoxFile file = new BoxFile(api, fileName);
					file.delete();
					return true;
				}
			}
			catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public static boolean deleteFileFromAmazon(long userId,String fileName) throws Exception{
		ArrayList accessTokens = getAmazonAuthCredentials(userId);
		String key="";
		String secret="";
		String bucketName="";
		if(accessTokens!=null && accessTokens.size() > 1)
		{
			// The list is read by position: key, secret, bucket.
			key = accessTokens.get(0).toString();
			secret = accessTokens.get(1).toString();
			bucketName = accessTokens.get(2).toString();
			AWSCredentials credentials = new BasicAWSCredentials(key, secret);
			AmazonS3Client s3client = new AmazonS3Client(credentials);
			try{
				s3client.deleteObject(bucketName, fileName);
				return true;
			}
			catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	public static boolean isAmazonS3Configured(String key,String secret,String bucketName){
		AWSCredentials credentials = new BasicAWSCredentials(key, secret);
		AmazonS3Client s3client = new AmazonS3Client(credentials);
		try{
			// Reading the bucket ACL only checks the configuration. Any exception, bad keys or a
			// missing bucket, gives false.
			s3client.getBucketAcl(bucketName);
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean isBoxConfigured(String accessToken,String refreshToken,String appId,String appSecretKey,Long userId){
		try{
			BoxAPIConnection api = new BoxAPIConnection(appId, appSecretKey, accessToken, refreshToken);
			accessToken = api.getAccessToken();
	    	refreshToken = api.getRefreshToken();
				updateBoxNetCredentials(accessToken, refreshToken, userId);
				return true;
		}
		catch(Exception  e){
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Returns a message for the user. It starts as the success text and becomes the error text if
	 * any upload fails. Later groups are still tried after a per-group failure.
	 */
	public static String uploadFileToAmazon(String passphrase,String userName,long userId,String resIds,String groupId,String ipAddress,String reason) throws Exception
	{
		String message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Offline_file_will_be_uploaded");
		try{
			Hashtable hash = getDeleteTimeInterval(userId);
			int hours =0;
			int days = 0;
			if(hash!=null && !hash.isEmpty())
			{
				long dys = (Long) hash.get("DELETE_DAYS");
				long hrs = (Long) hash.get("DELETE_HOURS");
				hours = (int)hrs;
				days = (int)dys;
			}
			ArrayList accessTokens = getAmazonAuthCredentials(userId);
			String key="";
			String secret="";
			String bucketName="";
			if(accessTokens!=null && accessTokens.size() > 1)
			{
				key = accessTokens.get(0).toString();
				secret = accessTokens.get(1).toString();
				bucketName = accessTokens.get(2).toString();
				AWSCredentials credentials = new BasicAWSCredentials(key, secret);
				AmazonS3Client s3client = new AmazonS3Client(credentials);
				if(groupId != null)
				{
					String[] resGrpIds = groupId.split(",");
					int resGrpIdsSize = resGrpIds.length;
					if(resGrpIdsSize!=0){
							for(int i=0;i<resGrpIdsSize;i++){
							// Each comma-separated id is parsed as a Long. A non-numeric id throws
							// to the outer catch and ends the loop.
							String groupName = PMPUtils.getGroupName(new Long(resGrpIds[i]));
							Hashtable htmlhash = getOfflineContent(passphrase, userName, userId, resIds, resGrpIds[i], ipAddress, reason);
							if(htmlhash!=null && !htmlhash.isEmpty()){
								String fileContents = (String) htmlhash.get("HTML_CONTENT");
								String accIds = (String) htmlhash.get("ACC_IDS");
								try{
									ByteArrayInputStream inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
									ObjectMetadata metaData = new ObjectMetadata();
									// The length is the UTF-8 byte count, not the char count. For
									// example, "é" is 1 char but 2 bytes.
									metaData.setContentLength(fileContents.getBytes("UTF-8").length);
					        		String monDateYr = MSPUtil.getTodaysMonthDateYear();
					        		// The key is group_date, plus _org when the condition below
					        		// holds, plus .html. A second upload on the same day uses the
					        		// same key.
					        		String fileName = groupName + "_" +monDateYr;
					        		if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
					        			String orgId = MSPUtil.getOrgIdFromThreadLocal();
					        			String orgName = OrganizationUtil.getOrgDisplayName(orgId);
					        			fileName = fileName + "_" +orgName;
					        		}
					        		fileName = fileName + ".html";
									s3client.putObject(new PutObjectRequest(bucketName, fileName, inputStream, metaData));
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSynced,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ExportGroupResources.Resource_belonging_to_resource_groups",new String[]{groupName}));
									storeHTMLFile(userId,"","-1","true",2L);
									// A sync is scheduled only when days or hours is non-zero.
									if(days != 0 || hours != 0)
									{
				    		    		// Any old schedule with this name is removed first, so
				    		    		// each group and user keeps one. For group 7 and user 42
				    		    		// the name is OFFLINE_AMAZON_SYNC_7_42.
				    		    		PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_AMAZON_SYNC_"+resGrpIds[i]+"_"+userId ,false,0);
				    		    		ScheduleUtil util1 = new ScheduleUtil();
				    		    		ScheduleContext shC1 =  util1.constructMessageBoardSchedule(days,hours+"");
				    		    		shC1.setScheduleName("OFFLINE_AMAZON_SYNC_"+resGrpIds[i]+"_"+userId);
				    		    		shC1.setWorkFlowName("Offline_Sync");
				    		    		Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
				    		    		// The stored file name is the group name plus .html,
				    		    		// without the date or org suffix used for the S3 key.
				    		    		util1.getOfflineSyncDO(instanceID,new Long(resGrpIds[i]),userId, accIds,groupName+".html");
									}
								}
								catch(Exception e){
									e.printStackTrace();
									message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSyncFailed);
								}
							}
						}
					}
				}
				else{
					Hashtable htmlhash = getOfflineContent(passphrase, userName, userId, resIds, groupId, ipAddress, reason);
					if(htmlhash!=null && !htmlhash.isEmpty()){
						String fileContents = (String) htmlhash.get("HTML_CONTENT");
						String accIds = (String) htmlhash.get("ACC_IDS");
						try{
							ByteArrayInputStream inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
							ObjectMetadata metaData = new ObjectMetadata();
							metaData.setContentLength(fileContents.getBytes("UTF-8").length);
			        		String monDateYr = MSPUtil.getTodaysMonthDateYear();
			        		String fileName = "PMPOffline_" +monDateYr;
			        		if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
			        			String orgId = MSPUtil.getOrgIdFromThreadLocal();
			        			String orgName = OrganizationUtil.getOrgDisplayName(orgId);
			        			fileName = fileName + "_" +orgName;
			        		}
			        		fileName = fileName + ".html";
							s3client.putObject(new PutObjectRequest(bucketName, fileName, inputStream, metaData));
							PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSynced);
							storeHTMLFile(userId,"","-1","true",2L);
							if(days != 0 || hours != 0)
							{
		    		    		// The path with no group uses -1 in place of a group id, for
		    		    		// example OFFLINE_AMAZON_SYNC_-1_42.
		    		    		PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_AMAZON_SYNC_-1_"+userId,false,0);
		    		    		ScheduleUtil util1 = new ScheduleUtil();
		    		    		ScheduleContext shC1 =  util1.constructMessageBoardSchedule(days,hours+"");
		    		    		shC1.setScheduleName("OFFLINE_AMAZON_SYNC_-1_"+userId);
		    		    		shC1.setWorkFlowName("Offline_Sync");
		    		    		Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
		    		    		util1.getOfflineSyncDO(instanceID,new Long(-1),userId, accIds,"PMPOffline"+".html");
							}
						}
						catch(Exception e){
							e.printStackTrace();
							message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
							PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSyncFailed);
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.offlineFileSyncFailed);
		}
		return message;
	}

    //DROPBOX Related Methods
    public static String getDBRefreshToken(long userId) throws Exception
    {
    	log.log(Level.INFO,"In get DB Refresh Token");
        String refreshToken = null;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID",Long.valueOf(userId));
        if(dataObj.containsTable("Ptrx_OfflineUsers"))
        {
            Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
            InputStream refreshTokenStream = (InputStream)row.get("DB_REFRESHTOKEN");
            // The token is read with a byte limit and decoded as text. If the user has no row, the
            // method returns null.
            refreshToken = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(refreshTokenStream, 4111111L));
            log.log(Level.INFO,"refreshToken read");
        }
         
        return refreshToken;
    }
   
    public static void refreshDBAccessToken(DbxClientV2 client, Long userId) throws DbxException
    {
        // Only the new access token is stored. The refresh token stays as it was.
        DbxRefreshResult dbxRefResult=client.refreshAccessToken();
        setNewDBAccessToken(dbxRefResult.getAccessToken(),userId);  
    }

    public static void setNewDBAccessToken(String newAccessToken,Long userId)
    {
        // Only the user's first row is updated. A missing row does nothing, and errors are printed
        // rather than thrown, so the caller cannot tell if the store failed.
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", userId);
            if (dataObj.containsTable("Ptrx_OfflineUsers")) {
                Row row = dataObj.getFirstRow("Ptrx_OfflineUsers");
                InputStream tokenStream = new ByteArrayInputStream(newAccessToken.getBytes("UTF-8"));
                row.set("DB_ACCESSTOKEN", tokenStream);
                dataObj.updateRow(row);
                PersistenceHandler.persistence.update(dataObj);
            }
        }
        catch (Exception excep)
        {
            excep.printStackTrace();
        }
    }
}
