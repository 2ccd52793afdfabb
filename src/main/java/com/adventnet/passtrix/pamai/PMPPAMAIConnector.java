/*
 * Holds one shared, reassignable PAM AI access instance that overrides nothing.
 */
package com.adventnet.passtrix.pamai;

import com.manageengine.pamai.connector.PAMAIAccessInterface;

public class PMPPAMAIConnector
{
	public static PAMAIAccessInterface pmpPamAIAccess = new PAMAIAccessInterface() {};
}
