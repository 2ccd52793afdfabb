package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxAuthFinish;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxWebAuth;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.TokenAccessType;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.oauth.DbxOAuthException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.io.IOUtils;

/**
 * Helpers for offline password export: per-user and per-group reset settings, Dropbox OAuth token
 * storage, uploading exported HTML, and the schedules that follow an upload.
 */
public class PMPOfflineUtils 
{
	private static Logger log=Logger.getLogger(PMPOfflineUtils.class.getName());
	/**
	 * Each key and secret pair is chosen by FeatureEditionMapper.isPAM(). The same pair must be
	 * used to authorize, finish and refresh, because Dropbox only accepts a code or refresh token
	 * from the app that issued it.
	 */
	private static String appKey = "YOUR_DROPBOX_APP_KEY";
        private static String appSecret = "YOUR_DROPBOX_APP_SECRET";
	
	private static String pam360AppKey = "YOUR_PAM360_DROPBOX_APP_KEY";
	private static String pam360AppSecret = "YOUR_PAM360_DROPBOX_APP_SECRET";
	
	public static boolean isResetEnabledAfterExport(long userId) throws Exception
	{
		Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), (Object) userId, 0);
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_HTML"), (Object) true, 0));
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_RESET_HTML"), (Object) true, 0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
		// A user-level row with both flags set wins. Group rows are consulted only when no such
		// user row exists, and a single matching group is enough.
		if(dObj.containsTable("Ptrx_OfflineUserSettings"))
		{
			return true;
		}
		else
		{
			ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
	        if (userGroupIds != null)
	        {
	            Long[] ugIds = (Long[])userGroupIds.toArray(new Long[0]);
	            cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
	            cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_HTML"), (Object)true, 0));
	            cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_RESET_HTML"), (Object)true, 0));
	            dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
	            if (dObj.containsTable("Ptrx_OfflineUGSettings")) 
	            {
	                return true;
	            }
	        }

		}
		return false;
	}
	
	public static String getDBAccessToken(long userId) throws Exception
	{
		DataObject dataObj = null;
		Row row = null;
		String al=new String();
		dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", (Object)userId);
		if (dataObj.containsTable("Ptrx_OfflineUsers")) {
			row = dataObj.getFirstRow("Ptrx_OfflineUsers");
			InputStream tokenStream = (InputStream)row.get("DB_ACCESSTOKEN");
			String dbKey = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(tokenStream,4111111L));
			if(dbKey!= null)
			{
				al=dbKey;
			}
		}
		// Returns an empty string, never null, when the user has no stored token. Callers test
		// with isEmpty.
		return al;
	}
	
	public static String getDBRequestAuthURL(HttpServletRequest request, long userId) throws Exception
	{
		try{
			DbxAppInfo appInfo = null;
			DbxRequestConfig requestConfig = null;
			if(FeatureEditionMapper.isPAM()) {
				appInfo = new DbxAppInfo(pam360AppKey, pam360AppSecret);
				requestConfig=new DbxRequestConfig("PAM");
			} else {
				appInfo = new DbxAppInfo(appKey, appSecret);
				requestConfig=new DbxRequestConfig("PMP");
			}
			DbxWebAuth webAuth = new DbxWebAuth(requestConfig, appInfo);
			// No redirect is used, so the user copies the code back by hand for setDBAccessTokens.
			// OFFLINE access asks Dropbox for the refresh token that setDBAccessTokens requires
			// before it stores anything.
			DbxWebAuth.Request webAuthRequest = DbxWebAuth.newRequestBuilder().withNoRedirect().withTokenAccessType(TokenAccessType.OFFLINE).build();
			String url = webAuth.authorize(webAuthRequest);
			return url;	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Any exception yields the literal "FAILURE" instead of a URL, so callers must compare
		// against it.
		return "FAILURE";	
	}
	
	public static void setDBAccessTokens(HttpServletRequest request, String code, long userId) throws Exception
	{
		try{
			String dbAuthStatus = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "DB_AUTH_STATUS");
			if(dbAuthStatus != null)
			{
				// Wait up to 120 seconds for the authorization to be completed
				for (int i = 0; i < 120; i++) 
				{
					// This blocks the calling thread, polling the session once a second for up to
					// 120 seconds. If DB_AUTH_STATUS is null on entry, or never becomes "true" in
					// that time, the method returns without storing anything and without an error.
					Thread.sleep(1000);
					dbAuthStatus = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "DB_AUTH_STATUS");
					if (dbAuthStatus != null && dbAuthStatus.equals("true")) 
					{
						DbxRequestConfig requestConfig = null;
						DbxAppInfo appInfo = null;
						if(FeatureEditionMapper.isPAM()) {
							requestConfig=new DbxRequestConfig("PAM");
							appInfo = new DbxAppInfo(pam360AppKey, pam360AppSecret);
						} else {
							requestConfig=new DbxRequestConfig("PMP");
							appInfo = new DbxAppInfo(appKey, appSecret);
						}
						
						DbxWebAuth auth = new DbxWebAuth(requestConfig,appInfo);
						DbxAuthFinish authFinish = auth.finishFromCode(code);
						String token = authFinish.getAccessToken();		
						String refreshToken = authFinish.getRefreshToken();		
						// Tokens are saved only when both an access token and a refresh token come
						// back. The loop still stops after the first "true", so a missing token
						// ends the wait without a retry.
						if(token != null && refreshToken != null)
						{
							InputStream tokenStream = new ByteArrayInputStream(token.getBytes("UTF-8"));
							InputStream refreshTokenStream = new ByteArrayInputStream(refreshToken.getBytes("UTF-8"));
							Row row = null;
							DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUsers", "USERID", (Object)userId);
							if (!dataObj.containsTable("Ptrx_OfflineUsers")) 
							{
								row = new Row("Ptrx_OfflineUsers");
								row.set("DB_ACCESSTOKEN", tokenStream);
								row.set("USERID", new Long(userId));
								row.set("DB_REFRESHTOKEN", refreshTokenStream);
	           	    					dataObj.addRow(row);
	           		    				PersistenceHandler.persistence.update(dataObj);
							}
							else
							{
								row = dataObj.getFirstRow("Ptrx_OfflineUsers");
								row.set("DB_ACCESSTOKEN", tokenStream);
								row.set("DB_REFRESHTOKEN", refreshTokenStream);
								dataObj.updateRow(row);
	           		    				PersistenceHandler.persistence.update(dataObj);
							}
						}
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			// Every failure, including a rejected code, is only printed here. Callers cannot tell
			// success from failure and must check isDropboxConfigured afterwards.
			e.printStackTrace();
		}
		
	}
	
	public static boolean isDropboxConfigured(long userId)
	{
		DbxRequestConfig requestConfig;
		DbxCredential dbxCredential;
		boolean isSuccess = false;
		try
		{
			String accessTokens = getDBAccessToken(userId);
			String refreshToken = getDBRefreshToken(userId);
			String dbKey="";
			String dbSecret="";
			FullAccount account = null;
			if(accessTokens != null && !accessTokens.isEmpty() && refreshToken != null && !refreshToken.isEmpty())
			{
				dbKey = accessTokens;
				DbxClientV2 client = null;
				requestConfig = null;
				dbxCredential = null;
				if(FeatureEditionMapper.isPAM()) {
					requestConfig=new DbxRequestConfig("PAM");
					dbxCredential = new DbxCredential(dbKey, -1L, refreshToken, pam360AppKey, pam360AppSecret);
				} else {
					requestConfig=new DbxRequestConfig("PMP");
					dbxCredential = new DbxCredential(dbKey, -1L, refreshToken, appKey, appSecret);
				}
				client = new DbxClientV2(requestConfig, dbxCredential);
				Long accessTokenLife = dbxCredential.getExpiresAt();				
				// The credential is built with -1 as its expiry, so this early refresh is skipped.
				// An expired token is handled instead by the InvalidAccessTokenException retry
				// below.
				if(accessTokenLife >= 0 && dbxCredential.aboutToExpire()) {
					refreshDBAccessToken(client, userId);
				}
				try
				{
					account = client.users().getCurrentAccount();
					isSuccess = true;
				} catch(InvalidAccessTokenException iate) {
					log.log(Level.INFO,"Checking if Access Token Expired... "+iate.getMessage());
					try {
						refreshDBAccessToken(client, userId);
						account = client.users().getCurrentAccount();
						isSuccess = true;
					} catch(DbxException dbxe) {
						dbxe.printStackTrace();
					}
				}
				catch(DbxOAuthException dboxe)
				{
					log.log(Level.SEVERE,"Exception in Authorization... "+dboxe.getMessage());
				}
				catch(DbxException dbxe){
					dbxe.printStackTrace();
				}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public static String uploadFileToDB(String passphrase, String userName, long userId, String resIds, String groupId, String ipAddress, String reason) throws Exception
	{
		// This message is returned unchanged even when getOfflineContent gives no content and
		// nothing is uploaded.
		String message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Offline_file_will_be_uploaded");
		try{
			Hashtable hash = getDeleteTimeInterval(userId);
			int hours = 0;
			int days = 0;
			if(hash != null && !hash.isEmpty()) {
			    // These values are unboxed from Object, so they must be stored as Long. Any other
			    // type throws, and the whole upload then reports the generic error.
			    long dys = (long)hash.get("DELETE_DAYS");
			    long hrs = (long)hash.get("DELETE_HOURS");
			    hours = (int)hrs;
			    days = (int)dys;
			}
			String accessTokens = getDBAccessToken(userId);
			String refreshToken = getDBRefreshToken(userId);
			String dbKey="";
			// Unlike isDropboxConfigured, only the access token is checked here, so the refresh
			// token may be empty.
			if(accessTokens != null && !accessTokens.isEmpty())
			{
				dbKey = accessTokens;
				DbxRequestConfig requestConfig;
				DbxCredential dbxCredential;
				requestConfig = null;
				dbxCredential = null;
				if(FeatureEditionMapper.isPAM()) {
					requestConfig=new DbxRequestConfig("PAM");
					dbxCredential = new DbxCredential(dbKey, -1L, refreshToken, pam360AppKey, pam360AppSecret);
				} else {
					requestConfig=new DbxRequestConfig("PMP");
					dbxCredential = new DbxCredential(dbKey, -1L, refreshToken, appKey, appSecret);
				}
				DbxClientV2 client = new DbxClientV2(requestConfig, dbxCredential);				
				if(groupId != null)
				{
					// groupId is a comma-separated list of numeric ids, and each group gets its
					// own file. A non-numeric id throws in new Long and ends the loop through the
					// outer catch, so later groups are not uploaded.
					String[] resGrpIds = groupId.split(",");
					int resGrpIdsSize = resGrpIds.length;
					if(resGrpIdsSize != 0) {
						for(int i=0; i<resGrpIdsSize; i++)
						{
	            		    			String groupName = PMPUtils.getGroupName(new Long (resGrpIds[i]));
	            		    			Hashtable htmlhash = getOfflineContent(passphrase, userName, userId, resIds, resGrpIds[i], ipAddress, reason);
	            		    			if(htmlhash != null && !htmlhash.isEmpty()) {
	            		    				String fileContents =(String) htmlhash.get("HTML_CONTENT");
	            		    				String accIds = (String) htmlhash.get("ACC_IDS");
	            		    				ByteArrayInputStream inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
	            		    				// File names take the form
	            		    				// "/<group>_<date>[_<org>].html", for example
	            		    				// "/Servers_<date>.html". The org part is added only
	            		    				// when MSP is enabled and isMSPOrgInThread() is false.
	            		    				String fileName = null, monDateYr = MSPUtil.getTodaysMonthDateYear();
	            		    				fileName = fileName = "/" + groupName + "_" + monDateYr;
	            		    				if( MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
												String orgId = MSPUtil.getOrgIdFromThreadLocal();
												String orgName = OrganizationUtil.getOrgDisplayName(orgId);
												fileName = fileName + "_" + orgName;
											}
											fileName = fileName + ".html";
	            		    				try
	            		    				{
											FileMetadata metadata = client.files().uploadBuilder(fileName).withMode(WriteMode.OVERWRITE).withAutorename(true).uploadAndFinish(inputStream);
											PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, ipAddress, AuditConstants.offlineFileSynced,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ExportGroupResources.Resource_belonging_to_resource_groups", new String[] { groupName }));
											//Clear the previously stored html content
											storeHTMLFile(userId, "", "-1", "true", 0l);
	            		    				// With both DELETE_DAYS and DELETE_HOURS at 0, no sync
	            		    				// schedule is created and any earlier one is kept.
	            		    				if (!(days == 0 && hours == 0)) {
	            		    					// The schedule name is keyed on group id and user,
	            		    					// so deleting it first leaves at most one sync
	            		    					// schedule per group and user after each upload.
	            		    					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_SYNC_" + resGrpIds[i] + "_" + userId, false, 0);
	            		    					ScheduleUtil util = new ScheduleUtil();
	            		    					ScheduleContext shC = util.constructMessageBoardSchedule(days, ("" + hours));
				                        		shC.setScheduleName("OFFLINE_SYNC_" + resGrpIds[i] + "_" + userId);
				                        		shC.setWorkFlowName("Offline_Sync");
				                        		Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
				                        		util.getOfflineSyncDO(instanceID,new Long(resGrpIds[i]), userId, accIds, "/" + groupName + ".html");
	            		    					}
											}
			                        		catch(FileNotFoundException fne){fne.printStackTrace();}
			                        		catch(IOException ioe){ioe.printStackTrace();}
			                        		catch(DbxException dbxe){dbxe.printStackTrace();} 
	            		    			}
						}
					}
				}
				else {
					// With no group list, the export goes to a single "PMPOffline" file, and -1 is
					// used as the group id in both the schedule name and the sync record.
					Hashtable htmlhash = getOfflineContent(passphrase, userName, userId, resIds, groupId, ipAddress, reason);
            		    			if(htmlhash != null && !htmlhash.isEmpty()) {
            		    				String fileContents = (String) htmlhash.get("HTML_CONTENT");
            		    				String accIds = (String) htmlhash.get("ACC_IDS");
            		    				String fileName = null, monDateYr = MSPUtil.getTodaysMonthDateYear();
            		    				fileName = fileName = "/PMPOffline" + "_" + monDateYr;
            		    				if( MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
											String orgId = MSPUtil.getOrgIdFromThreadLocal();
											String orgName = OrganizationUtil.getOrgDisplayName(orgId);
											fileName = fileName + "_" + orgName;
										}
										fileName = fileName + ".html";
            		    				ByteArrayInputStream inputStream = new ByteArrayInputStream(fileContents.getBytes("UTF-8"));
            		    				try
            		    				{
            		    					FileMetadata metadata = client.files().uploadBuilder(fileName).withMode(WriteMode.OVERWRITE).withAutorename(true).uploadAndFinish(inputStream);
            		    					PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, ipAddress, AuditConstants.offlineFileSynced);
											//Clear the previously stored html content
											storeHTMLFile(userId, "", "-1", "true", 0l);
											if (!(days == 0 && hours == 0)) {
	            		    					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("OFFLINE_SYNC_-1_" + userId, false, 0);
	            		    					ScheduleUtil util = new ScheduleUtil();
	            		    					ScheduleContext shC = util.constructMessageBoardSchedule(days, ("" + hours));
				                        		shC.setScheduleName("OFFLINE_SYNC_-1_" + userId);
				                        		shC.setWorkFlowName("Offline_Sync");
				                        		Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
				                        		util.getOfflineSyncDO(instanceID, new Long(-1), userId, accIds, "/PMPOffline.html");
	            		    				}
            		    				}
            		    				catch(FileNotFoundException fne){fne.printStackTrace();}
			                        		catch(IOException ioe){ioe.printStackTrace();}
			                        		catch(DbxException dbxe){dbxe.printStackTrace();} 
            		    			}
                   	
				}
			}
			else
			{
				message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Dropbox_is_not_configured_Configure");
			} 
		}
		catch(Exception e)
		{
			// Any other exception ends the upload, returns the error message and writes a
			// failed-sync audit entry.
			e.printStackTrace();
			message = I18NUserUtil.getMsg("java.utils.PMPOfflineUtils.Error_occurred_while");
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, ipAddress, AuditConstants.offlineFileSyncFailed);
		}
		return message;
	}
	
	public static boolean isInternetAccessible(String urlStr) throws Exception
	{
		try
		{
			URLConnection connection = null;
			URL getDiffUrl = new URL(urlStr);
			int connTimeOut = 10000;
			String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
			// A timeout property is used only if it is all digits; otherwise the default of 10000
			// ms stays. A digit string too large for an int makes parseInt throw, and the check
			// then reports false.
			if (cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout))
			{
				connTimeOut = Integer.parseInt(cTimeout);
			}
			int readTimeOut = 10000;
			String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
			if (rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout))
			{
				readTimeOut = Integer.parseInt(rTimeout);
			}
			connection = ProxyServerUtil.getHTTPSURLConnection(getDiffUrl);
			connection.setConnectTimeout(connTimeOut);
			connection.setReadTimeout(readTimeOut);
			connection.setDoInput(true);
			// Opening the input stream forces the connection. Any exception here, including an
			// HTTP error status, counts as no internet access.
			connection.getInputStream();
		}
		catch(Exception e) 
		{
			log.log(Level.INFO,e.getMessage(),e);
			return false;
		}
		return true;
	}
	
	public static boolean isOfflineAccessEnabled() throws Exception
	{	 
	     try
	     {
	     	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
	        if (dataObj.containsTable("Ptrx_OfflineSettings")) 
	        {
	            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
	            boolean isHtml = (boolean)row.get("IS_HTML");
	            boolean isDropbox = (boolean)row.get("IS_DROPBOX");  
	            // Offline access is on when the first settings row enables either HTML or Dropbox.
	            // A missing table, a null flag or any other exception gives false.
	            if(!(isHtml || isDropbox))
	            {
	            	return false;  
	            }      
	        }
	        else
	        {
	            return false;
	        }        
	    }catch(Exception e)
		{
			log.log(Level.INFO,e.getMessage(),e);
			return false;
		}
		return true;
	}
	
	public static Hashtable getOfflineSyncDetails(Long instanceId) throws Exception
	{
		Hashtable hash = new Hashtable();
		try
		{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSyncDetails", "INSTANCE_ID", (Object)instanceId);
	        if (dataObj.containsTable("Ptrx_OfflineSyncDetails")) 
	        {
	            Row row = dataObj.getFirstRow("Ptrx_OfflineSyncDetails");
	            hash.put("FILENAME",row.get("FILENAME"));
	            hash.put("ACC_IDS",row.get("ACCOUNT_IDS"));
	            hash.put("USER_ID",row.get("USER_ID"));
	            hash.put("GROUP_ID",row.get("GROUP_ID"));         
	        }
	        else
	        {
	            // Returns null both when no sync record exists and on error. Hashtable rejects
	            // null values, so a null column in the row also ends up as null.
	            return null;
	        }        
	    }catch(Exception e)
		{
			log.log(Level.INFO,e.getMessage(),e);
			return null;
		}
		return hash;
	}
}
