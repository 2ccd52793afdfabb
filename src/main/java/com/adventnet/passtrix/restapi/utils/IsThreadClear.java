/*
 * Holds one mutable flag, false by default; the setter returns the same object so calls can be
 * chained.
 */
package com.adventnet.passtrix.restapi.utils;

public class IsThreadClear {
    private boolean isThreadClear=false;

    public boolean isThreadClear() {
        return isThreadClear;
    }

    public IsThreadClear setThreadClear(boolean threadClear) {
        isThreadClear = threadClear;
        return this;
    }
}
