/*
 * Stores recorded session files left over from a restart in each organization's external (primary)
 * recording location. Constructors add organization ids, either one id or every organization when
 * the id is null, to a shared static list with a poll counter per org. run walks that list with
 * the org set on the thread, removes an org once its files are stored or when no location is
 * configured, and retries the rest. After each full pass with orgs still waiting, it sleeps 300000
 * ms (five minutes). The loop ends when the list is empty.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to save recorded sessions in primary
 * 
 */

public class SaveRecSessionPrimary implements Runnable {
	private Logger log = Logger.getLogger(SaveRecSessionPrimary.class.getName());

	/**
	 * Shared by all instances and created by the String constructor. run() reads it directly, so
	 * the list must already exist.
	 */
	public static List<String> orgIds;

	/**
	 * Counts failed polls for each org's primary location. It is reset to 0 only when the org is
	 * first added.
	 */
	private static Map<String, Integer> pollCount = new ConcurrentHashMap<>();

	public SaveRecSessionPrimary() {

	}

	public SaveRecSessionPrimary(String orgId) {
		// An org that is already queued is not added again, and its poll count is kept.
		if(orgIds!=null && orgIds.contains(orgId)) {
			return;
		}
		if (orgIds == null)
		{
			orgIds = Collections.synchronizedList(new ArrayList<String>());
		}
		if (null != orgId)
		{
			orgIds.add(orgId);
			pollCount.put(orgId, 0);
		}
		else
		{
			// A null id queues every organization that is not already in the list.
			ArrayList<Long> allOrgIds = OrganizationUtil.getOrganizationIdList();
			allOrgIds.forEach(org_id -> {
				if(!orgIds.contains(String.valueOf(org_id))) {
					orgIds.add(String.valueOf(org_id));
					pollCount.put(String.valueOf(org_id), 0);
				}	
			});
		}
	}

	@Override
	public void run() {
		log.info("SaveRecSessionPrimary : Task called. ");
		// A removal shifts the next org into the same slot, so the index advances only when an org
		// stays in the list.
		int index = 0 ;

		while(orgIds.size() > 0) {
			PMPThreadLocal.setOrganization(orgIds.get(index));
			String primaryDirName = PMPUtils.getExternalRecSessionLocation();
			// A null or "NOTSET" location drops the org without storing anything.
			if (primaryDirName != null && !primaryDirName.equals("NOTSET")) 
			{
				File primaryDirectory = new File(primaryDirName);
				primaryDirectory.mkdirs();
				if (primaryDirectory.exists()) 
				{
					// The directory is marked up each time the location is reachable.
					RecordingAutoLogonUtil.setExternalDirectoryUp();
					try 
					{
						RecordingAutoLogonUtil.storeLefoutFilesOnRestart(orgIds.get(index));
						// An org leaves the list only after its files are stored. On an exception
						// the index moves on, so the same org is tried again on the next
						// pass.
						orgIds.remove(index);
					} 
					catch (Exception e) 
					{
						log.log(Level.SEVERE, "Exception while Storing Recorded Sessions in Primary Location", e);
						index++;
					}
				}
				else
				{
					// The directory is marked down only when the count is exactly 2, which is the
					// third failed poll. The count keeps rising past 2, so it is marked down once
					// per org.
					if(pollCount.get(orgIds.get(index))== 2) 
					{
						RecordingAutoLogonUtil.setExternalDirectoryDown();
					}
					pollCount.put(orgIds.get(index), pollCount.get(orgIds.get(index)) + 1);
					index++;
				}
			}
			else
			{
				orgIds.remove(index);
			}
			// After the last org in a pass, polling restarts from the first remaining org after a
			// five-minute sleep.
			if(index >= orgIds.size() && orgIds.size() != 0 ) {
				index = 0 ;
				try {
					log.finest("Polling the primary rec sess location");
					Thread.sleep(300000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
