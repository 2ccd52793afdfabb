/*
 * Validates the form values, builds a Properties set and hands it to
 * SecurityAdvDataHandler.saveSubscription. The result always carries status and message, whether
 * validation fails, saving fails or everything succeeds. Nothing is thrown to the caller: a save
 * failure is logged and reported as status false.
 */
package com.adventnet.passtrix.securityAdvisories;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.securityAdvisories.core.SecurityAdvDataHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscribes the organization to security advisories: the contacts that advisories go to.
 */
public class SecurityAdvReqUtil {

    private static final Logger LOGGER = Logger.getLogger(SecurityAdvReqUtil.class.getName());
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /**
     * Stores the subscription when the organization name and every mail address are valid.
     *
     * @return {"status": stored, "message": why}
     */
    public static JSONObject subscribeSecurityAdv(String organizationName, String primaryEmailId, JSONArray secondaryEmailIds, String phoneNo, String country, String state, String ipAddress) {
        JSONObject result = new JSONObject();
        List<String> secondary = new ArrayList<>();
        // A null array counts as no secondary contacts. Each entry is trimmed before it is checked
        // and stored.
        for (int i = 0; secondaryEmailIds != null && i < secondaryEmailIds.length(); i++) {
            secondary.add(secondaryEmailIds.getString(i).trim());
        }
        boolean valid = organizationName != null && !organizationName.trim().isEmpty() && primaryEmailId != null && EMAIL.matcher(primaryEmailId.trim()).matches()
                && secondary.stream().allMatch(mail -> EMAIL.matcher(mail).matches());
        if (!valid) {
            result.put("status", false);
            result.put("message", I18NUserUtil.getMsg("java.securityAdvisories.invalid_subscription_details"));
            return result;
        }
        Properties subscription = new Properties();
        subscription.setProperty("organizationName", organizationName.trim());
        subscription.setProperty("primaryContact", primaryEmailId.trim());
        // Stored comma-joined, which is the form SecurityAdvDataController splits back. An empty
        // list stores an empty string.
        subscription.setProperty("secondaryContacts", String.join(",", secondary));
        // Properties.setProperty rejects null values, so each optional field falls back to an
        // empty string.
        subscription.setProperty("phoneNo", phoneNo == null ? "" : phoneNo.trim());
        subscription.setProperty("country", country == null ? "" : country.trim());
        subscription.setProperty("state", state == null ? "" : state.trim());
        try {
            SecurityAdvDataHandler.saveSubscription(subscription);
            // ipAddress is used only in this log line.
            LOGGER.log(Level.INFO, "Security advisory subscription saved from {0}", ipAddress);
            result.put("status", true);
            result.put("message", I18NUserUtil.getMsg("java.securityAdvisories.subscribed_successfully"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Saving the security advisory subscription failed", e);
            result.put("status", false);
            result.put("message", I18NUserUtil.getMsg("java.securityAdvisories.subscription_failed"));
        }
        return result;
    }
}
