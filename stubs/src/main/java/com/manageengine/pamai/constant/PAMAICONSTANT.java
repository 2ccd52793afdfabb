// Stand-in for the maker's AI assistant connector: no AI service is configured here, so nothing is generated and no feature reports enabled.
package com.manageengine.pamai.constant;

public class PAMAICONSTANT {

    public enum Endpoint {
        SUMMARY
    }
}
