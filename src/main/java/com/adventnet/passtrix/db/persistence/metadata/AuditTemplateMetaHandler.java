/*
 * Handles a fixed set of audit and session template tables whose per-instance tables are named
 * template name, "_", then instance id. Adding or removing an instance first checks the template
 * name, then inserts or deletes an (INSTANCEID, TEMPLATENAME) row in Ptrx_TemplateTableList.
 * getTemplateTableInstances reads those rows back to build the instance table names. Backup and
 * reinitialisation lists come from MSPUtil instead, and adding a template is only logged.
 */
package com.adventnet.passtrix.db.persistence.metadata;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.TemplateMetaHandler;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.template.TemplateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditTemplateMetaHandler implements TemplateMetaHandler {

    private static Logger logger = Logger.getLogger(AuditTemplateMetaHandler.class.getName());
    private static RelationalAPI relapi = RelationalAPI.getInstance();
    /**
     * Lookups are exact and case-sensitive, and the names mix upper and mixed case. Each name
     * contains exactly one underscore, which getTemplateName relies on when it splits instance
     * names into three parts.
     */
    private static Set<String> templateTables = new HashSet<String>(Arrays.asList("Ptrx_OrgUserAudit",
            "Ptrx_OrgRecordedSessionInfo",
            "Ptrx_OrgUserSessions",
            "PTRX_ORGAUTOLOGONSESSIONMAPPER",
            "AMP_OrgWebsiteRecordedSessionInfo",
            "PTRX_ORGSESSIONSUMMARY",
            "Ptrx_OrgRecordedSessionExtraInfo",
            "Ptrx_OrgWindowsSessionId",
            "PAM_OrgSessionEventMappings",
            "PAM_OrgAgentSessionMappings",
            "PAM_OrgSessionEvents",
            "PAM_OrgRemoteConnectRecordingSessionInfo",
            "Ptrx_OrgUserRemoteSessionMapping"));

    public static ArrayList<String> getTemplateTables() {
        // Returns a new list, so callers cannot change the shared set; its order follows HashSet
        // iteration and is not fixed.
        return new ArrayList<String>(templateTables);
    }

    /**
     * returns the template table name for the given template instance name,
     * or null if the name does not have three parts or is not a known template.
     * @param templateInstanceName
     * @return template table name
     */
    public String getTemplateName(String templateInstanceName) {
        // Example: "Ptrx_OrgUserAudit_42" splits into three parts and rebuilds
        // "Ptrx_OrgUserAudit", which is in the set. "Ptrx_OrgUserAudit" alone has two parts and
        // returns null, as does "Ptrx_OrgUserAudit_", because split drops trailing empty strings.
        String[] parts = templateInstanceName.split("_");
        if (parts.length != 3) {
            return null;
        }
        String ttableName = parts[0].concat("_").concat(parts[1]);
        String val = (templateTables.contains(ttableName)) ? ttableName : null;
        return val;
    }

    public boolean isTemplate(String tableName) {
        return templateTables.contains(tableName);
    }

    public void addTemplate(String moduleName, TableDefinition template_td) throws MetaDataException {
        // Only logs; the name is neither checked against the set nor recorded.
        final String templateName = template_td.getTableName();
        logger.log(Level.INFO, "addTemplate: {0}, {1}", new Object[]{moduleName, templateName});
    }

    public void alterTemplate(AlterTableQuery template_aq) throws MetaDataException {
        logger.log(Level.INFO, "alterTemplate: {0}", template_aq.getTableName());
        // An unknown template name raises MetaDataException before any instance is touched.
        assertTemplateName(template_aq.getTableName());
        Set<String> instances = Collections.emptySet();
        for (String instance : instances) {
            try {
                AlterTableQuery aq = TemplateUtil.createAlterQueryForTemplateInst(template_aq, instance);
                relapi.alterTable(aq);
                logger.log(Level.INFO, "__altered : {0}", aq.getTableName());
            } catch (Exception exp) {
                // A failure on any instance is wrapped with an empty message and ends the loop
                // there, leaving earlier instances already altered.
                throw new MetaDataException("", exp);
            }
        }
    }

    public void removeTemplate(String templateTableName) throws MetaDataException {
        logger.log(Level.INFO, "removeTemplate: {0}", templateTableName);
        assertTemplateName(templateTableName);
        final Set<String> instances = Collections.emptySet();

        for (String instance : instances) {
            try {
                String tableName = TemplateUtil.getTableName(templateTableName, instance);
                relapi.dropTable(tableName, false, null);
                logger.log(Level.INFO, "__dropped : {0}", tableName);
            } catch (SQLException exp) {
                throw new MetaDataException("", exp);
            }
        }
    }

    public void addTemplateInstance(String templateName, String instanceId) throws MetaDataException {
        logger.log(Level.INFO, "addTemplateInstance: {0}, {1}", new Object[]{templateName, instanceId});
        assertTemplateName(templateName);
        // The name check runs first; instanceId must then parse as a long, otherwise Long.valueOf
        // throws NumberFormatException rather than MetaDataException.
        addTemplateTableToList(Long.valueOf(instanceId), templateName);
    }

    public boolean removeTemplateInstance(String templateName, String instanceId) throws MetaDataException {
        logger.log(Level.INFO, "removeTemplateInstance: {0}, {1}", new Object[]{templateName, instanceId});
        assertTemplateName(templateName);
        removeTemplateTableFromList(Long.valueOf(instanceId), templateName);
        // Returns true even when no row matched or the delete failed, because the helper only logs
        // errors.
        return true;
    }

    @Override
    public List<String> getTemplateInstancesForBackUp(String templateName) {
        List<String> templateInstances;
        // A null result from MSPUtil becomes an empty list; a non-null one is wrapped by
        // Arrays.asList as a fixed-size list.
        String[] tempTableNames = MSPUtil.getTemplateTableNames(templateName);
        templateInstances = (tempTableNames != null) ? Arrays.asList(tempTableNames) : new ArrayList<String>();
        return templateInstances;
    }

    public List<String> getTemplateInstancesForReInitialize(String templateName) {
        List<String> templateInstances;
        String[] tempTableNames = MSPUtil.getTemplateTableNames(templateName);
        templateInstances = (tempTableNames != null) ? Arrays.asList(tempTableNames) : new ArrayList<String>();
        return templateInstances;
    }

    private void assertTemplateName(String templateName) throws MetaDataException {
        if (!templateTables.contains(templateName)) {
            throw new MetaDataException("No Such Template-Table [" + templateName + "]");
        }
    }

    @Override
    public String toString() {
        return templateTables.toString();
    }

    private void addTemplateTableToList(Long instanceId, String templateName) {
        try {
            // Any failure while building or adding the row is logged and swallowed, so
            // addTemplateInstance still completes normally.
            DataObject addDO = new WritableDataObject();
            Row resRow = new Row("Ptrx_TemplateTableList");
            resRow.set("INSTANCEID", instanceId);
            resRow.set("TEMPLATENAME", templateName);
            addDO.addRow(resRow);
            DataAccess.add(addDO);
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }

    private void removeTemplateTableFromList(Long instanceId, String templateName) {
        try {
            // Only the row matching both the instance id and the template name is deleted; other
            // instances of the same template stay listed.
            Criteria cr = new Criteria(new Column("Ptrx_TemplateTableList", "INSTANCEID"), instanceId, QueryConstants.EQUAL);
            cr = cr.and(new Criteria(new Column("Ptrx_TemplateTableList", "TEMPLATENAME"), templateName, QueryConstants.EQUAL));
            DataAccess.delete(cr);
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }

    public List<String> getTemplateTableInstances(String templateName) throws MetaDataException {
        ArrayList<String> auditTables = new ArrayList<String>();
        try {
            Criteria cr = new Criteria(new Column("Ptrx_TemplateTableList", "TEMPLATENAME"), templateName, QueryConstants.EQUAL);
            DataObject tempDo = DataAccess.get("Ptrx_TemplateTableList", cr);
            // Guards against a result that holds no rows for the table, in which case the empty
            // list is returned.
            if (tempDo.containsTable("Ptrx_TemplateTableList")) {
                Row tempRow = null;
                String instanceId = null;
                String tableName = null;
                Iterator itr = tempDo.getRows("Ptrx_TemplateTableList");
                while (itr.hasNext()) {
                    tempRow = (Row) itr.next();
                    // INSTANCEID is stored as a Long
                    instanceId = String.valueOf(tempRow.get("INSTANCEID"));
                    // Example: an INSTANCEID of 42 for "Ptrx_OrgUserAudit" gives
                    // "Ptrx_OrgUserAudit_42", the form getTemplateName parses back.
                    tableName=templateName.concat("_").concat(instanceId);
                    auditTables.add(tableName);
                }
            }
        } catch (Exception e) {
            // Errors are logged only at FINEST, and the caller gets whatever names were collected
            // before the failure. The template name is not validated here, so an unknown name
            // simply yields an empty list.
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return auditTables;
    }
}
