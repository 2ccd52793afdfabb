/*
 * Keeps SFTP sessions open across web requests and performs file operations on them through a
 * string key. getRemoteDirectory connects over SSH2, wraps the client in an SftpClient and stores
 * it under a key of the form "<resourceId>_PMP_<millis>" in three static maps: the SFTP client
 * with its owning user id, the raw SSH client, and the account name. Later calls look the session
 * up by that key to navigate, upload, download, zip, transfer between two sessions or delete, and
 * most first check that the caller's user id matches the stored owner. Local copies pass through a
 * temp folder under the server directory, and audits recover the resource id by parsing the key
 * prefix. disconnectSFTP closes the session and clears all three maps.
 */
package com.adventnet.passtrix.virtualterminal;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AutologonUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MSPWebClientUtil;
import com.adventnet.passtrix.pki.action.ImportSSHKey;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.maverick.sftp.SftpFile;
import com.maverick.ssh.SshClient;
import com.maverick.ssh1.Ssh1Client;
import com.maverick.ssh2.Ssh2Client;
import com.sshtools.sftp.SftpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class UploadSCP {
    /**
     * Log records go out under ImportSSHKey's logger name, not this class's.
     */
    private static Logger log = Logger.getLogger(ImportSSHKey.class.getName());
	/**
	 * Maps the session key to a pair of the owning user id and the SFTP client.
	 * isSFTPSessionAccessible compares the pair's key with the caller's user id, so this entry is
	 * both the session handle and its owner record.
	 */
	private static HashMap<String,AbstractMap.SimpleEntry<Long,SftpClient>> sshObj = new SyncHashMap<String,AbstractMap.SimpleEntry<Long,SftpClient>>();
	/**
	 * Holds the underlying SSH connection for each key so that disconnectSFTP can close the
	 * transport after quitting the SFTP channel.
	 */
	private static HashMap<String,SshClient> sshClientObj = new SyncHashMap<>();
	/**
	 * Account name for each key. Whether a key has an entry here decides whether
	 * addSFTPStatusAudit writes anything at all.
	 */
	private static HashMap<String,String> accNameMap = new SyncHashMap<>();
	/**
	 * Only these four operations take the map's monitor, and they are the only ones called in this
	 * class. A containsKey followed by get is still two separate locked calls, not one atomic
	 * step.
	 */
	private static class SyncHashMap<K,V> extends HashMap<K,V> {
		@Override public synchronized V get(Object k) { return super.get(k); }
		@Override public synchronized V put(K k, V v) { return super.put(k, v); }
		@Override public synchronized V remove(Object k) { return super.remove(k); }
		@Override public synchronized boolean containsKey(Object k) { return super.containsKey(k); }
	}
    /**
     * Reads the session key from the "sshObj" request parameter and checks that the caller owns
     * it. Then, for each multipart item whose field is "UPLOAD", it stages the file in the temp
     * folder, puts it into the session's current remote folder, audits the upload and deletes the
     * staged copy. The result carries IS_SUCCESS and MESSAGE.
     */
    public static JSONObject uploadLocalFiles(HttpServletRequest request) throws Exception{
		JSONObject response = new JSONObject();
		String key = request.getParameter("sshObj");
		String userName="N/A";
		String ipAddress="";
		// Declared outside the try so that the catch block's failure audit can name the file and
		// remote folder in progress. Both are still empty if the failure happened before the first
		// file.
		String fileName=""; //No Lignt
		String folderName=""; //No Lignt
		try{
			userName = PasstrixliteUtil.getUserName(request);
			ipAddress = ClientUtil.getRemoteHost(request);
			Long userId = PersistenceHandler.getUserId(request);
			
			// The ownership check runs before anything is written to the temp folder or sent to
			// the remote side.
			if(!isSFTPSessionAccessible(key, userId, userName, ipAddress)){
				log.log(Level.SEVERE, "Users don't have permission to access this SFTP session");
				response.put("IS_SUCCESS", false);
				response.put("MESSAGE", I18NUtil.getMsg("java.sftp_error_message.unauthorised_access_to_sftp_session_upload")); //No Lignt
				return response;
			}
			String filePath = PasstrixliteUtil.getSystemProperty("server.dir")+ File.separator +  "file_copy_temp_dir";
			
			// If there is no multipart attribute, the loop never runs and the method returns an
			// empty JSON object with no IS_SUCCESS key.
			if (request.getAttribute("MULTIPART_FORM_REQUEST") != null)  {
				ArrayList<UploadedFileItem> filesList = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
				if (filesList.size() == 0) {
					response.put("IS_SUCCESS", false);
					response.put("MESSAGE", I18NUtil.getMsg("java.sftp.file.filesize.failed_no_file"));
					return response;
				}
				// Each file overwrites IS_SUCCESS and MESSAGE, so the reply describes the last
				// file handled. An early return on an empty file leaves the files before it
				// already uploaded.
				for(UploadedFileItem uploadedFileItem : filesList){
					String fieldName;
					File f = uploadedFileItem.getUploadedFile();
					fieldName= uploadedFileItem.getFieldName();
					fileName= uploadedFileItem.getFileName();
					// The file name comes from the client, and the isFileAccessAllowed check below
					// is what keeps this joined path inside the temp folder.
					String finalFilepath = filePath+ File.separator + fileName;

					// A missing or zero-byte item stops the whole loop with the zero-byte message,
					// even when other items follow it.
					if (f.exists() && f.length() != 0) {
						// Items under any other field name are skipped without a reply entry.
						if ("UPLOAD".equals(fieldName)) {
                            if (PMPCodeViolationCheck.isFileAccessAllowed(filePath, finalFilepath, false)) {
                                FileChannel sourceChannel = null;
                                FileChannel destChannel = null;
                                try {
                                    sourceChannel = new FileInputStream(f).getChannel();
                                    destChannel = new FileOutputStream(finalFilepath).getChannel();
                                    // Copies the whole upload into the staged path in a single
                                    // transferFrom call, from position 0 for the source channel's
                                    // full size.
                                    destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
                                } finally {
                                    sourceChannel.close();
                                    destChannel.close();
                                }
                                SftpClient sftp = sshObj.get(key).getValue();
                                // The remote folder is read before the put so that a failing put
                                // still leaves folderName set for the failure audit.
                                folderName = sftp.pwd();
                                sftp.put(finalFilepath);
                                response.put("IS_SUCCESS", true);
                                response.put("MESSAGE", I18NUtil.getMsg("amp.sftp.upload.file.success")); //No Lignt
                                addSFTPStatusAudit(key, AuditConstants.uploadSFTP,I18NUtil.getMsg("java.audit.reason.sftp_upload.success",new String[] {fileName,sftp.pwd(),"SFTP"}), userName, ipAddress); //Nolignt //No I18N
                                File tempFile = new File(finalFilepath);
                                // The staged copy is removed only on this success path. If an
                                // exception is thrown after the copy, the file stays in the temp
                                // folder.
                                tempFile.delete();
                            } else {
                                // A rejected path gets a forbidden-access audit, and the thrown
                                // exception then leads the catch block to also write the generic
                                // SFTP upload-failure audit.
                                PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file while uploading file " + finalFilepath);
                                throw new Exception("Tried to access unauthorized file while uploading file " + finalFilepath);
                            }
						} 
					} else {
						response.put("IS_SUCCESS", false);
						response.put("MESSAGE", I18NUtil.getMsg("js.sftp.file.filesize.failed_0bytes")); //Nolignt
						return response;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.SEVERE, "Exception in Uploading local files ",e);
			response.put("IS_SUCCESS", false);
			response.put("MESSAGE", I18NUtil.getMsg("amp.sftp.upload.file.failed"));//Nolignt - // I18N added
			// addSFTPStatusAudit catches its own errors, so this audit cannot replace the failure
			// response built above.
			addSFTPStatusAudit(key, AuditConstants.uploadSFTPFailed,I18NUtil.getMsg("java.audit.reason.sftp_upload_fail.generic_msg",new String[] {fileName,folderName,"SFTP"}), userName, ipAddress); //Nolignt //No I18N
			return response;
		} 
		return response;
	}
    
    /**
	 * Printing the contents of the remote folder
	 * @return JSONObject
	 */
	public static JSONObject getRemoteDirectory(Credentials[] credArray, Long targerResId,Long userId, String hostname, String account,JSONObject response){
		// Opens a non-terminal connection using the first credential as the target and registers
		// the SFTP session. Callers must pass a non-empty credArray. On any exception only
		// "reason" is added to the caller's response.
		VTConnector connector = new VTConnector(credArray);
		connector.setIsTerminal(false);
		connector.targetCred = credArray[0];
		SshClient ssh = null;
		// Makes the key unique per connect. For example, resource 7 gets a key of "7_PMP_"
		// followed by this millisecond count.
		long id = System.currentTimeMillis();
		try {
			connector.connectSsh();
			ssh =	connector.getSSHClient();
			// For an SSH1 server the client is disconnected here, and the cast below then throws.
			// The catch block therefore records the exception message under reason.
			if (ssh instanceof Ssh1Client) {
				// This is an SSH1 server. This does not support SFTP
				log.log(Level.SEVERE,"{0} is an SSH1 server!! SFTP is not supported",hostname);
				ssh.disconnect();
			} else {
				log.log(Level.FINEST,"{0} is an SSH2 server",hostname);
			}
			Ssh2Client ssh2 = (Ssh2Client) ssh;
			// Only an authenticated connection is registered. Otherwise the response goes back
			// without IS_SUCCESS or a key.
			if (ssh.isAuthenticated()) {
				SftpClient sftp = new SftpClient(ssh2);
				String key = targerResId+"_PMP_"+id;
				// All three maps are filled before the listing, so the key works for every other
				// method as soon as the client receives it.
				setSshClientObj(key, ssh);
				sshObj.put(key, new AbstractMap.SimpleEntry<Long, SftpClient>(userId,sftp));
				accNameMap.put(key, account);
				// The first listing always uses name order, ascending.
				JSONObject[] nameDir = listFiles(sftp,0,0);
				response.put("nameDirPair", nameDir);
				response.put("defaultDir", sftp.getDefaultDirectory());
				response.put("isConnected", true);
				response.put("sshObj", key);
				response.put("file_transfer_limit", getSFTPFileSizeLimitInMB());
				response.put("IS_SUCCESS", true);
				// Links the current single sign-on session id to this key with type SFTP.
				// disconnectSFTP removes the same link.
				AutologonUtils.addUserAndRemoteSessionMapping(PassTrixFilter.sessionIDSSOFromCookie.get(), key, "SFTP");
			}
			return response;
		} catch (Exception e) {
			log.log(Level.SEVERE, "Exception in getting remote directotry contents ",e);
			response.put("reason", e.getMessage());
		}
		return response;

	}
    /**
	 * Get files and directory
	 * @param colType - column to be sorted
	 * @param sortOrder - sort order
	 * @return JSONObject[] name-value pair of files and directory
	 */
	public static JSONObject[] listFiles(SftpClient sftp, int colType,int sortOrder) {
		// Lists the current remote folder, skipping "." and "..". Directories come first, then
		// files, and each group keeps the sort order chosen by sortFiles. Each entry becomes a
		// JSON object with name, directory flag, times, size (for files only) and a permission
		// flag.
		try {
			ArrayList<JSONObject> fileArray = new ArrayList<JSONObject>();
			SftpFile[] ls = sftp.ls();
			// Starts at 1 and is raised once per file, so index minus one is the number of files
			// added so far. An AtomicInteger is used because the lambda below cannot reassign a
			// local variable.
			AtomicInteger index = new AtomicInteger(1);
			// Sorts ls in place, because Arrays.asList writes through to the array. That is why
			// the return value is not used.
			sortFiles(colType, sortOrder, ls);
			// One formatter per call. forEach on a list runs sequentially on this thread, so it is
			// never shared.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); //No I18N
			Arrays.asList(ls).forEach(sftpFile -> {
                String fileName = sftpFile.getFilename();
				if (!(".".equals(fileName) || "..".equals(fileName))) { //No I18N
					JSONObject nameDirPair = new JSONObject();
					nameDirPair.put("name", fileName);
					try {
						nameDirPair.put("directory", sftpFile.isDirectory());
						nameDirPair.put("modified_time", dateFormat.format(sftpFile.getAttributes().getModifiedDateTime()));
                        if(!sftpFile.isDirectory()){
                            // Size in whole kilobytes, truncated. For example, 1,500 bytes shows
                            // as 1.
                            nameDirPair.put("file_size", convertBytes_To_KB(sftpFile.getAttributes().getSize().longValue()));
                        }
                        // Stats the bare name, so it resolves against the session's current remote
                        // folder.
                        nameDirPair.put("last_accessed_time", dateFormat.format(sftp.statLink(fileName).getAccessedDateTime()));
						if (sftpFile.isDirectory()) {
							try {
                                // A trial listing of the folder. Only whether it throws matters,
                                // and the result is discarded.
                                sftp.ls(fileName, 5);
								nameDirPair.put("permission", true);
							} catch (Exception exception) {
								log.log(Level.SEVERE, "Error while checking ls permission", exception);
								log.log(Level.SEVERE, "Exception in traversal and listing files and directories", exception);
								nameDirPair.put("permission", false);
							}
							// Inserts just ahead of the files already added. Trace for sorted
							// a(file), b(dir), c(file), d(dir): [a], then [b,a], then [b,a,c],
							// then [b,d,a,c].
							fileArray.add(fileArray.size()-(index.get() - 1), nameDirPair);
						} else {
							nameDirPair.put("permission", true);
							// getAndIncrement followed by get makes idDesc one higher than index.
							// The first file gets remoteFile1 and remoteFileDESC2.
							nameDirPair.put("index", "remoteFile"+index.getAndIncrement());  //No I18N
							nameDirPair.put("idDesc", "remoteFileDESC"+index.get());  //No I18N
							fileArray.add(nameDirPair);
						} 
					} catch (Exception exception) {
						log.log(Level.SEVERE, exception.getMessage(), exception);
					}
				}
			});
			return fileArray.toArray(new JSONObject[0]);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Exception in traversal and listing files and directories",e);
			e.printStackTrace();
			// If the folder listing itself fails, the caller receives an empty array rather than
			// null.
			return new JSONObject[0];
		}
	}

	/**
	 * Sort the contents
	 * @param colType - column to be sorted
	 * @param sortOrder - sort order
	 * @param sftpFiles - files and directories
	 * @return SftpFile[] - sorted Files and Directories
	 */
	private static SftpFile[] sortFiles(int colType, int sortOrder, SftpFile[] sftpFiles) {
		// colType picks the field (0 name, 1 modified time, 2 size, 3 accessed time) and sortOrder
		// picks the direction (0 ascending, 1 descending). For example, 2 and 1 give "21", size
		// descending. Any other pair, such as 1 and 10 giving "110", falls back to name ascending.
		switch (String.format("%d%d", colType, sortOrder)) {  //No I18N
			case "00":
				// Comparing lower-cased names makes the order case-insensitive.
				Arrays.asList(sftpFiles).sort(Comparator.comparing(sftpFile -> sftpFile.getFilename().toLowerCase()));
				break;
			case "01":
				Arrays.asList(sftpFiles).sort(Comparator.comparing((SftpFile sftpFile) -> sftpFile.getFilename().toLowerCase()).reversed());
				break;
			case "10":
				Arrays.asList(sftpFiles).sort(Comparator.comparing(sftpFile -> {
					try {
						// If an entry's attributes cannot be read, it sorts as 0 and so comes
						// first when ascending and last when descending.
						return sftpFile.getAttributes().getModifiedTime().longValue();
					} catch (Exception exception) {
						log.log(Level.SEVERE, exception.getMessage(), exception);
						return 0L;
					}
				}));
				break;
			case "11":
				Arrays.asList(sftpFiles).sort(Comparator.comparing((SftpFile sftpFile) -> {
					try {
						return sftpFile.getAttributes().getModifiedTime().longValue();
					} catch (Exception exception) {
						log.log(Level.SEVERE, exception.getMessage(), exception);
						return 0L;
					}
				}).reversed());
				break;
			case "20":
				Arrays.asList(sftpFiles).sort(Comparator.comparing(sftpFile -> {
					try {
						return sftpFile.getAttributes().getSize().longValue();
					} catch (Exception exception) {
						log.log(Level.SEVERE, exception.getMessage(), exception);
						return 0L;
					}
				}));
				break;
			case "21":
				Arrays.asList(sftpFiles).sort(Comparator.comparing((SftpFile sftpFile) -> {
					try {
						return sftpFile.getAttributes().getSize().longValue();
					} catch (Exception exception) {
						log.log(Level.SEVERE, exception.getMessage(), exception);
						return 0L;
					}
				}).reversed());
				break;
			case "30":
				Arrays.asList(sftpFiles).sort(Comparator.comparing(sftpFile -> {
					try {
						return sftpFile.getAttributes().getAccessedTime().longValue();
					} catch (Exception exception) {
						log.log(Level.SEVERE, exception.getMessage(), exception);
						return 0L;
					}
				}));
				break;
			case "31":
				Arrays.asList(sftpFiles).sort(Comparator.comparing((SftpFile sftpFile) -> {
					try {
						return sftpFile.getAttributes().getAccessedTime().longValue();
					} catch (Exception exception) {
						log.log(Level.SEVERE, exception.getMessage(), exception);
						return 0L;
					}
				}).reversed());
				break;
			default:
				Arrays.asList(sftpFiles).sort(Comparator.comparing(sftpFile -> sftpFile.getFilename().toLowerCase()));
				break;
		}
		// This is the same array that came in, now sorted in place.
		return sftpFiles;
	}

	/**
	 * Navigate into the given directory
	 * @param dirName - name of the directory
	 * @return JSONObject name-value pair of files
	 */
	public static JSONObject cdUp(String dirName,String key,Long userId, String userName, String ipAddress) {
		
		// Despite its name, this changes into dirName and lists it in name order. If cd throws,
		// the response comes back empty, with no IS_SUCCESS key.
		JSONObject response = new JSONObject();
		if(!isSFTPSessionAccessible(key, userId, userName, ipAddress)){
			log.log(Level.SEVERE, "Users don't have permission to access this SFTP session");
			response.put("IS_SUCCESS", false);
			response.put("MESSAGE", I18NUtil.getMsg("java.sftp_error_message.unauthorised_access_to_sftp_session_navigation")); //No Lignt
			return response;
		}
		try {
			SftpClient sftp = sshObj.get(key).getValue();
			sftp.cd(dirName);
			JSONObject[] nameDir = listFiles(sftp,0,0);
			response.put("nameDirPair", nameDir);
			response.put("defaultDir", getDirectory(sftp,dirName));
			response.put("isConnected", true);
			response.put("sshObj", key);
			return response;
		}catch (Exception e) {
			e.printStackTrace();
			log.log(Level.SEVERE, "Exception in traversal cdUp",e);
			return response;
		}
	}

	/**
	 * Get current directory absolute path
	 *@param sftp - SftpClient instance
	 *@param dirName - name of the directory
	 * @return String absolute path
	 */
	public static String getDirectory(SftpClient sftp, String dirName){
		// Works out the current folder's absolute path from a listing. It takes the parent path of
		// the last real entry, and for a folder holding only "." and ".." it falls back to the
		// parent of "." joined with dirName. If neither can be resolved it returns "/", and it
		// returns "" if the listing fails.
		try{
			String path="";
			String beforePath="";
			SftpFile[] ls = sftp.ls();
			// Every non-dot entry overwrites path, so the last entry in the listing decides the
			// result.
			for(int i=0;i<ls.length;i++){
				String fileName =ls[i].getFilename();  //No I18N
				if (!(".".equals(fileName) || "..".equals(fileName)) ){ //No I18N
					try{
						SftpFile p = ls[i].getParent();
						path = p.getAbsolutePath();
					}catch (Exception e) {
						log.log(Level.SEVERE, "Exception in getting path",e);
						e.printStackTrace();
						// If a later entry fails after an earlier one succeeded, the earlier path
						// is lost here, and the result then falls back to beforePath or "/".
						path="";
					}
				}
				if(".".equals(fileName)){ //No I18N
					try{
						SftpFile p = ls[i].getParent();
						beforePath = p.getAbsolutePath();
					}catch (Exception e) {
						log.log(Level.SEVERE, "Exception in getting path",e);
						e.printStackTrace();
						beforePath="";
					}
				}
			}
			if("".equals(path) && !"".equals(beforePath)){
				// For example, a beforePath of "/home/u" and a dirName of "logs" give
				// "/home/u/logs". With an empty dirName, as from cdBack, this gives "/home/u/".
				path = beforePath+"/"+dirName;
			}
			if("".equals(path) && "".equals(beforePath)){
				path="/";
			}
			return path;

		}catch (Exception e) {
			log.log(Level.SEVERE, "Exception in listing folder contents",e);
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Navigate one directory back
	 * @param key - SFTP session key
	 * @return JSONObject name-value pair of files
	 */
	public static JSONObject cdBack(String key,Long userId,String userName, String ipAddress) {
		
		// Moves to the parent folder and lists it in name order. An empty dirName is passed to
		// getDirectory, so an empty parent folder resolves to beforePath plus a trailing slash.
		JSONObject response = new JSONObject();
		
		if(!isSFTPSessionAccessible(key, userId, userName, ipAddress)){
			log.log(Level.SEVERE, "Users don't have permission to access this SFTP session");
			response.put("IS_SUCCESS", false);
			response.put("MESSAGE", I18NUtil.getMsg("java.sftp_error_message.unauthorised_access_to_sftp_session_navigation")); //No Lignt
			return response;
		}
		try {
			SftpClient sftp = sshObj.get(key).getValue();
			sftp.cdup();
			JSONObject[] nameDir = listFiles(sftp,0,0);
			response.put("nameDirPair", nameDir);
			response.put("defaultDir", getDirectory(sftp,""));
			response.put("isConnected", true);
			response.put("sshObj", key);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.SEVERE, "Exception in going back a directory",e);
			return response;
		}
	}
	/**
	 * Remove SSH Object from map
	 * @param key String used while removing SSH Object
	 * @return JSONObject name-value pair
	 */
	public static JSONObject removeSSHObj(String key){
		// Only drops the key from the SFTP and account maps. The connection and the SSH client
		// entry stay as they are, and from now on addSFTPStatusAudit writes nothing for this key.
		sshObj.remove(key);
		accNameMap.remove(key);
		JSONObject response = new JSONObject();
		response.put("isConnected", false);
		return response;
	}

	/**
	 * Download files from the remote machine
	 * @param name - file name
	 * @param dir - Current Directory
	 * @param key - SFTP session key
	 * @param isTransfer - whether download/transfer
	 * @return true if the file was downloaded
	 */

  public static boolean downloadFilesRemotely(String name, String dir, String key,String ipAddress,String userName,String srcDir,String srcResName,String destDir,String destResName,boolean isTransfer) {
        // Fetches remote dir/name into the temp folder under the same name and returns whether
        // that worked. When isTransfer is true, no success audit is written here, and a failure is
        // audited with the transfer message built from the source and destination names.
        try {
			SftpClient sftp = sshObj.get(key).getValue();
			String filePath = PasstrixliteUtil.getSystemProperty("server.dir")+ File.separator +  "file_copy_temp_dir";
                        String localFilePath = filePath + File.separator + name;
                        if (!PMPCodeViolationCheck.isFileAccessAllowed(filePath, localFilePath, false)) {
                            PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file while downloading file " + localFilePath);
                            throw new Exception("Tried to access unauthorized file while downloading file " + localFilePath);
                        }
                        // Joins the remote path with "/" whatever the server type.
                        sftp.get(dir+"/"+name, localFilePath);
                        // A key without "_PMP_" makes substring throw, which lands in the catch
                        // block and returns false.
                        Long rId = Long.parseLong(key.substring(0,key.indexOf("_PMP_")));
                        PersistenceHandler.getResourceName(rId);
			if(!isTransfer){
				addSFTPStatusAudit(key, AuditConstants.downloadSFTP,I18NUtil.getMsg("java.audit.reason.sftp_download.success",new String[] {name,dir,"SFTP"}),userName,ipAddress);
				
			}
			return true;
		} catch (Exception e) {
			if(!isTransfer){
				addSFTPStatusAudit(key, AuditConstants.downloadSFTPFailed,I18NUtil.getMsg("java.audit.reason.sftp_download_fail.generic_msg",new String[] {name,dir,"SFTP"}),userName,ipAddress);
			}else{
				addSFTPStatusAudit(key, AuditConstants.transferSFTPFailed,I18NUtil.getMsg("java.audit.reason.sftp_transfer_fail_single.generic_msg",new String[] {name,srcDir,srcResName,destDir,destResName,"SFTP"}),userName,ipAddress);
			}
			e.printStackTrace();
			log.log(Level.SEVERE, "Exception in download files remotely",e);
			return false;
		}
	}

	/**
	 * Zip the given files
	 * @param homeDir - absolute path of the directory
	 * @param fileNames - array of file to be zipped
	 * @param resultFileName - name of the final file
	 * @exception IOException if the streams cannot be closed
	 */
        public static void writeFilesToZip(String homeDir, String[] fileNames, String resultFileName,String key,String pwd,String userName,String ipAddress) throws IOException {
        // Writes homeDir/resultFileName as a zip, with one entry per listed file named as given.
        // Each source file is deleted once its entry is written. Missing files are skipped without
        // a record, while names that fail the path check are audited only when both userName and
        // ipAddress are non-null.
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try{
        fos = new FileOutputStream(homeDir + File.separator + resultFileName);
        ZipOutputStream zos = new ZipOutputStream(fos);
            for (String fName : fileNames) {
                if(PMPCodeViolationCheck.isFileAccessAllowed(homeDir, homeDir+File.separator+fName, false)){
                File srcFile = new File(homeDir + File.separator + fName);
                if (srcFile.exists()) {
                    fis = new FileInputStream(srcFile);
                    zos.putNextEntry(new ZipEntry(fName));
                    // read returns -1 at end of stream, so the loop ends there. It would return 0
                    // only for a zero-length buffer.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }
                    zos.closeEntry();
                    fis.close();
                    // The source file is deleted only after its entry is closed, so a failed copy
                    // keeps the file.
                    srcFile.delete();
                }
                }else if(ipAddress!=null && userName!=null){
                        addSFTPStatusAudit(key, AuditConstants.downloadSFTPFailed,I18NUtil.getMsg("java.audit.sftp.download_fail2.reason",new String[] {fName,pwd,"SFTP",homeDir}),userName,ipAddress);//No Lignt
                }
            }
            // Closing the zip stream finishes the archive and also closes fos. The finally block
            // then closes streams that are already closed, which does nothing.
            zos.close();
        }catch(Exception exe){
        	// Errors during zipping are audited as a bulk download failure and not rethrown. An
        	// IOException can only come from the closes in the finally block.
        	if(ipAddress!=null && userName!=null){

	        	addSFTPStatusAudit(key, AuditConstants.downloadSFTPFailed,I18NUtil.getMsg("java.audit.reason.sftp_download_fail_bulk.generic_msg",new String[] {pwd,"SFTP"}),userName,ipAddress);//Nolignt //No I18N

        	}
        }
        finally{
            if (fos != null) {
                fos.close();
            }
            if (fis != null) {
                fis.close();
            }
            
        }
    }

	/**
	 * File transfer between remote machine
	 * @param fileName - file name
	 * @param key - SFTP session key of the destination machine
	 * @param keyDESC - SFTP session key of the source machine
	 * @return JSONObject name-value pair, null on failure
	 */
	public static JSONObject transfersFiles(String fileName, String key, String keyDESC,String ipAddress,String userName,String srcDir,String srcResName,String destDir,String destResName) {
		// Second half of a transfer between two sessions. It expects the file to be already staged
		// in the temp folder, for example by downloadFilesRemotely with isTransfer true on the
		// source key, and it puts that file into the destination session's current folder. It
		// returns null on any failure, and the staged copy is not deleted here.
		try {
			String filePath = PasstrixliteUtil.getSystemProperty("server.dir")+ File.separator +  "file_copy_temp_dir";
			String finalFilepath = filePath+ File.separator + fileName;
			if (!PMPCodeViolationCheck.isFileAccessAllowed(filePath, finalFilepath, false)) {
				PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file while transferring file " + finalFilepath);
				throw new Exception("Tried to access unauthorized file while transferring file " + finalFilepath);
			}
			SftpClient sftp = sshObj.get(key).getValue();
			sftp.put(finalFilepath);
			JSONObject response = new JSONObject();
			response.put("isConnected", false);
			Long rId = Long.parseLong(key.substring(0,key.indexOf("_PMP_")));
			String resourceName = PersistenceHandler.getResourceName(rId);
			// keyDESC is the source session, so the message below reads "source resource and
			// account" to "destination resource and account".
			Long rIdDESC = Long.parseLong(keyDESC.substring(0,keyDESC.indexOf("_PMP_")));
			String resourceNameDESC = PersistenceHandler.getResourceName(rIdDESC);
			// This English sentence is only sent back to the browser, HTML-encoded. The audit
			// instead uses the names passed in by the caller.
			String reason = fileName+" successfully copied from "+resourceNameDESC+" resource "+accNameMap.get(keyDESC) +" account to "+resourceName+" resource "+accNameMap.get(key) +" account";
			addSFTPStatusAudit(key, AuditConstants.transferSFTP,I18NUtil.getMsg("java.audit.reason.sftp_transfer.success",new String[] {fileName,srcDir,srcResName,destDir,destResName,"SFTP"}),userName,ipAddress);

			response.put("IS_SUCCESS", true);
			response.put("MESSAGE",PasstrixliteUtil.encodeHTML(reason));//Nolignt- Formatted Reason

			return response;
		} catch (Exception e) {
			e.printStackTrace();
			addSFTPStatusAudit(key, AuditConstants.transferSFTPFailed,I18NUtil.getMsg("java.audit.reason.sftp_transfer_fail_single.generic_msg",new String[] {fileName,srcDir,srcResName,destDir,destResName,"SFTP"}),userName,ipAddress);
			log.log(Level.SEVERE, "Exception in transfering files to remote machine",e);
			return null;
		}
	}


	/**
	 * Check for valid access to SSH Window
	 * @param key - SFTP session key
	 * @return boolean
	 */
	public static boolean isSFTPSessionAccessible(String key,Long userId, String userName, String ipAddress){
	    // An unknown key returns false with no audit. A known key owned by another user writes a
	    // forbidden-access audit and returns false. A null userId with a known key throws
	    // NullPointerException from equals.
	    if(!sshObj.containsKey(key)){
	        return false;
	    }
		if(!userId.equals(sshObj.get(key).getKey())){
			Long.parseLong(key.substring(0,key.indexOf("_PMP_")));
			// A failure while auditing is logged and does not change the false result.
			try{
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUserUtil.getMsg("java.sftp.audit_reason.unauthorised_access_to_sftp_session",userName)); //Nolignt - // I18N added
			}catch (Exception exception) {
				log.log(Level.SEVERE, exception.getMessage(), exception);
			}
			return false;
		}
		return true;
	}
	/**
	 * Stores the SshClient of an SFTP session
	 * @param sshClient - SshClient instance
	 */
   	public static void setSshClientObj(String key , SshClient sshClient){
   		// A later call with the same key replaces the stored client.
   		sshClientObj.put(key, sshClient);
   	}
	/**
	 * Clears each of the three maps independently, so a session that was only partly registered is
	 * still cleaned up, and any exception is logged rather than thrown.
	 */
	public static void disconnectSFTP(String key) {
		try {
			if (!sshObj.containsKey(key)) {
				log.log(Level.FINER, "SSH Session Not Available");              
			}
			SftpClient sftpClient = sshObj.containsKey(key) ? sshObj.get(key).getValue() : null;
			// A client that is already closed is neither quit nor removed from the map here.
			if (sshObj.containsKey(key) && sftpClient != null && !sftpClient.isClosed()) {
				sftpClient.quit();
				sshObj.remove(key);
			}
			log.log(Level.FINER, "SFTP Client Connection Closed");
			SshClient sshClient = sshClientObj.get(key);
			if (sshClientObj.containsKey(key) && sshClient != null && sshClient.isConnected()) {
				sshClient.disconnect();
				sshClientObj.remove(key);
			}
			if (accNameMap.containsKey(key)) {
				accNameMap.remove(key);
			}
			// The single sign-on link is always removed, even when the key was unknown.
			AutologonUtils.removeUserAndRemoteSessionMapping(PassTrixFilter.sessionIDSSOFromCookie.get(), new String[]{key});
			log.log(Level.FINER, "SSH Client Connection Closed");
		} catch (Exception exe) {
			log.log(Level.SEVERE, "Exception in closing SFTP session", exe);
		}
	}
	/**
	 * Checks whether the total size of the given files stays within the SFTP transfer limit
	 */
   
	public static boolean isFileWithinLimit(List<String> fileNames,String sessionKey, String dirName){
		// Adds up the remote sizes and returns false as soon as the running total, in whole
		// megabytes, exceeds the limit. The key must exist in the map, or the lookup throws.
		long fileSize = 0;
		SftpClient sftpClient = sshObj.get(sessionKey).getValue();
		// A "/" anywhere in dirName selects "/" as the separator, and otherwise "\" is used.
		boolean isLinux = dirName.contains("/");
		for(String fileName : fileNames){
			String filepath = isLinux ? dirName+"/"+fileName : dirName+"\\"+fileName; //No Linegt
			try {
				fileSize += sftpClient.stat(filepath).getSize().longValue();
			} catch (Exception exception) {
				// A file that cannot be stat'ed adds 0 to the total and does not stop the check.
				log.log(Level.SEVERE, exception.getMessage(), exception);
			}
			// Because of truncation, with the 2048 MB default a total of 2048.9 MB still passes,
			// and the check fails only once the total reaches 2049 MB.
			if(fileSize != 0 && convertBytes_To_MB(fileSize) > getSFTPFileSizeLimitInMB()){
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @param bytes long
	 * @return long megabytes
	 */
	private static long convertBytes_To_MB(long bytes){
		// Integer division truncates. For example, 3,145,727 bytes give 2.
		return (bytes/(1024 * 1024));
	}
/**
	 * 
	 * @param bytes long
	 * @return long kilobytes
	 */
	private static long convertBytes_To_KB(long bytes){
		return (bytes/(1024));
	}
	/**
	 * 
	 * @return long sftp file size limit
	 */
	public static Long getSFTPFileSizeLimitInMB(){
		String limit = PMPUtils.getConfiguration("SFTP_TRANSFER_LIMIT");
		// Falls back to 2048 when the setting is unset. A non-numeric value makes Long.valueOf
		// throw NumberFormatException.
		return limit == null ? 2048 : Long.valueOf(limit);
	}
	/**
	 * 
	 * @param fileNames String array
	 * @param sshObjKey String
	 * @return JSONObject
	 */
	public static JSONObject deleteSFTPFiles(String[] fileNames, String sshObjKey, String userName, String ipAddress){
		// Starts from a success reply and deletes each name relative to the current remote folder,
		// auditing each result. It counts successes, then rewrites the reply as a failure when
		// none succeeded or as a partial failure when only some did.
		JSONObject resultJson = new JSONObject();
		resultJson.put("IS_SUCCESS", true);
		resultJson.put("MESSAGE",I18NUtil.getMsg("java.sftp.remove_files.success_message"));//No Lignt
		SftpClient sftp = sshObj.get(sshObjKey).getValue();
		AtomicInteger temp = new AtomicInteger();
		Arrays.stream(fileNames).forEach(file_name -> {
			boolean isDirectory=false;
			String auditReason="";//Nolinghit - Since value is assigned based on isDirectory
			try {
				// Read before rm so that a failure audit can choose folder or file wording. If the
				// stat itself throws, the file wording is used.
				isDirectory = sftp.stat(file_name).isDirectory();
				sftp.rm(file_name, true, true);
				auditReason= isDirectory ? I18NUtil.getMsg("java.sftp.remove_file.audit_message_folder.success_reason",new String[] {file_name,sftp.pwd(),"SFTP"}) : I18NUtil.getMsg("java.sftp.remove_file.audit_message.success_reason",new String[] {file_name,sftp.pwd(),"SFTP"}); //No Lignt //No Lignt
				addSFTPStatusAudit(sshObjKey, AuditConstants.sftpDeleteSuccess, auditReason, userName, ipAddress);
				temp.getAndIncrement();
			} catch (Exception exception) {
				// Each failure overwrites MESSAGE, but the counts after the loop replace it
				// whenever at least one file failed.
				resultJson.put("IS_SUCCESS", false);
				resultJson.put("MESSAGE", exception.getMessage());
				try {
					auditReason = isDirectory ? I18NUtil.getMsg("java.audit.reason.sftp_delete_folder_fail.generic_msg",new String[] {file_name,sftp.pwd(),"SFTP"}) : I18NUtil.getMsg("java.audit.reason.sftp_delete_file_fail.generic_msg",new String[] {file_name,sftp.pwd(),"SFTP"}); //Nolignt //Nolignt //No I18N
					addSFTPStatusAudit(sshObjKey, AuditConstants.sftpDeleteFailed, auditReason, userName, ipAddress);
				} catch (Exception exception2) {
					log.log(Level.SEVERE, "Error while adding SFTP download failure audit", exception2);
				}
				log.log(Level.SEVERE, exception.getMessage(), exception);
			}

		});
		// With three names and two deletions, the partial message is used and IS_SUCCESS stays
		// true. An empty array also gives 0 and the failure message.
		if(temp.get() == 0) {
			resultJson.put("IS_SUCCESS", false);
			resultJson.put("MESSAGE", I18NUtil.getMsg("java.audit.reason.sftp_delete_failed_reason")); //Nolignt //No I18N
		}else if(temp.get() < fileNames.length) {
         resultJson.put("IS_SUCCESS", true);
			resultJson.put("MESSAGE", I18NUtil.getMsg("java.audit.reason.sftp_delete_partially_failed_reason")); //Nolignt //No I18N
		}
		return resultJson;
	}
	/**
	 * Moves one directory back or into the given directory and lists its contents
	 * @param dirName - name of the directory
	 * @return JSONObject name-value pair of files
	 */
	public static JSONObject operateFolder(String key,Long userId, String userName, String ipAddress, int colType, int sortOrder,boolean isBack, String dirName) {
		
		// Navigates up when isBack is true, otherwise into dirName when MSPWebClientUtil.isValid
		// accepts it. If neither applies, it simply relists the current folder using the requested
		// sort. isBack takes precedence over dirName.
		JSONObject response = new JSONObject();
		if(!isSFTPSessionAccessible(key, userId, userName, ipAddress)){
			log.log(Level.SEVERE, "Users don't have permission to access this SFTP session");
			response.put("IS_SUCCESS", false);
			response.put("MESSAGE", I18NUtil.getMsg("java.sftp_error_message.unauthorised_access_to_sftp_session_navigation")); //No Lignt
			return response;
		}
		try {
			SftpClient sftp = sshObj.get(key).getValue();
			if(isBack){
				sftp.cdup();
			} else if(MSPWebClientUtil.isValid(dirName)){
				sftp.cd(dirName);
			}
			JSONObject[] nameDir = listFiles(sftp, colType, sortOrder);
			response.put("nameDirPair", nameDir);
			// A non-null dirName is passed on even after cdup, and it only affects getDirectory's
			// fallback for a folder with no real entries.
			response.put("defaultDir", dirName != null ? getDirectory(sftp,dirName) : getDirectory(sftp,""));
			response.put("isConnected", true);
			response.put("sshObj", key);
			return response;
		} catch (Exception exception) {
			log.log(Level.SEVERE, "Exception in operating a directory", exception);
			return response;
		}
	}
	/**
	 * A wrapper for getting account name from key
	 * @return String accountName
	 */
	public static String getAccNameFromMap(String key){
		// Concatenating with "" turns a stored null account into the text "null".
		if(accNameMap.containsKey(key)){
			return accNameMap.get(key)+"";
		}
		return "";//Nolignt
	}
	/**
	 * Adds a resource audit entry for an SFTP operation
	 * @param key - SFTP session key
	 * @param operationType - audited operation
	 * @param reason - audit reason
	 * @param loggedInUser - user performing the operation
	 * @param ipAddress - address of the user
	 */
   public static void addSFTPStatusAudit(String key,String operationType, String reason,String loggedInUser, String ipAddress){
         	// Writes a resource audit only for keys that still have an account entry, that is,
         	// sessions made by getRemoteDirectory and not yet removed. Errors are logged and never
         	// propagate to the caller.
         	try{
				if(accNameMap.containsKey(key)){
					Long rId = Long.parseLong(key.substring(0,key.indexOf("_PMP_")));
					String resourceName = PersistenceHandler.getResourceName(rId);
					PersistenceHandler.resourceAudit(resourceName, getAccNameFromMap(key), loggedInUser, ipAddress, operationType, reason);
				}
         	}catch (Exception exception) {
         		log.log(Level.SEVERE, exception.getMessage(), exception);
         	}
           
       }
    /**
     * 
     * @param sshObjKey String
     * @return String pwd
     */
       public static String getPwd(String sshObjKey) {
			// Returns "N/A" for a key with no SFTP session, and otherwise the session's current
			// remote folder.
			if(sshObj.containsKey(sshObjKey)){
				return sshObj.get(sshObjKey).getValue().pwd();
			}
		return "N/A";
       }
}
