/*
 * Builds SelectQuery objects for each path by which a resource's accounts can reach a user:
 * ownership, direct shares, user-group shares, resource-group shares and their combinations, plus
 * recent and favourite lists. Each builder starts from a base table and adds joins whose
 * conditions name tables joined earlier, so the addJoin order is part of each query. It then
 * appends select columns and a criteria of access checks, ANDed with any Criteria the caller
 * supplies. Most resource builders share one 54-column layout led by a USERID column built from
 * the user id. The recent and favourite builders emit the PTRX_, C and A aliases that
 * getPwdGroupViewSelectCols, getGroupBy and getPgautoLogonGroupBy read back from a derived table.
 * No state is kept between calls, and every method creates fresh Table, Column, Join and Criteria
 * objects.
 */
package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import com.adventnet.ds.query.QueryConstants;


// Builds PostgreSQL resource queries that join resource, account, password and system tables
// and select user-specific resource details.

/*
 * Builds SELECT queries over resource, account, password, owner and group tables
 * for the PostgreSQL variant, selecting the columns and criteria used to list
 * resources for a user.
 */



/**
 * Builds SELECT queries that list resources together with their accounts,
 * systems and user-defined fields, filtered by user group and access criteria.
 */


// Builds the PostgreSQL select queries over resources, their accounts and passwords.

/*
 * Static factory methods that build select queries over the resource, account, password,
 * system, owner and group-membership tables for a given user and resource group(s).
 */



public class PMPConstantsQuery {

    /**
     * Returns 63 column references on a derived table, in a fixed order: eight identity, login and
     * password columns, then MIN of PTRX_ATYPE, then OS, time, host, department and location, then
     * C1 to C24, A1 to A24 and PTRX_NOTES. Every entry except the ninth is a plain reference, so
     * each must also be grouped, and getPwdGroupViewGroupByCols does that under the fixed alias
     * PTABLE. For the two to match, derivedTableName has to be PTABLE.
     */
    public static List<Column> getPwdGroupViewSelectCols(String derivedTableName){
        // A new list on each call, so a caller may append to or reorder the result without
        // affecting later calls.
        List<Column> selectCols = new ArrayList<>();
        
        // These alias names are the ones getPgsqlRecentPasswords, getPgsqlRecentAutoLogons and
        // both favourite builders assign, so any of those queries can serve as the derived table
        // read here. Renaming an alias in a builder needs the same change in this list and in the
        // group-by lists.
        Column col1 = Column.getColumn(derivedTableName, "PTRX_RID");
        selectCols.add(col1);
        
        Column col2 = Column.getColumn(derivedTableName, "PTRX_AID");
        selectCols.add(col2);
        
        Column col3 = Column.getColumn(derivedTableName, "PTRX_RNAME");
        selectCols.add(col3);
        
        Column col4 = Column.getColumn(derivedTableName, "PTRX_RURL");
        selectCols.add(col4);
        
        Column col5 = Column.getColumn(derivedTableName, "PTRX_DESC");
        selectCols.add(col5);
        
        // DOMAINNAME is read under its own column name; the builders keep that alias unchanged
        // instead of giving it a PTRX_ prefix.
        Column col6 = Column.getColumn(derivedTableName, "DOMAINNAME");
        selectCols.add(col6);
        
        Column col7 = Column.getColumn(derivedTableName, "PTRX_LNAME");
        selectCols.add(col7);
        
        // In the recent and favourite builders PTRX_PWD is a constant empty string. Every row from
        // them therefore has the same value here, and grouping on it never splits their rows.
        Column col8 = Column.getColumn(derivedTableName, "PTRX_PWD");
        selectCols.add(col8);
        
        // account type is aggregated with MIN, so it is left out of the group-by clause
        Column col9 = Column.getColumn(derivedTableName, "PTRX_ATYPE").minimum();
        // 1 is the value of java.sql.Types.CHAR, so the aggregate is declared as a character
        // column, whatever type the source rows gave PTRX_ATYPE.
        col9.setType(1);
        // The alias gives the MIN expression back the plain name PTRX_ATYPE, so readers of the
        // outer result find the same name as in the inner rows.
        col9.setColumnAlias("PTRX_ATYPE");
        selectCols.add(col9);
        
        // From here the order is PTRX_OSTYPE, PTRX_TIME, PTRX_DNSN, PTRX_DEPT, PTRX_LOTN, the same
        // order the recent and favourite builders emit them in.
        Column col10 = Column.getColumn(derivedTableName, "PTRX_OSTYPE");
        selectCols.add(col10);
        
        // PTRX_TIME comes from Ptrx_AccessedTime.TIMESTAMP in the builders. Because it is grouped,
        // two rows of the same account with different access times stay separate rows.
        Column col11 = Column.getColumn(derivedTableName, "PTRX_TIME");
        selectCols.add(col11);
        
        Column col12 = Column.getColumn(derivedTableName, "PTRX_DNSN");
        selectCols.add(col12);
        
        Column col13 = Column.getColumn(derivedTableName, "PTRX_DEPT");
        selectCols.add(col13);
        
        Column col14 = Column.getColumn(derivedTableName, "PTRX_LOTN");
        selectCols.add(col14);
        
        // C1 to C24 are the resource custom columns as the builders number them: CHAR1..9 become
        // C1..C9, LONG1..4 become C10..C13, DATE1..4 become C14..C17, SCHAR1..3 become C18..C20
        // and FILE1..4 become C21..C24. For example, COLUMN_LONG2 arrives as C11 (9 + 2).
        Column col15 = Column.getColumn(derivedTableName, "C1");
        selectCols.add(col15);
        
        Column col16 = Column.getColumn(derivedTableName, "C2");
        selectCols.add(col16);
        
        Column col17 = Column.getColumn(derivedTableName, "C3");
        selectCols.add(col17);
        
        Column col18 = Column.getColumn(derivedTableName, "C4");
        selectCols.add(col18);
        
        Column col19 = Column.getColumn(derivedTableName, "C5");
        selectCols.add(col19);
        
        Column col20= Column.getColumn(derivedTableName, "C6");
        selectCols.add(col20);
        
        Column col21 = Column.getColumn(derivedTableName, "C7");
        selectCols.add(col21);
        
        Column col22 = Column.getColumn(derivedTableName, "C8");
        selectCols.add(col22);
        
        Column col23 = Column.getColumn(derivedTableName, "C9");
        selectCols.add(col23);
        
        Column col24 = Column.getColumn(derivedTableName, "C10");
        selectCols.add(col24);
        
        Column col25 = Column.getColumn(derivedTableName, "C11");
        selectCols.add(col25);
        
        Column col26 = Column.getColumn(derivedTableName, "C12");
        selectCols.add(col26);
        
        Column col27 = Column.getColumn(derivedTableName, "C13");
        selectCols.add(col27);
        
        Column col28 = Column.getColumn(derivedTableName, "C14");
        selectCols.add(col28);
        
        Column col29 = Column.getColumn(derivedTableName, "C15");
        selectCols.add(col29);
        
        Column col30 = Column.getColumn(derivedTableName, "C16");
        selectCols.add(col30);
        
        Column col31 = Column.getColumn(derivedTableName, "C17");
        selectCols.add(col31);
        
        Column col32 = Column.getColumn(derivedTableName, "C18");
        selectCols.add(col32);
        
        Column col33 = Column.getColumn(derivedTableName, "C19");
        selectCols.add(col33);
        
        Column col34 = Column.getColumn(derivedTableName, "C20");
        selectCols.add(col34);
        
        Column col35 = Column.getColumn(derivedTableName, "C21");
        selectCols.add(col35);
        
        Column col36 = Column.getColumn(derivedTableName, "C22");
        selectCols.add(col36);
        
        Column col37 = Column.getColumn(derivedTableName, "C23");
        selectCols.add(col37);
        
        Column col38 = Column.getColumn(derivedTableName, "C24");
        selectCols.add(col38);
        
        // A1 to A24 follow the same numbering for Ptrx_Account columns. For example, COLUMN_SCHAR2
        // arrives as A19 (17 + 2), and COLUMN_FILE4 arrives as A24.
        Column col39 = Column.getColumn(derivedTableName, "A1");
        selectCols.add(col39);
        
        Column col40 = Column.getColumn(derivedTableName, "A2");
        selectCols.add(col40);
        
        Column col41 = Column.getColumn(derivedTableName, "A3");
        selectCols.add(col41);
        
        Column col42 = Column.getColumn(derivedTableName, "A4");
        selectCols.add(col42);
        
        Column col43 = Column.getColumn(derivedTableName, "A5");
        selectCols.add(col43);
        
        Column col44 = Column.getColumn(derivedTableName, "A6");
        selectCols.add(col44);
        
        Column col45 = Column.getColumn(derivedTableName, "A7");
        selectCols.add(col45);
        
        Column col46 = Column.getColumn(derivedTableName, "A8");
        selectCols.add(col46);
        
        Column col47 = Column.getColumn(derivedTableName, "A9");
        selectCols.add(col47);
        
        Column col48 = Column.getColumn(derivedTableName, "A10");
        selectCols.add(col48);
        
        Column col49 = Column.getColumn(derivedTableName, "A11");
        selectCols.add(col49);
        
        Column col50 = Column.getColumn(derivedTableName, "A12");
        selectCols.add(col50);
        
        Column col51 = Column.getColumn(derivedTableName, "A13");
        selectCols.add(col51);
        
        Column col52 = Column.getColumn(derivedTableName, "A14");
        selectCols.add(col52);
        
        Column col53 = Column.getColumn(derivedTableName, "A15");
        selectCols.add(col53);
        
        Column col54 = Column.getColumn(derivedTableName, "A16");
        selectCols.add(col54);
        
        Column col55 = Column.getColumn(derivedTableName, "A17");
        selectCols.add(col55);
        
        Column col56 = Column.getColumn(derivedTableName, "A18");
        selectCols.add(col56);
        
        Column col57 = Column.getColumn(derivedTableName, "A19");
        selectCols.add(col57);
        
        Column col58 = Column.getColumn(derivedTableName, "A20");
        selectCols.add(col58);
        
        Column col59 = Column.getColumn(derivedTableName, "A21");
        selectCols.add(col59);
        
        Column col60 = Column.getColumn(derivedTableName, "A22");
        selectCols.add(col60);
        
        Column col61 = Column.getColumn(derivedTableName, "A23");
        selectCols.add(col61);
        
        Column col62 = Column.getColumn(derivedTableName, "A24");
        selectCols.add(col62);
        
        // PTRX_NOTES is Ptrx_Password.DESCRIPTION in the builders and closes the list, as it
        // closes their select lists.
        Column col63 = Column.getColumn(derivedTableName, "PTRX_NOTES");
        selectCols.add(col63);
        
        // Position matters to anyone reading the result by index: PTRX_ATYPE is always the ninth
        // entry and PTRX_NOTES the 63rd.
        return selectCols;
    }
    
    /**
     * Builds the group-by that pairs with getPwdGroupViewSelectCols. It lists the same names minus
     * PTRX_ATYPE, 62 in all, in select order, each as a GroupByColumn with false as its second
     * argument. The variables jump from group8 to group10 where the select list holds its
     * aggregate, so groupN names the same column as colN.
     */
    public static GroupByClause getPwdGroupViewGroupByCols(){
        // Fixed alias, with no parameter as the select-list method has, so the derived table these
        // columns come from must be aliased PTABLE.
        String derivedTableName = "PTABLE";
        List<GroupByColumn> groupCol = new ArrayList<>();
        
        // Resource id and account id lead the grouping, so each output row stands for one account
        // of one resource unless some other grouped value differs between its source rows.
        GroupByColumn group1 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false);
        groupCol.add(group1);
        
