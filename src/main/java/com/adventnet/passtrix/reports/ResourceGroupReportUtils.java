/*
 * Builds resource-group report figures from an array of group id strings. Each count method first
 * gathers the account ids of the given groups through getResGroupsAccountIds or
 * getResGroupsResAccountIds, which look up each group's owner and merge the per-group id lists
 * without duplicates. It then converts the Long ids to strings and runs a count query on
 * Ptrx_Account, restricted to those ids and to one status value. The per-resource-type variants
 * also join Ptrx_ResourceSystemMembers so that they can filter on OSID. No state is shared apart
 * from the logger, and most methods catch every exception and return null or 0 instead of
 * throwing.
 */
package com.adventnet.passtrix.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupReportUtils
{
	/**
	 * Only getResGrpResTypeCountFromResIds and getResGrpResTypOutofSyncCount write to this logger;
	 * the other methods print the stack trace or discard the exception.
	 */
	public static Logger logger = Logger.getLogger(ResourceGroupReportUtils.class.getName());
	// To Get Resource group's Resource Account Id's
	public static ArrayList getResGroupsAccountIds(String groupId[]){
		try{
			// accountIds is replaced on every pass by the current group's list, while
			// resgrpAccountIds builds the union across all groups in first-seen order.
			ArrayList accountIds= new ArrayList();
			ArrayList resgrpAccountIds= new ArrayList();
			for(int i=0,groupIdSize=groupId.length;i<groupIdSize;i++)
			{
				// The owner is looked up first because the account fetch is keyed on both the
				// group id and the owner id. A non-numeric or empty entry makes Long.parseLong
				// throw, and the catch below then returns null for the whole call.
				Long userId = PMPUtils.getGroupOwnerID(Long.parseLong(groupId[i]));
				accountIds = PMPNotificationUtils.getResGrpAccountId(Long.parseLong(groupId[i]),userId);
				for(int j=0,accountIdsSize=accountIds.size();j<accountIdsSize;j++)
				{
					// contains is a linear scan, so merging costs time proportional to the square
					// of the total id count. For example, groups yielding [5,7] and [7,9] produce
					// [5,7,9].
					if(!resgrpAccountIds.contains(accountIds.get(j)))
					resgrpAccountIds.add(accountIds.get(j));
				}
			}
			return resgrpAccountIds;
		}
		catch(Exception e){
			e.printStackTrace();
			// When this returns null, each count method that calls it fails on size() and returns
			// 0 through its own catch.
			return null;
		}
	}

	// To Get Criteria Group's All Resource Id's
	public static ArrayList getResGroupsResourceIds(String groupId[]){
		try{
			ArrayList resourceIds= new ArrayList();
			ArrayList resgrpResourceIds= new ArrayList();
			for(int i=0,groupIdSize=groupId.length;i<groupIdSize;i++)
			{
				// Empty strings are skipped here, whereas in getResGroupsAccountIds an empty entry
				// fails parsing and turns the whole result into null.
				if(!groupId[i].isEmpty()){
					Long userId = PMPUtils.getGroupOwnerID(Long.parseLong(groupId[i]));
					// The arguments are passed as owner id first and then group id, which is the
					// reverse of the order used with getResGrpAccountId.
					resourceIds = PMPNotificationUtils.getCriGrpAccIds(userId,Long.parseLong(groupId[i]),true);
					for(int j=0,resourceIdsSize=resourceIds.size();j<resourceIdsSize;j++)
					{
						if(!resgrpResourceIds.contains(resourceIds.get(j)))
						resgrpResourceIds.add(resourceIds.get(j));
					}
				}
			}
			return resgrpResourceIds;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	// To Get Resource Group's Compliant Accounts  per Criteria Group
	public static int getResGrpPassCompliantCount(String groupId[]){
		try{
			ArrayList resGrpAccountIds = getResGroupsAccountIds(groupId);
			// The ids are copied into a String array because the ACCOUNTID criterion below is
			// built over that array.
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{

				// The cast assumes that every element is a Long; any other element type throws
				// ClassCastException, and the method then returns 0.
				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());
			}
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
			Column col = new Column("Ptrx_Account","ACCOUNTID");
			// count() turns the column into an aggregate, so the query yields a single value,
			// which getIntValue reads back as an int.
			col=col.count();
			queryImpl.addSelectColumn(col);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8);
			// The two criteria are joined with and, so only accounts that belong to the groups and
			// have COMPLIANTSTATUS "Compliant" are counted.
			criteria = criteria.and(new Criteria(new Column("Ptrx_Account","COMPLIANTSTATUS"),"Compliant",0));
			queryImpl.setCriteria(criteria);
			int passCompliant = 0;
			passCompliant = PersistenceHandler.getIntValue(queryImpl);
			return passCompliant;
		}
		catch(Exception e){
			e.printStackTrace();
			// A failure yields 0, which callers cannot tell apart from a genuine count of zero.
			return 0;
		}
	}

	// To Get Resource Group's Non Compliant Accounts  per Criteria Group
	public static int getResGrpNonPassCompliantCount(String groupId[]){
		// Runs the same pipeline as getResGrpPassCompliantCount and differs only in the status
		// value it matches.
		try{
			ArrayList resGrpAccountIds = getResGroupsAccountIds(groupId);
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{

				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());
			}
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
			Column col = new Column("Ptrx_Account","ACCOUNTID");
			col=col.count();
			queryImpl.addSelectColumn(col);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8);
			// Only rows whose status is exactly "Non-Compliant" match, so accounts with any other
			// status are left out of both this count and the compliant count.
			criteria = criteria.and(new Criteria(new Column("Ptrx_Account","COMPLIANTSTATUS"),"Non-Compliant",0));
			queryImpl.setCriteria(criteria);
			int passNonCompliant = 0;
			passNonCompliant = PersistenceHandler.getIntValue(queryImpl);
			return passNonCompliant;
		}
		catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}

	//To Get Resource Group's Password Expired Accounts  per Criteria Group
	public static int getResGrpExpiredPassCount(String groupId[]){
		try{
			ArrayList resGrpAccountIds = getResGroupsAccountIds(groupId);
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{

				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());
			}
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
			Column col = new Column("Ptrx_Account","ACCOUNTID");
			col=col.count();
			queryImpl.addSelectColumn(col);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8);
			// Matches on EXPIRYSTATUS rather than on the compliance column; the id gathering and
			// counting are unchanged.
			criteria = criteria.and(new Criteria(new Column("Ptrx_Account","EXPIRYSTATUS"),"Expired",0));
			queryImpl.setCriteria(criteria);
			int passExpired = 0;
			passExpired = PersistenceHandler.getIntValue(queryImpl);
			return passExpired;
		}
		catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}

	//To Get Resource Group's OutOfSyncPassCount  per Criteria Group
	public static int getResGrpOutofSyncPassCount(String groupId[]){
		try{
			ArrayList resGrpAccountIds = getResGroupsAccountIds(groupId);
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{
				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());
			}
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
			Column col = new Column("Ptrx_Account","ACCOUNTID");
			col=col.count();
			queryImpl.addSelectColumn(col);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8);
			// An out-of-sync account is identified here by PASSWRDSYNCSTATUS equal to "InValid".
			criteria = criteria.and(new Criteria(new Column("Ptrx_Account","PASSWRDSYNCSTATUS"),"InValid",0));
			queryImpl.setCriteria(criteria);
			int outofSyncPassCount = 0;
			outofSyncPassCount = PersistenceHandler.getIntValue(queryImpl);
			return outofSyncPassCount;
		}
		catch(Exception e){
			// Unlike the earlier count methods, this catch returns 0 without printing the stack
			// trace.
			return 0;
		}
	}

	//To Get Resource Group's IntegrityCheckCount  per Criteria Group
	public static int getResGrpIntegrityCheckCount(String groupId[],String checkType){
		try{
			ArrayList resGrpAccountIds = getResGroupsAccountIds(groupId);
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{
				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());
			}
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
			Column col = new Column("Ptrx_Account","ACCOUNTID");
			col=col.count();
			queryImpl.addSelectColumn(col);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8);
			// The caller supplies the PASSWRDSYNCSTATUS value to match, so passing "InValid" gives
			// the same result as getResGrpOutofSyncPassCount.
			criteria = criteria.and(new Criteria(new Column("Ptrx_Account","PASSWRDSYNCSTATUS"),checkType,0));
			queryImpl.setCriteria(criteria);
			int outofSyncPassCount = 0;
			outofSyncPassCount = PersistenceHandler.getIntValue(queryImpl);
			return outofSyncPassCount;
		}
		catch(Exception e){
			return 0;
		}
	}
	// To Get Resource Group's Non Compliant Accounts  per Criteria Group for a particular Resource Type
	public static int getResGrpNonPassCompliantCount(String groupId[],Long osId){
		try{
			ArrayList resGrpAccountIds = getResGroupsAccountIds(groupId);
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{

				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());
			}
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
			Column col = new Column("Ptrx_Account","ACCOUNTID");
			col=col.count();
			queryImpl.addSelectColumn(col);
			String confJoinCol1[] ={"RESOURCEID"};
			String confJoinCol2[] = {"RESOURCEID"};
			// The join links each account to its resource's row in Ptrx_ResourceSystemMembers
			// through RESOURCEID; without it, the OSID criterion below would refer to a table that
			// is not in the query.
			Join resourceConfJoin = new Join("Ptrx_Account","Ptrx_ResourceSystemMembers",confJoinCol1,confJoinCol2,2);
			queryImpl.addJoin(resourceConfJoin);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8);
			criteria = criteria.and(new Criteria(new Column("Ptrx_Account","COMPLIANTSTATUS"),"Non-Compliant",0));
			// The third condition limits the non-compliant count to accounts on resources whose
			// OSID equals osId.
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceSystemMembers","OSID"),osId,0));
			queryImpl.setCriteria(criteria);
			int passNonCompliant = 0;
			passNonCompliant = PersistenceHandler.getIntValue(queryImpl);
			return passNonCompliant;
		}
		catch(Exception e){
			return 0;
		}
	}

	//To Get Resource Group's Password Expired Accounts  per Criteria Group for a particular Resource Type
	public static int getResGrpExpiredPassCount(String groupId[],Long osId){
		try{
			ArrayList resGrpAccountIds = getResGroupsAccountIds(groupId);
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{

				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());
			}
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
			Column col = new Column("Ptrx_Account","ACCOUNTID");
			col=col.count();
			queryImpl.addSelectColumn(col);
			String confJoinCol1[] ={"RESOURCEID"};
			String confJoinCol2[] = {"RESOURCEID"};
			Join resourceConfJoin = new Join("Ptrx_Account","Ptrx_ResourceSystemMembers",confJoinCol1,confJoinCol2,2);
			queryImpl.addJoin(resourceConfJoin);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8);
			criteria = criteria.and(new Criteria(new Column("Ptrx_Account","EXPIRYSTATUS"),"Expired",0));
			// Adds the same OSID restriction as in the non-compliant variant, applied on top of
			// the expiry filter.
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceSystemMembers","OSID"),osId,0));
			queryImpl.setCriteria(criteria);
			int passExpired = 0;
			passExpired = PersistenceHandler.getIntValue(queryImpl);
			return passExpired;
		}
		catch(Exception e){
			return 0;
		}
	}
	// Counts the distinct resource types (OSID) among the given resources
	public static int getResGrpResTypeCountFromResIds(ArrayList<Long> resourceGroupResourceIdList)
	{
		// The subquery returns one row per distinct OSID among the given resources, and the outer
		// query counts those rows. For example, resources with OSIDs 3, 3 and 4 form the groups
		// {3, 4}, giving 2.
		SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"));
		// These lines run outside the try block, so a null list throws NullPointerException from
		// toArray to the caller instead of returning 0.
		subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceGroupResourceIdList.toArray(new Long[0]), 8));
		subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"));
		java.util.List<GroupByColumn> groupByList = new ArrayList<>();
		groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),false));
		subQuery.setGroupByClause(new GroupByClause(groupByList));
		String derivedTableName = "RESTYPECOUNT";
		SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
		Column resourceTypeCountColumn = Column.getColumn(null, "*").count();
		// The count column is typed BIGINT, and its value is narrowed to int when it is read
		// below.
		resourceTypeCountColumn.setType(java.sql.Types.BIGINT);
		finalQuery.addSelectColumn(resourceTypeCountColumn);
		int resTypeCount = 0;
		try (
				SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
				DataSet dataSet = selectQueryUtil.execute(finalQuery, true);)
		{
			// The aggregate produces a single row; if several rows were returned, the loop would
			// keep only the last value.
			while (dataSet.next()) {
				resTypeCount = (int)dataSet.getInt(1);
			}
		}
		catch(Exception exception)
		{
		  // A query failure is logged and leaves resTypeCount at 0.
		  logger.log(Level.WARNING, exception.getMessage());
		}
		return resTypeCount;
	}
	// Out of sync account counts grouped by operating system
	public static Hashtable getResGrpResTypOutofSyncCount(String groupId[])throws Exception
	{
		try{
			// Exceptions from the id gathering and criteria building are caught by the outer
			// catch, which returns null. Failures during query execution are caught by the inner
			// catch instead.
			ArrayList resGrpAccountIds = getResGroupsAccountIds(groupId);
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{
				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());

			}
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
			Column col1 = new Column("Ptrx_Account","ACCOUNTID");
			col1 = col1.count();
			// OPERATINGSYSTEM comes from Ptrx_ResourceSystem, which is reached through the second
			// join on OSID.
			Column col2 = new Column("Ptrx_ResourceSystem","OPERATINGSYSTEM");
			ArrayList colList = new ArrayList();
			colList.add(col1);
			colList.add(col2);
			queryImpl.addSelectColumns(colList);
			Join join = null;
			join = new Join("Ptrx_Account","Ptrx_ResourceSystemMembers",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
			queryImpl.addJoin(join);
			join = new Join("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystem",new String[]{"OSID"},new String[]{"OSID"},2);
			queryImpl.addJoin(join);
			Criteria criteria = null;
			// Only InValid-sync accounts from the groups are counted, and the grouping below
			// produces one count per operating system name.
			criteria = new Criteria(new Column("Ptrx_Account","PASSWRDSYNCSTATUS"),"InValid",0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8));
			queryImpl.setCriteria(criteria);
			List groupList = new ArrayList();
			groupList.add(new Column("Ptrx_ResourceSystem","OPERATINGSYSTEM"));
			GroupByClause gr = new GroupByClause(groupList);
			queryImpl.setGroupByClause(gr);
			// Rows are ordered on the count column, so the index suffixes follow that order.
			SortColumn sc = new SortColumn(col1,false);
			queryImpl.addSortColumn(sc);
			Hashtable hash= new Hashtable();
			int index=0;
			try ( SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(queryImpl);)
			{
				while(dataSet.next()) 
				{
					Long count1 = dataSet.getLong(1);
					String resType1 = dataSet.getString(2);
					// Flattens the rows into paired keys. For example, two result rows give
					// COUNT0/OSTYPE0 and COUNT1/OSTYPE1, and a reader walks the index upward until
					// a key is missing.
					hash.put("COUNT"+index,count1);
					hash.put("OSTYPE"+index,resType1);
					index++;
				}
			}
			catch(Exception exception)
			{
			  // A failure while reading is logged, and the hash is returned holding whatever pairs
			  // were added before the failure.
			  logger.log(Level.WARNING, exception.getMessage());
			}
			return hash;
		}
		catch(Exception e){
			return null;
		}
	}

	/**
	 * Works like getResGroupsAccountIds but fetches through getResGrpSharedAccounts with resId, so
	 * only accounts of that one resource are merged.
	 */
	public static ArrayList getResGroupsResAccountIds(String groupId[],Long resId){
		try{
			ArrayList accountIds= new ArrayList();
			ArrayList resgrpAccountIds= new ArrayList();
			for(int i=0,groupIdSize=groupId.length;i<groupIdSize;i++)
			{
				Long userId = PMPUtils.getGroupOwnerID(Long.parseLong(groupId[i]));
				accountIds = PMPNotificationUtils.getResGrpSharedAccounts(Long.parseLong(groupId[i]),userId,resId);
				for(int j=0,accountIdsSize=accountIds.size();j<accountIdsSize;j++)
				{
					if(!resgrpAccountIds.contains(accountIds.get(j)))
					resgrpAccountIds.add(accountIds.get(j));
				}
			}
			return resgrpAccountIds;
		}
		catch(Exception e){

			e.printStackTrace();
			return null;
		}
	}

	// To Get Resource Group's All Accounts  per Criteria Group for a particular Resource Type

	public static int getResGrpAccountCount(String groupId[],Long osId){
		try{
			ArrayList resGrpAccountIds = getResGroupsAccountIds(groupId);
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{

				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());
			}
			// The count is taken from Ptrx_ResourceSystemMembers joined to Ptrx_Account, so a
			// resource is counted once for each joined account row that passes the group-id and
			// OSID criteria.
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_ResourceSystemMembers"));
			Column col = new Column("Ptrx_ResourceSystemMembers","RESOURCEID");
			col=col.count();
			queryImpl.addSelectColumn(col);
			String confJoinCol1[] ={"RESOURCEID"};
			String confJoinCol2[] = {"RESOURCEID"};
			Join resourceConfJoin = new Join("Ptrx_ResourceSystemMembers","Ptrx_Account",confJoinCol1,confJoinCol2,2);
			queryImpl.addJoin(resourceConfJoin);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8);
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceSystemMembers","OSID"),osId,0));
			queryImpl.setCriteria(criteria);
			int accTypeCount = 0;
			accTypeCount = PersistenceHandler.getIntValue(queryImpl);
			return accTypeCount;

		}
		catch(Exception e){

			e.printStackTrace();
			return 0;
		}
	}

	// To Get Resource Group's Non Compliant Accounts  per Criteria Group for a particular Resource

	public static int getResGrpResAccViolationCount(String groupId[],Long resId){
		try{
			// Uses the resource-specific id list, so the non-compliant count covers only accounts
			// of resId within the groups.
			ArrayList resGrpAccountIds = getResGroupsResAccountIds(groupId,resId);
			String[] grpAccIds = new String[resGrpAccountIds.size()];
			for(int i=0,resGrpAccountIdsSize=resGrpAccountIds.size();i<resGrpAccountIdsSize;i++)
			{

				grpAccIds[i] = (((Long)resGrpAccountIds.get(i)).toString());
			}
			SelectQueryImpl queryImpl = new SelectQueryImpl(new com.adventnet.ds.query.Table("Ptrx_Account"));
			Column col = new Column("Ptrx_Account","ACCOUNTID");
			col=col.count();
			queryImpl.addSelectColumn(col);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),grpAccIds,8);
			criteria = criteria.and(new Criteria(new Column("Ptrx_Account","COMPLIANTSTATUS"),"Non-Compliant",0));
			queryImpl.setCriteria(criteria);
			int passNonCompliant = 0;
			passNonCompliant = PersistenceHandler.getIntValue(queryImpl);
			return passNonCompliant;
		}
		catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * Concatenates the group names with commas in array order; for example, ["4","9"] gives the
	 * name of group 4, a comma, then the name of group 9. An empty array never enters the loop and
	 * returns null.
	 */
	public static String getGrpIdsName(String groupId[]){
		try{
			String groupName = null;
			for(int i=0,groupIdSize=groupId.length;i<groupIdSize;i++)
			{
				if(i==0)
				{
				groupName = PMPUtils.getGroupName(Long.parseLong(groupId[i]));
				}
				else
				{
				groupName = groupName +","+PMPUtils.getGroupName(Long.parseLong(groupId[i]));
				}
			}
			return groupName;
		}
		catch(Exception e){

			e.printStackTrace();
			return null;
		}
	}

	// To Get Resource Group's Resource Account Id's without Drop Statement
	public static ArrayList getResGroupsAccIdsWithoutDropStmt(String groupId[]){
		try{
			// Hands the raw string array straight to PasswordHandler.getResGrpAccIds, with no
			// owner lookup or merging of duplicates in this method.
			return PasswordHandler.getResGrpAccIds(groupId);
		}
		catch(Exception e){

			e.printStackTrace();
			return null;
		}
	}

}
