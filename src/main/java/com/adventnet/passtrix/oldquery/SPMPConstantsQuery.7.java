package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;

public class SPMPConstantsQuery
{
	// Builds the select query used to fetch AMP PostgreSQL password rows for a user.
	public static SelectQuery getAmpPgsqlPasswordQuery(long userId, String a_type, Criteria resCri, Criteria accCri, Criteria ampConDetCriteria, boolean isConnection, boolean isUserFolderSelectionMode, Long folderId)
	{
		Table res = new Table("Ptrx_Owner", "Ptrx_Owner");
		SelectQuery accPwdQry = new SelectQueryImpl(res);
		// Ptrx_Owner is the base table. The inner join drops owner rows with no matching resource,
		// while every later join is a left join that keeps them.
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_Resource", "Ptrx_Resource" ), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL ), Join.INNER_JOIN));
		if(isConnection)
		{
			// No column from this table is selected. A resource with several association rows is
			// still repeated once per row.
			accPwdQry.addJoin(new Join(res , new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL), Join.LEFT_JOIN ));
		}
		// Left join, so resources without connection details are kept here. Whether they survive
		// depends on ampConDetCriteria in the final criteria.
		accPwdQry.addJoin(new Join(res, new Table( "AMP_CONNECTION_DETAILS", "AMP_CONNECTION_DETAILS"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("AMP_CONNECTION_DETAILS", "RESOURCE_ID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		
		// Resources with no account still yield one row, with PTRX_AID and the account columns
		// null.
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_Account", "Ptrx_Account" ), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		
		if ( isUserFolderSelectionMode )
		{
			accPwdQry.addJoin(new Join("Ptrx_Resource","Ptrx_UserFolderResourceMapper",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.LEFT_JOIN));
			accPwdQry.addJoin(new Join("Ptrx_Account","Ptrx_UserFolderAccountMapper",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},Join.LEFT_JOIN));
			
			// Restrict to the selected folder, matched through either the account or the resource mapping
			Criteria resACCriteria = new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"),Column.getColumn("Ptrx_UserFolders", "ID"),QueryConstants.EQUAL);
			resACCriteria = resACCriteria.or(new Criteria(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"),Column.getColumn("Ptrx_UserFolders", "ID"),QueryConstants.EQUAL));
			// The folder id test is applied after the OR, so it constrains both the account path
			// and the resource path.
			resACCriteria = resACCriteria.and(new Criteria(Column.getColumn("Ptrx_UserFolders","ID"),folderId,QueryConstants.EQUAL));
			
			Table tbl1 = new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper");
			Table tbl2 = new Table("Ptrx_UserFolders", "Ptrx_UserFolders");
			// This join must follow the two mapper joins above, because its condition references
			// both mapper tables. The inner join drops every row mapped to neither the folder with
			// id folderId.
			accPwdQry.addJoin(new Join(tbl1,tbl2,resACCriteria,Join.INNER_JOIN));
		}
		
		// This joins on Ptrx_Account.PASSWDID, so it must come after the Ptrx_Account join.
		// Resources without accounts get nulls here.
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen" ), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_Password", "Ptrx_Password" ), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn( "Ptrx_Password", "PASSWDID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		
		
		
		
		
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers" ), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		// This depends on the members join above for OSID. A resource with several system members
		// appears once per member.
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_ResourceSystem", "Ptrx_ResourceSystem" ), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), QueryConstants.EQUAL ), Join.LEFT_JOIN));
		// The user id is tested in the join condition rather than the WHERE clause. Accounts this
		// user has never accessed therefore stay in the result, with PTRX_TIME null.
		accPwdQry.addJoin(new Join(res, new Table( "Ptrx_AccessedTime", "Ptrx_AccessedTime" ), new Criteria( Column.getColumn("Ptrx_Account","ACCOUNTID"), Column.getColumn( "Ptrx_AccessedTime", "ACCOUNTID" ), QueryConstants.EQUAL ).and(new Criteria( Column.getColumn( "Ptrx_AccessedTime", "USERID" ), Long.valueOf(userId), QueryConstants.EQUAL )), Join.LEFT_JOIN));
		
		
		// Constant-valued columns: user id, empty password and access type
		Column usrCol = Column.createFunction("DUMMY_COL", new Object[]{userId});
		// The constant is typed BIGINT so the USERID column carries the long user id, not an
		// inferred type.
		usrCol.setType(Types.BIGINT);
		usrCol.setColumnAlias("USERID");
		accPwdQry.addSelectColumn(usrCol);
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","PTRX_RID"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID","PTRX_AID"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","PTRX_RNAME"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL","PTRX_RURL"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC","PTRX_DESC"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME","DOMAINNAME"));
		
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","PTRX_LNAME"));
		// PTRX_PWD is always an empty string. No stored password value is selected; Ptrx_Password
		// supplies only DESCRIPTION as PTRX_NOTES.
		Column pwdCol = Column.createFunction("DUMMY_COL", new Object[]{""});
		pwdCol.setType(Types.CHAR);
		pwdCol.setColumnAlias("PTRX_PWD");
		accPwdQry.addSelectColumn(pwdCol);
		// PTRX_ATYPE repeats a_type on every row.
		Column atypeCol = Column.createFunction("DUMMY_COL", new Object[]{a_type});
		atypeCol.setType(Types.CHAR);
		atypeCol.setColumnAlias("PTRX_ATYPE");
		accPwdQry.addSelectColumn(atypeCol);
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","PTRX_OSTYPE"));

		//for accessed time.
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP","PTRX_TIME"));		
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS","PTRX_DNSN"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT","PTRX_DEPT"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION","PTRX_LOTN"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1","C1"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2","C2"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3","C3"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4","C4"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5","C5"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6","C6"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7","C7"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8","C8"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9","C9"));
		// The alias numbers keep counting across column kinds, so they do not match the source
		// suffixes. For example, COLUMN_LONG1 is C10, COLUMN_DATE1 is C14 and COLUMN_FILE4 is C24.
		// Account columns follow the same pattern as A1 to A24.
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1","C10"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2","C11"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3","C12"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4","C13"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1","C14"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2","C15"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3","C16"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4","C17"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1","C18"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2","C19"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3","C20"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1","C21"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2","C22"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3","C23"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4","C24"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1","A1"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2","A2"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3","A3"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4","A4"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5","A5"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6","A6"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7","A7"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8","A8"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9","A9"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1","A10"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2","A11"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3","A12"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4","A13"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1","A14"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2","A15"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3","A16"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4","A17"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1","A18"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2","A19"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3","A20"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1","A21"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2","A22"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3","A23"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4","A24"));
		accPwdQry.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION","PTRX_NOTES"));
		accPwdQry.addSelectColumn(Column.getColumn("AMP_CONNECTION_DETAILS", "CONNECTION_TYPE_ID","CONNECTION_TYPE"));		
		// The caller's criteria combine as (accCri OR resCri) AND ampConDetCriteria. accCri must
		// be non-null, since or() is called on it.
		accPwdQry.setCriteria((accCri.or(resCri)).and(ampConDetCriteria));
		return accPwdQry;
	}
}
