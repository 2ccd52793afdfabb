/*
 * Sets every user's profile to the requested language code and its country code, as the plain
 * language job does, and adds one audit entry per user. Each entry records the login user and IP
 * address from the job and names the old and new language. The rows are written back in one update
 * call after the loop. When MSP is enabled, client thread settings are cleared in finally.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserLanguageUpdateWithAuditJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(UserLanguageUpdateWithAuditJob.class.getName());
	
	public UserLanguageUpdateWithAuditJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			String lang = properties.optString("LANGUAGE_CODE", null);								// No I18N
			String conCode = I18NUtil.getCountryCode(lang);
			String ipAddress = properties.optString("IPADDRESS", null);						// No I18N
			String loginUser = properties.optString("LOGIN_USER", null);							// No I18N
			
			DataObject dataObj = PersistenceHandler.getObjects( "AaaUserProfile", null );
			Iterator<?> iterator = dataObj.getRows( "AaaUserProfile", (Criteria)null );
			while(iterator.hasNext()) {
				Row row = (Row)iterator.next();
				// The old code must be read before the row is overwritten, or the audit would
				// report the new language as the previous one.
				String oldLangCode = (String)row.get("LANGUAGE_CODE");
				row.set("LANGUAGE_CODE", lang);
				row.set("COUNTRY_CODE", conCode);
				dataObj.updateRow(row);

				Long userId = (Long)row.get("USER_ID");
				// The user's audit name is looked up for each row, so a profile with many users
				// makes one lookup and one audit write per user.
				String user = PMPUtils.getUserAuditName(userId);

				// Audit entries are written inside the loop, before the single persistence update,
				// so they are already stored if that update later throws.
				PersistenceHandler.userAudit(user, loginUser, ipAddress, AuditConstants.userModified, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.I18NUtil.Language_changed_to", new String[]{I18NUtil.getLanguage(oldLangCode), I18NUtil.getLanguage(lang)}));
			}
			// One update call persists the staged changes to all profile rows.
			PersistenceHandler.persistence.update(dataObj);
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			LOGGER.log(Level.SEVERE, "Error while running UserLanguageUpdateJob");											// No I18N
		}
		finally {
			if(MSPUtil.isMSPEnabled) {
				PMPThreadLocal.clearClientThreadSettings();
			}
		}
	}
}
