/*
 * Looks up the lite persistence bean once, when the class loads, and sends deletes through it. If
 * the lookup throws or returns null, the static field falls back to
 * PersistenceHandler.persistence, so delete then goes through the full persistence instead. The
 * field is public and not final, so any code may replace it after loading.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes through the lite persistence bean, which bypasses the organization filter and the
 * listeners of the full persistence.
 */
public class PurePersistenceLiteHandler {

	private static final Logger LOGGER = Logger.getLogger(PurePersistenceLiteHandler.class.getName());

	public static Persistence purePersistenceLite = null;

	static {
		try {
			// A lookup failure is only logged and does not stop the class from loading. The null
			// check below then chooses the fallback.
			purePersistenceLite = (Persistence) BeanUtil.lookup("PurePersistenceLite");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while looking up bean PurePersistenceLite", e);
		}
		if (purePersistenceLite == null) {
			// This also covers a lookup that returned null without throwing.
			purePersistenceLite = PersistenceHandler.persistence;
		}
	}

	/**
	 * Deletes the rows that match the criteria (the table is the one its columns name).
	 */
	public static void delete(Criteria criteria) throws DataAccessException {
		// Every row that matches the criteria is removed; exceptions reach the caller as
		// DataAccessException.
		purePersistenceLite.delete(criteria);
	}
}
