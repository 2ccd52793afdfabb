package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Methods that build and walk the nested group hierarchy for a user: collecting managed
// groups, computing group levels, and resolving parent relationships in the local and
// global group trees.
public class NestedGroupUtils
{

    
   /**
    * Returns the groups the user manages in the local tree as encoded strings, grouped per owner,
    * with each owner's root entry ahead of its groups.
    */
   public static ArrayList getManagedNestedGroups(Long userId) throws Exception
   {

      boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
      ArrayList groupIds = ResourceUtils.getGroupIds(userId);

      // Super admins work over every group, so every group's owner becomes a listed owner.
      if(isSuperAdmin)
      {
          groupIds = ResourceUtils.getAllGroupIds(userId);
      }

      ArrayList groupOwners = new ArrayList();
      groupOwners.add(userId);
      for(int i=0;i<groupIds.size();i++)
      {
           // Owners are gathered without duplicates: the user first, then the others in the order
           // their groups appear.
           long ownerId = PMPUtils.getGroupOwnerID((Long)groupIds.get(i));
           if(!groupOwners.contains(ownerId))
           {
               groupOwners.add(ownerId);

           }
      }
      // Without the ResourceGroup_Add feature role, the user is dropped from the owners, so only
      // other owners' groups are listed.
      if(!PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("ResourceGroup_Add").roleName))
      {
          // remove gets a Long here, so it removes that element rather than an index.
          groupOwners.remove(userId);
      }

