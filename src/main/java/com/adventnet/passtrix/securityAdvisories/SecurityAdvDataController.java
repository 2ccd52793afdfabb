/*
 * Turns the stored subscription properties into the JSON the page reads. Any property that is not
 * stored becomes an empty string, so with no subscription the page gets blank fields and
 * isSubscribed false.
 */
package com.adventnet.passtrix.securityAdvisories;

import com.adventnet.passtrix.securityAdvisories.core.SecurityAdvDataHandler;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of the security advisories page.
 */
public class SecurityAdvDataController {

    /**
     * The stored subscription: whether there is one, and its organization, contacts, phone,
     * country and state. The page asks for it whatever the view it shows.
     */
    public static JSONObject getSecAdvData(String secAdvView, String secAdvData) throws Exception {
        Properties subscription = SecurityAdvDataHandler.getSubscription();
        JSONObject data = new JSONObject();
        data.put("view", secAdvView);
        data.put("isSubscribed", SecurityAdvDataHandler.isDataAdded());
        data.put("orgName", subscription.getProperty("organizationName", ""));
        data.put("primaryEmailId", subscription.getProperty("primaryContact", ""));
        String secondary = subscription.getProperty("secondaryContacts", "");
        data.put("secondaryEmailId", secondary.isEmpty() ? new JSONArray() : new JSONArray(secondary.split(",")));
        data.put("phoneNo", subscription.getProperty("phoneNo", ""));
        data.put("country", subscription.getProperty("country", ""));
        data.put("state", subscription.getProperty("state", ""));
        return data;
    }
}
