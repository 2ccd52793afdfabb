/*
 * Builds, without running it, a query listing the users recorded in the audit table for one
 * operation type, each with a role name in a given language. A login is followed through its
 * account, authorized role and role to the language mapping, keeping rows for languageId. That
 * query becomes the derived table PTRX_PASSAUDREPORT, joined to audit rows filtered by operation
 * type through matching user names. On any exception null is returned after logging.
 */
package com.adventnet.passtrix.entity.ldap;

import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UsersImportedFromLDAPQuery {
    private static final Logger LOGGER = Logger.getLogger(UsersImportedFromLDAPQuery.class.getName());

    /**
     * operationTypeLDAP is normalised first: each "+" becomes a space, so "a+b" becomes "a b", and
     * the result then passes through both escaping helpers in that order.
     */
    public static SelectQuery getXlsUserImportedFromLDAPViewSQLQuery(String operationTypeLDAP, String languageId) {
        String auditTabelName = MSPUtil.getAuditTableName();
        String name = "Ptrx_UserAudit";
        // The null check guards only the replace; the escaping helpers still receive a null value.
        if (operationTypeLDAP != null) {
            operationTypeLDAP = operationTypeLDAP.replace("+", " ");
        }
        operationTypeLDAP = ClientUtil.escapeSpecialCharacters(operationTypeLDAP);
        operationTypeLDAP = TemplateAPI.getEscapedSearchString(operationTypeLDAP);
        try {

            String derivedTable = "PTRX_PASSAUDREPORT";
            SelectQuery subQuery = new SelectQueryImpl(new Table(auditTabelName));
            // Audit rows hold the operation as an id in OPERATIONTYPE; joining
            // Ptrx_AuditConfiguration on CONF_ID lets the filter below compare the configured
            // OPERATION_TYPE instead.
            subQuery.addJoin(new Join(new Table(auditTabelName), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTabelName, "OPERATIONTYPE"), 0), 2));
            subQuery.addSelectColumn(Column.getColumn(auditTabelName, "USERNAME", "USERNAME"));
            subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationTypeLDAP, 0));
            SelectQuery query = new SelectQueryImpl(new Table("AaaLogin"));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            // The role NAME is matched against BASELANGUAGE, so TRANSLATEDLANGUAGE gives that role
            // name in the language picked by languageId.
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
            query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "NAME"));
            query.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));
            // Uses the derived table's USERNAME alias, set from AaaLogin.NAME above, so that alias
            // and this column must stay in step.
            Criteria criteria = new Criteria(Column.getColumn(derivedTable, "USERNAME"), Column.getColumn(auditTabelName, "USERNAME"), 0);
            DerivedTable derivedTableName = new DerivedTable(derivedTable, query);
            Join join = new Join(new Table(auditTabelName), derivedTableName, criteria, 2);
            subQuery.addJoin(join);
            // NAME is the alias given to the translated role name inside the derived table.
            subQuery.addSelectColumn(Column.getColumn(derivedTable, "NAME", "NAME"));
            return subQuery;
        } catch (final Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getXlsUserImportedFromLDAPViewSQLQuery(): ", ex.getMessage());
        }
        return null;
    }
}
