/*
 * Works through the org ids stored under orgIds in the job's properties, copying recorded sessions
 * from the primary to the secondary location for each org whose secondary directory exists or can
 * be created. An id is dropped once it is copied or when no secondary location is set, and the
 * remaining ids are retried every five minutes until the list is empty. When run ends, normally or
 * by exception, it clears RecordingAutoLogonUtil.saveRecSessionSecondaryRunnable.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class SecondaryRecordedSessionSaveJob extends DefaultPMPRunnable {

    private static final Logger LOGGER = Logger.getLogger(SecondaryRecordedSessionSaveJob.class.getName());

    public SecondaryRecordedSessionSaveJob() {
        super(new PMPJSON());
    }

    public SecondaryRecordedSessionSaveJob(PMPJSON properties) {
        super(properties);
    }

    @Override
    public void run() {
        try {
            LOGGER.info("SaveRecSessionSecondary : Task called. ");

            // index is not advanced after a removal, because removing at index shifts the next id
            // into that slot.
            int index = 0;
            while (getOrgIdsList().size() > 0) {

                // The org is set on the thread first, so the location lookup and copy calls below
                // run with this org current.
                PMPThreadLocal.setOrganization(getOrgIdsList().get(index));

                String secondaryExternalRecSessionLocation = PMPUtils.getBackupExternalRecSessionLocation();

                // A null location or the literal NOTSET counts as no secondary location, so the id
                // is removed without copying.
                if (secondaryExternalRecSessionLocation != null && !"NOTSET".equals(secondaryExternalRecSessionLocation)) {
                    File secRecSessionDir = new File(secondaryExternalRecSessionLocation);

                    secRecSessionDir.mkdirs();

                    if (secRecSessionDir.exists()) {
                        RecordingAutoLogonUtil.copyRecSessionsFromPrimToSec(getOrgIdsList().get(index));
                        if (FeatureEditionMapper.isRAMLicensed()){
                            AMPConnector.ampAccess.copyWebSessionsFromPrimToSec(secRecSessionDir.getAbsolutePath(), new File(PMPUtils.getExternalRecSessionLocation()).getAbsolutePath(), true, false);
                        }
                        removeIdFromList(index);
                    } else{
                        index++;
                    }
                } else {
                    removeIdFromList(index);
                }
                // Once a pass ends with ids whose directory was missing, index restarts at 0 and
                // the thread sleeps 1000 * 60 * 5 = 300000 ms, five minutes, before checking them
                // again.
                if (index >= getOrgIdsList().size() && getOrgIdsList().size() != 0) {
                    index = 0;
                    try {
                        LOGGER.finest("Polling the secondary rec sess location");
                        Thread.sleep(1000 * 60 * 5l);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        RecordingAutoLogonUtil.saveRecSessionSecondaryRunnable = null;
    }
    private List<String> getOrgIdsList(){
        return getProperties().getArrayList("orgIds", String.class);
    }
    /**
     * Removes the entry from the orgIds JSONArray held in the properties, the same array that
     * getOrgIdsList reads from.
     */
    private void removeIdFromList(int index){
        ((JSONArray)getProperties().get("orgIds")).remove(index);
    }
}
