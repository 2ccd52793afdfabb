/*
 * App name and product keys compared by the redirect switches and lookups in OAuthAppUtils, plus
 * the scope list for the circuits integration.
 */
package com.adventnet.passtrix.oauthexternal;

public class OAuthConstants {

	public static final String ZOHO_CIRCUITS = "ZohoCircuits";
	public static final String MICROSOFTEO = "MicrosoftEO";

	public static final String PAM360 = "PAM360";
	public static final String PMP = "PMP";

	/**
	 * Scopes are kept in a fixed order for an authorization request.
	 */
	public static final String[] CIRCUITS_SCOPES = { "Qntrl.workspace.ALL", "Qntrl.circuit.ALL", "Qntrl.execution.ALL", "Qntrl.org.ALL", "Qntrl.credential.ALL", "Qntrl.bridge.ALL", "Qntrl.script.ALL", "Qntrl.integration.ALL" };

	public static final String BOX = "BOX";

}