        GroupByColumn group2 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false);
        groupCol.add(group2);
        
        GroupByColumn group3 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false);
        groupCol.add(group3);
        
        GroupByColumn group4 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false);
        groupCol.add(group4);
        
        GroupByColumn group5 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false);
        groupCol.add(group5);
        
        GroupByColumn group6 = new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false);
        groupCol.add(group6);
        
        GroupByColumn group7 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false);
        groupCol.add(group7);
        
        GroupByColumn group8 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false);
        groupCol.add(group8);
        
        GroupByColumn group10 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false);
        groupCol.add(group10);
        
        // Grouping on PTRX_TIME keeps distinct timestamps apart. Rows whose time is null fall into
        // one group, since SQL GROUP BY treats nulls as equal.
        GroupByColumn group11 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false);
        groupCol.add(group11);
        
        GroupByColumn group12 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false);
        groupCol.add(group12);
        
        GroupByColumn group13 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false);
        groupCol.add(group13);
        
        GroupByColumn group14 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false);
        groupCol.add(group14);
        
        GroupByColumn group15 = new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false);
        groupCol.add(group15);
        
        GroupByColumn group16 = new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false);
        groupCol.add(group16);
        
        GroupByColumn group17 = new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false);
        groupCol.add(group17);
        
        GroupByColumn group18 = new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false);
        groupCol.add(group18);
        
        GroupByColumn group19 = new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false);
        groupCol.add(group19);
        
        GroupByColumn group20= new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false);
        groupCol.add(group20);
        
        GroupByColumn group21 = new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false);
        groupCol.add(group21);
        
        GroupByColumn group22 = new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false);
        groupCol.add(group22);
        
        GroupByColumn group23 = new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false);
        groupCol.add(group23);
        
        GroupByColumn group24 = new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false);
        groupCol.add(group24);
        
        GroupByColumn group25 = new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false);
        groupCol.add(group25);
        
        GroupByColumn group26 = new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false);
        groupCol.add(group26);
        
        GroupByColumn group27 = new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false);
        groupCol.add(group27);
        
        GroupByColumn group28 = new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false);
        groupCol.add(group28);
        
        GroupByColumn group29 = new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false);
        groupCol.add(group29);
        
        GroupByColumn group30 = new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false);
        groupCol.add(group30);
        
        GroupByColumn group31 = new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false);
        groupCol.add(group31);
        
        GroupByColumn group32 = new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false);
        groupCol.add(group32);
        
        GroupByColumn group33 = new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false);
        groupCol.add(group33);
        
        GroupByColumn group34 = new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false);
        groupCol.add(group34);
        
        GroupByColumn group35 = new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false);
        groupCol.add(group35);
        
        GroupByColumn group36 = new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false);
        groupCol.add(group36);
        
        GroupByColumn group37 = new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false);
        groupCol.add(group37);
        
        GroupByColumn group38 = new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false);
        groupCol.add(group38);
        
        GroupByColumn group39 = new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false);
        groupCol.add(group39);
        
        GroupByColumn group40 = new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false);
        groupCol.add(group40);
        
        GroupByColumn group41 = new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false);
        groupCol.add(group41);
        
        GroupByColumn group42 = new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false);
        groupCol.add(group42);
        
        GroupByColumn group43 = new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false);
        groupCol.add(group43);
        
        GroupByColumn group44 = new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false);
        groupCol.add(group44);
        
        GroupByColumn group45 = new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false);
        groupCol.add(group45);
        
        GroupByColumn group46 = new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false);
        groupCol.add(group46);
        
        GroupByColumn group47 = new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false);
        groupCol.add(group47);
        
        GroupByColumn group48 = new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false);
        groupCol.add(group48);
        
        GroupByColumn group49 = new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false);
        groupCol.add(group49);
        
        GroupByColumn group50 = new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false);
        groupCol.add(group50);
        
        GroupByColumn group51 = new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false);
        groupCol.add(group51);
        
        GroupByColumn group52 = new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false);
        groupCol.add(group52);
        
        GroupByColumn group53 = new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false);
        groupCol.add(group53);
        
        GroupByColumn group54 = new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false);
        groupCol.add(group54);
        
        GroupByColumn group55 = new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false);
        groupCol.add(group55);
        
        GroupByColumn group56 = new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false);
        groupCol.add(group56);
        
        GroupByColumn group57 = new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false);
        groupCol.add(group57);
        
        GroupByColumn group58 = new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false);
        groupCol.add(group58);
        
        GroupByColumn group59 = new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false);
        groupCol.add(group59);
        
        GroupByColumn group60 = new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false);
        groupCol.add(group60);
        
        GroupByColumn group61 = new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false);
        groupCol.add(group61);
        
        GroupByColumn group62 = new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false);
        groupCol.add(group62);
        
        // PTRX_NOTES is last, as in the select list, giving 62 grouped columns against 63 selected
        // ones.
        GroupByColumn group63 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false);
        groupCol.add(group63);
        
        // The clause wraps the list as built; nothing else is added, so the order above is the
        // order of the GROUP BY.
        GroupByClause groupByClause = new GroupByClause(groupCol);
        return groupByClause;
    }
    
    /**
     * Lists the resources whose Ptrx_Owner row has USERID equal to userId. It starts at
     * Ptrx_Resource, attaches account, password, system membership, system and owner rows, and
     * then filters on the owner. The select list is the shared layout of 54 columns: USERID, 32
     * resource columns, 3 system columns, PTRX_LNAME and A1 to A17.
     */
    public static SelectQuery getPgsqlResourceQuery1(long userId){
        // Each table uses its own name as alias, so every Column.getColumn call below can name the
        // table directly.
        Table ptrx_resourcetab = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        Table ptrx_accounttab = Table.getTable("Ptrx_Account", "Ptrx_Account");
        Table ptrx_passwordtab = Table.getTable("Ptrx_Password", "Ptrx_Password");
        Table ptrx_resourcesystemmember = Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
        Table ptrx_resourcesystemtab = Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
        Table ptrx_ownertab = Table.getTable("Ptrx_Owner", "Ptrx_Owner");


        SelectQuery oldQuery = new SelectQueryImpl(ptrx_resourcetab);

        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_accounttab, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        // Every Join takes the resource table as its left side, but the condition carries the real
        // link. The password join names Ptrx_Account.PASSWDID, so it must be added after the
        // account join.
        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_passwordtab, new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        
        // Membership, system and owner use join type 2, while account and password use type 1. The
        // same split recurs in most resource-first builders in this file.
        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_resourcesystemmember, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_resourcesystemtab, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        // The owner join supplies Ptrx_Owner.USERID, which the final criteria filters on. The
        // criteria needs this join present.
        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_ownertab, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
        // DUMMY_COL receives userId, autoboxed to a Long inside the argument array. The column is
        // declared Types.BIGINT and aliased USERID, and it is added first, so every row carries
        // the caller's id in position one.
        Column userIdCol = Column.createFunction("DUMMY_COL", new Object[]{userId});
        userIdCol.setType(Types.BIGINT);
        userIdCol.setColumnAlias("USERID");
        oldQuery.addSelectColumn(userIdCol);
        // The three-argument getColumn takes table, column and alias. Here the alias equals the
        // column name, while the custom columns below get UDF_ aliases.
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID", "RESOURCEID"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "RESOURCENAME"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC", "RESOURCEDESC"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME", "DOMAINNAME"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS", "IPADDRESS"));
        // Resource custom columns keep their kind and number in the alias, so COLUMN_LONG1 becomes
        // UDF_LONG1 and COLUMN_DATE3 becomes UDF_DATE3. A reader can therefore match UDF_ names to
        // table columns by suffix.
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1", "UDF_LONG1"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2", "UDF_LONG2"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3", "UDF_LONG3"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4", "UDF_LONG4"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1", "UDF_CHAR1"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2", "UDF_CHAR2"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3", "UDF_CHAR3"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4", "UDF_CHAR4"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5", "UDF_CHAR5"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6", "UDF_CHAR6"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7", "UDF_CHAR7"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8", "UDF_CHAR8"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9", "UDF_CHAR9"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1", "UDF_SCHAR1"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2", "UDF_SCHAR2"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3", "UDF_SCHAR3"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1", "UDF_DATE1"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2", "UDF_DATE2"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3", "UDF_DATE3"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4", "UDF_DATE4"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1", "UDF_FILE1"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2", "UDF_FILE2"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3", "UDF_FILE3"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4", "UDF_FILE4"));
        // DEPARTMENT is the one resource column that gets a shorter alias, DEPT.
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT", "DEPT"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION", "LOCATION"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL", "RESOURCEURL"));
        // OSID, OPERATINGSYSTEM and ICON come from Ptrx_ResourceSystem, which is reached through
        // the membership row on OSID.
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID", "OSID"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON", "ICON"));
        
        // Account aliases are positional: LOGINNAME becomes PTRX_LNAME, COLUMN_CHAR1..9 become
        // A1..A9, COLUMN_LONG1..4 become A10..A13 and COLUMN_DATE1..4 become A14..A17. For
        // example, COLUMN_LONG3 is read back as A12 (9 + 3).
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1", "A1"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2", "A2"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3", "A3"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4", "A4"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5", "A5"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6", "A6"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7", "A7"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8", "A8"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9", "A9"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1", "A10"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2", "A11"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3", "A12"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4", "A13"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1", "A14"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2", "A15"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3", "A16"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4", "A17"));
        
        // The id is boxed with Long.valueOf as the comparison value. Since the owner join adds one
        // row per Ptrx_Owner entry, only entries for this user survive.
        oldQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Long.valueOf(userId), 0));
        
        // The query comes back with no sort order, group-by or DISTINCT set here.
        return oldQuery;
    }
    /**
     * Builds a PostgreSQL select query over the resources shared directly with the given user.
     */
    public static SelectQuery getPgsqlResourceQuery2(final long userId ) {
        // Uses the same table chain and the same 54 columns in the same order as
        // getPgsqlResourceQuery1, with Ptrx_ResourceUser taking the place of Ptrx_Owner.
        final Table baseTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        final SelectQuery sq = new SelectQueryImpl(baseTable);
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        // Ptrx_ResourceUser supplies SHAREDUSERID and ACCESSTYPE for the criteria. A resource
        // shared with several users first yields one row per sharing row, and the criteria then
        // keeps this user's rows.
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 2));
        // constant column carrying the user id, typed as BIGINT
        Column c1 = Column.createFunction("DUMMY_COL", new Object[] { userId });
        c1.setType(-5);
        c1.setColumnAlias("USERID");
        // USERID is added before any table column, so it is column one here as in the other
        // builders.
        sq.addSelectColumn(c1);
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // The OR is built inside the argument of and(), so the condition reads SHAREDUSERID =
        // userId AND (ACCESSTYPE = complete OR ACCESSTYPE = group). For example, rows (userId,
        // complete), (userId, group) and (otherUser, complete) keep only the first two.
        Criteria c2 = new Criteria(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), Long.valueOf(userId), 0).and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "complete", 0).or(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "group", 0)));
        sq.setCriteria(c2);
        return sq;
    }

    /**
     * Builds a PostgreSQL select query over the resources shared with the given user's user groups.
     */
    public static SelectQuery getPgsqlResourceQuery3(final long userId ) {
        // Starts from the user's group memberships rather than from resources. Each join walks one
        // step, from UserGroupMembers to UserGroup to ResUserGroup to Resource, and each condition
        // names a table joined by an earlier step, so these addJoin calls cannot be reordered.
        final Table baseTable = Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
        final SelectQuery sq = new SelectQueryImpl(baseTable);
        // The three hops that reach Ptrx_Resource use join type 2. Every table hanging off the
        // resource below uses type 1.
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        // Unlike getPgsqlResourceQuery1 and 2, system membership and system are joined with type 1
        // here.
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        // constant column carrying the user id, typed as BIGINT
        Column c1 = Column.createFunction("DUMMY_COL", new Object[] { userId });
        c1.setType(-5);
        c1.setColumnAlias("USERID");
        sq.addSelectColumn(c1);
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // Both conditions must hold: the membership row belongs to userId, and the group's share
        // of the resource has ACCESSTYPE complete. Nothing collapses rows, so a user in two groups
        // that share the same resource gets that resource twice, once per membership path.
        Criteria c2 = new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Long.valueOf(userId), 0).and(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "complete", 0));
        sq.setCriteria(c2);
        return sq;
    }

    public static SelectQuery getPgsqlResourceQuery4(long userId){
      // ResourceGroupMembers lists resources by GROUPID. The first join matches those rows to
      // Ptrx_ResGrpUser on GROUPID, and the second reaches Ptrx_Resource on RESOURCEID before the
      // usual account and system joins.
      Table baseTable = Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
      SelectQuery selectQuery = new SelectQueryImpl(baseTable);
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
      // Types.BIGINT here and the literal -5 in other builders are the same JDBC constant.
      Column col = Column.createFunction("DUMMY_COL", new Object[]{userId});
      col.setType(Types.BIGINT);
      col.setColumnAlias("USERID");
      selectQuery.addSelectColumn(col);
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
      // The (Object) cast does not change the value; it is the same complete string used
      // elsewhere. For example, group 7 with members R1 and R2, shared to userId as complete,
      // yields one row per account of R1 and of R2.
      selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), Long.valueOf(userId), 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), (Object)"complete", 0)));
      return selectQuery;
    }

    public static SelectQuery getPgsqlResourceQuery5(long userId){
      // This has two levels of indirection. The user's group memberships lead to resource groups
      // shared with those user groups, then to the member resources of those groups, then to the
      // account, password and system tables.
      Table baseTable = Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
      SelectQuery selectQuery = new SelectQueryImpl(baseTable);
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
      Column col = Column.createFunction("DUMMY_COL", new Object[]{userId});
      col.setType(Types.BIGINT);
      col.setColumnAlias("USERID");
      selectQuery.addSelectColumn(col);
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
      // Ptrx_UserGroupMembers.USERID picks userId's memberships, and the ResGrpUserGroup share
      // must be complete. A resource in two groups shared with the same user group appears once
      // per group.
      selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Long.valueOf(userId), 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), (Object)"complete", 0)));
      return selectQuery;
    }

    /**
     * Owned resources joined with Ptrx_ResGrpUser rows whose GROUPID is in resgroupID, filtered by
     * ACCESSTYPE complete and then by the caller's condition. uID only fills the USERID column; it
     * takes part in no join and no criteria.
     */
    public static SelectQuery getPgsqlResourceQuery6(long uID, Long[] resgroupID,
            Criteria condition) {
        // join for resource account
        Table resoTab = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery sq = new SelectQueryImpl(resoTab);
        Table acc = Table.getTable("Ptrx_Account", "Ptrx_Account");
        // The account link is on RESOURCEID. The password join built next depends on Ptrx_Account,
        // so it is added after this join.
        Join resourceAccountJoin = new Join(resoTab, acc, new Criteria(
                Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_Account", "RESOURCEID"), QueryConstants.EQUAL),
                1);
        sq.addJoin(resourceAccountJoin);

        // join for account and password
        Join accountPassword = new Join(resoTab, Table.getTable("Ptrx_Password", "Ptrx_Password"),
                new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
                Column.getColumn("Ptrx_Password", "PASSWDID"),
                QueryConstants.EQUAL), 1);
        sq.addJoin(accountPassword);

        Join resourceSystem = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn(
                "Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_ResourceSystemMembers", "RESOURCEID"),
                QueryConstants.EQUAL), 2);
        sq.addJoin(resourceSystem);

        Join resourceSystemOSID = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn(
                "Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn(
                "Ptrx_ResourceSystem", "OSID"), QueryConstants.EQUAL),
                2);
        sq.addJoin(resourceSystemOSID);

        Join resourceOwner = new Join(resoTab, Table.getTable("Ptrx_Owner", "Ptrx_Owner"),
                new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                Column.getColumn("Ptrx_Owner", "RESOURCEID"), QueryConstants.EQUAL),
                2);
        sq.addJoin(resourceOwner);

        // This join condition compares only Ptrx_ResGrpUser.GROUPID with the resgroupID array and
        // names no column of the tables joined so far. Each resource row therefore pairs with
        // every ResGrpUser row whose group is listed. For example, two such rows and a resource
        // with three accounts give six rows before the criteria.
        Join resourceGroup = new Join(resoTab, Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"),
                resgroupID, QueryConstants.IN), 1);
        sq.addJoin(resourceGroup);

        //The generated columns are added:
        Column dummyCol = Column.createFunction("DUMMY_COL",
                new Object[]{uID});
        dummyCol.setType(-5);
        dummyCol.setColumnAlias("USERID");
        sq.addSelectColumn(dummyCol);

        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));

        // Ptrx_ResourceSystem selected Columns
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem",
                "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

        // Ptrx_Account selected columns
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));

        // The complete check applies to the ResGrpUser rows brought in by the array join above.
        Criteria groupResCriteria = new Criteria(Column.getColumn(
                "Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", QueryConstants.EQUAL);
        // condition is ANDed after the access check. Any table it names must be one of those
        // joined above.
        sq.setCriteria(groupResCriteria.and(condition));
        return sq;
    }


    /**
     * A variant of getPgsqlResourceQuery6 that also joins Ptrx_ResourceGroupMembers and takes two
     * id arrays. resgroupIDForJoin picks the ResGrpUser rows in the join, and
     * resgroupIDForCriteria restricts which group memberships of the resource survive the where
     * criteria.
     */
    public static SelectQuery getPgsqlResourceQuery006(long uID, Long[] resgroupIDForJoin, Long[] resgroupIDForCriteria,
            Criteria condition) {
        // join for resource account
        Table resoTab = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery sq = new SelectQueryImpl(resoTab);
        Table acc = Table.getTable("Ptrx_Account", "Ptrx_Account");
        Join resourceAccountJoin = new Join(resoTab, acc, new Criteria(
                Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_Account", "RESOURCEID"), QueryConstants.EQUAL),
                1);
        sq.addJoin(resourceAccountJoin);

        // join for account and password
        Join accPass = new Join(resoTab, Table.getTable("Ptrx_Password", "Ptrx_Password"),
                new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
                Column.getColumn("Ptrx_Password", "PASSWDID"),
                QueryConstants.EQUAL), 1);
        sq.addJoin(accPass);

        // The membership join gives one row per group a resource belongs to. For example, a
        // resource in groups 3 and 5, with resgroupIDForCriteria holding only 5, keeps just the
        // group-5 rows once the criteria applies.
        Join resourceGroupMembers = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn(
                "Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_ResourceGroupMembers", "RESOURCEID"),
                QueryConstants.EQUAL), 2);
        sq.addJoin(resourceGroupMembers);

        Join resourceSystem = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn(
                "Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_ResourceSystemMembers", "RESOURCEID"),
                QueryConstants.EQUAL), 2);
        sq.addJoin(resourceSystem);

        Join resourceSystemOSID = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn(
                "Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn(
                "Ptrx_ResourceSystem", "OSID"), QueryConstants.EQUAL),
                2);
        sq.addJoin(resourceSystemOSID);

        Join resourceOwner = new Join(resoTab, Table.getTable("Ptrx_Owner", "Ptrx_Owner"),
                new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                Column.getColumn("Ptrx_Owner", "RESOURCEID"), QueryConstants.EQUAL),
                2);
        sq.addJoin(resourceOwner);

        // The same array join as in query 6, fed from the join-side array only.
        Join resgroup = new Join(resoTab, Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"),
                resgroupIDForJoin, QueryConstants.IN), 1);
        sq.addJoin(resgroup);

        //The generated columns are added:
        Column dummyCol = Column.createFunction("DUMMY_COL", new Object[]{uID});
        dummyCol.setType(Types.BIGINT);
        dummyCol.setColumnAlias("USERID");
        sq.addSelectColumn(dummyCol);

        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));

        // Ptrx_ResourceSystem selected Columns
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem",
                "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

        // Ptrx_Account selected columns
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));

        Criteria groupResCriteria = new Criteria(Column.getColumn(
                "Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", QueryConstants.EQUAL);
        // and() returns the combined criteria, which is assigned back. The chain becomes access
        // complete AND membership GROUPID in resgroupIDForCriteria, and the caller's condition is
        // appended on the next line.
        groupResCriteria = groupResCriteria.and(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), resgroupIDForCriteria, QueryConstants.IN));
        sq.setCriteria(groupResCriteria.and(condition));
        return sq;
    }
     /*
  * This Query Retrieves All The Resources Shared To The UserId or UserGroupId
  */
    public static SelectQuery getPgsqlResourceQuery7(long uid,Long[] groupid,Criteria availcriteria)
    {
    // Joins direct user shares from Ptrx_ResourceUser and Ptrx_ResGrpUser rows whose GROUPID is in
    // groupid, then requires complete access on both, plus availcriteria. uid only fills the
    // USERID column.
    SelectQuery query7=null;
        
        Table res = Table.getTable("Ptrx_Resource","Ptrx_Resource");
        query7 = new SelectQueryImpl(res);
        // The joins are built first and added as a block below. The addJoin sequence places them,
        // so pjoin must still be added after ajoin there.
        Join ajoin= new Join(res,Table.getTable("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1);
        Join pjoin= new Join(res,Table.getTable("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1);
        Join rsmjoin=new Join(res,Table.getTable("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2);
        Join rsjoin=new Join(res,Table.getTable("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2);
        Join ruser=new Join(res,Table.getTable("Ptrx_ResourceUser","Ptrx_ResourceUser"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceUser","RESOURCEID"),0),2);
        // Comparator 8 is applied to the groupid array. As in query 6, this condition mentions no
        // column of the other joined tables.
        Join rgu=new Join(res,Table.getTable("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),groupid,8),1);
        
        // Added in dependency order: account before password, and system membership before system.
        query7.addJoin(ajoin);
        query7.addJoin(pjoin);
        query7.addJoin(rsmjoin);
        query7.addJoin(rsjoin);
        query7.addJoin(ruser);
        query7.addJoin(rgu);
        
        // constant column carrying the user id, typed as BIGINT
        Column column = Column.createFunction("DUMMY_COL", new Object[]{uid});
        column.setType(-5);
        column.setColumnAlias("USERID");
        query7.addSelectColumn(column);

        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","RESOURCEID"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME","RESOURCENAME"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC","RESOURCEDESC"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME","DOMAINNAME"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS","IPADDRESS"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","UDF_CHAR1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","UDF_CHAR2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","UDF_CHAR3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","UDF_CHAR4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","UDF_CHAR5"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","UDF_CHAR6"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","UDF_CHAR7"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","UDF_CHAR8"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","UDF_CHAR9"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","UDF_SCHAR1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","UDF_SCHAR2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","UDF_SCHAR3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","UDF_DATE1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","UDF_DATE2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","UDF_DATE3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","UDF_DATE4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","UDF_FILE1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","UDF_FILE2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","UDF_FILE3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","UDF_FILE4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT","DEPT"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION","LOCATION"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL","RESOURCEURL"));
        query7.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID","OSID"));
        query7.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM","OPERATINGSYSTEM"));
        query7.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON","ICON"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","LOGINNAME","PTRX_LNAME"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17"));
       
        Criteria query7Cri=new Criteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"), "complete", 0);
        Criteria query7Cri1= new Criteria(Column.getColumn("Ptrx_ResourceUser","ACCESSTYPE"), "complete", 0);

        // Both ACCESSTYPE checks must hold. For example, a resource whose direct share is complete
        // but whose ResGrpUser row holds group is dropped.
        query7Cri=query7Cri.and(query7Cri1);
        // availcriteria is appended last, after both access checks, so it can only narrow the rows
        // further.
        query7Cri=query7Cri.and(availcriteria);
        query7.setCriteria(query7Cri);
        return query7 ;
    }


    /*
  * This Query Retrieves All The Resources Shared To The UserId through UserGroup
  */
    public static SelectQuery getPgsqlResourceQuery8(long uid,Long[] groupid,Criteria availcriteria)
    {
    // Walks from UserGroupMembers through UserGroup and ResUserGroup to Resource, as
    // getPgsqlResourceQuery3 does. It adds a Ptrx_ResGrpUser join on the groupid array and
    // requires complete access on both the user-group share and the ResGrpUser row, plus
    // availcriteria.
    SelectQuery query8=null;

        // The variable is named res although it holds the user-group membership table. Every Join
        // below uses it as its left table.
        Table res = Table.getTable("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers");
        query8 = new SelectQueryImpl(res);
        Join userGroupJoin= new Join(res,Table.getTable("Ptrx_UserGroup","Ptrx_UserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),Column.getColumn("Ptrx_UserGroup","USERGROUPID"),0),2);
        Join ajoin= new Join(res,Table.getTable("Ptrx_ResUserGroup","Ptrx_ResUserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroup","USERGROUPID"),Column.getColumn("Ptrx_ResUserGroup","USERGROUPID"),0),2);
        Join djoin= new Join(res,Table.getTable("Ptrx_Resource","Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_ResUserGroup","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2);
        Join ajoin1= new Join(res,Table.getTable("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1);
        Join pjoin= new Join(res,Table.getTable("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1);
        Join rsmjoin=new Join(res,Table.getTable("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),1);
        Join rsjoin=new Join(res,Table.getTable("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),1);
        Join rgu=new Join(res,Table.getTable("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),groupid,8),1);


        // The joins are added in chain order. djoin must follow ajoin because its condition reads
        // Ptrx_ResUserGroup.RESOURCEID.
        query8.addJoin(userGroupJoin);
        query8.addJoin(ajoin);
        query8.addJoin(djoin);
        query8.addJoin(ajoin1);
        query8.addJoin(pjoin);
        query8.addJoin(rsmjoin);
        query8.addJoin(rsjoin);
        query8.addJoin(rgu);

        // constant column carrying the user id, typed as BIGINT
        Column column=Column.createFunction("DUMMY_COL", new Object[]{uid});
        column.setType(-5);
        column.setColumnAlias("USERID");
        query8.addSelectColumn(column);

        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","RESOURCEID"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME","RESOURCENAME"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC","RESOURCEDESC"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME","DOMAINNAME"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS","IPADDRESS"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","UDF_CHAR1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","UDF_CHAR2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","UDF_CHAR3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","UDF_CHAR4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","UDF_CHAR5"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","UDF_CHAR6"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","UDF_CHAR7"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","UDF_CHAR8"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","UDF_CHAR9"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","UDF_SCHAR1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","UDF_SCHAR2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","UDF_SCHAR3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","UDF_DATE1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","UDF_DATE2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","UDF_DATE3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","UDF_DATE4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","UDF_FILE1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","UDF_FILE2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","UDF_FILE3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","UDF_FILE4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT","DEPT"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION","LOCATION"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL","RESOURCEURL"));
        query8.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID","OSID"));
        query8.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM","OPERATINGSYSTEM"));
        query8.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON","ICON"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","LOGINNAME","PTRX_LNAME"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17"));

        Criteria query8Cri= new Criteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"), "complete", 0);
        Criteria query8Cri1= new Criteria(Column.getColumn("Ptrx_ResUserGroup","ACCESSTYPE"), "complete", 0);

        query8Cri=query8Cri.and(query8Cri1);
        // No criterion here ties Ptrx_UserGroupMembers.USERID to uid, unlike
        // getPgsqlResourceQuery3. Any restriction to one user's memberships has to arrive in
        // availcriteria.
        query8Cri=query8Cri.and(availcriteria);

        query8.setCriteria(query8Cri);
        return query8 ;
    }

    /**
     * Starts from resource group members and joins Ptrx_ResGrpUser twice: once on GROUPID to link
     * groups to their member resources, and once under the alias Ptrx_Group, matched with appIDs.
     * The criteria requires Ptrx_Group.ACCESSTYPE complete, then cri. longUserID only fills
     * USERID.
     */
    public static SelectQuery getPgsqlResourceQuery9(long longUserID, Long[] appIDs,Criteria cri) {
        final Table table = Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
        final SelectQuery sq = new SelectQueryImpl(table);
        // Links each resource group member row to the Ptrx_ResGrpUser rows of the same GROUPID,
        // with join type 2.
        final Join joinResGrpUser = new Join(table,Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),Column.getColumn("Ptrx_ResGrpUser", "GROUPID"),0), 2);
        sq.addJoin(joinResGrpUser);
        final Join joinResourceGroupMembers = new Join(table, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
        sq.addJoin(joinResourceGroupMembers);
        // joinIdentification is the account join on RESOURCEID; the name is kept as it stands.
        final Join joinIdentification = new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
        sq.addJoin(joinIdentification);
        final Join joinPtrxPassword = new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
        sq.addJoin(joinPtrxPassword);
        final Join joinPtrxResourceSystemMembers = new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystemMembers);
        final Join joinPtrxResourceSystem = new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystem);
        // The second argument of getTable is the alias, so the same table appears again as
        // Ptrx_Group. The array condition and the ACCESSTYPE check below address this copy, not
        // the copy joined as Ptrx_ResGrpUser above.
        final Join joinGroup = new Join(table, Table.getTable("Ptrx_ResGrpUser", "Ptrx_Group"), new Criteria(Column.getColumn("Ptrx_Group", "GROUPID"), appIDs, 8), 1);
        sq.addJoin(joinGroup);
        final Column col = Column.createFunction("DUMMY_COL", new Object[] { longUserID });
        col.setType(-5);
        col.setColumnAlias("USERID");
        sq.addSelectColumn(col);
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","UDF_CHAR1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","UDF_CHAR2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","UDF_CHAR3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","UDF_CHAR4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","UDF_CHAR5"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","UDF_CHAR6"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","UDF_CHAR7"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","UDF_CHAR8"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","UDF_CHAR9"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","UDF_SCHAR1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","UDF_SCHAR2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","UDF_SCHAR3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","UDF_DATE1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","UDF_DATE2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","UDF_DATE3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","UDF_DATE4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","UDF_FILE1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","UDF_FILE2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","UDF_FILE3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","UDF_FILE4"));		
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // Only the Ptrx_Group copy is checked for complete access. ACCESSTYPE of the first copy is
        // not tested here, so any such condition has to come in cri.
        final Criteria cri1 = new Criteria(Column.getColumn("Ptrx_Group", "ACCESSTYPE"), "complete", 0);
        sq.setCriteria(cri1.and(cri));
        return sq;
    }

    public static SelectQuery getPgsqlResourceQuery10(long longUserID, Long[] appIDs,Criteria cri) {
        // Follows the user-group path of getPgsqlResourceQuery5, plus an unaliased Ptrx_ResGrpUser
        // join on appIDs whose ACCESSTYPE must be complete.
        final Table table = Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
        final SelectQuery sq = new SelectQueryImpl(table);
        final Join joinPtrxResGrpUserGroup = new Join(table,Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"),Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"),0), 2);
        sq.addJoin(joinPtrxResGrpUserGroup);
        final Join joinResourceGroupMembers = new Join(table, Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
        sq.addJoin(joinResourceGroupMembers);
        final Join joinPtrxResource = new Join(table, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
        sq.addJoin(joinPtrxResource);
        final Join joinIdentification = new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
        sq.addJoin(joinIdentification);
        final Join joinPtrxPassword = new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
        sq.addJoin(joinPtrxPassword);
        final Join joinPtrxResourceSystemMembers = new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystemMembers);
        final Join joinPtrxResourceSystem = new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystem);
        // Here the table keeps its own name as alias, and the criteria below names Ptrx_ResGrpUser
        // directly.
        final Join joinGroup = new Join(table, Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), appIDs, 8), 1);
        sq.addJoin(joinGroup);
        final Column col = Column.createFunction("DUMMY_COL", new Object[] { longUserID });
        col.setType(-5);
        col.setColumnAlias("USERID");
        sq.addSelectColumn(col);
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","UDF_CHAR1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","UDF_CHAR2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","UDF_CHAR3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","UDF_CHAR4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","UDF_CHAR5"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","UDF_CHAR6"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","UDF_CHAR7"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","UDF_CHAR8"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","UDF_CHAR9"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","UDF_SCHAR1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","UDF_SCHAR2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","UDF_SCHAR3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","UDF_DATE1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","UDF_DATE2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","UDF_DATE3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","UDF_DATE4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","UDF_FILE1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","UDF_FILE2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","UDF_FILE3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","UDF_FILE4"));		
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // Unlike query 5, neither Ptrx_UserGroupMembers.USERID nor the ResGrpUserGroup access type
        // is tested here; cri carries any such condition.
        final Criteria cri1 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0);
        sq.setCriteria(cri1.and(cri));
        return sq;
    }

	/**
	 * Owned resources, with Ptrx_Owner joined, combined with ResGrpUserGroup rows whose GROUPID is
	 * in groupIDs, restricted to ResGrpUserGroup ACCESSTYPE complete and to extraCriteria. The
	 * body reuses its criteria and join variables step by step. Each Join keeps the objects it was
	 * given, so later reassignment does not change joins already added.
	 */
	public static SelectQuery getPgsqlResourceQuery11(
			long userID, Long[] groupIDs, Criteria extraCriteria) {
		Table resourceTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery query = new SelectQueryImpl(resourceTable);
		// criteria and criteria1 are scratch slots, reassigned for each join. criteria2 only holds
		// the final combined filter.
		Criteria criteria;
		Criteria criteria1;
		Criteria criteria2;
		Join join;
		Table resourceAccountTable;
		Table passwordTable;

		// resource and account table join
		resourceAccountTable = Table.getTable("Ptrx_Account", "Ptrx_Account");
		criteria = new Criteria(Column.getColumn(
						"Ptrx_Resource",
						"RESOURCEID"), Column.getColumn(
						"Ptrx_Account",
						"RESOURCEID"), 0);

		join = new Join(resourceTable, resourceAccountTable, criteria,
				1);
		query.addJoin(join);

		// resource and password table join
		passwordTable = Table.getTable("Ptrx_Password", "Ptrx_Password");
		criteria = new Criteria(Column.getColumn(
						"Ptrx_Account",
						"PASSWDID"), Column.getColumn(
						"Ptrx_Password",
						"PASSWDID"), 0);

		join = new Join(resourceTable, passwordTable, criteria,
				1);
		query.addJoin(join);
		// System table join
		Table resSysMemTable = Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
		criteria1 = new Criteria(Column.getColumn(
						"Ptrx_Resource", "RESOURCEID"),
				Column.getColumn(
						"Ptrx_ResourceSystemMembers",
						"RESOURCEID"), 0);

		join = new Join(resourceTable, resSysMemTable, criteria1,
				2);
		query.addJoin(join);
		Table resSysTabel = Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
		criteria1 = new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
				Column.getColumn("Ptrx_ResourceSystem",
						"OSID"), 0);

		join = new Join(resourceTable, resSysTabel, criteria1,
				2);
		query.addJoin(join);
		
		// The owner join adds one row per Ptrx_Owner entry. No criteria here filters on the owner,
		// so userID is not tied to ownership in this query.
		Table resOwnerTable = Table.getTable("Ptrx_Owner", "Ptrx_Owner");
		criteria1 = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column
						.getColumn("Ptrx_Owner","RESOURCEID"),
						0);
		join = new Join(resourceTable, resOwnerTable, criteria1, 2);
		query.addJoin(join);

		// resource and Resource_group_ug table join
		Table resGrpUGTable = Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
		// groupIDs goes through comparator 8 inside the join condition, not in the where criteria.
		criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"),
				groupIDs, 8);

		join = new Join(resourceTable, resGrpUGTable, criteria,
				1);
		query.addJoin(join);
		Column column;
		// column is reassigned for every select column. Each getColumn call creates a new Column,
		// and columns already passed to addSelectColumn stay as they were added.
		column = Column.createFunction("DUMMY_COL", new Object[]{userID});
		column.setType(Types.BIGINT);
		column.setColumnAlias("USERID");
		query.addSelectColumn(column);
		
		// columns selection
		column = Column.getColumn("Ptrx_Resource",
				"RESOURCEID", "RESOURCEID");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource",
				"RESOURCENAME", "RESOURCENAME");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource","RESOURCEDESC","RESOURCEDESC");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource",
				"DOMAINNAME", "DOMAINNAME");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR1" ,"UDF_CHAR1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR2" ,"UDF_CHAR2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR3" ,"UDF_CHAR3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR4" ,"UDF_CHAR4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR5" ,"UDF_CHAR5");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR6" ,"UDF_CHAR6");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR7" ,"UDF_CHAR7");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR8" ,"UDF_CHAR8");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR9" ,"UDF_CHAR9");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1" ,"UDF_SCHAR1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2" ,"UDF_SCHAR2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3" ,"UDF_SCHAR3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE1" ,"UDF_DATE1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE2" ,"UDF_DATE2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE3" ,"UDF_DATE3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE4" ,"UDF_DATE4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE1" ,"UDF_FILE1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE2" ,"UDF_FILE2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE3" ,"UDF_FILE3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE4" ,"UDF_FILE4");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "DEPARTMENT" ,"DEPT");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "LOCATION" ,"LOCATION");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource","RESOURCEURL","RESOURCEURL");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID");
		query.addSelectColumn(column);

		column = Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM","OPERATINGSYSTEM");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_ResourceSystem","ICON","ICON");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17");
		query.addSelectColumn(column);
		Criteria criteriaUserId = new Criteria(Column
				.getColumn("Ptrx_ResGrpUserGroup",
						"ACCESSTYPE"), "complete",
				0);
		// extraCriteria is ANDed after the access check and cannot widen it.
		criteria2 = criteriaUserId.and(extraCriteria);
		query.setCriteria(criteria2);// complete-access criteria combined with the extra criteria
		
		return query;
	}
	
	/**
	 * getPgsqlResourceQuery11 with a group membership filter. groupIDs1 selects ResGrpUserGroup
	 * rows in the join, and groupIDs2 restricts Ptrx_ResourceGroupMembers.GROUPID in the criteria.
	 * The select list is the same 54 columns.
	 */
	public static SelectQuery getPgsqlResourceQuery0011(long userID, Long[] groupIDs1, Long[] groupIDs2, Criteria extraCriteria) {
		Table resourceTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery query = new SelectQueryImpl(resourceTable);
		Criteria criteria;
		Criteria criteria1;
		Criteria criteria2;
		Join join;
		Table resourceAccountTable;
		Table passwordTable;
		Table resourceGroupMembersTable;

		// resource and account table join
		resourceAccountTable = Table.getTable("Ptrx_Account", "Ptrx_Account");
		criteria = new Criteria(Column.getColumn(
						"Ptrx_Resource",
						"RESOURCEID"), Column.getColumn(
						"Ptrx_Account",
						"RESOURCEID"), 0);

		join = new Join(resourceTable, resourceAccountTable, criteria,
				1);
		query.addJoin(join);

		// resource and password table join
		passwordTable = Table.getTable("Ptrx_Password", "Ptrx_Password");
		criteria = new Criteria(Column.getColumn(
						"Ptrx_Account",
						"PASSWDID"), Column.getColumn(
						"Ptrx_Password",
						"PASSWDID"), 0);

		join = new Join(resourceTable, passwordTable, criteria,	1);
		query.addJoin(join);
		
		// Resource group members table join
		resourceGroupMembersTable = Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
		// The membership join comes before the system joins here. It depends only on
		// Ptrx_Resource, and the GROUPID criteria at the end needs it present.
		criteria1 = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
				Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0);

		join = new Join(resourceTable, resourceGroupMembersTable, criteria1,2);
		query.addJoin(join);
		
		// System table join
		Table resSysMemTable = Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
		criteria1 = new Criteria(Column.getColumn(
						"Ptrx_Resource", "RESOURCEID"),
				Column.getColumn(
						"Ptrx_ResourceSystemMembers",
						"RESOURCEID"), 0);

		join = new Join(resourceTable, resSysMemTable, criteria1,
				2);
		query.addJoin(join);
		Table resSysTabel = Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
		criteria1 = new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
				Column.getColumn("Ptrx_ResourceSystem",
						"OSID"), 0);

		join = new Join(resourceTable, resSysTabel, criteria1,
				2);
		query.addJoin(join);
		
		Table resOwnerTable = Table.getTable("Ptrx_Owner", "Ptrx_Owner");
		criteria1 = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column
						.getColumn("Ptrx_Owner","RESOURCEID"),
						0);
		join = new Join(resourceTable, resOwnerTable, criteria1, 2);
		query.addJoin(join);

		// resource and Resource_group_ug table join
		Table resGrpUGTable = Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
		// groupIDs1 is used only here, in the join condition, while groupIDs2 is used only in the
		// criteria.
		criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"),
				groupIDs1, 8);
		join = new Join(resourceTable, resGrpUGTable, criteria,	1);
		query.addJoin(join);
		
		Column column;
		column = Column.createFunction("DUMMY_COL", new Object[]{userID});
		column.setType(Types.BIGINT);
		column.setColumnAlias("USERID");
		query.addSelectColumn(column);
		
		// columns selection
		column = Column.getColumn("Ptrx_Resource",
				"RESOURCEID", "RESOURCEID");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource",
				"RESOURCENAME", "RESOURCENAME");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource","RESOURCEDESC","RESOURCEDESC");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource",
				"DOMAINNAME", "DOMAINNAME");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR1" ,"UDF_CHAR1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR2" ,"UDF_CHAR2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR3" ,"UDF_CHAR3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR4" ,"UDF_CHAR4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR5" ,"UDF_CHAR5");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR6" ,"UDF_CHAR6");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR7" ,"UDF_CHAR7");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR8" ,"UDF_CHAR8");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR9" ,"UDF_CHAR9");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1" ,"UDF_SCHAR1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2" ,"UDF_SCHAR2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3" ,"UDF_SCHAR3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE1" ,"UDF_DATE1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE2" ,"UDF_DATE2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE3" ,"UDF_DATE3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE4" ,"UDF_DATE4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE1" ,"UDF_FILE1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE2" ,"UDF_FILE2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE3" ,"UDF_FILE3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE4" ,"UDF_FILE4");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "DEPARTMENT" ,"DEPT");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "LOCATION" ,"LOCATION");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource","RESOURCEURL","RESOURCEURL");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID");
		query.addSelectColumn(column);

		column = Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM","OPERATINGSYSTEM");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_ResourceSystem","ICON","ICON");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17");
		query.addSelectColumn(column);
		
		Criteria criteriaUserId = new Criteria(Column
				.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete",
				0);
		// The and() calls chain access complete, then membership in groupIDs2, then extraCriteria.
		// For example, groupIDs2 holding 4 and 9 keeps rows whose resource belongs to group 4 or
		// 9, one row per such membership.
		criteria2 = criteriaUserId
				.and(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), groupIDs2, 8))
				.and(extraCriteria);
		query.setCriteria(criteria2);// complete access, resource group membership and the extra criteria
		
		return query;
	}

    /**
     * Combines direct shares and user-group shares. Ptrx_ResourceUser is joined on RESOURCEID and
     * ResGrpUserGroup by the groupIDObj array, both access types must be complete, and criteria1
     * is ANDed after them.
     */
    public static SelectQuery getPgsqlResourceQuery12(long userID, Long[] groupIDObj, Criteria criteria1) {
        final Table table = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        final SelectQuery resourceQuery = new SelectQueryImpl(table);
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 2));
        // The array condition names only ResGrpUserGroup.GROUPID, the same shape as the group
        // joins in queries 7 and 11.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), groupIDObj, 8), 1));
        final Column dummyCol = Column.createFunction("DUMMY_COL", new Object[] { userID });
        dummyCol.setType(-5);
        dummyCol.setColumnAlias("USERID");
        resourceQuery.addSelectColumn(dummyCol);
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // The two complete checks are combined before criteria1 is appended. Because the link is
        // AND, criteria1 can only narrow them, never relax them.
        final Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0).and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "complete", 0));
        resourceQuery.setCriteria(criteria2.and(criteria1));
        return resourceQuery;
    }
    
    public static SelectQuery getPgsqlResourceQuery13(long userID, Long[] groupIdArr, Criteria cr) {
        // Follows the user-group path of getPgsqlResourceQuery3, plus ResGrpUserGroup matched by
        // groupIdArr. userID only fills USERID.
        final Table table = Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
        final SelectQuery resourceQuery = new SelectQueryImpl(table);
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        // This table is joined last because it links to nothing earlier. Its only condition is the
        // groupIdArr comparison.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), groupIdArr, 8), 1));
        final Column dummyCol = Column.createFunction("DUMMY_COL", new Object[] { userID });
        dummyCol.setType(-5);
        dummyCol.setColumnAlias("USERID");
        resourceQuery.addSelectColumn(dummyCol);
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // ResGrpUserGroup and ResUserGroup must both be complete, and the caller's cr follows.
        final Criteria accessCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0).and(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "complete", 0));
        resourceQuery.setCriteria(accessCriteria.and(cr));
        return resourceQuery;
    }

    /**
     * getPgsqlResourceQuery9 for the criteria groups shared with user groups: the same path from
     * Ptrx_ResGrpUser to resources, with the groups in appIDs taken from Ptrx_ResGrpUserGroup
     * (alias Ptrx_Group) instead of Ptrx_ResGrpUser. The select list is that of query 9.
     */
    public static SelectQuery getPgsqlResourceQuery14(long longUserID, Long[] appIDs, Criteria cri) {
        final Table table = Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
        final SelectQuery sq = new SelectQueryImpl(table);
        // Links resource group members to Ptrx_ResGrpUser on GROUPID exactly as query 9 does; only
        // the aliased copy below differs.
        final Join joinResGrpUser = new Join(table, Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2);
        sq.addJoin(joinResGrpUser);
        final Join joinResourceGroupMembers = new Join(table, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
        sq.addJoin(joinResourceGroupMembers);
        final Join joinIdentification = new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
        sq.addJoin(joinIdentification);
        final Join joinPtrxPassword = new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
        sq.addJoin(joinPtrxPassword);
        final Join joinPtrxResourceSystemMembers = new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystemMembers);
        final Join joinPtrxResourceSystem = new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystem);
        // The Ptrx_Group alias here stands for Ptrx_ResGrpUserGroup, so the ACCESSTYPE check below
        // reads that table's access value.
        final Join joinGroup = new Join(table, Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_Group"), new Criteria(Column.getColumn("Ptrx_Group", "GROUPID"), appIDs, 8), 1);
        sq.addJoin(joinGroup);
        // The select list comes from addResourceQuery9SelectColumns, which holds the columns query
        // 9 writes inline. A change to one must be repeated in the other to keep the layouts
        // equal.
        addResourceQuery9SelectColumns(sq, longUserID);
        final Criteria cri1 = new Criteria(Column.getColumn("Ptrx_Group", "ACCESSTYPE"), "complete", 0);
        sq.setCriteria(cri1.and(cri));
        return sq;
    }

    /**
     * getPgsqlResourceQuery10 for the criteria groups shared with user groups: the same path from
     * Ptrx_UserGroupMembers through Ptrx_ResGrpUserGroup, with the groups in appIDs taken from
     * Ptrx_ResGrpUserGroup (alias Ptrx_Group) instead of Ptrx_ResGrpUser.
     */
    public static SelectQuery getPgsqlResourceQuery15(long longUserID, Long[] appIDs, Criteria cri) {
        final Table table = Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
        final SelectQuery sq = new SelectQueryImpl(table);
        // The first hop matches the user's group memberships to Ptrx_ResGrpUserGroup on
        // USERGROUPID, as in query 10.
        final Join joinPtrxResGrpUserGroup = new Join(table, Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2);
        sq.addJoin(joinPtrxResGrpUserGroup);
        final Join joinResourceGroupMembers = new Join(table, Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
        sq.addJoin(joinResourceGroupMembers);
        final Join joinPtrxResource = new Join(table, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
        sq.addJoin(joinPtrxResource);
        final Join joinIdentification = new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
        sq.addJoin(joinIdentification);
        final Join joinPtrxPassword = new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
        sq.addJoin(joinPtrxPassword);
        final Join joinPtrxResourceSystemMembers = new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystemMembers);
        final Join joinPtrxResourceSystem = new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystem);
        // Ptrx_ResGrpUserGroup is joined a second time, under alias Ptrx_Group, for the appIDs
        // test. The unaliased copy above carries the path to resource group members.
        final Join joinGroup = new Join(table, Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_Group"), new Criteria(Column.getColumn("Ptrx_Group", "GROUPID"), appIDs, 8), 1);
        sq.addJoin(joinGroup);
        // The shared column helper keeps this query's 54 columns identical to query 9 and query
        // 14.
        addResourceQuery9SelectColumns(sq, longUserID);
        final Criteria cri1 = new Criteria(Column.getColumn("Ptrx_Group", "ACCESSTYPE"), "complete", 0);
        sq.setCriteria(cri1.and(cri));
        return sq;
    }

    /** The USERID constant and the resource, system and account columns of getPgsqlResourceQuery9, in its order. */
    private static void addResourceQuery9SelectColumns(SelectQuery sq, long longUserID) {
        // Appends to sq in place, after any columns it already has. It should be called once, on a
        // query with no select columns yet, so that USERID lands first as in the other builders.
        final Column col = Column.createFunction("DUMMY_COL", new Object[] { longUserID });
        col.setType(-5);
        col.setColumnAlias("USERID");
        sq.addSelectColumn(col);
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","UDF_CHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","UDF_CHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","UDF_CHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","UDF_CHAR4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","UDF_CHAR5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","UDF_CHAR6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","UDF_CHAR7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","UDF_CHAR8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","UDF_CHAR9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","UDF_SCHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","UDF_SCHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","UDF_SCHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","UDF_DATE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","UDF_DATE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","UDF_DATE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","UDF_DATE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","UDF_FILE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","UDF_FILE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","UDF_FILE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","UDF_FILE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
    }

    /**
     * Sets no criteria, so rows are limited only by the joins, and userId only feeds the USERID
     * column. Beyond the shared 54 columns it adds A18 to A24 (account SCHAR1..3 and FILE1..4) and
     * PTRX_NOTES, 62 columns in all.
     */
    public static SelectQuery getPgsqlSuperResourceQuery1(long userId){
		Table resTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery query = new SelectQueryImpl(resTable);

		// criteria comparison 0 is equality; join types 1 and 2 as the query API defines them
		Join joinAcc = new Join(resTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
		query.addJoin(joinAcc);
		
		Join joinPass = new Join(resTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
		query.addJoin(joinPass);

		Join joinSystemMembers = new Join(resTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
		query.addJoin(joinSystemMembers);

		Join joinSystem = new Join(resTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
		query.addJoin(joinSystem);

		// Ptrx_Owner is joined but not filtered, so a resource with two owner rows appears twice
		// for each of its accounts.
		Join joinOwner = new Join(resTable, Table.getTable("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);
		query.addJoin(joinOwner);


		// USERID is built the same way as in the other builders: DUMMY_COL with the id, typed
		// BIGINT, and added first.
		Column userIdCol = Column.createFunction("DUMMY_COL",new Object[]{userId});
		userIdCol.setType(Types.BIGINT);
		userIdCol.setColumnAlias("USERID");
		query.addSelectColumn(userIdCol);

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","RESOURCEID"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC","RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME","DOMAINNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS","IPADDRESS"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1","UDF_LONG1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2","UDF_LONG2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3","UDF_LONG3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4","UDF_LONG4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1","UDF_CHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2","UDF_CHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3","UDF_CHAR3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4","UDF_CHAR4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5","UDF_CHAR5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6","UDF_CHAR6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7","UDF_CHAR7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8","UDF_CHAR8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9","UDF_CHAR9"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1","UDF_SCHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2","UDF_SCHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3","UDF_SCHAR3"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1","UDF_DATE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2","UDF_DATE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3","UDF_DATE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4","UDF_DATE4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1","UDF_FILE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2","UDF_FILE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3","UDF_FILE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4","UDF_FILE4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT","DEPT"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION","LOCATION"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL","RESOURCEURL"));

		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID","OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON","ICON"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","PTRX_LNAME"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1","A1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2","A2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3","A3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4","A4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5","A5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6","A6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7","A7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8","A8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9","A9"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1","A10"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2","A11"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3","A12"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4","A13"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1","A14"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2","A15"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3","A16"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4","A17"));
		// A18 to A24 extend the account numbering: COLUMN_SCHAR1..3 become A18..A20 and
		// COLUMN_FILE1..4 become A21..A24. For example, COLUMN_FILE2 is A22 (20 + 2).
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1","A18"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2","A19"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3","A20"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1","A21"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2","A22"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3","A23"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4","A24"));
		// DESCRIPTION of the password joined on PASSWDID, aliased PTRX_NOTES as in the recent and
		// favourite builders.
		query.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION","PTRX_NOTES"));
		// Returned without setCriteria, so every joined row is part of the result.
		return query;
	}

	/**
	 * Uses the same joins as getPgsqlSuperResourceQuery1 and likewise sets no criteria, but it
	 * stops at A17, with no A18 to A24 and no PTRX_NOTES. That gives the 54-column layout of the
	 * resource queries.
	 */
	public static SelectQuery getPgsqlSuperResourceQuery2(long userId){
		Table resTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery query = new SelectQueryImpl(resTable);

		Join joinAcc = new Join(resTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
		query.addJoin(joinAcc);

		Join joinPass = new Join(resTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
		query.addJoin(joinPass);

		Join joinSystemMembers = new Join(resTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
		query.addJoin(joinSystemMembers);

		Join joinSystem = new Join(resTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
		query.addJoin(joinSystem);

		Join joinOwner = new Join(resTable, Table.getTable("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);
		query.addJoin(joinOwner);


		Column userIdCol = Column.createFunction("DUMMY_COL",new Object[]{userId});
		userIdCol.setType(Types.BIGINT);
		userIdCol.setColumnAlias("USERID");
		query.addSelectColumn(userIdCol);

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","RESOURCEID"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC","RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME","DOMAINNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS","IPADDRESS"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1","UDF_LONG1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2","UDF_LONG2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3","UDF_LONG3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4","UDF_LONG4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1","UDF_CHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2","UDF_CHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3","UDF_CHAR3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4","UDF_CHAR4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5","UDF_CHAR5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6","UDF_CHAR6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7","UDF_CHAR7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8","UDF_CHAR8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9","UDF_CHAR9"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1","UDF_SCHAR1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2","UDF_SCHAR2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3","UDF_SCHAR3"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1","UDF_DATE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2","UDF_DATE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3","UDF_DATE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4","UDF_DATE4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1","UDF_FILE1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2","UDF_FILE2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3","UDF_FILE3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4","UDF_FILE4"));

		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT","DEPT"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION","LOCATION"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL","RESOURCEURL"));

		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID","OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON","ICON"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","PTRX_LNAME"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1","A1"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2","A2"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3","A3"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4","A4"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5","A5"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6","A6"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7","A7"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8","A8"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9","A9"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1","A10"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2","A11"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3","A12"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4","A13"));

		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1","A14"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2","A15"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3","A16"));
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4","A17"));
		// As in query 1 of this pair, the query is returned without criteria.
		return query;
	}

	/**
	 * Resources in one resource group. It joins the membership table on RESOURCEID and keeps rows
	 * whose GROUPID equals groupId. userId only fills USERID.
	 */
	public static SelectQuery getPgsqlResourceGroupQuery1(long userId, long groupId) {
		Table baseTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery finalQuery = new SelectQueryImpl(baseTable);
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
						Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
		finalQuery.addJoin(new Join(baseTable,
				Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
				2));
		finalQuery.addJoin(
				new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
						new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
								Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
						2));
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Owner", "Ptrx_Owner"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
		// The membership join is added last, after owner. The final criteria names its GROUPID
		// column, so this join must stay present.
		finalQuery.addJoin(new Join(baseTable,
				Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0),
				2));
		// Long.valueOf boxes the id explicitly, where other builders let autoboxing do it; both
		// place a Long in the array.
		Column userIdColumn = Column.createFunction("DUMMY_COL", new Object[] { Long.valueOf(userId) });
		userIdColumn.setType(-5);
		userIdColumn.setColumnAlias("USERID");
		finalQuery.addSelectColumn(userIdColumn);
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
		// Equality on a single group id. A resource listed in that group yields one row for each
		// combination of its accounts and owner rows.
		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
				Long.valueOf(groupId), 0));
		return finalQuery;
	}

	/**
	 * The same query as getPgsqlResourceGroupQuery1 for several groups. A resource in two of the
	 * listed groups appears once for each, since membership rows are not collapsed.
	 */
	public static SelectQuery getPgsqlResourceGroupQuery2(long userId, Long[] groupIdArr) {
		Table baseTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery finalQuery = new SelectQueryImpl(baseTable);
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
						Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
		finalQuery.addJoin(new Join(baseTable,
				Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
				2));
		finalQuery.addJoin(
				new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
						new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
								Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
						2));
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Owner", "Ptrx_Owner"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
		finalQuery.addJoin(new Join(baseTable,
				Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0),
				2));
		Column userIdColumn = Column.createFunction("DUMMY_COL", new Object[] { Long.valueOf(userId) });
		userIdColumn.setType(-5);
		userIdColumn.setColumnAlias("USERID");
		finalQuery.addSelectColumn(userIdColumn);
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
		// groupIdArr is compared with comparator 8, the same code the array joins in this file
		// use.
		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), groupIdArr,
				8));
		return finalQuery;
	}

    /**
     * Returns a row for each account in userID's recent-passwords list, in the PTRX_, C and A
     * alias layout that getPwdGroupViewSelectCols and getGroupBy read. PTRX_PWD and PTRX_ATYPE are
     * constants, and PTRX_TIME comes from the user's own Ptrx_AccessedTime row.
     */
    public static SelectQuery getPgsqlRecentPasswords(long userID) {
        // Assigned null and then the resource table; despite its name, it is the base table of the
        // query.
        Table masterPrivileges = null;
        masterPrivileges = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        final SelectQuery finalQuery = new SelectQueryImpl(masterPrivileges);

        // Join types: 2 = inner join, 1 = left join; criteria comparator 0 = equal
        //*****************JOINS************************
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
        // Ptrx_RecentPasswords is joined on ACCOUNTID, so an account shows up once per
        // recent-password row. For example, rows for two users on one account give two rows, and
        // the USERID criteria then keeps one.
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_RecentPasswords", "Ptrx_RecentPasswords"),
                new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_RecentPasswords", "ACCOUNTID"), 0), 2));
        // Ptrx_PassBasedAuthen is joined, but none of its columns is selected or filtered in this
        // method.
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),
                new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_Password", "Ptrx_Password"),
                new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
                new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        // USERID = userID sits inside the join condition, so only this user's access rows attach.
        // Another user's row for the same account never matches.
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_AccessedTime", "Ptrx_AccessedTime"),
                new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userID), 0)), 1));

        //*****************Columns**********************
        final Column USERID = Column.createFunction("DUMMY_COL", new Object[]{userID});
        USERID.setType(Types.BIGINT);
        USERID.setColumnAlias("USERID");
        finalQuery.addSelectColumn(USERID);
        // From here the aliases switch to the PTRX_ names: RESOURCEID becomes PTRX_RID, ACCOUNTID
        // becomes PTRX_AID, RESOURCENAME becomes PTRX_RNAME, RESOURCEURL becomes PTRX_RURL and
        // RESOURCEDESC becomes PTRX_DESC.
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        // PTRX_PWD is a DUMMY_COL built from an empty string and typed Types.CHAR. No password
        // value is selected, and every row has the same value here, so grouping on it does not
        // split rows.
        final Column PWD = Column.createFunction("DUMMY_COL", new Object[]{""});
        PWD.setType(Types.CHAR);
        PWD.setColumnAlias("PTRX_PWD");
        finalQuery.addSelectColumn(PWD);
        // PTRX_ATYPE is a constant 1 typed BIGINT, so the MIN taken in getPwdGroupViewSelectCols
        // is 1 for rows from this builder.
        final Column TYPE = Column.createFunction("DUMMY_COL", new Object[]{1});
        TYPE.setType(Types.BIGINT);
        TYPE.setColumnAlias("PTRX_ATYPE");
        finalQuery.addSelectColumn(TYPE);
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
        // PTRX_TIME is this user's Ptrx_AccessedTime.TIMESTAMP for the account, because of the
        // user condition in the join above.
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
        // Resource custom columns in C order: CHAR1..9 become C1..C9, LONG1..4 become C10..C13,
        // DATE1..4 become C14..C17, SCHAR1..3 become C18..C20 and FILE1..4 become C21..C24. For
        // example, COLUMN_DATE2 lands in C15 (13 + 2).
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "C10"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "C11"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "C12"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "C13"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "C14"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "C15"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "C16"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "C17"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "C18"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "C19"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "C20"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "C21"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "C22"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "C23"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "C24"));

        // Account custom columns use the same order under A1 to A24, so C n and A n hold the same
        // kind of column.
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // SCHAR and FILE come after DATE in both numberings, which is why A18 to A24 follow A17
        // here.
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1", "A18"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2", "A19"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3", "A20"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1", "A21"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2", "A22"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3", "A23"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4", "A24"));
        // PTRX_NOTES is last, giving 63 columns after USERID, matching the 63 names
        // getPwdGroupViewSelectCols reads.
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES"));
        // The only where condition is on the owner of the recent entry. The user id in the
        // AccessedTime join only chooses timestamps.
        finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_RecentPasswords", "USERID"), Long.valueOf(userID), 0));
        return finalQuery;
    }

	/**
	 * Builds a query for the recent password accesses of the given user on the given resource,
	 * with resource, account and custom column details.
	 */
	public static SelectQuery getPgsqlRecentAutoLogons(long userid, long resourceid)
	{
		// Uses the same joins and the same 64 columns as getPgsqlRecentPasswords, with an extra
		// RESOURCEID filter so that only one resource's accounts come back.
		Table RESOURCETABLE = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery finalQuery = new SelectQueryImpl(RESOURCETABLE);

		// join types: 2 = inner join, 1 = left join; criteria comparator 0 = equal
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_Account", "Ptrx_Account"),
									new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
												 Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
									2));
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_RecentPasswords", "Ptrx_RecentPasswords"),
									new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),
												 Column.getColumn("Ptrx_RecentPasswords", "ACCOUNTID"), 0),
									2));
		// Joined as in getPgsqlRecentPasswords; no column of Ptrx_PassBasedAuthen is read below.
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),
									new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
												 Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0),
									1));
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_Password", "Ptrx_Password"),
									new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
												 Column.getColumn("Ptrx_Password", "PASSWDID"), 0),
									1));
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
									new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
												 Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
									1));
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
									new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
												 Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
									1));
		// The user condition is inside the join here too, so PTRX_TIME reflects this user's access
		// only.
		finalQuery.addJoin(new Join(RESOURCETABLE, Table.getTable("Ptrx_AccessedTime", "Ptrx_AccessedTime"),
									new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),
												 Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and((new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userid), 0))),
									1));

		// column is used for USERID and later for PTRX_ATYPE, while pwdColumn gets its own
		// variable. Reassigning leaves the columns already added as they were.
		Column column= null;
		column = Column.createFunction("DUMMY_COL",new Object[]{userid});
		column.setType(-5);
		column.setColumnAlias("USERID");
		finalQuery.addSelectColumn(column);
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"RESOURCEID" ,"PTRX_RID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account" ,"ACCOUNTID" ,"PTRX_AID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"RESOURCENAME" ,"PTRX_RNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"RESOURCEURL" ,"PTRX_RURL"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"RESOURCEDESC" ,"PTRX_DESC"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"DOMAINNAME" ,"DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account" ,"LOGINNAME" ,"PTRX_LNAME"));

		Column pwdColumn = Column.createFunction("DUMMY_COL",new Object[]{""});
		// 1 is java.sql.Types.CHAR, the same type getPgsqlRecentPasswords gives PTRX_PWD by name.
		pwdColumn.setType(1);
		pwdColumn.setColumnAlias("PTRX_PWD");
		finalQuery.addSelectColumn(pwdColumn);

		// The constant 1 for PTRX_ATYPE, typed with -5, which is java.sql.Types.BIGINT.
		column = Column.createFunction("DUMMY_COL",new Object[]{1});
		column.setType(-5);
		column.setColumnAlias("PTRX_ATYPE");
		finalQuery.addSelectColumn(column);

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem" ,"OPERATINGSYSTEM" ,"PTRX_OSTYPE"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime" ,"TIMESTAMP" ,"PTRX_TIME"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"IPADDRESS" ,"PTRX_DNSN"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"DEPARTMENT" ,"PTRX_DEPT"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource" ,"LOCATION" ,"PTRX_LOTN"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","C1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","C2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","C3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","C4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","C5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","C6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","C7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","C8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","C9"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","C10"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","C11"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","C12"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","C13"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","C14"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","C15"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","C16"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","C17"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","C18"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","C19"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","C20"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","C21"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","C22"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","C23"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","C24"));



		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR1","A18"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR2","A19"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR3","A20"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE1","A21"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE2","A22"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE3","A23"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE4","A24"));

		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Password" ,"DESCRIPTION" ,"PTRX_NOTES"));


		Criteria c1 = new Criteria(Column.getColumn("Ptrx_RecentPasswords","USERID"),Long.valueOf(userid),0);
		Criteria c2 = new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Long.valueOf(resourceid),0);
		// Both conditions must hold. For example, userid 12 and resourceid 40 keep only user 12's
		// recent entries on accounts of resource 40.
		finalQuery.setCriteria(c1.and(c2));

		return finalQuery;
	}

    // Builds the query for the favourite auto-logon passwords of the given user on the given resource.
    public static SelectQuery getPgsqlFavouriteAutoLogonPasswords(long userId,long resourceId) 
	{
		// The favourite-passwords counterpart of getPgsqlRecentAutoLogons: Ptrx_FavouritePasswords
		// replaces Ptrx_RecentPasswords, and the filter is its USERID together with the resource
		// id. Each join is built as table, criteria and Join and then added right away, so the
		// order below is the join order.
		Table ptrxResourceTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		
        SelectQuery selectQuery = new SelectQueryImpl(ptrxResourceTable);

        //Join the table
        Table ptrxAccountTable = Table.getTable("Ptrx_Account", "Ptrx_Account");

        Criteria c1 = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0);

        // Join type 2 for the account, as in the recent builders; the password and system joins
        // further down use type 1.
        Join accountJoin = new Join(ptrxResourceTable, ptrxAccountTable, c1, 2);

        selectQuery.addJoin(accountJoin);
		
		Table PTRX_FAV_PASSWORD_TBL = Table.getTable("Ptrx_FavouritePasswords", "Ptrx_FavouritePasswords");
        Criteria PTRX_FAVPASSWORDS_CRITERIA = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_FavouritePasswords", "ACCOUNTID"), 0);
        // Favourite rows link by ACCOUNTID, so an account with favourite rows from several users
        // yields one row per favourite until the USERID criteria narrows them.
        Join PTRX_FAV_PASSWORD_JOIN = new Join(ptrxResourceTable, PTRX_FAV_PASSWORD_TBL, PTRX_FAVPASSWORDS_CRITERIA, 2);
        selectQuery.addJoin(PTRX_FAV_PASSWORD_JOIN);
		
        
		Table passBasedTable = Table.getTable("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen");

        Criteria c_2 = new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0);

        // Ptrx_PassBasedAuthen is joined on PASSWDID, but nothing below selects or filters its
        // columns.
        Join passJoin = new Join(ptrxResourceTable, passBasedTable, c_2, 1);

        selectQuery.addJoin(passJoin);

		Table passwordTable = Table.getTable("Ptrx_Password", "Ptrx_Password");

        Criteria c3 = new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0);

        Join passwordJoin = new Join(ptrxResourceTable, passwordTable, c3, 1);

        selectQuery.addJoin(passwordJoin);
		
        Table resourceSystemMemberTable = Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");

        Criteria c4 = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0);

        Join resourceSystemMemberJoin = new Join(ptrxResourceTable, resourceSystemMemberTable, c4, 1);

        selectQuery.addJoin(resourceSystemMemberJoin);

        Table ResourceSystemTable = Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");

        Criteria c5 = new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0);

        Join ResourceSystemJoin = new Join(ptrxResourceTable, ResourceSystemTable, c5, 1);

        selectQuery.addJoin(ResourceSystemJoin);
	
		Table PTRX_ACCESSEDTIME_TBL = Table.getTable("Ptrx_AccessedTime", "Ptrx_AccessedTime");
        Criteria accesstimeCriteria = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"),
                0);
		
		Criteria updateCriteria_user = new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"),Long.valueOf(userId),0);
		
		// The combined value is assigned back and used for the join. Without the USERID part, the
		// join would also attach other users' access timestamps.
		accesstimeCriteria=accesstimeCriteria.and(updateCriteria_user);

		

        // The access-time join is added last because its condition names Ptrx_Account.
        Join accesstimeJoin = new Join(ptrxResourceTable, PTRX_ACCESSEDTIME_TBL, accesstimeCriteria, 1);
        selectQuery.addJoin(accesstimeJoin);

		// USERID is built from userId and typed BIGINT, first in the select list as in the other
		// PTRX_ builders.
		Column userid_col = Column.createFunction("DUMMY_COL", new Object[] { userId });
		userid_col.setType(Types.BIGINT);
		userid_col.setColumnAlias("USERID");
		selectQuery.addSelectColumn(userid_col);
		
		Column Col_Resourceid = Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID");
		selectQuery.addSelectColumn(Col_Resourceid);

		Column Col_accountid = Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID");
		selectQuery.addSelectColumn(Col_accountid);

		Column Col_Resourcename = Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME");
		selectQuery.addSelectColumn(Col_Resourcename);

		Column Col_ResourceUrl = Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL");
		selectQuery.addSelectColumn(Col_ResourceUrl);

		Column Col_ResourceDesc = Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC");
		selectQuery.addSelectColumn(Col_ResourceDesc);

		Column domainname = Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME");
		selectQuery.addSelectColumn(domainname);

		Column Col_Loginname = Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME");
		selectQuery.addSelectColumn(Col_Loginname);

		// A constant empty string as PTRX_PWD, typed Types.CHAR, so no password value is selected.
		Column pass_col = Column.createFunction("DUMMY_COL", new Object[] { "" });
		pass_col.setType(Types.CHAR);
		pass_col.setColumnAlias("PTRX_PWD");
		selectQuery.addSelectColumn(pass_col);

		// A constant 1 as PTRX_ATYPE, typed BIGINT.
		Column auto_col = Column.createFunction("DUMMY_COL", new Object[] { 1 });
		auto_col.setType(Types.BIGINT);
		auto_col.setColumnAlias("PTRX_ATYPE");
		selectQuery.addSelectColumn(auto_col);

		Column ostype = Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE");
		selectQuery.addSelectColumn(ostype);

		Column PTRX_TIME = Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME");
		selectQuery.addSelectColumn(PTRX_TIME);

		Column PTRX_DNSN = Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN");
		selectQuery.addSelectColumn(PTRX_DNSN);

		Column PTRX_DEPT = Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT");
		selectQuery.addSelectColumn(PTRX_DEPT);

		Column LOTC = Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN");
		selectQuery.addSelectColumn(LOTC);

		// The C and A numbering is the same as in getPgsqlRecentPasswords; for example, C10 is
		// COLUMN_LONG1 and C18 is COLUMN_SCHAR1.
		Column C1 = Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1");
		selectQuery.addSelectColumn(C1);

		Column C2 = Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2");
		selectQuery.addSelectColumn(C2);

		Column C3 = Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3");
		selectQuery.addSelectColumn(C3);

		Column C4 = Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4");
		selectQuery.addSelectColumn(C4);

		Column C5 = Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5");
		selectQuery.addSelectColumn(C5);

		Column C6 = Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6");
		selectQuery.addSelectColumn(C6);

		Column C7 = Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7");
		selectQuery.addSelectColumn(C7);

		Column C8 = Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8");
		selectQuery.addSelectColumn(C8);

		Column C9 = Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9");
		selectQuery.addSelectColumn(C9);

		Column C10 = Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "C10");
		selectQuery.addSelectColumn(C10);

		Column C11 = Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "C11");
		selectQuery.addSelectColumn(C11);

		Column C12 = Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "C12");
		selectQuery.addSelectColumn(C12);

		Column C13 = Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "C13");
		selectQuery.addSelectColumn(C13);

		Column C14 = Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "C14");
		selectQuery.addSelectColumn(C14);

		Column C15 = Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "C15");
		selectQuery.addSelectColumn(C15);

		Column C16 = Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "C16");
		selectQuery.addSelectColumn(C16);

		Column C17 = Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "C17");
		selectQuery.addSelectColumn(C17);

		Column C18 = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "C18");
		selectQuery.addSelectColumn(C18);

		Column C19 = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "C19");
		selectQuery.addSelectColumn(C19);

		Column C20 = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "C20");
		selectQuery.addSelectColumn(C20);

		Column C21 = Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "C21");
		selectQuery.addSelectColumn(C21);

		Column C22 = Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "C22");
		selectQuery.addSelectColumn(C22);

		Column C23 = Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "C23");
		selectQuery.addSelectColumn(C23);

		Column C24 = Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "C24");
		selectQuery.addSelectColumn(C24);

		// Account columns A1 to A24 follow the same kind order: CHAR, LONG, DATE, SCHAR, FILE.
		Column A1 = Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1");
		selectQuery.addSelectColumn(A1);

		Column A2 = Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2");
		selectQuery.addSelectColumn(A2);

		Column A3 = Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3");
		selectQuery.addSelectColumn(A3);

		Column A4 = Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4");
		selectQuery.addSelectColumn(A4);

		Column A5 = Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5");
		selectQuery.addSelectColumn(A5);

		Column A6 = Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6");
		selectQuery.addSelectColumn(A6);

		Column A7 = Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7");
		selectQuery.addSelectColumn(A7);

		Column A8 = Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8");
		selectQuery.addSelectColumn(A8);

		Column A9 = Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9");
		selectQuery.addSelectColumn(A9);

		Column A10 = Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10");
		selectQuery.addSelectColumn(A10);

		Column A11 = Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11");
		selectQuery.addSelectColumn(A11);

		Column A12 = Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12");
		selectQuery.addSelectColumn(A12);

		Column A13 = Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13");
		selectQuery.addSelectColumn(A13);

		Column A14 = Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14");
		selectQuery.addSelectColumn(A14);

		Column A15 = Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15");
		selectQuery.addSelectColumn(A15);

		Column A16 = Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16");
		selectQuery.addSelectColumn(A16);

		Column A17 = Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17");
		selectQuery.addSelectColumn(A17);

		// A18 to A20 are the account SCHAR columns, placed after the four DATE columns.
		Column A18 = Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1", "A18");
		selectQuery.addSelectColumn(A18);

		Column A19 = Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2", "A19");
		selectQuery.addSelectColumn(A19);

		Column A20 = Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3", "A20");
		selectQuery.addSelectColumn(A20);

		Column A21 = Column.getColumn("Ptrx_Account", "COLUMN_FILE1", "A21");
		selectQuery.addSelectColumn(A21);

		Column A22 = Column.getColumn("Ptrx_Account", "COLUMN_FILE2", "A22");
		selectQuery.addSelectColumn(A22);

		Column A23 = Column.getColumn("Ptrx_Account", "COLUMN_FILE3", "A23");
		selectQuery.addSelectColumn(A23);

		Column A24 = Column.getColumn("Ptrx_Account", "COLUMN_FILE4", "A24");
		selectQuery.addSelectColumn(A24);

		// PTRX_NOTES closes the list, so this query has the same 64 columns in the same order as
		// the recent builders.
		Column PTRX_NOTES = Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES");
		selectQuery.addSelectColumn(PTRX_NOTES);

		// For example, userId 12 and resourceId 40 keep the accounts of resource 40 that have a
		// Ptrx_FavouritePasswords row for user 12.
		Criteria criteria_sql = new Criteria(
				Column.getColumn("Ptrx_FavouritePasswords", "USERID"),
				Long.valueOf(userId),
			    0).
				and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Long.valueOf(resourceId), 0));

		selectQuery.setCriteria(criteria_sql);		
        return selectQuery;
    }

    // Select query for the favourite auto-logon entries of the given user.
    public static SelectQuery getPgsqlFavAutoLogons(long userId) {
        // Returns all of userId's favourite rows across resources, with the same joins and columns
        // as getPgsqlFavouriteAutoLogonPasswords but with DISTINCT and no resource filter.
        Table resourceTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery pgsqlFavAutoLogons = new SelectQueryImpl(resourceTable);
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_FavouritePasswords", "Ptrx_FavouritePasswords"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_FavouritePasswords", "ACCOUNTID"), 0), 2));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_AccessedTime", "Ptrx_AccessedTime"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userId), 0)), 1));
        // DISTINCT removes rows equal in every selected column, such as copies produced by
        // duplicate joined rows. Rows that differ only in PTRX_TIME or in any custom column stay
        // separate.
        pgsqlFavAutoLogons.setDistinct(true);
        // DUMMY_COL with userId, typed -5, which is Types.BIGINT.
        Column dummyColumn = Column.createFunction("DUMMY_COL", new Object[] { userId });
        dummyColumn.setType(-5);
        dummyColumn.setColumnAlias("USERID");
        pgsqlFavAutoLogons.addSelectColumn(dummyColumn);
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        Column accountPassDummyColumn = Column.createFunction("DUMMY_COL", new Object[] { "" });
        accountPassDummyColumn.setType(1);
        accountPassDummyColumn.setColumnAlias("PTRX_PWD");
        pgsqlFavAutoLogons.addSelectColumn(accountPassDummyColumn);
        // dummyColumn is pointed at a new column for PTRX_ATYPE. The USERID column added above is
        // a separate object and is not changed by the reassignment.
        dummyColumn = Column.createFunction("DUMMY_COL", new Object[] { 1 });
        dummyColumn.setType(-5);
        dummyColumn.setColumnAlias("PTRX_ATYPE");
        pgsqlFavAutoLogons.addSelectColumn(dummyColumn);
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "C10"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "C11"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "C12"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "C13"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "C14"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "C15"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "C16"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "C17"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "C18"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "C19"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "C20"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "C21"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "C22"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "C23"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "C24"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1", "A18"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2", "A19"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3", "A20"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1", "A21"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2", "A22"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3", "A23"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4", "A24"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES"));
        // The only criteria is the favourite row's owner; the user id in the AccessedTime join
        // only selects timestamps.
        Criteria userCrit = new Criteria(Column.getColumn("Ptrx_FavouritePasswords", "USERID"), Long.valueOf(userId), 0);
        pgsqlFavAutoLogons.setCriteria(userCrit);
        return pgsqlFavAutoLogons;
    }

    /**
     * A group-by for the PTRX_ alias layout under any table alias. With userIdFlag false it lists
     * 60 columns; with true it adds USERID at the front and PTRX_TIME after PTRX_PWD, 62 in all.
     * DOMAINNAME and PTRX_ATYPE never appear, so a select grouped this way has to aggregate them
     * or leave them out.
     */
    public static GroupByClause getGroupBy(String tableAlias, boolean userIdFlag) {
        // A raw ArrayList; GroupByClause receives it as it receives the typed list in
        // getPwdGroupViewGroupByCols.
        ArrayList list = new ArrayList();
        // USERID is grouped only when requested. Without it, rows of several users with otherwise
        // equal values fold into one group.
        if (userIdFlag) {
            list.add(new GroupByColumn(Column.getColumn(tableAlias, "USERID"), false));
        }
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RID"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_AID"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RNAME"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DESC"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_LNAME"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_PWD"), false));
        // PTRX_TIME follows the same flag. With the flag off, rows differing only in access time
        // merge into one group.
        if (userIdFlag) {
            list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_TIME"), false));
        }
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DNSN"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DEPT"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_LOTN"), false));
        // The order here differs from the select order of the builders; which rows share a group
        // does not depend on the order of GROUP BY columns.
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_OSTYPE"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RURL"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C1"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C2"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C3"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C4"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C5"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C6"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C7"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C8"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C9"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C10"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C11"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C12"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C13"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C14"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C15"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C16"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C17"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C18"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C19"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C20"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C21"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C22"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C23"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C24"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A1"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A2"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A3"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A4"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A5"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A6"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A7"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A8"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A9"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A10"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A11"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A12"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A13"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A14"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A15"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A16"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A17"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A18"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A19"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A20"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A21"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A22"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A23"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A24"), false));
        // PTRX_NOTES is last; C1 to C24 and A1 to A24 are always present whatever the flag.
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_NOTES"), false));
        // The list is wrapped as built, so the flag decides whether the clause has 60 or 62
        // columns.
        GroupByClause groupby = new GroupByClause(list);
        return groupby;
    }

    /**
     * A coarser group-by of 33 columns: resource-level names, PTRX_ATYPE and C1 to C24, with no
     * account, login, password, time, notes or A columns. Rows of different accounts on one
     * resource fall into one group when their grouped values match; for example, three accounts of
     * resource 40 with equal values become one group.
     */
    public static GroupByClause getPgautoLogonGroupBy(String tableAlias) {
        ArrayList list = new ArrayList();
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RID"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RNAME"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DESC"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DNSN"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DEPT"), false));
        // PTRX_ATYPE is grouped here as a plain column, whereas getPwdGroupViewSelectCols
        // aggregates it with MIN, so the two clauses go with different select lists.
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_ATYPE"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_LOTN"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_OSTYPE"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RURL"), false));
        // Only the resource custom columns are grouped. Any account column in the matching select
        // must be aggregated or left out.
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C1"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C2"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C3"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C4"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C5"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C6"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C7"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C8"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C9"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C10"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C11"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C12"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C13"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C14"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C15"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C16"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C17"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C18"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C19"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C20"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C21"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C22"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C23"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C24"), false));
        GroupByClause groupby = new GroupByClause(list);
        return groupby;
    }
}
