/*
 * Builds SQL text templates by writing the program's query objects out as SQL and rewriting known
 * values in that text into ${...} placeholders. Each public getter gives a query object the mark
 * values. template renders the query through RelationalAPI and restores the case of quoted column
 * aliases. It then swaps each regex-matched mark condition for its placeholder, in map order, and
 * last replaces the user, access-type and group marks as plain text. Nothing is cached: every call
 * renders the SQL again, and the password query depends on the edition.
 */
package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.oldquery.SPMPConstantsQuery;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * The SQL, as text with placeholders, of the password and resource lists (PasswordHandler) and of
 * the resources tab (ResourceTabHandler). Each is the program's own query object of
 * oldquery/SPMPConstantsQuery written out with marker values where the callers fill in:
 * ${USER:USER_ID} (the user), ${ACCESSTYPE} (the access a row carries), ${ACCOUNT:ACCOUNT_ID} and
 * ${RESOURCE:RESOURCE_ID} (the accounts and resources shared with that access, as SQL conditions),
 * ${AMP_CONNECTION_DETAILS:CONNECTION_TYPE_ID} (the connection types a user may see),
 * ${CRITERIA} (the conditions of the criteria groups shared with the user) and ${GROUP:GROUP_ID}
 * (a resource group). The super admin queries end before their WHERE, the others inside it, as
 * their callers append to them.
 */
public class SPMPConstants {

    /**
     * The numeric marks all have the same length and differ only in their final digits, so none
     * occurs inside another, and replacing one in the text never alters another.
     */
    private static final long USER_MARK = 987654321000101L;
    private static final long ACCOUNT_MARK = 987654321000102L;
    private static final long RESOURCE_MARK = 987654321000103L;
    private static final long CONNECTION_TYPE_MARK = 987654321000104L;
    private static final long CRITERIA_MARK = 987654321000105L;
    private static final long GROUP_MARK = 987654321000106L;
    private static final String ACCESS_TYPE_MARK = "ACCESSTYPE987654321000107"; //No I18N

    /** A condition "column = mark" as the persistence layer writes it. */
    private static String conditionOf(long mark) {
        // The pattern matches a parenthesised, quoted equality, so for example
        // ("Ptrx_Account"."ACCOUNTID" = 987654321000102) is found whatever table and column the
        // SQL writer put there.
        return "\\(\"\\w+\"\\.\"\\w+\" = " + mark + "\\)"; //No I18N
    }

    /**
     * Gives the query an equality on a mark, so its whole condition can later be found in the SQL
     * and replaced.
     */
    private static Criteria mark(String table, String column, long mark) {
        return new Criteria(Column.getColumn(table, column), mark, QueryConstants.EQUAL);
    }

    /** The query's SQL with the marker conditions and values turned into the placeholders. */
    private static String template(SelectQuery query, Map<String, String> conditions) {
        String sql;
        try {
            sql = RelationalAPI.getInstance().getSelectSQL(query);
        } catch (Exception e) {
            // The failure is rethrown unchecked, so the public getters declare no exception and a
            // caller sees it at first use.
            throw new IllegalStateException("The SQL of a view could not be written", e); //No I18N
        }
        // Alias case is restored before the placeholders are put in; the alias rewrite only
        // touches " AS " clauses.
        sql = aliasesAsWritten(query, sql);
        for (Map.Entry<String, String> condition : conditions.entrySet()) {
            // Keys are regexes. quoteReplacement is needed because a "$" in
            // "${ACCOUNT:ACCOUNT_ID}" would otherwise be read as a group reference and make
            // replaceAll throw.
            sql = sql.replaceAll(condition.getKey(), Matcher.quoteReplacement(condition.getValue()));
        }
        // The user, access and group marks are replaced as bare values, not whole conditions,
        // because the callers fill in a single value at each of those spots.
        return sql.replace(String.valueOf(USER_MARK), "${USER:USER_ID}").replace(ACCESS_TYPE_MARK, "${ACCESSTYPE}") //No I18N
                .replace(String.valueOf(GROUP_MARK), "${GROUP:GROUP_ID}"); //No I18N
    }

    /**
     * The callers select the columns by their aliases quoted as written ("PTRX_RID"); the SQL has them
     * in lower case. The aliases named unquoted stay so, as the callers read them unquoted.
     */
    static String aliasesAsWritten(SelectQuery query, String sql, String... unquoted) {
        for (Column column : query.getSelectColumns()) {
            // With no unquoted names given, as from template, every aliased column is rewritten; a
            // null alias is skipped.
            if (column.getColumnAlias() != null && !Arrays.asList(unquoted).contains(column.getColumnAlias())) {
                // For the alias "PTRX_RID", " AS \"ptrx_rid\"" becomes " AS \"PTRX_RID\"".
                // Locale.ROOT keeps the lower-casing independent of the default locale.
                sql = sql.replace(" AS \"" + column.getColumnAlias().toLowerCase(Locale.ROOT) + "\"", " AS \"" + column.getColumnAlias() + "\""); //No I18N
            }
        }
        return sql;
    }

    /** The placeholders of the shared accounts and resources (and connection types). */
    private static Map<String, String> shareConditions() {
        Map<String, String> conditions = new LinkedHashMap<>();
        // The map keeps insertion order, so the patterns always run account, resource, then
        // connection type. A pattern whose mark is absent from the SQL changes nothing.
        conditions.put(conditionOf(ACCOUNT_MARK), "(${ACCOUNT:ACCOUNT_ID})"); //No I18N
        conditions.put(conditionOf(RESOURCE_MARK), "(${RESOURCE:RESOURCE_ID})"); //No I18N
        conditions.put(conditionOf(CONNECTION_TYPE_MARK), "(${AMP_CONNECTION_DETAILS:CONNECTION_TYPE_ID})"); //No I18N
        return conditions;
    }

