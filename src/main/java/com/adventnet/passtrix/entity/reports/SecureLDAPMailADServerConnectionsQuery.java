/*
 * Builds a query listing configured LDAP adapters, mail server settings and Active Directory
 * entries. Each of three branch queries emits the same four columns: server address, connection
 * mode, a literal server-kind label, and an id under the alias LDAP_ID. The branches are unioned,
 * and the union is wrapped in a derived table that the outer query reads. Any exception is logged
 * and produces a null return.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SecureLDAPMailADServerConnectionsQuery {

	private static final Logger LOGGER = Logger.getLogger(SecureLDAPMailADServerConnectionsQuery.class.getName());


    /**
     * Takes no input and returns every row the three branches select, with no grouping or ordering
     * applied. It returns null if building fails.
     */
    public static SelectQuery getPasswordChangedForDaysSQLQuery() {
    SelectQuery selectQuery = null;

    try {

	// Union of LDAP, mail server and Active Directory connection details
	SelectQuery SubQuery1 = new SelectQueryImpl(new Table("AaaLDAPAdapter", "AaaLDAPAdapter"));
	// Every branch uses these aliases in this column order, because the union matches columns by
	// position and the outer query addresses them by these names.
	SubQuery1.addSelectColumn(Column.getColumn("AaaLDAPAdapter", "PROVIDER_URL", "SERVERNAME"));
	SubQuery1.addSelectColumn(Column.getColumn("AaaLDAPAdapter", "SECURITY_AUTHENTICATION", "CONNECTIONMODE"));
	// DUMMY_COL selects the fixed label 'LDAP' under alias SERVER so that each row records its
	// source. Each branch's label column gets type 1.
	Column DUMMY_COLVal = Column.createFunction("DUMMY_COL", new Object[]{"LDAP"});
	DUMMY_COLVal.setType(1);
	DUMMY_COLVal.setColumnAlias("SERVER");
	SubQuery1.addSelectColumn(DUMMY_COLVal);
	// Each branch's id column is aliased LDAP_ID and given type 4, whatever its source column, so
	// the three branches agree on that position.
	Column DUMMY_COLVal4 = Column.getColumn("AaaLDAPAdapter", "LDAP_ID", "LDAP_ID");
	DUMMY_COLVal4.setType(4);
	SubQuery1.addSelectColumn(DUMMY_COLVal4);

	SelectQuery SubQuery2 = new SelectQueryImpl(new Table("Ptrx_MailSettings", "Ptrx_MailSettings"));
	SubQuery2.addSelectColumn(Column.getColumn("Ptrx_MailSettings", "MAILSERVER", "SERVERNAME"));
	SubQuery2.addSelectColumn(Column.getColumn("Ptrx_MailSettings", "SSL", "CONNECTIONMODE"));
	Column DUMMY_COLVal1 = Column.createFunction("DUMMY_COL", new Object[]{"MAIL"});
	DUMMY_COLVal1.setType(1);
	DUMMY_COLVal1.setColumnAlias("SERVER");
	SubQuery2.addSelectColumn(DUMMY_COLVal1);
	Column DUMMY_COLVal2 = Column.getColumn("Ptrx_MailSettings", "MAILID", "LDAP_ID");
	DUMMY_COLVal2.setType(4);
	SubQuery2.addSelectColumn(DUMMY_COLVal2);
	// Only mail settings rows that pass the comparison of MAILSERVER against the literal
	// 'NOTAPPLICABLE' are included. The LDAP and Active Directory branches have no filter.
	SubQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_MailSettings", "MAILSERVER"), "NOTAPPLICABLE", 1));


	SelectQuery SubQuery3 = new SelectQueryImpl(new Table("ActiveDirectoryInfo", "ActiveDirectoryInfo"));
	// The server name comes from ActiveDirectoryInfo and the authentication mode from
	// Ptrx_ActiveDirectoryInfo, matched on AD_ID.
	SubQuery3.addJoin(new Join(new Table("ActiveDirectoryInfo", "ActiveDirectoryInfo"), new Table("Ptrx_ActiveDirectoryInfo", "Ptrx_ActiveDirectoryInfo"), new Criteria(Column.getColumn("ActiveDirectoryInfo", "AD_ID"), Column.getColumn("Ptrx_ActiveDirectoryInfo", "AD_ID"), 0), 2));
	SubQuery3.addSelectColumn(Column.getColumn("ActiveDirectoryInfo", "SERVERNAME", "SERVERNAME"));
	SubQuery3.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryInfo", "AUTHENTICATION", "CONNECTIONMODE"));
	Column DUMMY_COLVal3 = Column.createFunction("DUMMY_COL", new Object[]{"Active Directory"});
	DUMMY_COLVal3.setType(1);
	DUMMY_COLVal3.setColumnAlias("SERVER");
	SubQuery3.addSelectColumn(DUMMY_COLVal3);
	Column DUMMY_COLVal5 = Column.getColumn("ActiveDirectoryInfo", "AD_ID", "LDAP_ID");
	DUMMY_COLVal5.setType(4);
	SubQuery3.addSelectColumn(DUMMY_COLVal5);


	// The branches are combined in the order LDAP, mail, Active Directory. The union result of the
	// first two branches is kept and extended with the third.
	UnionQuery unionQuery = new UnionQueryImpl(SubQuery1, SubQuery2, false);
	unionQuery = unionQuery.union(SubQuery3, false);

	// The derived table reuses the name AaaLDAPAdapter as its alias. It is the only table in the
	// outer FROM, so the outer column references resolve to the union result rather than to the
	// real table.
	String PtrxTabel = "AaaLDAPAdapter";
	selectQuery = new SelectQueryImpl(new DerivedTable(PtrxTabel, unionQuery));
	selectQuery.addSelectColumn(Column.getColumn(PtrxTabel, "SERVERNAME", "SERVERNAME"));
	selectQuery.addSelectColumn(Column.getColumn(PtrxTabel, "CONNECTIONMODE", "CONNECTIONMODE"));
	selectQuery.addSelectColumn(Column.getColumn(PtrxTabel, "SERVER", "SERVER"));
	selectQuery.addSelectColumn(Column.getColumn(PtrxTabel, "LDAP_ID", "LDAP_ID"));

    } catch (Exception ex) {
        // A failure in any branch returns null, so callers must check for null before executing
        // the query.
        LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordChangedForDaysSQLQuery(): ",ex.getMessage());
	return null;
    }
    return selectQuery;

}

}
