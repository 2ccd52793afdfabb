package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Builds SelectQuery objects over the Ptrx_ tables. Each call assembles and returns a new query
 * without running it, and the class keeps no state.
 */
public class PMPConstantsQuery
{
     /*
  * This Query Retrieves All The Resources Shared To The UserId or UserGroupId
  */
    public static SelectQuery getPgsqlResourceQuery7(long uid,Long[] groupid,Criteria availcriteria)
    {
    SelectQuery query7=null;
        
        // The uid is used only for the constant USERID column, and no join or condition here
        // filters by it. Any limit to one user has to come through availcriteria.
        Table res = Table.getTable("Ptrx_Resource","Ptrx_Resource");
        query7 = new SelectQueryImpl(res);
        // Every join names Ptrx_Resource as its base table, but later conditions refer to tables
        // brought in by earlier joins: Ptrx_Password goes through Ptrx_Account, and
        // Ptrx_ResourceSystem through Ptrx_ResourceSystemMembers.
        Join ajoin= new Join(res,Table.getTable("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1);
        Join pjoin= new Join(res,Table.getTable("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1);
        Join rsmjoin=new Join(res,Table.getTable("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2);
        Join rsjoin=new Join(res,Table.getTable("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2);
        Join ruser=new Join(res,Table.getTable("Ptrx_ResourceUser","Ptrx_ResourceUser"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceUser","RESOURCEID"),0),2);
        // This condition only matches GROUPID against the groupid array and names no other table.
        Join rgu=new Join(res,Table.getTable("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),groupid,8),1);
        
        // Keep this add order, because an ON condition may only name tables already joined. pjoin
        // must follow ajoin, and rsjoin must follow rsmjoin.
        query7.addJoin(ajoin);
        query7.addJoin(pjoin);
        query7.addJoin(rsmjoin);
        query7.addJoin(rsjoin);
        query7.addJoin(ruser);
        query7.addJoin(rgu);
        
        // constant column carrying the user id, typed as BIGINT
        Column column = Column.createFunction("DUMMY_COL", new Object[]{uid});
        column.setType(-5);
        // Every row gets the same USERID value, taken from the uid argument rather than from any
        // table.
        column.setColumnAlias("USERID");
        query7.addSelectColumn(column);

        // This select list matches getPgsqlResourceQuery8 column for column, with the same order
        // and aliases. Change both together so rows from either query have one shape.
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","RESOURCEID"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME","RESOURCENAME"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC","RESOURCEDESC"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME","DOMAINNAME"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS","IPADDRESS"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","UDF_CHAR1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","UDF_CHAR2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","UDF_CHAR3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","UDF_CHAR4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","UDF_CHAR5"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","UDF_CHAR6"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","UDF_CHAR7"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","UDF_CHAR8"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","UDF_CHAR9"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","UDF_SCHAR1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","UDF_SCHAR2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","UDF_SCHAR3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","UDF_DATE1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","UDF_DATE2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","UDF_DATE3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","UDF_DATE4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","UDF_FILE1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","UDF_FILE2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","UDF_FILE3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","UDF_FILE4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT","DEPT"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION","LOCATION"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL","RESOURCEURL"));
        query7.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID","OSID"));
        query7.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM","OPERATINGSYSTEM"));
        query7.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON","ICON"));
        // Account fields use numbered aliases: CHAR1-9 become A1-A9, LONG1-4 become A10-A13 and
        // DATE1-4 become A14-A17. So COLUMN_LONG2 is A11 (9 + 2) and COLUMN_DATE3 is A16 (13 + 3).
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","LOGINNAME","PTRX_LNAME"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16"));
        query7.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17"));
       
        // Both ACCESSTYPE tests sit in the WHERE clause, so a row passes only when the
        // Ptrx_ResGrpUser value and the Ptrx_ResourceUser value are both "complete".
        Criteria query7Cri=new Criteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"), "complete", 0);
        Criteria query7Cri1= new Criteria(Column.getColumn("Ptrx_ResourceUser","ACCESSTYPE"), "complete", 0);

        query7Cri=query7Cri.and(query7Cri1);
        // availcriteria is ANDed last, so it can only narrow the rows the two ACCESSTYPE tests
        // allow.
        query7Cri=query7Cri.and(availcriteria);
        query7.setCriteria(query7Cri);
        return query7 ;
    }


    /*
  * This Query Retrieves All The Resources Shared To The UserId through UserGroup
  */
    public static SelectQuery getPgsqlResourceQuery8(long uid,Long[] groupid,Criteria availcriteria)
    {
    // As in getPgsqlResourceQuery7, uid only feeds the USERID column. Nothing here limits
    // Ptrx_UserGroupMembers to that user, so that limit must come through availcriteria.
    SelectQuery query8=null;

        // The chain runs from group membership to group, then to the group's resource link, then
        // to the resource. Account, password and resource system then hang off the resource.
        Table res = Table.getTable("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers");
        query8 = new SelectQueryImpl(res);
        Join userGroupJoin= new Join(res,Table.getTable("Ptrx_UserGroup","Ptrx_UserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),Column.getColumn("Ptrx_UserGroup","USERGROUPID"),0),2);
        Join ajoin= new Join(res,Table.getTable("Ptrx_ResUserGroup","Ptrx_ResUserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroup","USERGROUPID"),Column.getColumn("Ptrx_ResUserGroup","USERGROUPID"),0),2);
        Join djoin= new Join(res,Table.getTable("Ptrx_Resource","Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_ResUserGroup","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2);
        Join ajoin1= new Join(res,Table.getTable("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),1);
        Join pjoin= new Join(res,Table.getTable("Ptrx_Password","Ptrx_Password"),new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),1);
        // The two resource-system joins here use join type 1, where getPgsqlResourceQuery7 uses 2
        // for the same tables.
        Join rsmjoin=new Join(res,Table.getTable("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),1);
        Join rsjoin=new Join(res,Table.getTable("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),1);
        // As in getPgsqlResourceQuery7, this condition only matches GROUPID against the groupid
        // array.
        Join rgu=new Join(res,Table.getTable("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),groupid,8),1);


        // Order matters here: ajoin needs Ptrx_UserGroup, djoin needs Ptrx_ResUserGroup, ajoin1
        // needs Ptrx_Resource, pjoin needs Ptrx_Account, and rsjoin needs
        // Ptrx_ResourceSystemMembers.
        query8.addJoin(userGroupJoin);
        query8.addJoin(ajoin);
        query8.addJoin(djoin);
        query8.addJoin(ajoin1);
        query8.addJoin(pjoin);
        query8.addJoin(rsmjoin);
        query8.addJoin(rsjoin);
        query8.addJoin(rgu);

        // constant column carrying the user id, typed as BIGINT
        Column column=Column.createFunction("DUMMY_COL", new Object[]{uid});
        column.setType(-5);
        column.setColumnAlias("USERID");
        query8.addSelectColumn(column);

        // This list has the same columns, order and aliases as getPgsqlResourceQuery7, including
        // the A1-A17 numbering of the account fields.
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID","RESOURCEID"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME","RESOURCENAME"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC","RESOURCEDESC"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME","DOMAINNAME"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS","IPADDRESS"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","UDF_CHAR1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","UDF_CHAR2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","UDF_CHAR3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","UDF_CHAR4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","UDF_CHAR5"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","UDF_CHAR6"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","UDF_CHAR7"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","UDF_CHAR8"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","UDF_CHAR9"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","UDF_SCHAR1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","UDF_SCHAR2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","UDF_SCHAR3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","UDF_DATE1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","UDF_DATE2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","UDF_DATE3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","UDF_DATE4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","UDF_FILE1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","UDF_FILE2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","UDF_FILE3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","UDF_FILE4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT","DEPT"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION","LOCATION"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL","RESOURCEURL"));
        query8.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID","OSID"));
        query8.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM","OPERATINGSYSTEM"));
        query8.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON","ICON"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","LOGINNAME","PTRX_LNAME"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16"));
        query8.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17"));

        Criteria query8Cri= new Criteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"), "complete", 0);
        // The second ACCESSTYPE test is on Ptrx_ResUserGroup here, where getPgsqlResourceQuery7
        // tests Ptrx_ResourceUser.
        Criteria query8Cri1= new Criteria(Column.getColumn("Ptrx_ResUserGroup","ACCESSTYPE"), "complete", 0);

        query8Cri=query8Cri.and(query8Cri1);
        // availcriteria is ANDed after both ACCESSTYPE tests, so it can only remove rows.
        query8Cri=query8Cri.and(availcriteria);

        query8.setCriteria(query8Cri);
        return query8 ;
    }

}
