package com.adventnet.passtrix.oldquery;

import java.sql.Types;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

public class SPMPConstantsQuery 
{
	// Builds the PostgreSQL resource-group query: joins the resource tables and selects
	// the resource, system and user-defined columns of the given group, tagged with the user id.
	public static SelectQuery getPgsqlResourceGroupQuery1(long userId,long groupId)
    {
    	Table resourceTable = new Table("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery SQ = new SelectQueryImpl(resourceTable);
		
		Join accountJoin = new Join(resourceTable, new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
		SQ.addJoin(accountJoin);
		
		// This criterion reads Ptrx_Account, so this join must stay after the account join.
		Join passwordJoin = new Join(resourceTable, new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
		SQ.addJoin(passwordJoin);
		
		Join systemMembersJoin = new Join(resourceTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
		SQ.addJoin(systemMembersJoin);
			
		// Same rule here: the criterion reads Ptrx_ResourceSystemMembers.OSID, so this join must
		// follow the system-members join.
		Join systemJoin = new Join(resourceTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
		SQ.addJoin(systemJoin);
		
		// No owner, account or password column is selected, so these joins only decide which rows
		// come back and how many. Each resource repeats once per matching combination; two owners
		// and three accounts give six rows.
		Join ownerJoin = new Join(resourceTable, new Table("Ptrx_Owner", "Ptrx_Owner"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);
		SQ.addJoin(ownerJoin);
		
		Join groupMembersJoin = new Join(resourceTable, new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2);
		SQ.addJoin(groupMembersJoin);
		
		//Load Data
    	Column userIdColumn = Column.createFunction("DUMMY_COL", new Object[]{userId});
    	// Typed as BIGINT to match the long argument.
    	userIdColumn.setType(Types.BIGINT);
    	userIdColumn.setColumnAlias("USERID");	
    	SQ.addSelectColumn(userIdColumn);
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));		
		// The UDF_ aliases, not the COLUMN_ names, label these result columns, so renaming an
		// alias changes the keys callers read.
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		// The alias DEPT differs from the column name DEPARTMENT.
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		SQ.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		
		// Only rows whose group membership equals groupId pass. A resource with no row in
		// Ptrx_ResourceGroupMembers never appears, since a null GROUPID fails the equality.
		Criteria resource = new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Long.valueOf(groupId), 0);
		
		SQ.setCriteria(resource);
		return SQ;
    }

}
