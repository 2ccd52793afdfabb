package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

public class SPMPConstantsQuery {
	
	/**
	 * Builds the rows for resources owned by loginID, one per account, plus resources without
	 * accounts through the later joins. critFilters picks how the caller's criteria combine with
	 * the owner condition.
	 */
	public static SelectQuery getOwnedManagedQuery(long loginID , Criteria criteria ,String critFilters){
		Table ownerTable = new Table("Ptrx_Owner","Ptrx_Owner");
		SelectQuery query = new SelectQueryImpl(ownerTable);
		query.addJoin(new Join(ownerTable,new Table("Ptrx_Resource","Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
		// Every join is declared from ownerTable, but this criterion refers to Ptrx_Resource,
		// which only the previous join brings in. Keep each join after the one that supplies the
		// columns it uses.
		query.addJoin(new Join(ownerTable,new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		query.addJoin(new Join(ownerTable,new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		query.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),1));
		query.addJoin(new Join(ownerTable,new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),1));
		
		query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
		// Owned accounts have no access-type column, so every row gets the constant "complete"
		// under the alias ACCESSTYPE. PTRX_AID, ACCESSTYPE and PTRX_RID are the same aliases every
		// builder here returns, so rows can be read the same way whichever query produced them.
		Column col = Column.createFunction("DUMMY_COL", new Object[] {"complete"});
		col.setType(1);
		col.setColumnAlias("ACCESSTYPE");
		query.addSelectColumn(col);
		query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","PTRX_RID"));
		
		// critFilters is matched exactly, spaces included, so "AND" or null sets no criteria at
		// all. The query then returns every Ptrx_Owner row, with no USERID filter.
		if(" AND ".equals(critFilters)) {
		query.setCriteria((new Criteria(Column.getColumn("Ptrx_Owner","USERID"),loginID,0)).and(criteria));
		}
		else if(" OR ".equals(critFilters)) {
			query.setCriteria((new Criteria(Column.getColumn("Ptrx_Owner","USERID"),loginID,0)).or(criteria));
			}
		return query;
	}
	
    /**
     * Here critFilters is an access-type value compared with ACCESSTYPE, not an " AND "/" OR "
     * separator. Only shares made directly to loginID with that access type are returned.
     */
    public static SelectQuery getAccountUserQuery(long loginID ,String critFilters){
    	Table accountUser = new Table("Ptrx_AccountUser","Ptrx_AccountUser");
    	SelectQuery query = new SelectQueryImpl(accountUser);
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUser","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUser","ACCESSTYPE","ACCESSTYPE"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser","SHAREDUSERID"),loginID,0).and(new Criteria(Column.getColumn("Ptrx_AccountUser","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    /**
     * Same as getAccountUserQuery, but matches shares made to any group in userGroupArray. An
     * account shared to several of those groups comes back once per group.
     */
    public static SelectQuery getAccountUsrGrpQuery(Long[] userGroupArray ,String critFilters){
    	Table accountUserGrp = new Table("Ptrx_AccountUserGroup","Ptrx_AccountUserGroup");
    	SelectQuery query = new SelectQueryImpl(accountUserGrp);
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE","ACCESSTYPE"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","USERGROUPID"),userGroupArray,8).and(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    public static SelectQuery getAccountUserQueryWithResourceData(long loginID ,String critFilters){
    	Table accountUser = new Table("Ptrx_AccountUser","Ptrx_AccountUser");
    	SelectQuery query = new SelectQueryImpl(accountUser);
    	query.addJoin(new Join(new Table("Ptrx_AccountUser","Ptrx_AccountUser"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_AccountUser","ACCOUNTID"),Column.getColumn("Ptrx_Account","ACCOUNTID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUser","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUser","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser","SHAREDUSERID"),loginID,0).and(new Criteria(Column.getColumn("Ptrx_AccountUser","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    public static SelectQuery getAccountUsrGrpQueryWithResourceData(Long[] userGroupArray ,String critFilters){
    	Table accountUserGrp = new Table("Ptrx_AccountUserGroup","Ptrx_AccountUserGroup");
    	SelectQuery query = new SelectQueryImpl(accountUserGrp);
    	query.addJoin(new Join(new Table("Ptrx_AccountUserGroup","Ptrx_AccountUserGroup"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_AccountUserGroup","ACCOUNTID"),Column.getColumn("Ptrx_Account","ACCOUNTID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","USERGROUPID"),userGroupArray,8).and(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    public static SelectQuery getResUserQuery(long loginID ,String critFilters){
    	Table resUser = new Table("Ptrx_ResourceUser","Ptrx_ResourceUser");
    	SelectQuery query = new SelectQueryImpl(resUser);
    	// A share on a resource is joined to every account under it by RESOURCEID. One share row
    	// therefore yields one row per account, with ACCESSTYPE taken from the share.
    	query.addJoin(new Join(new Table("Ptrx_ResourceUser","Ptrx_ResourceUser"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_ResourceUser","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResourceUser","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResourceUser","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceUser","SHAREDUSERID"),loginID,0).and(new Criteria(Column.getColumn("Ptrx_ResourceUser","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    public static SelectQuery getResUsrGrpQuery(Long[] userGroupArray ,String critFilters){
    	Table resUserGrp = new Table("Ptrx_ResUserGroup","Ptrx_ResUserGroup");
    	SelectQuery query = new SelectQueryImpl(resUserGrp);
    	query.addJoin(new Join(new Table("Ptrx_ResUserGroup","Ptrx_ResUserGroup"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_ResUserGroup","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResUserGroup","USERGROUPID"),userGroupArray,8).and(new Criteria(Column.getColumn("Ptrx_ResUserGroup","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    /**
     * The path runs from group members through the group's share to loginID, and on to the
     * accounts of each member resource. A resource in several shared groups repeats its accounts
     * once per group.
     */
    public static SelectQuery getResGrpUsrQuery(long loginID ,String critFilters){
    	Table resGrpMem = new Table("Ptrx_ResourceGroupMembers","Ptrx_ResourceGroupMembers");
    	SelectQuery query = new SelectQueryImpl(resGrpMem);
    	query.addJoin(new Join(resGrpMem,new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers","GROUPID"),Column.getColumn("Ptrx_ResGrpUser","GROUPID"),0),2));
    	query.addJoin(new Join(resGrpMem,new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID"),loginID,0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    public static SelectQuery getResGrpUsrGrpQuery(Long[] userGroupArray ,String critFilters){
    	Table resGrpUsrGrp = new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup");
    	SelectQuery query = new SelectQueryImpl(resGrpUsrGrp);
    	// The root is the group share, so members are reached by GROUPID first. The account join
    	// relies on Ptrx_ResourceGroupMembers being joined before it.
    	query.addJoin(new Join(resGrpUsrGrp,new Table("Ptrx_ResourceGroupMembers","Ptrx_ResourceGroupMembers"),new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),Column.getColumn("Ptrx_ResourceGroupMembers","GROUPID"),0),2));
    	query.addJoin(new Join(resGrpUsrGrp,new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
    	query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE","ACCESSTYPE"));
    	query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers","RESOURCEID","PTRX_RID"));
    	query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"),userGroupArray,8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE"),critFilters,0)));
    	return query;
     }
    
    
    /**
     * Same tables and columns as getOwnedManagedQuery, but ACCESSTYPE is the caller's value and no
     * Ptrx_Owner.USERID filter is added.
     */
    public static SelectQuery getReadOnlyModifyCriGrpQuery(String value ,Criteria criteria ,String critFilters){
    	SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Owner","Ptrx_Owner"));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_Resource","Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),1));
		query.addJoin(new Join(new Table("Ptrx_Owner","Ptrx_Owner"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),1));
		
		query.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID","PTRX_AID"));
		Column col = Column.createFunction("DUMMY_COL", new Object[] {value});
		col.setType(1);
		col.setColumnAlias("ACCESSTYPE");
		query.addSelectColumn(col);
		query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","PTRX_RID"));
		// crit5 compares a constant column with the literal 1 and names no table. It gives and/or
		// a left operand, so these rows are limited only by the caller's criteria and not by any
		// owner.
		Column col0=Column.createFunction("DUMMY_COL", new Object[] {1});
		// This constant is numeric while the ACCESSTYPE constant above is text. The type set here
		// must match the value given to DUMMY_COL.
		col0.setType(-5);
		Criteria crit5 = new Criteria(col0,1,1);
		// As in getOwnedManagedQuery, any other critFilters leaves the query without criteria.
		if(" AND ".equals(critFilters)) {
			query.setCriteria(crit5.and(criteria));
			}
			else if(" OR ".equals(critFilters)) {
			query.setCriteria(crit5.or(criteria));
			}
		return query;
    }
    

	/**
	 * Keeps callers on the seven-argument form by always passing false as the final argument.
	 */
	public static SelectQuery getPgsqlPasswordQuery(long userID, String critFilters, Criteria xCriteria1, Criteria xCriteria2, boolean returnIDs,
                                                    boolean listAllAccounts, Long xFolderID) {
		return getPgsqlPasswordQuery(userID, critFilters, xCriteria1, xCriteria2, returnIDs, listAllAccounts, xFolderID, false);
	}
	
}
