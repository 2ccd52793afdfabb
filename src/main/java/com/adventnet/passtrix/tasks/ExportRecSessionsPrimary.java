/*
 * Copies organization 1's recorded sessions from the default folder into a configured external
 * directory, as a background runnable. It returns at once when no external location is set.
 * Otherwise it creates the directory and polls every five minutes until it exists, flagging the
 * external directory down and later up through RecordingAutoLogonUtil. When both folders exist and
 * pass the file-access check, the default folder's contents are copied across. A refused path
 * writes a user audit entry and throws, and run's own catch logs it.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ExportRecSessionsPrimary extends DefaultPMPRunnable {

    private Logger log = Logger.getLogger(ExportRecSessionsPrimary.class.getName());
    public ExportRecSessionsPrimary(){
        super(new PMPJSON());
    }

    @Override
    public void run() {
        this.log.info("ExportRecSessionsPrimary : Task called. ");
        String newLocation_dir = PMPUtils.getExternalRecSessionLocation("1");
        // "NOTSET" marks an external location that was never configured, so there is nothing to
        // copy.
        if("NOTSET".equals(newLocation_dir))
        	return;
        String oldLocation_dir = PMPUtils.getDefaultRecSessFolder();
        File newLocation = new File(newLocation_dir);
        File oldLocation = new File(oldLocation_dir);
        try{
        // Counts five-minute waits. The down flag is set only when the count is exactly 2: the
        // first two checks fail and wait, and on the third failing check, about ten minutes in, it
        // is set once.
        int pollCount = 0;
        newLocation.mkdirs();
        // Poll every five minutes until the external directory becomes available
        while(!newLocation.exists()){
          if(pollCount==2){
            RecordingAutoLogonUtil.setExternalDirectoryDown();
            
          }
            try {
                pollCount++;
                // 300000 ms is five minutes. The location is read again each round, so a changed
                // setting is picked up while polling.
                Thread.sleep(300000l);
                newLocation_dir = PMPUtils.getExternalRecSessionLocation("1");
                newLocation =
                        new File(newLocation_dir);
                newLocation.mkdirs();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
        }

        // Reached only after the external directory exists, which ends any earlier down state.
        RecordingAutoLogonUtil.setExternalDirectoryUp();

        if(oldLocation.exists() && newLocation.exists()){
          PMPThreadLocal.setOrganization("1");
            // Both directories must pass the file-access check; a refusal is audited and thrown
            // below instead of copying.
            if(PMPCodeViolationCheck.isFileAccessAllowed(oldLocation_dir, oldLocation_dir, true, true) && PMPCodeViolationCheck.isFileAccessAllowed(newLocation_dir, newLocation_dir, false)){
            if(oldLocation.list().length > 0){
              this.log.info("Copying all recorded sessions from " + "\"" + oldLocation + "\"" + " to " + "\"" + newLocation + "\"");
                // Copies, not moves: the default folder keeps its sessions, and files of the same
                // name already in the external folder are overwritten.
                FileUtils.copyDirectory(oldLocation, newLocation);
            }
            else{
                 this.log.info("No files to be copied from default location");
            }
        }else{
         String userName = PasstrixliteUtil.getLoginName();
         String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
         // Records the refused access as a system user audit entry, with the login name and remote
         // host taken from the current context.
         PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while exporting recorded sessions to external location.");
         throw new Exception("Tried to access unauthorized files while exporting recorded sessions to external location.");
        }
          }
        else{
            // Reached when the default folder is missing, since the external one exists once
            // polling ends; nothing is copied.
            this.log.severe("Specified new directory does not exist. So continuing with the default location");
        }
          }
          catch(Exception ex){
            // Both locations are read again for the message, so the log shows the current settings
            // rather than the values used above.
            this.log.log(Level.SEVERE, "Exception while copying old directory : {0} to new directory : {1}", new Object[]{PMPUtils.getDefaultRecSessFolder(), PMPUtils.getExternalRecSessionLocation("1")});
            ex.printStackTrace();
          }
    }

}
