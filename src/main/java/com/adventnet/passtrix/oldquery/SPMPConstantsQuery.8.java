package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

public class SPMPConstantsQuery {

    /**
     * Builds one row per owned resource and account for userId, with the constant and resource
     * columns aliased below. appCriteria must not be null, because it is or'ed with criteria at
     * the end. Joins are added in dependency order, since later join conditions name tables joined
     * earlier.
     */
    public static SelectQuery getPgsqlResourceQuery(long userId, String accessType, Criteria criteria, Criteria appCriteria, boolean isSSHTab, boolean isUserFolderAccount, Long userFolderCriteriaValue) {
        Table ownerTab = new Table("Ptrx_Owner", "Ptrx_Owner");
        SelectQuery query = new SelectQueryImpl(ownerTab);
        query.addJoin(new Join(ownerTab, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        if (isSSHTab) {
            // The condition names Ptrx_Resource, so this join must come after the resource join
            // above.
            query.addJoin(new Join(ownerTab, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 1));
        }
        query.addJoin(new Join(ownerTab, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        if (isUserFolderAccount) {
            query.addJoin(new Join("Ptrx_Resource", "Ptrx_UserFolderResourceMapper", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
            query.addJoin(new Join("Ptrx_Account", "Ptrx_UserFolderAccountMapper", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" }, 1));
            // This condition names both folder mappers, so it must follow the two joins above.
            // Matching either mapper lets a folder match through the account or through its
            // resource, and the folder is then pinned to userFolderCriteriaValue.
            query.addJoin(new Join(new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper"), new Table("Ptrx_UserFolders", "Ptrx_UserFolders"), new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0).or(new Criteria(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0)).and(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), userFolderCriteriaValue, 0)), 2));
        }
        // Both password joins key on Ptrx_Account.PASSWDID, so they depend on the account join
        // already being present.
        query.addJoin(new Join(ownerTab, new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
        query.addJoin(new Join(ownerTab, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        query.addJoin(new Join(ownerTab, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        query.addJoin(new Join(ownerTab, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        // The user condition sits in this join's criteria, not in the query criteria set at the
        // end, so it only decides which access-time rows pair with an account.
        query.addJoin(new Join(ownerTab, new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userId), 0)), 1));
        // Constant columns carry the user id, an empty password and the access type into every row
        final Column userIdColumn = Column.createFunction("DUMMY_COL", new Object[] { userId });
        // -5 is java.sql.Types.BIGINT, which matches the long user id. The other constants below
        // use 1, java.sql.Types.CHAR.
        userIdColumn.setType(-5);
        userIdColumn.setColumnAlias("USERID");
        query.addSelectColumn(userIdColumn);
        // Callers see these aliases, not the table columns. Renaming or reordering them changes
        // the row shape every result reader depends on.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        final Column passStr = Column.createFunction("DUMMY_COL", new Object[] { "" });
        passStr.setType(1);
        passStr.setColumnAlias("PTRX_PWD");
        query.addSelectColumn(passStr);
        final Column acNameStr = Column.createFunction("DUMMY_COL", new Object[] { accessType });
        acNameStr.setType(1);
        acNameStr.setColumnAlias("PTRX_ATYPE");
        query.addSelectColumn(acNameStr);
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
        query.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9"));
        // The C numbering keeps counting across column kinds. For example, COLUMN_LONG1 becomes
        // C10 and COLUMN_FILE4 becomes C24.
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
        // The combined criteria are the only WHERE filter. A row passes if it matches either
        // appCriteria or criteria.
        query.setCriteria(appCriteria.or(criteria));
        return query;
    }

    /**
     * Delegates to the five-argument overload with false as the last argument.
     */
    public static SelectQuery getPgsqlSuperAdminQuery(long userId, boolean isSSHTab, boolean isUserFolderAccount, Long userFolderCriteriaValue) {
        return getPgsqlSuperAdminQuery(userId, isSSHTab, isUserFolderAccount, userFolderCriteriaValue, false);
    }
}
