/*
 * Schedules and runs network-discovery tasks on a shared thread pool, with at most four tasks
 * active at once. A dispatcher loop (run) takes queued task details and puts each one into a free
 * slot of the executingTasks array. It then hands the slot to executionThread, which picks
 * host-name, IP-range or cloud discovery by the task's mode. Per-slot counters for submitted,
 * executing, completed, success and failure are changed under the class lock. The IP-range path
 * reads those counters to size each batch of worker submissions and to decide when the task has
 * finished. Task, resource and schedule states are written back to the database through
 * DiscoveryUtils and DiscoveryScheduleUtils.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.utils.cli.GatewayDiscoveryUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.manageengine.appgateway.shared.utils.Validators;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Runs as the dispatcher thread; all other state and helpers are static, so every instance shares
 * the same slots, queue and executor.
 */
public class DiscoveryService implements Runnable {
    /**
     * Bookkeeping for one execution slot: which task occupies it and how many worker threads it
     * has submitted, started and finished. The counters stay at zero while the slot is free,
     * because nullifyExecutingTaskDetails resets them.
     */
    public static class ExecutingTaskDetails {

        /**
         * Null while the slot is free; set by run when a queued task is placed in the slot.
         */
        DiscoveryTaskDetails taskDetails;
        /**
         * Starts at 1 when run fills the slot, so the execution thread itself is counted; the
         * addition thread and each DiscoveryThread add one more.
         */
        long noOfSubmittedThreads = 0;
        /**
         * Raised by executionThread and additionThread as they start; startDiscoveryTask compares
         * it with the submitted and completed counts to know when every worker has run.
         */
        long noOfExecutingThreads = 0;
        /**
         * Never counts the execution thread during IP-range discovery, which is why the final wait
         * in startDiscoveryTask expects executing to equal completed plus one.
         */
        long noOfCompletedThreads = 0;
        /**
         * Futures of every runnable submitted for this slot; replaced with a fresh list when the
         * slot is freed.
         */
        ArrayList<Future> taskFutureList;
        //taskRefenceNumber should start from 1
        byte taskreferenceNumber;
        /**
         * Upper bound for noOfSubmittedThreads: 1 for the execution thread, plus totalIps, plus 1
         * if an addition thread is submitted, minus 1 for each row skipped as already done or over
         * the request limit.
         */
        long totalThreadsThatCanBeSubmitted = 0;
        /**
         * Seeded from the stored counts when the task is dispatched, so a resumed task keeps its
         * earlier totals.
         */
        long noOfSuccess = 0;
        long noOfFailure = 0;
    }

    /**
     * Passed to stopDiscoveryTasks by cleanUpDiscovery as the user and client address that stopped
     * the tasks.
     */
    public static String userStopDiscovery =null;
    public static String ipAddressStopDiscovery =null;

    /**
     * Read from the system property discovery.elpaseTime in the static block; falls back to 5 when
     * the property is missing or not an integer.
     */
    public static int elapseTime = 5;

    private static Logger log = Logger.getLogger(DiscoveryService.class.getName());

    /**
     * Pool size and also the budget that startDiscoveryTask divides among running tasks when it
     * sizes each batch of DiscoveryThread submissions.
     */
    private final static byte THREAD_POOL_SIZE = 30;
    /**
     * Number of tasks that may run at once; also the length of executingTasks.
     */
    private final static byte EXECUTION_SLOT = 4;
    /**
     * Batch size used only when the pool budget works out to zero and every earlier worker of the
     * task has completed.
     */
    private final static byte DISCOVERY_THREADS_PER_TASK = 5;
    /**
     * Number of occupied slots; raised by run on dispatch and lowered in executionThread's finally
     * block.
     */
    private static byte tasksCurrentlyRunning = 0;
    /**
     * Threads currently inside executionThread or additionThread; subtracted from THREAD_POOL_SIZE
     * when sizing batches.
     */
    private static byte currentlyWorkingThreadCount = 0;
    /**
     * Shut down by run whenever the queue is empty and no task is running, and recreated once work
     * arrives again.
     */
    private static ExecutorService executor = PasstrixliteUtil.getThreadsApi().getExecutorService(THREAD_POOL_SIZE, "Discovery_Executor");
    /**
     * Polled by run; entries with taskId 0 are dropped without taking a slot.
     */
    public static ConcurrentLinkedQueue<DiscoveryTaskDetails> waitingQueue = new ConcurrentLinkedQueue<DiscoveryTaskDetails>();
    //Discovery executing tasks will be kept track of here
    static ExecutingTaskDetails[] executingTasks = new ExecutingTaskDetails[EXECUTION_SLOT];

    static {
        // Every slot must hold an object with a non-null future list before run or
        // getTaskRefenceNumber touch it.
        for (int i = 0; i < executingTasks.length; i++) {
            executingTasks[i] = new ExecutingTaskDetails();
            executingTasks[i].taskFutureList = new ArrayList<Future>();
        }
        try {
            // Read once at class load, so a later change to the property has no effect until
            // restart.
            elapseTime = Integer.parseInt(PasstrixliteUtil.getSystemProperty("discovery.elpaseTime", "5"));
        } catch (NumberFormatException nfe) {
            elapseTime = 5;
        }
    }

    /**
     * These four counters are changed under the class lock, because executionThread,
     * additionThread and run adjust them from different pool threads.
     */
    static synchronized void incrementCurrentWorkingThreadCount() {
        currentlyWorkingThreadCount++;
    }

    static synchronized void decrementCurrentWorkingThreadCount() {
        currentlyWorkingThreadCount--;
    }

    static synchronized void incrementTasksCurrentlyRunning() {
        tasksCurrentlyRunning++;
    }

    static synchronized void decrementTasksCurrentlyRunning() {
        tasksCurrentlyRunning--;
    }

    /**
     * Per-slot counters share the same class lock as the global counters and as
     * nullifyExecutingTaskDetails, so a reset cannot interleave with an increment.
     */
    public static synchronized void incrementNoOfExecutingThreads(ExecutingTaskDetails executingTask) {
        executingTask.noOfExecutingThreads += 1;
    }

    public static synchronized void incrementNoOfCompletedThreads(ExecutingTaskDetails executingTask) {
        executingTask.noOfCompletedThreads += 1;
    }
    
    public static synchronized void incrementNoOfSuccess(ExecutingTaskDetails executingTask) {
        executingTask.noOfSuccess += 1;
    }

    public static synchronized void incrementNoOfFailure(ExecutingTaskDetails executingTask) {
        executingTask.noOfFailure += 1;
    }

    /**
     * Frees the slot: freeExecutionSlotIndex treats a taskreferenceNumber of 0 as free, and
     * getTaskRefenceNumber no longer finds the task once taskDetails is null.
     */
    static synchronized void nullifyExecutingTaskDetails(ExecutingTaskDetails executingTask) {
        executingTask.noOfCompletedThreads = 0;
        executingTask.noOfExecutingThreads = 0;
        executingTask.noOfSubmittedThreads = 0;
        executingTask.taskDetails = null;
        executingTask.taskFutureList = new ArrayList<Future>();
        // Must be reset together with taskDetails; a slot with a non-zero reference number is
        // never handed out again.
        executingTask.taskreferenceNumber = 0;
        executingTask.noOfSuccess = 0;
        executingTask.noOfFailure = 0;
        executingTask.totalThreadsThatCanBeSubmitted = 0;
    }

