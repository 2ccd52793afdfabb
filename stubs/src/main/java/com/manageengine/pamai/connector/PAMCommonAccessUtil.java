// Stand-in for the maker's AI assistant connector: no AI service is configured here, so nothing is generated and no feature reports enabled.
package com.manageengine.pamai.connector;

public class PAMCommonAccessUtil implements PAMAIAccessInterface {
    private static final PAMCommonAccessUtil INSTANCE = new PAMCommonAccessUtil();

    public static PAMCommonAccessUtil getInstance() {
        return INSTANCE;
    }
}
