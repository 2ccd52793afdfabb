/*
 * Moves session recordings from the temporary folder under server.dir/rec into the recording
 * folder and an optional backup folder, and keeps the recorded-session rows in step with the
 * files. A row carrying FILENAME is written when a session starts. On session close, on restart,
 * or from the RO server's timed retry, the file is copied or encrypted, the row gets DNSNAME and
 * LENGTH and loses FILENAME, and the source is deleted. Every file access first passes
 * PMPCodeViolationCheck, and a refusal is audited. When a folder can't be created, the work goes
 * to save jobs held in shared static fields. The rest builds autologon audits, handles deletion
 * requests and exports DB-held content.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.cli.CLISession;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.PurePersistenceLiteHandler;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.diagnostictool.DiagnosticToolUtils;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.ro.ROServer;
import com.adventnet.passtrix.runnable.ExportRecordedSessionsJob;
import com.adventnet.passtrix.runnable.PrimaryRecordedSessionSaveJob;
import com.adventnet.passtrix.runnable.SecondaryRecordedSessionSaveJob;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.sessionrecording.utils.SessionRecordingUtil;
import com.adventnet.passtrix.tasks.ExportRecSessionsPrimary;
import com.adventnet.passtrix.tasks.ExportRecSessionsSecondary;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.passtrix.virtualterminal.SSHFileSeperator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.amp.websessionrecording.utils.WebSessionUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.maverick.events.EventServiceImplementation;
import com.maverick.sshd.events.SSHDEventCodes;
import com.toremote.recording.Merger;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.PropertyConfigurator;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordingAutoLogonUtil {

    private static Logger logger = Logger.getLogger(RecordingAutoLogonUtil.class.getName());
    /**
     * Read once when the class loads. Only when ignore.large.rdpfiles_new is "true" does
     * updateDatabase skip sources of fileSizeLimit MB or more. Otherwise every size is moved.
     */
    private static boolean ignoreLargeFile = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ignore.large.rdpfiles_new", "false"));
    /**
     * The limit is in whole megabytes and is compared with getFileSizeInMB. With ignoreLargeFile
     * on, a recording of 262,144,000 bytes gives 250 and is left in place, while one that gives
     * 199 is moved.
     */
    private static long fileSizeLimit = 200; 
    /**
     * Set from audit.activesessions.debug when the class loads. When true, the copy paths log
     * table names, computed file names, folder availability and DNS names at INFO level.
     */
    private static boolean debugPrints = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("audit.activesessions.debug","false"));
    
    public static  Thread primaryLocationThread = new Thread(new ExportRecSessionsPrimary());
    public static Thread secondaryLocationThread= new Thread(new ExportRecSessionsSecondary());
 /**
  * Used only by storeRecordedSessionOnRORestart. Once that task calls shutdown, a
  * ScheduledExecutorService rejects new tasks, so the RO retry can be scheduled only once per JVM.
  */
 private static final ScheduledExecutorService STORELEFTOUTFILEONROSERVER = PasstrixliteUtil.getThreadsApi().getScheduledExecutor(1,"Store_Files");
 /**
  * Shared handle to the posted primary save job. While it is non-null, code that can't create a
  * destination folder adds its org id to this job's orgIds list instead of posting another job.
  * Nothing in this class sets it back to null; startSaveRecSessionPrimaryThread replaces it with a
  * new job.
  */
 public static PMPRunnable saveRecSessionPrimaryRunnable=null;
    /**
     * Same role as saveRecSessionPrimaryRunnable, but for the backup location. It is filled when a
     * backup folder can't be created.
     */
    public static PMPRunnable saveRecSessionSecondaryRunnable=null;
    /**
     * Marks a chat or play deletion request that waits for approval. approvalStatus sets it, and
     * the two pending-request counters match on it.
     */
    public static final String STATUS_PENDING="Pending";
    /**
     * Finds leftover temporary recordings and stores them. A null organizationId scans every
     * recorded-session table. "1" maps to Ptrx_RecordedSessionInfo, and any other id maps to
     * Ptrx_OrgRecordedSessionInfo_<id>; for example, 7 gives Ptrx_OrgRecordedSessionInfo_7.
     * Exceptions are caught outside the loop and logged, not rethrown, so a failing table also
     * ends the tables after it.
     */
    public static void storeLefoutFilesOnRestart(String organizationId) throws Exception{
        ArrayList<String> fnameList=new ArrayList<>();
        try {
            int countFiles = 0;
            ArrayList<String> recSessionTableNames=null;
            if(organizationId==null){
                recSessionTableNames = MSPUtil.getAllRecSessionTableNames();
            }else{
                recSessionTableNames=new ArrayList<>();
                if("1".equals(organizationId)){
                    recSessionTableNames.add("Ptrx_RecordedSessionInfo");
                }else{
                    recSessionTableNames.add("Ptrx_OrgRecordedSessionInfo_"+organizationId);
                }
            }
            for (int i = 0; i < recSessionTableNames.size(); i++) {
                String recSessTable = recSessionTableNames.get(i);
                if(debugPrints) logger.log(Level.INFO, "recSessTable : " + recSessTable);
                // Only the four columns that the DataObject overload reads are selected. The
                // filter compares FILENAME with null; stored rows get a null FILENAME in the
                // DataObject overload.
                SelectQuery query = new SelectQueryImpl(new Table(recSessTable));
                query.addSelectColumn(new Column(recSessTable, "AUDITID"));
                query.addSelectColumn(new Column(recSessTable, "TYPE"));
                query.addSelectColumn(new Column(recSessTable, "FILENAME"));
                query.addSelectColumn(new Column(recSessTable, "ISSPARKSSH"));
                Criteria cri=new Criteria(new Column(recSessTable, "FILENAME"), null, 1);
                query.setCriteria(cri);
                DataObject dob = PersistenceHandler.persistence.get(query);
                logger.log(Level.FINEST, "Leftout files list case dataobj retrived from database {0}", new Object[]{dob});
                // The loop index is passed as count. When organizationId is null, the DataObject
                // overload treats index 0 as org 1 and takes every other org from the table name,
                // so the default table has to be first in the list.
                storeLefoutFilesOnRestart(dob, recSessTable,i,organizationId);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating leftout files ", ex);
        } 
    }

    /**
     * Stores each row's temporary file, writes all row changes in one update, then makes a second
     * deletion pass over the sources. On an RO server the results go into a fresh DataObject of
     * Ptrx_RORecordedSessionInfo rows, saved through the RO persistence bean. Elsewhere the rows
     * of dob are updated and saved with PersistenceHandler.update. Per-row failures are logged and
     * skipped, but an access refusal in the final deletion pass is thrown to the caller.
     */
    public static void storeLefoutFilesOnRestart(DataObject dob,String recSessTable,int count,String organizationId) throws Exception{

        ArrayList<String> fNameLst=new ArrayList<>();
        int countFiles = 0;
        DataObject dataObject= null;
        // On an RO server the rows read from recSessTable are never updated. Each result becomes a
        // new RO row, so the results collect in a separate DataObject.
        if(ClientUtil.isROServer){
            dataObject=PersistenceHandler.getNewDO();
        }
        Iterator iterator = dob.getRows(recSessTable);
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            String fName = (String) row.get("FILENAME");
            String type = (String) row.get("TYPE");
            // These values are read before the per-row try, so an exception here ends the whole
            // call before the batch update is written.
            String auditId = row.get("AUDITID").toString();
            boolean isSparkSSH = (Boolean) row.get("ISSPARKSSH");
            FileInputStream fis = null;
            FileOutputStream fos = null;
            boolean isSplited = false;
            Row roRow=null;
            // The RO row copies only AUDITID and TYPE from the source row. Every later result is
            // set on it rather than on the original row.
            if(ClientUtil.isROServer){ 
            	roRow=new Row("Ptrx_RORecordedSessionInfo");
            	roRow.set("AUDITID", auditId);
                roRow.set("TYPE", type);
            }
            try {
            	File file = new File(fName);
                String nameSplit[] = null;
                Long delSize=getFileSizeInMB(file);
                String constructedFileName = null;
                int orgInt=0;
                String orgId=null;
                // Picks the org used for naming. With organizationId null and count 2 on
                // Ptrx_OrgRecordedSessionInfo_12, lastIndexOf finds the last underscore and orgId
                // becomes "12", so the org-specific name builder is used. Count 0 with a null id,
                // or organizationId "1", uses the default builder with orgId "1".
                if((count==0 && organizationId==null) || ("1".equals(organizationId))) {
                	constructedFileName = PMPUtils.constructFileNameWithDetails(type, auditId,false,false);
                	orgId="1";
                } else{
                    orgInt=recSessTable.lastIndexOf("_");
                    orgId=recSessTable.substring(orgInt+1);
                	constructedFileName = PMPUtils.constructFileNameWithOrgIDWithDetails(type, auditId,false,false,orgId);
               }
                if(debugPrints) {
                	logger.log(Level.INFO, "constructedFileName : "+constructedFileName);
                	}
                File destinationFile = new File(constructedFileName);
                // mkdirs returns false when the folder already exists, so isDirectory is checked
                // as well. The flag is false only when the folder is missing and couldn't be made.
                boolean isDestinationDirectoryAvailable = destinationFile.getParentFile().mkdirs() || destinationFile.getParentFile().isDirectory();
                String destinationHome = PMPUtils.getRecordingFolder(false)+File.separator +type;
                if (debugPrints) {
                    logger.log(Level.INFO, "isDestinationDirectoryAvailable : " + isDestinationDirectoryAvailable);
                }
                // The source must lie under server.dir/rec, and the destination under the type
                // folder of the recording folder. Both checks run before the existence test, and
                // their results are used only on the copy branches.
                String srcHomeDir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec";
                boolean isSrcFileReadable = PMPCodeViolationCheck.isFileAccessAllowed(srcHomeDir, fName, true, true);
                boolean isDestFileWritable = PMPCodeViolationCheck.isFileAccessAllowed(destinationHome, constructedFileName, false);
                if (file != null && file.exists()) {
                    if (isDestinationDirectoryAvailable) {
                    	if(ClientUtil.isROServer){
                            roRow.set("ISALIVE",false);
                        }
                        else {
                            row.set("ISALIVE",false);
                        }

                        // These types are copied byte for byte. Every other type is encrypted with
                        // the recording key, and a temporary name ending in _0 first goes through
                        // the splitter.
                        if ("RDP".equalsIgnoreCase(type) || "VNC".equalsIgnoreCase(type) || ("SSH".equalsIgnoreCase(type) && isSparkSSH)  || (SessionRecordingUtil.isRemoteConnectType(type))) {
                            if(!isSrcFileReadable || !isDestFileWritable) {
                                String userName = "System";
                                String ipAddress = "localhost";
                                if(PasstrixliteUtil.isCredentialAvailable()) {
                             	   userName = PasstrixliteUtil.getLoginName();
                                   ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                }
                                // Refused paths are audited under the logged-in user and host when
                                // credentials are available, otherwise as System from localhost.
                                // The throw goes to the per-row catch, so this row is neither
                                // saved nor deleted.
                                PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while copying recorded session file "+fName+" to "+constructedFileName);
                             throw new Exception("Tried to access unauthorized files while copying recorded session file "+fName+" to "+constructedFileName);
                            }if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
                                Files.copy(file.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            }
                         } else {
                            // recordings ending with _0 are split into parts before being encrypted
                            if (fName.endsWith("_0")) {
                                // spliter returns the number of parts. encryptSSHFiles needs it
                                // here, and SSHFileSeperator.deleteFile needs it later to remove
                                // every part.
                                countFiles = SSHFileSeperator.spliter(fName);
                                if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
                                    SSHFileSeperator.encryptSSHFiles(fName, constructedFileName, countFiles);
                                }
                                isSplited = true;
                            } else {
                                if(!isSrcFileReadable || !isDestFileWritable) {
                                    String userName = "System";
                                    String ipAddress = "localhost";
                                    if(PasstrixliteUtil.isCredentialAvailable()) {
                                 	   userName = PasstrixliteUtil.getLoginName();
                                       ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                    }
                                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while copying recorded session content to "+constructedFileName);
                                 throw new Exception("Tried to access unauthorized files while copying recorded session content to "+constructedFileName);
                                }
                                // Both streams are opened before the property check, so an empty
                                // destination file is created even when storing is turned off. The
                                // finally block closes them.
                                fos = new FileOutputStream(destinationFile);
                                fis = new FileInputStream(file);

                                /* code to store encrypted data in the destination location*/
                                if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
                                    // The recording key is stored encrypted, so it is decrypted
                                    // and turned into a SecretKey first. The whole source is read
                                    // into memory before it is encrypted.
                                    String encKey = PasstrixCryptoUtil.decrypt(PMPUtils.getRecSessEncKey());
                                    byte[] contents = PasstrixCryptoUtil.encrypt(IOUtils.toByteArray(fis), PassTrixEncryptionManager.convertStringToSecretKey.apply(encKey));
                                    IOUtils.copy(new ByteArrayInputStream(contents), fos);
                                }
                            }
                        }
                        // Org 1 reads the DNS name from the default audit table; other orgs read
                        // it from their own audit table.
                        String dnsName = null;
                        if("1".equals(orgId)) {
                        	 dnsName = PMPUtils.getDNSNameFromAuditTable(auditId);
                        }else {
                        	 dnsName = PMPUtils.getDNSNameFromAuditTableWithOrgID(auditId,orgId);
                        	 }
                        if(debugPrints){logger.log(Level.INFO, "dnsName : "+dnsName);}
                    	
                       // LENGTH takes the length of the source, not of the encrypted destination.
                       // Clearing FILENAME is the change that takes the row out of the
                       // FILENAME-based queries used for leftover files.
                       if(ClientUtil.isROServer){
                           roRow.set("DNSNAME",dnsName);
                           roRow.set("LENGTH", file.length());
                           roRow.set("CONTENT", null);
                           roRow.set("FILENAME", null);
                       }else {
                           row.set("DNSNAME",dnsName);
                           row.set("LENGTH", file.length());
                           row.set("CONTENT", null);
                           row.set("FILENAME", null);
                       }
                       // Kept for the second deletion pass after the database update. That pass
                       // also covers files that deleteFile could only schedule for deletion at
                       // exit.
                       fNameLst.add(fName);
                       
                       /* code to backup the files to Backup location if Specified*/
                       String backupLocation = PMPUtils.getBackupExternalRecSessionLocation();
                       String backupFileName = null;
                       // A null value or NOTSET means no backup location is configured, and the
                       // whole backup step is skipped.
                       if (backupLocation != null && !"NOTSET".equals(backupLocation)) {
                           if ("1".equals(orgId)) {
                               backupFileName = PMPUtils.constructFileNameWithDetails(type, auditId,false,true);
                           } else {
                               backupFileName = PMPUtils.constructFileNameWithOrgIDWithDetails(type, auditId,false,true,orgId);
                               }
                           if(debugPrints) logger.log(Level.INFO, "backupFileName : "+backupFileName);
                           File backupFile = new File(backupFileName);
                           boolean isBackupDirectoryAvailable = backupFile.getParentFile().mkdirs() || backupFile.getParentFile().isDirectory();
                           // Split recordings are copied part by part with
                           // SSHFileSeperator.copyFile. A single destination file is copied with
                           // Files.copy only after both paths pass the access check. ISBACKEDUP is
                           // set on whichever row is being collected.
                           if (isBackupDirectoryAvailable && isSplited) {
                               SSHFileSeperator.copyFile(destinationFile.toString(), backupFile.toString(), type);
                               if(ClientUtil.isROServer){
                                   roRow.set("ISBACKEDUP",true);
                               }
                               else {
                                   row.set("ISBACKEDUP",true);
                               }
                           }else if (isBackupDirectoryAvailable && destinationFile.exists()  ) {
                                   String backUpHome = PMPUtils.getRecordingFolder(true)+File.separator +type;
                                   if(PMPCodeViolationCheck.isFileAccessAllowed(destinationHome, constructedFileName, true, true) && PMPCodeViolationCheck.isFileAccessAllowed(backUpHome, backupFileName, false)) {
                                    Files.copy(destinationFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                    if(ClientUtil.isROServer){
                                        roRow.set("ISBACKEDUP",true);
                                    }
                                    else {
                                    row.set("ISBACKEDUP",true);
                                    }
                                   }else {
                                      String userName = "System";
                                   String ipAddress = "localhost";
                                  if(PasstrixliteUtil.isCredentialAvailable()) {
                               	   userName = PasstrixliteUtil.getLoginName();
                                  ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                 }
                                   PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while exporting recorded sessions to specified backup location.");
                                   throw new Exception("Tried to access unauthorized files while exporting recorded sessions to specified backup location.");
                                   }
                       	   }else if (!isBackupDirectoryAvailable) {
                           // When the backup folder can't be created, the org is queued on the
                           // shared secondary job. The first failure posts a job for
                           // organizationId; later failures append orgId to the job's orgIds list
                           // if it is not already there.
                           if (saveRecSessionSecondaryRunnable == null) {
                                PMPJSON jobDetails = new PMPJSON();
                                    jobDetails.put("orgIds", Arrays.asList(organizationId));
                                    saveRecSessionSecondaryRunnable = new SecondaryRecordedSessionSaveJob(jobDetails);
                                    PasstrixAPIFactory.getThreadsApi().postNewJob(saveRecSessionSecondaryRunnable, 1);
                           }else{
                                List<String> orgIdsList = saveRecSessionSecondaryRunnable.getProperties().getArrayList("orgIds", String.class);
                                    if(!orgIdsList.contains(orgId)){
                                        saveRecSessionSecondaryRunnable.getProperties().getArrayList("orgIds", String.class).add(orgId);
                                   
                                   }
                                    }
                       	    }
                       }
                        

                        // Only rows that reach this point are passed to addRow or updateRow. Rows
                        // that threw are not.
                        if(ClientUtil.isROServer){
                        	dataObject.addRow(roRow);
                        }else{
                        	dob.updateRow(row);
                        }
                        logger.log(Level.FINEST, "leftout file {0} updated in database and updated row {1}", new Object[]{fName, row});
                        String userName = "System";
                        String ipAddress = "localhost";
                        if(PasstrixliteUtil.isCredentialAvailable()) {
                     	   userName = PasstrixliteUtil.getLoginName();
                           ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                        }
                        // A split recording leaves part files next to the source, so the original
                        // and each of the countFiles parts are deleted.
                        if (isSplited) {
                            deleteFile(fName, userName, ipAddress);
                            SSHFileSeperator.deleteFile(fName, countFiles, userName, ipAddress);
                        } else {
                            deleteFile(fName, userName, ipAddress);
                        }
                    } else {
                        if (isDestinationDirectoryAvailable) {
                            logger.log(Level.SEVERE, "CANT CREATE THE REQUIRED FOLDERS AS MENTIONED IN THE EXTERNAL PATH");
                        } else {
                            // When the destination folder can't be created, the row is handed to
                            // the shared primary save job. The first call posts it with
                            // organizationId; later calls append orgId to its orgIds list.
                            if (saveRecSessionPrimaryRunnable == null) {
                                                        PMPJSON jobDetails = new PMPJSON();
                                                        jobDetails.put("orgIds", Arrays.asList(organizationId));
                                                        saveRecSessionPrimaryRunnable = new PrimaryRecordedSessionSaveJob(jobDetails);
                                                        PasstrixAPIFactory.getThreadsApi().postNewJob(saveRecSessionPrimaryRunnable, 1);
                            } else {
                                                        List<String> orgIdsList = saveRecSessionPrimaryRunnable.getProperties().getArrayList("orgIds", String.class);
                                                        if (!orgIdsList.contains(orgId)) {
                                                            saveRecSessionPrimaryRunnable.getProperties().getArrayList("orgIds", String.class).add(orgId);

                                }
                            }
                        }
                    }
                } else {
                    // A missing source is only logged, and the row is not changed in this pass.
                    logger.log(Level.FINEST, "Source file not available due to invalid session");
                }
                } catch (FileNotFoundException e) {
                    logger.log(Level.SEVERE, "File not found in the location {0} For the auditid {1} Exception is {2}", new Object[]{fName, row.get("AUDITID"), e});
                    if (ClientUtil.isROServer) {
                        roRow.set("FILENAME", null);
                        dataObject.addRow(roRow);
                    }
                    else {
                        row.set("FILENAME", null);
                        dob.updateRow(row);
                    }
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "IO Exception occurred while reading and updating the file {0} For the auditid {1} Exception is {2}", new Object[]{fName, row.get("AUDITID"), e});
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception occurred while reading and updating the file {0} For the auditid {1} Exception is {2}", new Object[]{fName, row.get("AUDITID"), e});
                } finally {
                    closeStream(fos);
                    closeStream(fis);
                }
            }
            // One batch write for every row of this table, through the RO bean or
            // PersistenceHandler to match how the rows were collected.
            if(ClientUtil.isROServer){
                    DataObject dObj= PasstrixliteUtil.getROPersistenceBean().update(dataObject);
                    logger.log(Level.FINEST, "leftout file updated dataobj {0}", new Object[]{dObj});
                }else {
                    DataObject dObj=PersistenceHandler.update(dob);
                    logger.log(Level.FINEST, "leftout file updated dataobj {0}", new Object[]{dObj});
            }
       // Second deletion pass. Files already removed are skipped by exists(), and any still
       // present are deleted again, with deleteOnExit as the fallback. A path outside
       // server.dir/rec is audited and thrown, which ends the pass.
       String homeDir = PasstrixliteUtil.getSystemProperty("server.dir") +File.separator +"rec";
       for(Object element : fNameLst){
           String fStr = (String) element;
           File f=new File(fStr);
           if(f.exists()){
           long delSize=getFileSizeInMB(f);
           if(PMPCodeViolationCheck.isFileAccessAllowed(homeDir, fStr, false)) {
               boolean deleted = f.delete();
               logger.log(Level.INFO, "Is the leftout file {0} deleted {1} ", new Object[]{fStr, deleted});
               if(!deleted) {
            	   f.deleteOnExit();
               }
                }else {
                      String userName = "System";
                      String ipAddress = "localhost";
                      if(PasstrixliteUtil.isCredentialAvailable()) {
                  	   userName = PasstrixliteUtil.getLoginName();
                         ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                      }
                      PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting leftout file "+fStr);
                      throw new Exception("Tried to access unauthorized files while deleting leftout file "+fStr);
                   }
           }
       }
    }

    /**
     * Takes the table of the current org context from MSPUtil.
     */
    public static boolean updateDatabase(Object auditId, String fileName, String type, String userName, String ipAddress) {
    	String recSessTable = MSPUtil.getRecordedSessionTableName();
        return updateDatabase(auditId, fileName, type, recSessTable, userName,ipAddress);
    }

    /**
     * Passes null for all RO-only details. On non-RO servers this means the default name builder
     * is used and ISSPARKSSH comes from the stored row.
     */
    public static boolean updateDatabase(Object auditId, String fileName, String type, String recSessTable, String userName, String ipAddress) {
        return updateDatabase(auditId, fileName, type, recSessTable, userName, ipAddress, null, null, null, null, null);
    }

    /**
     * Stores one closed session's recording. Returns true only when the source existed and was
     * processed. If the destination folder is missing, the work goes to the primary save job and
     * false is returned. Access refusals, DB errors and I/O failures are logged and also give
     * false. Near the end the row is saved with ISALIVE false and TYPE set, even when the file was
     * missing or skipped as too large.
     */
    public static boolean updateDatabase(Object auditId, String fileName, String type, String recSessTable, String userName, String ipAddress, String resourceName, String dnsName, String lastAccessedTime, Integer numericId, String sessionId) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        
        if (debugPrints){
        	logger.log(Level.INFO, "auditId : "+auditId);
        	logger.log(Level.INFO, "type : "+type);
        	logger.log(Level.INFO, "filename : "+fileName);
        	logger.log(Level.INFO, "recSessTable : "+recSessTable);
        }
        
        try {
        	boolean result = false;
            boolean flag = false;
            int countFiles = 0;
            String constructedFileName = "";
            if (ClientUtil.isROServer) {
                constructedFileName = PMPUtils.constructFileNameWithDetails(type, auditId.toString(), false, false, resourceName, dnsName, lastAccessedTime);
            } else {
                constructedFileName = PMPUtils.constructFileNameWithDetails(type, auditId.toString(), false, false);
            }
            if(debugPrints){logger.log(Level.INFO, "constructedFileName : "+constructedFileName);}
            File destinationFile = new File(constructedFileName);
            boolean isDestinationDirectoryAvailable = destinationFile.getParentFile().mkdirs() || destinationFile.getParentFile().isDirectory();
            if(debugPrints){logger.log(Level.INFO, "isDestinationDirectoryAvailable : "+isDestinationDirectoryAvailable);}
            if (isDestinationDirectoryAvailable) {
                Row row = null;
                DataObject dob = null;
                boolean isSparkSSH = false;
                if (ClientUtil.isROServer) {
                	 // On an RO server no row is read; a new RO row is built instead. NUMERICID,
                	 // SESSIONID and ISSPARKSSH true are set only when both numericId and
                	 // sessionId are given, otherwise ISSPARKSSH is false.
                	 dob = PersistenceHandler.getNewDO();
                     row = new Row("Ptrx_RORecordedSessionInfo");
                     row.set("AUDITID", auditId);
                     row.set("TYPE", type);
                     if (numericId != null && sessionId != null) {
                    	 row.set("NUMERICID", numericId);
                    	 row.set("SESSIONID", sessionId);
                    	 row.set("ISSPARKSSH", true);
                    	 isSparkSSH = true;
                    }else { 
                    	row.set("ISSPARKSSH",isSparkSSH);
                    	}
                } else {
                    // The existing row is read by AUDITID together with the FILENAME criterion.
                    // Its ISSPARKSSH value decides below whether the file is copied raw or
                    // encrypted.
                    SelectQuery query = new SelectQueryImpl(new Table(recSessTable));
                    query.addSelectColumn(new Column(recSessTable, "*"));
                    Criteria cri = new Criteria(new Column(recSessTable, "AUDITID"), auditId, 0);

                    Criteria fileNameCri = new Criteria(new Column(recSessTable, "FILENAME"), null, 1);
                    query.setCriteria(cri.and(fileNameCri));
                    dob = PersistenceHandler.persistence.get(query);
                    row = dob.getRow(recSessTable);
                    isSparkSSH= (Boolean) row.get("ISSPARKSSH");
                }
                File sourceFile = new File(fileName);
                Long fileSize = getFileSizeInMB(sourceFile);
                // The destination is checked before any copy. On refusal the row is still saved
                // with ISALIVE false, so the session stops showing as active, and then the refusal
                // is audited and thrown.
                if(!PMPCodeViolationCheck.isFileAccessAllowed(PMPUtils.getRecordingFolder(false), constructedFileName, false)) {
                	 if(ClientUtil.isROServer) {
                		 row.set("ISALIVE",false);
                         dob.addRow(row);
                         PasstrixliteUtil.getROPersistenceBean().update(dob);
                     }else {
                    	 row.set("ISALIVE",false);
                         dob.updateRow(row);
                         PersistenceHandler.update(dob);
                     }
                	PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file " +constructedFileName);
                    throw new Exception("Incorrect path or correct access permission for file absent");
               }
            String homeDir = PasstrixliteUtil.getSystemProperty("server.dir") +File.separator +"rec";
                // With ignoreLargeFile false, any size is moved. With it true, a file of 200 MB is
                // skipped and only logged, because 200 < 200 is false, while a file of 199 MB goes
                // through.
                if (!ignoreLargeFile || fileSize < fileSizeLimit) {
                    if (sourceFile.exists()) {
                        // Same type rule as the restart path: raw copy for these types, encryption
                        // with the recording key for the others.
                        if ("RDP".equalsIgnoreCase(type) || "VNC".equalsIgnoreCase(type) || ("SSH".equalsIgnoreCase(type) && isSparkSSH) || (SessionRecordingUtil.isRemoteConnectType(type))) {
                            if(!PMPCodeViolationCheck.isFileAccessAllowed(homeDir, fileName, true, true)) {
                            if (ClientUtil.isROServer) {
                                row.set("ISALIVE",false);
                                dob.addRow(row);
                                PasstrixliteUtil.getROPersistenceBean().update(dob);
                            }else {
                            	row.set("ISALIVE",false);
                                dob.updateRow(row);
                                PersistenceHandler.update(dob);
                               }
                            PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while copying recorded session file "+fileName+" to "+constructedFileName);
                            throw new Exception("Tried to access unauthorized files while copying recorded session file "+fileName+" to "+constructedFileName);
                            }
                           
                            if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
                                Files.copy(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            }

                        } else {
                            // recordings ending with _0 are split into parts before being encrypted
                            if (fileName.endsWith("_0")) {

                                countFiles = SSHFileSeperator.spliter(fileName);
                                if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
                                    SSHFileSeperator.encryptSSHFiles(fileName, constructedFileName, countFiles);
                                }
                                flag = true;
                            } else {
                                // The non-split encrypted branch checks only the source path here,
                                // because the destination was already checked above.
                                if(!PMPCodeViolationCheck.isFileAccessAllowed(homeDir, fileName, true, true)) {
                                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while copying recorded session file "+fileName+" to "+constructedFileName);
                                 throw new Exception("Tried to access unauthorized files while copying recorded session file "+fileName+" to "+constructedFileName);
                                }
                                fos = new FileOutputStream(destinationFile);
                                fis = new FileInputStream(sourceFile);

                                /* code to store encrypted data in the destination location*/
                                if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
                                    String encKey = PasstrixCryptoUtil.decrypt(PMPUtils.getRecSessEncKey());
                                    byte[] contents = PasstrixCryptoUtil.encrypt(IOUtils.toByteArray(fis), PassTrixEncryptionManager.convertStringToSecretKey.apply(encKey));
                                    IOUtils.copy(new ByteArrayInputStream(contents), fos);
                                }
                            }

                        }
                        // A DNS name passed in by the caller, as on the RO path, is kept.
                        // Otherwise it is read from the audit table of the current context.
                        if (dnsName == null) {
                            dnsName = PMPUtils.getDNSNameFromAuditTable(auditId.toString());
                        }
                        if(debugPrints){logger.log(Level.INFO, "dnsName : "+dnsName);}

                        if (ClientUtil.isROServer) {
                            row.set("DNSNAME", dnsName);
                            row.set("CONTENT", null);
                            row.set("LENGTH", sourceFile.length());
                            row.set("FILENAME", null);
                            row.set("ISALIVE",false);
                        } else {
                            row.set("DNSNAME", dnsName);
                            row.set("CONTENT", null);
                            row.set("LENGTH", sourceFile.length());
                            row.set("FILENAME", null);
                            row.set("ISALIVE",false);
                        }
                        // The source is deleted before the backup step. The backup is copied from
                        // the destination file, so it doesn't need the source.
                        deleteFile(fileName,userName,ipAddress);
                        logger.log(Level.FINEST, "Successfully stored file in secure location : " + constructedFileName);

                        /* code to backup the files to Backup location if Specified*/
                        String backupLocation = PMPUtils.getBackupExternalRecSessionLocation();
                        if (backupLocation != null && !backupLocation.equals("NOTSET")) {
                            String backupFileName = PMPUtils.constructFileNameWithDetails(type, auditId.toString(),false,true);
                            // createLocationIfNotExist makes the backup root. If the root still
                            // doesn't exist, the org from the thread-local context is queued on
                            // the shared secondary save job instead.
                            if (createLocationIfNotExist(backupLocation)) {
                             	File backupFile = new File(backupFileName);
                                boolean isBackupDirectoryAvailable = backupFile.getParentFile().mkdirs() || backupFile.getParentFile().isDirectory();
                                 // On refusal, the row built so far is saved before the throw, so
                                 // the primary copy is recorded even though the backup was not
                                 // made.
                                 if(!PMPCodeViolationCheck.isFileAccessAllowed(backupLocation, backupFileName, false)) {
                                if (ClientUtil.isROServer) {
                                    dob.addRow(row);
                                    PasstrixliteUtil.getROPersistenceBean().update(dob);
                                }else {
                                    dob.updateRow(row);
                                    PersistenceHandler.update(dob);
                                    }
                                PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while storing recorded sessions in backup location.");
                                throw new Exception("Tried to access unauthorized files while storing recorded sessions in backup location.");
                            }
               				if(debugPrints){logger.log(Level.INFO, "backupFileName : "+backupFileName);}
                            
                                // The backup path splits on the _0 suffix. Split recordings go
                                // through SSHFileSeperator.copyFile. Others go through Files.copy,
                                // which is skipped when storing is turned off, yet ISBACKEDUP is
                                // still set.
                                if (isBackupDirectoryAvailable && fileName.endsWith("_0")) {
                                    SSHFileSeperator.copyFile(destinationFile.toString(), backupFile.toString(), type);
                                    if(ClientUtil.isROServer){
                                        row.set("ISBACKEDUP",true);
                                    }
                                    else {
                                        row.set("ISBACKEDUP",true);
                                     }
                                    logger.log(Level.FINEST, "Successfully stored file in backup location : " + backupFileName);
                               }
                                if (isBackupDirectoryAvailable && destinationFile.exists() && !fileName.endsWith("_0")) {
                                    if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
                                        Files.copy(destinationFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                    }
                                    if (ClientUtil.isROServer) {
                                        row.set("ISBACKEDUP", true);
                                    } else {
                                        row.set("ISBACKEDUP", true);
                                    }
                                    logger.log(Level.FINEST, "Successfully stored file in backup location : " + backupFileName);
                                    }
                            } else {
                                if (saveRecSessionSecondaryRunnable == null) {
                                    PMPJSON jobDetails = new PMPJSON();
                                    jobDetails.put("orgIds", Arrays.asList(MSPUtil.getOrgIdFromThreadLocal()));
                                    saveRecSessionSecondaryRunnable = new SecondaryRecordedSessionSaveJob(jobDetails);
                                    PasstrixAPIFactory.getThreadsApi().postNewJob(saveRecSessionSecondaryRunnable, 1);
                                 } else {
                                    List<String> orgIdsList = saveRecSessionSecondaryRunnable.getProperties().getArrayList("orgIds", String.class);
                                    if (!orgIdsList.contains(MSPUtil.getOrgIdFromThreadLocal())) {
                                        saveRecSessionSecondaryRunnable.getProperties().getArrayList("orgIds", String.class).add(MSPUtil.getOrgIdFromThreadLocal());
                    }}
                            }
                        }
                        
                        // deleteFile runs a second time here. For split recordings,
                        // SSHFileSeperator.deleteFile also removes the countFiles parts made by
                        // spliter.
                        if (flag) {
                             deleteFile(fileName,userName,ipAddress);
                             SSHFileSeperator.deleteFile(fileName, countFiles,userName,ipAddress);
                        }else {
                         deleteFile(fileName,userName,ipAddress);
                        }
                        result = true;
                    }else {
                    	logger.info("Recording file not created due to invalid session or invalid filename");
                        result = false;
                    }	
                } else {
                    logger.info("Large file skipped not moved into secure location. " + sourceFile.getCanonicalPath() + ". Size is : " + fileSize + " MB");
                }
                // Every path that gets here saves the row, including a missing source and a
                // skipped large file, so the session always stops counting as alive.
                if (ClientUtil.isROServer) {
                    row.set("ISALIVE",false);
                    row.set("TYPE", type);
                    dob.addRow(row);
                    PasstrixliteUtil.getROPersistenceBean().update(dob);
                }else {
                    row.set("ISALIVE",false);
                    row.set("TYPE", type);
                    dob.updateRow(row);
                    PersistenceHandler.update(dob);
               }
                return result;
            } else {
                // A destination folder that can't be created queues the current thread-local org
                // on the shared primary save job and returns false. The first failure posts the
                // job; later failures append to its orgIds.
                if (!isDestinationDirectoryAvailable) {
                    if (saveRecSessionPrimaryRunnable == null) {
                         PMPJSON jobDetails = new PMPJSON();
                                        jobDetails.put("orgIds", Arrays.asList(MSPUtil.getOrgIdFromThreadLocal()));
                                        saveRecSessionPrimaryRunnable = new PrimaryRecordedSessionSaveJob(jobDetails);
                                        PasstrixAPIFactory.getThreadsApi().postNewJob(saveRecSessionPrimaryRunnable, 1);
                                    } else {
                                        List<String> orgIdsList = saveRecSessionPrimaryRunnable.getProperties().getArrayList("orgIds", String.class);
                                        if (!orgIdsList.contains(MSPUtil.getOrgIdFromThreadLocal())) {
                                            ((JSONArray) saveRecSessionPrimaryRunnable.getProperties().get("orgIds")).put(MSPUtil.getOrgIdFromThreadLocal());
                               }
                           }
                    return false;
                    }
                 	logger.log(Level.SEVERE, "CANT CREATE THE REQUIRED FOLDERS AS MENTIONED IN THE EXTERNAL PATH");
                    return false;
              }
           } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception in getting values from DB", ex);
            return false;
         } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in storing encrypted recorded content in secure folder. FileName " + fileName, e);
            return false;
         } finally {
            // Closing here covers the encrypted-copy streams on every exit, including the returns
            // inside the try.
            closeStream(fos);
            closeStream(fis);
        }
    }

    /**
     * to start export of session recording
     */
    public static void startExportThread() {
    	// Posts an export job, run as System from localhost, whenever the stored status is
    	// anything other than NOT_STARTED. If the status row is missing, getExportStatus creates
    	// it with NOT_STARTED, and then no job is posted.
    	if (!"NOT_STARTED".equals(getExportStatus())) {
                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.put("USER_NAME", "System");
                    jobProperties.put("IPADDRESS", "localhost");
                    ExportRecordedSessionsJob job = new ExportRecordedSessionsJob(jobProperties);
                job.setPriority(PMPRunnablePriority.ANONYMOUS);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1);
            }
      }

      /**
       * Runs only while the export status is NOT_STARTED and either the external location has
       * changed or getExportCount finds nothing left to export. It then posts a primary save job
       * for every organization and stores it in saveRecSessionPrimaryRunnable, so later folder
       * failures append to it.
       */
      public static void startSaveRecSessionPrimaryThread() {
          if ((PMPUtils.isExternalLocationChanged() || getExportCount() == 0)
                  && "NOT_STARTED".equals(getExportStatus())) {
              ArrayList<Long> allOrgIds = OrganizationUtil.getOrganizationIdList();
              PMPJSON jobDetails = new PMPJSON();
              jobDetails.put("orgIds", allOrgIds);
              saveRecSessionPrimaryRunnable = new PrimaryRecordedSessionSaveJob(jobDetails);
              saveRecSessionPrimaryRunnable.setPriority(PMPRunnablePriority.ANONYMOUS);
              PasstrixAPIFactory.getThreadsApi().postNewJob(saveRecSessionPrimaryRunnable, 1);
          }
      }

      /**
       * to get number of remaining sessions to export
       * @return num of rows 
       */
    public static int getExportCount() {
        // Uses the same DNSNAME and LENGTH filter that exportRecordedSessionsFromDB walks, so the
        // count is the number of rows an export would visit. A size of -1 and any exception both
        // give 0.
        int count = 0;
        try {
            DataObject dob;
            String recSessTable = MSPUtil.getRecordedSessionTableName();
            SelectQuery query = new SelectQueryImpl(new Table(recSessTable));
            query.addSelectColumn(new Column(recSessTable, "TYPE"));
            query.addSelectColumn(new Column(recSessTable, "LENGTH"));
            query.addSelectColumn(new Column(recSessTable, "AUDITID"));
            Criteria dnsNameCri = new Criteria(new Column(recSessTable, "DNSNAME"), null, 0);
            Criteria lengthCri = new Criteria(new Column(recSessTable, "LENGTH"), -1, 1);
            dnsNameCri = dnsNameCri.and(lengthCri);
            query.setCriteria(dnsNameCri);
            dob = PersistenceHandler.persistence.get(query);
            count = dob.size(recSessTable);
            if (count == -1) {
                count = 0;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting export row count", e);
        }
        return count;
    }

    /**
     * Writes a location-status resource audit with the up message, using Not Applicable for
     * resource and account. Failures are only printed.
     */
    public static void setExternalDirectoryUp() {
        try {
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", ClientUtil.getServerName(), AuditConstants.externalRecordedSessionLocationStatus, I18NUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_status_up"));
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same audit as setExternalDirectoryUp, but with the down message.
     */
    public static void setExternalDirectoryDown() {
         try {
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", ClientUtil.getServerName(), AuditConstants.externalRecordedSessionLocationStatus, I18NUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_status_down"));
        }catch(Exception e) {
            e.printStackTrace();
         }
    }

    /**
     * Copies one org's stored recordings from the primary folder to the backup folder. Org "1"
     * reads Ptrx_RecordedSessionInfo; others read Ptrx_OrgRecordedSessionInfo_<orgId>. Rows are
     * filtered on DNSNAME and ISBACKEDUP. A copied file sets ISBACKEDUP true and a failing row
     * sets it false. All row changes are written in one update at the end.
     */
    public static void copyRecSessionsFromPrimToSec(String orgId) {
        String recSessTable = "";
        if (!"1".equals(orgId)) {
        	recSessTable = "Ptrx_OrgRecordedSessionInfo_"+orgId;
        } else {
        	recSessTable = "Ptrx_RecordedSessionInfo";
        }
        String primaryFileName = null;
        String secondaryFileName = null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table(recSessTable));
            query.addSelectColumn(new Column(recSessTable, "*"));
            Criteria isInPrimary = new Criteria(new Column(recSessTable, "DNSNAME"), null, 1);
            Criteria notInSecondary = new Criteria(new Column(recSessTable, "ISBACKEDUP"), true, 1);
            query.setCriteria(isInPrimary.and(notInSecondary));
            DataObject dob = PersistenceHandler.persistence.get(query);
            Iterator<Row> iter = dob.getRows(recSessTable);
            while (iter.hasNext()) {
                Row row = iter.next();
                try {
                    String type = row.get("TYPE").toString();
                    String auditId = row.get("AUDITID").toString();
                    boolean isSparkSSH = row.getBoolean("ISSPARKSSH");
                    // The primary name is tried in three forms: the plain name, the detailed name,
                    // and, for orgs other than 1, the org-specific detailed name. The last one is
                    // used only when neither the file nor its first split part exists. For type
                    // SSH, the part name is found by replacing ".sshv" with "_0.sshv".
                    primaryFileName = PMPUtils.constructFileName(type, auditId, true);
                    File checkFile = new File(primaryFileName);
                    if (!checkFile.exists()) {
                        primaryFileName = PMPUtils.constructFileNameWithDetails(type, auditId, true, false);
                    }
                    checkFile = new File(primaryFileName);
                    if (!checkFile.exists() && !new File(checkFile.getAbsolutePath().replace("."+type.toLowerCase()+"v", "_0."+type.toLowerCase()+"v")).exists() && !"1".equals(orgId)) {
                        primaryFileName = PMPUtils.constructFileNameWithOrgIDWithDetails(type, auditId, true, false, orgId);
                    }
                    File sourceFile = new File(primaryFileName);
                    List<String> srcFileNameList;
                     // Unsplit types copy one file. Other types list their parts with
                     // SSHFileSeperator.getFiles and fall back to the single name when no parts
                     // are found. These type comparisons are case-sensitive.
                     if ("RDP".equals(type) || "VNC".equals(type) || ("SSH".equals(type) && isSparkSSH) ) {
                        srcFileNameList = new ArrayList<>();
                        srcFileNameList.add(sourceFile.getAbsolutePath());
                    } else {
                        srcFileNameList = SSHFileSeperator.getFiles(sourceFile.getAbsolutePath());
                        if (srcFileNameList.isEmpty()) {
                            srcFileNameList.add(sourceFile.getAbsolutePath());
                        }
                    }
                    // The backup name is resolved the same way, in the same three steps, against
                    // the backup folder.
                    secondaryFileName = PMPUtils.constructFileName(type, auditId, true, true);
                    File checkFilesec = new File(secondaryFileName);
                    if (!checkFilesec.exists()) {
                        secondaryFileName = PMPUtils.constructFileNameWithDetails(type, auditId, true, true);
                    }
                    checkFile = new File(secondaryFileName);
                    if (!checkFile.exists() && !new File(checkFile.getAbsolutePath().replace("."+type.toLowerCase()+"v", "_0."+type.toLowerCase()+"v")).exists() && !"1".equals(orgId)) {
                        secondaryFileName = PMPUtils.constructFileNameWithOrgIDWithDetails(type, auditId, true, true, orgId);
                    }
                    File destinationFile = new File(secondaryFileName);
                    String sourceHome = new File(PMPUtils.getRecordingFolder(false)).getAbsolutePath()+File.separator +type;
                     String destinationHome = new File(PMPUtils.getRecordingFolder(true)).getAbsolutePath()+File.separator+type;
                    // Existing backup files or parts are deleted first, so no part of an older
                    // copy stays beside the new ones. A path outside the backup type folder is
                    // only audited and left in place.
                    if(destinationFile.exists() || new File(secondaryFileName.replace("."+type.toLowerCase()+"v", "_0."+type.toLowerCase()+"v")).exists()) {
                        List<String> destFileNames = null;
                     	if ("RDP".equals(type) || "VNC".equals(type) || ("SSH".equals(type) && isSparkSSH) ) {
                            destFileNames = new ArrayList<>();
                            destFileNames.add(destinationFile.getAbsolutePath());
                        } else {
                             destFileNames = SSHFileSeperator.getFiles(destinationFile.getAbsolutePath());
                            if (destFileNames.isEmpty()) {
                                destFileNames.add(destinationFile.getAbsolutePath());
                            }
                        }
                        destFileNames.forEach((String fName) -> {
                            if(PMPCodeViolationCheck.isFileAccessAllowed(destinationHome, fName, false)) {
                                
                                new File(fName).delete();
                            }else {
                            	  String userName = "System";
                                  String ipAddress = "localhost";
                                  if(PasstrixliteUtil.isCredentialAvailable()) {
                               	   userName = PasstrixliteUtil.getLoginName();
                                     ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                  }
                                  try {
                                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fName);
                                }catch(Exception exception) {
                                	logger.log(Level.SEVERE, exception.getMessage(),exception);
                                }
                            }
                            
                        });
                    }
                    boolean isDestinationDirectoryAvailable = destinationFile.getParentFile().mkdirs() || destinationFile.getParentFile().isDirectory();
                    if(isDestinationDirectoryAvailable) {
                    
                    srcFileNameList.forEach((String fileName) -> {
                    	File newTempFile=new File(fileName);
                    	// The backup path is the source path with the primary type folder swapped
                    	// for the backup one, so <primary>/SSH/name becomes <backup>/SSH/name.
                    	// Parent folders are created as needed.
                    	File newPath = new File(newTempFile.getAbsolutePath().replace(sourceHome, destinationHome));
                        try {
                            if(PMPCodeViolationCheck.isFileAccessAllowed(sourceHome, fileName, true, true) && PMPCodeViolationCheck.isFileAccessAllowed(destinationHome, newPath.getAbsolutePath(), false)) {
                                boolean isdest = newPath.getParentFile().mkdirs() || newPath.getParentFile().isDirectory();
                                Files.copy(newTempFile.toPath(), newPath.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                // Each copied file sets ISBACKEDUP true and queues the row change.
                                // Exceptions inside this lambda are logged there and don't reach
                                // the row-level catch.
                                row.set("ISBACKEDUP", true);
                                logger.log(Level.FINEST, "Successfully stored file in backup location : " + destinationFile);
                                dob.updateRow(row);
                            }else {
                            	 String userName = "System";
                                 String ipAddress = "localhost";
                                 if(PasstrixliteUtil.isCredentialAvailable()) {
                              	   userName = PasstrixliteUtil.getLoginName();
                                    ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                 }
                                 PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while storing recordings in backup location");
                            }
                        } catch (Exception exception) {
                            logger.log(Level.SEVERE, exception.getMessage(), exception);
                        }
                        });
                    }
                } catch (Exception e) {
                    // Any other failure for the row marks it as not backed up, and the loop moves
                    // on to the next row.
                    logger.log(Level.SEVERE, "Cant copy source file : {0} to destination directory {1}", new Object[]{primaryFileName, secondaryFileName});
                    row.set("ISBACKEDUP",false);
                     dob.updateRow(row);
                    e.printStackTrace();
                }
            }
            // One update writes every row change made in the loop.
            PersistenceHandler.update(dob);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to get session recording content from DB and store in file
     * @return export progress status
     */
    public static String exportRecordedSessionsFromDB(String userName, String ipAddress) {
        // Stores recordings still held in the CONTENT column as files, using the same filter as
        // getExportCount. Rows without content are skipped. Each written row gets LENGTH, DNSNAME,
        // null CONTENT and FILENAME, and an optional backup copy. Returns SUCCESS, or
        // PARTIAL_FAILURE if any row failed, FAILURE if the query or final update fails, and
        // FOLDERS_NOT_CREATED if a destination folder can't be made.
        String recSessTable = MSPUtil.getRecordedSessionTableName();
        boolean result = false;
        boolean partialFailure = false;
        String constructedFileName = null;
        String type = null;
        String auditId = null;
        boolean isSparkSSH = false;
        try {
            DataObject dob;
            SelectQuery query = new SelectQueryImpl(new Table(recSessTable));
            query.addSelectColumn(new Column(recSessTable, "*"));
            Criteria dnsNameCri = new Criteria(new Column(recSessTable, "DNSNAME"), null, 0);
            Criteria lengthCri = new Criteria(new Column(recSessTable, "LENGTH"), -1, 1);
            query.setCriteria(dnsNameCri.and(lengthCri));
            dob = PersistenceHandler.persistence.get(query);
            Iterator<Row> iter = dob.getRows(recSessTable);
            while (iter.hasNext()) {
                Row row = iter.next();
                InputStream is = null;
                ByteArrayInputStream content = null;
                try {
                    type = row.get("TYPE").toString();
                    auditId = row.get("AUDITID").toString();
                    isSparkSSH = (Boolean) row.get("ISSPARKSSH");
                    constructedFileName = PMPUtils.constructFileNameWithDetails(type, auditId, false, false);
                    File destinationFile = new File(constructedFileName);
                    boolean isDestinationDirectoryAvailable = destinationFile.getParentFile().mkdirs() || destinationFile.getParentFile().isDirectory();
                    String destinationHome = destinationFile.getPath();
                     // destinationHome is reassigned to the type folder of the recording folder,
                     // which the access checks below use as the allowed root.
                     destinationHome = PMPUtils.getRecordingFolder(false)+File.separator +type;
                    // Returning here skips the final update, so changes to rows handled earlier in
                    // this call are not written.
                    if (!isDestinationDirectoryAvailable) {
                        result = false;
                        return "FOLDERS_NOT_CREATED";
                     }
                    is = (InputStream) row.get("CONTENT");
                    if (is == null) {
                        logger.log(Level.INFO, "Content not present in DB. Audit ID : " + auditId);
                        continue;
                    }
                    // A file already at the target is removed first, after the same access check
                    // that the write uses.
                    if (destinationFile.exists()) {
                        if(!PMPCodeViolationCheck.isFileAccessAllowed(destinationHome, constructedFileName, false)) {
                            PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+constructedFileName);
                             throw new Exception("Tried to access unauthorized files while deleting recorded session media "+constructedFileName);
                        }
                         destinationFile.delete();
                    }
                    // For types other than RDP, VNC and Spark SSH, content decrypted with the
                    // general key is encrypted again with the recording key. This matches the
                    // files that updateDatabase writes.
                    if (!"RDP".equalsIgnoreCase(type) && !"VNC".equalsIgnoreCase(type) && (!"SSH".equalsIgnoreCase(type) || !isSparkSSH)) {
                        content = (ByteArrayInputStream) PasstrixCryptoUtil.decrypt(is);
                        String encKey = PasstrixCryptoUtil.decrypt(PMPUtils.getRecSessEncKey());
                        byte[] contents = PasstrixCryptoUtil.encrypt(IOUtils.toByteArray(content), PassTrixEncryptionManager.convertStringToSecretKey.apply(encKey));
                        if(!PMPCodeViolationCheck.isFileAccessAllowed(destinationHome, constructedFileName, false)) {
                        	PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while copying recording content to file "+constructedFileName);
                            throw new Exception("Tried to access unauthorized files while copying recording content to file "+constructedFileName);
                        }
                        if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
                            Files.copy(new ByteArrayInputStream(contents), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }

                    } else {
                        // RDP, VNC and Spark SSH content is stored decrypted. Merger gets a copy
                        // of the bytes. When it returns true, those bytes are written; otherwise
                        // the original stream is. reset rewinds that stream, which toByteArray has
                        // already read to the end.
                        content = (ByteArrayInputStream) PasstrixCryptoUtil.decrypt(is);
                        byte[] bytearray = IOUtils.toByteArray(content);
                        Boolean status = Merger.fix(bytearray);
                        if (status) {
                            content = new ByteArrayInputStream(bytearray);
                        }
                        content.reset();
                        if(!PMPCodeViolationCheck.isFileAccessAllowed(destinationHome, constructedFileName, false)) {
                        	PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while copying recording content to file "+constructedFileName);
                            throw new Exception("Tried to access unauthorized files while copying recording content to file "+constructedFileName);
                        }
                        if (!"true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
                            Files.copy(content, destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                    // A zero length, which also happens when storing is turned off, counts as a
                    // failure. DNSNAME is cleared and the result becomes PARTIAL_FAILURE.
                    if (destinationFile.length() > 0) {
                        String dnsName = PMPUtils.getDNSNameFromAuditTable(auditId);
                        row.set("LENGTH", destinationFile.length());
                        row.set("CONTENT", null);
                        row.set("DNSNAME", dnsName);
                        row.set("FILENAME", null);

                        /* code to backup the files to Backup location if Specified*/
                        try {
                            String backupLocation = PMPUtils.getBackupExternalRecSessionLocation();
                            if (backupLocation != null && !backupLocation.equals("NOTSET")) {

                                String backupFileName = PMPUtils.constructFileNameWithDetails(type, auditId.toString(),false,true);
                                File backupFile = new File(backupFileName);

                                boolean isBackupDirectoryAvailable = backupFile.getParentFile().mkdirs() || backupFile.getParentFile().isDirectory();
                                if (isBackupDirectoryAvailable) {
                                    if(!PMPCodeViolationCheck.isFileAccessAllowed(destinationHome, constructedFileName, true, true) || !PMPCodeViolationCheck.isFileAccessAllowed(backupLocation, backupFileName, false)) {
                                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while copying recorded session file "+constructedFileName+" to "+backupFileName);
                                    throw new Exception("Tried to access unauthorized files while copying recorded session file "+constructedFileName+" to "+backupFileName);
                                    }
                                    Files.copy(destinationFile.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                    row.set("ISBACKEDUP", true);
                                    logger.log(Level.FINEST, "Successfully stored file in backup location : " + backupFileName);
                                }
                            }
                         } catch (Exception e) {
                            // A backup failure clears DNSNAME and marks a partial failure. The
                            // other values set above stay on the row.
                            row.set("DNSNAME", null);
                            dob.updateRow(row);
                            partialFailure = true;
                            e.printStackTrace();
                        }
                        dob.updateRow(row);
                    } else {
                        row.set("DNSNAME", null);
                        dob.updateRow(row);
                         partialFailure = true;
                    }
                } catch (Exception e) {
                    // A per-row failure logs the file name, type and audit id, clears DNSNAME,
                    // marks a partial failure, and the loop continues.
                    logger.log(Level.INFO, "DEBUG INFO : : : : FILENAME : " + constructedFileName + " , TYPE : " + type + ", auditId : " + auditId);
                    row.set("DNSNAME", null);
                    dob.updateRow(row);
                    partialFailure = true;
                    e.printStackTrace();
                } finally {
                    // Also runs for rows skipped with continue, since that still passes through
                    // finally.
                    IOUtils.closeQuietly(content);
                    IOUtils.closeQuietly(is);
                }
            }
          PersistenceHandler.update(dob);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        if (result) {
            if (partialFailure) {
                return "PARTIAL_FAILURE";
            }
            return "SUCCESS";
        }
        return "FAILURE";
    }

    /**
     * Close errors are logged and swallowed, so the caller's own result or exception is not
     * replaced.
     */
    private static void closeStream(Closeable streamRef) {
        try {
            if (streamRef != null) {
                streamRef.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in closing stream ", streamRef);
        }
    }

    /**
     * Reads EXPORTSTATUS from Ptrx_Configuration. When no row exists, one is inserted with
     * NOT_STARTED. Errors also give NOT_STARTED.
     */
    public static String getExportStatus() {
        DataObject dObj = null;
        String exportStatus = "NOT_STARTED";
        try {
            dObj = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "EXPORTSTATUS", 0));
            if (!dObj.containsTable("Ptrx_Configuration")) {
                dObj = PersistenceHandler.getNewDO();
                Row rw = new Row("Ptrx_Configuration");
                rw.set("CONFKEY", "EXPORTSTATUS");
                rw.set("CONFVALUE", exportStatus);
                dObj.addRow(rw);
                PersistenceHandler.update(dObj);
            } else {
                Row rw = dObj.getFirstRow("Ptrx_Configuration");
                exportStatus = (String) rw.get("CONFVALUE");
            }
            return exportStatus;
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            return "NOT_STARTED";
        }
    }

    public static void setExportStatus(String exportStatus) {
        try {
            // Update only: if getExportStatus has never created the EXPORTSTATUS row, this call
            // changes nothing.
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new Criteria(column, "EXPORTSTATUS", 0);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE", exportStatus);
            PersistenceHandler.persistence.update(query);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * Returns the row for auditId from the current org's table. Any exception is logged and gives
     * null.
     */
    public static Row getRecordedFileRow(String auditId){
    	DataObject dob = null;
		try{
                        String recSessTable = MSPUtil.getRecordedSessionTableName();	
			SelectQuery query = new SelectQueryImpl(new Table(recSessTable));
                	query.addSelectColumn(new Column(recSessTable, "*"));
			Criteria cri = new Criteria(new Column(recSessTable, "AUDITID"), auditId, 0); 
			query.setCriteria(cri);		
			dob = PersistenceHandler.persistence.get(query);
			Row r = dob.getRow(recSessTable);
	
			return r;
	}
	catch(Exception exc)
	{
		logger.log(Level.INFO,exc.getMessage());
		logger.log(Level.FINEST,exc.getMessage(),exc );
	return null;
	}
}

    /**
     * Registers a new session's temporary file as a row with FILENAME set and ISSPARKSSH false,
     * written through the RO persistence bean. Restart and close processing later pick up rows by
     * their FILENAME. Failures are only logged.
     */
    public static void recordFileOnSessionCreation(Object auditId, String fileName, String type) {
        try {
            DataObject dataObj = new WritableDataObject();
            String recSessTable = MSPUtil.getRecordedSessionTableName();
            Row row = new Row(recSessTable);

            row.set("AUDITID", auditId);
            row.set("FILENAME", fileName);
            row.set("TYPE", type);
            row.set("NUMERICID", null);
            row.set("SESSIONID", null);
            row.set("ISSPARKSSH",false);
            dataObj.addRow(row);
            DataObject dObj= PasstrixliteUtil.getROPersistenceBean().update(dataObj);
            logger.log(Level.FINEST, "Successfully a row added in databse with audit id and file name. Row " + dObj.getRow(recSessTable));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while adding a row in database with audit id " + auditId + " file name " + fileName, e);
    }
 }

 /**
  * Inserts one row linking AUDITID to RecordedSessionAuditID in tableName. Returns the written
  * DataObject, or null if the insert fails.
  */
 public static DataObject addAutoLogonHelper(String tableName,String auditId,String recordedSessionAuditid){
        try{
            DataObject dataObj = new WritableDataObject();
            Row row = new Row(tableName);
            row.set("AUDITID",auditId);
            row.set("RecordedSessionAuditID",recordedSessionAuditid);
            dataObj.addRow(row);
            PersistenceHandler.update(dataObj);
            logger.log(Level.FINEST, "Added a new record to ptrx_autologonsessionmapper","ds");
            return dataObj;
        }
        catch(Exception e){
            logger.log(Level.INFO,"Exception caught while adding to PTRX_AUTOLOGONSESSIONMAPPER",e);
            return null;
        }
    }

    /**
     * Spark SSH variant. It stores NUMERICID and SESSIONID and sets ISSPARKSSH true, which makes
     * the close path copy the file without encrypting it.
     */
    public static void recordFileOnSessionCreation(Object auditId, String fileName, String type, int numericId, String sessionID) {
        try {
            DataObject dataObj = new WritableDataObject();
            String recSessTable = MSPUtil.getRecordedSessionTableName();
            Row row = new Row(recSessTable);

            row.set("AUDITID", auditId);
            row.set("FILENAME", fileName);
            row.set("TYPE", type);
            row.set("NUMERICID", numericId);
            row.set("SESSIONID", sessionID);
            row.set("ISSPARKSSH",true);
            dataObj.addRow(row);
            DataObject dObj= PasstrixliteUtil.getROPersistenceBean().update(dataObj);
            logger.log(Level.FINEST, "Successfully a row added in database with audit id and file name. Row " + dObj.getRow(recSessTable));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while adding a row in database with audit id " + auditId + " file name " + fileName, e);
        }
    }

    public static void recordFileOnSessionClose(Object auditId, String fileName, String type, String userName, String ipAddress) {
        recordFileOnSessionClose(auditId, fileName, type, userName, ipAddress, null, null, null, null, null);
    }

    /**
     * RO servers pass the full details so the RO name builder and RO row are used; other servers
     * look up the current org's table. The source is deleted again only when storing succeeded and
     * recsession.delete is unset or "true". Any other value, such as "false", keeps the file.
     */
    public static void recordFileOnSessionClose(Object auditId, String fileName, String type, String userName, String ipAddress, String resourceName, String dnsName, String lastAccessedTime, Integer numericId, String sessionId) {
        boolean fileUpdated=false;
        if(ClientUtil.isROServer){
            String recSessTable = MSPUtil.getRecordedSessionTableName();
        	fileUpdated = updateDatabase(auditId, fileName, type, recSessTable, userName, ipAddress, resourceName, dnsName, lastAccessedTime, numericId, sessionId);
        }else {
        	fileUpdated = updateDatabase(auditId, fileName, type, userName, ipAddress);
        }
        String isDeleteFile = PasstrixliteUtil.getSystemProperty("recsession.delete");
        if (fileUpdated && ((isDeleteFile == null) || "true".equals(isDeleteFile))) {
            deleteFile(fileName, userName, ipAddress);
        }
     }
	
   /**
    * Deletes only paths inside server.dir/rec; any other path is audited and refused. A file that
    * can't be deleted now is scheduled for deletion at JVM exit. Exceptions are logged and never
    * thrown.
    */
   public static void deleteFile(String fileName, String userName, String ipAddress) {
        try {
                    String homeDir = PasstrixliteUtil.getSystemProperty("server.dir") +File.separator +"rec";
                              if(!PMPCodeViolationCheck.isFileAccessAllowed(homeDir, fileName, false)) {
                                         PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fileName);
                                         throw new Exception("Tried to access unauthorized files while deleting recorded session media "+fileName);
                                     }
                    File file = new File(fileName);
                    boolean isDeleted = file.delete();
                    if(!isDeleted) {
                    		file.deleteOnExit();
                    	}
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while deleting the source file " + fileName, e);
        }
    }

    /**
     * to add a row in UserAudit with authorization reason
     * @param request HttpServletRequest
     * @param userId adminUserId
     * @param userName admin userName
     * @param dnsName resource dnsName
     * @param accountName resource's accountName
     * @return the audit DataObject
     * @throws Exception
     */
    public static Object getAuditId(HttpServletRequest request, long userId, String userName, String dnsName, String accountName) throws Exception {
        return getAuditId(request, userId, userName, dnsName, accountName, false);
    }

    public static Object getAuditId(HttpServletRequest request, long userId, String userName, String dnsName, String accountName, boolean isLoggedInUser) throws Exception {
        return getAuditId(request, userId, userName, dnsName, accountName, isLoggedInUser, 0);
    } 

    /**
     * Builds the retrieval reason for an autologon, writes the audit row and returns the audit
     * DataObject. A missing resourceId, or a missing accountId when the caller is not the
     * logged-in user, makes new Long throw NumberFormatException to the caller. A logged-in user
     * without an accountId is treated as account -1.
     */
    public static Object getAuditId(HttpServletRequest request, long userId, String userName, String dnsName, String accountName, boolean isLoggedInUser, long appGatewayId) throws Exception {
        String resourceId = request.getParameter("resourceId");
        String accountId = request.getParameter("accountId");
        boolean isPKIAuth = false;
        if (request.getAttribute("isPKIAuth") != null) {
            isPKIAuth = (Boolean) request.getAttribute("isPKIAuth");
        }
        if(accountId == null && isLoggedInUser){
            accountId = "-1";
        }
        Long passwdId = PersistenceHandler.getPasswordId(new Long(accountId));
        String resourceName = PersistenceHandler.getResourceName(new Long(resourceId));
        String protocol = request.getParameter("PROTOCOL");
        // The protocol defaults to Windows Remote Desktop. RDP with console=on is audited as RDP
        // Console Session.
        protocol = protocol == null ? "Windows Remote Desktop" : protocol;
        if (protocol.equals("RDP") && request.getParameter("console") != null && request.getParameter("console").equals("on")) {
            protocol = "RDP Console Session";
        }
        String reason = request.getParameter("reason");
        String helpdeskRequestId = request.getParameter("helpdeskRequestId");
        String isreason = request.getParameter("isreason");
        boolean isPasswordEntered = false;
        String pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{protocol, I18NUserUtil.getMsg("java.PMPUtils.Connect_to_the_machine") + " " + dnsName});
        if (accountId != null && !accountId.equals("-1") && resourceId != null) {
            Long wResId = PMPNotificationUtils.getResourceId(new Long(accountId));
            String domainName = PersistenceHandler.getResourceDomain(wResId);
            if (domainName != null && domainName.length() != 0) {
                domainName += "\\";
            }else {
                domainName="";
            }
            if (wResId.longValue() != new Long(resourceId).longValue()) {
                pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{protocol, I18NUtil.getMsg("java.PMPUtils.Connect_to_the_machine") + " " + domainName + accountName + "@" + resourceName + " (" + dnsName + ")"});
                if (!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resaudit.targetresname_as_resname", "false").trim())) {
                	resourceName = PersistenceHandler.getResourceName(wResId);
               }
            }
           }
           // A normal retrieval records the password access and marks this password as recently
           // used by the user.
           if (isLoggedInUser == false) {
               PersistenceHandler.PasswordAccessed(resourceName, accountName, userId);
            PasswordUtils.setRecentPassword(new Long(accountId), userId);
        } else if (accountName == null || ("SQL".equals(protocol) && accountId.equals("-1"))) {
            isPasswordEntered = true;
            if (accountName != null) {
                if ("SSH".equals(protocol)) {
                    pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.custom_PasswordEntered_Reason",new String[]{"SSH", dnsName});
                } else if ("SQL".equals(protocol)) {
                    pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.custom_PasswordEntered_Reason",new String[]{"SQL", dnsName});
                } else {
                    pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.custom_PasswordEntered_Reason",new String[]{"Windows RDP", dnsName});
                }
            } else {
                if (UserUtils.getUserType(userId).equals(3L)) {
                    if ("SSH".equals(protocol)) {
                        pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.ldap_PasswordEntered_Reason_SSH", new String[]{dnsName});
                    } else if ("SQL".equals(protocol)) {
                        pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.ldap_PasswordEntered_Reason_SQL", new String[]{dnsName});
                    } else {
                        pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.ldap_PasswordEntered_Reason", new String[]{dnsName});
                    }
                } else if (UserUtils.getUserType(userId).equals(2L)) {
                    if ("SSH".equals(protocol)) {
                        pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.azure_ad_PasswordEntered_Reason_SSH", new String[]{dnsName});
                    } else if ("SQL".equals(protocol)) {
                        pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.azure_ad_PasswordEntered_Reason_SQL", new String[]{dnsName});
                    } else {
                        pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.azure_ad_PasswordEntered_Reason", new String[]{dnsName});
                    }
                } else {
                    if ("SSH".equals(protocol)) {
                        pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.PasswordEntered_Reason_SSH", new String[]{dnsName});
                    } else if ("SQL".equals(protocol)) {
                        pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.PasswordEntered_Reason_SQL", new String[]{dnsName});
                    } else {
                        pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.PasswordEntered_Reason", new String[]{dnsName});
                    }
                }
            }
            accountName = null == accountName ? userName : accountName;
            resourceName = PersistenceHandler.getResourceName(new Long(resourceId));
        }  
        String ipAddress = ClientUtil.getRemoteHost(request);
        boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
        // The per-user RETRIEVALREASON option counts only when the global setting is on.
        if (retrievalReason) {
            retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
        }
        // For retrieved passwords with helpdesk retrieval on, the reason gains the helpdesk audit
        // reason when a request id is given or required. It then gets " - helpdesk label-id -
        // reason label-reason", and an empty reason becomes Not Entered unless retrieval reasons
        // are required. Without helpdesk, the reason is appended only when isreason is "true" and
        // the reason is non-blank.
        if (!isPasswordEntered) {
            boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId,new Long(accountId));
            boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);
            if (helpdeskRetrieve) {
                HashMap resultMap = null;
                String auditReason = null;
                if ((helpdeskRequestId != null && !helpdeskRequestId.trim().equals("")) || retrievalHelpDesk) {
                    resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskRequestId, passwdId, Long.valueOf(userId),"AUTOLOGON");
                    auditReason = (String) resultMap.get("AUDITREASON");
                    pwdRetReason = pwdRetReason + " - " + auditReason;
                } else {
                    helpdeskRequestId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                }
                if ((reason == null || reason.trim().equals("")) && !retrievalReason) {
                    reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                }
                pwdRetReason += " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "-" + helpdeskRequestId +" - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "-" + reason;
            } else if (isreason != null && isreason.equals("true") && reason != null && !reason.trim().equals("")) {
                pwdRetReason = pwdRetReason +" - "+reason;
            }
        } else{
            if (reason != null && !reason.trim().equals("")) {
                pwdRetReason += " - " + reason;
            }
        }

        // When recording storage is turned off, the audit reason says so.
        if("true".equals(PasstrixliteUtil.getSystemProperty("session.do_not_store_recording", "false"))) {
            pwdRetReason += " - " + I18NUserUtil.getMsg("java.session_recording.recording_disabled_by_property");
        }

        // Auditing
        DataObject dobj;
        // A non-zero appGatewayId sends the details as JSON to the gateway audit. Both paths pick
        // the audit type in the same order: password entered, then PKI key retrieval, then
        // password retrieval. The last two take the client type from the request headers and
        // APP_NAME.
        if (appGatewayId != 0) {
            String appGatewayName = AppgatewayUIUtils.getAppGatewayName(appGatewayId);
            JSONObject params = new JSONObject();
            params.put("resourceName", resourceName);
            params.put("accountName", accountName);
            params.put("userName", userName);
            params.put("ipAddress", ipAddress);
            params.put("reason", pwdRetReason);
            params.put("helpdeskRequestId", helpdeskRequestId);
            params.put("appGatewayName", appGatewayName);

            if (isPasswordEntered) {
                params.put("type", AuditConstants.passwordEntered);
                dobj = PersistenceHandler.appgatewayResourceAudit(params);
            } else if (isPKIAuth) {
                int clientType = PMPAPIUtil.getAutoLogonClientTypeRequestFromBrowserAddon(request.getHeader("requestFrom"), request.getHeader("clientType"), request.getParameter("APP_NAME"));
                params.put("clientType", clientType);
                params.put("type", AuditConstants.userAccountkeyRetrieved);
                dobj = PersistenceHandler.appgatewayResourceAudit(params);
            } else {
                int clientType = PMPAPIUtil.getAutoLogonClientTypeRequestFromBrowserAddon(request.getHeader("requestFrom"), request.getHeader("clientType"), request.getParameter("APP_NAME"));
                params.put("clientType", clientType);
                params.put("type", AuditConstants.passwordRetrieved);
                dobj = PersistenceHandler.appgatewayResourceAudit(params);
            }
        }
        else {
            if (isPasswordEntered) {
                dobj = PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordEntered, pwdRetReason, null ,helpdeskRequestId);
            } else if (isPKIAuth) {
                int clientType = PMPAPIUtil.getAutoLogonClientTypeRequestFromBrowserAddon(request.getHeader("requestFrom"), request.getHeader("clientType"), request.getParameter("APP_NAME"));
                dobj = PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.userAccountkeyRetrieved, pwdRetReason, null, null, clientType, helpdeskRequestId);
            } else {
                int clientType = PMPAPIUtil.getAutoLogonClientTypeRequestFromBrowserAddon(request.getHeader("requestFrom"), request.getHeader("clientType"), request.getParameter("APP_NAME"));
                dobj = PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, pwdRetReason, null, null, clientType, helpdeskRequestId);
            }
        }
        // outside RO servers, register the user audit id as the related audit of this thread
        if(!ClientUtil.isROServer()){
            AuditUtils.getAuditIdAndSetInRelatedAuditThread(dobj, String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), true);
        }
        return dobj;
    }
    
    /**
     * VNC autologon audit with the account shown as Not Applicable. The reason is extended only
     * when isreason is "true" and the reason is non-blank. Returns the AUDITID of the new row in
     * the current org's audit table.
     */
    public static Long getAuditIdVnc(HttpServletRequest request, long userId, String userName, String dnsName) throws Exception {
        
        String resourceId = request.getParameter("resourceId");       
        String resourceName = PersistenceHandler.getResourceName(new Long(resourceId));
        String reason = request.getParameter("reason");
        String isreason = request.getParameter("isreason");
        String pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{"VNC",I18NUserUtil.getMsg("java.PMPUtils.Connect_to_the_machine")+dnsName});
        String accountName =  I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.AddAccountAction.NA");
        String ipAddress = ClientUtil.getRemoteHost(request);
        boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
        if (retrievalReason) {
            retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
        }
        if(isreason != null && isreason.equals("true") && (reason != null && !reason.trim().equals(""))){
           pwdRetReason += " - " + reason;
        }
        DataObject dobj = PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, pwdRetReason);
        Row r = dobj.getRow(MSPUtil.getAuditTableName());
        return (Long) r.get("AUDITID");
    }