    /**
     * Builds the progress text from the in-memory counters. Gateway-mapped tasks instead return
     * the description already stored for the task.
     */
    public static synchronized String getDiscoveryDescriptionFromLocal(ExecutingTaskDetails executingTask) throws Exception {
        long processed = 0;
        String message = null;
        long totIps = executingTask.taskDetails != null ? executingTask.taskDetails.totalIps : 0L;
        // When the task has a positive application-gateway id, the workers report through the
        // gateway, so the local counters do not describe progress.
        if(Validators.isNonEmptyPositiveLong.test(executingTask.taskDetails.appGatewayId)){
            return DiscoveryUtils.getDiscoveryDescription(executingTask.taskDetails.taskId);
        }
        // A task with no IP count gives null, and callers then leave the stored description
        // unchanged.
        if (totIps != 0) {
            message = I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success") + " : " + executingTask.noOfSuccess + " ";
            message += I18NUserUtil.getMsg("java.EventLoggingUtils.Failure") + " : " + executingTask.noOfFailure;
            processed = executingTask.noOfSuccess + executingTask.noOfFailure;
            // Example: totalIps 10, 6 successes and 2 failures give processed 8, so the text ends
            // with a remaining count of 2; at 10 processed, the remaining part is left out.
            if (processed != totIps) {
                message += " " + I18NUserUtil.getMsg("java.utils.DiscoveryUtils.discovery_status_Remainning") + " : " + (executingTask.taskDetails.totalIps - processed);
            }
        } else {
            message = null;
        }
        return message;
    }

    /**
     * Looks the task up among the slots; a task that is queued, finished or unknown gives null.
     */
    public static synchronized String getDiscoveryDescriptionFromLocal(long taskId) throws Exception {
        byte taskRefNo = getTaskRefenceNumber(taskId);
        if (taskRefNo == 0) {
            return null;
        } else {
            // The lookup returns a 1-based position, so 1 is subtracted to index the array.
            return getDiscoveryDescriptionFromLocal(executingTasks[taskRefNo - 1]);
        }

    }

    /**
     * Dispatcher loop. While the queue is empty it idles in 1 s steps and, once no task is
     * running, shuts the executor down and waits for it to terminate. An interrupt caught during the
     * idle or the dispatch sleep sets the flag again; one caught while waiting for the executor to
     * terminate is only logged. Only an interrupt seen by Thread.interrupted() ends the loop and
     * runs cleanUpDiscovery.
     */
    @Override
    public void run() {
        // Only Thread.interrupted() ends this loop, and it also clears the flag, so
        // cleanUpDiscovery runs after the flag is consumed.
        while (!Thread.interrupted()) {
            // Idle phase: entered whenever the queue is empty, including right after the last
            // queued task was dispatched.
            while (waitingQueue.isEmpty()) {
                if (Thread.interrupted()) {
                    cleanUpDiscovery();
                    return;
                }
                // With no task running the pool is drained and stopped. The wait below swallows
                // interrupts, so it always waits for the pool to finish.
                if (tasksCurrentlyRunning <= 0) {
                    executor.shutdown();
                    while (!executor.isTerminated()) {
                        try {
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            log.log(Level.INFO, e.getMessage());
                        }
                    }
                }
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    log.log(Level.INFO, e.getMessage());
                    // Restoring the flag lets the check at the top of the idle loop see the
                    // interrupt and run cleanUpDiscovery.
                    Thread.currentThread().interrupt();
                }
            }
            // The idle phase may have shut the pool down, and a terminated executor rejects new
            // submissions, so a fresh one is created before dispatching.
            if (executor.isTerminated()) {
                executor = PasstrixliteUtil.getThreadsApi().getExecutorService(THREAD_POOL_SIZE, "Discovery_Executor");
            }
            //tasksCurrentlyRunning represents the currently executing Ip ranges and services discovery tasks.
            while (!waitingQueue.isEmpty()) {
                if (Thread.interrupted()) {
                    cleanUpDiscovery();
                    return;
                }
                // Fills free slots until the queue empties or all four slots are taken; the outer
                // loop then sleeps a second and tries again.
                while (!waitingQueue.isEmpty() && tasksCurrentlyRunning < EXECUTION_SLOT) {
                    if (Thread.interrupted()) {
                        cleanUpDiscovery();
                        return;
                    }
                    log.log(Level.FINEST, "Discovery ~ tasksCurrentlyRunning : " + tasksCurrentlyRunning + " Execution Slot : " + EXECUTION_SLOT);
                    log.log(Level.FINEST, "Discovery ~ waiting Queue size : " + waitingQueue.size());
                    DiscoveryTaskDetails taskDetails = waitingQueue.poll();
                    // A zero task id marks an entry to discard; it does not consume a slot.
                    if (taskDetails.taskId == 0) {
                        continue;
                    }

                    // One-element array so the anonymous runnable below can read the slot index,
                    // which it captures as an effectively final reference; a new array is made for
                    // each task, so later dispatches do not change it.
                    final byte[] freeTaskIndex = new byte[1];
                    if (taskDetails != null) {
                        // Returns a 1-based slot number or 0 when all slots are busy; the loop
                        // retries until a slot is freed by a finishing executionThread.
                        freeTaskIndex[0] = freeExecutionSlotIndex();
                        while (freeTaskIndex[0] == 0) {
                            freeTaskIndex[0] = freeExecutionSlotIndex();
                        }
                        // Counted before the slot is filled, so tasksCurrentlyRunning is at least
                        // 1 when it is copied into taskreferenceNumber below.
                        incrementTasksCurrentlyRunning();
                        // Converts the 1-based slot number to an array index: if slots 0 and 2 are
                        // busy, 2 is returned and index 1 is used.
                        freeTaskIndex[0] -= 1;
                        //configure executing tasks here

                        executingTasks[freeTaskIndex[0]].noOfExecutingThreads = 0;
                        executingTasks[freeTaskIndex[0]].noOfSubmittedThreads = 0;
                        executingTasks[freeTaskIndex[0]].noOfCompletedThreads = 0;
                        executingTasks[freeTaskIndex[0]].taskDetails = taskDetails;
                        // Any non-zero value marks the slot busy; the value is the running-task
                        // count at dispatch, not the slot position.
                        executingTasks[freeTaskIndex[0]].taskreferenceNumber = tasksCurrentlyRunning;
                        // The execution thread counts as the first submitted thread, and it
                        // matches the 1 set in totalThreadsThatCanBeSubmitted.
                        executingTasks[freeTaskIndex[0]].noOfSubmittedThreads +=1;
                        executingTasks[freeTaskIndex[0]].totalThreadsThatCanBeSubmitted = 1;
                        long[] count = new long[] { 0, 0, 0 };
                        // On failure the counts stay zero, and the task starts its success and
                        // failure totals from nothing.
                        try {
                            count = DiscoveryUtils.getDiscoveryTaskSuccessFailureCount(taskDetails.taskId);
                        } catch (Exception e) {
                            log.log(Level.INFO, e.getMessage());
                        }
                        executingTasks[freeTaskIndex[0]].noOfSuccess = count[0];
                        executingTasks[freeTaskIndex[0]].noOfFailure = count[1];
                        // The Thread object is used only as a Runnable by the pool; its run method
                        // drives the whole task through executionThread.
                        executingTasks[freeTaskIndex[0]].taskFutureList.add(executor.submit(new Thread() {
                            @Override
                            public void run() {
                                executionThread(executingTasks[freeTaskIndex[0]]);
                            }
                        }));
                    }
                }
                // Pause between dispatch rounds while tasks are queued but all slots are taken.
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    log.log(Level.INFO, e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        }
        cleanUpDiscovery();
    }

    /**
     * Stops the pool from taking new work, then stops every stored task whose status is 1, 2 or 7.
     * The stop is recorded against userStopDiscovery and ipAddressStopDiscovery.
     */
    private synchronized void cleanUpDiscovery()
    {
        executor.shutdown();
        ArrayList<Long> taskIds = DiscoveryUtils.getDiscoveryTaskIds(new byte[] { 1, 2, 7 });
        if (taskIds != null) {
            DiscoveryUtils.stopDiscoveryTasks(taskIds,userStopDiscovery,ipAddressStopDiscovery);
        }
        // Interrupts are only logged here, so this method returns only after the pool has
        // terminated.
        while (!executor.isTerminated()) {
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                log.log(Level.INFO, e.getMessage());
            }
        }
    }

