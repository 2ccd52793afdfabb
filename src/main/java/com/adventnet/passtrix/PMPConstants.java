/*
 * Builds SQL text templates for the resource and password list views. Each getter asks a query
 * builder for its query with marker numbers in place of the user, group, resource-group, resource
 * and criteria values, writes it out through RelationalAPI and swaps each marker for its ${...}
 * placeholder. Resource list templates are then wrapped as an aliased derived table so several can
 * be joined with UNION ALL, while password list templates go through SPMPConstants. Two helpers
 * render GROUP BY clauses from the builders' clauses, and a few process-wide values such as the
 * running discovery thread live here too.
 */
package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import com.adventnet.passtrix.oldquery.SPMPConstantsQuery;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

/**
 * Constants of the program, and the SQL of the resource and password views.
 */
public class PMPConstants {

    /** The largest id the program hands out; ids of other servers start at half of it. */
    public static final long PMP_MAX_VALUE = Long.MAX_VALUE;

    /**
     * The .NET version of the Windows helpers; "" where there are none (any system but Windows).
     */
    public static String dotNetVersion = ClientUtil.isWindows ? PasstrixliteUtil.getSystemProperty("dotnet.version", "") : ""; //No I18N

    /** The running discovery thread, if any. */
    public static Thread discoveryService = null;

    /**
     * Whom a password access check (utils/PasswordUtils) is for: the user (null for the signed-in
     * one) and whether only shares that allow changing the password count.
     */
    private Long userId = null;
    private boolean resetStatus = false;

    public Long getUserId() {
        return userId;
    }

    public boolean getResetStatus() {
        return resetStatus;
    }

    // ------------------------------------------------------------------ the SQL of the views

    /*
     * The views take their SQL as text with placeholders that the callers fill in: ${USER:USER_ID}
     * (the signed-in user), ${GROUP_ID} (the criteria groups shared with the user),
     * ${GROUP:GROUP_ID} (resource groups), ${CRITERIA1} (the criteria of those groups, as SQL),
     * ${RESOURCEID} and ${KEY}. The text is that of the program's own query objects
     * (oldquery/PMPConstantsQuery), written out by the persistence layer with marker values in the
     * places of the placeholders.
     */
    private static final long USER_MARK = 987654321000001L;
    /**
     * The markers are equal in length and each is distinct, so one never matches inside another
     * and each plain replace in template maps exactly one placeholder; a literal in a query equal
     * to a marker would be replaced too.
     */
    private static final long GROUP_MARK = 987654321000002L;
    private static final long RESOURCE_GROUP_MARK = 987654321000003L;
    private static final long RESOURCE_MARK = 987654321000004L;
    private static final long CRITERIA_MARK = 987654321000005L;

    /**
     * One-element arrays, so the group lists the builders take hold only the marker that template
     * turns into its placeholder.
     */
    private static final Long[] GROUPS = {GROUP_MARK};
    private static final Long[] RESOURCE_GROUPS = {RESOURCE_GROUP_MARK};

