/*
 * Builds the query behind the access-control audit report views: approved, denied, checked-out,
 * checked-in and requested passwords. An inner select reads the audit table within a date range,
 * joins the audit configuration to turn the operation id into its text, and keeps only rows whose
 * USERNAME is "N/A". An outer select over that derived table filters on the operation text chosen
 * by the view name through getOperationType.
 */
package com.adventnet.passtrix.entity.accesscontrol;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessControlAuditViewQuery {
    private static final Logger LOGGER = Logger.getLogger(AccessControlAuditViewQuery.class.getName());

    public static SelectQuery getAccessControlAuditViewSQLQuery(final String startDate, final String endDate, final String viewName) throws Exception {
        try {
            final String auditTableName = MSPUtil.getAuditTableName();

            // The audit table name comes from MSPUtil, but it is always aliased as Ptrx_UserAudit,
            // so every column reference below works whichever physical table is used.
            SelectQuery userAuditSubSelect = new SelectQueryImpl(new Table(auditTableName, "Ptrx_UserAudit"));
            // CONF_ID is matched against the audit row's OPERATIONTYPE id, and the configuration's
            // OPERATION_TYPE text is selected under the alias OPERATIONTYPE. The outer query
            // therefore sees the text, not the id.
            userAuditSubSelect.addJoin(new Join(new Table(auditTableName, "Ptrx_UserAudit"), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
                        new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn("Ptrx_UserAudit", "OPERATIONTYPE"), 0), 2));

            userAuditSubSelect.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "RESOURCENAME", "RNAME"));
            userAuditSubSelect.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "LOGINNAME", "ANAME"));
            userAuditSubSelect.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "IPADDRESS", "IPADDRESS"));
            userAuditSubSelect.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
            userAuditSubSelect.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            userAuditSubSelect.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "REASON", "REASON"));
            userAuditSubSelect.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "OPERATEDBY", "OPERATEDBY"));

            // Both ends of the range are passed as the caller's strings, unchanged, in the order
            // startDate then endDate.
            Criteria lastaccessedtimecri = new Criteria(Column.getColumn("Ptrx_UserAudit", "LASTACCESSEDTIME"), new String[] { startDate, endDate }, 14);
            Criteria rnamecri = new Criteria(Column.getColumn("Ptrx_UserAudit", "USERNAME"), "N/A", 0);

            userAuditSubSelect.setCriteria(lastaccessedtimecri.and(rnamecri));

            // Wrapping the inner select as a derived table lets the outer criteria refer to the
            // OPERATIONTYPE alias defined inside it.
            final String derivedTable = "PTRX_USERAUDREP";
            final SelectQuery userAuditQuery = new SelectQueryImpl(new DerivedTable(derivedTable, userAuditSubSelect));
            userAuditQuery.addSelectColumn(Column.getColumn(derivedTable, "RNAME", "RNAME"));
            userAuditQuery.addSelectColumn(Column.getColumn(derivedTable, "ANAME", "ANAME"));
            userAuditQuery.addSelectColumn(Column.getColumn(derivedTable, "IPADDRESS", "IPADDRESS"));
            userAuditQuery.addSelectColumn(Column.getColumn(derivedTable, "OPERATIONTYPE", "OPERATIONTYPE"));
            userAuditQuery.addSelectColumn(Column.getColumn(derivedTable, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            userAuditQuery.addSelectColumn(Column.getColumn(derivedTable, "REASON", "REASON"));
            userAuditQuery.addSelectColumn(Column.getColumn(derivedTable, "OPERATEDBY", "OPERATEDBY"));
            // The pattern comes from the view name. For example, "XlsPasswordsCheckedIn" resolves
            // to AuditConstants.passwordCheckedIn.
            userAuditQuery.setCriteria(new Criteria(Column.getColumn(derivedTable, "OPERATIONTYPE"), getOperationType(viewName), 2));

            return userAuditQuery;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Got exception in getAccessControlAuditViewSQLQuery ", e.getMessage());
            return null;
        }
    }

    /**
     * The map is rebuilt on every call. Each report has four view names: the base name, its
     * DummyISO and DummyNERC variants, and an Xls-prefixed one. All four map to the same
     * AuditConstants value. A name not in the map, including null since HashMap accepts a null key
     * lookup, yields an empty string.
     */
    public static String getOperationType(final String vn) throws Exception {
        Map<String, String> viewNameToOperationType = new HashMap<>();
        viewNameToOperationType.put("AccessRequestsApproved", AuditConstants.passwordApproved);
        viewNameToOperationType.put("AccessRequestsApprovedDummyISO", AuditConstants.passwordApproved);
        viewNameToOperationType.put("AccessRequestsApprovedDummyNERC", AuditConstants.passwordApproved);
        viewNameToOperationType.put("XlsAccessRequestsApproved", AuditConstants.passwordApproved);

        viewNameToOperationType.put("AccessRequestsDenied", AuditConstants.passwordRejected);
        viewNameToOperationType.put("AccessRequestsDeniedDummyISO", AuditConstants.passwordRejected);
        viewNameToOperationType.put("AccessRequestsDeniedDummyNERC", AuditConstants.passwordRejected);
        viewNameToOperationType.put("XlsAccessRequestsDenied", AuditConstants.passwordRejected);

        viewNameToOperationType.put("PasswordsCheckedOut", AuditConstants.passwordCheckedOut);
        viewNameToOperationType.put("PasswordsCheckedOutDummyISO", AuditConstants.passwordCheckedOut);
        viewNameToOperationType.put("PasswordsCheckedOutDummyNERC", AuditConstants.passwordCheckedOut);
        viewNameToOperationType.put("XlsPasswordsCheckedOut", AuditConstants.passwordCheckedOut);

        viewNameToOperationType.put("PasswordsCheckedIn", AuditConstants.passwordCheckedIn);
        viewNameToOperationType.put("PasswordsCheckedInDummyISO", AuditConstants.passwordCheckedIn);
        viewNameToOperationType.put("PasswordsCheckedInDummyNERC", AuditConstants.passwordCheckedIn);
        viewNameToOperationType.put("XlsPasswordsCheckedIn", AuditConstants.passwordCheckedIn);

        viewNameToOperationType.put("AccessRequests", AuditConstants.passwordRequested);
        viewNameToOperationType.put("AccessRequestsDummyISO", AuditConstants.passwordRequested);
        viewNameToOperationType.put("AccessRequestsDummyNERC", AuditConstants.passwordRequested);
        viewNameToOperationType.put("XlsAccessRequests", AuditConstants.passwordRequested);

        return viewNameToOperationType.getOrDefault(vn, "");
    }
}
