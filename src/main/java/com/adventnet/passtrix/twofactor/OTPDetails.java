/*
 * Holds one mailed one-time password with the time it was issued and a thread-safe count of wrong
 * guesses; only the counter changes after construction.
 */
package com.adventnet.passtrix.twofactor;

import java.util.concurrent.atomic.AtomicInteger;

public class OTPDetails {
    private String password;
    private long timeStamp;
    private final AtomicInteger attemptCount = new AtomicInteger(0);

    public OTPDetails(String password, long timeStamp) {
        this.password = password;
        this.timeStamp = timeStamp;
    }

    public String getPassword() {
        return password;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getAttemptCount() {
        return attemptCount.get();
    }

    public int incrementAndGetAttemptCount() {
        return attemptCount.incrementAndGet();
    }

}
