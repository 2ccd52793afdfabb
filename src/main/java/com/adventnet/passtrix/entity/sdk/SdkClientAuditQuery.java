package com.adventnet.passtrix.entity.sdk;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.string.StringUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * it is used to query the information from the Ptrx_SdkClientAudit table.
 */
public class SdkClientAuditQuery {

    private static final Logger LOGGER = Logger.getLogger(SdkClientAuditQuery.class.getName());

    /**
     * <p>
     * it returns the select query to get details like audit id, client name, associated rule, operated by, login name,
     * accessed time, ip address, and operation. based on the criteria, it filters the details.
     * </p>
     *
     * @param clientId   Long
     * @param policyName String
     * @return SelectQuery
     */
    public static SelectQuery getQuery(Long clientId, String policyName) {
        try {
            // Each column is aliased to its own name, so callers read results by the bare column
            // name, such as AUDITID.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_SdkClientAudit", "Ptrx_SdkClientAudit"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_SdkClientAudit", "AUDITID", "AUDITID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_SdkClientAudit", "CLIENTNAME", "CLIENTNAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_SdkClientAudit", "ASSOCIATEDRULE", "ASSOCIATEDRULE"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_SdkClientAudit", "OPERATEDBY", "OPERATEDBY"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_SdkClientAudit", "LOGINNAME", "LOGINNAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_SdkClientAudit", "TIMESTAMP", "TIMESTAMP"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_SdkClientAudit", "IPADDRESS", "IPADDRESS"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_SdkClientAudit", "OPERATION", "OPERATION"));
            // This stays null when clientId is null and policyName is not valid. Null is then set
            // as the criteria, so neither filter is applied.
            Criteria resIdCri = null;
            if (clientId != null) {
                resIdCri = new Criteria(Column.getColumn("Ptrx_SdkClientAudit", "CLIENTID"), clientId, 0);
            }
            if (StringUtil.isValid(policyName)) {
                // The policy name becomes the only condition when there is no client id. When a
                // client id is also given, both conditions must hold.
                if (resIdCri == null) {
                    resIdCri = new Criteria(Column.getColumn("Ptrx_SdkClientAudit", "ASSOCIATEDRULE"), policyName, 2);
                } else {
                    resIdCri = resIdCri.and(new Criteria(Column.getColumn("Ptrx_SdkClientAudit", "ASSOCIATEDRULE"), policyName, 2));
                }
            }
            selectQuery.setCriteria(resIdCri);
            return selectQuery;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", ex.getMessage());
        }
        // This is reached only after an exception while building the query, so callers must handle
        // a null query.
        return null;
    }

}
