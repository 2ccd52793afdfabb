/*
 * Reads the tab a user pinned on the Connections page from Ptrx_Connection_Tab_Preference, and
 * falls back to DEFAULT_TAB when the user has pinned none.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;

/**
 * Preferences of the Connections page.
 */
public class ConnectionTabUtils {

    /** The tab opened when the user has pinned none. */
    public static final String DEFAULT_TAB = "local";

    /**
     * The tab the user pinned ("local", "domain" or "loggedin"), or "local".
     */
    public static String getConnectionsDefaultTabName(Long userId) throws Exception {
        // Matches only this user's row whose CONFIGURATION_KEY is DEFAULT_TAB.
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_Connection_Tab_Preference", "CONFIGURATION_KEY"), "DEFAULT_TAB", QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Ptrx_Connection_Tab_Preference", "USER_ID"), userId, QueryConstants.EQUAL));
        DataObject dobj = PersistenceHandler.persistence.get("Ptrx_Connection_Tab_Preference", criteria);
        // A missing table or value gives DEFAULT_TAB; a stored value is returned as text just as
        // stored.
        Object tab = dobj.containsTable("Ptrx_Connection_Tab_Preference") ? dobj.getFirstValue("Ptrx_Connection_Tab_Preference", "CONFIGURATION_VALUE") : null;
        return tab == null ? DEFAULT_TAB : tab.toString();
    }
}