/**
 * to delete session recorded content from DB
 */
    public static void deleteRecordedPlayOnSchedule() {
        // Purges every recording whose PLAYSTATUS is Not Deleted. Rows with a DNS name other than
        // the text "null" have their files in the recording folder. Other rows may still hold a
        // temporary FILENAME, or only DB content. Each row is saved right after it is handled. An
        // access refusal throws out of the loop and leaves the later rows for the next run.
        String recSessTableName = MSPUtil.getRecordedSessionTableName();
        try {
            boolean isDeleted = false;
            Criteria criteria = new Criteria(new Column(recSessTableName, "PLAYSTATUS"), "Not Deleted", 0);
            DataObject d = PersistenceHandler.getObjects(recSessTableName, criteria);
            if (d.containsTable(recSessTableName)) {
                Iterator it = d.getRows(recSessTableName);
                while (it.hasNext()) {
                    Row r1 = (Row) it.next();
                    String type = (String) r1.get("TYPE");
                    Long auditId = Long.valueOf((String) r1.get("AUDITID"));
                    String dnsName = (String) r1.get("DNSNAME");
                    if (dnsName != null && !"null".equals(dnsName)) {
                        // The plain name is tried first, and the detailed name only when the plain
                        // file doesn't exist.
                        String fileName = PMPUtils.constructFileName(type, String.valueOf(auditId), true);
                        String homeFolder = PMPUtils.getRecordingFolder(false)+File.separator +type;
                        if(!PMPCodeViolationCheck.isFileAccessAllowed(homeFolder, fileName, false)) {
                            String userName = "System";
                            String ipAddress = "localhost";
                            if(PasstrixliteUtil.isCredentialAvailable()) {
                             	   userName = PasstrixliteUtil.getLoginName();
                                   ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                }
                                PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fileName);
                        		throw new Exception("Tried to access unauthorized files while deleting recorded session media "+fileName);
                            }
                        File checkFile = new File(fileName);
                        if (!checkFile.exists()) {
                            fileName = PMPUtils.constructFileNameWithDetails(type, String.valueOf(auditId), true, false);
                        }
                        File externalFile = new File(fileName);
                        // A split recording is removed through SSHFileSeperator.deleteFiles when
                        // its first part exists. The single file, if present, is deleted
                        // afterwards, and its result sets isDeleted.
                        List<String> myList = SSHFileSeperator.getFiles(fileName);
                        if (myList.size() > 0) {
                            File externalFileMultiple = new File(myList.get(0));
                            if (externalFileMultiple.exists()) {
                                isDeleted = SSHFileSeperator.deleteFiles(fileName);
                            }
                        }
                        if(externalFile.exists()) {
                        	if(!PMPCodeViolationCheck.isFileAccessAllowed(homeFolder, fileName, false)) {
                            	String userName = "System";
                                String ipAddress = "localhost";
                                if(PasstrixliteUtil.isCredentialAvailable()) {
                                 	   userName = PasstrixliteUtil.getLoginName();
                                       ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                    }
                                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fileName);
                            		throw new Exception("Tried to access unauthorized files while deleting recorded session media "+fileName);
                                }
                                isDeleted = externalFile.delete();
                            }
                        // A failed delete leaves PLAYSTATUS unchanged and schedules the file for
                        // deletion at JVM exit.
                        if (isDeleted) {
                            r1.set("PLAYSTATUS", "Deleted");
                        } else {
                            logger.log(Level.FINEST, "File purge failed. Filename : " + fileName);
                            if(!PMPCodeViolationCheck.isFileAccessAllowed(homeFolder, fileName, false)) {
                            	 String userName = "System";
                                 String ipAddress = "localhost";
                                 if(PasstrixliteUtil.isCredentialAvailable()) {
                              	   userName = PasstrixliteUtil.getLoginName();
                                    ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                 }
                            	PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fileName);
                            	throw new Exception("Tried to access unauthorized files while deleting recorded session media "+fileName);
                             }
                            externalFile.deleteOnExit();
                        }
                        d.updateRow(r1);
                    } else {
                        // No DNS name: the temporary file under server.dir/rec is deleted, and
                        // FILENAME and CONTENT are cleared. When there is no file either, CONTENT
                        // is cleared, LENGTH is set to 0 and the row is marked Deleted.
                        String fileName = (String) r1.get("FILENAME");
                        if (fileName != null) {
                            File externalFile = new File(fileName);
                            String homeDir = PasstrixliteUtil.getSystemProperty("server.dir") +File.separator +"rec";
                            if(!PMPCodeViolationCheck.isFileAccessAllowed(homeDir, fileName, false)) {
                            	 String userName = "System";
                                 String ipAddress = "localhost";
                                 if(PasstrixliteUtil.isCredentialAvailable()) {
                              	   userName = PasstrixliteUtil.getLoginName();
                                    ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                 }
                            	PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fileName);
                            	throw new Exception("Tried to access unauthorized files while deleting recorded session media "+fileName);
                             }
                            isDeleted = externalFile.delete();
                            if (isDeleted) {
                                r1.set("PLAYSTATUS", "Deleted");
                            } else {
                                r1.set("PLAYSTATUS", "Not Deleted");
                            }
                            r1.set("CONTENT", null);
                            r1.set("FILENAME", null);
                        } else {
                            r1.set("CONTENT", null);
                            r1.set("LENGTH", "0");
                            r1.set("PLAYSTATUS", "Deleted");
                            isDeleted = true;
                        }
                        d.updateRow(r1);
                    }
                    PersistenceHandler.update(d);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, ex.getMessage());
        }
    }

    /**
     * to check whether session is deleted
     * @param auditId
     * @return true if deleted, else false
     */
   public static boolean checkPlaySessionDeleted(String auditId){
	   // True only when the row's PLAYSTATUS is exactly Deleted. A missing row or any exception
	   // gives false.
	   String recSessTableName = MSPUtil.getRecordedSessionTableName();
	   try {
		   boolean isDeleted = false;
		   Criteria criteria = new Criteria(new Column(recSessTableName,"AUDITID"),auditId,0);
		   DataObject d = PersistenceHandler.getObjects(recSessTableName, criteria);
		   if(d.containsTable(recSessTableName)){
                       Row r1 = d.getFirstRow(recSessTableName);
                       String playStatus = (String)r1.get("PLAYSTATUS");
                       if ("Deleted".equals(playStatus)) {
                           isDeleted = true;
                       } else {
		   			isDeleted = false;
		   		}
                       }
          return isDeleted;	 
	   } catch (Exception ex) {
		    logger.log(Level.INFO, ex.getMessage());
            		return false;
        		}
	 }
        
	    /**
	     * Same as checkPlaySessionDeleted, but reads CHATSTATUS.
	     */
	    public static boolean checkChatSessionDeleted(String auditId){
	       String recSessTableName = MSPUtil.getRecordedSessionTableName();
        try {
                    boolean isDeleted = false;
           Criteria criteria = new Criteria(new Column(recSessTableName,"AUDITID"),auditId,0);
                    DataObject d = PersistenceHandler.getObjects(recSessTableName, criteria);
                    if(d.containsTable(recSessTableName)){
                        Row r1 = d.getFirstRow(recSessTableName);
                        String playStatus = (String)r1.get("CHATSTATUS");
                        if ("Deleted".equals(playStatus)) {
                        	isDeleted = true;
                        } else {
            	    			isDeleted = false;
            	    		}
                        }
           return isDeleted;
    	 } catch (Exception ex) {
	            logger.log(Level.INFO, ex.getMessage());
            	return false;
    	}
	 }