    /** The marker criteria that stands for ${CRITERIA1}. */
    private static Criteria criteriaMark() {
        // A comparison on Ptrx_Resource.RESOURCEID against CRITERIA_MARK; template replaces the
        // whole comparison, not just the number, by (${CRITERIA1}).
        return new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), CRITERIA_MARK, QueryConstants.EQUAL); //No I18N
    }

    /** The query's SQL with the markers turned into the placeholders. */
    private static String template(SelectQuery query) {
        try {
            // Writes the SQL for the database the RelationalAPI instance is set up for; the
            // queries here come from the Pgsql builders.
            String sql = RelationalAPI.getInstance().getSelectSQL(query);
            // Example: "t"."resourceid" = CRITERIA_MARK becomes (${CRITERIA1}). \S+ takes the
            // non-space run before the equals sign, and \\$ keeps the dollar literal, as a bare $
            // in a replaceAll replacement refers to a group.
            sql = sql.replaceAll("\\S+\\s*=\\s*" + CRITERIA_MARK, "(\\${CRITERIA1})"); //No I18N
            return sql.replace(String.valueOf(USER_MARK), "${USER:USER_ID}").replace(String.valueOf(GROUP_MARK), "${GROUP_ID}") //No I18N
                    .replace(String.valueOf(RESOURCE_GROUP_MARK), "${GROUP:GROUP_ID}").replace(String.valueOf(RESOURCE_MARK), "${RESOURCEID}"); //No I18N
        } catch (Exception e) {
            // Any failure becomes an unchecked exception with its cause attached, so the public
            // getters declare none.
            throw new IllegalStateException("The SQL of a view could not be written", e); //No I18N
        }
    }

    /**
     * The resource list templates, each a derived table of the list's columns (RESOURCEID, USERID,
     * ...): SQLResourceTabViewHandler joins them with UNION ALL, and ResourceTabViewController
     * appends " WHERE ... AND USERID=..." to that, which the last of them takes.
     */
    private static String derived(String sql) {
        // Wraps the inner SQL unchanged; the outer SELECT * keeps the inner column names for the
        // WHERE that is appended later.
        return "SELECT * FROM (" + sql + ") AS ptrx_resources"; //No I18N
    }

    /** The resources the user owns. */
    public static String getResourceQuery1() {
        // Each getter builds and writes its query again on every call; nothing is cached.
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery1(USER_MARK)));
    }

    public static String getResourceQuery2() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery2(USER_MARK)));
    }

    public static String getResourceQuery3() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery3(USER_MARK)));
    }

    public static String getResourceQuery4() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery4(USER_MARK)));
    }

    public static String getResourceQuery5() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery5(USER_MARK)));
    }

    /** The resources of the criteria groups shared with the user, as owned (6) or through the other shares (7 to 10). */
    public static String getResourceQuery6() {
        // 6 to 10 also take the group and criteria markers, so their templates hold ${GROUP_ID}
        // and (${CRITERIA1}).
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery6(USER_MARK, GROUPS, criteriaMark())));
    }

    public static String getResourceQuery006() {
        // Also takes the resource group marker, so its template adds ${GROUP:GROUP_ID}.
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery006(USER_MARK, GROUPS, RESOURCE_GROUPS, criteriaMark())));
    }

    public static String getResourceQuery7() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery7(USER_MARK, GROUPS, criteriaMark())));
    }

    public static String getResourceQuery8() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery8(USER_MARK, GROUPS, criteriaMark())));
    }

    public static String getResourceQuery9() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery9(USER_MARK, GROUPS, criteriaMark())));
    }

    public static String getResourceQuery10() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery10(USER_MARK, GROUPS, criteriaMark())));
    }

    /** As 6 to 10, for the criteria groups shared with the user's groups. */
    public static String getResourceQuery11() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery11(USER_MARK, GROUPS, criteriaMark())));
    }

    public static String getResourceQuery0011() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery0011(USER_MARK, GROUPS, RESOURCE_GROUPS, criteriaMark())));
    }

    public static String getResourceQuery12() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery12(USER_MARK, GROUPS, criteriaMark())));
    }

    public static String getResourceQuery13() {
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery13(USER_MARK, GROUPS, criteriaMark())));
    }

    /** 9 and 10 with the group shares to user groups in place of those to users, as 12 and 13 stand to 7 and 8. */
    public static String getResourceQuery14() {
        // Builds the query of 9 and swaps the table as text after templating; this matches only
        // the quoted lower-case name as the SQL writer emits it, and every occurrence is swapped.
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery9(USER_MARK, GROUPS, criteriaMark())).replace("\"ptrx_resgrpuser\"", "\"ptrx_resgrpusergroup\"")); //No I18N
    }

    public static String getResourceQuery15() {
        // The same swap on the query of 10.
        return derived(template(PMPConstantsQuery.getPgsqlResourceQuery10(USER_MARK, GROUPS, criteriaMark())).replace("\"ptrx_resgrpuser\"", "\"ptrx_resgrpusergroup\"")); //No I18N
    }

    /** The resources of the resource groups ${GROUP:GROUP_ID} shared with the user. */
    public static String getResourceGroupQuery2() {
        // No criteria marker, so only ${USER:USER_ID} and ${GROUP:GROUP_ID} appear.
        return derived(template(PMPConstantsQuery.getPgsqlResourceGroupQuery2(USER_MARK, RESOURCE_GROUPS)));
    }

    /** Every resource, for a super admin. */
    public static String getSuperResourceQuery1() {
        return derived(template(PMPConstantsQuery.getPgsqlSuperResourceQuery1(USER_MARK)));
    }

    /** Every resource, for a super admin's resources tab. */
    public static String getSuperResourceQuery() {
        // Not wrapped by derived, unlike the other resource templates, so it is the super admin
        // query's plain SELECT.
        return template(SPMPConstantsQuery.getPgsqlSuperResourceQuery(USER_MARK));
    }

    /**
     * A password list's SQL with its columns' aliases as written, which AutoLogonPasswordViewController
     * reads quoted; but USERID, which it groups by unquoted.
     */
    private static String passwords(SelectQuery query) {
        return SPMPConstants.aliasesAsWritten(query, template(query), "USERID"); //No I18N
    }

    /** The user's favourite passwords. */
    public static String getFavouritePasswords() {
        return passwords(PMPConstantsQuery.getPgsqlFavAutoLogons(USER_MARK));
    }

    /** The passwords the user used last. */
    public static String getRecentPasswords() {
        return passwords(PMPConstantsQuery.getPgsqlRecentPasswords(USER_MARK));
    }

    /** The user's favourite passwords of the resource ${RESOURCEID} that sign in by themselves. */
    public static String getFavAutoLogonPasswords() {
        // Also takes the resource marker, so its template holds ${RESOURCEID} beside
        // ${USER:USER_ID}.
        return passwords(PMPConstantsQuery.getPgsqlFavouriteAutoLogonPasswords(USER_MARK, RESOURCE_MARK));
    }

    public static String getRecentAutoLogonPasswords() {
        return passwords(PMPConstantsQuery.getPgsqlRecentAutoLogons(USER_MARK, RESOURCE_MARK));
    }

    private static String groupBy(GroupByClause clause) {
        StringBuilder sql = new StringBuilder(" GROUP BY "); //No I18N
        for (GroupByColumn column : clause.getGroupByColumns()) {
            // " GROUP BY " is 10 characters, so a comma goes before every column but the first.
            // Example: columns RESOURCEID and USERID give " GROUP BY RESOURCEID,USERID", bare
            // column names without table names or aliases.
            sql.append(sql.length() > 10 ? "," : "").append(column.getColumn().getColumnName()); //No I18N
        }
        return sql.toString();
    }

    /** The GROUP BY of a password list (with the user and access time columns when withUser). */
    public static String getGroupByString(boolean withUser) {
        // The leading space lets the result be appended straight after other SQL text.
        return groupBy(PMPConstantsQuery.getGroupBy(null, withUser));
    }

    /** The GROUP BY of the sign-in-by-itself password lists. */
    public static String getAutoLogonGroupBy() {
        return groupBy(PMPConstantsQuery.getPgautoLogonGroupBy(null));
    }
}
