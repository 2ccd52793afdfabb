/*
 * Supplies the persistence beans the rest of the program reads and writes through, each method
 * fetching one named variant. Six methods look the bean up by name with BeanUtil, and three take
 * it from BeanHelper. No method throws: a failed lookup or cast is logged at SEVERE and null is
 * returned, so every caller must handle null.
 */
package com.adventnet.passtrix;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.manageengine.passtrix.framework.persistence.PersistenceAPI;
import com.zoho.mickey.bean.BeanHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistenceBeanHelper implements PersistenceAPI
{
    private static final Logger LOGGER = Logger.getLogger(PersistenceBeanHelper.class.getName());
    
    /**
     * Looks up the bean registered as Persistence-NT; the name must match the registration
     * exactly.
     */
    public Persistence getPersistenceNT()
    {
        Persistence persistence =null;
        try
        {
             persistence = (Persistence) BeanUtil.lookup("Persistence-NT");
            return persistence;
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while looking up bean for Cloud Persistence..",ex);
        }
        return null;

    }
    public Persistence getPersistence()
    {
        Persistence persistence =null;
        try
        {
             persistence = (Persistence) BeanUtil.lookup("Persistence");
            return persistence;
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while looking up bean for Cloud Persistence..",ex);
        }
        return null;

    }
    /**
     * Uses the PurePersistenceLite bean name; on failure it is logged and null is returned like
     * the others.
     */
    public Persistence getPersistenceLite()
    {
        Persistence persistence =null;
        try
        {
             persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
            return persistence;
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while looking up bean for Cloud PersistenceLite..",ex);
        }
        return null;

    }
  
    /**
     * The cast to ReadOnlyPersistence sits inside the try, so a bean of another type is logged and
     * yields null rather than throwing.
     */
    public ReadOnlyPersistence getCachedPersistence()
    {
        ReadOnlyPersistence persistence =null;
        try
        {
             persistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
            return persistence;
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while looking up bean for Cloud PersistenceLite..",ex);
        }
        return null;

    }
    public ReadOnlyPersistence getPureCachedPersistence()
    {
        ReadOnlyPersistence persistence =null;
        try
        {
             // The bean name has a lowercase c after Pure, unlike CachedPersistence above; each
             // name must match its registration as written.
             persistence = (ReadOnlyPersistence) BeanUtil.lookup("PurecachedPersistence");
            return persistence;
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while looking up bean for Cloud PersistenceLite..",ex);
        }
        return null;

    }
    /**
     * Looks up the bean registered as Persistence, the same name getPersistence uses, and hands it
     * back through the read-only type.
     */
    public ReadOnlyPersistence getReadOnlyPersistence()
    {
        ReadOnlyPersistence persistence =null;
        try
        {
             persistence = (ReadOnlyPersistence) BeanUtil.lookup("Persistence");
            return persistence;
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while looking up bean for Cloud PersistenceLite..",ex);
        }
        return null;

    }
    /**
     * The RO-prefixed methods skip the name lookup and take the bean from BeanHelper; failures
     * still end in a logged null.
     */
    public Persistence getROPersistenceBean(){    
    	Persistence persistence =null;
        try
        {
             persistence = BeanHelper.getPersistenceBean();
            return persistence;
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while looking up bean for Cloud PersistenceLite..",ex);
        }
        return null;
    }
    /**
     * Returns straight from the try without a local variable; the outcome matches its neighbours.
     */
    public Persistence getROPurePersistenceBean(){    
    	try
        {
             return BeanHelper.getPurePersistenceBean();
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while looking up bean for Cloud PersistenceLite..",ex);
        }
        return null;
    }
    public ReadOnlyPersistence getROCachedPersistenceBean(){   
    	ReadOnlyPersistence persistence =null;
        try
        {
             persistence = BeanHelper.getCachedPersistenceBean();
            return persistence;
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while looking up bean for Cloud PersistenceLite..",ex);
        }
        return null;
    } 
}
