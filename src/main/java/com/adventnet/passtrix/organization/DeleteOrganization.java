/*
 * Deletes one or more organizations. For each one, a per-organization instance walks a fixed
 * series of cleanup steps and records its progress after each step. The static entry point looks
 * up organization names once, clears the cache repository, and then builds an instance for each
 * ID. It files each organization's name under success or failure. An instance's constructor
 * refuses the MSP organization and records its starting state. performDelete then runs every step
 * from that state onward by switch fall-through, and it always ends by deleting the organization's
 * details row and invalidating caches. DeleteState fixes the order of the steps. A failed progress
 * write is only logged and never stops a delete.
 */
package com.adventnet.passtrix.organization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.feature.meagentintegration.MEAgentUtil;
import com.adventnet.passtrix.mq.AppServerCacheNotificaitonImpl;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.OperationProgressTypes;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This is utility class to support organization deletion in PTRX.
 */
public class DeleteOrganization {

    public static final Logger LOG = Logger.getLogger(DeleteOrganization.class.getName());

    /**
     * Deletes given Organization
     *
     * @param orgIdToBeDeleted Id of the organization to be deleted
     * @return a JSONObject with two key value pairs, key - "SUCCESS" and "FAILURE". the corresponding values are JSONArrays. The JSONArrays contains organization names affected in the deletion operation; returns null if the parameter passed is null.
     */
    public static JSONObject deleteOrganization(Long orgIdToBeDeleted){
        // A null ID returns null rather than a JSON result with empty lists, so callers must check
        // for null.
        if(null == orgIdToBeDeleted){
            return null;
        }
        // Wraps the single ID in a one-element array, so the result has the same SUCCESS/FAILURE
        // shape as a bulk delete.
        return deleteOrganization(new Long []{orgIdToBeDeleted});
    }

    /**
     * Deletes given Organization
     *
     * @param orgIdsToBeDeleted Id array of the organization to be deleted
     * @return a JSONObject with two key value pairs, key - "SUCCESS" and "FAILURE". the corresponding values are JSONArrays. The JSONArrays contains organization names affected in the deletion operation; returns null if the parameter passed is null.
     */
    public static JSONObject deleteOrganization(Long []orgIdsToBeDeleted){
        if(null == orgIdsToBeDeleted){
            return null;
        }

        DeleteOrganizationInstance doi = null;
        // Names are read once, before any organization's details row is deleted. An ID that is
        // absent from this map adds a null entry to whichever list it lands in.
        final Map<Long, String> orgNames = OrganizationUtil.getInstance().getOrganizationNames();
        JSONObject json = new JSONObject();
        List<String> successOrg = new ArrayList<>(2);
        List<String> failureOrg = new ArrayList<>(2);

        // The cache repository is cleared once for the whole batch, not once per organization.
        PMPUtils.clearCacheRepository();

        // Each ID is handled on its own. A failure on one ID is recorded and the loop moves on to
        // the rest.
        for(Long orgId : orgIdsToBeDeleted){
            try{
                // The constructor throws IllegalArgumentException for the MSP organization. That
                // ID is caught below and reported under FAILURE without any step running.
                doi = new DeleteOrganizationInstance(orgId);
                // performDelete turns any exception into false, so this branch and the catch below
                // cover every failure path.
                if(doi.performDelete()){
                    successOrg.add(orgNames.get(orgId));
                }else{
                    failureOrg.add(orgNames.get(orgId));
                }
            }catch(IllegalArgumentException iae){
                LOG.severe(iae.getMessage());
                failureOrg.add(orgNames.get(orgId));
            }
        }
        // org.json turns a Collection into a JSONArray, so both keys hold arrays of names. A list
        // with no entries yields an empty array.
        json.put("SUCCESS", successOrg);
        json.put("FAILURE", failureOrg);
        return json;
    }

    //Each instance will operate on single organization
    static final class DeleteOrganizationInstance{
        public static final Logger LOG = Logger.getLogger(DeleteOrganizationInstance.class.getName());
        private final long organizationId;
        /**
         * This is the step that performDelete enters at. It is fixed at construction and is not
         * advanced as steps complete; only the persisted progress record moves forward.
         */
        private DeleteState deleteState;
        /**
         * This is the persisted progress record for this organization. It is written once in the
         * constructor and then updated after every completed step.
         */
        private OperationProgressTypes.DeleteOrganizationOperationProgress progress;

        private DeleteOrganizationInstance(){
            this.organizationId = -1L;
        }

        /**
         * Starts from QUEUED, so performDelete runs every cleanup step.
         */
        public DeleteOrganizationInstance(long organizationId) throws IllegalArgumentException {
            this(organizationId, DeleteState.QUEUED);
        }
        
