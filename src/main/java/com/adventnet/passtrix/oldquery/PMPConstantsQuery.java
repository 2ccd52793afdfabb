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

/**
 * Builds the column lists, group-by clause and resource query behind the password group view.
 * Every method builds fresh objects on each call, so callers may change what they get back.
 */
public class PMPConstantsQuery {

    /**
     * Returns 63 columns of derivedTableName in a fixed order. PTRX_ATYPE is the only aggregated
     * column; the other 62 must match getPwdGroupViewGroupByCols one for one. That clause always
     * uses the table name "PTABLE", so callers that combine the two should pass "PTABLE" here.
     */
    public static List<Column> getPwdGroupViewSelectCols(String derivedTableName){
        List<Column> selectCols = new ArrayList<>();
        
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
        
        Column col6 = Column.getColumn(derivedTableName, "DOMAINNAME");
        selectCols.add(col6);
        
        Column col7 = Column.getColumn(derivedTableName, "PTRX_LNAME");
        selectCols.add(col7);
        
        Column col8 = Column.getColumn(derivedTableName, "PTRX_PWD");
        selectCols.add(col8);
        
        // account type is aggregated with MIN, so it is left out of the group-by clause
        Column col9 = Column.getColumn(derivedTableName, "PTRX_ATYPE").minimum();
        col9.setType(1);
        // The alias keeps the aggregate under the name PTRX_ATYPE, so the result is read by the
        // same name as the plain columns around it.
        col9.setColumnAlias("PTRX_ATYPE");
        selectCols.add(col9);
        
        Column col10 = Column.getColumn(derivedTableName, "PTRX_OSTYPE");
        selectCols.add(col10);
        
        Column col11 = Column.getColumn(derivedTableName, "PTRX_TIME");
        selectCols.add(col11);
        
        Column col12 = Column.getColumn(derivedTableName, "PTRX_DNSN");
        selectCols.add(col12);
        
        Column col13 = Column.getColumn(derivedTableName, "PTRX_DEPT");
        selectCols.add(col13);
        
        Column col14 = Column.getColumn(derivedTableName, "PTRX_LOTN");
        selectCols.add(col14);
        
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
        
        Column col63 = Column.getColumn(derivedTableName, "PTRX_NOTES");
        selectCols.add(col63);
        
        return selectCols;
    }
    
    /**
     * Groups by the 62 plain columns of getPwdGroupViewSelectCols, with PTRX_ATYPE left out. When
     * a plain column is added to or removed from that list, change this clause in the same way.
     * Otherwise SQL rejects the query, because every non-aggregated select column must appear in
     * GROUP BY. The table name is fixed as "PTABLE" whatever name the select list was built with.
     */
    public static GroupByClause getPwdGroupViewGroupByCols(){
        String derivedTableName = "PTABLE";
        List<GroupByColumn> groupCol = new ArrayList<>();
        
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
        
        // There is no group9 because col9 (PTRX_ATYPE) is aggregated with MIN rather than grouped.
        GroupByColumn group10 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false);
        groupCol.add(group10);
        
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
        
        GroupByColumn group63 = new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false);
        groupCol.add(group63);
        
        GroupByClause groupByClause = new GroupByClause(groupCol);
        return groupByClause;
    }
    
    /**
     * Lists the resources owned by userId with their system, account login name and custom fields.
     * Each row also carries userId as a constant USERID column. Every join keys on RESOURCEID,
     * directly or through a joined table, so a resource with several accounts or system
     * memberships returns one row per combination, not one row per resource.
     */
    public static SelectQuery getPgsqlResourceQuery1(long userId){
        Table ptrx_resourcetab = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        Table ptrx_accounttab = Table.getTable("Ptrx_Account", "Ptrx_Account");
        Table ptrx_passwordtab = Table.getTable("Ptrx_Password", "Ptrx_Password");
        Table ptrx_resourcesystemmember = Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
        Table ptrx_resourcesystemtab = Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
        Table ptrx_ownertab = Table.getTable("Ptrx_Owner", "Ptrx_Owner");


        SelectQuery oldQuery = new SelectQueryImpl(ptrx_resourcetab);

        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_accounttab, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        // The join is attached to Ptrx_Resource, but its condition uses Ptrx_Account.PASSWDID, so
        // it depends on the Ptrx_Account join above. Keep this join after that one.
        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_passwordtab, new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        
        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_resourcesystemmember, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        // This condition uses Ptrx_ResourceSystemMembers.OSID, so the members join on the line
        // above must come first.
        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_resourcesystemtab, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        oldQuery.addJoin(new Join(ptrx_resourcetab, ptrx_ownertab, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
        // userId goes in as a constant function argument, so every row repeats the requested user
        // id. Its type is set to BIGINT so the value is read back as a long, and the USERID alias
        // names it in the result.
        Column userIdCol = Column.createFunction("DUMMY_COL", new Object[]{userId});
        userIdCol.setType(Types.BIGINT);
        userIdCol.setColumnAlias("USERID");
        oldQuery.addSelectColumn(userIdCol);
        // Resource columns keep their names, except DEPARTMENT, which is aliased DEPT, and the
        // COLUMN_* custom fields, which are renamed UDF_* with the same suffix (for example
        // COLUMN_DATE2 becomes UDF_DATE2).
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID", "RESOURCEID"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "RESOURCENAME"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC", "RESOURCEDESC"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME", "DOMAINNAME"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS", "IPADDRESS"));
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
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT", "DEPT"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION", "LOCATION"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL", "RESOURCEURL"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID", "OSID"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON", "ICON"));
        
        // The login name gets the alias PTRX_LNAME, the same name getPwdGroupViewSelectCols reads.
        oldQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        // Account custom fields get the aliases A1 to A17 in order. COLUMN_CHAR1 to 9 become A1 to
        // A9, COLUMN_LONG1 to 4 become A10 to A13, and COLUMN_DATE1 to 4 become A14 to A17. For
        // example, COLUMN_LONG3 becomes A12. Adding a field shifts every alias after it, so append
        // new fields at the end.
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
        
        // The filter sits in WHERE and compares Ptrx_Owner.USERID with a non-null value. A row
        // with no Ptrx_Owner match has NULL there and fails the comparison, so only resources with
        // an owner row for userId are returned, whichever kind of join brings in Ptrx_Owner.
        // userId is a primitive long, so the value is never null.
        oldQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Long.valueOf(userId), 0));
        
        return oldQuery;
    }
}
