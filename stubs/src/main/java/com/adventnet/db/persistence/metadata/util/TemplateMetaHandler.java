// Stand-in for the maker's persistence framework: what a module does when the structure of its
// template tables changes (applied to each instance table).
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.AlterTableQuery;

import java.util.List;

public interface TemplateMetaHandler {

    String getTemplateName(String templateInstanceName);

    boolean isTemplate(String tableName);

    void addTemplate(String moduleName, TableDefinition templateDefinition) throws MetaDataException;

    void alterTemplate(AlterTableQuery templateQuery) throws MetaDataException;

    void removeTemplate(String templateTableName) throws MetaDataException;

    void addTemplateInstance(String templateName, String instanceId) throws MetaDataException;

    boolean removeTemplateInstance(String templateName, String instanceId) throws MetaDataException;

    List<String> getTemplateInstancesForBackUp(String templateName);
}
