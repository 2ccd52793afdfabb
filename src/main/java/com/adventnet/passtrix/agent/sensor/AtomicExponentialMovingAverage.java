/*
 * Keeps a thread-safe exponential moving average in an AtomicReference. The first sample becomes
 * the average as-is, and each later sample moves it toward the new value by the fraction alpha.
 */
package com.adventnet.passtrix.agent.sensor;

import java.util.concurrent.atomic.AtomicReference;

class AtomicExponentialMovingAverage {

    private final double alpha;
    private final AtomicReference<Double> oldValue = new AtomicReference<>(null);

    public AtomicExponentialMovingAverage(double alpha) {
        this.alpha = alpha;
    }

    public double currentAverage() {
        Double val = oldValue.get();
        // Reads 0.0 until the first sample arrives.
        return val == null ? 0.0 : val.doubleValue();
    }

    public void average(double value) {
        // Retries whenever another thread changes the value between the read and the
        // compareAndSet.
        while (true) {
            Double current = oldValue.get();
            if (current == null) {
                if (oldValue.compareAndSet(null, value)) {
                    return;
                }
            } else {
                // With alpha 0.5, a current value of 100 and a new value of 200: 100 +
                // 0.5*(200-100) = 150.
                double newVal = current + alpha * (value - current);
                if (oldValue.compareAndSet(current, newVal)) {
                    return;
                }
            }
        }
    }
}