/**
 * to delete session recorded content  from file
 * @param isApprove true if delete chat/AAE confirmation or delete play confirmation
 * @return true if file deleted, else false.
 */
    public static boolean deleteRecordedPlay(String auditId, boolean isApprove) {
        // Resolves a pending play deletion. With isApprove false, the request is rejected by
        // setting PLAYSTATUS to an empty string, and false is returned. With approval, split parts
        // and then the single file are deleted; success sets Deleted and LENGTH 0, failure sets
        // Not Deleted. A row with neither file nor DNS name is just marked Deleted with CONTENT
        // cleared.
        String recSessTableName = MSPUtil.getRecordedSessionTableName();
        try {
            boolean isDeleted = false;
            Criteria criteria = new Criteria(new Column(recSessTableName, "AUDITID"), auditId, 0);
            DataObject d = PersistenceHandler.getObjects(recSessTableName, criteria);
            if (d.containsTable(recSessTableName)) {
                Row r1 = d.getFirstRow(recSessTableName);
                String dnsName = (String) r1.get("DNSNAME");
                String type = (String) r1.get("TYPE");
                if (dnsName != null && !"null".equals(dnsName)) {
                    String fileName = PMPUtils.constructFileName(type, String.valueOf(auditId), true);
                    File checkFile = new File(fileName);
                    if (!checkFile.exists()) {
                        fileName = PMPUtils.constructFileNameWithDetails(type, String.valueOf(auditId), true, false);
                    }
                    File externalFile = new File(fileName);					
                    List<String> myList = SSHFileSeperator.getFiles(fileName);
                    if (isApprove) {
                        if (myList.size() > 0) {
                            File externalFileMultiple = new File(myList.get(0));
                            if (externalFileMultiple.exists()) {
                                isDeleted = SSHFileSeperator.deleteFiles(fileName);
                            }
                        }
                        if (externalFile.exists()) {
                            // The allowed root is the path up to the type folder. For
                            // /data/rec/SSH/x with type ssh, indexOf("SSH") minus one cuts before
                            // the separator and gives /data/rec. The first occurrence of the
                            // upper-case type in the path decides the cut.
                            String homeDir = externalFile.getPath().substring(0, (fileName.indexOf(type.toUpperCase()) - 1));
                            if(!PMPCodeViolationCheck.isFileAccessAllowed(homeDir, fileName, false)) {
                            	String userName = "System";
                                String ipAddress = "localhost";
                                if(PasstrixliteUtil.isCredentialAvailable()) {
                                 	   userName = PasstrixliteUtil.getLoginName();
                                       ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                    }
                                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fileName);
                            		throw new Exception("Tried to access unauthorized files while deleting recorded session media "+fileName);
                                }
                            isDeleted = externalFile.delete();
                        }
                        if (isDeleted) {
                            r1.set("PLAYSTATUS", "Deleted");
                            r1.set("LENGTH", "0");
                        } else {
                            r1.set("PLAYSTATUS", "Not Deleted");
                        }
                    } else {
                        r1.set("PLAYSTATUS", "");
                    }
                    d.updateRow(r1);
                } else {
                    // Rows that still hold a temporary file lose CONTENT and FILENAME whether or
                    // not the request was approved.
                    String fileName = (String) r1.get("FILENAME");
                    if (fileName != null) {
                        File externalFile = new File(fileName);
                        List<String> myList = SSHFileSeperator.getFiles(fileName);
                        if (isApprove) {
                            if (myList.size() > 0) {
                                File externalFileMultiple = new File(myList.get(0));
                                if (externalFileMultiple.exists()) {
                                    isDeleted = SSHFileSeperator.deleteFiles(fileName);
                                }
                            }
                            if (externalFile.exists()) {
                                String homeDir = PasstrixliteUtil.getSystemProperty("server.dir") +File.separator +"rec";
                                if(!PMPCodeViolationCheck.isFileAccessAllowed(homeDir, fileName, false)) {
                                	String userName = "System";
                                    String ipAddress = "localhost";
                                    if(PasstrixliteUtil.isCredentialAvailable()) {
                                     	   userName = PasstrixliteUtil.getLoginName();
                                           ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                        }
                                        PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fileName);
                                		throw new Exception("Tried to access unauthorized files while deleting recorded session media "+fileName);
                                    }
                                isDeleted = externalFile.delete();
                            }
                            if (isDeleted) {
                                r1.set("PLAYSTATUS", "Deleted");
                                r1.set("LENGTH", "0");
                            } else {
                                r1.set("PLAYSTATUS", "Not Deleted");
                            }
                        }else {
                            r1.set("PLAYSTATUS", "");
                        }
                        r1.set("CONTENT", null);
                        r1.set("FILENAME", null);
                    } else {
                        r1.set("CONTENT", null);
                        r1.set("LENGTH", "0");
                        r1.set("PLAYSTATUS", "Deleted");
                        isDeleted = true;
                    }
                    d.updateRow(r1);
                }
                PersistenceHandler.update(d);
            }
            return isDeleted;
        } catch (Exception ex) {
            logger.log(Level.INFO, ex.getMessage());
            return false;
        }
    }

    /**
     * Marks a chat or play deletion request as Pending and records the requesting user's id, which
     * the pending counters compare against.
     */
    public static void approvalStatus(String auditId, boolean isChat, Long userId) {
        String recSessTableName = MSPUtil.getRecordedSessionTableName();

        try {
            Criteria criteria = new Criteria(new Column(recSessTableName, "AUDITID"), auditId, 0);
            DataObject doj = PersistenceHandler.getObjects(recSessTableName, criteria);
            if (doj.containsTable(recSessTableName)) {
                Row r1 = doj.getFirstRow(recSessTableName);
                if (isChat) {
                    r1.set("CHATSTATUS", STATUS_PENDING);
                    r1.set("DELETECHATREQUESTUSERID", userId);
                } else {
                    r1.set("PLAYSTATUS", STATUS_PENDING);
                    r1.set("DELETEPLAYREQUESTUSERID", userId);
                }
                doj.updateRow(r1);
                PersistenceHandler.update(doj);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
        }
    }

    /**
     * Counts Pending chat deletions, combined with a criterion on DELETECHATREQUESTUSERID against
     * userId. -1 signals an error.
     */
    public static Long getNoOfPendingRequestForDeleteSessionChat(Long userId) {
        try{
        String recSessTableName = MSPUtil.getRecordedSessionTableName();
        SelectQuery query = new SelectQueryImpl(Table.getTable(recSessTableName));
            query.setCriteria(new Criteria(Column.getColumn(recSessTableName, "CHATSTATUS"), STATUS_PENDING, 0).and(new Criteria(Column.getColumn(recSessTableName, "DELETECHATREQUESTUSERID"), userId, 1)));
        return PersistenceUtil.getRowCount(query);
        }
        catch(Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            return -1L;
        }
    }

    /**
     * Play counterpart of getNoOfPendingRequestForDeleteSessionChat; it uses PLAYSTATUS and
     * DELETEPLAYREQUESTUSERID.
     */
    public static Long getNoOfPendingRequestForDeleteSessionPlay(Long userId) {
        try {
            String recSessTableName = MSPUtil.getRecordedSessionTableName();
            SelectQuery query = new SelectQueryImpl(Table.getTable(recSessTableName));
            query.setCriteria(new Criteria(Column.getColumn(recSessTableName, "PLAYSTATUS"), STATUS_PENDING, 0).and(new Criteria(Column.getColumn(recSessTableName, "DELETEPLAYREQUESTUSERID"), userId, 1)));
            return PersistenceUtil.getRowCount(query);
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
          return -1L;
       }
    }

    /**
     * Whole megabytes by integer division: 1,572,864 bytes gives 1 and 500,000 bytes gives 0. A
     * missing or empty file gives 0.
     */
    public static long getFileSizeInMB(File file) {
        long sizeinMB=0;
        if(file.exists()) {
        long size=file.length();
        if(size <= 0 ) {
            return 0;
        }
        sizeinMB=size/(1024*1024);
        }
        return sizeinMB;
    }
    
    /**
     * Marks every still-alive recorded session of this server, or of a server missing from
     * Ptrx_ServerInfo, as not alive. Table i of the recorded-session list is joined with table i
     * of the user-audit list, so both lists must be in the same org order and the audit list at
     * least as long. Each table is updated separately, and a failure skips only that table.
     */
    public static void updateActiveSessionsAsDead() {
		ArrayList<String> recSessionTableNames = MSPUtil.getAllRecSessionTableNames();
		ArrayList<String> orgUserAuditTableNames = MSPUtil.getAllUserAuditTableNames();
		logger.log(Level.INFO, "Updating Active Sessions as dead");
		String recSessionTable = null;
		String orgUserAuditTable = null;
		for (int i = 0; i < recSessionTableNames.size(); i++) {
			recSessionTable = recSessionTableNames.get(i);
			orgUserAuditTable = orgUserAuditTableNames.get(i);
			logger.log(Level.FINEST, "recSessionTable : ", new String[] { recSessionTable });
			logger.log(Level.FINEST, "userAuditTable : ", new String[] { orgUserAuditTable });

			try {
				UpdateQueryImpl updateQuery = new UpdateQueryImpl(recSessionTable);
				Join resSessUserAuditJoin = new Join(recSessionTable, orgUserAuditTable, new String[] { "AUDITID" },
						new String[] { "AUDITID" }, 2);
				updateQuery.addJoin(resSessUserAuditJoin);
				Join userAuditServerIdJoin = new Join(orgUserAuditTable, "Ptrx_ServerInfo",
						new String[] { "SERVER_ID" }, new String[] { "SERVERID" }, 1);
				updateQuery.addJoin(userAuditServerIdJoin);
				Column serverInfoServerIdColumn = new Column("Ptrx_ServerInfo", "SERVERID");
				Criteria currentServerCriteria = new Criteria(serverInfoServerIdColumn, ServerUtil.getServerId(), 0);
				Criteria missingServerCriteria = new Criteria(serverInfoServerIdColumn, null, 0);
				Criteria isAliveCriteria = new Criteria(new Column(recSessionTable, "ISALIVE"), true, 0);
				// Grouping is (this server OR no server) AND ISALIVE true.
				Criteria updateCriteria = currentServerCriteria.or(missingServerCriteria).and(isAliveCriteria);
				updateQuery.setCriteria(updateCriteria);

				updateQuery.setUpdateColumn("ISALIVE", false);
				PurePersistenceLiteHandler.purePersistenceLite.update(updateQuery);
			} catch (Exception exp) {
				logger.log(Level.SEVERE, "Exception occurred during PTRX_RECORDEDSESSIONINFO update : {0}", exp.getMessage());
			}
		}
	}

    /**
     * Creates the recording encryption key once: a generated key, encrypted, stored as
     * CONFENCVALUE under RECSESSIONENCKEY. If the row already exists, it is left as it is.
     */
    public static void generateRecSessKey() {
        DataObject dObj = null;
        try {
            dObj = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "RECSESSIONENCKEY", 0));
            if (!dObj.containsTable("Ptrx_Configuration")) {
                dObj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_Configuration");
                row.set("CONFKEY", "RECSESSIONENCKEY");
                row.set("CONFENCVALUE", PasstrixCryptoUtil.encrypt(PasswordGenerator.generate32BitPasswordKey()));
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * Adds the bean shell scripts in this order. An exception from one stops the ones after it and
     * reaches the caller.
     */
    public static void readdShellScripts() throws Exception{
        MSPUtil.addCiscoIOSBeanShellScript();
        MSPUtil.addHPProcurveBeanShellScript();
        MSPUtil.addNetScreenBeanShellScript();
        MSPUtil.addHPIloBeanShellScript();
        MSPUtil.addALOMBeanShellScript();
        MSPUtil.addAccDiscoveryShellScript();
    }

    /**
     * The return value is not used; only the call to CLISession matters here. Failures are logged.
     */
    public static void initializeCLILicense() {
        try {
            CLISession.isSetDebug();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in initializing CLISession for the purpose of getting for proper license file");
            }
    }
	
    public static void initilaizaeCliDebug() {
        // Loads the sshd log4j settings from a path relative to the working directory. This
        // happens whatever cli.debug is set to.
        PropertyConfigurator.configure("../conf/PassTrix/sshdlog4j.conf");
        String cliDebug = PasstrixliteUtil.getSystemProperty("cli.debug");
        // Only when cli.debug is "true" is a Maverick listener added. It logs at SEVERE every
        // event whose id has all of its top eight bits set, with the event name, success flag and
        // attributes.
        if ("true".equals(cliDebug)) {
            logger.info("CLI Debug enabled, so attaching logging listener to maverick");
            EventServiceImplementation.getInstance().registerEventCodeDescriptor(SSHDEventCodes.class);
            EventServiceImplementation.getInstance().addListener(evt -> {
                if ((evt.getId() & 0xFF000000) == 0xFF000000) {
                    logger.severe(EventServiceImplementation.getInstance().getEventName(evt.getId()) + (evt.getState() ? " [SUCCESS] " : " [ FAILED] ") + evt.getAllAttributes());
                }
            });
        }

    }


    /**
     * True when the path exists or mkdirs has created it. The result is read from disk again
     * rather than taken from the return value of mkdirs.
     */
    private static boolean createLocationIfNotExist(String filePath){
        boolean isAvailable;
        if(Files.exists(Paths.get(filePath))) {
            isAvailable = true;
        }
        else {
            File file = new File(filePath);
            file.mkdirs();
            isAvailable=Files.exists(file.toPath());
        }
        return  isAvailable;
    }

    /**
     * Looks up configuration rows whose CONFKEY matches the chosen key plus *, for example
     * EXTERNALRECSESSIONDIRECTORY* for the primary, together with a criterion on CONFVALUE against
     * NOTSET. Returns true when none are found. A query error leaves the result true.
     */
    public static boolean doesAllOrgsHaveDefaultLocation(boolean isPrimary) {
        logger.finest("doesAllOrgsHaveDefaultLocation method start");
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_Configuration", "CONFVALUE"), "NOTSET", 1);
        String keyCriteria = isPrimary? "EXTERNALRECSESSIONDIRECTORY":"BACKUPEXTERNALRECSESSIONDIRECTORY";
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), keyCriteria+"*", 2));
        boolean isSamePathInAllOrg = true;
        try {
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
            isSamePathInAllOrg = dObj.isEmpty();
        } catch (Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage(), exception);
        }
        logger.finest("doesAllOrgsHaveDefaultLocation method end");
        return isSamePathInAllOrg;
    }

    /**
     * Copies the MSP's primary and backup recording paths to the listed client orgs, then audits
     * each change inside that org. Either the DO_NOT_ALLOW_STORAGE_UPDATE_IN_CLIENTS configuration
     * or the REPLICATE_SESSION_REC_STORAGE MSP setting can stop it.
     */
    public static void replicateSessionRecInClientOrgs(String clientOrgsToReplicate) {
        if ("true".equals(PMPUtils.getConfiguration("DO_NOT_ALLOW_STORAGE_UPDATE_IN_CLIENTS"))) {
            logger.log(Level.INFO, "Do not allow storage update in client org setting is enabled. So not going to replicate the storage data to client organizations.");
            return;
        }
        if (!MSPUtil.getMSPConfiguration("REPLICATE_SESSION_REC_STORAGE")) {
            logger.log(Level.INFO, "Session Recording Storage Replication is turned off. So not going to replicate the storage data to client organizations.");
            return;
        }
        String mspPrimaryLocation = "";
        String mspBackupLocation = "";
        JSONArray tempJsonArray = new JSONArray();
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), "*EXTERNALRECSESSIONDIRECTORY*", 2);
        try {
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
            // Ascending CONFKEY order puts each bare MSP key before its org-suffixed keys, for
            // example BACKUPEXTERNALRECSESSIONDIRECTORY before
            // BACKUPEXTERNALRECSESSIONDIRECTORY_5. So the MSP value is read before any org value
            // is compared with it.
            dataObject.sortRows("Ptrx_Configuration", new SortColumn[]{new SortColumn(new Column("Ptrx_Configuration", "CONFKEY"), true)});
            Iterator<Row> iterator = dataObject.getRows("Ptrx_Configuration");
            while (iterator.hasNext()) {
                Row tempRow = iterator.next();
                String confKey = tempRow.getString("CONFKEY");
                if ("EXTERNALRECSESSIONDIRECTORY".equals(confKey)) {
                    mspPrimaryLocation = tempRow.getString("CONFVALUE");
                } else if ("BACKUPEXTERNALRECSESSIONDIRECTORY".equals(confKey)) {
                    mspBackupLocation = tempRow.getString("CONFVALUE");
                } else {
                    // The org id is the text after the first underscore, so
                    // EXTERNALRECSESSIONDIRECTORY_12 gives 12. clientOrgsToReplicate needs commas
                    // on both sides of each id: ",12,15," matches 12 but not 1.
                    Long orgId = Long.parseLong(confKey.substring(confKey.indexOf("_") + 1));
                    if (clientOrgsToReplicate.contains("," + orgId + ",")) {
                        JSONObject tempJson = new JSONObject();
                        tempJson.put("OrgId", orgId);
                        tempJson.put("oldLocation", tempRow.getString("CONFVALUE"));
                        // An org that already holds the MSP value matches neither branch. Its
                        // entry has no isBackup key, and addAuditsInClientforStorageUpdate logs
                        // that entry's exception and moves on.
                        if (confKey.startsWith("BACKUPEXTERNALRECSESSIONDIRECTORY") && !mspBackupLocation.equals(tempRow.getString("CONFVALUE"))) {
                            tempJson.put("isBackup", true);
                            tempRow.set("CONFVALUE", mspBackupLocation);
                        } else if (confKey.startsWith("EXTERNALRECSESSIONDIRECTORY") && !mspPrimaryLocation.equals(tempRow.getString("CONFVALUE"))) {
                            tempJson.put("isBackup", false);
                            tempRow.set("CONFVALUE", mspPrimaryLocation);
                        }
                        tempJsonArray.put(tempJson);
                        dataObject.updateRow(tempRow);
                    }
                }
            }
            // Nothing is written or audited when none of the listed orgs was found.
            if (tempJsonArray.length() > 0) {
                PersistenceHandler.persistence.update(dataObject);
                addAuditsInClientforStorageUpdate(tempJsonArray, mspPrimaryLocation, mspBackupLocation);
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Each audit runs in the org's own context. A primary path change also sends the
     * default-location push notification. One failing entry doesn't stop the rest.
     */
    private static void addAuditsInClientforStorageUpdate(JSONArray dataJsonArr, String mspPrimaryLocation, String mspBackupLocation) {
        for (int index = 0; index < dataJsonArr.length(); index++) {
            JSONObject tempJson = (JSONObject) dataJsonArr.get(index);
            try {
                if (tempJson.getBoolean("isBackup")) {
                    String oldLocation = tempJson.getString("oldLocation");
                    String finalMspBackupLocation = mspBackupLocation;
                    OrganizationUtil.doThisForGivenOrg(varArgs -> {
                        addAuditForBackupPathUpdate(oldLocation, finalMspBackupLocation);
                        return null;
                    }, tempJson.getLong("OrgId"));
                } else {
                    String oldLocation = tempJson.getString("oldLocation");
                    String finalMspPrimaryLocation = mspPrimaryLocation;
                    OrganizationUtil.doThisForGivenOrg(varArgs -> {
                        addAuditForPrimaryPathUpdate(oldLocation, finalMspPrimaryLocation);
                        PushNotificationUtil.defaultLocationChange();
                        return null;
                    }, tempJson.getLong("OrgId"));
                }
            } catch (Exception exception) {
                logger.log(Level.SEVERE, exception.getMessage(), exception);
            }
        }
    }

    /**
     * NOTSET as the new backup gives the not-set message with only the old path. The replace turns
     * each doubled backslash into one, so C:\\rec becomes C:\rec.
     */
    private static void addAuditForBackupPathUpdate(String oldLocation, String newLocation) {
        try {
            if ("NOTSET".equals(newLocation)) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", "localhost", AuditConstants.externalRecordedSessionLocation, I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_secondary_not_set_on_replication", new String[] {oldLocation}).replace("\\\\", "\\"));
            } else {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", "localhost", AuditConstants.externalRecordedSessionLocation, I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_secondary_set_on_replication", new String[] {oldLocation, newLocation}).replace("\\\\", "\\"));
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Outside demo mode, the diagnostic update task is started before the audit is written.
     */
    private static void addAuditForPrimaryPathUpdate(String oldLocation, String newLocation) {
        if (!ClientUtil.isDemo) {
            DiagnosticToolUtils.runUpdateTaskInNewThread();
        }
        try {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", "localhost", AuditConstants.externalRecordedSessionLocation, I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_primary_set_on_replication", new String[] {oldLocation, newLocation}).replace("\\\\", "\\"));
        } catch (Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

   /**
    * Retries leftover recordings on an RO server every 15 minutes, the first time after 15
    * minutes. For each audit table it selects audits by last access time against the server start
    * time, narrowed to this RO server's SERVERID when one is found. It then joins each
    * recorded-session table and passes rows with a FILENAME to storeLefoutFilesOnRestart.
    */
   public static void storeRecordedSessionOnRORestart() {
	   logger.log(Level.FINEST,"Storing Recorded Sessions in RO restart");
	   AtomicInteger retryCount=new AtomicInteger(); 
        STORELEFTOUTFILEONROSERVER.scheduleAtFixedRate(() -> { 
            try {
            	// After any run in which some table had nothing to store, the next run shuts the
            	// executor down instead of querying, which ends the periodic task.
            	if(retryCount.get() >= 1) {
            		STORELEFTOUTFILEONROSERVER.shutdown();
            	}else {
            	ArrayList<String> userAuditTableNames = MSPUtil.getAllUserAuditTableNames();
                ArrayList<String> recSessionTableNames = MSPUtil.getAllRecSessionTableNames();
                for (String userAuditTable : userAuditTableNames) {
		    SelectQuery selectQuery=new SelectQueryImpl(new Table(userAuditTable));
		    Column[] auditColumns= {new Column(userAuditTable,"*")};
		    selectQuery.addSelectColumns(Arrays.asList(auditColumns));
		    Long serverStartTime=ClientUtil.serverStartTime;
		    // Before the server start time is set, the current time is used.
		    if(serverStartTime==null){
		    	serverStartTime = System.currentTimeMillis();
                        }
                    Criteria criteria=new Criteria(new Column(userAuditTable,"LASTACCESSEDTIME"),new Timestamp(serverStartTime),7);
                    String roIPAddress = ROServer.getROIPAddress();
                    Long serverId =null;
                    if(roIPAddress != null && !roIPAddress.isEmpty()) {
                   	 DataObject dob =PersistenceHandler.getObjects("Ptrx_ServerInfo",new Criteria(new Column("Ptrx_ServerInfo","SERVER_DNS"), roIPAddress, 0));
                   	if(dob.containsTable("Ptrx_ServerInfo")){
                   		serverId=(Long)dob.getFirstRow("Ptrx_ServerInfo").get("SERVERID");
                   	}
                   	if(serverId !=null) {
                   	  criteria=criteria.and(new Criteria(new Column(userAuditTable,"SERVER_ID"),serverId,0));
                   	}
                    }
                    // count restarts at 0 for each audit table and is the index of the
                    // recorded-session table. storeLefoutFilesOnRestart uses it to treat index 0
                    // as org 1 when the thread-local org id is null.
                    int count=0;
                	for (String recSessTable: recSessionTableNames) {
                		SelectQuery recSessQuery=new SelectQueryImpl(new Table(userAuditTable));
                		recSessQuery.addSelectColumns(Arrays.asList(auditColumns));
                		Column[] recSessColumns= {new Column(recSessTable,"*")};
                    	recSessQuery.addSelectColumns(Arrays.asList(recSessColumns));
                    	recSessQuery.addJoin(new Join(userAuditTable,recSessTable,new String[] {"AUDITID"},new String[] {"AUDITID"},2));
                        Criteria recSessCriteria=criteria.and(new Criteria(new Column(recSessTable,"FILENAME"), null, 1));
                    	recSessQuery.setCriteria(recSessCriteria);
                    	DataObject dataObject=PersistenceHandler.persistence.get(recSessQuery);
                    	// A null or empty result counts as nothing to store and increments
                    	// retryCount, which ends the retries at the next run.
                    	if(dataObject != null && dataObject.size(recSessTable) > 0) {
                    		storeLefoutFilesOnRestart(dataObject,recSessTable,count,MSPUtil.getOrgIdFromThreadLocal());
                    	}else {
                    	   retryCount.getAndIncrement();
                    	}
                    count++;}
                   }
                
                  }
            } catch (Exception exception) {
               logger.log(Level.SEVERE, "Exception while Storing Recorded Sessions in Primary Location", exception);
              } 
           }, 15, 15, TimeUnit.MINUTES);
	}
	
	/**
	 * Builds the two context-menu entries, Delete Chat and Delete Play, for a recording. Request
	 * values arrive as String arrays and the first element is used. A missing auditId, msgID,
	 * type, dnsName or length throws to the caller.
	 */
	public static JSONArray getListOfDeleteSessionRecordingMenu(JSONObject requestJSON) throws Exception {
		// A fresh template for each entry keeps the two JSON objects independent.
		Supplier<JSONObject> getMenuItemBasicTemplate = ()-> new JSONObject()
				.put("cssClass", "")
				.put("onMouseOverMethod", "Tip('',this);")
				.put("onMouseOutMethod", "UnTip(this);")
				.put("onClickMethod", "")
				.put("value", (Object) null)
				.put("id", (Object) null)
				.put("action", "")
				.put("displayName", "");
		
		JSONArray resultJson = new JSONArray();
		Long userAuditId = requestJSON.has("UserAuditId")? Long.parseLong(((String[])requestJSON.get("UserAuditId"))[0]): null;
		Long auditId = Long.parseLong(((String[])requestJSON.get("auditId"))[0]);
		// the user audit id takes precedence over the audit id when present
		Long finalAuditId = (userAuditId!=null?userAuditId:auditId);
		
		boolean isWinRDPEnabled = PMPUtils.isSettingEnabled("GATEWAYSERVICE");
		Long messageId = Long.parseLong(((String[])requestJSON.get("msgID"))[0]);
		String type = ((String[])requestJSON.get("type"))[0];
		
		JSONObject menuItem = null;
		
		menuItem = getMenuItemBasicTemplate.get();
		menuItem.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.Player.Delete_Chat") + "',this);");
		menuItem.put("displayName", I18NUserUtil.getMsg("java.Player.Delete_Chat"));
		// Chat deletion is disabled for RDP and VNC when the gateway service is on. For SSH,
		// Telnet and SQL it is clickable only when msgID is non-zero. Other types keep the empty
		// template.
		if(("RDP".equals(type) || "VNC".equals(type)) && isWinRDPEnabled) {
			menuItem.put("value", "-");
			menuItem.put("cssClass", "disable");
		} else if(("SSH".equals(type) || "Telnet".equals(type) || "SQL".equals(type))) {
			if(messageId!=null && messageId!=0L) {
				menuItem.put("value", "-");
				menuItem.put("onClickMethod","javascript:deleteRecordSessionPermission("+finalAuditId+",'"+type+"',true)");
			}else {
				menuItem.put("value", "-");
				menuItem.put("cssClass", "disable");
			}
		}
		resultJson.put(menuItem);
		
		String dnsName = ((String[])requestJSON.get("dnsName"))[0];
		Long length = Long.parseLong(((String[])requestJSON.get("length"))[0]);

		
		menuItem = getMenuItemBasicTemplate.get();
		// Looks for the file under the plain and detailed names, and for split recordings checks
		// the first part listed by SSHFileSeperator.getFiles. A listing error is logged and leaves
		// the plain File in place.
		String fileName = PMPUtils.constructFileName(type,String.valueOf(finalAuditId),true);
		File checkFile = new File(fileName);
		if(!checkFile.exists()) {
			fileName = PMPUtils.constructFileNameWithDetails(type,String.valueOf(finalAuditId),true,false);
		}
		File externalFile = new File(fileName);           
		String oldFileName = PMPUtils.constructFileName(type,String.valueOf(finalAuditId),true);
		File externalFileMultipleCheck = new File(oldFileName);
		try{
			List<String> myList = SSHFileSeperator.getFiles(oldFileName);
			if(myList.size()!=0) {
				externalFileMultipleCheck = new File(myList.get(0));
			}
		}catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
		if(!externalFileMultipleCheck.exists()) {
			fileName = PMPUtils.constructFileNameWithDetails(type,String.valueOf(finalAuditId),true,false);
		}
		File externalFileMultiple = new File(fileName);
		try{
			List<String> myList = SSHFileSeperator.getFiles(fileName);
			if(myList.size()!=0) {
				externalFileMultiple = new File(myList.get(0));
			}
		}catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
		String isRecordedFileinDB = dnsName;
		menuItem.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.Player.Delete_Play") + "',this);");
		menuItem.put("displayName", I18NUserUtil.getMsg("java.Player.Delete_Play"));
		// Delete Play is offered when length is positive and either there is no DNS name or one of
		// the files exists. For example, length 0 always gives the disabled style and the
		// unavailable tip.
		if((length>0) && ((isRecordedFileinDB == null) || externalFile.exists() || externalFileMultiple.exists())) {
			// RDP and VNC get the delete handler only when the gateway service is on. SSH, Telnet
			// and SQL always get it. Any other type gets the disabled style only when the gateway
			// service is off.
			if("RDP".equals(type) && isWinRDPEnabled) {
				menuItem.put("onClickMethod","javascript:deleteRecordSessionPermission("+finalAuditId+",'"+type+"',false)");
			} else if("VNC".equals(type) && isWinRDPEnabled) {
				menuItem.put("onClickMethod","javascript:deleteRecordSessionPermission("+finalAuditId+",'"+type+"',false)");
			}else if("SSH".equals(type) || "Telnet".equals(type)) {
				menuItem.put("onClickMethod","javascript:deleteRecordSessionPermission("+finalAuditId+",'"+type+"',false)");
			}else if("SQL".equals(type)) {
				menuItem.put("onClickMethod","javascript:deleteRecordSessionPermission("+finalAuditId+",'"+type+"',false)");
			}else if(!isWinRDPEnabled) {
				menuItem.put("cssClass", "disable");
			}
		}else {
			menuItem.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.ChartController.RecordedFileUnavailable") +  "',this);");
			if("RDP".equals(type) || "VNC".equals(type)) {
				menuItem.put("cssClass", "disable");
			}else if("SQL".equals(type)) {
				menuItem.put("cssClass", "disable");
			}else {
				menuItem.put("cssClass", "disable");
			}
		}
		resultJson.put(menuItem);
		
		return resultJson;
	}
	
	/**
	 * A single Delete Play entry for a web recording. The file is looked up by recordingId with
	 * the false form of WebSessionUtils.constructFileName, then the true form. The entry is
	 * clickable only when that file exists; otherwise it is disabled with the unavailable tip.
	 */
	public static JSONArray getListOfDeleteWebSessionRecordingMenu(JSONObject requestJSON) throws Exception {
		Supplier<JSONObject> getMenuItemBasicTemplate = ()-> new JSONObject()
				.put("cssClass", "")
				.put("onMouseOverMethod", "Tip('',this);")
				.put("onMouseOutMethod", "UnTip(this);")
				.put("onClickMethod", "")
				.put("value", (Object) null)
				.put("id", (Object) null)
				.put("action", "")
				.put("displayName", "");
		
		JSONArray resultJson = new JSONArray();
		
		Long recordingId = Long.parseLong(((String[])requestJSON.get("recordingId"))[0]);

		JSONObject menuItem = null;
		menuItem = getMenuItemBasicTemplate.get();
		String fileName = WebSessionUtils.constructFileName(recordingId,false);
		File checkFile = new File(fileName);
		if(!checkFile.exists()) {
			fileName = WebSessionUtils.constructFileName(recordingId,true);
		}
		File externalFile = new File(fileName);
		menuItem.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.Player.Delete_Play") + "',this);");
		menuItem.put("displayName", I18NUserUtil.getMsg("java.Player.Delete_Play"));
		if((externalFile.exists())) {
			menuItem.put("onClickMethod","javascript:deleteWebRecordSessionPermission("+recordingId+")");
		}else {
			menuItem.put("cssClass", "disable");
			menuItem.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.ChartController.RecordingUnavailable") +  "',this);");
		}
		resultJson.put(menuItem);
		return resultJson;
	}

}
