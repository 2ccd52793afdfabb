// Stand-in for the maker's persistence framework: names and structure changes of template tables (a
// template table has one copy, an instance, per organization).
package com.adventnet.persistence.template;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;

public class TemplateUtil {

    private TemplateUtil() {
    }

    /** An instance's table is named after the template and the instance id: Template_Id. */
    public static String getTableName(String templateTableName, String instanceId) {
        return templateTableName + "_" + instanceId;
    }

    /** The same change, made to the instance's table. */
    public static AlterTableQuery createAlterQueryForTemplateInst(AlterTableQuery templateQuery, String instanceId) {
        AlterTableQuery query = new AlterTableQueryImpl(getTableName(templateQuery.getTableName(), instanceId));
        for (ColumnDefinition cd : templateQuery.getAddedColumns()) {
            ColumnDefinition copy = (ColumnDefinition) cd.clone();
            copy.setTableName(query.getTableName());
            query.addColumn(copy);
        }
        return query;
    }
}
