/*
 * Both public lookups go through value(), which fetches the rows of one table whose AUDITID
 * matches and returns one column of the first row; the lookups then turn that into a String. Every
 * failure ends as null, so a caller gets the same answer for a missing row and a bad id.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks up what the audit of a remote session recorded: the help desk request it was opened for
 * (Ptrx_UserAudit.HELPDESKREQUESTID) and the kind of its recording (Ptrx_RecordedSessionInfo.TYPE,
 * as the session player takes it).
 */
public class AuditAPIUtil {

	private static Logger logger = Logger.getLogger(AuditAPIUtil.class.getName());

	/** The help desk request id of the session's audit; null when the audit has none or there is no such audit. */
	public static String getHelpDeskRequestId(String auditId) {
		Object value = value("Ptrx_UserAudit", "HELPDESKREQUESTID", auditId);
		return value != null ? value.toString() : null;
	}

	/** The recording type of the session; null when it was not recorded. */
	public static String getSessionType(String auditId) {
		Object value = value("Ptrx_RecordedSessionInfo", "TYPE", auditId);
		return value != null ? value.toString() : null;
	}

	private static Object value(String tableName, String column, String auditId) {
		try {
			// A null or blank id returns null without a query.
			if (auditId == null || auditId.trim().isEmpty()) {
				return null;
			}
			// Long.valueOf throws on a non-numeric id; the catch logs it at INFO and the method
			// returns null.
			DataObject dataObject = PersistenceHandler.getObjects(tableName, "AUDITID", Long.valueOf(auditId.trim()));
			if (dataObject.containsTable(tableName)) {
				// When several rows share the audit id, only the first is read.
				return dataObject.getFirstRow(tableName).get(column);
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "Unable to read " + column + " of audit " + auditId, ex);
		}
		return null;
	}
}
