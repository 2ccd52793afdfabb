package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;

/**
 * Builds the super-admin select query for PostgreSQL, joining the resource,
 * account, password and access-time tables and adding the columns to return.
 */
public class SPMPConstantsQuery {

    /**
     * Builds the query without running it. userID filters Ptrx_AccessedTime and is also returned
     * on every row. folderID is read only when userFolderView is true.
     */
    public static SelectQuery getPgsqlSuperAdminQuery(long userID, boolean connTabView, boolean userFolderView, Long folderID, boolean isGlobalSearch) {
        // Join types: 2 = inner join, 1 = left join; criteria comparator 0 = equal
        // Owner table
        Table ownerTable = new Table("Ptrx_Owner", "Ptrx_Owner");
        SelectQuery query = new SelectQueryImpl(ownerTable);
        // Join Owner to Resource
        Join ResOwnJoin = new Join(ownerTable, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
        query.addJoin(ResOwnJoin);

        if (connTabView) {
            // The condition refers to Ptrx_Resource, so this join must stay after ResOwnJoin even
            // though its base is ownerTable.
            Join connJoin = new Join(ownerTable, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 1);
            query.addJoin(connJoin);
        }

        // This is a left join, so a resource with no accounts still gives one row with null
        // account columns, and a resource with three accounts gives three rows.
        Join AccOwnJoin = new Join(ownerTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
        query.addJoin(AccOwnJoin);

        if(userFolderView) {
            Join mapperResJoin = new Join("Ptrx_Resource", "Ptrx_UserFolderResourceMapper", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            query.addJoin(mapperResJoin);

            Join mapperAccJoin = new Join("Ptrx_Account", "Ptrx_UserFolderAccountMapper", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 1);
            query.addJoin(mapperAccJoin);

            Criteria ufRescri = new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0).or(new Criteria(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0));
            // The folder id is part of the join condition. A row survives only if its account or
            // its resource is mapped to folderID.
            ufRescri = ufRescri.and(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderID, 0));

            // This is an inner join, unlike the two mapper joins above. It narrows the result to
            // the chosen folder and must come after both mappers, whose columns its condition
            // uses.
            Join folderJoin = new Join(new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper"), new Table("Ptrx_UserFolders", "Ptrx_UserFolders"), ufRescri, 2);
            query.addJoin(folderJoin);
        }

        // These joins use Ptrx_Account.PASSWDID, so they must follow AccOwnJoin.
        Join PassAccJoin = new Join(ownerTable, new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1);
        query.addJoin(PassAccJoin);
        Join pwdJoin = new Join(ownerTable, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
        query.addJoin(pwdJoin);
        // Join to Resource - ResourceSystemMembers
        Join resSysMembJoin = new Join(ownerTable,new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),0),1);
        query.addJoin(resSysMembJoin);

        // Join to ResourceSystemMembers - ResourceSystem
        Join sysMembSysJoin = new Join(ownerTable,new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),Column.getColumn("Ptrx_ResourceSystem", "OSID"),0),1);
        // This condition uses Ptrx_ResourceSystemMembers.OSID, so it must stay after
        // resSysMembJoin.
        query.addJoin(sysMembSysJoin);

        Criteria timeCri = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0);
        // The USERID test sits in this left join's condition, not in a WHERE clause. Accounts this
        // user never accessed still appear, with a null PTRX_TIME; filtering afterwards would drop
        // them.
        timeCri = timeCri.and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userID), 0));
        Join accTimeJoin = new Join(ownerTable, new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"), timeCri, 1);
        query.addJoin(accTimeJoin);

        // The caller's userID is returned as a constant BIGINT column named USERID rather than
        // read from a table.
        Column dummyCol = Column.createFunction("DUMMY_COL", new Object[]{userID});
        dummyCol.setType(Types.BIGINT);
        dummyCol.setColumnAlias("USERID");
        query.addSelectColumn(dummyCol);
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        // PTRX_PWD is a constant and is not read from Ptrx_Password. Only DESCRIPTION is taken
        // from that table.
        Column pwdDummyCol = Column.createFunction("DUMMY_COL", new Object[]{""});
        pwdDummyCol.setType(Types.CHAR);
        pwdDummyCol.setColumnAlias("PTRX_PWD");
        query.addSelectColumn(pwdDummyCol);
        // Every row reports the same PTRX_ATYPE value, whatever is in Ptrx_PassBasedAuthen.
        Column authTypeDummy = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        authTypeDummy.setType(Types.CHAR);
        authTypeDummy.setColumnAlias("PTRX_ATYPE");
        query.addSelectColumn(authTypeDummy);
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
        query.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));

        //SelectCustomFields for Resource table.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "C10"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "C11"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "C12"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "C13"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "C14"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "C15"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "C16"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "C17"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "C18"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "C19"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "C20"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "C21"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "C22"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "C23"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "C24"));

        //SelectCustomFields for Account table.
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1", "A18"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2", "A19"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3", "A20"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1", "A21"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2", "A22"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3", "A23"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4", "A24"));

        query.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES"));

        // isGlobalSearch select SAP columns
        if(isGlobalSearch) {
            // This is a left join, so resources without SAP attributes are kept. For them
            // SAP_RES_ID, SAP_SYSTEM_ID and SAP_CLIENT are null.
            Join sapJoin = new Join("Ptrx_Resource","Ptrx_SAPLogonResourceAttribute",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},1);
            query.addJoin(sapJoin);
            query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "RESOURCEID","SAP_RES_ID"));
            query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "SID","SAP_SYSTEM_ID"));
            query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "CLIENT","SAP_CLIENT"));
        }
        return query;
    }
}
