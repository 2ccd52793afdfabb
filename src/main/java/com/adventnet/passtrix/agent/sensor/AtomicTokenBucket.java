/*
 * Lock-free rate limiter holding up to maxTokens tokens, which refill as time passes. The refill
 * cost in nanoseconds per token is a moving average of reported processing times, each clamped to
 * [minNanosPerToken, maxNanosPerToken]. consume refills first and then takes one token, and
 * updateTokenCost feeds new costs into the average. The token count and the last refill time live
 * in one immutable State that is swapped by compareAndSet.
 */
package com.adventnet.passtrix.agent.sensor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AtomicTokenBucket {

    private final int maxTokens;
    private final AtomicReference<State> state;
    private final AtomicExponentialMovingAverage nanosPerToken;
    private final long minNanosPerToken;
    private final long maxNanosPerToken;
    /**
     * Immutable, so the token count and the refill time always change together in a single
     * compareAndSet.
     */
    private static class State {

        final double tokens;
        final long lastRefill;

        State(double tokens, long lastRefill) {
            this.tokens = tokens;
            this.lastRefill = lastRefill;

        }
    }

    public AtomicTokenBucket(int maxTokens, long minNanosPerToken, long maxNanosPerToken) {
        this.maxTokens = maxTokens;
        long initialTime = System.nanoTime();
        // The bucket starts full.
        this.state = new AtomicReference<>(new State(maxTokens, initialTime));
        this.nanosPerToken = new AtomicExponentialMovingAverage(0.5);
        // Seeding with the minimum cost means refills run at the fastest rate until costs are
        // reported.
        this.nanosPerToken.average(minNanosPerToken);
        this.minNanosPerToken=minNanosPerToken;
        this.maxNanosPerToken=maxNanosPerToken;

    }

    public double getClientRetryAfterTime() {
        // Seconds needed to refill an empty bucket. For example, maxTokens 10 at 5e8 ns per token
        // gives 10*0.5 = 5.0.
        return maxTokens * (nanosPerToken.currentAverage() / TimeUnit.SECONDS.toNanos(1));
    }

    public void updateTokenCost(long processingTime) {
        // With a min of 1 ms and a max of 100 ms, a 500 ms processing time is recorded as 100 ms.
        long clampedProcessingTime = Math.max(this.minNanosPerToken,Math.min(processingTime, this.maxNanosPerToken));
        nanosPerToken.average(clampedProcessingTime);
    }

    public boolean consume() {
        refillTokens();
        State curr, newState;
        do {
            curr = state.get();

            // With less than one whole token available, the request is rejected and the state is
            // left unchanged.
            if (curr.tokens < 1.0) {
                return false;
            }
            newState = new State(curr.tokens - 1.0, curr.lastRefill);
        } while (!state.compareAndSet(curr, newState));

        return true;
    }

    private void refillTokens() {
        long now = System.nanoTime();
        State curr, newState;
        do {
            curr = state.get();
            // Another thread has already refilled at this time or later, so returning here keeps
            // lastRefill from moving backwards.
            if (now <= curr.lastRefill) {
                return;
            }
            long elapsed = now - curr.lastRefill;
            double avg = nanosPerToken.currentAverage();
            // For example, 3e6 ns elapsed at an average of 1e6 ns per token adds 3 tokens, capped
            // below at maxTokens.
            double toAdd = avg > 0.0 ? elapsed / avg : 0.0;
            double newTokens = Math.min(maxTokens, curr.tokens + toAdd);
            newState = new State(newTokens, now);
        } while (!state.compareAndSet(curr, newState));
    }

}
