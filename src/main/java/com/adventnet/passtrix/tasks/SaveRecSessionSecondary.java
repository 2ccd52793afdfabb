/*
 * Copies recorded sessions from each organization's primary location to its secondary (backup)
 * location. Constructors add organization ids to a shared static list, and run processes that list
 * with the org set on the thread. An org is removed once its sessions are copied, or when no
 * backup location is configured. An org whose backup directory is unreachable is retried after a
 * 300000 ms sleep at the end of each pass.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Class to save recorded sessions in secondary
 * 
 */

public class SaveRecSessionSecondary implements Runnable {
	private Logger log = Logger.getLogger(SaveRecSessionSecondary.class.getName());

	/**
	 * Shared by all instances. Unlike the primary task, it accepts the same id more than once.
	 */
	public static List<String> orgIds;

	public SaveRecSessionSecondary() {

	}

	public SaveRecSessionSecondary(String orgId) {

		// The lazy creation is locked on the class, while the add below relies on the list's own
		// synchronization.
		synchronized (SaveRecSessionSecondary.class) {
			if (orgIds == null)
			{
				orgIds = Collections.synchronizedList(new ArrayList<String>());
			}
		}
		// A null id or "-1" creates the list but queues nothing.
		if (orgId != null && !"-1".equals(orgId)) 
		{	
			orgIds.add(orgId);
		}
	}

	@Override
	public void run() {
		log.info("SaveRecSessionSecondary : Task called. ");
		int index = 0 ;

		while(orgIds.size() > 0) {
			PMPThreadLocal.setOrganization(orgIds.get(index));
			String backupDirName = PMPUtils.getBackupExternalRecSessionLocation();
			if (backupDirName != null && !backupDirName.equals("NOTSET")) 
			{
				File backupDirectory = new File(backupDirName);
				backupDirectory.mkdirs();
				if (backupDirectory.exists()) 
				{
					// Exceptions from either copy are not caught here, so they propagate out of
					// run().
					RecordingAutoLogonUtil.copyRecSessionsFromPrimToSec(orgIds.get(index));
					if(FeatureEditionMapper.isRAMLicensed()){
						// Web sessions are copied only under a RAM licence, from the primary
						// location's absolute path into the backup directory.
						AMPConnector.ampAccess.copyWebSessionsFromPrimToSec(backupDirectory.getAbsolutePath(), new File(PMPUtils.getExternalRecSessionLocation()).getAbsolutePath(), true, false);
					}
					orgIds.remove(index);
				}
				else
				{
					index++;
				}
			}
			else
			{
				orgIds.remove(index);
			}
			// When a pass ends with orgs still waiting, the index resets and the thread sleeps
			// five minutes before polling again.
			if(index >= orgIds.size() && orgIds.size() != 0 ) {
				index = 0 ;
				try {
					log.finest("Polling the secondary rec sess location");
					Thread.sleep(300000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
