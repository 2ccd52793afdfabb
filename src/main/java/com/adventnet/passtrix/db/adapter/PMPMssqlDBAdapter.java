/*
 * Extends the MSSQL adapter so that initialize puts the MSSQL master key password from
 * PassTrixDBOnPremUtil into the adapter properties, then opens the database's symmetric key.
 * openMasterSymmetricKey first tries to open the symmetric key named in the mssql configuration by
 * its certificate. Only if that fails does it open the master key with the password and retry,
 * regenerating the master key first when the caller passes true and a system property allows it.
 * Every failure is logged and not rethrown, so callers cannot tell whether the key ended up open.
 */
package com.adventnet.passtrix.db.adapter;

import com.adventnet.db.adapter.mssql.MssqlDBAdapter;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPMssqlDBAdapter extends MssqlDBAdapter
{
    private static final Logger LOG= Logger.getLogger(PMPMssqlDBAdapter.class.getName());

    public void initialize(Properties props)
    {
    	try {
    	 	String masterKey = PassTrixDBOnPremUtil.getMSSQLMasterKey();
    	 	if(masterKey == null)
    	 	{
    	 		LOG.finest("Master key not present in pmp_key.key or masterkey.key");
        	 	// An absent key is passed on as an empty password so both masterkey properties are
        	 	// still set.
        	 	masterKey = "";
    	 	}
	 		props.setProperty("masterkey.open", "true");
	 		props.setProperty("masterkey.password", masterKey);
	 		LOG.finest("MSSQL Adapter properties - included Master key password");
    	} catch(Exception e) {
    		LOG.log(Level.SEVERE,"Exception occured in MSSQL DB Adapter initialize, stopping build. Exception : "+e.getMessage(),e);
    		// Returning here means super.initialize is never run for these properties.
    		return;
    	}
    	// The base initialize runs only after the masterkey properties are set, and before the
    	// symmetric key query is tried.
    	super.initialize(props);
    	try
    	{
    		openMasterSymmetricKey(true);
    		LOG.log(Level.INFO, "Open Master Symmetric Key Invoked Successfully");
    	}
    	catch(Exception e) {
    		LOG.log(Level.SEVERE,"Exception occured in MSSQL DB Adapter initialize - Open Symmetric Key");
		}
    }

    /**
     * Entry point outside initialize; passing false means the master key is never regenerated
     * through this path.
     */
    public static void openMasterSymmetricKey()
    {
    	openMasterSymmetricKey(false);
    }
     
    public static void openMasterSymmetricKey(boolean isFromNodeSwitchOrInitialize)
    {
    	String masterKey = PassTrixDBOnPremUtil.getMSSQLMasterKey();
        // With no master key there is no fallback, so not even the plain symmetric key open is
        // attempted.
        if (masterKey == null) {
			return;
		}
    	
        QueryUtil quObj = new QueryUtil();
        try
        {
            Properties mssqlProps = PersistenceInitializer.getConfigurationProps("mssql");
            String symmKeyName = mssqlProps.getProperty("symmetrickey.name");
            String certName = mssqlProps.getProperty("certificate.name");
            // Key and certificate names come from the mssql configuration and are inserted into
            // the statement as-is.
            String symmQuery = "OPEN SYMMETRIC KEY "+symmKeyName+" DECRYPTION BY CERTIFICATE "+certName;
            try
            {
                quObj.execute(symmQuery);
                LOG.log(Level.FINEST, "Trying Symmetric Key Open success, so leaving MASTER KEY open");
            }
            catch(Exception e)
            {
                LOG.log(Level.INFO, "Error occurred while opening symmetric key : " + e.getMessage(), e);
                // escape quotes so the key is passed as a literal
                String escapedMasterKey = masterKey.replace("'", "''");
                // Doubling each quote keeps the password inside the T-SQL literal, e.g. ab'c is
                // sent as 'ab''c'.
                String openMasterKeyQuery = "OPEN MASTER KEY DECRYPTION BY PASSWORD = '"+escapedMasterKey+"'";
                String alterMasterKeyQuery = "ALTER MASTER KEY REGENERATE WITH ENCRYPTION BY PASSWORD = '"+escapedMasterKey+"'";
                try {
                    LOG.log(Level.FINEST, "Trying Symmetric Key open Failed, so going to open Master Key & then open symmetric key");
                    quObj.execute(openMasterKeyQuery);
					// Regeneration needs both the caller flag and alter.masterkey.dbnodeswitching,
					// which is treated as "true" when the property is unset.
					if (isFromNodeSwitchOrInitialize && "true"
						.equals(PasstrixliteUtil.getSystemProperty("alter.masterkey.dbnodeswitching", "true"))) {
                    quObj.execute(alterMasterKeyQuery);
					}
                    quObj.execute(symmQuery);
                }
                catch(Exception ex)
                {
                    LOG.log(Level.INFO, "Error occurred while opening master key and symmetric key" + ex.getMessage(), ex);
                }
            }
        }
        catch(Exception e)
        {
            LOG.log(Level.INFO, "Exception occured while openMasterSymmetricKey : " + e.getMessage(), e);
        }
		finally {
			// The query helper is closed on every path, whether the queries succeed or fail.
			quObj.safeClose();
		}
    }
}
