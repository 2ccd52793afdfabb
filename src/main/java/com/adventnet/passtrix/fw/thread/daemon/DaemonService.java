/*
 * Coordinates one service thread and a worker pool through a single lock. takeNext moves inputs
 * from waitingQueue to inProgress while fewer than bucketSize run, and dispatch hands each input's
 * sub-jobs to workers. Each finished sub-job counts down its input's runningSubJobs; at zero the
 * lock is notified and takeNext drops the finished input. Any thread may call addToQueue, and
 * interrupting the thread that runs the service stops it.
 */
package com.adventnet.passtrix.fw.thread.daemon;

import com.adventnet.passtrix.fw.logging.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.logging.Level;

/**
 * A queue of jobs (inputs), each made of sub-jobs, worked off by a pool of threads. The thread
 * that runs this service takes up to bucketSize inputs at a time from the waiting queue (in
 * arrival order for FIFO, fewest sub-jobs first for PRIORITY_FOR_FAST_COMPLETION) and hands every
 * valid, not yet completed sub-job to a fresh runnable from the factory, until the input reports
 * itself completed. An input leaves the bucket when all its handed-out sub-jobs have run.
 */
public class DaemonService<I extends DaemonService.DaemonInputDataType<T>, T, R extends DaemonService.DaemonRunnable<T>> implements Runnable {

	private static final Logger LOG = Logger.getLogger(DaemonService.class.getName());

	/** How long an idle service that does not wait for notification sleeps before asking its feeder again. */
	static long idleIntervalMillis = TimeUnit.SECONDS.toMillis(60);

	public enum ServiceType {
		FIFO, PRIORITY_FOR_FAST_COMPLETION
	}

	/**
	 * One job of the queue. The service reads only these members.
	 */
	public abstract static class DaemonInputDataType<T> {

		/**
		 * Counts sub-jobs handed out and not yet finished, plus one while dispatch is still
		 * handing them out; zero means the input is done.
		 */
		final AtomicInteger runningSubJobs = new AtomicInteger();

		public abstract boolean isValid();

		public abstract boolean isCompleted();

		public abstract Iterator<T> getSubJobsData();

		public abstract long getSubJobsCount();

		public abstract boolean isSubJobValid(T data);

		public abstract boolean isSubJobCompleted(T data);
	}

	/**
	 * Runs one sub-job: data is the sub-job, getParentJobReferenceDetails the input it came from.
	 */
	public abstract static class DaemonRunnable<T> implements Runnable {

		protected final java.util.logging.Logger log = java.util.logging.Logger.getLogger(getClass().getName());
		protected T data;
		private DaemonInputDataType<T> parentJob;
		private Runnable onDone;

		public abstract void runDaemon() throws Exception;

		public DaemonInputDataType<T> getParentJobReferenceDetails() {
			return parentJob;
		}

		@Override
		public final void run() {
			try {
				runDaemon();
			} catch (Exception e) {
				log.log(Level.SEVERE, "Daemon job failed for " + data, e);
			} finally {
				// In finally so the parent's count drops even when runDaemon throws; otherwise the
				// input would never leave the bucket.
				onDone.run();
			}
		}
	}

	private final Supplier<R> runnableFactory;
	private final byte threadCount;
	private final byte bucketSize;
	private final ServiceType serviceType;
	private final boolean waitForNotify;
	private final Runnable feeder;

	private final LinkedList<I> waitingQueue = new LinkedList<>();
	private final List<I> inProgress = new ArrayList<>();
	private final Object lock = new Object();

	public DaemonService(Supplier<R> runnableFactory, byte threadCount, byte bucketSize, ServiceType serviceType, boolean waitForNotify) {
		this(runnableFactory, threadCount, bucketSize, serviceType, waitForNotify, null);
	}

	/**
	 * @param waitForNotify true: an idle service sleeps until addToQueue wakes it; false: it wakes
	 *                      every idle interval and runs the feeder
	 * @param feeder        called when the queue runs empty, to queue new inputs (may be null)
	 */
	public DaemonService(Supplier<R> runnableFactory, byte threadCount, byte bucketSize, ServiceType serviceType, boolean waitForNotify, Runnable feeder) {
		this.runnableFactory = runnableFactory;
		// Zero or negative sizes become 1, so there is always at least one worker and one input in
		// progress.
		this.threadCount = (byte) Math.max(1, threadCount);
		this.bucketSize = (byte) Math.max(1, bucketSize);
		this.serviceType = serviceType;
		this.waitForNotify = waitForNotify;
		this.feeder = feeder;
	}

