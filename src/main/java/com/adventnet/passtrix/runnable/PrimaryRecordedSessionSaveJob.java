/*
 * Moves recorded sessions left over from a restart into each organization's external primary
 * location. It works through the ids in the orgIds property until none remain. Organizations with
 * no location set are dropped at once, and those whose directory exists are dropped after a
 * successful store. The rest are retried after a pause. The static pollCount map counts misses per
 * organization, and saveRecSessionPrimaryRunnable is cleared when the job ends.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class PrimaryRecordedSessionSaveJob extends DefaultPMPRunnable {
	private static final Logger LOGGER =  Logger.getLogger(PrimaryRecordedSessionSaveJob.class.getName());
	private static Map<String, Integer> pollCount = new HashMap<>();
	public PrimaryRecordedSessionSaveJob() {
		super(new  PMPJSON());
	}
	

	public PrimaryRecordedSessionSaveJob(PMPJSON prop) {
		super(prop);
	}

	
	@Override
	public void run() {
		LOGGER.info("SaveRecSessionPrimary : Task called. ");
		int index = 0;
		// index does not advance after a removal because the next id shifts into the same
		// position; it only moves on when an organization is kept for a retry.
		while(getOrgIdsList().size() > 0) {
			PMPThreadLocal.setOrganization(getOrgIdsList().get(index));
			String primaryDirName = PMPUtils.getExternalRecSessionLocation();
			if(primaryDirName != null && !"NOTSET".equals(primaryDirName)){
				File primaryDirectory = new File(primaryDirName);
				primaryDirectory.mkdirs();
				if (primaryDirectory.exists()) {
					RecordingAutoLogonUtil.setExternalDirectoryUp();
					try {
						RecordingAutoLogonUtil.storeLefoutFilesOnRestart(getOrgIdsList().get(index));
						removeIdFromList(index);
					}
					catch(Exception e){
						LOGGER.log(Level.SEVERE, "Exception while Storing Recorded Sessions in Primary Location", e);
						index++;
					}
				}
				else {
					if(!pollCount.containsKey(getOrgIdsList().get(index))) {
						pollCount.put(getOrgIdsList().get(index), 0);
					}
					else if(pollCount.get(getOrgIdsList().get(index)) == 2) {
						RecordingAutoLogonUtil.setExternalDirectoryDown();
					}
					pollCount.put(getOrgIdsList().get(index), pollCount.get(getOrgIdsList().get(index)) + 1);
					index++;
				}
			}
			else {
				removeIdFromList(index);
			}
			// Once index passes the last remaining organization, it wraps to 0 and the thread
			// sleeps 300000 ms (five minutes) before the next pass; an empty list ends the loop
			// instead.
			if(index >= getOrgIdsList().size() && getOrgIdsList().size() != 0) {
				index = 0;
				try {
					// sleep after every pass over the orgs so that the loop
					// does not spin continuously wasting cpu cycles.
					LOGGER.finest("Polling the primary rec sess location");
					Thread.sleep(300000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		RecordingAutoLogonUtil.saveRecSessionPrimaryRunnable = null;
	}
	
	private List<String> getOrgIdsList(){		
		// Each call reads the list again from the orgIds property, so the loop condition and
		// lookups follow the removals made by removeIdFromList.
		return getProperties().getArrayList("orgIds", String.class);
	}
	
	private void removeIdFromList(int index) {
		((JSONArray)getProperties().get("orgIds")).remove(index);
	}

}
