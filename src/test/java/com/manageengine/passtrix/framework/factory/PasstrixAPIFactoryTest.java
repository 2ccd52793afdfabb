/*
 * Exercises the threads API from PasstrixAPIFactory with a job that counts its runs and counts
 * down a latch. Cases covered: an immediate post, strict-time jobs that run at their time or are
 * cancelled by key, a one-shot timer whose thread ends after it runs, and repeating jobs that stop
 * on cancel, run again after a thrown run, and share one name. Each test waits on the latch with a
 * ten-second bound rather than a fixed sleep. Where a failure could leave a repeating job running,
 * it is cancelled by name in a finally block.
 */
package com.manageengine.passtrix.framework.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnableConstants;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.Threads.ThreadsAPI;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PasstrixAPIFactoryTest {

    /** A job that counts its runs. */
    static class CountingJob extends DefaultPMPRunnable {
        /**
         * Counts every run, including runs after the latch has reached zero, so tests can check
         * that no run happened.
         */
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch latch;

        CountingJob(int expectedRuns) {
            super(new PMPJSON());
            // The latch starts at the expected number of runs. With 2, for example, await returns
            // true only after the second run; further countDown calls at zero change nothing.
            latch = new CountDownLatch(expectedRuns);
        }

        @Override
        public void run() {
            runs.incrementAndGet();
            latch.countDown();
        }
    }

    @Test
    void postedJobRuns() throws Exception {
        ThreadsAPI threads = PasstrixAPIFactory.getThreadsApi();
        CountingJob job = new CountingJob(1);
        // The priority is set before posting, because the test posts with ANONYMOUS priority.
        job.setPriority(PMPRunnablePriority.ANONYMOUS);
        threads.postNewJob(job, 0);
        assertTrue(job.latch.await(10, TimeUnit.SECONDS), "the posted job ran");
        // A null default makes a missing job id fail the assertion instead of throwing.
        assertNotNull(job.getProperties().optString(PMPRunnableConstants.jobId, null), "posting stamps a job id");
    }

    @Test
    void strictTimeJobRunsAtItsTimeUnlessCancelled() throws Exception {
        ThreadsAPI threads = PasstrixAPIFactory.getThreadsApi();
        CountingJob cancelled = new CountingJob(1);
        // Scheduling 1.5 seconds ahead leaves time to cancel before the timer fires. The kept job
        // is posted afterwards with the same delay, so by the time it has run, the cancelled job's
        // time has passed and a run count of zero shows it never ran.
        threads.postNewJobWithStrictTime(cancelled, new Date(System.currentTimeMillis() + 1500), "test-cancelled-job");
        threads.cancelJobWithStrictTime("test-cancelled-job");

        CountingJob kept = new CountingJob(1);
        threads.postNewJobWithStrictTime(kept, new Date(System.currentTimeMillis() + 1500), "test-kept-job");
        assertTrue(kept.latch.await(10, TimeUnit.SECONDS), "the job ran at its time");
        assertEquals(0, cancelled.runs.get(), "a cancelled job does not run");
    }

    @Test
    void aStrictTimeJobThatHasRunLeavesNoTimerThreadBehind() throws Exception {
        ThreadsAPI threads = PasstrixAPIFactory.getThreadsApi();
        CountingJob job = new CountingJob(1);
        threads.postNewJobWithStrictTime(job, new Date(), "test-one-shot-job");
        assertTrue(job.latch.await(10, TimeUnit.SECONDS), "the job ran");
        // The timer thread may end shortly after the job runs, so it is polled every 20 ms for up
        // to five seconds before the final assertion.
        long end = System.currentTimeMillis() + 5000;
        while (timerThreadOf("test-one-shot-job") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(timerThreadOf("test-one-shot-job"), "the job's timer thread has ended");
    }

    private static boolean timerThreadOf(String key) {
        // Finds a live thread whose name contains the key between "_" and "_TIMER_", which is how
        // the job's timer thread is recognised.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().contains("_" + key + "_TIMER_"));
    }

    @Test
    void repetitiveJobRepeatsUntilCancelled() throws Exception {
        ThreadsAPI threads = PasstrixAPIFactory.getThreadsApi();
        CountingJob job = new CountingJob(2);
        threads.postNewRepetitiveJobWithStrictTime(job, 0, 1, "test-repeating-job");
        assertTrue(job.latch.await(10, TimeUnit.SECONDS), "the job ran twice");
        threads.cancelRepetitiveJob("test-repeating-job");
        // The 200 ms pause lets a run already under way at cancel finish before the count is
        // taken. An unchanged count 2.5 seconds later shows no further run.
        Thread.sleep(200);
        int runsAtCancel = job.runs.get();
        Thread.sleep(2500);
        assertEquals(runsAtCancel, job.runs.get(), "no run after the cancel");
    }

    @Test
    void aRepetitiveJobThatFailsOnceRunsAgain() throws Exception {
        ThreadsAPI threads = PasstrixAPIFactory.getThreadsApi();
        CountingJob job = new CountingJob(2) {
            @Override
            public void run() {
                super.run();
                // Only the first run throws. A latch of 2 reaching zero therefore proves a second
                // run followed the failed one.
                if (runs.get() == 1) {
                    throw new IllegalStateException("first run fails");
                }
            }
        };
        threads.postNewRepetitiveJobWithStrictTime(job, 0, 1, "test-failing-repeating-job");
        try {
            assertTrue(job.latch.await(10, TimeUnit.SECONDS), "the job ran again after its failed run");
        } finally {
            threads.cancelRepetitiveJob("test-failing-repeating-job");
        }
    }

    @Test
    void twoRepetitiveJobsPostedUnderOneNameBothRun() throws Exception {
        ThreadsAPI threads = PasstrixAPIFactory.getThreadsApi();
        CountingJob first = new CountingJob(2);
        CountingJob second = new CountingJob(2);
        threads.postNewRepetitiveJobWithStrictTime(first, 0, 1, "test-shared-name-job");
        // Both jobs share one name. The second job is awaited first, so a second posting that
        // replaced or was dropped in favour of the first shows up as a failure.
        threads.postNewRepetitiveJobWithStrictTime(second, 0, 1, "test-shared-name-job");
        try {
            assertTrue(second.latch.await(10, TimeUnit.SECONDS), "the second job repeats");
            assertTrue(first.latch.await(10, TimeUnit.SECONDS), "the first job repeats too");
        } finally {
            // One cancel by the shared name is the only cleanup, issued for both jobs.
            threads.cancelRepetitiveJob("test-shared-name-job");
        }
    }
}
