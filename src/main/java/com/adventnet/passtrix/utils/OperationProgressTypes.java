/*
 * Persists the current state of a resumable operation as one Ptrx_Configuration row whose CONFKEY
 * is built from the operation kind and its subject. Subclasses only fix the key, while the base
 * class holds the state and writes it. updateProgress changes the state in memory and then upserts
 * it through recordProgress, so the stored value follows the last successful call.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Progress of long operations that can resume after a restart. Each operation keeps its current
 * state in a Ptrx_Configuration row keyed by the operation kind and its subject.
 */
public class OperationProgressTypes {

    /**
     * The recorded state of one operation.
     */
    public abstract static class OperationProgress {
        /**
         * Fixed for the object's lifetime, so every write for one operation goes to the same row.
         */
        private final String key;
        private String state;

        protected OperationProgress(String key, String state) {
            this.key = key;
            this.state = state;
        }

        /** Stores the current state. */
        public void recordProgress() throws DataAccessException {
            // Reads by CONFKEY and updates the first row found, or adds a new one when there is
            // none; either way a single update call writes it.
            Criteria criteria = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), key, QueryConstants.EQUAL);
            DataObject dobj = PersistenceHandler.persistence.get("Ptrx_Configuration", criteria);
            Row row = dobj.containsTable("Ptrx_Configuration") ? dobj.getFirstRow("Ptrx_Configuration") : null;
            if (row == null) {
                row = new Row("Ptrx_Configuration");
                row.set("CONFKEY", key);
                row.set("CONFVALUE", state);
                dobj.addRow(row);
            } else {
                row.set("CONFVALUE", state);
                dobj.updateRow(row);
            }
            PersistenceHandler.persistence.update(dobj);
        }

        /** Moves to the state and stores it. */
        public void updateProgress(String state) throws DataAccessException {
            // The field changes before the write, so if recordProgress throws, the object holds
            // the new state while the stored row still has the old one.
            this.state = state;
            recordProgress();
        }

    }

    /**
     * Which step the deletion of an organization has reached (a DeleteOrganization.DeleteState
     * name).
     */
    public static class DeleteOrganizationOperationProgress extends OperationProgress {

        public DeleteOrganizationOperationProgress(long organizationId, String state) {
            // Organization 42, for example, uses the key DELETE_ORGANIZATION_PROGRESS_42, so each
            // organization's deletion resumes from its own row.
            super("DELETE_ORGANIZATION_PROGRESS_" + organizationId, state);
        }
    }
}
