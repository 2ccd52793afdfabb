/*
 * Builds the query behind the resource group list for one user. It combines up to three SELECT
 * branches with a UNION: groups whose owner login matches the user, plus either a "Default Group"
 * branch for super admins or branches for groups shared with the user directly or through a user
 * group. Each branch gets the same select columns and base joins from the shared helpers. The
 * union is then wrapped as a derived table, grouped so that each group yields one row, and
 * optionally filtered by the view's search criteria.
 */
package com.adventnet.passtrix.entity.resourcegroups;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.controller.CSRTableQueryController;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupViewQuery
{

    private static final Logger LOGGER = Logger.getLogger(ResourceGroupViewQuery.class.getName());

    /**
     * The third argument of Column.getColumn is the alias each branch exposes in the union output;
     * the outer query in constructDerivedTableSelectQuery reads these aliases back, so any alias
     * changed here must also change there.
     */
    private static final Column USERID       = Column.getColumn("Ptrx_ResourceGroup","USERID");
    private static final Column USERID1      = Column.getColumn("AaaLogin","USER_ID");
    private static final Column USERID2      = Column.getColumn("AaaUser","USER_ID");
    /**
     * The AaaUser MIDDLE_NAME column is exposed under the alias FIRSTNAME, which is the name the
     * outer query selects and groups on.
     */
    private static final Column USERFIRSTNAME= Column.getColumn("AaaUser","MIDDLE_NAME","FIRSTNAME");
    private static final Column USERLASTNAME = Column.getColumn("AaaUser","LAST_NAME","LASTNAME");
    private static final Column GROUPID      = Column.getColumn("Ptrx_ResourceGroup","GROUPID");
    private static final Column GROUPID1     = Column.getColumn("Ptrx_CriteriaGroup","GROUPID");
    /**
     * The three schedule columns all read a table's GROUPID but get distinct aliases, so they do
     * not clash with each other or with GROUPID in the union output.
     */
    private static final Column GROUPID2     = Column.getColumn("Ptrx_ResGrpPasswordRotation","GROUPID","ROTATIONID");
    private static final Column GROUPID3     = Column.getColumn("Ptrx_ExportGrpPwdSchedule","GROUPID","EXPORTID");
    private static final Column GROUPID4     = Column.getColumn("Ptrx_GrpAccDiscoverySchedule","GROUPID","DISCOVERYID");
    private static final Column GROUPID6     = Column.getColumn("Ptrx_ResGrpUser","GROUPID");
    private static final Column GROUPNAME    = Column.getColumn("Ptrx_ResourceGroup","GROUPNAME","GNAME");
    private static final Column GROUPDESC    = Column.getColumn("Ptrx_ResourceGroup","GROUPDESC","GDESC");
    private static final Column NAME         = Column.getColumn("AaaLogin","NAME","ANAME");
    private static final Column LOGINID      = Column.getColumn("AaaLogin","LOGIN_ID","LOGIN_ID");
    private static final Column CRITERIAID   = Column.getColumn("Ptrx_CriteriaGroup","CRITERIAID","CRITERIAID");
    private static final Column GROUPORIGINTYPE     = Column.getColumn("Ptrx_ResourceGroup","GROUPORIGINTYPE","GROUPORIGINTYPE");


    /**
     * Delegates with skipFilterCriteria set to false, so the view's search filter is applied.
     */
    public static SelectQuery getResourceGroupViewSQLQuery(long user, ViewContext viewCtx) throws Exception
    {
    	return getResourceGroupViewSQLQuery(user,viewCtx,false);
    }
    
    /**
     * Returns the outer grouped query over the union, or null if anything inside the try block
     * throws. An exception from ResourceUtils.isSuperAdmin is raised before the try block, so it
     * reaches the caller instead.
     */
    public static SelectQuery getResourceGroupViewSQLQuery(long user, ViewContext viewCtx, boolean skipFilterCriteria)throws Exception
    {
    	
        // The flag is computed once and passed to every helper, so all union branches get the same
        // select column list and a UNION can combine them.
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(user);
        UnionQuery unionQuery = null;
        try
        {      
            // First branch: groups whose joined AaaLogin USER_ID, the owner login, is compared
            // with the given user.
            SelectQuery query1 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
            query1 = constructSelectColumn(query1, isSuperAdmin);
            query1 = contructJoinForTheSelectQuery(query1, isSuperAdmin);
            query1.setCriteria(new Criteria(USERID1,user, 0));
            
           

            SelectQuery query2 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
            query2 = constructSelectColumn(query2, isSuperAdmin);
            query2 = contructJoinForTheSelectQuery(query2, isSuperAdmin);

            if(isSuperAdmin)
            {
                // Super admin second branch: rows filtered by the group name "Default Group"
                // combined with a comparison of the owner login against the user, using a
                // different operator code than query1.
                query2.setCriteria(new Criteria(GROUPNAME,"Default Group",3).and(new Criteria(USERID1,user, 1)));
                unionQuery = new UnionQueryImpl(query1, query2, false);
            }
            else
            {
                // Non-admin second branch: groups shared directly with this user in
                // Ptrx_ResGrpUser with ACCESSTYPE "complete". The criteria reference
                // Ptrx_ResGrpUser, so the join on the next line is needed for the query to resolve
                // them.
                query2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID"), user, 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"), "complete", 0)));
                query2.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"), new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"), new Criteria(GROUPID, GROUPID6, 0), 2));

                // Third branch starts from user group membership, so it finds groups shared with
                // any user group that this user belongs to.
                SelectQuery query3 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));

                // These two joins connect Ptrx_UserGroupMembers to Ptrx_ResourceGroup and are
                // added before the shared helpers. Every join those helpers add starts from
                // Ptrx_ResourceGroup, which is not this query's base table.
                query3.addJoin(new Join(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"), 0), 2));
                query3.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"), GROUPID, 0), 2));
 				query3 = constructSelectColumn(query3, isSuperAdmin);
            	query3 = contructJoinForTheSelectQuery(query3, isSuperAdmin);
                query3.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroupMembers","USERID"), user, 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE"), "complete", 0)));
                // The non-admin result is the union of three branches: owned, shared directly, and
                // shared through a user group.
                unionQuery = new UnionQueryImpl(query1, query2, false);
                unionQuery = unionQuery.union(query3, false);
            }


            // The derived table reuses the alias "Ptrx_ResourceGroup", so the outer columns are
            // addressed as Ptrx_ResourceGroup plus the branch aliases such as GNAME or ROTATIONID.
            SelectQuery finalSelectQuery = new SelectQueryImpl(new DerivedTable("Ptrx_ResourceGroup", unionQuery));
            finalSelectQuery = constructDerivedTableSelectQuery(finalSelectQuery, isSuperAdmin);

            // When skipFilterCriteria is true, the view context is not read for a filter and every
            // grouped row is returned.
            if(!skipFilterCriteria){

            //Adding the search criteria
            Criteria searchCriteria = CSRTableQueryController.getFilterCriteria(viewCtx);
            if(searchCriteria != null){
                // The filter is set on the outer query, so its columns must use the derived
                // table's alias names. A null filter leaves the query without criteria.
                finalSelectQuery.setCriteria(searchCriteria);
            }
            }
            return finalSelectQuery;

        }
        catch(Exception e)
        {
            // The exception is only logged; the caller then receives the null below.
            LOGGER.log(Level.SEVERE, "Got exception in getSuperGroupViewSQLQuery ", e.getMessage());
        }

        return null;

    }

   /**
    * Adds the columns every union branch selects. The count and order must be identical across
    * branches for the union to be valid.
    */
   private static SelectQuery constructSelectColumn(SelectQuery selectQuery, Boolean isSuperAdmin){

           selectQuery.addSelectColumn(GROUPID);
           selectQuery.addSelectColumn(GROUPNAME);
           selectQuery.addSelectColumn(GROUPDESC);
           selectQuery.addSelectColumn(USERID1);
           selectQuery.addSelectColumn(NAME);
           selectQuery.addSelectColumn(LOGINID);
           selectQuery.addSelectColumn(CRITERIAID);
           selectQuery.addSelectColumn(GROUPID2);
           selectQuery.addSelectColumn(GROUPID3);
           selectQuery.addSelectColumn(GROUPID4);
           selectQuery.addSelectColumn(GROUPORIGINTYPE);

          // FIRSTNAME and LASTNAME come from AaaUser, which contructJoinForTheSelectQuery joins
          // only under the same flag. Both helpers must therefore be called with the same value.
          if(isSuperAdmin)
          {
   		    selectQuery.addSelectColumn(USERFIRSTNAME);
   		    selectQuery.addSelectColumn(USERLASTNAME);
          }

           return selectQuery;
   }

    private static SelectQuery contructJoinForTheSelectQuery(SelectQuery selectQuery, Boolean isSuperAdmin){

        // The AaaLogin join supplies the owner columns NAME and LOGIN_ID and the USER_ID that
        // query1 and the super admin branch filter on.
        selectQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"), new Table("AaaLogin","AaaLogin"), new Criteria(USERID, USERID1, 0), 2));

        if(isSuperAdmin)
        {
            selectQuery.addJoin(new Join(new Table("AaaLogin","AaaLogin"), new Table("AaaUser","AaaUser"), new Criteria(USERID1, USERID2, 0), 2));
        }

        // The four tables keyed by group id are joined with a different join type code than the
        // login joins above.
        selectQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"), new Table("Ptrx_CriteriaGroup","Ptrx_CriteriaGroup"), new Criteria(GROUPID, GROUPID1, 0), 1));
        selectQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"), new Table("Ptrx_ResGrpPasswordRotation","Ptrx_ResGrpPasswordRotation"), new Criteria(GROUPID, GROUPID2, 0), 1));
        selectQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"), new Table("Ptrx_ExportGrpPwdSchedule","Ptrx_ExportGrpPwdSchedule"), new Criteria(GROUPID, GROUPID3, 0), 1));
        selectQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"), new Table("Ptrx_GrpAccDiscoverySchedule","Ptrx_GrpAccDiscoverySchedule"), new Criteria(GROUPID, GROUPID4, 0), 1));

        return selectQuery;
    }


    /**
     * Selects from the unioned derived table and groups by every column except CRITERIAID. The
     * union can therefore emit several rows per group, for example one per criteria row, and they
     * collapse to one row.
     */
    private static SelectQuery constructDerivedTableSelectQuery(SelectQuery selectQuery, Boolean isSuperAdmin){
    	
          String tableName = "Ptrx_ResourceGroup";

          selectQuery.addSelectColumn(Column.getColumn(tableName,"GROUPID","GROUPID"));
          selectQuery.addSelectColumn(Column.getColumn(tableName,"GNAME","GNAME"));
          selectQuery.addSelectColumn(Column.getColumn(tableName,"GDESC","GDESC"));
          selectQuery.addSelectColumn(Column.getColumn(tableName,"USER_ID","USER_ID"));

          selectQuery.addSelectColumn(Column.getColumn(tableName,"ANAME","ANAME"));
          selectQuery.addSelectColumn(Column.getColumn(tableName,"LOGIN_ID","LOGIN_ID"));
		  // CRITERIAID is the only aggregated column. A group whose union rows carry criteria ids
		  // 5 and 9 comes out as one row with CRITERIAID 5. The aggregate gets an explicit type
		  // and the alias CRITERIAID so the result column keeps that name.
		  Column criteriaColumn = Column.getColumn(tableName,"CRITERIAID").minimum();
                            criteriaColumn.setType(-5);
                            criteriaColumn.setColumnAlias("CRITERIAID");
          selectQuery.addSelectColumn(criteriaColumn);
          selectQuery.addSelectColumn(Column.getColumn(tableName,"ROTATIONID","ROTATIONID")); 
          selectQuery.addSelectColumn(Column.getColumn(tableName,"EXPORTID","EXPORTID"));
          selectQuery.addSelectColumn(Column.getColumn(tableName,"DISCOVERYID","DISCOVERYID"));
          selectQuery.addSelectColumn(Column.getColumn(tableName,"GROUPORIGINTYPE","GROUPORIGINTYPE"));
          
          // The grouping list mirrors the select list minus CRITERIAID; a column added to one list
          // without the other breaks the grouping.
          List<GroupByColumn> gbColumn = new ArrayList<GroupByColumn>();
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"GROUPID","GROUPID"), false));
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"GNAME","GNAME"), false));
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"GDESC","GDESC"), false));
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"USER_ID","USER_ID"), false));
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"ANAME","ANAME"), false)); 
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"LOGIN_ID","LOGIN_ID"), false));
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"ROTATIONID","ROTATIONID"), false));
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"EXPORTID","EXPORTID"), false));
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"DISCOVERYID","DISCOVERYID"), false));
                              gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"GROUPORIGINTYPE","GROUPORIGINTYPE"), false));
          
          
          // The name columns exist in the union only for super admins, so they are selected and
          // grouped only under the same flag.
          if(isSuperAdmin){
          selectQuery.addSelectColumn(Column.getColumn(tableName,"FIRSTNAME","FIRSTNAME"));
          selectQuery.addSelectColumn(Column.getColumn(tableName,"LASTNAME","LASTNAME"));

          gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"FIRSTNAME","FIRSTNAME"), false));
          gbColumn.add(new GroupByColumn(Column.getColumn(tableName,"LASTNAME","LASTNAME"), false));
          }
          selectQuery.setGroupByClause(new GroupByClause(gbColumn));

               return selectQuery;
    }
}
