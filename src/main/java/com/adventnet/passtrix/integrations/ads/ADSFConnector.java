package com.adventnet.passtrix.integrations.ads;

/**
 * Public and non-final, so meoneAccess can be reassigned to another implementation.
 */
public class ADSFConnector 
{
	// Default communicator; every method falls back to the interface defaults
	public static ADSFCommunicator meoneAccess = new ADSFCommunicator() {
       		
	};							
}
