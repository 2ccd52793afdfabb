/*
 * Table controller that supplies custom redaction settings from `PMPControllerUtil`, logging a
 * `DataAccessException` and returning null instead of throwing it.
 */
package com.adventnet.passtrix.client.controller.pmpcontroller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.client.controller.CSRTableControllerImpl;
import com.adventnet.persistence.DataAccessException;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPEmberTableController extends CSRTableControllerImpl
{
    public Properties getCustomRedactConfiguration(ViewContext vc) 
    {
        try {
            return PMPControllerUtil.getCustomRedactConfiguration(vc);
        } catch (DataAccessException ex) {
            // Null is returned after logging, so callers see no redaction properties rather than
            // an exception.
            Logger.getLogger(PMPEmberTableController.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

}