    /**
     * Scans slots in order and returns the first free one as a 1-based number, so 0 can mean that
     * none is free.
     */
    private synchronized byte freeExecutionSlotIndex() {
        for (byte i = 0; i < EXECUTION_SLOT; i++) {
            if (executingTasks[i].taskreferenceNumber == 0) {
                return (byte)( i+1);
            }
        }
        return (byte) 0;
    }

    /**
     * Returns the 1-based slot position holding the task, or 0 when no slot has it; null slots and
     * slots without task details are skipped.
     */
    public static synchronized byte getTaskRefenceNumber(long taskId) {
        for (byte i = 0; i < EXECUTION_SLOT; i++) {
            if (executingTasks[i] != null && executingTasks[i].taskDetails != null && executingTasks[i].taskDetails.taskId == taskId) {
                return (byte)( i + (byte) 1);
            }
        }
        return (byte) 0;
    }

    /**
     * Fills the task's mapper table with one discovery row per address in the range, while
     * startDiscoveryTask reads those rows concurrently.
     */
    private static void additionThread(ExecutingTaskDetails executingTask) {
        try {
            incrementCurrentWorkingThreadCount();
            incrementNoOfExecutingThreads(executingTask);
            // With MSP enabled, the organisation settings captured for the task are applied to
            // this pool thread before any database access.
            if (MSPUtil.isMSPEnabled && executingTask.taskDetails.orgPropsToSetInThread != null) {
                MSPUtil.setAllOrgSettingsFromThread(executingTask.taskDetails.orgPropsToSetInThread);
            }
            DiscoveryTaskDetails taskDetails = executingTask.taskDetails;
            log.log(Level.FINEST, "Discovery Service - addition Thread for the task " + taskDetails.taskName);
            log.log(Level.FINEST, "Discovery Service - addition Thread Currently Working Thread : " + currentlyWorkingThreadCount);
            // Status 1 is set while rows are still being added; status 2 is written at the end
            // unless a stop was seen.
            DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 1);
            long startIp = IpUtil.getAddrLong(taskDetails.startAddress);
            long endIp = IpUtil.getAddrLong(taskDetails.endAddress);
            boolean stopped = false;
            // A reversed range is swapped, so start and end may be given in either order.
            if (startIp > endIp) {
                long temp = endIp;
                endIp = startIp;
                startIp = temp;
            }
            // Resumes after a restart: rows already written are skipped. For example, numeric
            // start 100, end 120 and 7 stored rows begin at 107.
            long alreadyPresentRows = DiscoveryUtils.getDiscoveryTaskMapperRowCount(taskDetails.taskId);
            startIp += alreadyPresentRows;
            // the task status is checked every fifth address so that a stop request ends the addition
            for (byte periodicalCheck = 1; startIp <= endIp; periodicalCheck++) {
                if (periodicalCheck % 5 == 0) {
                    try {
                        // Status 5 or 6 ends the addition early and leaves the status unchanged; a
                        // failed status read is logged and the addition continues.
                        int tStatus = DiscoveryUtils.getDiscoveryTaskStatus(taskDetails.taskId);
                        if (tStatus == 5 || tStatus == 6) {
                            stopped = true;
                            break;
                        }
                    } catch (Exception e) {
                        log.log(Level.INFO, e.getMessage());
                    }
                }
                // The address is converted back to dotted form and the counter is advanced in the
                // same call; the trailing 2 marks this as an IP-range row, where host-name
                // discovery passes 1.
                DiscoveryUtils.addDiscoveryDetails(Long.valueOf(taskDetails.taskId), taskDetails.createdTime, IpUtil.convertAddr(startIp++), taskDetails.profiles, taskDetails.discoveryType, taskDetails.timeOut, taskDetails.retries, taskDetails.telnetPort, (byte) 2);
            }
            // Without this update, executionThread would submit the addition again when the task
            // is next dispatched, because it checks taskStatus against 2.
            if (!stopped) {
                DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 2);
            } else {
                log.log(Level.FINEST, "User stopped Discovery addition thread");
            }
            log.log(Level.FINEST, "Exiting Discovery addition thread");
        } catch (Exception e) {    
             log.log(Level.INFO, e.getMessage());
        } finally {
            // Runs even after an exception, because startDiscoveryTask waits for executing to
            // equal completed plus one and would otherwise never finish.
            incrementNoOfCompletedThreads(executingTask);
            decrementCurrentWorkingThreadCount();
            PMPThreadLocal.clearClientThreadSettings();
        }
    }

    /**
     * Runs a queued discovery task according to its discovery mode and frees its execution slot afterwards.
     */
    private static void executionThread(ExecutingTaskDetails executingTask) {;
        // Counts the execution thread itself; it never raises noOfCompletedThreads in the IP-range
        // path, which is the source of the +1 in startDiscoveryTask's final wait.
        executingTask.noOfExecutingThreads += 1;
        DiscoveryTaskDetails taskDetails = executingTask.taskDetails;
        log.log(Level.INFO, "Discovery Service - execution Thread for the task " + taskDetails.taskName);
        incrementCurrentWorkingThreadCount();
        log.log(Level.FINEST, "Discovery Service - execution Thread Currently Working Thread : " + currentlyWorkingThreadCount);
        if (MSPUtil.isMSPEnabled && executingTask.taskDetails.orgPropsToSetInThread != null) {
            MSPUtil.setAllOrgSettingsFromThread(executingTask.taskDetails.orgPropsToSetInThread);
        }
        
        try {
            byte discoveryMode = taskDetails.discoverymode;
            // Mode 1 is a single host: its one row is added, the task is marked as fully added
            // (2), and the host is probed in this same thread.
            if (discoveryMode == 1) {
                log.log(Level.FINEST, "Host name Discovery for the task " + taskDetails.taskName);
                DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 1);
                long alreadyPresentRows = DiscoveryUtils.getDiscoveryTaskMapperRowCount(taskDetails.taskId);
                // On a resumed task the host row already exists, and adding it again would
                // duplicate it.
                if(alreadyPresentRows == 0L) {
                    DiscoveryUtils.addDiscoveryDetails(Long.valueOf(taskDetails.taskId), taskDetails.createdTime, taskDetails.hostname, taskDetails.profiles, taskDetails.discoveryType, taskDetails.timeOut, taskDetails.retries, taskDetails.telnetPort, (byte) 1);
                }
                try {
                    DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 2);
                } catch (Exception e) {
                    log.log(Level.INFO, e.getMessage());
                }

                log.log(Level.FINEST, "Inside Discovery execution thread");
                startHostNameDiscoveryTask(executingTask);
                // The host-name path has no other completed workers, so the execution thread marks
                // itself done here.
                executingTask.noOfCompletedThreads += 1;
            } else if (discoveryMode == 2) {
                // Each address will get one DiscoveryThread, so all of them are added to the
                // submit budget before any row exists.
                executingTask.totalThreadsThatCanBeSubmitted += taskDetails.totalIps;
                log.log(Level.FINEST, "Ip Range Disovery for the task " + taskDetails.taskName);
                // Status 2 means every address row was already added, for example on a resumed
                // task, so no addition thread is needed and the budget is not raised for one.
                if (taskDetails.taskStatus != 2) {
                    executingTask.totalThreadsThatCanBeSubmitted += 1;
                    executingTask.noOfSubmittedThreads +=1;
                    executingTask.taskFutureList.add(executor.submit(new Thread() {
                        @Override
                        public void run() {
                            additionThread(executingTask);
                        }
                    }));
                }
                // Thread.interrupted() also clears the flag; an interrupt here skips the discovery
                // and goes straight to freeing the slot.
                if (Thread.interrupted()) {
                    log.log(Level.INFO, "Thread interrupted by the user");
                } else {
                    startDiscoveryTask(executingTask);
                }
            } else if (discoveryMode == 3) {
                log.log(Level.FINEST, "Aws Discovery for the task " + taskDetails.taskName);
                if (Thread.interrupted()) {
                    log.log(Level.INFO, "Thread interrupted by the user");
                } else {
                    startAWSDiscoveryTask(executingTask);
                }

            } else if (discoveryMode == 4) {
                log.log(Level.FINEST, "AZURE Discovery for the task ", taskDetails.taskName);
                if (Thread.interrupted()) {
                    log.log(Level.INFO, "Thread interrupted by the user");
                } else {
                    startAzureDiscoveryTask(executingTask);
                }

            } 
            
            

        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
        } finally {
            log.log(Level.FINEST, "Discovery Service - execution Thread Currently Working Thread : " + currentlyWorkingThreadCount);
            // Runs for every mode, including unknown ones and failures, so the slot and the
            // running count are always released.
            nullifyExecutingTaskDetails(executingTask);
            decrementTasksCurrentlyRunning();
            decrementCurrentWorkingThreadCount();
            PMPThreadLocal.clearClientThreadSettings();
        }
    }

    /**
     * Cloud discovery in one call: the result JSON decides between the completed path (status 0)
     * and the stopped path (status 5).
     */
    private static void startAWSDiscoveryTask(ExecutingTaskDetails executingTask){
         
        try {
            log.log(Level.FINEST, "Inside Aws Discovery start Thread");
            DiscoveryTaskDetails taskDetails = executingTask.taskDetails;
            
            // The audit ids are put into the thread-local custom variables only when the task
            // carries a positive audit id, so later audit calls on this thread can use them.
            if(taskDetails.taskAuditId != null && taskDetails.taskAuditId > 0L){
            PMPThreadLocal.setCustomVariablesElement("TASKAUDITID", String.valueOf(taskDetails.taskAuditId));
            PMPThreadLocal.setCustomVariablesElement("TASKAUDITTABLEID", String.valueOf(AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId()));
            }
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskStatus"));
            Column column = new Column("Ptrx_DiscoveryTaskStatus", "ISSCHEDULE");
            queryImpl.addSelectColumn(column);
            Column col = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
            queryImpl.addSelectColumn(col);
            Column schTaskIdCol = new Column("Ptrx_DiscoveryTaskStatus", "SCHTASKID"); 
            queryImpl.addSelectColumn(schTaskIdCol);
            Criteria crit = new Criteria(col, taskDetails.taskId, 0);
            queryImpl.setCriteria(crit);
            DataObject dob = PersistenceHandler.persistence.get(queryImpl);
            Row taskRow = dob.getFirstRow("Ptrx_DiscoveryTaskStatus");
            Boolean isDiscoverySchedule = taskRow.getBoolean("ISSCHEDULE");
            Long schTaskId = taskRow.getLong("SCHTASKID");
            boolean status = true;
            JSONObject json = null;
            String failMsg = null;
            json = DiscoveryAws.getServices(taskDetails.awsService,taskDetails.taskId,taskDetails.accesskey,taskDetails.serectkey,taskDetails.region,taskDetails.profiles);
            // A missing success key counts as failure.
            status = json.has("success") ? Boolean.valueOf((boolean) json.get("success")): false;
            // The message from the result is used as the failure description, with a fixed English
            // text when none is given.
            failMsg = json.has("msg") ? (String) json.get("msg") : "Discovery Task Failed";
            if (status) {
                String desc = I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed");
                DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 0);
                DiscoveryUtils.updateDiscoveryTaskEndTime(Long.valueOf(taskDetails.taskId));
                DiscoveryUtils.updateDiscoveryDescription(taskDetails.taskId, desc);
                DiscoveryUtils.sendDiscoveryMailNotification(taskDetails.taskId, desc, taskDetails.user);
                PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetails.taskName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), taskDetails.user, taskDetails.ipAddress, AuditConstants.discoveryTaskCompleted, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"));
                // A scheduled task imports and notifies for this single task at once, instead of
                // going through checkScheduledDiscoveryTaskCompleted.
                if(isDiscoverySchedule) {
                    String isMSPUser = PMPThreadLocal.getIsMSPUser();
                    ArrayList<Long> list = new ArrayList<Long>();
                    list.add(Long.valueOf(taskDetails.taskId));
                    DiscoveryScheduleUtils.importResourcesSendNotifications(list, schTaskId, taskDetails.user, isMSPUser);
                }
            } else {
                // Status 5 is also one of the values that the address loops treat as a stop
                // request.
                DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 5);
                DiscoveryUtils.updateDiscoveryTaskEndTime(Long.valueOf(taskDetails.taskId));
                DiscoveryUtils.updateDiscoveryDescription(taskDetails.taskId, failMsg);
                PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetails.taskName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), taskDetails.user, taskDetails.ipAddress, AuditConstants.discoveryTaskStopped, failMsg);
            }
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage(),ex);
        }

    }

    /**
     * runs in single threaded mode
     *
     * @param executingTask
     * @throws Exception
     */
    private static void startHostNameDiscoveryTask(ExecutingTaskDetails executingTask) throws Exception {
        // Probes the task's single host against its profiles, then records the result and, when no
        // gateway is mapped, completes the task.
        try {
            log.log(Level.FINEST, "Inside Discovery startDiscoveryThread");
            DiscoveryTaskDetails taskDetails = executingTask.taskDetails;
            // initilaizing the quey
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskStatus"));
            Column column = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "TASKNAME");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "TIMEOUT");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "RETRIES");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "TELNETPORT");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "DISCOVERYTYPE");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID");
            queryImpl.addSelectColumn(column);
            queryImpl.addSortColumn(new SortColumn(column, true));
            column = new Column("Ptrx_ResourceDiscoveryStatus", "IPADDRESS");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryProfiles", "PROFILEID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryProfiles", "PROFILETYPE");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryProfiles", "NAME");
            queryImpl.addSelectColumn(column);
            // Chains the task to its mapped resource rows and each resource's profiles; the whole
            // result is filtered on this task's id and ordered by discovery id.
            Join join = new Join("Ptrx_DiscoveryTaskStatus", "Ptrx_DiscoveryTaskMapper", new String[] { "TASKID" }, new String[] { "TASKID" }, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_ResourceDiscoveryStatus", "Ptrx_DiscoveryProfileMapper", new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_DiscoveryProfileMapper", "Ptrx_DiscoveryProfiles", new String[] { "PROFILEID" }, new String[] { "PROFILEID" }, 2);
            queryImpl.addJoin(join);
            Column col = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
            Criteria crit = new Criteria(col, taskDetails.taskId, 0);
            queryImpl.setCriteria(crit);
            log.log(Level.FINEST, "Start of discovery taskId ::::::::::::::::::::::::::::: " + taskDetails.taskId);
            DataObject dob = PersistenceHandler.persistence.get(queryImpl);
            boolean putInprogress = true;
            int taskStat = 7;
            // Only the first profile's type is read; it picks the gateway handler below.
            Row profileRow = dob.getFirstRow("Ptrx_DiscoveryProfiles");
            int profileType = profileRow.getInt("PROFILETYPE");
            // A host-name task has one resource row, so the first row gives the host being probed.
            Row rw1 = dob.getFirstRow("Ptrx_ResourceDiscoveryStatus");
            Long discoveryId = (Long) rw1.get("DISCOVERYID");
            int discoverystatus = (int) rw1.get("DISCOVERYSTATUS");
            String ipAddress = (String) rw1.get("IPADDRESS");
            Long appGatewayId = GatewayDiscoveryUtils.getMappedGatewayIdForTaskId(taskDetails.taskId);
            Long orgId = null;
            if(MSPUtil.isMSPEnabled) {
            	orgId = MSPUtil.getOrgIdForGivenId(discoveryId);
            }
            // Called with false to learn whether the request limit for this address is exceeded;
            // it is called again with true only after a successful probe.
            Boolean limitExceeded = DiscoveryScheduleUtils.checkResourceRequestCount(ipAddress, false,orgId);
            // Status 2 or 3 means the resource was already handled, for example on a resumed task,
            // so probing is skipped and only the completion block below can run.
            if (discoverystatus != 2 && discoverystatus != 3) {
                Iterator it = dob.getRows("Ptrx_DiscoveryProfiles");
                // Starts at 3, so a host with no profiles, or one where every profile fails, is
                // recorded as a failure.
                byte status = 3;
                // Over the limit, no probe is made; only a stop request (status 5 or 6) is
                // checked, so that a stopped task is not marked failed or complete.
                if (limitExceeded) {
                    taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskDetails.taskId);
                    if (taskStat == 5 || taskStat == 6) {
                        putInprogress = false;
                    }
                } else if (!Validators.isNonEmptyPositiveLong.test(appGatewayId)) {
                    while (it.hasNext()) {
                        taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskDetails.taskId);
                        if (taskStat == 5 || taskStat == 6) {
                            putInprogress = false;
                            break;
                        }
                        Row rw = (Row) it.next();
                        Long profileId = (Long) rw.get("PROFILEID");
                        String profileName = rw.get("NAME").toString();
                        status = DiscoveryUtils.startDiscovery(taskDetails.taskId, discoveryId, profileId, (long) taskDetails.discoveryType, ipAddress, taskDetails.timeOut, taskDetails.retries, taskDetails.telnetPort, profileName);
                        if (status == 2) {
                            incrementNoOfSuccess(executingTask);
                            DiscoveryScheduleUtils.checkResourceRequestCount(ipAddress, true, orgId);
                            break;
                        }
                    }
                } else {
                    // Gateway path: after the stop check, all profile ids are gathered and handed
                    // to the gateway at once instead of being tried one by one.
                    taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskDetails.taskId);
                    if (taskStat == 5 || taskStat == 6) {
                        putInprogress = false;
                    }
                    ArrayList<Long> profileIdsList = new ArrayList<>();
                    while (it.hasNext()) {
                        Row row = (Row) it.next();
                        Long profileId = (Long) row.get("PROFILEID");
                        profileIdsList.add(profileId);
                    }
                    if (putInprogress) {
                        // Only profile types 4 and 3 have a gateway handler; any other type leaves
                        // status at 3 and counts as a failure.
                        if (profileType == 4) {
                            status = GatewayDiscoveryUtils.sshProfileDiscoveryForGateway(discoveryId, profileIdsList, ipAddress, taskDetails.taskId, appGatewayId, taskDetails,orgId);
                        }
                        if (profileType == 3) {
                            status = GatewayDiscoveryUtils.resDiscoveryForVmware(discoveryId, profileIdsList, ipAddress, taskDetails.taskId, appGatewayId, taskDetails,orgId);
                        }
                    }
                    // A success here only means the request reached the gateway, so the resource
                    // gets status 4 rather than a final result.
                    if (status == 2) {
                        DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 4, "Sent to application gateway .");
                        incrementNoOfSuccess(executingTask);
                        DiscoveryScheduleUtils.checkResourceRequestCount(ipAddress, true, orgId);
                    }
                }
                // Thread.interrupted() clears the flag; an interrupt skips recording the outcome.
                if (Thread.interrupted()) {
                    log.log(Level.INFO, "Discovery ~ Thread interrupted by the user");
                } else {
                    if (putInprogress) {
                        // The failure reason depends on whether the request limit blocked the
                        // probe or the probe itself failed.
                        if (status != 2) {
                            if (limitExceeded) {
                                DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 3, "Resource request count limit exceeded");
                            } else {
                            	DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 3, "Invalid credentials or The Host is unreachable");
                            }
                            incrementNoOfFailure(executingTask);
                        }
                        // Refreshes the stored description from the in-memory success and failure
                        // counts; for a gateway task this returns the stored description
                        // unchanged.
                        String tempMsg = getDiscoveryDescriptionFromLocal(executingTask);
                        if (tempMsg != null) {
                            DiscoveryUtils.updateDiscoveryDescription(taskDetails.taskId, tempMsg);
                        }
                    }
                }
            }
            // Gateway tasks are not completed here, because their outcome arrives later through
            // the gateway; a stopped task also keeps its status.
            if (putInprogress && !Validators.isNonEmptyLong.test(appGatewayId)) {
                String desc = DiscoveryUtils.getDiscoveryDescription(taskDetails.taskId);
                DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 0);
                DiscoveryUtils.updateDiscoveryTaskEndTime(Long.valueOf(taskDetails.taskId));
                DiscoveryUtils.updateDiscoveryDescription(taskDetails.taskId, desc);
                DiscoveryUtils.sendDiscoveryMailNotification(taskDetails.taskId, desc, taskDetails.user);
                PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetails.taskName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), taskDetails.user, taskDetails.ipAddress, AuditConstants.discoveryTaskCompleted, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"));
            }
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage(),ex);
            
        }

    }

    /**
     * runs in multi-threaded mode
     *
     * @param executingTask
     */
    private static void startDiscoveryTask(ExecutingTaskDetails executingTask) {
        // Feeds the task's address rows to DiscoveryThread workers in batches sized from the free
        // pool capacity. It then waits for every worker to finish and writes the task's
        // completion.
        try {
            log.log(Level.FINEST, "Inside Discovery startHostNameDiscoveryThread");
            byte noOfThreadsAllowedToSubmit = 0;

            DiscoveryTaskDetails taskDetails = executingTask.taskDetails;
            // Rows are fetched in pages of 100; nextRowIndexToBeRetrieved is the 1-based row where
            // the next page starts.
            final short dbGetLimit = 100;
            long nextRowIndexToBeRetrieved = 1;
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskStatus"));
            Column column = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "TASKNAME");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "TIMEOUT");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "RETRIES");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "TELNETPORT");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "DISCOVERYTYPE");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "ISSCHEDULE");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "SCHTASKID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "USERID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID");
            queryImpl.addSelectColumn(column);
            queryImpl.addSortColumn(new SortColumn(column, true));
            column = new Column("Ptrx_ResourceDiscoveryStatus", "IPADDRESS");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS");
            queryImpl.addSelectColumn(column);
            Join join = new Join("Ptrx_DiscoveryTaskStatus", "Ptrx_DiscoveryTaskMapper", new String[] { "TASKID" }, new String[] { "TASKID" }, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, 2);
            queryImpl.addJoin(join);
            Column col = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
            Criteria crit = new Criteria(col, taskDetails.taskId, 0);
            queryImpl.setCriteria(crit);
            // The same query object is reused for every page; only its range is changed before
            // each fetch.
            queryImpl.setRange(new Range((int) nextRowIndexToBeRetrieved, dbGetLimit));
            log.log(Level.FINEST, "Start of discovery taskId ::::::::::::::::::::::::::::: " + taskDetails.taskId);
            DataObject dob = PersistenceHandler.persistence.get(queryImpl);
            long i = dob.size("Ptrx_ResourceDiscoveryStatus");
            Row taskRow = dob.getFirstRow("Ptrx_DiscoveryTaskStatus");
            Boolean isDiscoverySchedule = taskRow.getBoolean("ISSCHEDULE");
            Long schTaskId = taskRow.getLong("SCHTASKID");
            taskRow.getLong("USERID");

            // The addition thread may not have written any row yet, so the first page is polled
            // every 300 ms until at least one row appears.
            while (i < 1) {
                Thread.sleep(300);
                dob = PersistenceHandler.persistence.get(queryImpl);
                i = dob.size("Ptrx_ResourceDiscoveryStatus");
            }
            if (Thread.interrupted()) {
                return;
            }
            Iterator<?> it = dob.getRows("Ptrx_ResourceDiscoveryStatus");
            //should be incremented everytime in-order to retrieve from Persistence cursor position
            nextRowIndexToBeRetrieved += i;
            Row rw1 = null;
            boolean allDataProcessed = false;
            boolean putInprogress = true;
            int taskStat = 7;
            long oldNoOfSubmited = 0;
            long oldNoOfCompleted = 0;
            long currentlyWorkingThreadCountNow = 0;
            long tasksCurrentlyRunningNow = 0;
            do {
                oldNoOfSubmited = executingTask.noOfSubmittedThreads;
                oldNoOfCompleted = executingTask.noOfCompletedThreads;
                currentlyWorkingThreadCountNow = currentlyWorkingThreadCount;
                tasksCurrentlyRunningNow = tasksCurrentlyRunning;

                if (tasksCurrentlyRunningNow == 0) {
                    tasksCurrentlyRunningNow = 1;
                }
                // Shares the free pool capacity evenly among running tasks: 22 working threads and
                // 3 tasks give (30 - 22) / 3 = 2 submissions this round.
                noOfThreadsAllowedToSubmit = (byte) ((THREAD_POOL_SIZE - currentlyWorkingThreadCountNow) / tasksCurrentlyRunningNow);
                if (noOfThreadsAllowedToSubmit == 0) {

                    // When the even share rounds to zero, the remainder is used instead: 29
                    // working and 3 tasks give 1 / 3 = 0, then 1 % 3 = 1.
                    noOfThreadsAllowedToSubmit = (byte) ((THREAD_POOL_SIZE - currentlyWorkingThreadCountNow) % tasksCurrentlyRunningNow);
                }
                // With no capacity left at all, the task still moves forward by at least one
                // submission so it cannot stall.
                if (noOfThreadsAllowedToSubmit == 0) {
                    // Submitted minus the execution thread equal to completed means all earlier
                    // workers have finished, so a full batch of DISCOVERY_THREADS_PER_TASK is
                    // allowed.
                    if (oldNoOfSubmited - 1 == executingTask.noOfCompletedThreads) {
                        noOfThreadsAllowedToSubmit = DISCOVERY_THREADS_PER_TASK;
                    } else {
                        noOfThreadsAllowedToSubmit = 1;
                    }
                }
                for (byte iter = 1; iter <= noOfThreadsAllowedToSubmit; iter++) {
                    if (it.hasNext()) {
                        rw1 = (Row) it.next();
                        Long discoveryId = (Long) rw1.get("DISCOVERYID");
                        int discoverystatus = (int) rw1.get("DISCOVERYSTATUS");
                        String ipAddress = (String) rw1.get("IPADDRESS");
                        Long orgId = null;
                        if(MSPUtil.isMSPEnabled) {
                        	orgId = MSPUtil.getOrgIdForGivenId(discoveryId);
                        }
                        Boolean limitExceeded = DiscoveryScheduleUtils.checkResourceRequestCount(ipAddress, false,orgId);
                        // Rows already finished (status 2 or 3) or over the request limit get no
                        // worker and do not use a place in the batch. Over-limit rows are marked
                        // failed first.
                        if (discoverystatus == 2 || discoverystatus == 3||limitExceeded) {
                            // Lowered so the final wait does not expect a submission that will
                            // never happen.
                            executingTask.totalThreadsThatCanBeSubmitted -= 1;
                            iter--;
                            if (limitExceeded) {
                            DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 3, "Resource request count limit exceeded");
                            }
                            continue;
                        }
                        log.log(Level.FINEST, "TaskId, discoveryId, profileType, ipaddress :::: " + taskDetails.taskId + ", " + discoveryId + ", " + taskDetails.discoveryType + ", " + ipAddress);
                        Runnable discovery = new DiscoveryThread(taskDetails.taskId, discoveryId, (long) taskDetails.discoveryType, ipAddress, taskDetails.timeOut, taskDetails.retries, taskDetails.telnetPort, executingTask);
                        // Counted before submission so that noOfSubmittedThreads is never behind
                        // the executing count.
                        executingTask.noOfSubmittedThreads += 1;
                        executingTask.taskFutureList.add(executor.submit(discovery));
                    } else {
                        // Fetching a new page does not use a place in the batch either, so iter is
                        // stepped back.
                        iter--;
                        if (Thread.interrupted()) {
                            return;
                        }
                        // All rows are read once the next start passes totalIps: with 250
                        // addresses the pages start at 1, 101 and 201, and the next start 251 ends
                        // reading.
                        if (nextRowIndexToBeRetrieved > taskDetails.totalIps) {
                            allDataProcessed = true;
                            break;
                        }
                        queryImpl.setRange(new Range((int) nextRowIndexToBeRetrieved, dbGetLimit));
                        dob = PersistenceHandler.persistence.get(queryImpl);
                        i = dob.size("Ptrx_ResourceDiscoveryStatus");
                        // While the addition thread has not yet written this page, it is polled
                        // every 300 ms; a stop request (status 5 or 6) ends the method without
                        // writing a completion.
                        while (i < 1) {
                            taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskDetails.taskId);
                            if (taskStat == 5 || taskStat == 6) {
                                return;
                            }
                            Thread.sleep(300);
                            dob = PersistenceHandler.persistence.get(queryImpl);
                            i = dob.size("Ptrx_ResourceDiscoveryStatus");
                        }
                        nextRowIndexToBeRetrieved += i;
                        it = dob.getRows("Ptrx_ResourceDiscoveryStatus");
                    }
                }

                // A stop leaves the submit loop with putInprogress still true; the final wait then
                // reads the same status and clears it unless every counted thread has already
                // finished.
                taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskDetails.taskId);
                if (taskStat == 5 || taskStat == 6) {
                    putInprogress = true;
                    break;
                }
                // Refills the iterator when the batch used up the page, so the next round starts
                // with rows ready or knows that reading is done.
                if (!allDataProcessed && !it.hasNext()) {
                    if (Thread.interrupted()) {
                        return;
                    }
                    if (nextRowIndexToBeRetrieved > taskDetails.totalIps) {
                        allDataProcessed = true;
                        break;
                    }
                    queryImpl.setRange(new Range((int) nextRowIndexToBeRetrieved, dbGetLimit));
                    dob = PersistenceHandler.persistence.get(queryImpl);
                    i = dob.size("Ptrx_ResourceDiscoveryStatus");
                    while (i < 1) {
                        taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskDetails.taskId);
                        if (taskStat == 5 || taskStat == 6) {
                            return;
                        }
                        Thread.sleep(300);
                        dob = PersistenceHandler.persistence.get(queryImpl);
                        i = dob.size("Ptrx_ResourceDiscoveryStatus");
                    }
                    nextRowIndexToBeRetrieved += i;
                    it = dob.getRows("Ptrx_ResourceDiscoveryStatus");
                }

                long dummyWaitVar = 0;
                // Before the next round, re-polls the task status until some worker of this task
                // completes, so a new batch starts only after capacity is freed. A stop or an
                // interrupt ends the wait.
                while (!allDataProcessed && oldNoOfCompleted == executingTask.noOfCompletedThreads) {
                    taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskDetails.taskId);
                    if (taskStat == 5 || taskStat == 6) {
                        putInprogress = false;
                        break;
                    }
                    if (Thread.interrupted()) {
                        return;
                    }
                    if (dummyWaitVar++ == 0) {
                        log.log(Level.FINE, "Waiting until any of the submitted threads for this task completes");
                    }
                }
            } while (!allDataProcessed);

            // Done when every possible worker was submitted, every submitted one started, and all
            // but the execution thread completed. Example: 3 addresses, an addition thread and one
            // skipped row give total 4, submitted 4, executing 4 and completed 3.
            while ((executingTask.totalThreadsThatCanBeSubmitted != executingTask.noOfSubmittedThreads || executingTask.noOfSubmittedThreads != executingTask.noOfExecutingThreads || executingTask.noOfExecutingThreads != executingTask.noOfCompletedThreads + 1)) {
                taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskDetails.taskId);
                if (taskStat == 5 || taskStat == 6) {
                    putInprogress = false;
                    break;
                }
            }
            if (Thread.interrupted()) {
                return;
            }
            // Skipped when a stop was seen in the final wait; the stored status then stays as the
            // stop set it.
            if (putInprogress) {
                String desc = DiscoveryUtils.getDiscoveryDescription(taskDetails.taskId);
                // Gateway tasks end with status 8 rather than 0, because their results still come
                // from the gateway.
                if(taskDetails.appGatewayId > 0)
                DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 8);
                else
                DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 0);
                DiscoveryUtils.updateDiscoveryTaskEndTime(Long.valueOf(taskDetails.taskId));
                DiscoveryUtils.updateDiscoveryDescription(taskDetails.taskId, desc);
                DiscoveryUtils.sendDiscoveryMailNotification(taskDetails.taskId, desc, taskDetails.user);
                // Only tasks without a gateway id are audited here; scheduled runs are recorded as
                // the system user from localhost.
                if(!Validators.isNonEmptyLong.test(taskDetails.appGatewayId)){
                    if (isDiscoverySchedule) {
                        PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetails.taskName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost", AuditConstants.discoveryTaskCompleted, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"));
                } else {
                    PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetails.taskName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), taskDetails.user, taskDetails.ipAddress, AuditConstants.discoveryTaskCompleted, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"));
                }
            }
            }
            // Reapplied just before the MSP-user flag is read from the thread-local state for the
            // schedule check.
            if (MSPUtil.isMSPEnabled && executingTask.taskDetails.orgPropsToSetInThread != null) {
                MSPUtil.setAllOrgSettingsFromThread(executingTask.taskDetails.orgPropsToSetInThread);
            }
            
            String isMSPUser = PMPThreadLocal.getIsMSPUser();
            // The schedule is checked only when this run belongs to one, so that the schedule can
            // be closed once its last task finishes.
            if (isDiscoverySchedule && schTaskId != null ) {
                checkScheduledDiscoveryTaskCompleted(schTaskId, taskDetails.user,isMSPUser);
            }
            
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage(),ex);
        }
    }
    
    /**
     * Closes a schedule once none of its tasks is still active. The class lock makes concurrent
     * callers run the check and the update one at a time.
     */
    private static synchronized void checkScheduledDiscoveryTaskCompleted(Long schTaskd, String userName,String isMSPUser) {
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskStatus"));
            Column column = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_DiscoveryTaskStatus", "TASKSTATUS");
            queryImpl.addSelectColumn(column);
            // Selects the tasks created for this schedule, through the schedule table and the
            // table that maps the schedule to each new task id.
            Join join = new Join("Ptrx_DiscoveryTaskStatus", "Ptrx_SchResDiscoveryTask", new String[] { "SCHTASKID" }, new String[] { "SCHTASKID" }, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_DiscoveryTaskStatus", "Ptrx_SchDiscoveryTasks", new String[] { "TASKID" }, new String[] { "NEWTASKID" }, 2);
            queryImpl.addJoin(join);
            Column col = new Column("Ptrx_SchResDiscoveryTask", "SCHTASKID");
            Criteria crit = new Criteria(col, schTaskd, 0);
            queryImpl.setCriteria(crit);
            DataObject dob = PersistenceHandler.persistence.get(queryImpl);
            if (dob.containsTable("Ptrx_DiscoveryTaskStatus")) {
                Iterator iter = dob.getRows("Ptrx_DiscoveryTaskStatus");
                ArrayList<Long> taskIds = new ArrayList<Long>();
                int taskCompleted = 0;
                while (iter.hasNext()) {
                    Row taskRow = (Row) iter.next();
                    Long taskId = taskRow.getLong("TASKID");
                    taskIds.add(taskId);
                    int status = (int) taskRow.getInt("TASKSTATUS");
                    // Statuses 1, 2 and 7 are the ones the code treats as still active; any other
                    // status counts as finished.
                    if (status != 1 && status != 2 && status != 7) {
                        taskCompleted = taskCompleted + 1;
                    }
                }
                int scheduledDiscoveryStatus = DiscoveryScheduleUtils.getScheduleDiscoveryTaskStatus(schTaskd);
                // Acts only while the schedule's own status is 1. Example: three tasks with
                // statuses 0, 5 and 2 give 2 finished of 3, so nothing changes yet.
                if (scheduledDiscoveryStatus == 1) {
                    if (taskIds.size() == taskCompleted) {
                        // all discovery tasks of the schedule have finished
                        DiscoveryScheduleUtils.updateScheduleDiscoveryTaskStatus(schTaskd, 2);

                        DiscoveryScheduleUtils.importResourcesSendNotifications(taskIds, schTaskd, userName,isMSPUser);
                    }
                }
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    
    /**
     * runs in multi-threaded mode
     *
     * @param executingTask
     */
    private static void startAzureDiscoveryTask(ExecutingTaskDetails executingTask) {
        // Cloud discovery through AzureDiscoveryUtils in one call; the result flag in the returned
        // JSON decides between status 0 and status 5.
        try {
            log.log(Level.FINEST, "Inside Azure Discovery start Thread");
            DiscoveryTaskDetails taskDetails = executingTask.taskDetails;
            
            // The audit ids are put into the thread-local custom variables only when the task
            // carries a positive audit id, as in startAWSDiscoveryTask.
            if(taskDetails.taskAuditId != null && taskDetails.taskAuditId > 0L){
            PMPThreadLocal.setCustomVariablesElement("TASKAUDITID", String.valueOf(taskDetails.taskAuditId));
            PMPThreadLocal.setCustomVariablesElement("TASKAUDITTABLEID", String.valueOf(AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId()));
            }
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskStatus"));
            Column column = new Column("Ptrx_DiscoveryTaskStatus", "ISSCHEDULE");
            queryImpl.addSelectColumn(column);
            Column col = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
            queryImpl.addSelectColumn(col);
            Column schTaskIdCol = new Column("Ptrx_DiscoveryTaskStatus", "SCHTASKID"); 
            queryImpl.addSelectColumn(schTaskIdCol);
            Criteria crit = new Criteria(col, taskDetails.taskId, 0);
            queryImpl.setCriteria(crit);
            DataObject dob = PersistenceHandler.persistence.get(queryImpl);
            Row taskRow = dob.getFirstRow("Ptrx_DiscoveryTaskStatus");
            Boolean isDiscoverySchedule = taskRow.getBoolean("ISSCHEDULE");
            Long schTaskId = taskRow.getLong("SCHTASKID");
            int count = 0;
            JSONObject json = null;
            String failMsg = null;
            json = AzureDiscoveryUtils.getAzureServices(taskDetails.taskId,taskDetails.azureApplicationId,taskDetails.azureDiscoveryType,taskDetails.azureDomainName,taskDetails.azureSecretKey,taskDetails.azureSubscriptionId,taskDetails.profiles);
            // The result key must be present and boolean; a false result only logs the reason.
            if (!(Boolean) json.get("result")) {
                failMsg = (String) json.get("reason");
                log.log(Level.INFO, failMsg);
            }else{
                count ++;
            }
            // count is 1 only when the call reported success, so it acts as the success flag.
            if (count != 0) {
                String desc = I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed");
                DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 0);
                DiscoveryUtils.updateDiscoveryTaskEndTime(Long.valueOf(taskDetails.taskId));
                DiscoveryUtils.updateDiscoveryDescription(taskDetails.taskId, desc);
                DiscoveryUtils.sendDiscoveryMailNotification(taskDetails.taskId, desc, taskDetails.user);
                PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetails.taskName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), taskDetails.user, taskDetails.ipAddress, AuditConstants.discoveryTaskCompleted, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"));
                if(isDiscoverySchedule) {
                    String isMSPUser = PMPThreadLocal.getIsMSPUser();
                    ArrayList<Long> list = new ArrayList<Long>();
                    list.add(Long.valueOf(taskDetails.taskId));
                    DiscoveryScheduleUtils.importResourcesSendNotifications(list, schTaskId, taskDetails.user, isMSPUser);
                }
            } else {
                // On failure the stored description is the localized stopped message; the reason
                // from the result appears only in the log.
                String desc = I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task_Stopped");
                DiscoveryUtils.updateDiscoveryStatus(taskDetails.taskId, 5);
                DiscoveryUtils.updateDiscoveryTaskEndTime(Long.valueOf(taskDetails.taskId));
                DiscoveryUtils.updateDiscoveryDescription(taskDetails.taskId, desc);
                PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetails.taskName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), taskDetails.user, taskDetails.ipAddress, AuditConstants.discoveryTaskStopped, desc);
            }

        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage(),ex);
        }
    }
}
