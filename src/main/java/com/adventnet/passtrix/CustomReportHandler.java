/*
 * Builds the queries and SQL text fragments behind criteria-based reports on resource groups. Two
 * select queries fetch the resource groups a user owns or that are shared with the user, either
 * directly or through a user group, each joined down to the criteria group and its logic rows.
 * getResourceGroupIds runs both queries, looks up the owners of every criteria group found and
 * concatenates those owners' resource group ids into one comma-separated string. The string
 * helpers split a table@COLUMN condition into upper-cased expression halves and map operator names
 * to SQL operators.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomReportHandler
{
	private static Logger log = Logger.getLogger(CustomReportHandler.class.getName());
	/**
	 * Selects resource groups where the user is the owner (Ptrx_ResourceGroup.USERID) or a direct
	 * share target (Ptrx_ResGrpUser.SHAREDUSERID), using comparator 0 on both with OR between
	 * them. Ptrx_ResGrpUser is joined on GROUPID with join type 1, and the criteria tables are
	 * chained from it on GROUPID with join type 2.
	 */
	public static SelectQuery getSelectQuery(Long userId) throws Exception
	{
		Table baseTable = new Table("Ptrx_ResourceGroup");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column col = new Column("Ptrx_ResourceGroup","*");
		query.addSelectColumn(col);
		col = new Column("Ptrx_ResGrpUser","*");
		query.addSelectColumn(col);
		String[] grpId = {"GROUPID"};
		String[] grpId1 = {"GROUPID"};
		Column col3 = new Column("Ptrx_CriteriaGroup","*");
		query.addSelectColumn(col3);
		query.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUser",grpId,grpId1,1));
		String[] grpId2 ={"GROUPID"};
   		col3 = new Column("Ptrx_CriteriaGroup","*");
		query.addSelectColumn(col3);
		// The criteria join starts from Ptrx_ResGrpUser rather than the base table, so it matches
		// on the shared row's GROUPID.
		query.addJoin(new Join("Ptrx_ResGrpUser","Ptrx_CriteriaGroup",grpId1,grpId2, 2));
		String[] grpId3 ={"GROUPID"};
		Column col2 = new Column("Ptrx_CriteriaGroupLogic","*");
        	query.addSelectColumn(col2);
		query.addJoin(new Join("Ptrx_CriteriaGroup","Ptrx_CriteriaGroupLogic",grpId2,grpId3, 2));
		Column col1 = new Column("Ptrx_ResGrpUser","SHAREDUSERID");
		Criteria crit = new Criteria(col1,userId,0);
		crit = crit.or(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0));
		query.setCriteria(crit);
		return query;
	}
	/**
	 * Has the same shape as getSelectQuery, but the share goes through Ptrx_ResGrpUserGroup and
	 * Ptrx_UserGroupMembers, joined on USERGROUPID. A row matches when the user is a member of a
	 * user group the resource group is shared with, or when the user owns the group.
	 */
	public static SelectQuery getResGrpUserGroupSelectQuery(Long userId)
	{
		Table baseTable = new Table("Ptrx_ResourceGroup");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column col = new Column("Ptrx_ResourceGroup","*");
                query.addSelectColumn(col);
		col = new Column("Ptrx_ResGrpUserGroup","*");
		query.addSelectColumn(col);
		String[] grpId = {"GROUPID"};
                String[] grpId1 = {"GROUPID"};
		query.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUserGroup",grpId,grpId1,1));
		String[] grpId2 ={"GROUPID"};
		String[] grpId3 ={"GROUPID"};
                Column col3 = new Column("Ptrx_CriteriaGroup","*");
                query.addSelectColumn(col3);
                query.addJoin(new Join("Ptrx_ResGrpUserGroup","Ptrx_CriteriaGroup",grpId1,grpId2, 2));

		Column userCol = new Column("Ptrx_UserGroupMembers","*");
                query.addSelectColumn(userCol);
		String[] userGrpId ={"USERGROUPID"};
		String[] userGrpId1 ={"USERGROUPID"};
		query.addJoin(new Join("Ptrx_ResGrpUserGroup","Ptrx_UserGroupMembers",userGrpId,userGrpId1, 2));

		Column col2 = new Column("Ptrx_CriteriaGroupLogic","*");
                query.addSelectColumn(col2);
                query.addJoin(new Join("Ptrx_CriteriaGroup","Ptrx_CriteriaGroupLogic",grpId2,grpId3, 2));
                Column col1 = new Column("Ptrx_UserGroupMembers","USERID");
                Criteria crit = new Criteria(col1,userId,0);
                crit = crit.or( new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0));
		query.setCriteria(crit);
		return query;
	}

    /**
     * Returns the opening half of an upper-cased column expression for a condition of the form
     * table@COLUMN, and getColumnName returns the matching closing half. For RESOURCENAME and
     * LOGINNAME, the opening also starts an AES_DECRYPT inside a cast, so those values are
     * decrypted before comparison. A condition without @ throws ArrayIndexOutOfBoundsException in
     * getRealColumnName.
     */
    public static String getTableName(String condition)
    {
        String[] value = condition.split("@");
        String table = value[0];
        String column = getRealColumnName(condition);
    	if(column.equals("RESOURCENAME")||column.equals("LOGINNAME"))
        {
    		table = " upper(cast(AES_DECRYPT("+table ;
    	}else
        {
    		table = "UPPER(" + table ;
    	}
    	return table;
    }

    /**
     * For example, T@DESCRIPTION gives DESCRIPTION), which closes the UPPER(T from getTableName.
     * T@LOGINNAME gives LOGINNAME, then the database data key in quotes, then ) as char)), which
     * closes both the decrypt call and the cast.
     */
    public static String getColumnName(String condition)
    {
    	String[] value = condition.split("@");
        String column = value[1];
        if(column.equals("RESOURCENAME")||column.equals("LOGINNAME"))
        {
        	try
        	{
        		// The key is embedded as a quoted SQL literal. If fetching or converting it
        		// throws, the exception is logged and the bare column name is returned without any
        		// closing parentheses.
        		column = column+",\'"+PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())+"\') as char))";
        	} catch (Exception exception)
            {
        		log.log(Level.WARNING,exception.getMessage(),exception);
        	}
        }else
        {
        	column = column+")";

        }
        return column;
    }

    public static String getRealColumnName(String condition)
    {
        // Index 1 is the part after the first @, and anything after a second @ is ignored.
        String value[] = condition.split("@");
        return value[1];
    }

    /**
     * Maps a report operator name to its SQL operator. Several names share LIKE, so the wildcard
     * placement that distinguishes CONTAINS, STARTS_WITH and ENDS_WITH is not handled here.
     * NOT_IN, null and unknown names all yield an empty string.
     */
    public static String getQueryConstantValue(String operator) {
    	if("EQUAL".equals(operator))
        {
    		return "=";
    	}else if("CONTAINS".equals(operator) || "DATE_CONTAINS".equals(operator)) 
        {
    		return "LIKE";
    	}else if("ENDS_WITH".equals(operator))
        {
    		return "LIKE";
    	}else if("GREATER_THAN".equals(operator))
        {
    		return ">";
    	}else if("GREATER_THAN_EQUAL".equals(operator))
        {
    		return ">=";
    	}else if("IN".equals(operator))
        {
    		return "IN";
    	}else if("LESS_THAN".equals(operator))
        {
    		return "<";
    	}else if("LESS_THAN_EQUAL".equals(operator))
        {
    		return "<=";
    	}else if("LIKE".equals(operator))
        {
    		return "LIKE";
    	}else if("NOT_CONTAINS".equals(operator) || "DATE_NOT_CONTAINS".equals(operator)) 
        {
    		return "NOT LIKE";
    	}else if("NOT_EQUAL".equals(operator))
        {
    		return "!=";
    	}else if("NOT_IN".equals(operator))
        {
    		return "";
    	}else if("NOT_LIKE".equals(operator))
        {
    		return "NOT LIKE";
    	}else if("STARTS_WITH".equals(operator))
        {
    		return "LIKE";
    	}else{
    		return "";
    	}
    }

    /**
     * Walks both sharing paths in turn and appends to one string, so the separator logic carries
     * across them. For example, owners whose groups are [5, 7] on the first path and [9] on the
     * second give 5, 7, 9. Ids are not deduplicated.
     */
    public static String getResourceGroupIds(Long userId) throws Exception
    {
	SelectQuery selectQuery = CustomReportHandler.getSelectQuery(userId);
        DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
        String groupIds = "";
		int count = 0;
		boolean isSuperAdminShared = false;
		ArrayList userIds = null;

		// When the result holds no Ptrx_ResGrpUser rows, the direct-share pass is skipped
		// entirely.
		if(dataObj.containsTable("Ptrx_ResGrpUser"))
		{
		Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic");
		while(it.hasNext())
		{
			Row  row = (Row) it.next();
			Long grpId = (Long) row.get("GROUPID");
			String logic = (String) row.get("LOGICVALUE"); 
			Criteria crit1 = new Criteria(new Column("Ptrx_ResGrpUser","GROUPID"),grpId, 0);
			Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUser",crit1);
			String accessType = (String)accessTypeRow.get("ACCESSTYPE");

			Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup","GROUPID"),grpId,0);
			dataObj.getRows("Ptrx_CriteriaGroup",crit);

			// The appended ids come from the criteria group's owners, not from the matched group
			// itself: each owner's resource group ids are fetched and all of them are added.
			userIds = ResourceUtils.getCriteriaGroupOwners(grpId);

			String userIn ="";
			for(int i=0; i < userIds.size(); i++)
			{
					ArrayList groups = PersistenceHandler.getResGroupId((Long)userIds.get(i));	
					for(int j=0; j<groups.size(); j++)
					{
						// The first id is written bare and each later one is prefixed with a comma
						// and space, so the string never starts with a separator.
						if(groupIds.equals(""))
						{
							groupIds+=groups.get(j);
						}else
						{
							groupIds+=(", "+groups.get(j));
						}
					}
				}
			}
		}


		// This second pass covers groups shared through user groups. groupIds is not reset, so its
		// ids follow those of the first pass.
		SelectQuery q2 = CustomReportHandler.getResGrpUserGroupSelectQuery(userId);
                dataObj = PersistenceHandler.persistence.get(q2);
                count = 0;
               	isSuperAdminShared = false;
		if(dataObj.containsTable("Ptrx_ResGrpUserGroup"))
		{
                Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic");
                while(it.hasNext())
                {
                        Row  row = (Row) it.next();
                        Long grpId = (Long) row.get("GROUPID");

                        Criteria crit1 = new Criteria(new Column("Ptrx_ResGrpUserGroup","GROUPID"),grpId, 0);
                        Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUserGroup",crit1);
                        String accessType = (String)accessTypeRow.get("ACCESSTYPE");

                        Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup","GROUPID"),grpId,0);
                        dataObj.getRows("Ptrx_CriteriaGroup",crit);

			userIds = ResourceUtils.getCriteriaGroupOwners(grpId);

                        for(int i=0; i < userIds.size(); i++)
                        {
                                ArrayList groups = PersistenceHandler.getResGroupId((Long)userIds.get(i));
                                for(int j=0; j<groups.size(); j++)
                                {
					if(groupIds.equals(""))
                        		{
                                		groupIds+=groups.get(j);
                        		}else
                        		{
                                		groupIds+=(", "+groups.get(j));
                        		}
                                }
                        }
                }
		}
		return groupIds;
    }
}
