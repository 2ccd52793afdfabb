/*
 * Sets every AaaUserProfile row to the requested language code and to the country code derived
 * from it, then writes all the rows back in one update call. When MSP is enabled, the client
 * thread settings are cleared afterwards whether or not the update succeeded.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserLanguageUpdateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(UserLanguageUpdateJob.class.getName());
	
	public UserLanguageUpdateJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			String lang = properties.optString("LANGUAGE_CODE", null);						// No I18N
			String conCode = I18NUtil.getCountryCode(lang);
			
			// A null criteria fetches every profile row, so all users get the same language.
			DataObject dataObj = PersistenceHandler.getObjects( "AaaUserProfile", null );
			Iterator<?> iterator = dataObj.getRows( "AaaUserProfile", (Criteria)null );
			while(iterator.hasNext()) {
				Row row = (Row)iterator.next();
				row.set("LANGUAGE_CODE", lang);
				row.set("COUNTRY_CODE", conCode);
				// updateRow only stages the change in the data object; nothing is written until
				// the single update call after the loop.
				dataObj.updateRow(row);					
			}
			
			PersistenceHandler.persistence.update(dataObj);
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			LOGGER.severe("Error while running UserLanguageUpdateJob");											// No I18N
		}
		finally {
			// Being in finally, this clearing also runs after a failed update.
			if(MSPUtil.isMSPEnabled) {
				PMPThreadLocal.clearClientThreadSettings();
			}
		}
	}
}