	/**
	 * Queues a valid input and wakes the service; an invalid one is dropped.
	 */
	public void addToQueue(I input) {
		if (input == null || !input.isValid()) {
			LOG.log(Level.INFO, "Invalid daemon input dropped : " + input);
			return;
		}
		synchronized (lock) {
			waitingQueue.add(input);
			lock.notifyAll();
		}
	}

	public int getWaitingQueueSize() {
		synchronized (lock) {
			return waitingQueue.size();
		}
	}

	@Override
	public void run() {
		// Core and maximum size are equal and the queue is unbounded, so sub-jobs beyond
		// threadCount wait in the pool instead of being rejected. Workers are named after the
		// thread that creates them, here the service thread.
		ThreadPoolExecutor workers = new ThreadPoolExecutor(threadCount, threadCount, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
			Thread t = new Thread(r, Thread.currentThread().getName() + "-worker");
			t.setDaemon(true);
			return t;
		});
		// Idle workers end after 60 seconds, so a quiet service holds no worker threads.
		workers.allowCoreThreadTimeOut(true);
		try {
			while (!Thread.currentThread().isInterrupted()) {
				I input = takeNext();
				if (input != null) {
					dispatch(input, workers);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			// shutdown still runs sub-jobs already handed to the pool; it only refuses new ones.
			workers.shutdown();
			LOG.info("Daemon service stopped");
		}
	}

	/**
	 * Returns the next input to start, or null after waiting when the bucket is full or nothing
	 * waits. An idle service first asks its feeder for work.
	 */
	private I takeNext() throws InterruptedException {
		boolean idle;
		synchronized (lock) {
			inProgress.removeIf(this::isDone);
			idle = inProgress.isEmpty() && waitingQueue.isEmpty();
		}
		// The feeder runs outside the lock so that addToQueue callers and finishing sub-jobs are
		// not held up while it works.
		if (idle && feeder != null) {
			try {
				feeder.run();
			} catch (RuntimeException e) {
				LOG.log(Level.INFO, "Daemon feeder failed", e);
			}
		}
		synchronized (lock) {
			inProgress.removeIf(this::isDone);
			if (inProgress.size() >= bucketSize || waitingQueue.isEmpty()) {
				// addToQueue and the end of an input's last sub-job wake this wait
				lock.wait(inProgress.isEmpty() && !waitForNotify ? idleIntervalMillis : 0);
				return null;
			}
			// The queue is non-empty here, so min always finds an input.
			I next = serviceType == ServiceType.PRIORITY_FOR_FAST_COMPLETION
					? waitingQueue.stream().min(Comparator.comparingLong((I in) -> in.getSubJobsCount())).get()
					: waitingQueue.getFirst();
			waitingQueue.remove(next);
			// The input enters inProgress with a count of 0, but removeIf runs only on this
			// thread, and dispatch raises the count before takeNext is called again.
			inProgress.add(next);
			return next;
		}
	}

	private boolean isDone(I input) {
		return input.runningSubJobs.get() == 0;
	}

	private void dispatch(I input, ExecutorService workers) {
		// Example: three pending sub-jobs take the count from 1 to 4, the finally drops it to 3,
		// and the third finish reaches 0. With none pending, the finally itself reaches 0 and
		// notifies.
		input.runningSubJobs.incrementAndGet(); // held while sub-jobs are handed out
		try {
			Iterator<T> subJobs = input.getSubJobsData();
			// isCompleted is checked before each sub-job, so an input that finishes early stops
			// handing out the rest.
			while (subJobs.hasNext() && !input.isCompleted()) {
				T subJob = subJobs.next();
				if (!input.isSubJobValid(subJob) || input.isSubJobCompleted(subJob)) {
					continue;
				}
				DaemonRunnable<T> runnable = runnableFactory.get();
				runnable.data = subJob;
				runnable.parentJob = input;
				runnable.onDone = () -> subJobDone(input);
				input.runningSubJobs.incrementAndGet();
				workers.execute(runnable);
			}
		} finally {
			subJobDone(input);
		}
	}

	private void subJobDone(I input) {
		// Only the step to zero notifies, waking takeNext to clear the input and fill its place in
		// the bucket.
		if (input.runningSubJobs.decrementAndGet() == 0) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
}
