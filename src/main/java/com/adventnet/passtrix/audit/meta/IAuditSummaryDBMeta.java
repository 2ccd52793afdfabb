/*
 * Describes one kind of audit summary: which table to read, which columns and joins to select, how
 * to filter by one audit id, and how to label and render each column. Implementations supply the
 * table-specific names. The defaults and static helpers build the shared pieces: a criteria on the
 * base table's AUDITID, the language and server-info joins with their columns, and the
 * recorded-session joins with their columns.
 */
package com.adventnet.passtrix.audit.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IAuditSummaryDBMeta {

    String getBaseTableName();

    List<Column> getSummaryColumns();

    /**
     * By default only the base table takes part; implementations that join other tables override
     * this to list them as well.
     */
    default List<String> getJoinTableNames() {
        return Collections.singletonList(getBaseTableName());
    }

    List<Join> getJoins();

    /**
     * The column is resolved from getBaseTableName when called, so implementations with a
     * per-organisation table filter on that table's AUDITID.
     */
    default Criteria getCriteria(Long auditId) {
        String tableName = this.getBaseTableName();
        return new Criteria(Column.getColumn(tableName, "AUDITID"), auditId, 0);
    }

    Map<String, String> getColNameVsI18NameMap();

    String getViewName();

    String getPurgePrefix();

    Class<?> getBaseClass();

    String getSummaryTitleI18N();

    default List<String> getRenderOrder() {
        return new ArrayList<>();
    }

    /**
     * Converts the row map into an instance of getBaseClass and back into a String map, so the
     * result's keys and values follow how that class maps its properties rather than the input
     * keys; a new ObjectMapper is made on every call.
     */
    default Map<String, String> getRenderedMap(LinkedHashMap<String, String> map) {
        ObjectMapper mapper = new ObjectMapper();
        Object object = mapper.convertValue(map, this.getBaseClass());
        return mapper.convertValue(object, new TypeReference<Map<String, String>>() {
        });
    }

    /**
     * Adds the five language-mapping and server-info columns to the given list in place and
     * returns that same list, so the list passed in must accept add.
     */
    static List<Column> addLangAndServerInfoCols(List<Column> columns) {
        columns.add(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"));
        columns.add(new Column("Ptrx_LanguageMapping", "LANGUAGEID"));
        columns.add(new Column("Ptrx_LanguageMapping", "BASELANGUAGE"));
        columns.add(new Column("Ptrx_ServerInfo", "SERVER_DNS"));
        columns.add(new Column("Ptrx_ServerInfo", "SERVERID"));
        return columns;
    }

    /**
     * The language-mapping join starts from Ptrx_AuditConfiguration, so it depends on the first
     * join linking the audit table's OPERATIONTYPE to CONF_ID; the server join links SERVER_ID
     * directly from the audit table.
     */
    static List<Join> getJoinsForResAndUserAudit(String tableName) {
        Join confAuditJoin = new Join(tableName, "Ptrx_AuditConfiguration", new String[]{"OPERATIONTYPE"}, new String[]{"CONF_ID"}, 2);
        Join langMappingJoin = new Join("Ptrx_AuditConfiguration", "Ptrx_LanguageMapping", new String[]{"OPERATION_TYPE"}, new String[]{"BASELANGUAGE"}, 2);
        Join serverInfoJoin = new Join(tableName, "Ptrx_ServerInfo", new String[]{"SERVER_ID"}, new String[]{"SERVERID"}, 1);

        return Arrays.asList(confAuditJoin, langMappingJoin, serverInfoJoin);
    }

    static List<Join> getJoinsForRecordedServerSessionsAudit(String tableName, String baseRecordedSessionTableName) {
        Join recordedSessionsJoin = new Join(tableName, baseRecordedSessionTableName, new String[]{"AUDITID"}, new String[]{"AUDITID"}, 2);
        Join sshMessageJoin = new Join(tableName, "Ptrx_SshMessage", new String[]{"AUDITID"}, new String[]{"AUDITID"}, 1);

        return Arrays.asList(recordedSessionsJoin, sshMessageJoin);
    }

    static List<Column> addRecordedSesSSHMessageCols(List<Column> columns, String baseRecordedSessionTable) {
        columns.add(new Column(baseRecordedSessionTable, "AUDITID"));
        columns.add(new Column(baseRecordedSessionTable, "LENGTH"));
        columns.add(new Column(baseRecordedSessionTable, "TYPE"));
        columns.add(new Column(baseRecordedSessionTable, "FILENAME"));
        columns.add(new Column(baseRecordedSessionTable, "NUMERICID"));
        columns.add(new Column(baseRecordedSessionTable, "SESSIONID"));
        columns.add(new Column(baseRecordedSessionTable, "DNSNAME"));
        columns.add(new Column("Ptrx_SshMessage", "MSGID"));
        return columns;
    }
}
