// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.shared.utils;

import com.manageengine.appgateway.shared.dataobjects.result.ResultObject;

import java.util.function.Predicate;

public class Validators {

    public static final Predicate<Long> isNonEmptyLong = value -> value != null;

    public static final Predicate<Long> isNonEmptyPositiveLong = value -> value != null && value > 0;

    public static final Predicate<String> isNonEmptyString = value -> value != null && !value.trim().isEmpty();

    public static final Predicate<String> isEmptyString = value -> value == null || value.trim().isEmpty();

    /** A successful result whose data is a positive Long. */
    public static final Predicate<ResultObject> isResultObjValidLong = result -> result != null && result.status()
            && result.resultData() instanceof Long && (Long) result.resultData() > 0;
}