        /**
         * A caller can pass a later state to resume a partly finished delete. The MSP check runs
         * before any progress is recorded, so a refused ID leaves no progress row.
         */
        public DeleteOrganizationInstance(long organizationId, DeleteState deleteState) throws IllegalArgumentException{
            if(MSPUtil.getMSPOrgId().equals(organizationId)){
                LOG.severe("OrganizationId speciifed is : "+organizationId+". You cannot delete default (MSP) org");
                throw new IllegalArgumentException("Default (MSP) org cannot be deleted");
            }
            this.organizationId = organizationId;
            this.deleteState = deleteState;
            progress = new OperationProgressTypes.DeleteOrganizationOperationProgress(organizationId, deleteState.name());

            try{
                // A failed initial write is only logged. The instance is still built and can still
                // delete.
                progress.recordProgress();
            }catch(DataAccessException e){
                LOG.log(Level.INFO, "Cannot record deletion progress :"+e.getMessage(), e);
            }
            LOG.finest("organizationId : "+organizationId);
            LOG.finest("deleteState : "+deleteState);
        }
        
        private void initState(){
            
        }
        
        /**
         * Returns true only if every step that throws reached the end, including deleteOrgDetails.
         * For example, with deleteState REMOVE_SECURITY_SCORE, it removes the security score,
         * deregisters the ME agent, deletes the details row, and records ENDED. If any exception
         * occurs, the remaining steps are skipped, the last recorded state stays as it was, and
         * the method returns false.
         */
        public boolean performDelete(){
            try{
                // Falls through so that a delete resumes from its recorded state
                switch(deleteState){
                    // QUEUED has no case of its own, so it lands here. It then falls through every
                    // step.
                    default:
                        recordOperationProgress(DeleteState.QUEUED.name());
                    case STARTED:
                        recordOperationProgress(DeleteState.STARTED.name());
                    case TEMPLATE_TABLES_PARTITION_DATA_DELETE:
                        // Exceptions thrown here propagate to the catch below and abort the rest
                        // of the delete.
                        deleteOrgDataInSeggregatedTables();
                        recordOperationProgress(DeleteState.TEMPLATE_TABLES_PARTITION_DATA_DELETE.name());
                    case TEMPLATE_TABLES_SEPARATE_TABLE_DELETE:
                        dropOrgTemplateTables();
                        recordOperationProgress(DeleteState.TEMPLATE_TABLES_SEPARATE_TABLE_DELETE.name());
                    case REMOVE_CONFIGURATION_SETTINGS:
                        removeConfEntriesForOrg();
                        recordOperationProgress(DeleteState.REMOVE_CONFIGURATION_SETTINGS.name());
                    case REMOVE_SECURITY_SCORE:
                        removeSecurityScoreForOrg();
                        recordOperationProgress(DeleteState.REMOVE_SECURITY_SCORE.name());
                    case DEREGISTER_MEAGENT:
                        deRegisterMEAgentForOrg();
                        recordOperationProgress(DeleteState.DEREGISTER_MEAGENT.name());
                    // Entering at ENDED skips every cleanup step and only deletes the details row.
                    case ENDED:
                }
                // This runs after the switch whatever the entry state was, so it happens last in
                // every path.
                deleteOrgDetails();
                recordOperationProgress(DeleteState.ENDED.name());
                return true;
            }catch(Exception e){
                LOG.log(Level.SEVERE,e.getMessage(),e);
                return false;
            }
        }
        
        /**
         * The parameter shadows the field of the same name. It is the state name to store, not the
         * instance's entry state.
         */
        private void recordOperationProgress(String deleteState){
            try{
                progress.updateProgress(deleteState);
            }catch(DataAccessException e){
                LOG.log(Level.INFO, "Cannot record deletion progress :"+e.getMessage(), e);
            }
        }
        
        /**
         * There are two paths. When the database is not published, each template table instance
         * keyed by the organization ID is dropped. Otherwise the work is handed to HAUtils with
         * FALSE. A failed drop is logged and the loop goes on to the next table.
         */
        private void dropOrgTemplateTables() {
            if(!HAUtils.isPMPDatabasePublished()){
                LOG.finest("isPMPDatabasePublished is false");
                LOG.finest("TEMPLATE_TABLE_HAVING_INDIVIDUAL_INSTANCES : "+MSPConstants.TEMPLATE_TABLE_HAVING_INDIVIDUAL_INSTANCES.toString());
                for(String templateTable : MSPConstants.TEMPLATE_TABLE_HAVING_INDIVIDUAL_INSTANCES)
                {
                    try {
                        DataAccess.dropTableInstance(templateTable, String.valueOf(organizationId));
                    } catch (DataAccessException | SQLException exp) {
                        LOG.log(Level.SEVERE,"Exception at dropOrgTemplateTables : "+exp.getMessage());
                    }
                    LOG.finest("Drop table instance completed for "+templateTable);
                }
            }
            else{
                LOG.finest("isPMPDatabasePublished is true");
                HAUtils.maintainHAForTemplateTables(organizationId,Boolean.FALSE);
            }
        }
        
