// Stand-in for the maker's AI assistant connector: no AI service is configured here, so nothing is generated and no feature reports enabled.
package com.manageengine.pamai.connector;

import org.json.JSONObject;

/**
 * What the AI assistant offers. Without a configured AI service every call says so.
 */
public interface PAMAIAccessInterface {

    /** Name and display name of the active AI service. */
    default String[] getActiveAIInfo() throws Exception {
        throw new Exception("No AI service is configured");
    }

    default String getPromptTemplate(String promptKey) {
        return null;
    }

    default JSONObject generateAIResponse(JSONObject request) throws Exception {
        throw new Exception("No AI service is configured");
    }

    default boolean isAIEnabledFeature(String featureName) throws Exception {
        return false;
    }
}
