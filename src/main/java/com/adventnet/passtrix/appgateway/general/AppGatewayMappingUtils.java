package com.adventnet.passtrix.appgateway.general;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.appgateway.cli.admin.AgPersistence;
import com.manageengine.appgateway.cli.components.probe.AgServerPersistence;
import com.manageengine.appgateway.cli.components.versioning.AgCLIVersioning;
import com.manageengine.appgateway.cli.resources.interfaces.session.PAMAGAccessInterface;
import com.manageengine.appgateway.shared.dataobjects.result.ResultObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Implements the gateway access interface through getClassName, getAGServerIdForResourceId and
 * isSessionConnectViaAG; every other member is static, and the only fields are the logger and the
 * class-name constant.
 */
public class AppGatewayMappingUtils implements PAMAGAccessInterface {
    private static final Logger LOGGER = Logger.getLogger(AppGatewayMappingUtils.class.getName());
    /**
     * Returned by getClassName as the name this implementation reports to the interface.
     */
    private static final String CLASS_NAME = "AppGatewayMappingUtils";

    /**
     * Looks up the single resource through the array-based getMappedGatewayId. When the resource
     * has no mapping row the map lacks the key, get returns null and Optional turns that into 0,
     * so callers test against 0 instead of null. Lookup failures are logged inside the helper and
     * also end as 0.
     */
    public static Long getGatewayIdMappedWithResource(final Long resourceId) {
        return Optional.ofNullable(getMappedGatewayId(new Long[]{resourceId}, "Ptrx_AppGatewayResMapping", "RESOURCEID").get(resourceId)).orElse(0L);
    }

