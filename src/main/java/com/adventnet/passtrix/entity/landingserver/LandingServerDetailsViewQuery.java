/*
 * Builds, without running it, a query listing the resources and accounts tied to one landing
 * server for a spreadsheet report. An inner query joins resources to their systems, accounts,
 * landing-server order rows and landing servers, filters on the given server id and aliases six
 * columns. An outer query wraps it as the derived table LSReportResources and reselects those
 * aliases. On any exception the method logs and returns null.
 */
package com.adventnet.passtrix.entity.landingserver;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LandingServerDetailsViewQuery {
    private static final Logger LOGGER = Logger.getLogger(LandingServerDetailsViewQuery.class.getName());

    /**
     * Returns the outer query, or null if building it throws; landingServerId is compared as given
     * against Ptrx_LandingServers.LANDINGSERVERID.
     */
    public static SelectQuery getXlsLSReportResourcesQuery(String landingServerId) {
        try {
            SelectQuery lsReportResources = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            lsReportResources.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            // The condition reads OSID from Ptrx_ResourceSystemMembers, so this join relies on the
            // members table joined in the previous step.
            lsReportResources.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), 0), 2));
            lsReportResources.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            // An order row matches only when both its resource id and account id match, so each
            // resource-account pair links to its own order entries; the condition uses
            // Ptrx_Account from the join above.
            lsReportResources.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_LandingServerOrder", "Ptrx_LandingServerOrder"), (new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_LandingServerOrder", "RESOURCEID"), 0)).and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_LandingServerOrder", "ACCOUNTID"), 0)), 2));
            lsReportResources.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_LandingServers", "Ptrx_LandingServers"), new Criteria(Column.getColumn("Ptrx_LandingServers", "LANDINGSERVERID"), Column.getColumn("Ptrx_LandingServerOrder", "LANDINGSERVERID"), 0), 2));
            lsReportResources.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
            lsReportResources.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            lsReportResources.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "ACCOUNTID"));
            // The login name is exposed as ACCOUNTNAME, the alias the outer query reads.
            lsReportResources.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"));
            lsReportResources.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
            lsReportResources.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
            lsReportResources.setCriteria(new Criteria(Column.getColumn("Ptrx_LandingServers", "LANDINGSERVERID"), landingServerId, 0));
            String derivedTable = "LSReportResources";
            // Wrapping the filtered query as a derived table leaves the outer query only the six
            // aliased columns to select from.
            SelectQuery lsReportResourcesDetails = new SelectQueryImpl(new DerivedTable(derivedTable, lsReportResources));
            // Each outer column names an inner alias, for example OSTYPE for
            // Ptrx_ResourceSystem.OPERATINGSYSTEM, so renaming an alias on one side alone breaks
            // the reference.
            lsReportResourcesDetails.addSelectColumn(Column.getColumn(derivedTable, "RESOURCEID","RESOURCEID"));
            lsReportResourcesDetails.addSelectColumn(Column.getColumn(derivedTable, "RESOURCENAME","RESOURCENAME"));
            lsReportResourcesDetails.addSelectColumn(Column.getColumn(derivedTable, "ACCOUNTID","ACCOUNTID"));
            lsReportResourcesDetails.addSelectColumn(Column.getColumn(derivedTable, "ACCOUNTNAME","ACCOUNTNAME"));
            lsReportResourcesDetails.addSelectColumn(Column.getColumn(derivedTable, "RESOURCEDESC","RESOURCEDESC"));
            lsReportResourcesDetails.addSelectColumn(Column.getColumn(derivedTable, "OSTYPE","OSTYPE"));
            return lsReportResourcesDetails;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getXlsLSReportResourcesQuery(): ", e.getMessage());
        }
        return null;
    }
}
