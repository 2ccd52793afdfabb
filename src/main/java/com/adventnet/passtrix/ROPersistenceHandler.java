/*
 * Answers one question for the read-only server: whether a resource's type holds certificates. It
 * builds a single joined query and runs it on PersistenceHandler.cachedPersistence, read as a
 * ReadOnlyPersistence. A missing row, an unknown type and any exception all give false, so a
 * caller cannot tell a read failure from a type that holds passwords.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads of the read-only server: they go through the cached read-only persistence, never
 * writing.
 */
public class ROPersistenceHandler {

	private static final Logger LOGGER = Logger.getLogger(ROPersistenceHandler.class.getName());

	/**
	 * Whether the resource's type holds certificates (Ptrx_ResourceSystem.ISCERTIFICATE of the
	 * type in Ptrx_ResourceSystemMembers). False when the resource or its type is unknown.
	 */
	public static boolean isCertificateType(Long resourceId) {
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceSystemMembers"));
			// With an inner join, a member row whose OSID has no Ptrx_ResourceSystem row yields no
			// Ptrx_ResourceSystem rows. The containsTable check below then returns false.
			query.addJoin(new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] {"OSID"}, new String[] {"OSID"}, Join.INNER_JOIN));
			query.addSelectColumn(new Column("Ptrx_ResourceSystemMembers", "*"));
			query.addSelectColumn(new Column("Ptrx_ResourceSystem", "*"));
			query.setCriteria(new Criteria(new Column("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			// The cached persistence must be a ReadOnlyPersistence. If it is not, the
			// ClassCastException is caught below and false is returned.
			DataObject dataObject = ((ReadOnlyPersistence) PersistenceHandler.cachedPersistence).get(query);
			if (!dataObject.containsTable("Ptrx_ResourceSystem")) {
				return false;
			}
			// Only the first joined type row is read if the resource has several member rows.
			Row row = dataObject.getFirstRow("Ptrx_ResourceSystem");
			Object value = row.get("ISCERTIFICATE");
			// The column may come back as a Boolean or in another form. Otherwise its text is
			// parsed: "true" in any case gives true, and null becomes "null", which gives false.
			return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while reading the type of resource " + resourceId, e);
			return false;
		}
	}

	/**
	 * This boxes the primitive id so that both overloads run the same query.
	 */
	public static boolean isCertificateType(long resourceId) {
		return isCertificateType(Long.valueOf(resourceId));
	}
}
