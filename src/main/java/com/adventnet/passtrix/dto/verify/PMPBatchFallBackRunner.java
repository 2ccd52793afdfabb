/*
 * Generic base for fallback progress trackers that pair a details object of type T with shared
 * counters, account id sets and flags. The constructor hands the details to the abstract
 * setDetails, so each subclass decides how they are kept. Completion is left to the abstract
 * isCompleted, which receives both the details and a runner.
 */
package com.adventnet.passtrix.dto.verify;

import com.adventnet.passtrix.fw.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public abstract class PMPBatchFallBackRunner<T> {
   private static final Logger LOGGER = Logger.getLogger(PMPBatchFallBackRunner.class.getName());

   public AtomicInteger totalJobs = new AtomicInteger();
   public AtomicInteger completedJobs = new AtomicInteger();
   public AtomicInteger totalResourceJobs = new AtomicInteger();
   public AtomicInteger totalAccountJobs = new AtomicInteger();
   public AtomicInteger totalCompletedResourceJobs = new AtomicInteger();
   public AtomicInteger totalCompletedAccountJobs = new AtomicInteger();
   public AtomicInteger overallCompletedJobs = new AtomicInteger();
   /**
    * Single calls on these synchronized sets are thread-safe, but iterating over one still
    * requires synchronizing on the set itself.
    */
   public Set<Long> yetToProcessGlobalAccountIds = Collections.synchronizedSet(new HashSet<Long>());
   public Set<Long> processedGlobalAccountIds = Collections.synchronizedSet(new HashSet<Long>());
   public Set<Long> yetToProcessGroupAccountIds = Collections.synchronizedSet(new HashSet<Long>());
   public Set<Long> processedGroupAccountIds = Collections.synchronizedSet(new HashSet<Long>());
   public AtomicInteger recordedRelatedAuditCount = new AtomicInteger();
   public AtomicBoolean isFallbackDone = new AtomicBoolean(false);
   
   public ArrayList<Consumer<Object>> fallbackConsumer = new ArrayList<Consumer<Object>>();
   public AtomicBoolean isAuditStatusModified = new AtomicBoolean(false);
   
   private T details;
   
   public T getDetails() {
      return this.details;
   }
   
   /**
    * setDetails runs before the subclass's own field initialisers, so an override must not rely on
    * subclass fields already being set.
    */
   public PMPBatchFallBackRunner(T details) {
      this.setDetails(details);
   }

   public abstract void setDetails(T details);
   public abstract boolean isCompleted(T details, PMPBatchFallBackRunner<?> runner);
}
