/*
 * A mutable result that a check fills in step by step: it marks the result valid, sets or replaces
 * the reason, and puts returned values into data.
 */
package com.adventnet.passtrix.sdk;

import org.json.JSONObject;

/**
 * Outcome of an SDK check: whether it passed, why not, and what a passed check hands back.
 * Starts as not valid, with an empty data object.
 */
public class ValidationResult {

    private boolean valid;
    private String reason;
    /**
     * Starts as an empty object, so callers can put into getData directly; it stays non-null
     * unless setData is given null.
     */
    private JSONObject data = new JSONObject();

    public ValidationResult() {
    }

    /**
     * @param reason the reason kept when no later check sets one
     */
    public ValidationResult(String reason) {
        // valid stays false here; only setValid changes it.
        this.reason = reason;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