    /**
     * Joins the given accounts with the gateway resource mapping on RESOURCEID and collects
     * ACCOUNTID from each result row; the raw list only feeds the account id filter. On any query
     * error the exception is logged and the ids gathered so far are returned, so an error gives a
     * short or empty list rather than an exception.
     */
    public static ArrayList getMappedAccountIdList(ArrayList filterdArrayList) {
        LOGGER.log(Level.FINE, "[AppGatewayMappingUtils][getMappedAccountIdList]:fetching gateway mapped accountId list");
        ArrayList<Long> mappedAccounts = new ArrayList<>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_AppGatewayResMapping", "RESOURCEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_AppGatewayResMapping", "GATEWAYID"));
        query.addJoin(new Join("Ptrx_Account", "Ptrx_AppGatewayResMapping", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), filterdArrayList.toArray(), 8));
        // Both the query helper and the result set are closed when the loop ends or throws.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)) {
            while (dataSet.next()) {
                mappedAccounts.add(dataSet.getAsLong("ACCOUNTID"));
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "[AppGatewayMappingUtils][getMappedAccountIdList]:exception occurred while fetching gateway mapped accountId list {0}", exception);
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
        return mappedAccounts;
    }

    /**
     * Reads every mapping row for the gateway through AgPersistence and collects their RESOURCEID
     * values. Errors are logged and the list built so far is returned, so an unknown gateway and a
     * failed read can both give an empty list.
     */
    public static ArrayList<Long> getMappedResourceIdList(long gatewayId) {
        LOGGER.log(Level.FINE, "[AppGatewayMappingUtils][getMappedResourceIdList]:fetching gateway mapped resourceId list {0}");
        ArrayList<Long> mappedResources = new ArrayList<>();
        try {
            DataObject resMappingDO = AgPersistence.getDataObject("Ptrx_AppGatewayResMapping", new Criteria(Column.getColumn("Ptrx_AppGatewayResMapping", "GATEWAYID"), gatewayId, 0));
            Iterator resMappingIterator = resMappingDO.getRows("Ptrx_AppGatewayResMapping");
            while (resMappingIterator.hasNext()) {
                Row currentRow = (Row) resMappingIterator.next();
                mappedResources.add(currentRow.getLong("RESOURCEID"));
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "[AppGatewayMappingUtils][getMappedResourceIdList]:error occurred while fetching gateway mapped resourceId list {0} ", exception);
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
        return mappedResources;
    }

    /**
     * Single-id wrapper over the map lookup that defaults to 0 when the id has no row or the
     * lookup failed.
     */
    public static Long getMappedGatewayId(Long entityId, String tableName, String columnName) {
        Long gatewayId = 0L;
        Map<Long, Long> dataMap = getMappedGatewayId(new Long[]{entityId}, tableName, columnName);
        if (dataMap.containsKey(entityId)) {
            gatewayId = dataMap.get(entityId);
        }
        return gatewayId;
    }

    /**
     * Fetches all rows of the given table whose column matches the ids and maps that column's
     * value to the row's GATEWAYID. The caller supplies table and column, so one lookup serves
     * resource, task and schedule mappings as long as the table has a GATEWAYID column. Ids
     * without a row are absent from the map; if two rows share an id, the later one read wins.
     * Errors are logged and an empty or partial map is returned.
     */
    public static HashMap<Long, Long> getMappedGatewayId(Long[] entityIds, String tableName, String columnName) {
        HashMap<Long, Long> resGatewayIdMap = new HashMap<>();
        try {
            DataObject dataObject = PersistenceHandler.getObjects(tableName, new Criteria(Column.getColumn(tableName, columnName), entityIds, 8));
            // When nothing matched, the row walk is skipped and the map stays empty.
            if (!dataObject.isEmpty() && dataObject.containsTable(tableName)) {
                dataObject.getRows(tableName).forEachRemaining(row -> {
                    Long entyId = ((Row) row).getLong(columnName);
                    Long gatewayId = ((Row) row).getLong("GATEWAYID");
                    resGatewayIdMap.put(entyId, gatewayId);
                });
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "[AppGatewayMappingUtils][getMappedGatewayId]:Exception occurred in getting mapped appGatewayId for a resource {0}", exception);
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
        return resGatewayIdMap;
    }

    /**
     * Passes false so that only the gateway-enabled check runs, skipping the OS, landing-server
     * and agent checks that take the value as a resource id.
     */
    public static ResultObject<Boolean> mapLinuxDiscoveryTaskToGateway(Long gatewayId, Long discoveryTaskId) {
        return mapEntityToGateway(gatewayId, discoveryTaskId, "Ptrx_AppGatewayLinuxDiscoveryTaskMapping", "TASKID", false);
    }

    /**
     * Maps the resource without first looking at its current mapping: mapEntityToGateway runs all
     * checks, then overwrites an existing row's gateway or inserts a new row. An association audit
     * entry is written only when the result carries status 200; any other result, including a
     * rejected check, is returned unchanged and without an audit.
     */
    public static ResultObject<Boolean> mapResourceToGatewayFromCustomImport(Long gatewayId, Long resourceId) {
        ResultObject<Boolean> isResourceMapped = mapEntityToGateway(gatewayId, resourceId, "Ptrx_AppGatewayResMapping", "RESOURCEID");
        if (isResourceMapped.statusCode() == 200L) {
            AppGatewayMappingUtils.appGatewayAssociationAudit(gatewayId, resourceId, true);
            return isResourceMapped;
        } else return isResourceMapped;
    }

    /**
     * Two-argument form with the association flag off, so a zero gateway id never leads to
     * unmapping here.
     */
    public static ResultObject<Boolean> mapResourceToGateway(Long gatewayId, Long resourceId) {
        return mapResourceToGateway(gatewayId, resourceId, false);
    }

    /**
     * Chooses between unmapping and mapping from the gateway id and whether the resource already
     * has a mapping row. With the flag set, gateway 0 on a mapped resource removes the mapping.
     * Whatever the flag, a non-zero gateway on a mapped resource also removes the mapping and
     * returns the dissociation result without assigning the given gateway; for example, a resource
     * mapped to 3 and called with 5 ends unmapped. Any other case goes to mapEntityToGateway and
     * is audited on status 200.
     */
    public static ResultObject<Boolean> mapResourceToGateway(Long gatewayId, Long resourceId, boolean resourceToAGAssociation) {
        // This branch needs the resource to be mapped; an unmapped resource with gateway 0 falls
        // through to the mapping attempt.
        if (resourceToAGAssociation && gatewayId != null && gatewayId.equals(0L) && AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            return undoGatewayMapping(resourceId, "Ptrx_AppGatewayResMapping", "RESOURCEID");
        }
        if (gatewayId != null && !gatewayId.equals(0L) && AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            return undoGatewayMapping(resourceId, "Ptrx_AppGatewayResMapping", "RESOURCEID");
        }
        // Reached for a null gateway, for gateway 0 unless the flag is set and the resource is
        // mapped, and for any non-zero gateway on an unmapped resource.
        ResultObject<Boolean> isResourceMapped = mapEntityToGateway(gatewayId, resourceId, "Ptrx_AppGatewayResMapping", "RESOURCEID");
        if (isResourceMapped.statusCode() == 200L) {
            AppGatewayMappingUtils.appGatewayAssociationAudit(gatewayId, resourceId, true);
            return isResourceMapped;
        } else return isResourceMapped;
    }

    /**
     * Bulk variant that skips the existing-mapping check, so a mapped resource is repointed to the
     * new gateway instead of being unmapped. A null or zero gateway id does nothing and returns
     * null, which callers must handle as well as the status check.
     */
    public static ResultObject<Boolean> bulkMapResourceToGateway(Long gatewayId, Long resourceId) {
        if (gatewayId != null && !gatewayId.equals(0L)) {
            ResultObject<Boolean> isResourceMapped = mapEntityToGateway(gatewayId, resourceId, "Ptrx_AppGatewayResMapping", "RESOURCEID");
            if (isResourceMapped.statusCode() == 200L) {
                AppGatewayMappingUtils.appGatewayAssociationAudit(gatewayId, resourceId, true);
                return isResourceMapped;
            } else return isResourceMapped;
        }
        return null;
    }

    /**
     * Removes the mapping only when a non-zero gateway id is given and a mapping row exists. The
     * given id is not compared with the mapped one, so the row is removed whichever gateway it
     * points to. Otherwise null is returned instead of a result object.
     */
    public static ResultObject<Boolean> undoResourceToGateway(Long gatewayId, Long resourceId) {
        if (gatewayId != null && !gatewayId.equals(0L) && AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            return undoGatewayMapping(resourceId, "Ptrx_AppGatewayResMapping", "RESOURCEID");
        }
        return null;
    }

    /**
     * Four-argument form that always runs the OS-type, landing-server and agent checks.
     */
    public static ResultObject<Boolean> mapEntityToGateway(Long gatewayId, Long columnValue, String tableName, String columnName) {
        return mapEntityToGateway(gatewayId, columnValue, tableName, columnName, true);
    }

    /**
     * Validates, then upserts one mapping row. Checks run in a fixed order and stop at the first
     * failure: gateway enabled, then, when doOsTypeCheck is set, OS support for the value taken as
     * a resource id, then landing-server association, then agent association. The early failures
     * set a message but no status code, success sets 200, and a thrown exception sets 500 with the
     * exception attached, so callers comparing to 200 treat every failure as not mapped.
     */
    public static ResultObject<Boolean> mapEntityToGateway(Long gatewayId, Long columnValue, String tableName, String columnName, boolean doOsTypeCheck) {
        try {
            // The name is only used in log lines, but the lookup runs before the enabled check, so
            // an exception from it also ends in the 500 result.
            String appGatewayName = AppgatewayUIUtils.getAppGatewayName(gatewayId);
            LOGGER.log(Level.FINE, "[AppGatewayMappingUtils][mapEntityToGateway]:associating resource with respective appGateway - {0} ,entityId - {1} ", new Object[]{appGatewayName, columnValue});
            if (!AppGatewayServerUtils.isGatewayEnabled(gatewayId)) {
                LOGGER.log(Level.INFO, "[AppGatewayMappingUtils][mapEntityToGateway]:Gateway is in disabled/not configured state!!! - appGatewayName - {0}", new Object[]{appGatewayName});
                return new ResultObject(false).setMessage("Gateway is disabled / not configured state");
            }
            if(doOsTypeCheck) {
                String osType = PersistenceHandler.getOSType(columnValue);
                if (!AppGatewayTaskUtils.isAGSupported(osType, gatewayId)) {
                    LOGGER.log(Level.INFO, "[AppGatewayMappingUtils][mapEntityToGateway]:AppGateway - {0} not supported for osType - {1} !!! ", new Object[]{appGatewayName, osType});
                    return new ResultObject(false).setMessage(I18NUserUtil.getMsg("java.application_gateway.appgateway_os_not_supported"));
                }

                boolean isAgentAssociated = false;
                boolean isLandingserverAssociated = false;
                // A null value skips both lookups and leaves both flags false, so a null id passes
                // these checks.
                if (columnValue != null) {
                    isLandingserverAssociated = LandingServerUtils.isLandingServerResource(columnValue.longValue());
                    // The agent lookup runs only for a resource that is not a landing-server
                    // resource, so a resource that is both gets the landing-server message.
                    if (!isLandingserverAssociated) {
                        if (AgentDBUtil.isResourceAgentAssociated(columnValue)) {
                            isAgentAssociated = true;
                        }
                    }
                }
                if (isLandingserverAssociated) {
                    LOGGER.log(Level.INFO, "[AppGatewayMappingUtils][mapEntityToGateway]:" +
                            "resource already mapped with landing server");
                    return new ResultObject(false).setMessage("LandingserverAssociated");
                }
                if (isAgentAssociated) {
                    LOGGER.log(Level.INFO, "[AppGatewayMappingUtils][mapEntityToGateway]:" +
                            "resource already mapped with agent");
                    return new ResultObject(false).setMessage("AgentAssociated");
                }
            }

            // Only the first existing row for the value is used: if it already points at this
            // gateway nothing changes, otherwise its GATEWAYID is replaced. With no row, a new one
            // holding the gateway and the value goes into the same data object, so one update call
            // persists either case.
            DataObject dataObject = PersistenceHandler.getObjects(tableName, new Criteria(Column.getColumn(tableName, columnName), columnValue, 0));
            if (!dataObject.isEmpty() && dataObject.containsTable(tableName)) {
                Row mappingRow = dataObject.getFirstRow(tableName);
                Long exsistingGatewayId = mappingRow.getLong("GATEWAYID");
                if (!exsistingGatewayId.equals(gatewayId)) {
                    mappingRow.set("GATEWAYID", gatewayId);
                    dataObject.updateRow(mappingRow);
                }
            } else {
                Row newMappingRow;
                newMappingRow = new Row(tableName);
                newMappingRow.set("GATEWAYID", gatewayId);
                newMappingRow.set(columnName, columnValue);
                dataObject.addRow(newMappingRow);
            }
            // Called even when the existing row already matched, in which case the data object
            // carries no change.
            PersistenceHandler.update(dataObject);

            return new ResultObject(true).setMessage(I18NUserUtil.getMsg("java.application_gateway.bulkresource_associated")).setStatusCode(200L);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, " [AppGatewayMappingUtils][mapEntityToGateway]:Exception occurred while mapping entity to gateway {0} ", exception);
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            return new ResultObject(false).setMessage(I18NUserUtil.getI18NMsg("java.application_gateway.resource_association.failed")).setException(exception).setStatusCode(500L);
        }
    }

    /**
     * True when the resource id has a row in the resource mapping table; a failed lookup gives an
     * empty map and so false.
     */
    public static Boolean isResourceMappedwithGateway(Long resourceId) {
        return getMappedGatewayId(new Long[]{resourceId}, "Ptrx_AppGatewayResMapping", "RESOURCEID").containsKey(resourceId);
    }

    /**
     * Reads the current gateway before deleting so the audit can name it, then deletes every row
     * of the table whose column equals the id. If no row existed, gatewayId stays 0 and the delete
     * removes nothing, yet success is still returned and the audit is still attempted with 0. The
     * audit looks up the id as a resource name, whichever table was passed.
     */
    public static ResultObject<Boolean> undoGatewayMapping(Long entityId, String tableName, String columnName) {
        try {
            HashMap<Long, Long> dataMap = getMappedGatewayId(new Long[]{entityId}, tableName, columnName);
            Long gatewayId = 0L;
            if (!dataMap.isEmpty()) {
                gatewayId = dataMap.get(entityId);
            }
            Criteria criteria = new Criteria(Column.getColumn(tableName, columnName), entityId, 0);
            // The criteria alone pick the table and the rows to delete.
            PersistenceHandler.persistence.delete(criteria);
            // gatewayId is null only when the map held no usable value for the id.
            if (gatewayId != null && entityId != null) {
                AppGatewayMappingUtils.appGatewayAssociationAudit(gatewayId, entityId, false);
            }
            return new ResultObject(true).setMessage(I18NUserUtil.getMsg("java.application_gateway.bulkresource_dissociated")).setStatusCode(200L);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            return new ResultObject(false).setMessage(I18NUserUtil.getI18NMsg("java.application_gateway.resource_disassociation.failed")).setException(exception).setStatusCode(500L);
        }
    }

    public static ResultObject<Boolean> mapScheduleLinuxDiscoveryTaskToGateway(Long gatewayId, Long scheduleTaskId) {
        // Passes false so the OS-type, landing-server and agent checks are skipped; the value here
        // is a schedule task id.
        return mapEntityToGateway(gatewayId, scheduleTaskId, "Ptrx_AppGatewayLinuxDiscoveryScheduleTaskMapping", "SCHTASKID", false);
    }

    /**
     * Builds one query over resources joined to their OS member and OS rows, agent token and agent
     * info, and landing-server order, and returns the first column, RESOURCEID, of each row. Rows
     * are limited to the given ids, to agent IS_DISASSOCIATED true or null with landing-server
     * RESOURCEID null, to an OPERATINGSYSTEM test against the unsupported list for the gateway's
     * OS type, and to the caller's criteria. Failures are logged and rethrown, so an empty list
     * means no match.
     */
    public static List<Long> fetchResourcIdsForAssociation(Criteria resourceCriteria, Long userId, Long gatewayId, String requestType, long[] resourceIdArr) throws Exception {
        List<Long> resourceIds = new ArrayList();

        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Resource"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"));
            Join resourceWithResourceSystemMember = new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            selectQuery.addJoin(resourceWithResourceSystemMember);
            Join resourceSystemMemberWithResourceSystem = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[]{"OSID"}, new String[]{"OSID"}, 2);
            selectQuery.addJoin(resourceSystemMemberWithResourceSystem);
            Join resourceWithAgentAuthTokenMapping = new Join("Ptrx_Resource", "Ptrx_AgentAuthTokenMapping", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            selectQuery.addJoin(resourceWithAgentAuthTokenMapping);
            Join agentAuthTokenWithAgentInfo = new Join("Ptrx_AgentAuthTokenMapping", "Ptrx_AgentInfo", new String[]{"AGENT_ID"}, new String[]{"AGENT_ID"}, 1);
            selectQuery.addJoin(agentAuthTokenWithAgentInfo);
            Join resourceWithLandingServerAssociation = new Join("Ptrx_Resource", "Ptrx_LandingServerOrder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            selectQuery.addJoin(resourceWithLandingServerAssociation);
            Criteria allAccessibleResourcesCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceIdArr, 8);
            Criteria agentCriteria1 = new Criteria(Column.getColumn("Ptrx_AgentInfo", "IS_DISASSOCIATED"), true, 0);
            Criteria agentCriteria2 = new Criteria(Column.getColumn("Ptrx_AgentInfo", "IS_DISASSOCIATED"), null, 0);
            Criteria agentCriteria = agentCriteria1.or(agentCriteria2);
            Criteria landingServerCriteria = agentCriteria.and(new Criteria(Column.getColumn("Ptrx_LandingServerOrder", "RESOURCEID"), null, 0));
            Criteria criteria = allAccessibleResourcesCriteria.and(landingServerCriteria);
            List<String> unsupportedAppgatewayList = AppgatewayUIUtils.UNSUPPORTED_APPGATEWAY_LIST;
            // An OS type of Linux, compared ignoring case, selects the Linux list; any other
            // value, including null, keeps the default list.
            if ("Linux".equalsIgnoreCase(AgServerPersistence.getOsTypeOfAppGateway(gatewayId))) {
                unsupportedAppgatewayList = AppgatewayUIUtils.LINUX_UNSUPPORTED_APPGATEWAY_LIST;
            }
            Criteria resourceTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), unsupportedAppgatewayList.toArray(), 9);
            criteria = criteria.and(resourceTypeCriteria);
            // For a bulk disassociation request the resource must also have a mapping row whose
            // GATEWAYID equals this gateway, narrowing the set to resources the gateway currently
            // holds.
            if ("bulkGatewayResourceDisassociation".equals(requestType)) {
                Join resourceWithAppgatewayMapping = new Join("Ptrx_Resource", "Ptrx_AppGatewayResMapping", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
                selectQuery.addJoin(resourceWithAppgatewayMapping);
                Criteria appgatewayIdCriteria = new Criteria(new Column("Ptrx_AppGatewayResMapping", "GATEWAYID"), gatewayId, 0);
                criteria = criteria.and(appgatewayIdCriteria);
            }

            // The caller's criteria are ANDed last, after all fixed conditions.
            selectQuery.setCriteria(criteria.and(resourceCriteria));

            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery)) {
                while (dataSet.next()) {
                    Long resourceId = dataSet.getAsLong(1);
                    resourceIds.add(resourceId);
                }

                return resourceIds;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
                throw new Exception(e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Finds which of the given resource ids already have a mapping row, repoints all of those rows
     * to the gateway in one update query and returns that subset. Ids not in the result have no
     * row and are left alone. For example, with ids 1, 2 and 3 where only 2 is mapped, row 2 gets
     * the new gateway and the method returns a list holding 2.
     */
    public static List<Long> updateGatewayAssociation(List<Long> resourceIds, Long gatewayId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AppGatewayResMapping"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppGatewayResMapping", "RESOURCEID"));
        Criteria resourceIdCriteria = new Criteria(new Column("Ptrx_AppGatewayResMapping", "RESOURCEID"), resourceIds.toArray(), 8);
        selectQuery.setCriteria(resourceIdCriteria);
        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
        Iterator iterator = dataObject.getRows("Ptrx_AppGatewayResMapping");
        ArrayList<Long> alreadyAvailableResourceId = new ArrayList();

        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            Long userId = (Long) row.get("RESOURCEID");
            alreadyAvailableResourceId.add(userId);
        }

        // When none of the ids is mapped, no update query is sent.
        if (!alreadyAvailableResourceId.isEmpty()) {
            UpdateQuery updateQuery = new UpdateQueryImpl("Ptrx_AppGatewayResMapping");
            updateQuery.setUpdateColumn("GATEWAYID", gatewayId);
            Criteria availableResourceIdCriteria = new Criteria(new Column("Ptrx_AppGatewayResMapping", "RESOURCEID"), alreadyAvailableResourceId.toArray(), 8);
            updateQuery.setCriteria(availableResourceIdCriteria);
            PersistenceHandler.persistence.update(updateQuery);
        }

        return alreadyAvailableResourceId;
    }

    /**
     * Deletes rows only where the resource id is in the list and the row points at the given
     * gateway, so resources mapped to another gateway keep their rows. Database errors propagate
     * to the caller.
     */
    public static void disassociateBulkResourceGateway(List<Long> resourceId, Long gatewayId) throws Exception {
        DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_AppGatewayResMapping");
        Criteria resourceIdCriteria = new Criteria(new Column("Ptrx_AppGatewayResMapping", "RESOURCEID"), resourceId.toArray(), 8);
        Criteria gatewayIdCriteria = new Criteria(new Column("Ptrx_AppGatewayResMapping", "GATEWAYID"), gatewayId, 0);
        Criteria criteria = resourceIdCriteria.and(gatewayIdCriteria);
        deleteQuery.setCriteria(criteria);
        PersistenceHandler.persistence.delete(deleteQuery);
    }

    /**
     * Builds one new mapping row per id and adds them all in a single call, without looking for
     * existing rows first. An empty list skips the add call.
     */
    public static void addGatewayAssociation(List<Long> resourceIds, Long gatewayId) throws Exception {
        DataObject obj = new WritableDataObject();
        Iterator iterator = resourceIds.iterator();

        while (iterator.hasNext()) {
            Long resourceId = (Long) iterator.next();
            Row row = new Row("Ptrx_AppGatewayResMapping");
            row.set("RESOURCEID", resourceId);
            row.set("GATEWAYID", gatewayId);
            obj.addRow(row);
        }

        if (!resourceIds.isEmpty()) {
            PersistenceHandler.persistence.add(obj);
        }

    }

    /**
     * Runs the same eligibility query as fetchResourcIdsForAssociation but also selects names and
     * operating systems, then writes a paged summary into resultJson. When isAssociation is false,
     * the resource must also have a mapping row for this gateway. The keys written are
     * tableRowDatals, a list of pages of resource and os objects, numOfList, the page count, and
     * resourceCount, the total. Errors are logged at FINEST and rethrown, and resultJson may then
     * lack these keys.
     */
    public static void fetchResourceDetailsForAssociation(Criteria resourceCriteria, Long userId, JSONObject resultJson, boolean isAssociation, Long gatewayId, long[] resourceIdArr) throws Exception {
        long resourceCount = 0L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Resource"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
            Join resourceWithResourceSystemMember = new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            selectQuery.addJoin(resourceWithResourceSystemMember);
            Join resourceSystemMemberWithResourceSystem = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[]{"OSID"}, new String[]{"OSID"}, 2);
            selectQuery.addJoin(resourceSystemMemberWithResourceSystem);
            Join resourceWithAgentAuthTokenMapping = new Join("Ptrx_Resource", "Ptrx_AgentAuthTokenMapping", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            selectQuery.addJoin(resourceWithAgentAuthTokenMapping);
            Join agentAuthTokenWithAgentInfo = new Join("Ptrx_AgentAuthTokenMapping", "Ptrx_AgentInfo", new String[]{"AGENT_ID"}, new String[]{"AGENT_ID"}, 1);
            selectQuery.addJoin(agentAuthTokenWithAgentInfo);
            Join resourceWithLandingServerJoin = new Join("Ptrx_Resource", "Ptrx_LandingServerOrder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            selectQuery.addJoin(resourceWithLandingServerJoin);
            if (!isAssociation) {
                Join resourceWithAppgatewayMapping = new Join("Ptrx_Resource", "Ptrx_AppGatewayResMapping", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
                selectQuery.addJoin(resourceWithAppgatewayMapping);
            }

            Criteria allAccessibleResourcesCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceIdArr, 8);
            Criteria agentCriteria1 = new Criteria(Column.getColumn("Ptrx_AgentInfo", "IS_DISASSOCIATED"), true, 0);
            Criteria agentCriteria2 = new Criteria(Column.getColumn("Ptrx_AgentInfo", "IS_DISASSOCIATED"), null, 0);
            Criteria agentCriteria = agentCriteria1.or(agentCriteria2);
            Criteria landingServerCriteria = agentCriteria.and(new Criteria(Column.getColumn("Ptrx_LandingServerOrder", "RESOURCEID"), null, 0));
            Criteria criteria = allAccessibleResourcesCriteria.and(landingServerCriteria);
            List<String> unsupportedAppgatewayList = AppgatewayUIUtils.UNSUPPORTED_APPGATEWAY_LIST;
            if ("Linux".equalsIgnoreCase(AgServerPersistence.getOsTypeOfAppGateway(gatewayId))) {
                unsupportedAppgatewayList = AppgatewayUIUtils.LINUX_UNSUPPORTED_APPGATEWAY_LIST;
            }
            Criteria resourceTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), unsupportedAppgatewayList.toArray(), 9);
            criteria = criteria.and(resourceTypeCriteria);
            if (!isAssociation) {
                Criteria appgatewayIdCriteria = new Criteria(new Column("Ptrx_AppGatewayResMapping", "GATEWAYID"), gatewayId, 0);
                criteria = criteria.and(appgatewayIdCriteria);
            }

            selectQuery.setCriteria(criteria.and(resourceCriteria));
            DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
            Iterator iterator = dataObj.getRows("Ptrx_Resource");
            int numOfMatch = 0;
            ArrayList<ArrayList<JSONObject>> tableDatals = new ArrayList();
            ArrayList<JSONObject> rowDatals = new ArrayList();

            // rows are grouped into pages of 100 entries
            while (iterator.hasNext()) {
                JSONObject rowDataJSON = new JSONObject();
                Row row = (Row) iterator.next();
                String resource = (String) row.get("RESOURCENAME");
                Long resourceId = (Long) row.get("RESOURCEID");
                // The OS name comes from looking up the resource's member row in the same data
                // object to get its OSID, then the OS row for that OSID; a resource with several
                // member rows uses the one getRow returns.
                Row resourceSystemMemberRow = dataObj.getRow("Ptrx_ResourceSystemMembers", new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceId, 0));
                Long osId = (Long) resourceSystemMemberRow.get("OSID");
                Row resourceSystemRow = dataObj.getRow("Ptrx_ResourceSystem", new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), osId, 0));
                String oprSys = (String) resourceSystemRow.get("OPERATINGSYSTEM");
                rowDataJSON.put("resource", resource);
                rowDataJSON.put("os", oprSys);
                ++numOfMatch;
                rowDatals.add(rowDataJSON);
                // Closes a page every 100 rows. With 250 rows, pages close at rows 100 and 200 and
                // the last 50 stay open for the check after the loop, giving numOfList 3 and
                // resourceCount 250.
                if (numOfMatch % 100 == 0) {
                    tableDatals.add(rowDatals);
                    rowDatals = new ArrayList();
                }
            }

            // Adds the final partial page; when the count is an exact multiple of 100, such as
            // 200, the open page is empty and nothing is added, so numOfList is 2.
            if (!rowDatals.isEmpty()) {
                tableDatals.add(rowDatals);
            }

            resultJson.put("tableRowDatals", tableDatals);
            resultJson.put("numOfList", tableDatals.size());
            resultJson.put("resourceCount", numOfMatch);
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Writes a new connection row tying the gateway to a resource and account without checking for
     * an existing one; checkAndMapConnectionResourceToAppGateway calls it when the gateway has no
     * row yet. Database errors propagate to the caller.
     */
    public static void associateConnectionResourceWithAppGateway(Long serverId, Long resourceId, Long accountId) throws DataAccessException {
        DataObject connDobj = AgPersistence.getNewDataObject();
        Row row = new Row("Ptrx_AppGatewayConnectionResMapping");
        row.set("GATEWAYID", serverId);
        row.set("RESOURCEID", resourceId);
        row.set("ACCOUNTID", accountId);
        connDobj.addRow(row);
        PersistenceHandler.persistence.update(connDobj);
    }

    /**
     * Keeps the gateway's first connection row current: with no row it inserts one, otherwise it
     * rewrites the resource and account only if either differs, so repeating the same call writes
     * nothing. Errors are logged at SEVERE and not thrown, so callers get no signal of failure.
     */
    public static void checkAndMapConnectionResourceToAppGateway(Long serverId, Long resourceId, Long accountId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_AppGatewayConnectionResMapping", "GATEWAYID"), serverId, 0);
            DataObject dataObject = PersistenceHandler.persistence.get("Ptrx_AppGatewayConnectionResMapping", criteria);
            if (dataObject.isEmpty()) {
                associateConnectionResourceWithAppGateway(serverId, resourceId, accountId);
                return;
            }
            Row row = dataObject.getRow("Ptrx_AppGatewayConnectionResMapping");
            Long resId = (Long) row.get("RESOURCEID");
            Long accId = (Long) row.get("ACCOUNTID");
            if (!resId.equals(resourceId) || !accId.equals(accountId)) {
                row.set("RESOURCEID", resourceId);
                row.set("ACCOUNTID", accountId);
                dataObject.updateRow(row);
                PersistenceHandler.persistence.update(dataObject);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Returns null, not an empty map, when the gateway has no connection row; otherwise a map with
     * the keys resourceId and accountId taken from the row getRow returns.
     */
    public static HashMap<String, Long> getAGMappedConnectionDetails(Long serverId) throws DataAccessException {
        HashMap<String, Long> resAccMap = new HashMap<>();
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_AppGatewayConnectionResMapping", "GATEWAYID"), serverId, 0);
        DataObject dataObject = PersistenceHandler.persistence.get("Ptrx_AppGatewayConnectionResMapping", criteria);
        if (dataObject.isEmpty()) {
            return null;
        }
        Row row = dataObject.getRow("Ptrx_AppGatewayConnectionResMapping");
        Long resId = (Long) row.get("RESOURCEID");
        Long accId = (Long) row.get("ACCOUNTID");
        resAccMap.put("resourceId", resId);
        resAccMap.put("accountId", accId);
        return resAccMap;

    }

    /**
     * True when any connection row exists for the gateway; isConnectViaAG uses this as its last
     * test. Database errors propagate.
     */
    public static boolean isServerUsedForConnection(long serverId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_AppGatewayConnectionResMapping", "GATEWAYID"), serverId, 0);
        DataObject dataObject = PersistenceHandler.persistence.get("Ptrx_AppGatewayConnectionResMapping", criteria);
        return !dataObject.isEmpty();
    }

    /**
     * Deletes every connection row for the gateway; failures are logged and swallowed.
     */
    public static void unMapConnectionResourceToAppGateway(Long serverId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_AppGatewayConnectionResMapping", "GATEWAYID"), serverId, 0);
            PersistenceHandler.persistence.delete(criteria);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Writes a resource audit entry naming the resource and gateway, with the remote host of the
     * current request and the login name. Association is always audited, while disassociation is
     * audited only when a gateway name is found. All failures are logged at SEVERE and swallowed,
     * so a failed audit never fails or reverts the mapping change that triggered it.
     */
    public static void appGatewayAssociationAudit(Long gatewayId, Long resourceId, boolean isAssociation) {
        try {
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            String appGatewayName = AppgatewayUIUtils.getAppGatewayName(gatewayId);
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            String userName = PasstrixliteUtil.getLoginName();
            if (isAssociation) {
                PersistenceHandler.resourceAudit(resourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceAssociatedWithAppGateway, I18NUserUtil.getMsg("java.AuditConstants.AppGateway_Resource_Associated_Reason", new String[]{resourceName, appGatewayName}));
            } else if (appGatewayName != null) {
                PersistenceHandler.resourceAudit(resourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceDisAssociatedWithAppGateway, I18NUserUtil.getMsg("java.AuditConstants.AppGateway_Resource_DisAssociated_Reason", new String[]{resourceName, appGatewayName}));
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Long getAGServerIdForResourceId(Long resourceId) {
        return getGatewayIdMappedWithResource(resourceId);
    }

    /**
     * Reads the version string from the gateway's server details row and parses it as a double, so
     * "3.5" gives 3.5. A missing row, a null value or a string that Double.parseDouble rejects,
     * such as "3.5.1", throws, is logged and yields 0.
     */
    public static double getGatewayVersion(long gatewayServerId) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("AppGatewayServerDetails", "serverid"), gatewayServerId, 0);
            return Double.parseDouble(PersistenceHandler.persistence.get("AppGatewayServerDetails", criteria).getFirstRow("AppGatewayServerDetails").getString("version"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Instance entry point for the interface; delegates to the static check.
     */
    public boolean isSessionConnectViaAG(long resourceId) {
        return isConnectViaAG(resourceId);
    }

    /**
     * True only when the resource has a mapped gateway (non-zero id), that gateway's parsed
     * version is at least the PSM-supported version, and a connection row exists for the gateway.
     * Any exception, including one from the connection lookup, is logged and gives false.
     */
    public static boolean isConnectViaAG(long resourceId) {
        long gatewayServerId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(resourceId);
        try {
            if (gatewayServerId != 0) {
                if (getGatewayVersion(gatewayServerId) >= AgCLIVersioning.getPSMSupportedVersion()) {
                    return isServerUsedForConnection(gatewayServerId);
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return false;
    }
    /**
     * Same version comparison without the mapping or connection checks; a version that cannot be
     * read counts as 0.
     */
    public static boolean isPSMSupportedVersion(long gatewayId) {
        return getGatewayVersion(gatewayId) >= AgCLIVersioning.getPSMSupportedVersion();
    }
}
