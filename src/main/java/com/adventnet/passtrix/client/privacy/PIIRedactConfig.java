/*
 * Keeps the redaction table in step with the privacy settings and reads it back for the views.
 * loadPIIReadactConfigTable empties Ptrx_PIIRedactConfig and refills it from the settings rows
 * whose IS_MASK_ALLOWED is true. getRedactedColumns turns whatever rows are stored into a property
 * set. The reload must run after the settings change, or views keep redacting the old columns.
 */
package com.adventnet.passtrix.client.privacy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The columns whose personal data table views redact: Ptrx_PIIRedactConfig holds one row per
 * (TABLENAME, COLUMNNAME) that the privacy settings (Ptrx_PrivacySettings) mark to be masked.
 */
public class PIIRedactConfig {

	private static final Logger LOGGER = Logger.getLogger(PIIRedactConfig.class.getName());

	/**
	 * Rebuilds Ptrx_PIIRedactConfig from the privacy settings, so saved mask flags take effect.
	 */
	public static synchronized void loadPIIReadactConfigTable() throws DataAccessException {
		DataObject settings = PersistenceHandler.persistence.get("Ptrx_PrivacySettings",
				new Criteria(Column.getColumn("Ptrx_PrivacySettings", "IS_MASK_ALLOWED"), Boolean.TRUE, QueryConstants.EQUAL));
		// A not-equal-to-null criterion on DUMMYID matches every row that has a DUMMYID, so this
		// clears the table before the rebuild.
		PersistenceHandler.persistence.delete(new Criteria(Column.getColumn("Ptrx_PIIRedactConfig", "DUMMYID"), null, QueryConstants.NOT_EQUAL));
		DataObject redactDO = new WritableDataObject();
		if (settings.containsTable("Ptrx_PrivacySettings")) {
			Iterator<Row> rows = settings.getRows("Ptrx_PrivacySettings");
			while (rows.hasNext()) {
				Row setting = rows.next();
				Row row = new Row("Ptrx_PIIRedactConfig");
				row.set("TABLENAME", setting.get("TABLENAME"));
				row.set("COLUMNNAME", setting.get("COLUMNNAME"));
				// Settings can name the same table and column twice; the lookup among the rows
				// gathered so far keeps one row per pair, e.g. two settings for T and C give one
				// row.
				if (redactDO.getRow("Ptrx_PIIRedactConfig", new Criteria(Column.getColumn("Ptrx_PIIRedactConfig", "TABLENAME"), setting.get("TABLENAME"), QueryConstants.EQUAL)
						.and(new Criteria(Column.getColumn("Ptrx_PIIRedactConfig", "COLUMNNAME"), setting.get("COLUMNNAME"), QueryConstants.EQUAL))) == null) {
					redactDO.addRow(row);
				}
			}
		}
		// When no setting allows masking, nothing is gathered, so the table stays empty after the
		// delete.
		PersistenceHandler.persistence.add(redactDO);
		LOGGER.log(Level.FINE, "PII redact configuration reloaded");
	}

	/**
	 * @return "TABLE.COLUMN" = "true" for every redacted column
	 */
	public static Properties getRedactedColumns() throws DataAccessException {
		Properties redacted = new Properties();
		DataObject redactDO = PersistenceHandler.persistence.get("Ptrx_PIIRedactConfig", (Criteria) null);
		if (redactDO.containsTable("Ptrx_PIIRedactConfig")) {
			Iterator<Row> rows = redactDO.getRows("Ptrx_PIIRedactConfig");
			while (rows.hasNext()) {
				Row row = rows.next();
				// Rows with TABLENAME T and COLUMNNAME C give the key T.C; a repeated pair only
				// sets the same key again.
				redacted.setProperty(row.get("TABLENAME") + "." + row.get("COLUMNNAME"), "true");
			}
		}
		return redacted;
	}
}
