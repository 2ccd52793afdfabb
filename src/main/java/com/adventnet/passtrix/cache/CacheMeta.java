/*
 * Keeps cached objects in the PTRX_CACHE table, one row per cache key, with the value stored as
 * Java-serialized bytes in DATA. putCache serializes the value, then inserts a row or updates the
 * existing one depending on whether the key is already present. getFromCache deserializes the
 * first matching row, findinCache only tests presence, and deleteFromCache removes rows by key.
 * Failures are logged and reported as false or null instead of being thrown.
 */
package com.adventnet.passtrix.cache;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.cache.KeyInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheMeta {
	private static final Logger LOGGER = Logger.getLogger(CacheMeta.class.getName());

	// expiry is not applied; entries are stored without a time limit
	public static boolean putCache(KeyInfo keyInfo, Object element, int expiry) {
		return putCache(keyInfo, element);
	}
	
	public static boolean putCache(KeyInfo keyInfo, Object element) {
		// The streams are declared outside the try so the finally block can close them.
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			// The element must be serializable; otherwise writeObject throws an IOException and
			// the method returns false. A null element is stored as a serialized null.
			oos.writeObject(element);
			// Flushing pushes buffered bytes into bos before toByteArray reads them.
			oos.flush();

			SelectQuery cache = new SelectQueryImpl(Table.getTable("PTRX_CACHE"));
			cache.addSelectColumn(new Column("PTRX_CACHE", "CACHE_KEY"));
			cache.addSelectColumn(new Column("PTRX_CACHE", "DATA"));
			cache.setCriteria(new Criteria(new Column("PTRX_CACHE", "CACHE_KEY"), keyInfo.getCacheKey(),
					0));

			DataObject dataObject = PersistenceHandler.persistence.get(cache);
			// An empty result carries no PTRX_CACHE table, so a missing table means the key has no
			// row yet.
			if (!dataObject.containsTable("PTRX_CACHE")) {
				DataObject newdObj = PersistenceHandler.getNewDO();
				Row row = new Row("PTRX_CACHE");
				row.set("CACHE_KEY", keyInfo.getCacheKey());
				row.set("DATA", bos.toByteArray());
				newdObj.addRow(row);
				PersistenceHandler.persistence.add(newdObj);
			} else {
				// An existing key is overwritten: only DATA changes, to the new bytes.
				UpdateQuery updateQuery = new UpdateQueryImpl("PTRX_CACHE");
				updateQuery.setCriteria(new Criteria(Column.getColumn("PTRX_CACHE", "CACHE_KEY"), keyInfo.getCacheKey(),
						0));
				updateQuery.setUpdateColumn("DATA", bos.toByteArray());
				PersistenceHandler.persistence.update(updateQuery);
			}
			return true;

		} catch (DataAccessException | IOException excp) {
			LOGGER.log(Level.INFO, "Exception while adding the data", excp);
			return false;
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException ioex) {
				LOGGER.log(Level.INFO, "Exception while closing stream", ioex);
			}

		}

	}

	public static Object getFromCache(KeyInfo keyInfo) {
		Object objData = null;
		ObjectInputStream ois=null;
		try {
			SelectQuery cache = new SelectQueryImpl(Table.getTable("PTRX_CACHE"));
			cache.addSelectColumn(new Column("PTRX_CACHE", "CACHE_KEY"));
			cache.addSelectColumn(new Column("PTRX_CACHE", "DATA"));
			cache.setCriteria(new Criteria(new Column("PTRX_CACHE", "CACHE_KEY"), keyInfo.getCacheKey(),
					0));

			DataObject dataObject = PersistenceHandler.persistence.get(cache);
			if (dataObject.containsTable("PTRX_CACHE")) {
				Row row = dataObject.getFirstRow("PTRX_CACHE");
				// DATA is read back as an InputStream, so deserialization depends on the
				// persistence layer returning that type.
				InputStream data = (InputStream) row.get("DATA");
				
				ois = new ObjectInputStream(data);
				// The stored object's class must be loadable here; otherwise
				// ClassNotFoundException is logged and null is returned.
				objData = ois.readObject();
			}
		} catch (DataAccessException | IOException | ClassNotFoundException excp) {
			LOGGER.log(Level.INFO, "Exception while adding the data", excp);
			
		}
		finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException ioex) {
				LOGGER.log(Level.INFO, "Exception while closing stream", ioex);
			}

		}
		// null means a missing key, a read error or a stored null, and callers cannot tell these
		// apart.
		return objData;
	}

	public static boolean deleteFromCache(KeyInfo keyInfo) {
		try {
			DeleteQuery query = new DeleteQueryImpl("PTRX_CACHE");
			Criteria criteria = new Criteria(new Column("PTRX_CACHE", "CACHE_KEY"), keyInfo.getCacheKey(),
					0);
			query.setCriteria(criteria);
			PersistenceHandler.persistence.delete(query);
			// Returns true even when no row matched the key.
			return true;
		} catch (DataAccessException excp) {
			LOGGER.log(Level.INFO, "Exception while deleting data", excp);
			return false;
		}
	}

	/**
	 * Only checks for a matching row; the selected DATA is never read.
	 */
	public static boolean findinCache(KeyInfo keyInfo) {
		try {
			SelectQuery cache = new SelectQueryImpl(Table.getTable("PTRX_CACHE"));
			cache.addSelectColumn(new Column("PTRX_CACHE", "CACHE_KEY"));
			cache.addSelectColumn(new Column("PTRX_CACHE", "DATA"));
			cache.setCriteria(new Criteria(new Column("PTRX_CACHE", "CACHE_KEY"), keyInfo.getCacheKey(),
					0));

			DataObject dataObject = PersistenceHandler.persistence.get(cache);
			if (!dataObject.containsTable("PTRX_CACHE")) {
				return false;
			}
			return true;

		} catch (DataAccessException excp) {
			LOGGER.log(Level.INFO, "Exception while finding the data", excp);
			return false;
		}

	}
}