        /**
         * For each row of Ptrx_MSPSeggregatedTables, it deletes rows whose named column matches
         * the organization's ID range under comparator 14. Each delete runs through
         * OrganizationUtil.doThisForGivenOrg with this organization's ID. Exceptions are not
         * caught here.
         */
        private void deleteOrgDataInSeggregatedTables() throws Exception{
            Long[] orgIdRange = MSPUtil.getIdRangeForOrg(this.organizationId);
            LOG.finest("orgIdRange : "+orgIdRange);
            Row row;
            Iterator<Row> itr;
            String tableName;
            String colName;
            DataObject seggregatedTablesData = PersistenceHandler.persistence.get("Ptrx_MSPSeggregatedTables",(Criteria)null); //No I18N
            // If the query returns no such table, the step deletes nothing and still counts as
            // complete.
            if(seggregatedTablesData.containsTable("Ptrx_MSPSeggregatedTables")){
                LOG.finest("seggregatedTablesData has PTRX_MSPSEGGREGATEDTABLES data");
                itr = seggregatedTablesData.getRows("Ptrx_MSPSeggregatedTables");
                while(itr.hasNext()){
                    row = itr.next();
                    tableName = (String) row.get("TABLENAME");
                    colName   = (String) row.get("COLUMNNAME");
                    LOG.finest("tableName, colName : "+tableName +", "+colName);
                    // A fresh final criteria is built for each table so the lambda below can
                    // capture it.
                    final Criteria crit = new Criteria(Column.getColumn(tableName, colName), orgIdRange, 14);
                    LOG.finest("delete criteria : "+crit);
                    OrganizationUtil.doThisForGivenOrg(varArgs -> { 
                        PersistenceHandler.persistence.delete(crit);
                        return null; 
                    }, this.organizationId);
                    LOG.finest("data deleted based on criteria");
                }
            }
        }
        
        /**
         * The configuration keys are derived from the MSP key list and the organization ID, then
         * removed in one delete with comparator 8. A failure is logged, not rethrown, so the
         * delete still proceeds.
         */
        private void removeConfEntriesForOrg() {
            final String[] orgConfKeys = OrganizationUtil.getOrgConfKeys(MSPConstants.mspConfKeys, organizationId);
            try {
                PersistenceHandler.persistence.delete(new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), orgConfKeys, 8));
            } catch (DataAccessException exp) {
                LOG.log(Level.SEVERE,"Exception at removeConfEntriesForOrg : "+exp.getMessage());
            }
            LOG.finest("configuration values deleted for the following org conf keys "+orgConfKeys);
        }
        
        /**
         * Deletes the score rows whose ORGANIZATIONID matches under comparator 0. A failure is
         * only logged.
         */
        private void removeSecurityScoreForOrg() {
            try {
                PersistenceHandler.persistence.delete(new Criteria(Column.getColumn("Ptrx_SecurityScore", "ORGANIZATIONID"), Long.valueOf(organizationId), 0));
            } catch (DataAccessException exp) {
                LOG.log(Level.SEVERE,"Exception at removeSecurityScoreForOrg : {0}",exp.getMessage());
            }
            LOG.finest("Security ServerHardeningUtil values deleted for the following org conf keys "+organizationId);
        }
        
        /**
         * Exceptions from removing the tenant are not caught here. They abort the delete in
         * performDelete.
         */
        private void deRegisterMEAgentForOrg() {
            MEAgentUtil.removeMETenant(organizationId);
            LOG.finest("Tenant DeRegistered in MEAgent for Org - "+organizationId);
        }
        
        /**
         * If the delete throws, the caches are not invalidated and ENDED is not recorded.
         * Invalidation runs only after the row is gone, first for all organization caches and then
         * as a notice naming this organization.
         */
        private void deleteOrgDetails() throws DataAccessException{
            PersistenceHandler.persistence.delete(new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"), Long.valueOf(organizationId), 0));
            AppServerCacheNotificaitonImpl.invalidateAllOrganizationCaches();
            AppServerCacheNotificaitonImpl.notifyOrganizationCacheInvalidation(organizationId);
            LOG.finest("Organization details deleted from PTRX_ORGANIZATIONDETAILS table");
        }
        
    }

    /**
     * The declaration order matches the case order in performDelete. Progress stores these names,
     * so renaming a constant changes the recorded values.
     */
    public enum DeleteState{
        QUEUED,
        STARTED,
        TEMPLATE_TABLES_PARTITION_DATA_DELETE,
        TEMPLATE_TABLES_SEPARATE_TABLE_DELETE,
        REMOVE_CONFIGURATION_SETTINGS,
        REMOVE_SECURITY_SCORE,
        DEREGISTER_MEAGENT,
        ENDED;
    }
}
