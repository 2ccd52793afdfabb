/*
 * Reads and writes a user's row in the additional-fields table, matching rows by USERID and using
 * only the first row found. upsertValue looks up the row, writes one typed value through
 * writeTypedValue and coerceLong, and then either updates that row or inserts a new one.
 * getValuesBySlot returns the non-null slots of the row. Both methods catch every exception and
 * only log it, so on a database failure callers see a silent no-op or an empty map. The config
 * loader uses the same slot pattern and inferColumnType to validate mappings.
 */
package com.adventnet.passtrix.user.additionalfield;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Low-level repository for the {@code Ptrx_UserAdditionalFields} table.
 *
 * <p>One row per USERID, with values stored in slot columns:
 * <ul>
 *   <li>COLUMN_CHAR1..COLUMN_CHAR9: stored as strings</li>
 *   <li>COLUMN_LONG1..COLUMN_LONG4: coerced to java.lang.Long</li>
 *   <li>COLUMN_DATE1..COLUMN_DATE4: stored as given</li>
 *   <li>COLUMN_FILE1..COLUMN_FILE4: stored as strings</li>
 * </ul>
 */
public final class UserAdditionalFieldRepository {

    private static final String TABLE = "Ptrx_UserAdditionalFields";
    private static final String COL_USERID = "USERID";

    public static final String TYPE_CHAR = "CHAR";
    public static final String TYPE_LONG = "LONG";
    public static final String TYPE_DATE = "DATE";
    public static final String TYPE_FILE = "FILE";

    /** Matches the allowed slot column names. */
    public static final Pattern SLOT_COLUMN_PATTERN =
            Pattern.compile("^COLUMN_(CHAR[1-9]|LONG[1-4]|DATE[1-4]|FILE[1-4])$");

    /**
     * Looser than SLOT_COLUMN_PATTERN because it accepts any slot number, so COLUMN_CHAR12 still
     * infers CHAR even though it is not an allowed slot.
     */
    private static final Pattern TYPE_FROM_SLOT_PATTERN =
            Pattern.compile("^COLUMN_(CHAR|LONG|DATE|FILE)\\d+$");

    private static final Logger LOGGER = Logger.getLogger(UserAdditionalFieldRepository.class.getName());

    private UserAdditionalFieldRepository() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Derives the column type (CHAR/LONG/DATE/FILE) from a slot column name such as
     * {@code COLUMN_DATE1} or {@code COLUMN_CHAR5}.
     */
    public static String inferColumnType(String slotColumn) {
        if (slotColumn == null) {
            return null;
        }
        // Input is trimmed and upper-cased first, so "column_long2" yields LONG; anything not
        // shaped COLUMN_<type><digits> yields null.
        Matcher matcher = TYPE_FROM_SLOT_PATTERN.matcher(slotColumn.trim().toUpperCase());
        return matcher.matches() ? matcher.group(1) : null;
    }

    /**
     * Each call queries the row again and commits on its own, so setting several attributes costs
     * one read and one write apiece.
     */
    public static void upsertValue(Long userId, AttributeDef attributeDef, Object value) {
        if (userId == null || attributeDef == null) {
            return;
        }

        String slotColumn = attributeDef.getSlotColumn();
        if (slotColumn == null || slotColumn.isEmpty()) {
            LOGGER.log(Level.WARNING, "No slot column configured for external key={0}; skipping",
                    attributeDef.getExternalKey());
            return;
        }

        try {
            Criteria userCriteria = new Criteria(
                    Column.getColumn(TABLE, COL_USERID),
                    userId,
                    QueryConstants.EQUAL);

            DataObject existingRowDataObject = PersistenceHandler.getObjects(TABLE, userCriteria);
            if (existingRowDataObject != null && !existingRowDataObject.isEmpty()) {
                // Only the first matching row is changed, and a null value here clears the slot in
                // the existing row.
                Row existingRow = existingRowDataObject.getFirstRow(TABLE);
                writeTypedValue(existingRow, attributeDef, value);
                existingRowDataObject.updateRow(existingRow);
                PersistenceHandler.update(existingRowDataObject);
                return;
            }

            // With no row yet, a null value needs nothing stored, so no empty row is inserted just
            // to hold it.
            if (value == null) {
                return;
            }

            DataObject newRowDataObject = PersistenceHandler.getNewDO();
            Row newRow = new Row(TABLE);
            newRow.set(COL_USERID, userId);
            writeTypedValue(newRow, attributeDef, value);
            newRowDataObject.addRow(newRow);
            PersistenceHandler.update(newRowDataObject);
        }
        catch (Exception exception) {
            // Failures are swallowed after logging, so the caller cannot tell that the value was
            // not stored.
            LOGGER.log(Level.WARNING,
                    "Failed to upsert user additional field for userId={0}, slotColumn={1}: {2}",
                    new Object[]{userId, slotColumn, exception});
        }
    }