    /**
     * ${CRITERIA} for the criteria groups joined to the user's own rows with OR: the callers put
     * " OR (...)" there, or nothing.
     */
    private static Map<String, String> orCriteriaCondition() {
        Map<String, String> conditions = new LinkedHashMap<>();
        // The preceding OR and its whitespace are consumed too: "A OR (cond)" becomes "A
        // ${CRITERIA}", so an empty fill leaves no dangling OR.
        conditions.put("\\s+OR\\s+" + conditionOf(CRITERIA_MARK), " ${CRITERIA}"); //No I18N
        return conditions;
    }

    /** Every resource with its accounts, for a super admin (no WHERE yet). */
    public static String getSuperAdminResourceQuery() {
        // Only the user mark is put into these queries, so no condition map is needed.
        return template(SPMPConstantsQuery.getPgsqlSuperAdminResourceQuery(USER_MARK, false, false, null), new LinkedHashMap<>());
    }

    /** Every account, for a super admin (no WHERE yet). */
    public static String getSuperAdminQuery() {
        return template(SPMPConstantsQuery.getPgsqlSuperAdminQuery(USER_MARK, false, false, null), new LinkedHashMap<>());
    }

    /** The resources of the shared accounts and resources, with the access ${ACCESSTYPE}. */
    public static String getResourceQuery() {
        // No connection-type mark is passed here, so that entry of shareConditions finds no match.
        return template(SPMPConstantsQuery.getPgsqlResourceQuery(USER_MARK, ACCESS_TYPE_MARK, mark("Ptrx_Resource", "RESOURCEID", RESOURCE_MARK), //No I18N
                mark("Ptrx_Account", "ACCOUNTID", ACCOUNT_MARK), false, false, null), shareConditions()); //No I18N
    }

    /**
     * The shared accounts and the accounts of the shared resources, with the access ${ACCESSTYPE};
     * where only connections are managed, limited to the connection types the user may see.
     */
    public static String getPasswordQuery() {
        Criteria resources = mark("Ptrx_Resource", "RESOURCEID", RESOURCE_MARK); //No I18N
        Criteria accounts = mark("Ptrx_Account", "ACCOUNTID", ACCOUNT_MARK); //No I18N
        // isRAMOnly chooses the query that also carries the connection-type condition. The other
        // query gets no such mark, and its SQL has no connection placeholder.
        SelectQuery query = FeatureEditionMapper.isRAMOnly()
                ? SPMPConstantsQuery.getAmpPgsqlPasswordQuery(USER_MARK, ACCESS_TYPE_MARK, resources, accounts,
                        mark("AMP_CONNECTION_DETAILS", "CONNECTION_TYPE_ID", CONNECTION_TYPE_MARK), false, false, null) //No I18N
                : SPMPConstantsQuery.getPgsqlPasswordQuery(USER_MARK, ACCESS_TYPE_MARK, resources, accounts, false, false, null);
        return template(query, shareConditions());
    }

    /** The resources the user owns. */
    public static String getResourceTabQuery() {
        return template(SPMPConstantsQuery.getPgsqlResourceTabQuery(USER_MARK), new LinkedHashMap<>());
    }

    /** Every disabled resource, for a super admin. */
    public static String getSuperResTabDisabledQuery() {
        return template(SPMPConstantsQuery.getPgsqlResTabSuperDisabledQuery(USER_MARK), new LinkedHashMap<>());
    }

    /** The disabled resources the user owns or that are shared with the user, and ${CRITERIA}. */
    public static String getResTabDisabledQuery() {
        // The criteria mark sits on the resource id and is joined with " OR ", which
        // orCriteriaCondition removes together with the condition.
        return template(SPMPConstantsQuery.getPgsqlResTabDisabledQuery(USER_MARK, mark("Ptrx_Resource", "RESOURCEID", CRITERIA_MARK), " OR "), //No I18N
                orCriteriaCondition());
    }

    /** The resources the user owns or that are shared with the user, and ${CRITERIA}. */
    public static String getResQueryWithOutCriGrp() {
        return template(SPMPConstantsQuery.getPgsqlResQueryWithOutCriGrp(USER_MARK, mark("Ptrx_Resource", "RESOURCEID", CRITERIA_MARK), " OR "), //No I18N
                orCriteriaCondition());
    }

    /** The resources that meet the criteria of a criteria group, ${CRITERIA}. */
    public static String getCriteriaGroupQuery() {
        Map<String, String> conditions = new LinkedHashMap<>();
        conditions.put(conditionOf(CRITERIA_MARK), "(${CRITERIA})"); //No I18N
        // The criteria group query stands alone, so the condition becomes "(${CRITERIA})" without
        // consuming any OR.
        return template(SPMPConstantsQuery.getPgsqlCriteriaGroupQuery(USER_MARK, mark("Ptrx_Resource", "RESOURCEID", CRITERIA_MARK)), conditions); //No I18N
    }

    /** The resources of the resource group ${GROUP:GROUP_ID}. */
    public static String getResourceGroupQuery1() {
        // The group mark is a bare value, turned into ${GROUP:GROUP_ID} by the plain replace at
        // the end of template.
        return template(SPMPConstantsQuery.getPgsqlResourceGroupQuery1(USER_MARK, GROUP_MARK), new LinkedHashMap<>());
    }
}
