/*
 * Manages short-lived JCo destinations for the SAP handlers. getDestination builds connection
 * properties from stored SAP details and the given credentials, registers them by name with the
 * shared SAPDestinationProvider, and resolves them through JCoDestinationManager.
 * removeDestination drops them after use. The class also builds destination names and reports
 * whether the native JCo library loads.
 */
package com.adventnet.passtrix.remote.sap;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.ext.Environment;

import java.security.SecureRandom;
import java.util.Properties;

import org.json.JSONObject;

public class SAPUtils {
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	
	static JCoDestination getDestination(String destName,String sapHost,Long resourceId ,Long accountId, String userName, String password)throws Exception{
		JSONObject sapConnDetails = SAPDBUtils.getSapConnectionDetails(resourceId,accountId);
		// Empty stored details return null, which callers report as a connection-details error.
		if(sapConnDetails.isEmpty()) {
			return null;
		}
		Properties connectProps = new Properties();
		connectProps.setProperty("jco.client.ashost", sapHost);
		connectProps.setProperty("jco.client.sysnr", sapConnDetails.getString("SYSTEM_NUMBER"));
		connectProps.setProperty("jco.client.client", sapConnDetails.getString("CLIENT_ID"));
		connectProps.setProperty("jco.client.user", userName);
		connectProps.setProperty("jco.client.passwd", password);
		connectProps.setProperty("jco.client.lang", sapConnDetails.getString("LANGUAGE"));
		
		// The provider is registered with the JCo environment only when none is registered yet;
		// later calls just add destinations to it.
		if(!Environment.isDestinationDataProviderRegistered()) {
			Environment.registerDestinationDataProvider(SAPDestinationProvider.getSapDestinationProvider());
		}
		
		SAPDestinationProvider.getSapDestinationProvider().addOrUpdateDestination(destName,connectProps);
		
		JCoDestination dest = JCoDestinationManager.getDestination(destName);
		return dest;
	}
	
	static boolean isDestNameExist(String destName) {
		return SAPDestinationProvider.getSapDestinationProvider().isDestNameExists(destName);
	}
	
	static void removeDestination(String destName) {
		SAPDestinationProvider.getSapDestinationProvider().removeDestination(destName);
	}
	
	static String getRandomDestName() {
		String destName = "DEST_" + System.currentTimeMillis() + "_" + SECURE_RANDOM.nextLong();
		if(isDestNameExist(destName)) {
			getRandomDestName();
		} 
		
		return destName;
	}
	
	static boolean isSAPDLLAvailable() {
		try {
			JCo.getVersion();
		    return true;
		} catch (UnsatisfiedLinkError e) {
		    return false;
		} catch (Throwable t) {
		    return true;
		}
	}
}
