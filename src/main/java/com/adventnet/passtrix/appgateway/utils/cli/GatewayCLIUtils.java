/*
 * Declares only a logger and a static string field, with no methods.
 */
package com.adventnet.passtrix.appgateway.utils.cli;

import java.util.logging.Logger;

public class GatewayCLIUtils {
	
	private static final Logger LOGGER =Logger.getLogger(GatewayCLIUtils.class.getName());

	private static String logStr;

}
