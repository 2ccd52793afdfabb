/*
 * Holds one static AppGatewayConnector, created when the class loads.
 */
package com.adventnet.passtrix.connector;

public class PMPPAMCloudConnector {

    public static AppGatewayConnector pmpAccess = new AppGatewayConnector();
}
