package com.adventnet.passtrix;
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
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

// Report helpers that gather resource and account access data and sort shared-user lists.
public class PMPReportUtils{
		private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());


	    /**
	     * This method returns the ids of accounts that every user from getPmpUserIds can access.
	     */
	    public static ArrayList  getAllUserAccessResourceId(){
		//Construct the sub query for getting the list of all passwords related columns

		String derivedTableName = "Ptrx_Pwds";
		List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));

	    ArrayList resourceIdList = new ArrayList();
		 try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil()){
		 	    HashMap userAccountMap = new HashMap();

			// Each user's accessible account ids are collected separately and then intersected
			// below.
			for (Long userId : (ArrayList<Long>)PMPReportUtils.getPmpUserIds()) {

				SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId,false);
			        subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Pwds", "PTRX_AID"), null, 1));
				// The same group-by list object is attached to every user's subquery. It is built
				// once, before the loop.
				subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
				// The name is reassigned only after subQueryGroupByList was built, so those
				// group-by columns keep naming Ptrx_Pwds. Every name built below refers to
				// GROUPPASSWORDS.
				derivedTableName = "GROUPPASSWORDS";
				SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME", "'Resource Name'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC", "'Resource Description'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME", "'Account Name'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE", "'Access Type'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT", "'Department'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN", "'Location'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE", "'Resource Type'"));
				List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
				finalQuery.setGroupByClause(new GroupByClause(groupByList));
				finalQuery.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true, false, null));
				ArrayList accountIdList = new ArrayList();

				    DataSet dataSet  = selectQueryUtil.execute(finalQuery);


				while(dataSet.next()){
					// Column 1 is PTRX_AID, the first select column of finalQuery. Reordering the
					// select columns changes what is read here.
					Long accountId = dataSet.getLong(1);
					// The contains check keeps each account id once per user, which the count
					// comparison below relies on.
					if(!accountIdList.contains(accountId)){
						accountIdList.add(accountId);
					}
				}
				    // Keys are the user id as a string. Only the number of keys and their lists
				    // are used afterwards.
				    userAccountMap.put(userId.toString(),accountIdList);
			}

		    // keep only the accounts that every user can access
		    ArrayList<Long> pmpAccountIdList = PMPNotificationUtils.getPmpAccIds();
		    for(Long accountId:pmpAccountIdList){
			int count=0;
			for(String label:(Set<String>)userAccountMap.keySet()){
				    ArrayList accountIdList = (ArrayList)userAccountMap.get(label);
				if(accountIdList.contains(accountId)){
					count++;
				}

			    }
				// Each user's list holds an account at most once, so count reaches
				// userAccountMap.size() only when every user can reach the account. With three
				// users and account 7 in two of the lists, count is 2 and 7 is left out. With no
				// users both sides are 0, so every account from getPmpAccIds is returned.
				if(count == userAccountMap.size()){
					resourceIdList.add(accountId);
				}
		    }
		}catch(Exception exception){
			// On failure the list is returned as built so far. If the failure happens while users
			// are still being queried, the list is empty. The method never returns null.
			log.log(Level.INFO,exception.getMessage());
		}
		return resourceIdList;


	    }


	/**
	 * This method takes the indexed USERID, ACCTYPE and ACCLEVEL entries and returns three sorted
	 * lists under MANAGEUSERS, VIEWUSERS and VIEWMODIFYUSERS. Access types and levels not matched
	 * below are ignored.
	 */
	public static Hashtable getAccessBasedSharedUsersList(Hashtable sharedUsersHash) throws Exception{
		Hashtable accessBasedSharedUsers = new Hashtable();
		try{
			ArrayList accreadOnlyUsers = new ArrayList();
			ArrayList accreadWriteUsers = new ArrayList();
			ArrayList acccompleteUsers = new ArrayList();
			ArrayList resreadOnlyUsers = new ArrayList();
			ArrayList resreadWriteUsers = new ArrayList();
			ArrayList rescompleteUsers = new ArrayList();
			ArrayList resgrpreadOnlyUsers = new ArrayList();
			ArrayList resgrpreadWriteUsers = new ArrayList();
			ArrayList resgrpcompleteUsers = new ArrayList();
			ArrayList superadminUsers = new ArrayList();

			ArrayList readOnlyUsers = new ArrayList();
			ArrayList readWriteUsers = new ArrayList();
			ArrayList completeUsers = new ArrayList();
			ArrayList ownedUsers = new ArrayList();
			int sharedUsersHashSize = sharedUsersHash.size();
			// each shared entry is stored as three keys: USERID, ACCTYPE and ACCLEVEL
			for(int i=0;i<(sharedUsersHashSize/3);i++){
				String KEY1 = "USERID"+i;
				String KEY2 = "ACCTYPE"+i;
				String KEY3 = "ACCLEVEL" + i;
				Long usrId = (Long)sharedUsersHash.get(KEY1);
				String accessType = (String)sharedUsersHash.get(KEY2);
				String accessLevel = (String)sharedUsersHash.get(KEY3);
				if("readonly".equals(accessType)){
					if("account".equals(accessLevel)){
						if(!accreadOnlyUsers.contains(usrId)){
							accreadOnlyUsers.add(usrId);
						}
					}else if("resource".equals(accessLevel)){
						if(!resreadOnlyUsers.contains(usrId)){
							resreadOnlyUsers.add(usrId);
						}
					}else if("resgroup".equals(accessLevel)){
						if(!resgrpreadOnlyUsers.contains(usrId)){
							resgrpreadOnlyUsers.add(usrId);
						}
					}
				}else if("readwrite".equals(accessType)){
					if("account".equals(accessLevel)){
						if(!accreadWriteUsers.contains(usrId)){
							accreadWriteUsers.add(usrId);
						}
					}else if("resource".equals(accessLevel)){
						if(!resreadWriteUsers.contains(usrId)){
							resreadWriteUsers.add(usrId);
						}
					}else if("resgroup".equals(accessLevel)){
						if(!resgrpreadWriteUsers.contains(usrId)){
							resgrpreadWriteUsers.add(usrId);
						}
					}
				}else if("complete".equals(accessType)){
					if("account".equals(accessLevel)){
						if(!acccompleteUsers.contains(usrId)){
							acccompleteUsers.add(usrId);
						}
					}else if("resource".equals(accessLevel)){
						if(!rescompleteUsers.contains(usrId)){
							rescompleteUsers.add(usrId);
						}
					}else if("resgroup".equals(accessLevel)){
						if(!resgrpcompleteUsers.contains(usrId)){
							resgrpcompleteUsers.add(usrId);
						}
					}else if("superadmin".equals(accessLevel)){
						if(!superadminUsers.contains(usrId)){
							superadminUsers.add(usrId);
						}
					}
				}else if("owned".equals(accessType)){
					if(!ownedUsers.contains(usrId)){
						ownedUsers.add(usrId);
					}
				}
			}
			// completeUsers is built before any readonly or readwrite list is filtered, because
			// each of those lists is filtered against it.
			completeUsers = PMPNotificationUtils.arrayListAdd(resgrpcompleteUsers,superadminUsers);
			completeUsers = PMPNotificationUtils.arrayListAdd(completeUsers,rescompleteUsers);
			completeUsers = PMPNotificationUtils.arrayListAdd(completeUsers,acccompleteUsers);
			accreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(accreadOnlyUsers,completeUsers);
			resreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resreadOnlyUsers,completeUsers);
			// A resource level readonly grant is filtered against account level readwrite users.
			// The resgroup readonly list below is filtered against readwrite at all three levels.
			// The account level readonly list is filtered only against completeUsers.
			resreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resreadOnlyUsers,accreadWriteUsers);
			resgrpreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadOnlyUsers,completeUsers);
			resgrpreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadOnlyUsers,accreadWriteUsers);
			resgrpreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadOnlyUsers,resreadWriteUsers);
			resgrpreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadOnlyUsers,resgrpreadWriteUsers);

			readOnlyUsers = PMPNotificationUtils.arrayListAdd(accreadOnlyUsers,resreadOnlyUsers);
			readOnlyUsers = PMPNotificationUtils.arrayListAdd(readOnlyUsers,resgrpreadOnlyUsers);
			accreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(accreadWriteUsers,completeUsers);
			// The readwrite lists are filtered against readOnlyUsers, so readOnlyUsers must be
			// fully assembled above before these lines run. A user still on a readonly list at any
			// level ends up under VIEWUSERS and not VIEWMODIFYUSERS.
			accreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(accreadWriteUsers,readOnlyUsers);
			resreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(resreadWriteUsers,completeUsers);
			resreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(resreadWriteUsers,readOnlyUsers);
			resgrpreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadWriteUsers,completeUsers);
			resgrpreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadWriteUsers,readOnlyUsers);
			readWriteUsers = PMPNotificationUtils.arrayListAdd(accreadWriteUsers,resreadWriteUsers);
			readWriteUsers = PMPNotificationUtils.arrayListAdd(readWriteUsers,resgrpreadWriteUsers);
			// Owned users are filtered out of all three result lists only after the lists are
			// final, so ownership takes precedence over every shared access type.
			completeUsers = PMPNotificationUtils.getFilterdArrayList(completeUsers,ownedUsers);
			readWriteUsers = PMPNotificationUtils.getFilterdArrayList(readWriteUsers,ownedUsers);
			readOnlyUsers = PMPNotificationUtils.getFilterdArrayList(readOnlyUsers,ownedUsers);
			readOnlyUsers = SortUtil.sortArrayList(readOnlyUsers);
			readWriteUsers = SortUtil.sortArrayList(readWriteUsers);
			completeUsers = SortUtil.sortArrayList(completeUsers);
			accessBasedSharedUsers.put("MANAGEUSERS",completeUsers);
			accessBasedSharedUsers.put("VIEWUSERS",readOnlyUsers);
			accessBasedSharedUsers.put("VIEWMODIFYUSERS",readWriteUsers);
		}catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
		}
		return accessBasedSharedUsers;
	}



	/**
	 * getAllResourceDetails() method
	 * To get details of all resourceId, resouceDesc, resourceName, resourceType, owner from Ptrx_Resource, ResourceSystem, ResourceSystemMembers and AaaLogin
	 */
		public static Hashtable getAllResourceDetails(){

		Table baseTable = new Table("Ptrx_Resource", "Ptrx_Resource");

		SelectQuery query = new SelectQueryImpl(baseTable);
		query.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers")
			,new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
					Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
		query.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem")
				,new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"),
						Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), 0), 2));
		query.addJoin(new Join(baseTable, new Table("Ptrx_Owner", "Ptrx_Owner")
				,new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
		query.addJoin(new Join(baseTable, new Table("AaaLogin", "AaaLogin")
				,new Criteria(Column.getColumn("Ptrx_Owner", "USERID"),
						Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
		query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME"), true, false, null));
		Hashtable<String, String> resultHashTable = new Hashtable<String, String>();
		try{

	    	// When the setting is on, this is the only criteria on the query. Otherwise the query
	    	// has no criteria at all.
	    	if(PMPUtils.isSettingEnabled("HIDEDISABLEDRESOURCE")){

	    		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), false, 0));

	    	}
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)){

	    	// Each row gets its own index, so a resource that matches several joined rows appears
	    	// under several indexes. Callers read entries from index 0 until a key is missing.
	    	int i = 0;
			while(dataSet.next()){

				// Hashtable rejects null values, so a null column in any row, such as a resource
				// with no owner row, throws inside this loop. The catch below then returns null
				// for the whole call.
				resultHashTable.put("resId"+i, dataSet.getString(1));
				resultHashTable.put("resDesc"+i, dataSet.getString(2));
				resultHashTable.put("resName"+i, dataSet.getString(3));
				resultHashTable.put("resType"+i, dataSet.getString(4));
				resultHashTable.put("resOwner"+i, dataSet.getString(5));
				i++;
			}
			// If no rows match, an empty table is returned. Null is returned only on an exception.
			return resultHashTable;
		}
		}catch(Exception exception){
			log.log(Level.INFO,"Exception Occured at PMPReportUtils.getAllResourceDetails : {0}",new Object[]{exception.getMessage()});
			log.log(Level.FINEST,"Exception Occured at PMPReportUtils.getAllResourceDetails : {0} {1}",new Object[]{exception.getMessage(),exception});
			return null;
		}
    }

}
