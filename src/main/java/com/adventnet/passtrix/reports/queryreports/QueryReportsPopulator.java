/*
 * Creates the default query and compliance report views, then finds each sub-module whose module
 * name is a key of moduleToFeatureRoleMap and whose MODULE_TYPE equals
 * QueryReportUtils.DEFAULT_CATEGORY. For each one it loads the handler named in
 * REPORT_HANDLER_CLASS and calls populateReports. Handlers such as ResourceGroupReports call back
 * into populateReportsFromModuleHandler, which checks the role's edition and then creates one view
 * per report. The static isI18n flag is shared state: it is set before any handler runs, and
 * handlers read it while building titles. mappingReportToSubModule links a report id to a
 * sub-module only once.
 */
package com.adventnet.passtrix.reports.queryreports;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueryReportsPopulator {

    public static Logger logger = Logger.getLogger(QueryReportsPopulator.class.getName());

    /**
     * Defaults to true until populateDefaultQueryReports overwrites it with its argument. The last
     * value set stays in effect for every later handler build and view creation.
     */
    public static boolean isI18n = true;



    /**
     * Maps module name to feature-role name; only the key set is read here, as the module-name
     * list in the sub-module query. Adding a key therefore makes that module's handlers run.
     */
    public static HashMap<String, String> moduleToFeatureRoleMap = new HashMap<String, String>();

    static {
        moduleToFeatureRoleMap.put(QueryReportModuleConstants.QUERY_REPORT, "QueryReport");
        moduleToFeatureRoleMap.put(QueryReportModuleConstants.PCI_DSS_4_0, "Report_PciReport");
        moduleToFeatureRoleMap.put(QueryReportModuleConstants.NIS_2, "Report_NISReport");


        moduleToFeatureRoleMap.put(QueryReportModuleConstants.LGPD, "Report_LGPDReport");

        moduleToFeatureRoleMap.put(QueryReportModuleConstants.HIPAA, "Report_HIPAAReport");
        moduleToFeatureRoleMap.put(QueryReportModuleConstants.DORA, "Report_DORAReport");

    }


    /**
     * Does nothing unless the named feature role's edition is supported. Each CustomReportDetails
     * has roleName overwritten before its view is created, so the caller's map objects change in
     * place.
     */
    public static void populateReportsFromModuleHandler(final HashMap<Long, CustomReportDetails> handlerHashMap,
                                                        final String roleName) {
        if (Roles.FeatureRole.get(roleName).isEditionSupported()) {
            try {
                // Iteration follows the HashMap's order, which is not guaranteed to be ascending
                // id.
                ArrayList<Long> reportIDs = new ArrayList<Long>(handlerHashMap.keySet());

                // The single try wraps the whole forEach, so an exception on one report skips
                // every report after it, while the views already created remain.
                reportIDs.forEach(reportId -> {
                    CustomReportDetails crd = handlerHashMap.get(reportId);
                    crd.roleName = roleName;
                    QueryReportUtils.queryReportCreateMickeyView(crd, true, true, isI18n, true, reportId, null);
                    logger.log(Level.FINEST, "REPORT ID ..:{0} created Successfully ", reportId);
                });
            } catch (Exception exp) {
                // Only the message is logged, and the method returns normally, so a caller such as
                // populateReports cannot tell that creation stopped.
                logger.log(Level.INFO, "Exception in populateReportsFromModuleHandler : {0}", exp.getMessage());
            }
        }
    }

    /**
     * Adds a link row only when no row holds both reportId and crSubModuleID. A repeat call with
     * the same pair does nothing, so its orderId is not applied to the existing link.
     */
    public static void mappingReportToSubModule(final long reportId, final Long crSubModuleID, final int orderId) {
        Criteria criteria;
        DataObject dataObject;
        Row row;
        try {
            criteria = new Criteria(new Column("Ptrx_ComplainceModuleQueryReports", "REPORTID"), Long.valueOf(reportId), 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_ComplainceModuleQueryReports", "SUBMODULE_ID"), crSubModuleID, 0));
            dataObject = PersistenceHandler.getObjects("Ptrx_ComplainceModuleQueryReports", criteria);
            // When no rows match, the DataObject has no table of this name, which is read as the
            // pair not yet being linked.
            if (!dataObject.containsTable("Ptrx_ComplainceModuleQueryReports")) {
                row = QueryReportUtils.addPCIReportIDs(reportId, crSubModuleID, orderId);
                dataObject.addRow(row);
                PersistenceHandler.update(dataObject);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in mappingReportToSubId : {0}", e.getMessage());
        }
    }



    /**
     * Throws instead of catching, so a failing view call, query or handler stops the loop, and
     * later handlers never run.
     */
    public static void populateDefaultQueryReports(boolean checkI18) throws Exception {

        logger.log(Level.FINEST, "start populateReportsFromModuleHandler method()");

        QueryReportUtils.createDefaultQueryReportViews();
        QueryReportUtils.createDefaultComplianceReportViews();

        QueryReportHandler object = null;

        // Set after the two default view calls but before any handler runs, so handler titles
        // follow checkI18.
        QueryReportsPopulator.isI18n = checkI18;

        String className = null;

        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_CRSubModule"));
        Join join = new Join("Ptrx_CRSubModule", "Ptrx_CRModule", new String[]{"MODULE_ID"}, new String[]{"MODULE_ID"}, 2);
        selectQuery.addJoin(join);

        // Comparator 8 with the key array selects modules whose name is any of the six keys: Query
        // Report, PCI DSS 4.0, NIS2, LGPD, HIPAA and DORA.
        Criteria criteria = new Criteria(new Column("Ptrx_CRModule", "MODULE_NAME"), moduleToFeatureRoleMap.keySet().toArray(new String[0]), 8);


        selectQuery.setCriteria(criteria.and(new Criteria(new Column("Ptrx_CRSubModule", "MODULE_TYPE"), QueryReportUtils.DEFAULT_CATEGORY, 0)));

        selectQuery.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
        selectQuery.addSelectColumn(new Column("Ptrx_CRSubModule", "REPORT_HANDLER_CLASS"));

        DataObject dobj = PersistenceHandler.persistence.get(selectQuery);

        for (Iterator iterator = dobj.getRows("Ptrx_CRSubModule"); iterator.hasNext(); ) {

            Row row = (Row) iterator.next();
            className = row.getString("REPORT_HANDLER_CLASS");
            // The named class must implement QueryReportHandler, or the cast throws
            // ClassCastException, which leaves this method.
            object = (QueryReportHandler) AuthUtil.createInstance(className);
            // A class named on two sub-module rows is instantiated and run once per row.
            object.populateReports();
        }

        logger.log(Level.FINEST, "Default Query Report Create SuccessFully");

    }
}
