/*
 * Retries remote password changes for accounts whose earlier reset failed, through one shared
 * DaemonService using the FIFO service type. addToQueue reads failed account ids from a DataObject
 * and can ping each resource's IP address first. It queues one ResetDaemonInputDataType per
 * resource, or one for all accounts when pinging is off. Each queued account id reaches a
 * DaemonRunnable that calls ChangePassword.ChangeRemotePassword. start() gates the single
 * background thread on the PasswordReset_Remote edition feature and the failedreset.disable
 * property, and the worker count comes from failedreset.thread, read once when the class loads.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.reset;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.fw.command.CommandUtil;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.thread.daemon.DaemonService;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class FailedResetDaemon {

	/**
	 * One queued batch: the account ids for one resource, or for all failed accounts, exposed to
	 * DaemonService as sub-jobs, with completedJobs holding the ones that count as done.
	 */
	private static class ResetDaemonInputDataType<S> extends DaemonService.DaemonInputDataType<S> {

		List<S> completedJobs;
		List<S> subJobData;

		public ResetDaemonInputDataType(List<S> accountIds) {

			completedJobs = new ArrayList<>();
			subJobData = Collections.emptyList();

			// The caller's list is held by reference, so the batch size is fixed by the list
			// addToQueue built; the emptyList assignment above is always replaced.
			subJobData = accountIds;

		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public boolean isCompleted() {

			// Completion is a pure size check: a batch of 3 account ids reports completed once
			// completedJobs holds 3 entries, and an empty batch is completed from the start.
			return completedJobs.size() == subJobData.size();
		}

		@Override
		public Iterator<S> getSubJobsData() {
			return subJobData.iterator();
		}

		@Override
		public long getSubJobsCount() {
			return subJobData.size();
		}

		@Override
		public boolean isSubJobValid(S accountId) {

			return ResetDaemonInputDataType.isResetFailedAccount(accountId);
		}

		@Override
		public boolean isSubJobCompleted(S data) {
			// List.contains makes this lookup linear in the number of completed jobs, and it
			// relies on equals, which compares Long ids by value.
			return completedJobs.contains(data);
		}

		public static boolean isResetFailedAccount(Object accountId) {

			return true;
		}

	}

	private static final Logger LOG = Logger.getLogger(FailedResetDaemon.class.getName());
	private static Byte threadCount = null;

	static {

		// thread count is capped at 20
		threadCount = Byte.parseByte(PasstrixliteUtil.getSystemProperty("failedreset.thread", "10"));
		// Byte.parseByte throws NumberFormatException for non-numeric text or values outside
		// -128..127, which fails class initialisation; "50" parses and is lowered to 20, while the
		// default "10" is kept.
		if (threadCount > 20) {
			threadCount = 20;
		}

	}

	/**
	 * One service is shared by the whole class; workers come from the supplier, run with
	 * threadCount, and addToQueue is handed over as a method reference for DaemonService to call.
	 */
	public static final DaemonService<ResetDaemonInputDataType<Long>, Long, DaemonService.DaemonRunnable<Long>> FAILED_RESET_DAEMON = new DaemonService<ResetDaemonInputDataType<Long>, Long, DaemonService.DaemonRunnable<Long>>(
			() -> new DaemonService.DaemonRunnable<Long>() {

				@Override
				public void runDaemon() throws Exception {
					// data is the runnable's inherited current item, here one Long account id per
					// sub-job.
					LOG.finest("Processing ResetDaemonInputDataType (accountId) : " + data);
					if (ResetDaemonInputDataType.isResetFailedAccount(data)) {
						ChangePassword.ChangeRemotePassword(data);
					}
				}
			}

	, threadCount, (byte) 1, DaemonService.ServiceType.FIFO, false, FailedResetDaemon::addToQueue);

	/**
	 * Created eagerly so that both start() and the disable path can test it; it is replaced only
	 * after it has been interrupted.
	 */
	private static Thread failedResetDaemonThread = new Thread(FAILED_RESET_DAEMON,
			FailedResetDaemon.class.getSimpleName());

	public static void start() {

		LOG.finest("failedResetDaemon system properties : " + "{failedreset.disable="
				+ PasstrixliteUtil.getSystemProperty("failedreset.disable", "false") + ", failedreset.ping="
				+ PasstrixliteUtil.getSystemProperty("failedreset.ping", "true") + ", failedreset.retry.interval="
				+ PasstrixliteUtil.getSystemProperty("failedreset.retry.interval", "60") + ", failedreset.thread="
				+ PasstrixliteUtil.getSystemProperty("failedreset.thread", "10") + ", ping.timeout="
				+ PasstrixliteUtil.getSystemProperty("ping.timeout", "1") + "}");

		// When this edition doesn't support remote reset or failedreset.disable is true, a running
		// thread is interrupted instead of started, so calling start() again after the property
		// changes stops the daemon.
		if (!Roles.FeatureRole.get("PasswordReset_Remote").isEditionSupported()
				|| Boolean.valueOf(PasstrixliteUtil.getSystemProperty("failedreset.disable", "false"))) {

			if (failedResetDaemonThread != null) {
				failedResetDaemonThread.interrupt();
			}
			return;
		}

		LOG.finest("FailedResetDaemon start invoked");

		// An interrupted thread is swapped for a fresh Thread on the same shared service, so a
		// later enable starts new work instead of reusing the interrupted thread.
		if (failedResetDaemonThread.isInterrupted()) {
			failedResetDaemonThread = new Thread(FAILED_RESET_DAEMON, FailedResetDaemon.class.getSimpleName());
		}
		// isAlive keeps start() from being called twice on a running thread, which Thread rejects
		// with IllegalThreadStateException.
		if (!failedResetDaemonThread.isAlive()) {
			failedResetDaemonThread.start();
		}

	}

	public static void addToQueue() {

		LOG.finest("FailedResetDaemon addToQueue invoked");

		// fetch failed (RESOURCEID, ACCOUNTID) objects
		DataObject dobj = getFailedResetDataObject();

		// validate dataobject for null and return if dataobject is null
		if (dobj != null) {

			// fetch resource ids to be pinged
			if (Boolean.valueOf(PasstrixliteUtil.getSystemProperty("failedreset.ping", "true"))) {

				// Maps RESOURCEID to IPADDRESS, so each resource is handled once and all its
				// failed accounts share a single ping result.
				Map<Long, String> address = getResourcesToPing(dobj);

				// iterate resources to be pinged
				for (Map.Entry<Long, String> entry : address.entrySet()) {

					Long resourceId = entry.getKey();
					// Defaults to true, so accounts are still queued when the resource's sync type
					// isn't pingable or when the ping throws; only a ping that finishes and
					// returns false skips them.
					boolean pingStatus = true;
					boolean pingSupported = pingSupportedResource(dobj, resourceId);

					LOG.finest("pingSupported : " + pingSupported);
					if (pingSupported) {
						try {
							pingStatus = CommandUtil.ping(entry.getValue());
						} catch (IOException | InterruptedException e) {
							LOG.log(Level.INFO, e.getMessage(), e);
						}
					}

					if (pingStatus) {

						// fetch failed reset account ids associated with this ResourceID
						List<Long> accountIds = getFailedAccountIds(dobj, resourceId);

						if (accountIds != null && !accountIds.isEmpty()) {

							// add resetdaemoninputdatatype to queue
							FAILED_RESET_DAEMON.addToQueue(new ResetDaemonInputDataType<Long>(accountIds));
						}
					}
				}
			} else {

				// With pinging off, a null resourceId selects every Ptrx_Account row, which gives
				// one batch for all failed accounts.
				List<Long> accountIds = getFailedAccountIds(dobj, null);
				if (accountIds != null && !accountIds.isEmpty()) {

					// add resetdaemoninputdatatype to queue
					FAILED_RESET_DAEMON.addToQueue(new ResetDaemonInputDataType<Long>(accountIds));
				}

			}
		}
	}

	private static DataObject getFailedResetDataObject() {
		return null;
	}

	/**
	 * Collects ACCOUNTID values from Ptrx_Account rows, filtered on RESOURCEID when resourceId is
	 * non-null; it returns null when the table is absent or the lookup throws, and callers treat
	 * null the same as an empty list.
	 */
	private static List<Long> getFailedAccountIds(DataObject dobj, Long resourceId) {
		
		List<Long> accountIds = null;
		try {
			if(dobj.containsTable("Ptrx_Account")) {
				Iterator<Row> itr = resourceId != null ? dobj.getRows("Ptrx_Account", new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId, 0)) : dobj.getRows("Ptrx_Account");
				accountIds = new ArrayList<Long>();
				while (itr.hasNext()) {
					Row rw = itr.next();
					accountIds.add((Long)rw.get("ACCOUNTID"));
				}
			}
		}
		catch(DataAccessException e) {
			LOG.log(Level.INFO, e.getMessage(), e);
		}
		
		return accountIds;
	}

	/**
	 * Follows RESOURCEID to the member row, that row's OSID to the Ptrx_ResourceSystem row, and
	 * its lower-cased SYNCTYPE into the ping-supported set; a null resourceId, a missing link at
	 * any step or a DataAccessException yields false.
	 */
	private static boolean pingSupportedResource(DataObject dobj, Long resourceId) {//Ptrx_ResourceSystemMembers

		boolean pingSupport = false;
		if(resourceId == null) {
			return pingSupport;
		}
		
		try {
			Row rw = dobj.getRow("Ptrx_ResourceSystemMembers", new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceId, 0));
			if(rw == null) {
				return pingSupport;
			}
			
			Row osRw = dobj.getRow("Ptrx_ResourceSystem", new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), rw.get("OSID"), 0));
			if(osRw == null) {
				return pingSupport;
			}
			
			String syncType = (String)osRw.get("SYNCTYPE");
			if(syncType == null) {
				return pingSupport;
			}
			
			return ResourceTypeUtil.getPINGsupportedSyncTypes().contains(syncType.toLowerCase());
		}
		catch(DataAccessException e) {
			LOG.log(Level.INFO, e.getMessage(), e);
		}
		
		return pingSupport;
	}

	private static Map<Long, String> getResourcesToPing(DataObject dobj) {
			
		// Stays null, not an empty map, when Ptrx_Resource is absent from the DataObject.
		Map<Long, String> returnMap = null;
		try {
			if(dobj.containsTable("Ptrx_Resource")) {
				returnMap = new HashMap<Long, String>();
				Iterator<Row> itr = dobj.getRows("Ptrx_Resource");
				while (itr.hasNext()) {
					Row rw = itr.next();
					// When a RESOURCEID repeats, the last row's address wins.
					returnMap.put((Long)rw.get("RESOURCEID"), (String)rw.get("IPADDRESS"));
				}
			}
		}
		catch(DataAccessException e) {
			LOG.log(Level.INFO, e.getMessage(), e);
		}
		
		return returnMap;
	}
}
