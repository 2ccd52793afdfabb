/*
 * After server startup, writes a series of INFO log lines describing the running server. They
 * cover the product version, build number and architecture, the database type passed in, and the
 * edition category. They also cover the slave and read-only roles, the base language, the FIPS,
 * scaling and node-model settings, and the server DNS name. Every value except the version, build
 * and architecture is read before any logging, and each is then logged on its own line.
 */
package com.adventnet.passtrix;

import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPDetails {
	
	private static Logger out = Logger.getLogger(PMPDetails.class.getName());
	
	/**
	 * Method to print Product Details after Server startup
	 */
	public static void printPMPDetails(String dbType) {
	    // An exception from any lookup or log call is printed and not passed to the caller. Any
	    // lines after the failing call are not logged.
	    try{
			    String productCategory = PMPLicenseUtil.getProductCategory();
		    	boolean isSlaveServer = ClientUtil.isSlaveServer;
		    	boolean isFipsEnabled = ClientUtil.isFipsEnabled();
		    	Boolean ispam = FeatureEditionMapper.isPAM();
		    	Boolean isAMP = FeatureEditionMapper.isRAMOnly();
		    	boolean isSingleDBMultiServerEnabled = ServerUtil.isSingleDBMultiServerEnabled();
		    	String baseLanguage = I18NUtil.getBaseLanguage();
		    	boolean isROServer = ClientUtil.isROServer;
		    	boolean isNodeModel = ServerUtil.isNodeModel();

		    	out.log(Level.INFO,
								"Product Version : {0} ",new Object[] { PersistenceHandler.getProductVersion()});

		    	out.log(Level.INFO,
								"Product Build Number : {0} ",new Object[] { PersistenceHandler.getProductBuildNumber()});
			    
		    	out.log(Level.INFO,
		    					"Product Architecture : {0} ",new Object[] { PMPApplicationResourcesUtil.getPMPBitness()});
		    	
		    	out.log(Level.INFO,
								"Database Version : {0} ",new Object[] { dbType });

			    out.log(Level.INFO,
								"Product Category : {0} ",new Object[] { productCategory });

		    	out.log(Level.INFO,
			        			"Slave Server Info : {0} ",new Object[] { isSlaveServer });	
		    	
		    	out.log(Level.INFO,
		        			"RO Server : {0}",new Object[] { isROServer });	
		    	
		    	out.log(Level.INFO,
								"Base Language : {0} ",new Object[] { baseLanguage });
		    	
		    	out.log(Level.INFO,
		        			"FIPS Enabled : {0} ",new Object[] { isFipsEnabled });
		    	
		    	out.log(Level.INFO,
		    					"Application Scaling Enabled : {0} ",new Object[] { isSingleDBMultiServerEnabled });
		    	
		    	out.log(Level.INFO,
								"Node Model Enabled : {0} ",new Object[] { isNodeModel });

		    	out.log(Level.INFO,
		    					"Server DNS Name: {0} ",new Object[] { ClientUtil.SERVERNAME });

		    	// ispam and isAMP are Boolean objects that are unboxed here. The PMP base build
		    	// number is logged only for the PAM or RAM-only editions.
		    	if(ispam || isAMP){
		    		out.log(Level.INFO,
			        					"PMP base Version: {0} ",new Object[] { StandAloneUtils.PMP_BUILD_NO });
		    	}
		    	
	    }catch(Exception e)
	    {
	         e.printStackTrace();
	    }
	}
}