    /** Returns slot column name -> value for populated (non-null) slots. */
    public static Map<String, Object> getValuesBySlot(Long userId) {
        Map<String, Object> valuesBySlot = new HashMap<>();
        if (userId == null) {
            return valuesBySlot;
        }

        try {
            Criteria userCriteria = new Criteria(
                    Column.getColumn(TABLE, COL_USERID),
                    userId,
                    QueryConstants.EQUAL);

            DataObject userRowDataObject = PersistenceHandler.getObjects(TABLE, userCriteria);
            if (userRowDataObject == null || userRowDataObject.isEmpty()) {
                return valuesBySlot;
            }

            Row userRow = userRowDataObject.getFirstRow(TABLE);
            // Every column of the row except USERID is treated as a slot, so the result is keyed
            // by slot column name, not by external key.
            for (Object columnNameObject : userRow.getColumns()) {
                String columnName = String.valueOf(columnNameObject);
                if (COL_USERID.equals(columnName)) {
                    continue;
                }
                Object slotValue = userRow.get(columnName);
                if (slotValue != null) {
                    valuesBySlot.put(columnName, slotValue);
                }
            }
        }
        catch (Exception exception) {
            LOGGER.log(Level.WARNING,
                    "Failed to read user additional fields for userId={0}: {1}",
                    new Object[]{userId, exception});
        }

        return valuesBySlot;
    }

    private static void writeTypedValue(Row userRow, AttributeDef attributeDef, Object value) {
        String slotColumn = attributeDef.getSlotColumn();
        // Null clears the slot whatever its type.
        if (value == null) {
            userRow.set(slotColumn, null);
            return;
        }

        switch (attributeDef.getColumnType()) {
            case TYPE_LONG -> userRow.set(slotColumn, coerceLong(value));
            // Date values are passed through unconverted, whatever their Java type.
            case TYPE_DATE -> userRow.set(slotColumn, value);
            case TYPE_FILE, TYPE_CHAR -> userRow.set(slotColumn, String.valueOf(value));
            // Any other type string is stored as text, the same as CHAR and FILE.
            default -> userRow.set(slotColumn, String.valueOf(value));
        }
    }

    /**
     * Turns a value into a Long, or into null when it cannot. The Numbers 42 and 42.9 both give 42
     * by truncation, " 17 " gives 17, and "4.5" or "abc" give null, which writeTypedValue then
     * stores, clearing the slot.
     */
    private static Long coerceLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        }
        catch (NumberFormatException numberFormatException) {
            return null;
        }
    }

    /** Immutable mapping between an external key (e.g. JSON property name), a slot column name and its type. */
    public static final class AttributeDef {
        private final String externalKey;
        private final String slotColumn;
        private final String columnType;

        /**
         * Values are stored as given, without validation; the config loader is what checks them.
         * No equals or hashCode is defined, so two instances with the same fields are distinct map
         * keys.
         */
        public AttributeDef(String externalKey, String slotColumn, String columnType) {
            this.externalKey = externalKey;
            this.slotColumn = slotColumn;
            this.columnType = columnType;
        }

        public String getExternalKey() {
            return externalKey;
        }

        public String getSlotColumn() {
            return slotColumn;
        }

        public String getColumnType() {
            return columnType;
        }
    }
}
