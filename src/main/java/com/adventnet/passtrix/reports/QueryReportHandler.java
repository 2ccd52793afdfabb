/*
 * Contract for handlers that map, populate and build custom reports keyed by module id; two hooks
 * default to doing nothing.
 */
package com.adventnet.passtrix.reports;

import java.util.HashMap;

public interface QueryReportHandler {

	void mapReportDetails(Long moduleID, CustomReportDetails reportDetails);

	void populateReports();
	
	default void initializeReportOrderForUI() {
		
	};

	void constructReports();

	HashMap<Long, CustomReportDetails> getReportsHashMap();
	
	 default void linkDuplicateReportToSubModule() {
	};

}