      String groupName = "";
      // Failures while building or running the queries are printed and return null. Errors from
      // the owner lookups above still reach the caller.
      try{ 
      long level = 0;
      SelectQuery sQuery = null;
      try(final SelectQueryUtil sqUtil = new SelectQueryUtil()) {
         ArrayList nestedGroupList = new ArrayList();
        int s = 0;
        for(int u=0;u<groupOwners.size();u++)
        {
           // s runs -1, -2, ..., one value per owner. A group with no managed ancestor is tagged
           // with a value no real group id can take, and the value still tells owners apart.
           s=s-1;
           // Each owner gets a root entry first. The group entries below use the same __P_M_P__
           // separator and hold, in order, the group name, the owner id, the group id, and then
           // either the nearest managed ancestor's id or the negative owner index s.
           nestedGroupList.add("USER_ROOT_NODE__P_M_P__"+groupOwners.get(u)+"__P_M_P__root__P_M_P__node");
           sQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup")); //Maximum no of parents ft Query
           Column count = Column.getColumn("Ptrx_ResourceGroup","NO_OF_PARENTS").maximum();
           count.setType(java.sql.Types.BIGINT);
           count.setColumnAlias("LEVEL");
           sQuery.addSelectColumn(count);
           sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),groupOwners.get(u),0));
           try(final DataSet ds = sqUtil.execute(sQuery)){
            while(ds.next())
            {
                                
                long noOfparents = ds.getLong("LEVEL");
                if(noOfparents!=0)
                {
                    // The self-join chain is one deeper than the largest NO_OF_PARENTS for this
                    // owner. For example, a maximum of 2 gives level 3 and columns lev1..lev3,
                    // while a maximum of 0 leaves level at 0 and the flat query below is used.
                    level= 1+ds.getLong("LEVEL");;
             }
            }
           }
           if(level!=0)
              {

                   SelectQuery squery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup")); //Main Query
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID","GROUPID"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME","GROUPNAME"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","PARENT_ID","PARENT_ID"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","NO_OF_PARENTS","LEVEL"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPDESC","GDESC"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","USER_ID","USER_ID"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","NAME","ANAME"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","LOGIN_ID","LOGIN_ID"));
                   Criteria deriveCri = new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),Column.getColumn("AaaLogin","USER_ID"),0);
                   squery.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),new Table("AaaLogin","AaaLogin"),deriveCri,2));
                   squery.setCriteria(new Criteria(Column.getColumn("AaaLogin","USER_ID"),groupOwners.get(u),0));

                   List selectQueryColumns = new ArrayList();
                   List selectQueryJoins = new ArrayList();
                   List selectQuerySortColums = new ArrayList();
                   String s1 ="t1";
                   DerivedTable innnerjtable = new DerivedTable(s1,squery);
        
                   for(int i=1;i<=level;i++)
                   {
                       selectQueryColumns.add(Column.getColumn("t"+i,"GROUPNAME","lev"+i));
                       selectQueryColumns.add(Column.getColumn("t"+i,"GROUPID","levID"+i));
                       // Each step joins the next alias to the previous one on parent id. Every
                       // row is therefore one path walked down from a top-level group, with t1
                       // holding the owner's groups.
                       Criteria innerCriteria = new Criteria(Column.getColumn("t"+(i+1),"PARENT_ID"), Column.getColumn("t"+i,"GROUPID"), 0);
                       selectQueryJoins.add(new Join(innnerjtable, new Table("Ptrx_ResourceGroup","t"+(i+1)), innerCriteria, 1));
                       selectQuerySortColums.add(new SortColumn(s1, "lev"+i, true));
                   }
                   sQuery = new SelectQueryImpl(innnerjtable);
                   sQuery.addSelectColumns(selectQueryColumns);

                   for(Iterator it = selectQueryJoins.iterator();it.hasNext();)
                   {
                      sQuery.addJoin((Join)it.next());
                   }
                   // Paths start only at top-level groups (PARENT_ID 0); deeper groups are reached
                   // through the joins.
                   sQuery.setCriteria(new Criteria(Column.getColumn(s1, "PARENT_ID"), 0,0));
                   sQuery.addSortColumns(selectQuerySortColums);
              }
           else{
                  sQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
                  sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME","GNAME"));
                  sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID","GID"));
                  sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),groupOwners.get(u),0));
                  sQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME"), true));
              }
           try(final DataSet ds1 = sqUtil.execute(sQuery)){
            while(ds1.next())
            {
                if(level==0)
                {
                   if(ds1.getLong("GID")!=0)
                   {
                    groupName = ds1.getString("GNAME");
                    long parent_id = ds1.getLong("GID");
                    long gplevel = getGroupLevel(parent_id,groupIds,s);
                       if((parent_id!=0) && groupIds.contains(parent_id) && !nestedGroupList.contains(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel))
                       {
                          nestedGroupList.add(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel);
                       }
                   }
                }
               else
               {
                for(int i=1;i<=level;i++)
                {
                        // A path shorter than level leaves its deeper columns empty; they read as
                        // 0 and are skipped.
                        if(ds1.getLong("levID"+i)!=0)
                        {
                    groupName = ds1.getString("lev"+i);
                    // Despite the name, this is the id of the group on the path itself, not of its
                    // parent.
                    long parent_id = ds1.getLong("levID"+i);
                    long gplevel1 = getGroupLevel(parent_id,groupIds,s);
                    // Only groups in groupIds are listed. A group repeats on every path below it,
                    // so the contains check keeps a single entry per group.
                    if((parent_id!=0) && groupIds.contains(parent_id) && !nestedGroupList.contains(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel1))
                    {
                       nestedGroupList.add(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel1);
                    }
                        }
                 }
               }
            }
           }
        }

       return nestedGroupList;
}        
  catch(Exception e){
          e.printStackTrace();
          return null;
          }

 }           
      catch(Exception e){ e.printStackTrace();
      return null;
      }
   }

   
   /**
    * Same as getManagedNestedGroups but for the global tree. It takes a login name and resolves it
    * to a user id first.
    */
   public static ArrayList getManagedGlobalGroups(String userName) throws Exception
   {
       Long userId = PersistenceHandler.getUserId(userName);
      boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
      ArrayList groupIds = ResourceUtils.getGroupIds(userId);

      if(isSuperAdmin)
      {
          groupIds = ResourceUtils.getAllGroupIds(userId);
      }

      ArrayList groupOwners = new ArrayList();
      groupOwners.add(userId);
      for(int i=0;i<groupIds.size();i++)
      {
           long ownerId = PMPUtils.getGroupOwnerID((Long)groupIds.get(i));
           if(!groupOwners.contains(ownerId))
           {
               groupOwners.add(ownerId);

           }
      }
      if(!PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("ResourceGroup_Add").roleName))
      {
          groupOwners.remove(userId);
      }
      String groupName = "";
      try{
      long level = 0;
      SelectQuery sQuery = null;
      try(final SelectQueryUtil sqUtil = new SelectQueryUtil()) {
         ArrayList nestedGroupList = new ArrayList();
        int s = 0;
        for(int u=0;u<groupOwners.size();u++)
        {
           s=s-1;
           nestedGroupList.add("USER_ROOT_NODE__P_M_P__"+groupOwners.get(u)+"__P_M_P__root__P_M_P__node");
           sQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup")); //Maximum no of parents ft Query
           // Depth and joins here follow NO_OF_GLOBAL_PARENTS and GLOBAL_PARENT_ID rather than the
           // local columns, so a group can sit at a different depth than in the local tree.
           Column count = Column.getColumn("Ptrx_ResourceGroup","NO_OF_GLOBAL_PARENTS").maximum();
           count.setType(java.sql.Types.BIGINT);
           count.setColumnAlias("LEVEL");
           sQuery.addSelectColumn(count);
           sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),groupOwners.get(u),0));
           try(final DataSet ds = sqUtil.execute(sQuery,true)){
            while(ds.next())
            {
                                
                long noOfparents = ds.getLong("LEVEL");
                if(noOfparents!=0)
                {
                    level= 1+ds.getLong("LEVEL");;
             }
            }
           }
           if(level!=0)
              {

                   SelectQuery squery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup")); //Main Query
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID","GROUPID"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME","GROUPNAME"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GLOBAL_PARENT_ID","GLOBAL_PARENT_ID"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","NO_OF_GLOBAL_PARENTS","LEVEL"));
                   squery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPDESC","GDESC"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","USER_ID","USER_ID"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","NAME","ANAME"));
                   squery.addSelectColumn(Column.getColumn("AaaLogin","LOGIN_ID","LOGIN_ID"));
                   Criteria deriveCri = new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),Column.getColumn("AaaLogin","USER_ID"),0);
                   squery.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),new Table("AaaLogin","AaaLogin"),deriveCri,2));
                   squery.setCriteria(new Criteria(Column.getColumn("AaaLogin","USER_ID"),groupOwners.get(u),0));

                   List selectQueryColumns = new ArrayList();
                   List selectQueryJoins = new ArrayList();
                   String s1 ="t1";
                   DerivedTable innnerjtable = new DerivedTable(s1,squery);
                   for(int i=1;i<=level;i++)
                   {
                       selectQueryColumns.add(Column.getColumn("t"+i,"GROUPNAME","lev"+i));
                       selectQueryColumns.add(Column.getColumn("t"+i,"GROUPID","levID"+i));
                       Criteria innerCriteria = new Criteria(Column.getColumn("t"+(i+1),"GLOBAL_PARENT_ID"), Column.getColumn("t"+i,"GROUPID"), 0);
                       selectQueryJoins.add(new Join(innnerjtable, new Table("Ptrx_ResourceGroup","t"+(i+1)), innerCriteria, 1));
                   }
                   sQuery = new SelectQueryImpl(innnerjtable);
                   sQuery.addSelectColumns(selectQueryColumns);

                   for(Iterator it = selectQueryJoins.iterator();it.hasNext();)
                   {
                      sQuery.addJoin((Join)it.next());
                   }
                   sQuery.setCriteria(new Criteria(Column.getColumn(s1, "GLOBAL_PARENT_ID"), 0,0));
                   // Only the first level is sorted here; the local variant sorts by every level.
                   sQuery.addSortColumn(new SortColumn(s1, "lev1", true));
              }
           else{
                  sQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
                  sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPNAME","GNAME"));
                  sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID","GID"));
                  sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"),groupOwners.get(u),0));
                  sQuery.addSortColumn(new SortColumn("Ptrx_ResourceGroup","GROUPNAME", true));
              }
           try(final DataSet ds1 = sqUtil.execute(sQuery,true)){
            while(ds1.next())
            {
                if(level==0)
                {
                   if(ds1.getLong("GID")!=0)
                   {
                    groupName = ds1.getString("GNAME");
                    long parent_id = ds1.getLong("GID");
                    long gplevel = getGlobalGroupLevel(parent_id,groupIds,s);
                       if((parent_id!=0) && groupIds.contains(parent_id) && !nestedGroupList.contains(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel))
                       {
                          nestedGroupList.add(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel);
                       }
                   }
                }
               else
               {
                for(int i=1;i<=level;i++)
                {
                        if(ds1.getLong("levID"+i)!=0)
                        {
                    groupName = ds1.getString("lev"+i);
                    long parent_id = ds1.getLong("levID"+i);
                    long gplevel1 = getGlobalGroupLevel(parent_id,groupIds,s);
                    if((parent_id!=0) && groupIds.contains(parent_id) && !nestedGroupList.contains(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel1))
                    {
                       nestedGroupList.add(groupName+"__P_M_P__"+groupOwners.get(u)+"__P_M_P__"+parent_id+"__P_M_P__"+gplevel1);
                    }
                        }
                 }
               }
            }
           }
        }

       return nestedGroupList;
}        
  catch(Exception e){
          e.printStackTrace();
          return null;
          }

 }           
      catch(Exception e){ e.printStackTrace();
      return null;
      }
   }

    /**
     * Counts hops from parent up to the top of the tree. For example, a top-level group gives 1,
     * its child gives 2, and 0 gives 0. The GLOBALTREE setting picks which parent column is
     * followed.
     */
    public static long getParentLevel(long parent) throws Exception
    {
        boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");

        long level = 0;
      while(parent!=0)
      {
         Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
         Criteria crit = new Criteria(column, parent, 0);
         DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup",crit);
         if(isGlobalTree)
             parent = (Long)dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null);
         else
             parent = (Long)dataObj.getValue("Ptrx_ResourceGroup","PARENT_ID",(Criteria)null);

         level+=1;
      }
      return level;
    }
   
   /**
    * Walks up PARENT_ID from groupId and returns the id of the first ancestor found in
    * allowedGroupIds. If the walk reaches a top-level group without a match, it returns q.
    */
   public static long getGroupLevel(long groupId, ArrayList allowedGroupIds, int q) throws Exception
   {
      PersistenceHandler.getUserId(PasstrixliteUtil.getLoginName());
      while(groupId!=0)
      {
         Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
         Criteria crit = new Criteria(column, groupId, 0);
         DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup",crit);
         if(dataObj.containsTable("Ptrx_ResourceGroup")){
         groupId = (Long)dataObj.getValue("Ptrx_ResourceGroup","PARENT_ID",(Criteria)null);
         // groupId is boxed to Long here, so the list must hold Long ids for a match.
         if(allowedGroupIds.contains(groupId))
         {
           return groupId;
         }
         }
      }
      return q;
   }
   
   /**
    * Same walk as getGroupLevel, but along GLOBAL_PARENT_ID, where a missing global parent counts
    * as top level.
    */
   public static long getGlobalGroupLevel(long groupId, ArrayList allowedGroupIds, long q) throws Exception
   {
      while(groupId!=0)
      {
         Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
         Criteria crit = new Criteria(column, groupId, 0);
         DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup",crit);
         if(dataObj.containsTable("Ptrx_ResourceGroup")){
             // A null GLOBAL_PARENT_ID is taken as 0, so the unboxing below never sees null and
             // the loop ends.
             if(dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null)!=null){
         groupId = (Long)dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null);
             } else {
                groupId = 0;
             }
         if(allowedGroupIds.contains(groupId))
         {
           return groupId;
         }
         }
      }
      return new Long(q);
   }
   
   /**
    * Returns the parent of groupId in the tree chosen by GLOBALTREE; 0 is returned as is, with no
    * lookup.
    */
   public static long getParentId(long groupId) throws Exception
   {
      if(groupId == 0){
          return groupId;
      }
      boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");

      Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
      Criteria crit = new Criteria(column, groupId, 0);
      DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup",crit);
      if(isGlobalTree)
         return (Long)dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null);
      else
          return (Long)dataObj.getValue("Ptrx_ResourceGroup","PARENT_ID",(Criteria)null);
   }

   /**
    * Counts the ancestors above parentId that are in allowedGroupIds, following the tree chosen by
    * GLOBALTREE. Ancestors not in the list are not counted, and the walk carries on above them.
    */
   public static long getNestedLevel(long parentId, ArrayList allowedGroupIds) throws Exception
   {
      int count = 0;
      Long userId = PersistenceHandler.getUserId(PasstrixliteUtil.getLoginName());
      boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
      boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
      while(parentId!=0)
      {
         Column column = new Column("Ptrx_ResourceGroup","GROUPID" );
         Criteria crit = new Criteria(column, parentId, 0);
         DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup",crit);
         if(dataObj.containsTable("Ptrx_ResourceGroup")){
            long pId=0;
            if(isGlobalTree)
                pId = (Long)dataObj.getValue("Ptrx_ResourceGroup","GLOBAL_PARENT_ID",(Criteria)null);
            else
                pId = (Long)dataObj.getValue("Ptrx_ResourceGroup","PARENT_ID",(Criteria)null);
            if(pId!=0){
            // For super admins the list is matched against Long ids, for others against the id's
            // string form, so callers must build the list in the matching form.
            if(isSuperAdmin){
                if(allowedGroupIds.contains(pId))
                {
                    parentId = pId;
                    count+=1;
                }
              else
                {
                    parentId = getParentId(pId);
                }
            }
            else{
                if(allowedGroupIds.contains(String.valueOf(pId)))
                {
                    parentId = pId;
                    count+=1;
                }
              else
                {
                    parentId = getParentId(pId);
                }
            }
            }            
            else
            {
                // pId is 0 here, which ends the walk.
                parentId = pId;
            }
           
         }
         

      }
      return count;
   }
  

   
    
}
