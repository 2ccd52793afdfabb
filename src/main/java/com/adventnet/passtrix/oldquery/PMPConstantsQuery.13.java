package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;

/**
 * Holds hand-built select queries for the Ptrx tables; each method returns an unexecuted
 * SelectQuery.
 */
public class PMPConstantsQuery {

    // Builds the query for the favourite auto-logon passwords of the given user on the given resource.
    public static SelectQuery getPgsqlFavouriteAutoLogonPasswords(long userId,long resourceId) 
	{
		Table ptrxResourceTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		
        SelectQuery selectQuery = new SelectQueryImpl(ptrxResourceTable);

        //Join the table
        Table ptrxAccountTable = Table.getTable("Ptrx_Account", "Ptrx_Account");

        // Comparator 0 is equality. The account join is added first because later join conditions
        // read Ptrx_Account columns.
        Criteria c1 = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0);

        // Type 2 is an inner join, so a resource with no accounts returns no rows.
        Join accountJoin = new Join(ptrxResourceTable, ptrxAccountTable, c1, 2);

        selectQuery.addJoin(accountJoin);
		
		Table PTRX_FAV_PASSWORD_TBL = Table.getTable("Ptrx_FavouritePasswords", "Ptrx_FavouritePasswords");
        Criteria PTRX_FAVPASSWORDS_CRITERIA = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_FavouritePasswords", "ACCOUNTID"), 0);
        // Also an inner join: together with the userId filter in the WHERE clause, only accounts
        // this user marked as favourite are returned.
        Join PTRX_FAV_PASSWORD_JOIN = new Join(ptrxResourceTable, PTRX_FAV_PASSWORD_TBL, PTRX_FAVPASSWORDS_CRITERIA, 2);
        selectQuery.addJoin(PTRX_FAV_PASSWORD_JOIN);
		
        
		Table passBasedTable = Table.getTable("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen");

        Criteria c_2 = new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0);

        // Left join (type 1), so accounts with no password row are still returned, with PTRX_NOTES
        // null.
        Join passJoin = new Join(ptrxResourceTable, passBasedTable, c_2, 1);

        selectQuery.addJoin(passJoin);

		Table passwordTable = Table.getTable("Ptrx_Password", "Ptrx_Password");

        Criteria c3 = new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0);

        Join passwordJoin = new Join(ptrxResourceTable, passwordTable, c3, 1);

        selectQuery.addJoin(passwordJoin);
		
        Table resourceSystemMemberTable = Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");

        // Must be added before the Ptrx_ResourceSystem join, whose condition reads OSID from this
        // table. A resource with several member rows yields one result row per member.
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
		
		// The user filter sits in the join condition, not the WHERE clause. Accounts this user
		// never accessed still appear, with PTRX_TIME null. Moving it into the WHERE clause would
		// drop those accounts.
		Criteria updateCriteria_user = new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"),Long.valueOf(userId),0);
		
		accesstimeCriteria=accesstimeCriteria.and(updateCriteria_user);

		

        Join accesstimeJoin = new Join(ptrxResourceTable, PTRX_ACCESSEDTIME_TBL, accesstimeCriteria, 1);
        selectQuery.addJoin(accesstimeJoin);

		// Constant BIGINT column, so every row carries the requested userId under the alias
		// USERID.
		Column userid_col = Column.createFunction("DUMMY_COL", new Object[] { userId });
		userid_col.setType(Types.BIGINT);
		userid_col.setColumnAlias("USERID");
		selectQuery.addSelectColumn(userid_col);
		
		// Results are read through these aliases, so renaming one changes the row layout.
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

		// The password value is never selected here. PTRX_PWD is a constant empty CHAR column.
		Column pass_col = Column.createFunction("DUMMY_COL", new Object[] { "" });
		pass_col.setType(Types.CHAR);
		pass_col.setColumnAlias("PTRX_PWD");
		selectQuery.addSelectColumn(pass_col);

		// Every row gets the constant 1 as PTRX_ATYPE.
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

		// Resource custom columns are aliased in a fixed order. C1-C9 are CHAR1-9, C10-C13 are
		// LONG1-4, C14-C17 are DATE1-4, C18-C20 are SCHAR1-3 and C21-C24 are FILE1-4.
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

		// Account custom columns use the same order with prefix A. For example, A10 is
		// COLUMN_LONG1 and A21 is COLUMN_FILE1.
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

		Column PTRX_NOTES = Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES");
		selectQuery.addSelectColumn(PTRX_NOTES);

		// Limits rows to the one resource and to favourites owned by userId. Both values are
		// compared for equality.
		Criteria criteria_sql = new Criteria(
				Column.getColumn("Ptrx_FavouritePasswords", "USERID"),
				Long.valueOf(userId),
			    0).
				and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Long.valueOf(resourceId), 0));

		selectQuery.setCriteria(criteria_sql);		
        return selectQuery;
    }

}
